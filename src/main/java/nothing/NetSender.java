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
        beginPacket((byte) 54);
        writeShort(value);
        send();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void sendAck() {
        beginPacket((byte) 55);
        send();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void sendReset() {
        beginPacket((byte) 56);
        send();
        MainGame.showBusy(Strings.sendingMessage);
    }

    public void sendPing() {
        beginPacket((byte) 60);
        send();
    }

    public void requestTown(int value) {
        beginPacket((byte) 61);
        writeInt(value);
        send();
    }

    /**
     * writeByte keeps only the low 8 bits of count. A write failure is ignored and the packet is
     * still finished.
     */
    public void sendShortByteInt(short value, byte flag, int count) {
        beginPacket((byte) 62);
        try {
            packet.output.writeShort(value);
            packet.output.writeByte(flag);
            packet.output.writeByte(count);
        } catch (IOException e) {
        }
        send();
        MainGame.hideWaiting();
    }

    public void sendShortOnly(short value) {
        beginPacket((byte) 63);
        writeShort(value);
        send();
    }

    public void sendPlant(int id, int first, int second) {
        beginPacket((byte) 64);
        try {
            packet.output.writeInt(id);
            // Only the low byte of first and second is sent.
            packet.output.writeByte(first);
            packet.output.writeByte(second);
        } catch (IOException e) {
        }
        send();
    }

    public void sendUseItem(int id, int first, int second) {
        beginPacket((byte) 65);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(first);
            // The low 16 bits of second are sent as a short.
            packet.output.writeShort(second);
        } catch (IOException e) {
        }
        send();
    }

    public void sendIntByte(int id, int value) {
        beginPacket((byte) 66);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(value);
        } catch (IOException e) {
        }
        send();
    }

    public void sendChoice(int id, int value) {
        beginPacket((byte) 70);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(value);
        } catch (Exception e) {
        }
        send();
    }

    public void sendIntOnly(int id) {
        beginPacket((byte) 69);
        writeInt(id);
        send();
    }

    public void sendIntPair(int id, int value) {
        beginPacket((byte) 74);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(value);
        } catch (Exception e) {
        }
        send();
    }

    public void sendIntAndByte(int id, byte flag) {
        beginPacket((byte) 73);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(flag);
        } catch (Exception e) {
        }
        send();
    }

    /**
     * Hides the busy indicator before sending, unlike most senders.
     */
    public void sendItemUse(EntityData entity, int count) {
        MainGame.hideWaiting();
        beginPacket((byte) 71);
        try {
            packet.output.writeByte(entity.kind);
            packet.output.writeByte(count);
        } catch (Exception e) {
        }
        send();
    }

    public void sendIntPairAlt(int id, int value) {
        beginPacket((byte) 72);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(value);
        } catch (Exception e) {
        }
        send();
    }

    public void sendIntPairBytes(int id, int value) {
        beginPacket((byte) 75);
        try {
            packet.output.writeInt(id);
            packet.output.writeByte(value);
        } catch (Exception e) {
        }
        send();
    }
}
