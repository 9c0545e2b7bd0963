package nothing;

/**
 * The lobby (server state 11): the receiver of the packets of that state. The lobby itself is a
 * map (21) the player walks on; the server sends its room list as -83 (WorldMapScreen.showList
 * builds a row with a JoinRoomAction for each room). While the player sits in no room, the
 * map's own packets (players arriving, moving, chatting) go to the world handler; the room-level
 * packets and, inside a room, every packet go to the room handler (Client).
 */
public final class LobbyScreen implements EventListener {
    public static LobbyScreen instance;

    private LobbyScreen() {
    }

    /** Makes the lobby the receiver of the server's packets. */
    public static void open() {
        if (instance == null) {
            instance = new LobbyScreen();
        }
        // Replaces the current receiver. Calling open again reuses the same instance.
        MessageDispatcher.getInstance().delegate = instance;
    }

    public final void onEvent(Packet packet) {
        // Inside a room every packet goes to Client. Outside one, only types 101..109 do.
        if (Client.roomScreen != null || (packet.type >= 101 && packet.type <= 109)) {
            Client.instance.onEvent(packet);
            return;
        }
        // Created the first time a map packet arrives.
        if (WorldHandler.instance == null) {
            WorldHandler.instance = new WorldHandler();
        }
        WorldHandler.instance.onEvent(packet);
    }
}
