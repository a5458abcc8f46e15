package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The dialogue box at the bottom of the screen: full width, three lines of text. It is also the
 * full-screen text of GameCanvas2.showText, which sets its size first. The text is laid out with
 * WrappedText and shown a page at a time: fire or the left soft key turns the page (and on the last page
 * the left soft key goes on like fire), up and down
 * scroll one line.
 */
public final class Popup extends Widget {

    public boolean sticky;
    private String[] lines;
    private int inset;
    // lines a page holds, and the first line shown
    private int rows;
    private int first;
    private GameCanvas2 canvas;

    public Popup(GameCanvas2 canvas) {
        this.canvas = canvas;
        setSize(GameCanvas2.screenWidth, GameCanvas2.lineHeight * 3 + 20);
    }

    /**
     * Lays the text out for the current size, inset pixels from each edge; type is passed on to
     * WrappedText.
     */
    public final void setText(String text, int type, int inset) {
        this.inset = inset;
        lines = new WrappedText(this, type, text, 0, 0, width - (inset << 1)).lines;
        rows = (height - (inset << 1)) / GameCanvas2.lineHeight;
        first = 0;
    }

    // true once the last page shows
    public final boolean isConfirmed() {
        return first + rows >= lines.length;
    }

    // the top edge: the speaker's label is drawn bottom-anchored there
    public final int getTextY() {
        return posY;
    }

    public final boolean onPointer(int x, int y) {
        return false;
    }

    public final void onKey(int key) {
        if (key == 16 || key == 25) {
            if (!isConfirmed()) {
                first += rows;
            } else if (key == 25) {
                // on the last page the left soft key goes on like fire
                canvas.keyAction = 16;
            }
        } else if (key == 1) {
            if (first > 0) {
                --first;
            }
        } else if (key == 2 && !isConfirmed()) {
            ++first;
        }
    }

    public final void dispose() {
        lines = null;
    }

    public final void onPaint(Graphics g) {
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        drawWindowFrame(posX, posY, width, height, g);
        for (int i = 0; i < rows && first + i < lines.length; ++i) {
            GameCanvas2.drawText(lines[first + i], posX + inset, posY + inset + i * GameCanvas2.lineHeight, 0x5039, 0xd8f4fe, Graphics.TOP | Graphics.LEFT, g);
        }
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }
}
