/*
 * Holds the current map in static state: a tile graphic id per cell (tiles), a tile type per cell
 * (tileTypes), and y-sorted lists of units, actors and particles. loadLevel reads a level's bytes,
 * picks the map height for that level and calls parseLevel, which turns graphic ids into types,
 * spawns sprites and labels, and places the player at the entry tiles; rebuildLevel does the same
 * for a map drawn with a downloaded tileset. Each frame, update advances route following, sprites,
 * birds, emitters and target selection, and renderWorld, renderMap and renderUnits draw sky, tiles
 * and sprites back to front. The no-argument onTap turns touch input into a camera drag or a
 * breadth-first route over the grid, and onTap(x, y) acts on the tile type reached. The search
 * buffers are sized in parseLevel, so a level must be loaded before a touch route can be planned.
 */
package nothing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Most state is static, so one map is current at a time; the instance fields hold the path-search
 * buffers, route offsets and the cursors of the draw merge.
 */
public final class Layout extends World
{
	/**
	 * Sky birds in world pixels; update moves each one left by one per frame and respawns it to
	 * the right of the view. initBirds leaves this null at night.
	 */
	private Point[]		birds;
	/**
	 * Indexed by dayPhase: entry 0 by day, entry 1 at night. Used for backgroundColor and for the
	 * top band of the composed background.
	 */
	private static int[]	dayColors			= { 6143735, 21 };
	private static int[]	dotColors			= { 15853390, 15006199, 8183509, 12254198 };
	/**
	 * The phase the tileset and background were last built for. -1 forces a rebuild on the next
	 * loadLevel; rebuildLevel sets it back to -1.
	 */
	public static int		lastDayPhase		= -1;
	/**
	 * The background kind last composed, so loadLevel rebuilds the image only when the kind or the
	 * phase changes.
	 */
	private static int	lastBackgroundKind		= -1;
	/**
	 * -1 for levels read from file. loadTileSheet sets it, and while it is not -1, addMover and
	 * addEntity add nothing and parseLevel places the player by levelOverride.
	 */
	public static int		loadedKind			= -1;
	private static SlideBanner	banner					= new SlideBanner();
	/**
	 * Zero-based level id, the loadLevel index minus one; -1 before the first load. parseLevel
	 * turns 24 into 53 when the town shown is not the player's own.
	 */
	public static int		levelId			= -1;
	/**
	 * -1 when no weather is set.
	 */
	public static byte		weather	= -1;


	/** Map objects, kept sorted by y. */
	public static Vector actors = new Vector();
	/**
	 * Set by rebuildLevel when a kind-14 tile appears; it lets parseLevel number graphic-69 tiles
	 * on levels other than 10 and 19. loadLevel clears it.
	 */
	public static boolean hasHiddenTile;
	/**
	 * Records searched by id in findTemplate; rebuildLevel uses them with spawnList to stamp
	 * object footprints.
	 */
	public static Vector templates;
	/**
	 * MapTile spawns that rebuildLevel stamps into tileTypes and adds as actors, keeping each
	 * one's state.
	 */
	public static Vector spawnList;

	/** Units on the map, kept sorted by y. */
	public static Vector units = new Vector();
	/**
	 * Set once in the constructor from MathUtil.random(3); while it is 0, spawnParticles adds no
	 * sky dots.
	 */
	private static int spawnRoll	= 0;
	private static Vector	skyDots				= new Vector();
	/**
	 * Particles of emitter layer 3, created on demand, updated in update and drawn only by
	 * drawSmokes; clearEntities sets it to null.
	 */
	public static Vector	smokes;
	/**
	 * EmitterSpec entries handled by update; a spec is removed when its owner is gone or its
	 * maxCount is reached.
	 */
	public static Vector	emitters;
	/**
	 * Sky images drawn in renderMap with parallax; each Point's tag picks the image passed to
	 * Effects.drawImage.
	 */
	public static Vector	decorations;

	/** Level tileset -- terrain atlas sheet. */
	public static SpriteSheet tileSheet;

	/** Sky background image. */
	public static Image background;
	/**
	 * Loaded only when touch is enabled. Its presence gates both the destination marker animation
	 * in update and its drawing in renderMap.
	 */
	private static SpriteSheet	focusFrame;
	/**
	 * Counts 0 to 5 once per update; renderUnits subtracts animFrame / 2 so the target marker bobs
	 * by up to 2 pixels.
	 */
	private static int	animFrame		= 0;

	/** Selection range in tiles. */
	private static int	selectRange		= 3;

	/**
	 * 0 by day, 1 at night; loadLevel sets it from the local hour, with 6 to 17 counted as day.
	 */
	public static byte dayPhase = 0;

	/**
	 * Derived in parseLevel from the level's byte count divided by mapHeight.
	 */
	public static short	mapWidth;
	public static short	mapHeight;
	/**
	 * Search grid of the touch route, indexed [column][row]; sized by parseLevel only when touch
	 * is enabled.
	 */
	private boolean[][] closed;
	/**
	 * Breadth-first queue of cells packed as (row << 8) + column, so a column must fit in the low
	 * 8 bits.
	 */
	private short[] queue;
	/**
	 * parents[k] is the packed cell from which queue[k] was reached, so a cell's parent sits in
	 * the same slot as the cell.
	 */
	private short[] parents;
	/**
	 * Route cells from the goal back to the start; pathLength points at the next entry and counts
	 * down toward 0 as update consumes waypoints.
	 */
	private short[] path;
	/**
	 * Tapped point in world pixels, i.e. screen pixels plus the camera view. Its tag is an
	 * animation counter from 0 to 5 for the destination marker.
	 */
	private static Point destination;
	private static int pathLength = 0;
	/**
	 * Next unit in the renderUnits merge, or scratchUnit when the unit list is used up.
	 */
	private BaseSprite nextUnit;
	/**
	 * Sentinel with y of 10000 that stands in for a used-up list in renderUnits, so that list is
	 * not chosen while real sprites remain above it.
	 */
	private Actor scratchUnit;
	private Entity scratchPoint;

	/**
	 * One type per cell, row-major at row * mapWidth + column. isWalkableAt accepts only 80 and 51
	 * (and 92 while following a route); 88 is the default for cells with no other type.
	 */
	public static byte[] tileTypes;
	/** What a seat taken by an avatar (type 90) was before: 80 for 92, 97 for 54, else 79. */
	public static byte[] tileVariants;
	/**
	 * Indexed by levelId. -1 means no background; any other value is the kind whose image, with
	 * the day phase appended to its name, is drawn into the background.
	 */
	public static byte[] backgroundKinds	= { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, -1, 1, 3, 3, 3, 3, 3, 2, -1, -1, -1, 0, 0, -1, 2, 2 };

	public static int backgroundColor;

	/**
	 * Loaded once in the constructor from the game image bundle.
	 */
	public static Image shadowImage;
	/**
	 * Player position saved when a tile of type 72 to 75 is used, next to
	 * WorldMapScreen.lastIndex.
	 */
	public static int returnX;
	public static int returnY;

	/** Camera position when a drag started. */
	private static int cameraX;
	private static int cameraY;
	/**
	 * Set on a press over the map and cleared on release, so a release only counts as a tap when
	 * this code saw the press.
	 */
	private boolean wasPressed;
	/**
	 * -1 when no route is shown; otherwise Actor.FACING_LEFT or 0, passed as the transform when
	 * drawing the destination marker.
	 */
	private static int moveDirection = -1;
	/**
	 * Player position inside its tile when a route starts, in map units; added to every waypoint
	 * so the player keeps that offset while walking.
	 */
	private int		offsetX;
	private int		offsetY;
	public static Command2 exitCommand;

	/** Currently selected unit. */
	public static BaseSprite	target;
	/**
	 * Next actor in the renderUnits merge, or scratchPoint when the actor list is used up.
	 */
	private BaseSprite nextActor;
	private BaseSprite nextEffect;
	/**
	 * Particles of emitter layer 2; renderMap draws them over the sky, and only when the level has
	 * a background.
	 */
	public static Vector sparks;
	/**
	 * Merge cursors into units, actors and particles; reset at the start of each renderUnits call.
	 */
	private int unitDrawIndex;
	private int actorDrawIndex;
	/**
	 * Tile type used to place the player when loadedKind is not -1; parseLevel copies
	 * requestedLevel into it.
	 */
	public static int levelOverride = 0;
	private int effectDrawIndex;
	/**
	 * Set to the type of a tapped page tile (30 to 50); parseLevel copies it into levelOverride
	 * once it is not -1.
	 */
	public static int requestedLevel = -1;
	/** Cleared when the game is reset: the map is not drawn until the next level load. */
	public boolean visible = true;
	/** Cleared when the connection is lost: the scene stops updating until the next level load. */
	public boolean active = true;

	public Layout()
	{
		// Sentinels for renderUnits: scratchUnit's y is set to 10000 before each merge, and
		// scratchPoint is built at y 10000.
		this.scratchUnit = new Actor();
		this.scratchPoint = new Entity(10000, 10000);
		new Particle(10000, 10000);

		Layout.exitCommand = new Command2(CommandType.labelExit, new ExitAction());
		// Rolled once per Layout, so sky dots stay enabled or disabled for every level shown by
		// this instance.
		Layout.spawnRoll = MathUtil.random(3);
		// Map units per tile. A tile is tileSize * Dimensions.scale screen pixels, e.g. 48 at
		// scale 2.
		Layout.tileSize = 24;
		// ImageBundle.init must precede the loadImage calls, and releaseCurrent closes the bundle
		// after the last one.
		ImageBundle.init(CommandType.gameImagesPath);
		WorldMapScreen.targetMarker = ImageBundle.loadImage("den");
		Layout.shadowImage = ImageBundle.loadImage("s0");
		Creature.iconSheet = SpriteSheet.load("badge", 8 * Screen.scale, 8 * Screen.scale);
		WorldMapScreen.stakeSheet = SpriteSheet.load("stake", 16, 16);
		WorldMapScreen.barImage = ImageBundle.loadImage("bar");

		// destination exists only when touch is enabled; update checks it for null before using
		// it.
		if (MainGame.touchEnabled)
		{
			Layout.focusFrame = new SpriteSheet(ImageBundle.loadImage("focus"), 21 * Dimensions.scale, 15 * Dimensions.scale);
			destination = new Point();
		}

		ImageBundle.releaseCurrent();
	}

