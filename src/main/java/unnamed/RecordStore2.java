/*
 * Keeps up to 21 records in each of two groups as static parallel arrays: row 0 or row 1 of each
 * two-dimensional field, plus one-dimensional arrays that only one group fills. load parses a
 * whole group from a string through DataReader, and readEntry reads one record's fields in a fixed
 * stream order. refresh, loadLinks and loadTags later update a single group-0 record, found by id
 * through indexOf. Time fields become absolute values on the GameStateMachine elapsed clock when
 * parsed, and regenerate and the remaining-time getters compare them with that clock. Accessors
 * that index the arrays directly need an earlier load, because the arrays are allocated there.
 */
package unnamed;

public final class RecordStore2 {
    /**
     * Record id per slot, indexed [group][slot]; load sets every slot to -1 first, so -1 marks an
     * empty slot.
     */
    private static long[][] ids;
    private static String[][] names;
    private static byte[][] levels;
    private static byte[][] labelIds;
    private static short[][] values;
    private static short[][] counts;
    private static byte[][] flags;
    private static int[][] costs;
    private static int[][] durations;
    private static short[][] minLevels;
    private static short[][] maxLevels;
    private static short[][] ranks;
    private static short[][] baseValues;
    private static short[][] bonuses;
    private static short[][] stamina;
    private static short[][] staminaCaps;
    private static short[][] rewards;
    private static short[][] extras;
    private static int[][] scores;
    private static byte[][] tiers;
    private static byte[][] slots;
    private static int[][] multipliers;
    private static short[][] powers;
    private static short[][] defenses;
    private static byte[][] races;
    private static short[][] speeds;
    private static short[][] hitPoints;
    /**
     * Per-slot key that findKeys matches in group 0; load presets it to -1, like ids.
     */
    private static long[][] keys;
    private static long[][] startTimes;
    /**
     * Filled only by loadSlotCounts; getSlotCount reads the first element.
     */
    private static short[] slotCounts;
    /**
     * Absolute end times for group-0 slots, indexed by slot alone; readEntry stores elapsed plus
     * the read offset.
     */
    private static long[] endTimes;
    private static short[] rates;
    private static int[][] hitCounts;
    private static int[][] missCounts;
    private static short[][] resistances;
    private static short[][] weaknesses;
    /**
     * Absolute expiry times: the remaining time read from the stream plus the elapsed clock at
     * parse time.
     */
    private static long[][] expireTimes;
    /**
     * Elapsed-clock value at which regenerate last added stamina for the slot, or the parse time
     * if it has not added any yet.
     */
    private static long[][] lastTicks;
    private static short[][] exps;
    private static short[][] gold;
    private static byte[][] states;
    /**
     * This field and the one-dimensional arrays up to deadlines are indexed by group-1 slot,
     * without a group row.
     */
    private static long[] groupKeys;
    private static String[] titles;
    private static String[] altTitles;
    private static long[] parentKeys;
    private static String[] subtitles;
    private static String[] hints;
    /**
     * Stored as read, without adding the elapsed clock; getRemainingDeadline adds one hour to it.
     */
    private static long[] deadlines;
    /**
     * Group-0 slot arrays from here up to extraNotes are read only for records whose state is 3.
     */
    private static long[] readyTimes;
    private static String[] bodies;
    private static byte[] flagsOne;
    private static String[] notes;
    private static short[][] pairs;
    private static String[] extraNotes;
    /**
     * Linked entry ids per group-0 slot, set by loadLinks and carried across group-0 reloads by
     * matching record ids.
     */
    private static long[][] links;
    /**
     * Short tag lists per group-0 slot, set by loadTags and carried across group-0 reloads like
     * links.
     */
    private static short[][] tags;

