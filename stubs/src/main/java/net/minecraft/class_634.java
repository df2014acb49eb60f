// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection in play.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_634 {
    private final class_2535 connection;
    private final GameProfile profile;

    public class_634(class_2535 connection, GameProfile profile) {
        this.connection = connection;
        this.profile = profile;
    }

    public class_2535 method_2872() {
        return connection;
    }

    public GameProfile method_2879() {
        return profile;
    }
}
