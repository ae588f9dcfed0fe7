/*
 * Runs the gameplay side of a state machine keyed by HG.getCurrentLevel(). In state 0 the map is
 * played, state 1 shows the box after a completed level, state 2 shows the box after a chase, and
 * state 3 hands off to LevelSelect. changeState sets each state up, update advances the world,
 * update(Graphics) draws it, and handleKey and keyReleased route input. All shared state lives in
 * static GameData fields. Menu actions arrive through handleCommand, which sets GameData.level and
 * schedules the actual load through HG.scheduleCommand.
 */
package hg.game;

import hg.game.map.Block;
import hg.game.map.LevelData;
import hg.game.map.Map;
import hg.game.map.Position;
import hg.game.objects.MovingFigure;
import hg.game.objects.SpecialFX;
import hg.game.view.CharacterCamera;
import hg.game.view.ChaseCamera;
import hg.game.view.FreeCameraImpr;
import hg.menu.Menu;
import hg.sound.Sound;
import hg.util.Device;
import hg.util.Gfx;
import hg.util.KeyHandler;
import hg.util.Language;
import hg.util.Util;
import hg.util.moregames.MoreGames;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.HG;

public final class Game {

	/**
	 * Clamped to at most 8 at the start of handleKey.
	 */
	private static int keyRepeat = 0x1;


	/**
	 * Does nothing unless the current state is 0, so a second trigger after the switch to state 2
	 * is ignored. The existing camera is wrapped in a ChaseCamera aimed at position. The confirm
	 * box is 7/8 of the screen width and half its height; on a 240-pixel screen that is (240*7)>>3
	 * = 210. The running figure is then swapped for two effects through the map's pending queue.
	 */
	public static void triggerChase(Position position, int effectTextID,
			MovingFigure runningFigure) {
		if (HG.getCurrentLevel() != 0) {
			return;
		}

		Device.vibrate2(500);
		HG.loadLevel(2);

		GameData.camera = new ChaseCamera(GameData.camera,
				position);

		GameData.box = BoxHandler.createConfirmBox(effectTextID,
				(Gfx.screenWidth * 7) >> 3, Gfx.screenHeight >> 1);

		SpecialFX shortFx = new SpecialFX(position, 226, 500, 3);
		SpecialFX longFx = new SpecialFX(position, 19, 2000, 4);

		GameData.map.removePending(runningFigure);
		GameData.map.addPending(shortFx);
		GameData.map.addPending(longFx);
	}


	/**
	 * States 0 and 2 advance the world only while no box is open, so game time freezes during
	 * dialogs.
	 */
	public static void update() {
		int state = HG.getCurrentLevel();
		switch (state) {
		case 0:
		case 2:
			if (!BoxHandler.hasBoxes()) {
				GameData.time += HG.frameTime;

				GameData.map.update();
				if (GameData.camera != null) {
					GameData.camera.update();
				}

				// Completion must hold on every frame for more than 1000 ms of game time. The
				// first complete frame stores completeTime, and any incomplete frame resets it to
				// 0. Example: completion first seen at time 5000 stores 5000, and the state
				// changes to 1 on the first frame past 6000.
				if (GameData.map.isLevelComplete()) {
					if (GameData.completeTime == 0) {
						GameData.completeTime = GameData.time;
					} else {
						if (GameData.time
								- GameData.completeTime
								> 1000) {
							// The progress values are read before updateProgress, so GameData
							// keeps the figures from before this run.
							GameData.levelProgress = SaveGame
									.getProgress(GameData.level);
							GameData.totalProgress = SaveGame
									.totalProgress();
							SaveGame.updateProgress(
									GameData.level,
									GameData.charges);

							HG.loadLevel(1);
						}
					}
				} else {
					GameData.completeTime = 0;
				}
			}
			break;

		case 3: {
			LevelSelect.update();
			break;
		}

		default:
			break;
		}
	}


	public static void showMainMenu() {
		HG.pushMenu(new hg.menu.Menu(16));
	}


