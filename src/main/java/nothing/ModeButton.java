package nothing;

import javax.microedition.lcdui.Graphics;

final class ModeButton extends MenuItem {
    ModeButton(String label, Action action) {
        super(label, action);
    }

    /**
     * Always draws frame 1 of the tool sprite, whatever the label.
     */
    public final void paint(Graphics g, int x, int y) {
        TownScreen.toolSprite.draw(1, x, y, 0, 3, g);
    }
}
