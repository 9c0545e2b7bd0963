/*
 * A map entity that draws an item image loaded by its id from an ImageBundle, and falls back to
 * the Effects sprite when no image loads; sprite 846 also gets the world map level drawn above it.
 */
package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

public final class ItemSprite extends Entity {
   private Image icon;

   public ItemSprite(int itemId, int tileX, int tileY) {
      super(itemId, tileX, tileY, 0);
      ImageBundle.init(Strings.au);
      this.icon = ImageBundle.loadImage((new StringBuffer()).append(itemId).toString());
      if (this.icon != null) {
         this.icon.getWidth();
      }

      ImageBundle.releaseCurrent();
   }

   public final void update() {
   }

   public final void paint(Graphics graphics) {
      if (this.icon == null) {
         // Without an icon, size is refreshed from the sprite's frameIndex on every paint.
         this.size = Effects.findSprite((short)this.spriteId).frameIndex;
         Effects.drawSprite(graphics, this.spriteId, this.x * BaseSprite.screenScale, this.y * BaseSprite.screenScale, 33);
      } else {
         // Anchor 33 is HCENTER|BOTTOM, so the image sits centered above the scaled point.
         graphics.drawImage(this.icon, this.x * BaseSprite.screenScale, this.y * BaseSprite.screenScale, 33);
      }

      if (this.spriteId == 846) {
         // The level number is drawn 30 scaled pixels above the anchor point.
         MainGame.labelFont.drawText(graphics, (new StringBuffer(String.valueOf(WorldMapScreen.mapLevel))).toString(), this.x * BaseSprite.screenScale, this.y * BaseSprite.screenScale - 30 * BaseSprite.screenScale, 2);
      }
   }
}
