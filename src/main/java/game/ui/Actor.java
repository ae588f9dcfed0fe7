/*
 * Declares what a placed, animatable game element offers: position, size, frame and color queries,
 * absolute or relative movement, bounds, animation and frame control, start and stop, and an
 * activity check.
 */
package game.ui;

public interface Actor {

	public abstract int getX();

	public abstract int getY();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getFrame();

	public abstract int getColor();

	public abstract void setPosition(int x, int y);

	public abstract void moveBy(int dx, int dy);

	public abstract void start();

	public abstract void setBounds(int boundsX, int boundsY, int boundsWidth, int boundsHeight);

	public abstract void setAnimated(int i, boolean b);

	public abstract void setFrame(int sequenceIndex);

	public abstract void stop();

	public abstract boolean isActive();
}
