/*
 * Drives a menu system built from data: loadScreenData caches each screen's definition from a
 * resource, openScreen builds a screen's items from that cache, and openScreen can push the
 * previous screen onto a history stack that goBack pops. layout measures the items and derives the
 * item area; scrollY is the content y shown at the vertical middle of that area. handleCommand
 * moves the selection or the scroll target, and updateScroll eases scrollY toward that target on
 * each frame. paintFrame draws the title and panels and then calls paintItems, which publishes
 * each item's cell in static fields before the item paints itself through paintText or
 * paintLinesAt. Static helpers also draw an animated hill and particle background, and they run an
 * optional more-games screen whose state lives in one shared object that initMoreGames fills.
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

public class MenuView {
	/**
	 * Index into screenData of the open screen, or -1 when no screen is open; 10 is the screen
	 * that openMainMenu opens and that hasMainOnStack searches history for.
	 */
	public int screenId = -1;
	public int style = -1;
	public int screenParam = -1;
	private Object tag = null;
	private String title = null;
	/**
	 * Title layout cached by paintFrame; setting it to null makes the next paint lay the title out
	 * again.
	 */
	private int[] titleLayout = null;
	public boolean footerVisible = true;
	/**
	 * Sum of all item heights, rebuilt by recalcOffsets.
	 */
	private int contentHeight;
	public int headerY;
	private int marginLeft;
	private int marginRight;
	private int footerHeight;
	public int itemsTop;
	public int itemsLeft;
	public int itemsRight;
	public int itemsBottom;
	public int itemsW;
	public int itemsH;
	/**
	 * True while scrollY is still easing toward targetScroll; paintText uses the cached marquee
	 * only when this is false.
	 */
	private boolean animating;
	private boolean moreBelow;
	private boolean moreAbove;
	private int leftIcon;
	private int leftAction;
	private int leftParam;
	private int rightIcon;
	private int rightAction;
	private int rightParam;
	private int fireAction;
	private int fireParam;
	/**
	 * Cleared by a flick scroll in updateScroll; getCurrentItem then returns null, and the next up
	 * or down command calls selectNearest instead of moving.
	 */
	private boolean hasFocus;
	private int selected;
	/**
	 * Where easing heads; clampScroll keeps it between itemsH/2 and contentHeight - itemsH/2, the
	 * same range as scrollY.
	 */
	private int targetScroll;
	public int scrollY;
	private int scrollVelocity;
	public int itemCount;
	public MenuItem[] items;
	/**
	 * offsets[i] is the content y of the top of item i and offsets[itemCount] is the total height;
	 * layout sizes this array, so items added after layout need relayout.
	 */
	private int[] offsets;
	private boolean laidOut;
	// entries: { screen id, screen parameter, selected index, tag }
	private Stack history = null;
	/**
	 * Bounds of the cell being painted, set by paintItems just before each item.paint call so that
	 * paintText and paintLinesAt know where to draw; every instance shares them.
	 */
	public static int cellX;
	public static int cellY;
	public static int cellCenterY;
	public static int cellW;
	public static int cellH;
	private static byte[][] screenData = null;
	/**
	 * One marquee layout shared by all menus; any change to selection or scroll clears
	 * marqueeValid, so the next marquee paintText builds the layout again.
	 */
	private static int[] marqueeLayout = null;
	private static boolean marqueeValid = false;
	/**
	 * Top of the hill layers after paintHills; paintParticles places the launcher relative to it,
	 * so the hills must be painted first.
	 */
	private static int groundY;
	// per particle: sprite, apex y, x, y, x speed, start time, apex time, landing time, flying flag
	private static int[][] particles = new int[10][9];
	private static int farOffset = 0;
	private static int midOffset = 0;
	private static int nearOffset = 0;
	private static int groundLevel = 0;
	/**
	 * Launch point of the particles, recomputed by every openScreen from the current screen size.
	 */
	private static int launchX = 0;
	private static int launchY = 0;
	private static boolean launchRight = true;
	/**
	 * Time at or after which paintParticles may launch another particle.
	 */
	private static int nextLaunchTime = 0;
	private static bg moreGames = null;
	private static boolean moreGamesShown = false;

	/**
	 * Reads the resource once and keeps it; later calls return at once. The resource holds a
	 * screen count, then for each screen a style byte, an entry count, and entries of a field
	 * count, a type byte and field ints. Each screen is stored as style, count, then per entry the
	 * type, the count and the raw int bytes.
	 */
	public static void loadScreenData() {
		if (screenData == null) {
			DataInputStream stream = null;
			try {
				stream = new DataInputStream(ScreenUtil.openResource("/mt"));
				byte screenCount = stream.readByte();
				screenData = new byte[screenCount][];
				for (int screen = 0; screen < screenCount; screen++) {
					byte screenStyle = stream.readByte();
					byte entryCount = stream.readByte();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(screenStyle);
					out.write(entryCount);
					for (int entry = 1; entry <= entryCount; entry++) {
						byte fieldCount = stream.readByte();
						// In the resource the type byte follows the count, but it is stored first
						// because readItems reads the type and then skips the count.
						out.write(stream.read());
						out.write(fieldCount);
						// Each entry carries fieldCount - 3 four-byte values, copied byte by byte
						// so readItems can read them back as big-endian ints; a count of 3 or less
						// carries none.
						for (int field = 3; field < fieldCount; field++) {
							out.write(stream.read());
							out.write(stream.read());
							out.write(stream.read());
							out.write(stream.read());
						}
					}
					screenData[screen] = out.toByteArray();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					stream.close();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Builds an empty menu with no screen open; screenId stays -1.
	 */
	public MenuView() {
		resetState();
	}

	public MenuView(int screen) {
		openScreen(screen, -1, false);
	}

	/**
	 * Puts every per-screen field back to its default before a new screen is read: style becomes
	 * 1, the item array gets eight empty slots, and no item is selected. marqueeValid is static,
	 * so clearing it affects every instance.
	 */
	private void resetState() {
		setTitle((String) null);
		headerY = 0;
		marginLeft = 0;
		marginRight = 0;
		footerHeight = 0;
		itemsW = 0;
		itemsH = 0;
		moreBelow = false;
		moreAbove = false;
		leftIcon = 0;
		leftAction = -1;
		rightIcon = 0;
		rightAction = -1;
		fireAction = -1;
		leftParam = -1;
		rightParam = -1;
		fireParam = -1;
		selected = -1;
		targetScroll = 0;
		scrollY = 0;
		style = 1;
		footerVisible = true;
		laidOut = false;
		itemCount = 0;
		offsets = null;
		items = new MenuItem[8];
		marqueeValid = false;
	}

	/**
	 * Does nothing once laidOut is set; relayout clears the flag to force the work again.
	 */
	public void layout() {
		if (laidOut) {
			return;
		}
		// The extra slot holds the total content height.
		offsets = new int[itemCount + 1];
		contentHeight = 0;
		headerY = 3;
		// The footer is 10% taller than the larger of the two softkey backgrounds; heights of 20
		// and 18 give 22.
		footerHeight = Math.max(ScreenUtil.imageHeight(242),
				ScreenUtil.imageHeight(244)) * 11 / 10;
		int logoHeight = ScreenUtil.imageHeight(0);
		switch (style) {
		// Style 3 gives a centred box: a quarter of the screen height above and below it, and no
		// footer.
		case 3:
			marginRight = 10;
			marginLeft = 10;
			headerY = footerHeight = ScreenUtil.height / 4;
			footerVisible = false;
			break;
		// Styles 4 and 5 leave side margins of one and a half times the width of image 260, and
		// only style 5 reserves room for the logo.
		case 4:
			marginLeft = marginRight = ScreenUtil.imageWidth(260) * 15 / 10;
			if (title != null) {
				headerY += ScreenUtil.fontHeight(0) + 1;
			}
			headerY += 3;
			break;
		case 5:
			if (title != null) {
				headerY += ScreenUtil.fontHeight(0) + 1;
			}
			marginLeft = marginRight = ScreenUtil.imageWidth(260) * 15 / 10;
			headerY += logoHeight + 2;
			break;
		default:
			marginRight = 2;
			marginLeft = 2;
			if (title != null) {
				headerY += ScreenUtil.fontHeight(0) + 1;
			}
			headerY += logoHeight + 1;
			break;
		}
		// The item area sits 4 pixels below the header and 2 pixels inside each margin, and it
		// ends where the footer begins.
		itemsTop = headerY + 4;
		itemsLeft = marginLeft + 2;
		itemsRight = ScreenUtil.width - marginRight - 2;
		itemsBottom = ScreenUtil.height - footerHeight;
		itemsW = itemsRight - itemsLeft;
		itemsH = itemsBottom - itemsTop;
		for (int i = 0; i < itemCount; i++) {
			items[i].parent = this;
			items[i].measure();
		}
		recalcOffsets();
		// moreAbove stays false because the first layout starts at the top.
		if (contentHeight > itemsH) {
			moreBelow = true;
			moreAbove = false;
		}
		switch (style) {
		case 3:
			compactLayout(2);
			break;
		}
		switch (screenId) {
		case 16:
			compactLayout(2);
			break;
		}
		laidOut = true;
		// This runs after laidOut is set, so selectItem takes its full path, measuring the item
		// and scrolling to it, instead of only storing the index.
		if (selected == -1) {
			selectItem(findFirstVisibleItem(), -1);
		}
		// scrollY jumps to the clamped target, so a newly laid out screen starts in place without
		// easing.
		clampScroll(targetScroll);
		scrollY = targetScroll;
	}

	/**
	 * Lays the screen out again while keeping focus, selection and scroll position, then drops the
	 * cached title layout.
	 */
	public final void relayout() {
		boolean hadFocus = hasFocus;
		int oldSelected = selected;
		int oldScroll = scrollY;
		laidOut = false;
		layout();
		if (hadFocus) {
			selectItem(oldSelected, -1);
		} else {
			hasFocus = hadFocus;
			selected = oldSelected;
		}
		scrollY = oldScroll;
		titleLayout = null;
	}

	// shrinks the item area to the content and centres it vertically
	private void compactLayout(int unused) {
		// Example: itemsH 200 and contentHeight 100 give a spare of 97, so itemsH becomes 103 and
		// the area, header and footer each move in by 48.
		if (contentHeight + 3 < itemsH) {
			int spare = itemsH - contentHeight - 3;
			itemsH -= spare;
			int half = spare / 2;
			itemsTop += half;
			headerY += half;
			itemsBottom -= half;
			footerHeight -= half;
			return;
		}
	}

	public final void openMainMenu() {
		openScreen(10, -1, false);
	}

	public final void pushScreen(int screen, int param) {
		openScreen(screen, param, true);
	}

	public final void openScreen(int screen, int param, boolean remember) {
		try {
			int current = screenId;
			// The screen being left is pushed as {id, param, selected, tag} only when remember is
			// set and a screen was open.
			if (remember && current != -1) {
				if (history == null) {
					history = new Stack();
				}
				history.push(new Object[] { new Integer(screenId),
						new Integer(screenParam), new Integer(selected), tag });
			}
			resetState();
			screenId = screen;
			screenParam = param;
			// loadScreenData must have run; if screenData is null, this index throws and the catch
			// returns with the screen reset but not laid out.
			if (screen != -1 && screenData[screen] != null) {
				DataInputStream stream = new DataInputStream(
						new ByteArrayInputStream(screenData[screen]));
				style = stream.readByte();
				readItems(this, stream);
			}
			if (moreGames != null) {
				bg mg = moreGames;
				// The more-games entry is added only when setup did not set mode to -1 and found a
				// URL or at least one game. On the main screen it goes in at position 2, or at 0
				// when the screen has no items.
				if (mg.mode != -1 && (mg.url != null || mg.gameCount != 0)) {
					switch (screenId) {
					case 10: {
						int position;
						if ((position = itemCount) > 0) {
							position = 2;
						}
						if (mg.mode == 0) {
							insertItem(new MoreGamesItem(mg.title, 24577), position);
							break;
						}
						insertItem(new MoreGamesItem(mg.title, 24578), position);
						break;
					}
					default:
						break;
					}
				}
			}
			groundLevel = ScreenUtil.height - ScreenUtil.imageHeight(8);
			launchX = ScreenUtil.width / 2;
			launchY = ScreenUtil.height - ScreenUtil.imageHeight(8)
					- ScreenUtil.imageHeight(10);
			switch (screen) {
			case 1:
				// Inserts at 0 and then at 6, so the second index already counts the first label;
				// this screen needs at least five items of its own.
				insertItem(new LabelItem(new StringBuffer().append("(c) ")
						.append("09-12-2010 11:13:55".substring(6, 10)).toString()), 0);
				insertItem(new LabelItem(
						((MIDlet) HG.instance).getAppProperty("MIDlet-Version")), 6);
				break;
			case 10:
				if (ScreenUtil.getState() != 0) {
					ScreenUtil.setState(1);
				}
				// With a save present, the first entry gets text 117 when it is an OptionItem.
				if (Options.hasSave()) {
					MenuItem first;
					if ((first = items[0]) instanceof OptionItem) {
						OptionItem option = (OptionItem) first;
						option.setText(ScreenUtil.getText(117));
						option.setValue(3, -100);
					}
				}
				GameScene.setupMenu(this);
				break;
			case 11:
				// Without a save, the entry at index 3 is dropped.
				if (!Options.hasSave()) {
					removeItem(3);
				}
				break;
			case 18:
				HG.onSpecialScreen();
				break;
			default:
				break;
			}
			// Layout runs last so that the inserted items are measured and offsets includes them.
			layout();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reopens the top history entry without pushing again, then restores its selection and tag.
	 * scrollY is set to the target that selectItem chose, so the old screen appears already in
	 * place. With empty history, HG.exitMenus() is called.
	 */
	public final void goBack() {
		if (history != null && history.size() > 0) {
			Object[] entry = (Object[]) history.pop();
			openScreen(((Integer) entry[0]).intValue(),
					((Integer) entry[1]).intValue(), false);
			selectItem(((Integer) entry[2]).intValue(), -1);
			tag = entry[3];
			scrollY = targetScroll;
			return;
		}
		HG.exitMenus();
	}

	private boolean hasHistory() {
		if (history != null && history.size() > 0) {
			return true;
		}
		return false;
	}

	public final void clearHistory() {
		if (history != null) {
			history.removeAllElements();
		}
	}

	/**
	 * Stores the text after ScreenUtil.prepareText and clears the cached layout so the new title
	 * is laid out on the next paint.
	 */
	private void setTitle(String text) {
		title = ScreenUtil.prepareText(text);
		titleLayout = null;
	}

	/**
	 * Grows the array four slots at a time when it is full.
	 */
	public final void addItem(MenuItem item) {
		if (itemCount >= items.length) {
			MenuItem[] grown = new MenuItem[items.length + 4];
			System.arraycopy(items, 0, grown, 0, items.length);
			items = grown;
		}
		items[itemCount] = item;
		itemCount++;
	}

	/**
	 * index must be between 0 and itemCount; later items shift one slot right, so inserting X at 1
	 * into [A,B,C] gives [A,X,B,C].
	 */
	public final void insertItem(MenuItem item, int index) {
		if (itemCount >= items.length) {
			MenuItem[] grown = new MenuItem[items.length + 4];
			System.arraycopy(items, 0, grown, 0, items.length);
			items = grown;
		}
		int i = itemCount++;
		while (i > index) {
			items[i] = items[--i];
		}
		items[index] = item;
	}

	// always removes the item at index 3
	private void removeItem(int unused) {
		// Items after index 3 shift one slot left, and the count drops by one.
		itemCount--;
		int i = 3;
		while (i < itemCount) {
			items[i] = items[++i];
		}
	}

	public final MenuItem getItem(int index) {
		return items[index];
	}

	public final MenuItem getCurrentItem() {
		// Returns null while focus is off, which happens after a flick scroll or before any
		// selection.
		if (hasFocus && selected >= 0 && selected < items.length) {
			return items[selected];
		}
		return null;
	}

	/**
	 * Only short non-selectable items, no taller than a third of the view, are skipped; taller
	 * ones can take focus so the user can scroll through them.
	 */
	private boolean isFocusable(int index) {
		if (!items[index].selectable && items[index].height <= itemsH / 3) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the first focusable item, or the first item at which the running height passes a
	 * third of the view. With itemsH 120 and two short labels of heights 15 and 20, the total
	 * reaches only 35, so a focusable third item gives 2.
	 */
	private int findFirstVisibleItem() {
		int total = 0;
		for (int i = 0; i < itemCount; i++) {
			total += items[i].height;
			if (isFocusable(i) || total > itemsH / 3) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Converts the item top into view coordinates (offset + itemsH/2 - scrollY) and reports
	 * whether any part of the item lies within 0 to itemsH.
	 */
	private boolean isItemVisible(int index) {
		int top;
		if (index >= 0 && index < itemCount
				&& (top = offsets[index] + itemsH / 2 - scrollY) + items[index].height > 0
				&& top < itemsH) {
			return true;
		}
		return false;
	}

	private void selectItem(int index, int command) {
		if (itemCount > 0 && index < itemCount) {
			int first = findFirstVisibleItem();
			int total = 0;
			int last = itemCount - 1;
			// Works like findFirstVisibleItem but from the bottom, giving the last index the
			// selection may reach.
			for (int i = itemCount - 1; i >= 0; i--) {
				total += items[i].height;
				if (isFocusable(i) || total > itemsH / 3) {
					last = i;
					break;
				}
			}
			// An index of -1 skips clamping and leaves nothing selected.
			if (index != -1) {
				if (index < first) {
					index = first;
				}
				if (index >= last) {
					index = last;
				}
			}
			// Before layout only the index is stored; layout finishes the selection later.
			if (!laidOut) {
				selected = index;
				return;
			}
			MenuItem oldItem = selected != -1 ? items[selected] : null;
			MenuItem newItem = index != -1 ? items[index] : null;
			int oldSelected = selected;
			selected = index;
			// Items may change size with selection, so both are measured again and offsets rebuilt
			// before scrolling.
			if (oldSelected != index || !hasFocus) {
				hasFocus = true;
				if (oldItem != null) {
					oldItem.measure();
				}
				if (newItem != null) {
					newItem.measure();
				}
				recalcOffsets();
			}
			if (newItem != null) {
				// A selectable item is centred. A tall non-selectable item reached from a
				// selectable one gets its top placed at the middle of the view. When it is reached
				// by moving up from the item below, the target moves down by its height so its
				// lower part shows first.
				if (newItem.selectable) {
					clampScroll(offsets[index] + newItem.height / 2);
				} else if (oldItem != null && oldItem.selectable) {
					clampScroll(offsets[index]);
					if (oldSelected == index + 1 && command == 2) {
						clampScroll(targetScroll + newItem.height);
					}
				}
			}
			marqueeValid = false;
			return;
		}
	}

	/**
	 * Keeps the current selection if it is visible, then tries the first reachable item. Otherwise
	 * it takes the item whose span contains scrollY, the content y at the middle of the view,
	 * searching from the bottom, and falls back to item 0.
	 */
	private void selectNearest() {
		if (selected != -1 && isItemVisible(selected)) {
			selectItem(selected, -1);
			return;
		}
		int first = findFirstVisibleItem();
		if (isItemVisible(first)) {
			selectItem(first, -1);
			return;
		}
		int i = itemCount;
		while (--i >= 0) {
			int top = offsets[i];
			int bottom = top + items[i].height;
			if (top <= scrollY && bottom >= scrollY) {
				selectItem(i, -1);
				return;
			}
		}
		selectItem(0, -1);
	}

	/**
	 * Out-of-range indexes, such as -1 when nothing has focus, return false without touching any
	 * item.
	 */
	private boolean canActivateItem(int index) {
		if (index >= 0 && index < itemCount) {
			return items[index].activate();
		}
		return false;
	}

	/**
	 * The lower bound is applied last, so content shorter than the view pins the target to
	 * itemsH/2. With itemsH 100 and content 300, the target stays between 50 and 250.
	 */
	private void clampScroll(int target) {
		targetScroll = target;
		if (targetScroll > contentHeight - itemsH / 2) {
			targetScroll = contentHeight - itemsH / 2;
		}
		if (targetScroll < itemsH / 2) {
			targetScroll = itemsH / 2;
		}
	}

	public final void updateScroll() {
		if (scrollVelocity != 0) {
			scrollY += scrollVelocity;
			// The velocity decays to 80% with integer truncation, so 10 becomes 8, 6, 4, 3, 2, 1
			// and then 0, and the flick always stops.
			scrollVelocity = (scrollVelocity << 3) / 10;
			if (scrollY > contentHeight - itemsH / 2) {
				scrollY = contentHeight - itemsH / 2;
				scrollVelocity = 0;
			}
			if (scrollY < itemsH / 2) {
				scrollY = itemsH / 2;
				scrollVelocity = 0;
			}
			// A flick drops focus; the old item is measured first because it may have been sized
			// for focus.
			if (hasFocus && scrollVelocity != 0) {
				MenuItem current;
				if ((current = getCurrentItem()) != null) {
					current.measure();
					recalcOffsets();
				}
				hasFocus = false;
			}
			targetScroll = scrollY;
			marqueeValid = false;
		} else {
			int target = targetScroll;
			// Halving a gap of 1 truncates to 0, so a gap of one pixel is closed directly;
			// otherwise scrollY could never reach the target.
			if (scrollY - target == 1) {
				scrollY--;
			}
			if (scrollY - target == -1) {
				scrollY++;
			}
			scrollY += (target - scrollY) / 2;
			if (animating = scrollY != targetScroll) {
				marqueeValid = false;
			}
		}
		// The arrows are on unless scrollY is at an end, and both are off when all content fits.
		moreAbove = true;
		moreBelow = true;
		if (scrollY <= itemsH / 2) {
			moreAbove = false;
		}
		if (scrollY >= contentHeight - itemsH / 2 || itemsH > contentHeight) {
			moreBelow = false;
		}
	}

	/**
	 * Items that are null are skipped and leave their offsets slot unwritten; the final slot
	 * always receives the total.
	 */
	private void recalcOffsets() {
		contentHeight = 0;
		for (int i = 0; i < itemCount; i++) {
			MenuItem item;
			if ((item = items[i]) != null) {
				offsets[i] = contentHeight;
				contentHeight += item.height;
			}
		}
		offsets[itemCount] = contentHeight;
	}

	public void paintItems(Graphics graphics) {
		// The content y of scrollY maps to the middle of the item area; with itemsTop 40, itemsH
		// 100 and scrollY 50, the first item is drawn at y 40.
		int y = itemsTop + itemsH / 2 - scrollY;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		for (int i = 0; i < itemCount; i++) {
			MenuItem item = items[i];
			int height = item.height;
			// Items lying wholly above the header are skipped, but their height still moves y on.
			if (y + height > headerY) {
				cellX = itemsLeft;
				cellY = y;
				cellCenterY = y + height / 2;
				cellW = itemsW;
				cellH = height;
				int x0 = cellX;
				int y0 = cellY;
				int w0 = cellW;
				int h0 = cellH;
				// The clip is trimmed to the item area, so a partly scrolled cell cannot draw over
				// the header or footer.
				if (y0 < itemsTop) {
					y0 = itemsTop;
					h0 -= itemsTop - cellY;
				}
				if (y0 + h0 > itemsBottom) {
					h0 -= y0 + h0 - itemsBottom;
				}
				graphics.clipRect(x0, y0, w0, h0);
				item.paint(graphics);
				// The caller's clip is restored after each item, because clipRect only narrows the
				// clip.
				graphics.setClip(clipX, clipY, clipW, clipH);
			}
			// Painting stops once the next item would start below the item area.
			if ((y += height) > itemsBottom) {
				return;
			}
		}
	}

	/**
	 * Returns true when an action ran, an item accepted activation, history was popped, or the
	 * selection wrapped past an end.
	 */
	public boolean handleCommand(int command, boolean repeated, boolean noWrap) {
		MenuItem current = getCurrentItem();
		boolean handled = false;
		if (current != null) {
			handled = false;
		}
		switch (command) {
		// Command 2 moves up. When nothing has focus, it only selects the nearest visible item.
		case 2:
			if (!hasFocus) {
				selectNearest();
				break;
			}
			marqueeValid = false;
			if (itemCount != 0) {
				// From a selectable item the selection steps to the next focusable item above;
				// with noWrap set, the selection does not move.
				if (items[selected].selectable) {
					if (!noWrap) {
						int target;
						// If no focusable item lies above, the target stays at selected - 1.
						if ((target = selected - 1) >= 0) {
							int i = target;
							while (i >= 0 && !isFocusable(i)) {
								i--;
							}
							target = i >= 0 ? i : target;
						}
						// Stepping above the first reachable item wraps to the last item, and the
						// wrap counts as handled.
						if (target < 0 || target < findFirstVisibleItem()) {
							target = itemCount - 1;
							handled = true;
						}
						selectItem(target, command);
					}
					break;
				}
				// A non-selectable current item is scrolled through 8 pixels at a time; once the
				// target passes the top of the item or the top limit, the selection moves up,
				// wraps, or stops at the top.
				targetScroll -= 8;
				if (targetScroll < offsets[selected] || targetScroll < itemsH / 2) {
					if (selected > 0 && selected > findFirstVisibleItem()) {
						selectItem(selected - 1, command);
					} else if (!noWrap) {
						selectItem(itemCount - 1, command);
						handled = true;
					} else {
						clampScroll(itemsH / 2);
					}
				}
				clampScroll(targetScroll);
			}
			break;
		// Command 5 mirrors command 2 downward; offsets[selected + 1] is the bottom of the current
		// item.
		case 5:
			if (!hasFocus) {
				selectNearest();
				break;
			}
			marqueeValid = false;
			if (itemCount != 0) {
				if (items[selected].selectable) {
					if (!noWrap) {
						int target;
						if ((target = selected + 1) < itemCount) {
							int i = target;
							while (i < itemCount && !isFocusable(i)) {
								i++;
							}
							target = i < itemCount ? i : target;
						}
						if (target >= itemCount) {
							target = 0;
							handled = true;
						}
						selectItem(target, command);
					}
					break;
				}
				targetScroll += 8;
				if (targetScroll >= offsets[selected + 1]
						|| targetScroll > contentHeight - itemsH / 2) {
					if (selected < itemCount - 1) {
						selectItem(selected + 1, command);
					} else if (!noWrap) {
						selectItem(0, command);
						handled = true;
					} else {
						clampScroll(contentHeight - itemsH / 2);
					}
				}
				clampScroll(targetScroll);
			}
			break;
		case 6:
			// A screen-wide fire binding from the screen data takes priority over the selected
			// item.
			if (fireAction != -1 && !noWrap) {
				HG.runAction(fireAction, fireParam);
				handled = true;
				break;
			}
			if (itemCount != 0 && !noWrap) {
				handled = canActivateItem(selected);
			}
			break;
		case 7:
			// The left binding runs first; if there is none, the focused item is asked to
			// activate.
			if (leftAction != -1) {
				HG.runAction(leftAction, leftParam);
				handled = true;
			}
			if (!handled) {
				handled = canActivateItem(hasFocus ? selected : -1);
			}
			break;
		case 8:
			// The right binding runs first; if there is none and history exists, the previous
			// screen is reopened.
			if (rightAction != -1) {
				HG.runAction(rightAction, rightParam);
				handled = true;
			}
			if (!handled && hasHistory()) {
				handled = true;
				goBack();
			}
			break;
		default:
			break;
		}
		if (!handled) {
			handled = false;
		}
		return handled;
	}

	public final void paintText(Graphics graphics, String text, int font,
			int anchor, int color, int outlineColor, int flags, boolean marquee) {
		// The marquee path applies only to the menu HG.currentMenu() returns, and only while
		// scrolling is not easing. It reuses the shared layout until marqueeValid is cleared.
		if (marquee && !animating && HG.currentMenu() == this) {
			if (!marqueeValid) {
				marqueeValid = true;
				marqueeLayout = ScreenUtil.layoutText(marqueeLayout, text, 3, cellX,
						cellY, cellW, cellH, anchor, color, outlineColor, flags);
			}
			ScreenUtil.drawLayout(graphics, marqueeLayout, text, 3);
			ScreenUtil.resetClip(graphics);
			return;
		}
		// The clip spans the whole item area in height, so this text may overflow its own cell
		// vertically.
		graphics.setClip(cellX, itemsTop, cellW, itemsH);
		int x = cellX;
		int y = cellCenterY;
		// These bits are the MIDP Graphics anchors LEFT 4, RIGHT 8 and HCENTER 1; when LEFT is
		// absent, x moves to the right edge or the centre of the cell.
		if ((anchor & 4) == 0) {
			if (ScreenUtil.stringWidth(text, ScreenUtil.getFont(3)) < cellW) {
				if ((anchor & 8) != 0) {
					x += cellW;
				} else if ((anchor & 1) != 0) {
					x += cellW / 2;
				}
			} else {
				// too wide: draw left aligned
				anchor = anchor & ~9 | 4;
			}
		}
		ScreenUtil.drawString(graphics, x, y, text, 3, anchor, color,
				outlineColor, flags);
	}

	public final void paintLines(Graphics graphics, String[] lines, int font,
			int anchor, int color, int outlineColor, int flags) {
		paintLinesAt(graphics, lines, 0, lines.length, font, anchor, color,
				outlineColor, flags);
	}

	/**
	 * Draws lines from the top of the cell one font height apart, clamping count to the array. It
	 * skips lines that end above the item area and stops after passing its bottom.
	 */
	public final void paintLinesAt(Graphics graphics, String[] lines, int from,
			int count, int font, int anchor, int color, int outlineColor,
			int flags) {
		int lineHeight = ScreenUtil.fontHeight(font);
		int end = from + count;
		int x = cellX;
		int y = cellY;
		if ((anchor & 1) != 0) {
			x += cellW / 2;
		} else if ((anchor & 8) != 0) {
			x += cellW;
		}
		if (end > lines.length) {
			end = lines.length;
		}
		for (; from < end; from++) {
			if (y + lineHeight > itemsTop) {
				ScreenUtil.drawString(graphics, x, y, lines[from], font, anchor,
						color, outlineColor, flags);
			}
			if ((y += lineHeight) > itemsBottom) {
				return;
			}
		}
	}

	/**
	 * Each entry is a type byte, a skipped count byte, and big-endian ints for that type, some
	 * narrowed to short or byte. Types 1 to 3 set the title or softkey bindings instead of adding
	 * an item, and unknown types add nothing.
	 */
	private static void readItems(MenuView menu, DataInputStream stream)
			throws IOException {
		byte entryCount = stream.readByte();
		for (int i = 0; i < entryCount; i++) {
			byte type = stream.readByte();
			stream.readByte();
			MenuItem item = null;
			switch (type) {
			case 1:
				menu.setTitle(ScreenUtil.getText(stream.readInt()));
				break;
			case 2:
				menu.leftIcon = stream.readInt();
				menu.leftAction = stream.readInt();
				menu.leftParam = stream.readInt();
				break;
			case 3:
				menu.rightIcon = stream.readInt();
				menu.rightAction = stream.readInt();
				menu.rightParam = stream.readInt();
				break;
			case 101: {
				int value1 = stream.readInt();
				int value2 = stream.readInt();
				int value3 = stream.readInt();
				item = new OptionItem(value1, value2, value3);
				break;
			}
			case 104: {
				int value = stream.readInt();
				byte b1 = (byte) stream.readInt();
				byte b2 = (byte) stream.readInt();
				byte b3 = (byte) stream.readInt();
				item = new ImageItem(value, b1, b2, b3);
				break;
			}
			case 105: {
				int value1 = stream.readInt();
				int value2 = stream.readInt();
				item = new CounterItem(value1, value2);
				break;
			}
			case 106: {
				int value = stream.readInt();
				item = new IconItem(value);
				break;
			}
			case 107: {
				int value1 = stream.readInt();
				int value2 = stream.readInt();
				item = new ProgressItem(value1, value2);
				break;
			}
			case 108: {
				short s1 = (short) stream.readInt();
				short s2 = (short) stream.readInt();
				byte b = (byte) stream.readInt();
				item = new SpacerItem(s1, s2, b);
				break;
			}
			case 109: {
				int value = stream.readInt();
				short s1 = (short) stream.readInt();
				short s2 = (short) stream.readInt();
				short s3 = (short) stream.readInt();
				item = new BarItem(value, s1, s2, s3);
				break;
			}
			case 112: {
				byte b1 = (byte) stream.readInt();
				byte b2 = (byte) stream.readInt();
				item = new SlotItem(b1, b2);
				break;
			}
			case 113: {
				int value = stream.readInt();
				byte b1 = (byte) stream.readInt();
				byte b2 = (byte) stream.readInt();
				item = new LabelItem(value, b1, b2);
				break;
			}
			case 114: {
				int value = stream.readInt();
				item = new SwitchItem(value);
				break;
			}
			default:
				break;
			}
			if (item != null) {
				menu.addItem(item);
			}
		}
	}

	/**
	 * Key 8 toggles HG.debugMode, key 10 toggles HG.cheatMode, key 11 sets options 0 to 30 to
	 * zero, and key 16 calls Options.update().
	 */
	public static void handleDebugKey(int key) {
		switch (key) {
		case 8:
			HG.debugMode = !HG.debugMode;
			return;
		case 10:
			HG.cheatMode = !HG.cheatMode;
			return;
		case 11:
			for (int i = 0; i < 31; i++) {
				Options.set(i, 0);
			}
			break;
		case 16:
			Options.update();
			return;
		default:
			break;
		}
	}

	/**
	 * The order matters: paintHills sets groundY, which paintParticles reads.
	 */
	public static void paintBackground(Graphics graphics) {
		ScreenUtil.fillScreen(graphics, ScreenUtil.getColor(9));
		paintHills(graphics, 0);
		paintParticles(graphics, 0);
	}

	public static void paintFrame(Graphics graphics, MenuView menu) {
		int inset = ScreenUtil.imageWidth(5);
		int margin = ScreenUtil.imageWidth(260) * 3 / 2;
		String text = menu.title;
		// Style 4 has no logo, so the title sits at y 1 instead of below the logo image.
		int logoHeight = 1;
		if (menu.style != 4) {
			logoHeight = ScreenUtil.imageHeight(0);
		}
		if (text != null) {
			int width = ScreenUtil.width - (margin << 1);
			int height = ScreenUtil.fontHeight(0) + 5;
			int color = ScreenUtil.getColor(10);
			int outlineColor = ScreenUtil.getColor(11);
			// The title layout is built once and reused until setTitle or relayout clears it.
			if (menu.titleLayout == null) {
				menu.titleLayout = ScreenUtil.layoutText(menu.titleLayout,
						menu.title, 0, margin, logoHeight, width, height, 3, 2,
						color, outlineColor);
			}
			ScreenUtil.drawLayout(graphics, menu.titleLayout, menu.title, 0);
			ScreenUtil.resetClip(graphics);
		}
		// Style 3 gets one panel around its box. Other styles get a panel only on the listed
		// screens and, except style 4, draw the logo at the top centre.
		switch (menu.style) {
		case 3:
			ScreenUtil.drawPanel(graphics, menu.itemsLeft, menu.itemsTop - 2,
					menu.itemsW, menu.itemsH + 5, 5);
			break;
		default:
			switch (menu.screenId) {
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
				ScreenUtil.drawPanel(graphics, menu.itemsLeft + 2, menu.itemsTop,
						menu.itemsW - 5, menu.itemsH, 5);
				break;
			case 16:
				ScreenUtil.drawPanel(graphics, menu.itemsLeft + inset,
						menu.itemsTop, menu.itemsW - (inset << 1), menu.itemsH, 5);
				break;
			default:
				break;
			}
			if (menu.style != 4) {
				ScreenUtil.drawImage(graphics, ScreenUtil.width / 2, 0, 0);
			}
			break;
		}
		menu.paintItems(graphics);
	}

	public static void paintScrollArrows(Graphics graphics, MenuView menu) {
		ScreenUtil.resetClip(graphics);
		MenuItem current = menu.getCurrentItem();
		// The left key shows the menu's own icon when it has a binding, otherwise frame 0 when the
		// focused item is selectable. The right key shows its own icon, otherwise frame 5 when
		// history exists, and -1 hides a key.
		int leftSoftkey = menu.leftAction != -1 ? menu.leftIcon
				: current != null && current.selectable ? 0 : -1;
		int rightSoftkey = menu.rightAction != -1 ? menu.rightIcon
				: menu.hasHistory() ? 5 : -1;
		int arrowY = ScreenUtil.height - ScreenUtil.imageHeight(242) / 2;
		if (menu.moreBelow) {
			ScreenUtil.drawFrame(graphics, ScreenUtil.width / 2 + 1, arrowY, 261, 1, 6);
		}
		if (menu.moreAbove) {
			ScreenUtil.drawFrame(graphics, ScreenUtil.width / 2 - 1, arrowY, 261, 0, 10);
		}
		if (leftSoftkey != -1) {
			// The background uses frame 1 while HG.time is before HG.leftKeyTime, and frame 0
			// after.
			int frame = HG.time < HG.leftKeyTime ? 1 : 0;
			ScreenUtil.drawFrame(graphics, 0, ScreenUtil.height, 242, frame, 36);
			ScreenUtil.drawFrame(graphics, ScreenUtil.imageWidth(242) / 2,
					ScreenUtil.height - ScreenUtil.imageHeight(242) / 2, 248,
					leftSoftkey, 3);
		}
		if (rightSoftkey != -1) {
			int frame = HG.time < HG.rightKeyTime ? 1 : 0;
			ScreenUtil.drawFrame(graphics, ScreenUtil.width, ScreenUtil.height, 244, frame, 40);
			ScreenUtil.drawFrame(graphics,
					ScreenUtil.width - ScreenUtil.imageWidth(244) / 2,
					ScreenUtil.height - ScreenUtil.imageHeight(244) / 2, 248,
					rightSoftkey, 3);
		}
	}

	/**
	 * Tiles three hill layers upward from the bottom of the screen and then a sky strip above
	 * them, leaving groundY at the top of the third hill layer for paintParticles.
	 */
	public static void paintHills(Graphics graphics, int offset) {
		int tileWidth = ScreenUtil.imageWidth(8);
		int amplitude = FixedMath.toFixed(ScreenUtil.imageWidth(6));
		int angle = HG.time / 20 % 512;
		// One sine value drives all three sway offsets, halved, quartered and eighthed, so the
		// nearest layer moves most and gives parallax.
		nearOffset = FixedMath.toInt(FixedMath.mul(amplitude, FixedMath.sin(angle))) / 2;
		midOffset = FixedMath.toInt(FixedMath.mul(amplitude, FixedMath.sin(angle))) / 4;
		farOffset = FixedMath.toInt(FixedMath.mul(amplitude, FixedMath.sin(angle))) / 8;
		int start;
		// Starting one tile to the left of offset % tileWidth keeps the left edge covered while
		// the layer sways; offset 0 with a tile width of 40 starts at -40.
		if ((start = offset % tileWidth - tileWidth) > 0) {
			start -= tileWidth;
		}
		groundY = ScreenUtil.height;
		for (int x = start - nearOffset; x <= ScreenUtil.width; x += tileWidth) {
			ScreenUtil.drawImage(graphics, x, groundY, 8);
		}
		groundY -= ScreenUtil.imageHeight(8);
		for (int x = start - midOffset; x <= ScreenUtil.width; x += tileWidth) {
			ScreenUtil.drawImage(graphics, x, groundY, 7);
		}
		groundY -= ScreenUtil.imageHeight(7);
		for (int x = start - farOffset; x <= ScreenUtil.width; x += tileWidth) {
			ScreenUtil.drawImage(graphics, x, groundY, 6);
		}
		int skyWidth = ScreenUtil.imageWidth(9);
		groundY -= ScreenUtil.imageHeight(6);
		int skyStart;
		if ((skyStart = offset % skyWidth) > 0) {
			skyStart -= skyWidth;
		}
		for (int x = skyStart; x <= ScreenUtil.width; x += skyWidth) {
			ScreenUtil.drawImage(graphics, x, groundY, 9);
		}
	}

	/**
	 * Each slot in particles keeps a parabolic flight until its landing. Positions are derived
	 * from HG.time on every call rather than stepped, so skipped frames do not change a path.
	 */
	public static void paintParticles(Graphics graphics, int offset) {
		int baseHeight = ScreenUtil.imageHeight(10);
		ScreenUtil.drawImage(graphics, ScreenUtil.width / 2 + offset,
				groundY + baseHeight / 4, 10);
		if (nextLaunchTime <= HG.time) {
			for (int p = 0; p < particles.length; p++) {
				// A free slot is one that is not flying and landed more than 500 time units ago; a
				// slot that never flew has landing time 0.
				if (particles[p][8] == 0 && HG.time - particles[p][7] > 500) {
					int sprite = HG.time / 100 % 10 == 0 ? 11 : 12;
					int duration = ScreenUtil.random(500, 2000);
					particles[p][0] = sprite;
					particles[p][5] = HG.time;
					particles[p][6] = particles[p][5] + duration;
					// alternate launches to the right and to the left
					if (launchRight) {
						int width = ScreenUtil.imageWidth(10);
						int targetX = ScreenUtil.random(ScreenUtil.width / 2 + width / 8,
								ScreenUtil.width - width / 8);
						// The horizontal speed is given per 30 time units, and the extra 1 keeps
						// it away from zero. A duration of 900 and a distance of 60 give 60 / 30 +
						// 1 = 3.
						particles[p][4] = (targetX - launchX) / (duration / 30) + 1;
						launchRight = false;
					} else {
						int width = ScreenUtil.imageWidth(10);
						int targetX = ScreenUtil.random(width / 8,
								ScreenUtil.width / 2 - width / 8);
						particles[p][4] = (targetX - launchX) / (duration / 30) - 1;
						launchRight = true;
					}
					particles[p][8] = 1;
					particles[p][7] = 0;
					// The apex sits 2 * rise² / 30 above the launch point. A duration of 900 gives
					// rise 30 and an apex 60 pixels up, and the fall formula returns y to launchY
					// at launch, when fall is -30.
					int rise = (particles[p][6] - particles[p][5]) / 30;
					int apexY = launchY - 2 * (rise * rise) / 30;
					particles[p][1] = apexY;
					particles[p][3] = launchY;
					nextLaunchTime = HG.time + ScreenUtil.random(300, 1000);
					break;
				}
			}
		}
		for (int p = 0; p < particles.length; p++) {
			if (particles[p][0] != 0) {
				// On first passing groundLevel the particle stops flying and records its landing
				// time once. A landing animation then plays at the landing x for as many 100-unit
				// steps as sprite 14 has frames.
				if (particles[p][3] > groundLevel) {
					particles[p][8] = 0;
					if (particles[p][7] == 0) {
						particles[p][7] = HG.time;
					}
					int flight = particles[p][7] - particles[p][5];
					int landX = launchX + particles[p][4] * flight / 30;
					int sinceLanding;
					if ((sinceLanding = HG.time - particles[p][7]) < ScreenUtil.spriteInfo(14, 2) * 100) {
						ScreenUtil.drawFrame(graphics, landX + offset, groundLevel, 14,
								sinceLanding / 100 % ScreenUtil.spriteInfo(14, 2), 33);
					}
				}
				int elapsed = HG.time - particles[p][5];
				int fall = (HG.time - particles[p][6]) / 30;
				// Position keeps updating after landing, but the particle sprite itself is drawn
				// only while it flies.
				particles[p][2] = launchX + particles[p][4] * elapsed / 30;
				particles[p][3] = particles[p][1] + 2 * (fall * fall) / 30;
				if (particles[p][0] != 0) {
					// trail of earlier positions
					for (int step = ScreenUtil.spriteInfo(13, 2); step > 0; step--) {
						int trailElapsed = HG.time - particles[p][5];
						int trailFall = (HG.time - step * 100 - particles[p][6]) / 30;
						int trailX = launchX + particles[p][4] * (trailElapsed - step * 100) / 30;
						int trailY = particles[p][1] + 2 * (trailFall * trailFall) / 30;
						// A trail point is drawn only on the far side of launchX in the direction
						// of travel. It must stay above the launcher while rising and above ground
						// while falling, and older points use later frames of sprite 13.
						if (HG.time < particles[p][6]) {
							if ((particles[p][4] < 0 && trailX < launchX
									|| particles[p][4] > 0 && trailX > launchX)
									&& trailY < launchY) {
								paintParticle(graphics, trailX, trailY, step - 1, offset);
							}
						} else if ((particles[p][4] < 0 && trailX < launchX
								|| particles[p][4] > 0 && trailX > launchX)
								&& trailY < groundLevel) {
							paintParticle(graphics, trailX, trailY, step - 1, offset);
						}
					}
				}
				if (particles[p][8] != 0) {
					ScreenUtil.drawFrame(graphics, particles[p][2] + offset,
							particles[p][3], particles[p][0],
							HG.time / 100 % ScreenUtil.spriteInfo(particles[p][0], 2), 33);
				}
			}
		}
	}

	private static void paintParticle(Graphics graphics, int x, int y,
			int frame, int offset) {
		ScreenUtil.drawFrame(graphics, x + offset, y, 13, frame, 33);
	}

	/**
	 * Builds a fresh ten-byte array; slots 3, 4 and 5 keep their zero default, and slot 8 is -1.
	 */
	public static byte[] defaultSettings() {
		byte[] settings = new byte[10];
		settings[8] = -1;
		settings[6] = 1;
		settings[7] = 0;
		settings[9] = 1;
		settings[1] = 1;
		settings[2] = 0;
		settings[0] = 0;
		return settings;
	}

	/**
	 * Returns 1 when any history entry is screen 10, the main menu; otherwise it returns whatever
	 * Platform.checkState() gives.
	 */
	public static int hasMainOnStack(MenuView menu) {
		boolean found = false;
		if (menu.history != null) {
			int i = menu.history.size();
			while (--i >= 0) {
				if (((Integer) ((Object[]) menu.history.elementAt(i))[0]).intValue() == 10) {
					found = true;
					break;
				}
			}
		}
		if (!found) {
			return Platform.checkState();
		}
		return 1;
	}

	public static boolean isMoreGamesShown() {
		if (moreGames != null) {
			return moreGamesShown;
		}
		return false;
	}

	/**
	 * Loads the more-games object by class name. If loading or any later step throws, the error is
	 * swallowed and moreGames keeps its previous value, which is null on the first call, so every
	 * other more-games method returns early.
	 */
	public static void initMoreGames() {
		try {
			if ((moreGames = (bg) Class.forName("hg.bg").newInstance()) != null) {
				bg mg = moreGames;
				mg.settings = new Hashtable();
				if (!mg.load()) {
					// A failed load marks mode -1, which keeps the entry off the main menu.
					mg.mode = -1;
					return;
				}
				mg.title = mg.appProperty("moregames.name");
				if (mg.title == null) {
					mg.title = ScreenUtil.getText(99);
				}
				mg.url = ScreenUtil.getAppProperty(mg.appProperty("moregames.url.jad.key"));
				if (mg.url == null) {
					mg.url = mg.appProperty("moregames.url");
				}
				if (mg.url != null) {
					// A direct URL gives mode 0 when the link checks out or hooked images are off,
					// and the entry then opens that URL.
					if (bg.isValidLink(mg.url) || !mg.hookImages) {
						mg.mode = 0;
						return;
					}
				} else {
					if (mg.appProperty("moregames.hook.images.and.link") != null
							&& mg.appProperty("moregames.hook.images.and.link").equals("true")) {
						mg.hookImages = true;
					}
					int game = 0;
					int invalidLinks = 0;
					// Games are counted from moregames.game.1.name upward until the first missing
					// name; with hooked images on, games whose link fails isValidLink are also
					// counted.
					while (mg.setting(new StringBuffer().append("moregames.game.")
							.append(++game).append(".name").toString()) != null) {
						if (mg.hookImages && !bg.isValidLink(mg.setting(new StringBuffer()
								.append("moregames.game.").append(game).append(".link").toString()))) {
							invalidLinks++;
						}
						mg.gameCount++;
					}
					// With hooked images on and no valid link at all, the list is emptied and mode
					// is not set to 2.
					if (invalidLinks == mg.gameCount && mg.hookImages) {
						mg.gameCount = 0;
						return;
					}
					// The operator entry comes after the games, so it sits at index gameCount,
					// which paintMoreGames and handleMoreGamesCommand test for.
					if (mg.appProperty("moregames.operator.name") != null) {
						mg.gameCount++;
					}
					String operatorLink;
					if (mg.appProperty("moregames.operator.link.jad.key") != null
							&& (operatorLink = mg.appProperty(mg.appProperty("moregames.operator.link.jad.key"))) != null) {
						mg.settings.put("moregames.operator.link", operatorLink);
					}
					if (mg.appProperty("moregames.text.visit") != null) {
						mg.visitText = mg.appProperty("moregames.text.visit");
					}
					if (mg.appProperty("moregames.text.back") != null) {
						mg.backText = mg.appProperty("moregames.text.back");
					}
					if (mg.appProperty("moregames.device.platformrequest") != null) {
						mg.canBrowse = mg.appProperty("moregames.device.platformrequest").equals("true");
					}
					if (mg.appProperty("moregames.text.exitapp") != null) {
						mg.exitOnVisit = true;
					}
					if (mg.hookImages) {
						// With hooked images on, current moves forward to the first index that has
						// an entry.
						while (mg.gameEntry(mg.current) == null) {
							mg.current++;
						}
					}
					String color;
					// Colours are hex strings, with defaults of black backgrounds and white text
					// (0xFFFFFF). A malformed value throws NumberFormatException, which the outer
					// catch swallows before mode reaches 2.
					if ((color = mg.appProperty("moregames.color.game.bg")) != null) {
						mg.colors[0] = Integer.parseInt(color, 16);
					} else {
						mg.colors[0] = 0;
					}
					if ((color = mg.appProperty("moregames.color.game.desc")) != null) {
						mg.colors[1] = Integer.parseInt(color, 16);
					} else {
						mg.colors[1] = 16777215;
					}
					if ((color = mg.appProperty("moregames.color.operator.bg")) != null) {
						mg.colors[2] = Integer.parseInt(color, 16);
					} else {
						mg.colors[2] = 0;
					}
					if ((color = mg.appProperty("moregames.color.operator.desc")) != null) {
						mg.colors[3] = Integer.parseInt(color, 16);
					} else {
						mg.colors[3] = 16777215;
					}
					if ((color = mg.appProperty("moregames.color.na.bg")) != null) {
						mg.colors[4] = Integer.parseInt(color, 16);
					} else {
						mg.colors[4] = 0;
					}
					if ((color = mg.appProperty("moregames.color.na.desc")) != null) {
						mg.colors[5] = Integer.parseInt(color, 16);
					} else {
						mg.colors[5] = 16777215;
					}
					mg.mode = 2;
				}
			}
			return;
		} catch (Throwable e) {
			return;
		}
	}

	public static void handleMoreGamesKey(int key) {
		if (moreGames != null) {
			bg mg = moreGames;
			boolean shown;
			switch (key) {
			// Key 1 opens the URL when one is set and hides the screen; any other key refreshes it
			// and marks it shown.
			case 1:
				if (mg.url != null && mg.url.length() != 0) {
					ScreenUtil.openUrl(mg.url);
				}
				shown = false;
				break;
			default:
				mg.refresh();
				shown = true;
				break;
			}
			moreGamesShown = shown;
		}
	}

	public static void tickMoreGames() {
		if (moreGames != null) {
			bg mg = moreGames;
			// Once the delay has run out, text taller than its view scrolls one pixel per call.
			// Until then the delay counts down by 33 per call, and the count continues while no
			// lines are present.
			if (mg.lines != null && mg.scrollDelay <= 0) {
				if (mg.lines.length * ScreenUtil.fontHeight(1) > mg.viewHeight) {
					mg.scrollOffset++;
					return;
				}
			} else {
				mg.scrollDelay -= 33;
			}
		}
	}

	public static void resetMoreGames() {
		if (moreGames != null) {
			moreGames.refresh();
		}
	}

	public static void paintMoreGames(Graphics graphics) {
		if (moreGames != null) {
			bg mg = moreGames;
			ScreenUtil.resetClip(graphics);
			ScreenUtil.fillScreen(graphics, mg.colors[0]);
			graphics.setColor(mg.colors[1]);
			if (!mg.messageVisible) {
				if (mg.setting("moregames.operator.name") != null && mg.current == mg.gameCount) {
					if (mg.canBrowse) {
						ScreenUtil.fillScreen(graphics, mg.colors[2]);
						graphics.setColor(mg.colors[3]);
					} else {
						ScreenUtil.fillScreen(graphics, mg.colors[4]);
						graphics.setColor(mg.colors[5]);
					}
					if (mg.logoImage != null) {
						graphics.drawImage(mg.logoImage, ScreenUtil.width,
								ScreenUtil.height - mg.buttonHeight, 40);
					}
				} else if (mg.logoImage != null) {
					graphics.drawImage(mg.logoImage, ScreenUtil.width >> 1, 5, 17);
				}
			}
			if (mg.lines != null) {
				int lineHeight = ScreenUtil.fontHeight(1);
				int rows = mg.lines.length + 2;
				int y = mg.viewY - mg.scrollOffset % lineHeight;
				int line = mg.scrollOffset / lineHeight % rows;
				graphics.setClip(mg.viewX, mg.viewY, mg.viewWidth, mg.viewHeight);
				graphics.setFont(ScreenUtil.getFont(1));
				for (int row = 0; row < rows; row++) {
					if (line < mg.lines.length) {
						ScreenUtil.drawString(graphics, ScreenUtil.width >> 1, y,
								mg.lines[line], 1, 17, 0, mg.colors[1], 0);
					}
					y += lineHeight;
					if (++line >= rows) {
						line = 0;
					}
				}
			}
			// Priority order: a link for the current game enables the visit button, the operator
			// entry's link follows canBrowse, and a visible message without browsing turns the
			// button off.
			boolean linkAvailable = false;
			if (mg.setting(new StringBuffer().append("moregames.game.").append(mg.current)
					.append(".link").toString()) != null) {
				linkAvailable = true;
			}
			if (mg.setting("moregames.operator.link") != null && mg.current == mg.gameCount) {
				if (mg.canBrowse) {
					linkAvailable = true;
				} else {
					linkAvailable = false;
				}
			}
			if (mg.messageVisible && !mg.canBrowse) {
				linkAvailable = false;
			}
			// With hooked images on, only indexes 0 to gameCount that have an entry count toward
			// showing the arrows.
			int entries = mg.gameCount;
			if (mg.hookImages) {
				entries = 0;
				for (int i = 0; i <= mg.gameCount; i++) {
					if (mg.gameEntry(i) != null) {
						entries++;
					}
				}
			}
			// button sheet frames: 0 visit, 1 back, 4 right arrow, 5 left arrow
			if (mg.buttonsImage != null && entries > 1 && mg.gameCount > 1 && !mg.messageVisible) {
				// Each button is one frame of a horizontal strip: the clip shows a single
				// button-wide column, and the image is shifted left by frame times buttonWidth to
				// bring the wanted frame into it.
				graphics.setClip(0, 0, mg.buttonWidth, ScreenUtil.height);
				graphics.drawImage(mg.buttonsImage, -(5 * mg.buttonWidth),
						(ScreenUtil.height >> 1) - (mg.buttonHeight >> 1), 20);
				graphics.setClip(ScreenUtil.width - mg.buttonWidth, 0, mg.buttonWidth, ScreenUtil.height);
				graphics.drawImage(mg.buttonsImage,
						ScreenUtil.width - mg.buttonWidth - 4 * mg.buttonWidth,
						(ScreenUtil.height >> 1) - (mg.buttonHeight >> 1), 20);
			}
			// Without the button image, plain text is drawn at the bottom left instead, with
			// Graphics anchor 36 (BOTTOM|LEFT).
			if (linkAvailable && mg.buttonsImage != null) {
				graphics.setClip(0, ScreenUtil.height - mg.buttonHeight, mg.buttonWidth, mg.buttonHeight);
				graphics.drawImage(mg.buttonsImage, 0, ScreenUtil.height - mg.buttonHeight, 20);
			} else if (linkAvailable && mg.buttonsImage == null && mg.visitText != null) {
				graphics.setClip(0, ScreenUtil.height - mg.buttonHeight, ScreenUtil.width, mg.buttonHeight);
				graphics.drawString(mg.visitText, 0, ScreenUtil.height, 36);
			}
			if (mg.buttonsImage != null) {
				graphics.setClip(ScreenUtil.width - mg.buttonWidth,
						ScreenUtil.height - mg.buttonHeight, mg.buttonWidth, mg.buttonHeight);
				graphics.drawImage(mg.buttonsImage,
						ScreenUtil.width - mg.buttonWidth - mg.buttonWidth,
						ScreenUtil.height - mg.buttonHeight, 20);
				return;
			}
			// Without the button image, the back text is drawn at the bottom right, with anchor 40
			// (BOTTOM|RIGHT).
			if (mg.buttonsImage == null && mg.backText != null) {
				graphics.setClip(0, ScreenUtil.height - mg.buttonHeight, ScreenUtil.width, mg.buttonHeight);
				graphics.drawString(mg.backText, ScreenUtil.width, ScreenUtil.height, 40);
			}
		}
	}

	/**
	 * Returns false when there is no more-games object; otherwise it reports whether the command
	 * was used. Commands 7 and 8 act on an open message first, and commands 3 and 4 move between
	 * entries.
	 */
	public static boolean handleMoreGamesCommand(int command) {
		if (moreGames == null) {
			return false;
		}
		bg mg = moreGames;
		boolean handled;
		if (mg.messageVisible) {
			switch (command) {
			case 7:
				if (mg.canBrowse) {
					mg.openLink(mg.current);
					handled = true;
					break;
				}
				handled = false;
				break;
			case 8:
				// Closing the message clears the text view so the ticker stops drawing until
				// refresh sets it again.
				mg.viewHeight = 0;
				mg.viewWidth = 0;
				mg.viewY = 0;
				mg.viewX = 0;
				mg.lines = null;
				mg.messageVisible = false;
				mg.refresh();
				handled = true;
				break;
			default:
				handled = false;
				break;
			}
		} else {
			switch (command) {
			case 3:
				// With hooked images, the loop steps back over indexes without an entry. Falling
				// below 0 sets current to gameCount + 1, which the next decrement turns into
				// gameCount, so at least one entry must exist.
				if (mg.hookImages) {
					while (mg.gameEntry(--mg.current) == null) {
						if (mg.current < 0) {
							mg.current = mg.gameCount + 1;
						}
					}
				} else if (mg.current > 1) {
					mg.current--;
				} else {
					mg.current = mg.gameCount;
				}
				mg.refresh();
				handled = true;
				break;
			case 4:
				if (mg.hookImages) {
					// The forward mirror: passing gameCount resets current to 0, and the next
					// increment makes it 1.
					while (mg.gameEntry(++mg.current) == null) {
						if (mg.current > mg.gameCount) {
							mg.current = 0;
						}
					}
				} else if (mg.current < mg.gameCount) {
					mg.current++;
				} else {
					mg.current = 1;
				}
				mg.refresh();
				handled = true;
				break;
			case 7:
				// Visiting shows the exit message first when moregames.text.exitapp is set. An
				// operator entry that cannot be browsed does nothing, and other entries without
				// browsing show the no-browser message.
				if (mg.gameCount > 0) {
					if (mg.setting("moregames.operator.name") != null && mg.gameCount == 1) {
						if (!mg.canBrowse) {
							handled = true;
							break;
						}
						if (mg.exitOnVisit) {
							mg.showMessage(mg.setting("moregames.text.exitapp"));
						} else {
							mg.openLink(mg.current);
						}
					} else if (mg.canBrowse) {
						if (mg.exitOnVisit) {
							mg.showMessage(mg.setting("moregames.text.exitapp"));
						} else {
							mg.openLink(mg.current);
						}
					} else {
						if (mg.setting("moregames.operator.name") != null && mg.gameCount == mg.current) {
							handled = true;
							break;
						}
						mg.showMessage(mg.setting("moregames.text.nobrowser"));
					}
				}
				handled = true;
				break;
			case 8:
				if (moreGames != null) {
					// Leaving drops both images and hides the screen.
					moreGames.logoImage = null;
					moreGames.buttonsImage = null;
				}
				moreGamesShown = false;
				handled = true;
				break;
			default:
				handled = false;
				break;
			}
		}
		boolean result = handled;
		if (!handled && moreGames != null && command == 8 && moreGamesShown) {
			moreGamesShown = false;
			result = true;
		}
		return result;
	}
}
