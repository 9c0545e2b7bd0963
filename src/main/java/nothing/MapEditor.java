package nothing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Implements StringCallback through accept, which sends non-blank text as chat.
 */
public final class MapEditor extends GameScreen implements StringCallback {
    /**
     * Menu ids offered by onTerrainResult for its yes/no question and handled in onCommand:
     * SAVE_MODE resends the tiles with mode 1, DISCARD_MODE restores savedTiles.
     */
    private static final int SAVE_MODE = 50;
    private static final int DISCARD_MODE = 51;
    /**
     * Codes written into Layout.tileTypes. TERRAIN_EMPTY marks open cells where objects may stand,
     * TERRAIN_WALL marks wall tiles and the default object footprint, and TERRAIN_GRASS marks
     * bottom-row entry cells that rebuild leaves untouched.
     */
    private static final int TERRAIN_EMPTY = 80;
    private static final int TERRAIN_WALL = 88;
    private static final int TERRAIN_GRASS = 21;
    /**
     * Footprint codes used by applyFootprint for records with blockType 1 and blockType 2
     * respectively.
     */
    private static final int TERRAIN_FLAT = 79;
    private static final int TERRAIN_TREE = 67;
    /**
     * Cursor position in cells, not pixels; update places the player at cursor * 24 + 12, the
     * centre of the 24-pixel cell.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Holds a tile value (an index into tileDefs and the tile sheet) while painting terrain, or an
     * index into Effects.records while placing or moving an object; -1 when nothing is chosen.
     */
    private int selectedTemplate = -1;
    private MenuItem paintTileItem;
    private MenuItem doneItem;
    private MenuItem idleMenu;
    /**
     * Tile values below this are open floor and values at or above it are walls; it is read from
     * and written to the cached tile map record, and painting refuses to cross it.
     */
    private static short passableThreshold = 0;
    /**
     * When true, paintOverlay draws the selected record's icon at the cursor instead of the
     * terrain highlights.
     */
    public static boolean pendingPlacement = false;
    /**
     * MapTile objects of the current house; loadMap and addPlacedObject also put each one in
     * Layout.actors so they are drawn and depth-sorted with the units.
     */
    private Vector placedObjects;
    private byte mapType = -1;
    /**
     * Filter used when highlighting terrain cells; -1 when none is active.
     */
    public int tileMode = -1;
    /**
     * Index into placedObjects of the object being moved, or -1; while it is set, update drags
     * that object along with the cursor.
     */
    public int selectedPlacedIndex = -1;
    private int ownerId;
    /**
     * Switches update between normal scene and player input and cursor movement, and turns on the
     * edit drawing in paintOverlay.
     */
    public static boolean inEditMode = false;
    /**
     * Terrain definitions indexed by tile value, requested with packet -43 and delivered through
     * setTileDefs; an entry whose coins and credits are both -1 cannot be painted over and is not
     * listed.
     */
    private TerrainTile[] tileDefs;
    /**
     * Cell and template id where the current move began, exposed through getMoveOrigin.
     */
    private Point moveOrigin;
    /**
     * Pixel position the player returns to, computed in loadMap from the entry cells of the bottom
     * row.
     */
    private Point spawnPoint;
    /**
     * Holds the tile image and the mapSeed it belongs to; null until loaded from the record store
     * or created in onHouseInfo.
     */
    private SpriteFrame tileMap;
    private Image handImage;
    /**
     * Last cell painted by onCommand 0, or -1 when there is none; cleared when terrain editing
     * ends.
     */
    private int previousX = -1;
    private int previousY = -1;
    /**
     * Border colours for drawCellBorder: index 0 outlines candidate cells, index 1 outlines the
     * cursor.
     */
    private int[] colors = { 0x19C407, 0xE0FA01 };
    /**
     * Copy of Layout.tiles taken when the tile picker first opens; null outside a terrain edit.
     * onTerrainResult and DISCARD_MODE restore it or drop it.
     */
    private short[] savedTiles;
    /**
     * Vertical bob of the hand pointer in unscaled pixels, cycling 0 to 5 once per painted frame.
     */
    private int animFrame = 0;
    /**
     * Deploy screen state: the reserve and deployed HeldItem lists, the limit and the mode, kept
     * so reloadDeploy can build the screen again.
     */
    private Vector reserveUnits;
    private Vector playerUnits;
    private int deployLimit;
    private byte deployMode;
    public static MapEditor instance;

    /**
     * Created lazily on first call; static helpers such as rebuild reach the editor through this.
     */
    public static MapEditor getInstance() {
        if (instance == null) {
            instance = new MapEditor();
        }
        return instance;
    }

    /**
     * Starts in the idle state: the middle key opens the house menu (command 2) and the left key
     * uses the world map's default menu. The hand image is loaded while the editor bundle is
     * current, and the bundle is then released.
     */
    public MapEditor() {
        paintTileItem = new MenuItem(Strings.paintTile, 0);
        doneItem = new MenuItem(Strings.done, 1);
        idleMenu = new MenuItem(Strings.menu, 2);
        middleItem = idleMenu;
        leftItem = WorldMapScreen.getInstance().defaultMenu;
        ImageBundle.init(Strings.editorImages);
        handImage = ImageBundle.loadImage("hand");
        ImageBundle.releaseCurrent();
    }

    /**
     * Moves the player and the camera back to the spawn point.
     */
    private void centerCameraOnSpawn() {
        Layout.spawnUnit(GameMidlet.player);
        GameMidlet.player.x = spawnPoint.x;
        GameMidlet.player.y = spawnPoint.y;
        GameMidlet.player.frame = 0;
        // Camera coordinates are scaled pixels, so the spawn point is multiplied by Screen.scale.
        Camera.getInstance().panTo(spawnPoint.x * Screen.scale,
            spawnPoint.y * Screen.scale);
    }

    /**
     * Starts arranging objects: command 3 on the left key opens the move/rotate/remove popup, and
     * command 4 on the right key returns to idle through resetSelection. The cursor starts at the
     * player's cell, e.g. a player at (60, 100) gives cell (2, 4).
     */
    private void enterEditing() {
        leftItem = new MenuItem(Strings.select, 3);
        rightCommand = new MenuItem(Strings.done, 4);
        middleItem = null;
        inEditMode = true;
        cursorX = GameMidlet.player.x / 24;
        cursorY = GameMidlet.player.y / 24;
        Layout.deselectUnit(GameMidlet.player);
    }

    /**
     * Refreshes cursor position from player position.
     */
    private void refreshCursor() {
        MainGame.resetInput();
        cursorX = GameMidlet.player.x / 24;
        cursorY = GameMidlet.player.y / 24;
        Layout.deselectUnit(GameMidlet.player);
    }

    /**
     * Shows the other players present on the map.
     */
    private static void showNearbyPlayers() {
        // Lists only units with flags 0 other than the player; each item carries a GameCloseAction
        // for that unit.
        Vector items = new Vector();
        for (int i = 0; i < Layout.units.size(); i++) {
            Actor visitor =
                (Actor) Layout.units
                    .elementAt(i);
            if (visitor.flags == 0
                && visitor.id != GameMidlet.player.id)
                items.addElement(new MenuItem(visitor.name,
                    new GameCloseAction(visitor)));
        }
        MainGame.menu.show(items,
            0);
    }

