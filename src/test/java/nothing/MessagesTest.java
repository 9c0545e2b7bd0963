package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 3: the server message panel (-58) from the city map's side menu; on the park map the menu key's login notices
 * (-116 answered), another player's public line lands in the chat log, his profile's stats draw, and a private line typed in that player's chat tab (Navigator) reaches that player's
 * own chat tab (-104 -> -6); the grid's befriend (-21) accepted by that player (-19) puts him in the friend list opened
 * from the world menu's friends tab (-125 1 -> -81), whose row actions work (-118): bob's card, and the end of the
 * friendship.
 */
public class MessagesTest {
    @Test
    public void messagePanelChatLogAndAPrivateTabBothWays() throws Exception {
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login("mia", "pw"));

        // Side menu (left soft key), its second-to-last entry asks the server for a panel (-121 -> -58); OK closes it.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.messagePanel != null;
            }
        }, 5000));
        Emulator.key(Emulator.FIRE);
        // FIRE closes the panel at once, so no wait is needed here.
        assertNull(MainGame.messagePanel);

        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // menuBack as the left item shows the map's menu key is ready for the SOFT_LEFT
                // below.
                return MainGame.currentScreen == WorldMapScreen.getInstance() && Layout.levelId == 9
                        && WorldMapScreen.getInstance().leftItem == WorldMapScreen.getInstance().menuBack;
            }
        }, 10000));

        // The map's menu key lists the login's notices (-4) and Close; the first asks the server (-116), which answers.
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), MainGame.menu.active);
        // The menu holds one entry per notice plus Close.
        assertEquals(WorldMapScreen.itemList.size() + 1, ((Vector) Emulator.field(MainGame.menu, "items")).size());
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 5000));
        Emulator.key(Emulator.FIRE);

        // bob comes next to mia and says hello: the line is in the log tab, and bob becomes the target.
        Runnable bob = SecondClient.start(new String[] {String.valueOf(Emulator.port), "bob", "9", "60", "97", "hello"});
        final Navigator chat = Navigator.getInstance();
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The centre key below needs bob as the selected target, not only his line in the
                // log.
                return chat.getTab(0).lines.contains("bob: hello") && WorldMapScreen.selectedTarget != null;
            }
        }, 15000));

        // Centre key: the target's action grid; its first button asks for bob's profile (-22), whose info tab draws his
        // stats bars without an error; Back.
        Emulator.key(Emulator.FIRE);
        Emulator.tapGrid(0);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance();
            }
        }, 5000));
        Emulator.key(Emulator.RIGHT);
        // The info tab's drawing is judged by the exception text logged while it shows.
        String errors = Emulator.errors(600);
        assertFalse(errors, errors.contains("Exception"));
        Emulator.key(Emulator.SOFT_RIGHT);

        // Its 5th button opens bob's chat tab; type and send.
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), MainGame.currentScreen == IconMenu.getInstance());
        Emulator.tapGrid(4);
        assertTrue(Emulator.state(), MainGame.currentScreen == chat);
        // The private tab is keyed by bob's id.
        assertEquals(RelayTest.find("bob").id, chat.getTab(chat.currentIndex).tabIndex);
        Emulator.type("hi bob");
        Emulator.key(Emulator.FIRE);

        // bob's own client has a tab for mia with the line.
        final Object bobChat = bob.getClass().getClassLoader().loadClass("nothing.Navigator").getMethod("getInstance").invoke(null);
        assertTrue("bob got the line", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // bob's tab for mia is keyed by mia's id.
                    Object tab = bobChat.getClass().getMethod("findTab", int.class).invoke(bobChat,
                            GameMidlet.player.id);
                    return tab != null && ((Vector) tab.getClass().getField("lines").get(tab)).contains("mia: hi bob");
                } catch (Exception e) {
                    // holds() can declare no checked exception, so reflection failures are
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        }, 5000));

        // Back to the map (log tab's Close); the grid's 6th button 'Kết bạn' asks bob (-21); bob accepts in his
        // invite tab (-19); the world menu's friends tab (-125 1) lists bob.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), MainGame.currentScreen == IconMenu.getInstance());
        Emulator.tapGrid(5);
        assertTrue("bob accepted", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // -2 is the invite tab; it is null until the invitation reaches bob, so the
                    // wait keeps polling.
                    Object tab = bobChat.getClass().getMethod("findTab", int.class).invoke(bobChat, -2);
                    if (tab == null) {
                        return false;
                    }
                    Object accept = tab.getClass().getField("actionItem").get(tab);
                    Object action = accept.getClass().getField("action").get(accept);
                    // The accept button's action runs once, in bob's client, and the wait then
                    // ends.
                    bobChat.getClass().getClassLoader().loadClass("nothing.Action").getMethod("run").invoke(action);
                    return true;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000));
        // Time for the acceptance to come back; up to three notices are dismissed before the world
        // menu opens.
        Thread.sleep(1000);
        for (int i = 0; i < 3 && MainGame.overlay != null; i++) {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.tapGrid(0);
        Emulator.tapGrid(1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Exactly one entry, and it is bob.
                return MainGame.currentScreen == FriendList.getInstance() && FriendList.entries.size() == 1
                        && ((Creature) FriendList.entries.elementAt(0)).id == RelayTest.find("bob").id;
            }
        }, 5000));

        // bob's invite tab answered keeps no buttons. The row's actions (centre key, -118 with the list's owner and
        // the row's id): "Xem" shows bob's card (34), "Xoa ban" ends the friendship and the list comes back empty.
        Object invite = bobChat.getClass().getMethod("findTab", int.class).invoke(bobChat, -2);
        // Answered, the invite tab keeps no buttons.
        assertNull(invite.getClass().getField("actionItem").get(invite));
        Emulator.key(Emulator.FIRE);
        assertTrue(FarmTest.waitMenu());
        // Row action 0 is "Xem": bob's card shows as an overlay.
        FarmTest.pick(0);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 5000));
        // The first FIRE closes the card, the second opens the row's menu again.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertTrue(FarmTest.waitMenu());
        // Row action 1 is "Xoa ban"; the list must come back empty.
        FarmTest.pick(1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == FriendList.getInstance() && FriendList.entries.size() == 0;
            }
        }, 5000));
    }
}
