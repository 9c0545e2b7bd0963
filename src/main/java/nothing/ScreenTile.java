package nothing;

/**
 * One frame of a ScreenData sequence: the parts drawn (frame ids, x offsets, values).
 */
public final class ScreenTile {
    /**
     * The three arrays run in step: index i of each describes one drawn part.
     */
    public short[] ids;
    public short[] xs;
    public byte[] values;
}
