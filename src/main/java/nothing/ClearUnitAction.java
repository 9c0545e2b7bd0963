package nothing;

/**
 * Uses the pending placeable item by its id.
 */
final class ClearUnitAction
  implements Action
{
  private final PlaceableItem pending;
  private TownScreen screen;

  ClearUnitAction(TownScreen paramTownScreen, PlaceableItem paramPlaceableItem)
  {
    this.screen = paramTownScreen;
    this.pending = paramPlaceableItem;
  }

  public final void run()
  {
    TownScreen.useItem(this.pending.id);
  }
}
