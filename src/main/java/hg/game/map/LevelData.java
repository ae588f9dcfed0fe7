/*
 * Holds the object descriptions for levels 0 to 30 and applies the one chosen by GameData.level to
 * the loaded map. loadLevelObjects picks a table, walks its MapObjectInformation entries in array
 * order, and resolves each entry's name to a Position through the caller's Hashtable, along with
 * the target name for some types. The entry type selects the action: platforms, balance blocks,
 * triggers and cages are queued on GameData.map with addPending, and later entries configure the
 * platforms, triggers and enemies found at those positions. The remaining types set
 * GameData.camera or GameData.mode or activate a push item, while levelFileName maps a level
 * number to a file name and shares no state with the loader.
 */
package hg.game.map;

import hg.game.GameData;
import hg.game.objects.BalanceBlocks;
import hg.game.objects.Cage;
import hg.game.objects.DeathPig;
import hg.game.objects.Enemy;
import hg.game.objects.HungerPig;
import hg.game.objects.Lever;
import hg.game.objects.MapObject;
import hg.game.objects.MapObjectInformation;
import hg.game.objects.Movable;
import hg.game.objects.MovingFigure;
import hg.game.objects.PestiPig;
import hg.game.objects.Placeable;
import hg.game.objects.Platform;
import hg.game.objects.PushItem;
import hg.game.objects.Target;
import hg.game.objects.WarPig;
import hg.game.objects.WeightButton;
import hg.game.triggers.Trigger;
import hg.game.view.CharacterCamera;
import hg.game.view.FreeCameraImpr;

import java.util.Hashtable;

/**
 * In every table entry, type picks the branch of loadLevelObjects and name is looked up in the
 * caller's Hashtable for the entry's own position. target names a second position or, for type 21,
 * is passed on as text; value is an int code, flag or delay; and parameter is text passed
 * unchanged to Trigger.addEffect. Each table opens with a type 39 entry and then a type 40 entry,
 * both under the empty name except level 0's type 40 entry named start. The tables are private,
 * loadLevelObjects is their only reader, and nothing writes into them after initialization.
 */
public class LevelData {
	/**
	 * Holds 31 values, the same count as the level numbers 0 to 30 that loadLevelObjects maps to
	 * tables. Unlike the tables below it is public and not final, so code elsewhere can read,
	 * change or replace it.
	 */
	public static short[] tileCodes = new short[]{0x20, 0x5a, 0x5a, 0x5a, 0x05, 0x05, 0x05, 0x05, 0x05, 0x05, 0x06, 0x06, 0x06, 0x06, 0x06, 0x06, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x07, 0x20, 0x05, 0x05, 0x05, 0x05, 0x05};

	/**
	 * Builds the name from the number alone, with no lookup or file access: -1 gives mytest.apm, 0
	 * to 9 get a leading zero and 10 or more are written in full. Any other negative number takes
	 * the zero-padded branch, so -5 gives lvl_0-5.apm.
	 */
	public static String levelFileName(int i) {

		// Checked first, so -1 never reaches the padding branch below.
		if (i == -1) {
			return "mytest.apm";
		}

		// Two or more digits need no padding: 12 gives lvl_12.apm and 100 gives lvl_100.apm.
		if (i >= 10) {
			return "lvl_" + i + ".apm";
		} else {
			// Pads one digit to two, so 7 gives lvl_07.apm. The zero is part of the fixed prefix
			// rather than the result of formatting the number, which is why a negative input keeps
			// the zero in front of its minus sign.
			return "lvl_0" + i + ".apm";
		}

	}

	// level 0
	private static final MapObjectInformation[] singleLevelObjects = {
			new MapObjectInformation("", 39, 2),
			new MapObjectInformation("start", 40),
			new MapObjectInformation("", 43, 1),
			new MapObjectInformation("mage", 20, 0),
			new MapObjectInformation("mage", 21, "mage", 1),
			new MapObjectInformation("mage", 22, "start", 6, "300|-1|-1"),
			new MapObjectInformation("mage", 22, "mage", 10, "300"),
			new MapObjectInformation("mage", 22, "mage", 7, "127"),
			new MapObjectInformation("mage", 22, "t5", 6, "1000|-1|-1"),
			new MapObjectInformation("mage", 22, "mage", 10, "1000"),
			new MapObjectInformation("mage", 22, "mage", 7, "128"),
			new MapObjectInformation("mage", 22, "mage", 10, "2500"),
			new MapObjectInformation("mage", 22, "mage", 7, "129"),
			new MapObjectInformation("mage", 22, "mage", 10, "500"),
			new MapObjectInformation("mage", 22, "t4", 11, "lava"),
			new MapObjectInformation("mage", 22, "t6", 11, "lava"),
			new MapObjectInformation("mage", 22, "mage", 10, "500"),
			new MapObjectInformation("mage", 22, "t2", 11, "lava"),
			new MapObjectInformation("mage", 22, "mage", 10, "500"),
			new MapObjectInformation("mage", 22, "t1", 11, "lava"),
			new MapObjectInformation("mage", 22, "t3", 11, "lava"),
			new MapObjectInformation("mage", 22, "mage", 10, "500"),
			new MapObjectInformation("mage", 22, "t2", 11, "lava"),
			new MapObjectInformation("mage", 22, "mage", 10, "500"),
			new MapObjectInformation("mage", 22, "t1", 11, "lava"),
			new MapObjectInformation("mage", 22, "t5", 11, "lava"),
			new MapObjectInformation("mage", 22, "t3", 11, "lava"),
			new MapObjectInformation("mage", 22, "mage", 10, "1000"),
			new MapObjectInformation("mage", 22, "mage", 7, "130"),
			new MapObjectInformation("mage", 22, "mage", 9),
			new MapObjectInformation("l1", 1, 1),
			new MapObjectInformation("l2", 1, 1),
			new MapObjectInformation("l3", 1, 1),
			new MapObjectInformation("l4", 1, 1),
			new MapObjectInformation("l5", 1, 1),
			new MapObjectInformation("l6", 1, 1),
			new MapObjectInformation("l7", 1, 1),
			new MapObjectInformation("l8", 1, 1),
			new MapObjectInformation("l9", 1, 1),
			new MapObjectInformation("l1", 4, "t1"),
			new MapObjectInformation("l2", 4, "t2"),
			new MapObjectInformation("l3", 4, "t3"),
			new MapObjectInformation("l4", 4, "t4"),
			new MapObjectInformation("l5", 4, "t5"),
			new MapObjectInformation("l6", 4, "t6"),
			new MapObjectInformation("l7", 4, "t7"),
			new MapObjectInformation("l8", 4, "t8"),
			new MapObjectInformation("l9", 4, "t9"),
			new MapObjectInformation("l1", 6, 1000),
			new MapObjectInformation("l2", 6, 1000),
			new MapObjectInformation("l3", 6, 1000),
			new MapObjectInformation("l4", 6, 1000),
			new MapObjectInformation("l5", 6, 1000),
			new MapObjectInformation("l6", 6, 1000),
			new MapObjectInformation("l7", 6, 1000),
			new MapObjectInformation("l8", 6, 1000),
			new MapObjectInformation("l9", 6, 1000)};

