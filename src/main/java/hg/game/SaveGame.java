package hg.game;

import hg.game.map.LevelData;
import hg.game.map.Map;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.game.objects.BalanceBlocks;
import hg.game.objects.Cage;
import hg.game.objects.DeathPig;
import hg.game.objects.Enemy;
import hg.game.objects.FragileBlock;
import hg.game.objects.HungerPig;
import hg.game.objects.MapObject;
import hg.game.objects.MovingFigure;
import hg.game.objects.PestiPig;
import hg.game.objects.Placeable;
import hg.game.objects.WarPig;
import hg.game.triggers.Trigger;
import hg.game.view.CharacterCamera;
import hg.game.view.FreeCameraImpr;
import hg.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// A static class to handle loading and saving of the user's progress through the levels
public class SaveGame {
	
	// Last saved game progress for each level, -1 if never played
	private static int[] levelProgress = null;
	
	/**
	 * Reads record 1 into levelProgress. Missing record, a different header or an IOException
	 * partway through all end with every one of the 31 levels set to -1.
	 */
	private static void loadProgress() {		
		boolean ok = false;
		if (Util.recordExists(1)) {
			try {
				DataInputStream in = Util.openRecordInput(1);
				int header = in.readInt();
				
				// Must match the header saveProgress writes; a record with any other header counts
				// as not loaded.
				if (header == (0x42FF01)) {
					// One signed byte per level, so each entry survives a save and reload only
					// within -128..127.
					levelProgress = new int[31];
					for (int i = 0; i < levelProgress.length; i++)
						levelProgress[i] = in.readByte();
					ok = true;
				}
			} catch (IOException e) { }
		}
		// Also reached after a read failed partway; the partly filled array is replaced, not kept.
		if (!ok) {
			// Initialize to -1 if not loaded
			levelProgress = new int[31];
			for (int i = 0; i < levelProgress.length; i++)
				levelProgress[i] = -1;
		}
	}
	
	// Reset the progress of every played level to 0
	public static void resetProgress() {
		if (levelProgress == null)
			loadProgress();
		
		// Only positive entries drop to 0; -1 stays, so never-played levels remain distinct from
		// played ones.
		for (int i = 0; i < levelProgress.length; i++)
			if (levelProgress[i] > 0) levelProgress[i] = 0;
		
		// Record 1 is rewritten even when nothing changed.
		saveProgress();
	}
	
	// Write the progress of all levels to record 1
	private static void saveProgress() {
		try {
			// Same layout loadProgress expects: the header, then one byte per level. Write errors
			// are swallowed, but the record is always closed.
			DataOutputStream out = Util.beginRecordOutput(1);
			out.writeInt(0x42FF01);
			for (int i = 0; i < levelProgress.length; i++)
				out.writeByte(levelProgress[i]);
		} catch (IOException e) {
		} finally {
			Util.commitRecord();
		}
	}
	
	public static int getProgress(int level) {
		// Level 0 always reports -1 without loading; other levels must lie in 1..30 or the array
		// index throws.
		if (level == 0) return -1;
		if (levelProgress == null) loadProgress();
		return levelProgress[level];
	}
	
	// Update the records if the specified progress exceeds a previously set one
	public static void updateProgress(int level, int progress) {
		if (levelProgress == null) loadProgress();
		
		// Progress only ever rises; an equal or lower value writes nothing.
		if (levelProgress[level] < progress) {
			levelProgress[level] = progress;
			saveProgress();
		}
	}

	public static int totalProgress() {
		if (levelProgress == null) loadProgress();
		
		int total = 0;
		// Only positive entries count, so -1 does not subtract. Example: {-1, 3, 0, 5} gives 8.
		for (int i = 0; i < levelProgress.length; i++)
			if (levelProgress[i] > 0)
				total += levelProgress[i];
				
		return total;
	}
	
