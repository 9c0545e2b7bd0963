package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Warehouse entry for one cargo item (TownScreen.showWarehouse, after the seed entries): draws the
 * item's icon and, while selected, shows its name and count.
 */
final class StatsItem extends MenuItem {
    /**
     * Index into TownScreen.cargo, not into the warehouse list.
     */
    private final int index;

    StatsItem(String label, Action action, int index) {
        super(label, action);
        this.index = index;
    }

    public final void paint(Graphics g, int x, int y) {
        ItemData item = (ItemData) TownScreen.cargo.elementAt(this.index);
        MapSprite def = TownScreen.findItemDef(item.id);
        if (def != null) {
            def.draw(g, x + Hud.cellSize / 2, y + Hud.cellSize / 2);
        }
    }

    public final void update() {
        // The list shows the stock entries first: with 3 of them, selection 5 is cargo entry 2.
        if (Hud.selectionChanged && this.index == Hud.selectedIndex - TownScreen.getStock().size()) {
            ItemData item = (ItemData) TownScreen.cargo.elementAt(this.index);
            Hud.reset();
            Hud.addLine(item.name);
            // The count is kept in price.
            Hud.addLine(Strings.countLabel + item.price);
        }
    }
}
