package unnamed;

/**
 * A scene piece the script adds; type is its portrait pack ("r" + type). Hidden ones are not drawn.
 */
public final class Option extends Piece {
    boolean visible = true;

    public Option(byte id, String label, byte type) {
        super(id, label, type, (byte)0, (byte)0, (byte)0, (byte)0);
    }
}
