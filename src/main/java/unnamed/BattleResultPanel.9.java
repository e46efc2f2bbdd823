/*
 * Builds and sends team-dungeon requests (exit team, start battle, result request, result info)
 * and decodes the server's replies into static state that other screens read. Every reply handler
 * reads fields in a fixed order from a named packet, so each read sequence must match the server's
 * layout exactly. Replies also move the game between phases through shared flags such as
 * battleState, lastStage, hasOpened and connected, and through GameState's state 69. The team list
 * fills a set of parallel arrays indexed by group and then by member.
 */
package unnamed;

/**
 * Team dungeon requests and the handling of their replies from the server.
 */
public final class BattleResultPanel {
    /**
     * Screen and cache sizes are read once, when the class is first initialised, so later screen
     * changes do not update them.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int imageCount = UiDraw.getFontHeight();
    private static int contentHeight = TipPanel.footerY - 15;
    private static int offsetY;
    private static boolean pending;
    private static byte lastStage;
    private static byte pendingAction = 0;
    private static String bakImageKey = "copyergroupbakimage";
    private static boolean orderSent;
    public static boolean active;
    static byte actionKind;
    private static boolean busy;
    private static int selectedRow;
    private static int tabIndex;
    private static boolean confirmed;
    private static byte chestState = 0;
    private static byte battleState;
    private static boolean hasOpened;
    private static int lastOpen;
    private static long elapsedB;
    private static boolean initialized = false;
    private static int itemIndex;
    private static int detailRow;
    public static byte battleMode;
    private static byte lastCode;
    private static byte teamStatus;
    /**
     * teamIds, groupMembers, groupLevels and counts2 are parallel per-group arrays, and each one
     * is replaced whenever a successful team list arrives.
     */
    private static long[] teamIds;
    private static String[] groupMembers;
    private static byte[] groupLevels;
    /**
     * Each per-member table is indexed [group][member], and each inner array's length equals
     * counts2 for that group.
     */
    private static String[][] memberNames;
    private static short[][] frames;
    private static byte[][] memberRanks;
    private static byte[][] memberFlags;
    private static int[][] memberScores;
    private static int[][] counts;
    private static byte[][] bitmaps;
    /**
     * cube[group][member] always holds exactly two ints, read one after the other for each member.
     */
    private static int[][][] cube;
    private static int packageResp;
    private static int lastItemId;
    private static String filterName;
    private static int[] counts2;
    private static long[] rewardIds;
    private static String[] fileNames;
    private static String[] gongluePanelTags;
    private static long[] clearTimes;
    private static long[] endTimes;
    private static long battleId;
    private static byte battleType;
    static short boxHeight;
    static int frameCounter;
    private static boolean connected;
    private static int lives;
    private static int enemyDamage;
    private static long clearTimeMs;
    private static byte priority;
    private static String baseDescription = "";
    private static String firstClearText = "";
    private static boolean firstClear;
    private static byte[] extraCodes;
    private static String[] extraNames;
    private static short currentItemId;

