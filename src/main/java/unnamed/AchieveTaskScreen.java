/*
 * Runs a task and achievement screen that is driven by static state. openPanel lays out a centred
 * frame with a four-tab strip and asks the server for the task list. After that, the host calls
 * updateState every frame and render to draw. updateState dispatches on state (MAIN list, DETAIL
 * page, RECEIVE popup, COMPLETE achievement views) and returns 0 on its exit paths, otherwise -1.
 * Server replies come in through the public on… handlers and readSummary, which fill parallel
 * arrays indexed [category][row]. Per-task details are fetched one task at a time and carried
 * across list refreshes by matching ids. Every request is built in a DataReader output buffer
 * named after the request and queued with PacketBatch.addPayload under a numeric packet id.
 */
package unnamed;

public final class AchieveTaskScreen {
    /**
     * The screen size is read when the class loads. openPanel and openTaskDetail read it again,
     * but scale and the sizes derived from it below are computed only once, at class load.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int fontHeight = UiDraw.getFontHeight();
    /**
     * Height of a style-8 frame from TipPanel. It is used as the height of every bottom button
     * (return, back, previous, page, next) and as the spacing above footers.
     */
    private static int gap = TipPanel.getFrameHeight(8);

    /**
     * Integer scaling from a 240-pixel-wide reference screen. A width of 240 gives scale 5,
     * buttonWidth 50 and rowHeight 70. A width of 480 gives scale 10, buttonWidth 60 and rowHeight
     * 80. A width of 320 gives 1600/240 = 6, because the division truncates.
     */
    private static int scale = 5 * screenWidth / 240;
    private static int buttonWidth = 2 * scale + 40;
    private static int rowHeight = 2 * scale + 60;
    /**
     * Detail-page text width, scroll height and title height. openTaskDetail sets them and
     * drawDetail and layoutDetail read them, so openTaskDetail must run before either.
     */
    private static int textWidth = 0;
    private static int textHeight = 0;
    private static int titleHeight = 0;
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * True from openPanel until the first onTaskList reply. While it is set, an empty task list
     * shows the loading message instead of the no-tasks message.
     */
    private static boolean menuReady = false;
    /**
     * Lets showTipOnce send its achievement request and show its dialog only the first time the
     * tip text reports state 1.
     */
    private static boolean tipShown = true;

    private static final byte MAIN = 0;
    private static final byte DETAIL = 1;
    private static final byte RECEIVE = 2;
    private static final byte COMPLETE = 3;
    /**
     * Current top-level mode, one of MAIN, DETAIL, RECEIVE or COMPLETE. updateState and render
     * both branch on it, so a change here takes effect on the next update and on the next frame
     * drawn.
     */
    private static int state;
    //显示的区域
    private static final byte TASK_AREA = 0;
    /**
     * Tab indices 0 and 1 get their own layout and open logic in updateState. Tabs 2 and 3 share
     * the generic branch.
     */
    private static final byte ACHIEVMENT_AREA = 1;


    /**
     * One image-id pair per tab of the "menu" strip, passed whole to TabStrip.addTabItem. The four
     * rows give the four tabs that index the four task categories read by readTaskList.
     */
    private static short[][] iconIds = {{2325, 2322},
                                        {2324, 2321},
                                        {2351, 2350},
                                        {2375, 2374}};

    private static final short PADDING = 10;
    private static final short TOP_SPACE = 35;

    private static final short PANEL_PADDING = 5;


    /**
     * Each of these is {x, y, width, height}. openPanel fills them, and drawMenu recomputes them
     * only while any of them is null.
     */
    private static short[] menuBounds;
    private static short[] panelBounds;
    private static short[] listBounds;
    private static short[] returnBounds;
    private static final byte FOCUS_MENU = 0;
    private static final byte FOCUS_BUTTON = 1;
    private static byte focus;
    /**
     * Tab of the "menu" strip handled in the previous update. -1 means nothing has been laid out
     * yet, so the next updateState sees a change and builds the list for whatever TabStrip
     * reports.
     */
    private static byte menuIndex;
    /**
     * Despite its name, this holds the height of one task-list row: tile 1992's height plus 3.
     * Every ListManager row is given this size, and drawMenu draws and culls rows with it.
     */
    private static short scrollOffset;
    /**
     * Number of rows in the current task tab. It is -1 before data or layout exist, and drawMenu
     * treats any value of 0 or less as an empty list.
     */
    private static int itemCount = -1;

    private static int selectedIndex;
    /**
     * 0 means the list rows are actionable. 1 is used when the tab has no rows, and then
     * confirming checks the score menu selection instead of opening a task.
     */
    private static int actionState;
    private static String scoreKey = "comCheckScore";
    private static final byte NORMAL = 0;
    /**
     * Focus inside the detail page. NORMAL (0) lets the scroll area take drag and key input. 1
     * hands input to the award, return and input buttons.
     */
    private static byte expanded;
    /**
     * Category, server id and row index of the task whose detail page is open. openTaskDetail sets
     * them together. itemIndex is -1 when the id is not in that category.
     */
    private static byte category;
    private static long taskId;
    private static int itemIndex;
    /**
     * Last non-empty text read from the "task" input window. It is sent with the award request
     * when the task is not yet done.
     */
    private static String inputText;
    /**
     * Position and size, relative to the detail scroll content, of the inline icon parsed from a
     * guide text. updateDetail uses them for hit-testing and drawDetail for drawing.
     */
    private static short[] linkBounds;
    private static String iconName = null;
    /**
     * Guide text split around the /icon[...] marker: the part before the icon and the part after
     * it.
     */
    private static String[] linkParts;
    /**
     * Screen the detail page goes back to. 0 is this screen's MAIN list; 1, 2, 3 and 4 lead to
     * CityMap, FiefBuildMap, GuideScreen and FiefMapScreen in updateDetail, onTaskInfo and
     * onAwardResult.
     */
    private static byte returnTo;
    /**
     * Sub-view of COMPLETE: 0 is the paged achievement list with tabs, 1 is a single achievement's
     * detail, and 2 is the popup list.
     */
    private static int view;
    /**
     * Which list opened the achievement detail: 0 is view 0's list, 1 is view 2's popup list. It
     * decides which record is claimed and where "back" leads.
     */
    private static int detailSource;
    /**
     * Set before an award request. In onAwardResult, 0 routes the result as a task award and 1
     * refreshes AchievementPanel.
     */
    private static int claimSource;
    private static short[] prevBounds;
    private static short[] nextBounds;
    private static short[] pageBounds;
    private static short[] backBounds;
    private static String achieveLabelKey = "lableachieve";
    private static String achieveListKey = "achievelist";
    private static int tabIndex;
    /**
     * Focus in achievement view 0: 0 is the list, 1 the previous button, 2 the page box, 3 the
     * next button and 4 the back button. The left and right keys step through 1..4 and can step
     * down to 0.
     */
    private static int buttonFocus;
    private static int listFocus;
    private static int listRowHeight;
    private static int listSelected;
    private static short[] panelRect;
    /**
     * One flag per achievement tab, set whenever a list or rank request for that tab is sent.
     * While a flag is set, an empty list shows the waiting text, the page box reads 0/0 and every
     * view-0 update calls TipPanel.enableGlass.
     */
    private static boolean[] claimed = {false, false, false, false};
    /**
     * Focus in achievement view 1: 0 is the scrolling text, 1 is the button row of receiveComKey.
     */
    private static int popupFocus;
    private static String achievePanelKey = "achievepanel";
    private static String popupTitle = "";
    private static String receiveComKey = "receivecom";
    private static int popupSelection;
    private static boolean firstOpen = true;
    private static String detailText = "";
    /**
     * Achievement state copied from AchievementPanel.achieveStates when its detail is requested.
     * Only state 2 offers the claim button in view 1.
     */
    private static int detailStatus;
    /**
     * Focus in achievement view 2: 0 is the popup list, 1 is its button row. setupView starts it
     * at 1.
     */
    private static int popupMode;
    private static String popupListKey = "achievepoplist";
    private static String popupComKey = "achievepopcom";
    private static int popupIndex;
    private static int popupRowHeight;
    private static short[] popupBounds;
    private static int popupListFocus;
    /**
     * Row of the popup list selected when the last input was read. It is used to pick the
     * achievement record for detail and claim requests.
     */
    private static int popupSlot;
    /**
     * Task data, indexed [category 0..3][row]. readTaskList allocates the first index once and
     * replaces every row array on each list reply. The id, name, done and status arrays are filled
     * from the list; descriptions, targets, guides and rewards stay null until onTaskInfo fills
     * them.
     */
    static long[][] taskIds;
    static String[][] taskNames;
    private static boolean[][] taskDone;
    /**
     * Rows read from the first block of each category get 1, the rest keep 0. drawMenu counts
     * status-1 rows as finished and marks them with a badge.
     */
    static byte[][] taskStatus;
    private static String[][][] taskTargets;
    static String[][] taskDescs;
    private static String[][] taskGuides;
    /**
     * Category-0 rewards as {type, count} pairs. A type of -1000 or less is item -type-1000, a
     * type from -999 to -1 is resource index -type-1, and 0 or more is a GameDataStore index.
     */
    private static int[][][][] taskRewards;
    private static String[][] taskRewardText;
    /**
     * Per-category flag set by every readTaskList. updateState clears it for the shown tab and
     * rebuilds that tab's list once.
     */
    private static boolean[] dirty = new boolean[4];
    /**
     * Count of status-1 rows across all categories after a list reply, or the count carried by the
     * last summary packet.
     */
    private static int unreadCount;
    /**
     * Completion flag taken from a summary while no request is pending. Once it is set,
     * updateState asks for a fresh task list; readTaskList and requestTaskList clear it.
     */
    private static boolean loading;
    static int busy;//0表示正常状态，1表示请求数据但未收到
    private static boolean hasNew;



    private static long[][] cachedIds;
    private static long cachedKey;
    private static int cacheIndex;
    private static int cacheFlagA;
    private static int cacheFlagB;
    private static short[][] cachedBounds;
    private static String[][] cachedTexts;
    private static byte[][] cachedBytes;
    /**
     * Task id reported by the last summary. Other screens open its detail through onTaskList, and
     * the countdown in timeLeft belongs to it.
     */
    static long selectedTaskId = -1;
    /**
     * Remaining time in milliseconds for selectedTaskId. -1 means no countdown. updateTimeLeft
     * counts it down to 0, and a value of 0 lets openTaskDetail offer the award button to screens
     * other than MAIN and 3.
     */
    private static long timeLeft = -1;
    /**
     * Time of the last countdown step, so that updateTimeLeft subtracts only the time elapsed
     * since the previous call.
     */
    private static long lastTick;

    /**
     * Prepares the MAIN list screen and starts loading. The host must call this before updateState
     * and render, because the bounds arrays used there are built here.
     */
    public static void openPanel() {
        state = MAIN;
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        state = MAIN;


        int i;
        // Height of tile 1876, reserved above the list for the tab and title strip. This local
        // shadows the static titleHeight, which stays as it was.
        int titleHeight = GameScreen2.getTileY(1876, 0);

        short[] cSize;
        {
            cSize = GameScreen.computeViewport();
        }

        short width = cSize[0];
        short height = cSize[1];
        // The menu frame is centred on the screen at the size that `GameScreen` reports.
        menuBounds = new short[]{(short) ((screenWidth - width) / 2),
                                 (short) ((screenHeight - height) / 2),
                                 width, height};

        // Panel inset: 10 on each side, 35 at the top for the title, and 35 at the bottom for the
        // return button. A 240x320 frame at (0,0) gives a panel of (10,35,220,250).
        panelBounds = new short[]{(short) (menuBounds[0] + PADDING),
                                  (short) (menuBounds[1] + TOP_SPACE),
                                  (short) (menuBounds[2] - 2 * PADDING),
                                  (short) (menuBounds[3] - TOP_SPACE - 35)};
        // List area 5 inside the panel and below the title strip, 20 narrower than the panel. With
        // a title height of 20 the panel above gives (15,60,200,220), since 250-20-10 = 220.
        listBounds = new short[]{(short) (panelBounds[0] + PANEL_PADDING),
                                 (short) (panelBounds[1] + titleHeight + PANEL_PADDING),
                                 (short) (panelBounds[2] - 20),
                                 (short) (panelBounds[3] - titleHeight - 2 * PANEL_PADDING)};
        // Return button width follows the same 40 + 2*scale rule as buttonWidth. The button sits 2
        // pixels inside the panel's right edge and 3 pixels below the panel.
        int i1 = 40 + 2 * scale;
        returnBounds = new short[]{(short) (panelBounds[0] + panelBounds[2] - i1 - 2),
                                   (short) (panelBounds[1] + panelBounds[3] + 3),
                                   (short) i1,
                                   (short) gap};
        // The strip is removed before it is added, so reopening the screen does not stack a second
        // set of tab items on the "menu" key.
        TabStrip.removeTab("menu");
        TabStrip.addTab("menu", panelBounds);
        for (i = 0; i < iconIds.length; i++) {
            TabStrip.addTabItem("menu", iconIds[i], "");
        }
        // Focus starts on the return button. menuIndex -1 makes the first updateState see a tab
        // change and lay out the list.
        focus = FOCUS_BUTTON;
        menuIndex = -1;
        GameScreen.layoutIcon();
        returnTo = MAIN;
        // Marks a request as pending (busy = 1). menuReady then keeps the loading message up until
        // onTaskList arrives.
        requestTaskList();
        menuReady = true;
        CityMap.setFlickerVisible(2, false);
        GameScreen.setEnabled(false);
    }

