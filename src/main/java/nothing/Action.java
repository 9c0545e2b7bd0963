package nothing;

/**
 * A command run by a menu item, soft key, dialog or timer.
 */
public interface Action {
    /**
     * Takes no arguments, so any state a command needs travels in its own fields.
     */
    void run();
}
