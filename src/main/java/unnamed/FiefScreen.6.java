package unnamed;

public final class FiefScreen {
    public static int state;
    private static int fontHeight = UiDraw.getFontHeight();
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Horizontal padding scales with screen width: 5 px on a 240-wide screen, 10 px on 480
     * (integer division, so 320 wide gives 6).
     */
    private static int padX = 5 * screenWidth / 240;
    /**
     * Vertical padding scales the same way against a 320-high screen: 5 px at 320, 10 px at 640.
     */
    private static int padY = 5 * screenHeight / 320;
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight = 0;
    private static int btnY = 0;
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    private static int buttonWidth = 40 + 2 * padX;
    private static int buttonWidth2 = 60 + 2 * padX;
    static long playerId = -1L;
    static int cityId = 0;

    private static long lastTick;
    private static boolean dirty;
    static short[] panelRect;
    static short[] bufferB;
    static short[] panelBounds;
    private static short[] bufferD;

    static int pageIndex;
    private static int[] counters;

    static final int titleHeight = GameScreen2.getTileY(1876, 0);

    static int selectedIndex2 = 0;
    static int cursor;

    private static byte mainMenuFlag;

    private static int actionType;

    private static byte choiceState = 0;

    static int scrollOffset;

    /**
     * Building types offered in the choose-house tabs, indexed by the selected tab; the type list
     * skips 7.
     */
    static short[] levelSteps = new short[]{1, 2, 3, 4, 5, 6, 8};
    private static short[][] barSprites;

    private static int isUpgradeAction;

    private static byte checkFlag;

    static int buildTab;

    private static byte checkHouseMode;

    private static byte flagC;

    private static byte cursorIndex;

    static long[] fiefIds;
    static long[] cityIds2;
    static long[] amountSlots;
    static int cursorState = 0;
    static int itemRowHeight;
    static int colIndex;
    static int frameCount;
    public static long cachedFief;
    public static long totalCopper;
    public static byte[] itemGrades;
    public static int[] cachedLevels;
    public static long[] itemTimes;
    public static String[] commanderNames;

    static {
        // One sprite pair per tab of the choose-house strip, so its length must match levelSteps;
        // updateChooseHouse and drawHouseDetail index levelSteps by the tab index.
        barSprites = new short[][]{
                {2281, 2273},
                {2282, 2274},
                {2283, 2275},
                {2284, 2276},
                {2285, 2277},
                {2286, 2278},
                {2287, 2279}
        };
    }

    private static byte cancelStep = 0;
    static short pendingBuildType;
    static int pendingValue;

