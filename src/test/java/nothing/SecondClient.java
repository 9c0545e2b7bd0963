package nothing;

import java.net.URL;
import java.net.URLClassLoader;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * A second player in the same test JVM: the client's own classes loaded a second time by their own class loader
 * (so ServerConnection and the game state are its own), driven through its ServerConnection and senders.
 */
public final class SecondClient implements Runnable {
    /**
     * The arguments given to start, read only by run.
     */
    private final String[] args;

    public SecondClient(String[] args) {
        this.args = args;
    }

    /** Loads a fresh copy of package nothing and runs a SecondClient in it with args. */
    static Runnable start(String[] args) throws Exception {
        // Classes outside package nothing are loaded by this parent, so both copies share the
        // platform, JUnit and emulator classes.
        final ClassLoader parent = SecondClient.class.getClassLoader();
        // Both the main classes' location and the test classes' location are searched, so MainGame
        // and SecondClient can each be found by the copy.
        URL[] path = {MainGame.class.getProtectionDomain().getCodeSource().getLocation(),
                SecondClient.class.getProtectionDomain().getCodeSource().getLocation()};
        ClassLoader copy = new URLClassLoader(path, parent) {
            // Classes in package nothing are loaded child-first from the URLs instead of from the
            // parent, so each copy has its own statics.
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("nothing.")) {
                    return super.loadClass(name, resolve);
                }
                // A name this loader has already defined is reused, because defining it a second
                // time would throw LinkageError.
                Class c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        };
        // The result is cast to Runnable, a java.lang type that both loaders share; a cast to
        // SecondClient would fail because that is a different class here.
        Runnable r = (Runnable) copy.loadClass(SecondClient.class.getName()).getConstructor(String[].class)
                .newInstance(new Object[] {args});
        // This runs on the caller's thread and returns only after the chat is sent or the table is
        // locked.
        r.run();
        return r;
    }

    /** args: port, name, map, x, y, chat text; or port, name, "table", room id, password: sit and lock a table. */
    public void run() {
        try {
            MainGame.init();
            ServerConnection connection = ServerConnection.getInstance();
            connection.setListener(MessageDispatcher.getInstance());
            connection.connect("socket://127.0.0.1:" + args[0]);
            MenuController.getInstance().login(args[1], "pw");
            // This waits until the login has produced a player and game state 8.
            while (GameMidlet.player == null || GameMidlet.gameState != 8) {
                Thread.sleep(20);
            }
            // a new name makes its character first: body, hair, top, face, trousers (-124)
            BasePacketHandler writer = MenuController.getInstance();
            writer.beginPacket((byte) -124);
            // The count of 5 must match the five ids written below.
            writer.writeByte(5);
            for (int id : new int[] {1, 2, 3, 4, 13}) {
                writer.writeShort(id);
            }
            writer.send();
            if ("table".equals(args[2])) {
                // In the lobby, alone at an empty table of the room it is the owner, who sets the table's password.
                MenuController.getInstance().requestScreen(11);
                while (GameMidlet.gameState != 11) {
                    Thread.sleep(20);
                }
                MenuController.getInstance().joinRoom(Integer.parseInt(args[3]), -1);
                // This waits up to about 500 × 20 ms, or 10 s, for RoomScreen to show the
                // requested room.
                for (int i = 0; RoomScreen.roomNumber != Integer.parseInt(args[3]); i++) {
                    if (i > 500) {
                        throw new IllegalStateException("not seated");
                    }
                    Thread.sleep(20);
                }
                PacketWriter.getInstance().sendStringCode(args[4]);
                // The pause gives the password packet time to leave before returning.
                Thread.sleep(300);
                return;
            }
            MenuController.getInstance().requestScreen(9);
            while (GameMidlet.gameState != 9) {
                Thread.sleep(20);
            }
            OutgoingPackets.getInstance().sendEnterMap(Integer.parseInt(args[2]), -1);
            // The pause lets the map entry take effect before the move and chat are sent.
            Thread.sleep(300);
            OutgoingPackets.getInstance().sendMove(Integer.parseInt(args[3]), Integer.parseInt(args[4]), 2);
            OutgoingPackets.getInstance().sendChat(args[5]);
        } catch (Exception e) {
            // run cannot throw checked exceptions, so they are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /** Opens a trade with player id (-47, as the grid's trade button) and offers item (-113 mode 1, the trade tab's give). */
    public void offer(int id, int item) {
        BasePacketHandler writer = OutgoingPackets.getInstance();
        writer.beginPacket((byte) -47);
        writer.writeInt(id);
        writer.send();
        MenuController.getInstance().useItem((short) item, (byte) 1);
    }

    /** Challenges player id for the stake of kind (59, as the challenge list's stake buttons). */
    public void challenge(int id, int kind) {
        OutgoingPackets.getInstance().sendChallenge(id, kind);
    }

    /** Reports a position (54), as a loser's client does on a duel's result. */
    public void move(int x, int y) {
        OutgoingPackets.getInstance().sendMove(x, y, 0);
    }

    /** Answers the first invitation of the invite tabs still open; false while there is none. */
    public boolean answer(boolean yes) {
        Navigator chat = Navigator.getInstance();
        try {
            // The loop has no bound; a getTab past the last tab throws
            // ArrayIndexOutOfBoundsException, which ends the search with false.
            for (int i = 0; ; i++) {
                ChatLog tab = chat.getTab(i);
                // Only invite tabs (tabIndex -2) that still have an action item qualify.
                if (tab.tabIndex == -2 && tab.actionItem != null) {
                    (yes ? tab.actionItem : tab.closeItem).action.run();
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }
}
