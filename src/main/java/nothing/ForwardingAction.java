/*
 * Runs the wrapped action unchanged and adds no behavior of its own.
 */
package nothing;

final class ForwardingAction implements Action {
    private final Action delegate;

    ForwardingAction(Action delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        this.delegate.run();
    }
}
