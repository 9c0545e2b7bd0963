package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A row of the challenge list: a gift for the target, drawn as its icon; selected, it shows the
 * gift's name, note and price in the second currency (DialogAction pays with it).
 */
final class SelectableItem extends MenuItem {
    private final ItemDef item;
    private final int index;

    SelectableItem(String label, Action action, ItemDef item, int index) {
        super(label, action);
        this.item = item;
        this.index = index;
    }

    public void paint(Graphics g, int x, int y) {
        // The icon is centred in its cell: with cellSize 24 it is drawn 12 right and 12 down from
        // x,y.
        item.draw(g, x + Hud.cellSize / 2, y + Hud.cellSize / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void update() {
        // The text is rebuilt only on the update where the selection has just landed on this row.
        if (Hud.selectionChanged && Hud.selectedIndex == index) {
            Hud.reset();
            Hud.addLine(item.name);
            Hud.addLine(item.label);
            // prices[1] is the second currency, the one DialogAction charges.
            Hud.addLine(MainGame.formatPrice(0, item.prices[1], false));
        }
    }
}
