package nothing.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import nothing.ServerConnection;
import nothing.Creature;
import nothing.MainMenu;
import nothing.PlayerBonus;
import nothing.SplashScreen;
import nothing.Stats;
import nothing.WorldGame;

/**
 * The MIDlet: starts the canvas and its loop, and holds the player and the server lists.
 */
public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;

    /** The server state (-1 packet): 3, 8 = world map / after a reset, 9 = in the world, 10, 11 lobby. */
    public static int gameState;
    /** 0 = the full client (StageSelect offers its other-list item). */
    public static int mode;
    public static int platformId;

    /** The local player. */
    public static Creature player;
    public static Stats playerStats = new Stats();
    public static PlayerBonus playerBonus = new PlayerBonus();
    public static WorldGame game = new WorldGame();
    public static Vector tradeItems;
    public static Object pendingMenu;

    /**
     * Server list files per list set; StageSelect parses the text that resolve gives for each into
     * serverNames ([i][0] the section title), serverHosts and serverPorts.
     */
    public static String[][] serverLists = { { "/servers" } };
    public static String[][][] serverNames = new String[1][][];
    public static String[][][] serverHosts = new String[1][][];
    public static int[][][] serverPorts = new int[1][][];

    private boolean started;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after pauseApp. A second call only restarts the loop thread, because
        // the setup below must happen once.
        if (started) {
            MainGame.canvas.start();
            return;
        }
        started = true;
        // The application property wins over the system property. When neither is set, the list
        // stays "/servers".
        String list = getAppProperty("Server-List");
        if (list == null) {
            list = System.getProperty("server.list");
        }
        if (list != null) {
            serverLists[0][0] = list;
        }
        // init builds MainGame.canvas, so it must run before the canvas is shown or started below.
        MainGame.init();
        MainMenu.getInstance().load();
        Display.getDisplay(this).setCurrent(MainGame.canvas);
        SplashScreen.getInstance().loadResources();
        MainGame.canvas.start();
    }

    protected void pauseApp() {
        if (MainGame.canvas != null) {
            MainGame.canvas.stop();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (MainGame.canvas != null) {
            MainGame.canvas.stop();
        }
        // The player leaves the server with the program.
        ServerConnection.getInstance().disconnect();
    }

    /** Leaves the program. */
    public void exit() {
        // destroyApp runs first so that the loop stops and the server is left before the platform
        // is told the MIDlet is gone.
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * The text of a server list: a resource path ("/servers") is read from the jar; a text holding
     * ':' is taken as the list itself (a property may give "*Title\nname:host:port\n...").
     * Returns null when it can't be had.
     */
    public static String resolve(String name) {
        if (name == null) {
            return null;
        }
        if (!name.startsWith("/")) {
            // A text with no leading '/' is a list only when it holds ':', otherwise null. '|'
            // becomes a line break, so a one-line property can carry several lines.
            return name.indexOf(':') >= 0 ? name.replace('|', '\n') : null;
        }
        InputStream in = null;
        try {
            in = instance.getClass().getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            byte[] buf = new byte[512];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int count;
            // The loop stops at end of stream (-1).
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            // All the bytes are decoded at once, so a multi-byte UTF-8 character split across two
            // 512-byte reads still decodes.
            sb.append(new String(out.toByteArray(), "UTF-8"));
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A URL the server asks to open (payment page, SMS or call link): it goes to the billing
     * stand-in, which answers unpaid; its answer is shown.
     */
    public static void openRequest(String url, String param) {
        int result = nothing.Billing.openRequest(url, param);
        MainGame.showMessage(nothing.Billing.answerText(result));
    }
}