    /**
     * Shows the terrain tile picker.
     */
    private void showTileMenu() {
        // Only the first opening in a terrain session takes the snapshot; later openings keep it,
        // so Done (onCommand 1) compares against the tiles as they were before any painting.
        refreshCursor();
        if (savedTiles == null) {
            savedTiles = new short[Layout.tiles.length];
            for (int i = 0; i < Layout.tiles.length; i++) {
                savedTiles[i] = Layout.tiles[i];
            }
        }
        pendingPlacement = false;
        // Soft keys switch to terrain mode: left paints (command 0), right finishes (command 1)
        // and middle reopens this picker (command 5).
        leftItem = paintTileItem;
        rightCommand = doneItem;
        middleItem =
            new MenuItem(Strings.select, 5);
        Vector items = new Vector();
        for (int i = 0; i < tileDefs.length; i++) {
            // Only tiles with a price are offered, labelled as name(price); the item index i is
            // the tile value that MoveCursorAction receives.
            if (tileDefs[i].coins != -1 || tileDefs[i].credits != -1)
                items.addElement(new IconMenuItem((new StringBuffer(String
                    .valueOf(tileDefs[i].name))).append("(").append(
                    MainGame.formatPrice(tileDefs[i].coins,
                        tileDefs[i].credits, true)).append(")")
                    .toString(),
                    new MoveCursorAction(this, i), i));
        }

        // With no purchasable tiles nothing is shown. Grid cells are 27 unscaled pixels square.
        if (items.size() > 0)
            MainGame.menu.show(items,
                MainGame.gridStyle, 27 * Screen.scale, 27
                    * Screen.scale);
    }

    /**
     * Resets edit state back to idle.
     */
    private void resetSelection() {
        // Used by command 4 and by search: drops every selection and returns the soft keys to the
        // idle set.
        selectedPlacedIndex = -1;
        selectedTemplate = -1;
        inEditMode = false;
        pendingPlacement = false;
        leftItem = WorldMapScreen.getInstance().defaultMenu;
        middleItem = idleMenu;
        rightCommand = null;
        // If the player is no longer among Layout's creatures, it is spawned again and the camera
        // returns to the spawn point.
        if (Layout.findCreature(GameMidlet.player.id) == null)
            centerCameraOnSpawn();
    }

    /**
     * Shows the object categories, grouped by the part of the record name before ':'.
     */
    private void showCategoryMenu() {
        // Records of kind 0 and labels without ':' are skipped. A group appears only once, so
        // labels such as Chair:Red and Chair:Blue give a single Chair entry, whose SetNameAction
        // carries the group name.
        Vector groups = new Vector();
        for (int i = 0; i < Effects.records.size(); i++) {
            Record rec = (Record) Effects.records.elementAt(i);
            if (rec.kind != 0) {
                int colon = rec.label.indexOf(":");
                if (colon != -1) {
                    boolean known = false;
                    String group =
                        rec.label
                            .substring(0, colon);
                    for (int j = 0; j < groups.size(); j++) {
                        MenuItem item =
                            (MenuItem) groups
                                .elementAt(j);
                        if (item.label.equals(group))
                            known = true;
                    }
                    if (!known || groups.size() == 0)
                        groups.addElement(new MenuItem(group,
                            new SetNameAction(this, group)));
                }
            }
        }

        MainGame.menu.show(groups, 2);
    }

    /**
     * Shows a message and returns true when the record cannot be placed at the cursor tile.
     */
    private boolean placementRefused(Record rec) {
        // Floor records (any kind other than 2) need free cells; wall-mounted records (kind 2) go
        // through the checks further down.
        if (rec.kind != 2) {
            // The cursor cell and every footprint offset must be TERRAIN_EMPTY. A footprint that
            // extends past the map edge cannot be placed.
            int idx = cursorY * Layout.mapWidth + cursorX;
            // Cells are stored row-major: with mapWidth 10, cursor (3, 2) is index 23.
            if (Layout.tileTypes[idx] != TERRAIN_EMPTY) {
                MainGame.showMessage(Strings.cannotPlace);
                return true;
            }
            for (int i = 0; i < rec.footprint.size(); i++) {
                Point p =
                    (Point) rec.footprint.elementAt(i);
                // The index may fall outside the map here, but the bounds tests come first in the
                // || chain below, so tileTypes is only read for cells on the map.
                idx =
                    (cursorY + p.y)
                        * Layout.mapWidth
                        + (cursorX + p.x);
                if (cursorX + p.x < 0 || cursorX + p.x >= Layout.mapWidth
                    || cursorY + p.y < 0 || cursorY + p.y >= Layout.mapHeight
                    || Layout.tileTypes[idx] != TERRAIN_EMPTY) {
                    MainGame.showMessage(Strings.cannotPlace);
                    return true;
                }
            }
            return false;
        }
        String msg = "";
        // A wall-mounted record is refused where another object of the same template already sits
        // at the cursor cell. The object being moved, at selectedPlacedIndex, is skipped so it can
        // stay where it is.
        for (int i = 0; i < placedObjects.size(); i++) {
            MapTile tile =
                (MapTile) placedObjects
                    .elementAt(i);
            if (i != selectedPlacedIndex
                && tile.templateId == rec.id
                && cursorX == tile.x / 24
                && cursorY == tile.y / 24) {
                msg = Strings.alreadyPlaced;
                break;
            }
        }

        if (!msg.equals("")) {
            MainGame.showMessage(msg);
            return true;
        }
        // Row 0 has no wall above it, so nothing wall-mounted goes there.

        if (rec.kind == 2
            && (cursorY == 0 || Layout.tiles[(cursorY - 1)
                * Layout.mapWidth
                + cursorX] < passableThreshold
                || Layout.tiles[cursorY
                    * Layout.mapWidth + cursorX] >= passableThreshold)) {
            // Reached for a cell whose upper neighbour is open or whose own tile is a wall; the
            // cursorY == 0 test comes first, so no negative index is read.
            MainGame.showMessage(Strings.needsWall);
            return true;
        }
        return false;
    }

    public final void addPlacedObject(MapTile tile) {
        // The shift-down test runs before the footprint is applied. The one-pixel shift keeps the
        // footprint cell unchanged, because y / 24 still gives the same row.
        if (shouldShiftDown(tile))
            tile.y++;
        // The object goes into both lists, so it is both editable and drawn; sorting by y keeps
        // the actors ordered for drawing.
        placedObjects.addElement(tile);
        Layout.actors.addElement(tile);
        applyFootprint(tile);
        Layout.sortByY(Layout.actors);
    }

