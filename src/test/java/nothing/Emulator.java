package nothing;

import java.io.File;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import nothing.main.MainGame;
import stubs.GameServer;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless host (loaded by the system class loader, so the
 * tests see its statics), against the stand-in game server on a free port; keys and taps go in through the host.
 */
final class Emulator {
    /**
     * Polled by waitFor until it holds.
     */
    interface Condition {
        boolean holds();
    }

    static GameServer server;
    static int port;
    private static boolean booted;

    static synchronized void boot() throws Exception {
        if (booted) {
            return;
        }
        // Set before the work below, so a boot that throws part way is not tried again in this
        // JVM.
        booted = true;
        // A fresh home directory per run, so nothing saved under an earlier run's home is read
        // back.
        File home = new File(System.getProperty("java.io.tmpdir"), "nothing-test-" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        server = new GameServer();
        // Port 0 takes any free port. The one actually bound is kept so restartServer can reopen
        // on it.
        server.start(0);
        port = server.getPort();
        System.setProperty("server.list", "*Test\nlocal:127.0.0.1:" + port + "\r\n");
        Headless.main(new String[] {"--usesystemclassloader", "nothing.main.GameMidlet"});
        // The result is not checked. Boot returns after 20 s either way, and tests then fail on
        // their own waits.
        waitFor(new Condition() {
            public boolean holds() {
                return MainGame.currentScreen instanceof LevelSelectScreen;
            }
        }, 20000);
    }

    /** From the menu grid: its entry "Vao thanh pho" (the city), the login form, name and password, a new name's
     * character as shown, and on to the city map. */
    static boolean login(String name, String password) throws Exception {
        // Four steps right move the selection from the grid's first entry to its fifth.
        for (int i = 0; i < 4; i++) {
            key(RIGHT);
        }
        return pick(name, password) && waitFor(new Condition() {
            public boolean holds() {
                return MainGame.currentScreen == MapScreen.getInstance() && nothing.main.GameMidlet.player != null;
            }
        }, 10000);
    }

    /** The menu grid's selected entry, which opens the login form, then name and password sent, and a new name's character. */
    static boolean pick(String name, String password) throws Exception {
        key(SOFT_LEFT);
        return form(name, password);
    }

    /** The login form, once the grid opens it: name and password sent, and a new name's character. */
    static boolean form(String name, String password) throws Exception {
        return send(name, password) && character();
    }

    /** The login form, once open: name and password sent. */
    static boolean send(String name, String password) throws Exception {
        if (!waitFor(new Condition() {
            public boolean holds() {
                return MainGame.currentScreen == LoginScreen.instance;
            }
        }, 5000)) {
            return false;
        }
        type(name);
        // DOWN moves from the name field to the password field.
        key(DOWN);
        type(password);
        key(SOFT_LEFT);
        return true;
    }

    /** A new name first makes its character (LoadoutScreen): its menu key keeps what it shows; OK closes its notice. */
    static boolean character() throws Exception {
        // An existing name skips LoadoutScreen. The wait then times out after 10 s, and the method
        // still returns true.
        if (waitFor(new Condition() {
            public boolean holds() {
                return MainGame.currentScreen == LoadoutScreen.getInstance();
            }
        }, 10000)) {
            key(SOFT_LEFT);
            if (waitFor(new Condition() {
                public boolean holds() {
                    return MainGame.currentScreen != LoadoutScreen.getInstance() && MainGame.overlay != null;
                }
            }, 10000)) {
                key(FIRE);
            }
        }
        return true;
    }

    /**
     * The exceptions the program printed on System.err (the game loop catches and prints them) while it ran for ms;
     * the host's "no audio line" for a sound is left out.
     */
    static String errors(long ms) throws InterruptedException {
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // System.err is swapped for the whole process, so output from every thread is caught. The
        // finally block puts it back even if the sleep is interrupted.
        System.setErr(new java.io.PrintStream(out, true));
        try {
            Thread.sleep(ms);
        } finally {
            System.setErr(err);
        }
        // Removes each "No line matching" exception line together with the "at" frames under it.
        // Other exceptions stay.
        return out.toString().replaceAll("\\S*Exception: No line matching[^\\n]*\\n(\\s+at [^\\n]*\\n)*", "");
    }

    /**
     * A new instance on the same port, so the program's server list still reaches it. State kept
     * in the old instance's fields is not carried over.
     */
    static void restartServer() throws Exception {
        server = new GameServer();
        server.start(port);
    }

    /**
     * The condition is checked first, so a condition that already holds returns at once. Otherwise
     * it is checked every 20 ms, for up to about ms plus one poll.
     */
    static boolean waitFor(Condition c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** What the program shows, for a failing assertion's message. */
    static String state() {
        return "screen=" + MainGame.currentScreen + " overlay=" + MainGame.overlay + " connected="
                + ServerConnection.getInstance().isConnected() + " gameState=" + nothing.main.GameMidlet.gameState;
    }

    /** Presses and releases one key, then lets the game loop take it. */
    static void key(int keyCode) throws InterruptedException {
        // Both 120 ms pauses give the game loop time to see the press and then the release, so two
        // keys in a row are taken as two.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(120);
    }

    static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            // A character is sent as a key code equal to its char value, e.g. 'a' as 97. The
            // negative codes below are the non-character keys.
            key(text.charAt(i));
        }
    }

    static void tap(int x, int y) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
        Thread.sleep(120);
    }

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    /** Taps icon index of the icon grid (IconMenu: world menu, room list; a touch screen), once it has slid in. */
    static void tapGrid(int index) throws InterruptedException {
        Thread.sleep(800);
        final IconMenu grid = IconMenu.getInstance();
        org.junit.Assert.assertTrue(state(), waitFor(new Condition() { // laid out once it is shown
            public boolean holds() {
                // columns stays 0 until the grid has been laid out.
                return ((Integer) field(grid, "columns")).intValue() > 0;
            }
        }, 5000));
        int half = ((Integer) field(grid, "itemSize")).intValue() / 2;
        int row = index / ((Integer) field(grid, "columns")).intValue();
        // itemSlide[index] holds the icon's horizontal place, so no column offset is added. E.g.
        // itemSize 40, columns 4, itemStep 50, index 5: half 20, row 1, y = offsetY + 70.
        tap(((Integer) field(grid, "offsetX")).intValue() + ((short[]) field(grid, "itemSlide"))[index] + half,
                ((Integer) field(grid, "offsetY")).intValue() + row * ((Integer) field(grid, "itemStep")).intValue() + half);
    }

    /** A private field of the program (state the program keeps no reader for). */
    static Object field(Object o, String name) {
        try {
            // Looks only in the object's own class, not its superclasses. Primitive values come
            // back boxed, e.g. int as Integer.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps map cell (column, row) of the scene where the camera shows it. */
    static void tapCell(int column, int row) throws InterruptedException {
        // E.g. tileSize 16 and scale 2 make 32 px cells. Cell (3, 1) with the view at (0, 0) is
        // tapped at (112, 48).
        int size = Layout.tileSize * Screen.scale;
        tap(column * size + size / 2 - Camera.getInstance().viewX, row * size + size / 2 - Camera.getInstance().viewY);
    }
}
