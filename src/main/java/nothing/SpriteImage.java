/*
 * Wraps an Image with its width and height cached as shorts; state is -1 when built empty and 0
 * once built from an image.
 */
package nothing;

import javax.microedition.lcdui.Image;

public final class SpriteImage {
   public Image image;
   public short width;
   public short height;
   public int state = -1;

   public SpriteImage() {
   }

   public SpriteImage(Image image) {
      this.image = image;
      this.state = 0;
      this.width = (short)image.getWidth();
      this.height = (short)image.getHeight();
   }
}
