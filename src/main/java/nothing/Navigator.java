/*
 * A tabbed chat screen drawn over the screen that opened it. getInstance builds one shared
 * instance, whose constructor creates the shared input field and puts the system tab at index 0.
 * show records the screen underneath, selects the last tab and sizes the shared ListScroller.
 * loadTab copies the selected tab's commands, saved input and input visibility into the screen.
 * Tabs change by keys -3 and -4 or by touch and wrap around. paint and tick delegate to
 * previousScreen, so show must run before either.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class Navigator extends GameScreen {
   /**
    * Horizontal margin; the list width is screenWidth minus twice this.
    */
   public static int offsetX;
   private static int offsetY;
   public static Navigator instance;
   /**
    * Index 0 is always the system tab added by the constructor; the close option is never offered
    * for it.
    */
   private Vector tabs = new Vector();
   public ChatLog systemTab;
   public static TextInput inputField;
   public MenuItem closeTabCommand;
   public int currentIndex;
   private GameScreen previousScreen;
   private MenuItem backCommand;
   MenuItem closeCommand;
   private boolean showInput = true;

    public static Navigator getInstance() {
      if (instance == null) {
         instance = new Navigator();
      }

      return instance;
   }

    public final void show(GameScreen previous) {
      this.previousScreen = previous;
      GameScreen.pendingCount = 0;
      // The newest tab is selected; getInstance() here refers to the shared instance.
      getInstance().currentIndex = getInstance().tabs.size() - 1;
      this.layoutFrame();
      ListScroller.getInstance().selected = this.currentIndex;
      getInstance().loadTab();
      this.showInput = this.getTab(this.currentIndex).withTabBar;
      this.updateLayout();
      ListScroller.getInstance().setItem(this.getTab(this.currentIndex).title, this.currentIndex);
      super.onEnter();
      this.refreshIcons();
   }

   private void layoutFrame() {
      // The list is 20 px shorter under the same condition that draws the level-select background
      // in paint.
      ListScroller.getInstance().setTitle(this.getTab(this.currentIndex).title, MainGame.screenWidth - (offsetX << 1), MainGame.screenHeight - MainGame.barHeight - 10 + (LevelSelectScreen.ready && this.previousScreen != RoomScreen.instance ? -20 : 0), this.tabs.size());
      ListScroller.getInstance().top = 10;
      offsetY = 10;
   }

    /**
     * 2 returns to the previous screen and drops the reference; 10 closes the selected tab.
     */
    public final void onMenuChoice(int commandId) {
      switch(commandId) {
      case 2:
         this.previousScreen.onEnter();
         this.previousScreen = null;
         return;
      case 10:
         this.removeTab(this.getTab(this.currentIndex));
      default:
      }
   }

    public final void onCommand(int command) {
      Vector items;
      switch(command) {
      case 0:
         items = new Vector();
         // Close is offered only for tabs other than the system tab.
         if (this.currentIndex != 0) {
            items.addElement(new MenuItem(Strings.closeTabLabel, 10));
         }

         items.addElement(this.closeCommand);
         MainGame.menu.show(items, 0);
         return;
      case 1:
         // Command 1 sends through OutgoingPackets. Command 3 sends through MenuController to the
         // selected tab's channel.
         OutgoingPackets.getInstance().sendChat(inputField.getText());
         inputField.setText("");
         return;
      case 2:
         this.previousScreen.onEnter();
         this.previousScreen = null;
         return;
      case 3:
         this.sendMessage();
         return;
      case 4:
         this.previousScreen.onEnter();
         this.previousScreen = null;
         return;
      case 10:
         this.removeTab(this.getTab(this.currentIndex));
      default:
         return;
      }
   }

    public final void createCommands() {
      this.closeCommand = new MenuItem(Strings.chatCloseLabel, 2);
      this.backCommand = new MenuItem(Strings.chatBackLabel, 0);
      this.systemTab = new ChatLog(Strings.systemTabTitle, -1, null, null, false);
   }

   public Navigator() {
      this.closeTabCommand = new MenuItem(Strings.closeTabLabel, 10);
      // offsetY is overwritten to 10 whenever layoutFrame runs.
      offsetX = offsetY = Screen.depth;
      (inputField = new TextInput()).x = offsetX + 5;
      this.updateLayout();
      inputField.setVisible(true);
      inputField.layout();
      this.createCommands();
      this.systemTab.viewHeight += 20;
      this.tabs.addElement(this.systemTab);
      this.currentIndex = 0;
      this.loadTab();
   }

   public final void updateLayout() {
      if (MainGame.currentScreen == this) {
         this.layoutFrame();
         this.getTab(this.currentIndex).reset();
      }

      // Pins the field 6 px above the list bottom: top 10, height 300 and field height 30 give y
      // 274.
      inputField.y = ListScroller.getInstance().top + ListScroller.getInstance().height - inputField.height - 6;
      // The field is 10 px narrower than the list and starts 5 px in, so it is centered.
      inputField.width = MainGame.screenWidth - (offsetX << 1) - 10;
   }

   private void loadTab() {
      this.getTab(this.currentIndex).unread = false;
      this.middleItem = this.getTab(this.currentIndex).actionItem;
      this.rightCommand = this.getTab(this.currentIndex).closeItem;
      // The saved input is restored only for tabs that have a send item.
      if (this.middleItem != null) {
         inputField.setText(this.getTab(this.currentIndex).inputText);
      }

      this.showInput = this.getTab(this.currentIndex).withTabBar;
      this.getTab(this.currentIndex).reset();
      if (MainGame.currentScreen == this) {
         ListScroller.getInstance().setItem(this.getTab(this.currentIndex).title, this.currentIndex);
      }

   }

   private void sendMessage() {
      // Empty input sends nothing and leaves the tab unchanged.
      if (!inputField.getText().equals("")) {
         ChatLog tab = this.getTab(this.currentIndex);
         String text;
         // messages containing "hack" are sent as a report together with the tab's history
         if ((text = inputField.getText()).indexOf("hack") != -1) {
            tab.addText(String.valueOf(GameMidlet.player.name) + ": " + text);
            String report = String.valueOf(text) + " ";

            // The tab's lines are appended without separators after the text and one space.
            for(int i = 0; i < tab.lines.size(); ++i) {
               String line = (String)tab.lines.elementAt(i);
               report = String.valueOf(report) + line;
            }

            MenuController.getInstance().sendReport(tab.tabIndex, report);
            inputField.setText("");
         } else {
            MenuController.getInstance().sendChat(tab.tabIndex, text);
            inputField.setText("");
            tab.addText(String.valueOf(GameMidlet.player.name) + ": " + text);
         }
      }
   }

    /**
     * Returns the first tab with that channel, or null. The system tab uses channel -1.
     */
    public final ChatLog findTab(int channel) {
      for(int i = 0; i < this.tabs.size(); ++i) {
         if (((ChatLog)this.tabs.elementAt(i)).tabIndex == channel) {
            return (ChatLog)this.tabs.elementAt(i);
         }
      }

      return null;
   }

    public final ChatLog getTab(int index) {
      return (ChatLog)this.tabs.elementAt(index);
   }

    public final void paint(Graphics graphics) {
      this.previousScreen.paint(graphics);
      MainGame.drawOverlay(graphics);
      ListScroller.getInstance().draw(graphics);
      graphics.translate(offsetX, offsetY + ListScroller.titleHeight + Screen.padding);
      this.getTab(this.currentIndex).paint(graphics);
      if (this.showInput) {
         // Translation is reset to the origin because the field holds absolute coordinates.
         graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
         inputField.paint(graphics);
      }

      if (LevelSelectScreen.ready && this.previousScreen != RoomScreen.instance) {
         LevelSelectScreen.drawBackground(graphics);
      }

      super.paint(graphics);
   }

   /**
    * Saves the current input first. Wrapping is not modular: with 3 tabs, 0 minus 1 gives 2, but 0
    * plus 5 gives 0.
    */
   private void switchTab(int step) {
      this.getTab(this.currentIndex).inputText = inputField.getText();
      this.currentIndex += step;
      if (this.currentIndex < 0) {
         this.currentIndex = this.tabs.size() - 1;
      }

      if (this.currentIndex >= this.tabs.size()) {
         this.currentIndex = 0;
      }

      this.loadTab();
      this.getTab(this.currentIndex).updateScrollLimits();
      ChatLog.scrollTarget = ChatLog.maxScroll;
   }

    public final void onKey(int key) {
      if (key == -3) {
         this.switchTab(-1);
      }

      if (key == -4) {
         this.switchTab(1);
      }

      if (this.showInput) {
         inputField.onKey(key);
      }

      super.onKey(key);
   }

      public final void update() {
      super.update();
      int touched;
      // A non-zero touched index is used as the step, and the press is cleared so one touch
      // switches once.
      if (MainGame.pointerPressed && (touched = ListScroller.getInstance().findTouchedIndex()) != 0) {
         this.switchTab(touched);
         MainGame.pointerPressed = false;
      }

      this.getTab(this.currentIndex).tick();
   }

   /**
    * The left key is back (command 0, the menu) on chat tabs and close on the system tab.
    */
   public final void tick() {
      if (this.currentIndex != 0) {
         this.leftItem = this.backCommand;
      } else {
         this.leftItem = this.closeCommand;
      }

      if (this.showInput) {
         inputField.refresh();
      }

      this.previousScreen.tick();
   }

    /**
     * Removing the last tab pulls the index back; with 3 tabs and index 2, removing one leaves
     * index 1.
     */
    public final void removeTab(ChatLog tab) {
      this.tabs.removeElement(tab);
      if (this.currentIndex >= this.tabs.size()) {
         this.currentIndex = this.tabs.size() - 1;
      }

      ListScroller.getInstance().selected = this.currentIndex;
      ListScroller.getInstance().setCount(this.tabs.size());
      this.refreshIcons();
      this.loadTab();
   }

    public final void openTab(int channel, String name) {
      ChatLog tab;
      if ((tab = this.findTab(channel)) == null) {
         // New tabs carry a send item (command 3) and the field's done item, and show the
         // chat-with line.
         tab = new ChatLog(name, channel, new MenuItem(Strings.chatSendLabel, 3), inputField.createDoneItem(), true);
         this.addTab(tab);
         tab.addText(String.valueOf(Strings.chatWithPrefix) + name);
      }

      // Each tab is stored once, so this selects the found or new tab.
      for(int i = 0; i < this.tabs.size(); ++i) {
         if (this.tabs.elementAt(i) == tab) {
            this.currentIndex = i;
         }
      }

      this.loadTab();
   }

    /**
     * An answered invitation: the tab whose accept or decline runs action loses both buttons and
     * shows the answer.
     */
    public final void closeAnswer(Action action, String answer) {
      for(int i = 0; i < this.tabs.size(); ++i) {
         ChatLog tab = this.getTab(i);
         // && binds tighter than ||, so a match on either item with the action counts.
         if (tab.actionItem != null && tab.actionItem.action == action || tab.closeItem != null && tab.closeItem.action == action) {
            tab.actionItem = null;
            tab.closeItem = null;
            tab.addText(answer);
            if (i == this.currentIndex) {
               this.loadTab();
            }
         }
      }
   }

    public final void addTab(ChatLog tab) {
      this.tabs.addElement(tab);
      if (MainGame.currentScreen == this) {
         ListScroller.getInstance().setCount(this.tabs.size());
         this.refreshIcons();
      }

   }

   public final void refreshIcons() {
      // The scroller is shared with other screens and sized for these tabs only while this screen is
      // shown (show, addTab, removeTab); show marks the unread tabs again.
      if (MainGame.currentScreen != this) {
         return;
      }

      for(int i = 0; i < this.tabs.size(); ++i) {
         if (this.getTab(i).unread) {
            ListScroller.getInstance().setValue(4, i);
         } else {
            ListScroller.getInstance().setValue(0, i);
         }
      }

   }
}
