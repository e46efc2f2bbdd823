/*
 * Holds one static, client-wide snapshot of server-sent state. It covers a block of base fields,
 * twelve slot longs, a task record, group and member name lists, a flag array and a code-to-text
 * table. readBaseConfig, readTimers, readTaskState and readFlags each fill their own block from
 * the named DataReader stream in a fixed order. readUpdate applies a tagged delta that can touch
 * almost any field and can call GameStateMachine.enterCountrySwitch. Each read must consume
 * exactly the bytes the sender wrote, or every later read on the same stream falls out of step.
 */
package unnamed;

public final class SessionConfig {

    /**
     * Starts at -1 and is set back to -1 when readUpdate gets a leading byte of 1; readUpdate
     * compares the old and new values to decide whether to enter country switch mode 1.
     */
    private static long eventTime = -1L;
    private static String hostName;
    private static int gameMode;
    private static String primaryName;
    private static int levelCount;
    private static long startTime;
    private static long endTime;
    private static int phase;
    private static long lastTick;
    private static long frameCount;
    private static short scoreLimit;
    private static short livesLeft;
    private static short speedLevel;
    private static short coinLimit;
    private static String headerText;
    private static String footerText;
    private static long bonusTime;
    private static String bonusLabel;
    private static long rankTime;
    private static String rankLabel;
    private static long deadline;
    private static String extraText;
    private static long extraValue;
    private static int itemCount;
    private static short itemLimit;
    private static short itemMax;
    private static int roundIndex;
    private static byte flagByte;
    /**
     * -1 means no active task; setActiveTaskId(-1) empties every other task field, and readUpdate
     * tag 30 relies on that.
     */
    private static long activeTaskId = -1L;
    private static String taskName = "";
    private static int taskProgress;
    private static int taskTarget;
    private static long taskStart;
    private static int taskRewardA;
    private static int taskRewardB;
    private static int taskRewardC;
    private static String taskNoteA = "";
    private static String taskNoteB = "";
    private static String taskNoteC = "";
    /**
     * Built once when the class is initialised, from three LocaleStrings.localize calls;
     * getRoleTitle indexes it directly.
     */
    private static String[] roleTitles =
            {LocaleStrings.localize(1893, "di_标题团主", null),
                    LocaleStrings.localize(1894, "di_标题副团长", null),
                    LocaleStrings.localize(1895, "di_标题成员", null)};
    private static String[] groupNames;
    private static String[] memberNames;
    private static long slotTime1;
    private static long slotTime2;
    private static long slotTime3;
    private static long slotTime4;
    private static long slotTime5;
    private static long slotTime6;
    private static long slotTime7;
    private static long slotTime8;
    private static long slotTime9;
    private static long slotTime10;
    private static long slotTime11;
    private static long slotTime12;
    /**
     * Stays null until readFlags runs; hasFlag reads its length.
     */
    private static boolean[] flags;
    /**
     * Parallel jagged arrays: codeNames[i][j] is the text for codeIds[i][j]. readUpdate replaces
     * both together, and lookupText searches them.
     */
    static short[][] codeIds;
    private static String[][] codeNames;

    public static void readFlags(String path) {
        byte size;
        // The count is a signed byte, so the array holds at most 127 entries, each one boolean
        // read in stream order.
        flags = new boolean[size = DataReader.readByte2(path)];
        for (int i = 0; i < size; i++)
            flags[i] = DataReader.readBoolean2(path);

    }

    /**
     * Scans every row and column in order and returns the text of the first matching id. For
     * example, with codeIds {{3,7},{7}}, id 7 returns codeNames[0][1]. It returns "" when no table
     * has been received or the id is absent.
     */
    public static String lookupText(int id) {
        if (codeIds != null) {
            for (int i = 0; i < codeIds.length; i++)
                for (int j = 0; j < codeIds[i].length; j++)
                    if (codeIds[i][j] == id)
                        return codeNames[i][j];

        }
        return "";
    }

    /**
     * Clears only the group and member lists and the task record; base fields, slot times, flags
     * and the code table keep their values. Task strings become null here, so getTaskName returns
     * null afterwards.
     */
    public static void resetState() {
        groupNames = null;
        memberNames = null;
        activeTaskId = -1L;
        taskName = null;
        taskProgress = 0;
        taskTarget = 0;
        taskStart = 0L;
        taskRewardA = 0;
        taskRewardB = 0;
        taskRewardC = 0;
        taskNoteA = null;
        taskNoteB = null;
        taskNoteC = null;
    }