	public static boolean hasSavedGame() {
		// True for both a full save and a level-only save, since both use record 2.
		return Util.recordExists(2);
	}
	
	public static void saveGame() {
		// Remove the existing save, if any
		if (Util.recordExists(2)) Util.deleteStore(2);
		
		DataOutputStream out = Util.beginRecordOutput(2);
		try {
			// After the header come chunks of id byte, length byte and payload. Chunk 1 must come
			// first, because loadGame skips every chunk until chunk 1 has loaded the level.
			out.writeInt(0x420001); // hg savegame file id
			
			// One buffer is reused for every chunk; each chunk resets it first so earlier payloads
			// are not repeated.
			ByteArrayOutputStream oB = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(oB);
			
			o.writeInt(GameData.level);
			o.writeByte((byte)GameData.charges);
			o.writeInt(GameData.time);
			o.flush();
			writeChunk((byte)1, oB, out);
			
			Vector cages = new Vector();
			
			// Only visible Placeables get a chunk 2, but every Cage is collected and saved
			// separately as chunk 6.
			for (int i=GameData.map.objects.size()-1;i>=0;i--) {
				MapObject obj = (MapObject)GameData.map.objects.elementAt(i);
				if (obj instanceof Placeable) {
					if (obj instanceof Cage) 
						cages.addElement(obj);
					if (((Placeable)obj).isVisible()) {
						oB.reset();
						Placeable piece = ((Placeable)obj);
						// The origin is the key loadPlaceable matches against the freshly loaded
						// map; position follows as the piece's current place.
						o.writeByte(piece.origin.layer);
						o.writeByte(piece.origin.row);
						o.writeByte(piece.origin.column);
						o.writeByte(piece.position.layer);
						o.writeByte(piece.position.row);
						o.writeByte(piece.position.column);
						piece.save(o);
						o.flush();
						writeChunk((byte)2, oB, out);
					}
				}
			}
			
			for (int i=cages.size()-1;i>=0;i--) {
				Cage c = (Cage)cages.elementAt(i);
				oB.reset();
				o.writeByte(c.position.layer);
				o.writeByte(c.position.row);
				o.writeByte(c.position.column);
				c.save(o);
				o.flush();
				writeChunk((byte)6, oB, out);
			}
			
			for (int i=GameData.map.triggers.size()-1;i>=0;i--) {
				Trigger trig = (Trigger)GameData.map.triggers.elementAt(i);
				oB.reset();
				Position pos = trig.getPosition();
				o.writeByte(pos.layer);
				o.writeByte(pos.row);
				o.writeByte(pos.column);
				trig.save(o);
				o.flush();
				writeChunk((byte)4, oB, out);
			}
			
			for (int i=GameData.map.tickables.size()-1;i>=0;i--) {
				Tickable tick = (Tickable)GameData.map.tickables.elementAt(i);
				if (tick instanceof BalanceBlocks) {
					BalanceBlocks balance = (BalanceBlocks)tick;
					
					oB.reset();
					o.writeByte(balance.homeA.layer);
					o.writeByte(balance.homeA.row);
					o.writeByte(balance.homeA.column);
					// Only the layer of posA is kept; on load the beam is shifted step by step until
					// it matches again.
					o.writeByte(balance.posA.layer);
					o.flush();
					writeChunk((byte)5, oB, out);
				}
			}
			
			// Player & camera
			oB.reset();
			MovingFigure f = null;
			if (GameData.camera instanceof CharacterCamera) {
				CharacterCamera cam = (CharacterCamera)GameData.camera;
				f = cam.figure;
			} else if (GameData.camera instanceof FreeCameraImpr) {
				FreeCameraImpr cam = (FreeCameraImpr)GameData.camera;
				f = cam.target;
			}
			// Enemies are never saved as the followed figure; the camera is then saved as
			// untargeted.
			if (f instanceof Enemy) f = null; // dont allow enemies
			if (f != null) {
				o.writeByte(1); // Targeted
				
				byte selected;
				// These codes must match the switch in loadCamera: 1 HungerPig, 2 DeathPig, 3
				// PestiPig, 4 WarPig, 0 none of these.
				if (f instanceof WarPig)
					selected = 4;
				else if (f instanceof DeathPig)
					selected = 2;
				else if (f instanceof HungerPig)
					selected = 1;
				else if (f instanceof PestiPig)
					selected = 3;
				else
					selected = 0;
				
				o.writeByte(selected);
			} else {
				o.writeByte(0); // Not targeted
			}
			// Camera position and target
			o.writeShort(GameData.camera.getOffsetX());
			o.writeShort(GameData.camera.getOffsetY());
			o.writeByte(GameData.camera.getVerticalOffset());
			o.writeInt(GameData.camera.getCellX());
			o.writeInt(GameData.camera.getCellY());
			
			o.writeInt(GameData.camera.getLevel());
			o.flush();
			writeChunk((byte)3, oB, out);
			
		} catch (IOException e) {
		}
		// Closed even after a write error.
		Util.commitRecord();
	}
	
