/*
 * Mutable grid coordinate of layer, row and column. The arithmetic and set methods change it in
 * place, and equals and hashCode compare it by value over all three fields.
 */
package hg.game.map;

public class Position
{
    public int layer = -1;
    public int row = -1;
    public int column = -1;

    public Position(int a_layer, int a_row, int a_column)
    {
        layer = a_layer; row = a_row; column = a_column;
    }

    /**
     * Reads layer, row and column from indices 0, 1 and 2, so the array needs at least three
     * elements.
     */
    public Position(int[] a_position)
    { layer = a_position[0]; row = a_position[1]; column = a_position[2]; }

    public Position(Position position)
    {
        this.layer = position.layer;
        this.row = position.row;
        this.column = position.column;
    }

    public final void add(Position a_position)
    {
        layer += a_position.layer;
        row += a_position.row;
        column += a_position.column;
    }

    public final void addOffset(int a_layer, int a_row, int a_column)
    {
        layer += a_layer;
        row += a_row;
        column += a_column;
    }

    public final void subtract(Position a_position)
    {
        layer -= a_position.layer;
        row -= a_position.row;
        column -= a_position.column;
    }

    public final void copyFrom(Position position)
    {
        layer = position.layer;
        row = position.row;
        column = position.column;
    }

    public final void setFromArray(int[] a_position)
    { layer = a_position[0]; row = a_position[1]; column = a_position[2]; }

    public final void set(int a_layer, int a_row, int a_column)
    { layer = a_layer; row = a_row; column = a_column; }

    public final String toString()
    {
        return layer + "/" + row + "/" + column;
    }

    /**
     * Agrees with equals because it uses the same three fields. Example: 0/0/0 gives 553 * 79 * 79
     * = 3451273.
     */
    public int hashCode()
    {
        return ((7 * 79 + layer) * 79 + row) * 79 + column;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof Position)
        {
            Position position;
            position = (Position)obj;

            if (position.layer == layer && position.row == row && position.column == column)
                return true;
            else
                return false;
        }
        else
        {
            // Reached only for null or a non-Position; Object.equals then compares identity, so
            // the result is false.
            return super.equals(obj);
        }
    }

    public final boolean equalsAt(int a_layer, int a_row, int a_column)
    {
        if (a_layer == layer && a_row == row && a_column == column)
            return true;
        else return false;
    }

    /**
     * Takes the column before the row, unlike the constructors, and ignores the layer.
     */
    public final boolean matchesRowCol(int a_column, int a_row)
    {
        if (column == a_column && row == a_row)
            return true;
        else return false;
    }
}
