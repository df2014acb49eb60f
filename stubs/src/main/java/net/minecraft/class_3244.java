// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection in play.
package net.minecraft;

public class class_3244 {
    public final class_2535 field_14127;
    public final class_3222 field_14140;

    public class_3244(class_2535 connection, class_3222 player) {
        this.field_14127 = connection;
        this.field_14140 = player;
        player.field_13987 = this;
    }

    public void method_14367(class_2561 reason) {
        field_14127.method_10747(reason);
    }

    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        // This only sets the fields, whereas Minecraft also sends the client a teleport packet.
        field_14140.x = x;
        field_14140.y = y;
        field_14140.z = z;
        field_14140.yaw = yaw;
        field_14140.pitch = pitch;
    }

    public void method_14364(class_2596 packet) {
        field_14127.method_10743(packet);
    }
}
