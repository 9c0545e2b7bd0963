package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a menu item's picture at (x, y) (PaintedButton).
 */
public interface Painter {
    /**
     * x and y come from the caller's layout; the painter draws at that point.
     */
    void paint(Graphics g, int x, int y);
}
