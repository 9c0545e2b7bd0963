/*
 * Worker unit placed on a 24-pixel grid around TownScreen.pondOrigin. reset runs each frame's ring
 * ripple and the occasional stun animation before delegating to WorkerUnit.reset, and paint draws
 * the ring over the sprite. The move methods pick random target points near the pond or near a
 * given point.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

public final class Cursor extends WorkerUnit {
	public static int basePondWidth = 5;

	private Point ring;
	private byte stunTimer;

	public Cursor(int index, byte typeId) {
		super(index, typeId);
		this.stunTimer = 0;
		this.leaderId = 0;
		this.lane = 1;
		this.flags = (byte)(0x4 | 0x2 | 0x1);
		this.ring = new Point(-10, 0, MathUtil.random(8));
	}

	public final void reset() {
		// The ring restarts beside the unit when its tag reaches 6 or it was never placed (x is
		// -10 from the constructor); stage 2 facing direction 0 puts it 3 pixels right, otherwise
		// 3 left.
		if (ring.tag == 6 || ring.x == -10) {
			ring.x = x + (stage == 2 && direction == 0?3:-3);
			ring.y = y + 2;
		}
		ring.tag++;
		// The tag wraps to 0 past 17*(3-stage), e.g. past 51 at stage 0 and past 17 at stage 2,
		// and is reset every frame while stunned.
		if (ring.tag > 17 * (3 - stage) || stunTimer > 0)
			ring.tag = 0;
		
		tileId = AvatarFarm.findFarmItem(typeId).frames[state][frameIndex];
		
		// A stun of 8 steps starts only while idle (state 0) and not already stunned, when
		// MathUtil.random(100) returns 2.
		if (MathUtil.random(100) == 2 && stunTimer <= 0 && state == 0 ) {
			stunTimer = 8;
		}
		
		if (stunTimer > 0) {
			// Over one stun the tile runs 2,2,2,3,3,3,4,4 and the offset runs
			// -6,-7,-8,-9,-8,-7,-6,-5; e.g. stunTimer 4 after the decrement gives 4-0=4, plus 5,
			// negated to -9.
			tileId = (byte)(2 - stunTimer / 3 + 2);
			stunTimer--;
			offset = stunTimer;
			if (offset >= 4) offset = (byte)(4 - stunTimer % 4);
			offset +=5;
			offset = (byte) -offset;
		}
		else offset = 0;
		super.reset();
	}
	public final void paint(Graphics g) {
		super.paint(g);
		if (ring.tag < 16) {
			g.setColor(Palette.colors[Layout.dayPhase]);
			// The ring is an ellipse tag wide and tag/2 high, centred on the ring point, with all
			// values multiplied by BaseSprite.screenScale.
			g.drawRoundRect((ring.x - ring.tag / 2) * BaseSprite.screenScale, (ring.y - ring.tag / 4) * BaseSprite.screenScale, ring.tag * BaseSprite.screenScale, ring.tag / 2 * BaseSprite.screenScale, ring.tag * BaseSprite.screenScale, ring.tag * BaseSprite.screenScale);
		}
	}

	public final void initPosition() {
		target = new Point();
		// Home, position and target all take the same point: a random multiple of 24 right of the
		// pond origin, and 12 plus a random multiple of 24 below it.
		homeX = x = (target.x = TownScreen.pondOrigin.x + MathUtil.random(TownScreen.pondWidth - 1) * 24);
		homeY = y = (target.y = TownScreen.pondOrigin.y + 12 + MathUtil.random(3) * 24);
	}


	public final void resetPosition() {
		target = new Point(TownScreen.pondOrigin.x + 30 + MathUtil.random(TownScreen.pondWidth - 2) * 24, TownScreen.pondOrigin.y + 12 + MathUtil.random(3) * 24);
	}

	public final void moveTo(Point target) {
		this.target = new Point(target.x - 10 + MathUtil.random(20), target.y - 10 + MathUtil.random(20));
	}

	public final boolean tryMove(int dx, int dy) {
		// State -1 and any state other than 0 or 1 stop the unit and report success; states 0 and
		// 1 switch to 1 and go on to the check.
		if (state == -1) {
			dirX = 0;
			dirY = 0;
			return true;
		}
		if (state == 0 || state == 1) {
			state = 1;
		}
		else {
			dirX = 0;
			dirY = 0;
			return true;
		}
		// When Layout.isBlocked holds at home plus the delta, each nonzero axis gets a speed-sized
		// step in its sign and false is returned; otherwise the unit stops and true is returned.
		if (Layout.isBlocked(homeX + dx, homeY + dy)) {
			if (dx != 0) {
				if (dx > 0)
					dirX = speed;
				else dirX = -speed;
			}
			if (dy != 0) {
				if (dy > 0)
					dirY = speed;
				else dirY = -speed;
			}
			return false;
		}

		dirX = 0;
		dirY = 0;
		return true;
	}



	public final Particle nextItem() {
		Particle item;
		// Picks a random particle from this lane's slot list and returns it only if
		// Layout.isBlocked holds at its position and its state is 0, else null.
		if (Layout.isBlocked((item = (Particle)TownScreen.slotItems[this.lane].elementAt(MathUtil.random(TownScreen.slotItems[this.lane].size()))).x, item.y) && item.state == 0)
		    return item;

		return null;
	}
}
