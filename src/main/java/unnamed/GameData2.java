/*
 * Holds three families of parallel arrays decoded from one record stream: type 1 entries (ids with
 * sub-id lists, labels, packed kind and level, deadlines), type 2 city entries and type 3 item
 * entries, each paired with a name and group table slot. load reads the sections in stream order,
 * then calls loadStates and loadItemStates to attach state bytes by id, and finally raises
 * readyFlag, which takeReadyFlag reports once. Accessors index the arrays by position, and many do
 * no null or bounds check, so they must follow load. Deadlines are stored as absolute
 * GameStateMachine.getElapsed values, cleared by expireTimers and read back as clamped remaining
 * time.
 */
package unnamed;

public final class GameData2 {
    /**
     * Labels returned by getTextKey, each resolved once when the class initializes; if
     * LocaleStrings is not ready then, localize falls back to CopyerList.loadSentences.
     */
    private static String[] textKeys = {
            LocaleStrings.localize(2214, "di_派遣", null),
            LocaleStrings.localize(632, "di_掠夺", null),
            LocaleStrings.localize(2196, "di_驻守", null),
            LocaleStrings.localize(633, "di_阻击", null),
            LocaleStrings.localize(2088, "di_攻占", null),
            LocaleStrings.localize(2181, "di_消灭", null),
            LocaleStrings.localize(167, "di_按钮返回", null),
            LocaleStrings.localize(2215, "di_侦查", null),
            LocaleStrings.localize(2216, "di_闯关", null),
            LocaleStrings.localize(2217, "di_抢城", null),
            LocaleStrings.localize(2218, "di_城主竞选", null),
            LocaleStrings.localize(2219, "di_出征副本", null)
    };
    /**
     * Filled first in load, one (byte widened to short, short) pair per row, and handed out as is
     * by getPairTable.
     */
    private static short[][] pairTable;
    /**
     * Indexed by section type minus one (0 to 2); load allocates a fresh three-slot array each
     * time, so a section absent from the stream leaves its slot null.
     */
    private static short[][][] groupTable;
    private static String[][] nameTable;
    /**
     * idList and the arrays after it through extraValues are parallel: position j in each
     * describes the same type 1 entry.
     */
    private static long[] idList;
    private static long[][] subIds;
    private static byte[][] subTypes;
    private static short[][] fieldPairs;
    private static byte[] kinds;
    private static long[] keyList;
    private static byte[] typeList;
    private static String[] labels;
    /**
     * Absolute deadline in elapsed time; 0 marks one already cleared by expireTimers.
     */
    private static long[] expireTimes;
    private static long[] extraValues;
    private static byte[] levels;
    /**
     * Per type 1 entry state from loadStates, aligned with idList; getCityStatus gives values 1
     * and 2 precedence over the deadline.
     */
    private static byte[] stateFlags;
    /**
     * cityIds through cityExtra are parallel arrays for type 2 entries.
     */
    private static long[] cityIds;
    private static String[] cityNames;
    private static byte[] cityKinds;
    private static String[] cityLabels;
    private static long[] cityValues;
    private static long[] cityExpire;
    private static long[] cityExtra;
    /**
     * itemIds through itemTimes are parallel arrays for type 3 entries; itemStates is aligned with
     * them by loadItemStates.
     */
    private static long[] itemIds;
    private static long[][] itemSubIds;
    private static byte[] itemTypes;
    private static long[] itemValues;
    private static String[] itemNames;
    private static short[][] itemPairs;
    /**
     * Holds the elapsed time at which the item's duration began, not a deadline.
     */
    private static long[] itemTimes;
    private static byte[] itemStates;
    /**
     * Raised at the end of load and consumed by takeReadyFlag.
     */
    private static boolean readyFlag;
    /**
     * Indexed by the codes 0 to 4 that getCityStatus returns.
     */
    private static String[] statusLabels = {
            LocaleStrings.localize(2220, "di_行军中", null),
            LocaleStrings.localize(2191, "di_战斗中", null),
            LocaleStrings.localize(2221, "di_返回途中", null),
            LocaleStrings.localize(2222, "di_等待中", null),
            LocaleStrings.localize(2223, "di_已返回", null)
    };

