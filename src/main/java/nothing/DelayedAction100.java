/*
 * Calls save with 100 on the main menu, then runs the wrapped action.
 */
package nothing;

final class DelayedAction100 implements Action {
    private final Action next;

    DelayedAction100(Action next) {
        this.next = next;
    }

    @Override
    public final void run() {
        MainMenu.getInstance().save(100);
        this.next.run();
    }
}
