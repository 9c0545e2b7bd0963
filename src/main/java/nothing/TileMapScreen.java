/*
 * Shows a scrollable map built from a tile set, with text labels placed on its cells. load()
 * stores the map and resets the scroll, and the first paint() afterwards works out how far the map
 * can scroll and sets the static loaded flag. update() ignores input until then, and afterwards
 * moves the view by keys or drag. open() records the screen to go back to, and onCommand(0)
 * returns to it.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * The tile map screen of server packet -92: a map drawn from a tile set, with its labelled places
 * (MapLabel, placed by cell). Arrow keys or a drag scroll it; the left soft key is the item the
 * packet gives (enter the map), the right one goes back to the screen it was opened from.
 */
public final class TileMapScreen extends GameScreen {
    /**
     * A single shared screen, created on first use by getInstance().
     */
    private static TileMapScreen instance;
    // false until the next paint has measured the loaded map
    public static boolean loaded;
    private TileSet tileSet;
    /**
     * Tile numbers in rows of columns cells, read as unsigned 0..255 when drawn.
     */
    private byte[] tiles;
    /**
     * MapLabel entries whose x, y are cell coordinates, not pixels.
     */
    private Vector labels;
    private int columns;
    private int rows;
    private int tileSize;
    private int scrollX;
    private int scrollY;
    /**
     * Largest scroll offsets in pixels. They are set in paint() and stay at 0 or less only when
     * the map fits the view.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * The screen to go back to. It is null after the back command has been used.
     */
    private Screen previous;

    public static TileMapScreen getInstance() {
        if (instance == null) {
            instance = new TileMapScreen();
        }
        return instance;
    }

    public final void load(TileSet tileSet, byte[] tiles, Vector labels, byte columns, int tileSize, MenuItem item) {
        this.tileSet = tileSet;
        this.tiles = tiles;
        this.labels = labels;
        // A column count of zero or less becomes 1, which keeps the division below and in paint()
        // from dividing by zero.
        this.columns = columns > 0 ? columns : 1;
        // Rounds up so a short last row still counts. For example, 10 tiles in 3 columns gives (10
        // + 2) / 3 = 4 rows.
        this.rows = (tiles.length + this.columns - 1) / this.columns;
        this.tileSize = tileSize;
        this.scrollX = 0;
        this.scrollY = 0;
        this.leftItem = item;
        this.middleItem = null;
        // Id 0 is the back command that onCommand() handles.
        this.rightCommand = new MenuItem(Strings.backLabel, 0);
    }

    /**
     * Shows the screen; the back key returns to the screen shown before.
     */
    public final void open() {
        // Reopening while already shown keeps the old back target, so back never returns to this
        // screen itself.
        if (MainGame.currentScreen != this) {
            this.previous = MainGame.currentScreen;
        }
        this.onEnter();
        MainGame.refresh();
    }

    public final void onCommand(int id) {
        if (id == 0 && this.previous != null) {
            Screen back = this.previous;
            // Cleared before leaving, so a second back command does nothing.
            this.previous = null;
            if (back instanceof GameScreen) {
                ((GameScreen) back).onEnter();
            } else {
                MainGame.currentScreen = back;
            }
            MainGame.refresh();
        }
    }

    public final void update() {
        super.update();
        // The scroll limits are unknown until paint() has run for this map.
        if (!loaded) {
            return;
        }
        // Held keys move the view half a tile per frame.
        int step = this.tileSize / 2;
        if (MainGame.keyHeld[4]) {
            this.scrollX -= step;
        } else if (MainGame.keyHeld[6]) {
            this.scrollX += step;
        }
        if (MainGame.keyHeld[2]) {
            this.scrollY -= step;
        } else if (MainGame.keyHeld[8]) {
            this.scrollY += step;
        }
        if (MainGame.pointerDragged) {
            this.scrollX += MainGame.dragDeltaX();
            this.scrollY += MainGame.dragDeltaY();
            // The drag origin moves to the current pointer once its delta has been applied.
            MainGame.touchX = MainGame.pointerX;
            MainGame.touchY = MainGame.pointerY;
        }
        this.clampScroll();
    }

    private void clampScroll() {
        if (this.scrollX > this.maxScrollX) {
            this.scrollX = this.maxScrollX;
        }
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (this.scrollY > this.maxScrollY) {
            this.scrollY = this.maxScrollY;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
    }

    public final void paint(Graphics g) {
        MainGame.clearScreen(g);
        if (this.tiles != null) {
            int viewHeight = MainGame.footerY;
            if (!loaded) {
                // For example, 20 columns of 16 px tiles on a 240 px wide screen gives 320 - 240 =
                // 80 px of horizontal scroll.
                this.maxScrollX = Math.max(0, this.columns * this.tileSize - MainGame.screenWidth);
                this.maxScrollY = Math.max(0, this.rows * this.tileSize - viewHeight);
                this.clampScroll();
                loaded = true;
            }
            // Tiles and labels are clipped above the footer, and the full clip is restored before
            // super.paint() draws the rest.
            g.setClip(0, 0, MainGame.screenWidth, viewHeight);
            // Only the cells the view touches are drawn. The last column and row are capped at the
            // map's edge.
            int firstColumn = this.scrollX / this.tileSize;
            int firstRow = this.scrollY / this.tileSize;
            int lastColumn = Math.min(this.columns - 1, (this.scrollX + MainGame.screenWidth) / this.tileSize);
            int lastRow = Math.min(this.rows - 1, (this.scrollY + viewHeight) / this.tileSize);
            for (int row = firstRow; row <= lastRow; ++row) {
                for (int column = firstColumn; column <= lastColumn; ++column) {
                    int index = row * this.columns + column;
                    // Skips the empty cells after the last tile of a partly filled final row.
                    if (index < this.tiles.length) {
                        this.tileSet.draw(g, this.tiles[index] & 0xFF, column * this.tileSize - this.scrollX, row * this.tileSize - this.scrollY);
                    }
                }
            }
            g.setColor(0xFFFFFF);
            for (int i = 0; i < this.labels.size(); ++i) {
                MapLabel label = (MapLabel) this.labels.elementAt(i);
                // Labels are centred horizontally on their cell, with their top at the cell's top
                // edge.
                int x = label.x * this.tileSize - this.scrollX + this.tileSize / 2;
                int y = label.y * this.tileSize - this.scrollY;
                MainGame.font.drawString(g, label.text, x - MainGame.font.stringWidth(label.text) / 2, y, 0);
            }
            g.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight);
        }
        super.paint(g);
    }
}
