package nothing;

import java.io.IOException;

/**
 * Base of the senders: builds one packet at a time (beginPacket, the write methods or
 * connection.output, then send) and hands it to the connection's send queue. The receivers extend it
 * as well.
 */
public class BasePacketHandler {
    protected Packet connection;  // the packet being built

    public void beginPacket(byte type) {
        this.connection = new Packet(type);
    }

    public void send() {
        Connection2.getInstance().send(this.connection);
    }

    public final void writeByte(int value) {
        try {
            this.connection.output.writeByte(value);
        } catch (IOException e) {
        }
    }

    public final void writeShort(int value) {
        try {
            this.connection.output.writeShort(value);
        } catch (IOException e) {
        }
    }

    public final void writeInt(int value) {
        try {
            this.connection.output.writeInt(value);
        } catch (IOException e) {
        }
    }

    public final void writeString(String value) {
        try {
            this.connection.output.writeUTF(value);
        } catch (IOException e) {
        }
    }
}
