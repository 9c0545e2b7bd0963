package nothing;

/**
 * Sends one integer under the current TownScreen action type.
 */
final class SendCommandAction
  implements Action
{
  private final int value;

  SendCommandAction(int paramInt)
  {
    this.value = paramInt;
  }

  public final void run()
  {
    NetSender.getInstance().sendIntByte(TownScreen.townId, this.value);
  }
}
