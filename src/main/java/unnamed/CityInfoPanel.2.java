/*
 * Runs one frame of input handling for a city information panel made of several sub-screens, all
 * held in static fields. The caller polls updatePanel repeatedly. Each call reads selectedIndex
 * and a per-screen step field (menuState, listState, pageStep, statusPopupState, expandStep) to
 * find the live screen, then moves focus, cursor and step fields in response to hit areas and key
 * presses reported by WindowRegistry. Layouts are rebuilt through ListManager, MenuManager and
 * CommandQueue by name, so the string keys used here must match the ones used when those lists
 * and menus are built. Most branches return -1 to mean the panel stays open. A sub-screen that
 * yields 0 drops back to selectedIndex 0; the role screen itself returns 0 to close the panel.
 */
package unnamed;

/**
 * Every field and the only method are static, so the panel acts as one shared instance whose state
 * survives from frame to frame and is visible to every other method of this class.
 */
public final class CityInfoPanel {
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int counter;
    private static int panelX;
    /**
     * Static fields initialise in textual order, so margin must come before buttonHeight, which
     * reads it. Integer division scales the margin with screen width: a width of 240 gives 5, and
     * 480 gives 10.
     */
    private static int margin = 5 * CityInfoPanel.screenWidth / 240;
    /**
     * Height used for the status page buttons and, as buttonWidth in the trends layout, for the
     * width of the check buttons. With margin 5 this is 40 + 10 = 50.
     */
    private static int buttonHeight = 40 + 2 * CityInfoPanel.margin;
    private static int lineHeight = TipPanel.getFrameHeight(8);
    private static int lineHeight2 = UiDraw.getFontHeight();
    static boolean active = false;
    static int selectedIndex;
    private static short[][] iconIds = {{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static short[] infoBounds;
    private static short[] contentRect;
    /**
     * Four values passed in order to WindowRegistry.fillRect as the footer hit area of the role
     * screen; a hit moves focusState to 1.
     */
    private static short[] footerBounds;
    /**
     * 0 while focus is in the current tab's content and 1 while it is on the footer. A confirm
     * with focusState 1 closes the role screen and makes updatePanel return 0.
     */
    private static int focusState;
    /**
     * Index of the role tab whose layout is currently built: 0 info, 1 trends, 2 role status, 3
     * treasure, 4 equipment. When TabStrip reports a different index, the new tab is laid out
     * before any of its input is handled.
     */
    private static int menuState;
    private static int pendingCount = 0;
    /**
     * Set to 1 while the info list cursor sits on row 2 or row 6. It changes the mode passed to
     * ListManager.handleInput for "info" from 3 to 2.
     */
    private static int activeTab2;
    /**
     * Chooses the handler under selectedIndex 2: 0 item lists, 1 RankScreen, 2 army menu, 4 scene
     * choice, 6 updateState.
     */
    private static byte dialogType;
    /**
     * Used here only as a four-value hit area; a hit, or key 262144, puts listCursor on 2.
     */
    private static int[] entryIds;
    /**
     * Used here only as a four-value hit area; a hit, or key 131072, puts listCursor on 1. It is
     * tested after entryIds, so if both register in one frame the cursor ends on 1.
     */
    private static int[] entryCounts;
    private static int[] confirmRect;
    private static int[] confirmRect2;
    /**
     * Cursor of the item-list screen: 0 on the list, 1 on the request button, 2 on return. Key 2
     * raises it to at most 2, and key 1 lowers it to no less than 0.
     */
    private static int listCursor = 0;
    private static int selectedRow = 0;
    /**
     * Step of the selectedIndex 2 screen: 0 item list, 11 and 103 waiting on
     * SceneController.pollRequest, 102 status pages, 104 waiting on a confirm dialog. Under
     * dialogType 2, values 2, 3 and 5 choose the army menu steps.
     */
    static byte listState;
    /**
     * Index into GameScreen.pendingMessages, and also the category byte sent by sendUseItemRequest
     * when no message is pending.
     */
    private static int requestCategory;
    private static int cityIndex;
    private static boolean spacedRows;
    private static int resourceIndex;
    static boolean dirty2;
    static boolean needsRefresh;
    static int cursorIndex;
    /**
     * Step of the selectedIndex 4 screen. Only even values are handled: 0 to 12 go to handleInput,
     * 14 to 26 to confirmSelection, and 28 waits on SceneController.pollPage.
     */
    static byte pageStep;
    private static int listOffset = 0;
    /**
     * Set when role status data is first requested. While it is true and tab 2 is shown,
     * TipPanel.enableGlass is called every frame.
     */
    private static boolean fadeActive;
    private static int illustrationIndex;
    /**
     * Step of the status popup: 0 command menu, 1 and 111 waiting on a request, 112 cancel
     * confirmation, 113 donate panel.
     */
    private static byte statusPopupState;
    static byte statusAction;
    private static short[] buttonRectTop;
    private static short[] buttonRectMid;
    private static short[] buttonRectTab;
    /**
     * Focus on the treasure tab: 0 and 1 top buttons, 2 the "treasure" list, 3 the tab button,
     * whose confirm hands focus to the footer, and 4 the bag button.
     */
    private static byte actionState;
    private static short[] buttonRectBag;
    /**
     * Step of the selectedIndex 8 screen: 0 treasure list, 1 popup menu, 2 item text view, 3
     * dialog, 4 discard prompt, 5 to 7 expansion option panels, 8 bag screen, 10 recharge menu, 11
     * rename.
     */
    static byte expandStep;
    /**
     * When true, the item screens were entered from the bag, so item ids come from RecordDatabase
     * by the "treasure" selection. Closing returns 0 and leaves selectedIndex 8 altogether instead
     * of going back to expandStep 0.
     */
    private static boolean bagMode = false;
    private static boolean expiryChanged = false;
    /**
     * Whole seconds of GameStateMachine.getElapsed() at the last accepted refresh of the treasure
     * list.
     */
    private static long hintTime;
    /**
     * Whether a refresh may be sent now. It starts true so the first request always goes out, and
     * it is cleared by each accepted refresh.
     */
    private static boolean autoScroll = true;
    /**
     * Focus in the item text view: 0 close, 1 use, 2 discard or trade, 4 the scrolling text
     * itself.
     */
    private static int confirmChoice;
    private static boolean canStart;
    private static boolean hasExtra = true;
    private static boolean canTrade;
    private static int[] cancelRect3;
    private static String infoPanelLook = "infopanel_look";
    /**
     * Tab whose contents treasureList currently holds; comparing it with the TabStrip index shows
     * when the list must be rebuilt.
     */
    private static byte treasureTab;
    /**
     * 0 while focus is in the treasure list, 1 while it is on the two buttons below it (menu slot
     * 0 refresh, slot 1 close).
     */
    private static byte treasureFocus;
    /**
     * Item ids in the same order as the rows of the "treasureList" list, so a row index from
     * ListManager.getSelected indexes it directly.
     */
    private static short[] treasureList;
    private static int currentTreasureTab;
    private static int showCursor;
    public static boolean dirty3;
    private static short[] equipRectA;
    private static short[] equipRectB;
    /**
     * Focus on the equipment tab: 0 and 1 the rect A and B buttons, 2 the list, 3 the bag button,
     * 4 the rect C button, from which key 2 hands focus to the footer.
     */
    private static byte currentTab;
    private static String equipmentKey = "equiment";
    private static short[] equipRectC;
    private static int equipCount;
    static byte viewMode;
    static int selectedSlot;
    /**
     * Parallel to statusDurations, statusIds and statusNames. Each is indexed by the
     * "roleStatusList" selection minus fixedStatusNames.length, so the fixed rows come first. For
     * example, with 3 fixed rows, row 5 reads index 2. A null value means status data has not been
     * loaded yet.
     */
    static long[] statusEndTimes;
    private static short[] statusDurations;
    private static byte[] statusIds;
    static String[] statusNames;
    private static String[] illustrationKeys;
    private static String[] fixedStatusNames;
    /**
     * Marks the role status slots as stale; tab 2 clears it before rebuilding, so one rebuild is
     * done for each time it is set.
     */
    private static boolean dirty = false;
    private static int effectMode;
    /**
     * Starts at -1. Only the value 0 lets the tip-dismiss path finish a rename at expandStep 11.
     */
    private static byte confirmStage = -1;

    // selectedIndex picks the active screen: 0 role tabs, 2 item lists, 4 pages, 6 status popup, 8 treasure, 10 equipment, 12 army.
    public static int updatePanel() {
        // While a tip is visible (and viewMode is not 8), this frame only polls the tip, so input
        // cannot reach the screen underneath. Once the tip is dismissed during a rename, bag mode
        // goes back to the role screen and list mode goes back to the treasure list.
        if (TipPanel.tipVisible && viewMode != 8) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
                if (selectedIndex == 8 && expandStep == 11 && confirmStage == 0) {
                    if (bagMode) {
                        selectedIndex = 0;
                        expandStep = -1;
                    } else {
                        expandStep = 0;
                    }
                }
            }
        } else {
            if (selectedIndex == 0) {
                // Both achievement requests run on every frame of the role screen before any input
                // is read.
                AchievementPanel.getRequestState();
                AchievementPanel.requestNicknameList();
                int confirmPressed = 0;
                int inputState;
                // pollInput returning 0 lets this frame read hit areas and keys; returning 2
                // counts as a confirm at the dispatch below.
                if ((inputState = TipPanel.getActionState()) == 0) {
                    // A hit on the footer moves focus there and clears input, so the same press is
                    // not handled again by the tab content.
                    if (WindowRegistry.fillRect(1, footerBounds[0], footerBounds[1], footerBounds[2], footerBounds[3])) {
                        focusState = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                        // Footer keys: key 1 takes focus back to the content by decrementing
                        // focusState from 1 to 0, and key 65536 confirms the footer.
                        if (focusState != 0) {
                            if (WindowRegistry.isKeyPressed(1)) {
                                focusState--;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                confirmPressed = 1;
                                WindowRegistry.clearInput();
                            }
                        }
                        TabStrip.handleKey("role", 3);
                        int tab;
                        // An unchanged tab runs that tab's input; a changed tab only rebuilds its
                        // layout in this frame.
                        if ((tab = TabStrip.getSelectedIndex("role")) == menuState) {
                            int outcome = -1;
                            if (menuState == 0) {
                                int selection = ListManager.handleInput("info", activeTab2 == 1 ? 2 : 3);
                                String menuName = "info";
                                // Each check button is moved every frame so it scrolls with its
                                // row: y = row offset - (list field 4 - 3) + content top. For
                                // example, offset 60, field 4 = 23 and contentRect[1] = 40 give y
                                // = 60 - 20 + 40 = 80.
                                int scrollTop = ListManager.getList("info")[4] - 3;
                                int itemX = MenuManager.getItemX(menuName, "infocheck1");
                                // Buttons sit on rows 0, 1, 2 and 6 to 10. Rows 3 to 5 have none,
                                // which is why the selection mapping below treats them apart.
                                MenuManager.setItemPosition(menuName, "inforank", itemX, ListManager.getItemOffset("info", 0) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infoCheckAchi", itemX, ListManager.getItemOffset("info", 1) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infoCheckAchiName", itemX, ListManager.getItemOffset("info", 2) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infocheck1", itemX, ListManager.getItemOffset("info", 6) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infocheck2", itemX, ListManager.getItemOffset("info", 7) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infocheck3", itemX, ListManager.getItemOffset("info", 8) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infoaccess", itemX, ListManager.getItemOffset("info", 9) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infomana", itemX, ListManager.getItemOffset("info", 10) - scrollTop + contentRect[1]);
                                int infoResult;
                                infoDone: {
                                    // A selection equal to the item count, or -1, means the cursor
                                    // left the list. Result 2 then makes the shared code below
                                    // move focus to the footer.
                                    if (selection == ListManager.getItemCount("info") && focusState == 0) {
                                        WindowRegistry.clearInput();
                                        infoResult = 2;
                                    } else {
                                        // Values of -100 or below bring focus back into the list.
                                        // Values of 10000 or above activate the current row.
                                        if (selection <= -100) {
                                            focusState = 0;
                                            WindowRegistry.clearInput();
                                        } else {
                                            if (selection == -1) {
                                                WindowRegistry.clearInput();
                                                infoResult = 2;
                                                break infoDone;
                                            }
                                            if (selection >= 10000) {
                                                handleSelection();
                                            }
                                        }
                                        int current = ListManager.getSelected("info");
                                        MenuManager.getSelected(menuName);
                                        // List rows map to menu buttons in the order they were
                                        // positioned. Rows 0 to 2 map to themselves, and rows 6
                                        // and above map to row - 3, so row 6 gives 3 and row 10
                                        // gives 7. Rows 3 to 5 clear the button selection.
                                        if (current < 2) {
                                            MenuManager.setSelected(menuName, current);
                                            activeTab2 = 0;
                                        } else if (current != 3 && current != 4 && current != 5) {
                                            if (current == 2) {
                                                MenuManager.setSelected(menuName, current);
                                                activeTab2 = 1;
                                                // From row 2, key 2 jumps over the unbuttoned rows 3
                                                // to 5 straight to row 6, and key 1 steps up to row
                                                // 1.
                                                if (WindowRegistry.isKeyPressed(2)) {
                                                    ListManager.selectItem("info", 6);
                                                    MenuManager.setSelected(menuName, current >= 3 ? current - 3 : -1);
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(1)) {
                                                    ListManager.selectItem("info", 1);
                                                    MenuManager.setSelected(menuName, 1);
                                                    activeTab2 = 1;
                                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                                    WindowRegistry.clearInput();
                                                    handleSelection();
                                                }
                                            } else if (current == 6) {
                                                MenuManager.setSelected(menuName, current >= 3 ? current - 3 : -1);
                                                activeTab2 = 1;
                                                if (WindowRegistry.isKeyPressed(1)) {
                                                    ListManager.selectItem("info", 2);
                                                    MenuManager.setSelected(menuName, 2);
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(2)) {
                                                    activeTab2 = 0;
                                                    ListManager.selectItem("info", 7);
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                                    WindowRegistry.clearInput();
                                                    handleSelection();
                                                }
                                            } else {
                                                activeTab2 = 0;
                                                MenuManager.setSelected(menuName, current >= 3 ? current - 3 : -1);
                                            }
                                        } else {
                                            activeTab2 = 0;
                                        }
                                        infoResult = -1;
                                    }
                                }
                                outcome = infoResult;
                            } else if (menuState == 1) {
                                int selection;
                                int trendsResult;
                                // The trends tab follows the same pattern as the info tab: leaving
                                // the list gives 2 (footer), values of -100 or below refocus the
                                // list, and values of 10000 or above act on the row. Its seven
                                // buttons map one to one onto rows 0 to 6.
                                if ((selection = ListManager.handleInput("trends", 3)) == ListManager.getItemCount("trends") && focusState == 0) {
                                    trendsResult = 2;
                                } else {
                                    if (selection <= -100) {
                                        focusState = 0;
                                    } else if (selection >= 10000) {
                                        selectTrend();
                                    }
                                    String menuName = "trends";
                                    String[] checkNames = {"trendscheck1", "trendscheck2", "trendscheck3", "trendscheck4",
                                            "trendscheck5", "trendscheck6", "trendscheck7"};
                                    int scrollTop = ListManager.getList("trends")[4] - 3;
                                    int itemX = MenuManager.getItemX(menuName, checkNames[0]);
                                    for (int i = 0; i < checkNames.length; i++) {
                                        MenuManager.setItemPosition(menuName, checkNames[i], itemX, ListManager.getItemOffset("trends", i) - scrollTop + contentRect[1]);
                                    }
                                    MenuManager.setSelected(menuName, ListManager.getSelected("trends"));
                                    trendsResult = -1;
                                }
                                outcome = trendsResult;
                            } else if (menuState == 2) {
                                // The flag is cleared before the rebuild, so updateRoleListSlots
                                // runs once for each time dirty is set.
                                boolean wasDirty = dirty;
                                if (dirty) {
                                    dirty = false;
                                }
                                if (wasDirty) {
                                    updateRoleListSlots();
                                }
                                String listName = "roleStatusList";
                                int selection = ListManager.handleInput("roleStatusList", 3);
                                int statusResult;
                                // An empty list with list focus gives 0, which keeps focusState at
                                // 0. This is checked before the activation and footer cases.
                                if (ListManager.getItemCount(listName) <= 0 && focusState == 0) {
                                    statusResult = 0;
                                } else if (selection >= 10000) {
                                    initRoleStatus();
                                    statusResult = -1;
                                } else if (selection <= -100) {
                                    focusState = 0;
                                    WindowRegistry.clearInput();
                                    statusResult = -1;
                                } else if (selection == ListManager.getItemCount(listName) && focusState == 0) {
                                    statusResult = 2;
                                } else {
                                    statusResult = -1;
                                }
                                outcome = statusResult;
                            } else if (menuState == 3) {
                                // When RecordDatabase reports a change, the treasure layout is
                                // rebuilt with showCursor reset to 0.
                                if (RecordDatabase.consumeDirtyFlag()) {
                                    int resetCursor = 0;
                                    showCursor = 0;
                                    layoutTreasurePanel();
                                }
                                int treasureResult;
                                treasureDone: {
                                    // Hit areas are tested in a fixed order, and the first hit
                                    // wins. Each one sets actionState, clears focus, plays the
                                    // click and clears input.
                                    if (WindowRegistry.fillRect(1, buttonRectTop[0], buttonRectTop[1], buttonRectTop[2], buttonRectTop[3])) {
                                        actionState = 0;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectMid[0], buttonRectMid[1], buttonRectMid[2], buttonRectMid[3])) {
                                        actionState = 1;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectTab[0], buttonRectTab[1], buttonRectTab[2], buttonRectTab[3])) {
                                        actionState = 3;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        actionState = 3;
                                        handleActionState();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectBag[0], buttonRectBag[1], buttonRectBag[2], buttonRectBag[3])) {
                                        actionState = 4;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        // Keys move focus between buttons only while the list is
                                        // not focused. Key 2 goes 4 to 0 to 1 to 2, and from 3
                                        // gives result 2 (footer). Key 1 goes 1 to 0 to 4 and 3 to
                                        // 2.
                                        if (actionState != 2) {
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                if (actionState == 2 && ListManager.getItemCount("treasure") <= 0) {
                                                    actionState = 3;
                                                } else {
                                                    if (actionState == 3) {
                                                        treasureResult = 2;
                                                        break treasureDone;
                                                    }
                                                    if (actionState == 4) {
                                                        actionState = 0;
                                                    } else if (actionState == 0) {
                                                        actionState = 1;
                                                    } else if (actionState == 1) {
                                                        actionState = 2;
                                                    } else if (focusState == 1) {
                                                        actionState = 0;
                                                    }
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(1)) {
                                                if (actionState == 1) {
                                                    actionState = 0;
                                                } else if (actionState == 0) {
                                                    WindowRegistry.clearInput();
                                                    actionState = 4;
                                                } else if (actionState == 3) {
                                                    actionState = 2;
                                                } else if (focusState == 1) {
                                                    actionState = 3;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                handleActionState();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        String listName = "treasure";
                                        int selection;
                                        // The list gets mode 3 while it holds focus and 2
                                        // otherwise. A value of -100 or below pulls focus into the
                                        // list whatever button had it.
                                        if ((selection = ListManager.handleInput("treasure", actionState == 2 ? 3 : 2)) <= -100) {
                                            focusState = 0;
                                            actionState = 2;
                                            WindowRegistry.clearInput();
                                        }
                                        // With focus in the list: an empty list falls back to
                                        // button 1, activation calls handleActionState, running
                                        // past the end moves to button 3, and -1 moves back up to
                                        // button 1.
                                        if (actionState == 2) {
                                            if (ListManager.getItemCount(listName) <= 0 && focusState == 0 && actionState == 2) {
                                                actionState = 1;
                                            } else if (selection >= 10000) {
                                                handleActionState();
                                            } else if (selection <= -100) {
                                                focusState = 0;
                                                actionState = 2;
                                                WindowRegistry.clearInput();
                                            } else if (selection == ListManager.getItemCount(listName) && focusState == 0 && actionState == 2) {
                                                actionState = 3;
                                            } else if (selection == -1) {
                                                focusState = 0;
                                                actionState = 1;
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                    }
                                    treasureResult = -1;
                                }
                                outcome = treasureResult;
                            } else if (menuState == 4) {
                                int equipResult;
                                equipDone: {
                                    // Same hit-order scheme as the treasure tab. The bag button
                                    // area is shared with the treasure tab, and here it sets
                                    // currentTab 3.
                                    if (WindowRegistry.fillRect(1, equipRectA[0], equipRectA[1], equipRectA[2], equipRectA[3])) {
                                        currentTab = 0;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, equipRectB[0], equipRectB[1], equipRectB[2], equipRectB[3])) {
                                        currentTab = 1;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectBag[0], buttonRectBag[1], buttonRectBag[2], buttonRectBag[3])) {
                                        currentTab = 3;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, equipRectC[0], equipRectC[1], equipRectC[2], equipRectC[3])) {
                                        currentTab = 4;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        currentTab = 4;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        if (currentTab != 2) {
                                            // Key 2 goes 3 to 0 to 1 to 2 through the increment;
                                            // from 4 it gives result 2 and footer focus. Key 1
                                            // goes 1 to 0 to 3 and 4 to 2.
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                if (currentTab == 3) {
                                                    currentTab = 0;
                                                } else if (currentTab == 4) {
                                                    if (currentTab == 4) {
                                                        currentTab = 4;
                                                        focusState = 1;
                                                        equipResult = 2;
                                                        break equipDone;
                                                    }
                                                } else {
                                                    currentTab++;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(1)) {
                                                if (currentTab == 1) {
                                                    currentTab = 0;
                                                } else if (currentTab == 0) {
                                                    currentTab = 3;
                                                } else if (currentTab == 4) {
                                                    currentTab = 2;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                layoutEquipment();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        int selection = ListManager.handleInput(equipmentKey, 3);
                                        // equipCount receives the equipment list's selected row
                                        // every frame, whether or not the list has focus.
                                        equipCount = ListManager.getSelected(equipmentKey);
                                        if (selection <= -100) {
                                            focusState = 0;
                                            currentTab = 2;
                                            WindowRegistry.clearInput();
                                        }
                                        if (currentTab == 2) {
                                            // With focus in the list: an empty list falls back to
                                            // tab 1, activation calls layoutEquipment, running
                                            // past the end moves to tab 4, and -1 moves up to tab
                                            // 1.
                                            if (ListManager.getItemCount(equipmentKey) <= 0 && focusState == 0 && currentTab == 2) {
                                                currentTab = 1;
                                                WindowRegistry.clearInput();
                                            } else if (selection >= 10000) {
                                                layoutEquipment();
                                            } else if (selection <= -100) {
                                                focusState = 0;
                                                currentTab = 2;
                                                WindowRegistry.clearInput();
                                            } else if (selection == ListManager.getItemCount(equipmentKey) && focusState == 0 && currentTab == 2) {
                                                focusState = 0;
                                                currentTab = 4;
                                                WindowRegistry.clearInput();
                                            } else if (selection == -1) {
                                                focusState = 0;
                                                currentTab = 1;
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                    }
                                    // setPendingAction is told the current focus every frame
                                    // except while currentTab is 4.
                                    if (currentTab != 4) {
                                        setPendingAction(currentTab, focusState);
                                    }
                                    equipResult = -1;
                                }
                                outcome = equipResult;
                            }
                            // A tab result of 0 keeps focus in the content. A result of 2 moves it
                            // to the footer and reports that through setPendingAction.
                            if (outcome == 0) {
                                focusState = 0;
                            } else if (outcome == 2) {
                                focusState = 1;
                                setPendingAction(currentTab, focusState);
                            }
                        } else {
                            // menuState is updated before the layout is built, so the next frame
                            // sees the tab as unchanged and runs its input.
                            menuState = tab;
                            if (tab == 0) {
                                initLayout();
                            } else if (menuState == 1) {
                                String menuName = "trends";
                                String[] checkNames = {"trendscheck1", "trendscheck2", "trendscheck3", "trendscheck4",
                                        "trendscheck5", "trendscheck6", "trendscheck7"};
                                // The trends layout clears all commands and menus and then builds
                                // 7 rows, each frameHeight + 6 tall, with one check button per
                                // row. Buttons are right-aligned at x = content x + width - 10 -
                                // buttonWidth; for example, x 0, width 240 and buttonWidth 50 give
                                // 180.
                                int frameHeight = TipPanel.getFrameHeight(8);
                                int buttonWidth = 40 + 2 * margin;
                                CommandQueue.clearAll();
                                MenuManager.clearAll();
                                MenuManager.addGroup(menuName);
                                ListManager.removeList("trends");
                                // Rows and buttons are added only when addList returns 0.
                                if (ListManager.addList("trends", new short[]{contentRect[0], contentRect[1], contentRect[2], contentRect[3]}) == 0) {
                                    for (int i = 0; i < 7; i++) {
                                        ListManager.setItemSize("trends", frameHeight + 6);
                                        CommandQueue.addPositionedCommand(checkNames[i], 8, 2545, 2545, "", buttonWidth);
                                        MenuManager.addItemAt(menuName, checkNames[i], contentRect[0] + contentRect[2] - 10 - buttonWidth, ListManager.getItemOffset("trends", i) + contentRect[1]);
                                    }
                                }
                            } else if (menuState == 2) {
                                // Status data is requested only the first time, while
                                // statusEndTimes is still null. The slots are rebuilt on every
                                // switch to this tab.
                                if (statusEndTimes == null) {
                                    resetServerState();
                                    fadeActive = true;
                                }
                                updateRoleListSlots();
                            } else if (menuState == 3) {
                                layoutTreasurePanel();
                            } else if (menuState == 4) {
                                initEquipmentPanel();
                            }
                        }
                    } else {
                        focusState = 1;
                        confirmPressed = 1;
                        WindowRegistry.clearInput();
                    }
                }
                // A confirm, from pollInput or from a key, goes to the current tab's action while
                // focus is in the content, and closes the panel while focus is on the footer.
                // Menus and commands are cleared before returning 0.
                if (inputState == 2 || confirmPressed != 0) {
                    if (focusState == 0) {
                        if (menuState == 0) {
                            handleSelection();
                        } else if (menuState == 1) {
                            selectTrend();
                        } else if (menuState == 2) {
                            initRoleStatus();
                        } else if (menuState == 3) {
                            handleActionState();
                        } else if (menuState == 4) {
                            layoutEquipment();
                        }
                    } else if (focusState == 1) {
                        WindowRegistry.clearInput();
                        MenuManager.clearAll();
                        CommandQueue.clearAll();
                        return 0;
                    }
                }
                if (fadeActive && menuState == 2) {
                    TipPanel.enableGlass();
                }
                return -1;
            }
            if (selectedIndex == 2) {
                int result = -1;
                if (dialogType == 0) {
                    int listResult;
                    if (listState == 0) {
                        // cityIndex follows the "itemlists" selection every frame, before input
                        // changes it.
                        cityIndex = ListManager.getSelected("itemlists");
                        int confirmPressed = 0;
                        int inputState;
                        if ((inputState = TipPanel.getActionState()) == 0) {
                            if (WindowRegistry.fillRect(1, entryIds[0], entryIds[1], entryIds[2], entryIds[3]) || WindowRegistry.isKeyPressed(262144)) {
                                listCursor = 2;
                                TipPanel.markActionTime();
                            }
                            if (WindowRegistry.fillRect(1, entryCounts[0], entryCounts[1], entryCounts[2], entryCounts[3]) || WindowRegistry.isKeyPressed(131072)) {
                                listCursor = 1;
                                TipPanel.markActionTime();
                            }
                            // Button keys apply only while the cursor is off the list; the list
                            // reads its own keys below.
                            if (listCursor != 0) {
                                if (WindowRegistry.isKeyPressed(1)) {
                                    if (listCursor != 0) {
                                        listCursor--;
                                    }
                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                    confirmPressed = 1;
                                } else if (WindowRegistry.isKeyPressed(2) && listCursor != 2) {
                                    listCursor++;
                                }
                                WindowRegistry.presentFrame();
                            }
                            // handleInput encodes its result. 10000 + row is an activation, so
                            // 10003 gives row 3 and a confirm. -(100 + row) is a pointer on a row,
                            // so -103 gives row 3 with the cursor in the list. The item count
                            // means the cursor moved past the end, and -1 means it moved before
                            // the start.
                            selectedRow = ListManager.handleInput("itemlists", 3);
                            if (ListManager.getItemCount("itemlists") != 0) {
                                if (selectedRow >= 10000) {
                                    selectedRow -= 10000;
                                    listCursor = 0;
                                    confirmPressed = 1;
                                } else if (selectedRow == ListManager.getItemCount("itemlists")) {
                                    if ((selectedRow = ListManager.getItemCount("itemlists") - 1) == ListManager.getItemCount("itemlists") - 1) {
                                        listCursor = 1;
                                    }
                                } else if (selectedRow == -1) {
                                    selectedRow = 0;
                                } else if (selectedRow <= -100) {
                                    selectedRow = -selectedRow - 100;
                                    listCursor = 0;
                                }
                            } else if (listCursor == 0) {
                                listCursor = 1;
                            }
                        }
                        if (confirmPressed != 0 || inputState == 2) {
                            if (listCursor == 2) {
                                WindowRegistry.clearInput();
                                listResult = 0;
                            } else {
                                if (listCursor == 1) {
                                    // A pending message for the category is shown in a dialog and
                                    // answered at step 104. Without one, a request is sent and the
                                    // info dialog stays up.
                                    if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[requestCategory] != null) {
                                        GameScreen.showDialog(GameScreen.pendingMessages[requestCategory], requestCategory == 1 ? (short) 3674 : (short) 3675, null, 0);
                                        listState = 104;
                                    } else {
                                        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                                        GameScreen.sendUseItemRequest((byte) requestCategory);
                                    }
                                } else if (listCursor == 0) {
                                    WindowRegistry.clearInput();
                                    listState = 102;
                                    // counter and panelX are reused here as the width and height
                                    // of the status page list: width panelWidth - 10, height
                                    // footerY - 15 - lineHeight, minus 10 and one font height for
                                    // the list box.
                                    counter = TipPanel.panelWidth - 10;
                                    panelX = TipPanel.footerY - 15 - lineHeight;
                                    int pageCount = GameStateLoader.pageCodeCount();
                                    String listName = "status";
                                    // One "open" button per page code plus a final "return"; for
                                    // example, 2 page codes give open0, open1, return.
                                    String[] buttonNames = new String[pageCount + 1];
                                    for (int i = 0; i < buttonNames.length; i++) {
                                        if (i == buttonNames.length - 1) {
                                            buttonNames[i] = "return";
                                        } else {
                                            buttonNames[i] = new StringBuffer().append("open").append(i).toString();
                                        }
                                    }
                                    ListManager.removeList(listName);
                                    if (ListManager.addList(listName,
                                            new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + UiDraw.getFontHeight()), (short) counter,
                                            (short) (panelX - 10 - UiDraw.getFontHeight())}) == 0) {
                                        for (int i = 0; i < pageCount; i++) {
                                            ListManager.setItemSize(listName, GameScreen.margin);
                                        }
                                    }
                                    MenuManager.addGroup("status");
                                    MenuManager.removeMenu(listName, true);
                                    for (int i = 0; i < buttonNames.length - 1; i++) {
                                        CommandQueue.addPositionedCommand(buttonNames[i], 8, 2566, 2566, "", buttonHeight);
                                    }
                                    CommandQueue.addPositionedCommand(buttonNames[buttonNames.length - 1], 8, 2547, 2547, "", buttonHeight);
                                    if (MenuManager.addGroup(listName) == 0) {
                                        // Page buttons sit at the list's right edge minus
                                        // buttonHeight. Each is at its row offset minus the scroll
                                        // field. When spacedRows is set, each later button is
                                        // pushed down one more font height. The return button is
                                        // pinned near the panel bottom.
                                        int buttonX = TipPanel.panelX + counter - buttonHeight;
                                        int rowY = ListManager.getList("status")[1];
                                        short scrollTop = ListManager.getList("status")[4];
                                        for (int i = 0; i < buttonNames.length - 1; i++) {
                                            int offset = ListManager.getItemOffset("status", i);
                                            MenuManager.addItemAt(listName, buttonNames[i], buttonX, rowY + offset - scrollTop);
                                            if (spacedRows) {
                                                rowY += UiDraw.getFontHeight();
                                            }
                                        }
                                        MenuManager.addItemAt(listName, buttonNames[buttonNames.length - 1], buttonX, TipPanel.panelY + TipPanel.panelHeight - 5 - lineHeight);
                                    }
                                }
                                listResult = -1;
                            }
                        } else {
                            listResult = -1;
                        }
                    } else if (listState == 11) {
                        if (SceneController.pollRequest() == 0) {
                            listResult = 0;
                        } else {
                            listResult = -1;
                        }
                    } else if (listState == 102) {
                        listResult = handleStatus();
                    } else {
                        // Step 103 goes back to the page list once the request reports 0 or 1.
                        if (listState == 103) {
                            int requestResult;
                            if ((requestResult = SceneController.pollRequest()) == 1 || requestResult == 0) {
                                listState = 102;
                            }
                        } else {
                            int dialogResult;
                            if (listState == 104 && (dialogResult = GameScreen.pollConfirmDialog()) == 0) {
                                listState = 0;
                            }
                        }
                        listResult = -1;
                    }
                    result = listResult;
                } else if (dialogType != 0) {
                    if (dialogType == 4) {
                        // With a single active id, the first scene is entered directly and the
                        // state machine moves to 12. Otherwise the player chooses, and 0 from the
                        // choice leaves the screen.
                        if (GameStateLoader.activeIds().length == 1) {
                            SceneController.reset();
                            SceneController.enter(SceneController.scenes[0]);
                            GameStateMachine.setState(12);
                        } else {
                            int choice;
                            if ((choice = SceneController.pollSceneChoice()) == 0) {
                                result = 0;
                            } else if (choice == 1) {
                                SceneController.reset();
                                SceneController.enter(SceneController.scenes[SceneController.selectedScene]);
                                GameStateMachine.setState(12);
                            }
                        }
                    } else if (dialogType == 2) {
                        int menuResult;
                        if (listState == 2) {
                            menuResult = ArmyPanel.updateMenu();
                            int menuCopy = menuResult;
                        } else if (listState == 3) {
                            int dialogResult;
                            // A confirm gives up the resource at resourceIndex, shows a notice,
                            // lowers pendingCount and leaves. Result 1 goes back to the army menu.
                            if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                                ArmyPanel.giveUpResource(RecordTable.getIds()[resourceIndex]);
                                TipPanel.showInfoDialog(LocaleStrings.localize(651, "di_\u63d0\u793a\u653e\u5f03\u8d44\u6e90", null));
                                pendingCount--;
                                menuResult = 0;
                            } else {
                                if (dialogResult == 1) {
                                    listState = 2;
                                }
                                menuResult = -1;
                            }
                        } else if (listState == 5) {
                            menuResult = ArmyPanel.updateMenu();
                        } else {
                            menuResult = -1;
                        }
                        result = menuResult;
                    } else if (dialogType == 6) {
                        result = updateState();
                    } else if (dialogType == 1) {
                        result = RankScreen.update();
                    }
                }
                // Any sub-screen result of 0 returns to the role screen.
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 4) {
                int result = -1;
                if (pageStep == 0) {
                    result = handleInput(0);
                } else if (pageStep == 2) {
                    result = handleInput(2);
                } else if (pageStep == 4) {
                    result = handleInput(4);
                } else if (pageStep == 6) {
                    result = handleInput(6);
                } else if (pageStep == 8) {
                    result = handleInput(8);
                } else if (pageStep == 10) {
                    result = handleInput(10);
                } else if (pageStep == 12) {
                    result = handleInput(12);
                } else if (pageStep == 14) {
                    confirmSelection();
                } else if (pageStep == 16) {
                    confirmSelection();
                } else if (pageStep == 18) {
                    confirmSelection();
                } else if (pageStep == 22) {
                    confirmSelection();
                } else if (pageStep == 24) {
                    confirmSelection();
                } else if (pageStep == 26) {
                    confirmSelection();
                } else if (pageStep == 28 && (result = SceneController.pollPage()) == 0) {
                    pageStep = 4;
                }
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 6) {
                int result;
                if (statusPopupState == 0) {
                    // pollSelection returns a command name followed by one digit. Only names
                    // ending in "2" are acted on, with that digit removed, so "statereturn2"
                    // becomes "statereturn".
                    String selection = MenuManager.pollSelection("statepop", 3);
                    if (WindowRegistry.isKeyPressed(262144)) {
                        TipPanel.markActionTime();
                        // Key 262144 moves the menu selection to the last filled slot; for
                        // example, a first free slot of 4 gives 3.
                        MenuManager.setSelected("statepop", MenuManager.firstFreeSlot("statepop") - 1);
                        WindowRegistry.clearInput();
                    }
                    if (selection.endsWith("2")) {
                        String command;
                        if ((command = selection.substring(0, selection.length() - 1)).startsWith("stateopen")) {
                            // Both open and delay send request 4418 for the selected status id and
                            // then wait at step 111, where a 0 reply reloads the status data.
                            SceneController.sendRequest(statusIds[ListManager.getSelected("roleStatusList") - fixedStatusNames.length], 4418);
                            statusPopupState = 111;
                            statusAction = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("statedelay")) {
                            ListManager.getSelected("roleStatusList");
                            int delayIndex = 0;
                            SceneController.sendRequest(statusIds[ListManager.getSelected("roleStatusList") - fixedStatusNames.length], 4418);
                            statusPopupState = 111;
                            statusAction = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("statecancel")) {
                            WindowRegistry.clearInput();
                            statusPopupState = 112;
                            String message;
                            // The confirm text shows the remaining time, from remainingCooldown of
                            // the status duration divided by 1000, and the status name.
                            TipPanel.showDialog(message = LocaleStrings.localize(1826, "re_\u63d0\u793a\u53d6\u6d88\u72b6\u6001",
                                    new String[][]{{"\u65f6\u95f4",
                                    TipPanel.formatTime(remainingCooldown((long) statusDurations[ListManager.getSelected("roleStatusList") - fixedStatusNames.length]) / 1000L)},
                                    {"\u72b6\u6001\u540d", statusNames[ListManager.getSelected("roleStatusList") - fixedStatusNames.length]}}), 0);
                            result = -1;
                        } else if (command.startsWith("drenation")) {
                            GameScreen.skipFrame = true;
                            statusPopupState = 113;
                            CountryScreen.initIlluPanel(illustrationKeys[illustrationIndex]);
                            result = -1;
                        } else if (command.startsWith("statereturn")) {
                            WindowRegistry.clearInput();
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (statusPopupState == 1) {
                    result = SceneController.pollRequest();
                } else if (statusPopupState == 111) {
                    int requestResult;
                    if ((requestResult = SceneController.pollRequest()) == 0) {
                        resetServerState();
                    }
                    result = requestResult;
                } else if (statusPopupState == 112) {
                    int dialogResult;
                    // A confirm sends the status end time, narrowed to int, together with the id
                    // and statusAction 1. It then reloads the status data and leaves. Result 1
                    // leaves without sending.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        statusAction = 1;
                        TipPanel.showInfoDialog(LocaleStrings.localize(1806, "di_\u6807\u9898\u53d6\u6d88\u72b6\u6001", null));
                        sendRoleStatusSet((int) statusEndTimes[ListManager.getSelected("roleStatusList") - fixedStatusNames.length],
                                statusIds[ListManager.getSelected("roleStatusList") - fixedStatusNames.length], statusAction);
                        resetServerState();
                        result = 0;
                    } else if (dialogResult == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    int donateResult;
                    // The donate panel opened by the drenation command leaves when its choice
                    // reports 0.
                    if (statusPopupState == 113 && (donateResult = CountryScreen.pollDonateChoice()) == 0) {
                        WindowRegistry.clearInput();
                        result = 0;
                    } else {
                        result = -1;
                    }
                }
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 8) {
                int result;
                if (expandStep == 0) {
                    String listName = "treasureList";
                    int confirmPressed = 0;
                    int inputState = TipPanel.getActionState();
                    // The tab index is stored in currentTreasureTab every frame; later use
                    // messages depend on it.
                    TabStrip.handleKey(listName, 3);
                    int tab;
                    currentTreasureTab = tab = TabStrip.getSelectedIndex(listName);
                    if (RecordDatabase.consumeDirtyFlag()) {
                        int resetCursor = 0;
                        showCursor = 0;
                        refreshTreasureList();
                    }
                    if (inputState == 0) {
                        // On an unchanged tab, input goes to the list or to the buttons. A new tab
                        // is adopted, and the list is rebuilt with showCursor 1 unless a pending
                        // database change is reported.
                        if (treasureTab == tab) {
                            int selection = ListManager.handleInput(listName, treasureFocus == 0 ? 3 : 2);
                            // An empty list moves focus to the buttons. Running past the last row
                            // does the same and selects button 0.
                            if (ListManager.getItemCount(listName) == 0 && treasureFocus == 0) {
                                treasureFocus = 1;
                                WindowRegistry.clearInput();
                            } else if (selection == ListManager.getItemCount(listName) && treasureFocus == 0) {
                                treasureFocus = 1;
                                WindowRegistry.clearInput();
                                MenuManager.setSelected(listName, 0);
                            } else if (selection <= -100) {
                                treasureFocus = 0;
                            } else if (selection >= 10000) {
                                treasureFocus = 0;
                                confirmPressed = 1;
                            }
                            if ((inputState = TipPanel.getActionState()) == 0) {
                                // Key 1 on button 0 hands focus back to the list.
                                if (MenuManager.getSelected(listName) == 0 && WindowRegistry.isKeyPressed(1)) {
                                    treasureFocus = 0;
                                    WindowRegistry.clearInput();
                                }
                                String buttonState;
                                // A selection ending in "2", or key 262144, confirms button 1
                                // (close). Key 131072 alone confirms button 0 (refresh). A
                                // selection ending in "1" only moves focus to the buttons.
                                if (!(buttonState = MenuManager.pollSelection(listName, treasureFocus == 1 ? 3 : 2)).endsWith("2") && !WindowRegistry.isKeyPressed(262144)) {
                                    if (!buttonState.endsWith("2") && !WindowRegistry.isKeyPressed(131072)) {
                                        if (buttonState.endsWith("1")) {
                                            treasureFocus = 1;
                                            WindowRegistry.clearInput();
                                        }
                                    } else {
                                        confirmPressed = 1;
                                        treasureFocus = 1;
                                        MenuManager.setSelected(listName, 0);
                                    }
                                } else {
                                    confirmPressed = 1;
                                    treasureFocus = 1;
                                    MenuManager.setSelected(listName, 1);
                                }
                            }
                        } else if (treasureTab != tab) {
                            treasureTab = (byte) tab;
                            if (!RecordDatabase.consumeDirtyFlag()) {
                                int resetCursor = 1;
                                showCursor = 1;
                                refreshTreasureList();
                            }
                        }
                    }
                    int treasureResult;
                    treasureDone: {
                        // On confirm, list focus gives 1 (show the item), button 0 gives 2
                        // (refresh) and button 1 gives 0 (close).
                        if (inputState == 2 || confirmPressed != 0) {
                            if (treasureFocus == 0) {
                                treasureResult = 1;
                                break treasureDone;
                            }
                            if (treasureFocus == 1) {
                                byte button;
                                if ((button = MenuManager.getSelected(listName)) == 0) {
                                    treasureResult = 2;
                                    break treasureDone;
                                }
                                if (button == 1) {
                                    treasureResult = 0;
                                    break treasureDone;
                                }
                            }
                        }
                        if (RecordDatabase.consumeDirtyFlag()) {
                            TipPanel.enableGlass();
                        }
                        treasureResult = -1;
                    }
                    int action = treasureResult;
                    if (treasureResult == 0) {
                        layoutTreasurePanel();
                        result = 0;
                    } else {
                        // The text view shows the item description followed by its built item
                        // text, in list mode.
                        if (action == 1) {
                            bagMode = false;
                            expandStep = 2;
                            String description = ItemDatabase.getItemDesc(treasureList[ListManager.getSelected("treasureList")]);
                            String text;
                            showInfoPanel(text = new StringBuffer().append(description).append(ItemDatabase.buildItemText(treasureList[ListManager.getSelected("treasureList")])).toString(),
                                    true);
                            GameScreen.skipFrame = true;
                        } else if (action == 2) {
                            // refreshing the list is allowed at most once every 5 seconds
                            if (GameStateMachine.getElapsed() / 1000L - hintTime >= 5L) {
                                autoScroll = true;
                            }
                            // For example, after a refresh at 100 s, a press at 103 s finds 3 < 5
                            // and only shows the warning, while a press at 105 s is accepted. The
                            // list is emptied before the sync is requested.
                            if (autoScroll) {
                                autoScroll = false;
                                dirty3 = true;
                                hintTime = GameStateMachine.getElapsed() / 1000L;
                                String refreshList = "treasureList";
                                ListManager.removeList("treasureList");
                                RecordDatabase.requestRecordSync();
                            } else {
                                TipPanel.showSureDialog(LocaleStrings.localize(1844, "di_\u63d0\u793a\u60a8\u5237\u65b0\u8fc7\u5feb", null));
                            }
                        }
                        result = -1;
                    }
                } else if (expandStep == 1) {
                    String selection;
                    if ((selection = MenuManager.pollSelection("treasurepop", 3)).endsWith("2")) {
                        String command;
                        // Use and open both call useItem with effectMode 0 and return to the list.
                        // They differ only in the notice shown.
                        if ((command = selection.substring(0, selection.length() - 1)).startsWith("treasureuse")) {
                            int mode = 0;
                            effectMode = 0;
                            useItem(treasureList[ListManager.getSelected("treasureList")]);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1812, "di_\u6807\u9898\u4f7f\u7528\u9053\u5177", null));
                            expandStep = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("treasureopen")) {
                            int mode = 0;
                            effectMode = 0;
                            useItem(treasureList[ListManager.getSelected("treasureList")]);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1811, "di_\u6807\u9898\u6253\u5f00\u793c\u5305", null));
                            expandStep = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("treasurereturn")) {
                            // Return leaves the screen in bag mode; otherwise it goes back to the
                            // list.
                            if (bagMode) {
                                result = 0;
                            } else {
                                expandStep = 0;
                                WindowRegistry.clearInput();
                                result = -1;
                            }
                        } else {
                            if (command.startsWith("treasurelook")) {
                                expandStep = 2;
                                String description;
                                // The looked-at item comes from the record ids by the "treasure"
                                // selection in bag mode, and from treasureList otherwise.
                                if (bagMode) {
                                    description = ItemDatabase.getItemDesc(RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")]);
                                } else {
                                    description = ItemDatabase.getItemDesc(treasureList[ListManager.getSelected("treasureList")]);
                                }
                                showInfoPanel(description, true);
                                WindowRegistry.clearInput();
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (expandStep == 2) {
                    int confirmPressed = 0;
                    int inputState;
                    if ((inputState = TipPanel.getActionState()) == 0) {
                        // Three layouts. Without canTrade, only the text scrolls. With canStart
                        // and hasExtra, there is a use button (choice 1). Otherwise the discard
                        // button (choice 2) is the one entered from the text.
                        if (!canTrade) {
                            ImageCache.handleDrag(infoPanelLook, 3);
                            int dragState = 0;
                        } else if (canStart && hasExtra) {
                            int dragResult;
                            // While the text has focus (choice 4), it gets drag mode 3. A drag
                            // result of 2, or entry field 3 reaching field 7 while focused, moves
                            // focus down to the button. Key 1 from that button returns focus to
                            // the text.
                            if ((dragResult = ImageCache.handleDrag(infoPanelLook, confirmChoice == 4 ? 3 : 2)) == 2 || ImageCache.getEntry(infoPanelLook)[3] >= ImageCache.getEntry(infoPanelLook)[7] && confirmChoice == 4) {
                                confirmChoice = 1;
                            }
                            if (confirmChoice == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                confirmChoice = 4;
                                WindowRegistry.clearInput();
                            }
                        } else {
                            int dragResult;
                            if ((dragResult = ImageCache.handleDrag(infoPanelLook, confirmChoice == 4 ? 3 : 2)) == 2 || ImageCache.getEntry(infoPanelLook)[3] >= ImageCache.getEntry(infoPanelLook)[7] && confirmChoice == 4) {
                                confirmChoice = 2;
                            }
                            if (confirmChoice == 2 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                confirmChoice = 4;
                                WindowRegistry.clearInput();
                            }
                        }
                        // Button hits: confirmRect or key 262144 selects close (0), cancelRect3
                        // selects discard (2) when trading is allowed, and confirmRect2 or key
                        // 131072 selects use (1) when the use button exists.
                        if (WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]) || WindowRegistry.isKeyPressed(262144)) {
                            confirmChoice = 0;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        }
                        if (canTrade && WindowRegistry.fillRect(1, cancelRect3[0], cancelRect3[1], cancelRect3[2], cancelRect3[3])) {
                            confirmChoice = 2;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        }
                        if (canStart && hasExtra && (WindowRegistry.fillRect(1, confirmRect2[0], confirmRect2[1], confirmRect2[2], confirmRect2[3]) || WindowRegistry.isKeyPressed(131072))) {
                            confirmChoice = 1;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        }
                        // With the use button, key 1 cycles 1 to 0 to 2 to 1 and key 2 goes 1 to 2
                        // to 0. Without it, key 1 toggles between 2 and 0 and key 2 goes 2 to 0.
                        if (WindowRegistry.isKeyPressed(1)) {
                            if (canStart && hasExtra) {
                                if (confirmChoice == 1) {
                                    confirmChoice = 0;
                                } else if (confirmChoice == 0) {
                                    confirmChoice = 2;
                                } else if (confirmChoice == 2) {
                                    confirmChoice = 1;
                                }
                            } else if (confirmChoice == 2) {
                                confirmChoice = 0;
                            } else if (confirmChoice == 0) {
                                confirmChoice = 2;
                            }
                            WindowRegistry.clearInput();
                        }
                        if (WindowRegistry.isKeyPressed(2)) {
                            if (canStart && hasExtra) {
                                if (confirmChoice == 1) {
                                    confirmChoice = 2;
                                } else if (confirmChoice == 2) {
                                    confirmChoice = 0;
                                }
                            } else if (confirmChoice == 2) {
                                confirmChoice = 0;
                            }
                            WindowRegistry.clearInput();
                        }
                        if (WindowRegistry.isKeyPressed(65536)) {
                            confirmPressed = 1;
                            WindowRegistry.clearInput();
                        }
                    }
                    if (confirmPressed != 0 || inputState == 2) {
                        if (canStart && hasExtra) {
                            // Close leaves the screen in bag mode and otherwise returns to the
                            // list.
                            if (confirmChoice == 0) {
                                if (bagMode) {
                                    result = 0;
                                } else {
                                    expandStep = 0;
                                    result = -1;
                                }
                            } else {
                                if (confirmChoice == 1) {
                                    // item id 31 opens the rename dialog instead of being used directly
                                    if (bagMode) {
                                        // The id is checked against the bag record selected in the
                                        // "treasure" list; in list mode the treasureList entry is
                                        // checked instead.
                                        if (RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")] == 31) {
                                            expandStep = 11;
                                            GeneralPanel.openRename();
                                        } else {
                                            int mode = 0;
                                            effectMode = 0;
                                            useItem(RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")]);
                                            // Tab 1 shows one notice and every other tab another.
                                            // expiryChanged is set after each use.
                                            if (currentTreasureTab == 1) {
                                                TipPanel.showInfoDialog(LocaleStrings.localize(1847, "di_\u63d0\u793a\u4f7f\u7528\u9053\u5177", null));
                                            } else {
                                                TipPanel.showInfoDialog(LocaleStrings.localize(1848, "di_\u63d0\u793a\u5f00\u542f\u5b9d\u7bb1", null));
                                            }
                                            expiryChanged = true;
                                        }
                                    } else if (treasureList[ListManager.getSelected("treasureList")] == 31) {
                                        expandStep = 11;
                                        GeneralPanel.openRename();
                                    } else {
                                        int mode = 0;
                                        effectMode = 0;
                                        useItem(treasureList[ListManager.getSelected("treasureList")]);
                                        if (currentTreasureTab == 1) {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(1847, "di_\u63d0\u793a\u4f7f\u7528\u9053\u5177", null));
                                        } else {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(1848, "di_\u63d0\u793a\u5f00\u542f\u5b9d\u7bb1", null));
                                        }
                                        expiryChanged = true;
                                    }
                                } else if (confirmChoice == 2) {
                                    // The second value comes from the record values for tab 0 and
                                    // from getRecordIdsByType(tab - 1) for other tabs; for
                                    // example, tab 3 reads type 2. When trading is not allowed,
                                    // only a dialog is shown.
                                    if (canTrade) {
                                        int slot = 0;
                                        ListManager.getSelected("treasure");
                                        int count = 0;
                                        int id = 0;
                                        short itemId;
                                        short recordId;
                                        if (bagMode) {
                                            int index = ListManager.getSelected("treasure");
                                            itemId = RecordDatabase.getRecordIds()[index];
                                            recordId = RecordDatabase.getRecordValues()[index];
                                        } else {
                                            int index = ListManager.getSelected("treasureList");
                                            itemId = treasureList[index];
                                            if (treasureTab == 0) {
                                                recordId = RecordDatabase.getRecordValues()[index];
                                            } else {
                                                recordId = RecordDatabase.getRecordIdsByType(treasureTab - 1)[index];
                                            }
                                        }
                                        expandStep = 4;
                                        showDiscardPrompt(0, itemId, recordId, -1L);
                                    } else {
                                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null));
                                    }
                                }
                                result = -1;
                            }
                        } else if (confirmChoice == 0) {
                            if (bagMode) {
                                hasExtra = true;
                                result = 0;
                            } else {
                                hasExtra = true;
                                expandStep = 0;
                                result = -1;
                            }
                        } else {
                            if (confirmChoice == 2) {
                                if (canTrade) {
                                    int slot = 0;
                                    ListManager.getSelected("treasure");
                                    int count = 0;
                                    int id = 0;
                                    short itemId;
                                    short recordId;
                                    if (bagMode) {
                                        int index = ListManager.getSelected("treasure");
                                        itemId = RecordDatabase.getRecordIds()[index];
                                        recordId = RecordDatabase.getRecordValues()[index];
                                    } else {
                                        int index = ListManager.getSelected("treasureList");
                                        itemId = treasureList[index];
                                        if (treasureTab == 0) {
                                            recordId = RecordDatabase.getRecordValues()[index];
                                        } else if (treasureTab == 5) {
                                            recordId = RecordDatabase.getRecordIdsByType(5)[index];
                                        } else {
                                            recordId = RecordDatabase.getRecordIdsByType(treasureTab - 1)[index];
                                        }
                                    }
                                    expandStep = 4;
                                    showDiscardPrompt(0, itemId, recordId, -1L);
                                } else {
                                    TipPanel.showSureDialog(LocaleStrings.localize(1849, "di_\u63d0\u793a\u4e22\u5f03", null));
                                }
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (expandStep == 3) {
                    int dialogResult;
                    // Only a dialog result of 0 closes the screen; any other result keeps it.
                    if ((dialogResult = TipPanel.checkTipResult()) != 1 && dialogResult == 0) {
                        if (bagMode) {
                            result = 0;
                        } else {
                            expandStep = 0;
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (expandStep == 4) {
                    result = updateDiscardPrompt();
                } else if (expandStep == 5) {
                    int optionResult;
                    if ((optionResult = pollOptionPanel()) != 1) {
                        // Results other than 1 pass through, so 0 leaves the screen. On 1, a value
                        // below 10 from getLastUpdateTime opens the step 6 panel; otherwise packet
                        // 4448 is queued.
                        result = optionResult == 0 ? 0 : optionResult;
                    } else {
                        if (AccountStore.getLastUpdateTime() < 10L) {
                            String message = LocaleStrings.localize(1845, "di_\u63d0\u793a\u91d1\u4e0d\u8db3\u6269\u5bb9", null);
                            expandStep = 6;
                            setOptionPanel(message, (short) 2557, null, null, (short) 2855, false);
                        } else {
                            PacketBatch.addPayload((short) 4448, new byte[]{0});
                            TipPanel.showInfoDialog(LocaleStrings.localize(1846, "di_\u63d0\u793a\u8bf7\u6269\u5bb9\u4e2d", null));
                        }
                        result = -1;
                    }
                } else if (expandStep == 7) {
                    int optionResult;
                    if ((optionResult = pollOptionPanel()) != 1) {
                        result = optionResult;
                    } else {
                        // At 100 or more records, only a notice is shown; otherwise the flow moves
                        // to the expansion panel at step 5.
                        if (RecordDatabase.getRecordCounts() >= 100) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1851, "di_\u63d0\u793a\u80cc\u5305\u5df2\u4e0a\u9650", null));
                        } else {
                            selectedIndex = 8;
                            expandStep = 5;
                            String message;
                            setOptionPanel(message = LocaleStrings.localize(1852, "di_\u8bf4\u660e\u80cc\u5305\u6269\u5bb9", null), (short) 2887, null,
                                    null, (short) 2855, false);
                        }
                        result = -1;
                    }
                } else if (expandStep == 6) {
                    int optionResult;
                    if ((optionResult = pollOptionPanel()) != 1) {
                        result = optionResult == 0 ? 0 : optionResult;
                    } else {
                        // Choosing 1 opens the recharge menu, which is then driven at step 10.
                        selectedIndex = 8;
                        expandStep = 10;
                        RechargeMenu.start();
                        result = -1;
                    }
                } else if (expandStep == 8) {
                    BagScreen.update();
                    result = -1;
                } else if (expandStep == 10) {
                    int rechargeResult;
                    // When the recharge menu returns 0, the role screen comes back but this frame
                    // still returns -1; other results pass through.
                    if ((rechargeResult = RechargeMenu.update()) != 0) {
                        result = rechargeResult;
                    } else {
                        selectedIndex = 0;
                        result = -1;
                    }
                } else if (expandStep == 11) {
                    if (TipPanel.tipVisible && TipPanel.checkTipResult() >= 0) {
                        TipPanel.tipVisible = false;
                    }
                    int renameResult;
                    // A result of 1 sends the new name. The stream is opened, written and turned
                    // into bytes before it is closed, and those bytes become packet 4424.
                    if ((renameResult = GeneralPanel.pollRename(1)) == 0) {
                        if (bagMode) {
                            result = 0;
                        } else {
                            expandStep = 0;
                            result = -1;
                        }
                    } else {
                        if (renameResult == 1) {
                            TipPanel.showInfoDialog(LocaleStrings.localize(1835, "di_\u63d0\u793a\u541b\u4e3b\u6539\u540d", null));
                            String newName = GeneralPanel.renameText;
                            String streamName = "reqRoleRename";
                            DataReader.createOutput("reqRoleRename");
                            DataReader.writeUTF(streamName, newName);
                            byte[] payload = DataReader.toByteArray(streamName);
                            DataReader.closeOutput(streamName);
                            PacketBatch.addPayload((short) 4424, payload);
                        }
                        result = -1;
                    }
                    int lastResult = result;
                } else {
                    result = -1;
                }
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 10) {
                // When the screen's update returns 0, the equipment panel is rebuilt before
                // returning to the role screen.
                if (update() == 0) {
                    initEquipmentPanel();
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 12) {
                // The army screen's result is returned as is, bypassing the -1 at the end.
                return ArmyPanel.tick();
            }
        }
        return -1;
    }
}
