/*
 * Drives the country, alliance and corps screens. Each send method writes a request into a named
 * DataReader output and queues the bytes with PacketBatch under a numeric code. Each matching
 * on...Result handler reads the reply from a request store in a fixed field order into the static
 * tables here, then rebuilds ListManager lists or shows a TipPanel dialog. All state is static and
 * shared between handlers, so a reply is shown correctly only if earlier calls left fields such as
 * layer, cityStep, memCtrlCode or armyToggle in the state it expects. Most tables are indexed by a
 * side of 0 or 1 and are allocated on the first reply that needs them. Readers must consume every
 * field in order, including the ones they discard, or every later read shifts.
 */
package unnamed;

public final class CountryScreen {
    /**
     * Screen mode read elsewhere; set to 5 once the allyadd menu is built, and reset to 0 when an
     * army member request fails.
     */
    static int mode;

    private static byte ARMY_MODE;

    private static byte armyFlag;

    static byte mode3;

    private static byte addPointType;

    private static byte allyOpen;

    private static byte armyOpen;

    private static short[] panelBounds2;

    private static byte memberState2;

    private static long corpId;

    private static byte armyIndex3;

    private static boolean armyInfoSent;

    private static boolean armyInfoSentAlt;

    private static boolean recruitListDirty;

    private static boolean corpInfoDirty;

    private static byte armyToggle;

    private static boolean corpMemDirty;

    private static boolean armyMemDirty;

    /**
     * Screen size is read once, at class initialization. sw and sh must stay declared above the
     * fields derived from them, because static initializers run in textual order and a later
     * declaration would still be 0 when read.
     */
    private static int sw = ThreadUtil.getScreenWidth();

    private static int sh = ThreadUtil.getScreenHeight();

    private static int panelWidth = TipPanel.panelWidth - 10;

    private static int panelHeight;

    private static int bodyHeight;

    /**
     * Scales a 5-pixel gap from a 240-wide reference screen. At sw = 480 this gives 5 * 480 / 240
     * = 10; integer division truncates, so sw = 300 gives 6.
     */
    private static int cellWidth = 5 * sw / 240;

    private static int cellHeight = 5 * sh / 320;

    private static int rowHeight = TipPanel.getFrameHeight(8);

    /**
     * Width of each bottom-bar button. At sw = 240, cellWidth is 5 and the button is 40 + 10 = 50
     * pixels wide.
     */
    private static int buttonWidth = 40 + 2 * cellWidth;

    private static int lineHeight = UiDraw.getFontHeight();

    private static byte allyMode;

    private static byte ally2State;

    private static byte applyIndex;

    /**
     * One flag per side, 0 and 1; loadAllyApplyList sets the flag for a side to false when that
     * side's data arrives.
     */
    private static boolean[] applyLoaded = {false, false};

    private static byte screenState;

    private static boolean changeCountryActive;

    private static boolean builderListed;

    private static short changeListTotal;

    private static short changeListPage;

    private static byte changeCountryTab;

    private static long[] countryIds;

    private static String[] countryNames;

    private static String[] builderNames;

    private static String[] countryCodes;

    private static short[] countryColors;

    /**
     * Stays -1 until the first recruit reply; after that it holds the server state remapped
     * through {2, 1, 0}.
     */
    private static int applyStatus = -1;

    static short[][] armyStats;

    static String[][] allyNames;

    static long[][] allyStamps;

    static String[][] allianceNames;

    static String[][] allyKings;

    static short[][] allyCityCounts;

    /**
     * Chooses the branch openAllyAddMenu takes: 0 builds the allyadd menu and list, 1 refreshes
     * the changecountry list.
     */
    private static byte layer;

    private static String[][] applyNames;

    private static String[][] applyRanks;

    private static long[][] applyTimes;

    private static short[][] armyPosTable2;

    private static long[][] armyIds;

    private static String[][] armyNames;

    private static String[][] armyTitles;

    private static short[][] armyLevels;

    private static short[][] armyRanks;

    private static String[][] armyTexts;

    private static byte[][] armyFlagsA;

    private static byte[][] armyFlagsB;

    static short corpLevel;

    static short corpMembers;

    static long corpFunds;

    static short corpTier;

    static short corpSlots;

    static String corpLeader;

    static String captionText;

    /**
     * Row count for the "point" list, read separately from the number of deputy entries, so the
     * two need not match.
     */
    private static int pointCount;

    private static String[] deputyNames;

    private static long[] deputyIds;

    private static byte[] deputyGenders;

    private static byte[] deputyLevels;

    private static long[] deputyWins;

    private static long[] deputyReputations;

    private static short[][] armyPosTable;

    private static String[][] memberNames3;

    private static long[][] armyIdTable;

    private static byte[][] armyFlagsC;

    private static byte[][] armyFlagsD;

    private static byte[][] armyFlagsE;

