// Stand-in for Minecraft's ClientWorld (class_638): only passed along here.
package net.minecraft;

public class class_638 {
}
