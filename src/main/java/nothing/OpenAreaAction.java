/*
 * When run, sends a new MapTile for the chosen record at the editor cursor, converting cursor
 * cells to pixels at 24 per cell (cell 3 becomes 72), then reopens the search results for the same
 * query.
 */
package nothing;

final class OpenAreaAction implements Action {
   private MapEditor screen;
   private final Record record;
   private final String query;

   OpenAreaAction(MapEditor screen, Record record, String query) {
      this.screen = screen;
      this.record = record;
      this.query = query;
   }

   public final void run() {
      MapTile tile = new MapTile(1, MapEditor.getCursorX(this.screen) * 24, MapEditor.getCursorY(this.screen) * 24, 1, this.record.id);

      ServerSender.getInstance().sendUnit(tile);
      MapEditor.showSearchResults(this.screen, this.query);
   }
}
