/*
 * Paints a shop row as the icon that Effects draws for the entry's id, centred on the row's point.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A row of a shop list: the entry's name and price.
 */
final class ShopRow extends MenuItem {
    private final ShopEntry entry;
    private final int index;

    ShopRow(String label, Action action, ShopEntry entry, int index) {
        super(label, action);
        this.entry = entry;
        this.index = index;
    }

    public void paint(Graphics g, int x, int y) {
        Effects.drawIcon(g, entry.id, x, y, Graphics.HCENTER | Graphics.VCENTER);
        // Only the selected row shows its name, half a cell below the icon's centre.
        if (Hud.selectedIndex == index) {
            MainGame.smallFont.drawString(g, entry.name, x, y + Hud.cellSize / 2, 2);
        }
    }
}
