// Stand-in for Minecraft's dedicated server (offline mode) on localhost: login with Fabric API's
// query, synchronizer and acceptance order, play-phase payloads, chat, commands and the console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.ByteBufUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1735;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3248;

public class Main {
    public static void main(String[] args) throws Exception {
        int port = args.length >= 2 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 25565;
        MinecraftServer server = new MinecraftServer() {
        };
        // Commands are registered once with a null registry access and a null environment, whereas
        // Fabric API passes a CommandRegistryAccess and a RegistrationEnvironment to each
        // callback, so a callback that reads either argument fails here and not on a real server.
        CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher, null, null);
        // The socket binds only to the loopback address, while the real dedicated server with an
        // empty server-ip listens on every interface.
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start("Server-Listener", () -> {
            while (true) {
                Socket socket = serverSocket.accept();
                start("Server-Connection", () -> connect(server, new class_2535(socket)));
            }
        });
        start("Server-Console", () -> {
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = console.readLine()) != null; ) {
                String command = line.trim();
                server.execute(() -> console(server, command));
            }
        });
        System.out.println("Done! Listening on localhost:" + port);
        while (true) server.runTasks(50);
    }

    interface Body {
        void run() throws Exception;
    }

    static void start(String name, Body body) {
        new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                System.out.println(name + " ended: " + e);
            }
        }, name).start();
    }

    private static void console(MinecraftServer server, String command) {
        if (command.equals("stop")) {
            System.out.println("Stopping the server");
            // Stopping fires only Fabric's SERVER_STOPPING and then exits the JVM; unlike the real
            // server, this stub disconnects no players, saves nothing and never fires
            // SERVER_STOPPED.
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            System.exit(0);
        } else if (command.equals("list")) {
            System.out.println("There are " + server.method_3760().players.size() + " players online");
            for (class_3222 p : server.method_3760().players) {
                System.out.printf("%s %s invulnerable=%b noGravity=%b invisible=%b silent=%b%n", p.method_5477().getString(),
                        p.method_5667(), p.invulnerable, p.noGravity, p.invisible, p.silent);
            }
        } else if (!command.isEmpty()) {
            server.runCommand(command, new class_2168(server, 4, message -> System.out.println(message.getString())));
        }
    }

    /** One connection: login, then play until it closes. */
    private static void connect(MinecraftServer server, class_2535 connection) throws Exception {
        class_2540 hello = connection.read();
        hello.method_19772();
        String name = hello.method_19772();
        UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3248 login = new class_3248(server, connection, new GameProfile(offlineUuid, name));
        Map<Integer, class_2960> queries = new ConcurrentHashMap<>();
        List<Future<?>> waits = new CopyOnWriteArrayList<>();
        AtomicInteger queryIds = new AtomicInteger();
        PacketSender sender = (channel, buf) -> {
            int id = queryIds.incrementAndGet();
            queries.put(id, channel);
            class_2540 frame = class_2535.frame("query");
            frame.writeInt(id);
            connection.send(frame.method_10814(channel.toString()).method_10813(ByteBufUtil.getBytes(buf)));
        };
        ServerLoginNetworking.LoginSynchronizer synchronizer = waits::add;
        try {
            server.method_20493(() -> ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(login, server, sender, synchronizer)).join();
            while (!queries.isEmpty()) {
                class_2540 frame = connection.read();
                if (!frame.method_19772().equals("answer")) throw new IOException("Disconnected during login");
                class_2960 channel = queries.remove(frame.readInt());
                boolean understood = frame.readBoolean();
                class_2540 buf = class_2535.buffer(frame);
                ServerLoginNetworking.LoginQueryResponseHandler receiver = ServerLoginNetworking.getReceiver(channel);
                if (receiver != null) receiver.receive(server, login, understood, buf, synchronizer, sender);
            }
            for (Future<?> wait : waits) wait.get();
            if (connection.method_10758()) server.method_20493(login::method_14384).join();
            while (true) {
                class_2540 frame = connection.read();
                String kind = frame.method_19772();
                class_3222 player = playerOf(server, connection);
                if (kind.equals("disconnect")) {
                    connection.disconnectReason = frame.method_19772();
                    break;
                } else if (player == null) {
                    continue;
                } else if (kind.equals("payload")) {
                    class_2960 channel = new class_2960(frame.method_19772());
                    class_2540 buf = class_2535.buffer(frame);
                    ServerPlayNetworking.PlayChannelHandler receiver = ServerPlayNetworking.getReceiver(channel);
                    if (receiver != null) {
                        receiver.receive(server, player, player.field_13987, buf, (c, b) -> ServerPlayNetworking.send(player, c, b));
                    }
                } else {
                    String text = kind.equals("chat") ? frame.method_19772() : "";
                    server.execute(() -> play(server, player, kind, text));
                }
            }
        } catch (IOException e) {
            // the connection closed
        } finally {
            connection.close();
            server.execute(() -> {
                class_3222 player = playerOf(server, connection);
                if (player == null) {
                    ServerLoginConnectionEvents.DISCONNECT.invoker().onLoginDisconnect(login, server);
                    return;
                }
                server.method_3760().players.remove(player);
                System.out.println(name + " lost connection: " + connection.disconnectReason);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
            });
        }
    }

    private static class_3222 playerOf(MinecraftServer server, class_2535 connection) {
        return server.method_3760().players.stream().filter(p -> p.field_13987.field_14127 == connection).findFirst().orElse(null);
    }

    private static void play(MinecraftServer server, class_3222 player, String kind, String text) {
        if (kind.equals("take")) {
            class_1735 slot = new class_1735(player.method_31548(), player.method_31548().field_7545);
            if (slot.method_7674(player)) {
                player.field_13987.field_14127.send(class_2535.frame("took").method_10814(slot.getStack().toString()));
            }
        } else if (text.startsWith("/")) {
            int level = server.method_3760().method_14603().getLevel(player.method_5667());
            server.runCommand(text.substring(1), new class_2168(server, level, message -> player.method_7353(message, false)));
        } else if (kind.equals("chat")) {
            class_2561 message = class_2561.method_30163("<" + player.method_5477().getString() + "> " + text);
            System.out.println(message.getString());
            for (class_3222 p : server.method_3760().players) p.method_7353(message, false);
        }
    }
}
