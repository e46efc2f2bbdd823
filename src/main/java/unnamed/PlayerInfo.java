/*
 * Holds one player's state in static fields that are filled from DataReader input keys and read
 * through static accessors. loadState reads a full record in fixed order, loadExtraState and
 * loadPartialState overwrite subsets, and loadAllState chains loadState with other classes'
 * loaders on the same key, so the stream layout must match read for read. updateTimers credits
 * gold and bonusPoints from per-hour rates using GameStateMachine.getElapsed timestamps. reset
 * restarts the accrual timers, restores cap and clears many other classes' tables and caches, but
 * leaves gold, the name and the other fields here as they are.
 */
package unnamed;

public final class PlayerInfo {
    private static long sessionId;
    private static String playerName;
    private static byte level;
    private static long gold;
    private static long bonusPoints;
    /**
     * Holds -1 until a loaded or set value replaces it; reset puts -1 back.
     */
    private static long cap = -1L;
    private static short rank;
    private static long timer;
    private static long lastTimer;
    private static long score;
    private static int count;
    /**
     * Units per hour credited by updateTimers: rateA to gold, rateB to bonusPoints.
     */
    private static int rateA;
    private static int rateB;
    private static long pool;
    private static long tickA;
    private static long tickB;
    private static long tickC;
    private static int slotA;
    private static int slotB;
    private static int slotC;
    private static byte flag;
    private static short index;
    private static int mode;
    private static long deadline;
    /**
     * Elapsed time up to which gold (timeA) and bonusPoints (timeB) have been credited; 0 means
     * accrual has not started.
     */
    private static long timeA;
    private static long timeB;
    /**
     * Stored amount and capacity of the player's store, as the state streams carry them.
     */
    private static long stored;
    private static long capacity;

    static {
        // The localized names are built into a local array that is never kept, so this block only
        // has the effect of the LocaleStrings.localize calls.
        String[] names = {
                LocaleStrings.localize(434, "di_\u6e38\u6c11", null),
                LocaleStrings.localize(435, "di_\u56fd\u6c11", null),
                LocaleStrings.localize(2206, "di_\u5b98\u5458", null),
                LocaleStrings.localize(2207, "di_\u5927\u81e3", null),
                LocaleStrings.localize(381, "di_\u4e1e\u76f8", null),
                LocaleStrings.localize(2208, "di_\u56fd\u4e3b", null)};
    }

    // Adds the hourly rates for the time passed since the last accrual.
    public static void updateTimers() {
        long now = GameStateMachine.getElapsed();
        if (timeA == 0L) timeA = now;
        if (timeB == 0L) timeB = now;
        int gained;
        // The long cast keeps the product from overflowing int. A rate of 0 leaves gained at 0, so
        // the division below never runs. Example: rateA 7 and 1,000,000 ms passed give
        // 7*1,000,000/3,600,000 = 1 unit, and timeA moves up by ceil(3,600,000/7) = 514,286 ms,
        // leaving 485,714 ms counting toward the next unit.
        if ((gained = (int) ((long) rateA * (now - timeA) / 3600000L)) >= 1) {
            gold += (long) gained;
            timeA += ((long) gained * 3600000L + rateA - 1) / rateA;
        }
        int gainedB;
        // Same accrual as above for bonusPoints, with rateB and timeB.
        if ((gainedB = (int) ((long) rateB * (now - timeB) / 3600000L)) >= 1) {
            bonusPoints += (long) gainedB;
            timeB += ((long) gainedB * 3600000L + rateB - 1) / rateB;
        }
    }

    /**
     * Reads must follow the writer's field order exactly. Reads whose values are not kept still
     * consume their bytes; dropping one would shift every later field.
     */
    public static void loadState(String key) {
        sessionId = DataReader.readLong2(key);
        playerName = DataReader.readUTF2(key);
        level = DataReader.readByte2(key);
        gold = DataReader.readLong2(key);
        bonusPoints = DataReader.readLong2(key);
        cap = DataReader.readLong2(key);
        DataReader.readByte2(key);
        rank = DataReader.readShort2(key);
        timer = DataReader.readLong2(key);
        lastTimer = DataReader.readLong2(key);
        score = DataReader.readLong2(key);
        DataReader.readLong2(key);
        count = DataReader.readByte2(key);
        rateA = DataReader.readInt2(key);
        rateB = DataReader.readInt2(key);
        pool = DataReader.readLong2(key);
        tickA = DataReader.readLong2(key);
        tickB = DataReader.readLong2(key);
        tickC = DataReader.readLong2(key);
        slotA = DataReader.readByte2(key);
        slotB = DataReader.readByte2(key);
        slotC = DataReader.readByte2(key);
        flag = DataReader.readByte2(key);
        DataReader.readByte2(key);
        index = DataReader.readShort2(key);
        mode = DataReader.readInt2(key);
        DataReader.readInt2(key);
        DataReader.readInt2(key);
        DataReader.readInt2(key);
        DataReader.readInt2(key);
        deadline = DataReader.readLong2(key);
        DataReader.readLong2(key);
        DataReader.readInt2(key);
        long now;
        // Restarting both timers at the load time keeps time that passed before the load from
        // being credited at the new rates.
        timeA = now = GameStateMachine.getElapsed();
        timeB = now;
    }

