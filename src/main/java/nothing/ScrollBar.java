package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ScrollBar {
    private static ScrollBar instance;
    private int maxValue;
    private int range;
    private int thumbHeight;
    private int offset;
    private int dragStart;
    private int dragEnd;
    private boolean disabled = false;

    public static ScrollBar getInstance() {
        if (instance == null) {
            instance = new ScrollBar();
            return instance;
        }
        return instance;
    }

    public final void setRange(int r, int max) {
        // Nothing to scroll: the content fits, or there is none yet.
        if (r < max || r == 0) {
            this.disabled = true;
            return;
        }
        this.disabled = false;
        this.range = r;
        this.maxValue = max;
        this.thumbHeight = max * max / r;
        if (this.thumbHeight < 1) {
            this.thumbHeight = 1;
        }
    }

    public final void updatePosition(int start, int end) {
        this.dragStart = start;
        this.dragEnd = end;
        if (this.disabled == true) {
            return;
        }
        if (MathUtil.abs(end - start) > 5 || MainGame.pointerDown || MainGame.pointerDragged) {
            this.offset = start * 100 / (this.range * 100 / 100) * (this.maxValue * 100 / 100);
        }
    }

    public final void draw(Graphics g, int x) {
        if (this.disabled == true) {
            return;
        }
        if (MathUtil.abs(this.dragEnd - this.dragStart) > 5 || MainGame.pointerDown || MainGame.pointerDragged) {
            g.setColor(6201499);
            g.setClip(x - 1, -1, 6, this.maxValue + 2);
            g.fillRect(x, (0 + this.offset / 100), 4, this.thumbHeight);
        }
    }
}
