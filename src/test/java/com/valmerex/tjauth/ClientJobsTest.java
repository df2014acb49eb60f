/*
 * Exercises the client side of the mod end to end: each test builds a Game that runs the sign-in
 * service, the server and clients as child processes, writes commands to a client's stdin and
 * checks the lines it prints. joinedClient is the usual start, with the sign-in service up, a
 * server holding the shared key and a 120-second timeout, and Alice joined and held on the 身份验证
 * screen. A screen is read through Proc.screen, whose first line is its title, and that line is
 * all title() returns. Closing the Game in try-with-resources kills every process it started.
 */
package com.valmerex.tjauth;

import static com.valmerex.tjauth.Game.ALICE;
import static com.valmerex.tjauth.Game.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmerex.tjauth.Game.Proc;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The client's jobs, run through the stand-in client against the stand-in server. */
class ClientJobsTest {

    private static Proc joinedClient(Game game) throws Exception {
        game.auth();
        game.server(game.serverDir(KEY, 120));
        Proc client = game.client("Alice", ALICE, true);
        client.awaitScreen("身份验证");
        return client;
    }

    private static String title(Proc client) throws Exception {
        return client.screen().get(0);
    }

    @Test
    void thePasswordScreenMasksShowsAndSubmits() throws Exception {
        try (Game game = new Game()) {
            Proc client = joinedClient(game);
            // With the field still empty, submitting leaves the password screen up.
            client.send("click 提交");
            assertEquals("screen: 身份验证", title(client));
            // All four lines go in one write; typing secrex, erasing one character and typing t
            // leaves secret, six characters.
            client.send("click 请输入密码", "type secrex", "key backspace", "type t");
            assertTrue(client.screen().stream().anyMatch(line -> line.endsWith(" &&&&&&")), client.output::toString);
            client.send("click 显示密码");
            assertTrue(client.screen().stream().anyMatch(line -> line.endsWith(" secret")), client.output::toString);
            // Looks only in output after this write for the checking screen's title, which the
            // trailing screen command prints.
            client.sendAndAwait("screen: 身份验证中", "click 提交", "screen");
            client.await("§a认证成功！欢迎加入服务器");
            client.awaitScreen("none");
        }
    }

    @Test
    void cancelOnEitherScreenDisconnects() throws Exception {
        try (Game game = new Game()) {
            joinedClient(game).sendAndAwait("Disconnected: 认证已取消", "click 取消");
            Proc client = game.client("Alice", ALICE, true);
            client.awaitScreen("身份验证");
            // 取消 goes in the same write as 提交, so it reaches the screen shown while the password
            // is being checked.
            client.sendAndAwait("Disconnected: 认证已取消", "click 请输入密码", "type secret", "click 提交", "click 取消");
        }
    }

    @Test
    void theTickHandlerKeepsThePasswordScreenUp() throws Exception {
        try (Game game = new Game()) {
            Proc client = joinedClient(game);
            client.send("menu");
            client.awaitScreen("身份验证");
        }
    }

    @Test
    void anInvalidPublicKeyDisconnects() throws Exception {
        try (Game game = new Game()) {
            game.auth();
            Path dir = game.serverDir(KEY, 120);
            Files.writeString(dir.resolve("config/tjauth/keys/public.pem"), "-----BEGIN PUBLIC KEY-----\nnot a key\n-----END PUBLIC KEY-----\n");
            game.server(dir);
            game.client("Alice", ALICE, true).await("Disconnected: §c无效的公钥格式");
        }
    }

    @Test
    void aServerWithoutTheModDoesNotHoldThePlayer() throws Exception {
        try (Game game = new Game()) {
            // A server folder without the mod, so nothing should hold the joining player.
            game.server(game.folder("server", false));
            Proc client = game.client("Alice", ALICE, true);
            client.await("Joined the server as Alice");
            client.sendAndAwait("took 1 minecraft:diamond_sword", "take");
            // Gives the client time to open a screen, if one were coming, before checking that
            // none is up.
            Thread.sleep(300);
            assertEquals("screen: none", title(client));
        }
    }

    @Test
    void theClientPlayerCarriesTheSessionUuid() throws Exception {
        try (Game game = new Game()) {
            joinedClient(game).sendAndAwait("whoami: Alice uuid=" + ALICE + " profile=" + ALICE, "whoami");
        }
    }

    @Test
    void theGameMenuOpensThePlayerInfoScreen() throws Exception {
        try (Game game = new Game()) {
            Proc client = joinedClient(game);
            client.submitPassword("secret", "§a认证成功");
            client.awaitScreen("none");
            client.send("menu", "click 玩家信息");
            List<String> screen = client.screen();
            assertEquals("screen: 玩家信息", screen.get(0));
            // The name and each dash-separated group of Alice's UUID must end some line of the
            // screen.
            for (String part : new String[] {" Alice", " 11111111", " 2222", " 3333", " 4444", " 555555555555"}) {
                assertTrue(screen.stream().anyMatch(line -> line.endsWith(part)), part + " in " + screen);
            }
            client.sendAndAwait("clipboard: Alice", "click 复制用户名", "clipboard");
            client.sendAndAwait("clipboard: " + ALICE, "click 复制UUID", "clipboard");
            client.send("click 关闭");
            assertEquals("screen: none", title(client));
        }
    }
}
