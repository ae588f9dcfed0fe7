/*
 * turns a numeric component kind and its argument string into a listener: kinds 2, 4, 5 and 6 pass
 * the tile point to their constructors, kinds 7 and 10 first parse args into an integer, and kinds
 * 8, 9, 11 and every other value throw IllegalArgumentException.
 */
package game;

/**
 * creates Listener instances based on component type and encoded arguments.
 */
public final class ComponentFactory {

    /**
     * creates the appropriate listener component.
     */
    public static Listener create(int kind, Point point, String args) {
        // param is shared by kinds 7 and 10, the only cases that read it.
        int param = 0;
        switch (kind) {
            case 2: {
                return new TargetListener(point);
            }
            case 4: {
                return new ActionHolder(point);
            }
            case 5: {
                return new TimedAdjuster(point);
            }
            case 6: {
                return new ScreenSwitch(point, args);
            }
            case 7: { // optional "A" or "D" prefix selects the direction
                // the prefix is stripped before parsing: "A12" gives direction 1 and param 12, "D"
                // alone gives direction 2 and param 0 because the empty rest fails to parse, and
                // "12" keeps direction 0.
                int direction = 0;
                if (args.startsWith("A")) {
                    direction = 1;
                    args = args.substring("A".length());
                } else if (args.startsWith("D")) {
                    direction = 2;
                    args = args.substring("D".length());
                }
                try {
                    param = Integer.parseInt(args);
                } catch (NumberFormatException e) {
                    param = 0;
                }
                return new Trigger(param, direction);
            }
            case 8: {
                throw new IllegalArgumentException();
            }
            case 9: {
                throw new IllegalArgumentException();
            }
            case 10: {
                try {
                    param = Integer.parseInt(args);
                } catch (NumberFormatException e) {
                    // a non-numeric argument yields a delay of 100, not the 300 declared on the
                    // FixedDelay field, since its constructor overwrites that field.
                    param = 100;
                }
                return new FixedDelay(param);
            }
            case 11: {
                throw new IllegalArgumentException();
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
}
