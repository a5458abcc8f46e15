package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A named frame from a pack, possibly an animation strip.
 * Pack format: the text index /<pack>.txt has one line "name count" per frame; the frame's image
 * is /<pack>/<name>.png, a horizontal strip of count equal cells (count 1 is a still image).
 */
public class ImageLoader {

    /** pack name -> the lines of its index */
    public static Hashtable packs = new Hashtable();
    /** pack name -> Vector of the frame names loaded from it */
    public static Hashtable packEntries = new Hashtable();
    /** frame name -> ImageLoader; releaseAll keeps it */
    public static Hashtable cache = new Hashtable();

    private final Image image;
    private final int count;
    public int frame;
    public boolean ready = true;

    private ImageLoader(Image image, int count) {
        this.image = image;
        this.count = count;
    }

    /**
     * Loads the pack's frames (all of them when frames is null) into cache; frames already there
     * are kept as they are. keep and mode are not used. Failures are printed, not thrown.
     */
    public static void preload(String pack, String[] frames, boolean keep, byte mode) {
        try {
            Vector index = GameCanvas2.loadLines("/" + pack + ".txt");
            Vector names = new Vector();
            for (int n = 0; n < index.size(); ++n) {
                String line = (String) index.elementAt(n);
                int space = line.indexOf(' ');
                if (space < 0) {
                    continue;
                }
                String name = line.substring(0, space);
                boolean wanted = frames == null;
                for (int i = 0; !wanted && i < frames.length; i++) {
                    wanted = frames[i].equals(name);
                }
                if (!wanted) {
                    continue;
                }
                if (!cache.containsKey(name)) {
                    cache.put(name, new ImageLoader(Image.createImage("/" + pack + "/" + name + ".png"),
                            Integer.parseInt(line.substring(space + 1).trim())));
                }
                names.addElement(name);
            }
            packs.put(pack, index);
            packEntries.put(pack, names);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The loaded frame of that name, or null. */
    public static ImageLoader get(String frameName, boolean unused) {
        return (ImageLoader) cache.get(frameName);
    }

    /** Drops the pack data; the frames in cache stay. */
    public static void releaseAll() {
        packs.clear();
        packEntries.clear();
    }

    /** The whole image (the strip when the frame has several cells). */
    public final Image getImage() {
        return image;
    }

    /** Draws the current cell with x its centre and y its bottom; the clip is restored after. */
    public final void draw(int x, int y, Graphics g) {
        int w = image.getWidth() / count;
        int h = image.getHeight();
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        x -= w >> 1;
        y -= h;
        g.clipRect(x, y, w, h);
        g.drawImage(image, x - frame * w, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Steps to the next cell, wrapping, while ready. */
    public final void advance() {
        if (ready) {
            frame = (frame + 1) % count;
        }
    }

    public final void change(byte frame) {
        this.frame = frame;
    }

    /** The fully transparent margins of that cell: {left, top, right, bottom}. */
    public final int[] computeOffsets(int frame) {
        int w = image.getWidth() / count;
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, frame * w, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] >>> 24) != 0) {
                int px = i % w;
                if (px < left) left = px;
                if (px > right) right = px;
                if (top == h) top = i / w;
                bottom = i / w;
            }
        }
        return new int[] {left, top, w - 1 - right, h - 1 - bottom};
    }
}
