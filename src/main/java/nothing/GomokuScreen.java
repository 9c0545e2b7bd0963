/*
 * Room screen for a five-in-a-row game on a 20x20 board whose cells hold the owner's player id, or
 * -1 when empty. onTurn starts a game, playMove places and sends the local player's stone, and
 * onMove applies a move reported with its owner and the next turn. Both move paths call checkWin,
 * which records a winning line for paintScene to draw. The view is sized by layoutView, scrolled
 * by drag or cursor keys in update, eased toward targetX/targetY in tick, and drawn clipped to the
 * view rectangle.
 */
package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class GomokuScreen extends RoomScreen {
    public static GomokuScreen instance;
    private int targetX;
    private int targetY;
    private int velX;
    private int velY;
    /**
     * Sub-pixel remainders of the scroll easing in sixteenths, kept in 0..15 by tick.
     */
    private int fracX;
    private int fracY;
    private int scrollX;
    private int scrollY;
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Indexed [col][row].
     */
    private int[][] board = new int[20][20];
    private int cooldown;
    private int cursorCol = 10;
    private int cursorRow = 10;
    /**
     * Start cell and one-cell step of the winning five, used to draw the win line; -1 means no win
     * yet.
     */
    private int winCol = -1;
    private int winRow = -1;
    private int winDirCol = -1;
    private int winDirRow = -1;
    private int offsetX;
    private Image[] cellImages;
    /**
     * Static, so all instances share the value set by the latest layoutView.
     */
    private static int cellSize;
    private int viewWidth;
    private int viewHeight;
    private int viewLeft;
    private int viewTop;
    /**
     * Scroll position at the moment a drag began; drag deltas are added to it.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    private boolean dragging = false;

    public GomokuScreen() {
        layoutView();
    }

    /**
     * Uses small images and 12-pixel cells for screens narrower than 200 pixels, else 16*scale.
     * The view is the screen minus 20 pixels across and 60 down, capped at 240 when scale is 1 and
     * at the board's 20*cellSize, then centred. E.g. a 176x208 screen gives cell 12, view 156x148
     * at (10,30), board 240, maxScroll 84 and 92.
     */
    private void layoutView() {
        if (cellImages == null) {
            cellImages = new Image[2];
        }
        ImageBundle.init(Strings.imageSet);
        if (MainGame.screenWidth < 200) {
            cellSize = 12;
            cellImages[0] = ImageBundle.loadImage("crs0");
            cellImages[1] = ImageBundle.loadImage("crs1");
        } else {
            cellSize = 16 * scale;
            cellImages[0] = ImageBundle.loadImage("cr0");
            cellImages[1] = ImageBundle.loadImage("cr1");
        }
        ImageBundle.releaseCurrent();
        viewWidth = MainGame.screenWidth - 20;
        viewHeight = (MainGame.screenHeight - 35) - 25;
        if (scale == 1) {
            if (viewWidth > 240) {
                viewWidth = 240;
            }
            if (viewHeight > 240) {
                viewHeight = 240;
            }
        }
        if (viewWidth > 20 * cellSize) {
            viewWidth = 20 * cellSize;
        }
        if (viewHeight > 20 * cellSize) {
            viewHeight = 20 * cellSize;
        }
        // The view is never larger than the board, so neither maximum is negative.
        maxScrollX = (20 * cellSize) - viewWidth;
        maxScrollY = (20 * cellSize) - viewHeight;
        offsetX = ((MainGame.screenWidth - 20) - 240) / 2;
        if (offsetX < 0) {
            offsetX = 0;
        }
        viewLeft = (MainGame.screenWidth - viewWidth) / 2;
        viewTop = (MainGame.screenHeight - viewHeight) / 2;
    }

    @Override
    public void layoutSlots() {
        // Runs the board layout after the base class layout each time layoutSlots is called.
        super.layoutSlots();
        layoutView();
    }

    @Override
    public void onTurn(int turnOwner, int seconds) {
        // Starts a fresh game: no win line, cursor on the centre cell, every cell -1, and a
        // deadline `seconds` from now.
        playing = true;
        middleItem = playCommand;
        leftItem = menuCommand;
        winDirRow = -1;
        winDirCol = -1;
        winRow = -1;
        winCol = -1;
        activeId = turnOwner;
        turnSeconds = seconds;
        cursorCol = 10;
        cursorRow = 10;
        // The first target is measured against half the screen, not the view; tick keeps the eased
        // scroll inside 0..maxScroll.
        targetX = (cursorCol * cellSize) - (MainGame.screenWidth >> 1);
        targetY = (cursorRow * cellSize) - (MainGame.screenHeight >> 1);
        for (int col = 0; col < 20; col++) {
            for (int row = 0; row < 20; row++) {
                board[col][row] = -1;
            }
        }
        deadline = System.currentTimeMillis() + seconds * 1000;
        if (turnOwner == GameMidlet.player.id) {
            showBubble(Strings.yourTurn, 65, -1);
        } else {
            showBubble(Strings.opponentTurn, 65, -1);
        }
    }

    @Override
    public void update() {
        boolean moved = false;
        // A press inside the view starts a drag anchored at the current scroll; setting the target
        // equal to the scroll also stops tick's easing.
        if (MainGame.pointerPressed && MainGame.hitTest(viewLeft, viewTop, viewWidth + 1, viewHeight + 1)) {
            dragging = true;
            targetX = scrollX;
            dragStartX = targetX;
            targetY = scrollY;
            dragStartY = targetY;
        }
        if (dragging) {
            // While the pointer is held, the scroll follows the drag delta from the anchor,
            // clamped to 0..maxScroll, and is set directly with no easing.
            if (MainGame.pointerDown && (MainGame.dragDeltaX() != 0 || MainGame.dragDeltaY() != 0)) {
                targetY = dragStartY + MainGame.dragDeltaY();
                targetX = dragStartX + MainGame.dragDeltaX();
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY > maxScrollY) {
                    targetY = maxScrollY;
                }
                if (targetX < 0) {
                    targetX = 0;
                }
                if (targetX > maxScrollX) {
                    targetX = maxScrollX;
                }
                scrollX = targetX;
                scrollY = targetY;
            }
            if (MainGame.pointerReleased) {
                // A release that moved under 10 pixels counts as a tap. Tapping the cell already
                // under the cursor also plays the move there, then the cursor moves to the tapped
                // cell.
                if (MathUtil.abs(MainGame.dragDeltaX()) < 10 && MathUtil.abs(MainGame.dragDeltaY()) < 10) {
                    // The screen point becomes a cell by adding the scroll and removing the view
                    // origin; e.g. scroll 84, pointer x 100, viewLeft 10, cell 12 give col
                    // (84+100-10)/12 = 14.
                    int row = (targetY + MainGame.pointerY - viewTop) / cellSize;
                    int col = (targetX + MainGame.pointerX - viewLeft) / cellSize;
                    // The view's last pixel and a release just past it fall on the last cell.
                    row = Math.min(row, 19);
                    col = Math.min(col, 19);
                    if (cursorCol == col && cursorRow == row) {
                        playCommand.activate();
                    }
                    cursorRow = row;
                    cursorCol = col;
                }
                dragging = false;
            }
        }
        // Up and down (keys 2 and 8) wrap the row between 0 and 19, while left and right (4 and 6)
        // stop at the edges and consume the key themselves.
        if (MainGame.isKeyPressed(2)) {
            cursorRow--;
            if (cursorRow < 0) {
                cursorRow = 19;
            }
            moved = true;
        } else if (MainGame.isKeyPressed(8)) {
            cursorRow++;
            if (cursorRow > 19) {
                cursorRow = 0;
            }
            moved = true;
        } else if (MainGame.keyPressed[4]) {
            MainGame.consumeKey();
            cursorCol--;
            if (cursorCol < 0) {
                cursorCol = 0;
            }
            moved = true;
        } else if (MainGame.keyPressed[6]) {
            MainGame.consumeKey();
            cursorCol++;
            if (cursorCol > 19) {
                cursorCol = 19;
            }
            moved = true;
        }
        // Any key move re-targets the scroll so that tick eases the cursor cell toward the view
        // centre.
        if (moved) {
            centerOnCursor();
        }
        super.update();
    }

    private void centerOnCursor() {
        // Puts the cursor cell's centre at the view's centre; e.g. col 10, cell 12, view width 156
        // give 120-78+6 = 48. tick clamps the scroll when the target lies outside the board.
        targetX = (cursorCol * cellSize) - (viewWidth / 2) + (cellSize / 2);
        targetY = (cursorRow * cellSize) - (viewHeight / 2) + (cellSize / 2);
    }

    // Looks along the four lines through the stone for exactly five in a row
    // that is not blocked at both ends.
    private boolean checkWin(int col, int row) {
        boolean blockedStart = false;
        boolean blockedEnd = false;
        // The colour is the id of the player who owns the stone just placed.
        int color = board[col][row];
        int a0 = col;
        int a1 = col;
        // a0 and a1 walk past the run in each direction and stop on the first cell that is off the
        // board or not this colour, so a1-a0 is the run length plus 2; e.g. stones in cols 3..7
        // give a0=2, a1=8 and a difference of 6.
        while (a0 >= 0 && board[a0][row] == color) {
            a0--;
        }
        // An end is blocked only by an opponent's stone on the board; the board edge or an empty
        // cell leaves it open.
        if (a0 >= 0) {
            blockedStart = board[a0][row] != color && board[a0][row] != -1;
        }
        while (a1 <= 19 && board[a1][row] == color) {
            a1++;
        }
        if (a1 <= 19) {
            blockedEnd = board[a1][row] != color && board[a1][row] != -1;
        }
        // A run over five shows the overline bubble. A run of exactly five wins unless both ends
        // are blocked, in which case the bubble is shown and the next line is checked.
        if (a1 - a0 > 6) {
            showBubble(Strings.overline, 65, -1);
        } else if (a1 - a0 == 6) {
            if (!blockedStart || !blockedEnd) {
                // The line starts at the leftmost stone and steps one column right.
                winCol = a0 + 1;
                winRow = row;
                winDirCol = 1;
                winDirRow = 0;
                return true;
            }
            showBubble(Strings.bothEndsBlocked, 65, -1);
        }
        // Each line clears the flags left over from the previous line before it scans.
        blockedStart = false;
        blockedEnd = false;
        // Same scan down the column, moving only the row index.
        int b0 = row;
        int b1 = row;
        while (b0 >= 0 && board[col][b0] == color) {
            b0--;
        }
        if (b0 >= 0) {
            blockedStart = board[col][b0] != color && board[col][b0] != -1;
        }
        while (b1 <= 19 && board[col][b1] == color) {
            b1++;
        }
        if (b1 <= 19) {
            blockedEnd = board[col][b1] != color && board[col][b1] != -1;
        }
        if (b1 - b0 > 6) {
            showBubble(Strings.overline, 65, -1);
        } else if (b1 - b0 == 6) {
            if (!blockedStart || !blockedEnd) {
                winCol = col;
                winRow = b0 + 1;
                winDirCol = 0;
                winDirRow = 1;
                return true;
            }
            showBubble(Strings.bothEndsBlocked, 65, -1);
        }
        blockedStart = false;
        blockedEnd = false;
        // Diagonal where column and row rise together; cd0 and cd1 count the row steps that match
        // each column step.
        int c0 = col;
        int c1 = col;
        int cd0 = 0;
        int cd1 = 0;
        while (c0 >= 0 && row - cd0 >= 0 && board[c0][row - cd0] == color) {
            c0--;
            cd0++;
        }
        if (c0 >= 0 && row - cd0 >= 0) {
            blockedStart = board[c0][row - cd0] != color && board[c0][row - cd0] != -1;
        }
        while (c1 <= 19 && row + cd1 <= 19 && board[c1][row + cd1] == color) {
            c1++;
            cd1++;
        }
        if (c1 <= 19 && row + cd1 <= 19) {
            blockedEnd = board[c1][row + cd1] != color && board[c1][row + cd1] != -1;
        }
        if (c1 - c0 > 6) {
            showBubble(Strings.overline, 65, -1);
        } else if (c1 - c0 == 6) {
            if (!blockedStart || !blockedEnd) {
                // This diagonal records its last stone and steps back by -1,-1.
                winCol = c1 - 1;
                winRow = (row + cd1) - 1;
                winDirCol = -1;
                winDirRow = -1;
                return true;
            }
            showBubble(Strings.bothEndsBlocked, 65, -1);
        }
        blockedStart = false;
        blockedEnd = false;
        // Anti-diagonal: the row rises as the column falls.
        int d0 = col;
        int d1 = col;
        int dd0 = 0;
        int dd1 = 0;
        while (d0 >= 0 && row + dd0 <= 19 && board[d0][row + dd0] == color) {
            d0--;
            dd0++;
        }
        if (d0 >= 0 && row + dd0 <= 19) {
            blockedStart = board[d0][row + dd0] != color && board[d0][row + dd0] != -1;
        }
        while (d1 <= 19 && row - dd1 >= 0 && board[d1][row - dd1] == color) {
            d1++;
            dd1++;
        }
        if (d1 <= 19 && row - dd1 >= 0) {
            blockedEnd = board[d1][row - dd1] != color && board[d1][row - dd1] != -1;
        }
        if (d1 - d0 > 6) {
            showBubble(Strings.overline, 65, -1);
        } else if (d1 - d0 == 6) {
            if (!blockedStart || !blockedEnd) {
                // Recorded from the stone with the highest column, stepping column -1 and row +1.
                winCol = d1 - 1;
                winRow = (row - dd1) + 1;
                winDirCol = -1;
                winDirRow = 1;
                return true;
            }
            showBubble(Strings.bothEndsBlocked, 65, -1);
        }
        return false;
    }

    /**
     * Places the local player's stone on an empty cursor cell. activeId becomes -1 so no second
     * move is made before the reply arrives.
     */
    @Override
    public void playMove() {
        MainGame.consumeKey();
        if (activeId == GameMidlet.player.id) {
            // An occupied cell ends the call with nothing sent, so it is still the local player's
            // turn.
            if (board[cursorCol][cursorRow] != -1) {
                return;
            }
            board[cursorCol][cursorRow] = activeId;
            activeId = -1;
            // A win sends the line's start and direction plus the placed cell as six values
            // instead of the plain cell pair.
            if (checkWin(cursorCol, cursorRow)) {
                PacketWriter.getInstance().sendSixValues(winCol, winRow, winDirCol, winDirRow, cursorCol, cursorRow);
                return;
            }
            PacketWriter.getInstance().sendPair((byte) cursorCol, (byte) cursorRow);
        }
    }

    @Override
    public void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
        super.tick();
        // The remaining steps run after the base tick and refreshState.
        refreshState();
        if (playing) {
            // Eases the view toward the target scroll position
            if (scrollX != targetX || scrollY != targetY) {
                // The velocity is 4 times the gap in sixteenths, so each tick covers about a
                // quarter of the gap and keeps the remainder in frac; e.g. a gap of 40 moves 10
                // pixels, while a gap of 1 adds 4 per tick and moves one pixel on the fourth.
                velX = targetX - scrollX << 2;
                velY = targetY - scrollY << 2;
                fracX += velX;
                scrollX += fracX >> 4;
                fracX &= 15;
                fracY += velY;
                scrollY += fracY >> 4;
                fracY &= 15;
                if (scrollX > maxScrollX) {
                    scrollX = maxScrollX;
                }
                if (scrollX < 0) {
                    scrollX = 0;
                }
                if (scrollY > maxScrollY) {
                    scrollY = maxScrollY;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                }
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        paintScene(g);
        super.paint(g);
    }

    @Override
    public void paintScene(Graphics g) {
        MainGame.resetClip(g);
        if (playing) {
            MainGame.resetClip(g);
            GameScreen.drawBoard(g);
            // Clip to the view, then translate by the view origin and minus the scroll so that the
            // board draws in its own pixel coordinates.
            g.setClip(viewLeft, viewTop, viewWidth + 1, viewHeight + 1);
            g.setColor(0);
            g.fillRect(viewLeft, viewTop, viewWidth + 1, viewHeight + 1);
            g.translate(viewLeft, viewTop);
            g.translate(-scrollX, -scrollY);
            g.setColor(15461355);
            int w = 20 * cellSize;
            g.fillRect(0, 0, w, w);
            // Each of the 20 passes draws a vertical and a horizontal line through the cell
            // centres, plus horizontal strokes at the cell edge and a quarter cell on each side of
            // it.
            for (int line = 0; line < 20; line++) {
                ListScroller.fillBox(line * cellSize + (cellSize / 2), 0, 1, w, 12829635, g);
                g.fillRect(0, line * cellSize + (cellSize / 2), w, 1);
                ListScroller.fillBox(0, line * cellSize, w, 1, 14277119, g);
                g.fillRect(0, line * cellSize - (cellSize / 4), w, 1);
                g.fillRect(0, line * cellSize + (cellSize / 4), w, 1);
            }
            if (winCol != -1) {
                g.setColor(12723746);
                // The line runs from the recorded stone four steps along the direction (dir << 2)
                // to the fifth stone's centre.
                g.drawLine((winCol * cellSize) + (cellSize / 2), (winRow * cellSize) + (cellSize / 2), ((winCol + (winDirCol << 2)) * cellSize) + (cellSize / 2), ((winRow + (winDirRow << 2)) * cellSize) + (cellSize / 2));
            }
            for (int col = 0; col < 20; col++) {
                for (int row = 0; row < 20; row++) {
                    if (board[col][row] != -1) {
                        // The local player's stones use the first image and all others the second,
                        // anchored at the cell centre (3 is HCENTER|VCENTER).
                        g.drawImage(cellImages[board[col][row] == GameMidlet.player.id ? 0 : 1], (col * cellSize) + (cellSize / 2) + 1, (row * cellSize) + (cellSize / 2) + 1, 3);
                    }
                }
                g.setColor(12573412);
            }
            g.setColor(6250078);
            // On the local player's turn the cursor blinks, shown in 5 of every 10 frames; on
            // other turns it is drawn steadily.
            if (activeId != GameMidlet.player.id || MainGame.frameCount % 10 < 5) {
                g.drawRect(cursorCol * cellSize, cursorRow * cellSize, cellSize, cellSize);
                g.drawRect((cursorCol * cellSize) + 1, (cursorRow * cellSize) + 1, cellSize - 2, cellSize - 2);
            }
            // Undo every translation so that the frame, names and bubbles draw in screen
            // coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight);
            g.setColor(3114306);
            g.drawRect(viewLeft, viewTop, viewWidth, viewHeight);
            g.setColor(4365910);
            g.drawRect(viewLeft - 1, viewTop - 1, viewWidth + 2, viewHeight + 2);
            paintNames(g);
        } else {
            MainGame.clearScreen(g);
            paintPlayers(g);
            paintHud(g);
        }
        paintBubbles(g);
    }

    @Override
    public void onMove(int owner, byte col, byte row, int nextTurn) {
        // Moves with a cell off the board are dropped without touching any state.
        if (col < 0 || col >= board.length || row < 0 || row >= board[col].length) {
            return;
        }
        cursorCol = col;
        cursorRow = row;
        // Each move restarts the turn clock with the turnSeconds stored in onTurn.
        deadline = System.currentTimeMillis() + turnSeconds * 1000;
        board[col][row] = owner;
        activeId = nextTurn;
        // The result is not used here; the call sets the win line and bubbles that paintScene
        // shows.
        checkWin(col, row);
        centerOnCursor();
    }
}
