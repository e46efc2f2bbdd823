/*
 * Runs the country screen's member-rank lookup, abdication flow, country news tabs, invading-enemy
 * list and army tab layout. Per-frame update methods poll dialogs, lists and menu bars and send
 * network requests. Paired draw methods render the same static state. Shared static fields
 * (nextScreen, phaseDetailState, activeTab, selectedButton, the pending flags and the page-count
 * arrays) carry the state from one frame to the next. windowRect and panelBounds must be filled
 * before initLayout or the draw methods run, because every rectangle is derived from them.
 */
package unnamed;

public final class CountryScreen {
    /**
     * Width of the enemy-trends header window: the window is drawn at TipPanel.panelX + 5, so trimming
     * 10 leaves a 5-pixel margin on each side.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    private static int panelHeight;
    /**
     * Scales 5 pixels by the screen width relative to 240 using integer division, e.g. a width of
     * 480 gives 10 and a width of 250 gives 5.
     */
    private static int cellWidth = 5 * CountryScreen.screenWidth / 240;
    /**
     * Same scaling against a height of 320, e.g. 640 gives 10; cellHeight is subtracted twice from
     * the army list height in initLayout and refreshArmyInfo.
     */
    private static int cellHeight = 5 * CountryScreen.screenHeight / 320;
    /**
     * Read once at class initialisation; trend rows are 2 * lineHeight + 6 tall and the second
     * text line of a news row sits lineHeight below the first.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * updateStage sets this to 0 when a sub-flow ends and to 2 when the abdication flow moves on
     * to picking a successor.
     */
    static int mode;
    private static short[] panelBounds;
    private static short[] windowRect;
    private static short[] pageBounds;
    /**
     * Trend highlights and button highlights are drawn only while this equals 1.
     */
    private static int hasSelection;
    private static short[] listBounds;
    private static byte armyMode;
    private static byte armyFlag;
    private static byte armyIndex;
    static byte pageIndex;
    private static int itemCount;
    private static String applyReason;
    private static byte armyAction;
    private static byte memberIndex;
    private static short[] armyBounds;
    /**
     * Chooses the branch updateStage runs: 0 member rank list, 1 waiting for remote role info, 3
     * and 5 info panel, 13 abdication flow, 19 confirm dialog.
     */
    public static byte nextScreen;
    /**
     * Step within the abdication branch of updateStage: 7 confirm, 9 pick successor, 11 confirm
     * successor, 15 and 17 cancel an abdication in progress.
     */
    private static byte phaseDetailState;
    /**
     * 0 for the first news tab, 1 for the second, -1 before any tab is chosen; it also indexes the
     * rows of militaryInfo.
     */
    private static byte activeTab;
    /**
     * Focus in the trends view: 0 the list, 1 previous page, 2 page number, 3 next page.
     */
    private static byte selectedButton;
    private static short[] tabOneBounds;
    private static short[] tabTwoBounds;
    private static short[] declareRect;
    private static short[] downRect;
    private static short[] countRect;
    private static int itemHeight;
    /**
     * Set when a tab-0 news request is sent; while true no further tab-0 request is sent and an
     * empty list shows the waiting text instead of the empty-list text.
     */
    private static boolean cityLoaded;
    /**
     * Same role as cityLoaded, but for tab 1.
     */
    private static boolean leftFlag;
    private static byte enemyMode;
    // 1 while the list has focus, 0 while the menu bar has it
    private static byte enemyPageIndex;
    /**
     * Set when an enemy page request is sent; while true, new page requests are skipped, the list
     * is replaced by the waiting text and TipPanel.enableGlass runs every frame.
     */
    private static boolean enemyBusy;
    private static byte armyIndex3;
    private static byte armyLevel;
    private static short[] actionBounds0;
    private static short[] actionBounds1;
    private static short[] actionBounds2;
    private static short[] armyRect3;
    private static short[] armyLowerBounds;
    private static String[][] memberNames2;
    /**
     * One row per trend tab holding {total pages, current page}; drawTrends shows it as
     * "current/total".
     */
    private static short[][] militaryInfo;
    private static String[] militaryLabels;
    /**
     * Per-row value for tab 0, passed to requestMilitary when a row is activated.
     */
    private static long[] militaryScores;
    private static String[] detailLabels;
    private static long[] detailTimes;
    private static long countryId;
    private static String locationName;
    private static String countryLeader;
    private static String commanderName = "";
    private static int commanderX;
    private static int commanderY;
    /**
     * {current page, total pages} of the enemy list; null until loaded and reset to null when the
     * list closes.
     */
    private static int[] enemyPageCounts;
    private static String[] enemyNames;
    static short[][] armyStats;
    static String[][] allyKings;

