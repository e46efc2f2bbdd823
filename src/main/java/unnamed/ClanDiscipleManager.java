/*
 * Holds a clan and disciple screen's state in static fields, so every method shares one copy.
 * Screen size, font height and the layout sizes derived from them are computed once when the
 * class is first initialized, in declaration order. The remaining fields keep the lists, pages,
 * dialogs, requests and replies between calls. reset() returns the manager to its
 * starting condition: it calls clearCaches, clears any pending action, calls initLayout, then
 * turns the palette off.
 */
package unnamed;

public final class ClanDiscipleManager {

    /**
     * Read once at class initialization and never re-read by the shown code, so a later change in
     * screen size does not reach scaleFactor or the heights built from it.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Worked numbers: width 240 gives (240*5)/240 = 5 and width 480 gives 10. At width 240,
     * buttonWidth is 2*5+40 = 50 and bannerHeight is 2*5+60 = 70.
     */
    private static int scaleFactor = (screenWidth * 5) / 240;
    /**
     * Set by showFindKing and showMailPanel and read by drawFindKingInput, so whichever of those
     * ran last decides the dialog size.
     */
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    /**
     * Row height comes from button style 8, the same style passed to drawIconPanel and
     * addPositionedCommand, so buttons and rows line up.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    static int buttonWidth = 2 * scaleFactor + 40;
    private static int bannerHeight = 2 * scaleFactor + 60;

    /**
     * Calls clearCaches before initLayout and disables the palette last; the screen-derived fields
     * set at class load, such as scaleFactor and buttonWidth, are not recomputed here.
     */
    public static void reset() {
        clearCaches();
        pendingAction = 0;
        initLayout();
        GameScreen.setEnabled(false);
    }

/*
 * Runs one frame of input handling for the social screen and moves its state machines along; it
 * draws nothing and always returns -1. tickMenu branches on pendingAction: 0 is the tabbed main
 * menu, 2 is a relation list with delete, 4 is the master/disciple management flow and 6 is the
 * sworn-brother flow. Each sub-screen keeps its own state in a static byte (confirmState,
 * actionCode or actionType2) that carries across frames. Helpers such as handleInput,
 * handleFindKingInput and updateManaPanel return 0 to mean leave. When a sub-screen's result is 0,
 * tickMenu clears the menu, command and list registries and rebuilds the main menu on its saved
 * tab.
 */
// 社交界面（好友、师徒、结拜）的每帧状态处理

