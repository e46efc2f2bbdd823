/*
 * Decodes one battle update from the DataReader stream named by root and merges it into static
 * tables that persist across calls. A leading byte picks between a battle-over message and a full
 * update; the full update reads, in a fixed order, the clock, both sides' unit lists, command
 * groups with their attack, skill and retreat entries, and an optional camera block, so every
 * field must be consumed even when it is not kept. A shared registry of ids, names and levels is
 * filled from several places and later queried by findBattleIndex for log text. The first update
 * seen outside state 14 also builds the map animation and moves the state machine to 14.
 */
package unnamed;

public final class BattleLoader {
    /**
     * Set once, from the first update read while it is still 0, as the local elapsed time minus
     * the stream's start time.
     */
    private static long elapsedOffset;
    /**
     * Shared registry of up to 200 units; an id of -1 marks a free slot, and the name, level, time
     * and cost arrays are read at the same index.
     */
    private static long[] battleIds;
    private static String[] battleNames;
    private static byte[] battleLevels;
    private static long[] battleTimes;
    private static short[] battleCosts;
    /**
     * Per-side tables for the two sides, index 0 and 1; each side's inner arrays are rebuilt on
     * every update, sized to that side's entry count.
     */
    private static short[] sideCounts;
    private static long[][] sideIds;
    private static int[][] sideLevels;
    private static int[][] sideSlots;
    private static long[][] sideTimes;
    private static short[][] sidePosX;
    private static short[][] sideRows;
    private static short[][] sideCols;
    private static boolean[][] sideFlags;
    /**
     * Command tables indexed [group][side][slot][entry], with 30 groups; a group's arrays are
     * replaced whenever a new update is written into it.
     */
    private static long[][][][] commandIds;
    private static short[][][][] commandPosX;
    private static long[][][][] commandRefs;
    private static short[][][][] commandValues;
    private static short[][][][] commandLevels;
    private static byte[][][][] commandStates;
    /**
     * A null row here marks a command group slot as free when the next update searches for where
     * to write.
     */
    private static byte[][] commandTypes;
    private static byte[][] commandSlots;
    /**
     * Fixed pools of 100 for attack, skill and retreat entries; a target or id of -1 marks a free
     * slot, and commandSlots records which pool slot each command used.
     */
    private static byte[] attackTargets;
    private static byte[] attackSides;
    private static short[] attackDamage;
    private static short[] skillIds;
    private static byte[] skillTargets;
    private static byte[] skillLevels;
    private static short[] skillDamage;
    private static byte[] retreatIds;
    private static byte[] retreatSlots;
    private static int seed = (int) ThreadUtil.currentTimeMillis();
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Filled only on the update that switches the state machine to 14: X is the side's count times
     * 8, capped at the shared offset, and Y is what remains of that offset.
     */
    private static int[] sideOffsetX;
    private static int[] sideOffsetY;

    static {
        UiDraw.getFontHeight();
        GameScreen2.getTileX(664, 0);
        GameScreen2.getTileY(664, 0);
        short[] labelTiles = {885, 886};
        GameScreen2.getTileX(885, 0);
        GameScreen2.getTileY(886, 0);
        String[] battleLabels = new String[] {"调整战略", "全部调整", "召回",
                "全部召回", "最优攻击", "最强攻击", "最弱攻击"};
        short[] battleParams = new short[] {-1, -1, -1, -1, -1, -1, -1};
    }

