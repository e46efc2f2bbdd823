/*
 * Keeps a client-side table of entries keyed by long uid, stored as parallel arrays that share one
 * index per entry. load replaces the list from summary blocks (uid, packed kind and flag, name,
 * level, size) and carries detail fields over for uids it already knew; loadRecord then fills in
 * the details of one known uid. Lookups go through findIndex and fall back to -1, 0, empty text or
 * a fresh pair for unknown uids. setPolling and tickPending throttle list requests sent through
 * ClanDiscipleManager, and consumeChanged lets callers notice a new list once.
 */
package unnamed;

public final class ItemStore {
    /**
     * Number of entries; after load it equals the length of every per-entry array.
     */
    private static int count;
    /**
     * Entry keys scanned by findIndex, so any lookup before the first load or after clearAll fails
     * on a null array.
     */
    private static long[] ids;
    private static byte[] kinds;
    /**
     * Five localized names for getCityName with codes 0 to 4, paired by index with
     * cityResourceIds.
     */
    private static String[] cityNames = {LocaleStrings.localize(251, "di_\u90fd\u57ce", null), LocaleStrings.localize(897, "di_\u5dde\u57ce", null), LocaleStrings.localize(898, "di_\u90e1\u57ce", null), LocaleStrings.localize(900, "di_\u53bf\u57ce", null), LocaleStrings.localize(899, "di_\u5c0f\u57ce", null)};
    /**
     * getColor maps the value at the same code through PathHelper.mapResourceId.
     */
    private static short[] cityResourceIds = new short[]{(short) 60, (short) 56, (short) 63, (short) 67, (short) 68};
    private static byte[] flags;
    private static String[] names;
    private static short[] levels;
    private static short[] sizes;
    private static byte[] groups;
    private static byte[] ranks;
    /**
     * Three localized names; getCategoryName takes codes 1 to 3.
     */
    private static String[] categoryNames = new String[]{LocaleStrings.localize(1783, "di_\u6807\u9898\u4ea7\u7cae", null), LocaleStrings.localize(1782, "di_\u6807\u9898\u4ea7\u94b1", null), LocaleStrings.localize(2205, "di_\u5f81\u5175", null)};
    private static short[] tags;
    private static int[] counts;
    private static int[] maxCounts;
    private static short[] costs;
    private static short[] prices;
    private static String[] descriptions;
    private static byte[] categories;
    private static String[] extras;
    private static int[][] rangePairs;
    private static int[][] rangePairs2;
    /**
     * load does not carry progress over, so it resets to 0 whenever the list is reloaded.
     */
    private static short[] progress;
    private static byte[] states;
    private static int[] durations;
    private static int[] offsets;
    private static int[] speeds;
    /**
     * Absolute end times on the GameStateMachine.getElapsed clock.
     */
    private static long[] timerEnds;
    /**
     * load sets this to -1 for uids with no earlier entry and keeps the old value for known uids.
     */
    private static byte[] colorValues;
    private static boolean changed;
    /**
     * refreshRequested asks tickPending to send a list request; refreshPending stays true from
     * sending until load runs or setPolling sees a 60000 timeout.
     */
    private static boolean refreshRequested;
    private static boolean refreshPending;
    private static long lastRequestTime;

    /**
     * Resets count and drops every array, so load must run again before any lookup.
     */
    public static void clearAll() {
        count = 0;
        ids = null;
        kinds = null;
        flags = null;
        names = null;
        levels = null;
        sizes = null;
        groups = null;
        ranks = null;
        tags = null;
        states = null;
        durations = null;
        offsets = null;
        speeds = null;
        timerEnds = null;
        counts = null;
        maxCounts = null;
        costs = null;
        prices = null;
        descriptions = null;
        categories = null;
        extras = null;
        rangePairs = null;
        rangePairs2 = null;
        progress = null;
        states = null;
        durations = null;
        offsets = null;
        speeds = null;
        timerEnds = null;
        colorValues = null;
    }

    /**
     * Sends at most one list request per flag raised by setPolling and records the send time that
     * the timeout is measured from.
     */
    public static void tickPending() {
        if (refreshRequested) {
            refreshRequested = false;
            refreshPending = true;
            lastRequestTime = GameStateMachine.getElapsed();
            ClanDiscipleManager.sendCityListRequest(-1L, PlayerInfo.getPlayerName(), 0);
        }
    }

