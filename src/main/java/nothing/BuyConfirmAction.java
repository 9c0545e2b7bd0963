package nothing;

/**
 * Buys a shop entry (-80 with its id); the server answers -38.
 */
final class BuyConfirmAction implements Action {
    private final ShopEntry entry;

    BuyConfirmAction(ShopEntry entry) {
        this.entry = entry;
    }

    public final void run() {
        // Each run sends another buy of the same entry.
        ServerSender.getInstance().sendBuy(entry.id);
    }
}
