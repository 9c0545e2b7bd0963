package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 5 through the stand-in server: from the city map to map 21 and its house door (type 68), whose Catalog entry
 * opens the own house (-72, tile image -73, map -86) in the house screen,
 * and a piece of furniture is bought from the build menu and placed (-74), the server's answer adding it to
 * the house; another on the cell it takes is refused before any price is asked.
 */
public class HouseTest {
    @Test
    public void buyAndPlaceFurnitureInTheOwnHouseButNotOnATakenCell() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("hal", "pw"));

        // The city map's first place (Phong choi, Left from the selected 3) is state 11: map 21 and its room list. A tap
        // off the list closes it; a tap on the first house door (type 68) walks there and offers Catalog / Visit;
        // Catalog opens the own house.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Layout.levelId == 21 && MainGame.currentScreen == Screen2.getInstance()
                        && ((Vector) Emulator.field(Screen2.getInstance(), "items")).size() > 0;
            }
        }, 10000));
        Emulator.tapCell(2, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance();
            }
        }, 3000));
        Emulator.tapCell(2, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 8000));
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapEditor.getInstance() && placed() != null && !MainGame.waiting;
            }
        }, 10000));
        final int before = placed().size();
        final int money = GameMidlet.player.stats[0];

        // Menu (fire) -> Build -> Objects -> the first group -> its first piece (a chair).
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        // The cursor cell is free floor: confirm, then pay with the first price.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return placed().size() == before + 1 && GameMidlet.player.stats[0] < money;
            }
        }, 5000));

        // The piece list comes back; the same piece on the same (now taken) cell is refused before any price.
        final int paid = GameMidlet.player.stats[0];
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 3000));
        assertEquals(Strings.cannotPlace, Emulator.field(MainGame.overlay, "title"));
        Thread.sleep(500);
        assertEquals(before + 1, placed().size());
        assertEquals(paid, GameMidlet.player.stats[0]);

        // Close the box; the piece goes three cells left instead (paid), then Back twice closes the build menus; Menu
        // (fire) > its last entry leaves the house for the city map, whose OK opens the park: its tiles draw from the
        // world's tileset again (no error while it shows).
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.LEFT);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return placed().size() == before + 2;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapScreen.getInstance();
            }
        }, 10000));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9;
            }
        }, 10000));
        String errors = Emulator.errors(600);
        assertFalse(errors, errors.contains("Exception"));
    }

    static Vector placed() {
        return (Vector) Emulator.field(MapEditor.getInstance(), "placedObjects");
    }

}
