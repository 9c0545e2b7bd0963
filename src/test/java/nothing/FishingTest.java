package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 7 on the park map (9): a tap on the fishing spot (tile 54, cell 26 of row 4) walks there, seats the player
 * and casts (86); the bite (91) shows the arrows, the player types them (84) and the catch (a fish, 18 or 19) shows.
 */
public class FishingTest {
    @Test
    public void aBiteTypedRightlyCatchesAFish() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("fin", "pw"));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9;
            }
        }, 10000));
        assertEquals(54, Layout.tileAt(26 * 24 + 12, 4 * 24 + 12));

        // Right over the floor (row 3) until the spot is on screen, then a tap on it.
        for (int i = 0; i < 8 && Camera.getInstance().viewX + MainGame.screenWidth < 27 * 24; i++) {
            WorldTest.walk(Math.min((Camera.getInstance().viewX + MainGame.screenWidth - 16) / 24, 25), 3);
        }
        Emulator.tapCell(26, 4);
        final CodeEntryScreen fishing = CodeEntryScreen.getInstance();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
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
        assertTrue("a fish: " + fishing.inputWindow.value, fishing.inputWindow.value == 18 || fishing.inputWindow.value == 19);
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
            for (int i = 0; i < (side % 2 == 0 ? h : w); i++) {
                int x = side == 0 ? w / 5 : side == 2 ? w - 1 - w / 5 : i;
                int y = side == 1 ? h / 5 : side == 3 ? h - 1 - h / 5 : i;
                n += (rgb[y * w + x] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
            }
            if (n > most) {
                most = n;
                best = side;
            }
        }
        return keys[best];
    }
}
