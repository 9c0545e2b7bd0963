/*
 * Menu entry that paints itself as one icon, chosen by iconIndex, from the shared PopupMenu icon
 * sheet.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class IconItem extends MenuItem
{
	IconItem(String name, int id, int iconIndex)
	{
		super(name, id);
		this.iconIndex = iconIndex;
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		PopupMenu.iconSheet.draw(iconIndex, x, y, 0, 3, g);
	}
	
	private final int iconIndex;
}
