package nothing;

/**
 * Opens the help pages (server page 0) after the help text.
 */
final class HelpAction implements Action {
    public final void run() {
        MenuController.getInstance().showPage((short) 0);
    }
}
