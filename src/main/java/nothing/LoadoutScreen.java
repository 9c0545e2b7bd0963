/*
 * Outfit screen for a preview actor: the player picks gender 1 or 2 and one item each of types 50,
 * 30, 20 and 10, then command 0 sends the loadout. Entering builds one list per type from
 * Effects.items, keeping items whose itemMode matches the gender or is 0, and equips random picks
 * plus item 4. Keys or taps move a five-row cursor (row 0 gender, rows 1-4 the types) and step
 * that row's index with wrap-around, and refreshSelections copies the indexed items into the
 * actor's slots. tick animates the actor, and paint draws it with the current row's item label.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class LoadoutScreen extends GameScreen {
	private static LoadoutScreen instance;
	/**
	 * Either 1 or 2; row 0 flips it, and it is compared with each item's itemMode.
	 */
	private byte gender = 1;
	/**
	 * Cycles 0..5, advanced once per paint.
	 */
	private int animFrame = 0;
	/**
	 * Cursor row 0..4: 0 gender, 1 body, 2 trousers, 3 shirt, 4 hair.
	 */
	private int menuRow = 0;
	/**
	 * The four indices point into their matching lists; each rebuild resets them to 0, and
	 * adjustSelection keeps them inside the list size.
	 */
	private int bodyIndex = 0;
	private int shirtIndex = 0;
	private int hairIndex;
	private int trousersIndex;
	/**
	 * These per-type lists of SpriteRow are replaced on every rebuild, so they always reflect the
	 * current gender.
	 */
	private Vector bodyItems;
	private Vector shirtItems;
	private Vector hairItems;
	private Vector trousersItems;
	/**
	 * Counts tick calls, and once it passes 50 the preview action is re-rolled.
	 */
	private int tickCounter = 0;

	/**
	 * Lazily creates the one shared screen on the first call.
	 */
	public static LoadoutScreen getInstance() {
		if (instance == null) {
			return instance = new LoadoutScreen();
		}
		return instance;
	}

	/**
	 * Only action 0 does anything: it shows the title followed by "..." and asks the menu
	 * controller to send the loadout; other ids are ignored.
	 */
	public final void onCommand(int actionId) {
		switch (actionId) {
			case 0: {
				MainGame.showMessage(new StringBuffer(String.valueOf(Strings.screenTitle)).append("...").toString());
				MenuController.getInstance().sendLoadout();
				break;
			}
		}
	}

	/**
	 * Each type list must be non-empty here, because Random.nextInt throws on a bound of 0.
	 */
	public final void onEnter() {
		GameMidlet.player.frame = 0;
		// The rebuild runs before the equips below, so its refreshSelections acts on whatever the
		// actor already held.
		rebuildItemLists();
		leftItem = new MenuItem(Strings.menuLabel, 0);
		HeldItem hairSlot = new HeldItem();
		int hairPick = MathUtil.random.nextInt(hairItems.size());
		hairSlot.itemId = ((SpriteRow) hairItems.elementAt(hairPick)).id;
		GameMidlet.player.equipItem(hairSlot);
		HeldItem shirtSlot = new HeldItem();
		int shirtPick = MathUtil.random.nextInt(shirtItems.size());
		shirtSlot.itemId = ((SpriteRow) shirtItems.elementAt(shirtPick)).id;
		GameMidlet.player.equipItem(shirtSlot);
		HeldItem trousersSlot = new HeldItem();
		int trousersPick = MathUtil.random.nextInt(trousersItems.size());
		trousersSlot.itemId = ((SpriteRow) trousersItems.elementAt(trousersPick)).id;
		GameMidlet.player.equipItem(trousersSlot);
		HeldItem fixedSlot = new HeldItem();
		// Item 4 is equipped whatever the gender, without going through any list.
		fixedSlot.itemId = 4;
		GameMidlet.player.equipItem(fixedSlot);
		HeldItem bodySlot = new HeldItem();
		int bodyPick = MathUtil.random.nextInt(bodyItems.size());
		bodySlot.itemId = ((SpriteRow) bodyItems.elementAt(bodyPick)).id;
		GameMidlet.player.equipItem(bodySlot);
		// The panel size is given in base units times Screen.scale, here 150 by 170.
		ListScroller.getInstance().setTitle(Strings.screenTitle, 150 * Screen.scale, 170 * Screen.scale, 1);
		super.onEnter();

	}
	/**
	 * Sorts Effects.items into the four type lists, resets all indices and reapplies them to the
	 * actor.
	 */
	private void rebuildItemLists() {
		// The gender only filters the lists below; the avatar is what it wears.
		if (bodyItems != null) {
			bodyItems.removeAllElements();
			shirtItems.removeAllElements();
			hairItems.removeAllElements();
			trousersItems.removeAllElements();
		}
		bodyItems = new Vector();
		shirtItems = new Vector();
		hairItems = new Vector();
		trousersItems = new Vector();
		for (int i = 0; i < Effects.items.length; i++) {
			if (Effects.items[i] instanceof SpriteRow) {
				SpriteRow item = (SpriteRow) Effects.items[i];
				if (item == null) {
					continue;
				}
				// Gender 2, for example, lets itemMode 0 and 2 through and skips itemMode 1.
				if (item.itemMode != gender && item.itemMode != 0) {
					continue;
				}
				// Type 50 goes to body, 20 to shirt, 10 to hair and 30 to trousers; any other type
				// is dropped.
				if (item.itemType == 50) {
					bodyItems.addElement(item);
					continue;
				}
				if (item.itemType == 20) {
					shirtItems.addElement(item);
					continue;
				}
				if (item.itemType == 10) {
					hairItems.addElement(item);
					continue;
				}
				if (item.itemType != 30) {
					continue;
				}
				trousersItems.addElement(item);
			}
		}
		// The new lists may be shorter than the old ones, so keeping an old index could point past
		// the end.
		shirtIndex = 0;
		trousersIndex = 0;
		bodyIndex = 0;
		hairIndex = 0;
		refreshSelections();
		// An actor of kind 10 keeps its current action; any other kind is set to action 1.
		if (GameMidlet.player.kind != 10) {
			GameMidlet.player.setAction((byte) 1);
		}
	}
	public final void tick() {
		tickCounter++;
		// every 50 ticks the preview actor randomly switches its action
		if (tickCounter > 50) {
			tickCounter = 0;
			// nextInt(3) yields 0, 1 or 2, so action 1 is picked one time in three and action 0
			// two times in three.
			int action = MathUtil.random.nextInt(3);
			if (GameMidlet.player.kind != 10) {
				if (action == 0) {
					GameMidlet.player.setAction((byte) 1);
				} else {
					GameMidlet.player.setAction((byte) 0);
				}
			}
		}
		// The frame advances on every tick, whether or not the action changed.
		GameMidlet.player.advanceFrame();
	}
	/**
	 * Wraps to the opposite end rather than by modulo: -1 from row 0 gives 4, and +1 from row 4
	 * gives 0.
	 */
	private void moveMenuRow(int delta) {
		menuRow = menuRow + delta;
		if (menuRow < 0) {
			menuRow = 4;
		}
		if (menuRow > 4) {
			menuRow = 0;
		}
	}
	/**
	 * Row 0 flips the gender and rebuilds whatever the direction; rows 1-4 step their index and
	 * wrap, so -1 from 0 in a 3-item list gives 2.
	 */
	private void adjustSelection(int direction) {
		switch (menuRow) {
			case 0: {
				if (gender == 1) {
					gender = 2;
				} else {
					gender = 1;
				}
				rebuildItemLists();
				break;
			}
			case 1: {
				bodyIndex = bodyIndex + direction;
				// On an empty list the index ends at -1, since size()-1 is -1 and the upper check
				// then fails; refreshSelections and paint test the size before using it.
				if (bodyIndex < 0) {
					bodyIndex = bodyItems.size() - 1;
				}
				if (bodyIndex > bodyItems.size() - 1) {
					bodyIndex = 0;
				}
				break;
			}
			case 2: {
				trousersIndex = trousersIndex + direction;
				if (trousersIndex < 0) {
					trousersIndex = trousersItems.size() - 1;
				}
				if (trousersIndex > trousersItems.size() - 1) {
					trousersIndex = 0;
				}
				break;
			}
			case 3: {
				shirtIndex = shirtIndex + direction;
				if (shirtIndex < 0) {
					shirtIndex = shirtItems.size() - 1;
				}
				if (shirtIndex >= shirtItems.size()) {
					shirtIndex = 0;
				}
				break;
			}
			case 4: {
				hairIndex = hairIndex + direction;
				if (hairIndex < 0) {
					hairIndex = hairItems.size() - 1;
				}
				if (hairIndex >= hairItems.size()) {
					hairIndex = 0;
				}
				break;
			}
		}

		// Every change, including a gender flip, is pushed to the actor's slots.
		refreshSelections();
	}
	public final void update() {
		if (MainGame.pointerDown) {
			// Tap areas sit around the panel's horizontal centre in scaled units below contentTop:
			// 40x30 boxes at 15 and 75 move the row, and 40x105 strips left and right of centre
			// step the selection; only the first area hit acts.
			if (MainGame.hitTest(ListScroller.getInstance().left + ListScroller.getInstance().width / 2 - 20 * Screen.scale, ListScroller.getInstance().top + ListScroller.contentTop + 15 * Screen.scale, 40 * Screen.scale, 30 * Screen.scale)) {
				moveMenuRow(-1);
			} else if (MainGame.hitTest(ListScroller.getInstance().left + ListScroller.getInstance().width / 2 - 20 * Screen.scale, ListScroller.getInstance().top + ListScroller.contentTop + 75 * Screen.scale, 40 * Screen.scale, 30 * Screen.scale)) {
				moveMenuRow(1);
			} else if (MainGame.hitTest(ListScroller.getInstance().left + ListScroller.getInstance().width / 2 - 60 * Screen.scale, ListScroller.getInstance().top + ListScroller.contentTop, 40 * Screen.scale, 105 * Screen.scale)) {
				adjustSelection(-1);
			} else if (MainGame.hitTest(ListScroller.getInstance().left + ListScroller.getInstance().width / 2 + 20 * Screen.scale, ListScroller.getInstance().top + ListScroller.contentTop, 40 * Screen.scale, 105 * Screen.scale)) {
				adjustSelection(1);
			}
		}
		// Keys are checked even when a tap already acted, so both can apply in one update; among
		// the keys, only the first pressed in the order 2, 4, 6, 8 counts.
		if (MainGame.isKeyPressed(2)) {
			moveMenuRow(-1);
		} else if (MainGame.isKeyPressed(4)) {

			adjustSelection(-1);
		} else if (MainGame.isKeyPressed(6)) {
			adjustSelection(1);
		} else if (MainGame.isKeyPressed(8)) {

			moveMenuRow(1);
		}
		super.update();
	}
	// puts the currently selected item of each type into the actor's matching slot
	private void refreshSelections() {
		// A slot's type comes from the item it currently holds, so after a swap it keeps its type;
		// a slot whose type list is empty, or whose type is none of the four, is left as it is.
		for (int i = 0; i < GameMidlet.player.items.size(); ++i) {
			HeldItem slot = (HeldItem) GameMidlet.player.items.elementAt(i);
			ItemDef def = (SpriteRow) Effects.findItem(slot.itemId);
			if (def.itemType == 50 && bodyItems.size() != 0) {
				slot.itemId = ((SpriteRow) bodyItems.elementAt(bodyIndex)).id;
			}
			if (def.itemType == 20 && shirtItems.size() != 0) {
				slot.itemId = ((SpriteRow) shirtItems.elementAt(shirtIndex)).id;
			}
			if (def.itemType == 10 && hairItems.size() != 0) {
				slot.itemId = ((SpriteRow) hairItems.elementAt(hairIndex)).id;
			}
			if (def.itemType != 30 || trousersItems.size() == 0) continue;
			slot.itemId = ((SpriteRow) trousersItems.elementAt(trousersIndex)).id;
		}
	}
	/**
	 * Draws the shared list panel, then translates to its origin so everything after is placed
	 * relative to the panel.
	 */
	public final void paint(Graphics g) {
		MainGame.clearScreen(g);
		MainGame.drawOverlay(g);
		MainGame.drawSoftkeys(g);

		ListScroller.getInstance().draw(g);
		g.translate(ListScroller.getInstance().left, ListScroller.getInstance().top);
		animFrame++;
		if (animFrame >= 6) {

			animFrame = 0;
		}
		String label = gender == 1 ? Strings.toggleLabels[0] :Strings.toggleLabels[1];
		MainGame.textRenderer.drawText(g, label, ListScroller.getInstance().width / 2, ListScroller.contentTop + 5 * Screen.scale, 2);
		int gap = 0;
		// The side arrows move down with the row: row 0 has no gap, and row r adds (20+10r) scaled
		// units, so row 2 sits 40 units lower.
		if (menuRow > 0) {
			gap = (20 + menuRow * 10) * Screen.scale;
		}
		ListScroller.iconSprite.drawFrame(4, ListScroller.getInstance().width / 2 - 30 * Screen.scale, ListScroller.contentTop + 13 * Screen.scale + gap, 0, 3, g);
		ListScroller.iconSprite.drawFrame(7, ListScroller.getInstance().width / 2 + 30 * Screen.scale, ListScroller.contentTop + 12 * Screen.scale + gap, 0, 3, g);
		ListScroller.iconSprite.drawFrame(2, ListScroller.getInstance().width / 2, ListScroller.contentTop + 30 * Screen.scale, 0, 3, g);
		ListScroller.iconSprite.drawFrame(1, ListScroller.getInstance().width / 2, ListScroller.contentTop + 90 * Screen.scale, 0, 3, g);
		GameMidlet.player.paintItems(g, ListScroller.getInstance().width / 2 + 1, ListScroller.contentTop + 75 * Screen.scale, false);
		// Row 0 shows no item name; rows 1-4 show the type label followed by the selected item's
		// label, left blank when that list is empty.
		String itemName = "";
		switch (menuRow) {
			case 1: {
				if (bodyItems.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type50Label)).append(((SpriteRow)bodyItems.elementAt(bodyIndex)).label).toString();
				break;
			}
			case 2: {
				if (trousersItems.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type30Label)).append(((SpriteRow)trousersItems.elementAt(trousersIndex)).label).toString();
				break;
			}
			case 3: {
				if (shirtItems.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type20Label)).append(((SpriteRow)shirtItems.elementAt(shirtIndex)).label).toString();
				break;
			}
			case 4: {
				if (hairItems.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type10Label)).append(((SpriteRow)hairItems.elementAt(hairIndex)).label).toString();
				break;
			}
		}

		MainGame.textRenderer.drawText(g, itemName, ListScroller.getInstance().width / 2, ListScroller.contentTop + 95 * Screen.scale, 2);
		// The actor's value and money are drawn below, on fixed lines.
		MainGame.textRenderer.drawText(g, new StringBuffer(String.valueOf(Strings.statusLabel)).append(GameMidlet.player.value).toString(), ListScroller.getInstance().width / 2, ListScroller.contentTop + 110 * Screen.scale, 2);
		MainGame.textRenderer.drawText(g, new StringBuffer(String.valueOf(Strings.goldLabel)).append(GameMidlet.player.getMoney()).toString(), ListScroller.getInstance().width / 2, ListScroller.contentTop + 125 * Screen.scale, 2);
		super.paint(g);
	}
}
