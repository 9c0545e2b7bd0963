package nothing;

/**
 * The owner hands the owner's seat (the dealer in Bau cua) to another player: type 102, room
 * header, i playerId.
 */
public final class TransferAction implements Action {
    private final Creature player;

    public TransferAction(Creature player) {
        this.player = player;
    }

    public final void run() {
        PacketWriter writer = PacketWriter.getInstance();
        // A failure while building the packet is ignored, but send still runs.
        try {
            writer.startPacket((byte) 102);
            writer.writeInt(player.id);
        } catch (Exception e) {
        }
        writer.send();
    }
}
