/*
 * Holds a table of records in parallel static arrays, one slot per record, and answers per-id
 * queries from them. load must run first. It sizes every array from a stored count and fills them
 * in the order the records are laid out, skipping fields it does not keep. Each getter finds the
 * record's position with MathUtil.indexOf over ids, treats a negative result as absent, and reads
 * the same position from one array. getIdsByType and calcCount combine several arrays, and
 * calcCount also reads PlayerInfo values.
 */
package unnamed;

public final class DataTable {

    /**
     * Every read goes to DataReader with the same string argument, so the calls must stay in this
     * order for fields to line up; adding or dropping a read shifts every later field. Any
     * exception stops the load where it happened and is only printed, leaving later slots at their
     * defaults.
     */
    public static void load(String string) {
        try {
            short short1;
            // The count read first sets the length of every array, so a position means the same
            // record in all of them.
            ids = new byte[short1 = DataReader.readShort2(string)];
            names = new String[short1];
            descriptions = new String[short1];
            speedValues = new short[short1];
            defenseValues = new short[short1];
            attackValues = new short[short1];
            intervals = new byte[short1];
            hitRates = new short[short1];
            ranges = new short[short1];
            costs = new short[short1];
            values = new short[short1];
            prices = new int[short1];
            levels = new byte[short1];
            rarities = new byte[short1];
            limits = new byte[short1];
            flags = new byte[short1];
            groups = new byte[short1];
            groupTypes = new byte[short1];
            kinds = new byte[short1];
            extraD = new byte[short1];
            extraA = new short[short1];
            extraB = new short[short1];
            extraC = new short[short1];
            for (int i = 0; i < short1; i++) {
                // Ids are read as shorts but kept as bytes, so only the low 8 bits survive, and
                // lookups compare against these truncated values.
                ids[i] = (byte) DataReader.readShort2(string);
                // Reads whose result is dropped keep the stream aligned with the record layout.
                DataReader.readShort2(string);
                names[i] = DataReader.readUTF2(string);
                extraD[i] = DataReader.readByte2(string);
                DataReader.readByte2(string);
                DataReader.readShort2(string);
                speedValues[i] = DataReader.readShort2(string);
                defenseValues[i] = DataReader.readShort2(string);
                attackValues[i] = DataReader.readShort2(string);
                hitRates[i] = DataReader.readShort2(string);
                // Stores 60 divided by the stored byte, truncated: a stored 4 gives 15 and a
                // stored 7 gives 8. A stored 0 throws ArithmeticException, which ends the load
                // through the catch below.
                intervals[i] = (byte) (60 / DataReader.readByte2(string));
                ranges[i] = DataReader.readShort2(string);
                costs[i] = DataReader.readShort2(string);
                prices[i] = DataReader.readInt2(string);
                values[i] = DataReader.readShort2(string);
                descriptions[i] = DataReader.readUTF2(string);
                DataReader.readByte2(string);
                levels[i] = (byte) DataReader.readShort2(string);
                rarities[i] = DataReader.readByte2(string);
                limits[i] = (byte) DataReader.readShort2(string);
                flags[i] = DataReader.readByte2(string);
                groups[i] = (byte) DataReader.readShort2(string);
                groupTypes[i] = DataReader.readByte2(string);
                kinds[i] = (byte) DataReader.readShort2(string);
                extraA[i] = DataReader.readShort2(string);
                extraB[i] = DataReader.readShort2(string);
                extraC[i] = DataReader.readShort2(string);
                // skip the nested entries that follow each record
                byte byte0 = DataReader.readByte2(string);
                // Each nested entry is a short followed by a byte count of further shorts, all
                // read and dropped.
                for (int j = 0; j < byte0; j++) {
                    DataReader.readShort2(string);
                    byte byte1 = DataReader.readByte2(string);
                    for (int k = 0; k < byte1; k++) {
                        DataReader.readShort2(string);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static byte[] getIds() {
        return ids;
    }

    /**
     * Returns the ids of records whose levels value equals typeFlag, in ascending order of
     * rarities. The first pass counts matches. Each later pass picks the unused match with the
     * smallest rarities value, and the strict test keeps the earlier position on ties. Example:
     * levels {2,1,2}, rarities {5,0,3} and typeFlag 2 give a count of 2, then position 2 (rarity
     * 3), then position 0, so the result is {ids[2], ids[0]}. No match gives an empty array.
     */
    public static byte[] getIdsByType(int typeFlag) {
        byte[] result = null;
        int count = 0;
        for (int i = 0; i < levels.length; i++) {
            if (typeFlag == levels[i]) {
                count++;
            }
        }
        result = new byte[count];
        boolean[] used = new boolean[levels.length];
        for (int k = 0; k < count; k++) {
            int pick = -1;
            for (int i = 0; i < levels.length; i++) {
                if (typeFlag == levels[i] && !used[i]) {
                    if (pick < 0 || rarities[pick] > rarities[i]) {
                        pick = i;
                    }
                }
            }
            result[k] = ids[pick];
            used[pick] = true;
        }
        return result;
    }

    public static String getName(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return names[idx];
        }
        return null;
    }

    /**
     * The extraA, extraB and extraC getters pass the stored short through PathHelper.mapResourceId
     * and return -1 for an unknown id.
     */
    public static int getAttack(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return PathHelper.mapResourceId(extraA[idx]);
        }
        return -1;
    }

    public static int getDefense(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return PathHelper.mapResourceId(extraB[idx]);
        }
        return -1;
    }

    public static int getHealth(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return PathHelper.mapResourceId(extraC[idx]);
        }
        return -1;
    }

    public static String getDescription(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return descriptions[idx];
        }
        return null;
    }

