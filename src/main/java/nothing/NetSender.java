package nothing;

import java.io.IOException;

import nothing.main.MainGame;

/**
 * Lazily created single sender; each method writes one packet whose first byte is its packet type.
 */
public final class NetSender extends BasePacketHandler {
    private static NetSender instance;

    public static NetSender getInstance() {
        if (instance == null) {
            instance = new NetSender();
        }
        return instance;
    }

    /**
     * Types 54 to 56 also show the busy indicator until a reply hides it.
     */
    public void sendShort(short value) {
        startPacket((byte) 54);
        writeShort(value);
        finishPacket();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void sendAck() {
        startPacket((byte) 55);
        finishPacket();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void sendReset() {
        startPacket((byte) 56);
        finishPacket();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void sendPing() {
        startPacket((byte) 60);
        finishPacket();
    }

    public void sendInt(int value) {
        startPacket((byte) 61);
        writeInt(value);
        finishPacket();
    }

    /**
     * writeByte keeps only the low 8 bits of count. A write failure is ignored and the packet is
     * still finished.
     */
    public void sendShortByteInt(short value, byte flag, int count) {
        startPacket((byte) 62);
        try {
            packet.stream.writeShort(value);
            packet.stream.writeByte(flag);
            packet.stream.writeByte(count);
        } catch (IOException e) {
        }
        finishPacket();
        MainGame.hideBusy();
    }

    public void sendShortOnly(short value) {
        startPacket((byte) 63);
        writeShort(value);
        finishPacket();
    }

    public void sendIntIntInt(int id, int first, int second) {
        startPacket((byte) 64);
        try {
            packet.stream.writeInt(id);
            // Only the low byte of first and second is sent.
            packet.stream.writeByte(first);
            packet.stream.writeByte(second);
        } catch (IOException e) {
        }
        finishPacket();
    }

    public void sendIntByteShort(int id, int first, int second) {
        startPacket((byte) 65);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(first);
            // The low 16 bits of second are sent as a short.
            packet.stream.writeShort(second);
        } catch (IOException e) {
        }
        finishPacket();
    }

    public void sendIntByte(int id, int value) {
        startPacket((byte) 66);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(value);
        } catch (IOException e) {
        }
        finishPacket();
    }

    public void sendIntByteSafe(int id, int value) {
        startPacket((byte) 70);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(value);
        } catch (Exception e) {
        }
        finishPacket();
    }

    public void sendIntOnly(int id) {
        startPacket((byte) 69);
        writeInt(id);
        finishPacket();
    }

    public void sendIntPair(int id, int value) {
        startPacket((byte) 74);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(value);
        } catch (Exception e) {
        }
        finishPacket();
    }

    public void sendIntAndByte(int id, byte flag) {
        startPacket((byte) 73);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(flag);
        } catch (Exception e) {
        }
        finishPacket();
    }

    /**
     * Hides the busy indicator before sending, unlike most senders.
     */
    public void sendItemUse(EntityData entity, int count) {
        MainGame.hideBusy();
        startPacket((byte) 71);
        try {
            packet.stream.writeByte(entity.kind);
            packet.stream.writeByte(count);
        } catch (Exception e) {
        }
        finishPacket();
    }

    public void sendIntPairAlt(int id, int value) {
        startPacket((byte) 72);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(value);
        } catch (Exception e) {
        }
        finishPacket();
    }

    public void sendIntPairBytes(int id, int value) {
        startPacket((byte) 75);
        try {
            packet.stream.writeInt(id);
            packet.stream.writeByte(value);
        } catch (Exception e) {
        }
        finishPacket();
    }
}