	/**
	 * Only case 2 returns something other than -1.
	 */
	public static int prepareResources(int number) {
		switch (number) {
		case 0:
			Gfx.loadSlot(1, true);
			Gfx.loadSlot(4, true);
			Gfx.loadSlot(32, true);
			Block.initTable();
			break;
		case 1:
			MoreGames.resume();
			break;
		case 2:
			Gfx
					.loadSlot(2, true);
			Gfx.loadSlot(4, true);
			Gfx.loadSlot(8,
					true);
			Gfx.loadSlot(
					16, true);
			Gfx.loadSlot(32,
					true);
			return 12288;
		default:
			break;
		}

		return -1;
	}


	public static void changeState(int newState) {
		KeyHandler.blockPressed();

		// Case 0 builds a fresh Map with a FreeCameraImpr, either from the saved game or from the
		// level file.
		switch (newState) {
		case 0: {
			// level -42 stands for a saved game instead of a level file
			if (GameData.level == -42) {
				GameData.camera = new FreeCameraImpr();

				BoxHandler.clearAll();

				GameData.focusedFigure = -1;

				GameData.time = 0;

				GameData.map = new Map();
				SaveGame.loadGame();

				// The camera was just set to FreeCameraImpr, so it is a CharacterCamera only if
				// loading replaced it; focusedFigure then records that figure's index.
				if (GameData.camera instanceof CharacterCamera) {
					GameData.focusedFigure = GameData.map.figures
							.indexOf((((CharacterCamera) GameData.camera)).figure);
				}

				GameData.fromSaveGame = true;
			} else {
				GameData.camera = new FreeCameraImpr();
				GameData.focusedFigure = -1;

				GameData.time = 0;

				GameData.map = new Map();

				BoxHandler.clearAll();

				String n = LevelData
						.levelFileName(GameData.level);
				// A null or empty file name leaves the new map empty.
				if (n != null && !n.equals("")) {

					GameData.map.load(new DataInputStream(Util
							.openResource("/" + n)));

					DrawFunctions.updateAllBlockFlags();

					if (GameData.camera instanceof CharacterCamera) {

						GameData.focusedFigure = GameData.map.figures
								.indexOf((((CharacterCamera) GameData.camera)).figure);
					}
				}

				// saveOnLoad is used once: it marks this run as coming from a save, stores the
				// freshly loaded level, and is then cleared.
				GameData.fromSaveGame = GameData.saveOnLoad;

				if (GameData.saveOnLoad) {

					SaveGame.saveLevel();
					GameData.saveOnLoad = false;
				}
			}

			Sound.setCurrent(2);

			break;
		}

		case 2:
			// stateStartTime drives the 400 ms key lockout in handleKey and the 1000 ms delay
			// before the box slides in.
			GameData.stateStartTime = HG.totalTime;
			Sound.stopAll();
			Sound.playNow(8);
			break;

		case 1: {
			// Mode 1 skips the result box and moves straight on. Mode 2 uses text 5 and every
			// other mode uses text 77.
			switch (GameData.mode) {
			case 2:
				GameData.box = BoxHandler.createBox(
						5, (Gfx.screenWidth * 3) >> 2,
						Gfx.screenHeight >> 2);
				GameData.stateStartTime = HG.totalTime;
				Sound.stopAll();
				Sound.playNow(9);
				break;
			case 1:
				Sound.stopAll();
				loadNextLevel();
				break;
			default:
				GameData.box = BoxHandler.createBox(77,
						(Gfx.screenWidth * 3) >> 2, Gfx.screenHeight >> 2);
				GameData.stateStartTime = HG.totalTime;
				Sound.stopAll();
				Sound.playNow(9);
			}

			break;
		}

		case 3:
			LevelSelect.show();
			break;
		}
	}


