package unnamed;

public final class FiefScreen {
    public static int state = 0;

    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();

    private static int lineHeight = UiDraw.getFontHeight();
    private static int padX = (5 * screenWidth) / 240;
    private static int padY = (5 * screenHeight) / 320;

    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight = 0;

    private static int btnY;
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    private static int buttonWidth = 40 + 2 * padX;
    private static int buttonWidth2 = 60 + 2 * padX;

    static long playerId = -1;
    static int cityId;

    static short[] panelRect;
    static short[] panelBounds;
    private static short[] bufferD;

    private static int[] cellTypes;
    static int selectedIndex2;
    static int cursor;

    private static byte mainMenuFlag;

    static int scrollOffset;

    static short[] levelSteps = { 1, 2, 3, 4, 5, 6, 8 };
    private static int isUpgradeAction;
    static int buildTab;

    private static byte[] buildingLevels;
    private static int selectedIndex;

    private static String infoPanelId = "infoPanelBuildstudy";
    private static short[] infoPanelBounds;
    private static int panelWidth2;

    private static int buildState;
    static short defaultSlot;
    static long[] cityIds2;
    static long[] amountSlots;
    static int selectedRow = 0;
    static boolean dirty2;
    static int cursorState = 0;
    static int itemRowHeight;
    static int colIndex;
    static int frameCount;

    public static long cachedFief;
    public static long totalCopper;
    public static int buildMode;
    public static int countF;
    public static int buildCount;
    public static int anchorY;
    public static int anchorX;

    private static void layoutSchoolPanel() {
        padY = (3 * screenHeight) / 320;
        panelWidth = TipPanel.panelWidth - 10;

        btnY = (TipPanel.footerY - 15) - buttonHeight;

        String menuName = "schoollevel";
        String[] menuPrefix = { "schoollevel_level", "schoollevel_gold", "schoollevel_return" };
        int menuX = TipPanel.panelX + 5;
        int menuY = (TipPanel.panelY + TipPanel.panelHeight - 5) - buttonHeight;

        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand(menuPrefix[0], 8, 2573, 2573, "", buttonWidth);
        // The gold-upgrade button is centred on the screen, and the other two are placed at the
        // left and right edges of the panel.
        CommandQueue.addPositionedCommand(menuPrefix[1], 8, 2875, 2875, LocaleStrings.localize(2228, "di_\u9ec4\u91d1\u5347\u7ea7", null), buttonWidth2);
        CommandQueue.addPositionedCommand(menuPrefix[2], 8, 2547, 2547, "", buttonWidth);

        if (MenuManager.addGroup(menuName) == 0) {
            MenuManager.addItemAt(menuName, menuPrefix[0], menuX, menuY);
            MenuManager.addItemAt(menuName, menuPrefix[1], (screenWidth - buttonWidth2) / 2, menuY);
            MenuManager.addItemAt(menuName, menuPrefix[2], menuX + panelWidth - buttonWidth, menuY);
        }

        ImageCache.removeEntry(infoPanelId);
        infoPanelBounds = new short[] {
            (short) (TipPanel.panelX + 5),
            (short) (TipPanel.contentY + 5),
            (short) ((TipPanel.panelWidth - 20) - 5),
            (short) ((TipPanel.footerY - 10) - GameScreen.margin - 10)
        };
        ImageCache.addEntry(infoPanelId, infoPanelBounds);

        // nextLevel is the current stat level + 1. Every requirement shown is for that level, not
        // the current one.
        int nextLevel = GameStateLoader.getStatA(buildingLevels[selectedIndex]) + 1;
        String[] labels = {
            LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(741, "di_\u524d\u63d0\u5efa\u7b51", null) + ":",
            LocaleStrings.localize(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":"
        };
        String[] values = {
            GameStateLoader.getStatValueC(buildingLevels[selectedIndex], nextLevel) + "",
            GameStateLoader.getUnitName(GameStateLoader.getStatValueA(buildingLevels[selectedIndex], nextLevel)) + "" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {{ "\u7b49\u7ea7", GameStateLoader.getStatValueB(buildingLevels[selectedIndex], nextLevel) + "" }}),
            TipPanel.formatTime(GameStateLoader.getStatValueD(buildingLevels[selectedIndex], nextLevel))
        };

        String text = "";
        for (int i = 0; i < labels.length; i++) {
            text = text + labels[i] + values[i] + "\n";
        }
        text = text + LocaleStrings.localize(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null);
        // The scrollable height is the measured text plus three font lines and 5 pixels. That
        // extra room covers the title, the image and the level text that drawSchoolPanel draws
        // above the requirements.
        int contentHeight = TipPanel.measureText(text, infoPanelBounds[2]);

        ImageCache.setSize(infoPanelId, infoPanelBounds[2], contentHeight + (3 * GameScreen.fontHeight) + 5);
        panelWidth2 = 0;
    }

