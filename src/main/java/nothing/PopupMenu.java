package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

/**
 * Menu with two layouts. show(items, centerX, itemWidth, rowHeight) makes a horizontal strip (hasList
 * true); show(items, alignment) makes a vertical list. Scroll values are pixels along the scroll axis.
 */
public final class PopupMenu extends Screen {

	// Selected index and current scroll offset
	private int selected;
	public int scrollOffset;

// Scroll position while dragging
	public int scrollTarget;

// Fling velocity measured when a drag is released
	public int scrollVelocity;

	// Menu geometry
	public int menuX;
	public int menuY;
	public int menuW;
    public int panelW;  // extent of the menu along its scroll axis
	public int menuH;
	public int rowTop;
	private int rowHeight;

	// Whether the menu is open
	public boolean active;
	/**
	 * True only for the horizontal strip. Every close path clears it together with active.
	 */
	public boolean hasList = false;
	private Vector items;
	private int count = 0;

	public static SpriteSheet iconSheet;
	// Callback invoked when the menu closes without selection
	public static Action listener;

	public int touchY;
	public int drawY;
	public int maxScroll;
	public int translateY;
// Icon ID array for items in this menu (parallel to items vector)
    private static short[] iconIds;

	/**
	 * Scroll offset at touch-down. The drag delta is added to it.
	 */
	private int pressScroll = 0;
	private int pressX;
	private boolean dragging = false;
	/**
	 * Stored in 10 ms ticks (currentTimeMillis / 10).
	 */
	private long pressTime;
	private long frameCount;
	private long lastDragTime;

	public PopupMenu() {
		// The soft keys are set up at creation, before any show.
		onShow();
	}

	// Runs the soft-key commands of this menu
	public final void onCommand(int command) {
		// Ids 0 and 1 match the MenuItems created in onShow.
		switch (command) {
			case 0 :
				// Confirm selection and fire callback
				confirmSelection();
				break;
			case 1 :
				// Close menu and fire listener callback
				hasList = false;
				active = false;
				if (listener != null) {
					listener.run();
				}
				break;
		}
	}

	// Initialises soft-key labels for this screen
	public final void onShow() {
		if (MainGame.gameMode == 0) {
			// The left soft key is set only in gameMode 0. The vertical list later removes it in
			// other modes.
			leftItem = new MenuItem(Strings.leftLabel, 0);
		}
		rightCommand = new MenuItem(Strings.rightLabel, 1);
	}

	// Lays the items out as a horizontal strip centred on centerX
	public final void show(Vector items, int centerX, int itemWidth, int rowHeight) {
		// An empty vector leaves the previous state and does not open the menu.
		if (items.size() == 0) {
			return;
		}
		if (MainGame.gameMode > 0) {
			// Outside gameMode 0 the highlight starts hidden until a key press shows it again.
			selectionHidden = true;
		}
		this.count = items.size();

		// The strip starts one view height down, and scrollStep slides it up to 0.
		this.translateY = MainGame.viewHeight;

		this.hasList = true;
		this.active = true;
		// Example: 5 items of width 30 with padding 2 gives 150 + 4 + 4 = 158. The result is
		// capped at the screen width.
		this.menuW = this.count * itemWidth + (Screen.padding << 1) + 4;
		if (this.menuW > MainGame.screenWidth) {
			this.menuW = MainGame.screenWidth;
		}
		this.menuX = centerX - this.menuW / 2;
		this.menuH = rowHeight + (Screen.padding << 1) + 4;
		if (this.menuX < 0) {
			this.menuX = 0;
		}
		// The strip sits above the soft-key bar with a gap of twice the padding.
		this.menuY = MainGame.screenHeight - MainGame.barHeight - this.menuH - (Screen.padding << 1);
		this.rowTop = this.menuY;
		this.rowHeight = rowHeight;
		this.items = items;
		// A selection kept from an earlier show survives if it still fits, else it becomes 0. The
		// vertical list always resets to 0 instead.
		this.clampSelection();
		// Items are spaced by rowHeight along the strip. Example: 10 items of 30 is 300 against
		// 200 - 4 - 4 = 192 visible, so maxScroll is 108.
		this.maxScroll = this.count * this.rowHeight - (this.menuW - (Screen.padding << 1) - 4);
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		this.scrollTarget = 0;
		this.scrollOffset = 0;
		this.panelW = this.menuW;
		// Any listener set before show is dropped here, so it has to be set after show.
		listener = null;
		// iconIds is static and shared by every instance, so it is reset on each setup.
		iconIds = null;
	}

// Clamps the selected index to [0, count) range
    private void clampSelection() {
        // Both a negative and a too-large index become 0, and the large one does not become count
        // - 1. With count 0 the result is still 0.
        if (selected < 0) selected = 0;
        if (selected >= count) selected = 0;
    }

