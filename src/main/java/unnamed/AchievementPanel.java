package unnamed;

/**
 * The achievement and nickname panel (GameStateMachine state 66; also run inside the social
 * screen's king info, ClanDiscipleManager views 17 and 18), and the tip that tells of a newly
 * reached achievement over any screen past the login (states above 4). All state is static, so
 * there is one panel at a time.
 *
 * The achievement page has four tabs (all, not reached, reached, ranking), a summary line (points,
 * rank, done over total) and one page of ten rows; a row opens its detail, whose confirm button
 * claims the reward of a reached achievement through the task reward request of
 * AchieveTaskScreen (claim source 1, whose reply asks this panel to refresh). The nickname page
 * lists the nicknames; the detail of an owned one puts it on. Focus (focus) is 0 on the list and
 * 1 to 4 on the buttons prev, page, next and back; the up and down keys move along the buttons,
 * left and right change the tab, the right soft key leaves.
 *
 * Requests (reply code = request code + 0x7000), all big-endian as DataOutputStream writes them:
 * - 0x1180 a page of achievements: {byte tab (0 all, 1 not reached, 2 reached); short page}
 *   -> 0x8180 {byte tab; short page; short pageCount; byte n; n x {long id; UTF name; byte
 *   status (0 not open, 1 not done, 2 done with its reward to claim, 3 reached)}}
 * - 0x1182 a page of the ranking: {short page} -> 0x8182 {short page; short pageCount; short
 *   ownRank; byte n; n x {short place; UTF name; long points}}
 * - 0x1184 an achievement's detail: {long id} -> 0x8184 {long id; byte status; UTF name; UTF
 *   text (condition and reward)}
 * - 0x1186 the summary, empty payload -> 0x8186 {int points; short rank; short total; short done}
 * - 0x1188 the nicknames, empty payload -> 0x8188 {byte n; n x {long id; UTF name; UTF text;
 *   byte state (0 not owned, 1 owned, 2 worn)}}
 * - 0x118A wear a nickname: {long id} -> 0x818A {byte result; UTF message; result 0: long id}
 * Pushed by the server:
 * - 0x818B achievements just reached: {byte n; n x {long id; UTF name}}
 */
public final class AchievementPanel {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int lineHeight = UiDraw.getFontHeight();
    private static int gap = TipPanel.getFrameHeight(8);
    /** Grows with the screen width from a 240 px base, as the task panel's does. */
    private static int scale = 5 * screenWidth / 240;
    private static int buttonWidth = 2 * scale + 40;
    private static final short PADDING = 10;
    private static final short PANEL_PADDING = 5;

    private static String tabKey = "achievelabel";
    private static String listKey = "achievementlist";
    private static String pageKey = "achievepage";

    private static final short[][] TAB_ICONS = {{3450, 3449}, {3468, 3467}, {3472, 3471}, {2215, 2214}};
    /** Row images of the statuses 2 and 3. */
    private static final short[] STATUS_IMAGES = {0, 0, 1992, 3377};

    // ---- the panel ----
    /** 0 the achievements, 1 the nicknames. */
    private static int kind;
    /** Between enterPanel and the tick that leaves. */
    private static boolean open;
    /** The tab asked for by setTabType, taken when the achievement page opens. */
    private static int tabType;
    /** The tab whose rows are shown; -1 until the first tick asks for one. */
    private static int tabIndex = -1;
    /** 0 the list, 1 prev, 2 the page number, 3 next, 4 back. */
    private static int focus;
    /** A page is asked for and not answered yet. */
    private static boolean loading;
    /** The detail dialog (GameScreen.showDialog) is open for detailId. */
    private static boolean detailOpen;
    private static long detailId = -1L;
    private static int detailRow = -1;
    private static int rowHeight;
    private static short[] panelRect;
    private static short[] backBounds;
    private static short[] prevBounds;
    private static short[] nextBounds;
    private static short[] pageBounds;

    // ---- the achievements ----
    /** Ids of the rows of the page shown; not null once the summary or a page has arrived. */
    static long[] achieveRecords;
    static String[] achieveNames;
    static byte[] achieveStates;
    static int page = 1;
    static int pageCount = 1;
    static short[] rankPlaces;
    static String[] rankNames;
    static long[] rankPoints;
    static int totalCount;
    static int doneCount;
    static int points;
    private static int ownRank;
    /** 0 the summary was not asked for, 1 it was, 2 it arrived. */
    private static int requestState;

