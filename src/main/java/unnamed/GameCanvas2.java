package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import efgame.GameMIDlet;

/**
 * The full-screen canvas: text helpers, the key mapping, the widget chain, the soft-key labels,
 * scene switching and the game loop. Each tick the key goes to the last widget of the chain when
 * one is shown, else to the scene, which paints itself; then the chain is painted over it.
 */
public class GameCanvas2 extends GameCanvas implements Runnable {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int fontHeight = font.getHeight();
    public static int lineHeight = fontHeight + 2;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Icons: 3 the heart, 4 the left arrow, 5 the right arrow.
     */
    public static Image[] images = new Image[6];
    public static boolean canvasBusy;
    private static String[] softLabels = {"确定", "返回"};

    /**
     * The action code a touch handler sets; resetState drops it. A key press waits in pressedKey,
     * so one made while a tick runs is not lost.
     */
    public int keyAction;
    private int pressedKey;
    Widget root;
    private Widget host;
    ComponentListener scene;
    private byte nextScene;
    private byte leftLabel = -1;
    private byte rightLabel = -1;
    private Graphics graphics;

    static {
        for (int i = 3; i < images.length; ++i) {
            images[i] = loadImage("/i" + i + ".png");
        }
    }

    public GameCanvas2() {
        super(false);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        graphics = getGraphics();
    }

    public Graphics getGraphics() {
        return super.getGraphics();
    }

    public static int textWidth(String text) {
        return font.stringWidth(text);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Adds the lines of text to out, breaking at each '\n' (dropped) and where width is full.
     */
    public static void wrapText(Vector out, String text, int width) {
        int start = 0;
        int end = 0;
        while (end < text.length()) {
            if (text.charAt(end) == '\n') {
                out.addElement(text.substring(start, end));
                start = ++end;
            } else if (end > start && font.substringWidth(text, start, end - start + 1) > width) {
                out.addElement(text.substring(start, end));
                start = end;
            } else {
                ++end;
            }
        }
        if (start < text.length()) {
            out.addElement(text.substring(start));
        }
    }

    // the text over its outline colour drawn one pixel off on four sides
    public static void drawText(String text, int x, int y, int color, int outlineColor, int anchor, Graphics g) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawImagePart(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // the trimmed lines of a UTF-8 text resource
    static Vector loadLines(String path) throws IOException {
        InputStream in = GameCanvas2.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        for (int start = 0; start < text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end).trim());
            start = end + 1;
        }
        return lines;
    }

    /**
     * Soft keys give 25 (left) and 64 (right); the game actions up, down, left, right and fire give
     * 1, 2, 4, 8 and 16.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            pressedKey = 25;
        } else if (keyCode == -7) {
            pressedKey = 64;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    pressedKey = 1;
                    break;
                case DOWN:
                    pressedKey = 2;
                    break;
                case LEFT:
                    pressedKey = 4;
                    break;
                case RIGHT:
                    pressedKey = 8;
                    break;
                case FIRE:
                    pressedKey = 16;
                    break;
                default:
                    break;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        if (root != null) {
            root.handlePointer(x, y);
        } else if (scene != null) {
            scene.onPointer(x, y);
        }
    }

    protected void hideNotify() {
        if (scene != null) {
            scene.onHide();
        }
    }

    protected void showNotify() {
        if (scene != null) {
            scene.onShow();
            scene.onLeave();
        }
    }

    // returns and clears the touch action, else the pressed key
    public final int getKey() {
        int key = keyAction != 0 ? keyAction : pressedKey;
        if (keyAction != 0) {
            keyAction = 0;
        } else {
            pressedKey = 0;
        }
        return key;
    }

    public final void resetState() {
        keyAction = 0;
    }

    public final void clear() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The first widget added to an empty chain is its host.
     */
    public final void addWidget(Widget widget) {
        widget.parent = null;
        if (root == null) {
            root = widget;
            host = widget;
        } else {
            root.addChild(widget);
        }
    }

    /**
     * Removes the last widget, which then drops what it holds. Once the chain is empty the scene
     * restores its soft keys.
     */
    public final void popScreen() {
        if (root == null) {
            return;
        }
        Widget before = null;
        Widget last = root;
        while (last.parent != null) {
            before = last;
            last = last.parent;
        }
        if (before == null) {
            root = null;
        } else {
            before.parent = null;
        }
        last.dispose();
        for (Widget widget = root; widget != null; widget = widget.parent) {
            widget.setDirty(true);
        }
        if (root == null && scene != null) {
            scene.refresh();
        }
    }

    /**
     * Hides the whole chain; setRoot(getHost()) shows it again.
     */
    public final void clearStack() {
        root = null;
    }

    public final GameCanvas2 getLayer() {
        return this;
    }

    public final Widget getHost() {
        return host;
    }

    public final void setRoot(Widget widget) {
        root = widget;
    }

    public final void setSoftKeys(byte left, byte right) {
        leftLabel = left;
        rightLabel = right;
    }

    // 1 the title screen, 4 the game; the switch happens at the start of the next tick
    public final void changeScene(byte id) {
        nextScene = id;
    }

    /**
     * Blocking full-screen text: up and down scroll, fire pages, a soft key leaves.
     */
    public final void showText(String text, long delay) {
        Popup panel = new Popup(this);
        panel.setPosition(0, 0);
        panel.setSize(screenWidth, screenHeight - lineHeight - 2);
        panel.setText(text, 0, 12);
        addWidget(panel);
        setSoftKeys((byte) -1, (byte) 1);
        int key;
        while ((key = getKey()) != 25 && key != 64) {
            panel.onKey(key);
            flush();
            GameCanvas3.sleep(delay);
        }
        popScreen();
    }

    public final void flush() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (root != null) {
            root.paintChain(graphics);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (leftLabel >= 0) {
            drawText(softLabels[leftLabel], 2, screenHeight - 1, 16777215, 0, Graphics.BOTTOM | Graphics.LEFT, graphics);
        }
        if (rightLabel >= 0) {
            drawText(softLabels[rightLabel], screenWidth - 2, screenHeight - 1, 16777215, 0, Graphics.BOTTOM | Graphics.RIGHT, graphics);
        }
        flushGraphics();
    }

    public void run() {
        changeScene((byte) 1);
        while (!GameMIDlet.exitRequested) {
            if (nextScene != 0) {
                if (scene != null) {
                    scene.onStop();
                }
                root = null;
                resetState();
                scene = nextScene == 4 ? new GameCanvas3() : new MainMenuScreen();
                nextScene = 0;
                scene.attach(this);
            }
            int key = getKey();
            if (root != null) {
                root.handleKey(key);
            } else {
                scene.onTimer(key);
            }
            flush();
            GameCanvas3.sleep(30L);
        }
    }
}
