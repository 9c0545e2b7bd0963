package nothing;

import nothing.main.MainGame;

/**
 * Plays a card on the selected worker, if any. A kind-4 card also uses up the item and marks that
 * worker busy from now.
 */
final class CardPlayAction implements Action {
    private TownScreen town;
    private final Icon icon;
    private final ItemData item;

    CardPlayAction(TownScreen town, Icon icon, ItemData item) {
        this.town = town;
        this.icon = icon;
        this.item = item;
    }

    @Override
    public void run() {
        if (Layout.selected != null) {
            if (icon.kind == 4) {
                TownScreen.consumeItem(town, item.id);
                town.activeWorker = (Worker) Layout.selected;
                town.activeWorker.busy = true;
                town.activeWorker.startTime = MainGame.getTime();
            }
            // The item id is sent as a short, so only its low 16 bits reach the server.
            NetSender.getInstance().sendIntByteShort(TownScreen.townId, ((Actor) Layout.selected).playerId, item.id);
        }
    }
}
