/*
 * Shows a grid of icon entries over the screen that opened it, slides each entry into its column
 * and lets the user pick one by touch or by direction keys. setItems lays the grid out from screen
 * size and scale and must run before tick, update or paint, which all read items and itemSlide.
 * Choosing an entry first returns to the parent screen, then runs the entry's own action or
 * runAction, which maps the entry id to a world-map or menu operation. One shared instance is kept
 * in the static field instance.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

public final class IconMenu extends GameScreen
{

	public IconMenu()
	{

	}
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static IconMenu getInstance()
	{
		return instance == null ? (instance = new IconMenu()) : instance;
	}
	
	public final void onEnter()
	{
		// Records the screen beneath only when arriving from a different screen, so re-entering
		// while already current keeps the earlier parent.
		if (MainGame.currentScreen != this)
			parentScreen = (GameScreen) MainGame.currentScreen;
		buildItems();
		super.onEnter();
	}
	
	/**
	 * Command 0 closes the menu. Command 1 closes it and then runs the selected entry, and the
	 * entry's own action takes priority over the id-based runAction.
	 */
	public final void onCommand(int command)
	{
		switch (command)
		{
			case 0:
				goBack();
				break;
			case 1:
				goBack();
				// goBack runs first, so the parent is entered before the action runs. The action
				// can then open another screen or, for id 3, fill this menu again.
				MenuItem item = (MenuItem) items.elementAt(selectedIndex);
				if (item.action != null)
				{
					item.action.run();
					return;
				}
				runAction(item.id);
				break;
		}
	}
	
	public final void buildItems()
	{
		// Layout mode 0 gets a right command. Other modes start with the highlight hidden until an
		// entry is touched.
		if (MainGame.layoutMode == 0)
			rightCommand = new MenuItem(Strings.labelC, 0);
		else
			highlightHidden = true;		
		backItem = new MenuItem(Strings.labelJ, 1);
	}

	private void goBack()
	{
		parentScreen.onEnter();
		if (WorldMapScreen.selectedTarget != null)
			WorldMapScreen.selectedTarget.selected = false;
		middleItem = null;
		this.selecting = false;
	}

	/**
	 * Maps an entry id to its operation, and ids outside 1 to 13 do nothing.
	 */
	public final void runAction(int action)
	{
		switch (action)
		{
			case 1:
				WorldMapScreen.getInstance().showTabs();
				return;
			case 2:
				WorldMapScreen.getInstance().showCards();
				return;
			case 3:
				// Sub-menu with the actions available on the selected target
				if (WorldMapScreen.selectedTarget != null)
				{
					// The seven fixed actions use ids 7 to 13, each with its own icon index.
					// Entries of kind 1 from WorldMapScreen.entries follow them.
					Vector targetItems = new Vector();
					targetItems.addElement(createIconItem(Strings.viewLabel, 9, 13));
					targetItems.addElement(createIconItem(Strings.tradeLabel, 12, 2));
					targetItems.addElement(createIconItem(Strings.challengeLabel, 7, 11));
					targetItems.addElement(createIconItem(Strings.inviteLabel, 8, 12));
					targetItems.addElement(createIconItem(Strings.whisperLabel, 10, 21));
					targetItems.addElement(createIconItem(Strings.befriendLabel, 11, 19));
					targetItems.addElement(createIconItem(Strings.followLabel, 13, 22));
					if (WorldMapScreen.entries.size() > 0)
					{
						for (int i = 0; i < WorldMapScreen.entries.size(); i++)
						{
							MenuEntry entry = (MenuEntry) WorldMapScreen.entries.elementAt(i);
							if (entry.kind == 1)
								targetItems.addElement(new EntryItem(entry.name, new EntryAction(entry), entry));
						}
					}
					// Replaces the grid contents and re-enters this screen, turning the menu into
					// a sub-menu. Nothing changes when no target is selected.
					setItems(targetItems);
				}
				return;
			case 4:
				WorldMapScreen.getInstance().showUnitInfo(GameMidlet.player, GameMidlet.playerStats);
				return;
			case 5:
				MainMenu.getInstance().onEnter();
				return;
			case 6:
				MenuController.getInstance().requestProfile(GameMidlet.player.id);
				return;
			case 7:
				WorldMapScreen.getInstance();
				WorldMapScreen.getInstance().showSkills();
				return;
			case 8:
				WorldMapScreen.sendSelected();
				return;
			case 9:
				WorldMapScreen.sendRecall();
				return;
			case 10:
				WorldMapScreen.getInstance();
				WorldMapScreen.getInstance().showInfo();
				return;
			case 11:
				WorldMapScreen.getInstance();
				WorldMapScreen.notifyDefeat(WorldMapScreen.selectedTarget);
				return;
			case 12:
				WorldMapScreen.getInstance().tradeWithTarget();
				return;
			case 13:
				WorldMapScreen.getInstance();
				WorldMapScreen.followTarget();
				break;
			default:
				break;
		}
	}

	/**
	 * The given action reaches the SlotButton wrapped in a ForwardingAction.
	 */
	public static MenuItem createSpriteItem(String label, Action action, int id)
	{
		return new SlotButton(label, new ForwardingAction(action), id);
	}

	public static MenuItem createIconItem(String name, int id, int iconIndex)
	{
		return new IconItem(name, id, iconIndex);
	}
	
	public final void setItems(Vector items)
	{
		this.items = items;
		if (MainGame.wideScreen)
		{
			// Example: at Screen.scale 2 a cell is 40*2 + 1*20 = 100 pixels, and layout mode 1 on
			// screens wider than 300 adds 20 more.
			itemSize = 40 * Screen.scale + (Screen.scale - 1) * 20;
			if (MainGame.layoutMode == 1 && MainGame.screenWidth > 300)
				itemSize += 20;
		}
		else
		{
			itemSize = 30;
		}
		itemStep = itemSize + 2 * Screen.scale;
		offsetY = Screen.lineSpacing << 1;
		offsetX = 0;
		// Example: width 240 and step 32 give 7 columns. Five entries (160 pixels) are centred
		// with offsetX 40, and ten entries use the full 7-column width, giving offsetX (240 - 224)
		// / 2 = 8.
		columns = MainGame.screenWidth / itemStep;
		if (items.size() * itemStep < MainGame.screenWidth)
			offsetX = (MainGame.screenWidth - items.size() * itemStep) / 2;
		else
			offsetX = (MainGame.screenWidth - columns * itemStep) / 2;
		// Every entry starts 40 pixels left of the grid origin, and tick eases it toward its
		// column.
		itemSlide = new short[items.size()];
		for (int i = 0; i < itemSlide.length; i++)
			itemSlide[i] = -40;
		// Keeps the previous selection when it still fits the new list, otherwise falls back to
		// the first entry.
		if (selectedIndex >= items.size())
			selectedIndex = 0;
		if (WorldMapScreen.selectedTarget != null && MainGame.layoutMode > 0)
			WorldMapScreen.selectedTarget.selected = true;
		if (MainGame.layoutMode > 0)
			offsetY = MainGame.screenHeight - (items.size() / columns + 1) * itemSize / 2;
		onEnter();
		if (MainGame.layoutMode == 0)
			middleItem = backItem;
	}

	/**
	 * Keeps the parent screen running underneath, then moves each entry a third of the remaining
	 * distance toward i % columns * itemStep. Integer division leaves it up to 2 pixels short, for
	 * example -40, -27, -18, -12, -8, -6, -4, -3, -2.
	 */
	public final void tick() 
	{
		parentScreen.tick();
		for (int i = 0; i < itemSlide.length; i++)
			if (itemSlide[i] != i % columns * itemStep)
				itemSlide[i] += (i % columns * itemStep - itemSlide[i]) / 3;
	}

	public final void update()
	{
		if (MainGame.pointerPressed)
		{
			boolean hit = false;
			// Scans from the last entry to the first and takes the first cell containing the
			// pointer. A press outside every cell closes the menu.
			for (int i = items.size() - 1; i >= 0; i--)
				if (MainGame.hitTest(itemSlide[i] + offsetX, offsetY + i / columns * itemStep, itemSize, itemSize))
				{
					selectedIndex = i;
					selecting = true;
					highlightHidden = false;
					hit = true;
					// Press time is kept in tenths of a second.
					touchTime = System.currentTimeMillis() / 100L;
					break;
				}

			if (!hit)
				goBack();
		}
		if (selecting)
		{
			// Once held for more than 10 tenths of a second, the highlight is shown.
			if (System.currentTimeMillis() / 100L - touchTime > 10L)
				highlightHidden = false;
			if (MainGame.pointerReleased)
			{
				selecting = false;
				highlightHidden = true;
				// A release activates an entry only when it falls on the cell that was pressed,
				// and a release elsewhere just ends the selection.
				for (int i = items.size() - 1; i >= 0; i--)
					if (MainGame.hitTest(itemSlide[i] + offsetX, offsetY + i / columns * itemStep, itemSize, itemSize))
					{
						if (i == selectedIndex)
						{
							goBack();
							onCommand(1);
						}
						break;
					}

				// Clearing the flag stops the same release from being handled again.
				MainGame.pointerReleased = false;
			}
		}
		// Keys 4 and 6 step backward and forward through the list, wrapping at both ends.
		if(MainGame.isKeyPressed(4))
		{
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = items.size() - 1;
		}
		else if(MainGame.isKeyPressed(6))
		{
			selectedIndex++;
			if (selectedIndex >= items.size())
				selectedIndex = 0;
		}
		else if(MainGame.isKeyPressed(2))
		{
			// Moves up one row, and from the first row jumps to the same column of the last row.
			// Example with 10 entries and 7 columns: 2 goes to -5 + 7 + 7 = 9, while 5 gives 12,
			// which is past the end, so it stays at 5.
			int index = selectedIndex - columns;
			if (index < 0)
			{
				index += columns + columns * (items.size() / columns);
				if (index < items.size())
					selectedIndex = index;
			}
			else
				selectedIndex = index;
		}
		else if(MainGame.isKeyPressed(8))
		{
			// Moves down one row, and past the end wraps to the same column of the first row.
			// Example: 10 entries, 7 columns, 5 goes to 12 and then to 12 % 7 = 5.
			selectedIndex += columns;
			if (selectedIndex >= items.size())
				selectedIndex %= columns;
		}
		super.update();
	}

	public final void paint(Graphics g) 
	{
		// The parent screen and an overlay are drawn first, so the grid appears on top of them.
		parentScreen.paint(g);
		MainGame.drawOverlay(g);
		MenuItem selectedItem = (MenuItem)items.elementAt(selectedIndex);
		// The selected entry's label is centred 15 pixels above the grid.
		MainGame.labelRenderer.drawLabel(g, selectedItem.label, MainGame.centerX, offsetY - 15, 2);
		g.translate(offsetX, offsetY);
		
		for (int i = items.size() - 1; i >= 0; i--)
		{
			int flags = 0;
			MenuItem item = (MenuItem)items.elementAt(i);
			if (i == selectedIndex && !highlightHidden)
			{
				flags = 4;
			}
			Assets.drawHighlight(g, itemSlide[i], i / columns * itemStep, itemSize, itemSize, flags);
			// Icons are centred using half the step, not half the cell size.
			item.paint(g, itemStep / 2 + itemSlide[i], itemStep / 2 + i / columns * itemStep);
			
		}

		super.paint(g);
	}

	private int selectedIndex;
	private int offsetX;
	private int offsetY;  
	private int itemSize;
	private int itemStep;
	private int columns;
	/**
	 * Set while no highlight should be drawn around the selected cell.
	 */
	private boolean highlightHidden = false;
	private Vector items;
	/**
	 * Current x of each entry within its row, animated by tick from -40 toward its column.
	 */
	private short[] itemSlide;
	private GameScreen parentScreen;
	private MenuItem backItem;
	/**
	 * True between a touch on a cell and the matching release.
	 */
	private boolean selecting;
	private long touchTime = 0L;
	
	public static IconMenu instance;
}
