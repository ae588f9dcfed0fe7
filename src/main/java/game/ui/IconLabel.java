/*
 * A button whose label comes from an icon id; selecting it navigates to the screen mapped to its
 * column. When centred, the column's image is drawn before the label, and the shared Menu cursor
 * is advanced past that image.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class IconLabel extends Button {
    private boolean centered;

    private IconLabel(String label, int column) {
        super(label, 0, column);
        this.centered = false;
    }
    public IconLabel(int iconId, int column, boolean centered) {
        this(SpriteDraw.labelOf(iconId), column);
        this.centered = centered;
    }
    public final void measure() {
        super.measure();
        this.height = Math.max(this.height, this.centered ? Navigator.imageFor(this.column).getHeight() : 0);
    }
    public final boolean onSelect() {
        SpriteDraw.navigate(Navigator.screenFor(this.column));
        return true;
    }
    public final void paint(Graphics g) {
        super.paintFocus(g);
        if (this.centered) {
            int labelWidth = SpriteDraw.textWidth(this.label, SpriteDraw.iconSize(3));
            int iconWidth = Navigator.imageFor(this.column).getWidth();
            // Centres the image, a 4px gap and the label as one block, and uses no indent when the
            // block overflows; e.g. item width 100 and block width 60 give indent 20.
            int indent = labelWidth + iconWidth + 4 > Menu.itemWidth ? 0
                : (Menu.itemWidth - (labelWidth + iconWidth + 4)) >> 1;
            g.drawImage(Navigator.imageFor(this.column), Menu.itemX + indent, Menu.itemY + (this.height >> 1), 6);
            int advance = indent + (iconWidth + 4);
            // Narrows the shared Menu item area so that paintStyled starts the label after the
            // image.
            Menu.itemX += advance;
            Menu.itemWidth -= advance;
        }
        paintStyled(g);
    }
    protected final void drawText(Graphics g, int x, int y, int style) {
        this.menu.paintText(g, this.label, 3, this.centered ? 6 : 3, x, y, style, getState());
    }
}
