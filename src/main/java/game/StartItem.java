package game;

/**
 * menu item with a preset style, alignment and colors.
 */
public final class StartItem extends Block {

    public StartItem() {
        // Style 1 and alignment 3 are fixed for every start item.
        this.style = 1;
        this.alignment = 3;
        setValues(Gfx.color(32), Gfx.color(33));
    }

    public StartItem(int labelTextCode) {
        this();
        this.label = Gfx.text(labelTextCode);
    }
}
