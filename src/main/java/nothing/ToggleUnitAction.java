package nothing;

/**
 * Flips a unit between mode 1 and mode 0.
 */
final class ToggleUnitAction
  implements Action
{
  private final EntityData info;
  private TownScreen screen;
  private final ItemData unit;

  ToggleUnitAction(TownScreen paramTownScreen, ItemData paramItemData, EntityData paramEntityData)
  {
    this.screen = paramTownScreen;
    this.unit = paramItemData;
    this.info = paramEntityData;
  }

  public final void run()
  {
    // Does nothing when no town is loaded.
    if (Layout.target != null)
    {
      int i = this.info.slot == 1 ? 0 : 1;
      TownScreen.dropItems(this.unit, i);
    }
  }
}
