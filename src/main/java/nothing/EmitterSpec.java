package nothing;

/**
 * A particle emitter on the map (packet -84, entry type 0): it emits particles of effect id
 * (Effects.findEffect) on layer kind (0 follows the unit whose id is time, 1 the map objects, 2
 * and 3 the front layers), one every tx updates (ty counts them), at most param particles (-1 no
 * limit), in pattern mode (0 at x, y; 1 a burst of radius value; 2 along the offsets xs, ys).
 */
public final class EmitterSpec {
    public byte id;
    public byte kind;
    public byte tx;
    public byte ty;
    public short param;
    public byte mode;
    public short value;
    public short[] xs;
    public short[] ys;
    public int time;
    public short x;
    public short y;
    public int offsetIndex;
    public int emitted;
}