    /**
     * Drops the per-entry arrays, so accessors without a null check throw until load runs again;
     * groupTable, nameTable, cityValues and readyFlag are left unchanged. Because cityIds becomes
     * null, the next city section is treated as a first load and may set the track again.
     */
    public static void clearAll() {
        pairTable = null;
        idList = null;
        subIds = null;
        subTypes = null;
        fieldPairs = null;
        kinds = null;
        keyList = null;
        typeList = null;
        levels = null;
        labels = null;
        expireTimes = null;
        extraValues = null;
        stateFlags = null;
        cityIds = null;
        cityNames = null;
        cityKinds = null;
        cityLabels = null;
        cityExpire = null;
        cityExtra = null;
        itemIds = null;
        itemSubIds = null;
        itemTypes = null;
        itemValues = null;
        itemNames = null;
        itemPairs = null;
        itemTimes = null;
        itemStates = null;
    }

    /**
     * Clears at most one due deadline in expireTimes and at most one in cityExpire per call;
     * zeroing marks it handled so later calls skip it. Example: expireTimes {0, 500, 400} at
     * elapsed 600 zeroes index 1 on this call and index 2 on the next.
     */
    public static void expireTimers() {
        long currentTime = GameStateMachine.getElapsed();
        int i;

        if (expireTimes != null) {
            for (i = 0; i < expireTimes.length; i++) {
                if (expireTimes[i] != 0 && currentTime >= expireTimes[i]) {
                    expireTimes[i] = 0L;
                    break;
                }
            }
        }

        if (cityExpire != null) {
            for (i = 0; i < cityExpire.length; i++) {
                if (cityExpire[i] != 0 && currentTime >= cityExpire[i]) {
                    cityExpire[i] = 0L;
                    return;
                }
            }
        }
    }

    /**
     * Returns true once per completed load and resets, so a poller reacts to each load only once.
     */
    public static boolean takeReadyFlag() {
        boolean flag = readyFlag;
        readyFlag = false;
        return flag;
    }

