/*
 * Wraps one MIDP RecordStore and reads or writes its records by id, which starts at 1. A store
 * must be opened or created before readRecord or writeRecord, which use the field directly;
 * openStore opens an existing store by the name it is given, while createStore and deleteStore use
 * the constructor name. writeRecord pads the store with empty records until the requested id
 * exists, and readRecord returns null for ids beyond the record count.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {

    /** 记录存储对象. */
    private RecordStore recordStore = null;

    /** 存储对象名. */
    private String storeName = null;
    
    /** 构造方法. */
    public RecordStoreHelper(String name) {
        storeName = name;
    }

    /** 打开存储. */
    public final boolean openStore(String storename) {
        try {
            // Opens without creating the store; any exception, including a missing store, gives
            // false.
            recordStore = RecordStore.openRecordStore(storename, false, RecordStore.AUTHMODE_PRIVATE, true);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** 创建存储 . */
    public final void createStore() {
        try {
            // Creates the store under the constructor name if it does not already exist.
            recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 关闭存储 */
    public final void closeStore() {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 删除存储区 */
    public final void deleteStore() {
        closeStore();
        // listRecordStores returns null when the suite owns no stores, and deletion is then
        // skipped.
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A shared zero-length array used both for cleared records and for padding records.
     */
    private static byte[] clearRecord = new byte[0];

    /** 清空指定存储区 */
    public final void clearRecord(int RecordID) {
        writeRecord(RecordID, clearRecord);
    }

    /** 写数据 */
    public final void writeRecord(int recordID, byte[] brdata) {
        try {
            if (recordStore.getNumRecords() == 0) {
                // An empty store first gets a blank record 1, so ids start from a known base.
                recordStore.addRecord(clearRecord, 0, clearRecord.length);
            }
            if (recordID <= recordStore.getNumRecords()) {
                recordStore.setRecord(recordID, brdata, 0, brdata.length);
            } else {
                // Example: with 2 records, writing id 5 adds blank records 3, 4 and 5, then
                // overwrites 5 with the data.
                while (recordStore.getNumRecords() < recordID) {
                    recordStore.addRecord(clearRecord, 0, clearRecord.length);
                }
                recordStore.setRecord(recordID, brdata, 0, brdata.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 读数据 */
    public final byte[] readRecord(int recordID) {
        byte[] b = null;
        try {
            // Ids above the record count return null without calling getRecord.
            if (recordID <= recordStore.getNumRecords()) {
                b = recordStore.getRecord(recordID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /** 判断存储是否有记录   */
    public final boolean hasRecord(int recordID) {
        // A cleared record holds no data, and RecordStore.getRecord returns null for it, so it
        // counts as absent.
        byte[] b = readRecord(recordID);
        if (b != null) {
            return true;
        } else {
            return false;
        }
    }

    /** 取得空闲空间 */
    public final int getFreeSpace() {
        try {
            if (recordStore != null) {
                // Returns 0 when no store is open or the query throws.
                return recordStore.getSizeAvailable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
    
}
