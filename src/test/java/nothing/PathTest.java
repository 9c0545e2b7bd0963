package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/** Job 2's path search: a tap behind the park's two seats (cells 8..9 of row 4) walks round them, not through. */
public class PathTest {
    @Test
    public void aTappedRouteGoesRoundTheSeats() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("pat", "pw"));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9;
            }
        }, 10000));
        // Cells are 24 pixels; the centre of cell (8, 4) is x 204, y 108, and it must be a seat
        // tile (79) for the route check to mean anything.
        assertEquals(79, Layout.tileAt(8 * 24 + 12, 4 * 24 + 12));

        // Up to the seats along row 4 (two taps, as far as the screen shows), then a tap just past them.
        WorldTest.walk(5, 4);
        // Two walks, since a tap only reaches as far as the screen shows.
        WorldTest.walk(7, 4);
        assertEquals(7, GameMidlet.player.x / 24);
        // An array, because the anonymous condition can only capture final locals; the flag is set
        // by any polled step on a seat cell.
        final boolean[] onSeat = new boolean[1];
        Emulator.tapCell(10, 4);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Creature p = GameMidlet.player;
                onSeat[0] |= p.y / 24 == 4 && (p.x / 24 == 8 || p.x / 24 == 9);
                // Action 0 means standing; the route is over only when the player stands in cell
                // (10, 4).
                return p.action == 0 && p.x / 24 == 10 && p.y / 24 == 4;
            }
        }, 8000));
        assertTrue("walked over a seat", !onSeat[0]);
    }
}
