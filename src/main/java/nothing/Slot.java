package nothing;

/**
 * One betting square of the Bau cua table: its symbol index 0..5, the local player's chips on it
 * and its top-left corner on the screen.
 */
public final class Slot {
    public int index;
    /**
     * Counts only the local player's chips.
     */
    public int count;
    public int x;
    public int y;
}
