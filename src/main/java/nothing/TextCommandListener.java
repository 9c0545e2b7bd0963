/*
 * Handles commands from a text entry screen: the OK command with non-empty text submits that text
 * to MenuController with code 2, and every command then puts the full-screen game canvas back on
 * the display.
 */
package nothing;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

final class TextCommandListener implements CommandListener {
    private final Command okCommand;
    private final TextField inputField;

    TextCommandListener(Command okCmd, TextField field) {
        okCommand = okCmd;
        inputField = field;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Empty text on OK returns at once, leaving the entry screen up.
            if (inputField.getString().equals("")) {
                return;
            }
            MenuController.getInstance().submit((byte) 2, inputField.getString());
        }
        ((Canvas) MainGame.canvas).setFullScreenMode(true);
        Display.getDisplay(GameMidlet.instance).setCurrent(MainGame.canvas);
    }
}
