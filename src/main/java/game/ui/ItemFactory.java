/*
 * Maps numeric action type codes to Action instances built from a cell position and a string
 * argument; type 3 and unknown codes throw IllegalArgumentException.
 */
package game.ui;

public final class ItemFactory {
  public static Action create(int type, Point3 pos, String arg) {
    switch (type) {
      case 2:
        return new SpotAction(pos);
      case 3:
      default:
        throw new IllegalArgumentException();
      case 4:
        return new TargetAction(pos);
      case 5:
        return new PlaceAction(pos);
      case 6:
        return new TextAction(pos, arg);
      case 7:
        // an optional "A" or "D" prefix selects the mode
        int mode = 0;
        // E.g. "A15" gives mode 1 and value 15, "7" gives mode 0 and value 7, and an unparsable
        // rest gives 0; a null arg throws NullPointerException at this call.
        if (arg.startsWith("A")) {
          mode = 1;
          arg = arg.substring("A".length());
        } else if (arg.startsWith("D")) {
          mode = 2;
          arg = arg.substring("D".length());
        }

        int value;
        try {
          value = Integer.parseInt(arg);
        } catch (NumberFormatException e) {
          value = 0;
        }

        return new ValueAction(value, mode);
      case 8:
        return new MarkAction(pos);
      case 9:
        return new SimpleAction();
      case 10:
        int amount;
        try {
          // Integer.parseInt throws NumberFormatException for null as well as non-numeric text, so
          // both fall back to 100.
          amount = Integer.parseInt(arg);
        } catch (NumberFormatException e) {
          amount = 100;
        }

        return new DelayAction(amount);
      case 11:
        return new NoteAction(pos, arg);
    }
  }
}
