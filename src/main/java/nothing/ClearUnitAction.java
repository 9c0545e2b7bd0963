package nothing;

/**
 * Uses the pending placeable item by its id.
 */
final class ClearUnitAction
  implements Action
{
  private final MapSprite pending;
  private TownScreen screen;

  ClearUnitAction(TownScreen paramTownScreen, MapSprite paramPlaceableItem)
  {
    this.screen = paramTownScreen;
    this.pending = paramPlaceableItem;
  }

  public final void run()
  {
    TownScreen.confirmSell(this.pending.id);
  }
}