    private static long[] armyRanksA;

    private static long[] armyRanksB;

    private static short[] rankLimits;

    private static String[] recruitNames2;

    private static long[] applicantIds;

    private static byte[] recruitFlagsA;

    private static byte[] recruitFlagsB;

    /**
     * Operation code of the last sendCorpMemCtrlRequest, kept so that onMemCtrlResult can call
     * layoutPanels only after operation 3.
     */
    private static int memCtrlCode;

    /**
     * Chooses what onCountryInfoResult does with a reply whose from is 0; setCountryStatus must
     * set it before the reply is handled.
     */
    private static byte cityStep;

    static String corpName;

    static String corpMotto;

    static String leaderName2;

    static String corpAlias;

    static String armyKey;

    static int corpScore;

    static int corpRank;

    static int corpLocation;

    static int corpGrade;

    static int corpSize;

    static long corpTime;

    private static int changeCost;

    /**
     * Handles the reply that fills side 1 of the ally tables. With layer 0 it builds the allyadd
     * button bar and list and switches mode to 5. With layer 1 it copies the side-1 tables into
     * the change-country fields and rebuilds that list. The result byte is read first because
     * readSlotData consumes the rest of the reply; it is passed side 1, and every ally table used
     * below is read at index 1.
     */
    public static void openAllyAddMenu(String requestStore) {
        byte result = DataReader.readByte2(requestStore);
        readSlotData(1, requestStore);
        TipPanel.setTipVisible(false);
        if (layer == 0) {
            String menuName = "allyadd";
            String[] commands = {"up", "page", "down", "return"};

            // The command queue is cleared and refilled on each call, so the bar always holds
            // exactly these four commands; the page entry starts with the caption 0/0.
            CommandQueue.clearAll();
            MenuManager.removeMenu(menuName, false);
            CommandQueue.addPositionedCommand(commands[0],8, 2612, 2612, "", buttonWidth);
            CommandQueue.addPositionedCommand(commands[1],8, -1, -1, "0/0", buttonWidth);
            CommandQueue.addPositionedCommand(commands[2],8, 2617, 2617, "", buttonWidth);
            CommandQueue.addPositionedCommand(commands[3],8, 2547, 2547, "", buttonWidth);

            // Positions are added only when the menu has no items. The four buttons spread evenly
            // across the panel: with panelWidth 230 and buttonWidth 50, the spacing is (220 - 200)
            // / 3 = 6, so the buttons start at offsets 0, 56, 112 and 168 from x.
            if (MenuManager.countItems(menuName) == 0) {
                int x = TipPanel.panelX + 5;
                int y = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
                int spacing = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
                MenuManager.addItemAt(menuName, commands[0], x, y);
                MenuManager.addItemAt(menuName, commands[1], x + buttonWidth + spacing, y);
                MenuManager.addItemAt(menuName, commands[2], x + 2 * (buttonWidth + spacing), y);
                MenuManager.addItemAt(menuName, commands[3], x + 3 * (buttonWidth + spacing), y);
            }

            ListManager.removeList(menuName);
            // The list sits 5 pixels inside the panel and ends above the button row; its last
            // bound subtracts rowHeight plus margins from footerY.
            short[] bounds = new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - rowHeight)};
            if (ListManager.addList(menuName, bounds) == 0) {
                // setItemSize is called once per side-1 ally name with a height of 60, and only
                // when addList returns 0.
                for (int i = 0; i < allyNames[1].length; i++) {
                    ListManager.setItemSize(menuName, 60);
                }
            }

