/*
 * Describes one rectangle of an image sheet, stored in unscaled units, and draws it at a given
 * anchor.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

public final class FrameRegion
{

	public FrameRegion()
	{
	}

	public final void drawFrame(Graphics g, int x, int y, int anchor)
	{
		// The source rectangle is multiplied by Screen.scale, and transform 0 draws it unmirrored.
		g.drawRegion(Effects.getImageSheet(imageId).image,
				srcX * Screen.scale, srcY * Screen.scale,
				width * Screen.scale, height * Screen.scale, 0,
				x, y, anchor);
	}

	public short imageId;
	public short srcX;
	public short srcY;
	public short width;
	public short height;
	public short flags;
	/** Farm frame id (AvatarFarm.itemDefs index, packet 55) */
	public short id;
}
