package hg.game.view;

/**
 * A view on the map: the cell it looks at (column, row, level) plus a pixel offset. Map.draw,
 * DrawFunctions, SaveGame and SoundHandler read it; Game passes it the keys and updates it.
 */
public interface Camera {
	/** Column of the cell in view. */
	public int getCellX();
	/** Row of the cell in view. */
	public int getCellY();
	/** Level of the view; Map.draw puts the cursor there, or on the topmost filled layer if -1. */
	public int getLevel();
	/** Horizontal scroll from the cell in pixels. */
	public int getOffsetX();
	/** Vertical scroll from the cell in pixels. */
	public int getOffsetY();
	public int getVerticalOffset();
	/** A key press (held false) or its auto-repeat while held (held true). */
	public void handleKey(int keyCode, boolean held);
	/** A key release. */
	public void keyRepeat(int keyCode);
	/** Called once per game tick while no box is open. */
	public void update();
	/** Whether the cursor and the pause-screen marker are shown. */
	public boolean isHintVisible();
}
