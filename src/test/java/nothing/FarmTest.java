package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 6 through the stand-in server: from the city map to the farm village (catalog load, 51..60), the exchange
 * (75), the shop (62), into the own farm (61), plough, plant (64), water and fertilize (65), leave by the gate and
 * come back (50, 61), harvest (66), sell the crop from the village shop's store tab (63).
 */
public class FarmTest {
    @Test
    public void ploughPlantWaterAndHarvestOnTheOwnFarm() throws Exception {
        // Boot and login are skipped when the other test of the class already left the player in
        // the village, so both tests share one session.
        enterVillage("fay");
        // The village opens only once no catalog load is pending, so the tree types must be set by
        // now.
        assertNotNull(AvatarFarm.treeTypes);

        // The exchange (tile 52): the first row turns 500 money into farm coins (75); the waiting box shown
        // while the server answers goes with its answer's message.
        tapTile(52);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == TopUpScreen.getInstance();
            }
        }, 5000));
        // Farm coins are stats[1]. They are read before the exchange so the wait below can see
        // them rise.
        final int farmCoins = GameMidlet.player.stats[1];
        TopUpScreen.getInstance().onCommand(2);
        MainGame.dialog.panel.setText("500");
        TopUpScreen.getInstance().onCommand(100);
        assertTrue("exchanged", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.player.stats[1] > farmCoins && MainGame.overlay != null;
            }
        }, 5000));
        // This is checked only after the answer's message is up, so the waiting box must already
        // be gone.
        assertFalse("the waiting box went with the answer", MainGame.waiting);
        Emulator.key(Emulator.SOFT_LEFT);
        TopUpScreen.getInstance().onCommand(0);

        // The village shop (tile 25): its goods tab, first good (fertilizer, 111); the first press opens the
        // quantity box, the second the price choice; paying with the first price sends 62.
        // Before any farm is opened, the warehouse (60 gave the own goods) serves its owner.
        warehouse();
        Hud.getInstance().onCommand(0);

        // The box starts at one: one is bought (the server sells the count it is sent).
        final ItemData had = ItemData.findById(TownScreen.cargo, 111);
        // The cargo entry's price field is read as the held count throughout. A missing entry
        // counts as none.
        final int hadCount = had == null ? 0 : had.price;
        openShop(1);
        // This first centre command opens the quantity box, left at one. answerEntry's press then
        // brings the price choice and pays the first price.
        Hud.getInstance().onCommand(1);
        answerEntry();
        assertTrue("one fertilizer bought", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                ItemData bought = ItemData.findById(TownScreen.cargo, 111);
                return bought != null && bought.price == hadCount + 1;
            }
        }, 5000));

        enterOwnFarm();
        // This plot object is watched through plough, plant, water and fertilize. Entering the
        // farm again loads new plot objects, so the ripe plot is fetched afresh below.
        final TimedBuilding plot = (TimedBuilding) TownScreen.plots.elementAt(0);

        // Plough: the centre key on an empty plot opens the plot menu; its first entry clears the plot.
        face(plot);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), waitMenu());
        pick(0);
        assertTrue("ploughed", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The plough is done when the plot reaches stage 34 and actionType is back at -1.
                return plot.stage == 34 && TownScreen.actionType == -1;
            }
        }, 10000));

        // Plant: the centre key on a ploughed plot opens the seeds; the server confirms with 64.
        face(plot);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), waitMenu());
        pick(0);
        assertTrue("planted", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return plot.cropId != -1 && plot.frame == 0;
            }
        }, 10000));

        // Water: the plot menu's second entry.
        face(plot);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), waitMenu());
        pick(1);
        assertTrue("watered", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return TownScreen.actionType == -1 && !plot.dry;
            }
        }, 10000));

        // Fertilize: the plot menu's third entry, the shop item the player starts with (an hour of growth at
        // the stand-in); the server's 65 takes one from the cargo.
        final ItemData fertilizer = ItemData.findById(TownScreen.cargo, 111);
        // This is the count before fertilizing; the answer lowers it by one.
        final int fertilizers = fertilizer.price;
        face(plot);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), waitMenu());
        pick(2);
        assertTrue("fertilized", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The entry may show a lower count or leave the cargo altogether; either counts as
                // the one fertilizer taken.
                return TownScreen.actionType == -1 && (fertilizer.price < fertilizers || !TownScreen.cargo.contains(fertilizer));
            }
        }, 10000));

        // Leave by the gate and come back: the new 61 shows the ripe crop.
        leaveFarm();
        enterOwnFarm();
        final TimedBuilding ripe = (TimedBuilding) TownScreen.plots.elementAt(0);
        // Frame 5 is what the fresh 61 shows for a ripe crop; the harvest turns it to 6.
        assertEquals(5, ripe.frame);

        // Harvest: the centre key on a ripe crop; the server's 66 puts the crop into the inventory.
        final int before = TownScreen.inventory.size();
        face(ripe);
        Emulator.key(Emulator.FIRE);
        assertTrue("harvested", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ripe.frame == 6 && TownScreen.inventory.size() > before;
            }
        }, 10000));
        // The harvested crop is taken as the inventory's last entry and must carry the plot's crop
        // id.
        final ItemData crop = (ItemData) TownScreen.inventory.lastElement();
        assertEquals(ripe.cropId, crop.id);

        // Sell it in the village, from the shop's store tab: OK on the question sends 63, the shop opens again
        // with what is left, and its back key returns to the village.
        leaveFarm();
        // This screen is kept so the shop's back key can be shown to return to this same village
        // screen.
        final Screen village = MainGame.currentScreen;
        openShop(2);
        Hud.selectedIndex = TownScreen.inventory.indexOf(crop);
        // its lines: the count, and the value at the catalogue's unit value (what the sale pays)
        Hud.selectionChanged = true;
        // infoLines is private and static, so it is read by reflection with a null target.
        final java.lang.reflect.Field lines = Hud.class.getDeclaredField("infoLines");
        lines.setAccessible(true);
        // Count times the tree type's unitValue: 3 crops at a unit value of 40 give 120, between
        // the label and the currency suffix.
        final String value = Strings.valueLabel + MainGame.formatNumber(crop.price * AvatarFarm.findTreeType(crop.id).unitValue)
                + Strings.currencySuffix;
        assertTrue(value, Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    for (Object line : ((java.util.Vector) lines.get(null)).toArray()) {
                        if (value.equals(((RoomInfo) line).label)) {
                            return true;
                        }
                    }
                    return false;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000));
        answerEntry();
        assertTrue("sold", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The crop has left the inventory and the sale's message box is up.
                return !TownScreen.inventory.contains(crop) && MainGame.overlay != null;
            }
        }, 5000));
        // This closes the message; command 0 is the shop's back key.
        Emulator.key(Emulator.SOFT_LEFT);
        Hud.getInstance().onCommand(0);
        assertTrue("back in the village", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == village;
            }
        }, 5000));
    }

    /**
     * A friend's farm: ola (a second client) is fay's friend and has a ripe crop on plot 0. In the village fay opens
     * the friend list (tile 53), visits ola's farm from its menu (61: map 53), and harvests there (66): one of the
     * crop is hers, the plot is marked taken, and the owner's farm keeps the mark (her next look at it shows it).
     */
    @Test
    public void aVisitorHarvestsOnAFriendsFarm() throws Exception {
        enterVillage("fay");
        SecondClient.start(new String[] {String.valueOf(Emulator.port), "ola", "25", "300", "84", "hi"});
        // This is the server's private account map; the wait below polls it until the second
        // client's account exists.
        java.util.Map<?, ?> accounts = (java.util.Map<?, ?>) Emulator.field(Emulator.server, "accounts");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ((java.util.Map<?, ?>) Emulator.field(Emulator.server, "accounts")).containsKey("ola");
            }
        }, 10000));
        Object owner = accounts.get("ola");
        // The owner's id is what the visited farm must report as townId.
        final int ownerId = ((Integer) Emulator.field(owner, "id")).intValue();
        // friends (as an accepted invitation makes them, PlayersTest), and crop 2 planted 80 farm minutes ago: ripe
        ((java.util.List<Object>) Emulator.field(owner, "friends")).add(Integer.valueOf(GameMidlet.player.id));
        ((java.util.List<Object>) Emulator.field(accounts.get("fay"), "friends")).add(Integer.valueOf(ownerId));
        // farmOf is private and static on the server side, so it is invoked with a null target.
        java.lang.reflect.Method farmOf = Class.forName("stubs.Farm").getDeclaredMethod("farmOf", owner.getClass());
        farmOf.setAccessible(true);
        final Object farm = farmOf.invoke(null, owner);
        ((int[]) Emulator.field(farm, "crop"))[0] = 2;
        ((long[]) Emulator.field(farm, "planted"))[0] = System.currentTimeMillis() - 80 * 60000L / 12;

        // The friend list (tile 53); its menu key visits the selected friend's farm.
        tapTile(53);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // Exactly one friend must be listed and the menu key set before SOFT_RIGHT is
                // pressed.
                return MainGame.currentScreen == FriendList.getInstance() && FriendList.entries != null
                        && FriendList.entries.size() == 1 && FriendList.getInstance().rightCommand != null;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The visit loads map 53 under the owner's id, not the visitor's.
                return Layout.levelId == 53 && MainGame.currentScreen == TownScreen.getInstance() && TownScreen.townId == ownerId
                        && TownScreen.plots != null && TownScreen.plots.size() > 0;
            }
        }, 10000));
        final TimedBuilding plot = (TimedBuilding) TownScreen.plots.elementAt(0);
        assertEquals(5, plot.frame);
        face(plot);
        Emulator.key(Emulator.FIRE);
        assertTrue("visitor harvest", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                ItemData taken = ItemData.findById(TownScreen.inventory, 2);
                // The visitor gets exactly one of crop 2, and the plot's harvestState turns 20,
                // the taken mark.
                return taken != null && taken.price == 1 && plot.harvestState == 20;
            }
        }, 10000));
        // The server's farm holds the same mark, so the owner's next load shows it.
        assertEquals(20, ((int[]) Emulator.field(farm, "mark"))[0]);
        leaveFarm();

        // Back in the village the warehouse is fay's again; selling the crop there (63) keeps the warehouse open.
        warehouse();
        Hud.selectedIndex = TownScreen.inventory.indexOf(ItemData.findById(TownScreen.inventory, 2));
        answerEntry();
        assertTrue("sold", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ItemData.findById(TownScreen.inventory, 2) == null && MainGame.overlay != null;
            }
        }, 5000));
        // Two tabs is the warehouse view that warehouse() waits for.
        assertEquals("still the warehouse", 2, Hud.getInstance().tabItems.length);
        Emulator.key(Emulator.SOFT_LEFT);
        Hud.getInstance().onCommand(0);
    }

    /** From the city map: the farm marker (index 7) asks for state 10; the catalog loads and the village opens. */
    static void enterVillage(String user) throws Exception {
        if (GameMidlet.player != null && Layout.levelId == 25) {
            // the other test of the class left the player in the village
            return;
        }
        Emulator.boot();
        assertTrue(Emulator.state(), Emulator.login(user, "pw"));
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MapScreen.getInstance().markers != null && MapScreen.getInstance().markers.size() > 7;
            }
        }, 10000));
        // This gives the map screen time to come in over the loaded level, so the marker key is
        // not covered by it.
        Thread.sleep(500);
        openVillage();
    }

    /**
     * The city map's farm marker (index 7), its markers shown: the catalog loads and the village opens. The map
     * screen is entered only after the level is loaded, so a tap before it would be covered by that screen.
     */
    static void openVillage() throws Exception {
        // Index 7 exists: enterVillage waited for more than 7 markers.
        MapScreen.getInstance().selectedIndex = 7;
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Layout.levelId == 25 && TownScreen.inventory != null && AvatarFarm.pendingLoads == 0
                        && MainGame.currentScreen == WorldMapScreen.getInstance();
            }
        }, 15000));
    }

    /** The village's warehouse (tile 28) serves its owner: its two tabs open. */
    private static void warehouse() throws Exception {
        tapTile(28);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance() && Hud.getInstance().tabItems.length == 2;
            }
        }, 5000));
    }

    /** The village's own-farm tile (type 24) asks for the farm (61). */
    private static void enterOwnFarm() throws Exception {
        tapTile(24);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // At least one plot must be loaded, because callers take plot 0.
                return Layout.levelId == 24 && MainGame.currentScreen == TownScreen.getInstance()
                        && TownScreen.plots != null && TownScreen.plots.size() > 0;
            }
        }, 10000));
    }

    /** The gate (tile -1): the leave question, OK, and the village again. */
    private static void leaveFarm() throws Exception {
        tapTile(-1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Layout.levelId == 25 && MainGame.overlay == null;
            }
        }, 10000));
    }

    /** Stands the player left of the plot, facing it, so the farm selects it (centre key = its action). */
    private static void face(final TimedBuilding plot) throws Exception {
        Creature p = GameMidlet.player;
        // With 24-pixel tiles, plot (5, 3) puts the player at (109, 84): 11 px left of the plot's
        // left edge, at the tile centre's height.
        p.x = plot.tileX * Layout.tileSize - 11;
        p.y = plot.tileY * Layout.tileSize + 12;
        // The target is set to the position itself so the player stands still rather than walking
        // on.
        p.targetX = p.x;
        p.targetY = p.y;
        // Facing 0 turns the player towards the plot on its right.
        p.facing = 0;
        assertTrue("plot selected", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The selected plot must be this one, and nothing may take the centre key: no
                // overlay and no open menu.
                return TownScreen.selectedPlot != null && TownScreen.selectedPlot.x == plot.tileX
                        && TownScreen.selectedPlot.y == plot.tileY && MainGame.overlay == null && !MainGame.menu.active;
            }
        }, 5000));
        Thread.sleep(200);
    }

    /** Chooses entry i of the open popup strip (the strip keeps its last selection between menus). */
    static void pick(int i) throws Exception {
        java.lang.reflect.Field selected = PopupMenu.class.getDeclaredField("selected");
        selected.setAccessible(true);
        // The strip's private selection is set directly, then SOFT_LEFT chooses it.
        selected.setInt(MainGame.menu, i);
        Emulator.key(Emulator.SOFT_LEFT);
    }

    static boolean waitMenu() throws Exception {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.menu.active;
            }
        }, 5000);
    }

    /** The centre key on the Hud's selected entry, then OK on the question it asks. */
    private static void answerEntry() throws Exception {
        Hud.getInstance().onCommand(1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_LEFT);
    }

    /** The village shop (tile 25), on its tab: 1 its goods, 2 the store. */
    private static void openShop(int tab) throws Exception {
        tapTile(25);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance();
            }
        }, 10000));
        // The tab is set before loadTab so the shop loads that tab.
        Hud.currentTab = tab;
        Hud.getInstance().loadTab();
    }

    /** Taps the first tile of the type on the current map (its tile action). */
    static void tapTile(int type) {
        for (int i = 0; i < Layout.tileTypes.length; i++) {
            if (Layout.tileTypes[i] == type) {
                // Tile types are row-major. On a 30-wide map, index 65 is column 5, row 2, tapped
                // at its centre (132, 60) with 24-pixel tiles.
                MainGame.scene.onTap(i % Layout.mapWidth * Layout.tileSize + 12, i / Layout.mapWidth * Layout.tileSize + 12);
                return;
            }
        }
        // A map without that tile type fails the test.
        throw new AssertionError("no tile of type " + type);
    }
}
