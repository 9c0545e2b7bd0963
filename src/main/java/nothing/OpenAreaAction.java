package nothing;

final class OpenAreaAction implements Action {
   private MapEditor screen;
   private final Record area;
   private final String areaName;

   OpenAreaAction(MapEditor screen, Record area, String areaName) {
      this.screen = screen;
      this.area = area;
      this.areaName = areaName;
   }

   public final void run() {
      // Cursor cells are converted to pixels at 24 per cell before the tile is sent.
      MapTile tile = new MapTile(1, MapEditor.getCursorX(this.screen) * 24, MapEditor.getCursorY(this.screen) * 24, 1, this.area.id);

      ServerSender.getInstance().sendUnit(tile);
      MapEditor.showSearchResults(this.screen, this.areaName);
   }
}
