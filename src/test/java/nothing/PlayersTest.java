package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 2, players together on the park map: the challenge list's gift (58) reaches the other player; a trade offer
 * (-47, -113 mode 1) is answered in the invite tab (-21 / -19): accepted, the item moves, refused, nothing moves; a
 * duel challenge (59) accepted by the target starts the fight (59 100), whose end the defender reports and whose
 * result the server computes (59 0, the stake with -33).
 */
public class PlayersTest {
    /**
     * Shared by both tests: together() starts bob only once, whichever test runs first.
     */
    private static Runnable bob;

    /** pia on the park map, bob next to her (her target). */
    private static synchronized void together() throws Exception {
        // The second call reuses the logged-in session and bob.
        if (bob != null) {
            return;
        }
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("pia", "pw"));
        Thread.sleep(1000);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9;
            }
        }, 10000));
        bob = SecondClient.start(new String[] {String.valueOf(Emulator.port), "bob", "9", "60", "97", "hi"});
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Waiting for idle as well, so no walk is still under way when a test starts.
                return WorldMapScreen.selectedTarget != null && idle();
            }
        }, 15000));
    }

    private static boolean idle() {
        Creature b = RelayTest.find("bob");
        // Both standing and pia on the map: each step waits for this so an earlier walk or show
        // cannot take the next keys.
        return b != null && b.action == 0 && GameMidlet.player.action == 0 && MainGame.currentScreen == WorldMapScreen.getInstance();
    }

    private static boolean wears(Creature c, int item) {
        // A missing creature counts as not having the item.
        return c != null && Effects.findItem(c.items, item) != null;
    }

    private static Object bob(String method, Object[] args, Class[] types) throws Exception {
        // bob's client is reached by method name and parameter types, through reflection.
        return bob.getClass().getMethod(method, types).invoke(bob, args);
    }

    /** Opens the target grid's chat button, then goes to the open invitation's tab and presses its Accept or Decline. */
    private static void answer(boolean yes) throws Exception {
        Emulator.key(Emulator.FIRE);
        Emulator.tapGrid(4);
        Navigator chat = Navigator.getInstance();
        // At most six LEFTs looking for the invite tab (-2) while it still shows its buttons.
        for (int i = 0; i < 6 && !(chat.getTab(chat.currentIndex).tabIndex == -2 && chat.middleItem != null); i++) {
            Emulator.key(Emulator.LEFT);
        }
        ChatLog invite = chat.getTab(chat.currentIndex);
        assertEquals(-2, invite.tabIndex);
        // FIRE accepts, SOFT_RIGHT declines.
        Emulator.key(yes ? Emulator.FIRE : Emulator.SOFT_RIGHT);
        // answered: the tab keeps the answer, not its buttons
        assertNull(invite.actionItem);
        assertNull(chat.rightCommand);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
    }

    @Test
    public void aGiftAndTradesMoveItemsARefusedTradeNothing() throws Exception {
        together();
        final Creature other = RelayTest.find("bob");
        final int rose = 19;
        assertFalse(wears(other, rose));

        // Gift: the duel button's list, the rose row (58): pia walks up and bob wears it.
        Emulator.key(Emulator.FIRE);
        Emulator.tapGrid(2);
        assertTrue(Emulator.state(), MainGame.currentScreen == Hud.getInstance());
        // The row must be selected before the commands act on it.
        Hud.selectedIndex = 1;
        Hud.getInstance().onCommand(1);
        Hud.getInstance().onCommand(0);
        assertTrue("bob got the rose", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return wears(other, rose) && idle();
            }
        }, 10000));

        // bob offers the rose back (-47, -113 mode 1); pia accepts in her invite tab: it leaves bob, she has it.
        bob("offer", new Object[] {Integer.valueOf(GameMidlet.player.id), Integer.valueOf(rose)}, new Class[] {int.class, int.class});
        // Time for the offer to arrive; up to three notices are dismissed so answer()'s FIRE
        // reaches the target's grid.
        Thread.sleep(1500);
        for (int i = 0; i < 3 && MainGame.overlay != null; i++) {
            Emulator.key(Emulator.FIRE);
        }
        answer(true);
        assertTrue("the rose moved", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return wears(GameMidlet.player, rose) && !wears(other, rose) && idle();
            }
        }, 10000));

        // pia offers her top through the trade screen (tab 2, Transfer > Give); bob refuses: nothing moves.
        Emulator.key(Emulator.FIRE);
        Emulator.tapGrid(1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance() && GameMidlet.tradeItems != null && GameMidlet.tradeItems.size() > 0;
            }
        }, 5000));
        Hud.getInstance().switchTab(1);
        // The first tradable item; pia must still have it once bob refuses.
        final short top = ((HeldItem) GameMidlet.tradeItems.elementAt(0)).itemId;
        Hud.selectedIndex = 0;
        Thread.sleep(300);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue("bob refused", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // bob's answer returns true only once he had an offer to refuse, so the wait
                    // polls until then.
                    return ((Boolean) bob("answer", new Object[] {Boolean.FALSE}, new Class[] {boolean.class})).booleanValue();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000));
        Thread.sleep(1500);
        assertTrue(wears(GameMidlet.player, top));
        // The rose moved to pia before, so bob must still be without it.
        assertFalse(wears(other, rose));
        for (int i = 0; i < 3 && MainGame.overlay != null; i++) {
            Emulator.key(Emulator.FIRE);
        }
        // Leaves the trade screen, so idle() can hold for the next test.
        Hud.getInstance().onCommand(0);
    }

    @Test
    public void anAcceptedDuelIsFoughtAndTheServerGivesTheResult() throws Exception {
        together();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return idle();
            }
        }, 5000));
        // The stake moves 10000 either way; the direction is checked only after the result.
        final int money = GameMidlet.player.getMoney();
        bob("challenge", new Object[] {Integer.valueOf(GameMidlet.player.id), Integer.valueOf(0)}, new Class[] {int.class, int.class});
        Thread.sleep(1500);
        // asked, not fought: the challenge alone decides nothing
        assertEquals(0, RelayTest.find("bob").action);
        answer(true);
        assertTrue("the fight, then its result", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Either way, so a lost duel also ends the wait and fails on the check below.
                return Math.abs(GameMidlet.player.getMoney() - money) == 10000;
            }
        }, 20000));
        // pia defended and won (equal stats: the defender); bob's client reports where he stands, as a loser's does;
        // the result's show ends for both (the loser's move does not cancel it half way)
        assertTrue(GameMidlet.player.getMoney() > money);
        Creature loser = RelayTest.find("bob");
        // bob's client reports his current position, as a loser's does; both must still return to
        // standing.
        bob("move", new Object[] {Integer.valueOf(loser.x), Integer.valueOf(loser.y)}, new Class[] {int.class, int.class});
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.player.action == 0 && RelayTest.find("bob").action == 0;
            }
        }, 8000));
    }
}
