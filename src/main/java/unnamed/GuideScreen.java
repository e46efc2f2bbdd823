/*
 * Runs a three-tab guide screen as a small state machine keyed on the static byte state: 1 shows
 * the tabbed list, 2 shows a detail page for a tab-0 item with a don't-show-again checkbox and an
 * optional scripted scene, 3 hands over to AchieveTaskScreen's detail view, 4 shows a text page
 * for a tab-2 entry, and 5 waits on a tip before moving to the city map. loadResources must run
 * first: it reads the item data from a DataReader path, works out panel and tab geometry, builds
 * the tab-0 list and enters state 1. After that, update is called each frame to handle input and
 * switch states, and render draws whatever those shared static fields describe. update returns 0
 * only from state 1, when the return command is committed. selectedItem indexes itemIds, itemKeys
 * or itemNames depending on which tab built the list.
 */
package unnamed;

public final class GuideScreen {
    /**
     * Forces one full-screen clear in render; set by loadResources and whenever update dismisses a
     * finished tip.
     */
    private static boolean redraw;
    /**
     * Current sub-state, 1 to 5, read by both update and render; setState lets other code jump
     * straight into one.
     */
    static byte state;
    /**
     * Base height picked in loadResources (240 or 320) and used only by the small-screen panel
     * layout.
     */
    private static int layoutHeight;
    private static int panelWidth;
    private static int panelHeight;
    private static int panelX;
    private static int panelY;
    /**
     * Width given to the narrower return buttons (50).
     */
    private static int buttonWidth;
    /**
     * Width given to the wider buttons, such as help and the detail-page actions (70), even though
     * the field's name says height.
     */
    private static int buttonHeight;
    private static int titleHeight;
    private static int footerHeight;
    private static int listHeight;
    /**
     * Tab rectangles as {x, y, w, h}, filled by loadResources; update hit-tests them and render
     * draws the tab images at their corners.
     */
    private static short[] firstTabRect;
    private static short[] secondTabRect;
    private static short[] thirdTabRect;
    /**
     * Bounds {x, y, w, h} of the scrolling list, rebuilt each time a tab's list is laid out and
     * unpacked by render before it draws rows.
     */
    private static short[] listRect;
    private static String comListKey = "comlistbanyou";
    private static String listKey = "listbanyou";
    /**
     * Input focus on the list screen: 1 means the list takes input and shows a selection, 2 means
     * the button menu takes it, as shown by the modes passed to ListManager and MenuManager.
     */
    private static int listMode;
    /**
     * Active tab, 0 to 2; the key and tab handlers in update keep it inside that range.
     */
    private static int currentTab;
    /**
     * Set when the tab changes; the next commit rebuilds the list for currentTab instead of
     * opening an item, then clears it.
     */
    private static boolean needsReload;
    /**
     * True while tab 1 waits for AchieveTaskScreen.taskIds; it makes update build the list once
     * the ids arrive and makes render show the request message instead of the empty-list text.
     */
    private static boolean awaitingNetData;
    private static int selectedItem;
    /**
     * Per-row group index for tab 1 (0 or 1), naming which AchieveTaskScreen.taskIds array holds
     * each row's key; zeroed by layoutItemList and filled in by render as it draws each row.
     */
    private static byte[] itemFlags;
    /**
     * Vertical correction applied throughout the layout maths; loadResources sets it to -3.
     */
    private static int offsetAdjust;
    /**
     * Sub-state of state 2: 1 shows the detail page and 2 plays the item's scene.
     */
    private static byte detailState;
    /**
     * Height of the detail text region for states 2 and 4, worked out when that page opens.
     */
    private static int detailBottom;
    private static String comCandoDetailKey = "comcandodetail";
    private static String infoCandoDetailKey = "infocandodetail";
    /**
     * Focus on the state-2 page: 1 means the button menu takes input, 0 means the description text
     * takes drag input for scrolling.
     */
    private static int candoChecked;
    private static int textHeight;
    /**
     * Menu index selected on the state-2 page: 0 is the checkbox, 1 runs the action now, 2 plays
     * the scene and 3 returns.
     */
    private static int candoAction;
    /**
     * Checkbox value shown on the state-2 page and written into CopyerList's per-item flags when
     * toggled.
     */
    private static boolean candoFlag;
    private static String comGrowupKey = "comgrowup";
    /**
     * Same focus rule as candoChecked, applied to the state-4 page.
     */
    private static int growupChecked;
    /**
     * Menu index selected on the state-4 page: 0 is help, 1 returns.
     */
    private static int growupAction;
    private static String infoGrowupKey = "infogrowup";
    /**
     * Heading text and the three item tables below are read by loadResources in this order and are
     * never resized afterwards.
     */
    private static String titleText;
    private static short[] itemIds;
    private static long[] itemKeys;
    private static String[] itemNames;
    private static String[] itemDescriptions;

