/*
 * Applies per-level setup scripts. runScript reads HG.levelIndex, picks one table of ScriptCommand
 * entries and runs its commands in order. For each command it resolves the command's name, and for
 * some kinds its target, to a Position through the caller's Hashtable. Depending on the kind, it
 * turns tiles into PathMover layers and sets their waypoints and timings, builds Slider, TimedGate
 * and EventRule layers, fills rules with conditions and actions, extends Patroller routes and
 * queues Sentry moves. Other kinds write HG.levelMode, HG.attempts or HG.view. Layers go into the
 * shared HG.levelList, so a command that looks an object up only finds it if the loaded level or
 * an earlier command put it there. levelFileName separately maps a level number to its data file
 * name.
 */
package game.ui;

import java.util.Hashtable;

import unnamed.HG;

/**
 * Holds only static members, the script tables and the interpreter that runs them, so nothing here
 * needs an instance.
 */
public final class LevelScripts {

	/**
	 * Holds 31 short values at indices 0 to 30, so an index of 31 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static short[] tileKinds = new short[] {
		32, 90, 90, 90, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 32, 5, 5, 5, 5, 5};

	/**
	 * Returns its argument unchanged, so in the tables "A" + passThrough(65541) yields exactly the
	 * string "A65541", the same text a literal would give.
	 */
	private static final int passThrough(int val) {
		return val;
	}

	/**
	 * Identity helper like passThrough: "D" + echo(145) builds the same string as the literal
	 * "D145".
	 */
	private static final int echo(int val) {
		return val;
	}

	/**
	 * Maps a level number to its data file name. -1 selects the fixed test file. 10 and above are
	 * written as they are, so 12 gives "lvl_12.apm" and 100 gives "lvl_100.apm". Every other value
	 * gets one leading zero, so 3 gives "lvl_03.apm", and a negative value other than -1, such as
	 * -5, gives "lvl_0-5.apm".
	 */
	public static String levelFileName(int level) {
		if (level == -1)
			return "mytest.apm";
		else if (level >= 10)
			return "lvl_" + level + ".apm";
		else
			return "lvl_0" + level + ".apm";
	}

