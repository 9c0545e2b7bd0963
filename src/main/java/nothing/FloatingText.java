/*
 * Plain data for one piece of floating text: a position, colour and either a signed number shown
 * with an icon or a styled string without one.
 */
package nothing;

import javax.microedition.lcdui.Image;

public final class FloatingText
{

	public FloatingText(int x, int y, int value, Image icon, int color)
	{
		text = "";
		textOnly = false;
		style = -1;
		this.color = color;
		iconIndex = -1;
		this.x = x;
		this.y = y;
		// Builds the shown number: 5 becomes "+5", -3 keeps its own minus as "-3", and 0 leaves
		// the text empty.
		if(value > 0)
			text = "+";
		text = new StringBuffer(String.valueOf(text)).append(value).toString();
		if(value == 0)
			text = "";
		this.icon = icon;
		textOnly = false;
		style = -1;
	}

	public FloatingText(int x, int y, String text, int textStyle, int color)
	{
		this.text = "";
		textOnly = false;
		style = -1;
		this.color = color;
		this.iconIndex = -1;
		this.x = x;
		this.y = y;
		this.text = text;
		lifetime = 0;
		textOnly = true;
		style = (byte)textStyle;
	}

	public int x;
	public int y;
	public String text = "";
	public byte style;
	public Image icon;
	public int lifetime;
	public byte iconIndex;
	public int color;
	public boolean textOnly;
}
