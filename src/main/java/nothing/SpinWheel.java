/*
 * Shows a prize wheel over a parent screen. Once armed, holding key 5 (or the pointer) pulls a
 * pointer from 90 toward 270 degrees, and releasing it sends the pull to MenuController.spinWheel.
 * While spinTicks is positive, tick turns the ring and sheds sparks. When spinTicks is zero and
 * spinRequested is set, the rewards are placed and then revealed half a second apart. Command 2
 * applies the rewards through showRewards. open must run before tick or paint, since both delegate
 * to the parent screen first.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class SpinWheel extends GameScreen {

	private static SpinWheel instance;

	private Image dotImage;
	private Image ringImage;

	private Image sheenImage;
	private Image hitImage;
	private SpriteSheet particleSprite;

	private int ringRadius;
	/**
	 * Ring rotation in twentieths of a degree, kept in 0..7199, so ringAngle / 20 gives whole
	 * degrees.
	 */
	private int ringAngle;
	private int slotAngleStep;
	/**
	 * Spin speed: the ringAngle units subtracted per tick; zero means the ring is still.
	 */
	int spinTicks;
	/**
	 * Degrees from 90 (up) through 180 (left) to 270 (down); the sine is negated for screen y.
	 */
	private int pointerAngle;

	private int slotCount;
	int releaseAngle;
	private Point ringCenter;
	boolean spinRequested;
	private boolean spinning;

	/**
	 * Key 5 moves the pointer, and a release sends a spin, only while this is set; starting a
	 * reveal clears it.
	 */
	private boolean pointerArmed = false;

	private GameScreen parentScreen;
	private short parentItem;

	private MenuItem idleMenu;
	MenuItem spinMenu;
	private MenuItem resultMenu;

	Vector rewards = new Vector();

	/**
	 * Tenths of a second; the reveal and highlight timing compare against it.
	 */
	private long spinStartTime = 0;
	/**
	 * One flag per placed reward, set when its reveal time passes.
	 */
	private boolean[] rewardShown;
	private Vector particles;

	public static SpinWheel getInstance() {
		if (instance == null)
			instance = new SpinWheel();
		return instance;
	}

	public final void open(final GameScreen from, final short item) {
		parentScreen = from;
		parentItem = item;
		// Drops any key 5 hold left over from the parent screen before update reads it.
		MainGame.keyHeld[5] = false;
		super.onEnter();
	}

	public final void onCommand(final int id) {
		switch (id) {
		case 0:
			pointerArmed = true;
			break;
		// Closing returns to the parent screen, resets the three shown rewards and particles, and
		// applies the rewards to the hero.
		case 2:
			parentScreen.onEnter();
			spinning = false;
			this.leftItem = this.idleMenu;
			for (int i = 0; i < 3; ++i) {
				rewardShown[i] = false;
			}
			this.particles.removeAllElements();
			SpinWheel.showRewards(rewards, GameMidlet.player, 0);
			break;
		}
	}

	public SpinWheel() {
		ImageBundle.init(Strings.spinBundle);
		dotImage = ImageBundle.loadImage("c");
		sheenImage = ImageBundle.loadImage("sq");
		hitImage = ImageBundle.loadImage("q");
		particleSprite = SpriteSheet.load("st", 11 * Screen.scale, 11 * Screen.scale);
		ringImage = ImageBundle.loadImage("cb");
		ImageBundle.releaseCurrent();
		if (MainGame.screenWidth < 200) {
			ringRadius = 80;
		} else {
			ringRadius = 90;
		}
		// The center sits on the right edge, so paint draws only slots between 82 and 278 degrees,
		// the left half.
		ringCenter = new Point(MainGame.screenWidth, MainGame.screenHeight / 2);

		slotAngleStep = 30;
		// Twelve slots, 30 degrees apart.
		slotCount = 360 / slotAngleStep;
		idleMenu = new MenuItem(Strings.idleLabel, 0);
		spinMenu = new MenuItem(Strings.busyText, 1);
		resultMenu = new MenuItem(Strings.backLabel, 2);
		this.leftItem = idleMenu;
		pointerAngle = 90;
		rewardShown = new boolean[3];
		particles = new Vector();
	}

	/**
	 * Applies each reward to player and floats a popup for it. Type 1 is an icon at the current
	 * yOffset; types 2 to 4 are text. Starting from 0, a gold reward then an xp reward float at 20
	 * and 40.
	 */
	static void showRewards(final Vector rewards, final Creature player, int yOffset) {
		String text;
		for (int i = 0; i < rewards.size(); ++i) {
			text = "";
			final Reward reward = (Reward) rewards.elementAt(i);
			switch (reward.type) {
			case 1:
				final ItemDef def = Effects.findItemDef(reward.itemId);
				final FrameRegion region = Effects.frameRegions[def.spriteIndex];
				MainGame.showFloatIcon(
						0,
						player.x,
						player.y - 50,
						MathUtil.formatLabel(region.srcX * Screen.scale, region.srcY
								* Screen.scale, region.width * Screen.scale,
								region.height * Screen.scale, Effects.getImageSheet(
										region.imageId).image),
						yOffset);
				break;
			case 2:
				text = new StringBuffer("+").append(reward.amount)
						.append(Strings.gold).toString();
				// Gold is written through setMoney from stats[0] plus the amount. Each text reward
				// moves the next popup down 20 so they don't overlap.
				player.setMoney(player.stats[0] + reward.amount);
				yOffset += 20;
				break;
			case 3:
				text = new StringBuffer("+").append(reward.xp).append(" xp")
						.toString();
				player.setValue(player.value + reward.xp);
				yOffset += 20;
				break;
			case 4:
				text = new StringBuffer("+").append(reward.points)
						.append(Strings.points).toString();
				player.stats[2] += reward.points;
				yOffset += 20;
				break;
			}
			// Type 1 leaves text empty, so it gets only the icon.
			if (!text.equals("")) {
				MainGame.showFloatingText(text, player.x, player.y - 50,
						1, yOffset);
			}
		}

	}

	public final void tick() {
		parentScreen.tick();
		if (spinTicks > 0) {
			ringAngle -= spinTicks;
			// Wraps back into 0..7199 after crossing zero.
			if (ringAngle < 0) {
				ringAngle += 7200;
			}
			// Below speed 10 the ring stops slowing and runs until ringAngle / 20 is a multiple of
			// 30, so the slots stop on the 30-degree grid. A step under 20 can't jump the 20-unit
			// window where this holds.
			if (spinTicks < 10) {
				if (((ringAngle / 20) % 30) == 0) {
					spinTicks = 0;
				}
			} else {
				--spinTicks;
			}
			if ((MainGame.frameCount % 8) == 4) {
				final int slot = MathUtil.random(slotCount);
				int angle = (ringAngle / 20) + (slot * slotAngleStep);
				if (angle > 360) {
					angle -= 360;
				}
				int angleIndex = MathUtil.toIndex(angle);
				// cos and sin are treated as scaled by 1024 (shift by 10); y is negated because
				// screen y grows downward.
				int x = ((ringRadius * MathUtil.cos(angleIndex)) >> 10);
				int y = (-(ringRadius * MathUtil.sin(angleIndex)) >> 10);
				spawnParticles(ringCenter.x + x, ringCenter.y
						+ y);
			}
		} else if (spinRequested) {
			// Reached only after the ring stops: the requested spin turns into a timed reveal.
			spinRequested = false;
			spinning = true;
			pointerArmed = false;
			spinStartTime = System.currentTimeMillis() / 100;
			for (int i = 0; i < rewards.size(); ++i) {
				int angle = 0;
				final Reward reward = (Reward) rewards.elementAt(i);
				// 150, 180 and 210 degrees are the slots around the ring's leftmost point; a
				// fourth or later reward would also get 210.
				if (i == 0) {
					angle = 150;
				} else if (i == 1) {
					angle = 180;
				} else {
					angle = 210;
				}
				int angleIndex = MathUtil.toIndex(angle);
				int x = ((ringRadius * MathUtil.cos(angleIndex)) >> 10);
				int y = (-(ringRadius * MathUtil.sin(angleIndex)) >> 10);
				reward.x = ringCenter.x + x;
				reward.y = ringCenter.y + y;
			}
		}
		// Once all three are shown, the left command becomes resultMenu, whose id 2 is onCommand's
		// closing case.
		if (this.leftItem == spinMenu) {
			int count = 0;
			for (int i = 0; i < rewardShown.length; ++i) {
				if (rewardShown[i]) {
					++count;
				}
			}
			if (count == 3) {
				this.leftItem = resultMenu;
			}
		}
		for (int i = 0; i < particles.size(); ++i) {
			Particle p = (Particle) particles.elementAt(i);
			p.x += p.velocityX;
			// Horizontal speed loses 1 per tick until its magnitude is 1 or 0, e.g. 5, 4, 3, 2, 1,
			// then 1 stays.
			if (p.velocityX > 1 || p.velocityX < -1) {
				p.velocityX -= (p.velocityX / MathUtil.abs(p.velocityX));
			}
			p.y += p.velocityY;
			// Gravity adds 1 per tick; a spark is dropped once its age passes 20.
			p.velocityY += 1;
			p.age += 1;
			if (p.age > 20)
				particles.removeElement(p);
		}
		if (spinning) {
			for (int i = 0; i < rewards.size(); ++i) {
				if (rewardShown[i]) {
					continue;
				}
				// Reward i is revealed (i+1)*5 tenths of a second after the spin starts, i.e.
				// every 0.5 s. rewardShown has only 3 entries.
				if ((System.currentTimeMillis() / 100) - spinStartTime > ((i + 1) * 5)) {
					rewardShown[i] = true;
					final Reward reward = (Reward) rewards.elementAt(i);
					spawnParticles(reward.x, reward.y);
				}
			}
		}
	}

	/**
	 * Ten sparks at (x, y): even ones fly left, odd ones right, all upward, at integer speeds from
	 * random(80)/10 and random(70)/10.
	 */
	private void spawnParticles(int x, int y) {
		for (int i = 0; i < 10; ++i) {
			Particle particle = null;
			int axisMultiplier = 1;
			if (i % 2 == 0) {
				axisMultiplier = -1;
			}
			particle = new Particle(x, y);
			particle.age = 0;
			particle.velocityX = axisMultiplier * (MathUtil.random(80) / 10);
			particle.velocityY = -MathUtil.random(70) / 10;
			particles.addElement(particle);
		}
	}

	public final void update() {
		if (!spinning) {
			// When touchMode is 1, pointer hold and release stand in for key 5.
			if (MainGame.touchMode == 1) {
				if (MainGame.pointerDown) {
					MainGame.keyHeld[5] = true;
				}
				if (MainGame.pointerReleased) {
					MainGame.keyReleased[5] = true;
				}
			}
			// Armed and held, the pointer climbs 3 degrees per frame to 270, landing on it exactly
			// after 60 frames from 90; otherwise it eases back to 90.
			if (MainGame.keyHeld[5] && !spinRequested && pointerArmed) {
				if (pointerAngle < 270) {
					pointerAngle = pointerAngle + 3;
				}
			} else {
				if (pointerAngle > 90) {
					pointerAngle = pointerAngle - 3;
				}
			}
			// Letting go of the key (or the pointer) sends the spin.
			if (MainGame.keyReleased[5]) {
				// The pull is the angle past rest, 3 to 180; e.g. a release at 150 sends 60.
				if (pointerAngle > 90 && !spinRequested && pointerArmed) {
					this.releaseAngle = pointerAngle;
					MenuController.getInstance().spinWheel(parentItem, releaseAngle - 90);
					MainGame.popScreen();
				}
				// Cleared in every case, so each release is handled once.
				MainGame.keyReleased[5] = false;
			}
		}
		super.update();

	}

	public final void paint(final Graphics g) {
		parentScreen.paint(g);
		MainGame.drawOverlay(g);
		final int angle = ringAngle / 20;
		int slotAngle;
		int x;
		int y;
		int angleIndex;
		// The first pass draws the ring image under each visible slot; the rewards and dots go on
		// top.
		for (int slot = 0; slot < slotCount; ++slot) {
			slotAngle = (angle + ((slot) * slotAngleStep));
			if (slotAngle > 360) {
				slotAngle -= 360;
			}
			if (slotAngle >= 82 && slotAngle <= 278) {
				angleIndex = MathUtil.toIndex(slotAngle);
				x = ((ringRadius * MathUtil.cos(angleIndex)) >> 10);
				y = (-(ringRadius * MathUtil.sin(angleIndex)) >> 10);
				g.drawImage(ringImage, ringCenter.x + x,
						ringCenter.y + y, 3);
			}
		}
		if (spinning) {
			paintRewards(g);
		}
		// During a spin, each slot between 150 and 210 keeps hitImage until its reward shows, and
		// rewardIndex counts the skipped ones. At elapsed 7, the 150 slot is skipped (rewardIndex
		// becomes 1), while 180 and 210 still get hitImage, since only reward 0 is shown.
		int rewardIndex = 0;
		for (int slot = 0; slot < slotCount; ++slot) {
			slotAngle = (angle + ((slot) * slotAngleStep));
			if (slotAngle > 360) {
				slotAngle -= 360;
			}
			if (slotAngle >= 82 && slotAngle <= 278) {
				angleIndex = MathUtil.toIndex(slotAngle);
				x = ((ringRadius * MathUtil.cos(angleIndex)) >> 10);
				y = (-(ringRadius * MathUtil.sin(angleIndex)) >> 10);

				final long elapsed = (System.currentTimeMillis() / 100) - spinStartTime;
				if (!(spinning && slotAngle >= 150 && slotAngle <= 210 && (elapsed > (((rewardIndex + 1) * 5)) || elapsed <= ((((rewardIndex + 1) * 5)) - 5)))) {
					g.drawImage(hitImage, ringCenter.x + x,
							ringCenter.y + y, 3);
				} else {
					++rewardIndex;
				}
				g.drawImage(dotImage, ringCenter.x + x,
						ringCenter.y + y, 3);
			}
		}
		// The sheen is drawn twice at the center: once with its bottom-right corner there (40 =
		// RIGHT|BOTTOM), and once flipped vertically (TRANS_MIRROR_ROT180) with its top-right
		// corner there (24 = RIGHT|TOP).
		g.drawRegion(sheenImage, 0, 0, 64, 62, 0, ringCenter.x, ringCenter.y, 40);
		g.drawRegion(sheenImage, 0, 0, 64, 62, 1, ringCenter.x, ringCenter.y, 24);
		paintPointer(g);
		if (spinning || spinTicks > 0) {
			paintParticles(g);
		}
		super.paint(g);
	}

	/**
	 * The triangle's tip lies at ringRadius / 3 + 2 along pointerAngle, and its base corners lie 6
	 * px out at ±90 degrees; a 12 px disc covers the hub.
	 */
	private void paintPointer(Graphics g) {
		final int tipIndex = MathUtil.toIndex(pointerAngle);
		final int x1 = ((((ringRadius / 3) + 2) * MathUtil.cos(tipIndex)) >> 10);
		final int y1 = (-(((ringRadius / 3) + 2) * MathUtil.sin(tipIndex)) >> 10);
		int cornerAngle;
		int angleIndex;
		int x2;
		int y2;
		int x3;
		int y3;
		cornerAngle = (pointerAngle + 90);
		if (cornerAngle > 360) {
			cornerAngle -= 360;
		}
		angleIndex = MathUtil.toIndex(cornerAngle);
		x2 = (((6) * MathUtil.cos(angleIndex)) >> 10);
		y2 = (-((6) * MathUtil.sin(angleIndex)) >> 10);
		cornerAngle = (pointerAngle - 90);
		if (cornerAngle < 0) {
			cornerAngle += 360;
		}
		angleIndex = MathUtil.toIndex(cornerAngle);
		x3 = (((6) * MathUtil.cos(angleIndex)) >> 10);
		y3 = (-((6) * MathUtil.sin(angleIndex)) >> 10);
		g.setColor(0xdd0000);
		g.fillTriangle(
				ringCenter.x + x1,
				ringCenter.y + y1,
				ringCenter.x + x2,
				ringCenter.y + y2,
				ringCenter.x + x3,
				ringCenter.y + y3);
		g.fillRoundRect(ringCenter.x - 6,
				ringCenter.y - 6, 12, 12, 12, 12);
	}

	private void paintParticles(Graphics g) {
		for (int i = 0; i < particles.size(); ++i) {
			Particle p = (Particle) particles.elementAt(i);
			// Ages reach at most 20 before removal, so frames 0 to 4 are used.
			particleSprite.drawFrame((p.age / 5),
					p.x, p.y, 0, 3, g);
		}
	}

	/**
	 * Uses the same reveal test as tick, so each reward is drawn from the moment it is marked
	 * shown.
	 */
	private void paintRewards(Graphics g) {
		for (int i = 0; i < rewards.size(); ++i) {
			if ((System.currentTimeMillis() / 100) - spinStartTime > ((i + 1) * 5)) {
				String text = null;
				final Reward reward = (Reward) rewards.elementAt(i);
				switch (reward.type) {
				case 1:
					final ItemDef def = Effects.findItemDef(reward.itemId);

					def.draw(g, reward.x, reward.y,
							3);
					MainGame.font.drawText(g, reward.durationText, reward.x - 17,
							reward.y - 7, 1);
					break;
				case 2:
					MainGame.font.drawText(g, Strings.gold, reward.x, reward.y
							- (Screen.lineHeight / 2), 2);
					text = new StringBuffer().append(reward.amount).toString();
					MainGame.font.drawText(g, text, reward.x - 17,
							reward.y - 8, 1);
					break;
				case 3:
					MainGame.font.drawText(g, "xp", reward.x, reward.y
							- (Screen.lineHeight / 2), 2);
					text = new StringBuffer().append(reward.xp).toString();
					MainGame.font.drawText(g, text, reward.x - 17,
							reward.y - 8, 1);
					break;
				case 4:
					MainGame.font.drawText(g, Strings.points, reward.x, reward.y
							- (Screen.lineHeight / 2), 2);
					text = new StringBuffer().append(reward.points).toString();
					MainGame.font.drawText(g, text, reward.x - 17,
							reward.y - 8, 1);
					break;
				}
			}
		}
	}
}