    /**
     * Fields are read in fixed stream order. Reordering any line shifts every later field. The
     * slot times and task fields are not part of this block.
     * The country page reads them as: eventTime the country id, gameMode the efficiency percent,
     * levelCount the tech level, startTime the score, endTime the next level's score, phase the
     * rank, lastTick and frameCount the treasury copper and grain, then the free tech points and
     * the attack, defence and resource bonus percents.
     */
    public static void readBaseConfig(String path) {
        // Assigning eventTime directly skips the change check done by readUpdate, so no country
        // switch is triggered from here.
        eventTime = DataReader.readLong2(path);
        hostName = DataReader.readUTF2(path);
        gameMode = DataReader.readInt2(path);
        primaryName = DataReader.readUTF2(path);
        levelCount = DataReader.readInt2(path);
        startTime = DataReader.readLong2(path);
        endTime = DataReader.readLong2(path);
        phase = DataReader.readInt2(path);
        lastTick = DataReader.readLong2(path);
        frameCount = DataReader.readLong2(path);
        scoreLimit = DataReader.readShort2(path);
        livesLeft = DataReader.readShort2(path);
        speedLevel = DataReader.readShort2(path);
        coinLimit = DataReader.readShort2(path);
        headerText = DataReader.readUTF2(path);
        footerText = DataReader.readUTF2(path);
        bonusTime = DataReader.readLong2(path);
        bonusLabel = DataReader.readUTF2(path);
        rankTime = DataReader.readLong2(path);
        rankLabel = DataReader.readUTF2(path);
    }

