// Stand-in for Minecraft's PlayerEntity (class_1657): profile, name and inventory.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1297 {
    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    public class_2561 method_5477() {
        return class_2561.method_30163(gameProfile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);
}
