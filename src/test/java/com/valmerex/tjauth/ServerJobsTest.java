package com.valmerex.tjauth;

import static com.valmerex.tjauth.Game.ALICE;
import static com.valmerex.tjauth.Game.KEY;
import static com.valmerex.tjauth.Game.OFFLINE_ALICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmerex.tjauth.Game.Proc;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import org.junit.jupiter.api.Test;

/** The server's jobs, run through the stand-in server, client and sign-in service. */
class ServerJobsTest {
    private static final String LOCKED = ALICE + " invulnerable=true noGravity=true invisible=true silent=true";
    private static final String UNLOCKED = ALICE + " invulnerable=false noGravity=false invisible=false silent=false";

    @Test
    void startWritesTheDefaultConfigAndStopEndsTheServer() throws Exception {
        try (Game game = new Game()) {
            Proc server = game.server(game.folder("server", true));
            server.await("[TJAuth] Server Initializing.");
            String config = Files.readString(game.root.resolve("server/config/tjauth/config.json"));
            // The default config is written without spaces, with a 120-second timeout and a
            // placeholder key.
            assertTrue(config.contains("\"auth_timeout_seconds\":120") && config.contains("\"server_key\":\"your_server_key_here\""), config);
            server.send("stop");
            // stop must end the process itself; waitFor returns false if it is still running after
            // 10 s.
            assertTrue(server.process.waitFor(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void aConfigThatDoesNotParseLeavesTheModOff() throws Exception {
        try (Game game = new Game()) {
            Path dir = game.folder("server", true);
            Files.createDirectories(dir.resolve("config/tjauth"));
            // Truncated JSON, so reading the config fails.
            Files.writeString(dir.resolve("config/tjauth/config.json"), "{\"server_key\": ");
            Proc server = game.server(dir);
            server.await("Bad config");
            assertFalse(server.saw("Server Initializing"));
        }
    }

    @Test
    void aWhitelistedPlayerIsAcceptedUnderTheClaimedUuidAndLocked() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            Proc server = game.server(game.serverDir(KEY, 120));
            Proc client = game.client("Alice", ALICE, true);
            server.await("[TJAuth] Cached UUID for Alice: " + ALICE);
            client.await("请在弹出的认证窗口中输入密码");
            server.sendAndAwait("Alice " + LOCKED, "list");
            // No list line carries OFFLINE_ALICE, so the player exists only under the UUID the
            // client claimed.
            assertFalse(server.saw(OFFLINE_ALICE + " invulnerable"));
            // While locked, take yields only a slot update re-sending slot 0, and the client never
            // prints took.
            client.sendAndAwait("slot update: window -2 revision 0 slot 0 = 1 minecraft:diamond_sword", "take");
            assertFalse(client.saw("took"));
        }
    }

    @Test
    void aBanOfTheClaimedUuidRefusesThePlayer() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            Path dir = game.serverDir(KEY, 120);
            // The ban names the claimed UUID, so the refusal shows bans are checked against that
            // UUID.
            Files.writeString(dir.resolve("banned-players.json"), "[{\"uuid\": \"" + ALICE + "\", \"name\": \"Alice\"}]");
            game.server(dir);
            game.client("Alice", ALICE, true).await("Disconnected: You are banned from this server.");
        }
    }

