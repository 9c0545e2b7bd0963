package nothing;

/**
 * Buys count of a seed or farm item paying the second price (currency 2). Sends farm packet 62.
 * A slot below the number of tree types is a catalog index and is sent as that tree's id; any
 * other slot is already an item id.
 */
final class ChoiceTarget implements Action {
    private final int slot;
    private final int count;

    ChoiceTarget(int slot, int count) {
        this.slot = slot;
        this.count = count;
    }

    public final void run() {
        // Uses the same slot mapping as the first price, so both prices send the same id for a
        // slot.
        NetSender.getInstance().sendBuy(ChoiceCancelTarget.itemId(this.slot), (byte) 2, this.count);
    }
}
