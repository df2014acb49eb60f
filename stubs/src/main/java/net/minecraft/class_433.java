// Stand-in for Minecraft's GameMenuScreen (class_433): the in-game menu, opened by "menu".
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_30163("Game Menu"));
    }
}
