/*
 * Shows a grid of numbers over the screen that opened it and sends the chosen cell's index to the
 * server. open keeps that screen as parent and sets the soft keys. tick and paint pass through to
 * the parent, so it keeps running and stays visible under the grid. Arrow keys move the selection,
 * and fire or a second tap confirms it. onCommand sends only for id 1 with a non-empty grid, and
 * returns to the parent for any id.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * The number grid of packet 60: the values in rows of columns cells over the current screen. The
 * chosen cell's index goes back to the server (60).
 */
public final class ButtonGrid extends GameScreen {
    private static ButtonGrid instance;
    public int[] values = new int[0];
    public int cellSize = 22;
    public int columns = 5;
    public int rows = 4;
    private int selected;
    private GameScreen parent;

    public static ButtonGrid getInstance() {
        if (instance == null) {
            instance = new ButtonGrid();
        }
        return instance;
    }

    public ButtonGrid() {
        // Replaces the unscaled default, so every later layout step works in screen pixels.
        cellSize = 22 * Screen.scale;
    }

    public final void open(GameScreen previous) {
        parent = previous;
        selected = 0;
        leftItem = new MenuItem(CommandType.labelSelect, 1);
        rightCommand = new MenuItem(CommandType.labelClose, 0);
        onEnter();
    }

    private int left() {
        // Centres on columns by rows cells, while paint and the hit test use the number of filled
        // rows instead.
        return MainGame.centerX - cellSize * columns / 2;
    }

    private int top() {
        return MainGame.centerY - cellSize * rows / 2;
    }

    public final void onCommand(int id) {
        // Id 1 is the select item; the close item (id 0) only goes back without sending.
        if (id == 1 && values.length > 0) {
            OutgoingPackets.getInstance().sendGridCell((byte) selected);
        }
        if (parent != null) {
            parent.onEnter();
        }
    }

    public final void tick() {
        if (parent != null) {
            parent.tick();
        }
    }

    public final void update() {
        int move = 0;
        if (MainGame.isKeyPressed(4)) {
            move = -1;
        } else if (MainGame.isKeyPressed(6)) {
            move = 1;
        } else if (MainGame.isKeyPressed(2)) {
            move = -columns;
        } else if (MainGame.isKeyPressed(8)) {
            move = columns;
        } else if (MainGame.isKeyPressed(5)) {
            MainGame.consumeKey();
            onCommand(1);
            return;
        } else if (MainGame.pointerPressed && MainGame.hitTest(left(), top(), cellSize * columns, cellSize * ((values.length + columns - 1) / columns))) {
            MainGame.pointerPressed = false;
            // With cellSize 22, a tap 30 px right of left() and 50 px below top() gives row 2,
            // column 1, index 11. It is range-checked because the last row may be partial.
            int index = (MainGame.pointerY - top()) / cellSize * columns + (MainGame.pointerX - left()) / cellSize;
            if (index >= 0 && index < values.length) {
                // A first tap only selects a cell; tapping the selected cell confirms it.
                if (index == selected) {
                    onCommand(1);
                    return;
                }
                selected = index;
            }
        }
        // The index is flat, so left from column 0 wraps to the previous row. A move leaving
        // 0..length-1 is dropped without consuming the key: from 3, up (-5) gives -2.
        if (move != 0 && selected + move >= 0 && selected + move < values.length) {
            MainGame.consumeKey();
            selected += move;
        }
        super.update();
    }

    public final void paint(Graphics g) {
        if (parent != null) {
            parent.paint(g);
        }
        MainGame.resetClip(g);
        int x0 = left();
        int y0 = top();
        int count = (values.length + columns - 1) / columns;
        g.setColor(0x303030);
        g.fillRect(x0 - 5, y0 - 5, cellSize * columns + 10, cellSize * count + 10);
        for (int i = 0; i < values.length; ++i) {
            int x = x0 + i % columns * cellSize;
            int y = y0 + i / columns * cellSize;
            g.setColor(i == selected ? 0xffcc00 : 0xffffff);
            g.drawRect(x + 1, y + 1, cellSize - 3, cellSize - 3);
            MainGame.smallFont.drawString(g, String.valueOf(values[i]), x + cellSize / 2, y + (cellSize - MainGame.smallFont.getHeight()) / 2, 2);
        }
        super.paint(g);
    }
}
