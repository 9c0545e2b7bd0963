package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Screen that lists the rows of the current server list set and, when one row is expanded, its
 * sub-entries beneath it. The list set is picked by MainMenu values[4].
 */
public final class StageSelect extends GameScreen {

	private static StageSelect instance;

	public int selectedRow;
	/** The sub-entry of the open row (1..n; 0 = the row's header); Session.start reads it. */
	int itemIndex;
	/** Set while a drag scrolls the list; hides the highlight and keeps a release from being a tap. */
	private boolean snapping;
	private boolean expanded = false;
	private Image arrowImage;

	private static int maxScroll;
	private static int viewHeight;
	private static int viewX; 
	private static int viewY;

	private int nextListIndex = 0;
	
	private long dragStartTime;
	private int flingSpeed;
	private boolean dragging;
	private int dragStartOffset;
	
	private long frameCounter;
	private long dragStartFrame;
	private int dragStartY;
	

	/**
	 * Lazily created singleton; the constructor loads images, so the first call does that work.
	 */
	public static StageSelect getInstance() {
		if (instance == null)
			instance = new StageSelect();
		return instance;
	}

	/**
	 * Layout is recomputed on every entry because maxScroll depends on the current list set,
	 * which may have changed since the last visit.
	 */
	public final void onEnter() {
		super.onEnter();
		// The server list of the set is read on the first visit, from its first list text; after
		// that, nextListIndex stays on the text after the one shown.
		if (GameMidlet.serverNames[MainMenu.getInstance().values[4]] == null) {
			nextListIndex = 0;
			loadServerList();
		}
		resetLayout();

		if (this.leftItem == null)
			buildMenus();
		clampScroll();
	}

	/**
	 * The arrow image must be loaded between init and releaseCurrent of the stage bundle.
	 */
	public StageSelect() {
		ImageBundle.init(Strings.stageBundle);
		arrowImage = ImageBundle.loadImage("tp");
		ImageBundle.releaseCurrent();
		buildMenus();
	}

	/**
	 * Command 0 is a three-way toggle. Collapsed, it expands the selected row and preselects a
	 * random sub-entry in 1..length-1. Expanded with a sub-entry chosen, it starts the session.
	 * Expanded on the header row (itemIndex 0), it collapses.
	 */
	public final void onCommand(final int commandId) {
		switch (commandId) {
		case 0:
			if (expanded && itemIndex >= 1) {
				MainGame.showBusy(Strings.connectingText);
				Session.getInstance().startTime = System.currentTimeMillis();
				Session.getInstance().start();
			} else if (!expanded) {
				expanded = true;
				resetLayout();
				// random(n) is offset by +1 so the header line at index 0 is never picked; a row
				// holding only its header gives random(0).
				itemIndex = MathUtil.random(GameMidlet.serverNames[MainMenu.getInstance().values[4]][selectedRow].length - 1) + 1;
				// There the 1 is past the row's end, and setSubIndex takes the header (0) instead.
				setSubIndex(itemIndex, false);
				clampScroll();
			} else {
				expanded = false;
			}
			break;
		case 1:
			loadServerList();
			break;
		case 2:
			expanded = false;
			selectedRow = 0;
			itemIndex = 0;
			Session.getInstance().stop();
			break;
		}
	}

	/**
	 * Menu items can't be built until Strings are loaded; onEnter retries while leftItem is still
	 * null. The center item exists only when GameMidlet.mode is 0.
	 */
	public final void buildMenus() {
		if (Strings.openLabel == null)
			return;
		this.leftItem = new MenuItem(Strings.openLabel, 0);
		if (GameMidlet.mode == 0) {
			this.middleItem = new MenuItem(Strings.otherListLabel, 1);
		}
		this.rightCommand = new MenuItem(Strings.backLabel, 2);
	}

