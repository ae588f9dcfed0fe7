/*
 * Keeps a group of enemies alive. On its first tick it collects every Enemy of the low type (mode
 * 0) or the high type (mode 1) and remembers one origin. After that, each tick drops dead enemies
 * from the list. When none remain and no blocking Cage stands on the movable's cell, it queues two
 * SpecialFX and a fresh Enemy at the remembered origin, then tracks that enemy too.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.map.Map;
import hg.game.map.Position;
import hg.game.map.Tickable;
import hg.game.objects.Cage;
import hg.game.objects.Enemy;
import hg.game.objects.MapObject;
import hg.game.objects.Movable;
import hg.game.objects.SpecialFX;
import hg.game.objects.SpecialGate;

import java.util.Vector;

public class LifeWatch implements Tickable {
	private final Vector enemies = new Vector();
	private boolean scanned = false;
	private int mode = 0;
	private final SpecialGate gate;
	private final Movable movable;
	private final Position enemyPosition = new Position(0, 0, 0);
	private final Position spawnPosition = new Position(0, 0, 0);
	
	public LifeWatch(SpecialGate specialGate, Movable movable) {
		gate = specialGate;
		mode = gate.mode;
		this.movable = movable;
		// The second effect spot is the movable's cell moved one step, in opposite directions for
		// the two modes.
		spawnPosition.copyFrom(movable.position);
		if (mode == 0) {
			spawnPosition.addOffset(0, 1, 0);
		} else {
			spawnPosition.addOffset(0, -1, 0);
		}
	}
	public final void tick() {
		// Scans only on the first tick, so enemies added later are tracked only through
		// respawns.
		if (scanned == false) {
			for (int i = GameData.map.objects.size() - 1; i >= 0; i--) {
				MapObject object;
				if ((object = (MapObject) GameData.map.objects.elementAt(i)) instanceof Enemy) {
					Enemy enemy = (Enemy) object;
					if (this.mode == 0 && enemy.isLowType()) {
						this.enemies.addElement(enemy);
						// layer == 0 means "not yet set". Objects are walked from the end, so the
						// highest-index match gives the respawn spot.
						if (this.enemyPosition.layer == 0) {
							this.enemyPosition.copyFrom(enemy.origin);
						}
					} else if (this.mode == 1 && enemy.isHighType()) {
						this.enemies.addElement(enemy);
						if (this.enemyPosition.layer == 0) {
							this.enemyPosition.copyFrom(enemy.origin);
						}
					}
				}
			}
			this.scanned = true;
		}
		int alive = 0;
		int idx;
		// Walks backwards so that removeElementAt does not shift entries that are still to be
		// visited.
		for (idx = enemies.size() - 1; idx >= 0; --idx) {
			Enemy enemy = (Enemy) enemies.elementAt(idx);
			if (enemy.isDead()) {
				enemies.removeElementAt(idx);
			} else {
				alive++;
			}
		}
		// Also true on the first tick if the scan found nothing, which respawns at once.
		if (alive < 1) {
			boolean hasCageHere = false;
			Map map = GameData.map;
			// Checks only the run of objects that share the movable's position, starting at
			// findObjectIndex. The first Cage found ends the walk, and only a getBlocking result
			// of 1 stops the respawn.
			int start = map.findObjectIndex(this.movable.position);
			int end = map.objects.size();
			for (idx = start; idx < end; idx++) {
				MapObject object;
				if ((object = (MapObject) map.objects.elementAt(idx)).getPosition().equals(this.movable.position)) {
					if (object instanceof Cage) {
						if (((Cage) object).getBlocking((MapObject) null) == 1) {
							hasCageHere = true;
						}
						break;
					}
				} else {
					break;
				}
			}
			if (!hasCageHere) {
				SpecialFX enemyFx = new SpecialFX(this.enemyPosition, 238, 600, 4);
				SpecialFX spawnFx = new SpecialFX(this.spawnPosition, 238, 300, 4);
				map.addPending(enemyFx);
				map.addPending(spawnFx);
				int typeId = 85;
				// This local shadows the field: gate mode 0 spawns type 85 with enemy mode 3, and
				// gate mode 1 spawns type 86 with enemy mode 1.
				int mode = 3;
				if (this.mode == 1) {
					typeId = 86;
					mode = 1;
				}
				Enemy enemy = new Enemy(this.enemyPosition.layer, this.enemyPosition.row, this.enemyPosition.column, typeId, mode);
				map.addPending((Object) enemy);
				// Later ticks count the new enemy as alive until isDead reports it, so no further
				// respawn happens until then.
				this.enemies.addElement(enemy);
			}
		}
	}
}
