package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.MainGame;

/**
 * Job 6's catalogue cache (AvatarFarm.loadFarm): the slot state saved on the device ("avatarDataFarm": count, two
 * stamps, a level per slot) against the one slot the stand-in's 51 reports. Whatever was saved, the village opens
 * and the state saved after it is whole, of the server's one slot.
 */
public class FarmCacheTest {
    @Test
    public void theVillageOpensWhateverSlotStateWasSaved() throws Exception {
        // No @Before here, so boot is called directly. On a fresh JVM this first visit finds no
        // levels in memory.
        Emulator.boot();
        // cut short after the count, at a fresh start (no levels in memory)
        enterVillage(new byte[] {1});
        // two slots, more than the server has
        enterVillage(new byte[] {2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 4});
        // no slot, fewer than the server has: its slot is asked for and kept
        enterVillage(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /** Logs in (a lost connection ends the last visit), saves the slot state, and takes the city map's farm marker. */
    private static void enterVillage(byte[] saved) throws Exception {
        // Only the first visit starts at the level select screen. Later ones are still logged in
        // and drop the connection by stopping the server.
        if (MainGame.currentScreen != LevelSelectScreen.getInstance()) {
            Emulator.server.stop();
            assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return !ServerConnection.getInstance().isConnected() && MainGame.overlay != null;
                }
            }, 10000));
            // Reopened on the same port the program already uses.
            Emulator.restartServer();
            // OK on the notice: the login form again, its name kept; the new server makes a new character
            Emulator.key(Emulator.SOFT_LEFT);
            // The form keeps the name, so only the password is typed.
            Emulator.type("pw");
            Emulator.key(Emulator.SOFT_LEFT);
            assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return MainGame.currentScreen == LoadoutScreen.getInstance();
                }
            }, 10000));
            Emulator.key(Emulator.SOFT_LEFT);
            assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return MainGame.currentScreen != LoadoutScreen.getInstance() && MainGame.overlay != null;
                }
            }, 10000));
            Emulator.key(Emulator.FIRE);
        } else {
            assertTrue(Emulator.state(), Emulator.login("cam", "pw"));
        }
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapScreen.getInstance() && MapScreen.getInstance().markers != null
                        && MapScreen.getInstance().markers.size() > 7;
            }
        }, 10000));
        Thread.sleep(500);
        // Saved once the map is up and before the village opens. It replaces whatever the last
        // visit left, so the open reads this state.
        MathUtil.saveRecord("avatarDataFarm", saved);
        FarmTest.openVillage();
        byte[] now = MathUtil.loadRecord("avatarDataFarm");
        assertEquals(1, now[0]);
        // One count byte, two 4-byte stamps, and one 2-byte level for the server's single slot: 11
        // bytes.
        assertEquals(1 + 4 + 4 + 2, now.length);
    }
}
