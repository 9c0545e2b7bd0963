package nothing;

/**
 * Trough menu action (TownScreen.showFeedMenu): chooses the feed item the hungry trough animals of
 * the group walk for. Group 2 is Teleporter's trough, group 3 Mage's. Each animal that arrives
 * eats one (TownScreen.useCargoItem, packet 65).
 */
final class ItemAction implements Action {
    private final byte group;
    private final ItemData item;

    ItemAction(byte group, ItemData item) {
        this.group = group;
        this.item = item;
    }

    public final void run() {
        // Only group 3 sets the feed item. Every other group, not just 2, sets
        // Teleporter.targetId.
        if (this.group == 3) {
            TownFlags.feedItemId = this.item.id;
        } else {
            Teleporter.targetId = this.item.id;
        }
    }
}
