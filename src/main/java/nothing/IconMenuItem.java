/*
 * Menu entry that paints only its icon: frame iconIndex of the shared PopupMenu icon sheet, one
 * pixel in from the given corner.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class IconMenuItem extends MenuItem {
   private final int iconIndex;

   IconMenuItem(String label, Action action, int iconIndex) {
      super(label, action);
      this.iconIndex = iconIndex;
   }

   public final void paint(Graphics g, int x, int y) {
      PopupMenu.iconSheet.drawFrame(this.iconIndex, x + 1, y + 1, 0, 3, g);
   }
}
