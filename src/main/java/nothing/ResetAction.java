package nothing;

/**
 * The action button of the world menu: shows the emote and action cards.
 */
final class ResetAction implements Action {
    public final void run() {
        // Uses the shared world screen instance, not one captured at creation.
        WorldMapScreen.getInstance().showCards();
    }
}
