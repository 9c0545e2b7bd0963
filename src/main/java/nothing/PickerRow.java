/*
 * Paints a picker row's icon centred on its point, and adds a caption with the item's name and
 * formatted price only while Hud's selected index equals this row's index.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A row of a server item picker: the item's icon, and its name and prices when selected.
 */
final class PickerRow extends MenuItem {
    private final ItemDef item;
    private final short[] itemIds;
    /**
     * The row's position in the picker; paint compares it with Hud.selectedIndex, so it has to
     * match the row's place in Hud's list.
     */
    private final int index;
    private final int requestId;

    PickerRow(String label, Action action, ItemDef item, short[] itemIds, int index, int requestId) {
        super(label, action);
        this.item = item;
        this.itemIds = itemIds;
        this.index = index;
        this.requestId = requestId;
    }

    public void paint(Graphics g, int x, int y) {
        item.draw(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        if (Hud.selectedIndex == index) {
            MainGame.smallFont.drawString(g, new StringBuffer(item.name).append(' ').append(MainGame.formatPrice(item.prices[0], item.prices[1], false)).toString(), x, y + Hud.cellSize / 2, 2);
        }
    }
}