    /**
     * Draws the fief build screen; cursor picks the top-level view, then buildTab, checkHouseMode,
     * cursorIndex or flagC pick the sub-panel.
     */
    static void drawBuildPanel2() {
        // The tiled background is only repainted on skip frames, and only for layout 0 or when the
        // state machine is outside state 9.
        if (GameScreen.skipFrame && (GameScreen.getLayoutType() == 0 || GameStateMachine.getState() != 9)) {
            UiDraw.fillTiled(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (cursor == 1) {
            // The popup window is drawn 10 px wider on each side than the menu bounds so the frame
            // clears the buttons.
            TipPanel.drawWindow(4, MenuManager.getBounds("buildPop")[0] - 10, MenuManager.getBounds("buildPop")[1], MenuManager.getBounds("buildPop")[2] + 20, MenuManager.getBounds("buildPop")[3]);
            MenuManager.renderMenu("buildPop", true, true);
        } else if (cursor == 3) {
            // Building types 0 to 2 share the check-house panel; type 3 and types above 3 have
            // their own sub-state flags.
            if (buildTab < 3) {
                if (checkHouseMode == 0) {
                    short[] crops;
                    // Title message per buildTab 0, 1 and 2, so this array must stay in step with
                    // the three resource tabs.
                    GameScreen.showMessageId((crops = new short[]{2777, 2867, 2765})[buildTab]);
                    TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
                    MenuManager.drawMenu("checkhouse", checkFlag == 1);
                    short scrollY = ImageCache.getEntry("buildcheck")[5];
                    int y = TipPanel.contentY + 10;
                    int x = TipPanel.panelX + 10;
                    byte level = GameStateLoader.getRowReset(cityId, selectedIndex2);
                    // Indexed by buildTab, in the same order as the three effect blocks below.
                    String[] names = new String[]{
                            LocaleStrings.localize(750, "di_增铜量", null),
                            LocaleStrings.localize(751, "di_增人限", null),
                            LocaleStrings.localize(752, "di_增粮量", null)
                    };
                    byte buildingType;
                    short spriteId;
                    // The sprite depends on both building type and current level, so its size is
                    // read back rather than fixed.
                    int width = GameScreen2.getTileX(spriteId = TipPanel.pickFrame(GameStateLoader.getUnitTier(buildingType = GameStateLoader.getRowState(cityId, selectedIndex2), level), 0), 0);
                    int height = GameScreen2.getTileY(spriteId, 0);
                    GameScreen2.drawImage(spriteId, x, y, 0);
                    // Name followed by the level number and level suffix, drawn to the right of
                    // the icon with 5 px gap.
                    UiDraw.drawText(new StringBuffer().append(GameStateLoader.getUnitName(buildingType)).append(level).append(LocaleStrings.localize(1586, "di_级", null)).toString(), x + width + 5, y, 0, 16383799);
                    // Drawn on the icon's bottom line: height minus one text line.
                    UiDraw.drawText(names[buildTab], x + width + 5, y + height - lineHeight, 0, 13421772);
                    y += height + 5;
                    TipPanel.drawTextPanel(x - 3, y - 3, 10, panelWidth - 4, "", false);
                    ImageCache.drawEntry("buildcheck", x + panelWidth - 13, y, listHeight);
                    Object unused = null;
                    // The clip is saved so it can be restored after the scrolling list; every path
                    // through this block must reach the restore below.
                    int[] clip = UiDraw.getClip();
                    UiDraw.setClip(x, y, panelWidth - 10, listHeight);
                    // the description scrolls inside the clipped list area
                    int textTop = y - scrollY;
                    UiDraw.setColor(3328089);
                    // The wrapped text returns its bottom y, which becomes the start of the effect
                    // lines so they follow the description.
                    y = UiDraw.getWrappedTextBottom(GameStateLoader.getUnitTitle(buildingType), x, textTop, x, y, panelWidth - 15, panelHeight - 20 - height);
                    if (buildTab == 0) {
                        UiDraw.drawText(LocaleStrings.localize(753, "di_建筑效果", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1919, "di_标题铜钱", null)).append("+").append(GameStateLoader.getCopperOutput(buildTab, level)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(754, "di_封地产钱", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(GameStateLoader.getIntAt(cityId)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(2198, "di_总产钱", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(PlayerInfo.getRateA()).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                    } else if (buildTab == 1) {
                        UiDraw.drawText(LocaleStrings.localize(753, "di_建筑效果", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(2158, "di_人口上限", null)).append("+").append(GameStateLoader.getPopulationBonus(buildTab, level)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(755, "di_人口占用", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(PlayerInfo.getTickB()).append("/").append(PlayerInfo.getTickC()).toString(), x, y, 0, 3328089);
                    } else if (buildTab == 2) {
                        UiDraw.drawText(LocaleStrings.localize(753, "di_建筑效果", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(613, "di_产量", null)).append(GameStateLoader.getGrainOutput(buildTab, level)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(756, "di_封地产粮", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(GameStateLoader.getCountAt(cityId)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("【").append(LocaleStrings.localize(1786, "di_标题总产粮", null)).append("】").toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(PlayerInfo.getRateB()).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                    }

                    // Restores the clip saved before the list; without it later panels would be
                    // cut to the list area.
                    UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
                } else if (checkHouseMode == 1) {
                    drawBuildPanel();
                } else if (checkHouseMode == 2) {
                    showRemoveDialog();
                } else if (checkHouseMode == 3) {
                    showRemoveHelp();
                } else if (checkHouseMode == 4) {
                    drawActionPanel();
                }
            } else if (buildTab == 3) {
                if (cursorIndex == 0) {
                    drawBuildingPanel();
                } else if (cursorIndex == 1) {
                    drawBuildPanel();
                } else if (cursorIndex == 2) {
                    showRemoveDialog();
                } else if (cursorIndex == 3) {
                    showRemoveHelp();
                } else if (cursorIndex == 4) {
                    drawActionPanel();
                } else if (cursorIndex == 5) {
                    drawSchoolPanel();
                } else if (cursorIndex == 6) {
                    TipPanel.drawTip();
                } else if (cursorIndex == 7) {
                    TipPanel.drawTip();
                } else if (cursorIndex == 8) {
                    TipPanel.drawTip();
                }
            } else if (flagC == 0) {
                drawMilitary();
            } else if (flagC == 5) {
                drawRecruiting();
            } else if (flagC == 1) {
                drawBuildPanel();
            } else if (flagC == 2) {
                showRemoveDialog();
            } else if (flagC == 3) {
                showRemoveHelp();
            } else if (flagC == 4) {
                drawActionPanel();
            } else if (flagC == 6) {
                updateWaitDialog();
            } else if (flagC == 7) {
                drawSoldierDetail();
            } else if (flagC == 8) {
                TipPanel.drawTip();
            } else if (flagC == 9) {
                TipPanel.drawTip();
            }
        } else {
            // The house detail view returns early; it draws its own clip and menu.
            if (cursor == 4) {
                drawHouseDetail();
                return;
            }

            if (cursor == 5) {
                drawActionPanel();
            } else if (cursor == 6) {
                GameScreen.showMessageId((short) 2738);
                String[] messages = new String[]{
                        LocaleStrings.localize(2229, "di_取消升级建筑", null),
                        LocaleStrings.localize(2154, "di_取消拆除", null)
                };
                TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
                UiDraw.setColor(5242587);
                // cancelStep picks the message, so it must stay 0 or 1.
                UiDraw.getWrappedTextBottom(messages[cancelStep], TipPanel.panelX + 10, TipPanel.contentY + 10, TipPanel.panelX + 10, TipPanel.contentY + 5, panelWidth - 20, panelHeight);
                MenuManager.drawMenu("cancelbuild", true);
            } else if (cursor == 20) {
                TipPanel.drawTip();
            }
        }
    }

    /**
     * Chooses the popup actions from the slot's build status: 0 builds, 1 upgrades or only checks
     * once at max level, 2 and 3 speed up or cancel.
     */
    private static void layoutBuildPopup() {
        int status;
        if ((status = GameStateLoader.getBuildStatus(cityId, selectedIndex2)) == 0) {
            actionType = 1;
        } else if (status == 1) {
            // At or above the player's max level for this type, only the check option is offered
            // (action 11).
            if (GameStateLoader.getRowReset(cityId, selectedIndex2) < GameStateLoader.getMaxLevel(playerId, GameStateLoader.getRowState(cityId, selectedIndex2))) {
                actionType = 0;
            } else {
                actionType = 11;
            }
        } else if (status == 2) {
            actionType = 2;
        } else if (status == 3) {
            actionType = 10;
        }
        int width = buttonWidth2;
        // Sized for four button rows; the two-item variants subtract one row.
        int height = TipPanel.getFrameHeight(7) << 2;
        String menu = "buildPop";
        String[] items = {"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel",
                "buildPop_return", "buildPop_speedremove"};
        short[] icons = {2573, 2545, 2946, 2945, 2937, 2938, 2945};
        short[] pressedIcons = {2573, 2545, 2946, 2945, 2937, 2938, 2945};
        int top = (screenHeight - height) / 2;
        int left = (screenWidth - width) / 2;
        int unusedIndex = 0;
        MenuManager.removeMenu(menu, true);
        // All seven buttons are defined every time so any action set can refer to them by name.
        for (int i = 0; i < icons.length; i++) {
            CommandQueue.addPositionedCommand(items[i], 7, icons[i], pressedIcons[i], "", buttonWidth2);
        }
        // items are only added when the menu was freshly placed
        if (actionType == 0) {
            // Items are only added when placement returns 0; otherwise the existing items are kept
            // and nothing is added twice.
            if (MenuManager.addMenu(menu, left, top, width, height) == 0) {
                MenuManager.addItem(menu, items[0]);
                MenuManager.addItem(menu, items[1]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else if (actionType == 1) {
            if (MenuManager.addMenu(menu, left, top, width, height - TipPanel.getFrameHeight(7)) == 0) {
                MenuManager.addItem(menu, items[2]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else if (actionType == 2) {
            if (MenuManager.addMenu(menu, left, top, width, height) == 0) {
                MenuManager.addItem(menu, items[3]);
                MenuManager.addItem(menu, items[4]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else if (actionType == 10) {
            if (MenuManager.addMenu(menu, left, top, width, height) == 0) {
                MenuManager.addItem(menu, items[3]);
                MenuManager.addItem(menu, items[4]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else {
            // Any status outside 0 to 3 leaves actionType at its previous value, and only 11 is
            // handled here.
            if (actionType == 11 && MenuManager.addMenu(menu, left, top, width, height - TipPanel.getFrameHeight(7)) == 0) {
                MenuManager.addItem(menu, items[1]);
                MenuManager.addItem(menu, items[5]);
            }
        }
    }

    /**
     * Builds the tab strip, the two buttons and the scroll area for choosing a new building.
     */
    private static void initChooseHouse() {
        choiceState = 1;
        int contentHeight = TipPanel.footerY;
        int width = TipPanel.panelWidth;
        int titleH = GameScreen2.getTileY(1876, 0);
        padX = 5 * screenWidth / 240;
        // The selected tab is read before clearing so the player's choice survives the rebuild.
        int savedTab = TabStrip.getSelectedIndex("choosehouse");
        TabStrip.removeTab("choosehouse");
        if (TabStrip.addTab("choosehouse", new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) width, (short) contentHeight})) {
            for (int i = 0; i < barSprites.length; i++) {
                TabStrip.addTabItem("choosehouse", barSprites[i], "");
            }
            if (savedTab >= 0) {
                TabStrip.setSelectedIndex("choosehouse", savedTab);
            }
        }
        // The description panel fills the content area below the tab title and above the button
        // row, with 15 px spare.
        panelHeight = contentHeight - titleH - buttonHeight - 15;
        panelWidth = width - 10;
        String menu = "buildHouse";
        MenuManager.removeMenu("buildHouse", true);
        CommandQueue.addPositionedCommand("buildHouse_create", 8, 2563, 2563, "", buttonWidth);
        CommandQueue.addPositionedCommand("buildHouse_return", 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only once; a later call keeps their positions.
        if (MenuManager.addGroup(menu) == 0) {
            int x = TipPanel.panelX + 5;
            int y = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
            MenuManager.addItemAt(menu, "buildHouse_create", x, y);
            MenuManager.addItemAt(menu, "buildHouse_return", x + panelWidth - buttonWidth, y);
        }
        ImageCache.removeEntry("choosehouse");
        ImageCache.addEntry("choosehouse",
                new short[]{(short) (TipPanel.panelX + 5), (short) (titleH + TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight, 0, 0, (short) panelWidth,
                (short) (12 * lineHeight + 25)});
        // Index 5 of the entry is the scroll position; it starts at the top.
        ImageCache.getEntry("choosehouse")[5] = 0;
    }

    /**
     * Returns 0 when the screen should close (after a build is sent or on return), otherwise -1.
     */
    static int updateChooseHouse() {
        TabStrip.handleKey("choosehouse", 3);
        // Switching tabs resets the scroll to the top and moves focus back to the buttons.
        if (scrollOffset != TabStrip.getSelectedIndex("choosehouse")) {
            ImageCache.getEntry("choosehouse")[5] = 0;
            choiceState = 1;
        }
        // scrollOffset holds the selected tab index, not a pixel offset; it indexes levelSteps.
        scrollOffset = TabStrip.getSelectedIndex("choosehouse");
        // choiceState 0: the description list has focus, 1: the buttons have focus
        int scrollResult;
        // Focus leaves the list when scrolling reports 2, or when the content is shorter than the
        // view so there is nothing to scroll.
        if ((scrollResult = ImageCache.handleDrag("choosehouse", choiceState == 0 ? 3 : 2)) == 2
                || ImageCache.getEntry("choosehouse")[7] < ImageCache.getEntry("choosehouse")[3] && choiceState == 0) {
            choiceState = 1;
            WindowRegistry.presentFrame();
        }
        // Pressing key 1 on the first button hands focus to the description list.
        if (MenuManager.getSelected("buildHouse") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && choiceState == 1) {
            choiceState = 0;
            WindowRegistry.presentFrame();
        }
        // These two keys jump straight to the first or last button.
        if (WindowRegistry.isKeyPressed(131072)) {
            choiceState = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("buildHouse", 0);
            WindowRegistry.presentFrame();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            choiceState = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("buildHouse", MenuManager.countItems("buildHouse") - 1);
            WindowRegistry.presentFrame();
        }
        String result;
        // Only a result ending in "2" counts as an activated button.
        if ((result = MenuManager.pollSelection("buildHouse", choiceState == 1 ? 3 : 2)).endsWith("2")) {
            byte selected;
            if ((selected = MenuManager.getSelected("buildHouse")) == 0) {
                int unusedIndex = 0;
                isUpgradeAction = 0;
                // The check returns "yes" when the building may be built; any other text is shown
                // as the reason.
                if ((TipPanel.message = checkBuildCondition(levelSteps[scrollOffset], 1)).equals("yes")) {
                    // Build is sent only while the city's build queue has a free slot.
                    if (GameStateLoader.getQueueUsed(cityId) < GameStateLoader.getQueueLimit(cityId)) {
                        sendBuildCommand(0, playerId, GameStateLoader.getSlotId(cityId, selectedIndex2), levelSteps[scrollOffset]);
                        TipPanel.setTipMessage(LocaleStrings.localize(737, "di_建造", null));
                        MenuManager.removeMenu("buildHouse", true);
                        ImageCache.removeEntry("choosehouse");
                        if (AppConfig.getOs().equals("j2me")) {
                            MusicPlayer.setTrack(1, 1, "choose.mp3", 1);
                        }
                        return 0;
                    }
                    // A full queue whose first entry is still running only shows a notice;
                    // otherwise the player is asked to spend labour, handled under cursor 20.
                    if (GameStateLoader.getQueueFinishTime(cityId, 0) > 0L) {
                        TipPanel.showSureDialog(LocaleStrings.localize(738, "di_提示5个队列", null));
                    } else {
                        mainMenuFlag = 0;
                        Object unused = null;
                        String prompt = LocaleStrings.localize(2101, "di_使用徭役", null);
                        cursor = 20;
                        TipPanel.showDialog(prompt, 0);
                    }
                } else {
                    TipPanel.showSureDialog(TipPanel.message);
                }
            } else if (selected == 1) {
                MenuManager.removeMenu("buildHouse", true);
                ImageCache.removeEntry("choosehouse");
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the chosen building's description, outputs and build costs inside a scrolling clipped
     * area.
     */
    private static void drawHouseDetail() {
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2563, false);
        TipPanel.drawWindow(6, TipPanel.panelX + 3, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth - 3, titleHeight + 5);
        TabStrip.paintTab("choosehouse");
        int y = GameScreen2.getTileY(1876, 0) + TipPanel.contentY + 5;
        TipPanel.drawWindow(5, TipPanel.panelX + 5, y, panelWidth, panelHeight);
        ImageCache.drawEntry("choosehouse", TipPanel.panelX + panelWidth - 5, y + 5, panelHeight - 10);
        MenuManager.drawMenu("buildHouse", choiceState == 1);
        short scrollY = ImageCache.getEntry("choosehouse")[5];
        int x = TipPanel.panelX + 15;
        Object unused = null;
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y + 5, panelWidth - 25, panelHeight - 10);
        // Content moves up by the scroll position, so the clip hides what scrolls out.
        y += 5 - scrollY;
        y += 5;
        short key;
        GameScreen2.drawImage(key = TipPanel.pickFrame(GameStateLoader.getUnitTier(levelSteps[scrollOffset], 1), 0), x, y, 0);
        UiDraw.setColor(GameScreen.palette[2]);
        int textBottom = 0;
        short buildingType = levelSteps[scrollOffset];
        textBottom = UiDraw.getWrappedTextBottom(GameStateLoader.getUnitTitle(buildingType), x + padX + GameScreen2.getTileX(key, 0), y, x + GameScreen2.getTileX(key, 0), GameScreen2.getTileY(1876, 0) + TipPanel.contentY + 5, TipPanel.panelX + TipPanel.panelWidth - 2 * padX - (x + GameScreen2.getTileX(key, 0) + padX), 5 * UiDraw.getFontHeight());
        int d = y + GameScreen2.getTileY(key, 0);
        // The cost block starts below whichever is lower, the icon or the wrapped text.
        if (textBottom > d && textBottom > 0) {
            d = textBottom;
        }

        d += 10;
        TipPanel.drawTextPanel(x, d, 10, panelWidth - 15, "", false);
        d += 10;
        GameScreen2.drawImage(2485, x, d, 0);
        d = d + (padY + GameScreen2.getTileY(2485, 0));
        String[] labels = new String[]{
                LocaleStrings.localize(739, "di_需要粮食", null),
                LocaleStrings.localize(740, "di_需要铜钱", null),
                LocaleStrings.localize(741, "di_前提建筑", null),
                LocaleStrings.localize(742, "di_建造时间", null)
        };
        String requirement = LocaleStrings.localize(2043, "di_标题无", null);
        if (GameStateLoader.getRequiredBuilding(buildingType, 1) != -1) {
            requirement = GameStateLoader.getUnitName(GameStateLoader.getRequiredBuilding(buildingType, 1));
        }

        String[] values = new String[]{
                GameStateLoader.getGrainCost(buildingType, 1) + "",
                GameStateLoader.getCopperCost(buildingType, 1) + "",
                GameStateLoader.getRequiredLevel(buildingType, 1) + LocaleStrings.localize(1586, "di_级", null) + requirement,
                TipPanel.formatTime((long) GameStateLoader.getBuildTime(buildingType, 1))
        };
        int rows = 0;
        int anchor = 0;
        if (GameStateLoader.getGrainOutput(buildingType, 1) > 0) {
            UiDraw.setColor(8321219);
            UiDraw.drawText(LocaleStrings.localize(743, "di_粮食产量", null), x, d, anchor);
            UiDraw.setColor(16383799);
            // The value column is aligned by the width of a fixed four-character label, not the
            // localised one.
            UiDraw.drawText(new StringBuffer().append(GameStateLoader.getGrainOutput(buildingType, 1)).append("").toString(), x + UiDraw.stringWidth("\u7cae\u98df\u4ea7\u91cf") + padX + 15, d, anchor);
            rows++;
        }

        if (GameStateLoader.getCopperOutput(buildingType, 1) > 0) {
            UiDraw.setColor(8321219);
            UiDraw.drawText(LocaleStrings.localize(744, "di_铜钱产量", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            UiDraw.setColor(16383799);
            UiDraw.drawText(new StringBuffer().append(GameStateLoader.getCopperOutput(buildingType, 1)).append("").toString(), x + UiDraw.stringWidth("\u94dc\u94b1\u4ea7\u91cf") + padX + 15, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        }

        if (GameStateLoader.getPopulationBonus(buildingType, 1) > 0) {
            UiDraw.setColor(8321219);
            UiDraw.drawText(LocaleStrings.localize(729, "di_人口加成", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            UiDraw.setColor(16383799);
            UiDraw.drawText(new StringBuffer().append(GameStateLoader.getPopulationBonus(buildingType, 1)).append("").toString(), x + UiDraw.stringWidth("\u94dc\u94b1\u4ea7\u91cf") + padX + 15, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        }

        UiDraw.setColor(8321219);
        // Tabs 2 to 6 each add one capability line; tabs 0 and 1 add none.
        if (scrollOffset == 2) {
            UiDraw.drawText(LocaleStrings.localize(745, "di_提升科技", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        } else if (scrollOffset == 3) {
            UiDraw.drawText(LocaleStrings.localize(746, "di_可招民兵", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            ++rows;
        } else if (scrollOffset == 4) {
            UiDraw.drawText(LocaleStrings.localize(747, "di_可招弓兵", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            ++rows;
        } else if (scrollOffset == 5) {
            UiDraw.drawText(LocaleStrings.localize(748, "di_可招弩车", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            ++rows;
        } else if (scrollOffset == 6) {
            UiDraw.drawText(LocaleStrings.localize(749, "di_可招轻骑", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        }

        UiDraw.setColor(8321219);
        GameScreen2.drawImage(2484, x, d + rows * UiDraw.getFontHeight() + 5, 0);
        // Costs start below the outputs block: divider height plus 10 px plus one line per output
        // row drawn.
        d = d + (10 + GameScreen2.getTileY(2485, 0) + rows * UiDraw.getFontHeight());

        int i;
        for (i = 0; i < labels.length; ++i) {
            UiDraw.drawText(labels[i], x, d + i * UiDraw.getFontHeight(), anchor);
        }

        UiDraw.setColor(16383799);

        for (i = 0; i < labels.length; ++i) {
            UiDraw.drawText(values[i], x + UiDraw.stringWidth("\u94dc\u94b1\u4ea7\u91cf") + 5 + 15, d + i * UiDraw.getFontHeight(), anchor);
        }

        // Restores the clip saved at the start.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Loads data for the selected slot's building type and resets the sub-panel to its first view.
     */
    private static void refreshPanel() {
        if ((buildTab = GameStateLoader.getRowState(cityId, selectedIndex2)) < 3) {
            refreshHouseCheck();
            checkHouseMode = 0;
        } else if (buildTab > 3) {
            refreshRecruit();
        } else if (buildTab == 3) {
            loadSoldierData();
            cursorIndex = 0;
        }
    }
}
