package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * 载入游戏 with no saved slot starts a new game like 开始游戏: the scene switches to the game.
 */
public class NewGameTest {

    @Test
    public void loadWithoutSlotsStartsTheGame() throws Exception {
        Emulator.startAtTitle();
        assertFalse(GameCanvas3.isMusicOn());
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.canvas.scene instanceof GameCanvas3);
        assertEquals(-1, GameCanvas3.currentSlot);
        Emulator.until(() -> Emulator.field(Emulator.canvas.scene, "gameMap") != null);
    }
}
