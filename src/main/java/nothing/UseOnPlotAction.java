/*
 * Uses the item on a plot of the stored town when its price is positive; otherwise shows the
 * not-enough-gold text followed by the item's name.
 */
package nothing;

import nothing.main.MainGame;

final class UseOnPlotAction implements Action {
    private TownScreen town;
    private final ItemData item;

    UseOnPlotAction(TownScreen town, ItemData item) {
        this.town = town;
        this.item = item;
    }

    public final void run() {
        if(this.item.price > 0) {
            this.town.useItemOnPlot(this.item);
        } else {
            MainGame.showMessage(new StringBuffer(String.valueOf(Strings.notEnoughGold)).append(this.item.name).toString());
        }
    }
}
