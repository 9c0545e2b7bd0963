package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * Draws a number over an icon frame at a fixed position.
 */
public final class CounterLabel
{
  int count;
  private int y;
  private int x;
  private int frame;

  public CounterLabel(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.x = paramInt1;
    this.y = paramInt2;
    this.count = paramInt3;
    this.frame = paramInt4;
  }

  public final void paint(Graphics paramGraphics)
  {
    // Wider screens above 200 pixels use icon 870, smaller ones 871.
    short iconId = (short) (MainGame.screenWidth > 200 ? 870 : 871);
    SpriteImage image = Effects.getImage(iconId);
    if (image.state != -1)
    {
      paramGraphics.drawRegion(image.image, 0, this.frame * MatchScreen2.cellHeight, MatchScreen2.cellWidth, MatchScreen2.cellHeight, 0, this.x, this.y, 3);
      Font font = MainGame.bigFont;
      if (MainGame.screenWidth <= 200)
        font = MainGame.smallFont;
      // Any non-default language overrides the size-based font choice.
      if (MainGame.language > 0)
        font = MainGame.altFont;
      font.drawString(paramGraphics, new StringBuffer(String.valueOf(this.count)).toString(), this.x, this.y - Screen.fontHeight / 2, 2);
    }
  }
}
