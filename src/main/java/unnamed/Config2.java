/*
 * Keeps byte records in a record store named by storeName, addressed by caller-chosen record ids
 * that a static index maps to store slots. The index is a Hashtable shared by every instance and
 * persisted in slot 1. loadIndex reads it lazily before any lookup or write, and saveIndex
 * rewrites slot 1 after each change. writePage stores bytes, readSlot fetches them, and
 * getDrawable parses fetched bytes into a Resource, deleting any record that fails to parse.
 * writePage returns false while storeName is null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Config2
extends Object
implements SaveStore {
    public static String storeName = null;
    public static int maxRecordSize;
    /**
     * Maps record id (Integer) to slot number (Integer); null until the first loadIndex call,
     * which always leaves it non-null.
     */
    private static Hashtable index;
    /**
     * Set by writePage when a write is refused for lack of space, and cleared by a write that fits
     * or by getDrawable dropping a bad record.
     */
    public static boolean storeFull;

    /**
     * Reads the record through readSlot and parses it with Resource.readResource. A null parse
     * result is returned as null after the record is cleared, so the next call for the same id
     * finds no index entry and returns null without reading.
     */
    public final Resource getDrawable(int recordId) {
        try {
            byte[] data = this.readSlot(recordId);
            if (data != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                Resource drawable = Resource.readResource(dataInputStream);
                dataInputStream.close();
                byteArrayInputStream.close();
                if (drawable == null) {
                    // unreadable data: drop the record and its index entry
                    this.loadIndex();
                    Integer key = new Integer(recordId);
                    if (index != null && index.containsKey(key)) {
                        int slot = (Integer)index.get(new Integer(recordId));
                        RecordStoreHelper recordStore2 = new RecordStoreHelper(storeName);
                        recordStore2.createStore();
                        recordStore2.clearRecord(slot);
                        recordStore2.closeStore();
                        index.remove(key);
                        Config2.saveIndex();
                        storeFull = false;
                    }
                }
                return drawable;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public final void removeSlot(int slot) {
    }

    public final void setFlag(int slot, boolean flag) {
    }

    /**
     * Returns null when the id has no index entry or when the store access throws; otherwise the
     * whole record stored in the mapped slot.
     */
    public final byte[] readSlot(int recordId) {
        try {
            this.loadIndex();
            Integer key = new Integer(recordId);
            Object object = index.get(key);
            if (object != null) {
                RecordStoreHelper recordStore2 = new RecordStoreHelper(storeName);
                recordStore2.createStore();
                byte[] data = recordStore2.readRecord((Integer)object);
                recordStore2.closeStore();
                return data;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public final byte[] loadRecord(String name) {
        return null;
    }

    public final void deleteRecord(String name) {
    }

    public final void saveRecord(String name, String text, String extra, boolean flag) {
    }

    public final void clearAll() {
    }

    /**
     * Refuses null data and data longer than maxRecordSize without touching storeFull; in those
     * cases the store is never opened.
     */
    public final boolean writePage(int recordId, byte[] data) {
        if (storeName == null) {
            return false;
        }
        boolean saved = false;
        if (data != null && data.length <= maxRecordSize) {
            int slot;
            this.loadIndex();
            RecordStoreHelper recordStore2 = new RecordStoreHelper(storeName);
            recordStore2.createStore();
            // keep a reserve of free space in the store
            if (data.length < recordStore2.getFreeSpace() - 204800) {
                storeFull = false;
                // slot 1 holds the index itself
                slot = 2;
                // Picks the lowest slot from 2 upward that no id maps to; with index {5->2, 7->3}
                // a new id gets slot 4.
                while (index.contains(new Integer(slot))) {
                    ++slot;
                }
                Integer key = new Integer(recordId);
                // An id that already has a slot overwrites it in place, so rewriting id 5 above
                // uses slot 2 and the scan result is discarded.
                if (index.containsKey(key)) {
                    slot = (Integer)index.get(key);
                }
                recordStore2.writeRecord(slot, data);
                saved = true;
                index.put(new Integer(recordId), new Integer(slot));
            } else {
                storeFull = true;
            }
            // The store is closed before the index is saved, because saveIndex opens its own
            // helper on the same store.
            recordStore2.closeStore();
            if (saved) {
                Config2.saveIndex();
            }
        }
        return saved;
    }

    /**
     * Writes the whole index to slot 1 as a short entry count followed by a short key and short
     * slot per entry, so three entries take 2 + 3 * 4 = 14 bytes. Entry order follows the
     * Hashtable enumeration, which loadIndex does not depend on.
     */
    private static void saveIndex() {
        try {
            if (index != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeShort(index.size());
                Enumeration enumeration = index.keys();
                while (enumeration.hasMoreElements()) {
                    Integer key = (Integer)enumeration.nextElement();
                    // writeShort keeps only the low 16 bits of each id and slot, and readShort
                    // sign-extends them again on load.
                    dataOutputStream.writeShort(key);
                    dataOutputStream.writeShort((Integer)index.get(key));
                }
                byte[] data = byteArrayOutputStream.toByteArray();
                RecordStoreHelper recordStore2 = new RecordStoreHelper(storeName);
                recordStore2.createStore();
                recordStore2.writeRecord(1, data);
                recordStore2.closeStore();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs its body only while the index is still null, so the stored index is read at most once
     * per process and later changes live in memory until saveIndex writes them.
     */
    private void loadIndex() {
        if (index == null) {
            try {
                RecordStoreHelper recordStore2 = new RecordStoreHelper(storeName);
                if (recordStore2.openStore(storeName)) {
                    recordStore2.createStore();
                    if (recordStore2.hasRecord(1)) {
                        index = new Hashtable();
                        byte[] data = recordStore2.readRecord(1);
                        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                        short count = dataInputStream.readShort();
                        int entry = 0;
                        while (entry < count) {
                            index.put(new Integer(dataInputStream.readShort()), new Integer(dataInputStream.readShort()));
                            ++entry;
                        }
                    }
                }
                recordStore2.closeStore();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            // A failed open, a missing slot 1 or a read error all leave an empty index, so later
            // writes start allocating from slot 2.
            if (index == null) {
                index = new Hashtable();
            }
        }
    }
}
