/*
 * Passes its fixed index to the menu controller's choose when run.
 */
package nothing;

final class SelectIndexAction implements Action {
    private final int index;

    SelectIndexAction(int index) {
        this.index = index;
    }

    @Override
    public final void run() {
        MenuController.getInstance().choose(this.index);
    }
}
