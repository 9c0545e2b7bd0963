package nothing;

/**
 * Ring colours drawn under the pond fish, indexed by Layout.dayPhase (0 day, 1 night).
 */
public final class Palette {
    /**
     * There are two entries, so Layout.dayPhase must be 0 or 1.
     */
    public static final int[] colors = {0xFFFFFF, 0x8FA8C8};
}
