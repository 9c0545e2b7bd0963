package nothing;

/**
 * Holds a rectangle by its corners. The constructor's argument order is (startX, startY, endY,
 * endX), not x/y pairs, and extra is never set here.
 */
public final class ImageItem {

    public int startY;
    public int endY;
    public int endX;
    public int startX;
    public int extra;

    public ImageItem(int startX, int startY, int endY, int endX) {
        this.startX = startX;
        this.startY = startY;
        this.endX   = endX;
        this.endY   = endY;
    }
}
