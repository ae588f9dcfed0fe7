/*
 * A menu button that opens a configured link when activated and can draw an icon before its label.
 * Its value is the MenuLink entry index, used to fetch the icon in refresh and paint and the URL
 * in isActionable.
 */
package hg.util.ad;

import hg.menu.Menu;
import hg.menu.item.Button;
import hg.util.Device;
import hg.util.Gfx;
import hg.util.Language;

import javax.microedition.lcdui.Graphics;

public class ButtonLink extends Button {
    private boolean hasIcon = false;

    private ButtonLink(String text, int ectn) {
        super(text, 0, ectn);
    }

    public ButtonLink(int text, int ectn, boolean has_icon) {
        this(Language.getString(text), ectn);
        this.hasIcon = has_icon;
    }

    public final void refresh() {
        super.refresh();
        // An icon taller than the label raises the item size, so paint can centre the icon
        // vertically at size / 2.
        this.size = Math.max(this.size, this.hasIcon ? MenuLink.getIcon(this.value).getHeight() : 0);
    }

    public final boolean isActionable() {
        Device.openUrl(MenuLink.getLink(this.value));
        return true;
    }

    public final void paint(Graphics g) {
        super.drawSelection(g);
        if (this.hasIcon) {
            Graphics g2 = g;
            int i = 0;
            int textWidth = Gfx.stringWidth(this.text, Gfx.getFont(3));
            int width = MenuLink.getIcon(this.value).getWidth();
            // Center icon and text together when they fit
            if (textWidth + width + 4 <= Menu.itemWidth) {
                i = (Menu.itemWidth - (textWidth + width + 4)) >> 1;
            }
            // Anchor 6 is LEFT | VCENTER. With itemWidth 100, text 40 and icon 16 wide, i is (100
            // - 60) >> 1 = 20 and then grows to 40.
            g2.drawImage(MenuLink.getIcon(this.value), Menu.itemX + i, Menu.itemY + (this.size >> 1), 6);
            i += width + 4;
            // drawBody reads the shared Menu.itemX and Menu.itemWidth, so they are moved past the
            // icon before it runs.
            Menu.itemX += i;
            Menu.itemWidth -= i;
        }
        drawBody(g);
    }

    protected final void drawFrame(Graphics g, int x, int y, int width) {
        this.menu.drawLabel(g, this.text, 3, this.hasIcon ? 6 : 3, x, y, width, isFocused());
    }
}
