/*
 * Runs the per-frame input logic of the country screen: a tabbed panel with a left button, a tab
 * content area and a right button, plus several sub-views that take over the whole screen.
 * update() checks the static mode first. Mode 0 drives the five country tabs; mode 1 hands control
 * to a subMode panel (roles, ranks, city, membership management, announcements); modes 2 to 6 each
 * call one panel update and fall back to mode 0 when it returns 0. All state lives in static
 * fields shared with the layout, request and drawing methods. The rectangles a tab builds when it
 * is first selected must therefore exist before a later frame hit-tests them, and each list's
 * loaded flag keeps its page from being requested again until the tab is re-initialized.
 */
package unnamed;

public final class CountryScreen {
    /**
     * Read once, when the class is initialized. Every rectangle and padding derived from it keeps
     * the width seen at that moment, even if the display later reports a different size.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int topOffset;
    /**
     * Scales a 5-pixel gap from a 240-pixel reference width. For example, width 240 gives 5, width
     * 480 gives 10, and width 176 gives 880/240 = 3 after integer truncation. Static initializers
     * run top to bottom. This line must therefore stay below screenWidth: the qualified name would
     * still compile above it, but it would read 0.
     */
    private static int hPadding = 5 * CountryScreen.screenWidth / 240;
    /**
     * Same scaling against a 320-pixel reference height, so height 320 gives 5 and height 640
     * gives 10. Like hPadding, it keeps the value computed at class initialization.
     */
    private static int vPadding = 5 * CountryScreen.screenHeight / 320;
    /**
     * Depends on hPadding having been initialized first. With hPadding 5 it is 50, the same width
     * the reward tab computes locally for its normal buttons. The reward tab uses it for the
     * button placed on the fifth row.
     */
    private static int wideButtonWidth = 40 + 2 * CountryScreen.hPadding;
    /**
     * Cached line height used to size list rows. The trends and army row heights derive from it
     * and are raised to at least 50.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Set when a previous or next recruit page request is sent from the recruit menu. No branch
     * shown here reads it back.
     */
    private static boolean recruitPageChanged = false;
    /**
     * Top-level view selector for update(): 0 is the tabbed country screen, 1 delegates to
     * subMode, and 2 to 6 each run a single panel until it returns 0.
     */
    static int mode;
    private static short[][] tabImageIds = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
    private static short[] frameRect;
    private static short[] tabBarRect;
    private static short[] contentRect;
    private static short[] leftButtonRect;
    private static short[] rightButtonRect;
    private static short[] confirmButtonRect;
    /**
     * Which of the three regions owns key navigation in mode 0: 0 the left button, 1 the tab
     * content, 2 the right button. A confirm acts on whichever region is current.
     */
    private static int focusArea;
    /**
     * Mirrors the TabStrip "country" selection. When the strip reports a different index, update()
     * spends that frame building the new tab's layout instead of handling its input.
     */
    private static int currentTab;
    /**
     * Rows 0, 1 and 3 to 6 get their y coordinate refreshed every frame from the situation list
     * scroll. Row 2 is never updated here.
     */
    private static short[][] situationItemRects;
    private static short[] situationFirstRect;
    private static short[] situationSecondRect;
    private static short[] situationFourthRect;
    /**
     * 0 means the situation list itself has focus. 1 to 4 name the four hit areas: first, second,
     * the shared confirm rectangle and fourth, in that order.
     */
    private static byte situationFocus;
    private static int situationIndex;
    /**
     * Selects the panel run in mode 1. Values handled are 2, 4, 6, 8, 10, 12, 14, 16, 18 and 20;
     * any other value leaves the view open with result -1.
     */
    private static byte subMode;
    private static byte subFocus;
    static byte pageState;
    private static byte dialogFocus;
    private static byte cityTab;
    private static byte listFocus;
    private static byte detailFocus;
    /**
     * State of the membership management panel under subMode 8. 0 is the three-tab manage view, 2
     * the join settings, 4 the point panel, 6 member options, 8 the paged member list, 10 member
     * ranks and 12 a role detail page opened from the ranks.
     */
    private static byte manageMode;
    private static byte memberFocus;
    private static short[] manageRect;
    private static byte manageTab;
    private static boolean recruitLoaded;
    private static boolean pointLoaded;
    private static boolean vagrantLoaded;
    private static byte recruitFocus;
    private static byte joinSettingPage;
    /**
     * Page identifier for the recruit options screen, compared against joinSettingPage. Page 0 is
     * the join-mode chooser, and any other value leaves the settings screen inert.
     */
    private static byte joinOptionsPage = 1;
    private static byte pointFocus;
    private static int pointSelected;
    private static byte pointPanelMode;
    private static byte pointSubFocus;
    private static byte rankGroup;
    private static short[] rewardButton0Rect;
    private static byte rewardFocus;
    private static short[] rewardButton2Rect;
    private static short[] rewardButton3Rect;
    private static short[] rewardButton4Rect;
    private static byte trendsTab;
    private static byte trendsFocus;
    private static short[] trendsTab0Rect;
    private static short[] trendsTab1Rect;
    private static short[] bottomLeftRect;
    private static short[] bottomRightRect;
    private static short[] bottomMidRect;
    /**
     * Shared row height for whichever list is currently shown. Each tab initialization recomputes
     * it, so it is only valid for the active tab.
     */
    private static int rowHeight;
    private static boolean trendsLoaded0;
    private static boolean trendsLoaded1;
    /**
     * Active corp id from SessionConfig.getActiveTaskId(), with -1 meaning none. update() compares
     * it every frame in tab 3 and rebuilds the layout when it changes.
     */
    private static long corpId;
    /**
     * Sub-tab index shared by the corp and no-corp layouts. The value -1 makes the change check
     * treat the next frame as a switch, which reloads tab 0.
     */
    private static byte armyTab;
    private static byte armyFocus;
    private static short[] armyTab0Rect;
    private static short[] armyTab1Rect;
    private static short[] armyTab2Rect;
    private static short[] armyButton1Rect;
    private static short[] armyButton2Rect;
    private static short[] noCorpButtonRect;
    private static short[] noCorpTab0Rect;
    private static short[] noCorpTab1Rect;
    private static boolean noCorpList0Loaded;
    private static boolean noCorpList1Loaded;
    private static byte allyFocus;
    private static short[] allyButtonRect;
    private static boolean allyLoaded;
    /**
     * memberPages[0] holds index 0 as the upper page bound and index 1 as the page currently
     * shown. The page buttons and the "compage" jump window are checked against these.
     */
    private static short[][] memberPages;
    private static String[][] rankNames;
    private static byte memberListState;
    /**
     * One entry per trends sub-tab. Index 0 is the upper page bound and index 1 the page shown;
     * the jump window uses both.
     */
    private static short[][] trendsPages;
    /**
     * Index 0 is the page shown and index 1 the upper bound. The next-page menu item only sends a
     * request while [0] < [1].
     */
    private static short[] recruitPage;
    private static String[] pointNames;
    /**
     * Index 1 is reused as the starting page when the vagrant tab is reloaded, and only when it is
     * above 1.
     */
    private static short[] vagrantPage;
    static short[][] infoValues;
    static String[][] infoTexts;
    static String[][] infoLabels;
    /**
     * armyPages[tab][1] is the remembered page for each no-corp sub-tab. A value of 0 or less
     * falls back to page 1 when the list is reloaded.
     */
    private static short[][] armyPages;
    static short selectedCountry;
    static short selectedCity;
    private static long[] corpMemberIds;
    static String countryName;
    static int countryId;
    static int pendingRequest;
    static long requestTime;

