/*
 * Holds two tables read from a record stream: a resource kind table from loadRewards, looked up by
 * key code, and a record list from loadRecords with per-record fields and two nested sub lists.
 * Key code lookups go through indexOfKey, so getReward, getRewardName, getRewardLabel, getIconId
 * and getName need loadRewards first, while record accessors index the loadRecords arrays by
 * position without checks. getName joins the two tables by using a record's kind as a key code.
 */
package unnamed;

public final class RecordTable {
    /**
     * ids through rewards are parallel: position i in each describes record i.
     */
    static long[] ids;
    static byte[] levels;
    static short[][] pairs;
    static byte[] kinds;
    static int[] costs;
    static int[] times;
    /**
     * One long array per record, sized by the first sub count in the record.
     */
    static long[][] subIds;
    /**
     * subValues through subPairs are parallel per record, sized by the second sub count.
     */
    static long[][] subValues;
    static String[][] subNames;
    static byte[][] subKinds;
    static byte[][] subStates;
    static byte[][] subFlags;
    static int[][] subCounts;
    private static short[][] subPairs;
    private static short[] rewards;
    /**
     * keyCodes through rewardIcons are parallel, one position per kind.
     */
    private static byte[] keyCodes;
    private static short[] rewardValues;
    private static String[] rewardNames;
    private static String[] rewardLabels;
    private static short[] rewardIcons;

    /**
     * Only the name, the icon (the short after the name), the label and one short of each entry
     * are kept. Every other field, and each nested sub-entry, is read and discarded to keep the
     * stream aligned, so the read sequence must still match the layout.
     */
    public static void loadRewards(String recordId) {
        int count = DataReader.readShort2(recordId);
        keyCodes = new byte[count];
        rewardValues = new short[count];
        rewardNames = new String[count];
        rewardLabels = new String[count];
        rewardIcons = new short[count];

        for (int i = 0; i < count; i++) {
            // Read as a short and narrowed to a byte, so only the low 8 bits take part in
            // indexOfKey; e.g. 300 is stored as 44.
            keyCodes[i] = (byte) DataReader.readShort2(recordId);
            rewardNames[i] = DataReader.readUTF2(recordId);
            rewardIcons[i] = DataReader.readShort2(recordId);
            DataReader.readShort2(recordId);
            rewardLabels[i] = DataReader.readUTF2(recordId);
            DataReader.readShort2(recordId);
            rewardValues[i] = DataReader.readShort2(recordId);
            byte subCount = DataReader.readByte2(recordId);

            for (int j = 0; j < subCount; j++) {
                DataReader.readByte2(recordId);
                DataReader.readInt2(recordId);
                DataReader.readInt2(recordId);
                DataReader.readShort2(recordId);
                DataReader.readShort2(recordId);
                DataReader.readByte2(recordId);
                DataReader.readShort2(recordId);
                DataReader.readShort2(recordId);
                DataReader.readInt2(recordId);
            }
        }
    }

