package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import nothing.main.MainGame;

/**
 * The shared UI layers of MainGame, driven by keys through the running MIDlet: the message box,
 * the popup menu, the text-input dialog, the quick chat line and the chat screen.
 */
public class CoreUiTest {

    /** Counts the runs of an action. */
    static final class Counter implements Action {
        volatile int runs;

        public void run() {
            runs++;
        }
    }

    @Before
    public void boot() throws Exception {
        Emulator.boot();
        MainGame.leaveScreen();
    }

    @Test
    public void messageBoxOkRunsTheActionAndCloses() throws Exception {
        final Counter ok = new Counter();
        MainGame.showMessage("hello", ok);
        assertTrue(MainGame.overlay != null);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ok.runs == 1 && MainGame.overlay == null;
            }
        }, 3000));
    }

    @Test
    public void confirmCancelClosesWithoutRunning() throws Exception {
        final Counter ok = new Counter();
        MainGame.showConfirm("sure?", ok);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay == null;
            }
        }, 3000));
        assertEquals(0, ok.runs);
    }

    @Test
    public void questionBoxRunsTheChosenAnswer() throws Exception {
        final Counter first = new Counter();
        final Counter second = new Counter();
        Vector answers = new Vector();
        answers.addElement(new MenuItem("yes", first));
        answers.addElement(new MenuItem("no", second));
        MainGame.showMenu("which?", answers);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return second.runs == 1 && MainGame.overlay == null;
            }
        }, 3000));
        assertEquals(0, first.runs);
    }

    @Test
    public void popupMenuRunsTheChosenItem() throws Exception {
        final Counter first = new Counter();
        final Counter second = new Counter();
        Vector items = new Vector();
        items.addElement(new MenuItem("one", first));
        items.addElement(new MenuItem("two", second));
        MainGame.menu.show(items, 0);
        assertTrue(MainGame.menu.active);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return second.runs == 1 && !MainGame.menu.active;
            }
        }, 3000));
        assertEquals(0, first.runs);
    }

    @Test
    public void inputDialogTakesTypedTextAndRunsItsAction() throws Exception {
        final Counter ok = new Counter();
        MainGame.dialog.showWithTarget("name?", ok, 10);
        assertTrue(MainGame.currentDialog == MainGame.dialog);
        Emulator.type("abc5");
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ok.runs == 1 && MainGame.currentDialog == null;
            }
        }, 3000));
        assertEquals("abc5", MainGame.dialog.panel.getText());
    }

    @Test
    public void quickChatSendsTheLineToItsCallback() throws Exception {
        final String[] sent = new String[1];
        ChatScreen.getInstance().open('h', new StringCallback() {
            public void accept(String text) {
                sent[0] = text;
            }
        });
        assertTrue(ChatScreen.pending);
        Emulator.type("i all");
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return "hi all".equals(sent[0]);
            }
        }, 3000));
        assertFalse(ChatScreen.pending);
    }

    @Test
    public void chatScreenOpensATabAndGoesBack() throws Exception {
        final GameScreen before = (GameScreen) MainGame.currentScreen;
        Navigator navigator = Navigator.getInstance();
        navigator.openTab(77, "bob");
        navigator.show(before);
        assertTrue(MainGame.currentScreen == navigator);
        assertEquals(77, navigator.getTab(navigator.currentIndex).tabIndex);
        navigator.getTab(navigator.currentIndex).addMessage("bob", "hello there");
        // Left opens the tab's options (close this tab, close the chat); the second closes the chat.
        // The chat screen sets its left key on its first frames.
        Thread.sleep(200);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 3000));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == before;
            }
        }, 3000));
    }
}
