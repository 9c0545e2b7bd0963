package nothing;

import javax.microedition.lcdui.Graphics;

public final class Particle extends BaseSprite {

	public int frame;
	public int startX, startY;
	public int speed = 0;
	public int timer;
	public byte direction = 0;
	public Command2 command;
	public short hp;
	public boolean visible, flipped;
	public int spriteIndex;
	public short targetX, targetY, targetZ;

	public Particle() {
	}

	public Particle(int posX, int posY) {
		x = posX;
		y = posY;
	}

	/**
	 * posX goes into targetY and posY into targetX. All three narrow to short, so values outside
	 * -32768..32767 wrap.
	 */
	public Particle(int posX, int posY, int hpValue) {
		x = posX;
		y = posY;
		targetY = (short)posX;
		targetX = (short)posY;
		hp = (short)hpValue;
	}

	/**
	 * command must be set before reset or render, or these throw NullPointerException.
	 */
	public final void reset() {
		command.run();
	}

	public final void render(Graphics g) {
		command.paint(g);
	}
}
