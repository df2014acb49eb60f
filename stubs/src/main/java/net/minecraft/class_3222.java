// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server; messages go to
// its client as chat.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        field_13987.field_14127.send(class_2535.frame("chat").method_10814(message.getString()));
    }
}
