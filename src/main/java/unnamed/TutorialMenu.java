/*
 * Runs the newbie-guide screen as a small state machine over a table of script entries:
 * loadNewbieResources reads the table once and opens the main menu, updateMenu handles input and
 * drawMenu paints, and both switch on the same state byte. Entries form a tree through their
 * target ids: selectTarget gathers the children of one id into activeIds and records that id in
 * selectedId. The kind of the first child decides whether the next screen is another list, a
 * scrolling detail text, a screenshot notice or a not-open dialog. State 0 is the main menu, 2 the
 * entry list, 3 the detail text and 5 a screenshot browser, and back actions reach a parent by
 * looking up the target of the entry whose id is selectedId. The layout methods rebuild the named
 * menus, lists and scroll areas that the update and draw code later address by the same keys.
 */
package unnamed;

/** 新手攻略菜单 — 主菜单、分类条目列表、详情文字与精彩截图展示 */
public final class TutorialMenu {
    /** Screen width used for menu layout. */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    /** Screen height used for menu layout. */
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /** Default text line height from UI text drawing. */
    private static int lineHeight = UiDraw.getFontHeight();
    /** Width of the current menu panel. */
    private static int panelWidth = 0;
    /** Height of the current menu panel. */
    private static int panelHeight = 0;
    /** Size derived from the screen width, used for the button width. */
    private static int unit = 5 * screenWidth / 240;
    /** Default back/action button width derived from screen size. */
    private static int buttonWidth = 40 + 2 * unit;
    /** Default back/action button height derived from tip panel metrics. */
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    /** Current menu state for updateMenu/drawMenu. */
    private static byte state;
    /** Target id whose entries are currently listed. */
    private static short selectedId;
    /** Entry ids listed for the selected target. */
    private static short[] activeIds;
    /** Second-menu focus: 0 = entry list, 1 = option menu. */
    private static short listMode;
    /** Detail view focus: 0 = scrolling text, 1 = option menu. */
    private static byte illuStage;
    /** Index of the shown screenshot. */
    private static int index;
    /** Split lines shown in the detail view. */
    private static String[] lines;
    /** Entry ids loaded from the script. */
    private static short[] ids;
    /** Flag bytes of the script entries. */
    private static byte[] flags;
    /** Target id each entry belongs to. */
    private static short[] targets;
    /** Kind byte of each entry. */
    private static byte[] kinds;
    /** Text of each entry. */
    private static String[] labels;
    /** Target ids of the main menu categories. */
    private static int[] levelThresholds = {1, 30, 50, 70, 81};
    /** Text of the first entry without a flag, logged as the resource address. */
    private static String resourceUrl;

    /** Loads script entries and setup data for the tutorial menu. */
    public static void loadNewbieResources() {
        // The script table is read only on the first call; later calls reuse ids and the parallel
        // arrays and only redo the menu setup below.
        if (ids == null) {
            String key = "scriptFreshman";
            // Opens the resource under the key that loadScript reads from, and closes it once the
            // table has been filled.
            DataReader.openResource("/script/scriptFreshman.sc", key);
            loadScript(key);
            DataReader.closeInput(key);
        }
        if (ids != null) {
            // Scans for the first entry whose flag byte is 0 and takes its text as the resource
            // address; entries after it are not checked.
            for (int i = 0; i < ids.length; i++) {
                if (flags[i] == 0) {
                    resourceUrl = labels[i];
                    ThreadUtil.log("设置新手资源地址：" + resourceUrl);
                    // Both the success path and the fallthrough end the same way: main menu laid
                    // out, state 0, and GameScreen disabled while the guide is open.
                    layoutMainMenu();
                    state = 0;
                    GameScreen.setEnabled(false);
                    return;
                }
            }
        }
        // Reached when the table is empty or every entry has a non-zero flag; resourceUrl then
        // keeps whatever value it had, null on a first run.
        ThreadUtil.log("设置新手资源地址失败" + resourceUrl);
        layoutMainMenu();
        state = 0;
        GameScreen.setEnabled(false);
    }

