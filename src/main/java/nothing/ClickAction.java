package nothing;

/**
 * Shows the buy choice for tree type treeIndex (catalog 0).
 */
final class ClickAction implements Action {

    ClickAction(TownScreen townScreen, int index) {
        town = townScreen;
        treeIndex = index;
    }

    public final void run() {
        TownScreen.showBuyChoice(town, treeIndex, 0);
    }

    private TownScreen town;
    private final int treeIndex;
}
