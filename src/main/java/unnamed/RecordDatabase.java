/*
 * Holds record ids with their counts, loaded from a data store, plus filters that pick records by
 * their ItemDatabase item type. loadRecords reads two timestamps, the id/count pairs, a catalog
 * section through GameDataStore and a type code, then sets dataReady, which consumeDirtyFlag
 * reports once.
 */
package unnamed;

public final class RecordDatabase {
    private static short[] recordIds;
    private static short[] recordCounts;
    private static short typeCode;
    private static boolean dataReady;

    public static void clearRecords() {
        recordIds = null;
        recordCounts = null;
    }

    public static void loadRecords(String storeName) {
        AccountStore.setLastUpdateTime(DataReader.readLong2(storeName));
        AccountStore.setLastSyncTime(DataReader.readLong2(storeName));
        int count;
        // Pairs are kept in parallel arrays. Nothing prevents repeated ids, and sumCountsForId
        // adds their counts together.
        recordIds = new short[count = DataReader.readShort2(storeName)];
        recordCounts = new short[count];
        for (int i = 0; i < count; i++) {
            recordIds[i] = DataReader.readShort2(storeName);
            recordCounts[i] = DataReader.readShort2(storeName);
        }
        // The catalog section sits between fields of this store, so the read order must match the
        // stored layout.
        GameDataStore.loadCatalog(storeName);
        typeCode = DataReader.readShort2(storeName);
        // Two shorts and a byte, read and dropped.
        DataReader.readShort2(storeName);
        DataReader.readShort2(storeName);
        DataReader.readByte2(storeName);
        dataReady = true;
    }

    public static void requestRecordSync() {
        byte[] data = new byte[1];
        data[0] = 0;
        PacketBatch.addPayload((short) 4356, data);
    }

    public static short[] getRecordIds() {
        return recordIds;
    }

    public static short[] getRecordCounts() {
        return recordCounts;
    }

    /**
     * Two passes: the first counts matches to size the array, and the second copies them in load
     * order. Ids unknown to ItemDatabase have type -1, so a recordType of -1 collects them. Needs
     * loadRecords and loadItems to have run first.
     */
    public static short[] getRecordIdsByType(int recordType) {
        int matchCount = 0;
        for (int i = 0; i < recordIds.length; i++) {
            int j = ItemDatabase.getItemType(recordIds[i]);
            if (j == recordType) {
                matchCount++;
            }
        }
        int next = 0;
        short[] filtered = new short[matchCount];
        for (int k = 0; k < recordIds.length; k++) {
            int j = ItemDatabase.getItemType(recordIds[k]);
            if (j == recordType) {
                filtered[next++] = recordIds[k];
            }
        }
        return filtered;
    }

    /**
     * Same filter as getRecordIdsByType, so both results line up index by index.
     */
    public static short[] getRecordCountsByType(int recordType) {
        int matchCount = 0;
        for (int i = 0; i < recordIds.length; i++) {
            int j = ItemDatabase.getItemType(recordIds[i]);
            if (j == recordType) {
                matchCount++;
            }
        }
        int next = 0;
        short[] filtered = new short[matchCount];
        for (int k = 0; k < recordIds.length; k++) {
            int j = ItemDatabase.getItemType(recordIds[k]);
            if (j == recordType) {
                filtered[next++] = recordCounts[k];
            }
        }
        return filtered;
    }

    /**
     * Adds the counts of every entry with this id; returns 0 when there is none.
     */
    public static int sumCountsForId(long id) {
        int total = 0;
        for (int i = 0; i < recordIds.length; i++) {
            if (recordIds[i] == id) {
                total += recordCounts[i];
            }
        }
        return total;
    }

    public static int getTypeCode() {
        return typeCode;
    }

    /**
     * Returns true once per load. It also clears CityInfoPanel.recordSyncPending when it does.
     */
    public static boolean consumeDirtyFlag() {
        if (dataReady) {
            dataReady = false;
            CityInfoPanel.recordSyncPending = false;
            return true;
        }
        return false;
    }
}
