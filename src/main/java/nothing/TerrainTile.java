package nothing;

/**
 * A terrain tile of the house editor: its name and its two prices (coins, credits; -1 none).
 */
public final class TerrainTile
{
    public String name;
    /**
     * Each price stands alone; -1 in one leaves the other usable.
     */
    public int coins;
    public int credits;
}
