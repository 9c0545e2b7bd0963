package nothing;

import javax.microedition.lcdui.Graphics;

public final class SpriteRow extends ItemDef {
    public short[] spriteIds;
    public byte[] xOffsets;
    public byte[] yOffsets;
    public byte pose;
    public byte frameIndex;
    
    /**
     * A spriteSet of -1 means nothing is drawn. At 2000 and above each emotion uses a separate
     * image; below that it uses a frame cut from a sheet.
     */
    public final void drawSprite(Graphics g, int emotion, int x, int y, int transform) {
        if (super.spriteSet == -1) {
            return;
        }
        if (super.spriteSet >= 2000) {
            SpriteImage img = Effects.getSpriteImage(spriteIds[emotion]);
            if (img.state == -1) {
                return;
            }
            // When mirrored, the x offset is applied the other way and the image width is
            // subtracted, so the sprite flips around x.
            g.drawRegion(img.image, 0, 0, img.width, img.height, transform, x + xOffsets[emotion] * Dimensions.scale - (transform == Actor.mirrorTransform ? (xOffsets[emotion] * Dimensions.scale << 1) + img.width : 0), y + yOffsets[emotion] * Dimensions.scale, 0);
            return;
        }
        SpriteFrame fm = Effects.spriteFrames[spriteIds[emotion]];
        Effects.drawFrame(g, fm.srcX, fm.srcY, fm.height, fm.width, fm.sheet, x + xOffsets[emotion] * Dimensions.scale - (transform == Actor.mirrorTransform ? (xOffsets[emotion] * Dimensions.scale << 1) + fm.width * Dimensions.scale : 0), y + yOffsets[emotion] * Dimensions.scale, transform);
    }
}
