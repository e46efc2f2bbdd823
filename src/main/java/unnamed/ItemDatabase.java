/*
 * Holds item and group definitions read from a named data store into parallel static arrays, and
 * answers lookups by id. loadGroups and loadItems each read their whole section in a fixed order
 * through DataReader, so the field sequence must match the stored layout exactly. Many values are
 * read and dropped only to move the stream forward. loadItemStrings fills ItemTextTable with text
 * templates, and buildItemText joins those templates with each item's parameter values. Item
 * lookups scan linearly and return "", -1 or null for an unknown id; they expect loadItems to have
 * run, because itemIds is null before that.
 */
package unnamed;

public final class ItemDatabase {
    /**
     * Group ids, parallel to groupData: groupIds[i] owns the short list groupData[i].
     */
    private static byte[] groupIds;
    private static short[][] groupData;
    /**
     * Item ids. Index i in every item array below describes the same item, and findItemIndex maps
     * an id to that index.
     */
    private static short[] itemIds;
    private static byte[] itemTypes;
    private static byte[] itemLevels;
    private static String[] itemNames;
    private static String[] itemDescs;
    private static short[] itemValues;
    /**
     * For each item, the parameter ids that key into ItemTextTable; itemExtras[i][m] holds the int
     * values that belong to itemParams[i][m].
     */
    private static short[][] itemParams;
    private static int[][][] itemExtras;
    private static byte[] itemCounts;
    private static short[] itemIcons;

    public static boolean isEmpty() {
        // Judged by groupData alone, so this is true until loadGroups runs, whatever the state of
        // the item arrays.
        return groupData == null;
    }

    public static void sendUnlockPacket() {
        byte[] data = new byte[1];
        data[0] = 0;
        PacketBatch.addPayload((short) 4422, data);
    }

    public static void loadGroups(String storeName) {
        int count;
        // Group layout: a byte count, then per group a byte id, a byte length and that many
        // shorts. A count that reads as a negative byte makes the array allocation throw.
        groupIds = new byte[count = DataReader.readByte2(storeName)];
        groupData = new short[count][];
        for (int i = 0; i < count; i++) {
            groupIds[i] = DataReader.readByte2(storeName);
            int n;
            groupData[i] = new short[n = DataReader.readByte2(storeName)];
            for (int j = 0; j < n; j++) {
                groupData[i][j] = DataReader.readShort2(storeName);
            }
        }
    }

