/*
 * Runs the static state behind a login-area screen: a paged activity list with footer buttons, an
 * activity detail view, a character picker, a game options menu, a resource-update download flow
 * and a tip-box picker. All state lives in static fields that every method shares. The layout
 * methods register lists, menus, commands and rectangles under string keys with ListManager,
 * MenuManager, CommandQueue and ImageCache, and the per-frame draw and update methods read them
 * back by the same keys. Because the draw methods index the rectangle arrays that layoutPanels
 * allocates, layoutPanels must run before drawActivities. startResourceUpdate begins a download
 * that updateDownload then polls each frame through steps 0 to 3, ending by setting mode and
 * calling submitLogin.
 */
package unnamed;

public final class LoginScreen2 {

    /**
     * Screen selector shared with other code; showGameMenu sets it to 38 and updateDownload sets
     * it to 28 whenever the update flow finishes or is declined.
     */
    public static int mode;
    private static final int frameX = ThreadUtil.getScreenWidth();
    private static final int frameY = ThreadUtil.getScreenHeight();
    /**
     * Fixed once at class init; it shortens the character list so the return button fits below it.
     */
    private static final int bottomMargin = TipPanel.getFrameHeight(8);
    private static int lineHeight = UIV2.getLineHeight();
    /**
     * Width of each footer button: 40 plus padding on both sides, so a buttonPadding of 5 gives
     * 50.
     */
    private static int headerHeight2 = 40 + 2 * LoginScreen2.buttonPadding;
    private static int buttonW = 60 + 2 * LoginScreen2.buttonPadding;
    /**
     * Height of the footer buttons, equal to the style-8 frame height.
     */
    private static int buttonH = TipPanel.getFrameHeight(8);
    private static int arrowH;
    private static int contentH = UIV2.getLineHeight();
    /**
     * originX, loginCode, outputZ and outputW serve as the x, y, width and height of the outer
     * window in renderCharacterList and showGameMenu.
     */
    public static int originX;
    public static int loginCode;
    public static int outputZ;
    public static int outputW;
    private static short[] titleIconIds = {1755, 1762, 1760};
    private static short[] menuIconIds = {1687, 1688, 1689, 3080, 1690, 1717};
    private static String[] menuLabels = {"\u6ce8\u518c\u8d26\u53f7", "\u6e38\u620f\u8bbe\u7f6e", "\u8d26\u53f7\u7ba1\u7406",
            "\u4e00\u952e\u6ce8\u518c", "\u6e38\u620f\u5e2e\u52a9", "\u8bbf\u95ee\u5b98\u7f51"};
    private static int menuIndex;
    private static String[][] textRows;
    private static short arrowW;
    /**
     * Key under which the activity list is registered with ListManager.
     */
    private static String activityListKey;
    private static int focusIndex;
    /**
     * arrowRL, menuRL, previewRL, listRL and previewRR each hold {x, y, width, height}.
     */
    private static short[] arrowRL;
    private static int[] previewRL;
    private static int[] listRL;
    private static int[] previewRR;
    private static short[] menuRL;
    /**
     * Reset to 0 whenever the activity data is dropped or re-requested.
     */
    private static int listState;
    /**
     * Number of rows that scrollList registers in the activity list.
     */
    private static int arNewsActivitiesSize;
    private static String activityInfoMenu;
    private static int detailScroll;
    private static String arInfo;
    /**
     * 0 while the list has focus, 1 while the return button has focus.
     */
    private static byte characterFocus;
    private static boolean gameMenuOpened;
    private static int updateMode;
    /**
     * Step of the update flow: 0 waits for the file list, 1 waits for the user's answer, 2
     * downloads, 3 shows the failure dialog.
     */
    private static int downloadStep;
    private static String downloadBaseUrl;
    /**
     * downloadFiles and downloadedData are parallel: entry k of downloadedData holds the bytes of
     * file k, or null until loaded.
     */
    private static String[] downloadFiles;
    private static byte[][] downloadedData;
    /**
     * Time of the last progress in the update flow; after 60000 ms without progress the flow
     * fails.
     */
    private static long lastTime;
    private static boolean tipActive;
    private static byte[] tipTypes;
    /**
     * itemCodes and itemWidths are indexed first by action, then by command, and are read together
     * by selectItem.
     */
    private static short[][] itemCodes;
    private static short[][] itemWidths;
    private static int pendingAction;
    private static int pendingItem;
    static int[][] tableValues;
    static String[][] serverList;
    private static String[] arNewsActivitiesStart;
    private static String[] arNewsActivitiesEnd;
    private static String[] arNewsActivities;
    /**
     * Total page count, shown after the slash in the page indicator.
     */
    private static int arNewsPages;
    /**
     * Current page number; 0 means no page has been chosen yet.
     */
    private static int arCurrentNewsSize;
    /**
     * alChars, chrNames, chrFaces, chrLevels, chrSubtitles and chrSubtitleNotes are parallel, one
     * entry per character row.
     */
    private static long[] alChars;
    private static String[] chrNames;
    private static int[] chrFaces;
    private static byte[] chrLevels;
    private static String[] chrSubtitles;
    private static String[] chrSubtitleNotes;

