package nothing;

import java.io.IOException;
import java.util.Vector;

import nothing.main.MainGame;


/**
 * Reads the house packets from the server and hands them to MapEditor: the house info and the
 * friends' house types (-72), the tile image (-73), the house map (-86), the terrain tile
 * definitions (-43), the terrain result (-46), a bought object (-74) and a removed object (-66);
 * and -61, which opens the reward wheel (SpinWheel) for a wheel item the player used.
 * MessageDispatcher calls handle before its own switch.
 */
final class HouseHandler {

    private HouseHandler() {
    }

    /**
     * Returns true when the packet was a house packet and has been read here.
     */
    static boolean handle(Packet packet) {
        // A read failure still returns true, so the dispatcher never reads the partly consumed
        // packet again.
        try {
            switch (packet.type) {
                case -72:
                    readHouseInfo(packet);
                    return true;
                case -73: {
                    // The short comes before the length-prefixed PNG bytes, and this read order
                    // must match the packet.
                    int threshold = packet.inData.readShort();
                    byte[] png = new byte[packet.inData.readInt()];
                    packet.inData.readFully(png);
                    MapEditor.getInstance().saveTileMap(png, threshold);
                    return true;
                }
                case -86:
                    readHouseMap(packet);
                    return true;
                case -43: {
                    // Each definition is read as name, then coins, then credits. A negative count
                    // fails the array allocation.
                    TerrainTile[] defs = new TerrainTile[packet.inData.readShort()];
                    for (int i = 0; i < defs.length; i++) {
                        defs[i] = new TerrainTile();
                        defs[i].name = packet.inData.readUTF();
                        defs[i].coins = packet.inData.readInt();
                        defs[i].credits = packet.inData.readInt();
                    }
                    MapEditor.getInstance().setTileDefs(defs);
                    return true;
                }
                case -46: {
                    short status = packet.inData.readShort();
                    MapEditor.getInstance().onTerrainResult(status, packet.inData.readUTF());
                    return true;
                }
                case -74: {
                    // The object arrives in cells; placed objects hold pixel positions.
                    MapTile tile = readObject(packet);
                    tile.direction = packet.inData.readByte();
                    MapEditor.getInstance().addPlacedObject(tile);
                    return true;
                }
                case -61: {
                    short itemId = packet.inData.readShort();
                    // The wheel opens over the current game screen, or over the world map when the
                    // current screen is not a GameScreen.
                    GameScreen from = MainGame.currentScreen instanceof GameScreen ? (GameScreen) MainGame.currentScreen : WorldMapScreen.getInstance();
                    SpinWheel.getInstance().open(from, itemId);
                    MainGame.refresh();
                    return true;
                }
                case -66: {
                    // removePlacedObject compares cell coordinates, so x and y stay cells here.
                    short templateId = packet.inData.readShort();
                    int cx = packet.inData.readByte();
                    int cy = packet.inData.readByte();
                    MapEditor.getInstance().removePlacedObject(new MapTile(0, cx, cy, 0, templateId));
                    return true;
                }
                default:
                    return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }

    private static MapTile readObject(Packet packet) throws IOException {
        short templateId = packet.inData.readShort();
        // readByte is signed, so cell coordinates range from -128 to 127.
        int cx = packet.inData.readByte();
        int cy = packet.inData.readByte();
        // Converts cells to pixels at 24 pixels per cell, e.g. cell 3 becomes 72.
        return new MapTile(0, cx * 24, cy * 24, 0, templateId);
    }

    private static void readHouseInfo(Packet packet) throws IOException {
        byte side = packet.inData.readByte();
        // Side 0 carries this player's own house type and seed. Any other side carries a friend
        // list instead.
        if (side == 0) {
            byte houseType = packet.inData.readByte();
            short seed = packet.inData.readShort();
            MapEditor.getInstance().onHouseInfo(0, houseType, seed, null);
            return;
        }
        Vector friends = new Vector();
        // A negative count reads no friends.
        short friendCount = packet.inData.readShort();
        for (int i = 0; i < friendCount; i++) {
            Creature friend = new Creature();
            friend.id = packet.inData.readInt();
            friend.mapType = packet.inData.readByte();
            friends.addElement(friend);
        }
        // For a friend list, the house type and seed are passed as 0.
        MapEditor.getInstance().onHouseInfo(side, 0, (short) 0, friends);
    }

    private static void readHouseMap(Packet packet) throws IOException {
        byte houseType = packet.inData.readByte();
        int ownerId = packet.inData.readInt();
        byte width = packet.inData.readByte();
        // The tile count is its own short. width is passed along separately to loadMap.
        short[] tiles = new short[packet.inData.readShort()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = packet.inData.readShort();
        }
        Vector objects = new Vector();
        short objectCount = packet.inData.readShort();
        // Each object is followed by its direction byte, and the entries come after the last
        // object.
        for (int i = 0; i < objectCount; i++) {
            MapTile tile = readObject(packet);
            tile.direction = packet.inData.readByte();
            objects.addElement(tile);
        }
        // The players come as in the map entry; only the creatures are kept.
        Vector entries = MessageDispatcher.readEntries(packet);
        Vector units = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.elementAt(i) instanceof Creature) {
                units.addElement(entries.elementAt(i));
            }
        }
        MapEditor.getInstance().loadMap(houseType, ownerId, tiles, width, objects, units);
    }
}
