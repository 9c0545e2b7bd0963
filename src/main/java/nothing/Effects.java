package nothing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The registry of definitions and images: item definitions, sprite images (by id), image sheets,
 * frame regions, map object templates, tile records, map objects and signs, and the particle
 * effect areas sent by the server.
 *
 * The bundled catalog /data/catalog is an ImageBundle with the entries "items" (see
 * parseItemDefs); "frames" (short n, n x short imageId, srcX, srcY, width, height); "templates"
 * (short n, n x short height); "records" (short n, n x short id, spriteId, offsetX, offsetY,
 * width, height, UTF label, int coins, byte kind, int credits, byte blockType, byte cells, cells x
 * byte x, y); "objects" (short n, n x byte level, short x, y (tiles), variant, record id); "signs"
 * (short n, n x UTF title, UTF body, byte n, n x short x, y, byte level); sprite images "s&lt;id&gt;"
 * and image sheets "b&lt;id&gt;".
 */
public final class Effects {
    /**
     * Keys are String.valueOf(id), not boxed numbers; lookups must use the same form.
     */
    public static Hashtable spriteMap = new Hashtable();
    public static Hashtable bigSpriteMap = new Hashtable();
    /**
     * Keyed by String.valueOf(id); getItemDef checks it before items, so a server-sent definition
     * overrides a catalog one with the same id.
     */
    public static Hashtable itemDefMap = new Hashtable();
    /**
     * Empty arrays by default, so lookups still work when the catalog lacks an entry.
     */
    public static ItemDef[] items = new ItemDef[0];
    public static FrameRegion[] frameRegions = new FrameRegion[0];
    /** Height above the ground of a map item, by ItemDef.templateId. */
    public static short[] templates = new short[0];
    /** Tile records (Record) of placeable map objects. */
    public static Vector records = new Vector();
    /** MapTile objects placed on levels; MapTile.z holds the level. */
    public static Vector mapObjects = new Vector();
    /** Signs (Message): title, body and the places (Point x, y, tag = level) that show them. */
    public static Vector signs = new Vector();
    /** Particle effect definitions (ScreenData) sent by the server. */
    public static Vector areas = new Vector();
    /** Shop entries (ShopEntry) of the map shops. */
    public static Vector shopEntries = new Vector();
    /** The last list of players sent with -42 (PlayerInfo). */
    public static Vector roomList = new Vector();
    /** -1: the login goes the normal way; otherwise the world map opens at once. */
    public static short pendingItem = -1;
    private static ImageBundle catalog;

    static {
        // Runs once, on the first use of the class.
        load();
    }

