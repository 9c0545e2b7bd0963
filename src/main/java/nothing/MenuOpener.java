package nothing;

import java.util.Vector;

import nothing.main.MainGame;

/**
 * Server menus: -59 opens a menu of options for a target; the picked option goes back through
 * MenuController.choose (-117) with the target, the menu type and the option's id. busy is set
 * while a server menu or question (-7) is up, and released when the park state (9) is left.
 */
public final class MenuOpener {
    public static boolean busy;
    static int targetId;
    static byte menuType;
    static short[] optionIds;

    public static void openMenu(int targetId, byte menuType, String[] options, short[] optionIds) {
        MenuOpener.targetId = targetId;
        MenuOpener.menuType = menuType;
        // The arrays are kept by reference until the next openMenu, and choose reads them when an
        // option is picked.
        MenuOpener.optionIds = optionIds;
        Vector items = new Vector();
        for (int i = 0; i < options.length; ++i) {
            items.addElement(new MenuItem(options[i], new SelectIndexAction(i)));
        }
        // Cancel comes after all options and runs a no-op, so it never reaches choose and sends
        // nothing.
        items.addElement(new MenuItem(CommandType.labelCancel, new NoopAction()));
        // Any open menu is closed first so this one replaces it.
        MainGame.closeMenu();
        MainGame.showMenu("", items);
        busy = true;
    }
}
