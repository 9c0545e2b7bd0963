package nothing;

import java.util.Vector;

import nothing.main.MainGame;

/**
 * Opens a two-entry menu with command ids 14 and 15. The first entry starts selected.
 */
final class OpenMenuAction implements Action {
   public final void run() {
      Vector items;
      (items = new Vector()).addElement(new MenuItem(Strings.firstChoiceText, 14));
      items.addElement(new MenuItem(Strings.secondChoiceText, 15));
      MainGame.menu.show(items, 0);
   }
}
