/*
 * Holds a name, code, hint, level and suffix, all final. Every shorter constructor delegates to
 * the five-argument one, filling an omitted hint or suffix with an empty string and an omitted
 * level with 0.
 */
package game;

public final class LabeledValue {
    public final String name;
    public final int code;
    public final String hint;
    public final int level;
    public final String suffix;

    public LabeledValue(final String name, final int code) {
        this(name, code, "", 0, "");
    }

    public LabeledValue(final String name, final int code,
                        final int level) {
        this(name, code, "", level, "");
    }

    public LabeledValue(final String name, final int code,
                        final String hint) {
        this(name, code, hint, 0, "");
    }

    public LabeledValue(final String name, final int code,
                        final String hint, final int level) {
        this(name, code, hint, level, "");
    }

    public LabeledValue(final String name, final int code,
                        final String hint, final int level,
                        final String suffix) {
        this.name = name;
        this.code = code;
        this.hint = hint;
        this.level = level;
        this.suffix = suffix;
    }
}