    /**
     * Once ids is null, indexOf reports every id as missing and the next load allocates everything
     * again. slotCounts, bodies, flagsOne, notes, pairs and extraNotes keep their arrays, but the
     * id-based getters still return their defaults because the lookup fails.
     */
    public static void clear() {
        RecordStore2.ids = null;
        RecordStore2.names = null;
        RecordStore2.levels = null;
        RecordStore2.labelIds = null;
        RecordStore2.values = null;
        RecordStore2.counts = null;
        RecordStore2.flags = null;
        RecordStore2.costs = null;
        RecordStore2.durations = null;
        RecordStore2.minLevels = null;
        RecordStore2.maxLevels = null;
        RecordStore2.ranks = null;
        RecordStore2.baseValues = null;
        RecordStore2.bonuses = null;
        RecordStore2.stamina = null;
        RecordStore2.staminaCaps = null;
        RecordStore2.rewards = null;
        RecordStore2.extras = null;
        RecordStore2.scores = null;
        RecordStore2.tiers = null;
        RecordStore2.slots = null;
        RecordStore2.multipliers = null;
        RecordStore2.powers = null;
        RecordStore2.defenses = null;
        RecordStore2.races = null;
        RecordStore2.speeds = null;
        RecordStore2.hitPoints = null;
        RecordStore2.keys = null;
        RecordStore2.startTimes = null;
        RecordStore2.hitCounts = null;
        RecordStore2.missCounts = null;
        RecordStore2.resistances = null;
        RecordStore2.weaknesses = null;
        RecordStore2.expireTimes = null;
        RecordStore2.lastTicks = null;
        RecordStore2.states = null;
        RecordStore2.exps = null;
        RecordStore2.gold = null;
        RecordStore2.endTimes = null;
        RecordStore2.rates = null;
        RecordStore2.readyTimes = null;
        RecordStore2.groupKeys = null;
        RecordStore2.titles = null;
        RecordStore2.altTitles = null;
        RecordStore2.parentKeys = null;
        RecordStore2.subtitles = null;
        RecordStore2.hints = null;
        RecordStore2.deadlines = null;
        RecordStore2.links = null;
        RecordStore2.tags = null;
    }

    // Idle entries (state 0) regain 10 stamina per hour up to their cap;
    // entries in state 5 go back to idle once their expiry time has passed.
    public static void regenerate() {
        // states is null before the first load and after clear, so there is nothing to update.
        if (RecordStore2.states == null) {
            return;
        }
        final long now = GameStateMachine.getElapsed();
        // Only group 0 is updated. Empty slots have state 0 and a cap of 0, so the clamp below
        // keeps their stamina at 0.
        for (int i = 0; i < RecordStore2.states[0].length; ++i) {
            if (RecordStore2.states[0][i] == 0) {
                // Needs at least 3,600,000 ms on the elapsed clock since the last tick.
                if (now - RecordStore2.lastTicks[0][i] >= 3600000L) {
                    RecordStore2.stamina[0][i] += 10;
                    // Clamps to the range 0 to cap. The short addition can wrap: 32,760 plus 10
                    // becomes -32,766, which the lower bound turns into 0.
                    RecordStore2.stamina[0][i] = (short)((RecordStore2.stamina[0][i] > RecordStore2.staminaCaps[0][i]) ? RecordStore2.staminaCaps[0][i] : ((RecordStore2.stamina[0][i] < 0) ? 0 : RecordStore2.stamina[0][i]));
                    // Restarting from now drops any surplus time. With a last tick of 0 and now at
                    // 7,300,000, a single call adds 10 once and the next gain waits until
                    // 10,900,000.
                    RecordStore2.lastTicks[0][i] = now;
                }
            }
            else {
                // Stays in state 5 while the expiry is still in the future; an expiry equal to the
                // current time counts as passed.
                if (RecordStore2.states[0][i] != 5 || RecordStore2.expireTimes[0][i] > GameStateMachine.getElapsed()) {
                    continue;
                }
                RecordStore2.states[0][i] = 0;
                RecordStore2.expireTimes[0][i] = 0L;
            }
        }
    }

