package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene of GameCanvas2: the title screen or the running game. It gets each tick's key while no
 * widget is shown, and paints itself.
 */
public interface ComponentListener {

    void attach(GameCanvas2 canvas);

    void refresh();

    void onStop();

    void onTimer(int key);

    boolean onPointer(int x, int y);

    void onShow();

    void onHide();

    void onLeave();

    void onPaint(Graphics g);
}
