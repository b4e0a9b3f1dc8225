import javax.microedition.rms.RecordStore;

/**
 * The game's settings in one record store; records are addressed by index, the first being 0.
 */
public final class SettingsStore {
    private static RecordStore store;

    public static final void open() throws Exception {
        store = RecordStore.openRecordStore("settings", true);
    }

    public static final void close() throws Exception {
        store.closeRecordStore();
        store = null;
    }

    public static final int getNumRecords() throws Exception {
        return store.getNumRecords();
    }

    public static final void addRecord(byte[] data) throws Exception {
        store.addRecord(data, 0, data.length);
    }

    // Record ids start at 1.
    public static final byte[] getRecord(int index) throws Exception {
        return store.getRecord(index + 1);
    }

    public static final void setRecord(int index, byte[] data) throws Exception {
        store.setRecord(index + 1, data, 0, data.length);
    }
}
