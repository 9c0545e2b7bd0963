/*
 * Shows a tile map with place markers that the user scrolls by dragging, with momentum after a
 * quick release, and selects with keys or taps. setup must run first: it stores the tiles and
 * markers, computes bounds and offsets, seeds seven drifting coins and selects marker 0. After
 * that, tick eases the scroll and moves the coins, update turns pointer and key input into scroll
 * targets and selection changes, and paint draws tiles, markers, labels and coins. The scroll
 * position, its target, its limits and the easing remainders are static, so every instance shares
 * them. onShow and snapToSelected read markers, so they need setup to have run.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class MapScreen extends GameScreen {
   public static MapScreen instance;
   private SpriteSheet tiles;
   public SpriteSheet upArrow;
   /**
    * Row-major tile indices, one byte per cell; a cell's column is its index modulo mapWidth.
    */
   private byte[] tileData;
   public Vector markers;
   private byte mapWidth;
   private byte mapHeight;
   /**
    * setup narrows its int argument to byte, so only sizes up to 127 keep their value.
    */
   private byte tileSize = 16;
   /**
    * Margins that center a map smaller than the screen; updateBounds never lets them go negative.
    */
   private int offsetX;
   private int offsetY;
   private static Image idleImage;
   private static Image selectedImage;
   public int selectedIndex;
   /**
    * targetScrollX/Y is where the easing heads, scrollX/Y is the drawn position, and velocityX/Y
    * carries the leftover sixteenths of a pixel between frames.
    */
   private static int targetScrollX;
   private static int scrollX;
   private static int velocityX;
   private static int forceX;
   private static int maxScrollX;
   private static int targetScrollY;
   private static int scrollY;
   private static int velocityY;
   private static int forceY;
   private static int maxScrollY;
   public Action pendingAction;
   /** True while the screen shows the world map of places (not a downloaded map). */
   public static boolean worldMode;
   private boolean dragging;
   public static boolean useAnimation = false;
   public static Image[] coinImages = new Image[2];
   /**
    * Each Point holds a coin's map position, and its tag is both its index into coinImages and its
    * leftward speed in pixels per frame.
    */
   private static Vector coins = new Vector();
   private static SpriteSheet animSprite;
   private MenuItem mapAction;
   /**
    * Momentum after a quick release, in tenths of a pixel per frame; updateScroll spends and
    * decays it.
    */
   private int flingY;
   private int flingX;
   private int savedScrollX;
   private int savedScrollY;
   boolean moved = false;
   private int touchStartY;
   private int touchStartX;
   private long dragStartTime;
   private long frameTime;

   public static MapScreen getInstance() {
      return instance == null ? (instance = new MapScreen()) : instance;
   }

   public final void onShow() {
      super.onShow();
      if (!MenuOpener.busy) {
         MainGame.refresh();
      }

      if (GameScreen.depth > 0) {
         Navigator.getInstance().show(MainGame.lastScreen);
      }

      if (MainGame.phase == 0) {
         MainGame.phase = 1;
      }

      this.snapToSelected();
   }

   /**
    * Each image bundle is opened, read and released before the next one is opened.
    */
   public MapScreen() {
      ImageBundle.init(Strings.ARROW_BUNDLE);
      this.upArrow = SpriteSheet.load("up", 13 * Screen.scale, 11 * Screen.scale);
      ImageBundle.releaseCurrent();
      ImageBundle.init(Strings.ICON_BUNDLE);
      idleImage = ImageBundle.loadImage("sIc");
      selectedImage = ImageBundle.loadImage("b_p");
      coinImages[0] = ImageBundle.loadImage("c0");
      coinImages[1] = ImageBundle.loadImage("c1");
      ImageBundle.releaseCurrent();
      this.leftItem = new MenuItem(Strings.LABEL_MAP, 0);
   }

   public final void onCommand(int menuItemId) {
      switch(menuItemId) {
      case 0:
         Vector items = new Vector();
         // The world map's action button is offered only in mode 0.
         if (MainGame.mode == 0) {
            items.addElement(WorldMapScreen.getInstance().actionButton);
         }

         // The ids 1 to 6 given here match the cases handled by onMenuChoice.
         items.addElement(new MenuItem(Strings.LABEL_SETTINGS, 1));
         items.addElement(new MenuItem(Strings.LABEL_TOP_UP, 2));
         items.addElement(new MenuItem(Strings.LABEL_CHANGE_PASSWORD, 3));
         items.addElement(new MenuItem(Strings.LABEL_PHONE, 4));
         items.addElement(new MenuItem(Strings.LABEL_NEWS, 5));
         items.addElement(new MenuItem(Strings.LABEL_HELP, 6));
         MainGame.menu.show(items, 0);
         return;
      case 1:
         WorldMapScreen.getInstance().onEnter();
         // Case 1 drops the animation sprite, then falls through to the plain return.
         animSprite = null;
      default:
         return;
      }
   }

   public final void onMenuChoice(int commandId) {
      switch(commandId) {
      case 1:
         MainMenu.getInstance().onEnter();
         break;
      case 2:
         MenuController.getInstance().open((byte)6, "");
         break;
      case 3:
         WorldMapScreen.getInstance().showPasswordChange();
         break;
      case 4:
         Form dialog = new Form(Strings.FORM_TITLE);
         // In MIDP, constraint 3 is PHONENUMBER, and command types 4 and 2 are OK and BACK.
         TextField nameField = new TextField(Strings.FIELD_TITLE, "", 50, 3);
         dialog.append(nameField);
         dialog.append(Strings.FORM_TEXT);
         Command okCommand = new Command(Strings.LABEL_OK, 4, 1);
         dialog.addCommand(okCommand);
         Command cancelCmd = new Command(Strings.LABEL_CANCEL, 2, 1);
         dialog.addCommand(cancelCmd);
         dialog.setCommandListener(new TextCommandListener(okCommand, nameField));
         Display.getDisplay(GameMidlet.instance).setCurrent(dialog);
         break;
      case 5:
         MenuController.getInstance().open((byte)3, (String)null);
         break;
      case 6:
         // getInstance runs first so that the singleton exists before the static help call.
         WorldMapScreen.getInstance();
         WorldMapScreen.showHelp();
      }

   }

   public final void setup(SpriteSheet tileSheet, byte[] tileData, Vector markers, byte mapWidth, int tileSize, MenuItem mapAction) {
      Effects.play((short)839);
      GameMidlet.player.paused = false;
      this.tileSize = (byte)tileSize;
      this.tiles = tileSheet;
      this.tileData = tileData;
      this.markers = markers;
      this.mapWidth = mapWidth;
      this.mapAction = mapAction;
      if (MainGame.mode == 0) {
         this.middleItem = mapAction;
      }

      // Any trailing partial row is dropped: 100 bytes at width 12 give 8 rows.
      this.mapHeight = (byte)(tileData.length / this.mapWidth);
      this.rightCommand = null;
      this.updateBounds();
      this.pendingAction = null;
      coins.removeAllElements();

      // Coins start spread across the map width: with 20 tiles of 16 px, coin 3 sits at x = 3 *
      // 320 / 10 + 50 = 146.
      for(int i = 0; i < 7; ++i) {
         coins.addElement(new Point(i * (this.mapWidth * this.tileSize) / 10 + 50, MathUtil.random(10) * (this.mapHeight * this.tileSize / 10) + 20, MathUtil.random(2)));
      }

      this.selectedIndex = 0;
      scrollX = 0;
      targetScrollX = 0;
      scrollY = 0;
      targetScrollY = 0;
      this.snapToSelected();
      if (useAnimation) {
         ImageBundle.init(Strings.ICON_BUNDLE);
         animSprite = new SpriteSheet(ImageBundle.loadImage("k"), 40 * Screen.scale, 40 * Screen.scale);
         ImageBundle.releaseCurrent();
      }

   }

   /**
    * With a 240 px screen and a map 10 tiles of 16 px wide, offsetX becomes 40 and maxScrollX
    * becomes -80, which is then set to 0 along with scrollX. The vertical margin leaves out
    * barHeight, but maxScrollY is measured against the full screenHeight.
    */
   public final void updateBounds() {
      this.offsetX = (MainGame.screenWidth - this.mapWidth * this.tileSize) / 2;
      this.offsetY = (MainGame.screenHeight - MainGame.barHeight - this.mapHeight * this.tileSize) / 2;
      if (this.offsetX < 0) {
         this.offsetX = 0;
      }

      if (this.offsetY < 0) {
         this.offsetY = 0;
      }

      maxScrollX = this.mapWidth * this.tileSize - MainGame.screenWidth;
      maxScrollY = this.mapHeight * this.tileSize - MainGame.screenHeight;
      if (maxScrollX < 0) {
         maxScrollX = scrollX = 0;
      }

      if (maxScrollY < 0) {
         maxScrollY = scrollY = 0;
      }

   }

   /** The frame's logic of the current screen (MainGame's loop): scrolling and coins. */
   public final void tick() {
      this.updateScroll();
   }

   /**
    * Each frame runs four steps in this order: apply fling momentum, stop it at an edge, ease
    * toward the target, and hard-clamp. It then moves the coins.
    */
   public final void updateScroll() {
      int i;
      Point coin;
      if (this.flingY != 0) {
         // While overscrolled, the fling loses a quarter of its value each frame and adds only a
         // twentieth, so it runs out quickly.
         if (scrollY < 0 || scrollY > maxScrollY) {
            this.flingY -= this.flingY / 4;
            scrollY += this.flingY / 20;
            if (this.flingY / 10 <= 1) {
               this.flingY = 0;
            }
         }

         // A fling of 100 moves 10 px and drops to 90, then moves 9 px and drops to 81, and so on
         // until a tenth of it rounds to zero.
         scrollY += this.flingY / 10;
         targetScrollY = scrollY;
         this.flingY -= this.flingY / 10;
         if (this.flingY / 10 == 0) {
            this.flingY = 0;
         }
      }

      if (scrollY < 0) {
         targetScrollY = 0;
         this.flingY = 0;
      } else if (scrollY > maxScrollY) {
         targetScrollY = maxScrollY;
         this.flingY = 0;
      }

      if (this.flingX != 0) {
         if (scrollX < 0 || scrollX > maxScrollX) {
            this.flingX -= this.flingX / 4;
            scrollX += this.flingX / 20;
            if (this.flingX / 10 <= 1) {
               this.flingX = 0;
            }
         }

         scrollX += this.flingX / 10;
         targetScrollX = scrollX;
         this.flingX -= this.flingX / 10;
         if (this.flingX / 10 == 0) {
            this.flingX = 0;
         }
      }

      if (scrollX < 0) {
         targetScrollX = 0;
         this.flingX = 0;
      } else if (scrollX > maxScrollX) {
         targetScrollX = maxScrollX;
         this.flingX = 0;
      }

      // Ease the scroll position toward its target.
      if (scrollY != targetScrollY) {
         // The force is four times the distance, and the view moves velocity/16 px. The low four
         // bits stay behind as a remainder, so a gap of 8 px closes by 2 px on the first frame.
         forceY = targetScrollY - scrollY << 2;
         velocityY += forceY;
         scrollY += velocityY >> 4;
         velocityY &= 15;
      }

      if (scrollX != targetScrollX) {
         forceX = targetScrollX - scrollX << 2;
         velocityX += forceX;
         scrollX += velocityX >> 4;
         velocityX &= 15;
      }

      // After easing, both position and target are forced into range on each axis, so neither can
      // stay out of bounds.
      if (scrollY < 0 || targetScrollY < 0) {
         scrollY = 0;
         targetScrollY = 0;
      }

      if (scrollY > maxScrollY || targetScrollY > maxScrollY) {
         scrollY = maxScrollY;
         targetScrollY = maxScrollY;
      }

      if (targetScrollX < 0 || scrollX < 0) {
         scrollX = 0;
         targetScrollX = 0;
      }

      if (targetScrollX > maxScrollX || scrollX > maxScrollX) {
         scrollX = maxScrollX;
         targetScrollX = maxScrollX;
      }

      for(i = 0; i < coins.size(); ++i) {
         coin = (Point)coins.elementAt(i);
         // A coin moves tag px every frame and one extra px every fifth frame.
         coin.x -= coin.tag;
         if (MainGame.frameCount % 5 == 1) {
            --coin.x;
         }

         // Once a coin is more than 50 px past the left margin, it respawns beyond the map's right
         // edge at a new row and speed.
         if (coin.x < -this.offsetX - 50) {
            coin.x = this.offsetX + MathUtil.random(4) * 50 + this.mapWidth * this.tileSize;
            coin.y = MathUtil.random(10) * (this.mapHeight * this.tileSize / 10) + 10;
            coin.tag = MathUtil.random(2);
         }
      }

   }

   public final void update() {
      this.frameTime += 1L;
      super.update();
      this.moved = false;
      // Pointer input counts only inside the view area above the bar.
      if (MainGame.hitTest(0, 0, MainGame.screenWidth, MainGame.viewHeight)) {
         int dx = MainGame.dragDeltaX();
         int dy = MainGame.dragDeltaY();
         int i;
         MapMarker slot;
         if (MainGame.pointerPressed) {
            MainGame.pointerPressed = false;

            for(i = 0; i < this.markers.size(); ++i) {
               slot = (MapMarker)this.markers.elementAt(i);
               // Each marker's hit box is 48 by 56 px (times scale), centered on its tile column
               // and rising from the top of its row. A press that hits one selects it and ends the
               // frame's input handling.
               if (MainGame.hitTest(this.offsetX + slot.column * this.tileSize + this.tileSize / 2 - 24 * Screen.scale - scrollX, this.offsetY + slot.row * this.tileSize - 56 * Screen.scale - scrollY, 48 * Screen.scale, 56 * Screen.scale)) {
                  this.selectedIndex = i;
                  return;
               }
            }
         }

         if (MainGame.pointerDown) {
            if (MainGame.frameCount % 3 == 0) {
               // The pointer position is sampled every third frame; the release code below
               // measures the fling from it.
               this.touchStartY = MainGame.pointerY;
               this.touchStartX = MainGame.pointerX;
               this.dragStartTime = this.frameTime;
            }

            // Holding the pointer cancels any fling. The first held frame records the scroll
            // position that the drag deltas are added to.
            this.flingY = this.flingX = 0;
            if (!this.dragging) {
               this.dragging = true;
               this.savedScrollX = scrollX;
               this.savedScrollY = scrollY;
            }

            targetScrollY = this.savedScrollY + dy;
            targetScrollX = this.savedScrollX + dx;
            clampScroll();
            // While dragging, the view follows the finger directly, without easing.
            scrollY = targetScrollY;
            scrollX = targetScrollX;
         }

         if (MainGame.pointerReleased) {
            // i is reused as the number of frames since the last pointer sample.
            i = (int)(this.frameTime - this.dragStartTime);
            int delta = this.touchStartY - MainGame.pointerY;
            // Only releases 1 to 9 frames after the sample fling. Moving 30 px over 3 frames gives
            // a fling of 100, or 10 px on the first frame. No fling is set while already at or
            // past an edge.
            if (i > 0 && i < 10) {
               if (targetScrollY >= 0 && targetScrollY < maxScrollY) {
                  // Distance divided by frames, times 10. A release in the sampling frame itself
                  // (0 frames) makes no fling.
                  this.flingY = delta / i * 10;
               }

               delta = this.touchStartX - MainGame.pointerX;
               if (targetScrollX >= 0 && targetScrollX < maxScrollX) {
                  this.flingX = delta / i * 10;
               }
            }

            // A release counts as a tap when it moved less than 10 px on each axis. A tap on the
            // selected marker runs mapAction; any other tap eases the view to center on the tap
            // point.
            this.dragStartTime = -1L;
            this.dragging = false;
            if (MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10) {
               slot = (MapMarker)this.markers.elementAt(this.selectedIndex);
               if (MainGame.hitTest(this.offsetX + slot.column * this.tileSize + this.tileSize / 2 - 24 * Screen.scale - scrollX, this.offsetY + slot.row * this.tileSize - 56 * Screen.scale - scrollY, 48 * Screen.scale, 56 * Screen.scale)) {
                  this.mapAction.activate();
                  return;
               }

               targetScrollX = MainGame.pointerX + scrollX - MainGame.centerX;
               targetScrollY = MainGame.pointerY + scrollY - MainGame.centerY;
               clampScroll();
            }
         }
      }

      // While pendingAction is set, it runs every frame in place of key handling. Key codes 2 and
      // 4 step the selection back, and 8 and 6 step it forward, wrapping at either end.
      if (this.pendingAction == null) {
         if (!MainGame.isKeyPressed(2) && !MainGame.isKeyPressed(4)) {
            if (MainGame.isKeyPressed(8) || MainGame.isKeyPressed(6)) {
               ++this.selectedIndex;
               if (this.selectedIndex >= this.markers.size()) {
                  this.selectedIndex = 0;
               }

               this.moved = true;
            }
         } else {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = this.markers.size() - 1;
            }

            this.moved = true;
         }
      } else {
         this.pendingAction.run();
      }

      // Only key steps set moved, so taps and drags never snap the view to the selection.
      if (this.moved) {
         this.snapToSelected();
      }

   }

   private void snapToSelected() {
      MapMarker slot = (MapMarker)this.markers.elementAt(this.selectedIndex);
      // Centers on the marker's map position, without offsetX/offsetY, and clampScroll then keeps
      // the target in range.
      targetScrollX = slot.column * this.tileSize - MainGame.screenWidth / 2;
      targetScrollY = slot.row * this.tileSize - MainGame.screenHeight / 2;
      clampScroll();
   }

   /**
    * Only the targets are clamped; the drawn position reaches them through easing in updateScroll.
    */
   private static void clampScroll() {
      if (targetScrollY < 0) {
         targetScrollY = 0;
      }

      if (targetScrollY > maxScrollY) {
         targetScrollY = maxScrollY;
      }

      if (targetScrollX < 0) {
         targetScrollX = 0;
      }

      if (targetScrollX > maxScrollX) {
         targetScrollX = maxScrollX;
      }

   }

   public final void paint(Graphics graphics) {
      this.drawMap(graphics);
      super.paint(graphics);
   }

   public final void drawMap(Graphics graphics) {
      MainGame.resetClip(graphics);
      graphics.setColor(0);
      graphics.fillRect(0, 0, MainGame.screenWidth, MainGame.screenHeight);
      graphics.translate(this.offsetX, this.offsetY);
      graphics.translate(-scrollX, -scrollY);

      int i;
      for(i = 0; i < this.tileData.length; ++i) {
         // Tile i is drawn at column i % mapWidth and row i / mapWidth.
         this.tiles.drawTile(this.tileData[i], i % this.mapWidth * this.tileSize, i / this.mapWidth * this.tileSize, 0, graphics);
      }

      for(i = 0; i < this.markers.size(); ++i) {
         MapMarker marker = (MapMarker)this.markers.elementAt(i);
         if (i == this.selectedIndex) {
            // Anchor 33 is HCENTER | BOTTOM, so pins stand on the top edge of their row.
            graphics.drawImage(selectedImage, marker.column * this.tileSize + this.tileSize / 2, marker.row * this.tileSize, 33);
            if (useAnimation) {
               animSprite.drawFrame(i, marker.column * this.tileSize + this.tileSize / 2, marker.row * this.tileSize - 12 * Screen.scale, 0, 33, graphics);
            } else {
               Effects.drawCount(graphics, marker.spriteId, marker.column * this.tileSize + this.tileSize / 2, marker.row * this.tileSize - 12 * Screen.scale, 33);
            }
         } else {
            // marker.bobFrame counts 0 to 8 and is used as a bob of 0 to 2 pixels on markers that are
            // not selected.
            graphics.drawImage(idleImage, marker.column * this.tileSize + this.tileSize / 2, marker.row * this.tileSize - marker.bobFrame / 3, 33);
            ++marker.bobFrame;
            if (marker.bobFrame >= 9) {
               marker.bobFrame = 0;
            }
         }
      }

      this.drawLabels(graphics);
      this.drawCoins(graphics);
   }

   /**
    * Each label is pulled into a window inside the visible area, so a marker off-screen keeps its
    * label at the nearest edge. A marker at y 10 with scrollY 0 has its label drawn from y 50.
    */
   private void drawLabels(Graphics graphics) {
      for(int i = 0; i < this.markers.size(); ++i) {
         MapMarker marker = (MapMarker)this.markers.elementAt(i);
         int x = marker.column * this.tileSize;
         int y = marker.row * this.tileSize;
         if (y < scrollY + 50) {
            y = scrollY + 50;
         }

         if (y > scrollY + MainGame.screenHeight - 20) {
            y = scrollY + MainGame.screenHeight - 20;
         }

         if (x < scrollX + 20) {
            x = scrollX + 20;
         }

         if (x > scrollX + MainGame.screenWidth - 47) {
            x = scrollX + MainGame.screenWidth - 47;
         }

         // Labels sit 70 px (times scale) above a selected marker and 35 px above others, and move
         // with the bob.
         MainGame.labelFont.drawLabel(graphics, marker.label, x + 10, y - (i == this.selectedIndex ? 70 * Screen.scale : 35 * Screen.scale) - marker.bobFrame / 3, 2);
      }

   }

   private void drawCoins(Graphics graphics) {
      int total = coins.size();

      for(int i = 0; i < total; ++i) {
         Point coin = (Point)coins.elementAt(i);
         // Coins are drawn only within 30 px horizontally and 20 px vertically of the visible
         // area, centered on their position (anchor 3).
         if (coin.x > scrollX - 30 && coin.x < scrollX + 30 + MainGame.screenWidth && coin.y > scrollY - 20 && coin.y < scrollY + 20 + MainGame.viewHeight) {
            graphics.drawImage(coinImages[coin.tag], coin.x, coin.y, 3);
         }
      }

   }
}
