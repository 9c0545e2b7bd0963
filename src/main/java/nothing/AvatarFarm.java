package nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Farm data cache and loader. Counters, slot levels, item definitions and tree data come from
 * record-store cache first; anything stale or missing is requested from the server and counted in
 * pendingLoads.
 */
public final class AvatarFarm {
    private static byte slotCount;
    private static short[] slotLevels;
    private static int itemDefsStamp;
    private static int treeTypesStamp;
    public static FrameRegion[] itemDefs;
    public static Sprite[] treeTypes;
    public static Image[] bigImages;
    private static ItemData[] milestones;
    public static Vector animalTypes = new Vector();
    public static Vector shopItems = new Vector();
    /**
     * -1 means no load has started; 0 after loadFarm means every request has been answered and a
     * stock request has gone out.
     */
    public static int pendingLoads = -1;

    /**
     * Reset the count of pending farm data loads.
     */
    public static void resetPending() {
        pendingLoads = -1;
    }

    /**
     * Load farm state from cache, then request any missing entries from the server.
     */
    public static void loadFarm(byte slotCount, short[] slotLevels, int itemDefsStamp, int treeTypesStamp) {
        ByteArrayInputStream input;
        DataInputStream in;
        byte[] bytes;

        // The counters record holds treeTypesStamp then itemDefsStamp; a short or corrupt record is deleted
        // and the fields keep their previous values.
        if ((bytes = MathUtil.loadRecord("avatarVSFarm")) != null) {
            input = new ByteArrayInputStream(bytes);
            in = new DataInputStream(input);
            try {
                AvatarFarm.treeTypesStamp = in.readInt();
                AvatarFarm.itemDefsStamp = in.readInt();
            } catch (IOException e) {
                Effects.deleteRecord("avatarVSFarm");
            }
        }

        // Counting starts here, so every send below must be matched by one decrement in
        // updateBigImage, loadItemDefs or loadTreeTypes.
        pendingLoads = 0;
        bigImages = new Image[slotCount];
        byte[] imageBytes;

        // With no saved slot state, every slot image is requested and the cached counters are set
        // to -1 so both data blocks below count as stale.
        if (!restoreSavedFarm()) {
            AvatarFarm.slotCount = slotCount;
            AvatarFarm.slotLevels = slotLevels;
            AvatarFarm.itemDefsStamp = -1;
            AvatarFarm.treeTypesStamp = -1;

            for (int i = 0; i < slotCount; i++) {
                NetSender.getInstance().requestBigImage((short) i);
                pendingLoads++;
            }
        } else if (AvatarFarm.slotCount > 0) {
            // A server with fewer slots than the cache: only the server's slots are restored.
            AvatarFarm.slotCount = (byte) Math.min(AvatarFarm.slotCount, slotCount);
            for (int i = 0; i < AvatarFarm.slotCount; i++) {
                imageBytes = MathUtil.loadRecord(new StringBuffer("avatarImgBigFarm").append(i).toString());
                bigImages[i] = MathUtil.createImage(imageBytes);
            }
        }

        int i;
        // Compares the server's level for each cached slot with the cached one; a mismatch
        // re-requests that slot's image. The server array must be at least as long as the cached
        // slot count.
        for (i = 0; i < AvatarFarm.slotCount; i++) {
            if (slotLevels[i] != AvatarFarm.slotLevels[i]) {
                NetSender.getInstance().requestBigImage((short) i);
                pendingLoads++;
            }
        }

        // The server reports more slots than the cache, for example 5 against 3: the level array
        // grows to the server length, keeps the old 3 levels, and slots 3 and 4 are requested.
        if (slotCount - AvatarFarm.slotCount > 0) {
            short[] oldLevels = AvatarFarm.slotLevels;
            AvatarFarm.slotLevels = new short[slotLevels.length];

            for (int k = 0; k < oldLevels.length; k++) {
                AvatarFarm.slotLevels[k] = oldLevels[k];
            }

            for (int k = AvatarFarm.slotCount; k < slotCount; k++) {
                NetSender.getInstance().requestBigImage((short) k);
                pendingLoads++;
            }
            AvatarFarm.slotCount = slotCount;
        }

        // Item definitions are refetched when no cache exists or the server tick count differs
        // from the cached one.
        if (!restoreItemDefs()) {
            AvatarFarm.itemDefsStamp = itemDefsStamp;
            NetSender.getInstance().requestItemDefs();
            pendingLoads++;
        } else if (AvatarFarm.itemDefsStamp != itemDefsStamp) {
            AvatarFarm.itemDefsStamp = itemDefsStamp;
            NetSender.getInstance().requestItemDefs();
            pendingLoads++;
        }

        // Tree data follows the same rule, keyed on treeTypesStamp.
        if (!restoreTreeTypes()) {
            AvatarFarm.treeTypesStamp = treeTypesStamp;
            NetSender.getInstance().requestTreeTypes();
            pendingLoads++;
        } else if (AvatarFarm.treeTypesStamp != treeTypesStamp) {
            AvatarFarm.treeTypesStamp = treeTypesStamp;
            NetSender.getInstance().requestTreeTypes();
            pendingLoads++;
        }

        // Nothing was stale, so the stock request is sent now instead of after the last reply.
        if (pendingLoads == 0) {
            NetSender.getInstance().requestStock();
        }

        // Closed once at the end, after every record read above.
        MathUtil.closeStore();
    }

