package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 4 through the keys: the menu grid's entry tapped before the login, the grid scrolled down by the keys ("Cau ca",
 * fishing), is carried out after it
 * and after the new name's character creation (state 3, its mode, a map of state 9), not the city map; there the
 * world menu grid (IconMenu) opens its options (MainMenu); two toggles are flipped and the screen left, which saves them in the record store; opened again
 * (which starts from cleared values) it reads them back from there.
 */
public class MenusTest {
    @Test
    public void gridPickIsCarriedOutAfterLoginAndSettingsAreSavedAndReadBack() throws Exception {
        Emulator.boot();
        // Down twice scrolls the grid to its last row; then a tap on "Cau ca" (second column, second row) opens it.
        final LevelSelectScreen grid = LevelSelectScreen.getInstance();
        // The tap below reads scrollY, so it waits until scrolling has left 0 and reached its
        // target; a tap during the animation would hit another cell.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !Integer.valueOf(0).equals(Emulator.field(grid, "scrollY"))
                        && Emulator.field(grid, "scrollY").equals(Emulator.field(grid, "scrollTarget"));
            }
        }, 3000));
        int cell = ((Integer) Emulator.field(grid, "cellSize")).intValue();
        // One cell right and a fifth of a cell into the second row, minus scrollY to turn grid
        // coordinates into screen ones; with a cell of 50 that is startX + 50, startY + 60 -
        // scrollY.
        Emulator.tap(((Integer) Emulator.field(grid, "startX")).intValue() + cell, ((Integer) Emulator.field(grid, "startY")).intValue()
                + cell + cell / 5 - ((Integer) Emulator.field(grid, "scrollY")).intValue());
        // A new name, so the form leads through character creation before the pick is carried out.
        assertTrue(Emulator.state(), Emulator.form("mia", "pw"));
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Item 50 among the player's items shows the creation finished; levelId >= 0 shows
                // the map is loaded.
                return MainGame.currentScreen == WorldMapScreen.getInstance() && GameMidlet.gameState == 9
                        && Layout.levelId >= 0 && Effects.findEquipment(GameMidlet.player.items, 50) != null;
            }
        }, 10000));

        openSettings();
        // Both toggles start at 0, so the 1s checked later can only come from this visit.
        assertEquals(0, MainMenu.getInstance().values[0]);
        assertEquals(0, MainMenu.getInstance().values[1]);
        // RIGHT flips the first toggle, DOWN moves to the second, RIGHT flips it, FIRE leaves the
        // screen and saves.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance();
            }
        }, 3000));

        openSettings();
        // Opening clears the values first, so these 1s are read back from the record store; the
        // untouched third stays 0.
        assertEquals(1, MainMenu.getInstance().values[0]);
        assertEquals(1, MainMenu.getInstance().values[1]);
        assertEquals(0, MainMenu.getInstance().values[2]);
    }

    /** The OK soft key opens the grid; its fourth icon (no player selected) is the options. */
    private static void openSettings() throws Exception {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // SOFT_RIGHT does nothing until the map has its right command.
                return WorldMapScreen.getInstance().rightCommand != null;
            }
        }, 3000);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == IconMenu.getInstance();
            }
        }, 3000));
        Emulator.tapGrid(3);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MainMenu.getInstance();
            }
        }, 3000));
    }
}
