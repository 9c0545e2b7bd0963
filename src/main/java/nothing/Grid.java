package nothing;

import java.util.Random;

/**
 * The Xiangqi position behind BoardView. Cells are a 16 by 16 array (file 3..11, rank 3..12 are
 * on the board); red sits on ranks 10..12 and moves first. A piece is its side bit (8 red, 16
 * black) plus its kind 1..7: king, advisor, elephant, horse, chariot, cannon, soldier. A move
 * packs two cells as from + to * 256.
 */
public final class Grid {
    public static final int KING = 1;
    public static final int ADVISOR = 2;
    public static final int ELEPHANT = 3;
    public static final int HORSE = 4;
    public static final int CHARIOT = 5;
    public static final int CANNON = 6;
    public static final int SOLDIER = 7;

    /** Start positions; layouts[0] is the normal opening. */
    public static final byte[][] layouts = new byte[1][256];

    /**
     * On the 16-wide grid, one rank is ±16 and one file is ±1. So the orthogonal steps are ±1 and
     * ±16, and the diagonal steps are ±15 and ±17.
     */
    private static final int[] KING_STEPS = {-16, -1, 1, 16};
    private static final int[] ADVISOR_STEPS = {-17, -15, 15, 17};
    // A horse move and the leg cell that must be empty for it, in pairs.
    private static final int[] HORSE_STEPS = {-33, -31, -18, 14, -14, 18, 31, 33};
    /**
     * Index i here belongs to index i of HORSE_STEPS. For example, -33 (two ranks up, one file
     * left) needs the cell at -16 to be empty.
     */
    private static final int[] HORSE_LEGS = {-16, -16, -1, -1, 1, 1, 16, 16};

    /**
     * Indexed by the piece byte itself. Pieces run from 9 (red king) to 23 (black soldier), so
     * rows 0..8 are never used.
     */
    private static final int[][] zobrist = new int[24][256];
    private static final int zobristSide;

    static {
        byte[] back = {CHARIOT, HORSE, ELEPHANT, ADVISOR, KING, ADVISOR, ELEPHANT, HORSE, CHARIOT};
        byte[] start = layouts[0];
        for (int f = 0; f < 9; f++) {
            // Black's back rank is rank 3 and red's is rank 12. Files run from 3 to 11.
            start[cellAt(f + 3, 3)] = (byte) (16 + back[f]);
            start[cellAt(f + 3, 12)] = (byte) (8 + back[f]);
        }
        start[cellAt(4, 5)] = 16 + CANNON;
        start[cellAt(10, 5)] = 16 + CANNON;
        start[cellAt(4, 10)] = 8 + CANNON;
        start[cellAt(10, 10)] = 8 + CANNON;
        // Soldiers stand on every second file: 3, 5, 7, 9 and 11.
        for (int f = 3; f <= 11; f += 2) {
            start[cellAt(f, 6)] = 16 + SOLDIER;
            start[cellAt(f, 9)] = 8 + SOLDIER;
        }
        // A fixed seed gives the same keys on every run.
        Random random = new Random(20100);
        for (int p = 0; p < 24; p++) {
            for (int sq = 0; sq < 256; sq++) {
                zobrist[p][sq] = random.nextInt();
            }
        }
        zobristSide = random.nextInt();
    }

    /**
     * Indexed by cellAt. The three-cell margin of empty cells keeps every from-plus-offset lookup
     * inside 0..255. The extremes are 51 - 34 = 17 and 203 + 34 = 237.
     */
    public byte[] cells = new byte[256];
    /** Side to move: 0 red, 1 black. */
    public int sideToMove;
    /** Moves made since the start or the last capture. */
    public int moves;

    /**
     * XOR of zobrist[piece][cell] over all pieces, with zobristSide toggled once per move made.
     */
    private int key;
    // Per move since the last capture: the key before the move and whether it gave check.
    private int[] keys = new int[64];
    private boolean[] checks = new boolean[64];
    private int count;
    // Undo data of the last move made by makeMove.
    private int lastMove;
    private byte lastCaptured;

    public Grid() {
    }

    public static int sideTag(int side) {
        return side == 0 ? 8 : 16;
    }

