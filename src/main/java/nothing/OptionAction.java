package nothing;

/**
 * Answers an NPC dialog with option index (-77: request id, dialog id, index).
 */
final class OptionAction implements Action {
    private final int requestId;
    private final int dialogId;
    private final int index;

    OptionAction(int requestId, int dialogId, int index) {
        this.requestId = requestId;
        this.dialogId = dialogId;
        this.index = index;
    }

    public final void run() {
        // All three values are fixed at construction, so the answer names the dialog that built
        // this action.
        OutgoingPackets.getInstance().sendChoiceAnswer(requestId, dialogId, index);
    }
}
