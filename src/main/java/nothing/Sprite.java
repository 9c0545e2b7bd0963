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

    // Draw a single animation frame into graphics context g.
    public final void drawFrame(Graphics g, int frameIdx, int destX, int destY, int anchor) {
        // frames maps an animation frame to an item definition index. Source coordinates are
        // stored unscaled and multiplied by Screen.scale.
        FrameRegion region = AvatarFarm.itemDefs[frames[frameIdx]];
        g.drawRegion(
                AvatarFarm.bigImages[region.imageId],
                region.srcX * Screen.scale,
                region.srcY * Screen.scale,
                region.width * Screen.scale,
                region.height * Screen.scale,
                0, destX, destY, anchor);
    }
}