    /**
     * Selects which branch tickMenu runs. It is 0 for the main menu, 2, 4 or 6 for a sub-screen,
     * and any other value makes the frame do nothing. Sub-screens set it back to 0 when they
     * finish; in a few places it is set to 0 directly, without the rebuild.
     * Set back to 0 by reset(), so a value stored before a reset never survives it.
     * 0 shows the main menu, while 2, 4 and 6 pick a sub-screen family in update(). Any nonzero
     * value also makes update() call GameScreen.dispatchMenuCommand every frame.
     * Reset to 0 after a successful add in handleDiscipleResult.
     */
    static byte pendingAction;
    /**
     * Focus of the main menu: 0 means the page content has focus and 1 means the leave/back area
     * has it. A page handler's return value of 0 or more is stored here; -1 leaves it unchanged.
     */
    private static int subState;
    /**
     * Index of the "maimenu" tab that was read on the last frame. Tabs 0-2 are relation pages, 3
     * is the "shitu" page, 4 is the "brother" page, and any higher index gets no page handling.
     * -1 draws no content. 0 to 2 index the relation header names, 3 draws the master panel and 4
     * draws the brother list.
     */
    private static int currentRoleId;
    /**
     * Focus state of the "shitu" page. 0 is a state where key 65536 runs handleAction, 1 is the
     * list and 2 is the menu; 0 is reached only when the table type is 1.
     * setupShituButtons() sets 2, which makes handleAction() match command labels. Values 0 and 1
     * instead request role information.
     */
    private static byte mode;
    private static String label;
    private static byte levelByte;
    private static int mailCounter;
    private static byte manaMode;
    private static byte channelByte;
    private static boolean masterListLoading;
    private static String inputName = "";
    private static byte brotherStage;
    private static boolean brotherLoading;
    private static String currentName;
    private static boolean applyRequesting;
    private static byte brotherReplyCode;
    private static String mailContent = "";
    private static String mailTitle = "";
    /**
     * Keys fetched from GameData for the current tab, indexed by the list's selected row in
     * several states. Null means nothing is cached for that tab yet, which triggers a network
     * request.
     * Ids are indexed in step with the list rows and passed to GameData lookups. When null, the
     * header counts show 0.
     * Ids of the rows on the overview and disciple list; the overview prints its length out of 30.
     * Re-read from SocialData after every successful add or delete, so it follows
     * currentRoleId or, for teacher action 7, type 3.
     */
    private static long[] brotherIds;
    private static byte memberSort;
    private static byte confirmState;
    private static boolean isMuted;
    private static boolean isActive;
    private static byte codeByte;
    private static byte pendingFlag;
    private static boolean listDirty;
    /**
     * Three-way answer checked by the info-request states. 0 is the resting value, -1 is reset to
     * 0 without leaving, and 1 moves the flow on to its next stage. This method only reads it,
     * apart from those resets.
     * When -1, the next handleInput call only resets it to 0 and returns 0, which closes the panel
     * without reading any input.
     * 0 while a lookup is pending or after a reset, 1 when the role was found, -1 when it was not.
     */
    private static byte actionFlag = 0;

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
                                                    buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3])) {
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
                                                // dirty is set when tab 3 opened without cached
                                                // data. While it stays set, the glass layer is
                                                // turned on every frame.
                                                if (dirty) {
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
                                cityListLoaded2 = true;
                            }
                            initRelationPage();
                        } else if (currentRoleId == 3) {
                            // Tab 3 sends a request only when no keys are cached and the table
                            // type is -1 as well. Any other table type counts as already known.
                            if (brotherIds == null && GameData.getTableType() == -1) {
                                ArmyPanel.setPanelHeight(1);
                                requestSocialInfo(currentRoleId);
                                pendingFlag = 0;
                                dirty = true;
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
            // confirmState 0 is the list, 2 waits for the delete confirmation, 4 runs handleInput, 6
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
                if ((tickResult = handleInput()) == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (confirmState == 6) {
                byte flag;
                // While the flag is 0 the name input runs. -1 resets the flag and the muted state,
                // and 1 moves on to confirmState 4 so handleInput handles the result.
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
                // actionCode 0 is the request panel for the current heightByte. A result of 1 asks
                // to delete everything, and a result of 2 opens the selected applicant's info.
                if (actionCode == 0) {
                    int panelResult;
                    if ((panelResult = updateManaPanel()) == 0) {
                        result = 0;
                    } else {
                        if (panelResult == 1) {
                            // levelByte records which state to go back to after a dialog or info
                            // screen. 0 means the request panel itself, and -1 means leave.
                            levelByte = 0;
                            if (applyEntries[heightByte].length > 0) {
                                TipPanel.showDialog(LocaleStrings.localize(1054, "di_提示删除全部", null), 0);
                                actionCode = 4;
                            } else {
                                TipPanel.showSureDialog(LocaleStrings.localize(1055, "di_提示无可删除", null));
                            }
                        } else if (panelResult == 2) {
                            int selectedIndex = ListManager.getSelected("broMana");
                            levelByte = 0;
                            actionCode = 2;
                            // actionCode 2 waits for the info answer. menuId 1 marks that the info
                            // came from a request panel.
                            sendRoleInfoRequest(applyEntries[heightByte][selectedIndex], null);
                            TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                            menuId = 1;
                        }
                        result = -1;
                    }
                } else if (actionCode == 4) {
                    int dialogResult;
                    // Answer 0 sends the delete-all code for the current stage: 20 for stage 0, 21
                    // for stage 1. If levelByte is 0 or -1 the flow leaves; any other value goes
                    // back to that state. Example: levelByte 17 returns to the "shimenMana" tabs.
                    // Answer 1 only goes back to levelByte.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        // 确认删除所有
                        if (heightByte == 0) {
                            sendClanControl(-1L, null, 20);
                        } else if (heightByte == 1) {
                            sendClanControl(-1L, null, 21);
                        }
                        TipPanel.showInfoDialog(LocaleStrings.localize(1056, "di_联网拒绝请求", null));
                        if (levelByte == 0 || levelByte == -1) {
                            result = 0;
                        } else {
                            actionCode = levelByte;
                            result = -1;
                        }
                    } else {
                        if (dialogResult == 1) {
                            actionCode = levelByte;
                        }
                        result = -1;
                    }
                } else if (actionCode == 2) {
                    byte flag;
                    // Flag 0 ends the flow, and -1 resets the flag and waits. Flag 1 hands control
                    // to handleInput: 0 returns to the state named by levelByte, 1 accepts and 2 rejects
                    // the selected request.
                    if ((flag = actionFlag) == 0) {
                        result = 0;
                    } else if (flag == -1) {
                        actionFlag = 0;
                        result = -1;
                    } else if (flag == 1) {
                        int tickResult;
                        if ((tickResult = handleInput()) == 0) {
                            if (levelByte != 0) {
                                // Returning to 17 sets manaMode to -1, which never matches a tab
                                // index. The next frame therefore takes the tab-change path.
                                // Example: -1 != 1, so manaMode becomes 1 and the shimen panel
                                // opens.
                                if (levelByte == 6) {
                                    actionCode = 6;
                                    openChooseMasterPanel();
                                    result = -1;
                                } else if (levelByte == 8) {
                                    actionCode = 8;
                                    openChooseMemberPanel();
                                    result = -1;
                                } else if (levelByte == 17) {
                                    actionCode = 17;
                                    openShimenPanel();
                                    manaMode = -1;
                                    TabStrip.setSelectedIndex("shimenMana", 1);
                                    result = -1;
                                } else if (levelByte == -1) {
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                            } else {
                                actionCode = 0;
                                showManaPanel(heightByte);
                                result = -1;
                            }
                        } else if (tickResult == 1) {
                            int selectedIndex = ListManager.getSelected("broMana");
                            // Accept codes are 1 for stage 0 and 3 for stage 1, and the flow then
                            // leaves. Reject codes are 5 and 6, and the flow goes back to the
                            // request panel.
                            if (heightByte == 0) {
                                sendClanControl(applyEntries[heightByte][selectedIndex], null, 1);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1057, "di_联网同意拜师", null));
                            } else if (heightByte == 1) {
                                sendClanControl(applyEntries[heightByte][selectedIndex], null, 3);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1058, "di_联网同意收徒", null));
                            }
                            result = 0;
                        } else {
                            if (tickResult == 2) {
                                int selectedIndex = ListManager.getSelected("broMana");
                                if (heightByte == 0) {
                                    sendClanControl(applyEntries[heightByte][selectedIndex], null, 5);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(1059, "di_联网拒绝拜师", null));
                                } else if (heightByte == 1) {
                                    sendClanControl(applyEntries[heightByte][selectedIndex], null, 6);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(1060, "di_联网拒绝收徒", null));
                                }
                                actionCode = 0;
                                showManaPanel(heightByte);
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionCode == 6) {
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
                                requestClanRoleList(masterIndex);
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
                            actionCode = 2;
                            sendRoleInfoRequest(chooseEntries[masterIndex][ListManager.getSelected(menuKey)], null);
                            TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                            menuId = 0;
                            result = -1;
                        } else if (channelByte == 1) {
                            byte selected;
                            if ((selected = MenuManager.getSelected(menuKey)) == 0) {
                                levelByte = 6;
                                actionCode = 9;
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
                } else if (actionCode == 9) {
                    // 输入君主名
                    byte flag;
                    // mailCounter picks the screen to go back to after a rejected name: 0 goes to
                    // the master chooser (6) and 1 goes to the member chooser (8). A cancelled
                    // input (result 0) goes back to levelByte.
                    if ((flag = actionFlag) == 0) {
                        int inputResult;
                        if ((inputResult = handleFindKingInput()) == 0) {
                            actionCode = levelByte;
                        } else if (inputResult == 1) {
                            if (inputName.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(1061, "di_提示君主名为空", null));
                                if (mailCounter == 0) {
                                    actionCode = 6;
                                } else if (mailCounter == 1) {
                                    actionCode = 8;
                                }
                            } else if (inputName.equals(PlayerInfo.getPlayerName())) {
                                if (mailCounter == 0) {
                                    TipPanel.showSureDialog(LocaleStrings.localize(1062, "di_提示自己为师", null));
                                    actionCode = 6;
                                } else if (mailCounter == 1) {
                                    TipPanel.showSureDialog(LocaleStrings.localize(1063, "di_提示自己为徒", null));
                                    actionCode = 8;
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
                        // A positive answer moves to actionCode 2. That state uses levelByte to
                        // come back here or to the chooser after handleInput.
                        actionCode = 2;
                    }
                    result = -1;
                } else if (actionCode == 8) {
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
                    if (chooseRequesting) {
                        TipPanel.enableGlass();
                    }
                    // A list confirm asks for info on chooseEntries[2] at the selected row and
                    // comes back via levelByte 8. Menu slot 1 leaves, and slot 0 opens name input
                    // with mailCounter 1.
                    if (action == 2) {
                        if (memberFocus == 0) {
                            levelByte = 8;
                            actionCode = 2;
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
                                    actionCode = 9;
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
                } else if (actionCode == 10) {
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
                } else if (actionCode == 11) {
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
                            MailScreen.sendMail(2, "", mailTitle, mailContent);
                            result = 0;
                        } else {
                            TipPanel.showSureDialog(LocaleStrings.localize(1066, "di_提示邮容为空", null));
                            pendingAction = 0;
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionCode == 13) {
                    int dialogResult;
                    // Two-step confirmation: a yes here opens a second dialog in state 19, and the
                    // clan control is sent only after that one is confirmed.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        actionCode = 19;
                        TipPanel.showDialog(LocaleStrings.localize(1052, "di_提示解散师门", null), 0);
                        result = -1;
                    } else if (dialogResult == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (actionCode == 15) {
                    int panelResult;
                    if ((panelResult = handleArmyPage()) == 0) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (actionCode == 17) {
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
                                    heightByte = 0;
                                    levelByte = 17;
                                    actionCode = 2;
                                    sendRoleInfoRequest(applyEntries[heightByte][selectedIndex], null);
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
                                            heightByte = 0;
                                            levelByte = 17;
                                            if (applyEntries[heightByte].length > 0) {
                                                TipPanel.showDialog(
                                                        LocaleStrings.localize(1054, "di_提示删除全部", null), 0);
                                                actionCode = 4;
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
                                    heightByte = 0;
                                    levelByte = 17;
                                    actionCode = 2;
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
                            // cached and raises applyRequesting before opening the panel. Tab 1 opens
                            // the shimen panel. The first frame after a switch handles no list
                            // input.
                            if ((manaMode = (byte) tabIndex) == 0) {
                                if (applyEntries == null || applyEntries[0] == null) {
                                    applyRequesting = true;
                                    requestClanRequestList(2);
                                }
                                openApplyPanel();
                            } else if (manaMode == 1) {
                                openShimenPanel();
                            }
                        }
                        result = -1;
                    }
                } else if (actionCode == 18) {
                    result = TipPanel.checkTipResult();
                } else if (actionCode == 19) {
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
                } else if (actionCode == 20) {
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
            // actionType2 0 is mail, 2 is status, 4 is the request panel, 6 is quit, 8 is the
            // info answer, 9 is the reply confirmation, 10 is name input, 11 runs handleInput, and 12 and
            // 13 wait on dialogs.
            if (actionType2 == 0) {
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
                        MailScreen.sendMail(3, "", mailTitle, mailContent);
                        result = 0;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(1066, "di_提示邮容为空", null));
                        pendingAction = 0;
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else if (actionType2 == 2) {
                result = handleArmyPage();
            } else if (actionType2 == 4) {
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
                            actionType2 = 9;
                        } else {
                            TipPanel.showSureDialog("没有结拜请求");
                        }
                    } else if (panelResult == 2) {
                        // The request is looked up by the selected row of applyEntries[2]. menuId
                        // 1 makes the info state come back to this panel rather than leave.
                        int selectedIndex = ListManager.getSelected("broMana");
                        actionType2 = 8;
                        sendRoleInfoRequest(applyEntries[2][selectedIndex], null);
                        TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_获取君信息", null));
                        menuId = 1;
                    }
                    result = -1;
                }
            } else if (actionType2 == 6) {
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
            } else if (actionType2 == 8) {
                byte flag;
                if ((flag = actionFlag) == 0) {
                    result = 0;
                } else if (flag == -1) {
                    actionFlag = 0;
                    result = -1;
                } else if (flag == 1) {
                    int tickResult;
                    if ((tickResult = handleInput()) == 0) {
                        // When handleInput returns 0, menuId decides: 0 (info opened by name) leaves, and
                        // 1 goes back to the request panel. Accept sends code 1 right away. Reject
                        // goes through a confirmation with reply code 3.
                        if (menuId == 0) {
                            result = 0;
                        } else {
                            actionType2 = 4;
                            showManaPanel(2);
                            result = -1;
                        }
                    } else {
                        if (tickResult == 1) {
                            sendBrotherControl(applyEntries[2][ListManager.getSelected("broMana")], null, 1);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1074, "di_联网同意结拜", null));
                            actionType2 = 4;
                            showManaPanel(2);
                        } else if (tickResult == 2) {
                            String message;
                            TipPanel.showDialog(message = LocaleStrings.localize(1075, "re_提示删结拜请",
                                    new String[][]{{"君主名", kingName}}), 0);
                            actionType2 = 9;
                            brotherReplyCode = 3;
                        }
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else if (actionType2 == 9) {
                int dialogResult;
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    // A yes sends brotherReplyCode for the selected request and goes back to the
                    // panel. A no after a reject (code 3) reopens the role info and state 8; any
                    // other code goes back to the panel.
                    sendBrotherControl(applyEntries[2][ListManager.getSelected("broMana")], null, brotherReplyCode);
                    actionType2 = 4;
                    showManaPanel(2);
                } else if (dialogResult == 1) {
                    if (brotherReplyCode == 3) {
                        openPage(menuId);
                        actionType2 = 8;
                    } else {
                        actionType2 = 4;
                        showManaPanel(2);
                    }
                }
                result = -1;
            } else if (actionType2 == 10) {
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
                        // A positive answer hands over to runBrotherAction with 11, the handleInput
                        // state.
                        runBrotherAction(11);
                    }
                    result = -1;
                }
            } else if (actionType2 == 11) {
                int tickResult;
                if ((tickResult = handleInput()) == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (actionType2 == 12) {
                if (TipPanel.checkTipResult() == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (actionType2 == 13) {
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

/*
 * Draws and routes input for a set of member, relation and mail screens, keeping all state in
 * static fields. update() runs once per frame. It releases the palette backup and dispatches
 * pending menu commands. It then uses pendingAction, plus a second-level code (confirmState,
 * actionCode or actionType2), to pick what to paint, and draws any visible tip last. initLayout()
 * fills the bounds arrays that drawMenu() and setupShituButtons() read, so it must run before
 * them. setupShituButtons() registers commands laid out by GameData.getTableType() and sets mode
 * 2; handleAction() then matches the chosen label against the same names to pick a dispatchAction
 * code.
 */

    /**
     * Each array is {x, y, width, height}, and each stays null until initLayout() runs.
     */
    private static short[] outerBounds, innerBounds, listBounds, backButtonBounds;
    private static short[] buttonRect;
    private static byte actionCode;
    private static byte actionType2;
    private static boolean cityListLoaded2;
    private static String[][] discipleNames;
    private static byte[][] battleTypes;
    private static String[][] battleNames;

    public static void update() {
        GameScreen.releaseBackup();
        if (pendingAction != 0) {
            // Runs before drawing, so a command chosen last frame can change pendingAction and the
            // sub-state before this frame paints.
            GameScreen.dispatchMenuCommand();
        }
        // skipFrame is cleared only once back on the main menu. The backdrop box is still painted
        // on that final frame.
        if (GameScreen.skipFrame) {
            if (pendingAction == 0) {
                GameScreen.skipFrame = false;
            }
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (pendingAction == 0) {
            drawMenu();
        } else if (pendingAction == 2) {
            // confirmState picks the stage within pendingAction 2. Odd values fall through and
            // paint nothing here.
            if (confirmState == 0) {
                GameScreen.showMessageId((short) 2905);
                String listKey = "reldel";
                // The menu gets focus when codeByte is 1. Row highlighting below only happens when
                // codeByte is 0.
                MenuManager.renderMenu(listKey, codeByte == 1, false);
                // The list record is read as {left, top, width, height, scroll offset, total
                // content height}. Indices 4 and 5 are used further down.
                short left = ListManager.getList(listKey)[0];
                short top = ListManager.getList(listKey)[1];
                short width = ListManager.getList(listKey)[2];
                short height = ListManager.getList(listKey)[3];
                // With no items, or while cityListLoaded2 is set, a placeholder window and message
                // replace the rows. cityListLoaded2 chooses which message is shown.
                if (ListManager.getItemCount(listKey) <= 0 || cityListLoaded2) {
                    TipPanel.drawWindow(5, left, top, width, height);
                    TipPanel.drawOutlinedText(cityListLoaded2 ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), left + 5, top + 10, 8321219, 0, 0);
                } else {
                    ListManager.drawList(listKey, left + width, top, height);
                    // The division is reached only when the item count is positive. For example,
                    // total height 330 over 10 items gives 33 - 3 = 30 pixels per row.
                    int rowSpan = (ListManager.getList(listKey)[5] / ListManager.getItemCount(listKey)) - 3;
                    short scrollOffset = ListManager.getList(listKey)[4];
                    // The clip is saved so rows scrolled part-way out get trimmed to the list
                    // window. Restoring it afterwards keeps later drawing from being clipped too.
                    int[] savedClip = UiDraw.getClip();
                    UiDraw.setClip(left, top - 3, width, height);
                    for (int idx = 0; idx < ListManager.getItemCount(listKey); idx++) {
                        int offset;
                        // A row is drawn when its bottom is below the top edge and its top is not
                        // below the bottom edge. Example: offset 40, rowSpan 30, scroll 60 gives
                        // 10 > 0 and -20 <= height, so the row is drawn and partly clipped.
                        if ((offset = ListManager.getItemOffset(listKey, idx)) + rowSpan - scrollOffset > 0 && offset - scrollOffset <= height) {
                            int isSelected = ListManager.getSelected(listKey) == idx && codeByte == 0 ? 1 : 0;
                            TipPanel.drawWindow(5, left, top + offset - scrollOffset, width, rowSpan);
                            int rowY = top - scrollOffset + offset;
                            // Every field is looked up by memberSort as the category and
                            // brotherIds[idx]. brotherIds must therefore have at least as many
                            // entries as the list has items.
                            String name = GameData.getString(memberSort, brotherIds[idx]);
                            String title = GameData.getLabel(memberSort, brotherIds[idx]);
                            int level = GameData.getFlag(memberSort, brotherIds[idx]);
                            String genderText = GameData.getByteField(memberSort, brotherIds[idx]) == 0 ?
                                    LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);
                            String fullText = genderText + " (" + title + " " + level + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")";
                            // Category 2 rows use two lines, the second showing
                            // GameData.getIntValue. Other categories centre a single line with
                            // (rowSpan - lineHeight) / 2.
                            if (memberSort == 2) {
                                TipPanel.drawOutlinedText(name, left + 5, rowY, 8321219, 0, 0);
                                // The detail text starts at left + 10 + the name width, just right
                                // of the name.
                                TipPanel.drawOutlinedText(fullText, (left + 15 + UiDraw.stringWidth(name)) - 5, rowY, 3381657, 0, 0);
                                int value = GameData.getIntValue(brotherIds[idx]);
                                String valueText;
                                TipPanel.drawOutlinedText((valueText = LocaleStrings.localize(1079, "di_\u4ec7\u6068\u503c", null) + value), left + 5, rowY + lineHeight, 3328089, 0, 0);
                            } else {
                                TipPanel.drawOutlinedText(name, left + 5, rowY + (rowSpan - lineHeight) / 2, 8321219, 0, 0);
                                TipPanel.drawOutlinedText(fullText, (left + 15 + UiDraw.stringWidth(name)) - 5, rowY + (rowSpan - lineHeight) / 2, 3381657, 0, 0);
                            }
                            if (isSelected != 0) {
                                // The selection frame is drawn after the row content, 2 pixels
                                // wider on each side and 3 pixels taller at top and bottom.
                                TipPanel.drawWindow(3, left - 2, rowY - 3, width + 4, rowSpan + 6);
                            }
                        }
                    }
                    UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    GameScreen.drawFooter();
                }
            } else if (confirmState == 2) {
                TipPanel.drawTip();
            } else if (confirmState == 4) {
                renderView();
            } else if (confirmState == 6) {
                drawFindKingInput();
            } else if (confirmState == 8) {
                GameScreen.drawMessage();
            }
        } else if (pendingAction == 4) {
            if (actionCode == 0) {
                drawManaList();
            } else if (actionCode == 4) {
                TipPanel.drawTip();
            } else if (actionCode == 2) {
                byte flagValue;
                // This screen draws only when actionFlag is 1. Otherwise the frame shows just the
                // backdrop and any tip.
                if ((flagValue = actionFlag) == 1) {
                    renderView();
                }
            } else if (actionCode == 6) {
                showMasterList();
            } else if (actionCode == 9) {
                drawFindKingInput();
            } else if (actionCode == 8) {
                drawChooseMemberList();
            } else if (actionCode == 10) {
                TipPanel.drawTip();
            } else if (actionCode == 11) {
                drawMailPage();
            } else if (actionCode == 13) {
                TipPanel.drawTip();
            } else if (actionCode == 15) {
                drawArmyPage();
            } else if (actionCode == 17) {
                // Code 17 draws a fixed 50-pixel header with an icon panel and the "shimenMana"
                // tab strip. manaMode then picks which list goes below it.
                TipPanel.drawWindow(5, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, 50);
                TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3127, false);
                TabStrip.paintTab("shimenMana");
                if (manaMode == 0) {
                    drawApplyList();
                } else if (manaMode == 1) {
                    drawDiscipleList();
                }
            } else if (actionCode == 18) {
                AchieveTaskScreen.render();
            } else if (actionCode == 19) {
                TipPanel.drawTip();
            } else if (actionCode == 20) {
                GameScreen.drawMessage();
            }
        } else if (pendingAction == 6) {
            if (actionType2 == 0) {
                drawMailPage();
            } else if (actionType2 == 2) {
                drawArmyPage();
            } else if (actionType2 == 4) {
                drawManaList();
            } else if (actionType2 == 6) {
                TipPanel.drawTip();
            } else if (actionType2 == 8) {
                byte flagValue;
                if ((flagValue = actionFlag) == 1) {
                    renderView();
                }
            } else if (actionType2 == 9) {
                TipPanel.drawTip();
            } else if (actionType2 == 10) {
                drawFindKingInput();
            } else if (actionType2 == 11) {
                renderView();
            } else if (actionType2 == 12) {
                TipPanel.drawTip();
            } else if (actionType2 == 13) {
                GameScreen.drawMessage();
            }
        }
        // Painted last so a visible tip overlays whichever screen was drawn above.
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    /**
     * Clears the shared command, menu, image, tab and list managers, then drops the cached tables.
     * brotherIds, the bounds arrays and the mode fields are left as they are.
     */
    public static void clearCaches() {
        CommandQueue.clearAll();
        MenuManager.clearAll();
        ImageCache.clearAll();
        TabStrip.reset();
        ListManager.clearAll();
        applyEntries = null;
        applyNames = null;
        applyGenders = null;
        applyLevels = null;
        applyClasses = null;
        chooseEntries = null;
        chooseNames = null;
        chooseClasses = null;
        chooseGenders = null;
        chooseLevels = null;
        battleIds = null;
        discipleNames = null;
        battleTypes = null;
        battleNames = null;
    }

    private static void initLayout() {
        // Five image-id pairs, one pair per tab item of "maimenu".
        short[][] tabItems = {
                {2353, 2352}, {2365, 2364}, {2339, 2338}, {2371, 2370}, {2359, 2358}
        };
        // The height of image 1876 is reserved as a label strip between the inner window top and
        // the list.
        int labelHeight = GameScreen2.getTileY(1876, 0);
        short[] viewport;
        short viewWidth = (viewport = GameScreen.computeViewport())[0];
        short viewHeight = viewport[1];
        // Centres the viewport on screen. Example: a 240x320 screen with a 220x300 viewport gives
        // an origin of (10, 10).
        outerBounds = new short[]{
                (short) ((screenWidth - viewWidth) / 2),
                (short) ((screenHeight - viewHeight) / 2),
                viewWidth, viewHeight
        };
        // The inner window is inset 10 pixels at each side and 35 at the top. Its height loses 70,
        // leaving a band below for the footer buttons.
        innerBounds = new short[]{
                (short) (outerBounds[0] + 10),
                (short) (outerBounds[1] + 35),
                (short) (outerBounds[2] - 20),
                (short) (outerBounds[3] - 70)
        };
        listBounds = new short[]{
                (short) (innerBounds[0] + 5),
                (short) (innerBounds[1] + labelHeight + 5),
                (short) (innerBounds[2] - 10),
                (short) (innerBounds[3] - labelHeight - 10)
        };
        String tabName = "maimenu";
        // Removing the tab first keeps repeated layout calls from registering "maimenu" twice.
        TabStrip.removeTab("maimenu");
        TabStrip.addTab(tabName, innerBounds);
        for (int idx = 0; idx < tabItems.length; idx++) {
            TabStrip.addTabItem(tabName, tabItems[idx], "");
        }
        // The back button is right-aligned inside the inner window with a 2-pixel margin, 3 pixels
        // below its bottom edge.
        backButtonBounds = new short[]{
                (short) (innerBounds[0] + innerBounds[2] - buttonWidth - 2),
                (short) (innerBounds[1] + innerBounds[3] + 3),
                (short) buttonWidth, (short) rowHeight
        };
        // Layout starts with no content selected, and the back button highlighted through subState
        // 1.
        currentRoleId = -1;
        subState = 1;
        GameScreen.layoutIcon();
    }

    public static void showMenu(int selected) {
        // Resetting the role id hides the list content until a role is chosen, while the tab
        // selection moves to the given index.
        currentRoleId = -1;
        TabStrip.setSelectedIndex("maimenu", selected);
    }

    public static void drawMenu() {
        // Drawing order matters: background, outer window, header strip, footer strip, icons,
        // tabs, then content on top. initBaseGraphics resets graphics state after each window.
        GameScreen.drawBackgroundImage();
        TipPanel.drawWindow(1, outerBounds[0], outerBounds[1], outerBounds[2], outerBounds[3]);
        TipPanel.drawWindow(6, innerBounds[0], outerBounds[1] + 6, innerBounds[2], listBounds[1] - outerBounds[1] - 4);
        UiDraw.initBaseGraphics();
        TipPanel.drawWindow(6, innerBounds[0], innerBounds[1] + innerBounds[3] - 3, innerBounds[2], rowHeight + 9);
        UiDraw.initBaseGraphics();
        GameScreen.drawIcon();
        TabStrip.paintTab("maimenu");
        // The header reads "name count/100". For example, 37 ids on the first entry show that name
        // followed by 37/100.
        if (currentRoleId < 3 && currentRoleId >= 0) {
            String[] names = {LocaleStrings.localize(1041, "di_\u597d\u53cb", null), LocaleStrings.localize(1042, "di_\u964c\u751f\u4eba", null), LocaleStrings.localize(1043, "di_\u4ec7\u4eba", null)};
            int count = 0;
            if (brotherIds != null) {
                count = brotherIds.length;
            }
            TipPanel.drawOutlinedText(names[currentRoleId] + count + "/" + 100, innerBounds[0] + 2, outerBounds[1] + 6, 8321219, 0, 0);
            drawRelationPage();
        } else if (currentRoleId == 3) {
            drawMasterPanel();
        } else if (currentRoleId == 4) {
            int count = 0;
            if (brotherIds != null) {
                count = brotherIds.length;
            }
            // The member header caps at 7, so 3 ids show (3/7).
            TipPanel.drawOutlinedText(LocaleStrings.localize(1044, "di_\u6210\u5458\u5217\u8868", null) + "(" + count + "/" + 7 + ")", innerBounds[0] + 2, outerBounds[1] + 6, 8321219, 0, 0);
            drawBrotherList();
        }
        // The back button stays highlighted while subState is 1, which initLayout sets.
        TipPanel.drawIconPanel(backButtonBounds[0], backButtonBounds[1], 8, backButtonBounds[2], 2547, subState == 1);
    }

    private static void setupShituButtons() {
        String tabKey = "shitu";
        String[] actionNames = {
                "shitu_baishiReq", "shitu_shoutuReq", "shitu_drenation",
                "shitu_baishi", "shitu_shoutu", "shitu_armyact",
                "shitu_quit", "shitu_mailall", "shitu_mana",
                "shitu_dismiss", "shitu_takeaword"
        };
        String[] labels = {
                "", "", "\u5e08\u5f92\u8bf4\u660e", "\u6211\u8981\u62dc\u5e08", "\u6211\u8981\u6536\u5f92",
                "\u5e08\u95e8\u6218\u62a5", "\u9000\u51fa\u5e08\u95e8", "\u7fa4\u53d1\u90ae\u4ef6", "\u5e08\u95e8\u7ba1\u7406",
                "\u89e3\u6563\u5e08\u95e8", "\u9886\u53d6\u5956\u52b1"
        };
        short[] actionIds = {
                (short) -1, (short) -1, (short) 3679, (short) 2902, (short) 2903,
                (short) 3128, (short) 3273, (short) 3126, (short) 3127, (short) 3116,
                (short) 2639, (short) -1
        };
        int extraHeight = 0;
        // The old menu group and every command name are removed first, so rebuilding does not
        // duplicate entries.
        MenuManager.removeMenu(tabKey, true);
        for (int idx = 0; idx < actionNames.length; idx++) {
            CommandQueue.removeCommand(actionNames[idx]);
        }
        // The first three commands get width bannerHeight + 30. The rest use bannerHeight, which
        // the side-by-side offsets of bannerHeight + 5 rely on.
        CommandQueue.addPositionedCommand(actionNames[0], 8, actionIds[0], actionIds[0], labels[0], bannerHeight + 30);
        CommandQueue.addPositionedCommand(actionNames[1], 8, actionIds[1], actionIds[1], labels[1], bannerHeight + 30);
        CommandQueue.addPositionedCommand(actionNames[2], 8, actionIds[2], actionIds[2], labels[2], bannerHeight + 30);
        for (int idx = 3; idx < actionNames.length; idx++) {
            CommandQueue.addPositionedCommand(actionNames[idx], 8, actionIds[idx], actionIds[idx], labels[idx], bannerHeight);
        }
        short leftX = innerBounds[0];
        int bottomY = innerBounds[1] + innerBounds[3];
        MenuManager.addGroup(tabKey);
        // The layout branches on the role value from GameData. Role 2 stacks three buttons in the
        // list area and puts two at the bottom, with no list.
        if (GameData.getTableType() == 2) {
            int listX = (screenWidth - bannerHeight - 5) / 2;
            // This is a quarter of the space left in the top half after three rows. List height
            // 200 and rowHeight 20 give (100-60)/4 = 10, placing buttons at list top +10, +40 and
            // +70.
            int rowTop = (listBounds[3] / 2 - 3 * rowHeight) / 4;
            MenuManager.addItemAt(tabKey, actionNames[0], listX, listBounds[1] + rowTop);
            MenuManager.addItemAt(tabKey, actionNames[1], listX, listBounds[1] + rowTop * 2 + rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[2], listX, listBounds[1] + rowTop * 3 + 2 * rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[3], leftX, bottomY + 3);
            MenuManager.addItemAt(tabKey, actionNames[4], leftX + bannerHeight + 5, bottomY + 3);
        } else if (GameData.getTableType() == 1) {
            MenuManager.addItemAt(tabKey, actionNames[5], leftX, bottomY + 3);
            MenuManager.addItemAt(tabKey, actionNames[6], leftX + bannerHeight + 5, bottomY + 3);
            // In role 1, a 30-pixel strip sits 25 below the list top, and the list starts 80 below
            // the list top with 80 less height.
            buttonRect = new short[]{listBounds[0], (short) (listBounds[1] + 25), listBounds[2], 30};
            panelHeight = listBounds[3] - 50 - 30;
            extraHeight = listBounds[1] + 50 + 30;
        } else if (GameData.getTableType() == 0) {
            // In role 0, a 2x2 button grid ends 5 pixels above the list bottom. The list starts 25
            // down and ends at L1+L3-10-2*rowHeight, leaving a 5-pixel gap above the grid.
            int listX = (screenWidth - 2 * bannerHeight - 5) / 2;
            int rowTop = listBounds[1] + listBounds[3] - 2 * rowHeight - 5;
            MenuManager.addItemAt(tabKey, actionNames[7], listX, rowTop);
            MenuManager.addItemAt(tabKey, actionNames[8], listX + bannerHeight + 5, rowTop);
            MenuManager.addItemAt(tabKey, actionNames[5], listX, rowTop + 5 + rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[9], listX + bannerHeight + 5, rowTop + 5 + rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[10], leftX, bottomY + 3);
            MenuManager.addItemAt(tabKey, actionNames[4], listX + bannerHeight / 2 + 5, bottomY + 3);
            panelHeight = listBounds[3] - 25 - 10 - 2 * rowHeight;
            extraHeight = listBounds[1] + 25;
        }
        // Only roles other than 2 get a list, rebuilt under the same "shitu" key as the menu
        // group.
        if (GameData.getTableType() != 2) {
            ListManager.removeList(tabKey);
            if (ListManager.addList(tabKey, new short[]{listBounds[0], (short) extraHeight, (short) (listBounds[2] - 10), (short) panelHeight}) == 0 && brotherIds != null) {
                for (int slot = 0; slot < brotherIds.length; slot++) {
                    ListManager.setItemSize(tabKey, 30);
                }
            }
        }
        // Mode 2 tells handleAction() to treat label as one of the command names registered above.
        mode = 2;
    }

    private static void handleAction() {
        // While dirty is set, every action is replaced by a notice dialog.
        if (dirty) {
            TipPanel.showSureDialog(LocaleStrings.localize(1045, "di_\u8054\u7f51\u5e08\u5f92\u5173\u7cfb", null));
            return;
        }
        if (mode == 2) {
            // These names must stay identical to those in setupShituButtons(), because matching is
            // by string equality.
            String[] actionNames = {
                    "shitu_baishiReq", "shitu_shoutuReq", "shitu_drenation",
                    "shitu_baishi", "shitu_shoutu", "shitu_armyact",
                    "shitu_quit", "shitu_mailall", "shitu_mana",
                    "shitu_dismiss", "shitu_takeaword"
            };
            if (label.equals(actionNames[0])) {
                // The request screen opens only when its header count is positive. heightByte
                // records which of the two request kinds was chosen, 0 or 1.
                if (GameData.getHeaderA() > 0) {
                    heightByte = 0;
                    pendingAction = 4;
                    dispatchAction(0);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1046, "di_\u63d0\u793a\u62dc\u5e08\u8bf7\u6c42", null));
                    TipPanel.setTipPending(false);
                }
            } else if (label.equals(actionNames[1])) {
                if (GameData.getHeaderB() > 0) {
                    heightByte = 1;
                    pendingAction = 4;
                    dispatchAction(0);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1047, "di_\u63d0\u793a\u6536\u5f92\u8bf7\u6c42", null));
                }
            } else if (label.equals(actionNames[2])) {
                // skipFrame is set in both cases. If page 6 is already loaded it is shown with
                // code 20; otherwise an info dialog shows and the page is requested.
                GameScreen.skipFrame = true;
                if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[6] != null) {
                    pendingAction = 4;
                    dispatchAction(20);
                } else {
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GameScreen.sendUseItemRequest((byte) 6);
                }
            } else if (label.equals(actionNames[3])) {
                dispatchAction(6);
                pendingAction = 4;
            } else if (label.equals(actionNames[4])) {
                dispatchAction(8);
                pendingAction = 4;
            } else if (label.equals(actionNames[5])) {
                TipPanel.showSureDialog(LocaleStrings.localize(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null));
            } else if (label.equals(actionNames[6])) {
                dispatchAction(10);
                pendingAction = 4;
            } else if (label.equals(actionNames[7])) {
                dispatchAction(11);
                pendingAction = 4;
            } else if (label.equals(actionNames[8])) {
                dispatchAction(17);
                pendingAction = 4;
            } else if (!label.equals(actionNames[9])) {
                if (label.equals(actionNames[10])) {
                    dispatchAction(18);
                    pendingAction = 4;
                }
            } else {
                dispatchAction(13);
                pendingAction = 4;
            }
        } else {
            // Mode 0 asks for role information using id -1 with the tag name, and shows a waiting
            // dialog.
            if (mode == 0) {
                levelByte = -1;
                pendingAction = 4;
                dispatchAction(2);
                int extra = 0;
                sendRoleInfoRequest(-1L, GameData.getTagName());
                TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
                menuId = (byte) 0;
                return;
            }
            if (mode == 1) {
                // The selected row indexes brotherIds, so the selection must fall within that
                // array.
                int cityIndex = ListManager.getSelected("shitu");
                // If the selected entry's name is the player's own, state 42 opens with state 6 as
                // the state to return to. Otherwise information is requested for that id.
                if (PlayerInfo.getPlayerName().equals(GameData.getString(3, brotherIds[cityIndex]))) {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                    GameStateMachine.setPrevState(6);
                } else {
                    levelByte = -1;
                    pendingAction = 4;
                    dispatchAction(2);
                    int extra = 0;
                    sendRoleInfoRequest(brotherIds[cityIndex], null);
                    TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
                    menuId = (byte) 0;
                }
            }
        }
    }

/*
 * Draws and opens the master/disciple screens: an overview panel whose layout depends on
 * GameData.getTableType(), and panels for apply requests, disciples, member choice and master
 * choice. Each panel is a named menu of positioned commands plus a named ListManager list, and its
 * draw method later reads that list back by the same name. dispatchAction turns a numeric action
 * code into requests and panel openers. An open method must run before its draw method, because
 * drawing reads the list geometry the open call registered. Row focus versus menu focus is kept in
 * the stage bytes mode, subState, manaFocus and memberFocus.
 */
// Master/disciple ("shitu") screens: drawing the overview and the request, disciple and member lists,
// and opening the panels with their menus and lists.

    /**
     * While true, drawMasterPanel draws only a titled window and returns before the menu and list.
     */
    private static boolean dirty;
    /**
     * Focus for the applymana and tudiMa panels: 0 highlights the selected row, 1 hands the
     * highlight to the menu.
     */
    private static byte manaFocus;
    /**
     * Same row/menu focus rule as manaFocus, for the choseMem panel.
     */
    private static byte memberFocus;
    /**
     * While true, the member list shows the "requesting" text instead of rows; dispatchAction sets
     * it when it sends the role request.
     */
    private static boolean chooseRequesting;
    /**
     * Content rectangle below the 1876 header image, leaving a 5-pixel margin; openApplyPanel
     * reuses it, so one of the panels that assigns it must open first.
     */
    private static short listBounds2[];
    /**
     * Choose data indexed by [row][entry]; the member list uses row 2, and the master list uses
     * the row equal to masterIndex.
     * Candidate id tables. Rows 0 and 1 back the "chooseMaster" tabs by masterIndex, and row 2
     * backs the "choseMem" list. A null row means that tab has not loaded yet.
     * Allocated on the first readTeacherList call with three group slots. Each slot is replaced
     * whole when its group arrives.
     */
    private static long chooseEntries[][];
    private static String chooseNames[][];
    private static byte chooseGenders[][];
    private static byte chooseLevels[][];
    private static String chooseClasses[][];

    /**
     * Draws the overview. After the menu it branches on table type: type 2 draws two stat rows and
     * a wrapped text window and returns early, type 1 draws the master row and the count line, and
     * type 0 draws only the count line. Types 0 and 1 then fall through to the scrolling row list.
     */
    private static void drawMasterPanel()
    {
        String s = "shitu";
        if(dirty)
        {
            TipPanel.drawWindow(5, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
            String s1 = LocaleStrings.localize(1045, "di_联网师徒关系", null);
            TipPanel.drawOutlinedText(s1, listBounds[0] + 0 + 5, listBounds[1] + 10, 0x7ef8c3, 0, 0);
            return;
        }
        // The menu is highlighted only when mode is 2 and subState is 0.
        MenuManager.renderMenu(s, mode == 2 && subState == 0, false);
        if(GameData.getTableType() == 2)
        {
            // The window covers the lower half of the area, and the stat rows are laid out from
            // the top of the area.
            short word0 = listBounds[0];
            int i = listBounds[1] + listBounds[3] / 2;
            TipPanel.drawWindow(5, word0, i, listBounds[2], listBounds[3] / 2);
            UiDraw.setColor(0x339999);
            // j is the left edge of a block bannerHeight + 30 wide, centred on the screen with the
            // 5-pixel margin taken off.
            int j = (screenWidth - bannerHeight - 5) / 2;
            int k = listBounds[3] / 2;
            // Fits three row slots and four equal gaps into half the area height: a half height of
            // 100 with rowHeight 20 gives gaps of (100 - 60) / 4 = 10.
            k = (k - 3 * rowHeight) / 4;
            int l = 0;
            int i1 = TipPanel.getDigitUnit(5);
            int j1 = TipPanel.getDigitHeight(5);
            int k1 = GameScreen2.getTileX(2900, 0);
            int l1 = GameScreen2.getTileY(2900, 0);
            // Centres icon, gap, two bracket digits and the number inside the block: with
            // bannerHeight 60, icon width 20 and digit width 8, the group is 20 + 3 + 16 + 4 = 43
            // wide, so i2 = (90 - 43) / 2 = 23.
            int i2 = ((bannerHeight + 30) - (k1 + 3 + i1 * 2 + 4)) / 2;
            GameScreen2.drawImage(2854, j + i2, (listBounds[1] + k) + (rowHeight - l1) / 2, 0);
            TipPanel.drawDigit(14, 5, j + i2 + k1 + 3, (listBounds[1] + k) + (rowHeight - j1) / 2);
            // The number is drawn between the opening digit 14 and the closing digit 15.
            TipPanel.drawNumber(5, GameData.getHeaderA(), -1, (j + i2 + k1 + 3 + i1) + 2, (listBounds[1] + k) + (rowHeight - j1) / 2, true);
            TipPanel.drawDigit(15, 5, j + i2 + k1 + 3 + i1 * 2 + 4, (listBounds[1] + k) + (rowHeight - j1) / 2);
            // The second row sits one gap and one row slot below the first.
            GameScreen2.drawImage(2900, j + i2, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - l1) / 2, 0);
            TipPanel.drawDigit(14, 5, j + i2 + k1 + 3, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - j1) / 2);
            TipPanel.drawNumber(5, GameData.getHeaderB(), -1, (j + i2 + k1 + 3 + i1) + 2, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - j1) / 2, true);
            TipPanel.drawDigit(15, 5, j + i2 + k1 + 3 + i1 * 2 + 4, (listBounds[1] + k * 2 + rowHeight) + (rowHeight - j1) / 2);
            String s3 = LocaleStrings.localize(1048, "di_未有师徒", null);
            UiDraw.getWrappedTextBottom(s3, word0 + 0 + 5, i + 0 + 5, word0 + 0 + 5, i + 0 + 5, listBounds[2] - 10, listBounds[3] / 2 - 10);
            return;
        } else
        if(GameData.getTableType() == 1)
        {
            short word1 = listBounds[0];
            int j2 = listBounds[1];
            int l2 = GameScreen2.getTileX(3489, 0);
            // A 25-pixel header strip comes before the master row, so j2 advances by 25 and then
            // by the 30-pixel row height.
            GameScreen2.drawImage(3492, word1, j2 + (l2 - 25) / 2, 0);
            j2 += 25;
            TipPanel.drawWindow(5, word1, j2, listBounds[2], 30);
            // Mode 0 puts the highlight frame, 2 pixels larger on each side, around the master
            // row.
            if(mode == 0)
                TipPanel.drawWindow(3, word1 - 2, j2 - 2, listBounds[2] + 4, 34);
            String s14 = GameData.getTagName();
            String s16 = GameData.getTag();
            int j4 = GameData.getMinor();
            String s12 = GameData.getMajor() != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
            String s7 = "  " + s12 + " (" + s16 + " " + j4 + LocaleStrings.localize(1586, "di_级", null) + ")";
            TipPanel.drawOutlinedText(s14, word1 + 0 + 5, j2 + (30 - lineHeight) / 2, 0x7ef8c3, 0, 0);
            // The detail text starts 10 pixels right of the name's end, measured with stringWidth.
            TipPanel.drawOutlinedText(s7, word1 + 5 + 10 + UiDraw.stringWidth(s14) - 5, j2 + (30 - lineHeight) / 2, 0x339999, 0, 0);
            j2 += 30;
            int k4 = GameScreen2.getTileX(3489, 0);
            // Count of disciples over a fixed cap of 30.
            String s2 = brotherIds.length + "/" + 30;
            UiDraw.drawText(s2, word1 + k4 + 5, j2 + (30 - lineHeight) / 2, 0, 0xf9ff37);
            GameScreen2.drawImage(3489, word1, j2 + (l2 - 25) / 2, 0);
        } else
        if(GameData.getTableType() == 0)
        {
            short word2 = listBounds[0];
            short word4 = listBounds[1];
            int l4 = GameScreen2.getTileY(3489, 0);
            int i5 = GameScreen2.getTileX(3489, 0);
            String s5 = brotherIds.length + "/" + 30;
            UiDraw.drawText(s5, word2 + i5 + 5, word4 + (25 - GameScreen.fontHeight) / 2, 0, 0xf9ff37);
            GameScreen2.drawImage(3489, word2, word4 + (25 - l4) / 2, 0);
        }
        short word3 = ListManager.getList(s)[0];
        short word5 = ListManager.getList(s)[1];
        short word6 = ListManager.getList(s)[2];
        short word7 = ListManager.getList(s)[3];
        // cityListLoaded2 forces the empty-state window even when rows exist.
        if(ListManager.getItemCount(s) > 0 && !cityListLoaded2)
        {
            ListManager.drawList(s, word3 + word6, word5, word7);
            // Row height is the list's total content height (slot 5) divided evenly by the item
            // count, less 3 pixels of spacing; slot 4 holds the scroll offset.
            int k5 = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word9 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            // Clipping to the list rectangle keeps partly scrolled rows from drawing outside it;
            // the caller's clip is restored after the loop.
            UiDraw.setClip(word3, word5 - 3, word6, word7);
            for(int i6 = 0; i6 < ListManager.getItemCount(s); i6++)
            {
                int k6;
                // only rows inside the visible part of the list are drawn
                if((k6 = ListManager.getItemOffset(s, i6)) + k5 - word9 <= 0 || k6 - word9 > word7)
                    continue;
                int i7 = ListManager.getSelected(s) == i6 && mode == 1 && subState == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word3, word5 + k6 - word9, word6, k5);
                int j7 = word5 - word9 + k6;
                String s15 = GameData.getString(3, brotherIds[i6]);
                String s17 = GameData.getLabel(3, brotherIds[i6]);
                int k7 = GameData.getFlag(3, brotherIds[i6]);
                String s13 = GameData.getByteField(3, brotherIds[i6]) == 0 ? LocaleStrings.localize(222, "di_女", null) : LocaleStrings.localize(221, "di_男", null);
                String s10 = "  " + s13 + " (" + s17 + " " + k7 + LocaleStrings.localize(1586, "di_级", null) + ")";
                String s8 = LocaleStrings.localize(1050, "di_入门等级", null) + "：" + GameData.getByteValue(brotherIds[i6]) + " " + LocaleStrings.localize(1586, "di_级", null);
                String s4 = s15 + s10 + s8;
                // ScrollTextManager scrolls the combined line only when it is wider than the row less
                // its 10 pixels of padding.
                ScrollTextManager.showScrollText("StudentInfo", s4, word3 + 0 + 5, word5 - word9 + k6 + (k5 - lineHeight) / 2, word6 - 10, word6 - 10 < UiDraw.stringWidth(s4), 0x7ef8c3);
                if(i7 != 0)
                    TipPanel.drawWindow(3, word3 - 2, j7 - 3, word6 + 4, k5 + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word3, word5, word6, word7);
            String s6 = dirty ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(1049, "di_没有徒弟", null);
            TipPanel.drawOutlinedText(s6, word3 + 0 + 5, word5 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Stores the code, sets skipFrame, then runs the branch for that code; a code with no branch
     * only records the code and sets skipFrame.
     */
    static void dispatchAction(int i)
    {
        actionCode = (byte)i;
        GameScreen.skipFrame = true;
        if(actionCode == 0)
        {
            // Code 0 requests the clan request list for heightByte and shows the mana panel for
            // the same value.
            requestClanRequestList(heightByte);
            showManaPanel(heightByte);
        } else
        if(actionCode == 6)
        {
            openChooseMasterPanel();
        } else
        if(actionCode == 8)
        {
            // Sends role request 2 and opens the member panel in the requesting state, so it shows
            // the waiting text until chooseRequesting is cleared.
            requestClanRoleList(2);
            chooseRequesting = true;
            openChooseMemberPanel();
        } else
        if(actionCode == 10)
        {
            // Codes 10 and 13 only show confirmation dialogs here.
            TipPanel.showDialog(LocaleStrings.localize(1051, "di_提示退出师门", null), 0);
        } else
        if(actionCode == 11)
        {
            String s = LocaleStrings.localize(1053, "di_师门所有", null);
            showMailPanel(s);
        } else
        if(actionCode == 13)
        {
            TipPanel.showDialog(LocaleStrings.localize(1052, "di_提示解散师门", null), 0);
        } else
        if(actionCode == 15)
        {
            requestBattleReport(0);
        } else
        if(actionCode == 17)
        {
            // Code 17 requests list 0 before opening the shimenMana panel.
            requestClanRequestList(0);
            openShimenPanel();
        } else
        if(actionCode == 18)
        {
            // Code 18 opens the achievement panel and selects its third menu entry (index 2).
            AchieveTaskScreen.openPanel();
            AchieveTaskScreen.selectTab(2);
        } else
        if(actionCode == 20)
            GameScreen.showDialog(GameScreen.pendingMessages[6], (short)3679, null, 0);
    }

    /**
     * Builds the shimenMana screen: computes listBounds2 below the header image, a two-tab strip
     * using buttonIds, and a bottom menu with the wide reject-all command on the left and the
     * return button on the right.
     */
    private static void openShimenPanel()
    {
        String s = "shimenMana";
        String s1[] = {
            "shimenMana_rejust", "shimenMana_return"
        };
        String s2[] = {
            "申请管理", "徒弟管理"
        };
        int i = GameScreen2.getTileY(1876, 0);
        listBounds2 = (new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + i + 5), (short)(TipPanel.panelWidth - 15), (short)((TipPanel.footerY - i) - 10)
        });
        TabStrip.removeTab(s);
        TabStrip.addTab(s, new short[] {
            (short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY
        });
        // Only the length of s2 is used, to set how many tabs are added.
        for(int j = 0; j < s2.length; j++)
            TabStrip.addTabItem(s, buttonIds[j], null);

        // The old menu is removed and the commands registered again, so reopening does not stack
        // duplicates.
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2893, 2893, "全部拒绝", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        // Items are placed only when addGroup returns 0.
        if(MenuManager.addGroup(s) == 0)
        {
            int k = TipPanel.panelX + 5;
            // Both buttons share one row, set rowHeight above the footer edge with 5 pixels of
            // margin.
            int l = (TipPanel.contentY + TipPanel.footerY - 5) - rowHeight;
            MenuManager.addItemAt(s, s1[0], k, l);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, l);
        }
        manaMode = -1;
    }

    /**
     * Builds the applymana menu and list inside listBounds2, so that field must already be set.
     * The list height loses 5 + rowHeight to leave room for the button row.
     */
    private static void openApplyPanel()
    {
        String s = "applymana";
        String s1[] = {
            "applymana_allrejust", "applymana_return"
        };
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2893, 2893, "全部拒绝", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
        {
            MenuManager.addItemAt(s, s1[0], TipPanel.panelX + 5, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
        }
        ListManager.removeList(s);
        // Adds one 30-pixel item per apply entry in row 0, and only when addList returns 0 and the
        // row exists; otherwise the list stays empty and shows the empty-state text.
        if(ListManager.addList(s, (new short[] {
    listBounds2[0], listBounds2[1], listBounds2[2], (short)((listBounds2[3] - 5) - rowHeight)
}    )) == 0 && applyEntries != null && applyEntries[0] != null)
        {
            for(int i = 0; i < applyEntries[0].length; i++)
                ListManager.setItemSize(s, 30);

        }
        // Starts with row focus, so the selected row is highlighted and the menu is not.
        manaFocus = 0;
    }

    /**
     * Draws the apply list with the same visible-row culling, clipping and clip restore as the
     * overview, taking names, classes, levels and genders from row 0 of the apply arrays.
     */
    private static void drawApplyList()
    {
        String s = "applymana";
        MenuManager.renderMenu("applymana", manaFocus == 1, false);
        short word0 = ListManager.getList(s)[0];
        short word1 = ListManager.getList(s)[1];
        short word2 = ListManager.getList(s)[2];
        short word3 = ListManager.getList(s)[3];
        // While applyRequesting is true the list is replaced by the "requesting" text even if
        // items exist.
        if(ListManager.getItemCount(s) > 0 && !applyRequesting)
        {
            ListManager.drawList(s, word0 + word2, word1, word3);
            int i = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word5 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            UiDraw.setClip(word0, word1 - 3, word2, word3);
            for(int j = 0; j < ListManager.getItemCount(s); j++)
            {
                int l;
                if((l = ListManager.getItemOffset(s, j)) + i - word5 <= 0 || l - word5 > word3)
                    continue;
                int i1 = ListManager.getSelected(s) == j && manaFocus == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word0, word1 + l - word5, word2, i);
                int k = word1 - word5 + l;
                String s1 = applyNames[0][j];
                String s2 = applyClasses[0][j];
                byte byte0 = applyLevels[0][j];
                // A gender byte other than 0 selects string 221, and 0 selects 222.
                String s3 = applyGenders[0][j] != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
                String s4 = "  " + s3 + " (" + s2 + " " + byte0 + LocaleStrings.localize(1586, "di_级", null) + ")";
                TipPanel.drawOutlinedText(s1, word0 + 0 + 5, k + (i - lineHeight) / 2, 0x7ef8c3, 0, 0);
                TipPanel.drawOutlinedText(s4, word0 + 5 + 10 + UiDraw.stringWidth(s1) - 5, k + (i - lineHeight) / 2, 0x339999, 0, 0);
                if(i1 != 0)
                    TipPanel.drawWindow(3, word0 - 2, k - 3, word2 + 4, i + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word0, word1, word2, word3);
            String s5 = applyRequesting ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(s5, word0 + 0 + 5, word1 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Builds the tudiMa panel: one return button, a fresh listBounds2, and one 30-pixel item per
     * id in brotherIds. It resets the manaFocus byte it shares with the apply panel.
     */
    private static void openDiscipleList()
    {
        String s = "tudiMa";
        String s1[] = {
            "tudiMa_return"
        };
        int i = GameScreen2.getTileY(1876, 0);
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
            MenuManager.addItemAt(s, s1[0], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
        listBounds2 = (new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + i + 5), (short)(TipPanel.panelWidth - 15), (short)((TipPanel.footerY - i) - 10)
        });
        ListManager.removeList(s);
        if(ListManager.addList(s, (new short[] {
    listBounds2[0], listBounds2[1], listBounds2[2], (short)((listBounds2[3] - 5) - rowHeight)
}    )) == 0 && brotherIds != null)
        {
            for(int j = 0; j < brotherIds.length; j++)
                ListManager.setItemSize(s, 30);

        }
        manaFocus = 0;
    }

    /**
     * Draws the disciple rows from brotherIds through GameData lookups, reading gender per row
     * with getByteField. There is no requesting state, only the empty-list text.
     */
    private static void drawDiscipleList()
    {
        String s = "tudiMa";
        MenuManager.renderMenu("tudiMa", manaFocus == 1, false);
        short word0 = ListManager.getList(s)[0];
        short word1 = ListManager.getList(s)[1];
        short word2 = ListManager.getList(s)[2];
        short word3 = ListManager.getList(s)[3];
        if(ListManager.getItemCount(s) > 0)
        {
            ListManager.drawList(s, word0 + word2, word1, word3);
            int i = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word5 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            UiDraw.setClip(word0, word1 - 3, word2, word3);
            for(int j = 0; j < ListManager.getItemCount(s); j++)
            {
                int l;
                if((l = ListManager.getItemOffset(s, j)) + i - word5 <= 0 || l - word5 > word3)
                    continue;
                // Rows follow manaFocus, so the focus left by the apply panel carries over unless
                // openDiscipleList has reset it.
                int i1 = ListManager.getSelected(s) == j && manaFocus == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word0, word1 + l - word5, word2, i);
                int k = word1 - word5 + l;
                String s1 = GameData.getString(3, brotherIds[j]);
                String s2 = GameData.getLabel(3, brotherIds[j]);
                int j1 = GameData.getFlag(3, brotherIds[j]);
                String s3 = GameData.getByteField(3, brotherIds[j]) != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
                String s4 = "  " + s3 + " (" + s2 + " " + j1 + LocaleStrings.localize(1586, "di_级", null) + ")";
                TipPanel.drawOutlinedText(s1, word0 + 0 + 5, word1 - word5 + l + (i - lineHeight) / 2, 0x7ef8c3, 0, 0);
                TipPanel.drawOutlinedText(s4, word0 + 5 + 10 + UiDraw.stringWidth(s1) - 5, word1 - word5 + l + (i - lineHeight) / 2, 0x339999, 0, 0);
                if(i1 != 0)
                    TipPanel.drawWindow(3, word0 - 2, k - 3, word2 + 4, i + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word0, word1, word2, word3);
            String s5 = LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(s5, word0 + 0 + 5, word1 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Builds the choseMem panel with a find button and a return button. Its list rectangle is
     * computed directly from the panel with no header offset, and one item is added per entry in
     * row 2 of chooseEntries.
     */
    private static void openChooseMemberPanel()
    {
        String s = "choseMem";
        String s1[] = {
            "choseMem_find", "choseMem_return"
        };
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2919, 2919, "自行查找", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
        {
            MenuManager.addItemAt(s, s1[0], TipPanel.panelX + 5, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight - 5) - rowHeight);
        }
        ListManager.removeList(s);
        if(ListManager.addList(s, (new short[] {
    (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 10), (short)((TipPanel.footerY - 15) - rowHeight)
}    )) == 0 && chooseEntries != null && chooseEntries[2] != null)
        {
            for(int i = 0; i < chooseEntries[2].length; i++)
                ListManager.setItemSize(s, 30);

        }
        // memberFocus 0 gives the list focus; drawChooseMemberList highlights the menu only at 1.
        memberFocus = 0;
    }

    /**
     * Draws the title image and then the member rows from row 2 of the choose arrays, using the
     * same culling and clip handling as the other lists.
     */
    private static void drawChooseMemberList()
    {
        GameScreen.showMessageId((short)2908);
        String s = "choseMem";
        MenuManager.renderMenu("choseMem", memberFocus == 1, false);
        short word0 = ListManager.getList(s)[0];
        short word1 = ListManager.getList(s)[1];
        short word2 = ListManager.getList(s)[2];
        short word3 = ListManager.getList(s)[3];
        if(ListManager.getItemCount(s) > 0 && !chooseRequesting)
        {
            ListManager.drawList(s, word0 + word2, word1, word3);
            int i = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
            short word5 = ListManager.getList(s)[4];
            int ai[] = UiDraw.getClip();
            UiDraw.setClip(word0, word1 - 3, word2, word3);
            for(int j = 0; j < ListManager.getItemCount(s); j++)
            {
                int l;
                if((l = ListManager.getItemOffset(s, j)) + i - word5 <= 0 || l - word5 > word3)
                    continue;
                int i1 = ListManager.getSelected(s) == j && memberFocus == 0 ? 1 : 0;
                TipPanel.drawWindow(5, word0, word1 + l - word5, word2, i);
                int k = word1 - word5 + l;
                String s1 = chooseNames[2][j];
                String s2 = chooseClasses[2][j];
                byte byte0 = chooseLevels[2][j];
                String s3 = chooseGenders[2][j] != 0 ? LocaleStrings.localize(221, "di_男", null) : LocaleStrings.localize(222, "di_女", null);
                String s4 = "  " + s3 + " (" + s2 + " " + byte0 + LocaleStrings.localize(1586, "di_级", null) + ")";
                TipPanel.drawOutlinedText(s1, word0 + 0 + 5, word1 + l + (i - lineHeight) / 2 - word5, 0x7ef8c3, 0, 0);
                TipPanel.drawOutlinedText(s4, word0 + 5 + 10 + UiDraw.stringWidth(s1) - 5, word1 + l + (i - lineHeight) / 2 - word5, 0x339999, 0, 0);
                if(i1 != 0)
                    TipPanel.drawWindow(3, word0 - 2, k - 3, word2 + 4, i + 6);
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        } else
        {
            TipPanel.drawWindow(5, word0, word1, word2, word3);
            String s5 = chooseRequesting ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(s5, word0 + 0 + 5, word1 + 0 + 10, 0x7ef8c3, 0, 0);
        }
    }

    /**
     * Builds the chooseMaster screen: header-offset bounds, two image tabs, find and return
     * buttons, and an empty list. refreshMasterEntries fills that list later.
     */
    private static void openChooseMasterPanel()
    {
        String s = "chooseMaster";
        String s1[] = {
            "chooseMaster_find", "chooseMaster_return"
        };
        int i = GameScreen2.getTileY(1876, 0);
        listBounds2 = (new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + i + 5), (short)(TipPanel.panelWidth - 15), (short)((TipPanel.footerY - i) - 10)
        });
        short aword0[][] = {
            {
                2341, 2340
            }, {
                2377, 2376
            }
        };
        TabStrip.removeTab(s);
        TabStrip.addTab(s, new short[] {
            (short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY
        });
        for(int j = 0; j < aword0.length; j++)
            TabStrip.addTabItem(s, aword0[j], "");

        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(s1[0], 8, 2919, 2919, "自行查找", bannerHeight);
        CommandQueue.addPositionedCommand(s1[1], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(s) == 0)
        {
            int k = TipPanel.panelX + 5;
            int l = (TipPanel.contentY + TipPanel.footerY - 5) - rowHeight;
            MenuManager.addItemAt(s, s1[0], k, l);
            MenuManager.addItemAt(s, s1[1], (TipPanel.panelX + TipPanel.panelWidth - 5) - buttonWidth, l);
        }
        ListManager.removeList(s);
        ListManager.addList(s, (new short[] {
            listBounds2[0], listBounds2[1], listBounds2[2], (short)((listBounds2[3] - 5) - rowHeight)
        }));
        // With masterIndex at -1 no valid row index matches, so refreshMasterEntries adds nothing
        // until masterIndex changes.
        masterIndex = -1;
        channelByte = 1;
    }

    /**
     * Adds one 30-pixel chooseMaster item per entry of row i. It returns without change when the
     * data or the row is missing, or when i is not the current masterIndex.
     */
    private static void refreshMasterEntries(int i)
    {
        if(chooseEntries == null)
            return;
        if(chooseEntries[i] == null)
            return;
        if(i != masterIndex)
            return;
        for(int j = 0; j < chooseEntries[i].length; j++)
            ListManager.setItemSize("chooseMaster", 30);

    }

/*
 * Drives a set of panels built from static state: a master list, a brotherhood panel with buttons
 * and a list, a find-king name dialog, a "broMana" list with its buttons, and a mail form. Each
 * show method removes its menu group under a string key and rebuilds it through CommandQueue and
 * MenuManager, and often rebuilds a ListManager list too. Update methods then poll input and
 * return small result codes, and draw methods render rows from parallel arrays or GameData. Show
 * methods store geometry in the shared static fields that the draw methods read, so a show call
 * must come before its draw and update calls. runBrotherAction dispatches the numeric action ids
 * that handleBrotherClick picks from the clicked button.
 */
// Brother, master, find-king and mail panels: layout, drawing and input handling.

	/**
	 * Picks the first index of the master arrays, so every drawn row reads
	 * chooseNames[masterIndex][b] and its siblings.
	 * refreshMasterEntries fills the master list only for the entry row equal to this index.
	 */
	private static byte masterIndex;
	private static int listHeight;
	private static byte manaState;
	/**
	 * Index into the apply arrays and into the three-entry icon table in drawManaList, so it must
	 * stay in 0..2; runBrotherAction(4) sets it to 2.
	 */
	private static byte heightByte;
	private static String mailTarget;
	private static short boxX;
	private static short boxY;
	/**
	 * Parallel arrays: for a given first index, entry b of each describes list row b, so each row
	 * must hold at least as many entries as the list has items.
	 * Request id tables. Rows 0 and 1 are chosen by heightByte for the master/disciple request
	 * panels, and row 2 holds sworn-brother requests. The selected list row indexes into the
	 * chosen row, so it has to be in range.
	 * These per-screen tables are only released, to null, by clearCaches().
	 * Jagged arrays indexed [group][row], with groups 0 to 2 filled by readRelationList. Only the
	 * row arrays are allocated there, so each outer array must already exist before the first
	 * call.
	 */
	private static long[][] applyEntries;
	private static String[][] applyNames;
	private static byte[][] applyGenders;
	private static byte[][] applyLevels;
	private static String[][] applyClasses;

	private static void showMasterList(){
		String listKey="chooseMaster";
		// Frame and title icon are drawn first so the tab, menu and list paint over them.
		TipPanel.drawWindow(5, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, 50);
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2906, false);
		TabStrip.paintTab(listKey);
		// channelByte 1 gives focus to the menu, and 0 gives it to the list (see the highlight
		// rule below).
		MenuManager.renderMenu(listKey, channelByte==1, false);

		short bx;short by;short bw;short bh;

		// With no registered list, a fallback rectangle is derived from the panel and a tile
		// offset. ext[3] is reduced by 5+rowHeight to leave room for a button row under the list.
		if(ListManager.getList(listKey)==null){
			int adjust=GameScreen2.getTileY(1876,0);
			short[] ext={(short)(TipPanel.panelX+5),(short)(TipPanel.contentY+adjust+5),(short)(TipPanel.panelWidth-15),(short)(TipPanel.footerY-adjust-10)};
			ext[3]-=(5+rowHeight);
			short[] r=ext;
			bx=r[0];by=r[1];bw=r[2];bh=r[3];
		}
		else{
			bx=ListManager.getList(listKey)[0];
			by=ListManager.getList(listKey)[1];
			bw=ListManager.getList(listKey)[2];
			bh=ListManager.getList(listKey)[3];
		}

		// Rows are drawn only when items exist and no request is pending. Otherwise the box shows
		// a requesting or empty-list message.
		if(ListManager.getItemCount(listKey)>0&&!masterListLoading){
			ListManager.drawList(listKey,bx+bw,by,bh);
			// Row pitch is list field 5 divided by the item count, minus 3 for spacing; e.g. 330
			// over 10 items gives 33-3 = 30.
			int step=(ListManager.getList(listKey)[5])/(ListManager.getItemCount(listKey))-3;
			short scrollY=ListManager.getList(listKey)[4];
			int[] old=UiDraw.getClip();
			// The clip starts 3 pixels above the box so the selection frame, drawn at w-3, is not
			// cut on the top row.
			UiDraw.setClip(bx,by-3,bw,bh);

			for(int b=0;b<ListManager.getItemCount(listKey);b++){
				// A row is kept when its bottom w+step-scrollY is above zero and its top w-scrollY
				// is within bh. For example, w=60, step=27, scrollY=90 gives -3, so that row is
				// skipped.
				int w=ListManager.getItemOffset(listKey,b);
				// skip rows scrolled out of view
				if(w+step-scrollY<=0||w-scrollY>bh) continue;
				boolean selFlag=(ListManager.getSelected(listKey)==b) && (channelByte==0);
				TipPanel.drawWindow(5,bx,by+w-scrollY,bw,step);
				String xingName=chooseNames[masterIndex][b];
				String xingLv=chooseClasses[masterIndex][b];
				byte xingGrade=chooseLevels[masterIndex][b];
				String xingGen=((chooseGenders[masterIndex][b]==0)?LocaleStrings.localize(222,"di_\u5973",null):LocaleStrings.localize(221,"di_\u7537",null));
				String zhiliao=(new String("  "+xingGen+" ("+xingLv+" "+xingGrade+LocaleStrings.localize(1586,"di_\u7ea7",null)+")"));
				// Vertical centring uses a fixed 30-pixel row height here rather than step.
				TipPanel.drawOutlinedText(xingName,bx+5,by+w-scrollY+(30-lineHeight)/2,8321219,0,0);
				// The detail text starts at bx+10 plus the name width, i.e. 5 pixels after the
				// name that starts at bx+5.
				TipPanel.drawOutlinedText(zhiliao,bx+15+UiDraw.stringWidth(xingName)-5,by+w-scrollY+(30-lineHeight)/2,3381657,0,0);
				if(selFlag){
					TipPanel.drawWindow(3,bx-2,by+w-3-scrollY,bw+4,step+6);
				}
			}
			// The previous clip is restored before returning so later drawing is not confined to
			// the list box.
			UiDraw.setClip(old[0],old[1],old[2],old[3]);
			return;
		}
		TipPanel.drawWindow(5,bx,by,bw,bh);
		TipPanel.drawOutlinedText(
				masterListLoading?LocaleStrings.localize(219,"di_\u8bf7\u6c42\u4e2d",null):LocaleStrings.localize(5,"di_\u5217\u8868\u4e3a\u7a7a",null),
				bx+5,by+10,8321219,
				0,0);
	}

	private static void showFindKing(){
		String key = "findKing";
		String[] ids={
			"findKing_input",
			"findKing_sure",
			"findKing_return" };
		int hZui=TipPanel.getFrameHeight(9);
		// With TipPanel.panelWidth 240 and screenWidth 240 this gives 180, and boxX = (240-180)/2
		// = 30.
		panelWidth=(TipPanel.panelWidth*3/4);
		panelHeight=(TipPanel.footerY/2);
		boxX=(short)((screenWidth-panelWidth)/2);
		boxY=(short)((screenHeight-panelHeight)/2);
		// Half of the leftover height after the title, margins, button row and a 25-pixel field;
		// e.g. panelHeight 200, hZui 20, rowHeight 30 gives (200-20-15-30-25)/2 = 55.
		int add=(panelHeight-hZui-15-rowHeight-25)/2;
		// Removing the group first keeps repeated openings from stacking duplicate items. Items
		// are placed only when addGroup returns 0.
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0],11,-1,-1,"",panelWidth-20);
		CommandQueue.addPositionedCommand(ids[1],8,2570,2570,"",buttonWidth);
		CommandQueue.addPositionedCommand(ids[2],8,2547,2547,"",buttonWidth);
		if(MenuManager.addGroup(key)==0){
			MenuManager.addItemAt(key,ids[0],boxX+10,boxY+hZui+5+add+lineHeight);
			MenuManager.addItemAt(key,ids[1],boxX+5,boxY+panelHeight-5-rowHeight);
			MenuManager.addItemAt(key,ids[2],boxX+panelWidth-5-buttonWidth,boxY+panelHeight-5-rowHeight);
		}
		// A new search waits for its own lookup, not the answer about the role viewed before.
		actionFlag=0;
	}

	// returns 1 to search, 0 to close, -1 to stay
	private static int handleFindKingInput(){
		String key = "findKing";
		String str;
		// The name is only taken when the input window text is non-empty and differs, so clearing
		// the field keeps the previous name.
		if(!((str=WindowRegistry.getWindowText("findKing")).equals("")) && !(str.equals(inputName))){
			inputName=str;
			GameScreen.skipFrame=true;
		}
		// One key jumps to item 1, the confirm button. The other jumps to the last slot,
		// firstFreeSlot-1, which is 2 with three items.
		if(WindowRegistry.isKeyPressed(131072)){
			TipPanel.markActionTime();
			MenuManager.setSelected(key,1);
			WindowRegistry.clearInput();
		} else if(WindowRegistry.isKeyPressed(262144)){
			TipPanel.markActionTime();
			MenuManager.setSelected(key,(MenuManager.firstFreeSlot(key)-1));
			WindowRegistry.clearInput();
		}
		// A selection string ending in "2" is treated as activation of the currently selected
		// item.
		String present=MenuManager.pollSelection(key, 3);
		if(present.endsWith("2")){
			byte index = MenuManager.getSelected(key);
			if(index==0){
				String	disName=LocaleStrings.localize(1068,"di_\u6807\u9898\u541b\u4e3b\u540d\u5b57",null);
				// Opens an input window under the same "findKing" key, whose text the start of
				// this method later copies into inputName.
				WindowRegistry.addWindow("findKing", disName, inputName, 0, 0, 16, 0, false);
			} else if(index==1){
				// Returning 1 leaves the menu in place; only the return button removes it before
				// reporting 0.
				return 1;
			} else if(index==2){
				MenuManager.removeMenu(key, true);
				return 0;
			}
		}
		return -1;
	}

	private static void drawFindKingInput(){
		int hZui=TipPanel.getFrameHeight(9);
		// Position is recomputed from panelWidth and panelHeight rather than read from boxX and
		// boxY, which hold the same values.
		TipPanel.drawIconPanel((screenWidth-panelWidth)/2,(screenHeight-panelHeight)/2,9,panelWidth,2861,false);
		TipPanel.drawWindow(
				4,
				(screenWidth-panelWidth)/2,
				(screenHeight-panelHeight)/2+hZui,
				panelWidth,
				panelHeight-hZui);
		TipPanel.drawWindow(5,boxX+5,boxY+hZui+5,panelWidth-10,panelHeight-hZui-15-rowHeight);
		MenuManager.drawMenu("findKing", true);
		int x=boxX+10;
		int spare=0;
		int itemY=MenuManager.getItemY("findKing","findKing_input");
		// The label sits one lineHeight above the input item, offset by the same centring term
		// used for the name text.
		UiDraw.drawText(LocaleStrings.localize(1069,"di_\u6807\u9898\u8f93\u5165\u541b\u4e3b",null),x,itemY-(lineHeight-TipPanel.getFrameHeight(11))/2-lineHeight,0,3381657);
		if(!(inputName.equals(""))){
			// The usable text width is panelWidth-30, i.e. the 20 pixels the input button was made
			// narrower plus 10 more.
			int inputX=MenuManager.getItemX("findKing","findKing_input"), boxWidth=panelWidth-20-10;
			// names too wide for the box scroll
			if(UiDraw.stringWidth(inputName)>boxWidth){
				ScrollTextManager.showScrollText("fingKingName",inputName,inputX+5,itemY-(lineHeight-TipPanel.getFrameHeight(11))/2,boxWidth,boxWidth<UiDraw.stringWidth(inputName),16383799);
			} else {
				// Short names are drawn with a clip width 10 pixels wider than boxWidth.
				TipPanel.drawClippedText(inputName,inputX+5,itemY-(lineHeight-TipPanel.getFrameHeight(11))/2,boxWidth+10,16383799);
			}
		}
	}

	private static void showBrotherList() {
		String key = "brother";
		String ids[]={
			"bro_sendall",
			"bro_battle",
			"bro_mana",
			"bro_quit",
			"bro_wantbro",
			"bro_req",
			"bro_drenation"
		};
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0], 8, 3126, 3126, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[1], 8, 3115, 3115, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[2], 8, 2881, 2881, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[3], 8, 3108, 3108, "", bannerHeight);
		CommandQueue.addPositionedCommand(ids[5], 8, -1, -1, "", bannerHeight+30);
		CommandQueue.addPositionedCommand(ids[6], 8, 3680, 3680, "\u7ed3\u62dc\u8bf4\u660e", bannerHeight+30);
		CommandQueue.addPositionedCommand(ids[4], 8, 3303, 3303, "\u6211\u8981\u7ed3\u62dc", bannerHeight);
		MenuManager.addGroup(key);
		// With brothers, the list loses 10 plus two button rows, which are placed inside
		// listBounds and innerBounds. The "want brother" button always sits just below
		// innerBounds.
		if(brotherIds!=null && brotherIds.length!=0) {
			listHeight=listBounds[3]-10-2*rowHeight;
			// Button pairs are centred as a block of 2*bannerHeight+5: screenWidth 240 and
			// bannerHeight 70 give x 47 and 47+75 = 122.
			MenuManager.addItemAt(key, ids[0], (screenWidth-2*bannerHeight-5)/2, listBounds[1]+listBounds[3]-2*rowHeight-5);
			MenuManager.addItemAt(key, ids[1], (screenWidth-2*bannerHeight-5)/2+5+bannerHeight, listBounds[1]+listBounds[3]-2*rowHeight-5);
			MenuManager.addItemAt(key, ids[2], (screenWidth-2*bannerHeight-5)/2, innerBounds[1]+innerBounds[3]-rowHeight-5);
			MenuManager.addItemAt(key, ids[3], (screenWidth-2*bannerHeight-5)/2+5+bannerHeight, innerBounds[1]+innerBounds[3]-rowHeight-5);
			MenuManager.addItemAt(key, ids[4], innerBounds[0], innerBounds[1]+innerBounds[3]+3);
		} else {
			// With no brothers the list keeps the full height, and half of it is split into three
			// gaps around two buttons; e.g. listHeight 200 and rowHeight 30 give (100-60)/3 = 13.
			int gap=((listHeight=listBounds[3])/2-2*rowHeight)/3;
			int spare=0;
			TipPanel.getDigitUnit(5);
			MenuManager.addItemAt(key, ids[5], (screenWidth-10-bannerHeight)/2, innerBounds[1]+gap+TipPanel.getFrameHeight(4));
			MenuManager.addItemAt(key, ids[6], (screenWidth-10-bannerHeight)/2, innerBounds[1]+gap*2+TipPanel.getFrameHeight(4)+rowHeight);
			MenuManager.addItemAt(key, ids[4], innerBounds[0], innerBounds[1]+innerBounds[3]+3);
		}
		ListManager.removeList(key);
		// setItemSize(key, 30) is called once per brother id, only when addList returns 0.
		if(ListManager.addList(key, new short[]{listBounds[0], listBounds[1], listBounds[2], (short) listHeight})==0 && brotherIds !=null){
			for(int t=0;t<brotherIds.length;t++) {
				ListManager.setItemSize(key, 30);
			}
		}
		// Stage 1 gives focus to the buttons; stage 0 means the list has focus.
		brotherStage = 1;
	}

	private static void handleBrotherClick(){
		// In list focus a click opens the selected brother's info through action 8.
		if(brotherStage == 0){
			runBrotherAction(8);
			pendingAction=6;
			return;
		}
		if(brotherStage == 1){
			String[] ids={
				"bro_sendall",
				"bro_battle",
				"bro_mana",
				"bro_quit",
				"bro_wantbro",
				"bro_req",
				"bro_drenation" };
			// currentName holds the clicked button id and must be non-null here. Both the mana and
			// the "req" buttons map to action 4; every path except the battle notice sets
			// pendingAction to 6.
			if(currentName.equals(ids[0])){
				runBrotherAction(0);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[1])){
				TipPanel.showSureDialog(LocaleStrings.localize(68,"di_\u63d0\u793a\u672a\u5f00\u653e",null));
				return;
			}
			if(currentName.equals(ids[2])){
				runBrotherAction(4);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[3])){
				runBrotherAction(6);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[4])){
				runBrotherAction(10);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[5])){
				runBrotherAction(4);
				pendingAction=6;
				return;
			}
			if(currentName.equals(ids[6])) {
				GameScreen.skipFrame=true;
				// the explanation text has to be fetched first
				if(GameScreen.pendingMessages == null || GameScreen.pendingMessages[7] == null) {
					TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
					GameScreen.sendUseItemRequest((byte)7);
					return;
				}
				pendingAction=6;
				runBrotherAction(13);
			}
		}
	}

	private static void drawBrotherList(){
		String key = "brother";
		// The menu is highlighted only in button stage with subState 0, and rows only in list
		// stage (see selFlag below).
		MenuManager.renderMenu("brother",brotherStage==1&&subState==0,false);
		// Requires the "brother" list registered by showBrotherList, since its bounds are read
		// unchecked.
		short bianK1 = ListManager.getList(key)[0];
		short bianK2 = ListManager.getList(key)[1];
		short bianK3 = ListManager.getList(key)[2];
		short bianK4 = ListManager.getList(key)[3];
		if(ListManager.getItemCount(key)>0&&!cityListLoaded2){
			ListManager.drawList(key, bianK1+bianK3, bianK2, bianK4);
			int step=(ListManager.getList(key)[5])/(ListManager.getItemCount(key))-3;
			short scrollY=ListManager.getList(key)[4];
			int[] old=UiDraw.getClip();
			UiDraw.setClip(bianK1,bianK2-3,bianK3,bianK4);

			for (int b=0;b<ListManager.getItemCount(key);b++) {
				int w=ListManager.getItemOffset(key,b);
				if(w+step-scrollY<=0||w-scrollY>bianK4) continue;
				boolean selFlag=(ListManager.getSelected(key)==b) && (brotherStage==0&&subState==0);
				TipPanel.drawWindow(5,bianK1,bianK2+w-scrollY,bianK3,step);
				int tempy=bianK2-scrollY+w;
				// Row b is described by brotherIds[b] looked up in GameData table 4, so brotherIds
				// must cover every list item.
				String xingName=GameData.getString(4,brotherIds[b]);
				String xingLv=GameData.getLabel(4, brotherIds[b]);
				int xingStor=GameData.getFlag(4,brotherIds[b]);
				String xingGen=((GameData.getByteField(4,brotherIds[b])==0)?LocaleStrings.localize(222,"di_\u5973",null):LocaleStrings.localize(221,"di_\u7537",null));
				String zhiliao=(new String("  "+xingGen+" ("+xingLv+" "+xingStor+LocaleStrings.localize(1586,"di_\u7ea7",null)+")"));
				// Unlike the master list, text here is centred within the computed step.
				TipPanel.drawOutlinedText(xingName,bianK1+5,tempy+(step-lineHeight)/2,8321219,0,0);
				TipPanel.drawOutlinedText(zhiliao,bianK1+15+UiDraw.stringWidth(xingName)-5,tempy+(step-lineHeight)/2,3381657,0,0);
				if(selFlag){
					TipPanel.drawWindow(3,bianK1-2,tempy-3,bianK3+4,step+6);
				}
			}
			UiDraw.setClip(old[0],old[1],old[2],old[3]);
			return;
		}
		int bHeigt1 = 0;
		int bAddH = TipPanel.getDigitUnit(5), bAddH2 = TipPanel.getDigitHeight(5);
		// shift is the button width minus the icon, digits and number width. With width 100, icon
		// 20 and digit unit 8 it is 100-43 = 57, giving x = (240-10-70+57)/2 = 108.
		int bAddW = GameScreen2.getTileX(2882,0), bAddH3 = GameScreen2.getTileY(2882,0);
		// centres the icon and the bracketed number inside the button width
		int shift = bannerHeight+30-(bAddW+3+bAddH*2+4);
		bHeigt1 = (listHeight/2-2*rowHeight)/3 + rowHeight;
		GameScreen2.drawImage(2882,(screenWidth-10-bannerHeight+shift)/2,innerBounds[1]+bHeigt1+(rowHeight-bAddH3)/2,0);
		TipPanel.drawDigit(14,5,(screenWidth-10-bannerHeight+shift)/2+bAddW+3, innerBounds[1]+bHeigt1+(rowHeight-bAddH2)/2);
		// Digit 14, the value of GameData.getPosition(), and digit 15 are drawn left to right
		// after the icon.
		TipPanel.drawNumber(5, GameData.getPosition(), -1, (screenWidth-10-bannerHeight+shift)/2+bAddW+3+bAddH+2,innerBounds[1]+bHeigt1+(rowHeight-bAddH2)/2,true);
		TipPanel.drawDigit(15,5,(screenWidth-10-bannerHeight+shift)/2+bAddW+3+bAddH*2+4, innerBounds[1]+bHeigt1+(rowHeight-bAddH2)/2);
		// quarter*2 is about listHeight/2, so the message box fills the lower half of the list
		// area.
		int quarter = listHeight/2/2;
		TipPanel.drawWindow(5, bianK1, bianK2+quarter*2, bianK3, listHeight/2);
		// brotherLoading selects the requesting text over the not-yet-sworn text.
		TipPanel.drawOutlinedText(
				(brotherLoading)?LocaleStrings.localize(219,"di_\u8bf7\u6c42\u4e2d",null):LocaleStrings.localize(1070,"di_\u8fd8\u672a\u7ed3\u62dc",null),
				bianK1+5, bianK2+quarter*2,8321219,
				0,0);
	}

	public static void runBrotherAction(int actionID){
		// The id is stored in actionType2 before dispatch, so the last action stays readable after
		// this returns.
		if((actionType2=(byte)actionID)==0){
			showMailPanel(LocaleStrings.localize(1071,"di_\u6240\u6709\u7ed3\u62dc",null));
			return;
		}
		if(actionType2==2){
			requestBattleReport(1);
			return;
		}
		// Opens the broMana list on index 2 and marks a request pending. Until applyRequesting is
		// cleared the list shows the requesting text and the glass overlay.
		if(actionType2==4){
			GameScreen.skipFrame=true;
			showManaPanel(2);
			applyRequesting =true;
			PacketBatch.addPayload((short)6152,new byte[]{0});
			return;
		}
		if(actionType2==6){
			TipPanel.showDialog(LocaleStrings.localize(1072, "di_\u63d0\u793a\u9000\u51fa\u7ed3\u62dc", null), 0);
			return;
		}
		if(actionType2==8) {
			// The selected row indexes brotherIds directly, so a valid selection and non-null ids
			// are required.
			int index = ListManager.getSelected("brother");
			// another player's info has to be fetched, the own one is shown directly
			if(!GameData.getString(4, brotherIds[index]).equals(PlayerInfo.getPlayerName())){
				sendRoleInfoRequest(brotherIds[index],null);
				TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
				openPage(0);
				return;
			}
			// For the player's own entry no request is sent; the city info layout opens as state
			// 42 with 6 recorded as the state to go back to.
			CityInfoPanel.initLayout();
			GameStateMachine.setState(42);
			GameStateMachine.setPrevState(6);
		} else {
			if(actionType2==10){
				showFindKing();
				return;
			}
			if(actionType2==13){
				// pendingMessages[7] is only reached after handleBrotherClick has confirmed it is
				// non-null.
				GameScreen.showDialog(GameScreen.pendingMessages[7],(short)3680,null,0);
			}
		}
	}

	private static void showManaPanel(int i){
		heightByte=(byte)i;
		String key = "broMana";
		String[] ids={
			"broMana_allrejust",
			"broMana_return" };
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0],8,2893,2893,"\u5168\u90e8\u62d2\u7edd",bannerHeight);
		CommandQueue.addPositionedCommand(ids[1],8,2547,2547,"",buttonWidth);
		// Both buttons share the panel's bottom row, one at the left edge and one at the right.
		if(MenuManager.addGroup(key)==0){
			MenuManager.addItemAt(key,ids[0],TipPanel.panelX+5,TipPanel.panelY+TipPanel.panelHeight-5-rowHeight);
			MenuManager.addItemAt(key,ids[1],TipPanel.panelX+TipPanel.panelWidth-5-buttonWidth,TipPanel.panelY+TipPanel.panelHeight-5-rowHeight);
		}
		ListManager.removeList(key);
		// List rows are added only for a non-null applyEntries[heightByte], one 30-pixel size call
		// per entry.
		if(ListManager.addList(key, new short[]{
				(short) (TipPanel.panelX+5), (short) (TipPanel.contentY+5),
				(short) (TipPanel.panelWidth-15), (short) (TipPanel.footerY-15-rowHeight)
		})==0 && applyEntries !=null && applyEntries[heightByte]!=null){
			for(int t=0;t<applyEntries[heightByte].length;t++) {
				ListManager.setItemSize(key, 30);
			}
		}
		// manaState 0 means the list has focus and 1 means the menu has focus.
		manaState=0;
	}

	// returns 2 for a list entry, 1 to reject all, 0 to close, -1 to stay
	private static int updateManaPanel(){
		// Input is processed only when the action state is 0. A state of 2 from getActionState
		// also reaches the result check below.
		int gA = TipPanel.getActionState();
		String key = "broMana";
		if(gA==0){
			if (manaState == 1) {
				byte index = MenuManager.getSelected(key);
				// In menu focus with item 0 selected, key code 1 hands focus back to the list.
				if(WindowRegistry.isKeyPressed(1) && index==0) {
					manaState = 0;
					WindowRegistry.clearInput();
				}
			}
			if(WindowRegistry.isKeyPressed(131072)){
				manaState = 1;
				TipPanel.markActionTime();
				MenuManager.setSelected(key,0);
				WindowRegistry.clearInput();
			} else if(WindowRegistry.isKeyPressed(262144)){
				manaState = 1;
				TipPanel.markActionTime();
				MenuManager.setSelected(key,(MenuManager.firstFreeSlot(key)-1));
				WindowRegistry.clearInput();
			}
			String present=MenuManager.pollSelection(key, manaState == 1 ? 3 : 2);
			if(present.endsWith("2")){
				gA = 2;
			} else if(present.endsWith("1")){
				manaState = 1;
			}
			// handleInput returns the item count when moving past the last row (focus to menu),
			// -100 or below to return focus to the list, and 10000 or above for an activated row.
			int t = ListManager.handleInput(key, manaState == 0 ? 3 : 2);
			// An empty list always forces menu focus, so the buttons stay reachable.
			if (ListManager.getItemCount(key) <= 0 && manaState == 0)
				manaState = 1;
			else if (t == ListManager.getItemCount(key) && manaState == 0) {
				manaState = 1;
				WindowRegistry.clearInput();
			} else if (t <= -100)
				manaState = 0;
			else if (t >= 10000) {
				manaState = 0;
				gA = 2;
			}
		}
		if(applyRequesting) TipPanel.enableGlass();
		// Result: list focus gives 2 for an entry, menu item 1 tears down menu and list and gives
		// 0, and menu item 0 gives 1.
		if(gA==2){
			if(manaState==0){
				return 2;
			}
			if(manaState==1){
				byte index = MenuManager.getSelected(key);
				if(index==1) {
					MenuManager.removeMenu(key, true);
					ListManager.removeList(key);
					return 0;
				}
				if(index==0) {
					return 1;
				}
			}
		}
		return -1;
	}

	private static void drawManaList(){
		short icons[]={2854, 2900, 2882};
		// The title icon is chosen by heightByte, which must be 0..2.
		GameScreen.showMessageId(icons[heightByte]);
		String key = "broMana";
		boolean selFlag=false;
		MenuManager.renderMenu("broMana",manaState==1,false);
		short bianK1 = ListManager.getList(key)[0];
		short bianK2 = ListManager.getList(key)[1];
		short bianK3 = ListManager.getList(key)[2];
		short bianK4 = ListManager.getList(key)[3];
		if(ListManager.getItemCount(key)>0&&!applyRequesting){
			ListManager.drawList(key, bianK1+bianK3, bianK2, bianK4);
			int step=(ListManager.getList(key)[5])/(ListManager.getItemCount(key))-3;
			short scrollY=ListManager.getList(key)[4];
			int[] old=UiDraw.getClip();
			UiDraw.setClip(bianK1,bianK2-3,bianK3,bianK4);

			for (int b=0;b<ListManager.getItemCount(key);b++) {
				// The selection flag is set before the visibility test, but only visible rows use
				// it.
				selFlag=(ListManager.getSelected(key)==b) && (manaState==0);
				int w=ListManager.getItemOffset(key,b);
				if(w+step-scrollY<=0||w-scrollY>bianK4) continue;
				TipPanel.drawWindow(5,bianK1,bianK2+w-scrollY,bianK3,step);
				int tempy=bianK2-scrollY+w;
				String xingName=applyNames[heightByte][b];
				String xingLv=applyClasses[heightByte][b];
				byte xingGrade=applyLevels[heightByte][b];
				String xingGen=((applyGenders[heightByte][b]==0)?LocaleStrings.localize(222,"di_\u5973",null):LocaleStrings.localize(221,"di_\u7537",null));
				String zhiliao=(new String("  "+xingGen+" ("+xingLv+" "+xingGrade+LocaleStrings.localize(1586,"di_\u7ea7",null)+")"));
				TipPanel.drawOutlinedText(xingName,bianK1+5,tempy+(step-lineHeight)/2,8321219,0,0);
				TipPanel.drawOutlinedText(zhiliao,bianK1+15+UiDraw.stringWidth(xingName)-5,tempy+(step-lineHeight)/2,3381657,0,0);
				if (selFlag) {
					TipPanel.drawWindow(3,bianK1-2,tempy-3,bianK3+4,step+6);
				}
			}
			UiDraw.setClip(old[0],old[1],old[2],old[3]);
			return;
		}
		TipPanel.drawWindow(5, bianK1, bianK2, bianK3, bianK4);
		TipPanel.drawOutlinedText(
				(applyRequesting)?LocaleStrings.localize(219,"di_\u8bf7\u6c42\u4e2d",null):LocaleStrings.localize(5,"di_\u5217\u8868\u4e3a\u7a7a",null),
				bianK1+5, bianK2+10,8321219,
				0,0);
	}

	private static void showMailPanel(String gradTip) {
		String key = "mail";
		// Kept in mailTarget so it outlives this call.
		mailTarget=gradTip;
		String ids[]={
			"mail_inputTitle",
			"mail_inputCont",
			"mail_send",
			"mail_return"
		};
		int hZui=TipPanel.getFrameHeight(9);
		panelWidth = (TipPanel.panelWidth*3/4);
		panelHeight = (TipPanel.footerY*3/4);
		boxX=(short)((screenWidth-panelWidth)/2);
		boxY=(short)((screenHeight-panelHeight)/2);
		// A quarter of the height left after title, margins, button row and 75 reserved pixels;
		// e.g. panelHeight 300, hZui 20, rowHeight 30 gives (300-20-15-30-75)/4 = 40.
		int add=(panelHeight-hZui-15-rowHeight-75)/4;
		MenuManager.removeMenu(key, true);
		CommandQueue.addPositionedCommand(ids[0],11,-1,-1,"",panelWidth/2);
		CommandQueue.addPositionedCommand(ids[1],11,-1,-1,"",panelWidth/2);
		CommandQueue.addPositionedCommand(ids[2],8,2833,2833,"",buttonWidth);
		CommandQueue.addPositionedCommand(ids[3],8,2547,2547,"",buttonWidth);
		if(MenuManager.addGroup(key)==0){
			// Both text fields are shifted right by the width of their label strings and
			// vertically centred in a 25-pixel slot.
			MenuManager.addItemAt(key,ids[0],boxX+10+UiDraw.stringWidth("\u6807\u9898\uff1a"),boxY+hZui+5+add*2+25+(25-TipPanel.getFrameHeight(11))/2);
			MenuManager.addItemAt(key,ids[1],boxX+10+UiDraw.stringWidth("\u5185\u5bb9\uff1a"),boxY+hZui+5+add*3+50+(25-TipPanel.getFrameHeight(11))/2);
			MenuManager.addItemAt(key,ids[2],boxX+10,boxY+panelHeight-5-rowHeight);
			MenuManager.addItemAt(key,ids[3],boxX+panelWidth-5-buttonWidth,boxY+panelHeight-5-rowHeight);
		}
	}

