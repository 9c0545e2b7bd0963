package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 5 through the stand-in server: the own house opens (-72, tile image -73, map -86) in the house screen,
 * and a piece of furniture is bought from the build menu and placed (-74), the server's answer adding it to
 * the house.
 */
public class HouseTest {
    @Test
    public void buyAndPlaceFurnitureInTheOwnHouse() throws Exception {
        Emulator.boot();
        Emulator.server.verbose = true; // DEBUG
        assertTrue(Emulator.state(), Emulator.login("hal", "pw"));

        // What the house door (tile 21) runs; no map of the world has that door yet (see the report).
        MapEditor.getInstance().open();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapEditor.getInstance() && placed() != null && !MainGame.waiting;
            }
        }, 10000));
        int before = placed().size();
        int money = GameMidlet.player.stats[0];
        System.out.println("[dbg] in house, placed=" + before + " money=" + money); // DEBUG

        // Menu (fire) -> Build -> Objects -> the first group -> its first piece.
        Emulator.key(Emulator.FIRE);
        dbgMenu("menu"); // DEBUG
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        dbgMenu("build"); // DEBUG
        Emulator.key(Emulator.SOFT_LEFT);
        dbgMenu("objects"); // DEBUG
        Emulator.key(Emulator.SOFT_LEFT);
        dbgMenu("group"); // DEBUG
        Emulator.key(Emulator.SOFT_LEFT);
        System.out.println("[dbg] after pick: menu=" + MainGame.menu.active + " left=" + MapEditor.getInstance().leftItem + " ov=" + MainGame.overlay); // DEBUG
        // The cursor cell is free floor: confirm, then pay with the first price.
        Emulator.key(Emulator.SOFT_LEFT);
        System.out.println("[dbg] after confirm: ov=" + MainGame.overlay); // DEBUG
        Emulator.key(Emulator.SOFT_LEFT);
        final int count = before;
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return placed().size() == count + 1;
            }
        }, 5000));
        System.out.println("[dbg] money now " + GameMidlet.player.stats[0]); // DEBUG
    }

    static void dbgMenu(String s) throws Exception { // DEBUG
        Thread.sleep(300); // DEBUG
        Vector v = MainGame.menu.active ? (Vector) field(MainGame.menu, "items") : null; // DEBUG
        String t = ""; if (v != null) for (int i = 0; i < v.size(); i++) t += ((MenuItem) v.elementAt(i)).label + "|"; // DEBUG
        System.out.println("[dbg] " + s + ": " + t + " ov=" + MainGame.overlay); // DEBUG
    } // DEBUG

    static Vector placed() {
        return (Vector) field(MapEditor.getInstance(), "placedObjects");
    }

    /** A private field of the program. */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
