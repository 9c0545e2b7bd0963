/*
 * STAND-IN GAME SERVER (not part of the program): the farm (state 10; the client's FarmHandler and
 * NetSender, AvatarFarm, TownScreen, whose readers give the layouts).
 *
 * The server sends the farm catalogue the client caches (51 versions, 54 the farm picture sheet it draws
 * itself as a PNG, 55 the frames cut from it, 56 the crops, animals and goods), then the player's stock
 * and money (60) and the farm plots and animals (61), and answers planting, watering, harvesting, buying,
 * selling, land, animals and the currency exchange from each account's own farm. Farm time runs SPEED
 * times faster than the clock, so a crop of one hour is ripe in a few minutes. Farm chat goes as 77 (World).
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.GameServer.Account;
import stubs.GameServer.Conn;
import stubs.GameServer.In;
import stubs.GameServer.Out;

final class Farm {

    /** Catalogue versions (51): a client with other cached versions asks for 54 / 55 / 56 again. */
    private static final int SHEET_VERSION = 4;
    private static final int ITEMS_STAMP = 4;
    private static final int CATALOG_STAMP = 5;
    /** Farm minutes per real minute. */
    static final int SPEED = Integer.getInteger("stub.farmSpeed", 12).intValue();

    /** Crops: {id (< 50), name, grow hours, wither hours, seed price1, seed price2, harvest count, unit value}. */
    private static final int[][] CROPS = {
        {1, 1, 2, 20, 1, 4, 10},
        {2, 1, 2, 30, 1, 5, 12},
        {3, 2, 3, 50, 2, 3, 40},
    };
    private static final String[] CROP_NAMES = {"C\u00e0 r\u1ed1t", "B\u1eafp c\u1ea3i", "D\u01b0a h\u1ea5u"};
    /**
     * Animals: {kind (50..99), price1, price2, grow hours, slot (1 ground, 2/3 troughs, 4 pond), product sprite id
     * (-1 none; the client builds a product spot only for an id; these have no bundled picture and draw nothing),
     * the value of one product (the catalogue's level byte: the store shows it, UnitButton; a sale pays it)}.
     */
    private static final int[][] ANIMALS = {
        {60, 100, 2, 1, 1, 901, 20},
        {61, 300, 5, 2, 2, 902, 40},
        {62, 150, 3, 1, 4, -1, 15},
        {63, 200, 4, 1, 3, -1, 30},
    };
    private static final String[] ANIMAL_NAMES = {"G\u00e0", "B\u00f2", "C\u00e1", "Heo"};
    /**
     * Goods sold in the shop: {id (111..), kind, group, price1, price2}; kind 0 group 0 = plot item, kind 5 = feed
     * (group 101 troughs and pond, group 1 dropped on the ground, group 4 thrown into the pond), kind 4 = medicine.
     */
    private static final int[][] GOODS = {
        {111, 0, 0, 15, 1},
        {112, 5, 101, 10, 1},
        {113, 4, 100, 25, 1},
        {114, 5, 1, 8, 1},
        {115, 5, 4, 6, 1},
    };
    private static final String[] GOOD_NAMES = {"Ph\u00e2n b\u00f3n", "Th\u1ee9c \u0103n", "Thu\u1ed1c", "Th\u00f3c", "C\u00e1m c\u00e1"};
    /** Item kind of feed: an animal that eats it is fed and makes one product (up to MAX_PRODUCTS waiting). */
    private static final int FEED = 5;
    private static final int MAX_PRODUCTS = 3;
    /** Item 100 in 65 is water. */
    private static final int WATER = 100;
    private static final int MAX_PLOTS = 47;
    private static final int FRAMES = 32;

    static final class FarmData {
        int plots = 6;
        /** Per plot: crop id or -1; the time it was planted (ms); mark (20 visitor took some, 100 harvested); dry. */
        final int[] crop = new int[MAX_PLOTS];
        final long[] planted = new long[MAX_PLOTS];
        final int[] mark = new int[MAX_PLOTS];
        final boolean[] dry = new boolean[MAX_PLOTS];
        /** Seeds, harvest (by crop id / animal kind) and goods: id -> count. */
        final Map<Integer, Integer> seeds = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> harvest = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> goods = new LinkedHashMap<Integer, Integer>();
        /** Animals: {kind, bought at (ms), products ready, fed at (ms; 0 = never: a new animal is hungry)}. */
        final List<long[]> animals = new ArrayList<long[]>();

        FarmData() {
            for (int i = 0; i < MAX_PLOTS; i++) {
                crop[i] = -1;
            }
            seeds.put(Integer.valueOf(1), Integer.valueOf(5));
            seeds.put(Integer.valueOf(2), Integer.valueOf(2));
            goods.put(Integer.valueOf(112), Integer.valueOf(3));
            goods.put(Integer.valueOf(114), Integer.valueOf(3));
            goods.put(Integer.valueOf(115), Integer.valueOf(3));
        }
    }

    /** Whose farm a player is looking at. */
    static final class Visit {
        final int ownerId;

        Visit(int ownerId) {
            this.ownerId = ownerId;
        }
    }

    private final GameServer server;
    private byte[] sheet;

    Farm(GameServer server) {
        this.server = server;
    }

    static FarmData farmOf(Account a) {
        if (a.farm == null) {
            a.farm = new FarmData();
        }
        return a.farm;
    }

    /** Farm minutes since a time. */
    static long farmMinutes(long since) {
        return Math.max(0, (System.currentTimeMillis() - since) * SPEED / 60000L);
    }

    boolean handle(Conn c, int type, In in) throws IOException {
        if (c.state != World.STATE_FARM) {
            return false;
        }
        Account a = c.account;
        FarmData f = farmOf(a);
        switch (type) {
            case 51:
                // versions: b n {s slot; s version}; i itemsStamp; i catalogStamp
                c.send(51, new Out().int8(1).int16(0).int16(SHEET_VERSION).int32(ITEMS_STAMP).int32(CATALOG_STAMP));
                return true;
            case 54: {
                // s slot -> 54 s slot; s version; us len; png
                int slot = in.readShort();
                byte[] png = sheet();
                c.send(54, new Out().int16(slot).int16(SHEET_VERSION).int16(png.length).raw(png));
                return true;
            }
            case 55:
                c.send(55, frames());
                return true;
            case 56:
                c.send(56, catalogue());
                return true;
            case 60:
                c.send(60, stock(a));
                return true;
            case 61: {
                // i townId -> 61 the plots and animals of that farm
                int townId = in.readInt();
                Account owner = server.findAccount(townId);
                if (owner == null) {
                    c.send(61, new Out().int32(-1).int8(0).int8(0));
                    return true;
                }
                c.farmVisit = new Visit(townId);
                c.send(61, town(owner));
                return true;
            }
            case 62: {
                // buy: s itemId; b currency; b count -> 62 s id; b count; i money; b statIdx
                int itemId = in.readShort();
                int currency = in.readByte();
                int count = in.readByte();
                int[] price = prices(itemId);
                if (price == null || !pay(a, price, currency, count)) {
                    c.send(-9, new Out().utf(price == null ? "Kh\u00f4ng c\u00f3 b\u00e1n." : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    return true;
                }
                add(itemId < 50 ? f.seeds : f.goods, itemId, count);
                c.send(62, new Out().int16(itemId).int8(count).int32(balance(a, currency)).int8(statIdx(currency)));
                return true;
            }
            case 71: {
                // buy an animal: b kind; b currency -> 71 b kind; i money; b statIdx (it shows with the next 61)
                int kind = in.readByte();
                int currency = in.readByte();
                int[] price = prices(kind);
                if (price == null || kind < 50 || !pay(a, price, currency, 1)) {
                    c.send(-9, new Out().utf(price == null ? "Kh\u00f4ng c\u00f3 b\u00e1n." : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    return true;
                }
                f.animals.add(new long[] {kind, System.currentTimeMillis(), 0, 0});
                c.send(71, new Out().int8(kind).int32(balance(a, currency)).int8(statIdx(currency)));
                return true;
            }
            case 63: {
                // sell the whole stack: s itemId -> 63 i amount; i coins; s itemId
                int itemId = in.readShort();
                Map<Integer, Integer> from = f.harvest.containsKey(Integer.valueOf(itemId)) ? f.harvest : f.goods;
                Integer stack = from.remove(Integer.valueOf(itemId));
                int count = stack == null ? 0 : stack.intValue();
                a.farmMoney += count * unitValue(itemId);
                c.send(63, new Out().int32(count).int32(a.farmMoney).int16(itemId));
                return true;
            }
            case 64: {
                // plant: i townId; b plot; b seedId (-1 clears the plot, no answer) -> 64 i townId; b plot; b seedId
                int townId = in.readInt();
                int plot = in.readByte();
                int seed = in.readByte();
                if (townId != a.id || plot < 0 || plot >= f.plots) {
                    return true;
                }
                if (seed == -1) {
                    f.crop[plot] = -1;
                    return true;
                }
                if (f.crop[plot] == -1 && crop(seed) != null && take(f.seeds, seed)) {
                    f.crop[plot] = seed;
                    f.planted[plot] = System.currentTimeMillis();
                    f.mark[plot] = 0;
                    // a new seed wants water
                    f.dry[plot] = true;
                    c.send(64, new Out().int32(townId).int8(plot).int8(seed));
                }
                return true;
            }
            case 65: {
                // use an item: i townId; b target (plot, or animal id); s itemId (100 = water) -> 65 b target; s itemId
                // (and 79 with the fed animal: no longer hungry, one more product)
                int townId = in.readInt();
                int target = in.readByte();
                int itemId = in.readShort();
                Account owner = server.findAccount(townId);
                if (owner == null || itemId != WATER && !take(f.goods, itemId)) {
                    return true;
                }
                FarmData ownerFarm = farmOf(owner);
                if (itemId == WATER && target >= 0 && target < ownerFarm.plots) {
                    ownerFarm.dry[target] = false;
                } else if (itemId == 111 && target >= 0 && target < ownerFarm.plots && ownerFarm.crop[target] != -1) {
                    // fertilizer: an hour of growth
                    ownerFarm.planted[target] -= 3600000L / SPEED;
                } else if (good(itemId) != null && good(itemId)[1] == FEED && target >= 0 && target < ownerFarm.animals.size()) {
                    long[] owned = ownerFarm.animals.get(target);
                    owned[3] = System.currentTimeMillis();
                    owned[2] = Math.min(MAX_PRODUCTS, owned[2] + 1);
                    c.send(65, new Out().int8(target).int16(itemId));
                    c.send(79, animal(new Out().int8(target), owned));
                    return true;
                }
                c.send(65, new Out().int8(target).int16(itemId));
                return true;
            }
            case 66: {
                // harvest: i townId; b plot -> 66 b plot; s count (a visitor takes one)
                int townId = in.readInt();
                int plot = in.readByte();
                Account owner = server.findAccount(townId);
                if (owner == null) {
                    return true;
                }
                FarmData ownerFarm = farmOf(owner);
                int count = 0;
                if (plot >= 0 && plot < ownerFarm.plots && ownerFarm.crop[plot] != -1 && ownerFarm.mark[plot] != 100 && ripe(ownerFarm, plot)) {
                    int[] crop = crop(ownerFarm.crop[plot]);
                    if (owner == a) {
                        count = ownerFarm.mark[plot] == 20 ? Math.max(1, crop[5] - 1) : crop[5];
                        ownerFarm.mark[plot] = 100;
                    } else if (ownerFarm.mark[plot] != 20) {
                        count = 1;
                        ownerFarm.mark[plot] = 20;
                        // the owner, looking at the own farm, sees the plot taken (78: the plot as 61 has it)
                        Conn ownerConn = server.findOnline(owner.id);
                        if (ownerConn != null && ownerConn.state == World.STATE_FARM && ownerConn.farmVisit != null && ownerConn.farmVisit.ownerId == owner.id) {
                            ownerConn.send(78, plot(new Out().int8(plot), ownerFarm, plot));
                        }
                    }
                    add(f.harvest, crop[0], count);
                }
                c.send(66, new Out().int8(plot).int16(count));
                return true;
            }
            case 69: {
                // buy land: i townId -> 69 utf question (the client answers 70 b 1 or 2)
                in.readInt();
                if (f.plots >= MAX_PLOTS) {
                    c.send(-9, new Out().utf("\u0110\u00e3 h\u1ebft \u0111\u1ea5t."));
                    return true;
                }
                c.send(69, new Out().utf("Mua th\u00eam \u00f4 \u0111\u1ea5t: " + landPrice(f) + " xu ho\u1eb7c "
                        + (1 + f.plots / 6) + " l\u01b0\u1ee3ng?"));
                return true;
            }
            case 70: {
                // the answer to 69: i townId; b choice (1 coins, 2 the second currency) -> 70 i townId; i money; b statIdx; utf
                int townId = in.readInt();
                int choice = in.readByte();
                int[] price = {0, landPrice(f), 1 + f.plots / 6};
                if (f.plots >= MAX_PLOTS || !pay(a, price, choice, 1)) {
                    c.send(-9, new Out().utf("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    return true;
                }
                f.plots++;
                c.send(70, new Out().int32(townId).int32(balance(a, choice)).int8(statIdx(choice)).utf("\u0110\u00e3 mua th\u00eam \u0111\u1ea5t."));
                return true;
            }
            case 72: {
                // ask to sell an animal: i townId; b animalId -> 72 b animalId; utf question (OK -> 73 with the byte)
                in.readInt();
                int id = in.readByte();
                if (id < 0 || id >= f.animals.size()) {
                    return true;
                }
                int kind = (int) f.animals.get(id)[0];
                c.send(72, new Out().int8(id).utf("B\u00e1n " + animalName(kind) + " l\u1ea5y " + salePrice(kind) + " xu?"));
                return true;
            }
            case 73: {
                // sell it: i townId; b animalId -> 73 i 0; b animalId; i the new coin total (the client floats the
                // difference to its old total: TownScreen.removeWorker)
                in.readInt();
                int id = in.readByte();
                if (id < 0 || id >= f.animals.size()) {
                    return true;
                }
                int gain = salePrice((int) f.animals.get(id)[0]);
                f.animals.remove(id);
                a.farmMoney += gain;
                c.send(73, new Out().int32(0).int8(id).int32(a.farmMoney));
                return true;
            }
            case 74: {
                // collect an animal's products: i townId; b animalId -> 74 b animalId; s count (a visitor takes one)
                Account owner = server.findAccount(in.readInt());
                int id = in.readByte();
                if (owner == null || id < 0 || id >= farmOf(owner).animals.size()) {
                    return true;
                }
                long[] owned = farmOf(owner).animals.get(id);
                int count = owner == a ? (int) owned[2] : (int) Math.min(1, owned[2]);
                owned[2] -= count;
                add(f.harvest, (int) owned[0], count);
                c.send(74, new Out().int8(id).int16(count));
                return true;
            }
            case 75: {
                // exchange: i amount; b row (1 = money to farm coins 10:1, 0 = farm coins to money 1:10) -> 75 i money; i coins; utf
                int amount = in.readInt();
                int row = in.readByte();
                boolean toFarm = row == 1;
                if (amount <= 0 || (toFarm ? a.money : a.farmMoney) < amount) {
                    c.send(75, new Out().int32(a.money).int32(a.farmMoney).utf("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    return true;
                }
                if (toFarm) {
                    a.money -= amount;
                    a.farmMoney += amount / 10;
                } else {
                    a.farmMoney -= amount;
                    a.money += amount * 10;
                }
                c.send(75, new Out().int32(a.money).int32(a.farmMoney).utf("\u0110\u00e3 \u0111\u1ed5i xong."));
                return true;
            }
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static int statIdx(int currency) {
        return currency == 2 ? 2 : 1;
    }

    private static int balance(Account a, int currency) {
        return currency == 2 ? a.currency2 : a.farmMoney;
    }

    /** Currency 1 = farm coins (player.stats[1]), 2 = the second currency. */
    private static boolean pay(Account a, int[] price, int currency, int count) {
        if (currency == 2) {
            if (a.currency2 < price[2] * count) {
                return false;
            }
            a.currency2 -= price[2] * count;
            return true;
        }
        if (a.farmMoney < price[1] * count) {
            return false;
        }
        a.farmMoney -= price[1] * count;
        return true;
    }

    private static int landPrice(FarmData f) {
        return 100 * f.plots;
    }

    static int[] crop(int id) {
        for (int[] row : CROPS) {
            if (row[0] == id) {
                return row;
            }
        }
        return null;
    }

    /** {id, price1, price2} of a seed, animal or good, or null. */
    private static int[] prices(int id) {
        for (int[] row : CROPS) {
            if (row[0] == id) {
                return new int[] {id, row[3], row[4]};
            }
        }
        for (int[] row : ANIMALS) {
            if (row[0] == id) {
                return new int[] {id, row[1], row[2]};
            }
        }
        for (int[] row : GOODS) {
            if (row[0] == id) {
                return new int[] {id, row[3], row[4]};
            }
        }
        return null;
    }

    private static int unitValue(int id) {
        int[] row = crop(id);
        if (row != null) {
            return row[6];
        }
        for (int[] animalRow : ANIMALS) {
            if (animalRow[0] == id) {
                return animalRow[6];
            }
        }
        int[] price = prices(id);
        return price == null ? 0 : price[1] / 2;
    }

    private static int salePrice(int kind) {
        int[] price = prices(kind);
        return price == null ? 0 : price[1] * 3 / 4;
    }

    private static String animalName(int kind) {
        for (int i = 0; i < ANIMALS.length; i++) {
            if (ANIMALS[i][0] == kind) {
                return ANIMAL_NAMES[i];
            }
        }
        return "?";
    }

    private static void add(Map<Integer, Integer> counts, int id, int amount) {
        if (amount <= 0) {
            return;
        }
        Integer key = Integer.valueOf(id);
        Integer count = counts.get(key);
        counts.put(key, Integer.valueOf((count == null ? 0 : count.intValue()) + amount));
    }

    private static boolean take(Map<Integer, Integer> counts, int id) {
        Integer key = Integer.valueOf(id);
        Integer count = counts.get(key);
        if (count == null || count.intValue() <= 0) {
            return false;
        }
        if (count.intValue() == 1) {
            counts.remove(key);
        } else {
            counts.put(key, Integer.valueOf(count.intValue() - 1));
        }
        return true;
    }

    private static boolean ripe(FarmData f, int plot) {
        return farmMinutes(f.planted[plot]) >= crop(f.crop[plot])[1] * 60L;
    }

    /** {id, kind, group, price1, price2} of a good, or null. */
    private static int[] good(int id) {
        for (int[] row : GOODS) {
            if (row[0] == id) {
                return row;
            }
        }
        return null;
    }

    /** 60: b n1 {b seedId; s count}; b n2 {b id; s count} harvest; i coins; b kind; b group; b n3 {s id; s count} cargo; b n4 (0). */
    private Out stock(Account a) {
        FarmData f = farmOf(a);
        Out o = new Out().int8(f.seeds.size());
        for (Map.Entry<Integer, Integer> e : f.seeds.entrySet()) {
            o.int8(e.getKey().intValue()).int16(e.getValue().intValue());
        }
        o.int8(f.harvest.size());
        for (Map.Entry<Integer, Integer> e : f.harvest.entrySet()) {
            o.int8(e.getKey().intValue()).int16(e.getValue().intValue());
        }
        o.int32(a.farmMoney).int8(0).int8(0).int8(f.goods.size());
        for (Map.Entry<Integer, Integer> e : f.goods.entrySet()) {
            o.int16(e.getKey().intValue()).int16(e.getValue().intValue());
        }
        return o.int8(0);
    }

    /**
     * 61: i townId; b nPlots {b treeId; if != -1: s minutesGrown; b progressPct; b mark; bool dry; bool pest;
     * bool weed}; b nAnimals {b kind; i minutesOwned; b happiness; b 0; b productsReady; bool hungry; bool need0;
     * bool need1}; b extraRight; b extraLeft.
     */
    private Out town(Account owner) {
        FarmData f = farmOf(owner);
        Out o = new Out().int32(owner.id).int8(f.plots);
        for (int index = 0; index < f.plots; index++) {
            plot(o, f, index);
        }
        o.int8(f.animals.size());
        for (long[] owned : f.animals) {
            animal(o, owned);
        }
        return o.int8(0).int8(0);
    }

    /** One plot of 61 / 78: b treeId; if != -1: s minutesGrown; b progressPct; b mark; bool dry; bool pest; bool weed. */
    private static Out plot(Out o, FarmData f, int index) {
        o.int8(f.crop[index]);
        if (f.crop[index] != -1) {
            long grown = farmMinutes(f.planted[index]);
            long total = crop(f.crop[index])[1] * 60L;
            o.int16((int) Math.min(grown, 30000)).int8((int) Math.min(100, grown * 100 / total)).int8(f.mark[index])
                    .bool(f.dry[index]).bool(false).bool(false);
        }
        return o;
    }

    /** One animal of 61 / 79: b kind; i minutesOwned; b happiness; b 0; b productsReady; bool hungry; bool need0; bool need1. */
    private static Out animal(Out o, long[] owned) {
        boolean hungry = owned[3] == 0 || farmMinutes(owned[3]) > 120;
        return o.int8((int) owned[0]).int32((int) Math.min(farmMinutes(owned[1]), Integer.MAX_VALUE)).int8(hungry ? 40 : 90).int8(0)
                .int8((int) owned[2]).bool(hungry).bool(false).bool(false);
    }

    /** 55: s n {s id; s slot; b x; b y; b w; b h}: 16x16 frames of the sheet, 8 per row. */
    private static Out frames() {
        Out blob = new Out().int16(FRAMES);
        for (int i = 0; i < FRAMES; i++) {
            blob.int16(i).int16(0).int8(i % 8 * 16).int8(i / 8 * 16).int8(16).int8(16);
        }
        return blob;
    }

    /** 56: the catalogue (AvatarFarm reads it). */
    private static Out catalogue() {
        Out o = new Out().int16(CROPS.length);
        for (int i = 0; i < CROPS.length; i++) {
            int[] row = CROPS[i];
            o.int8(row[0]).utf(CROP_NAMES[i]).int8(row[1]).int8(row[2]).int16(-1).int16(0).int16(row[3]).int16(row[5]).int16(row[6]);
            // frames: growth 0..5, dead/harvested, icon = row i of the sheet
            for (int k = 0; k < 8; k++) {
                o.int16(i * 8 + k);
            }
        }
        // one milestone, then the second prices
        o.int16(1).int8(1).int16(100);
        for (int[] row : CROPS) {
            o.int16(row[4]);
        }
        o.int16(10);
        o.int16(ANIMALS.length);
        for (int i = 0; i < ANIMALS.length; i++) {
            int[] row = ANIMALS[i];
            o.int8(row[0]).utf(ANIMAL_NAMES[i]).utf(ANIMAL_NAMES[i] + " cho s\u1ea3n ph\u1ea9m m\u1ed7i gi\u1edd.")
                    .int32(row[1]).int16(row[2]).int16(row[3]).int16(-1).int16(-1).int16(-1).int16(-1).int8(row[6]);
            for (int k = 0; k < 36; k++) {
                o.int8(0);
            }
            o.int8(row[4]).int16(0).int16(row[5]).int16(-1);
        }
        o.int8(GOODS.length);
        for (int i = 0; i < GOODS.length; i++) {
            int[] row = GOODS[i];
            o.int16(row[0]).int16(-1).int8(row[1]).int8(row[2]).utf(GOOD_NAMES[i]).int16(row[3]).int16(row[4]);
        }
        return o.int8(0);
    }

    /** 54: the farm picture sheet, 128x64: one row of 8 frames per crop (growing, ripe, dead, icon). */
    private synchronized byte[] sheet() {
        if (sheet == null) {
            int w = 128;
            int h = 64;
            int[] rgb = new int[w * h];
            int[] colors = {0xE07020, 0x40A040, 0x30A060, 0xA06030};
            for (int frame = 0; frame < FRAMES; frame++) {
                int row = frame / 8;
                int stage = frame % 8;
                int color = stage == 6 ? 0x806040 : colors[row % colors.length];
                int size = stage >= 5 ? 14 : 4 + stage * 2;
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        boolean in = Math.abs(x - 8) < size / 2 + 1 && y >= 16 - size;
                        rgb[(row * 16 + y) * w + stage * 16 + x] = in ? color : 0x7A5230;
                    }
                }
            }
            sheet = House.png(w, h, rgb);
        }
        return sheet;
    }
}
