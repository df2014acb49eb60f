// Stand-in for Minecraft's ServerLoginNetworkHandler (class_3248): a connection logging in.
// acceptPlayer checks the join, sends login success with this handler's profile and makes the player.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3248 {
    private final MinecraftServer field_14162;
    private final class_2535 field_14158;
    private GameProfile field_14160;

    public class_3248(MinecraftServer server, class_2535 connection, GameProfile profile) {
        this.field_14162 = server;
        this.field_14158 = connection;
        this.field_14160 = profile;
    }

    public void method_14384() {
        class_3324 playerManager = field_14162.method_3760();
        class_2561 refusal = playerManager.method_14586(field_14158.method_10755(), field_14160);
        if (refusal != null) {
            method_14380(refusal);
            return;
        }
        field_14158.send(class_2535.frame("success").method_10797(field_14160.getId()).method_10814(field_14160.getName()));
        // Unlike Minecraft, this stub sets no compression and does not first deal with a player
        // already online under the same UUID.
        playerManager.method_14570(field_14158, playerManager.method_14613(field_14160, null));
    }

    public void method_14380(class_2561 reason) {
        System.out.println("Disconnecting " + field_14160.getName() + ": " + reason.getString());
        field_14158.method_10747(reason);
    }
}
