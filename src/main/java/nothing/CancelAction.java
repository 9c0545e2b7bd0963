package nothing;

final class CancelAction implements Action {
    private final Worker target;

    CancelAction(Worker target) {
        this.target = target;
    }

    public final void run() {
        // Assumes the target is an Actor and sends its id with the current town id.
        NetSender.getInstance().sendIntPair(TownScreen.townId, this.target.id);
    }
}