/*
 * Runs a set of clan panels: a mail compose page, a shared battle-report list, a relation list
 * with action buttons, and a delete list. Each page has an init step that builds its MenuManager
 * menu and ListManager list, a handle method that reads input and returns -1 while the page stays
 * open (0 or 1 when it closes), and a draw method. The pages share static state: focus cursors
 * (armyStep, mixByte, codeByte), layout rectangles built at init, and the arrays brotherIds,
 * battleIds, battleTypes and battleNames, which the reply handlers fill. An init method
 * must run before its handle and draw methods, because those read the menus, lists and rectangles
 * it creates. setPage routes to the next page, and setSendData stores a block of values for other
 * code to read.
 */

    /**
     * Each rectangle array holds {x, y, width, height}. initRelationPage builds them,
     * handleRelationPage hit-tests them and drawRelationPage frames them.
     */
    private static short mainRect[];
    private static short deleteRect[];
    private static short shortBufferT[];
    private static byte armyIndex;
    private static byte armyStep;
    private static byte mixByte;
    private static boolean dataReady;

    /**
     * Copies text from the two input windows into mailContent and mailTitle, then handles menu
     * focus and activation. Returns 1 when slot 2 is activated, 0 for slot 3, and -1 while the
     * page stays open. Empty window text is skipped, so clearing a box keeps the previously stored
     * value.
     */
    private static int handleMailPage() {
        String cmd;
        String mailTitle2;
        // A new, non-empty value replaces the stored content and sets GameScreen.skipFrame. Unchanged
        // text sets nothing.
        if (!(mailTitle2 = WindowRegistry.getWindowText("mailCont")).equals("") && !mailTitle2.equals(ClanDiscipleManager.mailContent)) {
            ClanDiscipleManager.mailContent = mailTitle2;
            GameScreen.skipFrame = true;
        }
        if (!(mailTitle2 = WindowRegistry.getWindowText("mailTit")).equals("") && !mailTitle2.equals(ClanDiscipleManager.mailTitle)) {
            ClanDiscipleManager.mailTitle = mailTitle2;
            GameScreen.skipFrame = true;
        }
        // These two keys move focus straight to a fixed slot: one to slot 2, the other to the last
        // used slot. For example, if firstFreeSlot returns 4, focus goes to slot 3. markActionTime
        // and clearInput stop the same press from being handled again.
        if (WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("mail", 2);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("mail", MenuManager.firstFreeSlot("mail") - 1);
            WindowRegistry.clearInput();
        }
        // A polled command ending in "2" is treated as activation of the selected slot. Slots 0
        // and 1 open an input window preloaded with the current text, so editing continues from
        // the stored value.
        if ((cmd = MenuManager.pollSelection("mail", 3)).endsWith("2")) {
            byte index;
            if ((index = MenuManager.getSelected("mail")) == 0) {
                WindowRegistry.addWindow("mailTit", LocaleStrings.localize(1661, "di_\u6807\u9898", null), ClanDiscipleManager.mailTitle, 0, 0, 100, 0, false);
            } else if (index == 1) {
                WindowRegistry.addWindow("mailCont", LocaleStrings.localize(170, "di_\u5185\u5bb9", null), ClanDiscipleManager.mailContent, 0, 0, 100, 0, false);
            } else if (index == 2) {
                MenuManager.removeMenu("mail", true);
                return 1;
            }
            if (index == 3) {
                MenuManager.removeMenu("mail", true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the mail panel centred on screen, then three labels with gaps spread evenly. The
     * stored title and content are drawn at the positions of their menu items.
     */
    private static void drawMailPage() {
        int menuHeight = TipPanel.getFrameHeight(9);
        TipPanel.drawIconPanel((ClanDiscipleManager.screenWidth - ClanDiscipleManager.panelWidth) / 2, (ClanDiscipleManager.screenHeight - ClanDiscipleManager.panelHeight) / 2, 9, ClanDiscipleManager.panelWidth, 2601, false);
        TipPanel.drawWindow(4, (ClanDiscipleManager.screenWidth - ClanDiscipleManager.panelWidth) / 2, (ClanDiscipleManager.screenHeight - ClanDiscipleManager.panelHeight) / 2 + menuHeight, ClanDiscipleManager.panelWidth, ClanDiscipleManager.panelHeight - menuHeight);
        // The inner strip is inset 5 px and leaves room at the bottom for the button row of
        // rowHeight.
        TipPanel.drawWindow(5, ClanDiscipleManager.boxX + 5, ClanDiscipleManager.boxY + menuHeight + 5, ClanDiscipleManager.panelWidth - 10, ClanDiscipleManager.panelHeight - menuHeight - 15 - ClanDiscipleManager.rowHeight);
        MenuManager.drawMenu("mail", true);
        int startX = ClanDiscipleManager.boxX + 10;
        int startY = ClanDiscipleManager.boxY + menuHeight + 5;
        // Splits the free height into four gaps around three 25 px rows, which account for the 75.
        // For example, panelHeight 300, menuHeight 40 and rowHeight 30 give (300-40-15-30-75)/4 =
        // 35, so the labels sit at startY+35, +95 and +155.
        int gap = (ClanDiscipleManager.panelHeight - menuHeight - 15 - ClanDiscipleManager.rowHeight - 75) / 4;
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(169, "di_\u540d\u5b57", null)).append("\uff1a").append(mailTarget).toString(), startX, startY + gap, 0, 3381657);
        // Adding (25 - lineHeight)/2 centres a line of text vertically in its 25 px row.
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1661, "di_\u6807\u9898", null)).append("\uff1a").toString(), startX, startY + gap * 2 + 25 + (25 - ClanDiscipleManager.lineHeight) / 2, 0, 3381657);
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(170, "di_\u5185\u5bb9", null)).append("\uff1a").toString(), startX, startY + gap * 3 + 50 + (25 - ClanDiscipleManager.lineHeight) / 2, 0, 3381657);
        if (!mailTitle.equals("")) {
            int itemX = MenuManager.getItemX("mail", "mail_inputTitle");
            int itemY = MenuManager.getItemY("mail", "mail_inputTitle");
            // The entered text is clipped to half the panel width and lifted by half the height
            // difference between a text line and frame 11, so it sits centred on the input item.
            TipPanel.drawClippedText(mailTitle, itemX, itemY - (ClanDiscipleManager.lineHeight - TipPanel.getFrameHeight(11)) / 2, ClanDiscipleManager.panelWidth / 2, 16383799);
        }
        if (!mailContent.equals("")) {
            int itemX = MenuManager.getItemX("mail", "mail_inputCont");
            int itemY = MenuManager.getItemY("mail", "mail_inputCont");
            TipPanel.drawClippedText(mailContent, itemX, itemY - (ClanDiscipleManager.lineHeight - TipPanel.getFrameHeight(11)) / 2, ClanDiscipleManager.panelWidth / 2, 16383799);
        }
    }

    /**
     * Records which report set to show, marks the data as pending, and sends a one-byte request
     * under message id 6150. It then rebuilds the army menu for that set. armyIndex is the first
     * index into battleIds, battleTypes and battleNames, so it must stay within their bounds.
     */
    private static void requestBattleReport(int requestType) {
        armyIndex = (byte) requestType;
        // While dataReady is true, drawArmyPage shows the update message in place of the list.
        dataReady = true;
        byte reportType = armyIndex;
        String requestName = "reqClanBrotherBattleReportList";
        DataReader.createOutput("reqClanBrotherBattleReportList");
        DataReader.writeByte(requestName, (byte) reportType);
        // The bytes are taken before the named output is closed, and only that array is queued for
        // sending.
        byte[] bytes = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 6150, bytes);
        ClanDiscipleManager.mode = 0;
        initArmyButtons();
    }

    /**
     * Input loop for the battle-report page. armyStep 0 puts focus in the list and 1 puts it on
     * the two buttons. Input is read only while TipPanel reports action state 0. A polled activation
     * switches to state 2, which acts on the focused item. Returns 0 after the return button tears
     * down the menu and list, and -1 otherwise.
     */
    private static int handleArmyPage() {
        int actionState = TipPanel.getActionState();
        String menu = "armyact";
        if (actionState == 0) {
            // Pressing or holding key 1 while button 0 is selected moves focus back into the list.
            if (armyStep == 1) {
                byte selectedItem;
                selectedItem = MenuManager.getSelected(menu);
                if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && selectedItem == 0) {
                    armyStep = 0;
                    WindowRegistry.clearInput();
                }
            }

            if (WindowRegistry.isKeyPressed(131072)) {
                armyStep = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(menu, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                armyStep = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(menu, MenuManager.firstFreeSlot(menu) - 1);
                WindowRegistry.clearInput();
            }

            String command;
            // The poll mode depends on focus, 3 on the buttons and 2 in the list.
            // ListManager.handleInput below uses the opposite pairing, so only the focused control
            // reacts fully.
            if ((command = MenuManager.pollSelection(menu, armyStep == 1 ? 3 : 2)).endsWith("2")) {
                actionState = 2;
            } else if (command.endsWith("1")) {
                armyStep = 1;
            }

            int listResult = ListManager.handleInput(menu, armyStep == 0 ? 3 : 2);
            // In ListManager.handleInput results, an empty list forces focus to the buttons. A
            // result equal to the item count means the cursor moved past the last row, so focus
            // drops to the buttons. Results of -100 or less move focus back to the list. Results
            // of 10000 or more are activation of a row.
            if (ListManager.getItemCount(menu) <= 0 && armyStep == 0) {
                armyStep = 1;
            } else if (listResult == ListManager.getItemCount(menu) && armyStep == 0) {
                armyStep = 1;
                WindowRegistry.clearInput();
            } else if (listResult <= -100) {
                armyStep = 0;
            } else if (listResult >= 10000) {
                armyStep = 0;
                actionState = 2;
            }
        }

        if (actionState == 2) {
            if (armyStep == 0) {
                int selected = ListManager.getSelected(menu);
                int reportFlag = 0;
            } else if (armyStep == 1) {
                byte selectedButton;
                // Button 1 is the return button. It removes both the menu and the list so the next
                // initArmyButtons starts from nothing. Button 0 only shows a notice dialog.
                if ((selectedButton = MenuManager.getSelected(menu)) == 1) {
                    MenuManager.removeMenu(menu, true);
                    ListManager.removeList(menu);
                    return 0;
                }

                if (selectedButton == 0) {
                    TipPanel.showSureDialog(LocaleStrings.localize(284, "di_\u63d0\u793a\u6218\u672a\u5f00\u653e", null));
                }
            }
        }

        return -1;
    }

    /**
     * Draws the title, the button row (highlighted when armyStep is 1), and the scrolled battle
     * list or a status message.
     */
    private static void drawArmyPage() {
        GameScreen.showMessage(LocaleStrings.localize(1077, "di_\u6807\u9898\u5171\u4eab\u6218\u62a5", null));
        String list = "armyact";
        MenuManager.renderMenu("armyact", armyStep == 1, false);
        // getList slots 0 to 3 are the list rectangle. Slot 4 is the scroll offset and slot 5 the
        // total content height, used below.
        short x = ListManager.getList(list)[0];
        short y = ListManager.getList(list)[1];
        short width = ListManager.getList(list)[2];
        short height = ListManager.getList(list)[3];
        if (ListManager.getItemCount(list) > 0 && !dataReady) {
            ListManager.drawList(list, x + width, y, height);
            // Row height is the average share of the content height minus a 3 px gap. For example,
            // 5 rows with a total of 165 give 165/5 - 3 = 30.
            int itemHeight = ListManager.getList(list)[5] / ListManager.getItemCount(list) - 3;
            short scroll = ListManager.getList(list)[4];
            // The previous clip is saved and restored after the loop, so rows cut at the list
            // edges don't spill over other drawing.
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x, y - 3, width, height);
            int i = 0;
            while (i < ListManager.getItemCount(list)) {
                int offset;
                // Only rows that overlap the visible window are drawn: the row bottom must be
                // below the top edge, and the row top must be at or above the bottom edge.
                if ((offset = ListManager.getItemOffset(list, i)) + itemHeight - scroll > 0 && offset - scroll <= height) {
                    int highlighted = ListManager.getSelected(list) == i && armyStep == 0 ? 1 : 0;
                    TipPanel.drawWindow(5, x, y + offset - scroll, width, itemHeight);
                    int rowY = y - scroll + offset;
                    int tileId;
                    // A battle type of 0 picks tile 1993 and any other value picks 1994. The icon
                    // is centred vertically in the row, and the name starts 10 px past the icon.
                    int tileHeight = GameScreen2.getTileY(tileId = battleTypes[armyIndex][i] == 0 ? 1993 : 1994, 0);
                    int tileWidth = GameScreen2.getTileX(tileId, 0);
                    String battleName = battleNames[armyIndex][i];
                    GameScreen2.drawImage(tileId, x + 5, rowY + (itemHeight - tileHeight) / 2, 0);
                    TipPanel.drawClippedText(battleName, x + 10 + tileWidth, rowY, width - 15 - tileWidth, 8321219);

                    if (highlighted == 1) {
                        TipPanel.drawWindow(3, x - 2, rowY - 3, width + 4, itemHeight + 6);
                    }
                }
                i++;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipPanel.drawWindow(5, x, y, width, height);
            TipPanel.drawOutlinedText(dataReady ? LocaleStrings.localize(1078, "di_\u6218\u62a5\u66f4\u65b0", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        }

    }

    /**
     * Rebuilds the battle-report menu. It adds an "all delete" command bottom-left and a return
     * command bottom-right, then adds one 30 px list row for each entry in battleIds[armyIndex].
     * Focus is reset to the list.
     */
    private static void initArmyButtons() {
        String menu = "armyact";
        String[] buttons = new String[]{"armyact_alldel", "armyact_return"};
        MenuManager.removeMenu(menu, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 2640, 2640, "\u5168\u90e8\u5220\u9664", ClanDiscipleManager.bannerHeight);
        CommandQueue.addPositionedCommand(buttons[1], 8, 2547, 2547, "", ClanDiscipleManager.buttonWidth);
        // Buttons are placed only when addGroup returns 0. Both sit rowHeight plus 5 px above the
        // panel bottom.
        if (MenuManager.addGroup(menu) == 0) {
            int leftX = TipPanel.panelX + 5;
            int leftY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(menu, buttons[0], leftX, leftY);
            int rightX = TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth;
            int rightY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(menu, buttons[1], rightX, rightY);
        }

        ListManager.removeList(menu);
        // Rows are added only when the list was added successfully and the current battle set
        // exists, so a missing set leaves an empty list.
        if (ListManager.addList(menu, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 10), (short) (TipPanel.footerY - 15 - rowHeight)}) == 0 && battleIds != null && battleIds[armyIndex] != null) {
            for (int index = 0; index < battleIds[armyIndex].length; ++index) {
                ListManager.setItemSize(menu, 30);
            }
        }
        ClanDiscipleManager.armyStep = 0;
    }

    /**
     * Builds the relation-page layout for the sort taken from currentRoleId. The button rectangles
     * sit 3 px below innerBounds. Sort 0 puts deleteRect on the left with mainRect to its right.
     * Other sorts put mainRect on the left, and sort 1 adds a centred shortBufferT. Focus starts
     * in the list.
     */
    private static void initRelationPage() {
        String list = "relation";
        String[] buttons = new String[]{"relation_delete"};
        int itemSize = 30;
        if ((ClanDiscipleManager.memberSort = (byte) ClanDiscipleManager.currentRoleId) == 0) {
            ClanDiscipleManager.mainRect = new short[]{(short) (ClanDiscipleManager.innerBounds[0] + ClanDiscipleManager.bannerHeight + 5), (short) (ClanDiscipleManager.innerBounds[1] + ClanDiscipleManager.innerBounds[3] + 3), (short) ClanDiscipleManager.buttonWidth, (short) ClanDiscipleManager.rowHeight};
            ClanDiscipleManager.deleteRect = new short[]{ClanDiscipleManager.innerBounds[0], (short) (ClanDiscipleManager.innerBounds[1] + ClanDiscipleManager.innerBounds[3] + 3), (short) ClanDiscipleManager.bannerHeight, (short) ClanDiscipleManager.rowHeight};
        } else {
            ClanDiscipleManager.mainRect = new short[]{ClanDiscipleManager.innerBounds[0], (short) (ClanDiscipleManager.innerBounds[1] + ClanDiscipleManager.innerBounds[3] + 3), (short) ClanDiscipleManager.bannerHeight, (short) ClanDiscipleManager.rowHeight};
            if (ClanDiscipleManager.memberSort == 1) {
                ClanDiscipleManager.shortBufferT = new short[]{(short) (ClanDiscipleManager.innerBounds[0] + ClanDiscipleManager.innerBounds[2] / 2 - ClanDiscipleManager.buttonWidth / 2), (short) (ClanDiscipleManager.innerBounds[1] + ClanDiscipleManager.innerBounds[3] + 3), (short) ClanDiscipleManager.buttonWidth, (short) ClanDiscipleManager.rowHeight};
            }
        }

        if (ClanDiscipleManager.memberSort == 2) {
            // Sort 2 rows hold a second text line, so they are two lines tall plus 6 px. For
            // example, a lineHeight of 16 gives 38 instead of 30.
            itemSize = 2 * ClanDiscipleManager.lineHeight + 6;
        }

        ListManager.removeList(list);
        if (ListManager.addList(list, new short[]{ClanDiscipleManager.listBounds[0], ClanDiscipleManager.listBounds[1], ClanDiscipleManager.listBounds[2], ClanDiscipleManager.listBounds[3]}) == 0 && ClanDiscipleManager.brotherIds != null) {
            for (int index = 0; index < ClanDiscipleManager.brotherIds.length; ++index) {
                ListManager.setItemSize(list, itemSize);
            }
        }
        ClanDiscipleManager.mixByte = 0;
    }

    /**
     * Input loop for the relation page. mixByte 0 is the list, 1 is deleteRect, 2 is mainRect and
     * 3 is shortBufferT. A pointer hit on a button focuses it and returns 0 at once. Keys move
     * between buttons only while subState is 0. Returns 1 when key 2 is pressed on the last
     * button, 0 on a hit or when leaving the list upward, and -1 otherwise.
     */
    private static int handleRelationPage() {
        String list = "relation";
        if (WindowRegistry.fillRect(1, ClanDiscipleManager.mainRect[0], ClanDiscipleManager.mainRect[1], ClanDiscipleManager.mainRect[2], ClanDiscipleManager.mainRect[3])) {
            TipPanel.markActionTime();
            ClanDiscipleManager.mixByte = 2;
            WindowRegistry.clearInput();
            return 0;
        }
        // deleteRect and shortBufferT are tested only for the sort whose layout created them.
        // Other sorts may leave them unset.
        if (ClanDiscipleManager.memberSort == 0 && WindowRegistry.fillRect(1, ClanDiscipleManager.deleteRect[0], ClanDiscipleManager.deleteRect[1], ClanDiscipleManager.deleteRect[2], ClanDiscipleManager.deleteRect[3])) {
            TipPanel.markActionTime();
            ClanDiscipleManager.mixByte = 1;
            WindowRegistry.clearInput();
            return 0;
        }
        if (ClanDiscipleManager.memberSort == 1 && WindowRegistry.fillRect(1, ClanDiscipleManager.shortBufferT[0], ClanDiscipleManager.shortBufferT[1], ClanDiscipleManager.shortBufferT[2], ClanDiscipleManager.shortBufferT[3])) {
            TipPanel.markActionTime();
            ClanDiscipleManager.mixByte = 3;
            WindowRegistry.clearInput();
            return 0;
        }
        if (ClanDiscipleManager.mixByte != 0 && ClanDiscipleManager.subState == 0) {
            if (WindowRegistry.isKeyPressed(2)) {
                WindowRegistry.clearInput();
                // Key 2 advances focus, and the last button is 3 for sort 1 and 2 otherwise. For
                // example, on sort 0 it moves 1 to 2, then returns 1.
                if (ClanDiscipleManager.mixByte >= (ClanDiscipleManager.memberSort == 1 ? 3 : 2)) {
                    return 1;
                }
                ++ClanDiscipleManager.mixByte;
            } else if (WindowRegistry.isKeyPressed(1)) {
                if (ClanDiscipleManager.memberSort == 0) {
                    if (ClanDiscipleManager.mixByte > 0) {
                        --ClanDiscipleManager.mixByte;
                    }
                } else if (ClanDiscipleManager.mixByte == 2) {
                    ClanDiscipleManager.mixByte = 0;
                } else if (ClanDiscipleManager.mixByte > 0) {
                    --ClanDiscipleManager.mixByte;
                }
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(65536)) {
                handleRelationSelect();
                WindowRegistry.clearInput();
            }
        }

        int listResult = ListManager.handleInput(list, ClanDiscipleManager.mixByte == 0 && ClanDiscipleManager.subState == 0 ? 3 : 2);
        // With an empty list and nothing focused, focus is forced onto button 1.
        if (ListManager.getItemCount(list) > 0 || ClanDiscipleManager.mixByte != 0 || ClanDiscipleManager.subState != 0) {
            // Moving past the last row jumps to the first button of the layout: deleteRect for
            // sort 0, otherwise mainRect.
            if (listResult == ListManager.getItemCount(list) && ClanDiscipleManager.mixByte == 0 && ClanDiscipleManager.subState == 0) {
                if (ClanDiscipleManager.memberSort == 0) {
                    ClanDiscipleManager.mixByte = 1;
                } else {
                    ClanDiscipleManager.mixByte = 2;
                }

                WindowRegistry.clearInput();
            } else if (listResult <= -100) {
                ClanDiscipleManager.mixByte = 0;
                return 0;
            } else if (listResult >= 10000) {
                handleRelationSelect();
            }
        } else {
            ClanDiscipleManager.mixByte = 1;
        }

        if (ClanDiscipleManager.cityListLoaded2) {
            TipPanel.enableGlass();
        }

        return -1;
    }

    /**
     * Acts on the focused element. Buttons 1 and 2 route to pages 6 and 0. A list row routes to
     * page 4 and requests info for the selected brother id. Button 3 opens page 8 only once
     * pendingMessages slot 8 holds a message; until then it shows a request dialog and asks for
     * it. pendingAction is set to 2 on each page change.
     */
    private static void handleRelationSelect() {
        if (ClanDiscipleManager.mixByte == 1) {
            setPage(6);
            GameScreen.skipFrame = true;
            ClanDiscipleManager.pendingAction = 2;
        } else if (ClanDiscipleManager.mixByte == 2) {
            GameScreen.skipFrame = true;
            setPage(0);
            ClanDiscipleManager.pendingAction = 2;
        } else if (ClanDiscipleManager.mixByte == 0) {
            GameScreen.skipFrame = true;
            setPage(4);
            ClanDiscipleManager.pendingAction = 2;
            sendRoleInfoRequest(ClanDiscipleManager.brotherIds[ListManager.getSelected("relation")], null);
            TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
        } else if (ClanDiscipleManager.mixByte == 3) {
            GameScreen.skipFrame = true;
            if (GameScreen.pendingMessages == null || GameScreen.pendingMessages[8] == null) {
                TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                GameScreen.sendUseItemRequest((byte) 8);
            } else {
                setPage(8);
                ClanDiscipleManager.pendingAction = 2;
            }
        }
    }

    /**
     * Draws one row per brother id: the name, a details string with gender, rank and level, and
     * for sort 2 a second line with a value from getIntValue. After the list it draws the buttons
     * of the current layout, each highlighted when it holds focus and subState is 0.
     */
    private static void drawRelationPage() {
        String list = "relation";
        short x = ListManager.getList(list)[0];
        short y = ListManager.getList(list)[1];
        short width = ListManager.getList(list)[2];
        short height = ListManager.getList(list)[3];
        if (ListManager.getItemCount(list) > 0 && !ClanDiscipleManager.cityListLoaded2) {
            ListManager.drawList(list, x + width, y, height);
            int itemHeight = ListManager.getList(list)[5] / ListManager.getItemCount(list) - 3;
            short scroll = ListManager.getList(list)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x, y - 3, width, height);
            int i = 0;
            while (i < ListManager.getItemCount(list)) {
                int offset;
                if ((offset = ListManager.getItemOffset(list, i)) + itemHeight - scroll > 0 && offset - scroll <= height) {
                    int highlighted = ListManager.getSelected(list) == i && ClanDiscipleManager.mixByte == 0 && ClanDiscipleManager.subState == 0 ? 1 : 0;
                    TipPanel.drawWindow(5, x, y + offset - scroll, width, itemHeight);
                    int rowY = y - scroll + offset;
                    String name = GameData.getString(ClanDiscipleManager.memberSort, ClanDiscipleManager.brotherIds[i]);
                    String rank = GameData.getLabel(ClanDiscipleManager.memberSort, ClanDiscipleManager.brotherIds[i]);
                    int level = GameData.getFlag(ClanDiscipleManager.memberSort, ClanDiscipleManager.brotherIds[i]);
                    // A byte field of 0 selects the first localized string (id 222), and any other
                    // value selects the second (id 221).
                    String gender = GameData.getByteField(ClanDiscipleManager.memberSort, ClanDiscipleManager.brotherIds[i]) == 0 ? LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);
                    String details = new StringBuffer().append("  ").append(gender).append(" (").append(rank).append(" ").append(level).append(LocaleStrings.localize(1586, "di_\u7ea7", null)).append(")").toString();
                    TipPanel.drawOutlinedText(name, x + 5, rowY + (30 - ClanDiscipleManager.lineHeight) / 2, 8321219, 0, 0);
                    // The details start at x + 10 + the name width, so they follow the name with a
                    // small gap.
                    TipPanel.drawOutlinedText(details, x + 15 + UiDraw.stringWidth(name) - 5, rowY + (30 - ClanDiscipleManager.lineHeight) / 2, 3381657, 0, 0);
                    if (ClanDiscipleManager.memberSort == 2) {
                        int hatred = GameData.getIntValue(ClanDiscipleManager.brotherIds[i]);
                        String hatredText;
                        TipPanel.drawOutlinedText(hatredText = new StringBuffer().append(LocaleStrings.localize(1079, "di_\u4ec7\u6068\u503c", null)).append(hatred).toString(), x + 5, rowY + (30 - ClanDiscipleManager.lineHeight) / 2 + ClanDiscipleManager.lineHeight, 3328089, 0, 0);
                    }
                    if (highlighted == 1) {
                        TipPanel.drawWindow(3, x - 2, rowY - 3, width + 4, itemHeight + 6);
                    }
                }
                i++;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipPanel.drawWindow(5, x, y, width, height);
            TipPanel.drawOutlinedText(ClanDiscipleManager.cityListLoaded2 ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        }

        // Only the button matching the layout built by initRelationPage is drawn, so its rectangle
        // is known to exist.
        if (ClanDiscipleManager.memberSort == 0) {
            TipPanel.drawIconPanel(ClanDiscipleManager.deleteRect[0], ClanDiscipleManager.deleteRect[1], 8, ClanDiscipleManager.deleteRect[2], 2792, ClanDiscipleManager.mixByte == 1 && ClanDiscipleManager.subState == 0);
        } else if (ClanDiscipleManager.memberSort == 1) {
            TipPanel.drawIconPanel(ClanDiscipleManager.shortBufferT[0], ClanDiscipleManager.shortBufferT[1], 8, ClanDiscipleManager.shortBufferT[2], 2659, ClanDiscipleManager.mixByte == 3 && ClanDiscipleManager.subState == 0);
        }

        TipPanel.drawIconPanel(ClanDiscipleManager.mainRect[0], ClanDiscipleManager.mainRect[1], 8, ClanDiscipleManager.mainRect[2], 2643, ClanDiscipleManager.mixByte == 2 && ClanDiscipleManager.subState == 0);

    }

    /**
     * Stores the page in confirmState and runs that page's setup. Pages 0, 4, 6 and 8 have setup
     * steps, and any other value is only stored. Page 8 shows pendingMessages[8], so that slot
     * must be filled first, as handleRelationSelect checks.
     */
    public static void setPage(int page) {
        if ((ClanDiscipleManager.confirmState = (byte) page) == 0) {
            initRelationDelete();
        } else if (ClanDiscipleManager.confirmState == 4) {
            openPage(0);
        } else if (ClanDiscipleManager.confirmState == 6) {
            showFindKing();
        } else if (ClanDiscipleManager.confirmState == 8) {
            GameScreen.showDialog(GameScreen.pendingMessages[8], (short) 2659, null, 0);
        }
    }

    /**
     * Builds the delete-list page: a single return button at bottom-right and a list with one row
     * per brother id. Rows are two lines tall for sort 2, as on the relation page. brotherIds must
     * be non-null here. codeByte is this page's focus cursor and starts at 0.
     */
    private static void initRelationDelete() {
        String menu = "reldel";
        String[] buttons = new String[]{"reldel_return"};
        int itemSize = 30;
        MenuManager.removeMenu(menu, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 2547, 2547, "", ClanDiscipleManager.buttonWidth);
        if (MenuManager.addGroup(menu) == 0) {
            int rightX = TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth;
            int rightY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(menu, buttons[0], rightX, rightY);
        }

        if (ClanDiscipleManager.memberSort == 2) {
            itemSize = 2 * ClanDiscipleManager.lineHeight + 6;
        }

        ListManager.removeList(menu);
        if (ListManager.addList(menu, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 10), (short) (TipPanel.footerY - 15 - rowHeight)}) == 0) {
            for (int index = 0; index < ClanDiscipleManager.brotherIds.length; ++index) {
                ListManager.setItemSize(menu, itemSize);
            }
        }
        ClanDiscipleManager.codeByte = 0;
    }

    /**
     * Resets currentView to 0 before setupMenu builds the requested page.
     */
    static void openPage(int page) {
        ClanDiscipleManager.currentView = 0;
        ClanDiscipleManager.setupMenu(page);
    }

    /**
     * Only the low 8 bits of the id are kept.
     */
    static void setMenuId(int id) {
        ClanDiscipleManager.menuId = (byte) id;
    }

    /**
     * Copies the given values into the static fields, where other code reads them.
     */
    public static void setSendData(String kingNameValue, byte npcStateValue, long kingCityIdValue, byte ignoredByte, byte lastModeValue, String adminNameValue, String hostNameValue, long elapsedValue, int countValue, String cityNameValue, long deadlineValue, short badgeWidthValue, byte badgeTypeValue, byte alignValue, long battleWinsValue, byte bannerStyleValue, String armyNameValue, byte armyRankValue, short ignoredShort, short authLevelValue, short bufferLimitValue) {
        kingName = kingNameValue;
        kingCityId = kingCityIdValue;
        npcState = npcStateValue;
        lastMode = lastModeValue;
        adminName = adminNameValue;
        hostName = hostNameValue;
        elapsedMs = elapsedValue;
        count = countValue;
        cityName = cityNameValue;
        deadline = deadlineValue;
        badgeWidth = badgeWidthValue;
        badgeType = badgeTypeValue;
        alignByte = alignValue;
        battleWins = battleWinsValue;
        bannerStyle = bannerStyleValue;
        armyName = armyNameValue;
        armyRankId = armyRankValue;
        authLevel = authLevelValue;
        bufferLimitS = bufferLimitValue;
    }

