package nothing;

/**
 * One reward of packet -64: type 1 item (itemId, durationText), 2 money, 3 experience, 4 points.
 * x and y are where SpinWheel shows it.
 */
public final class Reward {
    /**
     * The type decides which of the fields below carry meaning.
     */
    public byte type;
    public short itemId;
    public String durationText;
    public int amount;
    public int xp;
    public int points;
    public int x;
    public int y;
}
