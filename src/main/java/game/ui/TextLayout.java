/*
 * Wraps text with the font chosen by params[3] and records the starting character offset of each
 * line, so lineOffsets[lines.length] is the total; lines ab and cde give 0, 2, 5.
 */
package game.ui;

import unnamed.HG;

public final class TextLayout {

    String[] lines;
    int[] lineOffsets;
    int[] params;
    final int lineHeight;
    public int height;
    int scroll;
    public boolean ready = false;

    public TextLayout(String text, int[] params, int mode) {
        this.params = params;
        lineHeight = SpriteDraw.lineHeightOf(params[3]);
        lines = SpriteDraw.wrapText(text, SpriteDraw.wrapWidthOf(params[3]), mode);
        height = lines.length * lineHeight;
        lineOffsets = new int[lines.length + 1];
        lineOffsets[0] = 0;
        for (int i = 0; i < lines.length; i++) {
            lineOffsets[i + 1] = lineOffsets[i] + lines[i].length();
        }
        scroll = -1;
        ready = false;
    }

    public final void start() {
        // Sets scroll back from now by 20 ticks per character, plus one character.
        scroll = HG.ticks - (lineOffsets[lines.length] + 1) * 20;
        ready = true;
    }
}