	public static void handleCommand(int cmd,
			int data) {
		// Only cases 4 and 5 break out to the tail, which clears the menus, shows menu 10 and
		// drops the game data; every other case returns.
		switch (cmd) {
		case 2:
			GameData.level = data;
			HG.scheduleCommand(8194, GameData.level);
			return;

		case 3:
			GameData.level = -42;
			HG.scheduleCommand(8194, GameData.level);
			return;

		case 4:
			break;

		case 5:
			SaveGame.saveGame();
			break;

		case 7:
			return;

		case 9:
			HG.restartLevel();
			return;

		case 13:
			HG.pushMenu(new MenuControls());
			HG.showRootMenu(data);
			return;

		case 14:
			HG.loadLevel(3);
			clearGame();
			return;

		case 15: {
			GameData.fromSaveGame = true;

			// Only the first save, made when no saved game existed yet, replaces the menu stack
			// with menu 11.
			boolean first = !SaveGame.hasSavedGame();
			SaveGame.saveGame();

			if (first) {
				HG.clearMenus();
				HG.pushMenu(new hg.menu.Menu(11));
			}
			return;
		}

		case 17:

			HG.setSetting(0, 0);

			// Setting 4 gets 50 only when settings 4 and 5 are both 0.
			if (HG.getSetting(4) == 0
					&& HG.getSetting(5) == 0) {
				HG.setSetting(4, 50);
			}

			System.gc();

			Sound.stopAll();
			Sound.playNow(0);

			HG.saveSettings();
			HG.currentMenu().openRoot();
			return;

		case 18:
			HG.setSetting(4, 0);
			HG.setSetting(5, 0);
			HG.saveSettings();
			HG.currentMenu().openRoot();
			return;

		default:
			return;
		}

		HG.clearMenus();
		HG.showMenu(10);
		clearGame();
	}


	/**
	 * Drops the map, camera and boxes; levelProgress is left as it is and only totalProgress is
	 * reset.
	 */
	private static void clearGame() {
		GameData.map = null;
		GameData.camera = null;
		GameData.deathPig = null;
		GameData.box = null;

		GameData.totalProgress = 0;
	}


	public static boolean handleKey(int key,
			boolean held) {
		if (keyRepeat > 8) {
			keyRepeat = 8;
		}

		// Keys 6, 7 and 8 record a press lasting 200 ms past now in every state.
		switch (key) {
		case 6:
			GameData.centerKeyPressEnd = HG.totalTime + 200;
			break;
		case 7:
			GameData.leftKeyPressEnd = HG.totalTime + 200;
			break;
		case 8:
			GameData.rightKeyPressEnd = HG.totalTime + 200;
			break;
		}

		switch (HG.getCurrentLevel()) {
		case 0: {
			// While a box is open, every key goes to the softkey handler instead of the camera.
			if (BoxHandler.hasBoxes()) {
				GameData.softkeyHandler.onKey(key, held);
				break;
			}

			switch (key) {
			case 2:
			case 3:
			case 4:
			case 5:
				if (GameData.camera != null) {
					GameData.camera.handleKey(key, held);
				}
				break;

			case 6:
			case 7:
			case 8:
			case 19:
			case 20:
				GameData.camera.handleKey(key, held);
				break;
			}

			break;
		}

		case 1:
			// Keys are ignored for the first 400 ms, which matches the slide-in of the result box.
			if (HG.totalTime - GameData.stateStartTime >= 400) {

				switch (key) {
				case 6:
				case 7:

					if (held) {
						return false;
					}

					// Setting saveOnLoad here makes changeState save the next level once it has
					// loaded.
					if (GameData.mode != 2
							&& GameData.level < 30
							&& GameData.level < 26) {
						GameData.saveOnLoad = true;
					}

				// Keys 6 and 7 fall through to this case on purpose. On a fresh press, all three keys
				// load the next level.
				case 8:
					if (held) {
						break;
					}
					loadNextLevel();
					break;

				default:
					GameData.softkeyHandler.onKey(key, held);
				}

			}
			break;

		case 2: {
			int time = HG.totalTime - GameData.stateStartTime;
			if (time < 400) {
				break;
			}

			switch (key) {
			case 6:
			case 7:
				if (held) {
					return false;
				}

				// Retrying reloads the saved game (command 3 ignores data) or restarts the same
				// level through command 2.
				if (GameData.fromSaveGame) {
					handleCommand(3, -100);
				} else {
					handleCommand(2, GameData.level);
				}
				break;

			case 8: {
				if (held) {
					return false;
				}

				HG.showMenu(10);
				break;
			}

			default:
				GameData.softkeyHandler.onKey(key, held);
			}
			break;
		}

		case 3:
			LevelSelect.handleKey(key, held);
			break;
		}

		// Every path returns false, apart from the held-key early returns, which also return
		// false.
		return false;
	}


