/*
 * Shows one player's farm: plots laid out in blocks of tiles, workers with their ground and pen
 * spots, and the item menus for both. enterTown loads the server's vectors into shared static
 * state (plots, workers, stock, cargo, inventory), widens the map on first entry, and calls
 * placeTiles to pin each plot to its tile. update and tick track which plot tile the player faces
 * and choose the middle button. setAction walks the player to a target, tick places the tool
 * marker once the player stops, and cancelAction ends the action and applies local plot changes.
 * Commands arrive through onCommand and onMenuChoice and mostly go out through NetSender, while
 * server replies come back through static methods such as addHarvest, applyCargoChange,
 * removeSoldItem and removeWorker.
 */
package nothing;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Town screen: farm plots, workers and their item menus.
 * Singleton screen.
 */
public final class TownScreen extends GameScreen {

    /**
     * Created on the first getInstance call and reused after that, although the constructor is
     * public as well.
     */
    private static TownScreen instance;

    public static TownScreen getInstance() {
        if (instance == null) {
            instance = new TownScreen();
        }
        return instance;
    }

    /** Id of the player whose town is shown */
    public static int townId;

    /** Owner name drawn on the map */
    private String townName;

    /** Farm plots of the town */
    public static Vector plots = new Vector();

    /** Tree seeds that can be planted on a plot */
    private static Vector stock = new Vector();

    /** Items usable on plots and workers */
    public static Vector cargo = new Vector();

    /** Other sellable items */
    private static Vector reserve = new Vector();

    /** Harvested goods */
    public static Vector inventory;

    /** Spots of type 1 workers */
    public static Vector groundSpots;

    /** Spots of type 2 workers */
    public static Vector penSpots;

    /**
     * Workers of the shown town. enterTown replaces this list only when the town map is not
     * already loaded and the list is empty, and removeWorker drops entries from it.
     */
    public static Vector workers = new Vector();

    /** Dropped item particles per worker type */
    public static Vector[] slotItems = new Vector[2];

    /**
     * Two images filled by loadImages and set to null by releaseImages.
     */
    public static Image[] plotNeedImages;
    /**
     * Drawn for the -3 marker. placeTiles reads its width when it adds that marker, so loadImages
     * must have run before placeTiles reaches the buy-land spot.
     */
    public static Image buyLandImage;

    /**
     * Loaded once in the constructor from the town image pack.
     */
    public static Image coinImage;
    /**
     * Loaded by loadImages with 16 by 16 frames times the scale, and cleared by releaseImages.
     */
    public static SpriteSheet cutSprite;
    public static SpriteSheet plotNeedSprite;
    /**
     * Product-spot sprite drawn by paintMarker for the -7 and -8 markers, using frame 0 for -8 and
     * frame 1 for -7.
     */
    public static SpriteSheet spotSprite;
    /**
     * Trough sprite drawn by paintMarker for the -5 and -6 markers, using frame 0 for -5 and frame
     * 1 for -6.
     */
    public static SpriteSheet troughSprite;
    /**
     * Drawn for the -2 tool marker. Its non-null value is also the flag loadImages checks before
     * loading again, and its frameWidth sizes the tool Entity that tick creates.
     */
    public static SpriteSheet toolSprite;
    /**
     * Loaded in the constructor with 9 by 13 frames times Dimensions.scale.
     */
    public static SpriteSheet iconSprite;

    /** Top-left tile of each plot block */
    public Point[] plotBlocks;

    /** Jobs queued while visiting */
    private Vector pendingJobs;

    /**
     * Set by enterTown from Teleporter.maxCount plus extraRight and Cursor.basePondWidth plus
     * extraLeft. pondWidth bounds the random column of the mover placed in the pond.
     */
    public static int penWidth, pondWidth;

    /** Tile codes for the plot states */
    private byte[] tileCodes = {33, 34, 35, 36, 37};

    /** Plot tile in front of the player */
    public static Point selectedPlot;
    /** Anchor of the owner name label */
    public static Point nameAnchor;
    /**
     * Pixel origins read by enterTown. Their x values are divided by 24 to find the map columns to
     * repeat, so both must be set before enterTown loads the map.
     */
    public static Point penOrigin;
    public static Point pondOrigin;

    /** Running player action, -1 when idle */
    public static byte actionType = -1;
    /**
     * Row of animTable for the running action at the current frameTick. paintMarker passes it to
     * toolSprite when drawing the tool.
     */
    public static byte animFrame;

    /** Plot the action is performed on */
    private Point actionPlot;

    /** Animation tick (0-9) */
    private int frameTick;

    /** Tiles per plot block and tiles per row of a block */
    private static int blockSlots = 12;
    /**
     * Together with blockSlots this gives two rows of six tiles per block.
     */
    private static int blockWidth = 6;

    /** Item id used by the running action, -1 for none */
    private static int actionItemId = -1;

    /** Ticks of the running action */
    private int actionTimer;

    /** Time of the last town refresh request */
    private long lastRefreshTime;

    /** Ticks until a worker shows its needs */
    private static int idleCounter = 0;