    /**
     * Outside edit mode, the scene and the player handle input. In edit mode one direction key per
     * frame moves the cursor one cell (key 2 up, 4 left, 6 right, 8 down), and then any pointer
     * tap is applied.
     */
    public final void update() {
        super.update();
        if (!inEditMode) {
            MainGame.scene.update();
            GameMidlet.player.handleInput();
            return;
        }
        boolean moved = false;
        if (MainGame.isKeyPressed(2)) {
            // Moves only when the target cell is not blocked by isBlockedCell's rule. A move off the map
            // passes there, and the clamp below keeps the cursor at 0.
            if (!isBlockedCell(cursorX,
                cursorY - 1))
                cursorY--;
            // After a move off the top, cursorY is -1 and is clamped back to 0.
            if (cursorY < 0)
                cursorY = 0;
            moved = true;
        } else if (MainGame.isKeyPressed(4)) {
            if (!isBlockedCell(cursorX - 1, cursorY))
                cursorX--;
            if (cursorX < 0)
                cursorX = 0;
            moved = true;
            // Only horizontal moves change which way the player faces.
            GameMidlet.player.facing =
                Actor.FACING_LEFT;
        } else if (MainGame.isKeyPressed(6)) {
            if (!isBlockedCell(cursorX + 1,
                cursorY))
                cursorX++;
            if (cursorX >= Layout.mapWidth)
                cursorX = Layout.mapWidth - 1;
            moved = true;
            GameMidlet.player.facing = 0;
        } else if (MainGame.isKeyPressed(8)) {
            if (!isBlockedCell(cursorX,
                cursorY + 1))
                cursorY++;
            if (cursorY >= Layout.mapHeight)
                cursorY = Layout.mapHeight - 1;
            moved = true;
        }
        // The pointer cell is found in screen pixels plus the camera offset, divided by the scaled
        // tile size. Tapping the cell that is already selected activates the left menu. These
        // values are checked against the map: a tap off the map leaves the cursor where it is.
        if (MainGame.pointerPressed) {
            // Example: with a cell of 48 scaled pixels, viewX 100 and pointerX 50 give (100 + 50)
            // / 48 = column 3.
            int cellX =
                (Camera.getInstance().viewX + MainGame.pointerX)
                    / (Layout.tileSize * Screen.scale);
            int cellY =
                (Camera.getInstance().viewY + MainGame.pointerY)
                    / (Layout.tileSize * Screen.scale);
            // The pixel sums are tested for < 0 instead of the cells, because integer division
            // truncates toward zero: a sum of -10 would otherwise give column 0.
            if (Camera.getInstance().viewX + MainGame.pointerX < 0 || cellX >= Layout.mapWidth
                || Camera.getInstance().viewY + MainGame.pointerY < 0 || cellY >= Layout.mapHeight) {
                MainGame.pointerPressed = false;
                return;
            }
            // Activation uses the old cursor, so a second tap on the same cell acts on it before
            // the cursor is rewritten with the same values.
            if (cellX == cursorX && cellY == cursorY && leftItem != null)
                leftItem.activate();
            cursorX = cellX;
            cursorY = cellY;
            moved = true;
            MainGame.pointerPressed = false;
        }
        if (!moved)
            return;
        // The player follows the cursor to the cell centre, e.g. cell (3, 2) puts it at (84, 60).
        GameMidlet.player.x =
            cursorX * 24 + 12;
        GameMidlet.player.y =
            cursorY * 24 + 12;
        // The moved object snaps to the cell's top-left pixel, and the actors are sorted again
        // because its y changed.
        if (selectedPlacedIndex != -1 && placedObjects.size() > 0) {
            MapTile obj =
                (MapTile) placedObjects
                    .elementAt(selectedPlacedIndex);
            obj.x = cursorX * 24;
            obj.y = cursorY * 24;
            Layout.sortByY(Layout.actors);
        }
    }

    private static boolean isBlockedCell(int x, int y) {
        // Cells outside the map are not treated as blocked; the caller clamps the cursor.
        if (x < 0 || y < 0 || x >= Layout.mapWidth || y >= Layout.mapHeight)
            return false;
        // Tile values frameCount - 2 and -1 both count as blocked, so the cursor never moves onto
        // them.
        if (Layout.tiles[y * Layout.mapWidth + x] != Layout.tileSheet.frameCount - 2
            && Layout.tiles[y * Layout.mapWidth + x] != -1)
            return false;
        return true;
    }

    public final void refreshOnShow() {
        // The house keeps its own soft keys; only the exit key follows the world's.
        if (!inEditMode && !pendingPlacement && rightCommand == null)
            if (WorldMapScreen.getInstance().rightCommand != null)
                rightCommand = Layout.exitCommand;
    }

    /**
     * The world and the editor overlay are drawn first, so the base class painting lands on top of
     * them.
     */
    public final void paint(Graphics g) {
        paintOverlay(g);
        super.paint(g);
    }

    /**
     * Drawing order: the world, the edit highlights and cursor border, the units, then the
     * placement preview, hand pointer and tile label, then the dialogs and smoke.
     */
    public final void paintOverlay(Graphics g) {
        MainGame.scene.renderWorld(g);
        if (inEditMode && !MainGame.menu.active) {
            if (!pendingPlacement && selectedPlacedIndex == -1) {
                if (selectedTemplate != -1) {
                    // Terrain mode. Because && binds tighter than ||, a cell is outlined either
                    // when tileMode is 0 and its tile is a priced wall tile, or when tileMode is 1
                    // and its tile is open. The chosen tile frame is then drawn at the cursor as a
                    // preview.
                    for (int i = 0; i < Layout.tileTypes.length; i++)
                        if (tileMode == 0
                            && Layout.tiles[i] >= passableThreshold
                            && Layout.tiles[i] < tileDefs.length
                            && (tileDefs[Layout.tiles[i]].credits != -1
                                || tileDefs[Layout.tiles[i]].coins != -1)
                            || tileMode == 1 && Layout.tiles[i] < passableThreshold) {
                            // Outlines are inset by 2 pixels with size 20, so they sit inside the
                            // 24-pixel cell: index 23 with mapWidth 10 gives (74, 50).
                            int x = 2 + i % Layout.mapWidth * 24;
                            int y = 2 + i / Layout.mapWidth * 24;
                            drawCellBorder(g, x, y, 0,
                                20);
                        }
                    Layout.tileSheet.drawFrame(selectedTemplate,
                        cursorX * 24 * Screen.scale,
                        cursorY * 24 * Screen.scale, 0, 0, g);
                }
            } else if (selectedTemplate != -1) {
                // Moving or placing an object: selectedTemplate here indexes Effects.records.
                Record rec = (Record) Effects.records
                    .elementAt(selectedTemplate);
                if (rec.kind == 2) {
                    // For wall-mounted records, this outlines open cells that have a wall directly
                    // above them; row 0 has no cell above.

                    for (int i = 0; i < Layout.tiles.length; i++)
                        if (i >= Layout.mapWidth
                            && Layout.tiles[i] < passableThreshold

                            && Layout.tiles[i
                                - Layout.mapWidth] >= passableThreshold) {
                            int x = 2 + i % Layout.mapWidth * 24;
                            int y = 2 + i / Layout.mapWidth * 24;
                            drawCellBorder(g, x, y, 0,
                                20);
                        }
                } else {
                    // Floor records: every empty cell except the cursor's is outlined, because the
                    // cursor gets its own border below.
                    for (int i = 0; i < Layout.tileTypes.length; i++)
                        if (Layout.tileTypes[i] == TERRAIN_EMPTY && (i % Layout.mapWidth != cursorX || i / Layout.mapWidth != cursorY)) {
                            int x = 2 + i % Layout.mapWidth * 24;
                            int y = 2 + i / Layout.mapWidth * 24;
                            drawCellBorder(g, x, y, 0,
                                20);
                        }

                }
            }
            // The cursor border covers the whole 24-pixel cell in colour 1.
            drawCellBorder(g, cursorX * 24,
                cursorY * 24, 1, 24);
        }
        MainGame.scene.renderUnits(g);
        if (inEditMode) {
            if (pendingPlacement && selectedTemplate != -1) {
                Record rec = (Record) Effects.records
                    .elementAt(selectedTemplate);
                // Preview of the record's icon at the cursor cell, shifted by the record's own
                // offsets.
                Effects.drawIcon(g,
                    rec.spriteId,
                    (cursorX * 24 + rec.offsetX) * Screen.scale,
                    (cursorY * 24 + rec.offsetY) * Screen.scale, 0);
            }
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the hand's bottom tip sits at
            // the cell's horizontal centre, animFrame pixels below the cell top.
            if (!MainGame.menu.active)
                g.drawImage(handImage,
                    (cursorX * 24 + 12) * Screen.scale, (cursorY
                        * 24 + animFrame) * Screen.scale, 33);
            // Shows the name and price of tileDefs[selectedTemplate] 40 unscaled pixels above the
            // cursor cell.
            if (tileMode != -1)
                MainGame.font.drawString(g, (new StringBuffer(String
                    .valueOf(tileDefs[selectedTemplate].name)))
                    .append("(")
                    .append(MainGame.formatPrice(tileDefs[selectedTemplate].coins,
                        tileDefs[selectedTemplate].credits,
                        true)).append(")")
                    .toString(), (cursorX * 24 + 12)
                    * Screen.scale,
                    (cursorY * 24 - 40) * Screen.scale,
                    2);
            // animFrame advances once per paint while edit mode is on, so the bob speed follows
            // the frame rate.
            animFrame++;
            if (animFrame > 5)
                animFrame = 0;
        }
        MainGame.paintDialogs(g);
        Layout.drawSmokes(g);

    }

