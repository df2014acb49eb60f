// Stand-in for Minecraft's PlayerInventory (class_1661): one item in the selected hotbar slot.
package net.minecraft;

public class class_1661 {
    public int field_7545;
    private final class_1799[] main = new class_1799[36];

    public class_1661() {
        main[0] = new class_1799("minecraft:diamond_sword", 1);
    }

    public class_1799 method_5438(int slot) {
        return main[slot];
    }
}
