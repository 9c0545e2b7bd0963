package nothing;

import javax.microedition.lcdui.Graphics;

final class ItemButton3
extends MenuItem {
    private final RoomInfo target;

    ItemButton3(String label, Action action, RoomInfo room) {
        super(label, action);
        this.target = room;
    }

    @Override
    public final void paint(Graphics g, int x, int y) {
        Effects.drawIcon(g, this.target.spriteId, x, y, 3);
    }
}