    /**
     * Reads one update from the stream named by root. Field order is fixed, so every branch reads
     * or skips the same bytes the sender wrote, including values it never uses.
     */
    public static void loadBattle(String root) {
        // A leading 1 means the battle has ended; any other value starts a full update.
        boolean hasInfoFile = DataReader.readByte2(root) == 1;
            if (!hasInfoFile) {
            TipPanel.setTipVisible(false);
            // Only the first update before the state becomes 14 flushes layers and adds the map
            // animation; later updates keep the existing map and its stored sizes.
            if (GameStateMachine.getState() != 14) {
                GameScreen2.flushLayers();
                GameScreen2.addAnimation("battleMap", 656, 0, 0);
                mapWidth = GameScreen2.getAnimationIndex("battleMap");
                mapHeight = GameScreen2.getAnimationLength("battleMap");
            }
            // Read only to advance the stream to the start time that follows.
            long elapsed = DataReader.readLong2(root);
            long startTime = DataReader.readLong2(root);
            boolean revealAll = DataReader.readBoolean2(root);
            // Because elapsedOffset is set only while it is 0, later updates keep the first
            // computed offset.
            if (elapsedOffset == 0) {
                elapsedOffset = GameStateMachine.getElapsed() - startTime;
            }
            // Read so the stream stays aligned, although neither value is used afterwards.
            int mapWidthTiles = DataReader.readInt2(root);
            int mapHeightTiles = DataReader.readInt2(root);
            int localWidth;

            // All side tables and the 200-slot registry are allocated once, on the first update,
            // with every registry id set to -1 so all slots start free.
            if (sideCounts == null) {
                sideCounts = new short[2];
                sideIds = new long[2][];
                sideLevels = new int[2][];
                sideSlots = new int[2][];
                sideTimes = new long[2][];
                sidePosX = new short[2][];
                sideRows = new short[2][];
                sideCols = new short[2][];
                sideFlags = new boolean[2][];
                battleIds = new long[200];
                battleNames = new String[200];
                battleLevels = new byte[200];
                battleTimes = new long[200];
                battleCosts = new short[200];
                for (int i = 0; i < battleIds.length; i++) {
                    battleIds[i] = -1;
                }
            }

            // First free registry slot, where new names get appended; if no slot is free the loop
            // finds none and nameIndex stays 0.
            int nameIndex = 0;
            for (int i = 0; i < battleIds.length; i++) {
                if (battleIds[i] == -1) {
                    nameIndex = i;
                    break;
                }
            }

            // Load positioned battles (sides 0-1)
            for (int side = 0; side < 2; side++) {
                // The side's count is stored as read and later drives the per-side offsets when
                // the state switches to 14.
                sideCounts[side] = DataReader.readShort2(root);
                long[] battleIds2 = new long[200];
                int[] battleLevels2 = new int[200];
                int[] battleSlots2 = new int[200];
                long[] battleTimes2 = new long[200];
                short[] battlePosX2 = new short[200];
                short[] battleRows2 = new short[200];
                short[] battleCols2 = new short[200];
                boolean[] battleFlags2 = new boolean[200];
                int count1 = 0;
                int entryCount = 0;

                // Entries from the previous update whose id is not -1 are copied into the
                // 200-entry scratch arrays at the same index, so units not mentioned again in this
                // update are kept.
                if (sideIds[side] != null) {
                    for (int i = 0; i < sideIds[side].length; i++) {
                        if (sideIds[side][i] != -1) {
                            battleIds2[i] = sideIds[side][i];
                            battleLevels2[i] = sideLevels[side][i];
                            battleSlots2[i] = sideSlots[side][i];
                            battleTimes2[i] = sideTimes[side][i];
                            battlePosX2[i] = sidePosX[side][i];
                            battleRows2[i] = sideRows[side][i];
                            battleCols2[i] = sideCols[side][i];
                            battleFlags2[i] = sideFlags[side][i];
                            count1++;
                            entryCount++;
                        }
                    }
                }

                // Each group on this side carries two ints applied to every unit in it, then that
                // many units.
                byte wallLevel = DataReader.readByte2(root);
                for (int i = 0; i < wallLevel; i++) {
                    int slot = DataReader.readInt2(root);
                    int integrity = DataReader.readInt2(root);
                    byte itemCount = DataReader.readByte2(root);
                    // Base X is mapHeight minus 180; groups with fewer than 5 units get an extra
                    // random multiple of 40. Example: mapHeight 600 gives 420, and unit j = 2 of a
                    // new entry lands at 420 + 2 * 40 = 500.
                    localWidth = mapHeight - 200 + 20;
                    if (itemCount < 5) {
                        localWidth += MathUtil.abs(MathUtil.randomBelow(5 - itemCount)) * 40;
                    }
                    for (int j = 0; j < itemCount; j++) {
                        long battleId = DataReader.readLong2(root);
                        String battleName = DataReader.readUTF2(root);
                        byte battleLevel = DataReader.readByte2(root);
                        // A known id has its registry name, level and time refreshed in place; an
                        // unknown id is appended at nameIndex while room remains, otherwise only
                        // the side table gets it.
                        int knownIndex = MathUtil.indexOf(battleId, battleIds);
                        if (knownIndex >= 0) {
                            battleNames[knownIndex] = battleName;
                            battleLevels[knownIndex] = battleLevel;
                            battleTimes[knownIndex] = GameStateMachine.getElapsed();
                        } else if (nameIndex < battleIds.length) {
                            battleIds[nameIndex] = battleId;
                            battleNames[nameIndex] = battleName;
                            battleLevels[nameIndex] = battleLevel;
                            battleTimes[nameIndex++] = GameStateMachine.getElapsed();
                        }
                        boolean newEntry = true;
                        // An id already in the scratch arrays only has its two ints and time
                        // updated, keeping its earlier X position.
                        for (int k = 0; k < battleIds2.length; k++) {
                            if (battleIds2[k] == battleId) {
                                battleLevels2[k] = slot;
                                battleSlots2[k] = integrity;
                                battleTimes2[k] = GameStateMachine.getElapsed();
                                newEntry = false;
                                break;
                            }
                        }

                        // New ids go to the next scratch slot with their computed X; count1 limits
                        // this to 200 slots.
                        if (newEntry && count1 < battleIds2.length) {
                            battleIds2[count1] = battleId;
                            battleLevels2[count1] = slot;
                            battleSlots2[count1] = integrity;
                            battleTimes2[count1] = GameStateMachine.getElapsed();
                            battlePosX2[count1] = (short) (localWidth + j * 40);
                            entryCount++;
                            count1++;
                        }
                    }
                }

                // The side's arrays are reallocated to exactly entryCount and filled by compacting
                // scratch slots whose id is non-zero, in scratch order.
                sideIds[side] = new long[entryCount];
                sideLevels[side] = new int[entryCount];
                sideSlots[side] = new int[entryCount];
                sideTimes[side] = new long[entryCount];
                sidePosX[side] = new short[entryCount];
                sideRows[side] = new short[entryCount];
                sideCols[side] = new short[entryCount];
                sideFlags[side] = new boolean[entryCount];
                int idx = 0;
                for (int i = 0; i < battleIds2.length; i++) {
                    if (battleIds2[i] != 0) {
                        sideIds[side][idx] = battleIds2[i];
                        sideLevels[side][idx] = battleLevels2[i];
                        sideSlots[side][idx] = battleSlots2[i];
                        sideTimes[side][idx] = battleTimes2[i];
                        sidePosX[side][idx] = battlePosX2[i];
                        sideRows[side][idx] = battleRows2[i];
                        sideCols[side][idx] = battleCols2[i];
                        sideFlags[side][idx] = battleFlags2[i];
                        idx++;
                    }
                }
            }

            // Load command specs
            if (commandTypes == null) {
                commandIds = new long[30][2][][];
                commandPosX = new short[30][2][][];
                commandRefs = new long[30][2][][];
                commandValues = new short[30][2][][];
                commandLevels = new short[30][2][][];
                commandStates = new byte[30][2][][];
                commandTypes = new byte[30][];
                commandSlots = new byte[30][];
                attackTargets = new byte[100];
                attackSides = new byte[100];
                attackDamage = new short[100];
                skillIds = new short[100];
                skillTargets = new byte[100];
                skillLevels = new byte[100];
                skillDamage = new short[100];
                retreatIds = new byte[100];
                retreatSlots = new byte[100];
                for (int i = 0; i < 100; i++) {
                    attackTargets[i] = -1;
                    skillTargets[i] = -1;
                    retreatIds[i] = -1;
                }
            }

            byte totalCommands = DataReader.readByte2(root);
            int cmdIndex = 0;
            // New command groups start at the first group with a null type row; if none is null
            // the search leaves cmdIndex at 0.
            for (int i = 0; i < commandTypes.length; i++) {
                if (commandTypes[i] == null) {
                    cmdIndex = i;
                    break;
                }
            }

            if (cmdIndex >= 0) {
                for (int i = 0; i < totalCommands; i++) {
                    // Writing past the 30th group logs a buffer overflow and wraps to group 0,
                    // overwriting its contents.
                    if (cmdIndex >= commandTypes.length) {
                        ThreadUtil.logError("指令组缓冲区溢出！");
                        cmdIndex = 0;
                    }

                    commandIds[cmdIndex] = new long[2][][];
                    commandPosX[cmdIndex] = new short[2][][];

                    // Load command entries per side
                    for (int sideIdx = 0; sideIdx < 2; sideIdx++) {
                        // readCount turns a negative count into 0, so a side or group with a
                        // negative count gets an empty array and reads nothing more.
                        byte sideCount = readCount(root);
                        commandIds[cmdIndex][sideIdx] = new long[sideCount][];
                        commandPosX[cmdIndex][sideIdx] = new short[sideCount][];
                        for (int j = 0; j < sideCount; j++) {
                            byte count = readCount(root);
                            commandIds[cmdIndex][sideIdx][j] = new long[count];
                            commandPosX[cmdIndex][sideIdx][j] = new short[count];
                            for (int k = 0; k < count; k++) {
                                commandIds[cmdIndex][sideIdx][j][k] = DataReader.readLong2(root);
                                // An id of -1 is an empty entry and is followed by no further
                                // fields; any other id is followed by its X position.
                                if (commandIds[cmdIndex][sideIdx][j][k] != -1) {
                                    commandPosX[cmdIndex][sideIdx][j][k] = DataReader.readShort2(root);
                                    // When the header flag is set, each real entry also carries a
                                    // name and level, which are appended to the registry without
                                    // checking whether the id is already there.
                                    if (revealAll) {
                                        String revealedName = DataReader.readUTF2(root);
                                        byte revealedLevel = DataReader.readByte2(root);
                                        if (nameIndex < battleIds.length) {
                                            battleIds[nameIndex] = commandIds[cmdIndex][sideIdx][j][k];
                                            battleNames[nameIndex] = revealedName;
                                            battleLevels[nameIndex] = revealedLevel;
                                            battleTimes[nameIndex++] = GameStateMachine.getElapsed();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    commandRefs[cmdIndex] = new long[2][][];
                    commandValues[cmdIndex] = new short[2][][];
                    commandLevels[cmdIndex] = new short[2][][];
                    commandStates[cmdIndex] = new byte[2][][];
                    for (int sideIdx = 0; sideIdx < 2; sideIdx++) {
                        byte sideCount = readCount(root);
                        commandRefs[cmdIndex][sideIdx] = new long[sideCount][];
                        commandValues[cmdIndex][sideIdx] = new short[sideCount][];
                        commandLevels[cmdIndex][sideIdx] = new short[sideCount][];
                        commandStates[cmdIndex][sideIdx] = new byte[sideCount][];
                        for (int j = 0; j < sideCount; j++) {
                            byte count = readCount(root);
                            commandRefs[cmdIndex][sideIdx][j] = new long[count];
                            commandValues[cmdIndex][sideIdx][j] = new short[count];
                            commandLevels[cmdIndex][sideIdx][j] = new short[count];
                            commandStates[cmdIndex][sideIdx][j] = new byte[count];
                            for (int k = 0; k < count; k++) {
                                commandRefs[cmdIndex][sideIdx][j][k] = DataReader.readLong2(root);
                                if (commandRefs[cmdIndex][sideIdx][j][k] != -1) {
                                    commandValues[cmdIndex][sideIdx][j][k] = DataReader.readShort2(root);
                                    commandLevels[cmdIndex][sideIdx][j][k] = DataReader.readShort2(root);
                                    if (revealAll) {
                                        String revealedName = DataReader.readUTF2(root);
                                        byte revealedLevel = DataReader.readByte2(root);
                                        if (nameIndex < battleIds.length) {
                                            battleIds[nameIndex] = commandRefs[cmdIndex][sideIdx][j][k];
                                            battleNames[nameIndex] = revealedName;
                                            battleLevels[nameIndex] = revealedLevel;
                                            battleTimes[nameIndex++] = GameStateMachine.getElapsed();
                                        }
                                    }
                                    int targetIdx = -1;
                                    long targetId = commandRefs[cmdIndex][sideIdx][j][k];
                                    // Linear search for this reference in the registry; -1 when it
                                    // is absent.
                                    for (int n = 0; n < battleIds.length; n++) {
                                        if (battleIds[n] == targetId) {
                                            targetIdx = n;
                                            break;
                                        }
                                    }

                                    // The first non-zero value seen for a registered unit becomes
                                    // its cost; later values never replace it.
                                    if (targetIdx >= 0 && battleCosts[targetIdx] == 0) {
                                        battleCosts[targetIdx] = commandValues[cmdIndex][sideIdx][j][k];
                                    }

                                    // Every real entry in this section is marked with state 2;
                                    // empty entries keep 0.
                                    commandStates[cmdIndex][sideIdx][j][k] = 2;
                                }
                            }
                        }
                    }

                    // Each command starts with a type byte: 0 takes an attack slot, 1 a skill
                    // slot, 2 a retreat slot, 10 reads one byte; any other type reads nothing
                    // more.
                    byte commandCount = readCount(root);
                    commandTypes[cmdIndex] = new byte[commandCount];
                    commandSlots[cmdIndex] = new byte[commandCount];
                    for (int j = 0; j < commandCount; j++) {
                        commandTypes[cmdIndex][j] = DataReader.readByte2(root);
                        int targetIdx = 0;
                        byte targetId;
                        boolean isTarget;
                        int rowSize;
                        int rowIndex;
                        int colIndex;

                        if (commandTypes[cmdIndex][j] == 0) {
                            isTarget = false;
                            // Takes the first attack slot whose target is -1 and reads target,
                            // side and damage into it.
                            for (int k = 0; k < attackTargets.length; k++) {
                                if (attackTargets[k] != -1) {
                                    continue;
                                }
                                attackTargets[k] = DataReader.readByte2(root);
                                attackSides[k] = DataReader.readByte2(root);
                                attackDamage[k] = DataReader.readShort2(root);
                                isTarget = true;
                                targetIdx = k;
                                break;
                            }
                            // With no free slot the same byte, byte and short are still read and
                            // dropped so the next command starts at the right place.
                            if (!isTarget) {
                                ThreadUtil.logError("普通攻击指令缓冲溢出");
                                DataReader.readByte2(root);
                                DataReader.readByte2(root);
                                DataReader.readShort2(root);
                            } else {
                                // The flat target index is split into side, row and column using
                                // side 0's size, which needs side 0 to have at least one group.
                                // Example: side 0 with 3 rows of 4 gives rowSize 12; target 14
                                // selects side 1 at index 2, and with 4 columns in side 1 that is
                                // row 0, column 2.
                                rowSize = commandRefs[cmdIndex][0].length * commandRefs[cmdIndex][0][0].length;
                                rowIndex = attackTargets[targetIdx] < rowSize ? 0 : 1;
                                colIndex = attackTargets[targetIdx] >= rowSize ? attackTargets[targetIdx] - rowSize : attackTargets[targetIdx];
                                int row = colIndex / commandRefs[cmdIndex][rowIndex][0].length;
                                int col = colIndex % commandRefs[cmdIndex][rowIndex][0].length;
                                ThreadUtil.log(findBattleIndex(commandRefs[cmdIndex][rowIndex][row][col]) + " 攻击 ");
                                targetId = attackSides[targetIdx];
                                // A negative side byte is logged with its own message.
                                if (targetId < 0) {
                                    ThreadUtil.logError("城墙");
                                }
                            }
                        } else if (commandTypes[cmdIndex][j] == 1) {
                            isTarget = false;
                            for (int k = 0; k < skillTargets.length; k++) {
                                if (skillTargets[k] != -1) {
                                    continue;
                                }
                                // The skill id arrives as a single byte and is widened to a short;
                                // three more fields follow.
                                skillIds[k] = (short) DataReader.readByte2(root);
                                skillTargets[k] = DataReader.readByte2(root);
                                skillLevels[k] = DataReader.readByte2(root);
                                skillDamage[k] = DataReader.readShort2(root);
                                isTarget = true;
                                targetIdx = k;
                                break;
                            }
                            // With no free skill slot, the three bytes and one short are read and
                            // dropped to keep the stream aligned.
                            if (!isTarget) {
                                ThreadUtil.logError("技能攻击指令缓冲溢出");
                                DataReader.readByte2(root);
                                DataReader.readByte2(root);
                                DataReader.readByte2(root);
                                DataReader.readShort2(root);
                            }
                        } else if (commandTypes[cmdIndex][j] == 2) {
                            isTarget = false;
                            // The retreat slot index is mapped to a side, row and column the same
                            // way as the attack target, only to log the retreating unit's name.
                            for (int k = 0; k < retreatIds.length; k++) {
                                if (retreatIds[k] != -1) {
                                    continue;
                                }
                                retreatIds[k] = DataReader.readByte2(root);
                                retreatSlots[k] = DataReader.readByte2(root);
                                isTarget = true;
                                targetIdx = k;
                                rowSize = commandRefs[cmdIndex][0].length * commandRefs[cmdIndex][0][0].length;
                                rowIndex = retreatSlots[targetIdx] < rowSize ? 0 : 1;
                                colIndex = retreatSlots[targetIdx] >= rowSize ? retreatSlots[targetIdx] - rowSize : retreatSlots[targetIdx];
                                int row = colIndex / commandRefs[cmdIndex][rowIndex][0].length;
                                int col = colIndex % commandRefs[cmdIndex][rowIndex][0].length;
                                ThreadUtil.log(findBattleIndex(commandRefs[cmdIndex][rowIndex][row][col]) + " 撤退！");
                                break;
                            }
                            // With no free retreat slot, its two bytes are read and dropped.
                            if (!isTarget) {
                                ThreadUtil.logError("撤退指令缓冲溢出");
                                DataReader.readByte2(root);
                                DataReader.readByte2(root);
                            }
                        } else if (commandTypes[cmdIndex][j] == 10) {
                            targetId = DataReader.readByte2(root);
                        }
                        // Stores the pool slot the command used; commands that take no pool slot
                        // record 0.
                        commandSlots[cmdIndex][j] = (byte) targetIdx;
                    }
                    cmdIndex++;
                }
            } else {
                ThreadUtil.logError("指令组缓冲区溢出！");
            }

            // The camera block is a presence flag, then a second flag that decides whether
            // GameData2.load reads the rest from the stream.
            boolean hasCameraPos = DataReader.readBoolean2(root);
            if (hasCameraPos) {
                boolean camReset = DataReader.readBoolean2(root);
                if (camReset) {
                    GameData2.load(root);
                }
            }

            // The first full update outside state 14 switches to it and computes per-side offsets
            // from mapWidth.
            if (GameStateMachine.getState() != 14) {
                GameStateMachine.setState(14);
                sideOffsetX = new int[2];
                sideOffsetY = new int[2];
                int offset = mapWidth / 2 - 528;

                for (int side = 0; side < 2; side++) {
                    // Example: mapWidth 1200 gives offset 72; a side with 5 units gets X 40 and Y
                    // 32, while one with 20 units gets 160, capped to 72, and Y 0.
                    sideOffsetX[side] = (short) (sideCounts[side] << 3);
                    if (sideOffsetX[side] > offset) {
                        sideOffsetX[side] = offset;
                    }
                    sideOffsetY[side] = offset - sideOffsetX[side];
                }
            }
        } else {
            // Battle-over branch: shows the localized notice, re-enables input and clears pending
            // window input before reading the optional camera block.
            TipPanel.showSureDialog(
                    LocaleStrings.localize(61, "di_提示战斗结束", null));
            GameScreen.setInputEnabled(true);
            WindowRegistry.clearInput();
            boolean hasCameraPos = DataReader.readBoolean2(root);
            if (hasCameraPos) {
                GameData2.load(root);
            }
        }
    }

    /**
     * Returns the registry name stored for id, or an empty string when the id is not registered.
     */
    private static String findBattleIndex(long id) {
        for (int i = 0; i < battleIds.length; i++) {
            if (battleIds[i] == id) {
                return battleNames[i];
            }
        }
        return "";
    }

    /**
     * Clamps a negative count byte to 0 so it can be used directly as an array size and loop
     * bound.
     */
    private static byte readCount(String root) {
        byte count = DataReader.readByte2(root);
        return count < 0 ? 0 : count;
    }
}