	// Loads left-aligned menu items with an optional icon per row
	public final void show(Vector items, short[] icons) {
		show(items, 0);
		// This must follow show(items, 0), because that call resets iconIds to null.
		iconIds = icons;
		if (icons != null) {
			// Adds room for the icon. This must come after show(items, 0), which recomputes
			// menuW.
			this.menuW += this.rowHeight;
		}
	}

	// Core setup: populates items, measures geometry, positions the menu,
	// and resets all scroll/selection state
	public final void show(Vector items, int alignment) {
		if (items.size() == 0) {
			return;
		}
		if (MainGame.gameMode > 0) {
			selectionHidden = true;
		}
		// Rows always use ScrollMenu's height here, whatever height the strip used last.
		rowHeight = ScrollMenu.rowHeight;
		iconIds = null;

		this.translateY = MainGame.viewHeight;

		this.items = items;
		this.count = this.items.size();

		this.menuH = 0;
		this.menuW = 0;
		for (int i = 0; i < this.count; i++) {
			MenuItem item;
			int rowWidth;
			// Row width is label width + 20. The widest row sets menuW, which is then held within
			// [screenWidth/3, screenWidth-4].
			if ((rowWidth = MainGame.menuFont.stringWidth((item = (MenuItem) this.items.elementAt(i)).label) + 20) > this.menuW) {
				this.menuW = rowWidth;
			}
			this.menuH += rowHeight;
		}
		if (this.menuW < MainGame.screenWidth / 3) {
			this.menuW = MainGame.screenWidth / 3;
		}
		if (this.menuW > MainGame.screenWidth - 4) {
			this.menuW = MainGame.screenWidth - 4;
		}
		this.menuH += 4;
		// 0 is left (x 2, or 4 outside gameMode 0), 1 is right with a 2 px margin, any other value
		// centres.
		if (alignment == 0) {
			this.menuX = 2 * (MainGame.gameMode != 0?2:1);
		} else if (alignment == 1) {
			this.menuX = MainGame.screenWidth - this.menuW - 2;
		} else {
			this.menuX = (MainGame.screenWidth >> 1) - (this.menuW >> 1);
		}
		// Beyond 5 rows the height stays at 5 rows and the rest scrolls. Example: 8 rows of 20
		// gives maxScroll (8-5)*20 = 60.
		if (this.count > 5) {
			this.menuH = 5 * ScrollMenu.rowHeight + 4;
		}
		this.menuY = MainGame.viewHeight - this.menuH - Screen.padding - MainGame.barHeight;
		if (MainGame.viewHeight < 200) {
			this.menuY += 10;
		}
		// rowTop starts at the bottom of the view, and scrollStep eases it up to menuY.
		this.rowTop = MainGame.viewHeight - this.rowHeight;
		if (MainGame.gameMode > 0) {
			// Outside gameMode 0 the position ignores viewHeight and the bar, and gameMode 1 sits
			// 7 px higher.
			this.menuY = MainGame.screenHeight - this.menuH - Screen.padding - 3;
			if (MainGame.gameMode == 1) {
				this.menuY -= 7;
			}
			this.leftItem = null;
		}
		this.active = true;
		this.hasList = false;
		// Unlike the strip, the list always reopens on its first row.
		this.selected = 0;
		this.maxScroll = (this.count - 5) * this.rowHeight;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		this.scrollTarget = 0;
		this.scrollOffset = 0;
		if (MainGame.swipeEnabled) {
			MainGame.resetScroll();
		}
		listener = null;
		// In this layout the scroll axis is vertical, so its extent is menuH.
		this.panelW = this.menuH;
	}

