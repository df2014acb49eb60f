// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty buffer that writes and reads back
// UUIDs, strings and byte arrays.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 extends UnpooledHeapByteBuf {
    public class_2540(ByteBuf parent) {
        // Minecraft's PacketByteBuf wraps its parent and reads through it, but this stub copies
        // the parent's readable bytes into a new buffer, which consumes them from the parent.
        super(UnpooledByteBufAllocator.DEFAULT, parent.readableBytes(), Integer.MAX_VALUE);
        writeBytes(parent);
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2540 method_10814(String string) {
        return method_10813(string.getBytes(StandardCharsets.UTF_8));
    }

    public String method_19772() {
        return new String(method_10795(), StandardCharsets.UTF_8);
    }

    public class_2540 method_10813(byte[] array) {
        // Minecraft writes this length as a VarInt, but this stub writes a four-byte int.
        writeInt(array.length);
        writeBytes(array);
        return this;
    }

    public byte[] method_10795() {
        byte[] array = new byte[readInt()];
        readBytes(array);
        return array;
    }
}
