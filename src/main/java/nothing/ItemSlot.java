/*
 * Menu entry that paints itself as the icon for the id of the RoomInfo it was given.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class ItemSlot extends MenuItem {
    private final RoomInfo item;

    ItemSlot(String label, Action action, RoomInfo item) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        Effects.drawIcon(g, this.item.id, x, y, 3);
    }
}