	// Runs the current level's setup script; islandHash maps script names to map positions
	public static void runScript(Hashtable islandHash) {
		// The level index alone picks the table. Each table group is stored 0-based, so the index
		// is shifted down by the first level number of its group.
		int lvNum = HG.levelIndex;
		ScriptCommand[] script;
		// Index 0 has its own script instead of an entry in levelScripts, which starts at level 1.
		if (lvNum == 0) {
			script = startScript;
		}
		else if (lvNum < 31 && lvNum >= 26) {
			// Levels 26 to 30 map to levelScriptsD entries 0 to 4, so level 28 gives
			// levelScriptsD[2]. The upper bound 31 keeps the index inside the five-entry array.
			script = levelScriptsD[lvNum - 26];
		}
		else if (lvNum < 10) {
			// Levels 1 to 9 map to levelScripts entries 0 to 8. Negative indices also reach this
			// branch, and the lvNum > 0 test gives them null instead of a negative array index.
			script = lvNum > 0 ? levelScripts[lvNum - 1] : null;
		}
		else if (lvNum < 16) {
			// Levels 10 to 15 map to levelScriptsB entries 0 to 5. For example, level 12 gives
			// levelScriptsB[2], the table marked 12.
			script = levelScriptsB[lvNum - 10];
		}
		else if (lvNum < 26) {
			// Levels 16 to 25 map to levelScriptsC entries 0 to 9, so level 20 gives
			// levelScriptsC[4].
			script = levelScriptsC[lvNum - 16];
		}
		else {
			// Index 31 and above have no script.
			script = null;
		}
		// With no table, nothing in HG or the level list is touched.
		if (script == null)
			return;

		// Commands run strictly in table order, and later commands depend on objects made by
		// earlier ones, so reordering a table can break it. Kinds 2 to 6 need their kind-1
		// conversion first or they are dropped. Kinds 21 and 22 throw if the kind-20 rule with
		// that name does not exist yet.
		for (int i =0; i < script.length; i++) {
			ScriptCommand cmd = script[i];
			// The name is the key for the position lookup and, for kinds 20 to 22, also the
			// EventRule's name.
			String comp = cmd.name;
			// A name absent from islandHash gives null. Kinds 21 and 22 are not exempt from the
			// skip below, so a rule that kind 20 created at the placeholder position gets none of
			// its conditions or actions from this loop.
			Position destIsland = (Position) islandHash.get(comp);
			// only commands 40, 39, 43 and 20 run without a named position
			if (destIsland == null
				&& cmd.kind != 20
				&& cmd.kind != 40
				&& cmd.kind != 39
				&& cmd.kind != 43)
				continue;
			// Kind 1 converts the tile at the named position into a PathMover. The mover is
			// created at destIsland, the same position findByStart later matches for kinds 2 to 6.
			if (cmd.kind == 1) {
				// The mask keeps the TileTable row between 0 and 127. For example, flags 133
				// (binary 1000 0101) give row 5, and flags 128 give 0, so no conversion happens.
				short flags = (short) (HG.levelList.flagsAt(destIsland) & 127);
				// only tiles whose low 7 flag bits name a kind are turned into a path mover
				if ( flags != 0){
					// The flags are zeroed and the old tile cleared before the replacement tile
					// and the mover are made.
					HG.levelList.setFlags(destIsland, (short) 0);
					HG.levelList.clearTile(destIsland);
					// The new tile goes one step along x from the converted position, while the
					// mover itself starts at destIsland.
					HG.levelList.placeTile(destIsland.x + 1, destIsland.y, destIsland.z);
					// cmd.value == 1 becomes the mover's boolean argument, and the third argument
					// is column 1 of the TileTable row chosen by the masked flags.
					PathMover converted = new PathMover(destIsland, cmd.value == 1, TileTable.entries[flags][1]);
					HG.levelList.addLayer(converted);
				}
			}
			else if (cmd.kind == 2) {
				// If kind 1 made no mover here, for instance because the low 7 flag bits were 0,
				// the lookup can come back null and the command is dropped without error.
				PathMover pw = PathMover.findByStart(destIsland);
				if (pw == null)
					continue;
				// The target names the waypoint's position. An unknown target drops the command
				// instead of adding a null waypoint.
				Position nextIsland = (Position) islandHash.get(cmd.target);
				if (nextIsland == null)
					continue;
				// Several kind-2, 3 or 4 entries for one mover reach their add methods in table
				// order.
				pw.addWaypoint(nextIsland);
			}
			else if (cmd.kind == 3) {
				// Kind 3 makes the same two checks as kind 2 but adds a pause waypoint.
				PathMover pw = PathMover.findByStart(destIsland);
				if (pw == null)
					continue;
				Position nextIsland = (Position) islandHash.get(cmd.target);
				if (nextIsland == null)
					continue;
				pw.addPauseWaypoint(nextIsland);
			}
			else if (cmd.kind == 4) {
				// Kind 4 makes the same checks again but adds a stop waypoint.
				PathMover pw = PathMover.findByStart(destIsland);
				if (pw == null)
					continue;
				Position nextIsland = (Position) islandHash.get(cmd.target);
				if (nextIsland == null)
					continue;
				pw.addStopWaypoint(nextIsland);
			}
			else if (cmd.kind == 5) {
				// Kind 5 copies cmd.value into waitDuration and kind 6 below copies it into
				// moveDuration. Both do nothing when no mover starts at the position, and a
				// repeated entry for the same mover overwrites the earlier value.
				PathMover pw = PathMover.findByStart(destIsland);
				if (null != pw)
					pw.waitDuration = cmd.value;
			}
			else if (cmd.kind == 6) {
				PathMover pw = PathMover.findByStart(destIsland);
				if (null != pw)
					pw.moveDuration = cmd.value;
			}
			else if (cmd.kind == 10) {
				// Kind 10 builds a Slider between the named position and the target's position,
				// with cmd.value as the third argument. Unlike kinds 2 to 4, the target lookup is
				// not checked, so an unknown target reaches the Slider constructor as null.
				Position arg2 = (Position) islandHash.get(cmd.target);
				Slider slider = new Slider(destIsland, arg2, cmd.value);
				HG.levelList.addLayer(slider);
			}
			else if (cmd.kind == 20) {
				// Kind 20 creates a named EventRule, and cmd.value == 1 gives its boolean
				// argument.
				EventRule newRule;
				if (destIsland == null) {
					// With no position, the rule is still added, but at the placeholder (-1,-1,-1)
					// and, unlike the branch below, with no default condition.
					newRule = new EventRule(comp, new Position(-1, -1, -1), cmd.value == 1);
					HG.levelList.addLayer(newRule);
				}
				else {
					newRule = new EventRule(comp, destIsland, cmd.value == 1);
					HG.levelList.addLayer(newRule);
					// the block at the rule's position decides its default condition
					Blocker ex = null;
					// Scanning from the end while overwriting ex leaves the lowest-index Blocker
					// at that position, that is, the first one in the layer list.
					for (int t = HG.levelList.layers.size() - 1; t >= 0; t--) {
						// Every element of layers is cast to Layer, so any other object would
						// throw ClassCastException here.
						Layer l = (Layer) HG.levelList.layers.elementAt(t);
						if (l.getPosition().equals(destIsland) && l instanceof Blocker)
							ex = (Blocker) l;
					}
					// The type tests run in the order Toggle, Button, Switch, so a layer matching
					// more than one takes the first. With no Blocker at all (ex still null), the
					// rule gets condition 6, the same as any other Blocker.
					if (ex instanceof Toggle)
						newRule.addCondition(3, "");
					else if (ex instanceof Button)
						newRule.addCondition(4, "");
					else if (ex instanceof Switch)
						newRule.addCondition(1, "");
					else
						newRule.addCondition(6, "");
				}
			}
			else if (cmd.kind == 21) {
				// Kind 21 works on a rule made earlier by kind 20. A missing rule throws a
				// RuntimeException with no message, which leaves runScript and skips every later
				// command in the table.
				EventRule newRule = EventRule.find(comp);
				if (newRule == null)
					throw new RuntimeException();
				// pruneConditions runs before each addition, so level 25's mage rule, which has
				// two kind-21 entries, has it called twice, once before each addCondition.
				newRule.pruneConditions();
				newRule.addCondition(cmd.value, cmd.target);
			}
			else if (cmd.kind == 22) {
				// Kind 22 gives an existing rule an action and throws on an unknown rule name,
				// just as kind 21 does.
				EventRule newRule = EventRule.find(comp);
				if (newRule == null) {
					throw new RuntimeException();
				}
				// This lookup is not null-checked, so an unknown target passes null to addAction.
				// cmd.arg is handed over as it is, and this method never splits its |-separated
				// text.
				Position nextIsland = (Position) islandHash.get(cmd.target);
				newRule.addAction(cmd.value, nextIsland, cmd.arg);
			}
			else if (cmd.kind == 31) {
				// Kind 31 extends a Patroller's route. The reverse scan keeps overwriting monster,
				// so the lowest-index Mover at the position is used.
				Layer l = null;
				Mover monster = null;
				for (int t = HG.levelList.layers.size() - 1; t >= 0; t--) {
					l = (Layer) HG.levelList.layers.elementAt(t);
					if (l.getPosition().equals(destIsland) && l instanceof Mover)
						monster = (Mover) l;
				}
				// A null monster fails this instanceof test too, so a name with no Mover throws
				// just as a non-patrolling Mover does.
				if (monster instanceof Patroller) {
					// The waypoint lookup is not checked, so an unknown waypoint name passes null
					// to addWaypoint.
					Position nextIsland = (Position) islandHash.get(cmd.target);
					((Patroller) monster).addWaypoint(nextIsland);
				}
				else
					throw new RuntimeException();
			}
			else if (cmd.kind == 30) {
				// Kind 30 changes nothing. Where a name's kind-30 entry comes before its kind-31
				// entries, as in the tables below, a wrong name stops the script before any route
				// is extended.
				Layer l = null;
				Mover monster = null;
				for (int t = HG.levelList.layers.size() - 1; t >= 0; t--) {
					l = (Layer) HG.levelList.layers.elementAt(t);
					if (l.getPosition().equals(destIsland) && l instanceof Mover)
						monster = (Mover) l;
				}
				// only checks that a patrolling mover stands at the named position
				if (!(monster instanceof Patroller))
					throw new RuntimeException();
			}
			else if (cmd.kind == 39) {
				// Kind 39 needs no position and stores cmd.value in HG.levelMode.
				HG.levelMode = cmd.value;
			}
			else if (cmd.kind == 40) {
				// Kind 40 sets the starting view. cmd.value picks the actor class: 1 is Monster, 2
				// Npc, 3 Item and 4 Trap. Any other value matches nothing and leaves moused null.
				Actor moused = null;
				// pick the first actor of the requested kind
				for (int t = HG.levelList.actors.size() - 1; t >= 0; t--) {
					// Each element of actors is cast to Actor, the same way layers are cast to
					// Layer above.
					Actor act = (Actor) HG.levelList.actors.elementAt(t);
					switch (cmd.value) {
						case 1:
							if (act instanceof Monster) {
								moused = act;
							}
							break;
						case 2:
							if (act instanceof Npc) {
								moused = act;
							}
							break;
						case 3:
							if (act instanceof Item) {
								moused = act;
							}
							break;
						case 4:
							if (act instanceof Trap) {
								moused = act;
							}
							break;
					}
				}
				// destIsland matters only when no actor matched. If both are missing, HG.view
				// keeps its previous screen.
				if (moused != null) {
					// centre the screen on the chosen actor
					HG.view = new PlayScreen(moused, null);
				}
				else if (destIsland != null){ // no actor of that kind, but map coordinates were given
					HG.view = new MapScreen(destIsland);
				}
			}
			else if (cmd.kind == 43) {
				// Kind 43 needs no position and stores cmd.value in HG.attempts. startScript and
				// level 25 use it.
				HG.attempts = cmd.value;
			}
			else if (cmd.kind == 41) {
				// Kind 41 places a TimedGate at the named coordinates and then reindexes and
				// refreshes the list. Both calls repeat for every gate, so level 25, with six
				// kind-41 entries, runs each six times.
				TimedGate tg = new TimedGate(destIsland.x, destIsland.y, destIsland.z);
				HG.levelList.addLayer(tg);
				HG.levelList.reindex();
				HG.levelList.refreshView();
			}
			else if (cmd.kind == 42) {
				Layer l;
				Blocker s = null;
				// Kind 42 finds the Blocker at the named position, again keeping the lowest-index
				// match, and calls queueMove only if it is a Sentry. Anything else, including no
				// block, is ignored without error, unlike kinds 30 and 31.
				for (int t = HG.levelList.layers.size() - 1; t >= 0; t--) {
					l = (Layer) HG.levelList.layers.elementAt(t);
					// This scan matches on the Blocker's position field, while the other scans
					// compare getPosition().
					if (l instanceof Blocker && ((Blocker) l).position.equals(destIsland)) {
						if (l instanceof Blocker)
							s = (Blocker) l;
					}
				}
				if (s instanceof Sentry)
					((Sentry) s).queueMove();
			}
		}
	}