    /**
     * Runs the jump tied to a guide item, picked by ItemTable.getType. Each branch switches to
     * another screen and returns. An unknown type does nothing.
     */
    private static void handleAction(short offset) {
        // Every branch calls ItemTable.getType again with the same offset; only the first matching
        // type runs, and then the method returns.
        if (ItemTable.getType(offset) == 1) {
            // Types 2 and 13 both enter state 15 aimed at the level and size of the first time id;
            // they differ in the first setTarget argument and in the phase2 value, which type 2
            // sets after reset and type 13 before it.
            BattleResultPanel.startSession(2);
            return;
        }
        if (ItemTable.getType(offset) == 2) {
            GameStateMachine.setState(15);
            ArmyPanel.reset();
            ArmyPanel.phase2 = 0;
            ArmyPanel.setTarget(1, ItemStore.getLevel(GameStateLoader.getTimeAt(0)), ItemStore.getSize(GameStateLoader.getTimeAt(0)));
            return;
        }
        if (ItemTable.getType(offset) == 3) {
            ResourceLoader.setPendingId(GameStateLoader.getIdAt(0));
            ResourceLoader.start(0);
            return;
        }
        if (ItemTable.getType(offset) == 4) {
            GameStateMachine.setState(15);
            ArmyPanel.start(GameStateLoader.getIdAt(0));
            return;
        }
        if (ItemTable.getType(offset) == 5) {
            GameStateMachine.setState(8);
            CountryScreen.reset();
            return;
        }
        if (ItemTable.getType(offset) == 6) {
            FiefScreen.setSessionTime(GameStateLoader.getIdAt(0));
            GameStateMachine.setState(12);
            FiefScreen.resetSession();
            TabStrip.setSelectedIndex("fTab", 2);
            GeneralPanel.sendNotifyInfo(0);
            TipPanel.showInfoDialog(LocaleStrings.localize(51, "di_提示招募将领", null));
            return;
        }
        if (ItemTable.getType(offset) == 7) {
            GameStateMachine.setState(42);
            CityInfoPanel.initLayout();
            TabStrip.setSelectedIndex("role", 3);
            CityInfoPanel.selectedIndex = 8;
            CityInfoPanel.expandStep = 0;
            CityInfoPanel.open();
            return;
        }
        if (ItemTable.getType(offset) == 8) {
            // Level and size are shifted left by 6, which multiplies them by 64 before they are
            // sent, for example level 3 becomes 192.
            CityMap.sendCityCache(ItemStore.getLevel(ItemStore.allIds()[0]) << 6, ItemStore.getSize(ItemStore.allIds()[0]) << 6);
            showMessage((byte)1, LocaleStrings.localize(1463, "di_联网地图加载", null));
            return;
        }
        if (ItemTable.getType(offset) == 9) {
            GameStateMachine.setState(12);
            FiefScreen.setSessionTime(GameStateLoader.getIdAt(0));
            FiefScreen.resetSession();
            TabStrip.setSelectedIndex("fTab", 4);
            return;
        }
        if (ItemTable.getType(offset) == 10) {
            GameStateMachine.setState(22);
            AchieveTaskScreen.openPanel();
            return;
        }
        if (ItemTable.getType(offset) == 11) {
            // Picks the first id whose stage-three id exists and whose row stage for that group is
            // neither 2 nor 3. The build panel is then opened on that entry; if no id qualifies, a
            // sure dialog is shown instead.
            long[] ids = GameStateLoader.getIds();
            boolean found = false;
            int firstIdx = 0;
            for (int k = 0; k < ids.length; k++) {
                if (GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(ids[k])) != -1L
                    && GameStateLoader.getRowStage(GameStateLoader.indexOfId(ids[k]), GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(ids[k])))) != 2
                    && GameStateLoader.getRowStage(GameStateLoader.indexOfId(ids[k]), GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(ids[k])))) != 3) {
                    found = true;
                    firstIdx = k;
                    break;
                }
            }
            if (found) {
                GameStateMachine.setState(42);
                CityInfoPanel.initLayout();
                TabStrip.setSelectedIndex("role", 1);
                CityInfoPanel.selectedIndex = 4;
                CityInfoPanel.dragType = 28;
                FiefScreen.setSessionTime(GameStateLoader.getIdAt(firstIdx));
                // Cursor, tab and group selection are set on FiefScreen before its reset call, and
                // the group comes from the index found by the scan.
                FiefScreen.selectedIndex2 = GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(firstIdx));
                FiefScreen.cursor = 3;
                FiefScreen.buildTab = 3;
                FiefScreen.reset();
                return;
            }
            showMessage((byte)0, LocaleStrings.localize(52, "di_提示书院升级", null));
            return;
        }
        if (ItemTable.getType(offset) == 12) {
            GameStateMachine.setState(60);
            CityBattlePanel.open(0, 0);
            return;
        }
        if (ItemTable.getType(offset) == 13) {
            GameStateMachine.setState(15);
            ArmyPanel.phase2 = 1;
            ArmyPanel.reset();
            ArmyPanel.setTarget(0, ItemStore.getLevel(GameStateLoader.getTimeAt(0)), ItemStore.getSize(GameStateLoader.getTimeAt(0)));
            return;
        }
        if (ItemTable.getType(offset) == 14) {
            GameStateMachine.setState(8);
            CountryScreen.reset();
            TabStrip.setSelectedIndex("country", 3);
            return;
        }
        if (ItemTable.getType(offset) == 15) {
            GameStateMachine.setState(22);
            AchieveTaskScreen.openPanel();
            TabStrip.setSelectedIndex("menu", 1);
            return;
        }
        if (ItemTable.getType(offset) == 16) {
            // Enters the achievement panel on its first section and then picks tab type 3.
            GameStateMachine.setState(66);
            AchievementPanel.enterPanel(1);
            AchievementPanel.setTabType(3);
        }
    }

    /**
     * Lets other screens place this one directly into any of the states that update and render
     * branch on.
     */
    public static void setState(byte val) {
        state = val;
    }

    /**
     * Clearing taskIds makes tab 1 fetch its list again on its next reload. It then shows the
     * waiting dialog and queues packet 4130 with an empty body.
     */
    public static void requestNetData() {
        AchieveTaskScreen.taskIds = null;
        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_联网数据请求", null));
        PacketBatch.addPayload((short)4130, new byte[0]);
    }

    /**
     * Runs one frame of input for the current state. It returns 0 when the user leaves from the
     * state-1 list and -1 otherwise; a return from states 2 or 4 only moves back to state 1.
     */
    public static int update() {
        int retVal = -1;
        boolean dirty = false;
        // A tip that reports result 0 is hidden, and the screen is cleared on the next render.
        if (TipPanel.isTipShowing() && TipPanel.checkTipResult() == 0) {
            TipPanel.setTipVisible(false);
            redraw = true;
        }
        if (state == 1) {
            // Tab 1 waits for AchieveTaskScreen.taskIds to arrive, then builds its list once.
            // awaitingNetData stops it from rebuilding on every frame.
            if (currentTab == 1 && AchieveTaskScreen.taskIds != null && awaitingNetData) {
                awaitingNetData = false;
                layoutItemList();
            }
            // Action state 0 lets this frame read input; state 2, or a dirty flag set by input
            // below, runs the commit step further down.
            int action = TipPanel.getActionState();
            if (action == 0) {
                // WindowRegistry.fillRect is used here as a hit test on a tab rectangle. Clicking
                // a tab only marks needsReload, so the list is rebuilt at the commit that follows
                // TipPanel.markActionTime.
                if (currentTab != 0 && WindowRegistry.fillRect(1, firstTabRect[0], firstTabRect[1], firstTabRect[2], firstTabRect[3])) {
                    ListManager.removeList(listKey);
                    TipPanel.markActionTime();
                    currentTab = 0;
                    needsReload = true;
                    WindowRegistry.clearInput();
                    retVal = -1;
                } else if (currentTab != 1 && WindowRegistry.fillRect(1, secondTabRect[0], secondTabRect[1], secondTabRect[2], secondTabRect[3])) {
                    ListManager.removeList(listKey);
                    TipPanel.markActionTime();
                    currentTab = 1;
                    needsReload = true;
                    WindowRegistry.clearInput();
                    retVal = -1;
                } else if (currentTab != 2 && WindowRegistry.fillRect(1, thirdTabRect[0], thirdTabRect[1], thirdTabRect[2], thirdTabRect[3])) {
                    ListManager.removeList(listKey);
                    TipPanel.markActionTime();
                    currentTab = 2;
                    needsReload = true;
                    WindowRegistry.clearInput();
                    retVal = -1;
                } else {
                    // Key code 4 steps one tab to the left, and tab 0 stays put. dirty forces the
                    // rebuild in this same frame, and the list is removed and rebuilt even when
                    // the tab does not change.
                    if (WindowRegistry.isKeyPressed(4)) {
                        ListManager.removeList(listKey);
                        if (currentTab > 0 && currentTab < 3) {
                            currentTab--;
                        }
                        dirty = true;
                        needsReload = true;
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(8)) {
                        ListManager.removeList(listKey);
                        if (currentTab >= 0 && currentTab < 2) {
                            currentTab++;
                        }
                        dirty = true;
                        needsReload = true;
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(262144)) {
                        TipPanel.markActionTime();
                        listMode = 2;
                        if (currentTab == 2) {
                            MenuManager.setSelected(comListKey, 1);
                        }
                        WindowRegistry.clearInput();
                    } else if (currentTab == 2 && WindowRegistry.isKeyPressed(131072)) {
                        TipPanel.markActionTime();
                        listMode = 2;
                        MenuManager.setSelected(comListKey, 0);
                        WindowRegistry.clearInput();
                    } else if (listMode == 2 && MenuManager.getSelected(comListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                        listMode = 1;
                        WindowRegistry.clearInput();
                    }
                    // The menu is polled in mode 3 while it has focus and mode 2 otherwise. A
                    // result ending in "1" keeps focus on the menu, and one ending in "2" commits
                    // through dirty.
                    String cmd = MenuManager.pollSelection(comListKey, listMode == 2 ? 3 : 2);
                    if (cmd.endsWith("1")) {
                        WindowRegistry.clearInput();
                        listMode = 2;
                    } else if (cmd.endsWith("2")) {
                        dirty = true;
                        listMode = 2;
                    }
                    // An empty list cannot hold focus, so focus is pushed to the menu.
                    if (ListManager.getItemCount(listKey) <= 0 && listMode == 1) {
                        listMode = 2;
                    } else {
                        // How ListManager reports list input: a result equal to the row count, for
                        // example 3 with three rows, means the cursor moved past the last row and
                        // focus goes to the menu. Results of -100 or lower take focus back to the
                        // list, 10000 or higher commit the selected row, and -1 just clears input.
                        int sel = ListManager.handleInput(listKey, listMode == 1 ? 3 : 2);
                        selectedItem = ListManager.getSelected(listKey);
                        if (sel == ListManager.getItemCount(listKey) && listMode == 1) {
                            listMode = 2;
                            WindowRegistry.clearInput();
                        } else if (sel <= -100) {
                            listMode = 1;
                        } else if (sel >= 10000) {
                            listMode = 1;
                            dirty = true;
                            WindowRegistry.clearInput();
                        } else if (sel == -1) {
                            WindowRegistry.clearInput();
                        }
                    }
                }
            }
            if (action == 2 || dirty) {
                // A pending reload rebuilds the current tab's list instead of opening an item.
                if (needsReload) {
                    if (currentTab == 0) {
                        layoutBanyouList();
                    } else if (currentTab == 1) {
                        // Tab 1 needs the task ids first. Without them it asks AchieveTaskScreen
                        // for them, sets the return state, and leaves the list to be built by the
                        // check at the top of state 1 once taskIds is filled.
                        if (AchieveTaskScreen.taskIds == null) {
                            awaitingNetData = true;
                            AchieveTaskScreen.setReturnTo((byte)3);
                            AchieveTaskScreen.requestTaskList();
                        } else {
                            layoutItemList();
                        }
                    } else if (currentTab == 2) {
                        // Tab 2 gets a help button and a return button, with one 30-unit row per
                        // itemNames entry, laid out in the same rectangle the other tabs use.
                        MenuManager.removeMenu(comListKey, true);
                        String[] menuKeys = {"mainMMhelp", "banyouReturn"};
                        short[] menuIds = {3795, 2547};
                        CommandQueue.addPositionedCommand(menuKeys[0], 8, menuIds[0], menuIds[0], "", buttonHeight);
                        CommandQueue.addPositionedCommand(menuKeys[1], 8, menuIds[1], menuIds[1], "", buttonWidth);
                        // Menu items are placed only when addGroup returns 0, and the list rows
                        // only when addList returns 0.
                        if (MenuManager.addGroup(comListKey) == 0) {
                            MenuManager.addItemAt(comListKey, menuKeys[0], panelX + 5, panelY + panelHeight - GameScreen.margin - 3);
                            MenuManager.addItemAt(comListKey, menuKeys[1], panelX + panelWidth - buttonWidth - 5, panelY + panelHeight - GameScreen.margin - 3);
                        }
                        ListManager.removeList(listKey);
                        int cnt = itemNames.length;
                        listRect = new short[]{(short)(panelX + 5), (short)(panelY + titleHeight + footerHeight - offsetAdjust + 1), (short)(panelWidth - 13), (short)((listHeight + 2) - 5)};
                        if (ListManager.addList(listKey, listRect) == 0) {
                            // setItemSize is called once per entry, so the row count follows cnt.
                            for (int i = 0; i < cnt; i++) {
                                ListManager.setItemSize(listKey, 30);
                            }
                        }
                        // Focus starts in the list when it has entries and in the menu when it is
                        // empty.
                        if (cnt > 0) {
                            listMode = 1;
                        } else {
                            listMode = 2;
                        }
                    }
                    needsReload = false;
                    retVal = -1;
                } else if (listMode == 1) {
                    if (currentTab == 0) {
                        // Tab 0 reports the chosen id as packet 4131. The id is written as one
                        // short into a DataReader output buffer, which is converted to bytes and
                        // closed before sending.
                        short targetId = itemIds[selectedItem];
                        DataReader.createOutput("acitvitybanyou");
                        DataReader.writeShort("acitvitybanyou", targetId);
                        byte[] cookieData = DataReader.toByteArray("acitvitybanyou");
                        DataReader.closeOutput("acitvitybanyou");
                        PacketBatch.addPayload((short)4131, cookieData);
                        // CopyerList is reloaded so the search below sees the saved flags for
                        // every id.
                        CopyerList.loadItems();
                        boolean found = false;
                        int foundIdx = 0;
                        for (int k = 0; k < CopyerList.itemCount; k++) {
                            if (CopyerList.itemIds[k] == itemIds[selectedItem]) {
                                found = true;
                                foundIdx = k;
                                break;
                            }
                        }
                        // items marked "don't show again" run their action directly
                        if (found && CopyerList.itemFlags[foundIdx]) {
                            handleAction(itemIds[selectedItem]);
                        } else {
                            // Opens state 2. detailBottom leaves room for the title and two button
                            // rows; for example, with panelHeight 318, margin 20, titleHeight 30
                            // and offsetAdjust -3 it comes to 318 - 93 - 6 - 3 = 216.
                            state = 2;
                            detailBottom = panelHeight - (2 * GameScreen.margin + 20 + 3 + titleHeight) - 6 + offsetAdjust;
                            MenuManager.removeMenu(comCandoDetailKey, true);
                            GameScreen2.getTileX(1656, 0);
                            GameScreen2.getTileY(1656, 0);
                            // Index 0 is the checkbox, built with addSimpleCommand, and the other
                            // three are positioned buttons. The return button gets buttonWidth and
                            // the rest get buttonHeight.
                            String[] menuKeys = {"CHOOSEBOXCANDO", "goneNow", "guideCarton", "candoReturn"};
                            String[] menuTexts = {"CHOOSEBOXCANDO", "现在就取", "指引动画", "返回"};
                            short[] menuIds = {-1, 3797, 3787, 2547};
                            for (int i = 0; i < menuKeys.length; i++) {
                                int btnHeight = (i == 3) ? buttonWidth : buttonHeight;
                                if (i == 0) {
                                    CommandQueue.addSimpleCommand(menuKeys[i], btnHeight, GameScreen.margin);
                                } else {
                                    CommandQueue.addPositionedCommand(menuKeys[i], 8, menuIds[i], menuIds[i], menuTexts[i], btnHeight);
                                }
                            }
                            if (MenuManager.addGroup(comCandoDetailKey) == 0) {
                                // The checkbox sits one row above the bottom buttons. The middle
                                // button is centred in the gap left after the two outer buttons:
                                // with panelWidth 221 it starts at panelX + 5 + 70 + (221 - 140 -
                                // 50 - 10) / 2 = panelX + 85.
                                MenuManager.addItemAt(comCandoDetailKey, menuKeys[0], panelX + 10, panelY + panelHeight - 2 * GameScreen.margin - 5 - 3);
                                MenuManager.addItemAt(comCandoDetailKey, menuKeys[1], panelX + 5, panelY + panelHeight - GameScreen.margin - 3);
                                MenuManager.addItemAt(comCandoDetailKey, menuKeys[2], panelX + 5 + buttonHeight + (panelWidth - 2 * buttonHeight - buttonWidth - 10) / 2, panelY + panelHeight - GameScreen.margin - 3);
                                MenuManager.addItemAt(comCandoDetailKey, menuKeys[3], panelX + panelWidth - buttonWidth - 5, panelY + panelHeight - GameScreen.margin - 3);
                            }
                            // The description's cache entry is rebuilt to the text region.
                            // textHeight is measured at 25 units narrower than that region and
                            // then becomes the entry's content height.
                            ImageCache.removeEntry(infoCandoDetailKey);
                            short[] layout = {(short)(panelX + 5), (short)(panelY + 5 + titleHeight + 5), (short)(panelWidth - 10), (short)(detailBottom - 7)};
                            ImageCache.addEntry(infoCandoDetailKey, layout);
                            textHeight = TipPanel.measureText(ItemTable.getDescription(itemIds[selectedItem]), layout[2] - 25);
                            ImageCache.setSize(infoCandoDetailKey, layout[2], textHeight);
                            // The page opens with the menu focused on the run-now button.
                            // candoFlag starts false, which matches the stored state, because an
                            // item whose saved flag is set never reaches this branch.
                            candoChecked = 1;
                            MenuManager.setSelected(comCandoDetailKey, 1);
                            candoFlag = false;
                            detailState = 1;
                        }
                    } else if (currentTab == 1) {
                        // Tab 1 opens the task in the group recorded in itemFlags for that row. If
                        // the task's description is not loaded yet, it is requested and the screen
                        // stays in state 1 with an info dialog; otherwise state 3 takes over.
                        AchieveTaskScreen.setReturnTo((byte)3);
                        AchieveTaskScreen.openTaskDetail(itemFlags[selectedItem], itemKeys[selectedItem]);
                        if (AchieveTaskScreen.taskDescs[itemFlags[selectedItem]][AchieveTaskScreen.findTask(itemFlags[selectedItem], itemKeys[selectedItem])] == null) {
                            AchieveTaskScreen.requestTaskInfo(itemFlags[selectedItem], itemKeys[selectedItem]);
                            showMessage((byte)1, LocaleStrings.localize(55, "di_联网获取信息", null));
                        } else {
                            state = 3;
                        }
                    } else if (currentTab == 2) {
                        // Opens state 4 with help and return buttons. The description region keeps
                        // focus, through growupChecked 0, only when the measured text is at least
                        // as tall as detailBottom.
                        state = 4;
                        detailBottom = panelHeight - (GameScreen.margin + 10 + 3 + titleHeight) - 5;
                        MenuManager.removeMenu(comGrowupKey, true);
                        String[] btnKeys = {"MMhelp", "growupReturn"};
                        String[] btnTexts = {"MM帮助", "返回"};
                        short[] btnIds = {3795, 2547};
                        CommandQueue.addPositionedCommand(btnKeys[0], 8, btnIds[0], btnIds[0], btnTexts[0], buttonHeight);
                        CommandQueue.addPositionedCommand(btnKeys[1], 8, btnIds[1], btnIds[1], btnTexts[1], buttonWidth);
                        if (MenuManager.addGroup(comGrowupKey) == 0) {
                            MenuManager.addItemAt(comGrowupKey, btnKeys[0], panelX + 5, panelY + panelHeight - GameScreen.margin - 3);
                            MenuManager.addItemAt(comGrowupKey, btnKeys[1], panelX + panelWidth - buttonWidth - 5, panelY + panelHeight - GameScreen.margin - 3);
                        }
                        ImageCache.removeEntry(infoGrowupKey);
                        short[] layout = {(short)(panelX + 5), (short)(panelY + 5 + titleHeight + 5), (short)(panelWidth - 10), (short)(detailBottom - 7)};
                        ImageCache.addEntry(infoGrowupKey, layout);
                        textHeight = TipPanel.measureText(itemDescriptions[selectedItem], layout[2] - 20);
                        ImageCache.setSize(infoGrowupKey, layout[2], textHeight);
                        if (textHeight < detailBottom) {
                            growupChecked = 1;
                        } else {
                            growupChecked = 0;
                        }
                    }
                    retVal = -1;
                } else if (listMode == 2) {
                    // With the menu focused, tab 2 opens the help screen at menu index 0 or
                    // returns 0 at index 1. The other tabs only have the return button, so they
                    // always return 0.
                    if (currentTab == 2) {
                        if (MenuManager.getSelected(comListKey) == 0) {
                            GameStateMachine.setState(62);
                            MenuController.start();
                            retVal = -1;
                        } else if (MenuManager.getSelected(comListKey) == 1) {
                            retVal = 0;
                        } else {
                            retVal = -1;
                        }
                    } else {
                        retVal = 0;
                    }
                } else {
                    retVal = -1;
                }
            }
            if (retVal == 0) {
                return 0;
            }
        } else if (state == 2) {
            if (detailState == 1) {
                int action = TipPanel.getActionState();
                if (action == 0) {
                    // Key code 1 on the checkbox moves focus into the description, but only when
                    // the text is taller than its region.
                    if (candoChecked == 1 && candoAction == 0 && WindowRegistry.isKeyPressed(1) && textHeight > detailBottom - 4) {
                        candoChecked = 0;
                        WindowRegistry.clearInput();
                    }
                    // The description takes drag input in mode 3 while it has focus. Focus goes
                    // back to the menu when the drag reports 2 or when field 3 of the cache entry
                    // reaches field 7.
                    int scrollState = ImageCache.handleDrag(infoCandoDetailKey, candoChecked == 0 ? 3 : 2);
                    if (textHeight >= detailBottom - 4 && candoChecked == 0 && (scrollState == 2 || ImageCache.getEntry(infoCandoDetailKey)[3] >= ImageCache.getEntry(infoCandoDetailKey)[7])) {
                        candoChecked = 1;
                        if (scrollState == 2) {
                            WindowRegistry.clearInput();
                        }
                    }
                    // The menu is polled with focus when candoChecked is 1. A result ending in "2"
                    // commits right away in this frame by setting action to 2.
                    String cmd = MenuManager.pollSelection(comCandoDetailKey, candoChecked == 1 ? 3 : 2);
                    candoAction = MenuManager.getSelected(comCandoDetailKey);
                    if (cmd.endsWith("1")) {
                        candoChecked = 1;
                        retVal = -1;
                    } else if (cmd.endsWith("2")) {
                        action = 2;
                        WindowRegistry.clearInput();
                    }
                }
                if (action == 2) {
                    // The checkbox toggles candoFlag and saves it into CopyerList's per-item
                    // flags. If the item has no entry yet, the arrays are copied with one extra
                    // slot holding this item.
                    if (candoAction == 0) {
                        // The list is reloaded before the toggle so the save writes back every
                        // other item's flag unchanged.
                        CopyerList.loadItems();
                        candoFlag = !candoFlag;
                        boolean found = false;
                        int foundIdx = 0;
                        for (int k = 0; k < CopyerList.itemCount; k++) {
                            if (CopyerList.itemIds[k] == itemIds[selectedItem]) {
                                found = true;
                                foundIdx = k;
                                break;
                            }
                        }
                        if (found) {
                            CopyerList.itemFlags[foundIdx] = candoFlag;
                            CopyerList.saveItems(CopyerList.itemFlags, CopyerList.itemCount, CopyerList.itemIds);
                        } else {
                            // Appends the item, for example with itemCount 3 the new arrays have 4
                            // slots and slot 3 holds this id and flag; the copies are passed to
                            // saveItems without changing CopyerList's own arrays here.
                            short[] idArray = new short[CopyerList.itemCount + 1];
                            boolean[] flagArray = new boolean[CopyerList.itemCount + 1];
                            for (int k = 0; k < CopyerList.itemCount + 1; k++) {
                                if (k < CopyerList.itemCount) {
                                    idArray[k] = CopyerList.itemIds[k];
                                    flagArray[k] = CopyerList.itemFlags[k];
                                } else {
                                    idArray[k] = itemIds[selectedItem];
                                    flagArray[k] = candoFlag;
                                }
                            }
                            CopyerList.saveItems(flagArray, CopyerList.itemCount + 1, idArray);
                        }
                        retVal = -1;
                    } else if (candoAction == 1) {
                        handleAction(itemIds[selectedItem]);
                        retVal = -1;
                    } else if (candoAction == 2) {
                        if (ItemTable.getIconName(itemIds[selectedItem]).equals("")) {
                            showMessage((byte)0, LocaleStrings.localize(57, "di_提示动画数据", null));
                        } else {
                            detailState = 2;
                            GameScreen.setEnabled(true);
                            SceneController.loadScript(ItemTable.getIconName(itemIds[selectedItem]));
                            SceneController.setMenuChoice(-1);
                        }
                        retVal = -1;
                    } else if (candoAction == 3) {
                        retVal = 0;
                    } else {
                        retVal = -1;
                    }
                } else {
                    retVal = -1;
                }
            } else {
                // While the scene plays, update is advanced every frame. When it finishes, the
                // item's action runs; detailState is not reset here.
                if (detailState == 2) {
                    SceneController.update();
                    if (SceneController.consumeFinished()) {
                        handleAction(itemIds[selectedItem]);
                    }
                }
                retVal = -1;
            }
            // Leaving state 2 or state 4 goes back to the list without rebuilding it, so the tab
            // and selection are kept.
            if (retVal == 0) {
                state = 1;
            }
        } else if (state == 3) {
            AchieveTaskScreen.updateDetail();
        } else if (state == 4) {
            int action = TipPanel.getActionState();
            if (action == 0) {
                boolean keyHandled = false;
                // The first three checks are exclusive, so only one applies per frame. Key code
                // 131072 focuses help, key code 262144 focuses return, and either one skips the
                // drag and menu polling for that frame.
                if (growupChecked == 1 && growupAction == 0 && textHeight > detailBottom - 4 && WindowRegistry.isKeyPressed(1)) {
                    growupChecked = 0;
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(131072)) {
                    TipPanel.markActionTime();
                    growupChecked = 1;
                    MenuManager.setSelected(comGrowupKey, 0);
                    WindowRegistry.clearInput();
                    keyHandled = true;
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    growupChecked = 1;
                    MenuManager.setSelected(comGrowupKey, 1);
                    WindowRegistry.clearInput();
                    keyHandled = true;
                }
                if (!keyHandled) {
                    int scrollState = ImageCache.handleDrag(infoGrowupKey, growupChecked == 0 ? 3 : 2);
                    if (textHeight >= detailBottom - 4 && growupChecked == 0 && (scrollState == 2 || ImageCache.getEntry(infoGrowupKey)[3] >= ImageCache.getEntry(infoGrowupKey)[7])) {
                        growupChecked = 1;
                        if (scrollState == 2) {
                            WindowRegistry.clearInput();
                        }
                    }
                    String cmd = MenuManager.pollSelection(comGrowupKey, growupChecked == 1 ? 3 : 2);
                    growupAction = MenuManager.getSelected(comGrowupKey);
                    if (cmd.endsWith("1")) {
                        growupChecked = 1;
                    } else if (cmd.endsWith("2")) {
                        action = 2;
                    }
                }
            }
            // A state-4 commit acts only while the menu has focus. Help opens state 62 and return
            // leaves for the list.
            if (action == 2 && growupChecked == 1) {
                growupAction = MenuManager.getSelected(comGrowupKey);
                if (growupAction == 0) {
                    GameStateMachine.setState(62);
                    MenuController.start();
                    retVal = -1;
                } else if (growupAction == 1) {
                    retVal = 0;
                } else {
                    retVal = -1;
                }
            } else {
                retVal = -1;
            }
            if (retVal == 0) {
                state = 1;
            }
        } else if (state == 5 && TipPanel.checkTipResult() >= 0) {
            GameStateMachine.setState(6);
            CityMap.enterCityMap();
            requestNetData();
        }
        return -1;
    }

    /**
     * Draws the current state from the fields that update and loadResources keep. panelY is
     * shifted while the header is drawn and restored afterwards, so it must be set back before
     * this method ends.
     */
    public static void render() {
        GameScreen.releaseBackup();
        // Layout type 0 with CopyerList mode 1 first gets a full-screen box in palette group 2.
        if (GameScreen.getLayoutType() == 0 && CopyerList.getMode() == 1) {
            GameScreen.drawBox(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        // Clears the screen when redraw is set. State 1 clears the flag at once; other states keep
        // clearing every frame until CopyerList's mode is 0.
        if (redraw) {
            if (state == 1) {
                redraw = false;
            } else if (CopyerList.getMode() == 0) {
                redraw = false;
            }
            GameScreen.drawBox(0, 20, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (state == 1) {
            LocaleStrings.localize(54, "di_标题伴游", null);
            drawPanelBackground();
            MenuManager.renderMenu(comListKey, listMode == 2, false);
            short listX = listRect[0];
            short listY = listRect[1];
            int listW = listRect[2];
            short listH = listRect[3];
            int emblemW = GameScreen2.getTileX(3820, 0);
            int emblemH = GameScreen2.getTileY(3820, 0);
            int headerHeight = 2 * GameScreen.fontHeight + 5;
            // panelY moves down for the header window and title text and is restored to the
            // centred value before the emblem and list are drawn.
            panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2 + (emblemH - headerHeight + 2) - offsetAdjust;
            TipPanel.drawWindow(5, listX + emblemW, panelY + 2, listW - emblemW, headerHeight);
            int textWidth = listW - emblemW;
            // A title wider than the header space is wrapped; otherwise it is centred in the space
            // to the right of the emblem.
            if (textWidth < UiDraw.stringWidth(titleText)) {
                UiDraw.setColor(16295804);
                UiDraw.getWrappedTextBottom(titleText, listX + emblemW + 5, panelY + 2, listX + emblemW + 5, panelY + 3, listW - emblemW, headerHeight + 2);
            } else {
                UiDraw.drawText(titleText, listX + emblemW + 5 + (listW - emblemW - 10 - UiDraw.stringWidth(titleText)) / 2, panelY + 5 + (headerHeight - GameScreen.fontHeight) / 2, 0, 16295804);
            }
            panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
            int[] clip = UiDraw.getClip();
            // The emblem is clipped to the list's width and height from the panel top, and the
            // previous clip is restored right after.
            UiDraw.setClip(listX, panelY + 2, listW, listH);
            GameScreen2.drawImage(3820, listX + emblemW / 2, panelY + 1 + (titleHeight - emblemH) / 2 + emblemH / 2 - offsetAdjust, 0);
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            // An empty list shows a message. On tab 1 it is the waiting text while the request is
            // out, and the empty-list text otherwise.
            if (ListManager.getItemCount(listKey) <= 0) {
                TipPanel.drawWindow(5, listX, listY, listW, listH);
                String message = currentTab == 1
                        ? awaitingNetData ? LocaleStrings.localize(53, "di_联网数据请求", null)
                        : LocaleStrings.localize(5, "di_列表为空", null) : LocaleStrings.localize(5, "di_列表为空", null);
                TipPanel.drawOutlinedText(message, listX + 5, listY + 10, GameScreen.palette[0], 0, 0);
            } else {
                int panelWidthActual = ThreadUtil.getScreenWidth() - panelX - panelX - 15;
                if (currentTab == 0) {
                    TipPanel.drawTextPanel(listX - 3, panelY + panelHeight - 2 - GameScreen.margin - 6, 10, panelWidthActual + 8, "", false);
                    ListManager.drawList(listKey, listX + listW - 5, listY, listH);
                } else {
                    TipPanel.drawWindow(5, listX, listY, listW, listH);
                    ListManager.drawList(listKey, listX + listW - 5, listY, listH);
                }
                // Row height is field 5 of the list divided by the row count, minus 3; for
                // example, a field 5 of 162 over three rows gives 51.
                int entryHeight = ListManager.getList(listKey)[5] / ListManager.getItemCount(listKey) - 3;
                short yOffset = ListManager.getList(listKey)[4];
                clip = UiDraw.getClip();
                UiDraw.setClip(listX, listY - 3, listW, listH);
                // leave room for the scroll bar when the list overflows
                if (ListManager.getList(listKey)[5] > ListManager.getList(listKey)[3] + 3) {
                    listW -= 10;
                }
                for (int idx = 0; idx < ListManager.getItemCount(listKey); idx++) {
                    int entryOffset = ListManager.getItemOffset(listKey, idx);
                    // Draws only rows that overlap the visible window after scrolling by yOffset.
                    // For example, with listH 200, yOffset 60, offset 30 and height 51, 30 + 51 -
                    // 60 = 21 > 0, so the row is drawn.
                    if (entryOffset + entryHeight - yOffset > 0 && entryOffset - yOffset <= listH) {
                        boolean selected = ListManager.getSelected(listKey) == idx && listMode == 1;
                        int rowY = listY + entryOffset - yOffset;
                        if (currentTab == 0) {
                            TipPanel.drawWindow(5, listX, rowY, listW, entryHeight);
                        }
                        if (currentTab == 0) {
                            int iconSize = GameScreen2.getTileX(3788, 0);
                            int frameHeight = GameScreen2.getTileY(3788, 0);
                            // A level of -1 falls back to image 3814 for the row icon.
                            short iconId = ItemTable.getLevel(itemIds[idx]) != -1 ? ItemTable.getLevel(itemIds[idx]) : 3814;
                            int iconWidth = GameScreen2.getTileX(iconId, 0);
                            int iconHeight = GameScreen2.getTileY(iconId, 0);
                            GameScreen2.drawImage(3788, listX + 5, rowY + (entryHeight - frameHeight) / 2, 0);
                            GameScreen2.drawImage(iconId, listX + 5 + (iconSize - iconWidth) / 2, rowY + (entryHeight - iconHeight) / 2, 0);
                            // Names that fit go on one line. Longer names are wrapped, with the
                            // top and height clamped so the text stays inside listRect.
                            if (listW - iconSize - 5 > UiDraw.stringWidth(ItemTable.getName(itemIds[idx]))) {
                                UiDraw.drawText(ItemTable.getName(itemIds[idx]), listX + 5 + iconSize + 5, rowY + (entryHeight - GameScreen.fontHeight) / 2, 0, selected ? 2228199 : 701053);
                            } else {
                                UiDraw.setColor(selected ? 2228199 : 701053);
                                UiDraw.getWrappedTextBottom(ItemTable.getName(itemIds[idx]), listX + 5 + iconSize + 5, rowY + 5, listX + 5 + iconSize + 5, (rowY + 5) < listRect[1] ? listRect[1] : (rowY + 5), listW - iconSize - 10, (rowY + 5 + entryHeight) > listRect[1] + listRect[3] ? listRect[3] + listRect[1] - (rowY + 5) : entryHeight);
                            }
                        } else if (currentTab == 1) {
                            // Each key is looked up in taskIds[1] first and then in taskIds[0].
                            // The group that matches is written into itemFlags, which is what
                            // update later passes to openTaskDetail, and a key found in neither is
                            // drawn as an empty string.
                            if (AchieveTaskScreen.taskIds != null) {
                                String info = "";
                                boolean matched = false;
                                for (int k2 = 0; k2 < AchieveTaskScreen.taskIds[1].length; k2++) {
                                    if (itemKeys[idx] == AchieveTaskScreen.taskIds[1][k2]) {
                                        info = AchieveTaskScreen.taskNames[1][k2];
                                        matched = true;
                                        itemFlags[idx] = 1;
                                        break;
                                    }
                                }
                                if (!matched) {
                                    for (int k2 = 0; k2 < AchieveTaskScreen.taskIds[0].length; k2++) {
                                        if (itemKeys[idx] == AchieveTaskScreen.taskIds[0][k2]) {
                                            info = AchieveTaskScreen.taskNames[0][k2];
                                            itemFlags[idx] = 0;
                                            break;
                                        }
                                    }
                                }
                                UiDraw.drawText(info, listX + (listW - UiDraw.stringWidth(info)) / 2, rowY + (entryHeight - GameScreen.fontHeight) / 2, 0, selected ? 2228199 : 701053);
                                TipPanel.drawTextPanel(listX + 3, rowY + entryHeight, 10, listW - 8, "", false);
                            }
                        } else if (currentTab == 2) {
                            UiDraw.drawText(itemNames[idx], listX + (listW - UiDraw.stringWidth(itemNames[idx])) / 2, rowY + (entryHeight - GameScreen.fontHeight) / 2, 0, selected ? 2228199 : 701053);
                            TipPanel.drawTextPanel(listX + 3, rowY + entryHeight, 10, listW - 6, "", false);
                        }
                        // The focus frame is drawn only for the selected row while the list holds
                        // focus.
                        if (selected) {
                            TipPanel.drawWindow(3, listX - 2, listY + entryOffset - 3 - yOffset, listW + 4, entryHeight + 6);
                        }
                    }
                }
                UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            // Each tab draws one of two images depending on whether it is the active tab.
            GameScreen2.drawImage(currentTab == 0 ? 3792 : 3791, firstTabRect[0], firstTabRect[1], 0);
            GameScreen2.drawImage(currentTab == 1 ? 3794 : 3793, secondTabRect[0], secondTabRect[1], 0);
            GameScreen2.drawImage(currentTab == 2 ? 3790 : 3789, thirdTabRect[0], thirdTabRect[1], 0);
        } else if (state == 2) {
            if (detailState == 1) {
                LocaleStrings.localize(58, "di_标题三件事", null);
                drawPanelBackground();
                int emblemW = GameScreen2.getTileX(3820, 0);
                int emblemH = GameScreen2.getTileY(3820, 0);
                int headerHeight = 2 * GameScreen.fontHeight + 5;
                panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2 + (emblemH - headerHeight + 2) - offsetAdjust;
                TipPanel.drawWindow(5, panelX + emblemW + 5, panelY + 7, panelWidth - emblemW - 10, headerHeight);
                int w = panelWidth - emblemW - 5 - 10;
                if (UiDraw.stringWidth(ItemTable.getName(itemIds[selectedItem])) < w) {
                    UiDraw.drawText(ItemTable.getName(itemIds[selectedItem]), panelX + 5 + emblemW + 5, panelY + 5 + (headerHeight - GameScreen.fontHeight) / 2, 0, 16295804);
                } else {
                    UiDraw.setColor(16295804);
                    UiDraw.getWrappedTextBottom(ItemTable.getName(itemIds[selectedItem]), panelX + 5 + emblemW + 5, panelY + 7, panelX + 5 + emblemW + 5, panelY + 7, panelWidth - 15 - emblemW, headerHeight);
                }
                panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
                int[] clip = UiDraw.getClip();
                UiDraw.setClip(panelX, panelY - 3, panelWidth, panelHeight);
                GameScreen2.drawImage(3820, panelX + 5 + emblemW / 2, panelY + 5 + (titleHeight - emblemH) / 2 + 1 + emblemH / 2 - offsetAdjust, 0);
                UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
                int w2 = GameScreen2.getTileX(1656, 0);
                int h2 = GameScreen2.getTileY(1656, 0);
                // The description window is drawn from the same top as the cache entry that update
                // set up, and the checkbox image sits on the row above the buttons.
                TipPanel.drawWindow(5, panelX + 5, panelY + 5 + titleHeight + 5 - offsetAdjust, panelWidth - 10, detailBottom + offsetAdjust);
                GameScreen2.drawImage(1656, panelX + 10, panelY + panelHeight - 2 * GameScreen.margin - 5 - 3 + 2, 0);
                UiDraw.drawText(LocaleStrings.localize(59, "di_不再显示", null), panelX + 5 + w2 + 15, panelY + panelHeight - 2 * GameScreen.margin - 5 - 3, 0, 11789639);
                // The checked overlay is drawn only while candoFlag is true, and the focus frame
                // only while the checkbox is the selected menu item with the menu focused.
                if (candoFlag) {
                    GameScreen2.drawImage(1657, panelX + 10, panelY + panelHeight - 2 * GameScreen.margin - 5 - 3, 0);
                }
                if (candoChecked == 1 && candoAction == 0) {
                    TipPanel.drawWindow(3, panelX + 10 - 4, panelY + panelHeight - 2 * GameScreen.margin - 5 - 3 + 2 - 4, w2 + 8, h2 + 8 + 2);
                }
                MenuManager.drawMenu(comCandoDetailKey, candoChecked == 1);
                ImageCache.drawEntry(infoCandoDetailKey, panelX + panelWidth - 10, panelY + 5 + titleHeight + 5, detailBottom - 4);
                short scrollY = ImageCache.getEntry(infoCandoDetailKey)[5];
                UiDraw.setColor(1231778);
                // The description is laid out shifted up by the cache entry's field 5 so it
                // scrolls inside the clip region.
                UiDraw.layoutText(ItemTable.getDescription(itemIds[selectedItem]), panelX + 5 + 5, panelY + 5 + 5 + titleHeight - scrollY - offsetAdjust, panelX + 5 + 5, panelY + 5 + 5 + titleHeight + 2 - offsetAdjust, panelWidth - 20, detailBottom + offsetAdjust - 2, 0);
            } else if (detailState == 2) {
                SceneController.render();
            }
        } else if (state == 3) {
            AchieveTaskScreen.drawDetail();
        } else if (state == 4) {
            LocaleStrings.localize(60, "di_标题成长引导", null);
            drawPanelBackground();
            int emblemW = GameScreen2.getTileX(3820, 0);
            int emblemH = GameScreen2.getTileY(3820, 0);
            int headerHeight = 2 * GameScreen.fontHeight + 5;
            panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2 + (emblemH - headerHeight + 2) - offsetAdjust;
            TipPanel.drawWindow(5, panelX + 5 + emblemW, panelY + 7, panelWidth - emblemW - 10, headerHeight);
            int w = panelWidth - emblemW - 5 - 10;
            if (UiDraw.stringWidth(itemNames[selectedItem]) < w) {
                UiDraw.drawText(itemNames[selectedItem], panelX + 5 + emblemW + 5, panelY + 5 + (headerHeight - GameScreen.fontHeight) / 2, 0, 16295804);
            } else {
                UiDraw.setColor(16295804);
                UiDraw.getWrappedTextBottom(itemNames[selectedItem], panelX + 5 + emblemW + 5, panelY + 7, panelX + 5 + emblemW, panelY + 2, panelWidth - 15 - emblemW, headerHeight);
            }
            panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(panelX, panelY - 3, panelWidth, panelHeight);
            GameScreen2.drawImage(3820, panelX + 5 + emblemW / 2, panelY + 5 + (titleHeight - emblemH) / 2 + 1 + emblemH / 2 - offsetAdjust, 0);
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            // The same layout as state 2, without the checkbox. The text scrolls by field 5 of the
            // growup cache entry.
            TipPanel.drawWindow(5, panelX + 5, panelY + 5 + titleHeight + 5 - offsetAdjust, panelWidth - 10, detailBottom + offsetAdjust);
            MenuManager.drawMenu(comGrowupKey, growupChecked == 1);
            short scrollY = ImageCache.getEntry(infoGrowupKey)[5];
            ImageCache.drawEntry(infoGrowupKey, panelX + panelWidth - 10, panelY + 5 + titleHeight + 5, detailBottom - 4);
            UiDraw.setColor(1231778);
            UiDraw.layoutText(itemDescriptions[selectedItem], panelX + 10, panelY + 5 + titleHeight + 5 - scrollY - offsetAdjust, panelX + 10, panelY + 5 + titleHeight + 8 - offsetAdjust, panelWidth - 20, detailBottom - 4 + offsetAdjust, 0);
        } else if (state == 5) {
            TipPanel.drawTip();
        }
        // A visible tip is drawn last so it sits above every state.
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    /**
     * Builds tab 0: a single return button and one 54-unit row per itemIds entry. Focus starts in
     * the list unless it is empty.
     */
    private static void layoutBanyouList() {
        MenuManager.removeMenu(comListKey, true);
        String[] btnKeys = {"banyouReturn"};
        short[] btnIds = {2547};
        CommandQueue.addPositionedCommand(btnKeys[0], 8, btnIds[0], btnIds[0], "", buttonWidth);
        if (MenuManager.addGroup(comListKey) == 0) {
            MenuManager.addItemAt(comListKey, btnKeys[0], panelX + panelWidth - buttonWidth - 5, panelY + panelHeight - GameScreen.margin - 3);
        }
        ListManager.removeList(listKey);
        int cnt = itemIds.length;
        listRect = new short[]{(short)(panelX + 5), (short)(panelY + titleHeight + footerHeight - offsetAdjust + 1), (short)(panelWidth - 13), (short)((listHeight + 2) - 5)};
        if (ListManager.addList(listKey, listRect) == 0) {
            for (int i = 0; i < cnt; i++) {
                ListManager.setItemSize(listKey, 54);
            }
        }
        if (cnt > 0) {
            listMode = 1;
        } else {
            listMode = 2;
        }
    }

    /**
     * Builds tab 1 from itemKeys with 30-unit rows. itemFlags is replaced with zeros, so every row
     * starts in group 0 until render finds its key.
     */
    private static void layoutItemList() {
        MenuManager.removeMenu(comListKey, true);
        String[] btnKeys = {"banyouReturn"};
        short[] btnIds = {2547};
        CommandQueue.addPositionedCommand(btnKeys[0], 8, btnIds[0], btnIds[0], "", buttonWidth);
        if (MenuManager.addGroup(comListKey) == 0) {
            MenuManager.addItemAt(comListKey, btnKeys[0], panelX + panelWidth - buttonWidth - 5, panelY + panelHeight - GameScreen.margin - 3);
        }
        ListManager.removeList(listKey);
        int cnt = itemKeys.length;
        itemFlags = new byte[cnt];
        listRect = new short[]{(short)(panelX + 5), (short)(panelY + titleHeight + footerHeight - offsetAdjust + 1), (short)(panelWidth - 13), (short)((listHeight + 2) - 5)};
        if (ListManager.addList(listKey, listRect) == 0) {
            for (int i = 0; i < cnt; i++) {
                ListManager.setItemSize(listKey, 30);
            }
        }
        if (cnt > 0) {
            listMode = 1;
        } else {
            listMode = 2;
        }
    }

    /**
     * Mode 0 shows a sure dialog, 1 an info dialog and 2 a plain dialog; any other mode only sets
     * the panel width and relayouts. TipPanel's width is set to this panel's before the dialog is
     * built.
     */
    private static void showMessage(byte mode, String msg) {
        TipPanel.panelWidth = panelWidth;
        if (mode == 0) {
            TipPanel.showSureDialog(msg);
        } else if (mode == 1) {
            TipPanel.showInfoDialog(msg);
        } else if (mode == 2) {
            TipPanel.showDialog(msg, 0);
        }
        TipPanel.tipPending = false;
        TipPanel.updateLayout();
    }

    /**
     * Draws the panel frame used as the base of states 1, 2 and 4.
     */
    private static void drawPanelBackground() {
        TipPanel.drawWindow(4, panelX, panelY, panelWidth, panelHeight);
    }

    /**
     * The resource stream is read in this order: the title, then a byte count of short ids, a byte
     * count of long keys, and a byte count of name and description pairs. The layout is then set
     * up, tab 0 is built and the screen enters state 1.
     */
    public static void loadResources(String path) {
        TipPanel.tipVisible = false;
        titleText = DataReader.readUTF2(path);
        int cnt = DataReader.readByte2(path);
        itemIds = new short[cnt];
        for (int i = 0; i < cnt; i++) {
            itemIds[i] = DataReader.readShort2(path);
        }
        cnt = DataReader.readByte2(path);
        itemKeys = new long[cnt];
        for (int i = 0; i < cnt; i++) {
            itemKeys[i] = DataReader.readLong2(path);
        }
        cnt = DataReader.readByte2(path);
        itemNames = new String[cnt];
        itemDescriptions = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            itemNames[i] = DataReader.readUTF2(path);
            itemDescriptions[i] = DataReader.readUTF2(path);
        }
        // The base time is reset and the game state moves to 70 before this screen's own state is
        // set.
        GameStateMachine.setBaseTime(GameStateMachine.getElapsed());
        GameStateMachine.setState(70);
        if (BattleResultPanel.isSmallScreen()) {
            layoutHeight = 240;
        } else {
            layoutHeight = 320;
        }
        // This test reduces to a screen larger than 320 on both sides. For a 480 x 800 screen,
        // panelWidth = 100 * 656 / 320 = 205, and panelHeight = 185 * 1008 / 340 = 548, capped to
        // 350.
        if (GameScreen.screenWidth > 240 && GameScreen.screenHeight > 240 && GameScreen.screenWidth > 320 && GameScreen.screenHeight > 320) {
            panelWidth = 100 * (ThreadUtil.getScreenWidth() + 176) / 320;
            panelHeight = 185 * (ThreadUtil.getScreenHeight() + 208) / 340;
            // The panel is centred when (240 - panelWidth) / 2 plus the screen width exceeds 240,
            // and sits at x 0 otherwise; for width 480 and panelWidth 205 that gives panelX 137.
            panelX = ((240 - panelWidth) / 2 + ThreadUtil.getScreenWidth() > 240) ? (ThreadUtil.getScreenWidth() - panelWidth) / 2 : 0;
            if (panelHeight > 350) {
                panelHeight = 350;
            }
            panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
            TipPanel.getFrameHeight(9);
            buttonWidth = 50;
            buttonHeight = 70;
        } else {
            // Smaller screens use a fixed 221-wide panel, 2 units shorter than layoutHeight, and
            // centre it the same way; a 240-wide screen gives panelX 9.
            panelWidth = 221;
            panelHeight = layoutHeight - 2;
            panelX = ((240 - panelWidth) / 2 + ThreadUtil.getScreenWidth() > 240) ? (ThreadUtil.getScreenWidth() - panelWidth) / 2 : 0;
            panelY = (ThreadUtil.getScreenHeight() - panelHeight) / 2;
            TipPanel.getFrameHeight(9);
            buttonWidth = 50;
            buttonHeight = 70;
        }
        offsetAdjust = -3;
        titleHeight = 4 + GameScreen2.getTileY(3820, 0);
        int emblemW = GameScreen2.getTileX(3789, 0);
        int emblemH = GameScreen2.getTileY(3789, 0);
        // Three tab images share the panel width with four equal gaps; for example, panelWidth 221
        // and a tab width of 60 give a gap of 10, with tabs at panelX + 10, + 80 and + 150.
        int tabSpacing = (panelWidth - emblemW * 3) / 4;
        footerHeight = 2 + emblemH;
        // footerHeight is always emblemH + 2, so tabHeight is always 1.
        int tabHeight = (footerHeight - emblemH) / 2;
        // The list gets what is left of the panel after the title, the tab strip, one margin and 5
        // more units, adjusted by offsetAdjust.
        listHeight = panelHeight - titleHeight - footerHeight - GameScreen.margin - 5 + offsetAdjust;
        // With offsetAdjust at -3, each tab's y works out to panelY + titleHeight + 3.
        firstTabRect = new short[]{(short)(panelX + tabSpacing), (short)(panelY + tabHeight + titleHeight + 1 - 3 - offsetAdjust + 1), (short)emblemW, (short)emblemH};
        secondTabRect = new short[]{(short)(panelX + tabSpacing * 2 + emblemW), (short)(panelY + tabHeight + titleHeight + 1 - 3 - offsetAdjust + 1), (short)emblemW, (short)emblemH};
        thirdTabRect = new short[]{(short)(panelX + tabSpacing * 3 + emblemW * 2), (short)(panelY + tabHeight + titleHeight + 1 - 3 - offsetAdjust + 1), (short)emblemW, (short)emblemH};
        // Tab 0's list must exist before state 1 is entered, because render reads listRect right
        // away.
        layoutBanyouList();
        currentTab = 0;
        state = 1;
        redraw = true;
    }
}
