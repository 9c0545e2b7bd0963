package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite placed on the map: draws sprite image spriteId at its position (bottom centre).
 * Ids of 0 or less are invisible markers.
 */
public class Entity extends BaseSprite {
    public int spriteId;
    /** Frame count of the sprite. */
    public int size = 1;
    public int frameHeight;

    public Entity() {
    }

    public Entity(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Entity(int spriteId, int x, int y, int frameHeight) {
        this.spriteId = spriteId;
        this.x = x;
        this.y = y;
        this.frameHeight = frameHeight;
    }

    public void update() {
        if (spriteId > 0) {
            // Refreshes the frame count from the sprite lookup each update. Ids above 32767 wrap
            // in the short cast.
            size = Effects.findSprite((short) spriteId).frameIndex;
        }
    }

    public void paint(Graphics g) {
        if (spriteId > 0) {
            // Map coordinates are multiplied by the screen scale, and the anchor places them at
            // the sprite's bottom centre.
            Effects.drawSprite(g, spriteId, x * BaseSprite.screenScale, y * BaseSprite.screenScale, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (spriteId < 0) {
            // Negative ids draw a marker. Id 0 draws nothing.
            TownScreen.paintMarker(g, this);
        }
    }
}
