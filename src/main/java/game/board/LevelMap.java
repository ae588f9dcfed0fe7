/*
 * Holds one level as a layered grid of short tile codes, together with the entities placed on it,
 * and runs their per-frame update and their drawing. load reads the grid from a stream, turns
 * object tiles into queued entities and effects, sets each tile's variant with autoTile, then
 * applies named positions. update then ticks timers and animators, finishes effects, applies
 * queued removals and additions, re-sorts, and starts the moves that follow. Each tile keeps its
 * type in the low seven bits, an occupied flag in 0x80, a three-bit variant in 0x700, a draw-skip
 * bit in 0x800 and an animation bit in 0x1000. Lookups rely on sortedEntries being ordered by row,
 * then layer, then column.
 */
package game.board;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Game;

public final class LevelMap {

    /**
     * Grid size in columns, rows and layers; the constructor's 7, 5 and 5 stay until load replaces
     * them.
     */
    public int                 width;
    public int                 height;
    public int                 depth;
    /**
     * Indexed [layer][row][col] with layer 0 at the bottom; render draws each layer 20 pixels
     * above the one below it.
     */
    public short               tiles[][][];
    /**
     * Per-cell pixel lift, indexed [row][col], that render subtracts from a tile's y; corner
     * outlines are drawn only where it is zero.
     */
    public int                 tileOffsets[][];
    /**
     * Pieces created by load for tile types 1 to 4, which also go to pendingAdds; isLevelComplete
     * walks this list in mode 0.
     */
    public final Vector        sprites;
    /**
     * Every placed Entity, ordered by toIndex and then sortKey once sortEntries has run; the
     * binary searches in indexOfEntry and sumStackValue depend on that order, and update does
     * nothing while it is null.
     */
    public Vector              sortedEntries;
    /**
     * Tickable and Updatable objects registered by flushAdds and run on each update, last element
     * first.
     */
    public final Vector        timers;
    public final Vector        animators;
    /**
     * Set when entries are added, removed or marked occupied, or when effects are pending;
     * sortEntries does nothing while it is false.
     */
    private boolean            dirty;
    /**
     * Work queued during a frame and applied by update: removals and additions go through
     * flushRemovals and flushAdds, effects are finished, and each MoveAction starts its sprite.
     */
    private final Vector       pendingRemovals;
    private final Vector       pendingAdds;
    private final Vector       pendingEffects;
    private final Vector       pendingMoves;
    
    /**
     * Resets the shared Game state for a fresh level; update stays a no-op on this object until
     * load creates sortedEntries.
     */
    public LevelMap() {
        width = 7;
        height = 5;
        depth = 5;
        sprites = new Vector();
        sortedEntries = null;
        timers = new Vector();
        animators = new Vector();
        dirty = false;
        pendingRemovals = new Vector();
        pendingAdds = new Vector();
        pendingEffects = new Vector();
        pendingMoves = new Vector();
        Game.anchor = null;
        Game.theme = 0;
        Game.cursor = 0;
        Game.overrun = 0;
        Game.mode = 0;
        Game.levelComplete = false;
        Tickable.reset();
        Bootstrap.init();
        dirty = false;
        Game.cameraY = -200;
        Game.focus = null;
    }
    
