package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers.
 */
public final class GraphicsUtil {
    /** Fills the box with a vertical gradient from the color at the top to white at the bottom. */
    public static void fillGradient(int x, int y, int w, int h, int color, Graphics g) {
        int r = color >> 16 & 0xFF;
        int gr = color >> 8 & 0xFF;
        int b = color & 0xFF;
        // With h 0 or less, nothing is drawn.
        for (int i = 0; i < h; ++i) {
            // Row i moves each channel i/h of the way to 255. With h 4 and r 0, the rows get 0,
            // 63, 127 and 191, so the last row stops short of white.
            g.setColor(r + (255 - r) * i / h, gr + (255 - gr) * i / h, b + (255 - b) * i / h);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }
}