    /**
     * Snapshots the old detail values by index first, because the arrays are replaced before new
     * entries are matched to old uids.
     */
    public static void load(String data) {
        long[] oldIds = new long[count];
        byte[] oldStates = new byte[count];
        int[] oldDurations = new int[count];
        int[] oldOffsets = new int[count];
        int[] oldSpeeds = new int[count];
        long[] oldTimerEnds = new long[count];
        byte[] oldColorValues = new byte[count];
        byte[] oldGroups = new byte[count];
        byte[] oldRanks = new byte[count];
        short[] oldTags = new short[count];
        int[] oldCounts = new int[count];
        int[] oldMaxCounts = new int[count];
        short[] oldCosts = new short[count];
        short[] oldPrices = new short[count];
        String[] oldDescriptions = new String[count];
        byte[] oldCategories = new byte[count];
        String[] oldExtras = new String[count];
        int[][] oldRangePairs = new int[count][];
        int[][] oldRangePairs2 = new int[count][];
        for (int i = 0; i < count; i++) {
            oldIds[i] = ids[i];
            oldStates[i] = states[i];
            oldDurations[i] = durations[i];
            oldOffsets[i] = offsets[i];
            oldSpeeds[i] = speeds[i];
            oldTimerEnds[i] = timerEnds[i];
            oldColorValues[i] = colorValues[i];
            oldGroups[i] = groups[i];
            oldRanks[i] = ranks[i];
            oldTags[i] = tags[i];
            oldCounts[i] = counts[i];
            oldMaxCounts[i] = maxCounts[i];
            oldCosts[i] = costs[i];
            oldPrices[i] = prices[i];
            oldDescriptions[i] = descriptions[i];
            oldCategories[i] = categories[i];
            oldExtras[i] = extras[i];
            oldRangePairs[i] = rangePairs[i];
            oldRangePairs2[i] = rangePairs2[i];
        }
        // The new count comes first in the data, followed by one summary block per entry.
        short newCount = DataReader.readShort2(data);
        count = newCount;
        ids = new long[newCount];
        kinds = new byte[newCount];
        flags = new byte[newCount];
        names = new String[newCount];
        levels = new short[newCount];
        sizes = new short[newCount];
        groups = new byte[newCount];
        ranks = new byte[newCount];
        tags = new short[newCount];
        states = new byte[newCount];
        durations = new int[newCount];
        offsets = new int[newCount];
        speeds = new int[newCount];
        timerEnds = new long[newCount];
        counts = new int[newCount];
        maxCounts = new int[newCount];
        costs = new short[newCount];
        prices = new short[newCount];
        descriptions = new String[newCount];
        categories = new byte[newCount];
        extras = new String[newCount];
        rangePairs = new int[newCount][];
        rangePairs2 = new int[newCount][];
        progress = new short[newCount];
        colorValues = new byte[newCount];
        // Every id starts at -1 and is then overwritten below, while colorValues stays -1 for uids
        // with no earlier entry.
        for (int i = 0; i < newCount; i++) {
            ids[i] = -1L;
            colorValues[i] = (byte) -1;
        }
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readLong2(data);
            // low nibble: kind, high nibble: flag
            byte packed = DataReader.readByte2(data);
            kinds[i] = (byte) (packed & 0xF);
            flags[i] = (byte) ((packed >> 4) & 0xF);
            names[i] = DataReader.readUTF2(data);
            levels[i] = DataReader.readShort2(data);
            sizes[i] = DataReader.readShort2(data);
            // carry over the values of an entry that was already known
            int old = 0;
            // Linear search per entry, so a reload costs old count times new count comparisons. An
            // unmatched uid keeps zero or null detail fields, and its null description makes
            // getStatus return 1.
            while (old < oldIds.length) {
                if (oldIds[old] == ids[i]) {
                    states[i] = oldStates[old];
                    durations[i] = oldDurations[old];
                    offsets[i] = oldOffsets[old];
                    speeds[i] = oldSpeeds[old];
                    timerEnds[i] = oldTimerEnds[old];
                    colorValues[i] = oldColorValues[old];
                    groups[i] = oldGroups[old];
                    ranks[i] = oldRanks[old];
                    tags[i] = oldTags[old];
                    counts[i] = oldCounts[old];
                    maxCounts[i] = oldMaxCounts[old];
                    costs[i] = oldCosts[old];
                    prices[i] = oldPrices[old];
                    descriptions[i] = oldDescriptions[old];
                    categories[i] = oldCategories[old];
                    extras[i] = oldExtras[old];
                    rangePairs[i] = oldRangePairs[old];
                    rangePairs2[i] = oldRangePairs2[old];
                    break;
                }
                old++;
            }
        }
        // Clearing refreshPending lets the next setPolling(true) request again without waiting for
        // the timeout.
        changed = true;
        refreshPending = false;
    }

    /**
     * Scans from the end, so with duplicate uids the highest index wins; returns -1 when the uid
     * is absent.
     */
    public static int findIndex(long uid) {
        for (int idx = ids.length - 1; idx >= 0; idx--) {
            if (ids[idx] == uid) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Reads the uid first; for an unknown uid it returns -1 and leaves the rest of the record
     * unread. For a known uid it overwrites the summary and all detail fields in wire order and
     * returns the uid, without raising changed.
     */
    public static long loadRecord(String data) {
        long uid = DataReader.readLong2(data);
        int i = findIndex(uid);
        if (i >= 0) {
            // Here the kind byte is stored whole, unlike the nibble split in load.
            kinds[i] = DataReader.readByte2(data);
            names[i] = DataReader.readUTF2(data);
            // An entry whose name matches the player's gets flag 1; a mismatch leaves the flag as
            // it was.
            if (names[i].equals(PlayerInfo.getPlayerName())) {
                flags[i] = (byte) 1;
            }
            levels[i] = DataReader.readShort2(data);
            sizes[i] = DataReader.readShort2(data);
            groups[i] = DataReader.readByte2(data);
            ranks[i] = DataReader.readByte2(data);
            tags[i] = DataReader.readShort2(data);
            counts[i] = DataReader.readInt2(data);
            maxCounts[i] = DataReader.readInt2(data);
            costs[i] = DataReader.readShort2(data);
            prices[i] = DataReader.readShort2(data);
            descriptions[i] = DataReader.readUTF2(data);
            categories[i] = DataReader.readByte2(data);
            extras[i] = DataReader.readUTF2(data);
            // Each pair takes two consecutive ints in order, because Java evaluates array
            // initializers left to right.
            rangePairs[i] = new int[]{DataReader.readInt2(data), DataReader.readInt2(data)};
            rangePairs2[i] = new int[]{DataReader.readInt2(data), DataReader.readInt2(data)};
            return uid;
        }
        return -1L;
    }

    /**
     * Read-and-clear, so only the first caller after a load sees true.
     */
    public static boolean consumeChanged() {
        boolean wasDirty = changed;
        changed = false;
        return wasDirty;
    }

    /**
     * Passing false does nothing. With true, a pending request older than 60000 elapsed units is
     * abandoned (for example, sent at 5000 and polled at 65000); a new request is then flagged for
     * tickPending unless one is still pending.
     */
    public static void setPolling(boolean enable) {
        if (enable) {
            if (refreshPending && GameStateMachine.getElapsed() - lastRequestTime >= 60000L) {
                refreshPending = false;
            }
            if (!refreshPending) {
                refreshRequested = enable;
            }
        }
    }

    /**
     * Returns 0 when details are loaded (description set), 1 when only the summary is known, and 2
     * when the uid is absent.
     */
    public static int getStatus(long uid) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            return descriptions[idx] != null ? 0 : 1;
        } else {
            return 2;
        }
    }

    /**
     * Like findIndex, scans from the end and skips null names, but returns an index rather than a
     * uid.
     */
    public static int findByName(String name) {
        for (int idx = ids.length - 1; idx >= 0; idx--) {
            if (names[idx] != null && names[idx].equals(name)) {
                return idx;
            }
        }
        return -1;
    }

    public static int size() {
        return count;
    }

    /**
     * Returns the live array, so callers see, and can change, the stored keys.
     */
    public static long[] allIds() {
        return ids;
    }

    /**
     * Two passes: count the qualifying uids, then fill an array of exactly that size; negative
     * uids are skipped.
     */
    public static long[] activeIds() {
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0L) {
                count++;
            }
        }
        long[] result = new long[count];
        int pos = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0L) {
                result[pos++] = ids[i];
            }
        }
        return result;
    }

    /**
     * Flag 1 comes from the high nibble in load or from a name match in loadRecord.
     */
    public static long[] flaggedIds() {
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0L && flags[i] == 1) {
                count++;
            }
        }
        long[] result = new long[count];
        int pos = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0L && flags[i] == 1) {
                result[pos++] = ids[i];
            }
        }
        return result;
    }

    /**
     * Keeps flagged entries whose kind is at most 3, in table order.
     */
    public static long[] filteredIds(int p1, int p2) {
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0L && flags[i] == 1 && kinds[i] <= 3) {
                count++;
            }
        }
        long[] result = new long[count];
        int pos = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] >= 0L && flags[i] == 1 && kinds[i] <= 3) {
                result[pos++] = ids[i];
            }
        }
        return result;
    }

    public static int getKind(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? kinds[idx] : -1;
    }

    /**
     * Code 1 maps to the first name; code 0 or any code above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getCategoryName(int code) {
        return categoryNames[code - 1];
    }

    public static String getCityName(int code) {
        return cityNames[code];
    }

    public static int getColor(int code) {
        return PathHelper.mapResourceId(cityResourceIds[code]);
    }

    public static String getName(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? names[idx] : "";
    }

    public static int getLevel(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? levels[idx] : -1;
    }

    public static int getSize(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? sizes[idx] : -1;
    }

    public static int getGroup(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? groups[idx] : -1;
    }

    /**
     * The narrowing cast keeps the low 8 bits, so 200 is stored as -56 and getGroup returns -56.
     */
    public static void setGroup(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            groups[idx] = (byte) value;
        }
    }

    public static int getRank(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? ranks[idx] : -1;
    }

    public static void setRank(long uid, byte value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            ranks[idx] = value;
        }
    }

    public static int getTag(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? tags[idx] : -1;
    }

    /**
     * The short cast wraps values above 32767; for example, 40000 is stored as -25536.
     */
    public static void setTag(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            tags[idx] = (short) value;
        }
    }

    public static void setState(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            states[idx] = (byte) value;
        }
    }

    public static int getDuration(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? durations[idx] : -1;
    }

    public static void setDuration(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            durations[idx] = value;
        }
    }

    public static void setOffset(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            offsets[idx] = value;
        }
    }

    public static int getSpeed(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? speeds[idx] : -1;
    }

    public static void setSpeed(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            speeds[idx] = value;
        }
    }

    /**
     * Counts down against GameStateMachine.getElapsed and is clamped at 0. The long difference is cast to
     * int, so the end time must be within int range of now.
     */
    public static int getRemainingTime(long uid) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            long remaining = timerEnds[idx] - GameStateMachine.getElapsed();
            if (remaining < 0L) {
                remaining = 0L;
            }
            return (int) remaining;
        }
        return -1;
    }

    /**
     * Stores an absolute end time: duration 30000 at elapsed 1000 gives 31000, and
     * getRemainingTime at elapsed 11000 then returns 20000.
     */
    public static void restartTimer(long uid, int duration) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            timerEnds[idx] = GameStateMachine.getElapsed() + duration;
        }
    }

    /**
     * Returns null for an entry whose details were never loaded, and empty text for an unknown
     * uid.
     */
    public static String getDescription(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? descriptions[idx] : "";
    }

    public static int getCategory(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? categories[idx] : 0;
    }

    public static boolean isFlagged(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? flags[idx] == 1 : false;
    }

    public static String getExtra(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? extras[idx] : "";
    }

    public static void setExtra(long uid, String value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            extras[idx] = value;
        }
    }

    /**
     * Returns the stored array itself, so writes through it change the entry. An entry without
     * loaded details yields null, and an unknown uid yields a fresh {0, 0}.
     */
    public static int[] getRangePair(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? rangePairs[idx] : new int[]{0, 0};
    }

    public static void setRangePair(long uid, int[] value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            rangePairs[idx] = value;
        }
    }

    public static int[] getRangePair2(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? rangePairs2[idx] : new int[]{0, 0};
    }

    public static void setRangePair2(long uid, int[] value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            rangePairs2[idx] = value;
        }
    }

    /**
     * Unlike most getters here, an unknown uid gives 0 rather than -1.
     */
    public static int getProgress(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? progress[idx] : 0;
    }

    public static void setProgress(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            progress[idx] = (short) value;
        }
    }

    public static int getCount(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? counts[idx] : -1;
    }

    public static void setCount(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            counts[idx] = value;
        }
    }

    /**
     * Kind 0 always reports 999999, whatever maxCounts holds.
     */
    public static int getMaxCount(long uid) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            return kinds[idx] == 0 ? 999999 : maxCounts[idx];
        }
        return -1;
    }

    public static int getCost(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? costs[idx] : -1;
    }

    public static void setCost(long uid, short value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            costs[idx] = value;
        }
    }

    public static int getPrice(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? prices[idx] : -1;
    }

    /**
     * Returns -1 both for unknown uids and for entries load added without an earlier record, so
     * callers cannot tell the two cases apart.
     */
    public static int getColorValue(long uid) {
        int idx = findIndex(uid);
        return idx >= 0 ? colorValues[idx] : -1;
    }

    public static void setColor(long uid, int value) {
        int idx = findIndex(uid);
        if (idx >= 0) {
            colorValues[idx] = (byte) value;
        }
    }

}