    /**
     * A leading byte of 1 marks removal: eventTime becomes -1, country switch mode 0 is entered,
     * and no tagged fields are read. Any other byte is followed by a relative deadline and then
     * tagCount tag/value entries. Both paths then read a boolean saying whether a new code table
     * follows.
     */
    public static void readUpdate(String path) {
        if (DataReader.readByte2(path) == 1) {
            eventTime = -1L;
            // Mode 0 here means the record was removed; the tag -1 path below uses mode 1 for a
            // changed id.
            GameStateMachine.enterCountrySwitch(0);
        } else {
            // The int is an offset in the same units as getElapsed, which getSecondsUntilDeadline
            // divides by 1000. getSecondsUntilDeadline can therefore count down with no further
            // messages.
            deadline = GameStateMachine.getElapsed() + (long) DataReader.readInt2(path);
            byte tagCount = DataReader.readByte2(path);
            // each entry is a tag byte followed by the value of the field it selects
            for (int i = 0; i < tagCount; i++) {
                byte tag;
                // Mode 1 is entered only if the id actually changed, so resending the same id does
                // nothing. A tag outside -1 to 45 reads no value bytes.
                if ((tag = DataReader.readByte2(path)) == -1) {
                    long prev = eventTime;
                    eventTime = DataReader.readLong2(path);
                    if (prev != eventTime)
                        GameStateMachine.enterCountrySwitch(1);
                } else if (tag == 0)
                    gameMode = DataReader.readInt2(path);
                else if (tag == 1)
                    levelCount = DataReader.readInt2(path);
                else if (tag == 2)
                    startTime = DataReader.readLong2(path);
                else if (tag == 3)
                    endTime = DataReader.readLong2(path);
                else if (tag == 4)
                    phase = DataReader.readInt2(path);
                else if (tag == 5)
                    lastTick = DataReader.readLong2(path);
                else if (tag == 6)
                    frameCount = DataReader.readLong2(path);
                else if (tag == 7)
                    scoreLimit = DataReader.readShort2(path);
                else if (tag == 8)
                    livesLeft = DataReader.readShort2(path);
                else if (tag == 9)
                    speedLevel = DataReader.readShort2(path);
                else if (tag == 10)
                    coinLimit = DataReader.readShort2(path);
                else if (tag == 11)
                    headerText = DataReader.readUTF2(path);
                else if (tag == 12)
                    footerText = DataReader.readUTF2(path);
                else if (tag == 13) {
                    // Tags 13 and 14 each carry a long and a string together, in the same pairs
                    // that close readBaseConfig.
                    bonusTime = DataReader.readLong2(path);
                    bonusLabel = DataReader.readUTF2(path);
                } else if (tag == 14) {
                    rankTime = DataReader.readLong2(path);
                    rankLabel = DataReader.readUTF2(path);
                } else if (tag == 15)
                    slotTime1 = DataReader.readLong2(path);
                else if (tag == 16)
                    slotTime2 = DataReader.readLong2(path);
                else if (tag == 17)
                    slotTime3 = DataReader.readLong2(path);
                else if (tag == 18)
                    slotTime4 = DataReader.readLong2(path);
                else if (tag == 19)
                    slotTime5 = DataReader.readLong2(path);
                else if (tag == 20)
                    slotTime6 = DataReader.readLong2(path);
                else if (tag == 21)
                    slotTime7 = DataReader.readLong2(path);
                else if (tag == 22)
                    slotTime8 = DataReader.readLong2(path);
                else if (tag == 23)
                    slotTime9 = DataReader.readLong2(path);
                else if (tag == 24)
                    slotTime10 = DataReader.readLong2(path);
                else if (tag == 25)
                    slotTime11 = DataReader.readLong2(path);
                else if (tag == 26)
                    slotTime12 = DataReader.readLong2(path);
                else if (tag == 27)
                    itemCount = DataReader.readShort2(path);
                else if (tag == 28)
                    itemLimit = DataReader.readShort2(path);
                else if (tag == 29)
                    itemMax = DataReader.readShort2(path);
                else if (tag == 30) {
                    // Only a move from a real id to -1 routes through setActiveTaskId, which
                    // resets name, progress, rewards and notes. If the id was already -1, or
                    // becomes any other value, the other task fields are left as they are.
                    long prevTask = activeTaskId;
                    activeTaskId = DataReader.readLong2(path);
                    if (prevTask != -1L && activeTaskId == -1L)
                        setActiveTaskId(-1L);
                } else if (tag == 31)
                    taskName = DataReader.readUTF2(path);
                else if (tag == 32)
                    taskProgress = DataReader.readShort2(path);
                else if (tag == 33)
                    taskTarget = DataReader.readShort2(path);
                else if (tag == 34)
                    taskStart = DataReader.readLong2(path);
                else if (tag == 35)
                    taskRewardA = DataReader.readShort2(path);
                else if (tag == 36)
                    taskRewardB = DataReader.readShort2(path);
                else if (tag == 37)
                    taskRewardC = DataReader.readByte2(path);
                else if (tag == 38)
                    taskNoteA = DataReader.readUTF2(path);
                else if (tag == 39)
                    taskNoteB = DataReader.readUTF2(path);
                else if (tag == 40)
                    taskNoteC = DataReader.readUTF2(path);
                else if (tag == 41) {
                    byte groupCount;
                    // Replaces the whole group list; the count is a signed byte and each name is
                    // one UTF string.
                    groupNames = new String[groupCount = DataReader.readByte2(path)];
                    for (int j = 0; j < groupCount; j++)
                        groupNames[j] = DataReader.readUTF2(path);

                } else if (tag == 42) {
                    byte memberCount;
                    // Replaces the whole member list, with the same layout as the group list.
                    memberNames = new String[memberCount = DataReader.readByte2(path)];
                    for (int j = 0; j < memberCount; j++)
                        memberNames[j] = DataReader.readUTF2(path);

                }
                else if (tag == 43)
                    roundIndex = DataReader.readByte2(path);
                else if (tag == 44) {
                    extraText = DataReader.readUTF2(path);
                    // The int read here is widened to long.
                    extraValue = DataReader.readInt2(path);
                }
                else if (tag == 45)
                    flagByte = DataReader.readByte2(path);
            }

        }
        // Read after both branches, so the removal message carries this boolean too. When it is
        // false, the previous code table stays in place.
        if (DataReader.readBoolean2(path)) {
            byte rowCount;
            // Both tables are rebuilt from scratch with the same row count, which keeps codeIds
            // and codeNames aligned.
            codeIds = new short[rowCount = DataReader.readByte2(path)][];
            codeNames = new String[rowCount][];
            for (int i = 0; i < rowCount; i++) {
                byte colCount;
                // Rows may differ in length; each entry is a short id followed by its UTF text.
                codeIds[i] = new short[colCount = DataReader.readByte2(path)];
                codeNames[i] = new String[colCount];
                for (int j = 0; j < colCount; j++) {
                    codeIds[i][j] = DataReader.readShort2(path);
                    codeNames[i][j] = DataReader.readUTF2(path);
                }

            }

        }
    }

