/*
 * Runs one step of a multi-screen panel for copyers and teams and reports whether the whole screen
 * should close: 0 means close, -1 means keep running. `stageBackup` picks the top-level mode: 0
 * for the copyer chooser, detail and team-creation flow, 4 for the world view, 1 for the group
 * panel and 5 for waiting on a replay. Inside each mode a state byte (`copyerState`, `worldState`,
 * `groupState`, `replayState`) selects the sub-screen, and moving between sub-screens means
 * setting that byte and calling the matching init method in the same step. Everything lives in
 * static fields that persist between calls. Loaded data such as `strategyPlayerNames`,
 * `memberNames` and `createTeamIds` is polled, and `null` means it has not arrived yet.
 */
package unnamed;

public final class BattleResultPanel {
    /**
     * These layout values are computed once, when the class is initialised. Later changes to
     * screen width, font height or panel size are not reflected here, although the join-button
     * loop reads the screen width again each time.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int fontHeight = UiDraw.getFontHeight();
    private static int contentWidth = TipPanel.panelWidth - 15;
    /**
     * Horizontal space kept for each join button. The placement loop in state 4 subtracts it, plus
     * 10, from the list's right edge so that every button sits at the same x.
     */
    private static int buttonWidth2 = 40 + 2 * BattleResultPanel.buttonMargin;
    /**
     * Used twice: it shrinks the info area height in the level chooser, and it is taken out of the
     * row height when centring join buttons vertically in the team list.
     */
    private static int bottomMargin = TipPanel.getFrameHeight(8);
    private static int mode;
    private static int initialIndex = 0;
    private static int[] colors;
    /**
     * Set when the group panel is re-entered after a confirm, cancel or member detail, and when
     * the quit command is chosen.
     */
    private static boolean refreshPending;
    private static boolean groupListFlag = true;
    private static byte stage = 0;
    /**
     * Top-level selector for `update`: 0 runs the `copyerState` machine, 4 the world states, 1 the
     * group panel and 5 the replay wait. Any other value falls through to the final return of -1.
     */
    private static byte stageBackup;
    /**
     * Replay wait sub-state. In 0 and in the default case, playback starts as soon as
     * `ResourceLoader` finishes. In 1 a confirm dialog is open. In 2 playback has started and the
     * code waits for the next tip.
     */
    private static byte replayState = 0;
    /**
     * World-sync sub-state used when `worldState` is 5: 0 waits for the loader, 2 waits for the
     * data-request tip, 1 waits for the user's continue/leave answer.
     */
    private static byte worldSyncState = 0;
    private static String bakImageKey2 = "copyergroupbakimage";
    private static boolean replayStarted;
    /**
     * Set to `true` when state 12 starts a resource download for the selected level. No branch of
     * `update` clears it.
     */
    public static boolean isDownloading;
    /**
     * Sub-state for stage 0: 1 loading, 2 level chooser, 3 detail, 4 team creation, 5 reload after
     * creation, 6 purchase, 7 and 13 payment, 8 and 16 shop, 9 strategy list, 10 strategy popup,
     * 11 download, 12 resource record check, 14 join confirm, 15 player info, 17 upgrade prompt,
     * 18 upgrade, 19 revive.
     */
    static byte copyerState;
    /**
     * Revive flow step inside state 19: 1 waits for the tip answer, 2 runs the payment dialog. Any
     * other value keeps the state idle.
     */
    private static byte reviveState;
    private static short reviveCopyerId;
    /**
     * `true` when the payment dialog was opened from the revive path and `false` when it was
     * opened from the group panel, so later code can tell the two apart.
     */
    private static boolean payFromCopyerList = false;
    private static byte pageState;
    private static int pageIndex;
    private static int pageCount;
    private static int copyerIndex;
    private static boolean listLoaded;
    private static String chooseComKey = "copyerchoosecom";
    private static String chooseSelKey = "copyerchoosesel";
    private static String infoPanelKey = "copyerinfopanel";
    private static int chooseFocus;
    /**
     * Height of one select bar. Both the info area top and the info limit in the chooser depend on
     * it.
     */
    private static int selectBarHeight = 30;
    private static int selectedLevel;
    /**
     * Hit area for the chooser's left arrow, stored as four shorts in the order passed to
     * `WindowRegistry.fillRect(1, ...)`. A `true` result from that call is handled as a tap on the
     * arrow.
     */
    private static short[] leftArrowBounds;
    private static short[] rightArrowBounds;
    /**
     * Compared with the computed info limit in state 2. Only when it is larger does the info panel
     * take part in focus moves between the level list and the buttons.
     */
    private static int infoTextY;
    /**
     * 0 when `CopyerData.hasResource` reports the selected level's resource as present, otherwise
     * 1. It is set just before entering detail.
     */
    private static byte resourceMissing;
    private static String gongluePanel = "copyergongluelist";
    private static int strategyFocus;
    /**
     * `true` while the strategy list waits for its names. The first frame that sees
     * `strategyPlayerNames` non-null clears it and fills the list exactly once.
     */
    private static boolean strategyLoading;
    /**
     * Row of the strategy list read at the start of each state-9 frame. It indexes both
     * `strategyReplayIds` and `strategyPlayerNames`.
     */
    private static int strategySelected;
    private static short[] createLeftArrowBounds;
    private static short[] createRightArrowBounds;
    private static String createSelectKey = "createselectcom";
    private static String createCopyerListKey = "createcopyerlist";
    private static String createComKey = "createcopyercom";
    private static String createJoinKey = "createcopyerjoincom";
    private static int createFocus;
    private static int createCopyerIndex;
    private static int createComIndex;
    /**
     * Vertical offset of the team list inside the create panel. It feeds the y position of every
     * join button.
     */
    private static int createListOffset;
    private static int createJoinIndex;
    /**
     * Set when a tap on a team row moves focus onto the join buttons. The next confirm with focus
     * 1 only clears it instead of opening team detail, so the tap that selected a row does not
     * also join it.
     */
    private static boolean joinClickConsumed = false;
    /**
     * `true` after a team-list request is sent. While set, a spinner is refreshed and a list
     * result of -1 does not clear input.
     */
    private static boolean createListLoading = false;
    private static byte worldState;
    private static byte groupState;
    private static int groupMenuState;
    /**
     * Role values seen here are 3, 4 and 5. Role 3 hides member slot 1 from taps and changes what
     * the return and confirm buttons do. Role 5 sends return and refresh back to the team-creation
     * data.
     */
    private static byte groupRole;
    private static String createGroupCom = "creategroupcom";
    private static String createGroupList = "creategrouplist";
    private static int groupFocus;
    private static int groupComIndex;
    /**
     * Start of the current refresh throttle. The create panel stores whole seconds here, while the
     * group panel's refresh stores milliseconds.
     */
    private static long lastRefreshTime;
    /**
     * Seconds timestamp compared against a 20 second interval before the group info is requested
     * again automatically.
     */
    private static long lastGroupUpdateTime;
    /**
     * Latch for the refresh throttle. It is cleared when a refresh is sent and set again once
     * enough time has passed.
     */
    private static boolean refreshAllowed = true;
    /**
     * One-shot switch for the group auto refresh. Firing the request clears it, so each enabling
     * allows only one automatic request.
     */
    private static boolean autoRefreshEnabled = false;
    private static short[] memberBounds1;
    private static short[] memberBounds0;
    private static short[] memberBounds2;
    private static int groupListTop;
    private static int lastGroupFocus;
    private static String groupInfoListKey = "itemlistgrounpinfo";
    private static int selectedMember;
    public static byte groupStatus;
    /**
     * Earlier group status compared with `groupStatus`. Both 0 and -1 here mean a drop to status 0
     * is not treated as the team ending.
     */
    private static byte lastGroupStatus;
    private static byte groupRequestType;
    /**
     * Level ids per copyer, indexed `[copyerIndex][selectedLevel]`. `copyerOpen` uses the same
     * shape and gates whether a level may be entered.
     */
    private static short[][] copyerIds;
    private static boolean[][] copyerOpen;
    /**
     * Copyer ids for the create panel, indexed by `createCopyerIndex`. A `null` row in
     * `createTeamIds` for that index means its team list has not been loaded and must be
     * requested.
     */
    private static short[] createCopyerIds;
    private static int[][] createTeamIds;
    /**
     * `null` while group member data is being fetched. The group panel shows a spinner and refuses
     * member selection until it is filled.
     */
    private static String[] memberNames;
    private static String[][] memberInfo;
    private static int teamId;
    private static int teamCopyerId;
    /**
     * Parallel to `strategyReplayIds`: row i gives the player name and the replay id. A replay id
     * of -1 means there is no replay to play.
     */
    private static String[] strategyPlayerNames;
    private static long[] strategyReplayIds;
    private static long battleReplayId;
    static short selectedItemId;
    static int selectedValue;

