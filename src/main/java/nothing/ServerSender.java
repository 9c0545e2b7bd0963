/*
 * Builds the client's outgoing packets. Each method calls beginPacket with a type code, writes its
 * fields either through the inherited helpers or directly to packet.output, then calls send. The
 * write order in each method is the wire format. The requests for item select, cancel, refresh and
 * close also run the refresh command after sending.
 */
package nothing;

import java.io.IOException;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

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

    public final void sendSelectItem(short itemId) {
        beginPacket((byte) -14);
        // The short id is widened and written as a 4-byte int.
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
    
    public final void sendLevel(int levelIdx) {
        // Sent only in game states 9 and 11; in any other state the call does nothing.
        if (GameMidlet.gameState != 9 && GameMidlet.gameState != 11) {
            return;
        }
        beginPacket((byte) 57);
        writeShort(levelIdx);
        send();
    }

    public final void sendBuyItem(int itemId, int currency) {
        beginPacket((byte) -24);
        try {
            packet.output.writeShort(itemId);
            packet.output.writeByte(currency);
        } catch (Exception e) {}
        send();
    }
    
    public final void sendTerrain(short[] tiles, int commit) {
        beginPacket((byte) -46);
        try {
            // Layout: commit short, tile count short, one byte per tile (the low 8 bits of each
            // short), then a trailing 0 short; three tiles make 2 + 2 + 3 + 2 = 9 bytes.
            packet.output.writeShort(commit);
            packet.output.writeShort(tiles.length);
            for (int i = 0; i < tiles.length; i++) {
                packet.output.writeByte(tiles[i]);
            }
            packet.output.writeShort(0);
        } catch (Exception e) {}
        send();
    }

    public final void sendUnit(MapTile tile) {
        beginPacket((byte) -74);
        
        try {
            packet.output.writeShort(tile.templateId);
            // Coordinates are divided by 24 and truncated to a cell index, so x 100 is sent as
            // cell 4.
            packet.output.writeByte(tile.x / 24);
            packet.output.writeByte(tile.y / 24);
            packet.output.writeByte(tile.facing);
        } catch (IOException e) {}
        
        send();
    }

    public final void sendUseItem(int slot) {
        // The menu is closed before the request goes out.
        MainGame.closeMenu();
        beginPacket((byte) -65);
        writeByte(slot);
        send();
    }

    public final void sendAction(MapTile tile) {
        beginPacket((byte) -66);
        
        try {
            packet.output.writeShort(tile.templateId);
            packet.output.writeByte(tile.x / 24);
            packet.output.writeByte(tile.y / 24);
            // Same layout as sendUnit, but under type -66 and with direction in place of facing.
            packet.output.writeByte(tile.direction);
        } catch (Exception e) {}
        
        send();
    }

    public final void sendDrop(int itemId) {
        beginPacket((byte) -67);
        writeShort(itemId);
        send();
    }

    /**
     * Asks for the house map of a player (own id = own house) with type -86, answered with -86
     * (HouseHandler, MapEditor.loadMap).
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

    public final void sendSelect(int playerId) {
        beginPacket((byte) -70);
        writeByte(playerId);
        send();
    }

    public final void sendMoveObject(int templateId, int oldCx, int oldCy, int newCx, int newCy, int transform) {
        beginPacket((byte) -71);
        try {
            packet.output.writeShort(templateId);
            // Old and new cells are one byte each, so values above 255 lose their high bits.
            packet.output.writeByte(oldCx);
            packet.output.writeByte(oldCy);
            packet.output.writeByte(newCx);
            packet.output.writeByte(newCy);
            packet.output.writeByte(transform);
        } catch (IOException e) {}
        
        send();
    }

    /**
     * The extra int targetId is written only when the textType is 1.
     */
    public final void sendText(String text, int targetId, int textType) {
        beginPacket((byte) -75);
        try {
            packet.output.writeByte(textType);
            packet.output.writeUTF(text);
            if (textType == 1) {
                packet.output.writeInt(targetId);
            }
        } catch (IOException e) {}
        
        send();
    }

    public final void sendBuy(short entryId) {
        beginPacket((byte) -80);
        // The short entry id is sent as a 4-byte int.
        writeInt(entryId);
        send();
    }

    public final void sendSell(short itemCount) {
        beginPacket((byte) -84);
        // The count is sent as a 2-byte short.
        writeShort(itemCount);
        send();
    }
}
