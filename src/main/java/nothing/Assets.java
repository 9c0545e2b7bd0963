package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

/**
 * The skin: builds the shared sprite sheets and colours (placeholder art drawn at load), and
 * paints the soft keys, panels, lists, boxes and the card tiles.
 */
public final class Assets {

    private Assets() {
    }

    /** Builds the skin: list colours, panel and icon sheets, menu arrows, menu icons, the tile. */
    public static void load() {
        int scale = Screen.scale;
        // Roles as used below: 0 panel fill, 1 border, 2 and 3 box fill and border, 4 idle arrow,
        // 5 highlight, 6 dark strip, 7 title fill and selection.
        ListScroller.colors = new int[] { 0xFFF6DC, 0x8A5A2B, 0xFFFFE0, 0x6B4A1E, 0xFFFFFF, 0xFFC84A, 0x3A2A1A, 0xE8C890 };
        int iconSize = 16 * scale;
        // Every sheet is sized by Screen.scale; with scale 2 the icon frames are 32 by 32.
        ListScroller.panelSprite = new SpriteSheet(makeSheet(iconSize, iconSize, 8, 0x7FA7D9), iconSize, iconSize);
        ListScroller.iconSprite = new SpriteSheet(makeSheet(9 * scale, 9 * scale, 8, 0xFFC84A), 9 * scale, 9 * scale);
        ListScroller.selectionFrame = new SpriteSheet(makeSheet(8 * scale, 12 * scale, 2, 0xFFC84A), 8 * scale, 12 * scale);
        ScrollMenu.arrowSprite = new SpriteSheet(makeSheet(8 * scale, 8 * scale, 8, 0xFFFFFF), 8 * scale, 8 * scale);
        PopupMenu.iconSheet = new SpriteSheet(makeSheet(iconSize, iconSize, 24, 0x9FD39A), iconSize, iconSize);
        // The tile is 64 by 24 times scale: a dark fill with a bottom edge, a middle line and a
        // divider over the top half.
        Image tile = Image.createImage(64 * scale, 24 * scale);
        Graphics g = tile.getGraphics();
        g.setColor(0x182436);
        g.fillRect(0, 0, 64 * scale, 24 * scale);
        g.setColor(0x1F2E44);
        g.drawLine(0, 24 * scale - 1, 64 * scale, 24 * scale - 1);
        g.drawLine(32 * scale, 0, 32 * scale, 12 * scale);
        g.drawLine(0, 12 * scale, 64 * scale, 12 * scale);
        GameScreen.tileImage = tile;
        // boardImage is dropped on every load.
        GameScreen.boardImage = null;
    }

    /** Skin of a map type: the same skin (one set of placeholder art). */
    public static void load(int mapType) {
        // Built only once: a null colour table means no skin yet, and the map type does not change
        // the result.
        if (ListScroller.colors == null) {
            load();
        }
    }

    /** Builds the skin again after the settings screen saved (the layout may have changed). */
    public static void refresh() {
        // Unlike load(mapType), this always builds the whole skin again.
        load();
    }

