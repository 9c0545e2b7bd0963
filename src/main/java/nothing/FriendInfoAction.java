package nothing;

/**
 * List menu of a server list page: asks for the page about the selected row, keyed
 * "senderId-mask-rowId" (ClaimRewardAction opens it from the cache or requests it).
 */
final class FriendInfoAction implements Action {
    private FriendList list;
    private final int senderId;
    private final byte mask;

    FriendInfoAction(FriendList list, int senderId, byte mask) {
        this.list = list;
        this.senderId = senderId;
        this.mask = mask;
    }

    public final void run() {
        // The row id is looked up at each press, so it follows the current selection.
        new ClaimRewardAction(this.senderId, this.mask, OpenFriendAction.selectedRowId(this.list)).run();
    }
}
