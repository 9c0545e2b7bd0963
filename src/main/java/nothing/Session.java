package nothing;

import java.util.Vector;

import nothing.main.GameMidlet;

/**
 * The player's online session: the server picked in StageSelect (address), the user name and
 * password of the login form (the server confirms the name with -52), and the gift rows
 * shown before the stake buttons of the challenge list (ItemButton).
 */
public final class Session {
    private static Session instance;
    public long startTime;
    /** Cleared when the player backs out of the main menu grid (LevelSelectScreen). */
    public boolean active;

    public String address;
    public String password;
    public final User user = new User();
    public Vector giftRows = new Vector();

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /**
     * Connects to the server chosen in StageSelect (the host and port of the picked line of its
     * expanded row). When the login form has already given the password, the login goes out as
     * soon as the key handshake is done.
     */
    public final void start() {
        StageSelect select = StageSelect.getInstance();
        // values[4] of the main menu picks which server table is used.
        int set = MainMenu.getInstance().values[4];
        // itemIndex is 1-based here: item 1 picks the first host of the row.
        String host = GameMidlet.serverHosts[set][select.selectedRow][select.itemIndex - 1];
        int port = GameMidlet.serverPorts[set][select.selectedRow][select.itemIndex - 1];
        this.address = "socket://" + host + ":" + port;
        connect();
    }

    /** Connects to address; the login goes out once the key handshake is done. */
    public final void connect() {
        ServerConnection connection = ServerConnection.getInstance();
        connection.setListener(MessageDispatcher.getInstance());
        connection.connect(this.address);
        // With no password yet the login waits for the form; with one it is queued now, after
        // connect has emptied the queue.
        if (this.password != null) {
            MenuController.getInstance().login(this.user.name, this.password);
        }
    }

    /**
     * Leaves the server: an open or opening connection is closed.
     */
    public final void stop() {
        // This also empties the send queue and drops the key, so nothing queued now reaches the
        // next connection.
        ServerConnection.getInstance().disconnect();
    }

    public static void clear() {
        // Only the gift rows are cleared; the address, password and user name stay.
        getInstance().giftRows.removeAllElements();
    }

    public final void setUserName(String name) {
        this.user.name = name;
    }

    /**
     * The logged-in user.
     */
    public static final class User {
        String name = "";

        public final String getName() {
            return this.name;
        }
    }
}
