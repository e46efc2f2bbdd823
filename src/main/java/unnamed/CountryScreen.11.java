/*
 * Runs the army (legion) part of the country screen: it lays out, draws and handles selection for
 * the army info page and the two paged member lists. All state is held in static fields, so these
 * methods share it rather than passing it. The layout methods, initArmyListLayout and the branches
 * of enterArmyState, fill in rectangles and item heights that the draw methods read later. The
 * select handlers use armyLevel (which row or button has focus) and the list selection to set mode
 * and armyState2. They then call enterArmyState, which builds the commands, menus and lists for
 * the chosen sub-state.
 */
package unnamed;

/**
 * Has only static members and no shown constructor call, so its fields act as one shared screen
 * state for the whole program.
 */
public final class CountryScreen {
    private static int screenWidth;
    private static int screenHeight;
    private static int panelWidth;
    private static int panelHeight;
    private static int bodyHeight;
    private static int cellWidth;
    private static int rowHeight;
    private static int buttonWidth;
    private static int wideButtonWidth;
    private static int lineHeight;
    /**
     * Package-visible screen mode; every select handler here sets it to 4 before switching to an
     * army sub-state.
     */
    static int mode;
    private static short[] panelBounds;
    private static short[] contentBounds;
    private static short[] pageBounds;
    /**
     * Highlighting and focused buttons are drawn only when this equals 1.
     */
    private static int hasSelection;
    private static byte cityIndex;
    private static byte cityListState;
    private static byte donateState;
    private static long donateAmount;
    private static byte addPointType;
    private static String armyTitle;
    private static byte allyOpen;
    private static byte armyOpen;
    private static byte memberMode;
    private static short[] panelBounds2;
    private static byte tabIndex;
    private static short[] declareRect;
    private static short[] downRect;
    private static short[] countRect;
    /**
     * Row height of the "tabarmy" list, set by initArmyListLayout to at least 50.
     */
    private static int itemHeight;
    /**
     * Which member list is shown (0 or 1) and the first index into the per-list arrays; -1 until
     * buildMemberScreen first finds items.
     */
    private static byte armyIndex3;
    /**
     * Focus row: 0 means the list itself, and 1 to 4 pick the buttons drawn below it; each draw
     * method compares against the value of its own button.
     */
    private static byte armyLevel;
    private static short[] armyRect3;
    private static short[] armyLowerBounds;
    private static short[] armyRect5;
    private static short[] armyRect6;
    private static short[] applyTabRect;
    /**
     * Set when a page request for list 0 has been sent, so an empty list 0 shows the waiting text
     * instead of the empty-list text.
     */
    private static boolean armyInfoSent;
    /**
     * Same flag as armyInfoSent, but for list 1.
     */
    private static boolean armyInfoSentAlt;
    /**
     * Sub-state that enterArmyState dispatches on (0, 1, 2, 4, 10, 13); handleArmyInfoSelect also
     * sets 14, which enterArmyState does not handle.
     */
    private static byte armyState2;
    /**
     * 0 selects the army notice and 1 the declaration when armyState2 is 10.
     */
    private static byte armyConfirmState;
    private static byte detailMode;
    private static byte armyToggle;
    private static byte memberMenu;
    private static boolean corpMemDirty;
    private static boolean armyMemDirty;
    private static byte layoutMode;
    /**
     * One pair of text ids per member-screen tab, passed whole to TabStrip.addTabItem.
     */
    private static short[][] tabTextIds;
    private static byte armyCreateState;
    private static short[] armyBounds2;
    static short[][] armyStats;
    static String[][] allyNames;
    // per list: [0] page count, [1] current page
    private static short[][] armyPosTable2;
    /**
     * Member ids per list; the row count of list k is armyIds[k].length, and the clearMemberList
     * methods add one list item per id.
     */
    private static long[][] armyIds;
    /**
     * This array and the ones up to armyFlagsB run parallel to armyIds and are indexed [list][row]
     * by buildMemberScreen.
     */
    private static String[][] armyNames;
    private static String[][] armyTitles;
    private static short[][] armyLevels;
    private static short[][] armyRanks;
    private static String[][] armyTexts;
    private static byte[][] armyFlagsA;
    private static byte[][] armyFlagsB;
    /**
     * Shown as the denominator of the deputy count, " n/pointCount", on the info page.
     */
    private static int pointCount;
    /**
     * Only its length is read here; null counts as zero deputies.
     */
    private static long[] deputyIds;

    static {
        // Runs once at class load, so later display size changes are not picked up. cellWidth
        // scales 5 px per 240 px of screen width: a 480 px screen gives cellWidth 10, buttonWidth
        // 60 and wideButtonWidth 80.
        CountryScreen.screenWidth = ThreadUtil.getScreenWidth();
        CountryScreen.screenHeight = ThreadUtil.getScreenHeight();
        CountryScreen.panelWidth = TipPanel.panelWidth - 10;
        CountryScreen.cellWidth = 5 * CountryScreen.screenWidth / 240;
        CountryScreen.rowHeight = TipPanel.getFrameHeight(8);
        CountryScreen.buttonWidth = 40 + 2 * CountryScreen.cellWidth;
        CountryScreen.wideButtonWidth = 60 + 2 * CountryScreen.cellWidth;
        CountryScreen.lineHeight = UiDraw.getFontHeight();
        // Starts at 1, not 0.
        CountryScreen.tabIndex = 1;
        CountryScreen.tabTextIds = new short[][]{{2453, 2452}, {2387, 2386}};
    }