    /**
     * From here to getGroup, each getter reads one array at the id's position. An unknown id gives
     * 0, except in getMinRarity, getMaxRarity and getGroup, which give -1.
     */
    public static int getSpeed(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return speedValues[idx];
        }
        return 0;
    }

    public static int getRange(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            // This reads defenseValues, not ranges. Getter names and array names differ here:
            // getPriceTier reads ranges and getLevel reads costs, so check the array before
            // relying on a name.
            return defenseValues[idx];
        }
        return 0;
    }

    public static int getDelay(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return attackValues[idx];
        }
        return 0;
    }

    public static int getWeight(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return intervals[idx];
        }
        return 0;
    }

    public static int getScore(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return hitRates[idx];
        }
        return 0;
    }

    public static int getPriceTier(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return ranges[idx];
        }
        return 0;
    }

    public static int getLevel(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return costs[idx];
        }
        return 0;
    }

    public static int getLimit(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return values[idx];
        }
        return 0;
    }

    public static int getBaseValue(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return prices[idx];
        }
        return 0;
    }

    public static int getMinRarity(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return levels[idx];
        }
        return -1;
    }

    public static int getMaxRarity(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return rarities[idx];
        }
        return -1;
    }

    public static int getGroup(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return extraD[idx];
        }
        return -1;
    }

    /**
     * The soldier's class, 1 to 5, which picks its plain battle icon.
     */
    public static int category(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return groupTypes[idx];
        }
        // An unknown id falls back to 1 here, not to 0 or -1.
        return 1;
    }

    /**
     * The frame of the attack animation at which the blow lands.
     */
    public static int attackFrame(int id) {
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0) {
            return kinds[idx];
        }
        return 0;
    }

    /**
     * Ignores the loaded arrays. It picks one of two fixed 16-entry tables by
     * CopyerList.getMode(), where mode 1 selects the all-3 table. It indexes the table by the id's
     * position in ids, not by the id itself, so an unknown id or a position of 16 or more returns
     * 0.
     */
    public static int getCategory(int id) {
        byte[] result = null;
        if (CopyerList.getMode() == 1) {
            result = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
        } else {
            result = new byte[]{5, 4, 2, 5, 7, 2, 5, 6, 4, 5, 3, 3, 5, 6, 3, 4};
        }
        int idx = MathUtil.indexOf(id, ids);
        if (idx >= 0 && idx < result.length) {
            return result[idx];
        }
        return 0;
    }

    /**
     * Returns the smallest of three limits. The first is gold over getPriceTier and the second is
     * bonus points over getLevel; both costs are doubled when useFlag is nonzero. The third is
     * getTickC minus getTickB over getLimit. Example: gold 100, tier 10 and useFlag 1 give 5;
     * bonus 30 and level 5 give 3; a tick difference of 8 with limit 2 gives 4; the result is 3. A
     * negative minimum becomes 0.
     */
    public static int calcCount(int id, int useFlag) {
        int n = 0;
        n = (int) (PlayerInfo.getGold() / (getPriceTier(id) * (useFlag == 0 ? 1 : 2)));
        int m = (int) (PlayerInfo.getBonusPoints() / (getLevel(id) * (useFlag == 0 ? 1 : 2)));
        n = n < m ? n : m;
        m = (int) ((PlayerInfo.getTickC() - PlayerInfo.getTickB()) / getLimit(id));
        n = m < n ? m : n;
        if (n < 0) {
            n = 0;
        }
        return n;
    }

    /**
     * Position p of each array below describes the record whose id is ids[p]; all stay null until
     * load runs.
     */
    private static byte[] ids;
    private static byte[] rarities;
    private static byte[] levels;
    private static byte[] limits;
    private static byte[] intervals;
    private static byte[] flags;
    private static byte[] groups;
    private static byte[] groupTypes;
    private static byte[] kinds;
    private static byte[] extraD;
    private static short[] speedValues;
    private static short[] defenseValues;
    private static short[] attackValues;
    private static short[] ranges;
    private static short[] costs;
    private static short[] values;
    private static short[] hitRates;
    private static short[] extraA;
    private static short[] extraB;
    private static short[] extraC;
    private static int[] prices;
    private static String[] names;
    private static String[] descriptions;

}
