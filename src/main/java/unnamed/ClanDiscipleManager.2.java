/*
 * Runs one frame of input handling for the social screen and moves its state machines along; it
 * draws nothing and always returns -1. tickMenu branches on pendingAction: 0 is the tabbed main
 * menu, 2 is a relation list with delete, 4 is the master/disciple management flow and 6 is the
 * sworn-brother flow. Each sub-screen keeps its own state in a static byte (confirmState,
 * actionType or brotherState) that carries across frames. Helpers such as tick,
 * handleFindKingInput and updateManaPanel return 0 to mean leave. When a sub-screen's result is 0,
 * tickMenu clears the menu, command and list registries and rebuilds the main menu on its saved
 * tab.
 */
package unnamed;

// 社交界面（好友、师徒、结拜）的每帧状态处理
public final class ClanDiscipleManager {
    /**
     * Read once when the class loads, so a later change in screen size is not picked up here.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int lineHeight = UiDraw.getFontHeight();
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    static int buttonWidth = 40 + 2 * ClanDiscipleManager.scaleFactor;
    private static int bannerHeight = 60 + 2 * ClanDiscipleManager.scaleFactor;
    /**
     * Selects which branch tickMenu runs. It is 0 for the main menu, 2, 4 or 6 for a sub-screen,
     * and any other value makes the frame do nothing. Sub-screens set it back to 0 when they
     * finish; in a few places it is set to 0 directly, without the rebuild.
     */
    static byte pendingAction;
    private static short[] tabBounds;
    private static short[] listBounds;
    private static short[] titleBounds;
    private static short[] backButtonBounds;
    /**
     * Focus of the main menu: 0 means the page content has focus and 1 means the leave/back area
     * has it. A page handler's return value of 0 or more is stored here; -1 leaves it unchanged.
     */
    private static int subState;
    /**
     * Index of the "maimenu" tab that was read on the last frame. Tabs 0-2 are relation pages, 3
     * is the "shitu" page, 4 is the "brother" page, and any higher index gets no page handling.
     */
    private static int currentRoleId;
    private static short[] outerBounds;
    /**
     * Focus state of the "shitu" page. 0 is a state where key 65536 runs handleAction, 1 is the
     * list and 2 is the menu; 0 is reached only when the table type is 1.
     */
    private static byte mode;
    private static boolean isPaused;
    private static String label;
    private static byte actionType;
    private static byte levelByte;
    private static int mailCounter;
    private static byte manaMode;
    private static byte manaFocus;
    private static byte memberFocus;
    private static boolean memberListLoading;
    private static byte channelByte;
    private static byte masterIndex;
    private static boolean masterListLoading;
    private static String inputName = "";
    private static byte brotherStage;
    private static boolean brotherLoading;
    private static String currentName;
    private static byte brotherState;
    private static boolean groupsLoaded;
    private static byte applyStage;
    private static byte brotherReplyCode;
    private static String mailContent = "";
    private static String mailTitle = "";
    /**
     * Keys fetched from GameData for the current tab, indexed by the list's selected row in
     * several states. Null means nothing is cached for that tab yet, which triggers a network
     * request.
     */
    private static long[] brotherIds;
    private static boolean applyRequesting;
    private static byte memberSort;
    private static byte confirmState;
    private static boolean isMuted;
    private static boolean isActive;
    private static byte codeByte;
    private static byte menuId;
    private static byte pendingFlag;
    /**
     * Request id tables. Rows 0 and 1 are chosen by applyStage for the master/disciple request
     * panels, and row 2 holds sworn-brother requests. The selected list row indexes into the
     * chosen row, so it has to be in range.
     */
    private static long[][] applyEntries;
    private static boolean listDirty;
    /**
     * Candidate id tables. Rows 0 and 1 back the "chooseMaster" tabs by masterIndex, and row 2
     * backs the "choseMem" list. A null row means that tab has not loaded yet.
     */
    private static long[][] chooseEntries;
    /**
     * Three-way answer checked by the info-request states. 0 is the resting value, -1 is reset to
     * 0 without leaving, and 1 moves the flow on to its next stage. This method only reads it,
     * apart from those resets.
     */
    private static byte actionFlag = 0;
    static String kingName;
    static byte offsetByte;
    static String adminName;
    static long deadline;
    static String targetName;
    static String groupName;
    static long requestTime;
    static byte lastMode;
    static String[] nameList;
    static byte[] dataBytes;

