package nothing;

/**
 * An avatar's seven stats, in the order the server sends them (-22 and the login): vitality,
 * intellect, strength, defense, agility, luck, range.
 */
public final class Stats {
    /**
     * The fields are bytes, so a stat above 127 reads back negative.
     */
    public byte vitality;
    public byte intellect;
    public byte strength;
    public byte defense;
    public byte agility;
    public byte luck;
    public byte range;
}