    /**
     * Draws a 1-pixel box around a cell region.
     */
    private void drawCellBorder(Graphics g, int x, int y, int colorIdx, int size) {
        // drawRect covers width + 1 pixels, so a width of (size - 1) * scale makes a size-24
        // border exactly 24 pixels wide at scale 1.
        g.setColor(colors[colorIdx]);
        g.drawRect(x * Screen.scale, y * Screen.scale, (size - 1)
            * Screen.scale, (size - 1) * Screen.scale);
    }

    /**
     * Installs a house map into Layout: the tile values, their collision codes, the spawn point,
     * the tile sheet, the units and the placed objects. The height comes from the tile count, e.g.
     * 120 tiles with mapWidth 12 give 10 rows.
     */
    public final void loadMap(byte houseType, int ownerId,
        short[] tiles, byte mapWidth, Vector objects, Vector units) {
        mapType = houseType;
        this.ownerId = ownerId;
        placedObjects = objects;
        Layout.mapWidth = mapWidth;
        Layout.mapHeight =
            (short) (tiles.length / mapWidth);
        Layout.tiles = tiles;
        Layout.tileTypes = new byte[tiles.length];

        // The house theme: MapTile draws the furniture as whole images on levels 68 to 70. The
        // previous map's units and objects go; the player stays.
        Layout.levelId = 68 + mapType;
        Layout.units.removeAllElements();
        Layout.actors.removeAllElements();
        Layout.units.addElement(GameMidlet.player);
        Layout.target = null;
        int spawnX = -1;
        int entryCount = 0;
        int i = 0;
        // Walks the map column by column, and each cell becomes TERRAIN_EMPTY or TERRAIN_WALL by
        // passableThreshold. A bottom-row cell whose tile value equals the last row index of the
        // tile image (image height / scaled tile size - 1) is an entry. Its tile is copied from
        // the cell above, it is marked TERRAIN_GRASS and counted, and the first entry sets spawnX.
        do {
            if (i >= mapWidth)
                break;
            for (int j = 0; j < Layout.mapHeight; j++)
                if (Layout.tiles[j * mapWidth
                    + i] < passableThreshold)
                    Layout.tileTypes[j * mapWidth + i] = TERRAIN_EMPTY;
                else
                    Layout.tileTypes[j * mapWidth + i] = TERRAIN_WALL;

            if (Layout.tiles[(Layout.mapHeight - 1)
                * mapWidth + i] == tileMap.image.getHeight()
                / (24 * Screen.scale) - 1) {
                Layout.tiles[(Layout.mapHeight - 1)
                    * mapWidth + i] = Layout.tiles[(Layout.mapHeight - 2)
                    * mapWidth + i];
                Layout.tileTypes[(Layout.mapHeight - 1)
                    * mapWidth + i] = TERRAIN_GRASS;
                entryCount++;
                if (spawnX == -1)
                    spawnX = i * 24;
            }
            i++;
        } while (true);
        // The spawn point is the middle of the entry run, 30 pixels above the bottom edge: entries
        // in columns 4 and 5 give spawnX 96 and x = 96 + 2 * 24 / 2 = 120.
        spawnPoint =
            new Point(spawnX + entryCount * 24 / 2,
                Layout.mapHeight * 24 - 30);
        GameMidlet.player.x = spawnPoint.x;
        GameMidlet.player.y = spawnPoint.y;
        // The player's pet, if any, is placed on the player and set idle.
        Player entry =
            Layout.findPet(GameMidlet.player.id);
        if (entry != null) {
            entry.setPosition(
                GameMidlet.player.x,
                GameMidlet.player.y);
            entry.startIdle();
        }
        Camera.getInstance().updateBounds(70 + mapType);
        // Tile frames are 24 pixels scaled, so a tile value is a frame index into this sheet.
        Layout.tileSheet =
            new SpriteSheet(tileMap.image,
                24 * Screen.scale, 24 * Screen.scale);
        // As Layout.rebuildLevel: the next world map loads its own tileset again.
        Layout.lastDayPhase = -1;
        // Each unit's target is set to where it stands; the player is skipped because it was
        // already added above.
        for (i = 0; i < units.size(); i++) {
            Creature creature = (Creature) units.elementAt(i);
            creature.targetX = creature.x;
            creature.targetY = creature.y;
            if (creature.id != GameMidlet.player.id)
                Layout.spawnUnit(creature);
        }

        // Objects at (0, 0) count as unplaced. Each one goes to the first TERRAIN_EMPTY cell, and
        // that cell's footprint is applied at once so the next unplaced object finds a different
        // cell. The server is told of a move from cell (0, 0). With no empty cell left, the object
        // takes the last position found, or (0, 0) if none was found.
        int fallbackX = 0;
        int fallbackY = 0;
        for (i = 0; i < placedObjects.size(); i++) {
            MapTile tile = (MapTile) placedObjects.elementAt(i);
            if (tile.x == 0 && tile.y == 0) {
                boolean placed = false;
                for (int j = 0; j < Layout.tiles.length; j++) {
                    if (Layout.tileTypes[j] == TERRAIN_EMPTY) {
                        tile.x = j % Layout.mapWidth
                            * 24;
                        tile.y =
                            j / Layout.mapWidth * 24;
                        fallbackX = tile.x;
                        fallbackY = tile.y;
                        placed = true;
                        applyFootprint(tile);
                        ServerSender.getInstance().sendMoveObject(
                            tile.templateId,
                            0,
                            0,
                            tile.x / 24,
                            tile.y / 24,
                            tile.direction);
                        break;
                    }
                }

                if (!placed) {
                    tile.x = fallbackX;
                    tile.y = fallbackY;
                    ServerSender.getInstance().sendMoveObject(
                        tile.templateId,
                        0,
                        0,
                        tile.x / 24,
                        tile.y / 24,
                        tile.direction);
                }
            }
            // The shift-down test uses the final position, so it runs after any relocation.
            if (shouldShiftDown(tile))
                tile.y++;
        }

        WorldMapScreen.getInstance();
        WorldMapScreen.widgets.removeAllElements();
        // Every object enters Layout.actors and marks its footprint; footprints already applied
        // during relocation are simply written again.
        for (i = 0; i < placedObjects.size(); i++) {
            MapTile tile = (MapTile) placedObjects.elementAt(i);
            Layout.actors.addElement(tile);
            applyFootprint(tile);
        }

        Layout.sortByY(Layout.actors);
        // The load that onHouseInfo waited for (loadState 1) is done.
        MainGame.loadState = 0;
        // The screen is entered before refreshOnShow, which then sets the exit key if the world
        // map has one.
        onEnter();
        refreshOnShow();
        MainGame.refresh();
    }



    /**
     * Whether a placed object should be shifted down by one pixel: true when
     * the cell above is a wall tile and its own cell is open, unless the
     * record is wall-mounted (kind 2).
     */
    private static boolean shouldShiftDown(MapTile tile) {
        // Example: an object at y 48 is in row 2; if the tile in row 1 above it is a wall and its
        // own tile is open, it gets y 49.
        Record rec = Effects.findRecord(tile.templateId);
        // An object in row 0 has no cell above it.
        if (rec.kind != 2 && tile.y / 24 > 0) {
            int aboveIdx =
                (tile.y / 24 - 1) * Layout.mapWidth
                    + tile.x / 24;
            int cellIdx =
                (tile.y / 24) * Layout.mapWidth
                    + tile.x / 24;
            if (Layout.tiles[aboveIdx] >= passableThreshold
                && Layout.tiles[cellIdx] < passableThreshold)
                return true;
        }
        return false;
    }

