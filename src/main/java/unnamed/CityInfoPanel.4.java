/*
 * Builds and drives several city status screens, all held in static fields: an info list of
 * labelled player statistics, an item list whose copper and food yields are summed during setup, a
 * boost status menu for the chosen item, and a resource point list. Each screen has an init method
 * that lays out rectangles and registers rows with ListManager under a string key. Its input
 * handler returns -1 to stay or 0 to leave, and its draw method reads the same key's bounds to
 * scroll and clip. The init method must run before the handler and drawer, because they read the
 * arrays and list keys it creates.
 */
package unnamed;

public final class CityInfoPanel {

    /**
     * Screen size is read once at class load, and margin and buttonHeight are derived from it, so
     * later size changes are not reflected here.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int panelX;
    private static int counter;

    /**
     * Integer scaling of 5 pixels per 240 of width: a width of 480 gives 10, and a width of 320
     * gives 1600/240 = 6.
     */
    private static int margin = 5 * screenWidth / 240;

    /**
     * The same 40 + 2 * margin expression serves as the button width in both init methods; with
     * margin 10 it is 60.
     */
    private static int buttonHeight = 40 + 2 * margin;
    private static int lineHeight2 = UiDraw.getFontHeight();

    /**
     * drawInfoPanel reads indices 0 to 3 as x, y, width and height, so this must be assigned
     * before that method runs.
     */
    private static short[] infoBounds;
    /**
     * The info rows highlight and the info menu draws as active only while this is 0.
     */
    private static int focusState;

    private static int slotValue = 0;
    /**
     * Holds the x, y, width and height of the bottom-right button rectangle built by initItemList;
     * entryCounts holds the bottom-left one.
     */
    private static int[] entryIds;
    private static int[] entryCounts;
    private static int listCursor = 0;
    private static int selectedRow = 0;
    private static int rowHeight;

    /**
     * Filled by initItemList; cursorIndex picks the entry that handleStatus and drawStatusDetails
     * show.
     */
    private static long[] itemIds;
    /**
     * Record ids from RecordTable.getIds; null means no data yet, which drawResourceList shows as
     * the requesting state.
     */
    private static long[] durations;

    static byte sceneSubstate;

    private static int itemListTop;

    /**
     * Added to the header height to give itemListTop, the list's offset below the header.
     */
    private static int bufferSize = 32;
    /**
     * 1 selects the copper boosts and 2 the food boosts in the status screens; initItemList sets
     * it from its argument.
     */
    private static int mode;
    /**
     * initItemList uses fontSize as the running copper-yield total and cursorPos as the food-yield
     * total.
     */
    private static int fontSize;

    private static int cursorPos;
    private static int cursorIndex;

    private static boolean dirty;

    /**
     * In the resource screen, 1 means the top button has focus and 0 means the list has it.
     */
    private static int popupCount;
    private static int[] popupStates;

    private static int cityIndex;
    /**
     * Number of resource records, or 0 when durations is null.
     */
    private static int popupIndex;

    private static boolean listLoading;
    private static int activeTab;

    static byte displayMode;
    static boolean needsRefresh;
    static boolean isPaused;
    static boolean dirty2;

    static String message = "";

    private static boolean requesting;

    private static int tickCounter = 0;

