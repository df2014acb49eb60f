// Stand-in for the Minecraft client: its window is replaced by typed lines on stdin (connect, screen,
// click, type, key backspace, menu, chat, take, clipboard, whoami, disconnect, quit).
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.ByteBufUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4264;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_635;
import net.minecraft.class_746;

public class Main {
    private static final int BACKSPACE = 259;

    public static void main(String[] args) throws Exception {
        String username = "Player";
        UUID uuid = null;
        // Only --username and --uuid are read here, in pairs, and any other launch options
        // Minecraft accepts are skipped.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) username = args[i + 1];
            if (args[i].equals("--uuid")) uuid = UUID.fromString(args[i + 1]);
        }
        if (uuid == null) uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        class_310 client = new class_310(new class_320(username, uuid));
        Thread input = new Thread(() -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    String command = line.trim();
                    client.execute(() -> command(client, command));
                }
            } catch (IOException e) {
                System.out.println("Input ended: " + e);
            }
        }, "Client-Input");
        input.setDaemon(true);
        input.start();
        System.out.println("Client ready as " + username + " " + uuid);
        // Nothing is rendered in this loop, whereas Minecraft's client loop also draws a frame on
        // each pass.
        while (true) {
            client.runTasks(50);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    private static void command(class_310 client, String line) {
        String[] parts = line.split(" ", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        class_437 screen = client.field_1755;
        class_746 player = client.field_1724;
        switch (parts[0]) {
            case "connect" -> connect(client, argument);
            case "screen" -> printScreen(client, screen);
            case "click" -> {
                // Widgets are found here by their label text rather than by mouse position, and
                // only the first match is used.
                class_339 widget = screen == null ? null : screen.widgets.stream()
                        .filter(w -> w.method_25369().getString().equals(argument)).findFirst().orElse(null);
                if (widget instanceof class_4264 pressable) {
                    if (widget.field_22763) pressable.method_25306();
                } else if (widget instanceof class_342) {
                    screen.focused = widget;
                } else {
                    System.out.println("No widget " + argument);
                }
            }
            case "type" -> {
                for (char c : argument.toCharArray()) if (screen != null) screen.method_25400(c, 0);
            }
            case "key" -> {
                if (screen != null && argument.equals("backspace")) screen.method_25404(BACKSPACE, 0, 0);
            }
            case "menu" -> client.method_1507(new class_433());
            case "chat" -> send(client, class_2535.frame("chat").method_10814(argument));
            case "take" -> send(client, class_2535.frame("take"));
            case "clipboard" -> System.out.println("clipboard: " + client.field_1774.clipboard);
            case "whoami" -> System.out.println(player == null ? "whoami: not in a world" : "whoami: " + player.method_5477().getString()
                    + " uuid=" + player.method_5667() + " profile=" + player.method_7334().getId());
            case "disconnect" -> {
                if (player != null) player.field_3944.method_2872().method_10747(class_2561.method_30163("Disconnected"));
            }
            case "quit" -> System.exit(0);
            default -> System.out.println("Unknown command: " + line);
        }
    }

    private static void send(class_310 client, class_2540 frame) {
        if (client.method_1562() != null) client.method_1562().method_2872().send(frame);
    }

    private static void printScreen(class_310 client, class_437 screen) {
        if (screen == null) {
            System.out.println("screen: none");
            return;
        }
        client.field_1772.drawn.clear();
        screen.method_25394(new class_4587(), 0, 0, 0);
        System.out.println("screen: " + screen.method_25440().getString());
        for (String line : client.field_1772.drawn) System.out.println("  " + line);
        System.out.println("end of screen");
    }

    private static void connect(class_310 client, String address) {
        try {
            String[] hostPort = address.split(":");
            class_2535 connection = new class_2535(new Socket(hostPort[0], Integer.parseInt(hostPort[1])));
            class_635 login = new class_635();
            ClientLoginConnectionEvents.INIT.invoker().onLoginStart(login, client);
            // Login starts with a hello frame that carries only the name, instead of Minecraft's
            // handshake and login packets.
            connection.send(class_2535.frame("hello").method_10814(client.method_1548().method_1676()));
            Thread reader = new Thread(() -> read(client, connection, login), "Client-Connection");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | RuntimeException e) {
            System.out.println("Cannot connect: " + e);
        }
    }

    private static void read(class_310 client, class_2535 connection, class_635 login) {
        try {
            while (true) {
                class_2540 frame = connection.read();
                switch (frame.method_19772()) {
                    case "query" -> {
                        int id = frame.readInt();
                        class_2960 channel = new class_2960(frame.method_19772());
                        class_2540 buf = class_2535.buffer(frame);
                        ClientLoginNetworking.LoginQueryRequestHandler receiver = ClientLoginNetworking.getReceiver(channel);
                        CompletableFuture<class_2540> answer = receiver == null ? CompletableFuture.completedFuture(null)
                                : receiver.receive(client, login, buf, listener -> { });
                        answer.thenAccept(response -> {
                            class_2540 reply = class_2535.frame("answer");
                            reply.writeInt(id);
                            reply.writeBoolean(response != null);
                            connection.send(reply.method_10813(response == null ? new byte[0] : ByteBufUtil.getBytes(response)));
                        });
                    }
                    case "success" -> {
                        GameProfile profile = new GameProfile(frame.method_10790(), frame.method_19772());
                        client.execute(() -> {
                            class_634 handler = new class_634(connection, profile);
                            client.field_1724 = new class_746(client, null, handler, null, null, false, false);
                            System.out.println("Joined the server as " + profile.getName());
                            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, connection::sendPayload, client);
                        });
                    }
                    case "payload" -> {
                        class_2960 channel = new class_2960(frame.method_19772());
                        class_2540 buf = class_2535.buffer(frame);
                        ClientPlayNetworking.PlayChannelHandler receiver = ClientPlayNetworking.getReceiver(channel);
                        if (receiver != null && client.field_1724 != null) {
                            receiver.receive(client, client.field_1724.field_3944, buf, connection::sendPayload);
                        }
                    }
                    case "chat" -> System.out.println("[chat] " + frame.method_19772());
                    case "packet" -> System.out.println(frame.method_19772());
                    case "took" -> System.out.println("took " + frame.method_19772());
                    case "disconnect" -> {
                        connection.disconnectReason = frame.method_19772();
                        connection.close();
                    }
                    default -> System.out.println("Unknown frame");
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof IOException)) connection.disconnectReason = e.toString();
        }
        connection.close();
        client.execute(() -> {
            class_746 player = client.field_1724;
            if (player != null && player.field_3944.method_2872() == connection) {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_3944, client);
                client.field_1724 = null;
            }
            // Minecraft shows a disconnect screen with the reason, but this stub clears the screen
            // and prints the reason.
            client.method_1507(null);
            System.out.println("Disconnected: " + connection.disconnectReason);
        });
    }
}