    /**
     * Derives every footer rectangle and the list area from TipPanel's panel geometry. It then
     * either requests a bulletin page or rebuilds the list from data already held.
     */
    private static void layoutPanels() {
        TipPanel.getFrameHeight(9);
        // Splits the width left over after four buttons into three equal gaps; with panelWidth 230
        // and headerHeight2 50 this is (230 - 10 - 200) / 3 = 6.
        int headerHeight = (TipPanel.panelWidth - 10 - 4 * headerHeight2) / 3;
        arrowW = (short) (TipPanel.panelWidth - 15);
        arrowH = TipPanel.footerY - 15 - buttonH;
        arrowRL = new short[4];
        // The return button sits 5 px in from the panel's right edge and 5 px above its bottom.
        arrowRL[0] = (short) (TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2);
        arrowRL[1] = (short) (TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH);
        arrowRL[2] = (short) headerHeight2;
        arrowRL[3] = (short) buttonH;
        menuRL = new short[4];
        menuRL[0] = (short) (TipPanel.panelX + 5);
        menuRL[1] = (short) (TipPanel.contentY + 5);
        menuRL[2] = arrowW;
        menuRL[3] = (short) (arrowH - 5);
        previewRL = new int[4];
        listRL = new int[4];
        previewRR = new int[4];
        previewRL[0] = TipPanel.panelX + 5;
        previewRL[1] = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH;
        previewRL[2] = headerHeight2;
        previewRL[3] = buttonH;
        // Third slot: two buttons and two gaps past the left margin, so with the numbers above it
        // is panelX + 5 + 100 + 12.
        listRL[0] = TipPanel.panelX + 5 + 2 * headerHeight2 + headerHeight * 2;
        listRL[1] = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH;
        listRL[2] = headerHeight2;
        listRL[3] = buttonH;
        // Second slot, one button and one gap past the left margin, shows the page indicator.
        previewRR[0] = TipPanel.panelX + 5 + headerHeight2 + headerHeight;
        previewRR[1] = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH;
        previewRR[2] = headerHeight2;
        previewRR[3] = buttonH;
        // With the old list gone and no data held, drawActivities finds zero rows and shows its
        // placeholder text until a page arrives.
        ListManager.removeList(activityListKey);
        if (arNewsActivities == null) {
            listState = 0;
            // With no page chosen the first page is requested; otherwise the current page is
            // fetched again.
            if (arCurrentNewsSize == 0) {
                requestBulletinPage(1);
            } else {
                requestBulletinPage(arCurrentNewsSize);
            }
        } else {
            scrollList();
        }
        // Focus returns to the list.
        focusIndex = 0;
    }

    /**
     * Registers the activity list over menuRL with one row per activity. Each row is two text
     * lines tall for the title and time, but at least 50 px, so a lineHeight of 20 gives 40, which
     * is raised to 50.
     */
    private static void scrollList() {
        ListManager.removeList(activityListKey);
        int textH = 2 * lineHeight;
        if (textH < 50) {
            textH = 50;
        }
        // Rows are added only when addList returns 0.
        if (ListManager.addList(activityListKey, menuRL) == 0) {
            for (int i = 0; i < arNewsActivitiesSize; i++) {
                ListManager.setItemSize(activityListKey, textH);
            }
        }
    }

