package nothing;

import java.util.Vector;

import nothing.main.MainGame;

/**
 * The result popups of the tables: the lines of a game's result are shown in one message, and the
 * popup is dropped when the table goes back to its lobby seating.
 */
public final class RoomManager {
    private static RoomManager instance;

    /** The lines of the result now shown, or null. */
    private Vector shown;

    private RoomManager() {
    }

    public static RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    /**
     * Joined with newlines and no trailing one: ["A","B"] gives "A\nB", and an empty vector gives
     * "".
     */
    private static String join(Vector lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append((String) lines.elementAt(i));
        }
        return text.toString();
    }

    /** Score messages of a game (the gem duel): shown together. */
    public void showMessages(Vector lines) {
        // An empty list shows nothing and leaves any earlier popup marked as shown.
        if (lines.size() == 0) {
            return;
        }
        // Remembered so reset knows a popup of ours is up and clears the overlay.
        shown = lines;
        MainGame.showMessage(join(lines));
    }

    /**
     * The result of a board game: one line per player plus its change line. Its OK (50, like the
     * table's notices) ends the game at the table, so leaving then asks nothing.
     */
    public void showSummary(Vector lines) {
        shown = lines;
        // Marked not running before the popup, so leaving the table from here asks no confirm.
        GameSession.getInstance().running = false;
        MainGame.showMessage(join(lines), 50);
    }

    /** Back to the lobby seating: the result popup goes away. */
    public void reset() {
        // The overlay is cleared only when one of our popups was shown, so other overlays stay.
        if (shown != null) {
            MainGame.overlay = null;
            shown = null;
        }
    }

    /** The gem table leaves play: the same as reset. */
    public void clearRooms() {
        reset();
    }
}
