package nothing;

/**
 * Asks to sell the harvested goods by their id.
 */
final class RemoveUnitAction
  implements Action
{
  private final ItemData item;
  private TownScreen screen;

  RemoveUnitAction(TownScreen town, ItemData item)
  {
    this.screen = town;
    this.item = item;
  }

  public final void run()
  {
    TownScreen.confirmSell(this.item.id);
  }
}