	/**
	 * Script for level index 0. It first sets the mode, the view and the attempt count, none of
	 * which need a position. It then builds one rule named mage, whose many kind-22 actions are
	 * attached in table order and refer to positions such as start and t1 to t6. Last, it converts
	 * the nine tiles l1 to l9 into movers, each with one stop waypoint (t1 to t9) and a move
	 * duration. The kind-1 entries come before the kind-4 and kind-6 entries because those find
	 * the movers by start position.
	 */
	private final static ScriptCommand[] startScript = {
		new ScriptCommand("", 39, 2),
		new ScriptCommand("start", 40),
		new ScriptCommand("", 43, 1),
		new ScriptCommand("mage", 20, 0),
		new ScriptCommand("mage", 21, "mage", 1),
		new ScriptCommand("mage", 22, "start", 6, "300|-1|-1"),
		new ScriptCommand("mage", 22, "mage", 10, "300"),
		new ScriptCommand("mage", 22, "mage", 7, "127"),
		new ScriptCommand("mage", 22, "t5", 6, "1000|-1|-1"),
		new ScriptCommand("mage", 22, "mage", 10, "1000"),
		new ScriptCommand("mage", 22, "mage", 7, "128"),

		new ScriptCommand("mage", 22, "mage", 10, "2500"),
		new ScriptCommand("mage", 22, "mage", 7, "129"),

		new ScriptCommand("mage", 22, "mage", 10, "500"),

		new ScriptCommand("mage", 22, "t4", 11, "lava"),
		new ScriptCommand("mage", 22, "t6", 11, "lava"),
		new ScriptCommand("mage", 22, "mage", 10, "500"),
		new ScriptCommand("mage", 22, "t2", 11, "lava"),
		new ScriptCommand("mage", 22, "mage", 10, "500"),
		new ScriptCommand("mage", 22, "t1", 11, "lava"),
		new ScriptCommand("mage", 22, "t3", 11, "lava"),
		new ScriptCommand("mage", 22, "mage", 10, "500"),
		new ScriptCommand("mage", 22, "t2", 11, "lava"),
		new ScriptCommand("mage", 22, "mage", 10, "500"),
		new ScriptCommand("mage", 22, "t1", 11, "lava"),
		new ScriptCommand("mage", 22, "t5", 11, "lava"),
		new ScriptCommand("mage", 22, "t3", 11, "lava"),
		new ScriptCommand("mage", 22, "mage", 10, "1000"),
		new ScriptCommand("mage", 22, "mage", 7, "130"),
		new ScriptCommand("mage", 22, "mage", 9),

		new ScriptCommand("l1", 1, 1),
		new ScriptCommand("l2", 1, 1),
		new ScriptCommand("l3", 1, 1),
		new ScriptCommand("l4", 1, 1),
		new ScriptCommand("l5", 1, 1),
		new ScriptCommand("l6", 1, 1),
		new ScriptCommand("l7", 1, 1),
		new ScriptCommand("l8", 1, 1),
		new ScriptCommand("l9", 1, 1),

		new ScriptCommand("l1", 4, "t1"),
		new ScriptCommand("l2", 4, "t2"),
		new ScriptCommand("l3", 4, "t3"),
		new ScriptCommand("l4", 4, "t4"),
		new ScriptCommand("l5", 4, "t5"),
		new ScriptCommand("l6", 4, "t6"),
		new ScriptCommand("l7", 4, "t7"),
		new ScriptCommand("l8", 4, "t8"),
		new ScriptCommand("l9", 4, "t9"),

		new ScriptCommand("l1", 6, 1000),
		new ScriptCommand("l2", 6, 1000),
		new ScriptCommand("l3", 6, 1000),
		new ScriptCommand("l4", 6, 1000),
		new ScriptCommand("l5", 6, 1000),
		new ScriptCommand("l6", 6, 1000),
		new ScriptCommand("l7", 6, 1000),
		new ScriptCommand("l8", 6, 1000),
		new ScriptCommand("l9", 6, 1000),
		};

	/**
	 * Scripts for level indices 1 to 9, at array index level - 1. Each table begins with its
	 * kind-39 and kind-40 entries. A name's kind-20 entry must come before that name's kind-21 or
	 * kind-22 entries, or runScript throws. Likewise, kind 1 must come before kinds 2 to 6 for the
	 * same platform, or those entries are dropped. Level 9 lists ("required", 42) twice, so
	 * queueMove runs twice on the Sentry found there. Level 3's devil entries show kind 30 placed
	 * ahead of its three kind-31 waypoints.
	 */
	private final static ScriptCommand[][] levelScripts = {
		{
		// 1
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),
		new ScriptCommand("lever_red", 20, 1),
		new ScriptCommand("lever_red", 22, "door_red", 2),

		new ScriptCommand("button_blue", 20, 1),
		new ScriptCommand("button_blue", 22, "door_blue", 2),

		new ScriptCommand("txt0", 20, 0),
		new ScriptCommand("txt1", 20, 0),
		new ScriptCommand("txt2", 20, 0),
		new ScriptCommand("txt3", 20, 0),

		new ScriptCommand("txt0", 22, "txt0", 7, "A131"),
		new ScriptCommand("txt0", 22, "txt0", 7, "D132"),
		new ScriptCommand("txt0", 22, "txt0", 7, "A133"),
		new ScriptCommand("txt0", 22, "txt0", 7, "D134"),

		new ScriptCommand("txt1", 22, "txt1", 7, "A135"),
		new ScriptCommand("txt1", 22, "txt1", 7, "D136"),
		new ScriptCommand("txt1", 22, "txt1", 7, "A137"),

		new ScriptCommand("txt2", 22, "txt2", 7, "A138"),
		new ScriptCommand("txt2", 22, "txt2", 7, "D139"),
		new ScriptCommand("txt2", 22, "txt2", 7, "A" + passThrough(65540)),

		new ScriptCommand("txt3", 22, "txt3", 7, "D141"),
		new ScriptCommand("txt3", 22, "txt3", 7, "A142"),
		new ScriptCommand("txt3", 22, "txt3", 7, "D143"),
		},
		{
		// 2
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),
		new ScriptCommand("txt1", 20, 0),
		new ScriptCommand("txt2", 20, 0),

		new ScriptCommand("txt1", 22, "txt1", 7, "A144"),
		new ScriptCommand("txt1", 22, "txt1", 7, "D" + echo(145)),
		new ScriptCommand("txt1", 22, "txt1", 7, "A" + echo(146)),

		new ScriptCommand("txt2", 22, "txt2", 7, "A147"),

		new ScriptCommand("button_blue", 20, 1),
		new ScriptCommand("button_blue", 22, "door_blue", 2),

