/*
 * Singleton grid menu with one icon and label for each entry of Strings.menuLabels. onEnter loads
 * the images and sizes the grid from the screen. update turns taps and direction keys into a
 * selected index and a scroll target. tick eases the scroll towards that target and bounces the
 * title image, and paint draws the grid, then the bottom bar, then the base screen. The select and
 * back soft keys come back through onCommand, which opens a mode, enters the city or sends a leave
 * packet.
 */
package nothing;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.MainGame;

public final class LevelSelectScreen extends GameScreen
{
  /**
   * Created lazily by getInstance.
   */
  public static LevelSelectScreen instance;
  /**
   * Command 0; onEnter makes it the left soft key, and a tap activates it.
   */
  private MenuItem selectItem;
  /**
   * Index into Strings.menuLabels; the keys and taps keep it inside that array.
   */
  private int selected = 0;
  /**
   * startX and startY are the centre of the first cell, before scrolling.
   */
  private int startX;
  private int startY;
  /**
   * Cell width; the row pitch is cellSize + cellSize / 5, e.g. 66 for 55.
   */
  private int cellSize;
  private int columns;
  private SpriteSheet iconNormal;
  private SpriteSheet iconSelected;
  /**
   * Scroll state in pixels, clamped by update to 0..maxScroll.
   */
  private static int scrollTarget;
  private static int scrollY;
  private static int scrollVel;
  private static int scrollDelta;
  private static int maxScroll;
  private static Image menuBar;
  public static boolean ready = false;
  /** 0: maps show in WorldMapScreen; otherwise in AltMapScreen (2 while it is shown). */
  public static int displayMode;
  /** True while a server event changes the game modes offered (WorldMapScreen.showTeamSelect2). */
  public static boolean eventActive;
  public static int pendingAction = 0;
  private boolean dragging = false;
  /**
   * Title bounce: it starts 40 pixels above its rest place and drops.
   */
  private int bounceDamping = 2;
  private int bounceVel = 0;
  private int bounceY = -40;
  private int bounceDir = 1;

  public static LevelSelectScreen getInstance()
  {
    // Lazily created, and kept afterwards.
    if (instance == null) instance = new LevelSelectScreen();
    return instance;
  }

