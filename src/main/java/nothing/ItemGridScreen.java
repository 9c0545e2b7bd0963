package nothing;

/**
 * The seating style of the table now installed, set by each game's init: 0 for the two-seat board
 * games (bubbles go to the top or bottom of the screen during play), 1 for the card tables, 2 when
 * the seats' facing parity is flipped.
 */
public final class ItemGridScreen {
    public static int seating;

    /**
     * Holds static state only and is never instantiated.
     */
    private ItemGridScreen() {
    }
}
