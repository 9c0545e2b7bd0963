package nothing;

import java.io.IOException;

import nothing.main.GameMidlet;

/**
 * Each method starts a packet with its own opcode byte, writes the fields in a fixed order and
 * sends it. Write errors are caught and the packet is still sent, possibly cut short.
 */
public final class OutgoingPackets extends BasePacketHandler {
    private static OutgoingPackets instance;

    public static OutgoingPackets getInstance() {
        if (instance == null) {
            instance = new OutgoingPackets();
        }
        return instance;
    }

    public final void sendViewport(int id, int direction) {
        if (GameState.mode == 0) {
            nothing.main.MainGame.reset();
        }
        this.begin((byte) 50);
        try {
            this.writer.out.writeByte(id);
            this.writer.out.writeByte(direction);
            this.writer.out.writeShort(Layout.width);
            this.writer.out.writeShort(Layout.height);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.send();
    }

    public final void sendTriple(int a, int b, int c) {
        this.begin((byte) 54);
        try {
            this.writer.out.writeShort(a);
            this.writer.out.writeShort(b);
            this.writer.out.writeByte(c);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void sendName(String name) {
        // Platform 10 uses a different opcode for the same name payload.
        if (GameMidlet.platformId == 10) {
            this.begin((byte) 77);
        } else {
            this.begin((byte) 55);
        }
        this.writeString(name);
        this.send();
    }

    public final void sendId(int id) {
        this.begin((byte) -21);
        this.writeInt(id);
        this.send();
    }

    public final void sendFlag(int id, boolean flag) {
        this.begin((byte) -19);
        try {
            this.writer.out.writeInt(id);
            this.writer.out.writeBoolean(flag);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void sendIntShortByte(int a, int b, int c) {
        this.begin((byte) 58);
        try {
            this.writer.out.writeInt(a);
            this.writer.out.writeShort(b);
            this.writer.out.writeByte(c);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void sendIntPair(int a, int b) {
        this.begin((byte) 59);
        try {
            this.writer.out.writeInt(a);
            // The second value goes out as a short, so only its low 16 bits are sent.
            this.writer.out.writeShort(b);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void sendValue(int id) {
        this.begin((byte) -22);
        this.writeInt(id);
        this.send();
    }

    public final void sendByte(byte id) {
        this.begin((byte) 60);
        this.writeByte(id);
        this.send();
    }

    public final void sendShort(short id) {
        this.begin((byte) -38);
        this.writeShort(id);
        this.send();
    }

    public final void sendBytes(boolean flag, byte[] data) {
        this.begin((byte) 84);
        try {
            // Always writes true; the flag argument is not read. The length goes out as one byte,
            // so arrays over 127 bytes have their length written wrong.
            this.writer.out.writeBoolean(true);
            this.writer.out.writeByte(data.length);

            for (int n = 0; n < data.length; ++n) {
                this.writer.out.writeByte(data[n]);
            }
        } catch (Exception e) {
        }
        this.send();
    }

    public final void sendAck() {
        this.begin((byte) 85);
        this.send();
    }

    public final void sendByteInt(int a, int b) {
        this.begin((byte) -68);
        try {
            this.writer.out.writeByte(a);
            this.writer.out.writeInt(b);
        } catch (Exception e) {
        }
        this.send();
    }

    public final void sendIntBytes(int a, int b, int c) {
        this.begin((byte) -77);
        try {
            this.writer.out.writeInt(a);
            this.writer.out.writeByte(b);
            this.writer.out.writeByte(c);
        } catch (Exception e) {
        }
        this.send();
    }

    public final void sendIntByteShort(int a, int b, int c) {
        this.begin((byte) -78);
        try {
            this.writer.out.writeInt(a);
            this.writer.out.writeByte(b);
            this.writer.out.writeShort(c);
        } catch (Exception e) {
        }
        this.send();
    }

    public final void sendZeroInt(int id) {
        this.begin((byte) 89);
        try {
            // The leading zero byte is fixed; the receiver reads it before the int.
            this.writer.out.writeByte(0);
            this.writer.out.writeInt(id);
        } catch (Exception e) {
        }
        this.send();
    }
}
