package nothing;

/**
 * A spot the player is sent to on the next map entry instead of the server's position.
 */
public final class SpawnInfo {
    /**
     * Both are static: one pending spot for the whole game, held in one shared Point.
     */
    public static boolean pending;
    public static Point position = new Point();
}