/*
 * Runs a per-frame input state machine for the panel about another player, whose name and id are
 * in kingName and kingCityId. handleInput is polled once per call and branches on currentView. It
 * returns -1 while the panel stays open and 0, 1 or 2 when the caller should close it with that
 * outcome. View 0 is the "kinginfo" action menu. Its entries either queue a request (built with
 * DataReader and sent through PacketBatch), open a confirmation dialog that a later view reads,
 * or open a sub-panel: chat, mail, achievements, city list or donation. The other views poll their
 * sub-panel or dialog and fall back to view 0, some of them rebuilding the menu through setupMenu.
 */

    private static String chatInput = "";
    private static String chatSenderName;
    /**
     * Any nonzero value blocks the social entries of view 0 (chat, mentor, disciple, sworn
     * brother, friend, mail, kick, resources) and shows an NPC tip instead.
     */
    private static byte npcState;

    /**
     * Returns -1 to stay open, or 0, 1 or 2 from the menu's return, agree and rejust entries. View
     * 15 can also return 0 right after sending its request.
     */
    static int handleInput() {
        if (actionFlag == -1) {
            actionFlag = 0;
            return 0;
        }
        if (currentView == 0) {
            String s1 = "kinginfo";
            String s[] = {
                "kinginfo_AchieveCheck", "kinginfo_AchiNameCheck", "kinginfo_citycheck", "kinginfo_fiefcheck", "kinginfo_rescheck", "kinginfo_siliao", "kinginfo_baishi", "kinginfo_shoutu", "kinginfo_jiebai", "kinginfo_befriend",
                "kinginfo_sendmail", "kinginfo_return", "kinginfo_agree", "king_rejust", "king_kick", "king_resource"
            };
            // This key moves the selection to the last occupied slot (firstFreeSlot minus one), so
            // it acts as a shortcut to the final menu item.
            if (WindowRegistry.isKeyPressed(0x40000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(s1, MenuManager.firstFreeSlot(s1) - 1);
                WindowRegistry.clearInput();
            }
            // The selection is captured before polling so that a change can be detected further
            // down and the scroll offset reset.
            byte byte1 = MenuManager.getSelected(s1);
            String s2;
            // pollSelection returns the item name with a one-character suffix, and "2" marks an
            // activation. For example, "kinginfo_sendmail2" is cut to "kinginfo_sendmail" and then
            // compared against the table above, so the order of the table matters.
            if ((s2 = MenuManager.pollSelection(s1, 3)).endsWith("2")) {
                String s4;
                if ((s4 = s2.substring(0, s2.length() - 1)).equals(s[0])) {
                    if (authLevel == -100) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1090, "di_\u63d0\u793a\u9690\u85cf\u6210\u5c31", null));
                    } else {
                        currentView = 17;
                        AchievementPanel.setTabType(1);
                        AchievementPanel.enterPanel(0);
                    }
                } else if (s4.equals(s[1])) {
                    if (authLevel == -100) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1090, "di_\u63d0\u793a\u9690\u85cf\u6210\u5c31", null));
                    } else {
                        currentView = 18;
                        AchievementPanel.setTabType(1);
                        AchievementPanel.enterPanel(1);
                    }
                } else if (s4.equals(s[2])) {
                    sendCityListRequest(kingCityId, null, 1);
                    TipPanel.showInfoDialog(LocaleStrings.localize(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                } else if (s4.equals(s[3])) {
                    // The request begins with a byte 0. Next comes a target selector: byte 1 plus
                    // the name when kingName is set, otherwise byte 0 plus the numeric id. It is
                    // queued as payload type 4880.
                    long l1 = kingCityId;
                    String s6 = kingName;
                    long l2 = l1;
                    String s7 = "reqRoleFiefList";
                    DataReader.createOutput("reqRoleFiefList");
                    DataReader.writeByte(s7, (byte) 0);
                    if (s6 != null) {
                        DataReader.writeByte(s7, (byte) 1);
                        DataReader.writeUTF(s7, s6);
                    } else {
                        DataReader.writeByte(s7, (byte) 0);
                        DataReader.writeLong(s7, l2);
                    }
                    byte abyte0[] = DataReader.toByteArray(s7);
                    DataReader.closeOutput(s7);
                    PacketBatch.addPayload((short) 4880, abyte0);
                    TipPanel.showInfoDialog(LocaleStrings.localize(189, "di_\u8054\u7f51\u5c01\u5730\u5217\u8868", null));
                } else if (s4.equals(s[4])) {
                    // the resource check entry has no action here
                    ;
                } else if (s4.equals(s[11])) {
                    // Each closing entry removes the menu before returning, so the caller never
                    // finds it left behind. The outcomes are return → 0, agree → 1, rejust → 2.
                    MenuManager.removeMenu(s1, true);
                    return 0;
                } else if (s4.equals(s[12])) {
                    MenuManager.removeMenu(s1, true);
                    return 1;
                } else if (s4.equals(s[13])) {
                    MenuManager.removeMenu(s1, true);
                    return 2;
                } else if (npcState == 0) {
                    if (s4.equals(s[5])) {
                        // Lays out the chat box at three quarters of TipPanel.panelWidth, centred
                        // on screen. For example, with panelWidth 240 and screen width 240, the
                        // box is 180 wide at boxX 30.
                        String s10 = kingName;
                        String s5 = "chat";
                        chatSenderName = s10;
                        String s11[] = {
                            "chat_input", "chat_send", "chat_return"
                        };
                        panelWidth = TipPanel.panelWidth * 3 / 4;
                        panelHeight = 15 + rowHeight + 4 * lineHeight + TipPanel.getFrameHeight(9);
                        boxX = (short) ((screenWidth - panelWidth) / 2);
                        boxY = (short) ((screenHeight - panelHeight) / 2);
                        // Any earlier chat menu is dropped first, and the items are placed only
                        // when addGroup returns 0.
                        MenuManager.removeMenu(s5, true);
                        CommandQueue.addPositionedCommand(s11[0], 27, -1, -1, "", panelWidth / 2);
                        CommandQueue.addPositionedCommand(s11[1], 8, 2833, 2833, "", buttonWidth);
                        CommandQueue.addPositionedCommand(s11[2], 8, 2547, 2547, "", buttonWidth);
                        if (MenuManager.addGroup(s5) == 0) {
                            // The input field starts just right of the localized content label
                            // plus a full-width colon. It sits on the third line below the title,
                            // vertically centred using getMetric(11).
                            MenuManager.addItemAt(s5, s11[0], boxX + 10 + UiDraw.stringWidth((new StringBuffer()).append(LocaleStrings.localize(170, "di_\u5185\u5bb9", null)).append("\uFF1A").toString()), boxY + TipPanel.getFrameHeight(9) + 10 + (lineHeight << 1) + (lineHeight - TipPanel.getFrameHeight(11)) / 2);
                            // Send is placed bottom-left and return bottom-right, both rowHeight
                            // plus 5 above the box's bottom edge.
                            MenuManager.addItemAt(s5, s11[1], boxX + 10, boxY + panelHeight - 5 - rowHeight);
                            MenuManager.addItemAt(s5, s11[2], (boxX + panelWidth) - 5 - buttonWidth, boxY + panelHeight - 5 - rowHeight);
                        }
                        currentView = 9;
                    } else if (s4.equals(s[6])) {
                        // Each of these dialogs only sets a view. The player's answer is read
                        // later, in views 14, 11, 5 and 15 respectively.
                        currentView = 14;
                        TipPanel.showDialog(LocaleStrings.localize(1091, "re_\u63d0\u793a\u62dc\u5e08\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[7])) {
                        currentView = 11;
                        TipPanel.showDialog(LocaleStrings.localize(1092, "re_\u63d0\u793a\u6536\u5f92\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[8])) {
                        currentView = 5;
                        TipPanel.showDialog(LocaleStrings.localize(1093, "re_\u63d0\u793a\u7ed3\u62dc\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[9])) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(1094, "di_\u8054\u7f51\u52a0\u4e3a\u597d\u53cb", null));
                        // The friend request is sent at once with no confirmation, and the view
                        // stays at 0.
                        sendRoleRelationAction(kingCityId, kingName, 0, 0);
                    } else if (s4.equals(s[10])) {
                        currentView = 10;
                        showMailPanel(kingName);
                    } else if (s4.equals(s[14])) {
                        currentView = 15;
                        TipPanel.showDialog(LocaleStrings.localize(1095, "re_\u63d0\u793a\u9010\u51fa\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[15])) {
                        // adminName must be non-null here. Resources can be assigned only when it
                        // matches the collect panel's owner and the player's office title is one
                        // of three localized titles. Otherwise a tip is shown and the panel stays
                        // open.
                        if (!adminName.equals(SessionConfig.getHostName())) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1096, "di_\u63d0\u793a\u53d1\u653e\u8d44\u6e90", null));
                            return -1;
                        }
                        String s12;
                        if (!(s12 = SessionConfig.lookupText(PlayerInfo.getIndex())).equals(LocaleStrings.localize(330, "di_\u56fd\u738b", null)) && !s12.equals(LocaleStrings.localize(381, "di_\u4e1e\u76f8", null)) && !s12.equals(LocaleStrings.localize(382, "di_\u5927\u90fd\u7763", null))) {
                            TipPanel.setTipVisible(true);
                            TipPanel.showDialog(LocaleStrings.localize(383, "di_\u63d0\u793a\u591a\u591a\u52aa\u529b", null), 1);
                        } else {
                            currentView = 16;
                            // mode3 is reset to -1 before the donate page opens. View 16 treats a
                            // value still at -1 as finished, so it depends on the donate flow
                            // changing it.
                            CountryScreen.mode3 = -1;
                            CountryScreen.showDonatePage("\u8BF7\u6C42\u4FE1\u606F", new short[] {
                                5981, 5982, 2547
                            }, new String[] {
                                "\u5206\u914D\u94DC\u94B1", "\u5206\u914D\u7CAE\u98DF", "\u8FD4\u56DE"
                            });
                            TipPanel.showInfoDialog(LocaleStrings.localize(353, "di_\u8054\u7f51\u5206\u914d\u4fe1\u606f", null));
                            CountryScreen.sendAssignResourceTip(kingName);
                        }
                    }
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1097, "di_\u63d0\u793aNPC", null));
                }
            }
            // When the selection has changed, the scroll offset in rect[5] is reset: to 0 for the
            // top item, otherwise to rect[7] minus rect[3] when positive. For example, 300 and 200
            // give an offset of 100.
            ImageCache.handleDrag(s1, 2);
            byte byte2 = MenuManager.getSelected(s1);
            if (byte1 != byte2) {
                int i1;
                if (byte2 == 0) {
                    ImageCache.getEntry(s1)[5] = 0;
                } else if ((i1 = ImageCache.getEntry(s1)[7] - ImageCache.getEntry(s1)[3]) > 0) {
                    ImageCache.getEntry(s1)[5] = (short) i1;
                }
            }
            // The four check buttons are stacked rowHeight apart, starting five lines below the
            // content top and shifted up by the scroll offset. For example, contentY 40,
            // lineHeight 16, rowHeight 30 and offset 0 give y values of 130, 160, 190 and 220.
            int j = TipPanel.contentY + 10 + 5 * lineHeight;
            short word0 = ImageCache.getEntry(s1)[5];
            MenuManager.setItemPosition(s1, s[0], (TipPanel.panelX + panelWidth) - buttonWidth - 5, j - word0);
            MenuManager.setItemPosition(s1, s[1], (TipPanel.panelX + panelWidth) - buttonWidth - 5, (j + rowHeight) - word0);
            MenuManager.setItemPosition(s1, s[2], (TipPanel.panelX + panelWidth) - buttonWidth - 5, (j + 2 * rowHeight) - word0);
            MenuManager.setItemPosition(s1, s[3], (TipPanel.panelX + panelWidth) - buttonWidth - 5, (j + 3 * rowHeight) - word0);
            return -1;
        }
        if (currentView == 1) {
            boolean flag1 = false;
            int l;
            // List and menu input are handled only while the tip action state is 0. A state of 2,
            // or an activation found below, triggers handleCityListClick.
            if ((l = TipPanel.getActionState()) == 0) {
                String s3 = "king_citylist";
                // Pressing this key with the first button selected hands focus from the buttons
                // back to the list.
                if (cityListState == 1 && MenuManager.getSelected(s3) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                    cityListState = 0;
                    WindowRegistry.clearInput();
                }
                if (WindowRegistry.isKeyPressed(0x40000)) {
                    cityListState = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(s3, MenuManager.firstFreeSlot(s3) - 1);
                    WindowRegistry.clearInput();
                }
                String s8;
                // A "2" suffix marks an activation. A "1" suffix puts focus on the buttons and
                // ends this call.
                if ((s8 = MenuManager.pollSelection(s3, cityListState != 1 ? 2 : 3)).endsWith("2")) {
                    flag1 = true;
                } else if (s8.endsWith("1")) {
                    cityListState = 1;
                    return -1;
                }
                int i1;
                // An empty list forces focus onto the buttons. Otherwise the list's result is
                // decoded: 10000 or more is a click on index minus 10000, and -100 or less is
                // index -r-100 with focus kept on the list. A result equal to the item count means
                // the cursor left the list, and any other value except -1 is a highlighted index.
                // For example, 10003 clicks index 3 and -102 selects index 2.
                if (ListManager.getItemCount("citylist") <= 0) {
                    cityListState = 1;
                } else if ((i1 = ListManager.handleInput("citylist", cityListState != 0 ? 2 : 3)) >= 10000) {
                    cityIndex = (byte) (i1 - 10000);
                    cityListState = 0;
                    flag1 = true;
                } else if (i1 <= -100) {
                    cityIndex = (byte) (i1 = -i1 - 100);
                    cityListState = 0;
                } else if (i1 == ListManager.getItemCount("citylist")) {
                    cityListState = 1;
                } else if (i1 != -1) {
                    cityIndex = (byte) i1;
                }
            }
            if ((l == 2 || flag1) && (ListManager.getItemCount("king_citylist") > 0 || !cityListLoaded)) {
                handleCityListClick();
            }
        } else if (currentView == 2) {
            if (BattleScreen.update() == 0) {
                currentView = 1;
            }
        } else if (currentView == 3) {
            int i1;
            // A result of 0 goes back to the action menu. A result of 1 starts scouting the
            // selected entry, so every parallel array indexed by selectedIndex must be at least
            // that long.
            if ((i1 = FiefScreen.processInput()) == 0) {
                currentView = 0;
                setupMenu(menuId);
            } else if (i1 == 1) {
                currentView = 4;
                BattleScreen.initScout(npcTitles[FiefScreen.selectedRow], npcStates[FiefScreen.selectedRow], npcLevels[FiefScreen.selectedRow], npcValues[FiefScreen.selectedRow], npcOwnerName, npcOwnerTitle, npcNames[FiefScreen.selectedRow], cityName, lastMode, npcState, npcIds[FiefScreen.selectedRow], npcTypes[FiefScreen.selectedRow], bannerStyle);
            }
        } else if (currentView == 4) {
            int j1;
            if ((j1 = BattleScreen.updateScout()) == 0) {
                currentView = 3;
            }
        } else if (currentView == 11) {
            int k1;
            // In the confirmation views, checkTipResult 1 cancels back to the menu and 0 sends the
            // request. This view sends sendClanControl with action 2, and views 5, 14 and 15 send
            // brother action 0, clan action 0 and clan action 7.
            if ((k1 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (k1 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1083, "di_\u8054\u7f51\u6536\u5f92\u9080\u8bf7", null));
                sendClanControl(kingCityId, kingName, 2);
                currentView = 0;
            }
        } else if (currentView == 5) {
            int l1;
            if ((l1 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (l1 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1084, "di_\u8054\u7f51\u7ed3\u62dc\u9080\u8bf7", null));
                sendBrotherControl(kingCityId, kingName, 0);
                currentView = 0;
            }
        } else if (currentView == 14) {
            int i2;
            if ((i2 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (i2 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1085, "di_\u8054\u7f51\u62dc\u5e08\u8bf7\u6c42", null));
                sendClanControl(kingCityId, kingName, 0);
                currentView = 0;
            }
        } else if (currentView == 13) {
            int j2;
            if ((j2 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (j2 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1086, "di_\u8054\u7f51\u9080\u8bf7\u5165\u56fd", null));
                // Uses the same name-or-id target encoding as the fief request, followed by a
                // trailing byte 1, and is queued as payload type 5120.
                long l2 = kingCityId;
                String s9 = kingName;
                boolean flag2 = true;
                String s13 = s9;
                long l3 = l2;
                String s14 = "reqCountryMemberCtrl";
                DataReader.createOutput("reqCountryMemberCtrl");
                if (s13 != null) {
                    DataReader.writeByte(s14, (byte) 1);
                    DataReader.writeUTF(s14, s13);
                } else {
                    DataReader.writeByte(s14, (byte) 0);
                    DataReader.writeLong(s14, l3);
                }
                DataReader.writeByte(s14, (byte) 1);
                byte abyte1[] = DataReader.toByteArray(s14);
                DataReader.closeOutput(s14);
                PacketBatch.addPayload((short) 5120, abyte1);
                currentView = 0;
            }
        } else if (currentView == 7) {
            int k2;
            if ((k2 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            }
        } else if (currentView == 10) {
            int l2;
            // handleMailPage returns 0 for cancel and 1 for send, and any other value keeps the
            // page open. On send, the title is checked before the content, and an empty one shows
            // a tip instead of sending. Either outcome returns to the menu and rebuilds it.
            if ((l2 = handleMailPage()) != 0) {
                if (l2 != 1) {
                    return -1;
                }
                if (mailTitle.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1065, "di_\u63d0\u793a\u90ae\u6807\u4e3a\u7a7a", null));
                } else if (mailContent.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1066, "di_\u63d0\u793a\u90ae\u5bb9\u4e3a\u7a7a", null));
                } else {
                    MailScreen.sendMail(0, mailTarget, mailTitle, mailContent);
                }
            }
            currentView = 0;
            setupMenu(menuId);
        } else if (currentView == 9) {
            String s = "chat";
            String s15;
            // The window's text is copied only when it is non-empty and has changed, so an empty
            // window never clears chatInput. skipFrame is raised on each change.
            if (!(s15 = WindowRegistry.getWindowText("chat")).equals("") && !s15.equals(chatInput)) {
                chatInput = s15;
                GameScreen.skipFrame = true;
            }
            // This key selects send (slot 1), while the other key jumps to the last slot, the same
            // way it does in view 0.
            if (WindowRegistry.isKeyPressed(0x20000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, 1);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(0x40000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, MenuManager.firstFreeSlot(s) - 1);
                WindowRegistry.clearInput();
            }
            String s16;
            byte p1;
            int l3;
            // Activating slot 0 reopens the text window, seeded with the current chatInput. Slot 1
            // sends (l3 = 1), slot 2 returns (l3 = 0), and anything else keeps the chat open (l3 =
            // -1).
            if ((s16 = MenuManager.pollSelection(s, 3)).endsWith("2")) {
                if ((p1 = MenuManager.getSelected(s)) == 0) {
                    WindowRegistry.addWindow(s, LocaleStrings.localize(170, "di_\u5185\u5bb9", null), chatInput, 0, 0, 100, 0, false);
                    l3 = -1;
                } else if (p1 == 1) {
                    MenuManager.removeMenu(s, true);
                    l3 = 1;
                } else if (p1 == 2) {
                    MenuManager.removeMenu(s, true);
                    l3 = 0;
                } else {
                    l3 = -1;
                }
            } else {
                l3 = -1;
            }
            int i3;
            if ((i3 = l3) != 0) {
                if (i3 != 1) {
                    return -1;
                }
                boolean flag3 = false;
                // The message goes to the channel returned by channelIndex(8), with id -1L and the
                // stored sender name. The boolean result picks the success or failure tip.
                if (flag3 = ChatPanel.sendMessage(ChatPanel.channelIndex(8), -1L, chatInput, chatSenderName)) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1087, "di_\u63d0\u793a\u53d1\u9001\u6210\u529f", null));
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1088, "di_\u63d0\u793a\u53d1\u9001\u5931\u8d25", null));
                }
            }
            currentView = 0;
            setupMenu(menuId);
        } else if (currentView == 15) {
            int j3;
            // Confirming the kick returns 0 right after queuing the request, and currentView is
            // left at 15. Cancelling returns to the menu.
            if ((j3 = TipPanel.checkTipResult()) == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1089, "di_\u8054\u7f51\u8e22\u51fa\u5e08\u95e8", null));
                sendClanControl(kingCityId, kingName, 7);
                return 0;
            }
            if (j3 == 1) {
                currentView = 0;
            }
        } else if (currentView == 16) {
            // Leaves when the donate flow never set mode3 or when updateDonateFlow reports 0.
            if (CountryScreen.mode3 == -1 || CountryScreen.updateDonateFlow() == 0) {
                currentView = 0;
            }
        } else if (currentView == 17) {
            // On leaving the achievement panel, a full-screen box is drawn over it before the menu
            // shows again.
            if (AchievementPanel.tick() == 0) {
                currentView = 0;
                GameScreen.drawBox(0x1a2a02, 80, 0, 0, screenWidth, screenHeight);
            }
        } else if (currentView == 18 && AchievementPanel.tick() == 0) {
            currentView = 0;
            GameScreen.drawBox(0x1a2a02, 80, 0, 0, screenWidth, screenHeight);
        }
        return -1;
    }

