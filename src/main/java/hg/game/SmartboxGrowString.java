package hg.game;

import hg.util.Gfx;
import hg.util.Language;

// Special text item for the Smartbox that grows letter by letter
public class SmartboxGrowString {
	
	String[] lines;
	int[] lineOffsets;
	public int height;
	int[] style;
	final int lineHeight;
	
	int startTick;
	boolean finished = false;
	
	public SmartboxGrowString(String text, int[] style, int maxWidth) {
		this.style = style;
		lineHeight = Gfx.getFontHeight(style[3]);
		
		// Separate into lines
		lines = Language.wrapText(text, Gfx.getFont(style[3]), maxWidth);
		
		height = lineHeight * lines.length;
		
		// Determine the letter offset at which every line starts
		lineOffsets = new int[lines.length + 1];
		lineOffsets[0] = 0;
		for (int i=0;i<lines.length;i++)
			lineOffsets[i+1] = lineOffsets[i] + lines[i].length();
			
		// -1 means not yet shown; Smartbox.paint sets it on the first paint.
		startTick = -1;
		finished = false;
	}
}
