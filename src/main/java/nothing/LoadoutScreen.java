package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class LoadoutScreen extends GameScreen {
	private static LoadoutScreen instance;
	private byte mode2 = 1;
	private int animFrame = 0;
	private int menuRow = 0;
	private int specialIndex = 0;
	private int type20Index = 0;
	private int type10Index;
	private int type30Index;
	private Vector type50Items;
	private Vector type20Items;
	private Vector type10Items;
	private Vector type30Items;
	private int tickCounter = 0;

	public static LoadoutScreen getInstance() {
		if (instance == null) {
			return instance = new LoadoutScreen();
		}
		return instance;
	}

	public final void onCommand(int actionId) {
		switch (actionId) {
			case 0: {
				MainGame.showMessage(new StringBuffer(String.valueOf(Strings.screenTitle)).append("...").toString());
				MenuController.getInstance().reset();
				break;
			}
		}
	}

	public final void onEnter() {
		GameMidlet.player.frame = 0;
		rebuildItemLists();
		((Screen) this).leftItem = new MenuItem(Strings.menuLabel, 0);
		ItemSlot3 slot10 = new ItemSlot3();
		int idx10 = MathUtil.random.nextInt(type10Items.size());
		slot10.itemId = ((ItemDef) (SpriteRow) type10Items.elementAt(idx10)).id;
		GameMidlet.player.equipItem(slot10);
		ItemSlot3 slot20 = new ItemSlot3();
		int idx20 = MathUtil.random.nextInt(type20Items.size());
		slot20.itemId = ((ItemDef) (SpriteRow) type20Items.elementAt(idx20)).id;
		GameMidlet.player.equipItem(slot20);
		ItemSlot3 slot30 = new ItemSlot3();
		int idx30 = MathUtil.random.nextInt(type30Items.size());
		slot30.itemId = ((ItemDef) (SpriteRow) type30Items.elementAt(idx30)).id;
		GameMidlet.player.equipItem(slot30);
		ItemSlot3 fixedSlot = new ItemSlot3();
		fixedSlot.itemId = 4;
		GameMidlet.player.equipItem(fixedSlot);
		ItemSlot3 slot50 = new ItemSlot3();
		int idx50 = MathUtil.random.nextInt(type50Items.size());
		slot50.itemId = ((ItemDef) (SpriteRow) type50Items.elementAt(idx50)).id;
		GameMidlet.player.equipItem(slot50);
		ListScroller.getInstance().setTitle(Strings.screenTitle, 150 * Screen.scale, 170 * Screen.scale, 1);
		super.onEnter();

	}
	private void rebuildItemLists() {
		// The gender only filters the lists below; the avatar is what it wears.
		if (type50Items != null) {
			type50Items.removeAllElements();
			type20Items.removeAllElements();
			type10Items.removeAllElements();
			type30Items.removeAllElements();
		}
		type50Items = new Vector();
		type20Items = new Vector();
		type10Items = new Vector();
		type30Items = new Vector();
		for (int i = 0; i < Effects.items.length; i++) {
			if (Effects.items[i] instanceof SpriteRow) {
				SpriteRow item = (SpriteRow) Effects.items[i];
				if (item == null) {
					continue;
				}
				if (item.itemMode != mode2 && item.itemMode != 0) {
					continue;
				}
				if (item.itemType == 50) {
					type50Items.addElement(item);
					continue;
				}
				if (item.itemType == 20) {
					type20Items.addElement(item);
					continue;
				}
				if (item.itemType == 10) {
					type10Items.addElement(item);
					continue;
				}
				if (item.itemType != 30) {
					continue;
				}
				type30Items.addElement(item);
			}
		}
		type20Index = 0;
		type30Index = 0;
		specialIndex = 0;
		type10Index = 0;
		refreshSelections();
		if (GameMidlet.player.kind != 10) {
			GameMidlet.player.setAction((byte) 1);
		}
	}
	public final void tick() {
		tickCounter++;
		// every 50 ticks the preview actor randomly switches its action
		if (tickCounter > 50) {
			tickCounter = 0;
			int action = MathUtil.random.nextInt(3);
			if (GameMidlet.player.kind != 10) {
				if (action == 0) {
					GameMidlet.player.setAction((byte) 1);
				} else {
					GameMidlet.player.setAction((byte) 0);
				}
			}
		}
		GameMidlet.player.advanceFrame();
	}
	private void moveMenuRow(int delta) {
		menuRow = menuRow + delta;
		if (menuRow < 0) {
			menuRow = 4;
		}
		if (menuRow > 4) {
			menuRow = 0;
		}
	}
	private void adjustSelection(int direction) {
		switch (menuRow) {
			case 0: {
				if (mode2 == 1) {
					mode2 = 2;
				} else {
					mode2 = 1;
				}
				rebuildItemLists();
				break;
			}
			case 1: {
				specialIndex = specialIndex + direction;
				if (specialIndex < 0) {
					specialIndex = type50Items.size() - 1;
				}
				if (specialIndex > type50Items.size() - 1) {
					specialIndex = 0;
				}
				break;
			}
			case 2: {
				type30Index = type30Index + direction;
				if (type30Index < 0) {
					type30Index = type30Items.size() - 1;
				}
				if (type30Index > type30Items.size() - 1) {
					type30Index = 0;
				}
				break;
			}
			case 3: {
				type20Index = type20Index + direction;
				if (type20Index < 0) {
					type20Index = type20Items.size() - 1;
				}
				if (type20Index >= type20Items.size()) {
					type20Index = 0;
				}
				break;
			}
			case 4: {
				type10Index = type10Index + direction;
				if (type10Index < 0) {
					type10Index = type10Items.size() - 1;
				}
				if (type10Index >= type10Items.size()) {
					type10Index = 0;
				}
				break;
			}
		}

		refreshSelections();
	}
	public final void update() {
		if (MainGame.pointerDown) {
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
		for (int i = 0; i < GameMidlet.player.items.size(); ++i) {
			ItemSlot3 slot = (ItemSlot3) GameMidlet.player.items.elementAt(i);
			ItemDef def = (SpriteRow) Effects.findItem(slot.itemId);
			if (def.itemType == 50 && type50Items.size() != 0) {
				slot.itemId = ((ItemDef) (SpriteRow) type50Items.elementAt(specialIndex)).id;
			}
			if (def.itemType == 20 && type20Items.size() != 0) {
				slot.itemId = ((ItemDef) (SpriteRow) type20Items.elementAt(type20Index)).id;
			}
			if (def.itemType == 10 && type10Items.size() != 0) {
				slot.itemId = ((ItemDef) (SpriteRow) type10Items.elementAt(type10Index)).id;
			}
			if (def.itemType != 30 || type30Items.size() == 0) continue;
			slot.itemId = ((ItemDef) (SpriteRow) type30Items.elementAt(type30Index)).id;
		}
	}
	public final void paint(Graphics g) {
		MainGame.clearScreen(g);
		MainGame.drawOverlay(g);
		MainGame.drawSoftkeys(g);

		ListScroller.getInstance().draw(g);
		g.translate(ListScroller.getInstance().left, ListScroller.getInstance().top);
		Graphics w = g;
		LoadoutScreen s = this;
		s.animFrame++;
		if (s.animFrame >= 6) {

			s.animFrame = 0;
		}
		String label = s.mode2 == 1 ? Strings.toggleLabels[0] :Strings.toggleLabels[1];
		MainGame.textRenderer.drawText(w, label, ListScroller.getInstance().width / 2, ListScroller.contentTop + 5 * Screen.scale, 2);
		int gap = 0;
		if (s.menuRow > 0) {
			gap = (20 + s.menuRow * 10) * Screen.scale;
		}
		ListScroller.iconSprite.drawFrame(4, ListScroller.getInstance().width / 2 - 30 * Screen.scale, ListScroller.contentTop + 13 * Screen.scale + gap, 0, 3, w);
		ListScroller.iconSprite.drawFrame(7, ListScroller.getInstance().width / 2 + 30 * Screen.scale, ListScroller.contentTop + 12 * Screen.scale + gap, 0, 3, w);
		ListScroller.iconSprite.drawFrame(2, ListScroller.getInstance().width / 2, ListScroller.contentTop + 30 * Screen.scale, 0, 3, w);
		ListScroller.iconSprite.drawFrame(1, ListScroller.getInstance().width / 2, ListScroller.contentTop + 90 * Screen.scale, 0, 3, w);
		GameMidlet.player.paintItems(w, ListScroller.getInstance().width / 2 + 1, ListScroller.contentTop + 75 * Screen.scale, false);
		String itemName = "";
		switch (s.menuRow) {
			case 1: {
				if (s.type50Items.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type50Label)).append(((SpriteRow)s.type50Items.elementAt(s.specialIndex)).label).toString();
				break;
			}
			case 2: {
				if (s.type30Items.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type30Label)).append(((SpriteRow)s.type30Items.elementAt(s.type30Index)).label).toString();
				break;
			}
			case 3: {
				if (s.type20Items.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type20Label)).append(((SpriteRow)s.type20Items.elementAt(s.type20Index)).label).toString();
				break;
			}
			case 4: {
				if (s.type10Items.size() == 0) break;
				itemName = new StringBuffer(String.valueOf(Strings.type10Label)).append(((SpriteRow)s.type10Items.elementAt(s.type10Index)).label).toString();
				break;
			}
		}

		MainGame.textRenderer.drawText(w, itemName, ListScroller.getInstance().width / 2, ListScroller.contentTop + 95 * Screen.scale, 2);
		MainGame.textRenderer.drawText(w, new StringBuffer(String.valueOf(Strings.statusLabel)).append(GameMidlet.player.value).toString(), ListScroller.getInstance().width / 2, ListScroller.contentTop + 110 * Screen.scale, 2);
		MainGame.textRenderer.drawText(w, new StringBuffer(String.valueOf(Strings.goldLabel)).append(GameMidlet.player.getSlot()).toString(), ListScroller.getInstance().width / 2, ListScroller.contentTop + 125 * Screen.scale, 2);
		super.paint(g);
	}
}
