package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the challenge list: the item's icon, its name and the row label.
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
        item.draw(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        nothing.main.MainGame.smallFont.drawString(g, item.name, x, y + Hud.cellSize / 2, 2);
    }
}
