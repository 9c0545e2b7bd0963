package nothing;

/**
 * The "catalog" entry at a house door: opens the player's own house, where the furniture catalog
 * (Build) is.
 */
final class OpenCatalogAction implements Action {

    public final void run() {
        // Takes no door argument, so it always opens the player's own house.
        MapEditor.getInstance().open();
    }
}
