/*
 * Action that sends its row's item as a gift, count 1, to the id of WorldMapScreen.selectedTarget.
 */
package nothing;

final class SendAction implements Action {
    private final SpriteRow item;

    SendAction(SpriteRow item) {
        this.item = item;
    }

     public void run() {
        OutgoingPackets.getInstance().sendGift(WorldMapScreen.selectedTarget.id, item.id, 1);
    }
}
