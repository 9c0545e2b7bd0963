/*
 * Map tile actor at x,y on layer z that draws the sprite of its template. paint takes the record
 * from Layout.findTemplate when fromUnits is set and from Effects.findTileRecord otherwise. Tiles
 * from units, and all tiles on levels 68, 69 and 70, draw a whole sprite image; the rest draw one
 * frame region of a shared sheet. Either way the tile is skipped when it lies outside the camera
 * view, and direction is passed as the drawRegion transform. update does nothing.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class MapTile extends Actor
{
  public short variant;
  public short templateId;
  public byte direction;
  public boolean fromUnits;

  public MapTile()
  {
    this.fromUnits = false;
  }

  /**
   * level is stored in z as a byte, and variant as a short.
   */
  public MapTile(int level, int x, int y, int variant, short templateId)
  {
    this.fromUnits = false;
    this.z = ((byte)level);
    this.x = x;
    this.y = y;
    this.variant = ((short)variant);
    this.templateId = templateId;
  }

  public final void paint(Graphics g)
  {
    Record record;
    if (this.fromUnits)
      record = Layout.findTemplate(this.templateId);
    else
      record = Effects.findTileRecord(this.templateId);
    // Positions are world units times BaseSprite.screenScale, compared with the camera view in
    // screen pixels.
    if ((this.fromUnits) || ((Layout.levelId == 68) || (Layout.levelId == 69) || (Layout.levelId == 70)))
    {
      // Whole image, culled against the camera view
      short spriteId = record.spriteId;
      int drawX = (this.x + record.offsetX) * BaseSprite.screenScale;
      int drawY = (this.y + record.offsetY) * BaseSprite.screenScale;
      SpriteImage image = Effects.getImage(spriteId);
      if ((drawX + image.width < Camera.getInstance().viewX) || (drawX > Camera.getInstance().viewX + MainGame.screenWidth) || (drawY + image.height < Camera.getInstance().viewY) || (drawY > Camera.getInstance().viewY + MainGame.screenHeight)) return;
      // State -1 skips the draw; the culling above still used the image's size.
      if (image.state == -1) return;
      // Anchor 0 places the image's top-left corner at drawX,drawY.
      g.drawRegion(image.image, 0, 0, image.width, image.height, this.direction, drawX, drawY, 0);
    } else {
      // Region of a shared sprite sheet
      FrameRegion frame = Effects.frameRegions[record.spriteId];
      // These checks allow one frame's size on both sides of the tile, so a frame just outside the
      // view is still drawn.
      if ((record.offsetX + this.x + frame.width) * BaseSprite.screenScale < Camera.getInstance().viewX) return;
      if ((this.x + record.offsetX - frame.width) * BaseSprite.screenScale > Camera.getInstance().viewX + MainGame.screenWidth) return;
      if ((this.y + record.offsetY + frame.height) * BaseSprite.screenScale < Camera.getInstance().viewY) return;
      if ((this.y + record.offsetY - frame.height) * BaseSprite.screenScale > Camera.getInstance().viewY + MainGame.screenHeight) return;
      int drawX = (this.x + record.offsetX) * BaseSprite.screenScale;
      int drawY = (this.y + record.offsetY) * BaseSprite.screenScale;
      // Source coordinates in the frame table are multiplied by Screen.scale before the sheet is
      // cut.
      g.drawRegion(Effects.getImageSheet(frame.imageId).image, frame.srcX * Screen.scale, frame.srcY * Screen.scale, frame.width * Screen.scale, frame.height * Screen.scale, this.direction, drawX, drawY, 0);
    }
  }

  public final void update()
  {
  }
}
