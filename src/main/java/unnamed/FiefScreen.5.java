package unnamed;

/**
 * Fief screen controller. Its update methods return -1 to stay on the current view and 0 to leave
 * it. All state is static, so only one fief screen can be active at a time.
 */
public final class FiefScreen {

    public static int state;

    private static int fontHeight = UiDraw.getFontHeight();

    private static int screenWidth = ThreadUtil.getScreenWidth();

    private static int screenHeight = ThreadUtil.getScreenHeight();

    private static int lineHeight = UiDraw.getFontHeight();

    /**
     * Vertical padding scaled from a 320-pixel-high baseline, e.g. a 480-pixel screen gives 5 *
     * 480 / 320 = 7.
     */
    private static int padY = 5 * screenHeight / 320;

    static int panelWidth = 0;

    static int panelHeight = 0;

    static int listHeight = 0;

    private static int buttonHeight = TipPanel.getFrameHeight(8);

    private static int buttonWidth = 40 + 2 * padX;

    private static int buttonWidth2 = 60 + 2 * padX;

    /**
     * -1 until a player is assigned. Outgoing requests send this id as is.
     */
    static long playerId = -1L;

    static int cityId;

    private static boolean dirty;

    private static short[][] buttonPairs = {{2253, 2245}, {2254, 2246},
        {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251},
        {2257, 2249}};

    static short[] panelRect;

    static short[] bufferB;

    static short[] panelBounds;

    static int pageIndex;

    private static int[] cellTypes;

    static final int titleHeight = GameScreen2.getTileY(1876, 0);

    static int selectedIndex2 = 0;

    static int cursor;

    private static byte mainMenuFlag;

    private static int actionType;

    static int scrollOffset;

    /**
     * Level step table, in ascending order.
     */
    static short[] levelSteps = {1, 2, 3, 4, 5, 6, 8};

    private static byte checkFlag;

    static int buildTab;

    private static byte checkHouseMode;

    private static byte flagC;

    private static byte flagE;

    private static byte[] audioBuffer;

    private static byte flagG;

    private static int audioPosB;

    private static byte actionMode;

    private static int audioLength;

    private static int audioIndex;

    private static byte cursorIndex;

    /**
     * Id of the entry currently being researched, or -1 when none is. Comparing it with the
     * previous value decides whether the study panel must be laid out again.
     */
    private static int lastSoundId = -1;

    private static short[] returnRect;

    private static short[] recruitRect;

    private static short[] dismissRect;

    private static byte[] buildingLevels;

    private static byte buttonFocus;

    private static int selectedIndex;

    private static int listRowHeight;

    private static String infoPanelId = "infoPanelBuildstudy";

    private static int panelWidth2;

    static int activeRow;

    static long[] longValues;

    static boolean busy = false;

    static int tickCount = 0;

    static int markX;

    static int markY;

