package nothing;

/**
 * Action that does nothing, for entries with no effect.
 */
final class NoOpAction2 implements Action {
    @Override
    public void run() {
    }
}
