/*
 * When run, returns the map editor to its main menu.
 */
package nothing;

final class RefreshAction implements Action {
   private MapEditor screen;

   RefreshAction(MapEditor screen) {
      this.screen = screen;
   }

   public final void run() {
      MapEditor.showMainMenu(this.screen);
   }
}