    /**
     * Runs one frame of the fief menu state machine. cursor picks the top-level view, and
     * buildTab, checkHouseMode, cursorIndex and flagC pick sub-views inside view 3. Returns 0 to
     * close the screen and -1 to keep it open.
     */
    static int updateBuildPanel() {
        if (cursor == 1) {
            String key = "buildPop";
            String[] names = {"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel", "buildPop_return"};
            String action;
            // A polled selection ending in "2" means the item was confirmed. The rest of the
            // string is the item name.
            if ((action = MenuManager.pollSelection(key, 3)).endsWith("2")) {
                // The popup is removed before branching, so every branch below opens its own
                // panel.
                MenuManager.removeMenu(key, true);
                String name;
                if ((name = action.substring(0, action.length() - 1)).equals(names[5])) {
                    return 0;
                }
                // The level entry has no branch here, so it only closes the popup and stays in
                // view 1.
                if (!name.equals(names[0])) {
                    if (name.equals(names[1])) {
                        GameScreen.skipFrame = true;
                        refreshPanel();
                        cursor = 3;
                    } else if (name.equals(names[2])) {
                        cursor = 4;
                        openBuildHouse();
                        GameScreen.skipFrame = true;                    
                    } else if (name.equals(names[3])) {
                        GameScreen.skipFrame = true;
                        cursor = 5;
                        loadItems(0, 4616);
                    } else if (name.equals(names[4])) {
                        GameScreen.skipFrame = true;
                        cursor = 6;
                        if (actionType == 10) {
                            openCancelBuild(1);
                        } else {
                            openCancelBuild(0);
                        }
                    }
                }
            }
            return -1;
        } else if (cursor == 3) {
            if (buildTab < 3) {
                if (checkHouseMode == 0) {
                    int sel = MenuManager.getSelected("checkhouse");
                    // With checkFlag 1 the menu takes focus (mode 3). Otherwise the info area
                    // above it owns the input (mode 2).
                    int keys = (checkFlag == 1) ? 3 : 2;
                    // Pressing up on the first menu row hands focus back to the info area instead
                    // of wrapping around.
                    if (sel == 0 && checkFlag == 1) {
                        if (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) {
                            checkFlag = 0;
                            return -1;
                        }
                    }
                    // 0x20000 jumps to the first entry and 0x40000 to the last one. Input is
                    // cleared so the same press is not handled again this frame.
                    if (WindowRegistry.isKeyPressed(0x20000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected("checkhouse", 0);
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(0x40000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected("checkhouse",
                                        MenuManager.firstFreeSlot("checkhouse") - 1);
                        WindowRegistry.clearInput();
                    }
                    String action;
                    if ((action = MenuManager.pollSelection("checkhouse", keys)).endsWith("2")) {
                        String name = action.substring(0, action.length() - 1);
                        MenuManager.removeMenu("checkhouse", true);
                        if (name.equals("checkhouse_level")) {
                            checkHouseMode = 1;
                            layoutBuildPanel();
                        } else if (name.equals("checkhouse_remove")) {
                            checkHouseMode = 2;
                            layoutRemovePanel();
                        } else {
                            if (name.equals("checkhouse_return")) {
                                return 0;
                            }
                            if (name.equals("checkhouse_intoFiefinfo")) {
                                GameStateMachine.setState(12);
                                resetSession();
                            }
                        }
                    }
                    // Focus moves to the menu when the drag handler reports 2. It also moves when
                    // entry value 7 is below value 3 while the info area has focus.
                    int r;
                    if (((r = ImageCache.handleDrag("buildcheck",
                                    (checkFlag == 0) ? 3 : 2)) == 2) || (
                                    ImageCache.getEntry("buildcheck")[7]
                                                    < ImageCache.getEntry(
                                                                    "buildcheck")[3] && checkFlag
                                    == 0)) {
                        checkFlag = 1;
                    }
                    return -1;
                } else if (checkHouseMode == 1) {
                    int r;
                    if ((r = handleBuildPanel()) == 0) {
                        checkHouseMode = 0;
                        resetSelection();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                } else if (checkHouseMode == 2) {
                    int r;
                    if ((r = handleRemovePanel()) == 0) {
                        checkHouseMode = 0;
                        resetSelection();
                    } else if (r == 1) {
                        checkHouseMode = 3;
                    }
                    return -1;
                } else if (checkHouseMode == 3) {
                    int r;
                    if ((r = handleRemoveResult()) == 0) {
                        // Going back from the result view rebuilds the remove panel, because that
                        // panel was replaced when the result was shown.
                        checkHouseMode = 2;
                        layoutRemovePanel();
                    } else if (r == 1) {
                        checkHouseMode = 4;
                    } else if (r == 2) {
                        return 0;
                    }
                    return -1;
                } else if (checkHouseMode == 4) {
                    int r;
                    if ((r = handleInput()) == 0) {
                        checkHouseMode = 0;
                        resetSelection();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                }
                return -1;
            } else if (buildTab == 3) {
                if (cursorIndex == 0) {
                    // Keep the previous id so the layout below is only rebuilt when the running
                    // research changes.
                    int a = lastSoundId;
                    lastSoundId = -1;
                    // Picks the first entry whose stat B is 0 and whose stat C belongs to this
                    // player. If several match, only the first counts.
                    for (int i = 0; i < buildingLevels.length; i++) {
                        if (GameStateLoader.getStatB(buildingLevels[i]) == 0
                                        && GameStateLoader.getStatC(buildingLevels[i])
                                        == playerId) {
                            lastSoundId = buildingLevels[i];
                            break;
                        }
                    }
                    if (a != lastSoundId) {
                        if (lastSoundId >= 0) {
                            short currentFrame;
                            int a3 = GameScreen2.getTileY(
                                            currentFrame = TipPanel.pickFrame(
                                                            GameStateLoader.getUnitTier(
                                                                            GameStateLoader.getRowState(
                                                                                            cityId,
                                                                                            selectedIndex2),
                                                                            1), 0), 0);
                            // The top panel height is the frame image height plus a 10-pixel
                            // margin.
                            panelWidth = TipPanel.panelWidth - 10;
                            panelHeight = a3 + 10;
                            // The list gets whatever is left of the footer after two panels, two
                            // text lines, one button row and 15 pixels of spacing. It can go
                            // negative on very small screens.
                            listHeight = TipPanel.footerY
                                            - 2 * panelHeight
                                            - 15
                                            - 2 * lineHeight
                                            - buttonHeight;
                            int a2 = TipPanel.panelX + panelWidth
                                            - buttonWidth;
                            int y = TipPanel.contentY + 5 + lineHeight
                                            + panelHeight;
                            int y2 = TipPanel.panelY
                                            + TipPanel.panelHeight - 5
                                            - buttonHeight;
                            // The two buttons split the leftover panel height into three equal
                            // gaps. For example, panelHeight 70 and buttonHeight 20 give a gap of
                            // 10, so recruit sits at y+10 and dismiss at y+40.
                            recruitRect = new short[]{(short) a2,
                                (short) ((
                                    y + (panelHeight - 2 * buttonHeight)
                                                    / 3)),
                                (short) buttonWidth,
                                (short) buttonHeight};
                            dismissRect = new short[]{(short) a2,
                                (short) ((
                                    y
                                                    + buttonHeight
                                                    + 2
                                                    * (panelHeight
                                                    - 2
                                                    * buttonHeight)
                                                    / 3)),
                                (short) buttonWidth,
                                (short) buttonHeight};
                            returnRect = new short[]{(short) a2,
                                (short) y2, (short) buttonWidth,
                                (short) buttonHeight};
                            // The group array is reloaded after the button layout. The list below
                            // is sized from this new array.
                            buildingLevels = GameStateLoader.getGroupsArray();
                            // The old list is removed first, so that addList can register the name
                            // again.
                            ListManager.removeList("itemlist_study");
                            short[] c;
                            c = new short[]{(short) (TipPanel.panelX + 5),
                                (short) (TipPanel.contentY + 2 * lineHeight
                                + 2 * panelHeight), (short) (
                                    TipPanel.panelWidth - 10),
                                (short) listHeight};
                            // Rows are two font lines high but never less than 60 pixels. For
                            // example, a 20-pixel font gives 40, which is raised to 60.
                            if ((listRowHeight = 2 * UiDraw.getFontHeight())
                                            < 60) {
                                listRowHeight = 60;
                            }
                            // Item sizes are only set when addList returns 0.
                            if (ListManager.addList("itemlist_study", c) == 0) {
                                for (int i = 0; i < buildingLevels.length; i++) {
                                    ListManager
                                                    .setItemSize(
                                                                    "itemlist_study",
                                                                    listRowHeight);
                                }
                            }
                            buttonFocus = 0;
                        } else {
                            layoutStudyPanel();
                        }
                    }
                    // Set when the list or the confirm key asks for the focused action to run this
                    // frame.
                    boolean canCancel = false;
                    int actionState;
                    // Pointer and key input is only read while the tip panel reports action state
                    // 0.
                    if ((actionState = TipPanel.getActionState()) == 0) {
                        if (WindowRegistry.fillRect(1, returnRect[0], returnRect[1],
                                        returnRect[2], returnRect[3])) {
                            buttonFocus = 3;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.fillRect(1, recruitRect[0],
                                        recruitRect[1], recruitRect[2],
                                        recruitRect[3])) {
                            buttonFocus = 0;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.fillRect(1, dismissRect[0],
                                        dismissRect[1], dismissRect[2],
                                        dismissRect[3])) {
                            buttonFocus = 1;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(0x40000)) {
                            buttonFocus = 3;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else {
                            // Focus values are 0 recruit, 1 dismiss, 2 list and 3 return. Key 2
                            // moves focus down and key 1 moves it up, clamped to 0..3. While the
                            // list has focus, it handles its own keys.
                            if (buttonFocus != 2) {
                                if (WindowRegistry.isKeyPressed(2)) {
                                    if (buttonFocus < 3) {
                                        buttonFocus++;
                                    }
                                } else if (WindowRegistry.isKeyPressed(1)) {
                                    if (buttonFocus > 0) {
                                        buttonFocus--;
                                    }
                                } else if (WindowRegistry.isKeyPressed(0x10000)) {
                                    canCancel = true;
                                }
                                WindowRegistry.presentFrame();
                            }
                            selectedIndex = ListManager
                                            .handleInput("itemlist_study",
                                                            (buttonFocus == 2)
                                                            ? 3 : 2);
                            // The list's return value is encoded. 10000 or more is a confirmed row
                            // plus 10000 (10003 means row 3). -100 or less means the list took
                            // focus at row -value-100 (-103 means row 3).
                            if (selectedIndex >= 10000) {
                                canCancel = true;
                                selectedIndex -= 10000;
                            } else if (selectedIndex <= -100) {
                                buttonFocus = 2;
                                selectedIndex = -selectedIndex - 100;
                            } else if (selectedIndex == buildingLevels.length) {
                                buttonFocus = 3;
                            } else if (selectedIndex == -1) {
                                selectedIndex = 0;
                                buttonFocus = 1;
                            }
                        }
                    }
                    // Actions below run only when the panel reports state 2 or a confirm was seen
                    // this frame.
                    if (actionState != 2 && !canCancel) {
                        return -1;
                    }
                    if (buttonFocus == 2) {
                        // Only one research can run at a time. If one is active, a notice is shown
                        // instead of the level panel.
                        if (lastSoundId >= 0) {
                            TipPanel.showSureDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            801,
                                                                            "di_提示同时科技",
                                                                            null));
                        } else if (GameStateLoader.getStatA(
                                        buildingLevels[selectedIndex])
                                        >= GameStateLoader.getStatKind(
                                                        buildingLevels[selectedIndex])) {
                            TipPanel.showSureDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            802,
                                                                            "di_提示已满级",
                                                                            null));
                        } else {
                            cursorIndex = 5;
                            layoutSchoolPanel();
                        }
                    } else if (buttonFocus == 0) {
                        // When research is running, the recruit button opens an item list
                        // (sub-view 4) instead of the build panel.
                        if (lastSoundId >= 0) {
                            loadItems(0, 4619);
                            cursorIndex = 4;
                        } else {
                            cursorIndex = 1;
                            layoutBuildPanel();
                        }
                    } else if (buttonFocus == 1) {
                        // When research is running, dismiss asks to cancel it. The answer is read
                        // in sub-view 6.
                        if (lastSoundId >= 0) {
                            TipPanel.showDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            803,
                                                                            "di_提示取消科技",
                                                                            null),
                                            0);
                            cursorIndex = 6;
                        } else {
                            cursorIndex = 2;
                            layoutRemovePanel();
                        }
                    } else if (buttonFocus == 3) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 1) {
                    int r;
                    if ((r = handleBuildPanel()) == 0) {
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 2) {
                    int r;
                    if ((r = handleRemovePanel()) == 0) {
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        cursorIndex = 3;
                    }
                    return -1;
                } else if (cursorIndex == 3) {
                    int r;
                    if ((r = handleRemoveResult()) == 0) {
                        cursorIndex = 2;
                        layoutRemovePanel();
                    } else if (r == 1) {
                        cursorIndex = 4;
                    } else if (r == 2) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 4) {
                    int r;
                    if ((r = handleInput()) == 0) {
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 5) {
                    String key = "schoollevel";
                    // Sub-view 5 shares its input between the info panel and the menu. panelWidth2
                    // 0 gives the info panel focus and 1 gives the menu focus.
                    if (WindowRegistry.isKeyPressed(0x20000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected(key, 0);
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(0x40000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected(key,
                                        MenuManager.firstFreeSlot(key) - 1);
                        WindowRegistry.clearInput();
                    } else if (MenuManager.getSelected(key) == 0
                                    && WindowRegistry.isKeyPressed(1)) {
                        panelWidth2 = 0;
                        MenuManager.setSelected(key,
                                        MenuManager.firstFreeSlot(key) - 1);
                        WindowRegistry.clearInput();
                    }
                    int c = ImageCache.handleDrag(infoPanelId,
                                    (panelWidth2 == 0) ? 3 : 2);
                    // The info panel reports 2 when it hands focus on to the menu.
                    if (panelWidth2 == 0 && c == 2) {
                        panelWidth2 = 1;
                        WindowRegistry.clearInput();
                    }
                    int r;
                    String action;
                    if ((action = MenuManager.pollSelection(key,
                                    (panelWidth2 == 1) ? 3 : 2)).endsWith("2")) {
                        byte selected = MenuManager.getSelected(key);
                        // Row 0 asks to confirm a normal upgrade (sub-view 8). Row 1 asks to
                        // confirm a gold upgrade (sub-view 7). Row 2 goes back.
                        if (selected == 0) {
                            TipPanel.showDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            810,
                                                                            "re_提示确定升科",
                                                                            new String[][]{{"科技名",
                                                                GameStateLoader
                                                                        .getStatName(
                                                                                        buildingLevels[selectedIndex])}}),
                                            0);
                            cursorIndex = 8;
                            r = -1;
                        } else if (selected == 1) {
                            // gold cost of the next level, rounded up to whole units of 10000
                            int max = 1 + GameStateLoader.getStatA(buildingLevels[selectedIndex]);
                            max = GameStateLoader.getStatValueC(
                                            buildingLevels[selectedIndex], max);
                            // This is a ceiling division, e.g. 25000 becomes 3 and 20000 becomes
                            // 2.
                            int b = max % 10000;
                            max /= 10000;
                            if (b > 0) {
                                max++;
                            }
                            // The confirmation dialog is only shown when the player has enough
                            // gold. Otherwise a no-gold notice is shown and the view stays put.
                            if (PlayerInfo.getGold() >= max) {
                                cursorIndex = 7;
                                TipPanel.showDialog(LocaleStrings
                                                .localize(
                                                                811,
                                                                "re_提示升级消耗",
                                                                new String[][]{{"科技名",
                                                    GameStateLoader
                                                            .getStatName(
                                                                            buildingLevels[selectedIndex])},
                                                    {"数量",
                                                    max + ""}}),
                                                0);
                            } else {
                                SystemMailPage.showError(
                                                GameStateMachine.getState(),
                                                LocaleStrings
                                                                .localize(
                                                                                215,
                                                                                "di_提示没有黄金",
                                                                                null));
                            }
                            r = -1;
                        } else {
                            r = (selected == 2) ? 0 : -1;
                        }
                    } else {
                        r = -1;
                    }
                    if (r == 0) {
                        cursorIndex = 0;
                    }
                } else if (cursorIndex == 6) {
                    int r;
                    if ((r = TipPanel.checkTipResult()) == 0) {
                        TipPanel.showInfoDialog(
                                        LocaleStrings
                                                        .localize(
                                                                        799,
                                                                        "di_提示取消升级",
                                                                        null));
                        // These values are captured before the packet is built. The research id
                        // sent is the one found running, not the list selection.
                        long id = playerId;
                        long fiefTime = GameStateLoader.getRowTime(cityId,
                                        selectedIndex2);
                        int techId = lastSoundId;
                        // request to cancel the running research
                        String key = "techResearch";
                        // The field order is player id, row time, then the tech id as a short. The
                        // receiver reads them in this order.
                        DataReader.createOutput("techResearch");
                        DataReader.writeLong(key, id);
                        DataReader.writeLong(key, fiefTime);
                        DataReader.writeShort(key, (short) techId);
                        byte[] payload = DataReader.toByteArray(key);
                        // The buffer is released after copying its bytes, and before sending.
                        DataReader.closeOutput(key);
                        PacketBatch.addPayload((short) 4676, payload);
                    } else if (r == 1) {
                        loadSoldierData();
                        cursorIndex = 0;
                    }
                } else if (cursorIndex == 7) {
                    int r;
                    if ((r = TipPanel.checkTipResult()) == 0) {
                        // The last argument tells apart the gold upgrade (1, sub-view 7) and the
                        // normal upgrade (0, sub-view 8). Both request stat A plus 1.
                        sendTechResearch(playerId,
                                        GameStateLoader.getRowKind(cityId,
                                                        selectedIndex2),
                                        buildingLevels[selectedIndex],
                                        1 + GameStateLoader.getStatA(buildingLevels[selectedIndex]),
                                        0, 1);
                        TipPanel.showInfoDialog(LocaleStrings
                                        .localize(
                                                        800,
                                                        "di_联网研究科技",
                                                        null));
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        layoutSchoolPanel();
                        cursorIndex = 5;
                    }
                } else if (cursorIndex == 8) {
                    int r;
                    if ((r = TipPanel.checkTipResult()) == 0) {
                        sendTechResearch(playerId,
                                        GameStateLoader.getRowKind(cityId,
                                                        selectedIndex2),
                                        buildingLevels[selectedIndex],
                                        1 + GameStateLoader.getStatA(buildingLevels[selectedIndex]),
                                        0, 0);
                        TipPanel.showInfoDialog(LocaleStrings
                                        .localize(
                                                        800,
                                                        "di_联网研究科技",
                                                        null));
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        layoutSchoolPanel();
                        cursorIndex = 5;
                    }
                }
                return -1;
            } else if (flagC == 0) {
                int a3;
                boolean c = false;
                if ((a3 = TipPanel.getActionState()) == 0) {
                    if (WindowRegistry.fillRect(1, returnRect[0], returnRect[1],
                                    returnRect[2], returnRect[3])) {
                        flagE = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, recruitRect[0],
                                    recruitRect[1], recruitRect[2],
                                    recruitRect[3])) {
                        flagE = 0;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, dismissRect[0],
                                    dismissRect[1], dismissRect[2],
                                    dismissRect[3])) {
                        flagE = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(0x40000)) {
                        flagE = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else {
                        // While the list holds focus (flagE 2), arrow and confirm keys go to the
                        // list only.
                        if (flagE != 2) {
                            if (WindowRegistry.isKeyPressed(2)) {
                                if (flagE < 3) {
                                    flagE++;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(1)) {
                                if (flagE > 0) {
                                    flagE--;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(0x10000)) {
                                c = true;
                                WindowRegistry.clearInput();
                            }
                        }
                        int sel;
                        String key = "militay";
                        if ((sel = ListManager.handleInput(key,
                                        (flagE == 2) ? 3 : 2)) >= 10000) {
                            c = true;
                        } else if (sel <= -100) {
                            flagE = 2;
                        } else if (sel == ListManager.getItemCount(key)) {
                            flagE = 3;
                        } else if (sel == -1) {
                            flagE = 1;
                        }
                    }
                }
                if (a3 != 2 && !c) {
                    return -1;
                }
                if (flagE == 2) {
                    flagC = 7;
                    // The selected list row indexes audioBuffer. It must have an entry for every
                    // row.
                    showKingIntro(audioBuffer[ListManager.getSelected("militay")], 0);
                } else if (flagE == 0) {
                    flagC = 1;
                    layoutBuildPanel();
                } else if (flagE == 1) {
                    flagC = 2;
                    layoutRemovePanel();
                } else if (flagE == 3) {
                    return 0;
                }
                return -1;
            } else if (flagC == 5) {
                return updateRecruiting();
            } else if (flagC == 1) {
                int r;
                if ((r = handleBuildPanel()) == 0) {
                    flagC = 0;
                    refreshMilitaryList();
                } else if (r == 1) {
                    return 0;
                }
                return -1;
            } else if (flagC == 2) {
                int r;
                if ((r = handleRemovePanel()) == 0) {
                    flagC = 0;
                    refreshMilitaryList();
                } else if (r == 1) {
                    flagC = 3;
                }
                return -1;
            } else if (flagC == 3) {
                int r;
                if ((r = handleRemoveResult()) == 0) {
                    flagC = 2;
                    layoutRemovePanel();
                } else if (r == 1) {
                    flagC = 4;
                } else if (r == 2) {
                    return 0;
                }
                return -1;
            } else if (flagC == 4) {
                int r;
                // A result of 0 reloads the recruit data and stays in flagC 4.
                if ((r = handleInput()) == 0) {
                    refreshRecruit();
                } else if (r == 1) {
                    return 0;
                }
                return -1;
            } else if (flagC == 6) {
                int r;
                // Sub-views 6 and 7 pass back and forth. A confirmed recruit choice opens dialog
                // 6, and its result returns to 7 or on to 5.
                if ((r = pollRecruitResponse()) == 0) {
                    flagC = 7;
                    showKingIntro(flagG, 0);
                } else if (r == 1) {
                    refreshMilitaryList();
                    flagC = 5;
                }
                return -1;
            } else if (flagC == 7) {
                int r;
                if ((r = pollRecruitChoice()) == 0) {
                    flagC = 0;
                    refreshMilitaryList();
                } else if (r == 1) {
                    flagC = 6;
                    showRecruitDialog(0, flagG);
                } else if (r == 2) {
                    flagC = 6;
                    showRecruitDialog(2, flagG);
                }
                return -1;
            } else if (flagC == 8) {
                handleRecruitClick();
            } else if (flagC == 9) {
                int r;
                if ((r = TipPanel.checkTipResult()) == 0) {
                    // actionMode is reduced to a 0/1 flag before sending.
                    sendSoldierRecruit(playerId, audioIndex, audioLength,
                                    audioPosB, (actionMode == 0) ? 0 : 1);
                    TipPanel.showInfoDialog(LocaleStrings.localize(757,
                                    "di_联网正在招募", null));
                    // The list is refreshed right after the request is sent, without waiting for
                    // the reply.
                    refreshMilitaryList();
                    flagC = 5;
                } else if (r == 1) {
                    flagC = 6;
                }
                return -1;
            }
            return -1;
        } else if (cursor == 4) {
            return handleChooseHouse();
        } else if (cursor == 5) {
            int r;
            if ((r = handleInput()) == 0) {
                return 0;
            }
            if (r == 1) {
                // mainMenuFlag decides which view leaving the item list returns to: 0 goes to
                // house choice (view 4), otherwise to the check panel (view 3).
                if (mainMenuFlag == 0) {
                    cursor = 4;
                    openBuildHouse();
                    GameScreen.skipFrame = true;
                } else {
                    cursor = 3;
                    layoutBuildPanel();
                }
            }
            return -1;
        } else if (cursor == 6) {
            String key = "cancelbuild";
            if (WindowRegistry.isKeyPressed(0x20000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(key, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(0x40000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
                WindowRegistry.clearInput();
            }
            String action;
            // In the cancel menu, row 0 sends the cancel request and closes the screen, and row 1
            // only closes it.
            if ((action = MenuManager.pollSelection(key, 3)).endsWith("2")) {
                byte selected = MenuManager.getSelected(key);
                MenuManager.removeMenu(key, true);
                if (selected == 0) {
                    TipPanel.showInfoDialog(LocaleStrings
                                    .localize(825, "di_联网取消操作",
                                                    null));
                    sendFiefMove(2, playerId,
                                    GameStateLoader.getRowKind(cityId,
                                                    selectedIndex2),
                                    GameStateLoader.getRowState(cityId,
                                                    selectedIndex2));
                    return 0;
                }
                if (selected == 1) {
                    return 0;
                }
            }
            return -1;
        } else if (cursor == 20) {
            int r;
            if ((r = TipPanel.checkTipResult()) == 0) {
                // Group 9 must exist, be non-empty, and have a stored count above 0 for its first
                // id. Otherwise the item list (view 5) opens instead.
                short[] groups = ItemDatabase.getGroupData(9);
                if (groups != null && groups.length != 0) {
                    if (RecordDatabase
                                    .sumCountsForId((long) ItemDatabase
                                                    .getGroupData(9)[0]) > 0) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(
                                        736,
                                        "di_联网增加建筑",
                                        null));
                        // 2 * 2307 is 4614, the same code passed to loadItems below.
                        sendFiefItemUse(2 * 2307, playerId,
                                        ItemDatabase.getGroupData(9)[0]);
                        if (mainMenuFlag == 0) {
                            cursor = 4;
                        } else {
                            cursor = 3;
                            layoutBuildPanel();
                        }
                    } else {
                        cursor = 5;
                        loadItems(9, 2307 * 2);
                    }
                } else {
                    cursor = 5;
                    loadItems(9, 2307 * 2);
                }
            } else if (r == 1) {
                return 0;
            }
        }
        return -1;
    }


    public static long cachedFief;

    public static int buildMode;

    public static int anchorY;

    public static int[] cachedLevels;

    public static String[] commanderNames;

}
