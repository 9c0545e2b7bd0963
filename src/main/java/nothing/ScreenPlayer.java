package nothing;

/**
 * One frame rectangle of a ScreenData image.
 */
public final class ScreenPlayer {
    public byte id;
    /**
     * Signed bytes, so each coordinate and size lies in -128..127.
     */
    public byte x;
    public byte y;
    public byte width;
    public byte height;
}
