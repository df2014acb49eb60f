// Stand-in for Minecraft's PlayerPublicKey (class_7428): only passed along here.
package net.minecraft;

public class class_7428 {
}
