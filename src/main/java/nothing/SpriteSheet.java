package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, numbered down each column first: frame i is in column
 * i / columns and row i % columns, where columns is the number of frames in one column.
 */
public final class SpriteSheet {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int columns;
    public int frameCount;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // No image or a non-positive frame size leaves columns and frameCount at 0, so drawFrame
        // draws nothing.
        if (image != null && frameWidth > 0 && frameHeight > 0) {
            // Frames per column: a 48-pixel-high image with 16-pixel frames gives 3, and a partial
            // frame at the bottom is dropped.
            columns = image.getHeight() / frameHeight;
            // Times the number of whole columns: a 64x48 image with 16x16 frames gives 3 * 4 = 12.
            frameCount = columns * (image.getWidth() / frameWidth);
        }
    }

    /** A sheet from the named image of the current ImageBundle. */
    public static SpriteSheet load(String name, int frameWidth, int frameHeight) {
        return new SpriteSheet(ImageBundle.loadImage(name), frameWidth, frameHeight);
    }

    public final void drawFrame(int index, int x, int y, int transform, int anchor, Graphics g) {
        if (image == null || columns <= 0 || index < 0) {
            return;
        }
        // With 3 frames per column, index 7 is column 2, row 1.
        int col = index / columns;
        int row = index % columns;
        // An index past the last column draws nothing rather than letting drawRegion throw for a
        // region outside the image.
        if ((col + 1) * frameWidth > image.getWidth()) {
            return;
        }
        g.drawRegion(image, col * frameWidth, row * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    /** Draws the frame centred on x, y. */
    public final void drawFrame(int index, int x, int y, int transform, Graphics g) {
        drawFrame(index, x, y, transform, Graphics.HCENTER | Graphics.VCENTER, g);
    }

    public final void draw(int index, int x, int y, int transform, int anchor, Graphics g) {
        drawFrame(index, x, y, transform, anchor, g);
    }

    public final void drawSprite(int index, int x, int y, int transform, int anchor, Graphics g) {
        drawFrame(index, x, y, transform, anchor, g);
    }

    public final void drawTile(int index, int x, int y, int transform, Graphics g) {
        drawFrame(index, x, y, transform, Graphics.TOP | Graphics.LEFT, g);
    }
}