    /**
     * Twelve longs in fixed order, matching tags 15 to 26 of readUpdate. The country page reads
     * them as: the acceptable score, the donatable copper, the copper and grain a player may still
     * donate, the copper and grain left to donate, the copper and grain left to assign (7 and 8,
     * with 9 and 10 the two other figures of the assign dialog), and the aid copper and grain.
     */
    public static void readTimers(String path) {
        slotTime1 = DataReader.readLong2(path);
        slotTime2 = DataReader.readLong2(path);
        slotTime3 = DataReader.readLong2(path);
        slotTime4 = DataReader.readLong2(path);
        slotTime5 = DataReader.readLong2(path);
        slotTime6 = DataReader.readLong2(path);
        slotTime7 = DataReader.readLong2(path);
        slotTime8 = DataReader.readLong2(path);
        slotTime9 = DataReader.readLong2(path);
        slotTime10 = DataReader.readLong2(path);
        slotTime11 = DataReader.readLong2(path);
        slotTime12 = DataReader.readLong2(path);
    }

    /**
     * Reads the whole task record in one fixed order. Unlike readUpdate tag 30, it does not clear
     * anything when the id read is -1.
     */
    public static void readTaskState(String path) {
        activeTaskId = DataReader.readLong2(path);
        taskName = DataReader.readUTF2(path);
        taskProgress = DataReader.readShort2(path);
        taskTarget = DataReader.readShort2(path);
        taskStart = DataReader.readLong2(path);
        taskRewardA = DataReader.readShort2(path);
        taskRewardB = DataReader.readShort2(path);
        taskRewardC = DataReader.readShort2(path);
        taskNoteA = DataReader.readUTF2(path);
        taskNoteB = DataReader.readUTF2(path);
        taskNoteC = DataReader.readUTF2(path);
    }

    /**
     * An index out of range returns false instead of throwing; readFlags must already have run so
     * that flags is set.
     */
    public static boolean hasFlag(int index) {
        if (index >= 0 && index < flags.length)
            return flags[index];

        return false;
    }

    public static void setEventTime(long t) {
        eventTime = t;
    }

    public static long getEventTime() {
        return eventTime;
    }

    public static String getHostName() {
        return hostName;
    }

    public static int getGameMode() {
        return gameMode;
    }

    public static String getPrimaryName() {
        return primaryName;
    }

    public static void setLevelCount(int value) {
        levelCount = value;
    }

    public static int getLevelCount() {
        return levelCount;
    }