    /**
     * Acts on the focused element of the army info page. If the list has focus, the selected row
     * picks a sub-state. If a button has focus, armyLevel picks it. Each path sets mode 4 and
     * armyState2, then builds that state.
     */
    private static void handleArmyInfoSelect() {
        if (CountryScreen.armyLevel == 0) {
            // Row 1 goes to state 4 (leader info) and row 3 to state 2 (member lists). Row 2 goes
            // to state 14 through initDeputyView. Rows 5 and 6 open the rank screen with rank type
            // 0 or 1. Any other row, such as 0 or 4, does nothing.
            final int selected = ListManager.getSelected("tabarmy");
            if (selected == 1) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 4;
                enterArmyState();
            } else if (selected == 2) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 14;
                // State 14 has no branch in enterArmyState, so its view is set up here directly.
                initDeputyView();
                GameScreen.skipFrame = true;
            } else if (selected == 3) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 2;
                enterArmyState();
            } else if (selected == 5) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 13;
                RankScreen.setRankType(0);
                enterArmyState();
                GameScreen.skipFrame = true;
            } else if (selected == 6) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 13;
                RankScreen.setRankType(1);
                enterArmyState();
                GameScreen.skipFrame = true;
            }
        } else if (CountryScreen.armyLevel == 1) {
            // Levels 1 and 2 are the two text buttons under the list. Both go to state 10, and
            // armyConfirmState tells it whether to show the notice (0) or the declaration (1).
            CountryScreen.armyState2 = 10;
            CountryScreen.mode = 4;
            CountryScreen.armyConfirmState = 0;
            enterArmyState();
            GameScreen.skipFrame = true;
        } else if (CountryScreen.armyLevel == 2) {
            CountryScreen.armyState2 = 10;
            CountryScreen.mode = 4;
            CountryScreen.armyConfirmState = 1;
            enterArmyState();
            GameScreen.skipFrame = true;
        } else if (CountryScreen.armyLevel == 3) {
            // Level 3 is the bottom button. It shows a different tip for the leader than for other
            // members, matching the disband and leave buttons drawn in loadArmyInfo.
            GameScreen.skipFrame = true;
            CountryScreen.armyState2 = 12;
            CountryScreen.mode = 4;
            enterArmyState();
            // The leader is found by comparing SessionConfig.getTaskNoteC() with the player's
            // name, and the same test is used in loadArmyInfo and in enterArmyState state 4.
            if (SessionConfig.getTaskNoteC().equals(PlayerInfo.getPlayerName())) {
                TipPanel.showDialog(LocaleStrings.localize(466, "di_提示解散军团", null), 0);
            } else {
                TipPanel.showDialog(LocaleStrings.localize(467, "di_提示离开军团", null), 0);
            }
        }
    }

    /**
     * Draws the army info page every frame; it loads nothing. It draws the clipped label/value
     * rows of "tabarmy", then the "amryinfo" menu, the notice and declaration lines with their
     * buttons, and finally the leader- or member-specific bottom button.
     */
    private static void loadArmyInfo() {
        // Scroll bar sits 5 px inside the right edge of contentBounds and spans the list's height.
        ListManager.drawList("tabarmy", CountryScreen.contentBounds[0] + CountryScreen.contentBounds[2] - 5, ListManager.getList("tabarmy")[1], ListManager.getList("tabarmy")[3]);
        // The clip is saved here and restored before the notice and buttons are drawn, because
        // they lie outside the list area.
        final int[] clip = UiDraw.getClip();
        UiDraw.setClip(CountryScreen.contentBounds[0], CountryScreen.contentBounds[1] + TipPanel.getFrameHeight(12), CountryScreen.contentBounds[2], ListManager.getList("tabarmy")[3]);
        final short x = ListManager.getList("tabarmy")[0];
        final short y = ListManager.getList("tabarmy")[1];
        final int itemHeight = CountryScreen.itemHeight;
        // Leaves room at the right for a button column: with list width 220 and cellWidth 5 the
        // row width is 220 - 60 - 10 = 150.
        final int width = ListManager.getList("tabarmy")[2] - (50 + 2 * CountryScreen.cellWidth) - 10;
        final short scroll = ListManager.getList("tabarmy")[4];
        // labels and values are parallel seven-entry arrays indexed by list row, so the "tabarmy"
        // list must hold at most seven items here.
        final String[] labels = {LocaleStrings.localize(468, "di_军团名", null), LocaleStrings.localize(469, "di_军团长", null), new StringBuffer().append(LocaleStrings.localize(1894, "di_标题副团长", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1895, "di_标题成员", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1896, "di_标题战功", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(470, "di_世界排名", null)).append(":").toString(), LocaleStrings.localize(2095, "di_国家无排名", null)};
        // The deputy entry reads as " n/pointCount", with n taken as 0 while deputyIds is null.
        final String[] values = {SessionConfig.getTaskName(), SessionConfig.getTaskNoteC(), new StringBuffer().append(" ").append((CountryScreen.deputyIds == null) ? 0 : CountryScreen.deputyIds.length).append("/").append(CountryScreen.pointCount).toString(), new StringBuffer().append(" ").append(SessionConfig.getTaskTarget()).append("/").append(SessionConfig.getTaskStart()).toString(), new StringBuffer().append(" ").append(SessionConfig.getTaskRewardB()).toString(), new StringBuffer().append(" ").append(SessionConfig.getTaskNoteA()).toString(), new StringBuffer().append(SessionConfig.getTaskNoteB()).append("").toString()};
        for (int i = 0; i < ListManager.getItemCount("tabarmy"); ++i) {
            final int itemY;
            // A row is drawn only if its top, less the scroll offset, is within the list height
            // and its bottom is below the list top. With itemY 120, scroll 100, itemHeight 50 and
            // list height 200, 20 <= 200 and 70 > 0, so the row is drawn.
            final boolean visible = (itemY = ListManager.getItemOffset("tabarmy", i)) - scroll <= ListManager.getList("tabarmy")[3] && itemY - scroll + itemHeight > 0;
            if (visible) {
                TipPanel.drawWindow(5, x, y + itemY - scroll, width, itemHeight);
            }
            // Highlighting requires visibility, focus on the list (armyLevel 0) and the row being
            // the selected one.
            final boolean selected = visible && CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 0 && ListManager.getSelected("tabarmy") == i;
            if (visible) {
                UiDraw.drawText(labels[i], x + 5, y + itemY - scroll + (itemHeight - CountryScreen.lineHeight) / 2, 0, selected ? 16383799 : 8321219);
                // The text scrolls only when the row is selected and the value is wider than the
                // space left after its label, so long names stay readable.
                ScrollTextManager.showScrollText("armygroupvalue" + i, values[i], x + 5 + UiDraw.stringWidth(labels[i]), y + itemY - scroll + (itemHeight - CountryScreen.lineHeight) / 2, width - UiDraw.stringWidth(labels[i]) - 5, selected && UiDraw.stringWidth(values[i]) > width - UiDraw.stringWidth(labels[i]) - 5, selected ? 16383799 : 8321219);
            }
        }
        // The menu is drawn active only while the list has focus.
        MenuManager.renderMenu("amryinfo", CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 0, false);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1899, "di_标题公告", null)).append(":").append(SessionConfig.getTaskNoteA()).toString(), CountryScreen.contentBounds[0], CountryScreen.armyRect3[1], width, 16383799);
        // The buttons at armyRect3, armyLowerBounds and pageBounds are focused for armyLevel 1, 2
        // and 3 respectively, and handleArmyInfoSelect uses the same mapping.
        TipPanel.drawIconPanel(CountryScreen.armyRect3[0], CountryScreen.armyRect3[1], 8, CountryScreen.armyRect3[2], 2618, CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 1);
        TipPanel.drawTextPanel(CountryScreen.contentBounds[0], CountryScreen.armyRect3[1] + TipPanel.getFrameHeight(8) + 3, 10, CountryScreen.contentBounds[2], "", false);
        TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1900, "di_标题宣言", null)).append(":").append(SessionConfig.getTaskNoteB()).toString(), CountryScreen.contentBounds[0], CountryScreen.armyLowerBounds[1], width, 16383799);
        TipPanel.drawIconPanel(CountryScreen.armyLowerBounds[0], CountryScreen.armyLowerBounds[1], 8, CountryScreen.armyLowerBounds[2], 2618, CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 2);
        // the leader gets the disband button, everybody else the leave button
        if (SessionConfig.getTaskNoteC().equals(PlayerInfo.getPlayerName())) {
            TipPanel.drawIconPanel(CountryScreen.pageBounds[0], CountryScreen.pageBounds[1], 8, CountryScreen.pageBounds[2], 2825, CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 3);
        } else {
            TipPanel.drawIconPanel(CountryScreen.pageBounds[0], CountryScreen.pageBounds[1], 8, CountryScreen.pageBounds[2], 3122, CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 3);
        }
    }

    /**
     * Draws only the row frames and the selection frame of "tabarmy"; a placeholder box replaces
     * the list when the item count of "" is not positive.
     */
    private static void drawArmyList() {
        ListManager.drawList("tabarmy", CountryScreen.contentBounds[0] + CountryScreen.contentBounds[2] - 5, ListManager.getList("tabarmy")[1], ListManager.getList("tabarmy")[3]);
        final short x = ListManager.getList("tabarmy")[0];
        final short y = ListManager.getList("tabarmy")[1];
        final int itemHeight = CountryScreen.itemHeight;
        final short width = ListManager.getList("tabarmy")[2];
        final short scroll = ListManager.getList("tabarmy")[4];
        // This branch returns early, so clip handling below runs only when rows exist.
        if (ListManager.getItemCount("") <= 0) {
            TipPanel.drawWindow(5, x, y, width, CountryScreen.contentBounds[3] - TipPanel.getFrameHeight(12));
            TipPanel.drawOutlinedText(LocaleStrings.localize(68, "di_提示未开放", null), x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        final int[] clip = UiDraw.getClip();
        // The clip starts 3 px above the list so the selection frame, drawn 3 px higher than its
        // row, is not cut off.
        UiDraw.setClip(CountryScreen.contentBounds[0], ListManager.getList("tabarmy")[1] - 3, CountryScreen.contentBounds[2], ListManager.getList("tabarmy")[3]);
        for (int i = 0; i < ListManager.getItemCount("tabarmy"); ++i) {
            final int itemY;
            if ((itemY = ListManager.getItemOffset("tabarmy", i)) - scroll <= ListManager.getList("tabarmy")[3] && itemY - scroll + itemHeight > 0) {
                TipPanel.drawWindow(5, x, y + itemY - scroll, width, itemHeight);
                if (CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 0 && ListManager.getSelected("tabarmy") == i) {
                    // The selection frame extends 2 px past each side, starts 3 px above the row
                    // and is 4 px taller.
                    TipPanel.drawWindow(3, x - 2, y + itemY - scroll - 3, width + 4, itemHeight + 4);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Draws the same rows as drawArmyList and also a button at pageBounds, which is focused when
     * armyLevel is 1.
     */
    private static void drawArmyListWithButton() {
        ListManager.drawList("tabarmy", CountryScreen.contentBounds[0] + CountryScreen.contentBounds[2] - 5, ListManager.getList("tabarmy")[1], ListManager.getList("tabarmy")[3]);
        final short x = ListManager.getList("tabarmy")[0];
        final short y = ListManager.getList("tabarmy")[1];
        final int itemHeight = CountryScreen.itemHeight;
        final short width = ListManager.getList("tabarmy")[2];
        if (ListManager.getItemCount("") <= 0) {
            TipPanel.drawWindow(5, x, y, width, CountryScreen.contentBounds[3] - TipPanel.getFrameHeight(12));
            TipPanel.drawOutlinedText(LocaleStrings.localize(68, "di_提示未开放", null), x + 5, y + 10, 8321219, 0, 0);
        } else {
            final int[] clip = UiDraw.getClip();
            UiDraw.setClip(CountryScreen.contentBounds[0], ListManager.getList("tabarmy")[1] - 3, CountryScreen.contentBounds[2], ListManager.getList("tabarmy")[3]);
            final short scroll = ListManager.getList("tabarmy")[4];
            for (int i = 0; i < ListManager.getItemCount("tabarmy"); ++i) {
                final int itemY;
                if ((itemY = ListManager.getItemOffset("tabarmy", i)) - scroll <= ListManager.getList("tabarmy")[3] && itemY - scroll + itemHeight > 0) {
                    TipPanel.drawWindow(5, x, y + itemY - scroll, width, itemHeight);
                    if (CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 0 && ListManager.getSelected("tabarmy") == i) {
                        TipPanel.drawWindow(3, x - 2, y + itemY - scroll - 3, width + 4, itemHeight + 4);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Drawn in both branches, so the button is shown even when the list is empty.
        TipPanel.drawIconPanel(CountryScreen.pageBounds[0], CountryScreen.pageBounds[1], 8, CountryScreen.pageBounds[2], 2679, CountryScreen.hasSelection == 1 && CountryScreen.armyLevel == 1);
    }

    /**
     * Lays out the member screen: the list area, the two tab buttons on top, the centered button
     * at the bottom and a four-slot button row under panelBounds. It also resets the list choice
     * and request flags, so contentBounds and panelBounds must be set before this runs.
     */
    private static void initArmyListLayout() {
        // Two text lines plus 2 px each, with a minimum of 50: lineHeight 16 gives 36, raised to
        // 50; lineHeight 26 gives 56.
        if ((CountryScreen.itemHeight = (short)(2 * (CountryScreen.lineHeight + 2))) < 50) {
            CountryScreen.itemHeight = 50;
        }
        final int buttonW = 50 + 2 * CountryScreen.cellWidth;
        final int buttonH = TipPanel.getFrameHeight(8);
        // Spacing for four buttons across the content width: width 300 and buttonW 60 give (300 -
        // 240) / 3 = 20.
        final int gap = (CountryScreen.contentBounds[2] - buttonW * 4) / 3;
        ListManager.removeList("tabarmy");
        // The list is recreated below a title strip of getButtonHeight(12) and ends one button
        // height above the content bottom.
        ListManager.addList("tabarmy", new short[] { CountryScreen.contentBounds[0], (short)(CountryScreen.contentBounds[1] + TipPanel.getFrameHeight(12)), CountryScreen.contentBounds[2], (short)(CountryScreen.contentBounds[3] - TipPanel.getFrameHeight(12) - buttonH) });
        // Horizontally centered on the screen and aligned to the bottom of contentBounds.
        CountryScreen.armyRect5 = new short[] { (short)((CountryScreen.screenWidth - buttonW) / 2), (short)(CountryScreen.contentBounds[1] + CountryScreen.contentBounds[3] - buttonH), (short)buttonW, (short)buttonH };
        // The two list tabs sit side by side at the content top, the second one buttonW + 5 px to
        // the right.
        CountryScreen.armyRect6 = new short[] { (short)(CountryScreen.contentBounds[0] + 5), CountryScreen.contentBounds[1], (short)buttonW, (short)buttonH };
        CountryScreen.applyTabRect = new short[] { (short)(CountryScreen.contentBounds[0] + 5 + buttonW + 5), CountryScreen.contentBounds[1], (short)buttonW, (short)buttonH };
        // The button row starts 3 px below panelBounds.
        final short rowY = (short)(CountryScreen.panelBounds[1] + CountryScreen.panelBounds[3] + 3);
        // declareRect, countRect and downRect fill slots 0, 1 and 2 of the four-slot row, each gap
        // + buttonW apart.
        CountryScreen.declareRect = new short[] { CountryScreen.panelBounds[0], rowY, (short)buttonW, (short)buttonH };
        CountryScreen.countRect = new short[] { (short)(CountryScreen.panelBounds[0] + gap + buttonW), rowY, (short)buttonW, (short)buttonH };
        CountryScreen.downRect = new short[] { (short)(CountryScreen.panelBounds[0] + 2 * (gap + buttonW)), rowY, (short)buttonW, (short)buttonH };
        // -1 means no list is chosen yet; buildMemberScreen switches to list 0 once the list has
        // items.
        CountryScreen.armyIndex3 = -1;
        CountryScreen.armyInfoSent = false;
        CountryScreen.armyInfoSentAlt = false;
    }

    /**
     * Acts on the focused element of the member screen. List focus on list 0 opens the join popup,
     * and level 1 opens the create form. Levels 2 and 4 request the previous or next page of the
     * current list; level 3, the page counter, does nothing.
     */
    private static void handleArmyListSelect() {
        if (CountryScreen.armyLevel == 0) {
            if (CountryScreen.armyIndex3 == 0) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 1;
                enterArmyState();
            }
        } else if (CountryScreen.armyLevel == 1) {
            CountryScreen.mode = 4;
            CountryScreen.armyState2 = 0;
            enterArmyState();
        } else if (CountryScreen.armyLevel == 2) {
            // Only pages above the first can go back. Rows are cleared and the request flag is
            // set, so until the reply arrives the empty list shows the waiting text.
            if (CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1] > 1) {
                ListManager.removeItems("tabarmy");
                if (CountryScreen.armyIndex3 == 0) {
                    CountryScreen.armyInfoSent = true;
                } else if (CountryScreen.armyIndex3 == 1) {
                    CountryScreen.armyInfoSentAlt = true;
                }
                // Asks for page current - 1 of the current list, for example page 3 becomes a
                // request for page 2.
                sendNormalCountryShortRequest(CountryScreen.armyIndex3, CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1] - 1);
            }
        } else if (CountryScreen.armyLevel == 4 && CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1] < CountryScreen.armyPosTable2[CountryScreen.armyIndex3][0]) {
            ListManager.removeItems("tabarmy");
            if (CountryScreen.armyIndex3 == 0) {
                CountryScreen.armyInfoSent = true;
            } else if (CountryScreen.armyIndex3 == 1) {
                CountryScreen.armyInfoSentAlt = true;
            }
            sendNormalCountryShortRequest(CountryScreen.armyIndex3, CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1] + 1);
        }
    }

    /**
     * Draws the member screen each frame. It shows the visible rows of the current list from the
     * parallel arrays, or a placeholder when there are none. Then it draws the two list tabs and
     * the bottom buttons, each focused for its own armyLevel.
     */
    private static void buildMemberScreen() {
        final int titleHeight = TipPanel.getFrameHeight(12);
        final int buttonHeight = TipPanel.getFrameHeight(8);
        final short x = CountryScreen.contentBounds[0];
        final int top = CountryScreen.contentBounds[1] + titleHeight;
        final short scroll = ListManager.getList("tabarmy")[4];
        if (ListManager.getItemCount("tabarmy") <= 0) {
            TipPanel.drawWindow(5, x, top, CountryScreen.contentBounds[2], CountryScreen.contentBounds[3] - titleHeight - buttonHeight);
            // An empty list shows the waiting text only while a request for that list is marked as
            // sent; otherwise it shows the empty-list text.
            TipPanel.drawOutlinedText(CountryScreen.armyIndex3 == 0 && CountryScreen.armyInfoSent || CountryScreen.armyIndex3 == 1 && CountryScreen.armyInfoSentAlt ? LocaleStrings.localize(53, "di_联网数据请求", null) : LocaleStrings.localize(5, "di_列表为空", null), x + 5, top + 10, 8321219, 0, 0);
        } else {
            // The first time rows exist without a chosen list, list 0 is taken so the arrays below
            // can be indexed.
            if (CountryScreen.armyIndex3 == -1) {
                CountryScreen.armyIndex3 = 0;
            }
            ListManager.drawList("tabarmy", CountryScreen.contentBounds[0] + CountryScreen.contentBounds[2] - 5, top, CountryScreen.contentBounds[3] - titleHeight - buttonHeight);
            final int[] clip = UiDraw.getClip();
            UiDraw.setClip(CountryScreen.contentBounds[0], top - 3, CountryScreen.contentBounds[2], CountryScreen.contentBounds[3] - titleHeight - buttonHeight);
            for (int i = 0; i < ListManager.getItemCount("tabarmy"); ++i) {
                final int itemY;
                // Same visibility test as the other lists, split in two: the row bottom must be
                // below the top and the row top within the list height.
                if ((itemY = ListManager.getItemOffset("tabarmy", i)) + CountryScreen.itemHeight - scroll > 0) {
                    if (itemY - scroll <= CountryScreen.contentBounds[3] - titleHeight - buttonHeight) {
                        final boolean selected = CountryScreen.hasSelection == 1 && ListManager.getSelected("tabarmy") == i && CountryScreen.armyLevel == 0;
                        TipPanel.drawWindow(5, x, top + itemY - scroll, CountryScreen.contentBounds[2] - 10, CountryScreen.itemHeight);
                        // Every parallel array for the current list must hold at least as many
                        // entries as the list has items, or this indexing fails.
                        final String name = CountryScreen.armyNames[CountryScreen.armyIndex3][i];
                        final String title = CountryScreen.armyTitles[CountryScreen.armyIndex3][i];
                        final short level = CountryScreen.armyLevels[CountryScreen.armyIndex3][i];
                        final short rank = CountryScreen.armyRanks[CountryScreen.armyIndex3][i];
                        final String leader = CountryScreen.armyTexts[CountryScreen.armyIndex3][i];
                        // A flag of 0 picks text 222; any other value picks text 221.
                        final String gender = (CountryScreen.armyFlagsA[CountryScreen.armyIndex3][i] == 0) ? LocaleStrings.localize(222, "di_女", null) : LocaleStrings.localize(221, "di_男", null);
                        final byte leaderLevel = CountryScreen.armyFlagsB[CountryScreen.armyIndex3][i];
                        // First line is name(title level/rank); the second line is drawn one
                        // lineHeight lower.
                        UiDraw.drawText(new StringBuffer().append(name).append("(").append(title).append(" ").append(level).append("/").append(rank).append(")").toString(), x + 5, top + itemY - scroll, 0, 13421772);
                        final String leaderLabel = LocaleStrings.localize(469, "di_军团长", null);
                        // The level is passed to text 32 as its substitution value.
                        UiDraw.drawText(new StringBuffer().append(leaderLabel).append(leader).append("(").append(gender).append(" ").append(LocaleStrings.localize(32, "res_将领等级", new String[][] { { "等级", new StringBuffer().append(leaderLevel).append("").toString() } })).append(")").toString(), x + 5, top + CountryScreen.lineHeight + itemY - scroll, 0, 13421772);
                        if (selected) {
                            TipPanel.drawWindow(3, x - 2, top + itemY - 3 - scroll, CountryScreen.contentBounds[2] - 6, CountryScreen.itemHeight + 6);
                        }
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipPanel.drawTextPanel(x, top + CountryScreen.contentBounds[3] - CountryScreen.rowHeight - titleHeight - 5, 10, CountryScreen.contentBounds[2], "", false);
        }
        // Each tab button shows its pressed label id and look only while its list is the current
        // one.
        TipPanel.drawIconPanel(CountryScreen.armyRect6[0], CountryScreen.armyRect6[1], 12, CountryScreen.armyRect6[2], (CountryScreen.armyIndex3 == 0) ? 2432 : 2433, CountryScreen.armyIndex3 == 0);
        TipPanel.drawIconPanel(CountryScreen.applyTabRect[0], CountryScreen.applyTabRect[1], 12, CountryScreen.applyTabRect[2], (CountryScreen.armyIndex3 == 1) ? 2434 : 2435, CountryScreen.armyIndex3 == 1);
        // Focus levels 1, 2, 3 and 4 map to the bottom center button, the previous-page button,
        // the page counter and the next-page button, as handleArmyListSelect expects.
        TipPanel.drawIconPanel(CountryScreen.armyRect5[0], CountryScreen.armyRect5[1], 8, CountryScreen.armyRect5[2], 2820, CountryScreen.armyLevel == 1 && CountryScreen.hasSelection == 1);
        TipPanel.drawIconPanel(CountryScreen.declareRect[0], CountryScreen.declareRect[1], 8, CountryScreen.declareRect[2], 2612, CountryScreen.armyLevel == 2 && CountryScreen.hasSelection == 1);
        if (CountryScreen.armyIndex3 != -1 && CountryScreen.armyPosTable2 != null) {
            // Shows "current/total" pages of the chosen list, and only once a list is chosen and
            // the page table exists.
            TipPanel.drawTextPanel(CountryScreen.countRect[0], CountryScreen.countRect[1], 8, CountryScreen.countRect[2], new StringBuffer().append(CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1]).append("/").append(CountryScreen.armyPosTable2[CountryScreen.armyIndex3][0]).toString(), CountryScreen.armyLevel == 3 && CountryScreen.hasSelection == 1);
        }
        TipPanel.drawIconPanel(CountryScreen.downRect[0], CountryScreen.downRect[1], 8, CountryScreen.downRect[2], 2617, CountryScreen.armyLevel == 4 && CountryScreen.hasSelection == 1);
    }

    /**
     * Rebuilds the rows of list 0, one row of itemHeight per id, and always resets the selection
     * to 0, even when no rows were added.
     */
    private static void clearMemberListA() {
        ListManager.removeItems("tabarmy");
        if (CountryScreen.armyIds != null) {
            for (int i = 0; i < CountryScreen.armyIds[0].length; ++i) {
                ListManager.setItemSize("tabarmy", CountryScreen.itemHeight);
            }
        }
        ListManager.selectItem("tabarmy", 0);
    }

    /**
     * Same as clearMemberListA for list 1, and it also skips the rows when armyIds[1] is still
     * null.
     */
    private static void clearMemberListB() {
        ListManager.removeItems("tabarmy");
        if (CountryScreen.armyIds != null && CountryScreen.armyIds[1] != null) {
            for (int i = 0; i < CountryScreen.armyIds[1].length; ++i) {
                ListManager.setItemSize("tabarmy", CountryScreen.itemHeight);
            }
        }
        ListManager.selectItem("tabarmy", 0);
    }

    /**
     * Builds the commands, menus and lists for the sub-state in armyState2. Each branch removes or
     * clears what it is about to register first, so entering a state again does not add
     * duplicates.
     */
    private static void enterArmyState() {
        if (CountryScreen.armyState2 == 0) {
            GameScreen.skipFrame = true;
            CountryScreen.armyCreateState = 0;
            // The header holds two text lines plus 6 px, and the body takes the rest of the
            // content height after a 20 px margin and one button row.
            CountryScreen.panelHeight = 2 * CountryScreen.lineHeight + 6;
            CountryScreen.bodyHeight = TipPanel.footerY - CountryScreen.panelHeight - 20 - CountryScreen.rowHeight;
            // Every command and menu is cleared, so the create form replaces whatever screen was
            // active.
            CommandQueue.clearAll();
            MenuManager.clearAll();
            final String[] commands = {"sure", "return"};
            CommandQueue.addPositionedCommand(commands[0], 8, 2570, 2570, "", CountryScreen.buttonWidth);
            CommandQueue.addPositionedCommand(commands[1], 8, 2547, 2547, "", CountryScreen.buttonWidth);
            CommandQueue.addPositionedCommand("input", 11, -1, -1, "", CountryScreen.panelWidth / 2);
            final String group = "army";
            // Items are placed only when addGroup returns 0. The return button is right-aligned,
            // panelWidth - buttonWidth from the confirm button.
            if (MenuManager.addGroup("army") == 0) {
                final int y = TipPanel.contentY + TipPanel.footerY - 5 - CountryScreen.rowHeight;
                final int x = TipPanel.panelX + 5;
                MenuManager.addItemAt(group, commands[0], x, y);
                MenuManager.addItemAt(group, commands[1], x + CountryScreen.panelWidth - CountryScreen.buttonWidth, y);
            }
            // The input box is half the panel width, centered on the screen, and one text line
            // plus 8 px below the content top.
            CountryScreen.armyBounds2 = new short[] { (short)((CountryScreen.screenWidth - CountryScreen.panelWidth / 2) / 2), (short)(TipPanel.contentY + CountryScreen.lineHeight + 8), (short)(CountryScreen.panelWidth / 2), (short)TipPanel.getFrameHeight(11) };
            // This array is ordered y, x, width, height, unlike the x, y, width, height rectangles
            // used elsewhere here.
            ImageCache.addEntry("createarmy", new short[] { (short)(TipPanel.contentY + CountryScreen.panelHeight + 10), (short)(TipPanel.panelX + 5), (short)CountryScreen.panelWidth, (short)CountryScreen.bodyHeight });
            final String description = LocaleStrings.localize(485, "di_说明军团", null);
            final int textHeight = TipPanel.measureText(description, CountryScreen.panelWidth - 20);
            // The scroll area is sized to the description's measured height when wrapped at
            // panelWidth - 20, so all of the text can scroll into view.
            ImageCache.setSize("createarmy", CountryScreen.panelWidth, textHeight);
        } else if (CountryScreen.armyState2 == 1) {
            CommandQueue.clearAll();
            MenuManager.removeMenu("addPop", true);
            // State 1 is a centered two-item popup: join and return.
            CommandQueue.addPositionedCommand("addPop", 7, 6299, 6299, "加入军团", CountryScreen.wideButtonWidth);
            CommandQueue.addPositionedCommand("addPop_return", 7, 2938, 2938, "", CountryScreen.wideButtonWidth);
            final int itemH = TipPanel.getFrameHeight(7);
            final int x = (CountryScreen.screenWidth - CountryScreen.wideButtonWidth) / 2;
            // Two items of getButtonHeight(7), each padded by 10 px, set the popup height, which
            // is then centered vertically.
            final int height = 2 * (itemH + 10);
            CommandQueue.addPositionedCommand("addPop", 7, 2926, 2926, "", CountryScreen.wideButtonWidth);
            if (MenuManager.addMenu("addPop", x, (CountryScreen.screenHeight - height) / 2, CountryScreen.wideButtonWidth, height) == 0) {
                MenuManager.addItem("addPop", "addPop");
                MenuManager.addItem("addPop", "addPop_return");
            }
        } else if (CountryScreen.armyState2 == 2) {
            GameScreen.skipFrame = true;
            CountryScreen.layoutMode = 0;
            final String group = "armymember";
            String[] commands = null;
            if (CountryScreen.layoutMode == 0) {
                commands = new String[] { "armymember", "up", "page", "down", "armymember_return", "addmemebercont" };
            } else if (CountryScreen.layoutMode == 1) {
                commands = new String[] { "armyfu_return" };
            }
            final int tileY = GameScreen2.getTileY(1876, 0);
            // The panel starts tileY + 5 below the content top and keeps 5 px side margins.
            CountryScreen.panelBounds2 = new short[] { (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + tileY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - tileY - 10) };
            final String[] tabNames = {"声望", "战功"};
            TabStrip.removeTab(group);
            TabStrip.addTab(group, new short[] { (short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY });
            // tabNames only supplies the tab count; the visible text comes from tabTextIds.
            for (int i = 0; i < tabNames.length; ++i) {
                TabStrip.addTabItem(group, CountryScreen.tabTextIds[i], null);
            }
            MenuManager.removeMenu(group, false);
            // Old commands are removed before being re-added, so entering again replaces them
            // instead of doubling them.
            for (int j = 0; j < commands.length; ++j) {
                CommandQueue.removeCommand(commands[j]);
            }
            if (CountryScreen.layoutMode == 0) {
                CommandQueue.addPositionedCommand(commands[0], 8, 2678, 2678, "", CountryScreen.wideButtonWidth);
                CommandQueue.addPositionedCommand(commands[1], 8, 2612, 2612, "", CountryScreen.buttonWidth);
                CommandQueue.addPositionedCommand(commands[2], 8, -1, -1, "0/0", CountryScreen.buttonWidth);
                CommandQueue.addPositionedCommand(commands[3], 8, 2617, 2617, "", CountryScreen.buttonWidth);
                CommandQueue.addPositionedCommand(commands[4], 8, 2547, 2547, "", CountryScreen.buttonWidth);
                CommandQueue.addPositionedCommand(commands[5], 8, 3140, 3140, "提升成员上限", CountryScreen.wideButtonWidth + 30);
                if (MenuManager.addGroup(group) == 0) {
                    final int x = TipPanel.panelX + 5;
                    final int y = TipPanel.contentY + TipPanel.footerY - 5 - CountryScreen.rowHeight;
                    // Gap for the upper row of two wide buttons, one of them 30 px wider:
                    // contentWidth 300 and wideButtonWidth 80 give (300 - 160 - 30) / 3 = 36.
                    final int wideGap = (TipPanel.panelWidth - 2 * CountryScreen.wideButtonWidth - 30) / 3;
                    // Gap for the four bottom buttons: contentWidth 300 and buttonWidth 60 give
                    // (300 - 10 - 240) / 3 = 16, so the buttons start at offsets 0, 76, 152 and
                    // 228 from x.
                    final int gap = (TipPanel.panelWidth - 10 - 4 * CountryScreen.buttonWidth) / 3;
                    MenuManager.addItemAt(group, commands[5], TipPanel.panelX + wideGap, y - CountryScreen.rowHeight - 5);
                    MenuManager.addItemAt(group, commands[0], TipPanel.panelX + wideGap * 2 + CountryScreen.wideButtonWidth + 30, y - CountryScreen.rowHeight - 5);
                    MenuManager.addItemAt(group, commands[1], x, y);
                    MenuManager.addItemAt(group, commands[2], x + CountryScreen.buttonWidth + gap, y);
                    MenuManager.addItemAt(group, commands[3], x + 2 * (CountryScreen.buttonWidth + gap), y);
                    MenuManager.addItemAt(group, commands[4], x + 3 * (CountryScreen.buttonWidth + gap), y);
                }
            } else if (CountryScreen.layoutMode == 1) {
                CommandQueue.addPositionedCommand(commands[0], 8, 2547, 2547, "", CountryScreen.buttonWidth);
                if (MenuManager.addGroup(group) == 0) {
                    final int x = TipPanel.panelX + 5;
                    final int y = TipPanel.contentY + TipPanel.footerY - 5 - CountryScreen.rowHeight;
                    final int gap = (TipPanel.panelWidth - 10 - 4 * CountryScreen.buttonWidth) / 3;
                    MenuManager.addItemAt(group, commands[0], x + 3 * (CountryScreen.buttonWidth + gap), y);
                }
            }
            ListManager.removeList(group);
            // The list height leaves room for the two button rows and 10 px.
            ListManager.addList(group, new short[] { CountryScreen.panelBounds2[0], CountryScreen.panelBounds2[1], CountryScreen.panelBounds2[2], (short)(CountryScreen.panelBounds2[3] - 10 - 2 * CountryScreen.rowHeight) });
            // Member-screen selection state is reset, with both member lists marked not dirty.
            CountryScreen.armyToggle = -1;
            CountryScreen.memberMenu = 1;
            CountryScreen.corpMemDirty = false;
            CountryScreen.armyMemDirty = false;
        } else if (CountryScreen.armyState2 == 4) {
            // For the leader, opens the city info panel as state 42 with 6 as the state to return
            // to. Other players request the leader's role info by name and see a dialog while it
            // loads.
            if (SessionConfig.getTaskNoteC().equals(PlayerInfo.getPlayerName())) {
                CityInfoPanel.initLayout();
                GameStateMachine.setState(42);
                GameStateMachine.setPrevState(6);
            } else {
                GameScreen.skipFrame = true;
                CountryScreen.detailMode = 0;
                ClanDiscipleManager.sendRoleInfoRequest(-1L, SessionConfig.getTaskNoteC());
                ClanDiscipleManager.openPage(0);
                TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_提示查看君主信息", null));
            }
        } else if (CountryScreen.armyState2 == 10) {
            // The text is chosen by armyConfirmState, which handleArmyInfoSelect sets to 0 for the
            // notice and 1 for the declaration.
            String text;
            if (CountryScreen.armyConfirmState == 0) {
                text = SessionConfig.getTaskNoteA();
            } else {
                text = SessionConfig.getTaskNoteB();
            }
            BattleScreen.showAnnouncement(text);
        } else if (CountryScreen.armyState2 == 13) {
            // The rank type has already been set by handleArmyInfoSelect; this only opens the rank
            // screen on tab 3 in state 0.
            RankScreen.enter();
            RankScreen.selectTab(3);
            RankScreen.setState(0);
        }
    }
}