    /**
     * The board corners are cellAt(3, 3) = 51 and cellAt(11, 12) = 203.
     */
    public static int cellAt(int x, int y) {
        return x + (y << 4);
    }

    public static int columnOf(int cell) {
        return cell & 15;
    }

    public static int rowOf(int cell) {
        return cell >> 4;
    }

    public static boolean isValidCell(int cell) {
        if (cell < 0 || cell > 255) {
            return false;
        }
        int x = cell & 15;
        int y = cell >> 4;
        return x >= 3 && x <= 11 && y >= 3 && y <= 12;
    }

    /**
     * Maps (x, y) to (14 - x, 15 - y). For example, 51 at (3, 3) becomes 203 at (11, 12).
     */
    public static int mirrorCell(int cell) {
        return 254 - cell;
    }

    /**
     * For example, from 51 to 67 packs to 51 + 67 * 256 = 17203.
     */
    public static int moveOf(int from, int to) {
        return from + (to << 8);
    }

    public static int fromCell(int move) {
        return move & 255;
    }

    public static int toCell(int move) {
        return move >> 8;
    }

    private static boolean inPalace(int cell) {
        int x = cell & 15;
        int y = cell >> 4;
        return x >= 6 && x <= 8 && ((y >= 3 && y <= 5) || (y >= 10 && y <= 12));
    }

    // True when the cell lies on the given side's own half of the river.
    private static boolean homeHalf(int cell, int side) {
        // Red's half is ranks 8..12 and black's half is ranks 3..7. The river lies between ranks 7
        // and 8.
        return side == 0 ? (cell >> 4) >= 8 : (cell >> 4) <= 7;
    }

    /** Sets up a position from a 256-cell layout, red to move. */
    public void load(byte[] layout) {
        // Copies the layout, so later moves never write into the layout array. The key is rebuilt
        // from scratch without the side term, because red moves first.
        System.arraycopy(layout, 0, cells, 0, 256);
        sideToMove = 0;
        moves = 0;
        count = 0;
        key = 0;
        for (int sq = 0; sq < 256; sq++) {
            if (cells[sq] > 0) {
                key ^= zobrist[cells[sq]][sq];
            }
        }
    }

    /**
     * True when the move is possible for the side to move by the way its piece moves. It does not
     * look at whether the own king is left in check; tryMove does.
     */
    public boolean canMove(int move) {
        int from = fromCell(move);
        int to = toCell(move);
        if (!isValidCell(from) || !isValidCell(to) || from == to) {
            return false;
        }
        int tag = sideTag(sideToMove);
        int piece = cells[from];
        // An empty cell (0) or an enemy piece fails this test.
        if ((piece & tag) == 0) {
            return false;
        }
        if ((cells[to] & tag) != 0) {
            return false;
        }
        // Subtracting the side tag leaves the kind, 1..7.
        return pieceReaches(from, to, piece - tag, sideToMove);
    }

    private boolean pieceReaches(int from, int to, int kind, int side) {
        int delta = to - from;
        switch (kind) {
            case KING:
                // The king never leaves the palace. Kings facing each other are handled in
                // inCheck, not here.
                return inPalace(to) && (delta == -16 || delta == 16 || delta == -1 || delta == 1);
            case ADVISOR:
                return inPalace(to) && (delta == -17 || delta == -15 || delta == 15 || delta == 17);
            case ELEPHANT:
                // Exactly two diagonal steps. delta / 2 is the blocking eye cell, e.g. -34 gives
                // -17.
                if (delta != -34 && delta != -30 && delta != 30 && delta != 34) {
                    return false;
                }
                // The target must stay on the mover's own half, so elephants never cross the
                // river.
                return homeHalf(to, side) && cells[from + delta / 2] == 0;
            case HORSE:
                for (int i = 0; i < 8; i++) {
                    if (HORSE_STEPS[i] == delta) {
                        return cells[from + HORSE_LEGS[i]] == 0;
                    }
                }
                return false;
            case CHARIOT:
            case CANNON: {
                int step = lineStep(from, to);
                if (step == 0) {
                    return false;
                }
                int between = 0;
                for (int sq = from + step; sq != to; sq += step) {
                    if (cells[sq] != 0) {
                        between++;
                    }
                }
                if (kind == CHARIOT) {
                    return between == 0;
                }
                // A cannon moves like a chariot onto an empty cell, but captures only by jumping
                // exactly one piece.
                return cells[to] == 0 ? between == 0 : between == 1;
            }
            case SOLDIER: {
                // Red advances toward rank 3 and black toward rank 12. A soldier never moves
                // backward.
                int forward = side == 0 ? -16 : 16;
                if (delta == forward) {
                    return true;
                }
                // Sideways steps are allowed only once the soldier is off its own half.
                return !homeHalf(from, side) && (delta == -1 || delta == 1);
            }
            default:
                return false;
        }
    }

