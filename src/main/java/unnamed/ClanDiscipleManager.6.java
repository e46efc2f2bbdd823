/*
 * Runs a set of clan panels: a mail compose page, a shared battle-report list, a relation list
 * with action buttons, and a delete list. Each page has an init step that builds its MenuManager
 * menu and ListManager list, a handle method that reads input and returns -1 while the page stays
 * open (0 or 1 when it closes), and a draw method. The pages share static state: focus cursors
 * (armyStep, mixByte, codeByte), layout rectangles built at init, and the arrays brotherIds,
 * battleIds, battleTypes and battleNames, which this class reads but never assigns. An init method
 * must run before its handle and draw methods, because those read the menus, lists and rectangles
 * it creates. setPage routes to the next page, and setSendData stores a block of values for other
 * code to read.
 */
package unnamed;

public final class ClanDiscipleManager {

    static String kingName;
    static String cityName;
    static String adminName;
    static String armyName;
    static long kingCityId;
    static long elapsedMs;
    static long deadline;
    static long battleWins;
    static int count;
    private static byte npcState;
    static byte lastMode;
    private static byte badgeType;
    private static byte alignByte;
    static byte bannerStyle;
    private static byte armyRankId;
    static byte pendingAction;

    /**
     * Width of the right-aligned return buttons and of mainRect on the first relation layout. With
     * a scaleFactor of 0 it is 40, and each unit of scaleFactor adds 2.
     */
    static int buttonWidth = 40 + 2 * ClanDiscipleManager.scaleFactor;

    private static short boxX;
    private static short boxY;
    /**
     * Each rectangle array holds {x, y, width, height}. initRelationPage builds them,
     * handleRelationPage hit-tests them and drawRelationPage frames them.
     */
    private static short mainRect[];
    private static short deleteRect[];
    private static short buttonRect[];
    /**
     * listBounds and innerBounds are read by initRelationPage but are not assigned in this class,
     * so they must be set before that method runs.
     */
    private static short listBounds[];
    private static short innerBounds[];
    private static short shortBufferT[];

    private static short badgeWidth;
    private static short authLevel;
    private static short bufferLimitS;

    private static byte levelByte;
    private static byte alignByteC;
    private static byte bannerStyleC;
    private static byte memberSort;
    private static byte codeByte;
    private static byte armyIndex;
    private static byte actionCode;
    private static byte menuId;
    private static byte mode;
    private static byte confirmState;
    private static byte armyStep;
    private static byte mixByte;

    /**
     * drawMailPage centres the mail panel with these values, and they start at 0.
     */
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int subState;
    private static int currentView;
    private static int currentRoleId;
    private static int mailCounter;
    /**
     * Used as the width of the wide buttons: the "all delete" army command and the relation
     * deleteRect. It is 60 plus twice scaleFactor.
     */
    private static int bannerHeight = 60 + 2 * ClanDiscipleManager.scaleFactor;

    private static boolean dirty;
    private static boolean dataReady;
    private static boolean cityListLoaded2;

    private static long[] brotherIds;
    private static long battleIds[][];
    private static byte battleTypes[][];
    private static String battleNames[][];
    private static String label;
    private static String hostName;
    private static String mailTitle = "";
    private static String mailContent = "";
    private static String mailTarget;

    /**
     * Screen size and text metrics are read once, when the class is initialised, and are reused by
     * every layout computation.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int lineHeight = UiDraw.getFontHeight();
    private static int rowHeight = TipPanel.getFrameHeight(8);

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
        TipPanel.drawOuterFrame((ClanDiscipleManager.screenWidth - ClanDiscipleManager.panelWidth) / 2, (ClanDiscipleManager.screenHeight - ClanDiscipleManager.panelHeight) / 2, 9, ClanDiscipleManager.panelWidth, 2601, false);
        TipPanel.drawSpriteStrip(4, (ClanDiscipleManager.screenWidth - ClanDiscipleManager.panelWidth) / 2, (ClanDiscipleManager.screenHeight - ClanDiscipleManager.panelHeight) / 2 + menuHeight, ClanDiscipleManager.panelWidth, ClanDiscipleManager.panelHeight - menuHeight);
        // The inner strip is inset 5 px and leaves room at the bottom for the button row of
        // rowHeight.
        TipPanel.drawSpriteStrip(5, ClanDiscipleManager.boxX + 5, ClanDiscipleManager.boxY + menuHeight + 5, ClanDiscipleManager.panelWidth - 10, ClanDiscipleManager.panelHeight - menuHeight - 15 - ClanDiscipleManager.rowHeight);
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
     * the two buttons. Input is read only while Canvas reports action state 0. A polled activation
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
                    TipPanel.drawSpriteStrip(5, x, y + offset - scroll, width, itemHeight);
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
                        TipPanel.drawSpriteStrip(3, x - 2, rowY - 3, width + 4, itemHeight + 6);
                    }
                }
                i++;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipPanel.drawSpriteStrip(5, x, y, width, height);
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
                    TipPanel.drawSpriteStrip(5, x, y + offset - scroll, width, itemHeight);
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
                        TipPanel.drawSpriteStrip(3, x - 2, rowY - 3, width + 4, itemHeight + 6);
                    }
                }
                i++;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipPanel.drawSpriteStrip(5, x, y, width, height);
            TipPanel.drawOutlinedText(ClanDiscipleManager.cityListLoaded2 ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        }

        // Only the button matching the layout built by initRelationPage is drawn, so its rectangle
        // is known to exist.
        if (ClanDiscipleManager.memberSort == 0) {
            TipPanel.drawOuterFrame(ClanDiscipleManager.deleteRect[0], ClanDiscipleManager.deleteRect[1], 8, ClanDiscipleManager.deleteRect[2], 2792, ClanDiscipleManager.mixByte == 1 && ClanDiscipleManager.subState == 0);
        } else if (ClanDiscipleManager.memberSort == 1) {
            TipPanel.drawOuterFrame(ClanDiscipleManager.shortBufferT[0], ClanDiscipleManager.shortBufferT[1], 8, ClanDiscipleManager.shortBufferT[2], 2659, ClanDiscipleManager.mixByte == 3 && ClanDiscipleManager.subState == 0);
        }

        TipPanel.drawOuterFrame(ClanDiscipleManager.mainRect[0], ClanDiscipleManager.mainRect[1], 8, ClanDiscipleManager.mainRect[2], 2643, ClanDiscipleManager.mixByte == 2 && ClanDiscipleManager.subState == 0);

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
}
