/*
 * Keeps a queue of wrapped chat lines and scrolls them upward inside a band that starts at the
 * screen's vertical middle. addMessage wraps the text, appends each line with a timestamp and sets
 * the scroll offset so the lines start below the band. Each onPaint draws up to visibleLines lines
 * and moves the offset up one pixel at most every 100 ms. When the offset reaches one row above
 * the middle, the top line is removed and the offset moves back down by a line height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageLog extends Widget {
	Vector messages;
	
	private Vector timestamps;
	
	private int lineHeight;
	private int speakerIndex;
	
	private String[] speakerLabels = new String[] { "【系统】: ", "【私聊】: ",
			"【场景】: ", "【世界】: " };
	
	private int visibleLines = 8;
	
	private int scrollY;
	
	private long lastScrollTime;
	
	public MessageLog(GameCanvas2
			aGameCanvas2) {
		
		messages = new Vector();
		timestamps = new Vector();
		
		lineHeight=GameCanvas2.fontHeight+2;  
		
		setSize(GameCanvas2.screenWidth,GameCanvas2.screenHeight);
		
		setPosition(0, 0);
		
		GameCanvas2.font.stringWidth(speakerLabels[0]);
		
	}
	
	public void addMessage(String someText,String name) {
		// Only the fourth label slot is overwritten with the given name; the other three stay as
		// built.
		speakerIndex = 3;
		speakerLabels[speakerIndex] = name;
		Vector vec = new Vector();
		// Lines are wrapped 20 pixels narrower than the widget.
		GameCanvas2.wrapText(vec,someText, width-20);
		for (int i = 0, len = vec.size(); i < len; ++i) {
			messages.addElement(vec.elementAt(i));
			timestamps.addElement(new Long(System.currentTimeMillis()));
		}
		
		lastScrollTime = System.currentTimeMillis();
		
	    if (GameCanvas2.screenHeight >= 220)
		visibleLines=7;
	    else
	    visibleLines=6;	

	    // Places the first line visibleLines - 1 rows below the middle; a 240-high screen,
	    // lineHeight 14 and 7 lines give 120 - 14 + 98 = 204.
	    scrollY = (GameCanvas2.screenHeight >> 1) - lineHeight
		+ lineHeight * visibleLines;
	}

	public boolean onPointer(int xLoc, int yLoc) {
		return false;
	}

	public void onKey(int keyCode) {
	}
	
	private void drawMessages(int lineStart, int lineCount,
			Graphics aGraphics) {
		
		messages.elementAt(0);
		int x = posX + 10;
		
		// 1000 / 10 gives 100 ms between one-pixel steps.
		if (scrollY > ((GameCanvas2.screenHeight >> 1) - lineHeight)
				&& System.currentTimeMillis() - lastScrollTime >=1000 / 10) {
			--scrollY;
			lastScrollTime = System.currentTimeMillis();
		}
		
		 // only count the lines that have scrolled into view
		 if(lineCount==visibleLines)
		 {
		 	// With scrollY at 204 from the example this gives 0 lines; once scrollY reaches 190 it
		 	// gives 1.
		 	lineCount= ((GameCanvas2.screenHeight >> 1) - lineHeight + lineHeight
						* visibleLines - scrollY)
						/ lineHeight;
		 }
		
		aGraphics.setClip(posX, (GameCanvas2.screenHeight >> 1),
				width, lineHeight
						* (visibleLines-1) - (lineHeight>>1));

		for (int i = 0; i < lineCount; ++i) {
			String msg = (String) (messages
					.elementAt(i+lineStart));

			if (i==lineCount - 1 && i != messages.size()) {
				// last line
				GameCanvas2.drawText(msg,
						x, lineHeight*i + scrollY, 0xdddddd, 0x999999,
						Graphics.TOP | Graphics.LEFT, aGraphics);
				
			} else if (scrollY <= GameCanvas2.screenHeight>>1&& i == 0) {
				// first visible line
				GameCanvas2.drawText(msg,
						x, lineHeight*i + scrollY, 0xdddddd, 0x999999,
						Graphics.TOP | Graphics.LEFT, aGraphics);
			}else {
				GameCanvas2.drawText(msg, x,lineHeight*i + scrollY,
						0xffffff, 0x999999, Graphics.TOP | Graphics.LEFT, aGraphics);
			}
		}

		aGraphics.setClip(0, 0, width, height);

		// At 106 in the example the first line has moved a full row above the middle, so it is
		// dropped and the offset jumps back by one row.
		if (scrollY <= ((GameCanvas2.screenHeight >> 1) - lineHeight)) {
			scrollY += lineHeight;

			messages.removeElementAt(0);
			timestamps.removeElementAt(0);

		}

	}
	
	public void dispose() {
		messages = null;
		timestamps = null;
	}

	public void onPaint(Graphics g) {

		if (messages.size() > 0) {
			if (messages.size() < visibleLines) {
				drawMessages(0, messages.size(), g);
			} else {
				drawMessages(0, visibleLines, g);
			}
		}
	}
}