    // Unit step from one cell to another on the same rank or file, or 0.
    private static int lineStep(int from, int to) {
        if ((from >> 4) == (to >> 4)) {
            return to > from ? 1 : -1;
        }
        if ((from & 15) == (to & 15)) {
            return to > from ? 16 : -16;
        }
        return 0;
    }

    /**
     * Only one move of undo data is kept. Each makeMove must be followed by undoMove before the
     * next makeMove, or the earlier move can no longer be taken back.
     */
    private void makeMove(int move) {
        int from = fromCell(move);
        int to = toCell(move);
        lastMove = move;
        lastCaptured = cells[to];
        if (lastCaptured > 0) {
            // The captured piece leaves the key before its cell is overwritten.
            key ^= zobrist[lastCaptured][to];
        }
        // Removes the mover from from, adds it at to, and flips the side term.
        key ^= zobrist[cells[from]][from] ^ zobrist[cells[from]][to] ^ zobristSide;
        cells[to] = cells[from];
        cells[from] = 0;
        sideToMove = 1 - sideToMove;
    }

    private void undoMove() {
        int from = fromCell(lastMove);
        int to = toCell(lastMove);
        // Reverses makeMove step by step. XORing the same terms again restores the old key,
        // because XOR undoes itself.
        sideToMove = 1 - sideToMove;
        cells[from] = cells[to];
        cells[to] = lastCaptured;
        key ^= zobrist[cells[from]][from] ^ zobrist[cells[from]][to] ^ zobristSide;
        if (lastCaptured > 0) {
            key ^= zobrist[lastCaptured][to];
        }
    }

    /**
     * Makes the move. If it leaves the mover's own king in check (or facing the other king) the
     * move is taken back and false is returned.
     */
    public boolean tryMove(int move) {
        // The move pattern is not checked here, so callers check canMove first.
        if (!isValidCell(fromCell(move)) || !isValidCell(toCell(move))) {
            return false;
        }
        int before = key;
        makeMove(move);
        // After makeMove, sideToMove is the opponent, so 1 - sideToMove is the side that just
        // moved.
        if (inCheck(1 - sideToMove)) {
            undoMove();
            return false;
        }
        // Doubles both history arrays together, keeping keys and checks the same length.
        if (count == keys.length) {
            int[] grownKeys = new int[count * 2];
            boolean[] grownChecks = new boolean[count * 2];
            System.arraycopy(keys, 0, grownKeys, 0, count);
            System.arraycopy(checks, 0, grownChecks, 0, count);
            keys = grownKeys;
            checks = grownChecks;
        }
        // Stores the key from before the move. repetitionStatus compares these stored keys with
        // the current key.
        keys[count] = before;
        // Whether this move gave check to the side now to move.
        checks[count] = inCheck(sideToMove);
        count++;
        moves++;
        return true;
    }

    /** Called after a capture: earlier positions can not come back, so the history restarts. */
    public void clearHistory() {
        count = 0;
        moves = 0;
    }

    /** True when the side to move is in check. */
    public boolean isInCheck() {
        return inCheck(sideToMove);
    }

    private int findKing(int side) {
        int king = sideTag(side) + KING;
        for (int sq = 0; sq < 256; sq++) {
            if (cells[sq] == king) {
                return sq;
            }
        }
        return -1;
    }

