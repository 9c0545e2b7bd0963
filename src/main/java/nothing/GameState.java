package nothing;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Game events of the session (MainGame.gameEvents): the data the server pushes per event type
 * (-94), the level the next scene load switches to (setState, e.g. the shop levels 57-59 of the
 * try-on shop), and the extra points of the current map (the optional last block of packet 50:
 * Points with kind, x, y and flag). The other game-state values the dispatcher uses live in
 * Layout (levelId, requestedLevel, findCreature, setWeather) and WorldMapScreen (lastIndex).
 */
public final class GameState {
    public static Vector extraItems;
    // latest data of each event type, keyed by the type as a string
    public final Hashtable events = new Hashtable();

    /**
     * Each call replaces the data held for that type, so only the latest survives. The key is the
     * signed byte as text, e.g. type -94 is stored as "-94".
     */
    public final void onData(byte eventType, byte[] data) {
        this.events.put(String.valueOf(eventType), data);
    }

    /**
     * The next level load (the map entry that follows) loads this level instead of the map's own.
     */
    public final void setState(int level) {
        Layout.requestedLevel = level;
    }
}
