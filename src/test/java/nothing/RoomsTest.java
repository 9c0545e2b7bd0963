package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 8 through the stand-in server: the city map's lobby marker (state 11, the lobby map and its room list
 * -83), join a room (-112 -> 101: the game installed, the room screen shown), a bot sits down (102, ready 104),
 * the owner's start (20), the game's own packets, then leave back to the lobby. The tests share one client and
 * each leaves it in the lobby.
 */
public class RoomsTest {
    /** Logs in once, travels to the lobby and waits for its room list. */
    static void lobby() throws Exception {
        Emulator.boot();
        // A player already set means an earlier test logged in, so only the wait for the lobby is
        // left.
        if (GameMidlet.player == null) {
            assertTrue(Emulator.state(), Emulator.login("ann", "pw"));
            // From the selected place (3) key 4 steps to the lobby marker (0); fire travels there.
            Emulator.key(Emulator.LEFT);
            Emulator.key(Emulator.FIRE);
        }
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Six icons, one per room; the tests join them by grid index 0 to 5.
                return GameMidlet.gameState == 11 && Layout.levelId == 21 && Client.roomScreen == null
                        && MainGame.currentScreen == IconMenu.getInstance()
                        && ((Vector) Emulator.field(IconMenu.getInstance(), "items")).size() == 6;
            }
        }, 10000));
    }

    /** Taps room icon index and waits for the room's screen and, unless others sit there, a bot ready. */
    static RoomScreen join(int index, final Class screen, boolean bot) throws Exception {
        Emulator.tapGrid(index);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return screen.isInstance(Client.roomScreen) && MainGame.currentScreen == Client.roomScreen;
            }
        }, 10000));
        // When no bot is expected, !bot short-circuits and nothing is waited for.
        assertTrue("bot seated and ready", !bot || Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return opponent() != null && opponent().selected;
            }
        }, 10000));
        return Client.roomScreen;
    }

    /** The owner's fire starts the game. */
    static void start() throws Exception {
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Playing alone is not enough: activeId stays -1 until a turn is handed out.
                return RoomScreen.playing && Client.roomScreen.activeId != -1;
            }
        }, 10000));
    }

    /** The room menu's last entry (up wraps to it) leaves; while a game runs it asks first (then confirm). */
    static void leave(boolean asks, boolean confirm) throws Exception {
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 3000));
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SOFT_LEFT);
        // With no game running there is no prompt, and the room list comes straight back.
        if (!asks) {
            lobby();
            return;
        }
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 3000));
        // Soft-right cancels and the client stays at the table, so there is no lobby wait then.
        Emulator.key(confirm ? Emulator.SOFT_LEFT : Emulator.SOFT_RIGHT);
        if (confirm) {
            lobby();
        }
    }

    @Test
    public void caroLeavingAsksDuringTheGameAndNotAfterItsEnd() throws Exception {
        lobby();
        final int me = GameMidlet.player.id;
        final GomokuScreen room = (GomokuScreen) join(2, GomokuScreen.class, true);
        // An empty room makes the joiner its owner, and only the owner's fire starts the game.
        assertEquals(me, RoomScreen.ownerId);
        final int bot = opponent().id;
        start();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return room.activeId == me;
            }
        }, 10000));

        // One step off the last stone, fire places ours; the server's echo of it passes the turn to the bot,
        // whose answer comes back to us.
        final int stonesBefore = stones(room, bot);
        Emulator.key(Emulator.DOWN);
        // Read after the step, so the check targets the cell that fire fills.
        final int col = ((Integer) Emulator.field(room, "cursorCol")).intValue();
        final int row = ((Integer) Emulator.field(room, "cursorRow")).intValue();
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return board(room)[col][row] == me && stones(room, bot) == stonesBefore + 1 && room.activeId == me;
            }
        }, 10000));

        // Scrolled to the right edge, a tap on the view's last pixel column puts the cursor on the last column.
        set(room, "cursorCol", 19);
        // With the cursor on the last of the 20 columns, one right key must bring scrollX to
        // maxScrollX.
        Emulator.key(Emulator.RIGHT);
        final int maxX = num(room, "maxScrollX");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return num(room, "scrollX") == maxX;
            }
        }, 3000));
        Emulator.tap(num(room, "viewLeft") + num(room, "viewWidth"), num(room, "viewTop") + 1);
        assertEquals(19, num(room, "cursorCol"));

        // Leaving while the game runs asks first; cancel stays at the table.
        leave(true, false);
        // Cancelling keeps the same room screen with the game still running.
        assertTrue(Emulator.state(), Client.roomScreen == room && RoomScreen.playing);

        // Stones far apart in the corners and edges let the bot line five up; its win ends the game (22, 37).
        int[][] far = {{0, 0}, {19, 0}, {0, 19}, {19, 19}, {9, 0}, {0, 9}, {19, 9}, {9, 19}, {4, 0}, {0, 14}, {14, 19}, {19, 4}};
        // Twelve cells bound the loop, and it stops early once the result is shown.
        for (int i = 0; i < far.length && !ended(); i++) {
            final int c = far[i][0];
            final int r = far[i][1];
            assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    // && binds before ||, so this waits for our turn with the play command shown,
                    // or for the game's end.
                    return room.activeId == me && room.middleItem == RoomScreen.playCommand || ended();
                }
            }, 10000));
            // -1 marks an empty cell; a cell the bot has taken is skipped.
            if (ended() || board(room)[c][r] != -1) {
                continue;
            }
            set(room, "cursorCol", c);
            set(room, "cursorRow", r);
            Emulator.key(Emulator.FIRE);
            assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return board(room)[c][r] == me || ended();
                }
            }, 5000));
        }
        // If all twelve cells are used before the bot's five, this wait fails.
        assertTrue("the result (37) shown", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ended() && MainGame.overlay != null;
            }
        }, 10000));
        // The result's OK ends the game at the table: leaving then asks nothing.
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !RoomScreen.playing && MainGame.overlay == null;
            }
        }, 3000));
        leave(false, false);
    }

    @Test
    public void tienLenPlaysOntoTheTableAndItsEndKeepsTheTable() throws Exception {
        lobby();
        final int me = GameMidlet.player.id;
        final ItemListScreen room = (ItemListScreen) join(0, ItemListScreen.class, true);
        final int bot = opponent().id;
        start();
        // The holder of the lowest card leads; on our lead the lowest card (the cursor starts on the third)
        // goes out alone.
        if (room.activeId == me) {
            Emulator.key(Emulator.LEFT);
            Emulator.key(Emulator.LEFT);
            Emulator.key(Emulator.UP);
            Emulator.key(Emulator.FIRE);
        }
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Vector played = (Vector) Emulator.field(room, "previewItems");
                return played != null && played.size() > 0;
            }
        }, 10000));
        // The played cards land on the table, clear of the hand.
        Vector played = (Vector) Emulator.field(room, "previewItems");
        // barY is the hand row's centre, so handTop is its upper edge; each played card's lower
        // edge must sit above it.
        int handTop = ((Integer) Emulator.field(room, "barY")).intValue() - RoomScreen.slotHeight / 2;
        for (int i = 0; i < played.size(); i++) {
            assertTrue("card " + i + " lands above the hand", ((Tile) played.elementAt(i)).targetY + RoomScreen.slotHeight / 2 < handTop);
        }
        // A tap on the right part of the hand's last card raises that card.
        Vector hand = (Vector) Emulator.field(room, "items");
        int width = num(room, "slotWidth");
        // barX - width / 2 is the first card's left edge, and each card to the right adds
        // slotSpacing. For example, barX 100, width 30, spacing 20 and 13 cards give 85 + 240 + 28
        // = 353, two pixels inside the last card's right edge.
        Emulator.tap(num(room, "barX") - width / 2 + num(room, "slotSpacing") * (hand.size() - 1) + width - 2, num(room, "barY"));
        assertTrue("the last card raised", ((Tile) hand.lastElement()).selected);

        // The game's end as the stand-in sends it when a hand empties: 50 RH; i id; b n; n cards (a loser's hand).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Room and table bytes, the bot's id as an int, a count of 1, then that one card's value,
        // 51.
        out.writeByte(RoomScreen.roomNumber);
        out.writeByte(RoomScreen.tableNumber);
        out.writeInt(bot);
        out.writeByte(1);
        out.writeByte(51);
        // Dispatched straight into this client, so the server still takes the game as running.
        MessageDispatcher.getInstance().dispatch(new Packet((byte) 50, bytes.toByteArray()));
        Thread.sleep(1000);
        // After the end the screen stays on the same room with exiting set, not back in the lobby.
        assertTrue(Emulator.state(), Client.roomScreen == room && MainGame.currentScreen == room && RoomScreen.exiting);
        assertEquals("the loser's cards shown", 1, ((Vector) Emulator.field(room, "extraItems")).size());

        // Its centre key takes the table back to its seating; leaving then asks nothing.
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !RoomScreen.playing;
            }
        }, 3000));
        leave(false, false);
    }

    @Test
    public void phomLeavingRightAfterItsResultAsksNothing() throws Exception {
        lobby();
        join(1, BattleScreen.class, true);
        start();
        // The game's end (51): four scores, then each seat's cards (none here).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Room and table bytes, then four int scores (seats 0 and 1 get 0 and 1, the rest -1),
        // then a card count of 0 per seat.
        out.writeByte(RoomScreen.roomNumber);
        out.writeByte(RoomScreen.tableNumber);
        for (int i = 0; i < 4; i++) {
            out.writeInt(i < 2 ? i : -1);
        }
        for (int i = 0; i < 4; i++) {
            out.writeByte(0);
        }
        MessageDispatcher.getInstance().dispatch(new Packet((byte) 51, bytes.toByteArray()));
        Thread.sleep(500);
        // Leaving right after the result must not ask.
        leave(false, false);
    }

    @Test
    public void xiangqiRedMovesAgainAfterTheAnswer() throws Exception {
        lobby();
        final int me = GameMidlet.player.id;
        final MatchScreen room = (MatchScreen) join(3, MatchScreen.class, true);
        final int bot = opponent().id;
        // Horses out and back three times with no check: the position repeats, yet the game goes on.
        BoardView view = new BoardView();
        Grid g = (Grid) Emulator.field(view, "grid");
        int rh = Grid.cellAt(4, 12), rh2 = Grid.cellAt(5, 10), bh = Grid.cellAt(4, 3), bh2 = Grid.cellAt(5, 5);
        int[] path = {rh, rh2, bh, bh2, rh2, rh, bh2, bh};
        // path holds four moves as from/to pairs, and i % 4 * 2 picks one. For example, i = 5
        // gives path[2] to path[3]. Twelve moves are three full cycles.
        for (int i = 0; i < 12; i++) {
            g.tryMove(Grid.moveOf(path[i % 4 * 2], path[i % 4 * 2 + 1]));
        }
        // The repetition is seen, yet the game is not over.
        assertTrue(g.repetitionStatus(3) > 0 && !view.isFinished());
        start();
        assertEquals("the owner plays red and moves first", me, room.activeId);

        // The cursor starts on red's left chariot; three up is the soldier, which steps forward.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        // The turn passing to the bot means our move was taken.
        assertTrue("red's move sent and taken", Emulator.waitFor(turnOf(room, bot), 10000));
        assertTrue("the bot's answer", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Object board = Emulator.field(room, "boardView");
                // Back on our turn with no piece selected means the bot has answered and our last
                // selection has cleared.
                return room.activeId == me && !((Boolean) Emulator.field(board, "hasSelection")).booleanValue();
            }
        }, 10000));

        // Red's second move: the same soldier one step on.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertTrue("red's second move sent and taken", Emulator.waitFor(turnOf(room, bot), 10000));
        // The game still runs, so leaving asks, and confirming returns to the lobby.
        leave(true, true);
    }

    @Test
    public void gemDuelKeepsTheServersBoardThroughTheBotsTurnAndOurs() throws Exception {
        lobby();
        final int me = GameMidlet.player.id;
        final GemBoard room = (GemBoard) join(4, GemBoard.class, true);
        final int bot = opponent().id;
        // The stand-in draws the first mover: the bot, whose swap comes while our new gems still fall in.
        Object table = ((Object[]) Emulator.field(gemRoom(), "tables"))[RoomScreen.tableNumber];
        // botIndex counts the occupied seats before the bot's; empty seats are skipped.
        int botIndex = 0;
        for (Object m : (Object[]) Emulator.field(table, "seats")) {
            if (m != null && ((Integer) Emulator.field(m, "id")).intValue() != bot) {
                botIndex++;
            } else if (m != null) {
                break;
            }
        }
        long seed = 0;
        // The smallest seed whose first nextInt(2) gives botIndex is written into the server's
        // Random. The assertion after start checks that the draw fell to the bot.
        while (new java.util.Random(seed).nextInt(2) != botIndex) {
            seed++;
        }
        ((java.util.Random) Emulator.field(Emulator.server, "random")).setSeed(seed);
        start();
        assertEquals(bot, room.activeId);
        final Object game = Emulator.field(table, "game");
        // A snapshot of the deal, to tell the bot's swap apart from it.
        final String dealt = gems((int[][]) Emulator.field(game, "board"));
        assertTrue("the bot's swap shows on our board before its runs clear", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                String board = gems((int[][]) Emulator.field(game, "board"));
                // The server still gives the bot the turn with combo 0, so no run has cleared yet,
                // but our board already matches the server's changed board.
                return ((Integer) Emulator.field(Emulator.field(game, "turn"), "id")).intValue() == bot
                        && ((Integer) Emulator.field(game, "combo")).intValue() == 0 && !board.equals(dealt)
                        && board.equals(gems(room));
            }
        }, 10000));
        Emulator.Condition ours = new Emulator.Condition() {
            public boolean holds() {
                return room.activeId == me && room.middleItem == room.idleState;
            }
        };
        assertTrue("our turn after the bot's", Emulator.waitFor(ours, 20000));
        assertEquals("the board after the bot's turn", gems((int[][]) Emulator.field(game, "board")), gems(room));

        // A swap that makes a run on the board we see: fire picks the gem, a cursor step swaps it; the server
        // takes it (echo 21), clears the runs (64) and the turn goes to the bot, then back to us.
        int[] swap = runSwap(room);
        // Cells are numbered row * 8 + column, as runSwap returns them.
        room.cursorIndex = swap[0];
        Emulator.key(Emulator.FIRE);
        // The partner is either a + 1 (to the right) or a + 8 (below).
        Emulator.key(swap[1] == swap[0] + 1 ? Emulator.RIGHT : Emulator.DOWN);
        assertTrue("our swap taken", Emulator.waitFor(turnOf(room, bot), 20000));
        assertTrue("our turn again", Emulator.waitFor(ours, 20000));
        assertEquals("the board after both turns", gems((int[][]) Emulator.field(game, "board")), gems(room));
        leave(true, true);
    }

    @Test
    public void bauCuaBetsShowOneCountPerFace() throws Exception {
        lobby();
        final BauCuaScreen room = (BauCuaScreen) join(5, BauCuaScreen.class, true);
        // The bot takes the dealer's seat; our ready starts its round.
        final int bot = opponent().id;
        // Handing the seat to the bot makes it the owner; the wait confirms ownerId.
        new TransferAction(opponent()).run();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return RoomScreen.ownerId == bot;
            }
        }, 10000));
        // Our ready starts the bot's round.
        PacketWriter.getInstance().sendBool(true);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return RoomScreen.playing && room.middleItem == RoomScreen.playCommand;
            }
        }, 10000));
        // Two bets: the six faces' counts are shown once, not once per bet.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        // Six faces give six counts; the second bet adds none.
        assertEquals(6, ((Vector) Emulator.field(room, "effects")).size());
        leave(true, true);
    }

    /** The stand-in's gem duel room. */
    static Object gemRoom() {
        for (Object r : (java.util.List) Emulator.field(Emulator.field(Emulator.server, "rooms"), "rooms")) {
            // The room whose game is 4 is the gem duel.
            if (((Integer) Emulator.field(r, "game")).intValue() == 4) {
                return r;
            }
        }
        throw new AssertionError("no gem room");
    }

    /**
     * One digit per gem, rows split by '/', so a mismatch shows in the assertion message.
     */
    static String gems(int[][] board) {
        StringBuffer s = new StringBuffer();
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                s.append(board[r][c]);
            }
            s.append('/');
        }
        return s.toString();
    }

    static String gems(GemBoard room) {
        Particle[][] tiles = (Particle[][]) Emulator.field(room, "tiles");
        int[][] board = new int[8][8];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                board[r][c] = tiles[r][c].gemType;
            }
        }
        return gems(board);
    }

    /** The first swap (cell, right or lower neighbour) after which the board shows three in a line. */
    static int[] runSwap(GemBoard room) {
        Particle[][] tiles = (Particle[][]) Emulator.field(room, "tiles");
        for (int a = 0; a < 64; a++) {
            // b takes a + 1, then a + 8, then the loop stops. b past 63 is off the board, and b =
            // a + 1 with b % 8 == 0 would wrap to the next row (a = 7, b = 8).
            for (int b = a + 1; b <= a + 8; b += 7) {
                if (b > 63 || b == a + 1 && b % 8 == 0) {
                    continue;
                }
                int[][] g = new int[8][8];
                for (int i = 0; i < 64; i++) {
                    // Cells a and b read each other's gem; every other cell reads its own.
                    int from = i == a ? b : i == b ? a : i;
                    g[i / 8][i % 8] = tiles[from / 8][from % 8].gemType;
                }
                for (int i = 0; i < 64; i++) {
                    int r = i / 8, c = i % 8;
                    // Every run of three has a leftmost or topmost cell, so scanning right and
                    // down from each cell finds them all. The limit c < 6 keeps c + 2 on the
                    // board.
                    if (c < 6 && g[r][c] == g[r][c + 1] && g[r][c] == g[r][c + 2]
                            || r < 6 && g[r][c] == g[r + 1][c] && g[r][c] == g[r + 2][c]) {
                        // The first swap in row-major order of a is the one returned.
                        return new int[] {a, b};
                    }
                }
            }
        }
        throw new AssertionError("no swap makes a run");
    }

    @Test
    public void aPasswordedTableAsksTheJoinerAndSeatsOnlyWithTheRightOne() throws Exception {
        lobby();
        // bob sits alone at a Phom table (room 2), its owner, and gives it the password "abc".
        Runnable bob = SecondClient.start(new String[] {String.valueOf(Emulator.port), "bob", "table", "2", "abc"});

        // Joining that room asks for the table's password (-60); a wrong one is refused (108) and the room
        // list comes back.
        Emulator.tapGrid(1);
        password("xyz");
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null && MainGame.currentScreen == IconMenu.getInstance();
            }
        }, 10000));
        // A wrong password never seats us.
        assertTrue(Emulator.state(), Client.roomScreen == null);
        // Soft-left dismisses the refusal; lobby() waits for the room list again.
        Emulator.key(Emulator.SOFT_LEFT);
        lobby();

        // The right one seats us at bob's table.
        Emulator.tapGrid(1);
        password("abc");
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Client.roomScreen instanceof BattleScreen && MainGame.currentScreen == Client.roomScreen
                        && find("bob") != null;
            }
        }, 10000));
        leave(false, false);
        // bob leaves too: his locked table would otherwise take the next Phom join.
        Class connection = bob.getClass().getClassLoader().loadClass("nothing.ServerConnection");
        connection.getMethod("disconnect").invoke(connection.getMethod("getInstance").invoke(null));
    }

    /** Waits for the server's text prompt, types text and confirms it. */
    static void password(String text) throws Exception {
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The text dialog becoming current is the server's prompt.
                return MainGame.currentDialog == MainGame.dialog;
            }
        }, 10000));
        Emulator.type(text);
        Emulator.key(Emulator.FIRE);
    }

    static Emulator.Condition turnOf(final RoomScreen room, final int id) {
        return new Emulator.Condition() {
            public boolean holds() {
                return room.activeId == id;
            }
        };
    }

    static boolean ended() {
        // A non-null "shown" on RoomManager means a result is on screen.
        return Emulator.field(RoomManager.getInstance(), "shown") != null;
    }

    static int num(Object o, String name) {
        return ((Integer) Emulator.field(o, name)).intValue();
    }

    static void set(Object o, String name, int value) throws Exception {
        // getDeclaredField sees only fields the runtime class itself declares, not inherited ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    static Creature find(String name) {
        for (int i = 0; i < RoomScreen.maxPlayers; i++) {
            Creature c = (Creature) RoomScreen.players.elementAt(i);
            // An empty seat has id -1.
            if (c.id != -1 && name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    static Creature opponent() {
        for (int i = 0; i < RoomScreen.maxPlayers; i++) {
            Creature c = (Creature) RoomScreen.players.elementAt(i);
            // The first seated player other than us; null when we sit alone.
            if (c.id != -1 && c.id != GameMidlet.player.id) {
                return c;
            }
        }
        return null;
    }

    static int stones(GomokuScreen room, int id) {
        int[][] board = board(room);
        int n = 0;
        for (int c = 0; c < 20; c++) {
            for (int r = 0; r < 20; r++) {
                // The board is indexed [column][row], 20 by 20.
                if (board[c][r] == id) {
                    n++;
                }
            }
        }
        return n;
    }

    static int[][] board(GomokuScreen room) {
        return (int[][]) Emulator.field(room, "board");
    }
}