    /**
     * Returns null when the record is missing or unreadable; onHouseInfo then requests the image
     * from the server.
     */
    private SpriteFrame loadTileMap() {
        DataInputStream in =
            Effects.openRecord("avatarTileMap");
        if (in == null)
            return null;
        tileMap = new SpriteFrame();
        try {
            // The record layout is: a short holding mapSeed, which is compared with the server's
            // map seed; a short holding passableThreshold; then the image bytes to the end.
            // saveTileMap writes the same layout.
            tileMap.mapSeed = in.readShort();
            passableThreshold =
                in.readShort();
            // in.available() is taken as the length of the remaining image bytes.
            byte[] data = new byte[in.available()];
            in.read(data);
            tileMap.image =
                MathUtil.createImage(data);
            in.close();
        } catch (Exception readEx) {
            readEx.printStackTrace();
            // A corrupt or short record counts as none, so the tile image is fetched again.
            tileMap = null;
        }
        return tileMap;
    }

    /**
     * Stores the image received from the server and caches it with the seed set in onHouseInfo, so
     * tileMap must exist before this runs. Afterwards, the map waiting in pendingMapRequest is
     * requested, or the screen is just refreshed.
     */
    public final void saveTileMap(byte[] data, int threshold) {
        passableThreshold = (short) threshold;
        tileMap.image =
            MathUtil.createImage(data);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        try {
            dos.writeShort(tileMap.mapSeed);
            dos.writeShort(threshold);
            dos.write(data);
            MathUtil.saveRecord(
                "avatarTileMap", buffer.toByteArray());
            dos.close();
        } catch (Exception streamEx) {
            streamEx.printStackTrace();
        }
        if (WorldMapScreen.pendingMapRequest != -1) {
            ServerSender.getInstance().requestMap(WorldMapScreen.pendingMapRequest);
            WorldMapScreen.pendingMapRequest = -1;
        } else {
            MainGame.refresh();
        }
    }

    /**
     * Dispatches command ids from soft keys and menus: 0 to 5 for editing, 8, 53, 100 and 101 for
     * dialogs, and SAVE_MODE and DISCARD_MODE for the terrain reply.
     */
    public final void onCommand(int id) {
        switch (id) {
            case 0:
                if (selectedTemplate != -1) {
                    int idx = cursorY
                        * Layout.mapWidth + cursorX;
                    // A cell whose current tile has no price, or lies beyond tileDefs, cannot be
                    // painted.
                    if (Layout.tiles[idx] >= tileDefs.length || tileDefs[Layout.tiles[idx]].credits == -1
                        && tileDefs[Layout.tiles[idx]].coins == -1) {
                        MainGame.showMessage(Strings.cannotPlace);
                        break;
                    }
                    // The new tile must be on the same side of passableThreshold as the old one,
                    // so painting never turns floor into wall or back: with threshold 10, painting
                    // tile 3 onto tile 12 is refused.
                    if (selectedTemplate < passableThreshold
                        && Layout.tiles[idx] >= passableThreshold
                        || selectedTemplate >= passableThreshold
                        && Layout.tiles[idx] < passableThreshold) {
                        MainGame.showMessage(Strings.cannotPlace);
                        break;
                    }
                    previousX = cursorX;
                    previousY = cursorY;
                    Layout.tiles[cursorY
                        * Layout.mapWidth + cursorX] = (short) selectedTemplate;
                }
                break;

            case 1:
                // Done: the terrain is sent with mode 0 only when some cell differs from
                // savedTiles, and the snapshot is kept for onTerrainResult.
                selectedTemplate = -1;
                tileMode = -1;
                previousX = -1;
                previousY = -1;
                boolean changed = false;
                for (int i = 0; i < savedTiles.length; i++)
                    if (savedTiles[i] != Layout.tiles[i]) {
                        changed = true;
                        break;
                    }

                if (changed == true) {
                    ServerSender.getInstance().sendTerrain(
                        Layout.tiles, 0);
                    MainGame.showWaiting();
                }
                centerCameraOnSpawn();
                inEditMode = false;
                leftItem = WorldMapScreen.getInstance().defaultMenu;
                middleItem = idleMenu;
                rightCommand = null;
                break;

            case 2:
                Vector options = new Vector();
                // Only the owner gets Units, Build and Rename, and gets Visitors when more than
                // one unit with flags 0 is present (the player counts as one). Ids 1 to 5 match
                // the cases of onMenuChoice.
                if (ownerId == GameMidlet.player.id) {
                    options
                        .addElement(new MenuItem(Strings.units, 1));
                    options.addElement(new MenuItem(Strings.build,
                        2));
                    int activeCount = 0;
                    for (int i = 0; i < Layout.units.size(); i++) {
                        BaseSprite unit =
                            (BaseSprite) Layout.units
                                .elementAt(i);
                        if (unit.flags == 0)
                            activeCount++;
                    }

                    if (activeCount > 1)
                        options.addElement(new MenuItem(Strings.visitors, 3));
                    options.addElement(new MenuItem(Strings.rename, 4));
                }
                options.addElement(new MenuItem(Strings.leave,
                    5));
                MainGame.menu.show(options,
                    0);
                break;

            case 3:
                Vector popupItems = new Vector();
                popupItems.addElement(new MenuItem(Strings.move, 11));
                popupItems.addElement(new MenuItem(Strings.rotate, 12));
                popupItems.addElement(new MenuItem(Strings.remove, 13));
                MainGame.menu.show(popupItems,
                    2);
                // The popup is centred over the cursor cell and placed above it, in screen pixels;
                // it is clamped at the left and top edges only.
                int popupX =
                    cursorX * 24 * Screen.scale
                        - Camera.getInstance().viewX - MainGame.menu.menuW
                        / 2 + 12;
                int popupY =
                    cursorY * 24 * Screen.scale
                        - Camera.getInstance().viewY - MainGame.menu.menuH - 12;
                MainGame.menu.menuX = popupX;
                MainGame.menu.menuY = popupY;
                if (MainGame.menu.menuX < 0)
                    MainGame.menu.menuX = 0;
                if (MainGame.menu.menuY < 0)
                    MainGame.menu.menuY = 0;
                break;

            case 4:
                resetSelection();
                break;

            case 5:
                showTileMenu();
                break;

            case 53:
                // Confirmed reset, asked by onMenuChoice case 14.
                MenuController.getInstance().resetMap(0);
                MainGame.showWaiting();
                break;

            case 8:
                TeamSelectScreen.getInstance();
                // Back from the password dialog set up by onMenuChoice case 15 clears that dialog.
                MainGame.currentDialog = null;
                break;

            case SAVE_MODE:
                // The user accepted the server's question, so the same tiles are sent again with
                // mode 1.
                ServerSender.getInstance().sendTerrain(
                    Layout.tiles, 1);
                MainGame.showWaiting();
                break;

            case DISCARD_MODE:
                // The user declined, so the snapshot replaces the painted tiles and the collision
                // grid is derived again.
                Layout.tiles = savedTiles;
                savedTiles = null;
                rebuild();
                break;

            case 100:
                // Text from the rename dialog (id 100, opened by onMenuChoice case 4) is sent
                // here; id 101 comes from showTextPrompt.
                ServerSender.getInstance().sendText(
                    MainGame.dialog.panel.getText(), 0, 0);
                MainGame.refresh();
                break;

            case 101:
                MenuController.getInstance().sendMessage(MainGame.dialog.panel.getText());
                break;

            default:
                break;
        }
    }

