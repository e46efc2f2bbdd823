package unnamed;

public final class FiefScreen {
    public static int state;

    private static int screenWidth;

    private static int screenHeight;

    // Horizontal padding derived from the screen width
    private static int padX;

    // Vertical padding derived from the screen height
    private static int padY;

    static int panelWidth;

    static int panelHeight;

    static int listHeight;

    private static int buttonHeight;

    private static int buttonWidth;

    private static int buttonWidth2;

    static long playerId;

    static int cityId;

    static short[] panelRect;

    static short[] panelBounds;

    static int pageIndex;

    private static int fiefMode;

    private static int confirmState;

    static int selectedIndex2;

    private static byte mainMenuFlag;

    static int scrollOffset;

    static short[] levelSteps;

    static long[] itemValues;

    static int selectedRow;

    static boolean dirty2;

    static int cursorState;

    static int itemRowHeight;

    private static int[] arrayF;

    private static int tabIndex;

    private static String labelText;

    private static short iconId;

    private static String[] buttonNames;

    private static int phase;

    private static int phaseUse;

    private static int phasePop;

    private static int defaultIndex;

    private static int phaseEffect;

    private static int quantity;

    private static byte flagQ;

    static int colIndex;

    private static int cityIndex;

    private static short[] itemIdList;

    private static int category;

    private static int[] counts;

    private static short[] iconIds2;

    private static String[] stringsA;

    private static String[] itemNames;

    private static int confirmState2;

    static int frameCount;

    private static byte stage;

    private static int itemId;

    private static byte flagX;

    private static long[] goodsIds;

    private static int[] goodsCounts;

    private static short[] goldPrice;

    private static short[] goodsLimits;

    public static int[] cityLevels;

    static {
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        // Pads scale from a 240 by 320 base, five pixels each; for example, a 480-pixel width
        // gives padX 10.
        padX = (5 * screenWidth) / 240;
        padY = (5 * screenHeight) / 320;
        panelWidth = 0;
        panelHeight = 0;
        listHeight = 0;
        buttonHeight = TipPanel.getFrameHeight(8);
        buttonWidth = 40 + 2 * padX;
        buttonWidth2 = 60 + 2 * padX;
        playerId = -1L;
        selectedIndex2 = 0;
        // Fixed step sizes; the order of the values is kept as listed.
        levelSteps = new short[]{
            1, 2, 3, 4, 5, 6, 8
        };
        selectedRow = 0;
        dirty2 = false;
        cursorState = 0;
    }

