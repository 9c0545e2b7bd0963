/*
 * A menu row for one held item. paint draws the item's icon centred in a Hud cell with a two-bar
 * meter under it, and update fills the Hud's text lines when this row becomes the selection. The
 * row compares its stored index with Hud.selectedIndex, so the index passed in must match the
 * row's place in the list. The mode picks the last info line: the stat value for mode 0, otherwise
 * a frame index taken from a sprite definition.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class ItemRow extends MenuItem
{
    private final HeldItem item;
    private final int index;
    private final int mode;
    
    ItemRow(final String label, final Action action, final HeldItem item, final int index, final int mode) {
        super(label, action);
        this.item = item;
        this.index = index;
        this.mode = mode;
    }
    
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        Effects.getItemDef(this.item.itemId).draw(graphics, x + Hud.cellSize / 2, y + Hud.cellSize / 2, 3);
        // The full-width bar in colour 1 is drawn first as background, and the second bar
        // overdraws it with the inner width minus the durability share: cellSize 25 gives an inner
        // width of 20, and durability 30 gives 20 - 30*20/100 = 14.
        ListScroller.fillBox(x + 3, y + Hud.cellSize - 3 * Screen.scale, Hud.cellSize - 5, 2 * Screen.scale, 1, graphics);
        ListScroller.fillBox(x + 3, y + Hud.cellSize - 3 * Screen.scale, Hud.cellSize - 5 - this.item.durability * (Hud.cellSize - 5) / 100, 2 * Screen.scale, 11907085, graphics);
    }
    
    @Override
    public final void update() {
        // Rebuilds the Hud lines only when the selection changed and this row is the one selected;
        // Hud.reset clears the previous row's lines first.
        if (Hud.selectionChanged && this.index == Hud.selectedIndex) {
            final ItemDef def = Effects.getItemDef(this.item.itemId);
            Hud.reset();
            // Shows 100 minus the stored durability, so a stored 30 reads as 70%.
            Hud.addLine(new StringBuffer(String.valueOf(Strings.durabilityLabel)).append(100 - this.item.durability).append("%").toString());
            Hud.addLine(def.label);
            if (this.item.note != null && !this.item.note.equals("")) {
                Hud.addLine(this.item.note);
            }
            if (this.mode == 0) {
                Hud.addLine(new StringBuffer(String.valueOf(Strings.itemInfoLabels[2])).append(": ").append(Effects.getStatValue(def)).toString());
            }
            else if (def.parentId != -2) {
                byte frameIndex;
                // A non-negative parentId names another definition whose frame index is shown, and
                // a negative id other than -2 uses this definition's own; both casts require that
                // definition to be a SpriteRow.
                if (def.parentId >= 0) {
                    frameIndex = ((SpriteRow)Effects.getItemDef(def.parentId)).frameIndex;
                }
                else {
                    frameIndex = ((SpriteRow)def).frameIndex;
                }
                Hud.addLine(new StringBuffer(String.valueOf(Strings.itemInfoLabels[2])).append(": ").append(frameIndex).toString());
            }
        }
    }
}