    /**
     * Handles the server's reply to a terrain update.
     */
    public final void onTerrainResult(short status, String message) {
        // Status 0 asks whether to go on, with SAVE_MODE or DISCARD_MODE as the answers. Any other
        // status ends the edit: status 2 restores the snapshot, other values keep the painted
        // tiles, and in both cases the grid is rebuilt and the player returns to spawn.
        MainGame.refresh();
        if (status == 0) {
            Vector list = new Vector();
            list.addElement(new MenuItem(Strings.yes,
                SAVE_MODE));
            list.addElement(new MenuItem(Strings.no,
                DISCARD_MODE));
            MainGame.showMenu(message, list);
        } else {
            MainGame.showMessage(message);
            if (status == 2)
                Layout.tiles = savedTiles;
            savedTiles = null;
            rebuild();
            GameMidlet.player.x = spawnPoint.x;
            GameMidlet.player.y = spawnPoint.y;
            leftItem = WorldMapScreen.getInstance().defaultMenu;
            Camera.getInstance().updateBounds(70 + mapType);
        }
    }

    public final void setTileDefs(TerrainTile[] terrain) {
        // Arrives after the -43 request made by onMenuChoice case 7, and opens the picker at once.
        tileDefs = terrain;
        showTileMenu();
        MainGame.refresh();
    }

    /**
     * Removes a tile footprint from the collision grid.
     */
    private void removeFootprint(MapTile tile) {
        // Counts the listed objects on the same cell as tile, tile itself included while it is
        // still listed. Footprint cells are cleared only when that count is 1, so a cell shared by
        // two objects keeps its marks. removePlacedObject calls this after unlisting the object
        // and then runs rebuild, which recomputes the grid anyway.
        int sameCell = 0;
        for (int i = 0; i < placedObjects.size(); i++) {
            MapTile other =
                (MapTile) placedObjects
                    .elementAt(i);
            if (other.x / 24 == tile.x / 24
                && other.y / 24 == tile.y / 24)
                sameCell++;
        }

        if (sameCell == 1) {
            Record rec = Effects.findRecord(tile.templateId);
            for (int i = 0; i < rec.footprint.size(); i++) {
                Point p =
                    (Point) rec.footprint.elementAt(i);
                int idx =
                    (tile.y / 24 + p.y)
                        * Layout.mapWidth
                        + (tile.x / 24 + p.x);
                Layout.tileTypes[idx] = TERRAIN_EMPTY;
            }
        }
    }

    /**
     * Removes the placed object matching the given tile, whose x and y hold
     * cell coordinates.
     */
    public final void removePlacedObject(MapTile tile) {
        // The tile argument carries cell coordinates while listed objects hold pixels, so only the
        // candidate is divided by 24.
        MapTile found = null;
        int i = 0;
        do {
            if (i >= placedObjects.size())
                break;
            MapTile candidate =
                (MapTile) placedObjects
                    .elementAt(i);
            if (candidate.x / 24 == tile.x
                && candidate.y / 24 == tile.y
                && candidate.templateId == tile.templateId) {
                found = candidate;
                break;
            }
            i++;
        } while (true);
        Layout.actors.removeElement(found);
        placedObjects.removeElement(found);
        removeFootprint(found);
        rebuild();
        MainGame.refresh();
    }

    /**
     * Applies terrain footprint for a placed tile to the collision grid.
     */
    public static void applyFootprint(MapTile tile) {
        // Each footprint offset is relative to the object's cell; blockType 1 and 2 pick
        // TERRAIN_FLAT and TERRAIN_TREE, and any other value gives TERRAIN_WALL.
        Record rec = Effects.findRecord(tile.templateId);
        int footprint = TERRAIN_WALL;
        if (rec.blockType == 1)
            footprint = TERRAIN_FLAT;
        else if (rec.blockType == 2)
            footprint = TERRAIN_TREE;
        for (int i = 0; i < rec.footprint.size(); i++) {
            Point p =
                (Point) rec.footprint.elementAt(i);
            int idx =
                (tile.y / 24 + p.y)
                    * Layout.mapWidth
                    + (tile.x / 24 + p.x);
            Layout.tileTypes[idx] =
                (byte) footprint;
        }

    }

    /**
     * Side 0 is the player's own house: it records the house type, makes sure the tile image for
     * mapSeed is present and then requests the pending map. Any other side brings updated units,
     * whose mapType is copied onto the matching FriendList entries before the unit picker opens.
     */
    public final void onHouseInfo(int side, int houseType,
        short mapSeed, Vector units) {
        if (side == 0) {
            GameMidlet.player.mapType =
                (byte) houseType;
            WorldMapScreen.getInstance().onEnter();
            boolean tileLoaded = true;
            // The record store is read only when no tile map is in memory. When the record is
            // missing or its seed differs from mapSeed, packet -73 is sent and loadState becomes 1
            // without requesting the map.
            if (tileMap == null) {
                loadTileMap();
                if (tileMap == null
                    || mapSeed != tileMap.mapSeed) {
                    tileLoaded = false;
                    // The new seed is kept for a stale cached image too, so saveTileMap stores it.
                    if (tileMap == null)
                        tileMap = new SpriteFrame();
                    tileMap.mapSeed = mapSeed;
                    BasePacketHandler packet =
                        ServerSender.getInstance();
                    packet.beginPacket((byte) -73);
                    packet.send();
                }
            }
            if (tileLoaded) {
                if (WorldMapScreen.pendingMapRequest != -1) {
                    ServerSender.getInstance().requestMap(
                        WorldMapScreen.pendingMapRequest);
                    WorldMapScreen.pendingMapRequest = -1;
                } else {
                    // No map request is waiting; loadState 1 stays until loadMap sets it back to
                    // 0.
                    MainGame.loadState = 1;
                    MainGame.refresh();
                }
            } else {
                MainGame.loadState = 1;
            }
        } else {
            for (int i = 0; i < units.size(); i++) {
                Creature updated =
                    (Creature) units
                        .elementAt(i);
                Creature local =
                    FriendList.findById(updated.id);
                if (updated != null && local != null)
                    local.mapType = updated.mapType;
            }

            MainGame.refresh();
            openUnitPicker();
        }
    }

    /**
     * Keys go first to the chat screen, which gets this screen as its callback, and then to the
     * base handling.
     */
    public final void onKey(int keyCode) {
        ChatScreen.getInstance().open(keyCode, this);
        super.onKey(keyCode);
    }

    public final void accept(String name) {
        // Blank or whitespace-only text is ignored.
        if (name.trim().equals(""))
            return;
        OutgoingPackets.getInstance()
            .sendChat(name);
    }

    /**
     * Shows the player's units that belong to this map type.
     */
    public final void openUnitPicker() {
        // Three states. With no unit list yet, it asks for one and leaves pendingAction 2. With
        // the reloading flag set, it clears the flag and asks again through sendDrop(1). Otherwise
        // it lists the units whose mapType equals this house's.
        if (FriendList.sourceList == null) {
            MainGame.showWaiting();
            PacketWriter.getInstance().sendCancel();
            FriendList.pendingAction = 2;
        } else if (FriendList.reloading) {
            FriendList.reloading = false;
            MainGame.showWaiting();
            ServerSender.getInstance().sendDrop(1);
        } else {
            Vector vec = new Vector();
            for (int i = 0; i < FriendList.sourceList.size(); i++) {
                Creature unit =
                    (Creature) FriendList.sourceList
                        .elementAt(i);
                if (unit.mapType == mapType)
                    vec.addElement(unit);
            }

            // With no matching units, the friend list, if it is showing, gives way to its previous
            // screen before the message.
            if (vec.size() == 0) {
                if (MainGame.currentScreen == FriendList.getInstance())
                    FriendList.getInstance().previousScreen.onEnter();
                MainGame.showMessage(Strings.noUnits);
                return;
            }
            FriendList.getInstance().onEnter();
            FriendList.entries = vec;
            FriendList.getInstance().relayout();
            FriendList.getInstance().listMenu =
                new MenuItem(Strings.select,
                    new OpenFriendChatAction());
            FriendList.getInstance().rightCommand = FriendList.getInstance().listMenu;
        }
    }

