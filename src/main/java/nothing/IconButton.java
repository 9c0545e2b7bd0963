/*
 * Menu entry that draws its MapSprite at the given point itself, without offsetting it to the cell
 * centre.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class IconButton extends MenuItem {
    private final MapSprite icon;

    IconButton(String label, Action action, MapSprite icon) {
        super(label, action);
        this.icon = icon;
    }

    @Override
    public void paint(Graphics g, int x, int y) {
        icon.draw(g, x, y);
    }
}
