/*
 * Shows a singleton overlay with a tabbed grid of MenuItems, five per row, above the screen it was
 * opened from, which it keeps ticking, paints underneath, forwards menu choices to and re-enters
 * on back. setTabs must run before tick, update or paint, since they index tabItems and leftItems
 * directly; a tab whose item Vector is null shows its panel item from tabPanels instead. Keys and
 * taps move selectedIndex or step tabs with wraparound, and updateSelection turns the selected
 * cell into the middle command. openQuantity switches left and right input to a 0 to 99 count
 * priced from AvatarFarm data. Most state is static and public to other classes.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class Hud extends GameScreen {

    public static Hud instance;
    private static String[] tabTitles;
    private static int tabCount;
    private static int gridX;
    public static int panelY;
    public static int panelWidth;
    private static int panelHeight;
    public static int cellSize;
    private static int columns = 5;
    private static int rows;
    private static int visibleRows = 5;
    private static int lineHeight;
    public static int currentTab;
    /**
     * One Vector of grid items per tab; a null entry makes that tab show its panel item instead.
     */
    public Vector[] tabItems;
    private Vector tabPanels;
    /**
     * Left soft command for each tab, copied into leftItem every tick; setTabs starts it empty.
     */
    private MenuItem[] leftItems;
    public static int selectedIndex = 0;
    public static boolean quantityMode = false;
    private static int quantity = 1;
    /**
     * -cellSize/2 in the two-row layout, which makes the visible window half a cell taller, else
     * 0.
     */
    private static int rowOffset = 0;
    /**
     * Text lines shown under the grid or in the tooltip, filled by addLine and cleared by reset.
     */
    private static Vector infoLines = new Vector();
    private static GameScreen previousScreen;
    /**
     * Starts 50 pixels below the screen on entry and halves toward 0 each tick.
     */
    private int slideOffset;
    private int lastSelectionFrame = 0;
    public boolean compactMode = false;
    public static boolean selectionChanged = false;
    private static int priceBoxWidth = 0;
    private static int priceBoxHeight;
    private static String priceText = "";
    /**
     * Frames left to show each quantity arrow as pressed; set to 5 and counted down in update.
     */
    private int leftArrowTimer;
    private int rightArrowTimer;
    private boolean cursorHidden = false;
    /**
     * Fixed when the Hud is built, so a later change to Screen.scale does not reach it.
     */
    private int tooltipWidth = 80 * Screen.scale;

    public static Hud getInstance() {

        if (instance == null) {
            instance = new Hud();
        }
        return instance;
    }

    public final void onEnter() {

        // Entered again while it is up (the farm's store after a sale), it keeps the screen under it: itself
        // there would make tick, paint and back call themselves without end.
        if (MainGame.currentScreen != this)
            previousScreen = (GameScreen) MainGame.currentScreen;
        slideOffset = MainGame.screenHeight + 50;
        lastSelectionFrame = MainGame.frameCount;
        selectionChanged = true;
        // Before any price is known the box is 86 wide, or 86 + 40 per size-mode step, e.g. 126 in
        // mode 1.
        priceBoxWidth = 86;
        if (MainGame.sizeMode != 0) {

            priceBoxWidth = 86 + 40 * MainGame.sizeMode;
        }
        super.onEnter();
    }

    public final void onCommand(int command) {

        MenuItem item;
        switch (command) {

            // Command 0 comes from the back item and 1 from the select item made in initCommands.
            case 0:
                {
                    
                    onBack();
                    return;
                }
            case 1:
                {

                    if (selectedIndex < tabItems[currentTab].size()) {

                        // Runs the selected cell, then recomputes the middle command from the
                        // current tab and index.
                        item = (MenuItem)tabItems[currentTab].elementAt(selectedIndex);
                        item.activate();
                        updateSelection();
                    }
                    break;
                }
        }
    }

    public final void onMenuChoice(int commandId) {

        // Needs previousScreen, which onEnter sets.
        previousScreen.onMenuChoice(commandId);
    }

    public final void onBack() {

        // The first back only closes the quantity box; the next one leaves the grid.
        if (quantityMode) {

            quantityMode = false;
            return;
            
        }
        MainGame.touchScroller.ready = false;
        compactMode = false;
        // Touch scrolling is marked not ready and compact mode cleared before the remembered
        // screen is entered again.
        previousScreen.onEnter();
    }

    public final void initCommands() {

        rightCommand = new MenuItem(CommandType.backLabel, 0);
        middleItem = new MenuItem(CommandType.selectLabel, 1);
    }

    public Hud() {

        lineHeight = Screen.cornerSize + 2;
        // Cells are 24 pixels per scale step, except size mode 1, which uses 35.
        cellSize = 24 * Screen.scale;
        if (MainGame.sizeMode == 1) {

            cellSize = 35;
        }
        layout();
        initCommands();
        // Example: scale 1 and size mode 0 give 25 + 40 + 0 = 65 pixels.
        priceBoxHeight = 25 * (2 - Screen.scale) + 40 * (MainGame.sizeMode + 1) + 10 * (Screen.scale - 1);
    }

    public static void layout() {

        // Example: cellSize 24 and padding 4 give a panel 137 wide and 158 high; with centerX 120
        // the five columns start at x 60.
        panelWidth = cellSize * 5 + 11 + Screen.padding + 2;
        panelHeight = cellSize * 6 + 10 + Screen.padding;
        gridX = MainGame.centerX - cellSize * 5 / 2;
        // Centers the panel vertically in the screen height left after GameScreen.minSize.
        panelY = (MainGame.screenHeight - GameScreen.minSize) / 2 - panelHeight / 2;
    }

    public static int getQuantity() {

        return quantity;
    }

    public static void openQuantity() {

        quantityMode = true;
        updatePrice();
    }

    public static boolean isQuantityMode() {

        return quantityMode;
    }

    public static void addLine(String text) {

        if (text != null) {

            infoLines.addElement(new RoomInfo(text, MainGame.smallFont.stringWidth(text)));
        }
    }

    public final void setTabs(String titles[], Vector items[], Vector panels) {

        // Opening always starts on tab 0 with quantity mode closed; titles needs an entry for each
        // tab.
        currentTab = 0;
        tabItems = items;
        // A fresh array drops left items set for an earlier set of tabs.
        leftItems = new MenuItem[items.length];
        tabPanels = panels;
        tabTitles = titles;
        tabCount = tabItems.length;
        quantityMode = false;
        ListScroller.getInstance().setTitle(tabTitles[currentTab], panelWidth, panelHeight, tabCount);
        loadTab();
    }

    public final void loadTab() {

        selectedIndex = 0;
        if (tabItems[currentTab] != null) {

            // Rows round up to whole rows of five and never fall below visibleRows. Example: 12
            // items give 2 full rows, so two visible rows and 3 rows; 17 items give 3, so five
            // visible rows and 4 rows raised to 5.
            rows = tabItems[currentTab].size() / 5;
            if (rows >= 3 && !compactMode) {

                visibleRows = 5;
            }
            else {

                visibleRows = 2;
            }
            if (tabItems[currentTab].size() % 5 != 0) {

                rows++;
            }
            if (rows < visibleRows) {

                rows = visibleRows;
            }
        }
        int itemCount = 1;
        if (tabItems[currentTab] == null) {

            // A panel tab is one column with one item, so left and right always step tabs.
            columns = 1;
        }
        else {

            itemCount = tabItems[currentTab].size();
            columns = 5;
        }
        // Two visible rows show half a cell more, as the window height is visibleRows * cellSize -
        // rowOffset.
        rowOffset = -cellSize / 2;
        if (visibleRows > 2) {

            rowOffset = 0;
        }
        // These values match the grid origin and window that update hit-tests and paint clips to.
        MainGame.touchScroller.configure(gridX, ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding, cellSize, cellSize, cellSize * 5, cellSize * rows, cellSize * 5, visibleRows * cellSize - rowOffset, itemCount);
        updateSelection();
        ListScroller.getInstance().setItem(tabTitles[currentTab], currentTab);
    }

    public final void tick() {

        previousScreen.tick();
        if (slideOffset != 0) {

            // Halves the offset each tick, e.g. 370, 185, 92, 46 and on to 0.
            slideOffset += -slideOffset >> 1;
        }
        // At -1 the shift gives 0, so the offset would never change; it is set to 0 instead.
        if (slideOffset == -1) {

            slideOffset = 0;
        }
        if (tabItems[currentTab] != null) {

            int count = tabItems[currentTab].size();
            for (int index = 0; index < count; index++) {

                ((MenuItem)tabItems[currentTab].elementAt(index)).update();
            }

        }
        // The left soft command follows the current tab, null when none was set for it.
        if (leftItems[currentTab] != null) {

            leftItem = leftItems[currentTab];
        }
        else {

            leftItem = null;
        }
    }

    public final void setLeftItem(MenuItem item, int tab) {

        leftItems[tab] = item;
    }

    public final void update() {

        if (quantityMode) {

            // In quantity mode keys 4 and 6 lower and raise the count and light the matching arrow
            // for 5 frames.
            if (MainGame.isKeyPressed(4)) {

                changeQuantity(-1);
                leftArrowTimer = 5;
            }
            else if (MainGame.isKeyPressed(6)) {

                changeQuantity(1);
                rightArrowTimer = 5;
            }
            if (MainGame.hitTest(0, 0, MainGame.screenWidth, MainGame.screenHeight - MainGame.barHeight)) {

                // Presses anywhere above the bottom bar are swallowed so later checks see none;
                // releases are still tested below.
                MainGame.pointerPressed = false;
            }
            if (MainGame.pointerReleased) {

                // Hit-test the two arrows of the quantity box, positioned like the drawn box
                int boxX = selectedIndex % columns * cellSize;
                // The box sits one row below the selected cell, centered on it, and is shifted
                // back inside the screen when it would cross the left or right edge.
                int boxY = (selectedIndex / columns + 1) * cellSize;
                if (boxX + cellSize / 2 - priceBoxWidth / 2 + gridX + 5 < 0) {

                    boxX = -cellSize / 2 + priceBoxWidth / 2 - gridX - 5;
                }
                else if (boxX + cellSize / 2 - priceBoxWidth / 2 + priceBoxWidth > MainGame.screenWidth) {

                    boxX = MainGame.screenWidth - priceBoxWidth - cellSize / 2 + priceBoxWidth / 2;
                }
                int screenX = boxX + gridX;
                int screenY = boxY + (panelY + ListScroller.titleHeight + Screen.padding);
                // The box's inner height split into four rows; e.g. height 65 and padding 4 give
                // 14.
                int rowHeight = (priceBoxHeight - (Screen.padding << 1)) / 4;
                int contentY = screenY + (Screen.padding + 8);
                // Left arrow position; the right arrow is 35 pixels per size-mode step further
                // right with the same hit box.
                int arrowX = screenX + cellSize / 2 - 35 * (MainGame.sizeMode + 1) / 2 - 2 - 10 - 10 * Screen.scale;
                int arrowY = contentY + rowHeight / 2 + rowHeight + Screen.fontHeight / 2;
                if (MainGame.hitTest(arrowX, arrowY - 15 * Screen.scale - 5, 20 + 20 * Screen.scale, 30 * Screen.scale)) {

                    changeQuantity(-1);
                    leftArrowTimer = 5;
                }
                else if (MainGame.hitTest(arrowX + 35 * (MainGame.sizeMode + 1), arrowY - 15 * Screen.scale - 5, 20 + 20 * Screen.scale, 30 * Screen.scale)) {

                    changeQuantity(1);
                    rightArrowTimer = 5;
                }
            }
            if (leftArrowTimer > 0) {

                leftArrowTimer--;
            }
            if (rightArrowTimer > 0) {

                rightArrowTimer--;
            }
        }
        else {

            int direction = 0;
            if (MainGame.isKeyPressed(2)) {

                // Key 2 goes up a row unless already on the first; moveTo keeps the new cell
                // inside the scrolled window.
                if (tabItems[currentTab] != null && tabItems[currentTab].size() > 0 && selectedIndex / columns > 0) {

                    selectedIndex -= columns;
                }
                MainGame.touchScroller.moveTo(selectedIndex);
                updateSelection();
            }
            else if (MainGame.isKeyPressed(4)) {

                // Key 4 moves left within a row; from the first column, or on a one-column panel
                // tab, it steps to the previous tab.
                if (selectedIndex % columns != 0 && columns != 1) {

                    selectedIndex--;
                }
                else {

                    switchTab(-1);
                }
                updateSelection();
            }
            else if (MainGame.isKeyPressed(6)) {

                // Key 6 mirrors this, stepping to the next tab from column 4.
                if (selectedIndex % columns != 4 && columns != 1) {

                    selectedIndex++;
                }
                else {

                    switchTab(1);
                }
                updateSelection();
            }
            else if (MainGame.isKeyPressed(8)) {

                // Key 8 goes down a row while one exists, counting the padding rows up to
                // visibleRows.
                if (columns == 5 && selectedIndex / 5 + 1 < rows) {

                    selectedIndex += columns;
                }
                MainGame.touchScroller.moveTo(selectedIndex);
                updateSelection();
            }
            if (MainGame.pointerPressed) {

                // A non-zero result from the title strip is used as the tab step.
                if ((direction = ListScroller.getInstance().findTouchedIndex()) != 0) {

                    switchTab(direction);
                    MainGame.pointerPressed = false;
                }
                else if (tabItems[currentTab] != null && MainGame.hitTest(gridX, ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding, columns * cellSize, visibleRows * cellSize - rowOffset)) {

                    // A tap on a grid cell selects it; a second tap on the selected cell runs it.
                    int index = (MainGame.pointerY - (ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding) + Settings.lockedX) / cellSize * 5 + (MainGame.pointerX - gridX) / cellSize;
                    // Example: cellSize 24, a tap 30 pixels below the grid top with 24 scrolled
                    // and 50 right of gridX gives row 2, column 2, index 12; taps past the last
                    // item are ignored.
                    if (index >= 0 && index < tabItems[currentTab].size()) {

                        onItemTapped(index, true);
                    }
                    MainGame.pointerPressed = false;
                }
            }
        }
        super.update();
    }

    private void changeQuantity(int delta) {

        // Wraps round: below 0 gives 99 and above 99 gives 0.
        quantity += delta;
        if (quantity < 0) {

            quantity = 99;
        }
        if (quantity > 99) {

            quantity = 0;
        }
        updateSelection();
        updatePrice();
    }

    public final void onItemTapped(int index, boolean activate) {

        if (quantityMode) {

            return;
        }
        // Only a press, not a release, on the already selected cell runs it, through middleItem,
        // which updateSelection set to that cell.
        if (!MainGame.pointerReleased && selectedIndex == index && middleItem != null && activate) {

            middleItem.activate();
        }
        selectedIndex = index;
        updateSelection();
    }

    private static void updatePrice() {

        // Tab 1 prices come from AvatarFarm.shopItems, all others from AvatarFarm.treeTypes, both
        // indexed by selectedIndex and multiplied by quantity.
        if (currentTab == 1) {

            MapSprite region = (MapSprite)AvatarFarm.shopItems.elementAt(selectedIndex);
            priceText = MainGame.formatPrice(region.gold * quantity, region.coins * quantity, true);
        }
        else {

            priceText = MainGame.formatPrice(AvatarFarm.treeTypes[selectedIndex].prices[0] * quantity, AvatarFarm.treeTypes[selectedIndex].prices[1] * quantity, true);
        }
        // Width fits the text plus margins, at least 86 per scale step; any non-zero size mode
        // overrides it with 86 + 40 per step. Example: text 50 wide, mode 0 and scale 1 give 66,
        // raised to 86.
        priceBoxWidth = MainGame.smallFont.stringWidth(priceText) + 16 + 30 * MainGame.sizeMode;
        if (priceBoxWidth < 86 * Screen.scale) {

            priceBoxWidth = 86 * Screen.scale;
        }
        if (MainGame.sizeMode != 0) {

            priceBoxWidth = 86 + 40 * MainGame.sizeMode;
        }
    }

    public final void switchTab(int delta) {

        currentTab += delta;
        // Wraps by one step: past the last tab goes to 0, below 0 to the last; loadTab then resets
        // the selection to the first cell.
        if (currentTab == tabCount) {

            currentTab = 0;
        }
        if (currentTab < 0) {

            currentTab = tabCount - 1;
        }
        loadTab();
    }

    public final void updateSelection() {

        // The middle command is the selected cell, else the tab's panel item; a null panel item
        // leaves the old command in place.
        if (tabItems[currentTab] != null && selectedIndex < tabItems[currentTab].size()) {

            middleItem = (MenuItem)tabItems[currentTab].elementAt(selectedIndex);
        }
        else if (tabPanels != null && currentTab < tabPanels.size()) {

            MenuItem item = (MenuItem)tabPanels.elementAt(currentTab);
            if (item != null) {

                middleItem = item;
            }
        }
        else {

            middleItem = null;
        }
        selectionChanged = true;
        // Recording the frame makes drawTooltip wait until a later frame.
        lastSelectionFrame = MainGame.frameCount;
    }

    public final void setCursorHidden(boolean hidden) {

        cursorHidden = hidden;
    }

    public final void paint(Graphics g) {

        // The menus, boxes and forms opened from the grid go over it, not under it.
        MainGame.deferDialogs(true);
        // deferDialogs is on only while the lower screen paints.
        previousScreen.paint(g);
        MainGame.deferDialogs(false);
        MainGame.drawOverlay(g);
        ListScroller.getInstance().draw(g);
        g.setColor(0);
        // Origin moves to the grid's top-left corner below the title strip.
        g.translate(gridX, ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding);
        if (tabItems[currentTab] != null) {

            g.setClip(0, 0, columns * cellSize, visibleRows * cellSize - rowOffset);
            // Content scrolls up by Settings.lockedX, the same offset update adds back when
            // turning a tap into an index.
            g.translate(0, -Settings.lockedX);
            // Frames cover every row, padding rows included, and the clip keeps them to the
            // window.
            for (int cell = 0; cell < rows * 5; cell++) {

                ListScroller.drawFrame(g, cellSize * (cell % 5), cellSize * (cell / 5), cellSize, cellSize);
            }

            if (!cursorHidden) {

                // Selection highlight, inset 3 pixels inside its cell.
                ListScroller.fillBox(3 + selectedIndex % columns * cellSize, selectedIndex / columns * cellSize + 3, cellSize - 5, cellSize - 5, 2293623, g);
            }
            MenuItem item = null;
            int count = tabItems[currentTab].size();
            // Only the rows inside the visible window are drawn
            int first = Settings.lockedX / cellSize * 5;
            // Example: lockedX 50 and cellSize 24 start at row 2, index 10, and stop before index
            // 40 or the item count.
            if (first < 0) {

                first = 0;
            }
            int last = Settings.lockedX / cellSize * 5 + (visibleRows + 1) * 5;
            if (last > tabItems[currentTab].size()) {

                last = tabItems[currentTab].size();
            }
            for (int index = first; index < last && index < count; index++) {

                item = (MenuItem)tabItems[currentTab].elementAt(index);
                item.paint(g, cellSize * (index % 5), cellSize * (index / 5));
            }

            // Undoes the scroll and, in the two-row layout, moves down half a cell, so text drawn
            // at visibleRows * cellSize lands under the window.
            g.translate(0, Settings.lockedX - rowOffset);
            g.setClip(0, 0, panelWidth - 9, panelHeight);
            // Two-row layouts list the info lines under the grid; taller ones show a tooltip by
            // the selected cell.
            if (visibleRows == 2) {

                drawInfoLines(g);
            }
            else {

                drawTooltip(g);
            }
            if (quantityMode) {

                MainGame.drawOverlay(g);
                g.translate(gridX, MainGame.touchScroller.originY);
                Assets.drawQuantity(g, selectedIndex, columns, cellSize, priceBoxWidth, gridX, priceBoxHeight, currentTab, quantity, priceText, leftArrowTimer, rightArrowTimer);
            }
        }
        else {

            // A panel tab paints its one item in place of the grid, so tabPanels must hold an item
            // for it.
            g.setClip(-5, 0, panelWidth - 10, panelHeight);
            ((MenuItem)tabPanels.elementAt(currentTab)).paint(g, 0, 0);
        }
        super.paint(g);
    }

    private void drawInfoLines(Graphics g) {

        RoomInfo infoLine;
        if (infoLines == null || selectedIndex >= tabItems[currentTab].size()) {

            return;
        }
        for (int line = 0; line < infoLines.size(); line++) {

            infoLine = (RoomInfo)infoLines.elementAt(line);
            int offset = 0;
            // Lines wider than the panel scroll sideways: RoomInfo.tick advances them and a
            // non-negative value shifts the text left.
            if (infoLine.maxValue > panelWidth + 5) {

                infoLine.tick(panelWidth + 5);
                if (infoLine.value >= 0) {

                    offset = infoLine.value;
                }
            }
            MainGame.font.drawString(g, infoLine.label, 2 - offset, visibleRows * cellSize + line * lineHeight, 0);
        }

    }

    private void drawTooltip(Graphics g) {

        RoomInfo infoLine;
        // Skipped on the frame the selection changed and while the quantity box is shown.
        if (MainGame.frameCount - lastSelectionFrame < 1) {

            return;
        }
        if (quantityMode) {

            return;
        }
        if (infoLines == null || selectedIndex >= tabItems[currentTab].size()) {

            return;
        }
        // Example: cell 7 with cellSize 24, tooltip 80 and no scroll puts the box at x 20, y 53,
        // centered under the cell one row below its top.
        int boxX = selectedIndex % columns * cellSize - tooltipWidth / 2 + cellSize / 2;
        int boxY = (selectedIndex / columns + 1) * cellSize - Settings.lockedX + 5;
        int boxHeight = infoLines.size() * Screen.cornerSize + (Screen.padding << 1) + 8;
        // Keep the tooltip on screen: flip above the cell or clamp to the edges
        if (boxY + boxHeight + panelY + 12 > MainGame.screenHeight) {

            // Too low for the screen, it moves above the cell by its height plus a cell plus 10;
            // then it is clamped inside the top, right and left edges.
            boxY -= boxHeight + cellSize + 10;
        }
        if (boxY + panelY < 0) {

            boxY = -panelY;
        }
        if (boxX + gridX + 5 + tooltipWidth > MainGame.screenWidth) {

            boxX = MainGame.screenWidth - (gridX + 5 + tooltipWidth);
        }
        else if (boxX + gridX < 0) {

            boxX = -gridX;
        }
        g.setClip(boxX, boxY, tooltipWidth, boxHeight * Screen.scale);
        Assets.drawPanel(g, boxX, boxY, tooltipWidth, boxHeight, ListScroller.colors[2], ListScroller.colors[3], 1);
        int textX = boxX + Screen.padding;
        int textY = boxY + (Screen.padding - Screen.cornerSize / 2);
        for (int line = 0; line < infoLines.size(); line++) {

            infoLine = (RoomInfo)infoLines.elementAt(line);
            int offset = 0;
            if (infoLine.maxValue > tooltipWidth + 5) {

                infoLine.tick(tooltipWidth);
                if (infoLine.value >= 0) {

                    offset = infoLine.value;
                }
            }
            MainGame.font.drawString(g, infoLine.label, textX - offset, textY + 5 + line * lineHeight, 0);
        }

    }

    public static void reset() {

        // Clears the shared selection flag and info lines; with the quantity box open the price is
        // rebuilt for the current selection.
        selectionChanged = false;
        infoLines.removeAllElements();
        if (quantityMode) {

            updatePrice();
        }
    }

}