    public static void setStartTime(long value) {
        startTime = value;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setEndTime(long value) {
        endTime = value;
    }

    public static long getEndTime() {
        return endTime;
    }

    public static void setPhase(int value) {
        phase = value;
    }

    public static int getPhase() {
        return phase;
    }

    public static void setLastTick(long value) {
        lastTick = value;
    }

    public static long getLastTick() {
        return lastTick;
    }

    public static void setFrameCount(long value) {
        frameCount = value;
    }

    public static long getFrameCount() {
        return frameCount;
    }

    public static void setScoreLimit(short value) {
        scoreLimit = value;
    }

    public static short getScoreLimit() {
        return scoreLimit;
    }

    public static void setLivesLeft(short value) {
        livesLeft = value;
    }

    public static short getLivesLeft() {
        return livesLeft;
    }

    public static void setSpeedLevel(short value) {
        speedLevel = value;
    }

    public static short getSpeedLevel() {
        return speedLevel;
    }

    public static void setCoinLimit(short value) {
        coinLimit = value;
    }

    public static short getCoinLimit() {
        return coinLimit;
    }

    public static void setHeaderText(String value) {
        headerText = value;
    }

    public static String getHeaderText() {
        return headerText;
    }

    public static void setFooterText(String value) {
        footerText = value;
    }

    public static String getFooterText() {
        return footerText;
    }

    public static long getBonusTime() {
        return bonusTime;
    }

    public static String getBonusLabel() {
        return bonusLabel;
    }

    public static long getRankTime() {
        return rankTime;
    }

    public static String getRankLabel() {
        return rankLabel;
    }

    public static byte getFlagByte() {
        return flagByte;
    }

    public static long getSlotTime1() {
        return slotTime1;
    }

    public static long getSlotTime2() {
        return slotTime2;
    }

    public static long getSlotTime3() {
        return slotTime3;
    }

    public static long getSlotTime4() {
        return slotTime4;
    }

    public static long getSlotTime5() {
        return slotTime5;
    }

    public static long getSlotTime6() {
        return slotTime6;
    }

    public static long getSlotTime7() {
        return slotTime7;
    }

    public static long getSlotTime8() {
        return slotTime8;
    }

    public static long getSlotTime9() {
        return slotTime9;
    }

    public static long getSlotTime10() {
        return slotTime10;
    }

    public static long getSlotTime11() {
        return slotTime11;
    }

    public static long getSlotTime12() {
        return slotTime12;
    }

    /**
     * Clamped to zero once the deadline passes, then truncated to whole seconds. For example, 2500
     * remaining gives 2, and -300 gives 0.
     */
    public static long getSecondsUntilDeadline() {
        long remaining;
        if ((remaining = deadline - GameStateMachine.getElapsed()) < 0L)
            remaining = 0L;
        return remaining / 1000L;
    }

    public static long getExtraValue() {
        return extraValue;
    }

    public static void setExtraValue(long extraValue) {
        SessionConfig.extraValue = extraValue;
    }

    public static String getExtraText() {
        return extraText;
    }

    public static void setExtraText(String extraText) {
        SessionConfig.extraText = extraText;
    }

    public static int getItemCount() {
        return itemCount;
    }

    public static int getItemLimit() {
        return itemLimit;
    }

    public static int getItemMax() {
        return itemMax;
    }

    public static long getActiveTaskId() {
        return activeTaskId;
    }

    public static int getRoundIndex() {
        return roundIndex;
    }

    public static void setRoundIndex(int value) {
        roundIndex = value;
    }

    /**
     * Any id other than -1 keeps the current task fields. -1 sets the task strings to "" and the
     * numbers to 0.
     */
    public static void setActiveTaskId(long value) {
        activeTaskId = value;
        if (value == -1L) {
            taskName = "";
            taskProgress = 0;
            taskTarget = 0;
            taskStart = 0L;
            taskRewardA = 0;
            taskRewardB = 0;
            taskRewardC = 0;
            taskNoteA = "";
            taskNoteB = "";
            taskNoteC = "";
        }
    }

    public static String getTaskName() {
        return taskName;
    }

    public static int getTaskProgress() {
        return taskProgress;
    }

    public static void setTaskProgress(int value) {
        taskProgress = value;
    }

    public static int getTaskTarget() {
        return taskTarget;
    }

    public static void setTaskTarget(int value) {
        taskTarget = value;
    }

    public static long getTaskStart() {
        return taskStart;
    }

    public static int getTaskRewardA() {
        return taskRewardA;
    }

    public static int getTaskRewardB() {
        return taskRewardB;
    }

    public static String getTaskNoteA() {
        return taskNoteA;
    }

    public static void setTaskNoteA(String value) {
        taskNoteA = value;
    }

    public static String getTaskNoteB() {
        return taskNoteB;
    }

    public static void setTaskNoteB(String value) {
        taskNoteB = value;
    }

    public static String getTaskNoteC() {
        return taskNoteC;
    }

    public static int getTaskRewardC() {
        return taskRewardC;
    }

    /**
     * roleType must be 0, 1 or 2, the three entries of roleTitles.
     */
    public static String getRoleTitle(int roleType) {
        return roleTitles[roleType];
    }

    // 1 = primary name, 2 = in group list, 3 = in member list, 0 = not found
    public static int matchGroup(String groupName) {
        // groupName must not be null. The primary name is checked first, then the group list, then
        // the member list. A name that equals primaryName and also appears in memberNames returns
        // 1, and one found in both lists returns 2.
        if (primaryName != null && groupName.equals(primaryName))
            return 1;
        if (groupNames != null) {
            for (int i = 0; i < groupNames.length; i++)
                if (groupNames[i].equals(groupName))
                    return 2;

        }
        if (memberNames != null) {
            for (int i = 0; i < memberNames.length; i++)
                if (memberNames[i].equals(groupName))
                    return 3;

        }
        return 0;
    }
}
