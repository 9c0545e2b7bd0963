package nothing;

/**
 * Accepts an invitation of the invite tab (-19 with true: a friend request, or a trade or duel
 * offer by its id); the tab then keeps the answer instead of its buttons.
 */
final class AcceptInviteAction implements Action {
    private final Creature creature;

    AcceptInviteAction(Creature creature) {
        this.creature = creature;
    }

    /**
     * Sends the yes answer for the inviter's id first, then turns the tab into the accept answer.
     */
    public final void run() {
        OutgoingPackets.getInstance().sendInviteAnswer(creature.id, true);
        Navigator.getInstance().closeAnswer(this, CommandType.acceptLabel);
    }
}
