package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 8 through the stand-in server: the city map's lobby marker (state 11, the lobby map and its room list
 * -83), join the Caro room (-112 -> 101: the game installed, the room screen shown), a bot sits down (102, ready
 * 104), the owner's start (20), one move of the own (21) whose echo ends the turn, then leave back to the lobby.
 */
public class RoomsTest {
    @Test
    public void joinACaroTablePlayOneMoveAndLeave() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("ann", "pw"));
        final int me = GameMidlet.player.id;

        // From the selected place (3) key 4 steps to the lobby marker (0); fire travels there.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.gameState == 11 && Layout.levelId == 21
                        && MainGame.currentScreen == Screen2.getInstance()
                        && ((java.util.Vector) Emulator.field(Screen2.getInstance(), "items")).size() == 6;
            }
        }, 10000));

        // The third room is Caro (a touch screen: the room icons are tapped).
        Emulator.tapGrid(2);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == GomokuScreen.instance && Client.roomScreen == GomokuScreen.instance;
            }
        }, 10000));
        final GomokuScreen room = GomokuScreen.instance;
        assertEquals(me, RoomScreen.ownerId);

        // A bot sits down ready; the owner's fire starts the game.
        assertTrue("bot seated and ready", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return opponent() != null && opponent().selected;
            }
        }, 10000));
        final int bot = opponent().id;
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return RoomScreen.playing && room.activeId == me;
            }
        }, 10000));

        // One step off the last stone, fire places ours; the server's echo of it passes the turn to the bot,
        // whose answer comes back to us.
        final int stonesBefore = stones(room, bot);
        Emulator.key(Emulator.DOWN);
        final int col = ((Integer) Emulator.field(room, "cursorCol")).intValue();
        final int row = ((Integer) Emulator.field(room, "cursorRow")).intValue();
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return board(room)[col][row] == me && stones(room, bot) == stonesBefore + 1 && room.activeId == me;
            }
        }, 10000));

        // Leave: the room menu's last entry (up wraps to it), confirmed (a game is running); back in the lobby.
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 3000));
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 3000));
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Client.roomScreen == null && MainGame.currentScreen == Screen2.getInstance() && Layout.levelId == 21;
            }
        }, 10000));
    }

    static Creature opponent() {
        for (int i = 0; i < RoomScreen.maxPlayers; i++) {
            Creature c = (Creature) RoomScreen.players.elementAt(i);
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
