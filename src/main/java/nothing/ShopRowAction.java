package nothing;

/**
 * Opens the details (buy question) of a shop entry.
 */
final class ShopRowAction implements Action {
    private final WorldMapScreen screen;
    private final ShopEntry entry;

    ShopRowAction(WorldMapScreen screen, ShopEntry entry) {
        this.screen = screen;
        this.entry = entry;
    }

    public final void run() {
        WorldMapScreen.showDetail(entry);
    }
}
