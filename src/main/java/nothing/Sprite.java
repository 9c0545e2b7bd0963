package nothing;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    public String name;
    public short  frameIndex;
    public byte[] pixelData;
    public short  offsetX;
    public short  offsetY;
    public short  width;
    public short  height;
    public String label;
    public short[] dimensions = new short[2];
    public short[] frames;         // Animation frame indices
    // The farm's tree type (AvatarFarm.treeTypes, catalog packet 56): id, lower-case name, hours
    // {grow hours, wither hours}, harvestIcon (the harvest icon sprite id), duration (unused), prices
    // {first, second}, harvest (units per crop), unitValue (value of one unit), stageValues (frame
    // ids: growth 0..5, 6 dead or harvested, 7 icon).
    public byte id;
    public String lowerName;
    public byte[] hours;
    public short harvestIcon;
    public short duration;
    public short[] prices = new short[2];
    public short harvest;
    public short unitValue;
    public short[] stageValues;

    // Draw a single animation frame into graphics context g.
    public final void draw(Graphics g, int frameIdx, int destX, int destY, int anchor) {
        // stageValues maps an animation frame to an item definition index. Source coordinates are
        // stored unscaled and multiplied by Screen.scale.
        FrameRegion region = AvatarFarm.itemDefs[stageValues[frameIdx]];
        g.drawRegion(
                AvatarFarm.bigImages[region.imageId],
                region.srcX * Screen.scale,
                region.srcY * Screen.scale,
                region.width * Screen.scale,
                region.height * Screen.scale,
                0, destX, destY, anchor);
    }
}
