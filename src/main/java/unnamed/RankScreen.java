/*
 * Runs a four-tab ranking screen in which every tab holds several sub-rankings that are fetched
 * from the server one page at a time. enter() drops cached rankings, registers the tab strip and
 * sets state 1. After that, update() handles input and render() draws, and both branch first on
 * state: 1 is the list view, and 2 to 7 hand control to other panels. When the selected tab
 * changes, update() rebuilds that tab's button rectangles and list in the same step that sets
 * currentTab. The request methods queue a tab byte and a page short. The matching receive methods
 * fill per-sub-ranking arrays, clear the in-flight flag and rebuild the visible list.
 */
package unnamed;

public final class RankScreen {

    /**
     * Tab whose layout was last built. -1 never matches a TabStrip index, so setting it forces the
     * next update() to rebuild the layout for whatever tab is selected.
     */
    private static int currentTab;
    /**
     * 1 shows the ranking lists. 2 to 7 delegate input and drawing to the role info, general,
     * change dialog, corps detail, country and city panels, as branched in update() and render().
     */
    static byte state;
    private static int pendingAction;
    /**
     * Outer panel rectangle {x, y, width, bottom} taken from TipPanel when the screen is entered.
     * It is registered as the tab strip's area.
     */
    private static short[] panelRect;
    /**
     * panelRect inset by 5 on each side and pushed below the tab row. Index 1 is the top edge that
     * the general, country and corps layouts place their sub-tab buttons against.
     */
    private static short[] tabRect;
    private static String roleTopTag = "toplist";
    /**
     * Row height for the active list. It is recomputed on every tab build: font height + 10 for
     * tabs 0 and 3, and the larger of 3 font heights and 60 for tabs 1 and 2.
     */
    private static int rowHeight = UiDraw.getFontHeight() + 10;
    /**
     * Button padding scaled with screen width. For example, 3 * 480 / 240 = 6, which makes the
     * standard button 40 + 12 = 52 wide.
     */
    private static int rowPad = 3 * ThreadUtil.getScreenWidth() / 240;

    /**
     * Focus on the role tab: 0 the list rows, 1 previous page, 2 page counter, 3 next page, 4
     * back. handleRoleInput acts on this value.
     */
    private static int roleCursor;

    /**
     * Button rectangles are {x, y, width, height}. They are hit-tested with
     * WindowRegistry.fillRect and drawn from the same arrays. The four bottom buttons are shared
     * by all tabs and rebuilt on each tab switch.
     */
    private static int[] roleBtn1;

    private static int[] roleBtn3;

    private static int[] backBtn;

    private static int[] roleBtn2;

    private static String roleFamousTag = "roletopfamous";

    /**
     * Decoded result of the last ListManager.handleInput call. It is shared by all four tabs, and
     * the general, country and corps rows draw their highlight frame on the row equal to this
     * value.
     */
    private static int scrollPos;
    /**
     * Page requested when a general, country or corps sub-ranking is first opened. It is reset to
     * 1 whenever the general tab is built.
     */
    private static int pageNo = 1;
    /**
     * Row selected in the role list. handleRoleInput uses it to pick the name to look up.
     */
    private static int rankIndex;
    /**
     * One in-flight flag per role sub-ranking. It is set when a page request is queued and cleared
     * by receiveRoleRankList. While set, page changes are refused and the glass overlay is shown.
     */
    private static boolean[] roleRequested = {false, false, false, false};
    /**
     * Per role sub-ranking, {total pages, current page}. The counter draws it as "current/total",
     * and page input is accepted only from 1 to the total.
     */
    private static short[][] roleRankData;
    private static String[][] roleRankNames;
    /**
     * Score for each row of each role sub-ranking. It is drawn in parentheses after the name.
     */
    private static long[][] roleRankScores;
    /**
     * The player's own rank in each role sub-ranking. It is shown after the matching label above
     * the list.
     */
    private static int[] roleRankRating;
    /**
     * Read from each role reply and stored per sub-ranking.
     */
    private static long[] roleRankExtra;
    private static int roleSelected;
    /**
     * One pair of image ids per main tab, passed to TabStrip.addTabItem. enter() indexes this with
     * tabLabels, so both must have the same length.
     */
    private static short[][] tabButtons = {{2363, 2362}, {2255, 2247}, {2351, 2350}, {2192, 2186}};
    private static int[] roleTab0;
    private static int[] roleTab1;
    private static int[] roleTab2;
    private static int[] roleTab3;
    /**
     * Height of the info strip above a list. It also offsets the sub-tab row on the role and
     * country tabs.
     */
    private static int listTop = UiDraw.getFontHeight() + 10;

    private static String generalTopTag = "StringGenralTop";
    /**
     * In-flight flags for the general sub-rankings. Only indices 0 and 1 are used, since
     * generalSelected is either 0 or 1 after normalization.
     */
    private static boolean[] generalRequested = {false, false, false, false};
    private static short[][] generalRankData;
    private static long[][] generalRankIds;
    private static String[][] generalNames;
    private static byte[][] generalLevels;
    private static short[][] generalIcons;
    private static byte[][] generalFlags;
    private static boolean[][] generalBoolFlags;
    /**
     * The five stat arrays are filled in the order A, B, C, D, E from each reply row.
     * GeneralPanel.openGeneral receives them reordered as D, A, B, C, E.
     */
    private static short[][] generalStatA;
    private static short[][] generalStatB;
    private static short[][] generalStatC;
    private static short[][] generalStatD;
    private static short[][] generalStatE;
    /**
     * Wins and win rate exist only for general sub-ranking 1. Each reply for that tab replaces
     * both arrays, indexed by row.
     */
    private static short[] generalWins;
    private static byte[] generalWinRate;
    /**
     * Sub-ranking shown on the general tab. -1 right after a tab build makes the next input pass
     * load or request sub-ranking 0.
     */
    private static int generalSelected;
    private static int[] generalBtn0;
    private static int[] generalBtn1;
    /**
     * Row selected in the general list. handleGeneralInput opens this row's general.
     */
    private static int generalCursor;
    /**
     * Row counts from the last reply of each general sub-ranking. refreshGeneralList rebuilds the
     * list from these without touching the arrays.
     */
    private static int firstGeneralCount;
    private static int secondGeneralCount;
    /**
     * Focus on the general tab: 0 back, 1 previous page, 2 page counter, 3 next page, 4 list rows.
     * This numbering differs from the role tab, where 4 is back.
     */
    private static int generalRankIndex;

    private static String countryTopTag = "countrytop";
    private static boolean[] countryRequested = {false, false, false, false};
    private static short[][] countryRankData;
    /**
     * The player's own position in each country sub-ranking. It is drawn above the list.
     */
    private static int[] countryRankPos;
    private static long[][] countryIds;
    private static String[][] countryNames;
    private static String[][] countryCodes;
    /**
     * Per-row type for country sub-ranking 0. It indexes countryTypeNames, so values outside 0 to
     * 4 cannot be drawn.
     */
    private static byte[] countryTypes;
    private static short[] cityPoolCounts;
    private static short[] techScores;
    private static short[] memberCounts;
    private static int[] winCounts;
    private static byte[] winRates;
    private static int countrySelected;
    /**
     * Localized once when the class loads. Indexed by countryTypes.
     */
    private static String[] countryTypeNames = {LocaleStrings.localize(1888, "di_\u6807\u9898\u5c0f\u56fd", null),
            LocaleStrings.localize(1889, "di_\u6807\u9898\u5019\u56fd", null), LocaleStrings.localize(327, "di_\u516c\u56fd", null),
            LocaleStrings.localize(328, "di_\u738b\u56fd", null), LocaleStrings.localize(1890, "di_\u6807\u9898\u5e1d\u56fd", null)};
    private static int[] countryBtn0;
    private static int[] countryBtn1;
    private static int[] countryBtn2;
    private static int[] countryBtn3;
    /**
     * Focus on the country tab. It uses the same numbering as the general tab: 0 back, 1 to 3 page
     * controls, 4 list rows.
     */
    private static int countryCursor;
    private static int countryRankIndex;

    private static boolean[] corpsRequested = {false, false};
    private static short[][] corpsRankData;
    private static long[][] corpsIds;
    private static String[][] corpsNames;
    private static long[][] corpsWins;
    private static int corpsSelected;
    private static int[] corpsBtn0;
    private static int[] corpsBtn1;
    /**
     * Focus on the corps tab: 0 back, 1 to 3 page controls, 4 list rows. It starts at 0 on each
     * tab build.
     */
    private static int corpsCursor;

    private static int corpsRankIndex;

    private static String corpsTopTag = "armyquetop";
    /**
     * Row counts from the last reply of corps sub-rankings 0 and 1. refreshCorpsA and
     * refreshCorpsB read them.
     */
    private static int corpsCount0;
    private static int corpsCount1;

    private static String countryDetailTag = "countrydetail";
    /**
     * Size of the scrolling corps detail area. It is computed in initCountryDetail from the panel
     * width and footer position.
     */
    private static short detailW;
    private static short detailH;
    /**
     * Input focus inside the corps detail view. With 0, drag input goes to the scrolling text;
     * with 1, selection goes to the return menu, which is drawn as focused.
     */
    private static int detailReady;

    /**
     * Set through setMode. When it is 1, the first build of the corps tab opens corps sub-ranking
     * 1 directly.
     */
    private static int entryMode;

    /**
     * Chooses whether the corps detail view reads SessionConfig values or CountryScreen values.
     */
    public static boolean inTeam;

    /**
     * Writes go through setState, not to state. While it is 0, the next corps tab build may run
     * the entryMode request and then sets it to 1.
     */
    private static int initFlag;

    /**
     * Text wrapped at the bottom of the corps detail view. Its measured height also sizes the
     * scroll area.
     */
    private static String introText;

    /**
     * Prepares the screen: drops cached rankings, lays out the panel and tab strip from TipPanel's
     * geometry, and leaves currentTab at -1 so the first update() builds the selected tab's
     * layout.
     */
    public static void enter() {
        clearCaches();
        int tabHeight = GameScreen2.getTileY(1876, 0);
        int contentHeight = ThreadUtil.getScreenHeight();
        int panelWidth = ThreadUtil.getScreenWidth() - 20;
        int screenWidth = ThreadUtil.getScreenWidth();
        int screenHeight = ThreadUtil.getScreenHeight();
        if (panelWidth < 240)
            panelWidth = 240;
        short[] dialogRect = {(short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - contentHeight) / 2), (short) panelWidth, (short) contentHeight};

        String[] tabLabels = {"\u541b\u4e3b", "\u5c06\u9886", "\u56fd\u5bb6", "\u519b\u56e2"};
        // Example: panel {10, 40, 300, 400} with a tab height of 30 gives tabRect {15, 75, 290,
        // 360}, because 40 + 30 + 5 = 75 and 400 - 30 - 10 = 360.
        panelRect = (new short[] {(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY});
        tabRect = (new short[] {
                (short) (panelRect[0] + 5), (short) (panelRect[1] + tabHeight + 5), (short) (panelRect[2] - 10), (short) (panelRect[3] - tabHeight - 10)
        });
        // The tab is removed before it is added so that entering the screen again does not stack a
        // second set of items.
        TabStrip.removeTab(roleTopTag);
        TabStrip.addTab(roleTopTag, panelRect);
        // Only the image pairs are registered. The label strings serve just to fix the count at
        // four.
        for (int i = 0; i < tabLabels.length; i++)
            TabStrip.addTabItem(roleTopTag, tabButtons[i], null);
        pendingAction = 0;
        currentTab = -1;
        // 1 is the list view. The game screen behind it is disabled while the rankings are open.
        state = 1;
        GameScreen.setEnabled(false);
    }

    /**
     * Drops every cached ranking so the next selection of a sub-ranking requests fresh data. Each
     * receive method reallocates its outer arrays when it finds them null.
     */
    public static void clearCaches() {
        clearRoleData();
        generalRankData = null;
        generalRankIds = null;
        generalNames = null;
        generalLevels = null;
        generalIcons = null;
        generalFlags = null;
        generalBoolFlags = null;
        generalStatA = null;
        generalStatB = null;
        generalStatC = null;
        generalWins = null;
        generalWinRate = null;
        countryRankData = null;
        countryRankPos = null;
        countryIds = null;
        countryNames = null;
        countryCodes = null;
        countryTypes = null;
        cityPoolCounts = null;
        techScores = null;
        memberCounts = null;
        winCounts = null;
        winRates = null;
        corpsRankData = null;
        corpsIds = null;
        corpsNames = null;
        corpsWins = null;
    }

    /**
     * Selects a main tab from outside. Resetting currentTab makes the next update() rebuild the
     * layout even if the index was already selected.
     */
    public static void selectTab(int kind) {
        currentTab = -1;
        TabStrip.setSelectedIndex(roleTopTag, kind);
    }

    public static void setMode(int mode) {
        entryMode = mode;
    }

    public static void setState(int mode) {
        // Sets initFlag rather than state. Passing 0 re-arms the one-time entryMode request on the
        // next corps tab build.
        initFlag = mode;
    }

