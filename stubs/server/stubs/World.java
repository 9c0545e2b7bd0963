/*
 * STAND-IN GAME SERVER (not part of the program): the world part.
 *
 * Login (-100 -> -52, -4 / -5), the server states (-1), the maps and the players on them (50 entry, 51
 * arrival, 53 departure), what one player does relayed to the others on the same map (54 move, 55 chat,
 * 57 emote/action, -70 pet), and the world's small requests (player stats, friend invites, shop buys,
 * gifts, fishing; trades and duels are in Players), each answered from this file's own small data and the request.
 * Layouts: the client's MessageDispatcher / WorldHandler readers.
 */
package stubs;

import java.io.IOException;
import java.util.List;

import stubs.GameServer.Account;
import stubs.GameServer.Conn;
import stubs.GameServer.In;
import stubs.GameServer.Out;

final class World {

    /** Server states the client knows (MessageDispatcher case -1). */
    static final int STATE_MODE = 3, STATE_WORLD = 8, STATE_PARK = 9, STATE_FARM = 10, STATE_LOBBY = 11;

    /**
     * Where a player stands on first entering a map, in map units (a tile is 24), by map id: a walkable
     * tile near the middle of each level the client bundles (/a.clazz level = map id + 1); other maps use
     * the last row. Later entries keep the last position the player reported with 54. (Coming through a
     * door, the client places the player at the door itself.)
     */
    private static final int[][] SPAWNS = {
        // mapId, x, y
        {0, 372, 108}, {1, 156, 108}, {2, 156, 108}, {3, 156, 108}, {9, 372, 84}, {10, 300, 132},
        {11, 300, 108}, {12, 300, 108}, {13, 300, 108}, {17, 300, 84}, {20, 300, 132}, {21, 252, 84},
        {24, 492, 108}, {25, 324, 84},
        {-1, 132, 84},
    };

    /**
     * The item catalogue this server knows, as the client's bundled /data/catalog holds it:
     * {itemId, type (50 body, 10 hair, 20 top, 30 trousers, 40 face, -1 pet, 60/70 gifts), price, second price}.
     * Items of types 10..50 are worn one per type: buying one replaces the worn one.
     */
    private static final int[][] ITEMS = {
        {1, 50, 0, 0}, {2, 10, 100, 1}, {3, 20, 120, 1}, {4, 40, 0, 0}, {13, 30, 110, 1}, {14, 10, 300, 3},
        {15, 20, 500, 5}, {16, 30, 400, 4}, {17, -1, 800, 8}, {18, 60, 20, 0}, {19, 70, 50, 1},
    };
    private static final String[] ITEM_NAMES = {
        "Th\u00e2n", "T\u00f3c", "\u00c1o", "M\u1eb7t", "Qu\u1ea7n", "T\u00f3c d\u00e0i", "\u00c1o kho\u00e1c",
        "Qu\u1ea7n jean", "M\u00e8o", "B\u00e1nh m\u00ec", "Hoa h\u1ed3ng",
    };
    /** What the shop sells (items with a price). */
    static final int[] SHOP = {2, 3, 13, 14, 15, 16, 17, 18, 19};

    private final GameServer server;