    /**
     * Per record: id, level byte, two shorts, kind byte, two ints, a short, then a byte count of
     * long sub-ids, then a byte count of sub entries each holding a long, a string, three bytes,
     * an int and a short. The record count is a single byte, and every array is replaced on each
     * call.
     */
    public static void loadRecords(String recordId) {
        int count = DataReader.readByte2(recordId);
        ids = new long[count];
        levels = new byte[count];
        pairs = new short[count][2];
        kinds = new byte[count];
        costs = new int[count];
        times = new int[count];
        subIds = new long[count][];
        subValues = new long[count][];
        subNames = new String[count][];
        subKinds = new byte[count][];
        subStates = new byte[count][];
        subFlags = new byte[count][];
        subCounts = new int[count][];
        subPairs = new short[count][];
        rewards = new short[count];

        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readLong2(recordId);
            levels[i] = DataReader.readByte2(recordId);
            pairs[i][0] = DataReader.readShort2(recordId);
            pairs[i][1] = DataReader.readShort2(recordId);
            kinds[i] = DataReader.readByte2(recordId);
            costs[i] = DataReader.readInt2(recordId);
            times[i] = DataReader.readInt2(recordId);
            // This short is what getLevelById returns for the record's id.
            rewards[i] = DataReader.readShort2(recordId);
            byte subCount = DataReader.readByte2(recordId);
            subIds[i] = new long[subCount];

            for (int j = 0; j < subCount; j++) {
                subIds[i][j] = DataReader.readLong2(recordId);
            }

            subCount = DataReader.readByte2(recordId);
            subValues[i] = new long[subCount];
            subNames[i] = new String[subCount];
            subKinds[i] = new byte[subCount];
            subStates[i] = new byte[subCount];
            subFlags[i] = new byte[subCount];
            subCounts[i] = new int[subCount];
            subPairs[i] = new short[subCount];

            for (int j = 0; j < subCount; j++) {
                subValues[i][j] = DataReader.readLong2(recordId);
                subNames[i][j] = DataReader.readUTF2(recordId);
                subKinds[i][j] = DataReader.readByte2(recordId);
                subStates[i][j] = DataReader.readByte2(recordId);
                subFlags[i][j] = DataReader.readByte2(recordId);
                subCounts[i][j] = DataReader.readInt2(recordId);
                subPairs[i][j] = DataReader.readShort2(recordId);
            }
        }
    }

    public static long[] getIds() {
        return ids;
    }

    /**
     * -1 both for an unknown id and before loadRecords.
     */
    public static int indexOfId(long id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Uses the record's level as a position into rewardNames and appends the two shorts, e.g.
     * level 2 with pair (10,20) gives rewardNames[2] + "(10,20)"; a level at or past the table
     * length gives an empty string.
     */
    public static String describe(int index) {
        return levels[index] < rewardNames.length
                ? rewardNames[levels[index]] + "(" + pairs[index][0] + "," + pairs[index][1] + ")"
                : "";
    }

    public static int getLevel(int index) {
        return levels[index];
    }

    public static int getKind(int index) {
        return kinds[index];
    }

    public static short[] getPair(int index) {
        return pairs[index];
    }

    public static int getCost(int index) {
        return costs[index];
    }

    public static int getTime(int index) {
        return times[index];
    }

    public static long[] getSubIds(int index) {
        return subIds[index];
    }

    public static long[] getSubValues(int index) {
        return subValues[index];
    }

    public static String[] getSubNames(int index) {
        return subNames[index];
    }

    public static byte[] getSubKinds(int index) {
        return subKinds[index];
    }

    public static byte[] getSubStates(int index) {
        return subStates[index];
    }

    public static byte[] getSubFlags(int index) {
        return subFlags[index];
    }

    public static short[] getSubPairs(int index) {
        return subPairs[index];
    }

    public static int[] getSubCounts(int index) {
        return subCounts[index];
    }

    /**
     * Linear scan, first match wins; keyCodes holds bytes, so a keyCode outside the byte range
     * never matches.
     */
    private static int indexOfKey(int keyCode) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                return i;
            }
        }

        return -1;
    }

    /**
     * An unknown key falls back to the first entry's value rather than a sentinel; with an empty
     * kind table that fallback throws.
     */
    public static int getReward(int keyCode) {
        int index;
        return (index = indexOfKey(keyCode)) >= 0 ? rewardValues[index] : rewardValues[0];
    }

    /**
     * An empty string for an unknown key.
     */
    public static String getRewardName(int keyCode) {
        int index;
        return (index = indexOfKey(keyCode)) >= 0 ? rewardNames[index] : "";
    }

    /**
     * The icon of a resource kind, from the kind table that loadRewards reads; -1 for an unknown
     * kind.
     */
    public static int getIconId(int keyCode) {
        int index;
        return (index = indexOfKey(keyCode)) >= 0 ? PathHelper.mapResourceId(rewardIcons[index]) : -1;
    }

    /**
     * The name of the record's resource kind, as the resource list shows it after the level.
     */
    public static String getName(int index) {
        return getRewardName(kinds[index]);
    }

    public static String getRewardLabel(int keyCode) {
        int index;
        return (index = indexOfKey(keyCode)) >= 0 ? rewardLabels[index] : "";
    }

    /**
     * -1 when id is not among the records.
     */
    public static int getLevelById(long id) {
        int index;
        return (index = indexOfId(id)) >= 0 ? rewards[index] : -1;
    }
}
