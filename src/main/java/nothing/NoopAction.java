/*
 * An Action whose run does nothing, for menu entries that need no effect.
 */
package nothing;

final class NoopAction implements Action {
    public final void run() {
    }
}
