package nothing;

final class SelectAction implements Action {
    private final byte workerId;

    SelectAction(byte workerId) {
        this.workerId = workerId;
    }

    /**
     * Sends the current town id along with the workerId of the animal to sell.
     */
    public final void run() {
        NetSender.getInstance().sendSellAnimal(TownScreen.townId, this.workerId);
    }
}
