package nothing;

import javax.microedition.lcdui.Graphics;

public abstract class BaseSprite {
   public int x;
   public int y;
   /**
    * Copied once at class load, so later changes to Screen.scale are not seen.
    */
   public static int screenScale = Screen.scale;
   public byte flags = 0;
   public short z = 0;

   public void reset() {
   }

   /** Per-frame update of the sprite; by default its reset step. */
   public void update() {
      reset();
   }

   /** Draws the sprite's own picture. */
   public void paint(Graphics graphics) {
   }

   public void render(Graphics graphics) {
      paint(graphics);
   }
}
