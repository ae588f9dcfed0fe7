package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * text menu item with frame-based focused/normal color rendering.
 */
public class MenuItem extends Widget {

    /** text label. */
    public String label;

    /** menu value ID. */
    private int value;

    /** menu data associated with value. */
    public int data;

    /** normal unfocused shade. */
    protected int normalShade = Gfx.color(15);

    /** normal unfocused tone. */
    protected int normalTone = Gfx.color(16);

    /** focused frame. */
    protected int focusedFrame = 2;

    /** focused shade. */
    protected int focusedShade = Gfx.color(19);

    /** focused tone. */
    protected int focusedTone = Gfx.color(20);

    /**
     * creates a focusable menu item.
     */
    public MenuItem() {
        // Every constructor ends up here, so all menu items can take focus.
        this.focusable = true;
    }

    /**
     * creates a focusable menu item; the byte argument is ignored.
     */
    public MenuItem(int labelTextCode, byte alignment) {
        // The alignment argument is not used.
        this(labelTextCode);
    }

    /**
     * creates a focusable menu item.
     */
    private MenuItem(int labelTextCode) {
        // Value -1 and data 0 are the defaults for a label-only item.
        this(labelTextCode, -1, 0);
    }

    /** creates a menu item with a text code label. */
    public MenuItem(int textCode, int value, int data) {
        this(Gfx.text(textCode), value, data);
    }

    /** creates a menu item with a raw string label. */
    public MenuItem(String text, int value, int data) {
        this();
        this.setLabel(text);
        this.setValues(value, data);
    }

    /** sets the text label, localizing it. */
    public final void setLabel(String text) {
        this.label = Gfx.localize(text);
    }

    /** sets the value ID and data. */
    public final void setValues(int value, int data) {
        this.value = value;
        this.data = data;
    }

    /**
     * measures the item height and writes result to widget.height.
     */
    public void layout() {
        // Height is the larger of one jitter and the margin, plus a second jitter as padding.
        this.height = Math.max(Gfx.jitter(5), Gfx.margin(3)) + Gfx.jitter(5);
    }

    /** handles activation; returns true if handled. */
    public boolean select() {
        // Disabled items report not handled and send nothing to HG.onSelect.
        if (!this.enabled) {
            return false;
        }
        HG.onSelect(this.value, this.data);
        return true;
    }

    /** paints the focus marker then item content. */
    public void paint(Graphics g) {
        this.paintFocus(g);
        this.paintItem(g);
    }

    /**
     * draws the focus marker box when the item is selected and focused.
     */
    public final void paintFocus(Graphics g) {
        // Focus is only drawn when this item's menu is the current one, so a menu behind another
        // shows no focus.
        if (isFocused() && HG.currentMenu() == this.menu) {
            int inset = Gfx.inset(5);
            int jitterY = Gfx.jitter(5);
            // The box is inset on both sides by shifting the origin and taking twice the inset off
            // the width and height.
            Gfx.drawBox(g, Menu.clipX + inset, Menu.clipY + jitterY,
                    Menu.clipWidth - (inset << 1), Menu.clipHeight - (jitterY << 1), 5);
        }
    }

    /**
     * paints item content: frame-based color and label.
     */
    public final void paintItem(Graphics g) {
        int frame;
        int shade;
        int tone;
        // Disabled wins over focus: frame 0, fixed shade, zero tone.
        if (!this.enabled) {
            frame = 0;
            shade = Gfx.color(15);
            tone = 0;
        } else if (isFocused() && HG.currentMenu() == this.menu) {
            frame = this.focusedFrame;
            shade = this.focusedShade;
            tone = this.focusedTone;
        } else {
            frame = 2;
            shade = this.normalShade;
            tone = this.normalTone;
        }
        drawLabel(g, frame, shade, tone);
    }

    /**
     * insets the clip area horizontally, then paints the label.
     */
    protected void drawLabel(Graphics g, int frame, int shade, int tone) {
        int inset = Gfx.inset(5);
        // Changes the shared Menu clip fields for the label; the caller sets them again before
        // each item's paint.
        Menu.clipX += inset;
        Menu.clipWidth -= inset << 1;
        this.menu.paintText(g, this.label, 3, 3, frame, shade, tone, isFocused());
    }
}
