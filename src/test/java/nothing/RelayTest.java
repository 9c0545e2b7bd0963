/*
 * Logs this emulated client in as "ann", waits until it shows the world map on level 9, then
 * starts a second client "bob" on the same level. Bob's arrival, his walk target and his chat line
 * must all reach this client: the test waits for his creature to carry a bubble and waypoints,
 * then checks both.
 */
package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.MainGame;

/** Job 2 through the stand-in server: a second player enters the same map, and this one sees it arrive, move and talk. */
public class RelayTest {
    @Test
    public void anotherPlayersArrivalMoveAndChatReachThisClient() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("ann", "pw"));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9;
            }
        }, 10000));

        // Arguments: server port, name, level 9, the cell (40, 30) to walk to, and the chat text;
        // the asserts below expect these values.
        SecondClient.start(new String[] {String.valueOf(Emulator.port), "bob", "9", "40", "30", "hello"});
        assertTrue("bob appears", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Creature bob = find("bob");
                return bob != null && bob.bubble != null && !bob.waypoints.isEmpty();
            }
        }, 10000));
        Creature bob = find("bob");
        // The last waypoint is where bob's walk ends.
        Point step = (Point) bob.waypoints.lastElement();
        assertEquals(40, step.x);
        assertEquals(30, step.y);
        assertEquals("hello", bob.bubble.lines[0]);
    }

    /**
     * Returns the first Creature in Layout.units with this name, skipping units of other types;
     * null if none matches.
     */
    static Creature find(String name) {
        for (int i = 0; i < Layout.units.size(); i++) {
            Object o = Layout.units.elementAt(i);
            if (o instanceof Creature && name.equals(((Creature) o).name)) {
                return (Creature) o;
            }
        }
        return null;
    }
}
