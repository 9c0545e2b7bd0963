/*
 * Runs the clothes shop for the current category. showStock() builds a customer that copies the
 * player's worn items, fills the stock with the items of that category that have a price, and
 * dresses the customer in the selected one. Each move of the selection in update() dresses the
 * customer again. OK opens the purchase question for the selected item, and close drops the
 * customer and leaves for the world map or for screen 9.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The clothes shop: the items on sale in one category, tried on a copy of the player (customer).
 * Left and right pick an item, which the customer wears at once; OK buys it (in either currency,
 * -24), close goes back to the map.
 */
public final class TradeScreen extends GameScreen {
    /**
     * Shared instance, created on first use by getInstance().
     */
    public static TradeScreen screen;
    /** The copy of the player that tries the items on. */
    public Creature customer;
    /**
     * How far the up and down keys jump through the stock.
     */
    public int pageSize = 10;
    public int category;
    public boolean active;
    public int selected;
    /** The level to go back to when the shop was opened from the world map (state 8). */
    public int returnLevel;
    public int bonus;
    public byte mapType;
    /**
     * ItemDef entries of the current category, in Effects.items order.
     */
    private Vector stock = new Vector();

    public static TradeScreen getInstance() {
        if (screen == null) {
            screen = new TradeScreen();
        }
        return screen;
    }

    /** Opens the shop of the level's stall (tile 17). */
    public static void showStock() {
        TradeScreen shop = getInstance();
        // Clearing the customer makes setup() build a fresh copy of the player, so earlier try-ons
        // are discarded. The category stays as it was last set.
        shop.customer = null;
        shop.setup(shop.category, GameMidlet.player);
        shop.active = true;
        shop.wrapSelection();
        shop.dressCustomer();
        shop.leftItem = new MenuItem(CommandType.labelSelect, 0);
        shop.rightCommand = new MenuItem(CommandType.labelClose, 1);
        shop.show();
    }

    /** Fills the stock with the category's items and dresses the customer like the source. */
    public final void setup(int category, Creature source) {
        this.category = category;
        // The customer is built only once per visit. A later setup() for another category keeps
        // the items already tried on.
        if (customer == null) {
            customer = new Creature();
            customer.items = new Vector();
            customer.tier = source.tier;
            for (int i = 0; i < source.items.size(); ++i) {
                // New HeldItem objects are made, so changing the customer's slots leaves the
                // source's items as they were.
                customer.addItem(new HeldItem(((HeldItem) source.items.elementAt(i)).itemId));
            }
            customer.sortItems();
        }
        stock.removeAllElements();
        for (int i = 0; i < Effects.items.length; ++i) {
            ItemDef def = Effects.items[i];
            // An item is on sale when either of its two prices is above zero.
            if (def.category == category && (def.prices[0] > 0 || def.prices[1] > 0)) {
                stock.addElement(def);
            }
        }
        // A selection left over from a longer stock goes back to the first item.
        if (selected >= stock.size()) {
            selected = 0;
        }
    }

    /** Keeps the selection inside the stock. */
    public final void wrapSelection() {
        if (selected < 0) {
            // Below zero wraps to the last item. On an empty stock this gives -1, and the next
            // check turns it into 0.
            selected = stock.size() - 1;
        }
        if (selected >= stock.size()) {
            selected = 0;
        }
    }

    /** Dresses the customer in the selected item. */
    public final void dressCustomer() {
        if (customer == null || stock.size() == 0) {
            return;
        }
        ItemDef def = (ItemDef) stock.elementAt(selected);
        // If the customer already wears an item of this type, that slot takes the new id.
        // Otherwise the item is added and the list is sorted again.
        HeldItem slot = Effects.findSlot(def.itemType, customer.items);
        if (slot != null) {
            slot.itemId = def.id;
        } else {
            customer.addItem(new HeldItem(def.id));
            customer.sortItems();
        }
    }

    public final void show() {
        // Uses the default Select and Close keys only when none are set, and keeps any that a
        // caller has already set.
        if (leftItem == null) {
            leftItem = new MenuItem(CommandType.labelSelect, 0);
            rightCommand = new MenuItem(CommandType.labelClose, 1);
        }
        onEnter();
    }

    public final void onCommand(int id) {
        if (id == 0) {
            if (stock.size() > 0) {
                ItemDef def = (ItemDef) stock.elementAt(selected);
                // Passes both prices. The two commands are built for the selected item and given
                // to askPurchase.
                MainGame.askPurchase(def.prices[0], def.prices[1], new TrainCommand(def), new CancelCommand(def), null);
            }
        } else if (id == 1) {
            active = false;
            customer = null;
            // When the world map has an action pending, the screen waits and requests screen 9
            // instead of going straight back to the map.
            if (WorldMapScreen.pendingAction != -1) {
                MainGame.showWaiting();
                MenuController.getInstance().requestScreen(9);
            } else {
                WorldMapScreen.getInstance().onEnter();
            }
        }
    }

    public final void update() {
        int step = 0;
        if (MainGame.isKeyPressed(4)) {
            step = -1;
        } else if (MainGame.isKeyPressed(6)) {
            step = 1;
        } else if (MainGame.isKeyPressed(2)) {
            step = -pageSize;
        } else if (MainGame.isKeyPressed(8)) {
            step = pageSize;
        } else if (MainGame.isKeyPressed(5)) {
            MainGame.consumeKey();
            onCommand(0);
        } else if (MainGame.pointerPressed && MainGame.pointerY < MainGame.footerY) {
            MainGame.pointerPressed = false;
            step = MainGame.pointerX < MainGame.centerX ? -1 : 1;
        }
        if (step != 0 && stock.size() > 0) {
            MainGame.consumeKey();
            selected += step;
            if (selected < 0 || selected >= stock.size()) {
                // Leaving either end jumps to the far end rather than clamping. For example, with
                // 7 items, stepping +10 from 5 gives 15 and becomes 0, and stepping -10 from 3
                // gives -7 and becomes the last item, 6.
                selected = step < 0 ? stock.size() - 1 : 0;
            }
            dressCustomer();
        }
        super.update();
    }

    public final void paint(Graphics g) {
        MainGame.clearScreen(g);
        if (customer != null) {
            customer.paintItems(g, MainGame.centerX, MainGame.centerY, false);
        }
        if (stock.size() > 0) {
            ItemDef def = (ItemDef) stock.elementAt(selected);
            MainGame.labelFont.drawLabel(g, def.name, MainGame.centerX, MainGame.centerY + 10 * Screen.scale, 2);
            MainGame.labelFont.drawLabel(g, MainGame.formatPrice(def.prices[0], def.prices[1], false), MainGame.centerX, MainGame.centerY + 25 * Screen.scale, 2);
            // The position is shown counting from 1, such as "3/7".
            MainGame.labelFont.drawLabel(g, new StringBuffer().append(selected + 1).append('/').append(stock.size()).toString(), MainGame.centerX, 10, 2);
            MainGame.labelFont.drawLabel(g, "<", 10, MainGame.centerY, 0);
            MainGame.labelFont.drawLabel(g, ">", MainGame.screenWidth - 10, MainGame.centerY, 1);
        }
        super.paint(g);
    }
}
