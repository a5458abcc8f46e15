package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MIDI player at a time (MMAPI). Failures are printed and the game goes on silent.
 */
final class Music {

    private static Player player;

    /**
     * Plays a resource such as "/1.mid"; loop -1 repeats it forever, other values below 1 play
     * it once.
     */
    static void play(String resource, byte loop) {
        stop();
        try {
            player = Manager.createPlayer(Music.class.getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(loop == -1 || loop > 0 ? loop : 1);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void stop() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
    }

    /**
     * Stops without closing, so resume can start it again.
     */
    static void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void resume() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