    /**
     * Reads in exact stream order: the pair table, a section count, then per section a type byte
     * choosing one of three layouts, and finally the state lists and the RecordStore2 and
     * KeyValueTable data. Every read advances the same stream, so adding or dropping a field in
     * any layout shifts all later reads. A type other than 1 to 3 consumes no body, so its bytes
     * would be read as the next type.
     */
    public static void load(String recordId) {
        int i;
        int j;

        int count = DataReader.readShort2(recordId);
        pairTable = new short[count][2];
        for (i = 0; i < count; i++) {
            pairTable[i][0] = (short) DataReader.readByte2(recordId);
            pairTable[i][1] = DataReader.readShort2(recordId);
        }

        count = DataReader.readByte2(recordId);
        // Both tables are replaced on every load, discarding slots filled by earlier loads.
        groupTable = new short[3][][];
        nameTable = new String[3][];

        for (i = 0; i < count; i++) {
            int type = DataReader.readByte2(recordId);

            // The table slot is fixed at 0 and does not follow i.
            if (type == 1) {
                // Group block: size entries, each a name, then a short count k followed by k
                // shorts.
                short size = DataReader.readShort2(recordId);
                groupTable[0] = new short[size][];
                nameTable[0] = new String[size];

                for (j = 0; j < size; j++) {
                    nameTable[0][j] = DataReader.readUTF2(recordId);
                    short k = DataReader.readShort2(recordId);
                    groupTable[0][j] = new short[k];

                    for (int ii = 0; ii < k; ii++) {
                        groupTable[0][j][ii] = DataReader.readShort2(recordId);
                    }
                }

                // Entry block: size entries, each an id, a byte count k of (long sub-id, byte
                // type) pairs, key, type byte, label, two shorts, a packed kind/level byte, an int
                // duration and a long extra value.
                size = DataReader.readShort2(recordId);
                idList = new long[size];
                subIds = new long[size][];
                subTypes = new byte[size][];
                fieldPairs = new short[size][2];
                kinds = new byte[size];
                keyList = new long[size];
                typeList = new byte[size];
                levels = new byte[size];
                labels = new String[size];
                expireTimes = new long[size];
                extraValues = new long[size];

                for (j = 0; j < size; j++) {
                    idList[j] = DataReader.readLong2(recordId);
                    byte k = DataReader.readByte2(recordId);
                    subIds[j] = new long[k];
                    subTypes[j] = new byte[k];

                    for (int ii = 0; ii < k; ii++) {
                        subIds[j][ii] = DataReader.readLong2(recordId);
                        subTypes[j][ii] = DataReader.readByte2(recordId);
                    }

                    keyList[j] = DataReader.readLong2(recordId);
                    typeList[j] = DataReader.readByte2(recordId);
                    labels[j] = DataReader.readUTF2(recordId);
                    fieldPairs[j][0] = DataReader.readShort2(recordId);
                    fieldPairs[j][1] = DataReader.readShort2(recordId);
                    // high nibble holds the kind, low nibble the level
                    k = DataReader.readByte2(recordId);
                    // A byte such as 0xA3 widens to a negative int, so the & 15 after >>> keeps
                    // only four bits: kind 10, level 3.
                    kinds[j] = (byte) (k >>> 4 & 15);
                    levels[j] = (byte) (k & 15);
                    // The stream gives a remaining duration; adding the current elapsed time makes
                    // it an absolute deadline, e.g. elapsed 10000 and 3000 read stores 13000, so
                    // getRemaining returns 3000 now and 0 from 13000 on.
                    expireTimes[j] = GameStateMachine.getElapsed() + DataReader.readInt2(recordId);
                    extraValues[j] = DataReader.readLong2(recordId);
                }
            } else if (type == 2) {
                short size = DataReader.readShort2(recordId);
                groupTable[1] = new short[size][];
                nameTable[1] = new String[size];

                for (j = 0; j < size; j++) {
                    nameTable[1][j] = DataReader.readUTF2(recordId);
                    short k = DataReader.readShort2(recordId);
                    groupTable[1][j] = new short[k];

                    for (int ii = 0; ii < k; ii++) {
                        groupTable[1][j][ii] = DataReader.readShort2(recordId);
                    }
                }

                size = DataReader.readShort2(recordId);
                // The previous count is captured before the arrays are replaced; oldCount -1 means
                // no city list existed yet.
                long[] oldIds = null;
                int oldCount = -1;
                if (cityIds != null) {
                    oldIds = new long[oldCount = cityIds.length];
                    for (int ii = 0; ii < oldIds.length; ii++) {
                        oldIds[ii] = cityIds[ii];
                    }
                }
                cityIds = new long[size];
                cityNames = new String[size];
                cityKinds = new byte[size];
                cityLabels = new String[size];
                cityValues = new long[size];
                cityExpire = new long[size];
                cityExtra = new long[size];

                for (j = 0; j < size; j++) {
                    cityIds[j] = DataReader.readLong2(recordId);
                    cityNames[j] = DataReader.readUTF2(recordId);
                    cityKinds[j] = DataReader.readByte2(recordId);
                    cityLabels[j] = DataReader.readUTF2(recordId);
                    cityValues[j] = DataReader.readLong2(recordId);
                    cityExpire[j] = GameStateMachine.getElapsed() + DataReader.readInt2(recordId);
                    cityExtra[j] = DataReader.readLong2(recordId);
                }

                // The social info request fires only when a previous list existed,
                // GameData.getKeys(2) is non-null and the city count differs; a first load or an
                // equal count never triggers it.
                boolean changed = false;
                long[] newIds = GameData.getKeys(2);
                if (newIds != null) {
                    if (oldCount != -1 && oldCount != cityIds.length) {
                        changed = true;
                    }
                }

                if (changed) {
                    ClanDiscipleManager.requestSocialInfo(2);
                }

                // Runs only for the first non-empty city list and only on the j2me platform.
                if (oldIds == null && cityIds != null && cityIds.length > 0 && AppConfig.getOs().equals("j2me")) {
                    MusicPlayer.setTrack(1, 1, "choose.mav", 1);
                }
            } else if (type == 3) {
                short size = DataReader.readShort2(recordId);
                groupTable[2] = new short[size][];
                nameTable[2] = new String[size];

                for (j = 0; j < size; j++) {
                    nameTable[2][j] = DataReader.readUTF2(recordId);
                    short k = DataReader.readShort2(recordId);
                    groupTable[2][j] = new short[k];

                    for (int ii = 0; ii < k; ii++) {
                        groupTable[2][j][ii] = DataReader.readShort2(recordId);
                    }
                }

                // Item entries: id, a byte count of long sub-ids, value, type byte, name, two
                // shorts and a long elapsed amount; itemStates is sized later by loadItemStates,
                // not here.
                size = DataReader.readShort2(recordId);
                itemIds = new long[size];
                itemSubIds = new long[size][];
                itemPairs = new short[size][2];
                itemTypes = new byte[size];
                itemValues = new long[size];
                itemNames = new String[size];
                itemTimes = new long[size];

                for (j = 0; j < size; j++) {
                    itemIds[j] = DataReader.readLong2(recordId);
                    byte k = DataReader.readByte2(recordId);
                    itemSubIds[j] = new long[k];

                    for (int ii = 0; ii < k; ii++) {
                        itemSubIds[j][ii] = DataReader.readLong2(recordId);
                    }

                    itemValues[j] = DataReader.readLong2(recordId);
                    itemTypes[j] = DataReader.readByte2(recordId);
                    itemNames[j] = DataReader.readUTF2(recordId);
                    itemPairs[j][0] = DataReader.readShort2(recordId);
                    itemPairs[j][1] = DataReader.readShort2(recordId);
                    // Subtracting the amount read gives the elapsed time at which it started, e.g.
                    // elapsed 10000 and 4000 read stores 6000.
                    itemTimes[j] = GameStateMachine.getElapsed() - DataReader.readLong2(recordId);
                }
            }
        }

        // These must follow the section loop, since both match ids against the arrays just read
        // and loadStates sizes its array from idList.
        loadStates(recordId);
        loadItemStates(recordId);
        RecordStore2.load(0, recordId);
        RecordStore2.load(1, recordId);
        KeyValueTable.load(recordId);
        readyFlag = true;
    }

