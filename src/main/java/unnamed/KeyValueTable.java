package unnamed;

// ------------------------------------------------------------------ 键值对缓存 ---
public final class KeyValueTable {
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
        byte b;
        if ((b = DataReader.readByte2(filename)) != 0) {
            for (int i = 0; i < b; ++i) {
                keys[i] = DataReader.readLong2(filename);
                values[i] = DataReader.readLong2(filename);
                entryFlags[i] = DataReader.readByte2(filename);
                entryCounts[i] = DataReader.readInt2(filename);
            }
        }
    }
    
    private static int indexOf(final long n) {
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] == n) {
                return i;
            }
        }
        return -1;
    }
    
    public static long getValue(final long n) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == n) {
                return keys[i];
            }
        }
        return -1L;
    }
    
    public static int getFlag(final long n) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == n) {
                return entryFlags[i];
            }
        }
        return -1;
    }
    
    public static int getCount(final long n) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == n) {
                return entryCounts[i];
            }
        }
        return 0;
    }
    
    public static int getFlagByKey(long n) {
        final int indexOf;
        if ((indexOf = indexOf(n)) >= 0) {
            return entryFlags[indexOf];
        }
        return -1;
    }
    
    public static void putValue(final long n, long n2) {
        final int indexOf;
        if ((indexOf = indexOf(n)) >= 0) {
            values[indexOf] = n2;
            return;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] < 0L) {
                keys[i] = n;
                values[i] = n2;
                return;
            }
        }
    }
    
    public static void remove(final long n) {
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                if (values[i] == n) {
                    keys[i] = -1L;
                    values[i] = -1L;
                    entryFlags[i] = -1;
                    entryCounts[i] = -1;
                    break;
                }
            }
        }
    }
    
    public static void putFlag(final long n, final int n2) {
        final int indexOf;
        if ((indexOf = indexOf(n)) >= 0) {
            entryFlags[indexOf] = (byte)n2;
            return;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] < 0L) {
                keys[i] = n;
                entryFlags[i] = (byte)n2;
                return;
            }
        }
    }
    
    public static long getCountByKey(long n) {
        n = indexOf(n);
        return (n >= 0L) ? entryCounts[(int)n] : -1L;
    }
    
    public static void putCount(final long n, final int n2) {
        final int indexOf;
        if ((indexOf = indexOf(n)) >= 0) {
            entryCounts[indexOf] = n2;
            return;
        }
        for (int i = 0; i < keys.length; ++i) {
            if (keys[i] < 0L) {
                keys[i] = n;
                entryCounts[i] = n2;
                return;
            }
        }
    }

    private static final int DEFAULT_CAPACITY = 21;
}
