package hg.game;

import hg.util.Gfx;
import hg.util.Language;
import hg.util.Util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// A smart box to output multiple strings and automatically determine line breaks and alignment. Can be scrolled on the Y axis when the content grows outside the area of the specified box dimensions.
public class Smartbox {
	
	int width, height, maxWidth, totalHeight;
	private int scrollX;
	int scrollY;
	// 0: normal
	// 1: weird smooth scrolling animation
	// 2: jump straight to the target
	private int scrollMode;
	private int scrollTarget;
	private int fontId;
	private int hintTimer;
	private int pauseTimer;
	
	// The items: String, Byte gap, Integer image or SmartboxGrowString
	Vector items;
	
	// Style array of each item
	Vector itemStyles;
	
	public Smartbox(int width, int height) {
		this.width = width;
		this.height = height;
		// fontId is nonzero here, so the scroll bar branch in paint runs. The private constructor
		// leaves it at 0.
		fontId = 261;
		items = new Vector(10, 10);
		itemStyles = new Vector(10, 10);
		scrollMode = 0;
		scrollTarget = 0;
	}
	private Smartbox() { }
	
	// Adds text, style is the style array
	public final void addText(String text, int[] style) {
		String[] lines;
		int h = Gfx.getFontHeight(style[3]);
		int fontWidth = Gfx.getImageWidth(fontId);
		int maxW = 0;
		// Wraps one fontId width short of the box width.
		lines = Language.wrapText(text, Gfx.getFont(style[3]), width - fontWidth);
		maxW = width;
		
		// The style array is shared by every line and changed in place: [1] becomes the width, [2]
		// the line height. Example: 3 lines of height 12 add 36 to totalHeight.
		style[1] = maxW;
		style[2] = h;
		
		for (int i=0;i<lines.length;i++) {
			items.addElement(lines[i]);
			itemStyles.addElement(style);
			totalHeight += h;
		}
		maxWidth = Math.max(maxWidth, maxW);
	}
	
	// Adds a blank gap of the given height
	public final void addByte(Byte displayNum, int[] style) {
		style[1] = 1;
		// A gap is a Byte item that draws nothing but advances by displayNum.
		style[2] = displayNum;
		
		items.addElement(new Byte(displayNum));
		itemStyles.addElement(style);
		maxWidth = Math.max(maxWidth, 1);
		totalHeight += displayNum;
	}
	