    /**
     * Called once per frame. It consumes input through WindowRegistry and clears it after each
     * handled action, so later checks in the same frame do not see the same press twice.
     */
    public static void update() {
        // While a tip is showing, no other input is processed. A check result of 0 hides the tip
        // and ends the frame; any other result also falls through to the end without touching the
        // screen.
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() == 0) {
                TipPanel.setTipVisible(false);
                return;
            }
        } else {
            // Mode 0 handles navigation only while TipPanel reports action state 0. The confirm
            // step at the end runs for action state 2 or an explicit confirm key, whatever the tab
            // did.
            if (mode == 0) {
                int confirmPressed = 0;
                int actionState;
                if ((actionState = TipPanel.getActionState()) == 0) {
                    // Touch hits on the left or right button move focus there directly and record
                    // the action time. These are tested before anything else, so a hit on either
                    // button takes priority over tab input.
                    if (WindowRegistry.fillRect(1, leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3])) {
                        focusArea = 0;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3])) {
                        focusArea = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                        // Keys 1 and 2 step focusArea down and up between 0 and 2 only while focus
                        // is outside the tab content. Inside the content, each tab's own handler
                        // moves focus and reports a result that is mapped back to focusArea after
                        // the tab runs.
                        if (focusArea != 1) {
                            if (WindowRegistry.isKeyPressed(1)) {
                                if (focusArea > 0) {
                                    focusArea--;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(2)) {
                                if (focusArea < 2) {
                                    focusArea++;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                confirmPressed = 1;
                                WindowRegistry.clearInput();
                            }
                        }
                        // Gives the tab strip a chance to change tabs before the comparison below.
                        // A changed index is caught on the same frame and routed to the
                        // initialization branch.
                        TabStrip.handleKey("country", 2);
                        int selectedTab;
                        if ((selectedTab = TabStrip.getSelectedIndex("country")) == currentTab) {
                            int tabResult = -1;
                            if (currentTab == 0) {
                                // Tabs 0, 1 and 4 call the strip again with argument 1. Tabs 2 and
                                // 3 do not; they handle keys 8 and 4 themselves, stepping through
                                // their sub-tabs before spilling into the neighboring country tab.
                                TabStrip.handleKey("country", 1);
                                int result;
                                // Each tab block sets result to -1 to stay put, 0 to hand focus to
                                // the left button or 2 to hand it to the right button. The labeled
                                // break skips the default -1 on the way out.
                                situation: {
                                    if (WindowRegistry.fillRect(1, situationFirstRect[0], situationFirstRect[1], situationFirstRect[2], situationFirstRect[3])) {
                                        focusArea = 1;
                                        situationFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, situationSecondRect[0], situationSecondRect[1], situationSecondRect[2], situationSecondRect[3])) {
                                        focusArea = 1;
                                        situationFocus = 2;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                                        focusArea = 1;
                                        situationFocus = 3;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, situationFourthRect[0], situationFourthRect[1], situationFourthRect[2], situationFourthRect[3])) {
                                        focusArea = 1;
                                        situationFocus = 4;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        focusArea = 1;
                                        situationFocus = 3;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        // Button-to-button navigation only applies when one of the
                                        // four buttons is focused. Key 2 past button 4 returns 2
                                        // so focus moves to the right button, and key 1 below 1
                                        // lands on 0, returning focus to the list.
                                        if (focusArea == 1 && situationFocus != 0) {
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                WindowRegistry.clearInput();
                                                if (situationFocus >= 4) {
                                                    result = 2;
                                                    break situation;
                                                }
                                                situationFocus++;
                                            } else if (WindowRegistry.isKeyPressed(1)) {
                                                if (situationFocus > 0) {
                                                    situationFocus--;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                WindowRegistry.clearInput();
                                                selectAction();
                                            }
                                        }
                                        if (focusArea == 1) {
                                            // The list runs in mode 3 while no button is focused
                                            // and 2 otherwise. Its return value is decoded below:
                                            // -1 hands focus to the left button, 7 moves to button
                                            // 1, values of -100 or less return focus to the list,
                                            // and 10000 or more confirm a row.
                                            if ((situationIndex = ListManager.handleInput("situation", situationFocus == 0 ? 3 : 2)) == -1) {
                                                situationIndex = 0;
                                                result = 0;
                                                break situation;
                                            }
                                            if (situationIndex == 7) {
                                                situationFocus = 1;
                                            } else if (situationIndex <= -100) {
                                                focusArea = 1;
                                                situationFocus = 0;
                                                // The returned code is folded back to a row index,
                                                // then narrowed to a byte. For example, -102 gives
                                                // index 2, and only that row clears the action time.
                                                if ((situationIndex = (byte) (-situationIndex - 100)) == 2) {
                                                    TipPanel.clearActionTime();
                                                }
                                            } else if (situationIndex >= 10000) {
                                                focusArea = 1;
                                                situationFocus = 0;
                                                situationIndex -= 10000;
                                                selectAction();
                                            }
                                        }
                                        // Element 4 of the list descriptor is used as its scroll
                                        // offset. Each row rectangle's screen y is its list offset
                                        // minus scroll plus the content top. For example, offset
                                        // 60, scroll 20 and content y 40 give y 80, so touch tests
                                        // follow the scrolled rows.
                                        short scroll = ListManager.getList("situation")[4];
                                        situationItemRects[0][1] = (short) (ListManager.getItemOffset("situation", 0) - scroll + contentRect[1]);
                                        situationItemRects[1][1] = (short) (ListManager.getItemOffset("situation", 1) - scroll + contentRect[1]);
                                        situationItemRects[3][1] = (short) (ListManager.getItemOffset("situation", 3) - scroll + contentRect[1]);
                                        situationItemRects[4][1] = (short) (ListManager.getItemOffset("situation", 4) - scroll + contentRect[1]);
                                        situationItemRects[5][1] = (short) (ListManager.getItemOffset("situation", 5) - scroll + contentRect[1]);
                                        situationItemRects[6][1] = (short) (ListManager.getItemOffset("situation", 6) - scroll + contentRect[1]);
                                    }
                                    result = -1;
                                }
                                tabResult = result;
                            } else if (currentTab == 1) {
                                TabStrip.handleKey("country", 1);
                                int result;
                                // Five reward controls share rewardFocus. Buttons 2, 3, 0 and 4
                                // are stacked top to bottom in the content area, and 1 is the
                                // confirm rectangle below the tab bar. Key 131072 also selects 1.
                                reward: {
                                    if (WindowRegistry.fillRect(1, rewardButton0Rect[0], rewardButton0Rect[1], rewardButton0Rect[2], rewardButton0Rect[3])) {
                                        focusArea = 1;
                                        rewardFocus = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                                        focusArea = 1;
                                        rewardFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        focusArea = 1;
                                        rewardFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, rewardButton2Rect[0], rewardButton2Rect[1], rewardButton2Rect[2], rewardButton2Rect[3])) {
                                        focusArea = 1;
                                        rewardFocus = 2;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, rewardButton3Rect[0], rewardButton3Rect[1], rewardButton3Rect[2], rewardButton3Rect[3])) {
                                        focusArea = 1;
                                        rewardFocus = 3;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, rewardButton4Rect[0], rewardButton4Rect[1], rewardButton4Rect[2], rewardButton4Rect[3])) {
                                        focusArea = 1;
                                        rewardFocus = 4;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (focusArea == 1) {
                                        // Key 2 walks the controls in on-screen order 2, 3, 0, 4,
                                        // 1. Pressing it on 1, the last control, returns 2 and
                                        // passes focus to the right button.
                                        if (WindowRegistry.isKeyPressed(2)) {
                                            WindowRegistry.clearInput();
                                            if (rewardFocus == 1) {
                                                result = 2;
                                                break reward;
                                            }
                                            if (rewardFocus == 0) {
                                                rewardFocus = 4;
                                            } else if (rewardFocus == 2) {
                                                rewardFocus = 3;
                                            } else if (rewardFocus == 3) {
                                                rewardFocus = 0;
                                            } else if (rewardFocus == 4) {
                                                rewardFocus = 1;
                                            }
                                        } else if (WindowRegistry.isKeyPressed(1)) {
                                            WindowRegistry.clearInput();
                                            if (rewardFocus == 0) {
                                                rewardFocus = 3;
                                            } else if (rewardFocus == 3) {
                                                rewardFocus = 2;
                                            } else {
                                                if (rewardFocus == 2) {
                                                    result = 0;
                                                    break reward;
                                                }
                                                if (rewardFocus == 1) {
                                                    rewardFocus = 4;
                                                } else if (rewardFocus == 4) {
                                                    rewardFocus = 0;
                                                }
                                            }
                                        } else if (WindowRegistry.isKeyPressed(65536)) {
                                            WindowRegistry.clearInput();
                                            handleRewardAction();
                                        }
                                    }
                                    result = -1;
                                }
                                tabResult = result;
                            } else if (currentTab == 2) {
                                // The sub-tab and the action state are captured before any input
                                // is handled. A switch made this frame is then detected at the end
                                // of the block, and the list sees the action state from the start
                                // of the frame.
                                byte previousTrendsTab = trendsTab;
                                int trendsActionState = TipPanel.getActionState();
                                int result;
                                trends: {
                                    if (WindowRegistry.fillRect(1, trendsTab0Rect[0], trendsTab0Rect[1], trendsTab0Rect[2], trendsTab0Rect[3])) {
                                        trendsTab = 0;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, trendsTab1Rect[0], trendsTab1Rect[1], trendsTab1Rect[2], trendsTab1Rect[3])) {
                                        trendsTab = 1;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, bottomLeftRect[0], bottomLeftRect[1], bottomLeftRect[2], bottomLeftRect[3])) {
                                        trendsFocus = 1;
                                        focusArea = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, bottomMidRect[0], bottomMidRect[1], bottomMidRect[2], bottomMidRect[3])) {
                                        trendsFocus = 2;
                                        focusArea = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, bottomRightRect[0], bottomRightRect[1], bottomRightRect[2], bottomRightRect[3])) {
                                        trendsFocus = 3;
                                        focusArea = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        // Key 8 on the second sub-tab and key 4 on the first one
                                        // change the country tab (to 3 and 1 respectively) instead
                                        // of moving within this tab. The next frame then
                                        // initializes that tab.
                                        if (WindowRegistry.isKeyPressed(8)) {
                                            if (trendsTab == 1) {
                                                TabStrip.setSelectedIndex("country", 3);
                                                WindowRegistry.clearInput();
                                            } else {
                                                trendsTab++;
                                            }
                                        } else if (WindowRegistry.isKeyPressed(4)) {
                                            if (trendsTab == 0) {
                                                TabStrip.setSelectedIndex("country", 1);
                                                WindowRegistry.clearInput();
                                            } else {
                                                trendsTab--;
                                            }
                                        }
                                        // trendsFocus 0 is the news list and 1 to 3 are the bottom
                                        // buttons. Key 1 at focus 1 returns to the list, except
                                        // that an empty list has nothing to focus, so focus leaves
                                        // for the left button instead.
                                        if (trendsFocus != 0) {
                                            if (WindowRegistry.isKeyPressed(1)) {
                                                trendsFocus--;
                                                if (ListManager.getItemCount("trends") == 0 && trendsFocus == 0) {
                                                    result = 0;
                                                    break trends;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(2)) {
                                                if (trendsFocus >= 3) {
                                                    result = 2;
                                                    break trends;
                                                }
                                                trendsFocus++;
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                handleTrendsAction();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        // Whenever the list is empty, focus is forced onto the
                                        // first button. A returned value equal to the item count
                                        // means the cursor moved past the last row, which moves to
                                        // button 1, but only when the action state read at the
                                        // start was nonzero.
                                        int listResult = ListManager.handleInput("trends", focusArea == 1 ? 3 : 2);
                                        if (ListManager.getItemCount("trends") == 0 && trendsFocus == 0) {
                                            trendsFocus = 1;
                                        } else if (listResult >= 10000) {
                                            handleTrendsAction();
                                        } else if (listResult <= -100) {
                                            focusArea = 1;
                                            trendsFocus = 0;
                                        } else if (listResult == ListManager.getItemCount("trends") && focusArea == 1 && trendsActionState != 0) {
                                            trendsFocus = 1;
                                        } else if (listResult == -1) {
                                            result = 0;
                                            break trends;
                                        }
                                    }
                                    // A sub-tab switch, or the -1 left by tab initialization,
                                    // triggers refreshTrends. The first frame after entering the
                                    // tab therefore always fetches content.
                                    if (previousTrendsTab != trendsTab || trendsTab == -1) {
                                        refreshTrends();
                                    }
                                    String pageText;
                                    int page;
                                    // The page-jump window is accepted only if its text is
                                    // numeric, differs from the page shown, the sub-tab's loaded
                                    // flag is clear, and the number is between 1 and the bound in
                                    // index 0. For example, with bound 5 and page 2 shown, "4"
                                    // clears the list and requests page 4, while "9" or "2" is
                                    // ignored and the window stays open.
                                    if (!(pageText = WindowRegistry.getWindowText("CountryTrepage")).equals("") && ThreadUtil.isNumeric(pageText) && trendsPages != null
                                            && trendsPages[trendsTab] != null
                                            && !pageText.equals(new StringBuffer().append(trendsPages[trendsTab][1]).append("").toString())
                                            && (trendsTab == 0 ? !trendsLoaded0 : !trendsLoaded1) && (page = ThreadUtil.parseInt(pageText)) >= 1 && page <= trendsPages[trendsTab][0]) {
                                        ListManager.removeItems("trends");
                                        requestCountryNews(trendsTab, page);
                                        if (trendsTab == 0) {
                                            trendsLoaded0 = true;
                                        } else if (trendsTab == 1) {
                                            trendsLoaded1 = true;
                                        }
                                        WindowRegistry.removeWindow("CountryTrepage");
                                    }
                                    // The glass overlay is re-enabled every frame while the
                                    // current sub-tab's loaded flag is set. Within this method
                                    // those flags are only reset when the trends tab is
                                    // initialized again.
                                    if (trendsTab == 0 && trendsLoaded0 || trendsTab == 1 && trendsLoaded1) {
                                        TipPanel.enableGlass();
                                    }
                                    result = -1;
                                }
                                tabResult = result;
                            } else if (currentTab == 3) {
                                // The active corp id is re-read every frame. A change rebuilds
                                // either the no-corp or the corp layout and consumes the frame, so
                                // stale rectangles from the other layout are never hit-tested.
                                long previousCorpId = corpId;
                                corpId = SessionConfig.getActiveTaskId();
                                if (previousCorpId != corpId) {
                                    if (corpId == -1L) {
                                        layoutPanels();
                                    } else {
                                        initLayout();
                                    }
                                } else if (corpId == -1L) {
                                    byte previousArmyTab = armyTab;
                                    int result;
                                    noCorp: {
                                        if (WindowRegistry.fillRect(1, noCorpTab0Rect[0], noCorpTab0Rect[1], noCorpTab0Rect[2], noCorpTab0Rect[3])) {
                                            armyTab = 0;
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, noCorpTab1Rect[0], noCorpTab1Rect[1], noCorpTab1Rect[2], noCorpTab1Rect[3])) {
                                            armyTab = 1;
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, noCorpButtonRect[0], noCorpButtonRect[1], noCorpButtonRect[2], noCorpButtonRect[3])) {
                                            armyFocus = 1;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, bottomLeftRect[0], bottomLeftRect[1], bottomLeftRect[2], bottomLeftRect[3])) {
                                            armyFocus = 2;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, bottomMidRect[0], bottomMidRect[1], bottomMidRect[2], bottomMidRect[3])) {
                                            armyFocus = 3;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, bottomRightRect[0], bottomRightRect[1], bottomRightRect[2], bottomRightRect[3])) {
                                            armyFocus = 4;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else {
                                            // Key 8 on sub-tab 1 or key 4 on sub-tab 0 spills over
                                            // to country tab 4 or 2, mirroring the trends tab's
                                            // edge behavior.
                                            if (WindowRegistry.isKeyPressed(8)) {
                                                if (armyTab == 1) {
                                                    TabStrip.setSelectedIndex("country", 4);
                                                    WindowRegistry.clearInput();
                                                } else {
                                                    armyTab++;
                                                }
                                            } else if (WindowRegistry.isKeyPressed(4)) {
                                                if (armyTab == 0) {
                                                    TabStrip.setSelectedIndex("country", 2);
                                                    WindowRegistry.clearInput();
                                                } else {
                                                    armyTab--;
                                                }
                                            }
                                            if (armyFocus != 0) {
                                                if (WindowRegistry.isKeyPressed(1)) {
                                                    // Stepping up from button 1 reaches the list. If the
                                                    // list is empty, focus goes to the left button
                                                    // instead of resting on nothing.
                                                    if (--armyFocus == 0 && ListManager.getItemCount("tabarmy") == 0) {
                                                        result = 0;
                                                        break noCorp;
                                                    }
                                                    WindowRegistry.presentFrame();
                                                } else if (WindowRegistry.isKeyPressed(2)) {
                                                    if (armyFocus >= 4) {
                                                        result = 2;
                                                        break noCorp;
                                                    }
                                                    armyFocus++;
                                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                                    handleNoCorpAction();
                                                }
                                            }
                                            // Same result decoding as the trends list, with one
                                            // difference: reaching the end of the list with focus
                                            // in the content only moves to button 1 when the list
                                            // has rows.
                                            int listResult = ListManager.handleInput("tabarmy", focusArea == 1 && armyFocus == 0 ? 3 : 2);
                                            if (ListManager.getItemCount("tabarmy") == 0 && armyFocus == 0) {
                                                armyFocus = 1;
                                            } else if (listResult >= 10000) {
                                                handleNoCorpAction();
                                            } else if (listResult <= -100) {
                                                focusArea = 1;
                                                armyFocus = 0;
                                            } else if (listResult == ListManager.getItemCount("tabarmy") && focusArea == 1 && ListManager.getItemCount("tabarmy") != 0) {
                                                armyFocus = 1;
                                            } else if (listResult == -1) {
                                                result = 0;
                                                break noCorp;
                                            }
                                        }
                                        // On a sub-tab change each list is requested once. The
                                        // page is the remembered armyPages value when it is
                                        // positive, or 1 otherwise. A second visit only calls the
                                        // clear helpers instead of requesting again. Sub-tab -1 is
                                        // normalized to 0 here.
                                        if (previousArmyTab != armyTab || armyTab == -1) {
                                            if (armyTab != 0 && armyTab != -1) {
                                                if (armyTab == 1) {
                                                    if (!noCorpList1Loaded) {
                                                        ListManager.removeItems("tabarmy");
                                                        noCorpList1Loaded = true;
                                                        short page = 1;
                                                        // armyPages[1][1] of 3 restarts the list at page 3,
                                                        // while 0 or a missing armyPages array falls back to
                                                        // page 1.
                                                        if (armyPages != null && armyPages[1][1] > 0) {
                                                            page = armyPages[1][1];
                                                        }
                                                        requestArmyPage(1, page);
                                                    } else {
                                                        clearMemberListB();
                                                    }
                                                }
                                            } else {
                                                armyTab = 0;
                                                if (!noCorpList0Loaded) {
                                                    ListManager.removeItems("tabarmy");
                                                    short page = 1;
                                                    if (armyPages != null && armyPages[0][1] > 0) {
                                                        page = armyPages[0][1];
                                                    }
                                                    requestArmyPage(0, page);
                                                    noCorpList0Loaded = true;
                                                } else {
                                                    clearMemberListA();
                                                }
                                            }
                                        }
                                        // The glass overlay stays on while the shown sub-tab's
                                        // list is marked loaded.
                                        if (armyTab == 0 && noCorpList0Loaded || armyTab == 1 && noCorpList1Loaded) {
                                            TipPanel.enableGlass();
                                        }
                                        result = -1;
                                    }
                                    tabResult = result;
                                } else {
                                    // Corp view with three sub-tabs. Tab hits and keys 8 and 4 are
                                    // handled first. Key 8 on tab 2 and key 4 on tab 0 change the
                                    // country tab, to 4 and 2. A sub-tab that changed this frame
                                    // is initialized below instead of receiving input.
                                    byte previousArmyTab = armyTab;
                                    if (WindowRegistry.fillRect(1, armyTab0Rect[0], armyTab0Rect[1], armyTab0Rect[2], armyTab0Rect[3])) {
                                        armyTab = 0;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, armyTab1Rect[0], armyTab1Rect[1], armyTab1Rect[2], armyTab1Rect[3])) {
                                        armyTab = 1;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, armyTab2Rect[0], armyTab2Rect[1], armyTab2Rect[2], armyTab2Rect[3])) {
                                        armyTab = 2;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(8)) {
                                        if (armyTab == 2) {
                                            TabStrip.setSelectedIndex("country", 4);
                                        } else {
                                            armyTab++;
                                        }
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(4)) {
                                        if (armyTab == 0) {
                                            TabStrip.setSelectedIndex("country", 2);
                                        } else {
                                            armyTab--;
                                        }
                                        WindowRegistry.clearInput();
                                    }
                                    int result;
                                    corp: {
                                        // Input reaches a sub-tab only if it did not change this
                                        // frame and is not the -1 reset value. Otherwise the else
                                        // branch rebuilds that sub-tab's list.
                                        if (previousArmyTab == armyTab && armyTab != -1) {
                                            if (armyTab == 0) {
                                                // Hits on the two army buttons, the confirm
                                                // rectangle or key 131072 set armyFocus 1 to 3. They
                                                // return 1, which puts focus into the content
                                                // region.
                                                if (WindowRegistry.fillRect(1, armyButton1Rect[0], armyButton1Rect[1], armyButton1Rect[2], armyButton1Rect[3])) {
                                                    armyFocus = 1;
                                                    TipPanel.markActionTime();
                                                    WindowRegistry.clearInput();
                                                    result = 1;
                                                } else if (WindowRegistry.fillRect(1, armyButton2Rect[0], armyButton2Rect[1], armyButton2Rect[2], armyButton2Rect[3])) {
                                                    armyFocus = 2;
                                                    TipPanel.markActionTime();
                                                    WindowRegistry.clearInput();
                                                    result = 1;
                                                } else if (WindowRegistry.fillRect(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                                                    armyFocus = 3;
                                                    TipPanel.markActionTime();
                                                    WindowRegistry.clearInput();
                                                    result = 1;
                                                } else if (WindowRegistry.isKeyPressed(131072)) {
                                                    armyFocus = 3;
                                                    TipPanel.markActionTime();
                                                    WindowRegistry.clearInput();
                                                    result = 1;
                                                } else {
                                                    // A confirmed list row (10000 or more) runs
                                                    // handleCorpAction at once with the list keeping
                                                    // focus. Button navigation below treats focus 3 as
                                                    // the last button, so key 2 there returns 2 and
                                                    // moves to the right button.
                                                    int listResult = ListManager.handleInput("tabarmy", focusArea == 1 && armyFocus == 0 ? 3 : 2);
                                                    if (ListManager.getItemCount("tabarmy") == 0 && armyFocus == 0) {
                                                        armyFocus = 1;
                                                    } else if (listResult >= 10000) {
                                                        focusArea = 1;
                                                        armyFocus = 0;
                                                        handleCorpAction();
                                                    } else if (listResult <= -100) {
                                                        focusArea = 1;
                                                        armyFocus = 0;
                                                    } else if (listResult == ListManager.getItemCount("tabarmy") && focusArea == 1 && ListManager.getItemCount("tabarmy") != 0) {
                                                        armyFocus = 1;
                                                    } else if (listResult == -1) {
                                                        result = 0;
                                                        break corp;
                                                    }
                                                    if (armyFocus != 0) {
                                                        if (WindowRegistry.isKeyPressed(1)) {
                                                            if (--armyFocus == 0 && ListManager.getItemCount("tabarmy") == 0) {
                                                                result = 0;
                                                                break corp;
                                                            }
                                                            WindowRegistry.presentFrame();
                                                        } else if (WindowRegistry.isKeyPressed(2)) {
                                                            if (armyFocus >= 3) {
                                                                result = 2;
                                                                break corp;
                                                            }
                                                            armyFocus++;
                                                        } else if (WindowRegistry.isKeyPressed(65536)) {
                                                            WindowRegistry.clearInput();
                                                            handleCorpAction();
                                                        }
                                                    }
                                                    // Five checkbox items of the "amryinfo" menu follow
                                                    // list rows 1, 2, 3, 5 and 6; rows 0 and 4 have
                                                    // none. Each y is row offset minus scroll plus
                                                    // content top plus one frame height. For example,
                                                    // offset 80, scroll 30, top 40 and frame 20 give y
                                                    // 110.
                                                    short scroll = ListManager.getList("tabarmy")[4];
                                                    int selected = ListManager.getSelected("tabarmy");
                                                    int frameHeight = TipPanel.getFrameHeight(12);
                                                    String menuName = "amryinfo";
                                                    String[] itemNames = {"armycheck0", "armycheck1", "armycheck2",
                                                            "armycheck3", "armycheck4"};
                                                    int itemX = MenuManager.getItemX(menuName, itemNames[0]);
                                                    MenuManager.setItemPosition(menuName, itemNames[0], itemX, ListManager.getItemOffset("tabarmy", 1) - scroll + contentRect[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[1], itemX, ListManager.getItemOffset("tabarmy", 2) - scroll + contentRect[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[2], itemX, ListManager.getItemOffset("tabarmy", 3) - scroll + contentRect[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[3], itemX, ListManager.getItemOffset("tabarmy", 5) - scroll + contentRect[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[4], itemX, ListManager.getItemOffset("tabarmy", 6) - scroll + contentRect[1] + frameHeight);
                                                    // Maps the selected list row onto the matching menu
                                                    // item, so row 5 highlights item 3. Any row without
                                                    // a checkbox sets selection -1.
                                                    if (selected == 1) {
                                                        MenuManager.setSelected(menuName, 0);
                                                    } else if (selected == 2) {
                                                        MenuManager.setSelected(menuName, 1);
                                                    } else if (selected == 3) {
                                                        MenuManager.setSelected(menuName, 2);
                                                    } else if (selected == 5) {
                                                        MenuManager.setSelected(menuName, 3);
                                                    } else if (selected == 6) {
                                                        MenuManager.setSelected(menuName, 4);
                                                    } else {
                                                        MenuManager.setSelected(menuName, -1);
                                                    }
                                                    result = -1;
                                                }
                                            } else if (armyTab == 1) {
                                                // An empty list with focus in the content and no
                                                // button focused can only be left: key 1 returns 0
                                                // (left button) and key 2 returns 2 (right button).
                                                if (ListManager.getItemCount("tabarmy") == 0 && armyFocus == 0 && focusArea == 1) {
                                                    if (WindowRegistry.isKeyPressed(1)) {
                                                        result = 0;
                                                    } else if (WindowRegistry.isKeyPressed(2)) {
                                                        result = 2;
                                                    } else {
                                                        result = -1;
                                                    }
                                                } else {
                                                    int listResult;
                                                    if ((listResult = ListManager.handleInput("tabarmy", focusArea == 1 && armyFocus == 0 ? 3 : 2)) >= 10000) {
                                                        focusArea = 1;
                                                        armyFocus = 0;
                                                        result = -1;
                                                    } else if (listResult <= -100) {
                                                        focusArea = 1;
                                                        armyFocus = 0;
                                                        result = -1;
                                                    } else if (listResult == ListManager.getItemCount("tabarmy") && focusArea == 1 && ListManager.getItemCount("tabarmy") != 0) {
                                                        armyFocus = 1;
                                                        result = -1;
                                                    } else if (listResult == -1) {
                                                        result = 0;
                                                    } else {
                                                        result = -1;
                                                    }
                                                }
                                            } else if (armyTab == 2) {
                                                // Sub-tab 2 has a single button, the confirm
                                                // rectangle as armyFocus 1. Key 2 there leaves for
                                                // the right button. With an empty list, key 2 from
                                                // the list position moves onto that button instead
                                                // of leaving.
                                                if (WindowRegistry.fillRect(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                                                    armyFocus = 1;
                                                    focusArea = 1;
                                                    WindowRegistry.clearInput();
                                                    result = -1;
                                                } else {
                                                    if (armyFocus != 0) {
                                                        if (WindowRegistry.isKeyPressed(1)) {
                                                            if (armyFocus > 0) {
                                                                armyFocus--;
                                                            }
                                                            WindowRegistry.presentFrame();
                                                        } else {
                                                            if (WindowRegistry.isKeyPressed(2)) {
                                                                WindowRegistry.presentFrame();
                                                                result = 2;
                                                                break corp;
                                                            }
                                                            if (WindowRegistry.isKeyPressed(65536)) {
                                                                WindowRegistry.clearInput();
                                                            }
                                                        }
                                                    }
                                                    if (ListManager.getItemCount("tabarmy") == 0 && armyFocus == 0 && focusArea == 1) {
                                                        if (WindowRegistry.isKeyPressed(1)) {
                                                            result = 0;
                                                        } else {
                                                            if (WindowRegistry.isKeyPressed(2)) {
                                                                armyFocus = 1;
                                                            }
                                                            result = -1;
                                                        }
                                                    } else {
                                                        int listResult;
                                                        if ((listResult = ListManager.handleInput("tabarmy", focusArea == 1 && armyFocus == 0 ? 3 : 2)) >= 10000) {
                                                            focusArea = 1;
                                                            armyFocus = 0;
                                                            result = -1;
                                                        } else if (listResult <= -100) {
                                                            focusArea = 1;
                                                            armyFocus = 0;
                                                            result = -1;
                                                        } else if (listResult == ListManager.getItemCount("tabarmy") && focusArea == 1
                                                                && ListManager.getItemCount("tabarmy") != 0) {
                                                            armyFocus = 1;
                                                            result = -1;
                                                        } else if (listResult == -1) {
                                                            result = 0;
                                                        } else {
                                                            result = -1;
                                                        }
                                                    }
                                                }
                                            } else {
                                                result = -1;
                                            }
                                        } else {
                                            // Re-initializing sub-tab 1 or 2 clears the list,
                                            // shrinks its height by one frame height for the
                                            // sub-tab strip, selects row 0 and returns focus to
                                            // the list.
                                            if (armyTab != 0 && armyTab != -1) {
                                                if (armyTab == 1) {
                                                    // Two text lines plus padding per row, raised to at
                                                    // least 50. For example, lineHeight 16 gives 40,
                                                    // which becomes 50, and lineHeight 22 gives 52.
                                                    if ((rowHeight = 2 * (lineHeight + 4)) < 50) {
                                                        rowHeight = 50;
                                                    }
                                                    ListManager.removeItems("tabarmy");
                                                    ListManager.getList("tabarmy")[3] = (short) (contentRect[3] - TipPanel.getFrameHeight(12));
                                                    ListManager.selectItem("tabarmy", 0);
                                                    armyFocus = 0;
                                                } else if (armyTab == 2) {
                                                    rowHeight = lineHeight + 6;
                                                    ListManager.removeItems("tabarmy");
                                                    ListManager.getList("tabarmy")[3] = (short) (contentRect[3] - TipPanel.getFrameHeight(12));
                                                    ListManager.selectItem("tabarmy", 0);
                                                    armyFocus = 0;
                                                }
                                            } else {
                                                // Sub-tab 0, or the -1 reset, rebuilds the corp info
                                                // view. The member info request is only sent when no
                                                // member ids are cached yet and the active id is
                                                // positive.
                                                armyTab = 0;
                                                initCorpInfo();
                                                if (corpMemberIds == null && SessionConfig.getActiveTaskId() > 0L) {
                                                    sendCountryCorpInfoRequest(SessionConfig.getActiveTaskId());
                                                }
                                            }
                                            result = -1;
                                        }
                                    }
                                    tabResult = result;
                                }
                            } else if (currentTab == 4) {
                                TabStrip.handleKey("country", 1);
                                int result;
                                // Ally tab: the confirm rectangle and key 131072 focus button 1,
                                // and the ally button focuses 2. Key 2 past button 2 returns 2,
                                // and key 1 from button 1 returns to the list or, if it is empty,
                                // to the left button.
                                ally: {
                                    if (WindowRegistry.fillRect(1, confirmButtonRect[0], confirmButtonRect[1], confirmButtonRect[2], confirmButtonRect[3])) {
                                        focusArea = 1;
                                        allyFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, allyButtonRect[0], allyButtonRect[1], allyButtonRect[2], allyButtonRect[3])) {
                                        focusArea = 1;
                                        allyFocus = 2;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        focusArea = 1;
                                        allyFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        if (focusArea == 1 && allyFocus != 0) {
                                            if (WindowRegistry.isKeyPressed(1)) {
                                                if (--allyFocus == 0 && ListManager.getItemCount("ally") == 0) {
                                                    result = 0;
                                                    break ally;
                                                }
                                                WindowRegistry.presentFrame();
                                            } else if (WindowRegistry.isKeyPressed(2)) {
                                                if (allyFocus >= 2) {
                                                    result = 2;
                                                    break ally;
                                                }
                                                allyFocus++;
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                handleAllyAction();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        // The ally list only takes input while focus is in the
                                        // content region, so left and right button navigation does
                                        // not scroll it.
                                        if (focusArea == 1) {
                                            int listResult = ListManager.handleInput("ally", focusArea == 1 && allyFocus == 0 ? 3 : 2);
                                            if (ListManager.getItemCount("ally") == 0 && allyFocus == 0) {
                                                allyFocus = 1;
                                            } else if (listResult >= 10000) {
                                                handleAllyAction();
                                            } else if (listResult <= -100) {
                                                focusArea = 1;
                                                allyFocus = 0;
                                            } else if (listResult == ListManager.getItemCount("ally") && focusArea == 1 && ListManager.getItemCount("ally") != 0) {
                                                allyFocus = 1;
                                            } else if (listResult == -1) {
                                                result = 0;
                                                break ally;
                                            }
                                        }
                                    }
                                    if (allyLoaded) {
                                        TipPanel.enableGlass();
                                    }
                                    result = -1;
                                }
                                tabResult = result;
                            }
                            // Maps the tab handler's result onto focusArea: 1 content, 0 left
                            // button, 2 right button. The -1 result leaves focus unchanged.
                            if (tabResult == 1) {
                                focusArea = 1;
                            } else if (tabResult == 0) {
                                focusArea = 0;
                            } else if (tabResult == 2) {
                                focusArea = 2;
                            }
                        } else {
                            // Entering a tab only builds its layout or sends its first request.
                            // Keys on this frame are not passed to the new tab.
                            currentTab = selectedTab;
                            if (selectedTab == 0) {
                                initSituationTab();
                            } else if (currentTab == 1) {
                                // Reward layout: buttons are right-aligned at content x + width -
                                // 5 - buttonWidth, stepped down by one frame height plus 5. For
                                // example, with hPadding 5, content {10, 60, 220, 200} and frame
                                // height 20, buttons are 50 wide at x 175, with rows at y 65, 90
                                // and 115, and the wide button at y 165.
                                int buttonHeight = TipPanel.getFrameHeight(8);
                                int buttonWidth = 40 + 2 * hPadding;
                                int rowStep = TipPanel.getFrameHeight(8) + 5;
                                rewardButton0Rect = new short[]{(short) (contentRect[0] + contentRect[2] - 5 - buttonWidth), (short) (contentRect[1] + 5 + rowStep * 2),
                                        (short) buttonWidth, (short) buttonHeight};
                                confirmButtonRect = new short[]{tabBarRect[0], (short) (tabBarRect[1] + tabBarRect[3] + 3), (short) (buttonWidth + 10), (short) buttonHeight};
                                rewardButton2Rect = new short[]{(short) (contentRect[0] + contentRect[2] - 5 - buttonWidth), (short) (contentRect[1] + 5), (short) buttonWidth,
                                        (short) buttonHeight};
                                rewardButton3Rect = new short[]{(short) (contentRect[0] + contentRect[2] - 5 - buttonWidth), (short) (contentRect[1] + 5 + rowStep), (short) buttonWidth,
                                        (short) buttonHeight};
                                rewardButton4Rect = new short[]{(short) (contentRect[0] + contentRect[2] - 5 - wideButtonWidth), (short) (contentRect[1] + 5 + rowStep * 4), (short) wideButtonWidth,
                                        (short) buttonHeight};
                                rewardFocus = 1;
                                focusArea = 1;
                            } else if (currentTab == 2) {
                                // Trends rows are two lines plus padding, at least 50. The list is
                                // placed one frame height below the content top to leave room for
                                // the two sub-tab buttons.
                                if ((rowHeight = (short) (2 * (lineHeight + 2))) < 50) {
                                    rowHeight = 50;
                                }
                                // ListManager.clearAll drops every registered list. Only "trends"
                                // exists afterwards, so any other list must be re-created by its
                                // own tab initialization.
                                ListManager.clearAll();
                                ListManager.addList("trends",
                                        new short[]{contentRect[0], (short) (contentRect[1] + TipPanel.getFrameHeight(12)), contentRect[2], (short) (contentRect[3] - TipPanel.getFrameHeight(12))});
                                int buttonWidth = 40 + 2 * hPadding;
                                int buttonHeight = TipPanel.getFrameHeight(12);
                                // gap is the space left after four button widths, divided by
                                // three. For example, width 220 with 50-pixel buttons gives (220 -
                                // 200) / 3 = 6, placing the bottom buttons at tab bar x, x + 56
                                // and x + 112.
                                int gap = (contentRect[2] - buttonWidth * 4) / 3;
                                trendsTab0Rect = new short[]{(short) (contentRect[0] + 5), contentRect[1], (short) buttonWidth, (short) buttonHeight};
                                trendsTab1Rect = new short[]{(short) (contentRect[0] + 5 + buttonWidth + 5), contentRect[1], (short) buttonWidth, (short) buttonHeight};
                                short buttonY = (short) (tabBarRect[1] + tabBarRect[3] + 3);
                                bottomLeftRect = new short[]{tabBarRect[0], buttonY, (short) buttonWidth, (short) buttonHeight};
                                bottomMidRect = new short[]{(short) (tabBarRect[0] + gap + buttonWidth), buttonY, (short) buttonWidth, (short) buttonHeight};
                                bottomRightRect = new short[]{(short) (tabBarRect[0] + 2 * (gap + buttonWidth)), buttonY, (short) buttonWidth, (short) buttonHeight};
                                trendsFocus = 0;
                                // The -1 sub-tab forces refreshTrends on the next frame. Clearing
                                // both loaded flags and the jump window lets every page be
                                // requested again.
                                trendsTab = -1;
                                trendsLoaded0 = false;
                                trendsLoaded1 = false;
                                WindowRegistry.removeWindow("CountryTrepage");
                            } else if (currentTab == 3) {
                                // Tab 3 records the active id so the per-frame comparison starts
                                // from the current value. It then builds the layout that matches
                                // it.
                                if ((corpId = SessionConfig.getActiveTaskId()) == -1L) {
                                    layoutPanels();
                                } else {
                                    initLayout();
                                }
                            } else if (currentTab == 4) {
                                int allyPage = 1;
                                String streamName = "reqCountryAlliance";
                                // The alliance request is a one-byte flag written to a named
                                // output stream, turned into a byte array and queued under packet
                                // id 5156. The stream is closed before the payload is queued, and
                                // the layout is built right after sending.
                                DataReader.createOutput("reqCountryAlliance");
                                DataReader.writeByte(streamName, (byte) 1);
                                byte[] payload = DataReader.toByteArray(streamName);
                                DataReader.closeOutput(streamName);
                                PacketBatch.addPayload((short) 5156, payload);
                                initAllyLayout();
                            }
                        }
                    } else {
                        // Key 262144 or an icon click sends focus straight to the right button and
                        // records the action time, so the confirm step below can act on it.
                        focusArea = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    }
                }
                // Confirm handling: the left button asks for a country change using the player's
                // name and shows a waiting dialog. Content focus runs the current tab's action; in
                // tab 3 with a corp, only sub-tab 0 has one. The right button clears menus and
                // commands and leaves to the default game state.
                if (actionState == 2 || confirmPressed != 0) {
                    if (focusArea == 0) {
                        requestCountryChange(-1L, PlayerInfo.getPlayerName());
                        TipPanel.showInfoDialog(LocaleStrings.localize(326, "di_\u8054\u7f51\u6362\u56fd\u4fe1\u606f", null));
                        return;
                    }
                    if (focusArea == 1) {
                        if (currentTab == 0) {
                            selectAction();
                            return;
                        }
                        if (currentTab == 1) {
                            handleRewardAction();
                            return;
                        }
                        if (currentTab == 2) {
                            handleTrendsAction();
                            return;
                        }
                        if (currentTab == 3) {
                            if (corpId == -1L) {
                                handleNoCorpAction();
                                return;
                            }
                            if (armyTab == 0) {
                                handleCorpAction();
                            }
                            return;
                        }
                        if (currentTab == 4) {
                            handleAllyAction();
                            return;
                        }
                    } else if (focusArea == 2) {
                        WindowRegistry.clearInput();
                        MenuManager.clearAll();
                        CommandQueue.clearAll();
                        GameStateMachine.goToDefaultState();
                    }
                }
                return;
            }
            // In mode 1 every subMode panel returns a result. 0 closes the sub-view, restores mode
            // 0 and rebuilds the situation tab; any other value keeps the panel open.
            if (mode == 1) {
                int result;
                if (subMode != 0) {
                    if (subMode == 2) {
                        int roleStatus;
                        // Role status 0 closes the panel and -1 is reset to start over. Status 1
                        // defers to the manager's tick result; any other status waits.
                        if ((roleStatus = ClanDiscipleManager.getRoleStatus()) == 0) {
                            result = 0;
                        } else if (roleStatus == -1) {
                            ClanDiscipleManager.resetRoleStatus();
                            result = -1;
                        } else if (roleStatus == 1) {
                            result = ClanDiscipleManager.handleInput();
                        } else {
                            result = -1;
                        }
                    } else if (subMode == 4) {
                        result = RankScreen.update();
                        int rankScreenResult = result;
                    } else if (subMode == 6) {
                        result = updateCityPanel();
                    } else if (subMode == 18) {
                        // Dialog state 0 returns to the city panel. State 1 with a player input
                        // result of 0 rebuilds the city panel but restores the previously selected
                        // city tab index, and sets cityTab to -1.
                        int dialogState;
                        if ((dialogState = BattleScreen.getDialogState()) == 0) {
                            subMode = 6;
                        } else {
                            if (dialogState == 1 && BattleScreen.pollPlayerInput() == 0) {
                                int cityIndex = TabStrip.getSelectedIndex("city");
                                initCityPanel();
                                cityTab = -1;
                                TabStrip.setSelectedIndex("city", cityIndex);
                                subMode = 6;
                            }
                        }
                        result = -1;
                    } else if (subMode == 8) {
                        // Paged member list. List results move focus between the rows (memberFocus
                        // 0) and the page menu (1). Moving past the last row, or an empty list,
                        // puts focus on the menu.
                        if (manageMode == 8) {
                            int memberActionState = TipPanel.getActionState();
                            int memberConfirmed = 0;
                            if (memberActionState == 0) {
                                int listResult = ListManager.handleInput("member", memberFocus == 0 ? 3 : 2);
                                if (ListManager.getItemCount("member") == 0 && memberFocus == 0) {
                                    memberFocus = 1;
                                } else if (listResult == ListManager.getItemCount("member") && memberFocus == 0) {
                                    memberFocus = 1;
                                    WindowRegistry.clearInput();
                                } else if (listResult <= -100) {
                                    memberFocus = 0;
                                } else if (listResult >= 10000) {
                                    memberFocus = 0;
                                    memberConfirmed = 1;
                                }
                                // The action state is read again after the list may have changed
                                // it. Key 1 on menu item 0 returns focus to the rows. Key 262144
                                // jumps to the menu's last used slot, one below its first free
                                // slot.
                                if ((memberActionState = TipPanel.getActionState()) == 0) {
                                    if (MenuManager.getSelected("member") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                        memberFocus = 0;
                                        WindowRegistry.clearInput();
                                    }
                                    if (WindowRegistry.isKeyPressed(262144)) {
                                        memberFocus = 1;
                                        TipPanel.markActionTime();
                                        MenuManager.setSelected("member", MenuManager.firstFreeSlot("member") - 1);
                                        WindowRegistry.clearInput();
                                    }
                                    String selection;
                                    // The poll result ending in "2" counts as a confirm and ending
                                    // in "1" only moves focus to the menu. This assumes
                                    // pollSelection returns a non-null string.
                                    if ((selection = MenuManager.pollSelection("member", memberFocus == 1 ? 3 : 2)).endsWith("2")) {
                                        memberConfirmed = 1;
                                        WindowRegistry.clearInput();
                                    } else if (selection.endsWith("1")) {
                                        memberFocus = 1;
                                    }
                                }
                            }
                            String pageText;
                            int page;
                            // The "compage" window jumps to a typed page when the text is numeric,
                            // differs from the current page in memberPages[0][1], and is between 1
                            // and memberPages[0][0]. Resetting memberListState marks the list as
                            // waiting for the new page.
                            if (!(pageText = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageText) && memberPages != null && memberPages[0] != null
                                    && !pageText.equals(new StringBuffer().append(memberPages[0][1]).append("").toString())
                                    && (page = ThreadUtil.parseInt(pageText)) >= 1 && page <= memberPages[0][0]) {
                                TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
                                requestRolesList(4, page);
                                memberListState = 0;
                                WindowRegistry.removeWindow("compage");
                            }
                            // Menu items are 0 back to the manage tabs, 1 previous page, 2 open
                            // the page-input window prefilled with the current page, 3 next page
                            // and 4 leave mode 1 entirely. Previous and next only send a request
                            // when the current page is strictly inside the bounds.
                            if ((memberActionState == 2 || memberConfirmed != 0) && memberFocus != 0 && memberFocus == 1) {
                                byte menuSelected;
                                if ((menuSelected = MenuManager.getSelected("member")) == 0) {
                                    manageMode = 0;
                                    closeMemberList();
                                    GameScreen.skipFrame = true;
                                    result = -1;
                                } else if (menuSelected == 1) {
                                    if (memberPages[0][1] > 1) {
                                        TipPanel.showInfoDialog(LocaleStrings.localize(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", null));
                                        requestRolesList(4, memberPages[0][1] - 1);
                                        memberListState = 0;
                                    }
                                    result = -1;
                                } else if (menuSelected == 2) {
                                    WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null),
                                            new StringBuffer().append(memberPages[0][1]).append("").toString(), 0, 1, 5, 1,
                                            false);
                                    result = -1;
                                } else if (menuSelected == 3) {
                                    if (memberPages[0][1] < memberPages[0][0]) {
                                        TipPanel.showInfoDialog(LocaleStrings.localize(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", null));
                                        requestRolesList(4, memberPages[0][1] + 1);
                                        memberListState = 0;
                                    }
                                    result = -1;
                                } else if (menuSelected == 4) {
                                    CommandQueue.clearAll();
                                    MenuManager.clearAll();
                                    result = 0;
                                } else {
                                    result = -1;
                                }
                            } else {
                                result = -1;
                            }
                        } else if (manageMode == 0) {
                            // The manage tab strip is polled first, and a tab change is handled
                            // like the country tabs. That frame loads the new tab's data once, and
                            // input resumes on the next frame.
                            byte previousManageTab = manageTab;
                            TabStrip.handleKey("manage", 3);
                            manageTab = (byte) TabStrip.getSelectedIndex("manage");
                            int manageResult;
                            if (previousManageTab == manageTab) {
                                int tabResult = -1;
                                if (previousManageTab == 0) {
                                    int recruitActionState = TipPanel.getActionState();
                                    int recruitConfirmed = 0;
                                    if (recruitActionState == 0) {
                                        // The recruit list and its menu share the same focus rules
                                        // as the member list, with recruitFocus 0 for rows and 1
                                        // for the menu.
                                        int listResult = ListManager.handleInput("recruit", recruitFocus == 0 ? 3 : 2);
                                        if (ListManager.getItemCount("recruit") == 0 && recruitFocus == 0) {
                                            recruitFocus = 1;
                                        } else if (listResult == ListManager.getItemCount("recruit") && recruitFocus == 0) {
                                            recruitFocus = 1;
                                            WindowRegistry.clearInput();
                                        } else if (listResult <= -100) {
                                            recruitFocus = 0;
                                        } else if (listResult >= 10000) {
                                            recruitFocus = 0;
                                            recruitConfirmed = 1;
                                        }
                                        if ((recruitActionState = TipPanel.getActionState()) == 0) {
                                            if (MenuManager.getSelected("recruit") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                                recruitFocus = 0;
                                                WindowRegistry.clearInput();
                                            }
                                            if (WindowRegistry.isKeyPressed(262144)) {
                                                recruitFocus = 1;
                                                TipPanel.markActionTime();
                                                MenuManager.setSelected("recruit", MenuManager.firstFreeSlot("recruit") - 1);
                                                WindowRegistry.clearInput();
                                            }
                                            String selection;
                                            if ((selection = MenuManager.pollSelection("recruit", recruitFocus == 1 ? 3 : 2)).endsWith("2")) {
                                                recruitConfirmed = 1;
                                            } else if (selection.endsWith("1")) {
                                                recruitFocus = 1;
                                            }
                                        }
                                    }
                                    int recruitResult;
                                    recruit: {
                                        // Confirming a row opens the recruit options page. Menu
                                        // items 0 and 1 send join control codes 0 and 1 for the
                                        // current page; 2 opens the join-mode chooser; 3 and 5
                                        // step the page within recruitPage bounds; 6 returns 0.
                                        if (recruitActionState == 2 || recruitConfirmed != 0) {
                                            if (recruitFocus == 0) {
                                                manageMode = 2;
                                                joinSettingPage = joinOptionsPage;
                                                openJoinSettings();
                                            } else if (recruitFocus == 1) {
                                                byte menuSelected;
                                                if ((menuSelected = MenuManager.getSelected("recruit")) == 0) {
                                                    sendJoinCtrl(0, -1L, null, recruitPage[0]);
                                                    TipPanel.showInfoDialog(LocaleStrings.localize(411, "di_\u8054\u7f51\u5168\u90e8\u6279\u51c6", null));
                                                } else if (menuSelected == 1) {
                                                    sendJoinCtrl(1, -1L, null, recruitPage[0]);
                                                    TipPanel.showInfoDialog(LocaleStrings.localize(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", null));
                                                } else if (menuSelected == 2) {
                                                    manageMode = 2;
                                                    joinSettingPage = 0;
                                                    openJoinSettings();
                                                } else if (menuSelected == 3) {
                                                    if (recruitPage[0] > 1) {
                                                        sendJoinListRequest(recruitPage[0] - 1);
                                                        recruitPageChanged = true;
                                                    }
                                                    // The info dialog is shown even when the current
                                                    // page is already the first and no request is sent.
                                                    TipPanel.showInfoDialog(LocaleStrings.localize(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", null));
                                                } else if (menuSelected != 4) {
                                                    if (menuSelected == 5) {
                                                        if (recruitPage[0] < recruitPage[1]) {
                                                            sendJoinListRequest(recruitPage[0] + 1);
                                                            recruitPageChanged = true;
                                                        }
                                                        TipPanel.showInfoDialog(LocaleStrings.localize(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", null));
                                                    } else if (menuSelected == 6) {
                                                        // A 0 from any manage tab does not close the screen.
                                                        // The block after the tab handling turns it into the
                                                        // paged member list and requests page 1.
                                                        recruitResult = 0;
                                                        break recruit;
                                                    }
                                                }
                                            }
                                        }
                                        recruitResult = -1;
                                    }
                                    tabResult = recruitResult;
                                } else if (previousManageTab == 1) {
                                    int pointActionState = TipPanel.getActionState();
                                    int pointConfirmed = 0;
                                    if (pointActionState == 0) {
                                        // The selected row is saved before the list processes
                                        // input, so the point panel opened later sees the row that
                                        // was active at the start of the frame.
                                        pointSelected = ListManager.getSelected("point");
                                        int listResult = ListManager.handleInput("point", pointFocus == 0 ? 3 : 2);
                                        if (ListManager.getItemCount("point") == 0 && pointFocus == 0) {
                                            pointFocus = 1;
                                        } else if (listResult == ListManager.getItemCount("point") && pointFocus == 0) {
                                            pointFocus = 1;
                                            WindowRegistry.clearInput();
                                        } else if (listResult <= -100) {
                                            pointFocus = 0;
                                        } else if (listResult >= 10000) {
                                            pointFocus = 0;
                                            pointConfirmed = 1;
                                        }
                                        if ((pointActionState = TipPanel.getActionState()) == 0) {
                                            if (MenuManager.getSelected("point") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                                pointFocus = 0;
                                                WindowRegistry.clearInput();
                                            }
                                            if (WindowRegistry.isKeyPressed(262144)) {
                                                pointFocus = 1;
                                                TipPanel.markActionTime();
                                                MenuManager.setSelected("point", MenuManager.firstFreeSlot("point") - 1);
                                                WindowRegistry.clearInput();
                                            }
                                            String selection;
                                            if ((selection = MenuManager.pollSelection("point", pointFocus == 1 ? 3 : 2)).endsWith("2")) {
                                                pointConfirmed = 1;
                                            } else if (selection.endsWith("1")) {
                                                pointFocus = 1;
                                            }
                                        }
                                    }
                                    int pointResult;
                                    // Confirming a row opens the point panel in panel mode 2,
                                    // while menu item 0 opens it in panel mode 0. Menu item 1
                                    // returns 0, which switches to the member list.
                                    if (pointActionState == 2 || pointConfirmed != 0) {
                                        if (pointFocus == 0) {
                                            manageMode = 4;
                                            pointPanelMode = 2;
                                            openPointPanel();
                                            pointResult = -1;
                                        } else if (pointFocus == 1) {
                                            byte menuSelected;
                                            if ((menuSelected = MenuManager.getSelected("point")) == 0) {
                                                manageMode = 4;
                                                pointPanelMode = 0;
                                                openPointPanel();
                                                pointResult = -1;
                                            } else if (menuSelected == 1) {
                                                pointResult = 0;
                                            } else {
                                                pointResult = -1;
                                            }
                                        } else {
                                            pointResult = -1;
                                        }
                                    } else {
                                        pointResult = -1;
                                    }
                                    tabResult = pointResult;
                                } else if (previousManageTab == 2) {
                                    tabResult = updateWalker();
                                }
                                manageResult = tabResult;
                            } else {
                                // Each manage tab loads at most once until its flag is cleared.
                                // Recruit restarts from its remembered page when above 1. Points
                                // are requested (packet 5142) only when initPointList leaves
                                // pointNames null. Vagrants restart from vagrantPage[1] when above
                                // 1.
                                if (previousManageTab != manageTab || previousManageTab == -1) {
                                    if (manageTab == 0 && !recruitLoaded) {
                                        short page = 1;
                                        if (recruitPage != null && recruitPage[0] > 1) {
                                            page = recruitPage[0];
                                        }
                                        sendJoinListRequest(page);
                                        recruitLoaded = true;
                                        initRecruitList();
                                    } else if (manageTab == 1 && !pointLoaded) {
                                        pointNames = null;
                                        initPointList();
                                        if (pointNames == null) {
                                            ListManager.removeItems("point");
                                            PacketBatch.addPayload((short) 5142, new byte[]{0});
                                            pointLoaded = true;
                                        }
                                    } else if (manageTab == 2 && !vagrantLoaded) {
                                        short page = 1;
                                        if (vagrantPage != null && vagrantPage[1] > 1) {
                                            page = vagrantPage[1];
                                        }
                                        vagrantLoaded = true;
                                        sendVagrantListRequest(page);
                                        initVagrantList();
                                    }
                                }
                                manageResult = -1;
                            }
                            // Reached from the recruit or point tab. It opens the member list,
                            // shows a waiting dialog and requests the first page of roles with
                            // list type 4.
                            if (manageResult == 0) {
                                manageMode = 8;
                                openMemberList();
                                TipPanel.showInfoDialog("\u8bf7\u6c42\u56fd\u5bb6\u6210\u5458");
                                requestRolesList(4, 1);
                                memberListState = 0;
                            }
                            result = -1;
                        } else if (manageMode == 2) {
                            int settingsResult;
                            // Join-mode chooser: -100 closes back to the manage tabs. Choices 0, 1
                            // and 2 each show their dialog and send the matching join setting,
                            // while the chooser stays open.
                            if (joinSettingPage == 0) {
                                int choice;
                                if ((choice = updateJoinSettings()) == -100) {
                                    settingsResult = 0;
                                } else {
                                    if (choice >= 0) {
                                        if (choice == 0) {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(416, "di_\u8054\u7f51\u81ea\u7531\u52a0\u5165", null));
                                            sendJoinSetRequest(0);
                                        } else if (choice == 1) {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(417, "di_\u8054\u7f51\u5ba1\u6279\u52a0\u5165", null));
                                            sendJoinSetRequest(1);
                                        } else if (choice == 2) {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(418, "di_\u8054\u7f51\u62d2\u7edd\u52a0\u5165", null));
                                            sendJoinSetRequest(2);
                                        }
                                    }
                                    settingsResult = -1;
                                }
                            } else if (joinSettingPage == joinOptionsPage) {
                                settingsResult = updateRecruitOptions();
                            } else {
                                settingsResult = -1;
                            }
                            if (settingsResult == 0) {
                                manageMode = 0;
                            }
                            result = -1;
                        } else if (manageMode == 4) {
                            if (updatePointPanel() == 0) {
                                manageMode = 0;
                            }
                            result = -1;
                        } else if (manageMode == 6) {
                            if (updateMemberOptions() == 0) {
                                manageMode = 0;
                            }
                            result = -1;
                        } else if (manageMode == 10) {
                            // Rank list result 0 closes mode 1, and 1 opens the selected name. The
                            // player's own name switches the game state to 42, with 6 as the
                            // previous state. Any other name requests role info and opens
                            // manageMode 12.
                            int rankResult;
                            if ((rankResult = updateMemberRanks()) == 0) {
                                result = 0;
                            } else {
                                if (rankResult == 1) {
                                    if (rankNames[rankGroup][ListManager.getSelected("memberrank")].equals(PlayerInfo.getPlayerName())) {
                                        RoleCache.clearCaches();
                                        GameStateMachine.setState(42);
                                        GameStateMachine.setPrevState(6);
                                    } else if (rankGroup != 0 || !rankNames[rankGroup][ListManager.getSelected("memberrank")].equals("")) {
                                        TipPanel.showInfoDialog("\u541b\u4e3b\u8be6\u60c5\u4fe1\u606f");
                                        ClanDiscipleManager.sendRoleInfoRequest(-1L, rankNames[rankGroup][ListManager.getSelected("memberrank")]);
                                        ClanDiscipleManager.openPage(0);
                                        manageMode = 12;
                                    }
                                }
                                result = -1;
                            }
                        } else {
                            // Once the role detail page ticks to 0, the rank list is
                            // re-initialized and shown again.
                            if (manageMode == 12 && ClanDiscipleManager.handleInput() == 0) {
                                manageMode = 10;
                                initMemberRanks();
                            }
                            result = -1;
                        }
                    } else if (subMode == 10) {
                        result = updateCountryDetail();
                    } else if (subMode == 12) {
                        // Announcement editor: state 1 opens the "announce" window only if session
                        // flag 4 is set, otherwise it resets and explains. State 2 sends the text
                        // only when it differs from the current header text, and then closes.
                        int announceState;
                        if ((announceState = BattleScreen.pollAnnounce()) == 0) {
                            result = 0;
                        } else if (announceState == 1) {
                            if (SessionConfig.hasFlag(4)) {
                                WindowRegistry.addWindow("announce", LocaleStrings.localize(334, "di_\u6807\u9898\u56fd\u5bb6\u516c\u544a", null), BattleScreen.announceText, 0, 0,
                                        15, 0, false);
                            } else {
                                BattleScreen.resetAnnounce(0);
                                TipPanel.showSureDialog(LocaleStrings.localize(335, "di_\u63d0\u793a\u516c\u544a\u6743\u9650", null));
                            }
                            result = -1;
                        } else if (announceState == 2) {
                            if (!BattleScreen.announceText.equals(SessionConfig.getHeaderText())) {
                                requestNoticeModify(0, BattleScreen.announceText);
                                TipPanel.showInfoDialog(LocaleStrings.localize(334, "di_\u6807\u9898\u56fd\u5bb6\u516c\u544a", null));
                                result = 0;
                            } else {
                                TipPanel.showSureDialog(LocaleStrings.localize(336, "di_\u63d0\u793a\u672a\u6539\u516c\u544a", null));
                                result = -1;
                            }
                        } else {
                            result = -1;
                        }
                    } else if (subMode == 16) {
                        // Same flow as the announcement editor, but gated by flag 5, compared
                        // against the footer text and sent with notice type 1.
                        int announceState;
                        if ((announceState = BattleScreen.pollAnnounce()) == 0) {
                            result = 0;
                        } else if (announceState == 1) {
                            if (SessionConfig.hasFlag(5)) {
                                WindowRegistry.addWindow("announce", LocaleStrings.localize(337, "di_\u6807\u9898\u56fd\u5bb6\u5ba3\u8a00", null), BattleScreen.announceText, 0, 0,
                                        15, 0, false);
                            } else {
                                BattleScreen.resetAnnounce(0);
                                TipPanel.showSureDialog(LocaleStrings.localize(338, "di_\u63d0\u793a\u5ba3\u8a00\u6743\u9650", null));
                            }
                            result = -1;
                        } else if (announceState == 2) {
                            if (!BattleScreen.announceText.equals(SessionConfig.getFooterText())) {
                                requestNoticeModify(1, BattleScreen.announceText);
                                TipPanel.showInfoDialog(LocaleStrings.localize(337, "di_\u6807\u9898\u56fd\u5bb6\u5ba3\u8a00", null));
                                result = 0;
                            } else {
                                TipPanel.showSureDialog(LocaleStrings.localize(339, "di_\u63d0\u793a\u672a\u6539\u5ba3\u8a00", null));
                                result = -1;
                            }
                        } else {
                            result = -1;
                        }
                    } else if (subMode == 14) {
                        result = updateAuxPanel();
                    } else if (subMode == 20) {
                        result = updateExtraPanel();
                    } else {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
                // Leaving mode 1 clears pending commands and menus before rebuilding the situation
                // tab, so no menu from a sub-panel stays registered.
                if (result == 0) {
                    mode = 0;
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    initSituationTab();
                    return;
                }
            } else if (mode == 2) {
                if (updateCountrySwitch() == 0) {
                    mode = 0;
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    return;
                }
            } else if (mode == 3) {
                if (updateEnemyTrends() == 0) {
                    mode = 0;
                    refreshTrends();
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    return;
                }
            } else if (mode == 4) {
                if (updateArmyDetail() == 0) {
                    mode = 0;
                    return;
                }
            } else if (mode == 5) {
                if (updateAllyDetail() == 0) {
                    mode = 0;
                    return;
                }
            } else if (mode == 6 && updateRoleDetail() == 0) {
                mode = 0;
            }
        }
    }
}
