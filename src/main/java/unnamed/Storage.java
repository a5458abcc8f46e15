package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The record store the game reads or writes, one open at a time. Opening another closes the
 * current one. Exceptions are printed, not thrown.
 */
public final class Storage {

    private static RecordStore store;

    /**
     * Opens the store, creating it when missing, and adds empty records until it has at least
     * records of them.
     */
    public static void openRecord(String name, int records, ComponentListener unused) {
        close();
        try {
            store = RecordStore.openRecordStore(name, true);
            while (store.getNumRecords() < records) {
                store.addRecord(null, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the store of that name and opens it anew with records empty records.
     */
    static void createRecord(String name, int records) {
        close();
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // none yet
        } catch (Exception e) {
            e.printStackTrace();
        }
        openRecord(name, records, null);
    }

    /**
     * Makes to a copy of every record of from and leaves to open.
     */
    static void copyRecord(String from, String to) {
        openRecord(from, 0, null);
        Vector records = new Vector();
        try {
            for (int id = 1; id <= store.getNumRecords(); ++id) {
                records.addElement(store.getRecord(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        createRecord(to, 0);
        try {
            for (int i = 0; i < records.size(); ++i) {
                byte[] data = (byte[]) records.elementAt(i);
                store.addRecord(data, 0, data == null ? 0 : data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the record is empty.
     */
    public static DataInputStream openInput(int id) {
        try {
            byte[] data = store.getRecord(id);
            if (data != null) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static void writeBytes(byte[] data, int id) {
        try {
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            store = null;
        }
    }
}
