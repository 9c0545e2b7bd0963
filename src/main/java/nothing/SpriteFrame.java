/*
 * Holds one sprite frame's image, raw pixel bytes and three short fields.
 */
package nothing;

import javax.microedition.lcdui.Image;

public final class SpriteFrame {
  public short offsetX;
  public short mapSeed;
  public short depth;
  public Image image;
  public byte[] pixels;
}