    /**
     * Runs while the "achievetip" text is active. The first time that text reports state 1, it
     * requests page 1 of achievement list type 3 and shows a waiting dialog. The text state is
     * reset on every call.
     */
    public static void showTipOnce() {
        if (GameScreen2.getTextState("achievetip") == 1) {
            if (tipShown) {
                tipShown = false;
                requestAchieveList(3, 1);
                TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_联网数据请求", null));
            }
        }
        GameScreen2.resetText("achievetip");
    }

    /**
     * Places the "achievetip" text by the size of tile 3374: centred horizontally, with its top at
     * a third of the screen minus a third of the tile height. A 240x320 screen and a 100x60 tile
     * give (70, 86).
     */
    public static void layoutTip() {
        int i1 = GameScreen2.getTileY(3374, 0);
        int i = GameScreen2.getTileX(3374, 0);
        GameScreen2.setTextMargin("achievetip", screenWidth / 2 - i / 2,
                 screenHeight / 3 - i1 / 3);
        GameScreen2.alignText("achievetip", 0);
    }


    /**
     * Called once per frame. Input is read only while TipPanel's action state is 0. State 2, or a
     * confirm key caught here, then acts on whatever has focus. Each branch must keep the focus
     * fields in their ranges, because render reads them to draw highlights.
     */
    public static int updateState() {
        // hasNew is cleared on every update, so a new-task signal from readSummary lasts only
        // until the next frame this screen processes.
        hasNew = false;
        // While a tip dialog is up it takes all input. This update does nothing but wait for
        // checkTipResult to reach 0 and hide the dialog.
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() == 0) {
                TipPanel.setTipVisible(false);
            }
        } else if (state == MAIN) {
            int cmd = TipPanel.getActionState();
            boolean flag = false;
            if (cmd == 0) {
                // A touch inside the return button moves focus there. Only the confirm step below
                // acts on it.
                if (WindowRegistry.fillRect(1, returnBounds[0], returnBounds[1], returnBounds[2], returnBounds[3])) {
                    focus = FOCUS_BUTTON;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144) || GameScreen.pollIconClick() == 1) {
                    focus = FOCUS_BUTTON;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else {
                    // While the return button has focus, key codes 1 and 2 move focus between list
                    // and button, and 65536 sets flag as a confirm. While the list has focus, the
                    // keys are left for ListManager.handleInput.
                    if (focus != FOCUS_MENU) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            focus = FOCUS_MENU;
                            actionState = 0;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(2)) {
                            focus = FOCUS_BUTTON;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(65536)) {
                            WindowRegistry.clearInput();
                            flag = true;
                        }
                    }
                    // Comparing the tab before and after TabStrip.handleKey separates two cases:
                    // the same tab, where its list input is handled, and a new tab, where its list
                    // is rebuilt from scratch.
                    byte last = menuIndex;
                    TabStrip.handleKey("menu", 3);
                    menuIndex = (byte) TabStrip.getSelectedIndex("menu");
                    if (last == menuIndex) {
                        // A new list is requested when there is no data yet or a summary flagged
                        // changes. busy == 0 stops a second request while one is still in flight.
                        if ((taskIds == null || loading) && busy == 0) {
                            returnTo = MAIN;
                            requestTaskList();
                        }
                        byte index = menuIndex;
                        // The dirty flag is cleared before rebuilding, so a list reply arriving
                        // later sets it again and triggers another rebuild.
                        boolean flag1 = dirty[index];
                        dirty[index] = false;
                        if (flag1) {
                            rebuildTaskList();
                        }
                        int cmd1 = TipPanel.getActionState();
                        MenuManager.getSelected(scoreKey);
                        // Rebuilds only when the ListManager row count differs from the data, so
                        // calling it every frame costs a size comparison and no more.
                        rebuildTaskList();
                        // >=10000 表示确认该行, <=-100 表示选中该行
                        int i1 = ListManager.handleInput("task", focus == FOCUS_MENU && actionState == 0 ? 3 : 2);
                        boolean toButton = false;
                        if (i1 >= 10000) {
                            i1 -= 10000;
                            selectedIndex = (byte) i1;
                            focus = FOCUS_MENU;
                            actionState = 0;
                            openSelected();
                        } else if (i1 <= -100) {
                            selectedIndex = (byte) (-i1 - 100);
                            focus = FOCUS_MENU;
                            actionState = 0;
                        } else if (itemCount != 0 && i1 == itemCount) {
                            toButton = true;
                        } else if (i1 != -1) {
                            selectedIndex = (byte) i1;
                        }
                        if (toButton) {
                            focus = FOCUS_BUTTON;
                        } else if (cmd1 == 2) {
                            openSelected();
                        }
                    } else {
                        // The new tab is the task tab. The list is placed below tile 2523 and gets
                        // one row per task, each scrollOffset high. An empty tab switches
                        // actionState to 1.
                        if (menuIndex == TASK_AREA) {
                            itemCount = -1;
                            if (taskIds != null && taskIds[0] != null) {
                                itemCount = taskIds[0].length;
                            }
                            int titleHeight1 = GameScreen2.getTileY(2523, 0);
                            // List height left below the tab header image. With a list height of
                            // 220 and a header of 20, the list gets 200.
                            int i1 = listBounds[3] - titleHeight1;
                            scrollOffset = (short) (GameScreen2.getTileY(1992, 0) + 3);
                            MenuManager.removeMenu(scoreKey, true);
                            String[] labels = {"checkScore"};
                            short[] actions = {2843};
                            short[] bounds = {listBounds[0], (short) (listBounds[1] + titleHeight1),
                                              listBounds[2], (short) i1};
                            ListManager.removeList("task");
                            if (ListManager.addList("task", bounds) == 0) {
                                for (int i2 = 0; i2 < itemCount; i2++) {
                                    ListManager.setItemSize("task", scrollOffset);
                                }
                            }
                            if (itemCount == 0) {
                                actionState = 1;
                            } else {
                                actionState = 0;
                            }
                            focus = FOCUS_MENU;
                        } else if (menuIndex == ACHIEVMENT_AREA) {
                            itemCount = -1;
                            if (taskIds != null && taskIds[1] != null) {
                                itemCount = taskIds[1].length;
                            }
                            int titleHeight1 = GameScreen2.getTileY(2523, 0);
                            int i1 = listBounds[3] - titleHeight1;
                            scrollOffset = (short) (GameScreen2.getTileY(1992, 0) + 3);
                            MenuManager.removeMenu(scoreKey, true);
                            String[] labels = {"checkScore"};
                            short[] actions = {2843};
                            short[] bounds = {listBounds[0], (short) (listBounds[1] + titleHeight1),
                                              listBounds[2], (short) i1};
                            ListManager.removeList("task");
                            if (ListManager.addList("task", bounds) == 0) {
                                for (int i2 = 0; i2 < itemCount; i2++) {
                                    ListManager.setItemSize("task", scrollOffset);
                                }
                            }
                            if (itemCount == 0) {
                                actionState = 1;
                            } else {
                                actionState = 0;
                            }
                            focus = FOCUS_MENU;
                        } else {
                            itemCount = -1;
                            if (taskIds != null && taskIds[menuIndex] != null) {
                                itemCount = taskIds[menuIndex].length;
                            }
                            int i1 = listBounds[3] - 20;
                            scrollOffset = (short) (GameScreen2.getTileY(1992, 0) + 3);
                            short[] bounds = {listBounds[0],
                                              (short) (listBounds[1] + 20),
                                              listBounds[2], (short) i1};
                            MenuManager.removeMenu(scoreKey, true);
                            String[] labels = {"checkScore"};
                            short[] actions = {2843};
                            ListManager.removeList("task");
                            if (ListManager.addList("task", bounds) == 0) {
                                for (int i2 = 0; i2 < itemCount; i2++) {
                                    ListManager.setItemSize("task", scrollOffset);
                                }
                            }
                            if (itemCount == 0) {
                                actionState = 1;
                            } else {
                                actionState = 0;
                            }
                            focus = FOCUS_MENU;
                        }
                        // Scroll texts are keyed "task" plus the row number, so stale entries from
                        // the previous tab must be cleared before the new rows draw.
                        ScrollTextManager.clearScrollTexts();
                    }
                }
            }
            if (cmd == 2 || flag) {
                // Confirming the return button tears down the menu image, the task list and the
                // scroll texts, then returns 0 to the caller.
                if (focus == FOCUS_BUTTON) {
                    WindowRegistry.clearInput();
                    ImageCache.removeEntry("menu");
                    ListManager.removeList("task");
                    ScrollTextManager.clearScrollTexts();
                    return 0;
                }
                if (focus == FOCUS_MENU) {
                    if (menuIndex == TASK_AREA) {
                        if (actionState == 0) {
                            GameScreen.skipFrame = true;
                            state = DETAIL;
                            returnTo = MAIN;
                            // Opens the task's page first so category and itemIndex are set. Its
                            // cached description is used only when the task is not the one named
                            // by selectedTaskId; otherwise fresh details are requested and
                            // onTaskInfo switches to DETAIL.
                            openTaskDetail(TASK_AREA, taskIds[TASK_AREA][selectedIndex]);
                            if (taskDescs[category][itemIndex] != null
                                    && taskIds[TASK_AREA][selectedIndex] != selectedTaskId) {
                                state = DETAIL;
                            } else {
                                requestTaskInfo(category, taskId);
                                TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_联网获取信息", null));
                            }
                        } else if (actionState == 1 && MenuManager.getSelected(scoreKey) == 0) {
                            MenuManager.removeMenu(scoreKey, true);
                            state = COMPLETE;
                            view = 0;
                            setupView();
                        }
                    } else if (menuIndex == ACHIEVMENT_AREA) {
                        if (actionState == 0) {
                            GameScreen.skipFrame = true;
                            returnTo = MAIN;
                            openTaskDetail(menuIndex, taskIds[menuIndex][selectedIndex]);
                            // Cached details are reused only when category is not 1. Category-1
                            // tasks are fetched from the server every time they are opened.
                            if (taskDescs[category][itemIndex] != null && category != 1) {
                                state = DETAIL;
                            } else {
                                requestTaskInfo(category, taskId);
                                TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_联网获取信息", null));
                            }
                        } else if (actionState == 1 && MenuManager.getSelected(scoreKey) == 0) {
                            MenuManager.removeMenu(scoreKey, true);
                            state = COMPLETE;
                            view = 0;
                            setupView();
                        }
                    } else {
                        openSelected();
                    }
                }
            }
            return -1;
        } else if (state == DETAIL) {
            updateDetail();
        } else if (state == RECEIVE) {
            // A selection string ending in "2" means the popup was confirmed. Item 0 sends the
            // award request and returns to MAIN; item 2 only returns.
            String str = MenuManager.pollSelection("taskpop", 3);
            if (str.endsWith("2")) {
                byte d1 = MenuManager.getSelected("taskpop");
                if (d1 == 0) {
                    claimSource = 0;
                    requestAward(taskId, null);
                    TipPanel.showInfoDialog(LocaleStrings.localize(1911, "di_提示领取任务", null));
                    state = MAIN;
                } else if (d1 == 2) {
                    state = MAIN;
                }
            }
        } else if (state == COMPLETE) {
            // Paged achievement list with four tabs. The lastTab snapshot is what lets a tab
            // switch trigger a new request.
            if (view == 0) {
                boolean flag = false;
                int cmd = TipPanel.getActionState();
                if (cmd == 0) {
                    int lastTab = tabIndex;
                    TabStrip.handleKey(achieveLabelKey, 3);
                    tabIndex = TabStrip.getSelectedIndex(achieveLabelKey);
                    // Touches are tested in the order back, next, page, previous. Each only moves
                    // buttonFocus, and confirming acts on it further down.
                    if (WindowRegistry.fillRect(1, backBounds[0], backBounds[1], backBounds[2], backBounds[3])) {
                        buttonFocus = 4;
                        WindowRegistry.clearInput();
                        TipPanel.markActionTime();
                    } else if (WindowRegistry.fillRect(1, nextBounds[0], nextBounds[1], nextBounds[2], nextBounds[3])) {
                        buttonFocus = 3;
                        WindowRegistry.clearInput();
                        TipPanel.markActionTime();
                    } else if (WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
                        buttonFocus = 2;
                        WindowRegistry.clearInput();
                        TipPanel.markActionTime();
                    } else if (WindowRegistry.fillRect(1, prevBounds[0], prevBounds[1], prevBounds[2], prevBounds[3])) {
                        buttonFocus = 1;
                        WindowRegistry.clearInput();
                        TipPanel.markActionTime();
                    } else if (WindowRegistry.isKeyPressed(262144)) {
                        buttonFocus = 4;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else {
                        // Focus 0 is the list. In that case the arrow keys belong to
                        // `ListManager.handleInput` below rather than to the bottom button row, which runs
                        // from 1 to 4.
                        if (buttonFocus != 0) {
                            if (WindowRegistry.isKeyPressed(1)) {
                                // Stepping left from button 1 reaches 0, which hands the arrow
                                // keys back to the list. Stepping right stops at 4.
                                if (buttonFocus > 0) {
                                    buttonFocus--;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(2)) {
                                if (buttonFocus < 4) {
                                    buttonFocus++;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                flag = true;
                                WindowRegistry.clearInput();
                            }
                        }
                        // On a tab switch the old rows are dropped and page 1 of the new tab is
                        // requested. Tab 3 uses the rank request (packet 4482 with page 1) and the
                        // other tabs use requestAchieveList. The tab is marked claimed until a
                        // reply fills it.
                        if (lastTab != tabIndex) {
                            // `TabStrip.getSelectedIndex` can report -1 (nothing selected). It is pinned
                            // to 0 so that `claimed[tabIndex]` stays in range.
                            if (tabIndex == -1) {
                                tabIndex = 0;
                            }
                            ListManager.removeItems(achieveListKey);
                            if (tabIndex == 3) {
                                claimed[tabIndex] = true;
                                String url = "reqChieveRank";
                                DataReader.createOutput("reqChieveRank");
                                DataReader.writeShort(url, (short) 1);
                                byte[] info = DataReader.toByteArray(url);
                                DataReader.closeOutput(url);
                                PacketBatch.addPayload((short) 4482, info);
                            } else {
                                claimed[tabIndex] = true;
                                requestAchieveList(tabIndex, 1);
                            }
                        }
                        // Same return encoding as the task list. For example, 10002 confirms row
                        // 2, -101 selects row 1, and the item count moves focus down to the
                        // previous button at index 1. Results are ignored while the list is empty.
                        listFocus = ListManager.handleInput(achieveListKey, 3);
                        listSelected = ListManager.getSelected(achieveListKey);
                        if (ListManager.getItemCount(achieveListKey) != 0) {
                            if (listFocus >= 10000) {
                                listFocus -= 10000;
                                buttonFocus = 0;
                                flag = true;
                            } else if (listFocus == ListManager.getItemCount(achieveListKey)) {
                                listFocus = ListManager.getItemCount(achieveListKey) - 1;
                                buttonFocus = 1;
                            } else if (listFocus != -1 && listFocus <= -100) {
                                listFocus = -listFocus - 100;
                                buttonFocus = 0;
                            }
                        }
                    }
                }
                // A page number typed into the "compage" window is polled every frame until
                // handlePageInput accepts it and closes the window.
                if (tabIndex == 3) {
                    String url = WindowRegistry.getWindowText("compage");
                    if (!url.equals("")) {
                        handlePageInput(url);
                    }
                } else {
                    String url = WindowRegistry.getWindowText("compage");
                    if (!url.equals("")) {
                        handlePageInput(url);
                    }
                }
                if (tabIndex == -1) {
                    tabIndex = 0;
                }
                if (claimed[tabIndex]) {
                    TipPanel.enableGlass();
                }
                // Nothing below runs unless the action state is 2 or a confirm was caught this
                // frame.
                if (cmd != 2 && !flag) {
                    return -1;
                }
                int i = -1;
                // On the rank tab, rows cannot be opened. Only the page box, which opens the page
                // input seeded with the current page, and the back button, which returns 0, have
                // effects here.
                if (tabIndex == 3) {
                    if (buttonFocus == 1) {
                        if (tabIndex >= 0) { }
                    } else if (buttonFocus == 2) {
                        WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), AchievementPanel.page + "", 0, 1, 5, 1, false);
                    } else if (buttonFocus == 3) {
                        if (tabIndex >= 0) { }
                    } else if (buttonFocus == 4) {
                        i = 0;
                    }
                } else if (buttonFocus == 0) {
                    // Rows in state 0 cannot be opened. For any other row, the state is kept for
                    // view 1, detailText is cleared until the reply arrives, and the record's
                    // detail is requested.
                    if (AchievementPanel.achieveStates[listSelected] != 0) {
                        detailSource = 0;
                        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_联网数据请求", null));
                        detailText = null;
                        detailStatus = AchievementPanel.achieveStates[listSelected];
                        requestAchieveDetail(AchievementPanel.achieveRecords[listSelected]);
                    }
                } else if (buttonFocus == 1) {
                    if (tabIndex >= 0) { }
                } else if (buttonFocus == 2) {
                    WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), AchievementPanel.page + "", 0, 1, 5, 1, false);
                } else if (buttonFocus == 3) {
                    if (tabIndex >= 0) { }
                } else if (buttonFocus == 4) {
                    i = 0;
                }
                return i;
            } else if (view == 1) {
                int cmd = TipPanel.getActionState();
                popupSelection = MenuManager.getSelected(receiveComKey);
                int i = -1;
                boolean skip = false;
                if (cmd == 0) {
                    // At the edges of the button row, key 2 on the last button is swallowed, and
                    // key 1 on the first button hands focus back to the scrolling text.
                    if (popupFocus == 1 && WindowRegistry.isKeyPressed(2) && popupSelection == MenuManager.countItems(receiveComKey) - 1) {
                        WindowRegistry.clearInput();
                    } else if (popupFocus == 1 && WindowRegistry.isKeyPressed(1) && popupSelection == 0) {
                        WindowRegistry.clearInput();
                        popupFocus = 0;
                    }
                    // Key 131072 jumps to the first button only while firstOpen is set. The key is
                    // consumed either way.
                    if (WindowRegistry.isKeyPressed(131072)) {
                        if (firstOpen) {
                            popupFocus = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(receiveComKey, 0);
                        }
                        WindowRegistry.clearInput();
                    }
                    if (WindowRegistry.isKeyPressed(262144)) {
                        popupFocus = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(receiveComKey, MenuManager.countItems(receiveComKey) - 1);
                        WindowRegistry.clearInput();
                    }
                    // A result ending in "2" confirms the selected button. One ending in "1" gives
                    // the buttons focus and skips scrolling for the rest of this update.
                    String combo = MenuManager.pollSelection(receiveComKey, popupFocus == 1 ? 3 : 2);
                    if (combo.endsWith("2")) {
                        cmd = 2;
                    } else if (combo.endsWith("1")) {
                        popupFocus = 1;
                        skip = true;
                    }
                    if (!skip) {
                        // While the text has focus it scrolls. A drag result of 2, or the entry's
                        // creation height (field 3) being at least field 7, moves focus to the
                        // buttons.
                        int result = ImageCache.handleDrag(achievePanelKey, popupFocus == 0 ? 3 : 2);
                        if (popupFocus == 0 && (result == 2
                                || ImageCache.getEntry(achievePanelKey)[3] >= ImageCache.getEntry(achievePanelKey)[7])) {
                            popupFocus = 1;
                            if (result == 2) {
                                WindowRegistry.clearInput();
                            }
                        }
                    }
                }
                if (!skip && cmd == 2) {
                    // For a claimable achievement (state 2), button 0 claims and button 1 goes
                    // back. Otherwise button 0 is the only way back. The claimed record comes from
                    // the list that opened this view.
                    if (detailStatus == 2) {
                        if (popupSelection == 0) {
                            TipPanel.showInfoDialog(LocaleStrings.localize(1929, "di_提示领取成就", null));
                            claimSource = 1;
                            if (detailSource == 0) {
                                requestAward(AchievementPanel.achieveRecords[listSelected], null);
                            } else if (detailSource == 1) {
                                requestAward(AchievementPanel.achieveRecords[popupSlot], null);
                            }
                        } else if (popupSelection == 1) {
                            i = 0;
                        }
                    } else if (popupSelection == 0) {
                        i = 0;
                    }
                }
                // Going back returns to the list view when the detail came from view 0. When it
                // came from the popup list, it returns 0 to close instead.
                if (i == 0) {
                    if (detailSource == 0) {
                        view = 0;
                    } else if (detailSource == 1) {
                        return 0;
                    }
                }
            } else if (view == 2) {
                boolean flag = false;
                int cmd = TipPanel.getActionState();
                popupIndex = MenuManager.getSelected(popupComKey);
                int i = -1;
                boolean skip = false;
                if (cmd == 0) {
                    if (popupMode == 1 && WindowRegistry.isKeyPressed(2) && popupIndex == MenuManager.countItems(popupComKey) - 1) {
                        WindowRegistry.clearInput();
                    } else if (popupMode == 1 && WindowRegistry.isKeyPressed(1) && popupIndex == 0) {
                        WindowRegistry.clearInput();
                    }
                    if (WindowRegistry.isKeyPressed(131072)) {
                        popupMode = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(popupComKey, 0);
                        WindowRegistry.clearInput();
                    }
                    if (WindowRegistry.isKeyPressed(262144)) {
                        popupMode = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(popupComKey, MenuManager.countItems(popupComKey) - 1);
                        WindowRegistry.clearInput();
                    }
                    String combo = MenuManager.pollSelection(popupComKey, popupMode == 1 ? 3 : 2);
                    if (combo.endsWith("2")) {
                        cmd = 2;
                    } else if (combo.endsWith("1")) {
                        popupMode = 1;
                        skip = true;
                    }
                    if (!skip) {
                        popupSlot = ListManager.getSelected(popupListKey);
                        // The list takes input in mode 3 only when it has focus. Moving past the
                        // last row gives focus to the buttons, a -1 result resets the focus row to
                        // 0, and codes of -100 or less select a row.
                        popupListFocus = ListManager.handleInput(popupListKey, popupMode == 0 ? 3 : 2);
                        if (ListManager.getItemCount(popupListKey) != 0) {
                            if (popupListFocus >= 10000) {
                                popupListFocus -= 10000;
                                popupMode = 0;
                                flag = true;
                            } else if (popupListFocus == ListManager.getItemCount(popupListKey)) {
                                popupListFocus = ListManager.getItemCount(popupListKey) - 1;
                                if (popupListFocus == ListManager.getItemCount(popupListKey) - 1) {
                                    popupMode = 1;
                                }
                            } else if (popupListFocus == -1) {
                                popupListFocus = 0;
                            } else if (popupListFocus <= -100) {
                                popupListFocus = -popupListFocus - 100;
                                popupMode = 0;
                            }
                        }
                    }
                }
                if (!skip && (cmd == 2 || flag)) {
                    if (popupMode == 0) {
                        // Row 2 is drawn as an ellipsis in drawPopupList and cannot be opened. Any
                        // other row requests its detail with detailSource 1.
                        if (popupSlot != 2) {
                            detailSource = 1;
                            TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_联网数据请求", null));
                            detailText = null;
                            detailStatus = AchievementPanel.achieveStates[popupSlot];
                            requestAchieveDetail(AchievementPanel.achieveRecords[popupSlot]);
                        }
                    } else if (popupMode == 1) {
                        // Button 0 rebuilds and shows the achievement list view. Button 1 returns
                        // 0.
                        if (popupIndex == 0) {
                            view = 0;
                            setupView();
                        } else if (popupIndex == 1) {
                            i = 0;
                        }
                    }
                }
                if (i == 0) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Draws the current state over the backup released first. It must use the same bounds and
     * focus fields that updateState maintains, since highlights come straight from those fields.
     */
    public static void render() {
        GameScreen.releaseBackup();
        if (state != MAIN) {
            GameScreen.dispatchMenuCommand();
        }
        // skipFrame paints a full-screen box in the palette colours of the current display mode.
        // It is cleared only while in MAIN, so the box keeps being drawn in every other state.
        if (GameScreen.skipFrame) {
            if (state == MAIN) {
                GameScreen.skipFrame = false;
            }

            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (state == MAIN) {
            drawMenu();
        } else if (state == DETAIL) {
            drawDetail();
        } else if (state == RECEIVE) {
            // The popup frame extends 10 pixels beyond the taskpop menu bounds on every side.
            TipPanel.drawWindow(4, MenuManager.getBounds("taskpop")[0] - 10, MenuManager.getBounds("taskpop")[1] - 10, MenuManager.getBounds("taskpop")[2] + 20, MenuManager.getBounds("taskpop")[3] + 20);
            MenuManager.drawMenu("taskpop", true);
        } else if (state == COMPLETE) {
            if (view == 0) {
                // The header sits above panelRect by 3*lineHeight + 5. The tab strip and a
                // two-line score box are drawn in that space.
                int i1 = GameScreen2.getTileY(1876, 0);
                TipPanel.drawWindow(1, 0, 0, screenWidth, screenHeight);
                TipPanel.drawIconPanel((screenWidth - panelRect[2]) / 2, (panelRect[1] - 3 * lineHeight - 5) - 2,
                          9, panelRect[2], 3502, false);
                TabStrip.paintTab(achieveLabelKey);
                TipPanel.drawWindow(5, panelRect[0] + 2, -2 + (panelRect[1] - 3 * lineHeight - 5) + gap + 2,
                          panelRect[2] - 4, 5 + 2 * lineHeight);
                String cost = LocaleStrings.localize(1922, "re_标题成就点数", new String[][] {{"数值", (0L) + ""}});
                String rankText = "排行：" + (0) + " ";
                String progressText = LocaleStrings.localize(1923, "di_标题完成度", null) + "：" + 0 + "/" + 0;
                UiDraw.drawText(cost, panelRect[0] + 5, -2 + (panelRect[1] - 3 * lineHeight - 5) + gap + 2 +
                          (5 + 2 * lineHeight - 2 * lineHeight) / 2,
                          0, 8321219);
                UiDraw.drawText(rankText, panelRect[0] + 5, -2 + (panelRect[1] - 3 * lineHeight - 5) + gap + 2
                          + (5 + 2 * lineHeight - 2 * lineHeight) / 2 + lineHeight,
                          0, 8321219);
                UiDraw.drawText(progressText, panelRect[0] + 5 +
                          UiDraw.stringWidth(cost), -2 + (panelRect[1] - 3 * lineHeight - 5) + gap + 2
                          + (5 + 2 * lineHeight - 2 * lineHeight) / 2 + lineHeight,
                          0, 8321219);
                // Top of the list: panelRect[1] + lineHeight + 5. With lineHeight 16 and
                // panelRect[1] 63, rows start at y 84.
                int y = panelRect[1] - lineHeight + 2 * lineHeight + 5;
                final int width = panelRect[2] - 10;
                int i2 = panelRect[0] + 5;
                if (tabIndex != -1) {
                    // With no rows, the panel shows the waiting message if the tab's request is
                    // outstanding (claimed), and the no-achievements message otherwise.
                    if (ListManager.getItemCount(achieveListKey) <= 0) {
                        TipPanel.drawWindow(5, panelRect[0] + 5, panelRect[1] - UiDraw.getFontHeight() + 2 * UiDraw.getFontHeight() + 5,
                                  panelRect[2] - 10, panelRect[3] - i1 - 10);
                        if (tabIndex >= 0) {
                            if (claimed[tabIndex]) {
                                TipPanel.drawOutlinedText(LocaleStrings.localize(2059, "di_提示成就列表请求", null),
                                          panelRect[0] + 5, panelRect[1] - UiDraw.getFontHeight()
                                          + 2 * UiDraw.getFontHeight() + 5 + 5,
                                          8321219, 0, 0);
                            } else {
                                TipPanel.drawOutlinedText(LocaleStrings.localize(2060, "di_提示暂无成就信息", null),
                                          panelRect[0] + 5, panelRect[1] - UiDraw.getFontHeight()
                                          + 2 * UiDraw.getFontHeight() + 5 + 5,
                                          8321219, 0, 0);
                            }
                        } else {
                            TipPanel.drawOutlinedText(LocaleStrings.localize(2060, "di_提示暂无成就信息", null),
                                    panelRect[0] + 5, panelRect[1] - UiDraw.getFontHeight()
                                      + 2 * UiDraw.getFontHeight() + 5 + 5,
                                      8321219, 0, 0);
                        }
                    } else {
                        ListManager.drawList(achieveListKey, panelRect[0] + width, y, panelRect[3] - i1 - 10);
                        int temp[] = UiDraw.getClip();
                        UiDraw.setClip(panelRect[0] + 5, y - 3,
                                  width, panelRect[1] + panelRect[3] - y - 8);
                        // List field 4 is the scroll position. Each row is drawn at its offset
                        // minus that value, so scrolling never moves the frame.
                        short t = ListManager.getList(achieveListKey)[4];
                        for (int i3 = 0; i3 < ListManager.getItemCount(achieveListKey); i3++) {
                            if (tabIndex == -1) {
                                tabIndex = 0;
                            }
                            int i5 = ListManager.getItemOffset(achieveListKey, i3);
                            // Culls rows lying fully above the clip, or starting more than the
                            // visible height below the list top. Only visible rows are drawn.
                            if (i5 + listRowHeight - t <= 0
                                    || i5 - t > panelRect[1] + panelRect[3] - y - 10) {
                                continue;
                            }
                            // Rows in state 0 on the three achievement tabs use window style 8 to
                            // set them apart. Rank rows and other states use style 5.
                            if (tabIndex != 3 && AchievementPanel.achieveStates[i3] == 0) {
                                TipPanel.drawWindow(8, i2, y + i5 - t, width - 10, listRowHeight);
                            } else {
                                TipPanel.drawWindow(5, i2, y + i5 - t, width - 10, listRowHeight);
                            }

                            int h = listRowHeight;
                            int w = width - 10;
                            int y0 = y + i5 - t;
                            int x0 = i2;
                            int i6 = i3;
                            String flagString = new StringBuffer().append("(")
                                                .append(LocaleStrings.localize(1924, "di_标题未开启", null))
                                                .append(")").toString();
                            String flagString1 = new StringBuffer().append("(")
                                                 .append(LocaleStrings.localize(1925, "di_标题未完成", null))
                                                 .append(")").toString();
                            String flagString2 = new StringBuffer().append("(")
                                                 .append(LocaleStrings.localize(1926, "di_标题已完成", null))
                                                 .append(")").toString();
                            String flagString3 = new StringBuffer().append("(")
                                                 .append(LocaleStrings.localize(1927, "di_标题已达成", null))
                                                 .append(")").toString();
                            String flags[] = {flagString,
                                              flagString1,
                                              flagString2,
                                              flagString3};
                            short[] achImageIds = {0, 0, 1992, 3377};
                            // Rank rows show place, name and points from AchievementPanel. The
                            // other tabs show a numbered name with the localized status suffix
                            // chosen by the achievement's state (0..3).
                            if (tabIndex == 3) {
                                UiDraw.drawText(new StringBuffer().append(AchievementPanel.rankPlaces[i6]).append(".")
                                        .append(AchievementPanel.rankNames[i6]).append("(").append(AchievementPanel.rankPoints[i6]).append(")")
                                        .toString(), x0 + 5, y0 + (h - UiDraw.getFontHeight()) / 2, 0, 8321219);
                            } else {
                                if (AchievementPanel.achieveStates[i6] == 0) {
                                    // The name of a state-0 achievement is overwritten in
                                    // AchievementPanel's shared array with a placeholder, so any
                                    // other reader of that array sees the placeholder too.
                                    AchievementPanel.achieveNames[i6] = "??????";
                                }
                                // Numbering continues across pages of 10. Row index 0 on page 2 is
                                // shown as 11.
                                StringBuffer buffer = new StringBuffer()
                                        .append((AchievementPanel.page - 1) * 10 + (i6 + 1)).append(".");
                                UiDraw.drawText(buffer.append(AchievementPanel.achieveNames[i6]).append(flags[AchievementPanel.achieveStates[i6]]).toString(),
                                        x0 + 5, y0 + (h - UiDraw.getFontHeight()) / 2, 0, 8321219);
                                // Only states 2 and 3 get a badge. achImageIds is indexed by
                                // state, and the image is right-aligned inside the row, 5 pixels
                                // from its edge.
                                if (AchievementPanel.achieveStates[i6] == 3 || AchievementPanel.achieveStates[i6] == 2) {
                                    int title = GameScreen2.getTileY(achImageIds[AchievementPanel.achieveStates[i6]], 0);
                                    int uw = GameScreen2.getTileX(achImageIds[AchievementPanel.achieveStates[i6]], 0);
                                    GameScreen2.drawImage(achImageIds[AchievementPanel.achieveStates[i6]], x0 + w - uw - 5, y0 + (h - title) / 2, 0);
                                }
                            }
                            if (listFocus == i3 && buttonFocus == 0) {
                                TipPanel.drawWindow(3, i2 - 2, i5 + y - 3 - t, width - 6, listRowHeight + 6);
                            }
                        }
                        UiDraw.setClip(temp[0], temp[1],
                                  temp[2], temp[3]);
                    }
                    // The bottom buttons are drawn on every frame that has a tab selected. Each is
                    // highlighted when buttonFocus matches: back 4, previous 1, next 3, page 2.
                    TipPanel.drawIconPanel(backBounds[0], backBounds[1], 8, backBounds[2], 2547, buttonFocus == 4);
                    TipPanel.drawIconPanel(prevBounds[0], prevBounds[1], 8, prevBounds[2], 2612, buttonFocus == 1);
                    TipPanel.drawIconPanel(nextBounds[0], nextBounds[1], 8, nextBounds[2], 2617, buttonFocus == 3);
                    if (tabIndex >= 0) {
                        // The page box shows page/pageCount from AchievementPanel, or 0/0 while
                        // the tab's request is outstanding.
                        TipPanel.drawTextPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], claimed[tabIndex] ? "0/0"
                                : (AchievementPanel.page + "/" + AchievementPanel.pageCount),
                                    buttonFocus == 2);
                    } else {
                        TipPanel.drawTextPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], "0/0", buttonFocus == 2);
                    }
                }
            } else if (view == 1) {
                // Detail view: a separator box, then the scrolling popupTitle text offset by
                // ImageCache field 5 of achievePanelKey, with its scrollbar at the right edge.
                GameScreen.showMessageId((short) 3497);
                int x = TipPanel.panelX + 5;
                int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 10;
                int w = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
                int h = TipPanel.panelY + TipPanel.panelHeight - 4 - gap - 5 - y;
                TipPanel.drawWindow(5, x, y - 6, w, 0);
                TipPanel.drawTextPanel(x + 5, y - 3, 10, w - 10, "", false);
                UiDraw.drawText(detailText, x + 5, y - 6 + (0 - lineHeight) / 2, 0, 8321219);
                short scroll = ImageCache.getEntry(achievePanelKey)[5];
                TipPanel.drawWindow(5, x, y, ThreadUtil.getScreenWidth() - 20 - 2 * TipPanel.panelX, h);
                TipPanel.drawShadowedText(popupTitle, x + 5, y + 5 - scroll, x + 5, y + 5, ThreadUtil.getScreenWidth() - 20 - 2 * TipPanel.panelX - 15, h - 15, 8321219, 0);
                ImageCache.drawEntry(achievePanelKey, x + ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 8, y + 2, h - 4);
                MenuManager.renderMenu(receiveComKey, popupFocus == 1, false);
            } else if (view == 2) {
                drawPopupList();
            }
        }
        // The tip overlay is drawn last so that it covers every state.
        if (TipPanel.tipVisible) {
            TipPanel.drawTipOverlay();
        }
    }


    /**
     * Drops all cached task data and summary counters. With taskIds null, the next MAIN update
     * requests a fresh list. Screen layout, focus and returnTo are left as they are.
     */
    public static void reset() {
        taskIds = null;
        taskNames = null;
        taskDone = null;
        taskStatus = null;
        taskDescs = null;
        taskTargets = null;
        taskGuides = null;
        taskRewards = null;
        taskRewardText = null;
        dirty = new boolean[4];
        loading = false;
        hasNew = false;
        unreadCount = 0;
        cachedKey = 0L;
        cacheIndex = 0;
        cacheFlagA = 0;
        cacheFlagB = 0;
        cachedIds = null;
        cachedBounds = null;
        cachedTexts = null;
        cachedBytes = null;
    }

    /**
     * Selects a tab of the "menu" strip, using 0 for any negative index. menuIndex -1 makes the
     * next updateState treat it as a tab change and build its list.
     */
    public static void selectTab(int index) {
        menuIndex = -1;
        if (index >= 0) {
            TabStrip.setSelectedIndex("menu", index);
        } else {
            TabStrip.setSelectedIndex("menu", 0);
        }
    }

    /**
     * Draws the MAIN task list screen. If openPanel has not built the bounds yet, it computes them
     * with the same insets, except that here the list is 10 narrower than the panel and the return
     * button uses buttonWidth.
     */
    static void drawMenu() {
        GameScreen.drawBackgroundImage();
        if (menuBounds == null || panelBounds == null || listBounds == null || returnBounds == null) {
            int titleHeight = GameScreen2.getTileY(1876, 0);

            short[] cSize;
            {
                cSize = GameScreen.computeViewport();
            }

            short width = cSize[0];
            short height = cSize[1];
            menuBounds = new short[]{(short) ((screenWidth - width) / 2),
                                     (short) ((screenHeight - height) / 2),
                                     width, height};

            panelBounds = new short[]{(short) (menuBounds[0] + PADDING),
                                      (short) (menuBounds[1] + TOP_SPACE),
                                      (short) (menuBounds[2] - 2 * PADDING),
                                      (short) (menuBounds[3] - TOP_SPACE - 35)};
            listBounds = new short[]{(short) (panelBounds[0] + PANEL_PADDING),
                                     (short) (panelBounds[1] + titleHeight + PANEL_PADDING),
                                     (short) (panelBounds[2] - 10),
                                     (short) (panelBounds[3] - titleHeight - 2 * PANEL_PADDING)};
            returnBounds = new short[]{(short) (panelBounds[0] + panelBounds[2] - buttonWidth - 2),
                                       (short) (panelBounds[1] + panelBounds[3] + 3),
                                       (short) buttonWidth,
                                       (short) gap};
        }
        TipPanel.drawWindow(1, menuBounds[0], menuBounds[1], menuBounds[2], menuBounds[3]);
        // The two strips are the title band above the list and the footer band that holds the
        // return button.
        TipPanel.drawWindow(6, panelBounds[0], menuBounds[1] + 6, panelBounds[2], listBounds[1] - menuBounds[1] - 7);
        TipPanel.drawWindow(6, panelBounds[0], panelBounds[1] + panelBounds[3] - 3, panelBounds[2], 9 + gap);
        GameScreen.drawIcon();
        TabStrip.paintTab("menu");
        if (menuIndex >= 0) {
            short bx = listBounds[0];
            int by = listBounds[1];
            // Header image for the current tab, indexed by menuIndex, which is 0..3 here. The list
            // content starts 20 pixels below it.
            final short[] subtab = {2522, 2523, 2533, 2536};
            if (menuIndex >= 0) {
                GameScreen2.drawImage(subtab[menuIndex], bx, by, 0);
                by += 20;
            }
            int taskNum = 0;
            int finishNum = 0;
            // An empty tab shows the loading message until the first list reply clears menuReady,
            // then the no-tasks message.
            if (itemCount <= 0) {
                TipPanel.drawWindow(5, bx, by, listBounds[2], listBounds[3] - 20);
                TipPanel.drawOutlinedText(menuReady ? LocaleStrings.localize(1909, "di_提示任务载入", null) : LocaleStrings.localize(1910, "di_提示没有任务", null), bx + 5, by + 10,
                          8321219, 0, 0);
            } else {
                ListManager.drawList("task", listBounds[0] + listBounds[2], by + 3, listBounds[3] - 20 - 6);
                int temp[] = UiDraw.getClip();
                UiDraw.setClip(listBounds[0], by - 3,
                          listBounds[2], listBounds[3] - 20);
                int t = ListManager.getList("task")[4];
                for (int i2 = 0; i2 < itemCount; i2++) {
                    // Rows are counted before the visibility check, so the finished/total figure
                    // covers every row and not only the visible ones.
                    taskNum++;
                    if (taskStatus[menuIndex][i2] == 1) {
                        finishNum++;
                    }
                    int i3 = ListManager.getItemOffset("task", i2);
                    if (i3 + scrollOffset - t <= 0
                            || i3 - t > listBounds[3]) {
                        continue;
                    }
                    // A row is highlighted only when the list has focus, the row is the selected
                    // one and the list is actionable.
                    int i4 = (focus == FOCUS_MENU && selectedIndex == i2
                                              && actionState == 0) ? 1 : 0;
                    TipPanel.drawWindow(5, bx, by + i3 - t, listBounds[2] - 10, scrollOffset);
                    String s = taskNames[menuIndex][i2];
                    String s1 = LocaleStrings.localize(2019, "di_附加未完成", null);
                    // Finished rows (status 1) drop the unfinished suffix and get a badge at the
                    // row's right end.
                    if (taskStatus[menuIndex][i2] == 1) {
                        s1 = "";
                        GameScreen2.drawImage(1992, bx + listBounds[2] - 10 -
                                  GameScreen2.getTileX(1991, 0), by + i3 - t, 0);
                    }
                    int tmph = by + i3 - t + (scrollOffset - fontHeight) / 2;
                    // Scrolling of a row's text is enabled only for the highlighted row whose text
                    // is wider than the row, so other long names are clipped instead of scrolled.
                    ScrollTextManager.showScrollText("task" + i2, s + s1, bx + 5, tmph,
                              listBounds[2] - 16, ((i4 != 0) && (listBounds[2] - 10 < UiDraw.stringWidth(s + s1))), 3328089);
                    if (i4 != 0) {
                        TipPanel.drawWindow(3, bx - 2, by + i3 - 3 - t, listBounds[2] - 6, scrollOffset + 6);
                    }
                }
                UiDraw.setClip(temp[0], temp[1], temp[2], temp[3]);
            }
            // Finished and total counts are drawn right-aligned above the list, 20 pixels up, next
            // to the tab header.
            TipPanel.drawOutlinedText(finishNum + "/" + taskNum, bx + listBounds[2] - 50, by - 20, 16383799, 0, 0);
        }
        TipPanel.drawOutlinedText(LocaleStrings.localize(2160, "di_任务列表", null),
                  panelBounds[0] + 5, menuBounds[1] + (panelBounds[1] - menuBounds[1] - fontHeight) / 2,
                  8321219, 0, 0);
        TipPanel.drawIconPanel(returnBounds[0], returnBounds[1], 8, returnBounds[2], 2547, focus == 1);
    }

    /**
     * Keeps the "task" list in step with the data for menuIndex. It returns at once when the
     * counts already match. Otherwise it rebuilds the rows, and the old selection is restored or
     * clamped: a previous selection of 5 with 3 rows now selects row 2.
     */
    private static void rebuildTaskList() {
        if (taskIds == null) {
            itemCount = 0;
        } else {
            itemCount = taskIds[menuIndex].length;
        }
        if (itemCount == ListManager.getItemCount("task")) {
            return;
        }
        int cur = ListManager.getSelected("task");
        short y = ListManager.getList("task")[4];
        // Fixed 20-pixel header, the same as the generic tab branch in updateState.
        int titleHeight = listBounds[3] - 20;
        scrollOffset = (short) (GameScreen2.getTileY(1992, 0) + 3);
        MenuManager.removeMenu(scoreKey, true);
        String[] labels = {"checkScore"};
        short[] actions = {2843};
        short[] bounds = {listBounds[0], (short) (listBounds[1] + 20), listBounds[2], (short) titleHeight};
        ListManager.removeList("task");
        if (ListManager.addList("task", bounds) == 0) {
            for (int i2 = 0; i2 < itemCount; i2++) {
                ListManager.setItemSize("task", scrollOffset);
            }
        }
        if (cur < 0) {
            ListManager.selectItem("task", 0);
        } else if (cur >= ListManager.getItemCount("task")) {
            ListManager.selectItem("task", ListManager.getItemCount("task") - 1);
        } else {
            ListManager.selectItem("task", cur);
            // The old scroll position is put back only when the old selection is still in range,
            // so a shrinking list starts scrolled to its new selection.
            ListManager.getList("task")[4] = y;
        }
    }

    /**
     * Opens the selected row's detail when the list is actionable. The page is shown directly if
     * the description is cached, otherwise details are requested and onTaskInfo switches to
     * DETAIL. With an empty tab (actionState 1), it opens the achievement view instead.
     */
    private static void openSelected() {
        if (actionState == 0) {
            GameScreen.skipFrame = true;
            returnTo = MAIN;
            openTaskDetail(menuIndex, taskIds[menuIndex][selectedIndex]);
            if (taskDescs[category][itemIndex] == null) {
                requestTaskInfo(category, taskId);
                TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_联网获取信息", null));
            } else {
                state = DETAIL;
            }
        } else if (actionState == 1 && MenuManager.getSelected(scoreKey) == 0) {
            MenuManager.removeMenu(scoreKey, true);
            state = COMPLETE;
            view = 0;
            setupView();
        }
    }

    public static void setReturnTo(byte returnId) {
        returnTo = returnId;
    }

    /**
     * Prepares the detail page for task id in category type: it looks the task up, sizes the title
     * and content areas and builds the "task" button group. Callers set returnTo first, because it
     * picks the buttons offered and the fallback title used when the task is missing.
     */
    static void openTaskDetail(int type, long id) {
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        category = (byte) type;
        taskId = id;
        itemIndex = findTask(category, taskId);
        textWidth = TipPanel.panelWidth - 10;
        titleHeight = TipPanel.measureText(
                          returnTo == MAIN ? taskNames[category][itemIndex]
                          : (taskNames != null
                             && taskNames[category] != null
                             && itemIndex != -1 ? taskNames[category][itemIndex]
                             : "在线活动"), textWidth) + 6;
        // The content height is what remains of the panel under the title and the button row. The
        // branch below shrinks it by a further 30 for the input row.
        textHeight = TipPanel.footerY - 20 - gap - titleHeight;
        final int buttonWidth1 = 50 + 2 * scale;
        String style = "task";
        String[] name = {"task_aword", "task_return", "task_input"};
        int ts = UiDraw.stringWidth(LocaleStrings.localize(1541, "di_标题激活码", null));
        // Input field width is what remains beside its label, capped at three quarters of the text
        // width. With textWidth 200, a label of 40 gives 140, while a label of 20 gives 160, which
        // is capped to 150.
        int tw = textWidth - 20 - ts;
        if (tw > textWidth * 3 / 4) {
            tw = textWidth * 3 / 4;
        }
        MenuManager.removeMenu(style, true);
        CommandQueue.addPositionedCommand(name[0], 8, 2639, 2639, "", buttonWidth1);
        CommandQueue.addPositionedCommand(name[1], 8, 2547, 2547, "", buttonWidth1);
        CommandQueue.addPositionedCommand(name[2], 11, -1, -1, "", tw);
        if (MenuManager.addGroup(style) == 0) {
            final int buttonHeight = gap;
            int ty = TipPanel.panelY + TipPanel.panelHeight - buttonHeight - PANEL_PADDING;
            // From the task list, an unfinished task gets the input field plus the award button.
            // Otherwise the award button appears only for status-1 rows (returnTo MAIN or 3) or
            // once timeLeft reaches 0. The return button is added in every case.
            if (returnTo == MAIN && !taskDone[category][itemIndex]) {
                textHeight = TipPanel.footerY - 25 - buttonHeight - titleHeight - 30;
                // Centres the label and field together: the field starts ts to the right of the
                // point that centres their combined width, and sits in the 30-pixel row above the
                // buttons.
                MenuManager.addItemAt(style, name[2], (screenWidth - (ts + tw)) / 2 + ts, ty - PANEL_PADDING - 30 + (30 - TipPanel.getFrameHeight(11)) / 2);
                MenuManager.addItemAt(style, name[0], TipPanel.panelX + PANEL_PADDING, ty);
            } else if (returnTo == 3 ? (taskStatus[category][itemIndex] == 1)
                    : (returnTo == MAIN ?
                       (taskStatus[category][itemIndex] == 1)
                       : (timeLeft == 0))) {
                MenuManager.addItemAt(style, name[0], TipPanel.panelX + PANEL_PADDING, ty);
            }
            MenuManager.addItemAt(style, name[1], TipPanel.panelX + TipPanel.panelWidth - PANEL_PADDING - buttonWidth1, ty);
        }
        ImageCache.removeEntry("task");
        // Scroll area for the content, placed under the title with the width and height computed
        // above. layoutDetail then sets its content size.
        ImageCache.addEntry("task", new short[]{(short) (TipPanel.panelX + PANEL_PADDING),
                                 (short) (TipPanel.contentY + PANEL_PADDING - 4 + titleHeight + 15),
                                 (short) textWidth, (short) textHeight});
        layoutDetail();
        inputText = "";
        // The buttons start with focus. Up on the first button hands focus to the scrolling text.
        expanded = 1;
    }

    /**
     * Measures the content height in the same section order drawDetail draws it: description,
     * targets, guide, rewards. Each section adds one heading line. The two must change together,
     * or scrolling will stop short or run past the end.
     */
    private static void layoutDetail() {
        if (taskDescs == null || itemIndex < 0 || taskDescs[category][itemIndex] == null) {
            return;
        }
        final int h = fontHeight;
        int th = h;
        th += TipPanel.measureText(taskDescs[category][itemIndex], textWidth - 20);
        String[] targets = taskTargets[category][itemIndex];
        if (targets != null && targets.length > 0) {
            th += h;
            for (int i = 0; i < targets.length; i++) {
                th += TipPanel.measureText(targets[i], textWidth - 20);
            }
        }
        String guide = taskGuides[category][itemIndex];
        if (guide != null && !guide.equals("")) {
            th += h;
            // A guide such as "abc/icon[name]def" loads name.png. The text splits into "abc" and
            // "def", and the icon's box is recorded at x = width of "abc", y = current height, so
            // it can be drawn and clicked in place.
            if (guide.indexOf("/icon[") >= 0) {
                int a = guide.indexOf("/icon[");
                int b = guide.indexOf("]", a);
                iconName = guide.substring(a + 6, b) + ".png";
                if (DataReader.resourceExists("/" + iconName)) {
                    UiDraw.loadImage(iconName);
                    linkBounds = new short[]{(short) UiDraw.stringWidth(guide.substring(0, a)),
                                             (short) th, (short) UiDraw.getImageWidth(iconName),
                                             (short) UiDraw.getImageHeight(iconName)};
                    th += UiDraw.getImageHeight(iconName);
                    linkParts = new String[]{guide.substring(0, a),
                                             guide.substring(b + 1)};
                } else {
                    // When the icon file is absent, only one line of height is reserved for the
                    // guide.
                    th += h;
                }
            } else {
                th += TipPanel.measureText(guide, textWidth - 20);
            }
        }
        th += h;
        if (category == 0) {
            if (taskRewards[category][itemIndex] != null) {
                for (int i = 0; i < taskRewards[category][itemIndex].length; i++) {
                    int type = taskRewards[category][itemIndex][i][0];
                    int count = taskRewards[category][itemIndex][i][1];
                    // Rewards follow the type encoding of taskRewards. For example, type -1005 is
                    // item 5, and type -3 uses the money wording in this measurement.
                    if (type <= -1000) {
                        String name = ItemDatabase.getItemName(-type - 1000);
                        th += TipPanel.measureText("获取" + name + "：" + count, textWidth - 20);
                    } else if (type < 0) {
                        th += TipPanel.measureText("获取金钱：" + count, textWidth - 20);
                    } else {
                        String name = GameDataStore.getNameByIndex(type);
                        th += TipPanel.measureText("获取" + name + "：" + count, textWidth - 20);
                    }
                }
            } else {
                th += h;
            }
        } else {
            String text = taskRewardText[category][itemIndex];
            if (text != null) {
                th += TipPanel.measureText(text, textWidth - 20);
            } else {
                th += h;
            }
        }
        // Scroll fields 5 and 6 go back to the top so that a newly opened task does not keep the
        // previous one's scroll. The content size gets 20 pixels of padding.
        ImageCache.getEntry("task")[5] = 0;
        ImageCache.getEntry("task")[6] = 0;
        ImageCache.setSize("task", textWidth, th + 20);
    }

    /**
     * Input for the detail page. Scrolling while the text has focus, an inline link that sends an
     * activity request, and the award, return and input buttons.
     */
    static void updateDetail() {
        // The scroll area takes keys (mode 3) only while expanded is NORMAL. A drag result of 2,
        // or the entry's creation height reaching field 7, moves focus to the buttons.
        int flag = ImageCache.handleDrag("task", expanded == NORMAL ? 3 : 2);
        if (flag == 2 || (ImageCache.getEntry("task")[3] >= ImageCache.getEntry("task")[7] && expanded == NORMAL)) {
            expanded = 1;
            if (flag == 2) {
                WindowRegistry.clearInput();
            }
        }
        // Only non-empty, changed window text replaces inputText, so clearing the window does not
        // erase text already entered.
        String temp = WindowRegistry.getWindowText("task");
        if (!temp.equals("") && !temp.equals(inputText)) {
            inputText = temp;
        }
        String style = "task";
        // Key 1, pressed or held, on the first button returns focus to the scrolling text.
        if (expanded == 1 && MenuManager.getSelected(style) == 0) {
            if (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) {
                expanded = 0;
            }
        }
        // Key codes 131072 and 262144 jump straight to the award and return buttons respectively.
        if (WindowRegistry.isKeyPressed(131072)) {
            expanded = 1;
            TipPanel.markActionTime();
            MenuManager.setSelectedByName(style, "task_aword");
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            expanded = 1;
            TipPanel.markActionTime();
            MenuManager.setSelectedByName(style, "task_return");
            WindowRegistry.clearInput();
        } else if (iconName != null && linkBounds != null
                   && linkBounds[1] + linkBounds[3] - ImageCache.getEntry("task")[5] >= 0) {
            if (WindowRegistry.fillRect(1, ImageCache.getEntry("task")[0] + linkBounds[0],
                       ImageCache.getEntry("task")[1] + linkBounds[1] - ImageCache.getEntry("task")[5], linkBounds[2],
                       linkBounds[3])) {
                WindowRegistry.clearInput();
                // Clicking the link opens a fixed external page when the icon name has a certain
                // prefix. It then sends packet 4406 with the task id and goes back to MAIN.
                if (iconName.startsWith("facebook")) {
                    ThreadUtil.openUrl("https://www.facebook.com/?ref=logo#!/examplegame");
                }
                String link = "reqActivityTask";
                DataReader.createOutput("reqActivityTask");
                DataReader.writeLong(link, taskId);
                byte[] info = DataReader.toByteArray(link);
                DataReader.closeOutput(link);
                PacketBatch.addPayload((short) 4406, info);
                TipPanel.showInfoDialog("转至facebook...");
                state = MAIN;
                return;
            }
        }
        String label = MenuManager.pollSelection(style, expanded == 1 ? 3 : 2);
        // A trailing "2" marks a confirmed item. Stripping it leaves the command name.
        if (label.endsWith("2")) {
            label = label.substring(0, label.length() - 1);
            if (label.equals("task_aword")) {
                // A done task is claimed without input, and the owner screen named by returnTo is
                // restored. An unfinished one needs the typed text; with none entered, a prompt
                // dialog is shown instead.
                if (taskDone[category][itemIndex]) {
                    requestAward(taskId, null);
                    claimSource = 0;
                    TipPanel.showInfoDialog(LocaleStrings.localize(1911, "di_提示领取任务", null));
                    if (returnTo == MAIN) {
                        state = MAIN;
                    } else if (returnTo == 1) {
                        GameStateMachine.setState(6);
                        CityMap.enterCityMap();
                    } else if (returnTo == 2) {
                        FiefBuildMap.refresh();
                        FiefBuildMap.state = 0;
                    } else if (returnTo == 4) {
                        FiefMapScreen.sceneState = 0;
                    }
                    if (returnTo == 0) {
                        MenuManager.removeMenu(style, true);
                    }
                } else {
                    if (!inputText.equals("")) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(1911, "di_提示领取任务", null));
                        state = MAIN;
                        MenuManager.removeMenu(style, true);
                        requestAward(taskId, inputText);
                        claimSource = 0;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(1541, "di_标题激活码", null));
                    }
                }
            } else if (label.equals("task_return")) {
                if (returnTo == MAIN) {
                    state = MAIN;
                } else if (returnTo == 1) {
                    GameStateMachine.setState(6);
                    CityMap.enterCityMap();
                } else if (returnTo == 2) {
                    GameStateMachine.setState(13);
                    FiefBuildMap.state = 0;
                } else if (returnTo == 3) {
                    GuideScreen.state = 1;
                    GameScreen.skipFrame = true;
                } else if (returnTo == 4) {
                    FiefMapScreen.sceneState = 0;
                }
                MenuManager.removeMenu(style, true);
                if (iconName != null) {
                    UiDraw.removeImage(iconName);
                }
                iconName = null;
                linkParts = null;
                linkBounds = null;
            } else if (label.equals("task_input")) {
                WindowRegistry.addWindow("task", LocaleStrings.localize(1541, "di_标题激活码", null),
                          inputText, 0, 0, 100, 0, false);
            }
        }
    }

    /**
     * Draws the detail page: the title box, then the scrolled content in the order measured by
     * layoutDetail, clipped to the content box. Below that comes the footer, with the input row
     * when the task is not done.
     */
    static void drawDetail() {
        GameScreen.showMessageId((short) 2813);
        int textX = TipPanel.panelX + PANEL_PADDING;
        int textY = TipPanel.contentY + PANEL_PADDING;
        TipPanel.drawWindow(5, textX, textY, textWidth, titleHeight);
        TipPanel.drawShadowedText(taskNames[category][itemIndex], textX + PANEL_PADDING, textY + 3, textX + PANEL_PADDING,
                  textY + 3, textWidth, titleHeight, 16383799, 0);
        textY += (titleHeight + PANEL_PADDING);
        TipPanel.drawWindow(5, textX, textY, textWidth, textHeight);
        // With no description yet, only the failure message is shown. The remaining sections would
        // have nothing to draw.
        if (taskDescs[category][itemIndex] == null) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1406, "di_内容取失败", null), textX + PANEL_PADDING,
                      textY + PANEL_PADDING, 16383799, 0, 0);
        } else {
            int tmp[] = UiDraw.getClip();
            UiDraw.setClip(textX, textY + PANEL_PADDING,
                      (textWidth), textHeight - 10);
            ImageCache.drawEntry("task", textX + textWidth - 5, textY + 3,
                      textHeight - 6);
            // Content is drawn shifted up by the scroll position in field 5, inside the clip set
            // just above.
            int y = textY - ImageCache.getEntry("task")[5] + 5;
            textX += 5;
            UiDraw.drawText("【" + LocaleStrings.localize(1912, "di_标题任务描述", null) + "】", textX, y, 0, 3328089);
            y += fontHeight;
            UiDraw.setColor(8321219);
            y = UiDraw.getWrappedTextBottom(taskDescs[category][itemIndex], textX, y, textX, textY + 5, textWidth - 3 * 5, textHeight - 10);
            String[] targets = taskTargets[category][itemIndex];
            if (targets != null && targets.length > 0) {
                UiDraw.drawText("【" + LocaleStrings.localize(1913, "di_标题任务目标", null)
                          + "】",
                          textX, y, 0, 3328089);
                y += fontHeight;
                UiDraw.setColor(8321219);
                for (int i = 0; i < targets.length; i++) {
                    y = UiDraw.getWrappedTextBottom(targets[i], textX, y, textX, textY + 5, textWidth - 3 *
                              5, textHeight - 10);
                }
            }
            String guide = taskGuides[category][itemIndex];
            if (guide != null && !guide.equals("")) {
                UiDraw.drawText("【" + LocaleStrings.localize(1914, "di_标题任务指引", null)
                          + "】",
                          textX, y, 0, 3328089);
                y += fontHeight;
                UiDraw.setColor(8321219);
                // The inline icon path draws the text before the icon, the icon, and the text
                // after it. Both text runs are bottom-aligned with the icon, and the layout
                // advances by the icon's height.
                if (guide.indexOf("/icon[") >= 0 && iconName != null && linkParts != null) {
                    int ih = UiDraw.getImageHeight(iconName);
                    UiDraw.drawText(linkParts[0], textX, y + ih - fontHeight,
                              0);
                    UiDraw.drawCachedImage(iconName, textX + linkBounds[0], y, 0, 0);
                    UiDraw.drawText(linkParts[1], textX + linkBounds[0] +
                              UiDraw.getImageWidth(iconName), y + ih - fontHeight, 0);
                    y += ih;
                } else {
                    y = UiDraw.getWrappedTextBottom(guide, textX, y, textX, textY + 5, textWidth - 3 *
                              5, textHeight - 10);
                }
            }
            UiDraw.drawText("【" + LocaleStrings.localize(1915, "di_标题任务奖励", null)
                      + "】",
                      textX, y, 0, 3328089);
            y += fontHeight;
            UiDraw.setColor(8321219);
            if (category == 0) {
                if (taskRewards[category][itemIndex] != null) {
                    // Resource names for types -1 to -6, looked up as yuans[-type - 1]. Type -3
                    // therefore names the third entry.
                    String[] yuans = {LocaleStrings.localize(1916, "di_标题白银", null),
                                      LocaleStrings.localize(1917, "di_标题黄金", null),
                                      LocaleStrings.localize(1918, "di_标题粮食", null),
                                      LocaleStrings.localize(1919, "di_标题铜钱", null),
                                      LocaleStrings.localize(1920, "di_标题声望", null),
                                      LocaleStrings.localize(1920, "di_标题声望", null),};
                    for (int i = 0; i < taskRewards[category][itemIndex].length; i++) {
                        int type = taskRewards[category][itemIndex][i][0];
                        int count = taskRewards[category][itemIndex][i][1];
                        if (type <= -1000) {
                            int id = -type - 1000;
                            String name = ItemDatabase.getItemName(id);
                            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(2099, "re_获取道具", new String[][] {{"道具名", name}, {"数量", count + ""}}),
                                        textX, y, textX, textY + 5, textWidth - 3 * 5, textHeight - 10);
                        } else if (type < 0) {
                            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(2099, "re_获取道具", new String[][] {{"道具名", yuans[-type - 1]}, {"数量", count + ""}}),
                                        textX, y, textX, textY + 5, textWidth - 3 * 5, textHeight - 10);
                        } else {
                            String name = GameDataStore.getNameByIndex(type);
                            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(2099, "re_获取道具", new String[][] {{"道具名", name}, {"数量", count + ""}}),
                                        textX, y, textX, textY + 5, textWidth - 3 * 5, textHeight - 10);
                        }
                    }
                } else {
                    UiDraw.drawText(LocaleStrings.localize(2043, "di_标题无", null),
                              textX, y, 0, 8321219);
                }
            } else {
                String text = taskRewardText[category][itemIndex];
                if (text != null) {
                    UiDraw.setColor(8321219);
                    UiDraw.getWrappedTextBottom(text, textX, y, textX, textY + 5, textWidth - 3 * 5, textHeight - 10);
                } else {
                    UiDraw.drawText(LocaleStrings.localize(2043, "di_标题无", null),
                              textX, y, 0, 8321219);
                }
            }
            UiDraw.setClip(tmp[0], tmp[1], tmp[2], tmp[3]);
        }
        // Unfinished tasks get a 30-pixel input row above the buttons. The typed text is clipped
        // to the input command's width minus 10.
        if (!taskDone[category][itemIndex]) {
            int j = TipPanel.panelY + TipPanel.panelHeight - gap - 30 - 10;
            TipPanel.drawWindow(5, textX - 5, j, textWidth, 30);
            // `MenuManager.renderMenu`'s second argument is true only while the buttons have focus.
            MenuManager.renderMenu("task", expanded == 1, true);
            int s1x = MenuManager.getItemX("task", "task_input");
            int compost = CommandQueue.getCooldown("task_input");
            TipPanel.drawOutlinedText(LocaleStrings.localize(1541, "di_标题激活码", null) + ":",
                      s1x - UiDraw.stringWidth(LocaleStrings.localize(1541, "di_标题激活码", null) + ":"), j + (30 - fontHeight) / 2,
                      8321219, 0, 0);
            TipPanel.drawClippedText(inputText, s1x + 5, j + (30 - fontHeight) / 2,
                      (compost - 10), 15204202);
        } else {
            MenuManager.renderMenu("task", expanded == 1, true);
        }
    }

    public static void setClaimSource(int type) {
        claimSource = type;
    }

    /**
     * Builds the layout for view 0 or view 2 of COMPLETE. Callers set view first, and updateState
     * and render rely on the bounds and lists it creates.
     */
    private static void setupView() {
        if (view == 0) {
            int h;
            int w;

            final short[][] tabIcons = {{3450, 3449},
                            {3468, 3467},
                            {3472, 3471},
                            {2215, 2214}};
            String[] tabLabels = {LocaleStrings.localize(1395, "di_全部", null), LocaleStrings.localize(1921, "di_标题未达成", null), LocaleStrings.localize(1927, "di_标题已达成", null), "排行榜"};
            GameScreen2.getTileY(1876, 0);

            // The list view uses the full height and the width minus 20, unless that would be
            // under 240. A 480-wide screen gives 460; a 240-wide screen uses the full 240.
            h = screenHeight;
            w = screenWidth - 20;
            if (w < 240) {
                w = screenWidth;
            }
            menuBounds = new short[]{
                                     (short) ((screenWidth - w) / 2),
                                     (short) ((screenHeight - h) / 2),
                                     (short) w,
                                     (short) h};
            // Leaves 3*lineHeight + 5 plus padding for the header and 35 at the bottom for the
            // button row. With lineHeight 16 and a 460x320 frame at (10,0), the panel is
            // (20,63,440,222).
            panelRect = new short[]{(short) (menuBounds[0] + PADDING),
                                    (short) (menuBounds[1] + 3 * lineHeight + 5 + PADDING),
                                    (short) (menuBounds[2] - 2 * PADDING),
                                    (short) (menuBounds[3] - 3 * lineHeight - 5 - PADDING - 35)};
            MenuManager.removeMenu(scoreKey, true);
            TabStrip.removeTab(achieveLabelKey);
            TabStrip.addTab(achieveLabelKey, panelRect);
            for (int i = 0; i < tabIcons.length; i++) {
                TabStrip.addTabItem(achieveLabelKey, tabIcons[i], null);
            }

            // Equal gaps between the four bottom buttons. A panel width of 440 with buttonWidth 50
            // gives (440-4-200)/3 = 78, placing previous at x+2, page at x+130, next at x+258 and
            // back at the right edge.
            int wm = (panelRect[2] - 4 - 4 * buttonWidth) / 3;

            backBounds = new short[]{(short) (panelRect[0] + panelRect[2] - buttonWidth - 2),
                                     (short) (panelRect[1] + panelRect[3] + 3),
                                     (short) buttonWidth,
                                     (short) gap};
            prevBounds = new short[]{(short) (panelRect[0] + 2),
                                     (short) (panelRect[1] + panelRect[3] + 3),
                                     (short) buttonWidth,
                                     (short) gap};
            nextBounds = new short[]{(short) (panelRect[0] + 2 + 2 * buttonWidth + wm * 2),
                                     (short) (panelRect[1] + panelRect[3] + 3),
                                     (short) buttonWidth,
                                     (short) gap};
            pageBounds = new short[]{(short) (panelRect[0] + 2 + buttonWidth + wm),
                                     (short) (panelRect[1] + panelRect[3] + 3),
                                     (short) buttonWidth,
                                     (short) gap};
            int listY = panelRect[1] - lineHeight + 2 * lineHeight + 5;
            short[] bounds = {(short) (panelRect[0] + PANEL_PADDING),
                              (short) (panelRect[1] - lineHeight + 2 * lineHeight + 5),
                              (short) (panelRect[2] - 20),
                              (short) (panelRect[1] + panelRect[3] - listY - 10)};
            ListManager.addList(achieveListKey, bounds);
            // tabIndex -1 lets the first update treat TabStrip's current selection as a tab change
            // and request it. Focus starts on the back button, and any leftover page-input window
            // is removed.
            tabIndex = -1;
            buttonFocus = 4;
            WindowRegistry.removeWindow("compage");
        } else if (view == 2) {
            // Popup layout: the list runs from below the title image to just above the button row
            // at y1, with 10 pixels spare.
            int b = GameScreen2.getTileY(2933, 0);
            popupRowHeight = 40;
            int y0 = TipPanel.panelY + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2 + b + 10;
            int y1 = TipPanel.panelY + GameScreen2.getTileY(2933, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                     + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9) - GameScreen2.getTileY(2933, 0) - 3;
            int h2 = y1 - y0 - 10;
            final String[] name = {"CheckAchiName", "AchievePopReturn"};
            final String[] name1 = {"查看成就", "返回"};
            final short[] name2 = {3496, 2547};
            CommandQueue.addPositionedCommand(name[0], 8, name2[0], name2[0], name1[0], rowHeight);
            CommandQueue.addPositionedCommand(name[1], 8, name2[1], name2[1], name1[1], buttonWidth);
            if (MenuManager.addGroup(popupComKey) == 0) {
                MenuManager.addItemAt(popupComKey, name[0], (short) (TipPanel.panelX + PANEL_PADDING), (short) y1);
                MenuManager.addItemAt(popupComKey, name[1], (short) (TipPanel.panelX + TipPanel.panelWidth - buttonWidth - PANEL_PADDING),
                         (short) y1);
            }
            popupBounds = new short[]{(short) (TipPanel.panelX + 5),
                                      (short) (y0),
                                      (short) (ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX),
                                      (short) (h2)};
            ListManager.removeList(popupListKey);
            ListManager.addList(popupListKey, popupBounds);
            popupMode = 1;
        }
    }

    /**
     * Draws the popup list view. The title panel and frame fill the lower three quarters of
     * TipPanel's area, with the buttons, then the rows, clipped and scrolled like the other lists.
     * popupBounds is rebuilt here if setupView has not set it.
     */
    private static void drawPopupList() {
        GameScreen2.getTileY(2933, 0);
        int titleImageId = 3501;
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2, 9, TipPanel.panelWidth, titleImageId, false);
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2, TipPanel.panelWidth, TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9));
        MenuManager.renderMenu(popupComKey, popupMode == 1, false);
        int y0 = TipPanel.panelY + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2 + TipPanel.getFrameHeight(9) + 5;
        int y1 = TipPanel.panelY + GameScreen2.getTileY(2933, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                 + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9) - GameScreen2.getTileY(2933, 0) - 3;
        int h1 = y1 - y0 - 10;
        if (popupBounds == null) {
            popupBounds = new short[]{(short) (TipPanel.panelX + PANEL_PADDING),
                                      (short) (y0),
                                      (short) (ThreadUtil.getScreenWidth()
                                               - 10 - 2 * TipPanel.panelX),
                                      (short) (h1)};
        }
        if (ListManager.getItemCount(popupListKey) <= 0) {
            TipPanel.drawWindow(5, TipPanel.panelX + PANEL_PADDING, y0, popupBounds[2], h1 + PANEL_PADDING);

            TipPanel.drawOutlinedText(LocaleStrings.localize(2060, "di_提示暂无成就信息", null),
                      TipPanel.panelX + PANEL_PADDING, y0 + 10,
                      8321219, 0, 0);
        } else {
            int w = popupBounds[2];
            int y = popupBounds[1];
            int x = popupBounds[0];
            ListManager.drawList(popupListKey, popupBounds[0] + w - 10, popupBounds[1], popupBounds[3]);
            TipPanel.drawTextPanel(x + PANEL_PADDING, y1 - (y1 - (popupBounds[1] + popupBounds[3])) / 2, 10,
                      w - PANEL_PADDING, "", false);
            int temp[] = UiDraw.getClip();
            UiDraw.setClip(popupBounds[0], y - 3,
                      w, popupBounds[1] + popupBounds[3] - y);
            int t = ListManager.getList(popupListKey)[4];
            for (int d = 0; d < ListManager.getItemCount(popupListKey); d++) {
                int t2 = ListManager.getItemOffset(popupListKey, d);
                if (t2 + popupRowHeight - t <= 0
                        || t2 - t > popupBounds[1]
                        + popupBounds[3] - y - 10) {
                    continue;
                }
                TipPanel.drawWindow(5, x, y + t2 - t, w - 10, popupRowHeight);
                // Row 2 is always drawn as an ellipsis. updateState refuses to open that row.
                if (d == 2) {
                    UiDraw.drawText("......", x + PANEL_PADDING, y + t2 - t + (popupRowHeight - UiDraw.getFontHeight()) / 2, 0, 8321219);
                } else {
                    int tx = w - 10;
                    int ty = y + t2 - t;
                    UiDraw.drawText(new StringBuffer().append(d + 1).append(".").append((String) null).toString(), x + PANEL_PADDING,
                              ty + (popupRowHeight - UiDraw.getFontHeight()) / 2, 0, 8321219);
                    int flagHeight = GameScreen2.getTileY(1992, 0);
                    GameScreen2.drawImage(1992, x + tx - GameScreen2.getTileX(1992, 0) - 5, ty + (popupRowHeight - flagHeight) / 2, 0);
                }

                // The highlight is drawn only while the list, not the button row, has focus.
                if (popupListFocus == d && popupMode == 0) {
                    TipPanel.drawWindow(3, x - 2, y + t2 - 3 - t, w - 6, popupRowHeight + 6);
                }

            }
            UiDraw.setClip(temp[0], temp[1],
                      temp[2], temp[3]);
        }
    }

    /**
     * Reads a summary packet in this order: byte count, boolean completion flag, long task id,
     * long remaining time. The flag is taken only while nothing is loading or pending; if it is
     * set while unread tasks exist, or when the count grows, hasNew is raised.
     */
    public static void readSummary(String packet) {
        int old = unreadCount;
        unreadCount = DataReader.readByte2(packet);
        boolean completeness = DataReader.readBoolean2(packet);
        if (!loading && busy == 0) {
            loading = completeness;
            if (completeness && old > 0) {
                hasNew = true;
                if (AppConfig.getOs().equals("j2me")) {
                    MusicPlayer.setTrack(1, 1, "choose.mav", 1);
                }
            }
        }
        if (unreadCount > old) {
            hasNew = true;
        }
        selectedTaskId = DataReader.readLong2(packet);
        timeLeft = DataReader.readLong2(packet);
        // A positive countdown starts from now, so updateTimeLeft measures elapsed time from this
        // packet.
        if (timeLeft > 0) {
            lastTick = ThreadUtil.currentTimeMillis();
        } else {
            lastTick = -1;
        }
    }

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static boolean hasNewTasks() {
        return hasNew;
    }

    /**
     * Reads four categories in turn. Each has two signed byte counts, then that many (long id, UTF
     * name, boolean done) records. First-block rows get status 1 and count toward unreadCount.
     * Counts of 2 and 3 give 5 rows, with rows 0 and 1 marked.
     */
    private static void readTaskList(String packet) {
        if (taskIds == null) {
            taskIds = new long[4][];
            taskNames = new String[4][];
            taskDone = new boolean[4][];
            taskStatus = new byte[4][];
            taskDescs = new String[4][];
            taskTargets = new String[4][][];
            taskGuides = new String[4][];
            taskRewards = new int[4][][][];
            taskRewardText = new String[4][];
        }
        unreadCount = 0;
        // Every category is re-read and marked dirty, so updateState rebuilds a tab's list the
        // next time it shows that tab.
        for (int t = 0; t < 4; t++) {
            byte ing = DataReader.readByte2(packet);
            byte ed = DataReader.readByte2(packet);
            long[] oldIds = taskIds[t];
            String[] oldDescs = taskDescs[t];
            String[][] oldTargets = taskTargets[t];
            String[] oldGuides = taskGuides[t];
            int[][][] oldRewards = taskRewards[t];
            String[] oldRewardText = taskRewardText[t];

            int totalNum = ing + ed;
            taskIds[t] = new long[totalNum];
            taskNames[t] = new String[totalNum];
            taskDone[t] = new boolean[totalNum];
            taskStatus[t] = new byte[totalNum];
            taskTargets[t] = new String[totalNum][];
            taskDescs[t] = new String[totalNum];
            taskGuides[t] = new String[totalNum];
            taskRewards[t] = new int[totalNum][][];
            taskRewardText[t] = new String[totalNum];
            for (int k = 0; k < ing; k++) {
                taskIds[t][k] = DataReader.readLong2(packet);
                taskNames[t][k] = DataReader.readUTF2(packet);
                taskDone[t][k] = DataReader.readBoolean2(packet);
                taskStatus[t][k] = 1;
                unreadCount++;
            }
            for (int k = 0; k < ed; k++) {
                taskIds[t][ing + k] = DataReader.readLong2(packet);
                taskNames[t][ing + k] = DataReader.readUTF2(packet);
                taskDone[t][ing + k] = DataReader.readBoolean2(packet);
            }

            // 保留已取得的任务详情
            if (oldIds != null) {
                for (int k = 0; k < totalNum; k++) {
                    for (int kk = 0; kk < oldIds.length; kk++) {
                        if (oldIds[kk] == taskIds[t][k]) {
                            taskTargets[t][k] = oldTargets[kk];
                            taskDescs[t][k] = oldDescs[kk];
                            taskGuides[t][k] = oldGuides[kk];
                            taskRewards[t][k] = oldRewards[kk];
                            taskRewardText[t][k] = oldRewardText[kk];
                            break;
                        }
                    }
                }
            }
            dirty[t] = true;
        }
        // The trailing short is read and discarded so the stream stays aligned for callers such as
        // onAwardResult, which read on after the list.
        DataReader.readShort2(packet);
        loading = false;
        busy = 0;
        hasNew = false;
        int i = 0;
        // If the summary's task id is no longer among category 0's rows, its countdown is dropped.
        for (int j = 0; j < taskIds[0].length; j++) {
            if (selectedTaskId == taskIds[0][j]) {
                i = 1;
            }
        }
        if (i == 0) {
            timeLeft = -1;
        }

    }

    /**
     * Linear search for the row of taskId in category. Returns -1 when no list has been read, the
     * category is empty or the id is absent.
     */
    static int findTask(int category, long taskId) {
        if (taskIds == null) {
            return -1;
        }
        long[] subTaskIds = taskIds[category];
        if (subTaskIds == null) {
            return -1;
        }
        for (int i2 = 0; i2 < subTaskIds.length; i2++) {
            if (subTaskIds[i2] == taskId) {
                return i2;
            }
        }

        return -1;
    }

    /**
     * busy = 1 keeps updateState from sending another request until readTaskList resets it. The
     * request is packet 4400 with a single zero byte.
     */
    static void requestTaskList() {
        busy = 1;
        loading = false;
        PacketBatch.addPayload((short) 4400, new byte[]{0});
    }

    /**
     * Stores a list reply. For the map and guide-style owners (returnTo 1, 2, 4) it opens the
     * summary's task and either requests its details or switches the owner screen to state 7 or
     * action 12. Clearing menuReady turns an empty list's loading message into the no-tasks one.
     */
    public static void onTaskList(String packet) {
        readTaskList(packet);
        menuReady = false;
        if (returnTo == 1 || returnTo == 2 || returnTo == 4) {
            TipPanel.setTipVisible(false);
            openTaskDetail(TASK_AREA, selectedTaskId);
            if (taskDescs == null || itemIndex < 0 || taskDescs[0][itemIndex] == null || taskIds[0][itemIndex] == selectedTaskId) {
                requestTaskInfo(0, selectedTaskId);
                TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_联网获取信息", null));
            } else if (returnTo == 1) {
                CityMap.state = 7;
            } else if (returnTo == 2) {
                FiefBuildMap.state = 7;
            } else if (returnTo == 4) {
                FiefMapScreen.runMenuAction(12);
            }
        }
    }

    /**
     * Packet 4402 carries a byte category and a long task id. onTaskInfo handles the reply.
     */
    static void requestTaskInfo(int category, long taskId) {
        String url = "reqTaskInfo";
        DataReader.createOutput("reqTaskInfo");
        DataReader.writeByte(url, (byte) category);
        DataReader.writeLong(url, taskId);
        byte[] info = DataReader.toByteArray(url);
        DataReader.closeOutput(url);
        PacketBatch.addPayload((short) 4402, info);
    }

    /**
     * Reply layout: byte error code, then on success a byte category, long id, UTF description,
     * byte target count with UTF targets, and UTF guide. Category 0 adds a reward count with a
     * short type each; types from -999 to -1 carry an int amount and all others a short.
     * Categories 1 to 3 add one UTF reward text.
     */
    public static void onTaskInfo(String packet) {
        byte errorType = DataReader.readByte2(packet);
        TipPanel.setTipVisible(false);
        if (errorType == 0) {
            String url = packet;
            byte type = DataReader.readByte2(url);
            int index = findTask(type, DataReader.readLong2(url));
            // A reply for a task missing from the current list is not stored, but the layout and
            // the owner-screen switch below still run.
            if (index >= 0) {
                taskDescs[type][index] = DataReader.readUTF2(url);
                byte targetNum = DataReader.readByte2(url);
                taskTargets[type][index] = new String[targetNum];
                for (int k = 0; k < targetNum; k++) {
                    taskTargets[type][index][k] = DataReader.readUTF2(url);
                }
                taskGuides[type][index] = DataReader.readUTF2(url);
                if (type == 0) {
                    byte rewardNum = DataReader.readByte2(url);
                    taskRewards[type][index] = new int[rewardNum][2];
                    for (int k = 0; k < rewardNum; k++) {
                        taskRewards[type][index][k][0] = DataReader.readShort2(url);
                        if (taskRewards[type][index][k][0] > -1000 && taskRewards[type][index][k][0] < 0) {
                            taskRewards[type][index][k][1] = DataReader.readInt2(url);
                        } else {
                            taskRewards[type][index][k][1] = DataReader.readShort2(url);
                        }
                    }
                } else if (type == 1 || type == 2 || type == 3) {
                    taskRewardText[type][index] = DataReader.readUTF2(url);
                }
            }
            layoutDetail();
            // The reply opens the detail wherever the task was requested from: this screen's
            // DETAIL state, the fief build map, the guide screen, the fief map, or, when task
            // names exist, the city map.
            if (returnTo == 0) {
                state = DETAIL;
                GameScreen.skipFrame = true;
            } else if (returnTo == 2) {
                FiefBuildMap.state = 7;
            } else if (returnTo == 3) {
                GuideScreen.setState((byte) 3);
            } else if (returnTo == 4) {
                FiefMapScreen.runMenuAction(12);
            } else if (taskNames != null) {
                CityMap.state = 7;
            }
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1406, "di_内容取失败", null));
        }
    }

    /**
     * Packet 4404: long task id, a byte that is 1 when input text follows, then the UTF text if
     * any. onAwardResult handles the reply.
     */
    static void requestAward(long taskId, String input) {
        String url = "reqGainAward";
        DataReader.createOutput("reqGainAward");
        DataReader.writeLong(url, taskId);
        DataReader.writeByte(url, (byte) (input != null ? 1 : 0));
        if (input != null) {
            DataReader.writeUTF(url, input);
        }
        byte[] info = DataReader.toByteArray(url);
        DataReader.closeOutput(url);
        PacketBatch.addPayload((short) 4404, info);
    }

    /**
     * Reply layout: byte error code, then a full task list, then on success level, gold, timer,
     * bonus points and records, and finally a UTF message. The list is read even on error, so
     * later fields stay aligned.
     */
    public static void onAwardResult(String packet) {
        byte errorType = DataReader.readByte2(packet);
        readTaskList(packet);
        if (errorType == 0) {
            PlayerInfo.setLevel(DataReader.readByte2(packet));
            PlayerInfo.setGold(DataReader.readLong2(packet));
            PlayerInfo.setTimer(DataReader.readLong2(packet));
            PlayerInfo.setBonusPoints(DataReader.readLong2(packet));
            RecordDatabase.loadRecords(packet);
        }
        String info = DataReader.readUTF2(packet);
        if (errorType == 0) {
            info = LocaleStrings.localize(1930, "di_标题领取成功", null) + "!\n" + info;
        }
        TipPanel.showSureDialog(info);
        // claimSource decides what follows. Task claims rebuild the list or restore the owner
        // screen named by returnTo; achievement claims refresh AchievementPanel.
        if (claimSource == 0) {
            if (returnTo == 0) {
                rebuildTaskList();
            } else if (returnTo == 1) {
                GameStateMachine.setState(6);
                CityMap.enterCityMap();
            } else if (returnTo == 2) {
            } else if (returnTo == 3) {
                TipPanel.setTipVisible(false);
                GuideScreen.state = 5;
            } else if (returnTo == 4) {
                FiefMapScreen.runMenuAction(FiefMapScreen.pendingAction);
                GameStateMachine.setState(9);
                TipPanel.setTipVisible(true);
            }
        } else if (claimSource == 1) {
            AchievementPanel.refresh(true);
        }
        ScrollTextManager.clearScrollTexts();
    }

    /**
     * Packet 4480: byte list type and short page number.
     */
    private static void requestAchieveList(int type, int page) {
        String url = "reqChieveList";
        DataReader.createOutput("reqChieveList");
        DataReader.writeByte(url, (byte) type);
        DataReader.writeShort(url, (short) page);
        byte[] info = DataReader.toByteArray(url);
        DataReader.closeOutput(url);
        PacketBatch.addPayload((short) 4480, info);
    }

    /**
     * Takes the page number typed into the "compage" window. A number of 1 or more closes the
     * window and asks for that page of the current tab: the ranking tab (3) through the ranking
     * request 0x1182 {short page}, the other tabs through requestAchieveList. Other text leaves the
     * window open.
     */
    private static void handlePageInput(String text) {
        int page;
        if (!ThreadUtil.isNumeric(text) || (page = ThreadUtil.parseInt(text)) < 1) {
            return;
        }
        WindowRegistry.removeWindow("compage");
        // A tab index of -1 means the first tab here, so claimed is never indexed at -1.
        int tab = tabIndex < 0 ? 0 : tabIndex;
        ListManager.removeItems(achieveListKey);
        claimed[tab] = true;
        if (tab == 3) {
            String url = "reqChieveRank";
            DataReader.createOutput("reqChieveRank");
            DataReader.writeShort(url, (short) page);
            byte[] info = DataReader.toByteArray(url);
            DataReader.closeOutput(url);
            PacketBatch.addPayload((short) 4482, info);
        } else {
            requestAchieveList(tab, page);
        }
    }

    /**
     * Packet 4484 carries a long achievement record id. The reply fills the achievement detail
     * view.
     */
    private static void requestAchieveDetail(long achieveId) {
        String url = "reqChieveDetail";
        DataReader.createOutput("reqChieveDetail");
        DataReader.writeLong(url, achieveId);
        byte[] info = DataReader.toByteArray(url);
        DataReader.closeOutput(url);
        PacketBatch.addPayload((short) 4484, info);
    }

    public static long getTimeLeft() {
        return timeLeft;
    }

    /**
     * Counts timeLeft down by the time since the last call and stops at 0. For example, 5000 with
     * 1200 ms elapsed leaves 3800. It does nothing once the countdown is 0 or unset (-1).
     */
    public static void updateTimeLeft() {
        if (timeLeft > 0) {
            long delta = ThreadUtil.currentTimeMillis() - lastTick;
            lastTick = ThreadUtil.currentTimeMillis();
            timeLeft -= delta;
            if (timeLeft < 0) {
                timeLeft = 0;
            }
        }
    }

    /**
     * Reads an error byte and, only when it is 0, the full task list that follows. Any tip dialog
     * is hidden first.
     */
    public static void onTaskListUpdate(String packet) {
        TipPanel.setTipVisible(false);
        byte errorType = DataReader.readByte2(packet);
        if (errorType == 0) {
            readTaskList(packet);
        }
    }
}