    /**
     * Update a big farm image from the server.
     */
    public static void updateBigImage(short slot, short level, byte[] imageBytes) {
        // One pending slot request answered; the level and image are stored before the state is
        // saved so the cache matches memory.
        pendingLoads--;
        slotLevels[slot] = level;
        bigImages[slot] = MathUtil.createImage(imageBytes);

        try {
            if (!MathUtil.saveRecord(new StringBuffer("avatarImgBigFarm").append(slot).toString(), imageBytes)) {
                // The image is not kept, so the saved level is one no server sends: the next load asks again.
                slotLevels[slot] = -1;
            }
        } catch (Exception e) {
        }

        // Writes the whole slot state again, so the saved levels always include this update.
        saveFarmState(slotCount, slotLevels, itemDefsStamp, treeTypesStamp);
        // Only the last outstanding reply sends the stock request.
        if (pendingLoads == 0) {
            NetSender.getInstance().requestStock();
        }
    }

    /**
     * Save the catalogue stamps.
     */
    public static void saveStamps() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(treeTypesStamp);
            out.writeInt(itemDefsStamp);
            MathUtil.saveRecord("avatarVSFarm", bytes.toByteArray());
            out.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Parse tree type data.
     */
    private static void parseTreeTypes(byte[] bytes) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(input);
        short treeCount = in.readShort();
        // treeTypes is replaced before reading, so a read failure leaves a partly filled array.
        treeTypes = new Sprite[treeCount];

        int i;
        for (i = 0; i < treeCount; i++) {
            treeTypes[i] = new Sprite();
            treeTypes[i].id = in.readByte();
            treeTypes[i].name = in.readUTF();
            treeTypes[i].lowerName = treeTypes[i].name.toLowerCase();
            treeTypes[i].hours = new byte[2];
            treeTypes[i].hours[0] = in.readByte();
            treeTypes[i].hours[1] = in.readByte();
            treeTypes[i].harvestIcon = in.readShort();
            treeTypes[i].duration = in.readShort();
            treeTypes[i].prices[0] = in.readShort();
            treeTypes[i].harvest = in.readShort();
            treeTypes[i].unitValue = in.readShort();
            treeTypes[i].stageValues = new short[8];

            for (int j = 0; j < treeTypes[i].stageValues.length; j++) {
                treeTypes[i].stageValues[j] = in.readShort();
            }
        }

        short milestoneCount = in.readShort();

        milestones = new ItemData[milestoneCount];
        for (i = 0; i < milestoneCount; i++) {
            milestones[i] = new ItemData();
            milestones[i].id = in.readByte();
            milestones[i].stats[0] = in.readShort();
        }

        // The second price of each tree comes after all milestones, not alongside the first price.
        for (i = 0; i < treeCount; i++) {
            treeTypes[i].prices[1] = in.readShort();
        }

        for (i = 0; i < milestoneCount; i++) {
            milestones[i].stats[1] = in.readShort();
        }

        short farmItemCount = in.readShort();

        animalTypes = new Vector();
        for (i = 0; i < farmItemCount; i++) {
            EntityData entity = new EntityData();
            entity.kind = in.readByte();
            entity.name = in.readUTF();
            entity.label = in.readUTF();
            entity.stats[0] = in.readInt();
            entity.stats[1] = in.readShort();
            entity.growHours = in.readShort();
            entity.icon = in.readShort();

            int j;
            for (j = 0; j < 3; j++) {
                entity.stageImages[j] = in.readShort();
            }

            entity.productValue = in.readByte();

            for (j = 0; j < 3; j++) {
                for (int k = 0; k < 12; k++) {
                    entity.frames[j][k] = in.readByte();
                }
            }

            entity.slot = in.readByte();
            entity.y = in.readShort();
            entity.productImage = in.readShort();
            entity.parentId = in.readShort();
            animalTypes.addElement(entity);
        }

        shopItems = new Vector();
        byte regionCount = in.readByte();

        for (i = 0; i < regionCount; i++) {
            MapSprite region = new MapSprite();
            // Regions with a size come first; both kinds share one list and differ by unlocked.
            region.unlocked = true;
            region.id = in.readShort();
            region.imageId = in.readShort();
            region.kind = in.readByte();
            region.group = in.readByte();
            region.label = in.readUTF();
            region.gold = in.readShort();
            region.coins = in.readShort();
            shopItems.addElement(region);
        }

        byte otherRegionCount = in.readByte();

