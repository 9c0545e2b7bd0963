/*
 * Shows a singleton list screen over its parent screen, or full screen when
 * LevelSelectScreen.ready. The list holds either shop entries (mode 0) or two fixed pay options
 * (mode 1, when Layout.levelId is 25). show reloads the icon and layout, resets the selection and
 * builds the soft keys. update and tick turn keys and taps into selection, confirmation and an
 * expanded account view. onCommand then acts on the chosen row. Other code fills items, and
 * updateScrollbar must run afterwards so the touch scroller matches the row count.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class TopUpScreen extends GameScreen {
   public static TopUpScreen instance = null;
   Vector items;
   /**
    * 0 lists the shop entries; 1 shows the two payOptions rows. reload sets it from
    * Layout.levelId.
    */
   private int mode = 0;
   /**
    * 1 while the account summary replaces the list; toggleMode flips it and show resets it to 0.
    */
   private int expanded = 0;
   private GameScreen parentScreen;
   private MenuItem defaultItem;
   private MenuItem napItem;
   private MenuItem backItem;
   private Image coinImage;
   private int originX;
   private int originY;
   private int width;
   private int height;
   private int rowHeight;
   /**
    * Horizontal marquee shift of the selected label, kept near or below 0 and moved by scrollDir
    * on each updateSelection.
    */
   int scrollOffset;
   private int scrollDir;
   /** The selected row of the list. */
   int selectedIndex;

   /**
    * Creates the screen on first use and returns the same instance afterwards.
    */
   public static TopUpScreen getInstance() {
      if(instance == null) {
         instance = new TopUpScreen();
      }

      return instance;
   }

   /**
    * Order matters: reload sets mode and layout before buildItems installs the soft keys and
    * onEnter activates the screen.
    */
   public final void show(GameScreen parent) {
      this.reload();
      this.expanded = 0;
      this.selectedIndex = 0;
      this.parentScreen = parent;
      this.buildItems();
      super.onEnter();
   }

   public final void reload() {
      // The coin icon is loaded once and kept until the back command clears it, so the next show
      // loads it again.
      if(this.coinImage == null) {
         ImageBundle.init(Strings.iconPackName);
         this.coinImage = ImageBundle.loadImage("coin");
         ImageBundle.releaseCurrent();
      }

      String title;
      if(Layout.levelId == 25) {
         this.mode = 1;
         title = Strings.topUpTitles[1];
      } else {
         title = Strings.topUpTitles[0];
         this.mode = 0;
      }

      this.computeLayout();
      ListScroller.getInstance().setTitle(title, this.width, this.height, 2);
      // In full-screen mode the list starts below a 25-pixel bar plus one font line and one pixel.
      if(LevelSelectScreen.ready) {
         ListScroller.getInstance().top = 25 + GameScreen.fontSize + 1;
      }

      // originY is read after the possible change above, so hit tests and painting use the
      // adjusted top.
      this.originY = ListScroller.getInstance().top;
      this.updateScrollbar();
   }

   public final void onItemChanged(int index, boolean confirmed) {
      // A confirmed tap on the row that is already selected fires the middle soft key, or the left
      // one if there is no middle key; a tap on any other row only selects it.
      if(confirmed && this.selectedIndex == index) {
         if(super.middleItem != null) {
            super.middleItem.activate();
         } else if(super.leftItem != null) {
            super.leftItem.activate();
         }
      }

      this.selectedIndex = index;
      // Keeps the touch scroller on the same row as the selection.
      MainGame.touchScroller.moveTo(index);
   }

   /**
    * Empties the list before packet -23 puts the new rows in, and measures the rows so that
    * updateScrollbar can run before show.
    */
   public final void clearItems() {
      this.items = null;
      this.selectedIndex = 0;
      this.computeLayout();
   }


   /**
    * Up and down move the selection; a tap on a row selects it, and a tap on the selected row
    * confirms it (onItemChanged). Then the marquee and the soft keys follow the selection.
    */
   public final void update() {
      // Mode 1 always has two rows; in mode 0 a null list counts as empty, so no keys or taps are
      // handled.
      int count = this.mode == 0 ? (this.items == null ? 0 : this.items.size()) : 2;
      if(this.expanded == 0 && count > 0) {
         if(MainGame.isKeyPressed(2) && this.selectedIndex > 0) {
            this.scrollOffset = 0;
            this.onItemChanged(this.selectedIndex - 1, false);
         } else if(MainGame.isKeyPressed(8) && this.selectedIndex < count - 1) {
            this.scrollOffset = 0;
            this.onItemChanged(this.selectedIndex + 1, false);
         }
         // Outside full-screen mode the rows start below the title bar and padding; in full-screen
         // mode they start at originY.
         int listTop = this.originY + (!LevelSelectScreen.ready ? ListScroller.titleHeight + Screen.padding : 0);
         if(MainGame.pointerPressed && MainGame.hitTest(this.originX, listTop, this.width, this.height - (listTop - this.originY))) {
            // Settings.lockedX is added because paint shifts the rows up by the same amount; with
            // listTop 60, rowHeight 20, lockedX 10 and pointerY 95, row is (95 - 60 + 10) / 20 =
            // 2.
            int row = (MainGame.pointerY - listTop + Settings.lockedX) / this.rowHeight;
            if(row >= 0 && row < count) {
               // Clearing the flag keeps later checks from acting on the same tap.
               MainGame.pointerPressed = false;
               this.scrollOffset = 0;
               this.onItemChanged(row, true);
            }
         }
      }
      // Runs even when the list is empty or expanded, so the marquee and soft keys are refreshed
      // every update.
      this.updateSelection();
      super.update();

   }

   public final void onCommand(int command) {
      switch(command) {
      // Back: marks the touch scroller not ready, re-enters the parent screen and drops the coin
      // image.
      case 0: {
         MainGame.touchScroller.ready = false;
         this.parentScreen.onEnter();
         this.coinImage = null;
         return;
      }
      // Commands 1 and 2 come from the left and middle soft keys. In mode 0 the selected entry's
      // price text picks the action, checked in order: the account tag, a "napthe:" marker, a
      // "ServerNap:" marker, and otherwise packet -91 carrying the entry's description.
      case 1:
      case 2:
         if(this.mode == 0) {
            ShopEntry option;
            // The user-name placeholder in the price text is replaced by the player's name, and
            // the result is shown in a confirm box.
            if((option = (ShopEntry)this.items.elementAt(this.selectedIndex)).price.indexOf(Strings.accountTag) != -1) {
               String text = MainGame.font.replace(option.price, Strings.userNamePlaceholder, ((Actor)GameMidlet.player).name);
               MainGame.showConfirm(Strings.confirmTitle, new TextAction(text));
               return;
            }

            if(option.price.indexOf("napthe:") != -1) {
               // The prefix runs from the start of the price up to and including the marker; for
               // "abc napthe:42" it is "abc napthe:". code is the price with that prefix replaced
               // by an empty string.
               String prefix = option.price.substring(0, option.price.indexOf("napthe:") + "napthe:".length());
               String code = MainGame.font.replace(option.price, prefix, "");
               TextInput[] inputs;
               (inputs = new TextInput[2])[0] = new TextInput();
               inputs[1] = new TextInput();
               // Two fields with input modes 0 and 1 go into the form with the code. The form
               // becomes the current dialog, and paint skips drawing this screen while it is.
               inputs[0].setInputMode(0);
               inputs[1].setInputMode(1);
               TeamSelectScreen.getInstance().showForm(inputs, option.name, Strings.cardFormHint, new MenuItem(Strings.submitLabel, new CardSubmitAction(this, code, inputs)));
               MainGame.currentDialog = TeamSelectScreen.getInstance();
               return;
            }

            if(option.price.indexOf("ServerNap:") != -1) {
               String prefix = option.price.substring(0, option.price.indexOf("ServerNap:") + "ServerNap:".length());
               String code = MainGame.font.replace(option.price, prefix, "");
               // The code goes to the billing stand-in first; the server hears of it only once it is paid.
               int result = Billing.serverCode(code);
               // Only a PAID result sends packet -76 with the code; every result closes the dialog
               // and shows Billing.answerText.
               if(result == Billing.PAID) {
                  BasePacketHandler writer = ServerSender.getInstance();
                  writer.beginPacket((byte)-76);
                  writer.writeString(code);
                  writer.send();
               }
               MainGame.closeDialog();
               MainGame.showMessage(Billing.answerText(result));
               return;

            }

            MainGame.closeDialog();
            BasePacketHandler menuWriter = MenuController.getInstance();
            menuWriter.beginPacket((byte)-91);
            menuWriter.writeString(option.description);
            menuWriter.send();
            return;
         }

         // In mode 1 the amount prompt opens with id 100, which is handled below as the typed
         // amount.
         MainGame.dialog.show(Strings.amountPrompt, 100, 1);
         return;
      case 100:
         // amount typed into the input dialog
         try {
            MessageScreen dialog = MainGame.dialog;
            Object empty = null;
            // Empty text returns with the dialog still open.
            if(dialog.panel.getText().equals("")) {
               return;
            }

            MainGame.showWaiting();
            // Non-numeric text throws here and is caught below, so nothing is sent and the
            // waiting box goes.
            int amount = Integer.parseInt(MainGame.dialog.panel.getText());
            // Row 0 sends flag 1 and row 1 sends 0.
            NetSender.getInstance().sendExchange(amount, this.selectedIndex == 0?1:0);
            MainGame.closeDialog();
            return;
         } catch (Exception e) {
            MainGame.hideWaiting();
            break;

         }
      default:
         break;
      }
   }

   public final void buildItems() {
      // The left key sends command 1, the middle key 2 and the right key 0 (back); updateSelection
      // later chooses which of the left and middle keys is shown.
      this.defaultItem = new MenuItem(Strings.topUpTitles[0], 1);
      super.leftItem = this.defaultItem;
      this.napItem = new MenuItem(Strings.selectLabel, 2);
      super.middleItem = this.napItem;
      this.backItem = new MenuItem(Strings.backLabel, 0);
      super.rightCommand = this.backItem;
   }

   /**
    * scrollDir starts at -1, so long labels first scroll left.
    */
   public TopUpScreen() {
      new Point(0, 1);
      this.scrollOffset = 0;
      this.scrollDir = -1;
   }

   public final void paint(Graphics graphics) {
      MainGame.clearScreen(graphics);
      // Full-screen mode draws a title bar with the account title and two player stats; otherwise
      // the parent screen is painted underneath.
      if(LevelSelectScreen.ready) {
         MainGame.clearScreen(graphics);
         Assets.drawTitleBar(graphics, Strings.accountTitle.toUpperCase(), GameMidlet.player.stats[0] + Strings.primaryUnit, GameMidlet.player.stats[2] + Strings.secondaryUnit);
      } else if(this.parentScreen != null) {
         this.parentScreen.paint(graphics);
      }

      // None of the list is drawn while the card form is the current dialog.
      if(TeamSelectScreen.instance == null || MainGame.currentDialog != TeamSelectScreen.instance) {
         if(!LevelSelectScreen.ready) {
            ListScroller.getInstance().draw(graphics);
            // Row 0 lands just below the title; the clip keeps rows inside the list area, inset 5
            // pixels on each side.
            graphics.translate(0, this.originY + ListScroller.titleHeight + Screen.padding);
            graphics.setClip(this.originX + 5, 0, this.width - 10, ListScroller.getInstance().height
 - ListScroller.titleHeight - 2 * Screen.padding);
         } else {
            graphics.translate(0, this.originY);
            graphics.setClip(this.originX + 5, 0, this.width - 10, this.height);
         }

         int lineHeight;
         if(this.expanded == 1) {
            // Splits the area into six lines and draws up to four centred lines at lineHeight / 2
            // + k * lineHeight; for example height 200, titleHeight 20 and padding 4 give (200 -
            // 20 + 8) / 6 = 31.
            lineHeight = (this.height - ListScroller.titleHeight + (Screen.padding << 1)) / 6;
            MainGame.boldFont.drawString(graphics, Strings.userNameLabel + GameMidlet.player.name, this.originX + this.width / 2, lineHeight / 2, 2);
            MainGame.boldFont.drawString(graphics, Strings.pointsLabel + GameMidlet.player.value, this.originX + this.width / 2, lineHeight / 2 + lineHeight, 2);
            MainGame.boldFont.drawString(graphics, GameMidlet.player.stats[2] + Strings.secondaryUnit, this.originX + this.width / 2, lineHeight / 2 + (lineHeight << 1), 2);
            if(GameMidlet.player.stats[1] != -1) {
               MainGame.boldFont.drawString(graphics, WorldMapScreen.getStatusText(), this.originX + this.width / 2, lineHeight / 2 + lineHeight * 3, 2);
            }
         } else {
            // Rows shift up by lockedX, the same offset the pointer hit test in update adds back.
            graphics.translate(0, -Settings.lockedX);
            if(this.mode == 0) {
               this.paintItems(graphics);
            } else {
               this.paintNapOptions(graphics);
            }
         }

         if(LevelSelectScreen.ready) {
            LevelSelectScreen.drawBackground(graphics);
         }

         super.paint(graphics);
      }
   }

   /**
    * Does nothing while items is null. At level 25 the scroller gets two rows whatever the list
    * size; otherwise 5 rows of 20 give contentHeight 100 and rowCount 5.
    */
   final void updateScrollbar() {
      if(this.items != null) {
         this.items.size();
         int contentHeight = this.items.size() * this.rowHeight;
         int rowCount = this.items.size();
         if(Layout.levelId == 25) {
            contentHeight = this.rowHeight << 1;
            rowCount = 2;
         }

         MainGame.touchScroller.configure(this.originX, this.originY + (!LevelSelectScreen.ready?ListScroller.titleHeight + Screen.padding:0), this.width, this.rowHeight, this.width, contentHeight, this.width, this.height - (ListScroller.titleHeight + 2 * Screen.padding) - Screen.padding, rowCount);
      }
   }

   /**
    * Full-screen mode is 8 pixels wider than the screen. originX centres the list on centerX, so
    * width 200 and centerX 120 give originX 20.
    */
   final void computeLayout() {
      if(LevelSelectScreen.ready) {
         this.width = MainGame.screenWidth + 8;
         this.height = MainGame.screenHeight - 25 - GameScreen.fontSize + (Screen.padding << 1);
      } else {
         this.width = PanelLayout.getInstance().panelWidth;
         this.height = PanelLayout.getInstance().panelHeight;
      }

      // Row height comes from GameScreen.rowHeight.

      this.rowHeight = GameScreen.rowHeight;
      this.originX = MainGame.centerX - this.width / 2;
   }

   private void paintNapOptions(Graphics graphics) {
      // Draws exactly two rows from Strings.payOptions, each 5 pixels down, with its text
      // vertically centred.
      for(int row = 0; row < 2; ++row) {
         // There is no highlight while selectionHidden. Only the selected row gets the marquee offset.
         if(!super.selectionHidden && row == this.selectedIndex) {
            Assets.drawSelection(graphics, this.originX + 3 * Screen.scale, row * this.rowHeight + 5, this.width - 6 * Screen.scale, this.rowHeight);
         }

         MainGame.font.drawString(graphics, Strings.payOptions[row], this.originX + 10 + (this.selectedIndex == row?this.scrollOffset:0), row * this.rowHeight + 5 + this.rowHeight / 2 - Screen.fontHeight / 2, 0);
      }

   }

   private void paintItems(Graphics graphics) {
      // iconSpace is the icon width plus 14; anchor 3 centres the icon in that column, and names
      // start at its right edge. A 16-pixel coin gives iconSpace 30, so the icon centre is at
      // originX + 15 and the text starts at originX + 30.
      int iconSpace = this.coinImage.getWidth() + 14;
      int count = this.items.size();

      int row;
      for(row = 0; row < count; ++row) {
         if(row == this.selectedIndex && !super.selectionHidden) {
            if(LevelSelectScreen.ready) {
               // Full-screen mode fills the selected row with a solid colour instead of the
               // selection frame.
               graphics.setColor(14328855);
               graphics.fillRect(this.originX, row * this.rowHeight, this.width - 3 * Screen.scale, this.rowHeight);
            } else {
               Assets.drawSelection(graphics, this.originX + 6, row * this.rowHeight, this.width - 6 * Screen.scale, this.rowHeight);
            }
         }

         graphics.drawImage(this.coinImage, this.originX + iconSpace / 2, row * this.rowHeight + this.rowHeight / 2, 3);
      }

      for(row = 0; row < count; ++row) {
         ShopEntry option = (ShopEntry)this.items.elementAt(row);
         graphics.setClip(this.originX + iconSpace - 3, Settings.lockedX, this.width - iconSpace - 2, this.height - (!LevelSelectScreen.ready?ListScroller.titleHeight + 2 * Screen.padding:0));
         MainGame.font.drawString(graphics, option.name, this.originX + iconSpace, row * this.rowHeight + this.rowHeight / 2 - Screen.fontHeight / 2, 0);
      }

   }

   /**
    * Only outside full-screen mode, keys 4 or 6, or a tap on the title bar, switch between the
    * list and the account view.
    */
   public final void tick() {
      super.tick();
      if(!LevelSelectScreen.ready) {
         if(MainGame.keyPressed[4] || MainGame.keyPressed[6]) {
            this.toggleMode();
         }

         if(MainGame.pointerPressed && MainGame.hitTest(0, ListScroller.getInstance().top, MainGame.screenWidth, ListScroller.titleHeight)) {
            MainGame.pointerPressed = false;
            this.toggleMode();
         }
      }

   }

   /**
    * Expanding drops the left soft key and uses title 2; collapsing restores title 1 or 0
    * according to mode. ListScroller gets the title and the new expanded value.
    */
   private void toggleMode() {
      String title;
      if(this.expanded == 0) {
         this.expanded = 1;
         super.leftItem = null;
         title = Strings.topUpTitles[2];
      } else {
         if(this.mode == 1) {
            title = Strings.topUpTitles[1];
         } else {
            title = Strings.topUpTitles[0];
         }

         this.expanded = 0;
      }

      ListScroller.getInstance().setItem(title, this.expanded);
   }

   public final void onSelect(int index) {
   }

   /**
    * Ticks the parent screen too, so it keeps updating underneath this one.
    */
   public final void updateSelection() {
      if(this.parentScreen != null) {
         this.parentScreen.tick();
      }

      int textWidth = 0;
      if(this.mode == 0 && this.items.size() > 0) {
         ShopEntry option = (ShopEntry)this.items.elementAt(this.selectedIndex);
         textWidth = MainGame.font.getWidth(option.name);
      } else if(this.mode == 1) {
         textWidth = MainGame.font.getWidth(Strings.payOptions[this.selectedIndex]);

      }

      // scroll long labels back and forth
      if(textWidth > this.width - 20) {
         this.scrollOffset += this.scrollDir;
         // When the label is wider than width - 20, it bounces: the direction turns right at
         // -(textWidth - (width - 30)) and left once past 0. Width 200 with text 250 moves between
         // -80 and 1.
         if(this.scrollOffset <= -(textWidth - (this.width - 30))) {
            this.scrollDir = 1;
         }

         if(this.scrollOffset > 0) {
            this.scrollDir = -1;
         }
      } else {
         this.scrollOffset = 0;
      }

      // Collapsed, the left key shows outside level 25 and the middle key at level 25; expanded,
      // neither shows. This overrides buildItems and toggleMode on every update.
      if(this.expanded == 0) {
         if(Layout.levelId != 25) {
            super.leftItem = this.defaultItem;
            super.middleItem = null;
         } else {
            super.leftItem = null;
            super.middleItem = this.napItem;
         }
      } else {
         super.leftItem = null;
         super.middleItem = null;
      }

   }
}
