// Stand-in for Minecraft's OrderedText (class_5481): text as it is drawn; the stand-in text
// renderer reads its string.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String string();
}
