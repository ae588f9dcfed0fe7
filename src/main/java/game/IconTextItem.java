/*
 * Menu label with an optional icon. If more than 40 px remain beside the icon, the first lines
 * wrap to its right; otherwise the icon sits centred above full-width text. layout stores this
 * split in lineCount and textWidth for draw.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class IconTextItem extends LabelItem {
    private int iconId;
    private int iconSize;
    private int textWidth;
    private int minWidth;
    private int lineCount;

    private IconTextItem(final int textId, final int icon, final int iconSize) {
        super(textId, (byte) 0);
        this.iconId = icon;
        this.iconSize = iconSize;
    }

    public IconTextItem(final int textId, final int icon, final int iconSize, final int minWidth) {
        this(textId, icon, iconSize);
        this.minWidth = minWidth;
    }

    public final void layout() {
        final int spaceHeight = Util.lineHeight(font);
        int iconH = 0;
        int iconW = 0;

        if (Util.hasIcon(iconId)) {
            iconW = Util.iconWidth(iconId, iconSize);
            iconH = Util.iconHeight(iconId, iconSize);

            // Text beside the icon starts 5 px past it, or at minWidth if that is larger.
            textWidth = Math.max(iconW + 5, minWidth);

            // This is enough lines to span the icon; for example, a 32 px icon with 14 px lines
            // gives 32/14+1 = 3.
            lineCount = menu.itemAreaWidth - iconW - 5 > 40 ?
                        iconH/spaceHeight + 1 : 0;
        }
        else {
            textWidth = 0;
            lineCount = 0;
        }

        lines = Util.wrapText(label, Util.fontOf(font), menu.itemAreaWidth, lineCount,
                           textWidth);

        // With the icon on top, the height is the text height plus the icon height plus a 5 px
        // gap.
        if (lineCount == 0) {
            height = lines.length*spaceHeight +
                     iconH;

            if (Util.hasIcon(iconId))
                height += 5;
        }
        else
            height = Math.max(lines.length*spaceHeight, iconH);
    }

    public final void draw(final Graphics g) {
        final int spaceHeight = Util.lineHeight(font);
        int iconH = 0;

        if (Util.hasIcon(iconId))
            iconH = Util.iconHeight(iconId, iconSize);

        if (lineCount != 0) {
            // icon at left
            int cx = Panel.clipX;
            int cy = Panel.clipY;

            // A shorter icon is centred against the lines beside it; otherwise the text start
            // moves down to centre on the icon.
            if (iconH < lines.length*spaceHeight)
                cy += (lineCount*spaceHeight - iconH)/2;
            else
                Panel.clipY += (iconH - (lines.length*spaceHeight))/2;

            Util.drawSprite(g, cx, cy, iconId, iconSize, 20);
            // Lines beside the icon are indented by textWidth; then clipX is restored and clipY
            // moves below them.
            Panel.clipX += textWidth;
            menu.paintLinesRange(g, lines, 0, lineCount, 1, 4, centered,
                                 fontColor, highlightColor);
            Panel.clipX -= textWidth;
            Panel.clipY += lineCount*spaceHeight;
        }
        else if (Util.hasIcon(iconId)) {
            // icon at top
            Util.drawSprite(g, Panel.clipX + Panel.clipWidth/2, Panel.clipY, iconId, iconSize,
                    17);
            Panel.clipY += iconH + 5;
        }

        menu.paintLinesRange(g, lines, lineCount, lines.length, 1, 4, centered,
                           fontColor, highlightColor);
    }
}