	/**
	 * Parses the next list text into serverNames, serverHosts and serverPorts for the current set. It
	 * is split into sections by "*", and the part before the first "*" is skipped. In each section,
	 * line 0 is the row title, and each middle line reads "entry:host:port" with one trailing
	 * character stripped from port. The last line is ignored, so serverHosts and serverPorts hold
	 * lines.length-2 items.
	 */
	public final void loadServerList() {

		MainGame.showBusy(Strings.busyText);

		// Once past the last list text, this warns and wraps to 0 for the next call rather than
		// loading.
		if (nextListIndex >= GameMidlet.serverLists[MainMenu.getInstance().values[4]].length) {

			MainGame.showMessage(Strings.noMoreServers);
			nextListIndex = 0;

		} else {

			String listText;
			// An unresolvable entry is skipped by recursing to the next index; the recursion ends
			// at the length check above.
			if ((listText = GameMidlet.resolve(GameMidlet.serverLists[MainMenu.getInstance().values[4]][nextListIndex])) == null) {
				nextListIndex++;
				loadServerList();
				return;
			}
			nextListIndex++;

			String[] sections = MainGame.text.split(listText, "*");

			GameMidlet.serverPorts[MainMenu.getInstance().values[4]] = new int[sections.length - 1][];
			GameMidlet.serverHosts[MainMenu.getInstance().values[4]] = new String[sections.length - 1][];
			GameMidlet.serverNames[MainMenu.getInstance().values[4]] = new String[sections.length - 1][];
			
			for (int section = 1; section < sections.length; ++section) {
				
				String[] lines = MainGame.text.split(sections[section], "\n");
				GameMidlet.serverNames[MainMenu.getInstance().values[4]][section - 1] = new String[lines.length - 1];
				GameMidlet.serverHosts[MainMenu.getInstance().values[4]][section - 1] = new String[lines.length - 2];
				GameMidlet.serverPorts[MainMenu.getInstance().values[4]][section - 1] = new int[lines.length - 2];
				GameMidlet.serverNames[MainMenu.getInstance().values[4]][section - 1][0] = lines[0].trim();

				
				for (int line = 1; line < lines.length - 1; ++line) {
					
					String[] tokens = MainGame.text.split(lines[line], ":");
					GameMidlet.serverNames[MainMenu.getInstance().values[4]][section - 1][line] = tokens[0];
					GameMidlet.serverHosts[MainMenu.getInstance().values[4]][section - 1][line - 1] = tokens[1];
					// Drops the final character of the value token before parseInt, e.g. "12\r"
					// gives 12.
					tokens[2] = tokens[2].substring(0, tokens[2].length() - 1);
					GameMidlet.serverPorts[MainMenu.getInstance().values[4]][section - 1][line - 1] = Integer.parseInt(tokens[2]);
				}
			}

			// The new list may have fewer rows than the selection.
			setRow(selectedRow);
			setSubIndex(itemIndex, false);

			MainGame.refresh();
			resetLayout();

		}
	}

	/**
	 * Reapplies the list frame and derives the viewport and scroll range. Scroll offsets are
	 * zeroed, so callers must call clampScroll afterwards to reveal the selection.
	 */
	public final void resetLayout() {
		if (MainGame.queued > 0) {
			snapping = true;
		}
		// The list is 176 wide, narrowed to the screen width on small screens.
		int listWidth = 176;
		if (listWidth > MainGame.screenWidth)
			listWidth = MainGame.screenWidth;
		ListScroller.getInstance().setTitle(
				Strings.serverListTitle, (listWidth * Screen.scale),
				(GameScreen.rowHeight * 6), 1);
		StageSelect.viewX = (ListScroller.getInstance().left + 4);
		StageSelect.viewY = ListScroller.getInstance().top + ListScroller.titleHeight + Screen.padding;
		StageSelect.viewHeight = ListScroller.getInstance().height
				- (ListScroller.titleHeight + Screen.padding * 2);
		// Content height is all rows, plus the sub-entries of the open row, less the view height.
		// Example: 10 rows at rowHeight 20, view 120, gives 80. A negative result is clamped to 0
		// below.
		StageSelect.maxScroll = ((GameMidlet.serverNames[MainMenu.getInstance().values[4]].length * GameScreen.rowHeight)
				+ (expanded ? (GameMidlet.serverNames[MainMenu.getInstance().values[4]][selectedRow].length * GameScreen.rowHeight)
						: 0)) - StageSelect.viewHeight;
		StageSelect.targetOffset = 0;
		StageSelect.scrollOffset = 0;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
	}

