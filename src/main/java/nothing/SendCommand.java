package nothing;

/**
 * Runs a fixed command: moves the given sprite on the town screen, keeping its current x and
 * passing 4 as the last argument.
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