	/**
	 * Level 26 and above, or mode 2, returns to level select. Otherwise the next level file is
	 * opened only to check that it exists. Example: at level 4, levelFileName(5) is probed, then
	 * handleCommand(2, 5) schedules loading level 5. A missing file shows menu 10 instead.
	 */
	private static void loadNextLevel() {
		if (GameData.level >= 26
				|| GameData.mode == 2
				|| GameData.level >= 30) {
			HG.loadLevel(3);
			clearGame();
			return;
		}

		String levelFileName = LevelData.levelFileName(GameData.level + 1);

		InputStream openResource = Util.openResource("/"
				+ levelFileName);
		if (openResource == null) {
			HG.showMenu(10);
			return;
		}

		try {
			openResource.close();
		} catch (IOException e) {
			// the stream was only opened to check that the file exists
		}

		handleCommand(2,
				GameData.level + 1);
	}


	/**
	 * An index out of range is reset to 0 before the empty check, so an empty figure list leaves
	 * focusedFigure at 0 and returns. Each refocus wraps the previous camera in a new
	 * CharacterCamera.
	 */
	public static void focusCurrentCharacter() {
		if (GameData.focusedFigure < 0
				|| GameData.focusedFigure >= GameData.map.figures.size()) {
			GameData.focusedFigure = 0;
		}
		if (GameData.map.figures.size() == 0) {
			return;
		}
		MovingFigure object = (MovingFigure) GameData.map.figures
				.elementAt(GameData.focusedFigure);
		if (object != null) {
			GameData.camera = new CharacterCamera(object,
					GameData.camera);
		}
	}


	public static void focusNextCharacter() {
		// Wraps from the last figure back to 0.
		if (++GameData.focusedFigure >= GameData.map.figures.size()) {
			GameData.focusedFigure = 0;
		}
		if (GameData.map.figures.size() == 0) {
			return;
		}
		MovingFigure object = (MovingFigure) GameData.map.figures
				.elementAt(GameData.focusedFigure);
		if (object != null) {
			GameData.camera = new CharacterCamera(object,
					GameData.camera);
		}
	}


	public static void focusPreviousCharacter() {
		// Wraps from 0 to the last figure; with 3 figures, 0 becomes 2. An empty list leaves -1
		// and returns.
		if (--GameData.focusedFigure < 0) {
			GameData.focusedFigure = GameData.map.figures.size() - 1;
		}
		if (GameData.map.figures.size() == 0) {
			return;
		}
		MovingFigure object = (MovingFigure) GameData.map.figures
				.elementAt(GameData.focusedFigure);
		if (object != null) {
			GameData.camera = new CharacterCamera(object,
					GameData.camera);
		}
	}


	public static boolean keyReleased(int key) {

		switch (HG.getCurrentLevel()) {
		case 0:

			// Releases reach the camera only in state 0 with no box open.
			if (!BoxHandler.hasBoxes()) {
				GameData.camera.keyRepeat(key);

			}

			break;

		default:
			break;
		}

		return false;
	}


	public static boolean checkCheatCode(long cheatCode) {
		// Compares against one fixed code; a match opens menu 15 and reports the code as consumed.
		if (cheatCode == 496739) {
			HG.showMenu(15);
			return true;
		}

		return false;
	}


