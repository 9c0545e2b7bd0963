package nothing;

import java.io.IOException;

/**
 * Base of the senders: builds one packet at a time (beginPacket, the write methods or
 * packet.output, then send) and hands it to the connection's send queue. The receivers extend it
 * as well.
 */
public class BasePacketHandler {
    protected Packet packet;  // the packet being built

    /**
     * Starts a new packet; one not yet sent is dropped.
     */
    public void beginPacket(byte type) {
        this.packet = new Packet(type);
    }

    public void send() {
        // The field is not cleared, so a second send without beginPacket hands over the same
        // packet again.
        ServerConnection.getInstance().send(this.packet);
    }

    public final void writeByte(int value) {
        try {
            this.packet.output.writeByte(value);
        } catch (IOException e) {
        }
    }

    public final void writeShort(int value) {
        try {
            this.packet.output.writeShort(value);
        } catch (IOException e) {
        }
    }

    public final void writeInt(int value) {
        try {
            this.packet.output.writeInt(value);
        } catch (IOException e) {
        }
    }

    public final void writeString(String value) {
        try {
            // writeUTF adds a two-byte length; a string whose encoding exceeds 65535 bytes throws
            // UTFDataFormatException, an IOException, and is left out here.
            this.packet.output.writeUTF(value);
        } catch (IOException e) {
        }
    }
}
