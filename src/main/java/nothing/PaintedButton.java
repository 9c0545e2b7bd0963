/*
 * A menu item that hands its painting to the stored MapSprite, drawn at the position the menu
 * passes in.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class PaintedButton extends MenuItem {
    private final MapSprite painter;

    PaintedButton(String label, Action action, MapSprite painter) {
        super(label, action);
        this.painter = painter;
    }

    public final void paint(Graphics g, int x, int y) {
        this.painter.draw(g, x, y);
    }
}
