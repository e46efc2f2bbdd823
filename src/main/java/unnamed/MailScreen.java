/*
 * Runs a mail and message screen from static state in a per-frame loop. open() resets the shared
 * managers and lays out the frame, update() reads input once per frame and returns -1 when the
 * user leaves through the close button, and draw() paints whatever screenState selects. Two mail
 * boxes of 50 slots each live in parallel arrays: box 0 holds received entries of every type and
 * box 1 holds sent mail. The on* packet handlers fill and merge these arrays, keeping cached
 * bodies and battle data by mail id. Requests are built with DataReader and queued on PacketBatch,
 * and replies arrive later, so views show placeholder text until a handler fills the tables. Views
 * are rebuilt by setting a tab index such as menuTab or mailSubTab to -1, which the next update()
 * treats as a change.
 */
package unnamed;

/**
 * 邮件界面 (类似邮箱系统, 有正文,有发件人,有标题).
 */
public final class MailScreen {
    /**
     * Screen and font metrics are read once, when the class is initialized, so every rectangle
     * built below is sized for the display present at that moment.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int fontHeight = UiDraw.getFontHeight();
    private static int itemHeight = TipPanel.getFrameHeight(8);
    /**
     * Scales a 5-pixel margin by screen width against a 240-pixel base, using integer division: a
     * width of 240 gives 5, 320 gives 6 and 480 gives 10. The button widths below add twice this
     * value.
     */
    private static int spacing = 5 * screenWidth / 240;
    /**
     * rowGap, panelWidth and panelHeight are shared scratch sizes. The compose layout, every
     * detail view and the battle sub-panels each overwrite them, so a view's draw code must only
     * run after that view's own init has set them.
     */
    private static int rowGap = 0;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    /**
     * With spacing 5 this is 50 pixels and wideButtonWidth is 70; initBattle widens its two
     * stacked buttons by a further 30 pixels.
     */
    private static int buttonWidth = 40 + 2 * spacing;
    private static int wideButtonWidth = 60 + 2 * spacing;
    /**
     * Chooses what update() and draw() run: 0 is the tabbed list, the STATE_* values pick a detail
     * view, and 7 shows the delete or mark-read confirmation dialog.
     */
    private static int screenState;
    private static int STATE_IDLE = 0;
    private static int STATE_DETAIL = 1;
    private static int STATE_BATTLE = 2;
    private static int STATE_SYS_DETAIL = 3;
    private static int STATE_MAIL_DETAIL = 4;
    private static int STATE_PROCESS = 5;
    private static int STATE_CONFIRM = 7;
    /**
     * Image id pairs for the four top tabs, added in this order to the "menu" tab strip by
     * layout(). The strip's selected index is what menuTab follows.
     */
    private static short[][] menuItems = {{2332, 2327}, {2333, 2328}, {2334, 2329}, {2335, 2330}};
    /**
     * Rectangles here and below are {x, y, width, height} arrays. listArea lies inside listFrame
     * below the title tile, and the close, mark-read and delete-all buttons sit just under
     * listFrame.
     */
    private static short[] menuFrame;
    private static short[] listFrame;
    private static short[] listArea;
    private static short[] closeButton;
    private static short[] upButton;
    private static short[] downButton;
    /**
     * confirmKind picks the request sent when the confirmation is accepted: 0 deletes and 1 marks
     * as read. confirmCode is the category byte passed to requestDelete with it.
     */
    private static byte confirmKind;
    private static byte confirmCode;
    /**
     * 0 sends input to the active tab's content; 1 means the close button holds focus, and an
     * activation then leaves the screen.
     */
    private static byte focusArea;
    /**
     * Index of the top tab whose list is currently built. -1 makes update() rebuild on its next
     * frame whatever tab the strip shows.
     */
    private static byte menuTab;
    /**
     * Height of a message list row: 2 * (fontHeight + 2), never less than 50. It is recomputed
     * whenever a top tab is rebuilt.
     */
    private static short rowHeight;
    /**
     * Focus inside a list tab: 0 is the list, 1 the button under upButton (mark all read) and 2
     * the button under downButton (delete all). On the compose page the same field indexes the
     * seven compose controls, 0 to 6.
     */
    private static byte selectedRow;
    private static short[] tabButtonsAll;
    private static short[] tabButtonsDoc;
    private static short[] tabButtonsMail;
    private static short[] tabButtonsSys;
    /**
     * Document sub-tab 0 to 3. It is set to -1 right after the tab is built so that the next frame
     * fills the list for sub-tab 0.
     */
    private static byte docSubTab;
    private static short[] mailTabA;
    private static short[] mailTabB;
    private static short[] mailTabC;
    /**
     * Mail sub-tab: 0 is the inbox (type 32 entries of box 0), 1 is sent mail (box 1) and 2 is the
     * compose page. It is -1 while waiting for tabPending to choose one.
     */
    private static byte mailSubTab;
    /**
     * openCompose sets these so that the mail tab opens on a chosen sub-tab. The mail branch of
     * update() applies them once and resets tabPendingValue to 0.
     */
    private static boolean tabPending;
    private static byte tabPendingValue;
    /**
     * Becomes 1 when the receiver equals localized string 1659, the text that compose control 2
     * writes, and 0 otherwise. sendMail receives it as the kind byte.
     */
    private static byte receiverType;
    /**
     * Compose control rectangles, handed to ButtonPad in a fixed order. Control 0
     * (composeSendButton) opens the mailer chooser, 1 requests social info, 2 fills in string
     * 1659, 3 to 5 are the receiver, title and content fields, and 6 (composeContentButton) sends.
     */
    private static short[] composeSendButton;
    private static short[] composeRecvButton;
    private static short[] composeContentButton;
    private static short[] composeTitleButton;
    private static short[] composeReceiverField;
    private static short[] composeTitleField;
    private static short[] composeContentField;
    /**
     * Compose text kept across frames. Each frame on the compose page copies any non-empty text
     * from the matching input window into these fields.
     */
    private static String composeReceiver = "";
    private static String composeTitle = "";
    private static String composeContent = "";
    /**
     * Candidate receivers for the mailer chooser, as parallel arrays indexed by list row. They are
     * set by onMailers or setMailers.
     */
    public static String[] senderNames;
    public static byte[] senderSexes;
    public static byte[] senderLevels;
    public static String[] senderServers;
    private static long[] mailIds;
    private static short[] mailFlags;
    /**
     * True from the moment a mailer list is requested until onMailers arrives. During that time
     * drawMailerChooser shows a waiting text instead of rows.
     */
    public static boolean requestBusy;
    /**
     * Mailer chooser focus: 0 is the list, 1 is its return button.
     */
    private static byte mailerChoice;
    private static short[] sysTabA;
    private static short[] sysTabB;
    private static short[] sysTabC;
    private static short[] sysTabD;
    /**
     * System sub-tab 0 to 3. It is set to -1 after the tab is built so that the next frame loads
     * sub-tab 0.
     */
    private static byte sysTab;
    /**
     * Ids of the rows in the list now shown, in row order. Handlers and draw code map a row back
     * to its table slot through indexOf.
     */
    private static long[] visibleMailIds;
    /**
     * Type of the opened entry as passed to openMail: 16, 17, 18, 32, 33 or 48 to 51. Only 33
     * makes currentIndex refer to box 1; every other value refers to box 0.
     */
    private static byte currentBox;
    /**
     * Slot of the opened mail in its box's tables. draw() recomputes it every frame from lastIndex
     * and lastIndexBase.
     */
    private static int currentIndex;
    static long currentMailId;
    private static short[] detailDeleteBtn;
    private static short[] detailReturnBtn;
    /**
     * Focus inside a detail view. In updateDetail, 0 is the scrolled text, 1 the delete button and
     * 2 the return button. The other detail views use 0 for the text and 1 for their buttons.
     */
    private static byte detailState;
    /**
     * 0 for the document view and 1 for the type 18 view; it only chooses the heading image in
     * drawDetail.
     */
    private static byte detailMode;
    /**
     * Battle report sub-view: 0 is the tabbed summary, 1 the combat process pager, 2 the result
     * text, 3 the "enemylose" panel and 4 the "enemyEnelose" panel.
     */
    private static byte battleState;
    /**
     * Pager text: either null, the localized string 133 placeholder, or the joined entries of a
     * page. processPanelState is 0 while the text has focus and 1 while the buttons do;
     * processSource stores openProcess's argument.
     */
    private static String processText;
    private static byte processPanelState;
    private static byte processSource;
    /**
     * Content rectangle of the battle views. battleWidth actually holds a height: battleRect[3]
     * minus two button rows and 10 pixels.
     */
    private static short[] battleRect;
    /**
     * Battle summary tab, or -1 to force its content to rebuild. Tab 0 shows summary lines with
     * check buttons, tab 1 shows battleItems and tab 2 lists battleTexts. battleDetailState 1 puts
     * focus on the bottom buttons and 0 on the tab's content.
     */
    private static byte battleKind;
    private static byte battleDetailState;
    private static short battleWidth;
    private static short[][] battleMenuButtons = {{2385, 2384}, {2389, 2388}, {2357, 2356}};
    /**
     * Snapshot taken by openMail: the slot that was opened and box 0's id count at that moment.
     * draw() uses them to follow the mail when entries are added in front.
     */
    private static int lastIndexBase;
    private static int lastIndex;
    /**
     * State of the "enemylose" panel. loseKind is its tab (0 lists defenderGenes, 1 shows the unit
     * table), and loseDetailState 1 puts focus on its return button.
     */
    private static byte loseDetailState;
    private static byte loseKind;
    private static short[][] loseMenuButtons = {{3090, 3089}, {3098, 3097}};
    /**
     * Unit ids for the enemylose unit table, built by initLoseUnits from loseUnits and then the
     * loseUnitsExtra ids not already listed.
     */
    private static short[] loseRowIds;
    /**
     * Same roles as the lose fields, for the "enemyEnelose" panel, which shows attackerGenes and
     * enemyUnits.
     */
    private static int eneDetailState;
    private static int eneKind;
    private static short[][] eneMenuButtons = {{3092, 3091}, {3104, 3103}};
    /**
     * Mail detail sub-view: 0 is the message with its buttons, 1 the mailer chooser, and 2 the
     * role panel run by ClanDiscipleManager.
     */
    private static byte subScreen;
    /**
     * Tables indexed first by box (0 or 1) and then by slot 0 to 49. An id or type of -1 marks an
     * empty slot.
     */
    private static long[][] mailIdTable;
    private static byte[][] mailTypeTable;
    private static long[][] mailExtraTable;
    private static String[][] senderTable;
    private static String[][] titleTable;
    private static String[][] contentTable;
    private static long[][] timeTable;
    private static byte[][] readTable;
    /**
     * Set when a list refresh brings new mail into box 0. update() clears it and rebuilds the
     * current tab on that same frame.
     */
    private static boolean dataReady;
    /**
     * Battle report data for each box 0 slot. readContent fills it for type 16 entries, and list
     * refreshes carry it over by mail id. A null battleNames entry means the report has not been
     * read yet.
     */
    private static byte[] battleLevels;
    private static String[] battleNames;
    private static String[] battleExtras;
    private static String[][] attackerGenes;
    private static String[][] defenderGenes;
    private static int[] battleCounts;
    private static short[][][] enemyUnits;
    private static int[] lossCounts;
    private static short[][][] loseUnits;
    private static short[][][] loseUnitsExtra;
    private static String[] battleItems;
    private static String[][] battleTexts;
    private static String[] battleResults;
    /**
     * Unread count of box 0 after the last list refresh. The next refresh compares against it to
     * detect new mail.
     */
    private static int lastUnreadCount;
    /**
     * Tells onContent how to treat the next content reply. 0 reads it into the opened mail, 3
     * opens the notice picked by onMailList, and any other value passes the packet to
     * ClanDiscipleManager.
     */
    private static int pendingAction;
    /**
     * Combat process cache. pageKey is the record key of pageTexts, totalEntries the number of
     * entries, pageCount and currentPage come from the server, and pagesPerView is the number of
     * entries shown per page.
     */
    private static long pageKey = -1L;
    private static int pageCount;
    private static int currentPage;
    private static int totalEntries;
    private static int pagesPerView;
    private static String[] pageTexts;
    /**
     * Holds the page number last passed to requestProcess; onProcess compares it with pageCount.
     */
    private static int pageSize;

    /**
     * Clears the shared menu, command, image and list managers before laying out, because every
     * view below registers entries under fixed names that leftovers would collide with. It also
     * hides city map flicker layer 1 and calls GameScreen.setEnabled(false) while the screen is
     * up.
     */
    public static void open() {
        MenuManager.clearAll();
        CommandQueue.clearAll();
        ImageCache.clearAll();
        ListManager.clearAll();
        screenState = 0;
        layout();
        CityMap.setFlickerVisible(1, false);
        GameScreen.setEnabled(false);
    }

