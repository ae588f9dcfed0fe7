/*
 * Holds the block type table, one row per type with its id, a tile number and a third column
 * valued 0 to 3. initTable sorts the table once into id order, so a row can be read directly by
 * id. BulletWeapon does this with the low seven bits of a tile, and for a nonzero id it stops the
 * bullet wherever the third column is not 2.
 */
package hg.game.map;

public class Block {
	
	// initTable() reorders the rows so that each row's index equals its id
	public static final int blockTable[][] =
	{
		//id,     tile,  solid
		{   0,    -1,    0},
		
		{   2,    70,    0},
		{   1,    32,    0},

		{   3,    58,    0},
		{   4,    46,    0},
		

		{   5,   112,    1},
		{   6,   113,    1},
		
		
		{   7,   111,    1},
		{   8,   114,    1},

		{   9,   116,    0},
		{  10,   117,    0},

		{  11,   120,    0},
		{  12,   121,    0},
		{  13,   124,    0},
		{  14,   123,    0},
		{  15,   122,    0},
		{  16,   125,    0},
		{  17,   127,    0},
		{  18,   129,    0},
		
		{  19,   129,    1},
		
		{  20,   118,    0},
		{  21,   131,    1},
		{  22,   134,    1},
		{  23,   130,    0},

		{  24,   130,    1},
		{  25,   135,    0},
		{  26,   136,    0},
		{  27,   137,    0},
		{  28,   138,    0},
		{  29,   140,    0},
		{  30,   140,    0},
		
		{  31,   142,    1},
		{  32,   143,    1},
		
		{  33,   183,    0},
		{  34,   184,    0},
		{  35,   185,    0},
		{  36,   186,    0},
		{  37,   187,    0},
		{  38,   188,    0},
		{  39,   189,    0},
		{  40,   191,    0},
		{  41,   192,    0},
		{  42,   193,    0},
		{  43,   191,    0},
		{  44,   191,    0},
		{  45,   191,    0},
		{  46,   191,    0},
		{  47,   191,    0},
		{  48,   191,    0},
		{  49,   190,    2},
		{  50,   196,    0},
		{  51,   194,    0},
		{  52,   133,    1},
		
		{  53,   199,    2},
		{  54,   200,    2},
		{  55,   201,    2},
		{  56,   202,    2},
		{  57,   203,    2},
		{  58,   204,    2},
		{  59,   205,    3},
		{  60,   206,    3},
		{  61,   207,    2},
		{  62,   208,    3},
		{  63,   209,    3},
		{  64,   210,    3},
		{  65,   211,    2},
		{  66,   212,    3},
		{  67,   144,    1},
		{  68,   145,    0},
		{  69,   146,    0},
		{  70,   147,    0},
		{  71,   148,    1},
		{  72,   149,    0},
		{  73,   150,    0},
		{  79,   151,    0},
		{  78,   152,    0},
		{  74,   153,    0},
		{  75,   154,    0},
		{  76,   155,    0},
		{  77,   156,    0},
		{  80,   157,    1},
		{  81,   227,    2},
		{  82,   214,    3},
		{  83,   215,    3},
		{  84,   213,    3},
		
		{  85,    76,    2},
		{  86,    92,    2},
		
		{  87,    76,    2},
		{  88,    92,    2},
		
		{  89,    -1,    2},
		
		{  90,   115,    1},
		{  91,   195,    0},
		{  92,   162,    1},
		{  94,   163,    1},
		{  93,   164,    0},
		{  95,   165,    0},
		{  96,   161,    0},
		{  97,   158,    1},
		{  99,   159,    1},
		{  98,   160,    0},
		
		{ 100,  128,    0},
		{ 101,  126,    0},
		{ 102,  127,    0},
		
		{ 103,  197,    2},
		{ 104,  198,    2},
		{ 105,  132,    1},
		{ 106,  141,    1},
		{ 107,  141,    1},
		
		{ 108,   22,    3},

		{ 109,  237,    2},
		
		{ 124,  -1,  0},
		{ 126,  -1,  0},
		{ 125,  -1,  0},
		{ 127,  -1,  0},
	};
	
    /**
     * Makes initTable sort only once; the table is static and sorted in place, so every caller
     * shares the result.
     */
    private static boolean initialized = false;

	public static void initTable() {
		if (initialized)
			return;

        // Rows before this index are already in place, so the wanted row can only lie later.
        // Example: index 1 holds id 2; the search finds id 1 at index 2 and swaps the two rows.
        for (int id = 0; id < blockTable.length; id++) {

			if (blockTable[id][0] != id)
			{
                // If no later row has this id, the index is left as it is. With 114 rows, the rows
                // for ids 124 to 127 stay at indices 110 to 113 in the order 124, 126, 125, 127.
                for (int id2nd = id + 1; id2nd < blockTable.length; id2nd++)
                    if (blockTable[id2nd][0] == id) {
                        // Swapping rather than overwriting keeps every row; the displaced row
                        // waits at the found index until its own index is reached.
                        final int tmp[] = blockTable[id];
                        blockTable[id] = blockTable[id2nd];
						blockTable[id2nd] = tmp;
						break;
					}
			}
			
			switch (blockTable[id][1]) {
				case 204:
					blockTable[id][1] = 204;
					break;
				case 200:
					blockTable[id][1] = 200;
					break;
					
				default:
					continue;
			}

		}
		initialized = true;
	}

}
