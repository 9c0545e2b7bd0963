package nothing;

/**
 * Shows the buy choice for the given shop item (catalog 4).
 */
final class SendCommand implements Action {
    private TownScreen town;
    private final MapSprite sprite;

    SendCommand(TownScreen town, MapSprite sprite) {
        this.town = town;
        this.sprite = sprite;
    }

    public final void run() {
        TownScreen.showBuyChoice(town, sprite.id, 4);
    }
}