            ally2State = 0;
            allyMode = 0;
            mode = 5;
            GameScreen.skipFrame = true;
            return;
        }

        if (layer == 1) {
            // The change-country tables are refreshed only when the reply matches the open tab:
            // tab 0 with result 0, or tab 1 with result 2. Tab 1 with result 0 skips the refresh
            // but still clears changeCountryActive below.
            if (changeCountryTab == 0 && result == 0 || changeCountryTab == 1 && result == 2) {
                // armyStats[1] holds the page at index 0 and the total at index 1. The fields
                // below refer to the side-1 arrays directly rather than to copies.
                changeListTotal = armyStats[1][1];
                changeListPage = armyStats[1][0];
                countryIds = allyStamps[1];
                countryNames = allyNames[1];
                countryCodes = allianceNames[1];
                countryColors = allyCityCounts[1];
                builderNames = allyKings[1];

                String listName = "changecountry";
                // The old selection is read before the list is removed so that it can be restored
                // on the rebuilt list.
                int oldIndex = ListManager.getSelected(listName);
                ListManager.removeList(listName);

                // panelBounds2 must already be set, or this line throws. The list height leaves
                // room for two rows of buttons.
                short[] listBounds = new short[] { (short) (TipPanel.panelX + 5), panelBounds2[1], (short) (panelBounds2[2] - 5), (short) (panelBounds2[3] - 10 - 2 * rowHeight)};
                ListManager.addList(listName, listBounds);

                if (countryNames != null) {
                    for (int i = 0; i < countryNames.length; i++) {
                        ListManager.setItemSize(listName, 60);
                    }

                    if (oldIndex <= 0 && oldIndex >= ListManager.getItemCount(listName) - 1) {
                        if (oldIndex >= ListManager.getItemCount(listName) - 1) {
                            ListManager.selectItem(listName, ListManager.getItemCount(listName) - 1);
                        }
                    } else {
                        ListManager.selectItem(listName, oldIndex);
                    }
                }
            }

            // Result 0 ends the change-country step. Result 2 only clears builderListed.
            if (result == 0) {
                changeCountryActive = false;
                return;
            }

            if (result == 2) {
                builderListed = false;
            }
        }
    }

    /**
     * Reads one side of the apply tables: a count byte, then one status byte per record. The three
     * table holders are allocated together on first use, with two sides each, so sideIndex must be
     * 0 or 1 or the store throws. A negative count makes the array allocation throw. At most 127
     * records fit in the byte count.
     */
    private static void loadAllyApplyList(int sideIndex, String dataStream) {
        if (applyNames == null) {
            applyNames = new String[2][];
            applyRanks = new String[2][];
            applyTimes = new long[2][];
        }

        byte count = DataReader.readByte2(dataStream);
        applyNames[sideIndex] = new String[count];
        applyRanks[sideIndex] = new String[count];
        applyTimes[sideIndex] = new long[count];

        for (int i = 0; i < count; i++) {
            byte status;
            // Status 0 means that a full record follows: name, rank, a string that is read and
            // discarded, then a long time. Any other status reads nothing more for the record and
            // fills it with localized placeholder text and time 0.
            if ((status = DataReader.readByte2(dataStream)) == 0) {
                applyNames[sideIndex][i] = DataReader.readUTF2(dataStream);
                applyRanks[sideIndex][i] = DataReader.readUTF2(dataStream);
                DataReader.readUTF2(dataStream);
                applyTimes[sideIndex][i] = DataReader.readLong2(dataStream);
                continue;
            }

            applyNames[sideIndex][i] = LocaleStrings.localize(2043, "di_标题无", null);
            applyRanks[sideIndex][i] = LocaleStrings.localize(2043, "di_标题无", null);
            applyTimes[sideIndex][i] = 0L;
        }

        // The visible "allyapply" list is rebuilt only when this side is the one on screen, and
        // the first row is selected; the other side's data is just stored.
        if (sideIndex == applyIndex) {
            ListManager.removeItems("allyapply");
            for (int i = 0; i < applyNames[sideIndex].length; i++) {
                ListManager.setItemSize("allyapply", 60);
            }
            ListManager.selectItem("allyapply", 0);
        }

        applyLoaded[sideIndex] = false;
    }

    public static void onAllyApplyResult(String requestStore) {
        byte sideIndex;
        // The side byte comes first in the reply and is passed on, so the reader continues right
        // after it.
        loadAllyApplyList(sideIndex = DataReader.readByte2(requestStore), requestStore);
        TipPanel.setTipVisible(false);
    }

    /**
     * Builds a request of one action byte, one UTF string and one short. Every send method here
     * follows the same sequence: create the output, write the fields, take the bytes, close the
     * output, then queue the bytes with PacketBatch under its code, 5160 here.
     */
    private static void sendNormalCountryRequest(int actionType, String text, int targetChar) {
        String sid = "reqNormalCountry";
        DataReader.createOutput(sid);
        DataReader.writeByte(sid, (byte) actionType);
        DataReader.writeUTF(sid, text);
        DataReader.writeShort(sid, (short) targetChar);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5160, data);
    }

    /**
     * The action byte chooses which table is reloaded, and the reload happens before the result
     * code is checked, so it also runs on failure: 0 and 1 reload that apply side, and 2 passes
     * side 0 to readSlotData. Any other action reads nothing more.
     */
    public static void onCountryOpResult(String requestStore) {
        byte resultCode = DataReader.readByte2(requestStore);
        byte actionType = DataReader.readByte2(requestStore);
        if (actionType == 0) {
            loadAllyApplyList(0, requestStore);
        } else if (actionType == 1) {
            loadAllyApplyList(1, requestStore);
        } else if (actionType == 2) {
            readSlotData(0, requestStore);
        }

        if (resultCode == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(574, "di_提示操作成功", null));
            return;
        }

        // Codes without a branch here, such as -10, leave the message empty and show an empty
        // dialog.
        String message = "";
        if (resultCode == -1) {
            message = LocaleStrings.localize(543, "di_提示国家不在", null);
        } else if (resultCode == -2) {
            message = LocaleStrings.localize(307, "di_提示没有权限", null);
        } else if (resultCode == -3) {
            message = LocaleStrings.localize(575, "di_提示ID无效", null);
        } else if (resultCode == -4) {
            message = LocaleStrings.localize(576, "di_提示目标不在", null);
        } else if (resultCode == -6) {
            message = LocaleStrings.localize(577, "di_提示目标国家", null);
        } else if (resultCode == -7) {
            message = LocaleStrings.localize(578, "di_提示联盟关系", null);
        } else if (resultCode == -8) {
            message = LocaleStrings.localize(579, "di_提示不同联盟", null);
        } else if (resultCode == -9) {
            message = LocaleStrings.localize(580, "di_提示不是联盟", null);
        } else if (resultCode == -5) {
            message = LocaleStrings.localize(558, "di_提示操作失败", null);
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * Uses the same stream id as sendNormalCountryRequest but writes only an action byte and a
     * short, and queues under code 5168. The two must not be built at the same time.
     */
    private static void sendNormalCountryShortRequest(int actionType, int unitId) {
        String sid = "reqNormalCountry";
        DataReader.createOutput(sid);
        DataReader.writeByte(sid, (byte) actionType);
        DataReader.writeShort(sid, (short) unitId);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5168, data);
    }

    /**
     * On success, fills one side of the member tables: two header shorts into armyPosTable2, then
     * a count byte and count records. The holders for both sides are allocated together the first
     * time armyIds is null.
     */
    public static void onCorpMemberList(String requestStore) {
        byte resultCode;
        if ((resultCode = DataReader.readByte2(requestStore)) == 0) {
            if (armyIds == null) {
                armyPosTable2 = new short[2][2];
                armyIds = new long[2][];
                armyNames = new String[2][];
                armyTitles = new String[2][];
                armyLevels = new short[2][];
                armyRanks = new short[2][];
                armyTexts = new String[2][];
                armyFlagsA = new byte[2][];
                armyFlagsB = new byte[2][];
            }

            byte sideIndex = DataReader.readByte2(requestStore);
            armyPosTable2[sideIndex][0] = DataReader.readShort2(requestStore);
            armyPosTable2[sideIndex][1] = DataReader.readShort2(requestStore);

            byte count = DataReader.readByte2(requestStore);
            armyIds[sideIndex] = new long[count];
            armyNames[sideIndex] = new String[count];
            armyTitles[sideIndex] = new String[count];
            armyLevels[sideIndex] = new short[count];
            armyRanks[sideIndex] = new short[count];
            armyTexts[sideIndex] = new String[count];
            armyFlagsA[sideIndex] = new byte[count];
            armyFlagsB[sideIndex] = new byte[count];

            for (int i = 0; i < count; i++) {
                armyIds[sideIndex][i] = DataReader.readLong2(requestStore);
                armyNames[sideIndex][i] = DataReader.readUTF2(requestStore);
                armyTitles[sideIndex][i] = DataReader.readUTF2(requestStore);
                armyLevels[sideIndex][i] = DataReader.readShort2(requestStore);
                armyRanks[sideIndex][i] = DataReader.readShort2(requestStore);
                armyTexts[sideIndex][i] = DataReader.readUTF2(requestStore);
                armyFlagsA[sideIndex][i] = DataReader.readByte2(requestStore);
                armyFlagsB[sideIndex][i] = DataReader.readByte2(requestStore);
            }

            // Only the side on screen, armyIndex3, clears its sent flag and its list. A reply for
            // the other side is stored without touching the display.
            if (sideIndex == armyIndex3) {
                if (sideIndex == 0) {
                    armyInfoSent = false;
                    clearMemberListA();
                } else if (sideIndex == 1) {
                    armyInfoSentAlt = false;
                    clearMemberListB();
                }
            }
            return;
        }

        // A failed reply carries no side byte, so both sent flags are cleared.
        armyInfoSent = false;
        armyInfoSentAlt = false;
    }

    /**
     * On success, discards a boolean, reads the task state and the point list, and refreshes
     * corpId. The value -1 from getActiveTaskId leads to layoutPanels; any other value leads to
     * initLayout. Failure codes -1 to -8 each pick a localized message, and any other code shows
     * an empty dialog.
     */
    public static void onCreateCorpResult(String requestStore) {
        byte resultCode;
        if ((resultCode = DataReader.readByte2(requestStore)) == 0) {
            DataReader.readBoolean2(requestStore);
            int index = 0;
            SessionConfig.readTaskState(requestStore);
            readPointList(requestStore);
            TipPanel.setTipVisible(false);

            if ((corpId = SessionConfig.getActiveTaskId()) != -1L) {
                initLayout();
            } else {
                layoutPanels();
            }
        } else {
            String message = "";
            if (resultCode == -1) {
                message = LocaleStrings.localize(581, "di_提示创建失败", null);
            } else if (resultCode == -2) {
                message = LocaleStrings.localize(582, "di_提示创建失败1", null);
            } else if (resultCode == -3) {
                message = LocaleStrings.localize(583, "di_提示创建失败2", null);
            } else if (resultCode == -4) {
                message = LocaleStrings.localize(584, "di_提示创建失败3", null);
            } else if (resultCode == -5) {
                message = LocaleStrings.localize(585, "di_提示创建失败4", null);
            } else if (resultCode == -6) {
                message = LocaleStrings.localize(586, "di_提示创建失败5", null);
            } else if (resultCode == -7) {
                message = LocaleStrings.localize(587, "di_提示创建失败6", null);
            } else if (resultCode == -8) {
                message = LocaleStrings.localize(588, "di_提示创建失败7", null);
            }
            TipPanel.showSureDialog(message);
        }
    }

    /**
     * Sends a single long id under code 5172; the reply is handled by onCorpInfoResult.
     */
    static void sendCountryCorpInfoRequest(long id) {
        String sid = "reqCountryCorpInfo";
        DataReader.createOutput(sid);
        DataReader.writeLong(sid, id);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5172, data);
    }

    /**
     * Hides the tip first, so it closes on both success and failure. The inTeam flag decides the
     * layout of the rest of the reply.
     */
    public static void onCorpInfoResult(String requestStore) {
        TipPanel.setTipVisible(false);

        if (DataReader.readByte2(requestStore) == 0) {
            RankScreen.inTeam = DataReader.readBoolean2(requestStore);
            if (RankScreen.inTeam) {
                SessionConfig.readTaskState(requestStore);
                readPointList(requestStore);
                corpInfoDirty = false;
            } else {
                // A long and two strings are skipped so that the following reads line up with
                // corpLevel.
                DataReader.readLong2(requestStore);
                DataReader.readUTF2(requestStore);
                DataReader.readUTF2(requestStore);

                corpLevel = DataReader.readShort2(requestStore);
                corpMembers = DataReader.readShort2(requestStore);
                corpFunds = DataReader.readLong2(requestStore);
                corpTier = DataReader.readShort2(requestStore);
                corpSlots = DataReader.readShort2(requestStore);
                corpLeader = DataReader.readUTF2(requestStore);
                captionText = DataReader.readUTF2(requestStore);

                // Two trailing bytes are consumed and ignored.
                DataReader.readByte2(requestStore);
                DataReader.readByte2(requestStore);
            }

            // Both branches end by setting RankScreen.state to 5 and opening the country detail.
            RankScreen.state = 5;
            RankScreen.openCountryDetail();
            return;
        }

        TipPanel.showSureDialog(LocaleStrings.localize(589, "di_提示军团不在", null));
    }

    /**
     * Reads the point count, then a separate name count that sizes all six deputy arrays. Each
     * record starts with a name. A non-empty name is followed by id, gender, level, wins and
     * reputation. An empty name is the whole record and marks the slot with id -1. The "point"
     * list is then rebuilt with pointCount rows of lineHeight + 6, not one row per name.
     */
    private static void readPointList(String requestStore) {
        pointCount = DataReader.readByte2(requestStore);
        byte nameCount = DataReader.readByte2(requestStore);
        deputyNames = new String[nameCount];
        deputyIds = new long[nameCount];
        deputyGenders = new byte[nameCount];
        deputyLevels = new byte[nameCount];
        deputyWins = new long[nameCount];
        deputyReputations = new long[nameCount];

        for (int i = 0; i < nameCount; i++) {
            deputyNames[i] = DataReader.readUTF2(requestStore);
            if (!deputyNames[i].equals("")) {
                deputyIds[i] = DataReader.readLong2(requestStore);
                deputyGenders[i] = DataReader.readByte2(requestStore);
                deputyLevels[i] = DataReader.readByte2(requestStore);
                deputyWins[i] = DataReader.readLong2(requestStore);
                deputyReputations[i] = DataReader.readLong2(requestStore);
            } else {
                // empty slot
                deputyIds[i] = -1L;
            }
        }

        ListManager.removeItems("point");
        for (int i = 0; i < pointCount; i++) {
            ListManager.setItemSize("point", lineHeight + 6);
        }
    }

    /**
     * Reads one side of the army member tables. Two shorts go to SessionConfig before the side
     * byte. The side tables are allocated together on first use. Each side also replaces its own
     * rank array: armyRanksA for side 0, armyRanksB for side 1. A non-empty name is followed by a
     * long id, three flag bytes and a long rank. An empty name reads nothing more and leaves the
     * id at its default of 0, unlike the -1 used for empty deputy and recruit slots.
     */
    private static void readArmyMemberData(String requestStore) {
        SessionConfig.setFlag(DataReader.readShort2(requestStore));
        SessionConfig.setTaskTarget(DataReader.readShort2(requestStore));
        if (memberNames3 == null) {
            armyPosTable = new short[2][2];
            memberNames3 = new String[2][];
            armyIdTable = new long[2][];
            armyFlagsC = new byte[2][];
            armyFlagsD = new byte[2][];
            armyFlagsE = new byte[2][];
        }

        byte sideIndex = DataReader.readByte2(requestStore);
        armyPosTable[sideIndex][0] = DataReader.readShort2(requestStore);
        armyPosTable[sideIndex][1] = DataReader.readShort2(requestStore);

        byte count = DataReader.readByte2(requestStore);
        memberNames3[sideIndex] = new String[count];
        armyIdTable[sideIndex] = new long[count];
        armyFlagsC[sideIndex] = new byte[count];
        armyFlagsD[sideIndex] = new byte[count];
        armyFlagsE[sideIndex] = new byte[count];

        if (sideIndex == 0) {
            armyRanksA = new long[count];
        } else {
            armyRanksB = new long[count];
        }

        for (int i = 0; i < count; i++) {
            memberNames3[sideIndex][i] = DataReader.readUTF2(requestStore);
            if (!memberNames3[sideIndex][i].equals("")) {
                armyIdTable[sideIndex][i] = DataReader.readLong2(requestStore);
                armyFlagsC[sideIndex][i] = DataReader.readByte2(requestStore);
                armyFlagsD[sideIndex][i] = DataReader.readByte2(requestStore);
                armyFlagsE[sideIndex][i] = DataReader.readByte2(requestStore);
                if (sideIndex == 0) {
                    armyRanksA[i] = DataReader.readLong2(requestStore);
                } else {
                    armyRanksB[i] = DataReader.readLong2(requestStore);
                }
            }
        }

        // The list is rebuilt only when the side is the one on screen. Row height is 2 *
        // (lineHeight + 3), with a minimum of 50: lineHeight 16 gives 38 and is raised to 50, and
        // lineHeight 24 gives 54.
        if (sideIndex == armyToggle) {
            int w = 2 * (lineHeight + 3);
            if (w < 50) {
                w = 50;
            }

            ListManager.removeList("armymember");

            short[] bounds = new short[] {panelBounds2[0], panelBounds2[1], panelBounds2[2], (short) (panelBounds2[3] - 10 - 2 * rowHeight)};
            ListManager.addList("armymember", bounds);

            for (int i = 0; i < memberNames3[sideIndex].length; i++) {
                ListManager.setItemSize("armymember", w);
            }
        }

        // The dirty flag of the side just read is cleared. A side other than 0 or 1 would already
        // have thrown on the arrays above.
        if (sideIndex == 0) {
            corpMemDirty = false;
            return;
        } else if (sideIndex == 1) {
            armyMemDirty = false;
            return;
        }
        return;
    }

    /**
     * Writes one byte for corpSel and one short for flag under code 5174; onArmyMemberResult
     * handles the reply.
     */
    private static void sendCorpRoleListRequest(int corpSel, int flag) {
        String sid = "reqCountryCorpRoleList";
        DataReader.createOutput(sid);
        DataReader.writeByte(sid, (byte) corpSel);
        DataReader.writeShort(sid, (short) flag);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5174, data);
    }

    /**
     * A failed reply returns to mode 0 and shows a localized dialog; a successful one is passed to
     * readArmyMemberData.
     */
    public static void onArmyMemberResult(String requestStore) {
        if (DataReader.readByte2(requestStore) == 0) {
            readArmyMemberData(requestStore);
            return;
        }

        mode = 0;
        TipPanel.showSureDialog(LocaleStrings.localize(589, "di_提示军团不在", null));
    }

    /**
     * Drops every recruit table so that nothing stale can be shown, and clears the dirty flag.
     */
    private static void clearRecruitData() {
        rankLimits = null;

        recruitNames2 = null;

        applicantIds = null;

        recruitFlagsA = null;

        recruitFlagsB = null;

        recruitListDirty = false;
    }

    private static void readRecruitData(String requestStore) {
        // Array initializers run left to right, so the first short read becomes rankLimits[0].
        rankLimits = new short[] { DataReader.readShort2(requestStore), DataReader.readShort2(requestStore) };

        byte count = DataReader.readByte2(requestStore);
        recruitNames2 = new String[count];
        applicantIds = new long[count];
        recruitFlagsA = new byte[count];
        recruitFlagsB = new byte[count];

        // An empty name marks a vacant slot: the id becomes -1 and the two flags stay 0.
        for (int i = 0; i < count; i++) {
            recruitNames2[i] = DataReader.readUTF2(requestStore);
            if (!recruitNames2[i].equals("")) {
                applicantIds[i] = DataReader.readLong2(requestStore);
                recruitFlagsA[i] = DataReader.readByte2(requestStore);
                recruitFlagsB[i] = DataReader.readByte2(requestStore);
            } else {
                applicantIds[i] = -1L;
            }
        }

        // The "recruit" list gets one row of lineHeight + 6 per entry, empty slots included, and
        // the first row is selected.
        recruitListDirty = false;

        ListManager.removeItems("recruit");
        for (int i = 0; i < recruitNames2.length; i++) {
            ListManager.setItemSize("recruit", lineHeight + 6);
        }
        ListManager.selectItem("recruit", 0);
    }

    /**
     * Writes a single short under code 5176.
     */
    private static void sendCorpReqListRequest(int type) {
        String sid = "ReqCountryCorpReqList";
        DataReader.createOutput(sid);
        DataReader.writeShort(sid, (short) type);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5176, data);
    }

    /**
     * stateMap turns server state 0 into 2, 1 into 1 and 2 into 0. Any value outside 0 to 2 throws
     * an ArrayIndexOutOfBoundsException before the recruit data is read.
     */
    public static void onRecruitListResult(String requestStore) {
        if (DataReader.readByte2(requestStore) == 0) {
            applyStatus = DataReader.readByte2(requestStore);

            // maps the server's state value to the local one
            byte[] stateMap = {2, 1, 0};
            applyStatus = stateMap[applyStatus];

            readRecruitData(requestStore);
        }
    }

    /**
     * memCtrlCode is stored before the request is sent, because onMemCtrlResult reads it when the
     * reply arrives. The fields are a long, the op byte, two longs and three shorts, queued under
     * code 5178.
     */
    private static void sendCorpMemCtrlRequest(long corpId, int op, long a1, long a2, int p1, int p2, int p3) {
        memCtrlCode = op;
        String sid = "reqCountryCorpMemCtrl";
        DataReader.createOutput(sid);
        DataReader.writeLong(sid, corpId);
        DataReader.writeByte(sid, (byte) op);
        DataReader.writeLong(sid, a1);
        DataReader.writeLong(sid, a2);
        DataReader.writeShort(sid, (short) p1);
        DataReader.writeShort(sid, (short) p2);
        DataReader.writeShort(sid, (short) p3);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5178, data);
    }

    public static void onMemCtrlResult(String requestStore) {
        byte resultCode;
        // The result code is read only to advance the stream; the message string that follows is
        // shown at the end whatever the outcome.
        resultCode = DataReader.readByte2(requestStore);
        String message = DataReader.readUTF2(requestStore);

        // A status of 0 is required before anything is applied. The next byte then chooses between
        // two paths: 1 means the member left the task, and any other value means refreshed data
        // follows.
        if (DataReader.readByte2(requestStore) == 0) {
            if (DataReader.readByte2(requestStore) == 1) {
                // The task target is cleared before corpId is read back, so corpId takes the value
                // from after the change.
                SessionConfig.setTaskTarget(-1L);
                corpId = SessionConfig.getActiveTaskId();
                if (memCtrlCode == 3) {
                    layoutPanels();
                }
                clearMemberListA();
            } else {
                boolean inTeam;
                if (inTeam = DataReader.readBoolean2(requestStore)) {
                    SessionConfig.readTaskState(requestStore);
                    readPointList(requestStore);
                }

                // bit 2: both member lists follow, bit 4: the recruit list follows
                byte datasType = DataReader.readByte2(requestStore);
                if ((datasType & 2) == 2) {
                    readArmyMemberData(requestStore);
                    readArmyMemberData(requestStore);
                }

                if ((datasType & 4) == 4) {
                    readRecruitData(requestStore);
                }
            }

            // After a successful operation the visible side flips between 0 and 1. Any other value
            // is left as it is.
            if (armyToggle == 0) {
                armyToggle = 1;
            } else if (armyToggle == 1) {
                armyToggle = 0;
            }

            String listName = "armymember";
            // The visible member list is emptied after every successful operation.
            ListManager.removeItems("armymember");
        }

        TipPanel.showDialog(message, 1);
    }

    /**
     * Shares the stream id of sendCorpMemCtrlRequest but writes only the id and a flag byte,
     * queues under code 5180, and leaves memCtrlCode unchanged.
     */
    private static void sendCorpMemKickRequest(long corpId, int flag) {
        String sid = "reqCountryCorpMemCtrl";
        DataReader.createOutput(sid);
        DataReader.writeLong(sid, corpId);
        DataReader.writeByte(sid, (byte) flag);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5180, data);
    }

    /**
     * Reads the result code and the raw state, and hides the tip before checking them. Codes -1
     * and -2 show a dialog and return.
     */
    public static void onRecruitStateResult(String requestStore) {
        byte resultCode = DataReader.readByte2(requestStore);
        applyStatus = DataReader.readByte2(requestStore);

        TipPanel.setTipVisible(false);

        byte[] stateMap = {2, 1, 0};
        if (resultCode == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(307, "di_提示没有权限", null));
            return;
        } else if (resultCode == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(558, "di_提示操作失败", null));
            return;
        }

        // The state is remapped through {2, 1, 0} only when neither error code was returned.
        applyStatus = stateMap[applyStatus];
    }

    /**
     * On success a flag byte chooses where the note goes: 0 stores it with setTaskNoteA, and any
     * other value with setTaskNoteB.
     */
    public static void onCorpSettingResult(String requestStore) {
        byte resultCode;
        if ((resultCode = DataReader.readByte2(requestStore)) == 0) {
            byte flag = DataReader.readByte2(requestStore);
            String note = DataReader.readUTF2(requestStore);

            if (flag == 0) {
                SessionConfig.setTaskNoteA(note);
            } else {
                SessionConfig.setTaskNoteB(note);
            }

            TipPanel.setTipVisible(false);
            return;
        }

        String message = "";
        if (resultCode == -1) {
            message = LocaleStrings.localize(307, "di_提示没有权限", null);
        } else if (resultCode == -2) {
            message = LocaleStrings.localize(558, "di_提示操作失败", null);
        }

        TipPanel.showSureDialog(message);
    }

    /**
     * Because && short-circuits, the inTeam boolean is read only when the status byte is 0. The
     * task state and point list are read only when both checks pass, and the message is shown in
     * every case.
     */
    public static void onCorpUpdateResult(String requestStore) {
        String message = DataReader.readUTF2(requestStore);

        boolean inTeam;
        if (DataReader.readByte2(requestStore) == 0 && (inTeam = DataReader.readBoolean2(requestStore))) {
            SessionConfig.readTaskState(requestStore);
            readPointList(requestStore);
        }

        TipPanel.showDialog(message, 1);
    }

    /**
     * Writes a mode byte and then the key: 0 followed by a long id, or 1 followed by the name. The
     * from byte is written last in both cases, and the request is queued under code 4106.
     */
    public static void sendCountryInfoRequest(long id, String name, int from) {
        String sid = "reqCountryInfo";
        DataReader.createOutput(sid);

        // lookup by id when no name is given, else by name
        if (name == null) {
            DataReader.writeByte(sid, (byte) 0);
            DataReader.writeLong(sid, id);
        } else {
            DataReader.writeByte(sid, (byte) 1);
            DataReader.writeUTF(sid, name);
        }
        DataReader.writeByte(sid, (byte) from);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 4106, data);
    }

    /**
     * The int is narrowed to a byte; onCountryInfoResult then uses it to choose its branch.
     */
    public static void setCountryStatus(int status) {
        cityStep = (byte) status;
    }

    /**
     * Reads twelve fixed fields and a role id in order, whatever the value of from. When from is
     * not 0, the fields are still replaced but only a localized dialog is shown.
     */
    public static void onCountryInfoResult(String requestStore, int from) {
        corpName = DataReader.readUTF2(requestStore);
        corpMotto = DataReader.readUTF2(requestStore);
        leaderName2 = DataReader.readUTF2(requestStore);
        corpAlias = DataReader.readUTF2(requestStore);
        armyKey = DataReader.readUTF2(requestStore);
        corpScore = DataReader.readInt2(requestStore);
        corpRank = DataReader.readInt2(requestStore);
        corpLocation = DataReader.readShort2(requestStore);
        corpGrade = DataReader.readShort2(requestStore);
        corpSize = DataReader.readInt2(requestStore);
        corpTime = DataReader.readLong2(requestStore);
        changeCost = DataReader.readInt2(requestStore);

        long roleId = DataReader.readLong2(requestStore);
        if (from == 0) {
            // Step 0 opens the info view. Steps 1, 2 and 3 hide the tip, call beginChange with the
            // role id and set the state of a different screen. Step 4 and unlisted steps do
            // nothing.
            if (cityStep == 0) {
                ActionHandler2.openCountryInfo();
            } else if (cityStep == 1) {
                TipPanel.setTipVisible(false);
                beginChange(roleId);
                screenState = 4;
            } else if (cityStep == 2) {
                TipPanel.setTipVisible(false);
                beginChange(roleId);
                RankScreen.state = 4;
            } else if (cityStep == 3) {
                TipPanel.setTipVisible(false);
                beginChange(roleId);
                BattleScreen.pageState = 17;
            } else if (cityStep == 5) {
                // Step 5 ignores the role id and uses the stamp of the selected allyadd row, so
                // allyStamps[1] must be loaded and a row selected, or this throws.
                beginChange(allyStamps[1][ListManager.getSelected("allyadd")]);
                allyMode = 6;
            } else if (cityStep == 6) {
                beginChange(roleId);
                allyMode = 7;
            }
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(590, "di_提示国家加载", null));
        }
    }
}
