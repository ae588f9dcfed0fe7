/*
 * Holds fixed tables for key mapping, state flags and input modes as interface constants.
 */
package hg.conf;

public interface Config
{
    /**
     * Interface fields are implicitly public, static and final, so initKeyCodeMap builds this map
     * once when Config is initialized, and all users share it.
     */
    static int[] keyCodeMap = initKeyCodeMap();
    static int[] stateFlags = {
        1, 0, 0x1fff03, 1, 0, 0x200, 3, 0, 2064, 3, 0, 
        0x2020, 3, 0, 0x8040, 3, 0, 0x20080, 7, 0, 0x4100, 1, 0, 
        5, 1, 0, 10, 1, 0, 0x200, 1, 0, 0x400, 1, 0, 
        0x800, 1, 0, 0x1000, 1, 0, 0x2000, 1, 0, 0x4000, 1, 0, 
        0x8000, 1, 0, 0x10000, 1, 0, 0x20000, 1, 0, 0x40000, 1, 0, 
        0x80000, 1, 0, 0x100000
    };
    
    static String[] modeNames = {
        "MAIN", "POINTER"
    };
    static int[] defaultModes = {
        1, 0
    };
    
	
	/**
	 * Returns a new flat array on each call; within these files only the keyCodeMap initializer
	 * calls it.
	 */
	static int[] initKeyCodeMap() {
		int array[][] = { new int[0], new int[0], new int[0], new int[0], new int[0], { 125 }, { 85 } };
		return new int[] { 0x10020000, 71, 0x1b0000, 72, 0x110000, -1, 0x120000, -1, 1, 58, 2, 56,
				5, 57, 6, 55, -8, 54, 0x300000, 59, 0x570000, 60, 0x450000, 61, 0x520000, 62, 
				0x530000, 63, 0x440000, 64, 0x460000, 65, 0x5a0000, 66, 0x580000, 67, 0x430000, 68, 
				0x410000, 70, 0x510000, 69 };
    }
	
	
}
