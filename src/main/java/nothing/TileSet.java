package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal tiles, numbered row by row.
 */
public final class TileSet {
    private final Image image;
    private final int tileWidth;
    private final int tileHeight;
    private final int columns;

    public TileSet(Image image, int tileWidth, int tileHeight) {
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // There is at least one column, so draw never divides by zero, even for an image narrower
        // than a tile.
        this.columns = Math.max(1, image.getWidth() / tileWidth);
    }

    /**
     * Draws tile index with its top-left corner at x, y.
     */
    public final void draw(Graphics g, int index, int x, int y) {
        // For example, with 8 columns of 16 px tiles, index 10 is taken from x 32, y 16.
        int srcX = index % this.columns * this.tileWidth;
        int srcY = index / this.columns * this.tileHeight;
        // An index past the image's last row draws nothing, rather than asking drawRegion for a
        // region outside the image.
        if (srcY + this.tileHeight > this.image.getHeight()) {
            return;
        }
        g.drawRegion(this.image, srcX, srcY, this.tileWidth, this.tileHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