    /**
     * Reads width, height and the stored layer count as signed bytes, then one byte per stored
     * layer for each cell, row by row and column by column with a cell's layers consecutive, then
     * a label count and the labels. Any IOException, including a stream that ends early, is
     * rethrown as a RuntimeException with no message or cause.
     */
    public final void load(DataInputStream datainputstream) {
        try {
            width = datainputstream.readByte();
            height = datainputstream.readByte();
            int j = datainputstream.readByte();
            // Three layers are added above the stored ones; they hold type 0, though autoTile
            // still gives them variant bits. Example: 2 stored layers give depth 5.
            depth = j + 3;
            tiles = new short[depth][height][width];
            tileOffsets = new int[height][width];

           for(int i = 0; i < height; i++)
Label_0744:
                    for(int k = 0; k < width; k++) {
                        int i1 = 0;
                        do {
                            // Once all j stored layers of this cell are read, the labelled
                            // continue leaves the do-loop and moves on to the next column.
                            if(i1 >= j)
                                continue Label_0744;

								tiles[i1][i][k] = (short)datainputstream.readByte();
							
                            // Type 127, and any type whose TILE_INFO column 1 is -1, becomes
                            // empty; other types either stay as terrain or are turned into objects
                            // below.
                            if(tiles[i1][i][k] == 127)
                                tiles[i1][i][k] = 0;
                            else if(TileTable.TILE_INFO[tiles[i1][i][k]][1] == -1)
                                tiles[i1][i][k] = 0;
                            else
                            switch(tiles[i1][i][k]) {
                                // Most object cases overwrite the cell with 128, an empty type
                                // with only the occupied flag set, so the terrain draws nothing
                                // there while lookups still reach the object through
                                // sortedEntries.
                                case 50: // '2'
                                case 51: // '3'
                                case 91: // '['
                                case 103: // 'g'
                                case 104: // 'h'
                                    Position position8 = new Position(i1, i, k);
                                    Button button = new Button(i1, i, k, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addPending(button);
                                    // Types 103 and 104 give a button that starts activated; 50,
                                    // 51 and 91 leave it as constructed.
                                    if(tiles[i1][i][k] == 103 || tiles[i1][i][k] == 104) {
                                        tiles[i1][i][k] = 128;
                                        button.activate();
                                    } else {
                                            tiles[i1][i][k] = 128;
                                    }
                                    break;
                                // Blocks and the other objects passed to addEffect wait in
                                // pendingEffects, which only update finishes, so they take effect
                                // on the first frame rather than during load.
                                case 25: // '\031'
                                case 26: // '\032'
                                case 27: // '\033'
                                    Position position9 = new Position(i1, i, k);
                                    Block block = new Block(position9, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(block);
                                  
                                        tiles[i1][i][k] = 128;
                                    break;
                                case 1: // '\001'
                                    Position position7 = new Position(i1, i, k);
                                    Stalker stalker1 = new Stalker(i1, i, k);
                                    addPending(stalker1);
                                    sprites.addElement(stalker1);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 2: // '\002'
                                    Position position1 = new Position(i1, i, k);
                                    Anchor anchor1 = new Anchor(i1, i, k);
                                    addPending(anchor1);
                                    sprites.addElement(anchor1);
                                    // Game.anchor holds a single reference; with several type-2
                                    // tiles, the last one read wins.
                                    Game.anchor = anchor1;
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 3: // '\003'
                                    Position position2 = new Position(i1, i, k);
                                    Door door = new Door(i1, i, k);
                                    addPending(door);
                                    sprites.addElement(door);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 4: // '\004'
                                    Creature creature1 = new Creature(i1, i, k);
                                    addPending(creature1);
                                    sprites.addElement(creature1);
                                    tiles[i1][i][k] = 128;
                                    break;
                                // These keep their terrain type and only gain the animation bit
                                // that render uses to cycle frames.
                                case 18: // '\022'
                                case 20: // '\024'
                                case 23: // '\027'
                                    tiles[i1][i][k] |= 0x1000;
                                    break;
                                // The trap tile stays visible as terrain while the occupied flag
                                // shows that the cell also holds an object.
                                case 22: // '\026'
                                    tiles[i1][i][k] |= 0x80;
                                    Position position5 = new Position(i1, i, k);
                                    Trap trap = new Trap(position5, TileTable.TILE_INFO[22][1]);
                                    addEffect(trap);
                                    break;
                                case 34: // '"'
                                case 35: // '#'
                                case 36: // '$'
                                    Position position11 = new Position(i1, i, k);
                                    Spring spring = new Spring(position11, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(spring);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 37: // '%'
                                case 38: // '&'
                                case 39: // '\''
                                    Position position12 = new Position(i1, i, k);
                                    Elevator elevator = new Elevator(position12, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(elevator);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 40: // '('
                                case 41: // ')'
                                case 42: // '*'
                                    Position position10 = new Position(i1, i, k);
                                    SpriteTile spritetile = new SpriteTile(position10, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(spritetile);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 95: // '_'
                                case 96: // '`'
                                    Position position6 = new Position(i1, i, k);
                                    Gate gate = new Gate(position6, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(gate);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 49: // '1'
                                    Blinker blinker = new Blinker(i1, i, k, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(blinker);
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 85: // 'U'
                                case 86: // 'V'
                                case 87: // 'W'
                                case 88: // 'X'
                                    // The raw tile value, 85 to 88, is passed to Mover before the
                                    // cell is cleared.
                                    addPending(new Mover(i1, i, k, tiles[i1][i][k], 0));
                                    tiles[i1][i][k] = 128;
                                    break;
                                // The tile keeps type 81 with the animation bit, and a sprite of
                                // weight 0 is placed on it, which adds nothing in sumStackValue;
                                // type 81 is what isLevelComplete requires under each piece in
                                // mode 0.
                                case 81: // 'Q'
                                    MovableSprite movablesprite = new MovableSprite(i1, i, k, 228, 0);
                                    movablesprite.weight = 0;
                                    addPending(movablesprite);
                                    tiles[i1][i][k] |= 0x1000;
                                    break;
                                case 108: // 'l'
                                    addPending(new MovableSprite(i1, i, k, TileTable.TILE_INFO[tiles[i1][i][k]][1]));
                                    tiles[i1][i][k] = 128;
                                    break;
                                case 53: // '5'
                                    Position position3 = new Position(i1, i, k);
                                    Lever lever = new Lever(i1, i, k, TileTable.TILE_INFO[tiles[i1][i][k]][1]);
                                    addEffect(lever);
                                    tiles[i1][i][k] = 128;
                                    break;
                            }
                            i1++;
                        } while(true);
                    }

            // Variants are assigned only after the whole grid is read, because autoTile looks at
            // the cell below. This includes the three added layers.
            for(int l = 0; l < depth; l++) {
                for(int j1 = 0; j1 < height; j1++) {
                    for(int k1 = 0; k1 < width; k1++)
                        autoTile(l, j1, k1);

                }

            }

            // Created here, after the grid, so that the flushAdds below has a list to insert into.
            sortedEntries = new Vector();
            int j2 = datainputstream.readByte();
            Hashtable hashtable = new Hashtable(j2);
            for(int k2 = 0; k2 < j2; k2++) {
                // Each label is a length byte, that many name bytes decoded with the platform
                // default charset, then column, row and layer bytes, which Position takes as
                // layer, row, column. With duplicate names, Hashtable.put keeps the last one.
                byte abyte0[] = new byte[datainputstream.readByte()];
                datainputstream.readFully(abyte0);
                String s = new String(abyte0);
                int l2 = datainputstream.readByte();
                int i2 = datainputstream.readByte();
                int j3 = datainputstream.readByte();
                hashtable.put(s, new Position(j3, i2, l2));
            }

            // Entities queued by the tile pass are inserted and sorted before Labels.apply
            // receives the table; the second flush and sort pick up anything queued during that
            // call.
            flushAdds();
            sortEntries();
            Labels.apply(hashtable);
            flushAdds();
            sortEntries();
        }
        catch(IOException _ex) {
            throw new RuntimeException();
        }
    }

    public final void autoTile(Position position) {
        autoTile(position.layer, position.row, position.col);
    }

    /**
     * Recomputes the 0x700 variant bits of one cell and keeps every other bit. Types 37 to 39 and
     * 125 to 127 get variant 7. Other types get variant 1, except 11, 12 and types whose TILE_INFO
     * column 2 is 2, which take their variant from the type of the cell below, as empty cells do.
     */
    public final void autoTile(int layer, int row, int col) {
        boolean autoRotate = false;
        short flags = (short)(tiles[layer][row][col] & ~0x700);
        if((flags & 0x7f) != 0)
            switch(flags & 0x7f) {
                case 11: // '\013'
                case 12: // '\f'
                    autoRotate = true;
                    break;
                case 37: // '%'
                case 38: // '&'
                case 39: // '\''
                case 125: // '}'
                case 126: // '~'
                case 127: // '\177'
                    tiles[layer][row][col] = (short)(flags | 0x700);
                    break;
                default:
                    // Example: a type 5 cell whose TILE_INFO column 2 is not 2 becomes 5 plus
                    // 0x100, with its other flag bits kept.
                    if(TileTable.TILE_INFO[flags & 0x7f][2] == 2)
                        autoRotate = true;
                    else
                        tiles[layer][row][col] = (short)(flags | 0x100);
                    break;
            }
        else
            autoRotate = true;
        // Derived variants: 6 on layer 0; otherwise 5, 4, 2, 3, 6 or 7 according to the listed
        // types below, 6 below any type whose column 2 is 2, and 0 for anything else. Example: an
        // empty cell over type 14 becomes 0x400 plus its other bits.
        if(autoRotate)
            if(layer > 0) {
                switch(tiles[layer - 1][row][col] & 0x7f) {
                    case 13: // '\r'
                    case 69: // 'E'
                    case 73: // 'I'
                    case 76: // 'L'
                        tiles[layer][row][col] = (short)(flags | 0x500);
                        break;

                    case 14: // '\016'
                    case 68: // 'D'
                    case 72: // 'H'
                    case 75: // 'K'
                        tiles[layer][row][col] = (short)(flags | 0x400);
                        break;

                    case 15: // '\017'
                    case 74: // 'J'
                    case 78: // 'N'
                        tiles[layer][row][col] = (short)(flags | 0x200);
                        break;

                    case 16: // '\020'
                    case 77: // 'M'
                    case 79: // 'O'
                        tiles[layer][row][col] = (short)(flags | 0x300);
                        break;

                    case 18: // '\022'
                    case 23: // '\027'
                    case 127: // '\177'
                    case 0: // '\0'
                        tiles[layer][row][col] = (short)(flags | 0x600);
                        break;

                    case 20: // '\024'
                        tiles[layer][row][col] = (short)(flags | 0x700);
                        break;
                    
                    default:
                        if(TileTable.TILE_INFO[tiles[layer - 1][row][col] & 0x7f][2] == 2)
                            tiles[layer][row][col] = (short)(flags | 0x600);
                        else
                            tiles[layer][row][col] = flags;
                        break;
                }
            } else {
                tiles[layer][row][col] = (short)(flags | 0x600);
            }
    }

    
    /**
     * Returns the first MovableSprite, looked up through any ActorProxy, among the entries at this
     * exact position, or null. The occupied flag is checked first so that unflagged cells skip the
     * search. The scan uses Game.level's list and stops at the first entry with another position.
     */
    public final MovableSprite findSpriteAt(Position position) {
        if((tiles[position.layer][position.row][position.col] & 0x80) != 0) {
            int i = Game.level.indexOfEntry(position);
            for(int j = Game.level.sortedEntries.size(); i < j; i++) {
                Entity entity = (Entity)Game.level.sortedEntries.elementAt(i);
                if(!position.equals(entity.position()))
                    break;
                if(entity instanceof ActorProxy) entity = ((ActorProxy)entity).target;
                if(entity instanceof MovableSprite) return (MovableSprite)entity;
            }

        }
        return null;
    }

    /**
     * Same scan as findSpriteAt, but returns the first Lever found.
     */
    public final Lever findSpawnerAt(Position position) {
        if((tiles[position.layer][position.row][position.col] & 0x80) != 0) {
            int i = Game.level.indexOfEntry(position);
            for(int j = Game.level.sortedEntries.size(); i < j; i++) {
                Entity entity = (Entity)Game.level.sortedEntries.elementAt(i);
                if(!position.equals(entity.position()))
                    break;
                if(entity instanceof ActorProxy) entity = ((ActorProxy)entity).target;
                if(entity instanceof Lever) return (Lever)entity;
            }

        }
        return null;
    }


    /**
     * Binary search of sortedEntries by toIndex that returns where to start scanning for this
     * position. On a hit it steps back over at most two preceding entries with an equal position.
     * When nothing matches it returns where the search stopped, capped at size - 1, so callers
     * compare positions themselves. The list must be non-empty, since the first probe reads an
     * element. Example: keys 3, 5, 5, 9 and key 5 probe index 2, step back to 1 and return 1.
     */
    public final int indexOfEntry(Position position) {
        int i = sortedEntries.size();
        int j = 0;
        int k = toIndex(position);
        int i1 = 0;
        int half;
        for(int j1 = i; j1 >= 0; j1 = half) {
            half = j1 / 2;
            i1 = j + half;
            int l = toIndex(((Entity)sortedEntries.elementAt(i1)).position());
            if(k == l)
                break;
            // When the probe is below the key, the lower bound moves past it and the next span is
            // clipped so that lo + half stays inside the list.
            if(l < k && (j = i1 + j1 % 2) + half >= i)
                half = i - j - 1;
            if(j1 <= 0)
                break;
        }

        if(i1 > 0 && ((Entity)sortedEntries.elementAt(i1 - 1)).position().equals(position)) {
            if(i1 > 1 && ((Entity)sortedEntries.elementAt(i1 - 2)).position().equals(position)) {
                return i1 - 2;
            } else {
                return i1 - 1;
            }
        } else {
            return Math.min(i1, i - 1);
        }
    }

    /**
     * Clears the occupied flag of a cell unless some other entry still uses it: Actors are matched
     * by their cell, other entities by occupies. The given entity is skipped, so it may still be
     * in the list when this is called.
     */
    public final void clearIfUnoccupied(Position position, Entity entity) {
        for(int i = sortedEntries.size() - 1; i >= 0; i--) {
            Entity entity1;
            if((entity1 = (Entity)sortedEntries.elementAt(i)) != entity)
                if(entity1 instanceof Actor) {
                    if(((Actor)entity1).cell.equals(position))
                        return;
                } else
                if(entity1.occupies(position))
                    return;
        }

        // -129 keeps every bit except 0x80.
        clearTileFlags(position, (short)-129);
    }

    /**
     * Also sets dirty, so the next sortEntries reorders the list.
     */
    public final void markOccupied(Position position) {
        setTileFlags(position, (short)128);
        dirty = true;
    }

    /**
     * Moves a whole column down one layer, so the bottom tile is lost and the top layer repeats
     * the old top tile without the occupied flag. Example with depth 5: layers A B C D E become B
     * C D E E'. Actors and proxies in the column follow via offset(-1, 0, 0).
     */
    public final void sinkColumn(Position position) {
        for(int i = 0; i < depth - 1; i++)
            tiles[i][position.row][position.col] = tiles[i + 1][position.row][position.col];

        tiles[depth - 1][position.row][position.col] = (short)(tiles[depth - 2][position.row][position.col] & -129);
        for(int j = sortedEntries.size() - 1; j >= 0; j--) {
            Object obj;
            if((obj = sortedEntries.elementAt(j)) instanceof Actor) {
                if(((Actor)(obj)).cell.isAt(position.col, position.row))
                    ((Actor)(obj)).cell.offset(-1, 0, 0);
            } else if(obj instanceof ActorProxy && ((ActorProxy)(obj)).cell.isAt(position.col, position.row))
                ((ActorProxy)(obj)).cell.offset(-1, 0, 0);
        }

    }

    /**
     * Reverse of sinkColumn: the top tile is lost and layer 0 repeats the old bottom tile without
     * the occupied flag. A repeated type 28 becomes type 0x1e with its upper bits kept, because &
     * -128 keeps bits 7 and up. Actors and proxies in the column follow via offset(1, 0, 0).
     */
    public final void raiseColumn(Position position) {
        for(int i = depth - 1; i > 0; i--)
            tiles[i][position.row][position.col] = tiles[i - 1][position.row][position.col];

        tiles[0][position.row][position.col] = (short)(tiles[1][position.row][position.col] & -129);
        if((tiles[0][position.row][position.col] & 0x7f) == 28)
            tiles[0][position.row][position.col] = (short)((tiles[0][position.row][position.col] & -128) | 0x1e);
        for(int j = sortedEntries.size() - 1; j >= 0; j--) {
            Object obj;
            if((obj = sortedEntries.elementAt(j)) instanceof Actor) {
                if(((Actor)(obj)).cell.isAt(position.col, position.row))
                    ((Actor)(obj)).cell.offset(1, 0, 0);
            } else if (obj instanceof ActorProxy && ((ActorProxy)(obj)).cell.isAt(position.col, position.row))
                ((ActorProxy)(obj)).cell.offset(1, 0, 0);
        }

    }

    /**
     * One frame in a fixed order: timers, then animators, then pending effects, then removals
     * before additions, then a re-sort, then queued moves. Finishing an effect queues a MoveAction
     * for each MovableSprite. Those moves run only after the sort, because the move loop finds
     * cells with indexOfEntry, whose binary search needs the order.
     */
    public final void update() {
        if(sortedEntries == null)
            return;
        Object obj;
        if(timers != null) {
            // Walking from the end means that a callback removing an element at or after the
            // current index does not shift the elements still to visit.
            for(int i = timers.size() - 1; i >= 0; i--) {
                ((Tickable)timers.elementAt(i)).tick();
            }

        }
        for(int j = animators.size() - 1; j >= 0; j--) {
            ((Updatable)animators.elementAt(j)).update();
        }

        if(pendingEffects.size() > 0)
            dirty = true;
        for(int k = pendingEffects.size() - 1; k >= 0; k--) {
            if((obj = (Movable)pendingEffects.elementAt(k)) instanceof MovableSprite)
                pendingMoves.addElement(new MoveAction((MovableSprite)obj));
            ((Movable) (obj)).finish();
            pendingEffects.removeElementAt(k);
        }

        flushRemovals();
        flushAdds();
        sortEntries();
        // Each move starts its sprite, then starts any idle MovableSprite in the move's cell and
        // in the cell one layer up. The move's position is raised by one layer in place for the
        // second lookup, so its layer must be below depth - 1 to stay inside tiles.
        for(int i1 = pendingMoves.size() - 1; i1 >= 0; i1--) {

            MoveAction moveaction;
             
            (moveaction = (MoveAction)pendingMoves.elementAt(i1)).sprite.tryStart();
            if((getTile(moveaction.position) & 0x80) != 0) {
                Entity obj1;
                for(int k1 = indexOfEntry(moveaction.position); k1 < sortedEntries.size() && (obj1 = (Entity)sortedEntries.elementAt(k1)).position().equals(moveaction.position); k1++) {
                    if(obj1 instanceof ActorProxy) obj1 = ((ActorProxy)obj1).target;
                    if(obj1 instanceof MovableSprite && !((MovableSprite)obj1).isRunning())
                        ((MovableSprite)obj1).tryStart();
                }

            }
            moveaction.position.layer++;
            if((getTile(moveaction.position) & 0x80) != 0) {
                Entity entity;
                for(int ll = indexOfEntry(moveaction.position); ll < sortedEntries.size() && (entity = (Entity)sortedEntries.elementAt(ll)).position().equals(moveaction.position); ll++) {
                    if(entity instanceof ActorProxy) entity = ((ActorProxy)entity).target;
                    if(entity instanceof MovableSprite && !((MovableSprite)entity).isRunning())
                        ((MovableSprite)entity).tryStart();
                }

            }
            pendingMoves.removeElementAt(i1);
        }

    }

    /**
     * Moves each queued object into the lists that match its types. An Entity not yet listed is
     * appended, an Actor also gets onAdd, and the cell is marked occupied. Appending leaves
     * sortedEntries unordered until sortEntries runs. Only the sortedEntries insert checks for
     * duplicates, so an object queued twice is registered twice in animators, timers or
     * pendingMoves.
     */
    public final void flushAdds()
    {
        for(int i = pendingAdds.size() - 1; i >= 0; i--)
        {
            Object obj;
            if((obj = pendingAdds.elementAt(i)) instanceof Entity && !sortedEntries.contains(obj))
            {
                sortedEntries.addElement(obj);
                if(obj instanceof Actor)
                    ((Actor)obj).onAdd();
                markOccupied(((Entity)obj).position());
                dirty = true;
            }

            if(obj instanceof Updatable)
                animators.addElement(obj);
            if(obj instanceof Tickable)
                timers.addElement(obj);
            if(obj instanceof MoveAction)
                pendingMoves.addElement(obj);
             
            pendingAdds.removeElementAt(i);
        }

    }

    /**
     * Undoes flushAdds for each queued object. An Entity leaves sortedEntries, and its cell loses
     * the occupied flag unless another entry still uses it, checked only for in-bounds positions.
     * animators and timers each drop one occurrence; pendingMoves is left as it is.
     */
    public final void flushRemovals()
    {
        for(int i = pendingRemovals.size() - 1; i >= 0; i--)
        {
            Object obj;
            if((obj = pendingRemovals.elementAt(i)) instanceof Entity)
            {
                Position position = ((Entity)obj).position();
                sortedEntries.removeElement(obj);
                if(inBounds(position))
                    clearIfUnoccupied(position, (Entity)obj);
                dirty = true;
            }
            if(obj instanceof Updatable)
                animators.removeElement(obj);
            if(obj instanceof Tickable)
                timers.removeElement(obj);
            pendingRemovals.removeElementAt(i);
        }

    }
    /**
     * Orders cells by row, then layer, then column, the same nesting as render's loops. Example
     * with width 7 and depth 5: layer 2, row 1, column 3 gives 3 + 7 * (2 + 5 * 1) = 52.
     */
    private int toIndex(Position position) {
        return position.col + width * (position.layer + depth * position.row);
    }

    /**
     * Insertion sort from the tail into ascending toIndex, with ties broken by ascending sortKey;
     * equal pairs keep their relative order. i is the smallest key in the already sorted tail, so
     * a smaller key stays put and any other entry is carried right past the smaller ones. Example:
     * keys 9, 3, 5 leave 5 and 3 in place, then carry 9 to the end, giving 3, 5, 9.
     */
    public final void sortEntries() {
        if(!dirty) return;
        int i = 0x7fffffff;
        for(int j = sortedEntries.size() - 1; j >= 0; j--) {
            Entity entity;
            int i1;
            if((i1 = toIndex((entity = (Entity)sortedEntries.elementAt(j)).position())) >= i) {
                int l = j;
                int j1 = entity.sortKey();
                for(l += 1; l < sortedEntries.size(); l++) {
                    Entity entity2;
                    int k1 = toIndex((entity2 = (Entity)sortedEntries.elementAt(l)).position());
                    if(k1 < i1)
                        sortedEntries.setElementAt(entity2, l - 1);
                    else
                    if(k1 == i1 && entity2.sortKey() < j1)
                        sortedEntries.setElementAt(entity2, l - 1);
                    else
                        break;
                }

                sortedEntries.setElementAt(entity, l - 1);
            } else {
                i = i1;
            }
        }
        dirty = false;
    }

    /**
     * Nothing changes until the next flushAdds.
     */
    public final void addPending(Object obj) {
        pendingAdds.addElement(obj);
    }

    /**
     * Also withdraws the object from pendingAdds, so something queued and removed before the next
     * flush is never added; it still passes through flushRemovals.
     */
    public final void removePending(Object obj) {
        pendingRemovals.addElement(obj);
        pendingAdds.removeElement(obj);
    }

    /**
     * Effects are finished, and MovableSprites among them given a MoveAction, on the next update.
     */
    public final void addEffect(Movable movable) {
        pendingEffects.addElement(movable);
    }

    public final short getTile(Position position) {
        // Returns the raw value with all flag bits; mask it with 0x7f to get the type.
        return tiles[position.layer][position.row][position.col];
    }

    public final short getTileAt(int i, int j, int k) {
        return tiles[i][j][k];
    }

    /**
     * ORs the given bits in, while clearTileFlags ANDs with a mask, so its callers pass the
     * complement: -129 clears 0x80.
     */
    public final void setTileFlags(Position position, short word0) {
        tiles[position.layer][position.row][position.col] |= word0;
    }

    public final void clearTileFlags(Position position, short word0) {
        tiles[position.layer][position.row][position.col] &= word0;
    }

    public final boolean inBounds(Position position) {
        if(position.layer < 0 || position.layer >= depth || position.row < 0 || position.row >= height || position.col < 0 || position.col >= width)
            return false;
        else
            return true;
    }

    /**
     * Returns the active Piece whose cell is at column i, row j on the highest layer, or null. The
     * scan runs from the end and replaces its pick only on a strictly higher layer, so among equal
     * layers the one latest in sortedEntries wins.
     */
    public final Piece findTriggerAt(int i, int j) {
        Piece found = null;
        for(int k = sortedEntries.size() - 1; k >= 0; k--) {
            Entity entity;
            Piece piece;
            if((entity = (Entity)sortedEntries.elementAt(k)) instanceof Piece && (piece = (Piece)entity).isActive() && piece.cell.isAt(i, j) && (found == null || piece.cell.layer > found.cell.layer))
                found = piece;
        }

        return found;
    }

    /**
     * One row per Game.theme: a tile id drawn as a strip above the grid, a colour id for the area
     * above that strip, and a colour id set before drawing begins.
     */
    private static final int themes[][] = {
        {
            108, 24, 25
        }, {
            109, 26, 27
        }, {
            110, 28, 29
        }
    };

    /**
     * Draws the visible window of the grid. Cells are 48 pixels wide and 40 high, and each layer
     * sits 20 pixels above the one below, so two layers span one row. Rows go from top to bottom
     * with layers from bottom to top inside each, so later tiles cover earlier ones. A second pass
     * per row and layer adds edges on occupied cells and the cursor.
     */
    public final void render(Graphics g, Camera camera) {
        boolean flag = false;
        // Option 9 turns on the corner outlines drawn after each tile.
        if(Game.option(9) != 0)
            flag = true;
        int i = camera.cellX();
        int j = camera.cellY();
        // x of column 0: the camera's cell is placed near the screen centre, then shifted by its
        // sub-cell offset; i1 does the same for row 0 with 40-pixel rows.
        int k = (Utils.screenWidth + 48) / 2;
        k -= i * 48;
        k -= camera.offsetX();
        int i1 = 40 + Utils.screenHeight / 2;
        i1 -= j * 40;
        i1 -= camera.offsetY();
        boolean flag1 = camera.isFollowing();
        int j1 = camera.layer();
        // With a following camera and no layer given (-1), the cursor layer becomes the highest
        // non-empty layer of the camera's cell, or 0.
        if(flag1 && j1 == -1 && i >= 0 && i < width && j >= 0 && j < height) {
            for(j1 = depth - 1; j1 > 0 && (tiles[j1][j][i] & 0x7f) == 0; j1--);
        }
        int ai[] = themes[Game.theme];
        Utils.setColor(g, Utils.color(ai[2]));
        Utils.resetClip(g);
        int i2;
        // The band above the grid is filled only when row 0 starts below the top of the screen. k2
        // is moved to 0 or below so the strip lines up with x = k. Example: k = 100 with a
        // 48-pixel strip gives k2 = 4 - 48 = -44.
        if((i2 = i1 - 40) > 0) {
            g.setColor(Utils.color(ai[1]));
            g.fillRect(0, 0, Utils.screenWidth, i2);
            int j2 = Utils.tileWidth(ai[0]);
            int k2 = k % j2;
            if(k2 != 0)
                k2 -= j2;
            for(int l2 = k2; l2 < Utils.screenWidth; l2 += j2)
                Utils.drawTile(g, l2, i2, ai[0], 0, 36);


        }
        // Visible rows i3 to l1 include one row of margin on each side. i4 reaches depth / 2 rows
        // further, capped at height + 1, because upper layers of lower rows rise into view.
        // Columns k1 to l are clamped to -1 and width + 1 so that the border columns are included.
        int i3 = j + (camera.offsetY() - Utils.screenHeight / 2) / 40 - 1;
        int k3 = i3 + depth / 2;
        int l1 = j + (camera.offsetY() + Utils.screenHeight / 2) / 40 + 1;
        int i4 = l1 + depth / 2;
        i4 = Math.min(i4 + 1, height + 1);
        int k1 = Math.max(-1, i + (camera.offsetX() - Utils.screenWidth / 2) / 48 - 1);
        int l = Math.min(width + 1, i + (camera.offsetX() + 24 + Utils.screenWidth / 2) / 48 + 1);
        int i5 = k + (Math.max(k1, 0) - 1) * 48;
        int j5 = i1 + (Math.max(i3, 0) - 1) * 40;
        int k5 = Math.min(l, width - 1) - Math.max(k1, 0);
        int l5 = Math.min(l1, height - 1) - Math.max(i3, 0);
        // Black background under the in-grid part of the window, showing wherever no tile is
        // drawn.
        g.setColor(0);
        g.fillRect(i5, j5, k5 * 48, l5 * 40);
        Position position = new Position(0, 0, 0);
        for(int i6 = i3; i6 < i4; i6++) {
            if(i6 >= 0 && i6 < height) {
                int j3 = i6;
                position.row = j3;
                int j6 = 0;
                // Rows below the visible range skip lower layers that would land under the screen:
                // row l1 + 2 starts at layer (2 << 1) - 1 = 3.
                if(j3 > l1)
                    j6 = (j3 - l1 << 1) - 1;
                int k6 = depth;
                // Rows near the top stop after the layers still on screen: row i3 draws only
                // layers 0 and 1.
                if(j3 < k3)
                    k6 = (j3 - i3 << 1) + 2;
                for(int i7 = j6; i7 < k6; i7++) {
                    int j4 = i7;
                    position.layer = j4;
                    int l4 = i1 + j3 * 40 - j4 * 20;
                    for(int k7 = k1; k7 < l; k7++)
                        if(k7 >= 0 && k7 < width) {
                            int l7 = k7;
                            int j7 = tileOffsets[j3][l7];
                            short l6 = tiles[j4][j3][l7];
                            int i4_ = k + k7 * 48;
                            // Cells with the 0x800 bit or an empty type draw nothing; animated
                            // cells take their frame from Game.tick, changing every 150 ticks.
                            if((l6 & 0x800) == 0 && (l6 & 0x7f) != 0) {
                                int j8 = 0;
                                int i8 = TileTable.TILE_INFO[l6 & 0x7f][1];
                                if((l6 & 0x1000) != 0)
                                    j8 = Game.tick / 150 % Utils.frameCount(i8, 2);
                                Utils.drawTile(g, i4_, l4 - j7, i8, j8, 40);
                                if(flag && j7 == 0) {
                                    int k8 = 0;
                                    if((k8 = Grid.cornerMask(j4, j3, k7)) != 0)
                                        Grid.drawCorner(g, i4_, l4, k8);
                                }
                            }
                        } else
                        if(i7 == 0) {
                            // Border columns get their side pieces on layer 0 only.
                            if(k7 == -1)
                                Utils.drawTile(g, k + k7 * 48, l4, 178, 0, 40);
                            else
                            if(k7 == width)
                                Utils.drawTile(g, k + k7 * 48, l4, 179, 0, 40);
                        }

                    // Runs after all tiles of this row and layer, so edges and the cursor lie on
                    // top of them.
                    for(int k4 = k1; k4 < l; k4++)
                        if(k4 >= 0 && k4 < width) {
                            int i8 = k4;
                            position.col = i8;
                            int l8 = tileOffsets[j3][i8];
                            short j8 = tiles[j4][j3][i8];
                            int k8 = k + k4 * 48;
                            if((j8 & 0x80) != 0)
                                Grid.drawEdge(g, k8, l4 - l8, position);
                            // The cursor is drawn one layer above the cursor layer of its cell and
                            // changes frame every 200 ticks.
                            if(flag1 && i == k4 && j == j3 && j1 == j4)
                                Utils.drawTile(g, k8, i1 + j3 * 40 - (j1 + 1) * 20, 239, Game.tick / 200 % Utils.frameCount(239, 2), 40);
                        }

                }

            } else if(i6 == -1) {
                // Row -1 draws the top border and row height the bottom border, with corner pieces
                // at columns -1 and width.
                int j4 = i1 + i6 * 40;
                for(int l4 = k1; l4 < l; l4++) {
                    int k7 = k + l4 * 48;
                    if(l4 == -1)
                        Utils.drawTile(g, k7, j4, 181, 0, 40);
                    else
                    if(l4 == width)
                        Utils.drawTile(g, k7, j4, 182, 0, 40);
                    else
                        Utils.drawTile(g, k7, j4, 180, 0, 40);
                }

            } else
            if(i6 == height) {
                int k4 = i1 + i6 * 40;
                for(int i5_ = k1; i5_ < l; i5_++) {
                    int l7 = k + i5_ * 48;
                    if(i5_ == -1)
                        Utils.drawTile(g, l7, k4, 176, 0, 40);
                    else
                    if(i5_ == width)
                        Utils.drawTile(g, l7, k4, 177, 0, 40);
                    else
                        Utils.drawTile(g, l7, k4, 175, 0, 40);
                }

            }
        }

    }

    /**
     * ActorProxy entries are not counted, and a MovableSprite that isMoving is skipped, so only
     * settled actors add weight. Example: actors of weight 3 in layers 1 and 2 of an otherwise
     * empty column, queried at layer 1, give 6 once layer 3 turns out empty and unoccupied.
     */
    public final int sumStackValue(Position position) {
        int i = 0;
        int j = -1;
        Position position1 = new Position(position);
        int l = position.layer;
        do {
        	/*
        	 * Walk up the occupied empty cells above the position, adding the
        	 * weight of the actors standing in each; stop at the first cell
        	 * without one and return the total weight.
        	 */
            if(l >= depth || (tiles[l][position.row][position.col] & 0x7f) != 0 || (tiles[l][position.row][position.col] & 0x80) == 0)
                return i;
            boolean flag = false;
            position1.layer = l;
            int k1 = sortedEntries.size();
            // binary search for the cell's first entry, starting after the previous cell's entries
            int lo = j < 0 ? 0 : j;
            // A later search can start at j because one layer higher in the same column adds width
            // to toIndex, which puts that cell's entries further along the list.
            int key = toIndex(position1);
            int mid = 0;
            int half;
            for(int span = k1 - lo; span >= 0; span = half) {
                half = span / 2;
                mid = lo + half;
                int midKey = toIndex(((Entity)sortedEntries.elementAt(mid)).position());
                if(key == midKey)
                    break;
                if(midKey < key && (lo = mid + span % 2) + half >= k1)
                    half = k1 - lo - 1;
                if(span <= 0)
                    break;
            }
            // This steps back at most one entry, where indexOfEntry steps back two. The scan then
            // stops at the first entry of another position and records its index in j.
            int i1 = mid > 0 && ((Entity)sortedEntries.elementAt(mid - 1)).position().equals(position1) ? Math.max(0, mid - 1) : Math.min(mid, k1 - 1);
            for(; i1 < k1; i1++) {
                Entity entity2;
                if(!(entity2 = (Entity)sortedEntries.elementAt(i1)).position().equals(position1)) {
                    j = i1;
                    break;
                }
                if (!(entity2 instanceof ActorProxy)) {
                	if (entity2 instanceof Actor) {
                		if ((entity2 instanceof MovableSprite) && ((MovableSprite)entity2).isMoving()) continue;
                		i += ((Actor)entity2).weight;
                		flag = true;
                	}
                }
            }

            // An occupied cell holding only proxies or moving sprites also ends the walk.
            if(!flag)
                return i;
            l++;
        } while(true);
      
    }

    /**
     * In mode 0 the level is complete when every sprites entry other than a Mover stands on a
     * type-81 tile and its isDone returns false; an empty sprites list counts as complete. Each
     * entry is cast to Piece. Modes 1 and 2 return Game.levelComplete; any other mode returns
     * false.
     */
    public final boolean isLevelComplete() {
        switch(Game.mode) {
            default:
                break;

            case 0: // '\0'
                for(int i = sprites.size() - 1; i >= 0; i--) {
                    Piece piece;
                    if(!((piece = (Piece)sprites.elementAt(i)) instanceof Mover)) {
                        if((getTile(piece.cell) & 0x7f) != 81)
                            return false;
                        if(piece.isDone())
                            return false;
                    }
                }

                return true;

            case 1: // '\001'
                return Game.levelComplete;

            case 2: // '\002'
               return Game.levelComplete;

        }
        return false;
    }

    /**
     * True when any Actor, looked up through proxies, in the cell directly below position returns
     * 1 or 2 from connectionWith(piece). position.layer is lowered for the lookup and restored
     * before returning, so the caller's object changes only during the call. The layer must be at
     * least 1 for the index to be valid.
     */
    public final boolean hasConnectionFrom(Position position, Piece piece) {
        boolean flag = (tiles[position.layer - 1][position.row][position.col] & 0x80) != 0;
        boolean flag1 = false;
        position.layer--;
        if(flag) {
            int j = Game.level.indexOfEntry(position);
            int k = Game.level.sortedEntries.size();
            for(; j < k; j++) {
                Entity entity;
                if(!position.equals((entity = (Entity)Game.level.sortedEntries.elementAt(j)).position()))
                    break;
                if(entity instanceof ActorProxy) entity = ((ActorProxy)entity).target;
                int i1;
                if((entity instanceof Actor) && ((i1 = ((Actor)entity).connectionWith(piece)) == 2 || i1 == 1))
                    flag1 = true;
            }

        }
        position.layer++;
        return flag1;
    }
}
