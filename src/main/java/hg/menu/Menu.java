package hg.menu;

import hg.game.MenuImpl;
import hg.util.Gfx;
import hg.util.Language;
import hg.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Menu {

	//===============================================
	// Menu properties
	
	/** MID of this menu */
	public int menuId = -1;
	
	/** Selected style for this menu */
	public int style = -1;
	
	/** Data associated with this menu */
	public int subId = -1;
	
	/** User-defined data */
	private Object userData = null;
	
	/** Menu title text */
	private String title = null;
	
	/** Word-wrapped title text */
	private int[] titleLines = null;
	
	/** Whether the menu is enabled */
	public boolean enabled = true;

	//===============================================
	// Boundaries
	
	/** Menu height (total height of children) */
	private int totalHeight;
	
	/** Menu margins */
	public int marginTop, marginLeft, marginRight, marginBottom;
	
	/** Content margins */
	public int contentTop, contentLeft, contentRight, contentBottom;
	
	/** Content width */
	public int contentWidth;
	
	/** Content height */
	public int contentHeight;
		
	/** Used for checking to see if the menu should be painted scrolling */
	private boolean scrolling;
	
	//===============================================
	// Scrollbar properties
	
	/** Can we scroll down */
	public boolean canScrollDown;
	
	/** Can we scroll up */
	public boolean canScrollUp;
	
	//===============================================
	// Softkey properties

	/** Left softkey soft label */
	public int leftSoftLabel;
	
	/** Left softkey action */
	public int leftSoftAction;
	
	/** Left softkey parameter */
	public int leftSoftParam;
	
	/** Right softkey soft label */
	public int rightSoftLabel;
	
	/** Right softkey action */
	public int rightSoftAction;
	
	/** Right softkey parameter */
	public int rightSoftParam;
	
	/** Center softkey action */
	private int centerAction;
	
	/** Center softkey parameter */
	private int centerParam;
	
	//===============================================
	// Items
	
	/** True if we have a selected item */
	private boolean hasSelection;
	
	/** This menu's selected item's index, or -1 */
	private int selectedIndex;
	
	/** Ideal offset for focused item */
	private int scrollTarget;
	
	/** Offset of menu to use when painting */
	public int scrollOffset;
	
	/** Current scroll speed */
	private int scrollSpeed;

	/** Number of items in this menu */
	public int itemCount;
	
	/** Array of menu items */
	public IMenuItem[] items;
	
	/** Computed starting offsets of menu items */
	private int[] itemOffsets;

	/** Has the menu been laid out yet? */
	private boolean laidOut;
	
	//===============================================
	// History
	
	/** History vector */
	private Stack history = null;
	
	//===============================================
	// Geometry of the item currently being painted, filled in by paint()
	
	/** Left coordinate of currently painted item */
	public static int itemX;
	
	/** Top coordinate of currently painted item */
	public static int itemY;
	
	/** Center-y coordinate of currently painted item */
	public static int itemCenterY;
	
	/** Width of currently painted item */
	public static int itemWidth;
	
	/** Height of currently painted item */
	public static int itemHeight;
		
	//===============================================
	// Static members
	
	/** Menu definitions data */
	private static byte[][] menuData = null;
	
	/** Cached layout of the scrolling label text */
	private static int[] cachedTextLines = null;
	
	/** Is the cache up to date? */
	private static boolean dirty = false;
	
	/**
	 * Reads every menu definition from the "/mt" resource into memory. Each entry is rebuilt as
	 * menuId, itemCount, then for each item its id, its size and its payload.
	 */
	public static void loadMenuData() {
		// Loaded once; later calls keep the existing table.
		if (menuData != null) return;
		
		DataInputStream in = null; 
		// If opening the resource fails, in stays null, and the close in finally throws an
		// exception that is swallowed there.
		try {
			in = new DataInputStream(Util.openResource("/mt"));

			// Read number of menus
			menuData = new byte[in.readByte()][];
			
			for (int i = 0; i < menuData.length; i++) {
				// Counts and ids here are signed bytes. A menu count above 127 makes the array
				// size negative, and the load stops in the catch below.
				int menuId = in.readByte();
				int itemCount = in.readByte();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(menuId);
				bos.write(itemCount);
				
				for (int j = 1; j <= itemCount; j++) {
					int dataSize = in.readByte();
					// The item id is read unsigned, so ids from 128 to 255 stay positive.
					int itemId = in.read();
					
					bos.write(itemId); 
					bos.write(dataSize);
					
					// Each step copies four bytes, so an item with dataSize n carries n - 3
					// four-byte values. For example, dataSize 5 gives 8 payload bytes.
					for (int k = 3; k < dataSize; k++) {
						bos.write(in.read()); 
						bos.write(in.read()); 
						bos.write(in.read()); 
						bos.write(in.read()); 
					}
				}
				
				byte[] data = bos.toByteArray();
				menuData[i] = data;
			}
		} catch (Throwable t) {
			
			// Report the failure
			t.printStackTrace();

		} finally {
			
			// Clean-up stream
			try { in.close(); } catch (Throwable t) { }
			
		}
	}
	
	//===============================================
	// Menu behaviour
	
	/** No-arg constructor */
	public Menu() {
		reset();
	}
	
	/** Opens the menu with the specified id. */
	public Menu(int id) {
		openMenu(id, -1, false);
	}
	
	//===============================================
	// Class implementation
	
	/** Resets all menu attributes to defaults */
	private void reset() {
		setTitle(null);
		marginTop = 0;
		marginLeft = 0;
		marginRight = 0;
		marginBottom = 0;
		contentWidth = 0;
		contentHeight = 0;
		canScrollDown = false;
		canScrollUp = false;
		leftSoftLabel = 0;
		leftSoftAction = -1;
		rightSoftLabel = 0;
		rightSoftAction = -1;
		centerAction = -1;
		leftSoftParam = -1;
		centerParam = -1;
		rightSoftParam = -1;
		selectedIndex = -1;
		scrollTarget = 0;
		scrollOffset = 0;
		style = 1;
		enabled = true;
		laidOut = false;
		itemCount = 0;
		itemOffsets = null;
		// Starts with room for 8 items. addItem and insertItem grow the array 4 slots at a time.
		items = new IMenuItem[8];
		// dirty is static and shared by all menus. Clearing it makes the next marquee drawLabel
		// rewrap its cached lines.
		dirty = false;
	}
	
	/** Lays out the items in the menu */
	public void layout() {
		
		// If already laid out, return immediately
		if (laidOut) return;

		// Allocate item offsets
		itemOffsets = new int[itemCount + 1];
		// itemOffsets has itemCount + 1 slots. The last slot holds totalHeight, which the down key
		// reads as the end of the last item.
		totalHeight = 0;
		
		// Populate items
		MenuImpl.layoutMenu(this);
		
		// Layout content size
		contentTop = marginTop + 4;
		// The content box is inset 4 px at the top and 2 px at each side, with no inset at the
		// bottom. For example, a 176 px screen with zero margins gives contentLeft 2, contentRight
		// 174 and contentWidth 172.
		contentLeft = marginLeft + 2;
		contentRight = Gfx.screenWidth - marginRight - 2;
		contentBottom = Gfx.screenHeight - marginBottom;
		contentWidth = contentRight - contentLeft;
		contentHeight = contentBottom - contentTop;
		
		// Refresh items
		for (int i = 0; i < itemCount; i++) {
			// attach runs before refresh, so each item is bound to this menu when it refreshes.
			items[i].attach(this);
			items[i].refresh();
		}

		// Calculate positions
		computeOffsets();
		
		// Check for reasonable scroll
		if (totalHeight > contentHeight) {
			// A menu taller than its content starts at the top, so only downward scrolling is
			// offered.
			canScrollDown = true;
			canScrollUp = false;
		}

		MenuImpl.refreshMenu(this);
		
		// Mark as laid-out
		laidOut = true;
		
		// Automatically select item only once
		if (selectedIndex == -1) {
			// Only picks a default selection when none was set, for example by back() or
			// relayout().
			select(findFirstVisible(), -1);
		}
		
		// Reset scrolling
		setScrollTarget(scrollTarget);
		scrollOffset = scrollTarget;
	}
	
	/** Recomputes menu layout */
	public final void relayout() {
		// layout() may pick its own default selection and scroll position, so the current ones are
		// saved here and put back after it runs.
		boolean hasSel = hasSelection;
		int i = selectedIndex;
		int scroll = scrollOffset;
		
		laidOut = false;
		layout();

		if (hasSel) {
			select(i, -1);
		} else {
			hasSelection = hasSel;
			selectedIndex = i;
		}
		
		// Keeps the on-screen position even if item heights changed during layout.
		scrollOffset = scroll;

		titleLines = null;
	}

	/** Shrinks the content area to the items' height and centers it vertically */
	public final void smoothScroll(int add) {
		// Only shrinks when the items leave more than 3 px spare. Half of the spare space goes
		// above the items and half below. For example, contentHeight 200 and totalHeight 147 give
		// d = 50: contentHeight becomes 150, and contentTop and contentBottom each move 25 px
		// inward.
		if (totalHeight + 3 < contentHeight) {
			
			// Spare space below the items
			int d = contentHeight - totalHeight - 3;

			// Remove space
			contentHeight -= d; 
			contentTop += d / 2;
			marginTop += d / 2;
			contentBottom -= d / 2;
			marginBottom += d / 2;
		}
	}
	
	//===============================================
	// Menu transitions

	/** Called to open the root menu */
	public final void openRoot() {
		// Menu id 10 is the root; containsExit looks for the same id.
		openMenu(10, -1, false);
	}
	
	/** Called to open another menu */
	public final void open(int m, int d) {
		openMenu(m, d, true);
	}
	
	/** Opens the given menu, optionally pushing the current one onto the history */
	public final void openMenu(int id, int d, boolean addToHistory) {
		try {
			// Add this menu to the history if we have one already
			int prevId = menuId;
			// The saved tuple is {menuId, subId, selectedIndex, userData}, and back() reads it in
			// that order. Nothing is saved when no menu was open yet (id -1).
			if (addToHistory && prevId != -1) {
				if (history == null) history = new Stack();
				history.push(new Object[] { new Integer(menuId), new Integer(subId), new Integer(selectedIndex), userData });
			}
			
			// Reset menu attributes to defaults
			reset();
			
			// Memorize new menu id
			menuId = id;
			subId = d;
			
			// Import menu contents
			if (id != -1 && menuData[id] != null) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(menuData[id]));
				
				// Read menu style
				style = in.readByte();
				
				// Read menu items
				MenuItemFactory.readItems(this, in);
			}
			
			// Read dynamic menu attributes
			MenuImpl.populateMenu(this, id);
			
			// Lay all the items out in the menu
			layout();
			
		} catch (Exception e) {
			
			// A blank menu will be used
			return;
			
		}
	}

	/** Called to go back one menu level */
	public final void back() {
		// With an empty history, back leaves the menu system altogether.
		if (history != null && history.size() > 0) {
			Object[] histTuple = (Object[]) history.pop();

			// Import menu
			openMenu(((Integer) histTuple[0]).intValue(), ((Integer) histTuple[1]).intValue(), false);
			
			// Select item from previous state
			int index = ((Integer) histTuple[2]).intValue();
			// select() runs after openMenu, because openMenu's layout would otherwise pick its own
			// default item.
			select(index, -1);
			
			// Restore user data
			userData = histTuple[3];
			
			// Scroll to same offset
			scrollOffset = scrollTarget;
			
		}
		else HG.popMenu();
	}
	
	/** Returns true if we can go back from here */
	private boolean hasHistory() {
		return history != null && history.size() > 0;
	}

	/** Returns true if the root menu (id 10) is in the history of this menu. */
	public final boolean containsExit(int id) {
		if (history == null) return false;
		int hsSize = history.size();
		
		// Scans the history from the most recent entry down to the oldest.
		while (--hsSize >= 0)
			if (((Integer) ((Object[]) history.elementAt(hsSize))[0]).intValue() == 10)
				return true;
		
		return false;
	}
	
	/** Clears the history for this menu */
	public final void clearHistory() {
		if (history != null) history.removeAllElements();
	}
	
	//===============================================
	// Menu data
	
	/** Sets this menu's title */
	public final void setTitle(String title) {
		this.title = Language.stripBars(title);
		this.titleLines = null;
	}

	/** Returns the title of this */
	public final String getTitle() {
		return title;
	}
	
	/** Returns left soft key action constant */
	public final int getLeftSoftType() {

		// Get selected item
		IMenuItem i = getSelectedItem();
		
		// An explicit softkey action always wins, and its label is returned. Otherwise -1 means no
		// label, and 0 means a default label for a selectable item.
		if (leftSoftAction != -1)
			return leftSoftLabel;
		
		if (i == null || !i.isSelectable())
			return -1;
		else
			return 0;
		
	}
	
	/** Returns right soft key action constant */
	public final int getRightSoftType() {
		if (rightSoftAction != -1)
			return rightSoftLabel;
		
		// 5 is the label used for going back when history exists.
		if (hasHistory())
			return 5;
		else
			return -1;
	}
	
	//===============================================
	// Item methods
	
	/** Adds the item to this menu */
	public final void addItem(IMenuItem item) {
		if (itemCount >= items.length) {
			IMenuItem[] x = new IMenuItem[items.length + 4];
			System.arraycopy(items, 0, x, 0, items.length);
			items = x;
		}
		
		items[itemCount++] = item;
	}
	
	/** Inserts an item into this menu at the specified index */
	public final void insertItem(IMenuItem item, int index) {
		if (itemCount >= items.length) {
			IMenuItem[] x = new IMenuItem[items.length + 4];
			System.arraycopy(items, 0, x, 0, items.length);
			items = x;
		}
		
		// itemCount is incremented in the loop header. Items from index onward shift up one slot.
		// index must lie within 0..itemCount.
		for (int i = itemCount++; i > index; i--)
			items[i] = items[i - 1];
		
		items[index] = item;
	}

	/** Removes the item at the specified index, shifting the following items up */
	public final void removeItem(int index) {
		itemCount--;
		
		for (int i = index; i < itemCount; i++)
			items[i] = items[i + 1];
	}
	
	/** Returns the item at the specified index */
	public final IMenuItem getItem(int index) {
		return items[index];
	}
	
	/** Returns number of items in this menu */
	public final int getItemCount() {
		return itemCount;
	}
	
	/** Returns current selected item */
	public final IMenuItem getSelectedItem() {
		if (!hasSelection) return null;
		
		if (selectedIndex >= 0 && selectedIndex < items.length)
			return items[selectedIndex];
		else
			return null;
	}

	/** Returns true if an item can take focus (selectable or taller than a third of the content) */
	private boolean isFocusable(int index) {
		// Non-selectable items taller than a third of the content can also take focus, so the user
		// can scroll through them. With contentHeight 150, that means items taller than 50 px.
		return (items[index].isSelectable() || items[index].getHeight2() > contentHeight / 3);
	}

	/** Returns the first focusable item, or the first one reaching past a third of the content height */
	private int findFirstVisible() {
		// Returns the first focusable item, or else the first item at which the accumulated height
		// passes a third of the content. For example, with contentHeight 150 and three
		// non-selectable 20 px items, this returns index 2 (20 + 20 + 20 = 60 > 50). Returns 0
		// when there are no items.
		int h = 0;
		
		for (int i = 0; i < itemCount; i++) {
			h += items[i].getHeight2();
			if (isFocusable(i)) return i;
			if (h <= contentHeight / 3) continue;
			return i;
		}
		
		return 0;
	}

	/** Returns true if the specified item is visible */
	private boolean isVisible(int index) {
		if (index < 0 || index >= itemCount) return false;

		// Get item top
		int top = contentHeight / 2 + itemOffsets[index] - scrollOffset;
		
		if (top + items[index].getHeight2() > 0 && top < contentHeight)
			return true;
		
		return false;
	}
	
	/** Selects the specified item */
	private void select(int toSelect, int inputType) {
		if (itemCount <= 0 || toSelect >= itemCount) return;
		
		int firstSelectable = findFirstVisible();

		int h = 0;
		int i;
		
		// Mirror of findFirstVisible, scanning from the bottom, to find the last item focus may
		// land on.
		for (i = itemCount - 1; i >= 0; i--) {
			h += items[i].getHeight2();
			if (isFocusable(i)) break;
			if (h <= contentHeight / 3) continue;
			break;
		}
		if (i < 0) i = itemCount - 1;
		
		int lastSelectable = i;
		
		// Ensure item can be selected
		if (toSelect != -1) {
			// -1 passes through unclamped. Any other index is kept between the first and last
			// focusable items.
			if (toSelect < firstSelectable) toSelect = firstSelectable;
			if (toSelect >= lastSelectable) toSelect = lastSelectable;
		}

		// Before layout, offsets do not exist yet, so only the index is stored.
		if (!laidOut) {
			selectedIndex = toSelect;
			return;
		}

		// Get reference to previous item
		IMenuItem pi = (selectedIndex != -1 ? items[selectedIndex] : null);
		IMenuItem ni = (toSelect != -1 ? items[toSelect] : null);

		// Remember old selected item
		int oldSelected = selectedIndex;
		
		// Set new selected item
		selectedIndex = toSelect;
		
		// Was our selection updated?
		if (oldSelected != toSelect || !hasSelection) {
			hasSelection = true;

			// Refresh items
			if (pi != null)
				pi.refresh();
			if (ni != null)
				ni.refresh();
			
			computeOffsets();
		}
		
		// If item can be selected, use its center as focus
		if (ni != null) {
			if (ni.isSelectable()) {
				// A selectable item is centered in the content area.
				setScrollTarget(itemOffsets[toSelect] + ni.getHeight2() / 2);
			}
			else if (pi != null && pi.isSelectable()) {
				// Moving onto a non-selectable item from a selectable one aligns its top with the
				// center. Coming up from the item below with the up key (2) aligns its bottom
				// instead.
				setScrollTarget(itemOffsets[toSelect]);
				if (oldSelected == toSelect + 1 && inputType == 2)
					setScrollTarget(scrollTarget + ni.getHeight2());
			}
		}
		
		// Invalidate cached string focuses
		dirty = false;
	}
	
	/** Called to initially select an item */
	private void ensureSelection() {
	
		// Check if item is visible
		if (selectedIndex != -1 && isVisible(selectedIndex)) select(selectedIndex, -1);
		
		// Find suitable item to select
		else {
			int i = findFirstVisible();
			if (isVisible(i)) select(i, -1);
			else {
				// Falls back to the bottom-most item whose span covers scrollOffset, which is the
				// line at the center of the view.
				for (int j = itemCount; --j >= 0; ) {
					int top = itemOffsets[j];

					if (items[j].getHeight2() + top >= scrollOffset && top <= scrollOffset) {
						select(j, -1);
						return;
					}
				}
				
				// Use item 0
				select(0, -1);
			}
		}
	}
	
	/** Is this item actionable? */
	private boolean isActivatable(int index) {
		if (index < 0 || index >= itemCount) return false;
		return items[index].isActionable();
	}
	
	//===============================================
	// Scroll
	
	private void setScrollTarget(int x) {
		// Keeps the target between contentHeight/2 and totalHeight - contentHeight/2. The lower
		// bound is applied last, so it wins when the items are shorter than the content. For
		// example, contentHeight 200 with totalHeight 500 allows 100..400, while totalHeight 150
		// gives 100.
		scrollTarget = x;
		if (scrollTarget > totalHeight - contentHeight / 2)
			scrollTarget = totalHeight - contentHeight / 2;
		if (scrollTarget < contentHeight / 2)
			scrollTarget = contentHeight / 2;
	}
	
	/** Updates the position of the scrollbar */
	public final void updateScroll() {
		if (scrollSpeed != 0) {
			scrollOffset += scrollSpeed;
			// The fling keeps 80% of its speed on each tick, using integer math. A speed of 10
			// decays 8, 6, 4, 3, 2, 1, 0.
			scrollSpeed = (scrollSpeed * 8) / 10;
			
			if (scrollOffset > totalHeight - contentHeight / 2) { scrollOffset = totalHeight - contentHeight / 2; scrollSpeed = 0; }
			if (scrollOffset < contentHeight / 2) { scrollOffset = contentHeight / 2; scrollSpeed = 0; }
			
			// A fling drops the selection. The item is refreshed first so it can give up its
			// focused look.
			if (hasSelection && scrollSpeed != 0) {
				IMenuItem i = getSelectedItem();
				if (i != null) {
					i.refresh();
					computeOffsets();
				}
				
				hasSelection = false;
			}
			
			scrollTarget = scrollOffset;
			dirty = false;
		}
		else {
			int target = scrollTarget;

			// We're not scrolling
			if (scrollOffset - target == 1)
				scrollOffset--;
			if (scrollOffset - target == -1)
				scrollOffset++;
			
			// Moves half the remaining distance on each tick. For example, 100 toward 120 goes
			// 110, 115, 117, 118, 119, 120.
			scrollOffset = scrollOffset + ((target - scrollOffset) / 2);
			// drawLabel uses this flag to skip the marquee path while the view is moving.
			scrolling = (scrollOffset != scrollTarget);
			if (scrolling) dirty = false;
		}
		
		// Update softkeys
		canScrollUp = canScrollDown = true;

		// Can we scroll up?
		if (scrollOffset <= contentHeight / 2)
			canScrollUp = false;

		// Can we scroll down?
		if (scrollOffset >= totalHeight - contentHeight / 2 || contentHeight > totalHeight)
			canScrollDown = false;
	}
	
	/** Computes vertical coordinates of all the items in this menu */
	private void computeOffsets() {
		totalHeight = 0;
		for (int i = 0; i < itemCount; i++) {
			IMenuItem item = items[i];
			// A null slot is skipped: it adds no height, and its offset entry is not updated.
			if (item != null) {
				itemOffsets[i] = totalHeight;
				totalHeight += item.getHeight2();
			}
		}
		itemOffsets[itemCount] = totalHeight;
	}
	
	//===============================================
	// Paint methods
	
	/** Paints the menu contents */
	public void paint(Graphics g) {
		
		// Offset items vertically
		int top = contentTop + contentHeight / 2 - scrollOffset;
		
		// Remember clip rectangle
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		// Paint items
		for (int i = 0; i < itemCount; i++) {
			
			// Get item
			IMenuItem a = items[i];
			
			// Compute coordinates
			int h = a.getHeight2();
			
			// Should this item be visible at all?
			if (top + h > marginTop) {

				// These static fields tell the item's paint, drawLabel and drawLines where the
				// current item is.
				itemX = contentLeft;
				itemY = top;
				itemCenterY = top + (h / 2);
				itemWidth = contentWidth;
				itemHeight = h;

				{
					int x = itemX;
					int y = itemY;
					int w = itemWidth;
					int d = itemHeight;
					
					// Trims the item to the content band. clipRect intersects with the caller's
					// clip, which is restored after the item paints.
					if (y < contentTop) {
						y = contentTop;
						d -= (contentTop - itemY);
					}
					
					if (y + d > contentBottom) {
						d -= ((y + d) - contentBottom);
					}
					
					g.clipRect(x, y, w, d);
				}
				
				// Paint item
				a.paint(g);
				
				// Remove clip from graphics
				g.setClip(clipX, clipY, clipW, clipH);
				
			}
			
			top += h;

			// Are we at the end of the menu already?
			if (top > contentBottom) break;
		}
	}
	
	/** Handles key events for this menu */
	public boolean handleKey(int keyCode, boolean down, boolean repeat) {
		// Get selected item
		IMenuItem item = getSelectedItem();
		
		// Whether the key was consumed
		boolean processed = false;
		
		// Check if item wants to receive this event
		if (item != null)
			processed = item.handleKey(keyCode, repeat);
		
		// The selected item has already seen the key. Menu handling below still runs, and the
		// menu's softkey actions override whatever the item did.
		switch (keyCode) {

			//===============================================
			// Left softkey
			
			case 7:
				
				// Check for left softkey action
				if (leftSoftAction != -1) {
					// A left softkey action runs even if the item consumed the key.
					HG.scheduleCommandLoop(leftSoftAction, leftSoftParam);
					processed = true;
					break;
				}
				
				// Did user use a menu item?
				if (!processed)
					processed = isActivatable(hasSelection ? selectedIndex : -1);
				
				break;
				
			//===============================================
			// Right softkey
			
			case 8:
				
				// Check for right softkey action
				if (rightSoftAction != -1) {
					HG.scheduleCommandLoop(rightSoftAction, rightSoftParam);
					processed = true;
				}
				
				// Go back in history
				else if (!processed && hasHistory()) {
					processed = true;
					back();
				}
				
				break;
				
			//===============================================
			// Up key
				
			case 2: {
				
				// Did user select any item?
				if (!hasSelection) {
					ensureSelection();
					break;
				}

				dirty = false;
			
				// Strange situation!
				if (itemCount == 0) break;
				
				// Selectable items step one focusable item per press and ignore auto-repeat. Other
				// items scroll 16 px per press.
				if (items[selectedIndex].isSelectable()) {
						
					if (!repeat) {
					
						// Find previous focusable item (skip over untouchables)
						int startIndex = selectedIndex - 1;
						
						if (startIndex >= 0) {
							int i = startIndex;
							for (; i >= 0 && !isFocusable(i); i--)
								;
							if (i >= 0) startIndex = i;
						}
						
						// Select item
						if (startIndex < 0 || startIndex < findFirstVisible()) {
							startIndex = itemCount - 1;
							processed = true;
						}
						
						select(startIndex, keyCode);
						
					}
					
				}
				else {
					scrollTarget -= 16;
					
					// Once the target passes the item's top (or the top limit), focus moves up one
					// item. A fresh press at the top wraps to the last item, while auto-repeat
					// stops at the top.
					if (scrollTarget < itemOffsets[selectedIndex] || scrollTarget < contentHeight / 2) {
						if (selectedIndex > 0 && selectedIndex > findFirstVisible()) {
							select(selectedIndex - 1, keyCode);
						}
						else if (!repeat) {
							select(itemCount - 1, keyCode);
							processed = true;
						}
						else {
							setScrollTarget(contentHeight / 2);
						}
					}

					// Re-clamps, because the branches above may leave the target out of range.
					setScrollTarget(scrollTarget);
				}
				
				break;
			}
			
			//==============================================
			// Down key
				
			case 5: {
				
				// Did user select any item?
				if (!hasSelection) {
					ensureSelection();
					break;
				}

				dirty = false;
				
				// Strange situation!
				if (itemCount == 0) break;
				
				if (items[selectedIndex].isSelectable()) {
					
					if (!repeat) {
						
						// Find next focusable item (skip over untouchables)
						int startIndex = selectedIndex + 1;

						if (startIndex < itemCount) {
							int i = startIndex;
							for (; i < itemCount && !isFocusable(i); i++)
								;
							if (i < itemCount) startIndex = i;
						}
						
						// Select item
						if (startIndex >= itemCount) {
							startIndex = 0;
							processed = true;
						}
						
						select(startIndex, keyCode);
						
					} 

				}
				else {
					scrollTarget += 16;
					
					// itemOffsets[selectedIndex + 1] is the end of the selected item; for the last
					// item it is the totalHeight slot.
					if (scrollTarget >= itemOffsets[selectedIndex + 1] || scrollTarget > totalHeight - contentHeight / 2) {
						if (selectedIndex < itemCount - 1) {
							select(selectedIndex + 1, keyCode);
						}
						else if (!repeat) {
							// A fresh press at the bottom wraps to item 0, while auto-repeat stops
							// at the bottom.
							select(0, keyCode);
							processed = true;
						}
						else {
							setScrollTarget(totalHeight - contentHeight / 2);
						}
					}

					setScrollTarget(scrollTarget);
				}
					
				break;
			}

			//==============================================
			// Select key
					
			case 6: {
				// A center action fires only on the first press, never on auto-repeat.
				if (centerAction != -1 && !repeat) {
					HG.scheduleCommandLoop(centerAction, centerParam);
					processed = true;
				}
				else {
					if (itemCount != 0 && !repeat) {
						processed = isActivatable(selectedIndex);
					}
				}
				
				break;
			}
			
		}
		
		return (processed ? true : false);
	}

	//===============================================
	// Utility functions
		
	/** Draws the word-wrapped menu title */
	public final void drawText(Graphics g, int x, int y, int w, int h, int a, int lwp) {
		if (title != null) {
			
			// Wrap title text
			if (titleLines == null)
				titleLines = Gfx.wrapText(titleLines, title, 0, x, y, w, h, 3, 2, a, lwp);
			
			Gfx.drawWrapped(g, titleLines, title, 0);
			Gfx.finishText(g);
			
		}
	}

	/** Utility function that properly draws the label of a menu item */
	public final void drawLabel(Graphics g, String s, int index, int a, int b, int c, int d, boolean marquee) {
		// Draws a single line unless this is the active menu's marquee label with the view at
		// rest.
		if (!marquee || scrolling || HG.currentMenu() != this) {
			
			// Clip to the content column of the item
			g.setClip(itemX, contentTop, itemWidth, contentHeight);
			
			// Text is anchored at the item's vertical center
			int x = itemX;
			int y = itemCenterY;
			
			// Check text justification
			if ((a & 4) == 0) {
				if (Gfx.stringWidth(s, Gfx.getFont(3)) < itemWidth) {
					if ((a & 8) != 0)
						x += itemWidth;
				
					else if ((a & 1) != 0)
						x += (itemWidth / 2);
				}
				else {
					// Too wide to fit: align to the left instead
					a = (a & ~9) | 4;
				}
			}
			
			// Paint line
			Gfx.drawString(g, x, y, s, 3, a, b, c, d);
			
		}
		else {
			
			// Caching a line
			if (!dirty) {
				// The wrap result is static and shared, so only one marquee label is cached at a
				// time, and any change that clears dirty forces a rewrap.
				dirty = true;
				cachedTextLines = Gfx.wrapText(cachedTextLines, s, 3, itemX, itemY, itemWidth, itemHeight, a, b, c, d);
			}
			
			Gfx.drawWrapped(g, cachedTextLines, s, 3);
			Gfx.finishText(g);
			
		}
	}

	/** Draws a line of text centered horizontally in the content area at height f */
	public final void drawCenteredText(Graphics g, String s, int a, int b, int c, int d, int e, int f) {
		String[] z = new String[1];
		z[0] = s;
		Gfx.getFontHeight(2);
		// 17 is the Graphics anchor HCENTER | TOP, centered on the content column.
		int x = (contentLeft + contentRight) / 2;
		for (int i = 0; i < z.length; i++)
			Gfx.drawString(g, x, f + i * Gfx.getFontHeight(2), z[i], 2, 17, c, d, e);
	}
	
	/** Draws all the given lines inside the currently painted item */
	public final void drawLines(Graphics g, String[] z, int a, int b, int c, int d, int e) {
		// a is passed through as the font index.
		drawLinesInRange(g, z, 0, z.length, a, b, c, d, e);
	}

	/** Draws a range of the given lines inside the currently painted item */
	public final void drawLinesInRange(Graphics g, String[] z, int offset, int numLines, int index, int a, int b, int c, int d) {

		// Get standard line height for paint operation
		final int h = Gfx.getFontHeight(index);
		int end = offset + numLines;
		
		// Compute painting coordinates
		int x = itemX;
		int y = itemY;
		if ((a & 1) != 0) x += (itemWidth / 2);
		else if ((a & 8) != 0) x += itemWidth;

		// A range running past the array end is cut at z.length.
		if (end > z.length) end = z.length;

		for (; offset < end; offset++) {
			// Should we paint this line
			if (y + h > contentTop) {
				Gfx.drawString(g, x, y, z[offset], index, a, b, c, d);
			}
			
			y += h;
			
			// We're at the bottom of the paint area
			if (y > contentBottom) break;
		}
		
	}

}
