// Stand-in for Minecraft's ClientConnection (class_2535): one TCP connection of the stand-in server
// and client. Each frame is a length and a packet buffer that starts with the frame's kind.
package net.minecraft;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;

public class class_2535 {
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /** Why the connection ended, as this side was told or said it. */
    public volatile String disconnectReason = "Connection closed";

    public class_2535(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    public static class_2540 frame(String kind) {
        return PacketByteBufs.create().method_10814(kind);
    }

    public synchronized void send(class_2540 frame) {
        try {
            byte[] bytes = ByteBufUtil.getBytes(frame);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public class_2540 read() throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return buffer(bytes);
    }

    /** The byte array the frame holds next, as a packet buffer of its own. */
    public static class_2540 buffer(class_2540 frame) {
        return buffer(frame.method_10795());
    }

    private static class_2540 buffer(byte[] bytes) {
        return new class_2540(Unpooled.wrappedBuffer(bytes));
    }

    public void sendPayload(class_2960 channel, class_2540 buf) {
        send(frame("payload").method_10814(channel.toString()).method_10813(ByteBufUtil.getBytes(buf)));
    }

    public void method_10743(class_2596 packet) {
        class_2540 frame = frame("packet");
        packet.method_11052(frame);
        send(frame);
    }

    public void method_10747(class_2561 reason) {
        disconnectReason = reason.getString();
        send(frame("disconnect").method_10814(disconnectReason));
        close();
    }

    public boolean method_10758() {
        return !socket.isClosed();
    }

    public SocketAddress method_10755() {
        return socket.getRemoteSocketAddress();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
