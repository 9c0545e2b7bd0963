/*
 * Action that shows the message given at construction through MainGame.showMessage each time it
 * runs.
 */
package nothing;

import nothing.main.MainGame;

final class ShowMessageAction implements Action {
    private final String message;

    ShowMessageAction(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        MainGame.showMessage(message);
    }
}
