/*
 * Base class for on-screen widgets, plus static helpers that paint a framed window from images and
 * rounded, filled borders from lines. Widgets link into a chain through the parent field. addChild
 * appends to the chain's end and marks widgets dirty. Key and pointer input go only to the end
 * widget, whose listener takes three key codes before onKey sees them. paintChain paints from the
 * receiver toward the end. A static initializer loads the frame images once, and drawWindowFrame
 * keeps stretched copies of the edge images in shared static fields that later calls reuse.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
    /**
     * Static, so one value is shared by every widget instance.
     */
    protected static int margin = 6;
    protected static int padding = 6;
    /**
     * Filled once by the static initializer. If loading throws, the fields it had not reached stay
     * null, and drawWindowFrame calls methods on them without checks.
     */
    private static Image topBar;
    private static Image topLeft;
    private static Image topRight;
    private static Image bottomLeft;
    private static Image bottomRight;
    private static Image hLine;
    private static Image wLine;
    private static Image barBg;
    /**
     * These three start as the same objects as hLine and wLine. drawWindowFrame replaces them with
     * stretched copies, which stay for every later call.
     */
    private static Image sideLine;
    private static Image topLine;
    private static Image bottomLine;

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    /**
     * Used only inside setSize.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * Both cell sizes start at 12 and are rescaled by setSize. Each call starts from whatever
     * earlier calls left here.
     */
    private int cellWidth = 12;
    private int cellHeight = 12;
    /**
     * Read only on the widget at the end of a chain, so a listener set on any other widget is
     * never consulted.
     */
    private Screen listener;
    byte anchorX = -1;
    byte anchorY = -1;
    /**
     * The next widget in the chain, not a container. Null marks the end of the chain, which
     * receives input and is always painted.
     */
    Widget parent;
    private boolean dirty;
    /**
     * lastKey, lastKeyTime and lastRepeatTime hold the state isRepeatPress compares across calls.
     */
    private int lastKey;
    private long lastKeyTime;
    private long lastRepeatTime;
    /**
     * Static loop counters for tiling, shared by all calls of drawWindowFrame.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Phase counter for drawBlinkingBorder, shared by every caller, so each border drawn per frame
     * advances it by one.
     */
    public static int blinkTick;

    static {
        try {
            // The pack must be preloaded before the get calls, which look up the named images in
            // it.
            ImageLoader.preload("kuang2", null, false, (byte)0);
            topBar = ImageLoader.get("topbar", false).getImage();
            ImageLoader.get("bottombar", false).getImage();
            topLeft = ImageLoader.get("topleft", false).getImage();
            topRight = ImageLoader.get("topright", false).getImage();
            bottomLeft = ImageLoader.get("bottomleft", false).getImage();
            bottomRight = ImageLoader.get("bottomright", false).getImage();
            hLine = ImageLoader.get("hline", false).getImage();
            wLine = ImageLoader.get("wline", false).getImage();
            barBg = ImageLoader.get("barbg", false).getImage();
            // Only aliases at this point. The stretching in drawWindowFrame gives them their own
            // images.
            sideLine = hLine;
            topLine = wLine;
            bottomLine = wLine;
            // the frame pack is no longer needed once its images are extracted
            ImageLoader.packEntries.remove("kuang2");
            ImageLoader.packs.remove("kuang2");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not loading threw.
        blinkTick = 0;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Halves are taken with a right shift, so odd sizes round down: 61 gives 30.
        this.halfWidth = width >> 1;
        this.halfHeight = height >> 1;
        if (height > width) {
            // The cell size adapts on the longer axis. With width 60 and height 240, 120 / 12 = 10
            // and 60 / 10 gives 6. If half the longer side is below the current cell size, the
            // divisor counts as 1. A square size leaves both cell sizes unchanged, and changed
            // values carry into later calls.
            this.cellWidth = width / Math.max(1, this.halfHeight / this.cellHeight);
        }

        // The mirrored case: width 240 and height 60 give 120 / 12 = 10, so cellHeight becomes 60
        // / 10 = 6. The two branches never both run, so the cellWidth read here is the value left
        // by earlier calls.
        if (width > height) {
            this.cellHeight = height / Math.max(1, this.halfWidth / this.cellWidth);
        }

        // halfWidth is cleared once the cell sizes are set, while halfHeight keeps its value.
        this.halfWidth = 0;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final byte getAnchorX() {
        return this.anchorX;
    }

    public final byte getAnchorY() {
        return this.anchorY;
    }

    // true while the same key has been held for less than 300 ms
    protected final boolean isRepeatPress(int key) {
        long now;
        // Key 0 clears the remembered key, so the next press of any key counts as new.
        if (key == 0) {
            if (this.lastKey != 0) {
                this.lastKey = 0;
            }

            return false;
        } else if (this.lastKey != 0 && this.lastKey == key) {
            if ((now = System.currentTimeMillis()) - this.lastKeyTime < 300L) {
                return true;
            } else {
                // Outside the window only the repeat time is refreshed. The result is false and
                // the first-press time stays.
                if (now - this.lastRepeatTime >= 0L) {
                    this.lastRepeatTime = now;
                }

                return false;
            }
        } else {
            // A first press or a different key is recorded and never counts as a repeat.
            this.lastKey = key;
            this.lastKeyTime = System.currentTimeMillis();
            return false;
        }
    }

    public final void handleKey(int key) {
        Widget last;
        // Walks the parent links to the end of the chain. Input is handled there, whichever widget
        // received it.
        for (last = this; last.parent != null; last = last.parent) {
        }

        if (last.listener != null) {
            // Only codes 25, 64 and 16 go to the end widget's listener, and only when it has one.
            // Every other code goes to onKey.
            if (key == 25) {
                last.listener.onConfirm(last);
                return;
            }

            if (key == 64) {
                last.listener.onBack(last);
                return;
            }

            if (key == 16) {
                last.listener.onFire(last);
                return;
            }
        }

        last.onKey(key);
    }

    public final void setListener(Screen listener) {
        this.listener = listener;
    }

    public final void setAnchor(byte anchorX, byte anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final void addChild(Widget child) {
        // The recursion runs this line on each widget from the receiver to the old end, so all of
        // them are marked dirty. The new child then becomes the end.
        this.dirty = true;
        if (this.parent != null) {
            this.parent.addChild(child);
        } else {
            this.parent = child;
        }
    }

    // paints every dirty widget of the chain and always the last one
    public final void paintChain(Graphics g) {
        Widget current = this;
        while (true) {
            // The end is painted on every call, and clean widgets before it are skipped. Painting
            // runs from the receiver toward the end, so later widgets are drawn over earlier ones.
            if (current.dirty || current.parent == null) {
                current.onPaint(g);
                current.dirty = false;
            }

            if (current.parent == null) {
                return;
            }

            current = current.parent;
        }
    }

    public final boolean handlePointer(int x, int y) {
        Widget last;
        for (last = this; last.parent != null; last = last.parent) {
        }

        // Only the end widget sees pointer events, and its answer is returned unchanged.
        return last.onPointer(x, y);
    }

    public abstract boolean onPointer(int x, int y);

    public abstract void onKey(int key);

    public abstract void onPaint(Graphics g);

    public abstract void dispose();

    public static void drawWindowFrame(int x, int y, int w, int h, Graphics g) {
        // The tiled background is limited to a rectangle inset 6 px left and right and 10 px top
        // and bottom.
        g.setClip(x + 6, y + 10, w - 12, h - 20);

        // The <= tests keep tiling until a tile starts past the far edge, so the area is covered
        // even when the size is not a multiple of the tile size. The clip cuts off the overhang.
        for(drawX = x; drawX - x <= w; drawX += barBg.getWidth()) {
            for(drawY = y; drawY - y <= h; drawY += barBg.getHeight()) {
                g.drawImage(barBg, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The clip widens to the full rectangle before the frame images are drawn.
        g.setClip(x, y, w, h);
        // Shift binds looser than minus, so this is half of what remains after two corners and the
        // top bar. With w 200, corner width 10 and bar width 60, (200 - 20 - 60) >> 1 = 60, and a
        // shorter topLine is stretched to 66. topLine only ever grows.
        if (topLine.getWidth() < (w - (topLeft.getWidth() << 1) - topBar.getWidth() >> 1)) {
            topLine = GameCanvas3.stretchImage(wLine, (w - (topLeft.getWidth() << 1) - topBar.getWidth() >> 1) + 6, wLine.getHeight());
        }

        // bottomLine must match exactly, so any change in w rebuilds it. With w 200 and corner
        // width 10 it becomes 186 wide.
        if (bottomLine.getWidth() != w - (topLeft.getWidth() << 1) + 6) {
            bottomLine = GameCanvas3.stretchImage(wLine, w - (topLeft.getWidth() << 1) + 6, wLine.getHeight());
        }

        // sideLine grows only when too short, and it keeps its current width.
        if (sideLine.getHeight() < h - (topLeft.getHeight() << 1)) {
            sideLine = GameCanvas3.stretchImage(hLine, sideLine.getWidth(), h - (topLeft.getHeight() << 1) + 6);
        }

        // Corners are drawn after the edge lines so they cover the overlap.
        g.drawImage(sideLine, x + 3, y + topLeft.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        // The right edge is anchored by its right side at x + w - 3, mirroring the left edge at x
        // + 3.
        g.drawImage(sideLine, x + w - 3, y + topLeft.getHeight() - 1, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(topLine, x + topLeft.getWidth() - 1, y + 5, Graphics.TOP | Graphics.LEFT);
        g.drawImage(topLeft, x, y + 2, Graphics.TOP | Graphics.LEFT);
        // A second copy of topLine is anchored right, just inside the top-right corner. Together
        // with the first copy it spans the top edge.
        g.drawImage(topLine, x + w - topRight.getWidth() + 1, y + 5, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(topRight, x + w, y + 2, Graphics.TOP | Graphics.RIGHT);
        // Drawn after both top line pieces, centred, so it covers the middle where they meet.
        g.drawImage(topBar, x + (w >> 1), y, Graphics.TOP | Graphics.HCENTER);
        // The bottom line is drawn before the bottom corners, so the corners cover its ends.
        g.drawImage(bottomLine, x + topLeft.getWidth() - 1, y + h - 5, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(bottomLeft, x, y + h - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(bottomRight, x + w, y + h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static void drawBlinkingBorder(int x, int y, int w, int h, Graphics g) {
        int fill;
        // Calls 1 to 15 use the first fill and 16 to 30 the second. At 30 the counter resets, so
        // the next call is 1 again, giving a 30-call cycle.
        if (++blinkTick <= 15) {
            fill = 11719374;
        } else {
            if (blinkTick >= 30) {
                blinkTick = 0;
            }

            fill = 5807766;
        }

        // The shape is a box with cut corners. Each of the top four rows starts further in, the
        // sides run from y + 4, and the bottom rows mirror the top.
        g.setClip(x, y, w, h);
        g.setColor(10666937);
        g.drawLine(x + 5, y, x + w - 6, y);
        g.drawLine(x + 3, y + 1, x + 4, y + 1);
        g.drawLine(x + w - 4, y + 1, x + w - 5, y + 1);
        g.setColor(14151156);
        g.drawLine(x + 5, y + 1, x + w - 6, y + 1);
        g.setColor(10666937);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + 2);
        g.setColor(14151156);
        g.drawLine(x + 3, y + 2, x + 4, y + 2);
        g.drawLine(x + w - 4, y + 2, x + w - 5, y + 2);
        g.setColor(fill);
        g.drawLine(x + 5, y + 2, x + w - 6, y + 2);
        g.setColor(10666937);
        g.drawLine(x + 1, y + 3, x + 1, y + 3);
        g.drawLine(x + w - 2, y + 3, x + w - 2, y + 3);
        g.setColor(14151156);
        g.drawLine(x + 2, y + 3, x + 2, y + 3);
        g.drawLine(x + w - 3, y + 3, x + w - 3, y + 3);
        g.setColor(fill);
        g.drawLine(x + 3, y + 3, x + w - 4, y + 3);
        g.setColor(10666937);
        // The outer side columns at x and x + w - 1 are drawn in the edge colour.
        g.drawLine(x, y + 4, x, y + h - 5);
        g.drawLine(x + w - 1, y + 4, x + w - 1, y + h - 5);
        g.setColor(14151156);
        g.drawLine(x + 1, y + 4, x + 1, y + h - 4);
        g.drawLine(x + w - 2, y + 4, x + w - 2, y + h - 5);
        g.setColor(fill);
        // The fill covers the interior between the two-pixel side columns and below the four top
        // rows: w - 4 by h - 8.
        g.fillRect(x + 2, y + 4, w - 4, h - 8);
        g.setColor(10666937);
        g.drawLine(x + 1, y + h - 4, x + 1, y + h - 4);
        g.drawLine(x + w - 2, y + h - 4, x + w - 2, y + h - 4);
        g.setColor(14151156);
        g.drawLine(x + 2, y + h - 4, x + 2, y + h - 4);
        g.drawLine(x + w - 3, y + h - 4, x + w - 3, y + h - 4);
        g.setColor(fill);
        g.drawLine(x + 3, y + h - 4, x + w - 4, y + h - 4);
        g.setColor(10666937);
        g.drawLine(x + 2, y + h - 3, x + 2, y + h - 3);
        g.drawLine(x + w - 3, y + h - 3, x + w - 3, y + h - 3);
        g.setColor(14151156);
        g.drawLine(x + 3, y + h - 3, x + 4, y + h - 3);
        g.drawLine(x + w - 4, y + h - 3, x + w - 5, y + h - 3);
        g.setColor(fill);
        g.drawLine(x + 5, y + h - 3, x + w - 6, y + h - 3);
        // These short runs in the second row from the bottom keep the fill colour set above.
        g.drawLine(x + 3, y + h - 2, x + 4, y + h - 2);
        g.drawLine(x + w - 4, y + h - 2, x + w - 5, y + h - 2);
        g.setColor(14151156);
        g.drawLine(x + 5, y + h - 2, x + w - 6, y + h - 2);
        g.setColor(10666937);
        g.drawLine(x + 5, y + h - 1, x + w - 6, y + h - 1);
    }

    public static void drawBorder(int x, int y, int w, int h, Graphics g) {
        // Same cut-corner shape as drawBlinkingBorder, but with constant colours and no counter.
        g.setClip(x, y, w, h);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x + 5, y, x + w - 6, y);
        g.drawLine(x + 3, y + 1, x + 4, y + 1);
        g.drawLine(x + w - 4, y + 1, x + w - 5, y + 1);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 5, y + 1, x + w - 6, y + 1);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + 2);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 3, y + 2, x + 4, y + 2);
        g.drawLine(x + w - 4, y + 2, x + w - 5, y + 2);
        g.setColor(12360113);
        g.setColor(5807766);
        g.drawLine(x + 5, y + 2, x + w - 6, y + 2);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x + 1, y + 3, x + 1, y + 3);
        g.drawLine(x + w - 2, y + 3, x + w - 2, y + 3);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 2, y + 3, x + 2, y + 3);
        g.drawLine(x + w - 3, y + 3, x + w - 3, y + 3);
        g.setColor(12360113);
        g.setColor(5807766);
        g.drawLine(x + 3, y + 3, x + w - 4, y + 3);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x, y + 4, x, y + h - 5);
        g.drawLine(x + w - 1, y + 4, x + w - 1, y + h - 5);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 1, y + 4, x + 1, y + h - 4);
        g.drawLine(x + w - 2, y + 4, x + w - 2, y + h - 5);
        g.setColor(12360113);
        g.setColor(5807766);
        // Interior fill, with the same extent as in drawBlinkingBorder.
        g.fillRect(x + 2, y + 4, w - 4, h - 8);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x + 1, y + h - 4, x + 1, y + h - 4);
        g.drawLine(x + w - 2, y + h - 4, x + w - 2, y + h - 4);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 2, y + h - 4, x + 2, y + h - 4);
        g.drawLine(x + w - 3, y + h - 4, x + w - 3, y + h - 4);
        g.setColor(12360113);
        g.setColor(5807766);
        g.drawLine(x + 3, y + h - 4, x + w - 4, y + h - 4);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x + 2, y + h - 3, x + 2, y + h - 3);
        g.drawLine(x + w - 3, y + h - 3, x + w - 3, y + h - 3);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 3, y + h - 3, x + 4, y + h - 3);
        g.drawLine(x + w - 4, y + h - 3, x + w - 5, y + h - 3);
        g.setColor(12360113);
        g.setColor(5807766);
        g.drawLine(x + 5, y + h - 3, x + w - 6, y + h - 3);
        g.drawLine(x + 3, y + h - 2, x + 4, y + h - 2);
        g.drawLine(x + w - 4, y + h - 2, x + w - 5, y + h - 2);
        g.setColor(15059411);
        g.setColor(11131111);
        g.drawLine(x + 5, y + h - 2, x + w - 6, y + h - 2);
        g.setColor(11043233);
        g.setColor(3505512);
        g.drawLine(x + 5, y + h - 1, x + w - 6, y + h - 1);
    }

    // always drawn at x = 3; the fourth parameter is not used
    public static void drawColoredBorder(int edgeColor, int lightColor, int fillColor, int unused, int y, int w, int h, Graphics g) {
        // Every x value is the shape of drawBorder shifted by 3: 8 is 3 + 5, and w + 3 - 6 is the
        // right end of a row.
        g.setClip(3, y, w, h);
        g.setColor(edgeColor);
        g.drawLine(8, y, w + 3 - 6, y);
        g.drawLine(6, y + 1, 7, y + 1);
        g.drawLine(w + 3 - 4, y + 1, w + 3 - 5, y + 1);
        g.setColor(lightColor);
        g.drawLine(8, y + 1, w + 3 - 6, y + 1);
        g.setColor(edgeColor);
        g.drawLine(5, y + 2, 5, y + 2);
        g.drawLine(w + 3 - 3, y + 2, w + 3 - 3, y + 2);
        g.setColor(lightColor);
        g.drawLine(6, y + 2, 7, y + 2);
        g.drawLine(w + 3 - 4, y + 2, w + 3 - 5, y + 2);
        g.setColor(fillColor);
        g.drawLine(8, y + 2, w + 3 - 6, y + 2);
        g.setColor(edgeColor);
        g.drawLine(4, y + 3, 4, y + 3);
        g.drawLine(w + 3 - 2, y + 3, w + 3 - 2, y + 3);
        g.setColor(lightColor);
        g.drawLine(5, y + 3, 5, y + 3);
        g.drawLine(w + 3 - 3, y + 3, w + 3 - 3, y + 3);
        g.setColor(fillColor);
        g.drawLine(6, y + 3, w + 3 - 4, y + 3);
        g.setColor(edgeColor);
        g.drawLine(3, y + 4, 3, y + h - 5);
        g.drawLine(w + 3 - 1, y + 4, w + 3 - 1, y + h - 5);
        g.setColor(lightColor);
        g.drawLine(4, y + 4, 4, y + h - 4);
        g.drawLine(w + 3 - 2, y + 4, w + 3 - 2, y + h - 5);
        g.setColor(fillColor);
        // The fill starts at 5, which is 3 + 2, and has the same w - 4 by h - 8 size as the other
        // border methods.
        g.fillRect(5, y + 4, w - 4, h - 8);
        g.setColor(edgeColor);
        g.drawLine(4, y + h - 4, 4, y + h - 4);
        g.drawLine(w + 3 - 2, y + h - 4, w + 3 - 2, y + h - 4);
        g.setColor(lightColor);
        g.drawLine(5, y + h - 4, 5, y + h - 4);
        g.drawLine(w + 3 - 3, y + h - 4, w + 3 - 3, y + h - 4);
        g.setColor(fillColor);
        g.drawLine(6, y + h - 4, w + 3 - 4, y + h - 4);
        g.setColor(edgeColor);
        g.drawLine(5, y + h - 3, 5, y + h - 3);
        g.drawLine(w + 3 - 3, y + h - 3, w + 3 - 3, y + h - 3);
        g.setColor(lightColor);
        g.drawLine(6, y + h - 3, 7, y + h - 3);
        g.drawLine(w + 3 - 4, y + h - 3, w + 3 - 5, y + h - 3);
        g.setColor(fillColor);
        g.drawLine(8, y + h - 3, w + 3 - 6, y + h - 3);
        g.setColor(edgeColor);
        g.drawLine(6, y + h - 2, 7, y + h - 2);
        g.drawLine(w + 3 - 4, y + h - 2, w + 3 - 5, y + h - 2);
        g.setColor(lightColor);
        g.drawLine(8, y + h - 2, w + 3 - 6, y + h - 2);
        g.setColor(edgeColor);
        // The bottom edge row mirrors the top one at y.
        g.drawLine(8, y + h - 1, w + 3 - 6, y + h - 1);
    }
}
