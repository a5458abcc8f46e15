package unnamed;

import java.util.Vector;

final class WrappedText {

	String[] lines;

	int lastLineWidth;

	int overflow;
	
	int[] lineNumbers;

	private int charWidth = GameCanvas2.textWidth("一");

	/**
	 * firstLineRoom is the room left on the first line, after usedWidth. If not even one character
	 * fits, everything wraps at width - charWidth. Otherwise the first line wraps at firstLineRoom
	 * and the rest is rewrapped at full width.
	 */
	WrappedText(Popup owner, int type, String text, int firstLineRoom, int usedWidth, int width) {
		Vector lines = new Vector();
		String firstLine = null;

		if (firstLineRoom < charWidth) {
			GameCanvas2.wrapText(
					lines,
					text, width - charWidth);
		} else {
			GameCanvas2.wrapText(lines, text, firstLineRoom);
			firstLine = (String) lines.elementAt(0);
		}

		// no room left for a single char on the first line: keep the full-width wrap
		if (firstLineRoom < charWidth) {
			this.lines = new String[lines.size()];
			lines.copyInto(this.lines);
		} else if (lines.size() > 1) {
			// there is more than one line
			// wrap the rest of the text again at full width
			text = text.substring(firstLine.length(), text.length());

			lines.removeAllElements();
			lines.addElement(firstLine);

			GameCanvas2.wrapText(lines, text, width - charWidth);

			this.lines = new String[lines.size()];
			lines.copyInto(this.lines);
		} else {
			// one line only
			this.lines = new String[] { firstLine };
		}

		// width used on the last line
		if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
			// A trailing newline counts as a full line.
			lastLineWidth = width;
		} else if (this.lines.length == 1 && firstLine != null) {
			lastLineWidth
					= GameCanvas2.textWidth(this.lines[this.lines.length - 1])
							+ usedWidth;
		} else {
			lastLineWidth
					= GameCanvas2.textWidth(this.lines[this.lines.length - 1]);
		}

		// Space left after the last line, minus one character. Example: 176 - 120 - 12 = 44. Less
		// than one character means there is no room for following text.
		overflow = width - lastLineWidth - charWidth;

		if (overflow < charWidth) {
			overflow = 0;
			lastLineWidth = 0;
		}
	}// WrappedText(...)
	public String toString()
	{
		String context = lineNumbers[0] + ":" + lines[0];
		for (int i = 1; i < lines.length; i ++)
			  context += "\n" + lineNumbers[i] + ":" + lines[i];

		return (context += " ");
	}

	final int assignLineNumbers(int lineNumber) {
		lineNumbers = new int[lines.length];

		for (int i = 0; i < lines.length; ++i) {
			lineNumbers[i]=lineNumber++;
		}

		// When following text continues on the last line, the last used number is returned so that
		// line is shared.
		return overflow == 0 ? lineNumber : --lineNumber;
	}

}
