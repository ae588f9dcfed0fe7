/*
 * Decodes one menu's records from a stream into menu settings and items. readItems reads a record
 * count, then for each record a type byte, a size byte it skips, and four-byte int fields for that
 * type. Types 1 to 3 write the title and soft key fields straight into the menu. The item types
 * build an item that is appended in record order. An unknown type reads only its two header bytes
 * and adds nothing.
 */
package hg.menu;

import hg.menu.item.AbstractItem;
import hg.menu.item.Button;
import hg.menu.item.Checkbox;
import hg.menu.item.ControlButton;
import hg.menu.item.ControlImage;
import hg.menu.item.ControlNext;
import hg.menu.item.Image;
import hg.menu.item.ImageAndText;
import hg.menu.item.Slider;
import hg.menu.item.Spacer;
import hg.menu.item.Text;
import hg.menu.item.Title;
import hg.util.Language;

import java.io.DataInputStream;
import java.io.IOException;

public final class MenuItemFactory {

	/**
	 * The stream must already be positioned at the count byte. readByte is signed, so a count byte
	 * above 127 reads as negative and the loop runs zero times.
	 */
	protected static void readItems(Menu m, DataInputStream in) throws IOException {
		
		// Read the number of items in this menu
		int count = in.readByte();
	
		// Read items for this menu
		int i = 0;
		while (i < count) {
			
			// Read item type
			int j = in.readByte();
			
			// Skip item size
			in.readByte();

			// ai stays null for types 1 to 3 and for unknown types, so only item records reach
			// addItem.
			AbstractItem ai = null;
			
			// Read properties for item
			switch (j) {
			
				//===============================================
				// Menu attributes
				
				case 1:
					// The int is a Language string id. setTitle also clears the cached wrapped
					// title lines.
					m.setTitle(Language.getString(in.readInt()));
					break;
					
				//===============================================
				// Softkeys
				
				case 2:
					// A left action other than -1 takes precedence over the selected item in
					// getLeftSoftType and handleKey.
					m.leftSoftLabel = in.readInt();
					m.leftSoftAction = in.readInt();
					m.leftSoftParam = in.readInt();
					break;
					
				case 3:
					m.rightSoftLabel = in.readInt();
					m.rightSoftAction = in.readInt();
					m.rightSoftParam = in.readInt();
					break;
					
				//===============================================
				// Items
				
				case 101: {
					int a, b, c;
					a = in.readInt();
					b = in.readInt();
					c = in.readInt();
					ai = new Button(a, b, c);
					break;
				}
				
				case 104: {
					int a = in.readInt();
					// Every field is stored as an int. Narrowing casts keep only the low bits, so
					// 300 read here becomes the byte 44.
					byte b = (byte) in.readInt();
					byte c = (byte) in.readInt();
					byte d = (byte) in.readInt();
					ai = new Checkbox(a, b, c, d);
					break;
				}
				
				case 105: {
					int a = in.readInt();
					int b = in.readInt();
					ai = new ControlButton(a, b);
					break;
				}
				
				case 106: {
					int a = in.readInt();
					ai = new ControlImage(a);
					break;
				}
				
				case 107: {
					int a = in.readInt();
					int b = in.readInt();
					ai = new ControlNext(a, b);
					break;
				}
				
				case 108: {
					short a = (short) in.readInt();
					short b = (short) in.readInt();
					byte c = (byte) in.readInt();
					ai = new Image(a, b, c);
					break;
				}
				
				case 109: {
					int a = in.readInt();
					short b = (short) in.readInt();
					short c = (short) in.readInt();
					short d = (short) in.readInt();
					ai = new ImageAndText(a, b, c, d);
					break;
				}
				
				case 111: {
					byte a = (byte) in.readInt();
					int b = in.readInt();
					int c = in.readInt();
					int d = in.readInt();
					int e = in.readInt();
					ai = new Slider(a, b, c, d, e);
					break;
				}
				
				case 112: {
					byte a = (byte) in.readInt();
					byte b = (byte) in.readInt();
					ai = new Spacer(a, b);
					break;
				}
				
				case 113: {
					int a = in.readInt();
					byte b = (byte) in.readInt();
					byte c = (byte) in.readInt();
					ai = new Text(a, b, c);
					break;
				}

				case 114: {
					int a = in.readInt();
					ai = new Title(a);
					break;
				}
				
			}
			
			// addItem grows the array by four slots when it is full.
			if (ai != null) m.addItem(ai);
			
			i++;
		}
		
	}
	
}
