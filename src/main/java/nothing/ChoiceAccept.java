package nothing;

/**
 * Buys one farm animal paying its second price (currency 2). Sends farm packet 71.
 */
final class ChoiceAccept implements Action {
    private final EntityData entity;

    ChoiceAccept(EntityData entity) {
        this.entity = entity;
    }

    public final void run() {
        // Each run sends a new purchase of the same animal.
        NetSender.getInstance().sendBuyAnimal(this.entity, 2);
    }
}