	// levels 1 to 9
	private static final MapObjectInformation[][] groupedLevelObjectsA = {
			// level 1
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("lever_red", 20, 1),
					new MapObjectInformation("lever_red", 22, "door_red", 2),
					new MapObjectInformation("button_blue", 20, 1),
					new MapObjectInformation("button_blue", 22, "door_blue", 2),
					new MapObjectInformation("txt0", 20, 0),
					new MapObjectInformation("txt1", 20, 0),
					new MapObjectInformation("txt2", 20, 0),
					new MapObjectInformation("txt3", 20, 0),
					new MapObjectInformation("txt0", 22, "txt0", 7, "A131"),
					new MapObjectInformation("txt0", 22, "txt0", 7, "D132"),
					new MapObjectInformation("txt0", 22, "txt0", 7, "A133"),
					new MapObjectInformation("txt0", 22, "txt0", 7, "D134"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A135"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "D136"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A137"),
					new MapObjectInformation("txt2", 22, "txt2", 7, "A138"),
					new MapObjectInformation("txt2", 22, "txt2", 7, "D139"),
					new MapObjectInformation("txt2", 22, "txt2", 7, "A" + textId(140)),
					new MapObjectInformation("txt3", 22, "txt3", 7, "D141"),
					new MapObjectInformation("txt3", 22, "txt3", 7, "A142"),
					new MapObjectInformation("txt3", 22, "txt3", 7, "D143")},
			// level 2
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt1", 20, 0),
					new MapObjectInformation("txt2", 20, 0),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A144"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "D" + textIndex(145)),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A" + textIndex(146)),
					new MapObjectInformation("txt2", 22, "txt2", 7, "A147"),
					new MapObjectInformation("button_blue", 20, 1),
					new MapObjectInformation("button_blue", 22, "door_blue", 2),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 4, "waypoint"),
					new MapObjectInformation("platform", 4, "platform"),
					new MapObjectInformation("platform", 5, 0),
					new MapObjectInformation("platform", 6, 500),
					new MapObjectInformation("lever_red", 20, 1),
					new MapObjectInformation("lever_red", 22, "platform", 4),
					new MapObjectInformation("lever_red", 22, "waypoint", 6, "300|500|300")},
			// level 3
			{
					new MapObjectInformation("", 39, 1),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("r1", 42),
					new MapObjectInformation("r2", 42),
					new MapObjectInformation("r3", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A148"),
					new MapObjectInformation("txt", 22, "txt", 7, "D149"),
					new MapObjectInformation("txt", 22, "txt", 7, "A150"),
					new MapObjectInformation("txt", 22, "txt", 7, "D151"),
					new MapObjectInformation("txt", 22, "camera", 6, "1500|2000|1500"),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 2, "waypoint"),
					new MapObjectInformation("platform", 5, 1200),
					new MapObjectInformation("platform", 6, 400),
					new MapObjectInformation("lever", 20, 1),
					new MapObjectInformation("lever", 22, "platform", 4),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wp1"),
					new MapObjectInformation("devil", 31, "wp2"),
					new MapObjectInformation("devil", 31, "wp3")},
			// level 4
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A152"),
					new MapObjectInformation("txt", 22, "trapped", 6, "1000|2000|1000"),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("trapped", 41),
					new MapObjectInformation("lever_red", 20, 0),
					new MapObjectInformation("lever_red", 22, "trapped", 2),
					new MapObjectInformation("lever_red", 22, "lever_red", 7, "A" + textId(153)),
					new MapObjectInformation("lever_red", 22, "lever_red", 7, "D" + textId(154)),
					new MapObjectInformation("devil3", 20, 0),
					new MapObjectInformation("devil3", 22, "devil3", 7, "A155"),
					new MapObjectInformation("goal", 20, 0),
					new MapObjectInformation("goal", 22, "goal", 7, "A156"),
					new MapObjectInformation("platform_yellow", 1, 0),
					new MapObjectInformation("platform_yellow", 2, "waypoint_yellow"),
					new MapObjectInformation("platform_yellow", 5, 1500),
					new MapObjectInformation("platform_yellow", 6, 250),
					new MapObjectInformation("platform_blue", 1, 0),
					new MapObjectInformation("platform_blue", 2, "waypoint_blue"),
					new MapObjectInformation("platform_blue", 5, 1500),
					new MapObjectInformation("platform_blue", 6, 250),
					new MapObjectInformation("button_yellow", 20, 1),
					new MapObjectInformation("button_yellow", 22, "platform_yellow", 4),
					new MapObjectInformation("button_blue", 20, 1),
					new MapObjectInformation("button_blue", 22, "platform_blue", 4),
					new MapObjectInformation("devil1", 30),
					new MapObjectInformation("devil1", 31, "wp1"),
					new MapObjectInformation("devil2", 30),
					new MapObjectInformation("devil2", 31, "wp2"),
					new MapObjectInformation("devil3", 30),
					new MapObjectInformation("devil3", 31, "wp3")},
			// level 5
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 4),
					new MapObjectInformation("r1", 42),
					new MapObjectInformation("r2", 42),
					new MapObjectInformation("txt1", 20, 0),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A157"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "D158"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A159"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "D160"),
					new MapObjectInformation("txt2", 20, 0),
					new MapObjectInformation("txt2", 22, "txt2", 7, "D162"),
					new MapObjectInformation("platform_red", 1, 0),
					new MapObjectInformation("platform_red", 2, "wp_red"),
					new MapObjectInformation("platform_red", 5, 1250),
					new MapObjectInformation("platform_red", 6, 250),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 4, "wp"),
					new MapObjectInformation("platform", 5, 1250),
					new MapObjectInformation("platform", 6, 250),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wp_devil"),
					new MapObjectInformation("door1", 20, 0),
					new MapObjectInformation("door1", 22, "door1", 7, "A161"),
					new MapObjectInformation("lever_red", 20, 1),
					new MapObjectInformation("lever_red", 22, "platform_red", 4),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "platform", 4),
					new MapObjectInformation("target", 22, "wp", 6, "1500|500|500"),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "door1", 2),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "door2", 2)},
			// level 6
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 4),
					new MapObjectInformation("r1", 42),
					new MapObjectInformation("r2", 42),
					new MapObjectInformation("r3", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A163"),
					new MapObjectInformation("txt", 22, "txt", 7, "D164"),
					new MapObjectInformation("txt2", 20, 0),
					new MapObjectInformation("txt2", 22, "txt2", 7, "D165"),
					new MapObjectInformation("lever_yellow", 20, 1),
					new MapObjectInformation("lever_yellow", 22, "door_yellow", 2),
					new MapObjectInformation("lever_yellow", 22, "door_yellow", 6, "500|1000|750")},
			// level 7
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("r1", 42),
					new MapObjectInformation("r2", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "D166"),
					new MapObjectInformation("txt", 22, "txt", 7, "A167"),
					new MapObjectInformation("txt", 22, "txt", 7, "D168"),
					new MapObjectInformation("platform_l", 1, 0),
					new MapObjectInformation("platform_l", 4, "stop_l"),
					new MapObjectInformation("platform_l", 5, 0),
					new MapObjectInformation("platform_l", 6, 1000),
					new MapObjectInformation("platform_r", 1, 0),
					new MapObjectInformation("platform_r", 4, "stop_r"),
					new MapObjectInformation("platform_r", 5, 0),
					new MapObjectInformation("platform_r", 6, 1000),
					new MapObjectInformation("lever_l", 20, 0),
					new MapObjectInformation("lever_l", 22, "platform_l", 4),
					new MapObjectInformation("lever_r", 20, 0),
					new MapObjectInformation("lever_r", 22, "platform_r", 4)},
			// level 8
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A169"),
					new MapObjectInformation("txt", 22, "txt", 7, "D170"),
					new MapObjectInformation("txt", 22, "txt", 7, "A171"),
					new MapObjectInformation("txt", 22, "txt", 7, "D172"),
					new MapObjectInformation("button_blue", 20, 1),
					new MapObjectInformation("button_blue", 22, "platform_blue", 5),
					new MapObjectInformation("target_yellow", 20, 0),
					new MapObjectInformation("target_yellow", 22, "door_yellow", 2),
					new MapObjectInformation("target_yellow", 22, "door_yellow", 6, "500|500|500"),
					new MapObjectInformation("lever_red", 20, 1),
					new MapObjectInformation("lever_red", 22, "door_red", 2),
					new MapObjectInformation("lever_red", 22, "door_red", 6, "500|500|500"),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wp1"),
					new MapObjectInformation("devil", 31, "wp2"),
					new MapObjectInformation("devil", 31, "wp3"),
					new MapObjectInformation("devil", 31, "wp4"),
					new MapObjectInformation("devil", 31, "wp5"),
					new MapObjectInformation("devil", 31, "wp6"),
					new MapObjectInformation("devil", 31, "wp7")},
			// level 9
			{
					new MapObjectInformation("", 39, 1),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A173"),
					new MapObjectInformation("txt", 22, "platform_yellow", 6, "500|500|500"),
					new MapObjectInformation("platform_yellow", 1, 0),
					new MapObjectInformation("platform_yellow", 2, "waypoint"),
					new MapObjectInformation("platform_yellow", 6, 200),
					new MapObjectInformation("platform_yellow", 5, 1000),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("button_yellow", 20, 1),
					new MapObjectInformation("button_yellow", 22, "platform_yellow", 4, "platform_yellow"),
					new MapObjectInformation("target_yellow", 20, 0),
					new MapObjectInformation("target_yellow", 22, "platform_yellow", 4, "platform_yellow"),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wp1"),
					new MapObjectInformation("devil", 31, "wp2"),
					new MapObjectInformation("devil", 31, "wp3"),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "enemy_1"),
					new MapObjectInformation("angel", 31, "enemy_2"),
					new MapObjectInformation("angel", 31, "enemy_3")}};

	// levels 10 to 15
	private static final MapObjectInformation[][] groupedLevelObjectsB = {
			// level 10
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A174"),
					new MapObjectInformation("txt", 22, "txt", 7, "D175"),
					new MapObjectInformation("txt", 22, "trapped", 6, "750|1500|750"),
					new MapObjectInformation("button_blue", 20, 1),
					new MapObjectInformation("button_blue", 22, "door_blue", 2),
					new MapObjectInformation("trapped", 41),
					new MapObjectInformation("lever_red", 20, 0),
					new MapObjectInformation("lever_red", 22, "trapped", 2),
					new MapObjectInformation("lever_red", 22, "lever_red", 7, "A176"),
					new MapObjectInformation("lever_red", 22, "lever_red", 7, "D177"),
					new MapObjectInformation("lever_red", 22, "lever_red", 7, "A178"),
					new MapObjectInformation("lever_red", 22, "lever_red", 7, "D179"),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wp1"),
					new MapObjectInformation("devil", 31, "wp2"),
					new MapObjectInformation("devil", 31, "wp3")},
			// level 11
			{
					new MapObjectInformation("", 39, 1),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A180"),
					new MapObjectInformation("txt", 22, "txt", 7, "D" + textId(181)),
					new MapObjectInformation("txt", 22, "txt", 7, "A182"),
					new MapObjectInformation("txt", 22, "txt", 7, "D183"),
					new MapObjectInformation("platform1", 1, 0),
					new MapObjectInformation("platform1", 4, "waypoint1"),
					new MapObjectInformation("platform1", 4, "platform1"),
					new MapObjectInformation("platform1", 5, 0),
					new MapObjectInformation("platform1", 6, 500),
					new MapObjectInformation("platform2", 1, 0),
					new MapObjectInformation("platform2", 2, "waypoint2"),
					new MapObjectInformation("platform2", 5, 1000),
					new MapObjectInformation("platform2", 6, 500),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "wp1"),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "platform1", 4),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "platform2", 4)},
			// level 12
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 3),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "D184"),
					new MapObjectInformation("txt", 22, "txt", 7, "A185"),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wpd1"),
					new MapObjectInformation("devil", 31, "wpd2"),
					new MapObjectInformation("devil", 31, "wpd3"),
					new MapObjectInformation("r1", 42),
					new MapObjectInformation("r2", 42),
					new MapObjectInformation("r3", 42),
					new MapObjectInformation("r4", 42),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "wpa1"),
					new MapObjectInformation("angel", 31, "wpa2"),
					new MapObjectInformation("angel", 31, "wpa3"),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "door1", 2),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "door2", 2),
					new MapObjectInformation("target3", 20, 0),
					new MapObjectInformation("target3", 22, "door3", 2),
					new MapObjectInformation("button4", 20, 1),
					new MapObjectInformation("button4", 22, "door4", 2),
					new MapObjectInformation("button5", 20, 1),
					new MapObjectInformation("button5", 22, "door5", 2),
					new MapObjectInformation("lever6", 20, 1),
					new MapObjectInformation("lever6", 22, "door6", 2),
					new MapObjectInformation("lever7", 20, 1),
					new MapObjectInformation("lever7", 22, "door7", 2)},
			// level 13
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A186"),
					new MapObjectInformation("txt", 22, "txt", 7, "D187"),
					new MapObjectInformation("platform_red", 1, 0),
					new MapObjectInformation("platform_red", 4, "red"),
					new MapObjectInformation("lever_red", 20, 0),
					new MapObjectInformation("lever_red", 22, "platform_red", 4),
					new MapObjectInformation("lever_red", 22, "red", 6, "500|1200|300"),
					new MapObjectInformation("platform_red", 6, 300),
					new MapObjectInformation("platform_red", 5, 0),
					new MapObjectInformation("platform_yellow", 1, 0),
					new MapObjectInformation("platform_yellow", 2, "waypoint_yellow"),
					new MapObjectInformation("platform_yellow", 6, 240),
					new MapObjectInformation("platform_yellow", 5, 400),
					new MapObjectInformation("b1", 20, 1),
					new MapObjectInformation("b1", 22, "w1", 5),
					new MapObjectInformation("b1", 22, "w2", 5),
					new MapObjectInformation("b1", 22, "w3", 5),
					new MapObjectInformation("b1", 22, "w4", 5),
					new MapObjectInformation("b1", 22, "w5", 5),
					new MapObjectInformation("b1", 22, "w6", 5),
					new MapObjectInformation("b2", 20, 1),
					new MapObjectInformation("b2", 22, "w1", 5),
					new MapObjectInformation("b2", 22, "w2", 5),
					new MapObjectInformation("b2", 22, "w3", 5),
					new MapObjectInformation("b2", 22, "w4", 5),
					new MapObjectInformation("b2", 22, "w5", 5),
					new MapObjectInformation("b2", 22, "w6", 5),
					new MapObjectInformation("lever_yellow", 20, 1),
					new MapObjectInformation("lever_yellow", 22, "platform_yellow", 4),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "wpd"),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "angel1"),
					new MapObjectInformation("angel", 31, "angel2"),
					new MapObjectInformation("angel", 31, "angel3")},
			// level 14
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "D188"),
					new MapObjectInformation("txt", 22, "txt", 7, "A" + textIndex(189)),
					new MapObjectInformation("devil", 30),
					new MapObjectInformation("devil", 31, "devil1"),
					new MapObjectInformation("devil", 31, "devil2"),
					new MapObjectInformation("devil", 31, "devil3"),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "angel1"),
					new MapObjectInformation("angel", 31, "angel2"),
					new MapObjectInformation("angel", 31, "angel3"),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "platform", 5),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "platform", 5),
					new MapObjectInformation("target_yellow", 20, 1),
					new MapObjectInformation("target_yellow", 22, "door_yellow", 2),
					new MapObjectInformation("target_blue", 20, 1),
					new MapObjectInformation("target_blue", 22, "door_blue", 2)},
			// level 15
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A" + textIndex(190)),
					new MapObjectInformation("txt", 22, "txt", 7, "D" + textIndex(191)),
					new MapObjectInformation("txt", 22, "farm", 6, "750|1500|750"),
					new MapObjectInformation("platform2", 1, 0),
					new MapObjectInformation("platform2", 4, "wp2"),
					new MapObjectInformation("platform2", 6, 250),
					new MapObjectInformation("platform2", 5, 0),
					new MapObjectInformation("platform1", 1, 0),
					new MapObjectInformation("platform1", 2, "wp1"),
					new MapObjectInformation("platform1", 6, 250),
					new MapObjectInformation("platform1", 5, 750),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "platform2", 4),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "platform1", 4),
					new MapObjectInformation("lever", 20, 1),
					new MapObjectInformation("lever", 22, "door", 2),
					new MapObjectInformation("smoke1", 1, 1),
					new MapObjectInformation("smoke1", 2, "smoke2"),
					new MapObjectInformation("smoke1", 3, "smoke1"),
					new MapObjectInformation("smoke1", 6, 1500),
					new MapObjectInformation("smoke1", 5, 0),
					new MapObjectInformation("lever2", 20, 1),
					new MapObjectInformation("lever2", 22, "wall1", 5),
					new MapObjectInformation("lever2", 22, "wall2", 5)}};

	// levels 16 to 25
	private static final MapObjectInformation[][] groupedLevelObjectsC = {
			// level 16
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "D192"),
					new MapObjectInformation("txt", 22, "txt", 7, "A193"),
					new MapObjectInformation("txt", 22, "txt", 7, "D" + textId(194)),
					new MapObjectInformation("txt", 22, "txt", 7, "A195"),
					new MapObjectInformation("button", 20, 1),
					new MapObjectInformation("button", 22, "door", 2),
					new MapObjectInformation("txt", 41)},
			// level 17
			{
					new MapObjectInformation("", 39, 1),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("r1", 42),
					new MapObjectInformation("r2", 42),
					new MapObjectInformation("txt1", 20, 0),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A197"),
					new MapObjectInformation("txt1", 22, "txt1", 6, "750|500|750"),
					new MapObjectInformation("txt2", 20, 0),
					new MapObjectInformation("txt2", 22, "txt2", 7, "D198"),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 4, "wp"),
					new MapObjectInformation("platform", 6, 250),
					new MapObjectInformation("platform", 5, 0),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "platform", 4),
					new MapObjectInformation("lever1", 20, 1),
					new MapObjectInformation("lever1", 22, "door1", 2),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "door2", 2),
					new MapObjectInformation("button3", 20, 1),
					new MapObjectInformation("button3", 22, "door3", 2),
					new MapObjectInformation("button4", 20, 1),
					new MapObjectInformation("button4", 22, "door4", 2)},
			// level 18
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 3),
					new MapObjectInformation("txt1", 20, 0),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A199"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "D200"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "A201"),
					new MapObjectInformation("txt1", 22, "txt1", 7, "D202"),
					new MapObjectInformation("txt2", 20, 0),
					new MapObjectInformation("txt2", 22, "txt2", 7, "D203"),
					new MapObjectInformation("txt2", 22, "txt2", 7, "A204"),
					new MapObjectInformation("txt2", 22, "txt2", 7, "D205"),
					new MapObjectInformation("txt3", 20, 0),
					new MapObjectInformation("txt3", 22, "txt3", 7, "D206"),
					new MapObjectInformation("lever", 20, 1),
					new MapObjectInformation("lever", 22, "spikes1", 2),
					new MapObjectInformation("lever", 22, "spikes2", 2),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 2, "waypoint"),
					new MapObjectInformation("platform", 6, 400),
					new MapObjectInformation("platform", 5, 750),
					new MapObjectInformation("button", 20, 1),
					new MapObjectInformation("button", 22, "platform", 4),
					new MapObjectInformation("target", 20, 1),
					new MapObjectInformation("target", 22, "wall1", 5),
					new MapObjectInformation("target", 22, "wall2", 5),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "wpa1"),
					new MapObjectInformation("angel", 31, "wpa2"),
					new MapObjectInformation("angel", 31, "wpa3")},
			// level 19
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 3),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A207"),
					new MapObjectInformation("txt", 22, "txt", 7, "D208"),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 4, "waypoint"),
					new MapObjectInformation("platform", 6, 400),
					new MapObjectInformation("platform", 5, 0),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "platform", 4),
					new MapObjectInformation("target", 22, "platform", 6, "700|800|500"),
					new MapObjectInformation("p1", 1, 0),
					new MapObjectInformation("p1", 4, "w1"),
					new MapObjectInformation("p1", 6, 400),
					new MapObjectInformation("p1", 5, 0),
					new MapObjectInformation("p2", 1, 0),
					new MapObjectInformation("p2", 4, "w2"),
					new MapObjectInformation("p2", 6, 400),
					new MapObjectInformation("p2", 5, 0),
					new MapObjectInformation("b1", 20, 0),
					new MapObjectInformation("b1", 22, "p1", 4),
					new MapObjectInformation("b2", 20, 0),
					new MapObjectInformation("b2", 22, "p2", 4)},
			// level 20
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 4, "waypoint"),
					new MapObjectInformation("platform", 6, 400),
					new MapObjectInformation("platform", 5, 0),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "platform", 4),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A209"),
					new MapObjectInformation("txt", 22, "balance2", 6, "750|500|750"),
					new MapObjectInformation("balance1", 10, "balance2", 2)},
			// level 21
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A210"),
					new MapObjectInformation("txt", 22, "txt", 7, "D211"),
					new MapObjectInformation("lever1", 20, 1),
					new MapObjectInformation("lever1", 22, "wall1", 5),
					new MapObjectInformation("lever1", 22, "wall2", 5),
					new MapObjectInformation("lever1", 22, "wall3", 5),
					new MapObjectInformation("lever2", 20, 1),
					new MapObjectInformation("lever2", 22, "wall1", 5),
					new MapObjectInformation("lever2", 22, "wall2", 5),
					new MapObjectInformation("lever2", 22, "wall3", 5),
					new MapObjectInformation("target3", 20, 1),
					new MapObjectInformation("target3", 22, "wall4", 5),
					new MapObjectInformation("target3", 22, "wall5", 5),
					new MapObjectInformation("target3", 22, "wall6", 5),
					new MapObjectInformation("lever4", 20, 1),
					new MapObjectInformation("lever4", 22, "wall4", 5),
					new MapObjectInformation("lever4", 22, "wall5", 5),
					new MapObjectInformation("lever4", 22, "wall6", 5),
					new MapObjectInformation("button5", 20, 1),
					new MapObjectInformation("button5", 22, "wall7", 5),
					new MapObjectInformation("button5", 22, "wall8", 5),
					new MapObjectInformation("button5", 22, "wall9", 5),
					new MapObjectInformation("lever6", 20, 1),
					new MapObjectInformation("lever6", 22, "wall7", 5),
					new MapObjectInformation("lever6", 22, "wall8", 5),
					new MapObjectInformation("lever6", 22, "wall9", 5),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "wp1"),
					new MapObjectInformation("angel", 31, "wp2"),
					new MapObjectInformation("angel", 31, "wp3")},
			// level 22
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A212"),
					new MapObjectInformation("txt", 22, "txt", 7, "D213"),
					new MapObjectInformation("platform_red", 1, 0),
					new MapObjectInformation("platform_red", 2, "waypoint_red"),
					new MapObjectInformation("platform_red", 6, 250),
					new MapObjectInformation("platform_red", 5, 500),
					new MapObjectInformation("platform_blue", 1, 0),
					new MapObjectInformation("platform_blue", 2, "waypoint_blue"),
					new MapObjectInformation("platform_blue", 6, 250),
					new MapObjectInformation("platform_blue", 5, 500),
					new MapObjectInformation("target_red", 20, 1),
					new MapObjectInformation("target_red", 22, "platform_red", 4),
					new MapObjectInformation("target_red", 22, "platform_red", 6, "700|500|500"),
					new MapObjectInformation("target_blue", 20, 1),
					new MapObjectInformation("target_blue", 22, "platform_blue", 4),
					new MapObjectInformation("bb_1", 10, "bb_2", 1),
					new MapObjectInformation("bb_3", 10, "bb_4", 1),
					new MapObjectInformation("devil2", 30),
					new MapObjectInformation("devil2", 31, "devil2_wp"),
					new MapObjectInformation("angel", 30),
					new MapObjectInformation("angel", 31, "wpa1"),
					new MapObjectInformation("angel", 31, "wpa2"),
					new MapObjectInformation("angel", 31, "wpa3")},
			// level 23
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A214"),
					new MapObjectInformation("txt", 22, "txt", 7, "D215"),
					new MapObjectInformation("platform1", 1, 0),
					new MapObjectInformation("platform2", 1, 0),
					new MapObjectInformation("platform1", 6, 250),
					new MapObjectInformation("platform1", 5, 750),
					new MapObjectInformation("platform2", 6, 250),
					new MapObjectInformation("platform2", 5, 750),
					new MapObjectInformation("platform1", 2, "wp1"),
					new MapObjectInformation("platform2", 4, "wp3"),
					new MapObjectInformation("platform2", 4, "platform2"),
					new MapObjectInformation("target1", 20, 0),
					new MapObjectInformation("target1", 22, "platform2", 4),
					new MapObjectInformation("target2", 20, 0),
					new MapObjectInformation("target2", 22, "platform2", 4),
					new MapObjectInformation("button_blue", 20, 1),
					new MapObjectInformation("button_blue", 22, "door", 2),
					new MapObjectInformation("button_yellow", 20, 1),
					new MapObjectInformation("button_yellow", 22, "platform1", 4),
					new MapObjectInformation("button_yellow", 22, "wp1", 6, "700|900|600"),
					new MapObjectInformation("p1", 1, 0),
					new MapObjectInformation("p2", 1, 0),
					new MapObjectInformation("p3", 1, 0),
					new MapObjectInformation("p4", 1, 0),
					new MapObjectInformation("p1", 6, 250),
					new MapObjectInformation("p1", 5, 0),
					new MapObjectInformation("p2", 6, 250),
					new MapObjectInformation("p2", 5, 0),
					new MapObjectInformation("p3", 6, 250),
					new MapObjectInformation("p3", 5, 0),
					new MapObjectInformation("p4", 6, 250),
					new MapObjectInformation("p4", 5, 0),
					new MapObjectInformation("p1", 4, "p2"),
					new MapObjectInformation("p1", 4, "p3"),
					new MapObjectInformation("p1", 4, "p4"),
					new MapObjectInformation("p1", 4, "p1"),
					new MapObjectInformation("p2", 4, "p3"),
					new MapObjectInformation("p2", 4, "p4"),
					new MapObjectInformation("p2", 4, "p1"),
					new MapObjectInformation("p2", 4, "p2"),
					new MapObjectInformation("p3", 4, "p4"),
					new MapObjectInformation("p3", 4, "p1"),
					new MapObjectInformation("p3", 4, "p2"),
					new MapObjectInformation("p3", 4, "p3"),
					new MapObjectInformation("p4", 4, "p1"),
					new MapObjectInformation("p4", 4, "p2"),
					new MapObjectInformation("p4", 4, "p3"),
					new MapObjectInformation("p4", 4, "p4"),
					new MapObjectInformation("l1", 20, 1),
					new MapObjectInformation("l1", 22, "p1", 4),
					new MapObjectInformation("l1", 22, "p2", 4),
					new MapObjectInformation("l1", 22, "p3", 4),
					new MapObjectInformation("l1", 22, "p4", 4)},
			// level 24
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "A216"),
					new MapObjectInformation("txt", 22, "txt", 7, "D217"),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 2, "waypoint"),
					new MapObjectInformation("platform", 6, 400),
					new MapObjectInformation("platform", 5, 600),
					new MapObjectInformation("button3", 20, 1),
					new MapObjectInformation("button3", 22, "platform", 4),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "wall1", 5),
					new MapObjectInformation("button1", 22, "wall2", 5),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "wall1", 5),
					new MapObjectInformation("button2", 22, "wall2", 5),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "s1", 2),
					new MapObjectInformation("target", 22, "s2", 2),
					new MapObjectInformation("target", 22, "s3", 2),
					new MapObjectInformation("target", 22, "s4", 2),
					new MapObjectInformation("target", 22, "s5", 2),
					new MapObjectInformation("target", 22, "s3", 6, "250|1000|400"),
					new MapObjectInformation("e1", 30),
					new MapObjectInformation("e1", 31, "e1w1"),
					new MapObjectInformation("e1", 31, "e1w2"),
					new MapObjectInformation("e1", 31, "e1w3"),
					new MapObjectInformation("e2", 30),
					new MapObjectInformation("e2", 31, "e2w1"),
					new MapObjectInformation("e2", 31, "e2w2"),
					new MapObjectInformation("e2", 31, "e2w3"),
					new MapObjectInformation("e3", 30),
					new MapObjectInformation("e3", 31, "e3w1"),
					new MapObjectInformation("e3", 31, "e3w2"),
					new MapObjectInformation("e3", 31, "e3w3")},
			// level 25
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("", 43, 2),
					new MapObjectInformation("angel", 41),
					new MapObjectInformation("devil", 41),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "angel", 2),
					new MapObjectInformation("txt", 22, "devil", 2),
					new MapObjectInformation("txt", 22, "txt", 7, "A218"),
					new MapObjectInformation("txt", 22, "txt", 7, "D219"),
					new MapObjectInformation("txt", 22, "txt", 7, "A220"),
					new MapObjectInformation("txt", 22, "txt", 7, "D221"),
					new MapObjectInformation("txt", 22, "txt", 7, "A222"),
					new MapObjectInformation("txt", 22, "txt", 7, "D223"),
					new MapObjectInformation("txt", 22, "txt", 7, "A224"),
					new MapObjectInformation("txt", 22, "txt", 7, "D225"),
					new MapObjectInformation("txt", 22, "txt", 7, "A226"),
					new MapObjectInformation("txt", 22, "txt", 7, "D227"),
					new MapObjectInformation("txt", 22, "mage", 6, "700|3000|700"),
					new MapObjectInformation("txt", 22, "txt", 10, "700"),
					new MapObjectInformation("txt", 22, "mage", 8),
					new MapObjectInformation("cage1", 41),
					new MapObjectInformation("cage2", 41),
					new MapObjectInformation("cage3", 41),
					new MapObjectInformation("txt", 41),
					new MapObjectInformation("sc1", 20, 0),
					new MapObjectInformation("sc1", 22, "cage2", 2),
					new MapObjectInformation("sc2", 20, 0),
					new MapObjectInformation("sc2", 22, "cage1", 2),
					new MapObjectInformation("sc3", 20, 0),
					new MapObjectInformation("sc3", 22, "cage3", 2),
					new MapObjectInformation("py", 1, 0),
					new MapObjectInformation("py", 4, "wpy"),
					new MapObjectInformation("py", 6, 400),
					new MapObjectInformation("py", 5, 0),
					new MapObjectInformation("ly", 20, 0),
					new MapObjectInformation("ly", 22, "py", 4),
					new MapObjectInformation("ly", 22, "wpy", 6, "600|800|600"),
					new MapObjectInformation("platform", 1, 0),
					new MapObjectInformation("platform", 4, "waypoint"),
					new MapObjectInformation("platform", 6, 400),
					new MapObjectInformation("platform", 5, 0),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "platform", 4),
					new MapObjectInformation("target", 22, "waypoint", 6, "2000|500|700"),
					new MapObjectInformation("button1", 20, 1),
					new MapObjectInformation("button1", 22, "door", 2),
					new MapObjectInformation("button1", 22, "door", 6, "250|600|400"),
					new MapObjectInformation("lever1", 20, 1),
					new MapObjectInformation("lever1", 22, "wall1", 5),
					new MapObjectInformation("lever1", 22, "wall2", 5),
					new MapObjectInformation("lever1", 22, "wall1", 6, "250|600|400"),
					new MapObjectInformation("lever2", 20, 1),
					new MapObjectInformation("lever2", 22, "wall3", 5),
					new MapObjectInformation("lever2", 22, "wall4", 5),
					new MapObjectInformation("lever2", 22, "wall3", 6, "250|600|400"),
					new MapObjectInformation("button2", 20, 1),
					new MapObjectInformation("button2", 22, "wall5", 5),
					new MapObjectInformation("button2", 22, "wall6", 5),
					new MapObjectInformation("button2", 22, "wall5", 6, "250|600|400"),
					new MapObjectInformation("button3", 20, 1),
					new MapObjectInformation("button3", 22, "wall5", 5),
					new MapObjectInformation("button3", 22, "wall6", 5),
					new MapObjectInformation("button3", 22, "wall5", 6, "250|600|400"),
					new MapObjectInformation("button5", 20, 1),
					new MapObjectInformation("button5", 22, "angel", 2),
					new MapObjectInformation("button6", 20, 1),
					new MapObjectInformation("button6", 22, "devil", 2),
					new MapObjectInformation("mage", 20, 0),
					new MapObjectInformation("mage", 21, "button5", 5),
					new MapObjectInformation("mage", 21, "button6", 5),
					new MapObjectInformation("mage", 22, "mage", 6, "700|2000|700"),
					new MapObjectInformation("mage", 22, "mage", 10, "700"),
					new MapObjectInformation("mage", 22, "mage", 7, "D230"),
					new MapObjectInformation("mage", 22, "mage", 7, "A231"),
					new MapObjectInformation("mage", 22, "mage", 7, "D232"),
					new MapObjectInformation("mage", 22, "mage", 7, "A233"),
					new MapObjectInformation("mage", 22, "mage", 7, "D234"),
					new MapObjectInformation("mage", 22, "mage", 7, "A235"),
					new MapObjectInformation("mage", 22, "mage", 7, "D236"),
					new MapObjectInformation("mage", 22, "mage", 7, "A237"),
					new MapObjectInformation("mage", 22, "mage", 9)}};

	// levels 26 to 30
	private static final MapObjectInformation[][] groupedLevelObjectsD = {
			// level 26
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 1),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "s1", 2),
					new MapObjectInformation("txt", 22, "s2", 2),
					new MapObjectInformation("txt", 22, "s3", 2),
					new MapObjectInformation("txt", 22, "s4", 2),
					new MapObjectInformation("txt", 22, "s5", 2),
					new MapObjectInformation("txt", 22, "s6", 2),
					new MapObjectInformation("txt", 22, "s7", 2),
					new MapObjectInformation("txt", 22, "s8", 2),
					new MapObjectInformation("txt", 22, "s9", 2),
					new MapObjectInformation("txt", 22, "s10", 2),
					new MapObjectInformation("txt", 22, "s11", 2),
					new MapObjectInformation("txt", 22, "s12", 2),
					new MapObjectInformation("txt", 22, "txt", 7, "238"),
					new MapObjectInformation("b1", 20, 1),
					new MapObjectInformation("b1", 22, "s1", 2),
					new MapObjectInformation("b1", 22, "s2", 2),
					new MapObjectInformation("b1", 22, "s3", 2),
					new MapObjectInformation("b1", 22, "s4", 2),
					new MapObjectInformation("b1", 22, "s5", 2),
					new MapObjectInformation("b1", 22, "s6", 2),
					new MapObjectInformation("b2", 20, 1),
					new MapObjectInformation("b2", 22, "s7", 2),
					new MapObjectInformation("b2", 22, "s8", 2),
					new MapObjectInformation("b2", 22, "s9", 2),
					new MapObjectInformation("b2", 22, "s10", 2),
					new MapObjectInformation("b2", 22, "s11", 2),
					new MapObjectInformation("b2", 22, "s12", 2),
					new MapObjectInformation("button_red", 20, 1),
					new MapObjectInformation("button_red", 22, "door_red", 2),
					new MapObjectInformation("button_red", 22, "door_red", 6, "500|500|500")},
			// level 27
			{
					new MapObjectInformation("", 39, 1),
					new MapObjectInformation("", 40, 4),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "238"),
					new MapObjectInformation("t1", 20, 0),
					new MapObjectInformation("t1", 22, "p1", 5),
					new MapObjectInformation("t1", 22, "p1", 6, "600|700|800"),
					new MapObjectInformation("t2", 20, 0),
					new MapObjectInformation("t2", 22, "p2", 5),
					new MapObjectInformation("t2", 22, "p2", 6, "600|700|800"),
					new MapObjectInformation("t3", 20, 0),
					new MapObjectInformation("t3", 22, "p3", 5),
					new MapObjectInformation("t3", 22, "p3", 6, "600|700|800")},
			// level 28
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 3),
					new MapObjectInformation("required", 42),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "238"),
					new MapObjectInformation("b1", 20, 1),
					new MapObjectInformation("b1", 22, "d1", 2),
					new MapObjectInformation("b1", 22, "d1", 6, "600|700|800"),
					new MapObjectInformation("b2", 20, 1),
					new MapObjectInformation("b2", 22, "d2", 2),
					new MapObjectInformation("b2", 22, "d2", 6, "600|700|800"),
					new MapObjectInformation("b3", 20, 1),
					new MapObjectInformation("b3", 22, "d3", 2),
					new MapObjectInformation("b3", 22, "d3", 6, "600|700|800")},
			// level 29
			{
					new MapObjectInformation("", 39, 2),
					new MapObjectInformation("", 40, 2),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "spikes", 2),
					new MapObjectInformation("txt", 22, "txt", 7, "238"),
					new MapObjectInformation("lever", 20, 1),
					new MapObjectInformation("lever", 22, "spikes", 2),
					new MapObjectInformation("button", 20, 1),
					new MapObjectInformation("button", 22, "door", 2),
					new MapObjectInformation("button", 22, "door", 6, "500|500|500")},
			// level 30
			{
					new MapObjectInformation("", 39, 0),
					new MapObjectInformation("", 40, 4),
					new MapObjectInformation("txt", 20, 0),
					new MapObjectInformation("txt", 22, "txt", 7, "238"),
					new MapObjectInformation("smoke1", 1, 1),
					new MapObjectInformation("smoke1", 2, "smoke2"),
					new MapObjectInformation("smoke1", 3, "smoke1"),
					new MapObjectInformation("smoke1", 6, 1500),
					new MapObjectInformation("smoke1", 5, 0),
					new MapObjectInformation("lever", 20, 1),
					new MapObjectInformation("lever", 22, "door_yellow", 2),
					new MapObjectInformation("lever", 22, "door_yellow", 6, "500|500|500"),
					new MapObjectInformation("button", 20, 1),
					new MapObjectInformation("button", 22, "door_blue", 2),
					new MapObjectInformation("button", 22, "door_blue", 6, "500|500|500"),
					new MapObjectInformation("target", 20, 0),
					new MapObjectInformation("target", 22, "door_red", 2),
					new MapObjectInformation("target", 22, "door_red", 6, "500|800|600")}};

	/**
	 * Returns its argument unchanged, so "A" + textId(140) builds the same string as the literal
	 * "A140", with string concatenation turning the int into decimal text. Because it is a static
	 * method that reads no fields, the static table initializers above can call it even though it
	 * is declared after them.
	 */
	private static final int textId(int i) {
		return i;
	}

	/**
	 * Behaves exactly like textId: "D" + textIndex(145) gives "D145". The tables mix both helpers
	 * with plain literals, and a parameter built any of these ways is the same text.
	 */
	private static final int textIndex(int i) {
		return i;
	}

	// Applies the object descriptions of the current level to the map; the table maps object names to their positions.
	public static void loadLevelObjects(Hashtable hashtable) {
		// GameData.level is read once, and the whole load uses this copy. Levels outside 0 to 30
		// end up with no table, and the method then does nothing.
		int level = GameData.level;
		MapObjectInformation[] informations;
		// Level 0 has its own one-dimensional table, while every other level indexes a row of one
		// of the four grouped arrays.
		if (level == 0) {
			informations = singleLevelObjects;
		} else if (level < 31 && level >= 26) {
			// Tested before the lower ranges so that 26 to 30 are taken out first; level 27 reads
			// groupedLevelObjectsD[1]. The >= 26 bound keeps levels 1 to 25 from matching here
			// with a negative index.
			informations = groupedLevelObjectsD[level - 26];
		} else if (level < 10) {
			// Reached by levels 1 to 9, since 0 and 26 to 30 were taken above; level 3 reads
			// groupedLevelObjectsA[2]. A negative level also lands here, and an index such as -1 -
			// 1 = -2 throws ArrayIndexOutOfBoundsException before any entry is applied.
			informations = groupedLevelObjectsA[level - 1];
		} else if (level < 16) {
			// Levels 10 to 15: level 12 reads groupedLevelObjectsB[2], and level 15 is the last
			// row at index 5.
			informations = groupedLevelObjectsB[level - 10];
		} else if (level < 26) {
			// Levels 16 to 25 fill ten rows: level 20 reads groupedLevelObjectsC[4] and level 25
			// the last row at index 9.
			informations = groupedLevelObjectsC[level - 16];
		} else {
			// Only levels of 31 and above get here.
			informations = null;
		}
		// With no table, the method returns before touching the map, triggers, camera or
		// GameData.mode.
		if (informations == null) {
			return;
		}
		// Entries are applied strictly in array order. A type 21 or 22 entry relies on a Trigger
		// created by an earlier type 20 entry with the same name. In every table, a platform's
		// type 1 entry comes before the types 2 to 6 entries that look that platform up with
		// Platform.findAt. A RuntimeException thrown part way leaves the earlier entries applied
		// and the rest unread.
		for (int index = 0; index < informations.length; index++) {
			MapObjectInformation information = informations[index];
			String name = information.name;
			// Several entries usually share a name, so they all act on the same cell: level 3's
			// four platform entries create one platform, route it and set its timing. The
			// Hashtable is raw, so a value under a looked-up name that is not a Position would
			// throw ClassCastException here.
			Position position = (Position) hashtable.get(name);
			// Only types 20, 39, 40 and 43 go on without a position. Any other entry whose name has
			// no position in the table is skipped silently, so a misspelled name drops that entry
			// without an error. Because of this skip, every other case below can use position
			// without checking it for null.
			if (position == null && information.type != 20 && information.type != 40 && information.type != 39 && information.type != 43) {
				continue;
			}
			// Types with no case here, including the type 39 entry at the top of every table,
			// reach default and change nothing.
			switch (information.type) {
				case 1: {
					// The mask keeps the low seven bits as the block kind, so 0x85 becomes 0x05.
					// That kind indexes Block.blockTable. A kind of 0 creates no platform, and
					// types 2 to 6 for this name then find nothing.
					short block = (short) (GameData.map.getTileAt(position) & 0x7f);
					if (block != 0) {
						// The clearFlags, refreshCell and updateCellFlags calls all run before the
						// Platform is constructed, so the map cell is already changed when the
						// block kind read above is handed to the new platform.
						GameData.map.clearFlags(position, (short) 0);
						GameData.map.refreshCell(position);
						// The cell one layer up is refreshed as well as the cleared cell.
						GameData.map.updateCellFlags(position.layer + 1, position.row, position.column);
						// A value of 1 becomes true for the platform's boolean argument. Column 1
						// of the block kind's row in blockTable is passed along with it.
						Platform platform = new Platform(position, information.value == 1, Block.blockTable[block][1]);
						// value is 1 only for the nine platforms l1 to l9 of level 0 and for
						// smoke1 in levels 15 and 30. Every other type 1 entry uses 0 and so
						// passes false. The Platform is queued with addPending, like the other
						// objects this method creates.
						GameData.map.addPending(platform);
					}
					break;
				}
				// Appends the target's position as a waypoint. Both lookups must succeed: if no
				// platform is on the name's cell or no position is stored under the target name,
				// the entry is dropped without an error. Level 3's ("platform", 2, "waypoint")
				// gives the platform on platform's cell the position stored under waypoint.
				case 2: {
					Platform platform = Platform.findAt(position);
					Position target;
					// The target lookup sits inside the condition, so it is made only once a
					// platform was found; types 3 and 4 repeat the same pattern.
					if (platform != null && (target = (Position) hashtable.get(information.target)) != null) {
						platform.addWaypoint(target);
					}
					break;
				}
				// Used only by smoke1 in levels 15 and 30, whose target is its own name, so
				// addStop receives the same cell the platform was created on. As with the other
				// platform types, a missing platform or target makes the entry do nothing.
				case 3: {
					Platform platform = Platform.findAt(position);
					Position target;
					if (platform != null && (target = (Position) hashtable.get(information.target)) != null) {
						platform.addStop(target);
					}
					break;
				}
				// A platform may collect several wait stops, added in table order. In level 23
				// each of p1 to p4 receives four, ending with its own name, and level 2's platform
				// gets one at waypoint and then one at platform.
				case 4: {
					Platform platform = Platform.findAt(position);
					Position target;
					if (platform != null && (target = (Position) hashtable.get(information.target)) != null) {
						// Each type 4 entry appends a stop: the platform disables itself on reaching
						// the target until it is toggled again. When a platform lists its own name
						// as the target, it stops again back at its start.
						platform.addWaitStop(target);
					}
					break;
				}
				// Passes the table's int unchanged, for instance 1200 for level 3's platform; many
				// tables give 0. Where a name has both types 5 and 6, the tables list them in
				// either order.
				case 5: {
					Platform platform = Platform.findAt(position);
					if (platform != null) {
						platform.setPauseDelay(information.value);
					}
					break;
				}
				// Level 0 gives each of l1 to l9 a value of 1000, and level 9 gives its yellow
				// platform 200. A type 22 entry with value 6 is a different thing: it is a trigger
				// effect handled by addEffect, not a call to setMoveDelay.
				case 6: {
					Platform platform = Platform.findAt(position);
					if (platform != null) {
						platform.setMoveDelay(information.value);
					}
					break;
				}
				// Only levels 20 and 22 use this type. They pair balance1 with balance2 (value 2),
				// and bb_1 with bb_2 and bb_3 with bb_4 (value 1). The first position is known to
				// exist, but other is passed on as looked up and is null when the target name has
				// no position.
				case 10: {
					Position other = (Position) hashtable.get(information.target);
					BalanceBlocks blocks = new BalanceBlocks(position, other, information.value);
					GameData.map.addPending(blocks);
					break;
				}
				// Every type 20 entry creates a Trigger named after the entry, which is how
				// Trigger.find in types 21 and 22 later reaches it. A value of 1 becomes true and
				// anything else false, so the txt triggers with 0 get false and most levers and
				// buttons, given 1, get true.
				case 20: {
					// Type 20 is exempt from the position skip, so a name with no position still
					// gets a trigger. It is placed at -1 in all three coordinates and gets no
					// condition, because the object scan below needs a real cell.
					if (position == null) {
						Trigger trigger = new Trigger(name, new Position(-1, -1, -1), information.value == 1);
						GameData.map.addPending(trigger);
						break;
					}
					Trigger trigger = new Trigger(name, position, information.value == 1);
					GameData.map.addPending(trigger);
					Placeable placeable = null;
					// The scan runs from the last object down to index 0 and overwrites placeable
					// on each match. With Placeables at indices 5 and 2 on this cell, 5 is
					// assigned first and 2 replaces it, leaving the earliest one in the list. The
					// cast throws ClassCastException if the list holds something that is not a
					// MapObject.
					for (int i = GameData.map.objects.size() - 1; i >= 0; i--) {
						MapObject object = (MapObject) GameData.map.objects.elementAt(i);
						if (object.getPosition().equals(position) && object instanceof Placeable) {
							placeable = (Placeable) object;
						}
					}
					// the kind of object at the trigger position decides how it is activated
					if (placeable instanceof Lever) {
						// The instanceof tests run in the order Lever, Target, WeightButton and
						// stop at the first match, each adding one condition with empty text: 3, 4
						// or 1.
						trigger.addCondition(3, "");
						break;
					}
					if (placeable instanceof Target) {
						trigger.addCondition(4, "");
						break;
					}
					if (placeable instanceof WeightButton) {
						trigger.addCondition(1, "");
						break;
					}
					// Reached when no Placeable stands on the cell or it is of another kind. So
					// every trigger with a real position leaves this step with exactly one
					// condition.
					trigger.addCondition(6, "");
					break;
				}
				// Adds a condition built from the entry's value and its target as raw text, not as
				// a looked-up position: level 0's ("mage", 21, "mage", 1) becomes addCondition(1,
				// "mage"). In level 25, mage gets entries for button5 and then button6. The second
				// removePigConditions call meets a trigger that already holds a condition 5, so
				// both button conditions end up on the trigger.
				case 21: {
					Trigger trigger = Trigger.find(name);
					if (trigger == null) {
						// Thrown without a message. Entries earlier in the table have already been
						// queued and stay applied, while the rest of the table is never read.
						throw new RuntimeException();
					}
					// This drops the condition 6 that a type 20 entry picks when no Lever, Target
					// or WeightButton stands at the position, but only while it is the trigger's
					// single condition. Other conditions are kept.
					trigger.removePigConditions();
					trigger.addCondition(information.value, information.target);
					break;
				}
				// Adds an effect to the trigger named by the entry: value is the effect code, the
				// target's position is looked up here, and parameter travels as text. Level 3's
				// ("txt", 22, "camera", 6, "1500|2000|1500") adds effect 6 with the position under
				// camera. Effects are added in table order, so level 1's txt0 gets its four code 7
				// texts as A131, D132, A133, D134. Types 21 and 22 use the name only to find the
				// trigger, yet they still pass through the position skip and do nothing when that
				// name has no position.
				case 22: {
					Trigger trigger = Trigger.find(name);
					if (trigger == null) {
						throw new RuntimeException();
					}
					// The target lookup is not checked here, so a target name with no position
					// reaches addEffect as null.
					trigger.addEffect(information.value, (Position) hashtable.get(information.target), information.parameter);
					break;
				}
				// Changes nothing and only checks the level data: the scan keeps the lowest-index
				// Movable on the cell, and the load goes on only when that object is an Enemy.
				// Level 3 lists devil as type 30 and then its waypoints wp1 to wp3 as type 31.
				case 30: {
					Movable movable = null;
					for (int i = GameData.map.objects.size() - 1; i >= 0; i--) {
						MapObject object = (MapObject) GameData.map.objects.elementAt(i);
						if (object.getPosition().equals(position) && object instanceof Movable) {
							movable = (Movable) object;
						}
					}
					if (movable instanceof Enemy) {
						break;
					}
					// Reached when no Movable is on the cell or the one found is not an Enemy; the
					// RuntimeException stops the load.
					throw new RuntimeException();
				}
				// Runs the same scan as type 30, then appends the target's position to that
				// enemy's waypoints in table order, so level 8's devil collects wp1 through wp7.
				case 31: {
					Movable movable = null;
					for (int i = GameData.map.objects.size() - 1; i >= 0; i--) {
						MapObject object = (MapObject) GameData.map.objects.elementAt(i);
						if (object.getPosition().equals(position) && object instanceof Movable) {
							movable = (Movable) object;
						}
					}
					// The waypoint position is passed without a null check, so a target name with
					// no position adds null.
					if (movable instanceof Enemy) {
						((Enemy) movable).addWaypoint((Position) hashtable.get(information.target));
						break;
					}
					// A missing Enemy ends the load with a RuntimeException, as in type 30.
					throw new RuntimeException();
				}
				// Chooses the camera. value selects the pig class to follow: 1 HungerPig, 2
				// DeathPig, 3 PestiPig, 4 WarPig. Level 5's ("", 40, 4) therefore follows the
				// WarPig and level 12's value 3 the PestiPig.
				case 40: {
					MovingFigure figure = null;
					// Scans figures from the end and overwrites on each match, so with two
					// HungerPigs the one at the lower index is followed.
					for (int i = GameData.map.figures.size() - 1; i >= 0; i--) {
						MovingFigure candidate = (MovingFigure) GameData.map.figures.elementAt(i);
						// value is the same for every candidate, so one branch applies throughout
						// the scan, and the default branch leaves figure null for values such as
						// 0.
						switch (information.value) {
							case 1:
								if (candidate instanceof HungerPig) {
									figure = candidate;
								}
								break;
							case 2:
								if (candidate instanceof DeathPig) {
									figure = candidate;
								}
								break;
							case 3:
								if (candidate instanceof PestiPig) {
									figure = candidate;
								}
								break;
							case 4:
								if (candidate instanceof WarPig) {
									figure = candidate;
								}
								break;
							default:
								break;
						}
					}
					// A found figure takes precedence over the position: the camera follows it,
					// and the second CharacterCamera argument is null.
					if (figure != null) {
						GameData.camera = new CharacterCamera(figure, null);
						break;
					}
					// Without a matching figure, a position under the entry's name gives a
					// FreeCameraImpr built on that cell. Type 40 is exempt from the skip, so with
					// neither a figure nor a position, GameData.camera keeps whatever it held
					// before the load.
					if (position != null) {
						GameData.camera = new FreeCameraImpr(position);
					}
					break;
				}
				case 41: {
					// position cannot be null here because of the skip above. The map's
					// additions are flushed and its objects sorted once per type 41 entry, so a
					// level with four cages runs both calls four times.
					Cage cage = new Cage(position.layer, position.row, position.column);
					GameData.map.addPending(cage);
					GameData.map.flushAdditions();
					GameData.map.sortObjects();
					break;
				}
				case 42: {
					Placeable placeable = null;
					for (int i = GameData.map.objects.size() - 1; i >= 0; i--) {
						MapObject object = (MapObject) GameData.map.objects.elementAt(i);
						// This compares origin, not getPosition() as the other lookups here
						// do. As in the other scans, the lowest-index match wins.
						if (object instanceof Placeable && ((Placeable) object).origin.equals(position)
								&& object instanceof Placeable) {
							placeable = (Placeable) object;
						}
					}
					// Only a PushItem is marked. Any other Placeable at that start position, or
					// none at all, leaves the entry without effect. A name listed twice in one
					// level calls activate twice.
					if (placeable instanceof PushItem) {
						((PushItem) placeable).activate();
					}
					break;
				}
				// Only level 0 (value 1) and level 25 (value 2) have a type 43 entry, and every
				// other level leaves GameData.mode as it was before the load. The entry needs no
				// position and is exempt from the skip.
				case 43:
					GameData.mode = information.value;
					break;
				// Type 39, which opens each table with a value of 0, 1 or 2, has no case and ends
				// here along with any other unknown type.
				default:
					break;
			}
		}
	}

}
