package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts efgame.GameMIDlet in MicroEmulator without a window, as the README's command does with
 * one, and presses the phone's keys. Each test class runs in a JVM of its own.
 */
final class Emulator {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameCanvas2 canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas2 start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "efgame.GameMIDlet"});
        until(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof GameCanvas2);
        canvas = (GameCanvas2) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        return canvas;
    }

    // starts the game and answers no to the sound prompt: the title menu is ready
    static void startAtTitle() throws Exception {
        start();
        until(() -> top() instanceof MessageBox);
        press(SOFT_RIGHT);
        until(Emulator::titleMenuReady);
    }

    // 开始游戏 from the title: the game scene runs its level script
    static GameCanvas3 startNewGame() throws Exception {
        startAtTitle();
        press(FIRE);
        until(() -> canvas.scene instanceof GameCanvas3);
        return (GameCanvas3) canvas.scene;
    }

    // presses a key, waits until the game took it, then lets a few ticks pass
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        until(() -> ((Integer) field(canvas, "pressedKey")).intValue() == 0);
        Thread.sleep(200);
    }

    static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    // the title screen's menu has opened and no box is shown over it
    static boolean titleMenuReady() throws Exception {
        return canvas.root == null && canvas.scene instanceof MainMenuScreen
                && ((Byte) field(canvas.scene, "state")).byteValue() == 2;
    }

    // the last widget of the canvas chain, null when none is shown
    static Widget top() {
        Widget last = canvas.root;
        while (last != null && last.parent != null) {
            last = last.parent;
        }
        return last;
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