    // True when the given side's king is attacked, or sees the other king down an open file.
    private boolean inCheck(int side) {
        int kingCell = findKing(side);
        // A side with no king counts as in check, so a move that leaves it kingless is never
        // legal.
        if (kingCell < 0) {
            return true;
        }
        int other = 1 - side;
        int otherTag = sideTag(other);
        for (int sq = 0; sq < 256; sq++) {
            int piece = cells[sq];
            if ((piece & otherTag) == 0) {
                continue;
            }
            int kind = piece - otherTag;
            // The other king attacks only by facing this king on the same file with every cell
            // between them empty.
            if (kind == KING) {
                if ((sq & 15) == (kingCell & 15)) {
                    int step = sq > kingCell ? -16 : 16;
                    int c = sq + step;
                    while (c != kingCell && cells[c] == 0) {
                        c += step;
                    }
                    if (c == kingCell) {
                        return true;
                    }
                }
                continue;
            }
            // Passing the attacker's side makes soldier direction and elephant half follow the
            // attacker.
            if (pieceReaches(sq, kingCell, kind, other)) {
                return true;
            }
        }
        return false;
    }

    /** True when the side to move has no legal move, which loses in Xiangqi. */
    public boolean hasNoLegalMove() {
        int tag = sideTag(sideToMove);
        for (int from = 0; from < 256; from++) {
            if ((cells[from] & tag) == 0) {
                continue;
            }
            int kind = cells[from] - tag;
            // These are only candidate offsets; canMove filters them.
            int[] targets = targetsOf(from, kind);
            for (int i = 0; i < targets.length; i++) {
                int to = from + targets[i];
                int move = moveOf(from, to);
                if (!canMove(move)) {
                    continue;
                }
                makeMove(move);
                boolean legal = !inCheck(1 - sideToMove);
                undoMove();
                if (legal) {
                    return false;
                }
            }
        }
        return true;
    }

    // Offsets a piece of the given kind may reach from a cell (checked by canMove afterwards).
    private static int[] targetsOf(int from, int kind) {
        switch (kind) {
            case KING:
                return KING_STEPS;
            case ADVISOR:
                return ADVISOR_STEPS;
            case ELEPHANT:
                return new int[] {-34, -30, 30, 34};
            case HORSE:
                return HORSE_STEPS;
            case SOLDIER:
                return new int[] {-16, 16, -1, 1};
            default: {
                // Vertically there are up to 9 steps each way and sideways up to 8. That gives 18
                // + 16 = 34 offsets.
                int[] line = new int[34];
                int filled = 0;
                for (int d = 1; d <= 9; d++) {
                    line[filled++] = -16 * d;
                    line[filled++] = 16 * d;
                    if (d <= 8) {
                        line[filled++] = -d;
                        line[filled++] = d;
                    }
                }
                return line;
            }
        }
    }

    /**
     * Repetition status of the position with the same side to move: 0 when it has not come back
     * the given number of times since the last capture; otherwise 1, plus 2 when the side to move
     * gave check with each of its moves in the cycle, plus 4 when the other side did.
     */
    public int repetitionStatus(int times) {
        boolean selfSide = false;
        boolean selfChecks = true;
        boolean otherChecks = true;
        // Entry count - 1 is the other side's last move, so entries alternate other, self,
        // other... Only the self entries hold positions with the same side to move, so only they
        // can equal key.
        for (int i = count - 1; i >= 0; i--) {
            if (selfSide) {
                // Includes the move the side to move made from the matched position.
                selfChecks = selfChecks && checks[i];
                if (keys[i] == key) {
                    // times must be at least 1. With 0 or less, the count never reaches 0 and the
                    // result is 0.
                    times--;
                    if (times == 0) {
                        return 1 + (selfChecks ? 2 : 0) + (otherChecks ? 4 : 0);
                    }
                }
            } else {
                otherChecks = otherChecks && checks[i];
            }
            selfSide = !selfSide;
        }
        return 0;
    }

    /**
     * Value of a repetition for the side to move: -9900 when only it kept checking (it loses),
     * 9900 when only the other side did, 0 for a draw.
     */
    public int repetitionScore(int status) {
        // When both sides kept checking, -9900 and +9900 cancel to 0. A plain repetition (status
        // 1) also scores 0.
        int value = 0;
        if ((status & 2) != 0) {
            value -= 9900;
        }
        if ((status & 4) != 0) {
            value += 9900;
        }
        return value;
    }
}
