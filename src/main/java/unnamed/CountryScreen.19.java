/*
 * Handles the country screen's network traffic and the shared state it fills. Each send method
 * opens a named request buffer, writes its fields, takes the bytes, ends the buffer and sends them
 * under a fixed opcode. Each on/read method consumes a reply in a fixed field order, so every
 * branch must read exactly what the reply carries. Replies fill parallel static arrays indexed
 * together, then rebuild a ListManager list with one row per entry. Handlers finish by clearing a
 * busy flag or showing a message picked from the reply code. loadCountryInfo also lays out the
 * enemy-trend panel and its buttons and switches mode between 0 and 3.
 */
package unnamed;

/**
 * All state is static, so the class acts as a single shared screen and each handler sees the
 * arrays left by earlier replies.
 */
public final class CountryScreen {
    /**
     * The 10 pixels leave a 5-pixel margin each side, matching the originX + 5 offsets used in
     * layout; loadCountryInfo recomputes the same value.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    private static int panelHeight;
    private static int bodyHeight;
    /**
     * Scales 5 pixels from a 240-wide base with integer truncation, e.g. SCREEN_W 320 gives 1600 /
     * 240 = 6.
     */
    private static int cellWidth = 5 * SCREEN_W / 240;
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * With cellWidth 6 this is 52 pixels, the width given to every trend button.
     */
    private static int buttonWidth = 40 + cellWidth * 2;
    private static int wideButtonWidth = 60 + cellWidth * 2;
    private static int lineHeight = UiDraw.getFontHeight();

    /**
     * Set to 3 after country info loads and to 0 when the reply status is non-zero.
     */
    static int mode;

    private static short[] pageRange;

    private static int selectedRow;

    private static byte subMode;

    static byte mode3;

    private static String armyTitle;

    private static byte armyOpen;

    private static boolean armyLoaded;

    private static boolean armyBusy;

    private static boolean allyMenuShown;

    /**
     * Holds the last action sent by sendJoinCtrl, so onJoinCtrlResult can pick the failure message
     * for that action.
     */
    private static int armyCount;

    private static byte panelState;

    /**
     * Chooses which point's duty rows fill the dutymana list; it must stay below the point count
     * read in readDutyList.
     */
    private static int dutyIndex;
    /**
     * Only values 0 and 1 set a flag when country info fails to load.
     */
    private static byte activeTab;

    private static boolean cityLoaded;

    private static boolean leftFlag;

    /**
     * 0 for the paged enemy layout of country type 2, 1 for the two-button layout of other types.
     */
    private static byte enemyMode;

    private static byte enemyPageIndex;
    private static boolean enemyBusy;
    private static long countryId;
    private static byte countryType;
    private static String locationName;
    private static String countryLeader;
    private static String commanderName = "";
    private static int commanderX;
    private static int commanderY;
    /**
     * Two page counts for type 2 countries; allocated on first use and overwritten on later loads.
     */
    private static int[] enemyPageCounts;
    private static String[] enemyNames;
    private static long cityTroops;
    private static long ownTroops;
    private static long enemyTroops;
    private static short[] iconRects;
    private static String[] recruitNames;
    private static byte[] iconBytes;
    private static byte[] recruitLevels;
    /**
     * Stays -1 until a join reply supplies a status.
     */
    private static int applyStatus = -1;
    /**
     * Per-point arrays share the outer index; the inner arrays share a row index, and a null entry
     * in buttonNames marks a duty row with no holder.
     */
    private static String[] pointNames;
    private static byte[] pointMaxCounts;
    private static String[][] buttonTexts;
    private static short[][] dutyIds;
    private static String[][] buttonNames;
    private static byte[][] buttonFlags;
    private static short[] highlightRect;
    private static String[] walkerNames;
    private static byte[] highlightBytes;
    private static byte[] highlightFlags;
    private static String distributeTarget;
    private static long availableCoin;
    private static long availableFood;

    /**
     * Two slots, each holding two shorts; readSlotData allocates these arrays together on first
     * use.
     */
    static short[][] armyStats;
    static String[][] allyNames;
    static long[][] allyStamps;
    static String[][] allianceNames;
    static String[][] allyKings;
    static byte[][] armyFlags;
    static short[][] allyCityCounts;
    static short corpMembers;
    static short corpTier;
    static short corpSlots;
    static String partyName;
    static String captionText;
    static String leaderName;
    static String statusText;
    static int buttonTop;

