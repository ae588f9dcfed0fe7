package game;

/** Plain holder for a mutable int — a poor man's ref cell. */

public final class Slot {

	/**
	 * Lets a callee hand an int back through an argument.
	 */
	int value;

}
