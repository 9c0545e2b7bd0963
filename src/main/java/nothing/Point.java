package nothing;

/**
 * A position with one extra value, tag: a facing or new state for a waypoint, a frame or kind
 * for a decoration, an anchor for a screen slot.
 */
public class Point {
    public int x;
    public int y;
    public int tag;

    /**
     * The no-argument form leaves x, y and tag at 0.
     */
    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, int tag) {
        this.x = x;
        this.y = y;
        this.tag = tag;
    }
}