    /**
     * Reads the country-info reply; status 0 means the country data follows. Type 2 replies carry
     * two page counts and a name list, and other types carry three troop totals. After reading,
     * mode becomes 3 and the matching button layout is built. Any other status returns to mode 0
     * and falls back to the news view for the active tab.
     */
    public static void loadCountryInfo(String key) {
        // The status is read first, and every later read happens only when it is 0.
        int status = DataReader.readInt2(key);
        // Busy is cleared before branching, so the screen unblocks on both success and failure.
        TipPanel.setTipVisible(false);
        if (status == 0) {
            countryId = DataReader.readLong2(key);
            countryType = DataReader.readByte2(key);
            locationName = DataReader.readUTF2(key);
            countryLeader = DataReader.readUTF2(key);
            commanderName = DataReader.readUTF2(key);
            commanderX = DataReader.readInt2(key);
            commanderY = DataReader.readInt2(key);
            // The two branches read different field layouts, so the type byte read just above
            // decides how many fields follow.
            if (countryType == 2) {
                if (enemyPageCounts == null) {
                    enemyPageCounts = new int[2];
                }
                enemyPageCounts[0] = DataReader.readInt2(key);
                enemyPageCounts[1] = DataReader.readInt2(key);
                int nameCount;
                // The count is read first, then that many strings; a count of 0 gives an empty
                // array, which skips the list fill below.
                enemyNames = new String[nameCount = DataReader.readInt2(key)];
                for (int k = 0; k < nameCount; k++) {
                    enemyNames[k] = DataReader.readUTF2(key);
                }
            } else {
                cityTroops = DataReader.readLong2(key);
                ownTroops = DataReader.readLong2(key);
                enemyTroops = DataReader.readLong2(key);
            }
            mode = 3;
            byte kind;
            if ((kind = countryType) == 2) {
                panelWidth = TipPanel.panelWidth - 10;
                // Two text lines plus 10 pixels of padding.
                panelHeight = 2 * lineHeight + 10;
                // Example: footerY 300, rowHeight 20, lineHeight 12 give panelHeight 34 and
                // bodyHeight 300 - 20 - 20 - 34 - 12 = 214.
                bodyHeight = TipPanel.footerY - 20 - rowHeight - panelHeight - lineHeight;
                String listName = "trendsEnemy";
                String[] buttonIds = {"trendsEnemy_flush", "trendsEnemy_up", "trendsEnemy_page", "trendsEnemy_down",
                        "trendsEnemy_return"};
                MenuManager.removeMenu(listName, true);
                CommandQueue.addPositionedCommand(buttonIds[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[1], 8, 2612, 2612, "\u4e0a\u4e00\u9875", buttonWidth);
                // The page button gets -1 in both numeric slots, unlike its neighbours, and starts
                // with a 0/0 label.
                CommandQueue.addPositionedCommand(buttonIds[2], 8, -1, -1, "0/0", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[3], 8, 2617, 2617, "\u4e0b\u4e00\u9875", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[4], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
                // Positions are set only while the group state is 0, so buttons that were already
                // placed keep their spots.
                if (MenuManager.addGroup(listName) == 0) {
                    // Refresh sits at the top right; the other four buttons share the bottom row.
                    MenuManager.setItemPosition(listName, buttonIds[0], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10);
                    int startX = TipPanel.panelX + 5;
                    // Splits the leftover width into three gaps, e.g. width 240 and buttonWidth 52
                    // give (230 - 208) / 3 = 7, so the buttons start at startX, +59, +118 and
                    // +177.
                    int gap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
                    // The bottom row sits 5 pixels above the lower edge.
                    int rowY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                    for (int k = 1; k < buttonIds.length; k++) {
                        MenuManager.setItemPosition(listName, buttonIds[k], startX + (k - 1) * (gap + buttonWidth), rowY);
                    }
                }
                ListManager.removeList(listName);
                // The list starts below the header panel at contentY + 10 + lineHeight +
                // panelHeight. Rows are added only when ensureList returns 0 and there are names.
                // Each row is the name's wrapped text height plus 10.
                if (ListManager.addList(listName, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + lineHeight + panelHeight), (short) panelWidth, (short) bodyHeight}) == 0
                        && enemyNames != null && enemyNames.length > 0) {
                    for (int k = 0; k < enemyNames.length; k++) {
                        ListManager.setItemSize(listName, TipPanel.measureText(enemyNames[k], panelWidth - 15) + 10);
                    }
                }
                // Each successful load restarts at the first page with paging mode 0.
                enemyPageIndex = 0;
                enemyBusy = false;
                enemyMode = 0;
            } else {
                panelWidth = TipPanel.panelWidth - 10;
                panelHeight = 2 * lineHeight + 10;
                bodyHeight = TipPanel.footerY - 20 - rowHeight - panelHeight - lineHeight;
                String listName = "trendsEnemy";
                // Non-type-2 countries reuse the same group but get only refresh and return
                // buttons.
                String[] buttonIds = {"trendsEnemy_flush", "trendsEnemy_return"};
                MenuManager.removeMenu(listName, true);
                CommandQueue.addPositionedCommand(buttonIds[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[1], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
                if (MenuManager.addGroup(listName) == 0) {
                    MenuManager.setItemPosition(listName, buttonIds[0], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10);
                    int startX = TipPanel.panelX + 5;
                    int rowY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                    // startX + panelWidth - buttonWidth right-aligns return on the bottom row.
                    MenuManager.setItemPosition(listName, buttonIds[1], startX + panelWidth - buttonWidth, rowY);
                }
                enemyBusy = false;
                enemyMode = 1;
            }
        } else {
            // Failure path: after the message, the trends list is emptied and page 1 of news for
            // the active tab is requested.
            mode = 0;
            TipPanel.showSureDialog(LocaleStrings.localize(559, "di_\u63d0\u793a\u519b\u60c5\u4e0d\u5728", null));
            ListManager.removeItems("trends");
            requestCountryNews(activeTab, 1);
            // Tabs other than 0 and 1 set neither flag.
            if (activeTab == 0) {
                cityLoaded = true;
            } else if (activeTab == 1) {
                leftFlag = true;
            }
        }
        // Cleared on every path, so a later request is not blocked.
        enemyBusy = false;
    }

    /**
     * The page index is written as a short, so values above 32767 wrap; opcode 5136.
     */
    private static void sendJoinListRequest(int index) {
        String requestName = "reqCountryReqJoinList";
        DataReader.createOutput("reqCountryReqJoinList");
        DataReader.writeShort(requestName, (short) index);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5136, payload);
    }

    public static void onJoinResult(String key) {
        // applyStatus and the recruit list are replaced only on code 0, but armyLoaded is cleared
        // either way.
        if (DataReader.readByte2(key) == 0) {
            applyStatus = DataReader.readByte2(key);
            readRecruitList(key);
        }
        armyLoaded = false;
    }

    /**
     * Layout: two shorts kept in iconRects, a count byte, then name, icon byte and level byte per
     * recruit. The three arrays share an index. The recruit list is rebuilt with one lineHeight +
     * 6 row per name.
     */
    private static void readRecruitList(String key) {
        iconRects = new short[]{DataReader.readShort2(key), DataReader.readShort2(key)};
        byte count;
        recruitNames = new String[count = DataReader.readByte2(key)];
        iconBytes = new byte[count];
        recruitLevels = new byte[count];
        for (int k = 0; k < count; k++) {
            recruitNames[k] = DataReader.readUTF2(key);
            iconBytes[k] = DataReader.readByte2(key);
            recruitLevels[k] = DataReader.readByte2(key);
        }
        ListManager.removeItems("recruit");
        for (int k = 0; k < recruitNames.length; k++) {
            ListManager.setItemSize("recruit", lineHeight + 6);
        }
    }

    /**
     * The value is cast to a byte before it is written; opcode 5138.
     */
    private static void sendJoinSetRequest(int value) {
        String requestName = "reqCountryReqJoinSet";
        DataReader.createOutput("reqCountryReqJoinSet");
        DataReader.writeByte(requestName, (byte) value);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5138, payload);
    }

