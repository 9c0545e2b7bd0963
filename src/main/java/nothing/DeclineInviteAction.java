package nothing;

/**
 * Declines a friend request (-19 with false).
 */
final class DeclineInviteAction implements Action {
    private final Creature creature;

    DeclineInviteAction(Creature creature) {
        this.creature = creature;
    }

    public final void run() {
        OutgoingPackets.getInstance().sendFlag(creature.id, false);
    }
}
