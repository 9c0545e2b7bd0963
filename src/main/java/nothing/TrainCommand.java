/*
 * Sends a buy-item request for the stored definition's id with code 1, the same call CancelCommand
 * makes with code 2.
 */
package nothing;

final class TrainCommand implements Action
{
    private final ItemDef target;
    
    TrainCommand(final ItemDef target) {
        this.target = target;
    }
    
    @Override
    public final void run() {
        ServerSender.getInstance().sendBuyItem(this.target.id, 1);
    }
}
