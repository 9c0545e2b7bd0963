/*
 * Plain data holder for a map sprite; draw centres the sprite's image on the given point with
 * anchor 3, and skips it while the image state is -1.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

public final class MapSprite {
    public short id;
    public short imageId;
    public boolean unlocked;
    public byte kind;
    public byte group;
    public String label;
    public short gold;
    public short coins;

    public final void draw(Graphics g, int drawX, int drawY) {
        SpriteImage img = Effects.getSpriteImage(this.imageId);
        if (img.state != -1) {
            g.drawRegion(img.image, 0, 0, img.width, img.height, 0, drawX, drawY, 3);
        }
    }
}
