/*
 * A Text item with an image either beside its first lines or above all of its text. refresh
 * measures the image and decides how many lines sit beside it. It then wraps the text through
 * Language.wrapText and sets size. paint depends on the lines, wrap and offsetX left by refresh,
 * so refresh must run first. The lines are drawn in two ranges: the ones beside the image, shifted
 * right by offsetX, then the rest at full width.
 */
package hg.menu.item;

import hg.menu.Menu;
import hg.util.Gfx;
import hg.util.Language;

import javax.microedition.lcdui.Graphics;

public class ImageAndText extends Text {

    /** image to display */
    private int image;

    /** the frame of the image to display */
    private int item;

    /** X offset of the text beside the image */
    private int offsetX;

    private int minWidth;

    /**
     * How many lines of text are placed beside the image, 0 if the text goes below it
     */
    private int wrap;

    private ImageAndText(final int string, final int item, final int imageFrame) {
        super(string, (byte) 0);

        this.image = item;
        this.item = imageFrame;
    }

    public ImageAndText(final int string, final int item, final int imageFrame, final int minWidth) {
        this(string, item, imageFrame);

        this.minWidth = minWidth;
    }

    @Override
    public final void refresh() {
        int lineHeight = Gfx.getFontHeight(this.font);
        int imageHeight = 0;

        if (Gfx.hasImage(this.image)) {
            int imageWidth = Gfx.getImageWidth(this.image);
            imageHeight = Gfx.getImageHeight(this.image);

            // Text beside the image starts at the larger of image width plus a 5 pixel gap and
            // minWidth; a 32 wide image with minWidth 30 gives 37.
            this.offsetX = Math.max(imageWidth + 5, this.minWidth);
            // Text goes beside the image only if more than 40 pixels remain next to it. wrap is
            // then the number of whole lines in the image height plus one; a 32 high image with 12
            // pixel lines gives 32/12 + 1 = 3.
            this.wrap = ((this.menu.contentWidth - imageWidth - 5) > 40) ? (imageHeight / lineHeight + 1) : 0;
        } else {
            this.offsetX = 0;
            this.wrap = 0;
        }

        this.lines = Language.wrapText(this.text, Gfx.getFont(this.font), this.menu.contentWidth, this.wrap, this.offsetX);

        if (this.wrap == 0) {
            // With text below, height adds the image, all lines and a 5 pixel gap; beside the
            // image, height is the taller of the image and the text.
            this.size = this.lines.length * lineHeight + imageHeight;

              // place text under image
            if (Gfx.hasImage(this.image)) {
                this.size += 5;
            }
        } else {
            this.size = Math.max(this.lines.length * lineHeight, imageHeight);
        }
    }

    @Override
    public final void paint(final Graphics g) {
        int lineHeight = Gfx.getFontHeight(this.font);
        int imageHeight = 0;

        if (Gfx.hasImage(this.image)) {
            imageHeight = Gfx.getImageHeight(this.image);
        }

        if (wrap != 0) {
            int imageX = Menu.itemX; // left
            int imageY = Menu.itemY;

            // centered vertically
            if (imageHeight < (this.lines.length * lineHeight)) {
                // When the text is taller, the image moves down by half of wrap lines' height
                // minus the image height; otherwise the text start moves down by half the
                // difference instead.
                imageY += (wrap * lineHeight - imageHeight) / 2;
            } else {
                Menu.itemY += (imageHeight - this.lines.length * lineHeight) / 2;
            }

            Gfx.drawFrame(g, imageX, imageY, this.image, this.item, Graphics.TOP | Graphics.LEFT);

            // offsetX applies only to the lines beside the image. itemY then skips those wrap
            // lines, so the final drawLinesInRange call continues below them.
            Menu.itemX += this.offsetX;
            this.menu.drawLinesInRange(g, this.lines, 0, wrap, 1, 4, mode, gapX, gapY);
            Menu.itemX -= this.offsetX;
            Menu.itemY += wrap * lineHeight;
        } else if (Gfx.hasImage(this.image)) {
            // With no text beside it, the image is centered over the slot and the text starts 5
            // pixels below it, matching the gap counted in refresh.
            Gfx.drawFrame(g, Menu.itemX + Menu.itemWidth / 2, Menu.itemY, this.image, this.item, Graphics.TOP | Graphics.HCENTER);
            Menu.itemY += imageHeight + 5;
        }

        this.menu.drawLinesInRange(g, this.lines, wrap, this.lines.length, 1, 4, this.mode, this.gapX, this.gapY);
    }
}