/*
 * Drives the sovereign-info screen, the paged city list and the chat box, and sends and handles
 * the social and clan-request packets. renderView picks a draw routine from currentView. setupMenu
 * must run first, because it sets panelWidth and panelHeight and builds the "kinginfo" buttons and scroll entry
 * that drawKingInfo reads. handleCityListClick moves between the list and the detail view, or
 * requests another page. Outgoing requests are built with the DataReader begin, write, toBytes
 * and end sequence, and replies are routed by pendingFlag, which setSocialMode sets.
 */
// Handles the king-info and city-list screens, the social request sends and the clan request replies.

    /**
     * Image id pairs for the two tabs of the shimenMana strip.
     */
    private static short[][] buttonIds = { { 3096, 3095 }, { 3100, 3099 } };

    private static byte tabIndex;

    /**
     * Selects the branch renderView draws. 0 is the sovereign info and 1 is the city list. Views
     * 5, 7, 11, 13 and 14 draw the sovereign info with a dialog on top, and view 15 adds a
     * full-screen shade under the dialog.
     * Chooses the branch handleInput runs: 0 action menu, 1 city list, 2 battle, 3 result list, 4
     * scout, 5/11/13/14/15 confirmation dialogs, 7 plain tip, 9 chat, 10 mail, 16 donation, 17/18
     * achievements.
     */
    private static int currentView;

    /**
     * Layout chosen by the last setupMenu call: 0 is the info layout with social buttons, 1 is the
     * agree, reject and return layout. handleCityListClick reuses it to rebuild the same layout.
     */
    private static byte menuId;

    /**
     * Focus in the city list: 0 means the rows have focus, so the selected row is outlined and a
     * click opens its detail; 1 means the page and return menu has focus.
     * Judging by the modes passed in view 1, 1 routes input to the button menu and 0 to the city
     * list.
     */
    private static byte cityListState;

    /**
     * Selected row, used as the index into all the parallel city arrays below.
     */
    private static byte cityIndex;

    /**
     * Set to true just before a page request is sent. While it is true, the rows are not drawn and
     * the request notice is shown instead.
     */
    private static boolean cityListLoaded;

    static String kingName;

    static long kingCityId;

    static byte lastMode;

    static String adminName;

    private static String hostName;

    static long elapsedMs;

    static int count;

    static String cityName;

    static String armyName;

    private static byte armyRankId;

    static long deadline;

    /**
     * The value -100 makes both achievement entries show a hidden-achievement tip instead of
     * opening the panel.
     */
    private static short authLevel;

    private static byte badgeType;

    private static byte alignByte;

    static byte bannerStyle;

    static long battleWins;

    private static short badgeWidth;

    private static short bufferLimitS;

    /**
     * Current page number of the city list. Paging keeps it between 1 and cityFlag.
     */
    private static byte anchorByte;

    /**
     * Total number of city-list pages, drawn after the slash and used as the upper bound for
     * next-page.
     */
    private static byte cityFlag;

    /**
     * Each frame draws exactly one view, chosen by currentView. Values with no branch draw
     * nothing.
     */
    static void renderView() {
        if (currentView == 0) {
            drawKingInfo(); // 渲染君主信息视图
        } else if (currentView == 1) {
            GameScreen.showMessageId((short) 2783);
            int listX = TipPanel.panelX + 5; // 列表绘制起始X
            int listY = TipPanel.contentY + 5; // 列表绘制起始Y
            ListManager.drawList("citylist", listX + panelWidth + 2, listY, panelHeight); // 渲染城池列表区域
            GameScreen.drawFooter(); // 渲染底部栏
            MenuManager.renderMenu("king_citylist", cityListState == 1, false); // 渲染城池列表菜单
            int midY = MenuManager.getItemY("king_citylist", "king_citylist_up"); // 上翻按钮Y
            int btnX = MenuManager.getItemX("king_citylist", "king_citylist_return"); // 返回按钮X
            int downX = MenuManager.getItemX("king_citylist", "king_citylist_down"); // 下翻按钮X
            // Puts the page text in the gap between the end of the down button and the return
            // button, keeping 30 pixels for the text itself. With downX 100, btnX 200 and buttonWidth 50,
            // this gives 100 + (200-100-50-30)/2 + 50 = 160.
            int pageX = downX + (btnX - downX - buttonWidth - 30) / 2 + buttonWidth; // 页码绘制X
            // Each draw call returns the width it used, so the slash and the total are placed one
            // after another from pageX.
            int txtX = TipPanel.drawNumber(1, anchorByte, -1, pageX, midY + 3, true); // 绘制页码文本
            int slashX = TipPanel.drawDigit(11, 1, pageX + txtX, midY + 3); // 绘制斜杠
            TipPanel.drawNumber(1, cityFlag, -1, pageX + txtX + slashX, midY + 3, true); // 绘制总页数
            if (ListManager.getItemCount("citylist") > 0 && !cityListLoaded) { // 列表非空且未在请求数据
                int[] oldClip = UiDraw.getClip(); // 保存原裁剪区域
                UiDraw.setClip(listX, listY - 3, panelWidth, panelHeight); // 设置新裁剪区域
                short scrollY = ListManager.getList("citylist")[4]; // 当前滚动偏移
                // Row height is the list's total height (slot 5) split evenly across the items,
                // less a 3-pixel gap. A total of 300 over 3 items gives 97.
                int itemHeight = ListManager.getList("citylist")[5] / ListManager.getItemCount("citylist") - 3; // 每项高度
                int relY = listY - scrollY; // 相对起始Y
                // Three text lines share one row with four equal gaps. With itemHeight 97 and
                // lineHeight 15, lineH is (97-45)/4 = 13, so the lines start at 13, 41 and 69.
                int lineH = (itemHeight - 3 * lineHeight) / 4; // 行高
                for (int i = 0; i < ListManager.getItemCount("citylist"); i++) { // 循环绘制可见行
                    int curY = ListManager.getItemOffset("citylist", i); // 当前项Y偏移
                    // Draws a row only when part of it falls inside the clip. Its top, less the
                    // scroll, must be above panelHeight, and its bottom must be below 0.
                    if (curY - scrollY < panelHeight && curY - scrollY + itemHeight > 0) { // 行在可视区内
                        int b2 = cityIndex == i && cityListState == 0 ? 1 : 0; // 是否已选中
                        TipPanel.drawWindow(5, listX, relY + curY - 3, panelWidth, itemHeight); // 绘制行背景
                        short color = TipPanel.pickFrame(ItemStore.getColor(cityTypes[i]), 0); // 获取图标标识
                        int iconW = GameScreen2.getTileX(color, 0); // 图标宽度
                        GameScreen2.drawImage(color, listX + 5, relY + curY + (itemHeight - GameScreen2.getTileY(color, 0)) / 2, 0); // 绘制图标
                        String actName = ItemStore.getCityName(cityTypes[i]); // 获取城市类型名
                        // Only the first character of the city type name is shown, inside the
                        // brackets after the city name.
                        String cityShort = actName.substring(0, 1); // 取首字
                        UiDraw.drawText(cityNames[i] + "(" + cityShort + " " + cityLevels[i] + "," + cityPopulations[i] + ")" + cityNotes[i], listX + 10 + iconW, relY + curY + lineH, 0, 16383799); // 绘制城池名
                        String s3 = LocaleStrings.localize(193, "di_天赋", null); // 标签“天赋”
                        UiDraw.drawText(s3, listX + 10 + iconW, relY + curY + lineH * 2 + lineHeight, 0, 3381657); // 绘制标签
                        UiDraw.drawText(ItemStore.getCategoryName(cityTerrains[i]) + "+" + cityFlags[i] + "%", listX + 10 + iconW + UiDraw.stringWidth(s3), relY + curY + lineH * 2 + lineHeight, 0, 3381657); // 绘制增益百分比
                        String s5 = LocaleStrings.localize(1984, "di_标题封地", null); // 标签“封地”
                        UiDraw.drawText(s5, listX + 10 + iconW, relY + curY + lineH * 3 + 2 * lineHeight, 0, GameScreen.palette[2]); // 绘制标签
                        UiDraw.drawText(cityGold[i] + "/" + cityFood[i], listX + 10 + iconW + UiDraw.stringWidth(s5), relY + curY + lineH * 3 + 2 * lineHeight, 0, GameScreen.palette[2]);
                        if (b2 != 0) { // 如果选中
                            TipPanel.drawWindow(3, listX - 2, relY + curY - 2, panelWidth + 4, itemHeight + 4); // 绘制选中边框
                        }
                    }
                }
                // The clip saved before the rows is restored so that later drawing is not cut to
                // the list box. The empty branch never changes the clip.
                UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]); // 恢复裁剪
            } else { // 列表为空或正在请求
                TipPanel.drawWindow(5, listX, listY, panelWidth, panelHeight); // 绘制提示框
                // The same flag picks the text. While a request is pending it shows the
                // network-request notice; otherwise the list really is empty.
                String s1 = cityListLoaded ? LocaleStrings.localize(53, "di_联网数据请求", null) : LocaleStrings.localize(5, "di_列表为空", null); // 根据状态选提示
                TipPanel.drawOutlinedText(s1, listX + 5, listY + 10, 8321219, 0, 0); // 绘制提示文本
            }
        } else if (currentView == 2) {
            BattleScreen.drawDetail();
        } else if (currentView == 3) {
            FiefScreen.draw();
        } else if (currentView == 4) {
            BattleScreen.drawPage();
        } else if (currentView == 11) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 5) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 14) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 13) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 7) {
            drawKingInfo();
            TipPanel.drawTipOverlay();
        } else if (currentView == 10) {
            drawMailPage(); // 渲染邮件页面
        } else if (currentView == 9) {
            // Chat box: the title bar and outer frame are centred on the screen. The inner box and
            // the labels are placed from boxX and boxY, which this view only reads.
            int titleH = TipPanel.getFrameHeight(9); // 标题高度
            TipPanel.drawIconPanel((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2600, false); // 绘制标题面板
            TipPanel.drawWindow(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2 + titleH, panelWidth, panelHeight - titleH); // 绘制外框
            TipPanel.drawWindow(5, boxX + 5, boxY + titleH + 5, panelWidth - 10, panelHeight - titleH - 15 - rowHeight); // 绘制内容框
            MenuManager.drawMenu("chat", true); // 绘制聊天菜单
            int nameX = boxX + 10; // 姓名标签X
            int nameY = boxY + titleH + 5; // 姓名标签Y
            TipPanel.getFrameHeight(11);
            UiDraw.drawText(LocaleStrings.localize(169, "di_名字", null) + "：" + chatSenderName, nameX, nameY + lineHeight, 0, 3381657); // 绘制名字
            UiDraw.drawText(LocaleStrings.localize(170, "di_内容", null) + "：", nameX, nameY + 2 * lineHeight + 5, 0, 3381657); // 绘制内容标签
            // The message body is drawn only after something has been typed, wrapped at the input
            // item's x position.
            if (!chatInput.equals("")) { // 如果有输入内容
                int inputX = MenuManager.getItemX("chat", "chat_input"); // 输入框X
                TipPanel.drawClippedText(chatInput, inputX, nameY + 2 * lineHeight + 5, panelHeight / 2, 16383799); // 绘制文本
            }
        } else if (currentView == 15) {
            drawKingInfo(); // 渲染君主信息
            GameScreen.drawBox(1714690, 80, 0, 0, screenWidth, screenHeight); // 绘制遮罩
            TipPanel.drawTipOverlay();
        } else if (currentView == 16) {
            CountryScreen.onDonateAction();
        } else if (currentView == 17) {
            AchievementPanel.draw();
        } else if (currentView == 18) {
            AchievementPanel.draw();
        }

    }

    /**
     * Rebuilds the "kinginfo" menu from scratch for layout page. The three arrays are parallel,
     * with 16 entries each, and every command is registered before the group is filled. Buttons
     * are placed only when addGroup returns 0. The call also resets the scroll entry that
     * drawKingInfo uses.
     */
    private static void setupMenu(int page) {
        menuId = (byte) page;
        panelWidth = TipPanel.panelWidth - 10;
        // The content height leaves room for two rows of buttons under the box, plus margins.
        panelHeight = TipPanel.footerY - 20 - 2 * rowHeight;
        String panel = "kinginfo";
        String[] btnKeys = { "kinginfo_AchieveCheck", "kinginfo_AchiNameCheck", "kinginfo_citycheck", "kinginfo_fiefcheck",
                "kinginfo_rescheck", "kinginfo_siliao", "kinginfo_baishi", "kinginfo_shoutu", "kinginfo_jiebai",
                "kinginfo_befriend", "kinginfo_sendmail", "kinginfo_return", "kinginfo_agree", "king_rejust", "king_kick", "king_resource" };
        short[] ids = { 2545, 2545, 2545, 2545, 2545, 2842, 2830, 2615, 2606, 3298, 3307, 2547, 3130, 3118, 3271, 3251 };
        String[] texts = { "", "", "", "", "", "私聊", "拜师", "", "", "", "", "", "同意", "拒绝", "剔除", "发资" };
        // The old group is removed first, so repeated calls don't stack duplicate items.
        MenuManager.removeMenu(panel, true);
        for (int i = 0; i < 16; i++) {
            CommandQueue.addPositionedCommand(btnKeys[i], 8, ids[i], ids[i], texts[i], buttonWidth);
        }
        if (MenuManager.addGroup(panel) == 0) {
            if (menuId == 0) {
                // The four check buttons are stacked in the right column, starting below five text
                // lines, one rowHeight apart. drawKingInfo steps its lower rows by the same rowHeight.
                MenuManager.addItemAt(panel, btnKeys[0], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight);
                MenuManager.addItemAt(panel, btnKeys[1], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight + rowHeight);
                MenuManager.addItemAt(panel, btnKeys[2], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight + 2 * rowHeight);
                MenuManager.addItemAt(panel, btnKeys[3], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight + 3 * rowHeight);
                int sx = TipPanel.panelX + 5;
                int midY = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * rowHeight;
                // Four buttons spread across the panel width with three equal gaps. With
                // panelWidth 240 and buttonWidth 50, the gap is (240-200-10)/3 = 10, so the buttons sit
                // at sx, sx+60, sx+120 and sx+180.
                int spacing = (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
                MenuManager.addItemAt(panel, btnKeys[5], sx, midY);
                // The middle slots depend on the table type. Types 2 and -1 get buttons 6 and 7 in
                // slots one and two. Type 0 gets one centred button: the kick button when
                // checkTag(kingName) is 0, otherwise button 7. Type 1 gets neither.
                if (GameData.getTableType() != 2 && GameData.getTableType() != -1) {
                    if (GameData.getTableType() == 0) {
                        if (GameData.checkTag(kingName) == 0) {
                            MenuManager.addItemAt(panel, btnKeys[14], (screenWidth - buttonWidth) / 2, midY);
                        } else {
                            MenuManager.addItemAt(panel, btnKeys[7], (screenWidth - buttonWidth) / 2, midY);
                        }
                    }
                } else {
                    MenuManager.addItemAt(panel, btnKeys[6], sx + spacing + buttonWidth, midY);
                    MenuManager.addItemAt(panel, btnKeys[7], sx + 2 * (spacing + buttonWidth), midY);
                }
                MenuManager.addItemAt(panel, btnKeys[8], sx + 3 * (spacing + buttonWidth), midY);
                int botY = midY + (rowHeight + 5);
                int spacing2 = (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
                MenuManager.addItemAt(panel, btnKeys[9], sx, botY);
                MenuManager.addItemAt(panel, btnKeys[10], sx + spacing2 + buttonWidth, botY);
                MenuManager.addItemAt(panel, btnKeys[15], sx + 2 * (spacing2 + buttonWidth), botY);
                MenuManager.addItemAt(panel, btnKeys[11], sx + 3 * (spacing2 + buttonWidth), botY);
                // isMuted and isActive are one-shot requests for the first selection, and they are
                // cleared once applied. isActive is checked second, so its selection wins when
                // both are set.
                if (isMuted) {
                    if (GameData.getTableType() == 1) {
                        MenuManager.setSelected(panel, 6);
                    } else if (GameData.getTableType() == 0) {
                        MenuManager.setSelected(panel, 7);
                    } else {
                        MenuManager.setSelected(panel, 8);
                    }
                    isMuted = false;
                }
                if (isActive) {
                    MenuManager.setSelected(panel, 7);
                    isActive = false;
                }
            } else if (menuId == 1) {
                MenuManager.addItemAt(panel, btnKeys[0], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight);
                MenuManager.addItemAt(panel, btnKeys[1], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight + rowHeight);
                MenuManager.addItemAt(panel, btnKeys[2], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight + 2 * rowHeight);
                MenuManager.addItemAt(panel, btnKeys[3], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10 + 5 * lineHeight + 3 * rowHeight);
                int sx = TipPanel.panelX + 5;
                int botY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                // The second layout has three buttons across with two gaps, so the gap is
                // (panelWidth - 3*buttonWidth - 10)/2.
                int spacing = (TipPanel.panelWidth - 3 * buttonWidth - 10) / 2;
                MenuManager.addItemAt(panel, btnKeys[12], sx, botY);
                MenuManager.addItemAt(panel, btnKeys[13], sx + (spacing + buttonWidth), botY);
                MenuManager.addItemAt(panel, btnKeys[11], sx + 2 * (spacing + buttonWidth), botY);
            }
        }
        ImageCache.removeEntry(panel);
        // The scroll region covers the content box. Its scrollable content height is 14 text lines
        // plus 10, and drawKingInfo reads the scroll offset from this entry.
        ImageCache.addEntry(panel, new short[] {
                (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 5),
                (short) TipPanel.panelWidth,
                (short) panelHeight });
        ImageCache.setSize(panel, TipPanel.panelWidth, 14 * lineHeight + 10);
    }

    /**
     * Draws the sovereign's fields in two columns inside a clipped, scrollable box. The text is
     * shifted up by the scroll offset, and the menu items built by setupMenu are then drawn over
     * it.
     */
    private static void drawKingInfo() {
        GameScreen.showMessageId((short) 2790);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
        String panel = "kinginfo";
        ImageCache.drawEntry("kinginfo", TipPanel.panelX + panelWidth, TipPanel.contentY + 5, panelHeight);
        int[] oldClip = UiDraw.getClip();
        UiDraw.setClip(TipPanel.panelX + 5, TipPanel.contentY + 10 - 3, panelWidth, panelHeight - 10);
        short skip = ImageCache.getEntry(panel)[5];
        int sx = TipPanel.panelX + 10;
        // Subtracting the scroll offset moves every row together when the content is scrolled.
        int y = TipPanel.contentY + 10 - skip;
        String s = LocaleStrings.localize(1969, "di_标题君主", null);
        String s1 = LocaleStrings.localize(191, "di_属国", null);
        String s2 = LocaleStrings.localize(223, "di_等级", null) + ":";
        String s3 = LocaleStrings.localize(224, "di_官职", null);
        String s4 = LocaleStrings.localize(1920, "di_标题声望", null) + ":";
        String s5 = LocaleStrings.localize(1896, "di_标题战功", null) + ":";
        String s6 = LocaleStrings.localize(332, "di_排名", null);
        String s7 = LocaleStrings.localize(444, "di_贡献", null);
        String s8 = LocaleStrings.localize(146, "di_军团", null);
        String s9 = LocaleStrings.localize(146, "di_军团", null) + ":" + LocaleStrings.localize(2043, "di_标题无", null);
        String s10 = LocaleStrings.localize(1779, "di_标题成就", null) + ":";
        String s11 = LocaleStrings.localize(1780, "di_标题称号", null) + ":";
        String s12 = LocaleStrings.localize(148, "di_城池", null) + ":";
        String s13 = LocaleStrings.localize(1984, "di_标题封地", null) + ":";
        String s14 = LocaleStrings.localize(659, "di_资源", null) + ":";
        UiDraw.drawText(s, sx, y, 0, 3381657);
        UiDraw.drawText(kingName == null ? "" : kingName, sx + UiDraw.stringWidth(s), y, 0, 6280918);
        int y1 = y + lineHeight;
        UiDraw.drawText(s1, sx, y1, 0, 3381657);
        UiDraw.drawText(adminName + "(" + hostName + ")", sx + UiDraw.stringWidth(s1), y1, 0, 8321219);
        UiDraw.drawText(s2, sx + panelWidth / 2, y1, 0, 3381657);
        UiDraw.drawText(lastMode + "", sx + panelWidth / 2 + UiDraw.stringWidth(s2), y1, 0, 16383799);
        int y2 = y1 + lineHeight;
        UiDraw.drawText(s3 + cityName, sx, y2, 0, 3381657);
        UiDraw.drawText(s4, sx + panelWidth / 2, y2, 0, 3381657);
        // The value scrolls only when its width is wider than the space left between the label and
        // the panel's right edge, less 15.
        ScrollTextManager.showScrollText("kinginfofriend", elapsedMs + "", sx + panelWidth / 2 + UiDraw.stringWidth(s4), y2, TipPanel.panelX + TipPanel.panelWidth - (sx + panelWidth / 2 + UiDraw.stringWidth(s4)) - 15, UiDraw.stringWidth(elapsedMs + "") > TipPanel.panelX + TipPanel.panelWidth - (sx + panelWidth / 2 + UiDraw.stringWidth(s4)) - 15, 16383799);
        int y3 = y2 + lineHeight;
        UiDraw.drawText(s5 + battleWins, sx, y3, 0, 3381657);
        UiDraw.drawText(s6 + count, sx + panelWidth / 2, y3, 0, 3381657);
        int y4 = y3 + lineHeight;
        UiDraw.drawText(s7 + deadline, sx, y4, 0, 3381657);
        // The army line shows the name with its role title only when armyName is non-empty.
        // Otherwise it shows the label followed by the "none" text.
        if (armyName != null && !armyName.equals("")) {
            UiDraw.drawText(s8, sx + panelWidth / 2, y4, 0, 3381657);
            ScrollTextManager.showScrollText("armyGroulkjname", armyName + "(" + SessionConfig.getRoleTitle(armyRankId) + ")", sx + panelWidth / 2 + UiDraw.stringWidth(s8), y4, TipPanel.panelX + TipPanel.panelWidth - (sx + panelWidth / 2 + UiDraw.stringWidth(s8)) - 15, UiDraw.stringWidth(armyName + "(" + SessionConfig.getRoleTitle(armyRankId) + ")") > TipPanel.panelX + TipPanel.panelWidth - (sx + panelWidth / 2 + UiDraw.stringWidth(s8)) - 15, 16383799);
        } else {
            UiDraw.drawText(s9, sx + panelWidth / 2, y4, 0, 3381657);
        }
        int y5 = y4 + lineHeight;
        // A badgeWidth of -100 shows "-" on both the achievement line and the title line.
        UiDraw.drawText(s10 + (badgeWidth == -100 ? "-" : badgeWidth + ""), sx, y5, 0, 3381657);
        // From here the rows step by rowHeight instead of lineHeight, so they share the spacing of the check
        // buttons placed in setupMenu.
        int y6 = y5 + rowHeight;
        UiDraw.drawText(s11 + (badgeWidth == -100 ? "-" : bufferLimitS + ""), sx, y6, 0, 3381657);
        int y7 = y6 + rowHeight;
        UiDraw.drawText(s12 + authLevel, sx, y7, 0, 3381657);
        int y8 = y7 + rowHeight;
        UiDraw.drawText(s13 + badgeType, sx, y8, 0, 3381657);
        int y9 = y8 + rowHeight;
        UiDraw.drawText(s14 + alignByte, sx, y9, 0, 3381657);
        byte selected = MenuManager.getSelected(panel);
        // The first four items are the check buttons, drawn while the clip is still set so they
        // are cut to the box. The clip is then restored, and the rest are drawn unclipped up to
        // firstFreeSlot.
        for (int i = 0; i < 4; i++) {
            MenuManager.renderItem(panel, MenuManager.getItem(panel, i), selected == i, true);
        }
        UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        for (int i = 4; i < MenuManager.firstFreeSlot(panel); i++) {
            MenuManager.renderItem(panel, MenuManager.getItem(panel, i), selected == i, true);
        }
    }

    /**
     * A click either opens the detail of the selected city (row focus) or runs the focused page or
     * return button (menu focus).
     */
    private static void handleCityListClick() {
        if (cityListState == 0) {
            currentView = 2;
            // Every field of the selected row is copied into the detail screen, and view 2 then
            // draws that detail.
            BattleScreen.setCityInfo(cityNames[cityIndex], cityGenerals[cityIndex], cityStatus[cityIndex], cityDescriptions[cityIndex], cityNotes[cityIndex], cityIds[cityIndex], cityTargetX[cityIndex], cityTargetY[cityIndex], cityPosX[cityIndex], cityPosY[cityIndex], cityLevels[cityIndex], cityPopulations[cityIndex], cityGold[cityIndex], cityFood[cityIndex], cityTypes[cityIndex], cityStates[cityIndex], cityTerrains[cityIndex], cityFlags[cityIndex], cityTroops[cityIndex], cityDefense[cityIndex], false, "", (byte) -1, null, null);
            BattleScreen.openDetail();
        } else if (cityListState == 1) {
            String id = "king_citylist";
            byte action;
            // Menu items 0, 1 and 2 are previous page, next page and return. Paging does nothing
            // at the first or last page.
            if ((action = MenuManager.getSelected("king_citylist")) == 0) {
                if (anchorByte > 1) {
                    // The pending flag is set and the old list is dropped before the request goes
                    // out, so renderView shows the request notice until the reply arrives.
                    cityListLoaded = true;
                    ListManager.removeList(id);
                    sendCityListRequest(kingCityId, null, anchorByte - 1);
                }
            } else if (action == 1) {
                if (anchorByte < cityFlag) {
                    cityListLoaded = true;
                    ListManager.removeList(id);
                    sendCityListRequest(kingCityId, null, anchorByte + 1);
                }
            } else if (action == 2) {
                // Returning removes the city-list menu and list, switches back to view 0, and
                // rebuilds the info menu with the previous layout.
                MenuManager.removeMenu(id, true);
                ListManager.removeList(id);
                currentView = 0;
                setupMenu(menuId);
            }
        }
    }

    /**
     * Sends a single byte, type, as the social-info request. The same key must be used for begin,
     * write, toBytes and end.
     */
    public static void requestSocialInfo(int type) {
        String key = "reqSocialInfo";
        DataReader.createOutput("reqSocialInfo");
        DataReader.writeByte(key, (byte) type);
        byte[] data = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 6144, data);
    }

    /**
     * Must be set before the reply arrives, because handleSocialResponse reads it to decide what
     * the reply contains.
     */
    public static void setSocialMode(int mode) {
        pendingFlag = (byte) mode; // 设置社交请求模式
    }

    /**
     * Clears the loading state and then handles the reply according to pendingFlag. Mode 0
     * refreshes a social page chosen by the located position, and mode 1 fills the mail contact
     * picker. The garrison check afterwards runs in every mode.
     */
    public static void handleSocialResponse(String fileId) {
        TipPanel.setTipVisible(false);
        int pos = GameData.load(fileId);
        if (pendingFlag == 0) {
            // Positions 0 to 2 rebuild the relation page, but only while garrisonIndex is
            // non-zero.
            if (pos < 3) {
                if (ArmyPanel.garrisonIndex != 0) {
                    cityListLoaded2 = false;
                    initRelationPage(); // 初始化关系页面
                }
            } else if (pos == 4) {
                brotherLoading = false;
                showBrotherList(); // 显示兄弟列表
            } else if (pos == 3) {
                dirty = false;
                setupShituButtons(); // 设置师徒按钮
            }
        } else if (pendingFlag == 1) { // 联系人列表模式
            int size;
            // With no contacts, only senderNames is cleared. The other sender arrays keep their
            // previous contents.
            if ((size = GameData.getKeys(0).length) == 0) { // 无联系人
                MailScreen.senderNames = null; // 清空发件人名
            } else {
                MailScreen.senderNames = new String[size]; // 创建名字数组
                MailScreen.senderSexes = new byte[size]; // 创建性别数组
                MailScreen.senderLevels = new byte[size]; // 创建等级数组
                MailScreen.senderServers = new String[size]; // 创建服务器数组
                for (int idx = 0; idx < size; idx++) { // 遍历联系人
                    long key = GameData.getKeys(0)[idx]; // 获取键
                    MailScreen.senderNames[idx] = GameData.getString(0, key);
                    MailScreen.senderSexes[idx] = (byte) GameData.getByteField(0, key);
                    MailScreen.senderLevels[idx] = (byte) GameData.getFlag(0, key);
                    MailScreen.senderServers[idx] = GameData.getLabel(0, key);
                }
            }
            MailScreen.setMailers(MailScreen.senderNames, MailScreen.senderSexes, MailScreen.senderLevels, MailScreen.senderServers); // 更新联系人
            MailScreen.openMailerChooser(); // 打开联系人选择器
            MailScreen.requestBusy = false; // 清除忙状态
        }
        // When garrisonIndex is 0, table 2 is searched for the garrison owner's name. A match sets
        // autoBattle and blocks the action with a notice. Otherwise the action opens and
        // garrisonState becomes 6.
        if (ArmyPanel.garrisonIndex == 0) {
            if ((brotherIds = GameData.getKeys(2)) != null) {
                for (int idx = 0; idx < brotherIds.length; idx++) {
                    // Each non-matching entry resets autoBattle to false, and a match breaks out
                    // with it true. If table 2 has no keys, autoBattle keeps its earlier value.
                    if (ArmyPanel.garrisonOwnerName.equals(GameData.getString(2, brotherIds[idx]))) {
                        ArmyPanel.autoBattle = true;
                        break; // 找到后跳出
                    }
                    ArmyPanel.autoBattle = false;
                }
            }
            if (ArmyPanel.autoBattle) {
                TipPanel.showSureDialog(LocaleStrings.localize(1098, "di_提示无法仇封", null)); // 提示无法仇封
                return;
            }
            ArmyPanel.open(null, 6, ArmyPanel.garrisonFief, ArmyPanel.garrisonOwner);
            ArmyPanel.garrisonState = 6;
        }
    }

    /**
     * Allocates the three groups of request arrays only once. Each group's inner arrays are left
     * null here.
     */
    private static void ensureClanRequestArrays() {
        if (applyEntries == null) { // 检查数组是否已初始化
            int count = 3; // 分组数量
            applyEntries = new long[count][];
            applyNames = new String[count][];
            applyGenders = new byte[count][];
            applyLevels = new byte[count][];
            applyClasses = new String[count][];
        }
    }

    /**
     * The parameter hides the tabIndex field, so the field is not changed by this call.
     */
    private static void requestClanRequestList(int tabIndex) {
        String key = "reqClanReqList"; // 存储标识
        DataReader.createOutput("reqClanReqList");
        DataReader.writeByte(key, (byte) tabIndex);
        byte[] data = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 6146, data);
    }

    /**
     * The arrays must exist before readRelationList fills them. The group byte is read first, so it has
     * to be the first value in the stream.
     */
    public static void loadClanRequests(String key) {
        ensureClanRequestArrays();
        byte group;
        readRelationList(group = DataReader.readByte2(key), key);
    }