    private static void load() {
        catalog = new ImageBundle("/data/catalog");
        // One try covers every entry: an exception stops the later entries, which keep their empty
        // defaults, while the earlier ones stay loaded.
        try {
            byte[] data = catalog.getBytes("items");
            if (data != null) {
                Vector defs = parseItemDefs(data, false);
                items = new ItemDef[defs.size()];
                defs.copyInto(items);
            }
            DataInputStream in;
            if ((in = open("frames")) != null) {
                // The array is sized from the count first, so an entry that ends early leaves null
                // slots after the regions already read. A negative count throws and is caught
                // below.
                frameRegions = new FrameRegion[in.readShort()];
                for (int i = 0; i < frameRegions.length; ++i) {
                    FrameRegion region = new FrameRegion();
                    region.imageId = in.readShort();
                    region.srcX = in.readShort();
                    region.srcY = in.readShort();
                    region.width = in.readShort();
                    region.height = in.readShort();
                    frameRegions[i] = region;
                }
            }
            if ((in = open("templates")) != null) {
                templates = new short[in.readShort()];
                for (int i = 0; i < templates.length; ++i) {
                    templates[i] = in.readShort();
                }
            }
            if ((in = open("records")) != null) {
                int n = in.readShort();
                for (int i = 0; i < n; ++i) {
                    Record record = new Record();
                    record.id = in.readShort();
                    record.spriteId = in.readShort();
                    record.offsetX = in.readShort();
                    record.offsetY = in.readShort();
                    record.width = in.readShort();
                    record.height = in.readShort();
                    record.label = in.readUTF();
                    record.coins = in.readInt();
                    record.kind = in.readByte();
                    record.credits = in.readInt();
                    record.blockType = in.readByte();
                    record.footprint = new Vector();
                    // Signed byte: a count above 127 reads as negative and no cells are added.
                    int cells = in.readByte();
                    for (int j = 0; j < cells; ++j) {
                        // Java evaluates arguments left to right, so the first byte is x and the
                        // second is y.
                        record.footprint.addElement(new Point(in.readByte(), in.readByte()));
                    }
                    records.addElement(record);
                }
            }
            if ((in = open("objects")) != null) {
                int n = in.readShort();
                for (int i = 0; i < n; ++i) {
                    int level = in.readByte();
                    int x = in.readShort();
                    int y = in.readShort();
                    int variant = in.readShort();
                    // The record id is read inline as the last argument; left-to-right evaluation
                    // keeps it after variant.
                    mapObjects.addElement(new MapTile(level, x, y, variant, in.readShort()));
                }
            }
            if ((in = open("signs")) != null) {
                int n = in.readShort();
                for (int i = 0; i < n; ++i) {
                    Message message = new Message();
                    message.title = in.readUTF();
                    message.body = in.readUTF();
                    message.lines = new Vector();
                    int places = in.readByte();
                    for (int j = 0; j < places; ++j) {
                        // Read in order x, y, level; the level becomes the Point's tag.
                        message.lines.addElement(new Point(in.readShort(), in.readShort(), in.readByte()));
                    }
                    signs.addElement(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null for a missing entry, and the caller then skips that entry.
     */
    private static DataInputStream open(String entry) {
        byte[] data = catalog.getBytes(entry);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Item definitions. With single, data holds one definition; otherwise a short count and that
     * many definitions. Each: byte kind (0 plain, 1 worn or pet animation row, 2 no graphics),
     * short id, UTF name, UTF label, byte itemType, byte category, short limit, int price, int
     * second price, short templateId, short spriteSet, short spriteIndex, short parentId, byte
     * itemMode, int value; a row then has byte pose, byte frameIndex, byte n and n times
     * (short spriteId, byte xOffset, byte yOffset).
     */
    public static Vector parseItemDefs(byte[] data, boolean single) {
        Vector defs = new Vector();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // A single definition has no count in front of it.
            int count = single ? 1 : in.readShort();
            for (int i = 0; i < count; ++i) {
                byte kind = in.readByte();
                // Kind 1 is a SpriteRow, kind 2 an EmptyEntry, and any other value a plain
                // ItemDef.
                ItemDef def = kind == 1 ? new SpriteRow() : kind == 2 ? (ItemDef) new EmptyEntry() : new ItemDef();
                def.id = in.readShort();
                def.name = in.readUTF();
                def.label = in.readUTF();
                def.itemType = in.readByte();
                def.category = in.readByte();
                def.limit = in.readShort();
                def.prices[0] = in.readInt();
                def.prices[1] = in.readInt();
                def.templateId = in.readShort();
                def.spriteSet = in.readShort();
                def.spriteIndex = in.readShort();
                def.parentId = in.readShort();
                def.itemMode = in.readByte();
                def.value = in.readInt();
                if (kind == 1) {
                    SpriteRow row = (SpriteRow) def;
                    row.pose = in.readByte();
                    row.frameIndex = in.readByte();
                    // Signed byte: more than 127 parts reads as negative and gives empty arrays.
                    int n = in.readByte();
                    row.spriteIds = new short[n];
                    row.xOffsets = new byte[n];
                    row.yOffsets = new byte[n];
                    for (int j = 0; j < n; ++j) {
                        row.spriteIds[j] = in.readShort();
                        row.xOffsets[j] = in.readByte();
                        row.yOffsets[j] = in.readByte();
                    }
                }
                defs.addElement(def);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defs;
    }

    /** The definition of the item id (server-sent first, then the catalog), or null. */
    public static ItemDef getItemDef(short id) {
        // Same string key form as itemDefMap.put must use.
        ItemDef def = (ItemDef) itemDefMap.get(String.valueOf(id));
        if (def != null) {
            return def;
        }
        // Linear scan; with duplicate ids the first one wins.
        for (int i = 0; i < items.length; ++i) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    public static ItemDef findItemDef(short id) {
        return getItemDef(id);
    }

    public static ItemDef findItem(short id) {
        return getItemDef(id);
    }

    public static ItemDef getDef(short id) {
        return getItemDef(id);
    }

    /** The worn item of the given type among the slots (HeldItem), or null. */
    public static HeldItem findSlot(int type, Vector slots) {
        if (slots == null) {
            return null;
        }
        for (int i = 0; i < slots.size(); ++i) {
            HeldItem slot = (HeldItem) slots.elementAt(i);
            ItemDef def = getItemDef(slot.itemId);
            // Slots whose item has no definition are skipped; the first slot of the type wins.
            if (def != null && def.itemType == type) {
                return slot;
            }
        }
        return null;
    }

    /** The definition of the worn item of the given type, or null. */
    public static ItemDef findEquipment(Vector slots, int type) {
        HeldItem slot = findSlot(type, slots);
        return slot == null ? null : getItemDef(slot.itemId);
    }

    /** The slot holding the item id, or null. */
    public static HeldItem findItem(Vector slots, int itemId) {
        if (slots == null) {
            return null;
        }
        for (int i = 0; i < slots.size(); ++i) {
            HeldItem slot = (HeldItem) slots.elementAt(i);
            if (slot.itemId == itemId) {
                return slot;
            }
        }
        return null;
    }

    /** Items that are used up (type 60 and above) rather than worn. */
    public static boolean isUsableType(int type) {
        // 60 counts as used up; 59 does not.
        return type >= 60;
    }

    /** Body part types (10 to 50) are drawn in a house or farm; worn extras are not. */
    public static boolean isVisibleType(int type) {
        // Only these exact values count: 15 or 60 gives false.
        return type == 10 || type == 20 || type == 30 || type == 40 || type == 50;
    }

    public static int getStatValue(ItemDef def) {
        return def.value;
    }

    /** The sprite image of the id; its state stays -1 until the image is known. */
    public static SpriteImage getSpriteImage(short id) {
        return cached(spriteMap, "s", id);
    }

    public static SpriteImage getImage(short id) {
        return getSpriteImage(id);
    }

    public static SpriteImage get(short id) {
        return getSpriteImage(id);
    }

    public static SpriteImage find(short id) {
        return getSpriteImage(id);
    }

    /** Loads the image of the id if it is not loaded yet. */
    public static void play(short id) {
        getSpriteImage(id);
    }

    /** The image sheet of the id (FrameRegion.imageId); its state stays -1 until it is known. */
    public static SpriteImage getImageSheet(int id) {
        return cached(bigSpriteMap, "b", id);
    }

    /** The image of the id in map, loaded once from the catalog entry prefix + id. */
    private static SpriteImage cached(Hashtable map, String prefix, int id) {
        // Separate maps for "s" and "b" keep sprite and sheet ids from colliding.
        String key = String.valueOf(id);
        SpriteImage image = (SpriteImage) map.get(key);
        if (image == null) {
            Image bundled = loadBundled(prefix + id);
            // A missing or undecodable image is cached as an empty SpriteImage too, so the catalog
            // is searched only once per id.
            image = bundled == null ? new SpriteImage() : new SpriteImage(bundled);
            map.put(key, image);
        }
        return image;
    }

    private static Image loadBundled(String name) {
        byte[] bytes = catalog == null ? null : catalog.getBytes(name);
        if (bytes == null) {
            return null;
        }
        try {
            // Bytes that are not a decodable image give null and are treated like a missing entry.
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** A sprite description of the id: one frame of the image's size. */
    public static Sprite findSprite(short id) {
        SpriteImage image = getSpriteImage(id);
        Sprite sprite = new Sprite();
        sprite.frameIndex = 1;
        sprite.width = image.width;
        sprite.height = image.height;
        return sprite;
    }

    public static void drawSprite(Graphics g, int id, int x, int y, int anchor) {
        SpriteImage image = getSpriteImage((short) id);
        // An image that never loaded (state -1) is skipped instead of drawn.
        if (image.state != -1) {
            g.drawImage(image.image, x, y, anchor);
        }
    }

    public static void drawCount(Graphics g, int id, int x, int y, int anchor) {
        drawSprite(g, id, x, y, anchor);
    }

    public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
        drawSprite(g, id, x, y, anchor);
    }

    public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
        drawSprite(g, id, x, y, anchor);
    }

    public static void drawEffect(Graphics g, int id, int x, int y, int anchor) {
        drawSprite(g, id, x, y, anchor);
    }

    /** A region (unscaled source) of image sheet `sheet`, drawn at x, y (top left). */
    public static void drawFrame(Graphics g, int srcX, int srcY, int height, int width, int sheet, int x, int y, int transform) {
        SpriteImage image = getImageSheet(sheet);
        if (image.state != -1) {
            // Only the source rectangle is scaled, because sheets are stored at screen scale: srcX
            // 10 at scale 2 reads from 20. The destination is already in screen pixels, and anchor
            // 0 means top left. Note height comes before width in the parameters.
            g.drawRegion(image.image, srcX * Screen.scale, srcY * Screen.scale, width * Screen.scale, height * Screen.scale, transform, x, y, 0);
        }
    }

    /** The tile record (Record.id) of a map object type, or null. */
    public static Record findRecord(int id) {
        // Linear scan; with duplicate ids the first record wins.
        for (int i = 0; i < records.size(); ++i) {
            Record record = (Record) records.elementAt(i);
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }

    public static Record findTileRecord(short id) {
        return findRecord(id);
    }

    /** The particle effect definition of the id (ScreenData.id), or null. */
    public static ScreenData findEffect(int id) {
        for (int i = 0; i < areas.size(); ++i) {
            ScreenData data = (ScreenData) areas.elementAt(i);
            if (data.id == id) {
                return data;
            }
        }
        return null;
    }

    public static ScreenData findItemEntry(int id) {
        return findEffect(id);
    }

    public static void setRoomList(Vector players) {
        // Stores the given Vector itself, so later changes by the caller show here.
        roomList = players;
    }

    public static DataInputStream openRecord(String name) {
        byte[] data = MathUtil.loadRecord(name);
        // The store is closed before the stream is returned; the stream reads from the byte array
        // only.
        MathUtil.closeStore();
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    public static DataInputStream readRecord(String name) {
        return openRecord(name);
    }

    public static void deleteRecord(String name) {
        // Closed first because RecordStore.deleteRecordStore fails while the store is open.
        MathUtil.closeStore();
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // A failed or missing delete is only printed; callers are not told.
            e.printStackTrace();
        }
    }
}
