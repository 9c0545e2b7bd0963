package nothing;

final class ClaimRewardAction implements Action {
    private final int senderId;
    private final byte option;
    private final int rowId;

    ClaimRewardAction(int senderId, byte option, int rowId) {
        this.senderId = senderId;
        this.option = option;
        this.rowId = rowId;
    }

    public final void run() {
        // Checks the cache under the key "senderId-option-rowId", for example "3-1-2", and asks for the
        // option page only on a cache miss.
        if(!FriendList.getInstance().loadFromCache(new StringBuffer(String.valueOf(this.senderId)).append("-").append(this.option).append("-").append(this.rowId).toString())) {
            MenuController.getInstance().requestOptionPage(this.senderId, this.option, this.rowId);
        }

    }
}