/*
 * Decodes server replies about social relations, teachers, disciples, role details, city lists and
 * NPC lists into static parallel arrays, and builds the matching outgoing requests. Every request
 * follows one pattern: open a named DataReader output, write a flag byte that picks a name or a long
 * id, write action bytes, take the bytes, close the output, then queue them on PacketBatch under a
 * numeric message code. Every reader consumes fields in a fixed order from a named stream,
 * including fields it throws away, so later fields stay aligned. Flags such as applyRequesting,
 * dataReady and chooseRequesting are cleared when the matching reply has been parsed,
 * and actionFlag tracks the outcome of a role lookup.
 */

    /**
     * Two group slots, allocated on the first readDiscipleList call. Rows in battleNames stay
     * null until updateDiscipleInfo fills them.
     */
    private static long[][] battleIds;
    /**
     * Parallel arrays that all share one length. readCityList replaces them together, so a given
     * index always refers to the same city in every array.
     * Parallel per-city arrays, all indexed by row. cityTypes holds each city's type byte, which
     * picks its icon colour and type name.
     */
    private static long[] cityIds;
    private static byte[] cityTypes;
    private static String[] cityNames;
    private static short[] cityLevels;
    private static short[] cityPopulations;
    private static byte[] cityStates;
    private static byte[] cityTerrains;
    private static byte[] cityFlags;
    private static int[] cityTargetX;
    private static int[] cityTargetY;
    private static int[] cityPosX;
    private static int[] cityPosY;
    private static int[] cityGold;
    private static int[] cityFood;
    private static short[] cityTroops;
    private static short[] cityDefense;
    private static String[] cityGenerals;
    private static byte[] cityStatus;
    private static String[] cityDescriptions;
    private static String[] cityNotes;
    private static String npcOwnerName;
    private static String npcOwnerTitle;
    static String[] npcNames;
    private static long[] npcIds;
    static byte[] npcTypes;
    static String[] npcTitles;
    private static byte[] npcStates;
    static short[] npcLevels;
    static short[] npcValues;

    /**
     * Reads a short row count, then for each row: a long id, a UTF name, a short that is read and
     * dropped, a level byte, a state byte and a UTF note. The dropped short must still be consumed
     * or every later field shifts. A count of 0 leaves empty row arrays and sets the group's
     * counter to 0.
     */
    private static void readRelationList(int group, String stream) {
        short count = DataReader.readShort2(stream);

        applyEntries[group] = new long[count];
        applyNames[group] = new String[count];
        applyGenders[group] = new byte[count];
        applyLevels[group] = new byte[count];
        applyClasses[group] = new String[count];

        for (int index = 0; index < count; index++) {
            applyEntries[group][index] = DataReader.readLong2(stream);
            applyNames[group][index] = DataReader.readUTF2(stream);
            DataReader.readShort2(stream);
            applyGenders[group][index] = DataReader.readByte2(stream);
            applyLevels[group][index] = DataReader.readByte2(stream);
            applyClasses[group][index] = DataReader.readUTF2(stream);
        }

        // each group updates its own counter in the social data
        if (group == 0) {
            GameData.setHeaderA(applyEntries[group].length);
        } else if (group == 1) {
            GameData.setHeaderB(applyEntries[group].length);
        } else if (group == 2) {
            GameData.setPosition(applyEntries[group].length);
        }

        listDirty = true;
        // Lists for groups that are not on screen are stored silently. Only the visible group
        // clears the loading flag and redraws.
        if (group == heightByte) {
            applyRequesting = false;
            showManaPanel(group);
        }
    }

    /**
     * Payload is a single type byte, queued under code 6148. Values above 127 wrap when cast to
     * byte.
     */
    private static void requestClanRoleList(int type) {
        String output = "reqClanReqRoleList";
        DataReader.createOutput("reqClanReqRoleList");

        DataReader.writeByte(output, (byte) type);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 6148, payload);
    }

    /**
     * Reads a group byte and a count byte, so one reply holds at most 127 rows. The row layout
     * matches readRelationList, including the dropped short. Groups 0 and 1 open their teacher
     * page. Group 2 ends the wait started for the member chooser and opens that panel.
     */
    public static void readTeacherList(String stream) {
        byte group = DataReader.readByte2(stream);
        byte count = DataReader.readByte2(stream);

        if (chooseEntries == null) {
            chooseEntries = new long[3][];
            chooseNames = new String[3][];
            chooseGenders = new byte[3][];
            chooseLevels = new byte[3][];
            chooseClasses = new String[3][];
        }

        chooseEntries[group] = new long[count];
        chooseNames[group] = new String[count];
        chooseGenders[group] = new byte[count];
        chooseLevels[group] = new byte[count];
        chooseClasses[group] = new String[count];

        for (int index = 0; index < count; index++) {
            chooseEntries[group][index] = DataReader.readLong2(stream);
            chooseNames[group][index] = DataReader.readUTF2(stream);
            DataReader.readShort2(stream);
            chooseGenders[group][index] = DataReader.readByte2(stream);
            chooseLevels[group][index] = DataReader.readByte2(stream);
            chooseClasses[group][index] = DataReader.readUTF2(stream);
        }

        if (group < 2) {
            refreshMasterEntries(group);
        } else {
            chooseRequesting = false;
            openChooseMemberPanel();
        }
    }

    /**
     * Clears the pending list before group 2 is replaced, so the reward reply arrives as a fresh
     * group 2 relation list.
     */
    public static void readDiscipleReward(String stream) {
        ensureClanRequestArrays();
        readRelationList(2, stream);
    }

    /**
     * Allocation is keyed on discipleNames alone, because all four arrays are created together.
     * Rows carry only an id, a name and a flag byte, with no info string.
     */
    public static void readDiscipleList(String stream) {
        if (discipleNames == null) {
            battleIds = new long[2][];
            discipleNames = new String[2][];
            battleTypes = new byte[2][];
            battleNames = new String[2][];
        }

        byte group = DataReader.readByte2(stream);
        byte count = DataReader.readByte2(stream);

        battleIds[group] = new long[count];
        discipleNames[group] = new String[count];
        battleTypes[group] = new byte[count];
        battleNames[group] = new String[count];

        for (int index = 0; index < count; index++) {
            battleIds[group][index] = DataReader.readLong2(stream);
            discipleNames[group][index] = DataReader.readUTF2(stream);
            battleTypes[group][index] = DataReader.readByte2(stream);
        }

        initArmyButtons();
        dataReady = false;
    }

    /**
     * Needs readDiscipleList to have run first, since battleIds is walked directly. One UTF
     * string is read for each row whose id matches, so an id listed in two rows consumes two
     * strings. With no match, the string is left unread. A matched row gets its flag set to 1.
     */
    public static void updateDiscipleInfo(String stream) {
        long discipleId = DataReader.readLong2(stream);

        for (int group = 0; group < battleIds.length; group++) {
            for (int index = 0; index < battleIds[group].length; index++) {
                if (battleIds[group][index] == discipleId) {
                    battleNames[group][index] = DataReader.readUTF2(stream);
                    battleTypes[group][index] = 1;
                }
            }
        }
    }

    /**
     * Layout: flag byte (1 means a name follows, 0 means a long id follows), then relation and
     * action as bytes. Queued under code 4386.
     */
    public static void sendRoleRelationAction(long roleId, String roleName, int relation, int action) {
        String output = "ReqActRoleRelation";

        DataReader.createOutput("ReqActRoleRelation");

        // a name, when given, is sent instead of the id
        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) relation);
        DataReader.writeByte(output, (byte) action);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4386, payload);
    }

    /**
     * Result 0 means success, and action 0 means an add. An add reply carries three SocialData
     * blocks and a delete carries one. They must all be loaded before getKeys is called, so the
     * keys reflect the new state.
     */
    public static void handleDiscipleResult(String stream) {
        byte result = DataReader.readByte2(stream);
        byte action = DataReader.readByte2(stream);

        TipPanel.setTipVisible(false);
        if (result == 0) {
            if (action == 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(1099, "di_\u63d0\u793a\u6dfb\u52a0\u6210\u529f", null));

                pendingAction = 0;

                GameData.load(stream);
                GameData.load(stream);
                GameData.load(stream);
                brotherIds = GameData.getKeys(currentRoleId);
                initRelationPage();
            } else {
                TipPanel.showSureDialog(LocaleStrings.localize(1100, "di_\u63d0\u793a\u5220\u9664\u6210\u529f", null));

                GameData.load(stream);
                brotherIds = GameData.getKeys(currentRoleId);

                initRelationDelete();
                initRelationPage();
            }
        } else {
            // Codes -1 to -7 each map to their own localized key from 1101 to 1107. Any other code
            // leaves the initial message unchanged.
            String message = "";
            if (result == -1) {
                message = LocaleStrings.localize(1101, "di_\u63d0\u793a\u6807\u541b\u4e0d\u5728", null);
            } else if (result == -2) {
                message = LocaleStrings.localize(1102, "di_\u63d0\u793a\u540d\u989d\u4e0d\u8db3", null);
            } else if (result == -3) {
                message = LocaleStrings.localize(1103, "di_\u63d0\u793a\u5df2\u6709\u5173\u7cfb", null);
            } else if (result == -4) {
                message = LocaleStrings.localize(1104, "di_\u63d0\u793a\u5bf9\u8c61\u81ea\u5df1", null);
            } else if (result == -5) {
                message = LocaleStrings.localize(1105, "di_\u63d0\u793a\u4ec7\u4e0d\u80fdNPC", null);
            } else if (result == -6) {
                message = LocaleStrings.localize(1106, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u7ed3", null);
            } else if (result == -7) {
                message = LocaleStrings.localize(1107, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u5e08", null);
            }
            TipPanel.showSureDialog(message);
        }
    }

    /**
     * A first byte of 0 only hides the tip. Any other value shows the failure dialog keyed 1108.
     */
    public static void handleInviteResult(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1108, "di_\u63d0\u793a\u9080\u8bf7\u5931\u8d25", null));
        }
    }

    /**
     * Same name-or-id prefix as the other requests, then an action byte. Queued under code 4388.
     */
    private static void sendClanControl(long roleId, String roleName, int action) {
        String output = "reqActClanCtrl";

        DataReader.createOutput("reqActClanCtrl");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) action);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4388, payload);
    }

    /**
     * A SocialData block and a list-type byte are always read before the result is checked, so
     * lists refresh even when the operation failed. List type 1 fills group 0, type 2 fills group
     * 1, and any other value parses no list.
     */
    public static void handleTeacherResult(String stream) {
        byte result = DataReader.readByte2(stream);
        byte action = DataReader.readByte2(stream);

        GameData.load(stream);

        byte listType = DataReader.readByte2(stream);
        if (listType == 1) {
            readRelationList(0, stream);
        } else if (listType == 2) {
            readRelationList(1, stream);
        }

        if (result == 0) {
            // Actions 0 and 2 show the dialog keyed 1109. Action 7 switches brotherIds to type 3
            // and opens the disciple list before initRelationPage runs. Every other action only
            // hides the tip.
            if (action != 0 && action != 2) {
                TipPanel.setTipVisible(false);
                if (action == 7) {
                    brotherIds = GameData.getKeys(3);
                    openDiscipleList();
                    initRelationPage();
                }
            } else {
                TipPanel.showSureDialog(LocaleStrings.localize(1109, "di_\u63d0\u793a\u7b49\u5f85\u786e\u8ba4", null));
            }
        } else {
            // Each failure code picks its own localized key. Code -2 uses a literal string instead
            // of a lookup, and codes that are not listed fall back to key 558.
            String message;
            if (result == -1) {
                message = LocaleStrings.localize(1110, "di_\u63d0\u793a\u4e0d\u80fd\u5e08\u5df1", null);
            } else if (result == -2) {
                message = "\u5bf9\u8c61\u4e0d\u5b58\u5728\uff01";
            } else if (result == -3) {
                message = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
            } else if (result == -4) {
                message = LocaleStrings.localize(1111, "di_\u63d0\u793a\u5bf9\u65b9\u5c4f\u5e08", null);
            } else if (result == -5) {
                message = LocaleStrings.localize(1112, "di_\u63d0\u793a\u5bf9\u65b9\u5c4f\u5f92", null);
            } else if (result == -6) {
                message = LocaleStrings.localize(1113, "di_\u63d0\u793a\u5df2\u6709\u4e00\u5e08", null);
            } else if (result == -15) {
                message = LocaleStrings.localize(1114, "di_\u63d0\u793a\u5df2\u6709\u5e08\u95e8", null);
            } else if (result == -7) {
                message = LocaleStrings.localize(1115, "di_\u63d0\u793a\u5bf9\u65b9\u662f\u5f92", null);
            } else if (result == -8) {
                message = LocaleStrings.localize(1116, "di_\u63d0\u793a\u5e08\u95e8\u5df2\u6ee1", null);
            } else if (result == -9) {
                message = LocaleStrings.localize(1117, "di_\u63d0\u793a\u5bf9\u65b9\u67d0\u5e08", null);
            } else if (result == -10) {
                message = LocaleStrings.localize(1118, "di_\u63d0\u793a\u5b66\u5f92\u4e0d\u5f92", null);
            } else if (result == -12) {
                message = LocaleStrings.localize(1119, "di_\u63d0\u793a\u4e0d\u56fd\u4e0d\u5e08", null);
            } else if (result == -13) {
                message = LocaleStrings.localize(1120, "di_\u63d0\u793a\u4ec7\u4eba\u4e0d\u5e08", null);
            } else if (result == -11) {
                message = LocaleStrings.localize(1121, "di_\u63d0\u793a\u4e0d\u80fd\u5254\u5df1", null);
            } else if (result == -14) {
                message = LocaleStrings.localize(1122, "di_\u63d0\u793a\u5e08\u7ea7\u5c0f\u5f92", null);
            } else if (result == -16) {
                message = LocaleStrings.localize(1123, "di_\u63d0\u793a30\u7ea7\u4ee5\u4e0a", null);
            } else if (result == -17) {
                message = LocaleStrings.localize(1124, "di_\u63d0\u793a\u5efa\u56fd\u671f\u4e0d", null);
            } else if (result == -17) {
                message = LocaleStrings.localize(1125, "di_\u63d0\u793a\u5bf9\u65b9\u5728\u5efa", null);
            } else {
                message = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
            }

            TipPanel.showSureDialog(message);
        }
    }

    /**
     * Same prefix layout, with an action byte, queued under code 4390.
     */
    private static void sendBrotherControl(long roleId, String roleName, int action) {
        String output = "ReqActBrotherCtrl";

        DataReader.createOutput("ReqActBrotherCtrl");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) action);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4390, payload);
    }

    /**
     * The message string comes before any list data and is shown only on failure. Action 1 carries
     * a SocialData block and a group 2 list, action 2 carries only the block, action 3 carries
     * only the list, and action 0 carries neither. The panel is shown for every action.
     */
    public static void handleBrotherResult(String stream) {
        byte result = DataReader.readByte2(stream);
        byte action = DataReader.readByte2(stream);
        String message = DataReader.readUTF2(stream);

        if (action == 1) {
            GameData.load(stream);
            ensureClanRequestArrays();
            readRelationList(2, stream);
        } else if (action == 2) {
            GameData.load(stream);
        } else if (action == 3) {
            ensureClanRequestArrays();
            readRelationList(2, stream);
        }

        showManaPanel(2);
        applyRequesting = false;
        if (result == 0) {
            if (action == 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(1109, "di_\u63d0\u793a\u7b49\u5f85\u786e\u8ba4", null));
            } else {
                TipPanel.setTipVisible(false);
            }
        } else {
            TipPanel.showSureDialog(message);
        }
    }

    /**
     * Queued under code 4384. actionFlag is set back to 0 so that getRoleStatus reports pending
     * until readRoleDetail sets it to 1 or -1.
     */
    static void sendRoleInfoRequest(long roleId, String roleName) {
        String output = "reqRoleInfo";

        DataReader.createOutput("reqRoleInfo");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4384, payload);
        actionFlag = 0;
    }

    private static void setRoleStatus(boolean found) {
        if (found) {
            actionFlag = 1;
        } else {
            actionFlag = -1;
        }
    }

    static void resetRoleStatus() {
        actionFlag = 0;
    }

    static int getRoleStatus() {
        return actionFlag;
    }

    /**
     * A first byte of 0 means the role exists. The fields that follow are read in a fixed order,
     * and one short and one byte are dropped.
     */
    public static void readRoleDetail(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            npcState = DataReader.readByte2(stream);
            kingCityId = DataReader.readLong2(stream);
            kingName = DataReader.readUTF2(stream);
            DataReader.readShort2(stream);
            DataReader.readByte2(stream);
            lastMode = DataReader.readByte2(stream);
            adminName = DataReader.readUTF2(stream);
            hostName = DataReader.readUTF2(stream);
            elapsedMs = DataReader.readLong2(stream);
            count = DataReader.readInt2(stream);
            cityName = DataReader.readUTF2(stream);
            armyName = DataReader.readUTF2(stream);
            armyRankId = DataReader.readByte2(stream);
            deadline = DataReader.readLong2(stream);
            battleWins = DataReader.readLong2(stream);
            authLevel = DataReader.readShort2(stream);
            badgeType = DataReader.readByte2(stream);
            alignByte = DataReader.readByte2(stream);
            bannerStyle = DataReader.readByte2(stream);
            badgeWidth = DataReader.readShort2(stream);
            bufferLimitS = DataReader.readShort2(stream);
            // Unless the game is in state 6, 9, 13 or 14 with panel mode 21, the reply counts as a
            // plain profile lookup. The current page opens and the status becomes found.
            if (GameStateMachine.state != 6 && GameStateMachine.state != 9 && GameStateMachine.state != 13 && GameStateMachine.state != 14 || ChatPanel.panelMode != 21) {
                openPage(menuId);
                TipPanel.setTipVisible(false);
                setRoleStatus(true);
                return;
            }

            // the role was requested to start a private chat
            if (npcState == 0) {
                ChatPanel.startPrivateChat();
                TipPanel.setTipVisible(false);
                return;
            }

            // For any other kind, the chat mode is reset, the status becomes not found, kingCityId is
            // set to -1 and the dialog keyed 1126 is shown.
            ChatPanel.chatState = 0;
            ChatPanel.subMode = 0;
            TipPanel.setTipVisible(false);
            setRoleStatus(false);
            kingCityId = -1L;
            TipPanel.showSureDialog(LocaleStrings.localize(1126, "di_\u63d0\u793a\u79c1\u804aNPC", null));
            return;
        }

        // On the not-found path, chat mode is reset only in state 6, 12 or 13 with panel mode 21.
        if ((GameStateMachine.state == 6 || GameStateMachine.state == 12 || GameStateMachine.state == 13) && ChatPanel.panelMode == 21) {
            ChatPanel.chatState = 0;
            ChatPanel.subMode = 0;
        }

        TipPanel.setTipVisible(false);
        setRoleStatus(false);
        kingCityId = -1L;
        TipPanel.showSureDialog("\u6b64\u541b\u4e3b\u4e0d\u5b58\u5728");
    }

    /**
     * Adds a page byte after the name-or-id prefix. Queued under code 4879.
     */
    public static void sendCityListRequest(long roleId, String roleName, int page) {
        String output = "reqRoleCityList";

        DataReader.createOutput("reqRoleCityList");

        if (roleName != null) {
            DataReader.writeByte(output, (byte) 1);
            DataReader.writeUTF(output, roleName);
        } else {
            DataReader.writeByte(output, (byte) 0);
            DataReader.writeLong(output, roleId);
        }

        DataReader.writeByte(output, (byte) page);

        byte[] payload = DataReader.toByteArray(output);

        DataReader.closeOutput(output);

        PacketBatch.addPayload((short) 4879, payload);
    }

    /**
     * Does nothing if no city list is loaded or the id is not in it. Only the first matching city
     * is updated. Both arrays are read as [x, y], so each needs at least two elements.
     */
    public static void updateCityPosition(long cityId, int[] position, int[] target) {
        if (cityIds == null) {
            return;
        }
        for (int index = 0; index < cityIds.length; index++) {
            if (cityId == cityIds[index]) {
                cityPosX[index] = position[0];
                cityPosY[index] = position[1];
                cityTargetX[index] = target[0];
                cityTargetY[index] = target[1];
                return;
            }
        }
    }

    /**
     * With a first byte of 0 and a second byte of 0, the rest of the stream goes to
     * PlayerInfoPanel. A nonzero second byte in that case does nothing. With a nonzero first byte,
     * a second byte of 0 starts the city list and any other value shows the player-missing dialog.
     */
    public static void readCityList(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            if (DataReader.readByte2(stream) == 0) {
                ClanDiscipleManager.readRoleDetail(stream);
                return;
            }
        } else {
            if (DataReader.readByte2(stream) == 0) {
                cityFlag = DataReader.readByte2(stream);
                anchorByte = DataReader.readByte2(stream);
                byte count = DataReader.readByte2(stream);
                cityIds = new long[count];
                cityTypes = new byte[count];
                cityNames = new String[count];
                cityLevels = new short[count];
                cityPopulations = new short[count];
                cityStates = new byte[count];
                cityTerrains = new byte[count];
                cityFlags = new byte[count];
                cityTargetX = new int[count];
                cityTargetY = new int[count];
                cityPosX = new int[count];
                cityPosY = new int[count];
                cityGold = new int[count];
                cityFood = new int[count];
                cityTroops = new short[count];
                cityDefense = new short[count];
                cityGenerals = new String[count];
                cityStatus = new byte[count];
                cityDescriptions = new String[count];
                cityNotes = new String[count];

                for (int index = 0; index < count; index++) {
                    cityIds[index] = DataReader.readLong2(stream);
                    cityTypes[index] = DataReader.readByte2(stream);
                    cityNames[index] = DataReader.readUTF2(stream);
                    cityLevels[index] = DataReader.readShort2(stream);
                    cityPopulations[index] = DataReader.readShort2(stream);
                    cityStates[index] = DataReader.readByte2(stream);
                    cityTerrains[index] = DataReader.readByte2(stream);
                    cityFlags[index] = DataReader.readByte2(stream);
                    cityTargetX[index] = DataReader.readInt2(stream);
                    cityTargetY[index] = DataReader.readInt2(stream);
                    cityPosX[index] = DataReader.readInt2(stream);
                    cityPosY[index] = DataReader.readInt2(stream);
                    cityGold[index] = DataReader.readInt2(stream);
                    cityFood[index] = DataReader.readInt2(stream);
                    cityTroops[index] = DataReader.readShort2(stream);
                    cityDefense[index] = DataReader.readShort2(stream);
                    cityGenerals[index] = DataReader.readUTF2(stream);
                    cityStatus[index] = DataReader.readByte2(stream);
                    cityDescriptions[index] = DataReader.readUTF2(stream);
                    cityNotes[index] = DataReader.readUTF2(stream);
                }

                // The list leaves a 15-pixel margin on each axis, and its height also excludes the
                // button bar.
                TipPanel.setTipVisible(false);
                currentView = 1;
                panelWidth = TipPanel.panelWidth - 15;
                panelHeight = TipPanel.footerY - rowHeight - 15;
                String group = "king_citylist";
                String[] commands = {"king_citylist_up", "king_citylist_down", "king_citylist_return"};
                MenuManager.removeMenu(group, true);
                CommandQueue.addPositionedCommand(commands[0], 8, 2612, 2612, "", buttonWidth);
                CommandQueue.addPositionedCommand(commands[1], 8, 2617, 2617, "", buttonWidth);
                CommandQueue.addPositionedCommand(commands[2], 8, 2547, 2547, "", buttonWidth);
                // The three buttons are placed only when the group is empty, so reopening the list
                // does not duplicate them. The gap makes the third button end 5 pixels inside the
                // panel's right edge. Example: panelWidth 240 and buttonWidth 50 give gap
                // (240-150-30-10)/2 = 25, so the third button starts at left+180 and ends at
                // panelX+235.
                if (MenuManager.addGroup(group) == 0) {
                    int left = TipPanel.panelX + 5;
                    int top = TipPanel.panelY + TipPanel.panelHeight - rowHeight - 5;
                    int gap = (TipPanel.panelWidth - 3 * buttonWidth - 30 - 10) / 2;
                    MenuManager.addItemAt(group, commands[0], left, top);
                    MenuManager.addItemAt(group, commands[1], left + buttonWidth, top);
                    MenuManager.addItemAt(group, commands[2], left + (gap * 2 + 30 + 2 * buttonWidth), top);
                }

                // The old list is dropped first so initList starts from nothing.
                ListManager.removeList("citylist");
                short[] bounds = {(short) (TipPanel.panelX + 5), (short) (TipPanel.panelY + 5), (short) panelWidth, (short) panelHeight};
                int rowHeight;
                // Row height is three lines of text but never less than 60. A font height of 16
                // gives 48, which is raised to 60. A font height of 24 gives 72.
                if ((rowHeight = 3 * lineHeight) < 60) {
                    rowHeight = 60;
                }

                // Row sizes are set only when initList returns 0, with one call per city.
                if (ListManager.addList("citylist", bounds) == 0) {
                    for (int index = 0; index < cityIds.length; index++) {
                        ListManager.setItemSize("citylist", rowHeight);
                    }
                }

                cityIndex = 0;
                cityListLoaded = false;
                return;
            }
            TipPanel.showSureDialog(LocaleStrings.localize(2176, "di_\u73a9\u5bb6\u4e0d\u5b58\u5728", null));
        }
    }

    /**
     * A status byte of 0 is followed by the owner name, the owner title, a count byte and then the
     * rows. Each row holds an id, a name, a type, a title, a state, a level and a value.
     */
    public static void readNpcList(String stream) {
        if (DataReader.readByte2(stream) == 0) {
            npcOwnerName = DataReader.readUTF2(stream);
            npcOwnerTitle = DataReader.readUTF2(stream);

            byte count = DataReader.readByte2(stream);
            npcNames = new String[count];
            npcTypes = new byte[count];
            npcTitles = new String[count];
            npcStates = new byte[count];
            npcIds = new long[count];
            npcLevels = new short[count];
            npcValues = new short[count];

            for (int index = 0; index < count; index++) {
                npcIds[index] = DataReader.readLong2(stream);
                npcNames[index] = DataReader.readUTF2(stream);
                npcTypes[index] = DataReader.readByte2(stream);
                npcTitles[index] = DataReader.readUTF2(stream);
                npcStates[index] = DataReader.readByte2(stream);
                npcLevels[index] = DataReader.readShort2(stream);
                npcValues[index] = DataReader.readShort2(stream);
            }

            TipPanel.setTipVisible(false);
            currentView = 3;

            FiefScreen.setupList(0, 3);
        } else {
            TipPanel.showSureDialog("\u6ca1\u6709\u6b64\u541b\u4e3b");
        }
    }

    /**
     * Reads a count byte and then that many typed entries. Types 1, 2 and 4 carry a short that
     * sets a counter. Types 3, 5, 6, 7 and 8 carry nothing and mark the pending slots 3, 4, 2, 0
     * and 1. An unknown type consumes only its type byte.
     */
    public static void readNetworkUpdate(String stream) {
        TipPanel.showInfoDialog(LocaleStrings.localize(1127, "di_\u8054\u7f51\u66f4\u65b0\u793e\u4ea4", null));

        byte count = DataReader.readByte2(stream);
        for (int index = 0; index < count; index++) {
            byte updateType;
            if ((updateType = DataReader.readByte2(stream)) == 1) {
                GameData.setHeaderA(DataReader.readShort2(stream));
            } else if (updateType == 2) {
                GameData.setHeaderB(DataReader.readShort2(stream));
            } else if (updateType == 3) {
                GameData.markPending(3);
            } else if (updateType == 4) {
                GameData.setPosition(DataReader.readShort2(stream));
            } else if (updateType == 5) {
                GameData.markPending(4);
            } else if (updateType == 6) {
                GameData.markPending(2);
            } else if (updateType == 7) {
                GameData.markPending(0);
            } else if (updateType == 8) {
                GameData.markPending(1);
            }
        }

        // Two booleans always close the message and are read after every entry has been consumed.
        GameData.setEnabledA(DataReader.readBoolean2(stream));
        GameData.setEnabledB(DataReader.readBoolean2(stream));
    }
}