    private static void drawInfoPanel() {
        // The scrollbar sits 5 pixels inside the right edge of the info area.
        ListManager.drawList("info", infoBounds[0] + infoBounds[2] - 5,
            infoBounds[1], infoBounds[3]);
        // The current clip is saved so it can be restored at the end; the new clip starts 3 pixels
        // above the area.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(infoBounds[0], infoBounds[1] - 3, infoBounds[2], infoBounds[3]);

        int x0 = infoBounds[0];
        int y0 = infoBounds[1];
        // Leaves 10 pixels plus one button width free on the right: a bounds width of 300 with
        // margin 10 gives 300 - 10 - 60 = 230.
        int width = infoBounds[2] - 10 - (40 + 2 * margin);
        // Divides the content height (index 5) evenly by the row count, less a 3-pixel gap: 440
        // over 11 rows gives 37. The info list must hold at least one row.
        int rowHeight = ListManager.getList("info")[5] / ListManager.getItemCount("info") - 3;
        int scrollPos = ListManager.getList("info")[4];
        int selected = ListManager.getSelected("info");

        String timeLeft = null;
        String spies = null;
        // Shows "0/0" until the achievement records are loaded.
        String achieveStr = (AchievementPanel.achieveRecords == null)
            ? "0/0" : "" + AchievementPanel.totalCount + "/" + AchievementPanel.doneCount;
        String nickStr = (AchievementPanel.nickNames == null)
            ? "0/0" : "" + AchievementPanel.nickIds.length + "/" + AchievementPanel.nickCount;
        // labels and values are parallel arrays of 11 entries, so row i shows labels[i] followed
        // by values[i], and the info list must not have more than 11 rows.
        String[] labels = new String[] {
            LocaleStrings.localize(1920, "di_\u6807\u9898\u58f0\u671b", null) + ":",
            LocaleStrings.localize(1779, "di_\u6807\u9898\u6210\u5c31", null) + ":",
            LocaleStrings.localize(1780, "di_\u6807\u9898\u79f0\u53f7", null) + ":",
            LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", null) + ":",
            LocaleStrings.localize(1781, "di_\u6807\u9898\u4eba\u53e3", null) + ":",
            LocaleStrings.localize(1782, "di_\u6807\u9898\u4ea7\u94b1", null) + ":",
            LocaleStrings.localize(1783, "di_\u6807\u9898\u4ea7\u7cae", null) + ":",
            LocaleStrings.localize(1784, "di_\u6807\u9898\u8d44\u6e90\u70b9", null) + ":",
            LocaleStrings.localize(1984, "di_\u6807\u9898\u5c01\u5730", null) + "",
            LocaleStrings.localize(148, "di_\u57ce\u6c60", null) + ":"
        };
        String[] values = new String[] {
            "" + PlayerInfo.getTimer(),
            achieveStr,
            nickStr,
            "" + PlayerInfo.getGold(),
            "" + PlayerInfo.getBonusPoints(),
            "" + PlayerInfo.getTickB() + "/" + PlayerInfo.getTickC(),
            "" + PlayerInfo.getRateA() + "/" + LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null),
            "" + PlayerInfo.getRateB() + "/" + LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null),
            "" + PlayerInfo.getSlotC() + "/" + PlayerInfo.getFlag(),
            "" + GameStateLoader.activeIds().length + "/" + PlayerInfo.getSlotA(),
            "" + ItemStore.flaggedIds().length
        };

        for (int i = 0; i < ListManager.getItemCount("info"); i++) {
            int yEntry;
            // A row is drawn only if its scrolled top lies within the area height and its bottom
            // lies below the top edge: with scroll 100, row y 80 and height 37, 80 - 100 + 37 = 17
            // > 0, so the row is drawn partly.
            if (((yEntry = ListManager.getItemOffset("info", i)) - scrollPos
                <= infoBounds[3]) && ((yEntry - scrollPos + rowHeight > 0))) {
                TipPanel.drawWindow(5, x0, y0 + yEntry - scrollPos, width, rowHeight);

                // A row is highlighted only when the list has focus and the row is the selected
                // one.
                boolean isSelected = (focusState == 0) && (selected == i);
                // (rowHeight - lineHeight2) / 2 centres the text line vertically in the row box.
                UiDraw.drawText(labels[i], x0 + 5,
                    y0 + yEntry - scrollPos + (rowHeight - lineHeight2) / 2,
                    0, (isSelected) ? 16383799 : 8321219);
                UiDraw.drawText(values[i], x0 + 5 + UiDraw.stringWidth(labels[i]),
                    y0 + yEntry - scrollPos + (rowHeight - lineHeight2) / 2,
                    0, (isSelected) ? 16383799 : 8321219);
            }
        }

        // The menu draws as active only for selected rows 0 to 2 and rows 6 and above; rows 3 to 5
        // draw it inactive.
        boolean menuVisible = (selected >= 6 || selected <= 2);
        MenuManager.renderMenu("info", menuVisible && focusState == 0, false);

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Initialize the item list and sum up the yields of all items.
     */
    private static void initItemList(int startIndex) {
        sceneSubstate = 0;
        fontSize = 0;
        cursorPos = 0;
        mode = startIndex;

        // Load the item ids
        itemIds = GameStateLoader.activeIds();
        // fontSize and cursorPos were zeroed above, so the loop below builds fresh totals.
        int totalItems = itemIds.length;

        int buttonW = 40 + 2 * margin;
        int buttonH = TipPanel.getFrameHeight(8);
        int headerH = GameScreen2.getTileY(2468, 0);
        itemListTop = headerH + bufferSize;

        // Two equal button rectangles sit 2 pixels above the panel's bottom edge, one at the right
        // and one at the left.
        entryIds = new int[] {
            TipPanel.panelX + TipPanel.panelWidth - buttonW - 5,
            TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH,
            buttonW, buttonH
        };
        entryCounts = new int[] {
            TipPanel.panelX + 5,
            TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH,
            buttonW, buttonH
        };

        // Reserve list area
        ListManager.removeList("itemlists");
        // A row is three text lines high, and never less than 60 pixels.
        rowHeight = UiDraw.getFontHeight() * 3;
        if (rowHeight < 60) rowHeight = 60;

        short areaW = (short)(TipPanel.panelWidth - 15);
        // Subtracts the bottom button, the header and fixed gaps of 15, 25 and 15 pixels from the
        // content height.
        short areaH = (short)(TipPanel.footerY - 15 - buttonH - headerH - 25 - 15);
        short areaX = (short)(5 + TipPanel.panelX);
        short areaY = (short)(5 + TipPanel.contentY + itemListTop);

        int rc = ListManager.addList("itemlists", new short[] { areaX, areaY, areaW, areaH });
        // Rows are added and yields summed only when create returns 0; otherwise the list stays
        // empty and both totals stay 0.
        if (rc == 0) {
            for (int i = 0; i < totalItems; i++) {
                // Each id is mapped to its record index before its yields are read.
                int recordIdx = GameStateLoader.indexOf(itemIds[i]);
                fontSize += GameStateLoader.getCopperYield(recordIdx);
                cursorPos += GameStateLoader.getFoodYield(recordIdx);
                ListManager.setItemSize("itemlists", rowHeight);
            }
        }

        // Selects row 0, resets both cursors and requests a repaint, so the list opens at its top.
        ListManager.selectItem("itemlists", 0);
        selectedRow = listCursor = 0;
        GameScreen.skipFrame = true;
    }

    /**
     * Handle input on the status menu of the selected item.
     *
     * @return -1 to continue, 0 when the menu is closed
     */
    private static int handleStatus() {
        String rootKey = "status";
        // Rows start one text line plus 10 pixels below the content top, at panelX minus
        // buttonHeight from the panel's left.
        int yTop = TipPanel.contentY + 10 + UiDraw.getFontHeight();
        int xCenter = TipPanel.panelX + panelX - buttonHeight;

        // The menu has itemCount + 1 rows; the extra last row closes the menu.
        int itemCount = 0;
        if (mode == 1) {
            itemCount = GameStateLoader.copperBoostCount();
        } else if (mode == 2) {
            itemCount = GameStateLoader.copperBoostCount();
        }

        // One slot longer than itemCount, so the close row also gets a time entry.
        long[] timesA = new long[itemCount + 1];
        int idIndex = GameStateLoader.indexOf(itemIds[cursorIndex]);
        timesA[0] = GameStateLoader.getStatusTime(idIndex, 0);

        if (mode == 2) {
            for (int idx = 0; idx < GameStateLoader.copperBoostCount(); idx++) {
                timesA[idx] = GameStateLoader.getFoodBoostTime(idIndex, idx);
            }
        } else if (mode == 1) {
            for (int idx = 0; idx < GameStateLoader.copperBoostCount(); idx++) {
                timesA[idx] = GameStateLoader.getCopperBoostTime(idIndex, idx);
            }
        }

        // A boost with time left gets the 2579 label pair and a row two lines high less 6 pixels;
        // one without time left gets 2566 and the bar height.
        for (int idx = 0; idx <= itemCount; idx++) {
            if (timesA[idx] > 0L) {
                CommandQueue.setPosition("open" + idx, 2579, 2579);
                ListManager.setItemValue(rootKey, idx, UiDraw.getFontHeight() * 2 - 6);
            } else {
                CommandQueue.setPosition("open" + idx, 2566, 2566);
                ListManager.setItemValue(rootKey, idx, GameScreen.margin);
            }
        }

        String optionCode = MenuManager.pollSelection("status", 3);
        byte chosenIdx = MenuManager.getSelected("status");
        // A command code ending in "2" counts as confirmation of the chosen row.
        boolean confirmPressed = optionCode.endsWith("2");

        if (confirmPressed) {
            // Confirming the last row, at index itemCount, clears input, closes the menu and
            // returns 0.
            if (chosenIdx == itemCount) {
                WindowRegistry.clearInput();
                MenuManager.removeMenu("status", true);
                return 0;
            }
            // Any other confirmed row switches the substate to 103 and sets up FiefScreen for the
            // current item. Slots 0 and 1 also pass their boost item, with 4610 for copper or 4612
            // for food; other slots pass none.
            sceneSubstate = 103;
            FiefScreen.initLayout();
            FiefScreen.setSessionTime(itemIds[cursorIndex]);
            if (mode == 1) {
                if (chosenIdx == 0) {
                    FiefScreen.loadItems(GameStateLoader.getCopperBoostItem(0), 4610);
                } else if (chosenIdx == 1) {
                    FiefScreen.loadItems(GameStateLoader.getCopperBoostItem(1), 4610);
                }
            } else if (mode == 2) {
                if (chosenIdx == 0) {
                    FiefScreen.loadItems(GameStateLoader.getFoodBoostItem(0), 4612);
                } else if (chosenIdx == 1) {
                    FiefScreen.loadItems(GameStateLoader.getFoodBoostItem(1), 4612);
                }
            }
            WindowRegistry.clearInput();
        }

        // Keeps the list selection in step with the menu's index whenever that index is a valid
        // row.
        if (chosenIdx <= itemCount) {
            ListManager.selectItem(rootKey, chosenIdx);
        }
        // The list handles input before the rows are drawn, so the row positions drawn reflect
        // this frame's scrolling.
        ListManager.handleInput(rootKey, 2);

        for (int idx = 0; idx <= itemCount; idx++) {
            MenuManager.setItemPosition(rootKey, "open" + idx, xCenter, yTop + ListManager.getItemOffset(rootKey, idx));
        }

        // Key flag 262144 also closes the menu and leaves with 0.
        if (WindowRegistry.isKeyPressed(262144)) {
            WindowRegistry.clearInput();
            MenuManager.removeMenu("status", true);
            return 0;
        }
        return -1;
    }

    /**
     * Render the boost breakdown of the selected fief (copper or food boosts).
     */
    private static void drawStatusDetails() {
        GameScreen.showMessageId((short) 2774);
        int x0 = TipPanel.panelX + 10;
        int y0 = TipPanel.contentY + 10;

        // Modes other than 1 and 2 leave statCount at 0, so both arrays below are empty.
        int statCount = 0;
        if (mode == 1) {
            statCount = GameStateLoader.copperBoostCount();
        } else if (mode == 2) {
            statCount = GameStateLoader.foodBoostCount();
        }

        long[] times = new long[statCount];
        String[] labels = new String[statCount];
        int recordIdx = GameStateLoader.indexOf(itemIds[cursorIndex]);

        if (mode == 1) {
            for (int idx = 0; idx < GameStateLoader.copperBoostCount(); idx++) {
                times[idx] = GameStateLoader.getCopperBoostTime(recordIdx, idx);
                // Each label is the localized prefix followed by the slot's percentage and "%",
                // for example the prefix then "25%".
                labels[idx] = LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null)
                    + GameStateLoader.getCopperBoostPercent(recordIdx, idx) + "%";
            }
        } else if (mode == 2) {
            for (int idx = 0; idx < GameStateLoader.foodBoostCount(); idx++) {
                times[idx] = GameStateLoader.getFoodBoostTime(recordIdx, idx);
                labels[idx] = LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null)
                    + GameStateLoader.getFoodBoostPercent(recordIdx, idx) + "%";
            }
        }

        // Draw a background panel
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelX, counter);

        String fiefLabel = LocaleStrings.localize(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null) + "\uff1a";
        UiDraw.drawText(fiefLabel, x0, y0, 0, 3381657);
        UiDraw.drawText(GameStateLoader.getName(recordIdx),
            x0 + UiDraw.stringWidth(fiefLabel), y0, 0, 8321219);

        // Indices 1, 3 and 4 of the status bounds are the list's y, height and scroll offset.
        int clipY = ListManager.getList("status")[1];
        int clipH = ListManager.getList("status")[3];
        int scrollY = ListManager.getList("status")[4];

        int[] clip = UiDraw.getClip();
        // The clip extends 50 pixels below the list height.
        UiDraw.setClip(x0, clipY, panelX, clipH + 50);

        // Stops one row short because the last status row is the close entry, which has no label;
        // the status list must not have more rows than statCount + 1.
        for (int i = 0; i < ListManager.getItemCount("status") - 1; i++) {
            int yOff = ListManager.getItemOffset("status", i);
            UiDraw.drawText(labels[i], x0, clipY + yOff - scrollY, 0, 3381657);

            MenuManager.renderMenu("status", true, false);
            // When a boost has time left, its remaining time is drawn one line below the label.
            // clipY and scrollY then both grow by one line height, so clipY - scrollY, and with it
            // the y of later rows, is unchanged. dirty ends up showing whether the last row drawn
            // had time left.
            if (times[i] > 0L) {
                String remaining = LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)
                    + "\uff1a" + TipPanel.formatTime(times[i]);
                UiDraw.drawText(remaining, x0, clipY + yOff - scrollY + UiDraw.getFontHeight(), 0, 8321219);

                clipY += UiDraw.getFontHeight();
                scrollY += UiDraw.getFontHeight();
                dirty = true;
            } else {
                dirty = false;
            }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Set up the resource point list for browsing.
     */
    public static void initResourceList() {
        // Takes a snapshot of slot C and the current record ids.
        slotValue = PlayerInfo.getSlotC();
        durations = RecordTable.getIds();

        int btnW = 40 + 2 * margin;
        int btnH = TipPanel.getFrameHeight(8);
        // The single button sits at the bottom right, 5 pixels above the panel's bottom edge.
        popupStates = new int[] {
            TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
            TipPanel.panelY + TipPanel.panelHeight - 5 - btnH,
            btnW, btnH
        };

        popupIndex = (durations == null) ? 0 : durations.length;
        int bottomH = TipPanel.getFrameHeight(8);

        int headerH = GameScreen2.getTileY(2474, 0);
        ListManager.removeList("resourcelist");
        rowHeight = UiDraw.getFontHeight() * 3;
        if (rowHeight < 60) rowHeight = 60;

        short listW = (short)(TipPanel.panelWidth - 15);
        // Subtracts the header, the bottom button and gaps of 15, 10 and 5 pixels from the content
        // height.
        short listH = (short)(TipPanel.footerY - 15 - headerH - bottomH - 10 - 5);
        short listX = (short)(5 + TipPanel.panelX);
        short listY = (short)(TipPanel.contentY + headerH + 10);
        ListManager.addList("resourcelist",
            new short[] { listX, listY, listW, listH });
        // With no data the list gets no rows and no selection.
        if (durations != null) {
            for (int i = 0; i < popupIndex; i++) {
                ListManager.setItemSize("resourcelist", rowHeight);
            }
            ListManager.selectItem("resourcelist", 0);
        }

        // Focus starts on the button.
        popupCount = 1;
        selectedRow = 0;
    }

    /**
     * Handle resource point list selection.
     *
     * @return -1 to continue, 0 to return to previous screen
     */
    public static int handleResourceList() {
        int pressed = 0;
        int status;
        // Input is read only while the dialog state is 0; a state of 2 is treated as a
        // confirmation further down.
        if ((status = TipPanel.getActionState()) == 0) {
            // A tap inside the button rectangle or key flag 262144 returns focus to the button,
            // closes the dialog and stays on this screen.
            if (WindowRegistry.fillRect(1,
                popupStates[0], popupStates[1], popupStates[2], popupStates[3])
                || WindowRegistry.isKeyPressed(262144)) {
                popupCount = 1;
                TipPanel.markActionTime();
                return -1;
            }

            // While the button has focus, key flags 1 and 2 move focus to the list and key flag
            // 65536 confirms.
            if (popupCount != 0) {
                if (WindowRegistry.isKeyPressed(1)) {
                    if (popupCount == 1) popupCount = 0;
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    pressed = 1;
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (popupCount == 1) popupCount = 0;
                }
                WindowRegistry.presentFrame();
            }

            // The return code is encoded: at least 10000 means row (code - 10000) was confirmed,
            // so 10003 confirms row 3; a code equal to the count means moving past the last row,
            // which clamps to the last row and moves focus to the button; -1 gives row 1; -100 or
            // below encodes row -code - 100, so -102 selects row 2 and focuses the list.
            selectedRow = ListManager.handleInput("resourcelist", 3);

            if (ListManager.getItemCount("resourcelist") != 0) {
                if (selectedRow >= 10000) {
                    selectedRow -= 10000;
                    popupCount = 0;
                    pressed = 1;
                } else if (selectedRow == ListManager.getItemCount("resourcelist")) {
                    selectedRow = ListManager.getItemCount("resourcelist") - 1;
                    if (selectedRow == ListManager.getItemCount("resourcelist") - 1) {
                        popupCount = 1;
                    }
                } else if (selectedRow == -1) {
                    selectedRow = 1;
                } else if (selectedRow <= -100) {
                    selectedRow = -selectedRow - 100;
                    popupCount = 0;
                }
            }
        }

        if (listLoading) {
            TipPanel.enableGlass();
        }

        // Read every frame, so a confirmation acts on the row the list currently holds.
        cityIndex = ListManager.getSelected("resourcelist");

        // On confirmation, button focus rebuilds the layout and returns 0. List focus opens
        // Navigator with the record id read afresh from RecordTable and sets Navigator.state to 1.
        if (pressed != 0 || status == 2) {
            if (popupCount == 1) {
                WindowRegistry.clearInput();
                initLayout2();
                return 0;
            } else if (popupCount == 0) {
                Navigator.open(RecordTable.getIds()[cityIndex], cityIndex);
                Navigator.state = 1;
            }
        }
        return -1;
    }

    /**
     * Draw the resource point list.
     */
    public static void drawResourceList() {
        // A null durations array means the data is still being requested; listLoading copies this
        // so the handler shows the loading indicator.
        requesting = (durations == null);
        listLoading = requesting;

        int statsW = TipPanel.getDigitUnit(5);
        // The stats strip is right-aligned and six icon widths wide: icon, number, icon, number,
        // icon.
        int statsX = TipPanel.panelX + 5 + TipPanel.panelWidth - 10 - statsW * 6;
        GameScreen.showMessageId((short) 2811);
        int headerH = GameScreen2.getTileY(2474, 0);
        // Centres the icons in the header band: with contentTop 40 and headerH 30 the midpoint is
        // (45 + 77) / 2 = 61, and an icon 20 high gives 61 - 10 = 51.
        int statsY = (TipPanel.contentY + 5 + TipPanel.contentY + headerH + 5 + 2) / 2
            - TipPanel.getDigitHeight(5) / 2;

        // Draw header with stat icons
        GameScreen2.drawImage(2474, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
        TipPanel.drawDigit(14, 5, statsX, statsY);
        TipPanel.drawNumber(5, PlayerInfo.getSlotC(), -1, statsX + statsW, statsY, true);
        TipPanel.drawDigit(11, 5, statsX + statsW * 2, statsY);
        TipPanel.drawNumber(5, PlayerInfo.getFlag(), -1, statsX + statsW * 3, statsY, true);
        TipPanel.drawDigit(15, 5, statsX + statsW * 4, statsY);

        // Draw header button
        TipPanel.drawIconPanel(popupStates[0], popupStates[1], 8, popupStates[2], 2547, popupCount == 1);

        int x0 = TipPanel.panelX + 10;
        int lineY = rowHeight;

        // An empty or still-requesting list gets a placeholder box and a message, and the method
        // returns before any list drawing.
        if (ListManager.getItemCount("resourcelist") == 0 || requesting) {
            TipPanel.drawWindow(5, x0 - 5, TipPanel.contentY + headerH + 2 + 5, TipPanel.panelWidth - 15,
                TipPanel.footerY - 15 - GameScreen.margin - 10 - 8);
            if (requesting) {
                TipPanel.drawOutlinedText(LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null),
                    x0, TipPanel.contentY + headerH + 2 + 10, 13421772, 0, 0);
            } else {
                TipPanel.drawOutlinedText(LocaleStrings.localize(1856, "di_\u63d0\u793a\u672a\u5360\u9886\u8d44\u6e90\u70b9", null),
                    x0, TipPanel.contentY + headerH + 2 + 10, 13421772, 0, 0);
            }
            return;
        }

        // Subtracting the scroll offset (index 4) moves every row up as the list scrolls.
        int y0 = TipPanel.contentY + 10 + headerH + 10 - ListManager.getList("resourcelist")[4];
        int listW = ListManager.getList("resourcelist")[2] - 10;
        ListManager.drawList("resourcelist", TipPanel.panelX + TipPanel.panelWidth - 10,
            TipPanel.contentY + headerH + 5, ListManager.getList("resourcelist")[3]);
        GameScreen.drawFooter();
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x0 - 5, TipPanel.contentY + headerH + 10 - 3, listW, ListManager.getList("resourcelist")[3]);

        for (int idx = 0; idx < ListManager.getItemCount("resourcelist"); idx++) {
            int yPos;
            // The visibility test matches drawInfoPanel's: the scrolled top must lie above the
            // list height and the bottom, using content height / count - 3, must lie below the top
            // edge.
            if (((yPos = ListManager.getItemOffset("resourcelist", idx)) - ListManager.getList("resourcelist")[4]
                < ListManager.getList("resourcelist")[3])
                && ((yPos - ListManager.getList("resourcelist")[4]
                + ListManager.getList("resourcelist")[5] / ListManager.getItemCount("resourcelist") - 3 > 0))) {
                // Draw row background
                TipPanel.drawWindow(5, x0 - 5, y0 - 5 + yPos, listW, lineY);

                // Draw selection highlight
                if (selectedRow == idx && popupCount == 0) {
                    // The focus box is 2 pixels wider on each side and 3 pixels taller at top and
                    // bottom than the row box, and is drawn only while the list has focus.
                    TipPanel.drawWindow(3, x0 - 7, y0 - 8 + yPos, listW + 4, lineY + 6);
                }

                int rowY = y0 - 5 + yPos;
                boolean highlight = (activeTab == 0) && (cityIndex == idx);
                // Maps the stored id to a record index, then to its type and that type's icon.
                int resourceId = RecordTable.indexOf(durations[idx]);
                int type = RecordTable.getType(resourceId);
                int iconId = RecordTable.getIconId(type);
                int iconH = GameScreen2.getTileY(iconId, 0);
                int iconW = GameScreen2.getTileX(iconId, 0);
                // The icon is vertically centred in the row; the text column starts after the icon
                // width plus margin.
                GameScreen2.drawImage(iconId, x0, rowY + (lineY - iconH) / 2, 0);

                String stockLabel = LocaleStrings.localize(613, "di_\u4ea7\u91cf", null);
                String rankLabel = LocaleStrings.localize(1586, "di_\u7ea7", null);
                String timeLabel = LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null);
                String capLabel = LocaleStrings.localize(1787, "di_\u6807\u9898\u50a8\u91cf", null) + "\uff1a";
                // Each row shows three lines: level, rank label and name; output per time unit;
                // and storage.
                String rateStr = RecordTable.getLevel(resourceId) + rankLabel
                    + RecordTable.getName(resourceId);
                int rateX = x0 + 5 + iconW + margin;
                UiDraw.drawText(rateStr, rateX, rowY,
                    0, highlight ? 8321219 : GameScreen.palette[2]);
                UiDraw.drawText(stockLabel, rateX, rowY + UiDraw.getFontHeight(),
                    0, highlight ? 3381657 : GameScreen.palette[2]);
                UiDraw.drawText(RecordTable.getOutput(resourceId) + "/" + timeLabel, rateX + UiDraw.stringWidth(stockLabel),
                    rowY + UiDraw.getFontHeight(), 0, highlight ? GameScreen.palette[0] : GameScreen.palette[2]);
                UiDraw.drawText(capLabel, rateX, rowY + 2 * UiDraw.getFontHeight(),
                    0, highlight ? 3381657 : GameScreen.palette[2]);

                int capValue = RecordTable.getStorage(resourceId);
                UiDraw.drawText("" + capValue, rateX + UiDraw.stringWidth(capLabel),
                    rowY + 2 * UiDraw.getFontHeight(),
                    0, highlight ? GameScreen.palette[0] : GameScreen.palette[2]);
            }
        }

        // Restores the clip saved before the rows were drawn, even when no row was visible.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
}