	public static void update(Graphics g) {
		switch (HG.getCurrentLevel()) {
		case 0:

			DrawFunctions.drawWorld(g);

			DrawFunctions.drawGameOverlay(g);

			if (BoxHandler.hasBoxes()) {
				BoxHandler.paint(g);
			}

			break;

		case 1: {
			DrawFunctions.drawWorld(g);
			if (GameData.box != null) {

				int f = HG.totalTime - GameData.stateStartTime;

				// slide the box in from the right during the first 400 ms
				int t = 0;
				// With a 240-pixel screen at f = 200, t = 240 - 240*200/400 = 120, so the box sits
				// half a screen to the right.
				if (f < 400) {
					t = Gfx.screenWidth - Gfx.screenWidth * f / 400;
				}

				int ch = GameData.box.width >> 1;
				int ty = Gfx.screenHeight - Gfx.getImageHeight(245) - GameData.box.height;
				int w = GameData.box.width;
				int h = GameData.box.height;
				int ow = Gfx.getImageWidth(258);
				int oh = Gfx.getImageHeight(258);

				// The panel is inset by half the size of image 258 on each side, and the box sits
				// above the height of image 245 at the bottom.
				Gfx.drawPanel(
						g,
						Gfx.screenWidth / 2 - ch + t + ow
								/ 2, ty + oh / 2, w - ow,
						h - oh,
						258);
				GameData.box
						.paint(g, Gfx.screenWidth / 2 + t, ty, Graphics.TOP
								| Graphics.HCENTER);

				DrawFunctions.drawHud(
						g,
						t,
						0,
						false,
						GameData.box,
						0,
						GameData.mode == 2
								|| GameData.level >= 26 ? 2
								: 1);

				DrawFunctions.drawScoreBar(g,
						f);
			}

			break;
		}

		case 2: {

			DrawFunctions.drawWorld(g);

			// The box waits 1000 ms, then slides in over 500 ms; at f = 250 on a 240-pixel screen,
			// t = 120.
			int f = HG.totalTime - GameData.stateStartTime
					- 1000;

			if (f < 0) {
				break;
			}

			int t = 0;
			if (f < 500) {
				t = Gfx.screenWidth
						- ((Gfx.screenWidth * f) / 500);
			}

			int ch = GameData.box.width >> 1;
			int ty = Gfx.screenHeight - Gfx.getImageHeight(245) - GameData.box.height;
			int w = GameData.box.width;
			int h = GameData.box.height;
			int ow = Gfx.getImageWidth(258);
			int oh = Gfx.getImageHeight(258);

			Gfx.drawPanel(
					g,
					(Gfx.screenWidth >> 1) - ch + t + ow
							/ 2, ty + oh / 2, w - ow, h - oh,
					258);
			GameData.box
					.paint(g, (Gfx.screenWidth >> 1) + t, ty,
							Graphics.TOP | Graphics.HCENTER);

			DrawFunctions.drawHud(g, t, 0,
					false, GameData.box, 0,
					1);

			return;
		}

		case 3:
			LevelSelect.render(g);
			break;
		}
	}


	/**
	 * Only id 0 yields a flag, 8; every other id gives 0.
	 */
	public static int getFlag(int id) {
		int ret = 0;
		switch (id) {
		case 0:
			ret = 8;
			break;
		}
		return ret;
	}


