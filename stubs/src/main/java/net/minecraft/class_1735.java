// Stand-in for Minecraft's Slot (class_1735): an inventory slot a player may take from.
package net.minecraft;

public class class_1735 {
    private final class_1661 inventory;
    private final int index;

    public class_1735(class_1661 inventory, int index) {
        this.inventory = inventory;
        this.index = index;
    }

    public class_1799 getStack() {
        return inventory.method_5438(index);
    }

    public boolean method_7674(class_1657 player) {
        return true;
    }
}
