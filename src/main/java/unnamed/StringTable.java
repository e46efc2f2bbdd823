/*
 * Holds a table of entries, each with an id, a text and a type byte, filled by load. The getters
 * return the texts of one type in table order and reuse one cached array per type, resizing it
 * when the count changes. The getters and countOfType read the types array, so load must run
 * first.
 */
package unnamed;

public final class StringTable {

    private static String[] type4Items;
    private static String[] type3Items;
    private static String[] type2Items;
    private static String[] texts;
    private static short[] ids;
    private static byte[] types;

    /**
     * Linear scan over all entries; returns 0 for a type that has no entries.
     */
    public static int countOfType(byte type) {
        int result = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                result++;
            }
        }
        return result;
    }

    /**
     * The array is reallocated whenever the number of type-2 entries changes.
     * Each call refills it in table order.
     */
    public static String[] getType2Items() {
        if (type2Items == null || type2Items.length != countOfType((byte) 2)) {
            type2Items = new String[countOfType((byte) 2)];
        }

        int index = 0;
        for (int i = 0; i < types.length; i++) {
            byte type = types[i];
            if (type == 2) {
                type2Items[index] = texts[i];
                index++;
            }
        }
        return type2Items;
    }

    /**
     * Same as getType2Items for type 3; the returned array is shared and is overwritten by the
     * next call.
     */
    public static String[] getType3Items() {
        if (type3Items == null || type3Items.length != countOfType((byte) 3)) {
            type3Items = new String[countOfType((byte) 3)];
        }

        int index = 0;
        for (int i = 0; i < types.length; i++) {
            byte type = types[i];
            if (type == 3) {
                type3Items[index] = texts[i];
                index++;
            }
        }
        return type3Items;
    }

    /**
     * Same refill pattern for type 4, with its own cached array.
     */
    public static String[] getType4Items() {
        if (type4Items == null || type4Items.length != countOfType((byte) 4)) {
            type4Items = new String[countOfType((byte) 4)];
        }

        int index = 0;
        for (int i = 0; i < types.length; i++) {
            byte type = types[i];
            if (type == 4) {
                type4Items[index] = texts[i];
                index++;
            }
        }
        return type4Items;
    }
    private static String[] type1Items;

    /**
     * Same refill pattern for type 1; its cache field is declared just above.
     */
    public static String[] getType1Items() {
        if (type1Items == null || type1Items.length != countOfType((byte) 1)) {
            type1Items = new String[countOfType((byte) 1)];
        }

        int index = 0;
        for (int i = 0; i < types.length; i++) {
            byte type = types[i];
            if (type == 1) {
                type1Items[index] = texts[i];
                index++;
            }
        }
        return type1Items;
    }

    /**
     * Layout is a short count, then for each entry a short id, a UTF string and a byte type.
     * Reloading replaces the tables; the getters resize their cached per-type arrays to match.
     */
    public static void load(String bytes) {
        short totalLength = DataReader.readShort2(bytes);
        ids = new short[totalLength];
        texts = new String[totalLength];
        types = new byte[totalLength];
        // A negative count would already have thrown when the arrays above were allocated, and a
        // count of zero leaves all three arrays empty.
        for (int i = 0; i < totalLength; i++) {
            ids[i] = DataReader.readShort2(bytes);
            texts[i] = DataReader.readUTF2(bytes);
            types[i] = DataReader.readByte2(bytes);
        }

    }
}
