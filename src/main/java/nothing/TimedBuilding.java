/*
 * Crop plot actor drawn by its crop type. paint draws the crop frame, then weed and pest icons
 * while it grows. For the plot equal to TownScreen.selectedPlot it also draws a panel: the crop
 * icon, a green bar from progressPct, a countdown or time-up text, a yellow growth bar and larger
 * need icons.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class TimedBuilding extends Actor
{
  /**
   * -1 marks an empty plot, which draws nothing.
   */
  public int cropId;
  public int frame;
  public short minutesGrown;
  /**
   * 0 to 100; sets the green bar width out of 30 units.
   */
  public byte progressPct;
  public byte harvestState;
  /**
   * Tile coordinates, compared with TownScreen.selectedPlot to pick the plot with the panel.
   */
  public int tileX;
  public int tileY;
  public boolean dry;
  public long secondsGrown;
  public byte stage;
  public boolean hasPests;
  public boolean hasWeeds;

  public final void paint(Graphics g)
  {
    // Crop id -1 means empty; a 10-pixel margin stops edge buildings from popping in.
    if ((this.cropId != -1) && (this.x * BaseSprite.screenScale >= Camera.getInstance().viewX - 10) && (this.x * BaseSprite.screenScale <= Camera.getInstance().viewX + MainGame.screenWidth + 10))
    {
      Sprite treeType = AvatarFarm.findTreeType(this.cropId);
      // Anchor 33 is HCENTER plus BOTTOM, so the crop stands on its point.
      treeType.draw(g, this.frame, this.x * BaseSprite.screenScale, this.y * BaseSprite.screenScale, 33);

      // Both hour values count towards this limit, e.g. hours 2 and 1 give 180 minutes.
      int lifeMinutes = treeType.hours[0] * 60 + treeType.hours[1] * 60;
      // No icons or panel when the timer is negative, beyond the limit, or harvestState is 100.
      if ((this.minutesGrown > lifeMinutes) || (this.harvestState == 100) || (this.minutesGrown < 0)) return;
      if (this.hasWeeds)
      {
        // The weed icon sits up and to the right of the crop, and the pest icon to the left.
        g.drawImage(TownScreen.plotNeedImages[1], (this.x + 5) * BaseSprite.screenScale, (this.y - 2) * BaseSprite.screenScale, 3);
      }
      if (this.hasPests)
      {
        g.drawImage(TownScreen.plotNeedImages[0], (this.x - 7) * BaseSprite.screenScale, this.y * BaseSprite.screenScale, 3);
      }
      // The detail panel is only drawn for the selected plot
      int plotX = TownScreen.selectedPlot.x;
      int plotY = TownScreen.selectedPlot.y;
      if ((this.tileX != plotX) || (this.tileY != plotY)) return;
      // Tile to screen: 24 units per tile times screenScale.
      int panelX = plotX * 24 * BaseSprite.screenScale;
      int panelY = plotY * 24 * BaseSprite.screenScale;
      treeType.draw(g, 7, panelX - 3, panelY - 40 * BaseSprite.screenScale, 33);
      g.setColor(0x000001);
      // A black 31-by-5 box, then a green fill one unit inside it, e.g. 50 percent gives 50 * 30 /
      // 100 = 15 units, then an outline.
      g.fillRect(panelX - 4 * BaseSprite.screenScale, panelY - 38 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 5 * BaseSprite.screenScale);
      g.setColor(65280);
      g.fillRect(panelX - 3 * BaseSprite.screenScale, panelY - 37 * BaseSprite.screenScale, this.progressPct * 30 / 100 * BaseSprite.screenScale, 3 * BaseSprite.screenScale);
      g.setColor(2512938);
      g.drawRect(panelX - 4 * BaseSprite.screenScale, panelY - 38 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 4 * BaseSprite.screenScale);
      // The countdown uses hours[0] only, e.g. 2 hours with 3000 seconds grown leaves 4200
      // seconds, shown as 1:10.
      long secondsLeft = treeType.hours[0] * 60 * 60 - this.secondsGrown;
      long minutesLeft = treeType.hours[0] * 60 - this.minutesGrown;
      String text = "";
      if (secondsLeft < 0L) secondsLeft = 0L;
      long hours = secondsLeft / 60L / 60L;
      long minutes = secondsLeft / 60L % 60L;
      text = new StringBuffer(String.valueOf(text)).append(hours).append(":").append(minutes).toString();
      // The time-up label is chosen from minutes, not seconds; a positive harvestState picks the
      // other label.
      if (minutesLeft <= 0L)
      {
        text = Strings.timeUpLabel;
        if (this.harvestState > 0)
          text = Strings.timeUpLevelLabel;
      }
      MainGame.smallFont.drawString(g, text, panelX + 5 * BaseSprite.screenScale, panelY - 49 * BaseSprite.screenScale, 0);

      // E.g. 90 minutes of 120 gives 75 percent and a 22-unit bar. It is kept between 1 and 29
      // while growing and reaches 30 only once the growth time has passed.
      int grownPct = this.minutesGrown * 100 / (treeType.hours[0] * 60);
      int barWidth = 0;
      if ((barWidth = grownPct * 30 / 100) == 0) barWidth = 1;
      if (barWidth >= 30) barWidth = 29;
      if (treeType.hours[0] * 60 - this.minutesGrown < 0) barWidth = 30;
      g.setColor(0x000001);
      g.fillRect(panelX - 4 * BaseSprite.screenScale, panelY - 32 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 5 * BaseSprite.screenScale);
      g.setColor(255, 255, 0);
      g.fillRect(panelX - 3 * BaseSprite.screenScale, panelY - 31 * BaseSprite.screenScale, barWidth * BaseSprite.screenScale, 3 * BaseSprite.screenScale);
      g.setColor(2512938);
      g.drawRect(panelX - 4 * BaseSprite.screenScale, panelY - 32 * BaseSprite.screenScale, 31 * BaseSprite.screenScale, 4 * BaseSprite.screenScale);
      // With a weed icon drawn, the pest icon moves 6 units left, from 4 to -2.
      int shift = 0;
      if (this.hasWeeds)
      {
        shift = 1;
        // With a pest icon too, the weed icon moves 6 units right to leave space.
        TownScreen.plotNeedSprite.drawFrame(1, panelX + (5 + (this.hasPests ? 6 : 0)) * BaseSprite.screenScale, panelY - 22 * BaseSprite.screenScale, 0, g);
      }
      if (this.hasPests) TownScreen.plotNeedSprite.drawFrame(0, panelX + (4 - shift * 6) * BaseSprite.screenScale, panelY - 22 * BaseSprite.screenScale, 0, g);
    }
  }
}
