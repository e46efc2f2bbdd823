/*
 * Static lookup over parallel arrays: indexOfKey scans keys for the first match, and getValue and
 * getExtra read values and extras at that position, returning 0 and -1 respectively for an unknown
 * key; keys must be set before any lookup.
 */
package unnamed;

final class IdTable {
    static short[] keys;
    static boolean[] flags;
    static byte[] kindsList;
    static short[] values;
    static String[] names;
    static short[] extras;
    static String[] labels;
    static short[] counts;

    static int indexOfKey(int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return i;
            }
        }

        return -1;
    }

    public static int getValue(int key) {
        int index;
        return (index = indexOfKey(key)) >= 0 ? values[index] : 0;
    }

    public static int getExtra(int key) {
        int index;
        return (index = indexOfKey(key)) >= 0 ? extras[index] : -1;
    }
}
