package nothing;

/**
 * The owner sends a player away from the table: type 101, room header, i playerId.
 */
public final class KickAction implements Action {
    private final Creature player;

    /**
     * The player to send away. Only its id goes into the packet.
     */
    public KickAction(Creature player) {
        this.player = player;
    }

    public final void run() {
        PacketWriter writer = PacketWriter.getInstance();
        try {
            writer.startPacket((byte) 101);
            writer.writeInt(player.id);
        } catch (Exception e) {
        }
        writer.send();
    }
}
