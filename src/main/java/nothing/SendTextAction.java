package nothing;

import nothing.main.MainGame;

/**
 * OK of the text prompt opened by server packet -60: sends the entered text back as -75 (text type,
 * text, and the target id when the type is 1).
 */
final class SendTextAction implements Action {
    private final int targetId;
    private final byte textType;

    SendTextAction(int targetId, byte textType) {
        this.targetId = targetId;
        this.textType = textType;
    }

    public final void run() {
        // The text is read when OK runs, from the shared dialog panel; the target id counts only
        // for text type 1.
        ServerSender.getInstance().sendText(MainGame.dialog.panel.getText(), this.targetId, this.textType);
    }
}
