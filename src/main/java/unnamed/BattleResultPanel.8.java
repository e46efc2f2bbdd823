/*
 * Drives a paged detail screen with one page per entry of chapterNames, and exchanges the packets
 * that feed the online instance screens. updateLayout builds the page selector, the two-button
 * bottom bar and the list of generals. handleInput moves focus between the selector, the list and
 * the bottom bar, and drawList paints the current page. updateScroll rebuilds the list whenever
 * the page changes. The on* methods parse server payloads into the static arrays or react to
 * status codes, and the send and request helpers queue outgoing payloads through PacketBatch. All
 * state is static and shared, so the page methods assume updateLayout has run and the per-page
 * arrays are filled.
 */
package unnamed;

// 联网副本：队伍成员详情界面与相关协议的收发。
public final class BattleResultPanel {
    /**
     * Stored in actionKind when a role info request is sent for a name that is not the player's
     * own.
     */
    private static final byte CONFIRM_REFRESH_PLAYER_INFO = 5;

    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int fontHeight = UiDraw.getFontHeight();
    private static int contentWidth = TipPanel.panelWidth - 15;
    /**
     * Width of each bottom-bar button, also used to right-align the second one.
     */
    private static int buttonWidth2 = 40 + 2 * margin;
    /**
     * Height kept free above the panel's bottom edge; the bottom-bar y position and the list
     * height both subtract it.
     */
    private static int bottomMargin = TipPanel.getFrameHeight(8);
    private static int entryMode;
    /**
     * drawList reads colors[0] as the page title colour, so the array needs at least one entry
     * before drawing.
     */
    private static int[] colors;
    /**
     * Set to true by showMessage whenever it opens a dialog.
     */
    private static boolean busy;
    private static byte lastStage;
    private static String bakImageKey = "copyergroupbakimage";
    private static boolean refreshPending;
    public static boolean active;
    /**
     * Set to 2 when the stage panel is opened from onGroupList and to 4 when the team panel is
     * opened.
     */
    static byte viewMode;
    /**
     * Picks the branch for status codes 9 to 11 in onCommand: false requests team detail, true
     * starts the battle.
     */
    private static boolean chestOpened = false;
    private static int groupIndex;
    private static boolean joinPending;
    private static String chooseComName = "copyerchoosecom";
    private static String chooseSelName = "copyerchoosesel";
    private static String infoPanelName = "copyerinfopanel";
    private static int joinIndex;
    private static int rowHeight = 30;
    private static int stageIndex;
    private static String MENU_RESULT_TITLE_PANEL = "createcopyercom";
    private static String joinComName = "createcopyerjoincom";
    private static int joinFocus;
    private static int selectedIndex;
    private static boolean waitingTeamList = false;
    /**
     * onGroupList compares it with 4 and 5 to decide whether to advance to the next stage.
     */
    private static byte lastBattleCode;
    private static byte actionKind;
    private static boolean hasOpened;
    private static int teamIndex;
    private static int titleBarHeight;
    private static String detailComName = "generaldetailcom";
    private static String detailListName = "generaldetaillist";
    /**
     * Index of the page being shown; it indexes chapterNames, battleRows and the per-page general
     * arrays, and it is reset to 0 whenever it falls out of range.
     */
    private static int detailRow;
    /**
     * Focus owner: 0 is the page selector, 1 the list of generals, 2 the bottom bar.
     */
    private static int selectedKind;
    /**
     * Hit box {x, y, width, height} for the previous-page arrow, built by updateLayout and tested
     * in handleInput.
     */
    private static short[] prevButtonRect;
    private static short[] nextButtonRect;
    /**
     * Last status code read by onCommand.
     */
    public static byte battleMode;
    /**
     * Previous status code; only checkChanged updates it, so between reading a new code and
     * calling checkChanged it still holds the old one.
     */
    private static byte lastCode;
    /**
     * Starts at -1; setCursorY is the only method that changes it.
     */
    private static short cursorY = -1;
    private static short cursorX;
    /**
     * Read and written only through getState and setState.
     */
    private static byte spawnY;
    /**
     * Decides how onCommand treats a status code: 0, 2 and 3 process it, 1 exits, and any other
     * value ignores it.
     */
    private static byte battleSubState;
    /**
     * Parallel per-group arrays indexed by group; the stage arrays below add a second index for
     * the stage within that group.
     */
    private static short[] groupIds;
    private static String[] groupNames;
    private static short[] groupMinLevels;
    private static short[] groupMaxLevels;
    private static short[] groupImageIds;
    private static boolean[] groupOpen;
    private static short[][] stageIds;
    private static boolean[][] stageOpen;
    private static byte[][] stageGrades;
    /**
     * Copy ids in team-panel order; the index of a copy id here is its slot in the team arrays.
     */
    private static short[] teamCopyIds;
    /**
     * Indexed [slot][team], with slot taken from teamCopyIds; onTeamList creates the outer arrays
     * on first use.
     */
    private static int[][] teamIds;
    private static byte[][] teamSizes;
    private static String[][] teamTitles;
    private static String[][] teamLeaders;
    /**
     * One name per page, shown as the page title and compared with the player's own name when the
     * first bottom button is activated.
     */
    private static String[] chapterNames;
    private static byte[] battleRows;
    /**
     * Indexed [page][row], with one row per general on that page.
     */
    private static String[][] generalNames;
    private static short[][] generalIcons;
    private static byte[][] generalLevels;
    private static byte[][] generalGrades;
    private static int[][] troopCounts;
    private static int[][] troopLimits;
    private static byte[][] troopTypes;
    /**
     * Indexed [page][row][i]; drawList shows entries 0 and 1 as a pair separated by a slash.
     */
    private static int[][][] generalStats;
    /**
     * Copy id that onGroupList looks up and places first in teamCopyIds when battleSubState is 2.
     */
    private static int requestedCopyId;
    static short currentCopyId;
    static int currentTeamId;
    private static boolean connected;
    /**
     * Copy id that onGroupList searches for among the stages when battleMode is not 0.
     */
    private static short lastCopyId;

