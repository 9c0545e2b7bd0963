package nothing;

/**
 * Tien len rules on card ids. A card id is rank * 4 + suit: rank 0 is the three and rank 12 the
 * two, suits run spades, clubs, diamonds, hearts; a higher id is a higher card. The combination
 * codes index Strings.comboNames.
 */
public final class ItemUtil {
    public static final byte SINGLE = 0;
    public static final byte PAIR = 1;
    public static final byte TRIPLE = 2;
    public static final byte FOUR = 3;
    public static final byte STRAIGHT = 4;
    public static final byte THREE_PAIRS = 5;
    public static final byte FOUR_PAIRS = 6;

    private static final int TWO = 12;

    private ItemUtil() {
    }

    /** Sorts card ids ascending, in place. */
    public static void sortIds(byte[] ids) {
        for (int i = 1; i < ids.length; i++) {
            byte v = ids[i];
            int j = i - 1;
            // The strict > makes equal ids keep their order. The arrays here hold at most a hand
            // of cards.
            while (j >= 0 && ids[j] > v) {
                ids[j + 1] = ids[j];
                j--;
            }
            ids[j + 1] = v;
        }
    }

    /**
     * Sorts a copy, so the caller's array keeps its order.
     */
    private static byte[] sorted(byte[] ids) {
        byte[] copy = new byte[ids.length];
        System.arraycopy(ids, 0, copy, 0, ids.length);
        sortIds(copy);
        return copy;
    }

    /** The combination the cards form, or -1 when they form none. */
    public static byte comboOf(byte[] ids) {
        int count = ids.length;
        if (count == 0) {
            return -1;
        }
        byte[] cards = sorted(ids);
        if (count == 1) {
            return SINGLE;
        }
        if (sameRank(cards, 0, count)) {
            if (count == 2) {
                return PAIR;
            }
            if (count == 3) {
                return TRIPLE;
            }
            if (count == 4) {
                return FOUR;
            }
            // Five or more cards of one rank form no combination.
            return -1;
        }
        // A straight needs distinct consecutive ranks: ids 0, 4, 8 (three, four, five of spades)
        // form one. A pair run can never match here, because it repeats ranks.
        if (count >= 3 && isStraight(cards)) {
            return STRAIGHT;
        }
        if (count == 6 && isPairRun(cards)) {
            return THREE_PAIRS;
        }
        if (count == 8 && isPairRun(cards)) {
            return FOUR_PAIRS;
        }
        return -1;
    }

    private static boolean sameRank(byte[] cards, int from, int to) {
        for (int i = from + 1; i < to; i++) {
            if (cards[i] / 4 != cards[from] / 4) {
                return false;
            }
        }
        return true;
    }

    // Consecutive ranks, one card each, no two in it.
    private static boolean isStraight(byte[] cards) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] / 4 == TWO) {
                return false;
            }
            if (i > 0 && cards[i] / 4 != cards[i - 1] / 4 + 1) {
                return false;
            }
        }
        return true;
    }

    // Pairs of consecutive ranks, no two in it.
    private static boolean isPairRun(byte[] cards) {
        for (int i = 0; i < cards.length; i += 2) {
            // Only counts of 6 and 8 reach this method, so cards[i + 1] always stays in range.
            if (cards[i] / 4 != cards[i + 1] / 4 || cards[i] / 4 == TWO) {
                return false;
            }
            if (i > 0 && cards[i] / 4 != cards[i - 2] / 4 + 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The highest id decides by rank first and then by suit, because ids are ordered that way.
     */
    private static int top(byte[] ids) {
        int max = -1;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] > max) {
                max = ids[i];
            }
        }
        return max;
    }

    /**
     * True when the selection beats the cards on the table: the same combination and size with a
     * higher top card; or the bombs: three pairs in a row beat a single two; four of a kind beats
     * a single two, a pair of twos and three pairs in a row; four pairs in a row beat all of these
     * and four of a kind.
     */
    public static boolean beats(byte[] sel, byte selCombo, byte[] prev, byte prevCombo) {
        if (selCombo == -1) {
            return false;
        }
        // When nothing valid is on the table, any valid selection may lead.
        if (prev == null || prev.length == 0 || prevCombo == -1) {
            return true;
        }
        int selTop = top(sel);
        int prevTop = top(prev);
        // With the same combination and size, only the top card counts. A straight topped by id 30
        // beats one topped by 29: same rank, higher suit.
        if (selCombo == prevCombo && sel.length == prev.length) {
            return selTop > prevTop;
        }
        // True for a single two or a pair of twos, the only table cards the bombs beat besides
        // three pairs and four of a kind.
        boolean prevTwos = prevTop / 4 == TWO && (prevCombo == SINGLE || prevCombo == PAIR);
        switch (selCombo) {
            case FOUR:
                return prevTwos || prevCombo == THREE_PAIRS;
            case THREE_PAIRS:
                // Three pairs beat a single two but not a pair of twos.
                return prevTwos && prevCombo == SINGLE;
            case FOUR_PAIRS:
                return prevTwos || prevCombo == THREE_PAIRS || prevCombo == FOUR;
            default:
                return false;
        }
    }
}
