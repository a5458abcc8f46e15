/*
 * Plays one new game forward by pressing the left soft key until the script reaches each paid
 * step. The tests run in name order, so b continues from where a stopped. playUntil fails after
 * 200 presses. Billing.setPaid decides whether the emulated sends succeed.
 * RandomUtil.reserve(counter, total) gives the total minus what has been committed, which is the
 * number of messages still owed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Billing;

/**
 * The level script's paid steps, played with the left soft key: the touch choice (a 9-character
 * option string) while locked, then 开通全部剧情 resumed after a partly sent purchase.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidStoryTest {

    private static GameCanvas3 game;

    @BeforeClass
    public static void startNewGame() throws Exception {
        game = Emulator.startNewGame();
    }

    private static void playUntil(Emulator.Condition condition) throws Exception {
        // The 200-press bound turns a script that never reaches the condition into a failure
        // instead of a hang.
        for (int i = 0; !condition.holds(); ++i) {
            assertTrue("never reached", i < 200);
            Emulator.press(Emulator.SOFT_LEFT);
        }
    }

    private static byte flag(int index) throws Exception {
        return ((byte[]) Emulator.field(game, "flags"))[index];
    }

    @Test
    public void a_lockedTouchChoiceUnpaidLeavesTheFlag() throws Exception {
        playUntil(() -> SaveSlotTest.boxText().contains("【触摸功能】您已成功发送0条信息，还需发送1条"));
        Emulator.press(Emulator.SOFT_LEFT);
        SaveSlotTest.untilBox("信息发送失败，是否重试？");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.until(() -> Emulator.top() instanceof Popup);
        // Declining the retry leaves flags 8 and 120 at 0. Nothing is committed, so counter 12
        // still owes 1 of 1 and counter 13 owes 4 of 4.
        assertEquals(0, flag(8));
        assertEquals(0, flag(120));
        assertEquals(1, RandomUtil.reserve(12, 1));
        assertEquals(4, RandomUtil.reserve(13, 4));
    }

    @Test
    public void b_partlySentStoryPurchaseResumesWithFewerOwed() throws Exception {
        // one of the three messages went out in an earlier run
        RandomUtil.commit(15, 1);
        // With paying on, each send succeeds. Counter 15 starts with 1 of 3 committed, so the
        // script counts from one sent and two owed up to success, after which nothing is owed.
        Billing.setPaid(true);
        playUntil(() -> Emulator.top() instanceof Dialog
                && Arrays.asList((String[]) Emulator.field(Emulator.top(), "items")).contains("开通全部剧情"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SOFT_LEFT);
        SaveSlotTest.untilBox("【开通全部剧情】您已成功发送1条信息，还需发送2条");
        Emulator.press(Emulator.SOFT_LEFT);
        SaveSlotTest.untilBox("您已成功发送2条信息，还需发送1条");
        Emulator.press(Emulator.SOFT_LEFT);
        SaveSlotTest.untilBox("发送成功，所有剧情已经开通！");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.until(() -> Emulator.top() instanceof Popup);
        assertEquals(0, RandomUtil.reserve(15, 3));
    }
}