    private static void drawSchoolPanel() {
        GameScreen.showMessageId((short) 2771);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, btnY);
        MenuManager.renderMenu("schoollevel", panelWidth2 == 1, false);

        int fullHeight = ImageCache.getEntry(infoPanelId)[5];
        int drawX = TipPanel.panelX + 10;
        // Content is drawn starting at the top minus the entry's index 5, so a larger offset
        // scrolls the text up.
        int startY = (TipPanel.contentY + 10) - fullHeight;

        ImageCache.drawEntry(infoPanelId, drawX + infoPanelBounds[2], TipPanel.contentY + 10, btnY - 10);

        int currentY = startY;
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(drawX, TipPanel.contentY + 5, TipPanel.panelWidth - 20, infoPanelBounds[3]);

        int nextLevel = GameStateLoader.getStatA(buildingLevels[selectedIndex]) + 1;
        String title = GameStateLoader.getStatName(buildingLevels[selectedIndex]) + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", nextLevel + ""}});
        UiDraw.drawText(title, drawX, currentY, 0, 3381657);
        currentY += UiDraw.getFontHeight();

        GameScreen2.drawImage(2487, drawX, currentY, 0);
        currentY += GameScreen2.getTileY(2488, 0);

        currentY = UiDraw.getWrappedTextBottom(GameStateLoader.getLevelText(GameStateLoader.getStatLevel(buildingLevels[selectedIndex]), GameStateLoader.getStatValueE(buildingLevels[selectedIndex], nextLevel)), drawX, currentY, drawX, currentY, panelWidth - 10, btnY);

        String[] labels = {
            LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(741, "di_\u524d\u63d0\u5efa\u7b51", null) + ":",
            LocaleStrings.localize(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":"
        };
        String[] values = {
            GameStateLoader.getStatValueC(buildingLevels[selectedIndex], nextLevel) + "",
            GameStateLoader.getUnitName(GameStateLoader.getStatValueA(buildingLevels[selectedIndex], nextLevel)) + "" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {{ "\u7b49\u7ea7", GameStateLoader.getStatValueB(buildingLevels[selectedIndex], nextLevel) + "" }}),
            TipPanel.formatTime(GameStateLoader.getStatValueD(buildingLevels[selectedIndex], nextLevel))
        };

        for (int i = 0; i < labels.length; i++) {
            UiDraw.drawText(labels[i], drawX, currentY + (i * UiDraw.getFontHeight()), 0, 6280918);
            UiDraw.drawText(values[i], drawX + UiDraw.stringWidth(labels[i]), currentY + (i * UiDraw.getFontHeight()), 0, 6280918);
        }
        currentY += labels.length * lineHeight;