    /**
     * Linear scan in which the first matching id wins. It returns null both before loading and for
     * an unknown id. The stored array itself is returned, so changes by the caller change the
     * table.
     */
    public static short[] getGroupData(int id) {
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                if (groupIds[i] == id) {
                    return groupData[i];
                }
            }
        }
        return null;
    }

    /**
     * The item count is read as a short, so at most 32767 items. Every read below, kept or not,
     * must stay in place: dropping one shifts all later fields and corrupts the rest of the load.
     */
    public static void loadItems(String storeName) {
        int count;
        itemIds = new short[count = DataReader.readShort2(storeName)];
        itemTypes = new byte[count];
        itemLevels = new byte[count];
        itemNames = new String[count];
        itemDescs = new String[count];
        itemValues = new short[count];
        itemCounts = new byte[count];
        itemParams = new short[count][];
        itemExtras = new int[count][][];
        itemIcons = new short[count];
        for (int i = 0; i < count; i++) {
            itemIds[i] = DataReader.readShort2(storeName);
            itemNames[i] = DataReader.readUTF2(storeName);
            // Stored as a short but kept as a byte, so a type outside -128..127 wraps.
            itemTypes[i] = (byte) DataReader.readShort2(storeName);
            itemDescs[i] = DataReader.readUTF2(storeName);
            // A short and an int that this table does not keep.
            DataReader.readShort2(storeName);
            DataReader.readInt2(storeName);
            itemLevels[i] = DataReader.readByte2(storeName);
            itemValues[i] = DataReader.readShort2(storeName);
            itemCounts[i] = DataReader.readByte2(storeName);
            itemIcons[i] = DataReader.readShort2(storeName);
            // A boolean, an int and a byte, also skipped.
            DataReader.readBoolean2(storeName);
            DataReader.readInt2(storeName);
            DataReader.readByte2(storeName);
            // Both itemParams[i] and itemExtras[i] get this length, so index m lines up in both.
            int numParams = DataReader.readByte2(storeName);
            itemParams[i] = new short[numParams];
            itemExtras[i] = new int[numParams][];
            for (int m = 0; m < numParams; m++) {
                itemParams[i][m] = DataReader.readShort2(storeName);
                // Each parameter carries its own value count. For example, 2 values give
                // itemExtras[i][m] = {a, b}, and buildItemText later picks the text variant with
                // code 2 for them.
                int numValues = DataReader.readByte2(storeName);
                itemExtras[i][m] = new int[numValues];
                for (int n = 0; n < numValues; n++) {
                    itemExtras[i][m][n] = DataReader.readInt2(storeName);
                }
            }
            // Typed entries whose payload size depends on the type: 4, 5, 10, 11, 12 and 13 carry
            // one byte, 6 to 9 carry an int, and any other type carries nothing more. None of them
            // is stored.
            byte numEntriesA = DataReader.readByte2(storeName);
            for (int entry = 0; entry < numEntriesA; entry++) {
                byte type;
                if ((type = DataReader.readByte2(storeName)) == 4) {
                    DataReader.readByte2(storeName);
                } else if (type == 10) {
                    DataReader.readByte2(storeName);
                } else if (type == 5) {
                    DataReader.readByte2(storeName);
                } else if (type == 11) {
                    DataReader.readByte2(storeName);
                } else if (type == 6) {
                    DataReader.readInt2(storeName);
                } else if (type == 7) {
                    DataReader.readInt2(storeName);
                } else if (type == 8) {
                    DataReader.readInt2(storeName);
                } else if (type == 9) {
                    DataReader.readInt2(storeName);
                } else if (type == 12) {
                    DataReader.readByte2(storeName);
                } else if (type == 13) {
                    DataReader.readByte2(storeName);
                }
            }
            // Effect blocks are consumed only to keep the stream aligned.
            byte effectTypes = DataReader.readByte2(storeName);
            // Each block starts with a type byte. Types 0, 1, 2, 3, 14 and 15 then read a byte
            // count of records; any other type reads nothing further.
            for (int idx = 0; idx < effectTypes; idx++) {
                byte effectType;
                if ((effectType = DataReader.readByte2(storeName)) == 0) {
                    byte numEffectA = DataReader.readByte2(storeName);
                    for (int k = 0; k < numEffectA; k++) {
                        DataReader.readShort2(storeName);
                        DataReader.readShort2(storeName);
                    }
                } else if (effectType == 1) {
                    // Types 1 and 3 share one record layout: three shorts, then a byte-counted
                    // list of shorts.
                    byte numEffectB = DataReader.readByte2(storeName);
                    for (int k = 0; k < numEffectB; k++) {
                        DataReader.readShort2(storeName);
                        DataReader.readShort2(storeName);
                        DataReader.readShort2(storeName);
                        byte cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                    }
                } else if (effectType == 2) {
                    byte numEffectC = DataReader.readByte2(storeName);
                    for (int k = 0; k < numEffectC; k++) {
                        DataReader.readShort2(storeName);
                        DataReader.readByte2(storeName);
                        DataReader.readShort2(storeName);
                    }
                } else if (effectType == 3) {
                    byte numEffectD = DataReader.readByte2(storeName);
                    for (int k = 0; k < numEffectD; k++) {
                        DataReader.readShort2(storeName);
                        DataReader.readShort2(storeName);
                        DataReader.readShort2(storeName);
                        byte cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                    }
                } else if (effectType == 14) {
                    // Types 14 and 15 read a string, a byte and three byte-counted short lists per
                    // record; type 15 adds one trailing short.
                    byte numEffectE = DataReader.readByte2(storeName);
                    for (int k = 0; k < numEffectE; k++) {
                        DataReader.readUTF2(storeName);
                        DataReader.readByte2(storeName);
                        byte cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                        cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                        cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                    }
                } else if (effectType == 15) {
                    byte numEffectF = DataReader.readByte2(storeName);
                    for (int k = 0; k < numEffectF; k++) {
                        DataReader.readUTF2(storeName);
                        DataReader.readByte2(storeName);
                        byte cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                        cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                        cnt = DataReader.readByte2(storeName);
                        for (int m = 0; m < cnt; m++) {
                            DataReader.readShort2(storeName);
                        }
                        DataReader.readShort2(storeName);
                    }
                }
            }
            // Tail entries: only type 2 is followed by a short, and every other type is a single
            // byte.
            byte numTailEntries = DataReader.readByte2(storeName);
            for (int idx1 = 0; idx1 < numTailEntries; idx1++) {
                byte tailType;
                if ((tailType = DataReader.readByte2(storeName)) == 2) {
                    DataReader.readShort2(storeName);
                }
            }
            // A count of flag blocks. Flag 0 records are short, byte and int; flag 1 records are
            // short and byte; other flags read nothing more.
            byte entryFlag = DataReader.readByte2(storeName);
            for (int idx2 = 0; idx2 < entryFlag; idx2++) {
                byte flag;
                if ((flag = DataReader.readByte2(storeName)) == 0) {
                    byte numFlagA = DataReader.readByte2(storeName);
                    for (int k = 0; k < numFlagA; k++) {
                        DataReader.readShort2(storeName);
                        DataReader.readByte2(storeName);
                        DataReader.readInt2(storeName);
                    }
                } else if (flag == 1) {
                    byte numFlagB = DataReader.readByte2(storeName);
                    for (int k = 0; k < numFlagB; k++) {
                        DataReader.readShort2(storeName);
                        DataReader.readByte2(storeName);
                    }
                }
            }
        }
    }

    /**
     * Layout: a short row count, then per row a short id and a byte variant count, then per
     * variant a code byte. Codes 0, 1 and 2 are each followed by a UTF string; any other code
     * reads nothing and leaves that text null.
     */
    public static void loadItemStrings(String storeName) {
        try {
            short count;
            ItemTextTable.ids = new short[count = DataReader.readShort2(storeName)];
            ItemTextTable.texts = new String[count][];
            ItemTextTable.codes = new byte[count][];
            for (int i = 0; i < count; i++) {
                ItemTextTable.ids[i] = DataReader.readShort2(storeName);
                int num;
                ItemTextTable.texts[i] = new String[num = DataReader.readByte2(storeName)];
                ItemTextTable.codes[i] = new byte[num];
                for (int j = 0; j < num; j++) {
                    ItemTextTable.codes[i][j] = DataReader.readByte2(storeName);
                    if (ItemTextTable.codes[i][j] == 0) {
                        ItemTextTable.texts[i][j] = DataReader.readUTF2(storeName);
                    } else if (ItemTextTable.codes[i][j] == 1) {
                        ItemTextTable.texts[i][j] = DataReader.readUTF2(storeName);
                    } else if (ItemTextTable.codes[i][j] == 2) {
                        ItemTextTable.texts[i][j] = DataReader.readUTF2(storeName);
                    }
                }
            }

        } catch (Exception ex) {
            // A failure midway is only printed. ItemTextTable keeps arrays sized to the full count
            // but only partly filled, and no error reaches the caller.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the index of the first item with this id, or -1. Stored ids are shorts widened for
     * the compare, so an id above 32767 never matches.
     */
    private static int findItemIndex(int id) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static String getItemName(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemNames[idx];
        }
        return "";
    }

    /**
     * Like the value and icon getters below, this returns -1 when the id is not loaded.
     */
    public static int getItemType(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemTypes[idx];
        }
        return -1;
    }

    public static int getItemLevel(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemLevels[idx];
        }
        return -1;
    }

    public static short getItemValue(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemValues[idx];
        }
        return -1;
    }

    public static String getItemDesc(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemDescs[idx];
        }
        return "";
    }

    /**
     * Concatenates one line per item parameter. Each line is the ItemTextTable variant whose code
     * equals that parameter's value count, with the values placed into '#' marks. For example,
     * values {5, 10} select the variant with code 2. A parameter with no table row adds nothing, a
     * row with no matching code adds an empty line, and an unknown item gives "".
     */
    public static String buildItemText(int id) {
        int idx;
        String txt = "";
        if ((idx = findItemIndex(id)) >= 0) {
            for (int i = 0; i < itemParams[idx].length; i++) {
                int stringIdx;
                if ((stringIdx = ItemTextTable.indexOfId(itemParams[idx][i])) >= 0) {
                    String line = "";
                    int[] extra = itemExtras[idx][i];
                    // The value count used to choose the text variant.
                    int numLines = extra.length;
                    // pick the text variant whose code matches the number of values
                    int tableIdx;
                    if ((tableIdx = ItemTextTable.indexOfId(itemParams[idx][i])) >= 0) {
                        for (int k = 0; k < ItemTextTable.codes[tableIdx].length; k++) {
                            if (ItemTextTable.codes[tableIdx][k] == numLines) {
                                line = ItemTextTable.texts[tableIdx][k];
                                break;
                            }
                        }
                    }
                    if (extra != null) {
                        for (int j = 0; j < extra.length; j++) {
                            // Each pass searches line from its start, so the order of values
                            // decides which mark each one fills. A value is dropped when no '#' is
                            // found.
                            if ((stringIdx = line.indexOf("#")) >= 0) {
                                line = ThreadUtil.replaceAt(line, stringIdx, extra[j] + "");
                            }
                        }
                    }
                    txt = txt + line;
                }
            }
        }
        return txt;
    }

    /**
     * Returns the stored per-parameter value arrays themselves, or null for an unknown id.
     */
    public static int[][] getItemExtras(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemExtras[idx];
        }
        return null;
    }

    public static int getItemIcon(int id) {
        int idx;
        if ((idx = findItemIndex(id)) >= 0) {
            return itemIcons[idx];
        }
        return -1;
    }
}
