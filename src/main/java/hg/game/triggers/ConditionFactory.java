/*
 * Turns a numeric condition type and its text parameter into a Condition. Type 1 parses the
 * parameter as a weight, and type 5 uses it as a trigger name.
 */
package hg.game.triggers;

public class ConditionFactory {
    public static Condition create(int type, String param) {
        switch (type) {
            case 1:
                int weight;
                try {
                    // A bad number gives 0, which ConditionWeight raises to a threshold of 1.
                    weight = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    weight = 0;
                }

                return new ConditionWeight(weight);
            case 2:
            // Type 2 shares the throwing branch with every unknown type.
            default:
                throw new IllegalArgumentException("ConditionFactory.create(...): cannot create condition with invalid type " + type + " .");
            case 3:
                return new ConditionLever();
            case 4:
                return new ConditionTarget();
            case 5:
                return new ConditionMeta(param);
            case 6:
                return new ConditionPigEnter();
        }
    }
}
