/*
 * Tests the card rules in ItemUtil on cards encoded as bytes: comboOf names a selection's
 * combination or returns -1, beats compares a selection with the previous play using both
 * combinations, and sortIds orders an array in place.
 */
package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tien len combinations and what beats what (ItemUtil). */
public class ItemUtilTest {

    private static byte card(int rank, int suit) {
        // Code is rank * 4 + suit with suit 0..3, so card(5, 2) is 22 and each rank holds four
        // consecutive codes.
        return (byte) (rank * 4 + suit);
    }

    private static byte[] cards(byte[] c) {
        return c;
    }

    private static boolean beats(byte[] sel, byte[] prev) {
        // Each hand goes in with its own comboOf result, so an empty or unnamed hand passes -1.
        return ItemUtil.beats(sel, ItemUtil.comboOf(sel), prev, ItemUtil.comboOf(prev));
    }

    @Test
    public void combinationsAreNamed() {
        assertEquals(ItemUtil.SINGLE, ItemUtil.comboOf(new byte[] {card(5, 2)}));
        assertEquals(ItemUtil.PAIR, ItemUtil.comboOf(new byte[] {card(5, 2), card(5, 0)}));
        assertEquals(ItemUtil.TRIPLE, ItemUtil.comboOf(new byte[] {card(5, 2), card(5, 0), card(5, 3)}));
        assertEquals(ItemUtil.FOUR, ItemUtil.comboOf(new byte[] {card(5, 2), card(5, 0), card(5, 3), card(5, 1)}));
        assertEquals(ItemUtil.STRAIGHT, ItemUtil.comboOf(new byte[] {card(3, 2), card(4, 0), card(5, 3)}));
        assertEquals(ItemUtil.THREE_PAIRS, ItemUtil.comboOf(new byte[] {card(3, 2), card(3, 0), card(4, 3),
            card(4, 1), card(5, 0), card(5, 1)}));
        // A run of ranks 10, 11, 12 is not named a straight.
        assertEquals(-1, ItemUtil.comboOf(new byte[] {card(10, 0), card(11, 1), card(12, 2)}));
        assertEquals(-1, ItemUtil.comboOf(new byte[] {card(3, 0), card(7, 1)}));
        assertEquals(-1, ItemUtil.comboOf(new byte[0]));
    }

    @Test
    public void higherSameCombinationBeatsAndBombsBeatTwos() {
        assertTrue(beats(new byte[] {card(1, 0)}, new byte[] {card(0, 3)}));
        assertFalse(beats(new byte[] {card(0, 3)}, new byte[] {card(1, 0)}));
        // A pair never beats a single, even of a lower rank.
        assertFalse(beats(new byte[] {card(2, 0), card(2, 1)}, new byte[] {card(1, 0)}));
        // Straights of different lengths do not beat each other.
        assertFalse(beats(new byte[] {card(0, 0), card(1, 0), card(2, 0), card(3, 0)},
            new byte[] {card(4, 0), card(5, 0), card(6, 0)}));
        byte[] twoOfHearts = {card(12, 3)};
        byte[] pairs3 = {card(0, 0), card(0, 1), card(1, 0), card(1, 1), card(2, 0), card(2, 1)};
        byte[] four = {card(3, 0), card(3, 1), card(3, 2), card(3, 3)};
        byte[] pairs4 = {card(6, 0), card(6, 1), card(7, 0), card(7, 1), card(8, 0), card(8, 1), card(9, 0), card(9, 1)};
        // Three pairs, a four and four pairs beat rank 12 cards, and four pairs beat a four, but
        // not the other way round.
        assertTrue(beats(pairs3, twoOfHearts));
        assertTrue(beats(four, twoOfHearts));
        assertTrue(beats(four, new byte[] {card(12, 0), card(12, 1)}));
        assertTrue(beats(four, pairs3));
        assertTrue(beats(pairs4, four));
        assertFalse(beats(pairs3, four));
        // An empty previous play, whose combination is -1, is beaten by a single.
        assertTrue(beats(cards(new byte[] {card(5, 0)}), new byte[0]));
    }

    @Test
    public void sortIdsSortsAscending() {
        byte[] ids = {40, 3, 17, 0};
        ItemUtil.sortIds(ids);
        assertEquals(0, ids[0]);
        assertEquals(3, ids[1]);
        assertEquals(17, ids[2]);
        assertEquals(40, ids[3]);
    }
}
