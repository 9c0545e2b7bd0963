package nothing;

final class CancelAction implements Action {
    private final Worker target;

    CancelAction(Worker target) {
        this.target = target;
    }

    public final void run() {
        // Sends the collect of the target worker's products (74) in the current town.
        NetSender.getInstance().sendCollect(TownScreen.townId, this.target.id);
    }
}
