/*
 * Lays out and tracks a centred strip of fixed-width item cells beside a title label, shared
 * through a lazily created singleton. setTitle sizes the strip and resets the per-cell arrays and
 * scroll window. setItem moves the selection and scrolls it into view, and setValue records a
 * value and a random shake for cells other than the selected one. findTouchedIndex turns a touch
 * into a step relative to the selection, and draw hands all the layout state to Assets.drawList;
 * the static colors array also feeds drawFrame and ScrollMenu's panels.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ListScroller {
    public static SpriteSheet panelSprite;
    public static SpriteSheet iconSprite;
    public static SpriteSheet selectionFrame;
    public static ListScroller instance;
    public static int[] colors;
    public int width;
    public int height;
    public int left;
    public int top;
    private int itemCount;
    /**
     * Width taken by the title label; setTitle clamps it to at least 40, and setItem can only
     * widen it.
     */
    private int labelWidth;
    public int itemWidth = 10;
    public int selected;
    private int scrollStart = 0;
    /**
     * Number of cells that fit beside the label, computed as (width - labelWidth) / itemWidth.
     */
    private int visibleCount;
    public int[] values;
    /**
     * Per-cell values from MathUtil.nextInt(20), written together with values in setValue.
     */
    public int[] shakes;
    private String title;
    public static byte titleHeight;
    /** Top of the content area, relative to the panel top. */
    public static int contentTop;

    public static ListScroller getInstance() {
        if(instance == null) {
            instance = new ListScroller();
        }

        return instance;
    }

    public ListScroller() {
        // The title row is twice the icon size tall.
        titleHeight = (byte)(Screen.iconSize << 1);
        if(MainGame.canvas != null && MainGame.wideLayout) {
            this.itemWidth = 17;
        } else {
            this.itemWidth = 10;
        }

        // Zoom scales the cell width; for example, the wide-layout width of 17 at zoom 2 becomes
        // 51.
        if(MainGame.zoomLevel != 0) {
            this.itemWidth *= MainGame.zoomLevel + 1;
        }
    }

    public final void setTitle(String text, int width, int height, int count) {
        this.width = width;
        this.height = height;
        this.itemCount = count;
        if(text != null) {
            this.title = text;
            // A title wider than half the strip is cut to its first 10 characters; a title shorter
            // than that stays whole.
            if(MainGame.font.width(this.title) > this.width / 2 && this.title.length() > 10) {
                this.title = this.title.substring(0, 10);
            }

            int extra = 0;
            if(MainGame.zoomLevel != 0) {
                extra = 35 * MainGame.zoomLevel;
            }

            // Label width is the title width plus 10, plus 35 per zoom level; a 60-pixel title at
            // zoom 1 gives 105.
            this.labelWidth = MainGame.font.width(this.title) + 10 + extra;
        }

        // This also runs when text is null, so the previous labelWidth is kept but still raised to
        // 40.
        if(this.labelWidth < 40) {
            this.labelWidth = 40;
        }

        this.updatePosition();
        this.selected = 0;
        this.values = new int[this.itemCount];
        this.shakes = new int[this.itemCount];
        // For example, width 200, labelWidth 60 and itemWidth 10 give 14 visible cells.
        this.visibleCount = (this.width - this.labelWidth) / this.itemWidth;
        this.scrollStart = 0;
    }

    public final void updatePosition() {
        this.left = MainGame.centerX - this.width / 2;
        this.top = (MainGame.screenHeight - MainGame.barHeight) / 2 - this.height / 2;
        contentTop = titleHeight + Screen.padding;
    }

    public final void setValue(int value, int index) {
        // The selected cell never receives a value or shake through this method.
        if(index != this.selected) {
            this.values[index] = value;
            this.shakes[index] = MathUtil.nextInt(20);
        }

    }

    public final void setItem(String name, int index) {
        // Clears the value of the newly selected cell, but only when the arrays are long enough to
        // hold that index.
        if(this.values != null && index < this.values.length) {
            this.values[index] = 0;
        }

        this.title = name;
        int textWidth;
        // A wider name widens the label and shrinks visibleCount; a narrower name leaves both as
        // they are.
        if((textWidth = MainGame.font.width(this.title) + 10) > this.labelWidth) {
            this.labelWidth = textWidth;
            this.visibleCount = (this.width - this.labelWidth) / this.itemWidth;
        }

        this.selected = index;
        // Scrolls so the selection becomes the last visible cell; with 5 visible cells and
        // selection 7, scrollStart becomes 3.
        if(this.selected >= this.visibleCount && this.visibleCount > 0) {
            this.scrollStart = this.selected - (this.visibleCount - 1);
        }

        if(this.selected < this.scrollStart) {
            this.scrollStart = this.selected;
        }

    }

    /**
     * Unlike setTitle, this leaves selected, scrollStart and visibleCount as they are.
     */
    public final void setCount(int count) {
        this.values = new int[count];
        this.shakes = new int[count];
        this.itemCount = count;
    }

    /**
     * Returns the signed distance from the selected cell to the touched cell, or 0 when nothing is
     * hit or touch is off. Cells right of the selection are shifted right by labelWidth -
     * itemWidth, because the label sits where the selected cell would be.
     */
    public final int findTouchedIndex() {
        int i;
        int index;
        if(MainGame.touchEnabled) {
            // Scans leftward from the cell just before the selection down to scrollStart.
            for(i = 0, index = this.selected - 1; index >= this.scrollStart; --index) {
                i = index - this.scrollStart;
                if(MainGame.hitTest(this.left + 3 + i * this.itemWidth, this.top + 3, this.itemWidth, titleHeight)) {
                    return index - this.selected;
                }
            }

            // The upper bound is the item count, or the end of the visible window once the items
            // reach visibleCount.
            index = this.itemCount;
            if(this.itemCount >= this.visibleCount) {
                index = this.visibleCount + this.scrollStart;
            }

            for(i = this.selected + 1; i < index; ++i) {
                int column = i - this.scrollStart;
                if(MainGame.hitTest(this.left + 3 + column * this.itemWidth + (this.labelWidth - this.itemWidth), this.top + 3, this.itemWidth, titleHeight)) {
                    return i - this.selected;
                }
            }
        }

        return 0;
    }

    public final void draw(Graphics g) {
        Assets.drawList(g, this.left, this.top, this.height, this.width, this.selected, this.scrollStart, this.itemWidth, this.labelWidth, titleHeight, this.itemCount, this.visibleCount, this.shakes, this.values, this.title);
        MainGame.resetClip(g);
    }

    /**
     * Fills the box with colors[0] and outlines it with colors[2], then adds two fixed-colour
     * rectangles, each one pixel further in.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        fillBox(x, y, w, h, colors[0], g);
        g.setColor(colors[2]);
        g.drawRect(x, y, w, h);
        g.setColor(12450472);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(5738823);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    public static void fillBox(int x, int y, int w, int h, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
}
