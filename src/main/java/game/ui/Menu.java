/*
 * Builds data-driven menu screens and draws the animated scenery behind them. loadTable reads a
 * resource once into one byte record per screen id; showScreen decodes that record into a layout
 * mode, title, soft-key commands and Item objects, applies per-screen changes, and calls
 * layoutItems to fix the list rectangle, item offsets and initial focus. Key, pointer and drag
 * handlers move focusIndex and scrollTarget, updateScroll eases scrollPos toward the target each
 * frame, and paintMenu, paintItems and paintSoftKeys draw from that shared state, writing each
 * item's rectangle into static fields before its paint call. Static helpers draw a layered
 * backdrop with arcing particles and run an optional more-games panel; loadTable must have run
 * before showScreen is given a screen id.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.HG;

public class Menu
{

	/**
	 * screenType indexes commandTable and selects per-screen behaviour in showScreen and
	 * paintMenu; layoutMode holds the first byte of the screen's record and is compared against
	 * the LAYOUT_ constants.
	 */
	public int screenType, layoutMode;
	/**
	 * The option passed to showScreen, kept only so it can be saved in and restored from the
	 * history stack.
	 */
	public int variant;
	/**
	 * Saved with each history snapshot and put back by goBack.
	 */
	private Object savedState;
	private String title;
	/**
	 * Cached title layout from SpriteDraw.layoutText; cleared by setTitle and relayout and rebuilt
	 * lazily by paintMenu.
	 */
	private int[] wrappedLines;
	public boolean autoLayout;
	/**
	 * Sum of all item heights, recomputed by recomputeOffsets; the scroll range depends on it.
	 */
	private int contentHeight; 
	public int contentTop;
	/**
	 * Left inset of the list; listLeft is this plus 2.
	 */
	private int itemPadding; 
	private int bottomBarHeight;
	/**
	 * Used as the right inset of the list (listRight = screenWidth - titleHeight - 2), not as a
	 * title height.
	 */
	private int titleHeight;
	public int listTop;
	public int listLeft;
	public int listBottom;
	public int listRight;
	public int listWidth;
	public int listHeight;
	/**
	 * True while the eased scroll has not reached its target; paintText draws plain text instead
	 * of the cached highlight while it is set.
	 */
	private boolean moving;
	private boolean canScrollDown;
	private boolean canScrollUp;
	/**
	 * leftCommand and rightCommand are soft-key icon frames; a key code of -1 means that soft key
	 * has no command, and the params travel with the code to HG.handleCommand.
	 */
	private int leftCommand;
	private int leftKeyCode;
	private int leftKeyParam;
	private int rightCommand;
	private int rightKeyCode;
	private int rightKeyParam;
	private int fireKeyCode;
	private int fireKeyParam;
	private boolean focused; /* Flag indicating any item is currently focused */
	private int focusIndex; /* Index of the currently focused item */
	private int scrollTarget;/* Scroll position we're smoothly scrolling towards */
	private int scrollVelocity; /* Current pointer-drag scroll speed */
	/**
	 * scrollPos is the content y that appears at the vertical middle of the list, not at its top.
	 */
	public int scrollPos; /* Current scroll position (pixels from top) */
	public int itemCount; /* Number of items in the menu */
	public Item[] items; /* The menu items array */
	/**
	 * Has itemCount + 1 entries; the last holds the total height, so itemOffsets[i + 1] is the
	 * bottom of item i.
	 */
	private int[] itemOffsets; /* Cumulative pixel y-offset of each item */
	private boolean laidOut; /* Set true after layoutItems() completes */
    /**
     * Stack of Object[4] snapshots {screen, variant, focusIndex, savedState}, created on the first
     * push.
     */
    private Stack history = null;
	/**
	 * Rectangle of the item currently being painted, set by paintItems just before each item's
	 * paint call and read by paintText and paintWrappedLines.
	 */
	public static int itemX;
	public static int itemY;
	public static int itemCenterY;
	public static int itemWidth;
	public static int itemHeight;
	/**
	 * One record per screen id, in resource order: layout byte, item count, then per item a type
	 * byte, a field-count byte and its int fields.
	 */
	private static byte[][] commandTable;
	/**
	 * Shared layout of the one highlighted text; dirty set to true means the cache is valid, and
	 * every focus or scroll change sets it to false to force a rebuild on the next paint.
	 */
	private static int[] textCache;
	private static boolean dirty;
	/**
	 * Top of the backdrop's upper layer, left by paintBackdrop for paintEffects, so the backdrop
	 * must be painted first in a frame.
	 */
	private static int effectBaseY;
	/*
	 * Per slot: [0] sprite id, [1] start y, [2] x, [3] y, [4] x speed,
	 * [5] spawn time, [6] apex time, [7] landing time, [8] airborne flag.
	 */
	private static int[][] effectSlots = new int[10][9];
	/**
	 * Horizontal sway of the three wave layers, recomputed each paintBackdrop call.
	 */
	private static int farOffset, midOffset, nearOffset;
	/**
	 * baseline is where falling particles count as landed; groundY is one image-10 height higher
	 * and is where they launch. Both, and centerX, are set in showScreen.
	 */
	private static int baseline;
	private static int centerX;
	private static int groundY;
	/**
	 * Flips on every spawn so consecutive particles head to alternate halves of the screen.
	 */
	private static boolean spawnLeft = true;
	/**
	 * Tick count before which no new particle is spawned.
	 */
	private static int nextSpawnTime = 0;
	private static bg moreGames;
	/**
	 * Set by handleMoreGamesKey when the panel is opened and cleared when it is left through key 1
	 * or the right soft key.
	 */
	private static boolean moreGamesPending;


	/**
	 * Runs only while commandTable is null, so later calls do nothing even if an earlier read
	 * stopped partway.
	 */
	public static void loadTable() {
		if (commandTable == null) {
			DataInputStream in = null;
			try {
				in = new DataInputStream(SpriteDraw.openResource("/mt"));
				// The record count is a signed byte, so the resource can hold at most 127 screens.
				byte recordCount = in.readByte();
				commandTable = new byte[recordCount][];
				for (int r = 0; r < recordCount; r++) {
					// The first byte of each record is read back by showScreen as the layout mode.
					byte commandId = in.readByte();
					byte itemCount = in.readByte();
					ByteArrayOutputStream rec = new ByteArrayOutputStream();
					rec.write(commandId);
					rec.write(itemCount);
					for (int j = 1; j <= itemCount; j++) {
						// Each item stores its field count before its type; the copy writes the
						// type first, then the count, matching the order readItems expects.
						byte fieldCount = in.readByte();
						rec.write(in.read());
						rec.write(fieldCount);
						// Fields from 3 up to fieldCount - 1 are 4-byte values, so an item with
						// fieldCount 6 carries three ints, as a type-101 entry needs.
						for (int f = 3; f < fieldCount; f++) {
							rec.write(in.read());
							rec.write(in.read());
							rec.write(in.read());
							rec.write(in.read());
						}
					}
					commandTable[r] = rec.toByteArray();
				}
			} catch (Throwable t) { t.printStackTrace(); }
			// Closing has its own try so a failed close is ignored once reading has finished.
			try {
				in.close();
			} catch (Throwable t2) { }
		}
	}

	/**
	 * Builds an empty menu with default per-screen state and no screen loaded.
	 */
	public Menu() {
		screenType = -1;
		layoutMode = -1;
		variant = -1;
		savedState = null;
		title = null;
		wrappedLines = null;
		autoLayout = true;
        resetState();
	}

	/**
	 * Loads screenId straight away without pushing anything onto history.
	 */
	public Menu(int screenId) {
		screenType = -1;
		layoutMode = -1;
		variant = -1;
		savedState = null;
		title = null;
		wrappedLines = null;
		autoLayout = true;
        showScreen(screenId, -1, false);
	}

	/**
	 * Clears everything tied to one screen; screenType, variant, savedState and history survive,
	 * and items restarts with room for 8.
	 */
	private void resetState() {
		setTitle(null);
		contentTop = 0;
		itemPadding = 0;
		titleHeight = 0;
		bottomBarHeight = 0;
		listWidth = 0;
		listHeight = 0;
		canScrollDown = false;
		canScrollUp = false;
		leftCommand = 0;
		leftKeyCode = -1;
		rightCommand = 0;
		rightKeyCode = -1;
		fireKeyCode = -1;
		leftKeyParam = -1;
		rightKeyParam = -1;
		fireKeyParam = -1;
		focusIndex = -1;
		scrollTarget = 0;
		scrollPos = 0;

		layoutMode = 1;
		autoLayout = true;
		laidOut = false;
		itemCount = 0;
        
		itemOffsets = null;
		items = new Item[8];
		// Invalidates the shared highlight layout so the new screen's text is laid out afresh.
		dirty = false;
	}

	/**
	 * Does nothing until laidOut is cleared by resetState or relayout.
	 */
	public void layoutItems() {
		if (laidOut) {
			return;
		}
		// One extra slot holds the total content height.
		itemOffsets = new int[itemCount + 1];
		contentHeight = 0;
		contentTop = 7;
		// The bottom bar is 110% of the taller soft-key tile, e.g. a 30 px tile gives 33 px.
		bottomBarHeight = Math.max(SpriteDraw.imageHeight(242),
				SpriteDraw.imageHeight(244)) * 11 / 10;
		int fontH = SpriteDraw.imageHeight(0);
		switch (layoutMode) {
			case LAYOUT_BOX:
				titleHeight = 20;
				itemPadding = 20;
				// Box layout keeps a quarter of the screen clear above and below, e.g. 80 px each
				// on a 320 px screen.
				contentTop = bottomBarHeight = SpriteDraw.screenHeight / 4;
				autoLayout = false;
				break;
			case LAYOUT_TITLE:
				// Side margins are 1.5 times the width of image 260, e.g. 20 px gives 30 px on
				// each side.
				itemPadding = titleHeight = SpriteDraw.imageWidth(260) * 15 / 10;
				if (title != null) {
					contentTop += SpriteDraw.fontHeight(0) + 2;
				}
				contentTop += 7;
				break;
			case LAYOUT_WIDE:
				if (title != null) {
					contentTop += SpriteDraw.fontHeight(0) + 2;
				}
				itemPadding = titleHeight = SpriteDraw.imageWidth(260) * 15 / 10;
				contentTop += fontH + 5;
				break;
			// Other modes use 5 px sides; on a 240x320 screen with a 20 px font, no title and a 33
			// px bar this gives contentTop 29, listTop 33, listLeft 7, listRight 233, listBottom
			// 287, listWidth 226 and listHeight 254.
			default:
				titleHeight = 5;
				itemPadding = 5;
				if (title != null) {
					contentTop += SpriteDraw.fontHeight(0) + 2;
				}
				contentTop += fontH + 2;
				break;
		}
		listTop = contentTop + 4;
		listLeft = itemPadding + 2;
		listRight = SpriteDraw.screenWidth - titleHeight - 2;
		listBottom = SpriteDraw.screenHeight - bottomBarHeight;
		listWidth = listRight - listLeft;
		listHeight = listBottom - listTop;
		for (int i = 0; i < itemCount; i++) {
			// Each item gets its owning menu before its layout call.
			items[i].menu = this;
			items[i].layout();
		}
		recomputeOffsets();
		// The down arrow is shown only when the items overflow the list.
		if (contentHeight > listHeight) {
			canScrollDown = true;
			canScrollUp = false;
		}
		switch (layoutMode) {
		case LAYOUT_BOX:
			stretchSpacing(2);
			break;
		default:
			break;
		}
		switch (screenType) {
		case SCREEN_SPECIAL:
			stretchSpacing(2);
			break;
		default:
			break;
		}
		// Must be set before focusing, because focusItem only stores the index and returns early
		// while laidOut is false.
		laidOut = true;
		// Input mode 1 focuses the first focusable item if none is chosen; mode 2 clears focus
		// entirely.
		switch (HG.getInputMode()) {
			case 1: {
				if (focusIndex == -1) {
					focusItem(findFocusIndex(), LINK_NONE);
				}
				break;
			}
			case 2: {
				focusItem(-1, LINK_NONE);
				unfocusItem();
				break;
			}
		}
		// The initial position is snapped to the clamped target so the screen does not ease in.
		clampScroll(scrollTarget);
		scrollPos = scrollTarget;
	}

	/**
	 * Reruns layout after item sizes change while keeping focus and scroll.
	 */
	public final void relayout() {
		boolean reopen = focused;
		int oldFocus = focusIndex;
		int oldScroll = scrollPos;
		laidOut = false;
		layoutItems();
        
		// A focused item is focused again through focusItem so its height and offsets are rebuilt;
		// otherwise the old index is put back without focusing.
		if (reopen) {
			focusItem(oldFocus, LINK_NONE);
		} else {
			focused = reopen;
			focusIndex = oldFocus;
		}
		// Only scrollPos is restored, so updateScroll eases from the old position to the target
		// clamped by the new layout.
		scrollPos = oldScroll;
		wrappedLines = null;
	}

	/* Shrinks the list area to its content and centers it vertically */
	private void stretchSpacing(int delta) {
		// Applied only when at least 3 px would be spare; e.g. listHeight 254 and contentHeight
		// 150 leave 101 px, so listHeight becomes 153 and listTop moves down and listBottom up by
		// 50.
		if (contentHeight + 3 < listHeight) {
			int space = listHeight - contentHeight - 3;
			listHeight -= space;
			space /= 2;
			listTop += space;
			contentTop += space;
			listBottom -= space;
			bottomBarHeight -= space;
		}
	}
    
	/**
	 * Opens the main menu without recording history.
	 */
	public final void openDefault() {
		showScreen(SCREEN_MENU, -1, false);
	}

	/**
	 * Opens a screen and pushes the current one so goBack or the right soft key can return.
	 */
	public final void openWithBack(int screen, int option) {
		showScreen(screen, option, true);
	}

	/**
	 * Any exception while decoding or setting up the screen ends the method quietly, before
	 * layoutItems runs.
	 */
	public final void showScreen(int screen, int option, boolean pushHistory) {
		try {
            final int oldScreen = this.screenType;
			
			// Nothing is pushed while no screen has been shown yet.
			if (pushHistory && oldScreen != -1) {
                if (history == null) {
                    history = new Stack();
                }
                
                // The element order here must match what goBack and hasMainMenu read back.
                history.push(new Object[] { 
                        new Integer(this.screenType), 
                        new Integer(this.variant), 
                        new Integer(this.focusIndex), 
                        this.savedState });
			}
			resetState();
			this.screenType = screen;
			this.variant = option;
			// Screen -1 skips decoding and leaves an empty menu.
			if (screen != -1 && commandTable[screen] != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(commandTable[screen]));
				layoutMode = in.readByte();
				readItems(this, in);
			}
            
            if (moreGames != null) {
            	final bg promo = moreGames;
            	// The promo entry is added only when initMoreGames found a link or a game list.
            	if (promo.pendingIndex != -1 && (promo.description != null || promo.gameCount != 0)) {
            		switch (this.screenType) {
            		case SCREEN_MENU: {
            			int slot;
            			// Placed at index 2 when the menu already has items, otherwise at index 0.
            			if ((slot = this.itemCount) > 0) {
            				slot = 2;
            			}
            			if (promo.pendingIndex == 0) {
            				// Command 0x6001 is used when pendingIndex is 0, the single-link case
            				// from initMoreGames; any other ready state uses 0x6002.
            				this.insertItem(new MenuItem(promo.label, 0x6001), slot);
            				break;
            			}
            			this.insertItem(new MenuItem(promo.label, 0x6002), slot);
            			break;
            		}
            		default:
            			break;
            		}
            	}
            }

			// Particle geometry is recomputed on every screen change because paintEffects depends
			// on it.
			baseline = SpriteDraw.screenHeight - SpriteDraw.imageHeight(8);
			centerX = SpriteDraw.screenWidth / 2;
			groundY = SpriteDraw.screenHeight - SpriteDraw.imageHeight(8) - SpriteDraw.imageHeight(10);
			
			switch (screen) {
			case SCREEN_ABOUT:
				this.insertItem(new TextLabel(new StringBuffer().append("(c) ")
						.append("09-12-2010 11:11:41".substring(6, 10)).toString()), 0);
				// The application version from the MIDlet properties is inserted at index 6.
				this.insertItem(new TextLabel(((MIDlet) HG.instance).getAppProperty("MIDlet-Version")), 6);
				break;
			
			case SCREEN_MENU:
				if (SpriteDraw.getMode() != 0) {
					SpriteDraw.setMode(1);
				}
				// While a game is running, a spinner in the first slot gets text 117 and values
				// (3, -100).
				if (Options.isGameInProgress()) {
					ChoiceItem spinner = null;
					if (items[0] instanceof ChoiceItem) {
						spinner = (ChoiceItem) items[0];
                        spinner.setText(SpriteDraw.getText(117));
                        spinner.setValues(3, -100);
					}
				}

				Navigator.attach(this);
				break;
			case SCREEN_OPTIONS:
				// Item 3 is removed when no game is in progress.
				if (!Options.isGameInProgress()) {
					this.removeItem(3);
				}
				break;
			
			case SCREEN_SAVE:
				HG.backupSave();
				break;
			}
			// Runs last so inserted and removed items are included in the offsets.
			layoutItems();
		} catch (Exception ex) { }
	}

	/**
	 * Restores the newest snapshot, or hands control to HG.popScene when history is empty.
	 */
	public final void goBack() {
		if (history != null && history.size() > 0) {
            final Object[] obj = (Object[]) history.pop();
            
			showScreen(((Integer)obj[0]).intValue(), ((Integer)obj[1]).intValue(), false);
			// Called after showScreen has laid out the screen, so the saved index is clamped to
			// the focusable range.
			focusItem(((Integer)obj[2]).intValue(), LINK_NONE);
			savedState = obj[3];
			if (HG.getInputMode() == 2) {
				unfocusItem();
			}
			// Snaps to the new target so the restored screen does not animate.
			scrollPos = scrollTarget;
			return;
		}
		HG.popScene();
	}
	
	private boolean hasHistory() {
		if (this.history != null && this.history.size() > 0) {
			return true;
		}
		return false;
	}

	public final void clearHistory() {
		if (this.history != null) {
			this.history.removeAllElements();
		}
	}

	/**
	 * Changing the title drops the cached wrapped lines.
	 */
	private void setTitle(String text) {
		title = SpriteDraw.prepareText(text);
		wrappedLines = null;
	}

	/**
	 * Grows the array four slots at a time; offsets need a relayout before they include the new
	 * item.
	 */
	public final void addItem(Item item) {
		if (itemCount >= items.length) {
			Item[] newItems = new Item[items.length + 4];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		items[itemCount] = item;
		itemCount++;
	}

	/**
	 * Shifts items from slot onward up by one, e.g. [A,B,C] with X at 1 becomes [A,X,B,C]; slot
	 * must not exceed itemCount.
	 */
	public final void insertItem(Item item, int slot) {
		if (itemCount >= items.length) {
			Item[] newItems = new Item[items.length + 4];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		int i = itemCount++;
		while (i > slot) {
			items[i] = items[--i];
		}
		items[slot] = item;
	}

	/**
	 * Shifts later items down over slot, e.g. [A,B,C,D] minus 1 gives [A,C,D]; the old last
	 * reference stays in the array past itemCount.
	 */
	private void removeItem(int slot) {
		for (itemCount--; slot < itemCount; items[slot] = items[++slot]) {
		}
	}

	public final Item getItem(int index) {
		return items[index];
	}

	/**
	 * Returns null whenever focus is cleared, even if focusIndex still holds a value.
	 */
	public final Item getSelectedItem() {
		if (focused && focusIndex >= 0 && focusIndex < items.length) {
			return items[focusIndex];
		}
		return null;
	}

	private int getSelectedIndex() {
		if (focused) {
			return focusIndex;
		}
		return -1;
	}

	/**
	 * Items taller than a third of the list are treated as focusable so they can be stepped
	 * through and scrolled.
	 */
	private boolean isItemFocusable(int i) {
        if (items[i].focusable || items[i].height > listHeight / 3) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first item that is focusable or at which the running height first exceeds a
	 * third of the list, e.g. listHeight 240 and three 30 px plain items gives 2; with neither, 0.
	 */
	private int findFocusIndex() {
        int sum = 0;
		for (int i = 0; i < itemCount; i++) {
            sum += items[i].height;
            if (isItemFocusable(i) || sum > listHeight / 3) {
                return i;
            }
        }
		return 0;
	}

    /**
     * Converts the item's offset to list-relative y and tests overlap with 0..listHeight.
     */
    private boolean isItemVisible(int index) {
        if (index < 0 || index >= itemCount) {
            return false;
        }
        
        // E.g. offset 300, listHeight 200 and scrollPos 350 give y 50, which is visible.
        final int y = itemOffsets[index] + listHeight / 2 - scrollPos;
        
        if (y + items[index].height > 0 && y < listHeight) {
            return true;
        }
        return false;
    }
        
	/**
	 * Indices outside 0..itemCount-1 other than -1 are ignored; -1 clears the focused item while
	 * still marking focus as set.
	 */
	private void focusItem(int index, int direction) {
		if (itemCount > 0 && index < itemCount) {
			int firstFocusable = findFocusIndex();
            
			int sum = 0;
            // The last allowed index is found from the bottom, mirroring findFocusIndex, so focus
            // cannot sit in the unfocusable lead-in at either end.
            int lastFocusable = itemCount - 1;
            
            for (int i = itemCount - 1; i >= 0; i--) {
                sum += items[i].height;
                if (isItemFocusable(i) || sum > listHeight / 3) {
                    lastFocusable = i;
                    break;
                }
            }
			if (index != -1) {
				if (index < firstFocusable) {
					index = firstFocusable;
				}
				if (index >= lastFocusable) {
					index = lastFocusable;
				}
			}
			if (!laidOut) {
				focusIndex = index;
				return;
			}

			final Item oldItem = focusIndex != -1 ? items[focusIndex] : null;
			final Item newItem = index != -1 ? items[index] : null;
			int previousIndex = focusIndex;
			focusIndex = index;
			// Item heights can change with focus, so both the old and new items are laid out again
			// and offsets rebuilt.
			if (previousIndex != index || !focused) {
				focused = true;
				if (oldItem != null) {
					oldItem.layout();
				}
				if (newItem != null) {
					newItem.layout();
				}
				recomputeOffsets();
			}
			if (newItem != null) {
                // A focusable item is centred in the list.
                if (newItem.focusable) {
                    clampScroll(itemOffsets[index] + newItem.height / 2);
                } else if (oldItem != null && oldItem.focusable) {
                    // A plain item reached from a focusable one is aligned with its top at the
                    // list centre.
                    clampScroll(itemOffsets[index]);
                    // Direction 2 equals KEY_CODE_UP, so moving up into a tall item from the one
                    // below aims at its bottom instead.
                    if (previousIndex == index + 1 && direction == LINK_RIGHT_DOWN) {
                        clampScroll(scrollTarget + newItem.height);
                    }
                }
			}
			// Forces the highlighted text to be laid out again at the new position.
			dirty = false;
		}
	}

	/**
	 * Keeps focusIndex so focusNearest can return to the same item.
	 */
	private void unfocusItem() {
		Item selected;
		if ((selected = getSelectedItem()) != null) {
			selected.layout();
			recomputeOffsets();
		}
		focused = false;
	}

	/**
	 * Tries the last focused item, then the first focusable one if visible, then the last item
	 * spanning the content y at the list's middle, then item 0.
	 */
	private void focusNearest() {
        if (focusIndex != -1 && isItemVisible(focusIndex)) {
            focusItem(focusIndex, LINK_NONE);
            return;
        }
        
        final int focusIdx = findFocusIndex();
        if (isItemVisible(focusIdx)) {
            focusItem(focusIdx, LINK_NONE);
            return;
        }
        
		int i = itemCount;
        
		while (--i >= 0) {
            final int itemTop = itemOffsets[i];
            final int itemBottom = itemTop + items[i].height;
			if (itemTop <= scrollPos && itemBottom >= scrollPos) {
                focusItem(i, LINK_NONE);
                return;
            }
        }
        
		focusItem(0, LINK_NONE);
	}

	/**
	 * Out-of-range indices, including -1, return false without activating anything.
	 */
	private boolean activateItem(int index) {
		if (index >= 0 && index < itemCount) {
			return items[index].activate();
		}
		return false;
	}

	/**
	 * Keeps the target between listHeight/2 and contentHeight - listHeight/2, e.g. 100 to 500 for
	 * listHeight 200 and contentHeight 600; when content is shorter than half the list, the lower
	 * bound is applied last and wins.
	 */
	private void clampScroll(int target) {
		scrollTarget = target;
		if (scrollTarget > contentHeight - listHeight / 2) {
			scrollTarget = contentHeight - listHeight / 2;
		}
		if (scrollTarget < listHeight / 2) {
			scrollTarget = listHeight / 2;
		}
	}

	/**
	 * Advances smooth-scroll interpolation one frame towards scrollTarget, or
	 * applies pending drag velocity, updating canScrollUp/canScrollDown flags.
	 */
	public final void updateScroll() {
		// A drag velocity takes priority over easing.
		if (scrollVelocity != 0) {
			scrollPos += scrollVelocity;
			// Velocity decays to 80% per frame, e.g. 20, 16, 12, 9, 7 down to 1 and then 0.
			scrollVelocity = (scrollVelocity << 3) / 10;
			if (scrollPos > contentHeight - listHeight / 2) {
				scrollPos = contentHeight - listHeight / 2;
				scrollVelocity = 0;
			}
			if (scrollPos < listHeight / 2) {
				scrollPos = listHeight / 2;
				scrollVelocity = 0;
			}
			// A moving drag drops focus so no item stays highlighted mid-fling.
			if (focused && scrollVelocity != 0) {
				unfocusItem();
			}
			// The target follows the flung position so easing does not pull it back afterwards.
			scrollTarget = scrollPos;
			dirty = false;
		} else {
			int diff = scrollPos - scrollTarget;
			// Differences of 1 are closed directly because halving them would leave them at 0.
			if (diff == 1) {
				scrollPos--;
			}
			if (diff == -1) {
				scrollPos++;
			}
			// Halves the remaining gap each frame, e.g. 0 toward 100 goes 50, 75, 87, 93, 96, 98,
			// 99, 100.
			scrollPos += (scrollTarget - scrollPos) / 2;
			moving = scrollPos != scrollTarget;
			if (moving) {
				dirty = false;
			}
		}
		canScrollUp = true;
		canScrollDown = true;
		if (scrollPos <= listHeight / 2) {
			canScrollUp = false;
		}
		// The down arrow is also hidden when everything fits in the list.
		if (scrollPos >= contentHeight - listHeight / 2 || listHeight > contentHeight) {
			canScrollDown = false;
		}
	}

	/**
	 * itemOffsets must already hold itemCount + 1 entries, as layoutItems allocates; a null item
	 * takes no space.
	 */
	private void recomputeOffsets() {
		contentHeight = 0;

		for (int i = 0; i < itemCount; i++) {
            final Item item;
			if ((item = items[i]) != null) {
				itemOffsets[i] = contentHeight;
				contentHeight += item.height;
			}
		}
		itemOffsets[itemCount] = contentHeight;
	}

	/**
	 * Renders all items within the visible clip region, updating itemX/Y/W/H
	 * globals before each item's paint() call so they can draw at correct position.
	 */
	public void paintItems(Graphics g) {
		// Converts content offsets to screen y, the inverse of the hit test in handlePointer.
		int y = listTop + listHeight / 2 - scrollPos;
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		Item item;
		int height;
		for (int i = 0; i < itemCount; y += height) {
			item = items[i];
			height = item.height;
			// Items that end above contentTop are skipped.
			if (y + height > contentTop) {
				itemX = listLeft;
				itemY = y;
				itemCenterY = y + height / 2;
				itemWidth = listWidth;
				itemHeight = height;
                
                int itemClipX = itemX;
				int itemClipY = itemY;
				int itemClipW = itemWidth;
				int itemClipH = itemHeight;
				// Trims the item clip to the list band, e.g. itemY 20, height 40 and listTop 33
				// give a clip from 33 with height 27; clipRect also intersects it with the current
				// clip.
				if (itemClipY < listTop) {
					itemClipY = listTop;
					itemClipH -= listTop - itemY;
				}
				if (itemClipY + itemClipH > listBottom) {
					itemClipH -= itemClipY + itemClipH - listBottom;
				}
				g.clipRect(itemClipX, itemClipY, itemClipW, itemClipH);
				item.paint(g);
				// The caller's clip is restored after every item so later items start clean.
				g.setClip(clipX, clipY, clipW, clipH);
			}
			i++;
			// Stops after the first item that reaches below the list.
			if (y + height > listBottom) {
				return;
			}
		}

	}

	/**
	 * Returns true only when a soft-key command ran, an item accepted activation, focus wrapped
	 * around an end, or the back action was taken.
	 */
	public boolean handleKey(final int keyCode, final boolean pressed, final boolean repeated) {
        final Item selectedItem = this.getSelectedItem();
		boolean handled = false;
        
        if (selectedItem != null) {
			handled = false;
        }
		switch (keyCode) {
            case KEY_CODE_UP:
                // The first arrow press after focus was lost only restores focus.
                if (!this.focused) {
                    this.focusNearest();
                } else {
					dirty = false;
                    if (itemCount == 0) {
                        break;
                    }
                    if (this.items[this.focusIndex].focusable) {
                        // Key repeats are ignored for focusable items so holding the key does not
                        // cycle round.
                        if (!repeated) {
                            // Decrement focus index until focusable
                            // item found.
                            int targetIndex = this.focusIndex - 1;
                            if (targetIndex >= 0) {
                                int sourceIndex = targetIndex;
                                for (int i = sourceIndex; i >= 0; i--) {
                                    if (!isItemFocusable(i)) {
                                        continue;
                                    }
                                    targetIndex = i;
                                    break;
                                }
                            }
                            // Going above the first allowed item wraps to the last item.
                            if (targetIndex < 0 || targetIndex < this.findFocusIndex()) {
								targetIndex = itemCount - 1;
								handled = true;
                            }
							focusItem(targetIndex, KEY_CODE_UP);
                        }
                        break;
                    }
                    // A tall plain item scrolls 16 px per press or repeat instead of jumping.
                    this.scrollTarget -= 16;
                    // Once the target passes the item's top or the content top, focus moves up,
                    // wraps on a fresh press, or stops at the top on a repeat.
                    if (this.scrollTarget < this.itemOffsets[this.focusIndex] || this.scrollTarget < this.listHeight / 2) {
                        if (this.focusIndex > 0 && this.focusIndex > this.findFocusIndex()) {
                            this.focusItem(this.focusIndex - 1, KEY_CODE_UP);
                        } else if (!repeated) {
                            this.focusItem(this.itemCount - 1, KEY_CODE_UP);
							handled = true;
                        } else {
                            this.clampScroll(this.listHeight / 2);
                        }
                    }
                    this.clampScroll(this.scrollTarget);
                }
                break;
            case KEY_CODE_DOWN:
                if (!this.focused) {
                    this.focusNearest();
                } else {
					dirty = false;
                    if (itemCount == 0) {
                        break;
                    }
                    if (this.items[this.focusIndex].focusable) {
                        if (!repeated) {
                            int targetIndex;
                            // Searches forward for the next focusable item; past the end, focus
                            // wraps to 0.
                            if ((targetIndex = this.focusIndex + 1) < this.itemCount) {
                                final int sourceIndex = targetIndex;
                                for (int i = sourceIndex; i < this.itemCount; i++) {
                                    if (!isItemFocusable(i)) {
                                        continue;
                                    }
                                    targetIndex = i;
                                    break;
                                }
                            }
                            if (targetIndex >= this.itemCount) {
                                targetIndex = 0;
								handled = true;
                            }
                            this.focusItem(targetIndex, KEY_CODE_DOWN);
                        }
                        break;
                    }
                    this.scrollTarget += 16;
                    // itemOffsets[focusIndex + 1] is the bottom of the focused item, which the
                    // extra offsets slot provides.
                    if (this.scrollTarget >= this.itemOffsets[this.focusIndex + 1] || this.scrollTarget > this.contentHeight - this.listHeight / 2) {
                        if (this.focusIndex < this.itemCount - 1) {
                            this.focusItem(this.focusIndex + 1, KEY_CODE_DOWN);
                        } else if (!repeated) {
                            this.focusItem(0, KEY_CODE_DOWN);
							handled = true;
                        } else {
                            this.clampScroll(this.contentHeight - this.listHeight / 2);
                        }
                    }
                    this.clampScroll(this.scrollTarget);
                }
                break;
            case KEY_CODE_FIRE:
	            // A screen-wide fire command takes precedence over activating the focused item.
	            if (this.fireKeyCode != -1 && !repeated) {
					HG.handleCommand(this.fireKeyCode, this.fireKeyParam);
	                handled = true;
	                break;
	            }
                if (this.itemCount != 0 && !repeated) {
                    handled = this.activateItem(this.focusIndex);
                }
	            break;
            case KEY_CODE_LEFT:
				if (leftKeyCode != -1) {
					HG.handleCommand(leftKeyCode, leftKeyParam);
	                handled = true;
				}
				// With no left command, only a focused item can be activated.
				if (!handled) {
                    handled = this.activateItem(this.getSelectedIndex());
                }
                break;
            case KEY_CODE_RIGHT:
				if (this.rightKeyCode != -1) {
					HG.handleCommand(rightKeyCode, rightKeyParam);
                    handled = true;
                }
                // With no right command, the right key goes back when history exists.
                if (!handled) {
                    if (this.hasHistory()) {
                        handled = true;
                        this.goBack();
                    }
                }
                break;
        }
		if (!handled) {
			handled = false;
		}
        return handled;
	}

	/**
	 * Handles a pointer event, delegating to the matching key handler
	 * for soft-key zones and focusing or activating the touched list item.
	 */
	public boolean handlePointer(int x, int y, boolean released, boolean pressed) {
		boolean handled = false;
		int barWidth, barHeight;
		if (released) {
			// Corner zones are at least 36 px square, or the soft-key tile size if larger.
			barWidth = Math.max(36, SpriteDraw.imageWidth(242));
			barHeight = Math.max(36, SpriteDraw.imageHeight(242));
			if (x > 0 && x < barWidth && y > SpriteDraw.screenHeight - barHeight && y < SpriteDraw.screenHeight) {
				handleKey(KEY_CODE_LEFT, pressed, false);
				handled = true;
			} else if (x > SpriteDraw.screenWidth - barWidth && x < SpriteDraw.screenWidth &&
					y > SpriteDraw.screenHeight - barHeight && y < SpriteDraw.screenHeight) {
				handleKey(KEY_CODE_RIGHT, pressed, false);
				handled = true;
			}
		}
		/* Check item area: if tap is within list bounds, hit-test for item index */
		if (x > itemPadding && x < listRight && y > contentTop && y < listBottom) {
			// Maps screen y to content y, e.g. y 150, scrollPos 300, listHeight 200 and listTop 30
			// give 320.
			final int contentY = y + (scrollPos - listHeight / 2 - listTop);
			Item item = null;
			int index = -1;
			for (int i = 0; i < itemCount; i++) {
				final Item candidate = items[i];
				final int itemTop = itemOffsets[i];
				// The boundary pixel belongs to the earlier item because the range includes both
				// ends.
				if (contentY >= itemTop && contentY <= itemTop + candidate.height) {
					item = candidate;
					index = i;
					break;
				}
			}
			// Touching anything other than the focused item drops the current focus first.
			if (index != getSelectedIndex()) {
				unfocusItem();
			}
			if (index != -1) {
				handled = false;
				// Only a release on the already focused item activates it; the first touch just
				// focuses it.
				if (getSelectedIndex() == index) {
					if (released) {
						handled = activateItem(index);
					}
				} else if (item.focusable) {
					focusItem(index, LINK_NONE);
					HG.onPointerState(x, contentY, 4);
				}
				// Stops any pending easing so the list stays where it was touched.
				scrollTarget = scrollPos;
			}
			// A release that nothing else used runs the screen's fire command.
			if (!handled && released && fireKeyCode != -1) {
				HG.handleCommand(fireKeyCode, fireKeyParam);
				handled = true;
			}
			return handled;
		}
		return handled;
	}

	/**
	 * Only mostly vertical drags count; the signed change becomes scrollVelocity for updateScroll,
	 * and the event is never reported as handled.
	 */
	public boolean handleDrag(int oldX, int oldY, int newX, int newY) {
		final int dx = Math.abs(newX - oldX);
		final int dy = Math.abs(newY - oldY);
        
		if (dy > dx) {
            // A downward drag gives a positive velocity and so increases scrollPos.
            scrollVelocity = newY - oldY;
			dirty = false;
		}
		return false;
	}

	public void onResize(int width, int height) {
	}

	/**
	 * align uses the LCDUI anchor bits (1 centre, 4 left, 8 right).
	 */
	public final void paintText(Graphics g, String text, int maxWidth, int align, int justify,
			int wrapWidth, int baseline, boolean highlight) {
		// Highlighted text uses the shared cache only while this menu is the current scene and not
		// scrolling.
		if (highlight && !moving && HG.currentScene() == this) {
			if (!dirty) {
				dirty = true;
				textCache = SpriteDraw.layoutText(textCache, text, 3, itemX, itemY, itemWidth, itemHeight,
					align, justify, wrapWidth, baseline);
			}
			SpriteDraw.drawText(g, textCache, text, 3);
			SpriteDraw.resetClip(g);
		} else {
			// Plain text is clipped to the item's column within the list band.
			g.setClip(itemX, listTop, itemWidth, listHeight);
			int x = itemX;
			final int y = itemCenterY;
			// Text that fits is placed by its anchor; text wider than the item loses centre and
			// right bits (-10 clears 1 and 8) and is drawn from the left edge.
			if ((align & 4) == 0) {
				if (SpriteDraw.stringWidth(text, SpriteDraw.getFont(3)) < itemWidth) {
					if ((align & 8) != 0) {
						x += itemWidth;
					} else if ((align & 1) != 0) {
						x += itemWidth / 2;
					}
				} else {
					align &= -10;
					align |= 4;
				}
			}
			if (justify == 1 && highlight) {
				x--;
			}
            SpriteDraw.drawString(g, x, y, text, 3, align, justify, wrapWidth, baseline);
		}
	}

	/**
	 * The third argument is passed on as the font index and the fourth as the anchor bits.
	 */
	public final void paintLines(Graphics g, String[] lines, int firstLine, int lineHeight, int anchor, int top,
			int bottom) {
		paintWrappedLines(g, lines, 0, lines.length, firstLine, lineHeight, anchor, top, bottom);
	}

	public final void paintWrappedLines(Graphics g, String[] lines, int startIdx, int endIdx, int fontIdx,
			int startLine, int yOffset, int clipTop, int clipBot) {
		final int lineHeight = SpriteDraw.fontHeight(fontIdx);
		endIdx += startIdx;
		int x = itemX;
		int y = itemY;
		if ((startLine & 1) != 0) {
			x += itemWidth / 2;
		} else if ((startLine & 8) != 0) {
			x += itemWidth;
		}
		if (endIdx > lines.length) {
			endIdx = lines.length;
		}
		for (int i = startIdx; i < endIdx; i++) {
			// Lines above the list are skipped, and drawing stops once a line passes listBottom.
			if (y + lineHeight > listTop) {
                SpriteDraw.drawString(g, x, y, lines[i], fontIdx, startLine, yOffset, clipTop, clipBot);
			}
			if ((y += lineHeight) > listBottom) {
				return;
			}
		}
	}

	/**
	 * Each entry must use one of the listed types, because only the type decides how many ints
	 * follow; the field-count byte is skipped.
	 */
	private static void readItems(Menu menu, DataInputStream in) throws IOException {
		int count = in.readByte();
		int i = 0;
		Item item = null;
		while (i < count) {
			final int type = in.readByte();
			in.readByte(); // unused (field count byte)
			item = null;
			switch (type) {
			// Types 1 to 3 set the title and the left and right soft-key commands instead of
			// adding items.
			case 1: {
				menu.setTitle(SpriteDraw.getText(in.readInt()));
				break;
			}
			case 2:
				menu.leftCommand = in.readInt();
				menu.leftKeyCode = in.readInt();
				menu.leftKeyParam = in.readInt();
				break;
			case 3:
				menu.rightCommand = in.readInt();
				menu.rightKeyCode = in.readInt();
				menu.rightKeyParam = in.readInt();
				break;
			case 101:
				final int text = in.readInt();
				final int w = in.readInt();
				final int h = in.readInt();
				item = new ChoiceItem(text, w, h);
				break;
			case 104:
				final int text2 = in.readInt();
				final int highlight = in.readInt();
				final int state = in.readInt();
				final int count2 = in.readInt();
				item = new ToggleItem(text2, (byte) highlight, (byte) state, (byte) count2);
				break;
			case 105:
				final int iconFile = in.readInt();
				final int tileParam = in.readInt();
				item = new SpriteTile(iconFile, tileParam);
				break;
			
			case 106:
				final int iconId = in.readInt();
				item = new Icon(iconId);
				break;
			case 107:
				final int barFirst = in.readInt();
				final int barSecond = in.readInt();
				item = new Bar(barFirst, barSecond);
				break;
			case 108:
				// Several item fields are stored as ints but narrowed to short or byte here.
				final short leftIcon = (short) in.readInt();
				final short rightIcon = (short) in.readInt();
				final byte textId = (byte) in.readInt();
				item = new Marker(leftIcon, rightIcon, textId);
				break;
			case 109: {
				final int labelText = in.readInt();
				final short labelFirst = (short) in.readInt();
				final short labelSecond = (short) in.readInt();
				final short labelThird = (short) in.readInt();
				item = new LabelItem(labelText, labelFirst, labelSecond, labelThird);
				break;
			}
			case 112:
				final byte spacerFirst = (byte) in.readInt();
				final byte spacerSecond = (byte) in.readInt();
				item = new Spacer(spacerFirst, spacerSecond);
				break;
			case 113:	
				final int labelTextId = in.readInt();
				final byte labelStyle = (byte) in.readInt();
				final byte labelAlign = (byte) in.readInt();
				item = new TextLabel(labelTextId, labelStyle, labelAlign);
				break;
			case 114:
				final int arrowId = in.readInt();
				item = new Arrow(arrowId);
				break;
			}
			if (item != null) {
				menu.addItem(item);
			}
			i++;
		}
	}

	public static void handleCommand(int command) {
		switch (command) {
		case CMD_SOUND_TOGGLE:
			HG.soundOn = !HG.soundOn;
            return;
		case CMD_VIBRATE_TOGGLE:
            HG.vibrateOn = !HG.vibrateOn;
            return;
		case CMD_RESET_OPTIONS:	
            // Resets the first 31 option slots to 0.
            for (int i = 0; i < 0x1f; i++) {
                Options.set(i, 0);
            }
            break;
		case CMD_APPLY_OPTIONS:
            Options.apply();
            return;
		}
	}
	/**
	 * Fills with colour 9, then draws the backdrop and particles with no horizontal shift.
	 */
	public static void paintBackground(Graphics g) {
		SpriteDraw.fillScreen(g, SpriteDraw.getColor(9));
		paintBackdrop(g,0);
		paintEffects(g, 0);
	}


	/**
	 * Draws the title, the panel for the layout and screen, then the items.
	 */
	public static void paintMenu(Graphics g, Menu menu) {
		final int elementDist = SpriteDraw.imageWidth(5);
		final int titleW = SpriteDraw.imageWidth(260) * 3 / 2;
		final String title = menu.title;
		
        // The title sits 2 px from the top in title layout, otherwise one image-0 height down.
        int titleY = 2;
		if (menu.layoutMode != LAYOUT_TITLE) {
			titleY = SpriteDraw.imageHeight(0);
		}
		if (title != null) {
			int titleWidth = SpriteDraw.screenWidth - (titleW << 1);
			int titleBoxHeight = SpriteDraw.fontHeight(0) + 10;
			int titleColor = SpriteDraw.getColor(10);
			int shadowColor = SpriteDraw.getColor(11);
			if (menu.title != null) {
				// The title is laid out once inside side insets of 1.5 times image 260's width and
				// reused until invalidated.
				if (menu.wrappedLines == null) {
					menu.wrappedLines = SpriteDraw.layoutText(menu.wrappedLines, menu.title, 0, titleW, titleY,
							titleWidth, titleBoxHeight, 3, 2, titleColor, shadowColor);
				}
				SpriteDraw.drawText(g, menu.wrappedLines, menu.title, 0);
				SpriteDraw.resetClip(g);
			}
		}
		switch (menu.layoutMode) {
		case LAYOUT_BOX:
            // The box panel extends 5 px above and below the list.
            SpriteDraw.drawPanel(g, menu.listLeft, menu.listTop - 5, menu.listWidth, menu.listHeight + 10, 5);
            break;
		default:
		    switch (menu.screenType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 20:
                // These screens get a panel inset 5 px on each side; the special screen is inset
                // by the width of image 5.
                SpriteDraw.drawPanel(g, menu.listLeft + 5, menu.listTop, menu.listWidth - 10, menu.listHeight, 5);
                break;
            case SCREEN_SPECIAL:
                SpriteDraw.drawPanel(g, menu.listLeft + elementDist, menu.listTop, menu.listWidth
                        - (elementDist << 1), menu.listHeight, 5);
                break;
            default:
                break;
            }
            if (menu.layoutMode != LAYOUT_TITLE) {
                // Image 0 is drawn at top centre except in title layout.
                SpriteDraw.drawImage(g, SpriteDraw.screenWidth / 2, 0, 0);
            }
            break;
		}
		menu.paintItems(g);
	}
	/**
	 * Paints the scroll arrows and the left and right soft-key icons at the
	 * bottom corners.
	 */
	public static void paintSoftKeys(Graphics g, Menu menu) {
		SpriteDraw.resetClip(g);
		final Menu scene = menu;
		final Item item = menu.getSelectedItem();
        
        /* Choose the left soft-key icon based on current focus context */
		int leftIcon;
        // The screen's left command frame wins; otherwise frame 0 appears only when the focused
        // item is focusable.
        if (scene.leftKeyCode != -1) {
            leftIcon = scene.leftCommand;
        } else if (item != null && item.focusable) {
            leftIcon = 0;
        } else {
            leftIcon = -1;
        }

        /* Choose the right soft-key icon */
		int rightIcon;
        // Frame 5 stands in for the right key when going back is possible.
        if (scene.rightKeyCode != -1) {
            rightIcon = scene.rightCommand;
        } else if (scene.hasHistory()) {
            rightIcon = 5;
        } else {
            rightIcon = -1;
        }

		final int y = SpriteDraw.screenHeight - SpriteDraw.imageHeight(242) / 2;
	            
        // Scroll arrows are frames of sprite 261 drawn either side of the centre, anchored
        // left-centre (6) and right-centre (10).
        if (menu.canScrollDown) {
            SpriteDraw.drawFrame(g, SpriteDraw.screenWidth / 2 + 2, y, 261, 1, 6);
        }
        if (menu.canScrollUp) {
            SpriteDraw.drawFrame(g, SpriteDraw.screenWidth / 2 - 2, y, 261, 0, 10);
        }
        
        if (leftIcon != -1) {
            boolean flashing = false;
            // The tile shows frame 1 while the tick count is below HG.softKey2Until.
            if (HG.ticks < HG.softKey2Until) {
				flashing = true;
            }
            /* Background tile (242) at left, then the icon */
            SpriteDraw.drawFrame(g, 0, 0 + SpriteDraw.screenHeight, 242, flashing ? 1 : 0, 0x24);
            // Icons are centred (anchor 3) on their corner tiles, which are anchored bottom-left
            // (0x24) and bottom-right (0x28).
            SpriteDraw.drawFrame(g, 0 + SpriteDraw.imageWidth(242) / 2, 0 + SpriteDraw.screenHeight
                    - SpriteDraw.imageHeight(242) / 2, 248, leftIcon, 3);
        }
        if (rightIcon != -1) {
			boolean flashing = false;
            if (HG.ticks < HG.softKey3Until) {
                flashing = true;
            }
            /* Background tile (244) at right, then the icon */
            SpriteDraw.drawFrame(g, SpriteDraw.screenWidth, SpriteDraw.screenHeight, 244, flashing ? 1 : 0, 0x28);
            SpriteDraw.drawFrame(g, SpriteDraw.screenWidth
                    - SpriteDraw.imageWidth(244) / 2, SpriteDraw.screenHeight
                    - SpriteDraw.imageHeight(244) / 2, 248, rightIcon, 3);
        }
	}

	/**
	 * Three wave rows (images 8, 7, 6) are stacked upward from the bottom, then a row of image 9,
	 * with effectBaseY left at the top of that last row.
	 */
	public static void paintBackdrop(final Graphics g, final int v)  {
		int cameraOffset = v;
		final int spacing = SpriteDraw.imageWidth(8);
		
		final int waveScale = Gfx.toFixed(SpriteDraw.imageWidth(6));
		int timeStep = (HG.ticks / 20) % 512;
		// The near row sways by half the sine-scaled width of image 6, the middle by a quarter and
		// the far by an eighth, e.g. 16 px gives 8, 4 and 2.
		nearOffset = Gfx.toInt(Gfx.mul(waveScale, Gfx.sin(timeStep)))  / 2;
		midOffset = Gfx.toInt(Gfx.mul(waveScale, Gfx.sin(timeStep)))  / 4;
		farOffset = Gfx.toInt(Gfx.mul(waveScale, Gfx.sin(timeStep))) / 8;

		// Starts tiling one tile width left of the camera remainder so the row always covers x =
		// 0.
		int fillStartX  = (cameraOffset % spacing) - spacing;
		if (fillStartX > 0) {
			fillStartX -= spacing;
		}
		
		int scrollAmountX = fillStartX;
		effectBaseY = SpriteDraw.screenHeight;
        int xPos;
		// The layer offset is subtracted in both the start x and the draw x, so each row shifts by
		// twice its offset.
		for (xPos = scrollAmountX - nearOffset; xPos <= SpriteDraw.screenWidth; xPos += spacing) {
            SpriteDraw.drawImage(g, xPos - nearOffset, effectBaseY, 8);
        }
		effectBaseY -= SpriteDraw.imageHeight(8);

		for (xPos = scrollAmountX - midOffset; xPos <= SpriteDraw.screenWidth; xPos += spacing) {
            SpriteDraw.drawImage(g, xPos - midOffset, effectBaseY, 7);
        }
		effectBaseY -= SpriteDraw.imageHeight(7);

		for (xPos = scrollAmountX - farOffset; xPos <= SpriteDraw.screenWidth; xPos += spacing) {
            SpriteDraw.drawImage(g, xPos - farOffset, effectBaseY, 6);
        }
		
        final int secondLayerSpacing = SpriteDraw.imageWidth(9);
		effectBaseY -= SpriteDraw.imageHeight(6);
		// The top row starts at the camera remainder, moved left a tile when positive.
		fillStartX = (cameraOffset % secondLayerSpacing);
		if (fillStartX > 0) {
			fillStartX -= secondLayerSpacing;
		}
        for (xPos = fillStartX; xPos <= SpriteDraw.screenWidth; xPos += secondLayerSpacing) {
            SpriteDraw.drawImage(g, xPos, effectBaseY, 9);
        }
	}

	/**
	 * Updates and renders all 10 particle effect slots on the decorative
	 * background layer.
	 */
	public static void paintEffects(Graphics g, int v) {
		// Image 10 sits a quarter of its height below the backdrop top, with particles launching
		// from its top.
		final int yOffset = SpriteDraw.imageHeight(10);
		SpriteDraw.drawImage(g, SpriteDraw.screenWidth / 2 + v, 
			effectBaseY + yOffset / 4, 10);
		// At most one particle is spawned per call, and only once nextSpawnTime has passed.
		if (nextSpawnTime <= HG.ticks) {
			for (int slot = 0; slot < effectSlots.length; ++slot) {
				// A slot is reused only when not airborne and its landing time is over 500 ticks
				// ago; unused slots have landing time 0.
				if (effectSlots[slot][8] == 0 && HG.ticks - effectSlots[slot][7] > 500) {
					// Sprite 11 is picked when the tick count's hundreds digit is 0, so about one
					// spawn in ten; otherwise sprite 12.
					final int tileId = (HG.ticks / 100) % 10 == 0 ? 11 : 12;
					// duration is the time from launch to the top of the arc.
					final int duration = SpriteDraw.random(500, 2000);
					effectSlots[slot][0] = tileId;
					effectSlots[slot][5] = HG.ticks;
					effectSlots[slot][6] = effectSlots[slot][5] + duration;
					int x;
					int width;
					if (spawnLeft) {
						width = SpriteDraw.imageWidth(10);
						x = SpriteDraw.random(SpriteDraw.screenWidth / 2 + width / 8,
								SpriteDraw.screenWidth - width / 8);
						// Horizontal speed in px per 30 ticks, chosen so the arc's top is near x,
						// e.g. x 80 px right of centre and duration 600 give 80/20 + 1 = 5.
						effectSlots[slot][4] = (x - centerX) / (duration / 30) + 1;
						spawnLeft = false;
					} else {
						width = SpriteDraw.imageWidth(10);
						x = SpriteDraw.random(width / 8, SpriteDraw.screenWidth / 2 - width / 8);
						effectSlots[slot][4] = (x - centerX) / (duration / 30) - 1;
						spawnLeft = true;
					}
					effectSlots[slot][8] = 1;
					// Cleared so the landing branch records the next landing tick.
					effectSlots[slot][7] = 0;
					int flightTime = (effectSlots[slot][6] - effectSlots[slot][5]) / 30;
					// The arc is a parabola whose top is at the apex time; e.g. duration 600 gives
					// flightTime 20 and a peak 2*400/30 = 26 px above groundY, and y returns to
					// groundY at launch.
					int startY = groundY - 2 * (flightTime * flightTime) / 30;
					effectSlots[slot][1] = startY;
					effectSlots[slot][3] = groundY;
					nextSpawnTime = HG.ticks + SpriteDraw.random(300, 1000);
					break;
				}
			}
		}

		for (int slot = 0; slot < effectSlots.length; ++slot) {
			if (effectSlots[slot][0] != 0) {
				// Below the baseline the particle counts as landed: the airborne flag clears, the
				// landing tick is kept once, and sprite 14 plays at the landing x for one 100-tick
				// frame per animation frame.
				if (effectSlots[slot][3] > baseline) {
					effectSlots[slot][8] = 0;
					if (effectSlots[slot][7] == 0) {
						effectSlots[slot][7] = HG.ticks;
					}
					final int landedElapsed = effectSlots[slot][7] - effectSlots[slot][5];
					final int left = centerX + effectSlots[slot][4] * landedElapsed / 30;
					final int sinceLanding = HG.ticks - effectSlots[slot][7];
					if (sinceLanding < SpriteDraw.spriteInfo(14, 2) * 100) {
						SpriteDraw.drawFrame(g, left + v, baseline, 14, sinceLanding / 100 % SpriteDraw.spriteInfo(
								14, 2), ANCHOR_BOTTOM | ANCHOR_HCENTER);
					}
				}

				final int elapsed = HG.ticks - effectSlots[slot][5];
				final int fall = (HG.ticks - effectSlots[slot][6]) / 30;
				// Position follows the launch-time formulas every call, even after landing.
				effectSlots[slot][2] = centerX + effectSlots[slot][4] * elapsed / 30;
				effectSlots[slot][3] = effectSlots[slot][1] + 2 * (fall * fall) / 30;
				if (effectSlots[slot][0] != 0) {
					/* Trail of earlier positions, each 100 ticks behind the previous one */
					for (int trail = SpriteDraw.spriteInfo(13, 2); trail > 0; trail--) {
						final int trailElapsed = HG.ticks - effectSlots[slot][5];
						final int trailFall = (HG.ticks - trail * 100 - effectSlots[slot][6]) / 30;
						final int trailX = centerX + effectSlots[slot][4] * (trailElapsed - trail * 100) / 30;
						final int trailY = effectSlots[slot][1] + 2 * (trailFall * trailFall) / 30;
						// Before the apex the trail is drawn above groundY and after it above the
						// baseline, and only on the far side of centre in the direction of travel.
						if (HG.ticks < effectSlots[slot][6]) {
							if ((effectSlots[slot][4] < 0 && trailX < centerX
									|| effectSlots[slot][4] > 0 && trailX > centerX) && trailY < groundY) {
								paintEffect(g, trailX, trailY, trail - 1, v);
							}
						} else if ((effectSlots[slot][4] < 0 && trailX < centerX
								|| effectSlots[slot][4] > 0 && trailX > centerX) && trailY < baseline) {
							paintEffect(g, trailX, trailY, trail - 1, v);
						}
					}
				}
				// The particle itself is drawn only while airborne, cycling frames every 100
				// ticks.
				if (effectSlots[slot][8] != 0) {
					SpriteDraw.drawFrame(g, effectSlots[slot][2] + v, effectSlots[slot][3], effectSlots[slot][0],
							HG.ticks / 100 % SpriteDraw.spriteInfo(effectSlots[slot][0], 2), ANCHOR_BOTTOM | ANCHOR_HCENTER);
				}
			}
		}

	}

	/**
	 * Draws one sprite-13 trail frame anchored bottom-centre, shifted by v.
	 */
	private static void paintEffect(Graphics g, int x, int y, int frame, int v) {
		SpriteDraw.drawFrame(g, x + v, y, 13, frame, ANCHOR_BOTTOM | ANCHOR_HCENTER);
	}
	/**
	 * Creates a ten-entry flag array with its default values.
	 */
	public static byte[] createDefaultFlags() {
		// Entries 0, 2, 3, 4, 5 and 7 are 0; entries 1, 6 and 9 are 1; entry 8 is -1.
		final byte[] flags = new byte[10];
		flags[8] = -1;
		flags[6] = 1;
		flags[7] = 0;
		flags[9] = 1;
		flags[1] = 1;
		flags[2] = 0;
		flags[0] = 0;
		return flags;
	}

	/**
	 * Returns 1 if the main menu is on the history stack, otherwise the result
	 * of Encounter.rollEncounterSteps().
	 */
	public static int hasMainMenu(Menu menu) {
		boolean found = false;

		// Scans snapshots newest first and compares the saved screen id in slot 0 with
		// SCREEN_MENU.
		if (menu.history != null) {
			int index = menu.history.size();
			while (true) {
				--index;
				if (index < 0) {
					break;
				}
				if (((Integer) ((Object[]) menu.history.elementAt(index))[0]).intValue() == SCREEN_MENU) {
					found = true;
					break;
				}
			}
		}
		if (!found) {
			return Encounter.rollEncounterSteps();
		}
		return 1;
	}

	/**
	 * Returns true if the "More Games" promo panel is currently being displayed.
	 */
	public static boolean isMoreGamesShown() {
		if (moreGames != null) {
			return moreGamesPending;
		}
		return false;
	}

	/**
	 * Releases the "More Games" images and clears the shown flag without
	 * removing the more games instance.
	 */
	public static void resetMoreGames() {
		if (moreGames != null) {
			moreGames.gameIcon = null;
			moreGames.softkeyIcons = null;
		}
		moreGamesPending = false;
	}

	/**
	 * Creates the "More Games" cross-promotion instance and reads its
	 * settings from the application properties.
	 */
	public static void initMoreGames() {
		try {
			// If the class cannot be loaded or created, the exception is swallowed and moreGames
			// stays null, so every other more-games method does nothing.
			if ((moreGames = (bg) Class.forName("hg.bg").newInstance()) != null) {
				bg promo = moreGames;
				promo.properties = new Hashtable();
				// pendingIndex ends as -1 when the descriptor fails, 0 when a single link is
				// found, or 2 for a game list; showScreen checks it before adding the menu entry.
				if (!promo.loadDescriptor()) {
					promo.pendingIndex = -1;
				} else {
					promo.label = promo.resolveProperty("moregames.name");
					if (promo.label == null) {
						promo.label = SpriteDraw.getText(99);
					}

					// A link named by a JAD key is preferred over a link given directly.
					promo.description = SpriteDraw.getAppProperty(promo.resolveProperty("moregames.url.jad.key"));
					if (promo.description == null) {
						promo.description = promo.resolveProperty("moregames.url");
					}

					String value;
					int number;
					if (promo.description != null) {
						if (!bg.isHttpLink(promo.description)) {
							if (promo.cyclic) {
								return;
							}
						}
						promo.pendingIndex = 0;
					} else {
						if (promo.resolveProperty("moregames.hook.images.and.link") != null && promo.resolveProperty("moregames.hook.images.and.link").equals("true")) {
							promo.cyclic = true;
						}

						number = 0;
						int badLinks = 0;

						// Games are numbered from 1 and counted until the first missing name; with
						// cyclic set, non-HTTP links are counted separately.
						while (promo.getProperty("moregames.game." + ++number + ".name") != null) {
							if (promo.cyclic) {
								String link = promo.getProperty("moregames.game." + number + ".link");
								if (!bg.isHttpLink(link)) {
									++badLinks;
								}
							}

							++promo.gameCount;
						}

						// If every listed link failed the HTTP check in cyclic mode, the list is
						// emptied and setup stops.
						if (badLinks == promo.gameCount && promo.cyclic) {
							promo.gameCount = 0;
							return;
						}

						// An operator entry adds one slot after the games, at index gameCount.
						if (promo.resolveProperty("moregames.operator.name") != null) {
							++promo.gameCount;
						}

						if (promo.resolveProperty("moregames.operator.link.jad.key") != null) {
							value = promo.resolveProperty(promo.resolveProperty("moregames.operator.link.jad.key"));
							if (value != null) {
								promo.properties.put("moregames.operator.link", value);
							}
						}

						if (promo.resolveProperty("moregames.text.visit") != null) {
							promo.header = promo.resolveProperty("moregames.text.visit");
						}

						if (promo.resolveProperty("moregames.text.back") != null) {
							promo.footer = promo.resolveProperty("moregames.text.back");
						}

						if (promo.resolveProperty("moregames.device.platformrequest") != null) {
							promo.canOpenBrowser = promo.resolveProperty("moregames.device.platformrequest").equals("true");
						}

						if (promo.resolveProperty("moregames.text.exitapp") != null) {
							promo.exitOnSelect = true;
						}

						if (promo.cyclic) {
							// Advances selected to the first entry that getLink returns a link
							// for.
							while (true) {
								if (promo.getLink(promo.selected) != null) {
									break;
								}

								++promo.selected;
							}
						}

						// Panel colours are parsed as hex into keyCodes 0 to 5, defaulting to 0
						// for backgrounds and 16777215 for text; a malformed value throws and ends
						// setup there.
						value = promo.resolveProperty("moregames.color.game.bg");
						if (value != null) {
							number = Integer.parseInt(value, 16);
							promo.keyCodes[0] = number;
						} else {
							promo.keyCodes[0] = 0;
						}

						value = promo.resolveProperty("moregames.color.game.desc");
						if (value != null) {
							number = Integer.parseInt(value, 16);
							promo.keyCodes[1] = number;
						} else {
							promo.keyCodes[1] = 16777215;
						}

						value = promo.resolveProperty("moregames.color.operator.bg");
						if (value != null) {
							number = Integer.parseInt(value, 16);
							promo.keyCodes[2] = number;
						} else {
							promo.keyCodes[2] = 0;
						}

						value = promo.resolveProperty("moregames.color.operator.desc");
						if (value != null) {
							number = Integer.parseInt(value, 16);
							promo.keyCodes[3] = number;
						} else {
							promo.keyCodes[3] = 16777215;
						}

						value = promo.resolveProperty("moregames.color.na.bg");
						if (value != null) {
							number = Integer.parseInt(value, 16);
							promo.keyCodes[4] = number;
						} else {
							promo.keyCodes[4] = 0;
						}

						value = promo.resolveProperty("moregames.color.na.desc");
						if (value != null) {
							number = Integer.parseInt(value, 16);
							promo.keyCodes[5] = number;
						} else {
							promo.keyCodes[5] = 16777215;
						}

						promo.pendingIndex = 2;
					}
				}
			}
		} catch (Throwable ex) {
		}

	}

	
	/**
	 * Key 1 opens the single link if present and closes the panel; any other key prepares the
	 * panel and shows it.
	 */
	public static void handleMoreGamesKey(int key) {
		if (moreGames != null) {
			bg promo = moreGames;
			
            switch (key) {
                case 1:
                    if (promo.description != null && promo.description.length() != 0) {
                        SpriteDraw.openUrl(promo.description);
                    }
                    moreGamesPending = false;
                    break;
                default:
                    promo.layout();
                    moreGamesPending = true;
                    break;
            }
		}
	}

	/**
	 * Scrolls the "More Games" description text if it overflows the visible area.
	 */
	public static void updateMoreGames() {
		// Waits while scrollLimit counts down by 33 per call, then scrolls 1 px per call only when
		// the text is taller than its area.
		if (moreGames != null) {
			if (moreGames.textLines == null || moreGames.scrollLimit > 0) {
				moreGames.scrollLimit -= 33;
				return;
			}

			if (moreGames.textLines.length * SpriteDraw.fontHeight(1) > moreGames.totalHeight) {
				moreGames.scrollOffset += 1;
			}
		}

	}

	/**
	 * Prepares the panel again without changing the shown flag.
	 */
	public static void hideMoreGames() {
		if (moreGames != null) {
			moreGames.layout();
		}
	}

	public static void paintMoreGames(Graphics g) {
		if (moreGames != null) {
			SpriteDraw.resetClip(g);
			SpriteDraw.fillScreen(g, moreGames.keyCodes[0]);
			g.setColor(moreGames.keyCodes[1]);
			int lineHeight;
			// When the operator entry is selected, its colours depend on whether a browser may be
			// opened.
			if (!moreGames.showingMessage) {
				if (moreGames.getProperty("moregames.operator.name") != null && moreGames.selected == moreGames.gameCount) {
					if(moreGames.canOpenBrowser){
						SpriteDraw.fillScreen(g, moreGames.keyCodes[2]);
						g.setColor(moreGames.keyCodes[3]);
					}
					else{
						SpriteDraw.fillScreen(g, moreGames.keyCodes[4]);
						g.setColor(moreGames.keyCodes[5]);
					}
					if (moreGames.gameIcon != null) {
						g.drawImage(moreGames.gameIcon, SpriteDraw.screenWidth, SpriteDraw.screenHeight - moreGames.iconHeight, 40);
					}
				} else if (moreGames.gameIcon != null) {
					g.drawImage(moreGames.gameIcon, SpriteDraw.screenWidth >> 1, 5, 17);
				}
			}
			if (moreGames.textLines != null && moreGames.textLines.length > 1) {
				lineHeight = SpriteDraw.fontHeight(1);
				int lineCounter = moreGames.textLines.length + 2;
				int startV = moreGames.textY - moreGames.scrollOffset % lineHeight;
				int startI = moreGames.scrollOffset / lineHeight % lineCounter;
				g.setClip(moreGames.iconMargin, moreGames.textY, moreGames.textWidth, moreGames.totalHeight);
				g.setFont(SpriteDraw.getFont(1));

				for (int line = 0; line < lineCounter; ++line) {
					if (startI < moreGames.textLines.length) {
						SpriteDraw.drawString(g, SpriteDraw.screenWidth >> 1, startV, 
								moreGames.textLines[startI], 1, 17, 0, moreGames.keyCodes[1], 0);
					}

					startV += lineHeight;
					if (++startI >= lineCounter) {
						startI = 0;
					}
				}
			}

			// hasLink decides whether the select soft key is drawn: set by a game link, overridden
			// for the operator entry by canOpenBrowser, and cleared while a message shows without
			// browser access.
			int hasLink = 0;
			
			String string = moreGames.getProperty("moregames.game." + moreGames.selected + ".link");
			if (string != null) {
				hasLink = 1;
			}

			string = moreGames.getProperty("moregames.operator.link");
			if (string != null && moreGames.selected == moreGames.gameCount) {
				if(moreGames.canOpenBrowser){
						hasLink = 1;
					}
					else{
						hasLink = 0;
					}	
			}

			if (moreGames.showingMessage && !moreGames.canOpenBrowser) {
				hasLink = 0;
			} 

			int gameCount = moreGames.gameCount;
			int index;
			// In cyclic mode only entries with a link count toward showing the side arrows.
			if (moreGames.cyclic) {
				gameCount = 0;

				for (index = 0; index <= moreGames.gameCount; ++index) {
					if (moreGames.getLink(index) != null) {
						++gameCount;
					}
				}
			}

			if (moreGames.softkeyIcons != null && gameCount > 1 && moreGames.gameCount > 1 && !moreGames.showingMessage) {
				g.setClip(0, 0, moreGames.iconWidth, SpriteDraw.screenHeight);
				// The icon strip is clipped to one cell: cell 5 at the left edge and cell 4 at the
				// right.
				g.drawImage(moreGames.softkeyIcons, -(5 * moreGames.iconWidth), (SpriteDraw.screenHeight >> 1) - (moreGames.iconHeight >> 1), 20);
				g.setClip(SpriteDraw.screenWidth - moreGames.iconWidth, 0, moreGames.iconWidth, SpriteDraw.screenHeight);
				g.drawImage(moreGames.softkeyIcons, SpriteDraw.screenWidth 
						- moreGames.iconWidth - 4 * moreGames.iconWidth, (SpriteDraw.screenHeight >> 1) 
						- (moreGames.iconHeight >> 1), 20);
			}

			if (hasLink != 0 && moreGames.softkeyIcons != null) {
				g.setClip(0, SpriteDraw.screenHeight - moreGames.iconHeight, moreGames.iconWidth, moreGames.iconHeight);
				// Cell 0 is drawn bottom-left for select and cell 1 bottom-right; without icons,
				// the header text is drawn bottom-left and the footer bottom-right.
				g.drawImage(moreGames.softkeyIcons, 0 * moreGames.iconWidth, SpriteDraw.screenHeight - moreGames.iconHeight, 20);
			} else if (hasLink != 0 && moreGames.softkeyIcons == null && moreGames.header != null) {
				g.setClip(0, SpriteDraw.screenHeight - moreGames.iconHeight, SpriteDraw.screenWidth, moreGames.iconHeight);
				g.drawString(moreGames.header, 0, SpriteDraw.screenHeight, 36);
			}

			if (moreGames.softkeyIcons != null) {
				g.setClip(SpriteDraw.screenWidth - moreGames.iconWidth, SpriteDraw.screenHeight 
						- moreGames.iconHeight, moreGames.iconWidth, moreGames.iconHeight);
				g.drawImage(moreGames.softkeyIcons, SpriteDraw.screenWidth - moreGames.iconWidth 
						- 1 * moreGames.iconWidth, SpriteDraw.screenHeight - moreGames.iconHeight, 20);
			} 
			else if (hasLink != 0 && moreGames.softkeyIcons == null && moreGames.header != null) {
				g.setClip(0, SpriteDraw.screenHeight - moreGames.iconHeight, SpriteDraw.screenWidth, moreGames.iconHeight);
				g.drawString(moreGames.footer, SpriteDraw.screenWidth, SpriteDraw.screenHeight, 40);
			}

		}
	}

	public static boolean handleMoreGamesInput(int key) {
		if (moreGames == null) {
			return false;
		}
        
		// Keys the panel ignores can still close it with the right soft key while it is shown.
		boolean handled = moreGames.handleKey(key);
		
		if (!handled) {
			if (moreGames != null && key == KEY_CODE_RIGHT && moreGamesPending) {
				moreGamesPending = false;
				handled = true;
			}
		}
		return handled;
	}

	public static boolean handleMoreGamesPointer(int x, int y) {
		if (moreGames == null) {
			return false;
		}
		// Touch zones are two icons wide: the side zones at mid-height map to keys 3 and 4 and are
		// checked before the bottom corners, which map to the left and right soft keys.
		if (x >= 0 && x <= moreGames.iconWidth << 1 && y >= (SpriteDraw.screenHeight >> 1) 
				- moreGames.iconHeight && y <= (SpriteDraw.screenHeight >> 1) + moreGames.iconHeight) {
			return moreGames.handleKey(3);
		} else if (x >= SpriteDraw.screenWidth - (moreGames.iconWidth << 1) && x 
				<= SpriteDraw.screenWidth && y >= (SpriteDraw.screenHeight >> 1) - moreGames.iconHeight && y <= (SpriteDraw.screenHeight >> 1) + moreGames.iconHeight) {
			return moreGames.handleKey(4);
		} else if (x >= 0 && x <= moreGames.iconWidth << 1 && y >= SpriteDraw.screenHeight 
				- (moreGames.iconHeight << 1) && y <= SpriteDraw.screenHeight) {
			return moreGames.handleKey(KEY_CODE_LEFT);
		} else if (x >= SpriteDraw.screenWidth - (moreGames.iconWidth << 1) && x <= SpriteDraw.screenWidth 
				&& y >= SpriteDraw.screenHeight - (moreGames.iconHeight << 1) && y <= SpriteDraw.screenHeight) {
			return moreGames.handleKey(KEY_CODE_RIGHT);
		}
		return false;
	}

    // Screen types
    public static final int SCREEN_ABOUT = 1;
    public static final int SCREEN_MENU = 10;
    public static final int SCREEN_OPTIONS = 11;
    public static final int SCREEN_SPECIAL = 16;
    public static final int SCREEN_SAVE = 18;

    // Layout modes
    public static final int LAYOUT_BOX = 3;
    public static final int LAYOUT_TITLE = 4;
    public static final int LAYOUT_WIDE = 5;

    // Focus change directions
    public static final int LINK_NONE = -1;
    /**
     * Shares the value 2 with KEY_CODE_UP, which handleKey passes to focusItem as the direction.
     */
    public static final int LINK_RIGHT_DOWN = 2;

    // Key codes
    public static final int KEY_CODE_UP = 2;
    public static final int KEY_CODE_DOWN = 5;
    public static final int KEY_CODE_FIRE = 6;
    public static final int KEY_CODE_LEFT = 7;
    public static final int KEY_CODE_RIGHT = 8;

    // Anchors
    public static final int ANCHOR_BOTTOM = 32;
    public static final int ANCHOR_HCENTER = 1;

    // Option/command codes
    public static final int CMD_SOUND_TOGGLE = 8;
    public static final int CMD_VIBRATE_TOGGLE = 10;
    public static final int CMD_RESET_OPTIONS = 11;
    public static final int CMD_APPLY_OPTIONS = 16;
}