    /**
     * Handles one frame of input. It returns -1 only when the user leaves the list through the
     * close button and 0 otherwise; detail views hand control back by setting screenState to 0.
     */
    public static int update() {
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() == 0) {
                // While a tip panel is visible it takes all input; result 0 dismisses it.
                TipPanel.setTipVisible(false);
            }
        } else if (screenState == 0) {
            // Action state 0 lets this frame read input. Action state 2, or a confirm key recorded
            // in confirmed, activates whatever holds focus in the block further down.
            int action = TipPanel.getActionState();
            int confirmed = 0;
            if (action == 0) {
                // A true result from WindowRegistry.fillRect over a rectangle is how this screen
                // detects a hit on it. Hitting the close button only moves focus to it and marks
                // the action time.
                if (WindowRegistry.fillRect(1, closeButton[0], closeButton[1], closeButton[2], closeButton[3])) {
                    focusArea = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else if (!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                    // While the close button has focus, key code 1 returns focus to the content,
                    // key code 2 keeps it on the button, and key 65536 counts as a confirm.
                    if (focusArea != 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            focusArea = 0;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(2)) {
                            focusArea = 1;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(65536)) {
                            WindowRegistry.clearInput();
                            confirmed = 1;
                        }
                    }
                    // TabStrip may change the top tab from keys. Comparing its index with menuTab
                    // below decides whether this frame handles input or rebuilds.
                    TabStrip.handleKey("menu", 2);
                    byte selTab = (byte) TabStrip.getSelectedIndex("menu");
                    // New mail flagged by onMailList is consumed here. When it is set, the frame
                    // skips input and falls into the rebuild branch, so the current tab lists the
                    // new data. isBusy() reads the same flag, which has just been cleared.
                    boolean hadNewData = dataReady;
                    dataReady = false;
                    if (!hadNewData && selTab == menuTab && !isBusy()) {
                        int tabResult = -1;
                        // Tab 0 lists every used slot of box 0. Its branches leave result 1 to
                        // hand focus to the close button and -1 to keep it where it is.
                        if (menuTab == 0) {
                            int result;
                            allInput: {
                                // Touching the mark-read or delete-all button focuses it as row 1
                                // or row 2. The action itself runs later, when action state 2
                                // reaches handleAllList.
                                if (WindowRegistry.fillRect(1, upButton[0], upButton[1], upButton[2], upButton[3])) {
                                    selectedRow = 1;
                                    focusArea = 0;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                    result = -1;
                                } else if (WindowRegistry.fillRect(1, downButton[0], downButton[1], downButton[2], downButton[3])) {
                                    selectedRow = 2;
                                    focusArea = 0;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                    result = -1;
                                } else if (WindowRegistry.isKeyPressed(8)) {
                                    TabStrip.setSelectedIndex("menu", 1);
                                    WindowRegistry.clearInput();
                                    result = 1;
                                } else {
                                    // With a bulk button focused, key code 2 moves right, and
                                    // moving past row 2 hands focus to the close button. Key code
                                    // 1 moves left, and reaching 0 returns focus to the list.
                                    if (selectedRow != 0) {
                                        if (WindowRegistry.isKeyPressed(2)) {
                                            if (selectedRow >= 2) {
                                                result = 1;
                                                break allInput;
                                            }
                                            selectedRow++;
                                            WindowRegistry.presentFrame();
                                        } else if (WindowRegistry.isKeyPressed(65536)) {
                                            WindowRegistry.clearInput();
                                            handleAllList();
                                        } else if (WindowRegistry.isKeyPressed(1)) {
                                            selectedRow--;
                                            WindowRegistry.presentFrame();
                                        }
                                    }
                                    int picked;
                                    // List input runs in mode 3 while the list itself has focus
                                    // and mode 2 otherwise. A result of 10000 or more runs the
                                    // handler, -100 or less puts focus on the list, and a result
                                    // equal to the item count while the list is focused moves
                                    // focus to row 1.
                                    if ((picked = ListManager.handleInput("all", focusArea == 0 && selectedRow == 0 ? 3 : 2)) >= 10000) {
                                        handleAllList();
                                    } else if (picked <= -100) {
                                        focusArea = 0;
                                        selectedRow = 0;
                                    } else if (picked == ListManager.getItemCount("all") && selectedRow == 0) {
                                        selectedRow = 1;
                                    }
                                    result = -1;
                                }
                            }
                            tabResult = result;
                        } else if (menuTab == 1) {
                            // Tab 1 has four document sub-tabs. The previous sub-tab is kept so
                            // that the code below can detect a change after input.
                            byte prevSubTabIdx = docSubTab;
                            int result;
                            docInput: {
                                if (WindowRegistry.fillRect(1, upButton[0], upButton[1], upButton[2], upButton[3])) {
                                    selectedRow = 1;
                                    focusArea = 0;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.fillRect(1, downButton[0], downButton[1], downButton[2], downButton[3])) {
                                    selectedRow = 2;
                                    focusArea = 0;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.fillRect(1, tabButtonsAll[0], tabButtonsAll[1], tabButtonsAll[2], tabButtonsAll[3])) {
                                    docSubTab = 0;
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.fillRect(1, tabButtonsDoc[0], tabButtonsDoc[1], tabButtonsDoc[2], tabButtonsDoc[3])) {
                                    docSubTab = 1;
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.fillRect(1, tabButtonsMail[0], tabButtonsMail[1], tabButtonsMail[2], tabButtonsMail[3])) {
                                    docSubTab = 2;
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.fillRect(1, tabButtonsSys[0], tabButtonsSys[1], tabButtonsSys[2], tabButtonsSys[3])) {
                                    docSubTab = 3;
                                    WindowRegistry.clearInput();
                                } else {
                                    // Keys 8 and 4 step through the sub-tabs. Stepping past the
                                    // last or the first selects the neighbouring top tab, which is
                                    // rebuilt on the next frame.
                                    if (WindowRegistry.isKeyPressed(8)) {
                                        if (docSubTab == 3) {
                                            TabStrip.setSelectedIndex("menu", 2);
                                            WindowRegistry.clearInput();
                                            result = 1;
                                            break docInput;
                                        }
                                        docSubTab++;
                                    } else if (WindowRegistry.isKeyPressed(4)) {
                                        if (docSubTab == 0) {
                                            TabStrip.setSelectedIndex("menu", 0);
                                            WindowRegistry.clearInput();
                                            result = 1;
                                            break docInput;
                                        }
                                        docSubTab--;
                                    }
                                    // Bulk-button focus moves the same way as on tab 0, but here
                                    // key 65536 runs handleDocList directly and every branch
                                    // presents a frame.
                                    if (selectedRow != 0) {
                                        if (WindowRegistry.isKeyPressed(2)) {
                                            if (selectedRow >= 2) {
                                                result = 1;
                                                break docInput;
                                            }
                                            selectedRow++;
                                        } else if (WindowRegistry.isKeyPressed(65536)) {
                                            handleDocList();
                                        } else if (WindowRegistry.isKeyPressed(1)) {
                                            selectedRow--;
                                        }
                                        WindowRegistry.presentFrame();
                                    }
                                    int picked;
                                    if ((picked = ListManager.handleInput("doc", focusArea == 0 && selectedRow == 0 ? 3 : 2)) >= 10000) {
                                        handleDocList();
                                    } else if (picked <= -100) {
                                        focusArea = 0;
                                        selectedRow = 0;
                                    } else if (picked == ListManager.getItemCount("doc") && selectedRow == 0) {
                                        selectedRow = 1;
                                    }
                                }
                                // 子标签切换后重建公文列表
                                if (prevSubTabIdx != docSubTab || docSubTab == -1) {
                                    // Sub-tab -1 also triggers a rebuild, which is how the first
                                    // frame after the tab opens fills sub-tab 0. Sub-tab 0 lists
                                    // only unread entries of the document group, types 15 to 19.
                                    // Sub-tabs 1, 2 and 3 list every entry of type 17, 16 and 18,
                                    // read or not.
                                    if (docSubTab != 0 && docSubTab != -1) {
                                        if (docSubTab == 1) {
                                            ListManager.removeList("doc");
                                            // The list is placed below the sub-tab row: moved down
                                            // and shortened by the height of a style 12 frame,
                                            // with one rowHeight item per id.
                                            ListManager.addList("doc", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                                            ListManager.removeItems("doc");
                                            int length = (visibleMailIds = filterIds(17, 2)).length;
                                            for (int row = 0; row < length; row++) {
                                                ListManager.setItemSize("doc", rowHeight);
                                            }
                                        } else if (docSubTab == 2) {
                                            ListManager.removeList("doc");
                                            ListManager.addList("doc", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                                            ListManager.removeItems("doc");
                                            int length = (visibleMailIds = filterIds(16, 2)).length;
                                            for (int row = 0; row < length; row++) {
                                                ListManager.setItemSize("doc", rowHeight);
                                            }
                                        } else if (docSubTab == 3) {
                                            ListManager.removeList("doc");
                                            ListManager.addList("doc", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                                            int length = (visibleMailIds = filterIds(18, 2)).length;
                                            for (int row = 0; row < length; row++) {
                                                ListManager.setItemSize("doc", rowHeight);
                                            }
                                        }
                                    } else {
                                        // The -1 case is normalized to 0 before sub-tab 0's unread
                                        // list is built.
                                        docSubTab = 0;
                                        ListManager.removeList("doc");
                                        ListManager.addList("doc", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                                        ListManager.removeItems("doc");
                                        int length = (visibleMailIds = filterIds(19, 0)).length;
                                        for (int row = 0; row < length; row++) {
                                            ListManager.setItemSize("doc", rowHeight);
                                        }
                                    }
                                    // Scrolling titles are keyed by row number, so they are reset
                                    // whenever the rows change meaning; focus then returns to the
                                    // list.
                                    ScrollTextManager.clearScrollTexts();
                                    focusArea = 0;
                                    selectedRow = 0;
                                }
                                result = -1;
                            }
                            tabResult = result;
                        } else if (menuTab == 2) {
                            // Tab 2 holds the inbox, sent mail and compose sub-tabs. The pending
                            // sub-tab is applied after prevSubTab is taken, so after a rebuild,
                            // when mailSubTab is -1, it always reads as a change and builds its
                            // content.
                            byte prevSubTab = mailSubTab;
                            if (tabPending) {
                                tabPending = false;
                                mailSubTab = tabPendingValue;
                                tabPendingValue = 0;
                            }
                            // Hits on the bulk buttons and on the three sub-tab rectangles are
                            // checked before the keys below.
                            if (WindowRegistry.fillRect(1, upButton[0], upButton[1], upButton[2], upButton[3])) {
                                selectedRow = 1;
                                focusArea = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, downButton[0], downButton[1], downButton[2], downButton[3])) {
                                selectedRow = 2;
                                focusArea = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, mailTabA[0], mailTabA[1], mailTabA[2], mailTabA[3])) {
                                mailSubTab = 0;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, mailTabB[0], mailTabB[1], mailTabB[2], mailTabB[3])) {
                                mailSubTab = 1;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, mailTabC[0], mailTabC[1], mailTabC[2], mailTabC[3])) {
                                mailSubTab = 2;
                                WindowRegistry.clearInput();
                            }
                            int result;
                            mailInput: {
                                // Key 8 past the compose page moves to the system tab, and key 4
                                // before the inbox moves to the document tab.
                                if (WindowRegistry.isKeyPressed(8)) {
                                    if (mailSubTab >= 2) {
                                        TabStrip.setSelectedIndex("menu", 3);
                                        WindowRegistry.clearInput();
                                        result = 1;
                                        break mailInput;
                                    }
                                    mailSubTab++;
                                } else if (WindowRegistry.isKeyPressed(4)) {
                                    if (mailSubTab == 0) {
                                        TabStrip.setSelectedIndex("menu", 1);
                                        WindowRegistry.clearInput();
                                        result = 1;
                                        break mailInput;
                                    }
                                    mailSubTab--;
                                }
                                // When the sub-tab is the same as last frame, input is handled;
                                // otherwise the else part rebuilds that sub-tab's content.
                                if (prevSubTab == mailSubTab && mailSubTab != -1) {
                                    if (mailSubTab == 2) {
                                        // Text typed into the input windows opened by controls 3
                                        // to 5 comes back here. An empty window leaves the stored
                                        // value as it was.
                                        if (!WindowRegistry.getWindowText("receiver").equals("")) {
                                            composeReceiver = WindowRegistry.getWindowText("receiver");
                                        }
                                        if (!WindowRegistry.getWindowText("title").equals("")) {
                                            composeTitle = WindowRegistry.getWindowText("title");
                                        }
                                        if (!WindowRegistry.getWindowText("content").equals("")) {
                                            composeContent = WindowRegistry.getWindowText("content");
                                        }
                                        // The receiver is compared on every frame, so typing
                                        // string 1659 by hand also selects kind 1 for sendMail.
                                        if (composeReceiver.equals(LocaleStrings.localize(1659, "di_\u5ba2\u670d", null))) {
                                            receiverType = 1;
                                        } else {
                                            receiverType = 0;
                                        }
                                        // The order of this array fixes the control numbers that
                                        // selectedRow, handleMailList and drawMailList use.
                                        short[][] buttons = new short[7][];
                                        buttons[0] = composeSendButton;
                                        buttons[1] = composeRecvButton;
                                        buttons[2] = composeTitleButton;
                                        buttons[3] = composeReceiverField;
                                        buttons[4] = composeTitleField;
                                        buttons[5] = composeContentField;
                                        buttons[6] = composeContentButton;
                                        byte picked;
                                        // ButtonPad results: 7 hands focus to the close button;
                                        // 100 or more focuses control picked - 100 and runs it;
                                        // -100 or less focuses control -picked - 100; any other
                                        // value except -1 just moves focus. For example, 103
                                        // focuses control 3 and opens the receiver window. The
                                        // byte cast holds all these values.
                                        if ((picked = (byte) ButtonPad.handleInput(selectedRow, buttons)) == 7) {
                                            result = 1;
                                        } else {
                                            if (picked >= 100) {
                                                selectedRow = (byte) (picked - 100);
                                                focusArea = 0;
                                                handleMailList();
                                            } else if (picked <= -100) {
                                                selectedRow = (byte) (-picked - 100);
                                                focusArea = 0;
                                            } else if (picked != -1) {
                                                selectedRow = picked;
                                            }
                                            result = -1;
                                        }
                                    } else {
                                        // Inbox and sent lists use the same row handling as tab 0,
                                        // except that key 65536 on a bulk button runs
                                        // handleMailList and ends this frame's input.
                                        if (selectedRow != 0) {
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                if (selectedRow >= 2) {
                                                    result = 1;
                                                    break mailInput;
                                                }
                                                selectedRow++;
                                            } else {
                                                if (WindowRegistry.isKeyPressed(65536)) {
                                                    handleMailList();
                                                    result = -1;
                                                    break mailInput;
                                                }
                                                if (WindowRegistry.isKeyPressed(1)) {
                                                    selectedRow--;
                                                }
                                            }
                                            WindowRegistry.presentFrame();
                                        }
                                        int picked;
                                        if ((picked = ListManager.handleInput("mail", focusArea == 0 && selectedRow == 0 ? 3 : 2)) >= 10000) {
                                            handleMailList();
                                        } else if (picked <= -100) {
                                            focusArea = 0;
                                            selectedRow = 0;
                                        } else if (picked == ListManager.getItemCount("mail") && selectedRow == 0) {
                                            selectedRow = 1;
                                        }
                                        result = -1;
                                    }
                                } else {
                                    // Sub-tabs 1 and 2 get their own setup; 0 and -1 fall to the
                                    // inbox build in the else part.
                                    if (mailSubTab != 0 && mailSubTab != -1) {
                                        if (mailSubTab == 1) {
                                            // Choosing the sent sub-tab asks the server for the
                                            // sent list and shows the cached box 1 meanwhile.
                                            // onSentList rebuilds the list when the reply comes.
                                            PacketBatch.addPayload((short) 4378, new byte[]{1});
                                            reloadSentList();
                                        } else if (mailSubTab == 2) {
                                            // 写信页: 计算按钮与输入框的位置
                                            ListManager.removeItems("mail");
                                            // Compose layout example with listArea width 200 and
                                            // height 240, tab height 20, itemHeight 24, fontHeight
                                            // 16 and width 60: rowGap = (240 - 20 - 48 - 48) / 6 =
                                            // 20 and gap = (200 - 180) / 4 = 5, so the three top
                                            // controls sit at x offsets 5, 70 and 135.
                                            int width = 50 + 2 * spacing;
                                            int tabHeight = TipPanel.getFrameHeight(12);
                                            rowGap = (listArea[3] - tabHeight - 2 * itemHeight - 3 * fontHeight) / 6;
                                            int gap = (listArea[2] - width * 3) / 4;
                                            composeSendButton = new short[]{(short) (listArea[0] + gap), (short) (listArea[1] + tabHeight + rowGap), (short) width,
                                                    (short) itemHeight};
                                            composeRecvButton = new short[]{(short) (listArea[0] + gap * 2 + width), (short) (listArea[1] + tabHeight + rowGap),
                                                    (short) width, (short) itemHeight};
                                            composeTitleButton = new short[]{(short) (listArea[0] + gap * 3 + width * 2), (short) (listArea[1] + tabHeight + rowGap),
                                                    (short) width, (short) itemHeight};
                                            // The send control is centred on the screen rather
                                            // than on listArea, one rowGap above the bottom of the
                                            // list.
                                            composeContentButton = new short[]{(short) ((screenWidth - width) / 2), (short) (listArea[1] + listArea[3] - itemHeight - rowGap),
                                                    (short) width, (short) itemHeight};
                                            // The field panel is four fifths of the list width
                                            // (listArea[2] << 2 multiplies by 4). Its height is
                                            // what remains after the tab row, the two button rows
                                            // and four gaps.
                                            panelWidth = (listArea[2] << 2) / 5;
                                            panelHeight = listArea[3] - tabHeight - 2 * itemHeight - 4 * rowGap;
                                            int fieldTop = composeTitleButton[1] + itemHeight + rowGap;
                                            int fieldWidth = panelWidth / 2;
                                            int labelWidth = UiDraw.stringWidth(new StringBuffer()
                                                    .append(LocaleStrings.localize(1660, "di_\u6536\u4ef6\u4eba", null)).append("\uff1a")
                                                    .toString());
                                            // The label plus the field is centred, and all three
                                            // fields share the x just after the receiver label.
                                            // fieldGap spreads them so that their tops are
                                            // fieldGap + fontHeight apart, which drawMailList
                                            // relies on to move the focus frame.
                                            int fieldLeft = (screenWidth - labelWidth - fieldWidth) / 2;
                                            int fieldGap = (panelHeight - 3 * fontHeight) / 4;
                                            composeReceiverField = new short[]{(short) (fieldLeft + labelWidth), (short) (fieldTop + fieldGap), (short) fieldWidth,
                                                    (short) fontHeight};
                                            composeTitleField = new short[]{(short) (fieldLeft + labelWidth), (short) (fieldTop + 2 * fieldGap + fontHeight), (short) fieldWidth,
                                                    (short) fontHeight};
                                            composeContentField = new short[]{(short) (fieldLeft + labelWidth), (short) (fieldTop + 3 * fieldGap + 2 * fontHeight),
                                                    (short) fieldWidth, (short) fontHeight};
                                            // Focus starts on control 0, the mailer chooser.
                                            selectedRow = 0;
                                        }
                                    } else {
                                        // The inbox, also reached from -1, lists every type 32
                                        // entry of box 0 regardless of its read flag.
                                        mailSubTab = 0;
                                        ListManager.removeList("mail");
                                        ListManager.addList("mail",
                                                new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2],
                                                (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                                        int length = (visibleMailIds = filterIds(32, 2)).length;
                                        for (int row = 0; row < length; row++) {
                                            ListManager.setItemSize("mail", rowHeight);
                                        }
                                    }
                                    ScrollTextManager.clearScrollTexts();
                                    selectedRow = 0;
                                    focusArea = 0;
                                    result = -1;
                                }
                            }
                            tabResult = result;
                        } else if (menuTab == 3) {
                            // Tab 3 has four system sub-tabs. Unlike the other tabs, key 8 on the
                            // last sub-tab stays there instead of moving to another top tab.
                            byte prevSysTab = sysTab;
                            if (WindowRegistry.fillRect(1, upButton[0], upButton[1], upButton[2], upButton[3])) {
                                selectedRow = 1;
                                focusArea = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, downButton[0], downButton[1], downButton[2], downButton[3])) {
                                selectedRow = 2;
                                focusArea = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, sysTabA[0], sysTabA[1], sysTabA[2], sysTabA[3])) {
                                sysTab = 0;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, sysTabB[0], sysTabB[1], sysTabB[2], sysTabB[3])) {
                                sysTab = 1;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, sysTabC[0], sysTabC[1], sysTabC[2], sysTabC[3])) {
                                sysTab = 2;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, sysTabD[0], sysTabD[1], sysTabD[2], sysTabD[3])) {
                                sysTab = 3;
                                WindowRegistry.clearInput();
                            }
                            int result;
                            sysInput: {
                                // Key 4 on the first sub-tab returns to the mail tab.
                                if (WindowRegistry.isKeyPressed(8)) {
                                    if (sysTab < 3) {
                                        sysTab++;
                                    }
                                } else if (WindowRegistry.isKeyPressed(4)) {
                                    if (sysTab == 0) {
                                        TabStrip.setSelectedIndex("menu", 2);
                                        WindowRegistry.clearInput();
                                        result = 1;
                                        break sysInput;
                                    }
                                    sysTab--;
                                }
                                // Same sub-tab as last frame means input is handled, with row and
                                // list focus rules matching tab 0. Otherwise the else part loads
                                // the sub-tab.
                                if (prevSysTab == sysTab && sysTab != -1) {
                                    if (selectedRow != 0) {
                                        if (WindowRegistry.isKeyPressed(2)) {
                                            if (selectedRow >= 2) {
                                                result = 1;
                                                break sysInput;
                                            }
                                            selectedRow++;
                                        } else if (WindowRegistry.isKeyPressed(65536)) {
                                            handleSysList();
                                        } else if (WindowRegistry.isKeyPressed(1)) {
                                            selectedRow--;
                                        }
                                        WindowRegistry.presentFrame();
                                    }
                                    int picked;
                                    if ((picked = ListManager.handleInput("sys", focusArea == 0 && selectedRow == 0 ? 3 : 2)) >= 10000) {
                                        handleSysList();
                                    } else if (picked <= -100) {
                                        focusArea = 0;
                                        selectedRow = 0;
                                    } else if (picked == ListManager.getItemCount("sys") && selectedRow == 0) {
                                        selectedRow = 1;
                                    }
                                } else {
                                    // Sub-tab 0, also reached from -1, lists unread entries of the
                                    // system group, types 47 to 51. Sub-tabs 1 to 3 list every
                                    // entry of type 48, 49 and 50.
                                    if (sysTab != 0 && sysTab != -1) {
                                        if (sysTab == 1) {
                                            loadSysTab1();
                                        } else if (sysTab == 2) {
                                            loadSysTab2();
                                        } else if (sysTab == 3) {
                                            loadSysTab3();
                                        }
                                    } else {
                                        sysTab = 0;
                                        loadSysTab0();
                                    }
                                    ScrollTextManager.clearScrollTexts();
                                    selectedRow = 0;
                                    focusArea = 0;
                                }
                                result = -1;
                            }
                            tabResult = result;
                        }
                        // A result of 1 from a tab branch hands focus to the close button.
                        if (tabResult == 0) {
                            focusArea = 0;
                        } else if (tabResult == 1) {
                            focusArea = 1;
                        }
                    } else if ((menuTab = selTab) == 0) {
                        // Two text lines plus padding, with a floor of 50: a fontHeight of 16
                        // gives 36, which is raised to 50.
                        if ((rowHeight = (short) (2 * (fontHeight + 2))) < 50) {
                            rowHeight = 50;
                        }
                        ListManager.clearAll();
                        // Tab 0's rows are box 0's used slots in order, so a row index equals its
                        // slot index, which handleAllList relies on. Rows are added only when
                        // addList returns 0.
                        visibleMailIds = getIds(0);
                        if (ListManager.addList("all", listArea) == 0) {
                            for (int row = 0; row < visibleMailIds.length; row++) {
                                ListManager.setItemSize("all", rowHeight);
                            }
                        }
                        selectedRow = 0;
                        focusArea = 0;
                        ScrollTextManager.clearScrollTexts();
                    } else if (menuTab == 1) {
                        if ((rowHeight = (short) (2 * (fontHeight + 2))) < 50) {
                            rowHeight = 50;
                        }
                        ListManager.clearAll();
                        // Here the document list sits 10 pixels lower than in the sub-tab rebuild.
                        // docSubTab -1 triggers that rebuild on the next frame, which replaces
                        // this list.
                        ListManager.addList("doc", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12) + 10), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                        int width = 40 + 2 * spacing;
                        int gap = 5;
                        // Four tabs with 5-pixel gaps need width * 4 + 15 pixels. If that exceeds
                        // the list width the gaps drop to 0: with width 50 and a 200-pixel list,
                        // 215 > 200, so gap is 0. The check uses the width before the 82 case
                        // below widens it.
                        if (width * 4 + 15 > listArea[2]) {
                            gap = 0;
                        }
                        // A computed tab width of exactly 82 (spacing 21) is widened to 90.
                        if (width == 82) {
                            width += 8;
                        }
                        int tabHeight = TipPanel.getFrameHeight(12);
                        tabButtonsAll = new short[]{(short) (listArea[0] + 5), listArea[1], (short) width, (short) tabHeight};
                        tabButtonsDoc = new short[]{(short) (listArea[0] + 5 + width + gap), listArea[1], (short) width, (short) tabHeight};
                        tabButtonsMail = new short[]{(short) (listArea[0] + 5 + 2 * (width + gap)), listArea[1], (short) width, (short) tabHeight};
                        tabButtonsSys = new short[]{(short) (listArea[0] + 5 + 3 * (width + gap)), listArea[1], (short) width, (short) tabHeight};
                        selectedRow = 0;
                        // -1 makes the document branch rebuild sub-tab 0 on the next frame.
                        docSubTab = -1;
                    } else if (menuTab == 2) {
                        if ((rowHeight = (short) (2 * (fontHeight + 2))) < 50) {
                            rowHeight = 50;
                        }
                        ListManager.clearAll();
                        ListManager.addList("mail", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12) + 10), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                        int width = 40 + 2 * spacing;
                        int tabHeight = TipPanel.getFrameHeight(12);
                        if (width == 82) {
                            width += 8;
                        }
                        mailTabA = new short[]{(short) (listArea[0] + 5), listArea[1], (short) width, (short) tabHeight};
                        mailTabB = new short[]{(short) (listArea[0] + 5 + width + 5), listArea[1], (short) width, (short) tabHeight};
                        mailTabC = new short[]{(short) (listArea[0] + 5 + 2 * (width + 5)), listArea[1], (short) width, (short) tabHeight};
                        selectedRow = 0;
                        mailSubTab = -1;
                        // mailSubTab -1 together with tabPending makes the next frame apply
                        // tabPendingValue, which is 0 unless openCompose set 2. receiverType
                        // starts again at kind 0.
                        tabPending = true;
                        receiverType = 0;
                    } else if (menuTab == 3) {
                        if ((rowHeight = (short) (2 * (fontHeight + 2))) < 50) {
                            rowHeight = 50;
                        }
                        // Only the system list is replaced here, while the other tabs clear every
                        // list first.
                        ListManager.removeList("sys");
                        ListManager.addList("sys", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12) + 10), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
                        int width = 40 + 2 * spacing;
                        int tabHeight = TipPanel.getFrameHeight(12);
                        int gap = 5;
                        if (width * 4 + 15 > listArea[2]) {
                            gap = 0;
                        }
                        if (width == 82) {
                            width += 8;
                        }
                        sysTabA = new short[]{(short) (listArea[0] + 5), listArea[1], (short) width, (short) tabHeight};
                        sysTabB = new short[]{(short) (listArea[0] + 5 + width + gap), listArea[1], (short) width, (short) tabHeight};
                        sysTabC = new short[]{(short) (listArea[0] + 5 + 2 * (width + gap)), listArea[1], (short) width, (short) tabHeight};
                        sysTabD = new short[]{(short) (listArea[0] + 5 + 3 * (width + gap)), listArea[1], (short) width, (short) tabHeight};
                        selectedRow = 0;
                        sysTab = -1;
                    }
                } else {
                    // Key 262144 or an icon click moves focus to the close button.
                    focusArea = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                }
            }
            int exit;
            // An activation on the close button closes the screen. On the content it runs the
            // current tab's handler, which acts on selectedRow.
            if (action == 2 || confirmed != 0) {
                if (focusArea == 1) {
                    WindowRegistry.clearInput();
                    ImageCache.removeEntry("menu");
                    ScrollTextManager.clearScrollTexts();
                    exit = -1;
                } else {
                    if (focusArea == 0) {
                        if (menuTab == 0) {
                            handleAllList();
                        } else if (menuTab == 1) {
                            handleDocList();
                        } else if (menuTab == 2) {
                            handleMailList();
                        } else if (menuTab == 3) {
                            handleSysList();
                        }
                    }
                    exit = 0;
                }
            } else {
                exit = 0;
            }
            // Closing clears the menu and command registries that this screen filled.
            if (exit < 0) {
                MenuManager.clearAll();
                CommandQueue.clearAll();
                return -1;
            }
        } else if (screenState == STATE_DETAIL) {
            if (updateDetail() == 0) {
                screenState = 0;
            }
        } else if (screenState == STATE_BATTLE) {
            int battleResult;
            battleView: {
                // Battle summary: a tab strip on top, four bottom buttons in initBattle's order
                // (result, process, delete, return) and the selected tab's content in between.
                if (battleState == 0) {
                    String group = "battle";
                    int confirmed = 0;
                    battleInput: {
                        int action;
                        if ((action = TipPanel.getActionState()) == 0) {
                            byte prevKind = battleKind;
                            TabStrip.handleKey(group, 3);
                            battleKind = (byte) TabStrip.getSelectedIndex(group);
                            // With the bottom buttons focused and the first one selected, key code
                            // 1 sends focus up into the tab's content.
                            if (battleDetailState == 1 && MenuManager.getSelected(group) == 0 && WindowRegistry.isKeyPressed(1)) {
                                battleDetailState = 0;
                                WindowRegistry.clearInput();
                            }
                            // Key 262144 jumps to the last bottom button, the return button.
                            if (WindowRegistry.isKeyPressed(262144)) {
                                battleDetailState = 1;
                                TipPanel.markActionTime();
                                MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
                                WindowRegistry.clearInput();
                                break battleInput;
                            }
                            String pressed;
                            // MenuManager.pollSelection returns the button name with a suffix. "2"
                            // means pressed and "1" means focus entered the menu.
                            if ((pressed = MenuManager.pollSelection(group, battleDetailState == 1 ? 3 : 2)).endsWith("2")) {
                                confirmed = 1;
                                WindowRegistry.clearInput();
                            } else if (pressed.endsWith("1")) {
                                battleDetailState = 1;
                                WindowRegistry.clearInput();
                                break battleInput;
                            }
                            // An unchanged tab handles its content. A changed tab instead rebuilds
                            // its content in the branches further down.
                            if (prevKind == battleKind) {
                                int kindResult = -1;
                                if (battleKind == 0) {
                                    String detail = "battledetail";
                                    int detailResult;
                                    // In the summary tab, key code 2 on the last check button
                                    // hands focus down to the bottom buttons.
                                    if (MenuManager.getSelected("battledetail") == MenuManager.countItems(detail) - 1 && WindowRegistry.isKeyPressed(2) && battleDetailState == 0) {
                                        WindowRegistry.clearInput();
                                        detailResult = 1;
                                    } else {
                                        byte prevFocus = MenuManager.getSelected(detail);
                                        String detailPressed;
                                        // Pressing a check button opens its panel through
                                        // openBattleDetail.
                                        if ((detailPressed = MenuManager.pollSelection(detail, battleDetailState == 0 ? 3 : 2)).endsWith("2")) {
                                            openBattleDetail();
                                            WindowRegistry.clearInput();
                                            detailResult = 0;
                                        } else if (detailPressed.endsWith("1")) {
                                            WindowRegistry.clearInput();
                                            detailResult = 0;
                                        } else {
                                            // Dragging scrolls the summary. When keys move focus
                                            // between check buttons, the scroll jumps to 0 for the
                                            // first button and, when positive, to entry[7] -
                                            // entry[3] for the third and fourth, keeping the
                                            // focused button in view. Index 5 of the entry is the
                                            // scroll offset that the draw code subtracts.
                                            ImageCache.handleDrag(detail, 2);
                                            byte focus = MenuManager.getSelected(detail);
                                            if (prevFocus != focus) {
                                                if (focus == 0) {
                                                    ImageCache.getEntry(detail)[5] = 0;
                                                } else {
                                                    int maxScroll;
                                                    if (focus > 1 && (maxScroll = ImageCache.getEntry(detail)[7] - ImageCache.getEntry(detail)[3]) > 0) {
                                                        ImageCache.getEntry(detail)[5] = (short) maxScroll;
                                                    }
                                                }
                                            }
                                            // Check buttons are repositioned every frame, one step
                                            // apart and shifted up by the scroll offset, so they
                                            // move with the text rows. step is the larger of
                                            // fontHeight and itemHeight.
                                            String[] checkButtons = {"battledetail_check1", "battledetail_check2",
                                                    "battledetail_check3", "battledetail_check4"};
                                            int top = battleRect[1] + 4 * fontHeight;
                                            int step = fontHeight > itemHeight ? fontHeight : itemHeight;
                                            short scroll = ImageCache.getEntry(detail)[5];
                                            MenuManager.setItemPosition(detail, checkButtons[0], TipPanel.panelX + battleRect[2] - buttonWidth, top - scroll);
                                            MenuManager.setItemPosition(detail, checkButtons[1], TipPanel.panelX + battleRect[2] - buttonWidth, top + step - scroll);
                                            MenuManager.setItemPosition(detail, checkButtons[2], TipPanel.panelX + battleRect[2] - buttonWidth, top + step * 2 - scroll);
                                            MenuManager.setItemPosition(detail, checkButtons[3], TipPanel.panelX + battleRect[2] - buttonWidth, top + step * 3 - scroll);
                                            detailResult = -1;
                                        }
                                    }
                                    kindResult = detailResult;
                                } else if (battleKind == 1) {
                                    // The items tab has nothing focusable, so focus stays on the
                                    // bottom buttons.
                                    battleDetailState = 1;
                                } else if (battleKind == 2) {
                                    String genes = "battleGene";
                                    int picked = ListManager.handleInput("battleGene", battleDetailState == 0 ? 3 : 2);
                                    int geneResult;
                                    // Generals list: an empty list keeps focus on the buttons, and
                                    // moving past the last item sends focus there. Entering the
                                    // list or activating an item gives focus back to the list.
                                    if (ListManager.getItemCount(genes) <= 0 && battleDetailState == 0) {
                                        geneResult = 1;
                                    } else if (picked == ListManager.getItemCount(genes) && battleDetailState == 0) {
                                        battleDetailState = 1;
                                        WindowRegistry.clearInput();
                                        geneResult = 1;
                                    } else if (picked <= -100) {
                                        battleDetailState = 0;
                                        WindowRegistry.clearInput();
                                        geneResult = 0;
                                    } else if (picked >= 10000) {
                                        battleDetailState = 0;
                                        WindowRegistry.clearInput();
                                        geneResult = 0;
                                    } else {
                                        geneResult = -1;
                                    }
                                    kindResult = geneResult;
                                }
                                // Only results 0 and 1 are stored as the new focus; -1 leaves it
                                // unchanged.
                                if (kindResult >= 0) {
                                    battleDetailState = (byte) kindResult;
                                }
                            } else if (battleKind == 0) {
                                String detail = "battledetail";
                                String[] checkButtons = {"battledetail_check1", "battledetail_check2", "battledetail_check3",
                                        "battledetail_check4"};
                                MenuManager.removeMenu(detail, true);
                                CommandQueue.addPositionedCommand(checkButtons[0], 8, 2545, 2545, "\u67e5\u770b", buttonWidth);
                                CommandQueue.addPositionedCommand(checkButtons[1], 8, 2545, 2545, "\u67e5\u770b", buttonWidth);
                                CommandQueue.addPositionedCommand(checkButtons[2], 8, 2545, 2545, "\u67e5\u770b", buttonWidth);
                                CommandQueue.addPositionedCommand(checkButtons[3], 8, 2545, 2545, "\u67e5\u770b", buttonWidth);
                                if (MenuManager.addGroup(detail) == 0) {
                                    int top = battleRect[1] + 5 + 3 * fontHeight;
                                    int step = fontHeight > itemHeight ? fontHeight : itemHeight;
                                    MenuManager.addItemAt(detail, checkButtons[0], TipPanel.panelX + battleRect[2] - buttonWidth, top);
                                    MenuManager.addItemAt(detail, checkButtons[1], TipPanel.panelX + battleRect[2] - buttonWidth, top + step);
                                    MenuManager.addItemAt(detail, checkButtons[2], TipPanel.panelX + battleRect[2] - buttonWidth, top + step * 2);
                                    MenuManager.addItemAt(detail, checkButtons[3], TipPanel.panelX + battleRect[2] - buttonWidth, top + step * 3);
                                }
                                ImageCache.removeEntry(detail);
                                // The scroll entry covers the content rectangle. Its content
                                // height is four text lines, four button steps and 10 pixels: with
                                // fontHeight 16 and itemHeight 24 that is 64 + 96 + 10 = 170.
                                ImageCache.addEntry(detail, new short[]{battleRect[0], battleRect[1], battleRect[2], battleWidth});
                                int step = fontHeight > itemHeight ? fontHeight : itemHeight;
                                ImageCache.setSize(detail, battleRect[2], 4 * fontHeight + (step << 2) + 10);
                            } else if (battleKind != 1 && battleKind == 2) {
                                loadBattleGenerals();
                            }
                        }
                        if (action == 2 || confirmed != 0) {
                            // Activation on the bottom buttons: result, process, delete or return,
                            // chosen by MenuManager focus.
                            if (battleDetailState == 1) {
                                byte focus;
                                if ((focus = MenuManager.getSelected(group)) == 0) {
                                    // battleLevels holds the first byte of the report. Values 5
                                    // and 7 show one notice and 11 another, instead of the result
                                    // panel.
                                    if (battleLevels[currentIndex] != 5 && battleLevels[currentIndex] != 7) {
                                        if (battleLevels[currentIndex] == 11) {
                                            TipPanel.showSureDialog(LocaleStrings.localize(1718, "di_\u63d0\u793a\u4e0a\u8f6e\u7ed3\u679c", null));
                                        } else {
                                            // The result text is requested only while the slot has
                                            // none. onBattleResult stores it and lays out the
                                            // panel again.
                                            if (battleResults[currentIndex] == null) {
                                                long mailId = currentMailId;
                                                String packet = "reqFightResult";
                                                DataReader.createOutput("reqFightResult");
                                                DataReader.writeLong(packet, mailId);
                                                byte[] data = DataReader.toByteArray(packet);
                                                DataReader.closeOutput(packet);
                                                PacketBatch.addPayload((short) 4383, data);
                                            }
                                            initBattleResult();
                                            battleState = 2;
                                        }
                                    } else {
                                        TipPanel.showSureDialog(LocaleStrings.localize(1717, "di_\u63d0\u793a\u653b\u6253\u7ed3\u679c", null));
                                    }
                                } else if (focus == 1) {
                                    // The pager opens on page 1 with its page cache dropped, and
                                    // page 1 is requested at once; onProcess fills pageTexts.
                                    openProcess(0);
                                    battleState = 1;
                                    pageTexts = null;
                                    requestProcess(currentMailId, 1);
                                } else {
                                    if (focus == 2) {
                                        // Deleting uses code -1, which onDeleteResult maps to box
                                        // 0.
                                        requestDelete(0, -1, mailIdTable[0][currentIndex]);
                                        TipPanel.showInfoDialog(LocaleStrings.localize(1686, "di_\u8054\u7f51\u5220\u67d0\u90ae\u4ef6", null));
                                        battleResult = 0;
                                        break battleView;
                                    }
                                    if (focus == 3) {
                                        battleResult = 0;
                                        break battleView;
                                    }
                                }
                            } else if (battleDetailState == 0 && battleKind == 0) {
                                openBattleDetail();
                            }
                        }
                    }
                    battleResult = -1;
                } else {
                    // Returning from the pager rebuilds the summary. initBattle rebuilds the
                    // strip, so the tab is saved first and restored afterwards, and battleKind -1
                    // makes the next frame rebuild that tab's content.
                    if (battleState == 1) {
                        if (updateProcess() == 0) {
                            battleState = 0;
                            int tab = TabStrip.getSelectedIndex("battle");
                            initBattle();
                            if (tab >= 0 && tab < 3) {
                                battleKind = -1;
                                TabStrip.setSelectedIndex("battle", tab);
                            }
                        }
                    } else if (battleState == 2) {
                        // Result text view: focus 0 is the text and 1 the return button.
                        int confirmed = 0;
                        int action;
                        if ((action = TipPanel.getActionState()) == 0) {
                            int scroll;
                            // Focus moves to the return button when a drag reports 2, or when the
                            // text fits its viewport (entry[3] >= entry[7]) while the text has
                            // focus.
                            if ((scroll = ImageCache.handleDrag("battle", detailState == 0 ? 3 : 2)) == 2
                                    || ImageCache.getEntry("battle")[3] >= ImageCache.getEntry("battle")[7] && detailState == 0) {
                                detailState = 1;
                                if (scroll == 2) {
                                    WindowRegistry.clearInput();
                                }
                            }
                            // Touching the return button or pressing key 262144 only focuses it;
                            // the activation below acts on it.
                            if (WindowRegistry.fillRect(1, detailReturnBtn[0], detailReturnBtn[1], detailReturnBtn[2], detailReturnBtn[3])) {
                                TipPanel.markActionTime();
                                detailState = 1;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(262144)) {
                                TipPanel.markActionTime();
                                detailState = 1;
                                WindowRegistry.clearInput();
                            } else if (detailState == 1) {
                                if (WindowRegistry.isKeyPressed(1)) {
                                    detailState = 0;
                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                    confirmed = 1;
                                }
                            }
                        }
                        int resultState;
                        // Only an activation while the return button has focus goes back to the
                        // summary.
                        if (confirmed != 0 || action == 2) {
                            if (detailState == 1) {
                                resultState = 0;
                            } else {
                                WindowRegistry.clearInput();
                                resultState = -1;
                            }
                        } else {
                            resultState = -1;
                        }
                        if (resultState == 0) {
                            battleState = 0;
                        }
                    } else if (battleState == 3) {
                        // enemylose panel: tab 0 lists defenderGenes and tab 1 shows the unit
                        // table. Only its return button can close it.
                        String group = "enemylose";
                        int confirmed = 0;
                        int loseResult;
                        loseInput: {
                            int action;
                            if ((action = TipPanel.getActionState()) == 0) {
                                byte prevKind = loseKind;
                                TabStrip.handleKey(group, 3);
                                loseKind = (byte) TabStrip.getSelectedIndex(group);
                                // Unlike the summary, a held key code 1 also moves focus from the
                                // first button back into the content.
                                if (loseDetailState == 1 && MenuManager.getSelected(group) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                    loseDetailState = 0;
                                    WindowRegistry.clearInput();
                                }
                                if (WindowRegistry.isKeyPressed(262144)) {
                                    loseDetailState = 1;
                                    TipPanel.markActionTime();
                                    MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
                                    WindowRegistry.clearInput();
                                    loseResult = -1;
                                    break loseInput;
                                }
                                String pressed;
                                if ((pressed = MenuManager.pollSelection(group, loseDetailState == 1 ? 3 : 2)).endsWith("2")) {
                                    confirmed = 1;
                                    WindowRegistry.clearInput();
                                } else if (pressed.endsWith("1")) {
                                    loseDetailState = 1;
                                    WindowRegistry.clearInput();
                                    loseResult = -1;
                                    break loseInput;
                                }
                                if (prevKind == loseKind) {
                                    int kindResult = -1;
                                    if (loseKind == 0) {
                                        String genes = "battleloseGene";
                                        int picked = ListManager.handleInput("battleloseGene", loseDetailState == 0 ? 3 : 2);
                                        int geneResult;
                                        if (ListManager.getItemCount(genes) <= 0 && loseDetailState == 0) {
                                            geneResult = 1;
                                        } else if (picked == ListManager.getItemCount(genes) && loseDetailState == 0) {
                                            loseDetailState = 1;
                                            WindowRegistry.clearInput();
                                            geneResult = 1;
                                        } else if (picked <= -100) {
                                            loseDetailState = 0;
                                            WindowRegistry.clearInput();
                                            geneResult = 0;
                                        } else if (picked >= 10000) {
                                            loseDetailState = 0;
                                            WindowRegistry.clearInput();
                                            geneResult = 0;
                                        } else {
                                            geneResult = -1;
                                        }
                                        kindResult = geneResult;
                                    } else if (loseKind == 1) {
                                        // Unit table: a drag result of 2, or text that fits the
                                        // viewport while it has focus, moves focus to the return
                                        // button.
                                        int scrollResult;
                                        if (ImageCache.handleDrag("battle", loseDetailState == 0 ? 3 : 2) != 2
                                                && (ImageCache.getEntry("battle")[3] < ImageCache.getEntry("battle")[7] || loseDetailState != 0)) {
                                            scrollResult = -1;
                                        } else {
                                            WindowRegistry.clearInput();
                                            scrollResult = 1;
                                        }
                                        kindResult = scrollResult;
                                    }
                                    if (kindResult >= 0) {
                                        loseDetailState = (byte) kindResult;
                                    }
                                } else if (loseKind == 0) {
                                    loadLoseGenerals();
                                } else if (loseKind == 1) {
                                    initLoseUnits();
                                }
                            }
                            // An activation returns to the summary only while the return button
                            // has focus.
                            if ((action == 2 || confirmed != 0) && loseDetailState == 1) {
                                loseResult = 0;
                            } else {
                                loseResult = -1;
                            }
                        }
                        if (loseResult == 0) {
                            battleState = 0;
                        }
                    } else if (battleState == 4) {
                        // enemyEnelose panel, with the same flow as enemylose but showing
                        // attackerGenes and enemyUnits.
                        String group = "enemyEnelose";
                        int confirmed = 0;
                        int eneResult;
                        eneInput: {
                            int action;
                            if ((action = TipPanel.getActionState()) == 0) {
                                int prevKind = eneKind;
                                TabStrip.handleKey(group, 3);
                                eneKind = (byte) TabStrip.getSelectedIndex(group);
                                if (eneDetailState == 1 && MenuManager.getSelected(group) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                    eneDetailState = 0;
                                    WindowRegistry.clearInput();
                                }
                                if (WindowRegistry.isKeyPressed(262144)) {
                                    TipPanel.markActionTime();
                                    eneDetailState = 1;
                                    MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
                                    WindowRegistry.clearInput();
                                    eneResult = -1;
                                    break eneInput;
                                }
                                String pressed;
                                if ((pressed = MenuManager.pollSelection(group, eneDetailState == 1 ? 3 : 2)).endsWith("2")) {
                                    confirmed = 1;
                                    WindowRegistry.clearInput();
                                } else if (pressed.endsWith("1")) {
                                    eneDetailState = 1;
                                    WindowRegistry.clearInput();
                                    eneResult = -1;
                                    break eneInput;
                                }
                                if (prevKind == eneKind) {
                                    int kindResult = -1;
                                    if (eneKind == 0) {
                                        String genes = "battleEneGene";
                                        int picked = ListManager.handleInput("battleEneGene", eneDetailState == 0 ? 3 : 2);
                                        int geneResult;
                                        if (ListManager.getItemCount(genes) <= 0 && eneDetailState == 0) {
                                            geneResult = 1;
                                        } else if (picked == ListManager.getItemCount(genes) && eneDetailState == 0) {
                                            eneDetailState = 1;
                                            WindowRegistry.clearInput();
                                            geneResult = 1;
                                        } else if (picked <= -100) {
                                            eneDetailState = 0;
                                            WindowRegistry.clearInput();
                                            geneResult = 0;
                                        } else if (picked >= 10000) {
                                            eneDetailState = 0;
                                            WindowRegistry.clearInput();
                                            geneResult = 0;
                                        } else {
                                            geneResult = -1;
                                        }
                                        kindResult = geneResult;
                                    } else if (eneKind == 1) {
                                        int scrollResult;
                                        if (ImageCache.handleDrag("battle", eneDetailState == 0 ? 3 : 2) != 2
                                                && (ImageCache.getEntry("battle")[3] < ImageCache.getEntry("battle")[7] || eneDetailState != 0)) {
                                            scrollResult = -1;
                                        } else {
                                            WindowRegistry.clearInput();
                                            scrollResult = 1;
                                        }
                                        kindResult = scrollResult;
                                    }
                                    if (kindResult >= 0) {
                                        eneDetailState = (byte) kindResult;
                                    }
                                } else if (eneKind == 0) {
                                    loadEnemyGenerals();
                                } else if (eneKind == 1) {
                                    // The scroll entry for the enemy unit table is one fontHeight
                                    // per unit row, or 0 when no units were read.
                                    ImageCache.removeEntry("battle");
                                    ImageCache.addEntry("battle", new short[]{battleRect[0], (short) (battleRect[1] + 5), battleRect[2], (short) (panelHeight - 10)});
                                    int contentHeight = 0;
                                    if (enemyUnits != null && enemyUnits[currentIndex] != null) {
                                        contentHeight = enemyUnits[currentIndex].length * fontHeight;
                                    }
                                    ImageCache.setSize("battle", panelWidth - 10, contentHeight);
                                }
                            }
                            if ((action == 2 || confirmed != 0) && eneDetailState == 1) {
                                eneResult = 0;
                            } else {
                                eneResult = -1;
                            }
                        }
                        if (eneResult == 0) {
                            battleState = 0;
                        }
                    }
                    battleResult = -1;
                }
            }
            // Leaving the battle view removes the strips, menus, lists and scroll entry registered
            // under these names and returns to the list.
            if (battleResult == 0) {
                ImageCache.removeEntry("battle");
                TabStrip.removeTab("battle");
                TabStrip.removeTab("enemylose");
                MenuManager.removeMenu("battle", true);
                MenuManager.removeMenu("battledetail", true);
                MenuManager.removeMenu("enemylose", true);
                ListManager.removeList("battleGene");
                ListManager.removeList("battleloseGene");
                screenState = 0;
            }
        } else if (screenState == STATE_SYS_DETAIL) {
            if (updateDetail() == 0) {
                screenState = 0;
            }
        } else if (screenState == STATE_MAIL_DETAIL) {
            // Mail message view and its two sub-views share this state; any result of 0 returns to
            // the list.
            int detailResult;
            if (subScreen == 0) {
                int scroll;
                // Focus moves to the buttons when a drag reports 2, or when the text is shorter
                // than its viewport.
                if ((scroll = ImageCache.handleDrag("battle", detailState == 0 ? 3 : 2)) == 2 || ImageCache.getEntry("battle")[3] > ImageCache.getEntry("battle")[7] && detailState == 0) {
                    detailState = 1;
                }
                String group = "mesDetail";
                String[] buttons = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
                // Key 131072 jumps to the first button and key 262144 to the last.
                if (WindowRegistry.isKeyPressed(131072)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(group, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
                    WindowRegistry.clearInput();
                }
                // From the first button, key code 1 (pressed or held) gives focus back to the
                // text.
                if (MenuManager.getSelected(group) == 0 && detailState == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                    detailState = 0;
                    WindowRegistry.clearInput();
                }
                String pressed;
                if ((pressed = MenuManager.pollSelection(group, detailState == 1 ? 3 : 2)).endsWith("2")) {
                    String button;
                    // The pressed string is the button name followed by a state digit, so the last
                    // character is cut off before names are compared.
                    if ((button = pressed.substring(0, pressed.length() - 1)).equals(buttons[0])) {
                        MenuManager.removeMenu(group, true);
                        // Box 32 reads box 0 and any other value reads box 1.
                        int box = currentBox == 32 ? 0 : 1;
                        String sender;
                        // Mail whose sender equals localized string 150 cannot be answered.
                        // Otherwise the mail tab opens on compose with the sender filled in.
                        // selectMenuTab sets menuTab to -1 so the tab rebuilds, and openCompose's
                        // pending value 2 survives that rebuild, which only resets tabPending.
                        if ((sender = senderTable[box][currentIndex]).equals(LocaleStrings.localize(150, "di_\u7cfb\u7edf", null))) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1669, "di_\u4e0d\u7ed9\u7cfb\u7edf\u90ae\u4ef6", null));
                        } else {
                            selectMenuTab(2);
                            openCompose(2);
                            setReceiver(sender);
                        }
                        detailResult = 0;
                    } else if (button.equals(buttons[1])) {
                        MenuManager.removeMenu(group, true);
                        // Delete codes differ per box: -1 for a box 0 mail and 0 for a sent one,
                        // matching the way onDeleteResult picks the box.
                        if (currentBox == 32) {
                            requestDelete(0, -1, currentMailId);
                        } else if (currentBox == 33) {
                            requestDelete(0, 0, currentMailId);
                        }
                        TipPanel.showInfoDialog(LocaleStrings.localize(1686, "di_\u8054\u7f51\u5220\u67d0\u90ae\u4ef6", null));
                        detailResult = 0;
                    } else if (button.equals(buttons[2])) {
                        // Interaction with the player's own name opens the city info state; any
                        // other sender's role info is requested, and subScreen 2 waits for it.
                        if (senderTable[currentBox == 32 ? 0 : 1][currentIndex].equals(PlayerInfo.getPlayerName())) {
                            CityInfoPanel.initLayout();
                            GameStateMachine.setState(42);
                        } else {
                            MenuManager.removeMenu(group, true);
                            int box = currentBox == 32 ? 0 : 1;
                            ClanDiscipleManager.sendRoleInfoRequest(-1L, senderTable[box][currentIndex]);
                            ClanDiscipleManager.setMenuId(0);
                            subScreen = 2;
                            TipPanel.showInfoDialog(LocaleStrings.localize(1689, "di_\u8054\u7f51\u53d1\u4ef6\u4eba", null));
                        }
                        detailResult = -1;
                    } else if (button.equals(buttons[3])) {
                        MenuManager.removeMenu(group, true);
                        detailResult = 0;
                    } else {
                        detailResult = -1;
                    }
                } else {
                    detailResult = -1;
                }
            } else if (subScreen == 1) {
                // Mailer chooser, opened from the compose page.
                int action = TipPanel.getActionState();
                String group = "choosemailer";
                if (action == 0) {
                    // From the return button, key code 1 gives focus back to the list.
                    if (mailerChoice == 1) {
                        byte focus = MenuManager.getSelected(group);
                        if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && focus == 0) {
                            mailerChoice = 0;
                            WindowRegistry.clearInput();
                        }
                    }
                    if (WindowRegistry.isKeyPressed(262144)) {
                        mailerChoice = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
                        WindowRegistry.clearInput();
                    }
                    String pressed;
                    if ((pressed = MenuManager.pollSelection(group, mailerChoice == 1 ? 3 : 2)).endsWith("2")) {
                        action = 2;
                    } else if (pressed.endsWith("1")) {
                        mailerChoice = 1;
                    }
                    // List results follow the same rules as the message lists, with activation of
                    // an item counting as action 2.
                    int picked = ListManager.handleInput(group, mailerChoice == 0 ? 3 : 2);
                    if (ListManager.getItemCount(group) <= 0 && mailerChoice == 0) {
                        mailerChoice = 1;
                    } else if (picked == ListManager.getItemCount(group) && mailerChoice == 0) {
                        mailerChoice = 1;
                        WindowRegistry.clearInput();
                    } else if (picked <= -100) {
                        mailerChoice = 0;
                    } else if (picked >= 10000) {
                        mailerChoice = 0;
                        action = 2;
                    }
                }
                int chooseResult;
                // Activating a list item makes that name the receiver; activating the return
                // button just leaves. Both go back to the list screen, where the compose page is
                // still showing.
                if (action == 2) {
                    if (mailerChoice == 0) {
                        chooseResult = 1;
                    } else if (mailerChoice == 1) {
                        chooseResult = 0;
                    } else {
                        chooseResult = -1;
                    }
                } else {
                    chooseResult = -1;
                }
                if (chooseResult == 0) {
                    detailResult = 0;
                } else if (chooseResult == 1) {
                    // The input windows are cleared after choosing, because each compose frame
                    // copies non-empty "receiver" window text over composeReceiver.
                    setReceiver(senderNames[ListManager.getSelected("choosemailer")]);
                    WindowRegistry.clearWindows();
                    detailResult = 0;
                } else {
                    detailResult = -1;
                }
            } else if (subScreen == 2) {
                // Role panel: status 0 closes the detail, -1 is reset, and 1 runs the panel until
                // it reports 0, after which the message view is rebuilt.
                int panelState;
                if ((panelState = ClanDiscipleManager.getRoleStatus()) == 0) {
                    detailResult = 0;
                } else {
                    if (panelState == -1) {
                        ClanDiscipleManager.resetRoleStatus();
                    } else if (panelState == 1 && ClanDiscipleManager.handleInput() == 0) {
                        subScreen = 0;
                        initMessageDetail();
                    }
                    detailResult = -1;
                }
            } else {
                detailResult = -1;
            }
            if (detailResult == 0) {
                screenState = 0;
            }
        } else if (screenState == STATE_PROCESS) {
            // The view for types 48 to 51 runs through updateSysDetail.
            if (updateSysDetail() == 0) {
                screenState = 0;
            }
        } else if (screenState == STATE_CONFIRM) {
            // Confirmation: accepting sends the bulk delete or mark-read request for confirmCode
            // with id -1. screenState is not reset here; onDeleteResult calls layout(), which sets
            // it to 0.
            int tip;
            if ((tip = TipPanel.checkTipResult()) == 0) {
                String message = "";
                if (confirmKind == 0) {
                    requestDelete(0, confirmCode, -1L);
                    message = LocaleStrings.localize(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", null);
                } else if (confirmKind == 1) {
                    requestDelete(1, confirmCode, -1L);
                    message = LocaleStrings.localize(1657, "di_\u5168\u90e8\u5df2\u8bfb", null);
                }
                TipPanel.showInfoDialog(message);
            } else if (tip == 1) {
                screenState = 0;
            }
        }
        return 0;
    }

    /**
     * Paints the view chosen by screenState. A visible tip panel replaces everything that would
     * follow it.
     */
    public static void draw() {
        GameScreen.releaseBackup();
        // Detail views dispatch pending menu commands before painting.
        if (screenState != 0) {
            GameScreen.dispatchMenuCommand();
        }
        // openMail and setSubScreen set skipFrame. The full-screen backdrop is then painted every
        // frame until the list view clears the flag.
        if (GameScreen.skipFrame) {
            if (screenState == 0) {
                GameScreen.skipFrame = false;
            }
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
            return;
        }
        // 列表在打开详情后可能有新邮件插入, 按数量差修正当前下标
        currentIndex = lastIndex + (currentBox == 33 ? 0 : getIds(0).length - lastIndexBase);
        if (screenState == 0) {
            drawMenu();
            return;
        }
        if (screenState == STATE_DETAIL) {
            drawDetail();
            return;
        }
        if (screenState == STATE_BATTLE) {
            if (battleState == 0) {
                // Summary view: header, tab strip and bottom buttons first, then the selected
                // tab's content.
                TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
                TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2911, false);
                TabStrip.paintTab("battle");
                MenuManager.renderMenu("battle", battleDetailState == 1, true);
                if (battleKind == 0) {
                    // Tab 0's text is drawn clipped to the content box and shifted up by the
                    // scroll offset of "battledetail".
                    TipPanel.drawWindow(5, battleRect[0], battleRect[1], battleRect[2] + 5, battleWidth);
                    ImageCache.drawEntry("battledetail", battleRect[2] + TipPanel.panelX + 3, battleRect[1], battleWidth);
                    short scroll = ImageCache.getEntry("battledetail")[5];
                    int[] clip = UiDraw.getClip();
                    UiDraw.setClip(battleRect[0], battleRect[1] + 5, battleRect[2] + 5, battleWidth - 10);
                    int step = fontHeight > itemHeight ? fontHeight : itemHeight;
                    int x = battleRect[0] + 5;
                    int y = battleRect[1] + 5 - scroll;
                    // Any value that has not been fetched yet is shown as localized string 1406.
                    String failText = LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
                    String[] labels = {new StringBuffer().append(LocaleStrings.localize(1438, "di_\u65f6\u95f4", null)).append(":").toString(),
                            LocaleStrings.localize(27, "di_\u519b\u961f\u76ee\u6807", null),
                            new StringBuffer().append(LocaleStrings.localize(2110, "di_\u7ed3\u679c", null)).append(":").toString(),
                            new StringBuffer().append(LocaleStrings.localize(2085, "di_\u4fd8\u864f\u5c06\u9886", null)).append(":")
                            .toString(),
                            new StringBuffer().append(LocaleStrings.localize(2069, "di_\u88ab\u4fd8\u5956\u52b1", null)).append(":")
                            .toString(), LocaleStrings.localize(1687, "di_\u8054\u7f51\u6d88\u706d\u654c\u5175", null),
                            LocaleStrings.localize(1688, "di_\u8054\u7f51\u635f\u5931\u5175\u529b", null)};
                    // The values array pairs with labels: name and extra text first, then counts.
                    // The counts are the number of attackerGenes, the number of defenderGenes,
                    // battleCounts and lossCounts.
                    String[] values = {timeTable == null && timeTable[0] == null ? failText : TipPanel.formatDateTime(timeTable[0][currentIndex]),
                            battleNames != null && battleNames[currentIndex] != null ? battleNames[currentIndex] : failText,
                            battleExtras != null && battleExtras[currentIndex] != null ? battleExtras[currentIndex] : failText,
                            attackerGenes != null && attackerGenes[currentIndex] != null
                            ? new StringBuffer().append(attackerGenes[currentIndex].length).append("").toString() : failText,
                            defenderGenes != null && defenderGenes[currentIndex] != null
                            ? new StringBuffer().append(defenderGenes[currentIndex].length).append("").toString() : failText,
                            battleNames != null && battleNames[currentIndex] != null ? new StringBuffer().append(battleCounts[currentIndex]).append("").toString()
                            : failText,
                            battleNames != null && battleNames[currentIndex] != null ? new StringBuffer().append(lossCounts[currentIndex]).append("").toString()
                            : failText};
                    // Rows 0 to 2 are fontHeight apart and rows 3 to 6 use step, each placed at
                    // line * lineHeight. With fontHeight 16 and itemHeight 24 they land at 0, 16,
                    // 32, then 72, 96, 120 and 144.
                    for (int line = 0; line < labels.length; line++) {
                        int lineHeight = fontHeight;
                        if (line >= 3) {
                            lineHeight = step;
                        }
                        UiDraw.drawText(labels[line], x, y + line * lineHeight, 0, 13421772);
                        UiDraw.drawText(values[line], x + UiDraw.stringWidth(labels[line]), y + line * lineHeight, 0, 8321219);
                    }
                    MenuManager.renderMenu("battledetail", battleDetailState == 0, false);
                    UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
                } else {
                    // Tab 2 draws the generals list; tab 1, further down, draws battleItems.
                    if (battleKind != 1) {
                        if (battleKind == 2) {
                            drawBattleGenerals();
                        }
                        return;
                    }
                    TipPanel.drawWindow(5, battleRect[0], battleRect[1], battleRect[2], battleWidth);
                    int x = battleRect[0] + 5;
                    int y = battleRect[1] + 5;
                    // An empty items string means the report has no items; null means it has not
                    // been fetched.
                    if (battleItems != null && battleItems[currentIndex] != null) {
                        if (battleItems[currentIndex].equals("")) {
                            UiDraw.drawText(LocaleStrings.localize(1719, "di_\u63d0\u793a\u65e0\u6218\u5229\u54c1", null), x, y, 0, 13421772);
                            return;
                        }
                        UiDraw.setColor(13421772);
                        UiDraw.getWrappedTextBottom(battleItems[currentIndex], x, y, x, y, battleRect[2] - 10, battleWidth - 10);
                        return;
                    }
                    UiDraw.drawText(LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null), x, y, 0, 13421772);
                }
            } else {
                if (battleState == 1) {
                    drawProcess();
                    return;
                }
                if (battleState == 2) {
                    // Result view: title and time in the header, then the scrolled result text and
                    // the return button.
                    GameScreen.showMessageId((short) 2921);
                    int x = TipPanel.panelX + 5;
                    int y = TipPanel.contentY + 5;
                    TipPanel.drawWindow(5, x, y, panelWidth, 2 * fontHeight + 6);
                    UiDraw.drawText(titleTable[0][currentIndex], x + 5, y + 5, 0, 16383799);
                    UiDraw.drawText(TipPanel.formatDateTime(timeTable[0][currentIndex]), x + 5, y + 5 + fontHeight, 0, 16383799);
                    int bodyY = y + (2 * fontHeight + 11);
                    TipPanel.drawWindow(5, x, bodyY, panelWidth, panelHeight);
                    ImageCache.drawEntry("battle", x + panelWidth - 5, bodyY + 3, panelHeight - 6);
                    // null means the result is still being fetched, and an empty string means the
                    // server sent no result.
                    if (battleResults[currentIndex] == null) {
                        TipPanel.drawOutlinedText(LocaleStrings.localize(133, "di_\u5185\u5bb9\u83b7\u53d6", null), x + 5, bodyY + 5, 8321219, 0, 0);
                    } else if (battleResults[currentIndex].equals("")) {
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), x + 5, bodyY + 5, 8321219, 0, 0);
                    } else {
                        UiDraw.setColor(8321219);
                        UiDraw.getWrappedTextBottom(battleResults[currentIndex], x + 5, bodyY - ImageCache.getEntry("battle")[5] + 5, x + 5, bodyY + 5, panelWidth - 20, panelHeight - 10);
                    }
                    TipPanel.drawIconPanel(detailReturnBtn[0], detailReturnBtn[1], 8, detailReturnBtn[2], 2547, detailState == 1);
                    return;
                }
                if (battleState == 3) {
                    // enemylose panel: the tab content is drawn before the menu, so the menu sits
                    // on top.
                    TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
                    TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3132, false);
                    TabStrip.paintTab("enemylose");
                    if (loseKind == 0) {
                        drawLoseGenerals();
                    } else if (loseKind == 1) {
                        drawLoseUnits();
                    }
                    MenuManager.renderMenu("enemylose", loseDetailState == 1, true);
                    return;
                }
                if (battleState == 4) {
                    TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
                    TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3107, false);
                    TabStrip.paintTab("enemyEnelose");
                    MenuManager.renderMenu("enemyEnelose", eneDetailState == 1, true);
                    if (eneKind == 0) {
                        drawEnemyGenerals();
                        return;
                    }
                    if (eneKind == 1) {
                        drawEnemyUnits();
                    }
                }
            }
            return;
        }
        if (screenState == STATE_SYS_DETAIL) {
            drawDetail();
            return;
        }
        if (screenState == STATE_MAIL_DETAIL) {
            // Message view: a title window, a sender and time window, then the scrolled body and
            // the mesDetail buttons.
            if (subScreen == 0) {
                GameScreen.showMessageId((short) 2815);
                int box = currentBox == 32 ? 0 : 1;
                int x = TipPanel.panelX + 5;
                int y = TipPanel.contentY + 5;
                TipPanel.drawWindow(5, x, y, panelWidth, fontHeight + 6);
                UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1661, "di_\u6807\u9898", null)).append("\uff1a").append(titleTable[box][currentIndex])
                        .toString(), x + 5, y + 3, 0, 16383799);
                int senderY = y + (fontHeight + 11);
                TipPanel.drawWindow(5, x, senderY, panelWidth, 2 * fontHeight + 6);
                String senderLabel;
                // On the sent sub-tab the label is localized string 1660 without a colon;
                // elsewhere it is string 1662 plus a full-width colon. The name follows at the
                // label's width.
                UiDraw.drawText(senderLabel = menuTab == 2 && mailSubTab == 1 ? LocaleStrings.localize(1660, "di_\u6536\u4ef6\u4eba", null)
                        : new StringBuffer().append(LocaleStrings.localize(1662, "di_\u53d1\u4ef6\u4eba", null)).append("\uff1a")
                        .toString(), x + 5, senderY + 3, 0, 3381657);
                UiDraw.drawText(senderTable[box][currentIndex], x + 5 + UiDraw.stringWidth(senderLabel), senderY + 3, 0, 15121270);
                UiDraw.drawText(TipPanel.formatDateTime(timeTable[box][currentIndex]), x + 5, senderY + 3 + fontHeight, 0, 13421772);
                int bodyY = senderY + (2 * fontHeight + 11);
                TipPanel.drawWindow(5, x, bodyY, panelWidth, panelHeight);
                ImageCache.drawEntry("battle", x + panelWidth - 7, bodyY + 5, panelHeight - 10);
                String content = LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
                short scroll = ImageCache.getEntry("battle")[5];
                if (contentTable[box][currentIndex] != null) {
                    content = contentTable[box][currentIndex];
                }
                // The body is drawn shifted by the scroll offset and clipped to the box below the
                // header windows.
                UiDraw.getWrappedTextBottom(content, x + 5, bodyY + 5 - scroll, x + 5, bodyY + 5, panelWidth - 10, panelHeight - 10);
                MenuManager.renderMenu("mesDetail", detailState == 1, true);
            } else {
                if (subScreen != 1) {
                    int panelState;
                    // Role panel: status -1 is reset during draw as well, and only status 1
                    // renders the panel.
                    if (subScreen == 2 && (panelState = ClanDiscipleManager.getRoleStatus()) != 0) {
                        if (panelState == -1) {
                            ClanDiscipleManager.resetRoleStatus();
                            return;
                        }
                        if (panelState == 1) {
                            ClanDiscipleManager.renderView();
                        }
                    }
                    return;
                }
                drawMailerChooser();
            }
        } else {
            if (screenState == STATE_PROCESS) {
                // View for types 48 to 51: scrolling title, scrolled body, a time window under the
                // body and the sysDetail buttons.
                GameScreen.showMessageId((short) 2814);
                int x = TipPanel.panelX + 5;
                int y = TipPanel.contentY + 5;
                TipPanel.drawWindow(5, x, y, panelWidth, fontHeight + 6);
                // The title scrolls only when wider than the window minus 8 pixels. It is centred
                // vertically, which in a window fontHeight + 6 tall means 3 pixels down.
                ScrollTextManager.showScrollText("recent", titleTable[0][currentIndex], x + 5, y + (fontHeight + 6 - fontHeight) / 2, panelWidth - 8, UiDraw.stringWidth(titleTable[0][currentIndex]) > panelWidth - 8,
                        13421772);
                int bodyY = y + (fontHeight + 11);
                TipPanel.drawWindow(5, x, bodyY, panelWidth, panelHeight);
                ImageCache.drawEntry("battle", x + panelWidth - 7, bodyY + 5, panelHeight - 10);
                String content = LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
                short scroll = ImageCache.getEntry("battle")[5];
                if (contentTable[0][currentIndex] != null) {
                    content = contentTable[0][currentIndex];
                }
                UiDraw.getWrappedTextBottom(content, x + 5, bodyY + 5 - scroll, x + 5, bodyY + 5, panelWidth - 10, panelHeight - 10);
                // The time window sits 5 pixels under the body box.
                int timeY = bodyY + (panelHeight + 5);
                TipPanel.drawWindow(5, x, timeY, panelWidth, fontHeight + 6);
                UiDraw.drawText(TipPanel.formatDateTime(timeTable[0][currentIndex]), x + 5, timeY + 3, 0, 13421772);
                MenuManager.renderMenu("sysDetail", detailState == 1, true);
                return;
            }
            if (screenState == STATE_CONFIRM) {
                TipPanel.drawTip();
            }
        }
    }

    /**
     * Drops every cached table, so the next onMailList counts as a first load and allocates fresh
     * boxes. The mailer arrays and the pager cache are not touched.
     */
    public static void clearData() {
        mailIdTable = null;
        mailTypeTable = null;
        mailExtraTable = null;
        senderTable = null;
        titleTable = null;
        contentTable = null;
        timeTable = null;
        readTable = null;
        battleLevels = null;
        battleNames = null;
        battleExtras = null;
        attackerGenes = null;
        defenderGenes = null;
        battleCounts = null;
        enemyUnits = null;
        lossCounts = null;
        loseUnits = null;
        loseUnitsExtra = null;
        battleItems = null;
        battleTexts = null;
        battleResults = null;
    }

    /**
     * Computes the list screen's frames from the viewport and rebuilds the top tab strip. It also
     * returns screenState to the list, which is how onDeleteResult ends a confirmation. With a 240
     * x 320 viewport at the origin and a title tile 20 high, listFrame is {10, 35, 220, 250},
     * listArea is {15, 60, 200, 220}, and the button row starts at 288.
     */
    private static void layout() {
        screenState = 0;
        int titleHeight = GameScreen2.getTileY(1876, 0);
        short[] windowSize = GameScreen.computeViewport();
        short windowWidth = windowSize[0];
        short windowHeight = windowSize[1];
        menuFrame = new short[]{(short) ((screenWidth - windowWidth) / 2), (short) ((screenHeight - windowHeight) / 2), windowWidth, windowHeight};
        listFrame = new short[]{(short) (menuFrame[0] + 10), (short) (menuFrame[1] + 35), (short) (menuFrame[2] - 20), (short) (menuFrame[3] - 70)};
        listArea = new short[]{(short) (listFrame[0] + 5), (short) (listFrame[1] + titleHeight + 5), (short) (listFrame[2] - 20), (short) (listFrame[3] - titleHeight - 10)};
        // The three buttons are 50 + 2 * spacing wide: close at the right of listFrame, mark-read
        // at its left, and delete-all centred on the screen.
        int width = 50 + 2 * spacing;
        closeButton = new short[]{(short) (listFrame[0] + listFrame[2] - width - 2), (short) (listFrame[1] + listFrame[3] + 3), (short) width, (short) itemHeight};
        upButton = new short[]{(short) (listFrame[0] + 2), (short) (listFrame[1] + listFrame[3] + 3), (short) width, (short) itemHeight};
        downButton = new short[]{(short) ((screenWidth - width) / 2), (short) (listFrame[1] + listFrame[3] + 3), (short) width, (short) itemHeight};
        TabStrip.removeTab("menu");
        TabStrip.addTab("menu", listFrame);
        for (int tab = 0; tab < menuItems.length; tab++) {
            TabStrip.addTabItem("menu", menuItems[tab], null);
        }
        // menuTab -1 makes the next update() rebuild whatever tab the strip shows. Focus starts on
        // the close button.
        focusArea = 1;
        menuTab = -1;
        GameScreen.layoutIcon();
    }

    /**
     * Accepts only tabs 1 to 3; 0 or any other value leaves the strip as it is. Setting menuTab to
     * -1 forces the chosen tab to rebuild.
     */
    public static void selectMenuTab(int tab) {
        if (tab > 0 && tab <= 3) {
            menuTab = -1;
            TabStrip.setSelectedIndex("menu", tab);
        }
    }

    /**
     * Paints the frame, the tab strip, the current tab's list, and a title holding an unread/total
     * counter.
     */
    static void drawMenu() {
        GameScreen.drawBackgroundImage();
        TipPanel.drawWindow(1, menuFrame[0], menuFrame[1], menuFrame[2], menuFrame[3]);
        TipPanel.drawWindow(6, listFrame[0], menuFrame[1] + 6, listFrame[2], listArea[1] - menuFrame[1] - 7);
        TipPanel.drawWindow(6, listFrame[0], listFrame[1] + listFrame[3] - 3, listFrame[2], itemHeight + 9);
        GameScreen.drawIcon();
        TabStrip.paintTab("menu");
        String counter = "";
        if (menuTab == 0) {
            // Tab 0 adds the unread entries of the document, system and mail groups and divides by
            // all used box 0 slots. Tabs 1 to 3 show unread over all entries of their own group.
            counter = new StringBuffer().append(filterIds(19, 0).length + filterIds(51, 0).length + filterIds(34, 0).length).append("/")
                    .append(getIds(0).length).toString();
            drawAllList();
        } else if (menuTab == 1) {
            counter = new StringBuffer().append(filterIds(19, 0).length).append("/").append(filterIds(19, 2).length).toString();
            drawDocList();
        } else if (menuTab == 2) {
            counter = new StringBuffer().append(filterIds(34, 0).length).append("/").append(filterIds(34, 2).length).toString();
            drawMailList();
        } else if (menuTab == 3) {
            counter = new StringBuffer().append(filterIds(51, 0).length).append("/").append(filterIds(51, 2).length).toString();
            drawSysList();
        }
        // The title is centred vertically in the band between menuFrame's top and listFrame's top.
        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1658, "di_\u6d88\u606f\u5217\u8868", null)).append(counter).toString(), listFrame[0] + 5,
                menuFrame[1] + (listFrame[1] - menuFrame[1] - fontHeight) / 2, 8321219, 0, 0);
        TipPanel.drawIconPanel(closeButton[0], closeButton[1], 8, closeButton[2], 2547, focusArea == 1);
    }

    /**
     * Acts on the focused row: 0 opens the selected entry, 2 asks to delete everything and 1 asks
     * to mark everything read, both using category 1 through the confirmation state.
     */
    private static void handleAllList() {
        if (selectedRow == 0) {
            int selected = ListManager.getSelected("all");
            // The row index is used as the slot index, which holds because this list is built from
            // getIds(0) in slot order.
            openMail(visibleMailIds[selected], mailTypeTable[0][selected]);
            return;
        }
        if (selectedRow == 2) {
            screenState = STATE_CONFIRM;
            confirmKind = 0;
            confirmCode = 1;
            TipPanel.showDialog(LocaleStrings.localize(1705, "di_\u63d0\u793a\u5220\u5168\u6d88\u606f", null), 0);
            return;
        }
        if (selectedRow == 1) {
            screenState = STATE_CONFIRM;
            confirmKind = 1;
            confirmCode = 1;
            TipPanel.showDialog(LocaleStrings.localize(1706, "di_\u63d0\u793a\u6807\u8bb0\u5df2\u8bfb", null), 0);
        }
    }

    /**
     * Paints the all-entries list or an empty notice, then the two bulk buttons.
     */
    private static void drawAllList() {
        short x = listArea[0];
        short y = listArea[1];
        if (ListManager.getItemCount("all") <= 0) {
            TipPanel.drawWindow(5, x, y, listArea[2], listArea[3]);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("all", listArea[0] + listArea[2], listArea[1], listArea[3]);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listArea[0], listArea[1] - 3, listArea[2], listArea[3]);
            short scroll = ListManager.getList("all")[4];
            for (int row = 0; row < ListManager.getItemCount("all"); row++) {
                int rowY;
                // Only rows that overlap the visible band after scrolling are drawn. With
                // rowHeight 50 and scroll 120, the row at offset 100 is drawn because 100 + 50 -
                // 120 = 30 > 0; it appears at y - 20, and the clip cuts its top.
                if ((rowY = ListManager.getItemOffset("all", row)) + rowHeight - scroll > 0 && rowY - scroll <= listArea[3]) {
                    boolean focused = focusArea == 0 && selectedRow == 0 && ListManager.getSelected("all") == row;
                    TipPanel.drawWindow(5, x, y + rowY - scroll, listArea[2] - 7, rowHeight);
                    int index = indexOf(0, visibleMailIds[row]);
                    // Each row's id is looked up in box 0 every frame. The read flag picks one of
                    // two icons, and the title scrolls only while the row is focused and wider
                    // than listArea[2] - 16.
                    byte read = readTable[0][index];
                    String title = titleTable[0][index];
                    long time = timeTable[0][index];
                    int icon;
                    int iconHeight = GameScreen2.getTileY(icon = read == 0 ? 1993 : 1994, 0);
                    int iconWidth = GameScreen2.getTileX(icon, 0);
                    GameScreen2.drawImage(icon, x + 5, y + rowY - scroll + (fontHeight - iconHeight) / 2, 0);
                    UiDraw.drawText(TipPanel.formatDateTime(time), x + 10 + iconWidth, y + rowY - scroll, 0, GameScreen.palette[2]);
                    ScrollTextManager.showScrollText(new StringBuffer().append("allmail").append(row).toString(), title, x + 5, y + rowY - scroll + fontHeight,
                            listArea[2] - 16, focused && listArea[2] - 16 < UiDraw.stringWidth(title), 6280918);
                    if (focused) {
                        TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, listArea[2], rowHeight + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(upButton[0], upButton[1], 8, upButton[2], 2641, focusArea == 0 && selectedRow == 1);
        TipPanel.drawIconPanel(downButton[0], downButton[1], 8, downButton[2], 2640, focusArea == 0 && selectedRow == 2);
    }

    /**
     * Same as handleAllList, except that rows are looked up by id, since the rows of a filtered
     * list are not slots. Bulk actions send category docSubTab + 2, from 2 to 5.
     */
    private static void handleDocList() {
        if (selectedRow == 0) {
            int selected = ListManager.getSelected("doc");
            int index = indexOf(0, visibleMailIds[selected]);
            openMail(visibleMailIds[selected], mailTypeTable[0][index]);
            return;
        }
        if (selectedRow == 2) {
            screenState = STATE_CONFIRM;
            confirmKind = 0;
            TipPanel.showDialog(LocaleStrings.localize(1707, "di_\u63d0\u793a\u5220\u6b64\u516c\u6587", null), 0);
            confirmCode = (byte) (docSubTab + 2);
            return;
        }
        if (selectedRow == 1) {
            screenState = STATE_CONFIRM;
            confirmKind = 1;
            confirmCode = (byte) (docSubTab + 2);
            TipPanel.showDialog(LocaleStrings.localize(1708, "di_\u63d0\u793a\u6807\u6b64\u516c\u6587", null), 0);
        }
    }

    /**
     * Same row drawing as drawAllList, placed 5 pixels below the sub-tab row, followed by the four
     * sub-tab buttons with the active one highlighted and the bulk buttons.
     */
    private static void drawDocList() {
        int tabHeight = TipPanel.getFrameHeight(12);
        short x = listArea[0];
        int y = listArea[1] + tabHeight + 5;
        if (ListManager.getItemCount("doc") <= 0) {
            TipPanel.drawWindow(5, x, y, listArea[2], listArea[3] - tabHeight);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("doc", listArea[0] + listArea[2], y, listArea[3] - tabHeight);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listArea[0], y - 3, listArea[2], listArea[3] - tabHeight - 10);
            short scroll = ListManager.getList("doc")[4];
            for (int row = 0; row < ListManager.getItemCount("doc"); row++) {
                int rowY;
                if ((rowY = ListManager.getItemOffset("doc", row)) + rowHeight - scroll > 0 && rowY - scroll <= listArea[3]) {
                    boolean focused = focusArea == 0 && selectedRow == 0 && ListManager.getSelected("doc") == row;
                    TipPanel.drawWindow(5, x, y + rowY - scroll, listArea[2] - 7, rowHeight);
                    int index = indexOf(0, visibleMailIds[row]);
                    byte read = readTable[0][index];
                    String title = titleTable[0][index];
                    long time = timeTable[0][index];
                    int icon;
                    int iconHeight = GameScreen2.getTileY(icon = read == 0 ? 1993 : 1994, 0);
                    int iconWidth = GameScreen2.getTileX(icon, 0);
                    GameScreen2.drawImage(icon, x + 5, y + rowY - scroll + (fontHeight - iconHeight) / 2, 0);
                    UiDraw.drawText(TipPanel.formatDateTime(time), x + 10 + iconWidth, y + rowY - scroll, 0, GameScreen.palette[2]);
                    ScrollTextManager.showScrollText(new StringBuffer().append("docmail").append(row).toString(), title, x + 5, y + rowY - scroll + fontHeight,
                            listArea[2] - 16, focused && listArea[2] - 16 < UiDraw.stringWidth(title), 6280918);
                    if (focused) {
                        TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, listArea[2], rowHeight + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(tabButtonsAll[0], tabButtonsAll[1], 12, tabButtonsAll[2], docSubTab == 0 ? 2405 : 2410, docSubTab == 0);
        TipPanel.drawIconPanel(tabButtonsDoc[0], tabButtonsDoc[1], 12, tabButtonsDoc[2], docSubTab == 1 ? 2406 : 2411, docSubTab == 1);
        TipPanel.drawIconPanel(tabButtonsMail[0], tabButtonsMail[1], 12, tabButtonsMail[2], docSubTab == 2 ? 2407 : 2412, docSubTab == 2);
        TipPanel.drawIconPanel(tabButtonsSys[0], tabButtonsSys[1], 12, tabButtonsSys[2], docSubTab == 3 ? 2408 : 2413, docSubTab == 3);
        TipPanel.drawIconPanel(upButton[0], upButton[1], 8, upButton[2], 2641, focusArea == 0 && selectedRow == 1);
        TipPanel.drawIconPanel(downButton[0], downButton[1], 8, downButton[2], 2640, focusArea == 0 && selectedRow == 2);
    }

    /**
     * Queues sub-tab 2, the compose page, for the mail tab. It takes effect on the first mail-tab
     * frame after a rebuild, as in the reply path of update().
     */
    public static void openCompose(int tab) {
        tabPending = true;
        tabPendingValue = 2;
    }

    /**
     * Acts on selectedRow for each mail sub-tab. The inbox opens type 32 or asks for bulk delete
     * or mark-read with category 6. Sent mail opens type 33, asks for bulk delete with category 7
     * and ignores row 1. The compose page runs the control for the row.
     */
    private static void handleMailList() {
        if (mailSubTab == 0) {
            if (selectedRow == 0) {
                openMail(visibleMailIds[ListManager.getSelected("mail")], (byte) 32);
                return;
            }
            if (selectedRow == 2) {
                screenState = STATE_CONFIRM;
                confirmKind = 0;
                TipPanel.showDialog(LocaleStrings.localize(1709, "di_\u63d0\u793a\u5220\u6536\u4ef6\u7bb1", null), 0);
                confirmCode = 6;
                return;
            }
            if (selectedRow == 1) {
                screenState = STATE_CONFIRM;
                confirmKind = 1;
                confirmCode = 6;
                TipPanel.showDialog(LocaleStrings.localize(1710, "di_\u63d0\u793a\u6807\u6536\u4ef6\u7bb1", null), 0);
                return;
            }
        } else if (mailSubTab == 1) {
            if (selectedRow == 0) {
                openMail(visibleMailIds[ListManager.getSelected("mail")], (byte) 33);
                return;
            }
            if (selectedRow == 2) {
                screenState = STATE_CONFIRM;
                confirmKind = 0;
                TipPanel.showDialog(LocaleStrings.localize(1711, "di_\u63d0\u793a\u5220\u53d1\u4ef6\u7bb1", null), 0);
                confirmCode = 7;
                return;
            }
            if (selectedRow == 1) {
                return;
            }
        } else if (mailSubTab == 2) {
            if (selectedRow == 0) {
                // Asks the server for candidate receivers and shows the chooser. requestBusy keeps
                // it on the waiting text until onMailers arrives.
                requestBusy = true;
                PacketBatch.addPayload((short) 6154, new byte[]{0});
                setSubScreen(1);
                screenState = STATE_MAIL_DETAIL;
                return;
            }
            if (selectedRow == 1) {
                // Opens the same chooser after asking ClanDiscipleManager for social information.
                ClanDiscipleManager.setMenuId(1);
                ClanDiscipleManager.requestSocialInfo(0);
                ClanDiscipleManager.setSocialMode(1);
                setSubScreen(1);
                screenState = STATE_MAIL_DETAIL;
                requestBusy = true;
                return;
            }
            if (selectedRow == 2) {
                // Sets the receiver to localized string 1659, which makes receiverType 1 on the
                // next frame. The windows are cleared so that older typed text cannot overwrite
                // it.
                composeReceiver = LocaleStrings.localize(1659, "di_\u5ba2\u670d", null);
                WindowRegistry.clearWindows();
                return;
            }
            if (selectedRow == 3) {
                // Opens an input window holding the current text. The compose branch of update()
                // copies its text back once it is not empty.
                WindowRegistry.addWindow("receiver", LocaleStrings.localize(1660, "di_\u6536\u4ef6\u4eba", null), composeReceiver, 0, 2, 10, 0, false);
                return;
            }
            if (selectedRow == 4) {
                WindowRegistry.addWindow("title", LocaleStrings.localize(1661, "di_\u6807\u9898", null), composeTitle, 0, 0, 20, 0, false);
                return;
            }
            if (selectedRow == 5) {
                WindowRegistry.addWindow("content", LocaleStrings.localize(170, "di_\u5185\u5bb9", null), composeContent, 0, 0, 100, 0, false);
                return;
            }
            if (selectedRow == 6) {
                // Sending checks receiver, title and content in that order and stops at the first
                // empty one, showing that field's notice.
                if (composeReceiver.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1712, "di_\u63d0\u793a\u6536\u4ef6\u4eba\u7a7a", null));
                    return;
                }
                if (composeTitle.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1713, "di_\u63d0\u793a\u6807\u9898\u7a7a", null));
                    return;
                }
                if (composeContent.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1714, "di_\u63d0\u793a\u5185\u5bb9\u7a7a", null));
                    return;
                }
                // receiverType is the kind byte of the send request. Afterwards the stored texts
                // and the windows are cleared so that the next compose starts empty.
                if (receiverType == 0) {
                    sendMail(0, composeReceiver, composeTitle, composeContent);
                } else if (receiverType == 1) {
                    sendMail(1, composeReceiver, composeTitle, composeContent);
                }
                screenState = 0;
                TipPanel.showInfoDialog(LocaleStrings.localize(1682, "di_\u8054\u7f51\u53d1\u9001\u90ae\u4ef6", null));
                composeReceiver = "";
                composeTitle = "";
                composeContent = "";
                WindowRegistry.clearWindows();
            }
        }
    }

    /**
     * Draws either the compose page or the inbox or sent list, then the three mail sub-tab
     * buttons.
     */
    private static void drawMailList() {
        int tabHeight = TipPanel.getFrameHeight(12);
        short x = listArea[0];
        int y = listArea[1] + tabHeight + 5;
        if (mailSubTab == 2) {
            TipPanel.drawIconPanel(composeSendButton[0], composeSendButton[1], 8, composeSendButton[2], 2647, focusArea == 0 && selectedRow == 0);
            TipPanel.drawIconPanel(composeRecvButton[0], composeRecvButton[1], 8, composeRecvButton[2], 2637, focusArea == 0 && selectedRow == 1);
            TipPanel.drawIconPanel(composeTitleButton[0], composeTitleButton[1], 8, composeTitleButton[2], 2638, focusArea == 0 && selectedRow == 2);
            TipPanel.drawIconPanel(composeContentButton[0], composeContentButton[1], 8, composeContentButton[2], 2601, focusArea == 0 && selectedRow == 6);
            // The field panel is centred on the screen, one rowGap under the top row of controls.
            TipPanel.drawWindow(5, (screenWidth - panelWidth) / 2, composeTitleButton[1] + itemHeight + rowGap, panelWidth, panelHeight);
            int inputHeight = TipPanel.getFrameHeight(11);
            String receiverLabel = new StringBuffer().append(LocaleStrings.localize(1660, "di_\u6536\u4ef6\u4eba", null)).append("\uff1a").toString();
            String titleLabel = new StringBuffer().append(LocaleStrings.localize(1661, "di_\u6807\u9898", null)).append("\uff1a").toString();
            String contentLabel = new StringBuffer().append(LocaleStrings.localize(170, "di_\u5185\u5bb9", null)).append("\uff1a").toString();
            TipPanel.drawOutlinedText(receiverLabel, composeReceiverField[0] - UiDraw.stringWidth(receiverLabel), composeReceiverField[1], 8321219, 0, 0);
            TipPanel.drawTextPanel(composeReceiverField[0], composeReceiverField[1] + (fontHeight - inputHeight) / 2, 11, composeReceiverField[2], composeReceiver, focusArea == 0 && selectedRow == 3);
            // Every label is placed at the field's x minus the receiver label's width, so all
            // three labels start at the same x.
            TipPanel.drawOutlinedText(titleLabel, composeTitleField[0] - UiDraw.stringWidth(receiverLabel), composeTitleField[1], 8321219, 0, 0);
            // The title and content panels are drawn empty and their text is clipped over them, in
            // a different color while focused.
            TipPanel.drawTextPanel(composeTitleField[0], composeTitleField[1] + (fontHeight - inputHeight) / 2, 11, composeTitleField[2], "", focusArea == 0 && selectedRow == 4);
            TipPanel.drawClippedText(composeTitle, composeTitleField[0], composeTitleField[1], composeTitleField[2], focusArea == 0 && selectedRow == 4 ? 16711680 : 15204202);
            TipPanel.drawOutlinedText(contentLabel, composeContentField[0] - UiDraw.stringWidth(receiverLabel), composeContentField[1], 8321219, 0, 0);
            TipPanel.drawTextPanel(composeContentField[0], composeContentField[1] + (fontHeight - inputHeight) / 2, 11, composeContentField[2], "", focusArea == 0 && selectedRow == 5);
            TipPanel.drawClippedText(composeContent, composeContentField[0], composeContentField[1], composeContentField[2], focusArea == 0 && selectedRow == 5 ? 16711680 : 15204202);
            if (selectedRow >= 3 && selectedRow <= 5 && focusArea == 0) {
                // The focus frame for controls 3 to 5 moves by the distance between the receiver
                // and title fields, which works because the three fields are evenly spaced.
                TipPanel.drawWindow(3, composeContentField[0] - 4, composeReceiverField[1] - 4 + (selectedRow - 3) * (composeTitleField[1] - composeReceiverField[1]) + (fontHeight - inputHeight) / 2, composeContentField[2] + 8, TipPanel.getFrameHeight(11) + 8);
            }
        } else {
            if (ListManager.getItemCount("mail") <= 0) {
                TipPanel.drawWindow(5, x, y, listArea[2], listArea[3] - tabHeight);
                TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            } else {
                ListManager.drawList("mail", listArea[0] + listArea[2], y, listArea[3] - tabHeight);
                int[] clip = UiDraw.getClip();
                UiDraw.setClip(listArea[0], y - 3, listArea[2], listArea[3] - tabHeight - 10);
                short scroll = ListManager.getList("mail")[4];
                for (int row = 0; row < ListManager.getItemCount("mail"); row++) {
                    int rowY;
                    if ((rowY = ListManager.getItemOffset("mail", row)) + rowHeight - scroll > 0 && rowY - scroll <= listArea[3]) {
                        boolean focused = focusArea == 0 && selectedRow == 0 && ListManager.getSelected("mail") == row;
                        TipPanel.drawWindow(5, x, y + rowY - scroll, listArea[2] - 7, rowHeight);
                        int box;
                        // Inbox rows live in box 0 and sent rows in box 1.
                        int index = indexOf(box = mailSubTab == 0 ? 0 : 1, visibleMailIds[row]);
                        byte read = readTable[box][index];
                        if (mailSubTab == 0) {
                            LocaleStrings.localize(1662, "di_\u53d1\u4ef6\u4eba", null);
                        } else {
                            LocaleStrings.localize(1660, "di_\u6536\u4ef6\u4eba", null);
                        }
                        String title = titleTable[box][index];
                        long time = timeTable[box][index];
                        int icon;
                        int iconHeight = GameScreen2.getTileY(icon = read == 0 ? 1993 : 1994, 0);
                        int iconWidth = GameScreen2.getTileX(icon, 0);
                        GameScreen2.drawImage(icon, x + 5, y + rowY - scroll + (fontHeight - iconHeight) / 2, 0);
                        UiDraw.drawText(TipPanel.formatDateTime(time), x + 10 + iconWidth, y + rowY - scroll, 0, GameScreen.palette[2]);
                        UiDraw.drawText(title, x + 5, y + rowY - scroll + fontHeight, 0, 6280918);
                        ScrollTextManager.showScrollText(new StringBuffer().append("mailmail").append(row).toString(), title, x + 5, y + rowY - scroll + fontHeight,
                                listArea[2] - 16, focused && listArea[2] - 16 < UiDraw.stringWidth(title), 6280918);
                        if (focused) {
                            TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, listArea[2], rowHeight + 6);
                        }
                    }
                }
                UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            TipPanel.drawIconPanel(upButton[0], upButton[1], 8, upButton[2], 2641, focusArea == 0 && selectedRow == 1);
            TipPanel.drawIconPanel(downButton[0], downButton[1], 8, downButton[2], 2640, focusArea == 0 && selectedRow == 2);
        }
        TipPanel.drawIconPanel(mailTabA[0], mailTabA[1], 12, mailTabA[2], mailSubTab == 0 ? 2415 : 2419, mailSubTab == 0);
        TipPanel.drawIconPanel(mailTabB[0], mailTabB[1], 12, mailTabB[2], mailSubTab == 1 ? 2416 : 2420, mailSubTab == 1);
        TipPanel.drawIconPanel(mailTabC[0], mailTabC[1], 12, mailTabC[2], mailSubTab == 2 ? 2417 : 2421, mailSubTab == 2);
    }

    /**
     * Rebuilds the mail list from box 1's cached ids, or as an empty list when box 1 has not been
     * allocated yet.
     */
    private static void reloadSentList() {
        ListManager.removeList("mail");
        ListManager.addList("mail", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
        if (mailIdTable[1] != null) {
            visibleMailIds = getIds(1);
        } else {
            visibleMailIds = new long[0];
        }
        int length = visibleMailIds.length;
        for (int row = 0; row < length; row++) {
            ListManager.setItemSize("mail", rowHeight);
        }
    }

    /**
     * Sets the compose receiver. The compose page replaces it only with non-empty text from the
     * "receiver" window.
     */
    public static void setReceiver(String receiver) {
        MailScreen.composeReceiver = receiver;
    }

    /**
     * Stores the arrays as given. openMailerChooser sizes its list from names, and
     * drawMailerChooser reads the other three arrays at the same index, so they must be at least
     * as long.
     */
    public static void setMailers(String[] names, byte[] sexes, byte[] levels, String[] servers) {
        MailScreen.senderNames = names;
        MailScreen.senderSexes = sexes;
        MailScreen.senderLevels = levels;
        MailScreen.senderServers = servers;
    }

    /**
     * Rebuilds the chooser's return button and list, with a 30-pixel row for each name. onMailers
     * calls it again, which is how the rows appear once the reply arrives. Focus starts on the
     * list.
     */
    public static void openMailerChooser() {
        String group = "choosemailer";
        String[] buttons = {"choosemailer_return"};
        MenuManager.removeMenu(group, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(group) == 0) {
            MenuManager.addItemAt(group, buttons[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - itemHeight);
        }
        ListManager.removeList(group);
        // Rows are added only when the list is created and names exist; otherwise it stays empty.
        if (ListManager.addList(group,
                new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 10), (short) (TipPanel.footerY - 15 - itemHeight)})
                == 0 && MailScreen.senderNames != null) {
            for (int row = 0; row < MailScreen.senderNames.length; row++) {
                ListManager.setItemSize(group, 30);
            }
        }
        mailerChoice = 0;
    }

    /**
     * Draws the chooser list, or a waiting or empty notice. The row height is index 5 of the list
     * array divided by the item count, minus 3.
     */
    private static void drawMailerChooser() {
        GameScreen.showMessageId((short) 2907);
        String group = "choosemailer";
        MenuManager.renderMenu("choosemailer", mailerChoice == 1, false);
        short x = ListManager.getList(group)[0];
        short y = ListManager.getList(group)[1];
        short width = ListManager.getList(group)[2];
        short height = ListManager.getList(group)[3];
        // While requestBusy is set, rows already listed are hidden and the waiting text is shown.
        if (ListManager.getItemCount(group) > 0 && !MailScreen.requestBusy) {
            ListManager.drawList(group, x + width, y, height);
            int itemH = ListManager.getList(group)[5] / ListManager.getItemCount(group) - 3;
            short scroll = ListManager.getList(group)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x, y - 3, width, height);
            for (int row = 0; row < ListManager.getItemCount(group); row++) {
                int rowY;
                if ((rowY = ListManager.getItemOffset(group, row)) + itemH - scroll > 0 && rowY - scroll <= height) {
                    boolean focused = ListManager.getSelected(group) == row && mailerChoice == 0;
                    TipPanel.drawWindow(5, x, y + rowY - scroll, width, itemH);
                    int top = y - scroll + rowY;
                    String name = senderNames[row];
                    String server = senderServers[row];
                    byte level = senderLevels[row];
                    // Sex byte 0 selects localized string 222 and any other value selects 221. The
                    // info text reads sex (server level suffix).
                    String sex = MailScreen.senderSexes[row] == 0 ? LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);
                    String info = new StringBuffer().append(sex).append(" (").append(server).append(" ").append(level)
                            .append(LocaleStrings.localize(1586, "di_\u7ea7", null)).append(")").toString();
                    TipPanel.drawOutlinedText(name, x + 5, y + rowY + (itemH - fontHeight) / 2 - scroll, 8321219, 0, 0);
                    TipPanel.drawOutlinedText(info, x + 15 + UiDraw.stringWidth(name) - 5, y + rowY + (itemH - fontHeight) / 2 - scroll, 3381657, 0, 0);
                    if (focused) {
                        TipPanel.drawWindow(3, x - 2, top - 3, width + 4, itemH + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            return;
        }
        TipPanel.drawWindow(5, x, y, width, height);
        TipPanel.drawOutlinedText(MailScreen.requestBusy ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5,
                y + 10, 8321219, 0, 0);
    }

    /**
     * Opens the selected entry as type 51 whatever sub-tab is showing, so every system entry goes
     * to the same view. Bulk actions use category sysTab + 8, from 8 to 11.
     */
    private static void handleSysList() {
        if (selectedRow == 0) {
            openMail(visibleMailIds[ListManager.getSelected("sys")], (byte) 51);
            return;
        }
        if (selectedRow == 2) {
            screenState = STATE_CONFIRM;
            confirmKind = 0;
            TipPanel.showDialog(LocaleStrings.localize(1715, "di_\u63d0\u793a\u5220\u7cfb\u6d88\u606f", null), 0);
            confirmCode = (byte) (sysTab + 8);
            return;
        }
        if (selectedRow == 1) {
            screenState = STATE_CONFIRM;
            confirmKind = 1;
            confirmCode = (byte) (sysTab + 8);
            TipPanel.showDialog(LocaleStrings.localize(1716, "di_\u63d0\u793a\u6807\u7cfb\u6d88\u606f", null), 0);
        }
    }

    /**
     * Same row drawing as the other lists, 5 pixels under the sub-tab row, followed by the four
     * sub-tab buttons and the bulk buttons.
     */
    private static void drawSysList() {
        short x = listArea[0];
        short top = listArea[1];
        int tabHeight = TipPanel.getFrameHeight(12);
        if (ListManager.getItemCount("sys") <= 0) {
            TipPanel.drawWindow(5, x, top + tabHeight, listArea[2], listArea[3] - tabHeight);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, top + 10 + TipPanel.getFrameHeight(12), 8321219, 0, 0);
        } else {
            ListManager.drawList("sys", listArea[0] + listArea[2], listArea[1] + tabHeight, listArea[3] - tabHeight);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listArea[0], listArea[1] + tabHeight + 5 - 3, listArea[2], listArea[3] - tabHeight - 10);
            short scroll = ListManager.getList("sys")[4];
            int y = top + tabHeight;
            y += 5;
            for (int row = 0; row < ListManager.getItemCount("sys"); row++) {
                int rowY;
                if ((rowY = ListManager.getItemOffset("sys", row)) + rowHeight - scroll > 0 && rowY - scroll <= listArea[3]) {
                    boolean focused = focusArea == 0 && selectedRow == 0 && ListManager.getSelected("sys") == row;
                    TipPanel.drawWindow(5, x, y + rowY - scroll, listArea[2] - 7, rowHeight);
                    int index = indexOf(0, visibleMailIds[row]);
                    byte read = readTable[0][index];
                    String title = titleTable[0][index];
                    long time = timeTable[0][index];
                    int icon;
                    int iconHeight = GameScreen2.getTileY(icon = read == 0 ? 1993 : 1994, 0);
                    int iconWidth = GameScreen2.getTileX(icon, 0);
                    GameScreen2.drawImage(icon, x + 5, y + rowY - scroll + (fontHeight - iconHeight) / 2, 0);
                    UiDraw.drawText(TipPanel.formatDateTime(time), x + 10 + iconWidth, y + rowY - scroll, 0, GameScreen.palette[2]);
                    ScrollTextManager.showScrollText(new StringBuffer().append("sysmail").append(row).toString(), title, x + 5, y + rowY - scroll + fontHeight,
                            listArea[2] - 16, focused && listArea[2] - 16 < UiDraw.stringWidth(title), 6280918);
                    if (focused) {
                        TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, listArea[2], rowHeight + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(sysTabA[0], sysTabA[1], 12, sysTabA[2], sysTab == 0 ? 2423 : 2428, sysTab == 0);
        TipPanel.drawIconPanel(sysTabB[0], sysTabB[1], 12, sysTabB[2], sysTab == 1 ? 2424 : 2429, sysTab == 1);
        TipPanel.drawIconPanel(sysTabC[0], sysTabC[1], 12, sysTabC[2], sysTab == 2 ? 2425 : 2430, sysTab == 2);
        TipPanel.drawIconPanel(sysTabD[0], sysTabD[1], 12, sysTabD[2], sysTab == 3 ? 2426 : 2431, sysTab == 3);
        TipPanel.drawIconPanel(upButton[0], upButton[1], 8, upButton[2], 2641, focusArea == 0 && selectedRow == 1);
        TipPanel.drawIconPanel(downButton[0], downButton[1], 8, downButton[2], 2640, focusArea == 0 && selectedRow == 2);
    }

    /**
     * Sub-tab 0 lists unread entries of the system group, types 47 to 51.
     */
    private static void loadSysTab0() {
        ListManager.removeList("sys");
        ListManager.addList("sys", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
        int length = (visibleMailIds = filterIds(51, 0)).length;
        for (int row = 0; row < length; row++) {
            ListManager.setItemSize("sys", rowHeight);
        }
    }

    /**
     * Sub-tab 1 lists every type 48 entry, read or not.
     */
    private static void loadSysTab1() {
        ListManager.removeList("sys");
        ListManager.addList("sys", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
        int length = (visibleMailIds = filterIds(48, 2)).length;
        for (int row = 0; row < length; row++) {
            ListManager.setItemSize("sys", rowHeight);
        }
    }

    /**
     * Sub-tab 2 lists every type 49 entry, read or not.
     */
    private static void loadSysTab2() {
        ListManager.removeList("sys");
        ListManager.addList("sys", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
        int length = (visibleMailIds = filterIds(49, 2)).length;
        for (int row = 0; row < length; row++) {
            ListManager.setItemSize("sys", rowHeight);
        }
    }

    /**
     * Sub-tab 3 lists every type 50 entry, read or not.
     */
    private static void loadSysTab3() {
        ListManager.removeList("sys");
        ListManager.addList("sys", new short[]{listArea[0], (short) (listArea[1] + TipPanel.getFrameHeight(12)), listArea[2], (short) (listArea[3] - TipPanel.getFrameHeight(12))});
        int length = (visibleMailIds = filterIds(50, 2)).length;
        for (int row = 0; row < length; row++) {
            ListManager.setItemSize("sys", rowHeight);
        }
    }

    /**
     * Finds the slot, records currentBox and switches screenState by type: 17 the document view,
     * 16 the battle summary, 18 the type 18 detail view, 48 to 51 the sysDetail view, and 32 or 33
     * the message view. Any other type leaves screenState unchanged. A missing body or report is
     * requested with a waiting notice, and the reply goes through onContent.
     */
    private static void openMail(long mailId, byte box) {
        GameScreen.skipFrame = true;
        MailScreen.currentMailId = mailId;
        // Only sent mail (33) lives in box 1.
        if (box == 33) {
            currentIndex = indexOf(1, MailScreen.currentMailId);
        } else {
            currentIndex = indexOf(0, MailScreen.currentMailId);
        }
        MailScreen.currentBox = box;
        if (box == 17) {
            screenState = STATE_DETAIL;
            initDetail(0);
            if (contentTable[0][currentIndex] == null) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                requestContent(MailScreen.currentMailId);
            }
        } else if (MailScreen.currentBox == 16) {
            screenState = STATE_BATTLE;
            battleState = 0;
            initBattle();
            // A null battleNames entry marks a report that readContent has not filled yet.
            if (battleNames[currentIndex] == null) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1684, "di_\u8054\u7f51\u8bf7\u6c42\u6218\u62a5", null));
                requestContent(MailScreen.currentMailId);
            }
        } else if (MailScreen.currentBox == 18) {
            screenState = STATE_SYS_DETAIL;
            initDetail(1);
            if (contentTable[0][currentIndex] == null) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                requestContent(MailScreen.currentMailId);
            }
        } else if (MailScreen.currentBox != 32 && MailScreen.currentBox != 33) {
            if (MailScreen.currentBox == 51 || MailScreen.currentBox == 50 || MailScreen.currentBox == 49 || MailScreen.currentBox == 48) {
                screenState = STATE_PROCESS;
                int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - itemHeight;
                String group = "sysDetail";
                String[] buttons = {"sysDetail_del", "sysDetail_return"};
                MenuManager.removeMenu(group, true);
                CommandQueue.addPositionedCommand(buttons[0], 8, 2643, 2643, "\u5220\u9664", buttonWidth);
                CommandQueue.addPositionedCommand(buttons[1], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
                if (MenuManager.addGroup(group) == 0) {
                    MenuManager.addItemAt(group, buttons[0], TipPanel.panelX + 5, buttonY);
                    MenuManager.addItemAt(group, buttons[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
                }
                // Focus starts on the return button, index 1 of the sysDetail menu.
                MenuManager.setSelected(group, 1);
                panelWidth = TipPanel.panelWidth - 10;
                // The body height leaves room for the title and time windows (each fontHeight +
                // 6), the button row and 25 pixels of margins.
                panelHeight = TipPanel.footerY - itemHeight - 25 - 2 * (fontHeight + 6);
                ImageCache.removeEntry("battle");
                ImageCache.addEntry("battle",
                        new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + (fontHeight + 6)), (short) panelWidth, (short) (panelHeight - 10)});
                if (contentTable[0][currentIndex] != null) {
                    int textHeight = TipPanel.measureText(contentTable[0][currentIndex], panelWidth - 30);
                    ImageCache.setSize("battle", panelWidth - 10, textHeight);
                }
                detailState = 1;
                if (contentTable[0][currentIndex] == null) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                    requestContent(MailScreen.currentMailId);
                }
            }
        } else {
            screenState = STATE_MAIL_DETAIL;
            initMessageDetail();
            setSubScreen(0);
            int mailBox = MailScreen.currentBox == 32 ? 0 : 1;
            if (contentTable[mailBox][currentIndex] == null) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
                requestContent(MailScreen.currentMailId);
            }
        }
        // Snapshot for draw()'s index correction.
        lastIndex = currentIndex;
        lastIndexBase = getIds(0).length;
    }

    /**
     * Lays out the document and type 18 views. The body height leaves the title window and the
     * button row, and the scroll content is sized from the cached body measured at panelWidth -
     * 30; when there is no body, onContent sizes it later. Focus starts on the delete button.
     */
    private static void initDetail(int mode) {
        detailMode = (byte) mode;
        int width = 50 + 2 * spacing;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 15 - itemHeight - fontHeight - 6;
        int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - itemHeight;
        detailDeleteBtn = new short[]{(short) (TipPanel.panelX + 5), (short) buttonY, (short) width, (short) itemHeight};
        detailReturnBtn = new short[]{(short) (TipPanel.panelX + TipPanel.panelWidth - 5 - width), (short) buttonY, (short) width, (short) itemHeight};
        ImageCache.removeEntry("battle");
        ImageCache.addEntry("battle", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + (fontHeight + 6)), (short) panelWidth, (short) (panelHeight - 10)});
        if (contentTable[0][currentIndex] != null) {
            int textHeight = TipPanel.measureText(contentTable[0][currentIndex], panelWidth - 30);
            ImageCache.setSize("battle", panelWidth - 10, textHeight);
        }
        detailState = 1;
    }

    /**
     * Returns -1 while the view stays open and 0 when it closes. Touches and keys only move focus
     * between the text (0), delete (1) and return (2). Any activation closes the view, sending a
     * delete request first when delete has focus.
     */
    private static int updateDetail() {
        int action = TipPanel.getActionState();
        int confirmed = 0;
        if (action == 0) {
            if (WindowRegistry.fillRect(1, detailDeleteBtn[0], detailDeleteBtn[1], detailDeleteBtn[2], detailDeleteBtn[3])) {
                detailState = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, detailReturnBtn[0], detailReturnBtn[1], detailReturnBtn[2], detailReturnBtn[3])) {
                detailState = 2;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(131072)) {
                detailState = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                detailState = 2;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            } else {
                int scroll;
                // Focus leaves the text when a drag reports 2 or the text is shorter than its
                // viewport.
                if ((scroll = ImageCache.handleDrag("battle", detailState == 0 ? 3 : 2)) == 2 || ImageCache.getEntry("battle")[3] > ImageCache.getEntry("battle")[7] && detailState == 0) {
                    detailState = 1;
                }
                if (detailState != 0) {
                    // Key code 2 moves right as far as return, key code 1 moves left as far as the
                    // text, and key 65536 confirms.
                    if (WindowRegistry.isKeyPressed(2)) {
                        if (detailState < 2) {
                            detailState++;
                        }
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(1)) {
                        if (detailState > 0) {
                            detailState--;
                        }
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(65536)) {
                        confirmed = 1;
                        WindowRegistry.clearInput();
                    }
                }
            }
        }
        // Without an activation the view stays open.
        if (action != 2 && confirmed == 0) {
            return -1;
        }
        if (detailState == 1) {
            requestDelete(0, -1, currentMailId);
            TipPanel.showInfoDialog(LocaleStrings.localize(1685, "di_\u8054\u7f51\u5220\u67d0\u6d88\u606f", null));
        }
        return 0;
    }

    /**
     * Paints the title, the scrolled body and the two buttons. Without a cached body, only the
     * empty box is drawn.
     */
    private static void drawDetail() {
        if (detailMode == 0) {
            GameScreen.showMessageId((short) 2812);
        } else {
            GameScreen.showMessageId((short) 3124);
        }
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, x, y, panelWidth, fontHeight + 6);
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1661, "di_\u6807\u9898", null)).append("\uff1a").append(titleTable[0][currentIndex])
                .toString(), x + 5, y + 5, 0, 16383799);
        int bodyY = y + (fontHeight + 6 + 5);
        TipPanel.drawWindow(5, x, bodyY, panelWidth, panelHeight);
        ImageCache.drawEntry("battle", x + panelWidth - 7, bodyY + 5, panelHeight - 10);
        short scroll = ImageCache.getEntry("battle")[5];
        if (contentTable[0][currentIndex] != null) {
            UiDraw.setColor(3328089);
            UiDraw.getWrappedTextBottom(contentTable[0][currentIndex], x + 5, bodyY + 5 - scroll, x + 5, bodyY + 5, panelWidth - 15, panelHeight - 10);
        }
        TipPanel.drawIconPanel(detailDeleteBtn[0], detailDeleteBtn[1], 8, detailDeleteBtn[2], 2643, detailState == 1);
        TipPanel.drawIconPanel(detailReturnBtn[0], detailReturnBtn[1], 8, detailReturnBtn[2], 2547, detailState == 2);
    }

    /**
     * Lays out the result view under a two-line header. The scroll content is sized only when
     * battleResults holds text; onBattleResult calls this again once the text arrives. Focus
     * starts on the return button.
     */
    private static void initBattleResult() {
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 20 - itemHeight - (2 * fontHeight + 6);
        int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - itemHeight;
        detailReturnBtn = new short[]{(short) (TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth), (short) buttonY, (short) buttonWidth, (short) itemHeight};
        ImageCache.removeEntry("battle");
        ImageCache.addEntry("battle",
                new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + (6 + 2 * fontHeight) + 5), (short) panelWidth, (short) (panelHeight - 10)});
        if (battleResults[currentIndex] != null) {
            int textHeight = TipPanel.measureText(battleResults[currentIndex], panelWidth - 30);
            ImageCache.setSize("battle", panelWidth - 10, textHeight);
        }
        detailState = 1;
    }

    /**
     * Opens the combat log panel. source 0 fetches pages with requestProcess, and 1 with
     * MailScreen.requestProcess. It starts on page 1 with the buttons focused.
     */
    public static void openProcess(int source) {
        // The pager's text box fills the panel above two button rows.
        processSource = (byte) source;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 20 - 2 * itemHeight;
        String group = "process";
        String[] buttons = {"process_war", "process_up", "process_page", "process_down", "process_return"};
        MenuManager.removeMenu(group, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 3136, 3136, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(buttons[1], 8, 2612, 2612, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[2], 8, -1, -1, "0/0", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[3], 8, 2617, 2617, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[4], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(group) == 0) {
            // The lower row has four buttons with even gaps: with a panel width of 240 and
            // buttonWidth 50, gap = (240 - 200 - 10) / 3 = 10. The first button sits alone on the
            // row above.
            int gap = (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
            int buttonY = TipPanel.panelHeight + TipPanel.panelY - 5 - itemHeight;
            MenuManager.addItemAt(group, buttons[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * itemHeight);
            MenuManager.addItemAt(group, buttons[1], TipPanel.panelX + 5, buttonY);
            MenuManager.addItemAt(group, buttons[2], TipPanel.panelX + 5 + buttonWidth + gap, buttonY);
            MenuManager.addItemAt(group, buttons[3], TipPanel.panelX + 5 + 2 * (gap + buttonWidth), buttonY);
            MenuManager.addItemAt(group, buttons[4], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
        }
        processPanelState = 1;
        showProcessPage(1);
        // A leftover "compage" window would be read by updateProcess as a page jump, so it is
        // removed.
        WindowRegistry.removeWindow("compage");
    }

    /**
     * Joins the cached entries of a page into processText, each followed by a newline, and sizes
     * the scroll content. Entries run from (page - 1) * pagesPerView up to the smaller of page *
     * pagesPerView and totalEntries: with 10 per page and 25 entries, page 3 shows entries 20 to
     * 24. When nothing is cached, the placeholder stays, which updateProcess uses to request the
     * page.
     */
    private static void showProcessPage(int page) {
        ImageCache.removeEntry("battle");
        ImageCache.addEntry("battle", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10), (short) panelWidth, (short) (panelHeight - 10)});
        processText = LocaleStrings.localize(133, "di_\u5185\u5bb9\u83b7\u53d6", null);
        CommandQueue.setLabel("process_page", new StringBuffer().append(currentPage).append("/").append(pageCount).toString());
        if (pageTexts == null) {
            return;
        }
        int end = page * pagesPerView > totalEntries ? totalEntries : page * pagesPerView;
        int start;
        if ((start = (page - 1) * pagesPerView) > totalEntries) {
            return;
        }
        if (start >= 0) {
            String text = "";
            for (int line = start; line < end; line++) {
                if (pageTexts[line] != null) {
                    text = new StringBuffer().append(text).append(pageTexts[line]).append("\n").toString();
                }
            }
            if (!text.equals("")) {
                processText = text;
            }
        }
        int textHeight = TipPanel.measureText(processText, panelWidth - 20);
        ImageCache.setSize("battle", panelWidth - 10, textHeight);
    }

    /**
     * Handles the pager for one frame. It returns 0 when the return button is pressed and -1
     * otherwise. Button 0 sends an army order for the current mail through CityMenu, 1 goes to the
     * previous page, 2 opens page number input, 3 goes to the next page and 4 returns.
     */
    public static int updateProcess() {
        int scroll;
        if ((scroll = ImageCache.handleDrag("battle", processPanelState == 0 ? 3 : 2)) == 2) {
            WindowRegistry.clearInput();
        }
        // Focus moves to the buttons when a drag reports 2, or when the text fits the viewport
        // while the text has focus.
        if (scroll == 2 || ImageCache.getEntry("battle")[3] >= ImageCache.getEntry("battle")[7] && processPanelState == 0) {
            processPanelState = 1;
        }
        String group = "process";
        if (WindowRegistry.isKeyPressed(131072)) {
            processPanelState = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected(group, 0);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            processPanelState = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
            WindowRegistry.clearInput();
        }
        // From the first button, key code 1 (pressed or held) gives focus back to the text.
        if (processPanelState == 1 && MenuManager.getSelected(group) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
            processPanelState = 0;
            WindowRegistry.clearInput();
        }
        String pressed;
        if ((pressed = MenuManager.pollSelection(group, processPanelState == 1 ? 3 : 2)).endsWith("2")) {
            byte focus;
            if ((focus = MenuManager.getSelected(group)) == 0) {
                CityMenu.sendArmyOrder(currentMailId, 4);
            } else if (focus == 1) {
                // Turning a page shows the cache at once and asks the server only when that page's
                // text is still the placeholder.
                if (currentPage > 1) {
                    showProcessPage(--currentPage);
                    if (processText.startsWith(LocaleStrings.localize(133, "di_\u5185\u5bb9\u83b7\u53d6", null))) {
                        if (processSource == 0) {
                            requestProcess(currentMailId, currentPage);
                        } else if (processSource == 1) {
                            MailScreen.requestProcess(currentMailId, currentPage);
                        }
                    }
                }
            } else if (focus == 2) {
                WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null),
                        new StringBuffer().append(currentPage).append("").toString(), 0, 1, 5, 1, false);
            } else if (focus == 3) {
                if (currentPage < pageCount) {
                    showProcessPage(++currentPage);
                    if (processText.startsWith(LocaleStrings.localize(133, "di_\u5185\u5bb9\u83b7\u53d6", null))) {
                        if (processSource == 0) {
                            requestProcess(currentMailId, currentPage);
                        } else if (processSource == 1) {
                            MailScreen.requestProcess(currentMailId, currentPage);
                        }
                    }
                }
            } else if (focus == 4) {
                MenuManager.removeMenu(group, true);
                ImageCache.removeEntry("battle");
                return 0;
            }
        } else if (pressed.endsWith("1")) {
            processPanelState = 1;
        }
        String typed;
        int page;
        // A typed page is used once it is numeric, differs from currentPage and lies between 1 and
        // pageCount. It is always requested from the server, and the window is then removed so the
        // number is not read again.
        if (!(typed = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(typed) && currentPage != 0
                && !typed.equals(new StringBuffer().append(currentPage).append("").toString()) && processText != null && (page = ThreadUtil.parseInt(typed)) >= 1
                && page <= pageCount) {
            currentPage = page;
            if (processSource == 0) {
                requestProcess(currentMailId, currentPage);
            } else if (processSource == 1) {
                MailScreen.requestProcess(currentMailId, currentPage);
            }
            showProcessPage(currentPage);
            WindowRegistry.removeWindow("compage");
        }
        if (processText == null) {
            TipPanel.enableGlass();
        }
        return -1;
    }

    /**
     * null shows the fetching text and an empty string shows the no-result text; otherwise the
     * wrapped page text is drawn shifted by the scroll offset.
     */
    public static void drawProcess() {
        GameScreen.showMessageId((short) 2857);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, x, y, panelWidth, panelHeight);
        ImageCache.drawEntry("battle", x + panelWidth - 5, y + 3, panelHeight - 6);
        if (processText == null) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(133, "di_\u5185\u5bb9\u83b7\u53d6", null), x + 5, y + 5, 8321219, 0, 0);
        } else if (processText.equals("")) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", null), x + 5, y + 5, 8321219, 0, 0);
        } else {
            short scroll = ImageCache.getEntry("battle")[5];
            UiDraw.setColor(8321219);
            UiDraw.getWrappedTextBottom(processText, x + 5, y - scroll + 5, x + 5, y + 5, panelWidth - 20, panelHeight - 10);
        }
        MenuManager.renderMenu("process", processPanelState == 1, true);
    }

    /**
     * Builds the battle summary frame: battleRect below the title tile, battleWidth as its height
     * minus two button rows and 10, a three-item tab strip and the four bottom buttons. The result
     * button sits alone on the upper row, while process, delete and return share the lower one.
     * Focus starts on the process button, and battleKind -1 makes the next frame build tab
     * content.
     */
    private static void initBattle() {
        int titleHeight = GameScreen2.getTileY(1876, 0);
        battleWidth = (short) ((battleRect = new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + titleHeight + 5), (short) (TipPanel.panelWidth - 15),
                (short) (TipPanel.footerY - titleHeight - 10)})[3] - 2 * itemHeight - 10);
        String group = "battle";
        String[] buttons = {"battle_result", "battle_process", "battle_del", "battle_return"};
        short[][] tabImages = {{2179, 2175}, {2180, 2176}, {2181, 2177}};
        String[] tabNames = {"\u6218\u62a5\u4fe1\u606f", "\u6218\u5229\u54c1", "\u5c06\u9886\u4fe1\u606f"};
        TabStrip.removeTab("battle");
        TabStrip.addTab("battle", new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY});
        for (int tab = 0; tab < tabImages.length; tab++) {
            TabStrip.addTabItem("battle", battleMenuButtons[tab], null);
        }
        battleKind = -1;
        MenuManager.removeMenu(group, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 2921, 2921, null, wideButtonWidth + 30);
        CommandQueue.addPositionedCommand(buttons[1], 8, 2857, 2857, null, wideButtonWidth + 30);
        CommandQueue.addPositionedCommand(buttons[2], 8, 2643, 2643, "\u5220\u9664", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (MenuManager.addGroup(group) == 0) {
            int top = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * itemHeight;
            // gap divides what remains after the wide button and two normal buttons: with a panel
            // width of 240, wideButtonWidth 70 and buttonWidth 50, gap = (240 - 10 - 200) / 2 =
            // 15.
            int gap = (TipPanel.panelWidth - 10 - (wideButtonWidth + 30 + 2 * buttonWidth)) / 2;
            MenuManager.addItemAt(group, buttons[0], TipPanel.panelX + 5, top);
            MenuManager.addItemAt(group, buttons[1], TipPanel.panelX + 5, top + 5 + itemHeight);
            MenuManager.addItemAt(group, buttons[2], TipPanel.panelX + 5 + wideButtonWidth + 30 + gap, top + 5 + itemHeight);
            MenuManager.addItemAt(group, buttons[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, top + 5 + itemHeight);
        }
        MenuManager.setSelected(group, 1);
        battleDetailState = 1;
    }

    /**
     * Maps the focused check button to a panel: 0 opens enemyEnelose on its default tab, 1 opens
     * enemylose on its default tab, 2 opens enemyEnelose on tab 1 and 3 opens enemylose on tab 1.
     * Setting the kind to -1 and the strip to 1 makes the next frame build the unit tab.
     */
    private static void openBattleDetail() {
        byte focus;
        if ((focus = MenuManager.getSelected("battledetail")) == 0) {
            battleState = 4;
            initEneLose();
            return;
        }
        if (focus == 1) {
            battleState = 3;
            initLose();
            return;
        }
        if (focus == 2) {
            battleState = 4;
            initEneLose();
            eneKind = -1;
            TabStrip.setSelectedIndex("enemyEnelose", 1);
            return;
        }
        if (focus == 3) {
            battleState = 3;
            initLose();
            loseKind = -1;
            TabStrip.setSelectedIndex("enemylose", 1);
        }
    }

    /**
     * Adds one 60-pixel row for each battleTexts entry; the list stays empty when the report has
     * none.
     */
    private static void loadBattleGenerals() {
        String group = "battleGene";
        ListManager.removeList("battleGene");
        if (ListManager.addList(group, new short[]{battleRect[0], battleRect[1], battleRect[2], battleWidth}) == 0 && battleTexts != null && battleTexts[currentIndex] != null) {
            for (int row = 0; row < battleTexts[currentIndex].length; row++) {
                ListManager.setItemSize(group, 60);
            }
        }
    }

    /**
     * Draws the generals list, or a notice when it is empty.
     */
    private static void drawBattleGenerals() {
        String group = "battleGene";
        short x = ListManager.getList("battleGene")[0];
        short y = ListManager.getList(group)[1];
        short width = ListManager.getList(group)[2];
        short height = ListManager.getList(group)[3];
        if (ListManager.getItemCount(group) <= 0) {
            TipPanel.drawWindow(5, x, y, width, height);
            TipPanel.drawOutlinedText(LocaleStrings.localize(1720, "di_\u63d0\u793a\u65e0\u5c06\u9886", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        ListManager.drawList(group, x + width, y, height);
        int itemH = ListManager.getList(group)[5] / ListManager.getItemCount(group) - 3;
        short scroll = ListManager.getList(group)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y - 3, width, height);
        for (int row = 0; row < ListManager.getItemCount(group); row++) {
            int rowY;
            if ((rowY = ListManager.getItemOffset(group, row)) + itemH - scroll > 0 && rowY - scroll <= height) {
                boolean focused = ListManager.getSelected(group) == row && battleDetailState == 0;
                TipPanel.drawWindow(5, x, y + rowY - scroll, width, itemH);
                int top = y - scroll + rowY;
                String text = battleTexts[currentIndex][row];
                String[] lines;
                int length;
                // Each entry is split on newlines. The first line is drawn in one color and at
                // most two more lines follow 20 pixels apart, so an entry of five lines shows
                // three.
                if ((length = (lines = TextWrapper.splitText(text, "\n", true)).length) > 3) {
                    length = 3;
                }
                UiDraw.drawText(lines[0], x + 5, top, 0, 13421772);
                for (int line = 1; line < length; line++) {
                    UiDraw.drawText(lines[line], x + 5, top + line * 20, 0, 3328089);
                }
                if (focused) {
                    TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, width + 4, itemH + 6);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * panelHeight becomes the content height minus one button row and 5 pixels. The strip gets two
     * tabs from loseMenuButtons and the menu only a return button. loseKind -1 makes the next
     * frame build the selected tab.
     */
    private static void initLose() {
        int titleHeight = GameScreen2.getTileY(1876, 0);
        panelHeight = (battleRect = new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + titleHeight + 5), (short) (TipPanel.panelWidth - 15),
                (short) (TipPanel.footerY - titleHeight - 10)})[3] - itemHeight - 5;
        String group = "enemylose";
        String[] buttons = {"enemylose_return"};
        short[][] tabImages = {{2179, 2175}, {2180, 2176}};
        String[] tabNames = {"\u88ab\u4fd8\u5c06\u9886", "\u635f\u5931\u5175\u529b"};
        TabStrip.removeTab("enemylose");
        TabStrip.addTab("enemylose", new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY});
        for (int tab = 0; tab < tabImages.length; tab++) {
            TabStrip.addTabItem("enemylose", loseMenuButtons[tab], null);
        }
        MenuManager.removeMenu(group, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (MenuManager.addGroup(group) == 0) {
            int buttonY = TipPanel.panelY + TipPanel.panelHeight - itemHeight - 5;
            MenuManager.addItemAt(group, buttons[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
        }
        loseDetailState = 0;
        loseKind = -1;
    }

    /**
     * Adds one 60-pixel row for each defenderGenes entry.
     */
    private static void loadLoseGenerals() {
        String group = "battleloseGene";
        ListManager.removeList("battleloseGene");
        if (ListManager.addList(group, new short[]{battleRect[0], battleRect[1], battleRect[2], (short) panelHeight}) == 0 && defenderGenes != null && defenderGenes[currentIndex] != null) {
            for (int row = 0; row < defenderGenes[currentIndex].length; row++) {
                ListManager.setItemSize(group, 60);
            }
        }
    }

    /**
     * Same drawing as drawBattleGenerals but over defenderGenes, followed by the footer.
     */
    private static void drawLoseGenerals() {
        String group = "battleloseGene";
        short x = ListManager.getList("battleloseGene")[0];
        short y = ListManager.getList(group)[1];
        short width = ListManager.getList(group)[2];
        short height = ListManager.getList(group)[3];
        if (ListManager.getItemCount(group) <= 0) {
            TipPanel.drawWindow(5, x, y, width, height);
            TipPanel.drawOutlinedText(LocaleStrings.localize(1664, "di_\u65e0\u88ab\u4fd8\u5c06\u9886", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        ListManager.drawList(group, x + width, y, height);
        int itemH = ListManager.getList(group)[5] / ListManager.getItemCount(group) - 3;
        short scroll = ListManager.getList(group)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y - 3, width, height);
        for (int row = 0; row < ListManager.getItemCount(group); row++) {
            int rowY;
            if ((rowY = ListManager.getItemOffset(group, row)) + itemH - scroll > 0 && rowY - scroll <= height) {
                boolean focused = ListManager.getSelected(group) == row && loseDetailState == 0;
                TipPanel.drawWindow(5, x, y + rowY - scroll, width, itemH);
                int top = y - scroll + rowY;
                String text = defenderGenes[currentIndex][row];
                String[] lines;
                int length;
                if ((length = (lines = TextWrapper.splitText(text, "\n", true)).length) > 3) {
                    length = 3;
                }
                UiDraw.drawText(lines[0], x + 5, top, 0, 13421772);
                for (int line = 1; line < length; line++) {
                    UiDraw.drawText(lines[line], x + 5, top + line * 20, 0, 3328089);
                }
                if (focused) {
                    TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, width + 4, itemH + 6);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        GameScreen.drawFooter();
    }

    /**
     * Builds loseRowIds for the unit table from loseUnits, then adds loseUnitsExtra ids not found
     * in loseUnits. The first pass counts entries to size the array and the second fills it.
     * Example: ids {3, 5} and {5, 7} give {3, 5, 7}.
     */
    private static void initLoseUnits() {
        ImageCache.removeEntry("battle");
        ImageCache.addEntry("battle", new short[]{battleRect[0], (short) (battleRect[1] + 5), battleRect[2], (short) (panelHeight - 10)});
        int deadCount = 0;
        if (loseUnits != null && loseUnits[currentIndex] != null) {
            deadCount = loseUnits[currentIndex].length;
        }
        // 合并阵亡与伤兵两张表中的兵种, 去掉重复项
        int total = deadCount;
        if (loseUnitsExtra != null && loseUnitsExtra[currentIndex] != null) {
            for (int k = 0; k < loseUnitsExtra[currentIndex].length; k++) {
                boolean unique = true;
                for (int d = 0; d < deadCount; d++) {
                    if (loseUnitsExtra[currentIndex][k][0] == loseUnits[currentIndex][d][0]) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    total++;
                }
            }
        }
        loseRowIds = new short[total];
        int filled = 0;
        if (loseUnits != null && loseUnits[currentIndex] != null) {
            filled = loseUnits[currentIndex].length;
            for (int d = 0; d < filled; d++) {
                loseRowIds[d] = loseUnits[currentIndex][d][0];
            }
        }
        if (loseUnitsExtra != null && loseUnitsExtra[currentIndex] != null) {
            int next = filled;
            for (int k = 0; k < loseUnitsExtra[currentIndex].length; k++) {
                boolean unique = true;
                for (int d = 0; d < filled; d++) {
                    if (loseUnitsExtra[currentIndex][k][0] == loseUnits[currentIndex][d][0]) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    loseRowIds[next++] = loseUnitsExtra[currentIndex][k][0];
                }
            }
        }
        // One line per row plus the header line: three rows give 4 * fontHeight.
        int contentHeight = fontHeight * loseRowIds.length + fontHeight;
        ImageCache.setSize("battle", panelWidth - 10, contentHeight);
    }

    /**
     * Three columns at thirds of the width: the unit name from DataTable, the count from loseUnits
     * and the count from loseUnitsExtra, with 0 wherever an id is missing from a table.
     */
    private static void drawLoseUnits() {
        TipPanel.drawWindow(5, battleRect[0], battleRect[1], battleRect[2] + 5, panelHeight);
        int x = battleRect[0] + 5;
        int y = battleRect[1] + 5;
        if (loseRowIds.length > 0) {
            ImageCache.drawEntry("battle", battleRect[0] + battleRect[2] - 5, y, panelHeight - 10);
            // The header scrolls with the rows and is drawn only while it is still visible.
            int headerY = y - ImageCache.getEntry("battle")[5];
            int deadX = x + battleRect[2] / 3;
            int woundedX = x + 2 * battleRect[2] / 3;
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(battleRect[0], battleRect[1] + 5, battleRect[2], panelHeight - 10);
            if (headerY + fontHeight > y) {
                UiDraw.drawText(LocaleStrings.localize(843, "di_\u5175\u79cd", null), x + 15, headerY, 0, 3381657);
                UiDraw.drawText(LocaleStrings.localize(1665, "di_\u9635\u4ea1", null), deadX, headerY, 0, 3381657);
                UiDraw.drawText(LocaleStrings.localize(945, "di_\u4f24\u5175", null), woundedX, headerY, 0, 3381657);
            }
            int rowsY = headerY + fontHeight;
            for (int row = 0; row < loseRowIds.length; row++) {
                // A row at rowsY + row * fontHeight is drawn while any part of it lies between y
                // and y + panelHeight.
                if (rowsY + row * fontHeight + fontHeight > y && rowsY + row * fontHeight < y + panelHeight) {
                    UiDraw.drawText(new StringBuffer().append(row + 1).append(".").append(DataTable.getName(loseRowIds[row])).toString(), x,
                            rowsY + row * fontHeight, 0, 8321219);
                    boolean noDead = true;
                    if (loseUnits != null && loseUnits[currentIndex] != null) {
                        for (int d = 0; d < loseUnits[currentIndex].length; d++) {
                            if (loseRowIds[row] == loseUnits[currentIndex][d][0]) {
                                UiDraw.drawText(new StringBuffer().append(loseUnits[currentIndex][d][1]).append("").toString(), deadX, rowsY + row * fontHeight,
                                        0, 8321219);
                                noDead = false;
                                break;
                            }
                        }
                    }
                    if (noDead) {
                        UiDraw.drawText("0", deadX, rowsY + row * fontHeight, 0, 8321219);
                    }
                    boolean noWounded = true;
                    if (loseUnitsExtra != null && loseUnitsExtra[currentIndex] != null) {
                        for (int w = 0; w < loseUnitsExtra[currentIndex].length; w++) {
                            if (loseRowIds[row] == loseUnitsExtra[currentIndex][w][0]) {
                                UiDraw.drawText(new StringBuffer().append(loseUnitsExtra[currentIndex][w][1]).append("").toString(), woundedX, rowsY + row * fontHeight,
                                        0, 8321219);
                                noWounded = false;
                                break;
                            }
                        }
                    }
                    if (noWounded) {
                        UiDraw.drawText("0", woundedX, rowsY + row * fontHeight, 0, 8321219);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            return;
        }
        TipPanel.drawOutlinedText(LocaleStrings.localize(1666, "di_\u6211\u519b\u65e0\u4f24\u5175", null), x + 5, y + 10, 8321219, 0, 0);
    }

    /**
     * Same layout as initLose, for the enemyEnelose panel with tabs from eneMenuButtons.
     */
    private static void initEneLose() {
        int titleHeight = GameScreen2.getTileY(1876, 0);
        panelHeight = (battleRect = new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + titleHeight + 5), (short) (TipPanel.panelWidth - 15),
                (short) (TipPanel.footerY - titleHeight - 10)})[3] - itemHeight - 5;
        String group = "enemyEnelose";
        String[] buttons = {"enemyEnelose_return"};
        short[][] tabImages = {{2179, 2175}, {2180, 2176}};
        String[] tabNames = {"\u4fd8\u864f\u5c06\u9886", "\u6d88\u706d\u654c\u5175"};
        TabStrip.removeTab(group);
        TabStrip.addTab(group, new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY});
        for (int tab = 0; tab < tabImages.length; tab++) {
            TabStrip.addTabItem(group, eneMenuButtons[tab], null);
        }
        MenuManager.removeMenu(group, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (MenuManager.addGroup(group) == 0) {
            int buttonY = TipPanel.panelY + TipPanel.panelHeight - itemHeight - 5;
            MenuManager.addItemAt(group, buttons[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
        }
        eneDetailState = 0;
        eneKind = -1;
    }

    /**
     * Adds one 60-pixel row for each attackerGenes entry.
     */
    private static void loadEnemyGenerals() {
        String group = "battleEneGene";
        ListManager.removeList("battleEneGene");
        if (ListManager.addList(group, new short[]{battleRect[0], battleRect[1], battleRect[2], (short) panelHeight}) == 0 && attackerGenes != null && attackerGenes[currentIndex] != null) {
            for (int row = 0; row < attackerGenes[currentIndex].length; row++) {
                ListManager.setItemSize(group, 60);
            }
        }
    }

    /**
     * Same drawing as drawBattleGenerals but over attackerGenes, followed by the footer.
     */
    private static void drawEnemyGenerals() {
        String group = "battleEneGene";
        short x = ListManager.getList("battleEneGene")[0];
        short y = ListManager.getList(group)[1];
        short width = ListManager.getList(group)[2];
        short height = ListManager.getList(group)[3];
        if (ListManager.getItemCount(group) <= 0) {
            TipPanel.drawWindow(5, x, y, width + 5, height);
            TipPanel.drawOutlinedText(LocaleStrings.localize(1667, "di_\u6ca1\u6709\u4fd8\u864f", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        ListManager.drawList(group, x + width, y, height);
        int itemH = ListManager.getList(group)[5] / ListManager.getItemCount(group) - 3;
        short scroll = ListManager.getList(group)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y - 3, width, height);
        for (int row = 0; row < ListManager.getItemCount(group); row++) {
            int rowY;
            if ((rowY = ListManager.getItemOffset(group, row)) + itemH - scroll > 0 && rowY - scroll <= height) {
                boolean focused = ListManager.getSelected(group) == row && eneDetailState == 0;
                TipPanel.drawWindow(5, x, y + rowY - scroll, width, itemH);
                int top = y - scroll + rowY;
                String text = attackerGenes[currentIndex][row];
                String[] lines;
                int length;
                if ((length = (lines = TextWrapper.splitText(text, "\n", true)).length) > 3) {
                    length = 3;
                }
                UiDraw.drawText(lines[0], x + 5, top, 0, 13421772);
                for (int line = 1; line < length; line++) {
                    UiDraw.drawText(lines[line], x + 5, top + line * 20, 0, 3328089);
                }
                if (focused) {
                    TipPanel.drawWindow(3, x - 2, y + rowY - 3 - scroll, width + 4, itemH + 6);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        GameScreen.drawFooter();
    }

    /**
     * Two columns, the row number with the unit name and then its count. Only a notice is drawn
     * when no enemy units were read.
     */
    private static void drawEnemyUnits() {
        TipPanel.drawWindow(5, battleRect[0], battleRect[1], battleRect[2] + 5, panelHeight);
        int x = battleRect[0] + 5;
        int y = battleRect[1] + 5;
        if (enemyUnits != null && enemyUnits[currentIndex] != null) {
            ImageCache.drawEntry("battle", battleRect[0] + battleRect[2] - 5, y, panelHeight - 10);
            int rowsY = y - ImageCache.getEntry("battle")[5];
            int countX = x + battleRect[2] / 3;
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(battleRect[0], battleRect[1] + 5, battleRect[2], panelHeight - 10);
            for (int row = 0; row < enemyUnits[currentIndex].length; row++) {
                if (rowsY + row * fontHeight + fontHeight > y && rowsY + row * fontHeight < y + panelHeight) {
                    UiDraw.drawText(new StringBuffer().append(row + 1).append(".").append(DataTable.getName(enemyUnits[currentIndex][row][0])).toString(), x,
                            rowsY + row * fontHeight, 0, 8321219);
                    UiDraw.drawText(new StringBuffer().append("").append(enemyUnits[currentIndex][row][1]).toString(), countX, rowsY + row * fontHeight, 0, 8321219);
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            return;
        }
        TipPanel.drawOutlinedText(LocaleStrings.localize(1668, "di_\u654c\u519b\u65e0\u635f", null), x + 5, y + 10, 8321219, 0, 0);
    }

    /**
     * Switches the mail detail sub-view and builds it: 0 builds the message buttons and 1 the
     * chooser, while 2 needs no setup here.
     */
    private static void setSubScreen(int screen) {
        subScreen = (byte) screen;
        GameScreen.skipFrame = true;
        if (subScreen == 0) {
            initMessageDetail();
            return;
        }
        if (subScreen == 1) {
            openMailerChooser();
        }
    }

    /**
     * Inbox mail (32) gets reply, delete and interact spread from the left, with return on the
     * right; sent mail gets delete on the left and return. The body height leaves out both header
     * windows: 2 * (fontHeight + 6) + fontHeight equals (fontHeight + 6) + (2 * fontHeight + 6).
     */
    private static void initMessageDetail() {
        int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - itemHeight;
        String group = "mesDetail";
        String[] buttons = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
        MenuManager.removeMenu(group, true);
        CommandQueue.addPositionedCommand(buttons[0], 8, 3256, 3256, "\u56de\u590d", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[1], 8, 2643, 2643, "\u5220\u9664", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[2], 8, 3260, 3260, "\u4ea4\u4e92", buttonWidth);
        CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (MenuManager.addGroup(group) == 0) {
            if (currentBox == 32) {
                // Four buttons spread across the panel: with a panel width of 240 and buttonWidth
                // 50, gap = (240 - 10 - 200) / 3 = 10.
                int gap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
                int left = TipPanel.panelX + 5;
                MenuManager.addItemAt(group, buttons[0], left, buttonY);
                MenuManager.addItemAt(group, buttons[1], left + gap + buttonWidth, buttonY);
                MenuManager.addItemAt(group, buttons[2], left + 2 * (gap + buttonWidth), buttonY);
            } else {
                MenuManager.addItemAt(group, buttons[1], TipPanel.panelX + 5, buttonY);
            }
            MenuManager.addItemAt(group, buttons[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
        }
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - itemHeight - 25 - (2 * (fontHeight + 6) + fontHeight);
        ImageCache.removeEntry("battle");
        ImageCache.addEntry("battle",
                new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + (2 * (fontHeight + 6) + fontHeight)), (short) panelWidth,
                (short) (panelHeight - 10)});
        int box = currentBox == 32 ? 0 : 1;
        if (contentTable[box][currentIndex] != null) {
            int textHeight = TipPanel.measureText(contentTable[box][currentIndex], panelWidth - 30);
            ImageCache.setSize("battle", panelWidth - 10, textHeight);
        }
        detailState = 1;
    }

    /**
     * Runs the sysDetail buttons: 0 deletes the mail using code -1 and closes, and 1 closes. It
     * returns 0 on close and -1 otherwise.
     */
    private static int updateSysDetail() {
        int scroll;
        if ((scroll = ImageCache.handleDrag("battle", detailState == 0 ? 3 : 2)) == 2 || ImageCache.getEntry("battle")[3] > ImageCache.getEntry("battle")[7] && detailState == 0) {
            detailState = 1;
        }
        String group = "sysDetail";
        if (WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(group, 0);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(group, MenuManager.countItems(group) - 1);
            WindowRegistry.clearInput();
        }
        if (MenuManager.getSelected(group) == 0 && detailState == 1 && WindowRegistry.isKeyPressed(1)) {
            detailState = 0;
            WindowRegistry.clearInput();
        }
        String pressed;
        if ((pressed = MenuManager.pollSelection(group, detailState == 1 ? 3 : 2)).endsWith("2")) {
            byte focus = MenuManager.getSelected(group);
            // The menu is removed before branching, whichever button was pressed.
            MenuManager.removeMenu(group, true);
            if (focus == 0) {
                requestDelete(0, -1, currentMailId);
                TipPanel.showInfoDialog(LocaleStrings.localize(1685, "di_\u8054\u7f51\u5220\u67d0\u6d88\u606f", null));
                MenuManager.removeMenu(group, true);
                return 0;
            }
            if (focus == 1) {
                MenuManager.removeMenu(group, true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Reports the new-data flag set by onMailList.
     */
    public static boolean isBusy() {
        return dataReady;
    }

    /**
     * Creates the two-box arrays on first use, then gives the box fresh 50-slot arrays with ids
     * and types set to -1; box 0 also gets fresh battle arrays. Data held only in the old arrays
     * is lost, which is why onMailList keeps references to them before calling this.
     */
    private static void allocBox(int box) {
        if (mailIdTable == null) {
            mailIdTable = new long[2][];
            mailTypeTable = new byte[2][];
            mailExtraTable = new long[2][];
            senderTable = new String[2][];
            titleTable = new String[2][];
            contentTable = new String[2][];
            timeTable = new long[2][];
            readTable = new byte[2][];
        }
        mailIdTable[box] = new long[50];
        mailTypeTable[box] = new byte[50];
        mailExtraTable[box] = new long[50];
        senderTable[box] = new String[50];
        titleTable[box] = new String[50];
        contentTable[box] = new String[50];
        timeTable[box] = new long[50];
        readTable[box] = new byte[50];
        if (box == 0) {
            battleLevels = new byte[50];
            battleNames = new String[50];
            battleExtras = new String[50];
            attackerGenes = new String[50][];
            defenderGenes = new String[50][];
            battleCounts = new int[50];
            enemyUnits = new short[50][][];
            lossCounts = new int[50];
            loseUnits = new short[50][][];
            loseUnitsExtra = new short[50][][];
            battleItems = new String[50];
            battleTexts = new String[50][];
            battleResults = new String[50];
        }
        // -1 in the id and type marks an empty slot for getIds, indexOf and filterIds.
        for (int slot = 0; slot < 50; slot++) {
            mailIdTable[box][slot] = -1L;
            mailTypeTable[box][slot] = -1;
        }
    }

    /**
     * Merges a list packet into a box. New entries fill the first slots in packet order, and
     * cached extras, bodies and battle data are copied over from the old arrays by matching id.
     * When replace is false, the old entries then fill the remaining slots in their old order.
     * With replace true the box holds only the new list, so an empty packet empties it.
     */
    public static void onMailList(String packet, int box, boolean replace) {
        int firstLoad = mailIdTable == null ? 1 : 0;
        int seenRead = 0;
        long noticeId = -1L;
        int allocated = 0;
        if (mailIdTable == null || mailIdTable[box] == null) {
            allocated = 1;
            allocBox(box);
        }
        byte count;
        // Without replace, an empty or negative count changes nothing beyond allocating the box.
        if ((count = readCount(packet)) <= 0 && !replace) {
            return;
        }
        long[] ids = new long[count];
        byte[] types = new byte[count];
        String[] senders = new String[count];
        String[] titles = new String[count];
        long[] times = new long[count];
        byte[] reads = new byte[count];
        for (int k = 0; k < count; k++) {
            ids[k] = DataReader.readLong2(packet);
            types[k] = DataReader.readByte2(packet);
            senders[k] = DataReader.readUTF2(packet);
            titles[k] = DataReader.readUTF2(packet);
            times[k] = DataReader.readLong2(packet);
            reads[k] = DataReader.readByte2(packet);
            // 当天的48类消息: 记下第一条已读之前的未读消息
            if (types[k] == 48 && ThreadUtil.getDateField(times[k], 5) == ThreadUtil.getDateField(GameStateMachine.getElapsed(), 5)) {
                // Trace over qualifying entries in packet order: unread A, read B, unread C gives
                // noticeId C, since seenRead is set only while noticeId is still negative. Read B
                // followed by unread C gives no notice.
                if (reads[k] == 1 && noticeId < 0L) {
                    seenRead = 1;
                }
                if (reads[k] == 0 && seenRead == 0) {
                    noticeId = ids[k];
                }
            }
        }
        // References to the old arrays are kept because allocBox replaces them just below.
        long[] oldIds = mailIdTable[box];
        byte[] oldTypes = mailTypeTable[box];
        long[] oldExtras = mailExtraTable[box];
        String[] oldSenders = senderTable[box];
        String[] oldTitles = titleTable[box];
        String[] oldContents = contentTable[box];
        long[] oldTimes = timeTable[box];
        byte[] oldReads = readTable[box];
        byte[] oldLevels = MailScreen.battleLevels;
        String[] oldNames = MailScreen.battleNames;
        String[] oldBattleExtras = MailScreen.battleExtras;
        String[][] oldAttackers = MailScreen.attackerGenes;
        String[][] oldDefenders = MailScreen.defenderGenes;
        int[] oldCounts = MailScreen.battleCounts;
        short[][][] oldEnemyUnits = MailScreen.enemyUnits;
        int[] oldLossCounts = MailScreen.lossCounts;
        short[][][] oldLoseUnits = MailScreen.loseUnits;
        short[][][] oldLoseExtra = MailScreen.loseUnitsExtra;
        String[] oldItems = MailScreen.battleItems;
        String[][] oldTexts = MailScreen.battleTexts;
        String[] oldResults = MailScreen.battleResults;
        allocBox(box);
        int oldSlot = 0;
        int length;
        // At most 50 entries are kept, and any further entries in the packet are dropped.
        if ((length = ids.length) > 50) {
            length = 50;
        }
        // 新列表在前, 已缓存的内容按邮件编号保留
        for (int slot = 0; slot < length; slot++) {
            mailIdTable[box][slot] = ids[slot];
            mailTypeTable[box][slot] = types[slot];
            senderTable[box][slot] = senders[slot];
            titleTable[box][slot] = titles[slot];
            timeTable[box][slot] = times[slot];
            readTable[box][slot] = reads[slot];
            int old = 0;
            // Linear search of the old slots for the same id; when found, the cached extras are
            // copied and the search stops.
            while (old < oldIds.length) {
                if (mailIdTable[box][slot] != oldIds[old]) {
                    old++;
                    continue;
                }
                mailExtraTable[box][slot] = oldExtras[old];
                contentTable[box][slot] = oldContents[old];
                if (box == 0) {
                    MailScreen.battleLevels[slot] = oldLevels[old];
                    MailScreen.battleNames[slot] = oldNames[old];
                    MailScreen.battleExtras[slot] = oldBattleExtras[old];
                    MailScreen.attackerGenes[slot] = oldAttackers[old];
                    MailScreen.defenderGenes[slot] = oldDefenders[old];
                    MailScreen.battleCounts[slot] = oldCounts[old];
                    MailScreen.enemyUnits[slot] = oldEnemyUnits[old];
                    MailScreen.lossCounts[slot] = oldLossCounts[old];
                    MailScreen.loseUnits[slot] = oldLoseUnits[old];
                    MailScreen.loseUnitsExtra[slot] = oldLoseExtra[old];
                    MailScreen.battleItems[slot] = oldItems[old];
                    MailScreen.battleTexts[slot] = oldTexts[old];
                    MailScreen.battleResults[slot] = oldResults[old];
                }
                break;
            }
        }
        // Example with 3 new entries and replace false: old slots 0 to 46 follow in slots 3 to 49.
        if (!replace) {
            for (int slot = length; slot < 50; slot++) {
                mailIdTable[box][slot] = oldIds[oldSlot];
                mailTypeTable[box][slot] = oldTypes[oldSlot];
                mailExtraTable[box][slot] = oldExtras[oldSlot];
                senderTable[box][slot] = oldSenders[oldSlot];
                titleTable[box][slot] = oldTitles[oldSlot];
                contentTable[box][slot] = oldContents[oldSlot];
                timeTable[box][slot] = oldTimes[oldSlot];
                readTable[box][slot] = oldReads[oldSlot];
                if (box == 0) {
                    MailScreen.battleLevels[slot] = oldLevels[oldSlot];
                    MailScreen.battleNames[slot] = oldNames[oldSlot];
                    MailScreen.battleExtras[slot] = oldBattleExtras[oldSlot];
                    MailScreen.attackerGenes[slot] = oldAttackers[oldSlot];
                    MailScreen.defenderGenes[slot] = oldDefenders[oldSlot];
                    MailScreen.battleCounts[slot] = oldCounts[oldSlot];
                    MailScreen.enemyUnits[slot] = oldEnemyUnits[oldSlot];
                    MailScreen.lossCounts[slot] = oldLossCounts[oldSlot];
                    MailScreen.loseUnits[slot] = oldLoseUnits[oldSlot];
                    MailScreen.loseUnitsExtra[slot] = oldLoseExtra[oldSlot];
                    MailScreen.battleItems[slot] = oldItems[oldSlot];
                    MailScreen.battleTexts[slot] = oldTexts[oldSlot];
                    MailScreen.battleResults[slot] = oldResults[oldSlot];
                }
                oldSlot++;
            }
        }
        // New data arriving on an existing box 0 plays a sound on the "j2me" platform and flags
        // update() to rebuild its list.
        if (box == 0 && allocated == 0) {
            if (AppConfig.getOs().equals("j2me")) {
                MusicPlayer.setTrack(1, 1, "choose.mav", 1);
            }
            dataReady = true;
        }
        // On the very first load the chosen notice body is requested, and pendingAction 3 makes
        // onContent open it.
        if (firstLoad != 0 && noticeId >= 0L) {
            requestContent(noticeId);
            pendingAction = 3;
        }
        // A rise in box 0's unread count also flags new data.
        int previousUnread = MailScreen.lastUnreadCount;
        MailScreen.lastUnreadCount = countUnread(0);
        if (countUnread(0) > previousUnread) {
            dataReady = true;
        }
    }

    /**
     * Reads one content reply into the slot of mailId, returning false and reading nothing more
     * when the id is not in the box. A type 16 entry reads, in order: level byte, name, extra
     * text, attacker names, defender names, battle count and, if positive, enemy unit pairs, then
     * loss count and, if positive, dead and wounded pairs, then item text and report texts. Other
     * types read one body string.
     */
    private static boolean readContent(int box, long mailId, String packet) {
        int index;
        if ((index = indexOf(box, mailId)) >= 0) {
            if (mailTypeTable[box][index] == 16) {
                battleLevels[index] = DataReader.readByte2(packet);
                battleNames[index] = DataReader.readUTF2(packet);
                battleExtras[index] = DataReader.readUTF2(packet);
                byte attackerCount = readCount(packet);
                attackerGenes[index] = new String[attackerCount];
                for (int k = 0; k < attackerCount; k++) {
                    attackerGenes[index][k] = DataReader.readUTF2(packet);
                }
                byte defenderCount = readCount(packet);
                defenderGenes[index] = new String[defenderCount];
                for (int k = 0; k < defenderCount; k++) {
                    defenderGenes[index][k] = DataReader.readUTF2(packet);
                }
                battleCounts[index] = DataReader.readInt2(packet);
                if (battleCounts[index] > 0) {
                    byte unitCount = readCount(packet);
                    enemyUnits[index] = new short[unitCount][2];
                    for (int k = 0; k < unitCount; k++) {
                        enemyUnits[index][k][0] = DataReader.readShort2(packet);
                        enemyUnits[index][k][1] = DataReader.readShort2(packet);
                    }
                }
                lossCounts[index] = DataReader.readInt2(packet);
                if (lossCounts[index] > 0) {
                    byte deadCount = readCount(packet);
                    loseUnits[index] = new short[deadCount][2];
                    for (int k = 0; k < deadCount; k++) {
                        loseUnits[index][k][0] = DataReader.readShort2(packet);
                        loseUnits[index][k][1] = DataReader.readShort2(packet);
                    }
                    byte woundedCount = readCount(packet);
                    loseUnitsExtra[index] = new short[woundedCount][2];
                    for (int k = 0; k < woundedCount; k++) {
                        loseUnitsExtra[index][k][0] = DataReader.readShort2(packet);
                        loseUnitsExtra[index][k][1] = DataReader.readShort2(packet);
                    }
                }
                battleItems[index] = DataReader.readUTF2(packet);
                // An item text that starts with localized string 1670 has that prefix removed.
                String prefix = LocaleStrings.localize(1670, "di_\u6218\u5229\u54c1", null);
                if (battleItems[index].startsWith(prefix)) {
                    battleItems[index] = battleItems[index].substring(prefix.length(), battleItems[index].length());
                }
                byte textCount = readCount(packet);
                battleTexts[index] = new String[textCount];
                for (int k = 0; k < textCount; k++) {
                    battleTexts[index][k] = DataReader.readUTF2(packet);
                }
            } else {
                contentTable[box][index] = DataReader.readUTF2(packet);
            }
            // The entry is marked read locally, and a trailing boolean tells whether records for
            // RecordDatabase follow.
            readTable[box][index] = 1;
            if (DataReader.readBoolean2(packet)) {
                RecordDatabase.loadRecords(packet);
            }
            return true;
        }
        return false;
    }

    /**
     * Clamps a negative count to 0, so a byte above 127, which reads as negative, gives no
     * entries.
     */
    private static byte readCount(String packet) {
        byte count = DataReader.readByte2(packet);
        return count < 0 ? 0 : count;
    }

    /**
     * Linear search of the 50 slots. A negative id returns -1 at once, so the -1 empty marker
     * never matches.
     */
    private static int indexOf(int box, long mailId) {
        if (mailId < 0L) {
            return -1;
        }
        for (int slot = 0; slot < 50; slot++) {
            if (mailIdTable[box][slot] == mailId) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Copies the leading run of used slots and stops at the first negative id: ids {9, 8, -1, 7}
     * give {9, 8}. Missing tables give an empty array.
     */
    private static long[] getIds(int box) {
        int count = 0;
        if (mailIdTable != null && mailIdTable[box] != null) {
            count = 50;
            for (int slot = 0; slot < 50; slot++) {
                if (mailIdTable[box][slot] < 0L) {
                    count = slot;
                    break;
                }
            }
        }
        long[] ids = new long[count];
        for (int slot = 0; slot < count; slot++) {
            ids[slot] = mailIdTable[box][slot];
        }
        return ids;
    }

    /**
     * Returns box 0 ids in slot order, counting matches in one pass and copying them in a second.
     * Example: filterIds(51, 0) returns unread entries typed 47 to 51; an empty slot's type -1
     * never matches a group, since 51 - (-1) is 52.
     */
    private static long[] filterIds(int type, int readState) {
        int count = 0;
        if (mailTypeTable == null) {
            return new long[0];
        }
        // 19/34/51 为分组类型, 同时包含比它小 1~4 的子类型; readState 为 2 时不区分已读
        for (int slot = 0; slot < 50; slot++) {
            if ((mailTypeTable[0][slot] == type || (type == 19 || type == 34 || type == 51) && type - mailTypeTable[0][slot] > 0 && type - mailTypeTable[0][slot] < 5)
                    && (readState == 2 || readTable[0][slot] == readState)) {
                count++;
            }
        }
        long[] ids = new long[count];
        int next = 0;
        for (int slot = 0; slot < 50; slot++) {
            if ((mailTypeTable[0][slot] == type || (type == 19 || type == 34 || type == 51) && type - mailTypeTable[0][slot] > 0 && type - mailTypeTable[0][slot] < 5)
                    && (readState == 2 || readTable[0][slot] == readState)) {
                ids[next++] = mailIdTable[0][slot];
            }
        }
        return ids;
    }

    /**
     * Counts box 0 slots that hold an id and have read flag 0.
     */
    static int countUnread(int box) {
        int count = 0;
        if (mailIdTable != null && mailIdTable[0] != null) {
            for (int slot = 0; slot < mailIdTable[0].length; slot++) {
                if (mailIdTable[0][slot] >= 0L && readTable[0][slot] == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Queues a content request for one mail id; onContent reads the reply.
     */
    private static void requestContent(long mailId) {
        String packet = "reqCheckMsg";
        DataReader.createOutput("reqCheckMsg");
        DataReader.writeLong(packet, mailId);
        byte[] data = DataReader.toByteArray(packet);
        DataReader.closeOutput(packet);
        PacketBatch.addPayload((short) 4372, data);
    }

    /**
     * Reads a content reply according to pendingAction and resizes the open view's scroll content
     * to the new text.
     */
    public static void onContent(String packet) {
        if (pendingAction == 0) {
            TipPanel.setTipVisible(false);
            // Java evaluates arguments left to right, so the box byte is read before the id, and
            // readContent then continues with the body.
            if (!readContent(DataReader.readByte2(packet), DataReader.readLong2(packet), packet)) {
                TipPanel.showSureDialog(LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null));
            }
            // After the read, the scroll content is resized to the body of the mail that is open
            // now.
            if (currentBox == 33) {
                if (contentTable[1][MailScreen.currentIndex] != null) {
                    int textHeight = TipPanel.measureText(contentTable[1][MailScreen.currentIndex], panelWidth - 30);
                    ImageCache.setSize("battle", panelWidth - 10, textHeight);
                    return;
                }
            } else if (contentTable[0][MailScreen.currentIndex] != null) {
                // For a document view whose title equals localized string 1681, localized string
                // 1722 is appended on a new line after the body before measuring.
                if (screenState == STATE_DETAIL && titleTable[0][MailScreen.currentIndex].equals(LocaleStrings.localize(1681, "di_\u63a0\u593a\u8b66\u62a5", null))) {
                    StringBuffer buffer = new StringBuffer();
                    String[] contents = contentTable[0];
                    int index = MailScreen.currentIndex;
                    contents[index] = buffer.append(contents[index]).append("\n")
                            .append(LocaleStrings.localize(1722, "di_\u8bf4\u660e\u63a0\u593a\u65b9\u6cd5", null)).toString();
                }
                int textHeight = TipPanel.measureText(contentTable[0][MailScreen.currentIndex], panelWidth - 30);
                ImageCache.setSize("battle", panelWidth - 10, textHeight);
                return;
            }
        } else {
            // The notice requested by onMailList: once read, a type 48 entry opens SystemMailPage,
            // with the current game state kept as the previous one.
            if (pendingAction == 3) {
                byte box = DataReader.readByte2(packet);
                long mailId = DataReader.readLong2(packet);
                readContent(box, mailId, packet);
                int index;
                if ((index = indexOf(box, mailId)) >= 0 && mailTypeTable[box][index] == 48) {
                    GameStateMachine.setPrevState(GameStateMachine.getState());
                    GameStateMachine.setState(56);
                    SystemMailPage.open(mailIdTable[box][index], titleTable[box][index], contentTable[box][index], timeTable[box][index]);
                }
                pendingAction = 0;
                return;
            }
            // Any other pending value hands the packet to ClanDiscipleManager.
            ClanDiscipleManager.readRoleDetail(packet);
            pendingAction = 0;
        }
    }

    /**
     * Queues a delete (kind 0) or mark-read (kind 1) request. With an id, code -1 targets one box
     * 0 mail and code 0 one sent mail. Bulk requests pass a category code with id -1: 1 for all, 2
     * to 5 for documents, 6 for the inbox, 7 for sent mail and 8 to 11 for system entries.
     */
    static void requestDelete(int kind, int code, long mailId) {
        String packet = "reqDelMsg";
        DataReader.createOutput("reqDelMsg");
        DataReader.writeByte(packet, (byte) kind);
        DataReader.writeByte(packet, (byte) code);
        DataReader.writeLong(packet, mailId);
        byte[] data = DataReader.toByteArray(packet);
        DataReader.closeOutput(packet);
        PacketBatch.addPayload((short) 4374, data);
    }

    /**
     * Reads the failure flag, the category code and the mode. Mode 1 carries ids to mark read; any
     * other mode carries a replacement list for the box.
     */
    public static void onDeleteResult(String packet) {
        byte failed = DataReader.readByte2(packet);
        byte code;
        // Codes 0 and 7 refer to box 1, and every other code to box 0.
        int box = (code = DataReader.readByte2(packet)) != 0 && code != 7 ? 0 : 1;
        byte mode;
        if ((mode = DataReader.readByte2(packet)) == 1) {
            byte count = DataReader.readByte2(packet);
            for (int k = 0; k < count; k++) {
                int index;
                if ((index = indexOf(box, DataReader.readLong2(packet))) >= 0) {
                    readTable[box][index] = 1;
                }
            }
        } else {
            onMailList(packet, box, true);
        }
        TipPanel.setTipVisible(false);
        // The list screen is rebuilt on the same top tab, which also ends the confirmation state,
        // and a failure notice follows when the flag is 1.
        int tab = TabStrip.getSelectedIndex("menu");
        layout();
        selectMenuTab(tab);
        if (failed == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null));
        }
    }

    /**
     * Queues a send request carrying kind, receiver, title and content.
     */
    static void sendMail(int kind, String receiver, String title, String content) {
        String packet = "reqSendMsg";
        DataReader.createOutput("reqSendMsg");
        DataReader.writeByte(packet, (byte) kind);
        DataReader.writeUTF(packet, receiver);
        DataReader.writeUTF(packet, title);
        DataReader.writeUTF(packet, content);
        byte[] data = DataReader.toByteArray(packet);
        DataReader.closeOutput(packet);
        PacketBatch.addPayload((short) 4376, data);
    }

    /**
     * Status 0 is followed by a sent list, which is merged into box 1. The server's message is
     * shown in either case.
     */
    public static void onSendResult(String packet) {
        byte status = DataReader.readByte2(packet);
        String message = DataReader.readUTF2(packet);
        if (status == 0) {
            onMailList(packet, 1, false);
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * Empties box 1 before merging, so the reply replaces the sent list. The list on screen is
     * rebuilt when the sent sub-tab is showing.
     */
    public static void onSentList(String packet) {
        allocBox(1);
        onMailList(packet, 1, false);
        if (mailSubTab == 1 && menuTab == 2) {
            reloadSentList();
        }
    }

    /**
     * Stores the requested page in pageSize and the mail id in currentMailId, then queues the
     * request.
     */
    private static void requestProcess(long mailId, int page) {
        MailScreen.pageSize = page;
        MailScreen.currentMailId = mailId;
        String packet = "reqCheckCourseOfCombat";
        DataReader.createOutput("reqCheckCourseOfCombat");
        DataReader.writeLong(packet, mailId);
        DataReader.writeShort(packet, (short) page);
        byte[] data = DataReader.toByteArray(packet);
        DataReader.closeOutput(packet);
        PacketBatch.addPayload((short) 4381, data);
    }

    /**
     * Status 0 carries a record key, the total entry count, the page count, the current page, the
     * index of the first entry sent and the entries themselves. A failed reply drops the cache.
     * Either way the view is shown again for currentPage.
     */
    public static void onProcess(String packet) {
        TipPanel.setTipVisible(false);
        if (DataReader.readByte2(packet) == 0) {
            long key = DataReader.readLong2(packet);
            totalEntries = DataReader.readShort2(packet);
            if (totalEntries < 0) {
                totalEntries = 0;
            }
            // pageTexts is kept while the key and total stay the same, so pages already fetched
            // remain cached.
            if (key != pageKey || pageTexts == null || pageTexts != null && pageTexts.length != totalEntries) {
                pageTexts = new String[totalEntries];
            }
            pageKey = key;
            pageCount = DataReader.readShort2(packet);
            currentPage = DataReader.readShort2(packet);
            if (pageCount <= 0) {
                pageCount = 1;
            }
            short start = DataReader.readShort2(packet);
            byte received;
            // pagesPerView becomes the received count when count * pageCount covers the total.
            // Otherwise it is ceil(total / pageCount), except after a request for the last of
            // several pages, which keeps the previous value. With 25 entries in 3 pages, a first
            // page of 9 gives 9, and the last page's 7 keeps 9 because 21 < 25.
            if ((received = DataReader.readByte2(packet)) * pageCount < totalEntries) {
                if (pageCount == 1 || pageSize != pageCount) {
                    pagesPerView = totalEntries / pageCount + (totalEntries % pageCount == 0 ? 0 : 1);
                }
            } else {
                pagesPerView = received;
            }
            for (int k = 0; k < received; k++) {
                String text = DataReader.readUTF2(packet);
                // Entries whose index falls outside pageTexts are skipped.
                if (start + k >= 0 && start + k < pageTexts.length) {
                    pageTexts[start + k] = text;
                }
            }
            int textHeight = 0;
            if (pageTexts != null) {
                for (int k = 0; k < received; k++) {
                    if (start + k >= 0 && start + k < pageTexts.length && pageTexts[start + k] != null) {
                        textHeight += TipPanel.measureText(pageTexts[start + k], panelWidth - 20);
                    }
                }
            }
            // Indices 5 and 6 of the entry are zeroed before sizing; index 5 is the scroll offset
            // that the draw code subtracts.
            ImageCache.getEntry("battle")[6] = 0;
            ImageCache.getEntry("battle")[5] = 0;
            ImageCache.setSize("battle", panelWidth, textHeight + 20);
        } else {
            pageTexts = null;
        }
        showProcessPage(currentPage);
    }

    /**
     * Status 0 stores the result text in the matching box 0 slot and lays out the result panel
     * again.
     */
    public static void onBattleResult(String packet) {
        if (DataReader.readByte2(packet) == 0) {
            int index;
            if ((index = indexOf(0, DataReader.readLong2(packet))) >= 0) {
                battleResults[index] = DataReader.readUTF2(packet);
            }
            initBattleResult();
        }
    }

    /**
     * Reads the candidate receivers into parallel arrays, clears requestBusy and rebuilds the
     * chooser list.
     */
    public static void onMailers(String packet) {
        byte count;
        mailIds = new long[count = readCount(packet)];
        senderNames = new String[count];
        mailFlags = new short[count];
        senderSexes = new byte[count];
        MailScreen.senderLevels = new byte[count];
        senderServers = new String[count];
        for (int k = 0; k < count; k++) {
            mailIds[k] = DataReader.readLong2(packet);
            senderNames[k] = DataReader.readUTF2(packet);
            mailFlags[k] = DataReader.readShort2(packet);
            senderSexes[k] = DataReader.readByte2(packet);
            MailScreen.senderLevels[k] = DataReader.readByte2(packet);
            senderServers[k] = DataReader.readUTF2(packet);
        }
        requestBusy = false;
        openMailerChooser();
    }
}
