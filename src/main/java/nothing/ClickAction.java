package nothing;

/**
 * Selects plot lotIndex in the town with the last argument as 0.
 */
final class ClickAction implements Action {

    ClickAction(TownScreen townscreen, int n) {
        town = townscreen;
        lotIndex = n;
    }

    public final void run() {
        TownScreen.showBuyChoice(town, lotIndex, 0);
    }

    private TownScreen town;
    private final int lotIndex;
}
