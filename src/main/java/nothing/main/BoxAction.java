package nothing.main;

import java.util.Vector;

import nothing.Action;
import nothing.MenuItem;
import nothing.ScrollMenu;
import nothing.WorldMapScreen;

/**
 * A button of the message box: closes the box, then runs the action, or the chosen answer of the
 * box's list, or for an id: -1 nothing more, -2 the help, others go to the current screen.
 */
final class BoxAction implements Action {
    private final Action action;
    private final int id;
    private final ScrollMenu box;
    private final Vector answers;

    BoxAction(Action action, int id) {
        this.action = action;
        this.id = id;
        this.box = null;
        this.answers = null;
    }

    BoxAction(ScrollMenu box, Vector answers) {
        this.action = null;
        this.id = -1;
        this.box = box;
        this.answers = answers;
    }

    public void run() {
        // The box closes before any action runs, so a box that the action opens stays up.
        MainGame.closeBox();
        if (this.answers != null) {
            // The selected index of the box picks the answer, so answers must follow the box's
            // list order.
            MenuItem item = (MenuItem) this.answers.elementAt(this.box.getSelected());
            if (item.action != null) {
                item.action.run();
            } else if (MainGame.currentScreen != null) {
                // An answer without its own action falls back to the current screen's command for
                // its id.
                MainGame.currentScreen.onCommand(item.id);
            }
        } else if (this.action != null) {
            this.action.run();
        } else if (this.id == -2) {
            // -2 is the box's help command (as ScrollMenu.onCommand)
            WorldMapScreen.showHelp();
        } else if (this.id != -1 && MainGame.currentScreen != null) {
            MainGame.currentScreen.onCommand(this.id);
        }
    }
}