    /**
     * Draws the help panel: tab 0 shows the fixed help images with their captions, and tabs 1 and
     * 2 show labelText.
     */
    static void drawFrame() {
        if (iconId != -1) {
            GameScreen.showMessageId(iconId);
        } else {
            GameScreen.showMessage(null);
        }
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
        TipPanel.drawIconPanel(arrayF[0], arrayF[1], 8, arrayF[2], GeneralPanel.popupIdPairs[13][0], true);
        ImageCache.drawEntry("illu", (TipPanel.panelX + TipPanel.panelWidth) - 15, ImageCache.getEntry("illu")[1], ImageCache.getEntry("illu")[3] - 10);
        int[] clip = UiDraw.getClip();
        if (tabIndex == 0) {
            UiDraw.setClip(TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 10, panelHeight - 10);
            int[] innerClip = UiDraw.getClip();
            int textY = TipPanel.contentY + 10 - ImageCache.getEntry("illu")[5];
            int textX = TipPanel.panelX + 10;
            UiDraw.getFontHeight();
            GameScreen2.drawImage(2490, textX, textY, 0);
            int y = textY + GameScreen2.getTileY(2490, 0);
            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(853, "di_1\u70b9\u6b66\u529b", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            GameScreen2.drawImage(2491, textX, y, 0);
            y += GameScreen2.getTileY(2491, 0);
            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(854, "di_1\u70b9\u667a\u529b", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            GameScreen2.drawImage(2489, textX, y, 0);
            y += GameScreen2.getTileY(2489, 0);
            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(855, "di_1\u70b9\u7edf\u5e05", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            GameScreen2.drawImage(2493, textX, y, 0);
            y += GameScreen2.getTileY(2493, 0);
            UiDraw.getWrappedTextBottom(LocaleStrings.localize(856, "di_\u8bf4\u660e\u6210\u957f\u503c", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            // The caller's clip is put back after the help text has been drawn inside the inset
            // area.
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else if (tabIndex == 1 || tabIndex == 2) {
            UiDraw.setColor(GameScreen.palette[2]);
            short illuOffset = ImageCache.getEntry("illu")[5];
            UiDraw.getWrappedTextBottom(labelText, TipPanel.panelX + 10, (TipPanel.contentY + 10) - illuOffset, TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 20, panelHeight - 10);
        }
    }

    static void loadItems(int category, int action) {
        flagQ = 0;
        FiefScreen.category = category;
        colIndex = action;
        itemIdList = null;
        phase = 0;
        // With no item data yet, an unlock request is sent and the list stays empty until
        // handleInput sees the data.
        if (ItemDatabase.isEmpty()) {
            ItemDatabase.sendUnlockPacket();
        } else {
            itemIdList = ItemDatabase.getGroupData(category);
        }
        layoutPanel();
    }

    /**
     * This uses a list passed in by the caller rather than a database group; flagQ records which
     * source is in use.
     */
    static void showItems(short[] items, int action) {
        flagQ = 1;
        colIndex = action;
        itemIdList = items;
        phase = 0;
        layoutPanel();
    }

    static int handleInput() {
        int result = -1;
        // If the item data was still loading when loadItems ran, the list is filled in on the
        // first frame that the data is available.
        if (itemIdList == null && !ItemDatabase.isEmpty()) {
            itemIdList = ItemDatabase.getGroupData(category);
            layoutPanel();
        }
        if (phase == 0) {
            int actionState = TipPanel.getActionState();
            boolean confirmed = false;
            if (actionState == 0) {
                // A touch on the bottom-right button area moves focus to the confirm button and
                // skips list handling for this frame.
                if (WindowRegistry.fillRect(1, TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight) - padY - TipPanel.getFrameHeight(8), buttonWidth, TipPanel.getFrameHeight(8))) {
                    confirmState2 = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else {
                    if (WindowRegistry.isKeyPressed(262144)) {
                        confirmState2 = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    }
                    if (confirmState2 == 1) {
                        if (WindowRegistry.isKeyPressed(65536)) {
                            confirmed = true;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(1)) {
                            confirmState2 = 0;
                        }
                        WindowRegistry.isKeyPressed(2);
                        WindowRegistry.presentFrame();
                    }
                    // When the first row is selected and key 1 is held, the list is not polled, so
                    // the key can move focus without the list also taking it.
                    if (cityIndex != 0 || (cityIndex == 0 && !WindowRegistry.isKeyPressed(1))) {
                        cityIndex = ListManager.handleInput("chooseprop", 3);
                    }
                    // The list encodes a confirmed row as +10000 and a deselected row as -(row + 100)
                    if (cityIndex == ListManager.getItemCount("chooseprop") && confirmState2 == 0) {
                        confirmState2 = 1;
                    } else if (cityIndex >= 10000) {
                        // A confirmed row arrives as row + 10000; for example 10003 becomes row 3
                        // and counts as a confirm.
                        cityIndex -= 10000;
                        confirmed = true;
                    } else if (cityIndex <= -100) {
                        // A deselected row arrives as -(row + 100); for example -102 becomes row 2
                        // and drops the confirm button focus.
                        cityIndex = -cityIndex - 100;
                        confirmState2 = 0;
                    } else if (cityIndex == -1) {
                        // -1 means nothing was picked this frame, so the selection falls back to
                        // the first row.
                        cityIndex = 0;
                    }
                }
            }
            if (actionState == 2 || confirmed) {
                // With focus on the list, confirming opens the item popup; with focus on the
                // confirm button, result 0 ends this screen.
                if (confirmState2 == 0) {
                    phase = phasePop;
                    // padX and padY are recomputed because layoutPanel derives padY from a 240
                    // divisor, while the popup and use panels use 320.
                    padX = (5 * screenWidth) / 240;
                    padY = (5 * screenHeight) / 320;
                    int menuWidth = buttonWidth2;
                    // Each popup row is a type-7 frame plus one vertical pad; for example, with a
                    // 20-pixel frame on a 320-pixel screen: 3 * (20 + 5) = 75.
                    int menuHeight = 3 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                    String string = "PropPop";
                    MenuManager.removeMenu(string, true);
                    // Category 4 items get a fourth entry (buttonNames[9]) for using a chosen
                    // quantity, so the popup is four rows tall and the commands are a third wider.
                    if (category == 4) {
                        int tallMenuHeight = 4 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                        CommandQueue.addPositionedCommand(buttonNames[0], 7, 2940, 2940, "", (4 * buttonWidth2) / 3);
                        CommandQueue.addPositionedCommand(buttonNames[1], 7, 2943, 2943, "", (4 * buttonWidth2) / 3);
                        CommandQueue.addPositionedCommand(buttonNames[2], 7, 2938, 2938, "", (4 * buttonWidth2) / 3);
                        CommandQueue.addPositionedCommand(buttonNames[9], 7, 3315, 3315, "", (4 * buttonWidth2) / 3);
                        // The use entries are offered only when the player holds at least one of
                        // the item; otherwise the popup has only buy and cancel.
                        if (counts[cityIndex] > 0) {
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - tallMenuHeight) / 2, menuWidth, tallMenuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[1]);
                                MenuManager.addItem(string, buttonNames[9]);
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        } else {
                            menuHeight = 3 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        }
                    } else {
                        CommandQueue.addPositionedCommand(buttonNames[0], 7, 2940, 2940, "", buttonWidth2);
                        CommandQueue.addPositionedCommand(buttonNames[1], 7, 2943, 2943, "", buttonWidth2);
                        CommandQueue.addPositionedCommand(buttonNames[2], 7, 2938, 2938, "", buttonWidth2);
                        if (counts[cityIndex] > 0) {
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[1]);
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        } else {
                            menuHeight = 3 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        }
                    }
                } else if (confirmState2 == 1) {
                    result = 0;
                }
            }
        } else if (phase == phaseUse) {
            String string = "propuse";
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(string, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(string, 1);
                WindowRegistry.clearInput();
            }
            int useResult;
            // The menu poll ends in "2" when a choice is committed; selection 0 is use and
            // selection 1 is back.
            if (MenuManager.pollSelection(string, 3).endsWith("2")) {
                byte selected = MenuManager.getSelected(string);
                if (selected == 0) {
                    // colIndex holds the action code passed to loadItems or showItems, and it
                    // picks which request the chosen item is sent with.
                    if (colIndex == 4616) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(878, "di_\u8054\u7f51\u4f7f\u7528\u4e2d", null));
                        sendItemUse(4616, playerId, itemIdList[cityIndex], GameStateLoader.getRowTime(cityId, selectedIndex2));
                        useResult = 0;
                    } else if (colIndex == 4621) {
                        setBuildSelection(playerId, GameStateLoader.getRowTime(cityId, selectedIndex2));
                        TipPanel.showInfoDialog(LocaleStrings.localize(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
                        useResult = 1;
                    } else if (colIndex == 4635) {
                        GeneralPanel.sendNotifyInfo(GeneralPanel.nextState);
                        TipPanel.showInfoDialog(LocaleStrings.localize(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                        useResult = -1;
                    } else if (colIndex == 4637) {
                        // These action codes look up the item id again from a fixed ItemDatabase
                        // group, not from itemIdList, so cityIndex must index that group.
                        GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(3)[cityIndex], 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(880, "di_\u8054\u7f51\u5c06\u9886\u6d17\u70b9", null));
                        useResult = -1;
                    } else if (colIndex == 4632) {
                        GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(5)[cityIndex], 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(881, "di_\u8054\u7f51\u5c06\u9886\u52a0\u4f53", null));
                        useResult = -1;
                    } else if (colIndex == 4630) {
                        if (frameCount == 1) {
                            GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(4)[cityIndex], quantity);
                        } else {
                            GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(4)[cityIndex], 1);
                        }
                        TipPanel.showInfoDialog(LocaleStrings.localize(882, "di_\u8054\u7f51\u589e\u52a0\u7ecf\u9a8c", null));
                        useResult = 0;
                    } else if (colIndex == 4672) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(883, "di_\u8054\u7f51\u52a0\u901f\u62db\u52df", null));
                        sendItemUse(colIndex, playerId, itemIdList[cityIndex], GameStateLoader.getRowTime(cityId, selectedIndex2));
                        useResult = 0;
                    } else if (colIndex == 4619) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(884, "di_\u8054\u7f51\u79d1\u6280\u52a0\u901f", null));
                        sendItemUse(colIndex, playerId, itemIdList[cityIndex], GameStateLoader.getRowTime(cityId, selectedIndex2));
                        useResult = 0;
                    } else if (colIndex == 4623) {
                        // These action codes send nothing here and only return 1.
                        useResult = 1;
                    } else if (colIndex == 4626) {
                        useResult = 1;
                    } else if (colIndex == 4612) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null));
                        sendFiefItemUse(colIndex, playerId, itemIdList[cityIndex]);
                        useResult = 1;
                    } else if (colIndex == 4610) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null));
                        sendFiefItemUse(colIndex, playerId, itemIdList[cityIndex]);
                        useResult = 1;
                    } else if (colIndex == 4614) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(736, "di_\u8054\u7f51\u589e\u52a0\u5efa\u7b51", null));
                        sendFiefItemUse(colIndex, playerId, itemIdList[cityIndex]);
                        useResult = 1;
                    } else if (colIndex == 5412) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(885, "di_\u8054\u7f51\u884c\u519b\u52a0\u901f", null));
                        ArmyPanel.requestExpeditionList(ArmyPanel.currentArmy, itemIdList[cityIndex]);
                        useResult = 0;
                    } else if (colIndex == 4418) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(886, "di_\u8054\u7f51\u5f00\u542f\u72b6\u6001", null));
                        CityInfoPanel.sendRoleStatusSet((int) CityInfoPanel.cachedTimes[ListManager.getSelected("roleStatusList")], itemIdList[cityIndex], CityInfoPanel.popupResult);
                        useResult = 0;
                    } else if (colIndex == 4650) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(887, "di_\u8054\u7f51\u589e\u52a0\u72b6\u6001", null));
                        GeneralPanel.sendGeneralUseItem(GeneralPanel.generalIds[GeneralPanel.selectedIndex], itemIdList[cityIndex]);
                        useResult = 0;
                    } else if (colIndex == 4420) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(888, "di_\u8054\u7f51\u6750\u6599\u5305", null));
                        CityInfoPanel.sendUseItem(itemIdList[cityIndex]);
                        CityInfoPanel.setEffectMode(1);
                        useResult = 0;
                    } else if (colIndex == 4896) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(889, "di_\u8054\u7f51\u9a71\u9010\u5c01\u5730", null));
                        BattleScreen.requestCityGarrisonList(CityInfoPanel.cityId, null, BattleScreen.fiefKeys[CityInfoPanel.activeTab2]);
                        useResult = 0;
                    } else {
                        useResult = 0;
                    }
                } else {
                    // Back returns to the list and rebuilds it, which also clears the confirm
                    // focus.
                    if (selected == 1) {
                        phase = 0;
                        layoutPanel();
                    }
                    useResult = -1;
                }
            } else {
                useResult = -1;
            }
            result = useResult;
        } else if (phase == defaultIndex) {
            int buyState;
            // Buy states 1 and 0 both return to the list; -1 keeps the buy screen open and reports
            // -1.
            if ((buyState = updateBuyState()) == 1) {
                phase = 0;
                layoutPanel();
            } else if (buyState == 0) {
                phase = 0;
                layoutPanel();
            } else if (buyState == -1) {
                result = -1;
            }
        } else if (phase == phasePop) {
            String string = "PropPop";
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelectedByName(string, buttonNames[2]);
                WindowRegistry.clearInput();
            }
            String selection;
            if ((selection = MenuManager.pollSelection(string, 3)).endsWith("2")) {
                String command = selection.substring(0, selection.length() - 1);
                MenuManager.removeMenu(string, true);
                if (command.equals(buttonNames[0])) {
                    flagX = (byte) 0;
                    showGoods(itemIdList[cityIndex]);
                    phase = 0;
                } else if (command.equals(buttonNames[1])) {
                    // Item 80 is refused when the current army has less than 1200000 remaining;
                    // the order is not sent and the list is shown again.
                    if (itemIdList[cityIndex] == 80 && GameData2.getRemaining(GameData2.indexOfId(ArmyPanel.currentArmy)) < 1200000L) {
                        TipPanel.showSureDialog(LocaleStrings.localize(16, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f1", null));
                        phase = 0;
                    } else {
                        // A plain use resets frameCount, so an earlier quantity entry is not
                        // reused.
                        frameCount = 0;
                        phase = phaseUse;
                        padX = (5 * screenWidth) / 240;
                        padY = (5 * screenHeight) / 320;
                        int buttonsHeight = 2 * (TipPanel.getFrameHeight(8) + padY);
                        String useMenu = "propuse";
                        MenuManager.removeMenu("propuse", true);
                        CommandQueue.addPositionedCommand(buttonNames[3], 8, 2570, 2570, "", buttonWidth);
                        CommandQueue.addPositionedCommand(buttonNames[8], 8, 2547, 2547, "", buttonWidth);
                        int buttonX = TipPanel.panelX + 5;
                        int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
                        if (MenuManager.addGroup(useMenu) == 0) {
                            MenuManager.addItemAt(useMenu, buttonNames[3], buttonX, buttonY);
                            MenuManager.addItemAt(useMenu, buttonNames[8], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
                        }
                        panelWidth = TipPanel.panelWidth - (2 * padX);
                        // The use panel fills the space under the content top, less three vertical
                        // pads and the two button rows.
                        panelHeight = (TipPanel.panelY + TipPanel.panelHeight - TipPanel.contentY) - 3 * padY - buttonsHeight;
                    }
                } else if (command.equals(buttonNames[2])) {
                    phase = 0;
                } else if (command.equals(buttonNames[9])) {
                    // frameCount 1 marks a quantity use, so the 4630 branch sends the entered
                    // quantity instead of 1.
                    frameCount = 1;
                    phase = phaseEffect;
                    // The adjustable amount is capped at 100 even when more are held; for example,
                    // with 250 held the upper bound is 100, and with 7 held it is 7.
                    CountryScreen.initAdjustPanel(0L, counts[cityIndex] >= 100 ? 100L : (long) counts[cityIndex], LocaleStrings.localize(859, "re_\u4f7f\u7528\u6548\u679c", (new String[][]{{"\u4f7f\u7528\u6548\u679c", new StringBuffer().append(ItemDatabase.buildItemText(itemIdList[cityIndex])).append("").toString()}})), LocaleStrings.localize(860, "di_\u8f93\u5165\u9053\u5177", null));
                    CountryScreen.clampValue(1L);
                }
            }
        } else if (phase == phaseEffect) {
            long amount;
            // -100 from the adjuster means cancelled; any value of 0 or more is a submitted
            // amount.
            if ((amount = CountryScreen.updateAdjust()) == -100L) {
                phase = 0;
            } else if (amount >= 0L) {
                quantity = (int) amount;
                // The entered amount is checked against the count held before sending; if it is
                // larger, a notice is shown and nothing is sent.
                if (counts[cityIndex] >= quantity) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(4)[cityIndex], quantity);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(857, "di_\u63d0\u793a\u5175\u4e66\u6570\u91cf", null));
                }
            }
        }
        return result;
    }

    static void draw3() {
        if (phase == 0) {
            drawItemList();
        } else if (phase == phaseUse) {
            GameScreen.showMessageId((short) 2740);
            int frameX = TipPanel.panelX + padX;
            int frameY = TipPanel.contentY + padY;
            TipPanel.drawWindow(5, frameX, frameY, panelWidth, panelHeight);
            int iconY = frameY + (padY + 5);
            int textX = frameX + padX;
            GameScreen2.drawImage(2488, textX, iconY, 0);
            int dividerY = iconY + (padY + 5 + GameScreen2.getTileY(2488, 0));
            TipPanel.drawTextPanel(textX - (padY + 5) - 4, dividerY, 10, panelWidth - 4, "", false);
            int descY = dividerY + (padY + TipPanel.getFrameHeight(10));
            UiDraw.setColor(5242587);
            UiDraw.getWrappedTextBottom(ItemDatabase.buildItemText(itemIdList[cityIndex]), textX, descY, textX, descY, panelWidth - 2 * padX, panelHeight);
            String confirmText = LocaleStrings.localize(890, "re_\u786e\u5b9a\u4f7f\u7528", (new String[][]{{"\u9053\u5177\u540d\u79f0", new StringBuffer().append(itemNames[cityIndex]).append("").toString()}}));
            // The confirm prompt is placed two font heights plus one vertical pad above the bottom
            // of the panel.
            UiDraw.drawText(confirmText, textX, TipPanel.contentY + panelHeight - padY - 2 * UiDraw.getFontHeight(), 0);
            MenuManager.renderMenu("propuse", true, true);
        } else if (phase == defaultIndex) {
            drawBuyPanel();
        } else if (phase == phasePop) {
            drawItemList();
            String string = "PropPop";
            // The popup frame is drawn larger than the menu bounds by four horizontal pads and two
            // vertical pads on each side.
            TipPanel.drawWindow(4, MenuManager.getBounds(string)[0] - 4 * padX, MenuManager.getBounds(string)[1] - 2 * padY, MenuManager.getBounds(string)[2] + 8 * padX, MenuManager.getBounds(string)[3] + 4 * padY);
            MenuManager.renderMenu(string, true, true);
        } else if (phase == phaseEffect) {
            CountryScreen.drawAdjust();
        }
    }

    /**
     * Rebuilds the per-item counts, names, icons and descriptions, then recreates the "chooseprop"
     * list; this also resets the confirm button focus.
     */
    static void layoutPanel() {
        if (itemIdList != null) {
            counts = new int[itemIdList.length];
            iconIds2 = new short[itemIdList.length];
            itemNames = new String[itemIdList.length];
            stringsA = new String[itemIdList.length];
            for (int index = 0; index < itemIdList.length; index++) {
                counts[index] = RecordDatabase.sumCountsForId(itemIdList[index]);
                itemNames[index] = ItemDatabase.getItemName(itemIdList[index]);
                iconIds2[index] = ItemDatabase.getItemValue(itemIdList[index]);
                stringsA[index] = new StringBuffer().append(ItemDatabase.getItemDesc(itemIdList[index])).append(ItemDatabase.buildItemText(itemIdList[index])).toString();
            }
        }
        confirmState2 = 0;
        padX = (5 * screenWidth) / 240;
        panelWidth = (TipPanel.panelWidth - (2 * padX)) - 15;
        int availableHeight = TipPanel.panelY + TipPanel.panelHeight - TipPanel.contentY;
        // padY here uses a 240 divisor, not the 320 used elsewhere, so the list is laid out with
        // larger vertical pads.
        padY = (5 * screenHeight) / 240;
        // The list height leaves room for one type-8 button row and four vertical pads.
        panelHeight = (availableHeight - TipPanel.getFrameHeight(8)) - (4 * padY);
        // Two text lines per row, never less than 55 pixels
        int rowHeight = (UiDraw.getFontHeight() << 1) + 4;
        if (rowHeight < 55) {
            rowHeight = 55;
        }
        short[] listRect = {(short) (TipPanel.panelX + padX), (short) (TipPanel.contentY + padY), (short) panelWidth, (short) panelHeight};
        ListManager.removeList("chooseprop");
        // Row sizes are set only when the list was newly added and items exist; an empty list
        // keeps no rows.
        if (ListManager.addList("chooseprop", listRect) == 0 && itemIdList != null) {
            for (int index = 0; index < itemIdList.length; index++) {
                ListManager.setItemSize("chooseprop", rowHeight);
            }
        }
    }

    private static void drawItemList() {
        final String string = "";
        GameScreen.showMessageId((short) 2745);
        // With no rows, a placeholder frame and message are drawn instead of the list.
        if (ListManager.getItemCount("chooseprop") <= 0) {
            TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + padY, TipPanel.panelWidth - 10, panelHeight + 6);
            TipPanel.drawOutlinedText(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", (new String[][]{{string, string}})), TipPanel.panelX + 10, TipPanel.contentY + padY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("chooseprop", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, panelHeight + 6);
            int[] clip = UiDraw.getClip();
            short scrollY = ListManager.getList("chooseprop")[4];
            // The row height is the list's total height divided by the row count, less 3 pixels as
            // a gap; for example, 550 / 10 - 3 = 52.
            int rowHeight = ListManager.getList("chooseprop")[5] / ListManager.getItemCount("chooseprop") - 3;
            UiDraw.setClip(TipPanel.panelX, TipPanel.contentY + padY, TipPanel.panelWidth, panelHeight + 6);
            for (int index = 0; index < itemIdList.length; index++) {
                int offset = ListManager.getItemOffset("chooseprop", index);
                // Only rows that are at least partly visible are drawn
                if (offset - scrollY < panelHeight + 6 && offset - scrollY + rowHeight > 0) {
                    int rowX = TipPanel.panelX + padX;
                    int rowY = TipPanel.contentY + padY + 4 + offset - scrollY;
                    short rowWidth = ListManager.getList("chooseprop")[2];
                    boolean selected = cityIndex == index;
                    TipPanel.drawWindow(5, rowX, rowY, rowWidth, rowHeight);
                    if (selected && confirmState2 == 0) {
                        TipPanel.drawWindow(3, rowX - 4, rowY - 4, rowWidth + 8, rowHeight + 8);
                    }
                    short frame = TipPanel.pickFrame(iconIds2[index], 0);
                    int iconHeight = GameScreen2.getTileY(frame, 0);
                    int iconWidth = GameScreen2.getTileX(frame, 0);
                    GameScreen2.drawImage(frame, rowX + padX, rowY + (rowHeight - iconHeight) / 2, 0);
                    UiDraw.setColor(selected ? 14211978 : GameScreen.palette[2]);
                    UiDraw.drawText(itemNames[index], rowX + 2 * padX + iconWidth, rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2, 0);
                    // The unit label is placed after the name and the bracketed count, with two
                    // horizontal pads between them.
                    UiDraw.drawText(LocaleStrings.localize(858, "di_\u4e2a", null), rowX + 4 * padX + iconWidth + UiDraw.stringWidth(new StringBuffer().append(itemNames[index]).append("(").append(counts[index]).append(")").toString()), rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2, 0);
                    UiDraw.setColor(selected ? 16749879 : GameScreen.palette[2]);
                    UiDraw.drawText(new StringBuffer().append("(").append(counts[index]).append(")").toString(), rowX + 4 * padX + iconWidth + UiDraw.stringWidth(itemNames[index]), rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2, 0);
                    TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1901, "di_\u6807\u9898\u8bf4\u660e", null)).append(":").append(stringsA[index]).toString(), rowX + 2 * padX + iconWidth, rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2 + UiDraw.getFontHeight(), rowWidth - 15 - iconWidth - 20, selected ? 3381657 : GameScreen.palette[2]);
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipPanel.drawTextPanel(TipPanel.panelX + padX, TipPanel.contentY + padY + panelHeight + 6, 10, ListManager.getList("chooseprop")[2], "", false);
        }
        TipPanel.drawIconPanel(TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - padY - TipPanel.getFrameHeight(8), 8, buttonWidth, 2547, confirmState2 == 1);
    }

    /**
     * Stores the item, asks the server for its shop goods and shows a waiting dialog while the buy
     * layout is prepared.
     */
    public static void showGoods(int itemId) {
        FiefScreen.itemId = itemId;
        requestItemMallGoods(itemId);
        TipPanel.showInfoDialog(LocaleStrings.localize(861, "di_\u8054\u7f51\u5546\u54c1\u5217\u8868", null));
        setupBuyLayout();
    }

    /**
     * Loads a single goods entry directly and jumps to stage 2 of the buy flow, skipping the goods
     * list request.
     */
    public static void queueUse(int itemId, long goodsId, int count, short price, short limit) {
        FiefScreen.itemId = itemId;
        goodsIds = new long[]{
            goodsId
        };
        goodsCounts = new int[]{
            count
        };
        goldPrice = new short[]{
            price
        };
        goodsLimits = new short[]{
            limit
        };
        stage = 2;
        setupBuyLayout();
        computeMaxBuy();
    }
}