    /**
     * Allocates a zeroed state per type 1 entry, then reads count (long id, byte state) pairs; ids
     * absent from idList are still read so the stream stays aligned, and for a repeated id the
     * last state wins. With no type 1 entries the array is empty and every pair is skipped.
     */
    public static void loadStates(String recordId) {
        int capacity = idList == null ? 0 : idList.length;
        stateFlags = new byte[capacity];
        short count = DataReader.readShort2(recordId);

        for (int i = 0; i < count; i++) {
            long cityId = DataReader.readLong2(recordId);
            int state = DataReader.readByte2(recordId);
            int cityIndex = indexOfId(cityId);
            if (cityIndex >= 0) {
                stateFlags[cityIndex] = (byte) state;
            }
        }
    }

    /**
     * Unlike loadStates, itemStates is reallocated only when itemIds exists and otherwise keeps
     * its previous contents; pairs with an unknown id are consumed and ignored.
     */
    public static void loadItemStates(String recordId) {
        if (itemIds != null) {
            itemStates = new byte[itemIds.length];
        }

        short count = DataReader.readShort2(recordId);

        for (int i = 0; i < count; i++) {
            long itemId = DataReader.readLong2(recordId);
            int state = DataReader.readByte2(recordId);
            int idx = indexOfItem(itemId);
            if (idx >= 0) {
                itemStates[idx] = (byte) state;
            }
        }
    }

    public static short[][] getPairTable() {
        return pairTable;
    }

