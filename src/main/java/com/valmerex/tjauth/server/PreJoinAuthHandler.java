/*
 * Runs login-phase pre-authentication: when a login query starts, the server records the start
 * time, sends REQUEST_AUTH and waits for the client to reply with its UUID and name. The reply
 * stores a name-to-UUID entry that ServerAuthPacket checks later, then holds the login open via
 * sync.waitFor until a whitelist HTTP call returns; allowed UUIDs are marked completed and others
 * are disconnected. A background thread started when the class initializes disconnects handlers
 * that have not replied within 20 seconds and empties the name cache every five minutes. The maps
 * are concurrent because the login events, the async whitelist task and the checker thread all
 * touch them.
 */
package com.valmerex.tjauth.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmerex.tjauth.network.AuthPacket;
import com.valmerex.tjauth.util.ServerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3248;

public class PreJoinAuthHandler {
    /**
     * Login handler to the millisecond time its query was sent; an entry leaves on reply,
     * disconnect or timeout.
     */
    private static final ConcurrentHashMap<class_3248, Long> pendingPreAuths = new ConcurrentHashMap<>();
    /**
     * Player name to the UUID the client reported; a later reply for the same name overwrites it,
     * and after the five-minute clear lookups return null.
     */
    private static final ConcurrentHashMap<String, UUID> preAuthCache = new ConcurrentHashMap<>();
    /**
     * UUIDs that passed the whitelist; entries are only removed by shutdown.
     */
    private static final ConcurrentHashMap<UUID, Boolean> preAuthCompleted = new ConcurrentHashMap<>();
    /**
     * Volatile so the checker thread sees the write made by shutdown; once false, the loop ends
     * and the static initializer does not run again.
     */
    private static volatile boolean isRunning = true;
    static {
        // The checker starts when the class initializes, which happens no later than the first
        // register call.
        startPreAuthTimeoutThread();
    }
    private static void startPreAuthTimeoutThread() {
        Thread timeoutThread = new Thread(() -> {
            // The clear is timed from thread start, so the first cache wipe comes five minutes
            // after the class loads.
            long lastCacheClear = System.currentTimeMillis();
            while (isRunning) {
                long currentTime = System.currentTimeMillis();
                
                // 检查所有待处理的登录请求
                pendingPreAuths.entrySet().removeIf(entry -> {
                    class_3248 handler = entry.getKey();
                    long startTime = entry.getValue();
                    
                    // 20秒超时
                    if (currentTime - startTime > 20000) {
                        handler.method_14380(class_2561.method_30163("§c验证超时"));
                        System.out.println("[TJAuth] Pre-Auth time out, disconnecting...");
                        // Returning true removes the entry, so each handler is acted on once.
                        return true;
                    }
                    return false;
                });

                // 定期清理过期的缓存
                if (currentTime - lastCacheClear >= 300000) { // 每5分钟
                    preAuthCache.clear();
                    lastCacheClear = currentTime;
                }
                
                try {
                    // 每秒检查一次
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Interruption ends the loop for good, whatever isRunning holds.
                    break;
                }
            }
        }, "TJAuth-PreAuth-Timeout-Checker");
        timeoutThread.start();
    }
    public static void register() {
        // Runs for each login connection; the pending entry is recorded before sending so a fast
        // reply finds an entry to remove instead of leaving one to time out.
        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) -> {
            // 记录开始时间
            pendingPreAuths.put(handler, System.currentTimeMillis());

            // 发送请求
            sender.sendPacket(AuthPacket.REQUEST_AUTH, PacketByteBufs.empty());

            // The reply handler removes the timeout entry first, so a rejected or malformed reply
            // is never also timed out.
            ServerLoginNetworking.registerGlobalReceiver(
                    AuthPacket.REQUEST_AUTH,
                    (loginServer, loginHandler, understood, buf, sync, responder) -> {
                        // 移除超时检查（因为已经响应了）
                        pendingPreAuths.remove(loginHandler);

                        // understood is false when the client did not understand the REQUEST_AUTH
                        // query, which turns away clients without this mod.
                        if (!understood) {
                            loginHandler.method_14380(class_2561.method_30163("§c不兼容的客户端"));
                            return;
                        }
                        try {
                            // Read order mirrors ClientAuthPacket.sendPreAuthResponse, UUID first
                            // and then the name; a short or malformed buffer throws into the outer
                            // catch.
                            UUID uuid = buf.method_10790();
                            String username = buf.method_19772();
                            
                            // 缓存UUID和用户名的映射
                            preAuthCache.put(username, uuid);
                            System.out.printf("[TJAuth] Cached UUID for %s: %s%n", username, uuid);
                            
                            // 继续后续的登录流程
                            sync.waitFor(CompletableFuture.runAsync(() -> {
                                try {
                                    boolean allowed = callWhitelistAPI(uuid,username);
                                    if (allowed) {
                                        // 标记预验证完成
                                        markPreAuthCompleted(uuid);
                                    } else {
                                        loginHandler.method_14380(class_2561.method_30163("§c你不在白名单中"));
                                    }
                                } catch (Exception e) {
                                    // Network errors, non-200 responses and a reply without a
                                    // result field all end here and disconnect with the
                                    // service-unavailable message.
                                    e.printStackTrace();
                                    loginHandler.method_14380(class_2561.method_30163("§c验证服务暂时不可用"));
                                }
                            }));
                        } catch (Exception e) {
                            e.printStackTrace();
                            loginHandler.method_14380(class_2561.method_30163("§c无效的验证数据"));
                        }
                    }
            );
        });

        // Clears the timeout entry so the checker does not act on a closed login handler.
        ServerLoginConnectionEvents.DISCONNECT.register((handler, server) -> {
            // 清理断开的连接
            pendingPreAuths.remove(handler);
        });

    }
    /**
     * Returns null when the name was never cached or the cache has since been wiped.
     */
    public static UUID getCachedUUID(String username) {
        return preAuthCache.get(username);
    }
    /**
     * Posts key, player and uuid as JSON to the configured whitelist URL and returns the boolean
     * result field. Anything but HTTP 200 throws IOException; a body without result fails when
     * getAsBoolean is called on the null element.
     */
    private static boolean callWhitelistAPI(UUID uuid,String playername) throws IOException {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("key", ServerConfig.SERVER_AUTH_KEY);
        requestBody.addProperty("player", playername);
        requestBody.addProperty("uuid", uuid.toString());

        HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.WHITELIST_CHECK_URL)
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        // Connect and read may each take up to 5 seconds, so a slow service can hold a login for
        // roughly 10 seconds before failing.
        conn.setConnectTimeout(5000); // 5秒超时
        conn.setReadTimeout(5000);

        try (OutputStream os = conn.getOutputStream()) {
            os.write(requestBody.toString().getBytes(StandardCharsets.UTF_8));
        }

        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + ": " + conn.getResponseMessage());
        }

        String response = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Gson().fromJson(response, JsonObject.class)
                .get("result").getAsBoolean();
    }

    // 在服务器关闭时清理资源
    public static void shutdown() {
        // The checker stops after its current one-second sleep ends; all three maps are emptied at
        // once.
        isRunning = false;
        pendingPreAuths.clear();
        preAuthCache.clear();
        preAuthCompleted.clear();
    }
    public static boolean isPreAuthCompleted(UUID uuid) {
        // UUIDs with no entry count as not completed.
        return preAuthCompleted.getOrDefault(uuid, false);
    }
    
    private static void markPreAuthCompleted(UUID uuid) {
        preAuthCompleted.put(uuid, true);
    }
}
