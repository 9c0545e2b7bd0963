package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Menu item that draws its icon at the given corner.
 */
final class IconButton extends MenuItem {
    private final Icon icon;

    IconButton(String label, Action action, Icon icon) {
        super(label, action);
        this.icon = icon;
    }

    @Override
    public void drawIcon(Graphics g, int x, int y) {
        icon.draw(g, x, y);
    }
}
