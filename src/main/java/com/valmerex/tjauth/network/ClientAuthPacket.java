/*
 * Client side of the authentication exchange: registers receivers for the auth result, the
 * login-phase pre-auth query and the server's public key, and sends the key request and encrypted
 * credentials. The pre-auth reply carries the UUID from TJAuthClient.getRealUUID and the session
 * name. Once the PEM key arrives it is parsed, stored in TJAuthClient and passed to a new
 * AuthScreen; credentials later go out RSA-encrypted under that key. The result packet clears the
 * waiting flag and either marks the client authenticated or builds AuthScreen again from the
 * stored key.
 */
package com.valmerex.tjauth.network;

import com.valmerex.tjauth.client.TJAuthClient;
import com.valmerex.tjauth.client.screen.AuthScreen;
import com.valmerex.tjauth.client.screen.AuthenticatingScreen;
import com.valmerex.tjauth.util.RSAUtils;

import java.security.PublicKey;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ClientAuthPacket {

    public static void registerClientReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(
                AuthPacket.AUTH_RESULT_PACKET_ID,
                (client, handler, buf, responseSender) -> {
                    // The payload is the single boolean written by
                    // ServerAuthPacket.sendAuthResult; it is read before client.execute so the
                    // queued task only captures a plain value.
                    boolean success = buf.readBoolean();
                    client.execute(() -> {
                        // 清除等待状态
                        TJAuthClient.setWaitingForAuth(false);
                        
                        // 如果当前正在显示认证屏幕，关闭它
                        if (client.field_1755 instanceof AuthenticatingScreen) {
                            client.method_1507(null);
                        }
                        
                        if (success) {
                            // 认证成功
                            TJAuthClient.markAuthenticated();
                        } else {
                            // 认证失败
                            if (client.field_1724 != null) {
                                client.field_1724.method_7353(class_2561.method_30163("§c认证失败，请重试"), false);
                                // The retry screen is built from the key stored by
                                // setServerPublicKey when the public key packet was handled.
                                client.method_1507(new AuthScreen(TJAuthClient.getServerPublicKey()));
                            }
                        }
                    });
                });

        // Answers the server's login-phase query; the buffer in the returned future is the reply
        // body, read on the server as a UUID and then a string.
        ClientLoginNetworking.registerGlobalReceiver(AuthPacket.REQUEST_AUTH, (client, handler, buf, listenerAdder) -> {
            // The flag is set before the attempt, so it records that the query arrived even when
            // building the reply fails.
            TJAuthClient.setPreAuthRequestReceived(true);
            try {
                UUID uuid = TJAuthClient.getRealUUID();
                String username = client.method_1548().method_1676();
                // A null UUID aborts the reply; the catch turns any failure into a
                // RuntimeException thrown out of the handler.
                if (uuid == null) {
                    throw new IllegalStateException("Can't get UUID.");
                }
                return sendPreAuthResponse(uuid,username);
            } catch (Exception e) {
                System.err.println("[TJAuth] Pre-login failed:");
                e.printStackTrace();
                throw new RuntimeException("Failed to prepare pre-login data.");
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(AuthPacket.PUBLIC_KEY_REQUEST_ID,
                (client, handler, buf, responseSender) -> {
                    try {
                        TJAuthClient.interruptCompatibilityCheck();
                        // The payload is the PEM text the server read from its public.pem file.
                        String publicKeyPEM = buf.method_19772();
                        PublicKey publicKey = RSAUtils.parsePEMPublicKey(publicKeyPEM);

                        // Parsing happens on the network thread; only storing the key and creating
                        // AuthScreen are queued to the client thread, and the screen is only
                        // created while field_1724 is non-null.
                        client.execute(() -> {
                            TJAuthClient.setServerPublicKey(publicKey);
                            if (client.field_1724 != null) {
                                client.method_1507(new AuthScreen(publicKey));
                            }
                        });
                    } catch (Exception e) {
                        System.err.println("PublicKey decode failed: " + e.getMessage());
                        // On a parse failure the stored key is left as it was, and the error text
                        // goes through field_3944.method_2872().method_10747 only when field_1724
                        // is set.
                        if (client.field_1724 != null) {
                            client.field_1724.field_3944.method_2872()
                                    .method_10747(class_2561.method_30163("§c无效的公钥格式"));
                        }
                    }
                });
    }

    public static void sendPublicKeyRequest() {
        // The request has an empty body and is sent only when method_1562 returns non-null; the
        // server answers on this same identifier.
        if (class_310.method_1551().method_1562() != null) {
            class_2540 buf = PacketByteBufs.create();
            ClientPlayNetworking.send(AuthPacket.PUBLIC_KEY_REQUEST_ID, buf);
        }
    }

    public static void sendAuthPacket(String password, String username, String uuid, PublicKey publicKey) {
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            try {
                // Fields are joined as username|uuid|password; the server splits on the first two
                // bars only, so a|b|c|d arrives as a, b and c|d, and only the password may hold a
                // bar.
                String data = username + "|" + uuid + "|" + password;
                class_2540 buf = PacketByteBufs.create();

                // The string is encrypted with RSAUtils.encrypt under the server key and written
                // as a byte array, which the server reads back with method_10795.
                byte[] encryptedData = RSAUtils.encrypt(data, publicKey);
                buf.method_10813(encryptedData);

                ClientPlayNetworking.send(AuthPacket.AUTH_PACKET_ID, buf);
            } catch (Exception e) {
                // Encryption errors are shown to the local player instead of being thrown, and
                // nothing is sent in that case.
                client.field_1724.method_7353(
                        class_2561.method_30163("§c加密失败: " + e.getMessage()), false);
            }
        }
    }
    /**
     * Writes the UUID, then the name; the server reads them in that same order, so the two writes
     * must stay in sequence. The future is already complete, so the query is answered at once.
     */
    public static CompletableFuture<class_2540> sendPreAuthResponse(UUID uuid,String playername) {
        class_2540 response = PacketByteBufs.create();
        response.method_10797(uuid);
        response.method_10814(playername);
        return CompletableFuture.completedFuture(response);
    }
}