    /** Updates tutorial menu selection, transitions, and input handling. */
    public static int updateMenu() {
        // While a tip dialog is up it takes all input; any result of 0 or more closes it, and no
        // menu state advances this frame.
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        } else if (state == 0) {
            String key = "maimenu";
            // Key code 262144 moves the selection to the last slot of the main menu, which
            // layoutMainMenu fills with the return item.
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
                WindowRegistry.clearInput();
            }
            byte level;
            boolean isOrder = false;
            // A poll result ending in "2" is treated as a confirmed choice; anything else leaves
            // level at -1, so none of the branches below run.
            if (MenuManager.pollSelection(key, 3).endsWith("2")) {
                level = MenuManager.getSelected(key);
            } else {
                level = -1;
            }
            // Selected positions follow the item order in layoutMainMenu: 0 is the first item and
            // shows a not-open notice, 1 to 4 open the categories at levelThresholds[0] to [3], 5
            // moves the game to state 4 and resets LoginScreen2, and 6 leaves the guide.
            if (level == 0) {
                TipPanel.showSureDialog(
                        LocaleStrings.localize(68, "di_提示未开放", null));
            } else if (level == 1) {
                // The list is only opened when the category's first child has kind 1; any other
                // kind, or no children, keeps the main menu on screen.
                if (selectTarget((short) levelThresholds[0]) == 1) {
                    state = 2;
                    layoutSecondMenu();
                }
            } else if (level == 2) {
                if (selectTarget((short) levelThresholds[1]) == 1) {
                    state = 2;
                    layoutSecondMenu();
                }
            } else if (level == 3) {
                if (selectTarget((short) levelThresholds[2]) == 1) {
                    state = 2;
                    layoutSecondMenu();
                }
            } else if (level == 4) {
                if (selectTarget((short) levelThresholds[3]) == 1) {
                    state = 2;
                    layoutSecondMenu();
                }
            } else if (level == 5) {
                GameStateMachine.setState(4);
                LoginScreen2.reset();
            } else if (level == 6) {
                // Leaving tears down the main menu and then clears all lists, menus and queued
                // commands; 0 is the only non-negative value updateMenu returns, marking the guide
                // as finished.
                MenuManager.removeMenu(key, true);
                isOrder = true;
            }
            if (isOrder) {
                ListManager.clearAll();
                MenuManager.clearAll();
                CommandQueue.clearAll();
                return 0;
            }
        } else if (state == 2) {
            String key = "secondmenu";
            boolean isShopClicked = false;
            // Input is handled only when the tip panel reports action state 0; on action state 2
            // the branch further down opens the selected entry directly.
            int action = TipPanel.getActionState();
            if (action == 0) {
                // With focus on the option menu and its first slot selected, key code 1 hands
                // focus back to the entry list.
                if (listMode == 1) {
                    if (MenuManager.getSelected(key) == 0
                            && WindowRegistry.isKeyPressed(1)) {
                        listMode = 0;
                        WindowRegistry.clearInput();
                    }
                }
                // Key code 262144 jumps focus to the option menu; setting action to -1 skips the
                // list handling and the open step for this frame.
                if (WindowRegistry.isKeyPressed(262144)) {
                    listMode = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                    action = -1;
                } else {
                    String cmd;
                    // The option menu is polled with mode 3 when it has focus and 2 otherwise; a
                    // result ending in "2" confirms, and one ending in "1" moves focus to it.
                    if ((cmd = MenuManager
                                    .pollSelection(key, listMode == 1 ? 3 : 2))
                            .endsWith("2")) {
                        isShopClicked = true;
                        WindowRegistry.clearInput();
                    } else if (cmd.endsWith("1")) {
                        listMode = 1;
                        WindowRegistry.clearInput();
                        action = -1;
                    }
                    // a cancel from the option menu leaves the list untouched
                    if (action == 0) {
                        // An empty list cannot hold focus, so focus passes to the option menu.
                        if (ListManager.getItemCount(key) <= 0
                                && listMode == 0) {
                            listMode = 1;
                        } else {
                            int result;
                            // The list reports its item count when the cursor runs past the last
                            // item, which moves focus to the option menu; results of -100 or below
                            // return focus to the list, and 10000 or more count as a click. For
                            // example, with 4 items a result of 4 in list mode moves focus down to
                            // the return button.
                            if ((result = ListManager.handleInput(
                                key, listMode == 0 ? 3 : 2))
                                    == ListManager.getItemCount(key)
                                    && listMode == 0) {
                                listMode = 1;
                                WindowRegistry.clearInput();
                            } else if (result <= -100) {
                                listMode = 0;
                            } else if (result >= 10000) {
                                listMode = 0;
                                isShopClicked = true;
                            }
                        }
                    }
                }
            }
            if (action == 2 || isShopClicked) {
                // In list mode the chosen item is opened by selecting it as a target: its children
                // replace activeIds, and the kind of the first child picks the next screen. If it
                // has no children, selectTarget returns -1, nothing changes and focus stays on the
                // list.
                if (listMode == 0) {
                    int selectedIndex = ListManager.getSelected(key);
                    int kind = selectTarget(activeIds[selectedIndex]);
                    // Kinds 4 and 3 only show a dialog, so the previous list is restored by
                    // selecting the target of the entry whose id is now selectedId, which is the
                    // category that was listed before.
                    if (kind == 4) {
                        TipPanel.showSureDialog(
                                LocaleStrings.localize(68, "di_提示未开放", null));
                        selectTarget(targets[indexOfId(selectedId)]);
                    } else if (kind == 1) {
                        // Kind 1 is a nested category: selectTarget has already switched
                        // activeIds, so the list is rebuilt for the new entries.
                        layoutSecondMenu();
                    } else if (kind == 2) {
                        // Kind 2 opens the detail text. The scroll area gets the panel size and an
                        // initial content height of the first child's measured text plus one line;
                        // drawMenu later corrects that height from the real layout.
                        panelWidth = TipPanel.panelWidth - 10;
                        panelHeight = TipPanel.footerY - 15 - buttonHeight;
                        int textHeight = TipPanel.measureText(
                            labels[indexOfId(activeIds[0])], panelWidth - 20)
                            + lineHeight;
                        // Any earlier scroll entry under "illu" is replaced by one covering the
                        // panel area inside a 5-pixel margin.
                        ImageCache.removeEntry("illu");
                        ImageCache.addEntry(
                            "illu",
                            new short[] {
                                (short) (TipPanel.panelX + 5),
                                (short) (TipPanel.contentY + 5),
                                (short) panelWidth,
                                (short) (panelHeight - 10)
                            });
                        ImageCache.setSize("illu", panelWidth, textHeight);
                        // The old return menu is dropped first so addMenu can create it again at
                        // the current position; the return item is only added when creation
                        // returns 0.
                        MenuManager.removeMenu("illu", true);
                        CommandQueue.addPositionedCommand(
                            "illureturn", 8, 2547, 2547, "", buttonWidth);
                        if (MenuManager.addMenu(
                            "illu",
                            TipPanel.panelX + panelWidth - buttonWidth,
                            TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight,
                            buttonWidth,
                            buttonHeight)
                            == 0) {
                            MenuManager.addItem("illu", "illureturn");
                        }
                        // The text of the first child is split on "%" into the markup lines
                        // drawMenu interprets; focus starts on the option menu, with illuStage 1.
                        String ticket = labels[indexOfId(activeIds[0])];
                        lines = TextWrapper.splitText(ticket, "%", true);
                        illuStage = 1;
                        state = 3;
                    } else if (kind == 3) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(
                                LocaleStrings.localize(2114, "di_精彩截图", null), 1);
                        selectTarget(targets[indexOfId(selectedId)]);
                    }
                    // Setting action to -1 after opening keeps the check below from treating this
                    // frame as a return to the main menu.
                    action = -1;
                } else if (listMode != 1) {
                    action = -1;
                } else {
                    action = 0;
                }
            } else {
                action = -1;
            }
            if (action == 0) {
                state = 0;
                layoutMainMenu();
            }
        } else if (state == 3) {
            String key = "illu";
            int result;
            // Dragging uses mode 3 while the text has focus. A result of 2, or slot 3 of the
            // scroll entry reaching slot 7 (the content height drawMenu keeps in step), moves
            // focus to the return menu. Input is cleared only for the explicit result 2.
            if ((result = ImageCache.handleDrag(
                            key, illuStage == 0 ? 3 : 2))
                            == 2
                            || ImageCache.getEntry(key)[3]
                            >= ImageCache.getEntry(key)[7]) {
                illuStage = 1;
                if (result == 2) {
                    WindowRegistry.clearInput();
                }
            }
            // Key code 1 from the return menu gives focus back to the scrolling text.
            if (WindowRegistry.isKeyPressed(1)) {
                if (illuStage == 1) {
                    illuStage = 0;
                    WindowRegistry.clearInput();
                }
            }
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
                WindowRegistry.clearInput();
            }
            // Confirming the return item goes back to the list state and selects the parent of the
            // detail entry, so activeIds again holds the list it was opened from; the list layout
            // itself is not rebuilt.
            if (MenuManager.pollSelection(key, illuStage == 1 ? 3 : 2).endsWith("2")) {
                state = 2;
                selectTarget(targets[indexOfId(selectedId)]);
            }
        } else {
            // State 5 is a full-screen screenshot browser over activeIds, with index as the
            // current picture.
            if (state == 5) {
                boolean isOrder = false;
                // Key codes 262144 and 65536, or a press on the return button area in the lower
                // right corner, leave the browser.
                if (WindowRegistry.isKeyPressed(262144)) {
                    WindowRegistry.clearInput();
                    isOrder = true;
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    WindowRegistry.clearInput();
                    isOrder = true;
                } else if (WindowRegistry.fillRectSolid(
                        1,
                        screenWidth - 10 - buttonWidth,
                        screenHeight - 10 - buttonHeight,
                        buttonWidth,
                        buttonHeight)) {
                    WindowRegistry.clearInput();
                    isOrder = true;
                } else if (WindowRegistry.isKeyPressed(4)
                        || WindowRegistry.isKeyPressed(1)) {
                    // Key codes 4 and 1 step back and wrap: with three screenshots, index 0
                    // becomes 2.
                    if (index > 0) {
                        index--;
                    } else if (activeIds.length > 0) {
                        index = activeIds.length - 1;
                    }
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(2)
                        || WindowRegistry.isKeyPressed(8)
                        || WindowRegistry.fillRectSolid(
                        1, 0, 0, screenWidth, screenHeight)) {
                    // Key codes 2 and 8, or a press anywhere on screen not caught by the return
                    // area, step forward and wrap: with three screenshots, index 2 becomes 0.
                    // Nothing changes when the list is empty.
                    if (index < activeIds.length - 1) {
                        index++;
                    } else if (activeIds.length > 0
                            && index == activeIds.length - 1) {
                        index = 0;
                    }
                    WindowRegistry.clearInput();
                }
                // Leaving restores the parent list of the current selection, as the other return
                // paths do.
                if (isOrder) {
                    state = 2;
                    selectTarget(targets[indexOfId(selectedId)]);
                }
            }
        }
        // -1 means the guide stays open.
        return -1;
    }

    /** Draws the current tutorial menu state. */
    public static void drawMenu() {
        // Image 1622 is drawn centred from its tile size as the background under every state.
        GameScreen2.drawImage(
            1622,
            (screenWidth - GameScreen2.getTileX(1622, 0)) / 2,
            (screenHeight - GameScreen2.getTileY(1622, 0)) / 2,
            0);
        // The main menu panel is centred, using the size layoutMainMenu stored in panelWidth and
        // panelHeight.
        if (state == 0) {
            TipPanel.drawWindow(
                1,
                (screenWidth - panelWidth) / 2,
                (screenHeight - panelHeight) / 2,
                panelWidth,
                panelHeight);
            MenuManager.renderMenu("maimenu", true, true);
        } else {
            if (state == 2) {
                // For the four top-level category ids the header comes from msgIds, in the same
                // order as levelThresholds; for a nested category it is the label of the entry
                // whose id equals selectedId.
                int levelIndex = MathUtil.indexOf(selectedId, levelThresholds);
                short[] msgIds = {3064, 3062, 3063, 3065};
                if (levelIndex >= 0) {
                    GameScreen.showMessageId(msgIds[levelIndex]);
                } else {
                    GameScreen.showMessage(labels[indexOfId(selectedId)]);
                }
                String key = "secondmenu";
                MenuManager.renderMenu("secondmenu", listMode == 1, true);
                // Slots 0 to 3 of the list record are the rectangle passed to addList in
                // layoutSecondMenu.
                short listX = ListManager.getList(key)[0];
                short listY = ListManager.getList(key)[1];
                short listWidth = ListManager.getList(key)[2];
                short listHeight = ListManager.getList(key)[3];
                if (ListManager.getItemCount(key) <= 0) {
                    TipPanel.drawWindow(
                        5, listX, listY, listWidth, listHeight);
                    TipPanel.drawOutlinedText(
                        LocaleStrings.localize(5, "di_列表为空", null),
                        listX + 5,
                        listY + 10,
                        8321219,
                        0,
                        0);
                } else {
                    ListManager.drawList(key, listX + listWidth, listY, listHeight);
                    // Item height is slot 5 of the list record divided evenly among the items,
                    // less 3 for spacing; with 99 in slot 5 and 3 items, that gives 30.
                    int itemHeight = ListManager.getList(key)[5]
                        / ListManager.getItemCount(key)
                        - 3;
                    // Slot 4 is the scroll offset. The clip is narrowed to the list box and
                    // restored afterwards, so later drawing is not cut off.
                    short scrollY = ListManager.getList(key)[4];
                    int[] oldClip = UiDraw.getClip();
                    UiDraw.setClip(listX, listY - 3, listWidth, listHeight);
                    for (int i = 0; i < ListManager.getItemCount(key); i++) {
                        int bottom;
                        // An item is drawn only if part of it lies inside the box: after
                        // scrolling, its lower edge is below the top and its top is not past
                        // listHeight. With scrollY 40 and itemHeight 30, an item at offset 0 ends
                        // at -10 and is skipped.
                        if ((bottom = ListManager.getItemOffset(key, i))
                                + itemHeight
                                - scrollY
                                > 0
                                && bottom - scrollY <= listHeight) {
                            boolean focused =
                                ListManager.getSelected(key) == i && listMode == 0;
                            TipPanel.drawWindow(
                                5,
                                listX,
                                listY + bottom - scrollY,
                                listWidth,
                                itemHeight);
                            int textY = listY - scrollY + bottom;
                            int label = indexOfId(activeIds[i]);
                            // Text is centred vertically in a 30-pixel slot, matching the size
                            // given to setItemSize.
                            TipPanel.drawClippedText(
                                labels[label],
                                listX + 5,
                                textY + (30 - lineHeight) / 2,
                                listWidth - 10,
                                8321219);
                            // The focus frame is drawn only while the list, not the option menu,
                            // has focus, and it is 2 pixels wider than the item on each side.
                            if (focused) {
                                TipPanel.drawWindow(
                                    3, listX - 2, listY + bottom - 3 - scrollY,
                                    listWidth + 4, itemHeight + 6);
                            }
                        }
                    }
                    UiDraw.setClip(
                        oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                    TipPanel.drawTextPanel(
                        listX, listY + listHeight, 10, listWidth, "", false);
                }
            } else if (state == 3) {
                // The title is the label of the detail entry itself, since opening a kind-2 item
                // made its id selectedId.
                GameScreen.showMessage(
                        labels[indexOfId(selectedId)]);
                MenuManager.renderMenu("illu", illuStage == 1, false);
                int x = TipPanel.panelX + 5;
                int y = TipPanel.contentY + 5;
                // Slot 5 of the scroll entry is the scroll offset; it is subtracted from the text
                // top so the content moves up as the user drags.
                short scroll = ImageCache.getEntry("illu")[5];
                TipPanel.drawWindow(
                    5,
                    x,
                    y,
                    panelWidth,
                    panelHeight);
                ImageCache.drawEntry(
                    "illu",
                    x + panelWidth - 5,
                    y + 3,
                    panelHeight - 6);
                // Text starts 20 pixels right of the clip edge, while wrapped and image lines
                // restart at clipX; lineStart keeps that first-line start for the wrap test.
                int textX = x + 25;
                int clipWidth = panelWidth - 15;
                int clipHeight = panelHeight - 10;
                int clipY = y + 5;
                int clipX = x + 5;
                int textTop = y + 5 - scroll;
                int lineStart = textX;
                int cursorX = textX;
                int cursorY = textTop;
                // Each markup line continues from the cursor where the previous one ended, and the
                // colour is reset to the default for every line.
                for (int i = 0; i < lines.length; i++) {
                    UiDraw.setColor(8321219);
                    if (lines[i].startsWith("p")) {
                        // "p" lines name an image
                        int[] oldClip = UiDraw.getClip();
                        UiDraw.setClip(clipX, clipY, clipWidth, clipHeight);
                        // An image always starts on a fresh line: if the cursor is mid-line, it
                        // moves down one line plus 3 pixels.
                        if (cursorX != clipX) {
                            cursorY = cursorY + lineHeight + 3;
                            cursorX = clipX;
                        }
                        String imageName;
                        // The rest of the line must be numeric and name an existing layer; a
                        // missing layer or a non-numeric name draws one of two localized
                        // placeholder texts, one line high, instead.
                        if (ThreadUtil.isNumeric(imageName = lines[i]
                                .substring(1))) {
                            int imageId;
                            if (GameScreen2.hasLayer(imageId = ThreadUtil.parseInt(imageName))) {
                                GameScreen2.drawImage(imageId, cursorX, cursorY, 0);
                                // After an image the cursor moves below it by its tile height plus
                                // 3 and returns to clipX.
                                cursorY += GameScreen2.getTileY(imageId, 0) + 3;
                            } else {
                                UiDraw.drawText(
                                    LocaleStrings.localize(
                                        1879, "di_UtilAPi_附加", null),
                                    cursorX,
                                    cursorY,
                                    0);
                                cursorY += lineHeight + 3;
                            }
                            cursorX = clipX;
                        } else {
                            UiDraw.drawText(
                                LocaleStrings.localize(
                                    1880, "di_UtilAPi_附加1", null),
                                cursorX,
                                cursorY,
                                0);
                            cursorY += lineHeight + 3;
                            cursorX = clipX;
                        }
                        UiDraw.setClip(
                            oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                    } else {
                        String text = lines[i];
                        if (lines[i].startsWith("c")) {
                            // "c" lines start with a six-character colour
                            String color = lines[i].substring(1, 7);
                            text = lines[i].substring(7);
                            UiDraw.setColor(ThreadUtil.parseHex(color));
                        } else if (lines[i].startsWith("n")) {
                            // "n" lines start an indented paragraph
                            if (cursorX == clipX) {
                                cursorX += 20;
                            } else {
                                cursorY += lineHeight;
                                cursorX = clipX + 20;
                            }
                            cursorY += 3;
                            text = lines[i].substring(1);
                        }
                        int[] end;
                        // layoutText returns the end position of the laid-out text, and end[1]
                        // minus lineHeight is used as the y of its last line. If a further string
                        // of the localized width would pass lineStart plus clipWidth, the next
                        // line starts fresh at clipX; otherwise the next line continues on the
                        // same row at end[0].
                        if ((
                            end = UiDraw.layoutText(
                                text,
                                cursorX,
                                cursorY,
                                clipX,
                                clipY,
                                clipWidth,
                                clipHeight,
                                0))[0]
                            + UiDraw.stringWidth(
                                LocaleStrings.localize(2043, "di_标题无", null))
                            > lineStart + clipWidth) {
                            cursorX = clipX;
                            cursorY = end[1];
                        } else {
                            cursorX = end[0];
                            cursorY = end[1] - lineHeight;
                        }
                    }
                }
                int textHeight;
                // The real content height is the distance from the unscrolled top to the bottom of
                // the last line: with textTop 40, cursorY 300 and lineHeight 16 it is 276. It is
                // written back only when it differs, which keeps the drag limit in updateMenu in
                // step with the text.
                if ((textHeight = cursorY + lineHeight - textTop)
                        != ImageCache.getEntry("illu")[7]) {
                    ImageCache.setSize("illu", panelWidth, textHeight);
                }
            } else if (state == 5) {
                // With no children, the browser shows a centred notice instead of a picture.
                if (activeIds.length <= 0) {
                    TipPanel.drawOutlinedText(
                            "没有游戏精彩截图",
                            (screenWidth
                                    - UiDraw.stringWidth(
                                    "没有游戏精彩截图"))
                                    / 2,
                        screenHeight / 2,
                        8321219,
                        0,
                        0);
                } else {
                    int entry = indexOfId(activeIds[index]);
                    int captionY;
                    // A numeric label names the picture layer; a non-numeric label or a missing
                    // layer draws a centred placeholder, and the caption then goes one line below
                    // the middle of the screen.
                    if (!ThreadUtil.isNumeric(labels[entry])) {
                        UiDraw.setColor(15204202);
                        String message;
                        UiDraw.drawText(
                            message = LocaleStrings.localize(
                                1880, "di_UtilAPi_附加1", null),
                            (screenWidth - UiDraw.stringWidth(message)) / 2,
                            screenHeight / 2,
                            0);
                        captionY = screenHeight / 2 + lineHeight;
                    } else {
                        int imageId;
                        if (GameScreen2.hasLayer(
                                imageId = ThreadUtil.parseInt(labels[entry]))) {
                            int imageHeight = GameScreen2.getTileY(imageId, 0);
                            int imageWidth = GameScreen2.getTileX(imageId, 0);
                            GameScreen2.drawImage(
                                imageId, (screenWidth - imageWidth) / 2, (screenHeight - imageHeight) / 2, 0);
                            // The caption sits 5 pixels below the picture's lower edge; for a
                            // 240-pixel-high picture on a 320-pixel screen, that is y 285.
                            captionY = (screenHeight + imageHeight) / 2 + 5;
                        } else {
                            UiDraw.setColor(15204202);
                            String message;
                            UiDraw.drawText(
                                message = LocaleStrings.localize(1879, "di_UtilAPi_附加", null),
                                (screenWidth - UiDraw.stringWidth(message)) / 2,
                                screenHeight / 2,
                                0);
                            captionY = screenHeight / 2 + lineHeight;
                        }
                    }
                    // The caption is the label of the entry whose id is the picture's target,
                    // which is the category the browser was opened for.
                    short target = targets[entry];
                    TipPanel.drawOutlinedText(
                        labels[indexOfId(target)],
                        (screenWidth - UiDraw.stringWidth(labels[indexOfId(target)])) / 2,
                        captionY,
                        8321219,
                        0,
                        0);
                }
                // The return button is drawn in the same lower-right rectangle that updateMenu
                // tests for presses.
                TipPanel.drawIconPanel(
                    screenWidth - 10 - buttonWidth,
                    screenHeight - 10 - buttonHeight,
                    8,
                    buttonWidth,
                    2547,
                    true);
            }
        }
        // An open tip is drawn last, over a dimmed full-screen box, so it covers whichever state
        // is showing.
        if (TipPanel.isTipShowing()) {
            GameScreen.drawBox(GameScreen.palette[2], 50, 0, 0,
                    ThreadUtil.getScreenWidth(),
                    ThreadUtil.getScreenHeight());
            TipPanel.drawTip();
        }
    }

    /** Lays out the primary tutorial menu items. */
    private static void layoutMainMenu() {
        // The main panel takes the tip panel's width and uses its footer position as height;
        // drawMenu centres the panel with these values.
        panelWidth = TipPanel.panelWidth;
        panelHeight = TipPanel.footerY;
        int itemHeight = TipPanel.getFrameHeight(22);
        String key = "maimenu";
        String[] names = {
            "maimenu_carton",
            "maimenu_fangfa",
            "maimenu_jietu",
            "maimenu_gonglue",
            "maimenu_luxiang",
            "maimenu_dengru",
            "maimenu_return"
        };
        // The existing group is removed first so addGroup can create it again; items are only
        // placed when that call returns 0.
        MenuManager.removeMenu(key, true);
        // The six main items are half the panel wide; the return item uses the smaller button
        // width.
        CommandQueue.addPositionedCommand(
            names[0], 22, 3524, 3524, "开场动画", panelWidth / 2);
        CommandQueue.addPositionedCommand(names[1], 22, 3069, 3069, "特色玩法", panelWidth / 2);
        CommandQueue.addPositionedCommand(names[2], 22, 3067, 3067, "精彩截图", panelWidth / 2);
        CommandQueue.addPositionedCommand(names[3], 22, 3068, 3068, "精品攻略", panelWidth / 2);
        CommandQueue.addPositionedCommand(names[4], 22, 3061, 3061, "战斗录像", panelWidth / 2);
        CommandQueue.addPositionedCommand(names[5], 22, 3066, 3066, "登录游戏", panelWidth / 2);
        CommandQueue.addPositionedCommand(names[6], 8, 2938, 2938, "返回", buttonWidth);
        // The gap splits the space left after a 30-pixel top and bottom margin and seven item
        // heights into eight equal parts; key.length() is 7 for "maimenu". With panelHeight 300
        // and itemHeight 30, gap is (300 - 60 - 210) / 8 = 3.
        int gap = (panelHeight - 60 - key.length() * itemHeight) / (key.length() + 1);
        if (MenuManager.addGroup(key) == 0) {
            // Items are centred horizontally and stacked from 30 pixels plus one gap below the
            // panel top, each one gap and one item height below the previous; their order fixes
            // the positions updateMenu reads.
            int itemX = (screenWidth - panelWidth / 2) / 2;
            int itemY = (screenHeight - panelHeight) / 2 + 30 + gap;
            MenuManager.addItemAt(key, names[0], itemX, itemY);
            MenuManager.addItemAt(key, names[1], itemX, itemY + gap + itemHeight);
            MenuManager.addItemAt(key, names[2], itemX, itemY + 2 * (gap + itemHeight));
            MenuManager.addItemAt(key, names[3], itemX, itemY + 3 * (gap + itemHeight));
            MenuManager.addItemAt(key, names[4], itemX, itemY + 4 * (gap + itemHeight));
            MenuManager.addItemAt(key, names[5], itemX, itemY + 5 * (gap + itemHeight));
            // The return item sits 10 pixels inside the panel's lower right corner, apart from the
            // stacked column.
            MenuManager.addItemAt(
                    key,
                    names[6],
                    (screenWidth + panelWidth) / 2
                            - 10
                            - buttonWidth,
                    (screenHeight + panelHeight) / 2
                            - 10
                            - buttonHeight);
        }
    }

    /** Collects the entries of a target id and returns the kind of the first one, or -1 if there are none. */
    private static int selectTarget(short tokenId) {
        // The first pass counts the children of tokenId so the array has the exact size; the
        // second copies their ids in table order.
        short[] found = null;
        int count;
        if (ids != null) {
            count = 0;
            for (int i = 0; i < ids.length; i++) {
                if (targets[i] == tokenId) {
                    count++;
                }
            }
            found = new short[count];
            if (count > 0) {
                int next = 0;
                for (int i = 0; i < ids.length; i++) {
                    if (targets[i] == tokenId) {
                        found[next] = ids[i];
                        next++;
                    }
                }
            }
        }
        short[] entries = found;
        // Only a non-empty result replaces selectedId and activeIds, so a target without children
        // leaves the current listing intact and returns -1; -1 is also returned before the script
        // is loaded.
        if (found != null && entries.length > 0) {
            int first = indexOfId(entries[0]);
            selectedId = tokenId;
            activeIds = entries;
            // The kind of the first child stands for the whole group; updateMenu branches on it.
            return kinds[first];
        }
        return -1;
    }

    /** Lays out the entry list menu. */
    private static void layoutSecondMenu() {
        String key = "secondmenu";
        String[] names = {"secondmenu_return"};
        // The list panel is 15 pixels narrower than the tip panel and leaves room below for the
        // return button; these sizes also become the list rectangle below.
        panelWidth = TipPanel.panelWidth - 15;
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        MenuManager.removeMenu(key, true);
        CommandQueue.addPositionedCommand(names[0], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(key) == 0) {
            // The return button is placed 5 pixels inside the lower right corner of the tip panel.
            MenuManager.addItemAt(
                    key,
                    names[0],
                    TipPanel.panelX + TipPanel.panelWidth - 5
                            - buttonWidth,
                    TipPanel.panelY + TipPanel.panelHeight - 5
                            - buttonHeight);
        }
        ListManager.removeList(key);
        // The list gets a fresh rectangle inset from the panel's content top, and setItemSize is
        // called once for each active entry with size 30.
        if (ListManager.addList(
                key,
                new short[] {
                    (short) (TipPanel.panelX + 5),
                    (short) (TipPanel.contentY + 5),
                    (short) panelWidth,
                    (short) panelHeight
                })
                        == 0
                && activeIds != null) {
            for (int i = 0; i < activeIds.length; i++) {
                ListManager.setItemSize(key, 30);
            }
        }
        // Focus starts on the list after every rebuild.
        listMode = 0;
    }

    /** Finds an entry index by its id, or -1. */
    private static int indexOfId(short tokenId) {
        int i;
        if (ids != null) {
            // A linear scan returns the first entry with that id; it returns -1 when no entry
            // matches or nothing is loaded.
            for (i = 0; i < ids.length; i++) {
                if (ids[i] == tokenId) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /** Loads tutorial entry data from the script resource. */
    public static void loadScript(String resourceKey) {
        // The stream starts with an entry count, followed by one record per entry: short id, byte
        // flag, short target, byte kind, UTF text and a trailing short. The five arrays are
        // parallel and share the entry index.
        short count = DataReader.readShort2(resourceKey);
        ids = new short[count];
        flags = new byte[count];
        targets = new short[count];
        kinds = new byte[count];
        labels = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readShort2(resourceKey);
            flags[i] = DataReader.readByte2(resourceKey);
            targets[i] = DataReader.readShort2(resourceKey);
            kinds[i] = DataReader.readByte2(resourceKey);
            labels[i] = DataReader.readUTF2(resourceKey);
            // Reading the trailing short keeps the stream aligned on the next record, although its
            // value is not kept.
            DataReader.readShort2(resourceKey);
        }
    }
}
