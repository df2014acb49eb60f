// Stand-in for Minecraft's ClientRecipeBook (class_299): only passed along here.
package net.minecraft;

public class class_299 {
}
