// Stand-in for Minecraft's Keyboard (class_309): holds the clipboard.
package net.minecraft;

public class class_309 {
    public volatile String clipboard = "";

    public void method_1455(String clipboard) {
        this.clipboard = clipboard;
    }
}
