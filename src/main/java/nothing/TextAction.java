package nothing;

import nothing.main.MainGame;

/**
 * Runs after the player confirms a top-up row that names the account: the row's text (the SMS to
 * send, with the user name filled in) goes to the billing stand-in, and its answer is shown.
 */
final class TextAction implements Action {
    private final String text;

    TextAction(String text) {
        this.text = text;
    }

    public final void run() {
        // Only the text Billing.answerText gives for the result is shown; the code itself is not
        // kept.
        int result = Billing.sendSms(this.text);
        MainGame.showMessage(Billing.answerText(result));
    }
}