    /** A strip of count placeholder frames, each a framed square with its number's shade. */
    private static Image makeSheet(int w, int h, int count, int color) {
        Image img = Image.createImage(w * count, h);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w * count, h);
        for (int i = 0; i < count; i++) {
            // Each frame is darkened by its index; frame 2 takes 0x0A0A0A off. The mask keeps each
            // channel's part below 0x40, so frame 13 gives 0x414141 & 0x3F3F3F = 0x010101.
            g.setColor(color - (i * 0x050505 & 0x3F3F3F));
            g.fillRect(i * w + 1, 1, w - 2, h - 2);
            g.setColor(0x000000);
            // drawRect covers width + 1 pixels, so w - 3 makes the outline span the same w - 2
            // pixels as the fill.
            g.drawRect(i * w + 1, 1, w - 3, h - 3);
        }
        return img;
    }

    // ------------------------------------------------------------------ soft keys

    public static void drawSoftKeys(Graphics g, MenuItem left, MenuItem middle, MenuItem right) {
        // With no keys at all even the strip is not painted.
        if (left == null && middle == null && right == null) {
            return;
        }
        int top = MainGame.footerY;
        int h = MainGame.screenHeight - top;
        // Fallback colours keep the strip drawable before the skin is loaded.
        g.setColor(ListScroller.colors != null ? ListScroller.colors[6] : 0);
        g.fillRect(0, top, MainGame.screenWidth, h);
        g.setColor(ListScroller.colors != null ? ListScroller.colors[1] : 0xFFFFFF);
        g.drawLine(0, top, MainGame.screenWidth, top);
        Font font = MainGame.font;
        // The font is shared, so its colour is put back after the white labels.
        int keep = font.color;
        font.color = 0xFFFFFF;
        int y = top + (h - font.getHeight()) / 2;
        if (left != null) {
            // Anchor 0 sits at the left margin, 2 at the centre and 1 at the right margin, each 4
            // px in.
            font.drawString(g, left.label, 4, y, 0);
        }
        if (middle != null) {
            font.drawString(g, middle.label, MainGame.centerX, y, 2);
        }
        if (right != null) {
            font.drawString(g, right.label, MainGame.screenWidth - 4, y, 1);
        }
        font.color = keep;
    }

    // ------------------------------------------------------------------ panels

    /**
     * The framed panel with a tab strip at its top: the selected tab is labelWidth wide and shows
     * the title; the others are itemWidth cells, a set value makes a cell blink (shaken by shakes).
     */
    public static void drawList(Graphics g, int x, int y, int h, int w, int selected, int scrollStart, int itemWidth,
            int labelWidth, byte titleHeight, int itemCount, int visibleCount, int[] shakes, int[] values, String title) {
        int[] colors = ListScroller.colors;
        drawPanel(g, x, y, w, h, colors[0], colors[1], 0);
        g.setColor(colors[7]);
        g.fillRect(x + 2, y + 2, w - 3, titleHeight - 2);
        int cx = x + 3;
        // A visibleCount of 0 or less shows all tabs; scrollStart 2, visibleCount 3 and 10 items
        // draw tabs 2 to 4.
        int end = itemCount;
        if (visibleCount > 0 && scrollStart + visibleCount < end) {
            end = scrollStart + visibleCount;
        }
        for (int i = scrollStart; i < end; i++) {
            if (i == selected) {
                g.setColor(colors[0]);
                g.fillRect(cx, y + 3, labelWidth, titleHeight - 3);
                if (title != null) {
                    MainGame.font.drawString(g, title, cx + labelWidth / 2, y + (titleHeight - MainGame.fontHeight) / 2 + 1, 2);
                }
                // Only the selected tab is labelWidth wide, so every later tab is pushed right by
                // the difference.
                cx += labelWidth;
            } else {
                int dy = 0;
                if (values != null && i < values.length && values[i] != 0) {
                    // The shake value offsets the phase, so each marked tab jumps 2 px up for 3 of
                    // every 20 frames at its own time.
                    dy = shakes != null && i < shakes.length && (MainGame.frameCount + shakes[i]) % 20 < 3 ? -2 : 0;
                    // Bit 2 of the frame count flips the colour every 4 frames.
                    g.setColor((MainGame.frameCount & 4) == 0 ? colors[5] : colors[1]);
                } else {
                    g.setColor(colors[6]);
                }
                g.fillRect(cx + 1, y + 5 + dy, itemWidth - 2, titleHeight - 7);
                cx += itemWidth;
            }
        }
        // When the selected tab is scrolled out of view, the title is centred over the whole panel
        // instead.
        if (title != null && (selected < scrollStart || selected >= end)) {
            MainGame.font.drawString(g, title, x + w / 2, y + (titleHeight - MainGame.fontHeight) / 2 + 1, 2);
        }
    }

    /** A filled panel with a border; style 1 adds a shadow. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int border, int style) {
        if (style == 1) {
            g.setColor(0);
            // The shadow goes down first and 2 px lower right, so the panel covers all but its
            // edges.
            g.fillRect(x + 2, y + 2, w, h);
        }
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(border);
        g.drawRect(x, y, w, h);
        // The second rectangle, one pixel in, makes the border two pixels thick.
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    /** A message box (style 0 the list colours, other styles the tooltip colours). */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int style) {
        int[] colors = ListScroller.colors;
        if (style == 0) {
            drawPanel(g, x, y, w, h, colors[0], colors[1], 1);
        } else {
            drawPanel(g, x, y, w, h, colors[2], colors[3], 1);
        }
    }

    /** A grid cell; flags 4 marks it selected. */
    public static void drawHighlight(Graphics g, int x, int y, int w, int h, int flags) {
        int[] colors = ListScroller.colors;
        // Only bit 4 of flags is read.
        g.setColor((flags & 4) != 0 ? colors[5] : colors[7]);
        g.fillRect(x, y, w, h);
        g.setColor(colors[1]);
        // w - 1 and h - 1 keep the outline, which covers width + 1 pixels, on the cell.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The selection bar of a list row. */
    public static void drawSelection(Graphics g, int x, int y, int w, int h) {
        g.setColor(ListScroller.colors[7]);
        g.fillRect(x, y, w, h);
        g.setColor(ListScroller.colors[5]);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The selection bar of the popup menu. */
    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        drawSelection(g, x, y, w, h);
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor) {
        MainGame.font.drawString(g, text, x, y, anchor);
    }

    /** The two arrows of a value selector, flashing while their timer frames run. */
    public static void drawScrollHint(Graphics g, int x, int y, int w, int upFrame, int downFrame) {
        int arrow = 4 * Screen.scale;
        g.setColor(upFrame > 0 ? ListScroller.colors[5] : ListScroller.colors[4]);
        g.fillTriangle(x, y, x + arrow, y - arrow, x + arrow, y + arrow);
        g.setColor(downFrame > 0 ? ListScroller.colors[5] : ListScroller.colors[4]);
        g.fillTriangle(x + w, y, x + w - arrow, y - arrow, x + w - arrow, y + arrow);
    }

    public static void drawCentered(Graphics g, Image image, int y) {
        if (image != null) {
            g.drawImage(image, MainGame.centerX, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** A bar at the top: the title left, two values right. */
    public static void drawTitleBar(Graphics g, String title, String first, String second) {
        int h = MainGame.fontHeight + 6;
        g.setColor(ListScroller.colors[7]);
        g.fillRect(0, 0, MainGame.screenWidth, h);
        MainGame.font.drawString(g, title, 4, 3, 0);
        MainGame.font.drawString(g, first + "  " + second, MainGame.screenWidth - 4, 3, 1);
    }

    /**
     * The quantity box of a grid cell (Hud): below the selected cell, the count between two arrows
     * (lit while their timers run) and the price under it.
     */
    public static void drawQuantity(Graphics g, int selectedIndex, int columns, int cellSize, int boxWidth, int gridX,
            int boxHeight, int tab, int quantity, String priceText, int leftTimer, int rightTimer) {
        int[] colors = ListScroller.colors;
        // boxX starts at the cell's left within the grid, and the box sits one row below the cell.
        int boxX = selectedIndex % columns * cellSize;
        int boxY = (selectedIndex / columns + 1) * cellSize;
        // The box is pulled back inside the screen when it would start left of it or run past the
        // right edge.
        if (boxX + cellSize / 2 - boxWidth / 2 + gridX + 5 < 0) {
            boxX = -cellSize / 2 + boxWidth / 2 - gridX - 5;
        } else if (boxX + cellSize / 2 - boxWidth / 2 + boxWidth > MainGame.screenWidth) {
            boxX = MainGame.screenWidth - boxWidth - cellSize / 2 + boxWidth / 2;
        }
        int x = boxX + cellSize / 2 - boxWidth / 2;
        drawPanel(g, x, boxY, boxWidth, boxHeight, colors[2], colors[3], 1);
        // The inner height is split into four rows; a 60 px box with padding 6 gives rows of 12.
        int rowHeight = (boxHeight - (Screen.padding << 1)) / 4;
        int contentY = boxY + Screen.padding + 8;
        int cx = boxX + cellSize / 2;
        // The count and its arrows sit on the middle of the second row.
        int arrowY = contentY + rowHeight / 2 + rowHeight + MainGame.fontHeight / 2;
        // The arrows sit half this away from the centre: 17 px at sizeMode 0, 35 at 1, 52 at 2.
        int half = 35 * (MainGame.sizeMode + 1) / 2;
        int arrow = 5 * Screen.scale;
        g.setColor(leftTimer > 0 ? colors[5] : colors[3]);
        g.fillTriangle(cx - half - arrow, arrowY, cx - half, arrowY - arrow, cx - half, arrowY + arrow);
        g.setColor(rightTimer > 0 ? colors[5] : colors[3]);
        g.fillTriangle(cx + half + arrow, arrowY, cx + half, arrowY - arrow, cx + half, arrowY + arrow);
        Font font = MainGame.smallFont;
        int keep = font.color;
        font.color = 0;
        font.drawString(g, String.valueOf(quantity), cx, arrowY - MainGame.fontHeight / 2, 2);
        // The price goes on the fourth row.
        font.drawString(g, priceText, cx, contentY + rowHeight * 3 - MainGame.fontHeight / 2, 2);
        font.color = keep;
    }

    // ------------------------------------------------------------------ card tiles

    public static void drawTile(Graphics g, Tile tile) {
        tile.render(g);
    }

    /** raised lifts the tile (a selected card). */
    public static void drawTile(Graphics g, Tile tile, boolean raised) {
        drawTileAt(g, tile, raised);
    }

    public static void drawTileAt(Graphics g, Tile tile, boolean raised) {
        if (raised) {
            // render reads the tile's own position, so y is shifted for the draw and put back
            // after.
            int y = tile.y;
            tile.y -= 6 * Screen.scale;
            tile.render(g);
            tile.y = y;
        } else {
            tile.render(g);
        }
    }

    /** A tile flying to its target. */
    public static void drawTileMoving(Graphics g, Tile tile) {
        tile.render(g);
    }

    /** A tile drawn over the one below it (offset down). */
    public static void drawTileOverlapped(Graphics g, Tile tile) {
        int y = tile.y;
        // The shift is undone after the draw, so the tile keeps its place.
        tile.y += 8 * Screen.scale;
        tile.render(g);
        tile.y = y;
    }

    /** A tile drawn shifted right. */
    public static void drawTileShifted(Graphics g, Tile tile) {
        int x = tile.x;
        tile.x += 8 * Screen.scale;
        tile.render(g);
        tile.x = x;
    }
}
