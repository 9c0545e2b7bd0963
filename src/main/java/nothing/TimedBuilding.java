package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * A planted building with a growth timer and an info panel for the selected plot.
 */
public final class TimedBuilding extends Actor
{
  public int buildingId;
  public int frame;
  public short timeLeft;
  public byte progressPct;
  public byte level;
  public int tileX;
  public int tileY;
  public boolean done;
  public long startTime;
  public byte stage;
  public boolean hasShieldIcon;
  public boolean hasBoostIcon;

  public final void paint(Graphics paramGraphics)
  {
    // Building id -1 means empty; a 10-pixel margin stops edge buildings from popping in.
    if ((this.buildingId != -1) && (this.x * BaseSprite.screenScale >= Camera.getInstance().viewX - 10) && (this.x * BaseSprite.screenScale <= Camera.getInstance().viewX + MainGame.screenWidth + 10))
    {
      Sprite tt = AvatarFarm.findTreeType(this.buildingId);
      tt.draw(paramGraphics, this.frame, this.x * BaseSprite.screenScale, this.y * BaseSprite.screenScale, 33);

      int k = tt.types[0] * 60 + tt.types[1] * 60;
      // No icons or panel when the timer is negative, beyond the limit, or level is 100.
      if ((this.timeLeft > k) || (this.level == 100) || (this.timeLeft < 0)) return;
      int m;
      if (this.hasBoostIcon)
      {
        paramGraphics.drawImage(TownScreen.cursorImages[1], (this.x + 5) * BaseSprite.screenScale, (this.y - 2) * BaseSprite.screenScale, 3);
      }
      if (this.hasShieldIcon)
      {
        m = 0;
        paramGraphics.drawImage(TownScreen.cursorImages[m], (this.x - 7) * BaseSprite.screenScale, this.y * BaseSprite.screenScale, 3);
      }
      // The detail panel is only drawn for the selected plot
      m = TownScreen.selectedPlot.x;
      int n = TownScreen.selectedPlot.y;
      if ((this.tileX != m) || (this.tileY != n)) return;
      int i1 = m * 24 * BaseSprite.screenScale;
      int i2 = n * 24 * BaseSprite.screenScale;
      tt.draw(paramGraphics, 7, i1 - 3, i2 - 40 * BaseSprite.screenScale, 33);
      paramGraphics.setColor(0x000001);
      paramGraphics.fillRect(i1 - 4 * BaseSprite.screenScale, i2 - 38 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 5 * BaseSprite.screenScale);
      paramGraphics.setColor(65280);
      // Green bar width is progressPct scaled to 30 units, e.g. 50 percent gives 15.
      paramGraphics.fillRect(i1 - 3 * BaseSprite.screenScale, i2 - 37 * BaseSprite.screenScale, this.progressPct * 30 / 100 * BaseSprite.screenScale, 3 * BaseSprite.screenScale);
      paramGraphics.setColor(2512938);
      paramGraphics.drawRect(i1 - 4 * BaseSprite.screenScale, i2 - 38 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 4 * BaseSprite.screenScale);
      long l1 = tt.types[0] * 60 * 60 - this.startTime;
      long l3 = tt.types[0] * 60 - this.timeLeft;
      String str = "";
      // A negative remaining time is clamped to zero so the text never shows a negative value.
      if (l1 < 0L) l1 = 0L;
      long l2 = l1 / 60L / 60L;
      long l4 = l1 / 60L % 60L;
      str = new StringBuffer(String.valueOf(str)).append(l2).append(":").append(l4).toString();
      // Once the timer passes the tree's hours in minutes, the clock text is replaced by a
      // finished label.
      if (l3 <= 0L)
      {
        str = Strings.timeUpLabel;
        if (this.level > 0)
          str = Strings.timeUpLevelLabel;
      }
      MainGame.smallFont.drawString(paramGraphics, str, i1 + 5 * BaseSprite.screenScale, i2 - 49 * BaseSprite.screenScale, 0);

      // Timer as a percentage of the tree's total minutes, e.g. 90 of 180 gives 50.
      int j = this.timeLeft * 100 / (tt.types[0] * 60);
      int i3 = 0;
      // The yellow bar is kept between 1 and 29 units while running, and set to full 30 once past
      // the limit.
      if ((i3 = j * 30 / 100) == 0) i3 = 1;
      if (i3 >= 30) i3 = 29;
      if (tt.types[0] * 60 - this.timeLeft < 0) i3 = 30;
      paramGraphics.setColor(0x000001);
      paramGraphics.fillRect(i1 - 4 * BaseSprite.screenScale, i2 - 32 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 5 * BaseSprite.screenScale);
      paramGraphics.setColor(255, 255, 0);
      paramGraphics.fillRect(i1 - 3 * BaseSprite.screenScale, i2 - 31 * BaseSprite.screenScale, i3 * BaseSprite.screenScale, 3 * BaseSprite.screenScale);
      paramGraphics.setColor(2512938);
      paramGraphics.drawRect(i1 - 4 * BaseSprite.screenScale, i2 - 32 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 4 * BaseSprite.screenScale);
      int i4 = 0;
      if (this.hasBoostIcon)
      {
        i4 = 1;
        // With a shield icon too, the boost icon moves 6 units right to leave space.
        TownScreen.mapSprite.drawFrame(1, i1 + (5 + (this.hasShieldIcon ? 6 : 0)) * BaseSprite.screenScale, i2 - 22 * BaseSprite.screenScale, 0, paramGraphics);
      }
      if (this.hasShieldIcon) TownScreen.mapSprite.drawFrame(0, i1 + (4 - i4 * 6) * BaseSprite.screenScale, i2 - 22 * BaseSprite.screenScale, 0, paramGraphics);
    }
  }
}
