/*
 * Runs the client side of a password check after joining a world, using static flags shared by
 * event callbacks, a timer thread and a tick handler. Login init caches the session UUID. Join
 * clears the auth flags, starts a five-second check thread and sends a public key request.
 * Disconnect stops that thread and clears the pre-auth flag. Public setters and getters expose the
 * flags to other classes, and an end-of-tick handler reads them to show the password screen, the
 * waiting screen or neither. Screen changes are queued with execute.
 */
package com.valmerex.tjauth.client;

import com.valmerex.tjauth.client.screen.AuthScreen;
import com.valmerex.tjauth.client.screen.AuthenticatingScreen;
import com.valmerex.tjauth.client.screen.ModButtonScreen;
import com.valmerex.tjauth.network.ClientAuthPacket;
import com.valmerex.tjauth.util.VersionDependentUtils;

import java.security.PublicKey;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class TJAuthClient implements ClientModInitializer {
    /**
     * Set only by markAuthenticated and cleared on each join; while false, the tick handler keeps
     * steering toward an auth screen.
     */
    private static boolean authenticated = false;
    /**
     * Selects the waiting screen over the password screen; cleared on join, by markAuthenticated
     * and by the waiting screen's cancel button.
     */
    private static boolean waitingForAuth = false;
    private static PublicKey serverPublicKey;
    private static UUID realUUID;
    /**
     * Gates the password screen: false until setPreAuthRequestReceived(true) is called, and
     * cleared on disconnect rather than on join.
     */
    private static boolean hasReceivedPreAuthRequest = false; // 记录是否收到认证请求
    private static Thread compatibilityCheckThread; // 兼容性检查线程

    @Override
    public void onInitializeClient() {
        System.out.println("[TJAuth] Client Initializing...");
        ClientAuthPacket.registerClientReceivers();

        // 登录开始时缓存会话UUID，预验证请求的应答要用它
        ClientLoginConnectionEvents.INIT.register((handler, client) ->
                cacheRealUUID(client.method_1548().method_1677().getId()));

        // 游戏菜单中加入玩家信息按钮
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only class_433 screens get the button; x = scaledWidth / 2 - 50 with width 100
            // centres it, e.g. a width of 480 gives x 190.
            if (screen instanceof class_433) {
                Screens.getButtons(screen).add(VersionDependentUtils.createButton(
                        scaledWidth / 2 - 50, 10, 100, 20, class_2561.method_30163("玩家信息"),
                        button -> client.method_1507(new ModButtonScreen(class_2561.method_30163("玩家信息")))));
            }
        });

        // 玩家加入世界时请求公钥
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Clears only authenticated and waitingForAuth; the pre-auth flag, cached UUID and
            // server key keep their values.
            resetAuthState();
            startCompatibilityCheck(); // 启动兼容性检查
            ClientAuthPacket.sendPublicKeyRequest();

            if (client.field_1724 != null) {
                System.out.println("[TJAuth] Player joined world - UUID: " + client.field_1724.method_5667());
            }
        });

        // 玩家断开连接时重置状态
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            interruptCompatibilityCheck(); // 中断兼容性检查
            hasReceivedPreAuthRequest = false; // 重置预认证请求状态
            System.out.println("[TJAuth] Connection reset");
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No auth screen is forced while there is no field_1724 or while its method_5805
            // returns false.
            if (client.field_1724 == null || !client.field_1724.method_5805()) return;

            class_437 current = client.field_1755;

            if (!authenticated) {
                // The password screen needs a recorded pre-auth request, and an already open
                // AuthScreen blocks a reopen; it gets whatever serverPublicKey holds now, which is
                // null until setServerPublicKey runs.
                if (!waitingForAuth && !(current instanceof AuthScreen) && hasReceivedPreAuthRequest) {
                    client.execute(() -> client.method_1507(new AuthScreen(serverPublicKey)));
                } else if (waitingForAuth && !(current instanceof AuthenticatingScreen)) {
                    client.execute(() -> client.method_1507(new AuthenticatingScreen()));
                }
            } else {
                // Once authenticated, only the two auth screens are dismissed by passing null to
                // method_1507; any other screen stays.
                if (current instanceof AuthScreen || current instanceof AuthenticatingScreen) {
                    client.execute(() -> client.method_1507(null));
                }
            }
        });
    }

    // 启动兼容性检查
    private static void startCompatibilityCheck() {
        // The five-second sleep runs on its own thread so ticks aren't held up; the screen check
        // is handed back through execute so it runs on the client's executor.
        compatibilityCheckThread = new Thread(() -> {
            try {
                Thread.sleep(5000); // 等待5秒

                // 如果5秒后仍然没有收到预认证请求，关闭认证界面
                class_310.method_1551().execute(() -> {
                    // Dismisses only when no pre-auth request arrived in those five seconds and an
                    // auth screen is open; otherwise the thread ends without effect.
                    if (!hasReceivedPreAuthRequest &&
                            (class_310.method_1551().field_1755 instanceof AuthScreen ||
                                    class_310.method_1551().field_1755 instanceof AuthenticatingScreen)) {
                        System.out.println("[TJAuth] Server doesn't have mod, bypassing auth...");
                        class_310.method_1551().method_1507(null); // 关闭认证界面
                    }
                });
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread before the check is scheduled,
                // which is how disconnect cancels it.
                System.out.println("[TJAuth] Auth check interrupted, proceeding with normal flow");
            }
        }, "TJAuth-Compatibility-Checker");
        compatibilityCheckThread.start();
    }

    // 中断兼容性检查
    public static void interruptCompatibilityCheck() {
        // Null-checked and the reference cleared, so a second call, or a call before any join,
        // does nothing.
        if (compatibilityCheckThread != null) {
            compatibilityCheckThread.interrupt();
            compatibilityCheckThread = null;
        }
    }

    // 设置预认证请求状态
    public static void setPreAuthRequestReceived(boolean received) {
        hasReceivedPreAuthRequest = received;
    }

    public static void setServerPublicKey(PublicKey key) {
        serverPublicKey = key;
    }

    public static void cacheRealUUID(UUID uuid) {
        realUUID = uuid;
        System.out.println("[TJAuth] Get the UUID: " + uuid);
    }

    public static UUID getRealUUID() {
        // Prefers the UUID cached at login init, then the method_5667 of field_1724, then null;
        // with neither, AuthScreen refuses to submit.
        if (realUUID != null) {
            return realUUID;
        }
        return class_310.method_1551().field_1724 != null
                ? class_310.method_1551().field_1724.method_5667()
                : null;
    }

    public static void markAuthenticated() {
        // Clearing waitingForAuth too sends the tick handler into its authenticated branch, which
        // dismisses the open auth screen.
        authenticated = true;
        waitingForAuth = false;
        System.out.println("[TJAuth] Authentication OK!");
    }

    public static void setWaitingForAuth(boolean waiting) {
        waitingForAuth = waiting;
    }

    public static boolean isAuthenticated() {
        return authenticated;
    }

    public static PublicKey getServerPublicKey() {
        return serverPublicKey;
    }

    private static void resetAuthState() {
        authenticated = false;
        waitingForAuth = false;
        System.out.println("[TJAuth] Reset the authentication status.");
    }

    // 检查是否收到预认证请求
    public static boolean hasReceivedPreAuthRequest() {
        return hasReceivedPreAuthRequest;
    }
}