    @Test
    void preJoinRefusals() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            game.server(game.serverDir(KEY, 120));
            // Mallory is not in players.json, so the whitelist call refuses him.
            game.client("Mallory", ALICE, true).await("Disconnected: §c你不在白名单中");
            // A client without the mod is refused before joining.
            game.client("Alice", ALICE, false).await("Disconnected: §c不兼容的客户端");
            try (Socket socket = new Socket("localhost", game.serverPort)) {
                // A raw connection speaking the login frames without any client mod.
                class_2535 connection = new class_2535(socket);
                connection.send(class_2535.frame("hello").method_10814("Alice"));
                class_2540 query = connection.read();
                // Skips the query's first string; its int is echoed below so the answer matches
                // the query.
                query.method_19772();
                class_2540 answer = class_2535.frame("answer");
                answer.writeInt(query.readInt());
                answer.writeBoolean(true);
                // The answer claims to understand the query but carries two bytes that are no
                // valid data.
                connection.send(answer.method_10813(new byte[] {1, 2}));
                assertEquals("§c无效的验证数据", disconnectReason(connection));
            }
        }
        // No sign-in service is started; a plain socket takes its port, so the whitelist call
        // connects but gets no answer.
        try (Game game = new Game(); ServerSocket slowService = new ServerSocket(game.authPort)) {
            Proc server = game.server(game.serverDir(KEY, 120));
            Proc client = game.client("Alice", ALICE, true);
            try (Socket whitelistCall = slowService.accept()) {
                // The server thread runs on while the whitelist service has not answered; closing
                // the call without an answer is the service failing.
                server.sendAndAwait("There are 0 players online", "list");
                assertFalse(server.saw("验证服务暂时不可用"));
            }
            client.await("Disconnected: §c验证服务暂时不可用");
        }
    }

    @Test
    void aClientThatNeverAnswersThePreJoinQueryTimesOut() throws Exception {
        try (Game game = new Game(); Socket socket = new Socket()) {
            game.server(game.serverDir(KEY, 120));
            socket.connect(new InetSocketAddress("localhost", game.serverPort));
            class_2535 connection = new class_2535(socket);
            // Says hello and then never answers the server's query.
            connection.send(class_2535.frame("hello").method_10814("Alice"));
            assertEquals("§c验证超时", disconnectReason(connection));
        }
    }

    /**
     * Skips frames until one whose first string is disconnect, then returns the string after it,
     * the reason.
     */
    private static String disconnectReason(class_2535 connection) throws Exception {
        while (true) {
            class_2540 frame = connection.read();
            if (frame.method_19772().equals("disconnect")) return frame.method_19772();
        }
    }

    @Test
    void theRightPasswordUnlocksUntilThePlayerLeaves() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            Proc server = game.server(game.serverDir(KEY, 120));
            Proc client = game.client("Alice", ALICE, true);
            client.submitPassword("secret", "§a认证成功！欢迎加入服务器");
            server.sendAndAwait("Alice " + UNLOCKED, "list");
            client.sendAndAwait("took 1 minecraft:diamond_sword", "take");
            client.sendAndAwait("Disconnected", "disconnect");
            // A fresh join asks for the password again, so the unlock is not carried over.
            game.client("Alice", ALICE, true).await("请在弹出的认证窗口中输入密码");
            server.sendAndAwait("Alice " + LOCKED, "list");
        }
    }

    @Test
    void passwordFailures() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            game.server(game.serverDir(KEY, 120));
            Proc client = game.client("Alice", ALICE, true);
            // A wrong password first brings a chat line, then the disconnect.
            client.submitPassword("wrong", "Disconnected: §c密码错误");
            assertTrue(client.saw("[chat] §c认证失败，请重试"));
        }
        try (Game game = new Game()) {
            game.auth();
            Path dir = game.serverDir(KEY, 120);
            Path config = dir.resolve("config/tjauth/config.json");
            // Points the check call at a path the sign-in service does not serve.
            Files.writeString(config, Files.readString(config).replace("players/check", "players/missing"));
            game.server(dir);
            Proc client = game.client("Alice", ALICE, true);
            client.submitPassword("secret", "Disconnected: §c服务器配置错误");
        }
        try (Game game = new Game(); Game other = new Game()) {
            game.auth();
            Path dir = game.serverDir(KEY, 120);
            String publicKey = "config/tjauth/keys/public.pem";
            // The public key comes from another pair, so data encrypted with it cannot be
            // decrypted with this server's private key.
            Files.copy(other.serverDir(KEY, 120).resolve(publicKey), dir.resolve(publicKey), StandardCopyOption.REPLACE_EXISTING);
            game.server(dir);
            Proc client = game.client("Alice", ALICE, true);
            client.submitPassword("secret", "Disconnected: §c认证数据无效");
        }
    }

    @Test
    void aPendingPlayerIsKickedAfterTheAuthTimeout() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            // A one-second timeout, so the pending player is kicked well within await's 30 s.
            game.server(game.serverDir(KEY, 1));
            game.client("Alice", ALICE, true).await("Disconnected: §c认证超时，请重新加入");
        }
    }

    @Test
    void withoutAPublicKeyThePlayerIsDisconnected() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            Path dir = game.serverDir(KEY, 120);
            Files.delete(dir.resolve("config/tjauth/keys/public.pem"));
            game.server(dir);
            game.client("Alice", ALICE, true).await("Disconnected: §c无法提供加密公钥");
        }
    }

    @Test
    void reloadOps() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            Path dir = game.serverDir(KEY, 120);
            Proc server = game.server(dir);
            Proc client = game.client("Alice", ALICE, true);
            client.await("Joined the server as Alice");
            // Alice is not an op yet, so the command fails its requirement for her and shows as
            // unknown.
            client.sendAndAwait("Unknown or incomplete command: reloadops", "chat /reloadops");
            Files.writeString(dir.resolve("ops.json"), "[{\"uuid\": \"" + ALICE + "\", \"name\": \"Alice\", \"level\": 4}]");
            // Reloading from the console picks up the new ops.json giving Alice level 4.
            server.sendAndAwait("§a已重新加载 OP 列表！", "reloadops");
            client.sendAndAwait("[chat] §a已重新加载 OP 列表！", "chat /reloadops");
            Files.writeString(dir.resolve("ops.json"), "[{\"uuid\": ");
            // Only the prefix is matched, since the error text follows it.
            server.sendAndAwait("§c加载 OP 列表失败: ", "reloadops");
        }
    }
}
