package nothing;

/**
 * A timed look change of an avatar (order: the tick it fires on, value: the look), or a point of
 * a patrol route (x, y) sent with -85.
 */
public final class Trigger {
    /**
     * All fields are shorts, so ticks, looks and coordinates must fit -32768..32767.
     */
    public short order;
    public short value;
    public short x;
    public short y;
}