    /**
     * Reads the team list reply and opens or refreshes the team panel
     */
    public static void loadBattleData(String packageName) {
        TipPanel.setTipVisible(false);

        // The mode byte is stored even when the status byte below is non-zero, so battleMode
        // changes on failed replies too.
        battleMode = DataReader.readByte2(packageName);

        if (DataReader.readByte2(packageName) == 0) {
            packageResp = DataReader.readInt2(packageName);

            lastItemId = DataReader.readShort2(packageName);
            filterName = DataReader.readUTF2(packageName);
            // The group count and member counts arrive as signed bytes, so counts above 127 would
            // read as negative and make the array allocation fail; a count of 0 gives empty
            // arrays.
            int groupCount = DataReader.readByte2(packageName);

            teamIds = new long[groupCount];
            groupMembers = new String[groupCount];
            groupLevels = new byte[groupCount];
            memberNames = new String[groupCount][];
            frames = new short[groupCount][];
            memberRanks = new byte[groupCount][];
            memberFlags = new byte[groupCount][];
            memberScores = new int[groupCount][];
            counts = new int[groupCount][];
            bitmaps = new byte[groupCount][];
            cube = new int[groupCount][][];
            counts2 = new int[groupCount];

            for (int i = 0; i < groupCount; ++i) {
                teamIds[i] = DataReader.readLong2(packageName);
                groupMembers[i] = DataReader.readUTF2(packageName);
                groupLevels[i] = DataReader.readByte2(packageName);
                byte memberCount = DataReader.readByte2(packageName);
                counts2[i] = memberCount;

                memberNames[i] = new String[memberCount];
                frames[i] = new short[memberCount];
                memberRanks[i] = new byte[memberCount];
                memberFlags[i] = new byte[memberCount];
                memberScores[i] = new int[memberCount];
                counts[i] = new int[memberCount];
                bitmaps[i] = new byte[memberCount];
                cube[i] = new int[memberCount][2];

                for (int j = 0; j < memberCount; ++j) {
                    memberNames[i][j] = DataReader.readUTF2(packageName);
                    frames[i][j] = DataReader.readShort2(packageName);
                    memberRanks[i][j] = DataReader.readByte2(packageName);
                    memberFlags[i][j] = DataReader.readByte2(packageName);
                    memberScores[i][j] = DataReader.readInt2(packageName);
                    counts[i][j] = DataReader.readInt2(packageName);
                    bitmaps[i][j] = DataReader.readByte2(packageName);
                    cube[i][j][0] = DataReader.readInt2(packageName);
                    cube[i][j][1] = DataReader.readInt2(packageName);
                }
            }

            // result selects the panel layout passed to setupGroupPanel, and it stays 0 for any
            // mode not handled below.
            lastStage = 1;
            byte result = 0;

            // In mode 9, anyFilled means at least one group has members and allFilled means every
            // group has members; for example, tier info {3,5} with 3 non-empty groups gives 2,
            // while 2 groups where only one is filled gives 1.
            if (battleMode == 9) {
                boolean anyFilled = false;
                boolean allFilled = false;

                if (groupCount != 0) {
                    for (int i = 0; i < groupCount; ++i) {
                        if (counts2[i] > 0) {
                            anyFilled = true;
                            break;
                        }
                        anyFilled = false;
                    }

                    for (int i = 0; i < groupCount; ++i) {
                        if (counts2[i] > 0) {
                            allFilled = true;
                        } else {
                            allFilled = false;
                            break;
                        }
                    }

                    // getTierInfo is read with [0] and [1] as group-count thresholds for
                    // lastItemId; a full match on either count gives 2.
                    if (groupCount == ItemData.getTierInfo((short) lastItemId)[1] && allFilled) {
                        result = 2;
                    } else if (groupCount == ItemData.getTierInfo((short) lastItemId)[0] && allFilled) {
                        result = 2;
                    } else if (groupCount < ItemData.getTierInfo((short) lastItemId)[0] && anyFilled) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }

            } else if (battleMode == 10) {
                result = 3;

            } else if (battleMode == 11) {
                result = 4;

            } else if (battleMode == 0) {
                result = 5;
            }

            // hasOpened is a one-shot flag that is always cleared at the end of this method, so it
            // affects only the first reply after it is set.
            if (hasOpened) {
                GameStateMachine.setState(69);
            }

            // Without hasOpened and with the panel not showing (battleState != 1), only state 4
            // refreshes the layout, and detailRow is clamped first because the new list may have
            // fewer groups.
            if (battleState != 1 && !hasOpened) {
                if (battleState == 4 && !hasOpened) {
                    if (detailRow >= groupMembers.length) {
                        detailRow = 0;
                    }

                    layoutButtons();
                }

            } else if (teamStatus == 3 && battleState != 1) {
                elapsedB = ThreadUtil.currentTimeMillis() / 1000L;
                initialized = true;

            } else {
                // elapsedB stores whole seconds taken from the millisecond clock.
                elapsedB = ThreadUtil.currentTimeMillis() / 1000L;
                initialized = true;
                lastStage = 1;
                byte currentValue = result;

                // The backing image is dropped and recreated at the current screen size on every
                // platform mode except 1.
                if (CopyerList.getMode() != 1) {
                    UiDraw.removeImage(bakImageKey);
                    UiDraw.createBlankImage(bakImageKey, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                }

                lastOpen = currentValue;
                setupGroupPanel(currentValue);
                // battleState is set to 1 only after setupGroupPanel has run, so code that checks
                // for 1 sees a panel that is already built.
                battleState = 1;
                pending = true;
            }

        } else if (GameStateMachine.getState() == 69 && lastStage == 1 && battleState == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(1186, "di_\u63d0\u793a\u961f\u4f0d\u66f4\u8d25", null));
        }

        hasOpened = false;
    }

