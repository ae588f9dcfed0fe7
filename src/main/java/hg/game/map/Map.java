/*
 * Keeps one level as a grid of tile shorts indexed [layer][row][column], plus an object list
 * sorted by cell, and drives its objects each frame. load reads the grid from a stream and turns
 * object block ids into objects queued through addPending. update runs triggers, tickables and
 * queued moves, applies queued removals and additions, re-sorts, then lets objects near each moved
 * Movable try to fall. The sort key (row, then layer, then column) matches the order draw visits
 * cells, so cell lookups can binary-search the list. Shared game state lives in GameData statics,
 * and several lookups search GameData.map's list rather than this instance's, so load must run
 * before update or any lookup.
 */
package hg.game.map;

import hg.game.DrawFunctions;
import hg.game.GameData;
import hg.game.objects.Collectable;
import hg.game.objects.DeathPig;
import hg.game.objects.Door;
import hg.game.objects.Enemy;
import hg.game.objects.FragileBlock;
import hg.game.objects.HungerPig;
import hg.game.objects.Lever;
import hg.game.objects.MapObject;
import hg.game.objects.Movable;
import hg.game.objects.MovementClone;
import hg.game.objects.MovingFigure;
import hg.game.objects.PestiPig;
import hg.game.objects.Placeable;
import hg.game.objects.Platform;
import hg.game.objects.PushItem;
import hg.game.objects.SpecialGate;
import hg.game.objects.SpikesTrap;
import hg.game.objects.Target;
import hg.game.objects.WarPig;
import hg.game.objects.WeightButton;
import hg.game.triggers.Trigger;
import hg.game.view.Camera;
import hg.util.Gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Map {
   /**
    * Placeholder sizes; load replaces width, height and layers with values read from the stream.
    */
   public int width = 7;
   public int height = 5;
   public int layers = 5;
   /**
    * Only the figures made in load from block ids 1 to 4 are put here; isLevelComplete walks this
    * list.
    */
   public final Vector figures = new Vector();
   /**
    * Stays null until load creates it, and update returns at once while it is null; addPending
    * only queues, so objects can be queued before this exists.
    */
   public Vector objects = null;
   public final Vector triggers = new Vector();
   public final Vector tickables = new Vector();
   // tile flags: 0x7f block id, 0x80 occupied by an object, 0x700 state derived from the block below, 0x800 hidden, 0x1000 animated
   public short[][][] tiles;
   /**
    * Per-cell vertical pixel shift, indexed [row][column] and shared by every layer of the cell;
    * draw subtracts it from both blocks and objects. load allocates it zero-filled.
    */
   public int[][] offsets;
   /**
    * Set whenever an object may be out of cell order; sortObjects does its work only while this is
    * true and clears it.
    */
   private boolean sortPending = false;
   /**
    * Removals and additions are queued and applied by flushRemovals and flushAdditions, so objects
    * can ask to be added or removed while the lists are being walked.
    */
   private final Vector pendingRemovals = new Vector();
   private final Vector pendingAdditions = new Vector();
   /**
    * Filled by addMovingObject; update calls move() on each entry once and then drops it.
    */
   private final Vector movingObjects = new Vector();
   /**
    * Each entry names a Movable that just moved; update checks the entry's cell and the cell above
    * it for objects that should fall, then drops the entry.
    */
   private final Vector movements = new Vector();

   static {
      int[][] variants = {{108, 24, 25}, {109, 26, 27}, {110, 28, 29}};
   }

   /**
    * Resets the GameData statics and the static state of Trigger and Platform, so building a new
    * Map clears what the previous level left behind.
    */
   public Map() {
      GameData.deathPig = null;
      GameData.charges = 0;
      GameData.cooldownEnd = 0;
      GameData.mode = 0;
      GameData.goalReached = false;
      Trigger.clearAll();
      Platform.clearAll();
      this.sortPending = false;
      GameData.cameraSwitchTime = -200;
      GameData.box = null;
   }

   /**
    * Stream layout: width, height and stored layer count as single bytes, then one byte per stored
    * layer for each cell (rows, then columns, then layers), then a named position table. Any
    * IOException is rethrown as a RuntimeException with no cause attached.
    */
   public final void load(DataInputStream stream) {
      try {
         this.width = stream.readByte();
         this.height = stream.readByte();
         int storedLayers = stream.readByte();
         // Three more layers than the stream stores are added on top; they start as 0 (empty) and
         // give objects room to be lifted or stacked above the stored terrain.
         this.layers = storedLayers + 3;
         this.tiles = new short[this.layers][this.height][this.width];
         this.offsets = new int[this.height][this.width];

         for(int row = 0; row < this.height; ++row) {
            for(int col = 0; col < this.width; ++col) {
               for(int layer = 0; layer < storedLayers; ++layer) {
                  this.tiles[layer][row][col] = (short)stream.readByte();
                  Position position;
                  // Id 127 and ids whose image column in Block.blockTable is -1 become empty
                  // cells, so the switch never sees them.
                  if(this.tiles[layer][row][col] == 127) {
                     this.tiles[layer][row][col] = 0;
                  } else if(Block.blockTable[this.tiles[layer][row][col]][1] == -1) {
                     this.tiles[layer][row][col] = 0;
                  } else {
                     switch(this.tiles[layer][row][col]) {
                     // For object ids the cell is left as 128: block id 0 with only the occupied
                     // bit, because the object, not the tile, now draws and acts there.
                     case 1:
                        position = new Position(layer, row, col);
                        HungerPig hungerPig = new HungerPig(layer, row, col);
                        this.addPending(hungerPig);
                        this.figures.addElement(hungerPig);
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 2:
                        position = new Position(layer, row, col);
                        DeathPig deathPig = new DeathPig(layer, row, col);
                        this.addPending(deathPig);
                        this.figures.addElement(deathPig);
                        GameData.deathPig = deathPig;
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 3:
                        position = new Position(layer, row, col);
                        PestiPig pestiPig = new PestiPig(layer, row, col);
                        this.addPending(pestiPig);
                        this.figures.addElement(pestiPig);
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 4:
                        WarPig warPig = new WarPig(layer, row, col);
                        this.addPending(warPig);
                        this.figures.addElement(warPig);
                        this.tiles[layer][row][col] = 128;
                        break;
                     // These ids stay as blocks and only get the animated bit, so draw cycles
                     // their frames.
                     case 18:
                     case 20:
                     case 23:
                        this.tiles[layer][row][col] |= 4096;
                        break;
                     // Unlike most object ids, the fragile block keeps its block id in the cell
                     // and only adds the occupied bit.
                     case 22:
                        this.tiles[layer][row][col] |= 128;
                        position = new Position(layer, row, col);
                        this.addPending(new FragileBlock(position, Block.blockTable[22][1]));
                        break;
                     case 25:
                     case 26:
                     case 27:
                        position = new Position(layer, row, col);
                        this.addPending(new Door(position, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 34:
                     case 35:
                     case 36:
                        position = new Position(layer, row, col);
                        this.addPending(new WeightButton(position, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 37:
                     case 38:
                     case 39:
                        position = new Position(layer, row, col);
                        this.addPending(new Lever(position, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 40:
                     case 41:
                     case 42:
                        position = new Position(layer, row, col);
                        this.addPending(new Target(position, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 49:
                        this.addPending(new SpikesTrap(layer, row, col, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 50:
                     case 51:
                     case 91:
                     case 103:
                     case 104:
                        position = new Position(layer, row, col);
                        PushItem item = new PushItem(layer, row, col, Block.blockTable[this.tiles[layer][row][col]][1]);
                        this.addPending(item);
                        // Both branches clear the cell the same way; ids 103 and 104 also call
                        // activate() on the new PushItem.
                        if(this.tiles[layer][row][col] != 103 && this.tiles[layer][row][col] != 104) {
                           this.tiles[layer][row][col] = 128;
                        } else {
                           this.tiles[layer][row][col] = 128;
                           item.activate();
                        }
                        break;
                     case 53:
                        position = new Position(layer, row, col);
                        this.addPending(new Collectable(layer, row, col, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     // The block id stays in the cell (with the animated bit) under a weight-0
                     // Movable; isLevelComplete tests for this id under each figure.
                     case 81:
                        Movable movable;
                        (movable = new Movable(layer, row, col, 228, 0)).weight = 0;
                        this.addPending(movable);
                        this.tiles[layer][row][col] |= 4096;
                        break;
                     case 85:
                     case 86:
                     case 87:
                     case 88:
                        // Enemies get the raw block id, not an image from Block.blockTable, and
                        // are not added to figures.
                        this.addPending(new Enemy(layer, row, col, this.tiles[layer][row][col], 0));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 95:
                     case 96:
                        position = new Position(layer, row, col);
                        this.addPending(new SpecialGate(position, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     case 108:
                        this.addPending(new Movable(layer, row, col, Block.blockTable[this.tiles[layer][row][col]][1]));
                        this.tiles[layer][row][col] = 128;
                        break;
                     default:
                        break;
                     }
                  }
               }
            }
         }

         // Runs over all layers, the three added ones included; updateCellFlags reads only the
         // block id below, not its flags, so the order of cells here does not matter.
         for(int layer = 0; layer < this.layers; ++layer) {
            for(int row = 0; row < this.height; ++row) {
               for(int col = 0; col < this.width; ++col) {
                  this.updateCellFlags(layer, row, col);
               }
            }
         }

         this.objects = new Vector();
         // Each entry is a length byte, that many name bytes, then column, row and layer bytes; a
         // later entry with the same name replaces the earlier one in the table.
         int entryCount = stream.readByte();
         Hashtable namedPositions = new Hashtable(entryCount);

         for(int entry = 0; entry < entryCount; ++entry) {
            int nameLength = stream.readByte();
            byte[] nameBytes = new byte[nameLength];
            stream.readFully(nameBytes);
            String name = new String(nameBytes);
            byte col = stream.readByte();
            int row = stream.readByte();
            int layer = stream.readByte();
            namedPositions.put(name, new Position(layer, row, col));
         }

         // Objects made from the grid are flushed and sorted first, so the objects LevelData adds
         // land in a list already ordered by cell; the second flush and sort then take in those
         // additions.
         this.flushAdditions();
         this.sortObjects();
         LevelData.loadLevelObjects(namedPositions);
         this.flushAdditions();
         this.sortObjects();
      } catch (IOException e) {
         throw new RuntimeException();
      }
   }

   public final void refreshCell(Position position) {
      this.updateCellFlags(position.layer, position.row, position.column);
   }

   // Recomputes bits 0x700 of a cell from its own block and the block below it.
   public final void updateCellFlags(int layer, int row, int col) {
      // Clears bits 0x700 (mask -1793 is ~0x700) and keeps the block id and all other flags.
      short flags = (short)(this.tiles[layer][row][col] & -1793);
      boolean inheritBelow = false;
      // An empty cell (id 0) always takes its state from the block below.
      if((flags & 127) != 0) {
         switch(flags & 127) {
         case 11:
         case 12:
            inheritBelow = true;
            break;
         // These ids always get state 0x700 regardless of what lies below them.
         case 37:
         case 38:
         case 39:
         case 125:
         case 126:
         case 127:
            this.tiles[layer][row][col] = (short)(flags | 1792);
            break;
         default:
            // Column 2 of Block.blockTable equal to 2 marks a block that takes its state from
            // below, like an empty cell.
            if(Block.blockTable[flags & 127][2] == 2) {
               inheritBelow = true;
            } else {
               // Any other solid block gets state 0x100.
               this.tiles[layer][row][col] = (short)(flags | 256);
            }
         }
      } else {
         inheritBelow = true;
      }

      if(inheritBelow) {
         // Example: an empty cell over id 14 gets 0x400, and one over id 20 gets 0x700; a block
         // below that is neither listed nor marked 2 in column 2 leaves all state bits clear.
         if(layer > 0) {
            switch(this.tiles[layer - 1][row][col] & 127) {
            case 0:
            case 18:
            case 23:
            case 127:
               this.tiles[layer][row][col] = (short)(flags | 1536);
               return;
            case 13:
            case 69:
            case 73:
            case 76:
               this.tiles[layer][row][col] = (short)(flags | 1280);
               return;
            case 14:
            case 68:
            case 72:
            case 75:
               this.tiles[layer][row][col] = (short)(flags | 1024);
               return;
            case 15:
            case 74:
            case 78:
               this.tiles[layer][row][col] = (short)(flags | 512);
               return;
            case 16:
            case 77:
            case 79:
               this.tiles[layer][row][col] = (short)(flags | 768);
               return;
            case 20:
               this.tiles[layer][row][col] = (short)(flags | 1792);
               return;
            default:
               if(Block.blockTable[this.tiles[layer - 1][row][col] & 127][2] == 2) {
                  this.tiles[layer][row][col] = (short)(flags | 1536);
               } else {
                  this.tiles[layer][row][col] = flags;
               }
               break;
            }
         } else {
            // Layer 0 has nothing below it, so it is treated like a cell over empty space and gets
            // 0x600.
            this.tiles[layer][row][col] = (short)(flags | 1536);
         }
      }

   }

   /**
    * Only cells with the occupied bit are searched. The scan starts at the first object at the
    * cell and stops at the first object elsewhere, and a MovementClone stands for its owner. The
    * list searched is GameData.map's, not necessarily this instance's.
    */
   public final Movable getMovableAt(Position position) {
      if((this.tiles[position.layer][position.row][position.column] & 128) != 0) {
         int index = GameData.map.findObjectIndex(position);

         for(int size = GameData.map.objects.size(); index < size; ++index) {
            MapObject object;
            if(!position.equals((object = (MapObject)GameData.map.objects.elementAt(index)).getPosition())) {
               break;
            }

            if(object instanceof MovementClone) {
               object = ((MovementClone)object).owner;
            }

            if(object instanceof Movable) {
               return (Movable)object;
            }
         }
      }

      return null;
   }

   /**
    * Same search as getMovableAt but for a Collectable: only cells with the occupied bit, a
    * MovementClone stands for its owner, the list searched is GameData.map's, and the result is
    * null when no match is found.
    */
   public final Collectable getCollectableAt(Position position) {
      if((this.tiles[position.layer][position.row][position.column] & 128) != 0) {
         int index = GameData.map.findObjectIndex(position);

         for(int size = GameData.map.objects.size(); index < size; ++index) {
            MapObject object;
            if(!position.equals((object = (MapObject)GameData.map.objects.elementAt(index)).getPosition())) {
               break;
            }

            if(object instanceof MovementClone) {
               object = ((MovementClone)object).owner;
            }

            if(object instanceof Collectable) {
               return (Collectable)object;
            }
         }
      }

      return null;
   }

   // Binary search over the objects, which are kept sorted by cell index.
   public final int findObjectIndex(Position position) {
      // The list must hold at least one object, since the first probe always reads an element.
      int size = this.objects.size();
      int low = 0;
      int key = this.cellIndex(position);
      int mid = 0;

      int half;
      // Each probe halves the span; when the probed key is lower, low moves past mid, and half is
      // clamped so that low + half stays below size. Example, keys [1,3,5,7] looking for 7: mid 2
      // (key 5), low becomes 2 and half is clamped to 1; span 1 gives mid 2 again and low becomes
      // 3; span 0 probes mid 3 and matches.
      for(int span = size; span >= 0; span = half) {
         half = span / 2;
         mid = low + half;
         MapObject object = (MapObject)this.objects.elementAt(mid);
         int objectKey = this.cellIndex(object.getPosition());
         if(key == objectKey) {
            break;
         }

         if(objectKey < key && (low = mid + span % 2) + half >= size) {
            half = size - low - 1;
         }

         if(span <= 0) {
            break;
         }
      }

      // A hit may land on any object of the cell; stepping back at most two places, and only while
      // positions are equal, gives callers an index from which to walk forward over that cell.
      if(mid > 0 && ((MapObject)this.objects.elementAt(mid - 1)).getPosition().equals(position)) {
         return mid > 1 && ((MapObject)this.objects.elementAt(mid - 2)).getPosition().equals(position)?mid - 2:mid - 1;
      } else {
         // With no hit, mid is near where the key would sit; callers compare positions and stop on
         // the first mismatch.
         return Math.min(mid, size - 1);
      }
   }

   /**
    * Scans every object except the one given, testing a Placeable by its position field and any
    * other object by occupies(); the occupied bit (mask -129 is ~0x80) is cleared only when none
    * of them is at the cell.
    */
   public final void clearOccupiedIfFree(Position position, MapObject ignored) {
      for(int index = this.objects.size() - 1; index >= 0; --index) {
         MapObject object;
         if((object = (MapObject)this.objects.elementAt(index)) != ignored) {
            if(object instanceof Placeable) {
               if(((Placeable)object).position.equals(position)) {
                  return;
               }
            } else if(object.occupies(position)) {
               return;
            }
         }
      }

      this.clearFlags(position, (short)-129);
   }

   /**
    * An object now at this cell may be out of order in the list, so a sort is requested.
    */
   public final void markOccupied(Position position) {
      this.addFlags(position, (short)128);
      this.sortPending = true;
   }

   /**
    * Moves the whole column at the given row and column down one layer: each layer takes the one
    * above, the bottom layer is lost, and the top keeps its old content without the occupied bit.
    * State bits move with the tiles and are not recomputed here. Every Placeable and MovementClone
    * in that column then has its layer lowered by one to stay on its tile.
    */
   public final void shiftLayersDown(Position position) {
      int index;
      for(index = 0; index < this.layers - 1; ++index) {
         this.tiles[index][position.row][position.column] = this.tiles[index + 1][position.row][position.column];
      }

      this.tiles[this.layers - 1][position.row][position.column] = (short)(this.tiles[this.layers - 2][position.row][position.column] & -129);

      for(index = this.objects.size() - 1; index >= 0; --index) {
         MapObject object;
         if((object = (MapObject)this.objects.elementAt(index)) instanceof Placeable) {
            Placeable placeable;
            if((placeable = (Placeable)object).position.matchesRowCol(position.column, position.row)) {
               placeable.position.addOffset(-1, 0, 0);
            }
         } else if(object instanceof MovementClone) {
            MovementClone clone;
            if((clone = (MovementClone)object).position.matchesRowCol(position.column, position.row)) {
               clone.position.addOffset(-1, 0, 0);
            }
         }
      }

   }

   /**
    * Inverse of shiftLayersDown: the top layer is lost, and layer 0 keeps a copy of its old
    * content without the occupied bit. In that copy, block id 28 is replaced by 30 while the other
    * bits are kept (mask -128).
    */
   public final void shiftLayersUp(Position position) {
      int index;
      for(index = this.layers - 1; index > 0; --index) {
         this.tiles[index][position.row][position.column] = this.tiles[index - 1][position.row][position.column];
      }

      this.tiles[0][position.row][position.column] = (short)(this.tiles[1][position.row][position.column] & -129);
      if((this.tiles[0][position.row][position.column] & '\u007f') == '\u001c') {
         this.tiles[0][position.row][position.column] = (short)(this.tiles[0][position.row][position.column] & -128 | '\u001e');
      }

      for(index = this.objects.size() - 1; index >= 0; --index) {
         MapObject object;
         if((object = (MapObject)this.objects.elementAt(index)) instanceof Placeable) {
            Placeable placeable;
            if((placeable = (Placeable)object).position.matchesRowCol(position.column, position.row)) {
               placeable.position.addOffset(1, 0, 0);
            }
         } else if(object instanceof MovementClone) {
            MovementClone clone;
            if((clone = (MovementClone)object).position.matchesRowCol(position.column, position.row)) {
               clone.position.addOffset(1, 0, 0);
            }
         }
      }

   }

   /**
    * Order per call: triggers, tickables, queued moves, then removals, additions and the sort,
    * then fall checks. Every loop walks backwards so entries can be removed by index without
    * skipping any.
    */
   public final void update() {
      if(this.objects == null) return;
      int index;
      if(this.triggers != null) {
         for(index = this.triggers.size() - 1; index >= 0; --index) {
            ((Trigger)this.triggers.elementAt(index)).evaluate();
         }
      }

      for(index = this.tickables.size() - 1; index >= 0; --index) {
         ((Tickable)this.tickables.elementAt(index)).tick();
      }

      // A move changes positions and can break the cell order, so a sort is forced before the fall
      // checks use findObjectIndex.
      if(this.movingObjects.size() > 0) {
         this.sortPending = true;
      }

      for(index = this.movingObjects.size() - 1; index >= 0; --index) {
         MovingObject movingObject = (MovingObject)this.movingObjects.elementAt(index);
         // The Movement is built before move() runs; only Movables get one, so other moving
         // objects never set off fall checks.
         if(movingObject instanceof Movable) {
            this.movements.addElement(new Movement((Movable)movingObject));
         }

         movingObject.move();
         this.movingObjects.removeElementAt(index);
      }

      // Removals go first so a cell freed this frame can lose its occupied bit before the fall
      // checks read that bit.
      this.flushRemovals();
      this.flushAdditions();
      this.sortObjects();

      // Entries added through flushAdditions just above are handled in this same pass.
      for(index = this.movements.size() - 1; index >= 0; --index) {
         Movement movement = (Movement)this.movements.elementAt(index);
         // The moved object tries to fall first; then any non-animating Movable found at the
         // Movement's cell gets the same chance.
         movement.movable.tryFall();
         if((this.getTileAt(movement.position) & 128) != 0) {
            MapObject object;
            for(int objectIndex = this.findObjectIndex(movement.position); objectIndex < this.objects.size()
                  && (object = (MapObject)this.objects.elementAt(objectIndex)).getPosition().equals(movement.position); ++objectIndex) {
               if(object instanceof MovementClone) {
                  object = ((MovementClone)object).owner;
               }

               if(object instanceof Movable && !((Movable)object).isAnimating()) {
                  ((Movable)object).tryFall();
               }
            }
         }

         // This changes the Movement's own position. The entry is dropped right after.
         ++movement.position.layer;
         // The cell one layer above is checked the same way, so an object that rested on the moved
         // one can drop.
         if((this.getTileAt(movement.position) & 128) != 0) {
            MapObject object;
            for(int objectIndex = this.findObjectIndex(movement.position); objectIndex < this.objects.size()
                  && (object = (MapObject)this.objects.elementAt(objectIndex)).getPosition().equals(movement.position); ++objectIndex) {
               if(object instanceof MovementClone) {
                  object = ((MovementClone)object).owner;
               }

               if(object instanceof Movable && !((Movable)object).isAnimating()) {
                  ((Movable)object).tryFall();
               }
            }
         }

         this.movements.removeElementAt(index);
      }

   }

   /**
    * Walks the queue backwards, so later additions reach the object list first; the sort puts the
    * list back in cell order. A MapObject already in the list is not added twice, but the
    * Tickable, Trigger and Movement checks run whether or not it was already in the object list.
    */
   public final void flushAdditions() {
      for(int index = this.pendingAdditions.size() - 1; index >= 0; --index) {
         Object pending;
         if((pending = this.pendingAdditions.elementAt(index)) instanceof MapObject && !this.objects.contains(pending)) {
            this.objects.addElement(pending);
            if(pending instanceof Placeable) {
               ((Placeable)pending).prepare();
            }

            this.markOccupied(((MapObject)pending).getPosition());
            this.sortPending = true;
         }

         if(pending instanceof Tickable) {
            this.tickables.addElement(pending);
         }

         if(pending instanceof Trigger) {
            this.triggers.addElement(pending);
         }

         if(pending instanceof Movement) {
            this.movements.addElement(pending);
         }

         this.pendingAdditions.removeElementAt(index);
      }

   }

   /**
    * The position is read before removal; the occupied bit is cleared only for positions inside
    * the grid, and only when no other object still claims the cell.
    */
   public final void flushRemovals() {
      for(int index = this.pendingRemovals.size() - 1; index >= 0; --index) {
         Object pending;
         if((pending = this.pendingRemovals.elementAt(index)) instanceof MapObject) {
            Position position = ((MapObject)pending).getPosition();
            this.objects.removeElement(pending);
            if(this.isInBounds(position)) {
               this.clearOccupiedIfFree(position, (MapObject)pending);
            }

            this.sortPending = true;
         }

         if(pending instanceof Tickable) {
            this.tickables.removeElement(pending);
         }

         if(pending instanceof Trigger) {
            this.triggers.removeElement(pending);
         }

         this.pendingRemovals.removeElementAt(index);
      }

   }

   /**
    * Orders cells by row, then layer, then column. Example with width 7 and 5 layers: row 1, layer
    * 2, column 3 gives 3 + 7 * (2 + 5 * 1) = 52.
    */
   private int cellIndex(Position position) {
      return position.column + this.width * (position.layer + this.layers * position.row);
   }

   // Insertion sort from the back: by cell index, then by getLayer().
   public final void sortObjects() {
      // The part of the list after the current index is kept sorted; minSortedKey is the smallest
      // key in that part. An object with a smaller key is already in place, otherwise it slides
      // right past lower keys and past objects of the same cell with a lower getLayer().
      if(this.sortPending) {
         int minSortedKey = Integer.MAX_VALUE;

         for(int index = this.objects.size() - 1; index >= 0; --index) {
            MapObject object = (MapObject)this.objects.elementAt(index);
            int key;
            if((key = this.cellIndex(object.getPosition())) >= minSortedKey) {
               int target = index + 1;
               int order = object.getLayer();

               for(; target < this.objects.size(); ++target) {
                  MapObject next = (MapObject)this.objects.elementAt(target);
                  int nextKey;
                  if((nextKey = this.cellIndex(next.getPosition())) < key) {
                     this.objects.setElementAt(next, target - 1);
                  } else {
                     // Objects of the same cell end up in ascending getLayer() order, so the
                     // lookups above return the lowest-layer match first.
                     if(nextKey != key || next.getLayer() >= order) {
                        break;
                     }

                     this.objects.setElementAt(next, target - 1);
                  }
               }

               this.objects.setElementAt(object, target - 1);
            } else {
               minSortedKey = key;
            }
         }

         this.sortPending = false;
      }
   }

   public final void addPending(Object object) {
      this.pendingAdditions.addElement(object);
   }

   /**
    * Removing from the pending additions too means an object added and removed before the next
    * flush never reaches the lists as an addition.
    */
   public final void removePending(Object object) {
      this.pendingRemovals.addElement(object);
      this.pendingAdditions.removeElement(object);
   }

   public final void addMovingObject(MovingObject object) {
      this.movingObjects.addElement(object);
   }

   public final short getTileAt(Position position) {
      return this.tiles[position.layer][position.row][position.column];
   }

   public final short getTile(int layer, int row, int col) {
      return this.tiles[layer][row][col];
   }

   public final void addFlags(Position position, short flags) {
      this.tiles[position.layer][position.row][position.column] = (short)(this.tiles[position.layer][position.row][position.column] | flags);
   }

   public final void clearFlags(Position position, short mask) {
      this.tiles[position.layer][position.row][position.column] = (short)(this.tiles[position.layer][position.row][position.column] & mask);
   }

   public final boolean isInBounds(Position position) {
      if(position.layer >= 0 && position.layer < this.layers && position.row >= 0 && position.row < this.height && position.column >= 0 && position.column < this.width) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only MovingFigures whose isMovable() is true count; the one with the highest layer wins, and
    * on equal layers the one later in the list wins, since the scan runs backwards and needs a
    * strictly higher layer to replace.
    */
   public final MovingFigure findFigureAt(int col, int row) {
      MovingFigure best = null;

      for(int index = this.objects.size() - 1; index >= 0; --index) {
         MapObject object;
         MovingFigure figure;
         if((object = (MapObject)this.objects.elementAt(index)) instanceof MovingFigure && (figure = (MovingFigure)object).isMovable() && figure.position.matchesRowCol(col, row) && (best == null || figure.position.layer > best.position.layer)) {
            best = figure;
         }
      }

      return best;
   }

   public final void draw(Graphics graphics, Camera camera) {
      // Setting 9 switches on the neighbour icons drawn over blocks.
      boolean showOverlay = HG.getSetting(9) != 0;
      int cameraCol = camera.getCellX();
      int cameraRow = camera.getCellY();
      // Cells are 72 pixels wide and rows 60 pixels tall; these origins place the camera's cell
      // near the screen centre, shifted by the camera's pixel offset.
      int originX = (Gfx.screenWidth + 72) / 2 - cameraCol * 72 - camera.getOffsetX();
      int originY = 60 + Gfx.screenHeight / 2 - cameraRow * 60 - camera.getOffsetY();
      boolean cursorVisible = camera.isHintVisible();
      int cursorLayer = camera.getLevel();
      // A camera level of -1 means no layer was chosen, so the cursor sits on the topmost layer
      // holding a block, or on layer 0 if the column is empty.
      if(cursorVisible && cursorLayer == -1 && cameraCol >= 0 && cameraCol < this.width && cameraRow >= 0 && cameraRow < this.height) {
         // place the cursor on the topmost non-empty layer
         for(cursorLayer = this.layers - 1; cursorLayer > 0 && (this.tiles[cursorLayer][cameraRow][cameraCol] & 127) == 0; --cursorLayer) {
            ;
         }
      }

      Gfx.fillScreen(graphics, 0);
      // Each layer is drawn 30 pixels (half a row) higher, so rows below the visible band can
      // still reach the screen; the row range is widened by layers / 2 to include them.
      int firstRow = cameraRow + (camera.getOffsetY() - Gfx.screenHeight / 2) / 60 - 1;
      int partialRowsEnd = firstRow + this.layers / 2;
      int lastRow = cameraRow + (camera.getOffsetY() + Gfx.screenHeight / 2) / 60 + 1;
      int rowEnd = Math.min(lastRow + this.layers / 2 + 1, this.height + 1);
      int colStart = Math.max(-1, cameraCol + (camera.getOffsetX() - Gfx.screenWidth / 2) / 72 - 1);
      int colEnd = Math.min(this.width + 1, cameraCol + (camera.getOffsetX() + 36 + Gfx.screenWidth / 2) / 72 + 1);
      Position position = new Position(0, 0, 0);

      for(int row = firstRow; row < rowEnd; ++row) {
         if(row >= 0 && row < this.height) {
            position.row = row;
            // For rows past lastRow, lower layers sit below the screen and are skipped. Example:
            // two rows past lastRow, drawing starts at layer 3.
            int layerStart = 0;
            if(row > lastRow) {
               layerStart = row - lastRow << 1;
               --layerStart;
            }

            int layerEnd = this.layers;
            // Near the top edge only lower layers are drawn. Example: the row after firstRow draws
            // layers 0 to 3, since higher ones would land above the screen.
            if(row < partialRowsEnd) {
               layerEnd = row - firstRow << 1;
               layerEnd += 2;
            }

            for(int layer = layerStart; layer < layerEnd; ++layer) {
               position.layer = layer;
               int y = originY + row * 60 - layer * 30;

               for(int col = colStart; col < colEnd; ++col) {
                  if(col >= 0 && col < this.width) {
                     int offset = this.offsets[row][col];
                     short tile = this.tiles[layer][row][col];
                     int x = originX + col * 72;
                     // Blocks with the hidden bit or id 0 are skipped; an object cell drawn as 128
                     // has id 0, so only its objects appear.
                     if((tile & 2048) == 0 && (tile & 127) != 0) {
                        int frame = 0;
                        int image = Block.blockTable[tile & 127][1];
                        if((tile & 4096) != 0) {
                           // Animated blocks advance one frame per 150 units of GameData.time
                           // and wrap at the image's frame count.
                           frame = GameData.time / 150 % Gfx.getInfo(image, 2);
                        }

                        Gfx.drawFrame(graphics, x, y - offset, image, frame, 40);
                        int overlay;
                        // Neighbour icons are only drawn when the cell has no vertical offset.
                        if(showOverlay && offset == 0 && (overlay = DrawFunctions.getNeighborMask(layer, row, col)) != 0) {
                           DrawFunctions.drawMaskIcons(graphics, x, y, overlay);
                        }
                     }
                  } else if(layer == 0) {
                     if(col == -1) {
                        Gfx.drawFrame(graphics, originX + col * 72, y, 178, 0, 40);
                     } else if(col == this.width) {
                        Gfx.drawFrame(graphics, originX + col * 72, y, 179, 0, 40);
                     }
                  }
               }

               // Objects and the cursor are drawn in a second pass, after every block of this
               // layer in the row, so neighbouring blocks on the same layer never cover them.
               for(int col = colStart; col < colEnd; ++col) {
                  if(col >= 0 && col < this.width) {
                     position.column = col;
                     int offset = this.offsets[row][col];
                     short tile = this.tiles[layer][row][col];
                     int x = originX + col * 72;
                     if((tile & 128) != 0) {
                        DrawFunctions.drawObjectsAt(graphics, x, y - offset, position);
                     }

                     if(cursorVisible && cameraCol == col && cameraRow == row && cursorLayer == layer) {
                        // The cursor is drawn one layer higher than its cell and animates one
                        // frame per 200 units of GameData.time.
                        Gfx.drawFrame(graphics, x, originY + row * 60 - (cursorLayer + 1) * 30, 239, GameData.time / 200 % Gfx.getInfo(239, 2), 40);
                     }
                  }
               }
            }
         } else if(row == -1) {
            int y = originY + row * 60;

            for(int col = colStart; col < colEnd; ++col) {
               int x = originX + col * 72;
               if(col == -1) {
                  Gfx.drawFrame(graphics, x, y, 181, 0, 40);
               } else if(col == this.width) {
                  Gfx.drawFrame(graphics, x, y, 182, 0, 40);
               } else {
                  Gfx.drawFrame(graphics, x, y, 180, 0, 40);
               }
            }
         } else if(row == this.height) {
            int y = originY + row * 60;

            for(int col = colStart; col < colEnd; ++col) {
               int x = originX + col * 72;
               if(col == -1) {
                  Gfx.drawFrame(graphics, x, y, 176, 0, 40);
               } else if(col == this.width) {
                  Gfx.drawFrame(graphics, x, y, 177, 0, 40);
               } else {
                  Gfx.drawFrame(graphics, x, y, 175, 0, 40);
               }
            }
         }
      }

   }

   /**
    * Walks up from the given cell while each cell has no block id but has the occupied bit, adding
    * the weight of every Placeable there except MovementClones and Movables in transit. A cell
    * with a block stops the walk; one whose objects add nothing also stops it. Example: two
    * weight-1 boxes on layers 2 and 3, with layer 4 free, give 2. A weight-0 object still counts
    * as found, so the walk goes on past it.
    */
   public final int sumWeightAbove(Position position) {
      int total = 0;
      int searchStart = -1;
      Position current = new Position(position);

      for(int layer = position.layer; layer < this.layers && (this.tiles[layer][position.row][position.column] & 127) == 0 && (this.tiles[layer][position.row][position.column] & 128) != 0; ++layer) {
         boolean found = false;
         current.layer = layer;
         int size = this.objects.size();
         // Cells higher in the same column have higher keys, so each layer's search starts where
         // the previous layer's objects ended.
         int low = searchStart < 0?0:searchStart;
         int key = this.cellIndex(current);
         int mid = 0;

         int half;
         // binary search starting at the index where the previous layer's objects ended
         for(int span = size - low; span >= 0; span = half) {
            half = span / 2;
            mid = low + half;
            MapObject object = (MapObject)this.objects.elementAt(mid);
            int objectKey = this.cellIndex(object.getPosition());
            if(key == objectKey) {
               break;
            }

            if(objectKey < key && (low = mid + span % 2) + half >= size) {
               half = size - low - 1;
            }

            if(span <= 0) {
               break;
            }
         }

         int index;
         // Unlike findObjectIndex, this steps back at most one place.
         if(mid > 0 && ((MapObject)this.objects.elementAt(mid - 1)).getPosition().equals(current)) {
            index = Math.max(0, mid - 1);
         } else {
            index = Math.min(mid, size - 1);
         }

         for(int count = this.objects.size(); index < count; ++index) {
            MapObject object;
            if((object = (MapObject)this.objects.elementAt(index)).getPosition().equals(current)) {
               if(!(object instanceof MovementClone) && object instanceof Placeable && (!(object instanceof Movable) || !((Movable)object).isInTransit())) {
                  total += ((Placeable)object).weight;
                  found = true;
               }
            } else {
               searchStart = index;
               break;
            }
         }

         if(!found) {
            return total;
         }
      }

      return total;
   }

   /**
    * Mode 0 needs every figure that is not an Enemy to stand still in a cell whose block id is 81;
    * an empty figure list passes. Modes 1 and 2 depend only on GameData.goalReached, and any other
    * mode never completes.
    */
   public final boolean isLevelComplete() {
      switch(GameData.mode) {
      case 0:
         for(int index = this.figures.size() - 1; index >= 0; --index) {
            MovingFigure figure;
            if(!((figure = (MovingFigure)this.figures.elementAt(index)) instanceof Enemy)) {
               if((this.getTileAt(figure.position) & 127) != 81) {
                  return false;
               }

               if(figure.isAnimating()) {
                  return false;
               }
            }
         }

         return true;
      case 1:
         return GameData.goalReached;
      case 2:
         return GameData.goalReached;
      default:
         return false;
      }
   }

   /**
    * Tests the cell one layer below the position, so its layer must be at least 1. The caller's
    * Position is lowered for the search and raised again before returning. The result is true if
    * any Placeable there (a clone stands for its owner) reports blocking mode 1 or 2 for the
    * figure; the scan does not stop at the first match.
    */
   public final boolean canStackOn(Position position, MovingFigure figure) {
      int occupied = this.tiles[position.layer - 1][position.row][position.column] & 128;
      boolean result = false;
      --position.layer;
      if(occupied != 0) {
         int index = GameData.map.findObjectIndex(position);

         for(int size = GameData.map.objects.size(); index < size; ++index) {
            MapObject object;
            if(!position.equals((object = (MapObject)GameData.map.objects.elementAt(index)).getPosition())) {
               break;
            }

            if(object instanceof MovementClone) {
               object = ((MovementClone)object).owner;
            }

            int mode;
            if(object instanceof Placeable && ((mode = ((Placeable)object).getBlocking(figure)) == 2 || mode == 1)) {
               result = true;
            }
         }
      }

      ++position.layer;
      return result;
   }
}
