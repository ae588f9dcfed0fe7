package game;

/** An object that can be reset. */
public interface Resettable
{
	/** Reset method. */
	public void reset();
}