    /**
     * Packs multiple values into a long field
     */
    public static long packValues(short value1, int value2, int value3, long value4) {
        // value4 fills bits 32 and up; value3 and value2 are shifted as ints before being widened,
        // so they land at bits 24 and 16 and overlap if value2 uses more than 8 bits. A negative
        // short value1 sign-extends across the whole long. Example: value1=5, value2=1, value3=0,
        // value4=2 gives 0x200010005.
        long packedValue = 0L | value4 << 32;
        packedValue |= value1;
        packedValue |= value3 << 24;
        packedValue |= value2 << 16;
        return packedValue;
    }

    /**
     * Writes a short and then an int under request id 6458; the byte array is taken before the
     * packet is released.
     */
    private static void sendExitTeam(short value1, int vaLue2) {
        String packageName = "reqFBExitTeam";
        DataReader.createOutput(packageName);
        DataReader.writeShort(packageName, value1);
        DataReader.writeInt(packageName, vaLue2);
        byte[] data = DataReader.toByteArray(packageName);
        DataReader.closeOutput(packageName);
        PacketBatch.addPayload((short) 6458, data);
    }

    /**
     * Processes exit team response
     */
    public static void onExitReply(String packageName) {
        byte success = DataReader.readByte2(packageName);
        String message = DataReader.readUTF2(packageName);

        if (success == 0) {
            reset();
            // teamStatus is assigned after reset(), so it holds 2 whatever reset() does.
            teamStatus = 2;
        } else {
            TipPanel.showSureDialog(message);
        }

    }

    /**
     * Uses the same layout as the exit request plus a trailing boolean, sent under id 6459.
     */
    private static void sendStartBattle(short value1, int vaLue2, boolean value3) {
        String packageName = "reqFBStart";
        DataReader.createOutput(packageName);
        DataReader.writeShort(packageName, value1);
        DataReader.writeInt(packageName, vaLue2);
        DataReader.writeBoolean(packageName, value3);
        byte[] data = DataReader.toByteArray(packageName);
        DataReader.closeOutput(packageName);
        PacketBatch.addPayload((short) 6459, data);
    }

    /**
     * Processes battle start response
     */
    public static void onStartReply(String packageName) {
        byte success = DataReader.readByte2(packageName);
        String message = DataReader.readUTF2(packageName);

        // A success only clears state, and a failure shows the server's own message.
        if (success == 0) {
            reset();
        } else {
            TipPanel.showSureDialog(message);
        }

    }

    /**
     * Reads a list of entries with ids, names and times
     */
    public static void loadRewardList(String packageName) {
        short itemId = DataReader.readShort2(packageName);
        // A non-negative id replaces all five parallel arrays together; -1 only clears confirmed,
        // and any other negative id leaves the earlier lists untouched.
        if (itemId >= 0) {
            byte rewardCount = DataReader.readByte2(packageName);
            rewardIds = new long[rewardCount];
            fileNames = new String[rewardCount];
            gongluePanelTags = new String[rewardCount];
            clearTimes = new long[rewardCount];
            endTimes = new long[rewardCount];

            for (int i = 0; i < rewardCount; ++i) {
                rewardIds[i] = DataReader.readLong2(packageName);
                fileNames[i] = DataReader.readUTF2(packageName);
                gongluePanelTags[i] = DataReader.readUTF2(packageName);
                clearTimes[i] = DataReader.readLong2(packageName);
                endTimes[i] = DataReader.readLong2(packageName);
            }

        } else if (itemId == -1) {
            confirmed = false;
        }

    }

