package nothing;

final class DialogAction implements Action {
    private final SpriteRow row;

    DialogAction(SpriteRow row) {
        this.row = row;
    }

    public final void run() {
        // Assumes the selected target is an Actor and the row is an ItemDef; otherwise the casts
        // throw.
        OutgoingPackets.getInstance().sendIntRecord(((Actor)WorldMapScreen.selectedTarget).id, ((ItemDef)this.row).code, 2);
    }
}