        for (i = 0; i < otherRegionCount; i++) {
            MapSprite region = new MapSprite();

            region.unlocked = false;
            region.id = in.readShort();
            region.imageId = in.readShort();
            region.label = in.readUTF();
            region.gold = in.readShort();
            region.coins = in.readShort();
            shopItems.addElement(region);
        }
    }

    /**
     * Parse and cache tree type data received from the server.
     */
    public static void loadTreeTypes(byte[] bytes) throws IOException {
        pendingLoads--;
        parseTreeTypes(bytes);
        MathUtil.saveRecord("avatarTreeInfoFarm", bytes);
        // The slot state record also holds the stamps; saved here so the next launch does not
        // take the older stamps from it and ask again.
        saveFarmState(slotCount, slotLevels, itemDefsStamp, treeTypesStamp);
        if (pendingLoads == 0) {
            NetSender.getInstance().requestStock();
        }
    }

    /**
     * Restore tree type data from cache.
     */
    private static boolean restoreTreeTypes() {
        byte[] bytes;

        if ((bytes = MathUtil.loadRecord("avatarTreeInfoFarm")) == null) {
            return false;
        } else {
            // A corrupt cache is deleted and reported as missing, so it is fetched again.
            try {
                parseTreeTypes(bytes);
            } catch (Exception e) {
                Effects.deleteRecord("avatarTreeInfoFarm");
                return false;
            }

            return true;
        }
    }

    /**
     * Parse frame region definitions.
     */
    private static void parseItemDefs(byte[] bytes) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(input);
        short count = in.readShort();
        Vector items = new Vector();
        // The lookup array is indexed directly by id, so its length is the largest id plus 1. For
        // ids 2, 7 and 4 it has 8 entries with gaps left null. Ids are assumed non-negative.
        short maxId = 0;

        int i;
        for (i = 0; i < count; i++) {
            FrameRegion def = new FrameRegion();
            def.id = in.readShort();
            if (def.id > maxId) {
                maxId = def.id;
            }

            def.imageId = in.readShort();
            def.srcX = in.readByte();
            def.srcY = in.readByte();
            def.width = in.readByte();
            def.height = in.readByte();
            items.addElement(def);
        }

        itemDefs = new FrameRegion[maxId + 1];
        for (i = 0; i < count; i++) {
            FrameRegion def = (FrameRegion) items.elementAt(i);
            itemDefs[def.id] = def;
        }
    }

    /**
     * Parse and cache frame region definitions received from the server.
     */
    public static void loadItemDefs(byte[] bytes) throws IOException {
        pendingLoads--;
        parseItemDefs(bytes);
        MathUtil.saveRecord("avatarImgFarm", bytes);
        saveFarmState(slotCount, slotLevels, itemDefsStamp, treeTypesStamp);
        if (pendingLoads == 0) {
            NetSender.getInstance().requestStock();
        }
    }

    /**
     * Restore frame region definitions from cache.
     */
    private static boolean restoreItemDefs() {
        byte[] bytes;

        if ((bytes = MathUtil.loadRecord("avatarImgFarm")) == null) {
            return false;
        } else {
            // As with tree data, a corrupt cache is deleted and fetched again.
            try {
                parseItemDefs(bytes);
            } catch (Exception e) {
                Effects.deleteRecord("avatarImgFarm");
                return false;
            }

            return true;
        }
    }

    /**
     * Save the current farm state.
     */
    private static void saveFarmState(byte slotCount, short[] levels, int itemDefsStamp, int treeTypesStamp) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeByte(slotCount);
            out.writeInt(itemDefsStamp);
            out.writeInt(treeTypesStamp);

            for (int k = 0; k < slotCount; k++) {
                out.writeShort(levels[k]);
            }

            MathUtil.saveRecord("avatarDataFarm", bytes.toByteArray());
            out.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Restore farm state from cache.
     */
    private static boolean restoreSavedFarm() {
        DataInputStream in = Effects.openRecord("avatarDataFarm");

        if (in == null) {
            return false;
        } else {
            // A read failure deletes the record and returns false, so every slot is requested again.
            try {
                slotCount = in.readByte();
                itemDefsStamp = in.readInt();
                treeTypesStamp = in.readInt();
                slotLevels = new short[slotCount];

                for (int i = 0; i < slotCount; i++) {
                    slotLevels[i] = in.readShort();
                }

                in.close();
            } catch (Exception e) {
                Effects.deleteRecord("avatarDataFarm");
                return false;
            }

            return true;
        }
    }

    /**
     * Find a milestone by ID.
     */
    public static ItemData findMilestone(int id) {
        // Linear search; returns null when no milestone has the id.
        for (int j = 0; j < milestones.length; j++) {
            if (milestones[j].id == id) {
                return milestones[j];
            }
        }

        return null;
    }

    /**
     * Find a tree type definition by ID.
     */
    public static Sprite findTreeType(int id) {
        for (int j = 0; j < treeTypes.length; j++) {
            if (id == treeTypes[j].id) {
                return treeTypes[j];
            }
        }

        return null;
    }

    /**
     * Find a farm item by kind.
     */
    public static EntityData findFarmItem(int kind) {
        // Matches on kind, not on an id field; the first match wins.
        int size = animalTypes.size();

        for (int j = 0; j < size; j++) {
            EntityData item;
            if ((item = (EntityData) animalTypes.elementAt(j)).kind == kind) {
                return item;
            }
        }

        return null;
    }

    /**
     * @param index tree type index
     */
    public static Sprite getTreeTypeAt(int index) {
        return treeTypes[index];
    }
}
