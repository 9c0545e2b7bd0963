/*
 * Menu item for the tree type at index in AvatarFarm.treeTypes. Its paint draws frame 7 of that
 * type centred in a Hud cell. Its update rebuilds the Hud text with the name and growth hours, the
 * price pair, the total value and the world map status line.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

final class ItemInfoButton extends MenuItem
{
  private final int index;

  ItemInfoButton(String label, Action action, int index)
  {
    super(label, action);
    this.index = index;
  }

  public final void paint(Graphics g, int x, int y)
  {
    AvatarFarm.treeTypes[this.index].draw(g, 7, x + Hud.cellSize / 2, y + Hud.cellSize / 2, 3);
  }

  public final void update()
  {
    // Only the button whose index is now selected rebuilds the Hud, and only while
    // Hud.selectionChanged is set.
    if ((Hud.selectionChanged) && (this.index == Hud.selectedIndex))
    {
      // Clears the previous item's lines before the four new ones are added.
      Hud.reset();
      // Only hours[0] is shown, e.g. "name(5" + hoursSuffix + ")".
      Hud.addLine(new StringBuffer(String.valueOf(AvatarFarm.treeTypes[this.index].lowerName)).append("(").append(AvatarFarm.treeTypes[this.index].hours[0]).append(Strings.hoursSuffix).append(")").toString());
      Hud.addLine(new StringBuffer(String.valueOf(Strings.pricePairLabel)).append(MainGame.formatPair(AvatarFarm.treeTypes[this.index].prices[0], AvatarFarm.treeTypes[this.index].prices[1], false)).toString());
      // Shown value is the harvest count times the value of one unit, e.g. 3 at 4 gives 12.
      Hud.addLine(new StringBuffer(String.valueOf(Strings.valueLabel)).append(MainGame.formatNumber(AvatarFarm.treeTypes[this.index].harvest * AvatarFarm.treeTypes[this.index].unitValue)).append(Strings.currencySuffix).toString());
      Hud.addLine(WorldMapScreen.getStatusText());
    }
  }
}