    /**
     * type is 1-based (1 to 3 map to slots 0 to 2) and a value outside that range throws, while a
     * missing table or an index out of range gives an empty string.
     */
    public static String getName(int type, int index) {
        type--;
        return nameTable != null && nameTable[type] != null && index >= 0 && index < nameTable[type].length
                ? nameTable[type][index]
                : "";
    }

    /**
     * Same indexing as getName; a fresh empty array stands in for a missing table or index.
     */
    public static short[] getPairValues(int type, int index) {
        type--;
        return groupTable != null && groupTable[type] != null && index >= 0 && index < groupTable[type].length
                ? groupTable[type][index]
                : new short[0];
    }

    /**
     * null both before any load and when that type's section was absent.
     */
    public static short[][] getGroups(int type) {
        type--;
        return groupTable != null && groupTable[type] != null ? groupTable[type] : null;
    }

    /**
     * Maps a type 1 entry to a statusLabels index: state 2 gives 1 and state 1 gives 3 regardless
     * of time; otherwise kind 6 gives 4 once its deadline passed and 2 before it, and any other
     * kind gives 1 or 0. Example: state 0, kind 6, deadline 500 ahead gives 2. A deadline zeroed
     * by expireTimers counts as passed.
     */
    public static int getCityStatus(int index) {
        long remaining = expireTimes[index] - GameStateMachine.getElapsed();
        if (stateFlags != null && index < stateFlags.length && stateFlags[index] == 2) {
            return 1;
        } else if (stateFlags != null && index < stateFlags.length && stateFlags[index] == 1) {
            return 3;
        } else if (remaining <= 0L) {
            return kinds[index] == 6 ? 4 : 1;
        } else {
            return kinds[index] == 6 ? 2 : 0;
        }
    }

    /**
     * status must be 0 to 4, the range getCityStatus returns.
     */
    public static String getStatusLabel(int status) {
        return statusLabels[status];
    }