    /**
     * Unlike loadPartialState, this reads stored and capacity as ints, so the two stream layouts
     * differ.
     */
    public static void loadExtraState(String key) {
        gold = DataReader.readLong2(key);
        bonusPoints = DataReader.readLong2(key);
        rateA = DataReader.readInt2(key);
        rateB = DataReader.readInt2(key);
        PlayerInfo.setStored(DataReader.readInt2(key));
        PlayerInfo.setCapacity(DataReader.readInt2(key));
        long now;
        timeA = now = GameStateMachine.getElapsed();
        timeB = now;
        // Each entry is a tag byte followed by the value of the field it names.
        byte branches = DataReader.readByte2(key);
        // A tag outside 0 to 15 consumes no value, so the bytes that follow it are read as the
        // next tag.
        for (int i = 0; i < branches; ++i) {
            byte tag;
            if ((tag = DataReader.readByte2(key)) == 0) level = DataReader.readByte2(key);
            else if (tag == 1) timer = DataReader.readLong2(key);
            else if (tag == 2) {
                long oldScore = score;
                score = DataReader.readLong2(key);
                // When the score changes, the old score is moved into lastTimer; tag 12 can also
                // set lastTimer directly, and whichever entry comes later in the stream wins.
                if (oldScore != score) lastTimer = oldScore;
            } else if (tag == 3) DataReader.readLong2(key);
            else if (tag == 4) pool = DataReader.readLong2(key);
            else if (tag == 5) tickA = DataReader.readLong2(key);
            else if (tag == 6) tickB = DataReader.readLong2(key);
            else if (tag == 7) tickC = DataReader.readLong2(key);
            else if (tag == 8) slotA = DataReader.readByte2(key);
            else if (tag == 9) slotB = DataReader.readByte2(key);
            else if (tag == 10) DataReader.readByte2(key);
            else if (tag == 11) {
                index = DataReader.readShort2(key);
                // SessionConfig reads its flags from the same stream right after the index, so
                // those bytes belong to tag 11's entry.
                SessionConfig.readFlags(key);
            } else if (tag == 12) lastTimer = DataReader.readLong2(key);
            else if (tag == 13) slotC = DataReader.readByte2(key);
            else if (tag == 14) flag = DataReader.readByte2(key);
            else if (tag == 15) mode = DataReader.readInt2(key);
        }
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static void setPlayerName(String name) {
        playerName = name;
    }

    public static String getPlayerName() {
        return playerName;
    }

    /**
     * The value is cut to a byte, so setLevel(200) stores -56 and getLevel returns -56.
     */
    public static void setLevel(int level) {
        PlayerInfo.level = (byte) level;
    }

    public static int getLevel() {
        return level;
    }

    public static void setGold(long gold) {
        PlayerInfo.gold = gold;
    }

    public static long getGold() {
        return gold;
    }

    public static void setBonusPoints(long bonusPoints) {
        PlayerInfo.bonusPoints = bonusPoints;
    }

    public static long getBonusPoints() {
        return bonusPoints;
    }

    public static void setCap(long cap) {
        PlayerInfo.cap = cap;
    }

    public static long getCap() {
        return cap;
    }

    public static short getRank() {
        return rank;
    }

    public static void setTimer(long timer) {
        PlayerInfo.timer = timer;
    }

    public static long getTimer() {
        return timer;
    }

    public static long getLastTimer() {
        return lastTimer;
    }

    public static long getScore() {
        return score;
    }

    public static int getCount() {
        return count;
    }

    public static void setRateA(int rateA) {
        PlayerInfo.rateA = rateA;
    }

    public static int getRateA() {
        return rateA;
    }

    public static void setRateB(int rateB) {
        PlayerInfo.rateB = rateB;
    }

    public static int getRateB() {
        return rateB;
    }

    public static long getPool() {
        return pool;
    }

    public static void setTickA(long tickA) {
        PlayerInfo.tickA = tickA;
    }

    public static long getTickA() {
        return tickA;
    }

    public static void setTickB(long tickB) {
        PlayerInfo.tickB = tickB;
    }

    public static long getTickB() {
        return tickB;
    }

    public static void setTickC(long tickC) {
        PlayerInfo.tickC = tickC;
    }

    public static long getTickC() {
        return tickC;
    }

    public static int getSlotA() {
        return slotA;
    }

    public static int getSlotB() {
        return slotB;
    }

    public static int getSlotC() {
        return slotC;
    }

    public static int getFlag() {
        return flag;
    }

    public static int getIndex() {
        return index;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Returns the row of SessionConfig.codeIds that holds the current index; 0 both when the
     * table is null and when the index is in no row, so those cases look the same as a match in
     * row 0.
     */
    public static int getGroupIndex() {
        if (SessionConfig.codeIds == null) return 0;
        for (int i = 0; i < SessionConfig.codeIds.length; ++i) {
            for (int j = 0; j < SessionConfig.codeIds[i].length; ++j) {
                if (index == SessionConfig.codeIds[i][j]) return i;
            }
        }
        return 0;
    }

    /**
     * Integer division truncates toward zero, so a deadline 500 ms ago gives 0 and one 3,500 ms
     * ago gives -3; after reset the deadline is 0, which gives the negative elapsed seconds.
     */
    public static long getSecondsRemaining() {
        return (deadline - GameStateMachine.getElapsed()) / 1000L;
    }

    public static void setDeadline(long deadline) {
        PlayerInfo.deadline = deadline;
    }

    public static void setStored(long stored) {
        PlayerInfo.stored = stored;
    }

    public static void setCapacity(long capacity) {
        PlayerInfo.capacity = capacity;
    }

    /**
     * Unlike the other loaders, this does not restart timeA and timeB, so the next updateTimers
     * applies the new rates to the whole interval since the last accrual.
     */
    public static void loadPartialState(String key) {
        gold = DataReader.readLong2(key);
        bonusPoints = DataReader.readLong2(key);
        rateA = DataReader.readInt2(key);
        rateB = DataReader.readInt2(key);
        tickB = DataReader.readLong2(key);
        tickC = DataReader.readLong2(key);
        PlayerInfo.setStored(DataReader.readLong2(key));
        PlayerInfo.setCapacity(DataReader.readLong2(key));
    }

    /**
     * Each loader consumes its own part of the stream under the same key, so this order must match
     * the writer's.
     */
    public static void loadAllState(String key) {
        PlayerInfo.loadState(key);
        GameStateLoader.loadResearch(key);
        GameStateLoader.load(key);
        RecordStore2.loadSlotCounts(key);
        RecordStore2.load(0, key);
        RecordStore2.load(1, key);
        String copy = key;
        // The count is a signed byte, so a value above 127 reads as negative and no link records
        // are read.
        byte branches = DataReader.readByte2(key);
        for (int i = 0; i < branches; ++i) {
            RecordStore2.loadLinks(copy);
        }
        KeyValueTable.load(key);
        ItemStore.load(key);
        GameData.setEnabledA(DataReader.readBoolean2(key));
        GameData.setEnabledB(DataReader.readBoolean2(key));
    }

    /**
     * Zeroing timeA and timeB makes the next updateTimers start accrual fresh from that moment
     * instead of crediting the interval before the reset.
     */
    public static void reset() {
        timeA = 0L;
        timeB = 0L;
        deadline = 0L;
        cap = -1L;
        SessionConfig.resetState();
        RecordDatabase.clearRecords();
        KeyValueTable.keys = null;
        KeyValueTable.values = null;
        KeyValueTable.entryFlags = null;
        KeyValueTable.entryCounts = null;
        GameData2.clearAll();
        ItemStore.clearAll();
        SessionConfig.resetState();
        RecordDatabase.clearRecords();
        GameDataStore.reset();
        GameStateLoader.clearAll();
        RecordStore2.clear();
        RecordTable.ids = null;
        RecordTable.levels = null;
        RecordTable.pairs = null;
        RecordTable.kinds = null;
        RecordTable.costs = null;
        RecordTable.times = null;
        RecordTable.subIds = null;
        RecordTable.subValues = null;
        RecordTable.subNames = null;
        RecordTable.subKinds = null;
        RecordTable.subStates = null;
        RecordTable.subFlags = null;
        RecordTable.subCounts = null;
        GameData.clear();
        CityMenu.clearUi();
        ChatPanel.clearMessages();
        FiefScreen.releaseResources();
        CountryScreen.clearCache();
        RankScreen.clearCaches();
        FiefScreen.releaseResources();
        ClanDiscipleManager.clearCaches();
        TradeMarket.reset();
        BuildingInfoPanel.reset();
        CityInfoPanel.resetState();
        AchieveTaskScreen.reset();
        GeneralPanel.clearCache();
        GameScreen2.resetLayers();
        CityMap.releaseCityData();
        GuideManager.reset();
        MailScreen.clearData();
    }
}
