package nothing;

/**
 * Asks the server for its help (the map menu's server request -121, kind 1, beside the top-up (6) and the news
 * (3)), after the help question: it answers with a menu of questions (-59) whose picks it answers (-7).
 */
final class HelpAction implements Action {
    public final void run() {
        // Kind 1 is the help request in the menu's numbering, beside 3 and 6.
        MenuController.getInstance().open((byte) 1, null);
    }
}
