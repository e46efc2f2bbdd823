/*
 * Keeps up to 21 entries in four parallel static arrays: slot i holds a key, a value, a flag byte
 * and a count, and a slot is free while its key is negative. load must run first, because it
 * allocates the arrays and refills them from DataReader. The other methods then find a slot either
 * by key or by value and read or write one column of it. The put methods update the slot of an
 * existing key or claim the first free slot, and do nothing when all 21 slots are taken.
 */
package unnamed;

// ------------------------------------------------------------------ 键值对缓存 ---
public final class KeyValueTable {
    /**
     * load sets every slot to -1, and any negative key marks a slot as free for the put methods.
     */
    static long[] keys;
    static long[] values;
    static byte[] entryFlags;
    static int[] entryCounts;

    public static void load(String filename) {
        keys = new long[KeyValueTable.DEFAULT_CAPACITY];
        values = new long[KeyValueTable.DEFAULT_CAPACITY];
        entryFlags = new byte[KeyValueTable.DEFAULT_CAPACITY];
        entryCounts = new int[KeyValueTable.DEFAULT_CAPACITY];
        for (int i = 0; i < keys.length; ++i) {
            keys[i] = -1L;
        }
        // The entry count is read first as a signed byte, and a zero count leaves every slot free.
        // Each entry then reads a long key, a long value, a byte flag and an int count, in that
        // order, from the same filename.
        byte count;
        if ((count = DataReader.readByte2(filename)) != 0) {
            for (int i = 0; i < count; ++i) {
                keys[i] = DataReader.readLong2(filename);
                values[i] = DataReader.readLong2(filename);
                entryFlags[i] = DataReader.readByte2(filename);
                entryCounts[i] = DataReader.readInt2(filename);
            }
        }
    }
    
    private static int indexOf(final long key) {
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] == key) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Works as a reverse lookup: it scans values and returns the key of the first slot holding
     * that value, or -1 when no slot does.
     */
    public static long getValue(final long value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return keys[i];
            }
        }
        return -1L;
    }
    
    public static int getFlag(final long value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return entryFlags[i];
            }
        }
        return -1;
    }
    
    /**
     * Unlike the other lookups, a value that is not found gives 0 rather than -1.
     */
    public static int getCount(final long value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return entryCounts[i];
            }
        }
        return 0;
    }
    
    public static int getFlagByKey(long key) {
        final int index;
        if ((index = indexOf(key)) >= 0) {
            return entryFlags[index];
        }
        return -1;
    }
    
    /**
     * A newly claimed slot keeps the flag and count it already had: 0 in a slot not used since
     * load, or -1 in a slot cleared by remove.
     */
    public static void putValue(final long key, long value) {
        final int index;
        if ((index = indexOf(key)) >= 0) {
            values[index] = value;
            return;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] < 0L) {
                keys[i] = key;
                values[i] = value;
                return;
            }
        }
    }
    
    /**
     * Matches by value, not key, and frees only the first matching slot by setting all four of its
     * columns to -1. A call made before load does nothing because values is still null.
     */
    public static void remove(final long value) {
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                if (values[i] == value) {
                    keys[i] = -1L;
                    values[i] = -1L;
                    entryFlags[i] = -1;
                    entryCounts[i] = -1;
                    break;
                }
            }
        }
    }
    
    public static void putFlag(final long key, final int flag) {
        final int index;
        if ((index = indexOf(key)) >= 0) {
            entryFlags[index] = (byte)flag;
            return;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] < 0L) {
                keys[i] = key;
                entryFlags[i] = (byte)flag;
                return;
            }
        }
    }
    
    /**
     * The parameter is reused to hold the slot index, so a missing key gives -1; otherwise the
     * stored count is widened to long.
     */
    public static long getCountByKey(long n) {
        n = indexOf(n);
        return (n >= 0L) ? entryCounts[(int)n] : -1L;
    }
    
    public static void putCount(final long key, final int count) {
        final int index;
        if ((index = indexOf(key)) >= 0) {
            entryCounts[index] = count;
            return;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] < 0L) {
                keys[i] = key;
                entryCounts[i] = count;
                return;
            }
        }
    }

    private static final int DEFAULT_CAPACITY = 21;
}
