/*
 * A menu panel with no label that paints six progress rows for a Stats object: vitality,
 * intellect, strength, defense, agility and luck, each drawn by WorldMapScreen.drawProgress with
 * its value. The rows share the x position half the panel width plus 7 and step down 17 *
 * Screen.scale pixels, so at scale 2 they sit at y 11, 44, 78, 112, 146 and 180. Only the first
 * label has its number appended.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class StatsPanel extends MenuItem
{
    private final Stats stats;
    
    StatsPanel(final Action action, final Stats stats) {
        super(null, action);
        this.stats = stats;
    }
    
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        final int textX = Hud.panelWidth / 2 + 7;
        WorldMapScreen.drawProgress(graphics, new StringBuffer(String.valueOf(Strings.statsLabels[0])).append(this.stats.vitality).toString(), textX, 11, this.stats.vitality);
        WorldMapScreen.drawProgress(graphics, Strings.statsLabels[1], textX, 10 + 17 * Screen.scale, this.stats.intellect);
        WorldMapScreen.drawProgress(graphics, Strings.statsLabels[2], textX, 10 + 17 * Screen.scale + 17 * Screen.scale, this.stats.strength);
        WorldMapScreen.drawProgress(graphics, Strings.statsLabels[3], textX, 10 + 17 * Screen.scale + 17 * Screen.scale + 17 * Screen.scale, this.stats.defense);
        WorldMapScreen.drawProgress(graphics, Strings.statsLabels[4], textX, 10 + 17 * Screen.scale + 17 * Screen.scale + 17 * Screen.scale + 17 * Screen.scale, this.stats.agility);
        WorldMapScreen.drawProgress(graphics, Strings.statsLabels[5], textX, 10 + 17 * Screen.scale + 17 * Screen.scale + 17 * Screen.scale + 17 * Screen.scale + 17 * Screen.scale, this.stats.luck);
    }
}
