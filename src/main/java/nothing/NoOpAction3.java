package nothing;

/**
 * Action that does nothing.
 */
final class NoOpAction3 implements Action {
	public final void run() {
	}
}
