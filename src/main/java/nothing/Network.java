package nothing;

import java.util.Vector;

/**
 * The Bau cua table's sender: BauCuaScreen writes its own packets on the connection, and the bet
 * goes out through send.
 */
public final class Network {
    private static Network instance;

    public ServerConnection connection;

    private Network() {
        this.connection = ServerConnection.getInstance();
    }

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /**
     * The bet: type 104, room header (room, table), then the chips on each of the six squares, in
     * the order of slots (square 0 first).
     */
    public void send(Vector slots, byte room, byte table) {
        Packet packet = new Packet((byte) 104);
        try {
            // The room and table header precedes the six chip counts. slots must hold at least six
            // Slots, and only the first six are read.
            packet.output.writeByte(room);
            packet.output.writeByte(table);
            for (int i = 0; i < 6; i++) {
                packet.output.writeByte(((Slot) slots.elementAt(i)).count);
            }
        } catch (Exception e) {
        }
        this.connection.send(packet);
        // cleanup runs after send. Per Packet.cleanup, closing leaves outBytes as written, so a
        // queued packet still goes out whole.
        packet.cleanup();
    }
}
