package nothing;

import java.io.IOException;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Builds and sends outgoing packets; each method opens a packet with its type code, writes the
 * payload, then sends.
 */
public final class ServerSender extends BasePacketHandler {
    private static ServerSender instance;
    
    public static ServerSender getInstance() {
        if (instance == null) {
            instance = new ServerSender();
        }
        return instance;
    }
    
    public final void sendLogin() {
        beginPacket((byte) -11);
        writeByte(Protocol.version);
        send();
    }

    /**
     * The item id is written as a four-byte int even though the parameter is a short.
     */
    public final void sendSelectItem(short itemId) {
        beginPacket((byte) -14);
        writeInt(itemId);
        send();
        
        MainGame.runCommand(Strings.refreshCommand);
    }

    public final void sendCancel() {
        beginPacket((byte) -15);
        send();
        
        MainGame.runCommand(Strings.refreshCommand);
    }

    public final void sendRefresh() {
        beginPacket((byte) -16);
        send();
        
        MainGame.runCommand(Strings.refreshCommand);
    }

    public final void sendClose() {
        beginPacket((byte) -37);
        send();
        
        MainGame.runCommand(Strings.refreshCommand);
    }

    public final void sendPing() {
        beginPacket((byte) -40);
        send();
    }

    public final void sendHeartbeat() {
        beginPacket((byte) -41);
        send();
    }
    
    /**
     * Sent only while the midlet state is 9 or 11; otherwise nothing is sent.
     */
    public final void sendLevel(int levelIdx) {
        if (GameMidlet.gameState != 9 && GameMidlet.gameState != 11) {
            return;
        }
        beginPacket((byte) 57);
        writeShort(levelIdx);
        send();
    }

    public final void sendValue(int value, int memo) {
        beginPacket((byte) -24);
        try {
            packet.output.writeShort(value);
            packet.output.writeByte(memo);
        } catch (Exception exception) {}
        send();
    }
    
    /**
     * Each element is written as a single byte, so only its low eight bits reach the packet; a
     * zero short ends the payload.
     */
    public final void sendShortArray(short[] data, int roomId) {
        beginPacket((byte) -46);
        try {
            packet.output.writeShort(roomId);
            packet.output.writeShort(data.length);
            for (int i = 0; i < data.length; i++) {
                packet.output.writeByte(data[i]);
            }
            packet.output.writeShort(0);
        } catch (Exception exception) {}
        send();
    }

    /**
     * Pixel coordinates are sent as tile indices of 24 pixels each, one byte apiece.
     */
    public final void sendUnit(MapTile actor) {
        beginPacket((byte) -74);
        
        try {
            packet.output.writeShort(actor.templateId);
            packet.output.writeByte(actor.x / 24);
            packet.output.writeByte(actor.y / 24);
            packet.output.writeByte(actor.facing);
        } catch (IOException iOException) {}
        
        send();
    }

    public final void sendUseItem(int slot) {
        MainGame.closeMenu();
        beginPacket((byte) -65);
        writeByte(slot);
        send();
    }

    public final void sendAction(MapTile actor) {
        beginPacket((byte) -66);
        
        try {
            packet.output.writeShort(actor.templateId);
            packet.output.writeByte(actor.x / 24);
            packet.output.writeByte(actor.y / 24);
            packet.output.writeByte(actor.direction);
        } catch (Exception exception) {}
        
        send();
    }

    public final void sendDrop(int itemId) {
        beginPacket((byte) -67);
        writeShort(itemId);
        send();
    }

    /**
     * Asks for the house map of a player (own id = own house); type -86 (chosen for the house, see
     * the protocol notes), answered with -86 (HouseHandler, MapEditor.loadMap).
     */
    public final void requestMap(int ownerId) {
        beginPacket((byte) -86);
        writeInt(ownerId);
        send();
    }

    public final void sendQuery(int npcId) {
        beginPacket((byte) -69);
        writeByte(npcId);
        send();
    }

    public final void sendSelect(int index) {
        beginPacket((byte) -70);
        writeByte(index);
        send();
    }

    public final void sendRect(int rect, int w, int h, int sensor, int layer, int pivotX) {
        beginPacket((byte) -71);
        try {
            packet.output.writeShort(rect);
            packet.output.writeByte(w);
            packet.output.writeByte(h);
            packet.output.writeByte(sensor);
            packet.output.writeByte(layer);
            packet.output.writeByte(pivotX);
        } catch (IOException iOException) {}
        
        send();
    }

    /**
     * The extra int k is written only when the mode j is 1.
     */
    public final void sendText(String v, int k, int j) {
        beginPacket((byte) -75);
        try {
            packet.output.writeByte(j);
            packet.output.writeUTF(v);
            if (j == 1) {
                packet.output.writeInt(k);
            }
        } catch (IOException iOException) {}
        
        send();
    }

    /**
     * Written as a four-byte int, like sendSelectItem.
     */
    public final void sendBuy(short index) {
        beginPacket((byte) -80);
        writeInt(index);
        send();
    }

    public final void sendSell(short itemCount) {
        beginPacket((byte) -84);
        writeShort(itemCount);
        send();
    }
}