    /**
     * Returns 0 to close the screen and -1 otherwise. Stage 0 folds every non-zero sub-result into
     * -1. Stages 4 and 1 can also pass through other values returned by `updateDetail` and
     * `updateMemberDetail`.
     */
    public static int update() {
        // A visible tip blocks all other handling: the call only waits for `checkTipResult` to
        // become non-negative, then hides the tip, and no sub-state advances in that call.
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
            }
        } else if (stageBackup == 0) {
            int result;
            if (copyerState == 1) {
                int loadResult;
                // In the loading state, a 0 from `updateLoading` is returned and closes the whole
                // screen. Any other value keeps loading, and state changes out of loading happen
                // elsewhere.
                if ((loadResult = updateLoading()) == 0) {
                    result = loadResult;
                } else {
                    result = -1;
                }
            } else if (copyerState == 2) {
                // level chooser: focus 0 = level list, 1 = info panel, 2 = buttons
                boolean confirmed = false;
                // An action state of 0 means this call reads keys and taps. A value of 2, whether
                // it came from `TipPanel` or was set by a menu poll below, is handled as a
                // confirm.
                int actionState = TipPanel.getActionState();
                // Example: panelY 20, image height 30 and selectBarHeight 30 give infoTop
                // 20+10+30+30+10 = 100. With panelHeight 300, bottomMargin 16 and fontHeight 14,
                // infoLimit = 320-4-16-5-100-60-5-14 = 116, so an `infoTextY` of 117 or more puts
                // the info panel into the focus cycle.
                int infoTop = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + selectBarHeight + 10;
                int infoLimit = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - infoTop
                        - 2 * selectBarHeight - 5 - fontHeight;
                int chooseResult;
                // `break inputHandled` skips the rest of input and confirm handling and ends with
                // -1. `break chooseDone` skips that assignment so the 0 set for the back button
                // survives.
                chooseDone: {
                    inputHandled: {
                        if (actionState == 0) {
                            // Arrow taps change the copyer whatever holds focus, and input is
                            // cleared so the same tap is not seen by the menus below.
                            if (WindowRegistry.fillRect(1, leftArrowBounds[0], leftArrowBounds[1],
                                    leftArrowBounds[2], leftArrowBounds[3])) {
                                prevCopyer();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, rightArrowBounds[0], rightArrowBounds[1],
                                    rightArrowBounds[2], rightArrowBounds[3])) {
                                nextCopyer();
                                WindowRegistry.clearInput();
                            }
                            // From the level list, key 2 moves to the info panel when it is in the
                            // cycle and to the buttons otherwise. Key 1 at the list is consumed
                            // and does nothing.
                            if (chooseFocus == 0) {
                                if (WindowRegistry.isKeyPressed(2)) {
                                    if (infoTextY > infoLimit) {
                                        chooseFocus = 1;
                                    } else {
                                        chooseFocus = 2;
                                    }
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(1)) {
                                    WindowRegistry.clearInput();
                                }
                            } else if (chooseFocus == 2 && MenuManager.getSelected(chooseComKey) == 0
                                    && WindowRegistry.isKeyPressed(1)) {
                                if (infoTextY > infoLimit) {
                                    chooseFocus = 1;
                                } else {
                                    chooseFocus = 0;
                                }
                                WindowRegistry.clearInput();
                            }
                            // Keys 4 and 8 always step the copyer and reset focus to the list.
                            // Keys 131072 and 262144 jump to button 0 or button 1 and confirm in
                            // the same call.
                            if (WindowRegistry.isKeyPressed(4)) {
                                chooseFocus = 0;
                                prevCopyer();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(8)) {
                                chooseFocus = 0;
                                nextCopyer();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(131072)) {
                                chooseFocus = 2;
                                MenuManager.setSelected(chooseComKey, 0);
                                confirmed = true;
                            } else if (WindowRegistry.isKeyPressed(262144)) {
                                chooseFocus = 2;
                                MenuManager.setSelected(chooseComKey, 1);
                                confirmed = true;
                            }
                            String comResult;
                            // Each widget is polled with mode 3 when focused and mode 2 otherwise.
                            // A result ending in "2" becomes a confirm, and one ending in "1"
                            // moves focus to that widget and ends input handling for this call.
                            if ((comResult = MenuManager.pollSelection(chooseComKey, chooseFocus == 2 ? 3 : 2))
                                    .endsWith("2")) {
                                actionState = 2;
                            } else if (comResult.endsWith("1")) {
                                chooseFocus = 2;
                                break inputHandled;
                            }
                            String selResult = MenuManager.pollSelection(chooseSelKey, chooseFocus == 0 ? 3 : 2);
                            // `selectedLevel` is re-read from the chooser menu every call, even
                            // when another widget has focus, so confirm always uses the menu's
                            // current row.
                            selectedLevel = MenuManager.getSelected(chooseSelKey);
                            if (selResult.endsWith("2")) {
                                actionState = 2;
                            } else if (selResult.endsWith("1")) {
                                chooseFocus = 0;
                                break inputHandled;
                            }
                            // While the info panel has focus its result 2 moves focus to the
                            // buttons and result 1 to the list. Input is cleared every call so
                            // keys do not reach other widgets.
                            int infoResult = InfoPanel.handleInput(infoPanelKey, chooseFocus == 1 ? 3 : 2);
                            if (chooseFocus == 1) {
                                if (infoResult == 2) {
                                    chooseFocus = 2;
                                } else if (infoResult == 1) {
                                    chooseFocus = 0;
                                }
                                WindowRegistry.clearInput();
                            }
                        }
                        // Confirming on the list or on button 0 enters the level only when
                        // `copyerOpen` marks it open; a closed level is silently ignored. Button 1
                        // leads to the return below.
                        if (actionState == 2 || confirmed) {
                            if (chooseFocus == 0) {
                                if (copyerOpen[copyerIndex][selectedLevel]) {
                                    enterSelectedLevel();
                                }
                            } else if (chooseFocus == 2) {
                                if (MenuManager.getSelected(chooseComKey) == 0) {
                                    if (copyerOpen[copyerIndex][selectedLevel]) {
                                        enterSelectedLevel();
                                    }
                                } else if (MenuManager.getSelected(chooseComKey) == 1) {
                                    chooseResult = 0;
                                    break chooseDone;
                                }
                            }
                        }
                    }
                    chooseResult = -1;
                }
                // Back from the chooser re-enters loading with mode 0. The chooser itself always
                // yields -1 for this call.
                if (chooseResult == 0) {
                    copyerState = 1;
                    initLoading((byte) 0);
                }
                result = -1;
            } else if (copyerState == 3) {
                int detailResult;
                // When detail returns 0, the chooser is rebuilt and the earlier level selection is
                // restored on it. Any other detail result becomes -1 at the end of stage 0.
                if ((detailResult = updateDetail()) != 0) {
                    result = detailResult;
                } else {
                    copyerState = 2;
                    initChooser();
                    selectLevel(selectedLevel);
                    result = -1;
                }
            } else if (copyerState == 4) {
                // team creation: focus 0 = copyer selector, 1 = join list, 2 = buttons
                boolean confirmed = false;
                int createResult;
                createDone: {
                    createInputHandled: {
                        int actionState;
                        if ((actionState = TipPanel.getActionState()) == 0) {
                            // Copyer stepping, shared by arrow taps and keys 4/8, stays between 0
                            // and `firstFreeSlot(createSelectKey) - 1`. With slots 0..2 filled and
                            // a first free slot of 3, the index stops at 2.
                            if (WindowRegistry.fillRect(1, createLeftArrowBounds[0], createLeftArrowBounds[1],
                                    createLeftArrowBounds[2], createLeftArrowBounds[3])) {
                                if (createCopyerIndex != 0) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex - 1);
                                    createCopyerIndex--;
                                    // Team lists are cached per copyer: a loaded row is shown
                                    // directly, otherwise the list is cleared, a request is sent
                                    // and the loading flag turns on the spinner.
                                    if (createTeamIds != null && createTeamIds[createCopyerIndex] != null) {
                                        showCreateTeams();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestTeamList(createCopyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, createRightArrowBounds[0], createRightArrowBounds[1],
                                    createRightArrowBounds[2], createRightArrowBounds[3])) {
                                if (createCopyerIndex != MenuManager.firstFreeSlot(createSelectKey) - 1) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex + 1);
                                    createCopyerIndex++;
                                    if (createTeamIds != null && createTeamIds[createCopyerIndex] != null) {
                                        showCreateTeams();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestTeamList(createCopyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            }
                            // Vertical focus moves. Key 1 on button 0 goes to the last join
                            // button, or to the selector when the list is empty. Key 1 on join row
                            // 0 goes to the selector. Key 2 on the last join row goes to the
                            // buttons. Key 2 on the selector goes to the list, or to the buttons
                            // when it is empty.
                            if (createFocus == 2 && createComIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                                if (ListManager.getItemCount(createCopyerListKey) <= 0) {
                                    createFocus = 0;
                                } else {
                                    createFocus = 1;
                                    MenuManager.setSelected(createJoinKey, MenuManager.firstFreeSlot(createJoinKey) - 1);
                                }
                                WindowRegistry.clearInput();
                            } else if (createFocus == 1 && createJoinIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                                createFocus = 0;
                                WindowRegistry.clearInput();
                            } else if (createFocus == 1
                                    && createJoinIndex == ListManager.getItemCount(createCopyerListKey) - 1
                                    && WindowRegistry.isKeyPressed(2)) {
                                createFocus = 2;
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(2)) {
                                if (ListManager.getItemCount(createCopyerListKey) <= 0) {
                                    createFocus = 2;
                                } else {
                                    createFocus = 1;
                                }
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(1)) {
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(4)) {
                                if (createCopyerIndex != 0) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex - 1);
                                    createCopyerIndex--;
                                    if (createTeamIds != null && createTeamIds[createCopyerIndex] != null) {
                                        showCreateTeams();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestTeamList(createCopyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(8)) {
                                if (createCopyerIndex != MenuManager.firstFreeSlot(createSelectKey) - 1) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex + 1);
                                    createCopyerIndex++;
                                    if (createTeamIds != null && createTeamIds[createCopyerIndex] != null) {
                                        showCreateTeams();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestTeamList(createCopyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(131072)) {
                                createFocus = 2;
                                MenuManager.setSelected(createComKey, 0);
                                confirmed = true;
                            } else if (WindowRegistry.isKeyPressed(262144)) {
                                createFocus = 2;
                                MenuManager.setSelected(createComKey, 3);
                                confirmed = true;
                            }
                            String selectResult = MenuManager.pollSelection(createSelectKey, createFocus == 0 ? 3 : 2);
                            // The index is taken back from the selector menu after key handling,
                            // so the menu's selection wins over the increments above.
                            createCopyerIndex = MenuManager.getSelected(createSelectKey);
                            if (selectResult.endsWith("2")) {
                                actionState = 2;
                            } else if (selectResult.endsWith("1")) {
                                createFocus = 0;
                                break createInputHandled;
                            }
                            String comResult = MenuManager.pollSelection(createComKey, createFocus == 2 ? 3 : 2);
                            createComIndex = MenuManager.getSelected(createComKey);
                            if (comResult.endsWith("2")) {
                                actionState = 2;
                            } else if (comResult.endsWith("1")) {
                                createFocus = 2;
                                break createInputHandled;
                            }
                            MenuManager.getSelected(createCopyerListKey);
                            String joinResult = MenuManager.pollSelection(createJoinKey, createFocus == 1 ? 3 : 2);
                            createJoinIndex = MenuManager.getSelected(createJoinKey);
                            if (joinResult.endsWith("2")) {
                                actionState = 2;
                            } else if (joinResult.endsWith("1")) {
                                createFocus = 1;
                                break createInputHandled;
                            }
                            if (ListManager.getItemCount(createCopyerListKey) > 0) {
                                int listResult = ListManager.handleInput(createCopyerListKey, createFocus == 1 ? 3 : 2);
                                ListManager.getSelected(createCopyerListKey);
                                // Row height is the list's element 5 divided by its row count,
                                // minus 3. For example, 150 over 5 rows gives 27.
                                int rowHeight = ListManager.getList(createCopyerListKey)[5]
                                        / ListManager.getItemCount(createCopyerListKey) - 3;
                                short listTop = ListManager.getList(createCopyerListKey)[4];
                                int listWidth = ThreadUtil.getScreenWidth() - 5 - 2 * TipPanel.panelX;
                                int listY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + createListOffset + 10;
                                String[] joinButtonKeys = new String[ListManager.getItemCount(createCopyerListKey)];
                                // place one join button beside each listed team
                                for (int row = 0; row < ListManager.getItemCount(createCopyerListKey); row++) {
                                    joinButtonKeys[row] = new StringBuffer().append("createGroupJoin").append(row).toString();
                                    MenuManager.firstFreeSlot(createJoinKey);
                                    MenuManager.setItemPosition(createJoinKey, joinButtonKeys[row],
                                            TipPanel.panelX + 5 + listWidth - buttonWidth2 - 10,
                                            ListManager.getItemOffset(createCopyerListKey, row) - listTop + listY + fontHeight
                                                    + (rowHeight - bottomMargin) / 2 + 3 + 2);
                                }
                                // When the list reports its size while focused, nothing happens
                                // here. A result of -100 or below marks a tap on a row: focus
                                // moves to the matching join button and the tap is flagged as
                                // consumed. Results of 10000 and above, or -1 while no list is
                                // loading, only clear input.
                                if (listResult != ListManager.getItemCount(createCopyerListKey) || createFocus != 1) {
                                    if (listResult <= -100) {
                                        createFocus = 1;
                                        joinClickConsumed = true;
                                        MenuManager.setSelected(createJoinKey, ListManager.getSelected(createCopyerListKey));
                                        WindowRegistry.clearInput();
                                    } else if (listResult >= 10000) {
                                        WindowRegistry.clearInput();
                                    } else if (listResult == -1 && !createListLoading) {
                                        WindowRegistry.clearInput();
                                    }
                                }
                            }
                        }
                        if (createListLoading) {
                            TipPanel.enableGlass();
                        }
                        // Confirm does nothing while the copyer selector has focus. On the join
                        // list it asks for the chosen team's detail and stays in state 4 with an
                        // info dialog shown.
                        if ((actionState == 2 || confirmed) && createFocus != 0) {
                            if (createFocus == 1) {
                                if (joinClickConsumed) {
                                    joinClickConsumed = false;
                                } else {
                                    copyerState = 4;
                                    TipPanel.showInfoDialog(LocaleStrings.localize(1150,
                                            "di_\u8054\u7f51\u961f\u4f0d\u8be6\u60c5", null));
                                    requestTeamDetail(createCopyerIds[createCopyerIndex],
                                            createTeamIds[createCopyerIndex][createJoinIndex], false);
                                }
                            } else if (createFocus == 2) {
                                if (createComIndex == 0) {
                                    // Refresh throttle in seconds. If the last refresh was at 1000
                                    // s and it is now 1007 s, 7 < 10 leaves the latch cleared, so
                                    // the too-fast dialog is shown. At 1010 s the request goes
                                    // out.
                                    if (ThreadUtil.currentTimeMillis() / 1000L - lastRefreshTime >= 10L) {
                                        refreshAllowed = true;
                                    }
                                    if (refreshAllowed) {
                                        refreshAllowed = false;
                                        lastRefreshTime = ThreadUtil.currentTimeMillis() / 1000L;
                                        ListManager.removeItems(createCopyerListKey);
                                        requestTeamList(createCopyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    } else {
                                        TipPanel.showSureDialog(LocaleStrings.localize(1844,
                                                "di_\u63d0\u793a\u60a8\u5237\u65b0\u8fc7\u5feb", null));
                                    }
                                } else if (createComIndex == 1) {
                                    // Button 1 shows an info dialog and opens the shop with mode
                                    // 11 while `copyerState` stays at 4.
                                    TipPanel.showInfoDialog(LocaleStrings.localize(53,
                                            "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                                    MallPanel.openPanel();
                                } else if (createComIndex == 2) {
                                    short missingItem;
                                    // Button 2 checks for a missing item first. A non-negative id
                                    // names the lacking item in a dialog, with a fixed fallback
                                    // label when its name is empty. Only when nothing is missing
                                    // does it reload with mode 1.
                                    if ((missingItem = findMissingItem(createCopyerIds[createCopyerIndex])) >= 0) {
                                        String itemName = ItemData.getName(missingItem);
                                        if (ItemData.getName(missingItem).equals("")) {
                                            itemName = "\u9053\u5177";
                                        }
                                        TipPanel.showSureDialog(LocaleStrings.localize(1151,
                                                "re_\u63d0\u793a\u9053\u5177\u4e0d\u8db3",
                                                new String[][]{{"\u9053\u5177\u540d", itemName}}));
                                    } else {
                                        copyerState = 5;
                                        initLoading((byte) 1);
                                    }
                                } else if (createComIndex == 3) {
                                    // Button 3 leaves the create panel for the detail state
                                    // through `createResult` 0.
                                    createResult = 0;
                                    break createDone;
                                }
                            }
                        }
                    }
                    createResult = -1;
                }
                if (createResult != 0) {
                    result = createResult;
                } else {
                    copyerState = 3;
                    initDetail();
                    result = -1;
                }
            } else if (copyerState == 5) {
                int loadResult;
                // After the reload that follows creation, a 0 from `updateLoading` returns to the
                // create panel. Other non-zero results end as -1 because stage 0 only returns 0.
                if ((loadResult = updateLoading()) != 0) {
                    result = loadResult;
                } else {
                    copyerState = 4;
                    initCreatePanel();
                    result = -1;
                }
            } else if (copyerState == 6) {
                int purchaseResult;
                // When the purchase finishes with 0, the create data is reloaded through state 5
                // rather than returning to the panel directly.
                if ((purchaseResult = updatePurchase()) != 0) {
                    result = purchaseResult;
                } else {
                    copyerState = 5;
                    initLoading((byte) 1);
                    result = -1;
                }
            } else if (copyerState == 7) {
                int payResult;
                // Payment result 0 goes to detail. -100 closes the whole screen, since 0 is the
                // only result stage 0 returns.
                if ((payResult = PaymentDialog.update()) == 0) {
                    copyerState = 3;
                    initDetail();
                    result = -1;
                } else if (payResult == -100) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (copyerState == 8) {
                // States 8 and 16 both wait on the shop. On 0, state 8 reloads the chooser data
                // and state 16 returns to the create panel.
                if (MallPanel.update() == 0) {
                    copyerState = 1;
                    initLoading((byte) 0);
                }
                result = -1;
            } else if (copyerState == 16) {
                if (MallPanel.update() == 0) {
                    copyerState = 4;
                    initCreatePanel();
                }
                result = -1;
            } else if (copyerState == 9) {
                // strategy list: focus 0 = list, 1 = buttons
                if (strategyPlayerNames != null && strategyLoading) {
                    strategyLoading = false;
                    fillStrategyList();
                }
                String listKey = gongluePanel;
                boolean confirmed = false;
                int actionState = TipPanel.getActionState();
                // The list row and button selection are read before this call's input, so a
                // confirm acts on the selection from the start of the call.
                strategySelected = ListManager.getSelected(listKey);
                byte comSelected = MenuManager.getSelected(listKey);
                int strategyResult;
                strategyDone: {
                    if (actionState == 0) {
                        if (strategyFocus == 1 && MenuManager.getSelected(listKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                            strategyFocus = 0;
                            WindowRegistry.clearInput();
                        }
                        // Key 262144 moves focus to the last strategy button and ends input
                        // handling without confirming.
                        if (WindowRegistry.isKeyPressed(262144)) {
                            strategyFocus = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(listKey, MenuManager.firstFreeSlot(listKey) - 1);
                            WindowRegistry.clearInput();
                            strategyResult = -1;
                            break strategyDone;
                        }
                        String comResult;
                        if ((comResult = MenuManager.pollSelection(listKey, strategyFocus == 1 ? 3 : 2)).endsWith("2")) {
                            confirmed = true;
                            WindowRegistry.clearInput();
                        } else if (comResult.endsWith("1")) {
                            strategyFocus = 1;
                            WindowRegistry.clearInput();
                            strategyResult = -1;
                            break strategyDone;
                        }
                        // An empty, fully loaded list pushes focus to the buttons. Otherwise a
                        // list result equal to the row count moves focus off the last row to the
                        // buttons, -100 or below refocuses the list, and 10000 or above refocuses
                        // and confirms.
                        if (ListManager.getItemCount(listKey) <= 0 && strategyFocus == 0 && !strategyLoading) {
                            strategyFocus = 1;
                        } else {
                            int listResult;
                            if ((listResult = ListManager.handleInput(listKey, strategyFocus == 0 ? 3 : 2))
                                    == ListManager.getItemCount(listKey) && strategyFocus == 0) {
                                strategyFocus = 1;
                            } else if (listResult <= -100) {
                                strategyFocus = 0;
                            } else if (listResult >= 10000) {
                                strategyFocus = 0;
                                confirmed = true;
                                WindowRegistry.clearInput();
                            }
                        }
                    }
                    if (strategyLoading) {
                        TipPanel.enableGlass();
                    }
                    // Confirm on the list opens the row popup in state 10. Confirm on button 0
                    // returns to detail. Other buttons do nothing.
                    if (actionState == 2 || confirmed) {
                        if (strategyFocus == 0) {
                            copyerState = 10;
                            openStrategyPopup();
                            strategyResult = -1;
                        } else if (strategyFocus == 1 && comSelected == 0) {
                            strategyResult = 0;
                        } else {
                            strategyResult = -1;
                        }
                    } else {
                        strategyResult = -1;
                    }
                }
                if (strategyResult == 0) {
                    copyerState = 3;
                    initDetail();
                }
                result = -1;
            } else if (copyerState == 10) {
                // The popup is always polled with mode 3 because it has sole focus. Key 262144
                // selects its last entry.
                String popupResult = MenuManager.pollSelection("statepop", 3);
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected("statepop", MenuManager.firstFreeSlot("statepop") - 1);
                    WindowRegistry.clearInput();
                }
                int popupState;
                if (popupResult.endsWith("2")) {
                    String[] popupCommands = {"statebattleback", "checkroleinfo", "statereturn"};
                    String command;
                    // The trailing result digit is stripped and the command is matched by prefix
                    // against the three keys.
                    if ((command = popupResult.substring(0, popupResult.length() - 1)).startsWith(popupCommands[0])) {
                        copyerState = 9;
                        // Replay: a stored -1 shows a no-replay dialog, otherwise playback starts
                        // with mode 4. Either way the code goes back to the strategy list.
                        if (strategyReplayIds[strategySelected] == -1L) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1149,
                                    "di_\u63d0\u793a\u5f55\u50cf\u4e0d\u5728", null));
                        } else {
                            BattleController.startBattle(strategyReplayIds[strategySelected], 4);
                        }
                        popupState = -1;
                    } else if (command.startsWith(popupCommands[1])) {
                        // Role info opens `CityInfoPanel` directly for the player's own name or a
                        // cached name. Any other name is requested by name and handled in state
                        // 15.
                        if (Player.getName().equals(strategyPlayerNames[strategySelected])) {
                            CityInfoPanel.initLayout();
                            GameStateMachine.setState(42);
                        } else if (isCachedPlayer(strategyPlayerNames[strategySelected])) {
                            CityInfoPanel.initLayout();
                            GameStateMachine.setState(42);
                        } else {
                            copyerState = 15;
                            PlayerInfoView.request(-1L, strategyPlayerNames[strategySelected]);
                            TipPanel.showInfoDialog(LocaleStrings.localize(53,
                                    "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        }
                        popupState = -1;
                    } else if (command.startsWith(popupCommands[2])) {
                        WindowRegistry.clearInput();
                        popupState = 0;
                    } else {
                        popupState = -1;
                    }
                } else {
                    popupState = -1;
                }
                // Only the return command yields 0, which goes back to the list. All popup
                // outcomes give -1 for this call.
                if (popupState != 0) {
                    result = popupState;
                } else {
                    copyerState = 9;
                    result = -1;
                }
            } else if (copyerState == 11) {
                // Download wait: once the loader finishes, the resource flag is recomputed for the
                // selected level and detail is entered.
                ResourceLoader.update();
                if (ResourceLoader.isFinished()) {
                    if (CopyerData.hasResource(copyerIds[copyerIndex][selectedLevel])) {
                        resourceMissing = 0;
                    } else {
                        resourceMissing = 1;
                    }
                    initDetail();
                    copyerState = 3;
                }
                result = -1;
            } else if (copyerState == 12) {
                int recordState;
                // Load results 0 to 3 continue. The records are scanned for the selected level's
                // id in column 0, and column 1 holds its flag.
                if ((recordState = CopyerList.pollResourceDownload()) == 0 || recordState == 1 || recordState == 2
                        || recordState == 3) {
                    boolean found = false;
                    int foundIndex = 0;
                    CopyerList.loadRecords();
                    for (int row = 0; row < CopyerList.recordCount; row++) {
                        if (CopyerList.records[row][0] == copyerIds[copyerIndex][selectedLevel]) {
                            found = true;
                            foundIndex = row;
                            break;
                        }
                        found = false;
                    }
                    // A download starts unless the channel id equals the fixed value shown, and
                    // only when the level has no record or its flag is not 1.
                    if (!AppConfig.getChannelId().equals("003")
                            && (!found || CopyerList.records[foundIndex][1] != 1)) {
                        copyerState = 11;
                        LoadingView.setVisible(true);
                        short resourceCopyerId = copyerIds[copyerIndex][selectedLevel];
                        int resourceIndex = CopyerData.indexOf(resourceCopyerId);
                        // The resource name comes from `CopyerData.resourceNames` when the id is
                        // found and the names array exists; otherwise the loader gets an empty
                        // name. Progress starts at -1.
                        ResourceLoader.start(resourceIndex >= 0 && CopyerData.resourceNames != null
                                ? CopyerData.resourceNames[resourceIndex] : "");
                        isDownloading = true;
                        ResourceLoader.setProgress(-1);
                        // The record is saved with flag 1 as the download begins, so a later check
                        // for this level skips the download.
                        CopyerList.updateRecords(copyerIds[copyerIndex][selectedLevel], CopyerList.records, 1,
                                CopyerList.recordCount);
                    } else {
                        // When no download is needed, the resource flag is set from
                        // `CopyerData.hasResource` and detail opens at once.
                        if (CopyerData.hasResource(copyerIds[copyerIndex][selectedLevel])) {
                            resourceMissing = 0;
                        } else {
                            resourceMissing = 1;
                        }
                        initDetail();
                        copyerState = 3;
                    }
                } else if (recordState == 3) {
                    copyerState = 2;
                }
                result = -1;
            } else if (copyerState == 13) {
                int payResult;
                // Payment 0 or -100 both reload the create data with mode 1. Every other result
                // keeps the dialog running.
                if ((payResult = PaymentDialog.update()) != 0 && payResult != -100) {
                    if (payResult == -100) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    copyerState = 5;
                    initLoading((byte) 1);
                    result = -1;
                }
            } else if (copyerState == 14) {
                int tipResult;
                // Accepting the join prompt sends the team-join packet (copyer id as a short, team
                // id as an int) and shows an info dialog. Declining returns to state 4 after
                // `initDetail`.
                if ((tipResult = TipPanel.checkTipResult()) == 0) {
                    copyerState = 4;
                    TipPanel.showInfoDialog(LocaleStrings.localize(1132,
                            "di_\u8054\u7f51\u526f\u672c\u52a0\u5165", null));
                    short joinCopyerId = createCopyerIds[createCopyerIndex];
                    int joinTeamId = createTeamIds[createCopyerIndex][createJoinIndex];
                    String packetName = "reqFBJoinTeam";
                    DataReader.createOutput("reqFBJoinTeam");
                    DataReader.writeShort(packetName, joinCopyerId);
                    DataReader.writeInt(packetName, joinTeamId);
                    // The bytes are taken before `release` is called for the same builder name.
                    byte[] packet = DataReader.toByteArray(packetName);
                    DataReader.closeOutput(packetName);
                    PacketBatch.addPayload((short) 6452, packet);
                } else if (tipResult == 1) {
                    copyerState = 4;
                    initDetail();
                }
                result = -1;
            } else if (copyerState == 15) {
                int infoState;
                // Player info result 0, or 1 with `checkResult` 0, returns to the strategy list
                // and refreshes it. Result -1 retries the request.
                if ((infoState = PlayerInfoView.update()) == 0) {
                    copyerState = 9;
                    refreshStrategyList();
                } else if (infoState == -1) {
                    PlayerInfoView.retry();
                } else {
                    if (infoState == 1 && PlayerInfoView.checkResult() == 0) {
                        copyerState = 9;
                        refreshStrategyList();
                    }
                }
                result = -1;
            } else if (copyerState == 17) {
                int tipResult;
                // Accepting the upgrade prompt gives `UpgradeView` the missing item for the
                // current copyer in mode 1. Declining returns to the create panel.
                if ((tipResult = TipPanel.checkTipResult()) == 0) {
                    UpgradeView.setItem(findMissingItem(createCopyerIds[createCopyerIndex]));
                    UpgradeView.setMode(1);
                    copyerState = 18;
                } else if (tipResult == 1) {
                    copyerState = 4;
                }
                result = -1;
            } else if (copyerState == 18) {
                int upgradeResult;
                // Upgrade results 0 and 1 return to the create panel through `initDetail`. Others
                // are passed on but end as -1.
                if ((upgradeResult = UpgradeView.update()) != 0 && upgradeResult != 1) {
                    result = upgradeResult;
                } else {
                    copyerState = 4;
                    initDetail();
                    result = -1;
                }
            } else if (copyerState == 19) {
                int reviveResult;
                if (reviveState == 1) {
                    int tipResult;
                    // Accepting the revive prompt either reports a missing item and goes back to
                    // detail, or opens the revive payment for `reviveCopyerId`.
                    if ((tipResult = TipPanel.checkTipResult()) == 0) {
                        short missingItem;
                        if ((missingItem = findMissingItem(reviveCopyerId)) >= 0) {
                            copyerState = 3;
                            initDetail();
                            TipPanel.showSureDialog(LocaleStrings.localize(1151,
                                    "re_\u63d0\u793a\u9053\u5177\u4e0d\u8db3",
                                    new String[][]{{"\u9053\u5177\u540d", ItemData.getName(missingItem)}}));
                        } else {
                            // The current screen is captured as the payment's return image before
                            // the dialog opens.
                            PaymentContext.returnScreen = ScreenCapture.capture(0);
                            reviveState = 2;
                            payFromCopyerList = true;
                            PaymentDialog.open(null, 14, buildPaymentData(reviveCopyerId, 4, 0, -1L),
                                    new StringBuffer().append(LocaleStrings.localize(947, "di_\u526f\u672c", null))
                                            .append("\u300a").append(CopyerData.getName(reviveCopyerId))
                                            .append("\u300b").toString());
                        }
                        reviveResult = -1;
                    } else if (tipResult == 1) {
                        reviveResult = 0;
                    } else {
                        reviveResult = -1;
                    }
                } else if (reviveState == 2) {
                    int payResult;
                    // Revive payment result 0 or -100 ends the flow and returns to detail.
                    if ((payResult = PaymentDialog.update()) == 0 || payResult == -100) {
                        reviveResult = 0;
                    } else if (payResult == -100) {
                        reviveResult = 0;
                    } else {
                        reviveResult = -1;
                    }
                } else {
                    reviveResult = -1;
                }
                if (reviveResult != 0) {
                    result = reviveResult;
                } else {
                    copyerState = 3;
                    initDetail();
                    result = -1;
                }
            } else {
                result = -1;
            }
            // Only a 0 leaves stage 0. Every other sub-result falls through to the final -1.
            if (result == 0) {
                return result;
            }
        } else {
            if (stageBackup == 4) {
                int result;
                if (worldState == 1) {
                    int detailResult;
                    // World detail passes its result straight out of `update`. The world map and
                    // list always give -1.
                    result = (detailResult = updateDetail()) == 0 ? 0 : detailResult;
                } else if (worldState == 2) {
                    updateWorldMap();
                    result = -1;
                } else if (worldState == 3) {
                    updateWorldList();
                    result = -1;
                } else if (worldState == 4) {
                    int detailResult;
                    // Detail opened from the world list returns to that list on 0.
                    if ((detailResult = updateDetail()) != 0) {
                        result = detailResult;
                    } else {
                        worldState = 3;
                        initWorldList();
                        result = -1;
                    }
                } else {
                    if (worldState == 5) {
                        // Sync 0 waits for the loader, then requests copyer data behind an info
                        // dialog and moves to 2.
                        if (worldSyncState == 0) {
                            ResourceLoader.update();
                            if (ResourceLoader.isFinished()) {
                                worldSyncState = 2;
                                TipPanel.showInfoDialog(LocaleStrings.localize(1144,
                                        "di_\u8054\u7f51\u526f\u672c\u6570\u636e", null));
                                requestCopyerData();
                            }
                        } else if (worldSyncState == 1) {
                            int tipResult;
                            if ((tipResult = TipPanel.checkTipResult()) == 0) {
                                worldSyncState = 2;
                                TipPanel.showInfoDialog(LocaleStrings.localize(1144,
                                        "di_\u8054\u7f51\u526f\u672c\u6570\u636e", null));
                                requestCopyerData();
                            } else if (tipResult == 1) {
                                CityScreen.enter();
                                GameStateMachine.setState(6);
                            }
                            TipPanel.tipVisible = false;
                        } else if (worldSyncState == 2) {
                            // Sync 2 waits for the request tip to finish and then shows the
                            // continue prompt.
                            if (TipPanel.checkTipResult() >= 0) {
                                TipPanel.showDialog(LocaleStrings.localize(1158,
                                        "di_\u63d0\u793a\u4e16\u754c\u7ee7\u7eed", null), 0);
                                worldSyncState = 1;
                            }
                            TipPanel.tipVisible = false;
                        } else {
                            ResourceLoader.update();
                            if (ResourceLoader.isFinished()) {
                                TipPanel.showInfoDialog(LocaleStrings.localize(1144,
                                        "di_\u8054\u7f51\u526f\u672c\u6570\u636e", null));
                                requestCopyerData();
                            }
                            TipPanel.tipVisible = false;
                        }
                        // The tip is hidden every call so the generic check at the top of `update`
                        // does not consume these dialogs, which this branch reads itself through
                        // `checkTipResult`.
                        TipPanel.setTipVisible(false);
                    }
                    result = -1;
                }
                return result;
            }
            if (stageBackup == 1) {
                // Automatic group refresh fires once 20 s have passed since the last group update.
                // For example, an update at 500 s fires at 520 s, provided the refresh is enabled
                // and the status is not 0.
                if (ThreadUtil.currentTimeMillis() / 1000L - lastGroupUpdateTime >= 20L && autoRefreshEnabled
                        && groupStatus != 0) {
                    autoRefreshEnabled = false;
                    requestGroupInfo();
                    groupRequestType = 3;
                }
                // Statuses 9, 10 and 11 cause no reaction. A drop to 0 from a known status means
                // the team ended: a dialog appears only after 10 or 11, then the saved team is
                // reloaded or the group is left for game state 69.
                if (groupStatus != 9 && groupStatus != 10 && groupStatus != 11) {
                    if (groupStatus == 0 && lastGroupStatus != 0 && lastGroupStatus != -1) {
                        if (lastGroupStatus == 10 || lastGroupStatus == 11) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1162,
                                    "di_\u8054\u7f51\u961f\u4f0d\u89e3\u6563", null));
                        }
                        if (loadSavedTeam()) {
                            requestCopyerData();
                        } else {
                            exitGroup((byte) 0);
                            GameStateMachine.setState(69);
                        }
                    } else if (groupStatus != 1 && groupStatus != 2) {
                        // Status 3 resets the group and reloads the saved team. Statuses 4 and 5
                        // switch to world stage 4 with mode 1. Statuses 1 and 2 only refresh the
                        // view.
                        if (groupStatus == 3) {
                            resetGroup(0);
                            loadSavedTeam();
                        } else if (groupStatus == 4 || groupStatus == 5) {
                            TipPanel.setTipVisible(false);
                            GameStateMachine.setState(69);
                            stageBackup = 4;
                            initWorld((byte) 1);
                            loadSavedTeam();
                        }
                    } else {
                        refreshGroupView();
                    }
                }
                int result;
                if (groupState == 1) {
                    // The check above clears `autoRefreshEnabled` whenever it fires, so this
                    // repeat cannot send a second request in the same call.
                    if (ThreadUtil.currentTimeMillis() / 1000L - lastGroupUpdateTime >= 20L && autoRefreshEnabled
                            && groupStatus != 0) {
                        autoRefreshEnabled = false;
                        requestGroupInfo();
                    }
                    int actionState = TipPanel.getActionState();
                    boolean confirmed = false;
                    // group panel: focus 0..2 = member slots, 3 = buttons
                    groupInput: {
                        if (actionState == 0) {
                            // Member-slot taps take focus without confirming. Slot 1 cannot be
                            // tapped when `groupRole` is 3.
                            if (groupRole != 3 && WindowRegistry.fillRect(1, memberBounds1[0], memberBounds1[1],
                                    memberBounds1[2], memberBounds1[3])) {
                                groupFocus = 1;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.fillRect(1, memberBounds0[0], memberBounds0[1],
                                    memberBounds0[2], memberBounds0[3])) {
                                groupFocus = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.fillRect(1, memberBounds2[0], memberBounds2[1],
                                    memberBounds2[2], memberBounds2[3])) {
                                groupFocus = 2;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.isKeyPressed(262144)) {
                                groupFocus = 3;
                                TipPanel.markActionTime();
                                MenuManager.setSelected(createGroupCom, MenuManager.firstFreeSlot(createGroupCom) - 1);
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.isKeyPressed(131072)) {
                                groupFocus = 3;
                                TipPanel.markActionTime();
                                MenuManager.setSelected(createGroupCom, 0);
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            // With keys 4 and 8 the slots step through the order 1, 0, 2 without
                            // wrapping: key 4 moves 0→1 and 2→0, key 8 moves 1→0 and 0→2.
                            if (groupFocus != 1 && groupFocus <= 2 && WindowRegistry.isKeyPressed(4)) {
                                if (groupFocus == 0) {
                                    groupFocus++;
                                } else if (groupFocus == 2) {
                                    groupFocus -= 2;
                                } else {
                                    groupFocus--;
                                }
                                WindowRegistry.clearInput();
                            } else if (groupFocus < 2 && WindowRegistry.isKeyPressed(8)) {
                                if (groupFocus == 0) {
                                    groupFocus = 2;
                                } else if (groupFocus == 1) {
                                    groupFocus = 0;
                                }
                                WindowRegistry.clearInput();
                            } else if (groupFocus != 3 && WindowRegistry.isKeyPressed(2)) {
                                lastGroupFocus = groupFocus;
                                groupFocus = 3;
                                WindowRegistry.clearInput();
                            } else if (groupFocus != 3 && WindowRegistry.isKeyPressed(65536)) {
                                confirmed = true;
                                WindowRegistry.clearInput();
                            } else if (groupFocus == 3 && groupComIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                                groupFocus = lastGroupFocus;
                                WindowRegistry.clearInput();
                            }
                            String comResult = MenuManager.pollSelection(createGroupCom, groupFocus == 3 ? 3 : 2);
                            groupComIndex = MenuManager.getSelected(createGroupCom);
                            if (comResult.endsWith("2")) {
                                actionState = 2;
                            } else if (comResult.endsWith("1")) {
                                groupFocus = 3;
                                WindowRegistry.clearInput();
                            }
                            // The group info list always gets focused input while it is active.
                            if (isGroupInfoActive()) {
                                ListManager.handleInput(groupInfoListKey, 3);
                            }
                        }
                        if (memberNames == null) {
                            TipPanel.enableGlass();
                        }
                        if (actionState == 2 || confirmed) {
                            // A slot can be opened only when names are loaded and the slot index
                            // is below `memberInfo.length`, treated as -1 when `memberInfo` is
                            // `null`. Example: with 2 entries, slot 2 fails, and since focus is
                            // not 3 nothing happens.
                            if (groupFocus != 0 && groupFocus != 1 && groupFocus != 2 || memberNames == null
                                    || groupFocus >= (memberInfo == null ? -1 : memberInfo.length)) {
                                if (groupFocus == 3) {
                                    String[] groupCommands = {"creategroup_exp", "creategroup_jiesan",
                                            "creategroup_refresh", "creategroup_open", "creategroup_return",
                                            "creategroup_quit", "creategroup_join"};
                                    // Return: role 3 asks for confirmation in group state 2. Role
                                    // 5 goes back to the create panel in stage 0. Any other role
                                    // returns 0 and closes the screen.
                                    if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[4])) {
                                        if (groupRole == 3) {
                                            if (groupRole == 4) {
                                                CityScreen.enter();
                                                GameStateMachine.setState(6);
                                                if (MallPanel.getState() != 1) {
                                                    UiDraw.removeImage(bakImageKey2);
                                                }
                                            } else {
                                                groupState = 2;
                                                showGroupConfirm((byte) 2, LocaleStrings.localize(1167,
                                                        "di_\u63d0\u793a\u672a\u6d3e\u53c2\u52a0", null));
                                            }
                                        } else {
                                            if (groupRole != 5) {
                                                return 0;
                                            }
                                            stageBackup = 0;
                                            copyerState = 4;
                                            initCreatePanel();
                                        }
                                    } else if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[2])) {
                                        // Group refresh throttle in milliseconds: 1000 ms must
                                        // pass. Clearing `memberNames` turns on the spinner until
                                        // the reply arrives.
                                        if (ThreadUtil.currentTimeMillis() - lastRefreshTime >= 1000L) {
                                            refreshAllowed = true;
                                        }
                                        if (refreshAllowed) {
                                            refreshAllowed = false;
                                            lastRefreshTime = ThreadUtil.currentTimeMillis();
                                            memberNames = null;
                                            if (groupRole == 5) {
                                                requestTeamDetail(createCopyerIds[createCopyerIndex],
                                                        createTeamIds[createCopyerIndex][createJoinIndex], false);
                                            } else {
                                                ListManager.removeItems(createGroupList);
                                                requestGroupInfo();
                                                groupRequestType = 3;
                                            }
                                        } else {
                                            TipPanel.showSureDialog(LocaleStrings.localize(1844,
                                                    "di_\u63d0\u793a\u60a8\u5237\u65b0\u8fc7\u5feb", null));
                                        }
                                    } else if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[0])) {
                                        // The payment for the team uses `teamCopyerId` and
                                        // `teamId`, and its result is handled in group state 3.
                                        PaymentContext.returnScreen = ScreenCapture.capture(0);
                                        groupState = 3;
                                        payFromCopyerList = false;
                                        PaymentDialog.open(null, 14, buildPaymentData((short) teamCopyerId, 0, 0, teamId),
                                                new StringBuffer().append("\u526f\u672c\u300a")
                                                        .append(CopyerData.getName((short) teamCopyerId))
                                                        .append("\u300b").toString());
                                    } else if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[1])) {
                                        // The disband prompt opens with its confirm menu preset to
                                        // entry 1.
                                        showGroupConfirm((byte) 2, LocaleStrings.localize(1168,
                                                "di_\u63d0\u793a\u89e3\u6563\u961f\u4f0d", null));
                                        groupState = 2;
                                        MenuManager.setSelected(TipPanel.listId, 1);
                                    } else if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[3])) {
                                        // Opening the copyer only sends the request and shows an
                                        // info dialog; the panel state is unchanged.
                                        requestOpenCopyer((short) teamCopyerId, teamId, false);
                                        TipPanel.showInfoDialog(LocaleStrings.localize(1169,
                                                "di_\u8054\u7f51\u5f00\u542f\u526f\u672c", null));
                                    } else if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[5])) {
                                        refreshPending = true;
                                        groupState = 2;
                                        showGroupConfirm((byte) 2, LocaleStrings.localize(1170,
                                                "di_\u63d0\u793a\u9000\u51fa\u961f\u4f0d", null));
                                    } else if (MenuManager.getItem(createGroupCom, groupComIndex).equals(groupCommands[6])) {
                                        PaymentContext.returnScreen = ScreenCapture.capture(0);
                                        groupState = 3;
                                        payFromCopyerList = false;
                                        PaymentDialog.open(null, 14, buildPaymentData((short) teamCopyerId, 0, 0, teamId),
                                                new StringBuffer().append(LocaleStrings.localize(947, "di_\u526f\u672c", null))
                                                        .append("\u300a").append(CopyerData.getName((short) teamCopyerId))
                                                        .append("\u300b").toString());
                                    }
                                }
                            } else {
                                // A valid member slot is remembered and its detail opens in group
                                // state 4.
                                selectedMember = groupFocus;
                                groupState = 4;
                                openMemberDetail();
                            }
                        }
                    }
                    result = -1;
                } else {
                    if (groupState == 2) {
                        int tipResult;
                        if ((tipResult = TipPanel.checkTipResult()) == 0) {
                            // On acceptance, the action depends on role and button index. Role 4
                            // at the second-to-last button leaves the team, role 3 at the last
                            // button goes to the city, and any other non-3 role at the
                            // second-to-last button disbands through the same leave request.
                            if (groupRole == 4 && groupComIndex == MenuManager.firstFreeSlot(createGroupCom) - 2) {
                                groupState = 1;
                                requestLeaveTeam((short) teamCopyerId, teamId);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1163,
                                        "di_\u8054\u7f51\u9000\u51fa\u961f\u4f0d", null));
                            } else if (groupRole == 3 && groupComIndex == MenuManager.firstFreeSlot(createGroupCom) - 1) {
                                CityScreen.enter();
                                GameStateMachine.setState(6);
                            } else if (groupRole != 3 && groupComIndex == MenuManager.firstFreeSlot(createGroupCom) - 2) {
                                groupState = 1;
                                requestLeaveTeam((short) teamCopyerId, teamId);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1164,
                                        "di_\u8054\u7f51\u89e3\u6563\u961f\u4f0d", null));
                            }
                            // The saved background image is dropped after any accepted prompt
                            // unless the shop is in state 1.
                            if (MallPanel.getState() != 1) {
                                UiDraw.removeImage(bakImageKey2);
                            }
                        } else if (tipResult == 1) {
                            // Cancelling restores the menu for `groupMenuState` and returns to the
                            // panel.
                            groupState = 1;
                            setGroupMenu((byte) groupMenuState);
                            refreshPending = true;
                        }
                    } else if (groupState == 3) {
                        int payResult;
                        // Payment result 0 or -100 ends the group flow in the create panel of
                        // stage 0.
                        if ((payResult = PaymentDialog.update()) != 0 && payResult != -100) {
                            if (payResult == -100) {
                                return 0;
                            }
                        } else {
                            stageBackup = 0;
                            copyerState = 4;
                            initCreatePanel();
                        }
                    } else if (groupState == 4) {
                        int memberResult;
                        // A non-zero member-detail result is returned directly from `update`. On 0
                        // the panel menu is rebuilt.
                        if ((memberResult = updateMemberDetail()) != 0) {
                            return memberResult;
                        }
                        groupState = 1;
                        setGroupMenu((byte) groupMenuState);
                        refreshPending = true;
                    } else if (groupState == 5) {
                        int infoState;
                        // Member info fetch: result 0, or 1 with `checkResult` 0, reopens member
                        // detail. Result -1 retries.
                        if ((infoState = PlayerInfoView.update()) == 0) {
                            groupState = 4;
                            openMemberDetail();
                        } else if (infoState == -1) {
                            PlayerInfoView.retry();
                        } else {
                            if (infoState == 1 && PlayerInfoView.checkResult() == 0) {
                                groupState = 4;
                                openMemberDetail();
                            }
                        }
                    }
                    result = -1;
                }
                return result;
            }
            if (stageBackup == 5) {
                if (replayState == 0) {
                    ResourceLoader.update();
                    if (ResourceLoader.isFinished()) {
                        replayState = 2;
                        BattleController.startBattle(battleReplayId, 2);
                        replayStarted = true;
                    }
                } else if (replayState == 1) {
                    int tipResult;
                    if ((tipResult = TipPanel.checkTipResult()) == 0) {
                        replayState = 2;
                        BattleController.startBattle(battleReplayId, 2);
                        replayStarted = true;
                    } else if (tipResult == 1) {
                        CityScreen.enter();
                        GameStateMachine.setState(6);
                    }
                    TipPanel.tipVisible = false;
                } else if (replayState == 2) {
                    if (TipPanel.checkTipResult() >= 0) {
                        // After playback, a tip equal to the localised timeout text brings up the
                        // continue prompt in replay state 1. Any other tip requests group info
                        // again while staying in state 2.
                        if (TipPanel.getTipMessage().equals(LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null))) {
                            TipPanel.showDialog(LocaleStrings.localize(1130,
                                    "di_\u63d0\u793a\u7ee7\u7eed\u6218\u6597", null), 0);
                            replayState = 1;
                        } else {
                            TipPanel.showInfoDialog(LocaleStrings.localize(1131,
                                    "di_\u63d0\u793a\u526f\u672c\u66f4\u65b0", null));
                            requestGroupInfo();
                        }
                    }
                    TipPanel.tipVisible = false;
                } else {
                    ResourceLoader.update();
                    if (ResourceLoader.isFinished()) {
                        replayState = 2;
                        BattleController.startBattle(battleReplayId, 2);
                        replayStarted = true;
                    }
                    TipPanel.tipVisible = false;
                }
                // Hidden every call so the generic tip wait at the top of `update` leaves these
                // tips to this branch.
                TipPanel.setTipVisible(false);
            }
        }
        // Stage 5, stage 0 without a 0 result, and any unknown stage all end here with -1.
        return -1;
    }
}
