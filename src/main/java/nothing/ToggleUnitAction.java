package nothing;

/**
 * Drops the feed unit for the animal: slot 1 animals eat from lane 0, the others from lane 1.
 */
final class ToggleUnitAction
  implements Action
{
  private final EntityData info;
  private TownScreen screen;
  private final ItemData unit;

  ToggleUnitAction(TownScreen town, ItemData unit, EntityData info)
  {
    this.screen = town;
    this.unit = unit;
    this.info = info;
  }

  public final void run()
  {
    // Does nothing when no animal is selected.
    if (Layout.target != null)
    {
      TownScreen.dropItems(this.unit, this.info.slot == 1 ? 0 : 1);
    }
  }
}