    // ---- the nicknames ----
    static long[] nickIds;
    /** Not null once the nickname list has arrived. */
    static String[] nickNames;
    private static String[] nickTexts;
    private static byte[] nickStates;
    /** How many of the nicknames the player owns. */
    static int nickCount;
    private static boolean nickRequested;
    /** The worn nickname shown beside the lord's name in the role panel: its id (null when none is worn) and its name. */
    static Long current;
    static String name = "";
    /** The colours of the worn nickname, one per honour level from level 1. */
    static int[] colors = {8321219, 65280, 39423, 16750848, 16711680};

    // ---- the tip ----
    private static boolean tipShowing;
    /** Names pushed by 0x818B that no tip has shown yet. */
    private static String[] tipQueue;
    private static String tipText = "";
    /** GameStateMachine's prevState from before the tip, given back when the tip closes. */
    private static int pendingAction;
    /** Seconds the tip stays up when it is not tapped. */
    private static int idleSeconds = 9;
    private static long tipStart;
    private static int[] tipRect;

    /**
     * Opens the achievement page (kind 0) on the tab last given to setTabType, or the nickname
     * page (kind 1), asking for what it shows.
     */
    public static void enterPanel(int panelKind) {
        kind = panelKind;
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        int w = screenWidth - 20;
        if (w < 240) {
            w = screenWidth;
        }
        short[] menuBounds = {(short) ((screenWidth - w) / 2), 0, (short) w, (short) screenHeight};
        // The summary takes three lines above the panel; the button row takes the 35 pixels below.
        panelRect = new short[] {(short) (menuBounds[0] + PADDING), (short) (menuBounds[1] + 3 * lineHeight + 5 + PADDING),
                (short) (menuBounds[2] - 2 * PADDING), (short) (menuBounds[3] - 3 * lineHeight - 5 - PADDING - 35)};
        int wm = (panelRect[2] - 4 - 4 * buttonWidth) / 3;
        int buttonY = panelRect[1] + panelRect[3] + 3;
        backBounds = new short[] {(short) (panelRect[0] + panelRect[2] - buttonWidth - 2), (short) buttonY, (short) buttonWidth, (short) gap};
        prevBounds = new short[] {(short) (panelRect[0] + 2), (short) buttonY, (short) buttonWidth, (short) gap};
        pageBounds = new short[] {(short) (panelRect[0] + 2 + buttonWidth + wm), (short) buttonY, (short) buttonWidth, (short) gap};
        nextBounds = new short[] {(short) (panelRect[0] + 2 + 2 * buttonWidth + 2 * wm), (short) buttonY, (short) buttonWidth, (short) gap};
        TabStrip.removeTab(tabKey);
        if (kind == 0) {
            TabStrip.addTab(tabKey, panelRect);
            for (int i = 0; i < TAB_ICONS.length; i++) {
                TabStrip.addTabItem(tabKey, TAB_ICONS[i], null);
            }
            TabStrip.setSelectedIndex(tabKey, tabType);
        }
        int listY = panelRect[1] + lineHeight + 5;
        ListManager.removeList(listKey);
        ListManager.addList(listKey, new short[] {(short) (panelRect[0] + PANEL_PADDING), (short) listY,
                (short) (panelRect[2] - 20), (short) (panelRect[1] + panelRect[3] - listY - 10)});
        rowHeight = GameScreen2.getTileY(1992, 0) + 3;
        if (rowHeight < lineHeight + 6) {
            rowHeight = lineHeight + 6;
        }
        WindowRegistry.removeWindow(pageKey);
        open = true;
        tabIndex = -1;
        focus = 0;
        detailOpen = false;
        loading = false;
        if (kind == 1) {
            nickRequested = false;
            requestNicknameList();
            loading = nickNames == null;
            fillList();
        }
        getRequestState();
        GameScreen.setEnabled(false);
    }