  public final void onEnter()
  {
    // Each image is loaded while its bundle is open; the current bundle is released once both icon
    // sheets are made.
    ImageBundle.init(Strings.barBundleName);
    menuBar = ImageBundle.loadImage("tileMenuBar1");
    ImageBundle.init(Strings.iconBundleName);
    SpriteSheet.load("up", 13 * Screen.scale, 11 * Screen.scale);
    try
    {
      // One frame for each label index: 40-pixel cells normally, 48-pixel cells for the selected
      // entry.
      this.iconNormal = new SpriteSheet(Image.createImage("/on/6.on"), 40, 40);
      this.iconSelected = new SpriteSheet(Image.createImage("/on/5.on"), 48, 48);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    ImageBundle.releaseCurrent();
    this.mode = 2;
    MainGame.statusBar = false;
    this.leftItem = this.selectItem;
    MainGame.prepareScreen();
    super.onEnter();
    this.startY = 90;
    this.cellSize = 55;
    if (MainGame.touchMode == 1) this.cellSize = 70;
    if (MainGame.screenWidth < 200) this.startY = (this.cellSize / 2 + 10);
    // For a 240-pixel screen and 55-pixel cells, columns = 4 and startX = (240 - 220) / 2 + 27 =
    // 37.
    this.columns = (MainGame.screenWidth / this.cellSize);
    this.startX = ((MainGame.screenWidth - this.columns * this.cellSize) / 2 + this.cellSize / 2);
    // Content height is (labels / columns + 1) rows times the row pitch, minus the visible height;
    // e.g. 10 labels in 4 columns give 3 * 66 = 198.
    maxScroll = (Strings.menuLabels.length / this.columns + 1) * (this.cellSize + this.cellSize / 5) - (MainGame.screenHeight - MainGame.barHeight - this.startY);
    if (maxScroll < 0) maxScroll = 0;
    layoutMenu();
    if (MainGame.selectionMode == 0) MainGame.selectionMode = 1;
  }

  public static void layoutMenu() {
    // footerY is the top of the bottom bar, barHeight above the canvas's bottom edge.
    MainGame.barHeight = 24 * Screen.scale;
    MainGame.screenHeight = ((Displayable)MainGame.canvas).getHeight();
    for (int i = 0; i < 3; i++)
      MainGame.footerY = (MainGame.screenHeight - MainGame.barHeight);
  }

  /**
   * Command 0 comes from selectItem, and command 1 from the back item made in the constructor.
   */
  public final void onCommand(int command) {
    switch (command)
    {
    case 0:
      switch (this.selected) {
      case 0:
      case 1:
      case 2:
      case 3:
        // Indices 0 to 3 each open menu 3, with that index stored as WorldMapScreen.pendingMode.
        int chosen = this.selected;
        // The chosen mode's state 9 joins a map instead of showing the grid.
        ready = false;
        MainGame.leaveScreen();
        MenuController.getInstance().open(3);
        WorldMapScreen.pendingMode = (byte)chosen;
        return;
      case 4:
        // Leaving the grid for the city: the server answers state 8, the city map.
        ready = false;
        MainGame.leaveScreen();
        MenuController.getInstance().enterCity();
      }
      break;
    case 1:
      MainGame.session.active = false;
      // Back marks the session inactive and sends packet -96 with no body.
      pendingAction = 1;
      BasePacketHandler handler = MenuController.getInstance();
      handler.beginPacket((byte)-96);
      handler.send();
    }
  }

  public LevelSelectScreen()
  {
    this.selectItem = new MenuItem(Strings.selectLabel, 0);
    this.rightCommand = new MenuItem(Strings.backLabel, 1);
  }

  public final void tick()
  {
    // Ease the list scroll towards its target
    if (scrollY != scrollTarget) {
      // Four times the distance is added to a velocity in sixteenths. For target 100 from 0, the
      // step is 400 / 16 = 25, so each tick covers about a quarter of the gap; only the low four
      // bits of velocity carry over.
      scrollDelta = (scrollTarget - scrollY << 2);
      scrollVel += scrollDelta;
      scrollY += scrollVel >> 4;
      scrollVel &= 15;
    }
    // A negative speed ends the bounce; tick then only scrolls.
    if (this.bounceVel < 0) return;
    this.bounceY += this.bounceDir * this.bounceVel;
    this.bounceVel += this.bounceDir * this.bounceDamping;
    if (this.bounceVel <= 0) {
      this.bounceDir = (-this.bounceDir);
    }
    // Passing y 0 turns the title back up, losing 2 * damping speed. Going up it slows by damping
    // each tick until it turns down again, so the bounces shrink, e.g. -40, -40, -38, -34, -28,
    // -20, -10, 2.
    if (this.bounceY > 0) {
      this.bounceDir = (-this.bounceDir);
      this.bounceVel -= 2 * this.bounceDamping;
    }
  }

  public final void update()
  {
    super.update();
    // A press inside the grid is consumed and selects the cell under it; scrollY is added so rows
    // map to content and not to the screen.
    if ((MainGame.pointerPressed) && (MainGame.hitTest(this.startX - this.cellSize / 2, this.startY - this.cellSize / 2, this.columns * this.cellSize, (Strings.menuLabels.length / this.columns + 1) * (this.cellSize + this.cellSize / 5))))
    {
      this.dragging = true;
      MainGame.pointerPressed = false;
      int column = (MainGame.pointerX - (this.startX - this.cellSize / 2)) / this.cellSize;
      int row = (MainGame.pointerY + scrollY - (this.startY - this.cellSize / 2)) / (this.cellSize + this.cellSize / 5);
      int index;
      // A press on an empty cell in the last row leaves the selection unchanged.
      if ((index = row * this.columns + column) < Strings.menuLabels.length)
        this.selected = index;
    }
    if ((this.dragging) && (MainGame.pointerReleased))
    {
      MainGame.pointerReleased = false;
      this.dragging = false;
      // A release close to the press point counts as a tap
      if ((MathUtil.abs(MainGame.pointerX - MainGame.touchX) < 10) && (MathUtil.abs(MainGame.pointerY - MainGame.touchY) < 10))
      {
        this.leftItem.activate();

      }
    }
    int moved = 0;
    int target;
    // Keys 2, 4, 6 and 8 move up, left, right and down; left and right step through the linear
    // index, so they cross row ends.
    if (MainGame.isKeyPressed(2))
    {
      if ((target = this.selected - this.columns) >= 0)
        this.selected = target;
      moved = 1;
    }
    else if (MainGame.isKeyPressed(4))
    {
      if (this.selected > 0)
        this.selected -= 1;
      moved = 1;
    }
    else if (MainGame.isKeyPressed(6))
    {
      // Stops at the last label, since selected + 1 must stay below length.
      if (this.selected <= Strings.menuLabels.length - 2)
        this.selected += 1;
      moved = 1;
    }
    else if (MainGame.isKeyPressed(8))
    {
      if ((target = this.selected + this.columns) < Strings.menuLabels.length)
        this.selected = target;
      moved = 1;
    }
    if (moved != 0)
    {
      // Centres the selected row in the visible area, e.g. row 3 with pitch 66 and 200 visible
      // pixels gives 198 - 100 = 98.
      scrollTarget = (this.selected / this.columns * (this.cellSize + this.cellSize / 5) - (MainGame.screenHeight - MainGame.barHeight - this.startY) / 2);
      if (scrollTarget < 0) scrollTarget = 0;
      if (scrollTarget > maxScroll) scrollTarget = maxScroll;
    }
  }

  public final void drawContent(Graphics g)
  {
    MainGame.clearScreen(g);
    // The title is drawn only on screens taller than 220 pixels, lowered by the current bounce.
    if (MainGame.screenHeight > 220) Assets.drawCentered(g, MainGame.titleImage, 33 + this.bounceY);
    g.translate(this.startX, this.startY);
    // The origin moves to the first cell and up by the scroll, so cell i is drawn at column i %
    // columns and row i / columns.
    g.translate(0, -scrollY);
    Font font = MainGame.menuFont;
    if (MainGame.language != 0) font = MainGame.altFont;
    for (int i = 0; i < Strings.menuLabels.length; i++) {
      if (i == this.selected) {
        this.iconSelected.drawFrame(i, i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5), 0, 3, g);
        // Labels sit half the icon height plus 5 pixels below the cell centre, so the selected
        // entry's larger icon pushes its label down.
        font.drawString(g, Strings.menuLabels[i], i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5) + this.iconSelected.frameHeight / 2 + 5, 2);
      } else {
        this.iconNormal.drawFrame(i, i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5), 0, 3, g);
        font.drawString(g, Strings.menuLabels[i], i % this.columns * this.cellSize, i / this.columns * (this.cellSize + this.cellSize / 5) + this.iconNormal.frameHeight / 2 + 5, 2);
      }
    }
    MainGame.drawSoftkeys(g);
  }

  public static void drawBackground(Graphics g)
  {
    // Undoes the grid's translation and clip left by drawContent, so the bar is placed in screen
    // coordinates.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, MainGame.screenWidth, MainGame.screenHeight);
    // Tiles are 12 * scale wide; one extra covers the remainder, e.g. 240 pixels at scale 1 takes
    // 21 tiles.
    for (int i = 0; i < MainGame.screenWidth / (12 * Screen.scale) + 1; i++)
      g.drawImage(menuBar, i * (12 * Screen.scale), MainGame.screenHeight - MainGame.barHeight, 0);
  }

  public final void paint(Graphics g)
  {
    drawContent(g);
    drawBackground(g);
    super.paint(g);
  }
}
