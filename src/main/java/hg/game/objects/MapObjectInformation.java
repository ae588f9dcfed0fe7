package hg.game.objects;

/**
 * Immutable record. The shorter constructors default text and extra to empty strings and amount to
 * 0. value has no default.
 */
public class MapObjectInformation
{

    public final String name;
    public final int value;
    public final String text;
    public final int amount;
    public final String extra;

    public MapObjectInformation(String name, int value)
    {
        this(name, value, "", 0, "");
    }

    public MapObjectInformation(String name, int value, int amount)
    {
        this(name, value, "", amount, "");
    }

    public MapObjectInformation(String name, int value, String text)
    {
        this(name, value, text, 0, "");
    }

    public MapObjectInformation(String name, int value, String text, int amount)
    {
        this(name, value, text, amount, "");
    }

    public MapObjectInformation(String name, int value, String text, int amount, String extra)
    {
        this.name = name;
        this.value = value;
        this.text = text;
        this.amount = amount;
        this.extra = extra;
    }

}
