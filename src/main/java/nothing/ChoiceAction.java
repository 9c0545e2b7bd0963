package nothing;

/**
 * Answers a server choice list with option index (-78: request id, category, index).
 */
final class ChoiceAction implements Action {
    private final String[] options;
    private final int index;
    private final int requestId;
    private final int category;

    ChoiceAction(String[] options, int index, int requestId, int category) {
        this.options = options;
        this.index = index;
        this.requestId = requestId;
        this.category = category;
    }

    public final void run() {
        // The index goes back with the request id and category it came with, so the answer matches
        // its list.
        OutgoingPackets.getInstance().sendPickerAnswer(requestId, category, index);
    }
}
