/*
 * Builds a Condition from a numeric type code: type 1 parses the string as an integer, type 5
 * passes the string on, and types 3, 4 and 6 ignore it.
 */
package game.board;

public final class ConditionFactory {

    public static Condition createCondition(int type, String conditionValue) {

        switch(type) {

            case 1:
            {
                int value = 0;
                // Null or non-numeric text such as "abc" gives a value of 0 instead of an
                // exception.
                try {
                    value = Integer.parseInt(conditionValue);
                } catch (NumberFormatException ex) {
                    value = 0;
                }

                return new NumericCondition(value);
            }

            case 3:
                return new ItemCondition();

            case 4:
                return new StateCondition();

            case 5:
                return new StringCondition(conditionValue);

            case 6:
                return new ElevatorLink();

            default:
                throw new IllegalArgumentException("ConditionFactory.create(...): cannot create condition with invalid type " + type + " .");
        }

    }
}