    /**
     * Call once per frame. At most one tip, one sub-screen step or one main-menu step runs each
     * frame, because an open tip blocks everything else. The return value is always -1, so callers
     * learn about state changes only through the static fields and GameStateMachine.
     */
    public static int tickMenu() {
        // While a tip is visible, only its answer is polled. Answer 0 clears both request-pending
        // flags and hides the tip; any other answer keeps it up for the next frame.
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() == 0) {
                isMuted = false;
                isActive = false;
                TipPanel.tipVisible = false;
            }
        } else if (pendingAction == 0) {
            // 主菜单
            int confirmPressed = 0;
            // Key and touch handling runs only when no action is pending (state 0). A value of 2
            // skips input and goes straight to the confirm step below.
            int action;
            if ((action = TipPanel.getActionState()) == 0) {
                // tab keeps last frame's index so the code can tell a tab switch from a stay. If
                // GameData reports fresh data for the selected tab, tab is forced to -1, so the
                // page is set up again even though the index has not changed. Example: staying on
                // tab 3 with fresh data gives -1 != 3, and the init branch runs setupShituButtons
                // again.
                int tab = currentRoleId;
                TabStrip.handleKey("maimenu", 3);
                if ((currentRoleId = TabStrip.getSelectedIndex("maimenu")) >= 0
                        && GameData.consumeLoaded(currentRoleId)) {
                    tab = -1;
                }
                // The back hit area is a square at backButtonBounds[0], [1] whose side is
                // backButtonBounds[2], checked on pointer state 1.
                if (WindowRegistry.fillRect(1, backButtonBounds[0], backButtonBounds[1], backButtonBounds[2],
                        backButtonBounds[2])) {
                    // 点击返回键
                    subState = 1;
                    WindowRegistry.clearInput();
                    TipPanel.markActionTime();
                } else if (!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                    // With focus on the leave area, key 1 gives focus back to the content. Key
                    // 65536 sets confirmPressed so the leave happens in this same frame.
                    if (subState != 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            subState = 0;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(65536)) {
                            confirmPressed = 1;
                            subState = 1;
                            WindowRegistry.clearInput();
                        }
                    }
                    // If this is still the same tab, the page handler runs and its return value
                    // decides the new subState. If the tab changed, the else branch sets up the
                    // new tab and skips page input for this frame.
                    if (tab == currentRoleId) {
                        // 不是第一次进入标签
                        int nextSubState = -1;
                        tabDone: {
                            int pageResult;
                            pageDone: {
                                // Tabs 0, 1 and 2 share handleRelationPage. Tab 2 also resets the
                                // panel height before it asks for the data again.
                                if (currentRoleId < 2) {
                                    // When GameData marks this tab as pending, the social info is
                                    // asked for again and pendingFlag is reset before the page is
                                    // handled.
                                    if (GameData.consumePending(currentRoleId)) {
                                        requestSocialInfo(currentRoleId);
                                        pendingFlag = 0;
                                    }
                                    pageResult = handleRelationPage();
                                } else if (currentRoleId == 2) {
                                    if (GameData.consumePending(2)) {
                                        ArmyPanel.setPanelHeight(1);
                                        requestSocialInfo(currentRoleId);
                                        pendingFlag = 0;
                                    }
                                    pageResult = handleRelationPage();
                                } else {
                                    if (currentRoleId == 3) {
                                        if (GameData.consumePending(3)) {
                                            requestSocialInfo(currentRoleId);
                                            pendingFlag = 0;
                                        }
                                        String menuKey = "shitu";
                                        int shituResult;
                                        shituDone: {
                                            // In menu focus, key 2 on the last slot returns 1,
                                            // which moves the main focus to the leave area. Key 1
                                            // on the first slot goes back to list focus unless the
                                            // table type is 2; both table types 0 and 1 give mode
                                            // 1.
                                            if (mode == 2) {
                                                byte selected = MenuManager.getSelected(menuKey);
                                                if (WindowRegistry.isKeyPressed(2)
                                                        && selected == MenuManager.firstFreeSlot(menuKey) - 1) {
                                                    WindowRegistry.clearInput();
                                                    shituResult = 1;
                                                    break shituDone;
                                                }
                                                if (WindowRegistry.isKeyPressed(1) && selected == 0) {
                                                    if (GameData.getTableType() != 2) {
                                                        if (GameData.getTableType() == 1) {
                                                            mode = 1;
                                                        } else if (GameData.getTableType() == 0) {
                                                            mode = 1;
                                                        }
                                                    }
                                                    WindowRegistry.clearInput();
                                                }
                                            } else if (mode == 0) {
                                                if (WindowRegistry.isKeyPressed(2)) {
                                                    mode = 1;
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                                    mode = 0;
                                                    WindowRegistry.clearInput();
                                                    handleAction();
                                                    shituResult = 0;
                                                    break shituDone;
                                                }
                                            }
                                            String selection;
                                            // The polled string ends in a marker digit. "2" means
                                            // activate and "1" means focus only; the prefix before
                                            // the digit is kept in label. Example: "abc2" sets
                                            // label to "abc" and runs handleAction. The second
                                            // argument is 3 while the menu has focus (mode 2) and
                                            // 2 otherwise.
                                            if ((selection = MenuManager.pollSelection(menuKey, mode == 2 ? 3 : 2))
                                                    .endsWith("2")) {
                                                label = selection.substring(0, selection.length() - 1);
                                                handleAction();
                                                shituResult = 0;
                                            } else if (selection.endsWith("1")) {
                                                label = selection.substring(0, selection.length() - 1);
                                                mode = 2;
                                                shituResult = 0;
                                            } else if (GameData.getTableType() == 1 && WindowRegistry.fillRect(1,
                                                    outerBounds[0], outerBounds[1], outerBounds[2], outerBounds[3])) {
                                                mode = 0;
                                                TipPanel.markActionTime();
                                                WindowRegistry.clearInput();
                                                shituResult = 0;
                                            } else {
                                                if (GameData.getTableType() != 2) {
                                                    // Return value of handleInput: the item count means
                                                    // focus moved past the last row, so the menu takes
                                                    // it; -100 or lower means back out to the list
                                                    // state; 10000 or higher means a row was activated;
                                                    // -1 with table type 1 falls back to mode 0. An
                                                    // empty list in mode 1 passes focus to the menu at
                                                    // once, so focus cannot get stuck on nothing.
                                                    int listResult = ListManager.handleInput(menuKey, mode == 1 ? 3 : 2);
                                                    if (ListManager.getItemCount(menuKey) <= 0 && mode == 1
                                                            && subState == 0) {
                                                        mode = 2;
                                                    } else if (listResult == ListManager.getItemCount(menuKey)
                                                            && mode == 1 && subState == 0) {
                                                        mode = 2;
                                                        WindowRegistry.clearInput();
                                                    } else {
                                                        // Returns 0 here, so subState becomes 0 and the
                                                        // content keeps focus.
                                                        if (listResult <= -100) {
                                                            mode = 1;
                                                            shituResult = 0;
                                                            break shituDone;
                                                        }
                                                        if (listResult >= 10000) {
                                                            handleAction();
                                                        } else if (listResult == -1 && GameData.getTableType() == 1) {
                                                            mode = 0;
                                                        }
                                                    }
                                                }
                                                // With table type 2, both request command labels are
                                                // cleared every frame.
                                                if (GameData.getTableType() == 2) {
                                                    CommandQueue.setLabel("shitu_baishiReq", "");
                                                    CommandQueue.setLabel("shitu_shoutuReq", "");
                                                }
                                                // isPaused is set when tab 3 opened without cached
                                                // data. While it stays set, the glass layer is
                                                // turned on every frame.
                                                if (isPaused) {
                                                    TipPanel.enableGlass();
                                                }
                                                // -1 leaves subState as it is.
                                                shituResult = -1;
                                            }
                                        }
                                        nextSubState = shituResult;
                                        break tabDone;
                                    }
                                    // Only tab 4 remains. Any higher index exits with nextSubState
                                    // at -1, so nothing changes.
                                    if (currentRoleId != 4) {
                                        break tabDone;
                                    }
                                    if (GameData.consumePending(4)) {
                                        requestSocialInfo(currentRoleId);
                                        pendingFlag = 0;
                                    }
                                    String menuKey = "brother";
                                    // brotherStage 1 is menu focus, 0 is list focus. The edge keys
                                    // here work the same way as on the shitu page, and returning 1
                                    // moves the main focus to the leave area.
                                    if (brotherStage == 1 && subState == 0) {
                                        byte selected = MenuManager.getSelected(menuKey);
                                        if (WindowRegistry.isKeyPressed(2)
                                                && selected == MenuManager.firstFreeSlot(menuKey) - 1) {
                                            WindowRegistry.clearInput();
                                            pageResult = 1;
                                            break pageDone;
                                        }
                                        if (WindowRegistry.isKeyPressed(1) && selected == 0) {
                                            brotherStage = 0;
                                            WindowRegistry.clearInput();
                                        }
                                    }
                                    // Key 131072 jumps to the menu with "bro_wantbro" chosen. The
                                    // preselected slot is 4, or 2 if there are no brothers. With
                                    // no brothers the frame ends here (returning -1), so list
                                    // input is skipped.
                                    if (WindowRegistry.isKeyPressed(131072)) {
                                        currentName = "bro_wantbro";
                                        MenuManager.setSelected(menuKey, 4);
                                        if (brotherIds == null || brotherIds.length == 0) {
                                            MenuManager.setSelected(menuKey, 2);
                                        }
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                        brotherStage = 1;
                                        subState = 0;
                                        if (brotherIds == null || brotherIds.length == 0) {
                                            pageResult = -1;
                                            break pageDone;
                                        }
                                    }
                                    String selection;
                                    // A "2" marker activates via handleBrotherClick and keeps
                                    // going. A "1" marker only stores the name and returns 0,
                                    // which skips this frame's list input.
                                    if ((selection = MenuManager.pollSelection(menuKey,
                                            brotherStage == 1 && subState == 0 ? 3 : 2)).endsWith("2")) {
                                        currentName = selection.substring(0, selection.length() - 1);
                                        handleBrotherClick();
                                    } else if (selection.endsWith("1")) {
                                        currentName = selection.substring(0, selection.length() - 1);
                                        pageResult = 0;
                                        break pageDone;
                                    }
                                    // Same handleInput rules as the shitu page. Past the last row
                                    // or an empty list moves focus to the menu, -100 or lower
                                    // returns to the list, and 10000 or higher acts on the row.
                                    int listResult = ListManager.handleInput(menuKey,
                                            brotherStage == 0 && subState == 0 ? 3 : 2);
                                    if (ListManager.getItemCount(menuKey) <= 0 && brotherStage == 0 && subState == 0) {
                                        brotherStage = 1;
                                    } else if (listResult == ListManager.getItemCount(menuKey) && brotherStage == 0
                                            && subState == 0) {
                                        brotherStage = 1;
                                        WindowRegistry.clearInput();
                                    } else {
                                        if (listResult <= -100) {
                                            brotherStage = 0;
                                            pageResult = 0;
                                            break pageDone;
                                        }
                                        if (listResult >= 10000) {
                                            handleBrotherClick();
                                        }
                                    }
                                    // brotherLoading is set when tab 4 opened without cached ids;
                                    // while it is set the glass overlay stays on.
                                    if (brotherLoading) {
                                        TipPanel.enableGlass();
                                    }
                                    pageResult = -1;
                                }
                            }
                            nextSubState = pageResult;
                        }
                        if (nextSubState >= 0) {
                            subState = nextSubState;
                        }
                    } else {
                        // 标签切换后初始化
                        brotherIds = GameData.getKeys(currentRoleId);
                        if (currentRoleId < 3) {
                            if (brotherIds == null) {
                                ArmyPanel.setPanelHeight(1);
                                requestSocialInfo(currentRoleId);
                                pendingFlag = 0;
                                applyRequesting = true;
                            }
                            initRelationPage();
                        } else if (currentRoleId == 3) {
                            // Tab 3 sends a request only when no keys are cached and the table
                            // type is -1 as well. Any other table type counts as already known.
                            if (brotherIds == null && GameData.getTableType() == -1) {
                                ArmyPanel.setPanelHeight(1);
                                requestSocialInfo(currentRoleId);
                                pendingFlag = 0;
                                isPaused = true;
                            }
                            setupShituButtons();
                        } else if (currentRoleId == 4) {
                            if (brotherIds == null) {
                                ArmyPanel.setPanelHeight(1);
                                requestSocialInfo(currentRoleId);
                                pendingFlag = 0;
                                brotherLoading = true;
                            }
                            showBrotherList();
                        }
                    }
                } else {
                    // Same path as the back button: focus moves to the leave area and the input is
                    // consumed.
                    subState = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                }
            }
            int result;
            // Confirm step. With content focus it goes to the current tab's action handler. With
            // leave focus it drops all GameData and the cached keys, so the next visit loads
            // everything again, and sets result 0.
            if (action == 2 || confirmPressed != 0) {
                if (subState == 0) {
                    if (currentRoleId < 3) {
                        handleRelationSelect();
                    } else if (currentRoleId == 3) {
                        handleAction();
                    } else if (currentRoleId == 4) {
                        handleBrotherClick();
                    }
                    result = -1;
                } else if (subState == 1) {
                    GameData.clear();
                    brotherIds = null;
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
            // Result 0 happens only after the leave-focus confirm. Control goes back to the
            // default game state and the caches are cleared.
            if (result == 0) {
                GameStateMachine.goToDefaultState();
                clearCaches();
            }
        } else if (pendingAction == 2) {
            // 社交关系列表与删除
            int result;
            // confirmState 0 is the list, 2 waits for the delete confirmation, 4 runs tick, 6
            // takes a name, and 8 polls a confirm dialog.
            if (confirmState == 0) {
                // memberSort is the GameData key for the relation being listed. When fresh data
                // arrives for it, the delete list is built again before input is read.
                if (GameData.consumeLoaded(memberSort)) {
                    initRelationDelete();
                }
                int action;
                if ((action = TipPanel.getActionState()) == 0) {
                    String menuKey = "reldel";
                    // codeByte is the focus on this screen: 0 is the list and 1 is the menu. Key 1
                    // (pressed or held) on the first menu slot gives focus back to the list.
                    if (codeByte == 1) {
                        byte selected = MenuManager.getSelected(menuKey);
                        if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && selected == 0) {
                            codeByte = 0;
                            WindowRegistry.clearInput();
                        }
                    }
                    // Key 131072 focuses the first menu slot and key 262144 focuses the last one;
                    // both consume the input.
                    if (WindowRegistry.isKeyPressed(131072)) {
                        codeByte = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(menuKey, 0);
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(262144)) {
                        codeByte = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(menuKey, MenuManager.firstFreeSlot(menuKey) - 1);
                        WindowRegistry.clearInput();
                    }
                    String selection;
                    // A "2" marker counts as a confirm, the same as action 2. A "1" marker only
                    // moves focus to the menu.
                    if ((selection = MenuManager.pollSelection(menuKey, codeByte == 1 ? 3 : 2)).endsWith("2")) {
                        action = 2;
                    } else if (selection.endsWith("1")) {
                        codeByte = 1;
                    }
                    int listResult = ListManager.handleInput(menuKey, codeByte == 0 ? 3 : 2);
                    // If the list is empty and has focus, the list result is ignored, so focus is
                    // not passed on automatically. Once the menu has focus, the result is read
                    // even when the list is empty.
                    if (ListManager.getItemCount(menuKey) > 0 || codeByte != 0) {
                        if (listResult == ListManager.getItemCount(menuKey) && codeByte == 0) {
                            codeByte = 1;
                            WindowRegistry.clearInput();
                        } else if (listResult <= -100) {
                            codeByte = 0;
                        } else if (listResult >= 10000) {
                            codeByte = 0;
                            action = 2;
                        }
                    }
                }
                // A confirm with list focus opens a delete dialog that names the relation type and
                // the lord. memberSort is used as an index into the three-entry name array, so it
                // must be 0-2, and the selected row must index into brotherIds. A confirm with
                // menu focus leaves, whatever slot is chosen.
                if (action == 2) {
                    if (codeByte == 0) {
                        // 询问是否删除该社交关系
                        confirmState = 2;
                        int selectedIndex = ListManager.getSelected("reldel");
                        String[] relationNames = {LocaleStrings.localize(1041, "di_好友", null),
                                LocaleStrings.localize(1042, "di_陌生人", null),
                                LocaleStrings.localize(1043, "di_仇人", null)};
                        String message;
                        TipPanel.showDialog(message = LocaleStrings.localize(1082, "re_删除社交",
                                new String[][]{{"社交类型", relationNames[memberSort]},
                                {"君主名", GameData.getString(memberSort, brotherIds[selectedIndex])}}), 0);
                        result = -1;
                    } else if (codeByte == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else if (confirmState == 2) {
                int dialogResult;
                // Answer 0 sends relation action 1 for the selected key under memberSort and shows
                // a waiting tip. Answer 1 only goes back to the list. Any other answer keeps
                // waiting.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    int[] relationTypes = {1, 3, 2};
                    confirmState = 0;
                    sendRoleRelationAction(brotherIds[ListManager.getSelected("reldel")], null, 1, memberSort);
                    TipPanel.showInfoDialog(LocaleStrings.localize(1080, "di_联网删除请求", null));
                } else if (dialogResult == 1) {
                    confirmState = 0;
                }
                result = -1;
            } else if (confirmState == 4) {
                int tickResult;
                if ((tickResult = tick()) == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (confirmState == 6) {
                byte flag;
                // While the flag is 0 the name input runs. -1 resets the flag and the muted state,
                // and 1 moves on to confirmState 4 so tick handles the result.
                if ((flag = actionFlag) == 0) {
                    int inputResult;
                    if ((inputResult = handleFindKingInput()) == 0) {
                        result = 0;
                    } else {
                        if (inputResult == 1) {
                            // An empty name shows a notice and stays in the input. The player's
                            // own name sets pendingAction to 0 while result stays -1, so the
                            // main-menu branch runs next frame without the clear-and-rebuild.
                            if (inputName.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(1061, "di_提示君主名为空", null));
                            } else if (inputName.equals(PlayerInfo.getPlayerName())) {
                                TipPanel.showSureDialog(LocaleStrings.localize(1081, "di_提示不能友己", null));
                                pendingAction = 0;
                            } else {
                                // isMuted marks the request as pending until a tip answer of 0
                                // clears it. The request is sent by name, with -1 as the id.
                                isMuted = true;
                                sendRoleInfoRequest(-1L, inputName);
                                TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                                menuId = 0;
                            }
                        }
                        result = -1;
                    }
                } else {
                    if (flag == -1) {
                        isMuted = false;
                        actionFlag = 0;
                    } else if (flag == 1) {
                        confirmState = 4;
                    }
                    result = -1;
                }
            } else if (confirmState == 8) {
                result = GameScreen.pollConfirmDialog();
            } else {
                result = -1;
            }
            // Shared exit: the menu, command and list registries are emptied, then the layout and
            // main menu are rebuilt on the tab that "maimenu" still reports.
            if (result == 0) {
                pendingAction = 0;
                MenuManager.clearAll();
                CommandQueue.clearAll();
                ListManager.clearAll();
                int tab = TabStrip.getSelectedIndex("maimenu");
                initLayout();
                showMenu(tab);
            }
        } else if (pendingAction == 4) {
            // 师门管理
            int result;
            manaDone: {
                // actionType 0 is the request panel for the current applyStage. A result of 1 asks
                // to delete everything, and a result of 2 opens the selected applicant's info.
                if (actionType == 0) {
                    int panelResult;
                    if ((panelResult = updateManaPanel()) == 0) {
                        result = 0;
                    } else {
                        if (panelResult == 1) {
                            // levelByte records which state to go back to after a dialog or info
                            // screen. 0 means the request panel itself, and -1 means leave.
                            levelByte = 0;
                            if (applyEntries[applyStage].length > 0) {
                                TipPanel.showDialog(LocaleStrings.localize(1054, "di_提示删除全部", null), 0);
                                actionType = 4;
                            } else {
                                TipPanel.showSureDialog(LocaleStrings.localize(1055, "di_提示无可删除", null));
                            }
                        } else if (panelResult == 2) {
                            int selectedIndex = ListManager.getSelected("broMana");
                            levelByte = 0;
                            actionType = 2;
                            // actionType 2 waits for the info answer. menuId 1 marks that the info
                            // came from a request panel.
                            sendRoleInfoRequest(applyEntries[applyStage][selectedIndex], null);
                            TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                            menuId = 1;
                        }
                        result = -1;
                    }
                } else if (actionType == 4) {
                    int dialogResult;
                    // Answer 0 sends the delete-all code for the current stage: 20 for stage 0, 21
                    // for stage 1. If levelByte is 0 or -1 the flow leaves; any other value goes
                    // back to that state. Example: levelByte 17 returns to the "shimenMana" tabs.
                    // Answer 1 only goes back to levelByte.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        // 确认删除所有
                        if (applyStage == 0) {
                            sendClanControl(-1L, null, 20);
                        } else if (applyStage == 1) {
                            sendClanControl(-1L, null, 21);
                        }
                        TipPanel.showInfoDialog(LocaleStrings.localize(1056, "di_联网拒绝请求", null));
                        if (levelByte == 0 || levelByte == -1) {
                            result = 0;
                        } else {
                            actionType = levelByte;
                            result = -1;
                        }
                    } else {
                        if (dialogResult == 1) {
                            actionType = levelByte;
                        }
                        result = -1;
                    }
                } else if (actionType == 2) {
                    byte flag;
                    // Flag 0 ends the flow, and -1 resets the flag and waits. Flag 1 hands control
                    // to tick: 0 returns to the state named by levelByte, 1 accepts and 2 rejects
                    // the selected request.
                    if ((flag = actionFlag) == 0) {
                        result = 0;
                    } else if (flag == -1) {
                        actionFlag = 0;
                        result = -1;
                    } else if (flag == 1) {
                        int tickResult;
                        if ((tickResult = tick()) == 0) {
                            if (levelByte != 0) {
                                // Returning to 17 sets manaMode to -1, which never matches a tab
                                // index. The next frame therefore takes the tab-change path.
                                // Example: -1 != 1, so manaMode becomes 1 and the shimen panel
                                // opens.
                                if (levelByte == 6) {
                                    actionType = 6;
                                    openChooseMasterPanel();
                                    result = -1;
                                } else if (levelByte == 8) {
                                    actionType = 8;
                                    openChooseMemberPanel();
                                    result = -1;
                                } else if (levelByte == 17) {
                                    actionType = 17;
                                    openShimenManagePanel();
                                    manaMode = -1;
                                    TabStrip.setSelectedIndex("shimenMana", 1);
                                    result = -1;
                                } else if (levelByte == -1) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                            } else {
                                actionType = 0;
                                showManaPanel(applyStage);
                                result = -1;
                            }
                        } else if (tickResult == 1) {
                            int selectedIndex = ListManager.getSelected("broMana");
                            // Accept codes are 1 for stage 0 and 3 for stage 1, and the flow then
                            // leaves. Reject codes are 5 and 6, and the flow goes back to the
                            // request panel.
                            if (applyStage == 0) {
                                sendClanControl(applyEntries[applyStage][selectedIndex], null, 1);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1057, "di_联网同意拜师", null));
                            } else if (applyStage == 1) {
                                sendClanControl(applyEntries[applyStage][selectedIndex], null, 3);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1058, "di_联网同意收徒", null));
                            }
                            result = 0;
                        } else {
                            if (tickResult == 2) {
                                int selectedIndex = ListManager.getSelected("broMana");
                                if (applyStage == 0) {
                                    sendClanControl(applyEntries[applyStage][selectedIndex], null, 5);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(1059, "di_联网拒绝拜师", null));
                                } else if (applyStage == 1) {
                                    sendClanControl(applyEntries[applyStage][selectedIndex], null, 6);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(1060, "di_联网拒绝收徒", null));
                                }
                                actionType = 0;
                                showManaPanel(applyStage);
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 6) {
                    String menuKey = "chooseMaster";
                    int confirmed = 0;
                    int action = TipPanel.getActionState();
                    // Tab keys are handled every frame, even while an action is pending. The list
                    // is only switched while action is 0.
                    TabStrip.handleKey(menuKey, 3);
                    int tabIndex = TabStrip.getSelectedIndex(menuKey);
                    if (action == 0) {
                        // masterIndex is the tab whose rows are loaded now. While it matches the
                        // selected tab, input goes to the list (channelByte 0) or the menu
                        // (channelByte 1), using the same edge rules as the other lists.
                        if (masterIndex == tabIndex) {
                            int listResult = ListManager.handleInput(menuKey, channelByte == 0 ? 3 : 2);
                            if (ListManager.getItemCount(menuKey) == 0 && channelByte == 0) {
                                channelByte = 1;
                            } else if (listResult == ListManager.getItemCount(menuKey) && channelByte == 0) {
                                channelByte = 1;
                                WindowRegistry.clearInput();
                            } else {
                                if (listResult <= -100) {
                                    channelByte = 0;
                                    result = -1;
                                    break manaDone;
                                }
                                if (listResult >= 10000) {
                                    channelByte = 0;
                                    confirmed = 1;
                                }
                            }
                            if (WindowRegistry.isKeyPressed(1) && MenuManager.getSelected(menuKey) == 0) {
                                channelByte = 0;
                                WindowRegistry.clearInput();
                            }
                            if (WindowRegistry.isKeyPressed(131072)) {
                                TipPanel.markActionTime();
                                MenuManager.setSelected(menuKey, 0);
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(262144)) {
                                TipPanel.markActionTime();
                                MenuManager.setSelected(menuKey, MenuManager.firstFreeSlot(menuKey) - 1);
                                WindowRegistry.clearInput();
                            }
                            String selection;
                            if ((selection = MenuManager.pollSelection(menuKey, channelByte == 1 ? 3 : 2))
                                    .endsWith("2")) {
                                confirmed = 1;
                                channelByte = 1;
                            } else if (selection.endsWith("1")) {
                                channelByte = 1;
                                WindowRegistry.clearInput();
                            }
                            // The loading flag follows whether this tab's row has arrived, so the
                            // glass overlay stays on until it does.
                            if (chooseEntries != null && chooseEntries[masterIndex] != null) {
                                masterListLoading = false;
                            } else {
                                masterListLoading = true;
                            }
                        } else if (masterIndex != tabIndex) {
                            // On a tab change the list is reset and masterIndex is updated. The
                            // rows are requested only if they are not cached, and the list is
                            // rebuilt from whatever is cached now.
                            ListManager.removeItems(menuKey);
                            masterIndex = (byte) tabIndex;
                            if (chooseEntries != null && chooseEntries[masterIndex] != null) {
                                masterListLoading = false;
                            } else {
                                sendClanRoleRequest(masterIndex);
                                masterListLoading = true;
                            }
                            refreshMasterEntries(masterIndex);
                        }
                    }
                    if (masterListLoading) {
                        TipPanel.enableGlass();
                    }
                    // A confirm on the list asks for the selected candidate's info and comes back
                    // here through levelByte 6. Menu slot 0 opens name input, with mailCounter 0
                    // meaning it returns here. Slot 1 drops the cached candidates and leaves.
                    if (action == 2 || confirmed != 0) {
                        if (channelByte == 0) {
                            levelByte = 6;
                            actionType = 2;
                            sendRoleInfoRequest(chooseEntries[masterIndex][ListManager.getSelected(menuKey)], null);
                            TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                            menuId = 0;
                            result = -1;
                        } else if (channelByte == 1) {
                            byte selected;
                            if ((selected = MenuManager.getSelected(menuKey)) == 0) {
                                levelByte = 6;
                                actionType = 9;
                                mailCounter = 0;
                                showFindKing();
                                result = -1;
                            } else if (selected == 1) {
                                // 离开界面
                                chooseEntries = null;
                                result = 0;
                            } else {
                                result = -1;
                            }
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 9) {
                    // 输入君主名
                    byte flag;
                    // mailCounter picks the screen to go back to after a rejected name: 0 goes to
                    // the master chooser (6) and 1 goes to the member chooser (8). A cancelled
                    // input (result 0) goes back to levelByte.
                    if ((flag = actionFlag) == 0) {
                        int inputResult;
                        if ((inputResult = handleFindKingInput()) == 0) {
                            actionType = levelByte;
                        } else if (inputResult == 1) {
                            if (inputName.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(1061, "di_提示君主名为空", null));
                                if (mailCounter == 0) {
                                    actionType = 6;
                                } else if (mailCounter == 1) {
                                    actionType = 8;
                                }
                            } else if (inputName.equals(PlayerInfo.getPlayerName())) {
                                if (mailCounter == 0) {
                                    TipPanel.showSureDialog(LocaleStrings.localize(1062, "di_提示自己为师", null));
                                    actionType = 6;
                                } else if (mailCounter == 1) {
                                    TipPanel.showSureDialog(LocaleStrings.localize(1063, "di_提示自己为徒", null));
                                    actionType = 8;
                                }
                            } else {
                                // 请求玩家信息
                                sendRoleInfoRequest(-1L, inputName);
                                TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                                menuId = 0;
                            }
                        }
                    } else if (flag == -1) {
                        actionFlag = 0;
                    } else if (flag == 1) {
                        // A positive answer moves to actionType 2. That state uses levelByte to
                        // come back here or to the chooser after tick.
                        actionType = 2;
                    }
                    result = -1;
                } else if (actionType == 8) {
                    int action = TipPanel.getActionState();
                    String menuKey = "choseMem";
                    if (action == 0) {
                        // memberFocus 0 is the list and 1 is the menu. The key handling and edge
                        // rules are the same as in the relation-delete list.
                        if (memberFocus == 1) {
                            byte selected = MenuManager.getSelected(menuKey);
                            if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && selected == 0) {
                                memberFocus = 0;
                                WindowRegistry.clearInput();
                            }
                        }
                        if (WindowRegistry.isKeyPressed(131072)) {
                            memberFocus = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(menuKey, 0);
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(262144)) {
                            memberFocus = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(menuKey, MenuManager.firstFreeSlot(menuKey) - 1);
                            WindowRegistry.clearInput();
                        }
                        String selection;
                        if ((selection = MenuManager.pollSelection(menuKey, memberFocus == 1 ? 3 : 2))
                                .endsWith("2")) {
                            action = 2;
                        } else if (selection.endsWith("1")) {
                            memberFocus = 1;
                        }
                        int listResult = ListManager.handleInput(menuKey, memberFocus == 0 ? 3 : 2);
                        if (ListManager.getItemCount(menuKey) <= 0 && memberFocus == 0) {
                            memberFocus = 1;
                        } else if (listResult == ListManager.getItemCount(menuKey) && memberFocus == 0) {
                            memberFocus = 1;
                            WindowRegistry.clearInput();
                        } else if (listResult <= -100) {
                            memberFocus = 0;
                        } else if (listResult >= 10000) {
                            memberFocus = 0;
                            action = 2;
                        }
                    }
                    if (memberListLoading) {
                        TipPanel.enableGlass();
                    }
                    // A list confirm asks for info on chooseEntries[2] at the selected row and
                    // comes back via levelByte 8. Menu slot 1 leaves, and slot 0 opens name input
                    // with mailCounter 1.
                    if (action == 2) {
                        if (memberFocus == 0) {
                            levelByte = 8;
                            actionType = 2;
                            sendRoleInfoRequest(chooseEntries[2][ListManager.getSelected(menuKey)], null);
                            TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                            menuId = 0;
                            result = -1;
                        } else if (memberFocus == 1) {
                            byte selected;
                            if ((selected = MenuManager.getSelected(menuKey)) == 1) {
                                result = 0;
                            } else {
                                if (selected == 0) {
                                    levelByte = 8;
                                    actionType = 9;
                                    mailCounter = 1;
                                    showFindKing();
                                }
                                result = -1;
                            }
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 10) {
                    int dialogResult;
                    // The quit answer sends clan control code 4 with the player's name. Both yes
                    // and no end the flow; other answers keep polling.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        sendClanControl(-1L, PlayerInfo.getPlayerName(), 4);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1064, "di_联网退出师门", null));
                        result = 0;
                    } else if (dialogResult == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (actionType == 11) {
                    int mailResult;
                    // Mail page: result 0 cancels and 1 submits. Both title and content must be
                    // non-empty. If either is empty, a notice is shown and pendingAction is set to
                    // 0 directly, so no rebuild runs. A valid mail goes out as message type 2 and
                    // the flow leaves.
                    if ((mailResult = handleMailPage()) == 0) {
                        result = 0;
                    } else if (mailResult == 1) {
                        if (mailTitle.equals("")) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1065, "di_提示邮标为空", null));
                            pendingAction = 0;
                            result = -1;
                        } else if (!mailContent.equals("")) {
                            MailScreen.requestSendMsg(2, "", mailTitle, mailContent);
                            result = 0;
                        } else {
                            TipPanel.showSureDialog(LocaleStrings.localize(1066, "di_提示邮容为空", null));
                            pendingAction = 0;
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 13) {
                    int dialogResult;
                    // Two-step confirmation: a yes here opens a second dialog in state 19, and the
                    // clan control is sent only after that one is confirmed.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        actionType = 19;
                        TipPanel.showDialog(LocaleStrings.localize(1052, "di_提示解散师门", null), 0);
                        result = -1;
                    } else if (dialogResult == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (actionType == 15) {
                    int panelResult;
                    if ((panelResult = showManaPanelStatus()) == 0) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (actionType == 17) {
                    String tabKey = "shimenMana";
                    TabStrip.handleKey("shimenMana", 3);
                    int tabIndex = TabStrip.getSelectedIndex(tabKey);
                    // manaMode follows the "shimenMana" tab already set up. Tab 0 is the
                    // "applymana" request list and tab 1 is the "tudiMa" list; a mismatch sets up
                    // the new tab first.
                    if (manaMode == tabIndex) {
                        if (manaMode == 0) {
                            boolean reload;
                            // listDirty forces one rebuild of the request list. reload is true
                            // only on the frame that clears the flag.
                            if (listDirty) {
                                listDirty = false;
                                reload = true;
                            } else {
                                reload = listDirty;
                            }
                            if (reload) {
                                openApplyPanel();
                            }
                            int action = TipPanel.getActionState();
                            String menuKey = "applymana";
                            if (action == 0) {
                                if (manaFocus == 1) {
                                    byte selected = MenuManager.getSelected(menuKey);
                                    if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))
                                            && selected == 0) {
                                        manaFocus = 0;
                                        WindowRegistry.clearInput();
                                    }
                                }
                                if (WindowRegistry.isKeyPressed(131072)) {
                                    manaFocus = 1;
                                    TipPanel.markActionTime();
                                    MenuManager.setSelected(menuKey, 0);
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(262144)) {
                                    manaFocus = 1;
                                    TipPanel.markActionTime();
                                    MenuManager.setSelected(menuKey, MenuManager.firstFreeSlot(menuKey) - 1);
                                    WindowRegistry.clearInput();
                                }
                                String selection;
                                if ((selection = MenuManager.pollSelection(menuKey, manaFocus == 1 ? 3 : 2))
                                        .endsWith("2")) {
                                    action = 2;
                                } else if (selection.endsWith("1")) {
                                    // A "1" marker ends this frame's handling at once, so list
                                    // input is skipped until the next frame.
                                    manaFocus = 1;
                                    result = -1;
                                    break manaDone;
                                }
                                int listResult = ListManager.handleInput(menuKey, manaFocus == 0 ? 3 : 2);
                                if (ListManager.getItemCount(menuKey) <= 0 && manaFocus == 0) {
                                    manaFocus = 1;
                                } else if (listResult == ListManager.getItemCount(menuKey) && manaFocus == 0) {
                                    manaFocus = 1;
                                    WindowRegistry.clearInput();
                                } else if (listResult <= -100) {
                                    manaFocus = 0;
                                } else if (listResult >= 10000) {
                                    manaFocus = 0;
                                    action = 2;
                                }
                            }
                            // A list confirm asks for the selected request's info with stage 0,
                            // return state 17 and menuId 1. Menu slot 1 removes this tab's menu
                            // and list and leaves. Slot 0 asks to delete all stage-0 requests and
                            // comes back to 17 through state 4.
                            if (action == 2) {
                                if (manaFocus == 0) {
                                    int selectedIndex = ListManager.getSelected(menuKey);
                                    applyStage = 0;
                                    levelByte = 17;
                                    actionType = 2;
                                    sendRoleInfoRequest(applyEntries[applyStage][selectedIndex], null);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                                    menuId = 1;
                                    result = -1;
                                } else if (manaFocus == 1) {
                                    byte selected;
                                    if ((selected = MenuManager.getSelected(menuKey)) == 1) {
                                        MenuManager.removeMenu(menuKey, true);
                                        ListManager.removeList(menuKey);
                                        result = 0;
                                    } else {
                                        if (selected == 0) {
                                            // 点击删除
                                            applyStage = 0;
                                            levelByte = 17;
                                            if (applyEntries[applyStage].length > 0) {
                                                TipPanel.showDialog(
                                                        LocaleStrings.localize(1054, "di_提示删除全部", null), 0);
                                                actionType = 4;
                                            } else {
                                                TipPanel.showSureDialog(
                                                        LocaleStrings.localize(1055, "di_提示无可删除", null));
                                            }
                                        }
                                        result = -1;
                                    }
                                } else {
                                    result = -1;
                                }
                            } else {
                                result = -1;
                            }
                        } else if (manaMode == 1) {
                            int action = TipPanel.getActionState();
                            String menuKey = "tudiMa";
                            if (action == 0) {
                                // Unlike the request list, only key 1 (not held) returns focus
                                // here, and only key 262144 jumps into the menu.
                                if (manaFocus == 1 && WindowRegistry.isKeyPressed(1)) {
                                    manaFocus = 0;
                                    WindowRegistry.clearInput();
                                }
                                if (WindowRegistry.isKeyPressed(262144)) {
                                    manaFocus = 1;
                                    TipPanel.markActionTime();
                                    MenuManager.setSelected(menuKey, MenuManager.firstFreeSlot(menuKey) - 1);
                                    WindowRegistry.clearInput();
                                }
                                String selection;
                                if ((selection = MenuManager.pollSelection(menuKey, manaFocus == 1 ? 3 : 2))
                                        .endsWith("2")) {
                                    action = 2;
                                } else if (selection.endsWith("1")) {
                                    manaFocus = 1;
                                }
                                int listResult = ListManager.handleInput(menuKey, manaFocus == 0 ? 3 : 2);
                                if (ListManager.getItemCount(menuKey) <= 0 && manaFocus == 0) {
                                    manaFocus = 1;
                                } else if (listResult == ListManager.getItemCount(menuKey) && manaFocus == 0) {
                                    manaFocus = 1;
                                    WindowRegistry.clearInput();
                                } else if (listResult <= -100) {
                                    manaFocus = 0;
                                } else if (listResult >= 10000) {
                                    manaFocus = 0;
                                    action = 2;
                                }
                            }
                            // A list confirm looks up info for the selected row in brotherIds, not
                            // applyEntries, and builds menu 0 for the info screen. Any menu
                            // confirm removes the tab's menu and list and leaves.
                            if (action == 2) {
                                if (manaFocus == 0) {
                                    int selectedIndex = ListManager.getSelected(menuKey);
                                    applyStage = 0;
                                    levelByte = 17;
                                    actionType = 2;
                                    sendRoleInfoRequest(brotherIds[selectedIndex], null);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                                    setupMenu(0);
                                    result = -1;
                                } else if (manaFocus == 1) {
                                    MenuManager.removeMenu(menuKey, true);
                                    ListManager.removeList(menuKey);
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                            } else {
                                result = -1;
                            }
                        } else {
                            result = -1;
                        }
                    } else {
                        if (manaMode != tabIndex) {
                            // On a tab switch, tab 0 requests list 2 when stage-0 requests are not
                            // cached and raises groupsLoaded before opening the panel. Tab 1 opens
                            // the shimen panel. The first frame after a switch handles no list
                            // input.
                            if ((manaMode = (byte) tabIndex) == 0) {
                                if (applyEntries == null || applyEntries[0] == null) {
                                    groupsLoaded = true;
                                    requestClanRequestList(2);
                                }
                                openApplyPanel();
                            } else if (manaMode == 1) {
                                openShimenPanel();
                            }
                        }
                        result = -1;
                    }
                } else if (actionType == 18) {
                    result = OpenPanel.pollStatus();
                } else if (actionType == 19) {
                    int dialogResult;
                    // Dissolving sends the same control code 4 with the player's name as quitting
                    // does; only the waiting tip text differs.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        // 解散师门
                        sendClanControl(-1L, PlayerInfo.getPlayerName(), 4);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1067, "di_联网解散师门", null));
                        result = 0;
                    } else if (dialogResult == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (actionType == 20) {
                    result = GameScreen.pollConfirmDialog();
                } else {
                    result = -1;
                }
            }
            // Same exit as the other sub-screens: everything is cleared and the main menu is
            // rebuilt on the tab it had before.
            if (result == 0) {
                pendingAction = 0;
                MenuManager.clearAll();
                CommandQueue.clearAll();
                ListManager.clearAll();
                int tab = TabStrip.getSelectedIndex("maimenu");
                initLayout();
                showMenu(tab);
            }
        } else if (pendingAction == 6) {
            // 结拜管理
            int result;
            // brotherState 0 is mail, 2 is status, 4 is the request panel, 6 is quit, 8 is the
            // info answer, 9 is the reply confirmation, 10 is name input, 11 runs tick, and 12 and
            // 13 wait on dialogs.
            if (brotherState == 0) {
                // 发送邮件
                int mailResult;
                if ((mailResult = handleMailPage()) == 0) {
                    result = 0;
                } else if (mailResult == 1) {
                    if (mailTitle.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1065, "di_提示邮标为空", null));
                        pendingAction = 0;
                        result = -1;
                    } else if (!mailContent.equals("")) {
                        // Same checks as the master/disciple mail, but the message is sent as type
                        // 3.
                        MailScreen.requestSendMsg(3, "", mailTitle, mailContent);
                        result = 0;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(1066, "di_提示邮容为空", null));
                        pendingAction = 0;
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else if (brotherState == 2) {
                result = showManaPanelStatus();
            } else if (brotherState == 4) {
                int panelResult;
                if ((panelResult = updateManaPanel()) == 0) {
                    result = 0;
                } else {
                    if (panelResult == 1) {
                        // Delete-all uses reply code 10 and the shared confirmation state 9.
                        // Unlike the stage panels, the empty-case notice here is a fixed string.
                        if (applyEntries[2].length > 0) {
                            brotherReplyCode = 10;
                            TipPanel.showDialog(LocaleStrings.localize(1054, "di_提示删除全部", null), 0);
                            brotherState = 9;
                        } else {
                            TipPanel.showSureDialog("没有结拜请求");
                        }
                    } else if (panelResult == 2) {
                        // The request is looked up by the selected row of applyEntries[2]. menuId
                        // 1 makes the info state come back to this panel rather than leave.
                        int selectedIndex = ListManager.getSelected("broMana");
                        brotherState = 8;
                        sendRoleInfoRequest(applyEntries[2][selectedIndex], null);
                        TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                        menuId = 1;
                    }
                    result = -1;
                }
            } else if (brotherState == 6) {
                int dialogResult;
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    sendBrotherControl(-1L, PlayerInfo.getPlayerName(), 2);
                    TipPanel.showInfoDialog(LocaleStrings.localize(1073, "di_联网退出结拜", null));
                    result = 0;
                } else if (dialogResult == 1) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (brotherState == 8) {
                byte flag;
                if ((flag = actionFlag) == 0) {
                    result = 0;
                } else if (flag == -1) {
                    actionFlag = 0;
                    result = -1;
                } else if (flag == 1) {
                    int tickResult;
                    if ((tickResult = tick()) == 0) {
                        // When tick returns 0, menuId decides: 0 (info opened by name) leaves, and
                        // 1 goes back to the request panel. Accept sends code 1 right away. Reject
                        // goes through a confirmation with reply code 3.
                        if (menuId == 0) {
                            result = 0;
                        } else {
                            brotherState = 4;
                            showManaPanel(2);
                            result = -1;
                        }
                    } else {
                        if (tickResult == 1) {
                            sendBrotherControl(applyEntries[2][ListManager.getSelected("broMana")], null, 1);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1074, "di_联网同意结拜", null));
                            brotherState = 4;
                            showManaPanel(2);
                        } else if (tickResult == 2) {
                            String message;
                            TipPanel.showDialog(message = LocaleStrings.localize(1075, "re_提示删结拜请",
                                    new String[][]{{"君主名", kingName}}), 0);
                            brotherState = 9;
                            brotherReplyCode = 3;
                        }
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else if (brotherState == 9) {
                int dialogResult;
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    // A yes sends brotherReplyCode for the selected request and goes back to the
                    // panel. A no after a reject (code 3) reopens the role info and state 8; any
                    // other code goes back to the panel.
                    sendBrotherControl(applyEntries[2][ListManager.getSelected("broMana")], null, brotherReplyCode);
                    brotherState = 4;
                    showManaPanel(2);
                } else if (dialogResult == 1) {
                    if (brotherReplyCode == 3) {
                        showRoleInfo(menuId);
                        brotherState = 8;
                    } else {
                        brotherState = 4;
                        showManaPanel(2);
                    }
                }
                result = -1;
            } else if (brotherState == 10) {
                byte flag;
                if ((flag = actionFlag) == 0) {
                    int inputResult;
                    if ((inputResult = handleFindKingInput()) == 0) {
                        result = 0;
                    } else {
                        if (inputResult == 1) {
                            // Same name checks as the other inputs. The own-name case sets
                            // pendingAction to 0 directly and rebuilds the brother list itself. A
                            // valid name raises isActive until a tip answer of 0 clears it.
                            if (inputName.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(1061, "di_提示君主名为空", null));
                            } else if (inputName.equals(PlayerInfo.getPlayerName())) {
                                TipPanel.showSureDialog(LocaleStrings.localize(1076, "di_提示不能拜己", null));
                                pendingAction = 0;
                                showBrotherList();
                            } else {
                                isActive = true;
                                sendRoleInfoRequest(-1L, inputName);
                                TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                                menuId = 0;
                            }
                        }
                        result = -1;
                    }
                } else {
                    if (flag == -1) {
                        isActive = false;
                        actionFlag = 0;
                    } else if (flag == 1) {
                        // A positive answer hands over to runBrotherAction with 11, the tick
                        // state.
                        runBrotherAction(11);
                    }
                    result = -1;
                }
            } else if (brotherState == 11) {
                int tickResult;
                if ((tickResult = tick()) == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (brotherState == 12) {
                if (TipPanel.checkTipResult() == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (brotherState == 13) {
                result = GameScreen.pollConfirmDialog();
            } else {
                result = -1;
            }
            // Shared exit for the brother flow: registries are cleared and the main menu is
            // rebuilt on its saved tab.
            if (result == 0) {
                pendingAction = 0;
                MenuManager.clearAll();
                CommandQueue.clearAll();
                ListManager.clearAll();
                int tab = TabStrip.getSelectedIndex("maimenu");
                initLayout();
                showMenu(tab);
            }
        }
        // The result is always -1; all effects happen through static state and the calls above.
        return -1;
    }
}
