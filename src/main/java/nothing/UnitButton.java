package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * Menu entry for an owned unit, showing its details when selected.
 */
final class UnitButton extends MenuItem
{
  private final ItemData unit;
  private final int index;

  UnitButton(String paramString, Action paramAction, ItemData paramItemData, int paramInt)
  {
    super(paramString, paramAction);
    this.unit = paramItemData;
    this.index = paramInt;
  }

  public final void paint(Graphics g, int x, int y)
  {
    // Ids below 50 are trees, the rest are farm items
    if (this.unit.id < 50) AvatarFarm.findTreeType(this.unit.id).draw(g, 7, x + Menu.itemSize / 2, y + Menu.itemSize / 2, 3); else
      Effects.drawSprite(g, AvatarFarm.findFarmItem(this.unit.id).icon, x + Menu.itemSize / 2, y + Menu.itemSize / 2, 3);
  }

  public final void activate()
  {
    if ((Menu.selecting) && (this.index == Menu.selectedIndex))
    {
      Menu.clearItems();
      Menu.addLine(this.unit.name);
      Menu.addLine(new StringBuffer(String.valueOf(Strings.levelLabel)).append(this.unit.level).toString());
      // Value is the first price times the level, e.g. 20 at level 3 gives 60.
      Menu.addLine(new StringBuffer(String.valueOf(Strings.valueLabel)).append(MainGame.formatMoney(this.unit.price[0] * this.unit.level)).append(Strings.currencySuffix).toString());
      Menu.addLine(WorldMapScreen.getStatusText());
    }
  }
}
