/*
 * Tests the Xiangqi position class: legal move counts from the start layout, cell and move
 * packing, refusal of moves that leave the kings facing, check and mate detection, and repetition
 * scoring. Positions are built from a 256-byte cell array, where a piece is a side tag (8 or 16)
 * plus a piece type.
 */
package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Xiangqi position (Grid): move generation, check, mate and repetition. */
public class GridTest {

    /**
     * Carries over only the cells and the side to move, so each branch of the search tries its
     * move on its own board.
     */
    private static Grid copy(Grid g) {
        Grid c = new Grid();
        c.load(g.cells);
        c.sideToMove = g.sideToMove;
        return c;
    }

    // Counts the leaf positions of all legal move sequences of the given depth.
    private static long perft(Grid g, int depth) {
        // Scans all 256 cells for the mover's pieces, keeps targets that pass canMove, then lets
        // tryMove on a copy reject those that leave the own king exposed; only moves tryMove
        // accepts are counted.
        if (depth == 0) {
            return 1;
        }
        long n = 0;
        for (int from = 0; from < 256; from++) {
            if (!Grid.isValidCell(from) || (g.cells[from] & Grid.sideTag(g.sideToMove)) == 0) {
                continue;
            }
            for (int to = 0; to < 256; to++) {
                int move = Grid.moveOf(from, to);
                if (Grid.isValidCell(to) && g.canMove(move)) {
                    Grid c = copy(g);
                    if (c.tryMove(move)) {
                        n += perft(c, depth - 1);
                    }
                }
            }
        }
        return n;
    }

    @Test
    public void startPositionHasTheKnownMoveCounts() {
        Grid g = new Grid();
        g.load(Grid.layouts[0]);
        // Known counts for the start position: 44 moves, 1920 after two plies, 79666 after three.
        assertEquals(44, perft(g, 1));
        assertEquals(1920, perft(g, 2));
        assertEquals(79666, perft(g, 3));
    }

    @Test
    public void cellHelpersMirrorAndPack() {
        int a = Grid.cellAt(3, 12);
        assertEquals(3, Grid.columnOf(a));
        assertEquals(12, Grid.rowOf(a));
        // Mirroring keeps the row and maps column c to 14 - c, so column 3 becomes 11.
        assertEquals(Grid.cellAt(11, 3), Grid.mirrorCell(a));
        int move = Grid.moveOf(a, Grid.cellAt(3, 11));
        assertEquals(a, Grid.fromCell(move));
        assertEquals(Grid.cellAt(3, 11), Grid.toCell(move));
        assertFalse(Grid.isValidCell(Grid.cellAt(2, 5)));
        assertFalse(Grid.isValidCell(Grid.cellAt(5, 13)));
    }

    @Test
    public void aMoveThatLeavesTheKingsFacingIsRefused() {
        byte[] cells = new byte[256];
        // Both kings stand in column 7 with the side-0 chariot between them; moving it sideways
        // opens the file.
        cells[Grid.cellAt(7, 12)] = 8 + Grid.KING;
        cells[Grid.cellAt(7, 10)] = 8 + Grid.CHARIOT;
        cells[Grid.cellAt(7, 3)] = 16 + Grid.KING;
        Grid g = new Grid();
        g.load(cells);
        int away = Grid.moveOf(Grid.cellAt(7, 10), Grid.cellAt(3, 10));
        // canMove accepts the move on piece rules alone; tryMove refuses it and leaves the side to
        // move unchanged.
        assertTrue(g.canMove(away));
        assertFalse(g.tryMove(away));
        assertEquals(0, g.sideToMove);
    }

    @Test
    public void checkAndMateAreSeen() {
        // Black king alone on its back rank; two red chariots mate it.
        byte[] cells = new byte[256];
        cells[Grid.cellAt(6, 12)] = 8 + Grid.KING;
        cells[Grid.cellAt(7, 3)] = 16 + Grid.KING;
        cells[Grid.cellAt(3, 4)] = 8 + Grid.CHARIOT;
        cells[Grid.cellAt(11, 9)] = 8 + Grid.CHARIOT;
        Grid g = new Grid();
        g.load(cells);
        // The second chariot checks along row 3, while the chariot on row 4 blocks the king's step
        // forward.
        assertTrue(g.tryMove(Grid.moveOf(Grid.cellAt(11, 9), Grid.cellAt(11, 3))));
        assertTrue(g.isInCheck());
        assertTrue(g.hasNoLegalMove());
    }

    @Test
    public void repetitionAndPerpetualCheckAreScored() {
        Grid g = new Grid();
        g.load(Grid.layouts[0]);
        int rh1 = Grid.cellAt(4, 12), rh2 = Grid.cellAt(5, 10);
        int bh1 = Grid.cellAt(4, 3), bh2 = Grid.cellAt(5, 5);
        // Both sides shuttle a horse out and back; the status stays 0 until the start position has
        // come back the third time.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, g.repetitionStatus(3));
            g.tryMove(Grid.moveOf(rh1, rh2));
            g.tryMove(Grid.moveOf(bh1, bh2));
            g.tryMove(Grid.moveOf(rh2, rh1));
            g.tryMove(Grid.moveOf(bh2, bh1));
        }
        int status = g.repetitionStatus(3);
        assertTrue(status > 0);
        // A plain repetition without perpetual check scores 0; three cycles of four moves give 12.
        assertEquals(0, g.repetitionScore(status));
        assertEquals(12, g.moves);
        g.clearHistory();
        assertEquals(0, g.repetitionStatus(1));
        // With history cleared, statuses 3 and 5 score beyond -9800 and +9800, far from the 0 of a
        // draw.
        assertTrue(g.repetitionScore(1 + 2) < -9800);
        assertTrue(g.repetitionScore(1 + 4) > 9800);
    }
}
