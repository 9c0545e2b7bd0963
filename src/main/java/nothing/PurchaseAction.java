package nothing;

final class PurchaseAction implements Action {
   private MapEditor owner;
   private final MapTile item;

   PurchaseAction(MapEditor owner, MapTile item) {
      this.owner = owner;
      this.item = item;
   }

   /**
    * When isPlacementRefused returns true, nothing is sent or changed.
    */
   public final void run() {
      if(MapEditor.isPlacementRefused(this.owner, Effects.findRecord(this.item.templateId))) {
         return;
      }

      // The move origin and cursor are read before the placement state is cleared below.
      ServerSender.getInstance().sendMoveObject(MapEditor.getMoveOrigin(this.owner).tag, MapEditor.getMoveOrigin(this.owner).x, MapEditor.getMoveOrigin(this.owner).y,
 MapEditor.getCursorX(this.owner), MapEditor.getCursorY(this.owner), this.item.direction);
      MapEditor.pendingPlacement = false;
      this.owner.selectedPlacedIndex = -1;
      MapEditor.setSelectedTemplate(this.owner, -1);
      MapEditor.inEditMode = false;
      MapEditor.applyFootprint(this.item);
      // The y bump happens before the sort, so actor order reflects it.
      if(MapEditor.needsShiftDown(this.item)) {
         ++this.item.y;
      }

      Layout.sortByY(Layout.actors);
      MapEditor.enterEditing(this.owner);
   }
}