    /**
     * Opens the player's own house (door tile 21): asks for the house info (packet -72). The
     * answer goes to onHouseInfo, which gets the tile image if needed and then
     * requests the map of pendingMapRequest, the player's own id.
     */
    public final void open() {
        // The player's own id is stored as the map to request once the house info has arrived.
        WorldMapScreen.pendingMapRequest = GameMidlet.player.id;
        MainGame.resetInput();
        MainGame.showWaiting();
        BasePacketHandler packet = ServerSender.getInstance();

        packet.beginPacket((byte) -72);
        packet.send();
    }

    /** The exit soft key (Layout.exitCommand): leaves the house, as the menu's Leave does. */
    public final void close() {
        WorldMapScreen.getInstance().goBack();
    }

    /**
     * Example: type 2 gives mapType 1. A player whose known house type differs goes straight to
     * the unit picker; otherwise a Catalog / Visit menu is shown.
     */
    public final void onSideChanged(int type) {

        // The door tiles give sides 1 to 3; house types are 0 to 2 (themes 68 to 70).
        mapType = (byte) (type - 1);
        if (GameMidlet.player.mapType != mapType

            && GameMidlet.player.mapType != -1) {
            openUnitPicker();
        } else {
            Vector list = new Vector();
            list.addElement(new MenuItem(Strings.catalog,
                new OpenCatalogAction()));
            list.addElement(new MenuItem(Strings.visit,
                new UnitPickerAction(this)));
            MainGame.menu.show(list, 2);
        }
    }

    public final void onMenuChoice(int action) {

        // Finds the first placed object whose cell is the cursor cell; target is null when there
        // is none, and cases 11 to 13 check for that.
        int idx = -1;
        for (int i = 0; i < placedObjects.size(); i++) {
            BaseSprite tile =
                (BaseSprite) placedObjects
                    .elementAt(i);
            if (tile.x / 24 == cursorX
                && tile.y / 24 == cursorY) {
                idx = i;
                break;
            }
        }

        MapTile target = idx == -1 ? null
            : (MapTile) placedObjects.elementAt(idx);
        switch (action) {
            case 1: {
                BasePacketHandler packet =
                    MenuController.getInstance();
                // Units entry: packet -87 goes out through MenuController.
                packet.beginPacket((byte) -87);
                packet.send();
                break;
            }

            case 2:
                Vector entries = new Vector();
                // Build submenu: ids 6 and 7 choose objects or terrain; Arrange (8) appears only
                // when objects exist.
                entries.addElement(new MenuItem(Strings.objects,
                    6));
                entries.addElement(new MenuItem(Strings.terrain,
                    7));
                if (placedObjects.size() > 0)
                    entries.addElement(new MenuItem(Strings.arrange,
                        8));
                MainGame.menu.show(entries, 2);
                break;

            case 3:
                showNearbyPlayers();
                break;

            case 4:
                MainGame.dialog.show(new StringBuffer(String
                    .valueOf(Strings.namePrompt)).append(":").toString(), 100, 2);
                break;

            case 5:
                WorldMapScreen.getInstance().goBack();
                break;

            case 6:
                showCategoryMenu();
                break;

            case 7:
                inEditMode = true;
                // Terrain definitions are requested only while tileDefs is null; later visits open
                // the picker directly.
                if (tileDefs == null) {
                    if (tileDefs == null) {
                        MainGame.resetInput();
                        BasePacketHandler packet =
                            ServerSender.getInstance();
                        packet.beginPacket((byte) -43);
                        packet.send();
                        MainGame.showWaiting();
                    }
                } else {
                    showTileMenu();
                }
                break;

            case 8:
                enterEditing();
                break;

            case 11:
                if (idx == -1) {
                    MainGame.showMessage(Strings.noObjectHere);
                    break;
                }
                // Starts a move. selectedTemplate becomes the records index whose id matches the
                // object's template, and the object's footprint is cleared so its old cells read
                // as empty while it is dragged.
                selectedPlacedIndex = idx;
                for (int i = 0; i < Effects.records.size(); i++) {
                    Record rec =
                        (Record) Effects.records
                            .elementAt(i);
                    if (rec.id == target.templateId) {
                        selectedTemplate = i;
                        break;
                    }
                }

                // The middle and right keys are cleared; the confirm on the left key carries the
                // PurchaseAction for the target.
                middleItem = null;
                rightCommand = null;
                removeFootprint(target);
                moveOrigin = new Point(cursorX, cursorY, target.templateId);
                leftItem = new MenuItem(Strings.confirmMove,
                    new PurchaseAction(this, target));
                break;

            case 12:
                if (idx == -1) {
                    MainGame.showMessage(Strings.noObjectHere);
                    break;
                }
                // Rotation toggles direction between 0 and 2 and is sent as a move from the cursor
                // cell to itself.
                if (target.direction == 0)
                    target.direction = 2;
                else
                    target.direction = 0;
                ServerSender.getInstance().sendMoveObject(
                    target.templateId, cursorX,
                    cursorY, cursorX, cursorY,
                    target.direction);
                break;

            case 13:
                if (idx == -1) {
                    MainGame.showMessage(Strings.noObjectHere);
                    break;
                }
                // Removal waits for confirmation, and CloseAction holds the target.
                MainGame.showConfirm(Strings.confirmRemove,
                    new CloseAction(target));
                break;

            case 14:
                Hud.reset();
                // The units screen closes, so that the confirm's 53 reaches the house.
                Hud.getInstance().onBack();
                MainGame.showConfirm(Strings.confirmReset, 53);
                break;

            case 15:
                // Password change uses three inputs in mode 2, with the first focused. Done
                // carries them in ChangePasswordAction, and Back sends command 8, which clears the
                // dialog.
                TextInput inputs[] = new TextInput[3];
                for (int i = 0; i < 3; i++) {
                    inputs[i] = new TextInput();
                    inputs[i].setMode(2);
                }

                inputs[0].setFocused(true);
                MenuItem item =
                    new MenuItem(Strings.done,
                        new ChangePasswordAction(inputs));
                Hud.reset();
                TeamSelectScreen.getInstance().setup(inputs,
                    Strings.changePasswordTitle, Strings.changePasswordPrompt, item);
                MainGame.currentDialog = TeamSelectScreen.getInstance();
                TeamSelectScreen.getInstance().middleItem = new MenuItem(
                    Strings.back, 8);
                break;

            default:
                break;
        }
    }

    public final void reset() {
        // Drops the deploy lists, sends enterMap(21, 0) and leaves no target selected.
        reserveUnits = null;
        playerUnits = null;
        OutgoingPackets.getInstance().sendEnterMap(21, 0);
        Layout.target = null;
    }

    /**
     * Opens the deploy screen showing player and reserve units.
     */
    public final void openDeployScreen(Vector deployed, Vector reserve,
        int limit, byte deployMode) {
        // The lists are kept by reference, so onMoveResult's changes show up when reloadDeploy
        // calls this again. The rows are built first, and while the splash screen is current
        // nothing else happens.
        playerUnits = deployed;
        reserveUnits = reserve;
        deployLimit = limit;
        this.deployMode = deployMode;
        WorldMapScreen.getInstance();
        Vector playerItems =
            WorldMapScreen.buildItemRows(
                deployed, GameMidlet.player.id, 3);
        WorldMapScreen.getInstance();
        Vector reserveItems =
            WorldMapScreen.buildItemRows(
                reserve, GameMidlet.player.id, 2);
        if (MainGame.currentScreen == SplashScreen.getInstance()) {
            return;
        }
        // Two tabs, deployed units and reserve. Left item 0 is the deploy button built from the
        // deployed list, and item 1 is a menu holding the reload and password entries.
        Hud.getInstance().compactMode = true;
        Hud.getInstance().setTabs(new String[] {
            Strings.deployed, Strings.units }, new Vector[] {
            playerItems, reserveItems }, null);
        MenuItem deployButton =
            WorldMapScreen.getInstance().buildButton(deployed, 1, 1);
        MenuItem menuItem =
            new MenuItem(Strings.menu,
                new OpenMenuAction(Strings.reloadHouse, Strings.changePasswordTitle));
        Hud.getInstance().setLeftItem(deployButton, 0);
        Hud.getInstance().setLeftItem(menuItem, 1);
        if (MainGame.currentScreen != Hud.getInstance())
            Hud.getInstance().onEnter();
    }