	// Paint the content of the smartbox.
	public final void paint(Graphics g, int x, int y, int anchor) {
		// Skip all if there is nothing
		if (maxWidth == 0 || totalHeight == 0) return;
		
		// Orientation
		if (anchor != 0) {
			// HCENTER wins over RIGHT, and VCENTER over BOTTOM.
			if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
				x -= width / 2;
			else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
				x -= width;
			
			if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
				y -= height / 2;
			else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
				y -= height;
		}
		
		if (!HG.isPaused()) {
			if (scrollMode == 0) {
				if (maxWidth > width) {
					if (hintTimer > 0) hintTimer--;
					else {
						scrollX = (scrollX);
					}
				}
				if (pauseTimer > 0) pauseTimer--;
				else
					scrollY = (scrollY);
			}
			
			if (scrollMode == 1) {
				if (scrollTarget < scrollY) {
					// Halves the remaining distance each frame, with at least 1 pixel. Example:
					// from 20 toward 0 it goes 10, 5, 2, 1, 0.
					int diff = (scrollY - scrollTarget) >> 1;
					if (diff == 0) diff = 1;
					scrollY -= diff;
				}
				if (scrollTarget > scrollY) {
					int diff = (scrollTarget - scrollY) >> 1;
					if (diff == 0) diff = 1;
					scrollY += diff;
				}
			}
			if (scrollMode == 2 && scrollTarget != scrollY) {
				scrollY = scrollTarget;
			}
			
			scrollX = Util.clamp(scrollX, maxWidth - width);
			scrollY = Util.clamp(scrollY, totalHeight - height);
			
			// bouncing effect on end
			if (scrollMode == 1) {
				// scroll lets the target overshoot an end by up to |dy|; once an end is reached,
				// the target is pulled back to it, which makes the bounce.
				if (scrollY <= 0) {
					scrollTarget = 0;
				}
				if (scrollY >= totalHeight - height) {
					scrollTarget = totalHeight - height;
				}
			}
		}
		
		// Get old clip, we can't mess it up
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int w = g.getClipWidth();
		int h = g.getClipHeight();
		
		// Set new clip through intersection. If y is above the screen, use it as the clip top.
		int clipTop = clipY;
		if (y < 0) {
			clipTop = y;
		}
		
		int x2 = Math.max(clipX, x);
		int y2 = Math.max(clipTop, y);
		int w2 = Math.min(clipX - x + w, width);
		int h2 = Math.min(clipTop - y + h, height);
		
		if (w2 > 0 && h2 > 0) {
			g.setClip(x2, y2, w2, h2);
			
			int cY = scrollY;
			
			int curY = -cY;
			int cMaxY = cY + height;
			
			int charW = Gfx.getImageWidth(fontId) / 2;
			
			for (int i=0;i<items.size();i++) {
				Object o = items.elementAt(i);
				int[] style = (int[])itemStyles.elementAt(i);
				
				//we're before the visible area
				if (curY+style[2] < 0) {
					curY += style[2];
					continue;
				}
				
				// Determine position etc
				int yp = curY + y2;
				int xp = 0;
				
				int tEac = style[0] & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT);
				
				int vEac = Graphics.TOP | Graphics.LEFT;
				switch (tEac) {
					default:
					case Graphics.LEFT:
						xp += x2;
						break;
						
					case Graphics.RIGHT:
						// While the content can scroll, right and centered items move left by
						// charW to make room for the scroll bar.
						if (cY > 0 || height < totalHeight - cY)
							xp += x2 + w2 - charW;
						else
							xp += x2 + w2;
						vEac = Graphics.TOP | Graphics.RIGHT;
						break;
						
					case Graphics.HCENTER:
						if (cY > 0 || height < totalHeight - cY)
							xp += x2 + w2 / 2 - charW / 2 + 1;
						else
							xp += x2 + w2 / 2;
						vEac = Graphics.TOP | Graphics.HCENTER;
						break;
				}
				
				if (o instanceof SmartboxGrowString) {
					SmartboxGrowString gs = (SmartboxGrowString)o;
					if (gs.startTick == -1) {
						gs.startTick = HG.totalTime;
						
						// Set as active growable
						GameData.growString = gs;
					}
					// One letter appears every 20 ticks
					int d = HG.totalTime - gs.startTick;
					// Example: with 30 letters in total, the string counts as finished after 600
					// ticks.
					if (d > gs.lineOffsets[gs.lines.length] * 20) {
						gs.finished = true;
					}
					
					int ypGr = yp;
					
					for (int j=0;j<gs.lines.length;j++) {
						int xpGr = x2;
						
						if (d >= gs.lineOffsets[j+1] * 20) {
							Gfx.drawString(g, xpGr, ypGr, gs.lines[j], gs.style[3], Graphics.TOP | Graphics.LEFT, gs.style[4], gs.style[5], gs.style[6]);
						} else {
							// Because d stays below the next line's start, cc stays below this
							// line's length.
							int cc = (d - (gs.lineOffsets[j] * 20)) / 20;
							if (cc > 0)
								Gfx.drawString(g, xpGr, ypGr, gs.lines[j].substring(0, cc), gs.style[3], Graphics.TOP | Graphics.LEFT, gs.style[4], gs.style[5], gs.style[6]);
						}
						
						ypGr += gs.lineHeight;
					}					
				} else {
					if (o instanceof String) {
						Gfx.drawString(g, xp, yp, (String)o, style[3], vEac, style[4], style[5], style[6]);
					}
					
					if (o instanceof Integer) {
						int v = ((Integer)o).intValue();
						// Splits the int into its upper bits and its low 16 bits. Example:
						// 0x00030005 gives 3 and 5.
						Gfx.drawFrame(g, xp, yp, v / 65536, v & 0xffff, vEac);
					}
				}
				
				curY += style[2];
				
				// End moved beyond visible
				if (curY > cMaxY) break;
			}

			// Scroll bar, shown when the content is taller than the box
			if (fontId != 0) {
			
			// Widened to the screen width so the scroll bar to the right of the box is not
			// clipped.
			g.setClip(x2, y2, Gfx.screenWidth, h2);
			
			if (height < totalHeight) {
				int sX = x2 + width + 3;
				// The thumb is proportional to the visible share, at least 8 pixels. Example:
				// height 100 and totalHeight 400 give 25.
				int sH = Math.max(8, height * height / totalHeight);
				int sY = y2 + (height-sH) * cY / (totalHeight-height);
				for (int i = 0; i<6; i++) {
					// The first and last columns are one pixel shorter at each end, which rounds
					// the thumb.
					int p = (i == 0 || i == 5) ? 1: 0;
					g.drawLine(sX+i, sY+p, sX+i, sY+sH-1-p);
				}
			}
			
			}
			
			// Set old clip again
			g.setClip(clipX, clipY, w,h);
		}
	}
	
	// Smoothly scroll the content by dy
	public final void scroll(int dy) {
		scrollMode = 1;
		scrollTarget += dy;
		// Lets the target pass either end by up to |dy| for the bounce in paint.
		if (scrollTarget > totalHeight - height + dy)
		  scrollTarget = totalHeight - height + dy;
		if (scrollTarget < -Math.abs(dy))
		  scrollTarget = -Math.abs(dy);
	}
}