    World(GameServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------------------------------------
    // Login

    /** Before login only the login request is understood. */
    boolean handleLogin(Conn c, int type, In in) throws IOException {
        if (type != -100) {
            return false;
        }
        // -100: utf userName; utf password   (MenuController.login)
        String name = in.readUTF().trim();
        String password = in.left() > 0 ? in.readUTF() : "";
        if (name.length() == 0 || name.length() > 20) {
            c.send(-5, new Out().utf("T\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7."));
            return true;
        }
        Account a = server.account(name, password);
        if (!a.password.equals(password)) {
            c.send(-5, new Out().utf("Sai m\u1eadt kh\u1ea9u."));
            return true;
        }
        Conn old = server.findOnline(a.id);
        if (old != null) {
            // One connection per account: the older one is dropped.
            old.send(-10, new Out().utf("T\u00e0i kho\u1ea3n \u0111\u0103ng nh\u1eadp n\u01a1i kh\u00e1c.").bool(true));
            old.close();
            server.closed(old);
        }
        c.account = a;
        c.state = -1;
        server.log(c + " logged in");
        c.send(-52, new Out().utf(a.name).int32(a.id));
        c.send(-4, playerRecord(a));
        return true;
    }

    /** -4: the player record MessageDispatcher reads at login. */
    private Out playerRecord(Account a) {
        Out o = new Out().int32(a.id).int8(a.items.size());
        for (Short id : a.items) {
            o.int16(id.shortValue());
        }
        o.int8(a.tier).int8(a.stats[0]).int8(a.stats[1]).int32(a.money)
                .int8(a.stats[2]).int8(a.stats[3]).int8(a.stats[4]).int8(a.stats[5]).int8(a.stats[6])
                .int32(a.currency2).int8(a.badge);
        for (Short id : a.items) {
            o.int8(kindOf(id.shortValue())).utf(itemName(id.shortValue()));
        }
        o.int16(a.priority);
        // notices {utf text; s value}: one per shop line, the value is the price
        o.int8(2).utf("Tin t\u1ee9c").int16(0).utf("Ch\u00e0o " + a.name).int16(1);
        // extra list {s id; utf text; s value}: the maps one can travel to
        o.int8(3).int16(9).utf("C\u00f4ng vi\u00ean").int16(0).int16(21).utf("Ph\u00f2ng ch\u01a1i").int16(0).int16(25).utf("N\u00f4ng tr\u1ea1i").int16(0);
        o.bool(true);
        return o;
    }

    /** The item's type (the kind byte of -4), 0 when unknown. */
    static int kindOf(int itemId) {
        int[] row = shopRow(itemId);
        return row == null ? 0 : row[1];
    }

    /** Gives an item: a worn type (10..50) replaces the one of the same type. */
    static void give(Account a, int itemId) {
        int type = kindOf(itemId);
        if (type >= 10 && type <= 50) {
            for (int i = 0; i < a.items.size(); i++) {
                if (kindOf(a.items.get(i).shortValue()) == type) {
                    a.items.set(i, Short.valueOf((short) itemId));
                    return;
                }
            }
        }
        a.items.add(Short.valueOf((short) itemId));
    }

    static String itemName(int itemId) {
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i][0] == itemId) {
                return ITEM_NAMES[i];
            }
        }
        return "V\u1eadt ph\u1ea9m " + itemId;
    }

    // ---------------------------------------------------------------------------------------------
    // States and maps

    /** Sends -1 state; leaving a map for a screen without one takes the player off the map. */
    void switchState(Conn c, int state) {
        if (c.seat != null) {
            server.rooms.leaveAll(c);
        }
        if (state == STATE_WORLD || state == STATE_MODE) {
            leaveMap(c);
        }
        c.state = state;
        c.send(-1, new Out().int8(state));
    }

    /** Takes a player off its map and tells the others there (53). */
    void leaveMap(Conn c) {
        c.houseVisit = null;
        if (c.mapId < 0) {
            return;
        }
        c.account.positions.put(Integer.valueOf(c.mapId), new short[] {c.x, c.y});
        Out gone = new Out().int32(c.account.id);
        int id = c.mapId;
        int slot = c.mapSlot;
        c.mapId = -1;
        c.mapSlot = -1;
        for (Conn other : server.onMap(id, slot)) {
            other.send(mapType(other, 53), gone);
        }
    }

    /** In the farm (state 10) moves and chat go as 76 / 77 instead of 54 / 55. */
    static int mapType(Conn to, int type) {
        if (to.state == STATE_FARM) {
            if (type == 54) {
                return 76;
            }
            if (type == 55) {
                return 77;
            }
        }
        return type;
    }

    /**
     * 50 request (b mapId; b dir; s w; s h): the player enters the map. Answer 50 b mapId; b slot; s x; s y;
     * ENTRIES to the player, 51 (and its position as 54) to the others there.
     */
    void joinMap(Conn c, int mapId, int slot) {
        short[] pos = c.account.positions.get(Integer.valueOf(mapId));
        if (pos == null) {
            pos = spawn(mapId);
        }
        List<Conn> here = place(c, mapId, slot, pos[0], pos[1]);
        Out o = new Out().int8(mapId).int8(slot).int16(c.x).int16(c.y);
        writeEntries(o, here);
        c.send(50, o);
        if (mapId == LOBBY_MAP) {
            server.rooms.sendRoomList(c);
        }
    }

    /** The lobby's map (state 11): joining it brings the room list. */
    static final int LOBBY_MAP = 21;

    /**
     * Puts the player on a map (a park map, or a house: House uses ids above 255) at x, y and tells the
     * others there: 51 arrival (not in the farm) and 54 (76 in the farm) with its position. Returns everyone there, the
     * player included.
     */
    List<Conn> place(Conn c, int mapId, int slot, int x, int y) {
        leaveMap(c);
        Account a = c.account;
        c.x = (short) x;
        c.y = (short) y;
        c.mapId = mapId;
        c.mapSlot = slot;
        List<Conn> here = server.onMap(mapId, slot);
        Out arrival = arrival(c);
        Out where = new Out().int32(a.id).int16(c.x).int16(c.y).int8(c.facing);
        for (Conn other : here) {
            if (other != c) {
                // in the farm (state 10) 51 is the catalogue's versions (FarmHandler): no arrival there
                if (other.state != STATE_FARM) {
                    other.send(51, arrival);
                }
                other.send(mapType(other, 54), where);
            }
        }
        server.log(c + " entered map " + mapId + "/" + slot + " with " + (here.size() - 1) + " others");
        return here;
    }

    static short[] spawn(int mapId) {
        for (int i = 0; i < SPAWNS.length; i++) {
            if (SPAWNS[i][0] == mapId || SPAWNS[i][0] == -1) {
                return new short[] {(short) SPAWNS[i][1], (short) SPAWNS[i][2]};
            }
        }
        return new short[] {132, 84};
    }

    /**
     * ENTRIES: b n {i id; utf name; b m; s×m items; s x; s y; b badgeId}×n; b×n order; b×n (100-petHealth);
     * s×n priority; b k {b kind; s itemId; i amount; s x; s y}×k; b e (0).
     */
    static void writeEntries(Out o, List<Conn> players) {
        o.int8(players.size());
        for (Conn p : players) {
            Account a = p.account;
            o.int32(a.id).utf(a.name).int8(a.items.size());
            for (Short id : a.items) {
                o.int16(id.shortValue());
            }
            o.int16(p.x).int16(p.y).int8(a.badge);
        }
        for (Conn p : players) {
            o.int8(p.facing);
        }
        for (int i = 0; i < players.size(); i++) {
            o.int8(30);
        }
        for (Conn p : players) {
            o.int16(p.account.priority);
        }
        o.int8(0);
        o.int8(0);
    }

    /** 51: i id; utf name; b n; s×n items; s x; s y; b badgeId; b (100-petHealth); s iconId. */
    static Out arrival(Conn c) {
        Account a = c.account;
        Out o = new Out().int32(a.id).utf(a.name).int8(a.items.size());
        for (Short id : a.items) {
            o.int16(id.shortValue());
        }
        return o.int16(c.x).int16(c.y).int8(a.badge).int8(30).int16(-1);
    }

    // ---------------------------------------------------------------------------------------------
    // Packets after login

    boolean handle(Conn c, int type, In in) throws IOException {
        Account a = c.account;
        switch (type) {
            case -11: {
                // b protocol version (ServerSender.sendLogin, right after -4): the world map opens.
                in.readByte();
                switchState(c, STATE_WORLD);
                return true;
            }
            case -70: {
                // b low byte of the player's id (sendSelect / sendAppearance): answer the pet's state
                // to everyone on the map, -70 i id; b (100 - hunger).
                in.readByte();
                Out o = new Out().int32(a.id).int8(30);
                if (c.mapId >= 0) {
                    server.toMap(c, -70, o, null);
                } else {
                    c.send(-70, o);
                }
                return true;
            }
            case 50: {
                // b mapId; b dir; s w; s h
                int mapId = in.readByte();
                in.readByte();
                if (mapId < 0) {
                    c.send(50, new Out().int8(mapId).int8(-1));
                    return true;
                }
                if (c.state != STATE_PARK && c.state != STATE_LOBBY && c.state != STATE_FARM) {
                    // a map entered from another state (a tile-map pick) counts as the park; no -1 is sent,
                    // since the client answers -1 9 with a 50 of its own
                    c.state = STATE_PARK;
                }
                joinMap(c, mapId, 1);
                return true;
            }
            case 54: {
                // s x; s y; b speed -> 54 i id; s x; s y; b speed to the others
                c.x = in.readShort();
                c.y = in.readShort();
                int facing = in.readByte();
                c.facing = (byte) (facing >= 0 && facing <= 2 ? facing : 0);
                if (c.mapId >= 0) {
                    Out o = new Out().int32(a.id).int16(c.x).int16(c.y).int8(facing);
                    for (Conn other : server.onMap(c.mapId, c.mapSlot)) {
                        if (other != c) {
                            other.send(mapType(other, 54), o);
                        }
                    }
                }
                return true;
            }
            case 55:
            case 77: {
                // utf text -> 55 (77 in the farm) i id; utf text to everyone on the map, the sender too
                String text = in.readUTF();
                Out o = new Out().int32(a.id).utf(text);
                if (c.mapId >= 0) {
                    for (Conn other : server.onMap(c.mapId, c.mapSlot)) {
                        other.send(mapType(other, 55), o);
                    }
                }
                return true;
            }
            case 57: {
                // s value (emote < 100, action + 100) -> 57 i id; b value to the others
                c.mode = in.readShort();
                if (c.mapId >= 0) {
                    server.toMap(c, 57, new Out().int32(a.id).int8(c.mode), c);
                }
                return true;
            }
            case -22: {
                // i id -> -22 i id; b×7 stats
                int id = in.readInt();
                Account target = server.findAccount(id);
                if (target != null) {
                    c.send(-22, new Out().int32(id).raw(target.stats));
                }
                return true;
            }
            case -21: {
                // i targetId: friend invitation -> -21 i fromId; utf name; utf message to the target
                int id = in.readInt();
                Conn target = server.findOnline(id);
                if (target == null) {
                    c.send(-9, new Out().utf("Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng c\u00f2n tr\u1ef1c tuy\u1ebfn."));
                } else {
                    target.send(-21, new Out().int32(a.id).utf(a.name).utf(a.name + " mu\u1ed1n k\u1ebft b\u1ea1n v\u1edbi b\u1ea1n."));
                }
                return true;
            }
            case -19: {
                // i id; bool accept: the answer to -21 -> -19 i id; utf name; bool clear; utf message to the asker
                int id = in.readInt();
                boolean yes = in.readBoolean();
                Account target = server.findAccount(id);
                if (target != null) {
                    if (yes) {
                        addFriend(a, target);
                        addFriend(target, a);
                    }
                    Conn targetConn = server.findOnline(id);
                    if (targetConn != null) {
                        targetConn.send(-19, new Out().int32(a.id).utf(a.name).bool(yes)
                                .utf(a.name + (yes ? " \u0111\u00e3 \u0111\u1ed3ng \u00fd k\u1ebft b\u1ea1n." : " t\u1eeb ch\u1ed1i k\u1ebft b\u1ea1n.")));
                    }
                }
                return true;
            }
            case -68: {
                // b option; i targetId -> -68 b option; i fromId to the target
                int option = in.readByte();
                int id = in.readInt();
                Conn target = server.findOnline(id);
                if (target != null) {
                    target.send(-68, new Out().int8(option).int32(a.id));
                    // an accepted invitation (option 1) brings the asker to the lobby, where -67 0 follows
                    target.invitedBy = a.id;
                    c.invitedBy = target.account.id;
                }
                return true;
            }
            case 58: {
                // i targetId; s itemId; b currency (1/2): give an item bought for the target ->
                // 58 i a; i b; s itemId; i newBalance; b currency to the map (or code -1 + text)
                int id = in.readInt();
                short itemId = in.readShort();
                int currency = in.readByte();
                Conn target = server.findOnline(id);
                int[] row = forSale(itemId);
                String error = null;
                if (target == null) {
                    error = "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng c\u00f2n tr\u1ef1c tuy\u1ebfn.";
                } else if (row == null) {
                    error = "V\u1eadt ph\u1ea9m kh\u00f4ng c\u00f3 b\u00e1n.";
                } else if (!pay(a, row, currency)) {
                    error = "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n.";
                }
                if (error != null) {
                    c.send(58, new Out().int32(a.id).int32(id).int16(-1).utf(error).int32(0).int8(0));
                    return true;
                }
                give(target.account, itemId);
                server.toMap(c, 58, new Out().int32(a.id).int32(id).int16(itemId).int32(balance(a, currency)).int8(currency), null);
                return true;
            }
            case -24: {
                // s itemId; b currency (1/2): buy for oneself -> -24 s itemId; i newBalance; b currency; utf message
                short itemId = in.readShort();
                int currency = in.readByte();
                int[] row = forSale(itemId);
                if (row == null || !pay(a, row, currency)) {
                    c.send(-24, new Out().int16(-1).utf(row == null ? "V\u1eadt ph\u1ea9m kh\u00f4ng c\u00f3 b\u00e1n." : "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    return true;
                }
                give(a, itemId);
                c.send(-24, new Out().int16(itemId).int32(balance(a, currency)).int8(currency).utf("B\u1ea1n \u0111\u00e3 mua " + itemName(itemId) + "."));
                return true;
            }
            case -38: {
                // s shopId: the detail of a shop line -> -38 s shopId; i money
                short shopId = in.readShort();
                c.send(-38, new Out().int16(shopId).int32(a.money));
                return true;
            }
            case 60: {
                // b cell: the pick of a 60 grid (ButtonGrid) -> -9
                int cell = in.readByte();
                c.send(-9, new Out().utf("B\u1ea1n \u0111\u00e3 ch\u1ecdn \u00f4 " + (cell + 1) + "."));
                return true;
            }
            case -80: {
                // i entryId: buy a shop entry (BuyConfirmAction) -> -38 s entryId; i money
                int id = in.readInt();
                int[] row = forSale(id);
                if (row == null || !pay(a, row, 1)) {
                    c.send(-9, new Out().utf(row == null ? "V\u1eadt ph\u1ea9m kh\u00f4ng c\u00f3 b\u00e1n." : "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                    c.send(-38, new Out().int16(-1));
                    return true;
                }
                give(a, id);
                c.send(-38, new Out().int16(id).int32(a.money));
                return true;
            }
            case -69: {
                // b id: an NPC entry (EntryAction; the house's visitors are House's) -> -9
                int id = in.readByte();
                c.send(-9, new Out().utf("Xin ch\u00e0o " + a.name + "! (" + id + ")"));
                return true;
            }
            case -96: {
                // refresh request -> -96
                c.send(-96);
                return true;
            }
            case 86: {
                // a fishing spot: 86 bool ok; the float shows for everyone (82 i id); a bite follows
                if (c.mapId < 0) {
                    c.send(86, new Out().bool(false).utf("Kh\u00f4ng c\u00e2u c\u00e1 \u1edf \u0111\u00e2y \u0111\u01b0\u1ee3c."));
                    return true;
                }
                server.toMap(c, 82, new Out().int32(a.id), null);
                c.send(86, new Out().bool(true));
                bite(c, ++c.fishSerial);
                return true;
            }
            case 84: {
                // bool; b n; b×n keys typed (1 left, 2 up, 3 right, 4 down; 0 = too slow) -> 84 i id; s value to
                // the map: the fish (an item id) when they match the bite's sequence, -1 when not
                in.readBoolean();
                int n = in.readByte();
                boolean right = c.fishCode != null && n == c.fishCode.length;
                for (int i = 0; i < n; i++) {
                    int k = in.readByte();
                    right &= c.fishCode != null && i < c.fishCode.length && c.fishCode[i] == k;
                }
                int value = right ? c.fishItem : -1;
                if (right) {
                    give(a, c.fishItem);
                }
                c.fishCode = null;
                server.toMap(c, 84, new Out().int32(a.id).int16(value), null);
                return true;
            }
            case 85: {
                // the catch closed -> 85 i id to the map; the float stays for the next bite
                server.toMap(c, 85, new Out().int32(a.id), null);
                if (c.mapId >= 0) {
                    bite(c, ++c.fishSerial);
                }
                return true;
            }
            case 82: {
                // fishing stopped: the float goes away for the others (85), no more bites
                c.fishSerial++;
                c.fishCode = null;
                server.toMap(c, 85, new Out().int32(a.id), c);
                return true;
            }
            case -67: {
                // s id: 0 in the lobby = "take me to the table of the player I was invited by"
                int id = in.readShort();
                if (id == 0 && c.invitedBy != -1) {
                    Conn host = server.findOnline(c.invitedBy);
                    c.invitedBy = -1;
                    if (host != null && host.seat != null) {
                        server.rooms.join(c, host.seat.table.room.id, host.account.id);
                    }
                    return true;
                }
                server.log(c + " asked for area " + id + " (no area data)");
                return true;
            }
            case -18: {
                sendFriends(c, a);
                return true;
            }
            // ---- MenuController
            case -101: {
                // b screen: 3/8/9/10/11 switch the state; another value is a level without a scene: 9
                int screen = in.readByte();
                switchState(c, screen == STATE_MODE || screen == STATE_WORLD || screen == STATE_PARK
                        || screen == STATE_FARM || screen == STATE_LOBBY ? screen : STATE_PARK);
                return true;
            }
            case -99:
            case -124:
                // back to the city map from the menu grid / character creation done
                switchState(c, STATE_WORLD);
                return true;
            case -102:
            case -95:
            case -62:
            case -119:
            case -122:
                // world choice, tab, sound toggle, retry, panel button: nothing to answer
                in.rest();
                return true;
            case -103: {
                // b mode of the state-3 choice: the room games' modes open the lobby
                int mode = in.readByte();
                c.lobbyMode = mode;
                // the room games' modes open the lobby, mode 1 the farm, the others the park
                switchState(c, mode == 21 || mode == 22 || mode == 3 || mode == 7 ? STATE_LOBBY : mode == 1 ? STATE_FARM : STATE_PARK);
                return true;
            }
            case -104: {
                // i channel; utf text: a player id = private tab (-6), else -50 to the others
                int channel = in.readInt();
                String text = in.readUTF();
                Conn target = server.findOnline(channel);
                if (target != null) {
                    target.send(-6, new Out().int32(a.id).utf(a.name).utf(text));
                } else {
                    Out o = new Out().utf(a.name + ": " + text).int8(channel);
                    for (Conn other : server.online()) {
                        if (other != c) {
                            other.send(-50, o);
                        }
                    }
                }
                return true;
            }
            case -105: {
                int channel = in.readInt();
                server.log("report from " + c + " on channel " + channel + ": " + in.readUTF());
                return true;
            }
            case -106: {
                // i targetId; utf text -> -6 to the target
                int id = in.readInt();
                String text = in.readUTF();
                Conn target = server.findOnline(id);
                if (target != null) {
                    target.send(-6, new Out().int32(a.id).utf(a.name).utf(text));
                }
                return true;
            }
            case -107: {
                // utf userName; utf text -> -6 to that user, or -9 when unknown / offline
                String name = in.readUTF();
                String text = in.readUTF();
                Account target = server.accounts.get(name.toLowerCase());
                Conn targetConn = target == null ? null : server.findOnline(target.id);
                if (targetConn == null) {
                    c.send(-9, new Out().utf("Kh\u00f4ng t\u00ecm th\u1ea5y " + name + " tr\u1ef1c tuy\u1ebfn."));
                } else {
                    targetConn.send(-6, new Out().int32(a.id).utf(a.name).utf(text));
                }
                return true;
            }
            case -109: {
                // i playerId -> 34 profile
                int id = in.readInt();
                Account target = server.findAccount(id);
                if (target == null) {
                    c.send(34, new Out().int32(-1));
                } else {
                    c.send(34, new Out().int32(target.id).utf(target.name).int32(target.money).int16(0).int32(target.exp).int32(target.wins).int32(target.losses).int32(target.wins).int32(target.losses));
                }
                return true;
            }
            case -110: {
                // i unitId -> -22 stats
                int id = in.readInt();
                Account target = server.findAccount(id);
                if (target != null) {
                    c.send(-22, new Out().int32(id).raw(target.stats));
                }
                return true;
            }
            case -111: {
                // b kind; utf text (phone / code form) -> -9
                in.readByte();
                String text = in.readUTF();
                c.send(-9, new Out().utf("\u0110\u00e3 nh\u1eadn: " + text));
                return true;
            }
            case -113: {
                // s itemId; b mode: the item on oneself -> -48 i id; s itemId to the map
                short itemId = in.readShort();
                in.readByte();
                Out o = new Out().int32(a.id).int16(itemId);
                if (c.mapId >= 0) {
                    server.toMap(c, -48, o, null);
                } else {
                    c.send(-48, o);
                }
                return true;
            }
            case -114: {
                // b flag (1 give, 0 use); i targetId; s itemId -> 58 to both players
                int flag = in.readByte();
                int id = in.readInt();
                short itemId = in.readShort();
                Conn target = server.findOnline(id);
                Short item = Short.valueOf(itemId);
                if (target == null || !a.items.contains(item)) {
                    c.send(58, new Out().int32(a.id).int32(id).int16(-1).utf("Kh\u00f4ng th\u1ec3 d\u00f9ng v\u1eadt ph\u1ea9m n\u00e0y.").int32(0).int8(0));
                    return true;
                }
                if (flag == 1) {
                    a.items.remove(item);
                    target.account.items.add(item);
                }
                Out o = new Out().int32(a.id).int32(id).int16(itemId).int32(a.money).int8(0);
                c.send(58, o);
                target.send(58, o);
                return true;
            }
            case -115: {
                // utf old; utf new -> -9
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
            case -116: {
                // s id: a notice entry -> -9 its text
                int id = in.readShort();
                c.send(-9, new Out().utf(id == 0 ? "Ch\u00e0o m\u1eebng " + a.name + "!" : "M\u1ee5c " + id + "."));
                return true;
            }
            case -117: {
                // i targetId; b menuType; b index; s optionId: the pick of a -59 menu
                int target = in.readInt();
                int menuType = in.readByte();
                int index = in.readByte();
                int option = in.left() >= 2 ? in.readShort() : 0;
                server.log(c + " chose option " + index + " (" + option + ") of menu " + menuType + " for " + target);
                return true;
            }
            case -118: {
                // i stage; b slot; i level -> -81 utf "stage-slot-level"; the players of that stage
                int stage = in.readInt();
                int slot = in.readByte();
                int level = in.readInt();
                List<Conn> all = server.online();
                Out o = new Out().utf(stage + "-" + slot + "-" + level).utf("X\u1ebfp h\u1ea1ng").int32(a.id).int8(1).int8(0).int16(all.size());
                for (Conn p : all) {
                    o.int8(0).int32(p.account.id).int16(-1).utf(p.account.name).utf(p.account.exp + " \u0111i\u1ec3m");
                }
                o.int8(0);
                c.send(-81, o);
                return true;
            }
            case -120: {
                // s itemId; s sweep (0..180): the reward wheel -> -64 with three rewards, computed from the sweep
                short itemId = in.readShort();
                int sweep = in.readShort();
                int money = 100 * (1 + Math.abs(sweep) % 10);
                int exp = 1 + Math.abs(sweep) / 20;
                int item = FISH[Math.abs(sweep + itemId) % FISH.length];
                a.money += money;
                a.exp += exp;
                give(a, item);
                c.send(-64, new Out().int32(a.id).int16(sweep).int8(3).int8(2).int32(money).int8(3).int32(exp).int8(1).int16(item).int8(-1));
                return true;
            }
            case -121: {
                // b kind; utf text: the map side menu. 6 -> the top-up list (-23, every payment kind; the
                // client's billing stand-in answers unpaid), other kinds -> a -58 message panel
                int kind = in.readByte();
                String text = in.readUTF();
                if (kind == 6) {
                    // {utf title; utf command; utf (skipped); utf code}: an SMS row (the account tag), a scratch
                    // card row, a server-code row and two plain request rows (Pages answers them)
                    c.send(-23, new Out()
                            .utf("N\u1ea1p qua tin nh\u1eafn").utf("#account#NAP #user#").utf("").utf("8x77")
                            .utf("N\u1ea1p th\u1ebb c\u00e0o").utf("napthe:VT").utf("").utf("VT")
                            .utf("M\u00e3 m\u00e1y ch\u1ee7").utf("ServerNap:SV1").utf("").utf("SV1")
                            .utf("Nh\u1eadn qu\u00e0 h\u00e0ng ng\u00e0y").utf("qua").utf("").utf("GIFT")
                            .utf("N\u1ea1p qua trang web").utf("web").utf("").utf("WEB"));
                    return true;
                }
                c.send(-58, new Out().int8(0).utf("Th\u00f4ng tin")
                        .utf(text.length() > 0 ? text : "Ch\u00e0o " + a.name + ". H\u00f4m nay c\u00f3 " + server.online().size() + " ng\u01b0\u1eddi ch\u01a1i."));
                return true;
            }
            case -91: {
                // utf code: a plain request of the top-up list (not a payment) -> -9
                String code = in.readUTF();
                c.send(-9, new Out().utf("Y\u00eau c\u1ea7u " + code + " \u0111\u00e3 \u0111\u01b0\u1ee3c ghi nh\u1eadn."));
                return true;
            }
            case -76: {
                // utf code: sent only after the client's billing stand-in answered paid (a test's own setting)
                String code = in.readUTF();
                a.money += 1000;
                c.send(-33, new Out().int32(1000).int8(1));
                c.send(-9, new Out().utf("N\u1ea1p m\u00e3 " + code + " th\u00e0nh c\u00f4ng."));
                return true;
            }
            case -125:
            case -126:
            case -127:
            case -128: {
                // a shop page / main / category / stage -> -78 picker of the shop (type 1: with the price);
                // pages 2 and 3 (letters, settings) are Pages'
                int page = type == -126 ? 0 : type == -125 ? in.readShort() : in.readByte();
                if (type == -125 && page == 1) {
                    // page 1 is the friends tab of the world menu (WorldMapScreen.openTab 1): the friend list
                    sendFriends(c, a);
                    return true;
                }
                Out o = new Out().int8(1).int32(a.id).int8(page).utf("C\u1eeda h\u00e0ng").int16(SHOP.length);
                for (int id : SHOP) {
                    int[] row = shopRow(id);
                    o.int16(id).utf(itemName(id)).utf(row[2] + " xu / " + row[3] + " l\u01b0\u1ee3ng");
                }
                c.send(-78, o);
                return true;
            }
            case -78: {
                // i targetId; b mode; s index: the row picked in the shop's -78 picker (a row with details
                // answers its index): buy that item with money
                in.readInt();
                in.readByte();
                int index = in.readShort();
                short itemId = (short) (index >= 0 && index < SHOP.length ? SHOP[index] : -1);
                int[] row = forSale(itemId);
                if (row == null || !pay(a, row, 1)) {
                    c.send(-24, new Out().int16(-1).utf(row == null ? "V\u1eadt ph\u1ea9m kh\u00f4ng c\u00f3 b\u00e1n." : "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n."));
                } else {
                    give(a, itemId);
                    c.send(-24, new Out().int16(itemId).int32(a.money).int8(1).utf("B\u1ea1n \u0111\u00e3 mua " + itemName(itemId) + "."));
                }
                return true;
            }
            case -77: {
                // i targetId; b type; b index: the answer to a -77 choice
                int target = in.readInt();
                int choiceType = in.readByte();
                int index = in.readByte();
                server.log(c + " answered choice " + choiceType + " for " + target + " with " + index);
                return true;
            }
            case -75: {
                // b textType; utf text; [i target]: the answer to a -60 prompt (mode 0 is the house's rename)
                int mode = in.readByte();
                String text = in.readUTF();
                if (mode == 1 && in.left() >= 4) {
                    in.readInt();
                }
                c.send(-9, new Out().utf("\u0110\u00e3 nh\u1eadn: " + text));
                return true;
            }
            default:
                return false;
        }
    }

    static final String FRIEND_KEY = "friendlist";

    /** The fish that bite, in turn. */
    private static final int[] FISH = {18, 19};

    /**
     * A bite 3..6 s later: 87 i id; b 2 (a locked float) to the others and 91 i id; s fish; s ms per key;
     * b n {s len; png} the arrows to type, to the player.
     */
    private void bite(final Conn c, final int serial) {
        server.schedule(3000 + server.random.nextInt(3000), new Runnable() {
            public void run() {
                if (c.fishSerial != serial || c.account == null || c.mapId < 0 || c.socket.isClosed()) {
                    return;
                }
                int n = 3 + server.random.nextInt(3);
                c.fishCode = new int[n];
                c.fishItem = FISH[server.random.nextInt(FISH.length)];
                Out o = new Out().int32(c.account.id).int16(c.fishItem).int16(1500).int8(n);
                for (int i = 0; i < n; i++) {
                    c.fishCode[i] = 1 + server.random.nextInt(4);
                    byte[] png = arrow(c.fishCode[i]);
                    o.int16(png.length).raw(png);
                }
                for (Conn other : server.onMap(c.mapId, c.mapSlot)) {
                    if (other != c) {
                        other.send(87, new Out().int32(c.account.id).int8(2));
                    }
                }
                c.send(91, o);
            }
        });
    }

    private static final byte[][] ARROWS = new byte[5][];

    /** A 16x16 arrow PNG: 1 left, 2 up, 3 right, 4 down. */
    static synchronized byte[] arrow(int dir) {
        if (ARROWS[dir] == null) {
            int[] rgb = new int[16 * 16];
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    // an arrow pointing up, turned for the other directions
                    int u = x;
                    int v = y;
                    if (dir == 1) {
                        u = y;
                        v = x;
                    } else if (dir == 3) {
                        u = y;
                        v = 15 - x;
                    } else if (dir == 4) {
                        v = 15 - y;
                    }
                    boolean head = v < 8 && Math.abs(u - 8) <= v;
                    boolean shaft = v >= 8 && v < 15 && Math.abs(u - 8) <= 2;
                    rgb[y * 16 + x] = head || shaft ? 0xFFFFFF : 0x2060C0;
                }
            }
            ARROWS[dir] = House.png(16, 16, rgb);
        }
        return ARROWS[dir];
    }

    /**
     * The friend list (answer to -18 and to -125 page 1) -> -81 utf "friendlist"; blob: utf label; i senderId;
     * b code 1; b mask; s n {b m; s×m items; i id; s iconId; utf name; utf note}; b nOpt {b flag; utf name}
     * (the row actions, Players). The rows are the friends -19 accept added.
     */
    void sendFriends(Conn c, Account a) throws IOException {
        Out o = new Out().utf(FRIEND_KEY).utf("B\u1ea1n b\u00e8").int32(a.id).int8(1).int8(0).int16(a.friends.size());
        for (Integer id : a.friends) {
            Account friend = server.findAccount(id.intValue());
            Conn friendConn = server.findOnline(id.intValue());
            o.int8(friend.items.size());
            for (Short item : friend.items) {
                o.int16(item.shortValue());
            }
            o.int32(friend.id).int16(-1).utf(friend.name).utf(friendConn == null ? "Ngo\u1ea1i tuy\u1ebfn" : "Tr\u1ef1c tuy\u1ebfn");
        }
        Players.friendOptions(o);
        c.send(-81, o);
    }

    private static void addFriend(Account a, Account friend) {
        Integer id = Integer.valueOf(friend.id);
        if (!a.friends.contains(id)) {
            a.friends.add(id);
        }
    }

    /** The catalogue row of an item {id, type, price, second price}, or null. */
    static int[] shopRow(int itemId) {
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i][0] == itemId) {
                return ITEMS[i];
            }
        }
        return null;
    }

    /** The row of an item the shop sells, or null. */
    static int[] forSale(int itemId) {
        for (int id : SHOP) {
            if (id == itemId) {
                return shopRow(id);
            }
        }
        return null;
    }

    /** Takes the price in the chosen currency (1 money, 2 the second currency); false if it is short. */
    static boolean pay(Account a, int[] row, int currency) {
        if (currency == 2) {
            if (a.currency2 < row[3]) {
                return false;
            }
            a.currency2 -= row[3];
            return true;
        }
        if (a.money < row[2]) {
            return false;
        }
        a.money -= row[2];
        return true;
    }

    static int balance(Account a, int currency) {
        return currency == 2 ? a.currency2 : a.money;
    }
}
