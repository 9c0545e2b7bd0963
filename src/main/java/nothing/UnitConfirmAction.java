package nothing;

/**
 * Accepts the game invitation of a player (-68 with option 1).
 */
final class UnitConfirmAction implements Action {
    private final int unitId;

    UnitConfirmAction(int unitId) {
        this.unitId = unitId;
    }

    public final void run() {
        // Option 1 accepts. unitId is the inviting player.
        OutgoingPackets.getInstance().sendGameInvite(1, unitId);
    }
}
