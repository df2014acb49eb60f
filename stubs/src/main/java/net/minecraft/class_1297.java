// Stand-in for Minecraft's Entity (class_1297): UUID, position and the flags that lock a player.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    protected UUID uuid;
    public boolean invulnerable;
    public boolean noGravity;
    public boolean invisible;
    public boolean silent;
    public boolean sneaking;
    public boolean sprinting;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5805() {
        return true;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Nothing moves in the stand-in, so a velocity has no effect. */
    public void method_18800(double x, double y, double z) {
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }
}
