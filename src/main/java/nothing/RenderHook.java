package nothing;

/**
 * A one-shot step run after the world screen has been painted (for work that must wait until the
 * new map is on screen).
 */
public final class RenderHook {
    public static Action pending;

    public static void run() {
        if (pending != null) {
            Action action = pending;
            // Cleared before running, so the action may set a new pending step without it being
            // lost or run a second time.
            pending = null;
            action.run();
        }
    }
}
