/*
 * Runs one MIDlet from its start through the title menu, with the tests in name order sharing its
 * state. Test a answers the sound prompt, b to e visit the items by index, f and g call
 * GameCanvas2 directly, and z ends the MIDlet, so it has to run last. select presses RIGHT until
 * MainMenuScreen's static selectedIndex matches. savedMusicOn reads the global record again to
 * report what was stored rather than what is held in memory.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import efgame.GameMIDlet;

/**
 * The title screen's jobs, in the order a new player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleScreenTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    private static int selected() throws Exception {
        // selectedIndex is a static field, so the class is passed instead of an instance.
        return ((Integer) Emulator.field(MainMenuScreen.class, "selectedIndex")).intValue();
    }

    private static void select(int index) throws Exception {
        while (selected() != index) {
            Emulator.press(Emulator.RIGHT);
        }
    }

    private static boolean savedMusicOn() {
        // saveHeader[0] is overwritten before the read, so the music state reported comes from
        // what readSave loads from the record.
        GameCanvas3.saveHeader[0] = 99;
        Storage.openRecord("EFglobal_004", 1, null);
        GameCanvas3.readSave(Storage.openInput(1));
        Storage.close();
        return GameCanvas3.isMusicOn();
    }

    @Test
    public void a_soundPromptYesTurnsMusicOnAndKeepsIt() throws Exception {
        Emulator.until(() -> Emulator.top() instanceof MessageBox);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(Emulator::titleMenuReady);
        // Answering yes sets musicReady and turns the music on, and the record keeps it on.
        assertTrue(GameCanvas3.musicReady);
        assertTrue(savedMusicOn());
    }

    @Test
    public void b_leftAndRightCycleTheItemsAndWrap() throws Exception {
        // The six items wrap both ways: LEFT from 0 gives 5, six RIGHTs come back round to 5, and
        // one more gives 0.
        select(0);
        Emulator.press(Emulator.LEFT);
        assertEquals(5, selected());
        for (int i = 0; i < 6; ++i) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(5, selected());
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, selected());
    }

    @Test
    public void c_settingsToggleTheSoundAndMoveSpeedAndBackChangesNothing() throws Exception {
        select(2);
        Emulator.press(Emulator.FIRE);
        Dialog box = (Dialog) Emulator.top();
        // The first settings label shows the music as on. The left soft key toggles it off both in
        // memory and in the record.
        assertEquals("\u58f0\u97f3-\u5df2\u5f00", ((String[]) Emulator.field(box, "items"))[0]);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(Emulator::titleMenuReady);
        assertFalse(GameCanvas3.isMusicOn());
        assertFalse(savedMusicOn());

        Emulator.press(Emulator.FIRE);
        box = (Dialog) Emulator.top();
        // The label now shows the music as off. The right soft key leaves without changing it.
        assertEquals("\u58f0\u97f3-\u5df2\u5173", ((String[]) Emulator.field(box, "items"))[0]);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(Emulator::titleMenuReady);
        assertFalse(GameCanvas3.isMusicOn());

        // the second entry toggles the move speed between 4 and 8, and it is saved
        boolean fast = GameCanvas3.isFastMove();
        Emulator.press(Emulator.FIRE);
        // The items are copied before the toggle, so the label checked is the one for the speed in
        // force before it.
        String[] items = ((String[]) Emulator.field(Emulator.top(), "items")).clone();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(Emulator::titleMenuReady);
        assertEquals(fast ? "\u79fb\u52a8\u901f\u5ea6-\u5feb" : "\u79fb\u52a8\u901f\u5ea6-\u6162", items[1]);
        // Clearing saveHeader[4] means the speed seen after the reread comes from the record, and
        // it must be the opposite of before.
        GameCanvas3.saveHeader[4] = 0;
        savedMusicOn();
        assertEquals(!fast, GameCanvas3.isFastMove());
    }

    @Test
    public void d_helpShowsTheWholeTextWithItsLineBreaks() throws Exception {
        select(3);
        Emulator.press(Emulator.FIRE);
        Popup text = (Popup) Emulator.top();
        String[] lines = (String[]) Emulator.field(text, "lines");
        assertEquals("\u6e38\u620f\u7b80\u4ecb\uff1a", lines[0]);
        // Every help line fits the screen width less 12. Because a later heading is found inside
        // the joined text, the whole text is present.
        int width = GameCanvas2.screenWidth - 12;
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(GameCanvas2.textWidth(lines[i]) <= width);
            all.append(lines[i]);
        }
        assertTrue(all.toString().indexOf("\u901a\u5173\u6761\u4ef6") > 0);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(Emulator::titleMenuReady);

        // Item 4 opens a Popup that the left soft key closes.
        select(4);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.top() instanceof Popup);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(Emulator::titleMenuReady);
    }

    @Test
    public void e_exitAsksFirstAndNoKeepsTheMenu() throws Exception {
        // Exit first asks through a MessageBox, and the right soft key keeps the title menu
        // without ending the MIDlet.
        select(5);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.top() instanceof MessageBox);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(Emulator::titleMenuReady);
        assertFalse(GameMIDlet.exitRequested);
    }

    @Test
    public void f_keysMapToTheGameCodes() throws Exception {
        // A new GameCanvas2 maps the five directions and fire to 1, 2, 4, 8 and 16, and the soft
        // keys to 25 and 64. getKey returns the code once and then 0.
        GameCanvas2 other = new GameCanvas2();
        int[] keys = {Emulator.UP, Emulator.DOWN, Emulator.LEFT, Emulator.RIGHT, Emulator.FIRE, Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT};
        int[] codes = {1, 2, 4, 8, 16, 25, 64};
        for (int i = 0; i < keys.length; ++i) {
            other.keyPressed(keys[i]);
            assertEquals(codes[i], other.getKey());
            assertEquals(0, other.getKey());
        }
    }

    @Test
    public void g_wrapTextBreaksAtNewlinesAndWidth() {
        Vector lines = new Vector();
        String text = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\n\n\u4e03";
        // The width fits four characters. The six-character run splits 4 + 2, the double newline
        // keeps an empty line, and the last character forms its own line, giving four lines.
        GameCanvas2.wrapText(lines, text, GameCanvas2.textWidth("\u4e00\u4e8c\u4e09\u56db"));
        assertEquals(4, lines.size());
        assertEquals("\u4e00\u4e8c\u4e09\u56db", lines.elementAt(0));
        assertEquals("\u4e94\u516d", lines.elementAt(1));
        assertEquals("", lines.elementAt(2));
        assertEquals("\u4e03", lines.elementAt(3));
    }

    @Test
    public void z_exitYesEndsTheMidlet() throws Exception {
        select(5);
        Emulator.press(Emulator.FIRE);
        // The left soft key confirms the exit question, and the test waits until the MIDlet sets
        // its exit flag.
        Emulator.canvas.keyPressed(Emulator.SOFT_LEFT);
        Emulator.until(() -> GameMIDlet.exitRequested);
    }
}
