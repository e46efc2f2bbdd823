/*
 * Runs a help-and-guide screen as a small state machine: state 0 is the main button menu, 2 a list
 * of child items, 3 a scrollable text view, 4 paged treaty text and 5 a version dialog. start() or
 * checkUpdate() picks the first state, then update() is polled for input and render() draws the
 * same state; update() returns 0 when the screen should close and -1 otherwise. Items form a tree
 * through parallel arrays filled by loadItems(), where each item names its parent id, and
 * findChildren() and indexOf() walk those arrays to build each list level. loadPages() fills the
 * pages handed to the treaty screen, and every layout method rebuilds its menus and lists from
 * scratch in MenuManager, ListManager and CommandQueue under the shared string keys.
 */
package unnamed;

public final class MenuController {

    /**
     * Screen size is captured once in the static initializer and used to centre the main panel and
     * its buttons.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Holds the font height; it centres row text vertically and pads the measured height of the
     * detail text.
     */
    private static int textOffset;
    /**
     * Shared by several states: layoutMainMenu sets the full panel size, layoutSecondMenu and the
     * detail branch of update() shrink it, and render() draws with whatever was set last.
     */
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Scales with screen width, e.g. a width of 480 gives 5 * 480 / 240 = 10, so buttonWidth
     * becomes 55 + 20 = 75.
     */
    private static int padding;
    private static int buttonWidth;
    private static int margin;
    /**
     * These three keys name the entries this class creates and removes in MenuManager, ListManager
     * and ImageCache.
     */
    private static final String menu = "maimenu";
    private static final String menu2 = "secondmenu";
    private static final String user = "illu";
    /**
     * Values used here are 0, 2, 3, 4 and 5; update() and render() branch on the same values.
     */
    private static byte state;
    /**
     * 0 takes the list header from buttonIds by selectedId, 1 takes it from the selected item's
     * name.
     */
    private static int listMode;
    /**
     * Id of the item whose children are currently listed in state 2.
     */
    private static short selectedId;
    /**
     * Row i of the list shows the item whose id is entryIds[i].
     */
    private static short[] entryIds;
    /**
     * 0 means focus is on the list rows, 1 means focus is on the return button.
     */
    private static short sectionMode;
    /**
     * Indexed by selectedId - 1, which holds only while listMode is 0, since that mode is set only
     * for the root ids 1 to 4.
     */
    private static short[] buttonIds;
    private static boolean singleItem;
    /**
     * 1 means focus is on the return button of the text view, 0 means input scrolls the text.
     */
    private static byte illuState;
    /**
     * Item whose text is shown in state 3; its parent's name becomes the header.
     */
    private static short currentId;
    private static String[] pages;
    /**
     * These arrays are parallel: index i describes one item, and itemParents links it to its
     * parent's id.
     */
    private static short[] itemIds;
    private static byte[] itemTypes;
    private static short[] itemParents;
    private static String[] itemNames;
    private static short[] itemLevels;
    private static short[] itemCosts;
    /**
     * Maps main buttons 0 to 3 to root item ids 1 to 4.
     */
    private static int[] indexes;

