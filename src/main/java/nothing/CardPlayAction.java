/*
 * Action that uses its item on the actor held in Layout.target and sends that use to the server;
 * nothing happens while no target is set.
 */
package nothing;

import nothing.main.MainGame;

final class CardPlayAction implements Action {
    private TownScreen town;
    private final MapSprite def;
    private final ItemData item;

    CardPlayAction(TownScreen town, MapSprite def, ItemData item) {
        this.town = town;
        this.def = def;
        this.item = item;
    }

    @Override
    public void run() {
        if (Layout.target != null) {
            // For a sprite of kind 4 the target must be a Worker (the cast throws otherwise); it
            // becomes the town's active worker, held still from the current game time.
            if (def.kind == 4) {
                TownScreen.treatWorker(town, item.id);
                town.activeWorker = (Worker) Layout.target;
                town.activeWorker.heldStill = true;
                town.activeWorker.startTime = MainGame.getTime();
            }
            NetSender.getInstance().sendUseItem(TownScreen.townId, ((Actor) Layout.target).id, item.id);
        }
    }
}
