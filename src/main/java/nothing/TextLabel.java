package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A text label standing on the map (exit and sign labels), centred on x and drawn above y.
 */
public final class TextLabel extends BaseSprite {
    public String text;

    public TextLabel(String text, int x, int y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        // x and y are in map units and are multiplied by screenScale. Subtracting the font height
        // makes the text end just above y.
        MainGame.labelFont.drawString(g, text, x * BaseSprite.screenScale, y * BaseSprite.screenScale - MainGame.labelFont.getHeight(), 2);
    }
}