        // The clip is restored before the final tip is drawn, so the tip is not cut off by the
        // info area's clip.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        UiDraw.setColor(15204202);
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null), drawX, currentY, drawX, TipPanel.contentY + 10, panelWidth - 10, btnY - 10);
    }

    private static void layoutBuildPanel() {
        int kgTileY = GameScreen2.getTileY(2487, 0);
        panelHeight = (2 * lineHeight) + 6;
        // The top bar is at least 55 pixels tall even with a small font. listHeight takes whatever
        // vertical space remains after that bar, the buttons and two tile heights.
        if (panelHeight < 55) panelHeight = 55;

        listHeight = ((TipPanel.footerY - 20) - panelHeight) - buttonHeight - kgTileY - kgTileY;
        panelWidth = TipPanel.panelWidth - 10;

        String menuName = "buildlevel";
        MenuManager.removeMenu("buildlevel", true);

        CommandQueue.addPositionedCommand("buildlevel_level", 8, 2573, 2573, "", buttonWidth);
        CommandQueue.addPositionedCommand("buildlevel_return", 8, 2547, 2547, "", buttonWidth);

        if (MenuManager.addGroup(menuName) == 0) {
            int menuX = TipPanel.panelX + 5;
            int menuY = (TipPanel.panelY + TipPanel.panelHeight - 5) - buttonHeight;
            MenuManager.addItemAt(menuName, "buildlevel_level", menuX, menuY);
            MenuManager.addItemAt(menuName, "buildlevel_return", menuX + panelWidth - buttonWidth, menuY);
        }

        int listItemHeight = 6 * lineHeight;

        ImageCache.removeEntry("levelbuild");
        ImageCache.removeEntry("levelbuild1");

        ImageCache.addEntry("levelbuild", new short[] {
            (short) (TipPanel.panelX + 5), (short) ((TipPanel.contentY + 10 + panelHeight + kgTileY) + kgTileY),
            (short) panelWidth, (short) listHeight, 0, 0, (short) panelWidth, (short) listItemHeight
        });
        // Index 5 holds the scroll offset that drawBuildPanel subtracts from its y positions, so
        // setting it to 0 starts the list at the top.
        ImageCache.getEntry("levelbuild")[5] = 0;

        // For building types above 3, the top bar content is 4 lines + 6 tall, to hold the unit
        // lists. Types up to 3 get 2 lines + 6, the current and next value.
        buildTab = GameStateLoader.getRowState(cityId, selectedIndex2);
        if (buildTab > 3) {
            listItemHeight = (4 * lineHeight) + 6;
        } else {
            listItemHeight = (2 * lineHeight) + 6;
        }

        ImageCache.addEntry("levelbuild1", new short[] {
            (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5 + kgTileY),
            (short) panelWidth, (short) panelHeight, 0, 0, (short) panelWidth, (short) listItemHeight
        });
        ImageCache.getEntry("levelbuild")[5] = 0;

        // Focus starts on the button row.
        buildState = 2;
    }

    private static int handleBuildPanel() {
        byte buildingType = GameStateLoader.getRowState(cityId, selectedIndex2);
        // A building whose getUnitValue equals its row level is shown only a notice and returns 0.
        // drawBuildPanel makes the same check and draws nothing in that case.
        if (GameStateLoader.getUnitValue(playerId, buildingType) == GameStateLoader.getRowReset(cityId, selectedIndex2)) {
            TipPanel.showSureDialog(LocaleStrings.localize(812, "di_\u63d0\u793a\u5efa\u7b51\u6ee1\u7ea7", null));
            return 0;
        }

        // The max scroll is the content height (index 7) minus the visible height (index 3). A
        // value of zero or less means the area does not scroll, and the focus transitions below
        // skip it.
        int topBarMaxScroll = ImageCache.getEntry("levelbuild1")[7] - ImageCache.getEntry("levelbuild1")[3];
        int listMaxScroll = ImageCache.getEntry("levelbuild")[7] - ImageCache.getEntry("levelbuild")[3];
        String menuId = null;

        // The mode passed to handleDrag depends on buildState: the focused area gets 3 and the
        // other gets 2. States 0, 1 and 2 mean the top bar, the list and the button row hold
        // focus.
        int topBarDragType = ImageCache.handleDrag("levelbuild1", buildState == 0 ? 3 : 2);
        int listDragType = ImageCache.handleDrag("levelbuild", buildState == 1 ? 3 : 2);

        if (buildState == 0) {
            if (topBarDragType == 2) {
                // When the top bar's drag returns 2, focus moves to the list if the list can
                // scroll. Otherwise it goes straight to the buttons, and the pending input is
                // cleared so the same press is not handled again there.
                if (listMaxScroll <= 0) {
                    buildState = 2;
                    WindowRegistry.clearInput();
                } else {
                    buildState = 1;
                }
            }
        } else if (buildState == 1) {
            if (listDragType == 2) {
                buildState = 2;
                WindowRegistry.clearInput();
            } else if (listDragType == 1 && topBarMaxScroll > 0) {
                buildState = 0;
            }
        } else if (buildState == 2) {
            int selectedItem = MenuManager.getSelected("buildlevel");
            // Key 1 on the first button moves focus back up, to the list first and then the top
            // bar, skipping whichever cannot scroll. When neither can scroll, focus stays on the
            // buttons.
            if (selectedItem == 0 && WindowRegistry.isKeyPressed(1)) {
                if (listMaxScroll > 0) {
                    buildState = 1;
                } else if (topBarMaxScroll > 0) {
                    buildState = 0;
                }
            }
        }

        if (WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("buildlevel", 0);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            // firstFreeSlot is taken as one past the last item, so subtracting 1 selects the last
            // button (return).
            MenuManager.setSelected("buildlevel", MenuManager.firstFreeSlot("buildlevel") - 1);
            WindowRegistry.clearInput();
        }

        menuId = MenuManager.pollSelection("buildlevel", buildState == 2 ? 3 : 2);
        // A menu id ending in "2" is treated as a confirmed selection, and one ending in "1" sends
        // focus back to the button row. Other results fall through and return -1, which keeps the
        // panel open.
        if (menuId.endsWith("2")) {
            int selectedItem = MenuManager.getSelected("buildlevel");
            if (selectedItem == 0) {
                String reason;
                isUpgradeAction = 1;

                // Both image entries are removed before the dialog opens. Any later use of this
                // panel therefore needs layoutBuildPanel to run again and rebuild them.
                if (!(reason = describeBuildBlock(GameStateLoader.getRowState(cityId, selectedIndex2),
                                GameStateLoader.getRowReset(cityId, selectedIndex2))).equals("yes")) {
                    ImageCache.removeEntry("levelbuild");
                    ImageCache.removeEntry("levelbuild1");
                    TipPanel.showSureDialog(reason);
                    return 0;
                } else {
                    // If fewer rows are active than getTierAt allows, the upgrade request is sent
                    // at once and the method returns 1.
                    if (GameStateLoader.countActiveRows(cityId) < GameStateLoader.getTierAt(cityId)) {
                        MenuManager.removeMenu("buildlevel", true);
                        TipPanel.showInfoDialog(LocaleStrings.localize(807, "di_\u5347\u7ea7", null));
                        sendFiefMove(0, playerId,
                            GameStateLoader.getRowKind(cityId, selectedIndex2),
                            GameStateLoader.getRowState(cityId, selectedIndex2));
                        return 1;
                    }

                    // When no slot is free, a positive getExtraSecs blocks the request with a
                    // notice. Otherwise a confirmation dialog is opened, with mainMenuFlag and
                    // cursor set to 20 for the code that handles the reply.
                    if (GameStateLoader.getExtraSecs(cityId, 0) > 0) {
                        TipPanel.showSureDialog(LocaleStrings.localize(738, "di_\u63d0\u793a5\u4e2a\u961f\u5217", null));
                    } else {
                        mainMenuFlag = 1;
                        String[] options = null;
                        String prompt = LocaleStrings.localize(2101, "di_\u4f7f\u7528\u5fad\u5f79", null);

                        cursor = 20;
                        TipPanel.showDialog(prompt, 0);
                    }
                }
            } else if (selectedItem == 1) {
                MenuManager.removeMenu("buildlevel", true);
                ImageCache.removeEntry("levelbuild");
                ImageCache.removeEntry("levelbuild1");
                return 0;
            }
        } else if (menuId.endsWith("1")) {
            buildState = 2;
        }

        return -1;
    }

    // Returns "yes" when the building can be upgraded, otherwise the message explaining why not.
    private static String describeBuildBlock(int buildingType, int targetLevel) {
        String reason = "yes";
        long foodCost = GameStateLoader.getUnitEffect6(buildingType, targetLevel);
        long copperCost = GameStateLoader.getUnitEffect5(buildingType, targetLevel);
        long availableFood = PlayerInfo.getBonusPoints();
        long availableCopper = PlayerInfo.getGold();

        if (foodCost > availableFood) {
            if (isUpgradeAction == 0) {
                return LocaleStrings.localize(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null) + LocaleStrings.localize(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null);
            } else {
                return LocaleStrings.localize(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null) + LocaleStrings.localize(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null);
            }
        }

        if (copperCost > availableCopper) {
            if (isUpgradeAction == 0) {
                return LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null) + LocaleStrings.localize(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null);
            } else {
                return LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null) + LocaleStrings.localize(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null);
            }
        }

        int requiredBuilding = GameStateLoader.getUnitEffect4(buildingType, targetLevel);
        // A prerequisite id of -1 means no building is required. Otherwise some row in this city
        // must hold that building id with a level strictly greater than the value from
        // getUnitEffect2. A row whose level only equals that value does not satisfy the check.
        if (requiredBuilding != -1) {
            int buildingIndex;
            for (buildingIndex = 0; buildingIndex < GameStateLoader.getRowStatesAll()[cityId].length; buildingIndex++) {
                if (GameStateLoader.getRowStatesAll()[cityId][buildingIndex] == requiredBuilding &&
                        GameStateLoader.getRowReset(cityId, buildingIndex) > GameStateLoader.getUnitEffect2(buildingType, targetLevel)) {
                    break;
                }
            }
            // The loop only runs to the end when no row matched, so an index equal to the row
            // count means the prerequisite is missing.
            if (buildingIndex == GameStateLoader.getRowStatesAll()[cityId].length) {
                return LocaleStrings.localize(815, "di_\u8bf7\u5148\u5347\u7ea7", null) + GameStateLoader.getUnitName(requiredBuilding);
            }
        }

        return reason;
    }

    private static void drawBuildPanel() {
        byte buildingType = GameStateLoader.getRowState(cityId, selectedIndex2);
        if (GameStateLoader.getUnitValue(playerId, buildingType) == GameStateLoader.getRowReset(cityId, selectedIndex2)) return;

        GameScreen.showMessageId((short) 2739);
        int kgTileY = GameScreen2.getTileY(2487, 0);

        GameScreen2.drawImage(2487, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
        GameScreen2.drawImage(2486, TipPanel.panelX + 5, (TipPanel.contentY + 10 + panelHeight) + kgTileY, 0);

        TipPanel.drawWindow(5, TipPanel.panelX + 5, (TipPanel.contentY + 5) + kgTileY, panelWidth, panelHeight);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, ((TipPanel.contentY + 10 + panelHeight) + kgTileY) + kgTileY, panelWidth, listHeight);

        ImageCache.drawEntry("levelbuild", TipPanel.panelX + panelWidth, ((TipPanel.contentY + 10 + panelHeight) + kgTileY + kgTileY) + 5, listHeight - 10);
        ImageCache.drawEntry("levelbuild1", TipPanel.panelX + panelWidth, (TipPanel.contentY + 10) + kgTileY, panelHeight - 10);

        MenuManager.drawMenu("buildlevel", buildState == 2);

        byte buildingRank = GameStateLoader.getRowReset(cityId, selectedIndex2);
        int itemSpacing = 0;
        // itemSpacing splits the spare height of the top bar into three equal gaps around the two
        // lines. It applies only to the two-line layout (types up to 3).
        if (buildTab <= 3) {
            itemSpacing = (panelHeight - (2 * lineHeight)) / 3;
        }

        int scrollY1 = ImageCache.getEntry("levelbuild1")[5];
        int drawX = TipPanel.panelX + 10;
        int drawY = (TipPanel.contentY + 5 + kgTileY - scrollY1);
        int clipX = TipPanel.panelX + 10;
        int clipY = TipPanel.contentY + 7 + kgTileY;

        String clipStr = null;
        int[] originalClip = UiDraw.getClip();
        UiDraw.setClip(clipX, clipY, panelWidth, panelHeight - 7);

        // Types 0 to 3 index titles directly, so each type needs a matching entry in titles. For
        // type 3 the displayed value is the level itself.
        if (buildingType <= 3) {
            String[] titles = {
                LocaleStrings.localize(744, "di_\u94dc\u94b1\u4ea7\u91cf", null),
                LocaleStrings.localize(2158, "di_\u4eba\u53e3\u4e0a\u9650", null),
                LocaleStrings.localize(743, "di_\u7cae\u98df\u4ea7\u91cf", null),
                LocaleStrings.localize(816, "di_\u79d1\u6280\u9650\u7ea7", null)
            };
            int[] values = { 0, 0 };

            if (buildingType == 0) {
                values[0] = GameStateLoader.getUnitEffect8(buildingType, buildingRank);
                values[1] = GameStateLoader.getUnitEffect8(buildingType, buildingRank + 1);
            } else if (buildingType == 1) {
                values[0] = GameStateLoader.getUnitEffect10(buildingType, buildingRank);
                values[1] = GameStateLoader.getUnitEffect10(buildingType, buildingRank + 1);
            } else if (buildingType == 2) {
                values[0] = GameStateLoader.getUnitEffect9(buildingType, buildingRank);
                values[1] = GameStateLoader.getUnitEffect9(buildingType, buildingRank + 1);
            } else if (buildingType == 3) {
                values[0] = buildingRank;
                values[1] = buildingRank + 1;
            }

            UiDraw.drawText(LocaleStrings.localize(817, "di_\u5f53\u524d", null), drawX, drawY + itemSpacing, 0, 14191691);
            UiDraw.drawText(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null), drawX, drawY + lineHeight + (itemSpacing * 2), 0, 14191691);

            UiDraw.drawText(titles[buildingType], drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null)) + 5, drawY + itemSpacing, 0, 8321219);
            UiDraw.drawText(titles[buildingType], drawX + UiDraw.stringWidth(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null)) + 5, drawY + lineHeight + (itemSpacing * 2), 0, 8321219);

            UiDraw.drawText(values[0] + "", 5 + drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null) + titles[buildingType]), drawY + itemSpacing, 0, 16383799);
            UiDraw.drawText(values[1] + "", 15 + drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null) + titles[buildingType]), drawY + lineHeight + (itemSpacing * 2), 0, 16383799);
        } else {
            UiDraw.drawText(LocaleStrings.localize(817, "di_\u5f53\u524d", null), drawX, drawY, 0, 14191691);
            UiDraw.drawText(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null) + ":" + GameStateLoader.getUnitEffect11(buildingType, buildingRank),
                drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null)) + 5, drawY, 0, 8321219);
            UiDraw.drawText(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":", drawX, drawY + UiDraw.getFontHeight(), 0, 8321219);

            UiDraw.setColor(16383799);
            String[] allItems = new String[DataTable.getBaseArray().length];
            for (int i = 0; i < DataTable.getBaseArray().length; i++) {
                // An item is listed once the building's level reaches the item's required rank and
                // the building type matches. Entries that fail the test stay null in the array
                // passed to drawWrappedLines.
                if (buildingRank >= DataTable.getBuildingRank(DataTable.getBaseArray()[i]) && buildingType == DataTable.getBuildingType(DataTable.getBaseArray()[i])) {
                    allItems[i] = DataTable.getName(DataTable.getBaseArray()[i]);
                } else {
                    allItems[i] = null;
                }
            }

            // drawWrappedLines returns the y just below the wrapped names, and the next-level
            // block is drawn from there.
            int wrappedHeight = drawWrappedLines(drawX, drawY + UiDraw.getFontHeight(), drawX + UiDraw.stringWidth(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":"), panelWidth - 15, allItems);

            UiDraw.drawText(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null), drawX, wrappedHeight, 0, 14191691);
            UiDraw.drawText(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null) + ":" + GameStateLoader.getUnitEffect11(buildingType, buildingRank + 1),
                drawX + UiDraw.stringWidth(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null) + ":") + padX, wrappedHeight, 0, 8321219);

            wrappedHeight += UiDraw.getFontHeight();
            UiDraw.drawText(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":", drawX, wrappedHeight, 0, 8321219);

            UiDraw.setColor(16383799);
            String[] levelItems = new String[DataTable.getBaseArray().length];
            for (int i = 0; i < DataTable.getBaseArray().length; i++) {
                if (buildingRank + 1 >= DataTable.getBuildingRank(DataTable.getBaseArray()[i]) && buildingType == DataTable.getBuildingType(DataTable.getBaseArray()[i])) {
                    levelItems[i] = DataTable.getName(DataTable.getBaseArray()[i]);
                } else {
                    levelItems[i] = null;
                }
            }

            drawWrappedLines(drawX, wrappedHeight, drawX + UiDraw.stringWidth(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":"), panelWidth - 15, levelItems);
        }

        UiDraw.setClip(originalClip[0], originalClip[1], originalClip[2], originalClip[3]);

        int scrollY2 = ImageCache.getEntry("levelbuild")[5];
        drawX = TipPanel.panelX + 10;
        drawY = ((TipPanel.contentY + 10 + panelHeight + kgTileY) + kgTileY);
        int row2Tile = GameScreen2.getTileY(1989, 0);
        clipX = TipPanel.panelX + 5;
        clipY = ((TipPanel.contentY + 10 + panelHeight + kgTileY) + kgTileY);
        originalClip = UiDraw.getClip();

        String[] rowLabels = {
            LocaleStrings.localize(739, "di_\u9700\u8981\u7cae\u98df", null) + ":",
            LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(741, "di_\u524d\u63d0\u5efa\u7b51", null) + ":",
            LocaleStrings.localize(820, "di_\u524d\u63d0\u79d1\u6280", null),
            LocaleStrings.localize(742, "di_\u5efa\u9020\u65f6\u95f4", null) + ":"
        };

        UiDraw.setClip(clipX, clipY, panelWidth - 10, listHeight);
        UiDraw.setColor(8321219);

        for (int i = 0; i < rowLabels.length; i++) {
            UiDraw.drawText(rowLabels[i], drawX, (drawY + (lineHeight * i) - scrollY2 + 5), 0);
        }

        UiDraw.setColor(16383799);
        String buildingName = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        if (GameStateLoader.getUnitEffect(buildingType, buildingRank + 1) != -1) {
            buildingName = GameStateLoader.getUnitName(GameStateLoader.getUnitEffect(buildingType, buildingRank + 1));
        }

        String techName = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        if (GameStateLoader.getUnitEffect3(buildingType, buildingRank + 1) != -1) {
            techName = GameStateLoader.getStatName(GameStateLoader.getUnitEffect3(buildingType, buildingRank + 1));
        }

        String[] rowValues = {
            GameStateLoader.getUnitEffect6(buildingType, buildingRank + 1) + "",
            GameStateLoader.getUnitEffect5(buildingType, buildingRank + 1) + "",
            GameStateLoader.getUnitEffect2(buildingType, buildingRank + 1) + LocaleStrings.localize(1586, "di_\u7ea7", null) + buildingName,
            techName,
            TipPanel.formatTime(GameStateLoader.getUnitEffect7(buildingType, buildingRank + 1))
        };

        for (int i = 0; i < rowValues.length; i++) {
            if (i == 4) {
                // Row 4 (build time) is drawn with an icon before its value, centred vertically in
                // the line. Its y uses the font height times 4 rather than lineHeight times 4, so
                // it lines up only when the two heights are equal.
                GameScreen2.drawImage(1989, drawX + 5 + UiDraw.stringWidth(rowLabels[i]),
                    (drawY + ((UiDraw.getFontHeight() << 2) - scrollY2) + 5) + (lineHeight - row2Tile) / 2, 0);
                UiDraw.drawText(rowValues[i], drawX + 10 + UiDraw.stringWidth(rowLabels[i]) + GameScreen2.getTileX(1989, 0),
                    (drawY + (lineHeight * i) - scrollY2 + 5), 0);
            } else {
                UiDraw.drawText(rowValues[i], drawX + UiDraw.stringWidth(rowLabels[i]), (drawY + (lineHeight * i) - scrollY2 + 5), 0);
            }
        }

        UiDraw.setClip(originalClip[0], originalClip[1], originalClip[2], originalClip[3]);
    }

    private static void layoutRemovePanel() {
        panelWidth = TipPanel.panelWidth - (2 * padX);
        int heightAvailable = (TipPanel.panelY + TipPanel.panelHeight) - TipPanel.contentY;
        panelHeight = (heightAvailable * 5) / 7;

        int buttonHeightSingle = TipPanel.getFrameHeight(8);
        // The space left after the panel and three buttons is split into 5 gaps. When it is
        // negative, the panel shrinks by that amount and the gaps become 0. For example, a height
        // of 280 gives a panel of 200; with buttons 30 tall, the spare 280-200-90 = -10 shrinks
        // the panel to 190.
        padY = heightAvailable - panelHeight - (3 * buttonHeightSingle);
        if (padY < 0) {
            panelHeight += padY;
            padY = 0;
        }
        padY /= 5;

        int menuWidth = buttonWidth2;
        int menuHeight = (3 * buttonHeightSingle) + (3 * padY);
        String menuName = "removetype";

        // removeMenu is called here with false, unlike the build and school menus, which pass
        // true.
        MenuManager.removeMenu("removetype", false);

        CommandQueue.addPositionedCommand("removetype_one", 8, 2553, 2553, "", buttonWidth2);
        CommandQueue.addPositionedCommand("removetype_all", 8, 2556, 2556, "", buttonWidth2);
        CommandQueue.addPositionedCommand("removetype_return", 8, 2547, 2547, "", buttonWidth2);

        // The menu sits two gaps below the panel, centred on the screen, and its height holds
        // three buttons and three gaps.
        int result = MenuManager.addMenu(menuName, (screenWidth - menuWidth) / 2, TipPanel.contentY + panelHeight + (2 * padY), menuWidth, menuHeight);
        if (result == 0) {
            MenuManager.addItem(menuName, "removetype_one");
            MenuManager.addItem(menuName, "removetype_all");
            MenuManager.addItem(menuName, "removetype_return");
        }
    }

    private static int handleRemovePanel() {
        // Key 262144 jumps to the last item, and only when the panel is first shown does it need
        // anything else.
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("removetype", MenuManager.firstFreeSlot("removetype") - 1);
            WindowRegistry.clearInput();
        }

        String menuId = null;
        menuId = MenuManager.pollSelection("removetype", 3);

        // Selection 0 removes one and selection 1 removes all; both open the confirmation and
        // return 1. Selection 2 returns 0 to close the panel.
        if (menuId.endsWith("2")) {
            int type = MenuManager.getSelected("removetype");
            if (type == 0) {
                openRemoveConfirm(0);
                return 1;
            } else if (type == 1) {
                openRemoveConfirm(1);
                return 1;
            } else if (type == 2) {
                return 0;
            }
        }

        return -1;
    }
}
