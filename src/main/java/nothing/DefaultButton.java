package nothing;

import javax.microedition.lcdui.Graphics;

final class DefaultButton extends MenuItem {
    DefaultButton(String label) {
        super(label, 1);
    }

    /**
     * Always draws frame 0 of the tool sprite, whatever the label.
     */
    public final void paint(Graphics g, int x, int y) {
        TownScreen.toolSprite.draw(0, x, y, 0, 3, g);
    }
}
