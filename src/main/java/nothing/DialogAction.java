package nothing;

final class DialogAction implements Action {
    private final ItemDef row;

    DialogAction(ItemDef row) {
        this.row = row;
    }

    public final void run() {
        // Assumes the selected target is an Actor and the row is an ItemDef; otherwise the casts
        // throw.
        OutgoingPackets.getInstance().sendIntShortByte(((Actor)WorldMapScreen.selectedTarget).id, ((ItemDef)this.row).id, 2);
    }
}