    /**
     * Draws either the placeholder text or the visible activity rows, then the four footer
     * controls. focusIndex 0 highlights the list, 1 the left button, 2 the page indicator, 3 the
     * third slot and 4 the return button.
     */
    private static void drawActivities() {
        // Chooses between the in-progress text, shown when no data is held, and the empty-list
        // text.
        int loading = arNewsActivities == null ? 1 : 0;
        GameScreen.showMessageId((short) 3499);
        short x = menuRL[0];
        short y = menuRL[1];
        short w = menuRL[2];
        short h = menuRL[3];
        if (ListManager.getItemCount(activityListKey) <= 0) {
            TipPanel.drawWindow(5, x, y, w, h);
            TipPanel.drawOutlinedText(loading != 0 ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        } else {
            int panelW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 20;
            TipPanel.drawTextPanel(x, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH - buttonH / 2, 10, panelW, "", false);
            ListManager.drawList(activityListKey, x + w, y, h);
            // Row height is the list's total content height, bounds[5], split evenly over the
            // rows, minus 3 px spacing; 3 rows over 150 px give 47. bounds[4] is the scroll
            // offset.
            int itemH = ListManager.getList(activityListKey)[5] / ListManager.getItemCount(activityListKey) - 3;
            short scrollY = ListManager.getList(activityListKey)[4];
            // The clip is saved here and restored after the loop, so rows scrolled partly out of
            // view are cut at the list edge and later drawing is not clipped.
            int clip[] = UIV2.getClip();
            UIV2.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListManager.getItemCount(activityListKey); i++) {
                String timeText = "(" + LocaleStrings.localize(121, "di_\u5f00\u59cb\u65f6\u95f4", null) + arNewsActivitiesStart[i] + "    " + LocaleStrings.localize(1405, "di_\u7ed3\u675f\u65f6\u95f4", null) + arNewsActivitiesEnd[i] + ")";
                int itemY;
                // only rows that are visible inside the list area are drawn
                if ((itemY = ListManager.getItemOffset(activityListKey, i)) + itemH - scrollY > 0 && itemY - scrollY <= h) {
                    // A row is highlighted only while the list itself holds focus.
                    boolean isSelected = ListManager.getSelected(activityListKey) == i && focusIndex == 0;
                    TipPanel.drawWindow(5, x, y + itemY - scrollY, w, itemH);
                    int rowY = (y + y + itemH - 2 * lineHeight) / 2;
                    UiDraw.drawText((i + 1) + "\u3001" + arNewsActivities[i], x + 5, rowY + itemY - scrollY, 0, 3381657);
                    // The time line scrolls only on the selected row, and only when it is wider
                    // than the row minus 10 px.
                    ScrollTextManager.showScrollText("ActivityTime" + i, timeText, x + 5, rowY + itemY - scrollY + lineHeight, w - 10, isSelected && w - 10 < UIV2.getTextWidth(timeText), 3328089);
                    if (isSelected) {
                        TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, w + 4, itemH + 6);
                    }
                }
            }
            UIV2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(arrowRL[0], arrowRL[1], 8, arrowRL[2], 2547, focusIndex == 4);
        TipPanel.drawIconPanel(previewRL[0], previewRL[1], 8, previewRL[2], 2612, focusIndex == 1);
        TipPanel.drawIconPanel(listRL[0], listRL[1], 8, listRL[2], 2617, focusIndex == 3);
        // Page indicator such as "2/5", current page over total.
        String s = arCurrentNewsSize + "/" + arNewsPages;
        TipPanel.drawTextPanel(previewRR[0], previewRR[1], 8, previewRR[2], s, focusIndex == 2);
    }

    /**
     * Dropping the data makes drawActivities show the in-progress text, and the next layoutPanels
     * requests a page again.
     */
    private static void resetSelection() {
        arNewsActivities = null;
        listState = 0;
    }

