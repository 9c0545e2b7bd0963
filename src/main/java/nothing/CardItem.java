package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * A card of the emote and action grid: draws the icon of card ids[index].
 */
final class CardItem extends MenuItem {
    private final byte[] ids;
    private final int index;

    CardItem(String label, Action action, byte[] ids, int index) {
        super(label, action);
        this.ids = ids;
        this.index = index;
    }

    public void paint(Graphics g, int x, int y) {
        // Only the icon is drawn, centred on x, y. The label passed to MenuItem is not painted
        // here.
        PopupMenu.iconSheet.drawFrame(ids[index], x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }
}
