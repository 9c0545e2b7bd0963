package nothing;

/**
 * The UI metrics every screen shares: the scale factor, the frame padding and the text and row
 * sizes. Screen extends it, so Screen.scale and Dimensions.scale name the same field.
 */
public class Dimensions {

    // UI scale factor and frame padding
    public static int scale = 1;
    /**
     * 0 until set.
     */
    public static int padding;

    /**
     * A byte: heights above 127 wrap to negative values.
     */
    public static byte fontHeight;

    // Text and row metrics (set by MainGame.layout)
    public static int lineHeight = 14;
    public static int smallLineHeight = 12;
    public static int iconSize = 16;
    public static int textHeight = 12;
    public static int spacing = 2;
    public static int nameOffset = 8;
    public static int labelOffset = 4;
    public static int rowHeight = 20;
    public static int tileSize = 24;
    public static int slotWidth = 30;
}
