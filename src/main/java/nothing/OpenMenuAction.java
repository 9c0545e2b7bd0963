package nothing;

import java.util.Vector;

import nothing.main.MainGame;

/**
 * Opens a two-entry menu with command ids 14 and 15. The first entry starts selected.
 * The world's menu (a tile of type 9) reads "main menu" and "quit"; the house's units screen names
 * what its MapEditor commands 14 and 15 do.
 */
final class OpenMenuAction implements Action {
   private final String first;
   private final String second;

   OpenMenuAction() {
      this(Strings.firstChoiceText, Strings.secondChoiceText);
   }

   OpenMenuAction(String first, String second) {
      this.first = first;
      this.second = second;
   }

   public final void run() {
      Vector items;
      (items = new Vector()).addElement(new MenuItem(first, 14));
      items.addElement(new MenuItem(second, 15));
      MainGame.menu.show(items, 0);
   }
}
