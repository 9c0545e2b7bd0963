package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 9 through the stand-in server: the city map's side menu asks for the top-up list (-121 6 -> -23), and
 * its server-code row goes to the billing stand-in, which answers unpaid; the code never reaches the game
 * server (-76), so no money comes in.
 */
public class TopUpTest {
    @Test
    public void aTopUpCodeIsAnsweredUnpaidAndNothingIsCredited() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("tom", "pw"));
        // stats[0] is the balance that must be unchanged at the end.
        final int money = GameMidlet.player.stats[0];

        // Left soft key: the side menu; its top-up entry (after the action entry in mode 0).
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 3000));
        // This is the same move as ServerScreensTest.sideMenu(2): the extra action entry in mode 0
        // needs one more DOWN.
        for (int i = MainGame.mode == 0 ? 2 : 1; i > 0; i--) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == TopUpScreen.getInstance() && TopUpScreen.getInstance().items != null;
            }
        }, 5000));
        // The list has five rows.
        assertEquals(5, TopUpScreen.getInstance().items.size());

        // The third row is the server-code row ("ServerNap:SV1").
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 3000));
        assertEquals(Billing.UNPAID_TEXT, Emulator.field(MainGame.overlay, "title"));
        assertEquals("code", Billing.lastKind);
        assertEquals("SV1", Billing.lastRequest);
        // The pause gives any credit time to arrive before the balance is compared; the check
        // holds only if nothing changed.
        Thread.sleep(1000);
        assertEquals(money, GameMidlet.player.stats[0]);
    }
}
