package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 2: on the city map a place off the screen scrolls into view, and the travel text names the picked place's
 * label (the farm's place carries the farm's name). On the park map (9): an action card is played (57) and the
 * player walks on; walking by keys reports the position (54), taps walk by path search to the clothes shop's tile
 * (27), which opens the shop (state 8); a bought item is worn and paid (-24); closing goes back to the map.
 */
public class WorldTest {
    @Test
    public void walkByKeysAndTapsToTheShopAndBuy() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("wes", "pw"));

        // Right picks the place at x 320 of the 544 px city map: the map scrolls it onto the 240 px screen.
        for (int i = 0; i < 3 && MapScreen.getInstance().selectedIndex != 1; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        assertTrue("the city map scrolls", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // A scrollX over 150 shows the map has moved toward the place at x 320, beyond the
                // 240 px screen.
                return ((Integer) Emulator.field(MapScreen.getInstance(), "scrollX")).intValue() > 150;
            }
        }, 3000));
        for (int i = 0; i < 3 && MapScreen.getInstance().selectedIndex != 3; i++) {
            Emulator.key(Emulator.LEFT);
        }
        final String place = ((MapMarker) MapScreen.getInstance().markers.elementAt(3)).label;
        assertEquals(Strings.menuLabels[2], ((MapMarker) MapScreen.getInstance().markers.elementAt(7)).label);
        // OK: the travel text (shown until the map opens) names that place.
        final String[] shown = new String[1];
        // FIRE is held while waiting because the travel text shows only until the map opens.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Object box = MainGame.overlay;
                return box != null && (shown[0] = (String) Emulator.field(box, "title")) != null;
            }
        }, 3000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.FIRE);
        assertEquals(Strings.travelPrefix + place + "...", shown[0]);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9
                        && WorldMapScreen.getInstance().rightCommand != null;
            }
        }, 10000));
        final Creature player = GameMidlet.player;

        // OK opens the menu grid; "Hanh dong" its cards; the second card is the player's pose (and sent, 57).
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.tapGrid(1);
        Emulator.tapGrid(1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // State 5 is the pose the second card gives.
                return MainGame.currentScreen == WorldMapScreen.getInstance() && player.state == 5;
            }
        }, 3000));

        // Keys (also after the card): each press of Right steps right; the release reports the position to the server.
        int startX = player.x;
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        assertTrue(player.x > startX);
        assertTrue("54 reached the server", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return serverX() == player.x;
            }
        }, 3000));

        // Holding Right walks on (one press above is a step or two), until the release.
        startX = player.x;
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.RIGHT);
        Thread.sleep(800);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.RIGHT);
        Thread.sleep(200);
        // The threshold is more than the few presses above could walk.
        assertTrue("held key walked " + (player.x - startX), player.x - startX > 4 * (player.stepSize + 6));

        // Taps: walk right over the floor (row 3) until the shop (cells 23..24 of row 1) is on screen, then tap it.
        for (int i = 0; i < 8 && Camera.getInstance().viewX + MainGame.screenWidth < 24 * 24; i++) {
            walk(Math.min((Camera.getInstance().viewX + MainGame.screenWidth - 16) / 24, 22), 3);
        }
        walk(23, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == TradeScreen.getInstance() && GameMidlet.gameState == 8;
            }
        }, 15000));

        // Right tries the next item on; pick one the player does not own yet, then OK and the first price.
        TradeScreen shop = TradeScreen.getInstance();
        int item = -1;
        // Up to 12 Rights are tried before concluding that the shop has nothing new.
        for (int i = 0; i < 12 && item == -1; i++) {
            Emulator.key(Emulator.RIGHT);
            item = newItem(shop, player);
        }
        assertTrue("the shop has an item to buy", item != -1);
        final int money = player.stats[0];
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return player.stats[0] < money;
            }
        }, 5000));
        // After buying, the player owns every item the customer wears.
        assertEquals(-1, newItem(shop, player));

        // The answer's message box, then Close: back on the park map.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && GameMidlet.gameState == 9
                        && Layout.levelId == 9;
            }
        }, 10000));
    }

    /** Taps a map cell (tile column, row) and waits until the walk is over. */
    static void walk(int column, int row) throws Exception {
        Emulator.tapCell(column, row);
        // The pause lets the walk start so that action 0 means the walk ended, not that it has yet
        // to begin.
        Thread.sleep(300);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.player.action == 0;
            }
        }, 8000);
    }

    /** The id of an item the shop's customer tries on that the player does not own, or -1. */
    private static int newItem(final TradeScreen shop, Creature player) throws InterruptedException {
        // the game thread dresses the customer (showStock clears it first)
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return shop.customer != null;
            }
        }, 2000);
        // The customer is read once, because the game thread can replace it.
        Creature customer = shop.customer;
        for (int i = 0; i < customer.items.size(); i++) {
            int id = ((HeldItem) customer.items.elementAt(i)).itemId;
            if (!owns(player, id)) {
                return id;
            }
        }
        return -1;
    }

    private static boolean owns(Creature player, int id) {
        for (int i = 0; i < player.items.size(); i++) {
            if (((HeldItem) player.items.elementAt(i)).itemId == id) {
                return true;
            }
        }
        return false;
    }

    /** The x the stand-in server last got from this player (its connection's x). */
    private static int serverX() {
        try {
            Method online = Emulator.server.getClass().getDeclaredMethod("online");
            online.setAccessible(true);
            // The first online connection is the only player in this test.
            Object conn = ((List) online.invoke(Emulator.server)).get(0);
            Field x = conn.getClass().getDeclaredField("x");
            x.setAccessible(true);
            // The connection stores x as a short.
            return x.getShort(conn);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
