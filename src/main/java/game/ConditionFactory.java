/*
 * Maps a numeric condition type and its expression string to a new Condition. Type 2 and any type
 * outside 1 and 3 to 6 are rejected with IllegalArgumentException.
 */
package game;

public final class ConditionFactory {
    public static Condition create(int cond_type, String expr) {
        switch (cond_type) {
            case 1:
                int value;
                try {
                    // expr is read as a decimal count. A non-numeric or null expr, such as "abc",
                    // falls back to a count of 0.
                    value = Integer.parseInt(expr);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                return new CountGate(value);
            case 3:
                return new SwitchCondition2();
            case 4:
                return new SwitchCondition();
            case 5:
                return new Requirement(expr);
            case 6:
                return new PassCondition();
            default:
                throw new IllegalArgumentException("ConditionFactory.create(...): cannot create condition with invalid type " + cond_type + " .");
        }
    }
}
