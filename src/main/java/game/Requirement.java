/*
 * Condition that runs a named Trigger's update on each check; construction throws RuntimeException
 * when no trigger has that name.
 */
package game;

public final class Requirement implements Condition {

    private final Trigger condition;

    public Requirement(final String triggerId) {
        condition = Trigger.findByName(triggerId);
        if(condition == null)
            throw new RuntimeException();
    }

    public final boolean isMet(final Point cell) {
        return condition.update();
    }
}
