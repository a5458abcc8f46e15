/*
 * Carries one game through tests run in name order. Setup opens the menu's slot dialog. Test a
 * tries an unpaid save, b pays and saves slot 0, c declines an overwrite, d loads, and e goes to
 * the title and loads from there. b takes a snapshot with state() before saving, and d and e
 * compare the game against it after loading. boxText and untilBox are shared with PaidStoryTest.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Billing;

/**
 * Saving and loading through the in-game menu's 求爱进度 and the title's 载入游戏, one job a
 * method, in the order a new player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveSlotTest {

    private static GameCanvas3 game;
    /**
     * Set in b, so d and e depend on b running first.
     */
    private static Object[] saved;

    @BeforeClass
    public static void startNewGame() throws Exception {
        game = Emulator.startNewGame();
        Emulator.until(() -> Emulator.top() instanceof Popup);
        // 求爱进度 from the menu that the right soft key opens on a dialogue line
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof Dialog);
        // Four DOWNs from entry 0 reach index 4.
        for (int i = 0; i < 4; ++i) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof ServiceDialog);
    }

    static String boxText() throws Exception {
        Widget top = Emulator.top();
        // Joining the lines lets text that wraps across lines still match. Anything other than a
        // MessageBox gives "", so untilBox keeps waiting.
        return top instanceof MessageBox ? String.join("", (String[]) Emulator.field(top, "lines")) : "";
    }

    static void untilBox(String text) throws Exception {
        Emulator.until(() -> boxText().contains(text));
    }

    private static Object[] state() throws Exception {
        // Cloned arrays keep the snapshot unchanged when the game's arrays change later.
        return new Object[] {((byte[]) Emulator.field(game, "flags")).clone(), game.stats.clone(),
            ((byte[]) Emulator.field(game, "equipIds")).clone(), game.equipCount, Emulator.field(game, "levelIndex")};
    }

    private static byte[] slot0() throws Exception {
        // With false, opening a store that was never created throws, so a checks the store list
        // instead.
        RecordStore store = RecordStore.openRecordStore("findlove2_slot0", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void a_unpaidSaveAsksRetriesAndSavesNothing() throws Exception {
        // Unpaid, the save asks for one message with none sent. The send fails and the retry is
        // declined, so counter 32 still owes 1, the slot stays unmarked and unnamed, and no slot0
        // store exists.
        Emulator.press(Emulator.FIRE);
        untilBox("【随时保存】您已成功发送0条信息，还需发送1条");
        Emulator.press(Emulator.SOFT_LEFT);
        untilBox("信息发送失败，是否重试？");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof ServiceDialog);
        assertEquals(1, RandomUtil.reserve(32, 1));
        assertEquals(0, GameCanvas3.saveHeader[1]);
        assertEquals("无", GameCanvas3.saveNames[0]);
        String[] stores = RecordStore.listRecordStores();
        assertFalse(stores != null && java.util.Arrays.asList(stores).contains("findlove2_slot0"));
    }

    @Test
    public void b_paidSaveNamesTheSlotAndKeepsItAfterARestart() throws Exception {
        // The flag, equip and stat values set here are what the loads in d and e must bring back.
        Billing.setPaid(true);
        // the test's own state, so that the load below has something to bring back
        ((byte[]) Emulator.field(game, "flags"))[9] = 3;
        ((byte[]) Emulator.field(game, "equipIds"))[1] = 7;
        game.equipCount = 2;
        game.stats[4] = 55;
        saved = state();
        Emulator.press(Emulator.FIRE);
        untilBox("【随时保存】");
        Emulator.press(Emulator.SOFT_LEFT);
        untilBox("发送成功");
        Emulator.press(Emulator.SOFT_LEFT);
        untilBox("记录已经保存!");
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(0, RandomUtil.reserve(32, 1));
        assertEquals(0, GameCanvas3.currentSlot);
        String stamp = GameCanvas3.saveNames[0];
        // The slot name is a stamp of hour:minute:second followed by year-month-day.
        assertTrue(stamp, stamp.matches("\\d+:\\d+:\\d+ \\d{4}-\\d+-\\d+"));
        // version, level, 128 flags, 128 stats, the equip count and its ids
        assertEquals(1 + 1 + 128 + 128 * 4 + 1 + 2, slot0().length);

        // The in-memory mark and name are cleared and the global record is read again, which shows
        // that both were written to the record.
        GameCanvas3.saveHeader[1] = 0;
        GameCanvas3.saveNames[0] = "";
        Storage.openRecord("EFglobal_004", 1, null);
        GameCanvas3.readSave(Storage.openInput(1));
        Storage.close();
        assertEquals(1, GameCanvas3.saveHeader[1]);
        assertEquals(stamp, GameCanvas3.saveNames[0]);
    }

    @Test
    public void c_overwriteDeclinedKeepsTheOldRecord() throws Exception {
        // Flag 9 is changed after the save. Declining the overwrite must leave slot0's bytes
        // exactly as they were.
        byte[] before = slot0();
        ((byte[]) Emulator.field(game, "flags"))[9] = 4;
        Emulator.press(Emulator.FIRE);
        untilBox("你确定要覆盖原来的记录吗?");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof ServiceDialog);
        assertArrayEquals(before, slot0());
    }

    @Test
    public void d_loadBringsTheSavedGameBack() throws Exception {
        // Zeroing these fields makes a load that did nothing fail the comparison. RIGHT switches
        // the dialog to its load step.
        game.stats[4] = 0;
        game.equipCount = 1;
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.top() instanceof Popup);
        assertArrayEquals(saved, state());
        // The saved game is at weekday 1, slot 0.
        assertEquals("星期一 8:00AM", GameCanvas3.weekdayName(game.stats[5]) + " " + game.timeText(game.stats[6]));
    }

    @Test
    public void e_titleLoadListsTheSlotsAndLoadsOne() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof Dialog);
        // Six DOWNs reach the exit entry, and the left soft key confirms leaving for the title.
        for (int i = 0; i < 6; ++i) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(Emulator::titleMenuReady);
        Emulator.press(Emulator.FIRE);
        Dialog box = (Dialog) Emulator.top();
        // The title's load list shows the same names as saveNames.
        assertArrayEquals(GameCanvas3.saveNames, (String[]) Emulator.field(box, "items"));
        // Resetting currentSlot to -1 means the later check for 0 shows that this load picked slot
        // 0.
        GameCanvas3.currentSlot = -1;
        Emulator.press(Emulator.FIRE);
        Emulator.until(() -> Emulator.canvas.scene instanceof GameCanvas3 && Emulator.top() instanceof Popup);
        game = (GameCanvas3) Emulator.canvas.scene;
        assertEquals(0, GameCanvas3.currentSlot);
        assertArrayEquals(saved, state());
    }
}
