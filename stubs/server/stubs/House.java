/*
 * STAND-IN GAME SERVER (not part of the program): the house (the client's MapEditor).
 *
 * Each account has a house: a theme (house type), a cell grid of tile indexes and the furniture placed in
 * it. The server sends the tile image (a PNG it draws itself), the tile prices, the house map with the
 * players in it, quotes and commits terrain painting, sells and places furniture at the prices of the
 * client's catalogue, keeps the units screen's two lists, and relays what the
 * visitors of a house do like a park map (51/53/54/55/57 through World).
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubs.GameServer.Account;
import stubs.GameServer.Conn;
import stubs.GameServer.In;
import stubs.GameServer.Out;

final class House {

    /** Internal map ids of houses (above any byte map id): HOUSE_MAP + owner id. */
    static final int HOUSE_MAP = 1 << 20;

    /** The tiles of the tile image, by index: {name, coins, credits, rgb}. Index < THRESHOLD = floor. */
    private static final Object[][] TILES = {
        {"S\u00e0n g\u1ed7", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0xC8A165)},
        {"S\u00e0n \u0111\u00e1", Integer.valueOf(200), Integer.valueOf(0), Integer.valueOf(0xBFBFBF)},
        {"Th\u1ea3m \u0111\u1ecf", Integer.valueOf(500), Integer.valueOf(0), Integer.valueOf(0xB03030)},
        {"C\u1ecf", Integer.valueOf(300), Integer.valueOf(0), Integer.valueOf(0x4FA040)},
        {"T\u01b0\u1eddng v\u00e0ng", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0xE0D080)},
        {"T\u01b0\u1eddng xanh", Integer.valueOf(400), Integer.valueOf(0), Integer.valueOf(0x6080C0)},
        // the last row of the image: the entry cells of the bottom map row
        {"C\u1eeda", Integer.valueOf(-1), Integer.valueOf(-1), Integer.valueOf(0x604020)},
    };
    private static final int THRESHOLD = 4;
    /** Furniture sold: {templateId, 0, coins, credits}, read from the client's own catalogue. */
    private static final int[][] FURNITURE = furnitureOfCatalogue();
    /** At most this many units are placed (the units screen's limit). */
    private static final int UNIT_LIMIT = 5;
    private static final int ENTRY = TILES.length - 1;
    /** Version of the tile image; the client fetches it again (-73) when its cached seed differs. */
    private static final short SEED = 3;
    private static final int WIDTH = 10;
    private static final int HEIGHT = 8;

    static final class HouseData {
        int type;
        String name;
        final short[] tiles = new short[WIDTH * HEIGHT];
        /** {templateId, cx, cy, transform}. */
        final List<int[]> objects = new ArrayList<int[]>();
        /** The units screen's two lists (item ids): placed, and kept in store. */
        final List<Short> placed = new ArrayList<Short>();
        final List<Short> stored = new ArrayList<Short>();
    }

    static final class Visit {
        final int ownerId;

        Visit(int ownerId) {
            this.ownerId = ownerId;
        }
    }

    private final GameServer server;
    private byte[] tileImage;

    House(GameServer server) {
        this.server = server;
    }

    static HouseData houseOf(Account a) {
        if (a.house == null) {
            HouseData h = new HouseData();
            h.type = a.id % 3;
            h.name = a.name;
            // a new house has the owner's items placed
            for (int i = 0; i < a.items.size() && i < UNIT_LIMIT; i++) {
                h.placed.add(a.items.get(i));
            }
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    short tile = 0;
                    if (y == 0) {
                        tile = 4;
                    } else if (y == HEIGHT - 1 && (x == WIDTH / 2 - 1 || x == WIDTH / 2)) {
                        tile = (short) ENTRY;
                    }
                    h.tiles[y * WIDTH + x] = tile;
                }
            }
            a.house = h;
        }
        return a.house;
    }

    boolean handle(Conn c, int type, In in) throws IOException {
        Account a = c.account;
        switch (type) {
            case -72: {
                // "my house": -72 b side 0; b houseType; s seed
                c.send(-72, new Out().int8(0).int8(houseOf(a).type).int16(SEED));
                return true;
            }
            case -67: {
                // s 1 = the house types of my friends -> -72 b 1; s n {i id; b houseType}
                if (in.left() < 2) {
                    return false;
                }
                in.mark(2);
                int what = in.readShort();
                if (what != 1) {
                    in.reset();
                    return false;
                }
                Out o = new Out().int8(1).int16(a.friends.size());
                for (Integer id : a.friends) {
                    Account friend = server.findAccount(id.intValue());
                    o.int32(id.intValue()).int8(friend == null || friend.house == null ? -1 : friend.house.type);
                }
                c.send(-72, o);
                return true;
            }
            case -73: {
                // the tile image: s threshold; i len; png
                byte[] png = tileImage();
                c.send(-73, new Out().int16(THRESHOLD).int32(png.length).raw(png));
                return true;
            }
            case -43: {
                // tile prices: s n {utf name; i coins; i credits}
                Out o = new Out().int16(TILES.length);
                for (int i = 0; i < TILES.length; i++) {
                    o.utf((String) TILES[i][0]).int32(((Integer) TILES[i][1]).intValue()).int32(((Integer) TILES[i][2]).intValue());
                }
                c.send(-43, o);
                return true;
            }
            case -86: {
                // i ownerId -> -86 the house map with the players in it; the player moves into that house
                sendHouse(c, in.readInt());
                return true;
            }
            case -46: {
                // terrain: s flag (0 quote, 1 commit); s n; b×n tiles; s 0 -> -46 s status; utf message
                int flag = in.readShort();
                int n = in.readShort();
                byte[] tiles = new byte[n];
                in.readFully(tiles);
                HouseData h = ownHouse(c);
                if (h == null || n != h.tiles.length) {
                    c.send(-46, new Out().int16(2).utf("B\u1ea1n ch\u1ec9 s\u1eeda \u0111\u01b0\u1ee3c nh\u00e0 c\u1ee7a m\u00ecnh."));
                    return true;
                }
                int coins = 0;
                int changed = 0;
                String bad = null;
                for (int i = 0; i < n; i++) {
                    int tile = tiles[i] & 0xFF;
                    // the client's copy of an entry cell holds the tile above it (MapEditor.loadMap):
                    // entry cells are never painted, so they are skipped here and when storing
                    if (tile == h.tiles[i] || h.tiles[i] == ENTRY) {
                        continue;
                    }
                    if (tile >= TILES.length || ((Integer) TILES[tile][1]).intValue() < 0) {
                        bad = "\u00d4 n\u00e0y kh\u00f4ng \u0111\u1ed5i \u0111\u01b0\u1ee3c.";
                        break;
                    }
                    coins += ((Integer) TILES[tile][1]).intValue();
                    changed++;
                }
                if (bad != null) {
                    c.send(-46, new Out().int16(2).utf(bad));
                } else if (changed == 0) {
                    c.send(-46, new Out().int16(1).utf("Kh\u00f4ng c\u00f3 g\u00ec thay \u0111\u1ed5i."));
                } else if (flag == 0) {
                    c.send(-46, new Out().int16(0).utf("S\u01a1n " + changed + " \u00f4 h\u1ebft " + coins + " xu. \u0110\u1ed3ng \u00fd?"));
                } else if (a.money < coins) {
                    c.send(-46, new Out().int16(2).utf("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                } else {
                    a.money -= coins;
                    for (int i = 0; i < n; i++) {
                        if (h.tiles[i] != ENTRY) {
                            h.tiles[i] = (short) (tiles[i] & 0xFF);
                        }
                    }
                    c.send(-33, new Out().int32(-coins).int8(1));
                    c.send(-46, new Out().int16(1).utf("\u0110\u00e3 s\u01a1n xong " + changed + " \u00f4."));
                }
                return true;
            }
            case -74: {
                // buy and place furniture: s templateId; b cx; b cy; b currency (1 coins, 2 credits)
                int templateId = in.readShort();
                int cx = in.readByte();
                int cy = in.readByte();
                int currency = in.readByte();
                HouseData h = ownHouse(c);
                int[] price = furniture(templateId);
                if (h == null) {
                    c.send(-9, new Out().utf("B\u1ea1n ch\u1ec9 mua \u0111\u1ed3 cho nh\u00e0 c\u1ee7a m\u00ecnh."));
                } else if (price == null) {
                    c.send(-9, new Out().utf("M\u00f3n n\u00e0y kh\u00f4ng b\u00e1n."));
                } else if (!World.pay(a, price, currency)) {
                    c.send(-9, new Out().utf("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                } else {
                    h.objects.add(new int[] {templateId, cx, cy, 0});
                    c.send(-33, new Out().int32(-(currency == 2 ? price[3] : price[2])).int8(currency == 2 ? 2 : 1));
                    toHouse(c, -74, new Out().int16(templateId).int8(cx).int8(cy).int8(0));
                }
                return true;
            }
            case -71: {
                // move / rotate: s templateId; b oldCx; b oldCy; b newCx; b newCy; b transform (no answer)
                int templateId = in.readShort();
                int oldCx = in.readByte();
                int oldCy = in.readByte();
                int newCx = in.readByte();
                int newCy = in.readByte();
                int transform = in.readByte();
                HouseData h = ownHouse(c);
                if (h != null) {
                    int[] piece = find(h, templateId, oldCx, oldCy);
                    if (piece == null) {
                        piece = new int[] {templateId, newCx, newCy, transform};
                        h.objects.add(piece);
                    }
                    piece[1] = newCx;
                    piece[2] = newCy;
                    piece[3] = transform;
                    // the other visitors see it moved
                    for (Conn visitor : server.onMap(c.mapId, c.mapSlot)) {
                        if (visitor != c) {
                            visitor.send(-66, new Out().int16(templateId).int8(oldCx).int8(oldCy));
                            visitor.send(-74, new Out().int16(templateId).int8(newCx).int8(newCy).int8(transform));
                        }
                    }
                }
                return true;
            }
            case -66: {
                // remove: s templateId; b cx; b cy; b transform -> -66 s templateId; b cx; b cy
                int templateId = in.readShort();
                int cx = in.readByte();
                int cy = in.readByte();
                HouseData h = ownHouse(c);
                int[] piece = h == null ? null : find(h, templateId, cx, cy);
                if (piece != null) {
                    h.objects.remove(piece);
                    toHouse(c, -66, new Out().int16(templateId).int8(cx).int8(cy));
                }
                return true;
            }
            case -75: {
                // rename: b mode 0; utf name -> -9 text (other modes answer a -60 prompt: World)
                in.mark(1);
                if (in.readByte() != 0 || c.houseVisit == null) {
                    in.reset();
                    return false;
                }
                String name = in.readUTF();
                houseOf(a).name = name;
                c.send(-9, new Out().utf("Nh\u00e0 \u0111\u00e3 \u0111\u1ed5i t\u00ean th\u00e0nh " + name + "."));
                return true;
            }
            case -108:
                // the units store's password (asked with -88): any text opens the units screen
                in.readUTF();
                sendUnits(c);
                return true;
            case -123: {
                // b mode: the house map again
                in.readByte();
                if (c.houseVisit == null) {
                    c.send(-9, new Out().utf("B\u1ea1n kh\u00f4ng \u1edf trong nh\u00e0."));
                    return true;
                }
                sendHouse(c, c.houseVisit.ownerId);
                return true;
            }
            case -87:
                sendUnits(c);
                return true;
            case -114: {
                // a row of the units screen (own house only; elsewhere World's item use):
                // b flag (0 placed -> store, 1 store -> placed); i row; s itemId -> -89 bool ok; utf message
                HouseData h = ownHouse(c);
                if (h == null) {
                    return false;
                }
                int flag = in.readByte();
                int row = in.readInt();
                short itemId = in.readShort();
                List<Short> from = flag == 0 ? h.placed : h.stored;
                List<Short> to = flag == 0 ? h.stored : h.placed;
                if (row < 0 || row >= from.size() || from.get(row).shortValue() != itemId) {
                    c.send(-89, new Out().bool(false).utf("Kh\u00f4ng t\u00ecm th\u1ea5y m\u00f3n n\u00e0y."));
                } else if (flag == 1 && h.placed.size() >= UNIT_LIMIT) {
                    c.send(-89, new Out().bool(false).utf("Ch\u1ec9 \u0111\u1eb7t \u0111\u01b0\u1ee3c " + UNIT_LIMIT + " m\u00f3n."));
                } else {
                    to.add(from.remove(row));
                    c.send(-89, new Out().bool(true).utf(""));
                }
                return true;
            }
            case -107: {
                // the units screen's password form (MapEditor command 15), own house only: utf old; utf new -> -9
                if (ownHouse(c) == null) {
                    return false;
                }
                String old = in.readUTF();
                String newPassword = in.readUTF();
                if (!old.equals(a.password)) {
                    c.send(-9, new Out().utf("M\u1eadt kh\u1ea9u c\u0169 kh\u00f4ng \u0111\u00fang."));
                } else {
                    a.password = newPassword;
                    c.send(-9, new Out().utf("\u0110\u00e3 \u0111\u1ed5i m\u1eadt kh\u1ea9u."));
                }
                return true;
            }
            case -69: {
                // the visitors of the house: b (player id low byte) -> -9 with their names
                if (c.houseVisit == null) {
                    return false;
                }
                in.readByte();
                StringBuilder names = new StringBuilder();
                for (Conn visitor : server.onMap(c.mapId, c.mapSlot)) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(visitor.account.name);
                }
                c.send(-9, new Out().utf("Kh\u00e1ch trong nh\u00e0: " + names));
                return true;
            }
            default:
                return false;
        }
    }

    /** -86: the house map of ownerId with the players in it; the player moves into that house. */
    private void sendHouse(Conn c, int ownerId) {
        Account owner = server.findAccount(ownerId);
        if (owner == null) {
            c.send(-9, new Out().utf("Kh\u00f4ng t\u00ecm th\u1ea5y nh\u00e0 n\u00e0y."));
            return;
        }
        HouseData h = houseOf(owner);
        int spawnX = (WIDTH / 2 - 1) * 24 + 24;
        int spawnY = HEIGHT * 24 - 30;
        List<Conn> here = server.world.place(c, HOUSE_MAP + ownerId, 0, spawnX, spawnY);
        c.houseVisit = new Visit(ownerId);
        Out o = new Out().int8(h.type).int32(ownerId).int8(WIDTH).int16(h.tiles.length);
        for (int i = 0; i < h.tiles.length; i++) {
            o.int16(h.tiles[i]);
        }
        o.int16(h.objects.size());
        for (int[] piece : h.objects) {
            o.int16(piece[0]).int8(piece[1]).int8(piece[2]).int8(piece[3]);
        }
        World.writeEntries(o, here);
        c.send(-86, o);
    }

    /** -87 the units screen: s n1 {s itemId; b kind; utf name}; i limit; b side; s n2 {same}. */
    private void sendUnits(Conn c) {
        HouseData h = houseOf(c.account);
        Out o = units(new Out(), h.placed).int32(UNIT_LIMIT).int8(0);
        c.send(-87, units(o, h.stored));
    }

    private static Out units(Out o, List<Short> ids) {
        o.int16(ids.size());
        for (Short id : ids) {
            o.int16(id.shortValue()).int8(1).utf(World.itemName(id.shortValue()));
        }
        return o;
    }

    /**
     * The furniture the client's catalogue (/data/catalog, entry "records", as Effects reads it) offers for sale:
     * the records of a kind other than 0, with their two prices. Read from the classpath, or from the source tree
     * when the server runs from target/test-classes alone.
     */
    private static int[][] furnitureOfCatalogue() {
        List<int[]> sold = new ArrayList<int[]>();
        try {
            InputStream file = House.class.getResourceAsStream("/data/catalog");
            DataInputStream in = new DataInputStream(file != null ? file : new FileInputStream("src/main/resources/data/catalog"));
            for (int n = in.readShort(); n > 0; n--) {
                String name = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (!name.equals("records")) {
                    continue;
                }
                DataInputStream records = new DataInputStream(new ByteArrayInputStream(data));
                for (int k = records.readShort(); k > 0; k--) {
                    int id = records.readShort();
                    records.skipBytes(10); // sprite, offset x, y, width, height
                    records.readUTF();
                    int coins = records.readInt();
                    int kind = records.readByte();
                    int credits = records.readInt();
                    records.readByte();
                    records.skipBytes(2 * records.readByte());
                    if (kind != 0) {
                        sold.add(new int[] {id, 0, coins, credits});
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("the client's catalogue /data/catalog", e);
        }
        return sold.toArray(new int[0][]);
    }

    private static int[] furniture(int templateId) {
        for (int[] f : FURNITURE) {
            if (f[0] == templateId) {
                return f;
            }
        }
        return null;
    }

    /** The house the player may edit: its own, while standing in it. */
    private HouseData ownHouse(Conn c) {
        if (c.houseVisit == null || c.houseVisit.ownerId != c.account.id || c.mapId != HOUSE_MAP + c.account.id) {
            return null;
        }
        return houseOf(c.account);
    }

    private static int[] find(HouseData h, int templateId, int cx, int cy) {
        for (int[] piece : h.objects) {
            if (piece[0] == templateId && piece[1] == cx && piece[2] == cy) {
                return piece;
            }
        }
        return null;
    }

    private void toHouse(Conn c, int type, Out o) {
        for (Conn other : server.onMap(c.mapId, c.mapSlot)) {
            other.send(type, o);
        }
    }

    /** A player left the server: nothing of the house changes; its map is left through World. */
    void left(Conn c) {
        c.houseVisit = null;
    }

    /** The tile image: one 24 px wide column, one 24x24 tile per index, as a PNG. */
    private synchronized byte[] tileImage() {
        if (tileImage == null) {
            int w = 24;
            int h = 24 * TILES.length;
            int[] rgb = new int[w * h];
            for (int t = 0; t < TILES.length; t++) {
                int color = ((Integer) TILES[t][3]).intValue();
                for (int y = 0; y < 24; y++) {
                    for (int x = 0; x < 24; x++) {
                        boolean edge = x == 0 || y == 0 || x == 23 || y == 23;
                        rgb[(t * 24 + y) * w + x] = edge ? darker(color) : color;
                    }
                }
            }
            tileImage = png(w, h, rgb);
        }
        return tileImage;
    }

    private static int darker(int color) {
        return ((color >> 16 & 0xFF) * 3 / 4) << 16 | ((color >> 8 & 0xFF) * 3 / 4) << 8 | (color & 0xFF) * 3 / 4;
    }

    /** A plain RGB PNG (no library): signature, IHDR, one zlib IDAT, IEND. */
    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    int pixel = rgb[y * w + x];
                    raw.write(pixel >> 16 & 0xFF);
                    raw.write(pixel >> 8 & 0xFF);
                    raw.write(pixel & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                compressed.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream pngOut = new DataOutputStream(out);
            pngOut.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream headerOut = new DataOutputStream(ihdr);
            headerOut.writeInt(w);
            headerOut.writeInt(h);
            headerOut.write(new byte[] {8, 2, 0, 0, 0});
            chunk(pngOut, "IHDR", ihdr.toByteArray());
            chunk(pngOut, "IDAT", compressed.toByteArray());
            chunk(pngOut, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
