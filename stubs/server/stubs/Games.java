/*
 * STAND-IN GAME SERVER (not part of the program): the table games' rules, as the server side of each
 * game's client handler (TienLenHandler Tien len, NetworkHandler Caro / Xiangqi, ServerPacketHandler gem
 * duel, PacketHandler Bau cua). The server deals, checks each move against the rules, tells every seat,
 * keeps the turn and its timer, plays the bots' turns plainly by the same rules, and ends each game with
 * the game's result packet. Every packet of a table starts with RH (Table.out()).
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.GameServer.In;
import stubs.GameServer.Out;
import stubs.Rooms.Member;
import stubs.Rooms.Table;

final class Games {

    private Games() {
    }

    static Game create(Rooms rooms, Table table) {
        switch (table.room.game) {
            case Rooms.TIENLEN:
                return new TienLen(rooms, table);
            case Rooms.CARO:
                return new Caro(rooms, table);
            case Rooms.XIANGQI:
                return new Xiangqi(rooms, table);
            case Rooms.GEM:
                return new Gem(rooms, table);
            case Rooms.BAUCUA:
                return new BauCua(rooms, table);
            default:
                return new Phom(rooms, table);
        }
    }

    /** One game at one table. */
    abstract static class Game {
        final Rooms rooms;
        final Table table;
        boolean over;
        /** Bumped at each turn, so a turn timer set earlier does nothing. */
        int turnSerial;

        Game(Rooms rooms, Table table) {
            this.rooms = rooms;
            this.table = table;
        }

        abstract void start();

        /** A packet of this table (RH already read); false leaves it to the room level. */
        abstract boolean onPacket(Member m, int type, In in) throws IOException;

        /** A player left in the middle of the game. */
        void left(Member m) {
            if (table.count() < 2) {
                finish();
            }
        }

        void finish() {
            over = true;
            rooms.gameOver(table);
        }

        /** Runs later, only if this game is still the table's running game. */
        void later(long ms, final Runnable r) {
            rooms.server.schedule(ms, new Runnable() {
                public void run() {
                    if (!over && table.game == Game.this) {
                        r.run();
                    }
                }
            });
        }

        /** A turn timer: runs after ms unless another turn started meanwhile. */
        void turnTimer(long ms, final Runnable r) {
            final int serial = ++turnSerial;
            later(ms, new Runnable() {
                public void run() {
                    if (turnSerial == serial) {
                        r.run();
                    }
                }
            });
        }

        /** The seated members in seat order. */
        List<Member> members() {
            List<Member> seated = new ArrayList<Member>();
            for (Member m : table.seats) {
                if (m != null) {
                    seated.add(m);
                }
            }
            return seated;
        }

        /** The next seated member after id, in seat order, among those accepted. */
        Member next(int id, List<Member> among) {
            int i = table.indexOf(id);
            for (int k = 1; k <= table.seats.length; k++) {
                Member m = table.seats[(i + k + table.seats.length) % table.seats.length];
                if (m != null && among.contains(m)) {
                    return m;
                }
            }
            return null;
        }

        /** NetworkHandler's 37 (no RH): {b outcome 1/0/-1; i id; i xpDelta; i moneyDelta} per player. */
        void summary37(Member winner) {
            Out o = new Out();
            for (Member m : members()) {
                int outcome = winner == null ? 0 : m == winner ? 1 : -1;
                int xp = outcome == 1 ? 10 : outcome == 0 ? 3 : 0;
                int money = outcome == 1 ? table.stake : outcome == 0 ? 0 : -table.stake;
                m.pay(money, xp);
                o.int8(outcome).int32(m.id).int32(xp).int32(money);
            }
            table.send(37, o);
            finish();
        }
    }

    // =============================================================================================
    // Caro (Gomoku) 20x20: exactly five in a row, not blocked at both ends by the other's stones.

    static class Caro extends Game {
        static final int SIZE = 20;
        static final int SECONDS = 30;
        final int[][] board = new int[SIZE][SIZE];
        Member turn;
        int moves;

        Caro(Rooms rooms, Table table) {
            super(rooms, table);
        }

        void start() {
            for (int[] col : board) {
                Arrays.fill(col, -1);
            }
            List<Member> seated = members();
            turn = seated.get(rooms.server.random.nextInt(seated.size()));
            table.send(20, table.out().int8(seconds()).int32(turn.id));
            turnStarted();
        }

        void turnStarted() {
            final Member who = turn;
            if (who.isBot()) {
                later(900, new Runnable() {
                    public void run() {
                        if (turn == who) {
                            botMove();
                        }
                    }
                });
            }
            turnTimer((seconds() + 5) * 1000L, new Runnable() {
                public void run() {
                    table.send(23, table.out().int32(who.id).utf(who.name + " h\u1ebft gi\u1edd."));
                    summary37(other(who));
                }
            });
        }

        /** Seconds per move, sent in 20. */
        int seconds() {
            return SECONDS;
        }

        Member other(Member m) {
            for (Member x : members()) {
                if (x != m) {
                    return x;
                }
            }
            return null;
        }

        boolean onPacket(Member m, int type, In in) throws IOException {
            if (type == 21 || type == 22) {
                int a = in.readByte();
                int b = in.readByte();
                play(m, a, b, type == 22);
                return true;
            }
            return false;
        }

        /** A move: a, b = col, row (Xiangqi overrides). */
        void play(Member m, int col, int row, boolean claimsWin) {
            if (m != turn || col < 0 || row < 0 || col >= SIZE || row >= SIZE || board[col][row] != -1) {
                return;
            }
            board[col][row] = m.id;
            moves++;
            if (wins(col, row)) {
                table.send(22, table.out().int32(m.id).int8(col).int8(row));
                summary37(m);
                return;
            }
            Member next = other(m);
            table.send(21, table.out().int32(m.id).int8(col).int8(row).int32(next.id));
            if (moves == SIZE * SIZE) {
                table.send(23, table.out().int32(0).utf("H\u00f2a."));
                summary37(null);
                return;
            }
            turn = next;
            turnStarted();
        }

        boolean wins(int col, int row) {
            int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
            int me = board[col][row];
            for (int[] d : dirs) {
                int n = 1;
                int c = col + d[0];
                int r = row + d[1];
                while (in(c, r) && board[c][r] == me) {
                    n++;
                    c += d[0];
                    r += d[1];
                }
                boolean blockedEnd = in(c, r) && board[c][r] != -1;
                c = col - d[0];
                r = row - d[1];
                while (in(c, r) && board[c][r] == me) {
                    n++;
                    c -= d[0];
                    r -= d[1];
                }
                boolean blockedStart = in(c, r) && board[c][r] != -1;
                if (n == 5 && !(blockedStart && blockedEnd)) {
                    return true;
                }
            }
            return false;
        }

        static boolean in(int c, int r) {
            return c >= 0 && r >= 0 && c < SIZE && r < SIZE;
        }

        /** The bot: wins if it can, blocks the other's longest line, else builds its own. */
        void botMove() {
            int me = turn.id;
            int best = -1;
            int bestCol = SIZE / 2;
            int bestRow = SIZE / 2;
            for (int c = 0; c < SIZE; c++) {
                for (int r = 0; r < SIZE; r++) {
                    if (board[c][r] != -1 || !nearStone(c, r) && moves > 0) {
                        continue;
                    }
                    int score = lineScore(c, r, me) * 2 + lineScore(c, r, -2 - me) + rooms.server.random.nextInt(3);
                    if (score > best) {
                        best = score;
                        bestCol = c;
                        bestRow = r;
                    }
                }
            }
            play(turn, bestCol, bestRow, false);
        }

        boolean nearStone(int c, int r) {
            for (int dc = -2; dc <= 2; dc++) {
                for (int dr = -2; dr <= 2; dr++) {
                    if (in(c + dc, r + dr) && board[c + dc][r + dr] != -1) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** How long the lines through (c, r) would be for player id (or, as -2 - id, for anyone but id). */
        int lineScore(int c0, int r0, int id) {
            int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
            int total = 0;
            for (int[] d : dirs) {
                int n = 0;
                for (int s = -1; s <= 1; s += 2) {
                    int c = c0 + s * d[0];
                    int r = r0 + s * d[1];
                    int first = -1;
                    while (in(c, r) && board[c][r] != -1) {
                        int v = board[c][r];
                        if (first == -1) {
                            first = v;
                        }
                        if (v != first || (id >= 0 ? v != id : v == -2 - id)) {
                            break;
                        }
                        n++;
                        c += s * d[0];
                        r += s * d[1];
                    }
                }
                total += n >= 4 ? 1000 : n * n * n;
            }
            return total;
        }

        void left(Member m) {
            if (!over) {
                m.pay(-table.stake, 0);
                summary37(other(m));
            }
        }
    }

    // =============================================================================================
    // Xiangqi: the NetworkHandler moves of Caro, with from/to cells of the client's 16x16 board
    // (file 3..11, rank 3..12). The server keeps the position, checks each move with a move generator,
    // and its bot plays a legal move (a capture when it has one).

    static final class Xiangqi extends Caro {
        /** Piece codes as the client's Grid: side 8 (red) / 16 (black) + kind 0 king, 1 advisor, 2 elephant, 3 horse, 4 chariot, 5 cannon, 6 soldier. */
        final int[] sq = new int[256];
        Member red;
        int side;

        Xiangqi(Rooms rooms, Table table) {
            super(rooms, table);
        }

        void start() {
            // the table's owner plays red and moves first
            red = table.member(table.ownerId);
            if (red == null) {
                List<Member> seated = members();
                red = seated.get(rooms.server.random.nextInt(seated.size()));
            }
            turn = red;
            side = 8;
            int[] back = {4, 3, 2, 1, 0, 1, 2, 3, 4};
            for (int f = 0; f < 9; f++) {
                sq[cell(f, 0)] = 16 + back[f];
                sq[cell(f, 9)] = 8 + back[f];
            }
            sq[cell(1, 2)] = sq[cell(7, 2)] = 16 + 5;
            sq[cell(1, 7)] = sq[cell(7, 7)] = 8 + 5;
            for (int f = 0; f < 9; f += 2) {
                sq[cell(f, 3)] = 16 + 6;
                sq[cell(f, 6)] = 8 + 6;
            }
            table.send(20, table.out().int8(seconds()).int32(turn.id));
            turnStarted();
        }

        int seconds() {
            return 120;
        }

        /** File 0..8 from the left, rank 0..9 from black's side. */
        static int cell(int f, int r) {
            return (r + 3) * 16 + f + 3;
        }

        static boolean onBoard(int s) {
            int f = (s & 15) - 3;
            int r = (s >> 4) - 3;
            return f >= 0 && f < 9 && r >= 0 && r < 10;
        }

        static boolean inPalace(int s, int side) {
            int f = (s & 15) - 3;
            int r = (s >> 4) - 3;
            return f >= 3 && f <= 5 && (side == 8 ? r >= 7 : r <= 2);
        }

        static boolean ownHalf(int s, int side) {
            int r = (s >> 4) - 3;
            return side == 8 ? r >= 5 : r <= 4;
        }

        boolean onPacket(Member m, int type, In in) throws IOException {
            if (type == 21 || type == 22) {
                int from = in.readByte() & 0xFF;
                int to = in.readByte() & 0xFF;
                play(m, from, to, false);
                return true;
            }
            return false;
        }

        void play(Member m, int from, int to, boolean unused) {
            if (m != turn || !legal(side).contains(Integer.valueOf(from + to * 256))) {
                return;
            }
            sq[to] = sq[from];
            sq[from] = 0;
            moves++;
            int other = 24 - side;
            Member next = other(m);
            if (legal(other).isEmpty()) {
                table.send(22, table.out().int32(m.id).int8(from).int8(to));
                summary37(m);
                return;
            }
            table.send(21, table.out().int32(m.id).int8(from).int8(to).int32(next.id));
            if (moves >= 200) {
                table.send(23, table.out().int32(0).utf("H\u00f2a."));
                summary37(null);
                return;
            }
            side = other;
            turn = next;
            turnStarted();
        }

        void botMove() {
            List<Integer> legalMoves = legal(side);
            if (legalMoves.isEmpty()) {
                return;
            }
            int best = legalMoves.get(rooms.server.random.nextInt(legalMoves.size())).intValue();
            int bestValue = -1;
            int[] values = {100, 2, 2, 4, 9, 5, 1};
            for (Integer move : legalMoves) {
                int target = sq[move.intValue() >> 8];
                int v = target == 0 ? 0 : values[target & 7];
                if (v > bestValue) {
                    bestValue = v;
                    best = move.intValue();
                }
            }
            if (bestValue == 0) {
                best = legalMoves.get(rooms.server.random.nextInt(legalMoves.size())).intValue();
            }
            play(turn, best & 255, best >> 8, false);
        }

        /** Legal moves of a side (from + to * 256): pseudo-legal moves that leave its king safe and the kings not facing. */
        List<Integer> legal(int side) {
            List<Integer> out = new ArrayList<Integer>();
            for (int from = 0; from < 256; from++) {
                if ((sq[from] & 24) != side) {
                    continue;
                }
                for (int to : targets(from)) {
                    int saved = sq[to];
                    sq[to] = sq[from];
                    sq[from] = 0;
                    boolean ok = !inCheck(side);
                    sq[from] = sq[to];
                    sq[to] = saved;
                    if (ok) {
                        out.add(Integer.valueOf(from + to * 256));
                    }
                }
            }
            return out;
        }

        boolean inCheck(int side) {
            int king = -1;
            for (int s = 0; s < 256; s++) {
                if (sq[s] == side) {
                    king = s;
                }
            }
            if (king < 0) {
                return true;
            }
            // the kings may not face each other on an open file
            for (int s = king + (side == 8 ? -16 : 16); onBoard(s); s += side == 8 ? -16 : 16) {
                if (sq[s] != 0) {
                    if (sq[s] == 24 - side) {
                        return true;
                    }
                    break;
                }
            }
            int enemy = 24 - side;
            for (int s = 0; s < 256; s++) {
                if ((sq[s] & 24) == enemy) {
                    for (int to : targets(s)) {
                        if (to == king) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /** Pseudo-legal target cells of the piece on from. */
        List<Integer> targets(int from) {
            List<Integer> cells = new ArrayList<Integer>();
            int piece = sq[from];
            int side = piece & 24;
            int kind = piece & 7;
            int[] orth = {-16, 16, -1, 1};
            switch (kind) {
                case 0:
                    for (int d : orth) {
                        add(cells, from + d, side, inPalace(from + d, side));
                    }
                    break;
                case 1:
                    for (int d : new int[] {-17, -15, 15, 17}) {
                        add(cells, from + d, side, inPalace(from + d, side));
                    }
                    break;
                case 2:
                    for (int d : new int[] {-17, -15, 15, 17}) {
                        int eye = from + d;
                        int to = from + 2 * d;
                        add(cells, to, side, onBoard(eye) && sq[eye] == 0 && ownHalf(to, side));
                    }
                    break;
                case 3: {
                    int[][] horseMoves = {{-16, -33, -31}, {16, 31, 33}, {-1, -18, 14}, {1, -14, 18}};
                    for (int[] move : horseMoves) {
                        boolean free = onBoard(from + move[0]) && sq[from + move[0]] == 0;
                        add(cells, from + move[1], side, free);
                        add(cells, from + move[2], side, free);
                    }
                    break;
                }
                case 4:
                case 5:
                    for (int d : orth) {
                        int s = from + d;
                        while (onBoard(s) && sq[s] == 0) {
                            cells.add(Integer.valueOf(s));
                            s += d;
                        }
                        if (kind == 4) {
                            add(cells, s, side, true);
                        } else if (onBoard(s)) {
                            s += d;
                            while (onBoard(s) && sq[s] == 0) {
                                s += d;
                            }
                            if (onBoard(s) && (sq[s] & 24) == 24 - side) {
                                cells.add(Integer.valueOf(s));
                            }
                        }
                    }
                    break;
                default: {
                    int fwd = side == 8 ? -16 : 16;
                    add(cells, from + fwd, side, true);
                    if (!ownHalf(from, side)) {
                        add(cells, from - 1, side, true);
                        add(cells, from + 1, side, true);
                    }
                    break;
                }
            }
            return cells;
        }

        private void add(List<Integer> cells, int to, int side, boolean allowed) {
            if (allowed && onBoard(to) && (sq[to] & 24) != side) {
                cells.add(Integer.valueOf(to));
            }
        }
    }

    // =============================================================================================
    // Tien len: 52 cards (id = rank * 4 + suit, rank 0 = '3' .. 12 = '2'), 13 each; beat the table with
    // the same combination, higher; pass; the table clears when all others passed; first out wins.

    static final class TienLen extends Game {
        static final int SECONDS = 20;
        static final int SINGLE = 1, PAIR = 2, TRIPLE = 3, FOUR = 4, STRAIGHT = 5, PAIRS = 6;
        final java.util.Map<Member, List<Integer>> hands = new java.util.HashMap<Member, List<Integer>>();
        List<Member> players;
        int[] tableCards;
        Member tablePlayer;
        final List<Member> passed = new ArrayList<Member>();
        Member turn;

        TienLen(Rooms rooms, Table table) {
            super(rooms, table);
        }

        void start() {
            players = members();
            List<Integer> deck = new ArrayList<Integer>();
            for (int i = 0; i < 52; i++) {
                deck.add(Integer.valueOf(i));
            }
            Collections.shuffle(deck, rooms.server.random);
            int dealt = 0;
            Member lowest = null;
            int lowestCard = 99;
            for (Member m : players) {
                List<Integer> hand = new ArrayList<Integer>(deck.subList(dealt, dealt + 13));
                dealt += 13;
                Collections.sort(hand);
                hands.put(m, hand);
                if (hand.get(0).intValue() < lowestCard) {
                    lowestCard = hand.get(0).intValue();
                    lowest = m;
                }
            }
            Member lastWinner = table.member(table.lastWinner);
            turn = lastWinner != null && players.contains(lastWinner) ? lastWinner : lowest;
            for (Member m : players) {
                Out o = table.out().int8(SECONDS);
                for (Integer c : hands.get(m)) {
                    o.int8(c.intValue());
                }
                table.sendTo(m, 20, o.int32(turn.id));
            }
            // four 2s win at once
            for (final Member m : players) {
                if (hands.get(m).containsAll(Arrays.asList(48, 49, 50, 51))) {
                    later(1500, new Runnable() {
                        public void run() {
                            Out o = table.out().int32(m.id);
                            for (Integer c : hands.get(m)) {
                                o.int8(c.intValue());
                            }
                            table.send(53, o);
                            end(m);
                        }
                    });
                    return;
                }
            }
            turnStarted();
        }

        void turnStarted() {
            final Member who = turn;
            if (who.isBot()) {
                later(1200, new Runnable() {
                    public void run() {
                        if (turn == who) {
                            botTurn();
                        }
                    }
                });
            }
            turnTimer((SECONDS + 8) * 1000L, new Runnable() {
                public void run() {
                    pass(who);
                }
            });
        }

        boolean onPacket(Member m, int type, In in) throws IOException {
            switch (type) {
                case 53:
                    // the deal was received
                    return true;
                case 21: {
                    int n = in.readByte();
                    int[] cards = new int[Math.max(0, n)];
                    for (int i = 0; i < cards.length; i++) {
                        cards[i] = in.readByte();
                    }
                    play(m, cards);
                    return true;
                }
                case 49:
                    pass(m);
                    return true;
                default:
                    return false;
            }
        }

        void play(Member m, int[] cards) {
            if (m != turn) {
                return;
            }
            Arrays.sort(cards);
            List<Integer> hand = hands.get(m);
            boolean mine = cards.length > 0;
            for (int c : cards) {
                mine &= hand.contains(Integer.valueOf(c));
            }
            if (!mine || !beats(cards, tableCards)) {
                table.sendTo(m, 54, table.out().utf("B\u00e0i kh\u00f4ng h\u1ee3p l\u1ec7."));
                return;
            }
            for (int c : cards) {
                hand.remove(Integer.valueOf(c));
            }
            tableCards = cards;
            tablePlayer = m;
            passed.clear();
            Member next = hand.isEmpty() ? m : next(m.id, active());
            Out o = table.out().int32(m.id).int8(cards.length);
            for (int c : cards) {
                o.int8(c);
            }
            table.send(21, o.int32(next.id));
            if (hand.isEmpty()) {
                end(m);
                return;
            }
            turn = next;
            turnStarted();
        }

        /** Players still in the current trick (not passed). */
        List<Member> active() {
            List<Member> stillIn = new ArrayList<Member>();
            for (Member m : players) {
                if (!passed.contains(m) && table.indexOf(m.id) >= 0) {
                    stillIn.add(m);
                }
            }
            return stillIn;
        }

        void pass(Member m) {
            if (m != turn || over) {
                return;
            }
            if (tableCards == null) {
                // the lead cannot pass: its lowest card goes out
                play(m, new int[] {hands.get(m).get(0).intValue()});
                return;
            }
            passed.add(m);
            List<Member> stillIn = active();
            Member next = next(m.id, stillIn);
            boolean clear = next == null || next == tablePlayer || stillIn.size() <= 1;
            if (clear) {
                next = tablePlayer != null && table.indexOf(tablePlayer.id) >= 0 ? tablePlayer : next(m.id, members());
                tableCards = null;
                passed.clear();
            }
            table.send(49, table.out().int32(m.id).int32(next.id).bool(clear));
            turn = next;
            turnStarted();
        }

        void end(Member winner) {
            table.lastWinner = winner.id;
            List<Member> order = new ArrayList<Member>(players);
            order.remove(winner);
            Collections.sort(order, new java.util.Comparator<Member>() {
                public int compare(Member a, Member b) {
                    return size(a) - size(b);
                }
            });
            order.add(0, winner);
            for (Member m : order) {
                if (m != winner && size(m) > 0) {
                    Out o = table.out().int32(m.id).int8(size(m));
                    for (Integer c : hands.get(m)) {
                        o.int8(c.intValue());
                    }
                    table.send(50, o);
                }
            }
            int n = order.size();
            for (int rank = 0; rank < n; rank++) {
                Member m = order.get(rank);
                int money = rank == 0 ? table.stake * (n - 1) : -table.stake;
                int xp = rank == 0 ? 10 : 2;
                m.pay(money, xp);
                table.send(51, table.out().int32(m.id).int8(rank).int32(money).int32(xp));
            }
            finish();
        }

        int size(Member m) {
            List<Integer> hand = hands.get(m);
            return hand == null ? 0 : hand.size();
        }

        void left(Member m) {
            players.remove(m);
            if (players.size() < 2) {
                if (!players.isEmpty()) {
                    end(players.get(0));
                } else {
                    finish();
                }
            } else if (turn == m) {
                turn = next(m.id, active().isEmpty() ? players : active());
                tableCards = turn == tablePlayer ? null : tableCards;
                turnStarted();
            }
        }

        // ---- the rules

        static int rank(int c) {
            return c / 4;
        }

        /** The combination of sorted cards, or 0. */
        static int kind(int[] c) {
            int n = c.length;
            if (n == 0) {
                return 0;
            }
            if (n == 1) {
                return SINGLE;
            }
            boolean same = true;
            for (int i = 1; i < n; i++) {
                same &= rank(c[i]) == rank(c[0]);
            }
            if (same) {
                return n == 2 ? PAIR : n == 3 ? TRIPLE : n == 4 ? FOUR : 0;
            }
            if (n >= 3 && rank(c[n - 1]) < 12) {
                boolean run = true;
                for (int i = 1; i < n; i++) {
                    run &= rank(c[i]) == rank(c[i - 1]) + 1;
                }
                if (run) {
                    return STRAIGHT;
                }
            }
            if (n >= 6 && n % 2 == 0 && rank(c[n - 1]) < 12) {
                boolean pairs = true;
                for (int i = 0; i < n; i += 2) {
                    pairs &= rank(c[i]) == rank(c[i + 1]) && (i == 0 || rank(c[i]) == rank(c[i - 2]) + 1);
                }
                if (pairs) {
                    return PAIRS;
                }
            }
            return 0;
        }

        /** Whether cards (sorted) may go on the table (null = free lead). */
        static boolean beats(int[] cards, int[] tableCards) {
            int k = kind(cards);
            if (k == 0) {
                return false;
            }
            if (tableCards == null) {
                return true;
            }
            int tableKind = kind(tableCards);
            int top = cards[cards.length - 1];
            int tableTop = tableCards[tableCards.length - 1];
            if (k == tableKind && cards.length == tableCards.length) {
                return top > tableTop;
            }
            boolean twoSingle = tableKind == SINGLE && rank(tableTop) == 12;
            boolean twoPair = tableKind == PAIR && rank(tableTop) == 12;
            boolean pairs3 = k == PAIRS && cards.length == 6;
            boolean pairs4 = k == PAIRS && cards.length == 8;
            boolean tablePairs3 = tableKind == PAIRS && tableCards.length == 6;
            // bombs: 3 consecutive pairs beat a single 2; four of a kind beats a single 2, a pair of 2s and
            // 3 consecutive pairs; 4 consecutive pairs beat a 2, a pair of 2s, 3 consecutive pairs and a four
            if (pairs3) {
                return twoSingle;
            }
            if (k == FOUR) {
                return twoSingle || twoPair || tablePairs3;
            }
            if (pairs4) {
                return twoSingle || twoPair || tablePairs3 || tableKind == FOUR;
            }
            return false;
        }

        void botTurn() {
            int[] play = botChoice(hands.get(turn), tableCards);
            if (play == null) {
                pass(turn);
            } else {
                play(turn, play);
            }
        }

        /** The smallest play of the table's kind that beats it (the lowest card on a free lead). */
        static int[] botChoice(List<Integer> hand, int[] tableCards) {
            if (tableCards == null) {
                return new int[] {hand.get(0).intValue()};
            }
            int n = tableCards.length;
            int tableKind = kind(tableCards);
            List<int[]> candidates = new ArrayList<int[]>();
            int size = hand.size();
            if (tableKind == SINGLE || tableKind == PAIR || tableKind == TRIPLE || tableKind == FOUR) {
                for (int i = 0; i + n <= size; i++) {
                    int[] c = new int[n];
                    for (int j = 0; j < n; j++) {
                        c[j] = hand.get(i + j).intValue();
                    }
                    candidates.add(c);
                }
            } else if (tableKind == STRAIGHT) {
                for (int i = 0; i < size; i++) {
                    int[] c = new int[n];
                    c[0] = hand.get(i).intValue();
                    int have = 1;
                    for (int j = i + 1; j < size && have < n; j++) {
                        int card = hand.get(j).intValue();
                        if (rank(card) == rank(c[have - 1]) + 1) {
                            c[have++] = card;
                        } else if (rank(card) == rank(c[have - 1]) && have == n - 1) {
                            c[have - 1] = card;
                        }
                    }
                    if (have == n) {
                        candidates.add(c);
                    }
                }
            }
            for (int[] c : candidates) {
                Arrays.sort(c);
                if (beats(c, tableCards)) {
                    return c;
                }
            }
            return null;
        }
    }

    // =============================================================================================
    // Gem duel: one 8x8 board (row-major, gems 0..5), turns; a swap must make a run of 3+; runs clear,
    // columns fall, the server refills; gems 0/1/4 hit the other's HP, 2 heals, 3/5 fill mana (a full
    // bar gives a charge). HP at 0 ends the game.

    static final class Gem extends Game {
        static final int SECONDS = 20;
        static final int HP = 40;
        static final int MANA = 10;
        final int[][] board = new int[8][8];
        Member turn;
        Member[] two = new Member[2];
        final int[] hp = {HP, HP};
        final int[] mana = {0, 0};
        final int[] charges = {0, 0};
        int combo;
        /** HP reached 0: the result follows after the last animation. */
        boolean ending;

        Gem(Rooms rooms, Table table) {
            super(rooms, table);
        }

        void start() {
            List<Member> seated = members();
            two[0] = seated.get(0);
            two[1] = seated.get(1);
            turn = two[rooms.server.random.nextInt(2)];
            newBoard();
            Out o = table.out().int8(SECONDS).int32(turn.id);
            writeBoard(o);
            for (int p = 0; p < 2; p++) {
                o.int32(two[p].id).int16(charges[p]).int16(hp[p]).int16(mana[p]).int16(MANA);
            }
            table.send(20, o);
            turnStarted();
        }

        void writeBoard(Out o) {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    o.int8(board[r][c]);
                }
            }
        }

        int idx(Member m) {
            return two[0] == m ? 0 : 1;
        }

        void newBoard() {
            do {
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        do {
                            board[r][c] = rooms.server.random.nextInt(6);
                        } while (c >= 2 && board[r][c] == board[r][c - 1] && board[r][c] == board[r][c - 2]
                                || r >= 2 && board[r][c] == board[r - 1][c] && board[r][c] == board[r - 2][c]);
                    }
                }
            } while (bestSwap() == null);
        }

        void turnStarted() {
            combo = 0;
            final Member who = turn;
            if (who.isBot()) {
                // A client shows no swap while its gems fall in (GemBoard.swapTiles): a new board falls for 2 s
                // or more, so the bot moves once the clients' gems have landed.
                later(4000, new Runnable() {
                    public void run() {
                        if (turn == who) {
                            botMove();
                        }
                    }
                });
            }
            turnTimer((SECONDS + 5) * 1000L, new Runnable() {
                public void run() {
                    endTurn(who);
                }
            });
        }

        boolean onPacket(Member m, int type, In in) throws IOException {
            if (ending && (type == 21 || type == 64 || type == 49 || type == 24)) {
                return true;
            }
            switch (type) {
                case 21: {
                    int from = in.readByte();
                    int to = in.readByte();
                    swap(m, from, to);
                    return true;
                }
                case 64:
                    // the mover's client marked the runs it sees: resolve one step of the board
                    if (m == turn) {
                        step();
                    }
                    return true;
                case 49:
                    endTurn(m);
                    return true;
                case 24:
                    if (m == turn && bestSwap() == null) {
                        newBoard();
                        Out o = table.out().int32(turn.id);
                        writeBoard(o);
                        table.send(24, o);
                    }
                    return true;
                default:
                    return false;
            }
        }

        boolean swap(Member m, int from, int to) {
            boolean ok = m == turn && from >= 0 && to >= 0 && from < 64 && to < 64 && adjacent(from, to);
            if (ok) {
                exchange(from, to);
                if (runs().isEmpty()) {
                    exchange(from, to);
                    ok = false;
                }
            }
            if (!ok) {
                table.sendTo(m, 21, table.out().int32(-1).int8(from).int8(to));
                return false;
            }
            table.send(21, table.out().int32(m.id).int8(from).int8(to));
            return true;
        }

        static boolean adjacent(int a, int b) {
            int d = Math.abs(a - b);
            return d == 8 || d == 1 && a / 8 == b / 8;
        }

        void exchange(int a, int b) {
            int x = board[a / 8][a % 8];
            board[a / 8][a % 8] = board[b / 8][b % 8];
            board[b / 8][b % 8] = x;
        }

        /** The cells of every run of 3+ (row-major indexes). */
        List<Integer> runs() {
            boolean[] mark = new boolean[64];
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    int g = board[r][c];
                    if (c <= 5 && board[r][c + 1] == g && board[r][c + 2] == g) {
                        for (int k = c; k < 8 && board[r][k] == g; k++) {
                            mark[r * 8 + k] = true;
                        }
                    }
                    if (r <= 5 && board[r + 1][c] == g && board[r + 2][c] == g) {
                        for (int k = r; k < 8 && board[k][c] == g; k++) {
                            mark[k * 8 + c] = true;
                        }
                    }
                }
            }
            List<Integer> cells = new ArrayList<Integer>();
            for (int i = 0; i < 64; i++) {
                if (mark[i]) {
                    cells.add(Integer.valueOf(i));
                }
            }
            return cells;
        }

        /** Clears the runs, lets the columns fall, refills from the top and sends 64 with the effects. */
        boolean step() {
            List<Integer> cells = runs();
            if (cells.isEmpty() || ending) {
                return false;
            }
            combo++;
            int me = idx(turn);
            int them = 1 - me;
            int hits = 0;
            for (Integer cell : cells) {
                int g = board[cell.intValue() / 8][cell.intValue() % 8];
                if (g == 0) {
                    hp[them] -= 3;
                    hits++;
                } else if (g == 1) {
                    hp[them] -= 2;
                    hits++;
                } else if (g == 4) {
                    hp[them] -= 1;
                    hits++;
                } else if (g == 2) {
                    hp[me] = Math.min(HP, hp[me] + 2);
                } else {
                    mana[me] += g == 3 ? 2 : 1;
                }
            }
            boolean charged = false;
            if (mana[me] >= MANA) {
                mana[me] -= MANA;
                charges[me]++;
                charged = true;
            }
            hp[them] = Math.max(0, hp[them]);
            // fall and refill
            int[] removedPerCol = new int[8];
            boolean[] gone = new boolean[64];
            for (Integer cell : cells) {
                gone[cell.intValue()] = true;
                removedPerCol[cell.intValue() % 8]++;
            }
            for (int c = 0; c < 8; c++) {
                int w = 7;
                for (int r = 7; r >= 0; r--) {
                    if (!gone[r * 8 + c]) {
                        board[w--][c] = board[r][c];
                    }
                }
            }
            Out o = table.out().int8(cells.size());
            int i = 0;
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < removedPerCol[c]; r++) {
                    int g = rooms.server.random.nextInt(6);
                    board[r][c] = g;
                }
            }
            List<int[]> refills = new ArrayList<int[]>();
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < removedPerCol[c]; r++) {
                    refills.add(new int[] {r * 8 + c, board[r][c]});
                }
            }
            for (Integer cell : cells) {
                int[] f = refills.get(i++);
                o.int8(cell.intValue()).int8(f[0]).int8(f[1]);
            }
            o.int8(combo);
            if (hits > 0) {
                o.int8(1).utf(turn.name + ": " + hits + " \u0111\u00f2n");
            } else {
                o.int8(0);
            }
            for (int p = 0; p < 2; p++) {
                o.int32(two[p].id).int8(p == them ? hits : 0).int16(charges[p]).int16(hp[p]).int16(mana[p]).bool(p == me && charged);
            }
            table.send(64, o);
            if (hp[them] <= 0) {
                final Member winner = turn;
                ending = true;
                later(1500, new Runnable() {
                    public void run() {
                        results(winner);
                    }
                });
            }
            return true;
        }

        void results(Member winner) {
            Out o = table.out();
            for (int p = 0; p < 2; p++) {
                int money = two[p] == winner ? table.stake : -table.stake;
                two[p].pay(money, two[p] == winner ? 10 : 2);
                o.int32(two[p].id).int32(money);
            }
            table.send(51, o);
            finish();
        }

        void endTurn(Member m) {
            if (m != turn || ending) {
                return;
            }
            // a cascade the client did not report is resolved first
            while (step()) {
                if (ending) {
                    return;
                }
            }
            turn = two[1 - idx(m)];
            table.send(49, table.out().int32(turn.id));
            if (turn.isBot() && bestSwap() == null) {
                newBoard();
                Out o = table.out().int32(turn.id);
                writeBoard(o);
                table.send(24, o);
            }
            turnStarted();
        }

        /** The swap that clears the most cells, or null when no swap makes a run. */
        int[] bestSwap() {
            int[] best = null;
            int most = 0;
            for (int a = 0; a < 64; a++) {
                for (int b : new int[] {a + 1, a + 8}) {
                    if (b >= 64 || !adjacent(a, b)) {
                        continue;
                    }
                    exchange(a, b);
                    int n = runs().size();
                    exchange(a, b);
                    if (n > most) {
                        most = n;
                        best = new int[] {a, b};
                    }
                }
            }
            return best;
        }

        void botMove() {
            final int[] s = bestSwap();
            if (s == null) {
                endTurn(turn);
                return;
            }
            if (!swap(turn, s[0], s[1])) {
                endTurn(turn);
                return;
            }
            cascade(turn);
        }

        /** The bot's cascade, one step every 1.6 s, then its turn ends. */
        void cascade(final Member bot) {
            later(1600, new Runnable() {
                public void run() {
                    if (turn != bot) {
                        return;
                    }
                    if (step()) {
                        if (!ending) {
                            cascade(bot);
                        }
                    } else {
                        endTurn(bot);
                    }
                }
            });
        }

        void left(Member m) {
            if (!over) {
                m.pay(-table.stake, 0);
                results(two[1 - idx(m)]);
            }
        }
    }

    // =============================================================================================
    // Bau cua: the owner is the dealer; the others bet chips (one chip = the stake) on the six faces;
    // three dice; a face paid as many times as it shows, lost when it does not show.

    static final class BauCua extends Game {
        static final int SECONDS = 15;
        /** Bets: by seat index, chips per face. */
        final int[][] bets = new int[5][6];
        final boolean[] betDone = new boolean[5];
        boolean rolled;

        BauCua(Rooms rooms, Table table) {
            super(rooms, table);
        }

        void start() {
            table.send(20, table.out().int8(SECONDS));
            for (final Member m : members()) {
                if (m.isBot() && m.id != table.ownerId) {
                    later(1500 + rooms.server.random.nextInt(2000), new Runnable() {
                        public void run() {
                            int[] b = new int[6];
                            int chips = 1 + rooms.server.random.nextInt(3);
                            for (int i = 0; i < chips; i++) {
                                b[rooms.server.random.nextInt(6)]++;
                            }
                            bet(m, b);
                        }
                    });
                }
            }
            later(SECONDS * 1000L, new Runnable() {
                public void run() {
                    roll();
                }
            });
        }

        /** The bet packet of the client's Network.send: six chip counts (after RH). */
        static final int BET_TYPE = 104;

        boolean onPacket(Member m, int type, In in) throws IOException {
            if (type == BET_TYPE && in.left() >= 6) {
                int[] b = new int[6];
                for (int i = 0; i < 6; i++) {
                    b[i] = in.readByte();
                }
                bet(m, b);
                return true;
            }
            if (type == 49 || type == 65) {
                // the pick phase is not played: nothing to move
                return true;
            }
            return false;
        }

        void bet(Member m, int[] b) {
            int seat = table.indexOf(m.id);
            if (rolled || seat < 0 || m.id == table.ownerId) {
                return;
            }
            int total = 0;
            for (int i = 0; i < 6; i++) {
                b[i] = Math.max(0, Math.min(6, b[i]));
                total += b[i];
            }
            if (total > 6) {
                table.sendTo(m, 21, table.out().int8(-1));
                return;
            }
            bets[seat] = b;
            betDone[seat] = true;
            Out o = table.out().int8(seat);
            for (int i = 0; i < 6; i++) {
                o.int8(b[i]);
            }
            table.send(21, o);
        }

        void roll() {
            rolled = true;
            final int[] dice = new int[3];
            Out o = table.out();
            for (int i = 0; i < 3; i++) {
                dice[i] = rooms.server.random.nextInt(6);
                o.int8(dice[i]);
            }
            table.send(37, o);
            later(3000, new Runnable() {
                public void run() {
                    pay(dice);
                }
            });
        }

        void pay(int[] dice) {
            int[] delta = new int[5];
            int owner = table.indexOf(table.ownerId);
            for (int s = 0; s < table.seats.length; s++) {
                if (s == owner || table.seats[s] == null) {
                    continue;
                }
                for (int face = 0; face < 6; face++) {
                    int shown = 0;
                    for (int d : dice) {
                        if (d == face) {
                            shown++;
                        }
                    }
                    int chips = bets[s][face];
                    int win = shown > 0 ? chips * shown * table.stake : -chips * table.stake;
                    delta[s] += win;
                    if (owner >= 0) {
                        delta[owner] -= win;
                    }
                }
            }
            Out o = table.out();
            for (int s = 0; s < 5; s++) {
                if (s < table.seats.length && table.seats[s] != null) {
                    table.seats[s].pay(delta[s], delta[s] > 0 ? 5 : 1);
                }
                o.int32(delta[s]);
            }
            table.send(51, o);
            finish();
        }
    }

    // =============================================================================================
    // Phom (ta la): 52 cards (rank = id / 4 with 0 = ace, suit = id % 4), 9 each and a 10th to the first
    // player. A turn: eat the last discard into a meld (64) or draw (63), then discard (11); a player
    // whose discard pile holds 3 cards lays its melds down (65) before its 4th discard. When every pile
    // holds 4 cards the lowest count of the cards left wins (51); no meld at all = "mom" (-2).
    // The events are BattleHandler's (the client's Phom receiver).

    static final class Phom extends Game {
        static final int SECONDS = 20;
        static final int EAT_OR_DRAW = 0, LAY_DOWN = 1, DISCARD = 2;
        final java.util.Map<Member, List<Integer>> hands = new java.util.HashMap<Member, List<Integer>>();
        final java.util.Map<Member, List<Integer>> piles = new java.util.HashMap<Member, List<Integer>>();
        final java.util.Map<Member, List<int[]>> melds = new java.util.HashMap<Member, List<int[]>>();
        final java.util.Map<Member, List<Integer>> eaten = new java.util.HashMap<Member, List<Integer>>();
        final java.util.Map<Member, Boolean> laid = new java.util.HashMap<Member, Boolean>();
        final List<Integer> deck = new ArrayList<Integer>();
        List<Member> players;
        Member turn;
        Member lastDiscarder;
        int lastDiscard = -1;
        int phase;

        Phom(Rooms rooms, Table table) {
            super(rooms, table);
        }

        void start() {
            players = members();
            for (int i = 0; i < 52; i++) {
                deck.add(Integer.valueOf(i));
            }
            Collections.shuffle(deck, rooms.server.random);
            turn = players.get(rooms.server.random.nextInt(players.size()));
            for (Member m : players) {
                List<Integer> hand = new ArrayList<Integer>();
                for (int i = 0; i < 9; i++) {
                    hand.add(deck.remove(0));
                }
                Collections.sort(hand);
                hands.put(m, hand);
                piles.put(m, new ArrayList<Integer>());
                melds.put(m, new ArrayList<int[]>());
                eaten.put(m, new ArrayList<Integer>());
                Out o = table.out().int8(SECONDS).int32(turn.id).int32(-1).int8(hand.size());
                for (Integer c : hand) {
                    o.int8(c.intValue());
                }
                table.sendTo(m, 20, o);
            }
            // the first player's 10th card gives it the discard
            int card = deck.remove(0).intValue();
            hands.get(turn).add(Integer.valueOf(card));
            table.sendTo(turn, 63, table.out().int8(card));
            phase = DISCARD;
            turnStarted();
        }

        void turnStarted() {
            final Member who = turn;
            final int phaseAtStart = phase;
            if (who.isBot()) {
                later(1300, new Runnable() {
                    public void run() {
                        if (turn == who && phase == phaseAtStart) {
                            act(who);
                        }
                    }
                });
            }
            turnTimer((SECONDS + 10) * 1000L, new Runnable() {
                public void run() {
                    act(who);
                }
            });
        }

        /** A bot's step, or a silent player's after its time is up. */
        void act(Member m) {
            if (m != turn || over) {
                return;
            }
            List<Integer> hand = hands.get(m);
            if (phase == EAT_OR_DRAW) {
                int[] pair = lastDiscard < 0 ? null : eatPair(hand, lastDiscard);
                if (pair != null && eaten.get(m).size() < 3) {
                    eat(m, pair);
                } else {
                    draw(m);
                }
            } else if (phase == LAY_DOWN) {
                layDown(m, bestMelds(hand, eaten.get(m)));
            } else {
                discard(m, choiceToDiscard(m));
            }
        }

        boolean onPacket(Member m, int type, In in) throws IOException {
            switch (type) {
                case 63:
                    if (m == turn && phase == EAT_OR_DRAW) {
                        draw(m);
                    }
                    return true;
                case 64: {
                    // the raised cards (5 bytes, -1 padding) and the meld kind
                    List<Integer> cards = new ArrayList<Integer>();
                    while (in.left() > 1) {
                        int c = in.readByte();
                        if (c >= 0) {
                            cards.add(Integer.valueOf(c));
                        }
                    }
                    in.rest();
                    int[] own = new int[cards.size()];
                    for (int i = 0; i < own.length; i++) {
                        own[i] = cards.get(i).intValue();
                    }
                    if (m == turn && phase == EAT_OR_DRAW && canEat(m, own)) {
                        eat(m, own);
                    } else {
                        table.sendTo(m, 64, table.out().bool(false).int8(0).int32(m.id).int8(0));
                    }
                    return true;
                }
                case 65: {
                    // the melds to lay down: card bytes, -1 between melds
                    List<int[]> requested = new ArrayList<int[]>();
                    List<Integer> current = new ArrayList<Integer>();
                    while (in.left() > 0) {
                        int c = in.readByte();
                        if (c < 0) {
                            addMeld(requested, current);
                            current = new ArrayList<Integer>();
                        } else {
                            current.add(Integer.valueOf(c));
                        }
                    }
                    addMeld(requested, current);
                    if (m == turn && phase == LAY_DOWN) {
                        List<int[]> valid = new ArrayList<int[]>();
                        List<Integer> hand = new ArrayList<Integer>(hands.get(m));
                        for (int[] meld : requested) {
                            boolean have = true;
                            for (int c : meld) {
                                have &= hand.contains(Integer.valueOf(c));
                            }
                            if (have && isMeld(meld)) {
                                for (int c : meld) {
                                    hand.remove(Integer.valueOf(c));
                                }
                                valid.add(meld);
                            }
                        }
                        layDown(m, valid);
                    }
                    return true;
                }
                case 11: {
                    int card = in.readInt();
                    if (m == turn && phase == DISCARD && hands.get(m).contains(Integer.valueOf(card))) {
                        discard(m, card);
                    }
                    return true;
                }
                case 67: {
                    // a drawn card added to an own laid meld: the meld's cards and the card
                    List<Integer> cards = new ArrayList<Integer>();
                    while (in.left() > 0) {
                        cards.add(Integer.valueOf(in.readByte()));
                    }
                    int card = -1;
                    for (Integer c : cards) {
                        if (hands.get(m).contains(c)) {
                            card = c.intValue();
                        }
                    }
                    int[] all = new int[cards.size()];
                    for (int i = 0; i < all.length; i++) {
                        all[i] = cards.get(i).intValue();
                    }
                    boolean ok = card >= 0 && isMeld(all);
                    if (ok) {
                        hands.get(m).remove(Integer.valueOf(card));
                        melds.get(m).add(new int[] {card});
                    }
                    table.send(67, table.out().bool(ok).int8(card));
                    return true;
                }
                case 68: {
                    // b the dragged card; up to 5 cards of the meld it joins: 0 = a meld, 1 = not
                    int value = in.readByte();
                    List<Integer> cards = new ArrayList<Integer>();
                    while (in.left() > 0) {
                        cards.add(Integer.valueOf(in.readByte()));
                    }
                    if (!cards.contains(Integer.valueOf(value))) {
                        cards.add(Integer.valueOf(value));
                    }
                    int[] all = new int[cards.size()];
                    for (int i = 0; i < all.length; i++) {
                        all[i] = cards.get(i).intValue();
                    }
                    table.sendTo(m, 68, table.out().int8(isMeld(all) ? 0 : 1));
                    return true;
                }
                default:
                    return false;
            }
        }

        private static void addMeld(List<int[]> into, List<Integer> cards) {
            if (cards.size() > 0) {
                int[] meld = new int[cards.size()];
                for (int i = 0; i < meld.length; i++) {
                    meld[i] = cards.get(i).intValue();
                }
                into.add(meld);
            }
        }

        boolean canEat(Member m, int[] own) {
            if (lastDiscard < 0 || own.length < 2 || eaten.get(m).size() >= 3) {
                return false;
            }
            for (int c : own) {
                if (!hands.get(m).contains(Integer.valueOf(c)) || eaten.get(m).contains(Integer.valueOf(c))) {
                    return false;
                }
            }
            int[] all = Arrays.copyOf(own, own.length + 1);
            all[own.length] = lastDiscard;
            return isMeld(all);
        }

        /** 64 to all: bool ok; b count; i nextFromId (the eater); b depth (the card's place in the discarder's pile). */
        void eat(Member m, int[] own) {
            List<Integer> pile = piles.get(lastDiscarder);
            pile.remove(Integer.valueOf(lastDiscard));
            hands.get(m).add(Integer.valueOf(lastDiscard));
            eaten.get(m).add(Integer.valueOf(lastDiscard));
            for (int c : own) {
                eaten.get(m).add(Integer.valueOf(c));
            }
            table.send(64, table.out().bool(true).int8(own.length).int32(m.id).int8(pile.size()));
            lastDiscard = -1;
            afterTake(m);
        }

        /** 63 to the drawer only: b card. */
        void draw(Member m) {
            if (deck.isEmpty()) {
                end(null);
                return;
            }
            int card = deck.remove(0).intValue();
            hands.get(m).add(Integer.valueOf(card));
            table.sendTo(m, 63, table.out().int8(card));
            afterTake(m);
        }

        void afterTake(Member m) {
            phase = piles.get(m).size() >= 3 && !Boolean.TRUE.equals(laid.get(m)) ? LAY_DOWN : DISCARD;
            turnStarted();
        }

        /** 65 to all: bool ok; i playerId; bool finished; b n; the cards, -1 between melds. */
        void layDown(Member m, List<int[]> toLay) {
            laid.put(m, Boolean.TRUE);
            Out o = table.out().bool(true).int32(m.id).bool(false);
            List<Integer> cards = new ArrayList<Integer>();
            for (int[] meld : toLay) {
                if (!cards.isEmpty()) {
                    cards.add(Integer.valueOf(-1));
                }
                for (int c : meld) {
                    cards.add(Integer.valueOf(c));
                    hands.get(m).remove(Integer.valueOf(c));
                }
                melds.get(m).add(meld);
            }
            o.int8(cards.size());
            for (Integer c : cards) {
                o.int8(c.intValue());
            }
            table.send(65, o);
            phase = DISCARD;
            turnStarted();
        }

        /** 11 to all: i nextId; i discarderId; b card; b depth; then 66 i nextId; i fromId (the discarder). */
        void discard(Member m, int card) {
            hands.get(m).remove(Integer.valueOf(card));
            List<Integer> pile = piles.get(m);
            int depth = pile.size();
            pile.add(Integer.valueOf(card));
            lastDiscard = card;
            lastDiscarder = m;
            // the players still to discard (a pile of 4 has played its rounds)
            List<Member> still = new ArrayList<Member>();
            for (Member p : players) {
                if (piles.get(p).size() < 4) {
                    still.add(p);
                }
            }
            Member next = still.isEmpty() ? next(m.id, players) : next(m.id, still);
            table.send(11, table.out().int32(next.id).int32(m.id).int8(card).int8(depth));
            if (still.isEmpty() || hands.get(m).isEmpty()) {
                final Member winnerByEmpty = hands.get(m).isEmpty() ? m : null;
                later(1500, new Runnable() {
                    public void run() {
                        end(winnerByEmpty);
                    }
                });
                phase = -1;
                return;
            }
            table.send(66, table.out().int32(next.id).int32(m.id));
            turn = next;
            phase = EAT_OR_DRAW;
            turnStarted();
        }

        /** 51: 4 x i score by seat (-1 empty, -2 no meld); 4 x (b n; cards left). The lowest score wins the stakes. */
        void end(Member emptyHand) {
            int[] score = new int[4];
            Member winner = emptyHand;
            int best = Integer.MAX_VALUE;
            for (int s = 0; s < 4; s++) {
                Member m = s < table.seats.length ? table.seats[s] : null;
                if (m == null || !players.contains(m)) {
                    score[s] = -1;
                    continue;
                }
                if (melds.get(m).isEmpty() && emptyHand != m) {
                    score[s] = -2;
                    continue;
                }
                int sum = 0;
                for (Integer c : hands.get(m)) {
                    sum += c.intValue() / 4 + 1;
                }
                score[s] = sum;
                if (emptyHand == null && sum < best) {
                    best = sum;
                    winner = m;
                }
            }
            Out o = table.out();
            for (int s = 0; s < 4; s++) {
                o.int32(score[s]);
            }
            for (int s = 0; s < 4; s++) {
                Member m = s < table.seats.length ? table.seats[s] : null;
                List<Integer> cards = m == null || !players.contains(m) ? new ArrayList<Integer>() : hands.get(m);
                o.int8(cards.size());
                for (Integer c : cards) {
                    o.int8(c.intValue());
                }
            }
            table.send(51, o);
            int pot = 0;
            for (Member m : players) {
                // when nobody laid a meld there is no winner and nobody pays
                if (m != winner && winner != null) {
                    int pay = melds.get(m).isEmpty() ? 2 * table.stake : table.stake;
                    m.pay(-pay, 2);
                    pot += pay;
                }
            }
            if (winner != null) {
                winner.pay(pot, 10);
            }
            finish();
        }

        void left(Member m) {
            players.remove(m);
            if (players.size() < 2) {
                end(players.isEmpty() ? null : players.get(0));
            } else if (turn == m) {
                turn = next(m.id, players);
                phase = EAT_OR_DRAW;
                table.send(66, table.out().int32(turn.id).int32(m.id));
                turnStarted();
            }
        }

        // ---- the rules

        /** A run (3+ consecutive ranks of one suit) or a group (3+ different cards of one rank). */
        static boolean isMeld(int[] cards) {
            if (cards.length < 3) {
                return false;
            }
            int[] c = cards.clone();
            Arrays.sort(c);
            boolean group = true;
            boolean run = true;
            for (int i = 1; i < c.length; i++) {
                group &= c[i] / 4 == c[0] / 4 && c[i] != c[i - 1];
                run &= c[i] % 4 == c[0] % 4 && c[i] / 4 == c[i - 1] / 4 + 1;
            }
            return group || run;
        }

        /** Two free cards that make a meld with the discard, or null. */
        int[] eatPair(List<Integer> hand, int discard) {
            for (int i = 0; i < hand.size(); i++) {
                for (int j = i + 1; j < hand.size(); j++) {
                    int a = hand.get(i).intValue();
                    int b = hand.get(j).intValue();
                    if (isMeld(new int[] {a, b, discard})) {
                        return new int[] {a, b};
                    }
                }
            }
            return null;
        }

        /** Melds to lay down: groups of three first, then runs of three, greedily; eaten cards go with theirs. */
        static List<int[]> bestMelds(List<Integer> hand, List<Integer> eatenCards) {
            List<Integer> left = new ArrayList<Integer>(hand);
            Collections.sort(left);
            List<int[]> out = new ArrayList<int[]>();
            boolean found = true;
            while (found) {
                found = false;
                for (int i = 0; i < left.size() && !found; i++) {
                    for (int j = i + 1; j < left.size() && !found; j++) {
                        for (int k = j + 1; k < left.size() && !found; k++) {
                            int[] m = {left.get(i).intValue(), left.get(j).intValue(), left.get(k).intValue()};
                            if (isMeld(m)) {
                                out.add(m);
                                for (int c : m) {
                                    left.remove(Integer.valueOf(c));
                                }
                                found = true;
                            }
                        }
                    }
                }
            }
            return out;
        }

        /** The highest card that is in no meld and not eaten. */
        int choiceToDiscard(Member m) {
            List<Integer> hand = hands.get(m);
            List<int[]> handMelds = bestMelds(hand, eaten.get(m));
            int pick = -1;
            for (Integer c : hand) {
                boolean used = eaten.get(m).contains(c);
                for (int[] meld : handMelds) {
                    for (int x : meld) {
                        used |= x == c.intValue();
                    }
                }
                if (!used && c.intValue() > pick) {
                    pick = c.intValue();
                }
            }
            if (pick < 0) {
                for (Integer c : hand) {
                    if (!eaten.get(m).contains(c)) {
                        pick = Math.max(pick, c.intValue());
                    }
                }
            }
            return pick < 0 ? hand.get(hand.size() - 1).intValue() : pick;
        }
    }
}
