/*
 * Sends the row's item id as a gift to the world map's selected target, passing 2 as the last
 * argument.
 */
package nothing;

final class DialogAction implements Action {
    private final ItemDef row;

    DialogAction(ItemDef row) {
        this.row = row;
    }

    public final void run() {
        // Throws when no target is selected.
        OutgoingPackets.getInstance().sendGift(WorldMapScreen.selectedTarget.id, this.row.id, 2);
    }
}
