/*
 * Paints one cell of a choice grid: the icon ids[index] when the array holds that index, and its
 * caption texts[index] only while Hud.selectedIndex points at this cell.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A row of a server choice list: the option text.
 */
final class ChoiceRow extends MenuItem {
    private final short[] ids;
    private final int index;
    private final String[] texts;

    ChoiceRow(String label, Action action, short[] ids, int index, String[] texts) {
        super(label, action);
        this.ids = ids;
        this.index = index;
        this.texts = texts;
    }

    public void paint(Graphics g, int x, int y) {
        if (ids != null && index < ids.length) {
            Effects.drawIcon(g, ids[index], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (texts != null && index < texts.length && Hud.selectedIndex == index) {
            // The caption sits half a cell below the icon's centre.
            MainGame.smallFont.drawString(g, texts[index], x, y + Hud.cellSize / 2, 2);
        }
    }
}
