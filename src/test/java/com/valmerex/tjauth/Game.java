package com.valmerex.tjauth;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: folders of their own for the stand-in sign-in service, server and client, each
 * started as a child process from the built jars and stopped on close.
 */
class Game implements AutoCloseable {
    static final Path MOD = Path.of("target/tjauth-1.0.0.jar").toAbsolutePath();
    static final Path STUBS = Path.of("stubs/target/tjauth-stubs-1.0.0.jar").toAbsolutePath();
    static final String KEY = "test-key";
    static final String ALICE = "11111111-2222-3333-4444-555555555555";
    static final String OFFLINE_ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";

    final Path root;
    final int authPort = freePort();
    final int serverPort = freePort();
    private final List<Proc> processes = new ArrayList<>();

    Game() throws IOException {
        root = Files.createTempDirectory("tjauth-test");
    }

    static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign-in stand-in, knowing Alice with the password "secret". */
    Proc auth() throws IOException {
        Path dir = Files.createDirectories(root.resolve("auth"));
        Files.writeString(dir.resolve("players.json"), "[{\"player\": \"Alice\", \"uuid\": \"" + ALICE + "\", \"password\": \"secret\"}]");
        return start(dir, "Sign-in service listening", "auth", "--port", "" + authPort, "--key", KEY, "--players", "players.json");
    }

    /** A server folder with the mod, a key pair made as the README says and a config for the sign-in stand-in. */
    Path serverDir(String serverKey, int timeoutSeconds) throws IOException, InterruptedException {
        Path dir = folder("server", true);
        Path keys = Files.createDirectories(dir.resolve("config/tjauth/keys"));
        run(keys, "openssl", "genpkey", "-algorithm", "RSA", "-pkeyopt", "rsa_keygen_bits:2048", "-out", "private.pem");
        run(keys, "openssl", "pkey", "-in", "private.pem", "-pubout", "-out", "public.pem");
        String api = "http://localhost:" + authPort + "/api/server/players/";
        Files.writeString(dir.resolve("config/tjauth/config.json"), "{\"auth_server_url\": \"" + api + "check\", \"whitelist_check_url\": \""
                + api + "whiteuser\", \"server_key\": \"" + serverKey + "\", \"auth_timeout_seconds\": " + timeoutSeconds + "}");
        return dir;
    }

    Path folder(String name, boolean withMod) throws IOException {
        Path dir = Files.createDirectories(root.resolve(name).resolve("mods")).getParent();
        if (withMod) Files.copy(MOD, dir.resolve("mods/tjauth.jar"));
        return dir;
    }

    Proc server(Path dir) throws IOException {
        return start(dir, "Done!", "server", "--port", "" + serverPort);
    }

    /** A client in a folder of its own, connected to the server. */
    Proc client(String name, String uuid, boolean withMod) throws IOException {
        Proc client = start(folder("client-" + name + processes.size(), withMod), "Client ready", "client", "--username", name, "--uuid", uuid);
        client.send("connect localhost:" + serverPort);
        return client;
    }

    private Proc start(Path dir, String ready, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of("java", "-jar", STUBS.toString()));
        command.addAll(List.of(args));
        Proc process = new Proc(new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start());
        processes.add(process);
        process.await(ready);
        return process;
    }

    private static void run(Path dir, String... command) throws IOException, InterruptedException {
        if (new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor() != 0) fail(String.join(" ", command));
    }

    @Override
    public void close() {
        processes.forEach(p -> p.process.destroyForcibly());
    }

    /** A started process: lines written to its stdin, its output kept and awaited with a deadline. */
    static final class Proc {
        final Process process;
        final List<String> output = new CopyOnWriteArrayList<>();

        Proc(Process process) {
            this.process = process;
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    in.lines().forEach(output::add);
                } catch (IOException ignored) {
                    // the process ended
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Writes the lines at once, so they are run together. */
        void send(String... lines) throws IOException {
            OutputStream in = process.getOutputStream();
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
        }

        /** Waits up to 30 s for a line holding the text, counting from the given line, and returns its index. */
        int await(String text, int from) {
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
                for (int i = from; i < output.size(); i++) if (output.get(i).contains(text)) return i;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return fail("No line with \"" + text + "\" in:\n" + String.join("\n", output));
        }

        int await(String text) {
            return await(text, 0);
        }

        /** Sends the lines and waits for the text in what follows. */
        int sendAndAwait(String text, String... lines) throws IOException {
            int from = output.size();
            send(lines);
            return await(text, from);
        }

        /** The lines that "screen" prints, from its title to its end. */
        List<String> screen() throws IOException {
            int start = sendAndAwait("screen: ", "screen");
            return output.get(start).equals("screen: none") ? List.of(output.get(start)) : output.subList(start, await("end of screen", start) + 1);
        }

        /** Asks for the screen until its title is the given one, up to 30 s. */
        void awaitScreen(String title) throws IOException, InterruptedException {
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                if (screen().get(0).equals("screen: " + title)) return;
            }
            fail("No screen " + title + " in:\n" + String.join("\n", output));
        }

        /** Types the password into the password screen, submits it and waits for the text. */
        void submitPassword(String password, String text) throws IOException, InterruptedException {
            awaitScreen("身份验证");
            sendAndAwait(text, "click 请输入密码", "type " + password, "click 提交");
        }

        boolean saw(String text) {
            return output.stream().anyMatch(line -> line.contains(text));
        }
    }
}
