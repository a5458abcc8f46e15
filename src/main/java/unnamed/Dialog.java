package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list box: an optional title row, then one row per item, the selected one behind a blinking
 * border. Up and down move the selection, wrapping at both ends. The listener gets the soft keys
 * and fire through Widget.handleKey; waitForChoice instead runs its own modal loop.
 */
public class Dialog extends Widget {

    /**
     * The shared box, centred on the canvas (on a 176x220 screen before the canvas exists).
     */
    public static int boxWidth = 160;
    public static int boxHeight = 180;
    public static int boxX = ((GameCanvas2.screenWidth > 0 ? GameCanvas2.screenWidth : 176) - boxWidth) >> 1;
    public static int boxY = ((GameCanvas2.screenHeight > 0 ? GameCanvas2.screenHeight : 220) - boxHeight) >> 1;

    private String title;
    private String[] items;
    private byte[] ids;
    private int selected;
    private GameCanvas2 canvas;
    // a box of its own draws its window frame; a list placed by its caller sits in the caller's
    private boolean framed;
    // set while the right soft key has no label: the modal wait then cannot be cancelled
    private boolean noBack;

    /**
     * A box of its own, centred on the screen. rows counts the title row; the padding below the
     * last row keeps it off the frame's bottom edge. The icons are not drawn.
     */
    public Dialog(int width, int rows, String title, String[] items, byte[] icons, byte[] ids, GameCanvas2 canvas, Screen listener) {
        this(0, 0, width, rows * (GameCanvas2.lineHeight + 6) + padding, title, items, ids, canvas, listener);
        setPosition(GameCanvas2.screenWidth - width >> 1, GameCanvas2.screenHeight - height >> 1);
        framed = true;
    }

    /**
     * A list at x, y; the rows are drawn from the top of the given area.
     */
    public Dialog(int x, int y, int width, int height, String title, String[] items, byte[] ids, GameCanvas2 canvas, Screen listener) {
        setPosition(x, y);
        setSize(width, height);
        this.title = title;
        this.items = items;
        this.ids = ids;
        this.canvas = canvas;
        setListener(listener);
    }

    public final void show(byte leftLabel, byte rightLabel) {
        noBack = rightLabel == -1;
        canvas.addWidget(this);
        canvas.setSoftKeys(leftLabel, rightLabel);
    }

    public static byte waitForChoice(boolean shown, Dialog d, GameCanvas2 c) {
        return waitForChoiceText(shown, d, null, c);
    }

    /**
     * Modal on the game thread: fire or the left soft key picks, the right soft key gives -1.
     * prompts[selection], when given, is shown in the title row. Returns the picked id, or the
     * index when the dialog has no ids.
     */
    public static byte waitForChoiceText(boolean shown, Dialog d, String[] prompts, GameCanvas2 c) {
        if (!shown) {
            c.addWidget(d);
        }
        byte choice;
        while (true) {
            if (prompts != null) {
                d.title = prompts[d.selected];
            }
            int key = c.getKey();
            if (key == 16 || key == 25) {
                choice = d.getSelectedCode();
                break;
            }
            if (key == 64 && !d.noBack) {
                choice = -1;
                break;
            }
            d.onKey(key);
            c.flush();
            GameCanvas3.sleep(20L);
        }
        c.popScreen();
        return choice;
    }

    public final int getSelectedIndex() {
        return selected;
    }

    public final byte getSelectedCode() {
        return ids == null ? (byte) selected : ids[selected];
    }

    public final void setItem(String text, int index) {
        items[index] = text;
    }

    public final boolean onPointer(int x, int y) {
        return false;
    }

    public final void onKey(int key) {
        if (key == 1) {
            if (--selected < 0) {
                selected = items.length - 1;
            }
        } else if (key == 2) {
            if (++selected >= items.length) {
                selected = 0;
            }
        }
    }

    // The menu of MainMenuScreen2 is shown again after it leaves the chain, so nothing is dropped.
    public final void dispose() {
    }

    public final void onPaint(Graphics g) {
        int y = posY;
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        if (framed) {
            drawWindowFrame(posX - margin, posY - margin, width + margin + margin, height + margin + margin, g);
        }
        if (title != null) {
            // a label two characters wider than the title, centred (left-aligned when wider than the box)
            int w = GameCanvas2.textWidth(title) + (GameCanvas2.textWidth("一") << 1);
            int x = Math.max(posX, posX + (width - w >> 1));
            drawBorder(x, y, w, GameCanvas2.lineHeight + 3, g);
            GameCanvas2.drawText(title, x + (w >> 1), y + 2, 0xd8f4fe, 0x5039, Graphics.TOP | Graphics.HCENTER, g);
            y += GameCanvas2.lineHeight + 6;
        }
        // Every row is repainted opaque, so the old highlight needs no erasing.
        for (int i = 0; i < items.length; ++i) {
            if (i == selected) {
                drawBlinkingBorder(posX, y, width, GameCanvas2.lineHeight + 3, g);
            } else {
                drawBorder(posX, y, width, GameCanvas2.lineHeight + 3, g);
            }
            GameCanvas2.drawText(items[i], posX + (width >> 1), y + 2, 0xd8f4fe, 0x5039, Graphics.TOP | Graphics.HCENTER, g);
            y += GameCanvas2.lineHeight + 6;
        }
        g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
    }
}
