/*
 * Action that passes its item to TownScreen.dropItems with a count of 1 each time it runs.
 */
package nothing;

final class SelectCardAction implements Action {
    private TownScreen town;
    private final ItemData item;

    SelectCardAction(TownScreen town, ItemData item) {
        this.town = town;
        this.item = item;
    }

    @Override
    public void run() {
        TownScreen.dropItems(item, 1);
    }
}
