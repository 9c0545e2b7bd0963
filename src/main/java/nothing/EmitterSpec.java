package nothing;

/**
 * A particle emitter on the map (packet -84, entry type 0): it emits particles of effectId
 * (Effects.findEffect) on layer (0 follows the unit whose id is ownerId, 1 the map objects, 2
 * and 3 the front layers), one every interval updates (tick counts them), at most maxCount particles (-1 no
 * limit), in pattern mode (0 at x, y; 1 a burst of radius; 2 along the offsets xs, ys).
 */
public final class EmitterSpec {
    public byte effectId;
    public byte layer;
    public byte interval;
    /**
     * Counts updates toward interval. Both are signed bytes, so an interval above 127 cannot be
     * stored.
     */
    public byte tick;
    public short maxCount;
    public byte mode;
    public short radius;
    public short[] xs;
    public short[] ys;
    public int ownerId;
    public short x;
    public short y;
    public int offsetIndex;
    public int emitted;
}
