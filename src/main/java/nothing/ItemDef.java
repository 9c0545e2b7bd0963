package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * An item definition (see Effects.parseItemDefs): worn items and pets are SpriteRow, items with
 * no graphics EmptyEntry.
 */
public class ItemDef {
    public short id;
    public String name = "";
    /** Description shown in the item info. */
    public String label = "";
    /** The worn slot or kind: 10..50 body parts, -1 pet, 30/40/50 never listed as extras. */
    public byte itemType;
    /** -2: never worn. */
    public byte category;
    /** -1: the avatar's items are re-sorted later. */
    public short limit;
    /** Price in the first and the second currency. */
    public int[] prices = new int[2];
    /** Index of Effects.templates: the height of the item lying on the map. */
    public short templateId;
    /** -1 draws nothing; 2000 and above draws one image per frame; else frames of a sheet. */
    public short spriteSet;
    /** Index of Effects.frameRegions for the item's icon, -1 for none. */
    public short spriteIndex = -1;
    /**
     * 0 or more is the id of the definition whose SpriteRow frame index ItemRow shows. -2 shows
     * none. Other negatives use this definition's own frame index.
     */
    public short parentId;
    public byte itemMode;
    /** The stat value the item gives. */
    public int value;

    /**
     * Draws the worn layer of the item for the avatar frame. Only worn items (SpriteRow) have
     * one; a plain item adds nothing to the avatar.
     */
    public void draw(Graphics g, int frame, int x, int y, int transform) {
        return;
    }

    /** Draws the item's icon. */
    public void draw(Graphics g, int x, int y, int anchor) {
        // An index outside frameRegions, including the default -1, falls back to Effects.drawIcon
        // by item id.
        if (spriteIndex >= 0 && spriteIndex < Effects.frameRegions.length) {
            Effects.frameRegions[spriteIndex].drawFrame(g, x, y, anchor);
        } else {
            Effects.drawIcon(g, id, x, y, anchor);
        }
    }
}
