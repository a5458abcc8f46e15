/*
 * Drives the in-game menu by key presses, with the tests run in name order on one game. Each test
 * starts and ends with the menu shown, so the next call to open finds it. open presses DOWN until
 * the wanted index is selected and then FIRE; close presses a key and waits for the menu to come
 * back. Paid features are switched on through the RandomUtil counters 32 and 13. Test y saves and
 * loads a slot, and z, which leaves to the title, has to run last.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-game menu's jobs, opened as a player does: the right soft key on a dialogue line leaves
 * it and the menu opens on the next tick. The record stores (paid counters, slots) are this
 * test's own, in a fresh user.home.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // user.home points at a new temporary directory before the emulator starts, so the record
        // stores begin empty and no earlier run's counters or slots carry over.
        System.setProperty("user.home", Files.createTempDirectory("menutest").toString());
        Emulator.startNewGame();
        openMenu();
    }

    /**
     * The scene is read on each call rather than kept in a field.
     */
    private static GameCanvas3 game() {
        return (GameCanvas3) Emulator.canvas.scene;
    }

    /**
     * menu is a private field of the current root, and reopening the menu creates a new root (test
     * a), so the field is looked up each time.
     */
    private static Dialog menu() throws Exception {
        return (Dialog) Emulator.field(Emulator.canvas.root, "menu");
    }

    /**
     * True only when the menu dialog itself is topmost, not a screen opened from it.
     */
    private static boolean menuShown() throws Exception {
        return Emulator.canvas.root instanceof MainMenuScreen2 && Emulator.top() == menu();
    }

    private static void openMenu() throws Exception {
        // Waits for the sticky Popup of a dialogue line before pressing the right soft key, which
        // is what leaves that line for the menu.
        Emulator.until(() -> Emulator.top() instanceof Popup && ((Popup) Emulator.top()).sticky);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(MainMenuTest::menuShown);
    }

    // picks the menu entry at index
    private static Widget open(int index) throws Exception {
        assertTrue(menuShown());
        // Relies on the selection wrapping, because an index above the current one is reached only
        // by pressing DOWN past the end.
        while (menu().getSelectedIndex() != index) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        // Returns whatever FIRE put on top, for the caller to check.
        return Emulator.top();
    }

    private static void close(int key) throws Exception {
        Emulator.press(key);
        Emulator.until(MainMenuTest::menuShown);
    }

    private static String[] lines(Object box) throws Exception {
        return (String[]) Emulator.field(box, "lines");
    }

    private static void scrolls(Widget screen, String text) throws Exception {
        // Takes the text before and after two seconds. A change shows that the screen moves the
        // text by itself.
        String before = Emulator.field(screen, text).toString();
        Thread.sleep(2000);
        assertNotEquals(before, Emulator.field(screen, text).toString());
    }

    @Test
    public void a_menuMovesClosesAndOpensAgain() throws Exception {
        Object host = Emulator.canvas.root;
        // The menu opens at Dialog.boxX with entry 0 selected. UP wraps to the last of seven
        // entries, index 6, and two DOWNs go 6 to 0 to 1.
        assertEquals(Dialog.boxX, menu().getPosX());
        Emulator.press(Emulator.UP);
        assertEquals(6, menu().getSelectedIndex());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, menu().getSelectedIndex());
        // The right soft key closes the menu back to the dialogue Popup and does not ask to exit.
        // Reopening it then builds a new root.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof Popup);
        assertFalse(GameCanvas3.exitRequested);
        openMenu();
        assertNotSame(host, Emulator.canvas.root);
    }

    @Test
    public void b_introShowsThePlayer() throws Exception {
        assertTrue(open(0) instanceof IntroScreen);
        close(Emulator.SOFT_RIGHT);
    }

    @Test
    public void c_profileSwitchesBetweenTheThreeGirlsAndStops() throws Exception {
        Widget profile = open(1);
        // LEFT at 0 keeps 0 and RIGHT at 2 keeps 2, so the choice stops at both ends instead of
        // wrapping.
        assertNotNull(((Object[]) Emulator.field(profile, "avatars"))[2]);
        int[] keys = {Emulator.LEFT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.LEFT};
        int[] choices = {0, 1, 2, 2, 1};
        for (int i = 0; i < keys.length; ++i) {
            Emulator.press(keys[i]);
            assertEquals(choices[i], ((Byte) Emulator.field(profile, "choice")).intValue());
        }
        scrolls(profile, "introText");
        close(Emulator.SOFT_RIGHT);
    }

    @Test
    public void d_diaryShowsTheCompletion() throws Exception {
        // Day 2, slot 10 gives 4 by the formula traced in test f: (1 * 28 + 10) * 100 / 840 = 4
        // after integer division.
        game().stats[5] = 2;
        game().stats[6] = 10;
        Widget diary = open(2);
        assertTrue(diary instanceof CompletionPanel);
        assertEquals("4/100", GameCanvas3.textBuffer.toString());
        scrolls(diary, "message");
        close(Emulator.SOFT_RIGHT);
    }

    @Test
    public void e_serviceStartsThePaidFlowOrExplains() throws Exception {
        // While counter 32 is still 0, FIRE shows an explaining message box, and the right soft
        // key goes back to the service screen.
        Widget service = open(3);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof MessageBox);
        assertTrue(lines(Emulator.top())[0].startsWith("\u3010\u968f\u65f6\u4fdd\u5b58\u3011"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() == service);
        close(Emulator.SOFT_RIGHT);

        // Once counter 32 holds 1, the same entry shows a different message, and FIRE on it
        // continues to the ServiceDialog.
        RandomUtil.commit(32, 1);
        open(3);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof MessageBox);
        assertTrue(lines(Emulator.top())[0].startsWith("\u6e38\u620f\u8fdb\u5ea6"));
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof ServiceDialog);
        close(Emulator.SOFT_RIGHT);
    }

    @Test
    public void f_completionCountsThirtyDaysOfTwentyEightSlots() throws Exception {
        // The cases fit ((day - 1) * 28 + slot) * 100 / 840 with integer division. For example,
        // (16, 0) gives 420 * 100 / 840 = 50, (30, 27) gives 839 of 840, which is 99, and (30, 28)
        // reaches 100.
        int[][] cases = {{1, 0, 0}, {1, 9, 1}, {16, 0, 50}, {30, 27, 99}, {30, 28, 100}};
        for (int i = 0; i < cases.length; ++i) {
            game().stats[5] = cases[i][0];
            game().stats[6] = cases[i][1];
            // Building the panel writes its figure into the shared textBuffer, so no screen has to
            // be opened to check it.
            new CompletionPanel(game(), Emulator.canvas, Dialog.boxWidth, Dialog.boxHeight);
            assertEquals(cases[i][2] + "/100", GameCanvas3.textBuffer.toString());
        }
    }

    @Test
    public void g_settingsToggleTheMusicAndShowHelp() throws Exception {
        // The first item's label shows the current music state. FIRE on that item toggles the
        // music and returns to the menu, and on reopening the label has changed.
        Widget settings = open(5);
        assertEquals("\u58f0\u97f3-\u5df2\u5173", ((String[]) Emulator.field(settings, "items"))[0]);
        close(Emulator.FIRE);
        assertTrue(GameCanvas3.isMusicOn());
        settings = open(5);
        assertEquals("\u58f0\u97f3-\u5df2\u5f00", ((String[]) Emulator.field(settings, "items"))[0]);
        // The entry below the sound toggle opens the help, which is checked by its first line.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("\u6e38\u620f\u7b80\u4ecb\uff1a", lines(Emulator.top())[0]);
        close(Emulator.SOFT_RIGHT);
    }

    @Test
    public void h_introProfileAndDiaryCloseWithTheOtherKeys() throws Exception {
        // Each of the first three entries is also closed with the left soft key and with FIRE.
        // assertNotSame confirms that something really opened over the menu.
        int[] keys = {Emulator.SOFT_LEFT, Emulator.FIRE};
        for (int i = 0; i < 3; ++i) {
            for (int k = 0; k < keys.length; ++k) {
                assertNotSame(menu(), open(i));
                close(keys[k]);
            }
        }
    }

    @Test
    public void i_serviceLabelsFollowTheCounters() throws Exception {
        // The labels follow the counters. Counter 32 at 0 with 13 at 3 gives the purchase labels,
        // and 32 at 1 with 13 at 4 gives the other pair. Kind 1 shows the saveNames array itself.
        RandomUtil.commit(32, 0);
        RandomUtil.commit(13, 3);
        ServiceDialog service = new ServiceDialog(game(), Emulator.canvas, 160, 180, (byte) 0);
        assertArrayEquals(new String[] {"\u8d2d\u4e70\u968f\u65f6\u4fdd\u5b58", "\u8d2d\u4e70\u89e6\u6478\u529f\u80fd"}, service.options);
        RandomUtil.commit(32, 1);
        RandomUtil.commit(13, 4);
        service = new ServiceDialog(game(), Emulator.canvas, 160, 180, (byte) 0);
        assertArrayEquals(new String[] {"\u968f\u65f6\u4fdd\u5b58\u529f\u80fd", "\u89e6\u6478\u529f\u80fd"}, service.options);
        assertSame(GameCanvas3.saveNames, new ServiceDialog(game(), Emulator.canvas, 160, 180, (byte) 1).options);
    }

    @Test
    public void y_progressSavesAndLoadsASlot() throws Exception {
        // Saves stats[1] = 42 into the first slot, whose label then differs from the empty-slot
        // label. stats[1] is then zeroed, RIGHT switches the step to 1, and FIRE loads the slot
        // back into play.
        RandomUtil.commit(32, 1);
        game().stats[1] = 42;
        ServiceDialog slots = (ServiceDialog) open(4);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof MessageBox);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(() -> Emulator.top() == slots);
        assertNotEquals("\u65e0", slots.options[0]);
        game().stats[1] = 0;
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, slots.step);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof Popup);
        assertEquals(42, game().stats[1]);
    }

    @Test
    public void z_exitAsksNoKeepsPlayingYesGoesToTheTitle() throws Exception {
        // test y left the game on a dialogue line, so the menu is opened again.
        openMenu();
        assertTrue(open(6) instanceof MessageBox);
        Emulator.press(Emulator.SOFT_RIGHT);
        // The right soft key on the exit question keeps playing: the menu screen goes and the
        // scene is still the game.
        Emulator.until(() -> Emulator.canvas.root == null || !(Emulator.canvas.root instanceof MainMenuScreen2));
        assertTrue(Emulator.canvas.scene instanceof GameCanvas3);
        openMenu();
        open(6);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(Emulator::titleMenuReady);
        // The left soft key confirms and returns to the title. The game's exitRequested stays
        // false because only the title's exit ends the MIDlet.
        assertFalse(GameCanvas3.exitRequested);
    }
}
