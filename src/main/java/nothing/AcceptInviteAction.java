package nothing;

/**
 * Accepts a friend request (-19 with true).
 */
final class AcceptInviteAction implements Action {
    private final Creature creature;

    AcceptInviteAction(Creature creature) {
        this.creature = creature;
    }

    public final void run() {
        OutgoingPackets.getInstance().sendFlag(creature.id, true);
    }
}
