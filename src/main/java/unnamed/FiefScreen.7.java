package unnamed;

public final class FiefScreen {
    public static int state;
    private static int fontHeight;
    private static int screenWidth;
    private static int screenHeight;
    private static int lineHeight;
    private static int padX;
    private static int padY;
    static int panelWidth;
    static int panelHeight;
    static int listHeight;
    private static int cachedIndex;
    private static int btnY;
    private static int buttonHeight;
    private static int buttonWidth;
    private static int buttonWidth2;
    static long playerId;
    static int cityId;
    static short[] panelRect;
    static short[] bufferB;
    static short[] panelBounds;
    static int pageIndex;
    static final int titleHeight;
    static int selectedIndex2;
    static int scrollOffset;
    static short[] levelSteps;
    private static byte checkFlag;
    static int buildTab;
    private static byte flagC;
    private static String[] chooseSounds;
    private static byte[] queueStates;
    private static int soundVolume;
    private static int recruitState;
    private static byte cancelMode;
    private static byte flagE;
    private static byte[] audioBuffer;
    private static byte detailReady;
    private static byte flagG;
    private static short[] returnRect;
    private static short[] recruitRect;
    private static short[] dismissRect;
    static short defaultSlot;
    static long[] fiefIds;
    public static int buildMode;
    public static String[] cityTitles;
    public static byte[] itemTypes;
    public static byte[] itemGrades;
    public static int[] cachedLevels;
    public static long[] itemTimes;

    private static void layoutCheckhouse() {
        checkFlag = 1;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        int left = TipPanel.panelX + 5;
        int top = TipPanel.contentY + TipPanel.footerY - buttonHeight - 5;
        short frameId;
        int frameHeight = GameScreen2.getTileY(
                frameId = TipPanel.pickFrame(GameStateLoader.getUnitTier(buildTab, 1), 0), 0);
        listHeight = panelHeight - frameHeight - 15;
        String menuName = "checkhouse";
        String[] buttonKeys = {"checkhouse_intoFiefinfo", "checkhouse_level", "checkhouse_remove",
                "checkhouse_return"};
        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand("checkhouse_intoFiefinfo", 8, 2871, 2871, "管理封地", buttonWidth2);
        CommandQueue.addPositionedCommand("checkhouse_level", 8, 2573, 2573, "", buttonWidth);
        CommandQueue.addPositionedCommand("checkhouse_remove", 8, 2552, 2552, "", buttonWidth);
        CommandQueue.addPositionedCommand("checkhouse_return", 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup("checkhouse") == 0) {
            if (GameStateLoader.getRowReset(cityId, selectedIndex2) < GameStateLoader
                    .getUnitValue(playerId, GameStateLoader.getRowState(cityId, selectedIndex2))) {
                MenuManager.addItemAt(menuName, "checkhouse_level", left, top);
            }
            if (buildTab == 0) {
                MenuManager.addItemAt(menuName, "checkhouse_intoFiefinfo", (screenWidth - buttonWidth2) / 2, top);
            } else {
                MenuManager.addItemAt(menuName, "checkhouse_remove", (screenWidth - buttonWidth) / 2, top);
            }
            MenuManager.addItemAt(menuName, "checkhouse_return", left + panelWidth - buttonWidth, top);
        }
        ImageCache.removeEntry("buildcheck");
        ImageCache.addEntry("buildcheck", new short[] { (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 15 + frameHeight), (short) panelWidth, (short) listHeight });
        int glassHeight = TipPanel.measureText(GameStateLoader.getUnitTitle(buildTab), panelWidth - 10);
        ImageCache.setSize("buildcheck", panelWidth, glassHeight + 6 * lineHeight);
        ImageCache.getEntry("buildcheck")[5] = 0;
    }

