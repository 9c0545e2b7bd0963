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
	/** Weather particles: depth level, frame range (splashes: life ticks), drift and age. */
	public int level, range, vx, age;
	/** Emitted particles: the effect (Effects.findEffect), the unit followed and the layer. */
	public int effectId, ownerId, layer;
	// Gem duel (GemBoard) and chip flyer (BauCuaScreen) fields: gem kind, sub-step counter, fall
	// speed or heading, turn direction, falling, life or step length, run mark, target id, turn rate.
	public int aux, velocity;
	public short gemType;
	public byte activeFlag, life;
	public boolean falling, marked;
	public short spread, turnRate;
	// Farm drop (TownScreen.dropItems, DropBehavior): item id, 1 flying / 0 lying, style, bounces
	// left, speed per frame, and the y where it lands.
	public short itemId;
	public byte state, mode, phase;
	public int velocityX, velocityY, groundY;

	public Particle() {
	}

	public Particle(int posX, int posY) {
		x = posX;
		y = posY;
	}

	/**
	 * A gem at posX, posY that rests there (its target) and is of kind gemValue.
	 */
	public Particle(int posX, int posY, int gemValue) {
		x = posX;
		y = posY;
		targetX = (short)posX;
		targetY = (short)posY;
		gemType = (short)gemValue;
	}

	/**
	 * command must be set before reset or render, or these throw NullPointerException.
	 */
	public final void reset() {
		command.run();
	}

	/**
	 * A particle with a command runs it; an emitted particle moves by its velocity and steps
	 * through the frames of its effect, then leaves its layer.
	 */
	public final void update() {
		if (command != null) {
			reset();
			return;
		}
		x += velocityX;
		y += velocityY;
		ScreenData data = Effects.findEffect(effectId);
		if (data == null || data.tiles == null || ++frame >= data.tiles.length) {
			Layout.units.removeElement(this);
			Layout.actors.removeElement(this);
			if (Layout.sparks != null) {
				Layout.sparks.removeElement(this);
			}
			if (Layout.smokes != null) {
				Layout.smokes.removeElement(this);
			}
		}
	}

	public final void render(Graphics g) {
		if (command != null) {
			command.paint(g);
			return;
		}
		ScreenData data = Effects.findEffect(effectId);
		if (data == null || data.image == null || data.tiles == null || frame >= data.tiles.length) {
			return;
		}
		ScreenTile tile = data.tiles[frame];
		for (int i = 0; i < tile.ids.length; ++i) {
			if (tile.ids[i] < 0 || tile.ids[i] >= data.players.length) {
				continue;
			}
			ScreenPlayer part = data.players[tile.ids[i]];
			g.drawRegion(data.image, part.x * Screen.scale, part.y * Screen.scale, part.width * Screen.scale, part.height * Screen.scale, 0,
					(x + tile.xs[i]) * Screen.scale, (y + tile.values[i]) * Screen.scale, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
