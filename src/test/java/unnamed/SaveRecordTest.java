/*
 * Checks the save records below the screens. It builds slot records by hand with DataOutputStream
 * and has a new GameCanvas3 read them, checks how readSave treats a global record of another
 * version, and reads the counters RandomUtil keeps in the EFcounter store directly. Storage works
 * on the store it last opened or created, so each use ends with Storage.close.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The records that saving, loading and the paid features rest on, read and written while the
 * MIDlet waits at its first sound prompt.
 */
public class SaveRecordTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.until(() -> Emulator.top() instanceof MessageBox);
    }

    /**
     * Layout: a version byte, a start level byte, 128 flag bytes (flag 9 = 3), 128 ints (stat i =
     * i * 1000), an equip count of 2 and the ids 5 and 6. That is 1 + 1 + 128 + 512 + 3 = 645
     * bytes.
     */
    private static void writeSlot1(int version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(version);
        out.writeByte(2);
        for (int i = 0; i < 128; ++i) {
            out.writeByte(i == 9 ? 3 : 0);
        }
        for (int i = 0; i < 128; ++i) {
            out.writeInt(i * 1000);
        }
        out.write(new byte[] {2, 5, 6});
        Storage.createRecord("findlove2_slot1", 5);
        Storage.writeBytes(bytes.toByteArray(), 1);
        Storage.close();
    }

    @Test
    public void slotRecordIsReadInItsLayoutAndAnotherVersionClearsTheSlot() throws Exception {
        writeSlot1(1);
        // currentSlot is set before construction so that the constructor loads slot 1.
        GameCanvas3.currentSlot = 1;
        GameCanvas3 game = new GameCanvas3();
        assertEquals(1, GameCanvas3.currentSlot);
        assertEquals((byte) 2, Emulator.field(game, "startLevel"));
        assertEquals(3, ((byte[]) Emulator.field(game, "flags"))[9]);
        assertEquals(127000, game.stats[127]);
        assertEquals(2, game.equipCount);
        // The equip slots beyond the count read as -127.
        assertArrayEquals(new byte[] {5, 6, -127, -127}, (byte[]) Emulator.field(game, "equipIds"));

        // A slot written with version 2 is not loaded, and the constructor sets currentSlot to -1.
        writeSlot1(2);
        new GameCanvas3();
        assertEquals(-1, GameCanvas3.currentSlot);
    }

    @Test
    public void globalRecordOfAnotherVersionIsRewrittenFromTheDefaults() throws Exception {
        // A global record of version 3 is rewritten from the defaults. Its first byte becomes 4,
        // the three slot names read as the empty-slot text, and saveHeader[1] is 0.
        Storage.openRecord("EFglobal_004", 1, null);
        Storage.writeBytes(new byte[] {3, 6, 1, 1, 1, 1, 1, 1}, 1);
        GameCanvas3.readSave(Storage.openInput(1));
        DataInputStream in = Storage.openInput(1);
        byte[] header = new byte[8];
        in.readFully(header);
        assertArrayEquals(new byte[] {4, 6, 17, 0, 0, 0, 4, 0}, header);
        for (int i = 0; i < 3; ++i) {
            assertEquals("无", in.readUTF());
        }
        Storage.close();
        assertEquals(0, GameCanvas3.saveHeader[1]);
    }

    @Test
    public void countersKeepWhatWasCommittedInTheirOwnStore() throws Exception {
        // reserve gives the total minus what has been committed: 3 before and 2 after committing
        // 1. Committed counts sit as bytes at their counter's index in record 1, and counter 12,
        // which was never committed, stays 0.
        assertEquals(3, RandomUtil.reserve(15, 3));
        RandomUtil.commit(15, 1);
        RandomUtil.commit(32, 1);
        RecordStore store = RecordStore.openRecordStore("EFcounter", false);
        byte[] counters = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1, counters[15]);
        assertEquals(1, counters[32]);
        assertEquals(0, counters[12]);
        assertEquals(2, RandomUtil.reserve(15, 3));
        assertEquals(0, RandomUtil.reserve(32, 1));
        assertEquals(1, RandomUtil.reserve(12, 1));
    }
}
