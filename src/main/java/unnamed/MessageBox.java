package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A modal message box centred on the screen, sized to its text. Up and down scroll the text when
 * it has more lines than the box shows.
 */
public final class MessageBox extends Widget {

    // room between the box edge and the text: the frame's margin plus padding
    private static final int INSET = 12;
    private String[] lines;
    private int rows;
    private int first;

    private MessageBox(String text, int lineCount, int maxWidth, int maxHeight) {
        Vector wrapped = new Vector();
        GameCanvas2.wrapText(wrapped, text, maxWidth - (INSET << 1));
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        // at least six characters wide, so the frame's corners and top bar fit
        int w = GameCanvas2.textWidth("一二三四五六");
        for (int i = 0; i < lines.length; ++i) {
            w = Math.max(w, GameCanvas2.textWidth(lines[i]));
        }
        rows = Math.min(Math.min(lineCount, lines.length), (maxHeight - (INSET << 1)) / GameCanvas2.lineHeight);
        setSize(w + (INSET << 1), rows * GameCanvas2.lineHeight + (INSET << 1));
        setPosition(GameCanvas2.screenWidth - width >> 1, GameCanvas2.screenHeight - height >> 1);
    }

    /**
     * Shows the text and waits on the game thread. buttons 1: yes (left soft key or fire, true) or
     * no (right soft key, false); -1: OK only, any of those keys closes it with true. width and
     * height are the largest box allowed. style, unused and modal change nothing: it always waits.
     */
    public static boolean show(String text, int lineCount, byte style, byte buttons, byte unused, GameCanvas2 canvas, boolean modal, int width, int height) {
        MessageBox box = new MessageBox(text, lineCount, width, height);
        canvas.addWidget(box);
        canvas.setSoftKeys((byte) 0, buttons == 1 ? (byte) 1 : (byte) -1);
        int key;
        while ((key = canvas.getKey()) != 16 && key != 25 && key != 64) {
            box.onKey(key);
            canvas.flush();
            GameCanvas3.sleep(20L);
        }
        canvas.popScreen();
        return key != 64 || buttons != 1;
    }

    public final boolean onPointer(int x, int y) {
        return false;
    }

    public final void onKey(int key) {
        if (key == 1 && first > 0) {
            --first;
        } else if (key == 2 && first + rows < lines.length) {
            ++first;
        }
    }

    public final void dispose() {
        lines = null;
    }

    public final void onPaint(Graphics g) {
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        drawWindowFrame(posX, posY, width, height, g);
        for (int i = 0; i < rows; ++i) {
            GameCanvas2.drawText(lines[first + i], posX + INSET, posY + INSET + i * GameCanvas2.lineHeight, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
        }
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }
}