	public static void paint(Graphics g, int state, int offsetY,
			int newOffsetY, int direction) {
		switch (state) {
		case 0: {
			// Equal offsets mean the transition has finished, so only the progress bar is drawn,
			// at 100 when moving in and 0 otherwise.
			if (offsetY == newOffsetY) {
				if (direction == -1) {
					DrawFunctions.drawProgressBar(g, 0, 100);
					break;
				} else {
					DrawFunctions.drawProgressBar(g, 0, 0);
					break;
				}
			}

			// Adding the width of image 270 lets the wall edge travel fully off screen. Example: a
			// 240-pixel screen and a 16-pixel image give w = 256, and offsetY 1 of 4 gives xoffs =
			// 64. The wall then stands at 64 when moving in, or at 240 - 64 = 176 otherwise.
			int w = Gfx.screenWidth + Gfx.getImageWidth(270);

			g.setColor(Gfx.getColor(31));

			int xoffs = (offsetY == 0 ? 0 : ((w * offsetY) / newOffsetY));

			int x = 0;
			int y = 0;

			int piece;
			int frameSequence;
			int cols;

			if (direction == -1) {
				piece = 271;
				cols = 20;

				frameSequence = 0;
				x = xoffs;
			} else {
				piece = 270;
				cols = 24;

				frameSequence = 0;
				x = Gfx.screenWidth - xoffs;
			}

			// moving in fills from the left edge, moving out from the wall on
			g.fillRect(direction == -1 ? 0 : x, y, xoffs,
					Gfx.screenHeight);

			int h = Gfx.getImageHeight(piece);

			// The wall piece is tiled down the full screen height, one image height at a time.
			for (int ys = y; ys < Gfx.screenHeight; ys += h) {
				Gfx.drawFrame(g, x, ys, piece,
						frameSequence, cols);
			}

			if (direction == -1) {
				// The bar rides with the wall, starting one full travel width to its left.
				DrawFunctions.drawProgressBar(g, x
						- w, 100);
			} else {
				DrawFunctions.drawProgressBar(g, x, 0);
			}

		}
			break;
		}
	}


	public static void paintBackground(Graphics g) {

		DrawFunctions.drawHelpText(g);

	}


	public static void paintLoading(Graphics g, int type, int percent) {
		int dw = Gfx.screenWidth;
		int dh = Gfx.screenHeight;

		// The bar spans two thirds of the width and is centred; on a 240-pixel screen t = 160 and
		// l = 40, and 50 percent fills 80 pixels. Type 1 draws nothing, and types other than 0
		// draw only the progress bar.
		int t = (dw << 1) / 3;
		int l = (dw - t) / 2;
		int f = (t * percent) / 100;
		int y = 0;

		switch (type) {
		default:
			DrawFunctions.drawProgressBar(g, 0, percent);
			break;

		case 0: {
			Image bg = HG.getSplashImage();

			Gfx.fillScreen(g, 0x00FFFFFF);
			g.drawImage(bg, dw >> 1, dh >> 1,
					Graphics.HCENTER | Graphics.VCENTER);

			// Places the bar 10 pixels below the centred splash image.
			y = ((dh + bg.getHeight()) >> 1) + 10;

			g.setColor(0x006989af);

			g.drawRect(l - 2, y - 2, t + 3, 8);
			g.fillRect(l, y, f, 5);

			try {
				String lo = Language.stripBars(Language
						.getString(113));
				Gfx.drawString(g, (dw >> 1), y + 5
						+ 5, lo, 2,
						Graphics.HCENTER | Graphics.TOP, 0x0,
						0x006989af, 0x006989af);
			} catch (Exception ex) {
				// the loading text is optional
			}
		}
			break;

		case 1:
			break;
		}

	}


	/**
	 * Acts at most once per 3000 ms of game time. Example: at time 4000 with cooldownEnd 3500,
	 * cooldownEnd becomes 7000, and later calls do nothing until time passes 7000. A charge is
	 * spent with an effect if one is left; otherwise chargeUsed is reset to false. The figure
	 * halts and the device vibrates either way.
	 */
	public static void updateFigure(MovingFigure figure) {

		if (GameData.time > GameData.cooldownEnd) {
			GameData.cooldownEnd = GameData.time + 3000;
			GameData.chargeUsed = true;
			if (GameData.charges > 0) {
				GameData.charges--;

				SpecialFX fx = new SpecialFX(figure.position, 199, 400, 4);
				GameData.map.addPending(fx);
			} else {
				GameData.chargeUsed = false;
			}

			figure.halt();
			Device.vibrate2(200);
		}
	}
}
