// Stand-in for Minecraft's Session (class_320): the signed-in player's name and UUID.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    public String method_1676() {
        return username;
    }

    public GameProfile method_1677() {
        return new GameProfile(uuid, username);
    }
}
