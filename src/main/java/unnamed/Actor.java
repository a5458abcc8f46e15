package unnamed;

/**
 * The player. Position and frame are static: enterMap sets them and the new Actor that enterLevel
 * then builds starts there.
 */
public final class Actor extends Piece {
    static int posX, posY;
    static int frame;
    ImageLoader portrait;

    public Actor(byte id, String label, byte type) {
        super(id, label, type, (byte)0, (byte)0, (byte)posX, (byte)posY);
        row = posY;
        col = posX;
    }

    final void setFrame(int frame) {
        Actor.frame = frame;
    }
}
