package nothing;

/**
 * Asks to sell the reserve item by its id.
 */
final class ClearUnitAction
  implements Action
{
  private final MapSprite item;
  private TownScreen screen;

  ClearUnitAction(TownScreen town, MapSprite item)
  {
    this.screen = town;
    this.item = item;
  }

  public final void run()
  {
    TownScreen.confirmSell(this.item.id);
  }
}
