package nothing;

/**
 * An image of the message panel: its id, column (0 left, 1 middle, 2 right), y, draw anchor and
 * height (set by the panel).
 */
public final class ImageItem {

    public int column;
    public int y;
    public int anchor;
    public int imageId;
    public int height;

    public ImageItem(int imageId, int column, int y, int anchor) {
        this.imageId = imageId;
        this.column = column;
        this.anchor = anchor;
        this.y = y;
    }
}