    private static void sendResultRequest() {
        // The result request carries no body; the server answers it through handleBattleResult.
        PacketBatch.addPayload((short) 6461, new byte[0]);
    }

    /**
     * Parses battle result data from the server
     */
    public static void handleBattleResult(String packageName) {
        TipPanel.setTipVisible(false);
        battleMode = DataReader.readByte2(packageName);
        // Only modes 1 and 2 carry battle details, and any other mode just reports the end of the
        // dungeon while the panel is open or connected is set.
        if (battleMode != 1 && battleMode != 2) {
            if (GameStateMachine.getState() == 69 || connected) {
                TipPanel.showSureDialog(LocaleStrings.localize(1187, "di_\u63d0\u793a\u526f\u6218\u7ed3\u675f", null));
            }

        } else {
            battleId = DataReader.readLong2(packageName);
            battleType = DataReader.readByte2(packageName);
            boxHeight = DataReader.readShort2(packageName);
            frameCounter = DataReader.readInt2(packageName);
            BattleController.setBattleSpeed(battleType);
            // The battle fields are stored and the speed is applied before the state check, so
            // they update even when no screen reacts.
            checkChanged();

            if (GameStateMachine.getState() == 69 || connected) {
                // boxHeight is matched against column 0 of CopyerList.records, and column 2 is
                // checked for the value 1.
                if (lastCode != -1) {
                    boolean hasIndex = false;
                    int index = 0;
                    CopyerList.loadRecords();

                    for (int i = 0; i < CopyerList.recordCount; ++i) {
                        if (CopyerList.records[i][0] == boxHeight) {
                            index = i;
                            hasIndex = true;
                            break;
                        }

                        hasIndex = false;
                    }

                    // On app types other than "003", the dungeon's script is played unless a
                    // record exists with column 2 equal to 1. The record is then updated with 2,
                    // so later results send the army order directly instead.
                    if (!AppConfig.getTypeNum().equals("003") && (!hasIndex || CopyerList.records[index][2] != 1)) {
                        GameStateMachine.setState(69);
                        lastStage = 5;
                        pendingAction = 0;
                        MainMenu2.markReady(true);
                        int scriptIndex = ItemData.indexOf(boxHeight);
                        String script = "";
                        // An unknown dungeon or a missing notes table leads to an empty script
                        // being loaded.
                        if (scriptIndex >= 0 && ItemData.notes != null) {
                            script = ItemData.notes[scriptIndex];
                        }

                        SceneController.loadScript(script);
                        active = true;
                        SceneController.setMenuChoice(-1);
                        CopyerList.updateRecords(boxHeight, CopyerList.records, 2, CopyerList.recordCount);
                    } else {
                        CityMenu.sendArmyOrder(battleId, 2);
                        orderSent = true;
                    }
                } else {
                    GameStateMachine.setPrevState(69);
                    CityMenu.sendArmyOrder(battleId, 2);
                    orderSent = true;
                }
            }
        }

        // connected is always cleared, so it lets only the next result reply through.
        connected = false;
    }

    private static void sendResultInfo(int value1) {
        String packageName = "reqFBResultInfo";
        DataReader.createOutput(packageName);
        // The argument is cast to a byte, so only its low 8 bits are sent under id 6462.
        DataReader.writeByte(packageName, (byte) value1);
        byte[] data = DataReader.toByteArray(packageName);
        DataReader.closeOutput(packageName);
        PacketBatch.addPayload((short) 6462, data);
    }

