package nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One frame of the wire format: a type byte and a payload. An outgoing packet is written through
 * output into outBytes (ServerConnection.writeMessage sends outBytes); an incoming packet is read
 * through inData.
 */
public final class Packet {
    public byte type;
    public ByteArrayOutputStream outBytes;
    public DataOutputStream output;
    public DataInputStream inData;

    /**
     * Outgoing form: only outBytes and output are set, and inData stays null.
     */
    public Packet(byte type) {
        this.type = type;
        this.outBytes = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.outBytes);
    }

    /**
     * Incoming form: reads from data, while output and outBytes stay null.
     */
    public Packet(byte type, byte[] data) {
        this.type = type;
        this.inData = new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Closes the streams. The bytes already written stay in outBytes, so a packet that is still
     * queued goes out whole.
     */
    public final void cleanup() {
        try {
            // The null checks let one cleanup serve both the outgoing and the incoming form.
            if (this.output != null) {
                this.output.close();
            }
            if (this.inData != null) {
                this.inData.close();
            }
        } catch (IOException e) {
        }
    }
}
