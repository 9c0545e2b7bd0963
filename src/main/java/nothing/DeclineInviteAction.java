package nothing;

/**
 * Declines an invitation of the invite tab (-19 with false); the tab then keeps the answer
 * instead of its buttons.
 */
final class DeclineInviteAction implements Action {
    private final Creature creature;

    DeclineInviteAction(Creature creature) {
        this.creature = creature;
    }

    public final void run() {
        // The answer for this creature's id is sent before the tab replaces its buttons.
        OutgoingPackets.getInstance().sendInviteAnswer(creature.id, false);
        Navigator.getInstance().closeAnswer(this, CommandType.declineLabel);
    }
}
