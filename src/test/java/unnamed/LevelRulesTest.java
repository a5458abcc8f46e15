/*
 * Checks the level script's condition and action methods by calling them directly on one shared
 * GameCanvas3, without driving the screens. The game and the Piece grid are set up once in
 * startGame. The tests change shared state, such as stats, flag 4 and the pieces, so each test
 * sets the values it asserts on just before checking them. Private arrays such as flags and grid
 * are read through Emulator.field.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the level script rests on, on a GameCanvas3 of the running MIDlet while the title
 * screen shows (its thread then touches neither Piece nor MapManager).
 */
public class LevelRulesTest {

    /**
     * Shared by every test and built only once startAtTitle has returned.
     */
    static GameCanvas3 game;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startAtTitle();
        game = new GameCanvas3();
        // Piece.init has to run before any addOption call that places a piece, because Piece.find
        // and the grid are set up here.
        Piece.init(new GameCanvas((short)7, game));
    }

    @Test
    public void conditionsAnswerWhatTheirJumpsTest() {
        // Adding option 9 makes hasOption true for 9 only. The actor's state stays 0 until
        // setActorStatus sets it to 3.
        GameCanvas3.addOption("\u7eb8\u6761", 9, (byte)-1, (byte)0);
        assertTrue(game.hasOption((byte)9));
        assertFalse(game.hasOption((byte)8));
        assertTrue(GameCanvas3.actorStateIs((byte)9, (byte)0));
        GameCanvas3.setActorStatus((byte)9, (byte)3);
        assertTrue(GameCanvas3.actorStateIs((byte)9, (byte)3));

        // With flag 4 at 2, both comparisons are strict: flagBelow passes for 3 but not for 2, and
        // flagAbove passes for 1 but not for 2.
        assertTrue(game.setFlag((byte)4, (byte)2));
        assertTrue(game.flagEquals((byte)4, (byte)2));
        assertFalse(game.flagEquals((byte)4, (byte)1));
        assertTrue(game.flagBelow((byte)4, (byte)3));
        assertFalse(game.flagBelow((byte)4, (byte)2));
        assertTrue(game.flagAbove((byte)4, (byte)1));
        assertFalse(game.flagAbove((byte)4, (byte)2));

        // a new game holds equip 0 and nothing else
        assertTrue(game.hasEquip((byte)0));
        assertFalse(game.hasEquip((byte)1));
        // With a single equip held, hasCount passes for 1 and fails for 2.
        assertTrue(game.hasCount((byte)1));
        assertFalse(game.hasCount((byte)2));

        game.stats[0] = 15;
        assertTrue(game.statAtLeast((byte)0, (byte)15));
        assertFalse(game.statAtLeast((byte)0, (byte)16));
        // A cost larger than the stat is refused and leaves it unchanged (15 stays 15). A cost
        // that fits is subtracted (15 - 10 = 5).
        assertFalse(game.spendStat((byte)0, (byte)20));
        assertEquals(15, game.stats[0]);
        assertTrue(game.spendStat((byte)0, (byte)10));
        assertEquals(5, game.stats[0]);
    }

    @Test
    public void statsStayInBoundsAndMoneyHalves() throws Exception {
        // The test reads the private flags array here so it can check what checkStat writes into
        // it.
        byte[] flags = (byte[]) Emulator.field(game, "flags");
        game.stats[1] = 95;
        // adjustStat clamps the result to 0..100: 95 + 10 gives 100, 100 - 30 gives 70, and 70 -
        // 100 gives 0.
        game.adjustStat((byte)1, (byte)10);
        assertEquals(100, game.stats[1]);
        game.adjustStat((byte)1, (byte)-30);
        assertEquals(70, game.stats[1]);
        game.adjustStat((byte)1, (byte)-100);
        assertEquals(0, game.stats[1]);

        game.stats[0] = 90;
        // A change of -999 halves the money (90 becomes 45). A change of -50 from 45 ends at 0
        // rather than going negative.
        game.adjustMoney(-999);
        assertEquals(45, game.stats[0]);
        game.adjustMoney(-50);
        assertEquals(0, game.stats[0]);
        // Money is now 40. checkStat on stat 0 writes 2 into flag 4 against 40 and 1 against 41,
        // so the flag records which side of the threshold the stat falls on.
        game.adjustMoney(40);
        game.checkStat((short)40, (byte)4, (byte)0);
        assertEquals(2, flags[4]);
        game.checkStat((short)41, (byte)4, (byte)0);
        assertEquals(1, flags[4]);
    }

    @Test
    public void timeSlotsAndWeekdays() {
        // Slots are half-hour steps from 8:00AM on a 12-hour clock: slot 3 is 9:30AM, slot 10 is
        // 13:00 shown as 1:00PM, and slot 18 is nine hours later at 5:00PM.
        String[] times = {"8:00AM", "9:30AM", "11:30AM", "12:00PM", "12:30PM", "1:00PM", "5:00PM"};
        int[] slots = {0, 3, 7, 8, 9, 10, 18};
        for (int i = 0; i < slots.length; ++i) {
            assertEquals(times[i], game.timeText(slots[i]));
        }
        // weekdayName works modulo 7, so day 8 gets the same name as day 1.
        assertEquals("\u661f\u671f\u65e5", GameCanvas3.weekdayName(0));
        assertEquals("\u661f\u671f\u4e00", GameCanvas3.weekdayName(1));
        assertEquals("\u661f\u671f\u516d", GameCanvas3.weekdayName(6));
        assertEquals("\u661f\u671f\u4e00", GameCanvas3.weekdayName(8));
    }

    @Test
    public void piecesShareCellsMoveAndLeaveTheGrid() throws Exception {
        // Cleaning and initialising again empties the grid of pieces left by the first test.
        Piece.clean();
        Piece.init(new GameCanvas((short)7, game));
        Piece[][] grid = (Piece[][]) Emulator.field(Piece.class, "grid");
        // The grid is 25 rows of 12 columns, so (24, 11) below is its last cell.
        assertEquals(25, grid.length);
        assertEquals(12, grid[0].length);
        // Pieces in the same cell form a chain through next, with the latest registered at the
        // head. Piece 2 therefore heads grid[0][0] and links to piece 1.
        GameCanvas3.addOption("\u9648\u7433", 1, (byte)1, (byte)1);
        GameCanvas3.addOption("\u5f20\u6893\u5a77", 2, (byte)2, (byte)1);
        Piece first = Piece.find(1);
        Piece second = Piece.find(2);
        assertSame(second, grid[0][0]);
        assertSame(first, second.next);

        // Moving piece 1 unlinks it from the chain it shared and updates its row and col. Piece 2
        // stays alone in its cell with a null next.
        GameCanvas3.moveActor((byte)1, (byte)24, (byte)11);
        assertSame(first, grid[24][11]);
        assertEquals(24, first.row);
        assertEquals(11, first.col);
        assertSame(second, grid[0][0]);
        assertNull(second.next);

        // Unregistering clears both the id lookup and the grid cell. The repeated call on an id
        // that is already gone must not throw.
        GameCanvas3.unregisterPiece((byte)1);
        assertNull(Piece.find(1));
        assertNull(grid[24][11]);
        GameCanvas3.unregisterPiece((byte)1);

        // an expression image is the piece's view; the status only switches its animation
        GameCanvas3.setActorImage((byte)2, (byte)1);
        assertNotNull(second.view);
        // The view object stays the same; status 3 makes it ready and status 0 clears ready again.
        GameCanvas3.setActorStatus((byte)2, (byte)3);
        assertTrue(second.view.ready);
        GameCanvas3.setActorStatus((byte)2, (byte)0);
        assertFalse(second.view.ready);

        // with the most pieces idIndex holds, 19, the last one registered leaves again
        for (int id = 3; id <= 20; ++id) {
            GameCanvas3.addOption("\u7eb8\u6761", id, (byte)1, (byte)1);
        }
        // Id 20 is the head of grid[0][0]. Once it is removed, 19, the next one down the chain,
        // becomes the head.
        GameCanvas3.unregisterPiece((byte)20);
        assertNull(Piece.find(20));
        assertSame(Piece.find(19), grid[0][0]);
    }

    @Test
    public void smallBoxesAndFreshLinesLayOut() {
        new Popup(Emulator.canvas).setSize(20, 22);
        new Popup(Emulator.canvas).setSize(22, 20);
        // no room on the first line: the text starts on a fresh line, so the offset is not added
        int one = GameCanvas2.textWidth("\u4e00");
        WrappedText text = new WrappedText(null, 2, "\u4e00\u4e00", one - 1, 30, one * 10);
        assertEquals(1, text.lines.length);
        assertEquals(one * 2, text.lastLineWidth);
        assertEquals(one * 7, text.overflow);
    }

    @Test
    public void anUnknownOpStopsTheLoad() {
        try {
            MapManager.loadMap("/map/unknown-op.dat", game);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("line 3: unknown op noSuchOp"));
        }
    }
}
