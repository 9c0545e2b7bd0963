package nothing;

import nothing.main.MainGame;

/**
 * Submits a scratch card from the top-up form: the operator code of the row, the serial and the
 * PIN go to the billing stand-in, the form closes and the answer is shown.
 */
final class CardSubmitAction implements Action {
    private TopUpScreen screen;
    private final String code;
    private final TextInput[] inputs;

    CardSubmitAction(TopUpScreen screen, String code, TextInput[] inputs) {
        this.screen = screen;
        this.code = code;
        this.inputs = inputs;
    }

    public final void run() {
        // Trimming makes a field holding only spaces count as empty.
        String serial = this.inputs[0].getText().trim();
        String pin = this.inputs[1].getText().trim();
        // Both fields are needed; the form stays open until they are filled.
        if (serial.length() == 0 || pin.length() == 0) {
            MainGame.showMessage(Strings.cardFormHint);
            return;
        }
        int result = Billing.submitCard(this.code, serial, pin);
        // The form closes whatever the result. Only the message shows whether the card was
        // accepted.
        TeamSelectScreen.closeForm();
        MainGame.showMessage(Billing.answerText(result));
    }
}
