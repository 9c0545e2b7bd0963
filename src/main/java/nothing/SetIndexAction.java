/*
 * Action that calls TownScreen.plantStockItem with its town and the stock index fixed at
 * construction.
 */
package nothing;

final class SetIndexAction implements Action {
    private TownScreen town;
    private final int index;

    SetIndexAction(TownScreen town, int index) {
        this.town = town;
        this.index = index;
    }

    @Override
    public void run() {
        TownScreen.plantStockItem(town, index);
    }
}