	public final void onTap()
	{
		// Runs only when the Hud is not the current screen and touch is on; an open menu, dialog
		// or overlay swallows the input.
		if (Hud.getInstance() != MainGame.currentScreen && MainGame.touchEnabled )
		{
			if (MainGame.menu.active || MainGame.currentDialog != null || MainGame.overlay != null)
			{
				return;
			}

			if (MainGame.hitTest(0, 0, MainGame.screenWidth , MainGame.screenHeight ))
			{
				final int dx = MainGame.dragDeltaX();
				final int dy = MainGame.dragDeltaY();

				// On press, remember where the camera view was, so a drag moves the view relative
				// to where the gesture began.
				if (MainGame.pointerPressed)
				{
					MainGame.pointerPressed = false;
					Layout.cameraX = Camera.getInstance().viewX;
					Layout.cameraY = Camera.getInstance().viewY;
					wasPressed = true;
				}

				// A drag past 20 pixels on either axis pans: the camera target becomes the start
				// view plus the drag delta. lastTouchTime is kept in tenths of a second.
				if (MainGame.pointerDragged && (MathUtil.abs(dx) > 20 || MathUtil.abs(dy) > 20))
				{
					Camera.getInstance().targetX = Layout.cameraX + dx;
					Camera.getInstance().targetY = Layout.cameraY + dy;
					Camera.getInstance().panTo(Camera.getInstance().targetX + MainGame.centerX, Camera.getInstance().targetY + MainGame.centerY);
					Camera.getInstance().lastTouchTime = System.currentTimeMillis() / 100;
				}

				if (MainGame.pointerReleased && wasPressed)
				{
					wasPressed = false;

					// Only a release within 10 pixels on both axes counts as a tap; a movement
					// between 10 and 20 pixels neither pans nor taps.
					if (MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10)
					{
						destination.x = MainGame.pointerX + Camera.getInstance().viewX;
						destination.y = MainGame.pointerY + Camera.getInstance().viewY;

						// A tap above the map is clamped to row 0 rather than dropped.
						if (destination.y < 0)
						{
							destination.y = 0;
						}

						byte tileType = 88;
						// Pixels per tile. Example at scale 2: tileDivisor is 48, so a tap at
						// world pixel (100, 60) lands in column 2, row 1, at index mapWidth + 2.
						int tileDivisor = Layout.tileSize * Dimensions.scale;

						if ((destination.y / tileDivisor) * Layout.mapWidth + destination.x / tileDivisor >= 0 && (destination.y / tileDivisor) * Layout.mapWidth + destination.x / tileDivisor < Layout.tileTypes.length)
						{
							tileType = Layout.tileTypes[(destination.y / tileDivisor) * Layout.mapWidth + destination.x / tileDivisor];
						}

						// A walk starts only on type 80, an isWalkableTile or isInteractiveTile type,
						// or anywhere on level 24. A tap outside the map keeps the default 88,
						// which none of these accept.
						if (tileType == 80 || Layout.levelId == 24 || isWalkableTile(tileType) || isInteractiveTile(tileType) )
						{
							destination.tag = 0;

							// A route starts only when the player is idle (0) or already following
							// one (-5); -5 is the route state that update looks for.
							if (GameMidlet.player.action == 0 || GameMidlet.player.action == -5)
							{
								// The target is set to the current position so update finds the
								// player already arrived on the next frame and takes the first
								// waypoint at once.
								GameMidlet.player.action = -5;
								GameMidlet.player.targetId = -1;
								GameMidlet.player.targetX = GameMidlet.player.x;
								GameMidlet.player.targetY = GameMidlet.player.y;
								this.offsetX = GameMidlet.player.x % Layout.tileSize;
								this.offsetY = GameMidlet.player.y % Layout.tileSize;

								// Compares the player's x in map units with the tap converted to
								// map units, to pick the marker's facing.
								if (GameMidlet.player.x > (destination.x) / Dimensions.scale)
								{
									Layout.moveDirection = Actor.FACING_LEFT;
								}
								else
								{
									Layout.moveDirection = 0;
								}

								final int tilePixels;
								// A tap inside the player's own tile needs no search: the target
								// is the tile origin plus half the pixel offset in the tile. At
								// scale 2, a tap at x 100 gives 48 + 4 / 2 = 50 map units.
								if (GameMidlet.player.x / tileSize == (destination.x) / (tilePixels = Layout.tileSize * Dimensions.scale) && GameMidlet.player.y / tileSize == (destination.y) / tilePixels)
								{
									GameMidlet.player.setTarget((destination.x) / tilePixels * Layout.tileSize + destination.x % tilePixels / 2, (destination.y) / tilePixels * Layout.tileSize + destination.y % tilePixels / 2);
								}
								else
								{
									// Breadth-first search over tile cells, coordinates packed as (row << 8) + column.
									final int startColumn = GameMidlet.player.x / Layout.tileSize;
									final int startRow = GameMidlet.player.y / Layout.tileSize;
									final int goalColumn = destination.x / tilePixels;
									final int goalRow = destination.y / tilePixels;
									final int[] columnSteps = {0, -1, 1, 0};
									final int[] rowSteps = {-1, 0, 0, 1};
									boolean found = false;
									int head = 0;
									int tail = 1;
									// closed is indexed [column][row]. Cells of type 80 or an
									// isWalkableTile type start false and are the only cells the
									// search enters; every other cell starts true. A cell turns
									// true once it is queued, so true means not enterable or
									// already visited.
									for (int cell = 0; cell < this.closed.length * this.closed[0].length; ++cell)
									{
										this.queue[cell] = 0;
										this.parents[cell] = 0;
										this.path[cell] = 0;

										if (Layout.tileTypes[cell] == 80 || isWalkableTile(Layout.tileTypes[cell]) )
										{
											this.closed[cell % Layout.mapWidth][cell / Layout.mapWidth] = false;
										}
										else
										{
											this.closed[cell % Layout.mapWidth][cell / Layout.mapWidth] = true;
										}
									}

									// Opening the goal cell when it is interactive lets a route
									// end on a door, shop or sign while every other interactive
									// cell stays closed.
									if (isInteractiveTile(tileAt(goalColumn * Layout.tileSize, goalRow * Layout.tileSize) ))
									{
										this.closed[goalColumn][goalRow] = false;
									}

									// The start cell sits in slot 0 with parent 0, and the walk
									// back stops when it reaches slot 0.
									this.queue[head] = (short)((startRow << 8) + startColumn);

									while (!found && head < tail)
									{
										final int column = this.queue[head] & 0xFF;
										final int row = this.queue[head] >> 8;

										// Neighbours are tried in the order up, left, right, down;
										// the search ends as soon as the goal is queued.
										for (int i = 0; i < 4 && !found; ++i)
										{
											final int nextColumn = column + columnSteps[i];
											final int nextRow = row + rowSteps[i];

											// nextColumn is the column and nextRow the row, matching the
											// [mapWidth][mapHeight] layout of closed.
											if (nextColumn >= 0 && nextColumn < this.closed.length && nextRow >= 0 && nextRow < this.closed[0].length && !this.closed[nextColumn][nextRow])
											{
												// The parent is stored at the slot the new cell
												// takes, keeping parents aligned with queue.
												this.parents[tail] = this.queue[head];
												this.queue[tail++] = (short)((nextRow << 8) + nextColumn);
												this.closed[nextColumn][nextRow] = true;

												if (goalColumn == nextColumn && goalRow == nextRow)
												{
													found = true;
												}
											}

											// Reaching the cell count also stops the search with found
											// set, and the walk back then starts from the last
											// cell queued.
											if (tail >= this.closed.length * this.closed[0].length)
											{
												found = true;
												break;
											}
										}

										++head;
									}

									Layout.pathLength = 0;

									if (found)
									{
										GameMidlet.player.resetMotion();
										// Walks back from the last queued cell by finding each
										// parent's slot in queue with a linear scan. Example:
										// queue [A, B, G] with parents [0, A, B] gives path [G, B,
										// A] and pathLength 3.
										int index = tail - 1;
										this.path[Layout.pathLength++] = this.queue[index];

										while (index > 0)
										{
											for (int j = 0; j < tail; ++j)
											{
												if (this.queue[j] == this.parents[index])
												{
													index = j;
													this.path[Layout.pathLength++] = this.queue[index];
													break;
												}
											}
										}
									}

									// Points pathLength at the start cell; update then decrements
									// once more before taking its first waypoint. In the
									// three-cell example this leaves 2, update takes 1, and the
									// player walks straight to the tapped point.
									--Layout.pathLength;

									if (!found)
									{
										// The decrement above left -1 when nothing was found, so
										// the count is reset and the marker hidden.
										Layout.pathLength = 0;
										Layout.moveDirection = -1;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public final void update()
	{
		// Cleared when the connection is lost; nothing moves until loadLevel sets it again.
		if (!this.active)
		{
			return;
		}

		Camera.getInstance().followPlayer();

		// The player has reached its current target while following a route, so the next waypoint
		// is due.
		if (GameMidlet.player.action == -5 && GameMidlet.player.targetX == GameMidlet.player.x && GameMidlet.player.targetY == GameMidlet.player.y)
		{
			if (--Layout.pathLength < 0)
			{
				GameMidlet.player.action = 0;
				Layout.moveDirection = -1;

				// A route tapped onto a door, exit, shop or sign ends beside it and uses it.
				if (destination != null && tileAt(destination.x / Screen.scale, destination.y / Screen.scale) != 80)
				{
					this.onTap(destination.x / Screen.scale, destination.y / Screen.scale);
				}
			}
			else
			{
				// Unpacks the waypoint cell and adds the start offsets, so the player crosses each
				// tile at the same inner position.
				int waypointX = (this.path[Layout.pathLength] & 0xFF) * Layout.tileSize + this.offsetX;
				int waypointY = (this.path[Layout.pathLength] >> 8) * Layout.tileSize + this.offsetY;

				// At the last cell before the goal, the player heads straight for the exact tapped
				// point instead of the goal cell, and the route ends.
				if (Layout.pathLength == 1)
				{
					waypointX = destination.x / Dimensions.scale;
					waypointY = destination.y / Dimensions.scale;
					Layout.pathLength = 0;
				}

				// A new target is set only when neither isMoveBlocked nor tryMove reports true for
				// this step; otherwise the route is dropped.
				if (!GameMidlet.player.isMoveBlocked(waypointX - GameMidlet.player.x, waypointY - GameMidlet.player.y) && !GameMidlet.player.tryMove(waypointX - GameMidlet.player.x, waypointY - GameMidlet.player.y))
				{
					int type;
					// These types are the isInteractiveTile list without 79. No walk is started toward
					// a waypoint on one of them.
					boolean pageTile = (type = tileAt(waypointX, waypointY)) >= 30 && type <= 50 || type == 55 || type == 93 || type == 78 || type == 89;
					boolean interactive = pageTile || type == 27 || type == 28 || type == 29 || type == 84 || type == 85 || type == 86 || type == 83 || type == 87 || type == 54 || type == 67 || type == 81 || type == 71 || type == 92;

					if (!interactive)
					{
						GameMidlet.player.walkMode = 1;
						GameMidlet.player.setTarget(waypointX, waypointY);
					}
				}
				else
				{
					Layout.pathLength = 0;
				}
			}
		}

		// Units update only in layoutMode 0 or when the game screen is not showing. They are re-sorted
		// because an update can change y.
		if (MainGame.layoutMode == 0 || MainGame.currentScreen != IconMenu.getInstance())
		{
			if (Layout.units.size() > 0)
			{
				for (int i = 0; i < Layout.units.size(); ++i)
				{
					((BaseSprite)Layout.units.elementAt(i)).update();
				}

				sortByY(Layout.units);
			}
		}

		// Particles are sorted before they update, unlike units, which are sorted after.
		if (Layout.particles.size() > 0)
		{
			sortByY(particles);

			for (int j = 0; j < Layout.particles.size(); ++j)
			{
				((BaseSprite)Layout.particles.elementAt(j)).update();
			}
		}

		if (Layout.actors.size() > 0)
		{
			for (int k = 0; k < Layout.actors.size(); ++k)
			{
				((BaseSprite)Layout.actors.elementAt(k)).update();
			}
		}

		// Birds drift one unit left per frame. Once one is 100 to the left of the view, it
		// respawns 30 plus a multiple of 50 beyond the right edge, at a height of -110 minus a
		// multiple of 10.
		if (this.birds != null)
		{
			for (int l = 0; l < this.birds.length; ++l)
			{
				final Point point = this.birds[l];
				--point.x;

				if (this.birds[l].x < Camera.getInstance().viewX - 100)
				{
					this.birds[l].x = Camera.getInstance().viewX + MainGame.screenWidth + 30 + MathUtil.random(10) * 50;
					this.birds[l].y = -110 - MathUtil.random(6) * 10;
				}
			}
		}

		// Runs on one frame in four and only once a level is loaded; with no target it picks the
		// first unit in y order that trySelectUnit accepts.
		if (MainGame.frameCount % 4 == 2 && Layout.levelId != -1)
		{
			if (Layout.target == null)
			{
				for (int i = 0; i < Layout.units.size(); ++i)
				{
					if (trySelectUnit(i))
					{
						break;
					}
				}
			}
			else if (MathUtil.abs(Layout.target.x - GameMidlet.player.x) / Layout.tileSize >= Layout.selectRange || MathUtil.abs(Layout.target.y - GameMidlet.player.y) / Layout.tileSize >= Layout.selectRange)
			{
				// The target is dropped at selectRange tiles or more on either axis. With tileSize
				// 24 and range 3, a gap of 72 map units is enough.
				Layout.target = null;
				WorldMapScreen.selectedTarget = null;
			}
		}

		if (SlideBanner.active)
		{
			banner.update();
		}

		if (Layout.emitters != null)
		{
			for (int i = 0; i < Layout.emitters.size(); ++i)
			{
				// Specs whose effect Effects.findEffect cannot find are skipped without ticking.
				final EmitterSpec spec = (EmitterSpec)Layout.emitters.elementAt(i);
				final ScreenData screenData = Effects.findEffect(spec.effectId);

				if (screenData != null)
				{
					// Layer 0 specs follow their owner creature; when the owner has left units,
					// the spec is removed and i steps back so the next spec is not skipped.
					if (spec.layer == 0)
					{
						BaseSprite owner;

						if ((owner = findCreature(spec.ownerId)) == null)
						{
							Layout.emitters.removeElement(spec);
							--i;
							continue;
						}

						spec.x = (short)owner.x;
						spec.y = (short)owner.y;
					}

					// Fires a particle when tick reaches interval; tick then restarts at 0 and
					// becomes 1 below. Example with interval 3: frames with tick 1 and 2 skip, and
					// the third fires, so one particle every 3 frames.
					if (spec.tick == spec.interval)
					{
						spec.tick = 0;
						final Particle particle;
						(particle = new Particle()).effectId = spec.effectId;
						particle.ownerId = spec.ownerId;
						particle.layer = spec.layer;

						switch (spec.mode)
						{
							case 0:
								particle.x = spec.x;
								particle.y = spec.y;
								break;
							case 1:
							{
								// Random speed and direction; the >> 10 treats MathUtil.cos and
								// sin as fixed point with 10 fraction bits, and vy is negated
								// because screen y grows downward.
								final int radius = MathUtil.random(spec.radius);
								final int angle = MathUtil.random(360);
								final int vx = radius * MathUtil.cos(MathUtil.toAngleIndex(angle)) >> 10;
								final int vy = -(radius * MathUtil.sin(MathUtil.toAngleIndex(angle))) >> 10;
								particle.x = spec.x;
								particle.y = spec.y;
								particle.velocityX = (short) vx;
								particle.velocityY = (short) vy;
								break;
							}
							case 2:
								particle.x = spec.x;
								particle.y = spec.y;

								// Offset tables act as velocities for layer 0 and as position
								// offsets for the other layers; offsetIndex wraps to 0 after the
								// last entry.
								if (spec.layer == 0)
								{
									particle.velocityX = spec.xs[spec.offsetIndex];
									particle.velocityY = spec.ys[spec.offsetIndex];
								}
								else
								{
									particle.x += spec.xs[spec.offsetIndex];
									particle.y += spec.ys[spec.offsetIndex];
								}
								break;
							default:
								break;
						}

						++spec.emitted;
						++spec.offsetIndex;

						if (spec.xs != null && spec.offsetIndex >= spec.xs.length)
						{
							spec.offsetIndex = 0;
						}

						// A maxCount of -1 means no limit. When the limit is reached, the spec is
						// removed and i steps back, but the particle just made is still added
						// below.
						if (spec.maxCount != -1 && spec.emitted >= spec.maxCount)
						{
							Layout.emitters.removeElement(spec);
							--i;
						}

						// Layer 0 particles join units and layer 1 join actors, each re-sorted by
						// y for the draw merge; layers 2 and 3 go to sparks and smokes, created on
						// demand; other layers are dropped.
						switch (spec.layer)
						{
							case 0:
								Layout.units.addElement(particle);
								Layout.units = sortByY(Layout.units);
								break;
							case 1:
								Layout.actors.addElement(particle);
								Layout.actors = sortByY(Layout.actors);
								break;
							case 2:
								if (Layout.sparks == null)
								{
									Layout.sparks = new Vector();
								}

								Layout.sparks.addElement(particle);
								break;
							case 3:
								if (Layout.smokes == null)
								{
									Layout.smokes = new Vector();
								}

								Layout.smokes.addElement(particle);
								break;
							default:
								break;
						}
					}

					++spec.tick;
				}
			}
		}

		if (Layout.sparks != null)
		{
			for (int i = 0; i < Layout.sparks.size(); ++i)
			{
				((Particle)Layout.sparks.elementAt(i)).update();
			}
		}

		if (Layout.smokes != null)
		{
			for (int i = 0; i < Layout.smokes.size(); ++i)
			{
				((Particle)Layout.smokes.elementAt(i)).update();
			}
		}

		// Steps the destination marker's counter 0 to 5 while a route is shown; renderMap draws
		// frame tag / 3, so each of the two frames lasts three updates.
		if (Layout.focusFrame != null && Layout.moveDirection != -1 && Layout.pathLength > 0)
		{
			destination.tag++ ;

			if (destination.tag >= 6)
			{
				destination.tag = 0;
			}
		}

		++Layout.animFrame;

		if (Layout.animFrame >= 6)
		{
			Layout.animFrame = 0;
		}
	}

	/**
	 * Ends route following: clears the route, sets the player idle and hides the destination
	 * marker.
	 */
	public static void cancelPath()
	{
		Layout.pathLength = 0;
		GameMidlet.player.action = 0;
		Layout.moveDirection = -1;
	}

	/**
	 * Selects the next selectable unit after the current target and wraps to the start. The index of
	 * the current target is included in the wrap, so a lone candidate is picked again. If the target
	 * is not found, current stays 0.
	 */
	public static void cycleTarget()
	{
		if (Layout.target == null)
		{
			return;
		}

		int current = 0;
		final int size = Layout.units.size();

		for (int i = 0; i < size; ++i)
		{
			final BaseSprite unit = (BaseSprite)Layout.units.elementAt(i);

			// A unit with flags 4 is never treated as the current target when finding where to
			// resume.
			if (unit.flags != 4 && unit == Layout.target)
			{
				current = i;
				break;
			}
		}

		Layout.target = null;

		for (int k = current + 1; k < size; ++k)
		{
			if (trySelectUnit(k))
			{
				break;
			}
		}

		if (Layout.target == null)
		{
			for (int l = 0; l <= current; ++l)
			{
				if (trySelectUnit(l))
				{
					break;
				}
			}
		}
	}

	/**
	 * The player and units with flags 4 or 6 are never selected; others must be within selectRange
	 * tiles on both axes. A hidden flags-0 unit still returns true without becoming the target,
	 * which ends the caller's scan.
	 */
	private static boolean trySelectUnit(final int index)
	{
		final BaseSprite unit;

		// The range test divides the distance by tileSize, so with tileSize 24 and range 3, any
		// gap under 72 map units on both axes is in range.
		if ((unit = (BaseSprite)Layout.units.elementAt(index)).flags != 4 && unit != GameMidlet.player && unit.flags != 6 && Math.abs(unit.x - GameMidlet.player.x) / Layout.tileSize < Layout.selectRange && Math.abs(unit.y - GameMidlet.player.y) / Layout.tileSize < Layout.selectRange )
		{
			// Casting to Creature assumes units with flags 0 are Creatures, as findCreature does.
			if (unit.flags != 0 || !((Creature) unit).hidden)
			{
				Layout.target = unit;
			}

			if (unit.flags == 0 && !((Creature) unit).hidden)
			{
				WorldMapScreen.selectedTarget = (Creature)Layout.units.elementAt(index);
			}

			return true;
		}

		return false;
	}

	/** Special tile types that path search treats like floor. */
	private static boolean isWalkableTile(final int type)
	{
		// Types 30 to 50 and 71 are in both this list and isInteractiveTile, so the route search
		// may pass through them.
		return (type >= 30 && type <= 50) || (type == -1 || type == 10 || type == 19 || type == 57 || type == 62 || type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 12 || type == 11 || type == 14 || type == 15 || type == 16 || type == 13 || type == 25 || type == 24 || type == 52 || type == 53 || type == 9 || type == 58 || type == 63 || type == 59 || type == 64 || type == 56 || type == 72 || type == 73 || type == 75 || type == 74 || type == 76 || type == 21 || type == 68 || type == 69 || type == 70 || type == 17 || type == 18 || type == 51 || type == 71);
	}

	/** Interactive tile types; a path may end on one but not pass through it. */
	private static boolean isInteractiveTile(final int type)
	{
		return (type >= 30 && type <= 50) || type == 55 || type == 93 || type == 78 || type == 89 || type == 27 || type == 28 || type == 29 || type == 84 || type == 85 || type == 86 || type == 83 || type == 87 || type == 54 || type == 67 || type == 81 || type == 71 || type == 79;
	}

	/**
	 * x and y are map units. Returns true when the tile type was handled and false for types with
	 * no action, such as 80, 88 or -2 for a point outside the map; a type-83 tile with no matching
	 * sign still returns true.
	 */
	public final boolean onTap(int x, int y)
	{
		int tile;
		switch (tile = tileAt(x, y))
		{
			case -1:
				// The farm's gate asks before leaving; the answer (command 54) takes the player back
				// to the village (TownScreen.clearState).
				if (Layout.levelId == 24 || Layout.levelId == 53)
				{
					TownScreen.confirmLeave();
					break;
				}

				WorldMapScreen.getInstance();
				WorldMapScreen.refreshPosition();

				if (Layout.levelId == 25)
				{
					TownScreen.getInstance();
					TownScreen.releaseImages();
				}

				// With a background, leaving runs through the slide banner; without one the world
				// map opens directly.
				if (Layout.background != null)
				{
					banner.start((byte) -1);
					break;
				}

				WorldMapScreen.getInstance().openWorldMap();
				break;
			// These types send the tile type itself to the server as the map to enter.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 18:
				WorldMapScreen.getInstance();
				WorldMapScreen.refreshPosition();
				OutgoingPackets.getInstance().sendEnterMap(tile, -1);
				break;
			case 9:
				MainGame.showConfirm(CommandType.titleConfirm, new OpenMenuAction());
				break;
			case 10:
				MainGame.resetInput();
				WorldMapScreen.getInstance();
				WorldMapScreen.refreshPosition();
				WorldMapScreen.getInstance();
				WorldMapScreen.requestMap10();
				break;
			case 12:
				MainGame.showConfirm(CommandType.titleConfirm, new MainMenuAction());
				break;
			case 17:
				if (Layout.levelId == 57)
				{
					MainGame.resetInput();
					TradeScreen.getInstance();
					TradeScreen.showStock();
				}
				else
				{
					WorldMapScreen.getInstance();
					WorldMapScreen.refreshPosition();
					OutgoingPackets.getInstance().sendEnterMap(tile, -1);
				}
				break;
			case 19:
				MainGame.resetInput();
				WorldMapScreen.getInstance();
				WorldMapScreen.refreshPosition();
				OutgoingPackets.getInstance().sendEnterMap(19, -1);
				break;
			case 20:
				MenuController.getInstance().showPage((short)0);
				MainGame.resetInput();
				break;
			case 21:
				MapEditor.getInstance().open();
				break;
			case 24:
				MainGame.resetInput();
				TownScreen.getInstance();
				TownScreen.refreshTown(GameMidlet.player.id);
				break;
			case 25:
				TownScreen.getInstance().showCatalog();
				break;
			case 27:
			case 56:
				// Opens the shop here only in world state 8 and outside levels 10, 18 and 19; the
				// customer is a new Creature wearing copies of the player's item ids.
				if (Layout.levelId != 18 && Layout.levelId != 19 && Layout.levelId != 10 && GameMidlet.gameState == 8)
				{
					final TradeScreen screen = TradeScreen.getInstance();
					final Creature player = GameMidlet.player;
					screen.customer = new Creature();
					screen.customer.items = new Vector();
					screen.customer.facing = 0;
					screen.customer.tier = player.tier;

					for (int i = 0; i < player.items.size(); ++i)
					{
						final HeldItem depotEntry;
						(depotEntry = new HeldItem()).itemId = ((HeldItem) player.items.elementAt(i)).itemId;
						screen.customer.addItem(depotEntry);
					}

					screen.pageSize = 10;

					// Categories with category % 5 == 2 show 30 entries a page instead of 10.
					if (screen.category % 5 == 2)
					{
						screen.pageSize = 30;
					}

					screen.setup(screen.category, player);
					screen.active = true;
					screen.wrapSelection();
					screen.dressCustomer();
					screen.selected = 0;
					MainGame.touchScroller.moveTo(screen.selected);
					screen.leftItem = new MenuItem(CommandType.labelSelect, 0);
					screen.rightCommand = new MenuItem(CommandType.labelClose, 1);
					screen.middleItem = null;

					if (MainGame.currentScreen != TradeScreen.screen)
					{
						screen.show();
					}
				}
				else if (GameMidlet.gameState == 9)
				{
					// On a map the shop is opened through the world state (8), which calls
					// TradeScreen.setup with the pending category: 1 clothes (27), 2 pets (56).
					WorldMapScreen.requestAction((byte) (tile == 27 ? 1 : 2));
				}
				break;
			case 28:
				TownScreen.getInstance().showWarehouse();
				break;
			case 29:
				MainGame.resetInput();
				OutgoingPackets.getInstance().sendId(WorldMapScreen.mapType);
				break;
			case 52:
				TopUpScreen.getInstance().show(WorldMapScreen.getInstance());
				break;
			case 53:
				FriendList.getInstance().show(true);
				break;
			case 54:
			{
				// Fishing is done seated on the spot (state 2): a player beside it steps on first.
				GameMidlet.player.enterTile(x, y);
				final CodeEntryScreen screen = CodeEntryScreen.getInstance();
				// The entry cursor sits three quarters down the screen, but no lower than 70 *
				// scale pixels above the bottom.
				screen.cursorY = MainGame.screenHeight - MainGame.screenHeight / 4;

				if (screen.cursorY > MainGame.screenHeight - 70 * Screen.scale)
				{
					screen.cursorY = MainGame.screenHeight - 70 * Screen.scale;
				}

				screen.cursorX = 60;

				// Keeps the cursor at least 50 * scale pixels inside the left edge of the map when
				// the map is narrower than the screen and centred.
				if (screen.cursorX < (MainGame.screenWidth - Layout.mapWidth * Layout.tileSize) / 2 + 50 * Screen.scale)
				{
					screen.cursorX = (MainGame.screenWidth - Layout.mapWidth * Layout.tileSize) / 2 + 50 * Screen.scale;
				}

				screen.inputIndex = 0;
				final int index = tileIndexAt(x, y);

				// Looks at the graphic of the tile to the right: unless it is 100, 16 or 13 the
				// player faces left, otherwise faces right and the cursor is mirrored to the other
				// side.
				if (Layout.tiles[index + 1] != 100 && Layout.tiles[index + 1] != 16 && Layout.tiles[index + 1] != 13)
				{
					GameMidlet.player.facing = Actor.FACING_LEFT;
				}
				else
				{
					GameMidlet.player.facing = 0;
					screen.cursorX = MainGame.screenWidth - screen.cursorX;
				}

				final BasePacketHandler writer;
				(writer = OutgoingPackets.getInstance()).beginPacket((byte) 86);
				writer.send();
				MainGame.resetInput();
				screen.rightCommand = screen.closeButton;
				MainGame.refresh();
				return true;
			}
			case 55:
				MainGame.resetInput();
				MenuController.getInstance().showMain();
				break;
			case 57:
				WorldMapScreen.getInstance();
				WorldMapScreen.refreshPosition();
				WorldMapScreen.getInstance();
				WorldMapScreen.openTab((byte)1);
				break;
			case 58:
				WorldMapScreen.getInstance();
				WorldMapScreen.openTab((byte)2);
				break;
			case 59:
				WorldMapScreen.getInstance();
				WorldMapScreen.openTab((byte)3);
				break;
			case 62:
				WorldMapScreen.getInstance();
				WorldMapScreen.refreshPosition();
				WorldMapScreen.getInstance();
				WorldMapScreen.openTab((byte)6);
				break;
			case 63:
				WorldMapScreen.getInstance();
				WorldMapScreen.openTab((byte)7);
				break;
			case 64:
				WorldMapScreen.getInstance();
				WorldMapScreen.openTab((byte)8);
				break;
			case 68:
			case 69:
			case 70:
				MapEditor.getInstance().onSideChanged(tile - 67);
				break;
			case 71:
				MainGame.resetInput();
				MenuController.getInstance().showCategory((byte) -1);
				break;
			case 72:
			case 73:
			case 74:
			case 75:
				WorldMapScreen.lastIndex = Layout.levelId;
				WorldMapScreen.getInstance();
				WorldMapScreen.openMapIndex(tile - 72);
				Layout.returnX = GameMidlet.player.x;
				Layout.returnY = GameMidlet.player.y;
				break;
			case 76:
				MainGame.resetInput();
				WorldMapScreen.rowCount = 1;
				WorldMapScreen.columnCount = 0;
				MenuController.getInstance().showPage((short)4);
				break;
			case 78:
				WorldMapScreen.getInstance().showNotice(CommandType.noticeText, 5);
				break;
			case 83:
			{
				final int column = x / Layout.tileSize;
				final int row = y / Layout.tileSize;

				if (Effects.signs != null)
				{
					for (int k = 0; k < Effects.signs.size(); ++k)
					{
						final Message sign = (Message)Effects.signs.elementAt(k);

						for (int l = 0; l < sign.lines.size(); ++l)
						{
							final Point point;

							// A sign line matches when its column and row equal the tapped tile
							// and its tag is levelId + 1, the same one-based index parseLevel used
							// to place it.
							if ((point = (Point)sign.lines.elementAt(l)).x == column && point.y == row && Layout.levelId + 1 == point.tag)
							{
								final Vector commands;
								(commands = new Vector()).addElement(new MenuItem(CommandType.labelRead, new ShowMessageAction(sign.body)));
								commands.addElement(new Command2(CommandType.labelClose, new NoopAction()));
								MainGame.showMenu(sign.title, commands);
								return true;
							}
						}
					}
				}
				break;
			}
			case 84:
				TownScreen.getInstance();
				TownScreen.showFeedMenu((byte)2, (byte)5);
				break;
			case 85:
				TownScreen.getInstance();
				TownScreen.showFeedMenu((byte)3, (byte)5);
				break;
			case 86:
			{
				// The product index is the distance in cells from the anchor tile recorded by
				// parseLevel (tile 145 or 146).
				final int tileIndex = tileIndexAt(x, y);
				final int anchorIndex = tileIndexAt(Teleporter.productSpot.x, Teleporter.productSpot.y);
				TownScreen.getInstance().collectProducts(2, tileIndex - anchorIndex, TownScreen.penSpots);
				break;
			}
			case 87:
			{
				final int tileIndex = tileIndexAt(x, y);
				final int anchorIndex = tileIndexAt(Warrior.productSpot.x, Warrior.productSpot.y);
				TownScreen.getInstance().collectProducts(1, tileIndex - anchorIndex, TownScreen.groundSpots);
				break;
			}
			case 89:
			{
				int stage = 0;

				// Stage 1 on levels 10 and 19, stage 2 on level 13, stage 3 elsewhere.
				if (Layout.levelId != 10 && Layout.levelId != 19)
				{
					if (Layout.levelId == 13)
					{
						stage = 2;
					}
					else
					{
						stage = 3;
					}
				}
				else
				{
					stage = 1;
				}

				MenuController.getInstance().showStage(stage);
				MainGame.resetInput();
				break;
			}
			case 93:
				WorldMapScreen.getInstance().showNotice(CommandType.noticeText, 4);
				break;
			default:
				if (tile >= 30 && tile <= 50)
				{
					MainGame.resetInput();
					// Page tiles 30 to 50 open pages 0 to 20, and the type is kept so the next
					// parseLevel places the player by it.
					Layout.requestedLevel = tile;
					MenuController.getInstance().showPage((short)(tile - 30));
					break;
				}

				return false;
		}

		return true;
	}

	/**
	 * Smokes are not drawn by renderMap or renderUnits; callers draw them with this method.
	 */
	public static void drawSmokes(final Graphics graphics)
	{
		if (Layout.smokes != null)
		{
			for (int i = 0; i < Layout.smokes.size(); ++i)
			{
				((Particle)Layout.smokes.elementAt(i)).render(graphics);
			}
		}
	}

	public final void renderWorld(final Graphics graphics)
	{
		MainGame.resetClip(graphics);
		MainGame.resetClip(graphics);
		// After this translation, map drawing uses world pixel coordinates.
		graphics.translate(-Camera.getInstance().viewX , -Camera.getInstance().viewY );
		// Cleared when the game is reset; the map is not drawn until loadLevel sets it again.
		if (this.visible)
		{
			this.renderMap(graphics);
		}
	}

	public final void renderMap(final Graphics graphics)
	{
		if (Layout.background != null)
		{
			graphics.setColor(Layout.backgroundColor);
			graphics.fillRect(Camera.getInstance().viewX , Camera.getInstance().viewY , MainGame.screenWidth , MainGame.screenHeight );
			// Parallax offset: the sky is shifted right by viewX * 30 / 210, so it scrolls at six
			// sevenths of the camera speed. Example: viewX 420 gives skyOffset 60.
			final int skyOffset = Camera.getInstance().viewX * 30 / 210;
			// First copy of the 96 * scale wide sky that reaches the view; the loop draws enough
			// copies to cover the screen width plus one.
			final int firstCopy = (Camera.getInstance().viewX - skyOffset) / (96 * Screen.scale);

			for (int i = firstCopy; i <= firstCopy + MainGame.screenWidth / (96 * Dimensions.scale) + 1; ++i)
			{
				// With tileSize 24 the sky's top sits at -(94 - 24 + 12) * scale, i.e. -82 *
				// scale, above the map's top edge.
				graphics.drawImage(Layout.background, skyOffset + i * (96 * Dimensions.scale), -(94 - Layout.tileSize + Layout.tileSize / 2) * Dimensions.scale, 0);
			}

			if (Layout.decorations != null)
			{
				for (int j = 0; j < Layout.decorations.size(); ++j)
				{
					final Point point = (Point)Layout.decorations.elementAt(j);
					// Each later decoration gets a slightly larger parallax factor, (30 + 3 * j) /
					// 210, so the decorations drift apart as the camera moves.
					Effects.drawImage(graphics, point.tag, Camera.getInstance().viewX * (30 + j * 3) / 210 + point.x, point.y, 33);
				}
			}

			final int dotCount = Layout.skyDots.size();

			if (dotCount > 0)
			{
				for (int k = 0; k < dotCount; ++k)
				{
					final Point dot = (Point)Layout.skyDots.elementAt(k);
					// A sky dot's tag picks one of the four dotColors, so tags must stay in 0 to
					// 3.
					graphics.setColor(Layout.dotColors[dot.tag]);
					graphics.fillRect(dot.x + skyOffset, dot.y, 1, 1);
				}
			}

			if (this.birds != null)
			{
				for (int l = 0; l < this.birds.length; ++l)
				{
					graphics.drawImage(Sprites.birdImages[0], this.birds[l].x, this.birds[l].y, 0);
				}
			}

			if (MainGame.screenEffects.size() > 0)
			{
				for (int i = 0; i < MainGame.screenEffects.size(); ++i)
				{
					final Component component = (Component)MainGame.screenEffects.elementAt(i);
					component.paintOverlay(graphics);
				}
			}

			if (Layout.sparks != null)
			{
				for (int i = 0; i < Layout.sparks.size(); ++i)
				{
					final Particle particle = (Particle)Layout.sparks.elementAt(i);
					particle.render(graphics);
				}
			}

			// When the map is narrower than the screen, the view starts left of 0, so black bars
			// of width -viewX cover both sides beyond the map.
			if (MainGame.screenWidth > Layout.mapWidth * Layout.tileSize)
			{
				graphics.setColor(0);
				graphics.fillRect(Camera.getInstance().viewX, Camera.getInstance().viewY, -Camera.getInstance().viewX , MainGame.screenHeight );
				graphics.fillRect(Layout.mapWidth * Layout.tileSize * Screen.scale, Camera.getInstance().viewY, -Camera.getInstance().viewX , MainGame.screenHeight );
			}
		}
		else
		{
			// Levels without a background get a solid fill of colour value 1 instead of sky,
			// decorations, dots, birds and sparks.
			graphics.setColor(1);
			graphics.fillRect(Camera.getInstance().viewX, Camera.getInstance().viewY, MainGame.screenWidth, MainGame.screenHeight);
		}

		int endColumn;

		// The visible tile range is clamped to the map; rows are drawn from row 0 down to endRow.
		if ((endColumn = (Camera.getInstance().viewX  + MainGame.screenWidth) / Layout.tileSize + 1) > Layout.mapWidth)
		{
			endColumn = Layout.mapWidth;
		}

		int endRow;

		if ((endRow = (Camera.getInstance().viewY + MainGame.screenHeight) / Layout.tileSize + 1) > Layout.mapHeight)
		{
			endRow = Layout.mapHeight;
		}

		int startColumn;

		if ((startColumn = (Camera.getInstance().viewX) / (Layout.tileSize * Screen.scale)) < 0)
		{
			startColumn = 0;
		}

		for (int tileRow = 0; tileRow < endRow; ++tileRow)
		{
			for (int tileColumn = startColumn; tileColumn < endColumn; ++tileColumn)
			{
				short tileId;

				// Graphic -1 draws nothing.
				if ((tileId = Layout.tiles[tileRow * Layout.mapWidth + tileColumn]) != -1)
				{
					// Ids are laid out column-first on the sheet: id / columns picks the sheet
					// column and id % columns the sheet row. Example with 10 columns: id 25 is
					// drawn from column 2, row 5.
					final int column = tileId / Layout.tileSheet.columns;
					final SpriteSheet sheet = Layout.tileSheet;
					final int row = tileId % Layout.tileSheet.columns;

					if (column >= 0 && column < sheet.columns)
					{
						graphics.drawRegion(sheet.image, column * sheet.frameWidth, row * sheet.frameHeight, sheet.frameWidth, sheet.frameHeight, 0, tileColumn * (Layout.tileSize * Dimensions.scale), tileRow * Layout.tileSize * Dimensions.scale, 0);
					}
				}
			}
		}

		if (Layout.focusFrame != null && Layout.moveDirection != -1 && Layout.pathLength > 0)
		{
			// The marker frame is tag / 3 (0 or 1), flipped by moveDirection and drawn with anchor
			// 3.
			Layout.focusFrame.drawFrame(destination.tag / 3, destination.x, Layout.destination.y, Layout.moveDirection, 3, graphics);
		}
	}

	public final void renderUnits(final Graphics graphics)
	{
		try
		{
			this.unitDrawIndex = 0;
			this.actorDrawIndex = 0;
			this.effectDrawIndex = 0;
			this.scratchUnit.x = 10000;
			this.scratchUnit.y = 10000;

			// Merge the three y-sorted lists so sprites are painted back to front.
			while (this.unitDrawIndex < Layout.units.size() || this.actorDrawIndex < Layout.actors.size() || this.effectDrawIndex < Layout.particles.size())
			{
				this.nextUnit = this.scratchUnit;
				this.nextActor = this.scratchPoint;
				this.nextEffect = this.scratchUnit;

				if (this.unitDrawIndex < Layout.units.size())
				{
					this.nextUnit = (BaseSprite)Layout.units.elementAt(this.unitDrawIndex);
				}

				if (this.actorDrawIndex < Layout.actors.size())
				{
					this.nextActor = (BaseSprite)Layout.actors.elementAt(this.actorDrawIndex);
				}

				if (this.effectDrawIndex < Layout.particles.size())
				{
					this.nextEffect = (BaseSprite)Layout.particles.elementAt(this.effectDrawIndex);
				}

				if (this.nextUnit.y < this.nextActor.y && this.nextUnit.y < this.nextEffect.y)
				{
					this.nextUnit.render(graphics);
					++this.unitDrawIndex;
				}
				else if (this.nextActor.y < this.nextEffect.y)
				{
					this.nextActor.render(graphics);
					++this.actorDrawIndex;
				}
				else
				{
					this.nextEffect.render(graphics);
					++this.effectDrawIndex;
				}
			}


			if (MainGame.layoutMode == 0 && Layout.target != null)
			{
				// The marker is drawn above the target: its y minus its z (or minus 10 for flags
				// 7), scaled to pixels and lifted by animFrame / 2.
				graphics.drawImage(WorldMapScreen.targetMarker, Layout.target.x * Screen.scale, (Layout.target.y - ((Layout.target.flags == 7) ? (short) 10 : Layout.target.z)) * Screen.scale - Layout.animFrame / 2, 3);
			}

			if (SlideBanner.active)
			{
				Layout.banner.paint(graphics);
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Rebuilds the sky dots. There are none by day, when spawnRoll is 0, or while a
	 * weather is set.
	 */
	private static void spawnParticles()
	{
		Layout.skyDots.removeAllElements();

		// Exits after clearing, so dots from the previous level never carry over.
		if (Layout.dayPhase == 0 || Layout.spawnRoll == 0 || Layout.weather != -1)
		{
			return;
		}

		if (Layout.levelId != 9 && Layout.levelId != 12)
		{
			// Up to screenWidth / 10 dots spread across the map width above the top edge, each
			// with a random colour tag 0 to 3; levels 9 and 12 place them 60 units higher.
			final int count = MathUtil.random(MainGame.screenWidth / 10);

			for (int i = 0; i < count; ++i)
			{
				Layout.skyDots.addElement(new Point(MathUtil.random(Layout.mapWidth * Layout.tileSize), -(38 + MathUtil.random(MainGame.centerY)), MathUtil.random(4)));
			}
		}
		else
		{
			final int count = MathUtil.random(MainGame.screenWidth / 10);

			for (int j = 0; j < count; ++j)
			{
				Layout.skyDots.addElement(new Point(MathUtil.random(Layout.mapWidth * Layout.tileSize), -(98 + MathUtil.random(MainGame.centerY )), MathUtil.random(4)));
			}
		}
	}

	public static InputStream loadLevelStream(int levelId)
	{
		// Level 20 reuses the data of level 11.
		if (levelId == 20)
		{
			levelId = 11;
		}

		ImageBundle.current = new ImageBundle("/a.clazz");
		// The resource is named by the level number in decimal; null is returned when the bundle
		// has no such entry.
		byte[] bytes = ImageBundle.current.getBytes(new StringBuffer().append(levelId).toString());
		ByteArrayInputStream inputStream = null;

		if (bytes != null)
		{
			try
			{
				inputStream = new ByteArrayInputStream(bytes);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return inputStream;
	}

	/**
	 * index is one-based: Layout.levelId becomes index - 1 only after parseLevel, so during
	 * parsing Layout.levelId still holds the level being left.
	 */
	public final void loadLevel(int index)
	{
		if (ServerConnection.getInstance().isConnected())
		{
			MainGame.loadState = 0;
			MainGame.hideWaiting();
		}

		MainGame.resetInput();
		this.visible = true;
		this.active = true;
		Layout.pathLength = 0;
		Layout.loadedKind = -1;
		Layout.hasHiddenTile = false;
		Layout.exitCommand.label = CommandType.labelExit;
		MainGame.screenEffects.removeAllElements();
		GameMidlet.player.hidden = false;
		SlideBanner.active = false;
		Camera.locked = false;
		GameMidlet.player.setStateRaw((byte)0);
		clearEntities();
		WorldMapScreen.widgets.removeAllElements();
		Layout.target = null;
		WorldMapScreen.selectedTarget = null;
		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Example: at 18:00 hour is 18, so dayPhase is 1 and the night colour is used.
		Layout.dayPhase = (byte)((hour < 18 && hour >= 6) ? 0 : 1);
		Layout.backgroundColor = Layout.dayColors[Layout.dayPhase];

		// Without a backgroundKinds entry, or with -1, the level has no background.
		if (index - 1 < 0 || index - 1 >= Layout.backgroundKinds.length || Layout.backgroundKinds[index - 1] == -1)
		{
			Layout.lastBackgroundKind = -1;
			Layout.background = null;
		}
		else if (Layout.lastBackgroundKind != Layout.backgroundKinds[index - 1] || Layout.lastDayPhase != Layout.dayPhase)
		{
			Layout.lastBackgroundKind = Layout.backgroundKinds[index - 1];
			ImageBundle.init(CommandType.backgroundImagesPath);
			final Image kindImage = ImageBundle.loadImage(new StringBuffer(String.valueOf(Layout.backgroundKinds[index - 1])).append(Layout.dayPhase).toString());
			final Image phaseImage = ImageBundle.loadImage(new StringBuffer(String.valueOf(Layout.dayPhase)).toString());
			Layout.background = Image.createImage(96 * Dimensions.scale, 96 * Dimensions.scale);
			final Graphics graphics = Layout.background.getGraphics();
			ListScroller.fillBox(0, 0, 96 * Screen.scale, 10 * Screen.scale, Layout.dayColors[Layout.dayPhase], graphics);
			graphics.drawImage(phaseImage, 0, 69 * Dimensions.scale, 36);
			graphics.drawImage(kindImage, 0, 96 * Dimensions.scale, 36);
			ImageBundle.releaseCurrent();
		}

		// The tileset depends on the phase: a phase-specific head file and a shared body file are
		// combined into one image, and loaded again only when the phase changed or none is loaded.
		if (Layout.lastDayPhase != Layout.dayPhase || Layout.tileSheet == null)
		{
			Layout.lastDayPhase = Layout.dayPhase;
			final InputStream headStream = MathUtil.openResource(new StringBuffer(String.valueOf(CommandType.resourcePath())).append("/data/h").append(Layout.dayPhase).toString());
			final InputStream bodyStream = MathUtil.openResource(new StringBuffer(String.valueOf(CommandType.resourcePath())).append("/data/data").toString());

			try
			{
				final byte[] head = new byte[headStream.available()];
				headStream.read(head);
				final byte[] body = new byte[bodyStream.available()];
				bodyStream.read(body);
				Layout.tileSheet = new SpriteSheet(MathUtil.createImage(head, body), Layout.tileSize * Dimensions.scale, Layout.tileSize * Dimensions.scale);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					headStream.close();
					bodyStream.close();
				}
				catch (IOException ex)
				{
				}
			}
		}

		InputStream stream;

		if ((stream = loadLevelStream(index)) != null)
		{
			// Levels have 8 rows unless listed below; the switch key is the zero-based level id.
			// Without a stream the previous height is kept.
			Layout.mapHeight = 8;

			switch (index - 1)
			{
				case 9:
				case 21:
				Layout.mapHeight = 7;
				break;
			case 18:
				Layout.mapHeight = 10;
				break;
			case 25:
				Layout.mapHeight = 7;
				break;
			case 60:
			case 61:
			case 65:
				Layout.mapHeight = 5;
				break;
			case 17:
			Layout.mapHeight = 6;
				break;
			case 10:
			case 19:
			case 20:
			case 57:
			case 58:
			case 59:
			case 62:
			case 63:
			case 64:
				Layout.mapHeight = 11;
				break;
			default:
				break;
			}
		}

		this.parseLevel(stream, index, true);
		Layout.levelId = index - 1;
		GameMidlet.game.levelIndex = Layout.levelId;

		// The weather effect is added only on levels with a background.
		if (Layout.weather != -1 && Layout.levelId < Layout.backgroundKinds.length && Layout.backgroundKinds[Layout.levelId] != -1)
		{
			final ParticleEffect effect = new ParticleEffect(Layout.weather, false);
			MainGame.screenEffects.addElement(effect);
		}

		this.initBirds();
		spawnParticles();

		if (ServerConnection.getInstance().isConnected() && GameMidlet.player.items != null)
		{
			// The player joins units only when connected and its items are loaded; clearEntities
			// emptied units earlier in this method.
			spawnUnit(GameMidlet.player);
		}

		// Moves loadState from 0 to 1 once loading ends; any other value is left alone.
		if (MainGame.loadState == 0)
		{
			MainGame.loadState = 1;
		}

		System.gc();
	}

	/**
	 * fromFile is true when loading from a file: it allocates tileTypes and spawns movers.
	 * rebuildLevel passes a null stream and false and keeps its own tiles and tileTypes.
	 */
	public final void parseLevel(InputStream stream, int levelId, boolean fromFile)
	{
		// Per-graphic counters: most special tiles spawn their sprite or label only for the first
		// tile with that graphic, when the counter is still 0.
		byte tile116Count = 0;
		byte tile117Count = 0;
		byte tile131Count = 0;
		byte tile129Count = 0;
		byte tile132Count = 0;
		byte tile135Count = 0;
		byte tile136Count = 0;
		byte tile137Count = 0;
		byte tile140Count = 0;
		byte plotCount = 0;
		byte tile163Count = 0;
		byte tile164Count = 0;
		byte tile165Count = 0;
		byte tile63Count = 0;
		byte tile128Count = 0;
		byte tile133Count = 0;
		byte tile127Count = 0;
		byte hiddenCount = 0;
		byte tile102Count = 0;
		byte tile141Count = 0;
		byte tile160Count = 0;
		byte tile161Count = 0;
		byte tile162Count = 0;
		byte tile138Count = 0;
		byte tile115Count = 0;
		byte tile139Count = 0;
		byte tile169Count = 0;
		byte tile173Count = 0;
		final byte[] labelCounts = new byte[13];

		try
		{
			if (stream != null)
			{
				// Width comes from the byte count. Example: 240 bytes at height 8 gives a width of
				// 30.
				Layout.mapWidth = (short)(stream.available() / Layout.mapHeight);
				Layout.tiles = new short[Layout.mapHeight * Layout.mapWidth];
			}

			if (fromFile)
			{
				Layout.tileTypes = new byte[Layout.mapHeight * Layout.mapWidth];
				Layout.tileVariants = new byte[Layout.tileTypes.length];
			}

			for (int i = 0; i < Layout.mapHeight * Layout.mapWidth; ++i)
			{
				if (stream != null)
				{
					// Each byte becomes an id from 0 to 255, or -1 once the stream has ended.
					Layout.tiles[i] = (short)stream.read();
				}
			}

			// Codes -4 and -5 come from rebuildLevel. -3 and -6 keep the type already stored,
			// which for -3 is the kind type set by rebuildLevel.
			for (int j = 0; j < Layout.mapHeight * Layout.mapWidth; ++j)
			{
				if (Layout.tiles[j] == -4)
				{
					Layout.tileTypes[j] = 80;
				}
				else if (Layout.tiles[j] == -5)
				{
					Layout.tileTypes[j] = 88;
				}
				else if (Layout.tiles[j] != -3 && Layout.tiles[j] != -6)
				{
					// File graphics: 67 and 85 are seats (92), 20 to 23 become type 79, below 7,
					// 44 to 55, 111 and 112 become type 80, 62 becomes type 56 except on the level
					// with index 62, and the rest become 88.
					if (Layout.tiles[j] == 67 || Layout.tiles[j] == 85)
					{
						Layout.tileTypes[j] = 92;
					}
					else if (Layout.tiles[j] >= 20 && Layout.tiles[j] <= 23)
					{
						Layout.tileTypes[j] = 79;
					}
					else if (Layout.tiles[j] < 7)
					{
						Layout.tileTypes[j] = 80;
					}
					else
					{
						Layout.tileTypes[j] = 88;
					}

					if (Layout.tiles[j] >= 44 && Layout.tiles[j] <= 55)
					{
						Layout.tileTypes[j] = 80;
					}

					if (Layout.tiles[j] == 62 && levelId - 1 != 62)
					{
						Layout.tileTypes[j] = 56;
					}

					if (Layout.tiles[j] == 111 || Layout.tiles[j] == 112)
					{
						Layout.tileTypes[j] = 80;
					}
				}

				// Special tiles are handled for file levels, and for rebuilt levels unless
				// gameState is 11.
				if (stream != null || GameMidlet.gameState != 11)
				{
					switch (Layout.tiles[j])
					{
						case -1:
							Layout.tileTypes[j] = 88;
							break;
						case 24:
						case 25:
						case 26:
							// Movers for these graphics are added only when reading from a file,
							// not when rebuilding.
							if (fromFile)
							{
								addMover(845, tileX(j) + 11, tileY(j));
							}
							break;
						case 27:
							if (fromFile)
							{
								addMover(844, tileX(j) + 11, tileY(j) + 1);
							}
							break;
						case 28:
							if (fromFile)
							{
								// Offline, graphic 28 is drawn as graphic 4 and gets no mover.
								if (!ServerConnection.getInstance().isConnected())
								{
									Layout.tiles[j] = 4;
								}
								else
								{
									addMover(0, tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize - 2);
								}
							}
							break;
						case 63:
						case 65:
							if (levelId - 1 != 10 && levelId - 1 != 19)
							{
								Layout.tileTypes[j] = 27;
								addTileLabel(j, tile63Count++, 0);
							}
							break;
						case 69:
							if (levelId - 1 != 10 && levelId - 1 != 19 && !Layout.hasHiddenTile)
							{
								break;
							}

							// Numbers the hidden tiles in scan order: the first four get types 72
							// to 75, which onTap turns into map indexes 0 to 3, and later ones
							// share type 76.
							if (hiddenCount >= 4)
							{
								Layout.tileTypes[j] = 76;
							}
							else
							{
								Layout.tileTypes[j] = (byte)(hiddenCount + 72);
							}

							++hiddenCount;
							break;
						case 97:
							Layout.tileTypes[j] = 54;
							break;
						case 98:
							Layout.tileTypes[j] = 29;
							addEntity(846, j);

							// Levels 10 and 19 draw this tile with graphic 56.
							if (levelId - 1 == 10 || levelId - 1 == 19)
							{
								Layout.tiles[j] = 56;
							}
							break;
						case 102:
						{
							Layout.tileTypes[j] = 92;
							RoomScreen.basePositions.addElement(new Point(tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize));
							final Point point = new Point(-20, tileY(j) + Layout.tileSize);

							// Every seat records where an avatar stands and an off-screen spot 20
							// units past the left or right edge; odd-numbered seats go right,
							// except on the level with index 66, where even ones do.
							if (tile102Count % 2 == ((levelId == 66) ? 0 : 1))
							{
								point.x = (MainGame.screenWidth + 20) / Dimensions.scale;
							}

							RoomScreen.altPositions.addElement(point);
							++tile102Count;
							break;
						}
						case 110:
							TownScreen.nameAnchor = new Point(tileX(j) - Layout.tileSize + 8, tileY(j) - 2);
							addMover(847, tileX(j) + 11, tileY(j));
							break;
						case 115:
							if (tile115Count == 0)
							{
								addMover(830, tileX(j) + 48, tileY(j) + Layout.tileSize - 2);
								addTileLabel(j, tile115Count++, 2);
							}

							setTile(j, (byte)10, 96);
							break;
						case 116:
							if (tile116Count == 0)
							{
								addEntity(828, j);
								addTileLabel(j, tile116Count++, 2);
							}

							setTile(j, (byte)55, 5);
							// Takes its graphic from the tile directly below, so this graphic must
							// not be on the bottom row.
							Layout.tiles[j] = Layout.tiles[j + Layout.mapWidth];
							break;
						case 117:
						case 148:
							if (tile117Count == 0)
							{
								if (levelId - 1 == 17)
								{
									addEntity(836, j);
								}
								else
								{
									addEntity(829, j);
								}

								addTileLabel(j, tile117Count++, 2);
							}

							setTile(j, (byte)((Layout.tiles[j] == 117) ? 57 : 62), 96);
							break;
						case 118:
						case 119:
						case 120:
						case 121:
						case 122:
						case 123:
						case 124:
						case 125:
						case 126:
						{
							// Graphics 118 to 126 become types 0 to 8, each with its own label
							// counter in labelCounts; labelCounts[9] to labelCounts[12] serve graphics 152 to 155.
							final int type = Layout.tiles[j] - 118;
							addTileLabel(j, labelCounts[type]++, 0);
							setTileType(j, (byte)type);
							break;
						}
						case 127:
							Layout.tileTypes[j] = -1;
							addTileLabel(j, tile127Count++, 0);

							// The arrival banner plays only while Layout.levelId is still -1, i.e.
							// on the first load, and not on the level with index 21.
							if (Layout.levelId == -1 && levelId != 21 && Layout.background != null)
							{
								SlideBanner.anchor = new Point(tileX(j) + Layout.tileSize / 2, tileY(j) - Layout.tileSize / 2);
								banner.start((byte)1);
							}

							fixTile(j, Layout.tiles);
							break;
						case 128:
							addTileLabel(j, tile128Count++, 0);
							setTile(j, (byte)25, 55);
							// Three increments in all per tile when counted with the one in the
							// addTileLabel call.
							tile128Count++;
							break;
						case 129:
							if (tile129Count == 0)
							{
								addEntity(840, j);
								addTileLabel(j, tile129Count++, 0);
							}

							setTile(j, (byte)24, 5);
							Layout.tiles[j] = Layout.tiles[j + Layout.mapWidth];
							break;
						case 130:
							setTile(j, (byte)80, 7);
							// Plot blocks store tile coordinates, not map units, and are filled in
							// scan order.
							TownScreen.getInstance().plotBlocks[plotCount] = new Point(tileX(j) / Layout.tileSize, tileY(j) / Layout.tileSize, 0);
							plotCount++;
							break;
						case 131:
							if (tile131Count == 0)
							{
								addEntity(831, j);
								addTileLabel(j, tile131Count++, 2);
							}

							setTile(j, (byte)52, 51);
							Layout.tiles[j] = Layout.tiles[j + Layout.mapWidth];
							break;
						case 132:
							if (tile132Count == 0)
							{
								addEntity(841, j);
								addTileLabel(j, tile132Count++, 2);
							}

							setTile(j, (byte)53, 5);
							break;
						case 133:
							addTileLabel(j, tile133Count++, 0);

							// Type 17 on level 19, or when entering level 57 from level 17, since
							// Layout.levelId still holds the level being left; type 9 otherwise.
							if (levelId - 1 != 19 && (levelId - 1 != 57 || Layout.levelId != 17))
							{
								setTile(j, (byte)9, -1);
							}
							else
							{
								setTile(j, (byte)17, -1);
							}
							break;
						case 135:
						case 149:
							if (tile135Count == 0)
							{
								addEntity(832, j);
								addTileLabel(j, tile135Count++, 2);
							}

							setTile(j, (byte)((Layout.tiles[j] == 135) ? 58 : 63), 96);
							break;
						case 136:
						case 150:
							if (tile136Count == 0)
							{
								addMover(833, tileX(j) + 48, tileY(j) + Layout.tileSize - 2);
								addTileLabel(j, tile136Count++, 2);
							}

							setTile(j, (byte)((Layout.tiles[j] == 136) ? 59 : 64), 96);
							break;
						case 137:
							if (tile137Count == 0)
							{
								addEntity(834, j);
								addTileLabel(j, tile137Count++, 2);
							}

							setTile(j, (byte)28, 4);
							break;
						case 138:
							if (tile138Count == 0)
							{
								addEntity(842, j);
							}

							setTile(j, (byte)93, 0);
							++tile138Count;
							break;
						case 139:
							if (tile139Count == 0)
							{
								addEntity(843, j);
							}

							setTile(j, (byte)78, 0);
							++tile139Count;
							break;
						case 140:
							if (tile140Count == 0)
							{
								addEntity(835, j);
							}

							setTile(j, (byte)81, (levelId - 1 == 25) ? 55 : 0);
							++tile140Count;
							break;
						case 141:
							if (tile141Count == 0)
							{
								addTileLabel(j, tile141Count++, 0);
							}

							setTileType(j, (byte)11);
							break;
						case 143:
							setTile(j, (byte)80, 55);

							// The trough tile becomes interactive type 84 only while
							// Teleporter.count is above 0; otherwise it is plain type 80.
							if (Teleporter.count > 0)
							{
								setTile(j, (byte)84, 112);
								addMover(-5, tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
								Teleporter.trough = new Point(tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
							}
							break;
						case 144:
							setTile(j, (byte)80, 5);

							if (Mage.count > 0)
							{
								setTile(j, (byte)85, 5);
								addMover(-6, tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
								Mage.trough = new Point(tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
							}
							break;
						case 145:
							setTile(j, (byte)80, 111);
							Teleporter.productSpot = new Point(tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
							break;
						case 146:
							setTile(j, (byte)80, 5);

							if (Warrior.count > 0)
							{
								Warrior.productSpot = new Point(tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
							}
							break;
						case 147:
						{
							int graphic = 4;

							// Sign graphic per level: 5 on 25, 47 on 10 and 19, 0 on 13, else 4.
							if (levelId - 1 == 25)
							{
								graphic = 5;
							}
							else if (levelId - 1 == 10 || levelId - 1 == 19)
							{
								graphic = 47;
							}
							else if (levelId - 1 == 13)
							{
								graphic = 0;
							}

							setTile(j, (byte)89, graphic);
							addEntity(848, j);
							break;
						}
						case 151:
							// Shares tile133Count with graphic 133, so only the first of either
							// kind gets a label.
							addTileLabel(j, tile133Count++, 0);
							setTile(j, (byte)12, -1);
							break;
						case 152:
							// Graphics 152 to 155 use labelCounts slots 9 to 12, after the slots
							// of graphics 118 to 126.
							addTileLabel(j, labelCounts[9], 0);
							labelCounts[9]++;
							setTile(j, (byte)13, 6);
							break;
						case 153:
							addTileLabel(j, labelCounts[10], 0);
							setTile(j, (byte)14, 0);
							labelCounts[10]++;
							break;
						case 154:
							addTileLabel(j, labelCounts[11], 0);
							setTile(j, (byte)15, 0);
							labelCounts[11]++;
							break;
						case 155:
							addTileLabel(j, labelCounts[12], 0);
							labelCounts[12]++;
							setTile(j, (byte)16, 43);
							break;
						case 160:
							setTile(j, (byte)88, 96);

							// Movers are added for the first of every three graphic-160 tiles, and
							// for the first of every four tiles of 161 and 162.
							if (tile160Count % 3 == 0)
							{
								addMover(836, tileX(j) + 37, tileY(j) + Layout.tileSize);
							}

							++tile160Count;
							break;
						case 161:
							setTile(j, (byte)88, 96);

							if (tile161Count % 4 == 0)
							{
								addMover(837, tileX(j) + 48, tileY(j) + Layout.tileSize);
							}

							++tile161Count;
							break;
						case 162:
							setTile(j, (byte)88, 96);

							if (tile162Count % 4 == 0)
							{
								addMover(838, tileX(j) + 48, tileY(j) + Layout.tileSize);
							}

							++tile162Count;
							break;
						case 163:
							addTileLabel(j, tile163Count++, 0);
							setTile(j, (byte)68, 96);
							break;
						case 164:
							addTileLabel(j, tile164Count++, 0);
							setTile(j, (byte)69, 96);
							break;
						case 165:
							addTileLabel(j, tile165Count++, 0);
							setTile(j, (byte)70, 96);
							break;
						case 166:
							// Shares tile115Count with graphic 115; likewise 167 and 168 share
							// tile165Count with 165.
							if (tile115Count == 0)
							{
								addMover(836, tileX(j) + Layout.tileSize, tileY(j) + Layout.tileSize - 2);
								addTileLabel(j, tile115Count++, 2);
							}

							setTile(j, (byte)19, 96);
							break;
						case 167:
							if (tile165Count == 0)
							{
								addTileLabel(j, tile165Count++, 2);
								addEntity(837, j);
							}

							setTile(j, (byte)18, 96);
							break;
						case 168:
							addTileLabel(j, tile165Count++, 0);
							setTile(j, (byte)17, 77);
							break;
						case 169:
							if (tile169Count == 0)
							{
								addLabel(CommandType.gateLabel, tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
							}

							++tile169Count;
							setTile(j, (byte)56, 46);
							break;
						case 170:
							TownScreen.penOrigin = new Point(tileX(j), tileY(j));
							setTile(j, (byte)80, 39);
							break;
						case 171:
							TownScreen.pondOrigin = new Point(tileX(j) + 24, tileY(j) + 24);
							setTile(j, (byte)88, 13);
							break;
						case 172:
							if (hiddenCount == 4)
							{
								Layout.tileTypes[j] = 76;
							}
							else
							{
								Layout.tileTypes[j] = (byte)(hiddenCount + 72);
							}

							break;
						case 173:
							addTileLabel(j, tile173Count++, 0);
							setTile(j, (byte)71, 47);
							break;
						default:
							// Any other tile resets these two counters, so each separate run of
							// graphic 127 or 173 in scan order gets its own label.
							tile173Count = 0;
							tile127Count = 0;
							break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Map objects whose z equals the one-based level index are stamped into tileTypes and
		// added as actors at map-unit positions.
		for (int i = 0; i < Effects.mapObjects.size(); ++i)
		{
			final MapTile mapObject;

			if ((mapObject = (MapTile)Effects.mapObjects.elementAt(i)).z == levelId)
			{
				stampTemplate(mapObject, Effects.findRecord(mapObject.templateId));
				Layout.actors.addElement(new MapTile(mapObject.z, mapObject.x * Layout.tileSize, mapObject.y * Layout.tileSize, mapObject.variant, mapObject.templateId));
			}
		}

		if (Effects.signs != null)
		{
			for (int signIndex = 0; signIndex < Effects.signs.size(); ++signIndex)
			{
				final Message sign = (Message)Effects.signs.elementAt(signIndex);

				for (int k = 0; k < sign.lines.size(); ++k)
				{
					final Point place;

					if ((place = (Point)sign.lines.elementAt(k)).tag == levelId)
					{
						// Sign cells become type 83, so onTap shows the sign text; the bounds
						// check skips places outside the map.
						if (place.y * Layout.mapWidth + place.x >= 0 && place.y * Layout.mapWidth + place.x < Layout.tileTypes.length)
						{
							Layout.tileTypes[place.y * Layout.mapWidth + place.x] = 83;
						}

						addLabel(sign.title, place.x * Layout.tileSize + Layout.tileSize / 2, place.y * Layout.tileSize + Layout.tileSize / 2);
					}
				}
			}
		}

		sortByY(Layout.actors);

		// Level 24 shown for another player's town is renamed 53; onTap and close treat both ids
		// alike for leaving.
		if (Layout.levelId == 24 && TownScreen.townId != GameMidlet.player.id)
		{
			Layout.levelId = 53;
		}

		int entryType;

		// Layout.levelId here is the level being left, so arriving from level 3 puts the player
		// beside the first tiles of type 3. Downloaded maps use levelOverride instead.
		if ((entryType = Layout.levelId) != -1 && Layout.loadedKind != -1)
		{
			entryType = Layout.levelOverride;
		}

		// Place the player next to the first tile run matching the entry type.
		int i = 0;

		while (i < Layout.tileTypes.length)
		{
			final int column = i % Layout.mapWidth;
			final int row = i / Layout.mapWidth;

			if (Layout.tileTypes[row * Layout.mapWidth + column] != (short) entryType)
			{
				++i;
				continue;
			}

			Point spot = null;

			// A horizontal run puts the player at its centre one tile below, or above when on the
			// bottom row. Example: 3 tiles from column 4, row 2 give (96 + 36, 48 + 12 + 24) =
			// (132, 84).
			if (i + 1 < Layout.tileTypes.length && Layout.tileTypes[i] == Layout.tileTypes[i + 1])
			{
				for (int end = i; end < Layout.tileTypes.length; ++end)
				{
					if (end + 1 == Layout.tileTypes.length || Layout.tileTypes[end] != Layout.tileTypes[end + 1])
					{
						int rowShift = Layout.tileSize;

						if (i / Layout.mapWidth == Layout.mapHeight - 1)
						{
							rowShift = -Layout.tileSize;
						}

						spot = new Point(tileX(i) + (end - i + 1) * Layout.tileSize / 2, tileY(i) + Layout.tileSize / 2 + rowShift);
						break;
					}
				}
			}
			else if (i + Layout.mapWidth < Layout.tileTypes.length && Layout.tileTypes[i] == Layout.tileTypes[i + Layout.mapWidth])
			{
				for (int end = i; end < Layout.tileTypes.length; end += Layout.mapWidth)
				{
					if (end + Layout.mapWidth >= Layout.tileTypes.length || Layout.tileTypes[end] != Layout.tileTypes[end + Layout.mapWidth])
					{
						int columnShift = -Layout.tileSize;

						if (i % Layout.mapWidth == 0)
						{
							columnShift = Layout.tileSize;
						}

						spot = new Point(tileX(i) + Layout.tileSize / 2 + columnShift, tileY(i) + ((end - i) / Layout.mapWidth + 1) * Layout.tileSize / 2);
						break;
					}
				}
			}

			if (spot != null)
			{
				GameMidlet.player.x = spot.x;
				GameMidlet.player.y = spot.y;
			}

			// Only the first matching tile is used; a single tile with no equal neighbour right or
			// below leaves the player where it was.
			break;
		}

		if (Layout.requestedLevel != -1)
		{
			Layout.levelOverride = Layout.requestedLevel;
		}

		Camera.getInstance().updateBounds(levelId);

		// Search buffers are sized to the new map here, so onTap can only plan routes after a
		// level has been parsed.
		if (MainGame.touchEnabled)
		{
			this.closed = new boolean[Layout.mapWidth][Layout.mapHeight];
			this.queue = new short[Layout.mapWidth * Layout.mapHeight];
			this.parents = new short[Layout.mapWidth * Layout.mapHeight];
			this.path = new short[Layout.mapWidth * Layout.mapHeight];
		}
	}

	public static void addMover(final int spriteId, final int x, final int y)
	{
		if (Layout.loadedKind != -1)
		{
			return;
		}

		final Entity sprite;

		// Positive ids become ItemSprites; 0 and negative ids, such as -5 and -6 for troughs,
		// become plain Entities.
		if (spriteId > 0)
		{
			sprite = new ItemSprite(spriteId, x, y);
		}
		else
		{
			sprite = new Entity(spriteId, x, y, 0);
		}

		Layout.actors.addElement(sprite);
	}

	private static void addEntity(final int spriteId, final int index)
	{
		if (Layout.loadedKind != -1)
		{
			return;
		}

		// x is the centre of the run of equal graphics starting here, y is 4 units above the
		// tile's bottom. Example: a run of 2 puts x 24 units past the tile's left edge.
		final ItemSprite sprite = new ItemSprite(spriteId, tileX(index) + spawnIndexOffset(index, Layout.tiles), tileY(index) + Layout.tileSize - 4);
		Layout.actors.addElement(sprite);
	}

	/**
	 * Map-unit position of a cell's top-left corner, from its row-major index.
	 */
	private static int tileX(final int i) { return i % Layout.mapWidth * Layout.tileSize; }
	private static int tileY(final int i) { return i / Layout.mapWidth * Layout.tileSize; }
	private static void setTile(final int index, final byte type, final int graphic)
	{
		Layout.tileTypes[index] = type;
		Layout.tiles[index] = (short)graphic;
	}

	/**
	 * Gives a typed cell graphic 43 on the top row and graphic 6 elsewhere.
	 */
	private static void setTileType(final int index, final byte type)
	{
		Layout.tileTypes[index] = type;

		if (index / Layout.mapWidth == 0)
		{
			Layout.tiles[index] = 43;
		}
		else
		{
			Layout.tiles[index] =6;
		}
	}

	/**
	 * Type 51 counts as walkable in isWalkableAt.
	 */
	public static void markTile(final int column, final int row)
	{
		Layout.tileTypes[row * Layout.mapWidth + column] = 51;
	}

	private static void addLabel(final String text, final int x, int y)
	{
		// Labels are added only while connected.
		if (ServerConnection.getInstance().connected)
		{
			Layout.actors.addElement(new TextLabel(text, x, y));
		}
	}

	public static Record findTemplate(final int id)
	{
		// Linear search by record id; returns null when absent and needs templates to be non-null.
		for (int i = 0, size = Layout.templates.size(); i < size; ++i)
		{
			final Record record;

			if ((record = (Record)Layout.templates.elementAt(i)).id == id)
			{
				return record;
			}
		}

		return null;
	}

	private void initBirds()
	{
		this.birds = null;

		// No birds at night; by day four birds start at random multiples of 20 from the view's
		// left edge, 110 to 130 units above the map.
		if (Layout.dayPhase == 1)
		{
			return;
		}

		this.birds = new Point[4];

		for (int i = 0; i < this.birds.length; ++i)
		{
			this.birds[i] = new Point(Camera.getInstance().viewX + MathUtil.random(MainGame.screenWidth / 20 + 5) * 20, -110 - MathUtil.random(3) * 10);
		}

		MathUtil.reseed();
	}

	public static Vector sortByY(Vector list)
	{
		try
		{
			// Repeated swaps put the smallest y at slot i on each pass; the Vector is changed in
			// place and returned, and equal y values may change order.
			for (int size = list.size(), i = 0; i < size - 1; ++i)
			{
				BaseSprite lowest = (BaseSprite)list.elementAt(i);

				for (int j = i + 1; j < size; ++j)
				{
					final BaseSprite other = (BaseSprite)list.elementAt(j);

					if (lowest.y > other.y)
					{
						list.setElementAt(lowest, j);
						list.setElementAt(other, i);
						lowest = other;
					}
				}
			}

			return list;
		}
		catch (Exception ex) {}

		return list;
	}

	private static void clearEntities()
	{
		MainGame.screenEffects.removeAllElements();
		Layout.actors.removeAllElements();
		Layout.units.removeAllElements();
		Layout.particles.removeAllElements();
		// Sparks, smokes and emitters are dropped entirely; update and the draw methods check them
		// for null.
		Layout.sparks = (Layout.smokes = (Layout.emitters = null));
		System.gc();
	}

	/** True when the point (map units) cannot be walked on; the opposite of isWalkableAt. */
	public static boolean isBlocked(final int x, final int y)
	{
		return !isWalkableAt(x, y);
	}

	/**
	 * The exit soft key (exitCommand). On a house or farm it asks to leave; on the world screen
	 * with a player in focus it opens the actions on that player; otherwise it leaves the screen.
	 */
	public static void close()
	{
		if (Layout.levelId == 24 || Layout.levelId == 53)
		{
			TownScreen.confirmLeave();
		}
		else if (MainGame.currentScreen == WorldMapScreen.getInstance() && WorldMapScreen.selectedTarget != null)
		{
			IconMenu.getInstance().runAction(3);
		}
		else
		{
			MainGame.currentScreen.close();
		}
	}

	public static boolean isWalkableAt(final int x, final int y)
	{
		final int type;
		final boolean walkable = (type = tileAt(x, y)) == 80 || type == 51;

		// A seat (type 92) counts as walkable only while the player follows a route (action -5),
		// so a route may end on one.
		if (walkable || GameMidlet.player.action != -5 || type != 92)
		{
			return walkable;
		}

		return true;
	}

	public static int tileAt(int x, int y)
	{
		// Coordinates are map units; anything outside the map gives -2, which matches no type used
		// by the callers' tests.
		if (x >= 0 && x <= Layout.mapWidth * Layout.tileSize && y / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize >= 0 && y / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize < Layout.tileTypes.length)
		{
			return Layout.tileTypes[y / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize];
		}

		return -2;
	}

	public static int tileIndexAt(int x, int y)
	{
		if (x >= 0 && x <= Layout.mapWidth * Layout.tileSize && y / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize < Layout.tileTypes.length)
		{
			return y / Layout.tileSize * Layout.mapWidth + x / Layout.tileSize;
		}

		return -1;
	}

	public static Creature findCreature(final int id)
	{
		for (int i = 0; i < Layout.units.size(); ++i)
		{
			final BaseSprite unit;

			// Only units with flags 0 are searched, and each match is cast to Creature.
			if ((unit = (BaseSprite)Layout.units.elementAt(i)).flags == 0 && ((Actor)unit).id == id)
			{
				return (Creature)unit;
			}
		}

		return null;
	}

	/**
	 * Shows the existing screen effects again. -1 adds no new effect and clears the
	 * weather.
	 */
	public static void setWeather(final byte mode)
	{
		for (int i = 0; i < MainGame.screenEffects.size(); ++i)
		{
			((Component)MainGame.screenEffects.elementAt(i)).visible = true;
		}

		if (mode != -1)
		{
			final ParticleEffect effect = new ParticleEffect(mode, true);
			MainGame.screenEffects.addElement(effect);
		}

		Layout.weather = mode;
	}

	public static void addUnit(final Creature creature)
	{
		// A creature with a pet (petItemId not -1) gets a Player unit for it; the unsorted list is
		// put in order by the next update.
		if (creature.petItemId != -1)
		{
			final Player pet = new Player(creature);
			Layout.units.addElement(pet);
		}
	}

	public static Player findPet(final int ownerId)
	{
		for (int i = 0; i < Layout.units.size(); ++i)
		{
			final BaseSprite unit;

			// Pets are the units with flags 4, matched by their owner's id.
			if ((unit = (BaseSprite)Layout.units.elementAt(i)).flags == 4 && ((Player)unit).owner.id == ownerId)
			{
				return (Player)unit;
			}
		}

		return null;
	}

	public static void spawnUnit(final Creature creature)
	{
		Layout.units.addElement(creature);
		creature.refreshItems();
		UnitCache.refresh();
	}

	public static void removeUnit(final Creature creature)
	{
		Layout.units.removeElement(creature);
		final Player pet;

		// Removing a creature also removes its pet, if findPet finds one.
		if ((pet = findPet(creature.id)) != null)
		{
			Layout.units.removeElement(pet);
		}
	}

	public static void deselectUnit(final BaseSprite unit)
	{
		// Clears the target first so renderUnits does not mark a unit that has left the list.
		if (Layout.target == unit)
		{
			Layout.target = null;
		}

		Layout.units.removeElement(unit);
	}

	public final void loadTileSheet(final byte loadedKind, final byte[] imageData)
	{
		// loadedKind is set before rebuildLevel so parseLevel skips movers and entities and places
		// the player by levelOverride.
		Layout.loadedKind = loadedKind;
		Layout.tileSheet = new SpriteSheet(MathUtil.decodeImage(imageData), Layout.tileSize * Dimensions.scale, Dimensions.scale * Layout.tileSize);
		this.rebuildLevel();
	}
	private static void fixTile(int index, short[] ids)
	{
		// Copies the graphic of the left neighbour, or of the right neighbour for a cell in column
		// 0.
		if (index % Layout.mapWidth == 0)
		{
			ids[index] = ids[index + 1];
		}
		else
		{
			ids[index] = ids[index - 1];
		}
	}
	/**
	 * Re-derives tile types from a downloaded map whose ids index the tileset. Ids below columns
	 * become ground (-4), ids below 2 * columns become floor (-5), and the rest are special kinds
	 * kind = id - 2 * columns. Example with 10 columns: id 25 is kind 5 and gets type 35.
	 */
	public final void rebuildLevel()
	{
		SlideBanner.active = false;
		clearEntities();
		spawnUnit(GameMidlet.player);
		// drawnTiles keeps the graphics to draw. Special tiles get a neighbour's graphic in it, and it
		// replaces tiles after parseLevel has rewritten them.
		final short[] drawnTiles = new short[Layout.tiles.length];
		Layout.tileTypes = new byte[Layout.tiles.length];
		Layout.tileVariants = new byte[Layout.tileTypes.length];
		// Counters per special kind, so kind must stay below 100.
		final byte[] kindCounts = new byte[100];
		byte hiddenCount = 0;

		for (int i = 0; i < Layout.tiles.length; ++i)
		{
			drawnTiles[i] = Layout.tiles[i];
		}

		Layout.hasHiddenTile = false;

		for (int j = 0; j < Layout.tiles.length; ++j)
		{
			// Classifies each id by the sheet's column count; with 10 columns, ids 0 to 9 become
			// -4, 10 to 19 become -5, and 20 upward are kinds from 0.
			if (Layout.tiles[j] < Layout.tileSheet.columns)
			{
				Layout.tiles[j] = -4;
			}
			else if (Layout.tiles[j] < Layout.tileSheet.columns << 1)
			{
				Layout.tiles[j] = -5;
			}
			else
			{
				final int kind;

				switch (kind = Layout.tiles[j] - (Layout.tileSheet.columns << 1))
				{
					// Kinds 0, 2, 3, 12, 13 and 15 map to the file graphics parseLevel already
					// handles; kind 0 also adds a sprite at the tile centre.
					case 0:
					{
						Layout.tiles[j] = 98;
						final ItemSprite sprite = new ItemSprite(846, tileX(j) + Layout.tileSize / 2, tileY(j) + Layout.tileSize / 2);
						Layout.actors.addElement(sprite);
						break;
					}
					case 2:
						Layout.tiles[j] = 127;
						break;
					case 3:
						Layout.tiles[j] = 140;
						break;
					case 12:
						Layout.tiles[j] = 138;
						break;
					case 13:
						Layout.tiles[j] = 139;
						break;
					case 14:
						Layout.hasHiddenTile = true;
						addTileLabel(j, hiddenCount, 0);
						++hiddenCount;
						Layout.tiles[j] = 172;
						drawnTiles[j] = 33;
						break;
					case 15:
						drawnTiles[j] = 0;
						Layout.tiles[j] = 173;
						break;
				default:
					addTileLabel(j, kindCounts[kind], 0);
					Layout.tileTypes[j] = (byte)(kind + 30);
					Layout.tiles[j] = -3;
					break;
				}

				// The first tile of a kind whose WorldMapScreen.tileFlags entry (at kind - 1) is
				// not -1 gets an ItemSprite centred on its run of drawn graphics.
				if (kind > 0 && kindCounts[kind] == 0 && kind - 1 < WorldMapScreen.tileFlags.length && WorldMapScreen.tileFlags[kind - 1] != -1)
				{
					final ItemSprite sprite = new ItemSprite(WorldMapScreen.tileFlags[kind - 1], tileX(j) + spawnIndexOffset(j, drawnTiles), tileY(j) + Layout.tileSize - 4);
					Layout.actors.addElement(sprite);
				}

				// Kind 14 keeps graphic 33; every other kind borrows a neighbour's graphic so the
				// special cell looks like its surroundings.
				if (kind != 14)
				{
					fixTile(j, drawnTiles);
				}

				kindCounts[kind]++;
			}
		}

		Camera.locked = false;
		GameMidlet.player.walkMode = 0;
		final int mapType = WorldMapScreen.mapType;
		// Parses with no stream, so tiles and tileTypes built above are kept; Layout.levelId is
		// set only afterwards, like in loadLevel.
		this.parseLevel(null, mapType + 1, false);
		Layout.levelId = mapType;
		Layout.tiles = drawnTiles;
		Camera.getInstance().updateBounds(WorldMapScreen.mapType + 1);
		MainGame.hideWaiting();
		// Forces the background and tileset to be rebuilt on the next loadLevel, since tileSheet
		// now holds the downloaded image.
		lastBackgroundKind = -1;
		lastDayPhase = -1;

		if (Layout.spawnList != null && Layout.templates != null)
		{
			for (int l = 0; l < Layout.spawnList.size(); ++l)
			{
				final MapTile spawn;
				final Record record = findTemplate((spawn = (MapTile)Layout.spawnList.elementAt(l)).templateId);
				stampTemplate(spawn, record);
				final MapTile mapObject;

				(mapObject = new MapTile(spawn.z, spawn.x * Layout.tileSize, spawn.y * Layout.tileSize, spawn.variant, spawn.templateId)).state = spawn.state;
				Layout.actors.addElement(mapObject);
			}

			Layout.sortByY(Layout.actors);
		}

		// Tells the server which map was entered, with -1 as the second value.
		OutgoingPackets.getInstance().sendEnterMap(WorldMapScreen.mapType, -1);
	}

	/**
	 * Half the length of the run of equal ids starting at index, in map units. Example: a run of 3
	 * gives 36.
	 */
	private static int spawnIndexOffset(int index, short[] ids)
	{
		for (int i = index; i < ids.length; ++i)
		{
			if (i + 1 == ids.length || ids[i] != ids[i + 1])
			{
				return (i - index + 1) * Layout.tileSize / 2;
			}
		}

		return 0;
	}

	/**
	 * Labels only the first tile of a kind (count == 0), at the centre of its horizontal run or beside
	 * its vertical run. style of 2 lowers the label half a tile; style of 1 uses a fixed text.
	 */
	private static void addTileLabel(final int index, final byte count, final int style)
	{
		if (count == 0)
		{
			if (index + 1 < Layout.tiles.length && Layout.tiles[index] == Layout.tiles[index + 1])
			{
				for (int i = index; i < Layout.tiles.length; ++i)
				{
					if (i + 1 == Layout.tiles.length || Layout.tiles[i] != Layout.tiles[i + 1])
					{
						addLabel((style != 1) ? CommandType.gateLabel : "thoat", tileX(index) + (i - index + 1) * Layout.tileSize / 2, tileY(index) + ((Layout.loadedKind == -1) ? (Layout.tileSize / 2) : Layout.tileSize) + ((style == 2) ? (Layout.tileSize / 2) : 0));
						break;
					}
				}
			}
			else if (index + Layout.mapWidth < Layout.tiles.length && Layout.tiles[index] == Layout.tiles[index + Layout.mapWidth])
			{
				for (int j = index; j < Layout.tiles.length; j += Layout.mapWidth)
				{
					if (j + Layout.mapWidth >= Layout.tiles.length || Layout.tiles[j] != Layout.tiles[j + Layout.mapWidth])
					{
						addLabel((style != 1) ? CommandType.gateLabel : "thoat", tileX(index) + 3, tileY(index) + ((j - index) / Layout.mapWidth + 1) * Layout.tileSize / 2);
						break;
					}
				}
			}
		}
	}

	private static void stampTemplate(final MapTile mapObject, final Record record)
	{
		// Record kind 1 stamps type 79, kind 2 type 67, any other kind 88, onto each footprint
		// cell offset from the object's tile position.
		int type = 88;

		if (record.kind == 1)
		{
			type = 79;
		}
		else if (record.kind == 2)
		{
			type = 67;
		}

		for (int i = 0; i < record.footprint.size(); ++i)
		{
			final Point point = (Point)record.footprint.elementAt(i);
			Layout.tileTypes[(mapObject.y + point.y) * Layout.mapWidth + (mapObject.x + point.x)] = (byte)type;
		}
	}
}
