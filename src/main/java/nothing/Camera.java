package nothing;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Single shared camera that follows the player on the level map; view positions are in scaled
 * pixels.
 */
public final class Camera {

	private static Camera instance;

	public int viewX;
	public int viewY;
	public int targetX;
	public int targetY;

	private int maxX;
	private int maxY;
	public long lastTouchTime;
	private int velocityX;
	private int accelX;
	private int velocityY;
	private int accelY;
	private static int offsetX;
	private static int tileSizePx;
	public static boolean locked = false;

	public static Camera getInstance() {
		if (instance == null) {
			instance = new Camera();
		}
		return instance;
	}

	public static void setOffsetX(int value) {
		offsetX = value;
	}

	/**
	 * Recomputes the scaled tile size, the look-ahead offset, the scroll limits
	 * and the target position around the player.
	 *
	 * @param level value that decides whether a map shorter than the view is centered vertically
	 */
	public final void updateBounds(int level) {
		if (GameMidlet.player == null) {
			return;
		}
		tileSizePx = Layout.tileSize * Screen.scale;
		offsetX = MainGame.screenWidth / 10;
		// The player stays in the middle band of the view. Near the right edge the camera pins to
		// the map end.
		if (GameMidlet.player.x * Screen.scale > MainGame.centerX) {
			if (GameMidlet.player.x * Screen.scale < Layout.mapWidth * tileSizePx - MainGame.centerX - tileSizePx) {
				targetX = GameMidlet.player.x * Screen.scale - MainGame.centerX;
			}
			else {
				targetX = Layout.mapWidth * tileSizePx - MainGame.screenWidth;
				if (targetX < 0) {
					targetX = 0;
				}
			}
		}
		else {
			targetX = 0;
		}
		// A map narrower than the screen gets a negative target, which centers it.
		if (MainGame.screenWidth > Layout.mapWidth * tileSizePx) {
			targetX = -(MainGame.screenWidth - Layout.mapWidth * tileSizePx) / 2;
		}
		// Only level values 58, 59, 60 and 11 center a map that is shorter than the view.
		if (MainGame.viewHeight > Layout.mapHeight * tileSizePx && (level - 1 == 57 || level - 1 == 58 || level - 1 == 59 || level - 1 == 10)) {
			targetY = -(MainGame.viewHeight - Layout.mapHeight * tileSizePx) / 2;
		}
		else {
			targetY = Layout.mapHeight * tileSizePx - MainGame.viewHeight;
		}
		this.maxX = Layout.mapWidth * tileSizePx - MainGame.screenWidth;
		this.maxY = Layout.mapHeight * tileSizePx - MainGame.viewHeight;
		// viewY is only clamped against its maximum here, so it may stay negative.
		viewX = targetX;
		if (viewX < 0) {
			viewX = 0;
		}
		if (viewX > this.maxX) {
			viewX = this.maxX;
		}
		if (viewY > this.maxY) {
			viewY = this.maxY;
		}
		if (targetY > this.maxY) {
			targetY = this.maxY;
		}
	}

	public final void snapToTarget() {
		viewX = targetX;
		viewY = targetY;
	}

	/**
	 * When not {@link #locked}, eases the view toward the target horizontally and
	 * clamps it to the map; when locked, only clamps it. Vertically the view always
	 * eases toward the target.
	 */
	public final void animate() {
		if (!locked) {
			if (this.viewX != this.targetX) {
				// Same spring as the map screen but with a doubled distance. A distance of 16
				// moves the view 2 pixels in the first frame.
				this.velocityX = this.targetX - this.viewX << 1;
				this.accelX += this.velocityX;
				this.viewX += this.accelX >> 4;
				this.accelX &= 15;
				if (this.viewX < 0) {
					this.viewX = 0;
				}
				if (this.viewX > this.maxX) {
					this.viewX = this.maxX;
				}
			}
		}
		else {
			if (this.viewX < 0) {
				this.viewX = 0;
			}
			if (this.viewX > Layout.mapWidth * Layout.tileSize * Screen.scale - MainGame.screenWidth) {
				this.viewX = Layout.mapWidth * Layout.tileSize * Screen.scale - MainGame.screenWidth;
			}
		}
		if (this.viewY != this.targetY) {
			this.velocityY = this.targetY - this.viewY << 1;
			this.accelY += this.velocityY;
			this.viewY += this.accelY >> 4;
			this.accelY &= 15;
			if (this.viewY > this.maxY) {
				this.viewY = this.maxY;
			}
		}
	}