    private static void refreshRecruit() {
        if ((queueStates = GameStateLoader.getRowBytesArray(cityId, selectedIndex2)) != null
                && queueStates.length > 0) {
            layoutRecruiting();
            flagC = 5;
            if (buildTab <= 8 && buildTab >= 4) {
                // For buildTab 4..7 the index is buildTab-4 (0..3); buildTab 8 uses 8-5 = 3, so
                // tabs 7 and 8 share the last entry of the four-element chooseSounds array.
                MusicPlayer.setTrack(1, 1, chooseSounds[buildTab - (buildTab == 8 ? 5 : 4)], 1);
            }
        } else {
            layoutMilitary();
            flagC = 0;
        }
    }

    private static void layoutRecruiting() {
        short frameId;
        int frameHeight = GameScreen2.getTileY(frameId = TipPanel.pickFrame(
                GameStateLoader.getUnitTier(GameStateLoader.getRowState(cityId, selectedIndex2), 1), 0), 0);
        int barHeight = GameScreen2.getTileY(2500, 0);
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = frameHeight + 10;
        listHeight = TipPanel.footerY - 2 * panelHeight - barHeight - lineHeight - 15 - buttonHeight;
        String menuName = "recruiting";
        String[] buttonKeys = {"recruiting_speed", "recruiting_cancel", "recruiting_recruit",
                "recruiting_return"};
        int x = TipPanel.panelX + panelWidth - buttonWidth;
        int y = TipPanel.contentY + 10 + panelHeight + barHeight;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand(buttonKeys[0], 8, 2585, 2585, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttonKeys[1], 8, 2569, 2569, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttonKeys[2], 8, 2589, 2589, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttonKeys[3], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(menuName) == 0) {
            MenuManager.addItemAt(menuName, buttonKeys[0], x, y);
            MenuManager.addItemAt(menuName, buttonKeys[1], x, y + buttonHeight + 5);
            MenuManager.addItemAt(menuName, buttonKeys[2], TipPanel.panelX + 5, bottomY);
            MenuManager.addItemAt(menuName, buttonKeys[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                    bottomY);
        }
        queueStates = GameStateLoader.getRowBytesArray(cityId, selectedIndex2);
        // -1 means no entry is in production; drawing and the speed/cancel actions test
        // soundVolume >= 0 before indexing the row arrays with it.
        soundVolume = -1;
        int queueY = TipPanel.contentY + 5 + 2 * panelHeight + barHeight + lineHeight;
        ListManager.removeList("soldierque");
        if (ListManager.addList("soldierque",
                new short[] { (short) (TipPanel.panelX + 5), (short) queueY, (short) panelWidth,
                        (short) listHeight }) == 0
                && queueStates != null) {
            for (int index = 0; index < queueStates.length; index++) {
                if (queueStates[index] == 1) {
                    ListManager.setItemSize("soldierque", 22);
                } else if (queueStates[index] == 0 || queueStates[index] == 3) {
                    soundVolume = index;
                }
            }
        }
        recruitState = 1;
    }

    private static int updateRecruiting() {
        queueStates = GameStateLoader.getRowBytesArray(cityId, selectedIndex2);
        int busyCount = 0;
        int queueCount = ListManager.getItemCount("soldierque");
        soundVolume = -1;
        if (queueStates != null) {
            for (int index = 0; index < queueStates.length; index++) {
                if (queueStates[index] == 1) {
                    busyCount++;
                } else if (queueStates[index] == 0 || queueStates[index] == 3) {
                    soundVolume = index;
                }
            }
            // The list is rebuilt only when the count of waiting (state 1) entries changes, so an
            // unchanged queue keeps its scroll and selection.
            if (busyCount != queueCount) {
                ListManager.removeItems("soldierque");
                for (int index = 0; index < busyCount; index++) {
                    ListManager.setItemSize("soldierque", 22);
                }
            }
            // From here queueCount is the live waiting count, not the list's item count read
            // earlier.
            queueCount = busyCount;
        } else {
            layoutMilitary();
            flagC = 0;
        }
        int actionState = TipPanel.getActionState();
        int redo = 0;
        if (actionState == 0) {
            // Key mask 0x40000 returns focus from the queue list to the menu, selecting the last
            // occupied menu slot.
            if (WindowRegistry.isKeyPressed(0x40000)) {
                recruitState = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected("recruiting", MenuManager.firstFreeSlot("recruiting") - 1);
                WindowRegistry.clearInput();
            }
            byte stage = MenuManager.getSelected("recruiting");
            // recruitState 1 means the button menu has focus, 0 means the queue list has focus.
            // Moving down from button 1 or up from button 2 hands focus to the list, only when the
            // list has entries.
            if (queueCount != 0 && recruitState == 1) {
                if (stage == 1 && (WindowRegistry.isKeyPressed(2) || WindowRegistry.isKeyHeld(2))) {
                    recruitState = 0;
                    WindowRegistry.clearInput();
                } else if (stage == 2 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                    recruitState = 0;
                    WindowRegistry.clearInput();
                }
            }
            String menuState;
            if ((menuState = MenuManager.pollSelection("recruiting", recruitState == 1 ? 3 : 2))
                    .endsWith("2")) {
                redo = 1;
            } else if (menuState.endsWith("1")) {
                recruitState = 1;
                return -1;
            }
            int handleResult = ListManager.handleInput("soldierque", recruitState == 0 ? 3 : 2);
            // The list cannot keep focus when it is empty.
            if (recruitState == 0 && queueCount <= 0) {
                recruitState = 1;
            } else if (handleResult >= 10000) {
                redo = 1;
            } else if (handleResult <= -100) {
                recruitState = 0;
            } else if (handleResult == -1) {
                recruitState = 1;
                MenuManager.setSelected("recruiting", 1);
                WindowRegistry.clearInput();
            } else if (handleResult == queueCount && queueCount > 0) {
                recruitState = 1;
                MenuManager.setSelected("recruiting", 2);
                WindowRegistry.clearInput();
            }
        }
        // actionState 2 or a confirm from menu or list runs the selected action.
        if (actionState == 2 || redo != 0) {
            // A confirm while the list has focus asks to cancel a waiting entry; cancelMode 1
            // makes handleRecruitClick resolve it from the list selection.
            if (recruitState == 0) {
                showMessage(LocaleStrings.localize(758, "di_提示等待招募", null), 1);
                flagC = 8;
            } else if (recruitState == 1) {
                byte stage;
                if ((stage = MenuManager.getSelected("recruiting")) == 0) {
                    // State 3 on the producing entry means the population limit is reached, so
                    // speeding up is refused.
                    if (soundVolume >= 0
                            && GameStateLoader.getRowBytesArray(cityId, selectedIndex2)[soundVolume] == 3) {
                        TipPanel.showSureDialog(LocaleStrings.localize(759, "di_提示人口已满", null));
                    } else if (soundVolume >= 0) {
                        loadItems(6, 4672);
                        flagC = 4;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(760, "di_提示正招兵种", null));
                    }
                } else if (stage == 1) {
                    if (soundVolume >= 0) {
                        // cancelMode 0 cancels the entry in production at index soundVolume.
                        showMessage(LocaleStrings.localize(761, "di_提示取消招募", null), 0);
                        flagC = 8;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(760, "di_提示正招兵种", null));
                    }
                } else if (stage == 2) {
                    layoutMilitary();
                    flagC = 0;
                } else if (stage == 3) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static void drawRecruiting() {
        short[] titleIds;
        // titleIds is indexed by buildTab-4, so this screen assumes buildTab is 4..8; tabs 7 and 8
        // both map to title 2779.
        GameScreen.showMessageId((titleIds = new short[] { 2781, 2778, 2780, 2779, 2779 })[buildTab - 4]);
        int left = TipPanel.panelX + 10;
        int top = TipPanel.contentY + 5;
        int gapA = 0;
        int gapB = 0;
        // Splits the panel height into three equal gaps around two text lines, e.g. panelHeight 60
        // and lineHeight 12 give gap 12.
        int gap = (panelHeight - 2 * lineHeight) / 3;
        int barHeight = GameScreen2.getTileY(2500, 0);
        int iconWidth = GameScreen2.getTileX(1989, 0);
        int iconHeight = GameScreen2.getTileY(1989, 0);
        TipPanel.drawWindow(5, left - 5, top, panelWidth, panelHeight);
        int colorCode = ItemStore.getColor(0);
        GameScreen2.drawImage(TipPanel.pickFrame(
                GameStateLoader.getUnitTier(buildTab, GameStateLoader.getRowReset(cityId, selectedIndex2)), 0),
                left, top + 2, 0);
        UiDraw.drawText(GameStateLoader.getUnitName(buildTab),
                left + GameScreen2.getTileX(colorCode, 0) + padX, top, 0, 16383799);
        UiDraw.drawText(new StringBuffer()
                .append(GameStateLoader.getRowReset(cityId, selectedIndex2))
                .append(LocaleStrings.localize(1586, "di_级", null)).toString(),
                left + GameScreen2.getTileX(colorCode, 0) + 2 * padX + UiDraw.stringWidth(
                        GameStateLoader.getUnitName(buildTab)),
                top, 0, 16383799);
        UiDraw.drawText(new StringBuffer()
                .append(LocaleStrings.localize(2227, "di_描述", null))
                .append(LocaleStrings.localize(766, "di_造兵工厂", null)).toString(),
                left + GameScreen2.getTileX(colorCode, 0) + padX, top + 27, 0, 8321219);
        int rowY = top + panelHeight;
        GameScreen2.drawImage(2500, left, rowY, 0);
        int afterBar = rowY + barHeight;
        TipPanel.drawWindow(5, left - 5, afterBar, panelWidth, panelHeight);
        if (soundVolume >= 0) {
            short itemType = GameStateLoader.getRowShortsArray(cityId, selectedIndex2)[soundVolume];
            int itemCount = GameStateLoader.getRowIntsArray(cityId, selectedIndex2)[soundVolume];
            int itemMax = GameStateLoader.getRowInts3Array(cityId, selectedIndex2)[soundVolume];
            // Shows remaining over total, e.g. itemMax 10 and itemCount 3 read as 7/10.
            UiDraw.drawText(new StringBuffer().append(DataTable.getName(itemType)).append(":")
                    .append(itemMax - itemCount).append("/").append(itemMax).toString(),
                    left, afterBar + gap, 0, 6280918);
            byte stateByte;
            String stateText;
            UiDraw.drawText(stateText = (stateByte = GameStateLoader
                    .getRowBytesArray(cityId, selectedIndex2)[soundVolume]) == 3
                            ? LocaleStrings.localize(762, "di_提示人口达到", null)
                            : new StringBuffer()
                                    .append(LocaleStrings.localize(1805, "di_标题剩余时间", null))
                                    .append(TipPanel.formatTime((long) (GameStateLoader
                                            .getRowInts4Array(cityId, selectedIndex2)[soundVolume] / 1000)))
                                    .toString(),
                    left, afterBar + gap * 2 + lineHeight, 0, 6280918);
        }
        int waitY = afterBar + panelHeight;
        UiDraw.drawText(LocaleStrings.localize(763, "di_等待招募", null), left, waitY, 0, 16383799);
        int lastIndex = 0;
        // Shows length-1 as the waiting count, clamped to 0 for an empty array.
        if (queueStates != null && (lastIndex = queueStates.length - 1) < 0) {
            lastIndex = 0;
        }
        int waitTextWidth = UiDraw.stringWidth(LocaleStrings.localize(763, "di_等待招募", null));
        int numWidth = TipPanel.drawNumber(1, lastIndex, -1, left + waitTextWidth, waitY + 3, true);
        int plusWidth = TipPanel.drawDigit(11, 1, left + waitTextWidth + numWidth, waitY + 3);
        // Capacity shown is the level's effect value minus one, matching the length-1 count shown
        // before it.
        TipPanel.drawNumber(1,
                GameStateLoader.getUnitEffect11(
                        buildTab, GameStateLoader.getRowReset(cityId, selectedIndex2)) - 1,
                -1, left + waitTextWidth + numWidth + plusWidth, waitY + 3, true);
        int queueTop = waitY + lineHeight;
        TipPanel.drawWindow(5, left - 5, queueTop, panelWidth, listHeight);
        if (queueStates != null) {
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(left, queueTop - 3, panelWidth, listHeight);
            ListManager.drawList("soldierque", left + panelWidth - 5, queueTop, listHeight);
            short scroll = ListManager.getList("soldierque")[4];
            int shown = 0;
            // shown counts only state-1 rows so it matches list item indices; row indexes the full
            // row arrays. Rows scrolled fully out of the 25-pixel band or past listHeight are
            // skipped but shown still advances only for drawn rows.
            for (int row = 0; row < queueStates.length; row++) {
                int offset;
                if (queueStates[row] == 1
                        && (offset = ListManager.getItemOffset("soldierque", shown)) - scroll < listHeight
                        && offset - scroll + 25 > 0) {
                    TipPanel.drawTextPanel(left, queueTop + 25 - scroll + offset, 10, panelWidth - 10, "", false);
                    if (shown == ListManager.getSelected("soldierque") && recruitState == 0) {
                        TipPanel.drawWindow(3, left, queueTop - scroll + offset, panelWidth - 10, 30);
                    }
                    short unitTypeId = GameStateLoader.getRowShortsArray(cityId, selectedIndex2)[row];
                    int unitCount = GameStateLoader.getRowIntsArray(cityId, selectedIndex2)[row];
                    UiDraw.drawText(new StringBuffer().append(DataTable.getName(unitTypeId)).append("  ")
                            .append(unitCount).toString(), left + 8, queueTop + 5 - scroll + offset, 0, 3328089);
                    int unitSeconds;
                    String timeText;
                    UiDraw.drawText(timeText = TipPanel
                            .formatTime((long) (unitSeconds = GameStateLoader.getRowInts4Array(cityId, selectedIndex2)[row]
                                    / 1000)),
                            left + panelWidth - UiDraw.stringWidth(timeText) - 15, queueTop + 5 - scroll + offset, 0,
                            13421772);
                    GameScreen2.drawImage(1989,
                            left + panelWidth - UiDraw.stringWidth(timeText) - iconWidth - 20,
                            queueTop + 5 - scroll + offset + (lineHeight - iconHeight) / 2, 0);
                    shown++;
                }
            }
            // Restores the clip saved before drawing the list so later drawing is not clipped.
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        MenuManager.renderMenu("recruiting", recruitState == 1, false);
    }

    private static void showMessage(String message, int mode) {
        TipPanel.showDialog(message, 0);
        cancelMode = (byte) mode;
    }

    private static void handleRecruitClick() {
        int clicked;
        // Result 0 is the confirm button of the dialog opened by showMessage; 1 dismisses it. Both
        // return to the recruiting state 5.
        if ((clicked = TipPanel.checkTipResult()) == 0) {
            if (cancelMode == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(764, "di_联网取消招募", null));
                sendHurtSoldierCureInfo(playerId,
                        GameStateLoader.getRowTime(cityId, selectedIndex2),
                        GameStateLoader.getRowIdsArray(cityId, selectedIndex2)[soundVolume]);
            } else {
                int count = 0;
                int pickedIndex = -1;
                if (queueStates != null) {
                    // Maps the list selection back to a queue index by counting only state-1
                    // entries.
                    for (int index = 0; index < queueStates.length; index++) {
                        if (queueStates[index] == 1) {
                            if (ListManager.getSelected("soldierque") == count) {
                                pickedIndex = index;
                                break;
                            }
                            count++;
                        }
                    }
                }
                // With no matching entry the user is told to pick one and the view is rebuilt from
                // fresh data.
                if (pickedIndex >= 0 && GameStateLoader.getRowIdsArray(cityId, selectedIndex2) != null) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(764, "di_联网取消招募", null));
                    sendHurtSoldierCureInfo(playerId,
                            GameStateLoader.getRowTime(cityId, selectedIndex2),
                            GameStateLoader.getRowIdsArray(cityId, selectedIndex2)[pickedIndex]);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(765, "di_提示指定兵种", null));
                    refreshRecruit();
                }
            }
            flagC = 5;
            return;
        }
        if (clicked == 1) {
            flagC = 5;
        }
    }

    private static void layoutMilitary() {
        byte rowState;
        short frameId;
        // Falls back to the tier for level 0 when the current level has no frame (pickFrame
        // returns negative).
        if ((frameId = TipPanel.pickFrame(GameStateLoader.getUnitTier(
                rowState = GameStateLoader.getRowState(cityId, selectedIndex2),
                GameStateLoader.getRowReset(cityId, selectedIndex2)), 0)) < 0) {
            frameId = TipPanel.pickFrame(GameStateLoader.getUnitTier(rowState, 0), 0);
        }
        GameScreen2.getTileY(frameId, 0);
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = 2 * buttonHeight + 15;
        listHeight = TipPanel.footerY - panelHeight - 20 - lineHeight - buttonHeight;
        int x = TipPanel.panelX + panelWidth - buttonWidth;
        int y = TipPanel.contentY + 10;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        recruitRect = new short[] { (short) x, (short) y, (short) buttonWidth, (short) buttonHeight };
        dismissRect = new short[] { (short) x, (short) (y + buttonHeight + 5), (short) buttonWidth,
                (short) buttonHeight };
        returnRect = new short[] { (short) x, (short) bottomY, (short) buttonWidth, (short) buttonHeight };
        audioBuffer = DataTable.getIdsByType(GameStateLoader.getRowState(cityId, selectedIndex2));
        String menuName = "militay";
        ListManager.removeList("militay");
        if (ListManager.addList(menuName, new short[] { (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 10 + lineHeight + panelHeight), (short) (TipPanel.panelWidth - 15),
                (short) listHeight }) == 0) {
            // One 55-pixel row per unit id of this building type.
            for (int index = 0; index < audioBuffer.length; index++) {
                ListManager.setItemSize(menuName, 55);
            }
        }
        // flagE selects the highlighted control: 0 recruit, 1 dismiss, 2 the list, 3 return.
        flagE = 0;
    }

    private static void drawMilitary() {
        short[] titleIds;
        // Same title table as the recruiting view; buildTab outside 4..8 would index past the five
        // entries.
        GameScreen.showMessageId((titleIds = new short[] { 2781, 2778, 2780, 2779, 2779 })[buildTab - 4]);
        int left = TipPanel.panelX + 5;
        int top = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
        byte cityLevel = GameStateLoader.getRowReset(cityId, selectedIndex2);
        byte rowState;
        short iconId;
        int iconHeight = GameScreen2.getTileY(
                iconId = TipPanel.pickFrame(
                        GameStateLoader.getUnitTier(
                                rowState = GameStateLoader.getRowState(cityId, selectedIndex2), cityLevel),
                        0),
                0);
        int iconWidth = GameScreen2.getTileX(iconId, 0);
        GameScreen2.drawImage(iconId, left + 5, top + (panelHeight - iconHeight) / 2, 0);
        TipPanel.drawOutlinedText(new StringBuffer()
                .append(GameStateLoader.getUnitName(buildTab)).append("(")
                .append(LocaleStrings.localize(32, "res_将领等级",
                        new String[][] { { "等级", new StringBuffer().append(cityLevel).append("").toString() } }))
                .append(")").toString(), left + iconWidth + 10,
                top + (panelHeight - 2 * GameScreen.fontHeight) / 2, 16383799, 0, 0);
        TipPanel.drawOutlinedText(LocaleStrings.localize(766, "di_造兵工厂", null), left + iconWidth + 10,
                top + (panelHeight - 2 * GameScreen.fontHeight) / 2 + lineHeight,
                6280918, 0, 0);
        int rowY = top + (panelHeight + 5);
        GameScreen2.drawImage(2477, left, rowY - 3, 0);
        TipPanel.drawTextPanel(left, rowY + GameScreen2.getTileY(2477, 0) - 2, 10, panelWidth, "", false);
        TipPanel.drawIconPanel(recruitRect[0], recruitRect[1], 8, recruitRect[2], 2573, flagE == 0);
        TipPanel.drawIconPanel(dismissRect[0], dismissRect[1], 8, dismissRect[2], 2552, flagE == 1);
        TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, flagE == 3);
        String menuName = "militay";
        short listX = ListManager.getList("militay")[0];
        short listY = ListManager.getList(menuName)[1];
        short listW = ListManager.getList(menuName)[2];
        short listH = ListManager.getList(menuName)[3];
        ListManager.drawList(menuName, listX + listW, listY, listH);
        // Row height is the list's total content height divided by its item count, minus 3 for
        // spacing; an empty list would divide by zero here.
        int rowHeight = ListManager.getList(menuName)[5] / ListManager.getItemCount(menuName) - 3;
        short scrollPos = ListManager.getList(menuName)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(listX, listY - 3, listW, listH);
        for (int row = 0; row < ListManager.getItemCount(menuName); row++) {
            int offset;
            // Draws only rows that overlap the visible list area after scrolling.
            if ((offset = ListManager.getItemOffset(menuName, row)) + rowHeight - scrollPos > 0
                    && offset - scrollPos <= listH) {
                int selectedFlag = ListManager.getSelected(menuName) == row && flagE == 2 ? 1 : 0;
                TipPanel.drawWindow(5, listX, listY + offset - scrollPos, listW, rowHeight);
                if (selectedFlag != 0) {
                    TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollPos, listW + 4, rowHeight + 6);
                }
                int rowTop = listY + offset - scrollPos;
                short unitIconId;
                int unitIconHeight = GameScreen2.getTileY(
                        unitIconId = TipPanel.pickFrame(DataTable.getAttack(audioBuffer[row]), 0), 0);
                int unitIconWidth = GameScreen2.getTileX(unitIconId, 0);
                int quantity = GameStateLoader.getRowInt(cityId, audioBuffer[row]);
                int speedVal = DataTable.getSpeed(audioBuffer[row]);
                int rangeVal = DataTable.getRange(audioBuffer[row]);
                int delayVal = DataTable.getDelay(audioBuffer[row]);
                int weightVal = DataTable.getWeight(audioBuffer[row]);
                int scoreVal = DataTable.getScore(audioBuffer[row]);
                int limitVal = DataTable.getLimit(audioBuffer[row]);
                int maxRarity = DataTable.getMaxRarity(audioBuffer[row]);
                String unitName = DataTable.getName(audioBuffer[row]);
                GameScreen2.drawImage(unitIconId, listX + 5, rowTop + (rowHeight - unitIconHeight) / 2, 0);
                // Units needing a higher level than the building's current one are shown with the
                // required level in red instead of a count.
                if (maxRarity > GameStateLoader.getRowReset(cityId, selectedIndex2)) {
                    UiDraw.drawText(unitName, listX + 10 + unitIconWidth, rowTop,
                            0, GameScreen.palette[2]);
                    UiDraw.drawText(LocaleStrings.localize(767, "re_需要兵营",
                            new String[][] { { "等级", new StringBuffer().append(maxRarity).append("").toString() } }),
                            listX + 10 + unitIconWidth + UiDraw.stringWidth(unitName), rowTop, 0, 16711680);
                } else {
                    UiDraw.drawText(new StringBuffer().append(unitName).append("(")
                            .append(LocaleStrings.localize(349, "di_数量", null)).append(quantity)
                            .append(")").toString(), listX + 10 + unitIconWidth, rowTop,
                            0, 13421772);
                }
                int textX = listX + 10 + unitIconWidth;
                int textY = rowTop + 16;
                int wideW = GameScreen2.getTileX(2007, 0);
                int wideH = GameScreen2.getTileY(2007, 0);
                // Each stat column is an icon followed by space for a four-digit number.
                int sepWidth = UiDraw.stringWidth("1000");
                int yPad = (lineHeight - wideH) / 2;
                GameScreen2.drawImage(2009, textX, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(speedVal).append("").toString(),
                        textX + wideW, textY, 0, 3328089);
                GameScreen2.drawImage(2016, textX + wideW + sepWidth, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(rangeVal).append("").toString(),
                        textX + wideW * 2 + sepWidth, textY, 0, 3328089);
                GameScreen2.drawImage(2007, textX + 2 * (wideW + sepWidth), textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(delayVal).append("").toString(),
                        textX + wideW * 3 + sepWidth * 2, textY, 0, 3328089);
                textY += 16;
                GameScreen2.drawImage(2011, textX, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(weightVal).append("").toString(),
                        textX + wideW, textY, 0, 3328089);
                GameScreen2.drawImage(2015, textX + wideW + sepWidth, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(scoreVal).append("").toString(),
                        textX + wideW * 2 + sepWidth, textY, 0, 3328089);
                GameScreen2.drawImage(2008, textX + 2 * (wideW + sepWidth), textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(limitVal).append("").toString(),
                        textX + wideW * 3 + sepWidth * 2, textY, 0, 3328089);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void showKingIntro(byte soundIndex, int variant) {
        flagG = soundIndex;
        short frameId;
        int frameHeight = GameScreen2.getTileY(frameId = TipPanel.pickFrame(DataTable.getAttack(soundIndex), 0), 0);
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        listHeight = panelHeight - frameHeight - 15;
        panelWidth = TipPanel.panelWidth - 10;
        int left = TipPanel.panelX + 5;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        String menuName = "kingIntro";
        MenuManager.removeMenu("kingIntro", true);
        CommandQueue.addPositionedCommand("kingIntro_recruit", 8, 2589, 2589, "", buttonWidth);
        CommandQueue.addPositionedCommand("kingIntro_hurry", 8, 2584, 2584, "", buttonWidth);
        CommandQueue.addPositionedCommand("kingIntro_return", 8, 2547, 2547, "", buttonWidth);
        CommandQueue.addPositionedCommand("kingIntro_dismiss", 8, 2586, 2586, "", buttonWidth);
        if (MenuManager.addGroup(menuName) == 0) {
            if (variant == 0) {
                MenuManager.addItemAt(menuName, "kingIntro_recruit", left, bottomY);
                MenuManager.addItemAt(menuName, "kingIntro_hurry", (screenWidth - buttonWidth) / 2, bottomY);
            } else {
                MenuManager.addItemAt(menuName, "kingIntro_dismiss", left, bottomY);
            }
            MenuManager.addItemAt(menuName, "kingIntro_return", left + panelWidth - buttonWidth, bottomY);
        }
        ImageCache.removeEntry("soldierdetail1");
        ImageCache.addEntry("soldierdetail1",
                new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + frameHeight),
                        (short) panelWidth, (short) listHeight });
        int rowGap;
        // Content height is 13 text lines of fixed stats plus the wrapped description height.
        int spacing = (rowGap = 13 * lineHeight)
                + TipPanel.measureText(DataTable.getDescription(flagG), panelWidth - 20);
        ImageCache.setSize("soldierdetail1", panelWidth, spacing);
        detailReady = 1;
    }

    static {
        fontHeight = UiDraw.getFontHeight();
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        lineHeight = UiDraw.getFontHeight();
        // Paddings scale from a 240x320 reference screen, e.g. a 480-wide screen gives padX 10.
        padX = 5 * screenWidth / 240;
        padY = 5 * screenHeight / 320;
        panelWidth = 0;
        panelHeight = 0;
        listHeight = 0;
        cachedIndex = 0;
        btnY = 0;
        buttonHeight = TipPanel.getFrameHeight(8);
        buttonWidth = 40 + 2 * padX;
        buttonWidth2 = 60 + 2 * padX;
        playerId = -1L;
        titleHeight = GameScreen2.getTileY(1876, 0);
        selectedIndex2 = 0;
        // Assigned in the static block, so the layout fields above are fixed for the life of the
        // class; fonts and screen size are read once at first use.
        levelSteps = new short[] { 1, 2, 3, 4, 5, 6, 8 };
        chooseSounds = new String[] { "choose.mp3", "choose.mp3", "choose.mp3", "choose.mp3" };
    }
}