    /**
     * The tab the achievement page shows: 0 all, 1 not reached, 2 reached, 3 the ranking. Given
     * before enterPanel it is the tab the page opens on; given after, the page changes to it.
     */
    public static void setTabType(int tab) {
        tabType = tab;
        if (kind == 0 && open) {
            TabStrip.setSelectedIndex(tabKey, tab);
        }
    }

    /**
     * Runs the panel one frame: 0 once it is left, -1 while it stays.
     */
    public static int tick() {
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
            return -1;
        }
        if (detailOpen) {
            int answer = GameScreen.pollConfirmDialog();
            if (answer >= 0) {
                detailOpen = false;
                if (answer == 1) {
                    confirmDetail();
                }
            }
            return -1;
        }
        if (kind == 0) {
            TabStrip.handleKey(tabKey, 3);
            int tab = TabStrip.getSelectedIndex(tabKey);
            if (tab < 0) {
                tab = 0;
            }
            if (tab != tabIndex) {
                tabIndex = tab;
                requestPage(1);
            }
            String typed = WindowRegistry.getWindowText(pageKey);
            if (!typed.equals("")) {
                WindowRegistry.removeWindow(pageKey);
                if (ThreadUtil.isNumeric(typed)) {
                    int wanted = ThreadUtil.parseInt(typed);
                    if (wanted >= 1 && wanted <= pageCount && wanted != page) {
                        requestPage(wanted);
                    }
                }
            }
        }
        int cmd = TipPanel.getActionState();
        boolean confirm = false;
        if (cmd == 0) {
            if (WindowRegistry.fillRect(1, backBounds[0], backBounds[1], backBounds[2], backBounds[3])) {
                focus = 4;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (kind == 0 && WindowRegistry.fillRect(1, nextBounds[0], nextBounds[1], nextBounds[2], nextBounds[3])) {
                focus = 3;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (kind == 0 && WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
                focus = 2;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (kind == 0 && WindowRegistry.fillRect(1, prevBounds[0], prevBounds[1], prevBounds[2], prevBounds[3])) {
                focus = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                focus = 4;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (focus != 0) {
                // The nickname page has only the back button below its list.
                if (WindowRegistry.isKeyPressed(1)) {
                    focus = kind == 0 && focus > 1 ? focus - 1 : 0;
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (focus < 4) {
                        focus++;
                    }
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    confirm = true;
                    WindowRegistry.clearInput();
                }
            } else if (ListManager.getItemCount(listKey) == 0) {
                // an empty list hands the down key to the buttons
                if (WindowRegistry.isKeyPressed(2)) {
                    focus = kind == 0 ? 1 : 4;
                    WindowRegistry.clearInput();
                }
            } else {
                int row = ListManager.handleInput(listKey, 3);
                if (row >= 10000) {
                    confirm = true;
                } else if (row <= -100) {
                    confirm = true;
                } else if (row == ListManager.getItemCount(listKey)) {
                    // past the last row the focus goes to the buttons
                    focus = kind == 0 ? 1 : 4;
                }
            }
        }
        if (cmd != 2 && !confirm) {
            return -1;
        }
        if (focus == 0) {
            openDetail(ListManager.getSelected(listKey));
        } else if (focus == 1) {
            if (page > 1) {
                requestPage(page - 1);
            }
        } else if (focus == 2) {
            WindowRegistry.addWindow(pageKey, LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), page + "", 0, 1, 5, 1, false);
        } else if (focus == 3) {
            if (page < pageCount) {
                requestPage(page + 1);
            }
        } else if (focus == 4) {
            WindowRegistry.clearInput();
            WindowRegistry.removeWindow(pageKey);
            ListManager.removeList(listKey);
            TabStrip.removeTab(tabKey);
            open = false;
            return 0;
        }
        return -1;
    }

    /**
     * Draws the panel over the whole screen, with the detail dialog and any tip dialog on top.
     */
    public static void draw() {
        GameScreen.releaseBackup();
        TipPanel.drawWindow(1, 0, 0, screenWidth, screenHeight);
        int headerY = panelRect[1] - 3 * lineHeight - 5;
        TipPanel.drawIconPanel((screenWidth - panelRect[2]) / 2, headerY - 2, 9, panelRect[2], 3502, false);
        if (kind == 0) {
            TabStrip.paintTab(tabKey);
        }
        int summaryY = headerY + gap;
        TipPanel.drawWindow(5, panelRect[0] + 2, summaryY, panelRect[2] - 4, 5 + 2 * lineHeight);
        if (kind == 0) {
            String cost = LocaleStrings.localize(1922, "re_\u6807\u9898\u6210\u5c31\u70b9\u6570", new String[][] {{"\u6570\u503c", points + ""}});
            String progress = LocaleStrings.localize(1923, "di_\u6807\u9898\u5b8c\u6210\u5ea6", null) + "\uff1a" + doneCount + "/" + totalCount;
            UiDraw.drawText(cost, panelRect[0] + 5, summaryY + 2, 0, 8321219);
            UiDraw.drawText("\u6392\u884c\uff1a" + ownRank + " ", panelRect[0] + 5, summaryY + 2 + lineHeight, 0, 8321219);
            UiDraw.drawText(progress, panelRect[0] + 5 + UiDraw.stringWidth(cost), summaryY + 2 + lineHeight, 0, 8321219);
        } else {
            UiDraw.drawText(LocaleStrings.localize(1780, "di_\u6807\u9898\u79f0\u53f7", null) + "\uff1a" + nickCount + "/"
                    + (nickIds == null ? 0 : nickIds.length), panelRect[0] + 5, summaryY + 2, 0, 8321219);
        }
        short[] list = ListManager.getList(listKey);
        int x = list[0];
        int y = list[1];
        int width = panelRect[2] - 10;
        int count = ListManager.getItemCount(listKey);
        if (count <= 0) {
            TipPanel.drawWindow(5, x, y, width, list[3]);
            TipPanel.drawOutlinedText(loading ? LocaleStrings.localize(2059, "di_\u63d0\u793a\u6210\u5c31\u5217\u8868\u8bf7\u6c42", null)
                    : LocaleStrings.localize(2060, "di_\u63d0\u793a\u6682\u65e0\u6210\u5c31\u4fe1\u606f", null), x + 5, y + 5, 8321219, 0, 0);
        } else {
            ListManager.drawList(listKey, x + width, y, list[3]);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x, y - 3, width, list[3] + 3);
            short scroll = list[4];
            int selected = ListManager.getSelected(listKey);
            for (int i = 0; i < count; i++) {
                int rowY = y + ListManager.getItemOffset(listKey, i) - scroll;
                // rows wholly outside the list area are not drawn
                if (rowY + rowHeight < y || rowY > y + list[3]) {
                    continue;
                }
                drawRow(i, x, rowY, width - 10);
                if (focus == 0 && selected == i) {
                    TipPanel.drawWindow(3, x - 2, rowY - 3, width - 6, rowHeight + 6);
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(backBounds[0], backBounds[1], 8, backBounds[2], 2547, focus == 4);
        if (kind == 0) {
            TipPanel.drawIconPanel(prevBounds[0], prevBounds[1], 8, prevBounds[2], 2612, focus == 1);
            TipPanel.drawTextPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], page + "/" + pageCount, focus == 2);
            TipPanel.drawIconPanel(nextBounds[0], nextBounds[1], 8, nextBounds[2], 2617, focus == 3);
        }
        if (loading) {
            TipPanel.enableGlass();
        }
        if (detailOpen) {
            GameScreen.drawMessage();
        }
        if (TipPanel.tipVisible) {
            TipPanel.drawTipOverlay();
        }
    }

    private static void drawRow(int i, int x, int rowY, int width) {
        int textY = rowY + (rowHeight - lineHeight) / 2;
        if (kind == 1) {
            TipPanel.drawWindow(nickStates[i] == 0 ? 8 : 5, x, rowY, width, rowHeight);
            String state = nickStates[i] == 2 ? "\u4f7f\u7528\u4e2d" : nickStates[i] == 1 ? "\u5df2\u83b7\u5f97" : "\u672a\u83b7\u5f97";
            UiDraw.drawText((i + 1) + "." + nickNames[i] + "(" + state + ")", x + 5, textY, 0, 8321219);
        } else if (tabIndex == 3) {
            TipPanel.drawWindow(5, x, rowY, width, rowHeight);
            UiDraw.drawText(rankPlaces[i] + "." + rankNames[i] + "(" + rankPoints[i] + ")", x + 5, textY, 0, 8321219);
        } else {
            byte status = achieveStates[i];
            TipPanel.drawWindow(status == 0 ? 8 : 5, x, rowY, width, rowHeight);
            String[] flags = {LocaleStrings.localize(1924, "di_\u6807\u9898\u672a\u5f00\u542f", null),
                    LocaleStrings.localize(1925, "di_\u6807\u9898\u672a\u5b8c\u6210", null),
                    LocaleStrings.localize(1926, "di_\u6807\u9898\u5df2\u5b8c\u6210", null),
                    LocaleStrings.localize(1927, "di_\u6807\u9898\u5df2\u8fbe\u6210", null)};
            // An achievement not yet open keeps its name hidden.
            String name = status == 0 ? "??????" : achieveNames[i];
            UiDraw.drawText(((page - 1) * 10 + i + 1) + "." + name + "(" + flags[status] + ")", x + 5, textY, 0, 8321219);
            if (status >= 2) {
                int image = STATUS_IMAGES[status];
                GameScreen2.drawImage(image, x + width - GameScreen2.getTileX(image, 0) - 5,
                        rowY + (rowHeight - GameScreen2.getTileY(image, 0)) / 2, 0);
            }
        }
    }

    /**
     * A row's detail: an achievement's is asked for, a nickname's is shown at once with the
     * button that wears it when it is owned and not worn.
     */
    private static void openDetail(int row) {
        if (row < 0 || row >= ListManager.getItemCount(listKey)) {
            return;
        }
        detailRow = row;
        if (kind == 1) {
            detailId = nickIds[row];
            GameScreen.showDialog(nickNames[row] + "\n" + nickTexts[row], (short) 3497, null, nickStates[row] == 1 ? 1 : 0);
            detailOpen = true;
        } else if (tabIndex != 3 && achieveStates[row] != 0) {
            detailId = achieveRecords[row];
            String out = "reqChieveDetail";
            DataReader.createOutput(out);
            DataReader.writeLong(out, detailId);
            byte[] payload = DataReader.toByteArray(out);
            DataReader.closeOutput(out);
            PacketBatch.addPayload((short) 0x1184, payload);
            TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
        }
    }

    // The confirm button of the detail: claim the achievement's reward, or wear the nickname.
    private static void confirmDetail() {
        if (kind == 1) {
            String out = "reqUseNickName";
            DataReader.createOutput(out);
            DataReader.writeLong(out, detailId);
            byte[] payload = DataReader.toByteArray(out);
            DataReader.closeOutput(out);
            PacketBatch.addPayload((short) 0x118A, payload);
            TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
        } else {
            AchieveTaskScreen.setClaimSource(1);
            AchieveTaskScreen.requestAward(detailId, null);
            TipPanel.showInfoDialog(LocaleStrings.localize(1929, "di_\u63d0\u793a\u9886\u53d6\u6210\u5c31", null));
        }
    }

    // Asks for one page of the tab shown: the ranking has its own request.
    private static void requestPage(int wanted) {
        String out;
        short code;
        if (tabIndex == 3) {
            out = "reqChieveRank";
            code = 0x1182;
            DataReader.createOutput(out);
        } else {
            out = "reqChieveList";
            code = 0x1180;
            DataReader.createOutput(out);
            DataReader.writeByte(out, (byte) tabIndex);
        }
        DataReader.writeShort(out, (short) wanted);
        byte[] payload = DataReader.toByteArray(out);
        DataReader.closeOutput(out);
        PacketBatch.addPayload(code, payload);
        loading = true;
        ListManager.removeItems(listKey);
    }

    // One list row per achievement, ranking place or nickname held.
    private static void fillList() {
        ListManager.removeItems(listKey);
        int count = 0;
        if (kind == 1) {
            count = nickIds == null ? 0 : nickIds.length;
        } else if (tabIndex == 3) {
            count = rankPlaces == null ? 0 : rankPlaces.length;
        } else if (achieveStates != null) {
            count = achieveStates.length;
        }
        for (int i = 0; i < count; i++) {
            ListManager.setItemSize(listKey, rowHeight);
        }
        ListManager.selectItem(listKey, 0);
    }

    /**
     * Asks for the page shown again, and with summary also for the summary (a claim changes
     * both).
     */
    public static void refresh(boolean summary) {
        if (summary) {
            requestState = 0;
            getRequestState();
        }
        if (kind == 0 && tabIndex >= 0 && open) {
            requestPage(page);
        }
    }

    /**
     * Asks for the summary once, the first time it is needed; 0 nothing asked, 1 waiting, 2
     * loaded.
     */
    public static int getRequestState() {
        if (requestState == 0) {
            PacketBatch.addPayload((short) 0x1186, new byte[0]);
            requestState = 1;
        }
        return requestState;
    }

    /** Asks for the nickname list once, while none has arrived. */
    public static void requestNicknameList() {
        if (nickNames == null && !nickRequested) {
            PacketBatch.addPayload((short) 0x1188, new byte[0]);
            nickRequested = true;
        }
    }

    // ---- the tip ----

    public static boolean isTipShowing() {
        return tipShowing;
    }

    /** True while achievements reached are waiting for a tip to show them. */
    public static boolean shouldRequestList() {
        return tipQueue != null;
    }

    public static void setPendingAction(int prevState) {
        pendingAction = prevState;
    }

    /**
     * Opens the tip on the achievements waiting, centred a third down the screen (as the task
     * panel's tip), and asks for the summary again.
     */
    public static void resetPanel() {
        StringBuffer text = new StringBuffer(LocaleStrings.localize(1927, "di_\u6807\u9898\u5df2\u8fbe\u6210", null)).append("\uff1a");
        for (int i = 0; i < tipQueue.length; i++) {
            text.append(i == 0 ? "" : ",").append(tipQueue[i]);
        }
        tipText = text.toString();
        tipQueue = null;
        int w = GameScreen2.getTileX(3374, 0);
        int h = GameScreen2.getTileY(3374, 0);
        int textWidth = UiDraw.stringWidth(tipText) + 20;
        if (w < textWidth) {
            w = textWidth < screenWidth ? textWidth : screenWidth;
        }
        if (h < lineHeight + 10) {
            h = lineHeight + 10;
        }
        tipRect = new int[] {(screenWidth - w) / 2, screenHeight / 3 - h / 3, w, h};
        tipStart = GameStateMachine.getElapsed();
        tipShowing = true;
        requestState = 0;
        getRequestState();
    }

    /** Seconds the tip stays when it is not tapped. */
    public static void setIdleScreen(int seconds) {
        idleSeconds = seconds;
    }

    /**
     * Draws the tip over the screen of this frame. A tap on it opens the reached achievements
     * (state 66, whose prevState is the screen the tip came over); once its time is up it closes
     * and GameStateMachine gets its earlier prevState back.
     */
    public static void updateTip() {
        if (WindowRegistry.fillRect(1, tipRect[0], tipRect[1], tipRect[2], tipRect[3])) {
            WindowRegistry.clearInput();
            tipShowing = false;
            GameStateMachine.setState(66);
            setTabType(2);
            enterPanel(0);
            return;
        }
        if (GameStateMachine.getElapsed() - tipStart >= idleSeconds * 1000L) {
            tipShowing = false;
            GameStateMachine.setPrevState(pendingAction);
            return;
        }
        GameScreen2.drawImage(3374, tipRect[0] + (tipRect[2] - GameScreen2.getTileX(3374, 0)) / 2, tipRect[1], 0);
        TipPanel.drawOutlinedText(tipText, tipRect[0] + (tipRect[2] - UiDraw.stringWidth(tipText)) / 2,
                tipRect[1] + (tipRect[3] - lineHeight) / 2, 16383799, 0, 0);
    }

    // ---- replies ----

    /** A page of achievements; one of another tab than the shown one is read and dropped. */
    public static void onPacket8180(String key) {
        byte tab = DataReader.readByte2(key);
        int replyPage = DataReader.readShort2(key);
        int replyPages = DataReader.readShort2(key);
        byte n = DataReader.readByte2(key);
        long[] ids = new long[n];
        String[] names = new String[n];
        byte[] states = new byte[n];
        for (int i = 0; i < n; i++) {
            ids[i] = DataReader.readLong2(key);
            names[i] = DataReader.readUTF2(key);
            states[i] = DataReader.readByte2(key);
        }
        if (kind != 0 || tab != tabIndex) {
            return;
        }
        achieveRecords = ids;
        achieveNames = names;
        achieveStates = states;
        page = replyPage;
        pageCount = replyPages < 1 ? 1 : replyPages;
        loading = false;
        fillList();
    }

    /** A page of the ranking. */
    public static void onPacket8182(String key) {
        int replyPage = DataReader.readShort2(key);
        int replyPages = DataReader.readShort2(key);
        ownRank = DataReader.readShort2(key);
        byte n = DataReader.readByte2(key);
        rankPlaces = new short[n];
        rankNames = new String[n];
        rankPoints = new long[n];
        for (int i = 0; i < n; i++) {
            rankPlaces[i] = DataReader.readShort2(key);
            rankNames[i] = DataReader.readUTF2(key);
            rankPoints[i] = DataReader.readLong2(key);
        }
        if (kind == 0 && tabIndex == 3) {
            page = replyPage;
            pageCount = replyPages < 1 ? 1 : replyPages;
            loading = false;
            fillList();
        }
    }

    /** An achievement's detail, shown with the claim button when its reward waits. */
    public static void onPacket8184(String key) {
        long id = DataReader.readLong2(key);
        byte status = DataReader.readByte2(key);
        String name = DataReader.readUTF2(key);
        String text = DataReader.readUTF2(key);
        TipPanel.setTipVisible(false);
        if (id != detailId) {
            return;
        }
        GameScreen.showDialog(name + "\n" + text, (short) 3497, null, status == 2 ? 1 : 0);
        detailOpen = true;
    }

    /** The summary. */
    public static void onPacket8186(String key) {
        points = DataReader.readInt2(key);
        ownRank = DataReader.readShort2(key);
        totalCount = DataReader.readShort2(key);
        doneCount = DataReader.readShort2(key);
        requestState = 2;
        if (achieveRecords == null) {
            achieveRecords = new long[0];
        }
    }

    /** The nicknames. */
    public static void onPacket8188(String key) {
        byte n = DataReader.readByte2(key);
        nickIds = new long[n];
        nickNames = new String[n];
        nickTexts = new String[n];
        nickStates = new byte[n];
        nickCount = 0;
        for (int i = 0; i < n; i++) {
            nickIds[i] = DataReader.readLong2(key);
            nickNames[i] = DataReader.readUTF2(key);
            nickTexts[i] = DataReader.readUTF2(key);
            nickStates[i] = DataReader.readByte2(key);
            if (nickStates[i] != 0) {
                nickCount++;
            }
            if (nickStates[i] == 2) {
                wear(i);
            }
        }
        if (kind == 1 && open) {
            loading = false;
            fillList();
        }
    }

    /** The answer to wearing a nickname: on success the one worn before is only owned again. */
    public static void onPacket818A(String key) {
        byte result = DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        if (result == 0) {
            long worn = DataReader.readLong2(key);
            for (int i = 0; nickIds != null && i < nickIds.length; i++) {
                if (nickStates[i] == 2) {
                    nickStates[i] = 1;
                }
                if (nickIds[i] == worn) {
                    nickStates[i] = 2;
                    wear(i);
                }
            }
        }
        TipPanel.showSureDialog(message);
    }

    private static void wear(int i) {
        current = new Long(nickIds[i]);
        name = nickNames[i];
    }

    /** The honour level that a number of achievement points reaches: one level per 100 points, up to the colours there are. */
    static int levelOf(int points) {
        int level = points / 100;
        return level < colors.length ? level : colors.length;
    }

    /** Achievements just reached: they wait for the next tip, and the summary is stale. */
    public static void onPacket818B(String key) {
        byte n = DataReader.readByte2(key);
        int old = tipQueue == null ? 0 : tipQueue.length;
        String[] names = new String[old + n];
        for (int i = 0; i < old; i++) {
            names[i] = tipQueue[i];
        }
        for (int i = 0; i < n; i++) {
            DataReader.readLong2(key);
            names[old + i] = DataReader.readUTF2(key);
        }
        if (names.length > 0) {
            tipQueue = names;
        }
        requestState = 0;
    }
}
