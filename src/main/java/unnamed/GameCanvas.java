package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

/**
 * The level's scene: a placeholder background of the level's grid, one flat colour per cell
 * value, and the registered pieces at their cells. title is drawn by GameCanvas3.
 */
public final class GameCanvas extends Widget {
    private static final int[] colors = {
        0x303040, 0x8c6c4c, 0xc8b48c, 0xa0c8e0, 0x78b45a, 0x3c7838
    };

    String title;
    int level;
    private byte[][] grid;

    /** levelName "1" is level 1. */
    public GameCanvas(String levelName, GameCanvas3 game) {
        this((short)Integer.parseInt(levelName), game);
    }

    /** A map by its id, as showIntro shows one behind the message log. */
    public GameCanvas(short mapId, GameCanvas3 game) {
        level = mapId;
        grid = Piece.getMapData(level);
        setSize(game.screenWidth, game.screenHeight);
        setPosition(0, 0);
    }

    final void clear() {
        grid = null;
        title = null;
    }

    public final void onPaint(Graphics g) {
        int rows = grid.length;
        int cols = grid[0].length;
        g.setClip(posX, posY, width, height);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = c * width / cols;
                int y = r * height / rows;
                g.setColor(colors[grid[r][c]]);
                g.fillRect(x, y, (c + 1) * width / cols - x, (r + 1) * height / rows - y);
            }
        }
        if (Piece.registry == null) {
            return;
        }
        for (Enumeration e = Piece.registry.elements(); e.hasMoreElements();) {
            Piece piece = (Piece)e.nextElement();
            if (piece instanceof Option && !((Option)piece).visible) {
                continue;
            }
            // x is the cell's centre, y its bottom
            int x = piece.col * width / cols + (width / cols >> 1);
            int y = (piece.row + 1) * height / rows;
            if (piece.view != null) {
                piece.view.draw(x, y, g);
            } else {
                String mark = piece.label.substring(0, 1);
                int w = GameCanvas2.textWidth(mark) + 2;
                g.setColor(0xffffff);
                g.fillRect(x - (w >> 1), y - GameCanvas2.fontHeight, w, GameCanvas2.fontHeight);
                GameCanvas2.drawText(mark, x, y, 0x503939, 0xffffff, Graphics.BOTTOM | Graphics.HCENTER, g);
            }
        }
    }

    public final boolean onPointer(int x, int y) {
        return false;
    }

    public final void onKey(int key) {
    }

    public final void dispose() {
        clear();
    }
}