    /**
     * Must run before update() and render() so the main menu exists; it also fills the whole
     * screen with a box and enables the game screen.
     */
    public static void start() {
        layoutMainMenu();
        state = 0;
        GameScreen.drawBox(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        GameScreen.setEnabled(true);
    }

    /**
     * If ServerConfig.getConnectTimeout() exceeds the stored version, a two-button dialog offers
     * an update; otherwise a one-button dialog only shows the current version. Either way state 5
     * makes update() wait for the dialog result.
     */
    public static void checkUpdate() {
        if(ServerConfig.getConnectTimeout() > ServerConfig.getStoredVersion()) {
            // The key strings are what update() later compares against in state 5, so their order
            // must match the ids and the button labels.
            final String[] keyStrings = {"update", TipPanel.returnKey};
            final short[] keyIds = {3295, 2547};
            final String[] paramStrings = {AppConfig.getFullVersion(), ServerConfig.getConnectTimeout() + ""};
            TipPanel.openDialog(LocaleStrings.localize(1515, "re_\u63d0\u793a\u66f4\u6700\u65b0\u7248", new String[][] {{"\u5f53\u524d\u7248\u672c", paramStrings[0]}, {"\u6700\u65b0\u7248\u672c", paramStrings[1]}}), keyStrings, keyIds, new String[] {"\u7248\u672c\u66f4\u65b0", "\u8fd4\u56de"}, 0);
        } else {
            final String[] paramStrings = {AppConfig.getFullVersion()};
            TipPanel.showDialog(LocaleStrings.localize(2046, "re_\u63d0\u793a\u5f53\u524d\u7248\u672c\u4e0d\u66f4\u65b0", new String[][] {{"\u5f53\u524d\u7248\u672c", paramStrings[0]}}), 1);
        }
        state = 5;
    }

    /**
     * Called once per frame. While a tip is showing it consumes all input, so no state branch runs
     * until the tip is answered.
     */
    public static int update() {
        if(TipPanel.isTipShowing()) {
            // Any result of 0 or more means a tip button was chosen, so the tip is hidden.
            if(TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        } else if(state == 0) {
            int rc_menu = -1;
            // Key 262144 jumps the selection to the last button (firstFreeSlot - 1), which with
            // seven buttons is the return button at index 6.
            if(WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(menu, MenuManager.firstFreeSlot(menu) - 1);
                WindowRegistry.clearInput();
            }
            // A result ending in "2" is treated as confirming the currently selected button.
            final String selectButton = MenuManager.pollSelection(menu, 3);
            if(selectButton.endsWith("2")) {
                final byte selectIndex = MenuManager.getSelected(menu);
                // Buttons 0 to 3 open the list for root ids 1 to 4; listMode 0 makes render() take
                // the header from buttonIds.
                if(selectIndex >= 0 && selectIndex <= 3) {
                    listMode = 0;
                    selectItem((short) indexes[selectIndex]);
                    state = 2;
                    layoutSecondMenu();
                } else if(selectIndex == 4) {
                    GameStateMachine.setState(24);
                    MailScreen.open();
                    MailScreen.selectMenuTab(0x2);
                    MailScreen.openCompose(0x2);
                    MailScreen.setReceiver(LocaleStrings.localize(1659, "di_\u5ba2\u670d", null));
                } else if(selectIndex == 5) {
                    LoginScreen2.showTreaty(pages);
                    state = 4;
                } else if(selectIndex == 6) {
                    rc_menu = 0;
                    MenuManager.removeMenu(menu, true);
                }
            }
            // Clearing every list, menu and command queue entry affects all keys in those
            // managers, not only this screen's keys.
            if(rc_menu == 0) {
                ListManager.clearAll();
                MenuManager.clearAll();
                CommandQueue.clearAll();
                return 0;
            }
        } else if(state == 2) {
            int rc_secondmenu = -1;
            boolean rc_section = false;
            // Breaking out of this block after a focus change skips row activation for the rest of
            // the frame.
            secondMenu: {
                final int rc_input;
                // Input is read only when the action state is 0; an action state of 2 also counts
                // as activation below.
                if((rc_input = TipPanel.getActionState()) == 0) {
                    // With focus on the return button at index 0, key 1 moves focus back to the
                    // rows.
                    if(sectionMode == 1 && MenuManager.getSelected(menu2) == 0 && WindowRegistry.isKeyPressed(1)) {
                        sectionMode = 0;
                        WindowRegistry.clearInput();
                    }
                    if(WindowRegistry.isKeyPressed(262144)) {
                        sectionMode = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        break secondMenu;
                    }
                    // The return menu is polled with 3 when it has focus and 2 otherwise.
                    final String selectButton2 = MenuManager.pollSelection(menu2, sectionMode == 1 ? 3 : 2);
                    if(selectButton2.endsWith("2")) {
                        rc_section = true;
                        WindowRegistry.clearInput();
                    } else if(selectButton2.endsWith("1")) {
                        sectionMode = 1;
                        WindowRegistry.clearInput();
                        break secondMenu;
                    }
                    final int rc_list;
                    // An empty list cannot hold focus, so focus is forced onto the return button.
                    if(ListManager.getItemCount(menu2) <= 0 && sectionMode == 0) {
                        sectionMode = 1;
                    } else if((rc_list = ListManager.handleInput(menu2, sectionMode == 0 ? 3 : 2)) == ListManager.getItemCount(menu2) && sectionMode == 0) {
                        sectionMode = 1;
                        WindowRegistry.clearInput();
                    } else if(rc_list <= -100) {
                        sectionMode = 0;
                    } else if(rc_list >= 10000) {
                        rc_section = true;
                        sectionMode = 0;
                    }
                }
                // Activation acts on the selected row when sectionMode is 0 and on the return
                // button when it is 1.
                if(rc_input == 2 || rc_section) {
                    if(sectionMode == 0) {
                        final int rc_selected;
                        final int selectedItem = indexOf(entryIds[rc_selected = ListManager.getSelected(menu2)]);
                        // singleItem is true only when the row has exactly one child.
                        if(findChildren(entryIds[rc_selected]).length == 1) {
                            singleItem = true;
                        } else {
                            singleItem = false;
                        }
                        short[] children = null;
                        // The row opens a text view if its single child has type 100, or, when it
                        // has zero or several children, if the row itself has type 3; any other
                        // row is entered as a deeper list level.
                        if(singleItem?itemTypes[indexOf(findChildren(entryIds[rc_selected])[0])] == 100 : itemTypes[selectedItem] == 0x3) {
                            if((children = findChildren(entryIds[rc_selected])) != null && children.length > 0) {
                                currentId = children[0];
                                final int selectedPage;
                                selectedPage = indexOf(children[0]);
                                // Sizes the text panel from TipPanel's layout, 10 narrower than
                                // the panel and ending 15 plus margin above the footer.
                                panelWidth = TipPanel.panelWidth - 10;
                                panelHeight = TipPanel.footerY - 15 - margin;
                                // This first content height is the measured text plus one font
                                // height; render() replaces it with the height actually drawn.
                                final int tokenVisible = TipPanel.measureText(itemNames[selectedPage], panelWidth - 20) + textOffset;
                                TipPanel.parseTokens(itemNames[selectedPage]);
                                // The old entry is removed first so each opened text starts with
                                // fresh scroll bounds.
                                ImageCache.removeEntry(user);
                                ImageCache.addEntry(user, new short[] {
                                        (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) panelWidth, (short) (panelHeight - 10)
                                });
                                ImageCache.setSize(user, panelWidth, tokenVisible);
                                MenuManager.removeMenu(user, true);
                                // The command must be registered before the menu is built so
                                // addItem can refer to it.
                                CommandQueue.addPositionedCommand("illureturn", 8, 2547, 2547, "", buttonWidth);
                                if(MenuManager.addMenu(user, TipPanel.panelX + panelWidth - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - margin, buttonWidth, margin) == 0) {
                                    MenuManager.addItem(user, "illureturn");
                                }
                                // Focus starts on the return button of the text view.
                                illuState = 1;
                                state = 3;
                            }
                        } else {
                            listMode = 1;
                            selectItem(entryIds[rc_selected]);
                        }
                    } else if(sectionMode == 1) {
                        final int currentItem;
                        // A selectedId missing from the table, or an item of type 1, sends the
                        // return button back to the main menu; otherwise it moves up to the
                        // parent, using listMode 0 when that parent is a root id from 1 to 4.
                        if((currentItem = indexOf(selectedId)) == -1 || itemTypes[currentItem] == 0x1) {
                            rc_secondmenu = 0;
                        } else {
                            listMode = itemParents[currentItem] >= 1 && itemParents[currentItem] <= 4 ? 0 : 1;
                            selectItem(itemParents[currentItem]);
                        }
                    }
                }
            }
            if(rc_secondmenu == 0) {
                state = 0;
                layoutMainMenu();
            }
        } else if(state == 3) {
            final int rc_menu_handleDrag;
            // When the drag handler returns 2, or entry element 3 reaches element 7 (the value
            // render() keeps equal to the drawn text height), focus moves to the return button.
            if((rc_menu_handleDrag = ImageCache.handleDrag(user, illuState == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(user)[3] >= ImageCache.getEntry(user)[7]) {
                illuState = 1;
                if(rc_menu_handleDrag == 2) {
                    WindowRegistry.clearInput();
                }
            }
            // Key 1 gives focus back to the text for scrolling.
            if(WindowRegistry.isKeyPressed(1) && illuState == 1) {
                illuState = 0;
                WindowRegistry.clearInput();
            }
            if(WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(user, MenuManager.firstFreeSlot(user) - 1);
                WindowRegistry.clearInput();
            }
            final String selectButton3;
            // Confirming the return button goes back to state 2; entryIds is unchanged, so the
            // same list reappears.
            if((selectButton3 = MenuManager.pollSelection(user, illuState == 1 ? 3 : 2)).endsWith("2")) {
                state = 2;
            }
        } else if(state == 4) {
            // The treaty screen returning 0 means it was closed.
            if(LoginScreen2.updateTreatyInput() == 0) {
                state = 0;
                layoutMainMenu();
            }
        } else if(state == 5) {
            final int rc_tip;
            final String keyString;
            // The tip result is turned into its key string: "update" requests a client update, and
            // the sure or return key also closes the screen; any other value keeps waiting.
            if((keyString = TipPanel.getTipText(rc_tip = TipPanel.checkTipResult())).equals("update")) {
                LoginScreen2.requestClientUpdate();
                return 0;
            }
            if(keyString.equals(TipPanel.sureKey)) {
                return 0;
            }
            if(keyString.equals(TipPanel.returnKey)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws only the current state; a showing tip is drawn last so it stays on top.
     */
    public static void render() {
        GameScreen.releaseBackup();
        // The tiled background is drawn only for layout type 0 while CopyerList is in mode 1.
        if(GameScreen.getLayoutType() == 0 && CopyerList.getMode() == 1) {
            UiDraw.fillTiled(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if(state == 0){
            TipPanel.drawWindow(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, panelWidth, panelHeight);
            GameScreen.drawFooter();
            MenuManager.renderMenu(menu, true, true);
        } else if(state == 2){
            if(listMode == 0){
                // Safe to index here because listMode 0 is set only for selectedId 1 to 4.
                GameScreen.showMessageId(buttonIds[selectedId - 1]);
            }else if(listMode == 1){
                GameScreen.showMessage(itemNames[indexOf(selectedId)]);
            }
            MenuManager.renderMenu(menu2, sectionMode == 1, true);
            final short drawX = ListManager.getList(menu2)[0];
            final short drawY = ListManager.getList(menu2)[1];
            final short drawWidth = ListManager.getList(menu2)[2];
            final short drawHeight = ListManager.getList(menu2)[3];

            if(ListManager.getItemCount(menu2) <= 0){
                TipPanel.drawWindow(5, drawX, drawY, drawWidth, drawHeight);
                TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), drawX + 5, drawY + 10, 8321219, 0, 0);
            } else {
                ListManager.drawList(menu2, drawX + drawWidth, drawY, drawHeight);
                // Row height is list element 5 split over the rows, minus 3; for example 99 over 3
                // rows gives 30.
                final int drawItemHeight = ListManager.getList(menu2)[5] / ListManager.getItemCount(menu2) - 3;
                final short drawYOffset = ListManager.getList(menu2)[4];
                // The clip is saved and restored so rows scrolled past the list bounds are cut
                // off, while the footer drawn afterwards is not.
                final int[] nowClip = UiDraw.getClip();
                UiDraw.setClip(drawX, drawY - 3, drawWidth, drawHeight);
                for(int drawIndex = 0; drawIndex < ListManager.getItemCount(menu2); ++drawIndex){
                    final int drawItemOffset;
                    // only rows that are at least partly inside the visible area are drawn
                    if((drawItemOffset = ListManager.getItemOffset(menu2, drawIndex)) + drawItemHeight - drawYOffset > 0 && drawItemOffset - drawYOffset <= drawHeight){
                        // The highlight frame appears only while focus is on the rows.
                        final boolean drawSelect = ListManager.getSelected(menu2) == drawIndex && sectionMode == 0;
                        TipPanel.drawWindow(5, drawX, drawY + drawItemOffset - drawYOffset, drawWidth, drawItemHeight);
                        final int drawItemTextY = drawY - drawYOffset + drawItemOffset;
                        final int drawItemDataIndex = indexOf(entryIds[drawIndex]);
                        // Centres text in a 30-pixel row, e.g. a font height of 12 gives an offset
                        // of (30 - 12) / 2 = 9.
                        TipPanel.drawClippedText(itemNames[drawItemDataIndex], drawX + 5, drawItemTextY + (30 - textOffset) / 2, drawWidth - 10, 8321219);
                        if(drawSelect){
                            TipPanel.drawWindow(3, drawX - 2, drawY + drawItemOffset - 3 - drawYOffset, drawWidth + 4, drawItemHeight + 6);
                        }
                    }
                }
                UiDraw.setClip(nowClip[0], nowClip[1], nowClip[2], nowClip[3]);
                GameScreen.drawFooter();
            }
        } else if(state == 3){
            // The header shows the name of the parent of the displayed text item.
            final short textId = itemParents[indexOf(currentId)];
            GameScreen.showMessage(itemNames[indexOf(textId)]);
            MenuManager.renderMenu(user, illuState == 1, false);
            final int panelDrawX = TipPanel.panelX + 5;
            final int panelDrawY = TipPanel.contentY + 5;
            final short scrollY = ImageCache.getEntry(user)[5];
            TipPanel.drawWindow(5, panelDrawX, panelDrawY, panelWidth, panelHeight);
            ImageCache.drawEntry(user, panelDrawX + panelWidth - 5, panelDrawY + 3, panelHeight - 6);
            final int totalTextHeight;
            // drawTokens returns the height it drew; when that differs from entry element 7, the
            // size is updated so the scroll range follows the real text.
            if((totalTextHeight = TipPanel.drawTokens(panelDrawX + 25, panelDrawY + 5 - scrollY, panelDrawX + 5, panelDrawY + 5, panelWidth - 15, panelHeight - 10)) != ImageCache.getEntry(user)[7]){
                ImageCache.setSize(user, panelWidth, totalTextHeight);
            }
        } else if(state == 4){
            LoginScreen2.drawTreatyScreen((short) 3249);
        } else if(state == 5){
            TipPanel.drawTip();
        }
        if(TipPanel.isTipShowing()){
            TipPanel.drawTip();
        }
    }

    /**
     * Rebuilds the main menu: four wide buttons stacked in the panel and three small buttons along
     * its bottom edge.
     */
    private static void layoutMainMenu(){
        panelWidth = TipPanel.panelWidth;
        panelHeight = TipPanel.panelHeight;
        final int buttonHeight = TipPanel.getFrameHeight(22);
        // Splits the panel height, minus 60 and the four button heights, into five gaps; e.g. 300,
        // with buttons 40 high, gives (300 - 60 - 160) / 5 = 16.
        final int buttonSpace = (panelHeight - 60 - buttonHeight * 4) / 5;
        final int buttonMaxWidth = GameScreen2.getTileX(3262, 0) + 10;
        int buttonDrawWidth = buttonMaxWidth;
        // Wide buttons are at least half the panel width, even when the measured tile is narrower.
        if(buttonMaxWidth <= panelWidth / 2) {
            buttonDrawWidth = panelWidth / 2;
        }
        final String[] buttonList = {
            "maimenu_kaituo", "maimenu_qianjun", "maimenu_qingchou", "mainmenu_growUpGudie", "maimenu_kefu", "maimenu_wenti", "maimenu_return"
        };
        // The old menu is removed before its commands are registered again, so repeated layouts do
        // not stack up.
        MenuManager.removeMenu(menu, true);
        CommandQueue.addPositionedCommand(buttonList[0], 0x16, 3262, 3262, "\u5f00\u62d3\u7586\u571f \u8e0f\u4e0a\u5e1d\u738b\u5f81\u7a0b", buttonDrawWidth);
        CommandQueue.addPositionedCommand(buttonList[1], 0x16, 3266, 3266, "\u5343\u519b\u4e07\u9a6c \u5f81\u4f10\u56db\u65b9\u8bf8\u4faf", buttonDrawWidth);
        CommandQueue.addPositionedCommand(buttonList[2], 0x16, 3267, 3267, "\u60c5\u4ec7\u4e49\u6068 \u7ed3\u8bc6\u5929\u4e0b\u82f1\u96c4", buttonDrawWidth);
        CommandQueue.addPositionedCommand(buttonList[3], 0x16, 3795, 3795, "\u6210\u957f\u6307\u5f15", buttonDrawWidth);
        CommandQueue.addPositionedCommand(buttonList[4], 8, 3264, 3264, "\u8054\u7cfb\u5ba2\u670d", buttonWidth);
        CommandQueue.addPositionedCommand(buttonList[5], 8, 3249, 3249, "\u5e38\u89c1\u95ee\u9898", buttonWidth);
        CommandQueue.addPositionedCommand(buttonList[6], 8, 0x9f3, 0x9f3, "\u8fd4\u56de", buttonWidth);

        if(MenuManager.addGroup(menu) == 0){
            final int buttonStartX = (screenWidth - buttonDrawWidth) / 2;
            // The first wide button sits 30 plus one gap below the panel top; each next one is one
            // button height plus one gap lower.
            final int buttonStartY = (screenHeight - panelHeight) / 2 + 30 + buttonSpace;
            MenuManager.addItemAt(menu, buttonList[0], buttonStartX, buttonStartY);
            MenuManager.addItemAt(menu, buttonList[1], buttonStartX, buttonStartY + buttonSpace + buttonHeight);
            MenuManager.addItemAt(menu, buttonList[2], buttonStartX, buttonStartY + 2 * (buttonSpace + buttonHeight));
            MenuManager.addItemAt(menu, buttonList[3], buttonStartX, buttonStartY + 3 * (buttonSpace + buttonHeight));
            // The bottom buttons sit at the left, centre and right, each 10 plus margin above the
            // panel's bottom edge.
            MenuManager.addItemAt(menu, buttonList[4], (screenWidth - panelWidth) / 2 + 10, (screenHeight + panelHeight) / 2 - 10 - margin);
            MenuManager.addItemAt(menu, buttonList[5], (screenWidth - buttonWidth) / 2, (screenHeight + panelHeight) / 2 - 10 - margin);
            MenuManager.addItemAt(menu, buttonList[6], (screenWidth + panelWidth) / 2 - 10 - buttonWidth, (screenHeight + panelHeight) / 2 - 10 - margin);
        }
    }

    /**
     * Lists the children of itemId as the new rows, records it as selectedId and rebuilds the
     * list, which also puts focus back on the rows.
     */
    private static void selectItem(short itemId){
        short[] children;
        if((children = findChildren(itemId)) != null && children.length > 0 || children.length == 0){
            entryIds = children;
        }
        selectedId = itemId;
        layoutSecondMenu();
    }

    /**
     * Rebuilds the return button and the list area, giving one 30-high row per entry, and resets
     * focus to the rows.
     */
    private static void layoutSecondMenu(){
        final String[] buttonList = {"secondmenu_return"};
        panelWidth = TipPanel.panelWidth - 15;
        panelHeight = TipPanel.footerY - 15 - margin;
        MenuManager.removeMenu(menu2, true);
        CommandQueue.addPositionedCommand(buttonList[0], 8, 0x9f3, 0x9f3, "", buttonWidth);
        if(MenuManager.addGroup(menu2) == 0){
            MenuManager.addItemAt(menu2, buttonList[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
        }
        // The list is removed and added again so rows from the previous level do not remain.
        ListManager.removeList(menu2);
        if(ListManager.addList(menu2, new short[] {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)panelWidth, (short)panelHeight
        }) == 0 && entryIds != null){
            for(int buttonIndex = 0; buttonIndex < entryIds.length; ++buttonIndex) {
                ListManager.setItemSize(menu2, 30);
            }
        }
        sectionMode = 0;
    }

    /**
     * Two passes, first counting and then copying, keep the children in table order. The result is
     * null when no table is loaded and an empty array when the item has no children.
     */
    private static short[] findChildren(short parentId){
        short[] result = null;
        if(itemIds != null){
            int totalCount = 0;

            for(int totalIndex = 0; totalIndex < itemIds.length; ++totalIndex){
                if(itemParents[totalIndex] == parentId){
                    ++totalCount;
                }
            }

            result = new short[totalCount];
            if(totalCount > 0){
                int resultIndex = 0;

                for(int itemIndex = 0; itemIndex < itemIds.length; ++itemIndex){
                    if(itemParents[itemIndex] == parentId){
                        result[resultIndex] = itemIds[itemIndex];
                        ++resultIndex;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Linear search returning the first index with this id, or -1 when the id is absent or no
     * table is loaded.
     */
    private static int indexOf(short id) {
        final int result = -1;
        if(itemIds != null) {
            for(int index = 0; index < itemIds.length; ++index){
                if(itemIds[index] == id){
                    return index;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Replaces all item arrays with a count-prefixed sequence of records read in the fixed order
     * id, type, parent, name, level, cost, which must match the data layout.
     */
    public static void loadItems(String spriteName) {
        final short count;
        itemIds = new short[(count = DataReader.readShort2(spriteName))];
        itemTypes = new byte[count];
        itemParents = new short[count];
        itemNames = new String[count];
        itemLevels = new short[count];
        itemCosts = new short[count];
        for(int index = 0; index < count; ++index){
            itemIds[index] = DataReader.readShort2(spriteName);
            itemTypes[index] = DataReader.readByte2(spriteName);
            itemParents[index] = DataReader.readShort2(spriteName);
            itemNames[index] = DataReader.readUTF2(spriteName);
            itemLevels[index] = DataReader.readShort2(spriteName);
            itemCosts[index] = DataReader.readShort2(spriteName);
        }
    }

    // Splits the loaded text into pages of at most 20 lines each.
    public static void loadPages(String spriteName) {
        final byte[] tempData;
        final String pageText = ThreadUtil.bytesToString(tempData = DataReader.readAllBytes(spriteName));
        final String[] sourceLines = TextWrapper.splitText(pageText, "\n", true);
        // The page count is rounded up, e.g. 45 lines give 3 pages of 20, 20 and 5 lines; null
        // input or a single line gives no pages at all.
        int totalPages = 0;
        if(sourceLines != null && sourceLines.length > 1){
            totalPages = sourceLines.length / 20 + (sourceLines.length % 20 == 0?0:1);
        }
        pages = new String[totalPages];

        for(int pageIndex = 0; pageIndex < totalPages; ++pageIndex){
            int pageLines = 20;
            if(pageIndex == totalPages - 1 && sourceLines.length % 20 != 0){
                pageLines = sourceLines.length % 20;
            }

            for(int lineIndex = 0; lineIndex < pageLines; ++lineIndex){
                if(lineIndex == 0){
                    // Each line keeps a trailing newline, so the page text ends with one.
                    pages[pageIndex] = sourceLines[pageIndex * 20 + lineIndex] + "\n";
                }else{
                    pages[pageIndex] = pages[pageIndex] + sourceLines[pageIndex * 20 + lineIndex] + "\n";
                }
            }
        }
    }

    static {
        // Runs once when the class loads, so later changes to screen size are not picked up.
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        textOffset = UiDraw.getFontHeight();
        panelWidth = 0;
        panelHeight = 0;
        padding = 5 * screenWidth / 240;
        buttonWidth = 55 + 2 * padding;
        margin = TipPanel.getFrameHeight(0x8);
        buttonIds = new short[]{3262, 3266, 3267, 3795};
        pages = null;
        indexes = new int[]{1, 2, 3, 4};
    }
}