	public static void saveLevel() {
		if (Util.recordExists(2)) Util.deleteStore(2);
		DataOutputStream out = Util.beginRecordOutput(2);
		try {
			// A level-only save holds just the level number; loading it restarts that level from
			// its file.
			out.writeInt(0x427A01); // level savegame file id
			out.writeInt(GameData.level);
		} catch (IOException e) {
		}
		Util.commitRecord();
	}
	
	public static void loadGame() {
		if (!Util.recordExists(2)) return;
		
		DataInputStream in = Util.openRecordInput(2);
		
		
		ByteArrayInputStream iB;
		
		try {
			int header = in.readInt();
			
			if (header == (0x420001)) { // a full savegame
				
				boolean levelLoaded = false;
				removedObjects = new Vector();
				byte[] chunk = new byte[50];
				
				try {
				while (in.available() > 0) {
					
					byte id = in.readByte();
					byte length = in.readByte();
					
					// The length arrives as one signed byte, so a chunk payload must stay within
					// 127 bytes.
					if (length > chunk.length) chunk = new byte[length+5];
					in.read(chunk, 0, length);
					
					// Chunks before chunk 1 are read past but ignored, since there is no map yet
					// to match them against.
					if (id != 1 && levelLoaded == false) continue;
					
					// Each chunk gets its own bounded stream, so a loader that reads less than the
					// payload leaves nothing behind in the record.
					iB = new ByteArrayInputStream(chunk, 0, length);
					DataInputStream i = new DataInputStream(iB);
					
					switch (id) {
						case 1: // general info
							int level = i.readInt();
							byte charges = i.readByte();
							int tick = i.readInt();
							
							// Change level
							GameData.level = level;
							String levelFile = LevelData.levelFileName(level);
							// A null or empty file name keeps the current map.
							if (levelFile != null && !levelFile.equals("")) {
								// reload the map
								GameData.map.load(new DataInputStream(Util.openResource("/"+levelFile)));
								DrawFunctions.updateAllBlockFlags();
							}
							
							GameData.charges = charges;
							GameData.time = tick;
							
							levelLoaded = true;
						break;
						
						case 2: // An existing removable block
							loadPlaceable(i, removedObjects);
						break;
						
						case 3: // player & camera
							loadCamera(i);
						break;
						
						case 4: // A trigger
							loadTrigger(i);
						break;
						
						case 5: // balance beams
							loadBalanceBlocks(i);
						break;
						
						case 6: // cages
							loadCage(i, removedObjects);
						break;
					}
				}
				
				} catch (IOException e) {
					// Before the level is loaded there is nothing to keep
					if (!levelLoaded) throw e;
				}
				
				// Data read up to the end or the first unreadable chunk, commit
				//load successful, clean up map
				for (int i=GameData.map.objects.size()-1;i>=0;i--) {
					MapObject obj = (MapObject)GameData.map.objects.elementAt(i);
					GameData.map.removePending(obj);
					
					// Use the load of existing objects in this special "cleanup mode" to zero their states
					if (obj instanceof Cage) ((Cage)obj).load(null);
					else if (obj instanceof FragileBlock) ((FragileBlock)obj).load(null);
				}
				GameData.map.flushRemovals();
				
				// Add existing objects
				GameData.map.objects = removedObjects;
				
				for (int i=removedObjects.size()-1;i>=0;i--) {
					MapObject obj = (MapObject)removedObjects.elementAt(i);
					GameData.map.markOccupied(obj.getPosition());
				}
				// Sorted again because removedObjects follows chunk order.
				GameData.map.sortObjects();
			} else if (header == (0x427A01)) {
				
				GameData.level = in.readInt();
				// Restarts the level with a free camera, no followed figure and tick 0.
				GameData.camera = new FreeCameraImpr();
				GameData.focusedFigure = -1;
				GameData.time = 0;
				
				// Load new level
				GameData.map = new Map();
				
				// A new Map and cleared boxes leave nothing of the previous level.
				BoxHandler.clearAll();
				
				String levelFile = LevelData.levelFileName(GameData.level);
				if (levelFile != null && !levelFile.equals("")) {
					// reload the map
					GameData.map.load(new DataInputStream(Util.openResource("/"+levelFile)));
					DrawFunctions.updateAllBlockFlags();
					
					// set the player to be followed if available
					if (GameData.camera instanceof CharacterCamera)
						GameData.focusedFigure = GameData.map.figures.indexOf(((CharacterCamera)GameData.camera).figure);
				}
			} else {
				// Not an IOException, so it reaches the caller.
				throw new RuntimeException();
			}
		} catch (IOException e) {
		}
		
		removedObjects = null;
	}
	