    private static void updateLayout() {
        // Clamps the page index when the page data has shrunk since the last layout.
        if (detailRow >= chapterNames.length) {
            detailRow = 0;
        }
        int btnWidth = GameScreen2.getTileX(1644, 2);
        int btnHeight;
        // The title bar height equals the arrow sprite height, so the centring term
        // (titleBarHeight - btnHeight) / 2 is 0; with a height of 24 the arrows sit at topPanelY -
        // 24 - 3.
        titleBarHeight = btnHeight = GameScreen2.getTileY(1644, 2);
        int leftPanelX = TipPanel.panelX + 5;
        // drawList and updateScroll use the same formula, so all three must stay in step for hit
        // boxes, sprites and the list to line up.
        int topPanelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + titleBarHeight + 10;
        // Selector item width: the screen width less both side margins, 10 pixels and the two
        // arrow widths.
        int selWidth = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - btnWidth * 2;
        prevButtonRect = new short[]{(short) (leftPanelX + 10),
                (short) (topPanelY - titleBarHeight + (titleBarHeight - btnHeight) / 2 - 3), (short) btnWidth,
                (short) btnHeight};
        // Right-aligned, because leftPanelX - 5 is panelX; with panelX 0, panelWidth 240 and
        // btnWidth 20 the x is 215.
        nextButtonRect = new short[]{(short) (leftPanelX - 5 + TipPanel.panelWidth - 5 - btnWidth),
                (short) (topPanelY - titleBarHeight + (titleBarHeight - btnHeight) / 2 - 3), (short) btnWidth,
                (short) btnHeight};
        // Removes the old group before rebuilding so that repeated calls do not add duplicate
        // items.
        MenuManager.removeMenu(detailComName, true);
        String[] records = new String[chapterNames.length];
        for (int i = 0; i < chapterNames.length; i++) {
            // Item names are "createSel" plus the page index: createSel0, createSel1 and so on.
            records[i] = new StringBuffer().append("createSel").append(i).toString();
        }
        // Items are added only when addGroup returns 0.
        if (MenuManager.addGroup(detailComName) == 0) {
            for (int i = 0; i < records.length; i++) {
                CommandQueue.addSimpleCommand(records[i], selWidth, btnHeight);
                if (i == 0) {
                    // Every selector item is offset one screen width to the right; the first sits
                    // at the list top and the rest at the bottom-bar row.
                    MenuManager.addItemAt(detailComName, records[i], TipPanel.panelX + 5 + screenWidth, topPanelY + 2);
                } else {
                    MenuManager.addItemAt(detailComName, records[i], TipPanel.panelX + 5 + screenWidth,
                            TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                }
            }
        }
        // Must run after detailRow is clamped, since updateScroll reads generalNames[detailRow].
        updateScroll();
        MenuManager.removeMenu(MENU_RESULT_TITLE_PANEL, true);
        String[] labels = new String[]{"checkRoleInfo", "Generalreturn"};
        // The order in which items are added gives the selection index in handleInput: 0 for
        // checkRoleInfo and 1 for Generalreturn.
        CommandQueue.addPositionedCommand(labels[0], 8, 2545, 2545, "", buttonWidth2);
        CommandQueue.addPositionedCommand(labels[1], 8, 2547, 2547, "", buttonWidth2);
        if (MenuManager.addGroup(MENU_RESULT_TITLE_PANEL) == 0) {
            MenuManager.addItemAt(MENU_RESULT_TITLE_PANEL, labels[0], TipPanel.panelX + 5,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            MenuManager.addItemAt(MENU_RESULT_TITLE_PANEL, labels[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }
        // Every rebuild hands focus back to the page selector.
        selectedKind = 0;
        MenuManager.setSelected(detailComName, detailRow);
    }

    /**
     * Returns 0 when the second bottom button is activated and -1 in every other case; the result
     * is never taken from the command variable, which stays -1.
     */
    private static int handleInput() {
        // The data changed under the screen, so this frame only rebuilds the layout.
        if (detailRow >= chapterNames.length) {
            updateLayout();
            return -1;
        }
        int command = -1;
        boolean confirmed = false;
        int action;
        // Polling runs only when the action state is 0; any other state skips it but still reaches
        // the activation check below, where a value of 2 acts like a press.
        if ((action = TipPanel.getActionState()) == 0) {
            // A tap on an arrow steps the page but stops at both ends; the last index is
            // firstFreeSlot - 1, so with 3 pages a tap on page 2 does nothing.
            if (WindowRegistry.fillRect(1, prevButtonRect[0], prevButtonRect[1], prevButtonRect[2], prevButtonRect[3])) {
                if (detailRow != 0) {
                    MenuManager.setSelected(detailComName, detailRow - 1);
                    detailRow--;
                    updateScroll();
                }
                // Clears the input so the menus polled below do not handle the same tap again.
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, nextButtonRect[0], nextButtonRect[1], nextButtonRect[2], nextButtonRect[3])) {
                if (detailRow != MenuManager.firstFreeSlot(detailComName) - 1) {
                    MenuManager.setSelected(detailComName, detailRow + 1);
                    detailRow++;
                    updateScroll();
                }
                WindowRegistry.clearInput();
            }
            // Key handling by focus: key 1 moves focus from the first bottom button to the list,
            // key 2 moves it from the selector to the list, key 1 is swallowed in the selector,
            // and keys 4 and 8 page back and forward there.
            if (selectedKind == 2 && selectedIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                selectedKind = 1;
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(2)) {
                selectedKind = 1;
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(1)) {
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(4)) {
                if (detailRow != 0) {
                    MenuManager.setSelected(detailComName, detailRow - 1);
                    detailRow--;
                    updateScroll();
                }
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(8)) {
                if (detailRow != MenuManager.firstFreeSlot(detailComName) - 1) {
                    MenuManager.setSelected(detailComName, detailRow + 1);
                    detailRow++;
                    updateScroll();
                }
                WindowRegistry.clearInput();
            }
            // A selected name ending in "2" counts as activation, and one ending in "1" returns
            // focus to the selector and ends the frame; mode 3 is passed only while this group has
            // focus.
            String name = MenuManager.pollSelection(detailComName, selectedKind == 0 ? 3 : 2);
            // Keeps detailRow in step with the menu's own selection.
            detailRow = MenuManager.getSelected(detailComName);
            if (name.endsWith("2")) {
                action = 2;
            } else if (name.endsWith("1")) {
                selectedKind = 0;
                return -1;
            }
            // Same suffix rules as the selector, except that a name ending in "1" gives focus to
            // the bottom bar.
            String detail = MenuManager.pollSelection(MENU_RESULT_TITLE_PANEL, selectedKind == 2 ? 3 : 2);
            selectedIndex = MenuManager.getSelected(MENU_RESULT_TITLE_PANEL);
            if (detail.endsWith("2")) {
                action = 2;
            } else if (detail.endsWith("1")) {
                selectedKind = 2;
                return -1;
            }
            MenuManager.getSelected(detailListName);
            // An empty list cannot hold focus, so focus passes to the bottom bar.
            if (ListManager.getItemCount(detailListName) <= 0 && selectedKind == 1) {
                selectedKind = 2;
            } else {
                // 列表返回值：<= -100 仅移动，>= 10000 确认，-1 移出列表
                int listIndex = ListManager.handleInput(detailListName, selectedKind == 1 ? 3 : 2);
                // A result equal to the item count while the list has focus means the selection
                // moved past the last row, so focus goes to the bottom bar.
                if (listIndex == ListManager.getItemCount(detailListName) && selectedKind == 1) {
                    selectedKind = 2;
                } else if (listIndex <= -100) {
                    selectedKind = 1;
                } else if (listIndex >= 10000) {
                    selectedKind = 1;
                    confirmed = true;
                    WindowRegistry.clearInput();
                } else if (listIndex == -1) {
                    selectedKind = 0;
                    WindowRegistry.clearInput();
                }
            }
        }
        // Activation only acts while the bottom bar has focus: index 0 shows role info and index 1
        // leaves the screen.
        if ((action == 2 || confirmed) && selectedKind != 0 && selectedKind != 1 && selectedKind == 2) {
            if (selectedIndex == 0) {
                // The player's own page opens the self info panel in state 42 and drops the saved
                // background image.
                if (PlayerInfo.getPlayerName().equals(chapterNames[detailRow])) {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                    UiDraw.removeImage(bakImageKey);
                } else if (chapterNames[detailRow].endsWith("＞")) {
                    // 去掉名字末尾最后一个“＜”起的后缀，再与自己的名字比较
                    String temp1 = "";
                    // Builds the reversed name so that indexOf finds the last "＜"; for "AB＜C＞" the
                    // reversed string is "＞C＜BA", the index is 2, and comIndex2 becomes 5 - 2 = 3.
                    for (int comIndex = chapterNames[detailRow].length() - 1; comIndex >= 0; comIndex--) {
                        temp1 = new StringBuffer().append(temp1).append(chapterNames[detailRow].substring(comIndex, comIndex + 1)).toString();
                    }
                    int comIndex2 = chapterNames[detailRow].length() - temp1.indexOf("＜");
                    String temp2 = "";
                    // Copies characters until index comIndex2 - 1, where the "＜" sits; for "AB＜C＞"
                    // it stops at index 2 and leaves "AB".
                    for (int i1 = 0; i1 < chapterNames[detailRow].length() - 1 && i1 != comIndex2 - 1; i1++) {
                        temp2 = new StringBuffer().append(temp2).append(chapterNames[detailRow].substring(i1, i1 + 1)).toString();
                    }
                    if (temp2.equals(PlayerInfo.getPlayerName())) {
                        CityInfoPanel.initLayout();
                        GameStateMachine.setState(42);
                        // The background image is kept when the lock mode is 1.
                        if (GameScreen.getLockMode() != 1) {
                            UiDraw.removeImage(bakImageKey);
                        }
                    } else {
                        // Any other name asks the server for that role's info with id -1 and shows
                        // a waiting dialog; actionKind records the pending request.
                        actionKind = CONFIRM_REFRESH_PLAYER_INFO;
                        ClanDiscipleManager.sendRoleInfoRequest(-1L, chapterNames[detailRow]);
                        TipPanel.showInfoDialog("请求君主信息");
                    }
                } else {
                    actionKind = CONFIRM_REFRESH_PLAYER_INFO;
                    ClanDiscipleManager.sendRoleInfoRequest(-1L, chapterNames[detailRow]);
                    TipPanel.showInfoDialog("请求君主信息");
                }
            } else if (selectedIndex == 1) {
                // Tells the caller to leave this screen.
                return 0;
            }
        }
        return command;
    }

    private static void drawList() {
        // Same clamp as handleInput, so a stale page index is never used to read the arrays.
        if (detailRow >= chapterNames.length) {
            updateLayout();
        }
        GameScreen.showMessageId((short) 3740);
        int leftPanelX = TipPanel.panelX + 5;
        int topPanelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + titleBarHeight + 10;
        int btnWidth = GameScreen2.getTileX(1644, 2);
        int btnHeight = GameScreen2.getTileY(1644, 2);
        // Title frame spanning the gap between the two arrows.
        TipPanel.drawWindow(5, leftPanelX + btnWidth, topPanelY - titleBarHeight - 3,
                TipPanel.panelWidth - btnWidth * 2 - 10, titleBarHeight);
        String title = new StringBuffer().append(chapterNames[detailRow]).append("(").append(battleRows[detailRow]).append("级)").toString();
        // Holds the same characters as the title in a different order and is used only to measure
        // width for centring.
        String measured = new StringBuffer().append(chapterNames[detailRow]).append("(").append(battleRows[detailRow]).append(")级").toString();
        UiDraw.drawText(title, TipPanel.panelX + (TipPanel.panelWidth - UiDraw.stringWidth(measured)) / 2,
                topPanelY - titleBarHeight + (titleBarHeight - fontHeight) / 2 - 3, 0, colors[0]);
        // Arrow sprites use frame 2 on the left and frame 0 on the right.
        GameScreen2.drawImage(1644, leftPanelX, topPanelY - titleBarHeight + (titleBarHeight - btnHeight) / 2 - 3, 2);
        GameScreen2.drawImage(1644, leftPanelX - 5 + TipPanel.panelWidth - 5 - btnWidth,
                topPanelY - titleBarHeight + (titleBarHeight - btnHeight) / 2 - 3, 0);
        // Each menu is drawn highlighted only while it has focus.
        MenuManager.renderMenu(detailComName, selectedKind == 0, false);
        MenuManager.renderMenu(MENU_RESULT_TITLE_PANEL, selectedKind == 2, false);

        // The list descriptor holds x, y, width and height at indices 0 to 3, the scroll offset at
        // 4 and the total content height at 5.
        short listX = ListManager.getList(detailListName)[0];
        short listY = ListManager.getList(detailListName)[1];
        short listWidth = ListManager.getList(detailListName)[2];
        short listHeight = ListManager.getList(detailListName)[3];

        // An empty list gets a placeholder and returns before the clip is changed, so there is
        // nothing to restore.
        if (ListManager.getItemCount(detailListName) <= 0) {
            TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
            return;
        }

        GameScreen.drawFooter();
        ListManager.drawList(detailListName, listX + listWidth, listY, listHeight);

        // Row height is the content height divided evenly among the rows, less 3; 189 pixels over
        // 3 rows gives 60.
        int itemHeight = ListManager.getList(detailListName)[5] / ListManager.getItemCount(detailListName) - 3;
        short currentScrollY = ListManager.getList(detailListName)[4];
        // Saves the current clip so it can be restored after the rows are drawn.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(listX, listY - 3, listWidth, listHeight);

        for (int rowIndex = 0; rowIndex < ListManager.getItemCount(detailListName); rowIndex++) {
            int offsetY;
            // Draws a row only if part of it falls inside the viewport; with offset 120, scroll
            // 100, row 60 and list height 150, the tests are 80 > 0 and 20 <= 150, so the row is
            // drawn.
            if ((offsetY = ListManager.getItemOffset(detailListName, rowIndex)) + itemHeight - currentScrollY > 0
                    && offsetY - currentScrollY <= listHeight) {
                boolean isItemSelected = ListManager.getSelected(detailListName) == rowIndex && selectedKind == 1;
                TipPanel.drawWindow(5, listX, listY + offsetY - currentScrollY, listWidth, itemHeight);
                // Pages with no icons get only the row frames.
                if (generalIcons[detailRow].length > 0) {
                    int rowY = listY + offsetY - currentScrollY;
                    short itemImageId;
                    int iconSize = GameScreen2.getTileY(itemImageId = TipPanel.pickFrame(generalIcons[detailRow][rowIndex], 0), 0);
                    GameScreen2.drawImage(itemImageId, listX + 5, rowY + (itemHeight - GameScreen2.getTileY(itemImageId, 0)) / 2, 0);
                    short typeImageId = TipPanel.pickFrame(DataTable.getTypeIcon(troopTypes[detailRow][rowIndex]), 1);
                    // Splits the leftover height into four equal gaps around three text lines; a
                    // row of 60 with fontHeight 12 gives a gap of 6 and lines at 6, 24 and 42.
                    int gap = (itemHeight - 3 * fontHeight) / 4;
                    // First line: name, level and grade in brackets; its colour changes when the
                    // row is selected.
                    UiDraw.drawText(new StringBuffer().append(generalNames[detailRow][rowIndex]).append("(")
                                    .append(generalLevels[detailRow][rowIndex]).append(LocaleStrings.localize(1586, "di_级", null))
                                    .append(TextFormat.gradeText(generalGrades[detailRow][rowIndex])).append(")").toString(),
                            listX + 5 + iconSize + 5, rowY + gap, 0, isItemSelected ? 13421772 : GameScreen.palette[2]);
                    GameScreen2.drawImage(2008, listX + 5 + iconSize + 5, rowY + gap * 2 + fontHeight, 0);
                    // Second line: the stat pair and the troop type name, placed after sprite
                    // 2008; the third line reuses the same x offset.
                    UiDraw.drawText(new StringBuffer().append(generalStats[detailRow][rowIndex][0]).append("/")
                                    .append(generalStats[detailRow][rowIndex][1]).append("(")
                                    .append(DataTable.getTypeName(troopTypes[detailRow][rowIndex])).append(")").toString(),
                            listX + 5 + iconSize + 5 + GameScreen2.getTileX(2008, 0), rowY + gap * 2 + fontHeight, 0,
                            isItemSelected ? 3328089 : GameScreen.palette[2]);
                    GameScreen2.drawImage(2007, listX + 5 + iconSize + 5, rowY + gap * 3 + 2 * fontHeight, 0);
                    // Third line: troop count over troop limit.
                    UiDraw.drawText(new StringBuffer().append(troopCounts[detailRow][rowIndex]).append("/")
                                    .append(troopLimits[detailRow][rowIndex]).toString(),
                            listX + 5 + iconSize + 5 + GameScreen2.getTileX(2008, 0), rowY + gap * 3 + 2 * fontHeight, 0,
                            isItemSelected ? 3328089 : GameScreen.palette[2]);
                    // The troop type icon is pinned to the row's bottom-right corner.
                    GameScreen2.drawImage(typeImageId, listX + listWidth - GameScreen2.getTileX(typeImageId, 0) - 5,
                            rowY + itemHeight - GameScreen2.getTileY(typeImageId, 0) - 3, 0);
                }
                if (isItemSelected) {
                    // The selection border reaches 2 pixels past each side and 3 pixels above and
                    // below the row.
                    TipPanel.drawWindow(3, listX - 2, listY + offsetY - 3 - currentScrollY, listWidth + 4, itemHeight + 6);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Rebuilds the list geometry for the current page, with one row per general of page detailRow.
     */
    private static void updateScroll() {
        int topPanelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + titleBarHeight + 10;
        int panelWidth = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
        int panelHeight = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - topPanelY;
        ListManager.removeList(detailListName);
        int itemHeight;
        // Rows are three font lines high but never shorter than 60; fontHeight 16 gives 48, raised
        // to 60, while 24 gives 72.
        if ((itemHeight = 3 * fontHeight) < 60) {
            itemHeight = 60;
        }
        short[] pos = new short[]{(short) (TipPanel.panelX + 5), (short) (topPanelY + 5), (short) (panelWidth - 5),
                (short) (panelHeight - 8)};
        // Rows are added only when addList returns 0, with one setItemSize call per entry in
        // generalNames[detailRow].
        if (ListManager.addList(detailListName, pos) == 0) {
            for (int i = 0; i < generalNames[detailRow].length; i++) {
                ListManager.setItemSize(detailListName, itemHeight);
            }
        }
    }

    /**
     * Kind 0 shows a confirm dialog, 1 an info dialog and 2 a plain dialog; any other kind shows
     * nothing but still sets busy and refreshes the frame layout.
     */
    private static void showMessage(byte kind, String text) {
        // The panel width is set to 240 before the dialog is opened.
        TipPanel.panelWidth = 240;
        if (kind == 0) {
            TipPanel.showSureDialog(text);
        } else if (kind == 1) {
            TipPanel.showInfoDialog(text);
        } else if (kind == 2) {
            TipPanel.showDialog(text, 0);
        }
        busy = true;
        TipPanel.updateLayout();
    }

    /**
     * True only when the screen height is below 320.
     */
    static boolean isSmallScreen() {
        if (GameScreen.screenHeight < 320) {
            return true;
        }
        return false;
    }

    public static void setCursorX(int x) {
        cursorX = (short) x;
    }

    public static void setCursorY(int y) {
        cursorY = (short) y;
    }

    public static short getCursorY() {
        return cursorY;
    }

    public static short getCursorX() {
        return cursorX;
    }

    public static byte getState() {
        return spawnY;
    }

    public static void setState(int y) {
        spawnY = (byte) y;
    }

    /**
     * Returns true once for each change in battleMode and records the new value; code 3 after 0
     * returns true, and a second call returns false.
     */
    private static boolean checkChanged() {
        if (battleMode != lastCode) {
            lastCode = battleMode;
            return true;
        }
        return false;
    }

    static void setPhase(byte value) {
        battleSubState = value;
    }

    /**
     * Marks the connection active, resets the sub-state so onCommand processes codes again, and
     * queues an empty payload under id 6456.
     */
    public static void reset() {
        connected = true;
        battleSubState = 0;
        PacketBatch.addPayload((short) 6456, new byte[0]);
    }

    /**
     * Reads one status byte into battleMode; the payload's remaining fields depend on that code.
     */
    public static void onCommand(String data) {
        battleMode = DataReader.readByte2(data);
        if (battleSubState != 0 && battleSubState != 2 && battleSubState != 3) {
            // Sub-state 1 only records the code, shows an exit message naming the current state
            // machine state and marks the connection inactive.
            if (battleSubState == 1) {
                checkChanged();
                ThreadUtil.log(new StringBuffer().append("退出").append(GameStateMachine.getState()).toString());
                connected = false;
            }
            return;
        }
        // Every code other than 1 and 2 clears the connected flag.
        if (battleMode != 1 && battleMode != 2) {
            connected = false;
        }
        switch (battleMode) {
            case 0:
                // lastCode still holds the previous code here, so a dissolution notice appears
                // only when the code moves from 10 or 11 to 0.
                if (lastCode == 10 || lastCode == 11) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1162, "di_联网队伍解散", null));
                }
                // The first 0 after a different code only sends a leave request; a repeated 0
                // opens page 0 in state 69.
                if (checkChanged()) {
                    sendLeave();
                    return;
                }
                openPage((byte) 0);
                GameStateMachine.setState(69);
                return;
            case 1:
            case 2:
                sendResultRequest();
                return;
            case 3:
                sendResultInfo(0);
                checkChanged();
                return;
            case 4:
            case 5:
                TipPanel.setTipVisible(false);
                GameStateMachine.setState(69);
                lastStage = 4;
                // Codes 4 and 5 hide the tip, enter state 69 and mark lastStage 4 before the phase
                // is set.
                setPhase2((byte) 1);
                checkChanged();
                return;
            case 6:
            case 7:
            case 8:
                // Codes 6 to 8 only consume a string field.
                DataReader.readUTF2(data);
                return;
            case 9:
            case 10:
            case 11:
                // Codes 9 to 11 carry a copy id short followed by an int, read in that order.
                short groupId = DataReader.readShort2(data);
                int receiver = DataReader.readInt2(data);
                if (!chestOpened) {
                    // Asks for updated team detail; the update dialog is skipped in sub-state 3.
                    requestTeamDetail(groupId, receiver, true);
                    if (battleSubState != 3) {
                        showMessage((byte) 1, LocaleStrings.localize(1183, "di_联网更新队伍", null));
                    }
                    return;
                }
                sendStartBattle(groupId, receiver, true);
                TipPanel.showInfoDialog("副本开启中...");
                return;
        }
    }

    private static void sendLeave() {
        PacketBatch.addPayload((short) 6448, new byte[0]);
    }

    /**
     * Payload: a result byte; on 0, a group count byte, then per group id, image id, minimum level
     * and maximum level as shorts, a name, an open flag and, for open groups only, a stage count
     * with id, open flag and grade for each stage.
     */
    public static void onGroupList(String data) {
        TipPanel.setTipVisible(false);
        byte result;
        if ((result = DataReader.readByte2(data)) == 0) {
            byte groupCount;
            groupIds = new short[groupCount = DataReader.readByte2(data)];
            groupNames = new String[groupCount];
            groupMinLevels = new short[groupCount];
            groupMaxLevels = new short[groupCount];
            groupImageIds = new short[groupCount];
            groupOpen = new boolean[groupCount];
            stageIds = new short[groupCount][];
            stageOpen = new boolean[groupCount][];
            stageGrades = new byte[groupCount][];
            for (int g = 0; g < groupCount; g++) {
                groupIds[g] = DataReader.readShort2(data);
                groupImageIds[g] = DataReader.readShort2(data);
                groupMinLevels[g] = DataReader.readShort2(data);
                groupMaxLevels[g] = DataReader.readShort2(data);
                groupNames[g] = DataReader.readUTF2(data);
                groupOpen[g] = DataReader.readBoolean2(data);
                if (groupOpen[g]) {
                    byte stageCount = DataReader.readByte2(data);
                    stageIds[g] = new short[stageCount];
                    stageOpen[g] = new boolean[stageCount];
                    stageGrades[g] = new byte[stageCount];
                    for (int s = 0; s < stageCount; s++) {
                        stageIds[g][s] = DataReader.readShort2(data);
                        stageOpen[g][s] = DataReader.readBoolean2(data);
                        stageGrades[g][s] = DataReader.readByte2(data);
                    }
                } else {
                    // Closed groups get empty stage arrays so later loops can walk every group
                    // without null checks.
                    stageIds[g] = new short[0];
                    stageOpen[g] = new boolean[0];
                    stageGrades[g] = new byte[0];
                }
            }
            // With a non-zero battle code the view returns to the stage that holds lastCopyId.
            if (battleMode != 0) {
                GameStateMachine.setState(69);
                boolean found = false;
                int stage = stageIndex;
                for (int g = 0; g < groupIds.length; g++) {
                    for (int s = 0; s < stageIds[g].length; s++) {
                        if (lastCopyId == stageIds[g][s]) {
                            groupIndex = g;
                            stage = s;
                            found = true;
                            break;
                        }
                        found = false;
                    }
                    if (found) {
                        break;
                    }
                }
                if (found) {
                    lastStage = 0;
                    // 上一关结束后直接进入下一关
                    if ((battleMode == 4 || battleMode == 5) && (lastBattleCode == 5 || lastBattleCode == 4)
                            && stage != stageIds[groupIndex].length - 1) {
                        // On stage 1 of 3 with battleMode 4 and lastBattleCode 5 the view moves to
                        // stage 2; on the last stage it stays put.
                        stage++;
                    }
                    viewMode = 2;
                    stageIndex = stage;
                    initStagePanel();
                    selectStage(stage);
                    return;
                }
                // If lastCopyId is not found, a retry prompt is shown instead.
                TipPanel.showSureDialog(LocaleStrings.localize(1184, "di_提示再次挑战", null));
                return;
            }
            TipPanel.setTipVisible(false);
            if (entryMode == 3 || entryMode == 4) {
                // 定位到最后一个已开放的分组和其中最后一个已开放的关卡
                int lastOpenGroup = 0;
                boolean hasClosedGroup = false;
                // With open flags {true, true, false} the last open group is 1; when every group
                // is open, the last group is used.
                for (int g = 0; g < groupOpen.length; g++) {
                    if (!groupOpen[g]) {
                        lastOpenGroup = g - 1;
                        hasClosedGroup = true;
                        break;
                    }
                }
                if (hasClosedGroup) {
                    groupIndex = lastOpenGroup;
                } else {
                    groupIndex = groupOpen.length - 1;
                }
                boolean hasLockedStage = TipPanel.anyFalse(false, stageOpen[groupIndex]);
                int stage;
                if (hasLockedStage) {
                    // With stage flags {true, true, false, false} the first locked index is 2, so
                    // stage 1 is chosen.
                    stage = TipPanel.indexOfFalse(false, stageOpen[groupIndex]) - 1;
                } else {
                    stage = stageOpen[groupIndex].length - 1;
                }
                stageIndex = stage;
                initStagePanel();
                // If the first stage is locked the computed index is -1, and this falls back to
                // stage 0.
                selectStage(stage >= 0 && stage <= stageOpen[groupIndex].length - 1 ? stage : 0);
                GameStateMachine.setState(69);
                lastStage = 0;
                viewMode = 2;
                return;
            }
            // In sub-state 2 the team panel opens on requestedCopyId, whose group and stage are
            // located first.
            if (battleSubState == 2) {
                teamCopyIds = collectTeamCopyIds((short) requestedCopyId);
                boolean found = false;
                for (int g = 0; g < groupIds.length; g++) {
                    for (int s = 0; s < stageIds[g].length; s++) {
                        if (requestedCopyId == stageIds[g][s]) {
                            groupIndex = g;
                            stageIndex = s;
                            found = true;
                            break;
                        }
                        found = false;
                    }
                    if (found) {
                        break;
                    }
                }
                initTeamPanel();
                lastStage = 0;
                viewMode = 4;
                return;
            }
            openPage((byte) 0);
            GameStateMachine.setState(69);
        } else {
            // A non-zero result shows a download failure prompt.
            TipPanel.showSureDialog(LocaleStrings.localize(1185, "di_提示下载失败", null));
        }
    }

    // 给定副本在首位，其后为其余已开放且未完成的副本；给定副本已完成时返回 null
    private static short[] collectTeamCopyIds(short copyId) {
        // Counts first and fills afterwards with the same filter, so the array is exactly full;
        // copy 7 unfinished, with open unfinished stages 3 and 9, gives {7, 3, 9}.
        int count = 0;
        if (!CopyProgress.isFinished(copyId)) {
            count++;
            for (int g = 0; g < groupIds.length; g++) {
                if (groupOpen[g]) {
                    for (int s = 0; s < stageIds[g].length; s++) {
                        if (stageIds[g][s] != copyId && !CopyProgress.isFinished(stageIds[g][s]) && stageOpen[g][s]) {
                            count++;
                        }
                    }
                }
            }
            short[] ids = new short[count];
            ids[0] = copyId;
            int next = 1;
            for (int g = 0; g < groupIds.length; g++) {
                if (groupOpen[g]) {
                    for (int s = 0; s < stageIds[g].length; s++) {
                        if (stageIds[g][s] != copyId && !CopyProgress.isFinished(stageIds[g][s]) && stageOpen[g][s]) {
                            ids[next] = stageIds[g][s];
                            next++;
                        }
                    }
                }
            }
            return ids;
        }
        return null;
    }

    private static void requestGroups(short copyServerId) {
        String tag = "reqFBGroups";
        // The tag must match the output name used with createOutput, since writes, toByteArray and
        // closeOutput all look the stream up by it.
        DataReader.createOutput("reqFBGroups");
        DataReader.writeShort(tag, copyServerId);
        byte[] data = DataReader.toByteArray(tag);
        DataReader.closeOutput(tag);
        // Queues the single-short payload under id 6450.
        PacketBatch.addPayload((short) 6450, data);
    }

    /**
     * Payload: a team count byte; when it is positive, a copy id short, then per team an int id, a
     * size byte, the leader name and the title, with the leader before the title.
     */
    public static void onTeamList(String data) {
        waitingTeamList = false;
        byte count;
        if ((count = DataReader.readByte2(data)) > 0) {
            short copyId = DataReader.readShort2(data);
            int[] ids = new int[count];
            byte[] sizes = new byte[count];
            String[] titles = new String[count];
            String[] leaders = new String[count];
            for (int i = 0; i < count; i++) {
                ids[i] = DataReader.readInt2(data);
                sizes[i] = DataReader.readByte2(data);
                leaders[i] = DataReader.readUTF2(data);
                titles[i] = DataReader.readUTF2(data);
            }
            // The slot is the copy id's position in teamCopyIds; data for a copy id not in that
            // list is dropped, but the join list is still refreshed.
            int slot = -1;
            for (int i = 0; i < teamCopyIds.length; i++) {
                if (copyId == teamCopyIds[i]) {
                    slot = i;
                    break;
                }
            }
            if (slot >= 0) {
                // The team arrays are created once, sized to teamCopyIds, and each later response
                // replaces only its own slot.
                if (teamIds == null) {
                    int length;
                    teamIds = new int[length = teamCopyIds.length][];
                    teamSizes = new byte[length][];
                    teamTitles = new String[length][];
                    teamLeaders = new String[length][];
                }
                teamIds[slot] = ids;
                teamSizes[slot] = sizes;
                teamTitles[slot] = titles;
                teamLeaders[slot] = leaders;
            }
            refreshTeamList();
            // When the join list has entries, focus moves to it and its first entry is selected.
            if (MenuManager.firstFreeSlot(joinComName) > 0) {
                joinFocus = 1;
                MenuManager.setSelected(joinComName, 0);
            }
        }
    }

    public static void onJoinResult(String data) {
        // The message is read in every case so the whole payload is consumed; it is shown only
        // when the result is not 0.
        byte result = DataReader.readByte2(data);
        String message = DataReader.readUTF2(data);
        if (result == 0) {
            // Success resets the connection state and queues the same empty payload as reset.
            reset();
            return;
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * Marks the panel as opened and queues the copy id short, the int and the update flag under id
     * 6454, in that order.
     */
    private static void requestTeamDetail(short copyServerId, int level, boolean updateOnly) {
        hasOpened = true;
        String tag = "reqFBTeamDetail";
        DataReader.createOutput("reqFBTeamDetail");
        DataReader.writeShort(tag, copyServerId);
        DataReader.writeInt(tag, level);
        DataReader.writeBoolean(tag, updateOnly);
        byte[] data = DataReader.toByteArray(tag);
        DataReader.closeOutput(tag);
        PacketBatch.addPayload((short) 6454, data);
    }
}
