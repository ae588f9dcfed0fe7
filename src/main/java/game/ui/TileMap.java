/*
 * Holds one level as a layered grid of tile shorts plus a list of map objects kept in cell order,
 * and drives their per-tick bookkeeping. load reads the grid from a stream, turns spawn ids into
 * objects queued through queueAdd, sets cover bits with updateTile, then hands named positions to
 * LevelScripts.runScript. Objects enter and leave only through queues that update applies with
 * flushRemoved, then flushAdded, then sortItems, so indexOfItem's binary search always sees a
 * sorted list. In each tile the low seven bits are the tile id and bit 128 marks a cell that
 * objects occupy; lookups test that bit before searching.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class TileMap {

	// ── Tile-ID sentinels ────────────────────────────────────────────────────

	public static final int tileNone                 = 0;
	/**
	 * These ids are compared against the low seven bits (tile & 127) of a grid entry, never
	 * against the whole short.
	 */
	public static final int tileGoal                 = 20;
	public static final int tileSwitchGate           = 22;
	public static final int tileCrumble              = 18;
	public static final int tileFrailGround          = 23;
	public static final int tileSwitchLampLeftBright = 37;
	public static final int tileSwitchLampLeft       = 34;
	public static final int tileSwitchLampRight      = 35;
	public static final int tileSwitchLampMiddle     = 36;
	public static final int tileFloatPlatform        = 49;
	public static final int tileSentry               = 50;
	public static final int tileSentryV              = 51;

	// ── Backdrop strip sprite and colour ids, indexed by HG.attempts ─────────

	private static final int[][] animFrames = {
			{ 108, 24, 25 },
			{ 109, 26, 27 },
			{ 110, 28, 29 }
	};

	// ── Map dimensions ───────────────────────────────────────────────────────

	public int mapWidth  = 7;
	public int mapHeight = 5;
	/**
	 * load replaces this with the stored layer count plus three, so the three top layers start as
	 * empty tiles.
	 */
	public int layerCount   = 5;

	/**
	 * Only the player-type spawns (tile ids 1 to 4) are listed here; isLevelComplete walks this
	 * list in level mode 0.
	 */
	public final Vector entities = new Vector();
	/**
	 * Stays null until load creates it, and update returns early while it is null.
	 */
	public Vector sortedItems = null;
	/**
	 * EventRule objects, evaluated at the start of every update.
	 */
	public final Vector timers = new Vector();
	/**
	 * Updatable objects; update calls each of them once per tick after the timers.
	 */
	public final Vector animations = new Vector();

	// ── Flag bits stored in tile array ───────────────────────────────────────

	public static final int flagTerrainCovered = 0x700;
	/**
	 * render advances the frame of tiles carrying bit 4096 once per 150 units of HG.gameTime.
	 */
	public static final int flagEntityTile     = 0x1000;
	public static final int flagLiquidCovered = 0x600;
	public static final int flagTurfCovered = 0x400;
	public static final int flagCrateCovered  = 0x500;
	public static final int mahjongCoveredFlags  = 0x300;
	public static final int mahjongPairCoveredFlags   = 0x200;
	public static final int mapLoadFailureHint   = 0x100;

	// ── Per-tile arrays ──────────────────────────────────────────────────────

	public short[][][] tiles;
	/**
	 * Indexed [row][col]; render subtracts it from a tile's draw y, and mask icons are drawn only
	 * where it is zero.
	 */
	public int[][] heights;
	/**
	 * sortItems returns at once unless this is set, so every change that can break cell order must
	 * set it.
	 */
	private boolean sortPending = false;

	/**
	 * Filled by queueRemove; flushRemoved drains it newest first.
	 */
	private final Vector removals = new Vector();
	private final Vector additions = new Vector();
	/**
	 * Drawables passed to queueEvent; the next update calls finish on each and queues fall checks
	 * for Movers.
	 */
	private final Vector events = new Vector();
	/**
	 * Event objects whose cells get fall checks at the end of update.
	 */
	private final Vector checks = new Vector();

	/**
	 * Resets the shared HG level state and the static rule and path registries, so nothing from a
	 * previous level carries into this one.
	 */
	public TileMap() {
		HG.panel = null;
		HG.attempts = tileNone;
		HG.hintsLeft = tileNone;
		HG.nextEffectTime = tileNone;
		HG.levelMode = tileNone;
		HG.levelFinished = false;
		EventRule.clearAll();
		PathMover.clearAll();
		sortPending = false;
		HG.stageStartTime = -200;
		HG.sprite = null;
	}

	/**
	 * Stream layout: width, height and stored layer count as bytes, then per row and column one
	 * byte per stored layer, then a count of named positions, each a length-prefixed string
	 * followed by x, y and z bytes. Any IOException becomes a RuntimeException with no message.
	 */
	public final void load(DataInputStream stream) {
		try {
			mapWidth = stream.readByte();
			mapHeight = stream.readByte();
			byte storedLayers = stream.readByte();
			// Three extra layers sit above the stored ones; the loop below fills only the stored
			// ones, so the rest stay tileNone.
			layerCount = storedLayers + 3;
			tiles = new short[layerCount][mapHeight][mapWidth];
			heights = new int[mapHeight][mapWidth];

			for (int y = 0; y < mapHeight; y++) {
				for (int x = 0; x < mapWidth; x++) {
					for (int z = 0; z < storedLayers; z++) {
						tiles[z][y][x] = (short) stream.readByte();
						// A stored 127 means an empty slot.
						if (tiles[z][y][x] == 127) {
							tiles[z][y][x] = tileNone;
						} else if (TileInfo.table[tiles[z][y][x]][1] == -1) {
							tiles[z][y][x] = tileNone;
						} else {
							// Spawn ids become objects; most are then replaced by 128, an empty
							// tile id with the occupied bit set, because the object now stands for
							// that cell.
							switch (tiles[z][y][x]) {
								case 1: {
									new Point3(z, y, x);
									Creature creature = new Creature(z, y, x);
									queueAdd(creature);
									entities.addElement(creature);
									tiles[z][y][x] = 128;
									break;
								}

								case 2: {
									new Point3(z, y, x);
									Monster monster = new Monster(z, y, x);
									queueAdd(monster);
									entities.addElement(monster);
									// Each tile 2 overwrites HG.panel, so with several of them the
									// last one in row, column, layer order is kept.
									HG.panel = monster;
									tiles[z][y][x] = 128;
									break;
								}

								case 3: {
									new Point3(z, y, x);
									Creature2 creature2 = new Creature2(z, y, x);
									queueAdd(creature2);
									entities.addElement(creature2);
									tiles[z][y][x] = 128;
									break;
								}

								case 4: {
									MovingPlatformA platform = new MovingPlatformA(z, y, x);
									queueAdd(platform);
									entities.addElement(platform);
									tiles[z][y][x] = 128;
									break;
								}

								// These stay in the grid as tiles and get bit 4096, so render
								// animates them.
								case tileCrumble:
								case tileGoal:
								case tileFrailGround:
									tiles[z][y][x] |= flagEntityTile;
									break;

								case tileSwitchGate: {
									// The gate keeps its tile id and only gains the occupied bit,
									// since the plate object also sits on this cell.
									tiles[z][y][x] |= 0x80;
									Point3 point3d = new Point3(z, y, x);
									queueAdd(new PressurePlate(point3d, TileInfo.table[tileSwitchGate][1]));
									break;
								}

								case 25:
								case 26:
								case 27:
									queueAdd(new Lever(new Point3(z, y, x), TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case tileSwitchLampLeft:
								case tileSwitchLampRight:
								case tileSwitchLampMiddle:
									queueAdd(new Switch(new Point3(z, y, x), TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case tileSwitchLampLeftBright:
								case 38:
								case 39:
									queueAdd(new Toggle(new Point3(z, y, x), TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case 40:
								case 41:
								case 42:
									queueAdd(new Mover3(new Point3(z, y, x), TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case tileFloatPlatform:
									queueAdd(new Blinker(z, y, x, TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case tileSentry:
								case tileSentryV:
								case 91:
								case 103:
								case 104: {
									new Point3(z, y, x);
									Sentry sentry = new Sentry(z, y, x, TileInfo.table[tiles[z][y][x]][1]);
									queueAdd(sentry);
									if (tiles[z][y][x] != 103 && tiles[z][y][x] != 104) {
										tiles[z][y][x] = 128;
										break;
									}
									tiles[z][y][x] = 128;
									// tiles 103 and 104 start moving right away
									sentry.queueMove();
									break;
								}

								case 53:
									new Point3(z, y, x);
									queueAdd(new MarkerSprite(z, y, x, TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case 81: {
									// Tile 81 keeps its id, which isLevelComplete tests under each
									// entity in mode 0; its Mover gets weight 0 so it adds nothing
									// wherever Blocker weights are summed.
									Mover mover = new Mover(z, y, x, 228, 0);
									mover.weight = 0;
									queueAdd(mover);
									tiles[z][y][x] |= flagEntityTile;
									break;
								}

								case 85:
								case 86:
								case 87:
								case 88:
									// MonsterStatic receives the raw tile id rather than the
									// TileInfo sprite column.
									queueAdd(new MonsterStatic(z, y, x, tiles[z][y][x], 0));
									tiles[z][y][x] = 128;
									break;

								case 95:
								case 96:
									queueAdd(new CrushMover(new Point3(z, y, x), TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								case 108:
									queueAdd(new Mover(z, y, x, TileInfo.table[tiles[z][y][x]][1]));
									tiles[z][y][x] = 128;
									break;

								default:
									break;
							}
						}
					}
				}
			}

			// Runs only after every stored layer is read, because updateTile looks at the layer
			// below; it also sets cover bits on the three empty top layers.
			for (int z = 0; z < layerCount; z++) {
				for (int y = 0; y < mapHeight; y++) {
					for (int x = 0; x < mapWidth; x++) {
						updateTile(z, y, x);
					}
				}
			}

			// Created only now; everything spawned above still waits in additions until the flush
			// below.
			sortedItems = new Vector();
			byte keyCount = stream.readByte();

			Hashtable hashtable = new Hashtable(keyCount);

			String keyVal;
			byte posX;
			byte posY;
			byte posZ;
			// Bytes arrive as x, y, z but Point3 takes (layer, row, col), hence the reversed
			// order.
			for (int n = 0; n < keyCount; n++) {
				byte[] buf = new byte[stream.readByte()];
				stream.read(buf);
				keyVal = new String(buf);
				posX = stream.readByte();
				posY = stream.readByte();
				posZ = stream.readByte();
				Point3 pos = new Point3(posZ, posY, posX);
				hashtable.put(keyVal, pos);
			}

			// The first flush and sort let the script see all spawned objects in cell order; the
			// second pair applies and orders whatever the script queued.
			flushAdded();
			sortItems();
			LevelScripts.runScript(hashtable);
			flushAdded();
			sortItems();
		} catch (IOException ex) {
			throw new RuntimeException();
		}
	}

	// ── Tile flag accessors ──────────────────────────────────────────────────

	public final void updateTileAt(Point3 p) {
		updateTile(p.layer, p.row, p.col);
	}

	/**
	 * Recomputes the 0x700 cover field of one cell, keeping every other bit. Ids 37 to 39 and 125
	 * to 127 get 0x700; other non-empty ids get 0x100 unless their TileInfo column 2 is 2; empty
	 * cells, ids 11 and 12, and column-2 ids take their value from the tile below.
	 */
	public final void updateTile(int z, int r, int c) {
		short cleared = (short) (tiles[z][r][c] & ~flagTerrainCovered);
		boolean coverFromBelow = false;
		if ((cleared & 127) != 0) {
			switch (cleared & 127) {
			default:
				if (TileInfo.table[cleared & 127][2] != 2) {
					tiles[z][r][c] = (short) (cleared | mapLoadFailureHint);
				} else {
					coverFromBelow = true;
				}
				break;

			case tileSwitchLampLeftBright:
			case 38:
			case 39:
			case 125:
			case 126:
			case 127:
				tiles[z][r][c] = (short) (cleared | flagTerrainCovered);
				break;

			case 11:
			case 12:
				coverFromBelow = true;
				break;
			}
		} else {
			coverFromBelow = true;
		}
		// Example: an empty cell on layer 3 above a tile 14 on layer 2 ends as its old bits plus
		// 0x400; on layer 0 there is nothing below, so it gets 0x600.
		if (coverFromBelow) {
			if (z > 0) {
				switch (tiles[z - 1][r][c] & 127) {
				// Ids not listed below get 0x600 when their TileInfo column 2 is 2, otherwise no
				// cover bits at all.
				default:
					if (TileInfo.table[tiles[z - 1][r][c] & 127][2] == 2) {
						tiles[z][r][c] = (short) (cleared | flagLiquidCovered);
					} else {
						tiles[z][r][c] = cleared;
					}
					break;

				case 0:
				case tileCrumble:
				case tileFrailGround:
				case 127:
					tiles[z][r][c] = (short) (cleared | flagLiquidCovered);
					break;

				case 13:
				case 69:
				case 73:
				case 76:
					tiles[z][r][c] = (short) (cleared | flagCrateCovered);
					break;

				case 14:
				case 68:
				case 72:
				case 75:
					tiles[z][r][c] = (short) (cleared | flagTurfCovered);
					break;

				case 15:
				case 74:
				case 78:
					tiles[z][r][c] = (short) (cleared | mahjongPairCoveredFlags);
					break;

				case 16:
				case 77:
				case 79:
					tiles[z][r][c] = (short) (cleared | mahjongCoveredFlags);
					break;

				case tileGoal:
					tiles[z][r][c] = (short) (cleared | flagTerrainCovered);
					break;
				}
			} else {
				tiles[z][r][c] = (short) (cleared | flagLiquidCovered);
			}
		}
	}

	// ── Cells ────────────────────────────────────────────────────────────────

	public final Mover findBlockerAt(Point3 p) {
		// Only searches when the occupied bit is set, and walks the list held by HG.levelList from
		// the first item on p while items stay on p, unwrapping Wrappers. Returns the first Mover
		// found, or null.
		if ((tiles[p.layer][p.row][p.col] & 128) != 0) {
			for (int i = HG.levelList.indexOfItem(p); i < HG.levelList.sortedItems.size(); i++) {
				MapObject mapObject = (MapObject) HG.levelList.sortedItems.elementAt(i);
				if (!p.equals(mapObject.getCell())) {
					break;
				}
				if (mapObject instanceof Wrapper) {
					mapObject = ((Wrapper) mapObject).inner;
				}
				if (mapObject instanceof Mover) {
					return (Mover) mapObject;
				}
			}
		}
		return null;
	}

	public final MarkerSprite findTriggerAt(Point3 p) {
		// Same walk as findBlockerAt, but returns the first MarkerSprite on p, or null.
		if ((tiles[p.layer][p.row][p.col] & 128) != 0) {
			for (int i = HG.levelList.indexOfItem(p); i < HG.levelList.sortedItems.size(); i++) {
				MapObject mapObject = (MapObject) HG.levelList.sortedItems.elementAt(i);
				if (!p.equals(mapObject.getCell())) {
					break;
				}
				if (mapObject instanceof Wrapper) {
					mapObject = ((Wrapper) mapObject).inner;
				}
				if (mapObject instanceof MarkerSprite) {
					return (MarkerSprite) mapObject;
				}
			}
		}
		return null;
	}

	// ── sortedItems lookup ───────────────────────────────────────────────────

	public final int indexOfItem(Point3 p) {
		// Requires a non-empty sortedItems, since the first probe reads an element. Returns an
		// index at or before the first item on p when p has items; otherwise a nearby index, so
		// callers must stop as soon as an item's cell differs from p.
		int size = sortedItems.size();
		int low = 0;
		int target = cellIndex(p);
		int mid = 0;
		int half;
		// binary search over the cell-ordered item list
		for (int span = size; span >= 0; span = half) {
			half = span / 2;
			mid = low + half;
			int found = cellIndex(((MapObject) sortedItems.elementAt(mid)).getCell());
			if (target == found) {
				break;
			}
			// When the probe is below the target, low moves past mid (one further when span is
			// odd); if the next probe would run past the end, half shrinks so it lands on the last
			// index instead.
			if (found < target && (low = mid + span % 2) + half >= size) {
				half = size - low - 1;
			}
			if (span <= 0) {
				break;
			}
		}
		// step back to an earlier item on the same cell
		if (mid > 0 && ((MapObject) sortedItems.elementAt(mid - 1)).getCell().equals(p)) {
			// Looks back at most two slots. Example: keys [2, 5, 5, 9] with target 5 first probe
			// index 2, find the match, see index 1 also on p and index 0 not, and return 1.
			if (mid > 1 && ((MapObject) sortedItems.elementAt(mid - 2)).getCell().equals(p)) {
				return mid - 2;
			}
			return mid - 1;
		}
		// With no match, mid is clamped to the last valid index.
		return Math.min(mid, size - 1);
	}

	public final void refreshCell(Point3 p, MapObject skip) {
		// Clears the occupied bit of p unless some other item still sits there: Blockers are
		// matched by anchor, other items by covers(p). The mask -129 is ~128, so all other bits
		// survive.
		int i = sortedItems.size() - 1;
		while (i >= 0) {
			MapObject mapObject = (MapObject) sortedItems.elementAt(i);
			if (mapObject != skip) {
				if (mapObject instanceof Blocker) {
					if (((Blocker) mapObject).anchor.equals(p)) {
						return;
					}
				} else if (mapObject.covers(p)) {
					return;
				}
			}
			i--;
		}
		clearFlags(p, (short) -129);
	}

	/**
	 * Sets the occupied bit and requests a resort, because the object on p may now be out of
	 * order.
	 */
	public final void markDirty(Point3 p) {
		addFlags(p, (short) 128);
		sortPending = true;
	}

	/**
	 * Uses only p's row and column. Each layer takes the tile from the layer above, the bottom
	 * tile is lost, and the top layer copies its new lower neighbour without the occupied bit.
	 * Blocker and Wrapper anchors in the column are moved with shift(-1, 0, 0) to follow the
	 * tiles.
	 */
	public final void popTile(Point3 p) {
		for (int i = 0; i < layerCount - 1; i++) {
			tiles[i][p.row][p.col] = tiles[i + 1][p.row][p.col];
		}
		tiles[layerCount - 1][p.row][p.col] = (short) (tiles[layerCount - 2][p.row][p.col] & ~128);
		int idx = sortedItems.size() - 1;
		while (idx >= 0) {
			MapObject mapObject = (MapObject) sortedItems.elementAt(idx);
			if (mapObject instanceof Blocker) {
				Blocker blocker = (Blocker) mapObject;
				if (blocker.anchor.sameCell(p.col, p.row)) {
					blocker.anchor.shift(-1, 0, 0);
				}
			} else if (mapObject instanceof Wrapper) {
				Wrapper wrapper = (Wrapper) mapObject;
				if (wrapper.anchor.sameCell(p.col, p.row)) {
					wrapper.anchor.shift(-1, 0, 0);
				}
			}
			idx--;
		}
	}

	/**
	 * Mirror of popTile: each layer takes the tile from below, the top tile is lost, and layer 0
	 * copies layer 1 without the occupied bit, with id 28 turned into 30. Anchors in the column
	 * are moved with shift(1, 0, 0).
	 */
	public final void pushTile(Point3 p) {
		for (int i = layerCount - 1; i > 0; i--) {
			tiles[i][p.row][p.col] = tiles[i - 1][p.row][p.col];
		}
		tiles[0][p.row][p.col] = (short) (tiles[1][p.row][p.col] & ~128);
		if ((tiles[0][p.row][p.col] & 127) == 28) {
			tiles[0][p.row][p.col] = (short) (tiles[0][p.row][p.col] & ~127 | 30);
		}
		int idx = sortedItems.size() - 1;
		while (idx >= 0) {
			MapObject mapObject = (MapObject) sortedItems.elementAt(idx);
			if (mapObject instanceof Blocker) {
				Blocker blocker = (Blocker) mapObject;
				if (blocker.anchor.sameCell(p.col, p.row)) {
					blocker.anchor.shift(1, 0, 0);
				}
			} else if (mapObject instanceof Wrapper) {
				Wrapper wrapper = (Wrapper) mapObject;
				if (wrapper.anchor.sameCell(p.col, p.row)) {
					wrapper.anchor.shift(1, 0, 0);
				}
			}
			idx--;
		}
	}

	// ── Entity management ────────────────────────────────────────────────────

	public final void update() {
		// Order per tick: timers, animations, finishing queued events, removals, additions, sort,
		// then fall checks. The checks run last so they search a list that is already flushed and
		// sorted.
		if (sortedItems == null) {
			return;
		}
		if (timers != null) {
			for (int i = timers.size() - 1; i >= 0; i--) {
				((EventRule) timers.elementAt(i)).evaluate();
			}
		}
		for (int j = animations.size() - 1; j >= 0; j--) {
			((Updatable) animations.elementAt(j)).update();
		}
		// A finished event may have moved its object, so the list is resorted.
		if (events.size() > 0) {
			sortPending = true;
		}
		// Walking backwards lets removeElementAt(k) drop the current entry without skipping the
		// next one.
		for (int k = events.size() - 1; k >= 0; k--) {
			Drawable object = (Drawable) events.elementAt(k);
			if (object instanceof Mover) {
				checks.addElement(new Event((Mover) object));
			}
			object.finish();
			events.removeElementAt(k);
		}
		flushRemoved();
		flushAdded();
		sortItems();
		for (int l = checks.size() - 1; l >= 0; l--) {
			Event event = (Event) checks.elementAt(l);
			// After the mover itself, idle Movers on event.cell and then on the cell one layer
			// above also re-check falling; the layer++ changes the Event's own Point3, which is
			// dropped from checks right after.
			event.mover.checkFall();
			if ((getTile(event.cell) & 128) != 0) {
				for (int idx = indexOfItem(event.cell); idx < sortedItems.size(); idx++) {
					MapObject obj = (MapObject) sortedItems.elementAt(idx);
					if (!obj.getCell().equals(event.cell)) {
						break;
					}
					if (obj instanceof Wrapper) {
						obj = ((Wrapper) obj).inner;
					}
					if (obj instanceof Mover && !((Mover) obj).isBusy()) {
						((Mover) obj).checkFall();
					}
				}
			}
			event.cell.layer++;
			if ((getTile(event.cell) & 128) != 0) {
				for (int idx = indexOfItem(event.cell); idx < sortedItems.size(); idx++) {
					MapObject obj = (MapObject) sortedItems.elementAt(idx);
					if (!obj.getCell().equals(event.cell)) {
						break;
					}
					if (obj instanceof Wrapper) {
						obj = ((Wrapper) obj).inner;
					}
					if (obj instanceof Mover && !((Mover) obj).isBusy()) {
						((Mover) obj).checkFall();
					}
				}
			}
			checks.removeElementAt(l);
		}
	}

	public final void flushAdded() {
		// Newest first. An object can enter several lists at once; MapObjects already in
		// sortedItems are skipped, while the Updatable, EventRule and Event checks below still run
		// for them.
		for (int i = additions.size() - 1; i >= 0; i--) {
			Object obj = additions.elementAt(i);
			// New MapObjects are appended at the end; markDirty sets the occupied bit on their
			// cell and forces sortItems to move them into place.
			if (obj instanceof MapObject && !sortedItems.contains(obj)) {
				sortedItems.addElement(obj);
				if (obj instanceof Blocker) {
					((Blocker) obj).attach();
				}
				markDirty(((MapObject) obj).getCell());
				sortPending = true;
			}
			if (obj instanceof Updatable) {
				animations.addElement(obj);
			}
			if (obj instanceof EventRule) {
				timers.addElement(obj);
			}
			if (obj instanceof Event) {
				checks.addElement(obj);
			}
			additions.removeElementAt(i);
		}
	}

	public final void flushRemoved() {
		// Runs before flushAdded in update, so an object added and removed in the same tick never
		// stays in the lists.
		for (int j = removals.size() - 1; j >= 0; j--) {
			Object object = removals.elementAt(j);
			if (object instanceof MapObject) {
				Point3 point = ((MapObject) object).getCell();
				sortedItems.removeElement(object);
				// refreshCell indexes the grid directly, so items whose cell lies off the map are
				// removed without touching tile bits.
				if (isInBounds(point)) {
					refreshCell(point, (MapObject) object);
				}
				sortPending = true;
			}
			if (object instanceof Updatable) {
				animations.removeElement(object);
			}
			if (object instanceof EventRule) {
				timers.removeElement(object);
			}
			removals.removeElementAt(j);
		}
	}

	// ── Sorting & indexing ───────────────────────────────────────────────────

	private int cellIndex(Point3 p) {
		// Orders cells by row, then layer, then column. Example: width 7 and 5 layers give (layer
		// 2, row 1, col 3) the key 3 + 7 * (2 + 5 * 1) = 52.
		return p.col + mapWidth * (p.layer + layerCount * p.row);
	}

	public final void sortItems() {
		if (!sortPending) {
			return;
		}
		// Insertion sort run from the back: lowest is the smallest key in the already sorted tail,
		// so an item whose key is below it is already in place and costs nothing.
		int lowest = Integer.MAX_VALUE;
		int j = sortedItems.size() - 1;
		while (j >= 0) {
			MapObject item = (MapObject) sortedItems.elementAt(j);
			int cell = cellIndex(item.getCell());
			if (cell < lowest) {
				lowest = cell;
			} else {
				// sink the item forward past entries that sort before it
				int pos = j + 1;
				// Items on the same cell are ordered by getOrder, smaller first. Example: keys [9,
				// 3, 5] become [3, 5, 9] as 9 sinks past both.
				int order = item.getOrder();
				while (pos < sortedItems.size()) {
					MapObject obj = (MapObject) sortedItems.elementAt(pos);
					int otherCell = cellIndex(obj.getCell());
					if (otherCell < cell) {
						sortedItems.setElementAt(obj, pos - 1);
					} else if (otherCell == cell && obj.getOrder() < order) {
						sortedItems.setElementAt(obj, pos - 1);
					} else {
						break;
					}
					pos++;
				}
				sortedItems.setElementAt(item, pos - 1);
			}
			j--;
		}
		sortPending = false;
	}

	public final void queueAdd(Object obj) {
		// Nothing takes effect until the next flushAdded, which update or load runs.
		additions.addElement(obj);
	}

	public final void queueRemove(Object obj) {
		removals.addElement(obj);
		// Also cancels a pending add, so an object queued and removed before a flush is never
		// inserted.
		additions.removeElement(obj);
	}

	public final void queueEvent(Drawable object) {
		// finish runs at the next update, and Movers then get fall checks.
		events.addElement(object);
	}

	// ── Tile accessors ───────────────────────────────────────────────────────

	public final short getTile(Point3 p) {
		return tiles[p.layer][p.row][p.col];
	}

	public final short getTileAt(int z, int r, int c) {
		return tiles[z][r][c];
	}

	public final void addFlags(Point3 p, short flags) {
		tiles[p.layer][p.row][p.col] |= flags;
	}

	public final void clearFlags(Point3 p, short mask) {
		// ANDs with the given mask, so callers pass the complement of the bits to clear, such as
		// -129 for bit 128.
		tiles[p.layer][p.row][p.col] = (short) (tiles[p.layer][p.row][p.col] & mask);
	}

	// ── Queries ──────────────────────────────────────────────────────────────

	public final boolean isInBounds(Point3 p) {
		return p.layer >= 0 && p.layer < layerCount && p.row >= 0 && p.row < mapHeight && p.col >= 0
				&& p.col < mapWidth;
	}

	public final GridMover findCreatureAt(int col, int row) {
		// Returns the GridMover on (col, row) with the highest anchor layer among those whose
		// canMove() is true, or null; on equal layers the one later in the list wins.
		GridMover best = null;
		for (int i = sortedItems.size() - 1; i >= 0; i--) {
			MapObject obj = (MapObject) sortedItems.elementAt(i);
			if (obj instanceof GridMover) {
				GridMover candidate = (GridMover) obj;
				if (candidate.canMove() && candidate.anchor.sameCell(col, row)
						&& (best == null || candidate.anchor.layer > best.anchor.layer)) {
					best = candidate;
				}
			}
		}
		return best;
	}

	// ── Rendering ────────────────────────────────────────────────────────────

	public final void render(Graphics g, Actor hero) {
		// Tiles are 48 px wide and rows 40 px tall, and each layer is drawn 20 px higher; the
		// origin places the hero's cell at the screen centre, offset by the hero's getHeight and
		// getColor values.
		boolean showMasks = HG.isFlagSet(9) != 0;
		int heroCol = hero.getX();
		int heroRow = hero.getY();
		int originX = (48 + Util.canvasWidth) / 2 - heroCol * 48 - hero.getHeight();
		int originY = 40 + Util.canvasHeight / 2 - heroRow * 40 - hero.getColor();
		boolean cursorVisible = hero.isActive();
		int cursorLayer = hero.getWidth();
		// When getWidth returns -1 and the hero is on the map, the cursor goes on the topmost
		// non-empty layer of its cell, falling back to layer 0.
		if (cursorVisible && cursorLayer == -1 && heroCol >= 0 && heroCol < mapWidth && heroRow >= 0 && heroRow < mapHeight) {
			for (cursorLayer = layerCount - 1; cursorLayer > 0; cursorLayer--) {
				if ((tiles[cursorLayer][heroRow][heroCol] & 127) != 0) {
					break;
				}
			}
		}
		// Backdrop sprite and colour ids are chosen by HG.attempts, which must stay within 0 to 2.
		int palette[] = animFrames[HG.attempts];
		Util.applyColor(g, Util.rgb(palette[2]));
		Util.resetClip(g);
		int skyHeight;
		// The sky band is drawn only when the map's top edge is below the screen top; the strip
		// starts at or left of x 0, aligned to originX so it scrolls with the map.
		if ((skyHeight = originY - 40) > 0) {
			g.setColor(Util.rgb(palette[1]));
			g.fillRect(0, 0, Util.canvasWidth, skyHeight);
			int stripWidth = Util.tileWidth(palette[0]);
			int stripX = originX % stripWidth;
			if (stripX != 0) {
				stripX -= stripWidth;
			}
			for (; stripX < Util.canvasWidth; stripX += stripWidth) {
				Util.drawTile(g, stripX, skyHeight, palette[0], 0, 36);
			}
		}
		// Rows past lastRow are still drawn, up to layerCount / 2 more, because higher layers are
		// raised 20 px each and two layers span one row.
		int firstRow = heroRow + (hero.getColor() - Util.canvasHeight / 2) / 40 - 1;
		int partialRowLimit = firstRow + layerCount / 2;
		int lastRow = heroRow + (hero.getColor() + Util.canvasHeight / 2) / 40 + 1;
		int rowEnd = Math.min(lastRow + layerCount / 2 + 1, mapHeight + 1);
		int firstCol = Math.max(-1, heroCol + (hero.getHeight() - Util.canvasWidth / 2) / 48 - 1);
		int colEnd = Math.min(mapWidth + 1, heroCol + (hero.getHeight() + 24 + Util.canvasWidth / 2) / 48 + 1);
		int fillX = originX + (Math.max(firstCol, 0) - 1) * 48;
		int fillY = originY + (Math.max(firstRow, 0) - 1) * 40;
		int fillCols = Math.min(colEnd, mapWidth - 1) - Math.max(firstCol, 0);
		int fillRows = Math.min(lastRow, mapHeight - 1) - Math.max(firstRow, 0);
		g.setColor(0);
		g.fillRect(fillX, fillY, fillCols * 48, fillRows * 40);
		Point3 cell = new Point3(0, 0, 0);
		// Rows run top to bottom and layers bottom to top, the same row, layer, column order as
		// cellIndex, so nearer and higher cells draw over farther and lower ones.
		for (int row = firstRow; row < rowEnd; row++) {
			if (row >= 0 && row < mapHeight) {
				cell.row = row;
				int layerStart = 0;
				// Rows below the visible band skip low layers: row lastRow + 1 starts at layer 1,
				// row lastRow + 2 at layer 3.
				if (row > lastRow) {
					layerStart = (row - lastRow << 1) - 1;
				}
				int layerEnd = layerCount;
				// Rows near the top draw only their low layers: row firstRow draws layers 0 and 1,
				// the next row up to layer 3.
				if (row < partialRowLimit) {
					layerEnd = (row - firstRow << 1) + 2;
				}
				for (int layer = layerStart; layer < layerEnd; layer++) {
					cell.layer = layer;
					int baseY = originY + row * 40 - layer * 20;
					for (int col = firstCol; col < colEnd; col++) {
						if (col >= 0 && col < mapWidth) {
							int height = heights[row][col];
							short tile = tiles[layer][row][col];
							int x = originX + col * 48;
							// Bit 2048 hides a tile and id 0 draws nothing.
							if ((tile & 2048) == 0 && (tile & 127) != 0) {
								int frame = 0;
								int sprite = TileInfo.table[tile & 127][1];
								if ((tile & 4096) != 0) {
									frame = HG.gameTime / 150 % Util.frameCount(sprite, 2);
								}
								Util.drawTile(g, x, baseY - height, sprite, frame, 40);
								int mask;
								if (showMasks && height == 0 && (mask = HudRenderer.computeNeighborMask(layer, row, col)) != 0) {
									HudRenderer.drawMaskIcons(g, x, baseY, mask);
								}
							}
						} else if (layer == 0) {
							// Layer 0 draws the side border sprites in columns -1 and mapWidth.
							if (col == -1) {
								Util.drawTile(g, originX + col * 48, baseY, 178, 0, 40);
							} else if (col == mapWidth) {
								Util.drawTile(g, originX + col * 48, baseY, 179, 0, 40);
							}
						}
					}

					// Objects and the cursor are drawn in a second pass so they sit over every
					// tile of the same layer.
					for (int col = firstCol; col < colEnd; col++) {
						if (col >= 0 && col < mapWidth) {
							cell.col = col;
							int height = heights[row][col];
							short tile = tiles[layer][row][col];
							int x = originX + col * 48;
							if ((tile & 128) != 0) {
								HudRenderer.drawEntries(g, x, baseY - height, cell);
							}
							if (cursorVisible && heroCol == col && heroRow == row && cursorLayer == layer) {
								int cursorSprite = 239;
								int cursorFrame = HG.gameTime / 200 % Util.frameCount(cursorSprite, 2);
								// The cursor is drawn one layer above its cell and cycles frames
								// every 200 units of HG.gameTime.
								Util.drawTile(g, x, originY + row * 40 - (cursorLayer + 1) * 20, cursorSprite, cursorFrame, 40);
							}
						}
					}
				}
			} else if (row == -1) {
				// The row above the map and the row below it draw only border sprites, with
				// separate corner sprites in columns -1 and mapWidth.
				int y = originY + row * 40;
				for (int col = firstCol; col < colEnd; col++) {
					int x = originX + col * 48;
					if (col == -1) {
						Util.drawTile(g, x, y, 181, 0, 40);
					} else if (col == mapWidth) {
						Util.drawTile(g, x, y, 182, 0, 40);
					} else {
						Util.drawTile(g, x, y, 180, 0, 40);
					}
				}
			} else if (row == mapHeight) {
				int y = originY + row * 40;
				for (int col = firstCol; col < colEnd; col++) {
					int x = originX + col * 48;
					if (col == -1) {
						Util.drawTile(g, x, y, 176, 0, 40);
					} else if (col == mapWidth) {
						Util.drawTile(g, x, y, 177, 0, 40);
					} else {
						Util.drawTile(g, x, y, 175, 0, 40);
					}
				}
			}
		}
	}

	// ── Stack weight ─────────────────────────────────────────────────────────

	public final int sumWeightAbove(Point3 base) {
		// Sums the weights of the stack standing on base, rising one layer at a time while the
		// cell has no tile id but has the occupied bit. A layer counts Blocker weights except
		// Wrappers and active Movers, and a layer with none of these ends the scan. Example:
		// weight 1 on base, weight 3 one layer up, nothing above gives 4.
		int weight = 0;
		int hint = -1;
		Point3 scanner = new Point3(base);
		for (int layer = base.layer; layer < layerCount && (tiles[layer][base.row][base.col] & 127) == 0
				&& (tiles[layer][base.row][base.col] & 128) != 0; layer++) {
			boolean foundSolid = false;
			scanner.layer = layer;
			// binary search for the scanned cell, resuming where the previous layer stopped
			int size = sortedItems.size();
			// Keys grow by mapWidth per layer, so each search starts where the previous layer's
			// items ended instead of at 0.
			int low = hint < 0 ? 0 : hint;
			int target = cellIndex(scanner);
			int mid = 0;
			int half;
			for (int span = size - low; span >= 0; span = half) {
				half = span / 2;
				mid = low + half;
				int found = cellIndex(((MapObject) sortedItems.elementAt(mid)).getCell());
				if (target == found) {
					break;
				}
				if (found < target && (low = mid + span % 2) + half >= size) {
					half = size - low - 1;
				}
				if (span <= 0) {
					break;
				}
			}
			// Looks back only one slot to reach an earlier item on the same cell.
			int searchIdx = mid > 0 && ((MapObject) sortedItems.elementAt(mid - 1)).getCell().equals(scanner)
					? Math.max(0, mid - 1)
					: Math.min(mid, size - 1);
			for (int j = searchIdx; j < sortedItems.size(); j++) {
				MapObject obj = (MapObject) sortedItems.elementAt(j);
				if (!obj.getCell().equals(scanner)) {
					hint = j;
					break;
				}
				if (!(obj instanceof Wrapper) && obj instanceof Blocker) {
					if (!(obj instanceof Mover) || !((Mover) obj).isActive()) {
						weight += ((Blocker) obj).weight;
						foundSolid = true;
					}
				}
			}
			if (!foundSolid) {
				break;
			}
		}
		return weight;
	}

	// ── Completion checks ────────────────────────────────────────────────────

	public final boolean isLevelComplete() {
		// Mode 0: every entity except a MonsterStatic must stand on tile id 81 and not be busy, so
		// an empty entity list counts as complete. Modes 1 and 2 read HG.levelFinished; any other
		// mode is never complete.
		switch (HG.levelMode) {
		case 0:
			for (int i = entities.size() - 1; i >= 0; i--) {
				GridMover ent = (GridMover) entities.elementAt(i);
				if (!(ent instanceof MonsterStatic)) {
					if ((getTile(ent.anchor) & 127) != 81) {
						return false;
					}
					if (ent.isBusy()) {
						return false;
					}
				}
			}
			return true;

		case 1:
			return HG.levelFinished;

		case 2:
			return HG.levelFinished;
		}
		return false;
	}

	public final boolean isCoveredBy(Point3 base, GridMover ignore) {
		// Checks the cell just below base, so base.layer must be at least 1. base is lowered for
		// the search and restored before returning; the result is true when any Blocker there
		// (Wrappers unwrapped) gives coverageBy(ignore) of 1 or 2.
		int flagged = tiles[base.layer - 1][base.row][base.col] & 128;
		boolean covered = false;
		base.layer--;
		if (flagged != 0) {
			int idx = HG.levelList.indexOfItem(base);
			for (; idx < HG.levelList.sortedItems.size(); idx++) {
				MapObject obj = (MapObject) HG.levelList.sortedItems.elementAt(idx);
				if (!base.equals(obj.getCell())) {
					break;
				}
				if (obj instanceof Wrapper) {
					obj = ((Wrapper) obj).inner;
				}
				if (!(obj instanceof Blocker)) {
					continue;
				}
				int result = ((Blocker) obj).coverageBy(ignore);
				if (result == 2 || result == 1) {
					covered = true;
				}
			}
		}
		base.layer++;
		return covered;
	}
}
