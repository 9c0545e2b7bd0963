/*
 * STAND-IN GAME SERVER (not part of the program): the rooms and their tables.
 *
 * The lobby (state 11) lists rooms, one per table game; each room has tables; a table has seats, an
 * owner, a stake, ready flags and, while playing, a Games.Game. Room-level packets (join, leave, ready,
 * start, chat, stake, kick, owner) are answered here; the game packets of a playing table go to its game.
 * Where a game needs another player and no second client sits down, the server seats a plain bot (a
 * Member without a connection) whose turns Games plays by the game's rules. Every table packet starts with RH = b roomId; b tableId.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.GameServer.Account;
import stubs.GameServer.Conn;
import stubs.GameServer.In;
import stubs.GameServer.Out;

final class Rooms {

    /** Game kinds as the client's Client.installGame numbers them (the game byte of 101). */
    static final int TIENLEN = 0, PHOM = 1, CARO = 2, XIANGQI = 3, GEM = 4, BAUCUA = 5;
    static final String[] GAME_NAMES = {
        "Ti\u1ebfn l\u00ean", "Ph\u1ecfm", "C\u1edd caro", "C\u1edd t\u01b0\u1edbng", "\u0110\u1ea5u ng\u1ecdc", "B\u1ea7u cua",
    };
    static final int[] SEATS = {4, 4, 2, 2, 2, 5};
    /**
     * The room ids start at 1: a room header (room, table) then never looks like the first two bytes of
     * a player id, which the world packets of the lobby map start with.
     */
    static final int FIRST_ROOM = 1;
    /** The room level (RoomScreen.loadScene loads scene + 1): it needs a tile-102 seat per player. */
    static final int SCENE = Integer.getInteger("stub.roomScene", 65).intValue();
    static final int TABLES_PER_ROOM = 6;
    /** Ms a lone player waits for a second client before a bot sits down. */
    static final long BOT_DELAY = 1500;

    /** Someone at a table: a connected player or a bot. */
    static final class Member {
        final Conn conn;
        final int id;
        final String name;
        int money;
        int xp;
        boolean ready;

        Member(Conn conn) {
            this.conn = conn;
            this.id = conn.account.id;
            this.name = conn.account.name;
            this.money = conn.account.money;
            this.xp = conn.account.exp;
        }

        Member(int id, String name) {
            this.conn = null;
            this.id = id;
            this.name = name;
            this.money = 100000;
            this.xp = 150;
        }

        boolean isBot() {
            return conn == null;
        }

        /** Money and experience won or lost at the table. */
        void pay(int money, int xp) {
            this.money += money;
            this.xp = Math.max(0, this.xp + xp);
            if (conn != null) {
                Account a = conn.account;
                a.money += money;
                a.exp = this.xp;
            }
        }
    }

    static final class Room {
        final int id;
        final int game;
        final Table[] tables = new Table[TABLES_PER_ROOM];

        Room(int id, int game) {
            this.id = id;
            this.game = game;
            for (int i = 0; i < tables.length; i++) {
                tables[i] = new Table(this, i);
            }
        }
    }

    static final class Table {
        final Room room;
        final int id;
        final Member[] seats;
        int ownerId = -1;
        int stake = 1000;
        String password = "";
        Games.Game game;
        /** Bumped whenever the table changes hands or a game ends, so stale timers do nothing. */
        int generation;
        /** The winner of the table's last game (Tien len: it leads the next), or -1. */
        int lastWinner = -1;

        Table(Room room, int id) {
            this.room = room;
            this.id = id;
            this.seats = new Member[SEATS[room.game]];
        }

        int count() {
            int n = 0;
            for (Member m : seats) {
                if (m != null) {
                    n++;
                }
            }
            return n;
        }

        int humans() {
            int n = 0;
            for (Member m : seats) {
                if (m != null && !m.isBot()) {
                    n++;
                }
            }
            return n;
        }

        int indexOf(int id) {
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] != null && seats[i].id == id) {
                    return i;
                }
            }
            return -1;
        }

        Member member(int id) {
            int i = indexOf(id);
            return i < 0 ? null : seats[i];
        }

        boolean playing() {
            return game != null && !game.over;
        }

        /** A payload starting with this table's RH. */
        Out out() {
            return new Out().int8(room.id).int8(id);
        }

        void send(int type, Out o) {
            for (Member m : seats) {
                if (m != null && m.conn != null) {
                    m.conn.send(type, o);
                }
            }
        }

        void sendTo(Member m, int type, Out o) {
            if (m != null && m.conn != null) {
                m.conn.send(type, o);
            }
        }
    }

    static final class Seat {
        final Table table;
        final Member member;

        Seat(Table table, Member member) {
            this.table = table;
            this.member = member;
        }
    }

    final GameServer server;
    final List<Room> rooms = new ArrayList<Room>();
    /** Joiners asked for a table's password (-60), and the table each was asked for. */
    private final java.util.Map<Conn, Table> asked = new java.util.HashMap<Conn, Table>();
    private int nextBotId = 1500000001;

    Rooms(GameServer server) {
        this.server = server;
        for (int game = 0; game < GAME_NAMES.length; game++) {
            rooms.add(new Room(FIRST_ROOM + game, game));
        }
    }

    Room room(int id) {
        for (Room room : rooms) {
            if (room.id == id) {
                return room;
            }
        }
        return null;
    }

    /** -83 the room list of the lobby: b n {s roomId; utf text; s players seated}. */
    void sendRoomList(Conn c) {
        Out o = new Out().int8(rooms.size());
        for (Room room : rooms) {
            int players = 0;
            for (Table t : room.tables) {
                players += t.humans();
            }
            o.int16(room.id).utf(GAME_NAMES[room.game] + " (" + players + ")").int16(players);
        }
        c.send(-83, o);
    }

    /**
     * -112 i roomId; i targetId (-1 none): sit at the target's table, a table with someone waiting
     * (an open one before one with a password), or an empty one. A table with a password asks the
     * joiner for it first.
     */
    void join(Conn c, int roomId, int targetId) {
        Room room = room(roomId);
        if (room == null) {
            refuse(c, "Ph\u00f2ng kh\u00f4ng c\u00f3.");
            return;
        }
        Table pick = null;
        Conn target = targetId == -1 ? null : server.findOnline(targetId);
        if (target != null && target.seat != null && target.seat.table.room == room) {
            pick = target.seat.table;
        }
        for (int pass = 0; pass < 3 && pick == null; pass++) {
            for (Table t : room.tables) {
                boolean waiting = t.humans() > 0 && t.humans() < t.seats.length && !t.playing();
                if (pass == 0 ? waiting && t.password.length() == 0 : pass == 1 ? waiting : t.humans() == 0) {
                    pick = t;
                    break;
                }
            }
        }
        if (pick != null && locked(pick)) {
            // -60 i target; b 1 (the target comes back); utf prompt; b max length: answered with -75
            asked.put(c, pick);
            c.send(-60, new Out().int32(key(pick)).int8(1).utf("M\u1eadt kh\u1ea9u c\u1ee7a b\u00e0n " + (pick.id + 1) + ":").int8(12));
            return;
        }
        if (pick == null || !sit(c, pick, "")) {
            refuse(c, "Kh\u00f4ng c\u00f2n ch\u1ed7 ng\u1ed3i.");
        }
    }

    static boolean locked(Table t) {
        return t.password.length() > 0 && t.humans() > 0;
    }

    /** The target id a table's password prompt carries. */
    static int key(Table t) {
        return t.room.id << 8 | t.id;
    }

    /** -75 b 1; utf password; i target: the answer to the password prompt of join. */
    private boolean answer(Conn c, In in) throws IOException {
        Table t = asked.get(c);
        in.mark(0);
        int mode = in.readByte();
        String password = in.readUTF();
        if (mode != 1 || in.left() < 4 || in.readInt() != key(t)) {
            in.reset();
            return false;
        }
        asked.remove(c);
        if (locked(t) && !t.password.equals(password)) {
            server.log(c + " gave a wrong password for table " + t.room.id + "/" + t.id);
            refuse(c, "Sai m\u1eadt kh\u1ea9u, b\u1ea1n kh\u00f4ng v\u00e0o \u0111\u01b0\u1ee3c b\u00e0n.");
        } else if (!sit(c, t, password)) {
            refuse(c, "Kh\u00f4ng c\u00f2n ch\u1ed7 ng\u1ed3i.");
        }
        return true;
    }

    /** A refused join: 108 utf (no RH), and the lobby's room list again, as the client closed it to join. */
    void refuse(Conn c, String text) {
        c.send(108, new Out().utf(text));
        if (c.mapId == World.LOBBY_MAP) {
            sendRoomList(c);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Packets

    boolean handle(Conn c, int type, In in) throws IOException {
        if (type == -112) {
            // MenuController.joinRoom: i roomId; i targetId
            int roomId = in.readInt();
            int targetId = in.readInt();
            join(c, roomId, targetId);
            return true;
        }
        if (type == -75 && asked.containsKey(c)) {
            return answer(c, in);
        }
        Seat seat = c.seat;
        if (seat == null) {
            return false;
        }
        if (type == -18 && seat.table.playing() && seat.table.game instanceof Games.Gem) {
            // the gem board's end of turn may come as the RH-less -18 (GemBoard's sendCancel)
            ((Games.Gem) seat.table.game).endTurn(seat.member);
            return true;
        }
        // Table packets carry RH; one for another table is not ours.
        if (in.left() < 2) {
            return false;
        }
        in.mark(2);
        int roomId = in.readByte();
        int tableId = in.readByte();
        Table t = seat.table;
        if (roomId != t.room.id || tableId != t.id) {
            in.reset();
            return false;
        }
        Member m = seat.member;
        if (t.playing() && t.game.onPacket(m, type, in)) {
            return true;
        }
        switch (type) {
            case 9: {
                // chat: utf -> every other player at the table
                chat(t, m, in.readUTF());
                return true;
            }
            case 16: {
                // ready: bool
                setReady(t, m, in.readBoolean());
                return true;
            }
            case 19: {
                // stake: i value (owner only)
                int value = in.readInt();
                if (m.id == t.ownerId && !t.playing() && value > 0) {
                    t.stake = value;
                    for (Member x : t.seats) {
                        if (x != null && x.id != t.ownerId) {
                            x.ready = false;
                        }
                    }
                    stakeChanged(t);
                    // the bots accept any stake
                    for (Member x : t.seats) {
                        if (x != null && x.isBot()) {
                            setReady(t, x, true);
                        }
                    }
                }
                return true;
            }
            case 18: {
                // password: utf (owner only)
                String newPassword = in.readUTF();
                if (m.id == t.ownerId) {
                    t.password = newPassword;
                    notice(t, m, newPassword.length() == 0 ? "B\u00e0n kh\u00f4ng c\u00f2n m\u1eadt kh\u1ea9u." : "B\u00e0n \u0111\u00e3 \u0111\u1eb7t m\u1eadt kh\u1ea9u.");
                }
                return true;
            }
            case 20: {
                // start (owner; everyone else ready)
                start(t, m);
                return true;
            }
            case 56: {
                // b room: leave the table (BackAction / LeaveTableAction)
                in.rest();
                leave(c);
                return true;
            }
            case 101: {
                // kick: i playerId (owner only, not while playing)
                Member kicked = t.member(in.readInt());
                if (m.id == t.ownerId && kicked != null && kicked != m && !t.playing()) {
                    if (kicked.isBot()) {
                        t.seats[t.indexOf(kicked.id)] = null;
                        t.sendTo(kicked, 103, t.out().int32(kicked.id));
                        left(t, kicked);
                    } else {
                        kicked.conn.send(108, t.out().utf("B\u1ea1n b\u1ecb m\u1eddi ra kh\u1ecfi b\u00e0n."));
                        leaveAll(kicked.conn);
                    }
                }
                return true;
            }
            case 102: {
                // hand over the owner's seat: i playerId
                Member newOwner = t.member(in.readInt());
                if (m.id == t.ownerId && newOwner != null && !t.playing()) {
                    t.ownerId = newOwner.id;
                    newOwner.ready = true;
                    ownerChanged(t);
                }
                return true;
            }
            case 103: {
                // a table option: b option
                int option = in.readByte();
                notice(t, m, "T\u00f9y ch\u1ecdn " + (option + 1) + ".");
                return true;
            }
            default:
                in.reset();
                return false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Table life

    /** Seats a player at a table (the first free seat); false if it is full or playing. */
    boolean sit(Conn c, Table t, String password) {
        leaveAll(c);
        if (t.password.length() > 0 && !t.password.equals(password) && t.humans() > 0) {
            return false;
        }
        int free = -1;
        for (int i = 0; i < t.seats.length && free < 0; i++) {
            if (t.seats[i] == null) {
                free = i;
            }
        }
        if (free < 0 && !t.playing()) {
            // a bot makes room for a person
            for (int i = 0; i < t.seats.length && free < 0; i++) {
                if (t.seats[i].isBot()) {
                    Member bot = t.seats[i];
                    t.seats[i] = null;
                    left(t, bot);
                    free = i;
                }
            }
        }
        if (free < 0) {
            return false;
        }
        Member m = new Member(c);
        t.seats[free] = m;
        c.seat = new Seat(t, m);
        if (t.ownerId == -1 || t.member(t.ownerId) == null || t.member(t.ownerId).isBot() && !t.playing()) {
            t.ownerId = m.id;
        }
        m.ready = m.id == t.ownerId;
        entered(t, m);
        if (t.humans() == 1 && t.count() == 1) {
            final Table table = t;
            final int generation = ++t.generation;
            server.schedule(BOT_DELAY, new Runnable() {
                public void run() {
                    if (table.generation == generation && table.count() == 1 && table.humans() == 1) {
                        seatBot(table);
                    }
                }
            });
        }
        return true;
    }

    private void seatBot(Table t) {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] == null) {
                Member bot = new Member(nextBotId++, "M\u00e1y " + (nextBotId % 100));
                bot.ready = true;
                t.seats[i] = bot;
                entered(t, bot);
                setReady(t, bot, true);
                return;
            }
        }
    }

    /** Takes a connection away from its table (leaving, logging out, joining another). */
    void leaveAll(Conn c) {
        asked.remove(c);
        Seat seat = c.seat;
        if (seat == null) {
            return;
        }
        c.seat = null;
        Table t = seat.table;
        int i = t.indexOf(seat.member.id);
        if (i >= 0) {
            t.seats[i] = null;
        }
        if (t.playing()) {
            t.game.left(seat.member);
        }
        left(t, seat.member);
        if (t.humans() == 0) {
            // only bots are left: the table empties
            for (int k = 0; k < t.seats.length; k++) {
                t.seats[k] = null;
            }
            t.ownerId = -1;
            t.game = null;
            t.password = "";
            t.generation++;
        } else if (seat.member.id == t.ownerId) {
            for (Member m : t.seats) {
                if (m != null && !m.isBot()) {
                    t.ownerId = m.id;
                    m.ready = true;
                    ownerChanged(t);
                    break;
                }
            }
        }
    }

    void leave(Conn c) {
        leaveAll(c);
    }

    void setReady(Table t, Member m, boolean ready) {
        m.ready = ready || m.id == t.ownerId;
        readyChanged(t, m);
        // a bot owner starts as soon as everyone is ready
        Member owner = t.member(t.ownerId);
        if (owner != null && owner.isBot() && allReady(t) && t.count() >= 2 && !t.playing()) {
            final Table table = t;
            final int generation = t.generation;
            server.schedule(1000, new Runnable() {
                public void run() {
                    if (table.generation == generation && !table.playing() && allReady(table)) {
                        start(table, table.member(table.ownerId));
                    }
                }
            });
        }
    }

    static boolean allReady(Table t) {
        for (Member m : t.seats) {
            if (m != null && !m.ready && m.id != t.ownerId) {
                return false;
            }
        }
        return true;
    }

    void start(Table t, Member by) {
        if (by == null || by.id != t.ownerId || t.playing()) {
            return;
        }
        if (t.count() < 2 || !allReady(t)) {
            notice(t, by, "Ch\u01b0a \u0111\u1ee7 ng\u01b0\u1eddi s\u1eb5n s\u00e0ng.");
            return;
        }
        t.generation++;
        t.game = Games.create(this, t);
        server.log("table " + t.room.id + "/" + t.id + " starts " + GAME_NAMES[t.room.game]);
        t.game.start();
    }

    /** A game ended: ready flags clear (the owner stays ready), bots get ready again. */
    void gameOver(Table t) {
        t.generation++;
        for (Member m : t.seats) {
            if (m != null) {
                m.ready = m.id == t.ownerId || m.isBot();
            }
        }
        for (Member m : t.seats) {
            if (m != null && m.isBot()) {
                setReady(t, m, true);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Room-level notices to the clients (their packet types come from the client's room handler)

    /** One seat of 101 / 102: i id; utf name; i money; i xp; s iconId; bool ready; b n; s×n items (i -1 = empty). */
    static void writeSeat(Out o, Member m, Table t) {
        if (m == null) {
            o.int32(-1);
            return;
        }
        o.int32(m.id).utf(m.name).int32(m.money).int32(m.xp).int16(-1).bool(m.ready || m.id == t.ownerId);
        List<Short> items = m.conn == null ? new ArrayList<Short>() : m.conn.account.items;
        o.int8(items.size());
        for (Short id : items) {
            o.int16(id.shortValue());
        }
    }

    /** 101 to the newcomer (the whole table), 102 to the others. */
    void entered(Table t, Member m) {
        server.log("table " + t.room.id + "/" + t.id + ": " + m.name + " sat down");
        if (m.conn != null) {
            // a seated player is off the lobby map, so its map packets do not reach the room handler
            server.world.leaveMap(m.conn);
            Out o = new Out().int8(t.room.id).int8(t.id).int8(t.room.game).int32(t.ownerId).int32(t.stake)
                    .utf(GAME_NAMES[t.room.game] + " - B\u00e0n " + (t.id + 1)).int8(SCENE).int8(t.seats.length);
            for (Member x : t.seats) {
                writeSeat(o, x, t);
            }
            m.conn.send(101, o);
        }
        Out join = t.out().int8(t.indexOf(m.id));
        writeSeat(join, m, t);
        for (Member x : t.seats) {
            if (x != null && x != m) {
                t.sendTo(x, 102, join);
            }
        }
    }

    /** 103 i id to everyone who was at the table, the leaver too (it goes back to the lobby). */
    void left(Table t, Member m) {
        server.log("table " + t.room.id + "/" + t.id + ": " + m.name + " left");
        Out o = t.out().int32(m.id);
        t.send(103, o);
        t.sendTo(m, 103, o);
    }

    void readyChanged(Table t, Member m) {
        t.send(104, t.out().int32(m.id).bool(m.ready));
    }

    void ownerChanged(Table t) {
        t.send(105, t.out().int32(t.ownerId));
    }

    void stakeChanged(Table t) {
        t.send(107, t.out().int32(t.stake));
    }

    /** 106 i id; utf text to the others (the sender shows its own bubble). */
    void chat(Table t, Member from, String text) {
        Out o = t.out().int32(from.id).utf(text);
        for (Member x : t.seats) {
            if (x != null && x != from) {
                t.sendTo(x, 106, o);
            }
        }
    }

    /** 108 RH; utf text to one player. */
    void notice(Table t, Member to, String text) {
        t.sendTo(to, 108, t.out().utf(text));
    }
}
