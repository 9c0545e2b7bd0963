package nothing;

final class SelectAction implements Action {
    private final byte mode;

    SelectAction(byte mode) {
        this.mode = mode;
    }

    /**
     * Sends the current town id along with this action's mode byte.
     */
    public final void run() {
        NetSender.getInstance().sendIntAndByte(TownScreen.townId, this.mode);
    }
}
