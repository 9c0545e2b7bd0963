package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The Xiangqi table: two seats, a BoardView for the game. The first player (the server's 20)
 * plays red and moves first; the other sees the board turned round. A move made on the board goes
 * out as 21 (from cell, to cell) and the opponent's move comes back through onMove.
 */
public final class MatchScreen extends RoomScreen {
    private static MatchScreen instance;

    private BoardView boardView;

    public static RoomScreen getInstance() {
        if (instance == null) {
            instance = new MatchScreen();
        }
        return instance;
    }

    /** A new game: firstId plays red; seconds is the time per move. */
    public final void onTurn(int firstId, int seconds) {
        super.onTurn(firstId, seconds);
        playing = true;
        boardView = new BoardView();
        // The player who does not move first plays black and sees the board turned round.
        BoardView.flipped = firstId != GameMidlet.player.id;
        activeId = firstId;
        turnSeconds = seconds;
        // The deadline is in milliseconds: 30 seconds gives now + 30000.
        deadline = System.currentTimeMillis() + seconds * 1000;
        if (firstId == GameMidlet.player.id) {
            showBubble(Strings.yourTurn, 65, -1);
        } else {
            showBubble(Strings.opponentTurn, 65, -1);
        }
    }

    /**
     * A move from the server: the mover's own move is already on the board, held at its source
     * until the server takes it; then it animates (the board freezes for the other side's turn).
     */
    public final void onMove(int mover, byte from, byte to, int nextTurn) {
        if (boardView == null) {
            return;
        }
        if (mover != GameMidlet.player.id) {
            // Only the opponent's move is applied here. The local move is already on the board and
            // only starts animating.
            boardView.applyMove(from, to);
        } else {
            BoardView.animating = true;
        }
        activeId = nextTurn;
        // Every move restarts the full turn time.
        deadline = System.currentTimeMillis() + turnSeconds * 1000;
    }

    /** Sends the move just made on the board, once, while it is the local player's turn. */
    protected final void playMove() {
        if (boardView == null || boardView.lastCells == null) {
            return;
        }
        if (activeId == GameMidlet.player.id) {
            PacketWriter.getInstance().sendPair(boardView.lastCells[0], boardView.lastCells[1]);
            // Set to -1 until the server's move names the next player, so a second move cannot be
            // sent meanwhile.
            activeId = -1;
        }
        // Cleared even when it is not this player's turn, so a move made out of turn is dropped.
        boardView.lastCells = null;
    }

    public final void update() {
        if (playing && boardView != null) {
            boardView.handleInput();
            if (boardView.lastCells != null) {
                playMove();
            }
        }
        super.update();
    }

    public final void tick() {
        super.tick();
        refreshState();
    }

    public final void layoutSlots() {
        super.layoutSlots();
        if (boardView != null) {
            boardView.layout();
        }
    }

    public final void paint(Graphics g) {
        paintScene(g);
        super.paint(g);
    }

    public final void paintScene(Graphics g) {
        super.paintScene(g);
        if (playing && boardView != null) {
            boardView.paintBorder(g);
            boardView.paint(g);
            paintNames(g);
        } else {
            // Before a game starts, the seated players are drawn instead of the board.
            paintPlayers(g);
        }
        paintBubbles(g);
    }
}
