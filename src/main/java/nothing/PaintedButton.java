package nothing;

import javax.microedition.lcdui.Graphics;

final class PaintedButton extends MenuItem {
    private final Painter painter;

    PaintedButton(String label, Action action, Painter painter) {
        super(label, action);
        this.painter = painter;
    }

    /**
     * Painting is handed entirely to the injected painter; the label is not drawn here.
     */
    public final void paint(Graphics g, int x, int y) {
        this.painter.paint(g, x, y);
    }
}
