/*
 * Menu entry drawn as a stack centred on the vertical middle of its height: the record's sprite
 * icon on top, topText just above the middle in the regular font, and bottomText one spacing below
 * the middle in the title font.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

final class InfoMenuItem extends MenuItem {
   private final Record item;
   private final int height;
   private final String topText;
   private final String bottomText;

   InfoMenuItem(String label, Action action, Record item, int height, String topText, String bottomText) {
      super(label, action);
      this.item = item;
      this.height = height;
      this.topText = topText;
      this.bottomText = bottomText;
   }

   public final void paint(Graphics g, int x, int y) {
      Effects.drawIcon(g, this.item.spriteId,
 x, y + this.height / 2 - Screen.textHeight - Screen.spacing - 5, 33);
      MainGame.font.drawText(g, this.topText, x, y + this.height / 2 - Screen.textHeight, 2);
      MainGame.titleFont.drawText(g, this.bottomText, x, y + this.height / 2 + Screen.spacing, 2);
   }
}
