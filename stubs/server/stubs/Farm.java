/*
 * STAND-IN GAME SERVER (not part of the program): the farm (state 10; the client's PacketHandler4 and
 * NetSender, AvatarFarm, TownScreen).
 *
 * The server sends the farm catalogue the client caches (51 versions, 54 the farm picture sheet it draws
 * itself as a PNG, 55 the frames cut from it, 56 the crops, animals and goods), then the player's stock
 * and money (60) and the farm plots (61), and answers planting, harvesting, buying, selling and the
 * currency exchange from each account's own farm. Farm chat goes as 77 (World).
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

    /** Catalogue versions (51): a client with other cached versions asks for 55 / 56 again. */
    private static final int ITEMS_VERSION = 3;
    private static final int TREES_VERSION = 3;
    private static final int SHEET_LEVEL = 3;

    /** Crops: {id (< 50), name, minutes to grow, seed price, harvest count, exp, sale price per unit}. */
    private static final Object[][] CROPS = {
        {Integer.valueOf(1), "C\u00e0 r\u1ed1t", Integer.valueOf(1), Integer.valueOf(20), Integer.valueOf(4), Integer.valueOf(2), Integer.valueOf(10)},
        {Integer.valueOf(2), "B\u1eafp c\u1ea3i", Integer.valueOf(2), Integer.valueOf(30), Integer.valueOf(5), Integer.valueOf(3), Integer.valueOf(12)},
        {Integer.valueOf(3), "D\u01b0a h\u1ea5u", Integer.valueOf(3), Integer.valueOf(50), Integer.valueOf(3), Integer.valueOf(5), Integer.valueOf(30)},
    };
    /** Animals / workers: {kind (50..99), name, price, slot (1 ground, 2 pond, 3 trough)}. */
    private static final Object[][] ANIMALS = {
        {Integer.valueOf(60), "G\u00e0", Integer.valueOf(100), Integer.valueOf(1)},
        {Integer.valueOf(61), "C\u00e1", Integer.valueOf(150), Integer.valueOf(2)},
        {Integer.valueOf(62), "B\u00f2", Integer.valueOf(300), Integer.valueOf(3)},
    };
    /** Goods (cargo ids >= 111): {id, name, price}. */
    private static final Object[][] GOODS = {
        {Integer.valueOf(111), "Ph\u00e2n b\u00f3n", Integer.valueOf(15)},
        {Integer.valueOf(112), "Th\u1ee9c \u0103n", Integer.valueOf(10)},
    };
    private static final int PLOTS = 12;

    static final class FarmData {
        /** Per plot: crop id or -1; the time it was planted (ms). */
        final int[] crop = new int[PLOTS];
        final long[] planted = new long[PLOTS];
        /** Seeds, harvest and goods: id -> count. */
        final Map<Integer, Integer> seeds = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> harvest = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> goods = new LinkedHashMap<Integer, Integer>();
        final List<Integer> animals = new ArrayList<Integer>();
        int plots = 6;

        FarmData() {
            for (int i = 0; i < PLOTS; i++) {
                crop[i] = -1;
            }
            seeds.put(Integer.valueOf(1), Integer.valueOf(5));
            seeds.put(Integer.valueOf(2), Integer.valueOf(2));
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

    boolean handle(Conn c, int type, In in) throws IOException {
        if (c.state != World.STATE_FARM) {
            return false;
        }
        Account a = c.account;
        FarmData f = farmOf(a);
        switch (type) {
            case 51: {
                // first entry: versions -> 51 b n {s slot; s level}; i itemsVersion; i treesVersion
                c.send(51, new Out().b(1).s(0).s(SHEET_LEVEL).i(ITEMS_VERSION).i(TREES_VERSION));
                return true;
            }
            case 54: {
                // s slot -> 54 s slot; s level; us len; png
                int slot = in.readShort();
                byte[] png = sheet();
                c.send(54, new Out().s(slot).s(SHEET_LEVEL).s(png.length).raw(png));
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
                    c.send(61, new Out().i(-1).b(0).b(0));
                    return true;
                }
                c.farmVisit = new Visit(townId);
                c.send(61, town(owner));
                return true;
            }
            case 62: {
                // buy: s itemId; b flag; b count -> 62 s itemId; b count; i farmMoney; b 1
                int itemId = in.readShort();
                in.readByte();
                int count = Math.max(1, in.readByte());
                int price = priceOf(itemId);
                if (price < 0 || a.farmMoney < price * count) {
                    c.send(72, new Out().b(0).utf(price < 0 ? "Kh\u00f4ng c\u00f3 b\u00e1n." : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n n\u00f4ng tr\u1ea1i."));
                    return true;
                }
                a.farmMoney -= price * count;
                Map<Integer, Integer> into = itemId < 50 ? f.seeds : itemId >= 111 ? f.goods : null;
                if (into != null) {
                    add(into, itemId, count);
                } else {
                    f.animals.add(Integer.valueOf(itemId));
                }
                c.send(62, new Out().s(itemId).b(count).i(a.farmMoney).b(1));
                return true;
            }
            case 71: {
                // buy an animal: b kind; b count -> 71 b kind; i farmMoney; b 1, then the plots again
                int kind = in.readByte();
                int count = Math.max(1, in.readByte());
                int price = priceOf(kind);
                if (price < 0 || a.farmMoney < price * count) {
                    c.send(72, new Out().b(0).utf("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n n\u00f4ng tr\u1ea1i."));
                    return true;
                }
                a.farmMoney -= price * count;
                for (int i = 0; i < count; i++) {
                    f.animals.add(Integer.valueOf(kind));
                }
                c.send(71, new Out().b(kind).i(a.farmMoney).b(1));
                c.send(61, town(a));
                return true;
            }
            case 63: {
                // sell: s itemId -> 63 i count sold; i farmMoney; s itemId
                int itemId = in.readShort();
                Map<Integer, Integer> from = f.harvest.containsKey(Integer.valueOf(itemId)) ? f.harvest : f.goods;
                Integer n = from.remove(Integer.valueOf(itemId));
                int count = n == null ? 0 : n.intValue();
                a.farmMoney += count * salePrice(itemId);
                c.send(63, new Out().i(count).i(a.farmMoney).s(itemId));
                return true;
            }
            case 64: {
                // plant: i townId; b plot; b seed (-1 clears) -> 64 i townId; b plot; b seed
                int townId = in.readInt();
                int plot = in.readByte();
                int seed = in.readByte();
                if (townId != a.id || plot < 0 || plot >= f.plots) {
                    return true;
                }
                if (seed == -1) {
                    f.crop[plot] = -1;
                } else if (f.crop[plot] == -1 && take(f.seeds, seed)) {
                    f.crop[plot] = seed;
                    f.planted[plot] = System.currentTimeMillis();
                } else {
                    return true;
                }
                c.send(64, new Out().i(townId).b(plot).b(seed));
                return true;
            }
            case 65: {
                // use an item on a plot / animal: i townId; b target; s itemId -> 65 b target; s itemId
                in.readInt();
                int target = in.readByte();
                int itemId = in.readShort();
                if (itemId >= 111 && !take(f.goods, itemId)) {
                    return true;
                }
                if (itemId == 111 && target >= 0 && target < f.plots && f.crop[target] != -1) {
                    // fertilizer: a minute sooner
                    f.planted[target] -= 60000L;
                }
                c.send(65, new Out().b(target).s(itemId));
                return true;
            }
            case 66: {
                // harvest: i townId; b plot -> 66 b plot; s count (0 if not ripe; a visitor takes one)
                int townId = in.readInt();
                int plot = in.readByte();
                Account owner = server.findAccount(townId);
                if (owner == null) {
                    return true;
                }
                FarmData of = farmOf(owner);
                int count = 0;
                if (plot >= 0 && plot < of.plots && of.crop[plot] != -1 && minutesLeft(of, plot) == 0) {
                    Object[] crop = crop(of.crop[plot]);
                    count = owner == a ? ((Integer) crop[4]).intValue() : 1;
                    add(f.harvest, of.crop[plot], count);
                    if (owner == a) {
                        of.crop[plot] = -1;
                    }
                }
                c.send(66, new Out().b(plot).s(count));
                return true;
            }
            case 69: {
                // buy land: i townId -> one more plot, 70 with the price, then 61
                in.readInt();
                int price = 200 * f.plots;
                if (f.plots >= PLOTS || a.farmMoney < price) {
                    c.send(72, new Out().b(0).utf(f.plots >= PLOTS ? "\u0110\u00e3 h\u1ebft \u0111\u1ea5t." : "C\u1ea7n " + price + " ti\u1ec1n n\u00f4ng tr\u1ea1i."));
                    return true;
                }
                a.farmMoney -= price;
                f.plots++;
                c.send(70, new Out().i(a.id).i(a.farmMoney).b(1).utf("\u0110\u00e3 mua th\u00eam \u0111\u1ea5t."));
                c.send(61, town(a));
                return true;
            }
            case 75: {
                // exchange: i amount; b flag -> 75 i money; i farmMoney; utf text (10 money = 1 farm money)
                int amount = in.readInt();
                in.readByte();
                if (amount <= 0 || a.money < amount) {
                    c.send(75, new Out().i(a.money).i(a.farmMoney).utf("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    return true;
                }
                a.money -= amount;
                a.farmMoney += amount / 10;
                c.send(75, new Out().i(a.money).i(a.farmMoney).utf("\u0110\u00e3 \u0111\u1ed5i " + amount + " l\u1ea5y " + amount / 10 + "."));
                return true;
            }
            case 70:
            case 72:
            case 73:
            case 74: {
                // i townId; b value: the farm's small choices (feed, collect, target): answer the plots again
                int townId = in.readInt();
                int value = in.readByte();
                server.log(c + " farm action " + type + " on " + townId + " with " + value);
                Account owner = server.findAccount(townId);
                if (owner != null) {
                    c.send(61, town(owner));
                }
                return true;
            }
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static Object[] crop(int id) {
        for (Object[] c : CROPS) {
            if (((Integer) c[0]).intValue() == id) {
                return c;
            }
        }
        return null;
    }

    private static int priceOf(int id) {
        for (Object[] c : CROPS) {
            if (((Integer) c[0]).intValue() == id) {
                return ((Integer) c[3]).intValue();
            }
        }
        for (Object[] c : ANIMALS) {
            if (((Integer) c[0]).intValue() == id) {
                return ((Integer) c[2]).intValue();
            }
        }
        for (Object[] c : GOODS) {
            if (((Integer) c[0]).intValue() == id) {
                return ((Integer) c[2]).intValue();
            }
        }
        return -1;
    }

    private static int salePrice(int id) {
        Object[] c = crop(id);
        return c != null ? ((Integer) c[6]).intValue() : Math.max(0, priceOf(id) / 2);
    }

    private static void add(Map<Integer, Integer> m, int id, int n) {
        Integer k = Integer.valueOf(id);
        Integer v = m.get(k);
        m.put(k, Integer.valueOf((v == null ? 0 : v.intValue()) + n));
    }

    private static boolean take(Map<Integer, Integer> m, int id) {
        Integer k = Integer.valueOf(id);
        Integer v = m.get(k);
        if (v == null || v.intValue() <= 0) {
            return false;
        }
        if (v.intValue() == 1) {
            m.remove(k);
        } else {
            m.put(k, Integer.valueOf(v.intValue() - 1));
        }
        return true;
    }

    private static int minutesLeft(FarmData f, int plot) {
        Object[] crop = crop(f.crop[plot]);
        long grow = ((Integer) crop[2]).intValue() * 60000L;
        long left = f.planted[plot] + grow - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 59999) / 60000);
    }

    /** 60: b n1 {b id; s count} seeds; b n2 {b id; s count} harvest; i farmMoney; b kind; b group; b n3 {s id; s count} goods; b n4 (0). */
    private Out stock(Account a) {
        FarmData f = farmOf(a);
        Out o = new Out().b(f.seeds.size());
        for (Map.Entry<Integer, Integer> e : f.seeds.entrySet()) {
            o.b(e.getKey().intValue()).s(e.getValue().intValue());
        }
        o.b(f.harvest.size());
        for (Map.Entry<Integer, Integer> e : f.harvest.entrySet()) {
            o.b(e.getKey().intValue()).s(e.getValue().intValue());
        }
        o.i(a.farmMoney).b(0).b(0).b(f.goods.size());
        for (Map.Entry<Integer, Integer> e : f.goods.entrySet()) {
            o.s(e.getKey().intValue()).s(e.getValue().intValue());
        }
        return o.b(0);
    }

    /**
     * 61: i townId; b nt {b cropId; if != -1: s minutesLeft; b progress; b level; bool done; bool shield;
     * bool boost}; b nn {b kind; i time; b stage; b 0; b level; bool active; bool t0; bool t1}; b right; b left.
     */
    private Out town(Account owner) {
        FarmData f = farmOf(owner);
        Out o = new Out().i(owner.id).b(f.plots);
        for (int p = 0; p < f.plots; p++) {
            o.b(f.crop[p]);
            if (f.crop[p] != -1) {
                int total = ((Integer) crop(f.crop[p])[2]).intValue();
                int left = minutesLeft(f, p);
                o.s(left).b((total - left) * 100 / total).b(0).bool(left == 0).bool(false).bool(false);
            }
        }
        o.b(f.animals.size());
        for (Integer kind : f.animals) {
            o.b(kind.intValue()).i(0).b(1).b(0).b(0).bool(true).bool(false).bool(false);
        }
        return o.b(0).b(0);
    }

    /** 55: s n {s id; s imageId; b x; b y; b w; b h}: 16x16 frames of the sheet, 8 per row. */
    private static Out frames() {
        Out blob = new Out().s(FRAMES);
        for (int i = 0; i < FRAMES; i++) {
            blob.s(i).s(0).b(i % 8 * 16).b(i / 8 * 16).b(16).b(16);
        }
        return blob;
    }

    private static final int FRAMES = 32;

    /**
     * 56: the crops {b id; utf name; b t0; b t1; s minLevel; s minutes; s seedPrice; s harvest; s exp;
     * s×8 frames}; s nm {b id; s v}; s×nt second price; s×nm v1; the animals {b kind; utf name; utf label;
     * i price; s price2; s value; s icon; s×3; b level; b×36 frames; b slot; s y; s targetId; s parentId};
     * b nr goods {s id; s imageId; b flags; b layer; utf name; s x; s y}; b no (0).
     */
    private static Out catalogue() {
        Out o = new Out().s(CROPS.length);
        for (int i = 0; i < CROPS.length; i++) {
            Object[] c = CROPS[i];
            o.b(((Integer) c[0]).intValue()).utf((String) c[1]).b(0).b(((Integer) c[2]).intValue())
                    .s(0).s(((Integer) c[2]).intValue()).s(((Integer) c[3]).intValue())
                    .s(((Integer) c[4]).intValue()).s(((Integer) c[5]).intValue());
            // frames: 5 growth stages, ripe, harvested, icon -> row i of the sheet
            for (int k = 0; k < 8; k++) {
                o.s(i * 8 + k);
            }
        }
        o.s(1).b(1).s(100);
        for (int i = 0; i < CROPS.length; i++) {
            o.s(1 + ((Integer) CROPS[i][3]).intValue() / 10);
        }
        o.s(10);
        o.s(ANIMALS.length);
        for (int i = 0; i < ANIMALS.length; i++) {
            Object[] a = ANIMALS[i];
            o.b(((Integer) a[0]).intValue()).utf((String) a[1]).utf(((String) a[1]).toLowerCase())
                    .i(((Integer) a[2]).intValue()).s(1).s(10).s(-1).s(10).s(10).s(10).b(0);
            for (int st = 0; st < 3; st++) {
                for (int k = 0; k < 12; k++) {
                    o.b(24 + i);
                }
            }
            o.b(((Integer) a[3]).intValue()).s(0).s(-1).s(-1);
        }
        o.b(GOODS.length);
        for (Object[] g : GOODS) {
            o.s(((Integer) g[0]).intValue()).s(-1).b(1).b(1).utf((String) g[1]).s(0).s(0);
        }
        return o.b(0);
    }

    /** 54: the farm picture sheet, 128x64: one row of 8 frames per crop, then animals. */
    private synchronized byte[] sheet() {
        if (sheet == null) {
            int w = 128;
            int h = 64;
            int[] rgb = new int[w * h];
            int[] colors = {0xE07020, 0x40A040, 0x30A060, 0xA06030};
            for (int f = 0; f < FRAMES; f++) {
                int row = f / 8;
                int stage = f % 8;
                int color = colors[row % colors.length];
                int size = 4 + Math.min(stage, 5) * 2;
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