    /**
     * Per-frame update for the branch named by nextScreen; returns 0 when the member rank list is
     * closed, passes on nonzero results from the info panel or confirm dialog, and otherwise
     * returns -1 to keep the screen running.
     */
    private static int updateStage() {
        if (nextScreen == 0) {
            int choice;
            if ((choice = updateMemberRank()) == 0) {
                return 0;
            }
            if (choice == 1) {
                // The player's own name opens the local role panel and state 42 instead of a
                // remote lookup.
                if (Player.getPlayerName().equals(memberNames2[memberIndex][ListManager.getSelected("memberrank")])) {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                } else if (memberIndex != 0 || !memberNames2[memberIndex][ListManager.getSelected("memberrank")].equals("")) {
                    nextScreen = 1;
                    ClanDiscipleManager.sendRoleInfoRequest(-1L, memberNames2[memberIndex][ListManager.getSelected("memberrank")]);
                    ClanDiscipleManager.openPage(0);
                    TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f", null));
                }
            }
        } else if (nextScreen == 1) {
            // A status of -1 means the lookup failed; the status is reset so the next lookup
            // starts clean, and control returns to the rank list.
            if (ClanDiscipleManager.getRoleStatus() == -1) {
                ClanDiscipleManager.resetRoleStatus();
                nextScreen = 0;
            } else {
                int status;
                if ((status = ClanDiscipleManager.handleInput()) == 0) {
                    nextScreen = 0;
                }
            }
        } else if (nextScreen == 3) {
            int infoResult;
            // A nonzero result is returned to the caller at once; mode falls back to 0 only once
            // the panel reports 0.
            if ((infoResult = updateInfoPanel()) != 0) {
                return infoResult;
            }
            mode = 0;
        } else if (nextScreen == 5) {
            int infoResult;
            if ((infoResult = updateInfoPanel()) != 0) {
                return infoResult;
            }
            mode = 0;
        } else if (nextScreen == 13) {
            // abdication: confirm, pick the successor, confirm the successor, then send the request
            int next;
            // TipPanel.checkTipResult gives 0 for confirm and 1 for cancel; any other value means the
            // dialog is still open, so the flow waits with -1.
            if (phaseDetailState == 7) {
                int answer;
                if ((answer = TipPanel.checkTipResult()) == 0) {
                    // skipFrame keeps the same key press from also acting on the rank list shown
                    // next.
                    GameScreen.skipFrame = true;
                    mode = 2;
                    phaseDetailState = 9;
                    showMemberRank();
                    next = -1;
                } else if (answer == 1) {
                    next = 0;
                } else {
                    next = -1;
                }
            } else if (phaseDetailState == 9) {
                int choice;
                if ((choice = updateMemberRank()) == 0) {
                    next = 0;
                } else {
                    // Only choice 1 (a member picked) advances; other nonzero results keep the
                    // list open.
                    if (choice == 1) {
                        GameScreen.skipFrame = true;
                        phaseDetailState = 11;
                        TipPanel.showDialog(LocaleStrings.localize(456, "re_\u63d0\u793a\u8ba9\u4f4d\u5bf9\u8c61", new String[][]{{"\u541b\u4e3b\u540d", memberNames2[memberIndex][ListManager.getSelected("memberrank")]}}), 0);
                    }
                    next = -1;
                }
            } else if (phaseDetailState == 11) {
                int answer;
                if ((answer = TipPanel.checkTipResult()) == 0) {
                    ListManager.getSelected("memberrank");
                    String memberName = memberNames2[memberIndex][ListManager.getSelected("memberrank")];
                    String requestName = "reqCountryAbdicate";
                    // The request carries one string, the successor's name, and is queued as
                    // packet 5167; the builder is released once its bytes have been taken.
                    DataReader.createOutput("reqCountryAbdicate");
                    DataReader.writeUTF(requestName, memberName);
                    byte[] payload = DataReader.toByteArray(requestName);
                    DataReader.closeOutput(requestName);
                    PacketBatch.addPayload((short) 5167, payload);
                    TipPanel.showInfoDialog(LocaleStrings.localize(458, "di_\u8054\u7f51\u8ba9\u4f4d\u4e2d", null));
                    next = 0;
                } else {
                    if (answer == 1) {
                        // Cancelling the second confirmation returns to the successor list instead
                        // of leaving the flow.
                        phaseDetailState = 9;
                    }
                    next = -1;
                }
            } else if (phaseDetailState == 15) {
                int selection;
                // 0 closes the flow, 1 shows the waiting dialog and sends the cancel request, and
                // anything else keeps polling.
                if ((selection = CityInfoPanel.pollSelection()) == 0) {
                    next = 0;
                } else if (selection == 1) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(459, "di_\u8054\u7f51\u53d6\u6d88\u4e2d", null));
                    sendCancelRequest();
                    next = 0;
                } else {
                    next = -1;
                }
            } else if (phaseDetailState == 17) {
                int answer;
                if ((answer = TipPanel.checkTipResult()) == 0) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(459, "di_\u8054\u7f51\u53d6\u6d88\u4e2d", null));
                    sendCancelRequest();
                    next = 0;
                } else if (answer == 1) {
                    next = 0;
                } else {
                    next = -1;
                }
            } else {
                next = -1;
            }
            int code = next;
            // Only a result of 0 ends the abdication flow; the method still returns -1, so the
            // caller keeps this screen.
            if (next == 0) {
                mode = 0;
            }
        } else if (nextScreen == 19) {
            int dialogResult;
            // A nonzero dialog result is passed back; on 0 the sub-flow ends.
            if ((dialogResult = GameScreen.pollConfirmDialog()) != 0) {
                return dialogResult;
            }
            mode = 0;
        }
        return -1;
    }

    /**
     * Maps a role-panel choice to the first abdication step: 1 asks to confirm a cancellation
     * (dialog 454, then phase 17) and 0 asks to confirm the abdication (dialog 455, then phase 7);
     * other values change nothing.
     */
    private static void handleDisownChoice(int choice) {
        if (choice == 1) {
            phaseDetailState = 17;
            TipPanel.showDialog(LocaleStrings.localize(454, "di_\u63d0\u793a\u53d6\u6d88\u7985\u8ba9", null), 0);
            return;
        }
        if (choice == 0) {
            phaseDetailState = 7;
            TipPanel.showDialog(LocaleStrings.localize(455, "di_\u63d0\u793a\u786e\u5b9a\u7985\u8ba9", null), 0);
        }
    }

    /**
     * Shows the news tab given by activeTab; the first visit to a tab clears its list and requests
     * page 1, and a later visit rebuilds the rows from the data already held. An activeTab of -1
     * is treated as tab 0.
     */
    private static void requestTrendsPage() {
        if (activeTab != 0 && activeTab != -1) {
            if (activeTab == 1) {
                if (!leftFlag) {
                    leftFlag = true;
                    ListManager.removeItems("trends");
                    requestCountryNews(1, 1);
                    return;
                }
                clearTrendContents();
            }
            return;
        }
        activeTab = 0;
        if (!cityLoaded) {
            cityLoaded = true;
            ListManager.removeItems("trends");
            requestCountryNews(0, 1);
            return;
        }
        clearTrendTitles();
    }

    /**
     * Acts on selectedButton in the active news tab: tab 0 button 0 requests the selected row's
     * details, 1 and 3 step one page within 1..total, and 2 opens a page-number input window.
     */
    private static void handleTrendButton() {
        if (activeTab == 0) {
            if (selectedButton == 0) {
                requestMilitary(militaryScores[ListManager.getSelected("trends")], "", 1);
                TipPanel.showInfoDialog(LocaleStrings.localize(460, "di_\u8054\u7f51\u8bf7\u6c42\u519b\u60c5", null));
                return;
            }
            if (selectedButton == 1) {
                // Example: current page 3 of 5 requests page 2; on page 1, or while a request is
                // pending, nothing happens.
                if (militaryInfo[0][1] > 1 && !cityLoaded) {
                    cityLoaded = true;
                    requestCountryNews(0, militaryInfo[0][1] - 1);
                    ListManager.removeItems("trends");
                    return;
                }
            } else if (selectedButton == 2) {
                // Prefills the "CountryTrepage" input window with the current page of the active
                // tab.
                WindowRegistry.addWindow("CountryTrepage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), new StringBuffer().append(militaryInfo[activeTab][1]).append("").toString(), 0, 1, 5, 1, false);
                return;
            } else {
                // The next page is requested only when current < total, e.g. 5 of 5 does nothing.
                if (selectedButton == 3 && militaryInfo[0][1] < militaryInfo[0][0] && !cityLoaded) {
                    cityLoaded = true;
                    requestCountryNews(0, militaryInfo[0][1] + 1);
                    ListManager.removeItems("trends");
                    return;
                }
            }
        } else if (activeTab == 1 && selectedButton != 0) {
            if (selectedButton == 1) {
                if (militaryInfo[1][1] > 1 && !leftFlag) {
                    leftFlag = true;
                    requestCountryNews(1, militaryInfo[1][1] - 1);
                    ListManager.removeItems("trends");
                    return;
                }
            } else if (selectedButton == 2) {
                WindowRegistry.addWindow("CountryTrepage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), new StringBuffer().append(militaryInfo[activeTab][1]).append("").toString(), 0, 1, 5, 1, false);
                return;
            } else {
                if (selectedButton == 3 && militaryInfo[1][1] < militaryInfo[1][0] && !leftFlag) {
                    leftFlag = true;
                    requestCountryNews(1, militaryInfo[1][1] + 1);
                    ListManager.removeItems("trends");
                }
            }
        }
    }

    /**
     * Draws the active news tab under a strip of height TipPanel.getFrameHeight(12) holding the two tab
     * icons, followed by the previous, page and next buttons below the panel.
     */
    private static void drawTrends() {
        int padding = TipPanel.getFrameHeight(12);
        short left = windowRect[0];
        int top = windowRect[1] + padding;
        if (ListManager.getItemCount("trends") <= 0) {
            TipPanel.drawWindow(5, left, top, windowRect[2], windowRect[3] - padding);
            // An empty list reads as still loading while the active tab's pending flag is set, and
            // as empty otherwise.
            TipPanel.drawOutlinedText(activeTab == 0 && cityLoaded || activeTab == 1 && leftFlag ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            // The scrollbar is drawn at the window's right edge minus 5, and drawing is then
            // clipped to the list area until the old clip is restored.
            ListManager.drawList("trends", windowRect[0] + windowRect[2] - 5, top, windowRect[3] - padding);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(windowRect[0], top - 3, windowRect[2], windowRect[3] - padding);
            short scrollTop = ListManager.getList("trends")[4];
            for (int i = 0; i < ListManager.getItemCount("trends"); i++) {
                int itemY;
                // A row is drawn if any part shows: e.g. itemY 40, itemHeight 30 and scrollTop 50
                // give 40 + 30 - 50 = 20 > 0, so the lower 20 pixels are visible.
                if ((itemY = ListManager.getItemOffset("trends", i)) + itemHeight - scrollTop > 0 && itemY - scrollTop <= windowRect[3] - padding) {
                    int highlight = hasSelection == 1 && selectedButton == 0 && ListManager.getSelected("trends") == i ? 1 : 0;
                    TipPanel.drawWindow(5, left, top + itemY - scrollTop, windowRect[2] - 10, 2 * lineHeight + 6);
                    int drawY = top + itemY - scrollTop;
                    int clippedHeight = itemHeight;
                    // drawY and clippedHeight bound the text to the visible strip, so wrapped text
                    // of a half-scrolled row stays inside the window.
                    if (drawY < top) {
                        drawY = top;
                    }
                    if (drawY + clippedHeight > top + windowRect[3] - padding) {
                        clippedHeight -= drawY + clippedHeight - (top + windowRect[3] - padding);
                    }
                    if (activeTab == 0) {
                        UiDraw.setColor(8321219);
                        UiDraw.getWrappedTextBottom(militaryLabels[i], left + 5, top + itemY - scrollTop + 3, left, drawY, windowRect[2] - 20, clippedHeight);
                    } else {
                        UiDraw.drawText(TipPanel.formatDateTime(detailTimes[i]), left + 5, top + itemY - scrollTop + 3, 0, 8321219);
                        // Each row scrolls under its own key "eventcontent" + i, and only when the
                        // text is wider than the window width minus 20.
                        ScrollTextManager.showScrollText(new StringBuffer().append("eventcontent").append(i).toString(), detailLabels[i], left + 5, top + itemY - scrollTop + lineHeight + 3, windowRect[2] - 20, UiDraw.stringWidth(detailLabels[i]) > windowRect[2] - 20, 6280918);
                    }
                    if (highlight != 0) {
                        // The highlight frame is 3 pixels larger on each side than the row window.
                        TipPanel.drawWindow(3, left - 2, top + itemY - 3 - scrollTop, windowRect[2] - 6, 2 * lineHeight + 6 + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(tabOneBounds[0], tabOneBounds[1], 12, tabOneBounds[2], activeTab == 0 ? 2399 : 2393, activeTab == 0);
        TipPanel.drawIconPanel(tabTwoBounds[0], tabTwoBounds[1], 12, tabTwoBounds[2], activeTab == 1 ? 2400 : 2394, activeTab == 1);
        TipPanel.drawIconPanel(declareRect[0], declareRect[1], 8, declareRect[2], 2612, selectedButton == 1 && hasSelection == 1);
        // Guards activeTab -1, which would otherwise index militaryInfo at -1.
        if (militaryInfo != null && activeTab != -1) {
            TipPanel.drawTextPanel(countRect[0], countRect[1], 8, countRect[2], new StringBuffer().append(militaryInfo[activeTab][1]).append("/").append(militaryInfo[activeTab][0]).toString(), selectedButton == 2 && hasSelection == 1);
        }
        TipPanel.drawIconPanel(downRect[0], downRect[1], 8, downRect[2], 2617, selectedButton == 3 && hasSelection == 1);
    }

    /**
     * Rebuilds the tab-0 rows by calling setItemSize once per label, each row 2 * lineHeight + 6
     * tall, so the row count matches the militaryLabels entries that drawTrends reads by index;
     * with null labels the list stays empty.
     */
    private static void clearTrendTitles() {
        ListManager.removeItems("trends");
        if (militaryLabels != null) {
            for (int i = 0; i < militaryLabels.length; i++) {
                ListManager.setItemSize("trends", 2 * lineHeight + 6);
            }
        }
        ListManager.selectItem("trends", 0);
    }

    /**
     * Same as clearTrendTitles, but sized from detailLabels for tab 1.
     */
    private static void clearTrendContents() {
        ListManager.removeItems("trends");
        if (detailLabels != null) {
            for (int i = 0; i < detailLabels.length; i++) {
                ListManager.setItemSize("trends", 2 * lineHeight + 6);
            }
        }
        ListManager.selectItem("trends", 0);
    }

    /**
     * Per-frame update of the invading-enemy list; returns 0 when the list is closed and -1
     * otherwise.
     */
    private static int updateEnemyTrends() {
        if (enemyMode == 0) {
            String listKey = "trendsEnemy";
            int found = 0;
            int actionState;
            if ((actionState = TipPanel.getActionState()) == 0) {
                // This key moves focus to the menu bar and selects its last filled slot
                // (firstFreeSlot - 1).
                if (WindowRegistry.isKeyPressed(262144)) {
                    MenuManager.setSelected(listKey, MenuManager.firstFreeSlot(listKey) - 1);
                    TipPanel.markActionTime();
                    enemyPageIndex = 0;
                    WindowRegistry.clearInput();
                }
                byte slot;
                // With the menu focused, key 1 on slot 1 or key 2 on slot 0 hands focus to the
                // list and moves the menu selection to the other slot.
                if ((slot = MenuManager.getSelected(listKey)) == 1 && WindowRegistry.isKeyPressed(1) && enemyPageIndex == 0) {
                    enemyPageIndex = 1;
                    MenuManager.setSelected(listKey, 0);
                    WindowRegistry.presentFrame();
                } else if (slot == 0 && WindowRegistry.isKeyPressed(2) && enemyPageIndex == 0) {
                    enemyPageIndex = 1;
                    MenuManager.setSelected(listKey, 1);
                    WindowRegistry.presentFrame();
                }
                String text;
                // A poll result ending in "2" means the selected slot was activated, and one
                // ending in "1" returns focus to the menu.
                if ((text = MenuManager.pollSelection(listKey, enemyPageIndex == 0 ? 3 : 2)).endsWith("2")) {
                    found = 1;
                } else if (text.endsWith("1")) {
                    enemyPageIndex = 0;
                }
                if (ListManager.getItemCount(listKey) <= 0) {
                    enemyPageIndex = 0;
                } else {
                    int count;
                    // ListManager.handleInput returns itemCount when focus moves past the last row
                    // (menu slot 1), -1 above the first (menu slot 0), 10000 or more on
                    // activation, and -100 or less when focus should stay on the list.
                    if ((count = ListManager.handleInput(listKey, enemyPageIndex == 1 ? 3 : 2)) == ListManager.getItemCount(listKey)) {
                        enemyPageIndex = 0;
                        MenuManager.setSelected(listKey, 1);
                        WindowRegistry.presentFrame();
                    } else if (count <= -100) {
                        enemyPageIndex = 1;
                    } else if (count >= 10000) {
                        enemyPageIndex = 1;
                        found = 1;
                    } else if (count == -1) {
                        enemyPageIndex = 0;
                        MenuManager.setSelected(listKey, 0);
                        WindowRegistry.presentFrame();
                    }
                }
            }
            int status;
            pageCheck: {
            // Slot actions run only with the menu focused: 0 reloads the current page, 1 and 3
            // step one page, 2 opens the page input, 4 closes the list and clears its data.
            if ((actionState == 2 || found != 0) && enemyPageIndex == 0) {
                byte page;
                if ((page = MenuManager.getSelected(listKey)) == 0) {
                    if (enemyPageCounts != null && !enemyBusy) {
                        requestMilitary(countryId, countryLeader, enemyPageCounts[0]);
                        enemyBusy = true;
                    }
                } else if (page == 1) {
                    if (enemyPageCounts != null && enemyPageCounts[0] > 1 && !enemyBusy) {
                        requestMilitary(countryId, countryLeader, enemyPageCounts[0] - 1);
                        enemyBusy = true;
                    }
                } else if (page == 2) {
                    if (enemyPageCounts != null && !enemyBusy) {
                        WindowRegistry.addWindow("compage", LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), new StringBuffer().append(enemyPageCounts[0]).append("").toString(), 0, 1, 5, 1, false);
                    }
                } else if (page == 3) {
                    if (enemyPageCounts != null && enemyPageCounts[0] < enemyPageCounts[1] && !enemyBusy) {
                        requestMilitary(countryId, countryLeader, enemyPageCounts[0] + 1);
                        enemyBusy = true;
                    }
                } else if (page == 4) {
                    MenuManager.removeMenu(listKey, true);
                    ListManager.removeList(listKey);
                    enemyPageCounts = null;
                    enemyNames = null;
                    status = 0;
                    break pageCheck;
                }
            }
            // page number typed into the page input window
            String text;
            int pageNumber;
            // A typed page is accepted only if it is numeric, differs from the current page and
            // lies within 1..total; e.g. with 4 pages "4" is requested but "5" is ignored and the
            // window stays open.
            if (!(text = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(text) && enemyPageCounts != null && !text.equals(new StringBuffer().append(enemyPageCounts[0]).append("").toString()) && (pageNumber = ThreadUtil.parseInt(text)) >= 1 && pageNumber <= enemyPageCounts[1]) {
                requestMilitary(countryId, countryLeader, pageNumber);
                enemyBusy = true;
                WindowRegistry.removeWindow("compage");
            }
                status = -1;
            }
            int code = status;
            if (status == 0) {
                return 0;
            }
        } else if (enemyMode == 1) {
            // In this mode only the menu bar is active: slot 0 requests page 0 and slot 1 closes
            // the menu.
            String listKey = "trendsEnemy";
            if (WindowRegistry.isKeyPressed(262144)) {
                MenuManager.setSelected(listKey, MenuManager.firstFreeSlot(listKey) - 1);
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            }
            String text;
            int status;
            if ((text = MenuManager.pollSelection(listKey, enemyPageIndex == 0 ? 3 : 2)).endsWith("2")) {
                byte page;
                if ((page = MenuManager.getSelected(listKey)) == 0) {
                    enemyBusy = true;
                    requestMilitary(countryId, countryLeader, 0);
                    status = -1;
                } else if (page == 1) {
                    MenuManager.removeMenu(listKey, true);
                    status = 0;
                } else {
                    status = -1;
                }
            } else {
                status = -1;
            }
            int code = status;
            if (status == 0) {
                return 0;
            }
        }
        // Runs every frame, not only on the frame of the request, for as long as enemyBusy stays
        // set.
        if (enemyBusy) {
            TipPanel.enableGlass();
        }
        return -1;
    }

    /**
     * Draws the enemy screen: the command bar page label, a header window with the location and
     * the coordinates, the title, then either the enemy rows or a waiting or empty message, and
     * the menu bar last.
     */
    private static void drawEnemyTrends() {
        GameScreen.showMessageId((short) 2618);
        if (enemyPageCounts != null) {
            CommandQueue.setLabel("trendsEnemy_page", new StringBuffer().append(enemyPageCounts[0]).append("/").append(enemyPageCounts[1]).toString());
        }
        String listKey = "trendsEnemy";
        int left = TipPanel.panelX + 5;
        int top = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
        UiDraw.drawText(locationName, left + 5, top + 5, 0, 8321219);
        // The second line joins label 461, countryLeader, the first character of commanderName and
        // the coordinates, e.g. "...(X 12,34)".
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(461, "di_\u5730\u70b9", null)).append(countryLeader).append("(").append(commanderName.substring(0, 1)).append(" ").append(commanderX).append(",").append(commanderY).append(")").toString(), left + 5, top + 5 + lineHeight, 0, 8321219);
        // The title sits just below the header window, panelHeight + 2 pixels from its top.
        int titleY = top + (panelHeight + 2);
        UiDraw.drawText(LocaleStrings.localize(462, "di_\u5165\u4fb5\u654c\u519b", null), left + 5, titleY + 5, 0, 16383799);
        short[] list = ListManager.getList(listKey);
        short listX = 0;
        short listY = 0;
        int listWidth = 0;
        short listHeight = 0;
        // ListManager list arrays hold x, y, width and height in slots 0 to 3 and the scroll offset
        // in slot 4; width is cut by 5 for the scrollbar, and with no list all bounds stay 0.
        if (list != null) {
            listX = ListManager.getList(listKey)[0];
            listY = ListManager.getList(listKey)[1];
            listWidth = ListManager.getList(listKey)[2] - 5;
            listHeight = ListManager.getList(listKey)[3];
        }
        // While a request is pending the old rows are hidden and the waiting text is shown in
        // their place.
        if (ListManager.getItemCount(listKey) > 0 && !enemyBusy) {
            ListManager.drawList(listKey, listX + listWidth, listY, listHeight);
            short scrollTop = ListManager.getList(listKey)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listX, listY - 3, listWidth, listHeight);
            for (int i = 0; i < ListManager.getItemCount(listKey); i++) {
                int itemSize = ListManager.getItemSize(listKey, i);
                int itemY;
                // Rows use their own ListManager heights, so the visibility test and the clipping use
                // itemSize per row instead of a fixed height.
                if ((itemY = ListManager.getItemOffset(listKey, i)) + itemSize - scrollTop > 0 && itemY - scrollTop <= listHeight) {
                    int highlight = ListManager.getSelected(listKey) == i && enemyPageIndex == 1 ? 1 : 0;
                    TipPanel.drawWindow(5, listX, listY + itemY - scrollTop, listWidth, itemSize);
                    int drawY;
                    if ((drawY = listY + itemY - scrollTop) < listY) {
                        drawY = listY;
                    }
                    int clippedHeight = itemSize;
                    if (drawY + clippedHeight > listY + listHeight) {
                        clippedHeight = listY + listHeight - drawY;
                    }
                    UiDraw.setColor(3328089);
                    UiDraw.getWrappedTextBottom(enemyNames[i], listX + 5, listY + itemY - scrollTop, listX + 5, drawY, listWidth - 15, clippedHeight);
                    if (highlight != 0) {
                        TipPanel.drawWindow(3, listX - 2, listY + itemY - 3 - scrollTop, listWidth + 4, itemSize + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            // An empty text panel is drawn as a footer below the list.
            TipPanel.drawTextPanel(listX - 2, listY + listHeight, 10, listWidth + 10, "", false);
        } else {
            TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
            TipPanel.drawOutlinedText(enemyBusy ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listY + 10, 8321219, 0, 0);
        }
        // The menu is drawn with focus only while enemyPageIndex is 0.
        MenuManager.renderMenu(listKey, enemyPageIndex == 0, true);
    }

    /**
     * Derives every rectangle of the army tab from windowRect and panelBounds, so both must be set
     * first; it also recreates the "tabarmy" list and the five check commands.
     */
    private static void initLayout() {
        // Example: cellWidth 5 gives slotWidth 60; a window 300 wide then gives gap (300 - 240) /
        // 3 = 20.
        int slotWidth = 50 + 2 * cellWidth;
        int headerHeight = TipPanel.getFrameHeight(8);
        int gap = (windowRect[2] - slotWidth * 4) / 3;
        itemHeight = (short) (headerHeight + 6);
        ListManager.removeList("tabarmy");
        // The list starts below the tab strip, leaves 10 pixels for the scrollbar and gives up two
        // rows of headerHeight + cellHeight at the bottom.
        ListManager.addList("tabarmy", new short[]{windowRect[0], (short) (windowRect[1] + TipPanel.getFrameHeight(12)), (short) (windowRect[2] - 10), (short) (windowRect[3] - TipPanel.getFrameHeight(12) - 2 * (headerHeight + cellHeight))});
        actionBounds0 = new short[]{(short) (windowRect[0] + 5), windowRect[1], (short) slotWidth, (short) headerHeight};
        actionBounds1 = new short[]{(short) (windowRect[0] + 5 + slotWidth + 5), windowRect[1], (short) slotWidth, (short) headerHeight};
        actionBounds2 = new short[]{(short) (windowRect[0] + 5 + 2 * (slotWidth + 5)), windowRect[1], (short) slotWidth, (short) headerHeight};
        // The declare, page and down buttons share this row, 3 pixels below the panel and spaced
        // slotWidth + gap apart; pageBounds reuses the declareRect position.
        short rowY = (short) (panelBounds[1] + panelBounds[3] + 3);
        declareRect = new short[]{panelBounds[0], rowY, (short) slotWidth, (short) headerHeight};
        countRect = new short[]{(short) (panelBounds[0] + gap + slotWidth), rowY, (short) slotWidth, (short) headerHeight};
        downRect = new short[]{(short) (panelBounds[0] + 2 * (gap + slotWidth)), rowY, (short) slotWidth, (short) headerHeight};
        CommandQueue.clearAll();
        String[] armyChecks = {"armycheck0", "armycheck1", "armycheck2", "armycheck3", "armycheck4"};
        for (int i = 0; i < armyChecks.length; i++) {
            CommandQueue.addPositionedCommand(armyChecks[i], 8, 2545, 2545, "", slotWidth);
        }
        // Both rectangles are right-aligned 10 pixels inside the window, one two header heights
        // plus cellWidth above the bottom and one a single header height above it.
        armyRect3 = new short[]{(short) (windowRect[0] + windowRect[2] - 10 - slotWidth), (short) (windowRect[1] + windowRect[3] - headerHeight * 2 - cellWidth), (short) slotWidth, (short) headerHeight};
        armyLowerBounds = new short[]{(short) (windowRect[0] + windowRect[2] - 10 - slotWidth), (short) (windowRect[1] + windowRect[3] - headerHeight), (short) slotWidth, (short) headerHeight};
        pageBounds = new short[]{panelBounds[0], (short) (panelBounds[1] + panelBounds[3] + 3), (short) slotWidth, (short) headerHeight};
        // -1 means no army entry is chosen yet.
        armyIndex3 = -1;
    }

    /**
     * Resets the army list to seven rows of equal height, selects row 0, and rebuilds the
     * "amryinfo" menu group with checkboxes placed from the new row offsets.
     */
    private static void refreshArmyInfo() {
        itemHeight = TipPanel.getFrameHeight(8) + 6;
        ListManager.removeItems("tabarmy");
        // Recomputes the list height with the same formula initLayout uses, so it stays correct
        // even if the frame heights changed.
        ListManager.getList("tabarmy")[3] = (short) (windowRect[3] - TipPanel.getFrameHeight(12) - 2 * TipPanel.getFrameHeight(8) - 2 * cellHeight);
        for (int column = 0; column < 7; column++) {
            ListManager.setItemSize("tabarmy", itemHeight);
        }
        ListManager.selectItem("tabarmy", 0);
        armyLevel = 0;
        int slotWidth = 50 + 2 * cellWidth;
        // The checkbox y adds TipPanel.getFrameHeight(12) because the list begins that far below
        // windowRect[1], which keeps each box level with its row.
        int headerHeight = TipPanel.getFrameHeight(12);
        String panelKey = "amryinfo";
        String[] armyChecks = {"armycheck0", "armycheck1", "armycheck2", "armycheck3", "armycheck4"};
        MenuManager.removeMenu(panelKey, false);
        MenuManager.addGroup(panelKey);
        // check boxes sit beside list rows 1, 2, 3, 5 and 6
        MenuManager.addItemAt(panelKey, armyChecks[0], windowRect[0] + windowRect[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 1) + windowRect[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[1], windowRect[0] + windowRect[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 2) + windowRect[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[2], windowRect[0] + windowRect[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 3) + windowRect[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[3], windowRect[0] + windowRect[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 5) + windowRect[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[4], windowRect[0] + windowRect[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 6) + windowRect[1] + headerHeight);
    }
}