    /**
     * Processes state refresh response and updates game state
     */
    public static void handleRefreshReply(String packageName) {
        TipPanel.setTipVisible(false);
        // chestState becomes 2 and the glass is removed on every reply, whether it succeeds or
        // fails.
        chestState = 2;
        TipPanel.disableGlass();
        byte code = DataReader.readByte2(packageName);
        if (code == 0) {
            currentItemId = DataReader.readShort2(packageName);
            lives = DataReader.readInt2(packageName);
            enemyDamage = DataReader.readInt2(packageName);
            clearTimeMs = DataReader.readLong2(packageName);
            priority = DataReader.readByte2(packageName);
            baseDescription = DataReader.readUTF2(packageName);
            firstClear = DataReader.readBoolean2(packageName);
            // firstClearText is read only when the flag is set, so otherwise it keeps the text
            // from an earlier reply.
            if (firstClear) {
                firstClearText = DataReader.readUTF2(packageName);
            }

            boolean hasExtras = DataReader.readBoolean2(packageName);

            byte length;
            byte length2;
            int i;
            // When no extras are sent, extraCodes and extraNames keep their previous arrays rather
            // than being emptied.
            if (hasExtras) {
                length = DataReader.readByte2(packageName);
                extraCodes = new byte[length];

                for (i = 0; i < length; ++i) {
                    extraCodes[i] = DataReader.readByte2(packageName);
                }

                length2 = DataReader.readByte2(packageName);
                extraNames = new String[length2];

                for (i = 0; i < length2; ++i) {
                    extraNames[i] = DataReader.readUTF2(packageName);
                }
            }

            // Only in battle mode 3 does a successful refresh switch to state 69 and set lastStage
            // to 4.
            if (battleMode == 3) {
                GameStateMachine.setState(69);
                lastStage = 4;
                setPhase2((byte) 0);
            }

        } else {
            reset();
            TipPanel.showInfoDialog(LocaleStrings.localize(1188, "di_\u63d0\u793a\u91cd\u65b0\u5237\u526f", null));
        }

    }

    /**
     * Returns the first linked id whose required count (column 1) is greater than the inventory
     * total for that id (column 0). For example, links {{7,3},{9,1}} with 3 of item 7 and 0 of
     * item 9 returns 9. It returns -1 when there are no links or every requirement is met.
     */
    private static short findOpenStage(short value1) {
        short[][] links = ItemData.getLinks(value1);
        if (links == null) {
            return -1;
        } else {
            for (int i = 0; i < links.length; ++i) {
                if (links[i][1] > RecordDatabase.sumCountsForId((long) links[i][0])) {
                    return links[i][0];
                }
            }

            return -1;
        }
    }

    /**
     * Whether a label ending in a full-width '>' has the player's name before its last full-width '<'
     */
    private static boolean checkSuffixMatch(String label) {
        if (label.endsWith("\uff1e")) {
            String reversed = "";

            int split;
            int cursor;

            // Building the reversed copy makes indexOf find the last '<', measured from the end of
            // the label.
            for (cursor = label.length() - 1; cursor >= 0; --cursor) {
                reversed = reversed + label.substring(cursor, cursor + 1);
            }

            // For "Bob<x>" written with full-width brackets, the length is 6 and '<' sits at
            // reversed index 2, so split is 4 and the loop below copies characters 0 to 2. With no
            // '<', split becomes length+1, the break is never hit, and the prefix is everything
            // except the final '>'.
            split = label.length() - reversed.indexOf("\uff1c");

            String prefix = "";

            for (cursor = 0; cursor < label.length() - 1; ++cursor) {
                if (cursor == split - 1) {
                    break;
                }

                prefix = prefix + label.substring(cursor, cursor + 1);
            }

            // The match is an exact, case-sensitive comparison against the player's name.
            if (prefix.equals(Player.getPlayerName())) {
                return true;
            }
        }

        return false;
    }
}