    /**
     * Runs one frame of input for the current state and returns an action code. It returns -1 in
     * the normal case, 0 when the back control of the active tab fires, and 1 or 2 when a key
     * wraps past the first sub-ranking onto another tab. The delegated states return their panel's
     * result.
     */
    public static int update() {
        // While a tip is shown, input only closes it: the tip is hidden once checkTipResult
        // reports a choice (>= 0), and the frame returns -1.
        if (TipPanel.tipVisible) {
            int tipAction;
            if ((tipAction = TipPanel.checkTipResult()) >= 0)
                TipPanel.tipVisible = false;
        } else
        if (state == 1) {
            // 0 means normal input handling. 2 means the focused control is activated at the end
            // of this branch through the current tab's handler.
            int btnAction = TipPanel.getActionState();
            int action = -1;
            if (btnAction == 0) {
                // TabStrip handles its own keys first, so a tab switch made here is seen by the
                // getSelectedIndex comparison just below.
                TabStrip.handleKey(roleTopTag, 2);
                int curTab;
                // When the strip index equals the built tab, input goes to that tab. Otherwise the
                // else branch builds the new tab and handles no input this frame.
                if ((curTab = TabStrip.getSelectedIndex(roleTopTag)) == currentTab) {
                    if (currentTab == 0) {
                        // Saved so a change of sub-ranking made by any branch below can be
                        // detected after the input block.
                        int prevSel = roleSelected;
                        // The labelled block lets key paths that switch tabs or run the handler
                        // leave early. This skips the data fetch and page-entry steps for this
                        // frame.
                        roleInput:
                        {
                            // Touch hits are checked in order: bottom buttons first, then the four
                            // sub-ranking buttons. A hit on a bottom button only moves roleCursor
                            // and marks the action time; its effect runs later through
                            // handleRoleInput.
                            if (WindowRegistry.fillRect(1, roleBtn1[0], roleBtn1[1], roleBtn1[2], roleBtn1[3])) {
                                roleCursor = 1;
                                pendingAction = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            }
                            else if (WindowRegistry.fillRect(1, roleBtn2[0], roleBtn2[1], roleBtn2[2], roleBtn2[3])) {
                                roleCursor = 2;
                                pendingAction = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            }
                            else if (WindowRegistry.fillRect(1, roleBtn3[0], roleBtn3[1], roleBtn3[2], roleBtn3[3])) {
                                roleCursor = 3;
                                pendingAction = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            }
                            else if (WindowRegistry.fillRect(1, backBtn[0], backBtn[1], backBtn[2], backBtn[3]) || WindowRegistry.isKeyPressed(262144)) {
                                roleCursor = 4;
                                pendingAction = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                            }
                            else if (WindowRegistry.fillRect(1, roleTab0[0], roleTab0[1], roleTab0[2], roleTab0[3])) {
                                roleSelected = 0;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleTab1[0], roleTab1[1], roleTab1[2], roleTab1[3])) {
                                roleSelected = 1;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleTab2[0], roleTab2[1], roleTab2[2], roleTab2[3])) {
                                roleSelected = 2;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleTab3[0], roleTab3[1], roleTab3[2], roleTab3[3])) {
                                roleSelected = 3;
                                WindowRegistry.clearInput();
                            } else {
                                // Key mask 8 moves to the next sub-ranking. From the last one (3),
                                // it instead selects main tab 1.
                                if (WindowRegistry.isKeyPressed(8)) {
                                    if (roleSelected == 3)
                                        TabStrip.setSelectedIndex(roleTopTag, 1);
                                    else
                                        roleSelected++;
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(4)) if (roleSelected > 0) {
                                    roleSelected--;
                                } else if (roleSelected == 0) {
                                    TabStrip.setSelectedIndex(roleTopTag, 3);
                                    WindowRegistry.clearInput();
                                    action = 1;
                                    break roleInput;
                                }
                                // Keys 2 and 1 move the cursor across the bottom controls only
                                // while it is not on the list. Moving down to 0 hands focus to the
                                // list. Key 65536 runs the focused control and returns its result.
                                if (roleCursor != 0) {
                                    if (WindowRegistry.isKeyPressed(2)) {
                                        if (roleCursor < 4)
                                            roleCursor++;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(65536)) {
                                        action = handleRoleInput();
                                        break roleInput;
                                    } else if (WindowRegistry.isKeyPressed(1)) {
                                        if (roleCursor > 0)
                                            roleCursor--;
                                        WindowRegistry.clearInput();
                                    }
                                }
                                // The list reports its event in one int. 10000 + row means a row
                                // was activated; the item count means the selection moved past the
                                // last row; -1 means it moved above the first; -100 - row means a
                                // row was touched. Example: 10002 opens row 2's detail, and -103
                                // focuses row 3.
                                scrollPos = ListManager.handleInput(roleFamousTag, 3);
                                rankIndex = ListManager.getSelected(roleFamousTag);
                                // An empty list cannot hold focus, so a cursor left on the list
                                // moves to back (4).
                                if (ListManager.getItemCount(roleFamousTag) == 0) {
                                    if (roleCursor == 0) roleCursor = 4;
                                }
                                else if (scrollPos >= 10000) {
                                    scrollPos -= 10000;
                                    roleCursor = 0;
                                    handleRoleInput();
                                } else if (scrollPos == ListManager.getItemCount(roleFamousTag)) {
                                    if ((scrollPos = ListManager.getItemCount(roleFamousTag) - 1) == ListManager.getItemCount(roleFamousTag) - 1)
                                        roleCursor = 1;
                                } else if (scrollPos == -1) {
                                    scrollPos = 0;
                                } else if (scrollPos <= -100) {
                                    scrollPos = -scrollPos - 100;
                                    roleCursor = 0;
                                }
                            }
                            // Runs after a sub-ranking change, or when roleSelected is still -1
                            // after a tab build, which it normalizes to 0. Cached data, or a
                            // request already in flight, only rebuilds the rows. Otherwise it
                            // clears the list and requests page 1.
                            if (prevSel != roleSelected || roleSelected == -1) {
                                if (roleSelected == -1)
                                    roleSelected = 0;
                                // && binds tighter than ||. The condition is true when cached
                                // scores exist for this sub-ranking, or when a request for it is
                                // already in flight.
                                if (roleRankScores != null && roleRankScores[roleSelected] != null || roleRequested[roleSelected]) {
                                    refreshRoleList();
                                } else {
                                    ListManager.removeItems(roleFamousTag);
                                    requestRoleRankList(roleSelected, 1);
                                    roleRequested[roleSelected] = true;
                                }
                            }
                            String pageStr;
                            // The "compage" window holds typed page numbers. A value is used only
                            // if it is numeric, differs from the current page, lies within 1 to
                            // the total and no request is in flight. Example: with {5, 2}, "4"
                            // requests page 4, "2" is ignored, and "7" leaves the window open.
                            if (!(pageStr = WindowRegistry.getWindowText("compage")).equals(""))
                                if (ThreadUtil.isNumeric(pageStr) && roleRankData != null && roleRankData[roleSelected] != null && !pageStr.equals(roleRankData[roleSelected][1] + "") && !roleRequested[roleSelected]) {
                                    int page;
                                    if ((page = ThreadUtil.parseInt(pageStr)) >= 1 && page <= roleRankData[roleSelected][0]) {
                                        ListManager.removeItems(roleFamousTag);
                                        requestRoleRankList(roleSelected, page);
                                        roleRequested[roleSelected] = true;
                                        WindowRegistry.removeWindow("compage");
                                    }
                                }
                            // The glass overlay is re-enabled every frame until the reply clears
                            // the flag.
                            if (roleRequested[roleSelected])
                                TipPanel.enableGlass();
                        }
                    } else if (currentTab == 1) {
                        // Same scheme as the role tab, with two sub-ranking buttons and the
                        // 0/1/2/3/4 = back/prev/counter/next/list cursor numbering.
                        int prevSel2 = generalSelected;
                        generalInput:
                        {
                            if (WindowRegistry.fillRect(1, roleBtn1[0], roleBtn1[1], roleBtn1[2], roleBtn1[3])) {
                                generalRankIndex = 1;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleBtn2[0], roleBtn2[1], roleBtn2[2], roleBtn2[3])) {
                                generalRankIndex = 2;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleBtn3[0], roleBtn3[1], roleBtn3[2], roleBtn3[3])) {
                                generalRankIndex = 3;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, backBtn[0], backBtn[1], backBtn[2], backBtn[3]) || WindowRegistry.isKeyPressed(262144)) {
                                generalRankIndex = 0;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, generalBtn0[0], generalBtn0[1], generalBtn0[2], generalBtn0[3])) {
                                generalSelected = 0;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, generalBtn1[0], generalBtn1[1], generalBtn1[2], generalBtn1[3])) {
                                generalSelected = 1;
                                WindowRegistry.clearInput();
                            } else {
                                // Key 8 on sub-ranking 1 selects main tab 2; otherwise it advances
                                // to sub-ranking 1.
                                if (WindowRegistry.isKeyPressed(8)) {
                                    if (generalSelected == 1)
                                        TabStrip.setSelectedIndex(roleTopTag, 2);
                                    else
                                        generalSelected++;
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(4)) if (generalSelected == 0 || generalSelected == -1) {
                                    TabStrip.setSelectedIndex(roleTopTag, 0);
                                    action = 1;
                                    break generalInput;
                                } else {
                                    generalSelected--;
                                    WindowRegistry.clearInput();
                                }
                                // Key 2 cycles the cursor 1 → 2 → 3 → 0 → 4, and key 1 cycles 0 →
                                // 3 → 2 → 1 → 4. From 4 (list focus) these keys are left to the
                                // list.
                                if (generalRankIndex != 4) {
                                    if (WindowRegistry.isKeyPressed(2)) {
                                        if (generalRankIndex == 3)
                                            generalRankIndex = 0;
                                        else if (generalRankIndex == 0)
                                            generalRankIndex = 4;
                                        else
                                            generalRankIndex++;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(65536)) {
                                        WindowRegistry.clearInput();
                                        action = handleGeneralInput();
                                        break generalInput;
                                    } else if (WindowRegistry.isKeyPressed(1)) {
                                        if (generalRankIndex == 0)
                                            generalRankIndex = 3;
                                        else if (generalRankIndex == 1)
                                            generalRankIndex = 4;
                                        else
                                            generalRankIndex--;
                                        WindowRegistry.clearInput();
                                    }
                                }

                                // Same list event decoding as the role tab. An activated row puts
                                // focus on the list (4) and opens that general.
                                scrollPos = ListManager.handleInput(generalTopTag, 3);
                                generalCursor = ListManager.getSelected(generalTopTag);
                                if (ListManager.getItemCount(generalTopTag) != 0)
                                    if (scrollPos >= 10000) {
                                        scrollPos -= 10000;
                                        generalRankIndex = 4;
                                        handleGeneralInput();
                                    } else if (scrollPos == ListManager.getItemCount(generalTopTag)) {
                                        if ((scrollPos = ListManager.getItemCount(generalTopTag) - 1) == ListManager.getItemCount(generalTopTag) - 1)
                                            generalRankIndex = 1;
                                    } else if (scrollPos == -1) {
                                        scrollPos = 0;
                                    } else if (scrollPos <= -100) {
                                        scrollPos = -scrollPos - 100;
                                        generalRankIndex = 4;
                                    }
                            }
                            // After a sub-ranking change, cached names or an in-flight request
                            // lead to the flag being cleared and rows rebuilt from the stored
                            // count. Otherwise the list is cleared and page pageNo is requested.
                            if (prevSel2 != generalSelected || generalSelected == -1) {
                                if (generalSelected == -1)
                                    generalSelected = 0;
                                if (generalNames != null && generalNames[generalSelected] != null || generalRequested[generalSelected]) {
                                    generalRequested[generalSelected] = false;
                                    refreshGeneralList();
                                } else {
                                    ListManager.removeItems(generalTopTag);
                                    requestGeneralRankList(generalSelected, pageNo);
                                    generalRequested[generalSelected] = true;
                                }
                            }
                            String pageStr2;
                            if (!(pageStr2 = WindowRegistry.getWindowText("compage")).equals(""))
                                if (ThreadUtil.isNumeric(pageStr2) && generalRankData != null && generalRankData[generalSelected] != null && !pageStr2.equals(generalRankData[generalSelected][1] + "") && !generalRequested[generalSelected]) {
                                    int page2;
                                    if ((page2 = ThreadUtil.parseInt(pageStr2)) >= 1 && page2 <= generalRankData[generalSelected][0]) {
                                        ListManager.removeItems(generalTopTag);
                                        requestGeneralRankList(generalSelected, page2);
                                        generalRequested[generalSelected] = true;
                                        WindowRegistry.removeWindow("compage");
                                    }
                                }
                            // Both clauses reduce to the in-flight flag of the current
                            // sub-ranking, because generalSelected is 0 or 1 here.
                            if (generalSelected == 0 && generalRequested[generalSelected] || generalSelected == 1 && generalRequested[generalSelected])
                                TipPanel.enableGlass();
                        }
                    } else if (currentTab == 2) {
                        // Country tab input. Four sub-ranking buttons, and the cursor numbering
                        // matches the general tab.
                        int prevSel2 = countrySelected;
                        countryInput:
                        {
                            if (WindowRegistry.fillRect(1, roleBtn1[0], roleBtn1[1], roleBtn1[2], roleBtn1[3])) {
                                countryCursor = 1;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleBtn2[0], roleBtn2[1], roleBtn2[2], roleBtn2[3])) {
                                countryCursor = 2;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleBtn3[0], roleBtn3[1], roleBtn3[2], roleBtn3[3])) {
                                countryCursor = 3;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, backBtn[0], backBtn[1], backBtn[2], backBtn[3]) || WindowRegistry.isKeyPressed(262144)) {
                                countryCursor = 0;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, countryBtn0[0], countryBtn0[1], countryBtn0[2], countryBtn0[3])) {
                                countrySelected = 0;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, countryBtn1[0], countryBtn1[1], countryBtn1[2], countryBtn1[3])) {
                                countrySelected = 1;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, countryBtn2[0], countryBtn2[1], countryBtn2[2], countryBtn2[3])) {
                                countrySelected = 2;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, countryBtn3[0], countryBtn3[1], countryBtn3[2], countryBtn3[3])) {
                                countrySelected = 3;
                                WindowRegistry.clearInput();
                            } else {
                                // Key 8 on the last sub-ranking (3) selects main tab 3. Key 4 on
                                // sub-ranking 0 selects main tab 1 and returns 2.
                                if (WindowRegistry.isKeyPressed(8)) {
                                    if (countrySelected == 3)
                                        TabStrip.setSelectedIndex(roleTopTag, 3);
                                    else
                                        countrySelected++;
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(4)) if (countrySelected == 0) {
                                    TabStrip.setSelectedIndex(roleTopTag, 1);
                                    action = 2;
                                    break countryInput;
                                } else {
                                    countrySelected--;
                                    WindowRegistry.clearInput();
                                }
                                // Same cursor cycles as the general tab: key 2 goes 1 → 2 → 3 → 0
                                // → 4, and key 1 goes 0 → 3 → 2 → 1 → 4.
                                if (countryCursor != 4) {
                                    if (WindowRegistry.isKeyPressed(2)) {
                                        if (countryCursor == 3)
                                            countryCursor = 0;
                                        else if (countryCursor == 0)
                                            countryCursor = 4;
                                        else if (countryCursor == 1)
                                            countryCursor = 2;
                                        else if (countryCursor == 2)
                                            countryCursor = 3;
                                        else
                                            countryCursor++;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(65536)) {
                                        WindowRegistry.clearInput();
                                        action = handleCountryInput();
                                        break countryInput;
                                    } else if (WindowRegistry.isKeyPressed(1)) {
                                        if (countryCursor == 0)
                                            countryCursor = 3;
                                        else if (countryCursor == 1)
                                            countryCursor = 4;
                                        else if (countryCursor == 3)
                                            countryCursor = 2;
                                        else if (countryCursor == 2)
                                            countryCursor = 1;
                                        else
                                            countryCursor--;
                                        WindowRegistry.clearInput();
                                    }
                                }
                                // Same list event decoding. Activating a row opens that country
                                // through handleCountryInput.
                                scrollPos = ListManager.handleInput(countryTopTag, 3);
                                countryRankIndex = ListManager.getSelected(countryTopTag);
                                if (ListManager.getItemCount(countryTopTag) != 0)
                                    if (scrollPos >= 10000) {
                                        scrollPos -= 10000;
                                        countryCursor = 4;
                                        handleCountryInput();
                                    } else if (scrollPos == ListManager.getItemCount(countryTopTag)) {
                                        if ((scrollPos = ListManager.getItemCount(countryTopTag) - 1) == ListManager.getItemCount(countryTopTag) - 1)
                                            countryCursor = 1;
                                    } else if (scrollPos == -1) {
                                        scrollPos = 0;
                                    } else if (scrollPos <= -100) {
                                        scrollPos = -scrollPos - 100;
                                        countryCursor = 4;
                                    }
                            }
                            // Unlike the role and general tabs, only cached names count as loaded
                            // here. The in-flight flag is set before the request is queued.
                            if (prevSel2 != countrySelected || countrySelected == -1) {
                                if (countrySelected == -1)
                                    countrySelected = 0;
                                if (countryNames != null && countryNames[countrySelected] != null) {
                                    countryRequested[countrySelected] = false;
                                    refreshCountryList();
                                } else {
                                    ListManager.removeItems(countryTopTag);
                                    countryRequested[countrySelected] = true;
                                    requestCountryRankList(countrySelected, pageNo);
                                }
                            }
                            // Page entry for the country tab, with the same acceptance rules as
                            // the role tab.
                            String pageStr2;
                            if (!(pageStr2 = WindowRegistry.getWindowText("compage")).equals(""))
                                if (ThreadUtil.isNumeric(pageStr2) && countryRankData != null && countryRankData[countrySelected] != null && !pageStr2.equals(countryRankData[countrySelected][1] + "") && !countryRequested[countrySelected]) {
                                    int page2;
                                    if ((page2 = ThreadUtil.parseInt(pageStr2)) >= 1 && page2 <= countryRankData[countrySelected][0]) {
                                        ListManager.removeItems(countryTopTag);
                                        requestCountryRankList(countrySelected, page2);
                                        countryRequested[countrySelected] = true;
                                        WindowRegistry.removeWindow("compage");
                                    }
                                }
                            if (countryRequested[countrySelected])
                                TipPanel.enableGlass();
                        }
                    } else if (currentTab == 3) {
                        // Corps tab input. Two sub-ranking buttons, and cursor 0 is back.
                        int prevSel3 = corpsSelected;
                        corpsInput:
                        {
                            if (WindowRegistry.fillRect(1, roleBtn1[0], roleBtn1[1], roleBtn1[2], roleBtn1[3])) {
                                corpsCursor = 1;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleBtn2[0], roleBtn2[1], roleBtn2[2], roleBtn2[3])) {
                                corpsCursor = 2;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, roleBtn3[0], roleBtn3[1], roleBtn3[2], roleBtn3[3])) {
                                corpsCursor = 3;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, backBtn[0], backBtn[1], backBtn[2], backBtn[3]) || WindowRegistry.isKeyPressed(262144)) {
                                corpsCursor = 0;
                                pendingAction = 0;
                                TipPanel.markActionTime(); WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, corpsBtn0[0], corpsBtn0[1], corpsBtn0[2], corpsBtn0[3])) {
                                corpsSelected = 0;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, corpsBtn1[0], corpsBtn1[1], corpsBtn1[2], corpsBtn1[3])) {
                                corpsSelected = 1;
                                WindowRegistry.clearInput();
                            } else {
                                // Key 8 on sub-ranking 1 selects main tab 0. Key 4 on sub-ranking
                                // 0 selects main tab 2 and returns 1.
                                if (WindowRegistry.isKeyPressed(8)) {
                                    if (corpsSelected == 1) {
                                        TabStrip.setSelectedIndex(roleTopTag, 0);
                                        WindowRegistry.clearInput();
                                    } else {
                                        corpsSelected++;
                                    }
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(4)) if (corpsSelected == 0) {
                                    TabStrip.setSelectedIndex(roleTopTag, 2);
                                    action = 1;
                                    break corpsInput;
                                } else {
                                    corpsSelected--;
                                    WindowRegistry.clearInput();
                                }
                                if (corpsCursor != 4) {
                                    if (WindowRegistry.isKeyPressed(2)) {
                                        if (corpsCursor == 3)
                                            corpsCursor = 0;
                                        else if (corpsCursor == 0)
                                            corpsCursor = 4;
                                        else if (corpsCursor == 1)
                                            corpsCursor = 2;
                                        else if (corpsCursor == 2)
                                            corpsCursor = 3;
                                        else
                                            corpsCursor++;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(65536)) {
                                        action = handleCorpsInput();
                                        break corpsInput;
                                    } else if (WindowRegistry.isKeyPressed(1)) {
                                        if (corpsCursor == 0)
                                            corpsCursor = 3;
                                        else if (corpsCursor == 1)
                                            corpsCursor = 4;
                                        else if (corpsCursor == 3)
                                            corpsCursor = 2;
                                        else if (corpsCursor == 2)
                                            corpsCursor = 1;
                                        else
                                            corpsCursor--;
                                        WindowRegistry.clearInput();
                                    }
                                }
                                // Same list event decoding. Here, moving above the first row also
                                // puts focus on back (0).
                                scrollPos = ListManager.handleInput(corpsTopTag, 3);
                                corpsRankIndex = ListManager.getSelected(corpsTopTag);
                                if (ListManager.getItemCount(corpsTopTag) != 0)
                                    if (scrollPos >= 10000) {
                                        scrollPos -= 10000;
                                        corpsCursor = 4;
                                        handleCorpsInput();
                                    } else if (scrollPos == ListManager.getItemCount(corpsTopTag)) {
                                        if ((scrollPos = ListManager.getItemCount(corpsTopTag) - 1) == ListManager.getItemCount(corpsTopTag) - 1)
                                            corpsCursor = 1;
                                    } else if (scrollPos == -1) {
                                        scrollPos = 0;
                                        corpsCursor = 0;
                                    } else if (scrollPos <= -100) {
                                        scrollPos = -scrollPos - 100;
                                        corpsCursor = 4;
                                    }
                            }
                            // Cached names rebuild the rows through the refresh method matching
                            // the sub-ranking. Otherwise page pageNo is requested.
                            if (prevSel3 != corpsSelected || corpsSelected == -1) {
                                if (corpsSelected == -1)
                                    corpsSelected = 0;
                                if (corpsNames != null && corpsNames[corpsSelected] != null) {
                                    if (corpsSelected == 0) {
                                        corpsRequested[corpsSelected] = false;
                                        refreshCorpsA();
                                    } else {
                                        corpsRequested[corpsSelected] = false;
                                        refreshCorpsB();
                                    }
                                } else {
                                    ListManager.removeItems(corpsTopTag);
                                    corpsRequested[corpsSelected] = true;
                                    requestCorpsRankList(corpsSelected, pageNo);
                                }
                            }
                            String pageStr3;
                            int page3;
                            if (!(pageStr3 = WindowRegistry.getWindowText("compage")).equals(""))
                                if (ThreadUtil.isNumeric(pageStr3) && corpsRankData != null && corpsRankData[corpsSelected] != null && !pageStr3.equals(corpsRankData[corpsSelected][1] + "") && !corpsRequested[corpsSelected]) {
                                    if ((page3 = ThreadUtil.parseInt(pageStr3)) >= 1 && page3 <= corpsRankData[corpsSelected][0]) {
                                        ListManager.removeItems(corpsTopTag);
                                        requestCorpsRankList(corpsSelected, page3);
                                        corpsRequested[corpsSelected] = true;
                                        WindowRegistry.removeWindow("compage");
                                    }
                                }
                            if (corpsRequested[corpsSelected])
                                TipPanel.enableGlass();
                        }
                    }
                    // pendingAction is zeroed on frames that end with action 0.
                    if (action == 0)
                        pendingAction = 0;
                } else {
                    // Tab changed: record it, then build that tab's list area and button
                    // rectangles. Each build sets the sub-ranking to -1 so the next input pass
                    // loads or requests it, and removes any open page window so it cannot apply to
                    // the new tab.
                    currentTab = curTab;
                    if (curTab == 0) {
                        rowHeight = UiDraw.getFontHeight() + 10;
                        // Bottom button width. For example, with rowPad 6, btnW is 52. With
                        // panelWidth 300, gap is (300 - 10 - 208) / 3 = 27, so the buttons sit at
                        // x + 5, x + 84 and x + 163, and back is right-aligned.
                        int btnW = 40 + 2 * rowPad;
                        int btnH = TipPanel.getFrameHeight(8);
                        int gap = (TipPanel.panelWidth - 10 - btnW * 4) / 3;
                        int innerW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
                        int tabTop = tabRect[1] + listTop + 10;
                        ListManager.removeList(roleFamousTag);
                        // The list spans from below the sub-ranking row, whose height comes from
                        // frame 12, to just above the bottom buttons.
                        ListManager.addList(roleFamousTag, new short[] { (short) (TipPanel.panelX + 5), (short) (tabTop + TipPanel.getFrameHeight(12) + 10), (short) innerW, (short) (TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - tabTop - 20 - TipPanel.getFrameHeight(12)) });
                        // Reached only when rowPad is 21, for example on a 1680-pixel-wide screen.
                        // The gap was already computed from 82 and is not recalculated.
                        if (btnW == 82)
                            btnW += 8;
                        roleBtn1 = (new int[] {
                               TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                       });
                        roleBtn3 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 2 + gap * 2, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        backBtn = (new int[] {
                                TipPanel.panelX + TipPanel.panelWidth - btnW - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        roleBtn2 = (new int[] {
                                TipPanel.panelX + 5 + btnW + gap, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        // The four sub-ranking buttons sit in one row, each btnW + 5 to the right
                        // of the previous one.
                        roleTab0 = (new int[] {
                                TipPanel.panelX + 5, tabTop, btnW, btnH
                        });
                        roleTab1 = (new int[] {
                                TipPanel.panelX + 5 + btnW + 5, tabTop, btnW, btnH
                        });
                        roleTab2 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 2 + 10, tabTop, btnW, btnH
                        });
                        roleTab3 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 3 + 15, tabTop, btnW, btnH
                        });
                        roleSelected = -1;
                        scrollPos = 0;
                        WindowRegistry.removeWindow("compage");
                    }
                    else if (curTab == 1) {
                        // Two- and three-line rows need at least 60 pixels. For example, font
                        // height 16 gives 60, and 24 gives 72.
                        if (3 * UiDraw.getFontHeight() > 60)
                            rowHeight = 3 * UiDraw.getFontHeight();
                        else
                            rowHeight = 60;
                        int btnW = 40 + 2 * rowPad;
                        int btnGap;
                        // Width of the two general sub-ranking buttons, which are wider than the
                        // page buttons.
                        btnGap = 60 + 2 * rowPad;
                        int btnH = TipPanel.getFrameHeight(8);
                        int gap = (TipPanel.panelWidth - 10 - btnW * 4) / 3;
                        int innerW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
                        short tabBottom = tabRect[1];
                        if (btnW == 82)
                            btnW += 8;
                        ListManager.removeList(generalTopTag);
                        ListManager.addList(generalTopTag, new short[] { (short) (TipPanel.panelX + 5), (short) (tabBottom + TipPanel.getFrameHeight(12) + 5), (short) innerW, (short) (TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - 10 - tabBottom - TipPanel.getFrameHeight(12) - 5) });
                        roleBtn1 = (new int[] {
                                TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        roleBtn3 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 2 + gap * 2, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        backBtn = (new int[] {
                                TipPanel.panelX + TipPanel.panelWidth - btnW - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        roleBtn2 = (new int[] {
                                TipPanel.panelX + 5 + btnW + gap, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        generalBtn0 = (new int[] {
                                TipPanel.panelX + 5, tabBottom, btnGap, btnH
                        });
                        generalBtn1 = (new int[] {
                                TipPanel.panelX + 5 + btnGap + 5, tabBottom, btnGap, btnH
                        });
                        // Focus starts on back, and paging restarts at page 1.
                        generalRankIndex = 0;
                        generalSelected = -1;
                        scrollPos = 0;
                        WindowRegistry.removeWindow("compage");
                        pageNo = 1;
                    } else if (curTab == 2) {
                        if (3 * UiDraw.getFontHeight() > 60)
                            rowHeight = 3 * UiDraw.getFontHeight();
                        else
                            rowHeight = 60;
                        int btnW = 40 + 2 * rowPad;
                        int btnH = TipPanel.getFrameHeight(8);
                        int gap = (TipPanel.panelWidth - 10 - btnW * 4) / 3;
                        int innerW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
                        int tabTop = tabRect[1] + listTop + 10;
                        if (btnW == 82)
                            btnW += 8;
                        ListManager.removeList(countryTopTag);
                        ListManager.addList(countryTopTag, new short[] { (short) (TipPanel.panelX + 5), (short) (tabTop + TipPanel.getFrameHeight(12) + 10), (short) innerW, (short) (TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - tabTop - TipPanel.getFrameHeight(12) - 10 - 5) });
                        roleBtn1 = (new int[] {
                                TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        roleBtn3 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 2 + gap * 2, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        backBtn = (new int[] {
                                TipPanel.panelX + TipPanel.panelWidth - btnW - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        roleBtn2 = (new int[] {
                                TipPanel.panelX + 5 + btnW + gap, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH, btnW, btnH
                        });
                        countryBtn0 = (new int[] {
                                TipPanel.panelX + 5, tabTop, btnW, btnH
                        });
                        countryBtn1 = (new int[] {
                                TipPanel.panelX + 5 + btnW + 5, tabTop, btnW, btnH
                        });
                        countryBtn2 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 2 + 10, tabTop, btnW, btnH
                        });
                        countryBtn3 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 3 + 15, tabTop, btnW, btnH
                        });
                        // The country tab starts with focus on the list.
                        countryCursor = 4;
                        countrySelected = -1;
                        scrollPos = 0;
                        WindowRegistry.removeWindow("compage");
                    } else if (curTab == 3) {
                        rowHeight = UiDraw.getFontHeight() + 10;
                        int btnW = 40 + 2 * rowPad;
                        // In this branch, btnH holds the sub-ranking button width and btnGap holds
                        // the frame-8 height used for every button's height.
                        int btnH = 60 + 2 * rowPad;
                        int btnGap = TipPanel.getFrameHeight(8);
                        int gap = (TipPanel.panelWidth - 10 - btnW * 4) / 3;
                        int innerW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
                        short tabBottom = tabRect[1];
                        if (btnW == 82)
                            btnW += 8;
                        ListManager.removeList(corpsTopTag);
                        ListManager.addList(corpsTopTag, new short[] { (short) (TipPanel.panelX + 5), (short) (tabBottom + TipPanel.getFrameHeight(12) + 10), (short) innerW, (short) (TipPanel.panelY + TipPanel.panelHeight - 2 - btnGap - tabBottom - TipPanel.getFrameHeight(12) - 10 - 5) });
                        roleBtn1 = (new int[] {
                                TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnGap, btnW, btnGap
                        });
                        roleBtn3 = (new int[] {
                                TipPanel.panelX + 5 + btnW * 2 + gap * 2, TipPanel.panelY + TipPanel.panelHeight - 2 - btnGap, btnW, btnGap
                        });
                        backBtn = (new int[] {
                                TipPanel.panelX + TipPanel.panelWidth - btnW - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - btnGap, btnW, btnGap
                        });
                        roleBtn2 = (new int[] {
                                TipPanel.panelX + 5 + btnW + gap, TipPanel.panelY + TipPanel.panelHeight - 2 - btnGap, btnW, btnGap
                        });
                        corpsBtn0 = (new int[] {
                                TipPanel.panelX + 5, tabBottom, btnH, btnGap
                        });
                        corpsBtn1 = (new int[] {
                                TipPanel.panelX + 5 + btnH + 5, tabBottom, btnH, btnGap
                        });
                        corpsCursor = 0;
                        corpsSelected = -1;
                        scrollPos = 0;
                        WindowRegistry.removeWindow("compage");
                        // on first entry in mode 1 the second corps ranking is requested directly
                        if (initFlag == 0) {
                            // Requests page 0 of corps sub-ranking 1. drawCorpsList shows a
                            // current page of 0 as 1 when the ranking has pages.
                            if (entryMode != 0 && entryMode == 1) {
                                corpsSelected = 1;
                                ListManager.removeItems(corpsTopTag);
                                corpsRequested[1] = true;
                                requestCorpsRankList(1, 0);
                            }
                            initFlag = 1;
                        }
                    }
                }
            }
            // Touch activation path: the focused control of the current tab runs, and its result
            // becomes this frame's return value.
            if (btnAction == 2) {
                if (currentTab == 0)
                    return handleRoleInput();
                if (currentTab == 1)
                    return handleGeneralInput();
                if (currentTab == 2)
                    return handleCountryInput();
                if (currentTab == 3)
                    return handleCorpsInput();
            }
            return action;
        } else if (state == 2) {
            // While the role info request is pending (status 0), the frame returns 0. Status -1
            // resets the status. Status 1 forwards input, and once that returns 0 the screen goes
            // back to the lists.
            int roleStatus;
            if ((roleStatus = ClanDiscipleManager.getRoleStatus()) == 0)
                return 0;
            if (roleStatus == -1)
                ClanDiscipleManager.resetRoleStatus();
            else if (roleStatus == 1 &&
                    ClanDiscipleManager.handleInput() == 0)
                state = 1;
        } else if (state == 3) {
            // The general detail panel returns to the lists when it reports its return command.
            String selTag;
            if ((selTag = GeneralPanel.pollSelectedTab()).equals("comGeneral_return"))
                state = 1;
        } else if (state == 4) {
            int dlgAction;
            // Either dialog result, 0 or 1, returns to the lists. Other values keep the dialog
            // open.
            if ((dlgAction = CountryScreen.updateChangeDialog()) == 0)
                state = 1;
            else if (dlgAction == 1)
                state = 1;
        }
        else if (state == 5) {
            String tag = countryDetailTag;
            int listAction;
            // || binds looser than &&. Focus moves to the menu when the drag handler reports 2, or
            // when entry field 3 has reached field 7 while the text still has focus.
            if ((listAction = ImageCache.handleDrag(tag, (detailReady == 0) ? 3 : 2)) == 2 || ImageCache.getEntry(tag)[3] >= ImageCache.getEntry(tag)[7] && detailReady == 0) {
                detailReady = 1;
                WindowRegistry.clearInput();
            }
            // Key 1 on the first menu item hands focus back to the scrolling text.
            if (detailReady == 1)
                if (MenuManager.getSelected(tag) == 0)
                    if (WindowRegistry.isKeyPressed(1)) {
                        detailReady = 0;
                        WindowRegistry.clearInput();
                    }
            // Key 131072 focuses the first menu item, and key 262144 focuses the last one (first
            // free slot - 1).
            if (WindowRegistry.isKeyPressed(131072)) {
                detailReady = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(tag, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                detailReady = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(tag, MenuManager.firstFreeSlot(tag) - 1);
                WindowRegistry.clearInput();
            }
            String btnTag;
            byte curBtn;
            int result;
            // The ternary makes result 0 only when the polled tag ends in "2" and the menu index
            // is 0. In that case the view closes to state 1. Every other frame returns -1.
            if ((result = (btnTag = MenuManager.pollSelection(tag, (detailReady == 1) ? 3 : 2)).endsWith("2") && (curBtn = MenuManager.getSelected(tag)) == 0 ? 0 : -1) != 0) {
                return result;
            }
            state = 1;
        }
        else if (state == 6) {
            // CountryScreen is reset on each frame of state 6, while render() draws it.
            CountryScreen.reset();
        }
        else if (state == 7) {
            return CityInfoPanel.tick();
        }
        return -1;
    }

    /**
     * Draws the current state. For the list view, it draws the header frame and tab strip, then
     * the active tab's controls and visible rows. Other states are drawn by their own panels.
     */
    public static void render() {
        if (GameStateMachine.getPrevState() == 6 || GameStateMachine.getPrevState() == 9)
            GameScreen.releaseBackup();
        if (GameScreen.getLayoutType() == 0 &&
                CopyerList.getMode() == 1)
            UiDraw.fillTiled(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (state == 1) {
            // The header window spans from just below the title row down to 5 pixels above the tab
            // content rectangle.
            TipPanel.drawWindow(6, TipPanel.panelX, TipPanel.panelY + UiDraw.getFontHeight() - 2, TipPanel.panelWidth, tabRect[1] - 5 - (TipPanel.panelY + UiDraw.getFontHeight() - 5));
            TipPanel.drawIconPanel(TipPanel.panelX,
                    TipPanel.panelY - TipPanel.getFrameHeight(9) + UiDraw.getFontHeight() - 2, 9, TipPanel.panelWidth, 2892, false);
            TabStrip.paintTab(roleTopTag);
            if (currentTab == 0) {
                int frameH = TipPanel.getFrameHeight(8);
                int contentX = TipPanel.panelX + 5;
                int contentW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
                TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.panelY + 2 * TipPanel.getFrameHeight(8) + 5, contentW, listTop);
                TipPanel.drawIconPanel(backBtn[0], backBtn[1], 8, backBtn[2], 2547, roleCursor == 4);
                int textY = TipPanel.panelY + 2 * TipPanel.getFrameHeight(8) + 5 + 5;
                TipPanel.drawIconPanel(roleBtn1[0], roleBtn1[1], 8, roleBtn1[2], 2612, roleCursor == 1);
                String countLabel = LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null);
                // The counter reads the localized waiting text until data arrives, then
                // "current/total", for example "2/5".
                if (roleSelected >= 0 && roleRankData != null && roleRankData[roleSelected] != null)
                    countLabel = roleRankData[roleSelected][1] + "/" +
                            roleRankData[roleSelected][0];
                TipPanel.drawTextPanel(roleBtn2[0], roleBtn2[1], 8, roleBtn2[2], countLabel, (roleCursor == 2));
                TipPanel.drawIconPanel(roleBtn3[0], roleBtn3[1], 8, roleBtn3[2], 2617, (roleCursor == 3));
                // Each sub-ranking button uses one image id when selected and another when not.
                TipPanel.drawIconPanel(roleTab0[0], roleTab0[1], 12, roleTab0[2], roleSelected == 0 ? 2452 : 2453, (roleSelected == 0));
                TipPanel.drawIconPanel(roleTab1[0], roleTab1[1], 12, roleTab1[2], roleSelected == 1 ? 2440 : 2441, (roleSelected == 1));
                TipPanel.drawIconPanel(roleTab2[0], roleTab2[1], 12, roleTab2[2], roleSelected == 2 ? 2446 : 2447, (roleSelected == 2));
                TipPanel.drawIconPanel(roleTab3[0], roleTab3[1], 12, roleTab3[2], roleSelected == 3 ? 2438 : 2439, (roleSelected == 3));
                TipPanel.drawTextPanel(TipPanel.panelX + 2, roleTab1[1] + TipPanel.getFrameHeight(12) + 5, 10, contentW + 6, "", false);
                TipPanel.drawTextPanel(contentX - 3, TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH / 2 + 6, 10,
                        contentW + 6, "", false);
                // With no rows, the list area shows the network-request text while a request is in
                // flight, and the no-ranking text otherwise. roleSelected -1 is read as 0.
                if (ListManager.getItemCount(roleFamousTag) <= 0) {
                    int idx;
                    if ((idx = roleSelected) < 0)
                        idx = 0;
                    int listY = roleTab1[1] + TipPanel.getFrameHeight(12) + 5;
                    TipPanel.drawWindow(5, contentX, listY, contentW, TipPanel.panelHeight - listY - 5 - frameH);
                    TipPanel.drawOutlinedText(
                            roleRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(1903, "di_\u63d0\u793a\u65e0\u6392\u540d", null), contentX + 5, listY + 10, 8321219, 0, 0);
                    TipPanel.drawShadowedText(
                            roleRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(1903, "di_\u63d0\u793a\u65e0\u6392\u540d", null), TipPanel.panelX + 10, textY, TipPanel.panelX + 10, textY, contentW, UiDraw.getFontHeight(), 13421772, 0);
                } else {
                    short listY = ListManager.getList(roleFamousTag)[1];
                    // One label per role sub-ranking. The player's own rank from the last reply is
                    // appended to the chosen label.
                    String[] infoLabels = {"" +
                            LocaleStrings.localize(1882, "di_\u6807\u9898\u6211\u7684\u58f0\u671b\u6392\u540d", null) + ": ", "" +
                            LocaleStrings.localize(1883, "di_\u6807\u9898\u6211\u7684\u53d1\u5c55\u6392\u540d", null) + ": ", "" +
                            LocaleStrings.localize(1884, "di_\u6807\u9898\u6211\u7684\u519b\u4e8b\u6392\u540d", null) + ": ", "" +
                            LocaleStrings.localize(1885, "di_\u6807\u9898\u6211\u7684\u57ce\u6c60\u6392\u540d", null) + ": "};
                    TipPanel.drawShadowedText(infoLabels[roleSelected] +
                            roleRankRating[roleSelected], TipPanel.panelX + 10, textY, TipPanel.panelX + 10, textY, contentW, UiDraw.getFontHeight(), 13421772, 0);
                    ListManager.drawList(roleFamousTag, TipPanel.panelX + contentW - 5, listY, ListManager.getList(roleFamousTag)[3]);
                    // The clip is saved, narrowed to the list, then restored after the rows.
                    int[] oldClip = UiDraw.getClip();
                    UiDraw.setClip(TipPanel.panelX + 5, listY - 3, contentW, ListManager.getList(roleFamousTag)[3] + 3);
                    short scrollOffset = ListManager.getList(roleFamousTag)[4];
                    // Rows outside the viewport are skipped. For example, with rowHeight 26 and
                    // scroll offset 60, row offset 26 gives 26 + 26 - 60 = -8 and is skipped,
                    // while row offset 52 gives 18 and is drawn at listY - 8.
                    for (int i = 0; i < ListManager.getItemCount(roleFamousTag); i++) {
                        int itemOffsetY;
                        if ((itemOffsetY = ListManager.getItemOffset(roleFamousTag, i)) + rowHeight - scrollOffset > 0 &&
                                itemOffsetY - scrollOffset <= ListManager.getList(roleFamousTag)[3]) {
                            TipPanel.drawWindow(5, contentX, listY + itemOffsetY - scrollOffset, contentW - 15, rowHeight);
                            // A row is highlighted only while focus is on the list. The highlight
                            // frame is drawn after the row's text.
                            boolean isSelected = (roleCursor == 0 && ListManager.getSelected(roleFamousTag) == i);
                            UiDraw.drawText((i + 1) + ". " + roleRankNames[roleSelected][i], contentX + 5, listY + 5 + itemOffsetY - scrollOffset, 0, isSelected ? GameScreen.palette[0] : 8321219);

                            // The score is drawn 20 pixels after the end of the numbered name.
                            int textWidth = UiDraw.stringWidth((i + 1) + ". " + roleRankNames[roleSelected][i]);
                            UiDraw.drawText("(" +
                                    roleRankScores[roleSelected][i] + ")", contentX + 5 + textWidth + 20, listY + 5 + itemOffsetY - scrollOffset, 0, isSelected ? GameScreen.palette[0] : 8321219);
                            if (isSelected)
                                TipPanel.drawWindow(3, contentX - 2, listY + itemOffsetY - 3 - scrollOffset, contentW - 5 - 6, rowHeight + 6);
                        }
                    }
                    UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                }
            } else if (currentTab == 1) {
                drawGeneralList();
            } else if (currentTab == 2) {
                drawCountryList();
            } else if (currentTab == 3) {
                drawCorpsList();
            }
        } else {
            if (state == 2) {
                int roleStatus;
                if ((roleStatus = ClanDiscipleManager.getRoleStatus()) == -1) {
                    state = 1;
                } else if (roleStatus == 1) {
                    ClanDiscipleManager.renderView();
                }
            } else if (state == 3) {
                GeneralPanel.drawGeneralInfo2();
            } else if (state == 4) {
                CountryScreen.renderChangeDialog();
            } else if (state == 5) {
                drawCountryDetail();
            } else if (state == 6) {
                CountryScreen.render();
            } else if (state == 7) {
                CityInfoPanel.render();
            }
        }
        if (TipPanel.tipVisible && GameStateMachine.getState() == 34)
            TipPanel.drawTip();
    }

    /**
     * Runs the role tab control under roleCursor. Back clears the role cache and returns 0. Paging
     * queues a request only when no request is in flight and the target page is in range. Any
     * other control returns -1.
     */
    private static int handleRoleInput() {
        if (roleCursor == 4) {
            clearRoleData();
            return 0;
        }
        // Previous page: for example, current page 3 requests page 2, while page 1 does nothing.
        if (roleCursor == 1) {
            int page;
            if (roleSelected >= 0 && roleRankData != null && roleRankData[roleSelected] != null) {
                page = roleRankData[roleSelected][1];
                if (page > 1 &&
                        !roleRequested[roleSelected]) {
                    page--;
                    ListManager.removeItems(roleFamousTag);
                    requestRoleRankList(roleSelected,
                            page);
                    roleRequested[roleSelected] = true;
                }
            }
        } else if (roleCursor == 3) {
            int page;
            if (roleSelected >= 0 && roleRankData != null && roleRankData[roleSelected] != null) {
                page = roleRankData[roleSelected][1];
                // Next page stays below the total: with {5, 5}, nothing is requested.
                if (page < roleRankData[roleSelected][0] && !roleRequested[roleSelected]) {
                    page++;
                    ListManager.removeItems(roleFamousTag);
                    requestRoleRankList(roleSelected, page);
                    roleRequested[roleSelected] = true;
                }
            }
        } else if (roleCursor == 2 && roleSelected >= 0 && roleRankData != null && roleRankData[roleSelected] != null) {
            // Opens the numeric page window prefilled with the current page. update() reads and
            // validates what is typed on later frames.
            WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), roleRankData[roleSelected][1] +
                    "", 0, 1, 5, 1, false);
        } else if (roleCursor == 0) {
            // The player's own row opens the city info panel (state 7). Any other name requests
            // that role's info by name with id -1 and switches to state 2.
            if (roleRankNames[roleSelected][rankIndex].equals(PlayerInfo.getPlayerName())) {
                state = 7;
                GameStateMachine.setState(42);
                CityInfoPanel.initLayout();
            } else {
                state = 2;
                // Placeholders shown in the role panel until its reply fills the real values.
                ClanDiscipleManager.kingName = LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
                ClanDiscipleManager.adminName = LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
                ClanDiscipleManager.lastMode = 0;
                ClanDiscipleManager.cityName = LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
                ClanDiscipleManager.elapsedMs = 0L;
                ClanDiscipleManager.battleWins = 0L;
                ClanDiscipleManager.count = 0;
                ClanDiscipleManager.deadline = 0L;
                ClanDiscipleManager.armyName = LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
                ClanDiscipleManager.sendRoleInfoRequest(-1L, (roleRankNames[roleSelected][rankIndex]));
                ClanDiscipleManager.openPage(0);
                TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f", null));
                CountryScreen.beginRequest();
                CountryScreen.awaitResponse();
            }
        }
        return -1;
    }

    /**
     * Rebuilds the list with one row of rowHeight per cached name and selects row 0. When no names
     * are cached, the list stays empty.
     */
    private static void refreshRoleList() {
        ListManager.removeItems(roleFamousTag);
        if (roleRankNames != null && roleRankNames[roleSelected] != null)
            for (int i = 0; i < roleRankNames[roleSelected].length; i++)
                ListManager.setItemSize(roleFamousTag, rowHeight);
        ListManager.selectItem(roleFamousTag, 0);
    }

    /**
     * General tab counterpart of handleRoleInput. Back only returns 0 and keeps the cached data.
     * Next page is refused only on the last page, by comparing with !=. Focus on the list opens
     * the selected general in GeneralPanel and switches to state 3.
     */
    private static int handleGeneralInput() {
        if (generalRankIndex == 0)
            return 0;
        if (generalRankIndex == 1) {
            if (generalRankData != null && generalRankData[generalSelected] != null) {
                int page = generalRankData[generalSelected][1];
                if (!generalRequested[generalSelected] &&
                        page > 1) {
                    page--;
                    generalRequested[generalSelected] = true;
                    ListManager.removeItems(generalTopTag);
                    requestGeneralRankList(generalSelected, page);
                }
            }
        } else if (generalRankIndex == 3) {
            if (generalRankData != null && generalRankData[generalSelected] != null) {
                int page = generalRankData[generalSelected][1];
                if (!generalRequested[generalSelected] &&
                        generalRankData[generalSelected][0] != page) {
                    page++;
                    generalRequested[generalSelected] = true;
                    ListManager.removeItems(generalTopTag);
                    requestGeneralRankList(generalSelected, page);
                }
            }
        } else if (generalRankIndex == 4) {
            state = 3;
            // The stat arrays are passed in the order D, A, B, C, E, unlike the order in which
            // they were read.
            GeneralPanel.openGeneral(generalNames[generalSelected][generalCursor], generalFlags[generalSelected][generalCursor],
                    generalLevels[generalSelected][generalCursor], generalBoolFlags[generalSelected][generalCursor],
                    new short[]{generalStatD[generalSelected][generalCursor], generalStatA[generalSelected][generalCursor],
                            generalStatB[generalSelected][generalCursor], generalStatC[generalSelected][generalCursor],
                            generalStatE[generalSelected][generalCursor]}, generalIcons[generalSelected][generalCursor]);
            GeneralPanel.showGeneralPanel(2);
        } else if (generalRankIndex == 2 && generalRankData != null && generalRankData[generalSelected] != null) {
            WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), generalRankData[generalSelected][1] +
                    "", 0, 1, 5, 1, false);
        }
        return -1;
    }

    /**
     * Draws the general tab: the sub-ranking buttons, page controls and either a status message or
     * the visible rows. Rows of sub-ranking 0 show an icon, name, level and three stats; rows of
     * sub-ranking 1 show wins and win rate on three lines.
     */
    private static void drawGeneralList() {
        int btnH = TipPanel.getFrameHeight(8);
        int contentX = TipPanel.panelX + 5;
        UiDraw.getFontHeight();
        int contentW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
        TipPanel.drawTextPanel(contentX - 3, generalBtn0[1] + TipPanel.getFrameHeight(12), 10, contentW + 6, "", false);
        TipPanel.drawIconPanel(backBtn[0], backBtn[1], 8, backBtn[2], 2547, generalRankIndex == 0);
        UiDraw.getFontHeight();
        TipPanel.drawIconPanel(roleBtn1[0], roleBtn1[1], 8, roleBtn1[2], 2612, generalRankIndex == 1);
        String countLabel = LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null);
        if (generalSelected >= 0 && generalRankData != null && generalRankData[generalSelected] != null)
            countLabel = (generalRequested[generalSelected] ? (LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null)) : (generalRankData[generalSelected][1] + "/" +
                    generalRankData[generalSelected][0]));
        TipPanel.drawTextPanel(roleBtn2[0], roleBtn2[1], 8, roleBtn2[2], countLabel, generalRankIndex == 2);
        TipPanel.drawIconPanel(roleBtn3[0], roleBtn3[1], 8, roleBtn3[2], 2617, generalRankIndex == 3);
        TipPanel.drawIconPanel(generalBtn0[0], generalBtn0[1], 12, generalBtn0[2], generalSelected == 0 ? 2456 : 2457, generalSelected == 0);
        TipPanel.drawIconPanel(generalBtn1[0], generalBtn1[1], 12, generalBtn1[2], generalSelected == 1 ? 2448 : 2449, generalSelected == 1);
        TipPanel.drawTextPanel(contentX - 2, TipPanel.panelY + TipPanel.panelHeight - 5 - btnH - 3, 10, contentW + 6, "", false);
        // The status message mirrors the role tab's, using the general-empty text. A negative
        // generalSelected is read as 0.
        if (ListManager.getItemCount(generalTopTag) <= 0) {
            int idx;
            if ((idx = generalSelected) == -1 || idx < 0)
                idx = 0;
            int listY = tabRect[1] + TipPanel.getFrameHeight(12) + 10;
            TipPanel.drawWindow(5, contentX, listY, contentW, TipPanel.panelHeight - listY - 5 - btnH);
            TipPanel.drawOutlinedText(generalRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) :
                    LocaleStrings.localize(1904, "di_\u63d0\u793a\u5c06\u9886\u4fe1\u606f\u4e3a\u7a7a", null), contentX + 5, listY + 10,
                    8321219, 0, 0);
        } else {
            short listY = ListManager.getList(generalTopTag)[1];
            ListManager.drawList(generalTopTag, TipPanel.panelX + contentW - 5, listY, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - btnH / 2 - (TipPanel.panelY + 2 * UiDraw.getFontHeight() + btnH + 10) - 10);
            int[] oldClip = UiDraw.getClip();
            UiDraw.setClip(TipPanel.panelX + 5, listY - 3, contentW - 15, ListManager.getList(generalTopTag)[3]);
            short scrollOffset = ListManager.getList(generalTopTag)[4];
            for (int i = 0; i < ListManager.getItemCount(generalTopTag); i++) {
                int itemOffsetY;
                if ((itemOffsetY = ListManager.getItemOffset(generalTopTag, i)) + rowHeight - scrollOffset > 0 &&
                        itemOffsetY - scrollOffset <= ListManager.getList(generalTopTag)[3]) {
                    TipPanel.drawWindow(5, contentX, listY + itemOffsetY - scrollOffset, contentW - 15, rowHeight);
                    if (generalSelected == 0) {
                        int itemH = rowHeight;
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (generalRankIndex == 4 && ListManager.getSelected(generalTopTag) == itemIdx);
                        short iconId;
                        // The portrait frame comes from the row's icon id. It is centered
                        // vertically in the row using the tile height.
                        int iconH = GameScreen2.getTileY(iconId = TipPanel.pickFrame(generalIcons[0][itemIdx], 0), 0);
                        int iconW = GameScreen2.getTileX(iconId, 0);
                        int statIconH = GameScreen2.getTileY(2013, 0);
                        int statIconW = GameScreen2.getTileX(2013, 0);
                        // Centers the stat icon on the second text line. For example, font height
                        // 16 with a 12-pixel icon gives a gap of 2.
                        int lineGap = (UiDraw.getFontHeight() - statIconH) / 2;
                        GameScreen2.drawImage(iconId, itemX + 5, itemY + (itemH - iconH) / 2, 0);
                        // Two text lines are centered in the row. For example, rowHeight 60 with
                        // font height 16 puts the name line at offset 14.
                        UiDraw.drawText((itemIdx + 1) + ". " + generalNames[0][itemIdx] + "(" + generalLevels[0][itemIdx] + "\u7ea7)",
                                itemX + iconW + 5 + 5, itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2,
                                0, isSelected ? GameScreen.palette[0] : 8321219);
                        GameScreen2.drawImage(2013, itemX + iconW + 5 + 5, itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight() + lineGap, 0);
                        UiDraw.drawText("" + generalStatA[0][itemIdx], itemX + iconW + 5 + 5 + statIconW,
                                itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0, isSelected ? GameScreen.palette[0] : 8321219);
                        // itemX grows by 5 before each further stat, spacing the three icon/value
                        // pairs along the second line.
                        itemX += 5;
                        GameScreen2.drawImage(2012,
                                itemX + iconW + 5 + 5 + statIconW + UiDraw.stringWidth("" + generalStatA[0][itemIdx]),
                                itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight() + lineGap, 0);
                        UiDraw.drawText("" + generalStatB[0][itemIdx],
                                itemX + iconW + 5 + 5 + statIconW * 2 + UiDraw.stringWidth("" + generalStatA[0][itemIdx]),
                                itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0, isSelected ? GameScreen.palette[0] : 8321219);
                        itemX += 5;
                        GameScreen2.drawImage(2014,
                                itemX + iconW + 5 + 5 + statIconW * 2 + 2 * UiDraw.stringWidth("" + generalStatA[0][itemIdx]),
                                itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight() + lineGap, 0);
                        UiDraw.drawText("" + generalStatC[0][itemIdx],
                                itemX + iconW + 5 + 5 + statIconW * 3 + 2 * UiDraw.stringWidth("" + generalStatA[0][itemIdx]),
                                itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0, isSelected ? GameScreen.palette[0] : 8321219);
                    } else if (generalSelected == 1) {
                        int itemH = rowHeight;
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (generalRankIndex == 4 && ListManager.getSelected(generalTopTag) == itemIdx);
                        short iconId;
                        int iconH = GameScreen2.getTileY(iconId = TipPanel.pickFrame(generalIcons[1][itemIdx], 0), 0);
                        int iconW = GameScreen2.getTileX(iconId, 0);
                        GameScreen2.drawImage(iconId, itemX + 5, itemY + (itemH - iconH) / 2, 0);
                        // Three lines here: name, wins and win rate. With rowHeight 60 and font
                        // 16, they start at offset 6, 22 and 38.
                        UiDraw.drawText((itemIdx + 1) + ". " + generalNames[1][itemIdx] + "(" + generalLevels[1][itemIdx] + "\u7ea7)",
                                itemX + iconW + 5 + 5, itemY + (itemH - 3 * UiDraw.getFontHeight()) / 2, 0, isSelected ? GameScreen.palette[0] : 8321219);
                        // The stat lines are indented by the width of "1. " so they line up under
                        // the name text.
                        int textX = itemX + UiDraw.stringWidth("1. ");
                        UiDraw.drawText(LocaleStrings.localize(1886, "di_\u6807\u9898\u80dc\u5229\u6b21\u6570", null) + ": " + generalWins[itemIdx] + "",
                                textX + iconW + 5 + 5, itemY + (itemH - 3 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                        UiDraw.drawText(LocaleStrings.localize(1887, "di_\u6807\u9898\u80dc\u7387", null) + ": " + generalWinRate[itemIdx] + "%",
                                textX + iconW + 5 + 5, itemY + (itemH - 3 * UiDraw.getFontHeight()) / 2 + 2 * UiDraw.getFontHeight(), 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                    }
                    // The highlight follows scrollPos, the last list event position, not
                    // ListManager's selection.
                    if (scrollPos == i && generalRankIndex == 4)
                        TipPanel.drawWindow(3, contentX - 2, listY + itemOffsetY - 3 - scrollOffset, contentW - 5 - 6, rowHeight + 6);
                }
            }
            UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    /**
     * Uses the row count saved from the last reply of the selected sub-ranking.
     */
    private static void refreshGeneralList() {
        ListManager.removeItems(generalTopTag);
        // Sub-ranking 1 uses its own count, and any other value uses the count of sub-ranking 0.
        int count = generalSelected == 1 ? secondGeneralCount : firstGeneralCount;
        for (int i = 0; i < count; i++)
            ListManager.setItemSize(generalTopTag, rowHeight);
        ListManager.selectItem(generalTopTag, 0);
    }

    /**
     * Country tab counterpart. Cursor 4 opens the player's own country screen (state 6) when the
     * selected country's id equals PlayerInfo.getCap(). Otherwise it requests that country's
     * details and shows an info dialog.
     */
    private static int handleCountryInput() {
        if (countryCursor == 0)
            return 0;
        if (countryCursor == 1) {
            int page;
            // Previous page is queued only when no request is in flight and the current page is
            // above 1.
            if (!countryRequested[countrySelected] && (page = countryRankData[countrySelected][1]) > 1) {
                page--;
                ListManager.removeItems(countryTopTag);
                countryRequested[countrySelected] = true;
                requestCountryRankList(countrySelected, page);
            }
        } else if (countryCursor == 2 && countryRankData != null && countryRankData[countrySelected] != null) {
            WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), countryRankData[countrySelected][1] +
                    "", 0, 1, 5, 1, false);
        } else if (countryCursor == 3) {
            int page;
            // Next page is refused only when the current page equals the total.
            if (!countryRequested[countrySelected] && (page = countryRankData[countrySelected][1]) != countryRankData[countrySelected][0]) {
                page++;
                ListManager.removeItems(countryTopTag);
                countryRequested[countrySelected] = true;
                requestCountryRankList(countrySelected, page);
            }
        } else if (countryCursor == 4) {
            if (countryIds[countrySelected][countryRankIndex] == PlayerInfo.getCap()) {
                state = 6;
                CountryScreen.reset();
                GameStateMachine.setState(8);
            } else {
                CountryScreen.setCountryStatus(2);
                CountryScreen.sendCountryInfoRequest(countryIds[countrySelected][countryRankIndex], null, 1);
                TipPanel.showInfoDialog(LocaleStrings.localize(1905, "di_\u63d0\u793a\u8bf7\u56fd\u8be6\u60c5", null));
                CountryScreen.beginRequest();
                CountryScreen.awaitResponse();
            }
        }
        return -1;
    }

    /**
     * Draws the country tab: the info strip with the player's own position, four sub-ranking
     * buttons, page controls and rows. Each row's flag comes from CityMap for the row's code, and
     * the second line depends on the sub-ranking.
     */
    private static void drawCountryList() {
        int btnH = TipPanel.getFrameHeight(8);
        int contentX = TipPanel.panelX + 5;
        UiDraw.getFontHeight();
        int contentW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.panelY + 2 * TipPanel.getFrameHeight(8) + 5, contentW, listTop);
        TipPanel.drawIconPanel(backBtn[0], backBtn[1], 8, backBtn[2], 2547, countryCursor == 0);
        int textY = TipPanel.panelY + 2 * TipPanel.getFrameHeight(8) + 5 + 5;
        TipPanel.drawIconPanel(roleBtn1[0], roleBtn1[1], 8, roleBtn1[2], 2612, countryCursor == 1);
        String countLabel = LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null);
        if (countrySelected >= 0 && countryRankData != null && countryRankData[countrySelected] != null)
            countLabel = (countryRequested[countrySelected] ? (LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null)) : (countryRankData[countrySelected][1] + "/" +
                    countryRankData[countrySelected][0]));
        TipPanel.drawTextPanel(roleBtn2[0], roleBtn2[1], 8, roleBtn2[2], countLabel, countryCursor == 2);
        TipPanel.drawIconPanel(roleBtn3[0], roleBtn3[1], 8, roleBtn3[2], 2617, countryCursor == 3);
        TipPanel.drawIconPanel(countryBtn0[0], countryBtn0[1], 12, countryBtn0[2], countrySelected == 0 ? 2442 : 2443, (countrySelected == 0));
        TipPanel.drawIconPanel(countryBtn1[0], countryBtn1[1], 12, countryBtn1[2], countrySelected == 1 ? 2450 : 2451, (countrySelected == 1));
        TipPanel.drawIconPanel(countryBtn2[0], countryBtn2[1], 12, countryBtn2[2], countrySelected == 2 ? 2436 : 2437, (countrySelected == 2));
        TipPanel.drawIconPanel(countryBtn3[0], countryBtn3[1], 12, countryBtn3[2], countrySelected == 3 ? 2446 : 2447, (countrySelected == 3));
        TipPanel.drawTextPanel(contentX - 2, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - 5, 10, contentW + 4, "", false);
        if (ListManager.getItemCount(countryTopTag) <= 0) {
            int idx;
            if ((idx = countrySelected) == -1)
                idx = 0;
            // The empty-state box starts below both the sub-ranking row and the info strip.
            int listY = tabRect[1] + TipPanel.getFrameHeight(12) + listTop + 10 + 10;
            TipPanel.drawWindow(5, contentX, listY, contentW, TipPanel.panelHeight - listY - 5 - btnH);
            TipPanel.drawOutlinedText(countryRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) :
                    LocaleStrings.localize(1903, "di_\u63d0\u793a\u65e0\u6392\u540d", null), contentX + 5, listY + 10,
                    8321219, 0, 0);
            TipPanel.drawShadowedText(countryRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) :
                    LocaleStrings.localize(1903, "di_\u63d0\u793a\u65e0\u6392\u540d", null), TipPanel.panelX + 10, textY, TipPanel.panelX + 10, textY, contentW, UiDraw.getFontHeight(), 13421772, 0);
        } else {
            short listY = ListManager.getList(countryTopTag)[1];
            TipPanel.drawTextPanel(TipPanel.panelX + 2, listY - 8, 10, contentW + 4, "", false);
            // The player's own position in the selected sub-ranking, from the last reply.
            TipPanel.drawShadowedText((LocaleStrings.localize(2178, "di_\u6211\u7684\u56fd\u6392", null)) +
                    countryRankPos[countrySelected], TipPanel.panelX + 10, textY, TipPanel.panelX + 10, textY, contentW, UiDraw.getFontHeight(), 13421772, 0);
            ListManager.drawList(countryTopTag, TipPanel.panelX + contentW - 5, listY, ListManager.getList(countryTopTag)[3]);
            int[] oldClip = UiDraw.getClip();
            UiDraw.setClip(TipPanel.panelX + 5, listY - 3, contentW - 15, ListManager.getList(countryTopTag)[3]);
            short scrollOffset = ListManager.getList(countryTopTag)[4];
            for (int i = 0; i < ListManager.getItemCount(countryTopTag); i++) {
                int itemOffsetY;
                if ((itemOffsetY = ListManager.getItemOffset(countryTopTag, i)) + rowHeight - scrollOffset > 0 &&
                        itemOffsetY - scrollOffset <= ListManager.getList(countryTopTag)[3]) {
                    TipPanel.drawWindow(5, contentX, listY + itemOffsetY - scrollOffset, contentW - 15, rowHeight);
                    short iconId;
                    int iconH;
                    int iconW;
                    if (countrySelected == 0) {
                        int itemH = rowHeight;
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (countryCursor == 4 && ListManager.getSelected(countryTopTag) == itemIdx);
                        iconH = GameScreen2.getTileY(iconId = TipPanel.pickFrame(CityMap.getCountryId(countryCodes[0][itemIdx]), 0), 0);
                        iconW = GameScreen2.getTileX(iconId, 0);
                        GameScreen2.drawImage(iconId, itemX + 5, itemY + (itemH - iconH) / 2, 0);
                        // Sub-ranking 0 appends the country type name, looked up by the row's type
                        // value.
                        UiDraw.drawText((itemIdx + 1) + ". " + countryNames[0][itemIdx] + "(" +
                                        countryTypeNames[countryTypes[itemIdx]] +
                                        ")",
                                itemX + iconW + 5 + 5,
                                itemY +
                                        (itemH - 2 * UiDraw.getFontHeight()) / 2, 0,
                                isSelected ? GameScreen.palette[0] : 8321219);

                        int textX = itemX + UiDraw.stringWidth("1. ");
                        UiDraw.drawText(LocaleStrings.localize(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null) + ": " + cityPoolCounts[itemIdx] + "",
                                textX + iconW +
                                        5 + 5,
                                itemY +
                                        (itemH - 2 * UiDraw.getFontHeight()) / 2 +
                                        UiDraw.getFontHeight(), 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                    } else if (countrySelected == 1) {
                        int itemH = rowHeight;
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (countryCursor == 4 && ListManager.getSelected(countryTopTag) == itemIdx);
                        iconH = GameScreen2.getTileY(iconId = TipPanel.pickFrame(CityMap.getCountryId(countryCodes[1][itemIdx]), 0), 0);
                        iconW = GameScreen2.getTileX(iconId, 0);
                        GameScreen2.drawImage(iconId, itemX + 5, itemY + (itemH - iconH) / 2, 0);
                        UiDraw.drawText((itemIdx + 1) + ". " + countryNames[1][itemIdx],
                                itemX + iconW + 5 + 5,
                                itemY +
                                        (itemH - 2 * UiDraw.getFontHeight()) / 2, 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                        int textX = itemX + UiDraw.stringWidth("1. ");

                        UiDraw.drawText(LocaleStrings.localize(1892, "di_\u6807\u9898\u79d1\u6280", null) + ": " + techScores[itemIdx] + "",
                                textX + iconW +
                                        5 + 5,
                                itemY +
                                        (itemH - 2 * UiDraw.getFontHeight()) / 2 +
                                        UiDraw.getFontHeight(), 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                    } else if (countrySelected == 2) {
                        int itemH = rowHeight;
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (countryCursor == 4 && ListManager.getSelected(countryTopTag) == itemIdx);
                        iconH = GameScreen2.getTileY(iconId = TipPanel.pickFrame(CityMap.getCountryId(countryCodes[2][itemIdx]), 0), 0);
                        iconW = GameScreen2.getTileX(iconId, 0);
                        GameScreen2.drawImage(iconId, itemX + 5, itemY + (itemH - iconH) / 2, 0);
                        UiDraw.drawText((itemIdx + 1) + ". " + countryNames[2][itemIdx],
                                itemX + iconW + 5 + 5,
                                itemY +
                                        (itemH - 2 * UiDraw.getFontHeight()) / 2, 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                        int textX = itemX + UiDraw.stringWidth("1. ");

                        UiDraw.drawText(LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null) + ": " + memberCounts[itemIdx] + "", textX + iconW + 5 + 5, itemY + (itemH - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0, isSelected ? GameScreen.palette[0] : 8321219);
                    } else if (countrySelected == 3) {
                        int itemH = rowHeight;
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (countryCursor == 4 && ListManager.getSelected(countryTopTag) == itemIdx);
                        iconH = GameScreen2.getTileY(iconId = TipPanel.pickFrame(CityMap.getCountryId(countryCodes[3][itemIdx]), 0), 0);
                        iconW = GameScreen2.getTileX(iconId, 0);
                        GameScreen2.drawImage(iconId, itemX + 5, itemY + (itemH - iconH) / 2, 0);
                        // Sub-ranking 3 uses three lines: name, wins and win rate with a percent
                        // sign.
                        UiDraw.drawText((itemIdx + 1) + ". " + countryNames[3][itemIdx],
                                itemX + iconW + 5 + 5,
                                itemY +
                                        (itemH - 3 * UiDraw.getFontHeight()) / 2, 0,
                                isSelected ? GameScreen.palette[0] : 8321219);
                        int textX = itemX + UiDraw.stringWidth("1. ");

                        UiDraw.drawText(LocaleStrings.localize(1886, "di_\u6807\u9898\u80dc\u5229\u6b21\u6570", null) + ": " + winCounts[itemIdx] + "",
                                textX + iconW + 5 +
                                        5,
                                itemY +
                                        (itemH - 3 * UiDraw.getFontHeight()) / 2 +
                                        UiDraw.getFontHeight(),
                                0, isSelected ? GameScreen.palette[0] : 8321219);
                        UiDraw.drawText(LocaleStrings.localize(1887, "di_\u6807\u9898\u80dc\u7387", null) + ": " + winRates[itemIdx] + "%",
                                textX + iconW + 5 +
                                        5,
                                itemY +
                                        (itemH - 3 *
                                                UiDraw.getFontHeight()) / 2 +
                                        2 *
                                                UiDraw.getFontHeight(),
                                0, isSelected ? GameScreen.palette[0] : 8321219);
                    }
                    // As on the general tab, the highlight frame follows scrollPos while the list
                    // has focus.
                    if (scrollPos == i && countryCursor == 4)
                        TipPanel.drawWindow(3, contentX - 2, listY + itemOffsetY - 3 - scrollOffset, contentW - 5 - 6, rowHeight + 6);
                }
            }
            UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    /**
     * Row count comes from the cached id array, or is 0 when the sub-ranking has no data yet,
     * which leaves the list empty.
     */
    private static void refreshCountryList() {
        ListManager.removeItems(countryTopTag);
        int count = 0;
        if (countryIds != null && countryIds[countrySelected] != null)
            count = countryIds[countrySelected].length;
        for (int i = 0; i < count; i++)
            ListManager.setItemSize(countryTopTag, rowHeight);
        ListManager.selectItem(countryTopTag, 0);
    }

    /**
     * Corps tab counterpart. Back returns 0. Paging follows the same in-flight and range rules.
     * Cursor 4 requests the selected corps' info and shows an info dialog without changing state
     * here.
     */
    private static int handleCorpsInput() {
        if (corpsCursor == 0)
            return 0;
        if (corpsCursor == 1) {
            int page;
            if (!corpsRequested[corpsSelected] && corpsRankData != null && corpsRankData[corpsSelected] != null && (page = corpsRankData[corpsSelected][1]) > 1) {
                page--;
                ListManager.removeItems(corpsTopTag);
                corpsRequested[corpsSelected] = true;
                requestCorpsRankList(corpsSelected, page);
            }
        } else if (corpsCursor == 3) {
            if (!corpsRequested[corpsSelected]) {
                int page = corpsRankData[corpsSelected][1];
                if (corpsRankData[corpsSelected][0] != page) {
                    page++;
                    ListManager.removeItems(corpsTopTag);
                    corpsRequested[corpsSelected] = true;
                    requestCorpsRankList(corpsSelected, page);
                }
            }
        } else if (corpsCursor == 4) {
            CountryScreen.sendCountryCorpInfoRequest(corpsIds[corpsSelected][corpsRankIndex]);
            TipPanel.showInfoDialog(LocaleStrings.localize(1906, "di_\u63d0\u793a\u8bf7\u519b\u4fe1\u606f", null));
            CountryScreen.beginRequest();
            CountryScreen.awaitResponse();
        } else if (corpsCursor == 2 && corpsRankData != null && corpsRankData[corpsSelected] != null) {
            WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), corpsRankData[corpsSelected][1] +
                    "", 0, 1, 5, 1, false);
        }
        return -1;
    }

    /**
     * Draws the corps tab. Each row shows the name on the left and a wins label right-aligned
     * inside the panel.
     */
    private static void drawCorpsList() {
        int btnH = TipPanel.getFrameHeight(8);
        int contentX = TipPanel.panelX + 5;
        UiDraw.getFontHeight();
        int contentW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
        TipPanel.drawTextPanel(contentX - 2, tabRect[1] + TipPanel.getFrameHeight(12) + 5, 10, contentW + 4, "", false);
        TipPanel.drawIconPanel(backBtn[0], backBtn[1], 8, backBtn[2], 2547, corpsCursor == 0);
        UiDraw.getFontHeight();
        TipPanel.drawIconPanel(roleBtn1[0], roleBtn1[1], 8, roleBtn1[2], 2612, corpsCursor == 1);
        String countLabel = LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null);
        // Unlike the other tabs, the counter button is drawn only once page data exists for the
        // selected sub-ranking.
        if (corpsSelected >= 0 && corpsRankData != null && corpsRankData[corpsSelected] != null) {
            // page 0 of a non-empty ranking is shown as page 1
            countLabel = corpsRequested[corpsSelected] ? (LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null)) : ((corpsRankData[corpsSelected][1] == 0 && corpsRankData[corpsSelected][0] != 0 ? 1 : (int) corpsRankData[corpsSelected][1]) + "/" +
                    corpsRankData[corpsSelected][0]);
            TipPanel.drawTextPanel(roleBtn2[0], roleBtn2[1], 8, roleBtn2[2], countLabel, (corpsCursor == 2));
        }
        TipPanel.drawIconPanel(roleBtn3[0], roleBtn3[1], 8, roleBtn3[2], 2617, (corpsCursor == 3));
        TipPanel.drawIconPanel(corpsBtn0[0], corpsBtn0[1], 12, corpsBtn0[2], corpsSelected == 0 ? 2454 : 2455, (corpsSelected == 0));
        TipPanel.drawIconPanel(corpsBtn1[0], corpsBtn1[1], 12, corpsBtn1[2], corpsSelected == 1 ? 2444 : 2445, (corpsSelected == 1));
        TipPanel.drawTextPanel(contentX - 2, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - 5, 10, contentW + 4, "", false);
        if (ListManager.getItemCount(corpsTopTag) <= 0) {
            int idx;
            if ((idx = corpsSelected) == -1)
                idx = 0;
            int listY = tabRect[1] + TipPanel.getFrameHeight(12) + 5;
            TipPanel.drawWindow(5, contentX, listY, contentW, TipPanel.panelHeight - listY - 5 - btnH);
            // The empty text differs between the two sub-ranking buttons. The network-request text
            // replaces it while a request is in flight.
            if (corpsSelected == 0)
                TipPanel.drawOutlinedText(corpsRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) :
                        LocaleStrings.localize(1907, "di_\u63d0\u793a\u519b\u4e16\u6392\u7a7a", null),
                        contentX + 5, listY + 10, 8321219, 0, 0);
            else if (corpsSelected == 1)
                TipPanel.drawOutlinedText(corpsRequested[idx] ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) :
                        LocaleStrings.localize(1908, "di_\u63d0\u793a\u519b\u56fd\u6392\u7a7a", null),
                        contentX + 5, listY + 10, 8321219, 0, 0);
        } else {
            short listY = ListManager.getList(corpsTopTag)[1];
            ListManager.drawList(corpsTopTag, TipPanel.panelX + contentW - 5, listY, TipPanel.panelY + TipPanel.panelHeight - 2 - btnH - btnH / 2 - (TipPanel.panelY + 2 * UiDraw.getFontHeight() + btnH + 10) - 10);
            int[] oldClip = UiDraw.getClip();
            UiDraw.setClip(TipPanel.panelX + 5, listY - 3, contentW, ListManager.getList(corpsTopTag)[3]);
            short scrollOffset = ListManager.getList(corpsTopTag)[4];
            for (int i = 0; i < ListManager.getItemCount(corpsTopTag); i++) {
                int itemOffsetY;
                if ((itemOffsetY = ListManager.getItemOffset(corpsTopTag, i)) + rowHeight - scrollOffset > 0 &&
                        itemOffsetY - scrollOffset <= ListManager.getList(corpsTopTag)[3]) {
                    TipPanel.drawWindow(5, contentX, listY + itemOffsetY - scrollOffset, contentW - 15, rowHeight);
                    if (corpsSelected == 0) {
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (corpsCursor == 4 && ListManager.getSelected(corpsTopTag) == itemIdx);
                        UiDraw.drawText((itemIdx + 1) + ". " +
                                        corpsNames[0][itemIdx],
                                itemX + 5, itemY + 5, 0,
                                isSelected ? GameScreen.palette[0] : 8321219);

                        // Right-aligned 30 pixels inside the panel edge. For example, a panel at
                        // 10 with width 300 and a label 80 wide puts the label at x = 200.
                        countLabel = LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null) + ": " + corpsWins[0][itemIdx] + "";
                        UiDraw.drawText(countLabel, TipPanel.panelWidth + TipPanel.panelX - 30 - UiDraw.stringWidth(countLabel),
                                itemY + 5, 0, isSelected ? GameScreen.palette[0] : 8321219);
                    } else if (corpsSelected == 1) {
                        int itemY = listY + itemOffsetY - scrollOffset;
                        int itemX = contentX;
                        int itemIdx = i;
                        boolean isSelected = (corpsCursor == 4 && ListManager.getSelected(corpsTopTag) == itemIdx);
                        UiDraw.drawText((itemIdx + 1) + ". " +
                                        corpsNames[1][itemIdx],
                                itemX + 5, itemY + 5, 0,
                                isSelected ? GameScreen.palette[0] : 8321219);

                        countLabel = LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null) + ": " + corpsWins[1][itemIdx] + "";
                        UiDraw.drawText(countLabel, TipPanel.panelWidth + TipPanel.panelX - 30 - UiDraw.stringWidth(countLabel),
                                itemY + 5, 0, isSelected ? GameScreen.palette[0] : 8321219);
                    }
                    if (scrollPos == i && corpsCursor == 4)
                        TipPanel.drawWindow(3, contentX - 2, listY + itemOffsetY - 3 - scrollOffset, contentW - 5 - 6, rowHeight + 6);
                }
            }
            UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    /**
     * Rebuilds the corps list for sub-ranking 0 from the count of its last reply and selects row
     * 0.
     */
    private static void refreshCorpsA() {
        ListManager.removeItems(corpsTopTag);
        int count = corpsCount0;
        for (int i = 0; i < count; i++)
            ListManager.setItemSize(corpsTopTag, rowHeight);
        ListManager.selectItem(corpsTopTag, 0);
    }

    /**
     * Same as refreshCorpsA, using the count of sub-ranking 1.
     */
    private static void refreshCorpsB() {
        ListManager.removeItems(corpsTopTag);
        int count = corpsCount1;
        for (int i = 0; i < count; i++)
            ListManager.setItemSize(corpsTopTag, rowHeight);
        ListManager.selectItem(corpsTopTag, 0);
    }

    /**
     * Builds the corps detail view used by state 5: a menu holding a single return command at the
     * bottom right, and a scrollable ImageCache area sized to fit the intro text. state is not
     * changed here. Focus starts on the menu.
     */
    static void initCountryDetail() {
        String tag = RankScreen.countryDetailTag;
        String[] commandTags = {"countrydetail_return"};
        // Scaled margin. For example, a 360-pixel-wide screen gives 10, making the return button
        // 70 wide.
        int margin = 5 * ThreadUtil.getScreenWidth() / 180;
        int btnH = TipPanel.getFrameHeight(8);
        int btnW = 50 + margin * 2;
        detailW = ((short) (TipPanel.panelWidth - 10));
        detailH = ((short) (TipPanel.footerY - 15 - btnH));
        MenuManager.removeMenu(tag, true);
        CommandQueue.addPositionedCommand(commandTags[0], 8, 2547, 2547, "", btnW);
        // The return item is placed only when addGroup returns 0.
        if (MenuManager.addGroup(tag) == 0) {
            int btnY = TipPanel.panelY + TipPanel.panelHeight - 5 - btnH;
            MenuManager.addItemAt(tag, commandTags[0], TipPanel.panelX + TipPanel.panelWidth - 5 - btnW, btnY);
        }
        ImageCache.removeEntry(tag);
        ImageCache.addEntry(tag, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), detailW, detailH});
        ListManager.getSelected(countryDetailTag);
        int iconH = GameScreen2.getTileY(2126, 0);
        // The intro text comes from SessionConfig when inTeam is set, and from CountryScreen
        // otherwise.
        if (inTeam) {
            introText = SessionConfig.getTaskNoteB();
        } else {
            introText = CountryScreen.corpLeader;
        }
        // Scroll height = icon height + 5 + eight text lines + wrapped intro. For example, 40 + 5
        // + 8 × 16 + 48 = 221 with font height 16 and a 48-pixel intro.
        int contentH = iconH + 5 + 8 * UiDraw.getFontHeight() + TipPanel.measureText(introText, detailW - 20);
        ImageCache.setSize(tag, detailW, contentH);
        detailReady = 1;
    }

    /**
     * Draws state 5: a title bar, the corps name and leader above a divider, then the label/value
     * rows and the wrapped intro inside a clip that scrolls with the ImageCache entry.
     */
    private static void drawCountryDetail() {
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3120, false);
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));

        String tag = countryDetailTag;
        String[] labels;
        String[] infos;
        MenuManager.renderMenu(tag, detailReady == 1, false);

        int i2 = TipPanel.panelX + 5;
        int i = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, i2, i, detailW, detailH);
        i2 += 5;
        i += 5;
        // The name comes from the corps row selected when the detail was opened.
        UiDraw.drawText(LocaleStrings.localize(486, "di_\u6807\u9898\u519b\u56e2\u540d\u79f0", null) + ":" + corpsNames[corpsSelected][corpsRankIndex], (i2) + 5, (i) + 3, 0, 16383799);
        UiDraw.drawText(LocaleStrings.localize(1893, "di_\u6807\u9898\u56e2\u4e3b", null) + ": " + (inTeam ? SessionConfig.getTaskNoteC() : CountryScreen.captionText), (i2) + 5, (i) + 3 + UiDraw.getFontHeight(), 0, 13421772);
        i += 2 * UiDraw.getFontHeight() + 5;
        TipPanel.drawTextPanel(i2, i - 2, 10, detailW - 10, "", false);
        ImageCache.drawEntry(tag, i2 + detailW - 15, i + 3, detailH - 2 * UiDraw.getFontHeight() - 20);
        int[] oldClip = UiDraw.getClip();
        UiDraw.setClip(i2, i, detailW, detailH - 2 * UiDraw.getFontHeight() - 15);
        int clipTop = i;
        // Field 5 of the entry is subtracted as the scroll offset, so the rows move up as the
        // content scrolls.
        int contentY = i - ImageCache.getEntry(tag)[5];
        if (inTeam) {
            // inTeam shows six label/value pairs and the other branch shows five. In each branch,
            // labels and infos have equal length, which the drawing loop below relies on.
            labels = new String[]{LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null), LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null) + ":", LocaleStrings.localize(1897, "di_\u6807\u9898\u4e16\u754c\u6392\u884c", null) + ":", LocaleStrings.localize(1898, "di_\u6807\u9898\u56fd\u5bb6\u6392\u884c", null) + ":", LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null), LocaleStrings.localize(1900, "di_\u6807\u9898\u5ba3\u8a00", null) + ":"};
            infos = (new String[]{"" + SessionConfig.getTaskProgress() + "/" + SessionConfig.getTaskTarget(),
                    "" + corpsWins[corpsSelected][corpsRankIndex],
                    "" + SessionConfig.getTaskRewardA(),
                    "" + SessionConfig.getTaskRewardB(),
                    "" + SessionConfig.getTaskNoteA(),
                    "" + SessionConfig.getTaskNoteB()});
        } else {
            labels = new String[]{LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null), LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null) + ":", LocaleStrings.localize(1897, "di_\u6807\u9898\u4e16\u754c\u6392\u884c", null) + ":", LocaleStrings.localize(1898, "di_\u6807\u9898\u56fd\u5bb6\u6392\u884c", null) + ":", LocaleStrings.localize(1900, "di_\u6807\u9898\u5ba3\u8a00", null) + ":"};
            infos = (new String[]{"" + CountryScreen.corpLevel + "/" + CountryScreen.corpMembers,
                    "" + CountryScreen.corpFunds,
                    "" + CountryScreen.corpSlots,
                    "" + CountryScreen.corpTier,
                    "" + CountryScreen.corpLeader});
        }
        // Each value is drawn right after its label's width, one font line per pair.
        for (int i3 = 0; i3 < labels.length; i3++) {
            UiDraw.drawText(labels[i3], (i2), (contentY + i3 * UiDraw.getFontHeight()), 0, 3381657);
            UiDraw.drawText(infos[i3], (i2) + UiDraw.stringWidth(labels[i3]), (contentY + i3 * UiDraw.getFontHeight()), 0, 8321219);
        }
        // The intro starts below the last row. For example, five rows at font height 16 put it 80
        // pixels below contentY.
        int textY = contentY + infos.length * UiDraw.getFontHeight();
        UiDraw.setColor(3328089);
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(1901, "di_\u6807\u9898\u8bf4\u660e", null) +
                "\uff1a" + introText, (i2), textY, i2, clipTop, detailW - 20, detailH - 2 * UiDraw.getFontHeight() - 15);
        UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }


    /**
     * Drops all role ranking data. The next reply reallocates the four-slot arrays.
     */
    private static void clearRoleData() {
        roleRankData = null;
        roleRankNames = null;
        roleRankScores = null;
        roleRankRating = null;
        roleRankExtra = null;
    }

    /**
     * Queues a role ranking page request: one byte for the sub-ranking and one short for the page,
     * sent under message id 4464. The output stream is closed after its bytes are taken.
     */
    private static void requestRoleRankList(int tab, int page) {
        String streamId = "reqRoleRankList";
        DataReader.createOutput("reqRoleRankList");
        DataReader.writeByte(streamId, (byte)tab);
        DataReader.writeShort(streamId, (short)page);
        byte[] data = DataReader.toByteArray(streamId);
        DataReader.closeOutput(streamId);
        PacketBatch.addPayload((short)4464, data);
    }

    /**
     * Parses a role ranking reply: tab byte, total pages, current page, row count, a long, the
     * player's own rank, then per row a UTF name and a long score. The row count is a signed byte,
     * so a reply carries at most 127 rows.
     */
    public static void receiveRoleRankList(String streamId) {
        // Outer arrays are created lazily on the first reply after the cache was cleared. Each
        // reply then replaces only its own sub-ranking's slot.
        if (roleRankData == null) {
            roleRankData = new short[4][];
            roleRankNames = new String[4][];
            roleRankScores = new long[4][];
            roleRankRating = new int[4];
            roleRankExtra = new long[4];
        }
        byte tab = DataReader.readByte2(streamId);
        roleRankData[tab] = (new short[] {
                DataReader.readShort2(streamId), DataReader.readShort2(streamId)});
        byte rowCount = DataReader.readByte2(streamId);
        roleRankExtra[tab] = DataReader.readLong2(streamId);
        roleRankRating[tab] = DataReader.readInt2(streamId);
        roleRankNames[tab] = new String[rowCount];
        roleRankScores[tab] = new long[rowCount];
        for (int i = 0; i < rowCount; i++) {
            roleRankNames[tab][i] = DataReader.readUTF2(streamId);
            roleRankScores[tab][i] = DataReader.readLong2(streamId);
        }
        // The list is rebuilt only if this sub-ranking is on screen. The in-flight flag is cleared
        // either way.
        if (roleSelected == tab)
            refreshRoleList();
        roleRequested[tab] = false;
    }

    /**
     * General ranking page request: tab byte and page short under message id 4466.
     */
    private static void requestGeneralRankList(int tab, int page) {
        String streamId = "reqGeneralRankList";
        DataReader.createOutput("reqGeneralRankList");
        DataReader.writeByte(streamId, (byte)tab);
        DataReader.writeShort(streamId, (short)page);
        byte[] data = DataReader.toByteArray(streamId);
        DataReader.closeOutput(streamId);
        PacketBatch.addPayload((short)4466, data);
    }

    /**
     * Parses a general ranking reply. Every row starts with id, name, level, icon, a byte flag and
     * a boolean. Sub-ranking 0 then has the five stats. Other sub-rankings first add wins and win
     * rate, then the five stats.
     */
    public static void receiveGeneralRankList(String streamId) {
        if (generalRankData == null) {
            generalRankData = new short[2][];
            generalRankIds = new long[2][];
            generalNames = new String[2][];
            generalLevels = new byte[2][];
            generalIcons = new short[2][];
            generalFlags = new byte[2][];
            generalBoolFlags = new boolean[2][];
            generalStatA = new short[2][];
            generalStatB = new short[2][];
            generalStatC = new short[2][];
            generalStatE = new short[2][];
            generalStatD = new short[2][];
        }
        byte tab = DataReader.readByte2(streamId);
        generalRankData[tab] = (new short[] {
                DataReader.readShort2(streamId), DataReader.readShort2(streamId)});
        byte rowCount = DataReader.readByte2(streamId);
        generalRankIds[tab] = new long[rowCount];
        generalNames[tab] = new String[rowCount];
        generalLevels[tab] = new byte[rowCount];
        generalIcons[tab] = new short[rowCount];
        generalFlags[tab] = new byte[rowCount];
        generalBoolFlags[tab] = new boolean[rowCount];
        generalStatA[tab] = new short[rowCount];
        generalStatB[tab] = new short[rowCount];
        generalStatC[tab] = new short[rowCount];
        generalStatE[tab] = new short[rowCount];
        generalStatD[tab] = new short[rowCount];
        // Wins and win rate are single arrays rather than per-sub-ranking ones, so a reply for any
        // nonzero tab replaces them.
        if (tab != 0) {
            generalWins = new short[rowCount];
            generalWinRate = new byte[rowCount];
        }
        for (int i = 0; i < rowCount; i++) {
            generalRankIds[tab][i] = DataReader.readLong2(streamId);
            generalNames[tab][i] = DataReader.readUTF2(streamId);
            generalLevels[tab][i] = DataReader.readByte2(streamId);
            generalIcons[tab][i] = DataReader.readShort2(streamId);
            generalFlags[tab][i] = DataReader.readByte2(streamId);
            generalBoolFlags[tab][i] = DataReader.readBoolean2(streamId);
            if (tab == 0) {
                generalStatA[tab][i] = DataReader.readShort2(streamId);
                generalStatB[tab][i] = DataReader.readShort2(streamId);
                generalStatC[tab][i] = DataReader.readShort2(streamId);
                generalStatD[tab][i] = DataReader.readShort2(streamId);
                generalStatE[tab][i] = DataReader.readShort2(streamId);
                continue;
            }
            generalWins[i] = DataReader.readShort2(streamId);
            generalWinRate[i] = DataReader.readByte2(streamId);
            generalStatA[tab][i] = DataReader.readShort2(streamId);
            generalStatB[tab][i] = DataReader.readShort2(streamId);
            generalStatC[tab][i] = DataReader.readShort2(streamId);
            generalStatD[tab][i] = DataReader.readShort2(streamId);
            generalStatE[tab][i] = DataReader.readShort2(streamId);
        }
        // The stored counts let refreshGeneralList rebuild rows later without another request.
        if (tab == 0) {
            firstGeneralCount = rowCount;
        } else if (tab == 1) {
            secondGeneralCount = rowCount;
        }
        // When the reply's sub-ranking is on screen, its rows are rebuilt. Sub-ranking 1 repeats
        // refreshGeneralList's steps inline.
        if (generalSelected == tab)
            if (tab == 0) {
                refreshGeneralList();
            } else if (tab == 1) {
                ListManager.removeItems(generalTopTag);
                int count = secondGeneralCount;
                for (int j = 0; j < count; j++)
                    ListManager.setItemSize(generalTopTag, rowHeight);
                ListManager.selectItem(generalTopTag, 0);
            }
        generalRequested[tab] = false;
    }

    /**
     * Country ranking page request: tab byte and page short under message id 4468.
     */
    private static void requestCountryRankList(int tab, int page) {
        String streamId = "reqCountryRankList";
        DataReader.createOutput("reqCountryRankList");
        DataReader.writeByte(streamId, (byte)tab);
        DataReader.writeShort(streamId, (short)page);
        byte[] data = DataReader.toByteArray(streamId);
        DataReader.closeOutput(streamId);
        PacketBatch.addPayload((short)4468, data);
    }

    /**
     * Parses a country ranking reply: tab, total pages, current page, row count and the player's
     * own position. Each row holds id, name, a code used for the flag, and fields that depend on
     * the sub-ranking.
     */
    public static void receiveCountryRankList(String streamId) {
        if (countryRankData == null) {
            countryRankData = new short[4][];
            countryIds = new long[4][];
            countryNames = new String[4][];
            countryCodes = new String[4][];
            countryRankPos = new int[4];
        }
        byte tab = DataReader.readByte2(streamId);
        countryRankData[tab] = (new short[] {
                DataReader.readShort2(streamId), DataReader.readShort2(streamId)});
        byte rowCount = DataReader.readByte2(streamId);
        countryIds[tab] = new long[rowCount];
        countryNames[tab] = new String[rowCount];
        countryCodes[tab] = new String[rowCount];
        // Per-tab detail arrays are single arrays, so each reply for a tab replaces them whole.
        if (tab == 0) {
            countryTypes = new byte[rowCount];
            cityPoolCounts = new short[rowCount];
        } else if (tab == 1) {
            techScores = new short[rowCount];
        } else if (tab == 2) {
            memberCounts = new short[rowCount];
        } else if (tab == 3) {
            winCounts = new int[rowCount];
            winRates = new byte[rowCount];
        }
        countryRankPos[tab] = DataReader.readInt2(streamId);
        for (int i = 0; i < rowCount; i++) {
            countryIds[tab][i] = DataReader.readLong2(streamId);
            countryNames[tab][i] = DataReader.readUTF2(streamId);
            countryCodes[tab][i] = DataReader.readUTF2(streamId);
            if (tab == 0) {
                countryTypes[i] = DataReader.readByte2(streamId);
                cityPoolCounts[i] = DataReader.readShort2(streamId);
                continue;
            }
            if (tab == 1) {
                techScores[i] = DataReader.readShort2(streamId);
                continue;
            }
            if (tab == 2) {
                memberCounts[i] = DataReader.readShort2(streamId);
                continue;
            }
            if (tab == 3) {
                winCounts[i] = DataReader.readInt2(streamId);
                winRates[i] = DataReader.readByte2(streamId);
            }
        }
        // Here the flag is cleared before the list rebuild, the reverse of the role handler's
        // order.
        countryRequested[tab] = false;
        if (countrySelected == tab)
            refreshCountryList();
    }

    /**
     * Corps ranking page request: tab byte and page short under message id 4470.
     */
    private static void requestCorpsRankList(int tab, int page) {
        String streamId = "reqCountryCorpsRankList";
        DataReader.createOutput("reqCountryCorpsRankList");
        DataReader.writeByte(streamId, (byte)tab);
        DataReader.writeShort(streamId, (short)page);
        byte[] data = DataReader.toByteArray(streamId);
        DataReader.closeOutput(streamId);
        PacketBatch.addPayload((short)4470, data);
    }

    /**
     * Parses a corps ranking reply: tab, total pages, current page, row count, then per row a long
     * id, a UTF name and a long wins value.
     */
    public static void receiveCorpsRankList(String streamId) {
        if (corpsRankData == null) {
            corpsRankData = new short[2][];
            corpsIds = new long[2][];
            corpsNames = new String[2][];
            corpsWins = new long[2][];
        }
        byte tab = DataReader.readByte2(streamId);
        corpsRankData[tab] = (new short[] {
                DataReader.readShort2(streamId), DataReader.readShort2(streamId)});
        byte rowCount = DataReader.readByte2(streamId);
        corpsIds[tab] = new long[rowCount];
        corpsNames[tab] = new String[rowCount];
        corpsWins[tab] = new long[rowCount];
        for (int i = 0; i < rowCount; i++) {
            corpsIds[tab][i] = DataReader.readLong2(streamId);
            corpsNames[tab][i] = DataReader.readUTF2(streamId);
            corpsWins[tab][i] = DataReader.readLong2(streamId);
        }
        // Row counts are kept for refreshCorpsA and refreshCorpsB.
        if (tab == 0) {
            corpsCount0 = rowCount;
        } else if (tab == 1) {
            corpsCount1 = rowCount;
        }
        // The cleared flag is the one for the tab of this reply.
        corpsRequested[tab] = false;
        // Rows are rebuilt only when the reply's sub-ranking is the one shown.
        if (corpsSelected == tab)
            if (tab == 0) {
                refreshCorpsA();
            } else if (tab == 1) {
                refreshCorpsB();
            }
    }
}
