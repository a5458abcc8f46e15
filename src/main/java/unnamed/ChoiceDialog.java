package unnamed;

/**
 * The touch choice of GameCanvas3.setupTouch: a Dialog box of the shared width, centred on the
 * screen.
 */
public final class ChoiceDialog extends Dialog {

    public ChoiceDialog(String title, String[] items, byte[] ids, GameCanvas2 canvas, Screen listener) {
        super(boxWidth, items.length + (title != null ? 1 : 0), title, items, null, ids, canvas, listener);
    }

    /**
     * Waits for the pick of a dialog already shown; returns the picked id.
     */
    public static byte pick(ChoiceDialog d, GameCanvas2 c) {
        return waitForChoice(true, d, c);
    }
}
