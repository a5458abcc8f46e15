package efgame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas2;
import unnamed.GameCanvas3;
import unnamed.Storage;

/**
 * The start. Shows the canvas, reads the global record and runs the game loop until exit is
 * requested from the title screen.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    public static boolean exitRequested;

    private GameCanvas2 canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas2();
            Storage.openRecord("EFglobal_004", 1, null);
            // the first start has no global record yet and keeps the defaults
            DataInputStream input = Storage.openInput(1);
            if (input != null) {
                GameCanvas3.readSave(input);
            }
            Storage.close();
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
        canvas.run();
        notifyDestroyed();
    }
}