	private static int scrollOffset;
	private static int targetOffset;
	private static int scrollVelocity;
	private static int scrollForce;

	/**
	 * Per-frame scroll physics. A fling moves the offset with decaying speed, more strongly damped
	 * past either edge. Overscroll is capped at half the view height. The offset then eases toward
	 * targetOffset with a spring.
	 */
	public final void tick() {

		if (flingSpeed != 0) {

			if (scrollOffset < 0 || scrollOffset > maxScroll) {
				flingSpeed -= flingSpeed / 4;
				scrollOffset += flingSpeed / 20;
				if (flingSpeed / 10 <= 1) {
					flingSpeed = 0;
				}
			}
			
			if (scrollOffset < 0) {

				if (scrollOffset < -(viewHeight / 2)) {
					scrollOffset = -(viewHeight / 2);
					targetOffset = 0;
					flingSpeed = 0;
				}

			} else if (scrollOffset > maxScroll) {

				if (scrollOffset > maxScroll + (viewHeight / 2)) {
					scrollOffset = maxScroll + (viewHeight / 2);
					targetOffset = maxScroll;
					flingSpeed = 0;
				}

			} else {
				// Inside the range, the fling moves the offset by a tenth of its speed per frame.
				scrollOffset += flingSpeed / 10;
			}

			targetOffset = scrollOffset;

			flingSpeed -= flingSpeed / 10;
			if (flingSpeed / 10 == 0) {
				flingSpeed = 0;
			}

		} else {

			if (scrollOffset < 0) {
				targetOffset = 0;
			} else if (scrollOffset > maxScroll) {
				targetOffset = maxScroll;
			}

		}

		if (scrollOffset != targetOffset) {
			// Spring step: the force is 4 times the distance, and velocity is in 1/16 units.
			// Masking with 15 keeps only the fractional remainder, so no momentum carries over
			// between frames.
			scrollForce = (targetOffset - scrollOffset) << 2;
			scrollVelocity += scrollForce;
			scrollOffset += (scrollVelocity >> 4);
			scrollVelocity &= 15;
		}
	}


	/**
	 * Wraps around at both ends, so moving down past the last row returns to row 0.
	 */
	private void setRow(final int index) {
		selectedRow = index;
		if (selectedRow >= GameMidlet.serverNames[MainMenu.getInstance().values[4]].length)
			selectedRow = 0;
		if (selectedRow < 0)
			selectedRow = GameMidlet.serverNames[MainMenu.getInstance().values[4]].length - 1;
	}

	/**
	 * Only indices 1..length-1 are valid sub-entries. Anything else resets to the header, and if
	 * asked, collapses the row.
	 */
	public final void setSubIndex(final int index, final boolean collapseOnOverflow) {
		itemIndex = index;
		if (itemIndex < GameMidlet.serverNames[MainMenu.getInstance().values[4]][selectedRow].length && itemIndex > 0) {
		} else {
			itemIndex = 0;
			if (collapseOnOverflow) {
				expanded = false;
				resetLayout();
			}
		}
	}

