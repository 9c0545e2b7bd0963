package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 5 through the stand-in server: from the city map to map 21 and its house door (type 68), whose Catalog entry
 * opens the own house (-72, tile image -73, map -86) in the house screen,
 * and a piece of furniture is bought from the build menu and placed (-74), the server's answer adding it to
 * the house at the catalogue's price; another on the cell it takes is refused before any price is asked, and placed
 * elsewhere for the catalogue's second price; one whose cells would reach past the map's edge is refused, and a tap
 * off the map leaves the cursor where it was. The units screen (-87) moves a unit
 * each way (-114, -89) and its menu reloads the house (-123) and changes the password (-107). Leaving the house,
 * the world's maps draw their own tiles again, and the house entered again keeps the units where they were moved.
 * Each test starts and ends idle in the own house.
 */
public class HouseTest {
    /**
     * This is shared across tests: the first test logs in and enters the house, later ones only
     * wait for idle.
     */
    private static boolean entered;

    @Test
    public void buyAndPlaceFurnitureAtTheCataloguePricesButNotOnATakenCell() throws Exception {
        enterOwnHouse();
        final int before = placed().size();
        final int money = GameMidlet.player.stats[0];

        // Menu (fire) -> Build -> Objects -> the first group -> its first piece (a chair).
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        // The cursor cell is free floor: confirm, then pay with the first price, the catalogue's coins.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // record(2) is the chair's catalogue record; its coins are exactly what stats[0]
                // loses.
                return placed().size() == before + 1 && GameMidlet.player.stats[0] == money - record(2).coins;
            }
        }, 5000));

        // The piece list comes back; the next group's piece (a table) on the chair's cell is refused before any price.
        final int paid = GameMidlet.player.stats[0];
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 3000));
        assertEquals(Strings.cannotPlace, Emulator.field(MainGame.overlay, "title"));
        // This gives any purchase that was sent time to arrive before checking that nothing
        // changed.
        Thread.sleep(500);
        assertEquals(before + 1, placed().size());
        assertEquals(paid, GameMidlet.player.stats[0]);

        // Three cells left it is placed, paid with the second price: the catalogue's credits.
        final int credits = GameMidlet.player.stats[2];
        // This closes the refusal, moves three cells left and confirms; RIGHT then takes the
        // second price before paying.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // record(3) is the table's record; its credits are what stats[2] loses.
                return placed().size() == before + 2 && GameMidlet.player.stats[2] == credits - record(3).credits;
            }
        }, 5000));
        // Coins are unchanged, because the second price drew only credits.
        assertEquals(paid, GameMidlet.player.stats[0]);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.key(Emulator.SOFT_RIGHT);
        idle();
    }

    @Test
    public void aTableOverTheMapEdgeIsRefusedAndATapOffTheMapLeavesTheCursor() throws Exception {
        enterOwnHouse();
        final int before = placed().size();
        // Menu (fire) -> Build -> Objects -> the second group's piece (a table, two cells wide) on the last column.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        // mapWidth RIGHT presses put the cursor on the last column wherever it started.
        for (int i = 0; i < Layout.mapWidth; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        // Refused there; then a tap above the map's first row (the view shows room there) moves nothing: refused again.
        for (int i = 0; i < 2; i++) {
            Emulator.key(Emulator.SOFT_LEFT);
            // Any exception logged while the refusal shows fails the test with the log as its
            // message.
            String errors = Emulator.errors(600);
            assertFalse(errors, errors.contains("Exception"));
            assertTrue(Emulator.state(), MainGame.overlay != null);
            assertEquals(Strings.cannotPlace, Emulator.field(MainGame.overlay, "title"));
            Emulator.key(Emulator.SOFT_LEFT);
            // The map's top starts at screen y = -viewY, so one scaled tile plus 2 px above it is
            // off the map: viewY -40, tile 24, scale 1 gives y = 14.
            Emulator.tap(150, -Camera.getInstance().viewY - Layout.tileSize * Screen.scale - 2);
        }
        // Two cells left it may go: its price is asked, and cancelled.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(Strings.priceQuestion, Emulator.field(MainGame.overlay, "title"));
        Emulator.key(Emulator.SOFT_RIGHT);
        idle();
        assertEquals(before, placed().size());
    }

    @Test
    public void unitsMoveEachWayAndStayMovedOnTheServerAndItsMenuWorks() throws Exception {
        enterOwnHouse();
        openUnits();
        final int placedCount = units("playerUnits").size();
        final int storedCount = units("reserveUnits").size();

        // "Chuyen" on the placed tab offers the selected unit's move; picking it moves it to the store.
        storeUnit(storedCount);
        assertEquals(placedCount - 1, units("playerUnits").size());

        // The store's tab: its Menu's first entry reloads the house from the server, after a confirm.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(Strings.reloadHouse, label(0));
        assertEquals(Strings.changePasswordTitle, label(1));
        // This is held for an identity check: the reload replaces the placed list with a new
        // object.
        final Vector house = placed();
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapEditor.getInstance() && placed() != house && !MainGame.waiting;
            }
        }, 8000));

        // The lists the server sends again keep the move; the middle key moves the stored unit back.
        placeStoredUnitAgain(storedCount);
        assertEquals(placedCount, units("playerUnits").size());

        // The Menu's second entry: the password form (old, new, again) changes the account's password.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        // The form's three fields are the old password, the new one and the new one again.
        assertTrue(Emulator.state(), MainGame.currentDialog == TeamSelectScreen.getInstance());
        Emulator.type("pw");
        Emulator.key(Emulator.DOWN);
        Emulator.type("pw2");
        Emulator.key(Emulator.DOWN);
        Emulator.type("pw2");
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Object account = ((Map<?, ?>) Emulator.field(Emulator.server, "accounts")).get("hal");
                return "pw2".equals(Emulator.field(account, "password")) && MainGame.overlay != null;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_RIGHT);
        idle();
    }

    @Test
    public void leavingTheHouseTheWorldDrawsItsTilesAndTheHouseKeepsItsUnitsWhenEnteredAgain() throws Exception {
        enterOwnHouse();
        openUnits();
        final int storedCount = units("reserveUnits").size();
        storeUnit(storedCount);
        Emulator.key(Emulator.SOFT_RIGHT);
        idle();

        // Menu (fire) > its last entry leaves the house for the city map; the lobby's map 21 draws from the world's
        // tileset again (no error while it shows); its door opens the house, whose units stay where they were moved.
        Emulator.key(Emulator.FIRE);
        // Three DOWNs from the first entry reach the last one, which leaves the house.
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapScreen.getInstance();
            }
        }, 10000));
        fromCityMap();
        placeStoredUnitAgain(storedCount);
        Emulator.key(Emulator.SOFT_RIGHT);
        idle();
    }

    /** On the units screen's placed tab: "Chuyen" and its move put the selected unit in the store. */
    private static void storeUnit(final int storedCount) throws Exception {
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return units("reserveUnits").size() == storedCount + 1;
            }
        }, 5000));
    }

    /** Opens the units screen, finds the stored unit kept there, and the store tab's middle key places it again. */
    private static void placeStoredUnitAgain(final int storedCount) throws Exception {
        openUnits();
        assertEquals(storedCount + 1, units("reserveUnits").size());
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return units("reserveUnits").size() == storedCount;
            }
        }, 5000));
    }

    /** Logs in and enters the own house once (map 21's first door, Catalog); later calls find it there. */
    private static void enterOwnHouse() throws Exception {
        if (entered) {
            idle();
            return;
        }
        entered = true;
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("hal", "pw"));
        fromCityMap();
    }

    private static void fromCityMap() throws Exception {
        // The city map's first place (Phong choi, Left from the selected 3) is state 11: map 21 and its room list. A tap
        // off the list closes it; a tap on a house door walks there and offers Catalog / Visit; Catalog opens the own
        // house. Before the first visit any door does (the first, type 68); then only the door of the own house's type
        // (68 + type, walked towards while it is off screen), as the others offer the houses of their type to visit.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Layout.levelId == 21 && MainGame.currentScreen == IconMenu.getInstance()
                        && ((Vector) Emulator.field(IconMenu.getInstance(), "items")).size() > 0;
            }
        }, 10000));
        String errors = Emulator.errors(600);
        assertFalse(errors, errors.contains("Exception"));
        Emulator.tapCell(2, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance();
            }
        }, 3000));
        // Doors are searched on row 1 (y = 36) from column 2. mapType -1, no own house yet, stops
        // at the first door.
        int door = 2;
        while (((Creature) GameMidlet.player).mapType != -1
                && Layout.tileAt(door * 24 + 12, 36) != 68 + ((Creature) GameMidlet.player).mapType) {
            door++;
        }
        // This walks right, at most 20 presses, until within three columns of the door: door 10
        // stops at x >= 168.
        for (int i = 0; i < 20 && GameMidlet.player.x < (door - 3) * 24; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        Thread.sleep(500);
        Emulator.tapCell(door, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 8000));
        // SOFT_LEFT picks Catalog, which opens the own house.
        Emulator.key(Emulator.SOFT_LEFT);
        idle();
    }

    private static void idle() throws InterruptedException {
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Idle means the house editor is shown with its list loaded, and there is no wait,
                // overlay, menu or dialog.
                return MainGame.currentScreen == MapEditor.getInstance() && placed() != null && !MainGame.waiting
                        && MainGame.overlay == null && !MainGame.menu.active && MainGame.currentDialog == null;
            }
        }, 10000));
    }

    /** Menu (fire) -> its first entry, the units screen (-87). */
    private static void openUnits() throws InterruptedException {
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance() && units("playerUnits") != null;
            }
        }, 5000));
    }

    static Vector placed() {
        return (Vector) Emulator.field(MapEditor.getInstance(), "placedObjects");
    }

    static Vector units(String list) {
        return (Vector) Emulator.field(MapEditor.getInstance(), list);
    }

    static String label(int index) {
        return ((MenuItem) ((Vector) Emulator.field(MainGame.menu, "items")).elementAt(index)).label;
    }

    /**
     * The search is linear; a missing id fails the test.
     */
    static Record record(int id) {
        for (int i = 0; i < Effects.records.size(); i++) {
            if (((Record) Effects.records.elementAt(i)).id == id) {
                return (Record) Effects.records.elementAt(i);
            }
        }
        throw new AssertionError("no catalogue record " + id);
    }
}
