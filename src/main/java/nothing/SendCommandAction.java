package nothing;

/**
 * Sends one queued harvest of plot plotIndex in the current town.
 */
final class SendCommandAction
  implements Action
{
  private final int plotIndex;

  SendCommandAction(int plotIndex)
  {
    this.plotIndex = plotIndex;
  }

  public final void run()
  {
    NetSender.getInstance().sendHarvest(TownScreen.townId, this.plotIndex);
  }
}