	public final void update() {
		++frameCounter;
		boolean scroll = false;
		
		if (MainGame.isKeyPressed(8)) { // down
			scroll = true;
			if (!expanded) {
				setRow(selectedRow + 1);
			} else {
				setSubIndex(itemIndex + 1, true);
			}
		} else if (MainGame.isKeyPressed(2)) { // up
			scroll = true;
			if (!expanded) {
				setRow(selectedRow - 1);
			} else {
				setSubIndex(itemIndex - 1, true);
			}
		}
		
		if (MainGame.pointerPressed
				&& MainGame.hitTest(viewX, viewY, ListScroller.getInstance().width,
						viewHeight)) {
			MainGame.pointerPressed = false;
			dragStartOffset = StageSelect.scrollOffset;
			dragging = true;
			dragStartTime = System.currentTimeMillis() / 10;
		}
		
		if (dragging) {
			
			long dragDuration = (System.currentTimeMillis() / 10) - dragStartTime;
			int dragY = MainGame.dragDeltaY();
			
			if (MainGame.pointerDown) {
				
				if ((MainGame.frameCount % 3) == 0) {
					dragStartY = MainGame.touchY;
					dragStartFrame = frameCounter;
				}
				
				flingSpeed = 0;
				// Rows in content space are counted from the top of the view. When expanded, the
				// index relative to the open row is taken as the sub-entry.

				int hoveredRow = (targetOffset + MainGame.touchY - viewY) / GameScreen.rowHeight;
				if (expanded) {
					// Out of the open row's range the header (0) is taken.
					setSubIndex(hoveredRow - selectedRow, false);

				} else {
					if (hoveredRow >= 0
							&& hoveredRow < GameMidlet.serverNames[MainMenu
									.getInstance().values[4]].length) {
						selectedRow = hoveredRow;
					}
				}
				// A drag of at least 20 scaled pixels counts as a scroll, not a tap; snapping also
				// hides the highlight in paint.
				if (MathUtil.abs(dragY) >= 20 * Screen.scale) {
					snapping = true;
				} else if (dragDuration > 10L && dragDuration < 20L) {
					snapping = false;
				}
				targetOffset = dragStartOffset + dragY;
				// Past either end, the drag moves at half speed to give a rubber-band feel.
				if (StageSelect.targetOffset < 0
						|| StageSelect.targetOffset > StageSelect.maxScroll) {
					StageSelect.targetOffset = dragStartOffset
							+ (dragY / 2);
				}
				StageSelect.scrollOffset = StageSelect.targetOffset;
			}

			if (MainGame.pointerReleased
					&& MainGame.hitTest(
							StageSelect.viewX, StageSelect.viewY,
							ListScroller.getInstance().width,
							StageSelect.viewHeight)) {
				int framesSinceSample = (int) (frameCounter - dragStartFrame);
				int swipeDistance;
				// Fling only for a quick swipe: over 40 pixels within 10 frames of the last
				// sampled point, and while inside the range. The speed is pixels per frame times
				// 10.
				if (MathUtil.abs((swipeDistance = (dragStartY - MainGame.touchY))) > 40
						&& framesSinceSample < 10 && StageSelect.targetOffset > 0
						&& StageSelect.targetOffset < StageSelect.maxScroll) {
					flingSpeed = (swipeDistance / framesSinceSample) * 10;
				}
				dragStartFrame = -1;


				if (Math.abs(dragY) < 20 * Screen.scale) {
					
					if (dragDuration <= 10L) {
						snapping = false;
					}

					// Tap handling when expanded. A tap on a sub-entry starts it. A tap above
					// collapses and selects that row. A tap below the sub-entries maps back to a
					// row index by subtracting the expanded block length minus 1.
					if (!snapping) {
						int tappedRow = (targetOffset + MainGame.touchY - viewY) / GameScreen.rowHeight;
						if (expanded) {
							if ((tappedRow - selectedRow) > 0 && (tappedRow - selectedRow) < (GameMidlet.serverNames[MainMenu
									.getInstance().values[4]][selectedRow].length)) {
								itemIndex = tappedRow - selectedRow;
								onCommand(this.leftItem.id);
							} else {
								if ((tappedRow - selectedRow) <= 0) {
									expanded = false;
									itemIndex = 0;
									selectedRow = tappedRow;
									scroll = true;
								} 
								if ((tappedRow - selectedRow) >= (GameMidlet.serverNames[MainMenu.getInstance().values[4]][selectedRow].length) && tappedRow < GameMidlet.serverNames[MainMenu.getInstance().values[4]][selectedRow].length - 1 + GameMidlet.serverNames[MainMenu.getInstance().values[4]].length) {
									expanded = false;
									itemIndex = 0;
									selectedRow = tappedRow - GameMidlet.serverNames[MainMenu.getInstance().values[4]][selectedRow].length + 1;
									scroll = true;
								}
							}
						} else if (tappedRow >= 0
								&& tappedRow < GameMidlet.serverNames[MainMenu
										.getInstance().values[4]].length) {
							selectedRow = tappedRow;
							onCommand(this.leftItem.id);
						}
					}
				}
			}


		}

		if (MainGame.pointerReleased) {
			dragging = false;
		}
		
		if (scroll) {
			clampScroll();
		}

		super.update();
	}

