/*
 * Server entry point that gates joining players behind a password check. With a valid config it
 * wires up pre-join handling, the packet receivers, join and disconnect hooks and a timeout
 * thread. Each joining player is locked, then either unlocked at once if its UUID is already
 * authenticated or recorded as pending with its join time. handleAuth posts the credentials to the
 * auth service on a separate thread and applies the answer on the server thread, adding the UUID
 * to the authenticated set and unlocking, or reporting failure. Players still pending after
 * AUTH_TIMEOUT are sent authTimeout by the checker thread.
 */
package com.valmerex.tjauth.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerex.tjauth.network.ServerAuthPacket;
import com.valmerex.tjauth.util.ServerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class TJAuthServer implements DedicatedServerModInitializer {

    // 全局变量
    static final Set<UUID> authenticatedPlayers = new HashSet<>();
    /**
     * UUID to join time in milliseconds; read by the checker thread and changed on the server
     * thread.
     */
    static final ConcurrentHashMap<UUID, Long> pendingAuthPlayers = new ConcurrentHashMap<>();
    /**
     * Set on each join and read by the checker; it stays null until the first player joins, so no
     * timeouts are acted on before then.
     */
    private static MinecraftServer serverInstance;
    public static final class_2561 loginRequired = class_2561.method_30163("§c请先完成认证后再执行指令");
    public static final class_2561 authSuccess = class_2561.method_30163("§a认证成功！欢迎加入服务器");
    public static final class_2561 authFailed = class_2561.method_30163("§c密码错误");
    public static final class_2561 authTimeout = class_2561.method_30163("§c认证超时，请重新加入");
    public static final class_2561 whitelistDenied = class_2561.method_30163("§c你不在白名单中");
    public static final class_2561 serverError = class_2561.method_30163("§c服务器配置错误");

    @Override
    public void onInitializeServer() {
        // With a bad config no events, receivers or threads from this method are set up.
        if (!ServerConfig.isConfigValid()) {
            System.err.println("[TJAuth] Error to initialize : Bad config.");
            return;
        }

        System.out.println("[TJAuth] Server Initializing.");

        PreJoinAuthHandler.register();
        // 服务器关闭时清理预验证状态
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> PreJoinAuthHandler.shutdown());
        // 网络包初始化
        ServerAuthPacket.registerServerReceivers();
        // 玩家加入事件
        ServerPlayConnectionEvents.JOIN.register((handler,sender,server) -> {
            // The config is checked again per join; a failure sends serverError through
            // method_14367 before any locking.
            if (!ServerConfig.isConfigValid()) {
                handler.method_14367(serverError);
                return;
            }
            serverInstance = server;
            var player = handler.field_14140;
            UUID uuid = player.method_5667();
            String username = player.method_5477().getString();

            // 强制锁定玩家：冻结移动和交互
            lockPlayer(player);


            // Already-authenticated UUIDs are unlocked straight away and never enter the pending
            // map.
            if (authenticatedPlayers.contains(uuid)) {
                System.out.println("[TJAuth] Player " + username + " (" + uuid + ") has been authenticated.");
                unlockPlayer(player); // 已认证则解除锁定
                return;
            }
            System.out.println("[TJAuth] Player " + username + " (" + uuid + ") , waiting for authorization.");
            // The join time starts the AUTH_TIMEOUT clock; a rejoin overwrites it with a new time.
            pendingAuthPlayers.put(uuid, System.currentTimeMillis());
            player.method_7353(class_2561.method_30163("§6请在弹出的认证窗口中输入密码"), false);
        });

        // 玩家断开事件
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Both authenticated and pending state are dropped on disconnect, so a returning
            // player must authenticate again.
            UUID uuid = handler.field_14140.method_5667();
            authenticatedPlayers.remove(uuid);
            pendingAuthPlayers.remove(uuid);
            System.out.println("[TJAuth] Player " + handler.field_14140.method_5477().getString() + " disconnected，Clear the authentication status.");
        });

        // 启动超时检查线程
        startTimeoutCheckThread();
    }
    /**
     * Sets four flags true through method_5684, method_5875, method_5648 and method_5803, zeroes
     * the velocity via method_18800, sets two more flags false, and sends the current position and
     * rotation through field_13987.method_14363.
     */
    private static void lockPlayer(class_3222 player) {
        // 1. 完全禁止移动
        player.method_5684(true); // 免疫伤害（可选）
        player.method_5875(true);    // 禁用重力（悬空）
        player.method_5648(true);    // 变隐身（可选）
        player.method_5803(true);       // 禁用音效（可选）

        // 2. 冻结位置
        player.method_18800(0, 0, 0);  // 清除移动速度
        player.method_5660(false);
        player.method_5728(false);   // 禁用疾跑
        player.field_13987.method_14363(
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455()
        );
    }

    /**
     * Sets back to false only the four flags lockPlayer set to true; nothing else from lockPlayer
     * is changed here.
     */
    private static void unlockPlayer(class_3222 player) {
        player.method_5684(false);
        player.method_5875(false);
        player.method_5648(false);
        player.method_5803(false);
    }
    /**
     * Polls every 5 seconds, so a timeout fires between AUTH_TIMEOUT and about AUTH_TIMEOUT plus 5
     * seconds after join; with AUTH_TIMEOUT at 60000, a join at t=0 is acted on at the first check
     * after t=60000, by about t=65000.
     */
    private void startTimeoutCheckThread() {
        new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5000); // 每5秒检查一次

                    long currentTime = System.currentTimeMillis();
                    pendingAuthPlayers.forEach((uuid, time) -> {
                        if (currentTime - time > ServerConfig.AUTH_TIMEOUT) {
                            if (serverInstance != null) {
                                // Lookup and removal run on the server thread; when method_14602
                                // finds no player for the UUID, the entry is still removed.
                                serverInstance.execute(() -> {
                                    var player = serverInstance.method_3760().method_14602(uuid);
                                    if (player != null) {
                                        player.field_13987.method_14367(authTimeout);
                                    }
                                    pendingAuthPlayers.remove(uuid);
                                });
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before leaving the loop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }, "TJAuth-Timeout-Checker").start();
    }

    /**
     * Called on the server thread from ServerAuthPacket after the name and UUID checks; uuidStr
     * and password are the decrypted fields as the client sent them.
     */
    public static void handleAuth(class_3222 player, String username, String uuidStr, String password) {
        if (!ServerConfig.isConfigValid()) {
            player.field_13987.method_14367(serverError);
            return;
        }
        MinecraftServer server = player.method_5682();
        // Without a server there is nowhere to queue the result, so the attempt is dropped with a
        // log line.
        if (server == null) {
            System.out.println("[TJAuth] Error: Player " + username + " , server instance is empty.");
            return;
        }
        System.out.println("[TJAuth] Start authentication: " + username + " (UUID: " + uuidStr + ")");
        // The HTTP call runs on its own thread so the server thread is not blocked for up to the 5
        // second connect and read timeouts.
        new Thread(() -> {
            try {
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("key", ServerConfig.SERVER_AUTH_KEY);
                requestBody.addProperty("player", username);
                requestBody.addProperty("uuid", uuidStr);
                // The password is posted together with the server key, name and UUID; the
                // service's boolean result field decides the outcome.
                requestBody.addProperty("password", password);
                HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.AUTH_SERVER_URL)
                        .openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000); // 5秒超时
                conn.setReadTimeout(5000);    // 5秒读取超时

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(requestBody.toString().getBytes(StandardCharsets.UTF_8));
                }
                // No status check is made here; a 4xx or 5xx reply makes getInputStream throw
                // IOException, which reaches the catch below.
                String response = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                boolean success = new Gson().fromJson(response, JsonObject.class).get("result").getAsBoolean();

                // 确保在主线程执行
                server.execute(() -> {
                    // The UUID is added and unlocked before the result packet goes out, so
                    // isAuthenticated is already true when the client is told.
                    if (success) {
                        authenticatedPlayers.add(player.method_5667());
                        pendingAuthPlayers.remove(player.method_5667());
                        unlockPlayer(player); // 解除锁定
                        player.method_7353(authSuccess, false);
                        ServerAuthPacket.sendAuthResult(player, true);
                    } else {
                        // The false result packet is sent before authFailed is passed to
                        // method_14367.
                        ServerAuthPacket.sendAuthResult(player, false);
                        player.field_13987.method_14367(authFailed);
                    }
                });
            } catch (IOException e) {
                // IO failures are reported like a wrong password, but with serverError as the
                // message.
                server.execute(() -> {
                    ServerAuthPacket.sendAuthResult(player, false);
                    player.field_13987.method_14367(serverError);
                });
                System.err.println("[TJAuth] Failed to authenticate: " + e.getMessage());
            }
        }, "TJAuth-Auth-Handler").start();
    }

    // 工具方法：检查玩家是否已认证
    public static boolean isAuthenticated(UUID uuid) {
        return authenticatedPlayers.contains(uuid);
    }

    // 工具方法：检查玩家是否被锁定
    public static boolean isPlayerLocked(UUID uuid) {
        // Locked means pending and not authenticated, so a player dropped from pending by timeout
        // or disconnect reads as unlocked.
        return !authenticatedPlayers.contains(uuid) && pendingAuthPlayers.containsKey(uuid);
    }

    public static MinecraftServer getServerInstance() {
        return serverInstance;
    }
}