		new ScriptCommand("required", 42),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 4, "waypoint"),
		new ScriptCommand("platform", 4, "platform"),
		new ScriptCommand("platform", 5, 0),
		new ScriptCommand("platform", 6, 500),
		new ScriptCommand("lever_red", 20, 1),
		new ScriptCommand("lever_red", 22, "platform", 4),
		new ScriptCommand("lever_red", 22, "waypoint", 6, "300|500|300"),
		},
		{
		// 3
		new ScriptCommand("", 39, 1),
		new ScriptCommand("", 40, 1),
		new ScriptCommand("r1", 42),
		new ScriptCommand("r2", 42),
		new ScriptCommand("r3", 42),
		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A148"),
		new ScriptCommand("txt", 22, "txt", 7, "D149"),
		new ScriptCommand("txt", 22, "txt", 7, "A150"),
		new ScriptCommand("txt", 22, "txt", 7, "D151"),

		new ScriptCommand("txt", 22, "camera", 6, "1500|2000|1500"),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 2, "waypoint"),
		new ScriptCommand("platform", 5, 1200),
		new ScriptCommand("platform", 6, 400),

		new ScriptCommand("lever", 20, 1),
		new ScriptCommand("lever", 22, "platform", 4),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wp1"),
		new ScriptCommand("devil", 31, "wp2"),
		new ScriptCommand("devil", 31, "wp3"),
		},
		{
		// 4
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),

		new ScriptCommand("txt", 22, "txt", 7, "A152"),
		new ScriptCommand("txt", 22, "trapped", 6, "1000|2000|1000"),

		new ScriptCommand("required", 42),

		new ScriptCommand("trapped", 41),
		new ScriptCommand("lever_red", 20, 0),
		new ScriptCommand("lever_red", 22, "trapped", 2),
		new ScriptCommand("lever_red", 22, "lever_red", 7, "A" + passThrough(65541)),
		new ScriptCommand("lever_red", 22, "lever_red", 7, "D" + passThrough(65542)),

		new ScriptCommand("devil3", 20, 0),
		new ScriptCommand("devil3", 22, "devil3", 7, "A155"),

		new ScriptCommand("goal", 20, 0),
		new ScriptCommand("goal", 22, "goal", 7, "A156"),

		new ScriptCommand("platform_yellow", 1, 0),
		new ScriptCommand("platform_yellow", 2, "waypoint_yellow"),
		new ScriptCommand("platform_yellow", 5, 1500),
		new ScriptCommand("platform_yellow", 6, 250),

		new ScriptCommand("platform_blue", 1, 0),
		new ScriptCommand("platform_blue", 2, "waypoint_blue"),
		new ScriptCommand("platform_blue", 5, 1500),
		new ScriptCommand("platform_blue", 6, 250),

		new ScriptCommand("button_yellow", 20, 1),
		new ScriptCommand("button_yellow", 22, "platform_yellow", 4),

		new ScriptCommand("button_blue", 20, 1),
		new ScriptCommand("button_blue", 22, "platform_blue", 4),

		new ScriptCommand("devil1", 30),
		new ScriptCommand("devil1", 31, "wp1"),
		new ScriptCommand("devil2", 30),
		new ScriptCommand("devil2", 31, "wp2"),
		new ScriptCommand("devil3", 30),
		new ScriptCommand("devil3", 31, "wp3"),
		},
		{
		// 5
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 4),
		new ScriptCommand("r1", 42),
		new ScriptCommand("r2", 42),
		new ScriptCommand("txt1", 20, 0),
		new ScriptCommand("txt1", 22, "txt1", 7, "A157"),
		new ScriptCommand("txt1", 22, "txt1", 7, "D158"),
		new ScriptCommand("txt1", 22, "txt1", 7, "A159"),
		new ScriptCommand("txt1", 22, "txt1", 7, "D160"),

		new ScriptCommand("txt2", 20, 0),
		new ScriptCommand("txt2", 22, "txt2", 7, "D162"),

		new ScriptCommand("platform_red", 1, 0),
		new ScriptCommand("platform_red", 2, "wp_red"),
		new ScriptCommand("platform_red", 5, 1250),
		new ScriptCommand("platform_red", 6, 250),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 4, "wp"),
		new ScriptCommand("platform", 5, 1250),
		new ScriptCommand("platform", 6, 250),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wp_devil"),

		new ScriptCommand("door1", 20, 0),
		new ScriptCommand("door1", 22, "door1", 7, "A161"),

		new ScriptCommand("lever_red", 20, 1),
		new ScriptCommand("lever_red", 22, "platform_red", 4),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "platform", 4),
		new ScriptCommand("target", 22, "wp", 6, "1500|500|500"),

		new ScriptCommand("button1", 20, 1),
		new ScriptCommand("button1", 22, "door1", 2),
		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "door2", 2),
		},
		{
		// 6
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 4),
		new ScriptCommand("r1", 42),
		new ScriptCommand("r2", 42),
		new ScriptCommand("r3", 42),
		new ScriptCommand("txt", 20, 0),

		new ScriptCommand("txt", 22, "txt", 7, "A163"),
		new ScriptCommand("txt", 22, "txt", 7, "D164"),

		new ScriptCommand("txt2", 20, 0),
		new ScriptCommand("txt2", 22, "txt2", 7, "D165"),

		new ScriptCommand("lever_yellow", 20, 1),
		new ScriptCommand("lever_yellow", 22, "door_yellow", 2),
		new ScriptCommand("lever_yellow", 22, "door_yellow", 6, "500|1000|750"),
		},
		{
		// 7
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("r1", 42),
		new ScriptCommand("r2", 42),
		new ScriptCommand("txt", 20, 0),

		new ScriptCommand("txt", 22, "txt", 7, "D166"),
		new ScriptCommand("txt", 22, "txt", 7, "A167"),
		new ScriptCommand("txt", 22, "txt", 7, "D168"),

		new ScriptCommand("platform_l", 1, 0),
		new ScriptCommand("platform_l", 4, "stop_l"),
		new ScriptCommand("platform_l", 5, 0),
		new ScriptCommand("platform_l", 6, 1000),

		new ScriptCommand("platform_r", 1, 0),
		new ScriptCommand("platform_r", 4, "stop_r"),
		new ScriptCommand("platform_r", 5, 0),
		new ScriptCommand("platform_r", 6, 1000),

		new ScriptCommand("lever_l", 20, 0),
		new ScriptCommand("lever_l", 22, "platform_l", 4),
		new ScriptCommand("lever_r", 20, 0),
		new ScriptCommand("lever_r", 22, "platform_r", 4),
		},
		{
		// 8
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A169"),
		new ScriptCommand("txt", 22, "txt", 7, "D170"),
		new ScriptCommand("txt", 22, "txt", 7, "A171"),
		new ScriptCommand("txt", 22, "txt", 7, "D172"),

		new ScriptCommand("button_blue", 20, 1),
		new ScriptCommand("button_blue", 22, "platform_blue", 5),

		new ScriptCommand("target_yellow", 20, 0),
		new ScriptCommand("target_yellow", 22, "door_yellow", 2),
		new ScriptCommand("target_yellow", 22, "door_yellow", 6, "500|500|500"),

		new ScriptCommand("lever_red", 20, 1),
		new ScriptCommand("lever_red", 22, "door_red", 2),
		new ScriptCommand("lever_red", 22, "door_red", 6, "500|500|500"),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wp1"),
		new ScriptCommand("devil", 31, "wp2"),
		new ScriptCommand("devil", 31, "wp3"),
		new ScriptCommand("devil", 31, "wp4"),
		new ScriptCommand("devil", 31, "wp5"),
		new ScriptCommand("devil", 31, "wp6"),
		new ScriptCommand("devil", 31, "wp7"),
		},
		{
		// 9
		new ScriptCommand("", 39, 1),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("required", 42),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A173"),

		new ScriptCommand("txt", 22, "platform_yellow", 6, "500|500|500"),
		new ScriptCommand("platform_yellow", 1, 0),
		new ScriptCommand("platform_yellow", 2, "waypoint"),
		new ScriptCommand("platform_yellow", 6, 200),
		new ScriptCommand("platform_yellow", 5, 1000),

		new ScriptCommand("required", 42),
		new ScriptCommand("button_yellow", 20, 1),
		new ScriptCommand("button_yellow", 22, "platform_yellow", 4, "platform_yellow"),
		new ScriptCommand("target_yellow", 20, 0),
		new ScriptCommand("target_yellow", 22, "platform_yellow", 4, "platform_yellow"),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wp1"),
		new ScriptCommand("devil", 31, "wp2"),
		new ScriptCommand("devil", 31, "wp3"),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "enemy_1"),
		new ScriptCommand("angel", 31, "enemy_2"),
		new ScriptCommand("angel", 31, "enemy_3"),
		}
	};
	/**
	 * Scripts for level indices 10 to 15, at array index level - 10. Level 15's smoke1 uses all
	 * five mover kinds in turn: conversion, a kind-2 waypoint at smoke2, a kind-3 waypoint back at
	 * its own start, then move and wait durations. Each of the last four finds the mover through
	 * findByStart on smoke1's position. In level 13, b1 and b2 are separate rules that each get
	 * actions on the same targets w1 to w6.
	 */
	private final static ScriptCommand[][] levelScriptsB = {
		{ // 10
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("required", 42),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A174"),
		new ScriptCommand("txt", 22, "txt", 7, "D175"),
		new ScriptCommand("txt", 22, "trapped", 6, "750|1500|750"),

		new ScriptCommand("button_blue", 20, 1),
		new ScriptCommand("button_blue", 22, "door_blue", 2),
		new ScriptCommand("trapped", 41),

		new ScriptCommand("lever_red", 20, 0),
		new ScriptCommand("lever_red", 22, "trapped", 2),
		new ScriptCommand("lever_red", 22, "lever_red", 7, "A176"),
		new ScriptCommand("lever_red", 22, "lever_red", 7, "D177"),
		new ScriptCommand("lever_red", 22, "lever_red", 7, "A178"),
		new ScriptCommand("lever_red", 22, "lever_red", 7, "D179"),
		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wp1"),
		new ScriptCommand("devil", 31, "wp2"),
		new ScriptCommand("devil", 31, "wp3"),
		},
		{
		// 11
		new ScriptCommand("", 39, 1),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A180"),
		new ScriptCommand("txt", 22, "txt", 7, "D" + passThrough(65543)),
		new ScriptCommand("txt", 22, "txt", 7, "A182"),
		new ScriptCommand("txt", 22, "txt", 7, "D183"),

		new ScriptCommand("platform1", 1, 0),
		new ScriptCommand("platform1", 4, "waypoint1"),
		new ScriptCommand("platform1", 4, "platform1"),
		new ScriptCommand("platform1", 5, 0),
		new ScriptCommand("platform1", 6, 500),

		new ScriptCommand("platform2", 1, 0),
		new ScriptCommand("platform2", 2, "waypoint2"),
		new ScriptCommand("platform2", 5, 1000),
		new ScriptCommand("platform2", 6, 500),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "wp1"),

		new ScriptCommand("button1", 20, 1),

		new ScriptCommand("button1", 22, "platform1", 4),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "platform2", 4),
		},
		{
		// 12
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 3),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "D184"),
		new ScriptCommand("txt", 22, "txt", 7, "A185"),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wpd1"),
		new ScriptCommand("devil", 31, "wpd2"),
		new ScriptCommand("devil", 31, "wpd3"),

		new ScriptCommand("r1", 42),
		new ScriptCommand("r2", 42),
		new ScriptCommand("r3", 42),
		new ScriptCommand("r4", 42),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "wpa1"),
		new ScriptCommand("angel", 31, "wpa2"),
		new ScriptCommand("angel", 31, "wpa3"),

		new ScriptCommand("button1", 20, 1),
		new ScriptCommand("button1", 22, "door1", 2),
		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "door2", 2),

		new ScriptCommand("target3", 20, 0),
		new ScriptCommand("target3", 22, "door3", 2),

		new ScriptCommand("button4", 20, 1),
		new ScriptCommand("button4", 22, "door4", 2),
		new ScriptCommand("button5", 20, 1),
		new ScriptCommand("button5", 22, "door5", 2),

		new ScriptCommand("lever6", 20, 1),
		new ScriptCommand("lever6", 22, "door6", 2),
		new ScriptCommand("lever7", 20, 1),
		new ScriptCommand("lever7", 22, "door7", 2),
		},
		{
		// 13
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A186"),
		new ScriptCommand("txt", 22, "txt", 7, "D187"),

		new ScriptCommand("platform_red", 1, 0),
		new ScriptCommand("platform_red", 4, "red"),
		new ScriptCommand("lever_red", 20, 0),
		new ScriptCommand("lever_red", 22, "platform_red", 4),
		new ScriptCommand("lever_red", 22, "red", 6, "500|1200|300"),
		new ScriptCommand("platform_red", 6, 300),
		new ScriptCommand("platform_red", 5, 0),

		new ScriptCommand("platform_yellow", 1, 0),
		new ScriptCommand("platform_yellow", 2, "waypoint_yellow"),
		new ScriptCommand("platform_yellow", 6, 240),
		new ScriptCommand("platform_yellow", 5, 400),

		new ScriptCommand("b1", 20, 1),
		new ScriptCommand("b1", 22, "w1", 5),
		new ScriptCommand("b1", 22, "w2", 5),
		new ScriptCommand("b1", 22, "w3", 5),
		new ScriptCommand("b1", 22, "w4", 5),
		new ScriptCommand("b1", 22, "w5", 5),
		new ScriptCommand("b1", 22, "w6", 5),

		new ScriptCommand("b2", 20, 1),
		new ScriptCommand("b2", 22, "w1", 5),
		new ScriptCommand("b2", 22, "w2", 5),
		new ScriptCommand("b2", 22, "w3", 5),
		new ScriptCommand("b2", 22, "w4", 5),
		new ScriptCommand("b2", 22, "w5", 5),
		new ScriptCommand("b2", 22, "w6", 5),

		new ScriptCommand("lever_yellow", 20, 1),
		new ScriptCommand("lever_yellow", 22, "platform_yellow", 4),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "wpd"),
		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "angel1"),
		new ScriptCommand("angel", 31, "angel2"),
		new ScriptCommand("angel", 31, "angel3"),
		},
		{
		// 14
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "D188"),
		new ScriptCommand("txt", 22, "txt", 7, "A" + echo(189)),

		new ScriptCommand("devil", 30),
		new ScriptCommand("devil", 31, "devil1"),
		new ScriptCommand("devil", 31, "devil2"),
		new ScriptCommand("devil", 31, "devil3"),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "angel1"),
		new ScriptCommand("angel", 31, "angel2"),
		new ScriptCommand("angel", 31, "angel3"),

		new ScriptCommand("button1", 20, 1),
		new ScriptCommand("button1", 22, "platform", 5),
		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "platform", 5),

		new ScriptCommand("target_yellow", 20, 1),
		new ScriptCommand("target_yellow", 22, "door_yellow", 2),
		new ScriptCommand("target_blue", 20, 1),
		new ScriptCommand("target_blue", 22, "door_blue", 2),
		},
		{
		// 15
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A" + echo(190)),
		new ScriptCommand("txt", 22, "txt", 7, "D" + echo(191)),

		new ScriptCommand("txt", 22, "farm", 6, "750|1500|750"),
		new ScriptCommand("platform2", 1, 0),
		new ScriptCommand("platform2", 4, "wp2"),
		new ScriptCommand("platform2", 6, 250),
		new ScriptCommand("platform2", 5, 0),

		new ScriptCommand("platform1", 1, 0),
		new ScriptCommand("platform1", 2, "wp1"),
		new ScriptCommand("platform1", 6, 250),
		new ScriptCommand("platform1", 5, 750),

		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "platform2", 4),
		new ScriptCommand("button1", 20, 1),
		new ScriptCommand("button1", 22, "platform1", 4),

		new ScriptCommand("lever", 20, 1),
		new ScriptCommand("lever", 22, "door", 2),

		new ScriptCommand("smoke1", 1, 1),
		new ScriptCommand("smoke1", 2, "smoke2"),
		new ScriptCommand("smoke1", 3, "smoke1"),
		new ScriptCommand("smoke1", 6, 1500),
		new ScriptCommand("smoke1", 5, 0),

		new ScriptCommand("lever2", 20, 1),
		new ScriptCommand("lever2", 22, "wall1", 5),

		new ScriptCommand("lever2", 22, "wall2", 5),
		},
	};
	/**
	 * Scripts for level indices 16 to 25, at array index level - 16, so level 20 is entry 4. Its
	 * ("balance1", 10, "balance2", 2) entry builds a Slider between those two positions. In level
	 * 23, all four kind-1 conversions for p1 to p4 come before any of their durations and kind-4
	 * targets, so findByStart can find each mover. Level 25 is the only table here with kind 43
	 * and with kind-21 entries.
	 */
	private final static ScriptCommand[][] levelScriptsC = {
		{ // 16
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 2),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "D192"),
		new ScriptCommand("txt", 22, "txt", 7, "A193"),
		new ScriptCommand("txt", 22, "txt", 7, "D" + passThrough(65544)),
		new ScriptCommand("txt", 22, "txt", 7, "A195"),

		new ScriptCommand("button", 20, 1),
		new ScriptCommand("button", 22, "door", 2),

		new ScriptCommand("txt", 41),
		},
		{ // 17
		new ScriptCommand("", 39, 1),
		new ScriptCommand("", 40, 2),

		new ScriptCommand("r1", 42),
		new ScriptCommand("r2", 42),

		new ScriptCommand("txt1", 20, 0),
		new ScriptCommand("txt1", 22, "txt1", 7, "A197"),
		new ScriptCommand("txt1", 22, "txt1", 6, "750|500|750"),

		new ScriptCommand("txt2", 20, 0),
		new ScriptCommand("txt2", 22, "txt2", 7, "D198"),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 4, "wp"),
		new ScriptCommand("platform", 6, 250),
		new ScriptCommand("platform", 5, 0),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "platform", 4),

		new ScriptCommand("lever1", 20, 1),
		new ScriptCommand("lever1", 22, "door1", 2),

		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "door2", 2),

		new ScriptCommand("button3", 20, 1),
		new ScriptCommand("button3", 22, "door3", 2),
		new ScriptCommand("button4", 20, 1),
		new ScriptCommand("button4", 22, "door4", 2),
		},
		{
		// 18
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 3),

		new ScriptCommand("txt1", 20, 0),
		new ScriptCommand("txt1", 22, "txt1", 7, "A199"),
		new ScriptCommand("txt1", 22, "txt1", 7, "D200"),
		new ScriptCommand("txt1", 22, "txt1", 7, "A201"),
		new ScriptCommand("txt1", 22, "txt1", 7, "D202"),
		new ScriptCommand("txt2", 20, 0),
		new ScriptCommand("txt2", 22, "txt2", 7, "D203"),
		new ScriptCommand("txt2", 22, "txt2", 7, "A204"),
		new ScriptCommand("txt2", 22, "txt2", 7, "D205"),
		new ScriptCommand("txt3", 20, 0),
		new ScriptCommand("txt3", 22, "txt3", 7, "D206"),

		new ScriptCommand("lever", 20, 1),
		new ScriptCommand("lever", 22, "spikes1", 2),
		new ScriptCommand("lever", 22, "spikes2", 2),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 2, "waypoint"),
		new ScriptCommand("platform", 6, 400),
		new ScriptCommand("platform", 5, 750),

		new ScriptCommand("button", 20, 1),
		new ScriptCommand("button", 22, "platform", 4),

		new ScriptCommand("target", 20, 1),
		new ScriptCommand("target", 22, "wall1", 5),
		new ScriptCommand("target", 22, "wall2", 5),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "wpa1"),
		new ScriptCommand("angel", 31, "wpa2"),
		new ScriptCommand("angel", 31, "wpa3"),
		},
		{
		// 19
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 3),

		new ScriptCommand("required", 42),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A207"),
		new ScriptCommand("txt", 22, "txt", 7, "D208"),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 4, "waypoint"),
		new ScriptCommand("platform", 6, 400),
		new ScriptCommand("platform", 5, 0),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "platform", 4),
		new ScriptCommand("target", 22, "platform", 6, "700|800|500"),

		new ScriptCommand("p1", 1, 0),
		new ScriptCommand("p1", 4, "w1"),
		new ScriptCommand("p1", 6, 400),
		new ScriptCommand("p1", 5, 0),

		new ScriptCommand("p2", 1, 0),
		new ScriptCommand("p2", 4, "w2"),
		new ScriptCommand("p2", 6, 400),
		new ScriptCommand("p2", 5, 0),

		new ScriptCommand("b1", 20, 0),
		new ScriptCommand("b1", 22, "p1", 4),
		new ScriptCommand("b2", 20, 0),
		new ScriptCommand("b2", 22, "p2", 4),
		},
		{
		// 20
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 2),
		new ScriptCommand("required", 42),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 4, "waypoint"),
		new ScriptCommand("platform", 6, 400),
		new ScriptCommand("platform", 5, 0),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "platform", 4),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A209"),
		new ScriptCommand("txt", 22, "balance2", 6, "750|500|750"),

		new ScriptCommand("balance1", 10, "balance2", 2),
		},
		{
		// 21
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 2),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A210"),
		new ScriptCommand("txt", 22, "txt", 7, "D211"),

		new ScriptCommand("lever1", 20, 1),
		new ScriptCommand("lever1", 22, "wall1", 5),
		new ScriptCommand("lever1", 22, "wall2", 5),
		new ScriptCommand("lever1", 22, "wall3", 5),

		new ScriptCommand("lever2", 20, 1),
		new ScriptCommand("lever2", 22, "wall1", 5),
		new ScriptCommand("lever2", 22, "wall2", 5),
		new ScriptCommand("lever2", 22, "wall3", 5),

		new ScriptCommand("target3", 20, 1),
		new ScriptCommand("target3", 22, "wall4", 5),
		new ScriptCommand("target3", 22, "wall5", 5),
		new ScriptCommand("target3", 22, "wall6", 5),

		new ScriptCommand("lever4", 20, 1),
		new ScriptCommand("lever4", 22, "wall4", 5),
		new ScriptCommand("lever4", 22, "wall5", 5),
		new ScriptCommand("lever4", 22, "wall6", 5),

		new ScriptCommand("button5", 20, 1),
		new ScriptCommand("button5", 22, "wall7", 5),
		new ScriptCommand("button5", 22, "wall8", 5),
		new ScriptCommand("button5", 22, "wall9", 5),

		new ScriptCommand("lever6", 20, 1),
		new ScriptCommand("lever6", 22, "wall7", 5),
		new ScriptCommand("lever6", 22, "wall8", 5),
		new ScriptCommand("lever6", 22, "wall9", 5),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "wp1"),
		new ScriptCommand("angel", 31, "wp2"),
		new ScriptCommand("angel", 31, "wp3"),
		},
		{
		// 22
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A212"),
		new ScriptCommand("txt", 22, "txt", 7, "D213"),

		new ScriptCommand("platform_red", 1, 0),
		new ScriptCommand("platform_red", 2, "waypoint_red"),
		new ScriptCommand("platform_red", 6, 250),
		new ScriptCommand("platform_red", 5, 500),

		new ScriptCommand("platform_blue", 1, 0),
		new ScriptCommand("platform_blue", 2, "waypoint_blue"),

		new ScriptCommand("platform_blue", 6, 250),
		new ScriptCommand("platform_blue", 5, 500),

		new ScriptCommand("target_red", 20, 1),
		new ScriptCommand("target_red", 22, "platform_red", 4),
		new ScriptCommand("target_red", 22, "platform_red", 6, "700|500|500"),

		new ScriptCommand("target_blue", 20, 1),
		new ScriptCommand("target_blue", 22, "platform_blue", 4),

		new ScriptCommand("bb_1", 10, "bb_2", 1),
		new ScriptCommand("bb_3", 10, "bb_4", 1),

		new ScriptCommand("devil2", 30),
		new ScriptCommand("devil2", 31, "devil2_wp"),

		new ScriptCommand("angel", 30),
		new ScriptCommand("angel", 31, "wpa1"),
		new ScriptCommand("angel", 31, "wpa2"),
		new ScriptCommand("angel", 31, "wpa3"),
		},

		{
		// 23
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("required", 42),
		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A214"),
		new ScriptCommand("txt", 22, "txt", 7, "D215"),

		new ScriptCommand("platform1", 1, 0),
		new ScriptCommand("platform2", 1, 0),
		new ScriptCommand("platform1", 6, 250),
		new ScriptCommand("platform1", 5, 750),
		new ScriptCommand("platform2", 6, 250),
		new ScriptCommand("platform2", 5, 750),

		new ScriptCommand("platform1", 2, "wp1"),

		new ScriptCommand("platform2", 4, "wp3"),
		new ScriptCommand("platform2", 4, "platform2"),

		new ScriptCommand("target1", 20, 0),
		new ScriptCommand("target1", 22, "platform2", 4),
		new ScriptCommand("target2", 20, 0),
		new ScriptCommand("target2", 22, "platform2", 4),

		new ScriptCommand("button_blue", 20, 1),
		new ScriptCommand("button_blue", 22, "door", 2),

		new ScriptCommand("button_yellow", 20, 1),
		new ScriptCommand("button_yellow", 22, "platform1", 4),
		new ScriptCommand("button_yellow", 22, "wp1", 6, "700|900|600"),

		new ScriptCommand("p1", 1, 0),
		new ScriptCommand("p2", 1, 0),
		new ScriptCommand("p3", 1, 0),
		new ScriptCommand("p4", 1, 0),

		new ScriptCommand("p1", 6, 250),
		new ScriptCommand("p1", 5, 0),
		new ScriptCommand("p2", 6, 250),
		new ScriptCommand("p2", 5, 0),
		new ScriptCommand("p3", 6, 250),
		new ScriptCommand("p3", 5, 0),
		new ScriptCommand("p4", 6, 250),
		new ScriptCommand("p4", 5, 0),

		new ScriptCommand("p1", 4, "p2"),
		new ScriptCommand("p1", 4, "p3"),
		new ScriptCommand("p1", 4, "p4"),
		new ScriptCommand("p1", 4, "p1"),

		new ScriptCommand("p2", 4, "p3"),
		new ScriptCommand("p2", 4, "p4"),
		new ScriptCommand("p2", 4, "p1"),
		new ScriptCommand("p2", 4, "p2"),

		new ScriptCommand("p3", 4, "p4"),
		new ScriptCommand("p3", 4, "p1"),
		new ScriptCommand("p3", 4, "p2"),
		new ScriptCommand("p3", 4, "p3"),

		new ScriptCommand("p4", 4, "p1"),
		new ScriptCommand("p4", 4, "p2"),
		new ScriptCommand("p4", 4, "p3"),
		new ScriptCommand("p4", 4, "p4"),

		new ScriptCommand("l1", 20, 1),
		new ScriptCommand("l1", 22, "p1", 4),
		new ScriptCommand("l1", 22, "p2", 4),
		new ScriptCommand("l1", 22, "p3", 4),
		new ScriptCommand("l1", 22, "p4", 4),
		},
		{
		// 24
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 2),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "A216"),
		new ScriptCommand("txt", 22, "txt", 7, "D217"),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 2, "waypoint"),
		new ScriptCommand("platform", 6, 400),
		new ScriptCommand("platform", 5, 600),

		new ScriptCommand("button3", 20, 1),
		new ScriptCommand("button3", 22, "platform", 4),

		new ScriptCommand("button1", 20, 1),
		new ScriptCommand("button1", 22, "wall1", 5),
		new ScriptCommand("button1", 22, "wall2", 5),

		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "wall1", 5),
		new ScriptCommand("button2", 22, "wall2", 5),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "s1", 2),
		new ScriptCommand("target", 22, "s2", 2),
		new ScriptCommand("target", 22, "s3", 2),
		new ScriptCommand("target", 22, "s4", 2),
		new ScriptCommand("target", 22, "s5", 2),
		new ScriptCommand("target", 22, "s3", 6, "250|1000|400"),

		new ScriptCommand("e1", 30),
		new ScriptCommand("e1", 31, "e1w1"),
		new ScriptCommand("e1", 31, "e1w2"),
		new ScriptCommand("e1", 31, "e1w3"),

		new ScriptCommand("e2", 30),
		new ScriptCommand("e2", 31, "e2w1"),
		new ScriptCommand("e2", 31, "e2w2"),
		new ScriptCommand("e2", 31, "e2w3"),

		new ScriptCommand("e3", 30),
		new ScriptCommand("e3", 31, "e3w1"),
		new ScriptCommand("e3", 31, "e3w2"),
		new ScriptCommand("e3", 31, "e3w3"),
		},
		{
		// 25
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 2),
		new ScriptCommand("", 43, 2),
		new ScriptCommand("angel", 41),
		new ScriptCommand("devil", 41),
		new ScriptCommand("required", 42),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "angel", 2),
		new ScriptCommand("txt", 22, "devil", 2),

		new ScriptCommand("txt", 22, "txt", 7, "A218"),
		new ScriptCommand("txt", 22, "txt", 7, "D219"),
		new ScriptCommand("txt", 22, "txt", 7, "A220"),
		new ScriptCommand("txt", 22, "txt", 7, "D221"),

		new ScriptCommand("txt", 22, "txt", 7, "A222"),
		new ScriptCommand("txt", 22, "txt", 7, "D223"),
		new ScriptCommand("txt", 22, "txt", 7, "A224"),
		new ScriptCommand("txt", 22, "txt", 7, "D225"),

		new ScriptCommand("txt", 22, "txt", 7, "A226"),
		new ScriptCommand("txt", 22, "txt", 7, "D227"),
		new ScriptCommand("txt", 22, "mage", 6, "700|3000|700"),
		new ScriptCommand("txt", 22, "txt", 10, "700"),

		new ScriptCommand("txt", 22, "mage", 8),
		new ScriptCommand("cage1", 41),
		new ScriptCommand("cage2", 41),
		new ScriptCommand("cage3", 41),
		new ScriptCommand("txt", 41),

		new ScriptCommand("sc1", 20, 0),
		new ScriptCommand("sc1", 22, "cage2", 2),
		new ScriptCommand("sc2", 20, 0),
		new ScriptCommand("sc2", 22, "cage1", 2),
		new ScriptCommand("sc3", 20, 0),
		new ScriptCommand("sc3", 22, "cage3", 2),

		new ScriptCommand("py", 1, 0),
		new ScriptCommand("py", 4, "wpy"),

		new ScriptCommand("py", 6, 400),
		new ScriptCommand("py", 5, 0),

		new ScriptCommand("ly", 20, 0),
		new ScriptCommand("ly", 22, "py", 4),
		new ScriptCommand("ly", 22, "wpy", 6, "600|800|600"),

		new ScriptCommand("platform", 1, 0),
		new ScriptCommand("platform", 4, "waypoint"),
		new ScriptCommand("platform", 6, 400),
		new ScriptCommand("platform", 5, 0),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "platform", 4),
		new ScriptCommand("target", 22, "waypoint", 6, "2000|500|700"),

		new ScriptCommand("button1", 20, 1),
		new ScriptCommand("button1", 22, "door", 2),
		new ScriptCommand("button1", 22, "door", 6, "250|600|400"),
		new ScriptCommand("lever1", 20, 1),
		new ScriptCommand("lever1", 22, "wall1", 5),
		new ScriptCommand("lever1", 22, "wall2", 5),
		new ScriptCommand("lever1", 22, "wall1", 6, "250|600|400"),
		new ScriptCommand("lever2", 20, 1),
		new ScriptCommand("lever2", 22, "wall3", 5),
		new ScriptCommand("lever2", 22, "wall4", 5),
		new ScriptCommand("lever2", 22, "wall3", 6, "250|600|400"),
		new ScriptCommand("button2", 20, 1),
		new ScriptCommand("button2", 22, "wall5", 5),
		new ScriptCommand("button2", 22, "wall6", 5),
		new ScriptCommand("button2", 22, "wall5", 6, "250|600|400"),
		new ScriptCommand("button3", 20, 1),
		new ScriptCommand("button3", 22, "wall5", 5),
		new ScriptCommand("button3", 22, "wall6", 5),
		new ScriptCommand("button3", 22, "wall5", 6, "250|600|400"),
		new ScriptCommand("button5", 20, 1),
		new ScriptCommand("button5", 22, "angel", 2),
		new ScriptCommand("button6", 20, 1),
		new ScriptCommand("button6", 22, "devil", 2),

		new ScriptCommand("mage", 20, 0),
		new ScriptCommand("mage", 21, "button5", 5),
		new ScriptCommand("mage", 21, "button6", 5),
		new ScriptCommand("mage", 22, "mage", 6, "700|2000|700"),
		new ScriptCommand("mage", 22, "mage", 10, "700"),
		new ScriptCommand("mage", 22, "mage", 7, "D230"),
		new ScriptCommand("mage", 22, "mage", 7, "A231"),
		new ScriptCommand("mage", 22, "mage", 7, "D232"),
		new ScriptCommand("mage", 22, "mage", 7, "A233"),
		new ScriptCommand("mage", 22, "mage", 7, "D234"),
		new ScriptCommand("mage", 22, "mage", 7, "A235"),
		new ScriptCommand("mage", 22, "mage", 7, "D236"),
		new ScriptCommand("mage", 22, "mage", 7, "A237"),
		new ScriptCommand("mage", 22, "mage", 9),
		},
	};
	/**
	 * Scripts for level indices 26 to 30, at array index level - 26. Level 26's txt, b1 and b2
	 * rules send kind-22 actions to the positions s1 to s12: b1 covers s1 to s6, b2 covers s7 to
	 * s12, and txt covers all twelve. Each target is looked up separately, and an unknown one
	 * reaches addAction as null. Level 30 repeats level 15's smoke1 mover sequence.
	 */
	private final static ScriptCommand[][] levelScriptsD = {
		{ // 26
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 1),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "s1", 2),
		new ScriptCommand("txt", 22, "s2", 2),
		new ScriptCommand("txt", 22, "s3", 2),
		new ScriptCommand("txt", 22, "s4", 2),
		new ScriptCommand("txt", 22, "s5", 2),
		new ScriptCommand("txt", 22, "s6", 2),
		new ScriptCommand("txt", 22, "s7", 2),
		new ScriptCommand("txt", 22, "s8", 2),
		new ScriptCommand("txt", 22, "s9", 2),
		new ScriptCommand("txt", 22, "s10", 2),
		new ScriptCommand("txt", 22, "s11", 2),
		new ScriptCommand("txt", 22, "s12", 2),
		new ScriptCommand("txt", 22, "txt", 7, "238"),
		new ScriptCommand("b1", 20, 1),
		new ScriptCommand("b1", 22, "s1", 2),
		new ScriptCommand("b1", 22, "s2", 2),
		new ScriptCommand("b1", 22, "s3", 2),
		new ScriptCommand("b1", 22, "s4", 2),
		new ScriptCommand("b1", 22, "s5", 2),
		new ScriptCommand("b1", 22, "s6", 2),
		new ScriptCommand("b2", 20, 1),
		new ScriptCommand("b2", 22, "s7", 2),
		new ScriptCommand("b2", 22, "s8", 2),
		new ScriptCommand("b2", 22, "s9", 2),
		new ScriptCommand("b2", 22, "s10", 2),
		new ScriptCommand("b2", 22, "s11", 2),
		new ScriptCommand("b2", 22, "s12", 2),
		new ScriptCommand("button_red", 20, 1),
		new ScriptCommand("button_red", 22, "door_red", 2),
		new ScriptCommand("button_red", 22, "door_red", 6, "500|500|500"),
		},
		{
		// 27
		new ScriptCommand("", 39, 1),
		new ScriptCommand("", 40, 4),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "238"),
		new ScriptCommand("t1", 20, 0),
		new ScriptCommand("t1", 22, "p1", 5),
		new ScriptCommand("t1", 22, "p1", 6, "600|700|800"),

		new ScriptCommand("t2", 20, 0),
		new ScriptCommand("t2", 22, "p2", 5),
		new ScriptCommand("t2", 22, "p2", 6, "600|700|800"),

		new ScriptCommand("t3", 20, 0),
		new ScriptCommand("t3", 22, "p3", 5),
		new ScriptCommand("t3", 22, "p3", 6, "600|700|800"),
		},
		{
		// 28
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 3),

		new ScriptCommand("required", 42),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "238"),
		new ScriptCommand("b1", 20, 1),
		new ScriptCommand("b1", 22, "d1", 2),
		new ScriptCommand("b1", 22, "d1", 6, "600|700|800"),

		new ScriptCommand("b2", 20, 1),
		new ScriptCommand("b2", 22, "d2", 2),
		new ScriptCommand("b2", 22, "d2", 6, "600|700|800"),

		new ScriptCommand("b3", 20, 1),
		new ScriptCommand("b3", 22, "d3", 2),
		new ScriptCommand("b3", 22, "d3", 6, "600|700|800"),
		},
		{
		// 29
		new ScriptCommand("", 39, 2),
		new ScriptCommand("", 40, 2),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "spikes", 2),
		new ScriptCommand("txt", 22, "txt", 7, "238"),
		new ScriptCommand("lever", 20, 1),
		new ScriptCommand("lever", 22, "spikes", 2),
		new ScriptCommand("button", 20, 1),
		new ScriptCommand("button", 22, "door", 2),
		new ScriptCommand("button", 22, "door", 6, "500|500|500"),
		},
		{
		// 30
		new ScriptCommand("", 39, 0),
		new ScriptCommand("", 40, 4),

		new ScriptCommand("txt", 20, 0),
		new ScriptCommand("txt", 22, "txt", 7, "238"),
		new ScriptCommand("smoke1", 1, 1),
		new ScriptCommand("smoke1", 2, "smoke2"),
		new ScriptCommand("smoke1", 3, "smoke1"),
		new ScriptCommand("smoke1", 6, 1500),
		new ScriptCommand("smoke1", 5, 0),

		new ScriptCommand("lever", 20, 1),
		new ScriptCommand("lever", 22, "door_yellow", 2),
		new ScriptCommand("lever", 22, "door_yellow", 6, "500|500|500"),

		new ScriptCommand("button", 20, 1),
		new ScriptCommand("button", 22, "door_blue", 2),
		new ScriptCommand("button", 22, "door_blue", 6, "500|500|500"),

		new ScriptCommand("target", 20, 0),
		new ScriptCommand("target", 22, "door_red", 2),
		new ScriptCommand("target", 22, "door_red", 6, "500|800|600"),
		},

		};

}
