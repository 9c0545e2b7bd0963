/*
 * Draws the sprite variant chosen by emotion, each variant with its own id and x/y offsets
 * multiplied by Screen.scale.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

public final class SpriteRow extends ItemDef {
    public short[] spriteIds;
    public byte[] xOffsets;
    public byte[] yOffsets;
    public byte pose;
    public byte frameIndex;
    
    public final void draw(Graphics g, int emotion, int x, int y, int transform) {
        if (spriteSet == -1) {
            return;
        }
        // Ids of 2000 and up are separate images and are skipped while still unloaded; lower ids
        // index regions in Effects.frameRegions.
        if (spriteSet >= 2000) {
            SpriteImage img = Effects.getSpriteImage(spriteIds[emotion]);
            if (img.state == -1) {
                return;
            }
            // When facing left, the offset is mirrored and the width is subtracted: with offset 3,
            // scale 2 and width 20, x becomes x + 6 - (12 + 20) = x - 26.
            g.drawRegion(img.image, 0, 0, img.width, img.height, transform, x + xOffsets[emotion] * Screen.scale - (transform == Actor.FACING_LEFT ? (xOffsets[emotion] * Screen.scale << 1) + img.width : 0), y + yOffsets[emotion] * Screen.scale, 0);
            return;
        }
        FrameRegion region = Effects.frameRegions[spriteIds[emotion]];
        Effects.drawFrame(g, region.srcX, region.srcY, region.height, region.width, region.imageId, x + xOffsets[emotion] * Screen.scale - (transform == Actor.FACING_LEFT ? (xOffsets[emotion] * Screen.scale << 1) + region.width * Screen.scale : 0), y + yOffsets[emotion] * Screen.scale, transform);
    }
}
