package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * Menu entry for a placeable item, showing its label and position when selected.
 */
final class PlaceButton extends MenuItem
{
  private final PlaceableItem item;
  private final int index;

  PlaceButton(String paramString, Action paramAction, PlaceableItem paramPlaceableItem, int paramInt)
  {
    super(paramString, paramAction);
    this.item = paramPlaceableItem;
    this.index = paramInt;
  }

  public final void paint(Graphics g, int x, int y)
  {
    this.item.draw(g, x + Menu.itemSize / 2, y + Menu.itemSize / 2);
  }

  public final void activate()
  {
    // Details only replace the menu lines when this entry is the one selected.
    if ((Menu.selecting) && (this.index == Menu.selectedIndex))
    {
      Menu.clearItems();
      Menu.addLine(this.item.label);
      Menu.addLine(new StringBuffer(String.valueOf(Strings.positionLabel)).append(MainGame.formatPair(this.item.x, this.item.y, false)).toString());
    }
  }
}