	// Closes the menu and runs the selected item's action, or
	// passes its id to MainGame.currentScreen.onMenuChoice
	private void confirmSelection() {
		// Flags are cleared before the action runs, so an action that reopens the menu with new
		// items stays open. This relies on selected being in range.
		this.hasList = false;
		this.active = false;
		MenuItem selectedItem;
		if ((selectedItem = (MenuItem) this.items.elementAt(this.selected)).action != null) {
			selectedItem.action.run();
			return;
		}
		MainGame.currentScreen.onMenuChoice(selectedItem.id);
	}

	// Per-frame update: key navigation, touch dragging and tap selection
	public final void scrollStep() {
		// Soft keys and global touch are handled first.
		super.update();

		// This menu's own frame count times the fling. MainGame.frameCount only picks the frames
		// that take a sample.
		++this.frameCount;

        boolean moved = false;
        // Keys 2/4 move back and 8/6 move forward, wrapping at both ends. Clearing selectionHidden shows the
        // highlight again.
        if (MainGame.isKeyPressed(2) || MainGame.isKeyPressed(4)) {
            --this.selected;
			moved = true;
			if (this.selected < 0) {
                this.selected = this.count - 1;
            }
			this.selectionHidden = false;
		} else if (MainGame.isKeyPressed(8) || MainGame.isKeyPressed(6)) {
			moved = true;
			this.selected += 1;
			if (this.selected > this.count - 1) {
                this.selected = 0;
            }
			this.selectionHidden = false;
		}

		// This hit box matches the frame drawn for the vertical list. The tap is consumed.
		if (MainGame.pointerPressed && MainGame.hitTest(this.menuX - 2, this.rowTop - 7, this.menuW + 4, this.menuH + 15)) {
			MainGame.pointerPressed = false;
			// The offset at press is kept so the list follows the finger from where it started.
			this.pressScroll = this.scrollOffset;
			this.pressTime = System.currentTimeMillis() / 10L;
			this.dragging = true;
		}
		if (this.dragging) {
			int dragDelta = MainGame.dragDeltaY();
			if (this.hasList) {
                // The strip scrolls sideways, so it uses the horizontal drag instead.
                dragDelta = MainGame.dragDeltaX();
            }
			long touchDuration = System.currentTimeMillis() / 10L - this.pressTime;
			if (MainGame.pointerDown) {
				// Every third frame, the pointer and frame count are sampled. The fling speed on
				// release is measured from this sample.
				if (MainGame.frameCount % 3 == 0) {
					this.pressX = this.hasList ? MainGame.pointerX : MainGame.pointerY;
					// This records the menu's frame at the sample, and the release measures frames
					// from it.
					this.lastDragTime = this.frameCount;
				}
				// Velocity is zeroed while the pointer is held, so only a release can start a
				// fling.
				this.scrollVelocity = 0;
				// Under 20 px times scale of movement, the row under the pointer is selected. More
				// than that counts as a scroll and hides the highlight.
				if (Math.abs(dragDelta) < 20 * scale) {
					// Example: scrollTarget 0, pointer 45 px below rowTop, rowHeight 20 gives row
					// 2.
					int rowIndex = (this.scrollTarget + MainGame.pointerY - this.rowTop) / this.rowHeight;
					if (this.hasList) {
                        rowIndex = (this.scrollTarget + MainGame.pointerX - this.menuX) / this.rowHeight;
                    }
					this.selected = rowIndex;
					// An index out of range, such as one past the last row, becomes 0.
					this.clampSelection();
				}
				if (MathUtil.abs(dragDelta) >= 20 * scale) {
                    this.selectionHidden = true;
                } else if (touchDuration > 10L && touchDuration < 20L) {
                    this.selectionHidden = false;
                }
				this.scrollTarget = this.pressScroll + dragDelta;
				// Past either end only a third of the drag applies. Example: pressScroll 0 with a
				// drag of -60 gives -20.
				if (this.scrollTarget < 0 || this.scrollTarget > this.maxScroll) {
                    this.scrollTarget = this.pressScroll + dragDelta / 3;
                }
				this.scrollOffset = this.scrollTarget;
			}
			if (MainGame.pointerReleased && MainGame.hitTest(this.menuX - 2, this.rowTop - 7, this.menuW + 4, this.menuH + 15)) {
				// After a release lastDragTime is -1, so frames is large and no fling starts until
				// a new sample is taken.
				int frames = (int) (this.frameCount - this.lastDragTime);
				int distance;
				// A fling needs over 40 px since the last sample, under 10 frames, and not resting
				// at an end. Example: 60 px over 3 frames gives 20 * 10 = 200.
				if (MathUtil.abs(distance = this.pressX - (this.hasList ? MainGame.pointerX : MainGame.pointerY)) > 40 && frames < 10 && this.scrollTarget > 0 && this.scrollTarget < this.maxScroll) {
                    this.scrollVelocity = distance / frames * 10;
                }
				// -1 marks that no sample is pending.
				this.lastDragTime = -1L;
				if (Math.abs(dragDelta) < 20 * scale) {
					// A tap under 100 ms always selects; a longer one selects only if the
					// highlight is still shown.
					if (touchDuration <= 10L) {
                        this.selectionHidden = false;
                    }
					if (!this.selectionHidden) {
						int touchSelect = (this.scrollTarget + MainGame.pointerY - this.rowTop) / this.rowHeight;
						if (this.hasList) {
							touchSelect = (this.scrollTarget + MainGame.pointerX - this.menuX) / this.rowHeight;
						}
						this.selected = touchSelect;
						this.clampSelection();
						this.confirmSelection();
					}
				}
				this.dragging = false;
				// The release is consumed here, so the close check below does not also close the
				// menu.
				MainGame.pointerReleased = false;
			}
		}

		// A release outside a drag closes the menu
		if (MainGame.pointerReleased) {
			// A release with no drag from inside the menu closes it and runs the listener.
			if (!this.dragging) {
				this.hasList = false;
				this.active = false;
				if (listener != null) {
					listener.run();
				}
			}
			this.dragging = false;
			MainGame.pointerReleased = false;
		}
		if (moved) {
			// Centres the selected row in the scroll-axis extent panelW. Example: row 4, rowHeight
			// 30, panelW 200 gives 120 - 100 + 15 = 35, held within [0, maxScroll].
			this.scrollTarget = this.selected * this.rowHeight - this.panelW / 2 + this.rowHeight / 2;

			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			} else if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
		}
		// The menu slides in: the strip from below (translateY to 0), the list up to menuY.
		if (this.translateY > 0) {
			// Each frame removes half the remaining distance plus 1, so it always reaches 0.
			// Example: 320 goes to 159, then 79, then 39.
			this.translateY -= this.translateY / 2 + 1;
			if (this.translateY < 0) {
				this.translateY = 0;
			}
		}
		// Only the vertical list eases rowTop; the strip keeps rowTop at menuY from show.
		if (!this.hasList && this.rowTop > this.menuY) {
			this.rowTop -= (this.rowTop - this.menuY) / 2 + 1;
			if (this.rowTop < this.menuY) {
				this.rowTop = this.menuY;
			}
		}
		// Outside a drag the list coasts by the fling speed, settles within the ends and eases
		// towards the target.
		if (!this.dragging || !MainGame.pointerDown) {
			if (this.scrollVelocity != 0) {
				// Example: velocity 200 moves 20 px, then drops to 160. It stops once under 10.
				this.scrollTarget += this.scrollVelocity / 10;
				this.scrollVelocity -= this.scrollVelocity / 5;
				if (MathUtil.abs(this.scrollVelocity) < 10) {
					this.scrollVelocity = 0;
				}
			}
			if (this.scrollTarget > this.maxScroll) {
				this.scrollTarget = this.maxScroll;
			} else if (this.scrollTarget < 0) {
				this.scrollTarget = 0;
			}
			int step = (this.scrollTarget - this.scrollOffset) / 2;
			// The gap halves each frame. When the half rounds to 0, the last pixel is taken at
			// once so the offset lands on the target.
			this.scrollOffset += step != 0 ? step : this.scrollTarget - this.scrollOffset;
		}
	}

	// Renders either the horizontal strip (hasList) or the vertical list
	public final void paintList(Graphics g) {
		// The slide-in offset is applied here. The list branch resets the translation, so only the
		// strip shows it.
		g.translate(0, this.translateY);
		if (this.hasList) {
			MainGame.resetClip(g);
			ListScroller.drawFrame(g, this.menuX, this.menuY, this.menuW, this.menuH);
			g.translate(this.menuX + Screen.padding + 2, this.menuY + Screen.padding + 2);
			// The clip is one row high and as wide as the strip's inner area, so items scrolled
			// past the ends are cut off.
			g.setClip(0, 0, this.menuW - (Screen.padding << 1) - 4, this.rowHeight);
			g.translate(-this.scrollOffset, 0);

			int startItem;
			// Only visible items are drawn. The + 2 covers the partial items at both edges.
			if ((startItem = this.scrollOffset / this.rowHeight) < 0) {
                startItem = 0;
            }
			int endItem;
			// Example: menuW 200 and rowHeight 30 give 6 + 2 = 8 items from startItem, capped at
			// count.
			if ((endItem = startItem + this.menuW / this.rowHeight + 2) > this.count) {
                endItem = this.count;
            }
			if (!this.selectionHidden) {
                // The highlight frame uses the same cell positions as the items, so it scrolls
                // with them.
                ListScroller.drawFrame(g, this.selected * this.rowHeight, 0, this.rowHeight, this.rowHeight);
            }
			for (int i = startItem; i < endItem; i++) {
                ((MenuItem)this.items.elementAt(i)).paint(g, i * this.rowHeight + this.rowHeight / 2, this.rowHeight / 2);
			}

			// The label is drawn only when selected is a valid index into items.
			if (this.selected >= 0 && this.selected < this.items.size()) {
				MenuItem item = (MenuItem) this.items.elementAt(this.selected);
				// The clip is widened so the selected label can be drawn above the strip.
				g.setClip(this.scrollOffset - 50, -100, this.scrollOffset + MainGame.screenWidth + 100, this.menuH + 200);
				// The label is centred on the selected cell, matching where its item is painted.
				int labelX = this.selected * this.rowHeight + this.rowHeight / 2;
				// Keep the selected label on screen when the strip is wider than the screen
				if (this.count * this.rowHeight + (Screen.padding << 1) + 10 > MainGame.screenWidth) {
					int halfWidth = MainGame.textFont.stringWidth(item.label) / 2;
					if (labelX - halfWidth < this.scrollOffset) {
						labelX = this.scrollOffset + halfWidth;
					} else if (labelX + halfWidth > MainGame.screenWidth + this.scrollOffset - 15) {
						labelX = MainGame.screenWidth + this.scrollOffset - halfWidth - 15;
					}
				}
				// A negative y places the label above the strip's top edge.
				MainGame.textFont.drawText(g, item.label, labelX, -Screen.lineSpacing - Screen.padding - 6, 2);
            }
			MainGame.resetClip(g);
		} else if (this.count != 0) {
			// Resets the translation to the origin, because the vertical list uses absolute
			// coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			MainGame.resetClip(g);
			ListScroller.drawFrame(g, this.menuX - 2, this.rowTop - 7, this.menuW + 4, this.menuH + 15);
			g.setClip(this.menuX, this.rowTop, this.menuW, this.menuH);
			// The extra offsets inset the rows inside the frame drawn above.
			g.translate(this.menuX + 3, this.rowTop + 1);
			g.translate(0, -this.scrollOffset);
			// Centres text in a row. Example: rowHeight 20 with fontHeight 12 gives 4.
			int textTop = (this.rowHeight - Screen.fontHeight) / 2;
			for (int i = 0; i < this.count; i++) {
				g.setColor(0);
				if (!this.selectionHidden && i == this.selected) {
                    // The highlight is 6 px narrower than menuW, matching the 3 px inset on each
                    // side.
                    Assets.fillRect(g, 0, i * this.rowHeight, this.menuW - 6, this.rowHeight);
                }
				short iconWidth = 0;
				// An icon is drawn only when the index lies within iconIds, the id is not -1, and
				// the effect exists. The text then shifts right by the icon width.
				if (iconIds != null && i < iconIds.length && iconIds[i] != -1 && Effects.getSpriteImage(iconIds[i]) != null) {
                    iconWidth = Effects.getSpriteImage(iconIds[i]).width;
                    // The icon is drawn at x 3 within the row, and the label then starts iconWidth
                    // + 5 in.
                    Effects.drawEffect(g, iconIds[i], 3, i * this.rowHeight + textTop + 1, 0);
                }
				Assets.drawString(g, ((MenuItem)this.items.elementAt(i)).label, iconWidth + 5, i * this.rowHeight + textTop, 0);
			}
		}
		// Soft keys are drawn last so they sit on top.
		super.paint(g);
	}
}