    /**
     * Linear scan returning the first match, or -1 when absent or nothing is loaded.
     */
    public static int indexOfId(long id) {
        if (idList != null) {
            for (int i = 0; i < idList.length; i++) {
                if (idList[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the type 1 entry whose sub-id list contains id; fieldPairs has one row per entry, so
     * its length bounds the loop the same as subIds would. The first matching entry wins.
     */
    public static int indexOfSub(long id) {
        for (int i = 0; i < fieldPairs.length; i++) {
            for (int j = 0; j < subIds[i].length; j++) {
                if (subIds[i][j] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static long[] getIds() {
        return idList;
    }

    public static long[] getSubIds(int index) {
        return subIds[index];
    }

    /**
     * Number of sub-ids (the generals of a march) of the type 1 record at index.
     */
    public static int getGroupCount(int index) {
        return subIds[index].length;
    }

    /**
     * Returns the type stored beside subId in that entry, or -1 when the entry does not list it.
     */
    public static int getSubType(int index, long subId) {
        for (int i = 0; i < subIds[index].length; i++) {
            if (subIds[index][i] == subId) {
                return subTypes[index][i];
            }
        }
        return -1;
    }

    public static int getKind(int index) {
        return kinds[index];
    }

    /**
     * Returns the kind of the first entry whose type is 1 and whose key equals id, or -1; the
     * guard installs an empty array so the loop runs zero times before any load.
     */
    public static int indexOfKeyType(int index, long id) {
        if (typeList == null) {
            typeList = new byte[0];
        }

        // only entries of type 1 are matched
        int idx = -1;
        for (int i = 0; i < typeList.length; i++) {
            if (typeList[i] == 1 && keyList[i] == id) {
                idx = i;
                break;
            }
        }

        return idx >= 0 ? kinds[idx] : -1;
    }

    /**
     * An out-of-range index gives an empty string instead of throwing.
     */
    public static String getTextKey(int index) {
        return index >= 0 && index < textKeys.length ? textKeys[index] : "";
    }

    public static int getLevel(int index) {
        return levels[index];
    }

    /**
     * Returns the type of the first type 1 entry that lists id among its sub-ids, or -1.
     */
    public static int getTypeById(long id) {
        for (int i = 0; i < typeList.length; i++) {
            for (int j = 0; j < subIds[i].length; j++) {
                if (subIds[i][j] == id) {
                    return typeList[i];
                }
            }
        }
        return -1;
    }

    public static String getLabel(int index) {
        return labels[index];
    }

    /**
     * Label of the first entry listing id among its sub-ids, or an empty string.
     */
    public static String getLabelById(long id) {
        for (int i = 0; i < labels.length; i++) {
            for (int j = 0; j < subIds[i].length; j++) {
                if (subIds[i][j] == id) {
                    return labels[i];
                }
            }
        }
        return "";
    }

    /**
     * Time left until the deadline, clamped at 0 so passed or cleared deadlines never report
     * negative.
     */
    public static long getRemaining(int index) {
        long ms = expireTimes[index] - GameStateMachine.getElapsed();
        if (ms < 0L) {
            ms = 0L;
        }
        return ms;
    }

    public static long getExtraValue(int index) {
        return extraValues[index];
    }

    /**
     * Throws before any city section is loaded, unlike getCityId and hasCities, which check for
     * null.
     */
    public static int indexOfCity(long id) {
        for (int i = 0; i < cityIds.length; i++) {
            if (cityIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static long getCityId(int index) {
        if (cityIds == null) {
            return -1L;
        } else {
            return index >= 0 && index < cityIds.length ? cityIds[index] : -1L;
        }
    }

    public static String getCityName(int index) {
        return cityNames[index];
    }

    public static byte getCityKind(int index) {
        return cityKinds[index];
    }

    /**
     * Kind 1 gets the string with the same id as textKeys[1], every other kind the one of
     * textKeys[4]; both are looked up again on each call.
     */
    public static String getCityKindName(int index) {
        return cityKinds[index] == 1
                ? LocaleStrings.localize(632, "di_掠夺", null)
                : LocaleStrings.localize(2088, "di_攻占", null);
    }

    public static String getCityLabel(int index) {
        return cityLabels[index];
    }

    public static long getCityValue(int index) {
        return cityValues[index];
    }

    /**
     * Clamped at 0 the same way as getRemaining, on cityExpire.
     */
    public static long getCityRemaining(int index) {
        long ms = cityExpire[index] - GameStateMachine.getElapsed();
        if (ms < 0L) {
            ms = 0L;
        }
        return ms;
    }

    public static boolean hasCities() {
        return cityIds != null && cityIds.length > 0;
    }

    public static int indexOfItem(long id) {
        if (itemIds == null) {
            return -1;
        }

        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds the item entry listing id among its sub-ids, first match wins; throws before any item
     * section is loaded.
     */
    public static int indexOfItemSub(long id) {
        for (int i = 0; i < itemSubIds.length; i++) {
            for (int j = 0; j < itemSubIds[i].length; j++) {
                if (itemSubIds[i][j] == id) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static long[] getItemSubIds(int index) {
        return itemSubIds[index];
    }

    /**
     * Range-checked, but still throws when itemIds is null.
     */
    public static long getItemId(int index) {
        return index >= 0 && index < itemIds.length ? itemIds[index] : -1L;
    }

    public static byte getItemType(int index) {
        return itemTypes[index];
    }

    public static String getItemName(int index) {
        return itemNames[index];
    }

    /**
     * Name of the first item entry listing id among its sub-ids, or an empty string.
     */
    public static String getItemNameById(long id) {
        for (int i = 0; i < itemNames.length; i++) {
            for (int j = 0; j < itemSubIds[i].length; j++) {
                if (itemSubIds[i][j] == id) {
                    return itemNames[i];
                }
            }
        }

        return "";
    }

    /**
     * A start time, not a duration: time passed is the current elapsed time minus this value.
     */
    public static long getItemTime(int index) {
        return itemTimes[index];
    }

    /**
     * Throws until loadItemStates has run after an item section.
     */
    public static int getItemState(int index) {
        return itemStates[index];
    }
}
