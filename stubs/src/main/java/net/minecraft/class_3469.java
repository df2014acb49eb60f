// Stand-in for Minecraft's StatHandler (class_3469): only passed along here.
package net.minecraft;

public class class_3469 {
}
