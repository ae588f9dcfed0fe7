/*
 * Holds one map object's description: a name and type code, plus target text, an integer value and
 * parameter text, which are optional and all fixed at construction.
 */
package hg.game.objects;

/**
 * Immutable record. The shorter constructors default target and parameter to empty strings and
 * value to 0. type has no default.
 */
public class MapObjectInformation
{

    public final String name;
    public final int type;
    public final String target;
    public final int value;
    public final String parameter;

    public MapObjectInformation(String name, int type)
    {
        this(name, type, "", 0, "");
    }

    public MapObjectInformation(String name, int type, int value)
    {
        this(name, type, "", value, "");
    }

    public MapObjectInformation(String name, int type, String target)
    {
        this(name, type, target, 0, "");
    }

    public MapObjectInformation(String name, int type, String target, int value)
    {
        this(name, type, target, value, "");
    }

    /**
     * The shorter constructors all delegate here, so this is the only place the fields are
     * assigned; null arguments are stored as given.
     */
    public MapObjectInformation(String name, int type, String target, int value, String parameter)
    {
        this.name = name;
        this.type = type;
        this.target = target;
        this.value = value;
        this.parameter = parameter;
    }

}
