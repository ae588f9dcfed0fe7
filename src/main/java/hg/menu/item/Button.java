/*
 * A selectable menu button that shows one line of text and, when activated while enabled,
 * schedules an HG command loop with its stored key and value. paint runs drawSelection and then
 * drawBody. drawBody picks a state and two colors from whether the item is enabled and focused in
 * the current menu. drawFrame then narrows the shared Menu.itemX and itemWidth before the menu
 * draws the label. Subclasses restyle the button by changing the color fields and mode.
 */
package hg.menu.item;

import hg.menu.Menu;
import hg.util.Gfx;
import hg.util.Language;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Button extends AbstractItem {

    public String text;

    public int value;

    private int key;

    protected int imageNormal = Gfx.getColor(15);

    protected int imageNormalAlt = Gfx.getColor(16);

    protected int mode = 2;

    protected int imageFocused = Gfx.getColor(19);

    protected int imageFocusedAlt = Gfx.getColor(20);

    public Button() {
        super();
        this.selectable = true;
    }

    /**
     * The byte argument only selects this overload and its value is ignored, so the button ends up
     * with key -1 and value 0.
     */
    public Button(int string, byte dummy) {
        this(string);
    }

    private Button(final int string) {
        this(string, -1, 0);
    }

    public Button(int string, int key, int value) {
        this(Language.getString(string), key, value);
    }

    public Button(final String string, final int key, final int value) {
        this();
        this.setText(string);
        this.setKeyValue(key, value);
    }

    public final void setText(String string) {
        this.text = Language.stripBars(string);
    }

    public final void setKeyValue(int key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void refresh() {
        // Height is the larger of image 5's height and font 3's height, plus one more image 5
        // height; with an image height of 4 and a font height of 12 this gives 12 + 4 = 16.
        this.size = Math.max(Gfx.getImageHeight(5), Gfx.getFontHeight(3)) + Gfx.getImageHeight(5);
    }

    @Override
    public boolean isActionable() {
        if (this.enabled) {
            // Returning true reports the action as consumed; a disabled button schedules nothing
            // and returns false.
            HG.scheduleCommandLoop(this.key, this.value);
            return true;
        }

        return false;
    }

    @Override
    public void paint(Graphics g) {
        this.drawSelection(g);
        this.drawBody(g);
    }

    public final void drawSelection(final Graphics g) {
        // The highlight needs both focus and this item's menu being HG's current menu, so a
        // focused item in another menu is drawn without it.
        if (this.isFocused() && HG.currentMenu() == this.menu) {
            int hg = Gfx.getImageWidth(5);
            int vg = Gfx.getImageHeight(5);

            // The panel is inset by the image width on the left and right and by the image height
            // on the top and bottom, which is why each size is reduced by twice the inset (<<1).
            Gfx.drawPanel(g, Menu.itemX + hg, Menu.itemY + vg, Menu.itemWidth - (hg << 1), Menu.itemHeight - (vg << 1), 5);
        }
    }

    public final void drawBody(final Graphics g) {
        // A disabled button keeps state 0, Gfx.getColor(15) and alternate color 0; an enabled one
        // uses mode and the focused colors when focused in the current menu, otherwise state 2 and
        // the normal colors.
        int state = 0;
        int font = Gfx.getColor(15);
        int font_alt = 0;

        if (this.enabled) {
            if (this.isFocused() && (HG.currentMenu() == this.menu)) {
                state = this.mode;
                font = this.imageFocused;
                font_alt = this.imageFocusedAlt;
            } else {
                state = 2;
                font = this.imageNormal;
                font_alt = this.imageNormalAlt;
            }
        }

        this.drawFrame(g, state, font, font_alt);
    }

    protected void drawFrame(Graphics g, int state, int font, int font_alt) {
        final int buttonMargin = Gfx.getImageWidth(5);
        // Menu.itemX and itemWidth are shared static values, so this inset adds to any shift
        // already made by a subclass, such as Checkbox, before drawBody.
        Menu.itemX += buttonMargin;
        Menu.itemWidth -= (buttonMargin << 1);

        menu.drawLabel(g, this.text, 3, 3, state, font, font_alt, this.isFocused());
    }
}