    /**
     * Builds the detail view: a menu group holding a single return button, and an ImageCache
     * region below a header row, sized to the measured text when text is given.
     */
    private static void showDetailPanel(String s) {
        int detailY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH;
        arrowW = (short) (TipPanel.panelWidth - 15);
        arrowH = TipPanel.footerY - 15 - buttonH;
        String menuKey = "sysDetail";
        String items[] = {"sysDetail_return"};
        MenuManager.removeMenu(menuKey, true);
        // The return command is registered under the item id before addItemAt places that id in
        // the group.
        CommandQueue.addPositionedCommand(items[0], 8, 2547, 2547, "\u8FD4\u56DE", headerHeight2);
        if (MenuManager.addGroup(menuKey) == 0) {
            MenuManager.addItemAt(menuKey, items[0], TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2, detailY);
        }
        MenuManager.setSelected(menuKey, 1);
        ImageCache.removeEntry(activityInfoMenu);
        // The region starts below a header band of contentH + 6 plus a 10 px margin, and its
        // height shrinks by that band and the margins.
        short rect[] = {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + (contentH + 6)), arrowW, (short) (arrowH - (contentH + 11) - 10)};
        ImageCache.addEntry(activityInfoMenu, rect);
        // With null text, arInfo and the region's size are left as they were.
        if (s != null) {
            int textH = TipPanel.measureText(s, arrowW - 30);
            arInfo = s;
            ImageCache.setSize(activityInfoMenu, arrowW - 10, textH);
        }
        // Each new detail view starts scrolled to the top.
        detailScroll = 0;
    }

    /**
     * Builds the character picker: a return button group and a list of 55 px rows, one per entry
     * of alChars. Focus goes to the list and the screen background is saved.
     */
    private static void drawCharacterPanel() {
        characterFocus = 0;
        String s = "charators";
        CommandQueue.removeCommand("charators");
        CommandQueue.addPositionedCommand("charators_return", 8, 2547, 2547, "", headerHeight2);
        if (MenuManager.addGroup(s) == 0) {
            MenuManager.addItemAt(s, "charators_return", TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonH);
        }
        ListManager.removeList(s);
        short bounds[] = {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - bottomMargin)};
        // When alChars is null the list stays empty and renderCharacterList shows the empty-list
        // text.
        if (ListManager.addList(s, bounds) == 0 && alChars != null) {
            for (int i = 0; i < alChars.length; i++) {
                ListManager.setItemSize(s, 55);
            }
        }
        GameScreen.saveScreenBackup(true);
    }

    // Returns the chosen character's id, 0 when the return button was chosen, or -1 while nothing is chosen.
    private static long updateCharacterSelect() {
        String s = "charators";
        boolean confirmed = false;
        int state;
        // Input is handled only in tip state 0; state 2 falls through to the confirmation below
        // and acts on whichever element holds focus.
        if ((state = TipPanel.getActionState()) == 0) {
            // While the return button has focus, key 1 pressed or held moves focus back to the
            // list and consumes the input.
            if (characterFocus == 1 && MenuManager.getSelected(s) == 0) {
                if (WindowRegistry.isKeyPressed(1)) {
                    characterFocus = 0;
                    WindowRegistry.clearInput();
                    return -1L;
                }
                if (WindowRegistry.isKeyHeld(1)) {
                    characterFocus = 0;
                    WindowRegistry.clearInput();
                    return -1L;
                }
            }
            // Key 262144 jumps focus to the return button.
            if (WindowRegistry.isKeyPressed(262144)) {
                characterFocus = 1;
                MenuManager.setSelected(s, 0);
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1L;
            }
            String picked;
            // The picked id's last character decides the result: "2" confirms and "1" moves focus
            // to the menu. The mode argument is 3 when the menu has focus, otherwise 2.
            if ((picked = MenuManager.pollSelection(s, characterFocus == 1 ? 3 : 2)).endsWith("2")) {
                confirmed = true;
                WindowRegistry.clearInput();
            } else if (picked.endsWith("1")) {
                characterFocus = 1;
                return -1L;
            }
            // processKeys signals by range: a value equal to the item count means focus moved past
            // the last row, -100 or less sends focus back to the list, and 10000 or more confirms
            // the selected row.
            int result = ListManager.handleInput(s, characterFocus == 0 ? 3 : 2);
            if (ListManager.getItemCount(s) > 0 || characterFocus != 0) {
                if (result == ListManager.getItemCount(s) && characterFocus == 0) {
                    characterFocus = 1;
                    WindowRegistry.clearInput();
                } else if (result <= -100) {
                    characterFocus = 0;
                } else if (result >= 10000) {
                    confirmed = true;
                    characterFocus = 0;
                }
            }
        }
        if (state == 2 || confirmed) {
            if (characterFocus == 0) {
                int selected = ListManager.getSelected(s);
                // The selected row index is used directly as the index into alChars.
                return alChars[selected];
            }
            if (characterFocus == 1) {
                return 0L;
            }
        }
        return -1L;
    }

    /**
     * Draws the centered backdrop, the outer window, the title bar, the panel body, the return
     * menu and the visible character rows, each row with a face icon and text beside it.
     */
    private static void renderCharacterList() {
        // Centers the image: (frameX - image width) / 2, and the same for height.
        GameScreen2.drawImage(1622, (frameX - GameScreen2.getTileX(1622, 0)) / 2, (frameY - GameScreen2.getTileY(1622, 0)) / 2, 0);
        TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3299, false);
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
        String s = "charators";
        MenuManager.renderMenu("charators", characterFocus == 1, true);
        short x = ListManager.getList(s)[0];
        short y = ListManager.getList(s)[1];
        short w = ListManager.getList(s)[2];
        short h = ListManager.getList(s)[3];
        if (ListManager.getItemCount(s) <= 0) {
            TipPanel.drawWindow(5, x, y, w, h);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        ListManager.drawList(s, x + w, y, h);
        // Same per-row height rule as the activity list: total content height over row count,
        // minus 3.
        int itemH = ListManager.getList(s)[5] / ListManager.getItemCount(s) - 3;
        short scrollY = ListManager.getList(s)[4];
        int clip[] = UIV2.getClip();
        UIV2.setClip(x, y - 3, w, h);
        for (int i = 0; i < ListManager.getItemCount(s); i++) {
            int itemY;
            if ((itemY = ListManager.getItemOffset(s, i)) + itemH - scrollY > 0 && itemY - scrollY <= h) {
                boolean isSelected = ListManager.getSelected(s) == i && characterFocus == 0;
                TipPanel.drawWindow(5, x, y + itemY - scrollY, w, itemH);
                int rowY = y - scrollY + itemY;
                short face;
                // Text starts 15 px right of the face icon, whatever the icon's width.
                int faceW = GameScreen2.getTileX(face = TipPanel.pickFrame(chrFaces[i], 0), 0);
                GameScreen2.drawImage(face, x + 5, rowY + (itemH - GameScreen2.getTileY(face, 0)) / 2, 0);
                // With a subtitle, the name goes at the row's top and the subtitle at its middle;
                // without one, the name is centered using contentH.
                if (chrSubtitles[i] != null) {
                    TipPanel.drawOutlinedText(chrNames[i] + "(" + chrLevels[i] + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + faceW + 15, rowY, 8321219, 0, 0);
                    TipPanel.drawOutlinedText(chrSubtitles[i] + "(" + chrSubtitleNotes[i] + ")", x + faceW + 15, rowY + itemH / 2, 3381657, 0, 0);
                } else {
                    TipPanel.drawOutlinedText(chrNames[i] + "(" + chrLevels[i] + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + faceW + 15, rowY + (itemH - contentH) / 2, 8321219, 0, 0);
                }
                if (isSelected) {
                    TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, w + 4, itemH + 6);
                }
            }
        }
        UIV2.setClip(clip[0], clip[1], clip[2], clip[3]);
        // A text panel closes off the area below the list.
        TipPanel.drawTextPanel(x, y + h, 10, w, "", false);
    }

    /**
     * Switches mode to 38 and builds a vertical menu of seven commands inside the outer window,
     * placed a quarter of the way across and each half the window's width.
     */
    public static void showGameMenu() {
        mode = 38;
        String s = "gameoption";
        String s1[] = {"gp_set", "gp_manage", "gp_help", "gp_net", "gp_about", "gp_quit", "gp_return"};
        short iconIds[] = {3086, 3087, 3081, 3083, 3084, 3085, 3082};
        String labels[] = {"\u6E38\u620F\u8BBE\u7F6E", "\u6E38\u620F\u7BA1\u7406", "\u6E38\u620F\u5E2E\u52A9", "\u8BBF\u95EE\u5B98\u7F51", "\u5173\u4E8E\u6E38\u620F", "\u9000\u51FA\u6E38\u620F", "\u8FD4\u56DE\u5C01\u9762"};
        MenuManager.removeMenu(s, true);
        if (MenuManager.addGroup(s) == 0) {
            int i = originX + outputZ / 4;
            int j = TipPanel.getFrameHeight(2);
            int k = s1.length;
            // Gap between items after reserving 60 px: (outputW - 7 * j - 60) / 8. With outputW
            // 300 and j 30 this is 3, so item n sits at loginCode + 33 + n * 33.
            int l = (outputW - k * j - 60) / (k + 1);
            int top = loginCode + 30 + l;
            for (int n = 0; n < s1.length; n++) {
                CommandQueue.addPositionedCommand(s1[n], 2, iconIds[n], iconIds[n], labels[n], outputZ / 2);
                MenuManager.addItemAt(s, s1[n], i, top + n * (j + l));
            }
        }
        // Marks the menu as not yet handled.
        gameMenuOpened = false;
    }

    /**
     * Stores the base URL and clears any earlier file list and data. It asks CopyerList for the
     * resource list, shows an info dialog and records the time that step 0's 60-second timeout is
     * measured from.
     */
    private static void startResourceUpdate(int i, String s) {
        updateMode = 0;
        downloadBaseUrl = s;
        downloadFiles = null;
        downloadedData = null;
        if (updateMode == 0) {
            downloadStep = 0;
            CopyerList.requestResourceList(s);
            TipPanel.showInfoDialog(LocaleStrings.localize(1190, "di_\u8054\u7f51\u8d44\u6e90\u7248\u672c", null));
            TipPanel.clearTipPending(false);
            TipPanel.setTipVisible(false);
            tipActive = true;
            lastTime = GameStateMachine.getElapsed();
            return;
        }
        if (updateMode == 1) {
            downloadStep = 2;
            TipPanel.showInfoDialog(LocaleStrings.localize(1456, "di_\u8054\u7f51\u8d44\u6e90\u4e0b\u8f7d", null));
            TipPanel.clearTipPending(false);
            TipPanel.setTipVisible(false);
            tipActive = true;
        }
    }

    /**
     * Polled each frame to advance the update flow one step; it always returns -1 and reports
     * progress only through mode, dialogs and submitLogin.
     */
    private static int updateDownload() {
        if (updateMode == 0) {
            if (downloadStep == 0) {
                if (downloadFiles == null) {
                    // takeResourceList yields null until the list is ready; after 60000 ms without
                    // it, the failure dialog opens and the flow moves to step 3.
                    downloadFiles = CopyerList.takeResourceList();
                    if (downloadFiles != null) {
                        for (int i = 0; i < downloadFiles.length; i++) {
                            // keep only the file name after the last '/'
                            int j = 0;
                            // For "a/b/c.dat" the loop leaves j just past the last slash, so only
                            // "c.dat" remains; a name with no slash keeps j at 0 and stays whole.
                            for (int k = 0; k >= 0; ) {
                                k = downloadFiles[i].indexOf("/", j);
                                if (k >= 0) {
                                    j = k + 1;
                                }
                            }
                            downloadFiles[i] = downloadFiles[i].substring(j, downloadFiles[i].length());
                        }
                        downloadedData = new byte[downloadFiles.length][];
                        // An empty list skips the confirmation and goes straight to the download
                        // step.
                        if (downloadFiles.length > 0) {
                            TipPanel.showDialog(LocaleStrings.localize(1482, "di_\u63D0\u793A\u6E38\u620F\u5BB9\u66F4", null), 0);
                            TipPanel.setTipVisible(false);
                            TipPanel.setTipPending(true);
                            tipActive = true;
                            downloadStep = 1;
                        } else {
                            downloadStep = 2;
                        }
                    } else if (GameStateMachine.getElapsed() - lastTime >= 60000L) {
                        TipPanel.showDialog(LocaleStrings.localize(1483, "di_\u63D0\u793A\u8D44\u65B0\u5931\u8D25", null), 0);
                        MenuManager.setSelected(TipPanel.listId, 1);
                        TipPanel.setTipVisible(false);
                        downloadStep = 3;
                    }
                }
            } else if (downloadStep == 1) {
                // A tip result of 0 accepts and starts the download with a fresh timer; 1 declines
                // and sets mode 28 with no download and no login.
                int i = TipPanel.checkTipResult();
                if (i == 0) {
                    downloadStep = 2;
                    TipPanel.showInfoDialog("");
                    TipPanel.clearTipPending(false);
                    TipPanel.setTipVisible(false);
                    tipActive = true;
                    lastTime = GameStateMachine.getElapsed();
                } else if (i == 1) {
                    mode = 28;
                }
            } else if (downloadStep == 2) {
                if (downloadFiles != null) {
                    boolean allLoaded = true;
                    int loadedCount = 0;
                    for (int k = 0; k < downloadFiles.length; k++) {
                        // Each poll retries only the files still missing, and every success resets
                        // lastTime, so the timeout counts from the last file received rather than
                        // from the start.
                        if (downloadedData[k] == null) {
                            downloadedData[k] = GameScreen2.loadBinaryData(ServerConfig.platformId, downloadBaseUrl, downloadFiles[k], false);
                            if (downloadedData[k] != null) {
                                lastTime = GameStateMachine.getElapsed();
                            }
                        }
                        if (downloadedData[k] == null) {
                            allLoaded = false;
                        } else {
                            loadedCount++;
                        }
                    }
                    // Shows progress as loaded over total, e.g. "[2/5]".
                    TipPanel.setTipMessage(LocaleStrings.localize(1457, "di_\u8054\u7f51\u6e38\u620f\u66f4\u65b0", null) + "..." + "[" + loadedCount + "/" + downloadedData.length + "]");
                    TipPanel.setTimeout(30000);
                    if (allLoaded) {
                        if (downloadFiles.length > 0) {
                            // Script files are reloaded only when the stored timestamp is newer
                            // than the current script date.
                            if (ServerConfig.getStoredTimestamp() > CopyerList.getScriptDate()) {
                                CopyerList.loadScriptFiles();
                            }
                            long now = GameStateMachine.getElapsed();
                            int year = ThreadUtil.getDateField(now, 1);
                            int month = ThreadUtil.getDateField(now, 2);
                            int day = ThreadUtil.getDateField(now, 5);
                            // Packs the date as year * 10000 + month * 100 + day, so month 3 and
                            // day 7 add 307.
                            int date = year * 10000 + month * 100 + day;
                            CopyerList.setScriptDate((long) date);
                        }
                        // Every downloaded file is stored under its stripped name before login
                        // proceeds.
                        for (int k1 = 0; k1 < downloadFiles.length; k1++) {
                            CopyerList.storeScriptFile(downloadFiles[k1], downloadedData[k1]);
                        }
                        mode = 28;
                        submitLogin();
                        // Clearing both arrays means later polls find no file list and do nothing.
                        downloadFiles = null;
                        downloadedData = null;
                    } else if (GameStateMachine.getElapsed() - lastTime >= 60000L) {
                        TipPanel.showDialog(LocaleStrings.localize(1483, "di_\u63D0\u793A\u8D44\u65B0\u5931\u8D25", null), 0);
                        MenuManager.setSelected(TipPanel.listId, 1);
                        TipPanel.setTipVisible(false);
                        downloadStep = 3;
                    }
                }
            } else if (downloadStep == 3) {
                // After a failure, answer 0 still goes on to login without the files, and 1 only
                // sets mode 28.
                int i = TipPanel.checkTipResult();
                if (i == 0) {
                    mode = 28;
                    submitLogin();
                    downloadFiles = null;
                    downloadedData = null;
                } else if (i == 1) {
                    mode = 28;
                }
            }
        } else if (downloadFiles != null) {
            boolean allReady = true;
            byte placeholder[] = {0};
            for (int n = 0; n < downloadFiles.length; n++) {
                if (downloadedData[n] == null && GameScreen2.hasLayer(0)) {
                    downloadedData[n] = placeholder;
                }
                if (downloadedData[n] == null) {
                    allReady = false;
                }
            }
            if (allReady && allReady) {
                submitLogin();
            }
        }
        return -1;
    }

    /**
     * Records the action index, builds one command per icon in itemCodes[i], with every command
     * width set to the first icon's width plus 40, and opens a 200 x 130 tip box at y 50.
     */
    public static void selectItem(int i) {
        pendingAction = i;
        // Centers the 200 px box: a display 240 wide gives a left edge of 20.
        short left = (short) ((ThreadUtil.getScreenWidth() - 200) / 2);
        String commands[] = null;
        // Without codes for the action, the tip box gets null commands.
        if (itemCodes[i] != null && itemCodes[i].length > 0) {
            int commandW = GameScreen2.getTileX(itemCodes[i][0], 0) + 40;
            commands = new String[itemCodes[i].length];
            for (int j = 0; j < itemCodes[i].length; j++) {
                commands[j] = itemCodes[i][j] + "";
                CommandQueue.addPositionedCommand(commands[j], 8, itemCodes[i][j], itemWidths[i][j], null, commandW);
            }
        }
        // Only tip type 1 passes 40000 to setupTipBox; every other type passes 0.
        TipPanel.setupMessageBox(left, 50, 200, 130, commands, tipTypes[pendingAction] == 1 ? 40000 : 0, tipTypes[pendingAction]);
    }

    public static void clearSelection() {
        // -1 marks that no action is pending.
        pendingAction = -1;
    }

    public static void setPendingItem(int i) {
        pendingItem = i;
    }
}
