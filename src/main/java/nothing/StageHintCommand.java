/*
 * Routes the selected map place to a screen and announces the trip with its stage name.
 */
package nothing;

import nothing.main.MainGame;

final class StageHintCommand implements Action {
    public final void run() {
        String prefix = Strings.travelPrefix;
        // A place is picked: the next state 9 joins its map instead of showing the menu grid.
        LevelSelectScreen.ready = false;

        // Index 0 opens screen 11, 1 to 6 screen 9 and 7 screen 10; any other index changes no
        // screen but still indexes stageNames below.
        switch (MapScreen.getInstance().selectedIndex) {
            case 0:
                MenuController.getInstance().setScreen(11);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                MenuController.getInstance().setScreen(9);
                break;
            case 7:
                MenuController.getInstance().setScreen(10);
        }

        MainGame.showMessage(new StringBuffer(String.valueOf(prefix)).append(Strings.stageNames[MapScreen.getInstance().selectedIndex]).append("...").toString());
    }
}
