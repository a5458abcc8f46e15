/*
 * Plays one new game in a headless emulator through its script, checking what the game scene does
 * at each step. The JUnit runner orders test methods by name, so the letter prefixes set the order
 * and each test carries on from where the one before left the script. Renaming or reordering a
 * test breaks the ones after it. Every wait goes through Emulator.until, which polls every 20 ms
 * and fails after 15 seconds, and private state is read by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game screen's jobs, played through s1.dat and s2.dat in the order the script meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSceneTest {

    /**
     * Shared by all tests: one game is started once for the whole class, and its state carries
     * over from test to test.
     */
    static GameCanvas3 game;

    @BeforeClass
    public static void startGame() throws Exception {
        // Presses fire on the title menu and returns once the canvas scene is a GameCanvas3.
        game = Emulator.startNewGame();
    }

    private static Object get(String name) throws Exception {
        // Reflection, so renaming a field in GameCanvas3 fails here only at run time.
        return Emulator.field(game, name);
    }

    // the dialogue box shown starts with the text (a closed box has dropped its lines)
    private static boolean lineStarts(String text) throws Exception {
        Widget top = Emulator.top();
        String[] lines = top instanceof Popup ? (String[]) Emulator.field(top, "lines") : null;
        // A disposed Popup has null lines, so the null check turns a closed box into false; only
        // the first line is compared.
        return lines != null && lines[0].startsWith(text);
    }

    // the left soft key goes on through lines, boxes and picks until the condition holds
    private static void advance(Emulator.Condition condition) throws Exception {
        // The loop has no limit of its own; each press fails after 15 seconds if the game does not
        // take the key.
        while (!condition.holds()) {
            Emulator.press(Emulator.SOFT_LEFT);
        }
    }

    private static boolean choice(String title) throws Exception {
        // The title is compared from the expected string, so a null title yields false rather than
        // an exception.
        return Emulator.top() instanceof Dialog && title.equals(Emulator.field(Emulator.top(), "title"));
    }

    @Test
    public void a_startLoadsLevelOneAndRunsItsScript() throws Exception {
        Emulator.until(() -> lineStarts("\u65b0\u5b66\u671f"));
        // By the time the first line shows, loading must be back at state 0.
        assertEquals(0, ((Byte) get("loadingState")).byteValue());
        assertEquals("\u661f\u671f\u4e00", GameCanvas3.weekdayName(game.stats[5]));
        assertEquals("8:00AM", game.timeText(game.stats[6]));
        assertEquals("\u6821\u56ed", ((GameCanvas) get("gameMap")).title);
    }

    @Test
    public void b_linesGoOnAndTheRightSoftKeyOpensTheMenu() throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> lineStarts("\u97e9\u51ef\uff0c\u65e9\u554a"));
        assertEquals(1, game.spriteId);
        assertNotNull(get("sprite"));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(() -> lineStarts("\u9648\u7433\uff0c\u65e9"));
        // The first right soft key opens the menu over the dialogue; the second closes it, and the
        // dialogue goes on.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof Dialog);
        assertNotNull(get("mainMenu"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> lineStarts("\u4f60\u4eec\u4fe9"));
    }

    @Test
    public void c_theIntroLogScrollsAndTheLeftSoftKeyRebuildsTheLevel() throws Exception {
        advance(() -> lineStarts("\u6893\u5a77\uff0c\u5f00\u5b66"));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(() -> ((Boolean) get("showMessages")).booleanValue());
        assertTrue(GameCanvas3.waitingForResume);
        MessageLog log = (MessageLog) get("messageLog");
        assertEquals(4, ((GameCanvas) get("gameMap")).level);
        // The offset is taken before waiting, so the wait proves that the log scrolled up on its
        // own.
        int y = ((Integer) Emulator.field(log, "scrollY")).intValue();
        Emulator.until(() -> ((Integer) Emulator.field(log, "scrollY")).intValue() < y);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(() -> lineStarts("\u4f60\u597d\uff0c\u8bf7\u95ee"));
        // The left soft key leaves the log and rebuilds level 1 from the level 4 it showed.
        assertEquals(1, ((GameCanvas) get("gameMap")).level);
        assertFalse(GameCanvas3.waitingForResume);
    }

    @Test
    public void d_thePickSetsTheFlagThatChoosesTheScene() throws Exception {
        advance(() -> choice("\u4e0b\u8bfe\u540e\u53bb\u54ea\u91cc\uff1f"));
        // DOWN moves to the second item; the test expects that pick to store 2 in flag 1.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> lineStarts("\u97e9\u51ef\uff0c\u4f60\u6765\u5f97"));
        assertEquals(2, ((byte[]) get("flags"))[1]);
        assertEquals("\u64cd\u573a", ((GameCanvas) get("gameMap")).title);

        advance(() -> choice("\u8bf7\u9009\u62e9\u63a5\u89e6\u90e8\u4f4d\uff01"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> lineStarts("\uff08\u9648\u7433\u7684\u8138"));
        assertEquals(12, ((byte[]) get("flags"))[2]);
    }

    @Test
    public void e_moneyHeartsDayAndTimeFollowTheScript() throws Exception {
        // the tea was bought (the left soft key says yes): 100 - 10
        assertEquals(90, game.stats[0]);
        assertEquals(15, game.stats[1]);
        assertEquals(20, game.stats[2]);
        assertEquals(15, game.stats[3]);
        assertEquals("\u661f\u671f\u4e00", GameCanvas3.weekdayName(game.stats[5]));
        assertEquals("5:00PM", game.timeText(game.stats[6]));
    }

    @Test
    public void f_declinedMessagesSkipTheUnlock() throws Exception {
        // the locked touch choice asks to buy the feature first: no goes on with the story
        advance(() -> Emulator.top() instanceof MessageBox
                && ((String[]) Emulator.field(Emulator.top(), "lines"))[0].startsWith("\u3010\u89e6\u6478"));
        // On a yes/no MessageBox the right soft key returns false, so the feature stays locked.
        Emulator.press(Emulator.SOFT_RIGHT);
        advance(() -> choice("\u8981\u5f00\u901a\u5168\u90e8\u5267\u60c5\u5417\uff1f"));
        // nothing sent yet, whatever an earlier run left in the store
        RandomUtil.commit(15, 0);
        // The second item opens the purchase MessageBox; the right soft key declines it, so no
        // message is sent and the story goes on.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof MessageBox);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> lineStarts("\u7b2c\u4e00\u5929\u7ed3\u675f"));
    }

    @Test
    public void g_enterMapLoadsLevelTwoWithThePlayerWhereTheOpSaid() throws Exception {
        advance(() -> choice("\u63a5\u4e0b\u6765\u505a\u4ec0\u4e48\uff1f"));
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> lineStarts("\u65e9\u4e0a\u597d"));
        assertEquals(2, ((GameCanvas) get("gameMap")).level);
        assertEquals("\u6559\u5ba4", ((GameCanvas) get("gameMap")).title);
        // Id 0 is looked up as the player; the expected row and column are the ones the enter-map
        // step set.
        Piece player = Piece.find(0);
        assertEquals(12, player.row);
        assertEquals(5, player.col);
        assertEquals(1, Actor.frame);
        assertEquals("\u661f\u671f\u4e8c", GameCanvas3.weekdayName(game.stats[5]));
        assertEquals("8:00AM", game.timeText(game.stats[6]));
    }

    @Test
    public void h_theRightSoftKeyDuringPlayOpensTheMainMenu() throws Exception {
        // Play is free once no widget is shown and the script counter has reached the end of the
        // loaded script.
        advance(() -> Emulator.top() == null && ((Integer) Emulator.field(MapManager.class, "pc")).intValue()
                == ((java.util.Vector) Emulator.field(MapManager.class, "script")).size());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof Dialog);
        assertNotNull(get("mainMenu"));
        // The Dialog's first item confirms that this is the main menu and not another dialog.
        assertEquals("\u81ea\u6211\u4ecb\u7ecd", ((String[]) Emulator.field(Emulator.top(), "items"))[0]);
    }
}
