/*
 * Calls save with 50 on the main menu, then runs the wrapped action.
 */
package nothing;

final class DelayedAction50 implements Action {
    private final Action next;

    DelayedAction50(Action next) {
        this.next = next;
    }

    @Override
    public final void run() {
        MainMenu.getInstance().save(50);
        this.next.run();
    }
}
