/*
 * A text Item that wraps its string to the host's maxWidth and draws through host.drawLines.
 * layout must run before paint, because paint uses the lines array layout fills. Text comes either
 * directly or from Util.textById, with default alignment and font values chosen by the constructor
 * chain. setPadding switches mode to 4 and supplies explicit line spacing and indent, which are
 * passed through at draw time.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Item {

    public String text;
    protected String[] lines;
    protected byte align;
    protected byte font;
    protected byte mode; // 1 adds 2 px of height, 4 = explicit spacing/indent (see setPadding)
    protected int lineSpacing;
    protected int indent;

    public TextLabel() {
        this.mode = 0;
        this.lineSpacing = Util.lineSpacingOf(12);
        this.indent = 0;
    }

    public TextLabel(int textId, byte font) {
        this(textId);
    }

    /**
     * The id-based path defaults to alignment 4 and font 1.
     */
    private TextLabel(int textId) {
        this(textId, 4, 1);
    }

    public TextLabel(int textId, int align, int font) {
        this(Util.textById(textId), align, font);
    }

    public TextLabel(String text) {
        this(text, 1, 1);
    }

    private TextLabel(String text, int align, int font) {
        this.mode = 0;
        this.lineSpacing = Util.lineSpacingOf(12);
        this.indent = 0;
        this.text = text;
        this.align = (byte) align;
        this.font = (byte) font;
    }

    public final void setPadding(int spacing, int indentValue) {
        this.mode = 4;
        this.lineSpacing = spacing;
        this.indent = indentValue;
    }

    /**
     * Wraps the text to the host's width and computes the label height.
     */
    public void layout() {
        // Height is the line count times the font's line height; mode 1 adds 2 px. Example: 3
        // lines at 14 px give 42, or 44 in mode 1.
        this.lines = Util.wrapText(this.text, Util.fontOf(this.font), this.host.maxWidth);
        
        this.height = this.lines.length * Util.lineHeight(this.font);
        
        // A host of kind 18 replaces the line spacing with lineSpacingOf(13), overriding any value
        // set by setPadding.
        if (this.host.kind == 18)
            this.lineSpacing = Util.lineSpacingOf(13);
        switch (this.mode) {
            case 1: this.height += 2; break;
            case 2:
            case 3: break;
            default: break;
        }
    }

    public void paint(Graphics g) {
        this.host.drawLines(g, this.lines, this.font, this.align, this.mode, this.lineSpacing, this.indent);
    }
}
