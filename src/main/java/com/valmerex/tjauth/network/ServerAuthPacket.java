/*
 * Server side of the exchange: hands out the PEM public key on request, decrypts and checks
 * credential packets, and sends back a boolean result. A credential packet must decrypt to three
 * bar-separated fields whose name matches the connected player and whose UUID matches either that
 * player or the UUID cached by PreJoinAuthHandler during login; only then is
 * TJAuthServer.handleAuth queued on the server thread.
 */
package com.valmerex.tjauth.network;

import com.valmerex.tjauth.server.PreJoinAuthHandler;
import com.valmerex.tjauth.server.TJAuthServer;
import com.valmerex.tjauth.util.RSAUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public class ServerAuthPacket {

    public static void registerServerReceivers() {
        // 注册认证数据包接收器
        ServerPlayNetworking.registerGlobalReceiver(
                AuthPacket.AUTH_PACKET_ID,
                ServerAuthPacket::handleAuthPacket);

        // 注册公钥请求接收器
        ServerPlayNetworking.registerGlobalReceiver(
                AuthPacket.PUBLIC_KEY_REQUEST_ID,
                (server, player, handler, buf, responseSender) -> {
                    try {
                        // The key file is read on every request, so a replaced file is served
                        // without a restart; any read failure passes an error message to
                        // field_13987.method_14367.
                        String publicKeyPEM = Files.readString(
                                Paths.get("config/tjauth/keys/public.pem"));
                        class_2540 responseBuf = PacketByteBufs.create();
                        responseBuf.method_10814(publicKeyPEM);
                        responseSender.sendPacket(AuthPacket.PUBLIC_KEY_REQUEST_ID, responseBuf);
                    } catch (Exception e) {
                        player.field_13987.method_14367(
                                class_2561.method_30163("§c无法提供加密公钥") // 错误提示
                        );
                    }
                });
    }

    private static void handleAuthPacket(
            MinecraftServer server,
            class_3222 player,
            class_3244 handler,
            class_2540 buf,
            PacketSender responseSender) {

        try {
            // 解密数据
            byte[] encryptedData = buf.method_10795();
            // The private key is loaded through RSAUtils for each packet.
            String decrypted = RSAUtils.decrypt(encryptedData, RSAUtils.loadPrivateKey());

            // 分割验证
            String[] parts = decrypted.split("\\|", 3);
            // The limit of 3 keeps bars inside the password: user|uuid|p|w gives user, uuid and
            // p|w.
            if (parts.length != 3) {
                throw new IllegalArgumentException("Invalid decrypted data format");
            }

            // 身份必须与当前连接的玩家一致
            String username = player.method_5477().getString();
            if (!username.equals(parts[0])) {
                throw new IllegalArgumentException("Username does not match connected player");
            }
            // fromString throws on a malformed UUID, which lands in the catch below; a UUID
            // matching only the pre-auth cache entry is still accepted.
            UUID claimedUuid = UUID.fromString(parts[1]);
            UUID cachedUuid = PreJoinAuthHandler.getCachedUUID(username);
            if (!claimedUuid.equals(player.method_5667()) && !claimedUuid.equals(cachedUuid)) {
                throw new IllegalArgumentException("UUID does not match connected player");
            }

            // 调用认证逻辑
            server.execute(() -> TJAuthServer.handleAuth(player, username, parts[1], parts[2]));

        } catch (Exception e) {
            // Every failure above, whether decryption, format, name or UUID, ends here with the
            // same message, so the client cannot tell which check failed.
            player.field_13987.method_14367(
                    class_2561.method_30163("§c认证数据无效")
            );
        }
    }

    /**
     * The result is one boolean, read by the client's AUTH_RESULT_PACKET_ID receiver.
     */
    public static void sendAuthResult(class_3222 player, boolean success) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(success);
        ServerPlayNetworking.send(player, AuthPacket.AUTH_RESULT_PACKET_ID, buf);
    }
}
