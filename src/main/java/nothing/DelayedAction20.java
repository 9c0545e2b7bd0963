/*
 * Calls save with 20 on the main menu, then runs the wrapped action.
 */
package nothing;

final class DelayedAction20 implements Action {
    private final Action next;

    DelayedAction20(Action next) {
        this.next = next;
    }

    @Override
    public final void run() {
        MainMenu.getInstance().save(20);
        this.next.run();
    }
}
