/*
 * Draws one frame of a counter icon sheet, centred at x,y, with the count written over it.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class CounterLabel
{
  int count;
  private int y;
  private int x;
  private int frame;

  public CounterLabel(int x, int y, int count, int frame)
  {
    this.x = x;
    this.y = y;
    this.count = count;
    this.frame = frame;
  }

  public final void paint(Graphics g)
  {
    // Sheet 870 is used on screens wider than 200 pixels, 871 otherwise.
    short iconId = (short) (MainGame.screenWidth > 200 ? 870 : 871);
    SpriteImage image = Effects.getImage(iconId);
    // State -1 skips the whole draw, the number included.
    if (image.state != -1)
    {
      // Frame picks a row of the sheet (source y = frame * cellHeight); anchor 3 centres the cell
      // on x,y.
      g.drawRegion(image.image, 0, this.frame * BauCuaScreen.cellHeight, BauCuaScreen.cellWidth, BauCuaScreen.cellHeight, 0, this.x, this.y, 3);
      Font font = MainGame.bigFont;
      if (MainGame.screenWidth <= 200)
        font = MainGame.smallFont;
      if (MainGame.language > 0)
        font = MainGame.altFont;
      font.drawString(g, String.valueOf(this.count), this.x, this.y - Screen.fontHeight / 2, 2);
    }
  }
}
