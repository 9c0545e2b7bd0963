/*
 * A menu item whose icon is the tree type looked up by the stored item's id, drawn at the position
 * the menu gives.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class ItemIconButton extends MenuItem {
    private final ItemData item;

    ItemIconButton(String label, Action action, ItemData item) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        AvatarFarm.findTreeType(this.item.id).draw(g, 7, x, y, 3);
    }
}
