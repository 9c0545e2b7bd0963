package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * An item carries either an Action or a command id. activate prefers the Action.
 */
public class MenuItem {
   public String label;
   public byte id;
   public Action action;
   // Option kind and variant a value selector copies into its item (ScrollMenu)
   public int category;
   public int variant;

   public MenuItem(String label, Action action) {
      this.label = label;
      this.action = action;
   }

   public MenuItem(String label, int commandId) {
      this.label = label;
      // Ids outside -128..127 wrap when narrowed to a byte.
      this.id = (byte)commandId;
   }

   public final void activate() {
      if (this.action != null) {
         this.action.run();
      } else {
         // With no Action, the id goes to whichever screen is current.
         MainGame.currentScreen.onCommand(this.id);
      }

   }

   public void onSelect() {
   }

   // Per-frame hook of the selected item in a grid (fills the info lines)
   public void update() {
   }

   public void paint(Graphics graphics, int x, int y) {
      MainGame.menuFont.drawText(graphics, this.label, x, y, 2);
   }
}
