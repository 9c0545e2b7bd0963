/*
 * Menu item built with command 2 whose paint draws only TownScreen.coinImage, centred at the given
 * point.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class ImageButton extends MenuItem
{
  ImageButton(String label)
  {
    super(label, 2);
  }

  public final void paint(Graphics g, int x, int y)
  {
    g.drawImage(TownScreen.coinImage, x, y, 3);
  }
}
