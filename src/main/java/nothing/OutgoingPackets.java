/*
 * Builds and sends client requests through the packet writer inherited from BasePacketHandler.
 * Each method opens a packet with its opcode byte via beginPacket, writes its fields to
 * packet.output in a fixed order and then calls send, so beginPacket must come first and send
 * last. Write exceptions are caught, and send runs after the try block either way. getInstance
 * returns one lazily created shared object.
 */
package nothing;

import java.io.IOException;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class OutgoingPackets extends BasePacketHandler {
    private static OutgoingPackets instance;

    public static OutgoingPackets getInstance() {
        if (instance == null) {
            instance = new OutgoingPackets();
        }
        return instance;
    }

    /**
     * Map id and direction go out as single bytes, followed by the screen width and height as
     * shorts. In mode 0 the game is reset before the packet is built.
     */
    public final void sendEnterMap(int mapId, int direction) {
        if (MainGame.mode == 0) {
            MainGame.reset();
        }
        this.beginPacket((byte) 50);
        try {
            this.packet.output.writeByte(mapId);
            this.packet.output.writeByte(direction);
            this.packet.output.writeShort(MainGame.screenWidth);
            this.packet.output.writeShort(MainGame.screenHeight);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.send();
    }

    /**
     * Coordinates go out as shorts and speed as one byte, so only their low 16 and 8 bits are
     * sent.
     */
    public final void sendMove(int x, int y, int speed) {
        this.beginPacket((byte) 54);
        try {
            this.packet.output.writeShort(x);
            this.packet.output.writeShort(y);
            this.packet.output.writeByte(speed);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void sendChat(String name) {
        // In the farm (state 10) chat goes out as 77, as the farm handler receives it.
        if (GameMidlet.gameState == 10) {
            this.beginPacket((byte) 77);
        } else {
            this.beginPacket((byte) 55);
        }
        this.writeString(name);
        this.send();
    }

    public final void sendId(int id) {
        this.beginPacket((byte) -21);
        this.writeInt(id);
        this.send();
    }

    /**
     * The id comes first, then the boolean answer.
     */
    public final void sendInviteAnswer(int id, boolean flag) {
        this.beginPacket((byte) -19);
        try {
            this.packet.output.writeInt(id);
            this.packet.output.writeBoolean(flag);
        } catch (IOException e) {
        }
        this.send();
    }

    /**
     * Layout: int target id, short item id, byte currency.
     */
    public final void sendGift(int targetId, int itemId, int currency) {
        this.beginPacket((byte) 58);
        try {
            this.packet.output.writeInt(targetId);
            this.packet.output.writeShort(itemId);
            this.packet.output.writeByte(currency);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void sendChallenge(int targetId, int code) {
        this.beginPacket((byte) 59);
        try {
            this.packet.output.writeInt(targetId);
            // The code goes out as a short, so only its low 16 bits are sent.
            this.packet.output.writeShort(code);
        } catch (IOException e) {
        }
        this.send();
    }

    public final void requestStats(int id) {
        this.beginPacket((byte) -22);
        this.writeInt(id);
        this.send();
    }

    public final void sendGridCell(byte cell) {
        this.beginPacket((byte) 60);
        this.writeByte(cell);
        this.send();
    }

    public final void sendShort(short id) {
        this.beginPacket((byte) -38);
        this.writeShort(id);
        this.send();
    }

    /**
     * A constant true comes first, then a one-byte length and the bytes themselves; the length
     * keeps only its low 8 bits.
     */
    public final void sendFishingKeys(boolean flag, byte[] data) {
        this.beginPacket((byte) 84);
        try {
            this.packet.output.writeBoolean(true);
            this.packet.output.writeByte(data.length);

            for (int i = 0; i < data.length; ++i) {
                this.packet.output.writeByte(data[i]);
            }
        } catch (Exception e) {
        }
        this.send();
    }

    /**
     * Opcode only, with no body.
     */
    public final void sendCatchClosed() {
        this.beginPacket((byte) 85);
        this.send();
    }

    /**
     * Option byte, then the target id as an int.
     */
    public final void sendGameInvite(int option, int targetId) {
        this.beginPacket((byte) -68);
        try {
            this.packet.output.writeByte(option);
            this.packet.output.writeInt(targetId);
        } catch (Exception e) {
        }
        this.send();
    }

    /**
     * Request id as an int, then the dialog id and chosen index as single bytes.
     */
    public final void sendChoiceAnswer(int requestId, int dialogId, int index) {
        this.beginPacket((byte) -77);
        try {
            this.packet.output.writeInt(requestId);
            this.packet.output.writeByte(dialogId);
            this.packet.output.writeByte(index);
        } catch (Exception e) {
        }
        this.send();
    }

    /**
     * Request id as an int, the category as a byte and the selection as a short.
     */
    public final void sendPickerAnswer(int requestId, int category, int selection) {
        this.beginPacket((byte) -78);
        try {
            this.packet.output.writeInt(requestId);
            this.packet.output.writeByte(category);
            this.packet.output.writeShort(selection);
        } catch (Exception e) {
        }
        this.send();
    }

    /**
     * A leading zero byte, then the id as an int.
     */
    public final void sendZeroInt(int id) {
        this.beginPacket((byte) 89);
        try {
            this.packet.output.writeByte(0);
            this.packet.output.writeInt(id);
        } catch (Exception e) {
        }
        this.send();
    }
}