    /** Animation frame per action type and tick */
    private static final byte[][] animTable = new byte[][]{
            {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
            {2, 2, 2, 2, 2, 3, 3, 3, 3, 3},
            {4, 4, 4, 4, 4, 5, 5, 5, 5, 5},
            {6, 6, 6, 6, 6, 7, 7, 7, 7, 7},
            {8, 8, 8, 8, 8, 9, 9, 9, 9, 9}
    };

    /**
     * Command 0, offered as the middle item while the player faces a plot slot.
     */
    private static MenuItem plotButton;

    /**
     * Command 1. It is assigned only when touchMode is 0 and then becomes the left item.
     */
    private static MenuItem menuButton;

    /**
     * Command 2, the middle item while Layout.target is set and no tool is offered.
     */
    private static MenuItem workerButton;

    /**
     * Command 3, offered when the tile right of the player has code 100 and the player faces 0, or
     * the tile below has code 14.
     */
    private static MenuItem toolButton;

    /**
     * Shown by command 1: the world map's action button followed by the shop entry, which carries
     * command 20.
     */
    public Vector menuItems = new Vector();

    /**
     * When set, tick clears its heldStill flag and drops the reference as soon as an action's tool
     * is placed.
     */
    Worker activeWorker;

    /**
     * Tenth-of-a-second stamp of the last work pose change. -1 means the tool has not been placed
     * yet for the running action, and cancelAction resets it to -1.
     */
    private long actionStamp = -1;
    /**
     * Set in scaled mode when a tap lands on a tile of type 51. update clears it, and resets the
     * player's facing to 0, once the player is idle at its target.
     */
    private boolean scrolling;

    /** Selection indicator blink counter */
    private int blinkStep = 0;

    /**
     * Entries are built per call, so the menu always reflects the cargo at the moment it opens.
     */
    private void showPlotMenu(TimedBuilding plot) {
        Vector items = new Vector();
        DefaultButton waterButton = new DefaultButton(CommandType.waterLabel);
        // The owner always gets the clear entry. A visitor gets it only on an empty plot or one
        // whose frame is 6 or more, never on a growing crop.
        if (TownScreen.townId == GameMidlet.player.id || plot.cropId == -1 || plot.frame >= 6) {
            items.addElement(new ModeButton(CommandType.clearPlotLabel, new PairActionRunner(this, plot)));
        }
        items.addElement(waterButton);
        // Items can be used only on a growing crop (frame below 6), and only cargo items whose
        // definition has group 0 are listed, each labelled with its count.
        if (plot.cropId != -1 && plot.frame < 6) {
            for (int i = 0; i < cargo.size(); i++) {
                ItemData item = (ItemData) cargo.elementAt(i);
                MapSprite def = findItemDef(item.id);
                if (def.group != 0) {
                    continue;
                }
                items.addElement(new PaintedButton(def.label + "(" + item.price + ")", new UseOnPlotAction(this, item), def));
            }
        }
        // The menu cell is one scaled tile, enlarged by a third in scaled mode. For example, a
        // cell of 48 becomes 64.
        int menuSize = World.tileSize * Dimensions.scale;
        if (MainGame.scaled) {
            menuSize += menuSize / 3;
        }
        MainGame.menu.show(items, MainGame.centerX, menuSize, menuSize);
    }

    /**
     * Lists cargo items of kind 5 whose group is 4 or 101. Each opens a SelectCardAction for that
     * item.
     */
    private void showToolMenu() {
        Vector items = new Vector();
        for (int i = 0; i < cargo.size(); i++) {
            ItemData item = (ItemData) cargo.elementAt(i);
            MapSprite def = findItemDef(item.id);
            if (def.kind == 5 && (def.group == 4 || def.group == 101)) {
                items.addElement(new IconButton(def.label, new SelectCardAction(this, item), def));
            }
        }
        int menuSize = World.tileSize * Dimensions.scale;
        if (MainGame.scaled) {
            menuSize += menuSize / 3;
        }
        MainGame.menu.show(items, MainGame.centerX, menuSize, menuSize);
    }

    /**
     * An empty stock shows a notice and opens no menu.
     */
    private void showBuyMenu() {
        if (stock.size() == 0) {
            MainGame.showMessage(CommandType.noSeedsText);
            return;
        }
        Vector items = new Vector();
        for (int i = 0; i < stock.size(); i++) {
            ItemData item = (ItemData) stock.elementAt(i);
            // Each entry carries its position in stock. plantStockItem looks it up again by that
            // position, so stock must keep its order until then.
            items.addElement(new ItemIconButton(item.name + "(" + item.price + ")", new SetIndexAction(this, i), item));
        }
        int menuSize = World.tileSize * Dimensions.scale;
        if (MainGame.scaled) {
            menuSize += menuSize / 3;
        }
        MainGame.menu.show(items, MainGame.centerX, menuSize, menuSize);
    }

    /**
     * The two choices carry commands 51 and 52, which onCommand turns into sendLandChoice with 1
     * or 2 followed by a town refresh.
     */
    public static void showDialog(String title) {
        Vector dialogOptions = new Vector();
        dialogOptions.addElement(new MenuItem(CommandType.firstChoiceLabel, 51));
        dialogOptions.addElement(new MenuItem(CommandType.secondChoiceLabel, 52));
        dialogOptions.addElement(MainGame.cancelOption);
        MainGame.showMenu(title, dialogOptions);
    }

    /**
     * Shows a two-price buy choice for slot. Catalog 0 reads tree prices, catalog 2 reads farm
     * animal stats, and catalog 4 reads item gold and coins. Each price is multiplied by the
     * chosen count, and any other catalog gives 0 and 0. The quantity picker is opened first
     * unless catalog is 3.
     */
    static void showBuyChoice(TownScreen town, int slot, int catalog) {
        // Returns early to open the quantity picker. Only a call made while quantity mode is on
        // reads the count, and catalog 3 skips the picker.
        if (catalog != 3 && !Hud.isQuantityMode()) {
            Hud.openQuantity();
            return;
        }
        int count = Hud.getQuantity();
        int firstPrice = 0;
        int secondPrice = 0;
        if (catalog == 0) {
            Sprite treeType = AvatarFarm.getTreeTypeAt(slot);
            firstPrice = treeType.prices[0];
            secondPrice = treeType.prices[1];
        } else if (catalog == 2) {
            firstPrice = ((EntityData) AvatarFarm.animalTypes.elementAt(slot)).stats[0];
            secondPrice = ((EntityData) AvatarFarm.animalTypes.elementAt(slot)).stats[1];
        } else if (catalog == 4) {
            MapSprite def = findItemDef(slot);
            if (def != null) {
                firstPrice = def.gold;
                secondPrice = def.coins;
            }
        }
        // For example, a count of 3 for a tree priced 10 and 2 offers 30 and 6.
        MainGame.showChoice(firstPrice * count, secondPrice * count,
                new ChoiceCancelTarget(slot, count),
                new ChoiceTarget(slot, count),
                null);
    }

    /**
     * Starts the walk to the selected plot and sends the item use at once, without waiting for the
     * walk to end.
     */
    protected final void useItemOnPlot(ItemData item) {
        int index = this.findPlotIndex(selectedPlot.x, selectedPlot.y);
        // Slots past the last owned plot hold no plot to use the item on.
        if (index >= plots.size()) {
            return;
        }
        if (cargo.size() == 0) {
            return;
        }
        MapSprite def = findItemDef(item.id);
        byte action = def.kind;
        // Items of kind 7 play the animation of action 3.
        if (action == 7) {
            action = 3;
        }
        this.setAction(action, def.id);
        NetSender.getInstance().sendUseItem(townId, index, def.id);
    }

    /**
     * Order matters: the image pack is opened before the two loads and released after them. The
     * two particle lists are created here, so slotItems is usable only after the first
     * construction.
     */
    public TownScreen() {
        slotItems[0] = new Vector();
        slotItems[1] = new Vector();
        initButtons();
        ImageBundle.init(CommandType.townImagePack);
        coinImage = ImageBundle.loadImage("coin");
        iconSprite = SpriteSheet.load("iB", 9 * Dimensions.scale, 13 * Dimensions.scale);
        ImageBundle.releaseCurrent();
        this.menuItems.addElement(WorldMapScreen.getInstance().actionButton);
        this.menuItems.addElement(new MenuItem(CommandType.shopLabel, 20));
    }

    /**
     * When touchMode is not 0, menuButton is not assigned here, so leftItem takes whatever
     * menuButton already holds, which is null on the first call.
     */
    public final void initButtons() {
        plotButton = new MenuItem(CommandType.selectLabel, 0);
        if (MainGame.touchMode == 0) {
            menuButton = new MenuItem(CommandType.menuLabel, 1);
        }
        workerButton = new MenuItem(null, 2);
        toolButton = new MenuItem(null, 3);
        this.leftItem = menuButton;
    }

    /**
     * Command 1 starts action 1 with the stored actionItemId, which is -1 after a completed
     * cancelAction. Command 2 asks to sell the targeted animal and does nothing without a target.
     */
    public final void onMenuChoice(int commandId) {
        switch (commandId) {
            case 1:
                setAction((byte) 1, actionItemId);
                return;
            case 2:
                if (Layout.target != null) {
                    MainGame.refresh();
                    NetSender.getInstance().askSellAnimal(townId, ((Actor) Layout.target).id);
                    return;
                }
                break;
            case 20:
                MainGame.showWaiting();
                MenuController.getInstance().select(8);
                break;
            default:
                break;
        }
    }

    /**
     * Layout.target must be an Actor whose id matches a worker, because the worker and its farm
     * item are used without a null check.
     */
    private void showWorkerMenu() {
        Vector items = new Vector();
        Worker worker = findWorker(((Actor) Layout.target).id);
        EntityData entity = AvatarFarm.findFarmItem(worker.typeId);
        items.addElement(new ImageButton(CommandType.itemsLabel));
        for (int i = 0; i < cargo.size(); i++) {
            ItemData item = (ItemData) cargo.elementAt(i);
            MapSprite def = findItemDef(item.id);
            // First section: kind-5 items of the animal's own group, listed only for slots 1 and
            // 4.
            if (def.group == entity.slot && def.kind == 5 && (entity.slot == 4 || entity.slot == 1)) {
                int count = item.price;
                // The label shows what is left to drop. Slot 4 subtracts the particles in
                // slotItems[1] and slot 1 those in slotItems[0], so a count of 5 with 2 already
                // dropped shows 3.
                if (entity.slot == 4) {
                    count -= slotItems[1].size();
                } else if (entity.slot == 1) {
                    count -= slotItems[0].size();
                }
                items.addElement(new IconButton(def.label + "(" + count + ")", new ToggleUnitAction(this, item, entity), def));
            }
        }
        for (int i = 0; i < cargo.size(); i++) {
            ItemData item = (ItemData) cargo.elementAt(i);
            MapSprite def = findItemDef(item.id);
            // Second section: items not of kind 5 and not of group 0 that match the animal's
            // group, group 101, or group 100 for any slot except 4.
            if (def.kind != 5 && def.group != 0
                    && (def.group == entity.slot || def.group == 101 || def.group == 100 && entity.slot != 4)) {
                items.addElement(new IconButton(def.label + "(" + item.price + ")", new CardPlayAction(this, def, item), def));
            }
        }
        int menuSize = World.tileSize * Dimensions.scale;
        if (MainGame.scaled) {
            menuSize += menuSize / 3;
        }
        MainGame.menu.show(items, MainGame.centerX, menuSize, menuSize);
    }

    /**
     * Spawns at most three particles per call, limited to what is left. For example, a count of 5
     * with 4 already out spawns 1, and with 5 out it shows the no-items notice instead.
     */
    protected static void dropItems(ItemData item, int slot) {
        // Particles fly to the right when the player faces 0 and to the left otherwise.
        int direction = GameMidlet.player.facing == 0 ? 1 : -1;
        int size = slotItems[slot].size();
        if (item.price - size <= 0) {
            MainGame.showMessage(CommandType.noItemsLeftText);
            return;
        }
        for (int i = 0; i < 3 && i < item.price - size; i++) {
            Particle particle = new Particle(GameMidlet.player.x, GameMidlet.player.y - 40);
            MapSprite def = findItemDef(item.id);
            particle.itemId = item.id;
            particle.mode = 2;
            particle.phase = 2;
            particle.velocityY = -(4 + MathUtil.randomInt(3));
            particle.velocityX = direction * (2 + MathUtil.randomInt(3));
            // Particles land a little below the player's feet at a random offset in steps of 5
            // pixels.
            particle.groundY = GameMidlet.player.y - 20 + MathUtil.randomInt(4) * 5;
            // Group 4 items dropped over a tile of code 14 land at a height of 50 plus a random
            // amount and drift less sideways.
            if (def.group == 4) {
                int tile = Layout.tileIndexAt(GameMidlet.player.x, GameMidlet.player.y + 23);
                if (World.tiles[tile] == 14) {
                    particle.groundY = 50 + MathUtil.randomInt(50);
                    particle.velocityX = direction * MathUtil.randomInt(3);
                }
            }
            particle.command = new DropBehavior(particle);
            // Each particle goes into both lists, so the size of slotItems[slot] counts how many
            // are still out.
            slotItems[slot].addElement(particle);
            World.particles.addElement(particle);
        }
    }

    /**
     * Stores money in player stat currency, then merges card into cargo (ids of 111 or more) or stock
     * (ids below 50) by adding to the existing count. Cards with a count of 0 or less, and ids
     * from 50 to 110, only update the stat.
     */
    public static void applyCargoChange(ItemData card, int money, byte currency) {
        // Money is stored before the count check, so cards with no count still update the stat.
        GameMidlet.player.stats[currency] = money;
        if (card.price <= 0) {
            return;
        }
        // Items with id >= 111 go to cargo
        if (card.id >= 111) {
            ItemData existing = ItemData.findById(cargo, card.id);
            if (existing != null) {
                existing.price += card.price;
                return;
            }
            card.name = findItemDef(card.id).label;
            cargo.addElement(card);
            return;
        }
        // Ids below 50 go to stock
        if (card.id <= 100 && card.id < 50) {
            ItemData existing = ItemData.findById(stock, card.id);
            if (existing != null) {
                existing.price += card.price;
            } else {
                stock.addElement(card);
                card.name = AvatarFarm.findTreeType(card.id).name;
            }
            if (stock.size() == 0) {
                stock.addElement(card);
            }
        }
    }

    /**
     * Linear search by id. Returns null when no worker has that id.
     */
    public static Worker findWorker(int id) {
        for (int i = 0; i < workers.size(); i++) {
            Worker worker = (Worker) workers.elementAt(i);
            if (worker.id == id) {
                return worker;
            }
        }
        return null;
    }

    /**
     * Shows the signed change as floating text, and nothing when the stats are equal. Gains get a
     * leading plus and losses carry their own minus, so 10 to 13 shows +3 and 13 to 10 shows -3.
     */
    public static void notifyChange(int oldStat, int newStat, TimedBuilding plot, Worker worker) {
        if (oldStat != newStat) {
            String text = "";
            if (newStat - oldStat > 0) {
                text = text + "+";
            }
            int cx;
            int cy;
            // Placed centred above the plot's tile, or 30 pixels above the worker when plot is
            // null, so worker must be given whenever plot is null.
            if (plot != null) {
                cx = plot.tileX * World.tileSize + World.tileSize / 2;
                cy = plot.tileY * World.tileSize - World.tileSize / 2;
            } else {
                cx = worker.x;
                cy = worker.y - 30;
            }
            MainGame.showFloatingText(text + (newStat - oldStat), cx, cy, 0, -1);
        }
    }

    /**
     * Applies a planting locally, only on town levels 24 and 53. It does not contact the server,
     * and an unknown seed id leaves the plot unchanged.
     */
    public final void plantSeed(int index, int seedId) {
        if (Layout.levelId != 24 && Layout.levelId != 53) {
            return;
        }
        ItemData seed = ItemData.findById(stock, seedId);
        if (seed != null) {
            TimedBuilding plot = (TimedBuilding) plots.elementAt(index);
            plot.cropId = seedId;
            // The tile shows the growing code, and all growth, pest, weed and harvest fields
            // restart from zero.
            plot.stage = tileCodes[4];
            Layout.tiles[plot.tileY * Layout.mapWidth + plot.tileX] = plot.stage;
            plot.frame = 0;
            plot.hasPests = false;
            plot.hasWeeds = false;
            plot.minutesGrown = 0;
            plot.secondsGrown = 0L;
            plot.progressPct = 100;
            plot.harvestState = 0;
            // One seed is used, and the entry leaves stock once its count reaches 0.
            seed.price--;
            if (seed.price <= 0) {
                stock.removeElement(seed);
            }
        }
    }

    /**
     * The tab order is catalog, stock, goods. removeSoldItem relies on the goods tab being index 2
     * here.
     */
    public final void showCatalog() {
        Vector catalog = new Vector();
        for (int i = 0; i < AvatarFarm.treeTypes.length; ++i) {
            catalog.addElement(new ItemInfoButton(CommandType.selectLabel, new ClickAction(this, i), i));
        }
        int size = AvatarFarm.animalTypes.size();
        for (int i = 0; i < size; ++i) {
            EntityData animal = (EntityData) AvatarFarm.animalTypes.elementAt(i);
            catalog.addElement(new AnimalInfoButton(CommandType.selectLabel, new DispatchAction(this, animal), animal, i));
        }
        Hud.reset();
        Hud.getInstance().setTabs(new String[]{CommandType.catalogTabTitle, CommandType.stockTabTitle, CommandType.inventoryTabTitle}, new Vector[]{catalog, buildStockList(), buildGoodsList()}, null);
        Hud.getInstance().onEnter();
    }

    /**
     * Skips locked items and items with neither a positive coin price nor a positive gold price.
     * Each button keeps its index in shopItems, not its position in the built list.
     */
    private Vector buildStockList() {
        Vector items = new Vector();
        for (int i = 0; i < AvatarFarm.shopItems.size(); ++i) {
            MapSprite itemType = (MapSprite) AvatarFarm.shopItems.elementAt(i);
            if (!itemType.unlocked) {
                continue;
            }
            if (itemType.coins <= 0 && itemType.gold <= 0) {
                continue;
            }
            items.addElement(new PlaceButton(CommandType.selectLabel, new SendCommand(this, itemType), itemType, i));
        }
        return items;
    }

    /**
     * Inventory entries come first, then reserve entries with their item definition attached.
     */
    private Vector buildGoodsList() {
        Vector items = new Vector();
        int size = inventory.size();
        for (int j = 0; j < size; ++j) {
            final ItemData itemData = (ItemData) inventory.elementAt(j);
            items.addElement(new UnitButton(CommandType.itemsLabel, new RemoveUnitAction(this, itemData), itemData, j));
        }
        for (int j = 0; j < reserve.size(); ++j) {
            final ItemData itemData = (ItemData) reserve.elementAt(j);
            final MapSprite itemType = findItemDef(itemData.id);
            items.addElement(new CardButton("", new ClearUnitAction(this, itemType), itemType, j, itemData));
        }
        return items;
    }

    /**
     * Only the owner may open it. Entries are addressed by their index in stock and cargo and
     * carry NoopAction.
     */
    public final void showWarehouse() {
        if (GameMidlet.player.id != townId) {
            MainGame.showMessage(CommandType.notOwnTownText);
            return;
        }
        Vector cardsVec = new Vector();
        for (int i = 0; i < stock.size(); ++i) {
            cardsVec.addElement(new CardSlotButton("", new NoopAction(), i));
        }
        for (int i = 0; i < cargo.size(); ++i) {
            cardsVec.addElement(new StatsItem("", new NoopAction(), i));
        }
        Hud.reset();
        Hud.getInstance().setTabs(new String[]{CommandType.inventoryTabTitle, CommandType.cardsTabTitle}, new Vector[]{buildGoodsList(), cardsVec}, null);
        Hud.getInstance().onEnter();
    }

    /**
     * A visitor who has already harvested sees the visit text. While pendingCount is above 0 the
     * collect is queued as a CancelAction instead of being sent, and in every other case it is
     * sent at once.
     */
    private void sendCollect(Worker worker, Point target) {
        if (TownFlags.visitorHarvested && TownScreen.townId != GameMidlet.player.id) {
            MainGame.showFloatingText(CommandType.visitHarvestText, target.x, target.y - 25, 1, -1);
            if (TownFlags.pendingCount > 0) {
                this.pendingJobs.addElement(new CancelAction(worker));
                return;
            }
        }
        NetSender.getInstance().sendCollect(townId, worker.id);
    }

    /**
     * The map is drawn first so that the base class paints its controls on top.
     */
    public final void paint(Graphics g) {
        this.paintMap(g);
        super.paint(g);
    }

    /**
     * Maps a map tile to a plot slot index, or -1 when it lies in no plot block. Each block holds
     * blockSlots (12) slots laid out blockWidth (6) wide, so slot j sits at column j % 6 and row j
     * / 6. For example, slot j = 8 of block p = 1 is at plotBlocks[1] + (2, 1), and its index is 1 * 12
     * + 8 = 20.
     */
    private int findPlotIndex(int tileX, int tileY) {
        for (int p = 0; p < this.plotBlocks.length; ++p) {
            for (int j = 0; j < blockSlots; ++j) {
                int gridX = this.plotBlocks[p].x + j % blockWidth;
                int gridY = this.plotBlocks[p].y + j / blockWidth;
                if (tileX == gridX && tileY == gridY) {
                    return p * blockSlots + j;
                }
            }
        }
        return -1;
    }

    /**
     * Walks every slot of each block in index order. Owned slots get their tile position and plot
     * tile, the first free slot gets the buy-land sign, and later free slots get tile code 4.
     */
    private void placeTiles() {
        for (int p = 0; p < this.plotBlocks.length; ++p) {
            for (int j = 0; j < blockSlots; ++j) {
                int x = this.plotBlocks[p].x + j % blockWidth;
                int y = this.plotBlocks[p].y + j / blockWidth;
                Layout.markTile(x, y);
                int index = p * blockSlots + j;
                // Slot indices follow the same p * 12 + j numbering as findPlotIndex, so plots
                // must be stored in that order.
                if (index < plots.size()) {
                    TimedBuilding plot = (TimedBuilding) plots.elementAt(index);
                    plot.tileX = x;
                    plot.tileY = y;
                    // With a tile size of 24, tile (3, 2) gives a plot position of x 84 and y 66.
                    plot.x = x * World.tileSize + World.tileSize / 2;
                    plot.y = y * World.tileSize + 18;
                    refreshTile(index);
                    Layout.actors.addElement(plot);
                } else {
                    // The first free spot gets the buy-land marker
                    if (index == plots.size()) {
                        Layout.actors.addElement(new Entity(-3, x * Layout.tileSize + 20, y * Layout.tileSize + 20, buyLandImage.getWidth()));
                    }
                    // The walk stops at the first free slot whose tile already holds tileCodes[0].
                    // The actors are still sorted before returning.
                    if (Layout.tiles[y * Layout.mapWidth + x] == tileCodes[0]) {
                        Layout.sortByY(Layout.actors);
                        return;
                    }
                    Layout.tiles[y * Layout.mapWidth + x] = 4;
                }
            }
        }
        // Actors are sorted by y so that lower ones draw over higher ones.
        Layout.sortByY(Layout.actors);
    }

    /**
     * In scaled mode taps are turned into actions here, and player input is read only while no
     * action runs.
     */
    public final void update() {
        if (MainGame.scaled) {
            if (this.scrolling && GameMidlet.player.action == 0 && GameMidlet.player.x == GameMidlet.player.targetX
                    && GameMidlet.player.y == GameMidlet.player.targetY) {
                this.scrolling = false;
                GameMidlet.player.facing = 0;
            }
            if (MainGame.pointerDown) {
                int mouseX = MainGame.pointerX + Camera.getInstance().viewX;
                int mouseY = MainGame.pointerY + Camera.getInstance().viewY;
                int cell = World.tileSize * Dimensions.scale;
                // Tapping the selected plot's own cell runs the current middle item.
                if (this.middleItem != null && selectedPlot != null && mouseX / cell == selectedPlot.x && mouseY / cell == selectedPlot.y) {
                    this.runItem(this.middleItem);
                } else {
                    // Cell index of the tap. It is range-checked because a tap can land outside
                    // the map.
                    int current = mouseY / cell * Layout.mapWidth + mouseX / cell;
                    if (current >= 0 && current < Layout.tileTypes.length) {
                        if (Layout.tileTypes[current] == 51) {
                            // The chained assignment moves both the pointer and the touch point
                            // one tile to the left.
                            MainGame.touchX = MainGame.pointerX -= Layout.tileSize;
                            this.scrolling = true;
                        }
                    }
                }
            }
        }
        // With option 5 on, a town level runs the left item by itself whenever no middle item is
        // offered.
        if (MainGame.options[5] && (Layout.levelId == 24 || Layout.levelId == 53)) {
            if (this.leftItem != null && this.middleItem == null) {
                this.runItem(this.leftItem);
            }
        }
        super.update();
        MainGame.scene.update();
        if (actionType == -1) {
            GameMidlet.player.handleInput();
        }
    }

    public final void onCommand(int commandId) {
        switch (commandId) {
            // Command 0 acts on the faced slot: an empty plot opens the plot menu, a cleared plot
            // (tileCodes[1]) opens the seed menu, the slot after the last plot buys land, a mature
            // crop is harvested, and any other plot opens the plot menu.
            case 0: {
                int plotIdx = findPlotIndex(selectedPlot.x, selectedPlot.y);
                if (plotIdx >= 0 && plotIdx < plots.size()) {
                    TimedBuilding tb = (TimedBuilding) plots.elementAt(plotIdx);
                    if (tb.cropId == -1 && tb.stage != tileCodes[1]) {
                        showPlotMenu(tb);
                        return;
                    }
                    if (tb.cropId == -1 && tb.stage == tileCodes[1]) {
                        showBuyMenu();
                        return;
                    }
                }
                if (Layout.levelId == 25) {
                    return;
                }
                int idx = findPlotIndex(selectedPlot.x, selectedPlot.y);
                int plotCount = plots.size();
                // The spot right after the last plot buys new land
                if (idx - plotCount == 0) {
                    MainGame.showWaiting();
                    NetSender.getInstance().sendBuyLand(townId);
                }
                if (idx >= 0 && idx < plotCount) {
                    TimedBuilding tb = (TimedBuilding) plots.elementAt(idx);
                    if (tb.cropId == -1) {
                        showBuyMenu();
                        return;
                    }
                    // Mature crop (frame 5) -> harvest
                    if (tb.frame == 5) {
                        int pid = findPlotIndex(selectedPlot.x, selectedPlot.y);
                        TimedBuilding ripePlot = (TimedBuilding) plots.elementAt(pid);
                        // A visitor may take one harvest per plot. harvestState 20 marks it, and a
                        // second try shows the already-harvested notice.
                        if (GameMidlet.player.id != townId) {
                            TownFlags.visitorHarvested = true;
                            if (ripePlot.harvestState >= 20) {
                                MainGame.showMessage(CommandType.alreadyHarvestedText);
                                return;
                            }
                            ripePlot.harvestState = 20;
                            MainGame.showFloatingText(CommandType.visitHarvestText, ripePlot.tileX * Layout.tileSize + 11, ripePlot.tileY * Layout.tileSize, 1, -1);
                            // While pendingCount is above 0 the visitor's harvest is queued and
                            // sent later by clearState.
                            if (TownFlags.pendingCount > 0) {
                                if (pendingJobs == null) {
                                    pendingJobs = new Vector();
                                }
                                pendingJobs.addElement(new SendCommandAction(pid));
                                return;
                            }
                        }
                        NetSender.getInstance().sendHarvest(townId, pid);
                        return;
                    }
                    showPlotMenu(tb);
                }
                return;
            }
            case 1:
                // Command 1 opens the town menu unless a visitor has harvested on a town level, in
                // which case nothing is shown.
                if (TownFlags.visitorHarvested && (Layout.levelId == 24 || Layout.levelId == 53)) {
                    break;
                }
                MainGame.menu.show(this.menuItems, 0);
                return;
            case 2:
                showWorkerMenu();
                return;
            case 3:
                showToolMenu();
                return;
            case 51: {
                NetSender.getInstance().sendLandChoice(townId, 1);
                // Resetting lastRefreshTime restarts the 300-second timer of tick, since a refresh
                // is requested right here.
                this.lastRefreshTime = System.currentTimeMillis();
                NetSender.getInstance().requestTown(townId);
                return;
            }
            case 52: {
                NetSender.getInstance().sendLandChoice(townId, 2);
                this.lastRefreshTime = System.currentTimeMillis();
                NetSender.getInstance().requestTown(townId);
                return;
            }
            // Command 53 comes from the confirmation raised by confirmPlotAction and starts
            // clearing the plot.
            case 53:
                setAction((byte) 0, -1);
                MainGame.refresh();
                return;
            // Command 54 comes from confirmLeave and leaves the town through clearState.
            case 54:
                clearState();
                break;
            default:
                break;
        }
    }

    /**
     * The two offered prices are the animal's first two stats.
     */
    protected static void showAnimalChoice(EntityData animal) {
        MainGame.showChoice(animal.stats[0], animal.stats[1], new ChoiceCancel(animal), new ChoiceAccept(animal), null);
    }

    /**
     * Sends the collect for each worker of the spot's type that has ready products, and clears
     * its products. Slot 1 targets Warrior.productSpot and slot 2 targets Teleporter.productSpot. Visitors
     * set visitorHarvested, and pendingJobs is created so that jobs can be queued.
     */
    public final void collectProducts(int slot, int index, Vector spots) {
        if (index < 0 || index >= spots.size()) {
            return;
        }
        if (GameMidlet.player.id != townId) {
            TownFlags.visitorHarvested = true;
        }
        if (TownFlags.visitorHarvested && this.pendingJobs == null) {
            this.pendingJobs = new Vector();
        }
        // spot.tag holds the worker type id that placeWorkers stored for that spot.
        Point spot = (Point) spots.elementAt(index);
        for (int j = 0; j < workers.size(); ++j) {
            Worker worker = (Worker) workers.elementAt(j);
            EntityData def = AvatarFarm.findFarmItem(worker.typeId);
            if (worker.productsReady <= 0) {
                continue;
            }
            if (spot.tag != worker.typeId) {
                continue;
            }
            // The products are cleared before the slot check, so a worker of the right type but
            // the wrong slot loses its products without any collect being sent.
            worker.productsReady = 0;
            if (slot == 1 && def.slot == slot) {
                sendCollect(worker, Warrior.productSpot);
            }
            if (slot != 2 || def.slot != slot) {
                continue;
            }
            sendCollect(worker, Teleporter.productSpot);
        }
    }

    /**
     * Drives animation, periodic refreshes, the faced plot, the middle button, the tool marker,
     * and the workers' need bubbles.
     */
    public final void tick() {
        // frameTick cycles through 0 to 9, which matches the ten columns of animTable.
        if ((this.frameTick = this.frameTick + 1) >= 10) {
            this.frameTick = 0;
        }
        if (actionType != -1) {
            animFrame = animTable[actionType][this.frameTick];
            ++this.actionTimer;
            // The action ends on its 21st tick after starting.
            if (this.actionTimer > 20) {
                this.actionTimer = 0;
                this.cancelAction();
            }
        }
        if (Layout.levelId == 24 || Layout.levelId == 53) {
            long now = System.currentTimeMillis();
            // Whole seconds are compared, so a refresh is requested once more than 300 seconds
            // have passed.
            if ((now - this.lastRefreshTime) / 1000L > 300L) {
                this.lastRefreshTime = now;
                NetSender.getInstance().requestTown(townId);
            }
        }
        MainGame.scene.onTap();

        if (Layout.levelId != 25) {
            int mx;
            // The faced point lies 23 pixels ahead of the player in the facing direction.
            if (GameMidlet.player.facing == Actor.FACING_LEFT) {
                mx = GameMidlet.player.x - 23;
            } else {
                mx = GameMidlet.player.x + 23;
            }
            int fx = mx / World.tileSize;
            int fy = GameMidlet.player.y / World.tileSize;
            byte tileCode = Layout.tileTypes[fy * Layout.mapWidth + fx];
            int idx = this.findPlotIndex(fx, fy);

            // Check if facing a tile code 51 (plot area)
            if (tileCode == 51 && idx <= plots.size()) {
                selectedPlot.x = fx;
                selectedPlot.y = fy;
                // No select button is offered while action 0 or 1 runs on the plot.
                if (actionType == 0 || actionType == 1) {
                    this.middleItem = null;
                } else {
                    this.middleItem = plotButton;
                }
            } else {
                if (this.middleItem == plotButton || this.middleItem == toolButton) {
                    this.middleItem = null;
                }
                // -1 marks no selection, which paintMap checks before drawing the indicator.
                selectedPlot.x = -1;
                selectedPlot.y = -1;
                boolean toolOffered = false;
                if (Layout.target == null) {
                    int rightTile = Layout.tileIndexAt(GameMidlet.player.x + 12, GameMidlet.player.y);
                    int belowTile = Layout.tileIndexAt(GameMidlet.player.x, GameMidlet.player.y + 12);
                    if ((World.tiles[rightTile] == 100 && GameMidlet.player.facing == 0) || World.tiles[belowTile] == 14) {
                        this.middleItem = toolButton;
                        toolOffered = true;
                    } else {
                        this.middleItem = null;
                    }
                }
                if (!toolOffered) {
                    // The worker button, and an exit command when no right command is set, are
                    // offered only when a target exists and no tool was offered.
                    if (Layout.target != null && this.middleItem == null) {
                        if (this.rightCommand == null) {
                            this.rightCommand = Layout.exitCommand;
                        }
                        this.middleItem = workerButton;
                    }
                    if (Layout.target == null && this.middleItem == workerButton) {
                        this.middleItem = null;
                        this.rightCommand = null;
                    }
                }
            }
        }

        // Runs once per action, when the player has stopped after the walk started by setAction
        // (state 0) and no tool is placed yet.
        if (actionType != -1 && this.actionStamp == -1L && GameMidlet.player.state == 0) {
            this.actionStamp = System.currentTimeMillis() / 100L;
            int idx = -1;
            if (this.actionPlot != null) {
                idx = this.findPlotIndex(this.actionPlot.x, this.actionPlot.y);
            }
            // Action 4 targets Layout.target rather than a plot, so any non-negative index lets
            // it proceed.
            if (actionType == 4) {
                idx = 0;
            }
            // The player turns to face the plot, and savedFacing keeps that direction.
            if (this.actionPlot.x * World.tileSize < GameMidlet.player.x) {
                GameMidlet.player.facing = Actor.FACING_LEFT;
            } else {
                GameMidlet.player.facing = 0;
            }
            GameMidlet.player.savedFacing = GameMidlet.player.facing;

            if (this.activeWorker != null) {
                this.activeWorker.heldStill = false;
                this.activeWorker = null;
            }
            if (idx == -1) {
                this.cancelAction();
            } else {
                // The tool is a -2 marker that paintMarker draws and cancelAction removes.
                Entity tool = new Entity(-2,
                        GameMidlet.player.x, GameMidlet.player.y - 5,
                        toolSprite.frameWidth);
                Layout.actors.addElement(tool);
                int toolShift = 0;

                // Clearing (action 0) puts the tool 5 pixels further out and 3 pixels higher.
                if (actionType == 0) {
                    toolShift = 5;
                    tool.y = GameMidlet.player.y - 8;
                }
                if (GameMidlet.player.facing == 0) {
                    tool.x = GameMidlet.player.x + 10 + toolShift;
                } else {
                    tool.x = GameMidlet.player.x - 10 - toolShift;
                }
            }
        }
        // For actions 0, 1 and 2, the player switches between state 6 and state 0 whenever more
        // than two tenths of a second have passed, which gives the working motion.
        if (this.actionStamp != -1L && (actionType == 1 || actionType == 0 || actionType == 2)
                && System.currentTimeMillis() / 100L - this.actionStamp > 2L) {
            this.actionStamp = System.currentTimeMillis() / 100L;
            if (GameMidlet.player.state == 6) {
                GameMidlet.player.setStateRaw((byte) 0);
            } else {
                GameMidlet.player.setStateRaw((byte) 6);
            }
        }

        // Now and then a random worker shows its needs
        if ((Layout.levelId == 24 || Layout.levelId == 53) && workers.size() > 0 && ++idleCounter > 250) {
            idleCounter = 0;
            int idx = MathUtil.randomInt(workers.size());
            Worker worker = (Worker) workers.elementAt(idx);
            String msg = "";

            if (worker.needs[0]) {
                msg = msg + CommandType.firstNeedText;
            }
            if (worker.needs[1]) {
                if (!msg.equals("")) {
                    msg = msg + ", ";
                }
                msg = msg + CommandType.secondNeedText;
            }
            if (worker.hungry) {
                if (!msg.equals("")) {
                    msg = msg + ", ";
                }
                msg = msg + CommandType.hungryText;
            }
            if (worker.happiness < 20) {
                if (!msg.equals("")) {
                    msg = msg + ", ";
                }
                msg = msg + CommandType.unhappyText;
            }
            // A bubble appears only when at least one need applied. Otherwise the worker stays
            // quiet.
            if (!msg.equals("")) {
                worker.bubble = new Tooltip(25, msg, (byte) 0);
                worker.bubble.setAnchor(worker.x, worker.y - 45);
            }
        }
    }

    /**
     * Ends the running action. If no item was involved (actionItemId is -1), action 0 clears the
     * plot and tells the server when it held a crop, and action 1 resets the plot's stage and
     * sends item 100. The player is always freed afterwards.
     */
    private void cancelAction() {
        // Stepping j back after a removal keeps the next element from being skipped.
        for (int j = 0; j < Layout.actors.size(); ++j) {
            // Map labels (TextLabel) share the list and are not Entities.
            BaseSprite sprite = (BaseSprite) Layout.actors.elementAt(j);
            if (sprite instanceof Entity && ((Entity) sprite).spriteId == -2) {
                Layout.actors.removeElementAt(j);
                --j;
            }
        }
        this.actionStamp = -1L;
        int index = -1;
        // The plot is found by matching its stored tile position with actionPlot.
        if (this.actionPlot != null) {
            for (int i = 0; i < plots.size(); ++i) {
                TimedBuilding plot = (TimedBuilding) plots.elementAt(i);
                if (plot.tileX == this.actionPlot.x && plot.tileY == this.actionPlot.y) {
                    index = i;
                    break;
                }
            }
        }
        // Without a matching plot only the player state is reset, and actionItemId and actionPlot
        // are left as they are.
        if (index == -1) {
            actionType = -1;
            GameMidlet.player.state = 0;
            GameMidlet.player.action = 0;
            return;
        }
        if (actionItemId == -1) {
            TimedBuilding plot = (TimedBuilding) plots.elementAt(index);
            switch (actionType) {
                case 0: {
                    plot.stage = tileCodes[1];
                    plot.frame = 0;
                    Layout.tiles[plot.tileY * Layout.mapWidth + plot.tileX] = plot.stage;
                    if (plot.cropId != -1) {
                        // The server hears of the clearing only when a crop was removed. An empty
                        // plot is cleared locally only.
                        NetSender.getInstance().sendPlant(townId, index, -1);
                    }
                    plot.cropId = -1;
                    break;
                }
                case 1: {
                    plot.stage = tileCodes[4];
                    plot.dry = false;
                    Layout.tiles[plot.tileY * Layout.mapWidth + plot.tileX] = plot.stage;
                    // Finishing action 1 marks the plot not dry and sends item id 100 for that
                    // plot.
                    NetSender.getInstance().sendUseItem(townId, index, 100);
                    break;
                }
                default:
                    break;
            }
        }
        actionItemId = -1;
        this.actionPlot = null;
        actionType = -1;
        GameMidlet.player.action = 0;
        GameMidlet.player.state = 0;
    }

    /**
     * A growing crop asks for confirmation (command 53) before it is cleared. Any other plot is
     * cleared at once.
     */
    static void confirmPlotAction(TownScreen town, TimedBuilding plot) {
        if (plot.cropId != -1 && plot.frame < 6) {
            MainGame.showConfirm(CommandType.clearPlotPrompt, 53);
            return;
        }
        town.setAction((byte) 0, -1);
        MainGame.refresh();
    }

    /**
     * Action 4 targets Layout.target's tile instead of the selected plot.
     */
    static void treatWorker(TownScreen town, int itemId) {
        town.setAction((byte) 4, itemId);
    }

    /**
     * Sends the planting of the chosen stock entry to the selected plot. Slots past the last plot
     * send nothing.
     */
    static void plantStockItem(TownScreen town, int stockIndex) {
        int index = town.findPlotIndex(selectedPlot.x, selectedPlot.y);
        if (index < plots.size()) {
            ItemData item = (ItemData) stock.elementAt(stockIndex);
            NetSender.getInstance().sendPlant(townId, index, item.id);
        }
    }

    /**
     * Stores the action and walks the player to the target tile. Action 4 targets the tile of
     * Layout.target, and every other action targets selectedPlot. The move target is the tile's
     * left edge, shifted one tile right when the player faces left, so the player ends beside the
     * tile.
     */
    private void setAction(byte type, int itemId) {
        // The player's own action and targets are reset so that only this walk drives it.
        actionItemId = itemId;
        actionType = type;
        GameMidlet.player.action = -1;
        GameMidlet.player.targetId = -1;
        GameMidlet.player.ownerId = -1;
        if (actionType == 4) {
            this.actionPlot = new Point(((Entity) Layout.target).x / Layout.tileSize, ((Entity) Layout.target).y / Layout.tileSize);
        } else {
            this.actionPlot = new Point(selectedPlot.x, selectedPlot.y);
        }
        // For example, with a tile size of 24 and plot tile (3, 2), the target is x 72 and y 60,
        // or x 96 when the player faces left.
        GameMidlet.player.targetY = this.actionPlot.y * Layout.tileSize + Layout.tileSize / 2;
        GameMidlet.player.targetX = this.actionPlot.x * Layout.tileSize;
        if (GameMidlet.player.facing == Actor.FACING_LEFT) {
            GameMidlet.player.targetX += Layout.tileSize;
        }
    }

    /**
     * The owner's plot is marked harvested (frame 6, harvestState 100). The crop count is added to
     * inventory, and a new entry is created when none exists.
     */
    public static void addHarvest(int index, int harvestCount) {
        TimedBuilding building = (TimedBuilding) plots.elementAt(index);
        if (townId == GameMidlet.player.id) {
            building.frame = 6;
            building.harvestState = 100;
            building.hasPests = false;
            building.hasWeeds = false;
        }
        // A float icon shows the count with the crop picture from the tree's stage-5 definition,
        // cut out at the current scale.
        if (harvestCount > 0) {
            Sprite treeType = AvatarFarm.findTreeType(building.cropId);
            FrameRegion frame = AvatarFarm.itemDefs[treeType.stageValues[5]];
            MainGame.showFloatIcon(harvestCount, building.tileX * World.tileSize + 11, building.tileY * World.tileSize,
                    MathUtil.cropImage(frame.srcX * Dimensions.scale, frame.srcY * Dimensions.scale, frame.width * Dimensions.scale,
                            frame.height * Dimensions.scale, AvatarFarm.bigImages[frame.imageId]), -1);
        }
        // Owner and visitor alike add the count to inventory, merging it into the entry with the
        // same crop id.
        ItemData item = ItemData.findById(inventory, building.cropId);
        if (item != null) {
            item.price += harvestCount;
            return;
        }
        ItemData newItem = new ItemData();
        // The new entry's id is cast to a byte.
        newItem.id = (byte) building.cropId;
        newItem.price = harvestCount;
        newItem.stats[0] = AvatarFarm.findTreeType(building.cropId).harvestIcon;
        newItem.name = AvatarFarm.findTreeType(building.cropId).name;
        inventory.addElement(newItem);
    }

    /**
     * Ignores a zero or negative count and unknown workers. Entries are keyed by the worker's type
     * id.
     */
    public static void addToInventory(int workerId, int count) {
        Worker worker = findWorker(workerId);
        if (count <= 0 || worker == null) {
            return;
        }
        EntityData entity = AvatarFarm.findFarmItem(worker.typeId);
        ItemData entry = ItemData.findById(inventory, worker.typeId);
        if (entry != null) {
            entry.price += count;
        } else {
            entry = new ItemData();
            entry.id = worker.typeId;
            entry.price = count;
            entry.name = entity.name;
            entry.stats[0] = entity.icon;
            inventory.addElement(entry);
        }
        // The float icon appears only when the product picture is loaded, above the slot's ground
        // spot (slot 1) or pen spot (slot 2).
        if (Effects.find(entity.productImage).image != null) {
            Point pos = null;
            if (entity.slot == 1) {
                pos = findPoint(groundSpots, worker.typeId);
            } else if (entity.slot == 2) {
                pos = findPoint(penSpots, worker.typeId);
            }
            if (pos != null) {
                MainGame.showFloatIcon(count, pos.x, pos.y - 25, Effects.find(entity.productImage).image, -1);
            }
        }
    }

    /**
     * Returns the first spot tagged with typeId, or null when none is tagged with it.
     */
    private static Point findPoint(Vector spots, int typeId) {
        for (int i = 0; i < spots.size(); ++i) {
            Point spot = (Point) spots.elementAt(i);
            if (spot.tag == typeId) {
                return spot;
            }
        }
        return null;
    }

    /**
     * Recomputes a plot's frame and tile code from its growth fields and writes the tile into the
     * map.
     */
    public final void refreshTile(int index) {
        TimedBuilding plot = (TimedBuilding) plots.elementAt(index);
        if (plot.cropId == -1) {
            // An empty plot shows tileCodes[2], whatever its earlier stage.
            plot.stage = tileCodes[2];
        } else {
            Sprite treeType = AvatarFarm.findTreeType(plot.cropId);
            // A crop passes through five growth stages of equal length. growTime is multiplied by
            // 60 and divided by 5, so a growTime of 10 gives 120 per stage, and a minutesGrown of 250
            // gives frame 2. The frame is capped at 5, which means mature.
            int stageTime = treeType.hours[0] * 60 / 5;
            plot.frame = plot.minutesGrown / stageTime;
            if (plot.frame >= 5) {
                plot.frame = 5;
            }
            // Frame 6 marks a dead or finished plot. It is set when minutesGrown is negative, when the
            // crop has gone past growTime plus witherTime, when harvestState is 100 (set on harvest), or
            // when the frame came out negative.
            if (plot.minutesGrown < 0 || plot.minutesGrown - treeType.hours[0] * 60 > treeType.hours[1] * 60
                    || plot.harvestState == 100 || plot.frame < 0) {
                plot.frame = 6;
            }
            // A dry crop shows tileCodes[3] and a watered one shows tileCodes[4].
            if (plot.dry) {
                plot.stage = tileCodes[3];
            } else {
                plot.stage = tileCodes[4];
            }
        }
        Layout.tiles[plot.tileY * Layout.mapWidth + plot.tileX] = plot.stage;
    }

    /**
     * Draws the world, then the units, the selection indicator, the owner name, the game overlay,
     * and the smokes, in that order.
     */
    public final void paintMap(Graphics g) {
        MainGame.scene.renderWorld(g);
        MainGame.scene.renderUnits(g);

        // Selection indicator for farm plots
        if (MainGame.touchMode == 0 && selectedPlot != null && selectedPlot.x != -1 && Layout.levelId != 25) {
            // blinkStep runs from 0 to 7 and is halved, so the indicator bobs 0 to 3 pixels down
            // before jumping back.
            if (this.blinkStep >= 8) {
                this.blinkStep = 0;
            }
            // Anchor 3 combines HCENTER and VCENTER, which centres the shadow on the selected
            // tile.
            g.drawImage(Layout.shadowImage, (selectedPlot.x * Layout.tileSize + Layout.tileSize / 2) * Dimensions.scale,
                    (selectedPlot.y * World.tileSize - 4 + this.blinkStep / 2) * Dimensions.scale, 3);
            ++this.blinkStep;
        }

        // Owner name label
        if (Layout.levelId != 25) {
            // The label sits right of and above nameAnchor, with a small extra lift when scale is
            // above 1.
            MainGame.labelFont.drawText(g, this.townName,
                    (nameAnchor.x + 26) * Dimensions.scale,
                    (nameAnchor.y - 14) * Dimensions.scale + (Dimensions.scale - 1) * 7, 2);
        }

        MainGame.paint(g);
        Layout.drawSmokes(g);
    }

    /**
     * Restores the player's own goods. townId becomes the player's id, and the passed vectors are
     * kept as they are, not copied.
     */
    public static void setTownData(Vector seeds, Vector harvested, Vector cargoItems, Vector reserveItems) {
        // The own goods: the village's warehouse serves their owner.
        townId = GameMidlet.player.id;
        stock = seeds;
        int seedCount = seeds.size();
        for (int i = 0; i < seedCount; ++i) {
            ItemData card = (ItemData) stock.elementAt(i);
            Sprite treeType;
            // Seeds whose tree type is not found keep their own name.
            if ((treeType = AvatarFarm.findTreeType(card.id)) != null) {
                card.name = treeType.name;
            }
        }
        inventory = harvested;
        int goodsCount = harvested.size();
        for (int i = 0; i < goodsCount; ++i) {
            ItemData card = (ItemData) inventory.elementAt(i);
            // Ids below 50 are crops and ids from 50 to 99 are farm products. Only 50 and 51 get a
            // name here, and higher ids are left untouched.
            if (card.id < 50) {
                card.stats[0] = AvatarFarm.findTreeType(card.id).harvestIcon;
                card.name = AvatarFarm.findTreeType(card.id).name;
            } else if (card.id < 100) {
                card.stats[0] = AvatarFarm.findFarmItem(card.id).icon;
                if (card.id == 51) {
                    card.name = CommandType.item51Name;
                } else if (card.id == 50) {
                    card.name = CommandType.item50Name;
                }
            }
        }
        cargo = cargoItems;
        reserve = reserveItems;
    }

    /**
     * Linear search of shopItems by id. Returns null when no definition matches.
     */
    public static MapSprite findItemDef(int id) {
        for (int i = 0; i < AvatarFarm.shopItems.size(); ++i) {
            MapSprite def = (MapSprite) AvatarFarm.shopItems.elementAt(i);
            if (def.id == id) {
                return def;
            }
        }
        return null;
    }

    /**
     * Shows the town of ownerId. A visit to another player needs that player in FriendList, or it
     * stops with a notice before plots are replaced. The map is loaded and widened only when the
     * town is not already the current screen (24 or 53). Old plot, marker and -3 sprites are
     * always removed before placeTiles runs again.
     */
    public final void enterTown(int ownerId, Vector dataPlots, Vector dataWorkers, byte extraRight, byte extraLeft) {
        // townId and the visitor-harvest flag are set before the friend check, so they stay
        // changed even when the visit is refused.
        townId = ownerId;
        TownFlags.visitorHarvested = false;
        if (ownerId != GameMidlet.player.id) {
            Creature friend = FriendList.findById(ownerId);
            if (friend == null) {
                MainGame.showMessage(CommandType.friendNotFoundText);
                return;
            }
            if (friend.shortName == null) {
                friend.setName(friend.name);
            }
            this.townName = friend.shortName;
            // A visit starts with no dropped particles.
            slotItems[0].removeAllElements();
            slotItems[1].removeAllElements();
        } else {
            this.townName = GameMidlet.player.shortName;
        }
        plots = dataPlots;
        // Workers are replaced only on first entry and only when none are held.
        if (Layout.levelId != 24 && Layout.levelId != 53 && workers.size() == 0) {
            workers = dataWorkers;
        }
        refreshWorkers();
        if (Layout.levelId != 24 && Layout.levelId != 53) {
            selectedPlot = new Point();
            actionType = -1;
            this.actionTimer = 0;
            Teleporter.targetId = -1;
            TownFlags.feedItemId = -1;
            // Four plot blocks, filled in as parseLevel builds the level.
            this.plotBlocks = new Point[4];
            MainGame.scene.loadLevel(25);
            MainGame.loadState = 0;
            try {
                TownScreen.pondWidth = Cursor.basePondWidth + extraLeft;
                TownScreen.penWidth = Teleporter.maxCount + extraRight;
                int borderLeft = pondOrigin.x / 24;
                int borderRight = penOrigin.x / 24 + 2;
                InputStream stream = Layout.loadLevelStream(25);
                // One byte per tile, as many as the stream reports available.
                World.tiles = new short[stream.available()];
                for (int i = 0; i < World.tiles.length; ++i) {
                    World.tiles[i] = (short) stream.read();
                }
                // Widen the map by repeating the border columns
                short[] newMap = new short[Layout.tiles.length + Layout.mapHeight * (extraLeft + extraRight)];
                int j = 0;
                for (int i = 0; i < World.tiles.length; ++i) {
                    newMap[j] = World.tiles[i];
                    ++j;
                    if (i % Layout.mapWidth == borderLeft) {
                        for (int k = 0; k < extraLeft; ++k) {
                            newMap[j] = World.tiles[i];
                            ++j;
                        }
                    }
                    if (i % Layout.mapWidth == borderRight) {
                        for (int k = 0; k < extraRight; ++k) {
                            newMap[j] = World.tiles[i];
                            ++j;
                        }
                    }
                }
                Layout.mapWidth += extraLeft + extraRight;
                World.tiles = newMap;
                Layout.actors.removeAllElements();
                MainGame.scene.parseLevel(null, Layout.levelId + 1, true);
                // The player moves right by the added columns, 24 pixels each.
                GameMidlet.player.x += extraRight * 24;
                // The 849 mover starts on a random tile inside the widened pond, at most pondWidth
                // - 2 tiles from its origin and up to two rows down.
                Layout.addMover(849, pondOrigin.x + 12 + MathUtil.randomInt(TownScreen.pondWidth - 2) * 24, pondOrigin.y + 12 + MathUtil.randomInt(3) * 24);
            } catch (Exception e) {
            }
            // Slot 1 workers get -8 spot markers on terrain code 87, and slot 2 workers get -7
            // markers on code 86, matching the cases of paintMarker.
            placeWorkers(1, Warrior.productSpot, (byte) 87, -8, (groundSpots = new Vector()));
            placeWorkers(2, Teleporter.productSpot, (byte) 86, -7, (penSpots = new Vector()));
            int numWorkers = workers.size();
            for (int i = 0; i < numWorkers; ++i) {
                Worker worker = (Worker) workers.elementAt(i);
                worker.refresh();
                Layout.units.addElement(worker);
            }
            // loadState is 0 while the map loads and 1 once workers are placed.
            MainGame.loadState = 1;
            MainGame.refresh();
        }
        for (int i = 0; i < Layout.actors.size(); ++i) {
            BaseSprite sprite = (BaseSprite) Layout.actors.elementAt(i);
            if (!(sprite instanceof Entity)) {
                continue;
            }
            Entity entity = (Entity) sprite;
            // Removes earlier plots, buy-land signs and sprites with ids 100 to 799, so placeTiles
            // does not add them twice.
            if ((entity.spriteId < 800 && entity.spriteId >= 100) || entity.spriteId == -3 || (entity instanceof TimedBuilding)) {
                Layout.actors.removeElement(entity);
                --i;
            }
        }
        placeTiles();
        this.lastRefreshTime = System.currentTimeMillis();
        // onEnter runs only when the town is not already the current screen.
        if (MainGame.currentScreen != this) {
            super.onEnter();
        }
    }

    /**
     * Gives each distinct worker type of targetSlot one spot, laid out in a row 24 pixels apart
     * from spawnPoint. Each spot's tile code is marked with terrainId and a sprite of spriteType
     * is spawned there. Types whose productImage is -1 are skipped.
     */
    private static void placeWorkers(int targetSlot, Point spawnPoint, byte terrainId, int spriteType, Vector outputList) {
        // placed counts the spots made so far, so the third type gets x at spawnPoint.x + 48.
        int placed = 0;
        for (int i = 0; i < workers.size(); ++i) {
            Worker worker = (Worker) workers.elementAt(i);
            EntityData entity = AvatarFarm.findFarmItem(worker.typeId);
            if (entity.slot != targetSlot || entity.productImage == -1) {
                continue;
            }
            boolean found = false;
            for (int j = 0; j < outputList.size(); ++j) {
                Point existing = (Point) outputList.elementAt(j);
                if (existing.tag == worker.typeId) {
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }
            int wx = spawnPoint.x + placed * 24;
            outputList.addElement(new Point(wx, spawnPoint.y, worker.typeId));
            int tileIdx = Layout.tileIndexAt(wx, spawnPoint.y);
            Layout.tileTypes[tileIdx] = terrainId;
            Layout.addMover(spriteType, wx, spawnPoint.y);
            ++placed;
        }
    }

    /**
     * All WorkerUnits of one type share the workerId of the first unit of that type as leaderId.
     * The worker stage is elapsed divided by one third of growTime * 60, capped at 2. It is forced
     * to 0 when elapsed is -1 or the slot is 3.
     */
    public static void refreshWorkers() {
        // Each entry is a Point holding the first workerId of a type in x and the type id in tag.
        Vector roleTargets = new Vector();
        for (int i = 0; i < workers.size(); ++i) {
            Worker worker = (Worker) workers.elementAt(i);
            EntityData entity = AvatarFarm.findFarmItem(worker.typeId);
            if (worker instanceof WorkerUnit) {
                boolean found = false;
                for (int n = 0; n < roleTargets.size(); ++n) {
                    Point prev = (Point) roleTargets.elementAt(n);
                    if (prev.tag == worker.typeId) {
                        ((WorkerUnit) worker).leaderId = prev.x;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ((WorkerUnit) worker).leaderId = worker.workerId;
                    roleTargets.addElement(new Point(worker.workerId, 0, worker.typeId));
                }
            }
            // For example, a growTime of 6 gives a stageTime of 120, so an elapsed of 250 gives stage
            // 2. When the stageTime is 0 the stage is left as it was, which avoids dividing by zero.
            int stageTime = entity.growHours * 60 / 3;
            if (stageTime > 0) {
                worker.stage = worker.elapsed / stageTime;
            }
            if (worker.stage > 2) {
                worker.stage = 2;
            }
            if (worker.elapsed == -1 || entity.slot == 3) {
                worker.stage = 0;
            }
        }
    }

    /**
     * Messages meant for another town are ignored. Otherwise the currency stat is set before the
     * message is shown.
     */
    public static void receiveMessage(int ownerId, int money, byte currency, String text) {
        if (ownerId != townId) {
            return;
        }
        GameMidlet.player.stats[currency] = money;
        MainGame.showMessage(text);
    }

    /**
     * Requests fresh data for the given town id from the server.
     */
    public static void refreshTown(int id) {
        NetSender.getInstance().requestTown(id);
    }

    /**
     * Only on town levels. The menu is closed first so the confirmation shows alone, and a yes
     * arrives as command 54.
     */
    public static void confirmLeave() {
        if (Layout.levelId == 24 || Layout.levelId == 53) {
            MainGame.menu.active = false;
            MainGame.menu.hasList = false;
            MainGame.showConfirm(CommandType.exitPrompt, 54);
        }
    }

    /**
     * Sends the use only when the item is in cargo. The result is false on both paths.
     */
    public static boolean useCargoItem(short itemId, int workerId) {
        if (ItemData.findById(cargo, itemId) == null) {
            return false;
        }
        NetSender.getInstance().sendUseItem(townId, workerId, itemId);
        return false;
    }

    /**
     * Lists kind-5 cargo items of the given group or of group 101. Unlike the other menus, the
     * cell size is not enlarged in scaled mode.
     */
    public static void showFeedMenu(byte group, byte flag) {
        Vector items = new Vector();
        for (int i = 0; i < cargo.size(); ++i) {
            ItemData item = (ItemData) cargo.elementAt(i);
            MapSprite def = findItemDef(item.id);
            if ((def.group == group || def.group == 101) && def.kind == 5) {
                items.addElement(new IconButton(def.label + "(" + item.price + ")", new ItemAction(group, item), def));
            }
        }
        MainGame.menu.show(items, MainGame.centerX, Layout.tileSize * Dimensions.scale, Layout.tileSize * Dimensions.scale);
    }

    /**
     * Removes the sold entry from inventory, or from reserve when it is absent from inventory. If
     * Hud is open, the matching menu is rebuilt.
     */
    public final void removeSoldItem(int amount, int coins, short itemId) {
        // Stat 1 holds coins and is set from the server's total before anything is removed.
        GameMidlet.player.stats[1] = coins;
        MainGame.showMessage(CommandType.soldPrefixText + amount + CommandType.unitSuffixText);
        ItemData item = ItemData.findById(inventory, itemId);
        if (item == null) {
            ItemData reserved = ItemData.findById(reserve, itemId);
            reserve.removeElement(reserved);
        } else {
            inventory.removeElement(item);
        }
        // With the Hud open, the goods list is rebuilt: the catalog is reopened on tab 2, and the
        // warehouse is reopened otherwise.
        if (MainGame.currentScreen == Hud.getInstance()) {
            Hud.getInstance().loadTab();
            // The goods tab of the village shop (2) or the warehouse's (0) is shown again.
            if (Hud.currentTab == 2) {
                showCatalog();
                Hud.currentTab = 2;
                Hud.getInstance().loadTab();
            } else {
                showWarehouse();
            }
        }
        MainGame.refresh();
    }

    /**
     * The coin gain is the new total minus the old stat 1, so 120 against 100 shows +20. Stat 1 is
     * updated even when no worker matches.
     */
    public static void removeWorker(int id, int coins) {
        Worker worker = findWorker(id);
        if (worker != null) {
            int gained = coins - GameMidlet.player.stats[1];
            // The target is cleared so that no worker button stays bound to the removed worker.
            Layout.target = null;
            EntityData entity = AvatarFarm.findFarmItem(worker.typeId);
            Image image = Effects.find(entity.stageImages[worker.stage]).image;
            // The stage picture may not be loaded yet; the float is then left out.
            if (image != null && worker.frameHeight > 0) MainGame.showFloatIcon(gained, worker.x, worker.y - 7,
                    MathUtil.cropImage(0, worker.frameRow * worker.frameHeight, image.getWidth(), worker.frameHeight, image), -1);
            workers.removeElement(worker);
            Layout.units.removeElement(worker);
        }
        GameMidlet.player.stats[1] = coins;
    }

    /**
     * Confirming runs a SelectAction for the given worker id.
     */
    public static void showConfirmDialog(byte workerId, String text) {
        MainGame.showConfirm(text, new SelectAction(workerId));
    }

    /**
     * Queued visitor jobs run in order before the town state is reset, townId returns to the
     * player, and map 25 is entered.
     */
    public final void clearState() {
        if (this.pendingJobs != null) {
            for (int i = 0; i < this.pendingJobs.size(); ++i) {
                ((Action) this.pendingJobs.elementAt(i)).run();
            }
        }
        Teleporter.targetId = -1;
        TownFlags.feedItemId = -1;
        this.pendingJobs = null;
        this.rightCommand = null;
        plots.removeAllElements();
        townId = GameMidlet.player.id;
        OutgoingPackets.getInstance().sendEnterMap(25, 0);
    }

    /**
     * Nulling toolSprite lets loadImages load again. spotSprite, troughSprite and iconSprite stay
     * loaded.
     */
    public static void releaseImages() {
        toolSprite = null;
        buyLandImage = null;
        cutSprite = null;
        plotNeedImages = null;
        plotNeedSprite = null;
    }

    /**
     * The queue is dropped first so that clearState runs none of the jobs.
     */
    public final void discardPendingJobs() {
        this.pendingJobs = null;
        clearState();
    }

    /**
     * Confirming runs a WorldSelectAction for the given item id.
     */
    static void confirmSell(short itemId) {
        MainGame.showConfirm(CommandType.worldPromptText, new WorldSelectAction(itemId));
    }

    /**
     * Returns the live vector, so changes made by callers affect the stock directly.
     */
    static Vector getStock() {
        return stock;
    }

    /**
     * Only hands over to the base class.
     */
    public final void onEnter() {
        super.onEnter();
    }

    /**
     * Draws the farm's map markers (Entity.paint hands over the negative sprite ids): -2 the tool
     * beside the working player, -3 the buy-land sign, -5/-6 the troughs of slot 2/3 animals with
     * the chosen feed, -7/-8 the product spots of slot 2/1 animals with the product when one is
     * ready.
     */
    public static void paintMarker(Graphics g, Entity marker) {
        // Markers keep unscaled positions, which are multiplied here by the screen scale.
        int s = BaseSprite.screenScale;
        int px = marker.x * s;
        int py = marker.y * s;
        switch (marker.spriteId) {
            case -2:
                if (toolSprite != null) {
                    toolSprite.draw(animFrame, px, py, GameMidlet.player.facing == Actor.FACING_LEFT ? 2 : 0, 33, g);
                }
                return;
            case -3:
                if (buyLandImage != null) {
                    g.drawImage(buyLandImage, px, py, 3);
                }
                return;
            case -5:
            case -6: {
                if (troughSprite != null) {
                    troughSprite.draw(marker.spriteId == -5 ? 0 : 1, px, py, 0, 3, g);
                }
                // Marker -5 shows Teleporter.targetId and -6 shows TownFlags.feedItemId. A value
                // of -1 means no feed, and nothing is drawn above the trough.
                int feed = marker.spriteId == -5 ? Teleporter.targetId : TownFlags.feedItemId;
                MapSprite def = feed == -1 ? null : findItemDef(feed);
                if (def != null) {
                    def.draw(g, px, py - 6 * s);
                }
                return;
            }
            case -7:
            case -8: {
                if (spotSprite != null) {
                    spotSprite.draw(marker.spriteId == -8 ? 0 : 1, px, py, 0, 3, g);
                }
                // -8 reads the ground spots and -7 the pen spots. Both are null until enterTown
                // has placed them.
                Vector spots = marker.spriteId == -8 ? groundSpots : penSpots;
                if (spots == null) {
                    return;
                }
                for (int i = 0; i < spots.size(); ++i) {
                    Point spot = (Point) spots.elementAt(i);
                    // A marker matches its spot by the exact pixel position that placeWorkers gave
                    // both.
                    if (spot.x != marker.x || spot.y != marker.y) {
                        continue;
                    }
                    for (int j = 0; j < workers.size(); ++j) {
                        Worker worker = (Worker) workers.elementAt(j);
                        if (worker.typeId == spot.tag && worker.productsReady > 0) {
                            EntityData entity = AvatarFarm.findFarmItem(worker.typeId);
                            SpriteImage product = Effects.find(entity.productImage);
                            if (product.image != null) {
                                // Anchor 33 combines HCENTER and BOTTOM, so the product sits on
                                // top of the spot.
                                g.drawImage(product.image, px, py - 4 * s, 33);
                            }
                            return;
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Loads only once, and toolSprite being non-null marks the set as loaded. releaseImages undoes
     * this.
     */
    public static void loadImages() {
        // Later calls return at once until releaseImages clears toolSprite.
        if (TownScreen.toolSprite != null) {
            return;
        }
        // The pack is opened once for all loads and released after the last one.
        ImageBundle.init(CommandType.townImagePack);
        TownScreen.buyLandImage = ImageBundle.loadImage("buyLand");
        TownScreen.toolSprite = SpriteSheet.load("cut", 24 * Dimensions.scale, 24 * Dimensions.scale);
        TownScreen.cutSprite = SpriteSheet.load("vp", 16 * Dimensions.scale, 16 * Dimensions.scale);
        TownScreen.plotNeedImages = new Image[2];
        TownScreen.plotNeedImages[0] = ImageBundle.loadImage("w");
        TownScreen.plotNeedImages[1] = ImageBundle.loadImage("g");
        TownScreen.plotNeedSprite = SpriteSheet.load("wg", 13 * Dimensions.scale, 9 * Dimensions.scale);
        TownScreen.spotSprite = SpriteSheet.load("m", 27 * Dimensions.scale, 17 * Dimensions.scale);
        TownScreen.troughSprite = SpriteSheet.load("tc", 13 * Dimensions.scale, 13 * Dimensions.scale);
        ImageBundle.releaseCurrent();
    }

}