	// Objects removed during the loading, vector of MapObjects
	public static Vector removedObjects = null; 
	
	/**
	 * Example: chunk 1 carries an int, a byte and an int, so it is written as id 1, length 9, then
	 * 9 payload bytes.
	 */
	private static void writeChunk(byte id, ByteArrayOutputStream oB, DataOutputStream out) throws IOException {
		oB.flush();
		byte[] data = oB.toByteArray();
		out.writeByte(id);
		out.writeByte(data.length);
		out.write(data);
	}
	
	private static void loadCamera(DataInputStream in) throws IOException {
		// 1 follows a figure, 0 uses free coordinates; any other type reads nothing further.
		byte type = in.readByte();
		switch (type) {
			case 1: // Follow player
				byte playerType = in.readByte();
				MovingFigure who = null;
				
				// The loop does not stop at a match, so the last matching figure wins; code 0 or
				// an unknown code matches every figure.
				for (int i=0;i<GameData.map.figures.size();i++) {
					MovingFigure fig = (MovingFigure)GameData.map.figures.elementAt(i);
					switch (playerType) {
						case 1:
							if (!(fig instanceof HungerPig)) continue;
						break;
						case 2:
							if (!(fig instanceof DeathPig)) continue;
						break;
						case 3:
							if (!(fig instanceof PestiPig)) continue;
						break;
						case 4:
							if (!(fig instanceof WarPig)) continue;
						break;
					}
					who = fig;
				}
				// Without a matching figure, control falls through to read the free camera bytes.
				if (who != null) {
					GameData.camera = new CharacterCamera(who, null);
					break;
				}
				// No such figure: fall back to the free camera data
				
			case 0: // Free coordinates
				// Same order as saveGame writes: offsets x, y and vertical, then cell x, cell y and
				// level.
				short x = in.readShort();
				short y = in.readShort();
				in.readByte(); // vertical offset, not kept by the free camera
				int cellX = in.readInt();
				int cellY = in.readInt();
				int level = in.readInt();
				GameData.camera = new FreeCameraImpr(level, cellY, cellX, y, x);
			break;
		}
	}
	
