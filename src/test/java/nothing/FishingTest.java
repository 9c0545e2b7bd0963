package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 7 on the fishing place (map 0, the menu grid's "Cau ca"): a tap on the fishing spot (tile 54, cell 26 of
 * row 4) walks there, seats the player and casts (86); the bite (91) shows the arrows, the player types them (84) and the catch (a fish, 18 or 19) shows.
 * Then the player stops: "Dong" (85) and "Dong y" stand up; the right key steps onto the spot again and casts;
 * "Bo qua" (82) while the bite is awaited, "Dong" and "Dong y" stand up, and the left key walks to the exit.
 */
public class FishingTest {
    @Test
    public void aBiteTypedRightlyCatchesAFish() throws Exception {
        Emulator.boot();
        // Three RIGHT presses move the menu grid's selection to the fishing place before logging
        // in.
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        assertTrue(Emulator.state(), Emulator.pick("fin", "pw"));
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 0;
            }
        }, 10000));
        // The spot is tile 54 at pixel (636, 108), which is column 26, row 4 with 24-pixel tiles.
        assertEquals(54, Layout.tileAt(26 * 24 + 12, 4 * 24 + 12));

        // Right over the floor (row 3) until the spot is on screen, then a tap on it.
        for (int i = 0; i < 8 && Camera.getInstance().viewX + MainGame.screenWidth < 27 * 24; i++) {
            // The target is the column 16 px inside the screen's right edge, never past 25: viewX
            // 0 on a 240-px screen gives column 9.
            WorldTest.walk(Math.min((Camera.getInstance().viewX + MainGame.screenWidth - 16) / 24, 25), 3);
        }
        Emulator.tapCell(26, 4);
        final CodeEntryScreen fishing = CodeEntryScreen.getInstance();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Every arrow is there once the last digit image is loaded; the entry must not be
                // done yet.
                return fishing.inputWindow.visible && !fishing.inputWindow.done && fishing.digitImages != null
                        && fishing.digitImages[fishing.digitImages.length - 1] != null;
            }
        }, 15000));
        assertEquals(2, GameMidlet.player.state);

        for (int i = 0; i < fishing.digitImages.length; i++) {
            Emulator.key(arrow(fishing.digitImages[i]));
        }
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return fishing.inputWindow.showing;
            }
        }, 5000));
        // Only catch values 18 and 19 pass.
        assertTrue("a fish: " + fishing.inputWindow.value, fishing.inputWindow.value == 18 || fishing.inputWindow.value == 19);

        standUp(fishing);
        Emulator.key(Emulator.RIGHT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == fishing && fishing.leftItem == fishing.leftButton;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_LEFT);
        standUp(fishing);
        // held left to the map's edge, then once more into its exit (column 0)
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.LEFT);
        // This wait is not asserted; the assertion below reports x and state if the exit is
        // missed.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.player.x < 24 + 12;
            }
        }, 15000);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.LEFT);
        // One more press walks into the exit at column 0.
        Emulator.key(Emulator.LEFT);
        assertTrue(Emulator.state() + " player at " + GameMidlet.player.x + " state " + GameMidlet.player.state,
                Emulator.waitFor(new Emulator.Condition() {
                    public boolean holds() {
                        return MainGame.currentScreen == MapScreen.getInstance();
                    }
                }, 5000));
    }

    /** "Dong" (85), then "Dong y" once the answer (85) offers it: off the spot, on the map again. */
    private static void standUp(final CodeEntryScreen fishing) throws Exception {
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return fishing.rightCommand == fishing.rightButton;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && GameMidlet.player.state == 0;
            }
        }, 5000));
    }

    /** The key an arrow image asks for: the side its head (the wide white part) is on, as the player reads it. */
    static int arrow(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int[] keys = {Emulator.LEFT, Emulator.UP, Emulator.RIGHT, Emulator.DOWN};
        int best = 0;
        int most = -1;
        for (int side = 0; side < 4; side++) {
            // White pixels on the line a fifth of the way in from that side.
            int n = 0;
            // Sides 0 and 2 sample a column of h pixels, sides 1 and 3 a row of w pixels.
            for (int i = 0; i < (side % 2 == 0 ? h : w); i++) {
                // For a 40-px wide image the left line is x = 8 and the right line is x = 31.
                int x = side == 0 ? w / 5 : side == 2 ? w - 1 - w / 5 : i;
                int y = side == 1 ? h / 5 : side == 3 ? h - 1 - h / 5 : i;
                // Alpha is masked off, so only pure white counts.
                n += (rgb[y * w + x] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
            }
            // The comparison is strict, so on a tie the earlier side in left, up, right, down
            // order wins.
            if (n > most) {
                most = n;
                best = side;
            }
        }
        return keys[best];
    }
}
