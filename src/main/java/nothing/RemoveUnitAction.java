package nothing;

/**
 * Uses the unit's item by its id.
 */
final class RemoveUnitAction
  implements Action
{
  private final ItemData unit;
  private TownScreen screen;

  RemoveUnitAction(TownScreen paramTownScreen, ItemData paramItemData)
  {
    this.screen = paramTownScreen;
    this.unit = paramItemData;
  }

  public final void run()
  {
    TownScreen.confirmSell(this.unit.id);
  }
}
