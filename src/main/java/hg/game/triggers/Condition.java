/*
 * Contract for trigger tests: matches says whether the condition holds at the given map position.
 */
package hg.game.triggers;

import hg.game.map.Position;

public interface Condition {
    boolean matches(Position position);
}
