package nothing;

/**
 * The table game the player takes part in. begin marks a game as running; reset, when the
 * connection is dropped, leaves the table and forgets the game.
 */
public final class GameSession {
    private static GameSession instance;

    /** True from the start of a game until the table is left. */
    public boolean running;

    private GameSession() {
    }

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    public static void begin() {
        // begin and reset both act on the single instance from getInstance.
        getInstance().running = true;
    }

    public void reset() {
        running = false;
        // All room flags are cleared together with the listener, so none stays set from the
        // dropped table.
        Client.instance.listener = null;
        Client.roomScreen = null;
        RoomScreen.playing = false;
        RoomScreen.waiting = false;
        RoomScreen.exiting = false;
        RoomScreen.deadline = 0L;
    }
}
