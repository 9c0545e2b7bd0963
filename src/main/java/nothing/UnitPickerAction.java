/*
 * Action whose run opens the unit picker on the MapEditor screen it was built with.
 */
package nothing;

final class UnitPickerAction implements Action {
   private MapEditor screen;

   UnitPickerAction(MapEditor screen) {
      this.screen = screen;
   }

   public final void run() {
      this.screen.openUnitPicker();
   }
}
