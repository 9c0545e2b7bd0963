package nothing;

/**
 * Which room screen the room handler feeds, and the title of the room shown in the lobby HUD.
 */
public final class Registry {
    /** Name of the room the player sits in (RoomScreen.paintHud). */
    public static String roomTitle = "";
    /** Screen slot of the game now installed: 0 card and gem tables, 2 Caro, 3 Xiangqi. */
    public static int screenId = -1;

    private Registry() {
    }

    /** Installs the game's screen: the room handler passes room packets to it from now on. */
    public static void register(int id, RoomScreen screen) {
        // The id and both screen references change together so they always name the same game; a
        // later call replaces the earlier screen.
        screenId = id;
        Client.roomScreen = screen;
        RoomScreen.instance = screen;
    }
}