	/**
	 * Centers the selected line in the view, clamped to 0..maxScroll.
	 */
	private void clampScroll() {
		StageSelect.targetOffset =
		(selectedRow + (expanded ? itemIndex : 0))
		* GameScreen.rowHeight - (StageSelect.viewHeight / 2)
		+ GameScreen.rowHeight / 2;
		if (StageSelect.targetOffset < 0) {
			StageSelect.targetOffset = 0;
		}
		if (StageSelect.targetOffset > StageSelect.maxScroll) {
			StageSelect.targetOffset = StageSelect.maxScroll;
		}
	}

	public final void paint(final Graphics g) {
		// The backdrop of the pre-login screens (the map scene is not loaded yet).
		MainGame.clearScreen(g);

		MainGame.drawOverlay(g);
		ListScroller.getInstance().draw(g);
		g.translate(StageSelect.viewX, StageSelect.viewY);
		// The clip width is 9 narrower than the list, leaving room for the frame edge.
		g.setClip(0, 0, ListScroller.getInstance().width - 9, ListScroller.getInstance().height - (ListScroller.titleHeight + Screen.padding * 2));

		g.translate(0, -StageSelect.scrollOffset);
		if (!snapping) {
			Assets.drawSelection(g, 2 * Screen.scale,
 selectedRow * GameScreen.rowHeight + (expanded ? itemIndex * GameScreen.rowHeight : 0), ListScroller.getInstance().width - 8 - 4 * Screen.scale,
					GameScreen.rowHeight);
		}
		// rowY starts at half of the padding between the row and the icon, and then advances one
		// rowHeight per drawn line.
		int rowY = (GameScreen.rowHeight - Screen.iconSize) / 2;
		for (int i = 0; i < GameMidlet.serverNames[MainMenu.getInstance().values[4]].length; ++i) {
			MainGame.text.drawText(g, GameMidlet.serverNames[MainMenu.getInstance().values[4]][i][0],
					24 * Screen.scale, rowY, 0);
			ListScroller.iconSprite.drawFrame(5, 14 * Screen.scale, rowY + Screen.iconSize / 2, 0,
					3, g);
			rowY += GameScreen.rowHeight;
			if (expanded && selectedRow == i) {
				for (int j = 1; j < GameMidlet.serverNames[MainMenu.getInstance().values[4]][i].length; ++j) {
					MainGame.text.drawText(g, GameMidlet.serverNames[MainMenu.getInstance().values[4]][i][j],
							36 * Screen.scale, rowY, 0);
					g.drawImage(arrowImage, 24 * Screen.scale,
							rowY + Screen.iconSize / 2, 3);
					rowY += GameScreen.rowHeight;
				}
			}
		}
		super.paint(g);
	}
}
