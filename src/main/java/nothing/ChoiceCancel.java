package nothing;

/**
 * Buys one farm animal paying its first price (currency 1). Sends farm packet 71.
 */
final class ChoiceCancel implements Action {
    private final EntityData entity;

    ChoiceCancel(EntityData entity) {
        this.entity = entity;
    }

    public final void run() {
        // Each run sends a new purchase of the same animal.
        NetSender.getInstance().sendBuyAnimal(this.entity, 1);
    }
}
