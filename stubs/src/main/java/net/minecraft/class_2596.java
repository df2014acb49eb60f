// Stand-in for Minecraft's Packet (class_2596): writes itself to a buffer.
package net.minecraft;

public interface class_2596 {
    void method_11052(class_2540 buf);
}
