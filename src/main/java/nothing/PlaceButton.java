/*
 * Menu item for one MapSprite: its paint draws the sprite centred in a Hud cell. On the frame the
 * Hud selection moves onto its index, its update replaces the Hud lines with the sprite's label
 * and its gold and coin price pair.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

final class PlaceButton extends MenuItem
{
  private final MapSprite item;
  private final int index;

  PlaceButton(String label, Action action, MapSprite item, int index)
  {
    super(label, action);
    this.item = item;
    this.index = index;
  }

  public final void paint(Graphics g, int x, int y)
  {
    this.item.draw(g, x + Hud.cellSize / 2, y + Hud.cellSize / 2);
  }

  public final void update()
  {
    // Only the selected button rebuilds the Hud, and only while Hud.selectionChanged is set.
    if ((Hud.selectionChanged) && (this.index == Hud.selectedIndex))
    {
      Hud.reset();
      Hud.addLine(this.item.label);
      Hud.addLine(new StringBuffer(String.valueOf(Strings.pricePairLabel)).append(MainGame.formatPair(this.item.gold, this.item.coins, false)).toString());
    }
  }
}