	private static void loadPlaceable(DataInputStream i, Vector removedObjects) throws IOException {
		// Which BlockPiece is meant?
		byte cx = i.readByte();
		byte cy = i.readByte();
		byte cz = i.readByte();
		
		for (int j=GameData.map.objects.size()-1;j>=0;j--) {
			MapObject obj = (MapObject)GameData.map.objects.elementAt(j);
			if (obj instanceof Placeable) {
				Placeable piece = ((Placeable)obj);
				if (!piece.isVisible()) continue;
				// The cell bytes and piece state are read only after a match; an unmatched chunk
				// is simply left unread.
				if (!piece.position.equalsAt(cx, cy, cz)) continue;
				piece.position.layer = i.readByte();
				piece.position.row = i.readByte();
				piece.position.column = i.readByte();
				
				piece.load(i);
				
				// Piece matched, update position
				GameData.map.clearOccupiedIfFree(piece.origin, obj);
				GameData.map.markOccupied(piece.position);
				
				// add to existing objects and remove from map's
				removedObjects.addElement(obj);
				// Moving the piece out of map.objects keeps it from matching a second chunk and
				// from being reset by the cleanup in loadGame.
				GameData.map.objects.removeElementAt(j);
				return;
			}
		}
	}
	private static void loadTrigger(DataInputStream i) throws IOException {
		// Which trigger is meant?
		byte x = i.readByte();
		byte y = i.readByte();
		byte z = i.readByte();
		
		for (int j=GameData.map.triggers.size()-1;j>=0;j--) {
			Trigger trig = (Trigger)GameData.map.triggers.elementAt(j);
			if (!trig.getPosition().equalsAt(x, y, z)) continue;
			
			trig.load(i);
			return;
		}
	}
	private static void loadCage(DataInputStream i, Vector removedObjects) throws IOException {
		// Which cage is meant?
		byte x = i.readByte();
		byte y = i.readByte();
		byte z = i.readByte();
		
		for (int j=GameData.map.objects.size()-1;j>=0;j--) {
			MapObject obj = (MapObject)GameData.map.objects.elementAt(j);
			if (obj instanceof Cage) {
				if (!((Cage)obj).position.equalsAt(x, y, z)) continue;
				
				((Cage)obj).load(i);
				
				// Same move as for placeables, so the cage survives the cleanup.
				GameData.map.objects.removeElementAt(j);
				removedObjects.addElement(obj);
				return;
			}
		}
	}
	private static void loadBalanceBlocks(DataInputStream i) throws IOException {
		byte x = i.readByte();
		byte y = i.readByte();
		byte z = i.readByte();
		
		for (int j=GameData.map.tickables.size()-1;j>=0;j--) {
			Tickable tick = (Tickable)GameData.map.tickables.elementAt(j);
			if (tick instanceof BalanceBlocks) {
				BalanceBlocks balance = (BalanceBlocks)tick;
				if (!balance.homeA.equalsAt(x, y, z)) continue;
				
				// Each step moves posA and posB one layer in opposite directions, as
				// BalanceBlocks.move does. Example: posA layer 2 and position 4 take two steps.
				byte position = i.readByte();
				
				while (balance.posA.layer < position) {
					GameData.map.shiftLayersUp(balance.posA);
					GameData.map.shiftLayersDown(balance.posB);
					balance.posA.addOffset(1, 0, 0);
					balance.posB.addOffset(-1, 0, 0);
				}
				while (balance.posA.layer > position) {
					GameData.map.shiftLayersDown(balance.posA);
					GameData.map.shiftLayersUp(balance.posB);
					balance.posA.addOffset(-1, 0, 0);
					balance.posB.addOffset(1, 0, 0);
				}
				
				return;
			}
		}
	}
}