    /**
     * All three fields are read before the code is checked, so the reply is fully consumed on both
     * paths and applyStatus updates even on failure.
     */
    public static void onJoinCtrlReply(String key) {
        byte code = DataReader.readByte2(key);
        applyStatus = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (code == 0) {
            TipPanel.setTipVisible(false);
            // On success the recruit settings view is shown again; on failure the server's own
            // text is displayed.
            showRecruitSet();
            return;
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * The target goes as flag 0 plus the id when name is null, otherwise flag 1 plus the name;
     * extra follows as a short. The action is recorded first so that onJoinCtrlResult can report
     * the matching failure.
     */
    private static void sendJoinCtrl(int action, long id, String name, int extra) {
        int actionValue;
        armyCount = actionValue = action;
        String requestName = "reqCountryReqJoinCtrl";
        DataReader.createOutput("reqCountryReqJoinCtrl");
        DataReader.writeByte(requestName, (byte) action);
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        DataReader.writeShort(requestName, (short) extra);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5140, payload);
    }

    /**
     * The first byte is the action result and the second says whether a recruit list follows. Code
     * 0 resets armyOpen, reinitialises the manage panel and skips a frame. Any other code shows a
     * message chosen by the last action sent, e.g. action 2 followed by a non-zero code shows
     * lookup 562; actions outside 0 to 3 show the generic lookup 558.
     */
    public static void onJoinCtrlResult(String key) {
        byte code = DataReader.readByte2(key);
        if (DataReader.readByte2(key) == 0) {
            readRecruitList(key);
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
        if (code == 0) {
            armyOpen = 0;
            initManagePanel();
            GameScreen.skipFrame = true;
            return;
        }
        int actionValue;
        if ((actionValue = armyCount) == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(560, "di_\u63d0\u793a\u6279\u51c6\u5931\u8d25", null));
            return;
        }
        if (actionValue == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(561, "di_\u63d0\u793a\u5220\u9664\u5931\u8d25", null));
            return;
        }
        if (actionValue == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(562, "di_\u63d0\u793a\u5355\u4f53\u6279\u51c6", null));
            return;
        }
        if (actionValue == 3) {
            TipPanel.showSureDialog(LocaleStrings.localize(563, "di_\u63d0\u793a\u5355\u4f53\u5220\u9664", null));
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null));
    }

    /**
     * Layout per point: name, max count, row count, then for each row an id short, a text string
     * and a presence byte. Presence 0 is followed by a holder name and a flag; otherwise those
     * entries stay null and 0. The point list gets one row per point. The dutymana list gets one
     * row per duty of the point at dutyIndex.
     */
    public static void readDutyList(String key) {
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            byte count;
            pointNames = new String[count = DataReader.readByte2(key)];
            pointMaxCounts = new byte[count];
            buttonTexts = new String[count][];
            dutyIds = new short[count][];
            buttonNames = new String[count][];
            buttonFlags = new byte[count][];
            int index = 0;
            for (int i = 0; i < count; i++) {
                pointNames[i] = DataReader.readUTF2(key);
                pointMaxCounts[i] = DataReader.readByte2(key);
                byte rowCount = DataReader.readByte2(key);
                buttonTexts[i] = new String[rowCount];
                dutyIds[i] = new short[rowCount];
                buttonNames[i] = new String[rowCount];
                buttonFlags[i] = new byte[rowCount];
                for (int j = 0; j < rowCount; j++) {
                    dutyIds[i][j] = DataReader.readShort2(key);
                    buttonTexts[i][j] = DataReader.readUTF2(key);
                    // Only presence 0 carries the holder fields, so the read count per row depends
                    // on this byte.
                    if (DataReader.readByte2(key) == 0) {
                        buttonNames[i][j] = DataReader.readUTF2(key);
                        buttonFlags[i][j] = DataReader.readByte2(key);
                    }
                }
            }
            ListManager.removeItems("point");
            if (pointNames != null) {
                for (int i = 0; i < pointNames.length; i++) {
                    ListManager.setItemSize("point", lineHeight);
                }
            }
            ListManager.removeList("dutymana");
            // The list spans the content area: 15 pixels narrower than the canvas and ending
            // rowHeight + 15 above the footer.
            if (ListManager.addList("dutymana",
                    new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - rowHeight)})
                    == 0 && dutyIds != null && dutyIds[dutyIndex] != null) {
                for (int i = 0; i < dutyIds[dutyIndex].length; i++) {
                    ListManager.setItemSize("dutymana", lineHeight + 6);
                }
            }
        }
        // Cleared even when the reply code is non-zero.
        armyBusy = false;
    }

    /**
     * Uses the same request name as sendJoinCtrl, but writes the action as a short, sends no extra
     * field and uses opcode 5144.
     */
    private static void sendJoinCtrlSimple(int action, long id, String name) {
        String requestName = "reqCountryReqJoinCtrl";
        DataReader.createOutput("reqCountryReqJoinCtrl");
        DataReader.writeShort(requestName, (short) action);
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5144, payload);
    }

    /**
     * On code 0 the duty id is looked up across every point, and the holder name and flag are read
     * only at the matching row. An empty name is stored as null, the same state readDutyList
     * leaves for an unfilled row. Codes -1, -2, -3 and -10 map to their own lookups.
     */
    public static void onDutyUpdate(String key) {
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            short id = DataReader.readShort2(key);
            for (int i = 0; i < dutyIds.length; i++) {
                for (int j = 0; j < dutyIds[i].length; j++) {
                    if (id == dutyIds[i][j]) {
                        String text = DataReader.readUTF2(key);
                        buttonNames[i][j] = text.equals("") ? null : text;
                        buttonFlags[i][j] = DataReader.readByte2(key);
                        break;
                    }
                }
            }
            TipPanel.setTipVisible(false);
            return;
        }
        String message = "";
        if (code == -1) {
            message = LocaleStrings.localize(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", null);
        } else if (code == -2) {
            message = LocaleStrings.localize(564, "di_\u63d0\u793a\u804c\u4f4d\u5df2\u6ee1", null);
        } else if (code == -3) {
            message = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
        } else if (code == -10) {
            message = LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null);
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * The page index is written as a short under opcode 5146.
     */
    private static void sendVagrantListRequest(int index) {
        String requestName = "reqCountryVagrantList";
        DataReader.createOutput("reqCountryVagrantList");
        DataReader.writeShort(requestName, (short) index);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5146, payload);
    }

    public static void onWalkerListReply(String key) {
        byte code;
        // allyMenuShown is cleared whether or not the list was read.
        if ((code = DataReader.readByte2(key)) == 0) {
            readWalkerList(key);
        }
        allyMenuShown = false;
    }

    /**
     * Same layout as the recruit list: two shorts kept in highlightRect, a count byte, then name,
     * byte and flag per walker, followed by one lineHeight + 6 row each.
     */
    private static void readWalkerList(String key) {
        highlightRect = new short[]{DataReader.readShort2(key), DataReader.readShort2(key)};
        byte count;
        walkerNames = new String[count = DataReader.readByte2(key)];
        highlightBytes = new byte[count];
        highlightFlags = new byte[count];
        for (int k = 0; k < count; k++) {
            walkerNames[k] = DataReader.readUTF2(key);
            highlightBytes[k] = DataReader.readByte2(key);
            highlightFlags[k] = DataReader.readByte2(key);
        }
        allyMenuShown = false;
        ListManager.removeItems("walker");
        for (int k = 0; k < walkerNames.length; k++) {
            ListManager.setItemSize("walker", lineHeight + 6);
        }
    }

    /**
     * Target by id or name as in sendJoinCtrl, then five shorts in slot order; opcode 5148.
     */
    private static void sendVagrantSet(int action, long id, String name, int slot1, int slot2, int slot3, int slot4, int slot5) {
        String requestName = "reqCountryVagrantSet";
        DataReader.createOutput("reqCountryVagrantSet");
        DataReader.writeByte(requestName, (byte) action);
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        DataReader.writeShort(requestName, (short) slot1);
        DataReader.writeShort(requestName, (short) slot2);
        DataReader.writeShort(requestName, (short) slot3);
        DataReader.writeShort(requestName, (short) slot4);
        DataReader.writeShort(requestName, (short) slot5);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5148, payload);
    }

    public static void onVagrantSetReply(String key) {
        // The outer byte 0 means the data follows. The inner code is read before the lists, the
        // walker list and two member lists are parsed on every path, and a third member list is
        // read only when the inner code is 0.
        if (DataReader.readByte2(key) == 0) {
            byte code = DataReader.readByte2(key);
            readWalkerList(key);
            parseMemberList(key);
            parseMemberList(key);
            if (code != 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null));
                return;
            }
            parseMemberList(key);
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
    }

    /**
     * Sends the given string as the only field under opcode 5149.
     */
    static void sendAssignResourceTip(String key) {
        String requestName = "reqCountryAssignResourceTip";
        DataReader.createOutput("reqCountryAssignResourceTip");
        DataReader.writeUTF(requestName, key);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5149, payload);
    }

    /**
     * Two zero bytes in a row mean a target is available. Its name, coin and food are read, and
     * then the lookup 565 template is filled from placeholder pairs with those values and four
     * collect-panel figures. The text is measured to panelWidth - 20, the donate animation starts
     * at that height, and mode3 becomes 6.
     */
    public static void onAssignObjectReply(String key) {
        int unusedIndex = 0;
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            if (DataReader.readByte2(key) == 0) {
                distributeTarget = DataReader.readUTF2(key);
                availableCoin = DataReader.readLong2(key);
                availableFood = DataReader.readLong2(key);
                TipPanel.setTipVisible(false);
                int textHeight = TipPanel.measureText(armyTitle = LocaleStrings.localize(565, "re_\u5206\u914d\u5bf9\u8c61",
                        new String[][]{{"\u541b\u4e3b\u540d", distributeTarget}, {"\u541b\u4e3b\u540d", distributeTarget},
                        {"\u6570\u91cf1", availableCoin + ""},
                        {"\u6570\u91cf2", availableFood + ""},
                        {"\u6570\u91cf3", SessionConfig.getCollected() + ""},
                        {"\u6570\u91cf4", SessionConfig.getRemaining() + ""},
                        {"\u6570\u91cf5", SessionConfig.getRate() + ""},
                        {"\u6570\u91cf6", SessionConfig.getCapacity() + ""}}), panelWidth - 20);
                String title;
                armyTitle = title = armyTitle;
                ImageCache.setSize("donate", panelWidth, textHeight);
                mode3 = 6;
                return;
            }
            TipPanel.showSureDialog(LocaleStrings.localize(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
            return;
        }
        // Only code 2 takes this branch; code 1 and every other non-zero code fall through to
        // lookup 543.
        if (code != 1 && code == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
    }

    /**
     * The target flag, then the slot as a byte and the amount as a long; opcode 5150.
     */
    private static void sendAssignResource(long id, String name, int slot, long amount) {
        String requestName = "reqCountryAssignResource";
        DataReader.createOutput("reqCountryAssignResource");
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        DataReader.writeByte(requestName, (byte) slot);
        DataReader.writeLong(requestName, amount);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5150, payload);
    }

    public static void onAssignResourceReply(String key) {
        // The code, the message and the city update are read before branching, so the reply is
        // consumed for every code.
        byte code = DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        SessionConfig.readUpdate(key);
        // Success shows the server's text with style 1. Codes -1 to -6 map to lookups, and codes
        // outside 0 to -6 show nothing.
        if (code == 0) {
            TipPanel.showDialog(message, 1);
            return;
        }
        if (code == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
            return;
        }
        if (code == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(567, "di_\u63d0\u793a\u56fd\u5e93\u6ca1\u94b1", null));
            return;
        }
        if (code == -3) {
            TipPanel.showSureDialog(LocaleStrings.localize(569, "di_\u63d0\u793a\u94dc\u94b1\u8d85\u8fc7", null));
            return;
        }
        if (code == -4) {
            TipPanel.showSureDialog(LocaleStrings.localize(570, "di_\u63d0\u793a\u7cae\u98df\u8d85\u8fc7", null));
            return;
        }
        if (code == -5) {
            TipPanel.showSureDialog(LocaleStrings.localize(571, "di_\u63d0\u793a\u5206\u914d\u6743\u9650", null));
            return;
        }
        if (code == -6) {
            TipPanel.showSureDialog(LocaleStrings.localize(572, "di_\u63d0\u793a\u5206\u914d\u5931\u8d25", null));
        }
    }

    /**
     * The index is cast to a byte; opcode 5152.
     */
    private static void sendSubsidyRequest(int index) {
        String requestName = "reqCountryGetSubsidy";
        DataReader.createOutput("reqCountryGetSubsidy");
        DataReader.writeByte(requestName, (byte) index);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5152, payload);
    }

    /**
     * Discards a byte and two longs, then applies the next two longs as gold and bonus points
     * before the city update; onSubsidyClaimed reads the identical layout.
     */
    public static void onSubsidyGot(String key) {
        DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        DataReader.readLong2(key);
        DataReader.readLong2(key);
        PlayerInfo.setGold(DataReader.readLong2(key));
        PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        SessionConfig.readUpdate(key);
        TipPanel.showDialog(message, 1);
    }

    public static void onSubsidyClaimed(String key) {
        DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        DataReader.readLong2(key);
        DataReader.readLong2(key);
        PlayerInfo.setGold(DataReader.readLong2(key));
        PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        SessionConfig.readUpdate(key);
        TipPanel.showDialog(message, 1);
    }

    public static void onApplySubmitReply(String key) {
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            // Code 0 shows the submitted notice with style 1; every other code shows lookup 296.
            TipPanel.showDialog(LocaleStrings.localize(573, "di_\u63d0\u793a\u7533\u8bf7\u63d0\u4ea4", null), 1);
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(296, "di_\u63d0\u793a\u7533\u8bf7\u5931\u8d25", null));
    }

    /**
     * Fills one of two slots, so slot must be 0 or 1. The first call allocates all seven per-slot
     * arrays at size 2. Each entry starts with a presence byte; e.g. count 3 with presence 0, 1, 0
     * fills entries 0 and 2 from the reply, and entry 1 gets stamp -1.
     */
    static void readSlotData(int slot, String key) {
        if (armyStats == null) {
            armyStats = new short[2][2];
            allyNames = new String[2][];
            allyStamps = new long[2][];
            allianceNames = new String[2][];
            allyKings = new String[2][];
            allyCityCounts = new short[2][];
            armyFlags = new byte[2][];
        }
        armyStats[slot][0] = DataReader.readShort2(key);
        armyStats[slot][1] = DataReader.readShort2(key);
        byte count = DataReader.readByte2(key);
        allyNames[slot] = new String[count];
        allyStamps[slot] = new long[count];
        allianceNames[slot] = new String[count];
        allyKings[slot] = new String[count];
        allyCityCounts[slot] = new short[count];
        armyFlags[slot] = new byte[count];
        for (int k = 0; k < count; k++) {
            if (DataReader.readByte2(key) == 0) {
                allyStamps[slot][k] = DataReader.readLong2(key);
                allyNames[slot][k] = DataReader.readUTF2(key);
                allianceNames[slot][k] = DataReader.readUTF2(key);
                allyKings[slot][k] = DataReader.readUTF2(key);
                armyFlags[slot][k] = DataReader.readByte2(key);
                allyCityCounts[slot][k] = DataReader.readShort2(key);
            } else {
                // Empty entry: fill with placeholder values
                allyStamps[slot][k] = -1L;
                allyNames[slot][k] = "";
                allianceNames[slot][k] = "";
                allyKings[slot][k] = "";
                armyFlags[slot][k] = 0;
                allyCityCounts[slot][k] = 0;
            }
        }
        // Only slot 0 rebuilds the ally layout, after all of its entries are filled.
        if (slot == 0) {
            initAllyLayout();
        }
    }

    public static void onMainSlotData(String key) {
        readSlotData(0, key);
    }

    /**
     * A short, then a byte, under opcode 5158.
     */
    private static void sendNormalCountryRequest(int firstArg, int secondArg) {
        String requestName = "reqNormalCountry";
        DataReader.createOutput("reqNormalCountry");
        DataReader.writeShort(requestName, (short) firstArg);
        DataReader.writeByte(requestName, (byte) secondArg);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5158, payload);
    }

}
