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

  UnitButton(String label, Action action, ItemData unit, int index)
  {
    super(label, action);
    this.unit = unit;
    this.index = index;
  }

  public final void paint(Graphics g, int x, int y)
  {
    // Ids below 50 are trees, the rest are farm items
    if (this.unit.id < 50) AvatarFarm.findTreeType(this.unit.id).draw(g, 7, x + Hud.cellSize / 2, y + Hud.cellSize / 2, 3); else
      Effects.drawSprite(g, AvatarFarm.findFarmItem(this.unit.id).icon, x + Hud.cellSize / 2, y + Hud.cellSize / 2, 3);
  }

  public final void update()
  {
    if ((Hud.selectionChanged) && (this.index == Hud.selectedIndex))
    {
      Hud.reset();
      Hud.addLine(this.unit.name);
      // price holds the count (TownScreen.addHarvest, setTownData)
      Hud.addLine(new StringBuffer(String.valueOf(Strings.countLabel)).append(this.unit.price).toString());
      // Value is the count times one unit's value in the catalogue (a crop's, or an animal's product's), e.g. 4 at 10 gives 40.
      Hud.addLine(new StringBuffer(String.valueOf(Strings.valueLabel)).append(MainGame.formatNumber(this.unit.price * (this.unit.id < 50 ? AvatarFarm.findTreeType(this.unit.id).unitValue : AvatarFarm.findFarmItem(this.unit.id).productValue))).append(Strings.currencySuffix).toString());
      Hud.addLine(WorldMapScreen.getStatusText());
    }
  }
}
