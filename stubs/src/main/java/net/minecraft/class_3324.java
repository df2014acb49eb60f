// Stand-in for Minecraft's PlayerManager (class_3324): the join check against banned-players.json,
// player creation, the op list and the players online.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.net.SocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public abstract class class_3324 {
    private final MinecraftServer server;
    private final class_3326 ops = new class_3326(new File("ops.json"));
    private final class_3331 bannedPlayers = new class_3331(new File("banned-players.json")) {
    };
    public final List<class_3222> players = new CopyOnWriteArrayList<>();

    protected class_3324(MinecraftServer server) {
        this.server = server;
        try {
            ops.method_14630();
            bannedPlayers.method_14630();
        } catch (IOException | RuntimeException e) {
            System.out.println("Failed to load the op or ban list: " + e);
        }
    }

    public class_2561 method_14586(SocketAddress address, GameProfile profile) {
        // Only the UUID ban list is checked here, whereas Minecraft also checks IP bans, the
        // whitelist, the player limit and ban expiry.
        return bannedPlayers.get(profile.getId()) != null ? class_2561.method_30163("You are banned from this server.") : null;
    }

    public class_3222 method_14613(GameProfile profile, class_7428 publicKey) {
        return new class_3222(server, profile);
    }

    public void method_14570(class_2535 connection, class_3222 player) {
        class_3244 handler = new class_3244(connection, player);
        players.add(player);
        // Minecraft broadcasts the join message to the players online, but this stub only prints
        // it.
        System.out.println(player.method_5477().getString() + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, (channel, buf) -> ServerPlayNetworking.send(player, channel, buf), server);
    }

    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public class_3326 method_14603() {
        return ops;
    }
}
