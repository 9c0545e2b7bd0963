package nothing;

import nothing.main.MainGame;

/**
 * Picks item itemIds[index] of a server picker: in the shop category it asks which currency to
 * pay with, otherwise it answers the request (-78: request id, category, item id).
 */
final class PickerAction implements Action {
    private final ItemDef item;
    private final short[] itemIds;
    private final int index;
    private final int category;
    private final int requestId;
    private final String[] descriptions;

    PickerAction(ItemDef item, short[] itemIds, int index, int category, int requestId, String[] descriptions) {
        this.item = item;
        this.itemIds = itemIds;
        this.index = index;
        this.category = category;
        this.requestId = requestId;
        this.descriptions = descriptions;
    }

    public final void run() {
        // requestId -1 marks the shop category. No answer is sent, and the currency question
        // decides instead.
        if (requestId == -1) {
            // prices[0] and prices[1] are the two amounts offered in the currency question.
            MainGame.askPurchase(item.prices[0], item.prices[1], new TrainCommand(item), new CancelCommand(item), null);
        } else {
            // index must lie within itemIds; the answer carries the item id, not the index.
            OutgoingPackets.getInstance().sendPickerAnswer(requestId, category, itemIds[index]);
        }
    }
}
