/*
 * A menu entry whose paint draws only image slot from PopupMenu's icon sheet at the given point.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class SlotButton extends MenuItem {
    private final int slot;
    
    SlotButton(String label, Action action, int index) {
        super(label, action);
        slot = index;
    }
    
    public final void paint(Graphics g, int x, int y) {
        PopupMenu.iconSheet.draw(slot, x, y, 0, 3, g);
    }
}
