package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The exit tile of map 21 (tile type 9): after a confirm, OpenMenuAction's menu goes to the main menu (14) or quits
 * the program (15, ExitGameAction), which leaves the server.
 */
public class QuitTest {
    @Test
    public void theExitTileGoesToTheMainMenuOrQuits() throws Exception {
        // Emulator.state() is each assertion's message, so a wait that runs out reports where the
        // client stood.
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("quin", "pw"));
        // The city map's first place (Nha) is map 21; the main menu's first entry comes back to it.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        exitMenu();
        // The exit menu holds two entries: index 0 goes back to the main menu and index 1 quits.
        assertEquals(Strings.firstChoiceText, label(0));
        assertEquals(Strings.secondChoiceText, label(1));
        mainMenu();

        // The grid's city entry (selected: the login picked the city) brings the city map back, state 8.
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.gameState == 8 && MainGame.currentScreen == MapScreen.getInstance();
            }
        }, 5000));
        // Back on the city map, the same left and fire reach map 21 a second time.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        exitMenu();
        mainMenu();

        // The grid's first entry (the login picked the city, four to its right) is the room lobby's map 21 again.
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.LEFT);
        }
        Emulator.key(Emulator.FIRE);
        exitMenu();
        // Down moves to the second entry, the one that quits, and soft-left picks it.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        // The quit counts only when another MIDlet is current and the server's connection list has
        // emptied.
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameMidlet.instance
                        && ((List<?>) Emulator.field(Emulator.server, "conns")).isEmpty();
            }
        }, 5000));
    }

    /** The exit menu's first entry opens the menu grid. */
    private static void mainMenu() throws Exception {
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == LevelSelectScreen.getInstance();
            }
        }, 3000));
    }

    /** On map 21 (its room list closed by a tap), a walk onto the exit tile (8, 1); OK opens the menu. */
    private static void exitMenu() throws Exception {
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Layout.levelId == 21 && MainGame.currentScreen == IconMenu.getInstance()
                        && ((Vector) Emulator.field(IconMenu.getInstance(), "items")).size() > 0;
            }
        }, 10000));
        // This first tap closes the room list and uncovers the map.
        Emulator.tapCell(8, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance();
            }
        }, 3000));
        // Right walks until the tile is on screen (the camera follows).
        for (int i = 0; i < 30 && 9 * Layout.tileSize * Screen.scale - Camera.getInstance().viewX > MainGame.screenWidth; i++) {
            // 9 * tileSize * scale is the pixel right edge of column 8, and the walk stops once
            // that edge minus viewX fits the screen. For example, 9 * 16 * 2 = 288 on a 240-wide
            // screen needs viewX of 48. Thirty presses cap the walk.
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.tapCell(8, 1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 8000));
        // Only the confirm overlay will do here; soft-left accepts it, and the menu must then be
        // active with no wait.
        assertEquals(CommandType.titleConfirm, Emulator.field(MainGame.overlay, "title"));
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), MainGame.menu.active);
    }

    /**
     * Reads the open menu's entries by reflection.
     */
    static String label(int index) {
        return ((MenuItem) ((Vector) Emulator.field(MainGame.menu, "items")).elementAt(index)).label;
    }
}
