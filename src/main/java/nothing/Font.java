/*
 * Wraps a device font with the proportional face and draws with it. drawString turns the align
 * code into a left x by measuring the text, then always draws with a TOP|LEFT anchor. drawLabel
 * builds an outline from several drawString calls while it changes the shared color field for a
 * moment. wrapText uses split to break the text at '\n' and then breaks each paragraph to fit the
 * width. Many width and draw methods simply pass through to stringWidth or drawString.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text drawer over a device font: draw (anchor 0 left, 1 right, 2 centre, x at that
 * point, y at the top), measure, wrap, and two string helpers.
 */
public final class Font {

    private final javax.microedition.lcdui.Font font;
    /** Text colour; -1 keeps the Graphics colour. */
    public int color;

    public Font(int size, int style, int color) {
        // getFont takes face, style, size in that order, so the size given first to this
        // constructor is passed last.
        this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    public Font(int size, int style) {
        // 0x202020 is the default dark colour that drawLabel replaces with white.
        this(size, style, 0x202020);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int stringWidth(String text) {
        // A null text measures as 0.
        return text == null ? 0 : font.stringWidth(text);
    }

    public final int width(String text) {
        return stringWidth(text);
    }

    public final int getWidth(String text) {
        return stringWidth(text);
    }

    public final int measure(String text) {
        return stringWidth(text);
    }

    public final int measureWidth(String text) {
        return stringWidth(text);
    }

    public final int textWidth(String text) {
        return stringWidth(text);
    }

    public final void drawString(Graphics g, String text, int x, int y, int align) {
        if (text == null) {
            return;
        }
        // For example, text 40 wide at x 100 starts at 80 when centred (2) and at 60 when
        // right-aligned (1); any other align value keeps x as the left edge.
        if (align == 2) {
            x -= font.stringWidth(text) / 2;
        } else if (align == 1) {
            x -= font.stringWidth(text);
        }
        g.setFont(font);
        if (color != -1) {
            g.setColor(color);
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawText(Graphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align);
    }

    public final void draw(Graphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align);
    }

    /** Light text with a dark outline (names and labels over the map): white for the dark text colour. */
    public final void drawLabel(Graphics g, String text, int x, int y, int align) {
        // keep lets the caller's colour be restored at the end; the four copies in black, offset
        // by one pixel each way, make the outline under the final text.
        int keep = color;
        color = 0;
        drawString(g, text, x - 1, y, align);
        drawString(g, text, x + 1, y, align);
        drawString(g, text, x, y - 1, align);
        drawString(g, text, x, y + 1, align);
        // The final text is white when the colour is -1 or the default dark colour; any other
        // colour is kept.
        color = keep == -1 || keep == 0x202020 ? 0xFFFFFF : keep;
        drawString(g, text, x, y, align);
        color = keep;
    }

    /** The lines of text broken at spaces (and '\n') to fit width. */
    public final String[] wrap(String text, int width) {
        Vector wrapped = wrapText(text, width);
        String[] lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        return lines;
    }

    public final Vector wrapText(String text, int width) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        String[] paragraphs = split(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            // The length check stops a single character wider than width from looping forever.
            while (stringWidth(rest) > width && rest.length() > 1) {
                int cut = rest.length() - 1;
                // cut never drops below 1, so each line takes at least one character and rest
                // always shrinks; a word with no space is cut at the last character that fits.
                while (cut > 1 && stringWidth(rest.substring(0, cut)) > width) {
                    cut--;
                }
                // A space at index 0 is ignored, so a line is never empty; the line stops before
                // the space, and trim removes it from rest.
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            // The part that fits is always added, so an empty paragraph gives an empty line.
            lines.addElement(rest);
        }
        return lines;
    }

    /** text with every from replaced by to. */
    public final String replace(String text, String from, String to) {
        // An empty from would make indexOf match at the same place forever, so text is returned as
        // it is.
        if (text == null || from == null || from.length() == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(from, start)) >= 0) {
            sb.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        sb.append(text.substring(start));
        return sb.toString();
    }

    /** The parts of text between the separators (empty parts kept). */
    public final String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // For example, "a\n\nb" split at "\n" gives "a", "" and "b"; a null text would throw here,
        // so wrapText checks for null first.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
