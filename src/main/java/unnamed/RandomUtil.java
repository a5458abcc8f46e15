package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Paid-message counters (ids 12, 13, 15 and 32): how many messages of a feature went out so far.
 * They live in the store "EFcounter", one byte per id in record 1, so they survive a restart.
 * The store is opened and closed here, apart from the one Storage holds open.
 */
final class RandomUtil {

    /**
     * How many of total messages are still owed on counter, never below 0.
     */
    static int reserve(int counter, int total) {
        int owed = total;
        try {
            RecordStore counters = open();
            owed -= counters.getRecord(1)[counter];
            counters.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return owed < 0 ? 0 : owed;
    }

    /**
     * Records sent as the number sent so far on counter (a running total).
     */
    static void commit(int counter, int sent) {
        try {
            RecordStore counters = open();
            byte[] data = counters.getRecord(1);
            data[counter] = (byte) sent;
            counters.setRecord(1, data, 0, data.length);
            counters.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static RecordStore open() throws Exception {
        RecordStore counters = RecordStore.openRecordStore("EFcounter", true);
        if (counters.getNumRecords() == 0) {
            counters.addRecord(new byte[33], 0, 33);
        }
        return counters;
    }
}