    public static void showTextPrompt() {
        MainGame.dialog
            .show(Strings.namePrompt, 101, 2);
    }

    public final void onMoveResult(boolean ok, String msg) {
        if (!ok) {
            MainGame.showMessage(msg);
            return;
        }
        // The selected row of the current tab moves to the other list: tab 0 sends a deployed item
        // to the reserve, and tab 1 brings a reserve item in.
        int activeTab =
            (Hud.currentTab);
        int selected =
            (Hud.selectedIndex);
        if (activeTab == 0) {
            HeldItem item =
                (HeldItem) playerUnits
                    .elementAt(selected);
            reserveUnits.addElement(item);
            playerUnits.removeElement(item);
        } else {
            HeldItem item =
                (HeldItem) reserveUnits
                    .elementAt(selected);
            playerUnits.addElement(item);
            reserveUnits.removeElement(item);
        }
        reloadDeploy();
        MainGame.refresh();
    }

    /**
     * Reloads the deploy UI (re-opening the deploy screen).
     */
    public final void reloadDeploy() {
        // Rebuilds the Hud but keeps the tab and the selection. A selection past the new end goes
        // back to 0, e.g. index 2 in a tab that now holds 2 rows.
        int activeTab =
            (Hud.currentTab);
        int selected =
            (Hud.selectedIndex);
        Hud.reset();
        openDeployScreen(playerUnits, reserveUnits,
            deployLimit, deployMode);
        Hud.currentTab = activeTab;
        Hud.getInstance().loadTab();
        if (selected >= Hud.getInstance().tabItems[activeTab]
            .size())
            selected = 0;
        Hud.selectedIndex = selected;
        Hud.getInstance().updateSelection();
        MainGame.touchScroller.moveTo(Hud.selectedIndex);
    }

    /**
     * Package accessors used by the action classes, which change the cursor, the previous cell and
     * the selected template from outside.
     */
    static int getPreviousX(MapEditor editor) {
        return editor.previousX;
    }

    static void setCursorX(MapEditor editor, int value) {
        editor.cursorX = value;
    }

    static int getPreviousY(MapEditor editor) {
        return editor.previousY;
    }

    static void setCursorY(MapEditor editor, int value) {
        editor.cursorY = value;
    }

    static void setSelectedTemplate(MapEditor editor, int value) {
        editor.selectedTemplate = value;
    }

    static int getSelectedTemplate(MapEditor editor) {
        return editor.selectedTemplate;
    }

    static short getPassableThreshold() {
        return passableThreshold;
    }

    /**
     * Lists records of a kind other than 0 whose label contains query. Each is titled by the text
     * after ':', or by the whole label if there is none, because indexOf then gives -1 and the
     * substring starts at 0.
     */
    static void showSearchResults(MapEditor editor, String query) {
        editor.resetSelection();
        Vector items = new Vector();
        int maxWidth = 0;
        int maxHeight = 30;
        for (int i = 0; i < Effects.records.size(); i++) {
            Record rec = (Record) Effects.records.elementAt(i);
            int pos = rec.label.indexOf(query);
            if (rec.kind != 0 && pos != -1) {
                String title =
                    rec.label.substring(rec.label.indexOf(":") + 1);
                String info =
                    MainGame.formatPrice(rec.coins, rec.credits, true);
                SpriteImage icon = Effects.getSpriteImage(rec.spriteId);

                // Widths grow with the widest icon (plus 40), title or price (plus 2). Whichever
                // is larger, maxWidth or maxHeight, is used for both dimensions, so each cell is
                // square.
                if (icon.width * Screen.scale > maxWidth)
                    maxWidth =
                        icon.width * Screen.scale + 40;
                // maxHeight becomes 70 * scale once any record matches, and each item gets that
                // value. Example at scale 2: an icon 30 wide makes maxWidth 100, and a title 120
                // wide then makes it 122. The cell is then squared to max(122, 140) = 140.
                maxHeight = 70 * Screen.scale;
                int w = MainGame.font.stringWidth(title);
                if (w > maxWidth)
                    maxWidth = w + 2;
                w = MainGame.smallFont.stringWidth(info);
                if (w > maxWidth)
                    maxWidth = w + 2;
                items.addElement(new InfoMenuItem("", new StartLevelAction(editor,
                    i, query), rec, maxHeight, info,
                    title));
            }
        }

        if (items.size() > 0) {
            if (maxWidth > maxHeight)
                maxHeight = maxWidth;
            else
                maxWidth = maxHeight;
            MainGame.menu.show(items,
                MainGame.gridStyle, maxWidth, maxHeight);
            // RefreshAction becomes the popup listener for this grid.
            PopupMenu.listener = new RefreshAction(editor);

        }
    }

    /**
     * Derives the collision grid again from the tiles and the placed objects' footprints, as
     * loadMap does; the entry cells of the bottom row keep their mark.
     */
    static void rebuild() {
        MapEditor editor = getInstance();
        for (int i = 0; i < Layout.tiles.length; i++) {
            // Cells marked TERRAIN_GRASS by loadMap are skipped, so entries keep their mark; every
            // other cell is reset from its tile before the footprints are applied again.
            if (Layout.tileTypes[i] != TERRAIN_GRASS)
                Layout.tileTypes[i] = Layout.tiles[i] < passableThreshold ? (byte) TERRAIN_EMPTY : (byte) TERRAIN_WALL;
        }
        for (int i = 0; i < editor.placedObjects.size(); i++)
            applyFootprint((MapTile) editor.placedObjects.elementAt(i));
        Layout.sortByY(Layout.actors);
        MainGame.refresh();
    }

    static void refreshCell(MapEditor editor) {

        editor.refreshCursor();
    }

    static int getCursorX(MapEditor editor) {
        return editor.cursorX;
    }

    static void setPreviousX(MapEditor editor, int value) {
        editor.previousX = value;
    }

    static int getCursorY(MapEditor editor) {
        return editor.cursorY;
    }

    static void setPreviousY(MapEditor editor, int value) {
        editor.previousY = value;
    }

    /**
     * Once the cursor cell passes placementRefused, the price menu offers OpenAreaAction and
     * SendBuildAction for the record, together with CancelPlacementAction.
     */
    static void tryPlaceTemplate(MapEditor editor, int index, String query) {
        Record rec = (Record) Effects.records.elementAt(index);
        if (!editor.placementRefused(rec)) {
            MainGame.showActionMenu(rec.coins,
                rec.credits, new OpenAreaAction(editor, rec,
                    query),
                new SendBuildAction(editor, rec, query),
                new CancelPlacementAction(editor));
        }
    }

    static void showMainMenu(MapEditor editor) {
        editor.showCategoryMenu();
    }

    static void resetState(MapEditor editor) {
        editor.resetSelection();
    }

    static boolean isPlacementRefused(MapEditor editor, Record rec) {
        return editor.placementRefused(rec);
    }

    static Point getMoveOrigin(MapEditor editor) {
        return editor.moveOrigin;
    }

    static boolean needsShiftDown(MapTile tile) {
        return shouldShiftDown(tile);
    }

    static void enterEditing(MapEditor editor) {
        editor.enterEditing();
    }

}
