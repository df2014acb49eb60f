// Stand-in for Minecraft's ClientLoginNetworkHandler (class_635): only passed along here.
package net.minecraft;

public class class_635 {
}
