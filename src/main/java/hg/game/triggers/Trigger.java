/*
 * Named triggers that fire a list of effects when all their conditions hold at their position.
 * Each constructed Trigger registers itself in a static list, which find searches and clearAll
 * empties. evaluate is polled: on the first call where every condition matches, it runs effects in
 * order until an EffectDelay, and later calls resume once GameData.time passes the delay. With
 * oneShot false the trigger latches active; with oneShot true it rechecks every call and
 * deactivates all effects when the conditions fail.
 */
package hg.game.triggers;

import hg.game.GameData;
import hg.game.SoundHandler;
import hg.game.map.Position;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Trigger {
	private static Vector triggers = new Vector();
	private boolean oneShot = false;
	private boolean active = false;
	private String name;
	private final Position position;
	private final Vector conditions = new Vector();
	private final Vector effects = new Vector();
	private boolean delayed = false;
	private int effectIndex = 0;
	private int delayUntil = 0;
	public static Trigger find(String name) {
		// Searches from the end, so among triggers sharing a name the last one constructed wins.
		// Returns null when none matches.
		for (int i = triggers.size() - 1; i >= 0; i--) {
			if (((Trigger) triggers.elementAt(i)).name.equals(name)) {
				return ((Trigger) triggers.elementAt(i));
			}
		}
		return null;
	}
	public static void clearAll() {
		triggers.removeAllElements();
	}
	public Trigger(String name, Position position, boolean oneShot) {
		this.name = name;
		this.position = position;
		this.oneShot = oneShot;
		triggers.addElement(this);
	}
	public final Position getPosition() {
		return position;
	}
	public final void addCondition(int type, String data) {
		Condition condition = ConditionFactory.create(type, data);
		conditions.addElement(condition);
	}
	public final void addEffect(int type, Position position, String data) {
		Effect effect = EffectFactory.create(type, position, data);
		effects.addElement(effect);
	}
	public final boolean evaluate() {
		if (active) {
			if (delayed) {
				if (GameData.time > delayUntil) {
					// Stepping past the EffectDelay that paused the run lets fireEffects continue
					// with the effect after it.
					effectIndex++;
					delayed = false;
					fireEffects();
				}
			}
			if (!oneShot) {
				return active;
			}
		}
		// An empty condition list counts as satisfied.
		boolean satisfied = true;
		int count = conditions.size();
		for (int i = 0; i < count; i++) {
			if (!((Condition) conditions.elementAt(i)).matches(position)) {
				satisfied = false;
				break;
			}
		}
		if (satisfied != active) {
			if (satisfied) {
				fireEffects();
			} else if (!oneShot) {
				return satisfied;
			} else {
				SoundHandler.setFocus(position);
				int count2 = effects.size();
				for (int i = 0; i < count2; i++) {
					((Effect) effects.elementAt(i)).deactivate();
				}
				// Every effect is undone, so the next firing starts again at the first one.
				effectIndex = 0;
				delayed = false;
			}
			active = satisfied;
		}
		return satisfied;
	}
	private void fireEffects() {
		SoundHandler.setFocus(position);
		int count = effects.size();
		for (int i = effectIndex; i < count; i++) {
			Effect effect;
			if ((effect = (Effect) effects.elementAt(i)) instanceof EffectDelay) {
				delayed = true;
				// The run stops here with effectIndex on the delay, so evaluate resumes from the
				// next effect once GameData.time exceeds delayUntil.
				delayUntil = GameData.time + ((EffectDelay) effect).delay;
				effectIndex = i;
				return;
			}
			effect.activate();
		}
	}
	/**
	 * Effects are written last to first, and load reads them in that same order, so both sides
	 * need the same effect list.
	 */
	public final void save(DataOutputStream out) throws IOException {
		out.writeBoolean(active);
		int count = effects.size();
		for (int i = count - 1; i >= 0; i--) {
			((Effect) effects.elementAt(i)).writeState(out);
		}
	}
	public final void load(DataInputStream in) throws IOException {
		active = in.readBoolean();
		int count = effects.size();
		for (int i = count - 1; i >= 0; i--) {
			((Effect) effects.elementAt(i)).readState(in);
		}
	}
	public final void removePigConditions() {
		// Does nothing when the trigger has more than one condition. A lone ConditionPigEnter is
		// removed, which leaves an empty list that evaluate treats as satisfied.
		if (conditions.size() > 1) {
			return;
		}
		for (int i = conditions.size() - 1; i >= 0; i--) {
			if ((Condition) conditions.elementAt(i) instanceof ConditionPigEnter) {
				conditions.removeElementAt(i);
			}
		}
	}
}
