/*
 * Drives MainGame's shared overlays through the emulated MIDlet. Each test opens one layer, sends
 * key presses or taps, then polls with waitFor until the expected state appears, because the game
 * loop takes input on its own thread. Counter actions record how often each choice ran, so a test
 * can check that the chosen action ran once and that the others never ran. The overlay, menu,
 * dialog and chat flags are read straight from the program's statics.
 */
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
        /**
         * Volatile because the game loop increments it while the test thread polls it inside
         * waitFor.
         */
        volatile int runs;

        public void run() {
            runs++;
        }
    }

    @Before
    public void boot() throws Exception {
        Emulator.boot();
        // Emulator.boot returns at once after the first test, so the MIDlet and its statics carry
        // over between tests; leaving the screen here runs before every test.
        MainGame.leaveScreen();
    }

    @Test
    public void messageBoxOkRunsTheActionAndCloses() throws Exception {
        final Counter ok = new Counter();
        MainGame.showMessage("hello", ok);
        // The box is expected as the overlay at once, before any key or frame.
        assertTrue(MainGame.overlay != null);
        // SOFT_LEFT (-6) is the OK key; the condition waits up to 3000 ms for both the run and the
        // close.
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
        // Checked only after the overlay has gone, so a run triggered by the cancel key would
        // already be counted.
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
        // The answers of a question box are chosen sideways: RIGHT moves the selection from "yes"
        // to "no".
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
        // In the popup list the selection moves vertically, so DOWN goes from index 0 to index 1.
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
    public void popupMenuClosesOnAnOutsideTapScrollsByItsAxisAndOpensUnscrolled() throws Exception {
        final PopupMenu menu = MainGame.menu;
        Vector items = new Vector();
        for (int i = 0; i < 12; i++) {
            items.addElement(new MenuItem("a long entry in a wide popup list, number " + i, new Counter()));
        }
        // A tap inside the list, then one outside it: the outside one closes the list.
        menu.show(items, 0);
        // The pause lets the list finish opening, so menuX and menuY hold its laid-out position
        // before the tap.
        Thread.sleep(500);
        Emulator.tap(menu.menuX + 10, menu.menuY + 10);
        // If the inside tap closed the list, it is reopened so the outside tap is what gets
        // tested.
        if (!menu.active) {
            menu.show(items, 0);
            Thread.sleep(500);
        }
        Emulator.tap(MainGame.screenWidth - 5, 60);
        assertFalse(menu.active);

        // Down to the seventh row scrolls the list; a strip opened next starts unscrolled, and a sideways drag on it
        // scrolls it.
        menu.show(items, 0);
        // Six DOWN presses from row 0 select the seventh of twelve long rows, which lies below the
        // visible part.
        for (int i = 0; i < 6; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Thread.sleep(500);
        assertTrue(menu.scrollOffset > 0);
        // This overload positions the list at (centerX, 30, 30); it must start with scrollOffset 0
        // even though the previous list was scrolled.
        menu.show(items, MainGame.centerX, 30, 30);
        assertEquals(0, menu.scrollOffset);
        Thread.sleep(500);
        int y = menu.menuY + menu.menuH / 2;
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        int x = MainGame.screenWidth - 20;
        // Press 20 px from the right edge, then four 20 px steps left at 60 ms intervals, then
        // release 80 px left. That is an 80 px sideways drag, and the assertion asks for a scroll
        // of at least 50.
        display.pointerPressed(x, y);
        for (int i = 1; i <= 4; i++) {
            Thread.sleep(60);
            display.pointerDragged(x - 20 * i, y);
        }
        Thread.sleep(120);
        display.pointerReleased(x - 80, y);
        Thread.sleep(500);
        assertTrue(menu.active && menu.scrollOffset >= 50);
    }

    @Test
    public void menuCornerRestoresOnlyTheInputItHid() throws Exception {
        // Each pair of taps on the top-left corner opens and then closes the menu. Input that was
        // active beforehand must come back, and input that was inactive must stay off.
        TextInput.active = true;
        Emulator.tap(5, 5);
        Emulator.tap(5, 5);
        assertTrue(TextInput.active);
        TextInput.active = false;
        Emulator.tap(5, 5);
        Emulator.tap(5, 5);
        assertFalse(TextInput.active);
    }

    @Test
    public void messagePanelMeasuresEachLineInTheFontItIsDrawnWith() throws Exception {
        MessagePanel panel = new MessagePanel();
        // The expected width is the widest line; this text has one line.
        panel.load(new java.util.Hashtable(), "news", "the system works", (byte) -1);
        assertEquals(MainGame.textFont.measureWidth("the system works"), Emulator.field(panel, "maxLineWidth"));
        panel.load(new java.util.Hashtable(), "news", "\u0118gold coins", (byte) -1);
        assertEquals(MainGame.itemFont.measureWidth("gold coins"), Emulator.field(panel, "maxLineWidth"));
    }

    @Test
    public void inputDialogTakesTypedTextAndRunsItsAction() throws Exception {
        final Counter ok = new Counter();
        MainGame.dialog.showWithTarget("name?", ok, 10);
        assertTrue(MainGame.currentDialog == MainGame.dialog);
        // Each character is sent as its own key code, with a 120 ms press and release.
        Emulator.type("abc5");
        // FIRE (-5) confirms the dialog.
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
        // The quick chat line opens already holding 'h', so typing "i all" completes it to "hi
        // all".
        ChatScreen.getInstance().open('h', new StringCallback() {
            public void accept(String text) {
                sent[0] = text;
            }
        });
        assertTrue(ChatScreen.pending);
        Emulator.type("i all");
        // SOFT_RIGHT sends the line to the callback, which records it in sent[0].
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
        // The screen shown before the chat; the chat must return to it when it closes.
        final GameScreen before = (GameScreen) MainGame.currentScreen;
        Navigator navigator = Navigator.getInstance();
        navigator.openTab(77, "bob");
        navigator.show(before);
        assertTrue(MainGame.currentScreen == navigator);
        assertEquals(77, navigator.getTab(navigator.currentIndex).tabIndex);
        // A message gives the tab content before its options are opened.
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
        // DOWN moves from "close this tab" to the second option, which closes the whole chat.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == before;
            }
        }, 3000));
    }
}
