package hg.game.objects;

/**
 * Contract for objects switched by toggle, which SpikesTrap implements.
 */
public interface Toggleable
{
	public abstract void toggle();
}
