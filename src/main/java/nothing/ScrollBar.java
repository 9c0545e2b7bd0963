/*
 * Single shared scroll indicator: setRange sizes the thumb from the content and view heights,
 * updatePosition turns a scroll position into a thumb offset, and draw paints the thumb at column
 * x. The thumb shows only while position and target differ by more than 5 or the pointer is down
 * or dragging. A disabled bar ignores positions and draws nothing.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ScrollBar {
    private static ScrollBar instance;
    private int viewHeight;
    private int contentHeight;
    private int thumbHeight;
    private int offset;
    private int position;
    private int target;
    private boolean disabled = false;

    public static ScrollBar getInstance() {
        if (instance == null) {
            instance = new ScrollBar();
            return instance;
        }
        return instance;
    }

    public final void setRange(int contentHeight, int viewHeight) {
        // Nothing to scroll: the content fits, or there is none yet.
        if (contentHeight < viewHeight || contentHeight == 0) {
            this.disabled = true;
            return;
        }
        this.disabled = false;
        this.contentHeight = contentHeight;
        this.viewHeight = viewHeight;
        // The thumb is the visible fraction of the view, so a view of 100 over content of 400
        // gives 25, with a floor of 1.
        this.thumbHeight = viewHeight * viewHeight / contentHeight;
        if (this.thumbHeight < 1) {
            this.thumbHeight = 1;
        }
    }

    /**
     * Position and target are stored even when disabled, but the offset is only recomputed while
     * the thumb would be visible.
     */
    public final void updatePosition(int position, int target) {
        this.position = position;
        this.target = target;
        if (this.disabled == true) {
            return;
        }
        if (MathUtil.abs(target - position) > 5 || MainGame.pointerDown || MainGame.pointerDragged) {
            // The offset is kept times 100 (the *100/100 factors cancel): position 200, content
            // 400 and view 100 give 200*100/400*100 = 5000, drawn at 50.
            this.offset = position * 100 / (this.contentHeight * 100 / 100) * (this.viewHeight * 100 / 100);
        }
    }

    public final void draw(Graphics g, int x) {
        if (this.disabled == true) {
            return;
        }
        if (MathUtil.abs(this.target - this.position) > 5 || MainGame.pointerDown || MainGame.pointerDragged) {
            g.setColor(6201499);
            // The clip stays on this strip after drawing, so later drawing is confined to it
            // unless the caller resets the clip.
            g.setClip(x - 1, -1, 6, this.viewHeight + 2);
            g.fillRect(x, (0 + this.offset / 100), 4, this.thumbHeight);
        }
    }
}
