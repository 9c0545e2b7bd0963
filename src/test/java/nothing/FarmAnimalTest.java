package nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Job 6, the animals, through the stand-in server: buy an animal in the village shop (71), see it on the own
 * farm (61), feed it from its menu (ground feed; it eats: 65, 79 with a product ready), collect the product at
 * its spot (tile 87: 74), then sell it from its menu (72, confirm, 73).
 */
public class FarmAnimalTest {
    @Test
    public void buyFeedCollectAndSellAnAnimal() throws Exception {
        // The name is also the key of the server's account read at the end.
        FarmTest.enterVillage("gus");

        // The shop's first tab lists the trees, then the animals: the first animal's entry shows its two prices.
        FarmTest.tapTile(25);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.currentScreen == Hud.getInstance();
            }
        }, 5000));
        final EntityData animal = (EntityData) AvatarFarm.animalTypes.elementAt(0);
        // Entries list the trees first, so index treeTypes.length is the first animal, the same
        // one as animalTypes.elementAt(0).
        Hud.selectedIndex = AvatarFarm.treeTypes.length;
        Hud.getInstance().onCommand(1);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 5000));
        // The coin count before confirming. The purchase shows as a drop from it.
        final int coins = GameMidlet.player.stats[1];
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue("animal paid", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.player.stats[1] < coins;
            }
        }, 5000));

        // The own farm shows it.
        FarmTest.tapTile(24);
        assertTrue(Emulator.state(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Layout.levelId == 24 && MainGame.currentScreen == TownScreen.getInstance()
                        && TownScreen.workers.size() == 1;
            }
        }, 10000));
        final Worker worker = (Worker) TownScreen.workers.elementAt(0);
        assertEquals(animal.kind, worker.typeId);
        assertTrue(Layout.units.contains(worker));

        // Its menu's second entry throws the ground feed the player starts with; the animal walks to it and eats.
        openMenuAndPick(worker, 1);
        // openMenuAndPick held it still. It is released so it can walk to the feed.
        worker.heldStill = false;
        assertTrue("animal fed, product ready", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return worker.productsReady > 0;
            }
        }, 20000));
        // Tapping its product spot collects the product into the inventory, under the animal's kind.
        FarmTest.tapTile(87);
        assertTrue("product collected", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ItemData.findById(TownScreen.inventory, animal.kind) != null;
            }
        }, 5000));

        // The menu's first entry offers to sell it.
        openMenuAndPick(worker, 0);
        assertTrue("sell question", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return MainGame.overlay != null;
            }
        }, 5000));
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue("animal sold", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return TownScreen.workers.size() == 0 && !Layout.units.contains(worker);
            }
        }, 5000));
        // 73 brings the new coin total, the server's own
        Object account = ((java.util.Map<?, ?>) Emulator.field(Emulator.server, "accounts")).get("gus");
        // Both sides are compared as boxed Integers, so the server's farmMoney must come back as
        // an Integer to be equal.
        assertEquals(Emulator.field(account, "farmMoney"), Integer.valueOf(GameMidlet.player.stats[1]));
    }

    /** Stands next to the animal (held still, as while treated) so it is selected; centre key; menu entry i. */
    private static void openMenuAndPick(final Worker worker, int i) throws Exception {
        Creature p = GameMidlet.player;
        // 20 px to the left on the same row, with the target set to that spot so the player does
        // not walk off.
        p.x = worker.x - 20;
        p.y = worker.y;
        p.targetX = p.x;
        p.targetY = p.y;
        worker.heldStill = true;
        assertTrue("animal selected", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // The menu must be closed first, so the one FIRE opens is the animal's.
                return Layout.target == worker && TownScreen.getInstance().middleItem != null && !MainGame.menu.active;
            }
        }, 5000));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.state(), FarmTest.waitMenu());
        FarmTest.pick(i);
    }
}
