/*
 * When run, opens WorldMapScreen's detail view for the stored shop entry.
 */
package nothing;

final class OpenEntryAction implements Action {
   private WorldMapScreen screen;
   private final ShopEntry entry;

   OpenEntryAction(WorldMapScreen screen, ShopEntry entry) {
      this.screen = screen;
      this.entry = entry;
   }

   public final void run() {
      WorldMapScreen.showDetail(this.entry);

   }
}
