/*
 * Sends a buy-item request for the stored definition's id with code 2, the same call TrainCommand
 * makes with code 1.
 */
package nothing;

final class CancelCommand implements Action
{
    private final ItemDef target;
    
    CancelCommand(final ItemDef target) {
        this.target = target;
    }
    
    @Override
    public final void run() {
        ServerSender.getInstance().sendBuyItem(this.target.id, 2);
    }
}
