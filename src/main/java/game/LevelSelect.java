/*
 * Draws and drives a scrollable grid of 31 level tiles. open() starts a 300-unit slide-in and runs
 * layout(), which sizes the grid and its scroll bounds. paint() draws the tiles, scores and locks,
 * then either the bottom buttons or the HG.popup panel. update() eases scrollOffset toward
 * targetScroll and, after a slide-out, calls HG.goTo(10). The key, pointer and drag handlers
 * change selectedLevel or targetScroll, and targetScroll is kept within [minScroll, maxScroll].
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// Renders the level selection screen as a 2D grid of level tiles
public final class LevelSelect
{
	// Tile dimensions and scroll state
	private static int cellWidth = Ui.imageWidth(267) * 5 / 4;
	private static int cellHeight = Ui.imageHeight(267) * 5 / 4;
	private static int scrollOffset = 0;
	private static int targetScroll = 0;
	private static int minScroll = 0;
	private static int maxScroll = 0;
	private static int gridX = 0;
	private static int gridY = 0;
	private static int columns = 3;
	/**
	 * -2 means no default has been chosen yet, so layout() picks one once; -1 means no selection,
	 * which isLevelLocked treats as locked.
	 */
	private static int selectedLevel = -2;
	private static boolean layoutReady = false;
	private static int transitionStart = 0;
	private static int transitionState = 0;	// 0: idle, 1: sliding in, 2: sliding out
	private static int inputLockUntil = 0;

	public static void open()
	{
		HG.popup = null;
		Ui.setMode(1);
		transitionStart = HG.time;
		transitionState = 1;
		layout();
	}

	private static void layout()
	{
		// Determine default selection from saved progress
		if (selectedLevel == -2)
		{
			selectedLevel = 0;
			// Picks the last level that is unscored while its predecessor is scored, e.g. 0-4
			// scored and 5 unscored gives 5; with no such level it stays 0.
			for (int i = 1; i < 31; ++i)
			{
				if (Progress.getScore(i) == -1 && Progress.getScore(i - 1) != -1)
					selectedLevel = i;
			}
		}
		
		// Choose number of columns based on screen orientation
		if (Ui.screenHeight >= Ui.screenWidth)
			columns = 4;
		else
			columns = 6;
		
		// Enforce minimum tile width for readability
		int minCellWidth = Ui.screenWidth / (Ui.imageWidth(267) * 9 / 8);
		// Caps columns by how many 9/8-wide tile images fit: a 64-pixel image on a 240-pixel
		// screen allows 3.
		if (minCellWidth < columns)
			columns = minCellWidth;
		
		// Compute grid position and scroll bounds
		cellWidth = (Ui.screenWidth * 7 / 8) / columns;
		// e.g. width 240 and 3 columns give cellWidth 70 and gridX 15 + (70 - 72)/2 = 14.
		gridX = Ui.screenWidth / 16 + (cellWidth - 72) / 2;
		maxScroll = 30 / columns * cellHeight;
		minScroll = 0;
		int topMargin = Ui.spriteHeight(0) * 3 / 2;
		int bottomMargin = Ui.imageHeight(242) * 5 / 4;
		int gridHeight = Ui.screenHeight - topMargin - bottomMargin;
		gridY = topMargin + (gridHeight - cellHeight) / 2;
		// e.g. cellHeight 80, gridHeight 240 and 4 columns give minScroll 80 and maxScroll 30/4*80
		// - (240 - 80) + 80 = 480.
		minScroll = (gridHeight - cellHeight) / 2;
		maxScroll -= gridHeight - minScroll;
		maxScroll += cellHeight;
		targetScroll = selectedLevel / columns * cellHeight;
		targetScroll = Math.max(targetScroll, minScroll);
		targetScroll = Math.min(targetScroll, maxScroll);
		// Snapping scrollOffset avoids an eased scroll on first display; layoutReady keeps paint()
		// from calling layout() again.
		scrollOffset = targetScroll;
		layoutReady = true;
	}

	private static boolean isLevelLocked(int level)
	{
		// Index bounds check
		if (level < 0 || level >= 31)
			return true;
		
		// Special levels require total score threshold
		if (level >= 26)
		{
			// Levels 26-30 ignore their neighbours: once scored they stay open, otherwise
			// totalScore() must reach unlockCost.
			if (Progress.getScore(level) < 0 && Progress.totalScore() < unlockCost(level))
				return true;
			return false;
		}
		
		// First level, and levels after a played one, are unlocked
		if (level == 0 || level > 0 && Progress.getScore(level - 1) != -1)
			return false;
		
		// Locked if more than 3 earlier levels were skipped
		int skipped = 0;
		// Counts unscored earlier levels: level 10 with only 7, 8 and 9 unscored has 3 and stays
		// open, while a fourth gap would lock it.
		for (int i = 0; i < level; ++i)
		{
			if (Progress.getScore(i) == -1)
				++skipped;
		}
		return skipped > 3;
	}

	private static int unlockCost(int level)
	{
		if (level < 26)
			return 0;
		// Levels 26-29 cost 100, 150, 200 and 250; level 30 costs 290, because there the second
		// term is the smaller one.
		return Math.min(level * 50 - 1200, (level - 1) * 10);
	}

	public static void paint(Graphics g)
	{
		if (!layoutReady)
			layout();
		
		// Compute slide offset for panel transitions
		int slideOffset = 0;
		int panelWidth = Ui.screenWidth + Ui.imageWidth(10);
		int elapsed = HG.time - transitionStart;
		switch (transitionState)
		{
			case 1 :
				if (elapsed < 300)
				{
					// e.g. panelWidth 260 at elapsed 150 gives 130, and the offset falls to 0 as
					// the slide-in ends.
					slideOffset = panelWidth - panelWidth * elapsed / 300;
					break;
				}
				transitionState = 0;
				break;
			case 2 :
				if (elapsed < 300)
				{
					slideOffset = panelWidth * elapsed / 300;
					break;
				}
				slideOffset = panelWidth;
				break;
		}
		
		// Draw background and side panels
		Ui.drawBackground(g, Ui.color(9));
		Layout.paintIn(g, (slideOffset - panelWidth) / 2);
		
		// Draw title bar
		int titleHeight = Ui.spriteHeight(0);
		int topHeight = titleHeight * 3 / 2;
		int bottomHeight = Ui.imageHeight(8) + Ui.imageHeight(7) + Ui.imageHeight(6);
		int gridWidth = cellWidth * columns;
		int gridHeight = Ui.screenHeight - topHeight - bottomHeight;
		// These locals shadow the static gridX and gridY and only shape the clip; the tiles use
		// the LevelSelect-qualified fields set by layout().
		int gridX = (Ui.screenWidth - gridWidth) / 2;
		int gridY = topHeight;
		
		// Save and clip to grid area
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		
		// Compute visible row range and loop over levels
		int firstLevel = Math.max(0, 0 + (scrollOffset - LevelSelect.gridY) / cellHeight * columns);
		int lastLevel = Math.min(31, firstLevel + (Ui.screenHeight / cellHeight + 2) * columns);
		g.setClip(gridX, gridY, gridWidth, gridHeight);
		for (int i = firstLevel; i < lastLevel; ++i)
		{
			int col = i % columns;
			int row = i / columns;
			boolean highlight = i == selectedLevel;
			int xOfs = slideOffset;
			boolean hl = highlight;
			int lvl = i;
			int rowIdx = row;
			int col2 = col;
			Graphics gr = g;
			int x = col2 * LevelSelect.cellWidth + LevelSelect.gridX + 72 + xOfs;
			int y = rowIdx * LevelSelect.cellHeight + LevelSelect.gridY - scrollOffset + (LevelSelect.cellHeight + 60 + 30) / 2;
			
			// Draw selection highlight
			if (hl)
				Ui.drawSprite(gr, x - 36, y - 45, 267, HG.time / 100 % Ui.spriteFrames(267, 2), 3);
			
			// Draw level background image
			Ui.drawSprite(gr, x, y, LevelData.table[LevelOrder.order[lvl]][1], 0, 40);
			
			// Draw level number
			if (lvl < 10)
			{
				Ui.drawSprite(gr, x - 36, y - 30 - 30, 264, lvl, 3);
			}
			else
			{
				int digitWidth = Ui.imageWidth(264);
				Ui.drawSprite(gr, x - 36 + digitWidth / 2, y - 30 - 30, 264, lvl % 10, 3);
				Ui.drawSprite(gr, x - 36 - digitWidth / 2, y - 30 - 30, 264, lvl / 10 % 10, 3);
			}
			
			// Draw score or lock icon
			int score = Progress.getScore(lvl);
			if (isLevelLocked(lvl))
				Ui.drawSprite(gr, x - 36, y, 265, 0, 33);
			// Drawn right to left from the tile centre: ones, tens, frame 10 of 266, then sprite
			// 263, so a score of 105 shows as 05.
			if (score >= 0)
			{
				int starWidth = Ui.imageWidth(266);
				int starX = x - starWidth / 2;
				Ui.drawSprite(gr, starX, y - 15, 266, score % 10, 10);
				int tens = score / 10 % 10;
				starX = starX - starWidth;
				Ui.drawSprite(gr, starX, y - 15, 266, tens, 10);
				starX = starX - starWidth;
				Ui.drawSprite(gr, starX, y - 15, 266, 10, 10);
				starX = starX - starWidth;
				Ui.drawSprite(gr, starX, y - 15, 263, 0, 10);
			}
		}
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		
		// Draw side panels and scroll indicators
		Layout.paintOut(g, (slideOffset - panelWidth) / 2);
		int topPad = Ui.imageWidth(5);
		int panelY = 0;
		int panelHeight = topHeight - Ui.imageHeight(5) / 2;
		Ui.drawPanel(g, topPad * 3 / 2 + slideOffset, panelY, Ui.screenWidth - topPad * 3, panelHeight, 5);
		String label = Ui.formatText(Ui.getText(96));
		Ui.drawText(g, Ui.screenWidth / 2 + slideOffset, (topHeight - titleHeight) / 2, label, 0, 17, 4, Ui.color(32), Ui.color(33));
		if (HG.popup == null)
		{
			int lockSprite = 0;
			if (isLevelLocked(selectedLevel))
				lockSprite = -1;
			
			// A locked selection, or no selection, hides the left button pair; the right pair
			// always shows.
			if (lockSprite != -1)
			{
				int leftArrowSprite = HG.time < HG.leftHintUntil ? 1 : 0;
				Ui.drawSprite(g, 0, Ui.screenHeight, 242, leftArrowSprite, 36);
				Ui.drawSprite(g, 0 + Ui.imageWidth(242) / 2, Ui.screenHeight - Ui.imageHeight(242) / 2, 248, lockSprite, 3);
			}
			int rightArrowSprite = HG.time < HG.rightHintUntil ? 1 : 0;
			Ui.drawSprite(g, Ui.screenWidth, Ui.screenHeight, 244, rightArrowSprite, 40);
			Ui.drawSprite(g, Ui.screenWidth - Ui.imageWidth(244) / 2, Ui.screenHeight - Ui.imageHeight(244) / 2, 248, 5, 3);
			int scrollY = Ui.screenHeight - Ui.imageHeight(242) / 2;
			
			if (scrollOffset < maxScroll)
				Ui.drawSprite(g, Ui.screenWidth / 2 + 3, scrollY, 261, 1, 6);
			if (scrollOffset > minScroll)
				Ui.drawSprite(g, Ui.screenWidth / 2 - 3, scrollY, 261, 0, 10);
		}
		else
		{
			// Draw popup dialog
			int popupX = Ui.screenWidth / 2 - HG.popup.width / 2;
			// The panel sits above image 245 and is inset by half of image 258 on each side.
			int popupY = Ui.screenHeight - Ui.imageHeight(245) - HG.popup.height;
			int popupWidth = HG.popup.width;
			int popupHeight = HG.popup.height;
			int borderW = Ui.imageWidth(258);
			int borderH = Ui.imageHeight(258);
			Ui.drawPanel(g, popupX + borderW / 2, popupY + borderH / 2, popupWidth - borderW, popupHeight - borderH, 258);
			HG.popup.draw(g, Ui.screenWidth / 2, popupY, 17);
			Renderer.draw(g, 0, 0, false, HG.popup, 0, 5);
		}
	}

	public static void update()
	{
		if (scrollOffset != targetScroll)
		{
			// Halves the gap on each call: going from 0 toward 100 gives 50, 75, 87, 93, 96, then
			// snaps to 100; without the snap, a gap of 1 would halve to 0 and never close.
			scrollOffset += (targetScroll - scrollOffset) / 2;
			if (Math.abs(targetScroll - scrollOffset) <= 2)
				scrollOffset = targetScroll;
		}
		if (transitionState == 2/*sliding out*/ && HG.time - transitionStart > 300)
			HG.goTo(10);
	}

	public static void onKey(int keyCode, boolean repeating)
	{
		// While HG.popup is set, non-repeat keys 6-8 clear it, other keys go to HG.screen, and the
		// grid ignores input.
		if (HG.popup != null)
		{
			// While a popup is open, keys 6-8 close it and other keys go to the screen
			switch (keyCode)
			{
				case 6 :
				case 7 :
				case 8 :
					if (!repeating)
						HG.popup = null;
					break;
				default :
					HG.screen.onKey(keyCode, repeating);
					break;
			}
			return;
		}
		// A held key moves once per 300 units: repeats are ignored until the lock passes, then one
		// counts as a fresh press and renews the lock.
		if (!repeating)
		{
			// Reset move lock timer on first press
			inputLockUntil = HG.time + 300;
		}
		else if (HG.time > inputLockUntil)
		{
			// Clear repeat flag if enough time has passed since last lock
			repeating = false;
			inputLockUntil = HG.time + 300;
		}
		
		// Navigate level grid
		switch (keyCode)
		{
			case 2 : // UP
				if (!repeating)
				{
					// From -1 (no selection), UP gives 0 because -1 is below columns, and RIGHT
					// also gives 0.
					if (selectedLevel >= columns)
						selectedLevel = selectedLevel - columns;
					else
						selectedLevel = 0;
				}
				break;
			case 5 : // DOWN
				if (!repeating)
				{
					selectedLevel = selectedLevel + columns;
					if (selectedLevel >= 31)
						selectedLevel = 30;
				}
				break;
			case 3 : // LEFT
				if (!repeating && selectedLevel > 0)
					--selectedLevel;
				break;
			case 4 : // RIGHT
				if (!repeating)
				{
					++selectedLevel;
					if (selectedLevel >= 31)
						selectedLevel = 30;
				}
				break;
			case 6 :
			case 7 :
				if (!repeating)
					activateLevel();
				break;
			case 8 :
				if (!repeating)
					startTransitionOut();
				break;
		}
		// Runs after every key; a selection of -1 gives row 0, so the view scrolls to the top
		// bound.
		targetScroll = selectedLevel / columns * cellHeight;
		targetScroll = Math.max(targetScroll, minScroll);
		targetScroll = Math.min(targetScroll, maxScroll);
	}

	private static void activateLevel()
	{
		// Don't activate locked levels
		if (!isLevelLocked(selectedLevel))
		{
			HG.notify(2, selectedLevel);
			if (Ui.isKeyHeld(22))
			{
				// Runs only while key 22 is held: Ui.randomInt(3) chooses to consume 22, or 23 or
				// 24 when held, each falling back to 22.
				switch (Ui.randomInt(3))
				{
					case 0 :
						Ui.consumeKey(22);
						break;
					case 1 :
						if (Ui.isKeyHeld(23))
							Ui.consumeKey(23);
						else
							Ui.consumeKey(22);
						break;
					case 2 :
						if (Ui.isKeyHeld(24))
							Ui.consumeKey(24);
						else
							Ui.consumeKey(22);
						break;
				}
			}
		}
		else
		{
			// Show unlock info popup
			if (Ui.isKeyHeld(20))
				Ui.consumeKey(20);
			// e.g. level 28 with a total of 120 shows text 86 followed by 120/200.
			if (selectedLevel < 26)
				HG.popup = Popup.create(Ui.getText(95), Ui.screenWidth * 7 / 8, Ui.screenHeight / 2);
			else
				HG.popup = Popup.create(Ui.getText(86) + " " + Progress.totalScore() + "/" + unlockCost(selectedLevel), Ui.screenWidth * 7 / 8, Ui.screenHeight / 2);
		}
	}

	private static void startTransitionOut()
	{
		transitionState = 2;
		transitionStart = HG.time;
	}

	// Map pointer coordinates to level index
	private static int levelAt(int x, int y)
	{
		// Columns divide the whole screen width, not cellWidth. Truncation maps offsets up to one
		// cell above the grid to row 0, and indices outside 0-30 become -1.
		int row = (y + scrollOffset - gridY) / cellHeight;
		int col = x / (Ui.screenWidth / columns);
		int idx = row * columns + col;
		if (idx < 0 || idx >= 31)
			idx = -1;
		return idx;
	}

	public static void onPointerPressed(int x, int y)
	{
		int button = HG.hitTest(x, y);
		if (HG.popup != null)
		{
			// Any press inside the popup counts as button 6 and closes it.
			if (Popup.contains(x, y))
				button = 6;
			switch (button)
			{
				case 6 :
				case 7 :
				case 8 :
					HG.popup = null;
					break;
				default :
					break;
			}
			return;
		}
		switch (button)
		{
			case 8 : // exit
				startTransitionOut();
				return;
			case 7 : // activate level
				if (selectedLevel != -1)
					activateLevel();
				return;
			default :
				int targetLevel = levelAt(x, y);
				if (selectedLevel == targetLevel) // Tapping the selected level enters it
				{
					// A press off the grid gives -1, which matches a -1 selection but activates
					// nothing.
					if (selectedLevel != -1)
						activateLevel();
				}
				else
					selectedLevel = targetLevel;
				return;
		}
	}

	public static void onPointerMoved(int x, int y)
	{
		if (HG.popup != null)
		{
			HG.screen.onPointerMoved(x, y);
			return;
		}
	}

	public static void onPointerDrag(int x, int y, int dx)
	{
		if (HG.popup != null)
		{
			HG.screen.onPointerDragged(y, dx);
			return;
		}
		// e.g. y 200 and dx 180 lower targetScroll by 20 before clamping.
		targetScroll -= y - dx;
		targetScroll = Math.max(targetScroll, minScroll);
		targetScroll = Math.min(targetScroll, maxScroll);
		// A drag over any other tile clears the selection, so the next tap selects instead of
		// activating.
		int targetLevel = levelAt(x, y);
		// Disable selection if dragged to different level
		if (selectedLevel != targetLevel)
			selectedLevel = -1;
	}
}
