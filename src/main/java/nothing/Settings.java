/*
 * Layout and scroll state for a grid view: configure derives cell counts and scroll limits from
 * the sizes passed in, then moveTo centres the view on a cell index clamped to those limits. The
 * scroll offsets are static, so every instance writes the same values. index / cellCount drives
 * the horizontal offset and index % cellCount the vertical one.
 */
package nothing;

public final class Settings {

    // --- Layout properties ---
    public int columns;
    public int mapHeight;
    public int maxScrollX;
    public int areaWidth;
    public int viewWidth;
    private int viewHeight;
    public int cellCount;
    public int rows;
    public int cellWidth;
    public int cellHeight;
    public int originX;

    public int originY;
    public int frameCount;
    public int mapWidth;
    public int tileCount;
    public int maxScrollY;

    // --- Scroll offsets ---
    public static int lockedX;
    public static int scrollX;
    public static int lockedY;
    public static int scrollY;

    public int index;
    public boolean ready = false;
    public long timestamp;
    public long lastUpdate = 0L;

    public boolean dirty;
    public int pendingX = 0;
    public int pendingY = 0;
    public int touchX;

    public int touchY;
    public boolean isDragging = false;
    public boolean isLocked = false;
    public long lastDragTime = 0L;

    public final void configure(int originX, int originY, int cellWidth, int cellHeight, int areaWidth, int totalWidth,
                                int viewHeight, int viewWidth, int frameCount) {
        this.originX     = originX;
        this.originY     = originY;
        // cellHeight and cellWidth must be non-zero here, and cellCount must come out at least 1,
        // because updateScroll divides by it.
        this.rows        = totalWidth / cellHeight;
        this.cellCount   = areaWidth / cellWidth;
        this.frameCount  = frameCount;
        this.cellWidth   = cellWidth;
        this.cellHeight  = cellHeight;
        this.areaWidth   = areaWidth;
        this.viewWidth   = viewWidth;
        this.viewHeight  = viewHeight;

        this.index  = 0;
        scrollX     = 0;
        lockedX     = 0;
        // Limits are clamped at zero so content smaller than the view never scrolls; e.g.
        // totalWidth 300 and viewWidth 240 give 60.
        this.maxScrollX = totalWidth - this.viewWidth;
        if (this.maxScrollX < 0) this.maxScrollX = 0;

        scrollY     = 0;
        lockedY     = 0;
        this.maxScrollY = this.areaWidth - this.viewHeight;
        if (this.maxScrollY < 0) this.maxScrollY = 0;

        this.ready      = true;
        this.lastUpdate = 0L;
    }

    public final void moveTo(int index) {
        this.index = index;
        updateScroll();
    }

    public final void updateScroll() {
        // Horizontal scroll
        scrollX = (index / cellCount) * cellHeight - viewWidth / 2 + cellHeight / 2;
        if (scrollX < 0) scrollX = 0;
        if (scrollX > maxScrollX) scrollX = maxScrollX;
        // lockedX changes only for the first or last group; for any other group it keeps its
        // earlier value.
        if ((index / cellCount > rows - 1) || (index / cellCount == 0)) {
            lockedX = scrollX;
        }

        // Vertical scroll
        scrollY = (index % cellCount) * cellWidth - viewHeight / 2 + cellWidth / 2;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScrollY) scrollY = maxScrollY;
        if ((index % cellCount > cellCount - 1) || (index % cellCount == 0)) {
            lockedY = scrollY;
        }
    }
}