	public final void panTo(int x, int y) {
		this.lastTouchTime = 0L;
		this.targetX = x - MainGame.centerX;
		this.targetY = y - MainGame.centerY;
		if (this.targetX < 0) {
			this.targetX = 0;
		}
		if (this.targetX > Layout.mapWidth * tileSizePx - MainGame.screenWidth) {
			this.targetX = Layout.mapWidth * tileSizePx - MainGame.screenWidth;
		}
		if (this.targetY < 0) {
			this.targetY = 0;
		}
		if (this.targetY > Layout.mapHeight * tileSizePx - MainGame.viewHeight) {
			this.targetY = Layout.mapHeight * tileSizePx - MainGame.viewHeight;
		}
		this.clampToMap();
	}

	public final void reset() {
		this.targetY = (this.targetX = 0);
		this.viewY = (this.viewX = 0);
	}

	/**
	 * Animates the view, then moves the target so that the view leads the player
	 * in the facing direction by {@code offsetX}.
	 */
	public final void followPlayer() {
		int lookX = 0;
		this.animate();
		// wait 20 tenths of a second after the last touch
		if (System.currentTimeMillis() / 100L - this.lastTouchTime < 20L) {
			return;
		}
		// Facing 0 looks ahead to the right by offsetX; any other facing looks to the left.
		if (GameMidlet.player.facing == 0) {
			lookX = GameMidlet.player.x * Screen.scale + offsetX;
		}
		else {
			lookX = GameMidlet.player.x * Screen.scale - offsetX;
		}
		if (lookX > MainGame.centerX && lookX < tileSizePx * Layout.mapWidth - MainGame.centerX) {
			this.targetX = lookX - MainGame.centerX;
		}
		if (GameMidlet.player.y * Screen.scale <= Layout.mapHeight * tileSizePx - (MainGame.centerY - tileSizePx)) {
			this.targetY = GameMidlet.player.y * Screen.scale - (MainGame.viewHeight - (MainGame.centerY - tileSizePx));
		}
		if (GameMidlet.player.facing == Actor.FACING_LEFT) {
			if (GameMidlet.player.x * Screen.scale < MainGame.centerX) {
				this.targetX = 0;
			}
		}
		else if (GameMidlet.player.x * Screen.scale > Layout.mapWidth * tileSizePx - MainGame.centerX) {
			this.targetX = Layout.mapWidth * tileSizePx - MainGame.screenWidth;
		}
		this.clampToMap();
	}

	/**
	 * Centers the view on an axis where the map is smaller than the screen; vertically
	 * only when the selected cell flag is {@code -1} and no object is selected.
	 */
	private void clampToMap() {
		// The view is centered on both view and target, so the easing does not pull it off center.
		if (Layout.levelId >= 0 && Layout.levelId < Layout.backgroundKinds.length && Layout.backgroundKinds[Layout.levelId] == -1 && Layout.background == null && MainGame.viewHeight > Layout.mapHeight * tileSizePx) {
			this.viewY = (this.targetY = -(MainGame.viewHeight - Layout.mapHeight * tileSizePx) / 2);
		}
		if (MainGame.screenWidth > Layout.mapWidth * tileSizePx) {
			this.viewX = (this.targetX = -(MainGame.screenWidth - Layout.mapWidth * tileSizePx) / 2);
		}
	}
}
