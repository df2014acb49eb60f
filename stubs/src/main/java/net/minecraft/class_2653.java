// Stand-in for Minecraft's ScreenHandlerSlotUpdateS2CPacket (class_2653): a slot's content sent to
// the client.
package net.minecraft;

public class class_2653 implements class_2596 {
    private final int syncId;
    private final int revision;
    private final int slot;
    private final class_1799 stack;

    public class_2653(int syncId, int revision, int slot, class_1799 stack) {
        this.syncId = syncId;
        this.revision = revision;
        this.slot = slot;
        this.stack = stack;
    }

    @Override
    public void method_11052(class_2540 buf) {
        // Minecraft writes these fields as binary data, but this stub writes one readable string.
        buf.method_10814("slot update: window " + syncId + " revision " + revision + " slot " + slot + " = " + stack);
    }
}