    /**
     * Replaces all records of one group (0 or 1) with those encoded in data. The format is a count
     * byte, then for each record its id followed by the fields readEntry reads.
     */
    public static void load(final int group, final String data) {
        // First use after startup or clear: allocates two group rows of 21 slots for each field.
        // Every row exists from here on.
        if (RecordStore2.ids == null) {
            RecordStore2.ids = new long[2][21];
            RecordStore2.names = new String[2][21];
            RecordStore2.levels = new byte[2][21];
            RecordStore2.labelIds = new byte[2][21];
            RecordStore2.values = new short[2][21];
            RecordStore2.counts = new short[2][21];
            RecordStore2.flags = new byte[2][21];
            RecordStore2.costs = new int[2][21];
            RecordStore2.durations = new int[2][21];
            RecordStore2.minLevels = new short[2][21];
            RecordStore2.maxLevels = new short[2][21];
            RecordStore2.ranks = new short[2][21];
            RecordStore2.baseValues = new short[2][21];
            RecordStore2.bonuses = new short[2][21];
            RecordStore2.stamina = new short[2][21];
            RecordStore2.staminaCaps = new short[2][21];
            RecordStore2.rewards = new short[2][21];
            RecordStore2.extras = new short[2][21];
            RecordStore2.scores = new int[2][21];
            RecordStore2.tiers = new byte[2][21];
            RecordStore2.slots = new byte[2][21];
            RecordStore2.multipliers = new int[2][21];
            RecordStore2.powers = new short[2][21];
            RecordStore2.defenses = new short[2][21];
            RecordStore2.races = new byte[2][21];
            RecordStore2.speeds = new short[2][21];
            RecordStore2.hitPoints = new short[2][21];
            RecordStore2.keys = new long[2][21];
            RecordStore2.startTimes = new long[2][21];
            RecordStore2.hitCounts = new int[2][21];
            RecordStore2.missCounts = new int[2][21];
            RecordStore2.resistances = new short[2][21];
            RecordStore2.weaknesses = new short[2][21];
            RecordStore2.expireTimes = new long[2][21];
            RecordStore2.lastTicks = new long[2][21];
            RecordStore2.states = new byte[2][21];
            RecordStore2.exps = new short[2][21];
            RecordStore2.gold = new short[2][21];
            RecordStore2.groupKeys = new long[21];
            RecordStore2.titles = new String[21];
            RecordStore2.altTitles = new String[21];
            RecordStore2.parentKeys = new long[21];
            RecordStore2.subtitles = new String[21];
            RecordStore2.hints = new String[21];
            RecordStore2.deadlines = new long[21];
            RecordStore2.links = new long[21][];
            RecordStore2.tags = new short[21][];
        }
        long[] oldIds = null;
        long[][] oldLinks = null;
        short[][] oldTags = null;
        // ids[0] always exists after the allocation above, so every group-0 load takes this
        // snapshot. Group-0 ids and the links and tags arrays are kept so that links and tags can
        // follow their records to new slots.
        if (group == 0 && RecordStore2.ids[group] != null) {
            oldIds = new long[RecordStore2.ids[group].length];
            for (int j = 0; j < RecordStore2.ids[group].length; ++j) {
                oldIds[j] = RecordStore2.ids[group][j];
            }
            oldLinks = RecordStore2.links;
            oldTags = RecordStore2.tags;
        }
        // Fresh rows mean slots not filled by the new data read as 0 or null, not as leftovers
        // from the previous load.
        RecordStore2.ids[group] = new long[21];
        RecordStore2.names[group] = new String[21];
        RecordStore2.levels[group] = new byte[21];
        RecordStore2.labelIds[group] = new byte[21];
        RecordStore2.values[group] = new short[21];
        RecordStore2.counts[group] = new short[21];
        RecordStore2.flags[group] = new byte[21];
        RecordStore2.costs[group] = new int[21];
        RecordStore2.durations[group] = new int[21];
        RecordStore2.minLevels[group] = new short[21];
        RecordStore2.maxLevels[group] = new short[21];
        RecordStore2.ranks[group] = new short[21];
        RecordStore2.baseValues[group] = new short[21];
        RecordStore2.bonuses[group] = new short[21];
        RecordStore2.stamina[group] = new short[21];
        RecordStore2.staminaCaps[group] = new short[21];
        RecordStore2.rewards[group] = new short[21];
        RecordStore2.extras[group] = new short[21];
        RecordStore2.scores[group] = new int[21];
        RecordStore2.tiers[group] = new byte[21];
        RecordStore2.slots[group] = new byte[21];
        RecordStore2.multipliers[group] = new int[21];
        RecordStore2.powers[group] = new short[21];
        RecordStore2.defenses[group] = new short[21];
        RecordStore2.races[group] = new byte[21];
        RecordStore2.speeds[group] = new short[21];
        RecordStore2.hitPoints[group] = new short[21];
        RecordStore2.keys[group] = new long[21];
        RecordStore2.startTimes[group] = new long[21];
        RecordStore2.hitCounts[group] = new int[21];
        RecordStore2.missCounts[group] = new int[21];
        RecordStore2.resistances[group] = new short[21];
        RecordStore2.weaknesses[group] = new short[21];
        RecordStore2.expireTimes[group] = new long[21];
        RecordStore2.lastTicks[group] = new long[21];
        RecordStore2.states[group] = new byte[21];
        RecordStore2.exps[group] = new short[21];
        RecordStore2.gold[group] = new short[21];
        // Resets the one-dimensional arrays that belong to the group being loaded; the other
        // group's arrays are left as they are.
        if (group == 0) {
            RecordStore2.links = new long[21][];
            RecordStore2.endTimes = new long[21];
            RecordStore2.rates = new short[21];
            RecordStore2.readyTimes = new long[21];
            RecordStore2.bodies = new String[21];
            RecordStore2.flagsOne = new byte[21];
            RecordStore2.notes = new String[21];
            RecordStore2.pairs = new short[21][2];
            RecordStore2.extraNotes = new String[21];
        }
        else if (group == 1) {
            RecordStore2.groupKeys = new long[21];
            RecordStore2.titles = new String[21];
            RecordStore2.altTitles = new String[21];
            RecordStore2.parentKeys = new long[21];
            RecordStore2.subtitles = new String[21];
            RecordStore2.hints = new String[21];
            RecordStore2.deadlines = new long[21];
        }
        // Presetting to -1 lets activeKeys skip unused slots and keeps them out of key matches for
        // real keys.
        for (int i = 0; i < 21; ++i) {
            RecordStore2.ids[group][i] = -1L;
            RecordStore2.keys[group][i] = -1L;
        }
        // Each array has 21 slots, so the count must not exceed 21. A count of zero or below reads
        // no records.
        final int count = DataReader.readByte2(data);
        for (int k = 0; k < count; ++k) {
            // The id comes before the body here; refresh and loadLinks read the id themselves
            // before calling into the body.
            RecordStore2.ids[group][k] = DataReader.readLong2(data);
            readEntry(group, data, k);
        }
        // Moves links and tags by record id. For example, id 77 held in slot 4 before and loaded
        // into slot 1 now gets the old links[4] and tags[4] in slot 1. Ids that are no longer
        // present lose theirs.
        if (oldIds != null) {
            RecordStore2.links = new long[21][];
            RecordStore2.tags = new short[21][];
            for (int idx = 0; idx < RecordStore2.ids[group].length; ++idx) {
                for (int oldIdx = 0; oldIdx < oldIds.length; ++oldIdx) {
                    if (RecordStore2.ids[group][idx] == oldIds[oldIdx]) {
                        RecordStore2.links[idx] = oldLinks[oldIdx];
                        RecordStore2.tags[idx] = oldTags[oldIdx];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads a count byte and then that many shorts. A count of zero gives an empty array, and
     * getSlotCount then fails on element 0.
     */
    public static void loadSlotCounts(final String s) {
        RecordStore2.slotCounts = new short[DataReader.readByte2(s)];
        for (int i = 0; i < RecordStore2.slotCounts.length; ++i) {
            RecordStore2.slotCounts[i] = DataReader.readShort2(s);
        }
    }

    /**
     * Rewrites one group-0 record in place, whatever group is passed. If the id is not loaded,
     * only the id is consumed and the rest of data is not read. Links and tags are not touched.
     */
    public static void refresh(final int group, final String data) {
        int index;
        if ((index = indexOf(0, DataReader.readLong2(data))) >= 0) {
            readEntry(0, data, index);
        }
    }

    /**
     * Field order must match the stream exactly: every call advances the shared position in s, so
     * one missing or extra read shifts all later fields.
     */
    private static void readEntry(final int group, final String s, final int index) {
        // Read once so that every relative time in this record is turned into an absolute time
        // against the same base.
        final long elapsed = GameStateMachine.getElapsed();
        RecordStore2.names[group][index] = DataReader.readUTF2(s);
        RecordStore2.levels[group][index] = DataReader.readByte2(s);
        RecordStore2.labelIds[group][index] = DataReader.readByte2(s);
        RecordStore2.values[group][index] = DataReader.readShort2(s);
        RecordStore2.counts[group][index] = DataReader.readShort2(s);
        RecordStore2.flags[group][index] = DataReader.readByte2(s);
        RecordStore2.costs[group][index] = DataReader.readInt2(s);
        RecordStore2.durations[group][index] = DataReader.readInt2(s);
        RecordStore2.minLevels[group][index] = DataReader.readShort2(s);
        RecordStore2.maxLevels[group][index] = DataReader.readShort2(s);
        RecordStore2.ranks[group][index] = DataReader.readShort2(s);
        RecordStore2.baseValues[group][index] = DataReader.readShort2(s);
        RecordStore2.bonuses[group][index] = DataReader.readShort2(s);
        RecordStore2.stamina[group][index] = DataReader.readShort2(s);
        RecordStore2.staminaCaps[group][index] = DataReader.readShort2(s);
        RecordStore2.rewards[group][index] = DataReader.readShort2(s);
        RecordStore2.extras[group][index] = DataReader.readShort2(s);
        RecordStore2.scores[group][index] = DataReader.readInt2(s);
        RecordStore2.tiers[group][index] = DataReader.readByte2(s);
        RecordStore2.slots[group][index] = DataReader.readByte2(s);
        RecordStore2.powers[group][index] = DataReader.readShort2(s);
        RecordStore2.defenses[group][index] = DataReader.readShort2(s);
        RecordStore2.races[group][index] = DataReader.readByte2(s);
        RecordStore2.speeds[group][index] = DataReader.readShort2(s);
        RecordStore2.hitPoints[group][index] = DataReader.readShort2(s);
        RecordStore2.keys[group][index] = DataReader.readLong2(s);
        RecordStore2.startTimes[group][index] = DataReader.readLong2(s);
        RecordStore2.hitCounts[group][index] = DataReader.readInt2(s);
        RecordStore2.missCounts[group][index] = DataReader.readInt2(s);
        RecordStore2.resistances[group][index] = DataReader.readShort2(s);
        RecordStore2.weaknesses[group][index] = DataReader.readShort2(s);
        final long remaining = DataReader.readLong2(s);
        // For example, 5,000 ms remaining parsed at elapsed 120,000 gives an expiry of 125,000.
        RecordStore2.expireTimes[group][index] = remaining + elapsed;
        // Restarts the hourly stamina timer from the moment of parsing.
        RecordStore2.lastTicks[group][index] = elapsed;
        RecordStore2.states[group][index] = DataReader.readByte2(s);
        RecordStore2.exps[group][index] = DataReader.readShort2(s);
        RecordStore2.gold[group][index] = DataReader.readShort2(s);
        // Group-1 records end with their own fields and return before the group-0 tail.
        // multipliers, endTimes and rates are therefore never read for group 1.
        if (group == 1) {
            RecordStore2.groupKeys[index] = DataReader.readLong2(s);
            RecordStore2.titles[index] = DataReader.readUTF2(s);
            RecordStore2.altTitles[index] = DataReader.readUTF2(s);
            RecordStore2.parentKeys[index] = DataReader.readLong2(s);
            RecordStore2.subtitles[index] = DataReader.readUTF2(s);
            RecordStore2.hints[index] = DataReader.readUTF2(s);
            RecordStore2.deadlines[index] = DataReader.readLong2(s);
            return;
        }
        RecordStore2.multipliers[group][index] = DataReader.readInt2(s);
        // The offset is read as an int and made absolute, the same way as the expiry above.
        RecordStore2.endTimes[index] = elapsed + DataReader.readInt2(s);
        RecordStore2.rates[index] = DataReader.readShort2(s);
        // The extra block exists in the stream only for state 3. When refresh reads a record in
        // another state, these slots keep their earlier values.
        if (RecordStore2.states[group][index] == 3) {
            RecordStore2.readyTimes[index] = elapsed + DataReader.readInt2(s);
            RecordStore2.bodies[index] = DataReader.readUTF2(s);
            RecordStore2.flagsOne[index] = DataReader.readByte2(s);
            RecordStore2.notes[index] = DataReader.readUTF2(s);
            RecordStore2.pairs[index][0] = DataReader.readShort2(s);
            RecordStore2.pairs[index][1] = DataReader.readShort2(s);
            RecordStore2.extraNotes[index] = DataReader.readUTF2(s);
        }
    }

    /**
     * Replaces the linked entries of one group-0 record. The old links are removed from
     * GameDataStore one by one, or by the record id if none were stored. Then the new id list is
     * read, and the rest of s is handed to GameDataStore.loadEntries. An unknown id consumes only
     * the id.
     */
    public static void loadLinks(final String s) {
        final long id;
        final int index = indexOf(0, id = DataReader.readLong2(s));
        if (index >= 0) {
            if (RecordStore2.links[index] != null) {
                for (int i = 0; i < RecordStore2.links[index].length; ++i) {
                    GameDataStore.removeEntry(RecordStore2.links[index][i]);
                }
            }
            else {
                GameDataStore.removeEntriesByKey(id);
            }
            final byte count;
            // A count byte followed by that many long ids; a zero count stores an empty array
            // instead of null, so the next call removes by entry and not by key.
            RecordStore2.links[index] = new long[count = DataReader.readByte2(s)];
            for (int j = 0; j < count; ++j) {
                RecordStore2.links[index][j] = DataReader.readLong2(s);
            }
            GameDataStore.loadEntries(s, id);
        }
    }

    /**
     * Reads an id, then a count byte and that many shorts, into the record's tag list. Unknown ids
     * leave the rest unread.
     */
    public static void loadTags(final String s) {
        int index;
        if ((index = indexOf(0, DataReader.readLong2(s))) >= 0) {
            RecordStore2.tags[index] = new short[DataReader.readByte2(s)];
            for (int i = 0; i < RecordStore2.tags[index].length; ++i) {
                RecordStore2.tags[index][i] = DataReader.readShort2(s);
            }
        }
    }

    /**
     * Rebuilds the StringTable2 code and text tables, which getLabel and getText look up. Each
     * entry is a short code, a text, a byte-counted short list, a byte, another byte-counted short
     * list and a final byte.
     */
    public static void loadTitles(final String s) {
        final short count;
        StringTable2.codes = new byte[count = DataReader.readShort2(s)];
        StringTable2.texts = new String[count];
        for (int i = 0; i < count; ++i) {
            // Narrowed to a byte, so codes above 127 wrap: 200 is stored as -56.
            StringTable2.codes[i] = (byte)DataReader.readShort2(s);
            StringTable2.texts[i] = DataReader.readUTF2(s);
            // remaining per-entry fields are read and discarded
            for (int skipCount = DataReader.readByte2(s), j = 0; j < skipCount; ++j) {
                DataReader.readShort2(s);
            }
            DataReader.readByte2(s);
            for (int skipCount2 = DataReader.readByte2(s), k = 0; k < skipCount2; ++k) {
                DataReader.readShort2(s);
            }
            DataReader.readByte2(s);
        }
    }

    /**
     * Returns the ids of every slot whose key matches, in slot order. The first loop counts the
     * matches and the second fills an array of exactly that size. No match gives an empty array.
     */
    public static long[] findKeys(final long key, final int group) {
        long[] array = null;
        int count = 0;
        if (group == 0) {
            // Group 0 matches keys. A key of -1 also matches every empty slot and returns their -1
            // ids.
            for (int i = 0; i < RecordStore2.keys[group].length; ++i) {
                if (key == RecordStore2.keys[group][i]) {
                    ++count;
                }
            }
            array = new long[count];
            int pos = 0;
            for (int j = 0; j < RecordStore2.keys[group].length; ++j) {
                if (key == RecordStore2.keys[group][j]) {
                    array[pos++] = RecordStore2.ids[group][j];
                }
            }
        }
        else {
            // Any group other than 0 matches the group-1 parentKeys array but returns ids from the
            // row of the group passed. Unused parentKeys slots are 0, so a key of 0 matches them.
            for (int k = 0; k < RecordStore2.parentKeys.length; ++k) {
                if (key == RecordStore2.parentKeys[k]) {
                    ++count;
                }
            }
            array = new long[count];
            int pos = 0;
            for (int l = 0; l < RecordStore2.parentKeys.length; ++l) {
                if (key == RecordStore2.parentKeys[l]) {
                    array[pos++] = RecordStore2.ids[group][l];
                }
            }
        }
        return array;
    }

    /**
     * Returns -1 when nothing is loaded; callers treat any negative result as not found.
     */
    public static int indexOf(final int group, final long id) {
        if (RecordStore2.ids == null) {
            return -1;
        }
        return MathUtil.indexOf(id, RecordStore2.ids[group]);
    }

    /**
     * Same two-pass count-then-fill method as findKeys, keeping only non-negative ids, so slots
     * still at -1 are skipped.
     */
    public static long[] activeKeys(final int group) {
        int count = 0;
        for (int i = 0; i < RecordStore2.ids[group].length; ++i) {
            if (RecordStore2.ids[group][i] >= 0L) {
                ++count;
            }
        }
        final long[] array = new long[count];
        int pos = 0;
        for (int j = 0; j < RecordStore2.ids[group].length; ++j) {
            if (RecordStore2.ids[group][j] >= 0L) {
                array[pos++] = RecordStore2.ids[group][j];
            }
        }
        return array;
    }

    public static String getName(final int group, final int index) {
        return RecordStore2.names[group][index];
    }

    public static int getLevel(final int group, final int index) {
        return RecordStore2.levels[group][index];
    }

    /**
     * Writes row 0 whatever group is passed; the setRank, setStamina, setStaminaCap, setScore,
     * setTier, setSlot, setMultiplier, setExpireTime and setState methods below do the same.
     */
    public static void setName(final int group, final int index, final String s) {
        RecordStore2.names[0][index] = s;
    }

    public static int getLabelId(final int group, final int index) {
        return RecordStore2.labelIds[group][index];
    }

    public static short getValue(final int group, final int index) {
        // A stored 0 is reported as the constant 2126; any other value is returned unchanged.
        return (RecordStore2.values[group][index] == 0) ? 2126 : RecordStore2.values[group][index];
    }

    public static String getLabel(final int group, final int index) {
        return StringTable2.lookup(RecordStore2.labelIds[group][index]);
    }

    public static String getText(final int code) {
        return StringTable2.lookup(code);
    }

    public static int getCount(final int group, final int index) {
        return RecordStore2.counts[group][index];
    }

    public static int getFlag(final int group, final int index) {
        return RecordStore2.flags[group][index];
    }

    public static int getCost(final int group, final int index) {
        return RecordStore2.costs[group][index];
    }

    public static int getDuration(final int group, final int index) {
        return RecordStore2.durations[group][index];
    }

    public static int getMinLevel(final int group, final int index) {
        return RecordStore2.minLevels[group][index];
    }

    public static int getMaxLevel(final int group, final int index) {
        return RecordStore2.maxLevels[group][index];
    }

    public static int getRank(final int group, final int index) {
        return RecordStore2.ranks[group][index];
    }

    public static void setRank(final int group, final int index, final int value) {
        RecordStore2.ranks[0][index] = (short)value;
    }

    public static int getBaseValue(final int group, final int index) {
        return RecordStore2.baseValues[group][index];
    }

    public static int getBonus(final int group, final int index) {
        return RecordStore2.bonuses[group][index];
    }

    /**
     * Only group-0 records are checked, and an unknown id gives false.
     */
    public static boolean isReady(final long id) {
        int index;
        if ((index = indexOf(0, id)) >= 0) {
            // The required stamina is 1 plus the count for the record's startTimes value divided
            // by 100, using integer division. A count of 250 needs 3 stamina, and a count of 99
            // needs 1.
            if (RecordStore2.stamina[0][index] >= 1L + KeyValueTable.getCountByKey(RecordStore2.startTimes[0][index]) / 100L) {
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    public static int getStamina(final int group, final int index) {
        return RecordStore2.stamina[group][index];
    }

    public static void setStamina(final int group, final int index, final int value) {
        RecordStore2.stamina[0][index] = (short)value;
    }

    public static int getStaminaCap(final int group, final int index) {
        return RecordStore2.staminaCaps[group][index];
    }

    public static void setStaminaCap(final int group, final int index, final int value) {
        RecordStore2.staminaCaps[0][index] = (short)value;
    }

    public static int getScore(final int group, final int index) {
        return RecordStore2.scores[group][index];
    }

    public static void setScore(final int group, final int index, final int value) {
        RecordStore2.scores[0][index] = value;
    }

    public static int getTier(final int group, final int index) {
        return RecordStore2.tiers[group][index];
    }

    public static void setTier(final int group, final int index, final int value) {
        RecordStore2.tiers[0][index] = (byte)value;
    }

    public static int getSlot(final int group, final int index) {
        return RecordStore2.slots[group][index];
    }

    public static void setSlot(final int group, final int index, final int value) {
        RecordStore2.slots[0][index] = (byte)value;
    }

    /**
     * Scales the stored value by factor using int arithmetic. Group-1 rows are never read from the
     * stream and stay 0.
     */
    public static int getMultiplier(final int group, final int index, final int factor) {
        return RecordStore2.multipliers[group][index] * factor;
    }

    public static void setMultiplier(final int group, final int index, final int value) {
        RecordStore2.multipliers[0][index] = value;
    }

    public static int getPower(final int group, final int index) {
        return RecordStore2.powers[group][index];
    }

    public static int getDefense(final int group, final int index) {
        return RecordStore2.defenses[group][index];
    }

    public static int getSpeed(final int group, final int index) {
        return RecordStore2.speeds[group][index];
    }

    /**
     * Always reads row 0.
     */
    public static long getKey(final int group, final int index) {
        return RecordStore2.keys[0][index];
    }

    public static long getStartTime(final int group, final int index) {
        return RecordStore2.startTimes[group][index];
    }

    /**
     * Reads row 0 whatever group is passed. Returns the time left until the absolute expiry,
     * floored at 0: an expiry of 125,000 at elapsed 130,000 gives 0.
     */
    public static long getRemainingExpiry(final int group, final int index) {
        long remaining;
        if ((remaining = RecordStore2.expireTimes[0][index] - GameStateMachine.getElapsed()) < 0L) {
            remaining = 0L;
        }
        return remaining;
    }

    public static void setExpireTime(final int group, final int index, final long value) {
        RecordStore2.expireTimes[0][index] = value;
    }

    public static long getExp(final int group, final int index) {
        return RecordStore2.exps[group][index];
    }

    public static long getGold(final int group, final int index) {
        return RecordStore2.gold[group][index];
    }

    public static int getState(final int group, final int index) {
        return RecordStore2.states[group][index];
    }

    public static void setState(final int group, final int index, final int value) {
        RecordStore2.states[0][index] = (byte)value;
    }

    /**
     * index is a group-0 slot. The result is floored at 0 and narrowed to int.
     */
    public static int getRemainingCooldown(final int index) {
        long remaining;
        if ((remaining = RecordStore2.endTimes[index] - GameStateMachine.getElapsed()) < 0L) {
            remaining = 0L;
        }
        return (int)remaining;
    }

    public static int getRate(final int index) {
        return RecordStore2.rates[index];
    }

    /**
     * Returns the first value read by loadSlotCounts.
     */
    public static int getSlotCount() {
        return RecordStore2.slotCounts[0];
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in the store. null means
     * the id is unknown or no links were loaded for it.
     */
    public static long[] getLinks(final long id) {
        int index;
        if ((index = indexOf(0, id)) >= 0) {
            return RecordStore2.links[index];
        }
        return null;
    }

    public static short[] getTags(final long id) {
        int index;
        if ((index = indexOf(0, id)) >= 0) {
            return RecordStore2.tags[index];
        }
        return null;
    }

    public static String getTitle(final int index) {
        return RecordStore2.titles[index];
    }

    public static String getHint(final int index) {
        return RecordStore2.hints[index];
    }

    /**
     * Allows one hour past the stored deadline. A deadline of 1,000,000 at elapsed 2,000,000
     * leaves 1,000,000 + 3,600,000 - 2,000,000 = 2,600,000 ms.
     */
    public static int getRemainingDeadline(final int index) {
        long remaining;
        if ((remaining = RecordStore2.deadlines[index] + 3600000L - GameStateMachine.getElapsed()) < 0L) {
            remaining = 0L;
        }
        return (int)remaining;
    }

    /**
     * readyTimes exists only after a group-0 load and is filled only for state-3 records; other
     * slots hold 0, so they report 0.
     */
    public static int getRemainingReady(final int index) {
        long remaining;
        if ((remaining = RecordStore2.readyTimes[index] - GameStateMachine.getElapsed()) < 0L) {
            remaining = 0L;
        }
        return (int)remaining;
    }

    /**
     * bodies is allocated only by a group-0 load. An empty string covers both no load and an
     * unknown id; a known record that was not in state 3 returns null.
     */
    public static String getBody(final long id) {
        int index;
        if (RecordStore2.bodies != null && (index = indexOf(0, id)) >= 0) {
            return RecordStore2.bodies[index];
        }
        return "";
    }

    /**
     * Returns the stored two-element array itself. A new {0, 0} array is returned when the record
     * is missing.
     */
    public static short[] getPairs(final long id) {
        int index;
        if (RecordStore2.pairs != null && (index = indexOf(0, id)) >= 0) {
            return RecordStore2.pairs[index];
        }
        return new short[] { 0, 0 };
    }

    /**
     * Falls back to localized text 2043 with its fallback literal when the note array is absent or
     * the id is unknown.
     */
    public static String getNote(final long id) {
        int index;
        if (RecordStore2.notes != null && (index = indexOf(0, id)) >= 0) {
            return RecordStore2.notes[index];
        }
        return LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
    }

    /**
     * Same lookup and fallback as getNote, applied to extraNotes.
     */
    public static String getExtraNote(final long id) {
        int index;
        if (RecordStore2.extraNotes != null && (index = indexOf(0, id)) >= 0) {
            return RecordStore2.extraNotes[index];
        }
        return LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
    }
}
