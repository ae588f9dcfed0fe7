/*
 * List item pairing a label with an image and link found through Screens by data; selecting it
 * opens the link. When centred, the image and label are centred together as one group.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ImageTextItem extends ListItem {

    private boolean centered = false;

    private ImageTextItem(final String text, final int icon) {
        super(text, 0, icon);
    }

    public ImageTextItem(final int textId, final int icon, final boolean centered) {
        this(Util.textOf(textId), icon);
        this.centered = centered;
    }

    public final void layout() {
        super.layout();
        // Only the centred layout reserves the full image height.
        this.height = Math.max(this.height, this.centered ? Screens.getIcon(data).getHeight() : 0);
    }

    public final boolean select() {
        Util.openLink(Screens.getLink(data));
        return true;
    }

    public final void draw(final Graphics g) {
        super.paintFocus(g);

        if (centered) {
            int ix = 0;
            final int iy = height >> 1;
            int w = Util.textWidth(label, Util.fontOf(3));
            final int iconWidth = Screens.getIcon(data).getWidth();
            // The group width is the label width in font 3 plus the image and a 4 px gap. For
            // example, a 120 px clip and an 80 px group give ix = 20; a group that doesn't fit
            // starts at 0.
            w += iconWidth + 4;
            if (w > Panel.clipWidth)
                ix = 0;
            else
                ix = (Panel.clipWidth - w) >> 1;

            g.drawImage(Screens.getIcon(data), Panel.clipX + ix,
                        Panel.clipY + iy, Graphics.VCENTER | Graphics.LEFT);
            w = ix;
            w += iconWidth + 4;

            // The clip is narrowed past the image so paintItem draws the label after it.
            Panel.clipX += w;
            Panel.clipWidth -= w;
        }

        paintItem(g);
    }

    protected final void drawIcon(final Graphics g, final int color,
                                     final int focusColor, final int style) {
        menu.paintText(g, label, 3, centered ? 6 : 3,
                       color, focusColor, style, isFocused());
    }
}
