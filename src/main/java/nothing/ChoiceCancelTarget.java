package nothing;

/**
 * Buys count of a seed or farm item paying the first price (currency 1). Sends farm packet 62.
 */
final class ChoiceCancelTarget implements Action {
    private final int slot;
    private final int count;

    ChoiceCancelTarget(int slot, int count) {
        this.slot = slot;
        this.count = count;
    }

    public final void run() {
        NetSender.getInstance().sendBuy(itemId(this.slot), (byte) 1, this.count);
    }

    /** Tree catalog indices become tree ids; item ids (111 and up) pass unchanged. */
    static short itemId(int slot) {
        // Slots below treeTypes.length are catalog indices. With 5 tree types, slot 5 and above
        // are passed through as item ids.
        if (slot < AvatarFarm.treeTypes.length) {
            return AvatarFarm.getTreeTypeAt(slot).id;
        }
        // The cast keeps only the low 16 bits of slot.
        return (short) slot;
    }
}
