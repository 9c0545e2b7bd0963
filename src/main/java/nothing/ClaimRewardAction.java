package nothing;

final class ClaimRewardAction implements Action {
    private final int stage;
    private final byte slot;
    private final int level;

    ClaimRewardAction(int stage, byte slot, int level) {
        this.stage = stage;
        this.slot = slot;
        this.level = level;
    }

    public final void run() {
        // Checks the cache under the key "stage-slot-level", for example "3-1-2", and runs the
        // activation only on a cache miss.
        if(!FriendList.getInstance().loadFromCache(new StringBuffer(String.valueOf(this.stage)).append("-").append(this.slot).append("-").append(this.level).toString())) {
            MenuController.getInstance().activate(this.stage, this.slot, this.level);
        }

    }
}
