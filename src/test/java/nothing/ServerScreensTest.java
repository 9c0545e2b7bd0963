package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The screens the server opens, each from the user's request that the stand-in answers with it, and each answer
 * taking effect: a new name's character creation (LoadoutScreen, -124); from the city map's side menu the help
 * (-121 1 -> menu -59 -> question -7), the news' offers (-58 -> -122 -> picker -49), the daily gift's wheel
 * (-91 -> -61) and the web top-up (-91 -> -54 -> billing, unpaid); on a map the world menu's tabs: the shop
 * (-125 0 -> -78, a row answers its index), the letters (-125 2 -> -59; writing: prompt -60 -> -75; the welcome
 * letter's tile map -92, whose map has its weather -63) and the settings (-125 3 -> choice -77). One player, in
 * this order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerScreensTest {
    /**
     * GameMidlet.player is read on each call because login replaces it.
     */
    private static final Creature player() {
        return GameMidlet.player;
    }

    /**
     * The tests share one player and one session; the a_, b_, c_ prefixes with NAME_ASCENDING fix
     * their order, so a rename can reorder them and break the chain.
     */
    @Test
    public void a_aNewNameMakesItsCharacterAndTheServerKeepsIt() throws Exception {
        Emulator.boot();
        // Four Rights then the left soft key reach the login form, as in StartTest.
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.RIGHT);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == LoginScreen.instance;
            }
        });
        Emulator.type("ivy");
        Emulator.key(Emulator.DOWN);
        Emulator.type("pw");
        Emulator.key(Emulator.SOFT_LEFT);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == LoadoutScreen.getInstance();
            }
        });
        // The trousers row: two more picks replace the worn trousers (one of a kind).
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        // Two more picks on the trousers row leave the item count unchanged, and exactly one item
        // of type 30 stays worn.
        int before = player().items.size();
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        assertEquals(before, player().items.size());
        assertEquals(1, worn(30));
        Emulator.key(Emulator.SOFT_LEFT);
        await(new Emulator.Condition() {
            public boolean holds() {
                // A nonzero appearance shows that the server answered the creation.
                return MainGame.currentScreen == MapScreen.getInstance() && player().appearance != 0;
            }
        });
        List kept = (List) field(((Map) field(Emulator.server, "accounts")).get("ivy"), "items");
        assertEquals(player().items.size(), kept.size());
        for (int i = 0; i < player().items.size(); i++) {
            // The server keeps item ids as Shorts, so the lookup must box a Short; an Integer
            // would never be found by contains.
            assertTrue(kept.contains(Short.valueOf(((HeldItem) player().items.elementAt(i)).itemId)));
        }
        Emulator.key(Emulator.FIRE);
    }

    @Test
    public void b_theMapMenuOpensHelpOffersTheWheelAndAPaymentPage() throws Exception {
        // Help: the question box, then the server's questions; the second one's answer names the shop's prices.
        sideMenu(6);
        awaitBox(CommandType.helpText);
        Emulator.key(Emulator.SOFT_LEFT);
        // The question menu has an empty title.
        awaitBox("");
        // Right moves to the second question.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_LEFT);
        awaitBox("Mua \u0111\u1ed3 \u1edf \u0111\u00e2u?");
        Emulator.key(Emulator.SOFT_LEFT);
        awaitBox("C\u1eeda h\u00e0ng (Menu > T\u00fai \u0111\u1ed3) c\u00f3 9 m\u00f3n, r\u1ebb nh\u1ea5t 20 xu.");
        Emulator.key(Emulator.FIRE);

        // News: its command opens the special offers (a picker of items).
        sideMenu(5);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.messagePanel != null;
            }
        });
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.FIRE);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance() && MainGame.messagePanel == null;
            }
        });
        Emulator.key(Emulator.SOFT_RIGHT);

        // Top-up: the daily gift opens the reward wheel; the web row asks, then opens the page: unpaid.
        sideMenu(2);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == TopUpScreen.getInstance() && TopUpScreen.getInstance().items != null;
            }
        });
        topUpRow(3);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == SpinWheel.getInstance();
            }
        });
        // The balance is read before the spin so that the reward can be detected.
        final Object account = ((Map) field(Emulator.server, "accounts")).get("ivy");
        final int money = ((Integer) field(account, "money")).intValue();
        Emulator.key(Emulator.SOFT_LEFT);
        // The wheel is driven by FIRE held for 700 ms rather than a plain key tap.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Emulator.FIRE);
        Thread.sleep(700);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Emulator.FIRE);
        // The spin can take long, so the result menu gets up to 40 s.
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return SpinWheel.getInstance().leftItem == field(SpinWheel.getInstance(), "resultMenu");
            }
        }, 40000));
        assertTrue(((Integer) field(account, "money")).intValue() > money);
        Emulator.key(Emulator.SOFT_LEFT);
        topUpRow(4);
        awaitBox("M\u1edf trang n\u1ea1p ti\u1ec1n cho ivy?");
        Emulator.key(Emulator.SOFT_LEFT);
        awaitBox(Billing.UNPAID_TEXT);
        assertEquals("url", Billing.lastKind);
        assertTrue(Billing.lastRequest, Billing.lastRequest.indexOf("ivy") != -1);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_RIGHT);
    }

    @Test
    public void c_theWorldMenuTabsOpenTheShopLettersAndSettings() throws Exception {
        Emulator.key(Emulator.FIRE);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9;
            }
        });

        // The shop tab's picker: the third row is trousers (13), bought and worn.
        tab(0);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance();
            }
        });
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        awaitBox("Bạn đã mua Quần.");
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_RIGHT);

        // The letters tab: write one to oneself (two prompts), then read the server's letter, whose command
        // shows the park's tile map; entering it brings the park's rain.
        tab(2);
        awaitBox("");
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_LEFT);
        awaitPrompt();
        Emulator.type("ivy");
        Emulator.key(Emulator.FIRE);
        awaitPrompt();
        Emulator.type("hi");
        Emulator.key(Emulator.FIRE);
        awaitBox("Đã gửi thư cho ivy.");
        Emulator.key(Emulator.FIRE);
        tab(2);
        awaitBox("");
        assertEquals("two letters, write, cancel", 4, ((java.util.Vector) field(MainGame.overlay, "items")).size());
        Emulator.key(Emulator.SOFT_LEFT);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.messagePanel != null;
            }
        });
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.FIRE);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == TileMapScreen.getInstance() && MainGame.messagePanel == null;
            }
        });
        Emulator.key(Emulator.SOFT_LEFT);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 13;
            }
        });
        // Entering the park's tile map set weather 0, which the settings tab then reports as off.
        assertEquals(0, Layout.weather);

        // The settings tab: its second choice turns the weather off.
        tab(3);
        awaitBox("Cài đặt");
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_LEFT);
        awaitBox("Thời tiết: Tắt");
    }

    /** Opens tab index of the world menu's tab strip (the grid's first icon). */
    private static void tab(int index) throws Exception {
        // the right key opens the world's menu grid once no box, menu or wait is up and tick has set the key
        await(new Emulator.Condition() {
            public boolean holds() {
                // The right key opens the grid only once every condition below holds; pressing
                // earlier is lost.
                return MainGame.currentScreen == WorldMapScreen.getInstance() && MainGame.currentScreen.rightCommand != null
                        && MainGame.overlay == null
                        && MainGame.currentDialog == null && !MainGame.menu.active && !MainGame.waiting;
            }
        });
        Emulator.key(Emulator.SOFT_RIGHT);
        // Grid icon 0 opens the tab strip, and the second tap picks the tab.
        Emulator.tapGrid(0);
        Emulator.tapGrid(index);
    }

    private static void awaitPrompt() throws Exception {
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentDialog == MainGame.dialog;
            }
        });
    }

    /** Side menu entry (counted without the action entry of mode 0), picked with the left soft key. */
    private static void sideMenu(int entry) throws Exception {
        Emulator.key(Emulator.SOFT_LEFT);
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        });
        // In mode 0 the menu has an extra action entry at the top, so one more DOWN is needed; for
        // example, entry 2 takes 2 DOWNs in mode 0 and 1 otherwise.
        for (int i = MainGame.mode == 0 ? entry : entry - 1; i > 0; i--) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.SOFT_LEFT);
    }

    /** Moves to a row of the top-up list and picks it. */
    private static void topUpRow(int row) throws Exception {
        await(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == TopUpScreen.getInstance();
            }
        });
        // The direction is chosen from the current selection, so any starting row reaches the
        // target.
        while (TopUpScreen.getInstance().selectedIndex != row) {
            Emulator.key(TopUpScreen.getInstance().selectedIndex < row ? Emulator.DOWN : Emulator.UP);
        }
        Emulator.key(Emulator.FIRE);
    }

    /** How many worn items of a type the player has. */
    private static int worn(int type) {
        int n = 0;
        for (int i = 0; i < player().items.size(); i++) {
            if (Effects.getItemDef(((HeldItem) player().items.elementAt(i)).itemId).itemType == type) {
                n++;
            }
        }
        return n;
    }

    private static void awaitBox(final String title) throws Exception {
        assertTrue(Emulator.state() + " wanted " + title, Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The equals call on title tolerates a box whose title field is null; an empty
                // string matches only an untitled menu.
                return MainGame.overlay != null && title.equals(Emulator.field(MainGame.overlay, "title"));
            }
        }, 5000));
    }

    static void await(Emulator.Condition c) throws Exception {
        // On timeout the emulator's state is the failure message.
        assertTrue(Emulator.state(), Emulator.waitFor(c, 10000));
    }

    /** A field of the stand-in server's own state. */
    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared on o's own class, not inherited ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
