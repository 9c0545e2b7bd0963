package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble: wrapped text in a rounded box whose bottom centre sits on the anchor. It lives
 * for a number of frames; kind 1 is a notice from the game (another colour) rather than a player.
 */
public final class Tooltip {
    private static final int MAX_WIDTH = 130;
    private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int duration;
    private final byte kind;
    public String[] lines;
    private int width;
    public int height;
    private int anchorX;
    private int anchorY;

    public Tooltip(int duration, String text, byte kind) {
        this.kind = kind;
        setText(duration, text);
    }

    public void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /** Replaces the text and starts the life again. */
    public void setText(int duration, String text) {
        // Lines break at '\n', or when a line would pass MAX_WIDTH. The break goes at the line's
        // last space, which is dropped, or otherwise before the current character.
        this.duration = duration;
        Vector wrapped = new Vector();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                lastSpace = i;
            }
            if (c == '\n') {
                wrapped.addElement(text.substring(start, i));
                start = i + 1;
                lastSpace = -1;
                continue;
            }
            // The i > start check lets a single character wider than MAX_WIDTH still take a line
            // of its own.
            if (FONT.substringWidth(text, start, i - start + 1) > MAX_WIDTH && i > start) {
                int end = lastSpace > start ? lastSpace : i;
                wrapped.addElement(text.substring(start, end));
                start = end == lastSpace ? end + 1 : end;
                lastSpace = -1;
            }
        }
        // The remainder is always added, so empty text gives one empty line: 8 px wide and one
        // font line plus 6 px high.
        wrapped.addElement(text.substring(start));
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, FONT.stringWidth(lines[i]));
        }
        // This adds 4 px of padding at each side. Height gets 3 px above and 3 below the text.
        width += 8;
        height = lines.length * FONT.getHeight() + 6;
    }

    /** Counts one frame; true once the bubble has run out. */
    public boolean update() {
        duration--;
        // A duration of 1 or less runs out on the first update.
        return duration <= 0;
    }

    public void paint(Graphics g) {
        int left = anchorX - width / 2;
        // The box's bottom is 4 px above the anchor, and the triangle fills that gap down to the
        // anchor.
        int top = anchorY - height - 4;
        g.setColor(kind == 1 ? 0xfff2b0 : 0xffffff);
        g.fillRoundRect(left, top, width, height, 8, 8);
        g.fillTriangle(anchorX - 4, top + height - 1, anchorX + 4, top + height - 1, anchorX, anchorY);
        g.setColor(0x404040);
        g.drawRoundRect(left, top, width, height, 8, 8);
        g.setFont(FONT);
        g.setColor(0x000000);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], anchorX, top + 3 + i * FONT.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
