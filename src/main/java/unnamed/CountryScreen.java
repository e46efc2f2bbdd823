/*
 * Holds the country screen's layout metrics and UI state entirely in static fields, so one copy is
 * shared by every caller in the class loader. The metric fields are computed once at class load
 * from ThreadUtil, TipPanel and UiDraw. Later fields depend on earlier ones, which works because
 * static initializers run in the order they are written. The remaining fields have no initializer,
 * so they start at Java defaults: null arrays and strings, zero numbers, false flags. reset()
 * clears the cache, returns mode to 0, recomputes the panel layout and disables GameScreen.
 */
package unnamed;

public final class CountryScreen {
    /**
     * Read once when the class loads. No code shown here reassigns screenWidth or screenHeight, so
     * a later change in ThreadUtil is not picked up by these fields or by the values derived from
     * them below.
     *
     * Read once, when the class is initialized. Every rectangle and padding derived from it keeps
     * the width seen at that moment, even if the display later reports a different size.
     *
     * The screen size is read only once, when the class is initialised, and every size below is
     * derived from these two values, so a later change in display size is not picked up.
     *
     * Screen size is read once, when the class is initialised, and later layout centres items
     * against this width.
     *
     * Screen size is read once at class load, so all layout below uses these values.
     *
     * Screen size and the sizes derived from it are read once, at class initialisation.
     *
     * These static initializers run once, when the class loads, so they capture the ThreadUtil and
     * Canvas values of that moment. Only panelWidth and panelHeight are recomputed later, by the
     * init methods.
     *
     * Screen size is read once, at class initialization. sw and sh must stay declared above the
     * fields derived from them, because static initializers run in textual order and a later
     * declaration would still be 0 when read.
     */
    /* ===== sizes and layout ===== */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Ten pixels narrower than TipPanel.panelWidth, using whatever that field held when this class
     * was initialized.
     *
     * Computed once when the class loads, so later changes to TipPanel.panelWidth are not picked up.
     * Frames drawn at TipPanel.panelX + 5 with this width leave 5 pixels free on each side of the
     * tip panel.
     *
     * Recomputed in layoutToolPanel, so the value from class initialization holds only until the
     * first layout.
     *
     * Default width leaves a 5-pixel margin on each side of the tip panel; every builder reassigns
     * it the same way before laying out.
     *
     * Recomputed by showTechPage and showDonatePage before each layout.
     *
     * Width of the enemy-trends header window: the window is drawn at TipPanel.panelX + 5, so trimming
     * 10 leaves a 5-pixel margin on each side.
     *
     * Starts 10 narrower than the tip panel; the preparation branch later overwrites it with
     * TipPanel.panelWidth - 15 - BUTTON_WIDTH.
     *
     * Starts as the tip panel width minus a 10 px margin and is recomputed each time the
     * registration form is built.
     *
     * Computed once when the class initialises, so it does not follow later changes to TipPanel.panelWidth.
     * It is 10 narrower to leave a 5-pixel margin on each side.
     *
     * Each init method re-reads this, so both panels follow the current Canvas width rather than
     * the width at class load.
     *
     * The 10 pixels leave a 5-pixel margin each side, matching the originX + 5 offsets used in
     * layout; loadCountryInfo recomputes the same value.
     */
    // 当前面板宽度
    private static int panelWidth = TipPanel.panelWidth - 10;
    /**
     * No initializer, so panelHeight and bodyHeight stay 0 until something assigns them. Any code
     * that divides by them or sizes an area from them sees zero before then.
     *
     * Height of the upper frame on single-panel pages; the lower frame on those pages starts
     * panelHeight + 5 below the upper one.
     *
     * Height of the text window above the tool list; only layoutToolPanel sets it, so it stays 0
     * until that runs.
     *
     * The meaning of panelHeight and bodyHeight changes per panel: in the apply form panelHeight
     * is the header block and bodyHeight the input area, while the aid panel swaps the two roles.
     *
     * Both are written while a form is laid out. bodyHeight is reused by the tool list in the
     * preparation screen, so its value depends on which layout ran last.
     *
     * Height of the declaration box in the preparation summary and of the note area in the founding
     * form. A negative value suppresses the box.
     */
    private static int panelHeight;
    /**
     * Height of the lower frame, and of the scrolling text areas drawn inside it.
     *
     * Both are written while a form is laid out. bodyHeight is reused by the tool list in the
     * preparation screen, so its value depends on which layout ran last.
     */
    private static int bodyHeight;
    /**
     * Scales 5 units against a 240-wide reference with integer math, multiplying first so the
     * small ratio is not truncated to zero. A 240 screen gives 5*240/240 = 5. A 480 screen gives
     * 10. A 360 screen gives 1800/240 = 7, because the 7.5 is truncated.
     *
     * Scales a 5-pixel gap from a 240-pixel reference width. For example, width 240 gives 5, width
     * 480 gives 10, and width 176 gives 880/240 = 3 after integer truncation. Static initializers
     * run top to bottom. This line must therefore stay below screenWidth: the qualified name would
     * still compile above it, but it would read 0.
     *
     * Integer scaling against a 240x320 reference: at width 240 cellWidth is 5, at 480 it is 10,
     * and at 200 it is 1000/240 = 4 after truncation. The common button width 40 + 2 * cellWidth
     * is therefore 50 at the reference size.
     *
     * Scales a base of 5 by the screen size against a 240x320 layout; a 480-pixel-wide screen gives
     * 10, so buttonWidth becomes 60 and wideButtonWidth 80.
     *
     * The gap scales with screen width; a 480-wide screen gives 5 * 480 / 240 = 10, and BTN_W then
     * becomes 40 + 20 = 60.
     *
     * Scales 5 pixels by the screen width relative to 240 using integer division, e.g. a width of
     * 480 gives 10 and a width of 250 gives 5.
     *
     * Scales with screen width, e.g. a width of 240 gives 5 and a width of 480 gives 10.
     *
     * Scales 5 pixels from a 240-wide base with integer truncation, e.g. SCREEN_W 320 gives 1600 /
     * 240 = 6.
     *
     * Scales a 5-pixel gap from a 240-wide reference screen. At sw = 480 this gives 5 * 480 / 240
     * = 10; integer division truncates, so sw = 300 gives 6.
     */
    private static int cellWidth = 5 * CountryScreen.screenWidth / 240;
    /**
     * Same scaling against a 320-high reference. A 320 screen gives 5, a 640 screen gives 10, and
     * a 480 screen gives 2400/320 = 7 after truncation.
     *
     * Same scaling against a 320-pixel reference height, so height 320 gives 5 and height 640
     * gives 10. Like hPadding, it keeps the value computed at class initialization.
     *
     * Same scaling against a height of 320, e.g. 640 gives 10; cellHeight is subtracted twice from
     * the army list height in initLayout and refreshArmyInfo.
     */
    private static int cellHeight = 5 * CountryScreen.screenHeight / 320;
    /**
     * Evaluated once at load with the argument 8. Later changes in TipPanel do not update it.
     *
     * Bar height for style 8, read once at class load. Used to place the bottom bar on the city
     * list and as the minimum row spacing on the tech page.
     *
     * Used only for the height of the bottom strip in drawPanels, which is rowHeight + 9.
     *
     * Height reserved for the button row; both menus place their buttons at panelY + panelHeight -
     * 5 - rowHeight.
     *
     * Height of one button row; panels reserve one row (apply, aid) or two rows (main menu) of
     * this height at the bottom.
     *
     * Height of one button row, reserved below the member rank list and the info panel.
     *
     * Height of one button row, used to reserve footer space below the lists and to place the
     * button rows.
     *
     * Height of a button row from frame style 8. It is also the lower bound for the registration
     * row pitch.
     *
     * Height of the bottom button row. It is subtracted when the member and tool lists are sized so
     * that they end above the buttons.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * Valid only because cellWidth is declared above it; a forward reference would read 0. With
     * cellWidth 5 this is 40 + 10 = 50. With cellWidth 10 it is 60.
     *
     * Depends on hPadding having been initialized first. With hPadding 5 it is 50, the same width
     * the reward tab computes locally for its normal buttons. The reward tab uses it for the
     * button placed on the fifth row.
     *
     * Button widths are a fixed base plus two cellWidth units, so wide buttons are always 20
     * pixels wider than normal ones; with a cellWidth of 10 they come to 60 and 80.
     *
     * At a width of 240 this is 50, and menuWideWidth is 70.
     *
     * Normal and wide button widths. Every button row and the centred apply box here take their
     * positions from these.
     *
     * Width shared by the four bottom buttons. It also sets the gap between them: the panel width
     * minus 10 and minus four button widths, divided by 3.
     *
     * With cellWidth 6 this is 52 pixels, the width given to every trend button.
     *
     * Width of each bottom-bar button. At sw = 240, cellWidth is 5 and the button is 40 + 10 = 50
     * pixels wide.
     *
     * Computed once when the class initializes, from whatever cellWidth holds at that moment; for
     * example, a cellWidth of 10 gives 60, and later changes to cellWidth do not resize it.
     */
    /** 返回按钮宽度 */
    // The padding field is declared further down, so it is read through the class name here
    private static int buttonWidth = 40 + 2 * CountryScreen.cellWidth;
    /**
     * The wider variant adds 20 to the same base. It gives 70 when cellWidth is 5 and 80 when it
     * is 10.
     */
    /** 参与/退出建国按钮宽度 */
    private static int wideButtonWidth = 60 + 2 * CountryScreen.cellWidth;
    /**
     * Font height captured at load, so a later font change in UiDraw does not alter it.
     *
     * Cached line height used to size list rows. The trends and army row heights derive from it
     * and are raised to at least 50.
     *
     * Read once at class load. Successive text lines are stacked by adding multiples of this value
     * to a base y.
     *
     * Read once at class initialisation; trend rows are 2 * lineHeight + 6 tall and the second
     * text line of a news row sits lineHeight below the first.
     *
     * Font height, used as the first candidate for the registration row pitch and for sizing the
     * registration scroll content.
     *
     * Height of one text line. It is used to centre text in fixed-height rows and to size list rows.
     */
    // 正文行高
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Starts false and is not changed by any method of this class.
     *
     * When true, the empty member chooser shows the loading text instead of the empty-list text.
     */
    private static boolean countryLoaded = false;
    /**
     * Package-visible, so other classes in the package can read and set it. reset() always puts it
     * back to 0.
     *
     * Top-level view selector for update(): 0 is the tabbed country screen, 1 delegates to
     * subMode, and 2 to 6 each run a single panel until it returns 0.
     *
     * 0 draws the main panels and 1 the country sub-pages chosen by countryPage. 2 draws screens
     * chosen by nextScreen, 3 enemy trends, 4 legion pages, 5 ally pages and 6 onYouHuiScreen. Any
     * non-zero mode also gets the overlay.
     *
     * updateStage sets this to 0 when a sub-flow ends and to 2 when the abdication flow moves on
     * to picking a successor.
     *
     * Package-visible screen mode; every select handler here sets it to 4 before switching to an
     * army sub-state.
     *
     * Set to 3 after country info loads and to 0 when the reply status is non-zero.
     *
     * Screen mode read elsewhere; set to 5 once the allyadd menu is built, and reset to 0 when an
     * army member request fails.
     */
    // 主界面模式
    static int mode;
    /**
     * Five rows of two ids each, so valid indices are [0..4][0..1]. Any other index throws
     * ArrayIndexOutOfBoundsException.
     *
     * One icon pair per tab, so the five entries give the tab strip five items and make pageIndex
     * range from 0 to 4.
     *
     * Pairs of image ids; tab pairs of the same shape are passed to TabStrip.addTabItem in
     * initManagePanel.
     */
    private static short[][] iconIds = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
    /**
     * Like the other short[] bounds fields here, this is null until assigned. Reading an element
     * before assignment throws NullPointerException.
     */
    private static short[] dialogBounds;
    private static short[] panelBounds;
    private static short[] rightBounds;
    private static short[] dutyBounds;
    private static short[] rightButtonBounds;
    private static short[] pageBounds;
    /**
     * Which of the three regions owns key navigation in mode 0: 0 the left button, 1 the tab
     * content, 2 the right button. A confirm acts on whichever region is current.
     *
     * Focus area: 0 highlights the duty button at the top right, 2 highlights the bottom-right
     * button, and 1 puts focus inside the page, where armyMode or memberState2 picks the control.
     *
     * Trend highlights and button highlights are drawn only while this equals 1.
     *
     * Highlighting and focused buttons are drawn only when this equals 1.
     *
     * drawAllyList highlights a row or bar only while this is 1.
     */
    private static int focusArea;
    /**
     * Mirrors the TabStrip "country" selection. When the strip reports a different index, update()
     * spends that frame building the new tab's layout instead of handling its input.
     *
     * -1 means no page content is painted; layoutPanels2 and openPage both reset the value to -1.
     */
    private static int currentTab;
    /**
     * Rows 0, 1 and 3 to 6 get their y coordinate refreshed every frame from the situation list
     * scroll. Row 2 is never updated here.
     */
    private static short[][] cityRowBounds;
    private static short[] noticeBounds;
    private static short[] declareBounds;
    private static short[] listBounds;
    /**
     * 0 means the situation list itself has focus. 1 to 4 name the four hit areas: first, second,
     * the shared confirm rectangle and fourth, in that order.
     *
     * On page 0 with hasSelection 1: 0 means a list row chosen by selectedIndex, 1 the notice
     * button, 2 the declaration button, 3 the pageBounds button and 4 the listBounds button.
     */
    private static byte armyMode;
    private static int selectedIndex;
    /**
     * Selects the panel run in mode 1. Values handled are 2, 4, 6, 8, 10, 12, 14, 16, 18 and 20;
     * any other value leaves the view open with result -1.
     *
     * In mode 1 a value of 0 draws nothing; 2, 4, 6, 8, 10, 12, 14, 16, 18 and 20 each select a
     * sub-page in render.
     *
     * Set to 18 when a city row is opened from the city list.
     */
    private static byte subScreen;
    /**
     * Current state of tickTool; every return to state 0 goes through layoutToolPanel, which
     * rebuilds the tool list.
     */
    private static byte armyFlag;
    /**
     * Focus on the tool screen: 0 the item list, 1 the button row; drawToolPanel also uses it to
     * decide what to highlight.
     */
    private static byte armyMode2;
    /**
     * A fixed three-entry table. Its order is the index order used when reading it.
     *
     * Row i of the tool list shows itemIds[i], but the army index chosen for row i is 2 - i, so
     * code that starts from armyIndex maps back through {2,1,0}.
     */
    private static int[] itemIds = {115, 114, 113};
    /**
     * Focus on the army screen, with the same meaning as armyMode2.
     */
    private static byte armyStep;
    /**
     * Army index (0..2) the army list was opened for; it selects rows of armyTypes and armyCounts
     * and, through the {2,1,0} map, the itemIds entry.
     */
    private static byte armyIndex;
    /**
     * Treasury sub-page: 0 info, 2 and 4 donate boxes, 7 aid, 9 application form, 6 and 19
     * onDonateAction, 13 adjust, 17 member rank.
     */
    /** 当前界面状态 */
    static byte mode3;
    /**
     * applyCopper, applyGrain and applyReason are the values shown in the application form on
     * treasury page 9. applyReason must not be null there, because equals is called on it.
     */
    /** 申请的铜钱数量 */
    private static int armyCount2;
    /** 申请的粮食数量 */
    private static int foodAmount;
    /**
     * Reason text of the apply form; reset to "" each time the form opens and mirrored from the
     * "reason" input window in state 9.
     */
    private static String applyReason;
    /**
     * aidMenuFocus and storeMenuFocus equal to 1 mean the aid or treasury info menu is drawn with
     * focus.
     *
     * Takes 0 or 1 and swaps the modes given to handleDrag and pollSelection in the aid panel: at
     * 0 the scroll area gets mode 3 and the buttons mode 2, at 1 the reverse, so only one of them
     * gets mode 3 at a time.
     */
    private static byte takeAddFlag;
    /**
     * Same 0/1 switch as takeAddFlag, for the main menu's "storeinfo" scroll area and buttons;
     * showStoreMenu starts it at 1.
     */
    private static byte storeInfoFlag;
    /** 国库说明文本 */
    private static String explainText;
    private static byte armyAction;
    /**
     * First index into all the per-country city arrays below; it picks which country's cities are
     * listed.
     *
     * Selected city tab; -1 means no tab has been loaded yet.
     */
    private static byte cityIndex;
    /**
     * The list is drawn only when this is non-zero and the list has items. Otherwise -1 shows the
     * empty-list text, and any other value, including 0, shows the network request text.
     *
     * Reset to 0 just before every requestCityList call.
     *
     * Set to -1 once the list for the displayed city tab has arrived and the "city" list has been
     * rebuilt.
     */
    private static byte cityListState;
    /**
     * Tech page state: 0 menu, 2 donate page, 4 amount entry, 5 awaiting point-add confirmation, 6
     * awaiting donation confirmation.
     */
    private static byte techState;
    /**
     * Amount chosen in the adjust panel, kept until the donation confirmation is answered.
     */
    private static long donateAmount;
    /**
     * Focus index 0 to 2 of the pressed add button, sent as the point type byte.
     */
    private static byte addPointType;
    /** 0 donates copper, 1 donates gold. */
    private static byte donateCurrency;
    private static byte allyOpen;
    /**
     * State of the membership management panel under subMode 8. 0 is the three-tab manage view, 2
     * the join settings, 4 the point panel, 6 member options, 8 the paged member list, 10 member
     * ranks and 12 a role detail page opened from the ranks.
     */
    private static byte manageMode;
    /**
     * 1 while the member menu has focus; 0 lets drawMemberList highlight the selected row.
     */
    private static byte memberFocus;
    /**
     * rankLimits[0] is the page count and rankLimits[1] the current page of the applicant list, so
     * paging stays within 1..rankLimits[0].
     *
     * Content rectangle as {x, y, width, height} below the tab strip, built by initArmyManager and
     * used as the base bounds of the recruit, point and member lists.
     *
     * Bounds of the tool list area in the tool sub-mode as x, y, width and height. They are filled
     * only when that mode opens.
     */
    /** 国家列表区域 x,y,w,h */
    private static short[] panelBounds2;
    private static byte manageTab;
    /**
     * Set when a previous or next recruit page request is sent from the recruit menu. No branch
     * shown here reads it back.
     */
    private static boolean armyLoaded;
    private static boolean armyBusy;
    private static boolean allyMenuShown;
    /**
     * recruitMode, memberMenu and pointIndex follow the focus convention used throughout: 0 means
     * the list has focus and 1 means the menu has focus; armyCreateState is 0 for the name field,
     * 1 for the form and 2 for the menu.
     */
    private static byte recruitMode;
    /**
     * Compared against 0 and popupOpen on manage page 2: 0 draws the recruit settings and
     * popupOpen draws the "pop" menu.
     *
     * Chooses the popup that showRecruitPop opens: 0 opens the recruit settings menu, a value equal
     * to tabIndex opens the approve/delete popup, and any other value opens nothing.
     */
    private static byte joinSettingPage;
    private static byte dutyIndex_ = 1;
    /**
     * Holds the last action sent by sendJoinCtrl, so onJoinCtrlResult can pick the failure message
     * for that action.
     */
    private static int armyCount;
    private static byte pointFocus;
    /**
     * Chooses which point's duty rows fill the dutymana list; it must stay below the point count
     * read in readDutyList.
     */
    private static int dutyIndex;
    /**
     * Step of the duty flow run by pollDutyState: 0 notice, 2 duty list, 3 holder popup, 4 member
     * editing.
     */
    private static byte dutyStep;
    /**
     * Focus inside the duty list screen: 0 means the list, 1 means the return button menu.
     */
    private static byte applyStep;
    /**
     * Focus for the walker screen: 0 while the list has it and rows are highlighted, 1 while the
     * button bar has it.
     *
     * Focus in the application screen: 0 means the "allyapply" list, 1 means the return button.
     */
    private static byte walkerMode;
    private static byte applyListStep;
    /**
     * First index into memberNames2; the second index is the selected row of the "memberrank"
     * list.
     */
    private static byte memberIndex;
    private static byte memberSubMode;
    /**
     * A bitmask with one bit per member tab. parseMemberList clears the bit of each tab whose
     * reply it processes while listDirty is 1.
     */
    // bit set of rank tabs whose page request is still pending
    /* ===== state flags ===== */
    private static byte flagBits = 0;
    private static short[] menuRect;
    /**
     * Chooses the branch taken by handleRewardAction, from 0 to 4.
     */
    private static byte rewardFocus;
    private static short[] armyBounds;
    private static short[] rankBounds;
    private static short[] prestigeBounds;
    /**
     * These six descriptions are resolved through LocaleStrings.localize once, at class initialization.
     * Their text stays as loaded for the life of the class.
     *
     * These help texts are loaded once at class load and later joined into one string by
     * handleRewardAction.
     */
    private static String awardInfoText = LocaleStrings.localize(448, "di_\u8bf4\u660e\u6218\u529f\u4f5c\u7528", null);
    private static String awardInfo = LocaleStrings.localize(450, "di_\u8bf4\u660e\u6218\u529f\u83b7\u53d6", null);
    private static String awardInfoText1 = LocaleStrings.localize(449, "di_\u8bf4\u660e\u6218\u529f\u8870\u51cf", null);
    private static String contributionInfoText = LocaleStrings.localize(451, "di_\u8bf4\u660e\u8d21\u732e\u4f5c\u7528", null);
    private static String contributionInfo = LocaleStrings.localize(452, "di_\u8bf4\u660e\u8d21\u732e\u83b7\u53d6", null);
    private static String contributionInfoText1 = LocaleStrings.localize(453, "di_\u8bf4\u660e\u8d21\u732e\u8870\u51cf", null);
    /**
     * The trailing space is part of the stored value. Any code that compares or concatenates this
     * id gets that space too.
     */
    private static String infoPanelId = "Infopanel_Common ";
    /**
     * Return button area of the info panel as x, y, width, height; showInfoText fills it, and it
     * is used both for the touch test and for drawing.
     */
    private static int[] infoBounds;
    private static int infoScroll;
    private static int infoKind;
    private static String infoText;
    /**
     * Step within the abdication branch of updateStage: 7 confirm, 9 pick successor, 11 confirm
     * successor, 15 and 17 cancel an abdication in progress.
     */
    public static byte phaseDetailState;
    /**
     * 0 for the first news tab, 1 for the second, -1 before any tab is chosen; it also indexes the
     * rows of militaryInfo.
     *
     * Only values 0 and 1 set a flag when country info fails to load.
     */
    private static byte activeTab;
    /**
     * Focus in the trends view: 0 the list, 1 previous page, 2 page number, 3 next page.
     */
    private static byte selectedButton;
    private static byte buttonState;
    private static short[] tabOneBounds;
    private static short[] tabTwoBounds;
    private static short[] declareRect;
    private static short[] downRect;
    private static short[] countRect;
    /**
     * Shared row height for whichever list is currently shown. Each tab initialization recomputes
     * it, so it is only valid for the active tab.
     *
     * Row height of the "tabarmy" list, set by initArmyListLayout to at least 50.
     */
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
    /**
     * 0 for the paged enemy layout of country type 2, 1 for the two-button layout of other types.
     */
    private static byte enemyMode;
    // 1 while the list has focus, 0 while the menu bar has it
    private static byte enemyPageIndex;
    /**
     * While set, the enemy trends detail page shows the refreshing text instead of the wall and
     * troop figures.
     *
     * Set when an enemy page request is sent; while true, new page requests are skipped, the list
     * is replaced by the waiting text and TipPanel.enableGlass runs every frame.
     */
    // 是否显示“联网刷新中”提示
    private static boolean enemyBusy;
    /**
     * Active corp id from SessionConfig.getActiveTaskId(), with -1 meaning none. update() compares
     * it every frame in tab 3 and rebuilds the layout when it changes.
     */
    private static long corpId;
    /**
     * Sub-tab index shared by the corp and no-corp layouts. The value -1 makes the change check
     * treat the next frame as a switch, which reloads tab 0.
     *
     * Which member list is shown (0 or 1) and the first index into the per-list arrays; -1 until
     * buildMemberScreen first finds items.
     *
     * armyIndex2 holds the selected tab of "armymembermana"; armyIndex3 picks the row of
     * armyPosTable2 used when joining.
     */
    private static byte armyIndex3;
    /**
     * Focus row: 0 means the list itself, and 1 to 4 pick the buttons drawn below it; each draw
     * method compares against the value of its own button.
     */
    private static byte armyFocus;
    private static short[] actionBounds0;
    private static short[] actionBounds1;
    private static short[] actionBounds2;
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
     *
     * armyState2 selects the state handled by updateArmyMenu; armyToggle is the member tab shown
     * last frame, compared with the current tab to detect a switch.
     */
    private static byte armyState2;
    /**
     * 0 selects the army notice and 1 the declaration when armyState2 is 10.
     */
    private static byte armyConfirmState;
    /**
     * A value of 1 draws the chooser's icon panel in its highlighted state.
     */
    private static byte chooseState;
    /**
     * armyIndex2 holds the selected tab of "armymembermana"; armyIndex3 picks the row of
     * armyPosTable2 used when joining.
     */
    private static byte armyIndex2;
    /**
     * Each flag is set when a list request is sent, and while it is set the code sends no second
     * request for the same list.
     *
     * While set, drawRecruitList shows the loading text even if rows already exist.
     */
    private static boolean recruitListDirty;
    /**
     * recruitMode, memberMenu and pointIndex follow the focus convention used throughout: 0 means
     * the list has focus and 1 means the menu has focus; armyCreateState is 0 for the name field,
     * 1 for the form and 2 for the menu.
     *
     * Focus flag for the point panel: 0 highlights the selected list row, 1 highlights the menu.
     */
    private static byte pointIndex;
    /**
     * While set, drawPointList shows the loading text instead of the rows.
     */
    private static boolean corpInfoDirty;
    private static byte popType;
    /**
     * armyState2 selects the state handled by updateArmyMenu; armyToggle is the member tab shown
     * last frame, compared with the current tab to detect a switch.
     */
    private static byte detailMode;
    /**
     * armyState2 selects the state handled by updateArmyMenu; armyToggle is the member tab shown
     * last frame, compared with the current tab to detect a switch.
     *
     * First index into the per-group member arrays. Group 0 shows armyRanksA as its second line
     * and group 1 shows armyRanksB; -1 stops the page label from being updated.
     */
    private static byte armyToggle;
    /**
     * recruitMode, memberMenu and pointIndex follow the focus convention used throughout: 0 means
     * the list has focus and 1 means the menu has focus; armyCreateState is 0 for the name field,
     * 1 for the form and 2 for the menu.
     *
     * Focus flag for the member list: 0 highlights the selected row, 1 highlights the menu.
     */
    private static byte memberMenu;
    /**
     * Each flag is set when a list request is sent, and while it is set the code sends no second
     * request for the same list.
     */
    private static boolean corpMemDirty;
    /**
     * Each flag is set when a list request is sent, and while it is set the code sends no second
     * request for the same list.
     */
    private static boolean armyMemDirty;
    /**
     * armyState2 selects the state handled by updateArmyMenu; armyToggle is the member tab shown
     * last frame, compared with the current tab to detect a switch.
     *
     * A value of 0 draws member text and reserves two button rows below the list; any other value
     * draws only row frames and reserves one row.
     */
    private static byte layoutMode;
    /**
     * Two rows of two ids, so both indices must be 0 or 1.
     *
     * One pair of text ids per member-screen tab, passed whole to TabStrip.addTabItem.
     */
    private static short[][] tabTextIds = {{2453, 2452}, {2387, 2386}};
    private static String deputyHeaderCom = "deputyheadercom";
    private static String deputyHeaderList = "deputyheaderlist";
    private static int tickCount;
    private static int tickLimit;
    /**
     * While set, state 14 draws the loading indicator; once deputyNames is filled, the list is
     * laid out a single time and the flag is cleared.
     *
     * Set when initDeputyPanel sends a request because deputy data is missing; drawDeputyList then
     * shows the loading text.
     */
    private static boolean deputyOffline;
    /**
     * recruitMode, memberMenu and pointIndex follow the focus convention used throughout: 0 means
     * the list has focus and 1 means the menu has focus; armyCreateState is 0 for the name field,
     * 1 for the form and 2 for the menu.
     */
    private static byte armyCreateState;
    private static String armyName;
    /**
     * x, y, width and height of the legion name input bar. The focus frame extends 2 px left, 4 px
     * up and 8 px taller than these bounds.
     */
    private static short[] armyBounds2;
    private static byte allyLevel;
    private static short[] allyRect;
    private static boolean allyDirty;
    private static byte allySubState;
    /**
     * Focus in the candidate screen: 0 means the "allyadd" list, 1 means its page menu.
     */
    private static byte ally2State;
    private static byte applyPhase;
    /**
     * Index of the application tab whose data is shown; -1 means no tab has been chosen yet.
     */
    private static byte applyIndex;
    private static short[] applyFieldBounds;
    /**
     * Two flags, both false at start. Unlike most arrays here it is allocated up front, so
     * indexing it never meets null.
     *
     * One flag per side, 0 and 1; loadAllyApplyList sets the flag for a side to false when that
     * side's data arrives.
     */
    // One flag per apply tab: set once its list has been requested.
    private static boolean[] applyLoaded = {false, false};
    /** 6 = 建国准备菜单, 0 = 换国界面 */
    /* ===== country screen state ===== */
    private static byte screenState;
    // country list
    private static byte countrySelectState;
    /**
     * Set once the first page of tab 0 or tab 1 has been requested, so switching back to that tab
     * does not send the request again. This class never clears them.
     */
    /** 换国界面已打开 */
    private static boolean changeCountryActive;
    /**
     * Set once the first page of tab 0 or tab 1 has been requested, so switching back to that tab
     * does not send the request again. This class never clears them.
     */
    private static boolean builderListed;
    /**
     * This value and countryMaxLabel are drawn side by side in the country list header, separated by
     * digit glyph 11.
     */
    private static short countryMinLabel;
    private static short countryMaxLabel;
    /**
     * Index of the selected tab. 0 lists countries (request type 0) and 1 lists builders (request
     * type 2).
     *
     * 0 makes each country row show its city count (from countryColors). Any other value shows the
     * builder name instead. It also picks which flag controls the empty-list text.
     */
    private static byte countryKind;
    /**
     * Parallel per-row arrays. A list row index reads countryIds on tab 0 and builderNames on tab
     * 1, so each must be at least as long as the shown list. This class only reads or clears them.
     */
    private static long[] countryIds;
    /**
     * countryNames, builderNames, countryCodes and countryColors are parallel arrays indexed by list
     * row. Each must have at least as many entries as the "changecountry" list has items.
     */
    private static String[] countryNames;
    private static String[] builderNames;
    private static String[] countryCodes;
    private static short[] countryColors;
    /**
     * Step of the change dialog, as listed above updateChangeDialog.
     */
    private static byte changeState;
    /**
     * Country chosen in beginChange. Its city data is loaded in step 4, and it is the country
     * requested once step 3 is accepted.
     */
    private static long pendingCountry;
    /**
     * Founding form sub-step: 0 draws the form, 3 delegates to FiefScreen, and 1 and 4 show the
     * pending tip dialog.
     */
    // regist
    private static byte registStep;
    /**
     * Row pitch of the registration form: the largest of lineHeight, the frame 11 height and
     * rowHeight.
     *
     * Vertical step between the rows of the founding form.
     */
    private static short lineSpacing;
    /**
     * 0 gives focus to the "regist" menu, so it is rendered as active.
     */
    private static byte registCursor;
    /**
     * These registration strings start empty rather than null, so length checks and concatenation
     * work before any input is stored.
     *
     * Values entered in the form. An empty string means nothing entered yet, and the submit checks
     * test for it.
     */
    private static String registName = "";
    /**
     * Values entered in the form. An empty string means nothing entered yet, and the submit checks
     * test for it.
     */
    private static String registFlag = "";
    /**
     * Values entered in the form. An empty string means nothing entered yet, and the submit checks
     * test for it.
     */
    private static String registCapitalText = "";
    /**
     * Values entered in the form. An empty string means nothing entered yet, and the submit checks
     * test for it.
     */
    private static String registAnnounce = "";
    /**
     * -1 means no city has been picked. The submit check requires a value of 0 or more.
     */
    private static long selectedCityId;
    /**
     * Which confirmation dialog REGIST_TIME is showing: 0 for the first, 1 for the cost dialog
     * that sends the request when confirmed.
     */
    private static byte createStep;
    /**
     * Preparation sub-view: 0 summary, 1 member list, 2 tip, 3 tool list, 4 apply menu, 5 sub-screen.
     */
    // prepare
    private static byte prepareMode;
    /**
     * 0 routes keys to the member list, 1 to the button row under it.
     *
     * 0 means the member list has focus and draws its selection frame. 1 means the button menu has
     * focus.
     */
    private static byte memberToggle;
    /**
     * Chooses what a chosen member row does: 0 opens the removal confirmation, 1 opens the
     * agree/reject box. Paging requests follow the same split.
     *
     * Set by setMemberType. 0 shows applyNames2 and applyTypes, and 1 shows memberRoleNamesAlt and
     * memberRoleLevelsAlt.
     */
    private static byte applyState;
    /**
     * memberNames is indexed by the member list row. memberPage and memberPageCount bound the
     * paging buttons the same way as the country pages.
     */
    private static String[] memberNames;
    private static byte[] memberLevels;
    /**
     * memberIndex2 and memberCount form the "index/count" page label. They are copied from element [1]
     * and element [0] of the chosen limits array.
     */
    private static short memberPage;
    private static short memberCount;
    /**
     * Set before every member list request. Paging is refused while it is true, and this class
     * only ever sets it.
     *
     * While true, the member list is not drawn and only a message is shown.
     */
    private static boolean applyPending;
    /**
     * toolStep: 0 routes keys to the tool list, 1 to its buttons. toolIndex is the selected tool
     * tab and starts at -1, so the first frame always sees a tab change and loads that tab.
     */
    private static byte toolStep;
    /**
     * toolStep: 0 routes keys to the tool list, 1 to its buttons. toolIndex is the selected tool
     * tab and starts at -1, so the first frame always sees a tab change and loads that tab.
     *
     * Row of the ownItem arrays shown by the tool list. A negative value leaves the list without rows
     * and skips the page label.
     */
    private static byte toolIndex;
    /**
     * True after a tool page request is sent, false when cached names for the tab are shown
     * instead.
     *
     * While true, the tool rows are hidden and message 539 is shown instead.
     */
    private static boolean hasTools;
    /**
     * maxValue and minValue bound the adjust panel. initAdjustPanel starts currentValue at
     * maxValue, and updateAdjust moves it by slider, keys or typed input.
     */
    private static long maxValue;
    private static long minValue;
    private static long currentValue;
    /**
     * Slider track as {x, y, width, height}. updateAdjust maps pointer x against it, and
     * drawAdjust places the bar and thumb in it.
     */
    private static short[] adjustRect;
    private static String adjustTitle;
    private static String adjustLabel;
    private static String illuText;
    /**
     * When 1, the return button has focus: its menu is rendered active and polled with mode 3.
     * When 0, input goes to the scroll entry, which is driven with mode 3 instead.
     */
    private static byte illuState;
    /**
     * City reply data, indexed [tab][row] for six tabs. cityCounts[tab] holds two shorts that
     * appear as "second/first" on the page label.
     */
    /** Per tab: [0] page count, [1] current page. */
    private static short[][] cityCounts;
    /**
     * cityNames through fiefLimits are parallel arrays read at [countryIndex][i] for every item
     * index i of the "city" list. Each must therefore hold at least that many entries for the
     * chosen country.
     *
     * Indexed [tab][row]; a null tab entry makes handleCityPage request page 1 of that tab.
     */
    // 城市名称列表（按国家分）
    private static String[][] cityNames;
    private static byte[][] cityIcons;
    private static short[][] cityX;
    private static short[][] cityY;
    /**
     * Parallel to cityNames; compared with the user name when a row is opened.
     */
    private static String[][] cityOwners;
    private static short[][] cityFlags;
    private static short[][] cityLevels;
    private static int[][] cityOccupied;
    private static int[][] cityCapacity;
    /**
     * memberPages[0] holds index 0 as the upper page bound and index 1 as the page currently
     * shown. The page buttons and the "compage" jump window are checked against these.
     *
     * Member reply data for four tabs. The extra column differs by tab and lives in a separate 1-D
     * array (icons for tab 0, scores for tab 1, costs for tab 2, durations for tab 3), so each
     * holds only the latest reply for its tab.
     */
    /** [0] page count, [1] current page. */
    // per rank tab: [0] page count, [1] current page
    private static short[][] rankPages;
    /**
     * Only row [0] is read, indexed by list item; memberGenders and memberLevels follow the same
     * layout.
     *
     * Indexed first by memberIndex and then by the selection in the "memberrank" list to get the
     * member name sent when a duty is assigned.
     *
     * Indexed by rank tab and then by row; tab 0 rows pair with force, and tabs 1 to 3 pair with
     * healFee, costValues and durationValues.
     */
    private static String[][] memberNames2;
    private static byte[][] memberGenders;
    private static byte[][] memberFlags;
    /**
     * Indexed by list item and turned into office text with SessionConfig.lookupText.
     */
    private static short[] memberIcons;
    private static long[] memberScores;
    private static long[] costValues;
    private static long[] durationValues;
    /**
     * Set to 1 each time a member rank page is requested.
     *
     * Chooses which list a member reply rebuilds: 0 rebuilds "member" from tab 0, and 1 rebuilds
     * "memberrank" for memberIndex.
     */
    private static byte listDirty;
    /**
     * One entry per trends sub-tab. Index 0 is the upper page bound and index 1 the page shown;
     * the jump window uses both.
     *
     * One row per trend tab holding {total pages, current page}; drawTrends shows it as
     * "current/total".
     *
     * Military reply data for two tabs. Tab 0 fills militaryScores and militaryLabels, and tab 1
     * fills detailTimes and detailLabels.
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
    private static byte countryType;
    private static String locationName;
    private static String countryLeader;
    /**
     * commanderName also starts as an empty string, while countryLeader and locationName above it
     * default to null.
     *
     * Only its first character is drawn on the enemy trends detail page, in brackets together with
     * commanderX and commanderY.
     */
    private static String commanderName = "";
    private static int commanderX;
    private static int commanderY;
    /**
     * {current page, total pages} of the enemy list; null until loaded and reset to null when the
     * list closes.
     *
     * Two page counts for type 2 countries; allocated on first use and overwritten on later loads.
     */
    private static int[] enemyPageCounts;
    private static String[] enemyNames;
    /**
     * wallLeft, ourTroopsLeft and enemyTroopsLeft are printed on the enemy trends detail page when
     * refreshing is false.
     */
    private static long cityTroops;
    private static long ownTroops;
    private static long enemyTroops;
    /**
     * Index 0 is the page shown and index 1 the upper bound. The next-page menu item only sends a
     * request while [0] < [1].
     *
     * Only its first two entries are used here: they fill the "page" button label as
     * "first/second", and the first is passed along with each join-control request.
     */
    private static short[] iconRects;
    /**
     * Parallel to iconBytes and recruitLevels; all three are indexed by the recruit list item
     * index, so they need at least as many entries as that list has items.
     */
    private static String[] recruitNames;
    private static byte[] iconBytes;
    private static byte[] recruitLevels;
    /**
     * Starts at -1 rather than the default 0, so the starting value is distinct from 0.
     *
     * -1 is the idle value that clearCache restores.
     *
     * Index into the three status strings drawn by drawRecruitSet; any negative value, including
     * the initial -1, shows the pending text instead, and values above 2 would overrun that array.
     *
     * Stays -1 until a join reply supplies a status.
     *
     * Stays -1 until the first recruit reply; after that it holds the server state remapped
     * through {2, 1, 0}.
     */
    private static int applyStatus = -1;
    /**
     * One name per duty point; pointMaxCounts, buttonNames, buttonTexts and dutyIds share this
     * first index, and the second index of the last three is a slot within that point.
     *
     * Per-point arrays share the outer index; the inner arrays share a row index, and a null entry
     * in buttonNames marks a duty row with no holder.
     */
    private static String[] pointNames;
    private static byte[] pointMaxCounts;
    private static String[][] buttonTexts;
    private static short[][] dutyIds;
    private static String[][] buttonNames;
    private static byte[][] buttonFlags;
    /**
     * Index 1 is reused as the starting page when the vagrant tab is reloaded, and only when it is
     * above 1.
     */
    // [0] page count, [1] current page of the walker list
    private static short[] walkerPages;
    /**
     * These three arrays run parallel to the rows of the "walker" list.
     */
    private static String[] walkerNames;
    private static byte[] highlightBytes;
    private static byte[] highlightFlags;
    /** 分配对象 */
    private static String distributeTarget;
    /** 可收铜钱 */
    private static long availableCoin;
    /** 可收粮食 */
    private static long availableFood;
    /**
     * These list tables are package-visible and start null. Code that reads them must allow for
     * the case where they were never filled.
     */
    static short[][] listInfo;
    static String[][] listNames;
    static long[][] listIds;
    static String[][] listTitles;
    static String[][] listTexts;
    static byte[][] listFlags;
    static short[][] listLevels;
    /**
     * Set to 1 every time a country list request is sent.
     *
     * Chooses the branch openAllyAddMenu takes: 0 builds the allyadd menu and list, 1 refreshes
     * the changecountry list.
     */
    private static byte layer;
    /**
     * These three arrays are indexed by application tab and then row; tab 0 rows offer withdrawal,
     * and tab 1 rows offer agree or reject.
     */
    private static String[][] applyNames;
    private static String[][] applyRanks;
    private static long[][] applyTimes;
    /**
     * armyPages[tab][1] is the remembered page for each no-corp sub-tab. A value of 0 or less
     * falls back to page 1 when the list is reloaded.
     *
     * armyPosTable[tab][0] is the page count and armyPosTable[tab][1] the current page of that
     * member tab.
     */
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
     * The corp fields are package-visible statics, so other classes in the package share and can
     * overwrite one copy. Numbers start at 0 and strings at null.
     */
    static short corpLevel;
    static short corpMembers;
    static long corpFunds;
    static short corpTier;
    static short corpSlots;
    static String corpLeader;
    static String captionText;
    /**
     * Shown as the denominator of the deputy count, " n/pointCount", on the info page.
     *
     * Row count for the "point" list, read separately from the number of deputy entries, so the
     * two need not match.
     */
    private static int pointCount;
    /**
     * deputyNames and deputyIds are parallel and are indexed by the selected row of the "point"
     * list or by listIndex.
     *
     * Deputy fields are parallel arrays indexed by list row; deputyNames.length is also the number
     * of filled slots in the point list.
     */
    private static String[] deputyNames;
    /**
     * Only its length is read here; null counts as zero deputies.
     */
    private static long[] deputyIds;
    private static byte[] deputyGenders;
    private static byte[] deputyLevels;
    private static long[] deputyWins;
    private static long[] deputyReputations;
    /**
     * armyPosTable[tab][0] is the page count and armyPosTable[tab][1] the current page of that
     * member tab.
     *
     * Per-group paging pair, indexed by armyToggle; the page label is drawn as "[1]/[0]".
     */
    private static short[][] armyPosTable;
    /**
     * memberNames3, armyIdTable and armyFlagsE are indexed [tab][row], with row being the
     * "armymember" list selection.
     *
     * Member arrays indexed [group][row]; the chooser list always reads group 0.
     */
    private static String[][] memberNames3;
    private static long[][] armyIdTable;
    private static byte[][] armyFlagsC;
    private static byte[][] armyFlagsD;
    private static byte[][] armyFlagsE;
    private static long[] armyRanksA;
    private static long[] armyRanksB;
    /**
     * rankLimits[0] is the page count and rankLimits[1] the current page of the applicant list, so
     * paging stays within 1..rankLimits[0].
     *
     * Paging pair for the recruit list, shown on the page button as "[1]/[0]".
     */
    private static short[] rankLimits;
    /**
     * Recruit fields are parallel arrays indexed by list row; recruitNames2.length sets how many
     * rows layoutRecruitPanel adds.
     */
    private static String[] recruitNames2;
    private static long[] applicantIds;
    private static byte[] recruitFlagsA;
    private static byte[] recruitFlagsB;
    /**
     * Operation code of the last sendCorpMemCtrlRequest, kept so that onMemCtrlResult can call
     * layoutPanels only after operation 3.
     */
    private static int memCtrlCode;
    /**
     * Set to 5 or 6 just before sendCountryInfoRequest, depending on which popup asked for the
     * nation info.
     *
     * Set to 1 just before a country detail request is sent.
     *
     * Chooses what onCountryInfoResult does with a reply whose from is 0; setCountryStatus must
     * set it before the reply is handled.
     */
    private static byte cityStep;
    static String corpName;
    static String corpMotto;
    static String corpNotice;
    static String corpAlias;
    static String armyKey;
    static int corpScore;
    static int corpRank;
    static int corpLocation;
    static int corpGrade;
    static int corpSize;
    static long corpTime;
    private static int changeCost;
    /**
     * Key passed to the member list request and to the join request.
     *
     * A negative value means no country data is loaded; onCountryInfo sets -1 when the server
     * answers 1, and parseCountryInfo stops reading when it sees a negative value.
     */
    /** 非负且 {@link #deadline} 未过时显示建国准备菜单 */
    private static long cityTime;
    private static String countryName;
    /**
     * City opened by the prepare_city item.
     */
    private static long cityId;
    private static String leaderName;
    private static short locationX;
    private static short level;
    /**
     * An absolute time on the game clock, not the remaining time that the server sends.
     */
    private static long deadline;
    /** 与当前玩家名相同时显示管理/审核按钮 */
    private static String creatorName;
    private static int participantCount;
    private static int applicantCount;
    private static String declarationText;
    /**
     * Four rows, each drawn as element [1] "/" element [0] in the summary's counter block. Each row
     * therefore needs at least two entries.
     */
    private static short[][] cityPos;
    /**
     * Decides whether prepare_city may use locally stored city data, and whether finishing the
     * preparation menu closes everything (true) or returns to the country list (false).
     */
    /** 为真时显示退出建国按钮, 否则显示参与建国按钮 */
    private static boolean hasOwner;
    /**
     * Holds exactly two shorts, read before the name list in parseRoleList.
     */
    private static short[] applyLimits;
    private static String[] applyNames2;
    private static byte[] applyTypes;
    private static short[] applyLimits2;
    private static String[] memberRoleNamesAlt;
    private static byte[] memberRoleLevelsAlt;
    /**
     * Per tool tab. ownItemIds[tab][0] is compared as the page count and ownItemIds[tab][1] is the
     * current page. A null ownItemNames[tab] means that tab has not been loaded.
     *
     * Allocated lazily with three slots, one per tab index; each slot holds the two leading shorts
     * of a reply, not one entry per item.
     */
    private static short[][] ownItemIds;
    private static String[][] ownItemNames;
    private static short[][] ownItemCounts;
    /**
     * armyTypes[armyIndex][i] and armyCounts[armyIndex][i] describe row i of the army list; the
     * list is sized from armyTypes, so armyCounts must be at least as long.
     */
    private static short[][] armyTypes;
    private static short[][] armyCounts;

    /**
     * The order of calls is fixed. The cache is cleared first, then mode is zeroed before
     * layoutPanels2 runs, so any layout step that reads mode sees 0. GameScreen is disabled last.
     * Calling reset() twice repeats the same steps and ends in the same state.
     */
    public static void reset() {
        // Runs before any field is changed, so the cleanup happens while the screen state still
        // holds its pre-reset values.
        clearCache();
        mode = 0;
        // Recomputes panel geometry after mode is back to 0, so any layout that depends on mode
        // uses the reset value.
        layoutPanels2();
        // Passes false every time, so after reset() GameScreen is left disabled whatever its state
        // was before.
        GameScreen.setEnabled(false);
    }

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

    private static int layoutOffset;
    private static short[] contentBounds;
    private static byte subFocus;
    static byte pageState;
    private static byte dialogFocus;
    private static byte listFocus;
    private static byte detailFocus;
    private static short[] manageRect;
    private static byte pointSubFocus;
    /**
     * Chooses the setupTab branch, and which of the two bars drawAllyList highlights.
     */
    private static byte allyFocus;
    private static short[] _ctlbar_rect;
    private static boolean allyRequesting;
    static short[][] infoValues;
    static String[][] infoTexts;
    static String[][] infoLabels;
    static short selectedCountry;
    static short selectedCity;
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
                    if (WindowRegistry.fillRect(1, dutyBounds[0], dutyBounds[1], dutyBounds[2], dutyBounds[3])) {
                        focusArea = 0;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, rightButtonBounds[0], rightButtonBounds[1], rightButtonBounds[2], rightButtonBounds[3])) {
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
                                    if (WindowRegistry.fillRect(1, noticeBounds[0], noticeBounds[1], noticeBounds[2], noticeBounds[3])) {
                                        focusArea = 1;
                                        armyMode = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, declareBounds[0], declareBounds[1], declareBounds[2], declareBounds[3])) {
                                        focusArea = 1;
                                        armyMode = 2;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
                                        focusArea = 1;
                                        armyMode = 3;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, listBounds[0], listBounds[1], listBounds[2], listBounds[3])) {
                                        focusArea = 1;
                                        armyMode = 4;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        focusArea = 1;
                                        armyMode = 3;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        // Button-to-button navigation only applies when one of the
                                        // four buttons is focused. Key 2 past button 4 returns 2
                                        // so focus moves to the right button, and key 1 below 1
                                        // lands on 0, returning focus to the list.
                                        if (focusArea == 1 && armyMode != 0) {
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                WindowRegistry.clearInput();
                                                if (armyMode >= 4) {
                                                    result = 2;
                                                    break situation;
                                                }
                                                armyMode++;
                                            } else if (WindowRegistry.isKeyPressed(1)) {
                                                if (armyMode > 0) {
                                                    armyMode--;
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
                                            if ((selectedIndex = ListManager.handleInput("situation", armyMode == 0 ? 3 : 2)) == -1) {
                                                selectedIndex = 0;
                                                result = 0;
                                                break situation;
                                            }
                                            if (selectedIndex == 7) {
                                                armyMode = 1;
                                            } else if (selectedIndex <= -100) {
                                                focusArea = 1;
                                                armyMode = 0;
                                                // The returned code is folded back to a row index,
                                                // then narrowed to a byte. For example, -102 gives
                                                // index 2, and only that row clears the action time.
                                                if ((selectedIndex = (byte) (-selectedIndex - 100)) == 2) {
                                                    TipPanel.clearActionTime();
                                                }
                                            } else if (selectedIndex >= 10000) {
                                                focusArea = 1;
                                                armyMode = 0;
                                                selectedIndex -= 10000;
                                                selectAction();
                                            }
                                        }
                                        // Element 4 of the list descriptor is used as its scroll
                                        // offset. Each row rectangle's screen y is its list offset
                                        // minus scroll plus the content top. For example, offset
                                        // 60, scroll 20 and content y 40 give y 80, so touch tests
                                        // follow the scrolled rows.
                                        short scroll = ListManager.getList("situation")[4];
                                        cityRowBounds[0][1] = (short) (ListManager.getItemOffset("situation", 0) - scroll + contentBounds[1]);
                                        cityRowBounds[1][1] = (short) (ListManager.getItemOffset("situation", 1) - scroll + contentBounds[1]);
                                        cityRowBounds[3][1] = (short) (ListManager.getItemOffset("situation", 3) - scroll + contentBounds[1]);
                                        cityRowBounds[4][1] = (short) (ListManager.getItemOffset("situation", 4) - scroll + contentBounds[1]);
                                        cityRowBounds[5][1] = (short) (ListManager.getItemOffset("situation", 5) - scroll + contentBounds[1]);
                                        cityRowBounds[6][1] = (short) (ListManager.getItemOffset("situation", 6) - scroll + contentBounds[1]);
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
                                    if (WindowRegistry.fillRect(1, menuRect[0], menuRect[1], menuRect[2], menuRect[3])) {
                                        focusArea = 1;
                                        rewardFocus = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
                                        focusArea = 1;
                                        rewardFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        focusArea = 1;
                                        rewardFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, armyBounds[0], armyBounds[1], armyBounds[2], armyBounds[3])) {
                                        focusArea = 1;
                                        rewardFocus = 2;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, rankBounds[0], rankBounds[1], rankBounds[2], rankBounds[3])) {
                                        focusArea = 1;
                                        rewardFocus = 3;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, prestigeBounds[0], prestigeBounds[1], prestigeBounds[2], prestigeBounds[3])) {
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
                                byte previousTrendsTab = activeTab;
                                int trendsActionState = TipPanel.getActionState();
                                int result;
                                trends: {
                                    if (WindowRegistry.fillRect(1, tabOneBounds[0], tabOneBounds[1], tabOneBounds[2], tabOneBounds[3])) {
                                        activeTab = 0;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, tabTwoBounds[0], tabTwoBounds[1], tabTwoBounds[2], tabTwoBounds[3])) {
                                        activeTab = 1;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, declareRect[0], declareRect[1], declareRect[2], declareRect[3])) {
                                        selectedButton = 1;
                                        focusArea = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, countRect[0], countRect[1], countRect[2], countRect[3])) {
                                        selectedButton = 2;
                                        focusArea = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, downRect[0], downRect[1], downRect[2], downRect[3])) {
                                        selectedButton = 3;
                                        focusArea = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        // Key 8 on the second sub-tab and key 4 on the first one
                                        // change the country tab (to 3 and 1 respectively) instead
                                        // of moving within this tab. The next frame then
                                        // initializes that tab.
                                        if (WindowRegistry.isKeyPressed(8)) {
                                            if (activeTab == 1) {
                                                TabStrip.setSelectedIndex("country", 3);
                                                WindowRegistry.clearInput();
                                            } else {
                                                activeTab++;
                                            }
                                        } else if (WindowRegistry.isKeyPressed(4)) {
                                            if (activeTab == 0) {
                                                TabStrip.setSelectedIndex("country", 1);
                                                WindowRegistry.clearInput();
                                            } else {
                                                activeTab--;
                                            }
                                        }
                                        // trendsFocus 0 is the news list and 1 to 3 are the bottom
                                        // buttons. Key 1 at focus 1 returns to the list, except
                                        // that an empty list has nothing to focus, so focus leaves
                                        // for the left button instead.
                                        if (selectedButton != 0) {
                                            if (WindowRegistry.isKeyPressed(1)) {
                                                selectedButton--;
                                                if (ListManager.getItemCount("trends") == 0 && selectedButton == 0) {
                                                    result = 0;
                                                    break trends;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(2)) {
                                                if (selectedButton >= 3) {
                                                    result = 2;
                                                    break trends;
                                                }
                                                selectedButton++;
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                handleTrendButton();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        // Whenever the list is empty, focus is forced onto the
                                        // first button. A returned value equal to the item count
                                        // means the cursor moved past the last row, which moves to
                                        // button 1, but only when the action state read at the
                                        // start was nonzero.
                                        int listResult = ListManager.handleInput("trends", focusArea == 1 ? 3 : 2);
                                        if (ListManager.getItemCount("trends") == 0 && selectedButton == 0) {
                                            selectedButton = 1;
                                        } else if (listResult >= 10000) {
                                            handleTrendButton();
                                        } else if (listResult <= -100) {
                                            focusArea = 1;
                                            selectedButton = 0;
                                        } else if (listResult == ListManager.getItemCount("trends") && focusArea == 1 && trendsActionState != 0) {
                                            selectedButton = 1;
                                        } else if (listResult == -1) {
                                            result = 0;
                                            break trends;
                                        }
                                    }
                                    // A sub-tab switch, or the -1 left by tab initialization,
                                    // triggers refreshTrends. The first frame after entering the
                                    // tab therefore always fetches content.
                                    if (previousTrendsTab != activeTab || activeTab == -1) {
                                        requestTrendsPage();
                                    }
                                    String pageText;
                                    int page;
                                    // The page-jump window is accepted only if its text is
                                    // numeric, differs from the page shown, the sub-tab's loaded
                                    // flag is clear, and the number is between 1 and the bound in
                                    // index 0. For example, with bound 5 and page 2 shown, "4"
                                    // clears the list and requests page 4, while "9" or "2" is
                                    // ignored and the window stays open.
                                    if (!(pageText = WindowRegistry.getWindowText("CountryTrepage")).equals("") && ThreadUtil.isNumeric(pageText) && militaryInfo != null
                                            && militaryInfo[activeTab] != null
                                            && !pageText.equals(new StringBuffer().append(militaryInfo[activeTab][1]).append("").toString())
                                            && (activeTab == 0 ? !cityLoaded : !leftFlag) && (page = ThreadUtil.parseInt(pageText)) >= 1 && page <= militaryInfo[activeTab][0]) {
                                        ListManager.removeItems("trends");
                                        requestCountryNews(activeTab, page);
                                        if (activeTab == 0) {
                                            cityLoaded = true;
                                        } else if (activeTab == 1) {
                                            leftFlag = true;
                                        }
                                        WindowRegistry.removeWindow("CountryTrepage");
                                    }
                                    // The glass overlay is re-enabled every frame while the
                                    // current sub-tab's loaded flag is set. Within this method
                                    // those flags are only reset when the trends tab is
                                    // initialized again.
                                    if (activeTab == 0 && cityLoaded || activeTab == 1 && leftFlag) {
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
                                        initArmyListLayout();
                                    } else {
                                        initLayout();
                                    }
                                } else if (corpId == -1L) {
                                    byte previousArmyTab = armyIndex3;
                                    int result;
                                    noCorp: {
                                        if (WindowRegistry.fillRect(1, armyRect6[0], armyRect6[1], armyRect6[2], armyRect6[3])) {
                                            armyIndex3 = 0;
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, applyTabRect[0], applyTabRect[1], applyTabRect[2], applyTabRect[3])) {
                                            armyIndex3 = 1;
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, armyRect5[0], armyRect5[1], armyRect5[2], armyRect5[3])) {
                                            armyFocus = 1;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, declareRect[0], declareRect[1], declareRect[2], declareRect[3])) {
                                            armyFocus = 2;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, countRect[0], countRect[1], countRect[2], countRect[3])) {
                                            armyFocus = 3;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else if (WindowRegistry.fillRect(1, downRect[0], downRect[1], downRect[2], downRect[3])) {
                                            armyFocus = 4;
                                            focusArea = 1;
                                            TipPanel.markActionTime();
                                            WindowRegistry.clearInput();
                                        } else {
                                            // Key 8 on sub-tab 1 or key 4 on sub-tab 0 spills over
                                            // to country tab 4 or 2, mirroring the trends tab's
                                            // edge behavior.
                                            if (WindowRegistry.isKeyPressed(8)) {
                                                if (armyIndex3 == 1) {
                                                    TabStrip.setSelectedIndex("country", 4);
                                                    WindowRegistry.clearInput();
                                                } else {
                                                    armyIndex3++;
                                                }
                                            } else if (WindowRegistry.isKeyPressed(4)) {
                                                if (armyIndex3 == 0) {
                                                    TabStrip.setSelectedIndex("country", 2);
                                                    WindowRegistry.clearInput();
                                                } else {
                                                    armyIndex3--;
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
                                                    handleArmyListSelect();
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
                                                handleArmyListSelect();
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
                                        if (previousArmyTab != armyIndex3 || armyIndex3 == -1) {
                                            if (armyIndex3 != 0 && armyIndex3 != -1) {
                                                if (armyIndex3 == 1) {
                                                    if (!armyInfoSentAlt) {
                                                        ListManager.removeItems("tabarmy");
                                                        armyInfoSentAlt = true;
                                                        short page = 1;
                                                        // armyPages[1][1] of 3 restarts the list at page 3,
                                                        // while 0 or a missing armyPages array falls back to
                                                        // page 1.
                                                        if (armyPosTable2 != null && armyPosTable2[1][1] > 0) {
                                                            page = armyPosTable2[1][1];
                                                        }
                                                        sendNormalCountryShortRequest(1, page);
                                                    } else {
                                                        clearMemberListB();
                                                    }
                                                }
                                            } else {
                                                armyIndex3 = 0;
                                                if (!armyInfoSent) {
                                                    ListManager.removeItems("tabarmy");
                                                    short page = 1;
                                                    if (armyPosTable2 != null && armyPosTable2[0][1] > 0) {
                                                        page = armyPosTable2[0][1];
                                                    }
                                                    sendNormalCountryShortRequest(0, page);
                                                    armyInfoSent = true;
                                                } else {
                                                    clearMemberListA();
                                                }
                                            }
                                        }
                                        // The glass overlay stays on while the shown sub-tab's
                                        // list is marked loaded.
                                        if (armyIndex3 == 0 && armyInfoSent || armyIndex3 == 1 && armyInfoSentAlt) {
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
                                    byte previousArmyTab = armyIndex3;
                                    if (WindowRegistry.fillRect(1, actionBounds0[0], actionBounds0[1], actionBounds0[2], actionBounds0[3])) {
                                        armyIndex3 = 0;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, actionBounds1[0], actionBounds1[1], actionBounds1[2], actionBounds1[3])) {
                                        armyIndex3 = 1;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, actionBounds2[0], actionBounds2[1], actionBounds2[2], actionBounds2[3])) {
                                        armyIndex3 = 2;
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(8)) {
                                        if (armyIndex3 == 2) {
                                            TabStrip.setSelectedIndex("country", 4);
                                        } else {
                                            armyIndex3++;
                                        }
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(4)) {
                                        if (armyIndex3 == 0) {
                                            TabStrip.setSelectedIndex("country", 2);
                                        } else {
                                            armyIndex3--;
                                        }
                                        WindowRegistry.clearInput();
                                    }
                                    int result;
                                    corp: {
                                        // Input reaches a sub-tab only if it did not change this
                                        // frame and is not the -1 reset value. Otherwise the else
                                        // branch rebuilds that sub-tab's list.
                                        if (previousArmyTab == armyIndex3 && armyIndex3 != -1) {
                                            if (armyIndex3 == 0) {
                                                // Hits on the two army buttons, the confirm
                                                // rectangle or key 131072 set armyFocus 1 to 3. They
                                                // return 1, which puts focus into the content
                                                // region.
                                                if (WindowRegistry.fillRect(1, armyRect3[0], armyRect3[1], armyRect3[2], armyRect3[3])) {
                                                    armyFocus = 1;
                                                    TipPanel.markActionTime();
                                                    WindowRegistry.clearInput();
                                                    result = 1;
                                                } else if (WindowRegistry.fillRect(1, armyLowerBounds[0], armyLowerBounds[1], armyLowerBounds[2], armyLowerBounds[3])) {
                                                    armyFocus = 2;
                                                    TipPanel.markActionTime();
                                                    WindowRegistry.clearInput();
                                                    result = 1;
                                                } else if (WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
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
                                                        handleArmyInfoSelect();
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
                                                            handleArmyInfoSelect();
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
                                                    MenuManager.setItemPosition(menuName, itemNames[0], itemX, ListManager.getItemOffset("tabarmy", 1) - scroll + contentBounds[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[1], itemX, ListManager.getItemOffset("tabarmy", 2) - scroll + contentBounds[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[2], itemX, ListManager.getItemOffset("tabarmy", 3) - scroll + contentBounds[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[3], itemX, ListManager.getItemOffset("tabarmy", 5) - scroll + contentBounds[1] + frameHeight);
                                                    MenuManager.setItemPosition(menuName, itemNames[4], itemX, ListManager.getItemOffset("tabarmy", 6) - scroll + contentBounds[1] + frameHeight);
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
                                            } else if (armyIndex3 == 1) {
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
                                            } else if (armyIndex3 == 2) {
                                                // Sub-tab 2 has a single button, the confirm
                                                // rectangle as armyFocus 1. Key 2 there leaves for
                                                // the right button. With an empty list, key 2 from
                                                // the list position moves onto that button instead
                                                // of leaving.
                                                if (WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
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
                                            if (armyIndex3 != 0 && armyIndex3 != -1) {
                                                if (armyIndex3 == 1) {
                                                    // Two text lines plus padding per row, raised to at
                                                    // least 50. For example, lineHeight 16 gives 40,
                                                    // which becomes 50, and lineHeight 22 gives 52.
                                                    if ((itemHeight = 2 * (lineHeight + 4)) < 50) {
                                                        itemHeight = 50;
                                                    }
                                                    ListManager.removeItems("tabarmy");
                                                    ListManager.getList("tabarmy")[3] = (short) (contentBounds[3] - TipPanel.getFrameHeight(12));
                                                    ListManager.selectItem("tabarmy", 0);
                                                    armyFocus = 0;
                                                } else if (armyIndex3 == 2) {
                                                    itemHeight = lineHeight + 6;
                                                    ListManager.removeItems("tabarmy");
                                                    ListManager.getList("tabarmy")[3] = (short) (contentBounds[3] - TipPanel.getFrameHeight(12));
                                                    ListManager.selectItem("tabarmy", 0);
                                                    armyFocus = 0;
                                                }
                                            } else {
                                                // Sub-tab 0, or the -1 reset, rebuilds the corp info
                                                // view. The member info request is only sent when no
                                                // member ids are cached yet and the active id is
                                                // positive.
                                                armyIndex3 = 0;
                                                refreshArmyInfo();
                                                if (deputyIds == null && SessionConfig.getActiveTaskId() > 0L) {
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
                                    if (WindowRegistry.fillRect(1, pageBounds[0], pageBounds[1], pageBounds[2], pageBounds[3])) {
                                        focusArea = 1;
                                        allyFocus = 1;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, _ctlbar_rect[0], _ctlbar_rect[1], _ctlbar_rect[2], _ctlbar_rect[3])) {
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
                                                setupTab();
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
                                                setupTab();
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
                                    if (allyRequesting) {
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
                                layoutCityRows();
                            } else if (currentTab == 1) {
                                // Reward layout: buttons are right-aligned at content x + width -
                                // 5 - buttonWidth, stepped down by one frame height plus 5. For
                                // example, with hPadding 5, content {10, 60, 220, 200} and frame
                                // height 20, buttons are 50 wide at x 175, with rows at y 65, 90
                                // and 115, and the wide button at y 165.
                                int buttonHeight = TipPanel.getFrameHeight(8);
                                int buttonWidth = 40 + 2 * cellWidth;
                                int rowStep = TipPanel.getFrameHeight(8) + 5;
                                menuRect = new short[]{(short) (contentBounds[0] + contentBounds[2] - 5 - buttonWidth), (short) (contentBounds[1] + 5 + rowStep * 2),
                                        (short) buttonWidth, (short) buttonHeight};
                                pageBounds = new short[]{panelBounds[0], (short) (panelBounds[1] + panelBounds[3] + 3), (short) (buttonWidth + 10), (short) buttonHeight};
                                armyBounds = new short[]{(short) (contentBounds[0] + contentBounds[2] - 5 - buttonWidth), (short) (contentBounds[1] + 5), (short) buttonWidth,
                                        (short) buttonHeight};
                                rankBounds = new short[]{(short) (contentBounds[0] + contentBounds[2] - 5 - buttonWidth), (short) (contentBounds[1] + 5 + rowStep), (short) buttonWidth,
                                        (short) buttonHeight};
                                prestigeBounds = new short[]{(short) (contentBounds[0] + contentBounds[2] - 5 - buttonWidth), (short) (contentBounds[1] + 5 + rowStep * 4), (short) buttonWidth,
                                        (short) buttonHeight};
                                rewardFocus = 1;
                                focusArea = 1;
                            } else if (currentTab == 2) {
                                // Trends rows are two lines plus padding, at least 50. The list is
                                // placed one frame height below the content top to leave room for
                                // the two sub-tab buttons.
                                if ((itemHeight = (short) (2 * (lineHeight + 2))) < 50) {
                                    itemHeight = 50;
                                }
                                // ListManager.clearAll drops every registered list. Only "trends"
                                // exists afterwards, so any other list must be re-created by its
                                // own tab initialization.
                                ListManager.clearAll();
                                ListManager.addList("trends",
                                        new short[]{contentBounds[0], (short) (contentBounds[1] + TipPanel.getFrameHeight(12)), contentBounds[2], (short) (contentBounds[3] - TipPanel.getFrameHeight(12))});
                                int buttonWidth = 40 + 2 * cellWidth;
                                int buttonHeight = TipPanel.getFrameHeight(12);
                                // gap is the space left after four button widths, divided by
                                // three. For example, width 220 with 50-pixel buttons gives (220 -
                                // 200) / 3 = 6, placing the bottom buttons at tab bar x, x + 56
                                // and x + 112.
                                int gap = (contentBounds[2] - buttonWidth * 4) / 3;
                                tabOneBounds = new short[]{(short) (contentBounds[0] + 5), contentBounds[1], (short) buttonWidth, (short) buttonHeight};
                                tabTwoBounds = new short[]{(short) (contentBounds[0] + 5 + buttonWidth + 5), contentBounds[1], (short) buttonWidth, (short) buttonHeight};
                                short buttonY = (short) (panelBounds[1] + panelBounds[3] + 3);
                                declareRect = new short[]{panelBounds[0], buttonY, (short) buttonWidth, (short) buttonHeight};
                                countRect = new short[]{(short) (panelBounds[0] + gap + buttonWidth), buttonY, (short) buttonWidth, (short) buttonHeight};
                                downRect = new short[]{(short) (panelBounds[0] + 2 * (gap + buttonWidth)), buttonY, (short) buttonWidth, (short) buttonHeight};
                                selectedButton = 0;
                                // The -1 sub-tab forces refreshTrends on the next frame. Clearing
                                // both loaded flags and the jump window lets every page be
                                // requested again.
                                activeTab = -1;
                                cityLoaded = false;
                                leftFlag = false;
                                WindowRegistry.removeWindow("CountryTrepage");
                            } else if (currentTab == 3) {
                                // Tab 3 records the active id so the per-frame comparison starts
                                // from the current value. It then builds the layout that matches
                                // it.
                                if ((corpId = SessionConfig.getActiveTaskId()) == -1L) {
                                    initArmyListLayout();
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
                        requestCreateCountry(-1L, PlayerInfo.getPlayerName());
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
                            handleTrendButton();
                            return;
                        }
                        if (currentTab == 3) {
                            if (corpId == -1L) {
                                handleArmyListSelect();
                                return;
                            }
                            if (armyIndex3 == 0) {
                                handleArmyInfoSelect();
                            }
                            return;
                        }
                        if (currentTab == 4) {
                            setupTab();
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
                if (subScreen != 0) {
                    if (subScreen == 2) {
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
                    } else if (subScreen == 4) {
                        result = RankScreen.update();
                        int rankScreenResult = result;
                    } else if (subScreen == 6) {
                        result = handleCityPage();
                    } else if (subScreen == 18) {
                        // Dialog state 0 returns to the city panel. State 1 with a player input
                        // result of 0 rebuilds the city panel but restores the previously selected
                        // city tab index, and sets cityTab to -1.
                        int dialogState;
                        if ((dialogState = BattleScreen.getDialogState()) == 0) {
                            subScreen = 6;
                        } else {
                            if (dialogState == 1 && BattleScreen.pollPlayerInput() == 0) {
                                int cityIndex = TabStrip.getSelectedIndex("city");
                                showCityPage();
                                CountryScreen.cityIndex = -1;
                                TabStrip.setSelectedIndex("city", cityIndex);
                                subScreen = 6;
                            }
                        }
                        result = -1;
                    } else if (subScreen == 8) {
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
                            if (!(pageText = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageText) && rankPages != null && rankPages[0] != null
                                    && !pageText.equals(new StringBuffer().append(rankPages[0][1]).append("").toString())
                                    && (page = ThreadUtil.parseInt(pageText)) >= 1 && page <= rankPages[0][0]) {
                                TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
                                requestRolesList(4, page);
                                listDirty = 0;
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
                                    initManagePanel();
                                    GameScreen.skipFrame = true;
                                    result = -1;
                                } else if (menuSelected == 1) {
                                    if (rankPages[0][1] > 1) {
                                        TipPanel.showInfoDialog(LocaleStrings.localize(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", null));
                                        requestRolesList(4, rankPages[0][1] - 1);
                                        listDirty = 0;
                                    }
                                    result = -1;
                                } else if (menuSelected == 2) {
                                    WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null),
                                            new StringBuffer().append(rankPages[0][1]).append("").toString(), 0, 1, 5, 1,
                                            false);
                                    result = -1;
                                } else if (menuSelected == 3) {
                                    if (rankPages[0][1] < rankPages[0][0]) {
                                        TipPanel.showInfoDialog(LocaleStrings.localize(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", null));
                                        requestRolesList(4, rankPages[0][1] + 1);
                                        listDirty = 0;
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
                                        int listResult = ListManager.handleInput("recruit", recruitMode == 0 ? 3 : 2);
                                        if (ListManager.getItemCount("recruit") == 0 && recruitMode == 0) {
                                            recruitMode = 1;
                                        } else if (listResult == ListManager.getItemCount("recruit") && recruitMode == 0) {
                                            recruitMode = 1;
                                            WindowRegistry.clearInput();
                                        } else if (listResult <= -100) {
                                            recruitMode = 0;
                                        } else if (listResult >= 10000) {
                                            recruitMode = 0;
                                            recruitConfirmed = 1;
                                        }
                                        if ((recruitActionState = TipPanel.getActionState()) == 0) {
                                            if (MenuManager.getSelected("recruit") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                                recruitMode = 0;
                                                WindowRegistry.clearInput();
                                            }
                                            if (WindowRegistry.isKeyPressed(262144)) {
                                                recruitMode = 1;
                                                TipPanel.markActionTime();
                                                MenuManager.setSelected("recruit", MenuManager.firstFreeSlot("recruit") - 1);
                                                WindowRegistry.clearInput();
                                            }
                                            String selection;
                                            if ((selection = MenuManager.pollSelection("recruit", recruitMode == 1 ? 3 : 2)).endsWith("2")) {
                                                recruitConfirmed = 1;
                                            } else if (selection.endsWith("1")) {
                                                recruitMode = 1;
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
                                            if (recruitMode == 0) {
                                                manageMode = 2;
                                                joinSettingPage = tabIndex;
                                                showRecruitPop();
                                            } else if (recruitMode == 1) {
                                                byte menuSelected;
                                                if ((menuSelected = MenuManager.getSelected("recruit")) == 0) {
                                                    sendJoinCtrl(0, -1L, null, iconRects[0]);
                                                    TipPanel.showInfoDialog(LocaleStrings.localize(411, "di_\u8054\u7f51\u5168\u90e8\u6279\u51c6", null));
                                                } else if (menuSelected == 1) {
                                                    sendJoinCtrl(1, -1L, null, iconRects[0]);
                                                    TipPanel.showInfoDialog(LocaleStrings.localize(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", null));
                                                } else if (menuSelected == 2) {
                                                    manageMode = 2;
                                                    joinSettingPage = 0;
                                                    showRecruitPop();
                                                } else if (menuSelected == 3) {
                                                    if (iconRects[0] > 1) {
                                                        sendJoinListRequest(iconRects[0] - 1);
                                                        armyLoaded = true;
                                                    }
                                                    // The info dialog is shown even when the current
                                                    // page is already the first and no request is sent.
                                                    TipPanel.showInfoDialog(LocaleStrings.localize(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", null));
                                                } else if (menuSelected != 4) {
                                                    if (menuSelected == 5) {
                                                        if (iconRects[0] < iconRects[1]) {
                                                            sendJoinListRequest(iconRects[0] + 1);
                                                            armyLoaded = true;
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
                                        dutyIndex = ListManager.getSelected("point");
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
                                            dutyStep = 2;
                                            showAppointNotice();
                                            pointResult = -1;
                                        } else if (pointFocus == 1) {
                                            byte menuSelected;
                                            if ((menuSelected = MenuManager.getSelected("point")) == 0) {
                                                manageMode = 4;
                                                dutyStep = 0;
                                                showAppointNotice();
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
                                    if (manageTab == 0 && !armyLoaded) {
                                        short page = 1;
                                        if (iconRects != null && iconRects[0] > 1) {
                                            page = iconRects[0];
                                        }
                                        sendJoinListRequest(page);
                                        armyLoaded = true;
                                        showRecruit();
                                    } else if (manageTab == 1 && !armyBusy) {
                                        pointNames = null;
                                        showPoint();
                                        if (pointNames == null) {
                                            ListManager.removeItems("point");
                                            PacketBatch.addPayload((short) 5142, new byte[]{0});
                                            armyBusy = true;
                                        }
                                    } else if (manageTab == 2 && !allyMenuShown) {
                                        short page = 1;
                                        if (walkerPages != null && walkerPages[1] > 1) {
                                            page = walkerPages[1];
                                        }
                                        allyMenuShown = true;
                                        sendVagrantListRequest(page);
                                        showWalker();
                                    }
                                }
                                manageResult = -1;
                            }
                            // Reached from the recruit or point tab. It opens the member list,
                            // shows a waiting dialog and requests the first page of roles with
                            // list type 4.
                            if (manageResult == 0) {
                                manageMode = 8;
                                showMemberPage();
                                TipPanel.showInfoDialog("\u8bf7\u6c42\u56fd\u5bb6\u6210\u5458");
                                requestRolesList(4, 1);
                                listDirty = 0;
                            }
                            result = -1;
                        } else if (manageMode == 2) {
                            int settingsResult;
                            // Join-mode chooser: -100 closes back to the manage tabs. Choices 0, 1
                            // and 2 each show their dialog and send the matching join setting,
                            // while the chooser stays open.
                            if (joinSettingPage == 0) {
                                int choice;
                                if ((choice = pollRecruitSet()) == -100) {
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
                            } else if (joinSettingPage == tabIndex) {
                                settingsResult = pollRecruitPop();
                            } else {
                                settingsResult = -1;
                            }
                            if (settingsResult == 0) {
                                manageMode = 0;
                            }
                            result = -1;
                        } else if (manageMode == 4) {
                            if (pollDutyState() == 0) {
                                manageMode = 0;
                            }
                            result = -1;
                        } else if (manageMode == 6) {
                            if (handleMemberMenu() == 0) {
                                manageMode = 0;
                            }
                            result = -1;
                        } else if (manageMode == 10) {
                            // Rank list result 0 closes mode 1, and 1 opens the selected name. The
                            // player's own name switches the game state to 42, with 6 as the
                            // previous state. Any other name requests role info and opens
                            // manageMode 12.
                            int rankResult;
                            if ((rankResult = updateMemberRank()) == 0) {
                                result = 0;
                            } else {
                                if (rankResult == 1) {
                                    if (memberNames2[memberIndex][ListManager.getSelected("memberrank")].equals(PlayerInfo.getPlayerName())) {
                                        RankScreen.clearCaches();
                                        GameStateMachine.setState(42);
                                        GameStateMachine.setPrevState(6);
                                    } else if (memberIndex != 0 || !memberNames2[memberIndex][ListManager.getSelected("memberrank")].equals("")) {
                                        TipPanel.showInfoDialog("\u541b\u4e3b\u8be6\u60c5\u4fe1\u606f");
                                        ClanDiscipleManager.sendRoleInfoRequest(-1L, memberNames2[memberIndex][ListManager.getSelected("memberrank")]);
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
                                showMemberRank();
                            }
                            result = -1;
                        }
                    } else if (subScreen == 10) {
                        result = handleTechPage();
                    } else if (subScreen == 12) {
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
                    } else if (subScreen == 16) {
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
                    } else if (subScreen == 14) {
                        result = updateStoreFlow();
                    } else if (subScreen == 20) {
                        result = tickTool();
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
                    layoutCityRows();
                    return;
                }
            } else if (mode == 2) {
                if (updateStage() == 0) {
                    mode = 0;
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    return;
                }
            } else if (mode == 3) {
                if (updateEnemyTrends() == 0) {
                    mode = 0;
                    requestTrendsPage();
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    return;
                }
            } else if (mode == 4) {
                if (updateArmyMenu() == 0) {
                    mode = 0;
                    return;
                }
            } else if (mode == 5) {
                if (handleAllyMenu() == 0) {
                    mode = 0;
                    return;
                }
            } else if (mode == 6 && runCountryScreen() == 0) {
                mode = 0;
            }
        }
    }

/*
 * Draws one frame of the country, legion and ally screens by branching on a set of static page
 * bytes. render() starts the frame and paints the overlay and background. It then picks a drawing
 * branch from mode and that mode's page field (countryPage, managePage, treasuryPage, armyPage,
 * allyPage and so on), and draws any pending tip last so it sits above everything. All state is
 * held in static fields that are set outside render. Apart from clearing skipFrame and the update
 * calls on the input and battle pages, render only reads that state, so changing a page byte is
 * what switches what appears.
 */
// 国家、军团和盟国面板的界面绘制类

    private static boolean loaded = false;
    private static short[] areaBounds;
    private static short[] scrollBounds;
    private static short[][] rowBounds;
    private static int listCursor;
    private static byte listState;
    private static String treasuryText; // 说明文本缓存
    /**
     * 0 gives focus to the city list, so the selected row gets a highlight frame; 1 gives focus to
     * the "city" menu instead.
     */
    /** 1 while the city page menu has the focus, 0 while the city list has it. */
    private static byte cityFocus;
    private static boolean showAll;
    private static byte popupClosed = 0;
    private static int counter;
    private static byte optionState;
    // 0 explanation, 2 member rank list, 3 add confirmation, 4 recover dialog
    private static byte recruitStep;
    /**
     * Sub-screen code set by handleRewardAction (0, 3, 5, 13 or 19) together with mode = 2.
     *
     * Chooses the branch updateStage runs: 0 member rank list, 1 waiting for remote role info, 3
     * and 5 info panel, 13 abdication flow, 19 confirm dialog.
     */
    public static byte nextScreen;
    /**
     * On ally page 4 this picks what stays visible under the popup: 0 nothing, 1 the ally rows,
     * any other value the application rows.
     */
    private static byte menu_state;
    static short[][] statTable;
    static long[][] valueTable;
    static byte[][] flagTable;
    static short cityLevel;
    static int score;
    static int rank;

    /**
     * The drawing order matters: frame start, overlay and background come first so page content
     * covers them, and the tip is drawn last so it covers the page.
     */
    public static void render() {
        GameScreen.releaseBackup();
        if (mode != 0) {
            GameScreen.dispatchMenuCommand();
        }
        // The gradient repaint runs whenever skipFrame is set. This method clears the flag only in
        // mode 0, so other modes repaint the background every frame while the flag stays set.
        if (GameScreen.skipFrame) {
            if (mode == 0) GameScreen.skipFrame = false;
            // The two gradient stops come from the row of backgroundColors for the current theme,
            // and the fill covers the whole screen.
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0],
                    GameScreen.paletteGroups[GameScreen.getDisplayMode()][1],
                    0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }

        if (mode == 0) {
            drawPanels();
        } else if (mode == 1) {
            if (subScreen != 0) {
                if (subScreen == 2) {
                    int action;
                    // A result of 0 draws nothing from this branch this frame; -1 cancels the
                    // input and 1 draws it.
                    if ((action = ClanDiscipleManager.getRoleStatus()) != 0) {
                        if (action == -1) ClanDiscipleManager.resetRoleStatus();
                        else if (action == 1) ClanDiscipleManager.renderView();
                    }
                } else if (subScreen == 4) {
                    RankScreen.render();
                } else if (subScreen == 6) {
                    // City list page: a header frame, a title bar and the "city" tab strip, then
                    // the list or a placeholder below them.
                    TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
                    TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2687, false);
                    TabStrip.paintTab("city");
                    int x = TipPanel.panelX + 5;
                    // The list's y and height come from indices 1 and 3 of the "city" bounds. The
                    // width leaves room for the scroll bar drawn at x + w + 3.
                    int y = ListManager.getList("city")[1];
                    int h = ListManager.getList("city")[3];
                    int w = TipPanel.panelWidth - 15 - 3;
                    if (ListManager.getItemCount("city") != 0 && cityListState != 0) {
                        // The bottom bar sits one and a half rows above the panel's bottom edge,
                        // plus 2. With rowHeight 20 it is at top + height - 28.
                        TipPanel.drawTextPanel(TipPanel.panelX + 2,
                                TipPanel.panelY + TipPanel.panelHeight - rowHeight - rowHeight / 2 + 2,
                                10, TipPanel.panelWidth - 4, "", false);
                        ListManager.drawList("city", x + w + 3, y + 3, h - 6);
                        // Index 4 of the bounds is the scroll offset and index 5 the total content
                        // height, which is split evenly across items. For example, 210 over 3
                        // items gives rows of 70, drawn 67 tall with a 3 px gap. The division is
                        // reached only when itemCount is non-zero.
                        int offset = ListManager.getList("city")[4];
                        int itemHeight = ListManager.getList("city")[5] / ListManager.getItemCount("city");
                        int item = itemHeight - 3;
                        // The current clip is saved, narrowed to the list area starting 3 px above
                        // y so rows are cut at its edges, and restored after the loop; without the
                        // restore, later drawing would stay clipped.
                        int[] lastclip = UiDraw.getClip();
                        UiDraw.setClip(x, y - 3, w, h);
                        // 城池列表
                        for (int i = 0; i < ListManager.getItemCount("city"); i++) {
                            int vy = ListManager.getItemOffset("city", i);
                            // 只绘制落在可视区域内的条目
                            if (vy + item - offset > 0 && vy - offset <= h) {
                                // The highlight needs both list focus and a matching selection, so
                                // a selected row is not highlighted while the menu has focus.
                                boolean isSelected = (cityFocus == 0 && ListManager.getSelected("city") == i);
                                TipPanel.drawWindow(5, x, y + vy - offset, w, item);

                                // The icon comes from the city type, and its width sets how far
                                // the text is indented past it.
                                short icon = TipPanel.pickFrame(ItemStore.getColor(cityIcons[cityIndex][i]), 0);
                                int iconWidth = GameScreen2.getTileX(icon, 0);
                                // Centres the icon vertically in the row: (item - image height) /
                                // 2 below the row top.
                                GameScreen2.drawImage(icon, x + 5, y + vy - offset + (item - GameScreen2.getTileY(icon, 0)) / 2, 0);
                                // Only the first character of the type name is shown, in brackets
                                // before the coordinates.
                                String sub = ItemStore.getCityName(cityIcons[cityIndex][i]).substring(0, 1);
                                UiDraw.drawText(cityNames[cityIndex][i] + "(" + sub + " " + cityX[cityIndex][i] + "," + cityY[cityIndex][i] + ")", x + 10 + iconWidth, y + vy - offset, 0, 13421772);
                                // The lord and fief lines sit 18 and 36 px below the name line, so
                                // a row needs about 54 px of text height.
                                UiDraw.drawText(LocaleStrings.localize(192, "di_城主", null) + cityOwners[cityIndex][i], x + 10 + iconWidth, y + vy - offset + 18, 0, 6280918);
                                UiDraw.drawText(LocaleStrings.localize(388, "di_封地数", null) + cityOccupied[cityIndex][i] + "/" + cityCapacity[cityIndex][i], x + 10 + iconWidth, y + vy - offset + 18 * 2, 0, 3381657);
                                if (isSelected) {
                                    // The focus frame starts 2 px left and 3 px above the row, and
                                    // is 6 px taller and 6 px narrower than the row frame.
                                    TipPanel.drawWindow(3, x - 2, y + vy - 3 - offset, w - 6, item + 6);
                                }
                            }
                        }
                        UiDraw.setClip(lastclip[0], lastclip[1], lastclip[2], lastclip[3]);
                    } else {
                        TipPanel.drawWindow(5, x, y, TipPanel.panelWidth - 10, h);
                        TipPanel.drawOutlinedText(cityListState == -1 ? LocaleStrings.localize(5, "di_列表为空", null) :
                                LocaleStrings.localize(1683, "di_联网请求内容", null), x + 5, y + 10, 8321219, 0, 0);
                    }
                    // Drawn whether the list or the placeholder is shown; it has focus only when
                    // cityFocus is 1.
                    MenuManager.renderMenu("city", cityFocus == 1, false);
                } else if (subScreen == 18) {
                    // The city-information popup that the city page waits on.
                    BattleScreen.drawDetail();
                } else if (subScreen == 8) {
                    // Manage page 0 is tabbed: tab 0 draws recruiting, 1 points and 2 the walker
                    // list; other tab values draw only the header.
                    if (manageMode == 0) {
                        TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
                        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2685, false);
                        TabStrip.paintTab("manage");
                        if (manageTab == 0) drawRecruit();
                        else if (manageTab == 1) drawPoint();
                        else if (manageTab == 2) drawWalkerList();
                    } else if (manageMode == 2) {
                        if (joinSettingPage == 0) {
                            drawRecruitSet();
                        } else if (joinSettingPage == tabIndex) {
                            // The popup frame starts 10 px left of and above the "pop" menu
                            // bounds.
                            TipPanel.drawWindow(4, MenuManager.getBounds("pop")[0] - 10, MenuManager.getBounds("pop")[1] - 10, MenuManager.getBounds("pop")[2] + 20, MenuManager.getBounds("pop")[3] + 10);
                            MenuManager.renderMenu("pop", true, false);
                        }
                    } else if (manageMode == 4) {
                        if (dutyStep == 0) {
                            drawIllu(null, (short) 2659);
                        } else if (dutyStep == 2) {
                            drawDutyList();
                        } else if (dutyStep == 3) {
                            // pointPop is framed with 10 px padding on every side, since the width
                            // and height each grow by 20.
                            TipPanel.drawWindow(4, MenuManager.getBounds("pointPop")[0] - 10, MenuManager.getBounds("pointPop")[1] - 10, MenuManager.getBounds("pointPop")[2] + 20, MenuManager.getBounds("pointPop")[3] + 20);
                            MenuManager.renderMenu("pointPop", true, false);
                        } else if (dutyStep == 4) {
                            drawMemberRank();
                        }
                    } else if (manageMode == 6) {
                        if (recruitStep == 0) {
                            drawIllu(null, (short) 2659);
                        } else if (recruitStep == 2) {
                            drawMemberRank();
                        } else if (recruitStep == 3) {
                            TipPanel.drawTip();
                        } else if (recruitStep == 4) {
                            // walkerrecover uses a tighter 5 px padding on every side.
                            TipPanel.drawWindow(4, MenuManager.getBounds("walkerrecover")[0] - 5, MenuManager.getBounds("walkerrecover")[1] - 5, MenuManager.getBounds("walkerrecover")[2] + 10, MenuManager.getBounds("walkerrecover")[3] + 10);
                            MenuManager.renderMenu("walkerrecover", true, true);
                        }
                    } else if (manageMode == 8) {
                        drawMemberList();
                    } else if (manageMode == 10) {
                        drawMemberRank();
                    } else if (manageMode == 12) {
                        ClanDiscipleManager.renderView();
                    }
                } else if (subScreen == 10) {
                    if (techState == 0) {
                        GameScreen.showMessageId((short) 2686);
                        int tx = TipPanel.panelX + 5;
                        int ty = TipPanel.contentY + 5;
                        // The last two bonus lines step by the larger of rowHeight and lineHeight.
                        // With lineHeight 16 and rowHeight 20, defence sits at ty + 68 and
                        // resources at ty + 88.
                        int spacing = rowHeight;
                        if (lineHeight > rowHeight) spacing = lineHeight;
                        TipPanel.drawWindow(5, tx, ty, panelWidth, panelHeight);
                        // The frame is drawn at tx first; only the labels are shifted 5 px inside
                        // it.
                        tx += 5;
                        TipPanel.drawOutlinedText(LocaleStrings.localize(333, "di_科技等级", null) + SessionConfig.getLevelCount(), tx, ty, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(404, "di_科技积分", null) + SessionConfig.getStartTime() + "/" + SessionConfig.getEndTime(), tx, ty + lineHeight, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(405, "di_可配点数", null) + SessionConfig.getScoreLimit(), tx, ty + 2 * lineHeight, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(406, "di_攻击加成", null) + SessionConfig.getLivesLeft() + "%", tx, ty + 3 * lineHeight, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(407, "di_防御加成", null) + SessionConfig.getSpeedLevel() + "%", tx, ty + 3 * lineHeight + spacing, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(408, "di_资源加成", null) + SessionConfig.getCoinLimit() + "%", tx, ty + 3 * lineHeight + spacing * 2, 8321219, 0, 0);
                        MenuManager.renderMenu("techinfo", true, false);
                    } else if (techState == 2) {
                        drawDonateBox((short) 2693);
                    } else if (techState == 4) {
                        drawAdjust();
                    } else if (techState == 5 || techState == 6) {
                        TipPanel.drawTip();
                    }
                } else if (subScreen == 12) {
                    // Country pages 12 and 16 share BattleScreen.draw and differ only in the first
                    // argument.
                    BattleScreen.draw(2788, null);
                } else if (subScreen == 16) {
                    BattleScreen.draw(3112, null);
                } else if (subScreen == 14) {
                    if (mode3 == 0) {
                        // 国库
                        GameScreen.showMessageId((short) 2689);
                        int cx = TipPanel.panelX + 5;
                        int cy = TipPanel.contentY + 5;
                        TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getLastTick(), cx + 5, cy + 10, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getFrameCount(), cx + 5, cy + 10 + lineHeight, 8321219, 0, 0);
                        // The separator bar and the scrolling info area both start two text lines
                        // below the first label, at cy + 10 + 2 * lineHeight.
                        TipPanel.drawTextPanel(cx + 5, cy + 10 + 2 * lineHeight, 10, panelWidth - 15, "", false);
                        int infoY = cy + (10 + 2 * lineHeight);
                        // Index 5 of the "storeinfo" bounds is the scroll amount; the text start
                        // is moved up by it.
                        short scroll = ImageCache.getEntry("storeinfo")[5];
                        ImageCache.drawEntry("storeinfo", cx + panelWidth - 5 - 2, infoY + 3, bodyHeight - 6);
                        UiDraw.setColor(3328089);
                        treasuryText = LocaleStrings.localize(376, "di_说明国库", null);
                        // The first position moves with the scroll while the second position and
                        // the size stay fixed, so the text scrolls inside a fixed box.
                        UiDraw.getWrappedTextBottom(treasuryText, cx + 5, infoY + 5 - scroll + 0, cx + 5, infoY + 5, panelWidth - 5 - 5, bodyHeight - 5 - 5);
                        MenuManager.renderMenu("storeinfo", storeInfoFlag == 1, false);
                    } else if (mode3 == 2) {
                        drawDonateBox((short) 2697);
                    } else if (mode3 == 4) {
                        drawDonateBox((short) 2694);
                    } else if (mode3 == 7) {
                        String menuKey = "takeadd";
                        GameScreen.showMessageId((short) 2698);
                        int cx = TipPanel.panelX + 5;
                        int cy = TipPanel.contentY + 5;
                        // The aid page uses the "takeadd" key both for scrolling the explanation
                        // and for its menu.
                        short scroll = ImageCache.getEntry(menuKey)[5];
                        TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                        ImageCache.drawEntry(menuKey, cx + panelWidth - 5, cy + 3, panelHeight - 6);
                        String tip = LocaleStrings.localize(372, "di_说明国家援助", null);
                        UiDraw.setColor(GameScreen.palette[2]);
                        UiDraw.getWrappedTextBottom(tip, cx + 5, cy - scroll + 5, cx + 5, cy + 5, panelWidth - 5 - 5 - 5, panelHeight - 5 - 5);
                        // The remaining-aid frame begins 5 px below the explanation frame.
                        int infoY = cy + (panelHeight + 5);
                        TipPanel.drawWindow(5, cx, infoY, panelWidth, bodyHeight);
                        UiDraw.drawText(LocaleStrings.localize(375, "di_还可援助", null), cx + 5, infoY, 0, 13421772);
                        UiDraw.drawText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime11(), cx + 5, infoY + lineHeight, 0, 13421772);
                        UiDraw.drawText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime12(), cx + 5, infoY + 2 * lineHeight, 0, 13421772);
                        MenuManager.renderMenu(menuKey, takeAddFlag == 1, false);
                    } else if (mode3 == 9) {
                        GameScreen.showMessageId((short) 2703);
                        int tx = TipPanel.panelX + 5;
                        int ty = TipPanel.contentY + 5;
                        // 输入框内文字的垂直居中偏移
                        int yOff = (TipPanel.getFrameHeight(11) - lineHeight) / 2;
                        TipPanel.drawWindow(5, tx, ty, panelWidth, panelHeight);
                        UiDraw.drawText(LocaleStrings.localize(370, "di_还可分配", null), tx + 5, ty, 0, 8321219);
                        UiDraw.drawText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime7(), tx + 5, ty + lineHeight, 0, 8321219);
                        UiDraw.drawText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime8(), tx + 5, ty + 2 * lineHeight, 0, 8321219);
                        TipPanel.drawWindow(5, tx, ty + (panelHeight + 5), panelWidth, bodyHeight);
                        MenuManager.renderMenu("apply", true, true);
                        // Each label is aligned with its input row by taking that row's y from the
                        // "apply" menu. All three values use input1's x, so the inputs are
                        // expected to share one column.
                        int ix = MenuManager.getItemX("apply", "input1");
                        int iy = MenuManager.getItemY("apply", "input1");
                        UiDraw.drawText(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":", tx + 5, iy + yOff, 0, 13421772);
                        UiDraw.drawText("" + armyCount2, ix + 5, iy + yOff, 0, 15204202);
                        iy = MenuManager.getItemY("apply", "input2");
                        UiDraw.drawText(LocaleStrings.localize(1918, "di_标题粮食", null) + ":", tx + 5, iy + yOff, 0, 13421772);
                        UiDraw.drawText("" + foodAmount, ix + 5, iy + yOff, 0, 15204202);
                        iy = MenuManager.getItemY("apply", "input3");
                        UiDraw.drawText(LocaleStrings.localize(371, "di_理由", null), tx + 5, iy + yOff, 0, 13421772);
                        // The reason is drawn only when non-empty, clipped to half the panel width
                        // minus 10.
                        if (!applyReason.equals("")) {
                            TipPanel.drawClippedText(applyReason, ix + 5, iy + yOff, panelWidth / 2 - 10, 15204202);
                        }
                    } else if (mode3 == 6 || mode3 == 19) {
                        // Pages 6 and 19 call onDonateAction from render, so it runs once per
                        // frame while either page is showing.
                        onDonateAction();
                    } else if (mode3 == 17) {
                        drawMemberRank();
                    } else if (mode3 == 13) {
                        drawAdjust();
                    }
                } else if (subScreen == 20) {
                    // Tool pages: 0 tool panel, 1 legion panel, 2 notice, 3 tip.
                    if (armyFlag == 0) {
                        drawToolPanel();
                    } else if (armyFlag == 1) {
                        drawArmyPanel();
                    } else if (armyFlag == 2) {
                        drawIllu(null, (short) 2659);
                    } else if (armyFlag == 3) {
                        TipPanel.drawTip();
                    }
                }
            }
        } else if (mode == 2) {
            // nextScreen 3 and 5 both draw the info panel; 13 branches further on battlePage.
            if (nextScreen == 0) {
                drawMemberRank();
            } else if (nextScreen == 1) {
                ClanDiscipleManager.renderView();
            } else if (nextScreen == 3) {
                drawInfoPanel();
            } else if (nextScreen == 5) drawInfoPanel();
            else if (nextScreen == 13) {
                if (phaseDetailState == 7) {
                    TipPanel.drawTip();
                } else if (phaseDetailState == 9) {
                    drawMemberRank();
                } else if (phaseDetailState == 11) {
                    TipPanel.drawTip();
                } else if (phaseDetailState == 15) {
                    CityInfoPanel.drawOptionPanel();
                } else if (phaseDetailState == 17) {
                    TipPanel.drawTip();
                }
            } else if (nextScreen == 19) {
                GameScreen.drawMessage();
            }
        } else if (mode == 3) {
            // Enemy page 0 lists trends; page 1 shows one entry with its location and the current
            // battle figures.
            if (enemyMode == 0) {
                drawEnemyTrends();
            } else if (enemyMode == 1) {
                GameScreen.showMessageId((short) 2618);
                String menuKey = "trendsEnemy";
                int cx = TipPanel.panelX + 5;
                int cy = TipPanel.contentY + 5;
                TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                UiDraw.drawText(locationName, cx + 5, cy + 5, 0, 8321219);
                // Shows the leader name, then the first character of commanderName and the
                // coordinates in brackets.
                UiDraw.drawText(LocaleStrings.localize(461, "di_地点", null) + countryLeader + "(" + commanderName.substring(0, 1) + " " + commanderX + "," + commanderY + ")", cx + 5, cy + 5 + lineHeight, 0, 8321219);
                // cy moves past the upper frame plus 5 to a heading line, then down lineHeight + 2
                // to the lower frame.
                cy += panelHeight + 5;
                UiDraw.drawText(LocaleStrings.localize(463, "di_目前战况", null), cx + 5, cy + 5, 0, 16383799);
                cy += 2 + lineHeight;
                TipPanel.drawWindow(5, cx, cy, panelWidth, bodyHeight);
                if (enemyBusy) {
                    UiDraw.drawText(LocaleStrings.localize(102, "di_联网刷新中", null), cx + 5, cy + 5, 0, 838860);
                } else {
                    UiDraw.drawText(LocaleStrings.localize(127, "di_城墙剩余", null) + cityTroops, cx + 5, cy + 5, 0, 838860);
                    UiDraw.drawText(LocaleStrings.localize(464, "di_我军剩余", null) + ownTroops, cx + 5, cy + 5 + lineHeight, 0, 13421772);
                    UiDraw.drawText(LocaleStrings.localize(465, "di_敌军剩余", null) + enemyTroops, cx + 5, cy + 5 + 2 * lineHeight, 0, 13421772);
                }
                MenuManager.renderMenu(menuKey, true, true);
            }
        } else if (mode == 4) {
            // Legion page 0 is the create form: a name input, a scrolling explanation and the
            // "army" menu.
            if (armyState2 == 0) {
                GameScreen.showMessageId((short) 2820);
                int cx = TipPanel.panelX + 5;
                int cy = TipPanel.contentY + 5;
                TipPanel.drawWindow(5, cx, cy, panelWidth, panelHeight);
                UiDraw.drawText(LocaleStrings.localize(489, "di_军团名称", null), cx + 5, cy + 3, 0, 13421772);
                // 军团名称输入框
                TipPanel.drawTextPanel(armyBounds2[0], armyBounds2[1], 11, armyBounds2[2], armyName, false);
                // armyFocus 0 highlights the name input and 2 gives the menu focus; other values
                // highlight neither.
                if (armyCreateState == 0) {
                    TipPanel.drawWindow(3, armyBounds2[0] - 2, armyBounds2[1] - 4, armyBounds2[2] + 4, armyBounds2[3] + 8);
                }
                cy += panelHeight + 5;
                TipPanel.drawWindow(5, cx, cy, panelWidth, bodyHeight);
                String tip = LocaleStrings.localize(485, "di_说明军团", null);
                short scroll = ImageCache.getEntry("createarmy")[5];
                // The scroll bar sits 10 px in from the right, and the wrapped text is narrowed by
                // 20 to stay clear of it.
                ImageCache.drawEntry("createarmy", cx + panelWidth - 10, cy + 3, bodyHeight - 6);
                UiDraw.setColor(GameScreen.palette[2]);
                UiDraw.getWrappedTextBottom(tip, cx + 5, cy - scroll, cx + 5, cy + 3, panelWidth - 10 - 10, bodyHeight - 6);
                MenuManager.renderMenu("army", armyCreateState == 2, false);
            } else if (armyState2 == 1) {
                TipPanel.drawWindow(4, MenuManager.getBounds("addPop")[0] - 10, MenuManager.getBounds("addPop")[1] - 10, MenuManager.getBounds("addPop")[2] + 20, MenuManager.getBounds("addPop")[3] + 20);
                MenuManager.renderMenu("addPop", true, false);
            } else if (armyState2 == 2) {
                drawArmyMemberList();
            } else if (armyState2 == 3) {
                TipPanel.drawWindow(4, MenuManager.getBounds("memberPop")[0] - 10, MenuManager.getBounds("memberPop")[1] - 10, MenuManager.getBounds("memberPop")[2] + 20, MenuManager.getBounds("memberPop")[3] + 20);
                MenuManager.renderMenu("memberPop", true, false);
            } else if (armyState2 == 4) {
                ClanDiscipleManager.renderView();
            } else if (armyState2 == 5) {
                TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
                TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2695, false);
                TabStrip.paintTab("armymembermana");
                // Legion page 5 is tabbed: tab 0 is member choice, 1 the point list.
                if (armyIndex2 == 0) {
                    drawRecruitList();
                } else if (armyIndex2 == 1) {
                    drawPointList();
                }
            } else if (armyState2 == 6) {
                drawRecruitSet();
            } else if (armyState2 == 7) {
                TipPanel.drawWindow(4, MenuManager.getBounds("armymana_pop")[0] - 10, MenuManager.getBounds("armymana_pop")[1] - 10, MenuManager.getBounds("armymana_pop")[2] + 20, MenuManager.getBounds("armymana_pop")[3] + 20);
                MenuManager.renderMenu("armymana_pop", true, false);
            } else if (armyState2 == 8) {
                drawChooseMemberList();
            } else if (armyState2 == 9) {
                TipPanel.drawTip();
            } else if (armyState2 == 10) {
                if (armyConfirmState == 0) {
                    BattleScreen.draw(2788, null);
                } else {
                    BattleScreen.draw(2788, null);
                }
            } else if (armyState2 == 11) {
                TipPanel.drawTip();
            } else if (armyState2 == 12) {
                TipPanel.drawTip();
            } else if (armyState2 == 13) {
                RankScreen.render();
            } else if (armyState2 == 14) {
                drawDeputyList();
            } else if (armyState2 == 15) {
                ClanDiscipleManager.renderView();
            }
        } else if (mode == 5) {
            // Ally pages: 0 ally rows, 2 application rows, 4 popup, 6 and 7 the change panel.
            if (mode3 == 0) {
                drawAllyRows();
            } else if (mode3 == 2) {
                drawApplyRows();
            } else if (mode3 == 4) {
                // 弹窗下方仍绘制打开它的列表
                if (menu_state != 0) {
                    if (menu_state == 1) {
                        drawAllyRows();
                    } else {
                        drawApplyRows();
                    }
                }
                // The ally popup is framed with 10 px padding on every side, after the list
                // underneath has been drawn.
                TipPanel.drawWindow(4, MenuManager.getBounds("ally_pop")[0] - 10, MenuManager.getBounds("ally_pop")[1] - 10, MenuManager.getBounds("ally_pop")[2] + 20, MenuManager.getBounds("ally_pop")[3] + 20);
                MenuManager.renderMenu("ally_pop", true, false);
            } else if (mode3 == 6) {
                renderChangeDialog();
            } else if (mode3 == 7) {
                renderChangeDialog();
            }
        } else if (mode == 6) renderScreen();

        // Runs after every branch so a pending tip covers whatever page was drawn.
        if (TipPanel.isTipShowing()) {
            TipPanel.drawTip();
            return;
        }
    }

/*
 * Holds the layout, painting and selection dispatch for a five-tab country screen, with every
 * value kept in static fields shared by all methods. layoutPanels2 must run first: it centres the
 * dialog on the viewport, derives the panel and inner rectangles, and registers the "country" tab
 * strip. layoutCityRows then builds the seven-row "situation" list and its button rectangles from
 * those bounds, so drawPanels needs both before it can paint page 0. drawPanels paints whichever
 * page pageIndex names, and the selection fields choose which control is highlighted. selectAction
 * turns the current selection into a subScreen code, and runAction then switches game state, opens
 * a sub-page or sends a request.
 */
// 国家主界面

    /**
     * Row 1 holds the candidate paging, with [1][0] the total pages and [1][1] the current page;
     * [0][0] and [1][0] are passed to sendAllyAction.
     *
     * Two slots, each holding two shorts; readSlotData allocates these arrays together on first
     * use.
     */
	static short[][] armyStats;
    /**
     * Index 0 holds ally rows and index 1 holds candidate rows; the nation, king, city-count and
     * longInfo arrays share these row indexes.
     */
	static String[][] allyNames;
	static long[][] allyStamps;
	static String[][] allianceNames;
	static String[][] allyKings;
	static byte[][] armyFlags;
	static short[][] allyCityCounts;
	static String promptText;
	static String inputText;
	static int inputIndex;
	static int inputCount;

	// 释放界面缓存与各列表数据
	public static void clearCache() {
		// Drops every fetched list, table and total and resets the shared managers. The rectangle
		// arrays such as dialogBounds and cityRowBounds are left in place, so the layout survives
		// this call.
		ListManager.clearAll();
		MenuManager.clearAll();
		CommandQueue.clearAll();
		ImageCache.clearAll();
		TabStrip.reset();
		armyStats = null;
		allyNames = null;
		allianceNames = null;
		allyKings = null;
		allyCityCounts = null;
		allyStamps = null;
		armyFlags = null;
		applyNames = null;
		applyRanks = null;
		applyTimes = null;
		cityCounts = null;
		cityNames = null;
		cityIcons = null;
		cityX = null;
		cityY = null;
		cityOwners = null;
		cityFlags = null;
		cityLevels = null;
		cityOccupied = null;
		cityCapacity = null;
		armyPosTable2 = null;
		armyIds = null;
		armyNames = null;
		armyTitles = null;
		armyLevels = null;
		armyRanks = null;
		armyTexts = null;
		armyFlagsA = null;
		armyFlagsB = null;
		// Clears the sub-page data through its own helper, between the army tables and the
		// remaining point and deputy data.
		clearRecruitData();
		armyPosTable = null;
		memberNames3 = null;
		armyIdTable = null;
		armyFlagsC = null;
		armyFlagsD = null;
		armyFlagsE = null;
		armyRanksA = null;
		armyRanksB = null;
		pointCount = 0;
		deputyNames = null;
		deputyIds = null;
		deputyGenders = null;
		deputyLevels = null;
		deputyWins = null;
		deputyReputations = null;
		// Restored to -1 to match the field initialiser, so the state after clearing equals the
		// initial state.
		applyStatus = -1;
		pointNames = null;
		buttonTexts = null;
		dutyIds = null;
		buttonNames = null;
		buttonFlags = null;
		militaryInfo = null;
		militaryLabels = null;
		detailLabels = null;
		detailTimes = null;
		iconRects = null;
		recruitNames = null;
		iconBytes = null;
		recruitLevels = null;
		rankPages = null;
		memberNames2 = null;
		memberGenders = null;
		memberFlags = null;
		memberIcons = null;
		memberScores = null;
		costValues = null;
		durationValues = null;
		walkerPages = null;
		walkerNames = null;
		highlightBytes = null;
		highlightFlags = null;
		distributeTarget = null;
		availableCoin = 0L;
		availableFood = 0L;
	}

	// 切换到指定标签
	public static void openPage(int page) {
		// Setting -1 first leaves drawPanels painting only the frame until pageIndex is given a
		// page number again.
		currentTab = -1;
		TabStrip.setSelectedIndex("country", page);
	}

	/**
	 * Computes every frame rectangle as {x, y, width, height} and rebuilds the tab strip.
	 * layoutCityRows reads panelBounds and innerBounds, so it must run after this method.
	 */
	public static void layoutPanels2() {
		int tabOffset = GameScreen2.getTileY(1876, 0);
		short[] viewport = GameScreen.computeViewport();
		short viewWidth = viewport[0];
		short viewHeight = viewport[1];
		// Centres the viewport-sized dialog: with screen width 240 and viewport width 200, x =
		// (240 - 200) / 2 = 20.
		dialogBounds = new short[]{(short) ((screenWidth - viewWidth) / 2), (short) ((screenHeight - viewHeight) / 2), viewWidth, viewHeight};
		// Insets the panel by 10 on each side, and by 35 at the top and 35 at the bottom, so 70 is
		// taken from the height.
		panelBounds = new short[]{(short) (dialogBounds[0] + 10), (short) (dialogBounds[1] + 35), (short) (dialogBounds[2] - 20), (short) (dialogBounds[3] - 70)};
		// Insets the content a further 5 on every side and moves it down by tabOffset, leaving
		// room for the tab row.
		contentBounds = new short[]{(short) (panelBounds[0] + 5), (short) (panelBounds[1] + tabOffset + 5), (short) (panelBounds[2] - 10), (short) (panelBounds[3] - tabOffset - 10)};
		int frameHeight = TipPanel.getFrameHeight(8);
		// Centres the title row in the gap above the panel: with a margin of 5, (35 - 4 - 5) / 2 =
		// 13, so the duty button sits at dialog y + 8 + 13.
		int titleOffset = (panelBounds[1] - dialogBounds[1] - 4 - GameScreen.margin) / 2;
		dutyBounds = new short[]{(short) (panelBounds[0] + panelBounds[2] - (40 + 2 * cellWidth) - 2), (short) (dialogBounds[1] + 8 + titleOffset), (short) (40 + 2 * cellWidth), (short) frameHeight};
		rightButtonBounds = new short[]{(short) (panelBounds[0] + panelBounds[2] - (40 + 2 * cellWidth) - 2), (short) (panelBounds[1] + panelBounds[3] + 3), (short) (40 + 2 * cellWidth),
				(short) frameHeight};
		// Removing the tab first keeps a repeated layout call from registering "country" a second
		// time.
		TabStrip.removeTab("country");
		TabStrip.addTab("country", panelBounds);
		for (int k = 0; k < iconIds.length; k++)
			TabStrip.addTabItem("country", iconIds[k], "");
		focusArea = 0;
		// Starts with focus on the duty button and no page chosen.
		currentTab = -1;
		GameScreen.layoutIcon();
	}

	/**
	 * Paints the frame, the tabs and then the content for pageIndex. The title text and the two
	 * fixed buttons are drawn last, whatever the page.
	 */
	public static void drawPanels() {
		GameScreen.drawBackgroundImage();
		TipPanel.drawWindow(1, dialogBounds[0], dialogBounds[1], dialogBounds[2], dialogBounds[3]);
		TipPanel.drawWindow(6, panelBounds[0], dialogBounds[1] + 8, panelBounds[2], contentBounds[1] - dialogBounds[1] - 8);
		TipPanel.drawWindow(6, panelBounds[0], panelBounds[1] + panelBounds[3] - 3, panelBounds[2], rowHeight + 9);
		GameScreen.drawIcon();
		TabStrip.paintTab("country");
		// Page 0 reads cityRowBounds, noticeBounds, declareBounds, pageBounds and listBounds, so
		// layoutCityRows must have run first.
		if (currentTab == 0) {
			ListManager.drawList("situation", contentBounds[0] + contentBounds[2] - 5, contentBounds[1], ListManager.getList("situation")[3]);
			int[] clip = UiDraw.getClip();
			UiDraw.setClip(contentBounds[0], contentBounds[1], contentBounds[2], ListManager.getList("situation")[3]);
			short listX = ListManager.getList("situation")[0];
			short listY = ListManager.getList("situation")[1];
			// Row height is element 5 of the list record divided by the row count, less 3 for
			// spacing. For example, 252 over 7 rows gives 36 - 3 = 33.
			int itemHeight = ListManager.getList("situation")[5] / ListManager.getItemCount("situation") - 3;
			// Leaves room on the right of each row for a cellWidth gap and a 40 + 2 * cellWidth
			// button.
			int textWidth = ListManager.getList("situation")[2] - cellWidth - (40 + 2 * cellWidth);
			short scroll = ListManager.getList("situation")[4];
			// labels and values each hold seven entries indexed by row, matching the seven rows
			// that layoutCityRows registers.
			String[] labels = {LocaleStrings.localize(329, "di_\u56fd\u90fd", null),
					new StringBuffer().append(LocaleStrings.localize(330, "di_\u56fd\u738b", null)).append(":").toString(),
					LocaleStrings.localize(331, "di_\u6548\u7387", null), LocaleStrings.localize(332, "di_\u6392\u540d", null),
					LocaleStrings.localize(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null),
					new StringBuffer().append(LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null)).append(":").toString(),
					LocaleStrings.localize(333, "di_\u79d1\u6280\u7b49\u7ea7", null)};
			String[] values = {SessionConfig.getRankLabel(), SessionConfig.getBonusLabel(), new StringBuffer().append(SessionConfig.getGameMode()).append("%").toString(),
					new StringBuffer().append(SessionConfig.getPhase()).append("").toString(),
					new StringBuffer().append(SessionConfig.getItemLimit()).append("/").append(SessionConfig.getItemMax()).toString(),
					new StringBuffer().append(SessionConfig.getItemCount()).append("").toString(),
					new StringBuffer().append(SessionConfig.getLevelCount()).append("").toString()};
			for (int row = 0; row < ListManager.getItemCount("situation"); row++) {
				int offset;
				// 只绘制可见区域内的行
				if ((offset = ListManager.getItemOffset("situation", row)) - scroll <= ListManager.getList("situation")[3]
						&& offset - scroll + itemHeight > 0) {
					TipPanel.drawWindow(5, listX, listY + offset - scroll, textWidth, itemHeight);
					// A row is highlighted only while focus is inside the page, in row mode, and
					// on this row.
					boolean selected = focusArea == 1 && armyMode == 0 && selectedIndex == row;
					UiDraw.drawText(labels[row], listX + 5, listY + offset - scroll + (itemHeight - lineHeight) / 2, 0, selected ? 16383799 : 8321219);
					UiDraw.drawText(values[row], listX + 5 + UiDraw.stringWidth(labels[row]), listY + offset - scroll + (itemHeight - lineHeight) / 2, 0, selected ? 16383799 : 8321219);
					// Row 2 has a null entry, so it is drawn without a button.
					if (cityRowBounds[row] != null)
						TipPanel.drawIconPanel(cityRowBounds[row][0], cityRowBounds[row][1], 8, cityRowBounds[row][2], 2545, selected);
				}
			}
			// Restores the clip saved before the rows, so the notice, declaration and bottom
			// buttons below the list are not cut off.
			UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
			TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null)).append(":")
					.append(SessionConfig.getHeaderText()).toString(), contentBounds[0], noticeBounds[1], textWidth, 16383799);
			// The notice and declaration buttons highlight for armyMode 1 and 2, while the bottom
			// pair highlights for 3 and 4.
			TipPanel.drawIconPanel(noticeBounds[0], noticeBounds[1], 8, noticeBounds[2], 2618, focusArea == 1 && armyMode == 1);
			TipPanel.drawTextPanel(contentBounds[0], noticeBounds[1] + TipPanel.getFrameHeight(8) + 3, 10, contentBounds[2], "", false);
			TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1900, "di_\u6807\u9898\u5ba3\u8a00", null)).append(":")
					.append(SessionConfig.getFooterText()).toString(), contentBounds[0], declareBounds[1], textWidth, 16383799);
			TipPanel.drawIconPanel(declareBounds[0], declareBounds[1], 8, declareBounds[2], 2618, focusArea == 1 && armyMode == 2);
			TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 2827, focusArea == 1 && armyMode == 3);
			TipPanel.drawIconPanel(listBounds[0], listBounds[1], 8, listBounds[2], 2913, focusArea == 1 && armyMode == 4);
		} else if (currentTab == 1) {
			TipPanel.drawWindow(5, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
			// Page 1 uses memberState2 from 0 to 4 for its five buttons, in place of armyMode.
			TipPanel.drawIconPanel(menuRect[0], menuRect[1], 8, menuRect[2], 2545, rewardFocus == 0 && focusArea == 1);
			int textX = contentBounds[0] + 5;
			int textY = contentBounds[1] + 5;
			// Each text line advances by a button height plus 5, so the text lines match the
			// button rows.
			int lineStep = TipPanel.getFrameHeight(8) + 5;
			TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null)).append(":").append(" ")
					.append(PlayerInfo.getPool()).toString(), textX, textY, 8321219, 0, 0);
			textY += lineStep;
			TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(444, "di_\u8d21\u732e", null)).append(PlayerInfo.getTickA()).toString(), textX, textY,
					8321219, 0, 0);
			textY += lineStep;
			TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(224, "di_\u5b98\u804c", null)).append(SessionConfig.lookupText(PlayerInfo.getIndex())).toString(), textX, textY,
					8321219, 0, 0);
			textY += lineStep;
			TipPanel.drawOutlinedText(LocaleStrings.localize(445, "di_\u8f6e\u9009\u65f6\u95f4", null), textX, textY, 8321219, 0, 0);
			textY += lineStep;
			// Formats the seconds left until the deadline.
			TipPanel.drawOutlinedText(TipPanel.formatTime(SessionConfig.getSecondsUntilDeadline()), textX, textY, 6280918, 0, 0);
			// These two lines appear only while the extra value is positive. The second is drawn
			// one step lower without moving textY.
			if (SessionConfig.getExtraValue() > 0L) {
				textY += lineStep;
				TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(446, "di_\u56fd\u738b\u8ba9\u4f4d", null)).append(SessionConfig.getExtraText()).toString(),
						textX, textY, 8321219, 0, 0);
				// Dividing by 1000 passes the value at the scale used for the deadline above; for
				// example, 90000 becomes 90.
				TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(447, "di_\u8fd8\u5269\u4f59", null)).append(TipPanel.formatTime(SessionConfig.getExtraValue() / 1000L))
						.toString(), textX, textY + lineStep, 6280918, 0, 0);
			}
			// The pageBounds button has three icon forms: two when the looked-up title equals
			// localised entry 330, chosen by whether the extra value is positive, and one
			// otherwise.
			if (SessionConfig.lookupText(PlayerInfo.getIndex()).equals(LocaleStrings.localize(330, "di_\u56fd\u738b", null))) {
				if (SessionConfig.getExtraValue() > 0L)
					TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 3268, rewardFocus == 1 && focusArea == 1);
				else
					TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 2862, rewardFocus == 1 && focusArea == 1);
			} else
				TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8, pageBounds[2], 2828, rewardFocus == 1 && focusArea == 1);
			TipPanel.drawIconPanel(armyBounds[0], armyBounds[1], 8, armyBounds[2], 2659, rewardFocus == 2 && focusArea == 1);
			TipPanel.drawIconPanel(rankBounds[0], rankBounds[1], 8, rankBounds[2], 2659, rewardFocus == 3 && focusArea == 1);
			TipPanel.drawIconPanel(prestigeBounds[0], prestigeBounds[1], 8, prestigeBounds[2], 2659, rewardFocus == 4 && focusArea == 1);
		} else if (currentTab == 2)
			drawTrends();
		else if (currentTab == 3) {
			// A corpId of -1 shows the member list. Any other value shows one of three sub-views,
			// chosen by armyIndex3, under three tab buttons.
			if (corpId == -1L)
				buildMemberScreen();
			else {
				if (armyIndex3 == 0)
					drawArmyInfo();
				else if (armyIndex3 == 1)
					drawArmyList();
				else if (armyIndex3 == 2)
					drawArmyListWithButton();
				// Each tab button uses its active icon and highlight only when armyIndex3 matches
				// its own index.
				TipPanel.drawIconPanel(actionBounds0[0], actionBounds0[1], 12, actionBounds0[2], armyIndex3 == 0 ? 2401 : 2395, armyIndex3 == 0);
				TipPanel.drawIconPanel(actionBounds1[0], actionBounds1[1], 12, actionBounds1[2], armyIndex3 == 1 ? 2402 : 2396, armyIndex3 == 1);
				TipPanel.drawIconPanel(actionBounds2[0], actionBounds2[1], 12, actionBounds2[2], armyIndex3 == 2 ? 2403 : 2397, armyIndex3 == 2);
			}
		} else if (currentTab == 4)
			drawAllyList();
		String hostName = SessionConfig.getHostName();
		String primaryName = SessionConfig.getPrimaryName();
		// Indexed by getFlagByte, so that byte must be 0 to 4.
		String[] ranks = {LocaleStrings.localize(1888, "di_\u6807\u9898\u5c0f\u56fd", null), LocaleStrings.localize(1889, "di_\u6807\u9898\u5019\u56fd", null),
				LocaleStrings.localize(327, "di_\u516c\u56fd", null), LocaleStrings.localize(328, "di_\u738b\u56fd", null),
				LocaleStrings.localize(1890, "di_\u6807\u9898\u5e1d\u56fd", null)};
		TipPanel.drawOutlinedText(new StringBuffer().append(hostName).append("(").append(primaryName).append(",").append(ranks[SessionConfig.getFlagByte()]).append(")").toString(),
				panelBounds[0] + 2, dutyBounds[1] + (dutyBounds[3] - UiDraw.getFontHeight()) / 2, 8321219, 0, 0);
		// Both fixed buttons are drawn at the common width 40 + 2 * cellWidth.
		TipPanel.drawIconPanel(dutyBounds[0], dutyBounds[1], 8, 40 + 2 * cellWidth, 2824, focusArea == 0);
		TipPanel.drawIconPanel(rightButtonBounds[0], rightButtonBounds[1], 8, 40 + 2 * cellWidth, 2547, focusArea == 2);
	}

	/**
	 * Registers the seven-row "situation" list and places one button at the right end of each row.
	 * It also sets the notice, declaration and bottom buttons, and then gives focus to the
	 * pageBounds button.
	 */
	public static void layoutCityRows() {
		int buttonWidth = 40 + 2 * cellWidth;
		int frameHeight = TipPanel.getFrameHeight(8);
		int buttonX = contentBounds[0] + contentBounds[2] - 10 - buttonWidth;
		ListManager.removeList("situation");
		// Rows are sized only when addList returns 0, each at button height + 6. The list height
		// gives up two button heights and 2 * cellHeight to fit the notice and declaration buttons
		// below it.
		if (ListManager.addList("situation", new short[]{contentBounds[0], contentBounds[1], (short) (contentBounds[2] - 10), (short) (contentBounds[3] - frameHeight * 2 - 2 * cellHeight)}) == 0) {
			for (int k = 0; k < 7; k++)
				ListManager.setItemSize("situation", frameHeight + 6);
		}
		cityRowBounds = new short[7][4];
		// A button's y is its row offset plus the inner top, so the buttons line up with their
		// rows.
		cityRowBounds[0] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 0) + contentBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[1] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 1) + contentBounds[1]), (short) buttonWidth, (short) frameHeight};
		// 第 2 行没有按钮
		cityRowBounds[2] = null;
		cityRowBounds[3] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 3) + contentBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[4] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 4) + contentBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[5] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 5) + contentBounds[1]), (short) buttonWidth, (short) frameHeight};
		cityRowBounds[6] = new short[]{(short) buttonX, (short) (ListManager.getItemOffset("situation", 6) + contentBounds[1]), (short) buttonWidth, (short) frameHeight};
		// The notice button sits two button heights plus cellWidth above the inner bottom. The
		// declaration button sits one button height above it.
		noticeBounds = new short[]{(short) buttonX, (short) (contentBounds[1] + contentBounds[3] - frameHeight * 2 - cellWidth), (short) buttonWidth, (short) frameHeight};
		declareBounds = new short[]{(short) buttonX, (short) (contentBounds[1] + contentBounds[3] - frameHeight), (short) buttonWidth, (short) frameHeight};
		// Both bottom buttons share the row of rightButtonBounds and are 60 + 2 * cellHeight wide,
		// which is 70 at height 320. The second one therefore starts at panel x + 75.
		pageBounds = new short[]{(short) (panelBounds[0]), (short) (panelBounds[1] + panelBounds[3] + 3), (short) (60 + 2 * cellHeight), (short) frameHeight};
		listBounds = new short[]{(short) (panelBounds[0] + (60 + 2 * cellHeight) + 5), (short) (panelBounds[1] + panelBounds[3] + 3), (short) (60 + 2 * cellHeight), (short) frameHeight};
		// The initial focus is the pageBounds button (armyMode 3) inside the page.
		armyMode = 3;
		focusArea = 1;
	}

	/**
	 * Maps the focused control to an even subScreen code and calls runAction. runAction sets mode
	 * to 1 every time, so the mode values set here do not survive the call.
	 */
	private static void selectAction() {
		if (armyMode == 0) {
			// Row indices 0 to 6 map to codes 0, 2, 4, 6, 8 and 10, with row 2 skipped.
			if (selectedIndex == 0) {
				subScreen = 0;
				runAction();
			} else if (selectedIndex == 1) {
				subScreen = 2;
				runAction();
				GameScreen.skipFrame = true;
			} else if (selectedIndex == 3) {
				subScreen = 4;
				mode = 0;
				runAction();
			} else if (selectedIndex == 4) {
				subScreen = 6;
				runAction();
			} else if (selectedIndex == 5) {
				subScreen = 8;
				runAction();
			} else if (selectedIndex == 6) {
				subScreen = 10;
				runAction();
			}
		} else if (armyMode == 1) {
			mode = 1;
			subScreen = 12;
			runAction();
		} else if (armyMode == 2) {
			mode = 1;
			subScreen = 16;
			runAction();
		} else if (armyMode == 3) {
			mode = 1;
			subScreen = 14;
			runAction();
		} else if (armyMode == 4) {
			mode = 1;
			subScreen = 20;
			runAction();
		}
	}

	/**
	 * Runs the action for subScreen. Most branches set GameScreen.skipFrame first, then open a
	 * page or switch game state.
	 */
	private static void runAction() {
		mode = 1;
		if (subScreen == 0) {
			long rankTime;
			int status;
			// Status 0 moves straight into state 10 for the current rank time. Status 1 sends a
			// city-info request and shows a waiting dialog. Any other status does nothing.
			if ((status = ItemStore.getStatus(rankTime = SessionConfig.getRankTime())) != 0) {
				if (status == 1) {
					BattleScreen.requestCityInfo(0, rankTime, null);
					BattleScreen.setRequestType(0);
					TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
				}
			} else {
				BattleScreen.setCityId(rankTime);
				BattleScreen.clearAll();
				GameStateMachine.setState(10);
			}
		} else if (subScreen == 2) {
			// When the bonus label matches the player's own name, the local info panel opens with
			// state 6 recorded as the previous state. Otherwise a role-info request is sent and a
			// dialog is shown.
			if (SessionConfig.getBonusLabel().equals(PlayerInfo.getPlayerName())) {
				CityInfoPanel.initLayout();
				GameStateMachine.setState(42);
				GameStateMachine.setPrevState(6);
			} else {
				ClanDiscipleManager.sendRoleInfoRequest(SessionConfig.getBonusTime(), SessionConfig.getBonusLabel());
				TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f", null));
			}
		} else if (subScreen == 4) {
			GameScreen.skipFrame = true;
			RankScreen.enter();
			RankScreen.selectTab(2);
		} else if (subScreen == 6) {
			GameScreen.skipFrame = true;
			showCityPage();
		} else if (subScreen == 8) {
			GameScreen.skipFrame = true;
			String title;
			// A title that is none of the three fixed strings opens the rank view with armyOpen
			// 10. One of those titles opens the member page with armyOpen 8 and requests the roles
			// list.
			if (!(title = SessionConfig.lookupText(PlayerInfo.getIndex())).equals("\u56fd\u738b") && !title.equals("\u4e1e\u76f8") && !title.equals("\u5927\u90fd\u7763")) {
				GameScreen.skipFrame = true;
				manageMode = 10;
				showMemberRank();
			} else {
				manageMode = 8;
				showMemberPage();
				TipPanel.showInfoDialog("\u8bf7\u6c42\u56fd\u5bb6\u6210\u5458");
				requestRolesList(4, 1);
				// Cleared after the request is sent.
				listDirty = 0;
			}
		} else if (subScreen == 10) {
			GameScreen.skipFrame = true;
			// Resets the donation step before the tech page opens.
			techState = 0;
			showTechPage();
		} else if (subScreen == 12) {
			GameScreen.skipFrame = true;
			BattleScreen.showAnnouncement(SessionConfig.getHeaderText());
		} else if (subScreen == 16) {
			GameScreen.skipFrame = true;
			BattleScreen.showAnnouncement(SessionConfig.getFooterText());
		} else if (subScreen == 14) {
			GameScreen.skipFrame = true;
			// Resets mode3 before the store menu opens.
			mode3 = 0;
			showStoreMenu();
		} else if (subScreen == 20) {
			GameScreen.skipFrame = true;
			layoutToolPanel();
			// Cleared after the tool panel is laid out.
			armyFlag = 0;
		}
	}

/*
 * Runs a two-level recruitment screen: a list of three recruit items (tickTool state 0) leads to a
 * list of troop types for the chosen item (state 1), and a confirmed choice is queued as a
 * PacketBatch payload. tickTool is called every tick and advances the armyFlag state machine.
 * layoutToolPanel and openArmyPanel rebuild the named menu and list ("requitool", "requiArmy"),
 * which drawToolPanel and drawArmyPanel then render. Focus within each level lives in armyMode2 or
 * armyStep (0 list, 1 button row), and armyIndex ties the chosen item to rows of armyTypes and
 * armyCounts. layoutToolPanel must run before the tool list is first ticked or drawn.
 */
/**
 * All state is static, so the screen state is shared by every caller.
 */


    // States: 0 tool list, 1 army list, 2 help dialog, 3 waiting for confirmation
    private static int tickTool() {
        // Returns 0 only when the tool list's return button is activated; every other path returns
        // -1 so the caller keeps ticking.
        int n;
        String string;
        String string2;
        int n2;
        byte by;
        if (armyFlag == 0) {
            string2 = "requitool";
            n2 = 0;
            // Input is read only while getActionState is 0; a state of 2 activates the current
            // choice, just like an activation from the menu or list.
            if ((n = TipPanel.getActionState()) == 0) {
                // Key code 1 while the button row has focus at slot 0 moves focus back to the
                // list; resetting key states keeps the same press from reaching the list this
                // tick.
                if (armyMode2 == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(string2) == 0) {
                    armyMode2 = 0;
                    WindowRegistry.clearInput();
                }
                // Key code 262144 jumps to the last filled menu slot, which here is the only
                // button, return.
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(string2, MenuManager.firstFreeSlot(string2) - 1);
                    WindowRegistry.clearInput();
                }
                // A poll result ending in "2" activates the selected button; one ending in "1"
                // gives focus to the button row and ends the tick early.
                string = MenuManager.pollSelection(string2, armyMode2 == 1 ? 3 : 2);
                if (string.endsWith("2")) {
                    n2 = 1;
                } else if (string.endsWith("1")) {
                    armyMode2 = 1;
                    return -1;
                }
                // handleInput results: exactly the item count means the cursor moved past the last
                // row, so focus drops to the buttons; -100 or less returns focus to the list;
                // 10000 or more activates the selected row.
                int n3 = ListManager.handleInput(string2, armyMode2 == 0 ? 3 : 2);
                // With an empty list and list focus, the result is ignored.
                if (ListManager.getItemCount(string2) > 0 || armyMode2 != 0) {
                    if (n3 == ListManager.getItemCount(string2) && armyMode2 == 0) {
                        armyMode2 = 1;
                        WindowRegistry.clearInput();
                    } else if (n3 <= -100) {
                        armyMode2 = 0;
                    } else if (n3 >= 10000) {
                        armyMode2 = 0;
                        n2 = 1;
                    }
                }
            }
            if (n == 2 || n2 != 0) {
                if (armyMode2 == 0) {
                    // Without a positive round index no conversion is allowed, and the state stays
                    // at 0.
                    if (SessionConfig.getRoundIndex() <= 0) {
                        TipPanel.showSureDialog(LocaleStrings.localize(341, "di_\u63d0\u793a\u4e0d\u80fd\u5f81\u8c03", null));
                    } else {
                        int n3;
                        // Rows map to army indexes in reverse: row 0 opens index 2 and row 2 opens
                        // index 0.
                        n3 = ListManager.getSelected(string2);
                        if (n3 == 0) {
                            CountryScreen.requestConvertSoldiers(2);
                            CountryScreen.openArmyPanel(2);
                        } else if (n3 == 1) {
                            CountryScreen.requestConvertSoldiers(1);
                            CountryScreen.openArmyPanel(1);
                        } else if (n3 == 2) {
                            CountryScreen.requestConvertSoldiers(0);
                            CountryScreen.openArmyPanel(0);
                        }
                        armyFlag = 1;
                    }
                } else if (armyMode2 == 1 && (by = MenuManager.getSelected(string2)) == 0) {
                    MenuManager.removeMenu(string2, true);
                    return 0;
                }
            }
        } else if (armyFlag == 1) {
            string2 = "requiArmy";
            n2 = 0;
            int result = -1;
            if ((n = TipPanel.getActionState()) == 0) {
                if (armyStep == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(string2) == 0) {
                    armyStep = 0;
                    WindowRegistry.clearInput();
                }
                // Key 131072 selects slot 0 (help) and key 262144 selects the last slot (return).
                if (WindowRegistry.isKeyPressed(131072)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(string2, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(string2, MenuManager.firstFreeSlot(string2) - 1);
                    WindowRegistry.clearInput();
                }
                string = MenuManager.pollSelection(string2, armyStep == 1 ? 3 : 2);
                if (string.endsWith("2")) {
                    n2 = 1;
                } else if (string.endsWith("1")) {
                    armyStep = 1;
                    return -1;
                }
                int n3 = ListManager.handleInput(string2, armyStep == 0 ? 3 : 2);
                if (ListManager.getItemCount(string2) > 0 || armyStep != 0) {
                    if (n3 == ListManager.getItemCount(string2) && armyStep == 0) {
                        armyStep = 1;
                        WindowRegistry.clearInput();
                    } else if (n3 <= -100) {
                        armyStep = 0;
                    } else if (n3 >= 10000) {
                        armyStep = 0;
                        n2 = 1;
                    }
                }
            }
            if (n == 2 || n2 != 0) {
                if (armyStep == 0) {
                    // n now holds the selected row and indexes armyCounts and armyTypes for the
                    // chosen item; sArray maps armyIndex back to the itemIds position, e.g.
                    // armyIndex 2 (opened from row 0) names itemIds[0].
                    n = ListManager.getSelected(string2);
                    short[] sArray = new short[]{2, 1, 0};
                    TipPanel.showDialog(LocaleStrings.localize(345, "re_\u5f81\u8c03\u6d88\u8017", new String[][]{{"\u9053\u5177\u540d", ItemDatabase.getItemName(itemIds[sArray[armyIndex]])}, {"\u6570\u91cf", new StringBuffer().append(armyCounts[armyIndex][n]).append("").toString()}, {"\u5175\u79cd\u540d", DataTable.getName(armyTypes[armyIndex][n])}}), 0);
                    // State 3 waits for this dialog, with slot 1 of its button list preselected.
                    armyFlag = 3;
                    MenuManager.setSelected(TipPanel.listId, 1);
                } else if (armyStep == 1) {
                    by = MenuManager.getSelected(string2);
                    // Button 0 is help, handled in state 2 until it closes; button 1 is return.
                    if (by == 0) {
                        CountryScreen.initIlluPanel(LocaleStrings.localize(346, "di_\u8bf4\u660e\u5f81\u8c03\u5175\u9a6c", null));
                        armyFlag = 2;
                    } else if (by == 1) {
                        MenuManager.removeMenu(string2, true);
                        result = 0;
                    }
                }
            }
            // Leaving the army list returns to the tool list
            if (result == 0) {
                armyFlag = 0;
                CountryScreen.layoutToolPanel();
            }
        } else if (armyFlag == 2) {
            // updateIllu returning 0 ends the help dialog and resumes the army list without
            // calling openArmyPanel.
            if (CountryScreen.updateIllu() == 0) {
                armyFlag = 1;
            }
        } else if (armyFlag == 3) {
            // checkTipResult 0 confirms and 1 goes back to the army list; any other value keeps
            // waiting in state 3.
            n = TipPanel.checkTipResult();
            if (n == 0) {
                // The row is read again from the list instead of being kept from state 1, so the
                // list must not change while the dialog is open.
                n = ListManager.getSelected("requiArmy");
                int n4 = armyIndex;
                short s = armyTypes[armyIndex][n];
                byte by2 = (byte)n4;
                string = "reqCountryCreateUseItemConverArmy";
                // Payload layout: one byte army index, then one short troop type, queued as
                // message 5204; the stream is closed after its bytes are taken.
                DataReader.createOutput("reqCountryCreateUseItemConverArmy");
                DataReader.writeByte(string, (byte)by2);
                DataReader.writeShort(string, (short)s);
                byte[] byArray = DataReader.toByteArray(string);
                DataReader.closeOutput(string);
                PacketBatch.addPayload((short)5204, byArray);
                TipPanel.showInfoDialog(LocaleStrings.localize(340, "di_\u8054\u7f51\u5f81\u8c03\u5175\u9a6c", null));
                // After sending, the screen returns to the tool list, not the army list.
                armyFlag = 0;
                CountryScreen.layoutToolPanel();
            } else if (n == 1) {
                armyFlag = 1;
            }
        }
        return -1;
    }

    /**
     * Removes and re-adds the "requitool" menu and list on every call; it runs again whenever
     * state 1 or 3 returns to state 0.
     */
    private static void layoutToolPanel() {
        panelWidth = TipPanel.panelWidth - 10;
        // The text window takes the height left after the 171-high list and the button row; with
        // footerY 400 and rowHeight 30 it is 400-20-30-165-6 = 179.
        panelHeight = TipPanel.footerY - 20 - rowHeight - 165 - 6;
        String string = "requitool";
        String[] stringArray = new String[]{"requitool_return"};
        MenuManager.removeMenu(string, true);
        CommandQueue.addPositionedCommand(stringArray[0], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when getBounds reports 0 for the new menu; the return button
        // sits bottom-right.
        if (MenuManager.addGroup(string) == 0) {
            int n = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(string, stringArray[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, n);
        }
        ListManager.removeList(string);
        // The list starts below the text window at contentY + 10 + panelHeight and is 171 high;
        // rows are added only when addList returns 0.
        int n = ListManager.addList(string, new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 10 + panelHeight), (short)panelWidth, 171});
        if (n == 0) {
            // One setItemSize call of 55 per itemIds entry, matching the rows drawToolPanel draws
            // from itemIds.
            for (int i = 0; i < itemIds.length; ++i) {
                ListManager.setItemSize(string, 55);
            }
        }
        armyMode2 = 0;
    }

    /**
     * Reads panelHeight and the list bounds, both set by layoutToolPanel.
     */
    private static void drawToolPanel() {
        GameScreen.showMessageId((short)2913);
        int n = TipPanel.panelX + 5;
        int n2 = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, n, n2, panelWidth, panelHeight);
        String string = LocaleStrings.localize(342, "re_\u5f81\u8c03\u6b21\u6570", new String[][]{{"\u6570\u91cf", new StringBuffer().append(SessionConfig.getRoundIndex()).append("").toString()}});
        UiDraw.setColor(3381657);
        UiDraw.getWrappedTextBottom(string, n + 5, n2 + 5, n + 5, n2 + 5, panelWidth - 10, panelHeight - 10);
        MenuManager.renderMenu("requitool", armyMode2 == 1, true);
        // List record: indexes 0..3 give x, y, width and height of the visible area, and 4 the
        // scroll offset.
        short n3 = ListManager.getList("requitool")[0];
        short n4 = ListManager.getList("requitool")[1];
        short n5 = ListManager.getList("requitool")[2];
        short n6 = ListManager.getList("requitool")[3];
        // An empty list gets a hint and returns before the clip is changed, so nothing needs
        // restoring.
        if (ListManager.getItemCount("requitool") <= 0) {
            TipPanel.drawWindow(5, n3, n4, n5, n6);
            TipPanel.drawOutlinedText(LocaleStrings.localize(343, "di_\u63d0\u793a\u5f81\u8c03\u9053\u5177", null), n3 + 5, n4 + 10, 8321219, 0, 0);
            return;
        }
        // Row height is index 5 divided by the item count, minus 3; e.g. 165 over 3 rows gives 52.
        int n7 = ListManager.getList("requitool")[5] / ListManager.getItemCount("requitool") - 3;
        short s = ListManager.getList("requitool")[4];
        int[] nArray = UiDraw.getClip();
        // Clip to the list area, starting 3 pixels higher to fit the selection frame, and restore
        // the caller's clip afterwards.
        UiDraw.setClip(n3, n4 - 3, n5, n6);
        for (int i = 0; i < ListManager.getItemCount("requitool"); ++i) {
            int n8;
            // Skip rows scrolled out of the visible area
            if ((n8 = ListManager.getItemOffset("requitool", i)) + n7 - s <= 0 || n8 - s > n6) continue;
            // Only the selected row, and only while the list has focus, gets the outer highlight
            // frame.
            byte by = ListManager.getSelected("requitool") == i && armyMode2 == 0 ? (byte)1 : 0;
            TipPanel.drawWindow(5, n3, n4 + n8 - s, n5, n7);
            int n12 = n4 - s + n8;
            // The icon frame is picked from the item's value and centered vertically in the row;
            // the text starts right of the icon's width.
            short n9 = TipPanel.pickFrame(ItemDatabase.getItemValue(itemIds[i]), 0);
            int n10 = GameScreen2.getTileX(n9, 0);
            int n11 = GameScreen2.getTileY(n9, 0);
            GameScreen2.drawImage(n9, n3 + 3, n12 + (n7 - n11) / 2, 0);
            // The shown count is the sum over all records for this item id.
            string = LocaleStrings.localize(344, "re_\u9053\u5177\u4e2a\u6570", new String[][]{{"\u9053\u5177\u540d", ItemDatabase.getItemName(itemIds[i])}, {"\u6570\u91cf", new StringBuffer().append(RecordDatabase.sumCountsForId(itemIds[i])).append("").toString()}});
            UiDraw.drawText(string, n3 + 10 + n10, n12 + (n7 - lineHeight) / 2, 0, 13421772);
            if (by == 0) continue;
            TipPanel.drawWindow(3, n3 - 2, n4 + n8 - 3 - s, n5 + 4, n7 + 6);
        }
        UiDraw.setClip(nArray[0], nArray[1], nArray[2], nArray[3]);
        // A text panel is drawn along the list's bottom edge.
        TipPanel.drawTextPanel(n3, n4 + n6, 10, n5, "", false);
    }

    /**
     * Builds the army list for army index n; n is reused afterwards for the addList result.
     */
    private static void openArmyPanel(int n) {
        armyIndex = (byte)n;
        String string = "requiArmy";
        String[] stringArray = new String[]{"requiArmy_illu", "requiArmy_return"};
        MenuManager.removeMenu(string, true);
        // Help button bottom-left, return button bottom-right, so slot 0 is help and slot 1 is
        // return, matching the checks in tickTool state 1.
        CommandQueue.addPositionedCommand(stringArray[0], 8, 2914, 2914, "\u5f81\u8c03\u8bf4\u660e", wideButtonWidth);
        CommandQueue.addPositionedCommand(stringArray[1], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(string) == 0) {
            int n2 = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(string, stringArray[0], TipPanel.panelX + 5, n2);
            MenuManager.addItemAt(string, stringArray[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, n2);
        }
        ListManager.removeList(string);
        // The list sits below a header strip one text line high and ends above the button row.
        n = ListManager.addList(string, new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 10 + lineHeight), (short)(panelWidth - 5), (short)(TipPanel.footerY - 25 - rowHeight - lineHeight)});
        // With no armyTypes data for this index the list stays empty, and drawArmyPanel shows its
        // empty-list hint.
        if (n == 0 && armyTypes != null && armyTypes[armyIndex] != null) {
            for (int i = 0; i < armyTypes[armyIndex].length; ++i) {
                ListManager.setItemSize(string, 25);
            }
        }
        // Focus starts on the list.
        armyStep = 0;
    }

    /**
     * Each row reads armyTypes and armyCounts at the same index, which relies on openArmyPanel
     * having built one row per armyTypes entry.
     */
    private static void drawArmyPanel() {
        GameScreen.showMessageId((short)2913);
        GameScreen2.drawImage(2550, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
        String string = "requiArmy";
        MenuManager.renderMenu("requiArmy", armyStep == 1, true);
        short n = ListManager.getList("requiArmy")[0];
        short n2 = ListManager.getList("requiArmy")[1];
        short n3 = ListManager.getList("requiArmy")[2];
        short n4 = ListManager.getList("requiArmy")[3];
        if (ListManager.getItemCount("requiArmy") <= 0) {
            TipPanel.drawWindow(5, n, n2, n3, n4);
            TipPanel.drawOutlinedText(LocaleStrings.localize(347, "di_\u63d0\u793a\u6ca1\u6709\u5175\u9a6c", null), n + 5, n2 + 10, 8321219, 0, 0);
            return;
        }
        TipPanel.drawWindow(5, n, n2 - 5, n3 + 5, n4 + 10);
        ListManager.drawList(string, n + n3 - 3, n2, n4);
        // Row height is derived as in drawToolPanel; if index 5 holds 100 for 4 rows, rows are 22
        // high.
        int n5 = ListManager.getList("requiArmy")[5] / ListManager.getItemCount("requiArmy") - 3;
        short s = ListManager.getList("requiArmy")[4];
        int[] nArray = UiDraw.getClip();
        UiDraw.setClip(n, n2 - 3, n3, n4);
        for (int i = 0; i < ListManager.getItemCount("requiArmy"); ++i) {
            int n6;
            // Skip rows scrolled out of the visible area
            if ((n6 = ListManager.getItemOffset("requiArmy", i)) + n5 - s <= 0 || n6 - s > n4) continue;
            byte by = ListManager.getSelected(string) == i && armyStep == 0 ? (byte)1 : 0;
            // A text panel strip is drawn at each row's bottom edge.
            TipPanel.drawTextPanel(n + 5, n2 + n6 - s + n5, 10, panelWidth - 15, "", false);
            int n12 = n2 - s + n6;
            short n7 = armyTypes[armyIndex][i];
            // The icon frame is chosen from the troop type's defense value, using pickFrame mode
            // 1.
            short n8 = TipPanel.pickFrame(DataTable.getDefense(n7), 1);
            int n9 = GameScreen2.getTileX(n8, 0);
            int n10 = GameScreen2.getTileY(n8, 0);
            GameScreen2.drawImage(n8, n + 5, n12 + (n5 - n10) / 2, 0);
            int n11 = by != 0 ? 8321219 : 3381657;
            UiDraw.drawText(new StringBuffer().append(DataTable.getName(n7)).append(" x ").append(armyCounts[armyIndex][i]).toString(), n + 10 + n9, n12 + (n5 - lineHeight) / 2, 0, n11);
            if (by == 0) continue;
            TipPanel.drawWindow(3, n, n2 + n6 - 3 - s, n3, n5 + 6);
        }
        UiDraw.setClip(nArray[0], nArray[1], nArray[2], nArray[3]);
    }

/*
 * Runs the country treasury screen as a state machine keyed on mode3, and updateStoreFlow is meant
 * to be called once per frame. State 0 is the main six-button menu that showStoreMenu builds. From
 * it the flow branches into gold donation (2), coin/food donation (4), amount entry (13), the
 * member list (17), aid (7) and the apply form (9). States 6 and 19, which distribute resources to
 * a member, are handed to updateDonateFlow, and onDonateAction draws them. The static layout
 * fields are shared by every panel and are recomputed by whichever builder runs last, so drawing
 * must follow the matching builder.
 */
/**
 * 国度界面面板。
 */

    private static short[] listRect;
    private static byte adminCode;
    /** 捐献/分配类别（0=铜钱, 1=黄金, 2=粮食） */
    private static byte donateCategory;
    static short[][] npcLabels;
    static String[][] reqBuddyNames;
    static String[][] armyTitleNpcNames;
    static byte[][] descriptionTerms;
    static short armyCategory;
    static String queryRecordText;
    static int locationId;
    static int softwareNeed;

    /**
     * Returns 0 only when Return is chosen on the main menu, after clearing all commands and
     * menus; every other path returns -1, so the caller keeps calling until it sees 0.
     */
    private static int updateStoreFlow() {
        if (mode3 == 0) {
            // The drag status and the two entry slots below decide when focus passes from the
            // explanation text to the buttons.
            int status = ImageCache.handleDrag("storeinfo", (storeInfoFlag == 0) ? 3 : 2);

            // Once the drag handler reports 2, or entry slot 3 has reached slot 7, the buttons
            // take focus and keep it.
            if (status == 2 || ImageCache.getEntry("storeinfo")[3] >= ImageCache.getEntry("storeinfo")[7]) {
                storeInfoFlag = 1;
            }

//  【箭头上下导航】
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("storeinfo", MenuManager.firstFreeSlot("storeinfo") - 1);
                WindowRegistry.clearInput();
            }

//  【Fire可以操作】
            String t;
            // A result ending in "2" is a confirmed pick. The index follows the order
            // showStoreMenu adds items, not the items array: 0 donate, 1 distri, 2 apply, 3
            // speeddo, 4 add, 5 return.
            if ((t = MenuManager.pollSelection("storeinfo", storeInfoFlag == 1 ? 3 : 2)).endsWith("2")) {
                byte idx = MenuManager.getSelected("storeinfo");
//  【黄金捐献】-----------------------------
                if (idx == 3) {
                    // Players below level 30 only get a tip; the same gate guards the coin/food
                    // donation branch.
                    if (PlayerInfo.getLevel() < 30) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(LocaleStrings.localize(377, "di_提示君主捐献", null), 1);
                    } else {
//  【国库】＋换行
                        String title = "" + LocaleStrings.localize(378, "di_国库资源", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getLastTick() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getFrameCount() + "\n" + "【" + LocaleStrings.localize(352, "di_联网捐献黄金", null) + "】\n" + LocaleStrings.localize(379, "di_捐献比例", null) + LocaleStrings.localize(380, "di_捐献剩余", null) + "\n" + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime5() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime6() + "";
                        // The page gets one button per id, so state 2 reads choice 0 as donate
                        // gold and 1 as back.
                        showDonatePage(title, new short[]{5980, 2547}, new String[]{"使用黄金捐献", "返回"});
                        mode3 = 2;
                    }
                }
//  【分配】-----------------------------
                else if (idx == 1) {
                    String UserName;
                    // The title looked up for the player's index must equal one of three localized
                    // titles, so the check always uses the current locale's strings.
                    if (!(UserName = SessionConfig.lookupText(PlayerInfo.getIndex())).equals(LocaleStrings.localize(330, "di_国王", null)) && !UserName.equals(LocaleStrings.localize(381, "di_丞相", null)) && !UserName.equals(LocaleStrings.localize(382, "di_大都督", null))) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(LocaleStrings.localize(383, "di_提示多多努力", null), 1);
                    } else {
                        // Builds the member list and sets its rank view before state 17 starts
                        // polling it.
                        showMemberRank();
                        setMemberRank(1);
                        mode3 = 17;
                    }
                }
//  【申请】-----------------------------
                else if (idx == 2) {
//  设置申请面板
                    panelHeight = 3 * lineHeight + 6;
                    bodyHeight = TipPanel.footerY - panelHeight - rowHeight - 20;
                    panelWidth = TipPanel.panelWidth - 10;
//  编辑框高度
                    int ph = TipPanel.getFrameHeight(11);
//  3个编辑框，4个间隙
                    int gap = (bodyHeight - ph * 3) / 4;
//  编辑框左侧留出标题宽度
                    int cx = TipPanel.panelX + 10 + UiDraw.stringWidth(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":");
//  第一个输入框
                    int cy = TipPanel.contentY + 10 + panelHeight + gap;
//  底部按钮
                    int btnY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;

                    t = "apply";
//  【加入按钮】---------------------------------
                    String[] items = {"input1", "input2", "input3", "sureapply", "applyreturn"};
                    // The old "apply" group is dropped before its commands are re-created, so
                    // reopening the form starts from a fresh group.
                    MenuManager.removeMenu(t, true);

//  input1
                    CommandQueue.addPositionedCommand(items[0], 11, -1, -1, "", panelWidth / 2);
//  input2
                    CommandQueue.addPositionedCommand(items[1], 11, -1, -1, "", panelWidth / 2);
//  input3
                    CommandQueue.addPositionedCommand(items[2], 11, -1, -1, "", panelWidth / 2);
//  sureapply
                    CommandQueue.addPositionedCommand(items[3], 8, 2841, 2841, "", wideButtonWidth);
//  返回
                    CommandQueue.addPositionedCommand(items[4], 8, 2547, 2547, "", buttonWidth);

//  【加入菜单】---------------------------------
                    int addResult;
                    // Items are placed only when addGroup returns 0. Their add order fixes the
                    // selection indices 0-4 that state 9 reads: three inputs, confirm, back.
                    if ((addResult = MenuManager.addGroup(t)) == 0) {
                        MenuManager.addItemAt(t, items[0], cx, cy);
                        MenuManager.addItemAt(t, items[1], cx, cy + ph + gap);
                        MenuManager.addItemAt(t, items[2], cx, cy + 2 * (ph + gap));
                        MenuManager.addItemAt(t, items[3], TipPanel.panelX + 5, btnY);
                        MenuManager.addItemAt(t, items[4], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, btnY);
                    }
                    // Amounts and reason are cleared on every opening, so the form never shows a
                    // previous request.
                    foodAmount = 0;
                    armyCount2 = 0;

                    applyReason = "";
//  构建申请表单面板
                    mode3 = 9;
                }
//  【捐献】-----------------------------
                else if (idx == 0) {
                    if (PlayerInfo.getLevel() < 30) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(LocaleStrings.localize(377, "di_提示君主捐献", null), 1);
                    } else {
//  【国库】＋换行
                        String title = "" + LocaleStrings.localize(378, "di_国库资源", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getLastTick() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getFrameCount() + "\n" + LocaleStrings.localize(384, "di_个人资源", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + PlayerInfo.getGold() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + PlayerInfo.getBonusPoints() + "\n" + LocaleStrings.localize(380, "di_捐献剩余", null) + "\n" + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime5() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime6() + "\n" + LocaleStrings.localize(385, "di_您还可捐", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime3() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime4() + "\n";
                        showDonatePage(title, new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                        mode3 = 4;
                    }
                }
//  【援助】-----------------------------
                else if (idx == 4) {
                    String groupName = "takeadd";
                    String[] items = {"takeadd", "takeadd_return"};
                    // The aid panel is text plus one button row: confirm at the left edge, back
                    // flush with the right edge.
                    panelWidth = TipPanel.panelWidth - 10;
                    bodyHeight = 3 * lineHeight + 6;
                    // Here bodyHeight is the fixed 3-line block and panelHeight the rest, the
                    // reverse of the apply form.
                    panelHeight = TipPanel.footerY - bodyHeight - rowHeight - 20;
                    MenuManager.removeMenu(groupName, true);
                    CommandQueue.addPositionedCommand(items[0], 8, 2698, 2698, "", wideButtonWidth);
                    CommandQueue.addPositionedCommand(items[1], 8, 2547, 2547, "", buttonWidth);
                    if (MenuManager.addGroup(groupName) == 0) {
                        int x = TipPanel.panelX + 5;
                        int btnY = TipPanel.panelY + TipPanel.panelHeight - rowHeight - 5;
                        MenuManager.addItemAt(groupName, items[0], x, btnY);
                        MenuManager.addItemAt(groupName, items[1], x + panelWidth - buttonWidth, btnY);
                    }
                    ImageCache.removeEntry(groupName);
                    // Registers the scroll area at the content origin with the panel size; state 7
                    // drags and tests this entry.
                    ImageCache.addEntry(groupName, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight});
                    LocaleStrings.localize(372, "di_说明国家援助", null);
                    ImageCache.setSize(groupName, panelWidth, panelHeight);
                    // Focus starts on the buttons.
                    takeAddFlag = 1;
                    mode3 = 7;
                }
//  【返回】-----------------------------
                else if (idx == 5) {
                    explainText = null;
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    return 0;
                }
            }
            return -1;
        }
//选择捐献使用类别的对话框
        else if (mode3 == 2) {
            int result;

            // pollDonateChoice returns the index of the pressed page button; this gold page has
            // donate (0) and back (1).
            if ((result = pollDonateChoice()) == 0) {
                donateCategory = 1;
                mode3 = 13;
                // The title shows the exchange rate; the amount's upper bound is getSlotTime5()
                // divided by 10000, so 250000 allows at most 25.
                String menuTitle = new StringBuffer().append(LocaleStrings.localize(348, "di_兑换比例", null)).append(LocaleStrings.localize(1917, "di_标题黄金", null)).append(":").append(AccountStore.getLastUpdateTime()).toString();
                initAdjustPanel(0L, SessionConfig.getSlotTime5() / 10000L, menuTitle, LocaleStrings.localize(349, "di_数量", null));
            } else if (result == 1) {
                mode3 = 0;
                showStoreMenu();
            }
        }
//选择铜钱和粮食的捐献面板
        else if (mode3 == 4) {
            int choice;
            // Category codes are 0 coin, 1 gold, 2 food; they choose which requestDonate argument
            // carries the amount in state 13.
            if ((choice = pollDonateChoice()) == 0) {
                donateCategory = 0;
                mode3 = 13;
                String menuTitle = new StringBuffer().append(LocaleStrings.localize(1919, "di_标题铜钱", null)).append(":").append(PlayerInfo.getGold()).toString();
                initAdjustPanel(0L, SessionConfig.getSlotTime3(), menuTitle, LocaleStrings.localize(349, "di_数量", null));
                // Only the coin path calls clampValue(1L) after the panel is set up.
                clampValue(1L);
            } else if (choice == 1) {
                donateCategory = 2;
                mode3 = 13;
                String menuTitle = new StringBuffer().append(LocaleStrings.localize(1918, "di_标题粮食", null)).append(":").append(PlayerInfo.getBonusPoints()).toString();
                initAdjustPanel(0L, SessionConfig.getSlotTime4(), menuTitle, LocaleStrings.localize(349, "di_数量", null));
            } else if (choice == 2) {
                mode3 = 0;
                showStoreMenu();
            }
        }
//数量对话框面板  铜钱,粮食和黄金
        else if (mode3 == 13) {
            long result;
            // -100 is handled as back and any non-negative value as the confirmed amount; other
            // negatives leave the panel waiting.
            if ((result = updateAdjust()) == -100L) {
                if (donateCategory == 0) {
                    // Coin and food both return to the two-resource page (state 4), gold to its
                    // own page (state 2), using donateMessage as the text.
                    showDonatePage(donateMessage, new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                    mode3 = 4;
                } else if (donateCategory == 2) {
                    showDonatePage(donateMessage, new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                    mode3 = 4;
                } else if (donateCategory == 1) {
                    showDonatePage(donateMessage, new short[]{5980, 2547}, new String[]{"捐献黄金", "返回"});
                    mode3 = 2;
                }
            } else if (result >= 0L) {
                String successMessage = "";
                // requestDonate takes coin, food and gold in that order; only the chosen slot
                // carries the amount, the others are 0.
                if (donateCategory == 0) {
                    requestDonate(result, 0L, 0L);
                    successMessage = LocaleStrings.localize(350, "di_联网捐献铜钱", null);
                } else if (donateCategory == 2) {
                    requestDonate(0L, result, 0L);
                    successMessage = LocaleStrings.localize(351, "di_联网捐献粮食", null);
                } else if (donateCategory == 1) {
                    requestDonate(0L, 0L, result);
                    successMessage = LocaleStrings.localize(352, "di_联网捐献黄金", null);
                }
                // After sending, the main menu is rebuilt and the info dialog is shown over it.
                mode3 = 0;
                showStoreMenu();
                TipPanel.showInfoDialog(successMessage);
            }
        }
//国度成员和申请者
        else if (mode3 == 17) {
            int result;
            // updateMemberRank: 0 returns to the main menu, 1 means a member was picked.
            if ((result = updateMemberRank()) == 0) {
                mode3 = 0;
                showStoreMenu();
            } else if (result == 1) {
                // The member's name is looked up from the row currently selected in the
                // "memberrank" list.
                String memberName = memberNames2[memberIndex][ListManager.getSelected("memberrank")];
                // Opens the distribution page with coin, food and back buttons, then sends the tip
                // request for the chosen member.
                showDonatePage(LocaleStrings.localize(53, "di_联网数据请求", null), new short[]{5981, 5982, 2547}, new String[]{"分配铜钱", "分配粮食", "返回"});
                TipPanel.showInfoDialog(LocaleStrings.localize(353, "di_联网分配信息", null));
                sendAssignResourceTip(memberName);
            }
        }
//援助面板
        else if (mode3 == 7) {
            String t = "takeadd";
            byte i;
            int status;

            // Buttons take focus when dragging returns 2 or entry slot 7 is below slot 3.
            if ((status = ImageCache.handleDrag("takeadd", (takeAddFlag == 0) ? 3 : 2)) == 2 || ImageCache.getEntry(t)[7] < ImageCache.getEntry(t)[3])
                takeAddFlag = 1;

            // Key mask 1 hands focus back to the text only when slot 7 exceeds slot 3; otherwise
            // the buttons keep it.
            if (takeAddFlag == 1 && WindowRegistry.isKeyPressed(1)) {
                if (ImageCache.getEntry(t)[7] > ImageCache.getEntry(t)[3]) {
                    takeAddFlag = 0;
                    WindowRegistry.clearInput();
                }
            }
//  【箭头检测】----------------------------------
            if (WindowRegistry.isKeyPressed(131072)) {
                takeAddFlag = 1;
                TipPanel.markActionTime();
                i = 0;
                MenuManager.setSelected(t, i);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                takeAddFlag = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(t, MenuManager.firstFreeSlot(t) - 1);
                WindowRegistry.clearInput();
            }
//  【FIRE执行】----------------------------------
            String selection;
            if ((selection = MenuManager.pollSelection(t, (takeAddFlag == 1) ? 3 : 2)).endsWith("2")) {
                byte ssl = MenuManager.getSelected(t);
//  【领取援助】
                if (ssl == 0) {
                    // A claim is sent only if slot time 11 or 12 is positive; with both at or
                    // below zero a notice appears and the panel stays open.
                    if (SessionConfig.getSlotTime11() <= 0L && SessionConfig.getSlotTime12() <= 0L) {
                        TipPanel.showSureDialog(LocaleStrings.localize(374, "di_提示没有援助", null));
                    } else {
                        // The aid group is removed before the request is queued and the main menu
                        // is restored.
                        MenuManager.removeMenu(t, true);
//  发送领取援助请求
                        sendSubsidyRequest(0);
                        TipPanel.showInfoDialog(LocaleStrings.localize(373, "di_联网领取援助", null));
                        mode3 = 0;
                        showStoreMenu();
                    }
                }
//  【返回】
                else if (ssl == 1) {
                    MenuManager.removeMenu(t, true);
                    mode3 = 0;
                    showStoreMenu();
                }
            }
        }
//申请面板
        else if (mode3 == 9) {
//  表单输入实时刷新
            String coinStr = WindowRegistry.getWindowText("coin");
            String foodStr = WindowRegistry.getWindowText("food");
            String reasonStr = WindowRegistry.getWindowText("reason");
            if (!coinStr.equals("") && !coinStr.equals("" + armyCount2 + "") && ThreadUtil.isNumeric(coinStr)) {
                CommandQueue.setLabel("coin", "" + (armyCount2 = ThreadUtil.parseInt(coinStr)) + "");
            }
            if (!foodStr.equals("") && !foodStr.equals("" + foodAmount + "") && ThreadUtil.isNumeric(foodStr)) {
                CommandQueue.setLabel("food", "" + (foodAmount = ThreadUtil.parseInt(foodStr)) + "");
            }
            if (!reasonStr.equals("") && !reasonStr.equals(applyReason)) {
                CommandQueue.setLabel("reason", applyReason = reasonStr);
            }

            // Key mask 131072 jumps to the confirm button (index 3), 262144 to the last item
            // (back).
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("apply", 3);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("apply", MenuManager.firstFreeSlot("apply") - 1);
                WindowRegistry.clearInput();
            }

            String action = MenuManager.pollSelection("apply", 3);

            int result = -1;
            if (action.endsWith("2")) {
                byte actionType = MenuManager.getSelected("apply");
// 申请铜钱
                if (actionType == 0) {
                    // Opens the input window prefilled with the current amount; the reason window
                    // uses different size and type arguments.
                    WindowRegistry.addWindow("coin", LocaleStrings.localize(364, "di_标题申请铜钱", null), "" + armyCount2 + "", 0, 0, 9, 1, false);
                }
// 申请粮食
                else if (actionType == 1) {
                    WindowRegistry.addWindow("food", LocaleStrings.localize(365, "di_标题申请粮食", null), "" + foodAmount + "", 0, 0, 9, 1, false);
                }
// 申请理由
                else if (actionType == 2) {
                    WindowRegistry.addWindow("reason", LocaleStrings.localize(366, "di_标题申请理由", null), applyReason, 0, 0, 16, 0, false);
                }
// 确认发送申请
                else if (actionType == 3) {
                    // Rejected only when both amounts are at or below zero; one positive amount is
                    // enough. Session flag 10 must also be set before anything is sent.
                    if (armyCount2 <= 0 && foodAmount <= 0) {
                        TipPanel.showSureDialog(LocaleStrings.localize(367, "di_提示申请为空", null));
                    } else if (SessionConfig.hasFlag(10)) {
                        MenuManager.removeMenu("apply", true);

                        String reason = applyReason;
                        long copper = armyCount2;
                        long grain = foodAmount;

                        // Payload is coin as long, food as long, then the reason string; this
                        // write order is the packet's layout under id 5154.
                        final String writeObjectTypeId = "reqCountryApplyResource";
                        DataReader.createOutput(writeObjectTypeId);

                        DataReader.writeLong(writeObjectTypeId, copper);
                        DataReader.writeLong(writeObjectTypeId, grain);
                        DataReader.writeUTF(writeObjectTypeId, reason);

                        // Bytes are taken before the named output stream is closed.
                        byte[] requestData = DataReader.toByteArray(writeObjectTypeId);
                        DataReader.closeOutput(writeObjectTypeId);
                        PacketBatch.addPayload((short) 5154, requestData);

                        TipPanel.showInfoDialog(LocaleStrings.localize(369, "di_联网申请资源", null));
                        result = 0;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(368, "di_提示不能申请", null));
                    }
                }
// 返回
                else if (actionType == 4) {
                    MenuManager.removeMenu("apply", true);
                    result = 0;
                }
            }
            // Both a sent request and back return to the main menu; a rejected request leaves the
            // form open.
            if (result == 0) {
                mode3 = 0;
                showStoreMenu();
            }
        } else if (mode3 == 6 || mode3 == 19) {
            if (updateDonateFlow() == 0)
                mode3 = 17;
        }
        return -1;
    }

    // 向成员分配铜钱或粮食
    public static int updateDonateFlow() {
        if (mode3 == 6) {
            int result;

            if ((result = pollDonateChoice()) == 0) {
                donateCategory = 0;
                // The amount cap is the smaller of the distributable and receivable coin: 500
                // distributable and 300 receivable give 300.
                String menuTitle = "" + LocaleStrings.localize(354, "di_可配铜钱", null) + SessionConfig.getSlotTime7() + "\n" + LocaleStrings.localize(355, "di_可收铜钱", null) + availableCoin + "\n";
                long amount = SessionConfig.getSlotTime7();
                if (availableCoin < amount) amount = availableCoin;
                // Checks the receivable side first, then the distributable side; the amount panel
                // opens only when both are positive.
                if (availableCoin <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(356, "di_提示分配上限", null));
                } else if (SessionConfig.getSlotTime7() <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(357, "di_提示钱分配上限", null));
                } else {
                    mode3 = 19;
                    initAdjustPanel(0L, amount, menuTitle, LocaleStrings.localize(349, "di_数量", null));
                    // The "donate" button group is dropped once the amount panel replaces it.
                    MenuManager.removeMenu("donate", true);
                }
            } else if (result == 1) {
                donateCategory = 2;
                String menuTitle = "" + LocaleStrings.localize(358, "di_可配粮食", null) + SessionConfig.getSlotTime8() + "\n" + LocaleStrings.localize(359, "di_可收粮食", null) + availableFood + "\n";
                // Same capping and checks as the coin path, using slot time 8 and availableFood.
                long amount = SessionConfig.getSlotTime8();
                if (availableFood < amount) amount = availableFood;
                if (availableFood <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(360, "di_提示粮食上限", null));
                } else if (SessionConfig.getSlotTime8() <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(361, "di_提示可收上限", null));
                } else {
                    mode3 = 19;
                    initAdjustPanel(0L, amount, menuTitle, LocaleStrings.localize(349, "di_数量", null));
                    MenuManager.removeMenu("donate", true);
                }
            } else if (result == 2) {
                MenuManager.removeMenu("donate", true);
                return 0;
            }
        }
//数量调整面板  铜钱和国粮
        else if (mode3 == 19) {
            long result;
            // Back restores the distribution page (state 6) instead of leaving the flow.
            if ((result = updateAdjust()) == -100L) {
                mode3 = 6;
                showDonatePage(donateMessage, new short[]{5981, 5982, 2547}, new String[]{"分配铜钱", "分配粮食", "返回"});
            } else if (result >= 0L) {
                if (donateCategory == 0) {
                    // Distribution type 0 is coin and 1 is food, unlike donateCategory, which uses
                    // 2 for food; the first argument is always -1 here.
                    sendAssignResource(-1L, distributeTarget, 0, result);
                    TipPanel.showInfoDialog(LocaleStrings.localize(362, "di_联网分配铜钱", null));
                } else if (donateCategory == 2) {
                    sendAssignResource(-1L, distributeTarget, 1, result);
                    TipPanel.showInfoDialog(LocaleStrings.localize(363, "di_联网分配粮食", null));
                }
                return 0;
            }
        }
        return -1;
    }

    public static void onDonateAction() {
        // Only the two distribution states draw here: the choice box in state 6, the amount panel
        // in state 19.
        if (mode3 == 6) {
            drawDonateBox((short) 2682);
        }
//动态显示分配的数额对话框   铜钱  食物
        else if (mode3 == 19) {
            drawAdjust();
        }
    }

    /**
     * 显示国库主菜单。
     */
    private static void showStoreMenu() {
        String itemGroupName = "storeinfo";
        String[] items = {"speeddo", "distri", "apply", "donate", "add", "return"};
        panelWidth = TipPanel.panelWidth - 10;
        // Leaves room for two button rows; the scroll body is this minus two text lines and 10
        // pixels.
        panelHeight = TipPanel.footerY - 20 - (rowHeight << 1);
        bodyHeight = panelHeight - lineHeight * 2 - 10;

        MenuManager.removeMenu(itemGroupName, true);
        CommandQueue.addPositionedCommand(items[0], 8, 2697, 2697, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(items[1], 8, 2682, 2682, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(items[2], 8, 2703, 2703, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(items[3], 8, 2694, 2694, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(items[4], 8, 2688, 2688, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(items[5], 8, 2547, 2547, "", wideButtonWidth);

        int addResult = MenuManager.addGroup(itemGroupName);
        if (addResult == 0) {
            int x = TipPanel.panelX + 5;
            // The top row sits one button row plus 5 pixels above the bottom row, which is 5
            // pixels above the panel's bottom edge.
            int topY = TipPanel.panelY + TipPanel.panelHeight - rowHeight * 2 - 10;
            int bottomY = TipPanel.panelY + TipPanel.panelHeight - rowHeight - 5;
            // Spare width is split into two gaps: with panel width 230 and buttons 70, gap =
            // (220-210)/2 = 5, so columns start at x, x+75 and x+150.
            int gap = (TipPanel.panelWidth - 10 - wideButtonWidth * 3) / 2;
            // Add order fixes the selection indices that state 0 tests: donate, distri, apply on
            // top, then speeddo, add, return below.
            MenuManager.addItemAt(itemGroupName, items[3], x, topY);
            MenuManager.addItemAt(itemGroupName, items[1], x + wideButtonWidth + gap, topY);
            MenuManager.addItemAt(itemGroupName, items[2], x + wideButtonWidth * 2 + gap * 2, topY);
            MenuManager.addItemAt(itemGroupName, items[0], x, bottomY);
            MenuManager.addItemAt(itemGroupName, items[4], x + wideButtonWidth + gap, bottomY);
            MenuManager.addItemAt(itemGroupName, items[5], x + wideButtonWidth * 2 + gap * 2, bottomY);
        }

        ImageCache.removeEntry(itemGroupName);
        // The scroll area starts below two text lines and a 15-pixel offset and is 10 pixels
        // shorter than the body.
        ImageCache.addEntry(itemGroupName, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + lineHeight * 2), (short) panelWidth, (short) (bodyHeight - 10)});

        String text = LocaleStrings.localize(376, "di_说明国库", null);
        // The measured height of the wrapped explanation, 20 pixels narrower than the panel,
        // becomes the scrollable content size.
        int textHeight = TipPanel.measureText(text, panelWidth - 20);
        ImageCache.setSize(itemGroupName, panelWidth, textHeight);
        explainText = text;
        // Focus starts on the buttons whenever the main menu is rebuilt.
        storeInfoFlag = 1;
    }

/*
 * Runs three country screens: a paged city list split into six tabs, a tech page, and a paged
 * member list. On the tech page, office holders spend free points and players donate copper or
 * gold for score. Each show method builds its buttons through CommandQueue and places them in a
 * MenuManager group. The matching handler is polled every frame and returns -1 to stay or 0 to
 * leave, so the show method must run first to create the groups, tabs and lists the handler reads.
 * Static fields hold each screen's focus and state machine plus cached server data, and requests
 * go out through requestCityList or DataReader with PacketBatch.
 */


	private static boolean loadingMembers = false;

	/**
	 * Kept so the donate page can be rebuilt with the same text after the amount panel or a
	 * confirmation closes.
	 */
	private static String donateMessage;

	/**
	 * 1 while the donate buttons have focus, 0 while the scrolling text has it.
	 */
	private static byte donateFocus;

	/**
	 * Holds x, y, width and height of the area below the tab strip, as built in showCityPage.
	 */
	private static short[] cityListBounds;

	private static void showCityPage() {
		String[] buttons = new String[] { "up", "page", "down", "return" };

		String groupName = "city";
		int startX = TipPanel.panelX + 5;
		int startY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
		// Four buttons fill the panel width less a 10 pixel margin, with three equal gaps; for
		// example panelWidth 250 and buttonWidth 50 give (240 - 200) / 3 = 13.
		int buttonSpacing = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;

		// One id pair per tab, six tabs in all, passed to TabStrip.addTabItem in this order.
		short[][] tabTitleIds = new short[][] { { 2159, 2153 }, { 2231, 2230 }, { 2243, 2242 }, { 2237, 2236 }, { 2163, 2157 }, { 2241, 2240 } };

		// The list starts below the tab strip, so its top and height are offset by the tab image
		// height.
		int tabHeight = GameScreen2.getTileY(1876, 0);
		cityListBounds = new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + tabHeight + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - tabHeight - 10) };

		CommandQueue.clearAll();
		MenuManager.removeMenu(groupName, true);

		CommandQueue.addPositionedCommand(buttons[0], 8, 2612, 2612, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[1], 8, -1, -1, "0/0", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[2], 8, 2617, 2617, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonWidth);
		// Positions are placed only when the group reports layout state 0, so an existing layout
		// is left as it is.
		if (MenuManager.addGroup(groupName) == 0) {
			MenuManager.addItemAt(groupName, buttons[0], startX, startY);
			MenuManager.addItemAt(groupName, buttons[1], startX + buttonWidth + buttonSpacing, startY);
			MenuManager.addItemAt(groupName, buttons[2], startX + 2 * (buttonWidth + buttonSpacing), startY);
			MenuManager.addItemAt(groupName, buttons[3], startX + 3 * (buttonWidth + buttonSpacing), startY);
		}

		// The tab strip is removed before it is added so repeated calls never stack tabs.
		TabStrip.removeTab("city");

		TabStrip.addTab("city", new short[] { (short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY });

		for (int i = 0; i < tabTitleIds.length; ++i) {
			TabStrip.addTabItem("city", tabTitleIds[i], "");
		}

		ListManager.removeList("city");
		// The height leaves room for the button row: the bounds height less 5 and one rowHeight.
		ListManager.addList("city", new short[] { (short) (TipPanel.panelX + 5), cityListBounds[1], (short) (TipPanel.panelWidth - 15), (short) (cityListBounds[3] - 5 - rowHeight) });

		cityFocus = 1;
		// -1 never equals a tab index, so the first handleCityPage call takes the tab-changed
		// branch and loads the current tab.
		cityIndex = -1;
	}

	/**城市列表页 */
	private static int handleCityPage() {
		// A change of selected tab after the key handling means the list must be rebuilt for the
		// new tab.
		byte prevIndex = cityIndex;
		TabStrip.handleKey("city", 3);
		cityIndex = (byte) TabStrip.getSelectedIndex("city");

		if (prevIndex != cityIndex) {
			ListManager.removeItems("city");
			if (cityNames == null || cityNames[cityIndex] == null) {
				short[] newList = { (short) (TipPanel.panelX + 5), cityListBounds[1], (short) (TipPanel.panelWidth - 15), (short) (cityListBounds[3] - 5 - rowHeight) };
				ListManager.removeList("city");
				ListManager.addList("city", newList);
				cityListState = 0;
				requestCityList(cityIndex, 1);
			}
			else {
				short[] newList = { (short) (TipPanel.panelX + 5), cityListBounds[1], (short) (TipPanel.panelWidth - 15), (short) (cityListBounds[3] - 5 - rowHeight) };
				ListManager.removeList("city");
				ListManager.addList("city", newList);
				int h = 0;

				// Called once for each cached name of this tab, each time with height 60.
				for (int i = 0; i < cityNames[cityIndex].length; ++i) {
					ListManager.setItemSize("city", 60);
				}
				// The page button shows current over total, for example "2/5".
				CommandQueue.setLabel("page", cityCounts[cityIndex][1] + "/" + cityCounts[cityIndex][0]);
			}
			// Any page input window belongs to the previous tab, so it is closed.
			WindowRegistry.removeWindow("compage");
		}
		else {
			// Keys are processed only while the panel reports action state 0.
			int action = TipPanel.getActionState();
			boolean confirmed = false;

			if (action == 0) {
				// With the menu focused on its first button, key code 1 moves focus down into the
				// list.
				if (cityFocus == 1 && MenuManager.getSelected("city") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
					cityFocus = 0;
					WindowRegistry.clearInput();
				}

				// This key gives focus back to the menu and selects its last item.
				if (WindowRegistry.isKeyPressed(262144)) {
					cityFocus = 1;
					TipPanel.markActionTime();
					MenuManager.setSelected("city", MenuManager.firstFreeSlot("city") - 1);
					WindowRegistry.clearInput();
				}

				String selection;
				// pollSelection is given mode 3 while the menu has focus and 2 otherwise; a result
				// ending in "2" confirms the focused item, one ending in "1" returns focus to the
				// menu.
				if ((selection = MenuManager.pollSelection("city", cityFocus == 1 ? 3 : 2)).endsWith("2")) {
					confirmed = true;
					WindowRegistry.clearInput();
				}
				else if (selection.endsWith("1")) {
					cityFocus = 1;
				}
				// The action state is read again because the menu polling above may have changed
				// it.
				if ((action = TipPanel.getActionState()) == 0) {
					// The list result decides focus: the item count means it moved past the last
					// row, -100 or below keeps focus on the list, and 10000 or more is a confirm.
					int focus = ListManager.handleInput("city", cityFocus == 0 ? 3 : 2);

					// An empty list cannot hold focus, so focus goes back to the menu.
					if (ListManager.getItemCount("city") == 0 && cityFocus == 0) {
						cityFocus = 1;
					}
					else if (focus != -1) {
						if (focus == ListManager.getItemCount("city")) {
							cityFocus = 1;
						}
						else if (focus <= -100) {
							cityFocus = 0;
						}
						else if (focus >= 10000) {
							cityFocus = 0;
							confirmed = true;
						}
					}
				}
			}

			// A page number typed into the page input window
			String pageInput;
			int newPage;
			// A typed page is taken only if it is numeric, differs from the current page and lies
			// in 1..page count. With 5 pages on page 2, "4" requests page 4, while "2" or "6" is
			// ignored and the window stays open.
			if (!(pageInput = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageInput) && cityCounts != null && cityCounts[cityIndex] != null
					&& !pageInput.equals(cityCounts[cityIndex][1] + "") && (newPage = ThreadUtil.parseInt(pageInput)) >= 1 && newPage <= cityCounts[cityIndex][0]) {
				ListManager.removeItems("city");
				cityListState = 0;
				requestCityList(cityIndex, newPage);
				TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
				WindowRegistry.removeWindow("compage");
			}

			// The confirm acts on whichever element has focus: a menu button or the selected city
			// row.
			if (action == 2 || confirmed) {
				if (cityFocus == 1) {
					byte actionIndex;
					if ((actionIndex = MenuManager.getSelected("city")) == 0) {
						// The page defaults to 1 when no page data exists, so the up button then
						// requests nothing.
						short currentPage = 1;
						if (cityCounts != null) {
							currentPage = cityCounts[cityIndex][1];
						}
						if (currentPage > 1) {
							ListManager.removeItems("city");
							cityListState = 0;
							requestCityList(cityIndex, currentPage - 1);
							TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
						}
					}
					else if (actionIndex == 1 && cityCounts != null) {
						// Opens the page input window filled with the current page number.
						WindowRegistry.addWindow("compage", "\u8bf7\u8f93\u5165\u9875\u7801", cityCounts[cityIndex][1] + "", 0, 1, 5, 1, false);
					}
					else if (actionIndex == 2) {
						int maxPage = 0;
						short currentPage;
						// A next page is requested only while the current page is below the page
						// count.
						if (cityCounts != null && (currentPage = cityCounts[cityIndex][1]) < cityCounts[cityIndex][0]) {
							ListManager.removeItems("city");
							cityListState = 0;
							requestCityList(cityIndex, currentPage + 1);
							TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_\u8054\u7f51\u7ffb\u9875\u4e2d", null));
						}
					}
					else if (actionIndex == 3) {
						// The cache is dropped so the next visit loads fresh data; returning 0
						// leaves the screen.
						cityNames = null;
						return 0;
					}
				}
				else if (cityFocus == 0) {
					// The selected row indexes both cityOwners and cityNames of the current tab.
					int listIndex = ListManager.getSelected("city");
					int flag = 1;
					// Own cities and cities already known locally are opened with flag 0
					if (cityOwners[cityIndex][listIndex].equals(PlayerInfo.getPlayerName()) || GameStateLoader.idsForKind(cityNames[cityIndex][listIndex]).length > 0) {
						flag = 0;
					}
					// The city is requested by name with -1L, and subScreen 18 hands control to
					// the city view.
					BattleScreen.requestCityInfo(flag, -1L, cityNames[cityIndex][listIndex]);
					BattleScreen.setRequestType(1);
					TipPanel.showInfoDialog(LocaleStrings.localize(387, "di_\u8054\u7f51\u57ce\u6c60\u4fe1\u606f", null));
					subScreen = 18;
					BattleScreen.setEditMode(0);
				}
			}
		}
		// -1 keeps the city screen open.
		return -1;
	}

	/**
	 * Runs the tech page state machine held in techState; every branch returns -1 except the
	 * return button, which returns 0.
	 */
	private static int handleTechPage() {
		if (techState == 0) {

			// This key jumps the selection straight to index 3, the donate button.
			if (WindowRegistry.isKeyPressed(131072)) {
				TipPanel.markActionTime();
				MenuManager.setSelected("techinfo", 3);
				WindowRegistry.clearInput();
			}
			else if (WindowRegistry.isKeyPressed(262144)) {
				TipPanel.markActionTime();
				MenuManager.setSelected("techinfo", MenuManager.firstFreeSlot("techinfo") - 1);

				WindowRegistry.clearInput();
			}
			String op;

			if ((op = MenuManager.pollSelection("techinfo", 3)).endsWith("2")) {

				byte sel;
				// Indices 0 to 2 are the three add buttons, 3 is donate and 4 is return.
				if ((sel = MenuManager.getSelected("techinfo")) < 3) {
					String officeName;
					// Only these three offices may assign points
					if ((officeName = SessionConfig.lookupText(PlayerInfo.getIndex())).equals("\u56fd\u738b") || officeName.equals("\u4e1e\u76f8") || officeName.equals("\u5927\u90fd\u7763")) {
						// A point can be added only while free points remain; techState 5 then
						// waits for the dialog answer.
						if (SessionConfig.getScoreLimit() > 0) {
							addPointType = sel;
							if(sel==0){
								TipPanel.showDialog("确定给国家攻击加成增加一点吗?",0);
							}else if(sel==1){
								TipPanel.showDialog("确定给国家防御加成增加一点吗?",0);
							}else if(sel==2){
								TipPanel.showDialog("确定给国家资源加成增加一点吗?",0);
							}
							techState = 5;
						}
						else {
							TipPanel.showSureDialog("\u6ca1\u6709\u53ef\u5206\u914d\u70b9\u6570!");
						}
					}
					else {
						TipPanel.showSureDialog(LocaleStrings.localize(401, "di_\u63d0\u793a\u5b98\u804c\u7b49\u7ea7", null));
					}
				}
				else {
					if (sel == 3) {
						// Donating is refused below level 30.
						if (PlayerInfo.getLevel() < 30) {
							TipPanel.showSureDialog("\u53ea\u6709\u7b49\u7ea7\u8d85\u8fc730\u7ea7\uff0c\u624d\u53ef\u4ee5\u5411\u56fd\u5bb6\u6350\u732e\u79ef\u5206!");
						}
						else {
							techState = 2;
							// The donate text fills a localized template with country level,
							// score, next-level score, the score still needed, acceptable score
							// and donatable copper. For example score 800 and next level 1000 give
							// 200 still needed.
							showDonatePage(LocaleStrings.localize(403, "re_\u56fd\u5bb6\u79d1\u6280", new String[][] { { "\u7b49\u7ea7", SessionConfig.getLevelCount() + "" }, { "\u79ef\u5206", SessionConfig.getStartTime() + "" }, { "\u4e0b\u7ea7\u79ef\u5206", SessionConfig.getEndTime() + "" }, { "\u8fd8\u9700\u79ef\u5206", (SessionConfig.getEndTime() - SessionConfig.getStartTime()) + "" }, { "\u53ef\u63a5\u53d7\u79ef\u5206", SessionConfig.getSlotTime1() + "" }, { "\u94dc\u94b1", SessionConfig.getSlotTime2() + "" } }), new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
						}
					}
					else if (sel == 4) {
						MenuManager.removeMenu("techinfo", true);
						CommandQueue.clearAll();
						return 0;
					}
				}
			}
		}
		else if (techState == 2) {
			int choice;
			if ((choice = pollDonateChoice()) == 0) {
				// The check uses the player's copper, but the adjustable maximum is the donatable
				// copper from SessionConfig.
				if (PlayerInfo.getGold() <= 0L) {
					TipPanel.showSureDialog("\u6ca1\u6709\u94dc\u94b1!");
				}
				else {
					initAdjustPanel(0L, SessionConfig.getSlotTime2(), "\u6bd4\u4f8b\uff1a100\u94dc\u94b1 = 1\u79ef\u5206\n\u62e5\u6709\u94dc\u94b1\uff1a" + PlayerInfo.getGold(), "\u6570\u91cf");
					techState = 4;
					donateCurrency = 0;
				}
			}
			else if (choice == 1) {
				if (AccountStore.getLastUpdateTime() <= 0L) {
					TipPanel.showSureDialog("\u6ca1\u6709\u9ec4\u91d1!");
				}
				else {
					initAdjustPanel(0L, AccountStore.getLastUpdateTime(), "\u6bd4\u4f8b\uff1a1\u9ec4\u91d1 = 100\u79ef\u5206\n\u62e5\u6709\u9ec4\u91d1\uff1a" + AccountStore.getLastUpdateTime(), "\u6570\u91cf");
					techState = 4;
					donateCurrency = 1;
				}
			}
			else if (choice == 2) {
				// Return rebuilds the tech menu and goes back to state 0.
				MenuManager.removeMenu("donate", true);
				techState = 0;
				showTechPage();
			}
		}
		else if(techState == 4) {
			long t;
			// updateAdjust returns -100 on cancel, an amount of 0 or more once chosen, and any
			// other negative value while still editing.
			if ((t = updateAdjust()) == -100L) {
				techState = 2;
				showDonatePage(donateMessage, new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
			}
			else if (t >= 0L) {
				donateAmount = t;
				if (donateCurrency == 0) {
					// The dialog shows the score for the amount: copper is divided by 100 (250
					// copper gives 2 points, as integer division), and gold is multiplied by 100
					// (3 gold gives 300).
					TipPanel.showDialog("您确定使用" + donateAmount + "个铜钱捐献" + donateAmount/100L + "积分吗?", 0);
				}
				else {
					TipPanel.showDialog("您确定使用" + donateAmount + "个黄金捐献" + donateAmount*100L + "积分吗?", 0);
				}
				techState = 6;
			}

		}
		else if (techState == 6) {
			int confirm;
			// checkTipResult returns 0 for confirm and 1 for cancel; any other value keeps waiting
			// in this state.
			if ((confirm = TipPanel.checkTipResult()) == 0) {
				byte mainType = donateCurrency;
				int amount = (int) donateAmount;
				String type = "reqCountryDonateIntegral";
				// The payload is the currency byte followed by the amount as an int, queued under
				// id 5130.
				DataReader.createOutput(type);
				DataReader.writeByte(type, (byte) mainType);
				DataReader.writeInt(type, amount);
				byte[] data = DataReader.toByteArray(type);
				DataReader.closeOutput(type);
				PacketBatch.addPayload((short) 5130, data);
				TipPanel.showInfoDialog("捐献积分");
				techState = 2;
				// Both answers return to the donate page, rebuilt from the saved message.
				showDonatePage(donateMessage, new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
			}
			else if (confirm == 1) {
				techState = 2;
				showDonatePage(donateMessage, new short[] { 5983, 5980, 2547 }, new String[] { "\u6350\u732e\u94dc\u94b1", "\u6350\u732e\u9ec4\u91d1", "\u8fd4\u56de" });
			}

		}
		else if(techState==5  ){
			int confirm;
			if ((confirm = TipPanel.checkTipResult()) == 0) {
				// The office is checked again at confirm time before the request is sent.
				if(SessionConfig.lookupText(PlayerInfo.getIndex()).equals("大都督")||SessionConfig.lookupText(PlayerInfo.getIndex()).equals("丞相")||SessionConfig.lookupText(PlayerInfo.getIndex()).equals("国王")){
					byte mainType = addPointType;
					int amount = 1;
					String type = "reqPointAdd";
					DataReader.createOutput(type);
					// The payload is the point type byte and a short of 1, queued under id 5128.
					DataReader.writeByte(type, (byte) mainType);
					DataReader.writeShort(type, (short) amount);
					byte[] data = DataReader.toByteArray(type);
					DataReader.closeOutput(type);
					PacketBatch.addPayload((short) 5128, data);
					TipPanel.showInfoDialog("科技加点");
				}else{
					TipPanel.showSureDialog("只有国王和丞相才能加点");
				}
				// The menu state is restored whether or not the request was sent.
				techState = 0;
			}
			else if (confirm == 1) {
				techState = 0;
			}
		}
		return -1;
	}

	/**科技页面 */
	private static void showTechPage() {
		String[] buttons = new String[] { "add1", "add2", "add3", "donate", "return" };

		String groupName = "techinfo";
		// Reset because showDonatePage also writes these shared layout fields.
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - rowHeight;
		CommandQueue.clearAll();
		MenuManager.removeMenu(groupName, true);

		CommandQueue.addPositionedCommand(buttons[0], 8, 2580, 2580, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[1], 8, 2580, 2580, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[2], 8, 2580, 2580, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[3], 8, 2693, 2693, "", wideButtonWidth);
		CommandQueue.addPositionedCommand(buttons[4], 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(groupName) == 0) {
			// The add buttons sit against the right edge of the content area, 5 pixels in.
			int rightX = TipPanel.panelX + 5 + panelWidth - 5 - buttonWidth;
			// The first add button starts three text lines below the content top.
			int topY = TipPanel.contentY + 5 + 3*lineHeight;
			int bottomY = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * rowHeight;
			int lineSpacing = rowHeight;

			// Row spacing is the larger of the text line height and rowHeight, so rows fit both
			// the text and the buttons.
			if (lineHeight > rowHeight) {
				lineSpacing = lineHeight;
			}
			MenuManager.addItemAt(groupName, buttons[0], rightX, topY);
			MenuManager.addItemAt(groupName, buttons[1], rightX, topY + lineSpacing);
			MenuManager.addItemAt(groupName, buttons[2], rightX, topY + lineSpacing*2);
			// bottomY + 5 + rowHeight equals the panel bottom less 5 and one rowHeight, the same
			// button row used by the city and member pages.
			MenuManager.addItemAt(groupName, buttons[3], TipPanel.panelX + 5, bottomY + 5 + rowHeight);
			MenuManager.addItemAt(groupName, buttons[4], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, bottomY + 5 + rowHeight);
		}

	}

	public static void showDonatePage(String countryMessage, short[] buttonTitleIds, String[] buttonLabels) {
		String groupName = "donate";
		donateMessage = countryMessage;
		panelWidth = TipPanel.panelWidth - 10;
		// All buttons but the last use frame 12, plus 5 pixels per button; three ids with a frame
		// height of 20 give 2 × 20 + 15 = 55.
		panelHeight = (buttonTitleIds.length - 1) * TipPanel.getFrameHeight(12) + buttonTitleIds.length * 5;
		// The scrolling text takes the footer area left after the button area, a row and 20 pixels
		// of margin.
		bodyHeight = TipPanel.footerY - 20 - rowHeight - panelHeight;

		MenuManager.removeMenu(groupName, true);
		// Old donate buttons are removed first because this method runs again each time the page
		// is rebuilt.
		for (int i = 0; i < buttonTitleIds.length; ++i) {
			CommandQueue.removeCommand("donate" + i);
		}
		for (int i = 0; i < buttonTitleIds.length - 1; ++i) {
			CommandQueue.addPositionedCommand("donate" + i, 12, buttonTitleIds[i], buttonTitleIds[i], buttonLabels[i], panelWidth / 2);
		}
		// The last button is always the return button with image 2547 and ignores the last title
		// id passed in.
		CommandQueue.addPositionedCommand("donate" + (buttonTitleIds.length - 1), 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(groupName) == 0) {
			int buttonY = TipPanel.contentY + 15 + bodyHeight;
			for (int i = 0; i < buttonTitleIds.length - 1; ++i) {
				// Donate buttons are half the content width, centred on the screen and stacked one
				// frame height plus 5 apart.
				MenuManager.addItemAt(groupName, "donate" + i, (screenWidth - panelWidth / 2) / 2, buttonY + i * (5 + TipPanel.getFrameHeight(12)));
			}
			MenuManager.addItemAt(groupName, "donate" + (buttonTitleIds.length - 1), TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
		}

		ImageCache.removeEntry(groupName);
		// The scroll area sits 10 pixels inside the panel and is 10 pixels shorter than the body.
		ImageCache.addEntry(groupName, new short[] { (short) (TipPanel.panelX + 10), (short) (TipPanel.contentY + 10), (short) panelWidth, (short) (bodyHeight - 10) });

		// The text is measured at contentWidth - 20, the same width drawDonateBox wraps it to, so
		// the scroll size matches what is drawn.
		int textHeight = TipPanel.measureText(donateMessage, panelWidth - 20);
		ImageCache.setSize(groupName, panelWidth, textHeight);
		donateFocus = 1;
	}

	static int pollDonateChoice() {
		String groupName = "donate";
		int dragResult;
		// Focus is forced back to the buttons when drag handling returns 2, or when entry value
		// [7] is below [3].
		if ((dragResult = ImageCache.handleDrag("donate", donateFocus == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(groupName)[7] < ImageCache.getEntry(groupName)[3]) {
			donateFocus = 1;
			if (dragResult == 2) {
				WindowRegistry.clearInput();
			}
		}
		// Focus moves into the text only from the first button, and only when entry value [7]
		// exceeds [3]; when they are equal neither rule applies.
		if (MenuManager.getSelected(groupName) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && ImageCache.getEntry(groupName)[7] > ImageCache.getEntry(groupName)[3]) {
			donateFocus = 0;
			WindowRegistry.clearInput();
		}
		if (WindowRegistry.isKeyPressed(262144)) {
			donateFocus = 1;
			TipPanel.markActionTime();
			MenuManager.setSelected(groupName, MenuManager.firstFreeSlot(groupName) - 1);
			WindowRegistry.clearInput();
		}

		String op;
		if ((op = MenuManager.pollSelection(groupName, donateFocus == 1 ? 3 : 2)).endsWith("2")) {
			byte sel;
			// Returns the focused button index; with three buttons, 0 is copper, 1 is gold and 2
			// is return.
			return sel = MenuManager.getSelected(groupName);
		}
		return -1;
	}

	private static void drawDonateBox(short textKey) {
		String groupName = "donate";
		GameScreen.showMessageId(textKey);
		int viewX = TipPanel.panelX + 5;
		int viewY = TipPanel.contentY + 5;

		TipPanel.drawWindow(5, viewX, viewY, panelWidth, bodyHeight);
		// The scroll offset shifts the text up while it is clipped to the body window.
		short offsetY = ImageCache.getEntry(groupName)[5];
		ImageCache.drawEntry(groupName, viewX + panelWidth - 10, viewY + 3, bodyHeight - 6);

		UiDraw.setColor(3328089);
		UiDraw.getWrappedTextBottom(donateMessage, viewX + 5, viewY + 5 - offsetY, viewX + 5, viewY + 5, panelWidth - 20, bodyHeight - 10);
		// A second window below the body frames the buttons, sized by buttonAreaHeight from
		// showDonatePage.
		TipPanel.drawWindow(5, viewX, viewY + (bodyHeight + 5), panelWidth, panelHeight);
		MenuManager.renderMenu(groupName, donateFocus == 1, true);
	}

	private static void showMemberPage() {
		String groupName = "member";
		String[] buttons = new String[] { "membermana", "up", "page", "down", "return" };

		CommandQueue.clearAll();
		MenuManager.removeMenu(groupName, true);

		CommandQueue.addPositionedCommand(buttons[0], 8, 2678, 2678, "", wideButtonWidth);

		CommandQueue.addPositionedCommand(buttons[1], 8, 2612, 2612, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[2], 8, -1, -1, "0/0", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[3], 8, 2617, 2617, "", buttonWidth);
		CommandQueue.addPositionedCommand(buttons[4], 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(groupName) == 0) {
			int startY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
			int buttonSpacing = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
			// The manage button is centred on the screen one row above the paging row.
			int centerX = (screenWidth - wideButtonWidth) / 2;

			MenuManager.addItemAt(groupName, buttons[0], centerX, startY - 5 - rowHeight);

			MenuManager.addItemAt(groupName, buttons[1], TipPanel.panelX + 5, startY);
			MenuManager.addItemAt(groupName, buttons[2], TipPanel.panelX + 5 + buttonWidth + buttonSpacing, startY);
			MenuManager.addItemAt(groupName, buttons[3], TipPanel.panelX + 5 + 2 * (buttonWidth + buttonSpacing), startY);
			MenuManager.addItemAt(groupName, buttons[4], TipPanel.panelX + 5 + 3 * (buttonWidth + buttonSpacing), startY);
		}
		ListManager.removeList("member");
		// Items are added only when addList returns 0 and member names are cached, one item of
		// lineHeight + 6 per name.
		if (ListManager.addList("member", new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 20 - 2 * rowHeight) }) == 0 && memberNames2 != null && memberNames2[0] != null) {
			for (int i = 0; i < memberNames2[0].length; ++i) {
				ListManager.setItemSize("member", lineHeight + 6);
			}
		}

		memberFocus = 1;
		// A page input window from another screen is closed.
		WindowRegistry.removeWindow("compage");
	}

	private static void drawMemberList() {
		GameScreen.showMessageId((short) 2683);
		if (rankPages != null) {
			// The page label updates only once page data exists.
			CommandQueue.setLabel("page", rankPages[0][1] + "/" + rankPages[0][0]);
		}
		MenuManager.renderMenu("member", memberFocus == 1, false);

		short viewX = ListManager.getList("member")[0];
		short viewY = ListManager.getList("member")[1];
		short viewWidth = ListManager.getList("member")[2];
		short viewHeight = ListManager.getList("member")[3];

		// An empty list draws a single placeholder line: the request text while loadingMembers is
		// set, otherwise the empty-list text.
		if (ListManager.getItemCount("member") <= 0) {
			TipPanel.drawWindow(5, viewX, viewY, viewWidth, viewHeight);
			TipPanel.drawOutlinedText(loadingMembers ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), viewX + 5, viewY + 10, 8321219, 0, 0);
			return;
		}
		ListManager.drawList("member", viewX + viewWidth, viewY, viewHeight);
		// Row height is the list's [5] value divided by the item count, less 3 as a gap; for
		// example 130 over 5 rows gives 23.
		int itemHeight = ListManager.getList("member")[5] / ListManager.getItemCount("member") - 3;
		short scrollY = ListManager.getList("member")[4];
		// The clip is saved here and restored after the rows so drawing outside the list is not
		// affected.
		int[] clipRegion = UiDraw.getClip();

		UiDraw.setClip(viewX, viewY - 3, viewWidth, viewHeight);
		for (int i = 0; i < ListManager.getItemCount("member"); ++i) {
			int itemTop;
			// Skip rows scrolled out of view
			if ((itemTop = ListManager.getItemOffset("member", i)) + itemHeight - scrollY <= 0 || itemTop - scrollY > viewHeight) {
				continue;
			}

			boolean selected = false;
			if (ListManager.getSelected("member") == i && memberFocus == 0) {
				selected = true;
			}
			TipPanel.drawWindow(5, viewX, viewY + itemTop - scrollY, viewWidth, itemHeight);
			// A gender value of 0 picks one localized word, and any other value picks the other.
			String genderStr = memberGenders[0][i] == 0 ? LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);
			String description = SessionConfig.lookupText((int) memberIcons[i]);
			UiDraw.drawText(description, viewX + 5, viewY + 3 + itemTop - scrollY, 0, 6280918);
			// An empty name is replaced by a localized placeholder; otherwise the name is followed
			// by gender and level in brackets.
			String text = memberNames2[0][i].equals("") ? LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null) : " " + memberNames2[0][i] + "(" + genderStr + " " + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", memberFlags[0][i] + "" } }) + ")";
			// The name text starts right after the office text, offset by its measured width.
			UiDraw.drawText(text, viewX + 5 + UiDraw.stringWidth(description), viewY + 3 + itemTop - scrollY, 0, 8321219);

			if (!selected) {
				continue;
			}
			// The highlight frame extends 2 pixels on each side and 3 pixels above and below the
			// row.
			TipPanel.drawWindow(3, viewX - 2, viewY + itemTop - 3 - scrollY, viewWidth + 4, itemHeight + 6);
		}
		UiDraw.setClip(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
		TipPanel.drawTextPanel(viewX, viewY + viewHeight, 10, viewWidth, "", false);
	}

/*
 * Builds and runs the management sub-screens of a country panel: a recruit list with its settings
 * and approve/delete popups, a duty-point list that leads into a per-post duty list and
 * appointment popups, and a walker list laid out like the recruit screen. Everything is static
 * state: each show method clears and rebuilds its named menus and lists in MenuManager,
 * CommandQueue and ListManager, and the matching draw and poll methods later look them up by the
 * same name. initManagePanel must run first because the recruit, point and walker lists are sized
 * from panelBounds2, which it sets. Mode bytes such as recruitMode, mode2 and applyStep record
 * whether focus is on the list (0) or the button menu (1), and drawing highlights only the part in
 * focus. pollDutyState is a small state machine on dutyStep that moves between the notice, the
 * duty list, the holder popup and member editing, and sends join-control requests when an action
 * is confirmed.
 */

    /**
     * tabIndex and dutyIndex_ are the only byte state fields given explicit starting values, 0 and
     * 1. dutyIndex_ therefore starts at 1, not the default 0.
     *
     * Page identifier for the recruit options screen, compared against joinSettingPage. Page 0 is
     * the join-mode chooser, and any other value leaves the settings screen inert.
     *
     * recruitMode, memberMenu and pointIndex follow the focus convention used throughout: 0 means
     * the list has focus and 1 means the menu has focus; armyCreateState is 0 for the name field,
     * 1 for the form and 2 for the menu.
     */
   private static byte tabIndex = 1;

   /**
    * Computes the inner area used by every list below and registers a "manage" tab strip with
    * three tab items, then resets the army flags so later screens start out unloaded and idle.
    * panelBounds2 is inset 5 pixels from the panel, sits below the title image height, and is 15
    * narrower and 10 shorter than the area under the title.
    */
   private static void initManagePanel() {
      int titleHeight = GameScreen2.getTileY(1876, 0);
      panelBounds2 = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + titleHeight + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - titleHeight - 10)};
      short[][] tabIcons = new short[][]{{(short)2179, (short)2175}, {(short)2180, (short)2176}, {(short)2181, (short)2177}};
      // Removing before adding lets this method run again without leaving a duplicate "manage"
      // strip.
      TabStrip.removeTab("manage");
      TabStrip.addTab("manage", new short[]{(short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY});

      for(int i = 0; i < tabIcons.length; ++i) {
         TabStrip.addTabItem("manage", tabIcons[i], "");
      }

      manageTab = -1;
      armyLoaded = false;
      armyBusy = false;
      allyMenuShown = false;
   }

   /**
    * Rebuilds the recruit screen: seven commands laid out in two rows below a list that fills the
    * rest of panelBounds2, with focus starting on the list.
    */
   private static void showRecruit() {
      String menuName = "recruit";
      String[] commands = new String[]{"allagree", "alldelete", "recruitset", "up", "page", "down", "recruit_return"};
      // The command queue is cleared so commands left over from a previous sub-screen do not mix
      // with these.
      CommandQueue.clearAll();
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 2701, 2701, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 2640, 2640, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 2709, 2709, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[3], 8, 2612, 2612, "", buttonWidth);
      // The "page" button has no images and starts with the text "0/0"; drawRecruit later replaces
      // it.
      CommandQueue.addPositionedCommand(commands[4], 8, -1, -1, "0/0", buttonWidth);
      CommandQueue.addPositionedCommand(commands[5], 8, 2617, 2617, "", buttonWidth);
      CommandQueue.addPositionedCommand(commands[6], 8, 2547, 2547, "", buttonWidth);
      // Positions are only assigned when addGroup returns 0; with any other return the menu items
      // are not placed again here.
      if(MenuManager.addGroup("recruit") == 0) {
         int left = TipPanel.panelX + 5;
         int upperRowY = TipPanel.contentY + TipPanel.footerY - 10 - 2 * rowHeight;
         int lowerRowY = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
         // The three wide buttons sit on the upper row with two equal gaps; with a panel width of
         // 230 and wide buttons of 70, (230 - 10 - 210) / 2 gives a gap of 5.
         int wideGap = (TipPanel.panelWidth - 10 - 3 * wideButtonWidth) / 2;
         // The four narrow buttons on the lower row share three gaps; with buttons of 50, (220 -
         // 200) / 3 truncates 6.67 to 6, so any remainder is left at the right edge.
         int narrowGap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
         MenuManager.addItemAt(menuName, commands[0], left, upperRowY);
         MenuManager.addItemAt(menuName, commands[1], left + wideButtonWidth + wideGap, upperRowY);
         MenuManager.addItemAt(menuName, commands[2], left + 2 * (wideButtonWidth + wideGap), upperRowY);
         MenuManager.addItemAt(menuName, commands[3], left, lowerRowY);
         MenuManager.addItemAt(menuName, commands[4], left + buttonWidth + narrowGap, lowerRowY);
         MenuManager.addItemAt(menuName, commands[5], left + 2 * (buttonWidth + narrowGap), lowerRowY);
         MenuManager.addItemAt(menuName, commands[6], left + 3 * (buttonWidth + narrowGap), lowerRowY);
      }

      ListManager.removeList("recruit");
      // The list is two rows plus 10 pixels shorter than panelBounds2 so it ends above both button
      // rows.
      ListManager.addList("recruit", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3] - 2 * rowHeight - 10)});
      recruitMode = 0;
   }

   /**
    * Draws the recruit screen: refreshes the page label, draws the menu highlighted only while
    * recruitMode is 1, then draws either an empty-state message or the visible part of the recruit
    * list.
    */
   private static void drawRecruit() {
      if(iconRects != null) {
         CommandQueue.setLabel("page", iconRects[0] + "/" + iconRects[1]);
      }

      MenuManager.renderMenu("recruit", recruitMode == 1, false);
      short x = ListManager.getList("recruit")[0];
      short y = ListManager.getList("recruit")[1];
      short width = ListManager.getList("recruit")[2];
      short height = ListManager.getList("recruit")[3];
      if(ListManager.getItemCount("recruit") <= 0) {
         TipPanel.drawWindow(5, x, y, width, height);
         // With no items, armyLoaded chooses between localized strings 414 and 415 for the
         // message.
         TipPanel.drawOutlinedText(armyLoaded?LocaleStrings.localize(414, "di_\u62db\u6536\u5217\u8868", (String[][])null):LocaleStrings.localize(415, "di_\u52a0\u5165\u8bf7\u6c42", (String[][])null), x + 5, y + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("recruit", x + width, y, height);
         // Each row's height is element 5 of the list record divided by the item count, minus 3
         // for spacing; 150 over 5 items gives rows of 27.
         int itemHeight = ListManager.getList("recruit")[5] / ListManager.getItemCount("recruit") - 3;
         short scrollY = ListManager.getList("recruit")[4];
         int[] oldClip = UiDraw.getClip();
         // The clip keeps rows that are partly scrolled out of view from drawing outside the list
         // box; it is put back to the saved clip once the rows are drawn.
         UiDraw.setClip(x, y - 3, width, height);

         for(int i = 0; i < ListManager.getItemCount("recruit"); ++i) {
            int itemY;
            // A row is drawn only if its bottom is below the top of the box after scrolling and
            // its top is not past the box height; with scrollY 40, a row at offset 10 and 27 high
            // ends at -3 and is skipped.
            if((itemY = ListManager.getItemOffset("recruit", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
               // The selection frame is drawn only while the list has focus (recruitMode 0) and
               // this row is the selected one.
               int selected = (ListManager.getSelected("recruit") != i || recruitMode != 0)?0:1;
               TipPanel.drawWindow(5, x, y + itemY - scrollY, width, itemHeight);
               // An iconBytes value of 0 picks localized string 222 and any other value picks 221
               // for the bracketed text.
               String gender = iconBytes[i] == 0?LocaleStrings.localize(222, "di_\u5973", (String[][])null):LocaleStrings.localize(221, "di_\u7537", (String[][])null);
               UiDraw.drawText(recruitNames[i] + " (" + gender + " " + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", recruitLevels[i] + ""}}) + ")", x, y + 3 + itemY - scrollY, 0, 3381657);
               if(selected != 0) {
                  TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, width + 4, itemHeight + 6);
               }
            }
         }

         UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         TipPanel.drawTextPanel(x, y + height, 10, width, "", false);
      }

   }

   /**
    * Opens the popup chosen by pendingOption; the approve/delete popup is three buttons centred on
    * screen, with height three frames plus 20.
    */
   private static void showRecruitPop() {
      if(joinSettingPage == 0) {
         showRecruitSet();
      } else if(joinSettingPage == tabIndex) {
         String[] commands = new String[]{"popagree", "popdel", "popreturn"};
         int menuHeight = 3 * TipPanel.getFrameHeight(7) + 20;
         MenuManager.removeMenu("pop", true);
         CommandQueue.addPositionedCommand(commands[0], 7, 3277, 3277, "\u6279\u51c6", wideButtonWidth);
         CommandQueue.addPositionedCommand(commands[1], 7, 3278, 3278, "\u5220\u9664", wideButtonWidth);
         CommandQueue.addPositionedCommand(commands[2], 7, 2938, 2938, "\u8fd4\u56de", wideButtonWidth);
         if(MenuManager.addMenu("pop", (screenWidth - wideButtonWidth) / 2, (screenHeight - menuHeight) / 2, wideButtonWidth, menuHeight) == 0) {
            MenuManager.addItem("pop", commands[0]);
            MenuManager.addItem("pop", commands[1]);
            MenuManager.addItem("pop", commands[2]);
         }
      }

   }

   /**
    * Builds the four-button settings menu centred horizontally near the bottom of the panel, then
    * sizes the status box drawn by drawRecruitSet.
    */
   private static void showRecruitSet() {
      String menuName = "recruitSet";
      String[] commands = new String[]{"freeadd", "applyadd", "rejustadd", "recruit_return2"};
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 2710, 2710, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 2704, 2704, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 2692, 2692, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[3], 8, 2547, 2547, "", wideButtonWidth);
      // The menu is four rows of rowHeight plus 5 tall and ends 5 pixels above the bottom edge of
      // the panel.
      if(MenuManager.addMenu(menuName, (screenWidth - wideButtonWidth) / 2, TipPanel.panelY + TipPanel.panelHeight - 4 * (rowHeight + 5) - 5, wideButtonWidth, 4 * (rowHeight + 5)) == 0) {
         for(int i = 0; i < commands.length; ++i) {
            MenuManager.addItem(menuName, commands[i]);
         }
      }

      int titleHeight = GameScreen2.getTileY(2464, 0);
      panelWidth = TipPanel.panelWidth - 10;
      // The box height is read from the menu's bounds, so it has to be computed after the menu is
      // created; it leaves room for two title heights, 20 pixels of margin and the menu.
      panelHeight = TipPanel.footerY - titleHeight * 2 - 20 - MenuManager.getBounds("recruitSet")[3];
   }

   /**
    * Returns the picked settings index 0 to 2, -100 when the fourth (return) entry is confirmed,
    * or -1 while nothing is confirmed.
    */
   private static int pollRecruitSet() {
      // This key moves the selection to the last used slot of the menu, the return entry, and
      // clears input so the same press is not handled twice.
      if(WindowRegistry.isKeyPressed(262144)) {
         TipPanel.markActionTime();
         MenuManager.setSelected("recruitSet", MenuManager.firstFreeSlot("recruitSet") - 1);
         WindowRegistry.clearInput();
      }

      String selection;
      // Only a selection string ending in "2" counts as a confirmed choice here.
      if((selection = MenuManager.pollSelection("recruitSet", 3)).endsWith("2")) {
         byte selected;
         if((selected = MenuManager.getSelected("recruitSet")) == 3) {
            return -100;
         }

         return selected;
      } else {
         return -1;
      }
   }

   /**
    * Draws the settings screen: title image, a box showing the current join status text, the menu,
    * and a second image placed under the box.
    */
   private static void drawRecruitSet() {
      GameScreen.showMessageId((short)2709);
      MenuManager.renderMenu("recruitSet", true, false);
      int top = TipPanel.contentY + 5;
      int left = TipPanel.panelX + 5;
      int titleHeight = GameScreen2.getTileY(2464, 0);
      GameScreen2.drawImage(2464, left, top, 0);
      int boxY = top + titleHeight;
      TipPanel.drawWindow(5, left, boxY, panelWidth, panelHeight);
      if(applyStatus >= 0) {
         String[] statusTexts = new String[]{LocaleStrings.localize(419, "di_\u81ea\u7531\u52a0\u5165", (String[][])null), LocaleStrings.localize(420, "di_\u5ba1\u6279\u52a0\u5165", (String[][])null), LocaleStrings.localize(421, "di_\u62d2\u7edd\u52a0\u5165", (String[][])null)};
         TipPanel.drawOutlinedText(statusTexts[applyStatus], left + 5, boxY + 10, 8321219, 0, 0);
      } else {
         TipPanel.drawOutlinedText(LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", (String[][])null), left + 5, boxY + 10, 8321219, 0, 0);
      }

      // The image sits 5 pixels below the box, which is panelHeight tall and starts at boxY.
      GameScreen2.drawImage(3490, left, boxY + (panelHeight + 5), 0);
   }

   /**
    * Handles the approve/delete popup; returns 0 to close it and -1 while it stays open.
    */
   private static int pollRecruitPop() {
      String selection;
      if((selection = MenuManager.pollSelection("pop", 3)).endsWith("2")) {
         byte selected;
         if((selected = MenuManager.getSelected("pop")) == 0) {
            // Approving sends request type 2 for the recruit selected in the "recruit" list, along
            // with iconRects[0], and shows a notice; deleting below does the same with type 3.
            sendJoinCtrl(2, -1L, recruitNames[ListManager.getSelected("recruit")], iconRects[0]);
            TipPanel.showInfoDialog(LocaleStrings.localize(422, "di_\u8054\u7f51\u6279\u51c6\u52a0\u5165", (String[][])null));
            return 0;
         }

         if(selected == 1) {
            sendJoinCtrl(3, -1L, recruitNames[ListManager.getSelected("recruit")], iconRects[0]);
            TipPanel.showInfoDialog(LocaleStrings.localize(423, "di_\u8054\u7f51\u5355\u4f53\u5220\u9664", (String[][])null));
            return 0;
         }

         if(selected == 2) {
            return 0;
         }
      }

      return -1;
   }

   /**
    * Rebuilds the duty-point screen: a list above a single button row that holds the duty button
    * at the left edge and the return button at the right edge, with the menu in focus first.
    */
   private static void showPoint() {
      String menuName = "point";
      String[] commands = new String[]{"dutymana", "return"};
      CommandQueue.clearAll();
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 2822, 2822, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 2547, 2547, "", wideButtonWidth);
      if(MenuManager.addGroup("point") == 0) {
         int rowY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
         MenuManager.addItemAt(menuName, commands[0], TipPanel.panelX + 5, rowY);
         MenuManager.addItemAt(menuName, commands[1], TipPanel.panelX + TipPanel.panelWidth - 5 - wideButtonWidth, rowY);
      }

      ListManager.removeList("point");
      // Items are only added when the list is created fresh and pointNames is loaded; setItemSize
      // runs once per point name, and drawPoint indexes the point arrays by list item index, so
      // the two must stay in step.
      if(ListManager.addList("point", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3] - rowHeight - 5)}) == 0 && pointNames != null) {
         for(int i = 0; i < pointNames.length; ++i) {
            ListManager.setItemSize("point", lineHeight);
         }
      }

      pointFocus = 1;
   }

   /**
    * Draws the point list; each row shows the point name and then "filled / max", where filled
    * counts the non-null holder names in that point's buttonNames row.
    */
   private static void drawPoint() {
      MenuManager.renderMenu("point", pointFocus == 1, false);
      short x = ListManager.getList("point")[0];
      short y = ListManager.getList("point")[1];
      short width = ListManager.getList("point")[2];
      short height = ListManager.getList("point")[3];
      if(ListManager.getItemCount("point") <= 0) {
         TipPanel.drawWindow(5, x, y, width, height);
         // When the list is empty, armyBusy picks between localized strings 53 and 5.
         TipPanel.drawOutlinedText(armyBusy?LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][])null):LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), x + 5, y + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("point", x + width, y, height);
         int itemHeight = ListManager.getList("point")[5] / ListManager.getItemCount("point") - 3;
         short scrollY = ListManager.getList("point")[4];
         int[] oldClip = UiDraw.getClip();
         UiDraw.setClip(x, y - 3, width, height);

         for(int i = 0; i < ListManager.getItemCount("point"); ++i) {
            int itemY;
            if((itemY = ListManager.getItemOffset("point", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
               int selected = (ListManager.getSelected("point") != i || pointFocus != 0)?0:1;
               TipPanel.drawWindow(5, x, y + itemY - scrollY, width, itemHeight);
               int filled = 0;

               for(int j = 0; j < buttonNames[i].length; ++j) {
                  if(buttonNames[i][j] != null) {
                     ++filled;
                  }
               }

               UiDraw.drawText(pointNames[i], x + 5, y + itemY - scrollY, 0, 3328089);
               UiDraw.drawText(" " + filled + " / " + pointMaxCounts[i], x + 5 + UiDraw.stringWidth(pointNames[i]), y + itemY - scrollY, 0, 3381657);
               if(selected != 0) {
                  TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, width + 4, itemHeight + 6);
               }
            }
         }

         UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         TipPanel.drawTextPanel(x - 2, y + height, 10, width + 10, "", false);
      }

   }

   /**
    * Prepares what the current dutyStep needs: at step 0 a popup text using localized string 424,
    * at step 2 the duty list; other steps change nothing.
    */
   private static void showAppointNotice() {
      String notice;
      if(dutyStep == 0) {
         initIlluPanel(notice = LocaleStrings.localize(424, "di_\u8bf4\u660e\u5b98\u804c", (String[][])null));
      } else if(dutyStep == 2) {
         showDutyList();
      }

   }

   /**
    * Advances the duty flow once per call and returns 0 when the caller should leave it, otherwise
    * -1. Step 0 defers to updateIllu. Step 2 moves focus between the list and the return button
    * and, on confirmation, opens the holder popup or leaves. Step 3 handles the holder popup and
    * step 4 handles member selection.
    */
   private static int pollDutyState() {
      if(dutyStep == 0) {
         return updateIllu();
      } else {
         if(dutyStep == 2) {
            int actionState = TipPanel.getActionState();
            int confirmed = 0;
            if(actionState == 0) {
               // The list is polled with 3 while it has focus and 2 otherwise.
               int listResult = ListManager.handleInput("dutymana", applyStep == 0?3:2);
               // An empty list has nothing to pick, so focus moves straight to the return button.
               if(ListManager.getItemCount("dutymana") == 0 && applyStep == 0) {
                  applyStep = 1;
               } else if(listResult == ListManager.getItemCount("dutymana") && applyStep == 0) {
                  applyStep = 1;
                  WindowRegistry.clearInput();
               } else if(listResult <= -100) {
                  applyStep = 0;
                  WindowRegistry.clearInput();
               } else if(listResult >= 10000) {
                  applyStep = 0;
                  confirmed = 1;
               }

               if((actionState = TipPanel.getActionState()) == 0) {
                  // While the first menu entry is selected, key code 1 hands focus back to the
                  // list.
                  if(MenuManager.getSelected("dutymana") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                     applyStep = 0;
                     WindowRegistry.clearInput();
                  }

                  // This key sends focus to the menu and selects its last used slot, as in
                  // pollRecruitSet.
                  if(WindowRegistry.isKeyPressed(262144)) {
                     applyStep = 1;
                     TipPanel.markActionTime();
                     MenuManager.setSelected("dutymana", MenuManager.firstFreeSlot("dutymana") - 1);
                     WindowRegistry.clearInput();
                  }

                  String selection;
                  // The menu is polled with 3 while it has focus and 2 otherwise; a result ending
                  // in "2" confirms and one ending in "1" moves focus to the menu.
                  if((selection = MenuManager.pollSelection("dutymana", applyStep == 1?3:2)).endsWith("2")) {
                     confirmed = 1;
                  } else if(selection.endsWith("1")) {
                     applyStep = 1;
                     WindowRegistry.clearInput();
                  }
               }
            }

            // An action state of 2 is handled here the same way as a confirmation from the list or
            // menu.
            if(actionState == 2 || confirmed != 0) {
               if(applyStep == 0) {
                  // Appointments go ahead only when the text looked up for GameState's current
                  // index equals localized string 330; otherwise a dialog with string 427 is shown
                  // and the step does not change.
                  if(SessionConfig.lookupText(PlayerInfo.getIndex()).equals(LocaleStrings.localize(330, "di_\u56fd\u738b", (String[][])null))) {
                     String holder = buttonNames[dutyIndex][ListManager.getSelected("dutymana")];
                     dutyStep = 3;
                     // An empty slot gets the two-button popup (assign, return) and a held slot
                     // gets the three-button one (remove, change, return).
                     if(holder == null) {
                        showPointPopup(0);
                     } else {
                        showPointPopup(1);
                     }
                  } else {
                     TipPanel.showSureDialog(LocaleStrings.localize(427, "di_\u63d0\u793a\u56fd\u738b\u4efb\u547d", (String[][])null));
                  }
               } else if(applyStep == 1) {
                  // Confirming while the return button has focus clears input and returns 0 to
                  // leave the duty flow.
                  WindowRegistry.clearInput();
                  return 0;
               }
            }

            return -1;
         }

         if(dutyStep == 3) {
            String selection;
            int result;
            if((selection = MenuManager.pollSelection("pointPop", 3)).endsWith("2")) {
               String command;
               // The last character, the confirmation suffix, is removed before the command name
               // is matched by prefix.
               if((command = selection.substring(0, selection.length() - 1)).startsWith("pointPop_remove")) {
                  // Removal sends request type 0 with the name of the current holder, taken from
                  // the selected point and the selected duty slot.
                  sendJoinCtrlSimple(0, -1L, buttonNames[ListManager.getSelected("point")][ListManager.getSelected("dutymana")]);
                  TipPanel.showInfoDialog(LocaleStrings.localize(426, "di_\u8054\u7f51\u64a4\u9664\u5b98\u5458", (String[][])null));
                  result = 0;
               } else if(command.startsWith("pointPop_recharge")) {
                  dutyStep = 4;
                  // Both changing a holder and assigning an empty slot move to step 4 and enter
                  // member editing.
                  showMemberRank();
                  result = -1;
               } else if(command.startsWith("pointPop_Point")) {
                  dutyStep = 4;
                  showMemberRank();
                  result = -1;
               } else if(command.startsWith("pointPop_return")) {
                  result = 0;
               } else {
                  result = -1;
               }
            } else {
               result = -1;
            }

            int outcome = result;
            // Closing the popup, by removal or by return, goes back to the duty list at step 2.
            if(result == 0) {
               dutyStep = 2;
            } else if(outcome == 1) {
               dutyStep = 2;
               showDutyList();
            }
         } else if(dutyStep == 4) {
            int rankResult;
            // A result of 0 from updateMemberRank cancels back to the list, and 1 sends the slot's
            // duty id with the member picked in "memberrank"; any other result keeps step 4.
            if((rankResult = updateMemberRank()) == 0) {
               dutyStep = 2;
            } else if(rankResult == 1) {
               sendJoinCtrlSimple(dutyIds[ListManager.getSelected("point")][ListManager.getSelected("dutymana")], -1L, memberNames2[memberIndex][ListManager.getSelected("memberrank")]);
               TipPanel.showInfoDialog(LocaleStrings.localize(425, "di_\u8054\u7f51\u5b98\u804c\u64cd\u4f5c", (String[][])null));
               dutyStep = 2;
            }
         }

         return -1;
      }
   }

   /**
    * Builds the centred holder popup; the return command is registered first and sits last in both
    * layouts. With a frame height of 20 the menu is 60 pixels tall for an empty slot and 90 for a
    * held one.
    */
   private static void showPointPopup(int hasHolder) {
      MenuManager.removeMenu("pointPop", true);
      CommandQueue.addPositionedCommand("pointPop_return", 7, 2938, 2938, "", wideButtonWidth);
      int frameHeight = TipPanel.getFrameHeight(7);
      int menuX = (screenWidth - wideButtonWidth) / 2;
      int menuHeight;
      if(hasHolder == 0) {
         menuHeight = 2 * (frameHeight + 10);
         CommandQueue.addPositionedCommand("pointPop_Point", 7, 2926, 2926, "", wideButtonWidth);
         if(MenuManager.addMenu("pointPop", menuX, (screenHeight - menuHeight) / 2, wideButtonWidth, menuHeight) == 0) {
            MenuManager.addItem("pointPop", "pointPop_Point");
            MenuManager.addItem("pointPop", "pointPop_return");
         }
      } else {
         CommandQueue.addPositionedCommand("pointPop_remove", 7, 2930, 2930, "", wideButtonWidth);
         CommandQueue.addPositionedCommand("pointPop_recharge", 7, 2923, 2923, "", wideButtonWidth);
         menuHeight = 3 * (frameHeight + 10);
         if(MenuManager.addMenu("pointPop", menuX, (screenHeight - menuHeight) / 2, wideButtonWidth, menuHeight) == 0) {
            MenuManager.addItem("pointPop", "pointPop_remove");
            MenuManager.addItem("pointPop", "pointPop_recharge");
            MenuManager.addItem("pointPop", "pointPop_return");
         }
      }

   }

   /**
    * Rebuilds the duty list for the point at dutyIndex, with one item per entry of
    * dutyIds[dutyIndex] and a single return button at the bottom right.
    */
   private static void showDutyList() {
      MenuManager.removeMenu("dutymana", true);
      CommandQueue.addPositionedCommand("manareturn", 8, 2547, 2547, "", buttonWidth);
      if(MenuManager.addMenu("dutymana", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight, buttonWidth, rowHeight) == 0) {
         MenuManager.addItem("dutymana", "manareturn");
      }

      ListManager.removeList("dutymana");
      // The list starts 5 pixels inside the content area and stops one row above the bottom so it
      // clears the return button.
      if(ListManager.addList("dutymana", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - rowHeight)}) == 0) {
         for(int i = 0; i < dutyIds[dutyIndex].length; ++i) {
            ListManager.setItemSize("dutymana", lineHeight + 6);
         }
      }

   }

   /**
    * Draws one row per duty slot as "title: holder", with the menu highlighted only while
    * applyStep is 1 and the row frame only while applyStep is 0.
    */
   private static void drawDutyList() {
      GameScreen.showMessageId((short)2823);
      MenuManager.renderMenu("dutymana", applyStep == 1, false);
      short x = ListManager.getList("dutymana")[0];
      short y = ListManager.getList("dutymana")[1];
      short width = ListManager.getList("dutymana")[2];
      short height = ListManager.getList("dutymana")[3];
      if(ListManager.getItemCount("dutymana") <= 0) {
         TipPanel.drawWindow(5, x, y, width, height);
         TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), x + 5, y + 10, 8321219, 0, 0);
         return;
      }
      ListManager.drawList("dutymana", x + width, y, height);
      int itemHeight = ListManager.getList("dutymana")[5] / ListManager.getItemCount("dutymana") - 3;
      short scrollY = ListManager.getList("dutymana")[4];
      int[] oldClip = UiDraw.getClip();
      UiDraw.setClip(x, y - 3, width, height);

      for(int i = 0; i < ListManager.getItemCount("dutymana"); ++i) {
         int itemY;
         if((itemY = ListManager.getItemOffset("dutymana", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
            int selected = (ListManager.getSelected("dutymana") != i || applyStep != 0)?0:1;
            TipPanel.drawWindow(5, x, y + itemY - scrollY, width, itemHeight);
            String title = buttonTexts[dutyIndex][i];
            String holder = buttonNames[dutyIndex][i];
            // A missing or empty slot title falls back to the name of the point itself.
            if(title == null || title != null && title.equals("")) {
               title = pointNames[dutyIndex];
            }

            UiDraw.drawText(title + "\uff1a", x + 5, y + itemY - scrollY, 0, 16383799);
            if(holder != null) {
               UiDraw.drawText(holder, x + 10 + UiDraw.stringWidth(title + "\uff1a"), y + itemY - scrollY, 0, GameScreen.palette[2]);
            } else {
               // An empty slot shows localized string 2043 where the holder name would go.
               UiDraw.drawText(LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", (String[][])null), x + 10 + UiDraw.stringWidth(title + "\uff1a"), y + itemY - scrollY, 0, GameScreen.palette[2]);
            }

            if(selected != 0) {
               TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, width + 4, itemHeight + 6);
            }
         }
      }

      UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
      TipPanel.drawTextPanel(x - 2, y + height, 10, width + 10, "", false);
   }

   /**
    * Rebuilds the walker screen with the same two-row button layout and list size as showRecruit,
    * using its own commands and button texts, with focus starting on the list.
    */
   private static void showWalker() {
      String menuName = "walker";
      String[] commands = new String[]{"add", "recover", "walkerillu", "up", "page", "down", "return"};
      CommandQueue.clearAll();
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 3272, 3272, "\u6dfb\u52a0\u6e38\u6c11", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 3269, 3269, "\u5168\u90e8\u6062\u590d", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 2708, 2708, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[3], 8, 2612, 2612, "", buttonWidth);
      CommandQueue.addPositionedCommand(commands[4], 8, -1, -1, "0/0", buttonWidth);
      CommandQueue.addPositionedCommand(commands[5], 8, 2617, 2617, "", buttonWidth);
      CommandQueue.addPositionedCommand(commands[6], 8, 2547, 2547, "", buttonWidth);
      if(MenuManager.addGroup("walker") == 0) {
         int left = TipPanel.panelX + 5;
         int upperRowY = TipPanel.contentY + TipPanel.footerY - 10 - 2 * rowHeight;
         int lowerRowY = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
         int wideGap = (TipPanel.panelWidth - 10 - 3 * wideButtonWidth) / 2;
         int narrowGap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
         MenuManager.addItemAt(menuName, commands[0], left, upperRowY);
         MenuManager.addItemAt(menuName, commands[1], left + wideButtonWidth + wideGap, upperRowY);
         MenuManager.addItemAt(menuName, commands[2], left + 2 * (wideButtonWidth + wideGap), upperRowY);
         MenuManager.addItemAt(menuName, commands[3], left, lowerRowY);
         MenuManager.addItemAt(menuName, commands[4], left + buttonWidth + narrowGap, lowerRowY);
         MenuManager.addItemAt(menuName, commands[5], left + 2 * (buttonWidth + narrowGap), lowerRowY);
         MenuManager.addItemAt(menuName, commands[6], left + 3 * (buttonWidth + narrowGap), lowerRowY);
      }

      ListManager.removeList("walker");
      ListManager.addList("walker", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3] - 2 * rowHeight - 10)});
      walkerMode = 0;
   }

/*
 * Runs several static sub-screens: a paged walker list with a button bar, a four-tab paged member
 * rank list, a two-button recover dialog, and scrolling help-text panels. Each update method polls
 * input once per frame and returns -1 to stay, 0 to leave, or 1 when a member row is chosen; the
 * matching draw method renders from the same static fields. showMemberRank must run before
 * updateMemberRank and drawMemberRank, because it creates the tabs, buttons and list they use and
 * resets id, join and warPower. Page loads go out through sendWalkerRequest,
 * sendVagrantListRequest and setMemberPage, and a bit per tab in warPower marks a request still
 * pending.
 */


	private static int page;

	private static short[][] cityRank;

	private static short[] title;

	private static short[] countryRank;

	private static short[] junWang;

	private static byte countrytExit;

	private static int currTab;

	private static byte isContributionExpl;

	private static byte isSortExpl;

	static byte kingInfoPanelOpen;

	private static short[] awardBounds;

	/**
	 * Same focus rule for the member rank screen: 0 for the list, 1 for the button bar.
	 */
	private static byte join;

	private static int descriptionPageIndex;

	/**
	 * 1 or 2, picks the title image drawn by drawInfoPanel; any other value draws no title and no
	 * text.
	 */
	private static int panelKind;

	private static String descriptionText;

	static short[][] listPages;

	static long[][] listValues;

	static String currentTitle;

	/**
	 * Returns 0 only when button 6 is activated, otherwise -1. The list runs first and then the
	 * bar; an activation (poll result 2 or flag 2) acts on whichever of the two has focus.
	 */
	private static int updateWalker() {
		byte flag = -1;
		int key = TipPanel.getActionState();
		if (key == 0) {
			int item = ListManager.handleInput("walker", walkerMode == 0 ? 3 : 2);

			// An empty list moves focus to the bar while recruitSate is 0, so the player is never
			// left focused on nothing.
			if (ListManager.getItemCount("walker") == 0 && walkerMode == 0) {
				walkerMode = 1;
			} else if (item == ListManager.getItemCount("walker") && walkerMode == 0) {
				walkerMode = 1;
				WindowRegistry.clearInput();
			} else if (item <= -100) {
				walkerMode = 0;
			} else if (item >= 10000) {
				flag = 2;
				walkerMode = 0;
			}

			// The bar is handled only if a second poll still returns 0.
			key = TipPanel.getActionState();
		}
		if (key == 0) {

			// Input 1 on the first button hands focus back to the list.
			if (MenuManager.getSelected("walker") == 0
					&& (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
				walkerMode = 0;
				WindowRegistry.clearInput();
			}
			// Input 262144 jumps straight to the last button of the bar.
			if (WindowRegistry.isKeyPressed(262144)) {
				walkerMode = 1;
				TipPanel.markActionTime();
				int sum = MenuManager.countItems("walker");
				MenuManager.setSelected("walker", sum - 1);
				WindowRegistry.clearInput();
			}
			String key2;

			key2 = MenuManager.pollSelection("walker", walkerMode == 1 ? 3 : 2);

			// The bar reports an activation by a key ending in "2" and a focus change by one
			// ending in "1".
			if (key2.endsWith("2")) {
				flag = 2;
			} else if (key2.endsWith("1")) {
				walkerMode = 1;
			}
		}
		if (key == 2 || flag == 2) {

			// Activating a row opens the recover dialog for that walker.
			if (walkerMode == 0) {
				manageMode = 6;
				recruitStep = 4;
				refreshPanel();
			} else if (walkerMode == 1) {

				byte walKerVal = MenuManager.getSelected("walker");
				if (walKerVal == 0) {
					manageMode = 6;
					recruitStep = 2;
					refreshPanel();
				} else if (walKerVal == 1) {
					// Request type 1 carries walkerPages[0], the page count, and no name.
					sendVagrantSet(1, -1L, null,
							walkerPages[0], -1, -1,
							-1, -1);
					TipPanel.showInfoDialog(LocaleStrings.localize(428,
							"di_\u8054\u7f51\u5168\u90e8\u6062\u590d",
							null));
				} else if (walKerVal == 2) {
					manageMode = 6;
					recruitStep = 0;
					refreshPanel();
				} else if (walKerVal == 3) {
					// Paging keeps the current page within 1..count; on page 1 of 3 the previous
					// button does nothing, and on 3 of 3 the next button does nothing. Clearing
					// the list and setting isFirstShow makes drawWalkerList show the first text
					// while the new page loads.
					if (walkerPages[1] > 1) {
						ListManager.removeItems("walker");
						allyMenuShown = true;
						sendVagrantListRequest(walkerPages[1] - 1);
					}
					return -1;
				} else if (walKerVal == 5) {
					if (walkerPages[1] < walkerPages[0]) {
						ListManager.removeItems("walker");
						allyMenuShown = true;
						sendVagrantListRequest(walkerPages[1] + 1);
					}

					return -1;
				} else if (walKerVal == 6) {
					return 0;
				}
			}

		}
		return -1;
	}

	/**
	 * The list is drawn only when it has rows; otherwise a boxed message appears, and which one
	 * depends on isFirstShow.
	 */
	private static void drawWalkerList() {

		if (walkerPages != null) {
			// Page label shows current over count, for example "2/5".
			CommandQueue.setLabel("page", new StringBuffer().append(walkerPages[1]).append("/").append(walkerPages[0]).toString());
		}

		MenuManager.renderMenu("walker", walkerMode == 1, false);
		short px = ListManager.getList("walker")[0];
		short py = ListManager.getList("walker")[1];
		short w = ListManager.getList("walker")[2];
		short h = ListManager.getList("walker")[3];

		if (ListManager.getItemCount("walker") <= 0) {
			TipPanel.drawWindow(5, px, py, w, h);
			TipPanel.drawOutlinedText(
					allyMenuShown ? LocaleStrings.localize(429,
							"di_\u6e38\u6c11\u5217\u8868",
							null)
							: LocaleStrings.localize(430,
									"di_\u6ca1\u6709\u6e38\u6c11",
									null),
					px + 5, py + 10,
					8321219, 0, 0);
		} else {
			ListManager.drawList("walker", px + w, py, h);

			// Row height is the list's total content height over the row count minus a 3-pixel
			// gap; 300 over 10 rows gives 27.
			int one_h = ListManager.getList("walker")[5]
					/ ListManager.getItemCount("walker")
					- 3;
			short y = ListManager.getList("walker")[4];

			int scr[] = UiDraw.getClip();
			UiDraw.setClip(px, py - 3, w, h);
			int twoPage = 0;
			int i = 0;
			for (; i < ListManager.getItemCount("walker"); i++) {
				twoPage = ListManager.getItemOffset("walker", i);

				// Rows lying wholly above the scroll offset y or below the visible height are
				// skipped, and the clip keeps partial rows inside the box.
				if (twoPage + one_h - y <= 0
						|| twoPage - y > h) {
					continue;
				}
				boolean isCurr = ListManager.getSelected("walker") == i && walkerMode == 0;

				TipPanel.drawWindow(5, px, py + twoPage - y, w, one_h);

				// A sex value of 0 picks text 222 and any other value picks text 221.
				String sexStat = highlightBytes[i] == 0 ? LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);

				String xStr = new StringBuffer()
						.append(walkerNames[i]).append(" (").append(sexStat).append(" ").append(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", new StringBuffer()
						.append(highlightFlags[i]).append("").toString() } })).append(")").toString();
				UiDraw.drawText(xStr, px + 5, py + 3 + twoPage - y, 0, 3381657);

				// The selection frame is drawn only while the list has focus.
				if (isCurr) {
					TipPanel.drawWindow(3, px - 2, py
							+ twoPage
							- 3 - y,
							w + 4, one_h + 6);

				}
			}
			// The caller's clip is restored so later drawing is not cut to the list.
			UiDraw.setClip(scr[0], scr[1], scr[2], scr[3]);
			TipPanel.drawTextPanel(px - 2, py + h, 10, w + 10, "",
					false);
		}
	}

	/**
	 * Builds the panel for the current recruitStep: step 0 the explanation, step 2 the member rank
	 * screen, step 4 the recover dialog.
	 */
	private static void refreshPanel() {
		if (recruitStep == 0) {
			initIlluPanel(LocaleStrings.localize(431, "di_\u8bf4\u660e\u6e38\u6c11", null));
		} else if (recruitStep == 2) {
			showMemberRank();
		}

		else if (recruitStep == 4) {
			String panelKey = "walkerrecover";
			String btnNames[] = { "walkerrecover_rec",
					"walkerrecover_return" };
			MenuManager.removeMenu(panelKey, true);
			CommandQueue.addPositionedCommand(btnNames[0], 7, 3318, 3318, "恢复", buttonWidth);
			CommandQueue.addPositionedCommand(btnNames[1], 7, 2938, 2938, "返回", buttonWidth);
			// The dialog is centred on screen and is two size-7 lines tall plus 30.
			int h = 2 * TipPanel.getFrameHeight(7) + 30;
			int len = MenuManager.addMenu(panelKey,
					(screenWidth - buttonWidth) / 2,
					(screenHeight - h) / 2,
					buttonWidth, h);
			// layout returns how many buttons the bar already holds; adding only when it is 0
			// keeps repeated calls from duplicating them.
			if (len == 0) {
				MenuManager.addItem(panelKey, btnNames[0]);
				MenuManager.addItem(panelKey, btnNames[1]);
			}
		}
	}

	/**
	 * Moves through the recruit steps: 2 picks a member, 3 confirms, and 0 in that step sends the
	 * add request. Returns 0 to leave and -1 to stay.
	 */
	private static int handleMemberMenu() {

		if (recruitStep == 0) {
			return updateIllu();
		}
		else if (recruitStep == 2) {
			int result;
			// A result of 1 means a row was activated; the confirm dialog names the member in that
			// row of the current tab.
			if ((result = updateMemberRank()) == 1) {
				String leaderName = memberNames2[memberIndex][ListManager.getSelected("memberrank")];
				TipPanel.showDialog(
						LocaleStrings.localize(432,
								"re_\u63d0\u793a\u6dfb\u52a0\u6e38\u6c11",
								new String[][] { { "\u541b\u4e3b\u540d",
										leaderName } }), 0);
				recruitStep = 3;
			} else if (result == 0) {
				GameScreen.skipFrame = true;
				return 0;
			} else {
				return -1;
			}
		} else if (recruitStep == 3) {
			int k;
			// A confirm result of 1 goes back to the list, and 0 sends request type 2 with the
			// chosen name and the page counts of all four tabs.
			if ((k = TipPanel.checkTipResult()) == 1) {
				recruitStep = 2;
			} else if (k == 0) {
				sendVagrantSet(2, -1L,
						memberNames2[memberIndex][ListManager.getSelected("memberrank")],
						1, rankPages[0][0], rankPages[1][0], rankPages[2][0], rankPages[3][0]);
				TipPanel.showInfoDialog("\u6dfb\u52a0\u6e38\u6c11");

				return 0;
			} else {
				return -1;
			}
		} else if (recruitStep == 4) {
			String panelKey = "walkerrecover";
			String key;
			// The bar is reset after any activation, so the next refreshPanel lays it out again.
			if ((key = MenuManager.pollSelection("walkerrecover", 3)).endsWith("2")) {
				byte choice;
				choice = MenuManager.getSelected(panelKey);
				MenuManager.removeMenu(panelKey, true);
				if (choice == 0) {
					sendVagrantSet(0, -1L,
							walkerNames[ListManager.getSelected("walker")],
							walkerPages[0], -1, -1, -1, -1);
					TipPanel.showInfoDialog(LocaleStrings.localize(433,
							"di_\u8054\u7f51\u6062\u590d\u56fd\u6c11",
							null));

					return 0;
				}
				else if (choice == 1) {
					return 0;
				}
			}

			return -1;
		}
		return -1;
	}

	/**
	 * Tests one tab's pending bit; with warPower 5 (tabs 0 and 2 pending), hasFlag(4) is true and
	 * hasFlag(2) is false.
	 */
	private static boolean hasFlag(int bit) {
		if ((flagBits & bit) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Bits are only added here; showMemberRank clears the whole set.
	 */
	private static void setFlag(int bit) {
		flagBits = (byte) (flagBits | bit);
	}

	/**
	 * Builds four tabs, a list placed below the header image, and up/page/down/return buttons. The
	 * buttons are recreated each time so their labels reset, but they are placed in the bar only
	 * while it is empty.
	 */
	private static void showMemberRank() {
		String panelID = "memberrank";
		String[] btn = {
				"up", "page", "down", "return"
		};
		int hEx = GameScreen2.getTileY(1876, 0);
		awardBounds = new short[] {
				(short) (TipPanel.panelX + 5),
				(short) (TipPanel.contentY + hEx + 5),
				(short) (TipPanel.panelWidth - 15),
				(short) (TipPanel.footerY
						- hEx - 10) };
		short[][] scrllBr = {
				{
					2349, 2348
				}, {
					2369, 2368
				}, {
					2345, 2344
				}, {
					2387, 2386
			} };
		TabStrip.removeTab(panelID);
		TabStrip.addTab(
				panelID,
				new short[] {
						(short) TipPanel.panelX,
						(short) TipPanel.contentY,
						(short) TipPanel.panelWidth,
						(short) TipPanel.footerY });
		for (int i = 0; i < scrllBr.length; i++) {
			TabStrip.addTabItem(panelID, scrllBr[i], "");
		}

		TabStrip.setSelectedIndex(panelID, 1);

		MenuManager.removeMenu(panelID, false);
		for (int i = 0; i < btn.length; i++) {
			CommandQueue.removeCommand(btn[i]);
		}
		CommandQueue.addPositionedCommand(btn[0], 8,
				2612, 2612, "", buttonWidth);
		CommandQueue.addPositionedCommand(btn[1], 8, -1, -1, "0/0", buttonWidth);

		CommandQueue.addPositionedCommand(btn[2], 8,
				2617, 2617, "", buttonWidth);
		CommandQueue.addPositionedCommand(btn[3], 8,
				2547, 2547, "", buttonWidth);

		if (MenuManager.addGroup(panelID) == 0) {
			int xP = TipPanel.panelX + 5;
			int yP = TipPanel.contentY
					+ TipPanel.footerY - 5
					- rowHeight;
			// Buttons are spread evenly across the width; with contentWidth 300 and BTN_W 60 the
			// gap is (290 - 240) / 3 = 16, so the buttons sit at offsets 0, 76, 152 and 228.
			int xInt = (TipPanel.panelWidth - 10 - btn.length
					* buttonWidth)
					/ (btn.length - 1);
			MenuManager.addItemAt(panelID, btn[0], xP, yP);
			MenuManager.addItemAt(panelID, btn[1], xP
					+ buttonWidth + xInt, yP);
			MenuManager.addItemAt(panelID, btn[2], xP
					+ 2
					* (buttonWidth + xInt), yP);
			MenuManager.addItemAt(panelID, btn[3], xP
					+ 3
					* (buttonWidth + xInt), yP);
		}

		ListManager.removeList(panelID);
		ListManager.addList(
				panelID,
				new short[] {
						awardBounds[0],
						awardBounds[1],
						awardBounds[2],
						(short) (awardBounds[3] - 5 - rowHeight) });
		// id = -1 makes the next updateMemberRank see a tab change and request that tab's page.
		// Focus starts on the bar, pending bits are cleared, and stale page input is dropped.
		memberIndex = -1;
		join = 1;
		flagBits = 0;

		WindowRegistry.removeWindow("compage");
	}

	/**
	 * Tab indexes outside 0..3 are ignored.
	 */
	private static void setMemberRank(int id) {
		if (id < 0 || id > 3) {
			return;
		}
		TabStrip.setSelectedIndex("memberrank", id);
	}

	/**
	 * Returns 1 when a row is activated, 0 on the return button (after dropping the loaded rank
	 * data so the next visit reloads), and -1 otherwise. A changed tab triggers a load instead of
	 * input handling.
	 */
	private static int updateMemberRank() {

		String panelID = "memberrank";
		byte _flag = -1;
		int key = TipPanel.getActionState();
		TabStrip.handleKey(panelID, 3);
		int tab = TabStrip.getSelectedIndex(panelID);
		if (key == 0) {
			if (memberIndex == tab) {
				int item;
				item = ListManager.handleInput(panelID, join == 0 ? 3 : 2);

				if (ListManager.getItemCount(panelID) == 0
						&& join == 0) {
					join = 1;
				} else if (item == ListManager.getItemCount(panelID)
						&& join == 0) {
					join = 1;
				} else if (item <= -100) {
					join = 0;
				} else if (item >= 10000) {
					_flag = 2;
					join = 0;
				}

				if ((key = TipPanel.getActionState()) == 0) {
					if ((WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))
							&& MenuManager.getSelected(panelID) == 0) {
						join = 0;
						WindowRegistry.clearInput();
					}
					if (WindowRegistry.isKeyPressed(262144)) {
						join = 1;
						TipPanel.markActionTime();
						MenuManager.setSelected(panelID, MenuManager.countItems(panelID) - 1);
						WindowRegistry.clearInput();
					}
					String btnKey;
					if ((btnKey = MenuManager.pollSelection(panelID, join == 1 ? 3 : 2)).endsWith("2")) {
						_flag = 2;
						join = 1;
						WindowRegistry.clearInput();
					} else if (btnKey.endsWith("1")) {
						join = 1;
						WindowRegistry.clearInput();
					}
				}
			}
			else if (memberIndex != tab) {
				memberIndex = (byte) tab;
				listDirty = 1;
				// A page is requested only when no request is pending for that tab; tab 3 uses bit
				// 2^3 = 8. It resumes at the tab's remembered current page when that is above 0,
				// otherwise at page 1.
				if ((rankPages == null || rankPages[tab] == null || memberNames2 != null) && !hasFlag((byte) (int) MathUtil.power(2, tab))) {
					ListManager.removeItems(panelID);
					short startPage = 1;
					setFlag((byte) (int) MathUtil.power(2, tab));
					if (rankPages != null && rankPages[tab] != null && rankPages[tab][1] > 0) {
						startPage = rankPages[tab][1];
					}
					requestRolesList(tab, startPage);
				}
			}
		}
		String key2;
		// Typed page text is applied only if it is numeric, differs from the current page, no
		// request is pending, and it lies within 1..count. With 5 pages, "7" is not applied and
		// stays in the field.
		if (!(key2 = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(key2) && rankPages != null && rankPages[memberIndex] != null && !key2.equals(new StringBuffer().append(rankPages[memberIndex][1]).append("").toString()) && !hasFlag((byte) (int) MathUtil.power(2, tab))) {
			int l = -2;
			if ((l = ThreadUtil.parseInt(key2)) >= 1 && l <= rankPages[memberIndex][0]) {
				requestRolesList(memberIndex, l);
				setFlag((byte) (int) MathUtil.power(2, tab));
				listDirty = 1;
				WindowRegistry.removeWindow("compage");
			}
		}
		if (key == 2 || _flag == 2) {

			if (join == 0) {
				return 1;
			}

			else if (join == 1) {
				byte choice;
				if ((choice = MenuManager.getSelected(panelID)) == 0) {
					if (rankPages != null && rankPages[memberIndex][1] > 1 && !hasFlag((byte) (int) MathUtil.power(2, memberIndex))) {
						listDirty = 1;
						requestRolesList(memberIndex, rankPages[memberIndex][1] - 1);
						setFlag((byte) (int) MathUtil.power(2, tab));

					}
				}

				else if (choice == 1) {

					// Opens numeric page input filled with the current page; the check above picks
					// up the result on a later frame.
					WindowRegistry.addWindow("compage", LocaleStrings.localize(115,
							"di_\u6807\u9898\u8f93\u5165\u9875\u7801",
							null),
							new StringBuffer().append(rankPages[memberIndex][1]).append("").toString(), 0, 1, 5, 1, false);
				}
				else if (choice == 2) {
					if (rankPages != null && rankPages[memberIndex][1] < rankPages[memberIndex][0] && !hasFlag((byte) (int) MathUtil.power(2, memberIndex))) {
						listDirty = 1;
						requestRolesList(memberIndex, rankPages[memberIndex][1] + 1);
						setFlag((byte) (int) MathUtil.power(2, tab));

					}
				} else if (choice == 3) {

					memberNames2 = null;
					rankPages = null;
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * While the current tab has a pending request, a message replaces the rows even if old rows
	 * remain. Tab 0 rows show a title from force plus the player name; other tabs show the name
	 * followed by a bracketed value, such as "Name (120)".
	 */
	private static void drawMemberRank() {
		String panelID = "memberrank";
		TipPanel.drawWindow(6, TipPanel.panelX + 1,
				TipPanel.panelY, TipPanel.panelWidth - 2,
				50);
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9,
				TipPanel.panelWidth, 2683, false);

		TabStrip.paintTab(panelID);
		if (rankPages != null && memberIndex != -1) {
			CommandQueue.setLabel("page", new StringBuffer().append(rankPages[memberIndex][1]).append("/").append(rankPages[memberIndex][0]).toString());
		}

		MenuManager.renderMenu(panelID, join == 1,
				false);
		short px = ListManager.getList(panelID)[0];
		short py = ListManager.getList(panelID)[1];
		short w = ListManager.getList(panelID)[2];
		short h = ListManager.getList(panelID)[3];

		if (ListManager.getItemCount(panelID) <= 0
				|| hasFlag((byte) (int) MathUtil.power(2, memberIndex))) {
			TipPanel.drawWindow(5, px, py, w, h);
			TipPanel.drawOutlinedText(
					hasFlag((byte) (int) MathUtil.power(2, memberIndex)) ? LocaleStrings.localize(53,
							"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",
							null)
							: LocaleStrings.localize(5,
									"di_\u5217\u8868\u4e3a\u7a7a",
									null),
					px + 5, py + 10,
					8321219, 0, 0);
		} else {
			ListManager.drawList(panelID, px + w,
					py, h);

			int one_h = ListManager.getList(panelID)[5]
					/ ListManager.getItemCount(panelID)
					- 3;
			short y = ListManager.getList(panelID)[4];

			int scr[] = UiDraw.getClip();
			UiDraw.setClip(px,
					py - 3, w, h);
			int twoPage = 0;
			int i;
			for (i = 0; i < ListManager.getItemCount(panelID); i++) {
				twoPage = ListManager.getItemOffset(panelID, i);

				if (twoPage + one_h - y <= 0
						|| twoPage - y > h) {
					continue;
				}
				boolean isCurr = ListManager.getSelected(panelID) == i && join == 0;

				TipPanel.drawWindow(5,
						px,
						py + twoPage
								- y, w - 5,
						one_h);

				String name = memberNames2[memberIndex][i];

				if (memberIndex == 0) {
					UiDraw.drawText(SessionConfig.lookupText((int) memberIcons[i]), px + 5, py + 3
							+ twoPage - y, 0, 15204202);
					// An empty name shows text 2043 instead.
					String playerName = name.equals("") == true ? LocaleStrings.localize(2043,
							"di_\u6807\u9898\u65e0",
							null) : new StringBuffer().append(" ").append(name).toString();
					UiDraw.drawText(playerName, px + 5 + UiDraw.stringWidth(SessionConfig.lookupText((int) memberIcons[i])), py + 3
							+ twoPage - y, 0, 6280918);
				}
				else {
					UiDraw.drawText(name, px + 5, py
							+ twoPage - y,
							0, 6280918);
					if (memberIndex == 1) {
						UiDraw.drawText(new StringBuffer().append("(").append(memberScores[i]).append(")").toString(), px + 5 + UiDraw.stringWidth(name) + 5, py
								+ twoPage - y,
								0, 15204202);
					}
					else if (memberIndex == 2) {
						UiDraw.drawText(new StringBuffer().append("(").append(costValues[i]).append(")").toString(), px + 5 + UiDraw.stringWidth(name) + 5, py
								+ twoPage - y,
								0, 15204202);
					}
					else if (memberIndex == 3) {
						UiDraw.drawText(new StringBuffer().append("(").append(durationValues[i]).append(")").toString(), px + 5 + UiDraw.stringWidth(name) + 5, py
								+ twoPage - y,
								0, 15204202);
					}

				}
				// The frame spans w - 5 plus 4 so it lines up with the narrowed rows and clears
				// the scroll bar.
				if (isCurr) {
					TipPanel.drawWindow(3, px - 2, py
							+ twoPage
							- 3 - y,
							(w - 5) + 4, one_h + 6);

				}
			}
			UiDraw.setClip(scr[0], scr[1], scr[2], scr[3]);
		}
	}

	private static void handleRewardAction() {
		if (rewardFocus == 0) {

			mode = 2;
			nextScreen = 0;
			GameScreen.skipFrame = true;
			if (nextScreen == 0) {
				showMemberRank();
			}

			setMemberRank(0);
		}
		else if (rewardFocus == 1) {
			// The player's title name decides the branch: the two texts compared first only show a
			// tip, the ruler text opens sub-screen 13, and any other title sends subsidy request
			// 1.
			String job = SessionConfig.lookupText(PlayerInfo.getIndex());
			if (job.equals(LocaleStrings.localize(
							434,
							"di_\u6e38\u6c11",
							null))
					|| job.equals(LocaleStrings.localize(
							435,
							"di_\u56fd\u6c11",
							null))) {

				TipPanel.showSureDialog(
						LocaleStrings.localize(
								436,
								"di_\u63d0\u793a\u5b98\u5458\u9886\u53d6",
								null));

			} else {
				if (!job.equals(LocaleStrings.localize(
						330,
						"di_\u56fd\u738b",
						null))) {
					sendSubsidyRequest(1);
					TipPanel.showInfoDialog(
							LocaleStrings.localize(
									437,
									"di_\u9886\u53d6\u4ff8\u7984",
									null));
				} else {

					GameScreen.skipFrame = true;
					mode = 2;
					nextScreen = 13;
					// handleDisownChoice gets 1 while an abdication is under way (SessionConfig.getExtraValue()
					// is above 0, the ms left), otherwise 0.
					if (SessionConfig.getExtraValue() > 0) {
						handleDisownChoice(1);
					}
					else {
						handleDisownChoice(0);
					}
				}
			}
		}
		else if (rewardFocus == 2) {
			mode = 2;
			nextScreen = 3;
			panelKind = 1;
			showInfoText(new StringBuffer()
			.append(
					LocaleStrings.localize(
							438,
							"di_\u6218\u529f\u4f5c\u7528",
							null))
			.append("\n")
			.append(awardInfoText)
			.append(
					LocaleStrings.localize(
							439,
							"di_\u6218\u529f\u83b7\u53d6",
							null))
			.append(awardInfo)
			.append(
					LocaleStrings.localize(
							440,
							"di_\u6218\u529f\u8870\u51cf",
							null))
			.append(awardInfoText1)

			.toString());
		}
		else if (rewardFocus == 3) {
			mode = 2;
			nextScreen = 5;
			panelKind = 2;
			showInfoText(new StringBuffer()
			.append(
					LocaleStrings.localize(
							441,
							"di_\u8d21\u732e\u4f5c\u7528",
							null))
			.append("\n")
			.append(contributionInfoText)
			.append(
					LocaleStrings.localize(
							442,
							"di_\u8d21\u732e\u83b7\u53d6",
							null))
			.append(contributionInfo)
			.append(
					LocaleStrings.localize(
							443,
							"di_\u8d21\u732e\u8870\u51cf",
							null))
			.append(contributionInfoText1)
			.toString());
		}
		else if (rewardFocus == 4) {
			GameScreen.skipFrame = true;
			// Without page data slot 5, this only shows loading and requests it; the page opens on
			// a later call once the data is present.
			if (GameScreen.pendingMessages == null || GameScreen.pendingMessages[5] == null) {
				TipPanel.showInfoDialog(LocaleStrings.localize(
						53,
						"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",
						null));
				GameScreen.sendUseItemRequest((byte) 5);
			}
			else {
				mode = 2;
				nextScreen = 19;

				GameScreen.showDialog(GameScreen.pendingMessages[5], (short) 2822,
						null, 0);
			}

		}

	}

	/**
	 * Here h holds the button width (40 + 2 * SPACE) and w the font height, placing the return
	 * button at the bottom-right corner. The panel fills the space between the title image and 20
	 * pixels above that button.
	 */
	private static void showInfoText(String text) {
		int h = 40 + 2 * cellWidth;
		int w = TipPanel.getFrameHeight(8);
		infoBounds = new int[] {
				TipPanel.panelX
						+ TipPanel.panelWidth - h
						- 5,
				TipPanel.panelY
						+ TipPanel.panelHeight - 2 - w, h,
				w };

		int panelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);

		// With contentY 20, contentHeight 300, a title image 30 high and font height 16, panelY is
		// 60 and panelH is 20 + 300 - 2 - 16 - 20 - 60 = 222.
		int panelH = TipPanel.panelY + TipPanel.panelHeight - 2 - w - 20 - panelY;
		descriptionPageIndex = 0;
		GameScreen.skipFrame = true;
		descriptionText = text;

		short[] panelBounds = {
				(short) (TipPanel.panelX + 5),
				(short) (panelY + 5),
				(short) (ThreadUtil.getScreenWidth() - 10 - 2
						* TipPanel.panelX), (short) panelH };
		ImageCache.addEntry(
				infoPanelId,
				panelBounds);
		// Scroll range is the text height wrapped at WIDTH - 10, plus GameScreen.margin.
		int tH = TipPanel.measureText(text, panelWidth - 10);
		ImageCache.setSize(infoPanelId,
				panelBounds[2], tH
						+ GameScreen.margin);

	}

	/**
	 * Returns 0 on input 65536 or a poll result of 2, and -1 otherwise; touching the button area
	 * or input 262144 only resets descriptionPageIndex and consumes the input.
	 */
	private static int updateInfoPanel() {
		int _flag = -1;
		int k;
		if ((k = TipPanel.getActionState()) == 0) {
			if (WindowRegistry.fillRect(1, infoBounds[0],
					infoBounds[1],
					infoBounds[2],
					infoBounds[3])
					|| WindowRegistry.isKeyPressed(262144)) {
				descriptionPageIndex = 0;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();

			}
			if (WindowRegistry.isKeyPressed(65536)) {
				_flag = 2;
				WindowRegistry.clearInput();
			}
			ImageCache.handleDrag(infoPanelId, 3);
		}
		if (_flag == 2 || k == 2) {

			return 0;
		}

		return -1;
	}

	private static void drawInfoPanel() {
		int h = TipPanel.getFrameHeight(8);

		if (panelKind == 1) {
			GameScreen.showMessageId((short) 2748);
		} else if (panelKind == 2) {
			GameScreen.showMessageId((short) 3297);
		}
		int px = TipPanel.panelX + 5;
		int py = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);

		int panelH = TipPanel.panelY + TipPanel.panelHeight - 2 - h - 20 - py;

		short pointY;
		// Element 5 of the panel state is the scroll offset; the text is drawn that far up and
		// clipped to the panel box.
		pointY = ImageCache.getEntry(infoPanelId)[5];
		TipPanel.drawWindow(5, px, py, ThreadUtil.getScreenWidth() - 10 - 2
				* TipPanel.panelX, panelH);

		if (panelKind == 1) {
			TipPanel.drawShadowedText(
					descriptionText,
					px + 5,
					py + 5 - pointY,
					px + 5,
					py + 5,
					ThreadUtil.getScreenWidth() - 10 - 2
							* TipPanel.panelX - 15,
					(panelH - 15), 8321219,
					0);
		} else if (panelKind == 2) {
			TipPanel.drawShadowedText(
					descriptionText,
					px + 5,
					py + 5 - pointY,
					px + 5,
					py + 5,
					ThreadUtil.getScreenWidth() - 10 - 2
							* TipPanel.panelX - 15,
					(panelH - 15), 8321219,
					0);
		}
		ImageCache.drawEntry(infoPanelId,
				px
						+ ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX
						- 8, py + 2,
				panelH
						- 4);

		TipPanel.drawIconPanel(infoBounds[0],
				infoBounds[1], 8,
				infoBounds[2], 2547,
				true);

	}

/*
 * Runs the country screen's member-rank lookup, abdication flow, country news tabs, invading-enemy
 * list and army tab layout. Per-frame update methods poll dialogs, lists and menu bars and send
 * network requests. Paired draw methods render the same static state. Shared static fields
 * (nextScreen, phaseDetailState, activeTab, selectedButton, the pending flags and the page-count
 * arrays) carry the state from one frame to the next. windowRect and panelBounds must be filled
 * before initLayout or the draw methods run, because every rectangle is derived from them.
 */

    private static int itemCount;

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
                if (PlayerInfo.getPlayerName().equals(memberNames2[memberIndex][ListManager.getSelected("memberrank")])) {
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
        short left = contentBounds[0];
        int top = contentBounds[1] + padding;
        if (ListManager.getItemCount("trends") <= 0) {
            TipPanel.drawWindow(5, left, top, contentBounds[2], contentBounds[3] - padding);
            // An empty list reads as still loading while the active tab's pending flag is set, and
            // as empty otherwise.
            TipPanel.drawOutlinedText(activeTab == 0 && cityLoaded || activeTab == 1 && leftFlag ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            // The scrollbar is drawn at the window's right edge minus 5, and drawing is then
            // clipped to the list area until the old clip is restored.
            ListManager.drawList("trends", contentBounds[0] + contentBounds[2] - 5, top, contentBounds[3] - padding);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(contentBounds[0], top - 3, contentBounds[2], contentBounds[3] - padding);
            short scrollTop = ListManager.getList("trends")[4];
            for (int i = 0; i < ListManager.getItemCount("trends"); i++) {
                int itemY;
                // A row is drawn if any part shows: e.g. itemY 40, itemHeight 30 and scrollTop 50
                // give 40 + 30 - 50 = 20 > 0, so the lower 20 pixels are visible.
                if ((itemY = ListManager.getItemOffset("trends", i)) + itemHeight - scrollTop > 0 && itemY - scrollTop <= contentBounds[3] - padding) {
                    int highlight = focusArea == 1 && selectedButton == 0 && ListManager.getSelected("trends") == i ? 1 : 0;
                    TipPanel.drawWindow(5, left, top + itemY - scrollTop, contentBounds[2] - 10, 2 * lineHeight + 6);
                    int drawY = top + itemY - scrollTop;
                    int clippedHeight = itemHeight;
                    // drawY and clippedHeight bound the text to the visible strip, so wrapped text
                    // of a half-scrolled row stays inside the window.
                    if (drawY < top) {
                        drawY = top;
                    }
                    if (drawY + clippedHeight > top + contentBounds[3] - padding) {
                        clippedHeight -= drawY + clippedHeight - (top + contentBounds[3] - padding);
                    }
                    if (activeTab == 0) {
                        UiDraw.setColor(8321219);
                        UiDraw.getWrappedTextBottom(militaryLabels[i], left + 5, top + itemY - scrollTop + 3, left, drawY, contentBounds[2] - 20, clippedHeight);
                    } else {
                        UiDraw.drawText(TipPanel.formatDateTime(detailTimes[i]), left + 5, top + itemY - scrollTop + 3, 0, 8321219);
                        // Each row scrolls under its own key "eventcontent" + i, and only when the
                        // text is wider than the window width minus 20.
                        ScrollTextManager.showScrollText(new StringBuffer().append("eventcontent").append(i).toString(), detailLabels[i], left + 5, top + itemY - scrollTop + lineHeight + 3, contentBounds[2] - 20, UiDraw.stringWidth(detailLabels[i]) > contentBounds[2] - 20, 6280918);
                    }
                    if (highlight != 0) {
                        // The highlight frame is 3 pixels larger on each side than the row window.
                        TipPanel.drawWindow(3, left - 2, top + itemY - 3 - scrollTop, contentBounds[2] - 6, 2 * lineHeight + 6 + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(tabOneBounds[0], tabOneBounds[1], 12, tabOneBounds[2], activeTab == 0 ? 2399 : 2393, activeTab == 0);
        TipPanel.drawIconPanel(tabTwoBounds[0], tabTwoBounds[1], 12, tabTwoBounds[2], activeTab == 1 ? 2400 : 2394, activeTab == 1);
        TipPanel.drawIconPanel(declareRect[0], declareRect[1], 8, declareRect[2], 2612, selectedButton == 1 && focusArea == 1);
        // Guards activeTab -1, which would otherwise index militaryInfo at -1.
        if (militaryInfo != null && activeTab != -1) {
            TipPanel.drawTextPanel(countRect[0], countRect[1], 8, countRect[2], new StringBuffer().append(militaryInfo[activeTab][1]).append("/").append(militaryInfo[activeTab][0]).toString(), selectedButton == 2 && focusArea == 1);
        }
        TipPanel.drawIconPanel(downRect[0], downRect[1], 8, downRect[2], 2617, selectedButton == 3 && focusArea == 1);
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
        int gap = (contentBounds[2] - slotWidth * 4) / 3;
        itemHeight = (short) (headerHeight + 6);
        ListManager.removeList("tabarmy");
        // The list starts below the tab strip, leaves 10 pixels for the scrollbar and gives up two
        // rows of headerHeight + cellHeight at the bottom.
        ListManager.addList("tabarmy", new short[]{contentBounds[0], (short) (contentBounds[1] + TipPanel.getFrameHeight(12)), (short) (contentBounds[2] - 10), (short) (contentBounds[3] - TipPanel.getFrameHeight(12) - 2 * (headerHeight + cellHeight))});
        actionBounds0 = new short[]{(short) (contentBounds[0] + 5), contentBounds[1], (short) slotWidth, (short) headerHeight};
        actionBounds1 = new short[]{(short) (contentBounds[0] + 5 + slotWidth + 5), contentBounds[1], (short) slotWidth, (short) headerHeight};
        actionBounds2 = new short[]{(short) (contentBounds[0] + 5 + 2 * (slotWidth + 5)), contentBounds[1], (short) slotWidth, (short) headerHeight};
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
        armyRect3 = new short[]{(short) (contentBounds[0] + contentBounds[2] - 10 - slotWidth), (short) (contentBounds[1] + contentBounds[3] - headerHeight * 2 - cellWidth), (short) slotWidth, (short) headerHeight};
        armyLowerBounds = new short[]{(short) (contentBounds[0] + contentBounds[2] - 10 - slotWidth), (short) (contentBounds[1] + contentBounds[3] - headerHeight), (short) slotWidth, (short) headerHeight};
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
        ListManager.getList("tabarmy")[3] = (short) (contentBounds[3] - TipPanel.getFrameHeight(12) - 2 * TipPanel.getFrameHeight(8) - 2 * cellHeight);
        for (int column = 0; column < 7; column++) {
            ListManager.setItemSize("tabarmy", itemHeight);
        }
        ListManager.selectItem("tabarmy", 0);
        armyFocus = 0;
        int slotWidth = 50 + 2 * cellWidth;
        // The checkbox y adds TipPanel.getFrameHeight(12) because the list begins that far below
        // windowRect[1], which keeps each box level with its row.
        int headerHeight = TipPanel.getFrameHeight(12);
        String panelKey = "amryinfo";
        String[] armyChecks = {"armycheck0", "armycheck1", "armycheck2", "armycheck3", "armycheck4"};
        MenuManager.removeMenu(panelKey, false);
        MenuManager.addGroup(panelKey);
        // check boxes sit beside list rows 1, 2, 3, 5 and 6
        MenuManager.addItemAt(panelKey, armyChecks[0], contentBounds[0] + contentBounds[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 1) + contentBounds[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[1], contentBounds[0] + contentBounds[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 2) + contentBounds[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[2], contentBounds[0] + contentBounds[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 3) + contentBounds[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[3], contentBounds[0] + contentBounds[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 5) + contentBounds[1] + headerHeight);
        MenuManager.addItemAt(panelKey, armyChecks[4], contentBounds[0] + contentBounds[2] - 10 - slotWidth, ListManager.getItemOffset("tabarmy", 6) + contentBounds[1] + headerHeight);
    }

/*
 * Runs the army (legion) part of the country screen: it lays out, draws and handles selection for
 * the army info page and the two paged member lists. All state is held in static fields, so these
 * methods share it rather than passing it. The layout methods, initArmyListLayout and the branches
 * of enterArmyState, fill in rectangles and item heights that the draw methods read later. The
 * select handlers use armyLevel (which row or button has focus) and the list selection to set mode
 * and armyState2. They then call enterArmyState, which builds the commands, menus and lists for
 * the chosen sub-state.
 */
/**
 * Has only static members and no shown constructor call, so its fields act as one shared screen
 * state for the whole program.
 */


    /**
     * Acts on the focused element of the army info page. If the list has focus, the selected row
     * picks a sub-state. If a button has focus, armyLevel picks it. Each path sets mode 4 and
     * armyState2, then builds that state.
     */
    private static void handleArmyInfoSelect() {
        if (CountryScreen.armyFocus == 0) {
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
                initDeputyPanel();
                GameScreen.skipFrame = true;
            } else if (selected == 3) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 2;
                enterArmyState();
            } else if (selected == 5) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 13;
                RankScreen.setMode(0);
                enterArmyState();
                GameScreen.skipFrame = true;
            } else if (selected == 6) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 13;
                RankScreen.setMode(1);
                enterArmyState();
                GameScreen.skipFrame = true;
            }
        } else if (CountryScreen.armyFocus == 1) {
            // Levels 1 and 2 are the two text buttons under the list. Both go to state 10, and
            // armyConfirmState tells it whether to show the notice (0) or the declaration (1).
            CountryScreen.armyState2 = 10;
            CountryScreen.mode = 4;
            CountryScreen.armyConfirmState = 0;
            enterArmyState();
            GameScreen.skipFrame = true;
        } else if (CountryScreen.armyFocus == 2) {
            CountryScreen.armyState2 = 10;
            CountryScreen.mode = 4;
            CountryScreen.armyConfirmState = 1;
            enterArmyState();
            GameScreen.skipFrame = true;
        } else if (CountryScreen.armyFocus == 3) {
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
    private static void drawArmyInfo() {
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
        final String[] values = {SessionConfig.getTaskName(), SessionConfig.getTaskNoteC(), new StringBuffer().append(" ").append((CountryScreen.deputyIds == null) ? 0 : CountryScreen.deputyIds.length).append("/").append(CountryScreen.pointCount).toString(), new StringBuffer().append(" ").append(SessionConfig.getTaskProgress()).append("/").append(SessionConfig.getTaskTarget()).toString(), new StringBuffer().append(" ").append(SessionConfig.getTaskStart()).toString(), new StringBuffer().append(" ").append(SessionConfig.getTaskRewardA()).toString(), new StringBuffer().append(SessionConfig.getTaskRewardB()).append("").toString()};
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
            final boolean selected = visible && CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 0 && ListManager.getSelected("tabarmy") == i;
            if (visible) {
                UiDraw.drawText(labels[i], x + 5, y + itemY - scroll + (itemHeight - CountryScreen.lineHeight) / 2, 0, selected ? 16383799 : 8321219);
                // The text scrolls only when the row is selected and the value is wider than the
                // space left after its label, so long names stay readable.
                ScrollTextManager.showScrollText("armygroupvalue" + i, values[i], x + 5 + UiDraw.stringWidth(labels[i]), y + itemY - scroll + (itemHeight - CountryScreen.lineHeight) / 2, width - UiDraw.stringWidth(labels[i]) - 5, selected && UiDraw.stringWidth(values[i]) > width - UiDraw.stringWidth(labels[i]) - 5, selected ? 16383799 : 8321219);
            }
        }
        // The menu is drawn active only while the list has focus.
        MenuManager.renderMenu("amryinfo", CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 0, false);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1899, "di_标题公告", null)).append(":").append(SessionConfig.getTaskNoteA()).toString(), CountryScreen.contentBounds[0], CountryScreen.armyRect3[1], width, 16383799);
        // The buttons at armyRect3, armyLowerBounds and pageBounds are focused for armyLevel 1, 2
        // and 3 respectively, and handleArmyInfoSelect uses the same mapping.
        TipPanel.drawIconPanel(CountryScreen.armyRect3[0], CountryScreen.armyRect3[1], 8, CountryScreen.armyRect3[2], 2618, CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 1);
        TipPanel.drawTextPanel(CountryScreen.contentBounds[0], CountryScreen.armyRect3[1] + TipPanel.getFrameHeight(8) + 3, 10, CountryScreen.contentBounds[2], "", false);
        TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1900, "di_标题宣言", null)).append(":").append(SessionConfig.getTaskNoteB()).toString(), CountryScreen.contentBounds[0], CountryScreen.armyLowerBounds[1], width, 16383799);
        TipPanel.drawIconPanel(CountryScreen.armyLowerBounds[0], CountryScreen.armyLowerBounds[1], 8, CountryScreen.armyLowerBounds[2], 2618, CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 2);
        // the leader gets the disband button, everybody else the leave button
        if (SessionConfig.getTaskNoteC().equals(PlayerInfo.getPlayerName())) {
            TipPanel.drawIconPanel(CountryScreen.pageBounds[0], CountryScreen.pageBounds[1], 8, CountryScreen.pageBounds[2], 2825, CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 3);
        } else {
            TipPanel.drawIconPanel(CountryScreen.pageBounds[0], CountryScreen.pageBounds[1], 8, CountryScreen.pageBounds[2], 3122, CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 3);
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
                if (CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 0 && ListManager.getSelected("tabarmy") == i) {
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
                    if (CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 0 && ListManager.getSelected("tabarmy") == i) {
                        TipPanel.drawWindow(3, x - 2, y + itemY - scroll - 3, width + 4, itemHeight + 4);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Drawn in both branches, so the button is shown even when the list is empty.
        TipPanel.drawIconPanel(CountryScreen.pageBounds[0], CountryScreen.pageBounds[1], 8, CountryScreen.pageBounds[2], 2679, CountryScreen.focusArea == 1 && CountryScreen.armyFocus == 1);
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
        if (CountryScreen.armyFocus == 0) {
            if (CountryScreen.armyIndex3 == 0) {
                CountryScreen.mode = 4;
                CountryScreen.armyState2 = 1;
                enterArmyState();
            }
        } else if (CountryScreen.armyFocus == 1) {
            CountryScreen.mode = 4;
            CountryScreen.armyState2 = 0;
            enterArmyState();
        } else if (CountryScreen.armyFocus == 2 && CountryScreen.armyIndex3 != -1 && CountryScreen.armyPosTable2 != null) {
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
        } else if (CountryScreen.armyFocus == 4 && CountryScreen.armyIndex3 != -1 && CountryScreen.armyPosTable2 != null && CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1] < CountryScreen.armyPosTable2[CountryScreen.armyIndex3][0]) {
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
                        final boolean selected = CountryScreen.focusArea == 1 && ListManager.getSelected("tabarmy") == i && CountryScreen.armyFocus == 0;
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
        TipPanel.drawIconPanel(CountryScreen.armyRect5[0], CountryScreen.armyRect5[1], 8, CountryScreen.armyRect5[2], 2820, CountryScreen.armyFocus == 1 && CountryScreen.focusArea == 1);
        TipPanel.drawIconPanel(CountryScreen.declareRect[0], CountryScreen.declareRect[1], 8, CountryScreen.declareRect[2], 2612, CountryScreen.armyFocus == 2 && CountryScreen.focusArea == 1);
        if (CountryScreen.armyIndex3 != -1 && CountryScreen.armyPosTable2 != null) {
            // Shows "current/total" pages of the chosen list, and only once a list is chosen and
            // the page table exists.
            TipPanel.drawTextPanel(CountryScreen.countRect[0], CountryScreen.countRect[1], 8, CountryScreen.countRect[2], new StringBuffer().append(CountryScreen.armyPosTable2[CountryScreen.armyIndex3][1]).append("/").append(CountryScreen.armyPosTable2[CountryScreen.armyIndex3][0]).toString(), CountryScreen.armyFocus == 3 && CountryScreen.focusArea == 1);
        }
        TipPanel.drawIconPanel(CountryScreen.downRect[0], CountryScreen.downRect[1], 8, CountryScreen.downRect[2], 2617, CountryScreen.armyFocus == 4 && CountryScreen.focusArea == 1);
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

/*
 * Runs one frame of the army (corp) screens as a state machine keyed on armyState2, returning 0
 * when the flow ends or leaves and -1 to stay on it. Each state reads input through
 * TipPanel.getActionState and Input, drives MenuManager, ListManager, TabStrip and Form widgets that are looked up by
 * string keys, and sends server requests through Packet and PacketBatch or the send helper methods. Static
 * fields carry the state between frames: which widget has focus, cached member and applicant
 * arrays, and dirty flags that block a repeat request while one is outstanding. States hand off to
 * each other by assigning armyState2, so the next call resumes in the new state.
 */


    static int viewState;
    /**
     * deputyState is 0 while the deputy list has focus and 1 while its menu has focus; listIndex
     * caches the list selection read at the start of each frame in state 14.
     */
    private static int deputyState=0, listIndex = 0;

	/**
	 * Called once per frame; each branch handles one value of armyState2 and either changes it,
	 * returns 0 to end the flow, or falls through to return -1.
	 */
	private static int updateArmyMenu()
	{
		// State 0 creates an army from a name field, a "createarmy" form and an "army" menu.
		if(armyState2 == 0)
		{
			// The text is re-read every frame so that the empty-name check below sees the latest
			// edit.
			armyName = WindowRegistry.getWindowText("army");
			// A result of 0 lets the widgets process input this frame; 2 acts on whichever part
			// currently has focus.
			int key = TipPanel.getActionState();
			if(key == 0)
			{
				// A pointer press inside armyBounds2 moves focus back to the name field.
				if(WindowRegistry.fillRect(1,armyBounds2[0],armyBounds2[1],armyBounds2[2],armyBounds2[3]))
				{
					armyCreateState = 0;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
				else if(WindowRegistry.isKeyPressed(131072))
				{
					armyCreateState = 2;
					TipPanel.markActionTime();
					MenuManager.setSelected("army",0);
					WindowRegistry.clearInput();
				}
				else if(WindowRegistry.isKeyPressed(262144))
				{
					armyCreateState = 2;
					TipPanel.markActionTime();
					MenuManager.setSelected("army",MenuManager.countItems("army")-1);
					WindowRegistry.clearInput();
				}
				else
				{
					if(armyCreateState == 0)
					{
						if(WindowRegistry.isKeyPressed(2))
						{
							armyCreateState = 1;
							// When form value 7 is below value 3, the form is skipped and focus
							// goes straight to the menu; for example [3]=5 and [7]=2 gives state
							// 2.
							if(ImageCache.getEntry("createarmy")[7] < ImageCache.getEntry("createarmy")[3])
								armyCreateState = 2;
							WindowRegistry.clearInput();
						}
						else if(WindowRegistry.isKeyPressed(65536))
						{
							// Setting key to 2 makes the action block below open the text input in
							// this same frame.
							key = 2;
							WindowRegistry.clearInput();
						}
					}
					else if(armyCreateState == 2 && MenuManager.getSelected("army") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)))
					{
						armyCreateState = 1;
						if(ImageCache.getEntry("createarmy")[7] < ImageCache.getEntry("createarmy")[3])
							armyCreateState = 0;
						WindowRegistry.clearInput();
					}
					// MenuManager.pollSelection gets focus level 3 when focused and 2 otherwise; a result ending
					// in "1" means the menu took focus and one ending in "2" means an item was
					// activated.
					String s11 = MenuManager.pollSelection("army",armyCreateState == 2 ? 3 : 2);
					if(s11.endsWith("1"))
						armyCreateState = 2;
					else if(s11.endsWith("2"))
						key = 2;
					// A form result of 1 moves focus up to the name field and 2 moves it down to
					// the menu.
					int k = ImageCache.handleDrag("createarmy",armyCreateState == 1 ? 3 : 2);
					if(k == 1)
						armyCreateState = 0;
					else
						if(k == 2)
						armyCreateState = 2;
				}
			}
			if(key == 2)
			{
				if(armyCreateState == 0)
				{
					WindowRegistry.addWindow("army", LocaleStrings.localize(486, "di_\u6807\u9898\u519b\u56e2\u540d\u79f0",null),armyName, 0, 3, 16, 0, false);
				}
				else if(armyCreateState == 2)
				{
					if(MenuManager.getSelected("army") == 0)
					{
						// An empty name only shows a tip, and no request is sent.
						if(armyName.equals(""))
							TipPanel.showSureDialog(LocaleStrings.localize(487, "di_\u63d0\u793a\u519b\u56e2\u65e0\u540d",null));
						else
						{
							// The packet is built, converted to bytes and released before the
							// send, so the named buffer never outlives this step.
							DataReader.createOutput("reqCountryCorpCreate");
							DataReader.writeUTF("reqCountryCorpCreate",armyName);
							byte abyte1[] = DataReader.toByteArray("reqCountryCorpCreate");
							DataReader.closeOutput("reqCountryCorpCreate");
							PacketBatch.addPayload((short)5170,abyte1);
							TipPanel.showInfoDialog(LocaleStrings.localize(488,"di_\u8054\u7f51\u521b\u5efa\u519b\u56e2",null));
						}
					}
                    // Every menu action returns 0, whichever item was chosen and even when only
                    // the empty-name tip was shown.
                    return 0;
				}
			}
		}
		else if(armyState2 == 1)
		{
			// State 1 is the join popup: item 0 sends the join request and item 1 closes it.
			String pop = MenuManager.pollSelection("addPop",3);
			if(pop.endsWith("2"))
			{
				byte sel = MenuManager.getSelected("addPop");
				if(sel == 0)
				{
					TipPanel.showInfoDialog(LocaleStrings.localize(484,"di_\u8054\u7f51\u52a0\u5165\u519b\u56e2",null));
					// The join request uses the army id of the selected "tabarmy" row and column 0
					// of armyPosTable2 row armyIndex3.
					sendCorpMemCtrlRequest(armyIds[0][ListManager.getSelected("tabarmy")],0,-1L,-1L,armyPosTable2[armyIndex3][0],1,1);
                    return 0;
				}
                if(sel == 1)
				{
					return 0;
                }
			}
		}
		else if(SessionConfig.getActiveTaskId() < 0L)
		{
			TipPanel.showSureDialog(LocaleStrings.localize(589, "di_\u63d0\u793a\u519b\u56e2\u4e0d\u5728",null));
            return 0;
		}
		else if(armyState2 == 2)
		{
			// State 2 shows the member list of the selected tab, with a menu below it.
			boolean flag1 = false;
			String key1 = "armymember";
			int k = TipPanel.getActionState();
			TabStrip.handleKey(key1,3);
			int j1 = TabStrip.getSelectedIndex(key1);
			if(k == 0)
			{
				// When the tab is unchanged the list and menu are updated; when it has changed,
				// the member list for the new tab is fetched instead.
				if(armyToggle == j1)
				{
					// ListManager.handleInput returns the row count when focus moves past the last row (5
					// rows returns 5, and the menu takes focus), -100 or less to take focus back,
					// and 10000 or more when a row is activated.
					int l1 = ListManager.handleInput(key1, memberMenu == 0 ? 3 : 2);
					if(ListManager.getItemCount(key1) == 0 && memberMenu == 0)
					{
						memberMenu = 1;
					}
					else if(l1 == ListManager.getItemCount(key1) && memberMenu == 0)
					{
						memberMenu = 1;
					}
					else if(l1 <= -100)
					{
						memberMenu = 0;
                    }
					else if(l1 >= 10000)
					{
						flag1 = true;
						memberMenu = 0;
                    }
					// The key is polled again because the list update may have consumed or
					// produced a key this frame.
					k = TipPanel.getActionState();
					if(k == 0)
					{
						if(WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))
						{
							if(MenuManager.getSelected(key1) == 0 && memberMenu == 1)
							{
								memberMenu = 0;
								WindowRegistry.clearInput();
                            }
                        }
						if(WindowRegistry.isKeyPressed(262144))
						{
							memberMenu = 1;
							TipPanel.markActionTime();
							MenuManager.setSelected(key1,MenuManager.countItems(key1)-1);
							WindowRegistry.clearInput();
                        }
						String pop = MenuManager.pollSelection(key1,memberMenu == 1 ? 3 : 2);
						if(pop.endsWith("2"))
						{
							flag1 = true;
							memberMenu = 1;
						}
                        else if(pop.endsWith("1"))
						{
							memberMenu = 1;
							WindowRegistry.clearInput();
                        }
                    }
				}
                else if(armyToggle != j1)
				{
					armyToggle = (byte)j1;
					boolean flag = j1 == 0 ? corpMemDirty : armyMemDirty;
					// If the new tab is already loading, nothing is re-requested or re-laid out.
					if(!flag)
					{
						ListManager.setOffset(key1, 0);
						memberMenu = 1;
						if(armyToggle == 0)
							corpMemDirty = true;
                        else
                            armyMemDirty = true;
						if(layoutMode == 0 )
						{
							int i = 1;
							// The request keeps the tab's current page when it is known, and page
							// 1 otherwise.
							if(armyPosTable != null && armyPosTable[armyToggle][1] > 0)
								i = armyPosTable[armyToggle][1];
							sendCorpRoleListRequest(armyToggle, i);
						}
                        else if(layoutMode == 1)
						{
							// The row height is 2*(lineHeight+3), raised to at least 50; for
							// example, lineHeight 20 gives 46, which becomes 50.
							int l = 2*(lineHeight+3);
							if(l < 50)
								l = 50;
							ListManager.removeList("armymember");
							// The list keeps the panel's position and width, and its height is
							// reduced by 10+2*rowHeight to leave room below it.
							ListManager.addList("armymember",new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3]-10-2*rowHeight)});
							for(int i1=0;i1<4;i1++)
								ListManager.setItemSize("armymember", l);
                        }
                    }
                }
            }
			if(k == 2 || flag1)
			{
				if(layoutMode == 0)
				{
					String mdata = "armymember";
					int l, x;
					l = TabStrip.getSelectedIndex("armymember");
					if(memberMenu == 0)
					{
						// Any non-zero role always gets popup variant 0; role 0 chooses a variant
						// from the member's flag, where 0 maps to 0, 1 to 2 and 2 to 1.
						if((x = SessionConfig.getTaskRewardC()) != 0)
						{
							showMemberPop(0);
						}
                        else
                        {
							byte byte0;
                            if((byte0 = armyFlagsE[armyToggle][ListManager.getSelected(mdata)]) == 0)
								showMemberPop(0);
                            else if(byte0 == 1)
								showMemberPop(2);
                            else if(byte0 == 2)
								showMemberPop(1);
                        }
                        armyState2 = 3;
                    }
                    else if(memberMenu == 1)
					{
						byte sel = MenuManager.getSelected(mdata);
						if(sel == 0)
						{
							// The confirm text appends the current member limit, and state 11
							// handles the answer.
							TipPanel.showDialog((new StringBuffer()).append(LocaleStrings.localize(481,"di_\u6210\u5458\u4e0a\u9650",null)).append(SessionConfig.getTaskTarget()).append("\n").append(LocaleStrings.localize(482,"di_\u63d0\u5347\u82b1\u8d39",null))
                                    .toString(), 0);
							armyState2 = 11;
						}
                        else if(sel == 1)
						{
							CorpPanel.manageOpen = true;
							initArmyManager();
							armyState2 = 5;
						}
                        else if(sel == 2)
						{
							boolean flag2 = false;
							// l is the current tab, and it picks which dirty flag guards the page
							// request.
							flag2 = l == 0 ? corpMemDirty : armyMemDirty;
							// The previous page is requested only above page 1 and when no load is
							// pending; on page 3 of 5 it requests page 2.
							if(armyPosTable[armyToggle][1] > 1 && !flag2)
							{
								sendCorpRoleListRequest(armyToggle, armyPosTable[armyToggle][1] - 1);
								if(l == 0)
								{
									corpMemDirty = true;
								}
                                else
                                {
									armyMemDirty = true;
                                }
                                ListManager.setOffset(mdata, 0);
							}
                        }
                        else if(sel == 3)
						{
						}
                        else if(sel == 4)
						{
							boolean flag3 = false;
							flag3 = l == 0 ? corpMemDirty : armyMemDirty;
							// The next page is requested only below the page count; on page 5 of 5
							// nothing is sent.
							if(armyPosTable[armyToggle][1] < armyPosTable[armyToggle][0] && !flag3)
							{
								sendCorpRoleListRequest(armyToggle, armyPosTable[armyToggle][1] + 1);
								if(l == 0)
								{
									corpMemDirty = true;
								}
                                else
                                {
									armyMemDirty = true;
                                }
                                ListManager.setOffset(mdata, 0);
							}
                        }
                        else if(sel == 5)
						{
							// Exiting clears the cached names and both widgets before returning 0.
							memberNames3 = null;
							clearMemberList();
							MenuManager.removeMenu(mdata, true);
							ListManager.removeList(mdata);
                            return 0;
                        }
                    }
                }
                else if(layoutMode == 1)
				{
					if(memberMenu == 0)
					{
						
					}
					else if(memberMenu == 1)
					{
						if(MenuManager.getSelected("armymember") == 0)
						{
                            return 0;
                        }
                    }
                }
            }
        }
		else if(armyState2 == 3)
		{
			// State 3 handles the member popup; the trailing "2" is stripped so the item id can be
			// compared.
			String pop = MenuManager.pollSelection("memberPop",3);
			if(pop.endsWith("2"))
			{
                pop = pop.substring(0, pop.length()-1);
                String mdata[] = {"memberpop_check","memberpop_remove","memberpop_pointvice","memberpop_kick","popmember_return"};
                if(pop.equals(mdata[0]))
				{
					// The player's own entry opens screen 42 with back target 6 instead of
					// querying the server.
					if(memberNames3[armyToggle][ListManager.getSelected("armymember")].equals(PlayerInfo.getPlayerName()))
					{
						CityInfoPanel.initLayout();
						GameStateMachine.setState(42);
						GameStateMachine.setPrevState(6);
					}
                    else
                    {
						// detailMode 1 makes state 4 return to state 2 when the query view closes.
						detailMode = 1;
						ClanDiscipleManager.sendRoleInfoRequest(-1L,memberNames3[armyToggle][ListManager.getSelected("armymember")]);
						ClanDiscipleManager.setMenuId(0);
						TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
						armyState2 = 4;
                    }
                }
                else if(pop.equals(mdata[1]))
				{
					armyState2 = 2;
					// The member-control requests here also pass the page counts of both tabs,
					// armyPosTable[0][0] and armyPosTable[1][0].
					sendCorpMemCtrlRequest(corpId,6,-1L,armyIdTable[armyToggle][ListManager.getSelected("armymember")],1,armyPosTable[0][0],armyPosTable[1][0]);
					TipPanel.showInfoDialog(LocaleStrings.localize(479,"di_\u8054\u7f51\u64a4\u9664\u526f\u56e2",null));
                }
                else if(pop.equals(mdata[2]))
				{
					sendCorpMemCtrlRequest(corpId,5,-1L,armyIdTable[armyToggle][ListManager.getSelected("armymember")],1,armyPosTable[0][0],armyPosTable[1][0]);
					ListManager.getSelected("armymember");
					TipPanel.showInfoDialog(LocaleStrings.localize(474,"di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",null));
					armyState2 = 2;
                }
                else if(pop.equals(mdata[3]))
				{
					sendCorpMemCtrlRequest(corpId,2,-1L,armyIdTable[armyToggle][ListManager.getSelected("armymember")],1,armyPosTable[0][0],armyPosTable[1][0]);
					TipPanel.showInfoDialog(LocaleStrings.localize(480,"di_\u8054\u7f51\u5254\u9664",null));
					armyState2 = 2;
                }
                else if(pop.equals(mdata[4]))
                    armyState2 = 2;
            }
        }
		else if(armyState2 == 4)
		{
			// When the query view reports 0, detailMode picks where to go: 0 leaves the flow, 1
			// returns to state 2 and 2 returns to state 5.
			int k = ClanDiscipleManager.handleInput();
			if(k == 0)
			{
				if(detailMode == 0)
                    return 0;
                if(detailMode == 1)
					armyState2 = 2;
				else if(detailMode == 2)
					armyState2 = 5;
            }
        }
		else if(armyState2 == 11)
		{
			// A confirm result of 0 runs the checks below and 1 returns to the member list.
			int k = TipPanel.checkTipResult();
			if(k == 0)
			{
				// The expansion is refused at 100 members or more, or with less than 300000
				// copper.
				if(SessionConfig.getTaskTarget() >= 100)
				{
					TipPanel.showSureDialog(LocaleStrings.localize(471,"di_\u63d0\u793a\u4eba\u6570\u4e0a\u9650",null));
					armyState2 = 2;
				}
                else if(PlayerInfo.getGold() < 300000)
				{
					TipPanel.showSureDialog(LocaleStrings.localize(201,"di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3",null));
					armyState2 = 2;
                }
                else
                {
					// The expansion request has a single zero byte as its payload.
					byte abyte0[] = new byte[1];
					abyte0[0] = 0;
					PacketBatch.addPayload((short)5183,abyte0);
					TipPanel.showInfoDialog(LocaleStrings.localize(472,"di_\u8054\u7f51\u8bf7\u6c42\u6269\u56e2",null));
					armyState2 = 2;
                }
            }
            else if(k == 1)
                armyState2 = 2;
        }
		else if(armyState2 == 5)
		{
			// armyIndex keeps last frame's tab so that a tab switch can be told apart from normal
			// input.
			byte armyIndex = armyIndex2;
			TabStrip.handleKey("armymembermana",3);
			armyIndex2 = (byte)TabStrip.getSelectedIndex("armymembermana");
			int key;
			if(armyIndex == armyIndex2)
			{
				// key stays -1 unless a return item sets it to 0, which sends the flow back to
				// state 2.
				key = -1;
				if(armyIndex == 0)
				{
					boolean flag = false;
					String recruitLoc = "recruit";
					int recruitMenu = TipPanel.getActionState();
					if(recruitMenu == 0)
					{
						int l1 = ListManager.handleInput(recruitLoc, recruitMode == 0 ? 3 : 2);
						if(ListManager.getItemCount(recruitLoc) == 0 && recruitMode == 0)
						{
							recruitMode = 1;
						}
						else
							if(l1 == ListManager.getItemCount(recruitLoc) && recruitMode == 0)
						{
							recruitMode = 1;
							WindowRegistry.clearInput();
						}
						else if(l1 <= -100)
						{
							recruitMode = 0;
                        }
                        else if(l1 >= 10000)
						{
							flag = true;
							recruitMode = 0;
                        }
						recruitMenu = TipPanel.getActionState();
						if(recruitMenu == 0)
						{
							if(MenuManager.getSelected(recruitLoc) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)))
							{
								recruitMode = 0;
								WindowRegistry.clearInput();
							}
							if(WindowRegistry.isKeyPressed(262144))
							{
								recruitMode = 1;
								TipPanel.markActionTime();
								MenuManager.setSelected(recruitLoc,MenuManager.countItems(recruitLoc)-1);
								WindowRegistry.clearInput();
							}
							String s13 = MenuManager.pollSelection(recruitLoc,recruitMode == 1 ? 3 : 2);
							if(s13.endsWith("2"))
								flag = true;
							else if(s13.endsWith("1"))
								recruitMode = 1;
						}
					}
					if(recruitMenu == 2 || flag)
					{
						// An activated row opens the applicant popup in state 7; otherwise the
						// selected menu item is acted on.
						if(recruitMode == 0)
						{
							showPopMenu(0);
							armyState2 = 7;
						}
                        else if(recruitMode == 1)
						{
							byte sel = MenuManager.getSelected(recruitLoc);
							if(sel == 0)
							{
								// Operations 8 and 9 pass -1 as the member id because they apply
								// to every applicant.
								sendCorpMemCtrlRequest(corpId,8,-1L,-1L,1,1,1);
								TipPanel.showInfoDialog(LocaleStrings.localize(411,"di_\u8054\u7f51\u5168\u90e8\u6279\u51c6",null));
                            }
                            else if(sel == 1)
							{
								sendCorpMemCtrlRequest(corpId,9,-1L,-1L,1,1,1);
								TipPanel.showInfoDialog(LocaleStrings.localize(412,"di_\u8054\u7f51\u5168\u90e8\u5220\u9664",null));
							}
                            else if(sel == 2)
							{
								armyState2 = 6;
								showRecruitSet();
							}
                            else if(sel == 3)
							{
								// The applicant list is paged within 1..rankLimits[0], and at most
								// one request is pending at a time.
								if(rankLimits[1] > 1 && !recruitListDirty)
								{
									sendCorpReqListRequest(rankLimits[1]- 1);
									recruitListDirty = true;
                                }
                            }
                            else if(sel == 4)
							{
                            }
                            else if(sel == 5)
							{
								if(rankLimits[1] < rankLimits[0] && !recruitListDirty)
								{
									sendCorpReqListRequest(rankLimits[1] + 1);
									recruitListDirty = true;
                                }
                            }
                            else if(sel == 6)
							{
								// Nulling the caches makes the next visit to either tab fetch them
								// again, because a fetch is only sent when they are null.
								deputyNames = null;
								recruitNames2 = null;
                                key = 0;
                            }
                        }
                    }
					// leaving the page skips the loading redraw
					if(key != 0 && recruitListDirty)
					{
						TipPanel.enableGlass();
                    }
                }
                else
                    if(armyIndex == 1)
				{
					boolean flag1 = false;
					String s13 = "point";
					int j = TipPanel.getActionState();
					if(j == 0)
					{
						int i1 = ListManager.handleInput(s13,pointIndex == 0 ? 3 : 2);
						if(ListManager.getItemCount(s13) == 0 && pointIndex == 0)
						{
							pointIndex = 1;
						}
                        else
                            if(i1 == ListManager.getItemCount(s13) && pointIndex == 0)
						{
							pointIndex = 1;
						}
                        else
                            if(i1 <= -100)
							pointIndex = 0;
                        else if(i1 >= 10000)
						{
							pointIndex = 0;
							flag1 = true;
						}
						j = TipPanel.getActionState();
						if(j == 0)
						{
							if(MenuManager.getSelected(s13) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)))
							{
								pointIndex = 0;
								WindowRegistry.clearInput();
							}
							if(WindowRegistry.isKeyPressed(262144))
							{
								TipPanel.markActionTime();
								MenuManager.setSelected(s13,MenuManager.countItems(s13)-1);
								WindowRegistry.clearInput();
							}
							String s6 = MenuManager.pollSelection(s13,pointIndex == 1 ? 3 : 2);
							if(s6.endsWith("2"))
							{
								flag1 = true;
								WindowRegistry.clearInput();
							}
                            else if(s6.endsWith("1"))
							{
								pointIndex = 1;
								WindowRegistry.clearInput();
							}
                        }
                    }
					if(j == 2 || flag1)
					{
						if(pointIndex == 0)
                        {
                        }
                        else if(pointIndex == 1)
						{
							recruitNames2 = null;
							deputyNames = null;
                            key = 0;
                        }
                    }
                }
            }
            else
            {
				// The point list is chosen only when the new tab is 1 and the old tab is not -1;
				// every other case lays out the recruit list.
				if(armyIndex2 != 0 && armyIndex != -1){
					if(armyIndex2 == 1){
						layoutPointPanel();
						if(deputyNames == null && !corpInfoDirty)
						{
							sendCountryCorpInfoRequest(corpId);
							corpInfoDirty = true;
						}
                    }
				} else {
					layoutRecruitPanel();
					if(recruitNames2 == null && !recruitListDirty)
					{
						sendCorpReqListRequest(1);
						recruitListDirty = true;
					}
                }
                // A switch frame never returns to state 2, even if key was set earlier.
                key = -1;
            }
            if(key == 0)
				armyState2 = 2;
        }
		else
			if(armyState2 == 6)
		{
			// -100 cancels back to state 5; choices 0, 1 and 2 map in reverse to join modes 2, 1
			// and 0, so choice 0 sends 2.
			int k = pollRecruitSet();
			if(k == -100)
				armyState2 = 5;
			else if(k >= 0)
			{
				String s9 = "";
				if(k == 0)
				{
					sendCorpMemKickRequest(corpId,2);
					s9 = LocaleStrings.localize(416,"di_\u8054\u7f51\u81ea\u7531\u52a0\u5165",null);
				}
				else if(k == 1)
				{
					sendCorpMemKickRequest(corpId,1);
					s9 = LocaleStrings.localize(417,"di_\u8054\u7f51\u5ba1\u6279\u52a0\u5165",null);
				}
				else if(k == 2)
				{
					sendCorpMemKickRequest(corpId,0);
					s9 = LocaleStrings.localize(418,"di_\u8054\u7f51\u62d2\u7edd\u52a0\u5165",null);
				}
				TipPanel.showInfoDialog(s9);
            }
        }
		else
			if(armyState2 == 7)
		{
			// State 7 handles the applicant and deputy popups, matching item ids by prefix.
			String s7 = MenuManager.pollSelection("armymana_pop",3);
			if(s7.endsWith("2"))
			{
				s7 = s7.substring(0, s7.length()-1);
				if(s7.startsWith("checkapply"))
				{
					detailMode = 2;
					ClanDiscipleManager.sendRoleInfoRequest(-1L,recruitNames2[ListManager.getSelected("recruit")]);
					ClanDiscipleManager.setMenuId(0);
					TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
					armyState2 = 4;
				}
                else if(s7.startsWith("agree"))
				{
					armyState2 = 5;
					// Operation 1 approves and operation 4 removes the selected applicant; both
					// pass rankLimits[0].
					sendCorpMemCtrlRequest(corpId,1,-1L,applicantIds[ListManager.getSelected("recruit")],rankLimits[0],1,1);
					TipPanel.showInfoDialog(LocaleStrings.localize(1152,"di_\u52a0\u5165",null));
				}
                else if(s7.startsWith("remove_apply"))
				{
					armyState2 = 5;
					sendCorpMemCtrlRequest(corpId,4,-1L,applicantIds[ListManager.getSelected("recruit")],rankLimits[0],1,1);
					TipPanel.showInfoDialog(LocaleStrings.localize(1152,"di_\u52a0\u5165",null));
				}
                else if(s7.startsWith("checkvice"))
				{
					// The player's own name opens screen 42 instead of sending a server query.
					if(deputyNames[ListManager.getSelected("point")].equals(PlayerInfo.getPlayerName()))
					{
						CityInfoPanel.initLayout();
						GameStateMachine.setState(42);
						GameStateMachine.setPrevState(6);
					}
                    else
                    {
						detailMode = 2;
						ClanDiscipleManager.sendRoleInfoRequest(-1L,deputyNames[ListManager.getSelected("point")]);
						ClanDiscipleManager.setMenuId(0);
						TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
                    }
                }
                else if(s7.startsWith("recharge"))
				{
                } else if(s7.startsWith("remove"))
				{
					armyState2 = 5;
					// Operation 6 removes the deputy selected in the "point" list.
					sendCorpMemCtrlRequest(corpId,6,-1L,deputyIds[ListManager.getSelected("point")],1,1,1);
					TipPanel.showInfoDialog(LocaleStrings.localize(479,"di_\u8054\u7f51\u64a4\u9664\u526f\u56e2",null));
				}
                else if(s7.startsWith("point"))
                {
                } else if(s7.startsWith("pop_return"))
                    armyState2 = 5;
            }
        }
		else
			if(armyState2 == 8)
		{
			// State 8 chooses a member, with chooseState 0 for list focus and 1 for menu focus.
			int j = TipPanel.getActionState();
			int l1 = 0;
			if(j == 0)
			{
				// A press on the chooser's button moves focus to it.
				if(WindowRegistry.fillRect(1,manageRect[0],manageRect[1],manageRect[2],manageRect[3]))
				{
					chooseState = 1;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
                else if(WindowRegistry.isKeyPressed(262144))
				{
					chooseState = 1;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
                else
                {
					if(chooseState == 1)
					{
						if(WindowRegistry.isKeyPressed(1))
						{
							chooseState = 0;
							WindowRegistry.clearInput();
						}
						else if(WindowRegistry.isKeyPressed(65536))
						{
							l1 = 1;
							WindowRegistry.clearInput();
						}
                    }
					// The list is updated after the focus keys, using the same return codes as the
					// other lists.
					int l = ListManager.handleInput("choosemember", chooseState == 0 ? 3 : 2);
					if(ListManager.getItemCount("choosemember") == 0 && chooseState == 0)
						chooseState = 1;
                    else
                        if(l == ListManager.getItemCount("choosemember") && chooseState == 0)
						chooseState = 1;
                    else
                        if(l <= -100)
						chooseState = 0;
                    else if(l >= 10000)
					{
						chooseState = 0;
						l1 = 1;
                    }
                }
            }
			// Activating with list focus gives 1, which opens the confirm; with menu focus it
			// gives 0, which goes back to state 5.
			int i2 = -1;
			if(l1 != 0 || j == 2)
			{
				if(chooseState == 0)
					i2 = 1;
                else if(chooseState == 1)
					i2 = 0;
            }
            if(i2 == 0)
				armyState2 = 5;
            else if(i2 == 1)
			{
				// The confirm text inserts the chosen member's name, taken from memberNames3[0].
				TipPanel.showDialog(LocaleStrings.localize(473, "re_\u63d0\u793a\u786e\u5b9a\u4efb\u547d",
                        new String[][]{{ "\u541b\u4e3b\u540d", memberNames3[0][ListManager.getSelected("choosemember")]}}), 0);
				armyState2 = 9;
            }
        }
		else
			if(armyState2 == 9)
		{
			// In this confirm, 0 goes back to choosing and 1 sends the appointment.
			int k = TipPanel.checkTipResult();
			if(k == 0)
				armyState2 = 8;
            else if(k == 1)
			{
				// Operation 7 passes the selected deputy's id and the chosen member's id together.
				sendCorpMemCtrlRequest(corpId,7,deputyIds[ListManager.getSelected("point")],armyIdTable[0][ListManager.getSelected("choosemember")],1,armyPosTable[0][0],armyPosTable[1][0]);
				TipPanel.showInfoDialog(LocaleStrings.localize(474,"di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",null));
				armyState2 = 5;
            }
        }
		else if(armyState2 == 10)
		{
			// Notice.update returns 0 to leave, 1 to request an edit and 2 to submit the edited
			// text.
			int k = BattleScreen.pollAnnounce();
			if(k == 0)
				return 0;
            if(k == 1)
			{
				// Role 2 gets a tip instead of the editor, and the notice view resets to page 0.
				if(SessionConfig.getTaskRewardC() != 2)
				{
					WindowRegistry.addWindow("announce", (new StringBuffer()).append(LocaleStrings.localize(475,"di_\u4fee\u6539",null)).append(
                            armyConfirmState == 0 ? LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null) : LocaleStrings.localize(
                            1900, "di_\u6807\u9898\u5ba3\u8a00", null)).toString(), BattleScreen.announceText, 0, 0, 50, 0, false);
				}
                else
                {
					BattleScreen.resetAnnounce(0);
					TipPanel.showSureDialog((new StringBuffer()).append(LocaleStrings.localize(476,"di_\u56e2\u957f\u4fee\u6539",null)).append(
                            armyConfirmState == 0 ? LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null) : LocaleStrings.localize(
                            1900, "di_\u6807\u9898\u5ba3\u8a00", null)).toString());
                }
            }
            else if(k == 2)
			{
				// armyConfirmState is sent as the type byte, and it also selects which title text
				// is shown.
				byte byte2 = armyConfirmState;
				String s = BattleScreen.announceText;
				byte byte0 = byte2;
				DataReader.createOutput("reqCountryCorpNoticeModify");
				DataReader.writeByte("reqCountryCorpNoticeModify",(byte)byte0);
				DataReader.writeUTF("reqCountryCorpNoticeModify",s);
				byte abyte0[] = DataReader.toByteArray("reqCountryCorpNoticeModify");
				DataReader.closeOutput("reqCountryCorpNoticeModify");
				PacketBatch.addPayload((short)5182,abyte0);
				TipPanel.showInfoDialog((new StringBuffer()).append(LocaleStrings.localize(475,"di_\u4fee\u6539",null)).append(armyConfirmState == 0 ? LocaleStrings.localize(1899,
                        "di_\u6807\u9898\u516c\u544a",null) : LocaleStrings.localize(1900,"di_\u6807\u9898\u5ba3\u8a00",null)).toString());
				return 0;
            }
        }
		else if(armyState2 == 12)
		{
			// State 12 confirms leaving: 0 sends operation 3 for the current corp, 1 cancels, and
			// both return 0.
			int k = TipPanel.checkTipResult();
			if(k == 0)
			{
				sendCorpMemCtrlRequest(SessionConfig.getActiveTaskId(),3,-1L,-1L,0,0,0);
				TipPanel.showInfoDialog(LocaleStrings.localize(477,"di_\u8054\u7f51\u79bb\u5f00\u519b\u56e2",null));
                return 0;
            }
            if(k == 1)
                return 0;
        }
		else if(armyState2 == 13)
		{
			// State 13 stays until the info dialog reports 0.
			if(RankScreen.update() == 0)
                return 0;
        }
		else if(armyState2 == 14)
		{
			// State 14 shows the deputy list, laying it out once the names have arrived.
			if(deputyNames != null && deputyOffline)
			{
				initDeputyPanel();
				deputyOffline = false;
            }
            boolean pointmenu = false;
			int key = TipPanel.getActionState();
			if(key == 0)
			{
				listIndex = ListManager.getSelected(deputyHeaderList);
				if(deputyState == 1 && WindowRegistry.isKeyPressed(1))
				{
					deputyState = 0;
					WindowRegistry.clearInput();
				}
                else if(WindowRegistry.isKeyPressed(262144))
				{
					deputyState = 1;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
                }
				// Unlike the other lists, the menu is updated before the list here, so a menu
				// activation is seen first.
				String menu = MenuManager.pollSelection(deputyHeaderCom, deputyState == 1 ? 3 : 2);
				if(menu.endsWith("2"))
				{
					pointmenu = true;
					deputyState = 1;
				}
                else if(menu.endsWith("1"))
				{
					deputyState = 1;
					WindowRegistry.clearInput();
                }
                int i2 = ListManager.handleInput(deputyHeaderList,deputyState == 0 ? 3 : 2);
				if(ListManager.getItemCount(deputyHeaderList) == 0 && deputyState == 0)
                {
                    deputyState = 1;
                }
                else if(i2 == ListManager.getItemCount(deputyHeaderList) && deputyState == 0)
				{
					deputyState = 1;
                } else if(i2 <= -100)
				{
					deputyState = 0;
                } else if(i2 >= 10000)
				{
					deputyState = 0;
					pointmenu = true;
                }
            }
			if(key == 2 || pointmenu)
			{
				if(deputyState == 0)
				{
					// The player's own entry opens screen 42, while any other deputy is queried by
					// id and name in state 15.
					if(deputyNames[listIndex].equals(PlayerInfo.getPlayerName()))
					{
						CityInfoPanel.initLayout();
						GameStateMachine.setState(42);
                    }
                    else
                    {
						armyState2 = 15;
						ClanDiscipleManager.sendRoleInfoRequest(deputyIds[listIndex], deputyNames[listIndex]);
						TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f",
                                null));
                    }
                }
                else if(deputyState == 1)
                    return 0;
            }
            if(deputyOffline)
				TipPanel.enableGlass();
        }
		else if(armyState2 == 15)
		{
			// A poll result of 0 returns to the list, -1 closes the query, and 1 keeps the view
			// open until its update reports 0.
			int confirm = ClanDiscipleManager.getRoleStatus();
			if(confirm == 0)
				armyState2 = 14;
            else if(confirm == -1)
            	ClanDiscipleManager.resetRoleStatus();
			else if(confirm == 1 && ClanDiscipleManager.handleInput() == 0)
				armyState2 = 14;
        }
		// -1 tells the caller to stay on this screen for the next frame.
		return -1;
	}

/*
 * Draws and lays out several list panels: a member chooser, a tabbed member list, an applicant
 * list with paging buttons, deputy appointment slots and a deputy detail list, plus popup menus
 * centered on the screen. Each layout method tears down and rebuilds a named set of commands, a
 * menu group and a list area from TipPanel geometry, then adds one sized row per loaded record.
 * The matching draw method reads those same names back from ListManager on every frame. All state
 * is static and shared: parallel arrays hold per-row fields by list index, dirty or loaded flags
 * choose a loading message over an empty-list message, and byte focus flags decide whether the
 * list selection or the menu buttons are highlighted. initArmyManager must run before
 * layoutRecruitPanel, layoutPointPanel or drawArmyMemberList, because those read the panelBounds2
 * rectangle it fills.
 */

    private static byte categorySelect;
    private static byte memberState;
    private static byte strTabIdx = 0;
    private static byte tab = 1;

    private static void drawChooseMemberList() {
        GameScreen.showMessageId((short) 2707);
        short[] btn = manageRect;
        TipPanel.drawIconPanel(btn[0], btn[1], 8, btn[2], 2547, chooseState == 1);
        // List bounds come back as {x, y, width, height, scroll, ...}; entries 0 to 3 give the
        // drawing rectangle.
        short px = ListManager.getList("choosemember")[0];
        short py = ListManager.getList("choosemember")[1];
        short pw = ListManager.getList("choosemember")[2];
        short ph = ListManager.getList("choosemember")[3];

        // With no rows, one frame fills the area and countryLoaded picks between the loading text
        // and the empty-list text.
        if (ListManager.getItemCount("choosemember") <= 0) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = countryLoaded ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
            return;
        }

        // The list's own scroll indicator is drawn at the right edge, x = px + pw.
        ListManager.drawList("choosemember", px + pw, py, ph);
        int itemH = ListManager.getList("")[5] / ListManager.getItemCount("") - 3;
        // Entry 4 is the current scroll offset; every row's y is shifted up by it.
        short scrollY = ListManager.getList("choosemember")[4];
        // The current clip is saved and restored after the loop. The new clip starts 3 pixels
        // above the list so that row frames drawn at cy - 3 are not cut off.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);
        int ci = 0;
        // Worked example with itemH 30, scrollY 50 and ph 100: the row at cy 10 gives 10 + 30 - 50
        // = -10, so it is skipped as fully above; the row at cy 40 gives 20 and 40 - 50 = -10 ≤
        // 100, so it is drawn.
        while (ci < ListManager.getItemCount("choosemember")) {
            int cy = ListManager.getItemOffset("choosemember", ci);
            // rows outside the visible area are skipped
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            boolean sel = ListManager.getSelected("choosemember") == ci;
            TipPanel.drawWindow(5, px, py + cy - scrollY - 3, pw, itemH);
            // A gender flag of 0 picks the first localized label; any other value picks the
            // second.
            String gender = armyFlagsC[0][ci] == 0 ? LocaleStrings.localize(222, "di_女", (String[][]) null) :
                    LocaleStrings.localize(221, "di_男", (String[][]) null);
            String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                    new String[][]{{"等级", armyFlagsD[0][ci] + ""}});
            String roleTitle = SessionConfig.getRoleTitle(armyFlagsE[0][ci]);
            // The first line combines name, gender, level text from the level template, and the
            // role title looked up from the role flag.
            String txt = memberNames3[0][ci] + "(" + gender + " " + jobTitle + roleTitle + ")";
            UiDraw.drawText(txt, px + 5, py + cy - scrollY, 0, 6280918);
            String rep = LocaleStrings.localize(1920, "di_标题声望", (String[][]) null) + ":" + armyRanksA[ci];
            // The second line sits one lineHeight below the first and shows reputation from
            // armyRanksA at the same row index.
            UiDraw.drawText(rep, px + 5, py + cy - scrollY + lineHeight, 0, 8321219);
            if (sel) {
                // The selection frame extends 2 pixels on each side and 3 above and below the row
                // (height itemH + 6).
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void initArmyManager() {
        // Height taken by the tab strip; the content area starts below it.
        int tabTop = GameScreen2.getTileY(1876, 0);
        int contentLeft = TipPanel.panelX + 5;
        // Example with panelX 10, contentY 40, tabTop 20, panelWidth 200 and footerY 300: the
        // content rectangle is x 15, y 65, width 185, height 270.
        int contentTop = TipPanel.contentY + tabTop + 5;
        int contentW = TipPanel.panelWidth - 15;
        int contentH = TipPanel.footerY - tabTop - 10;
        // Values are cast to short; this rectangle is reused by every list layout in this class.
        panelBounds2 = new short[]{(short) contentLeft, (short) contentTop, (short) contentW, (short) contentH};
        short[] tabs = new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth,
                (short) TipPanel.footerY};
        short[][] items = {{2179, 2175}};
        // Removing the tab strip before adding it lets this method be called again without a
        // duplicate strip.
        TabStrip.removeTab("armymembermana");
        TabStrip.addTab("armymembermana", tabs);
        for (int i = 0; i < items.length; ++i) {
            TabStrip.addTabItem("armymembermana", items[i], "");
        }
        // Resets armyIndex2 to -1 each time the manager is initialised.
        armyIndex2 = -1;
    }

    private static void layoutRecruitPanel() {
        // The order of these names fixes their placement: entries 0 to 2 form the wide top row,
        // and entries 3 to 6 form the bottom row.
        String[] btnNames = new String[]{"allagree", "alldelete", "recruitset", "up", "page", "down", "recruit_return"};
        String mid = "recruit";
        // Any existing menu and commands with these names are removed first, so repeated layouts
        // rebuild them instead of adding duplicates.
        MenuManager.removeMenu(mid, true);
        short ci = 0;
        while (ci < btnNames.length) {
            CommandQueue.removeCommand(btnNames[ci]);
            ++ci;
        }
        CommandQueue.addPositionedCommand(btnNames[0], 8, 2701, 2701, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(btnNames[1], 8, 2640, 2640, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(btnNames[2], 8, 2709, 2709, "", wideButtonWidth);
        CommandQueue.addPositionedCommand(btnNames[3], 8, 2612, 2612, "", buttonWidth);
        // The page button has no graphic (-1) and starts with the text "0/0"; drawRecruitList
        // overwrites it from rankLimits.
        CommandQueue.addPositionedCommand(btnNames[4], 8, -1, -1, "0/0", buttonWidth);
        CommandQueue.addPositionedCommand(btnNames[5], 8, 2617, 2617, "", buttonWidth);
        CommandQueue.addPositionedCommand(btnNames[6], 8, 2547, 2547, "", buttonWidth);
        // Item positions are added only when addGroup returns 0.
        if (MenuManager.addGroup(mid) == 0) {
            int bx = TipPanel.panelX + 5;
            // Two button rows sit above the footer, each rowHeight tall, with 5 pixels between
            // them and the bottom.
            int rowY1 = TipPanel.contentY + TipPanel.footerY - 10 - 2 * rowHeight;
            int rowY2 = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
            // Gaps split the leftover width evenly. With panelWidth 300, wide 80 and normal 60:
            // hGap = (290 - 240) / 2 = 25 and vGap = (290 - 240) / 3 = 16, using integer division.
            int hGap = (TipPanel.panelWidth - 10 - 3 * wideButtonWidth) / 2;
            int vGap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
            MenuManager.addItemAt(mid, btnNames[0], bx, rowY1);
            MenuManager.addItemAt(mid, btnNames[1], bx + wideButtonWidth + hGap, rowY1);
            MenuManager.addItemAt(mid, btnNames[2], bx + 2 * (wideButtonWidth + hGap), rowY1);
            MenuManager.addItemAt(mid, btnNames[3], bx, rowY2);
            MenuManager.addItemAt(mid, btnNames[4], bx + buttonWidth + vGap, rowY2);
            MenuManager.addItemAt(mid, btnNames[5], bx + 2 * (buttonWidth + vGap), rowY2);
            MenuManager.addItemAt(mid, btnNames[6], bx + 3 * (buttonWidth + vGap), rowY2);
        }
        ListManager.removeList(mid);
        // The list takes the content rectangle minus the two button rows and a 10-pixel margin.
        ListManager.addList(mid, new short[]{
                panelBounds2[0], panelBounds2[1], panelBounds2[2],
                (short) (panelBounds2[3] - 2 * rowHeight - 10)
        });
        // One row of height lineHeight + 6 is added per recruit name; with no names the list stays
        // empty and shows the empty-list text.
        if (recruitNames2 != null) {
            ci = 0;
            while (ci < recruitNames2.length) {
                ListManager.setItemSize("recruit", lineHeight + 6);
                ++ci;
            }
        }
        // Focus starts on the list, so the selected row is highlighted rather than the buttons.
        recruitMode = 0;
    }

    private static void drawRecruitList() {
        if (rankLimits != null) {
            // Updates the page button text every frame, for example "2/5" when rankLimits is {5,
            // 2}.
            CommandQueue.setLabel("page", new StringBuffer().append(rankLimits[1]).append("/")
                    .append(rankLimits[0]).toString());
        }
        // Menu buttons are drawn highlighted only while recruitMode is 1.
        MenuManager.renderMenu("recruit", recruitMode == 1, false);
        short px = ListManager.getList("recruit")[0];
        short py = ListManager.getList("recruit")[1];
        short pw = ListManager.getList("recruit")[2];
        short ph = ListManager.getList("recruit")[3];

        // A pending request hides existing rows behind the loading text until recruitListDirty is
        // cleared.
        if (ListManager.getItemCount("recruit") <= 0 || recruitListDirty) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = recruitListDirty ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
            return;
        }

        ListManager.drawList("recruit", px + pw, py, ph);
        // Per-row height is list entry 5 divided by the row count, minus 3; the count is known to
        // be positive here because of the check above.
        int itemH = ListManager.getList("recruit")[5] / ListManager.getItemCount("recruit") - 3;
        short scrollY = ListManager.getList("recruit")[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);
        int ci = 0;
        while (ci < ListManager.getItemCount("recruit")) {
            int cy = ListManager.getItemOffset("recruit", ci);
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            // The selection frame appears only while the list has focus (recruitMode 0).
            boolean sel = ListManager.getSelected("recruit") == ci && recruitMode == 0;
            TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);
            String gender = recruitFlagsA[ci] == 0 ? LocaleStrings.localize(222, "di_女", (String[][]) null) :
                    LocaleStrings.localize(221, "di_男", (String[][]) null);
            String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                    new String[][]{{"等级", recruitFlagsB[ci] + ""}});
            String txt = recruitNames2[ci] + "(" + gender + " " + jobTitle + ")";
            UiDraw.drawText(txt, px + 5, py + cy - scrollY, 0, 3381657);
            if (sel) {
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        // Draws a text panel directly under the list's bottom edge.
        TipPanel.drawTextPanel(px, py + ph, 10, pw, "", false);
    }

    private static void layoutPointPanel() {
        String mid = "point";
        String[] btnNames = new String[]{"point_return"};
        MenuManager.removeMenu(mid, true);
        CommandQueue.removeCommand(btnNames[0]);
        // The single return button is placed at the bottom-right corner of the panel, 5 pixels in
        // from both edges.
        CommandQueue.addPositionedCommand(btnNames[0], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(mid) == 0) {
            MenuManager.addItemAt(mid, btnNames[0],
                    TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
        }
        ListManager.removeList(mid);
        // The list starts one lineHeight lower than panelBounds2 to leave room for the count title
        // drawn by drawPointList, and its height gives up that line plus one button row and 5
        // pixels.
        ListManager.addList(mid, new short[]{
                panelBounds2[0], (short) (panelBounds2[1] + lineHeight), panelBounds2[2],
                (short) (panelBounds2[3] - rowHeight - 5 - lineHeight)
        });
        int ci = 0;
        // One row is added per slot, pointCount in total, whether or not a deputy fills it.
        while (ci < pointCount) {
            ListManager.setItemSize("point", lineHeight + 6);
            ++ci;
        }
        // Focus starts on the list.
        pointIndex = 0;
    }

    private static void drawPointList() {
        MenuManager.renderMenu("point", pointIndex == 1, false);
        if (deputyNames != null) {
            // The title shows filled slots over total slots, for example "2/3" with two names and
            // pointCount 3.
            String title = LocaleStrings.localize(1894, "di_标题副团长", (String[][]) null) + ":" +
                    deputyNames.length + "/" + pointCount;
            TipPanel.drawOutlinedText(title, TipPanel.panelX + 5, panelBounds2[1], 16383799, 0, 0);
        }
        short px = ListManager.getList("point")[0];
        short py = ListManager.getList("point")[1];
        short pw = ListManager.getList("point")[2];
        short ph = ListManager.getList("point")[3];

        // As in the other lists, corpInfoDirty forces the loading text even when rows exist.
        if (ListManager.getItemCount("point") <= 0 || corpInfoDirty) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = corpInfoDirty ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
            return;
        }

        ListManager.drawList("point", px + pw, py, ph);
        int itemH = ListManager.getList("point")[5] / ListManager.getItemCount("point") - 3;
        short scrollY = ListManager.getList("point")[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);
        int ci = 0;
        while (ci < ListManager.getItemCount("point")) {
            int cy = ListManager.getItemOffset("point", ci);
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            boolean sel = ListManager.getSelected("point") == ci && pointIndex == 0;
            TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);
            // rows past the appointed deputies are empty slots
            if (ci < deputyNames.length) {
                String gender = deputyGenders[ci] == 0 ? LocaleStrings.localize(222, "di_女", (String[][]) null) :
                        LocaleStrings.localize(221, "di_男", (String[][]) null);
                String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                        new String[][]{{"等级", deputyLevels[ci] + ""}});
                String txt = deputyNames[ci] + "(" + gender + jobTitle + ")";
                // Text is centered vertically in the row; with itemH 30 and lineHeight 14 it sits
                // 8 pixels below the row top.
                int ty = py + cy - scrollY + (itemH - lineHeight) / 2;
                UiDraw.drawText(txt, px + 5, ty, 0, 3381657);
            } else {
                String emptyMsg = LocaleStrings.localize(478, "di_没有任命", (String[][]) null);
                int ty = py + cy - scrollY + (itemH - lineHeight) / 2;
                UiDraw.drawText(emptyMsg, px + 5, ty, 0, 3381657);
            }
            if (sel) {
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        // The bottom text panel is 2 pixels left of the list and 10 pixels wider.
        TipPanel.drawTextPanel(px - 2, py + ph, 10, pw + 10, "", false);
    }

    private static void showPopMenu(int type) {
        popType = 0;
        String mid = "armymana_pop";
        String[] btnIds = null;
        String[] btnLabels = null;
        short[] btnLabelIds = null;
        short[] btnGfxIds = null;

        // Each branch fills four parallel arrays of equal length (command id, label id, graphic
        // id, fallback label). The layout loops below index all four by the same counter.
        if (popType == 0) {
            btnIds = new String[]{"checkapply", "agree", "remove_apply", "pop_return"};
            btnLabelIds = new short[]{2933, 3494, 3493, 2938};
            btnGfxIds = new short[]{2933, 3494, 3493, 2938};
            btnLabels = new String[]{"查看", "同意", "拒绝", "返回"};
        } else if (popType == 1) {
            btnIds = new String[]{"checkvice", "recharge", "remove", "pop_return"};
            btnLabelIds = new short[]{2933, 2923, 2930, 2938};
            btnGfxIds = new short[]{2933, 2923, 2930, 2938};
            btnLabels = new String[]{"查看", "更换", "撤消", "返回"};
        } else if (popType == 2) {
            btnIds = new String[]{"point", "pop_return"};
            btnLabelIds = new short[]{2926, 2938};
            btnGfxIds = new short[]{2926, 2938};
            btnLabels = new String[]{"任命", "返回"};
        }

        int btnH = TipPanel.getFrameHeight(7);
        // The menu height allows btnH + 10 per button; for example, four buttons with btnH 20 give
        // 120.
        int totalH = btnIds.length * (btnH + 10);
        MenuManager.removeMenu(mid, true);

        short ci = 0;
        while (ci < btnIds.length) {
            CommandQueue.removeCommand(btnIds[ci]);
            ++ci;
        }
        ci = 0;
        while (ci < btnIds.length) {
            CommandQueue.addPositionedCommand(btnIds[ci], 7, btnGfxIds[ci], btnLabelIds[ci],
                    btnLabels[ci], wideButtonWidth);
            ++ci;
        }

        // Centered on the screen; with screenWidth 240 and a wide button of 80 the menu starts at
        // x 80.
        int mx = (screenWidth - wideButtonWidth) / 2;
        int my = (screenHeight - totalH) / 2;
        // Entries are added only when addMenu returns 0, in the same order as btnIds.
        if (MenuManager.addMenu(mid, mx, my, wideButtonWidth, totalH) == 0) {
            ci = 0;
            while (ci < btnIds.length) {
                MenuManager.addItem(mid, btnIds[ci]);
                ++ci;
            }
        }
    }

    /**
     * type 0 offers view only, 1 offers view, appoint deputy and kick, and 2 offers view, revoke
     * and kick; the return entry is always added last.
     */
    private static void showMemberPop(int type) {
        String mid = "memberPop";
        String[] btnIds = new String[]{"memberpop_check", "memberpop_remove",
                "memberpop_pointvice", "memberpop_kick", "popmember_return"};
        String[] btnLabels = new String[]{"查看", "撤消", "任命副团", "剔除", "返回"};

        MenuManager.removeMenu(mid, true);
        short ci = 0;
        while (ci < btnIds.length) {
            CommandQueue.removeCommand(btnIds[ci]);
            ++ci;
        }
        CommandQueue.addPositionedCommand(btnIds[0], 7, 2933, 2933, btnLabels[0], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[1], 7, 2930, 2930, btnLabels[1], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[2], 7, 2927, 2927, btnLabels[2], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[3], 7, 2928, 2928, btnLabels[3], wideButtonWidth);
        CommandQueue.addPositionedCommand(btnIds[4], 7, 2938, 2938, btnLabels[4], wideButtonWidth);

        int btnH = TipPanel.getFrameHeight(7);
        int mx = (screenWidth - wideButtonWidth) / 2;
        // The height is fixed at four button slots whatever the type, so the centering position
        // does not depend on the type.
        int totalH = 4 * (btnH + 10);
        int my = (screenHeight - totalH) / 2;

        if (MenuManager.addMenu(mid, mx, my, wideButtonWidth, totalH) == 0) {
            if (type == 0) {
                MenuManager.addItem(mid, btnIds[0]);
            } else if (type == 1) {
                MenuManager.addItem(mid, btnIds[0]);
                MenuManager.addItem(mid, btnIds[2]);
                MenuManager.addItem(mid, btnIds[3]);
            } else if (type == 2) {
                MenuManager.addItem(mid, btnIds[0]);
                MenuManager.addItem(mid, btnIds[1]);
                MenuManager.addItem(mid, btnIds[3]);
            }
            MenuManager.addItem(mid, btnIds[4]);
        }
    }

    private static void drawArmyMemberList() {
        String mid = "armymember";
        // The header background and icon panel are drawn before the tab strip so that the tabs
        // paint on top.
        TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2695, false);
        TabStrip.paintTab(mid);

        if (armyPosTable != null && armyToggle != -1 && layoutMode == 0) {
            // The page label follows the group chosen by armyToggle, and only in layoutMode 0,
            // which is the mode with the paging button row.
            CommandQueue.setLabel("page", new StringBuffer().append(armyPosTable[armyToggle][1])
                    .append("/").append(armyPosTable[armyToggle][0]).toString());
        }
        MenuManager.renderMenu(mid, memberMenu == 1, false);

        short px = panelBounds2[0];
        short py = panelBounds2[1];
        short pw = panelBounds2[2];
        // Example with a content height of 200 and rowHeight 30: mode 0 leaves 200 - 10 - 60 = 130
        // for the list, and any other mode leaves 160.
        int ph = panelBounds2[3] - 10 - (layoutMode == 0 ? 2 * rowHeight : rowHeight);

        // The loading flag depends on the group: corpMemDirty for group 0, armyMemDirty for any
        // other group. A pending request hides existing rows behind the loading text.
        boolean loading = armyToggle == 0 ? corpMemDirty : armyMemDirty;
        if (ListManager.getItemCount(mid) <= 0 || loading) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = loading ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(5, "di_列表为空", (String[][]) null);
            TipPanel.drawOutlinedText(msg, px + 5, py + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList(mid, px + pw, py, ph);
            int itemH = ListManager.getList(mid)[5] / ListManager.getItemCount(mid) - 3;
            short scrollY = ListManager.getList(mid)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(px, py - 3, pw, ph);

            int ci = 0;
            while (ci < ListManager.getItemCount(mid)) {
                int cy = ListManager.getItemOffset(mid, ci);
                if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                    ++ci;
                    continue;
                }
                boolean sel = ListManager.getSelected(mid) == ci && memberMenu == 0;
                TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);
                // Outside layoutMode 0, rows get only their frame and selection highlight, with no
                // text.
                if (layoutMode == 0) {
                    String gender = armyFlagsC[armyToggle][ci] == 0 ?
                            LocaleStrings.localize(222, "di_女", (String[][]) null) :
                            LocaleStrings.localize(221, "di_男", (String[][]) null);
                    String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                            new String[][]{{"等级", armyFlagsD[armyToggle][ci] + ""}});
                    String roleTitle = SessionConfig.getRoleTitle(armyFlagsE[armyToggle][ci]);
                    String txt = memberNames3[armyToggle][ci] + "(" + gender + " " + jobTitle + roleTitle + ")";
                    UiDraw.drawText(txt, px + 5, py + cy - scrollY, 0, 6280918);
                    // The second line shows reputation for group 0 and war merit for group 1;
                    // other groups get no second line.
                    if (armyToggle == 0) {
                        String rep = LocaleStrings.localize(1920, "di_标题声望", (String[][]) null) + ":" + armyRanksA[ci];
                        UiDraw.drawText(rep, px + 5, py + cy - scrollY + lineHeight, 0, 8321219);
                    } else if (armyToggle == 1) {
                        String rep = LocaleStrings.localize(1896, "di_标题战功", (String[][]) null) + ":" + armyRanksB[ci];
                        UiDraw.drawText(rep, px + 5, py + cy - scrollY + lineHeight, 0, 8321219);
                    }
                }
                if (sel) {
                    TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
                }
                ++ci;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        // The footer text panel is drawn whether the list is empty or not.
        TipPanel.drawTextPanel(px - 2, py + ph, 10, pw + 10, "", false);
    }

    private static void initDeputyPanel() {
        MenuManager.removeMenu(deputyHeaderCom, false);
        // The button's fallback label and its graphic id are set independently here.
        CommandQueue.addPositionedCommand("depheadreturn", 8, 2547, 2547,
                "提升成员上限", buttonWidth);

        // The only button is right-aligned in a single row above the footer.
        if (MenuManager.addGroup(deputyHeaderCom) == 0) {
            int bx = TipPanel.panelX + 5;
            int by = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
            MenuManager.addItemAt(deputyHeaderCom, "depheadreturn",
                    bx + TipPanel.panelWidth - 10 - buttonWidth, by);
        }

        ListManager.removeList(deputyHeaderList);
        // These bounds must match the box that drawDeputyList rebuilds, because the list rows are
        // sized against them.
        short[] bounds = new short[]{
                (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10), (short) (GameScreen.boxHeight - 5)
        };
        // Rows fit three text lines but are never shorter than 70; lineHeight 16 gives 48, raised
        // to 70, while lineHeight 25 gives 75.
        int itemH = 3 * lineHeight;
        if (itemH < 70) {
            itemH = 70;
        }

        int count = 0;
        // deputy data not loaded yet: request it and show the loading text
        if (deputyNames == null) {
            sendCountryCorpInfoRequest(corpId);
            deputyOffline = true;
        } else if (deputyIds == null) {
            count = 0;
        } else {
            // Row count follows deputyIds; drawDeputyList indexes the name, gender, level, wins
            // and reputation arrays by the same row, so they need at least this length.
            count = deputyIds.length;
        }

        ListManager.addList(deputyHeaderList, bounds);
        int ci = 0;
        while (ci < count) {
            ListManager.setItemSize(deputyHeaderList, itemH);
            ++ci;
        }
        // Focus starts on the menu, so no row is highlighted until deputyState becomes 0.
        deputyState = 1;
    }

    private static void drawDeputyList() {
        GameScreen.showMessageId((short) 3774);
        MenuManager.renderMenu(deputyHeaderCom, deputyState == 1, false);

        short[] box = new short[]{
                (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10), (short) (GameScreen.boxHeight - 5)
        };
        short px = box[0];
        short py = box[1];
        short pw = box[2];
        short ph = box[3];

        // With no rows the text depends on deputyOffline: the loading text if a request was sent,
        // otherwise a fixed info string.
        if (ListManager.getItemCount(deputyHeaderList) <= 0) {
            TipPanel.drawWindow(5, px, py, pw, ph);
            String msg = deputyOffline ? LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null) :
                    LocaleStrings.localize(483, "di_副团信息", (String[][]) null);
            UiDraw.drawText(msg, px + 5, py + 5, 0, GameScreen.palette[0]);
            return;
        }

        // The text panel sits one and a half button rows above the panel's bottom edge and is
        // drawn before the list.
        int panelY = TipPanel.panelY + TipPanel.panelHeight - 2 - rowHeight - rowHeight / 2;
        TipPanel.drawTextPanel(px, panelY, 10, pw, "", false);
        ListManager.drawList(deputyHeaderList, px + pw, py, ph);

        int itemH = ListManager.getList(deputyHeaderList)[5] / ListManager.getItemCount(deputyHeaderList) - 3;
        short scrollY = ListManager.getList(deputyHeaderList)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(px, py - 3, pw, ph);

        int ci = 0;
        while (ci < ListManager.getItemCount(deputyHeaderList)) {
            int cy = ListManager.getItemOffset(deputyHeaderList, ci);
            if (cy + itemH - scrollY <= 0 || cy - scrollY > ph) {
                ++ci;
                continue;
            }
            boolean sel = ListManager.getSelected(deputyHeaderList) == ci && deputyState == 0;
            TipPanel.drawWindow(5, px, py + cy - scrollY, pw, itemH);

            String[] genderStrs = new String[]{
                    LocaleStrings.localize(222, "di_女", (String[][]) null),
                    LocaleStrings.localize(221, "di_男", (String[][]) null)
            };
            String jobTitle = LocaleStrings.localize(32, "res_将领等级",
                    new String[][]{{"等级", deputyLevels[ci] + ""}});
            // The gender byte indexes the two-entry array directly, so only 0 and 1 are valid
            // values.
            String headerLine1 = deputyNames[ci] + "(" + genderStrs[deputyGenders[ci]] + jobTitle + ")";

            String warMerit = LocaleStrings.localize(1896, "di_标题战功", (String[][]) null) + ":" + deputyWins[ci];
            String reputation = LocaleStrings.localize(1920, "di_标题声望", (String[][]) null) + deputyReputations[ci];

            // three text lines spread evenly over the row height
            int divH = itemH - 3 * lineHeight;
            // Example with itemH 70 and lineHeight 16: divH is 22, so the three lines start 5, 27
            // and 48 pixels below the row top (22/4, 44/4 + 16, 66/4 + 32).
            int ty1 = py + cy - scrollY + divH / 4;
            UiDraw.drawText(headerLine1, px + 5, ty1, 0, 6280918);

            divH = itemH - 3 * lineHeight;
            int ty2 = py + cy - scrollY + 2 * divH / 4 + lineHeight;
            UiDraw.drawText(warMerit, px + 5, ty2, 0, 8321219);

            divH = itemH - 3 * lineHeight;
            int ty3 = py + cy - scrollY + 3 * divH / 4 + 2 * lineHeight;
            UiDraw.drawText(reputation, px + 5, ty3, 0, 8321219);

            if (sel) {
                TipPanel.drawWindow(3, px - 2, py + cy - 3 - scrollY, pw + 4, itemH + 6);
            }
            ++ci;
        }
        // Restores the clip saved before the loop so that later drawing is not confined to the
        // list area.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

/*
 * Runs the alliance screens: the current ally list, a paged list of nations that could become
 * allies, and a two-tab list of alliance applications, each drawn from parallel static arrays
 * indexed first by list or tab and then by row. setupTab must run first, because it builds the
 * rectangles, tab strip and list components that the draw methods and handleAllyMenu read.
 * handleAllyMenu is a state machine keyed on mode3 (0 candidates, 2 applications, 4 popup, 6 and 7
 * change dialog). It moves focus between list and buttons through step11 or walkerMode, opens
 * popups through openPopup, and sends requests through the send helpers.
 */

	
	/**
	 * Read by drawAllyRows to pick the "requesting" text over the "empty" text when the candidate
	 * list has no rows.
	 */
	private static boolean loadflag_country_index_2 = false;
	private static short[] _country_rect = null;// 对话框参数.
	private static short[] _content_rect2 = null;// 标签化界面内容区域矩形.
	private static short[] _list_rect = null;// 列表组件框.

	static byte viewMode;

	private static short[] _applylist_rect = null;// 列表组件框

	private static byte pageStep;

	private static byte popupStep;

	private static short[] menu_init_rect = null;
	
	static short currentPage;

	/**
	 * The rectangles are built only on the first call; the "ally" list is rebuilt on every call.
	 */
	private static void initAllyLayout() {

		int _list_size = 50 + 2 * cellWidth;
		int Sec_Line_Height = TipPanel.getFrameHeight(8);

		// Removing the list first makes the following addList start from an empty list.
		ListManager.removeList("ally");

		if (_list_rect == null) {
			int third_line_h = GameScreen2.getTileY(1876, 0);

			int h = screenHeight;
			int w = screenWidth - 20;
			// The frame is 20 narrower than the screen at full height; at a width of 240 it starts
			// at x 10, and the content area starts at x 20 and is 200 wide.
			_country_rect = new short[] { (short) ((screenWidth - w) / 2),
					(short) ((screenHeight - h) / 2), (short) w, (short) h };

			_content_rect2 = new short[] { (short) (_country_rect[0] + 10),
					(short) (_country_rect[1] + 35),
					(short) (_country_rect[2] - 20),
					(short) (_country_rect[3] - 35 - 35) };

			// The list sits below a header whose height comes from getTileY(1876, 0), inset 5 on
			// each side.
			_list_rect = new short[] { (short) (_content_rect2[0] + 5),
					(short) (_content_rect2[1] + third_line_h + 5),
					(short) (_content_rect2[2] - 10),
					(short) (_content_rect2[3] - third_line_h - 10) };
		}

		if (ListManager.addList("ally", new short[] { _list_rect[0],
				_list_rect[1], (short) (_list_rect[2] - 10), _list_rect[3] }) == 0) {
			if (allyNames != null && allyNames[0] != null) {
				// Adds one item of size 60 per ally row, so list index i matches array row i.
				for (int i = 0; i < allyNames[0].length; i++) {
					ListManager.setItemSize("ally", 60);
				}
			}
		}

		// The control bar is centred on GameScreen.screenWidth and the add bar is left-aligned;
		// both sit 3 below the content area, which only the first call creates.
		_ctlbar_rect = new short[] {
				(short) ((GameScreen.screenWidth - _list_size) / 2),
				(short) (_content_rect2[1] + _content_rect2[3] + 3),
				(short) _list_size, (short) Sec_Line_Height };

		pageBounds = new short[] { _content_rect2[0],
				(short) (_content_rect2[1] + _content_rect2[3] + 3),
				(short) _list_size, (short) Sec_Line_Height };
	}

	private static void setupTab() {

		if (allyFocus == 0) {
			// The ally view opens the release popup at once, with mode3 set to 4 so handleAllyMenu
			// polls it.
			mode = 5;
			mode3 = 4;
			openPopup(0);
			
		} else if (allyFocus == 1) {

			// The candidate view requests page 1 and shows a waiting dialog; mode3 is left
			// unchanged here.
			layer = 0;
			sendNormalCountryRequest(1, 0);
			TipPanel.showInfoDialog(LocaleStrings.localize(490, "di_联网所有国家", null));

		} else if (allyFocus == 2) {
			mode = 5;
			mode3 = 2;
			int _content_rect1H = GameScreen2.getTileY(1876, 0);
			// The application list starts below the tab header, using the same header height as
			// initAllyLayout.
			_applylist_rect = new short[] {
					(short) (TipPanel.panelX + 5),
					(short) (TipPanel.contentY + _content_rect1H + 5),
					(short) (TipPanel.panelWidth - 15),
					(short) (TipPanel.footerY - _content_rect1H - 10) };

			String cmdlabel = "allyapply";
			// One pair of title ids per tab, giving two tabs to match the two loadflag_apply_tab
			// entries.
			short[][] tab_titles = new short[][] {{2225, 2224}, {2227, 2226} };
			TabStrip.removeTab(cmdlabel);
			TabStrip.addTab(cmdlabel,
					new short[] { (short) TipPanel.panelX, (short) TipPanel.contentY,(short) TipPanel.panelWidth, (short) TipPanel.footerY });

			for (int tb = 0; tb < tab_titles.length; tb++) {
				TabStrip.addTabItem(cmdlabel,tab_titles[tb], "" );
			}

			// Puts the return button 5 from the panel's bottom-right corner.
			int _returncmd_rectY = (TipPanel.contentY + TipPanel.footerY) - 5 - rowHeight;
			menu_init_rect = new short[] {
					(short) (TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth),
					(short) _returncmd_rectY,
					(short) buttonWidth,
					(short) rowHeight };

			ListManager.removeList(cmdlabel);
			// The list is shortened by the button height plus 5 so the two do not overlap.
			ListManager.addList(cmdlabel, new short[] {
					_applylist_rect[0],
					_applylist_rect[1],
					_applylist_rect[2],
					(short) (_applylist_rect[3] - 5 - rowHeight) });

			walkerMode = 0;
			// With catetory at -1, the first handleAllyMenu pass sees a tab change and requests
			// that tab's data.
			applyIndex = -1;
			GameScreen.skipFrame = true;
		}
	}

	private static void drawAllyList(){
		TipPanel.getFrameHeight(8);
		short _rectx = (short) _list_rect[0];
		short _recty = (short) _list_rect[1];
		// True while ally row data is absent, which selects the "requesting" text over the "empty"
		// text.
		allyRequesting = ! (allyNames!=null&&allyNames[0] != null);
		if (ListManager.getItemCount("ally") <= 0) {
			TipPanel.drawWindow(5, _rectx, _recty,
					_list_rect[2], _list_rect[3]);
			// <<列表为空>>
			TipPanel.drawOutlinedText(
							allyRequesting ? LocaleStrings.localize(53,
									"di_联网数据请求", null) : LocaleStrings.localize(
									5, "di_列表为空", null), _rectx + 5, _recty + 10,
							8321219, 0, 0);
		} else {
			ListManager.drawList("ally", _list_rect[0]
					+ _list_rect[2] - 5, _recty,
					_list_rect[3]);

			short list_data[] = ListManager.getList("ally");

			// Item height is the list's total height, list_data[5], split evenly minus a 3 gap;
			// for example, 180 over 3 items gives 57.
			int _itemH = list_data[5] / ListManager.getItemCount("ally") - 3;
			short scroll_y = list_data[4];
			
			// The clip is saved so that it can be restored after the rows are drawn clipped to the
			// list.
			int[] clip_info = UiDraw.getClip();
			UiDraw.setClip(_list_rect[0],
					_recty - 3, _list_rect[2], _list_rect[3]);
			
			for (int i = 0; i < ListManager.getItemCount("ally"); i++) {
				int item_y = ListManager.getItemOffset("ally", i);
				// Skips rows whose bottom is above the list top or whose top is below the list
				// height, after scrolling.
				if (item_y + _itemH - scroll_y <= 0
						|| item_y - scroll_y > _list_rect[3]) {
				} else {
					boolean focus = false;
					if (focusArea == 1
							&& ListManager.getSelected("ally") == i
							&& allyFocus == 0 ) {
						focus = true;
					}

					TipPanel.drawWindow(5, _rectx, _recty
							+ item_y - scroll_y, _list_rect[2] - 10, _itemH);
					short _country_icon_id = CityMap.getCountryId(allianceNames[0][i]);
					if(_country_icon_id==1360){
						_country_icon_id = 2126;
					}
					short drawFrame=TipPanel.pickFrame(_country_icon_id, 0);

					// The getTileY result centres the icon vertically, and the getTileX result
					// offsets the text horizontally.
					int icon_w = GameScreen2.getTileY(drawFrame, 0);
					int icon_h = GameScreen2.getTileX(drawFrame, 0);
					GameScreen2.drawImage(drawFrame, _rectx + 5,
							_recty + (_itemH - icon_w) / 2 + item_y
									- scroll_y, 0);
					
					// Three text lines start at (_itemH - 3*lineHeight)/3; with _itemH 57 and
					// lineHeight 12, the lines sit at 7, 19 and 31.
					UiDraw.drawText(allyNames[0][i]+"("+allianceNames[0][i]+")" ,_rectx + 10 + icon_h,
							_recty + (_itemH - lineHeight * 3) / 3 + item_y - scroll_y, 0, 0xF9FF37);
					UiDraw.drawText(LocaleStrings.localize(330, "di_国王", null)
									+ ":" + allyKings[0][i], _rectx + 10 + icon_h,
							_recty + (_itemH - lineHeight * 3) / 3 + lineHeight
									* 1 + item_y - scroll_y, 0,
							0x7EF8C3);
					UiDraw.drawText(LocaleStrings.localize(1891, "di_标题城池数", null)
									+ ":" + allyCityCounts[0][i],
									_rectx + 10 + icon_h,
									_recty + (_itemH - lineHeight * 3) / 3 + lineHeight * 2
											+ item_y - scroll_y, 0, 0xE6BB76);

					// The focus frame is drawn after the contents and is 2 to 3 larger on each
					// side, so it stays on top.
					if (focus) {
						TipPanel.drawWindow(3, _rectx - 2, _recty
								+ item_y - 3 - scroll_y,
								_list_rect[2] + 4 - 10, _itemH + 6);
					}
				}
			}

			UiDraw.setClip(clip_info[0], clip_info[1], clip_info[2],
					clip_info[3]);
		}
		
		// Each bar is highlighted only while hasSelection is 1 and _cityGenType matches that bar.
		TipPanel.drawIconPanel(pageBounds[0], pageBounds[1], 8,
				pageBounds[2], 2821, focusArea == 1 && allyFocus == 1);
		
		TipPanel.drawIconPanel(_ctlbar_rect[0], _ctlbar_rect[1], 8,
				_ctlbar_rect[2], 2829, focusArea == 1 && allyFocus == 2);
		
		
	}

	// Returns 0 when the screen is to be closed, -1 otherwise.
	private static int handleAllyMenu(){
		if (mode3 == 0) {
			String cmdName = "allyadd";
			String buttonName=null;
			boolean key_down = false;
			int state = TipPanel.getActionState();
			if(state==0){
				// From menu item 0, key 1 returns focus to the list, but only if the list has
				// rows.
				if (MenuManager.getSelected(cmdName) == 0 && ally2State == 1) {
					if ((WindowRegistry.isKeyPressed(1) || WindowRegistry
							.isKeyHeld(1))
							&& ListManager.getItemCount(cmdName) > 0) {
						ally2State = 0;
						WindowRegistry.clearInput();
					}
				}
				// Key 262144 focuses the last menu item (firstFreeSlot minus 1) and clears input
				// so no other handler sees it.
				if (WindowRegistry.isKeyPressed(262144)) {
					ally2State = 1;
					TipPanel.markActionTime();

					MenuManager.setSelected(cmdName, MenuManager
							.firstFreeSlot(cmdName) - 1);
					WindowRegistry.clearInput();
				}

				// A returned name ending in "1" moves focus to the menu; one ending in "2" also
				// activates the focused item.
				buttonName = MenuManager.pollSelection(cmdName,
						ally2State == 1 ? 3 : 2);
				if (buttonName.endsWith("1")) {
					ally2State = 1;
					WindowRegistry.clearInput();
				} else if (buttonName.endsWith("2")) {
					ally2State = 1;
					key_down = true;
					WindowRegistry.clearInput();
				}

				// The state is read again because polling the menu can change it before the list
				// takes input.
				state = TipPanel.getActionState();
				if (state == 0) {
					int rs_index = ListManager.handleInput(cmdName,
							ally2State == 0 ? 3 : 2);
					// Moving past the last row sends focus to the menu, a result of -100 or less
					// sends it back to the list, and 10000 or more activates the row.
					if (ListManager.getItemCount(cmdName) == rs_index
							&& ally2State == 0) {
						ally2State = 1;
					} else if (rs_index <= -100) {
						ally2State = 0;
					} else if (rs_index >= 10000) {
						key_down = true;
					}
				}

			}
			

			int selected = -1;
			// On the list this opens the candidate popup; on the menu, item 0 goes back a page,
			// item 2 goes forward, and item 3 closes the screen.
			if (key_down || state == 2) {
				if (ally2State == 0) {
					selected = 1;
				} else if (ally2State == 1) {
					byte menuIndex = MenuManager.getSelected(cmdName);
					if (menuIndex == 0) {
						// Paging is bounded by the page count; on page 2 of 5, item 0 requests
						// page 1, while on page 1 it does nothing.
						if (armyStats[1][1] > 1) {
							layer = 0;
							
							sendNormalCountryRequest(armyStats[1][1] - 1, 0);
							
							TipPanel.showInfoDialog("上一页");
						}
					} else if (menuIndex == 1) {

					} else if (menuIndex == 2) {

						{
							if (armyStats[1][1] < armyStats[1][0]) {
								layer = 0;
								
								sendNormalCountryRequest(armyStats[1][1] + 1, 0);
								
								TipPanel.showInfoDialog("下一页");
							}
						}
					} else if (menuIndex == 3) {
						return 0;
					}

				}
			}

			if (selected == 0) {
				return 0;
			} else if (selected == 1) {
				mode3 = 4;
				openPopup(1);

			}
		} else if (mode3 == 2) {
			String cmdName = "allyapply";
			
			boolean key_down = false;
			int state = TipPanel.getActionState();
			TabStrip.handleKey(cmdName, 3);
			int _selected = TabStrip.getSelectedIndex(cmdName);
			if (state == 0) {
				// While the tab stays the same, input goes to the list; a tab change instead loads
				// that tab.
				if(applyIndex == _selected){
					int rs_index = ListManager.handleInput(cmdName, walkerMode==0?3:2);
					
					// An empty list, or moving past the last row, sends focus to the return
					// button.
					if(ListManager.getItemCount(cmdName)<=0&&walkerMode==0){
						walkerMode =1;
					}else if(rs_index==ListManager.getItemCount(cmdName) && walkerMode==0){
						walkerMode =1;
					}else
					
					if (rs_index <= -100) {
						walkerMode = 0;
						return -1;
					} else if (rs_index >= 10000) {
						
						walkerMode = 0;
						key_down = true;
					}
					
					// fillRect(1, ...) reporting true for the return button's rectangle focuses
					// the button, like key 262144 does.
					if(WindowRegistry.fillRect(1, menu_init_rect[0], menu_init_rect[1], menu_init_rect[2], menu_init_rect[3])){
						walkerMode = 1;
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}else if((WindowRegistry.isKeyPressed(1) || WindowRegistry
								.isKeyHeld(1)) && walkerMode ==1){
						walkerMode =0;
						WindowRegistry.clearInput();
					}else if (WindowRegistry.isKeyPressed(65536) && walkerMode ==1) {
						key_down = true;
						WindowRegistry.clearInput();
					} else if (WindowRegistry.isKeyPressed(262144)) {
						walkerMode =1;
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}
				}else{
					if(applyIndex != _selected){
						applyIndex =(byte) _selected;
						// A request goes out only once per tab until the flags are reset on close;
						// the packet is a tab byte followed by the short 1.
						if(applyLoaded[applyIndex]==false){

							ListManager.removeItems(cmdName);

							byte section = applyIndex;

							String streamName = "reqNormalCountry";
							DataReader.createOutput("reqNormalCountry");
							DataReader.writeByte(streamName, (byte) section);
							DataReader.writeShort(streamName, (short) 1);

							byte[] data = DataReader.toByteArray(streamName);

							DataReader.closeOutput(streamName);
							PacketBatch.addPayload((short) 5162, data);
							applyLoaded[applyIndex] = true;
						}
					}

				}

			}

			
			// catetory is clamped because it is -1 before the first tab load.
			if(applyLoaded[applyIndex <0 ? 0 :applyIndex]){
				TipPanel.enableGlass();
			}
			if (state == 2||key_down) {
				// From the list, tab 0 opens popup 2 and tab 1 opens popup 3; from the return
				// button, both tab flags are reset so the next visit requests again.
				if (walkerMode == 0) {
					mode3 = 4;
					if (applyIndex == 0) {
						openPopup(2);
					} else {
						openPopup(3);
					}
				} else if (walkerMode == 1) {
					applyLoaded = new boolean[]{false,false};
					return 0;
				}

			} 
		} else if (mode3 == 4) {
			String cmd = MenuManager.pollSelection("ally_pop", 3);
			// Only names ending in "2", which marks activation, are handled; that suffix is
			// removed and the rest is matched by prefix.
			if (cmd.endsWith("2")) {
				cmd = cmd.substring(0, cmd.length()-1);
				if (cmd.startsWith("release")) {
					// Release uses the selected "ally" row and _cityinfo_data[0][0], while the
					// ally request below uses the "allyadd" row and _cityinfo_data[1][0].
					sendNormalCountryRequest(3,allyNames[0][ListManager.getSelected("ally")], armyStats[0][0]);

					TipPanel.showInfoDialog(LocaleStrings.localize(491, "di_联网解除同盟", null));
					return 0;
				} else if (cmd.startsWith("checkadd")) {
					cityStep = (byte) 5;
					
					sendCountryInfoRequest(allyStamps[1]
					[ListManager.getSelected("allyadd")],
					allyNames[1]
							[ListManager.getSelected("allyadd")],
							1);
					
					
				} else if (cmd.startsWith("ally")) {
					sendNormalCountryRequest(1,allyNames[1][ListManager.getSelected("allyadd")], armyStats[1][0]);
					TipPanel.showInfoDialog(LocaleStrings.localize(
							492, "di_联网请求同盟", null));
					// After the request, control goes back to the candidate list rather than
					// closing the screen.
					mode3 = 0;
				} else if (cmd.startsWith("checkmyapl")) {
					cityStep = (byte) 6;
					// Both info views pass -1L and the selected application row of the current
					// tab.
					sendCountryInfoRequest(-1L,
							applyNames[applyIndex]
									[ListManager.getSelected("allyapply")],
									1);
				} else if (cmd.startsWith("removeapply")) {
					sendNormalCountryRequest(5,applyNames[0][ListManager.getSelected("allyapply")],1);

					TipPanel.showInfoDialog(LocaleStrings.localize(
							493, "di_联网撤销申请", null));
					return 0;
				} else if (cmd.startsWith("checkallyapl")) {
					cityStep = (byte) 6;
					sendCountryInfoRequest(-1L,
							applyNames[applyIndex]
									[ListManager.getSelected("allyapply")],1);
				} else if (cmd.startsWith("agreeally")) {
					sendNormalCountryRequest(2,applyNames[1][ListManager.getSelected("allyapply")],1);

					TipPanel.showInfoDialog(LocaleStrings.localize(494, "di_联网同意申请", null));
					return 0;
				} else if (cmd.startsWith("rejust")) {
					sendNormalCountryRequest(4, applyNames[1][ListManager.getSelected("allyapply")],1);

					TipPanel.showInfoDialog(LocaleStrings.localize(495, "di_联网拒绝申请", null));
					return 0;
				} else if (cmd.startsWith("pop_return1")) {
					return 0;
				} else if (cmd.startsWith("pop_return2")) {
					mode3 = 0;
				} else if (cmd.startsWith("pop_return3")) {
					mode3 = 2;
				}

			}
		} else if (mode3 == 6) {
			// When the change dialog returns 0, control goes back to the list that opened it (6 to
			// 0, 7 to 2); in mode 6, a result of 1 closes the screen.
			int ret = updateChangeDialog();
			if (ret == 0) {
				mode3 = 0;
			} else if (ret == 1) {
				return 0;
			}
		} else if (mode3 == 7) {
			int ret = updateChangeDialog();
			if (ret == 0) {
				mode3 = 2;
			}
		}
		return  -1;
		
	}

	private static void openPopup(int state) {

		menu_state = (byte) state;
		String cmdName = "ally_pop";
		String[] btn_name = null;
		short[] btn_title = null;
		short[] btn_title2 = null;
		// Each popup ends with the return button that brings control back to the right mode; the
		// two title arrays always hold the same ids.
		if (menu_state == 0) {
			btn_name = new String[] { "release","pop_return1"};
			btn_title = new short[] { 2925,2938};
			btn_title2 = new short[] { 2925,2938};
		} else if (menu_state == 1) {
			btn_name = new String[] { "checkadd", "ally","pop_return2"};
			btn_title = new short[] { 2933,2924,2938};
			btn_title2 = new short[] { 2933,2924,2938 };
		} else if (menu_state == 2) {
			btn_name = new String[] { "checkmyapl", "removeapply","pop_return3"};
			btn_title2 = new short[] { 2933,2922,2938};
			btn_title = new short[] { 2933,2922,2938 };
		} else if (menu_state == 3) {
			btn_name = new String[] { "checkallyapl", "agreeally", "rejust","pop_return3"};
			btn_title2 = new short[] { 2933,2929,2922,2938};
			btn_title = new short[] { 2933,2929,2922,2938};
		}

		// Height grows per button; for example, 3 buttons with a frame height of 20 give 90.
		int BgH = btn_name.length * (TipPanel.getFrameHeight(7) + 10);
		// The old menu and commands are removed first, so reopening a popup does not add duplicate
		// buttons.
		MenuManager.removeMenu(cmdName, true);
		for (int i = 0; i < btn_name.length; i++) {
			CommandQueue.removeCommand(btn_name[i]);
		}

		for (int i = 0; i < btn_name.length; i++) {
			CommandQueue.addPositionedCommand(btn_name[i],
					7, btn_title[i], btn_title2[i], "" , wideButtonWidth);
		}

		// The menu is centred on the screen and gets its items only if addMenu returns 0.
		if (MenuManager.addMenu(cmdName, (screenWidth - wideButtonWidth) / 2,
				(screenHeight - BgH) / 2, wideButtonWidth, BgH ) == 0) {
			for (int i = 0; i < btn_name.length; i++) {
				MenuManager.addItem(cmdName, btn_name[i]);
			}
		}
	}

	private static void drawAllyRows(){
		String cmdName = "allyadd";
		GameScreen.showMessageId((short) 2706);
		if (armyStats != null) {
			// The page label reads current over total, e.g. "2/5".
			CommandQueue.setLabel(
					"page",
					new StringBuffer().append(armyStats[1][1]).append("/")
							.append(armyStats[1][0])
							.toString());
		}
		// The menu draws as focused only while step11 is 1.
		MenuManager.renderMenu(cmdName, ally2State == 1,false);

		short _rectx = ListManager.getList(cmdName)[0];
		short _recty = ListManager.getList(cmdName)[1];
		short _rectW = ListManager.getList(cmdName)[2];
		short _rectH = ListManager.getList(cmdName)[3];

		if (ListManager.getItemCount(cmdName) <= 0) {
			TipPanel.drawWindow(5, _rectx, _recty, _rectW, _rectH);
			boolean emptyList_ally = loadflag_country_index_2;
			TipPanel.drawOutlinedText(
					emptyList_ally ? LocaleStrings.localize(53,
							"di_联网数据请求", null) : LocaleStrings.localize(
							5, "di_列表为空", null), _rectx + 5, _recty + 10,
					8321219, 0, 0);
			return;
		}
		ListManager.drawList(cmdName, _rectx + _rectW,
				_recty, _rectH);

		short listData[] = ListManager.getList( cmdName);

		// Row height uses the same even split as drawAllyList.
		int _itemH = listData[5] / ListManager.getItemCount(cmdName) - 3;
		short scrollY = listData[4];

		int[] clipRect = UiDraw.getClip();
		UiDraw.setClip(_rectx, _recty - 3, _rectW, _rectH);

		for (int i = 0; i < ListManager.getItemCount(cmdName); i++) {
			int itemY = ListManager.getItemOffset(cmdName, i);
			if (itemY + _itemH - scrollY <= 0
					|| itemY - scrollY > _rectH) {
				continue;
			}

			boolean focused = false;
			// Row focus shows only while step11 is 0, so it never appears together with menu
			// focus.
			if (ListManager.getSelected(cmdName) == i	&& ally2State == 0) {
				focused = true;
			}

			TipPanel.drawWindow(5, _rectx, _recty + itemY
					- scrollY, _rectW, _itemH);
			short _country_icon_id = CityMap.getCountryId(allianceNames[1][i]);
			if(_country_icon_id==1360){
				_country_icon_id = 2126;
			}

			short drawFrame=TipPanel.pickFrame(_country_icon_id, 0);
			int icon_h = GameScreen2.getTileX(drawFrame, 0);
			GameScreen2.drawImage(drawFrame, _rectx + 5,
					_recty + (_itemH - GameScreen2.getTileY(drawFrame, 0)) / 2 + itemY
							- scrollY, 0);
			
			// These lines use fixed offsets of 0, 20 and 40 instead of lineHeight.
			UiDraw.drawText(allyNames[1][i]+"("+allianceNames[1][i]+")" ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY, 0, 0x7EF8C3);
		
			UiDraw.drawText(LocaleStrings.localize(330, "di_国王", null)+":"+allyKings[1][i] ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY+20, 0, 0x32C859);
	
			UiDraw.drawText(LocaleStrings.localize(1891, "di_标题城池数", null) +":"+allyCityCounts[1][i] ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY+40, 0, 0x32C859);

			if (focused) {
				TipPanel.drawWindow(3, _rectx - 2, _recty
						+ itemY - 3 - scrollY, _rectW + 4,
						_itemH + 6);
			}
		}

		UiDraw.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
	}

	private static void drawApplyRows(){
		String cmdName = "allyapply";

		// Draws the backdrop, the header panel, the tabs, then the return button, which is
		// highlighted while walkerMode is 1.
		TipPanel.drawWindow(6, TipPanel.panelX + 1, TipPanel.panelY
				+ TipPanel.getFrameHeight(9) - 2, TipPanel.panelWidth - 2,
				TipPanel.getFrameHeight(4) + 3);
		// 画主面板
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9,
				TipPanel.panelWidth, 2829, false);

		TabStrip.paintTab(cmdName);

		// 画按钮
		TipPanel.drawIconPanel(menu_init_rect[0],
				menu_init_rect[1], 8,
				menu_init_rect[2], 2547, walkerMode == 1);
		short _rectx = ListManager.getList(cmdName)[0];
		short _recty = ListManager.getList(cmdName)[1];
		short _rectW = ListManager.getList(cmdName)[2];
		short _rectH = ListManager.getList(cmdName)[3];

		if (ListManager.getItemCount(cmdName) <= 0) {
			TipPanel.drawWindow(5, _rectx, _recty, _rectW, _rectH);

			// The same clamp as handleAllyMenu, since catetory is -1 until a tab has loaded.
			byte catetory_index = applyIndex;
			if (applyIndex < 0) {
				catetory_index = 0;
			}

			// A set flag means the request is out, so the "requesting" text is shown instead of
			// the "empty" text.
			boolean emptyList_ally = 
					applyLoaded [catetory_index];

			TipPanel.drawOutlinedText(
					emptyList_ally ? LocaleStrings.localize(53,
							"di_联网数据请求", null) : LocaleStrings.localize(
							5, "di_列表为空", null), _rectx + 5, _recty + 10,
					8321219, 0, 0);

			return;
		}
		
		ListManager.drawList(cmdName, _rectx + _rectW, _recty, _rectH);

		short listData[] = ListManager.getList(cmdName);

		int _itemH = listData[5] / ListManager.getItemCount(cmdName) - 3;
		short scrollY = listData[4];

		int[] clipRect = UiDraw.getClip();
		UiDraw.setClip(_rectx, _recty - 3, _rectW, _rectH);

		for (int i = 0; i < ListManager.getItemCount(cmdName); i++) {
			int itemY = ListManager.getItemOffset(cmdName, i);
			if (itemY + _itemH - scrollY <= 0
					|| itemY - scrollY > _rectH) {
				continue;
			}

			boolean focused = false;
			if (ListManager.getSelected(cmdName) == i	&& walkerMode == 0) {
				focused = true;
			}

			TipPanel.drawWindow(5, _rectx, _recty + itemY
					- scrollY, _rectW, _itemH);

			// The icon comes from the row's nation text in the current tab, with no id
			// substitution here.
			short frameId = TipPanel.pickFrame(CityMap.getCountryId(applyRanks[applyIndex][ i]), 0);
			int icon_h = GameScreen2.getTileX(frameId, 0);
			GameScreen2.drawImage(frameId, _rectx + 5,_recty + itemY- 3- scrollY + (_itemH - GameScreen2.getTileY(frameId, 0)) / 2, 0);

			UiDraw.drawText(new StringBuffer().append(applyNames[applyIndex][i]).append("(").append(applyRanks[applyIndex][i]).append(")").toString() ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY, 0, 0x7EF8C3);
		
			UiDraw.drawText(LocaleStrings.localize(496, "di_结盟时间", null) ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY +20, 0, 0x7EF8C3);
	
			// The third line shows the row's time value through formatDateTime.
			UiDraw.drawText(TipPanel.formatDateTime(applyTimes[applyIndex][ i]) ,
					_rectx + 10 + icon_h,_recty + itemY - scrollY +40, 0, 0x7EF8C3);

			if (focused) {
				TipPanel.drawWindow(3, _rectx - 2, _recty
						+ itemY - 3 - scrollY, _rectW + 4,
						_itemH + 6);
			}

		}


		UiDraw.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
		// Drawn after the clip is restored, so the panel below the list is not cut off.
		TipPanel.drawTextPanel(_rectx - 2, _recty + _rectH, 10, _rectW + 13,
				"", false);

	}

/*
 * Builds the mode-6 country screen by registering commands, menu groups, a tab strip and a list
 * through shared UI managers, and records layout and state in static fields that other code can
 * read. showCountryPanel chooses one of two layouts. While cityTime is non-negative and deadline
 * is still ahead of the elapsed time, it builds the preparation menu, adding buttons based on
 * creatorName and hasOwner. Otherwise it sends a country request, builds the tabbed change-country
 * layout with four buttons and a country list, and resets the selection fields. In both branches
 * the commands are queued before addGroup, and items are positioned only when addGroup returns 0.
 */
/**
 * 国家画面(mode 6)。
 *
 * 两种界面:
 *   - {@code "prepare"} 建国准备菜单(查看/管理/审核/参与建国/退出建国/返回);
 *   - {@code "changecountry"} 换国界面(标签栏 + 国家列表 + 建国/上页/下页/返回按钮)。
 */


    /**
     * 进入 mode=6 国家画面。
     */
    public static void showCountryPanel() {
        GameScreen.skipFrame = true;
        mode = 6;
        // Example: with cityTime 0, deadline 5000 and elapsed 3000, the preparation menu is shown;
        // once elapsed reaches 5000, or if cityTime is negative, the change-country layout is
        // built instead.
        if (cityTime >= 0L && deadline > GameStateMachine.getElapsed()) {
            // ---- 建国准备菜单 ----
            screenState = 6;
            mode3 = 0;
            final String tabName = "prepare";
            final String[] items = {"prepare_city", "prepare_mana", "prepare_apply", "prepare_tool",
                    "prepare_join", "prepare_return", "prepare_quit"};

            // Example: with footerY 400 and ROW_HEIGHT 20, the height is 400-15-3-150-60-20 = 152.
            panelHeight = TipPanel.footerY - 15 - 3 - 150 - 60 - rowHeight;
            panelWidth = TipPanel.panelWidth - 15 - buttonWidth;

            // The menu is cleared before its commands are queued, so each entry rebuilds the
            // preparation menu from scratch.
            MenuManager.removeMenu(tabName, true);
            CommandQueue.addPositionedCommand(items[0], 8, 2545, 2545, "查看", buttonWidth);
            CommandQueue.addPositionedCommand(items[1], 8, 2823, 2823, "管理", buttonWidth);
            CommandQueue.addPositionedCommand(items[2], 8, 2898, 2898, "审核", buttonWidth);
            CommandQueue.addPositionedCommand(items[3], 8, 2545, 2545, "查看", buttonWidth);
            CommandQueue.addPositionedCommand(items[4], 8, 3274, 3274, "参与建国", wideButtonWidth);
            // The quit command uses items[6] and is queued before items[5], so queue order does
            // not follow array order.
            CommandQueue.addPositionedCommand(items[6], 8, 3676, 3676, "退出建国", wideButtonWidth);
            CommandQueue.addPositionedCommand(items[5], 8, 2547, 2547, "返回", buttonWidth);

            if (MenuManager.addGroup(tabName) == 0) {
                final int btnX = TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth;
                final int btnY0 = TipPanel.contentY + 5 + 25 + 1;
                MenuManager.addItemAt(tabName, items[0], btnX, btnY0);
                // Only the creator gets the three extra buttons, stacked 26 pixels apart (25 + 1)
                // starting 78 below btnY0. Example: with btnY0 40 they land at 118, 144 and 170.
                if (creatorName != null && creatorName.equals(PlayerInfo.getPlayerName())) {
                    MenuManager.addItemAt(tabName, items[1], btnX, btnY0 + 78);
                    MenuManager.addItemAt(tabName, items[2], btnX, btnY0 + 78 + 25 + 1);
                    MenuManager.addItemAt(tabName, items[3], btnX, btnY0 + 78 + 25 + 1 + 25 + 1);
                }
                // Other players get either quit or join in the bottom-left corner, depending on
                // hasOwner. If creatorName is null, neither branch runs and only the view and
                // return buttons are placed.
                if (creatorName != null && !creatorName.equals(PlayerInfo.getPlayerName())) {
                    if (hasOwner) {
                        MenuManager.addItemAt(tabName, items[6],
                                TipPanel.panelX + 5,
                                TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
                    } else {
                        MenuManager.addItemAt(tabName, items[4],
                                TipPanel.panelX + 5,
                                TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
                    }
                }
                MenuManager.addItemAt(tabName, items[5],
                        btnX,
                        TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
            }

            MenuManager.setSelectedByName(tabName, items[4]);
            return;
        }

        // ---- 换国界面 ----
        screenState = 0;
        changeCountryActive = true;
        layer = 1;
        // The request with arguments (1, 0) is sent before any of the layout below is built.
        sendNormalCountryRequest(1, 0);
        final String tabName = "changecountry";
        final String[] items = {"changecountry_create", "changecountry_up", "changecountry_down", "changecountry_return"};
        final int pageY = GameScreen2.getTileY(1876, 0);
        // 内容区 y,h
        final short contentY = (short) (TipPanel.contentY + pageY + 5);
        final short contentH = (short) (TipPanel.footerY - pageY - 10);
        // panelBounds2 = [x,y,w,h]
        panelBounds2 = new short[]{(short) (TipPanel.panelX + 5),
                contentY,
                (short) (TipPanel.panelWidth - 15),
                contentH
        };

        // 两个标签页
        final short[][] tabs = {{2381, 2380}, {2355, 2354}};
        TabStrip.removeTab(tabName);
        TabStrip.addTab(tabName, new short[]{
                (short) TipPanel.panelX,
                (short) TipPanel.contentY,
                (short) TipPanel.panelWidth,
                (short) TipPanel.footerY
        });
        for (int i = 0; i < tabs.length; i++) {
            TabStrip.addTabItem(tabName, tabs[i], "");
        }

        MenuManager.removeMenu(tabName, true);
        // Multiplying before dividing keeps precision. Example: BUTTON_WIDTH 60 gives 80.
        final int btnW = 4 * buttonWidth / 3;
        CommandQueue.addPositionedCommand(items[0], 8, 3114, 3114, "", btnW);
        CommandQueue.addPositionedCommand(items[1], 8, 2612, 2612, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[2], 8, 2617, 2617, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[3], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(tabName) == 0) {
            // Gap for spacing four buttons across the panel. Example: panelWidth 300 and
            // BUTTON_WIDTH 60 give (300-240-10)/3 = 16, so the down-page button sits at
            // panelX+5+16+60.
            final int cmdGap = (TipPanel.panelWidth - buttonWidth * 4 - 10) / 3;
            // The create button sits one row above the bottom row, which holds up, down and
            // return.
            final int cmdY = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * rowHeight;
            MenuManager.addItemAt(tabName, items[0], TipPanel.panelX + 5, cmdY);
            MenuManager.addItemAt(tabName, items[1],
                    TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
            MenuManager.addItemAt(tabName, items[2],
                    TipPanel.panelX + 5 + cmdGap + buttonWidth,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
            MenuManager.addItemAt(tabName, items[3],
                    TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
        }

        // 国家列表
        ListManager.removeList(tabName);
        // The list shares panelBounds2's x and y but is 5 narrower, and it leaves 10 plus two rows
        // free at the bottom so the buttons are not covered.
        ListManager.addList(tabName, new short[]{
                (short) (TipPanel.panelX + 5),
                panelBounds2[1],
                (short) (panelBounds2[2] - 5),
                (short) (panelBounds2[3] - 10 - 2 * rowHeight)
        });
        // Selection and label fields reset on every entry, with countryKind set to -1 rather than
        // 0.
        countrySelectState = 0;
        countryMinLabel = 0;
        countryMaxLabel = 0;
        countryKind = -1;
    }

/*
 * Runs the country screens as a state machine that is stepped once per frame. runCountryScreen
 * returns -1 while a screen stays open and 0 when the caller should close the country UI. The
 * static screenState picks between the country list, the registration form, the change dialog and
 * the preparation menu. Each sub-screen keeps its own step or mode byte, plus a cursor byte that
 * says whether input goes to a list or to a row of buttons. Menus, lists, tabs and scroll areas
 * are created and removed by string group name in MenuManager, ListManager, TabStrip and
 * ImageCache, so the same names must be used for both. Requests are written into named DataReader
 * buffers and queued through PacketBatch with a numeric payload type.
 */
/**
 * Country screens: the country list, registering a new country and the
 * country-creation preparation menu.
 */

    /**
     * Values of screenState. Any other value makes runCountryScreen do nothing but return -1.
     */
    private static final int SCREEN = 0, REGIST = 2, CHANGECOUNTRY = 4, PREPARE = 6;
    /**
     * countrySelectState: SEL_LIST routes keys to the country list, SEL_BTNS to the button row
     * under it.
     */
    private static final int SEL_LIST = 0, SEL_BTNS = 1;
    /**
     * One-based page number and page count. Paging back needs countryPage > 1 and paging forward
     * needs countryPage < countryPageCount. Both are zeroed when the list screen is left.
     */
    private static short countryPage, countryPageCount;
    /**
     * registStep: REGIST_EDIT is the form, REGIST_TIME the two confirmation dialogs, REGIST_FIEF
     * the city picker and REGIST_INTERNET a single confirmation dialog.
     */
    private static final int REGIST_EDIT = 0, REGIST_TIME = 1, REGIST_FIEF = 3, REGIST_INTERNET = 4;
    private static final int REGIST_CURSOR_LIST = 0, REGIST_CURSOR_BTNS = 1;
    /**
     * prepareMode: 0 is the main preparation menu. The constants select the member list, the
     * removal confirmation, the tool list, the agree/reject box and the wait for city data.
     */
    private static final int PREPARE_PLAYER = 1, PREPARE_APPLY = 2;
    private static final int PREPARE_FIEF = 3, PREPARE_CORP = 4, PREPARE_BATTLE3 = 5;
    static String leaderName2;

    /* ========== country selection screen ========== */

    public static int runCountryScreen() {
        // List screen. TipPanel.getActionState gates it: input is handled only in state 0, and
        // state 2 runs the action for the focused row or button. Setting state to 1 after a
        // request skips the action for that frame.
        if (screenState == SCREEN) {
            // Set when the menu or list reports an activation during this same frame, so the
            // action block below runs even though state is not 2.
            int reopen = 0;
            int state = TipPanel.getActionState();
            final String groupName = "changecountry";

            if (state == 0) {
                // The tab is compared before and after key handling. A change means this frame
                // loads the new tab instead of handling list input.
                byte prevKind = countryKind;
                TabStrip.handleKey(groupName, 3);
                countryKind = (byte) TabStrip.getSelectedIndex(groupName);

                if (prevKind == countryKind) {
                    // Key 262144 jumps focus to the last occupied button slot. With four buttons,
                    // firstFreeSlot gives 4 and slot 3 is selected, which is the exit button.
                    // Returning -1 straight away stops the same key from being handled again
                    // below.
                    if (WindowRegistry.isKeyPressed(262144)) {
                        countrySelectState = SEL_BTNS;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(groupName,
                                MenuManager.firstFreeSlot(groupName) - 1);
                        WindowRegistry.clearInput();
                        return -1;
                    }
                    // From the leftmost button (slot 0), key 1 moves focus back into the list.
                    if (countrySelectState == SEL_BTNS
                            && MenuManager.getSelected(groupName) == 0
                            && (WindowRegistry.isKeyPressed(1)
                            || WindowRegistry.isKeyHeld(1))) {
                        countrySelectState = SEL_LIST;
                        WindowRegistry.clearInput();
                    }

                    // Poll mode 3 is used while the buttons hold focus and 2 otherwise. A result
                    // ending in "2" is treated as activation; one ending in "1" moves focus to the
                    // buttons.
                    String selected = MenuManager.pollSelection(groupName,
                            countrySelectState == SEL_BTNS ? 3 : 2);
                    if (selected.endsWith("2")) {
                        reopen = 1;
                        WindowRegistry.clearInput();
                    } else if (selected.endsWith("1")) {
                        countrySelectState = SEL_BTNS;
                        return -1;
                    }

                    int item;
                    // An empty list forces focus onto the buttons. Otherwise handleInput's return
                    // is read as follows: equal to the item count means the cursor moved past the
                    // last row, so focus goes to the buttons; -100 or less returns focus to the
                    // list; 10000 or more activates the row.
                    if ((item = ListManager.getItemCount(groupName)) <= 0) {
                        countrySelectState = SEL_BTNS;
                    } else if ((item = ListManager.handleInput(groupName,
                            countrySelectState == 0 ? 3 : 2)) == ListManager.getItemCount(groupName)
                            && countrySelectState == 0) {
                        countrySelectState = SEL_BTNS;
                    } else if (item <= -100) {
                        countrySelectState = SEL_LIST;
                    } else if (item >= 10000) {
                        countrySelectState = 0;
                        reopen = 1;
                    }
                } else if (countryKind == 0 && !changeCountryActive) {
                    ListManager.removeItems(groupName);
                    changeCountryActive = true;
                    state = 1;
                    layer = (byte) 1;
                    sendNormalCountryRequest(1, 0);
                } else if (countryKind == 1 && !builderListed) {
                    ListManager.removeItems(groupName);
                    builderListed = true;
                    state = 1;
                    layer = (byte) 1;
                    sendNormalCountryRequest(1, 2);
                }
            }

            // Action block, reached by state 2 or by an activation found above in this frame.
            if (state == 2 || reopen != 0) {
                if (countrySelectState == 0) {
                    // The selected row indexes the per-row arrays of the current tab. Both
                    // branches show the same waiting dialog (string 1905) after sending.
                    int item = ListManager.getSelected(groupName);
                    if (countryKind == 0) {
                        cityStep = (byte) 1;
                        sendCountryInfoRequest(countryIds[item], null, 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1905, "di_提示请国详情", null));
                    } else if (countryKind == 1) {
                        requestCreateCountry(-1L, builderNames[item]);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1905, "di_提示请国详情", null));
                    }
                } else if (countrySelectState == 1) {
                    byte btnIdx = MenuManager.getSelected(groupName);
                    // Button 0 opens the registration form only after three checks, in this order:
                    // the player's title text must not equal localized string 330, the record
                    // count for id 112 must be positive, and ItemStore.filteredIds(3, 1) must not
                    // be empty. The first failing check shows its message and stops.
                    if (btnIdx == 0) {
                        if (SessionConfig.lookupText(PlayerInfo.getIndex())
                                .equals(LocaleStrings.localize(330, "di_国王", null))) {
                            TipPanel.showSureDialog(LocaleStrings.localize(504, "di_提示已是国王", null));
                        } else if (RecordDatabase.sumCountsForId(112L) <= 0) {
                            TipPanel.setTipVisible(true);
                            TipPanel.showDialog(LocaleStrings.localize(505, "di_提示没有玉玺", null), 1);
                        } else if (ItemStore.filteredIds(3, 1).length <= 0) {
                            TipPanel.showSureDialog(LocaleStrings.localize(506, "di_提示需要县城", null));
                        } else {
                            screenState = REGIST;
                            registStep = 0;
                            final String regGroup = "regist";
                            final String[] itemNames = {
                                    "regist_name", "regist_flag", "regist_city",
                                    "regist_annoice", "regist_create", "regist_return"
                            };
                            // Example: lineHeight 14, frame 11 height 18 and rowHeight 24 give
                            // lineSpacing 24. panelHeight is then bodyHeight - 10 - 120 - 5 for
                            // the scroll area under the five rows.
                            panelWidth = TipPanel.panelWidth - 10;
                            bodyHeight = TipPanel.footerY - 15 - rowHeight;
                            if ((lineSpacing = (short) lineHeight) < TipPanel.getFrameHeight(11)) {
                                lineSpacing = (short) TipPanel.getFrameHeight(11);
                            }
                            if (lineSpacing < rowHeight) {
                                lineSpacing = (short) rowHeight;
                            }
                            panelHeight = bodyHeight - 10 - 5 * lineSpacing - 5;

                            int fontHeight = TipPanel.getFrameHeight(11);
                            // Labels are drawn to the left of the fields, so fields start
                            // titleWidth past the panel edge. Example: panelWidth 220 and
                            // titleWidth 60 give valueX 150, and with buttonWidth 60 fieldWidth is
                            // 85, which leaves room for the city button and a 5 px gap.
                            int titleWidth = UiDraw.stringWidth(LocaleStrings.localize(510, "di_建国宣言", null));
                            int valueX = panelWidth - 10 - titleWidth;
                            int fieldWidth = valueX - buttonWidth - 5;

                            // The old group is removed first, so opening the form again does not
                            // stack duplicate commands. Type 11 commands are text fields; type 8
                            // commands are buttons with image ids and a label.
                            MenuManager.removeMenu(regGroup, true);
                            CommandQueue.addPositionedCommand(itemNames[0], 11, -1, -1, "", fieldWidth);
                            CommandQueue.addPositionedCommand(itemNames[1], 11, -1, -1, "", fieldWidth);
                            CommandQueue.addPositionedCommand(itemNames[2], 8, 3250, 3250,
                                    "城池", buttonWidth);
                            CommandQueue.addPositionedCommand(itemNames[3], 11, -1, -1, "", valueX);
                            CommandQueue.addPositionedCommand(itemNames[4], 8, 2895, 2895,
                                    "确定建国", wideButtonWidth);
                            CommandQueue.addPositionedCommand(itemNames[5], 8, 2547, 2547, "", buttonWidth);

                            // Item positions are set only when addGroup returns 0.
                            if (MenuManager.addGroup(regGroup) == 0) {
                                int labelX = TipPanel.panelX + 10 + titleWidth;
                                int topY = TipPanel.contentY + 10;
                                // Centres text of the frame 11 height inside a row. For example
                                // (24 - 18) / 2 = 3 px down.
                                int textOffset = (lineSpacing - fontHeight) / 2;
                                MenuManager.addItemAt(regGroup, itemNames[0],
                                        labelX, topY + textOffset);
                                MenuManager.addItemAt(regGroup, itemNames[1],
                                        labelX, topY + lineSpacing + textOffset);
                                // The city button sits on row 2, just right of the field width,
                                // and gets no text offset because it is a button.
                                MenuManager.addItemAt(regGroup, itemNames[2],
                                        labelX + fieldWidth, topY + 2 * lineSpacing);
                                MenuManager.addItemAt(regGroup, itemNames[3],
                                        labelX, topY + 3 * lineSpacing + textOffset);
                                // Create goes in the bottom-left corner and return in the
                                // bottom-right, each inset 5 px.
                                MenuManager.addItemAt(regGroup, itemNames[4],
                                        TipPanel.panelX + 5,
                                        TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
                                MenuManager.addItemAt(regGroup, itemNames[5],
                                        TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                                        TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight);
                            }

                            ImageCache.removeEntry(regGroup);
                            // Scroll area below the five rows, given as x, y, width and height.
                            // The next call sets its content size to three lines plus the wrapped
                            // height of string 511.
                            ImageCache.addEntry(regGroup, new short[]{
                                    (short) (TipPanel.panelX + 10),
                                    (short) (TipPanel.contentY + 15 + 5 * lineSpacing),
                                    (short) panelWidth, (short) panelHeight});
                            int cityLabelY = 3 * lineHeight + TipPanel.measureText(
                                    LocaleStrings.localize(511, "di_建国国都", null), panelWidth - 10);
                            ImageCache.setSize(regGroup, panelWidth, cityLabelY);

                            // Every opening of the form starts empty, so nothing entered in an
                            // earlier attempt carries over.
                            registCursor = 0;
                            registName = "";
                            registFlag = "";
                            registCapitalText = "";
                            registAnnounce = "";
                            selectedCityId = -1L;
                        }
                    } else if (btnIdx == 1) {
                        if (countryPage > 1) {
                            if (countryKind == 0) {
                                ListManager.removeItems(groupName);
                                changeCountryActive = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage - 1, 0);
                            } else {
                                ListManager.removeItems(groupName);
                                builderListed = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage - 1, 2);
                            }
                        }
                    } else if (btnIdx == 2) {
                        if (countryPage < countryPageCount) {
                            if (countryKind == 0) {
                                ListManager.removeItems(groupName);
                                changeCountryActive = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage + 1, 0);
                            } else {
                                ListManager.removeItems(groupName);
                                builderListed = true;
                                state = 1;
                                layer = (byte) 1;
                                sendNormalCountryRequest(countryPage + 1, 2);
                            }
                        }
                    } else if (btnIdx == 3) {
                        countryPage = countryPageCount = 0;
                        countryNames = null;
                        countryCodes = null;
                        countryColors = null;
                        TabStrip.removeTab("changecountry");
                        ListManager.removeList("changecountry");
                        MenuManager.removeMenu("changecountry", true);
                        return 0;
                    }
                }
            }
            if ((changeCountryActive && countryKind == 0)
                    || (builderListed && countryKind == 1)) {
                TipPanel.enableGlass();
            }
            return -1;
        }

        int result;
        // Registration screen. Its result is -1 to stay, 0 to go back to the list and 1 to close
        // the country UI.
        if (screenState == REGIST) {
            if (registStep == REGIST_EDIT) {
                result = -1;
                String regGroup = "regist";
                int pick;
                // Dragging in the scroll area can report 1 or 2, which puts list focus on row 3 or
                // row 4.
                if ((pick = ImageCache.handleDrag("regist",
                        registCursor == REGIST_CURSOR_BTNS ? 3 : 2)) == 1) {
                    registCursor = REGIST_CURSOR_LIST;
                    MenuManager.setSelected(regGroup, 3);
                    WindowRegistry.clearInput();
                } else if (pick == 2) {
                    registCursor = REGIST_CURSOR_LIST;
                    MenuManager.setSelected(regGroup, 4);
                    WindowRegistry.clearInput();
                }

                // True when element 3 of the entry (the area height passed in) is below element 7.
                // Only then can keys 2 and 1 move focus from rows 3 or 4 to the buttons.
                boolean changed = ImageCache.getEntry(regGroup)[3]
                        < ImageCache.getEntry(regGroup)[7];
                // Input window text is copied in every frame. Empty window text never overwrites a
                // stored value, so a value cannot be cleared back to empty from here.
                String nameText = WindowRegistry.getWindowText("name");
                String flagText = WindowRegistry.getWindowText("flag");
                String annoiceText = WindowRegistry.getWindowText("annoice");
                if (!nameText.equals("") && !nameText.equals(registName)) registName = nameText;
                if (!flagText.equals("") && !flagText.equals(registFlag)) registFlag = flagText;
                if (!annoiceText.equals("") && !annoiceText.equals(registAnnounce)) {
                    registAnnounce = annoiceText;
                }

                byte choice = MenuManager.getSelected(regGroup);
                if (registCursor == REGIST_CURSOR_LIST && changed) {
                    if (choice == 3 && WindowRegistry.isKeyPressed(2)) {
                        registCursor = REGIST_CURSOR_BTNS;
                    } else if (choice == 4 && WindowRegistry.isKeyPressed(1)) {
                        registCursor = REGIST_CURSOR_BTNS;
                    }
                }

                // Key 131072 selects the second-to-last slot (create) and key 262144 the last slot
                // (return), without activating either.
                if (WindowRegistry.isKeyPressed(131072)) {
                    MenuManager.setSelected(regGroup,
                            MenuManager.firstFreeSlot(regGroup) - 2);
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    MenuManager.setSelected(regGroup,
                            MenuManager.firstFreeSlot(regGroup) - 1);
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else {
                    String sel = MenuManager.pollSelection(regGroup,
                            registCursor == REGIST_CURSOR_LIST ? 3 : 2);
                    if (sel.endsWith("2")) {
                        // The choice indexes follow the itemNames order: name, flag, city,
                        // announcement, create, return.
                        if (choice == 0) {
                            WindowRegistry.addWindow("name",
                                    LocaleStrings.localize(512, "di_标题输入国名", null),
                                    registName, 0, 3, 16, 0, false);
                        } else if (choice == 1) {
                            WindowRegistry.addWindow("flag", "输入国号",
                                    registFlag, 0, 0, 1, 0, false);
                        } else if (choice == 2) {
                            // City selection is handed to FiefScreen. Its outcome is read in the
                            // REGIST_FIEF step.
                            FiefScreen.setupList(2, 1);
                            registStep = REGIST_FIEF;
                        } else if (choice == 3) {
                            WindowRegistry.addWindow("annoice",
                                    LocaleStrings.localize(513, "di_标题建国宣言", null),
                                    registAnnounce, 0, 0, 25, 0, false);
                        } else if (choice == 4) {
                            // Checks run in order and stop at the first failure. For example, a
                            // name "AB" with the flag set passes the empty checks and is stopped
                            // by the length check. The city must be picked and must have a kind of
                            // 3 or less.
                            if (registName.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(514, "di_提示国名为空", null));
                            } else if (registFlag.equals("")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(515, "di_提示国号为空", null));
                            } else if (registName.length() < 3) {
                                TipPanel.showSureDialog("国名长度不能少于3位");
                            } else if (selectedCityId < 0L) {
                                TipPanel.showSureDialog(LocaleStrings.localize(516, "di_提示选择县城", null));
                            } else if (ItemStore.getKind(selectedCityId) > 3) {
                                TipPanel.showSureDialog(LocaleStrings.localize(516, "di_提示选择县城", null));
                            } else {
                                // A valid form goes to the two confirmation dialogs, starting with
                                // dialog 517.
                                createStep = 0;
                                registStep = REGIST_TIME;
                                TipPanel.showDialog(LocaleStrings.localize(517, "di_提示建国时间", null), 0);
                            }
                        } else if (choice == 5) {
                            MenuManager.removeMenu(regGroup, true);
                            result = 0;
                        }
                    }
                }
            } else if (registStep == REGIST_FIEF) {
                int fiefState;
                // From the picker, 0 goes back to the form unchanged and 1 stores the chosen city
                // id and its name. Any other value keeps the picker open.
                if ((fiefState = FiefScreen.processInput()) == 0) {
                    registStep = REGIST_EDIT;
                } else if (fiefState == 1) {
                    selectedCityId = FiefScreen.getSelectedCityId();
                    registCapitalText = ItemStore.getName(selectedCityId);
                    registStep = REGIST_EDIT;
                }
                result = -1;
            } else if (registStep == REGIST_TIME) {
                int dialogResult;
                // checkTipResult 0 is read as confirm and 1 as cancel. The first confirm shows the
                // cost dialog; the second sends the request.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    if (createStep == 0) {
                        createStep = 1;
                        TipPanel.showDialog(LocaleStrings.localize(507, "di_提示建国消耗", null), 0);
                    } else if (createStep == 1) {
                        // The step returns to the form before sending, so the form is shown again
                        // once the waiting dialog goes away.
                        registStep = REGIST_EDIT;
                        createStep = 0;
                        long cityCopy = selectedCityId;
                        String nameCopy = registName;
                        String flagCopy = registFlag;
                        String announceCopy = registAnnounce;

                        String flagArg = flagCopy;
                        String nameArg = nameCopy;
                        long cityArg = cityCopy;
                        final String requestName = "reqCreateCountry";
                        // Payload 5184 is the city id as a long followed by the name, flag and
                        // announcement strings. The receiver must read them in this order.
                        DataReader.createOutput(requestName);
                        DataReader.writeLong(requestName, cityArg);
                        DataReader.writeUTF(requestName, nameArg);
                        DataReader.writeUTF(requestName, flagArg);
                        DataReader.writeUTF(requestName, announceCopy);
                        byte[] payload = DataReader.toByteArray(requestName);
                        DataReader.closeOutput(requestName);
                        PacketBatch.addPayload((short) 5184, payload);
                        TipPanel.showInfoDialog(LocaleStrings.localize(508, "di_联网建国申请", null));
                    }
                } else if (dialogResult == 1) {
                    registStep = REGIST_EDIT;
                }
                result = -1;
            } else if (registStep == REGIST_INTERNET) {
                int dialogResult;
                result = -1;
                // Confirm sends a create request under the player's own name; cancel returns 1,
                // which closes the country UI.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    requestCreateCountry(-1L, PlayerInfo.getPlayerName());
                    TipPanel.showInfoDialog(LocaleStrings.localize(509, "di_联网建国信息", null));
                } else if (dialogResult == 1) {
                    result = 1;
                }
            } else {
                result = -1;
            }

            // 0 returns to the country list; 1 makes runCountryScreen return 0.
            if (result == 0) {
                screenState = SCREEN;
            } else if (result == 1) {
                return 0;
            }
        } else if (screenState == CHANGECOUNTRY) {
            int updated;
            // The change dialog uses the same result values: 0 back to the list, 1 close.
            if ((updated = updateChangeDialog()) == 0) {
                screenState = SCREEN;
            } else if (updated == 1) {
                return 0;
            }
        } else if (screenState == PREPARE) {
            int result2;
            // Main preparation menu. A polled result is an item name with a one-character suffix,
            // so a name is compared only after that suffix is removed.
            if (prepareMode == 0) {
                final String groupName = "prepare";
                final String[] items = {
                        "prepare_city", "prepare_mana", "prepare_apply", "prepare_tool",
                        "prepare_join", "prepare_return", "prepare_quit"
                };

                // Key 262144 moves the selection to the last item (quit) without activating it.
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(groupName,
                            MenuManager.firstFreeSlot(groupName) - 1);
                    WindowRegistry.clearInput();
                }

                String selected = MenuManager.pollSelection(groupName, 3);
                if (selected.endsWith("2")) {
                    String itemName = selected.substring(0, selected.length() - 1);

                    // With an owner and the city stored locally, status 0 opens the battle screen
                    // directly (state 10) and status 1 requests city data with type 0; other
                    // statuses do nothing. Otherwise a type 1 request is sent and the menu waits
                    // in PREPARE_BATTLE3.
                    if (itemName.equals(items[0])) {
                        long cityKey = cityId;
                        if (hasOwner) {
                            if (ItemStore.findIndex(cityKey) >= 0) {
                                int status = ItemStore.getStatus(cityKey);
                                if (status == 0) {
                                    BattleScreen.setCityId(cityKey);
                                    BattleScreen.clearAll();
                                    GameStateMachine.setState(10);
                                } else if (status == 1) {
                                    BattleScreen.setRequestType(0);
                                    BattleScreen.requestCityInfo(0, cityKey, null);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
                                }
                            } else {
                                BattleScreen.setRequestType(1);
                                BattleScreen.requestCityInfo(1, cityKey, null);
                                BattleScreen.setPendingFlag((byte) 1);
                                prepareMode = PREPARE_BATTLE3;
                                TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
                            }
                        } else {
                            BattleScreen.setRequestType(1);
                            BattleScreen.requestCityInfo(1, cityKey, null);
                            BattleScreen.setPendingFlag((byte) 1);
                            prepareMode = PREPARE_BATTLE3;
                            TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
                        }
                        result2 = -1;
                    } else if (itemName.equals(items[1])) {
                        // Member list: mark the request as pending, ask for page 1 and switch to
                        // the list mode.
                        applyPending = true;
                        requestCountryCreateRoleList(cityTime, null, 1);
                        prepareMode = PREPARE_PLAYER;
                        setMemberType(0);
                        result2 = -1;
                    } else if (itemName.equals(items[2])) {
                        // Applicant list: same flow as the member list, but page 1 comes from
                        // requestApplyRoleList.
                        requestApplyRoleList(1);
                        applyPending = true;
                        prepareMode = PREPARE_PLAYER;
                        setMemberType(1);
                        result2 = -1;
                    } else if (itemName.equals(items[3])) {
                        prepareMode = PREPARE_FIEF;
                        // The tool list sits under a header as tall as image 1876, with a 5 px
                        // margin.
                        int headerH = GameScreen2.getTileY(1876, 0);
                        panelBounds2 = new short[]{
                                (short) (TipPanel.panelX + 5),
                                (short) (TipPanel.contentY + headerH + 5),
                                (short) (TipPanel.panelWidth - 15),
                                (short) (TipPanel.footerY - headerH - 10)
                        };
                        // List height left above the button row.
                        bodyHeight = panelBounds2[3] - rowHeight - 5;

                        String toolGroup = "preparetool";
                        String[] toolItems = {
                                "preparetool_up", "preparetool_page",
                                "preparetool_down", "preparetool_return"
                        };
                        // Three tool tabs, each given a pair of icon ids. Tab index i matches
                        // ownItemIds[i] and ownItemNames[i].
                        short[][] toolIcons = {{3783, 3782}, {3784, 3780}, {3785, 3781}};
                        String[] toolLabels = {"虎符", "印绶", "令牌"};

                        TabStrip.removeTab(toolGroup);
                        TabStrip.addTab(toolGroup, new short[]{
                                (short) TipPanel.panelX, (short) TipPanel.contentY,
                                (short) TipPanel.panelWidth, (short) TipPanel.footerY});
                        for (int i = 0; i < toolIcons.length; i++) {
                            TabStrip.addTabItem(toolGroup, toolIcons[i], null);
                        }

                        MenuManager.removeMenu(toolGroup, true);
                        CommandQueue.addPositionedCommand(toolItems[0], 8, 2612, 2612,
                                "上一页", buttonWidth);
                        CommandQueue.addPositionedCommand(toolItems[1], 8, -1, -1,
                                "0/0", buttonWidth);
                        CommandQueue.addPositionedCommand(toolItems[2], 8, 2617, 2617,
                                "下一页", buttonWidth);
                        CommandQueue.addPositionedCommand(toolItems[3], 8, 2547, 2547,
                                "", buttonWidth);

                        if (MenuManager.addGroup(toolGroup) == 0) {
                            int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                            int buttonX = TipPanel.panelX + 5;
                            // Spreads four buttons across the panel. Example: width 300 and
                            // buttonWidth 60 give gap (300 - 240 - 10) / 3 = 16, so buttons start
                            // at offsets 0, 76, 152 and 228 from panelX + 5.
                            int gap = (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
                            MenuManager.addItemAt(toolGroup, toolItems[0], buttonX, buttonY);
                            MenuManager.addItemAt(toolGroup, toolItems[1],
                                    buttonX + buttonWidth + gap, buttonY);
                            MenuManager.addItemAt(toolGroup, toolItems[2],
                                    buttonX + 2 * (buttonWidth + gap), buttonY);
                            MenuManager.addItemAt(toolGroup, toolItems[3],
                                    buttonX + 3 * (buttonWidth + gap), buttonY);
                        }

                        layoutToolList();
                        // toolIndex -1 makes the next frame see a tab change and load the selected
                        // tab.
                        toolStep = 0;
                        toolIndex = -1;
                        result2 = -1;
                    } else if (itemName.equals(items[4])) {
                        // Join sends its request and leaves the menu in the same frame.
                        requestCreateCountry(cityTime, null);
                        TipPanel.showInfoDialog(LocaleStrings.localize(523, "di_提示参与建国", null));
                        result2 = 0;
                    } else if (itemName.equals(items[5])) {
                        MenuManager.removeMenu(groupName, true);
                        result2 = 0;
                    } else if (itemName.equals(items[6])) {
                        // Quit sends payload 5199 holding a single zero byte.
                        PacketBatch.addPayload((short) 5199, new byte[]{0});
                        TipPanel.showInfoDialog(LocaleStrings.localize(524, "di_提示退出建国", null));
                        result2 = 0;
                    } else {
                        result2 = -1;
                    }
                } else {
                    result2 = -1;
                }
            } else if (prepareMode == PREPARE_PLAYER) {
                // Member list mode uses the same focus pattern as the country list, with
                // memberToggle as the cursor.
                int state = TipPanel.getActionState();
                final String groupName = "prepareMem";

                if (state == 0) {
                    if (memberToggle == 1) {
                        byte choice = MenuManager.getSelected(groupName);
                        if ((WindowRegistry.isKeyPressed(1)
                                || WindowRegistry.isKeyHeld(1)) && choice == 0) {
                            memberToggle = 0;
                            WindowRegistry.clearInput();
                        }
                    }
                    if (WindowRegistry.isKeyPressed(262144)) {
                        memberToggle = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected(groupName,
                                MenuManager.firstFreeSlot(groupName) - 1);
                        WindowRegistry.clearInput();
                    } else {
                        String selected = MenuManager.pollSelection(groupName,
                                memberToggle == 1 ? 3 : 2);
                        if (selected.endsWith("2")) {
                            state = 2;
                        } else if (selected.endsWith("1")) {
                            memberToggle = 1;
                        }

                        int item = ListManager.handleInput(groupName, memberToggle == 0 ? 3 : 2);
                        if (ListManager.getItemCount(groupName) <= 0 && memberToggle == 0) {
                            memberToggle = 1;
                        } else if (item == ListManager.getItemCount(groupName)
                                && memberToggle == 0) {
                            memberToggle = 1;
                            WindowRegistry.clearInput();
                        } else if (item <= -100) {
                            memberToggle = 0;
                        } else if (item >= 10000) {
                            memberToggle = 0;
                            state = 2;
                        }
                    }
                }

                // A list row acts according to applyState. In the button row, 0 pages back, 2
                // pages forward and 3 returns to the main menu; other slots do nothing.
                if (state == 2) {
                    if (memberToggle == 0) {
                        int index = ListManager.getSelected(groupName);
                        if (applyState == 0) {
                            prepareMode = PREPARE_APPLY;
                            // The dialog text has the selected member's name filled into its
                            // placeholder. The removal is sent only when PREPARE_APPLY sees a
                            // confirm.
                            TipPanel.showDialog(LocaleStrings.localize(533, "re_提示确定剔除",
                                    new String[][]{{"君主名", memberNames[index]}}), 0);
                        } else if (applyState == 1) {
                            String applyGroup = "prepareapply";
                            String[] applyItems = {
                                    "prepareapply_agree", "prepareapply_rejust", "prepareapply_return"
                            };
                            String[] applyLabels = {"同意", "拒绝", "返回"};
                            short[] applyIconA = {3494, 3493, 2938};
                            short[] applyIconB = {3494, 3493, 2938};
                            MenuManager.removeMenu(applyGroup, true);
                            for (int i = 0; i < applyItems.length; i++) {
                                CommandQueue.addPositionedCommand(applyItems[i], 7,
                                        applyIconA[i], applyIconB[i], applyLabels[i], buttonWidth);
                            }
                            // The box holds three rows of frame 7 height plus 10 px and is centred
                            // on screen. For example, screenWidth 240 and wideButtonWidth 100 give
                            // x = 70.
                            int boxHeight = 3 * TipPanel.getFrameHeight(7) + 10;
                            if (MenuManager.addMenu(applyGroup,
                                    (screenWidth - wideButtonWidth) / 2,
                                    (screenHeight - boxHeight) / 2,
                                    wideButtonWidth, boxHeight) == 0) {
                                for (int j = 0; j < applyItems.length; j++) {
                                    MenuManager.addItem(applyGroup, applyItems[j]);
                                }
                            }
                            prepareMode = PREPARE_CORP;
                        }
                    } else if (memberToggle == 1) {
                        byte choice;
                        if ((choice = MenuManager.getSelected(groupName)) == 0) {
                            if (memberPage > 1 && !applyPending) {
                                applyPending = true;
                                ListManager.removeItems(groupName);
                                if (applyState == 0) {
                                    requestCountryCreateRoleList(cityTime, null, memberPage - 1);
                                } else if (applyState == 1) {
                                    requestApplyRoleList(memberPage - 1);
                                }
                            }
                        } else if (choice == 2) {
                            if (memberPage < memberCount && !applyPending) {
                                applyPending = true;
                                ListManager.removeItems(groupName);
                                if (applyState == 0) {
                                    requestCountryCreateRoleList(cityTime, null, memberPage + 1);
                                } else if (applyState == 1) {
                                    requestApplyRoleList(memberPage + 1);
                                }
                            }
                        } else if (choice == 3) {
                            MenuManager.removeMenu(groupName, true);
                            ListManager.removeList(groupName);
                            prepareMode = 0;
                        }
                    }
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_APPLY) {
                int dialogResult;
                // Confirm sends payload 5200: a flag byte 1 and the name when the name is not
                // null, otherwise flag 0 and a long -1, then the current page as a short. Both
                // confirm and cancel return to the member list.
                if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                    String memberName = memberNames[ListManager.getSelected("prepareMem")];
                    {
                        short pageCopy = memberPage;
                        final String name = memberName;
                        long noCity = -1L;
                        final String requestName = "reqCountryCreateMemCtrl";
                        DataReader.createOutput(requestName);
                        if (name != null) {
                            DataReader.writeByte(requestName, (byte) 1);
                            DataReader.writeUTF(requestName, name);
                        } else {
                            DataReader.writeByte(requestName, (byte) 0);
                            DataReader.writeLong(requestName, noCity);
                        }
                        DataReader.writeShort(requestName, (short) pageCopy);
                        byte[] payload = DataReader.toByteArray(requestName);
                        DataReader.closeOutput(requestName);
                        PacketBatch.addPayload((short) 5200, payload);
                    }
                    TipPanel.showInfoDialog(LocaleStrings.localize(522, "di_联网剔除成员", null));
                    prepareMode = PREPARE_PLAYER;
                } else if (dialogResult == 1) {
                    prepareMode = PREPARE_PLAYER;
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_FIEF) {
                // Tool list mode. Its focus handling matches the member list, with toolStep as the
                // cursor.
                final String groupName = "preparetool";
                int pressed = 0;
                int state;

                if ((state = TipPanel.getActionState()) == 0) {
                    byte prevIndex = toolIndex;
                    TabStrip.handleKey(groupName, 3);
                    toolIndex = (byte) TabStrip.getSelectedIndex(groupName);

                    if (prevIndex == toolIndex) {
                        if (toolStep == 1
                                && MenuManager.getSelected(groupName) == 0
                                && (WindowRegistry.isKeyPressed(1)
                                || WindowRegistry.isKeyHeld(1))) {
                            toolStep = 0;
                            WindowRegistry.clearInput();
                        }
                        if (WindowRegistry.isKeyPressed(262144)) {
                            toolStep = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(groupName,
                                    MenuManager.firstFreeSlot(groupName) - 1);
                            WindowRegistry.clearInput();
                        } else {
                            String selected = MenuManager.pollSelection(groupName,
                                    toolStep == 1 ? 3 : 2);
                            if (selected.endsWith("1")) {
                                toolStep = 1;
                                WindowRegistry.clearInput();
                            } else {
                                if (selected.endsWith("2")) {
                                    pressed = 1;
                                    WindowRegistry.clearInput();
                                }

                                int item = ListManager.handleInput(groupName, toolStep == 0 ? 3 : 2);
                                if (ListManager.getItemCount(groupName) > 0 || toolStep != 0) {
                                    if (item == ListManager.getItemCount(groupName)
                                            && toolStep == 0) {
                                        toolStep = 1;
                                        WindowRegistry.clearInput();
                                    } else if (item <= -100) {
                                        toolStep = 0;
                                    } else if (item >= 10000) {
                                        toolStep = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        // 切换道具目录
                        if (ownItemNames == null || ownItemNames[toolIndex] == null) {
                            // A tab without cached names requests its stored current page, or page
                            // 1 if nothing is stored. A tab that has names is laid out again from
                            // the cache.
                            short level = 1;
                            if (ownItemIds != null && ownItemIds[toolIndex] != null) {
                                level = ownItemIds[toolIndex][1];
                            }
                            requestOwnItemRoleList(level, toolIndex);
                            hasTools = true;
                            ListManager.removeItems(groupName);
                        } else {
                            layoutToolList();
                            hasTools = false;
                        }
                    }
                }

                // Button actions read ownItemIds[toolIndex], so they need that tab's page data to
                // be present. Back needs page > 1 and forward needs page < ownItemIds[tab][0].
                if (state == 2 || pressed != 0) {
                    if (toolStep == 1) {
                        byte navIdx = MenuManager.getSelected(groupName);
                        short level = ownItemIds[toolIndex][1];
                        if (navIdx == 0) {
                            if (level > 1) {
                                requestOwnItemRoleList(level - 1, toolIndex);
                                hasTools = true;
                                ListManager.removeItems(groupName);
                            }
                        } else if (navIdx == 2) {
                            if (level < ownItemIds[toolIndex][0]) {
                                requestOwnItemRoleList(level + 1, toolIndex);
                                hasTools = true;
                                ListManager.removeItems(groupName);
                            }
                        } else if (navIdx == 3) {
                            // Leaving the tool list drops the cached pages, so the next opening
                            // loads them again.
                            MenuManager.removeMenu(groupName, true);
                            TabStrip.removeTab(groupName);
                            ListManager.removeList(groupName);
                            ownItemNames = null;
                            ownItemIds = null;
                            prepareMode = 0;
                        }
                    }
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_CORP) {
                final String groupName = "prepareapply";
                int outcome;
                // Agree (0) and reject (1) send requestCountryRoleList with action 0 or 1 for the
                // selected member and page. Return (2) removes the box. All three go back to the
                // member list.
                String selected = MenuManager.pollSelection("prepareapply", 3);
                if (selected.endsWith("2")) {
                    byte choice;
                    if ((choice = MenuManager.getSelected(groupName)) == 0) {
                        requestCountryRoleList(0, -1L,
                                memberNames[ListManager.getSelected("prepareMem")], memberPage);
                        TipPanel.showInfoDialog(LocaleStrings.localize(531, "di_联网同意参与", null));
                        outcome = 0;
                    } else if (choice == 1) {
                        requestCountryRoleList(1, -1L,
                                memberNames[ListManager.getSelected("prepareMem")], memberPage);
                        TipPanel.showInfoDialog(LocaleStrings.localize(532, "di_联网拒绝参与", null));
                        outcome = 0;
                    } else if (choice == 2) {
                        MenuManager.removeMenu(groupName, true);
                        outcome = 0;
                    } else {
                        outcome = -1;
                    }
                } else {
                    outcome = -1;
                }
                if (outcome == 0) {
                    prepareMode = PREPARE_PLAYER;
                }
                result2 = -1;
            } else if (prepareMode == PREPARE_BATTLE3) {
                // The menu waits until the battle screen reports a result or its input poll
                // returns 0, and then returns to the main preparation menu.
                if (BattleScreen.getLastResult() != 0) {
                    prepareMode = 0;
                    result2 = -1;
                } else if (BattleScreen.pollPlayerInput() == 0) {
                    prepareMode = 0;
                    result2 = -1;
                } else {
                    result2 = -1;
                }
            } else {
                result2 = -1;
            }

            // Leaving the preparation menu closes everything when the city has an owner, and
            // otherwise goes back to the country list.
            if (result2 == 0) {
                if (hasOwner) return 0;
                screenState = SCREEN;
            }
        }
        // Every branch that does not close the UI ends here, so the caller keeps calling on the
        // next frame.
        return -1;
    }

/*
 * Draws and steers the country screens that one static state picks: screenState chooses the
 * country list (0), the founding form (2), the change dialog (4) or the preparation views (6), and
 * prepareMode picks the sub-view inside 6. Every field is static and shared. renderScreen and the
 * other render methods only read that state. updateChangeDialog moves changeState forward based on
 * dialog results, and beginChange resets it. Lists and menus are looked up by string name
 * ("changecountry", "prepareMem", "preparetool"), so setMemberType and layoutToolList must build
 * them before the render methods read their geometry arrays. In those arrays, [0..3] are x, y,
 * width and height, [4] is the scroll offset and [5] is the total content height.
 */
// Country change, country founding, country preparation and tool list screens: their layout,
// their drawing and the dialog state that drives them.

  /**
   * Draws whichever screen screenState and its sub-state select. It does not change state, so it
   * can be called every frame.
   */
  public static void renderScreen() {
    if (screenState == 0) {
      String menuName_changecountry = "changecountry";
      TipPanel.drawWindow(
          6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
      TipPanel.drawIconPanel(
          TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2872, false);
      TabStrip.paintTab(menuName_changecountry);
      MenuManager.renderMenu(
          menuName_changecountry, countrySelectState == 1, false);
      // X of the button slot to the right of the down button: its x plus one inter-button gap plus
      // one button width. For example, with panelWidth 240 and buttonWidth 50 the gap is (240 - 10
      // - 200) / 3 = 10, so the numbers start 60 pixels right of the down button.
      int i =
          MenuManager.getItemX(
                  menuName_changecountry, "changecountry_down")
              + (TipPanel.panelWidth - 10 - 4 * buttonWidth)
                  / 3
              + buttonWidth;
      int k =
          MenuManager.getItemY(
              menuName_changecountry, "changecountry_up");
      // Each drawing call returns the width it used. That width is added to x so that the second
      // number follows the glyph without overlap.
      int drawNumberField =
          TipPanel.drawNumber(
              1, countryMinLabel, -1, i, k + 3, true);
      int i4 = TipPanel.drawDigit(11, 1, i + drawNumberField, k + 3);
      TipPanel.drawNumber(
          1, countryMaxLabel, -1, i + drawNumberField + i4, k + 3, true);
      short x = ListManager.getList(menuName_changecountry)[0];
      short c2 = ListManager.getList(menuName_changecountry)[1];
      short c3 = ListManager.getList(menuName_changecountry)[2];
      short c4 = ListManager.getList(menuName_changecountry)[3];
      if (ListManager.getItemCount(menuName_changecountry) > 0) {
        // The panel starts at c2 + c4, the bottom edge of the list area, so it sits directly below
        // the list.
        TipPanel.drawTextPanel(
            x - 2, c2 + c4, 10, c3 + 13, "", false);
        // Drawn at the list's right edge, using the same height as the list.
        ListManager.drawList(
            menuName_changecountry, x + c3 + 5, c2, c4);
        // Row height is the total content height divided by the row count, minus 3 for spacing.
        // For example, 300 across 5 rows gives 57.
        int i10 =
            ListManager.getList(menuName_changecountry)[5]
                / ListManager.getItemCount(menuName_changecountry)
                - 3;
        short s = ListManager.getList(menuName_changecountry)[4];
        // The previous clip is saved so that it can be restored after the rows. Without the
        // restore, everything drawn later would stay confined to the list area.
        int[] countryId = UiDraw.getClip();
        UiDraw.setClip(x, c2 - 3, c3, c4);
        for (int i3 = 0;
            i3 < ListManager.getItemCount(menuName_changecountry);
            i3++) {
          int itemOffset;
          // A row is drawn only if some part of it lies inside the visible window. Its bottom
          // (offset + height - scroll) must be below the top, and its top (offset - scroll) must
          // be no lower than the list height. For example, with scroll 40, offset 30 and height
          // 57: 47 > 0 and -10 <= c4, so the row is drawn partly clipped.
          if ((itemOffset =
                      ListManager.getItemOffset(menuName_changecountry, i3))
                      + i10
                      - s
                  > 0
              && (itemOffset - s <= c4)) {
            // The selected row is highlighted only while the list, not the menu, has focus.
            boolean z =
                ListManager.getSelected(menuName_changecountry)
                        == i3
                    && countrySelectState == 0;
            TipPanel.drawWindow(5, x, c2 + itemOffset - s, c3, i10);
            int i9 = c2 - s + itemOffset;
            short countryId_ = CityMap.getCountryId(countryCodes[i3]);
            // Code 1360 is drawn with the icon of code 2126.
            if (countryId_ == 1360) {
              countryId_ = 2126;
            }
            short frameIdFromCountryId = TipPanel.pickFrame(countryId_, 0);
            int tileW = GameScreen2.getTileX(frameIdFromCountryId, 0);
            // Centres the icon vertically in the row: (row height - tile height) / 2.
            GameScreen2.drawImage(
                frameIdFromCountryId,
                x + 5,
                i9 + (i10 - GameScreen2.getTileY(frameIdFromCountryId, 0)) / 2,
                0);
            UiDraw.drawText(
                countryNames[i3]
                    + "("
                    + countryCodes[i3]
                    + ")",
                x + tileW + 10,
                i9 + 5,
                0,
                8321219);
            // countryColors holds the number shown after the city-count label.
            if (countryKind == 0) {
              UiDraw.drawText(
                  LocaleStrings.localize(1891, "di_标题城池数", null)
                      + ":"
                      + countryColors[i3],
                  x + tileW + 10,
                  i9 + i10 / 2,
                  0,
                  3381657);
            } else {
              UiDraw.drawText(
                  LocaleStrings.localize(499, "di_建国者", null)
                      + builderNames[i3],
                  x + tileW + 10,
                  i9 + i10 / 2,
                  0,
                  3381657);
            }
            // The selection frame is drawn after the row's content so it lies on top. It extends 2
            // to 3 pixels beyond the row on every side.
            if (z) {
              TipPanel.drawWindow(
                  3, x - 2, i9 - 3, c3 + 4, i10 + 6);
            }
          }
        }
        UiDraw.setClip(
            countryId[0],
            countryId[1],
            countryId[2],
            countryId[3]);
      } else {
        TipPanel.drawWindow(5, x, c2, c3, c4);
        // Text 497 is shown when changeCountryActive is set with countryKind 0, or when
        // builderListed is set with countryKind 1. Otherwise text 498 is shown.
        TipPanel.drawOutlinedText(
            (!changeCountryActive || countryKind != 0)
                    && (!builderListed || countryKind != 1)
                ? LocaleStrings.localize(498, "di_没有国家", null)
                : LocaleStrings.localize(497, "di_国家列表", null),
            x + 5,
            c2 + 10,
            8321219,
            0,
            0);
      }
    } else if (screenState == 2) {
      if (registStep == 0) {
        GameScreen.showMessageId((short) 2866);
        TipPanel.drawWindow(
            5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, bodyHeight);
        String menuName_regist = "regist";
        MenuManager.renderMenu(
            menuName_regist, registCursor == 0, true);
        int key = TipPanel.panelX + 10;
        int c2 = TipPanel.contentY + 10;
        // The width of the longest label (510) serves as a shared label column, so every value
        // starts at the same x.
        int stringWidth =
            UiDraw.stringWidth(
                LocaleStrings.localize(510, "di_建国宣言", null));
        // The value returned for "regist_name" is used as the width of the panel drawn behind the
        // capital row.
        int arg = CommandQueue.getCooldown("regist_name");
        UiDraw.drawText(
            LocaleStrings.localize(518, "di_国名", null),
            key,
            c2,
            0,
            13421772);
        UiDraw.drawText(
            registName, key + stringWidth + 5, c2, 0, 16711680);
        int i3;
        // Each row's y is the previous row's y plus lineSpacing. It is assigned inline so the next
        // row can reuse it.
        UiDraw.drawText(
            LocaleStrings.localize(519, "di_国号", null),
            key,
            i3 = c2 + lineSpacing,
            0,
            13421772);
        UiDraw.drawText(
            registFlag,
            key + stringWidth + 5,
            i3,
            0,
            16711680);
        int i4;
        UiDraw.drawText(
            LocaleStrings.localize(329, "di_国都", null),
            key,
            i4 = i3 + lineSpacing,
            0,
            13421772);
        // The panel is centred vertically in the row: (lineSpacing - frame height 11) / 2.
        TipPanel.drawTextPanel(
            key + stringWidth,
            i4 + (lineSpacing - TipPanel.getFrameHeight(11)) / 2,
            11,
            arg,
            "",
            false);
        UiDraw.drawText(
            registCapitalText,
            key + stringWidth + 5,
            i4,
            0,
            16711680);
        int i5;
        UiDraw.drawText(
            LocaleStrings.localize(510, "di_建国宣言", null),
            key,
            i5 = i4 + lineSpacing,
            0,
            13421772);
        // The declaration is clipped to the width returned for "regist_annoice", minus 10.
        TipPanel.drawClippedText(
            registAnnounce,
            key + stringWidth + 5,
            i5,
            CommandQueue.getCooldown("regist_annoice") - 10,
            16711680);
        int i6;
        UiDraw.drawText(
            LocaleStrings.localize(520, "di_建国资金", null),
            key,
            i6 = i5 + lineSpacing,
            0,
            13421772);
        int i7;
        // The text panel is placed one row below the funds label, and the note text starts 5
        // pixels inside it.
        TipPanel.drawTextPanel(
            key, i7 = i6 + lineSpacing, 10, panelWidth - 10, "", false);
        int i8 = i7 + 5;
        // Element [5] of the "regist" layout entry is subtracted from the note's y, which shifts
        // the wrapped text up by that amount.
        short i6_ = ImageCache.getEntry(menuName_regist)[5];
        UiDraw.setColor(3328089);
        UiDraw.getWrappedTextBottom(
            LocaleStrings.localize(521, "di_建国备注", null),
            key,
            i8 - i6_,
            key,
            i8,
            panelWidth,
            panelHeight);
      } else if (registStep == 3) {
        FiefScreen.draw2();
      } else if (registStep == 1) {
        TipPanel.drawTip();
      } else if (registStep == 4) {
        TipPanel.drawTip();
      }
    } else if (screenState == 4) {
      renderChangeDialog();
    } else if (screenState == 6) {
      if (prepareMode == 0) {
        renderPrepareSummary();
      } else if (prepareMode == 1) {
        renderMemberList();
      } else if (prepareMode == 2) {
        TipPanel.drawTip();
      } else if (prepareMode == 3) {
        renderToolList();
      } else if (prepareMode == 4) {
        TipPanel.drawWindow(
            4,
            MenuManager.getBounds("prepareapply")[0] - 5,
            MenuManager.getBounds("prepareapply")[1] - 5,
            MenuManager.getBounds("prepareapply")[2] + 10,
            MenuManager.getBounds("prepareapply")[3] + 10);
        MenuManager.renderMenu("prepareapply", true, false);
      } else if (prepareMode == 5) {
        BattleScreen.drawDetail();
      }
    }
  }
  /**
   * Records the country before the detail view opens, so later steps request or map that same
   * country. It also restarts the dialog at step 0.
   */
  private static void beginChange(long countryId) {
    pendingCountry = countryId;
    LoginScreen2.initCountryDetail();
    changeState = 0;
  }
  // Steps: 0 detail view, 1 apply prompt, 2 gold prompt, 3 confirm, 4 force map.
  public static int updateChangeDialog() {
    if (changeState == 0) {
      int countryDetailAction;
      if ((countryDetailAction = LoginScreen2.updateCountryDetail())
          == 0) {
        return 0;
      }
      // Action 1 asks to change countries. A cost of zero or less skips the gold prompt and goes
      // straight to the apply prompt (step 1). Action 2 loads the country's cities and switches to
      // the force map.
      if (countryDetailAction == 1) {
        if (changeCost <= 0) {
          changeState = 1;
          String string3 =
              LocaleStrings.localize(500, "di_提示申请换国", null);
          TipPanel.showDialog(string3, 0);
        } else {
          changeState = 2;
          String string2 =
              LocaleStrings.localize(
                  501,
                  "re_提示换国需金",
                  new String[][] {{"数量", changeCost + ""}});
          TipPanel.showDialog(string2, 0);
        }
      } else if (countryDetailAction == 2) {
        CityMap.loadCityData(pendingCountry);
        changeState = 4;
      }
    } else if (changeState == 1) {
      int checkTipResult;
      // checkTipResult returns 0 for accept and 1 for cancel. Any other value means no answer yet,
      // so the step is kept.
      if ((checkTipResult = TipPanel.checkTipResult()) == 0) {
        changeState = 3;
        TipPanel.showDialog(
            LocaleStrings.localize(502, "di_确定换国", null), 0);
      } else if (checkTipResult == 1) {
        changeState = 0;
      }
    } else if (changeState == 2) {
      int checkTipResult;
      if ((checkTipResult = TipPanel.checkTipResult()) == 0) {
        // After the gold prompt is accepted, the apply prompt follows only if
        // AccountStore.getLastUpdateTime() is at least 10. Otherwise a notice is shown and the dialog
        // falls back to the detail view.
        if (AccountStore.getLastUpdateTime() >= 10L) {
          changeState = 1;
          TipPanel.showDialog(
              LocaleStrings.localize(500, "di_提示申请换国", null), 0);
        } else {
          changeState = 0;
          TipPanel.showSureDialog(
              LocaleStrings.localize(215, "di_提示没有黄金", null));
        }
      } else if (checkTipResult == 1) {
        changeState = 0;
      }
    } else if (changeState == 3) {
      int checkTipResult;
      if ((checkTipResult = TipPanel.checkTipResult()) == 0) {
        // The request is sent only after the final confirmation. The caller sees the return value
        // 1 in the same frame as the info dialog.
        requestChooseCountry(pendingCountry);
        TipPanel.showInfoDialog(
            LocaleStrings.localize(503, "di_联网加入国家", null));
        return 1;
      }
      if (checkTipResult == 1) {
        changeState = 0;
      }
    } else if (changeState == 4) {
      // In step 4, each call updates the force map.
      if (CityMap.updateForceCountry() == 0) changeState = 0;
    }
    return -1;
  }
  /**
   * Draws the view for the current changeState. It mirrors the steps of updateChangeDialog, and
   * all three prompt steps share the same tip drawing.
   */
  public static void renderChangeDialog() {
    if (changeState == 0) {
      LoginScreen2.drawCountryDetail();
    } else if (changeState == 1) {
      TipPanel.drawTip();
    } else if (changeState == 2) {
      TipPanel.drawTip();
    } else if (changeState == 3) {
      TipPanel.drawTip();
    } else if (changeState == 4) {
      CityMap.drawForceMap();
    }
  }
  /**
   * Draws the preparation summary in three parts: six label/value rows, a block of four counters,
   * and the declaration box.
   */
  private static void renderPrepareSummary() {
    GameScreen.showMessageId((short) 2879);
    MenuManager.renderMenu("prepare", true, true);
    int aX_ = TipPanel.panelX + 5;
    int aY = TipPanel.contentY + 5;
    String[] itemNameList = {
      LocaleStrings.localize(518, "di_国名", null),
      LocaleStrings.localize(329, "di_国都", null),
      LocaleStrings.localize(1805, "di_标题剩余时间", null),
      LocaleStrings.localize(499, "di_建国者", null),
      LocaleStrings.localize(525, "di_参与人数", null),
      LocaleStrings.localize(526, "di_申请人数", null)
    };
    String[] prepareSummaryTextList = new String[6];
    prepareSummaryTextList[0] = countryName;
    // The second row combines leaderName with locationX and level in parentheses.
    prepareSummaryTextList[1] =
        leaderName
            + "("
            + locationX
            + ","
            + level
            + ")";
    long l_;
    // The remaining time is clamped at zero and converted from milliseconds to seconds. For
    // example, a difference of -500 gives 0, and 90500 gives 90.
    if ((l_ = deadline - GameStateMachine.getElapsed()) < 0L) {
      l_ = 0L;
    }
    prepareSummaryTextList[2] =
        TipPanel.formatTime(l_ / 1000L);
    prepareSummaryTextList[3] = creatorName;
    prepareSummaryTextList[4] =
        participantCount + "";
    prepareSummaryTextList[5] = applicantCount + "";
    String[] strArr = prepareSummaryTextList;
    // Each row is 25 pixels high with a 1-pixel gap (step 26). The value starts 5 pixels after its
    // own label's width.
    for (int i = 0; i < itemNameList.length; i++) {
      TipPanel.drawWindow(5, aX_, aY, panelWidth, 25);
      UiDraw.drawText(
          itemNameList[i],
          aX_ + 5,
          aY + (25 - lineHeight) / 2,
          0,
          6280918);
      UiDraw.drawText(
          strArr[i],
          aX_
              + UiDraw.stringWidth(itemNameList[i])
              + 5,
          aY + (25 - lineHeight) / 2,
          0,
          13421772);
      aY += 26;
    }
    // The counter block is 60 pixels high, split into three 20-pixel bands. The first two counters
    // share the top band, one at the left and one at mid-width. The third and fourth take the
    // lower two bands.
    TipPanel.drawWindow(5, aX_, aY, panelWidth, 60);
    UiDraw.drawText(
        LocaleStrings.localize(527, "di_玉玺", null)
            + cityPos[0][1]
            + "/"
            + cityPos[0][0],
        aX_ + 5,
        aY + (20 - lineHeight) / 2,
        0,
        6280918);
    UiDraw.drawText(
        LocaleStrings.localize(528, "di_虎符", null)
            + cityPos[1][1]
            + "/"
            + cityPos[1][0],
        aX_ + panelWidth / 2,
        aY + (20 - lineHeight) / 2,
        0,
        6280918);
    UiDraw.drawText(
        LocaleStrings.localize(529, "di_印绶", null)
            + cityPos[2][1]
            + "/"
            + cityPos[2][0],
        aX_ + 5,
        aY + 20 + (20 - lineHeight) / 2,
        0,
        6280918);
    UiDraw.drawText(
        LocaleStrings.localize(530, "di_令牌", null)
            + cityPos[3][1]
            + "/"
            + cityPos[3][0],
        aX_ + 5,
        aY + 40 + (20 - lineHeight) / 2,
        0,
        6280918);
    aY += 61;
    if (panelHeight >= 0) {
      TipPanel.drawWindow(
          5, aX_, aY, TipPanel.panelWidth - 10, panelHeight);
    }
    // The height selects the layout. Between one and two lines gives a single clipped line,
    // centred vertically. Two or more lines gives wrapped text with 6 pixels of slack. Less than
    // one line leaves the box empty.
    if (panelHeight >= lineHeight
        && panelHeight < 2 * lineHeight) {
      TipPanel.drawClippedText(
          LocaleStrings.localize(510, "di_建国宣言", null)
              + declarationText,
          aX_ + 5,
          aY + (panelHeight - lineHeight) / 2,
          TipPanel.panelWidth - 20,
          3328089);
    } else if (panelHeight >= 2 * lineHeight) {
      UiDraw.setColor(3328089);
      UiDraw.getWrappedTextBottom(
          LocaleStrings.localize(510, "di_建国宣言", null)
              + declarationText,
          aX_ + 5,
          aY,
          aX_ + 5,
          aY,
          TipPanel.panelWidth - 20,
          panelHeight - 6);
    }
  }
  /**
   * Chooses which member data the "prepareMem" view shows, then rebuilds its buttons and list. The
   * menu is removed and rebuilt on every call. A type other than 0 or 1 still rebuilds everything
   * but keeps the previous member arrays.
   */
  private static void setMemberType(int type) {
    if ((applyState = (byte) type) == 0) {
      memberNames = applyNames2;
      memberLevels = applyTypes;
      // A null limits array yields a "0/0" page label instead of a failure.
      if (applyLimits != null) {
        memberPage = applyLimits[1];
        memberCount = applyLimits[0];
      } else {
        memberPage = 0;
        memberCount = 0;
      }
    } else if (applyState == 1) {
      memberNames = memberRoleNamesAlt;
      memberLevels = memberRoleLevelsAlt;
      if (applyLimits2 != null) {
        memberPage = applyLimits2[1];
        memberCount = applyLimits2[0];
      } else {
        memberPage = 0;
        memberCount = 0;
      }
    }
    String string = "prepareMem";
    String[] strArr =
        new String[] {
          "prepareMem_up",
          "prepareMem_page",
          "prepareMem_down",
          "prepareMem_return"
        };
    MenuManager.removeMenu(string, true);
    CommandQueue.addPositionedCommand(
        strArr[0],
        8,
        2612,
        2612,
        "上一页",
        buttonWidth);
    CommandQueue.addPositionedCommand(
        strArr[1],
        8,
        -1,
        -1,
        "0/0",
        buttonWidth);
    CommandQueue.addPositionedCommand(
        strArr[2],
        8,
        2617,
        2617,
        "下一页",
        buttonWidth);
    CommandQueue.addPositionedCommand(
        strArr[3],
        8,
        2547,
        2547,
        "",
        buttonWidth);
    // Items are positioned only when addGroup returns 0. The buttons are spaced evenly from panelX
    // + 5. For example, with panelWidth 240 and buttonWidth 50 the gap is 10, so the buttons start
    // at offsets 5, 65, 125 and 185, and the last one ends 5 pixels short of the right edge.
    if (MenuManager.addGroup(string) == 0) {
      // The button row sits rowHeight above a 5-pixel bottom margin.
      int y =
          TipPanel.panelY
              + TipPanel.panelHeight
              - 5
              - rowHeight;
      int i2 = TipPanel.panelX + 5;
      int buttonWidth_3 =
          (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
      MenuManager.addItemAt(string, strArr[0], i2, y);
      MenuManager.addItemAt(
          string,
          strArr[1],
          i2 + buttonWidth + buttonWidth_3,
          y);
      MenuManager.addItemAt(
          string,
          strArr[2],
          i2 + 2 * (buttonWidth + buttonWidth_3),
          y);
      MenuManager.addItemAt(
          string,
          strArr[3],
          i2 + 3 * (buttonWidth + buttonWidth_3),
          y);
    }
    ListManager.removeList(string);
    // The list's height field is footerY - 15 - rowHeight, which keeps it above the button row.
    // Rows are added only when the list is new and names are present.
    if (ListManager.addList(
                string,
                new short[] {
                  (short) (TipPanel.panelX + 5),
                  (short) (TipPanel.contentY + 5),
                  (short) (TipPanel.panelWidth - 15),
                  (short)
                      (TipPanel.footerY
                          - 15
                          - rowHeight)
                })
            == 0
        && memberNames != null) {
      // setItemSize is called once per name. Rendering indexes memberNames and memberLevels by
      // list row, so the list must never have more rows than names.
      for (int i = 0; i < memberNames.length; i++) {
        ListManager.setItemSize(string, lineHeight + 6);
      }
    }
    // Focus returns to the list each time the member type changes.
    memberToggle = 0;
  }
  /**
   * Draws the "prepareMem" list using the same visibility, clipping and highlight rules as the
   * country list. Each row shows its 1-based number, the member name and the level text taken from
   * memberLevels.
   */
  private static void renderMemberList() {
    if (applyState == 0) {
      GameScreen.showMessageId((short) 3291);
    } else if (applyState == 1) {
      GameScreen.showMessageId((short) 2829);
    }
    String menuName_prepareMember = "prepareMem";
    // The page label is refreshed every frame from memberIndex2 and memberCount, written as
    // "index/count".
    CommandQueue.setLabel(
        "prepareMem_page",
        memberPage + "/" + memberCount);
    MenuManager.renderMenu(
        menuName_prepareMember, memberToggle == 1, false);
    short aX = ListManager.getList(menuName_prepareMember)[0];
    short c3 = ListManager.getList(menuName_prepareMember)[1];
    short c4 = ListManager.getList(menuName_prepareMember)[2];
    short c5 = ListManager.getList(menuName_prepareMember)[3];
    if (ListManager.getItemCount(menuName_prepareMember) > 0
        && !applyPending) {
      ListManager.drawList(
          menuName_prepareMember, aX + c4, c3, c5);
      int i8 =
          ListManager.getList(menuName_prepareMember)[5]
              / ListManager.getItemCount(menuName_prepareMember)
              - 3;
      short s = ListManager.getList(menuName_prepareMember)[4];
      int[] id = UiDraw.getClip();
      UiDraw.setClip(aX, c3 - 3, c4, c5);
      for (int i = 0;
          i < ListManager.getItemCount(menuName_prepareMember);
          i++) {
        int itemOffset;
        if ((itemOffset =
                    ListManager.getItemOffset(
                        menuName_prepareMember, i))
                    + i8
                    - s
                > 0
            && (itemOffset - s <= c5)) {
          int countryId =
              ListManager.getSelected(menuName_prepareMember) == i
                      && memberToggle == 0
                  ? 1
                  : 0;
          TipPanel.drawWindow(
              5, aX, c3 + itemOffset - s, c4, i8);
          int i5 =
              c3 - s + itemOffset;
          UiDraw.drawText(
              (i + 1)
                  + "."
                  + memberNames[i]
                  + "("
                  + LocaleStrings.localize(
                      32,
                      "res_将领等级",
                      new String[][] {
                        {"等级", memberLevels[i] + ""}
                      })
                  + ")",
              aX + 5,
              i5 + 3,
              0,
              countryId != 0 ? 13421772 : 3381657);
          if (countryId != 0) {
            TipPanel.drawWindow(
                3,
                aX - 2,
                i5 - 3,
                c4 + 4,
                i8 + 6);
          }
        }
      }
      UiDraw.setClip(id[0], id[1], id[2], id[3]);
      TipPanel.drawTextPanel(
          aX, c3 + c5, 10, c4, "", false);
    } else {
      TipPanel.drawWindow(5, aX, c3, c4, c5);
      // The empty-state text depends on applyState, and applyPending chooses between the two texts
      // for that state.
      if (applyState == 0) {
        TipPanel.drawOutlinedText(
            applyPending
                ? LocaleStrings.localize(534, "di_建国成员", null)
                : LocaleStrings.localize(535, "di_没建成员", null),
            aX + 5,
            c3 + 10,
            8321219,
            0,
            0);
      } else if (applyState == 1) {
        TipPanel.drawOutlinedText(
            applyPending
                ? LocaleStrings.localize(536, "di_申请列表", null)
                : LocaleStrings.localize(537, "di_没建申请", null),
            aX + 5,
            c3 + 10,
            8321219,
            0,
            0);
      }
    }
  }
  /**
   * Rebuilds the "preparetool" list. It starts one text line plus 3 pixels below panelBounds2[1],
   * which leaves room for the heading drawn there. Its height is the rest of panelBounds2 minus
   * that line, a 5-pixel margin and the button row.
   */
  private static void layoutToolList() {
    String menuName_preParetool = "preparetool";
    ListManager.removeList("preparetool");
    int i = lineHeight + 3;
    ListManager.addList(
        menuName_preParetool,
        new short[] {
          (short) (TipPanel.panelX + 5),
          (short) (panelBounds2[1] + i),
          (short) (TipPanel.panelWidth - 15),
          (short)
              (panelBounds2[3] - i - 5 - rowHeight)
        });
    // With no tool selected, the list is created but given no rows.
    if (toolIndex < 0) {
      return;
    }
    // One row of lineHeight + 3 is set for each item name in the selected group.
    if (ownItemNames != null
        && ownItemNames[toolIndex] != null) {
      for (int i6 = 0;
          i6 < ownItemNames[toolIndex].length;
          i6++) {
        ListManager.setItemSize(
            menuName_preParetool, lineHeight + 3);
      }
    }
  }
  /**
   * Draws the tool tab with its page label, the item rows of group toolIndex, and a "total / power
   * of ten" figure near the top right of panelBounds2.
   */
  private static void renderToolList() {
    TipPanel.drawWindow(
        6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
    TipPanel.drawIconPanel(
        TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3773, false);
    TabStrip.paintTab("preparetool");
    String menuName_preParetool = "preparetool";
    // The label is written as ownItemIds[toolIndex][1] "/" ownItemIds[toolIndex][0]. It is updated
    // only when a group is selected and has data.
    if (toolIndex >= 0
        && ownItemIds != null
        && ownItemIds[toolIndex] != null) {
      CommandQueue.setLabel(
          "preparetool_page",
          ownItemIds[toolIndex][1]
              + "/"
              + ownItemIds[toolIndex][0]);
    }
    MenuManager.renderMenu(
        menuName_preParetool, toolStep == 1, true);
    UiDraw.drawText(
        LocaleStrings.localize(538, "di_道具总量", null),
        panelBounds2[0],
        panelBounds2[1],
        0,
        16383799);
    short aX = ListManager.getList(menuName_preParetool)[0];
    short y = ListManager.getList(menuName_preParetool)[1];
    short c3 = ListManager.getList(menuName_preParetool)[2];
    short c4 = ListManager.getList(menuName_preParetool)[3];
    if (ListManager.getItemCount(menuName_preParetool) > 0
        && !hasTools) {
      int totalToolCount = 0;
      ListManager.drawList(
          menuName_preParetool, aX + c3, y, c4);
      int i10 =
          ListManager.getList(menuName_preParetool)[5]
              / ListManager.getItemCount(menuName_preParetool)
              - 3;
      short s = ListManager.getList(menuName_preParetool)[4];
      int[] id = UiDraw.getClip();
      UiDraw.setClip(aX, y - 3, c3, c4);
      for (int i5 = 0;
          i5 < ListManager.getItemCount(menuName_preParetool);
          i5++) {
        int itemOffset;
        if ((itemOffset =
                    ListManager.getItemOffset(
                        menuName_preParetool, i5))
                    + i10
                    - s
                > 0
            && (itemOffset - s <= c4)) {
          int countryId =
              ListManager.getSelected(menuName_preParetool) == i5
                      && toolStep == 0
                  ? 1
                  : 0;
          TipPanel.drawWindow(
              5, aX, y + itemOffset - s, c3, i10);
          UiDraw.drawText(
              (i5 + 1)
                  + "."
                  + ownItemNames[toolIndex][i5]
                  + LocaleStrings.localize(541, "di_道具数", null)
                  + ownItemCounts[toolIndex][i5],
              aX + 5,
              y - s + itemOffset + 3,
              0,
              countryId != 0 ? 13421772 : 3381657);
          if (countryId != 0) {
            TipPanel.drawWindow(
                3,
                aX - 2,
                y + itemOffset - 3 - s,
                c3 + 4,
                i10 + 6);
          }
          // Only rows that pass the visibility test add to the total, so it counts the items drawn
          // this frame.
          totalToolCount += ownItemCounts[toolIndex][i5];
        }
      }
      UiDraw.setClip(id[0], id[1], id[2], id[3]);
      // The figure starts 10 digit widths left of the right edge of panelBounds2, leaving room for
      // both numbers.
      int i5_ =
          panelBounds2[0]
              + panelBounds2[2]
              - 10 * TipPanel.getDigitUnit(1);
      int drawNumberField =
          TipPanel.drawNumber(
              1,
              totalToolCount,
              -1,
              i5_,
              panelBounds2[1] + 3,
              true);
      int i3 = TipPanel.drawDigit(
                  11,
                  1,
                  i5_ + drawNumberField,
                  panelBounds2[1] + 3);
      // The second number is 10 raised to (toolIndex + 1). For example, group 0 shows 10 and group
      // 1 shows 100.
      TipPanel.drawNumber(
          1,
          (int) MathUtil.power(10, toolIndex + 1),
          -1,
          i5_ + drawNumberField + i3,
          panelBounds2[1] + 3,
          true);
      TipPanel.drawTextPanel(
          aX, y + c4, 10, c3, "", false);
    } else {
      TipPanel.drawWindow(5, aX, y, c3, c4);
      TipPanel.drawOutlinedText(
          hasTools
              ? LocaleStrings.localize(539, "di_道具列表", null)
              : LocaleStrings.localize(540, "di_无该道具", null),
          aX + 5,
          y + 10,
          8321219,
          0,
          0);
    }
  }

/*
 * Runs a family of country screens from shared static state: a numeric adjust panel with a slider,
 * a scrolling text panel, and request builders and reply parsers for server data. Each panel
 * follows an init, update, draw cycle over the same fields. Init lays out menu items and bounds,
 * update reads input once per frame and returns a sentinel until the user finishes, and draw
 * renders from the values update left behind. Request methods build a payload under a named output
 * buffer and queue it with a numeric message id. Handle methods read replies from a keyed input in
 * the fixed order the server writes them, fill per-tab arrays or pass values on to PlayerInfo and
 * SessionConfig, and show a dialog for negative result codes.
 */

    private static byte phase;

    /**
     * Must run before updateAdjust and drawAdjust, which rely on adjustRect, bodyHeight and the
     * "adjust" menu. Items are added in the order input, sure, max, return, so selection indices 0
     * to 3 match the choices handled in updateAdjust.
     */
    static void initAdjustPanel(long minimum, long maximum, String title, String label) {
        int sliderWidth;
        int iconSize;
        int textWidth;
        int buttonY;
        int sliderY;
        String[] layoutTags;
        String menuName;

        minValue = minimum;
        maxValue = maximum;
        currentValue = maximum;
        adjustTitle = title;
        adjustLabel = new StringBuffer().append(label).append("：").toString();
        layoutTags = new String[]{"inputadjust", "adjustmax", "adjustsure", "adjustreturn"};
        menuName = "adjust";
        // Computed before panelWidth is refreshed below, so it uses the width already stored. For
        // example, a width of 230 gives 172.
        sliderWidth = (panelWidth * 3) / 4;
        // The slider band is three times as tall as image 1893, which drawAdjust later uses as the
        // thumb.
        iconSize = GameScreen2.getTileY(1893, 0) * 3;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - rowHeight - 15;
        buttonY = (TipPanel.panelY + TipPanel.panelHeight) - rowHeight - 5;
        TipPanel.measureText(title, panelWidth - 20);
        bodyHeight = iconSize + 25 + 10;
        // Places the body band at the bottom of the panel, bodyHeight pixels up. drawAdjust
        // derives its y1 the same way, so the two stay aligned.
        sliderY = TipPanel.contentY + 5 + panelHeight - bodyHeight;
        textWidth = UiDraw.stringWidth(adjustLabel);
        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand(layoutTags[0], 11, -1, -1, "", panelWidth / 2);
        CommandQueue.addPositionedCommand(layoutTags[1], 8, 2663, 2663, "", buttonWidth);
        CommandQueue.addPositionedCommand(layoutTags[2], 8, 2570, 2570, "", buttonWidth);
        CommandQueue.addPositionedCommand(layoutTags[3], 8, 2547, 2547, "", buttonWidth);
        // Items are placed only when addGroup returns 0. The commands above are re-registered on
        // every call.
        if (MenuManager.addGroup(menuName) == 0) {
            // Centres the label and input field as one unit, with the field starting right after
            // the label width. With screenWidth 240, panelWidth 230 and textWidth 40: (240 - 155)
            // / 2 + 40 = 82, so the label occupies 42 to 82 and the field 82 to 197.
            MenuManager.addItemAt(menuName, layoutTags[0], ((screenWidth - (panelWidth / 2 + textWidth)) / 2) + textWidth, sliderY + 5 + (25 - TipPanel.getFrameHeight(11)) / 2);
            MenuManager.addItemAt(menuName, layoutTags[2], TipPanel.panelX + 5, buttonY);
            MenuManager.addItemAt(menuName, layoutTags[1], (screenWidth - buttonWidth) / 2, buttonY);
            MenuManager.addItemAt(menuName, layoutTags[3], ((TipPanel.panelX + TipPanel.panelWidth) - 5) - buttonWidth, buttonY);
        }
        // Starts the selection on index 1, the sure button placed at the left.
        MenuManager.setSelected(menuName, 1);
        // The track sits 30 pixels below sliderY, under the input row.
        adjustRect = new short[]{(short) ((screenWidth - sliderWidth) / 2), (short) (sliderY + 30), (short) sliderWidth, (short) iconSize};
    }

    /**
     * Resets currentValue to 1 and then raises it to minValue or lowers it to maxValue. For
     * example, min 5 and max 100 give 5, and min 0 and max 0 give 0.
     */
    public static void clampValue(long value) {
        currentValue = 1L;
        if (1L < minValue) {
            currentValue = minValue;
        }
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }
    }

    /**
     * Returns -1 while the panel stays open, currentValue when sure (index 1) is activated, and
     * -100 after return (index 3) has removed the menu. Callers poll it once per frame.
     */
    static long updateAdjust() {
        int cursorX;
        String input;
        long parsed;
        int offset;
        String action;
        byte choice;

        // Typed text is taken only when it is non-empty, differs from the current value and is
        // numeric. Values below minValue are raised to it. Non-numeric text leaves the window
        // open.
        if (!(input = WindowRegistry.getWindowText("adjust")).equals("")) {
            if (!input.equals(new StringBuffer().append(currentValue).append("").toString())) {
                if (ThreadUtil.isNumeric(input)) {
                    if ((parsed = ThreadUtil.parseLong(input)) < minValue) {
                        currentValue = minValue;
                    } else {
                        currentValue = parsed;
                    }
                    WindowRegistry.removeWindow("adjust");
                }
            }
        }
        // A press (1) or drag (8) anywhere across the panel-wide strip at track height counts as
        // slider input. This strip is wider than the track itself.
        if (WindowRegistry.fillRect(1, TipPanel.panelX + 5, adjustRect[1], panelWidth, adjustRect[3])
                || WindowRegistry.fillRect(8, TipPanel.panelX + 5, adjustRect[1], panelWidth, adjustRect[3])) {
            // pointer on the slider: map its position to a value
            cursorX = WindowRegistry.getCursorX();
            // Maps the offset proportionally: with maxValue 1000, a track width of 172 and an
            // offset of 43, the value is 1000 * 43 / 172 = 250. An offset at or left of the track
            // start gives 0, and one at or past its end gives maxValue.
            if ((offset = cursorX - adjustRect[0]) > 0) {
                if (offset < adjustRect[2]) {
                    currentValue = (maxValue * offset) / adjustRect[2];
                } else if (offset >= adjustRect[2]) {
                    currentValue = maxValue;
                }
            } else if (offset <= 0) {
                currentValue = 0L;
            }
        } else {
            // This key jumps the selection to index 1. The other key below jumps it to the last
            // item, firstFreeSlot minus one.
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("adjust", 1);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("adjust", MenuManager.firstFreeSlot("adjust") - 1);
                WindowRegistry.clearInput();
            } else {
                // Pressing or holding these keys steps the value by one, and it stops at minValue
                // or maxValue.
                if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyHeld(4)) {
                    if (currentValue > minValue) {
                        currentValue = currentValue - 1L;
                    }
                } else if (WindowRegistry.isKeyPressed(8) || WindowRegistry.isKeyHeld(8)) {
                    if (currentValue < maxValue) {
                        currentValue = currentValue + 1L;
                    }
                }
                // A returned selection string ending in "2" marks activation of the selected item.
                action = MenuManager.pollSelection("adjust", 3);
                if (action.endsWith("2")) {
                    choice = MenuManager.getSelected("adjust");
                    if (choice == 0) {
                        GameScreen.skipFrame = true;
                        // Choosing the input field opens a numeric input window, limited to 10
                        // characters, prefilled with the current value. Its text is picked up at
                        // the top of a later updateAdjust call.
                        WindowRegistry.addWindow("adjust", LocaleStrings.localize(542, "di_\u6807\u9898\u8c03\u6574\u6570\u503c", null),
                            new StringBuffer().append(currentValue).append("").toString(), 0, 0, 10, 1, false);
                    } else if (choice == 1) {
                        return currentValue;
                    } else if (choice == 2) {
                        currentValue = maxValue;
                    } else if (choice == 3) {
                        MenuManager.removeMenu("adjust", true);
                        return -100L;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Draws from the state left by initAdjustPanel and updateAdjust. The thumb's x is the track
     * start plus width * progress / 100, centred by half the tile width.
     */
    static void drawAdjust() {
        int tileHeight;
        int tileWidth;
        int x0;
        int y0;
        int y1;
        int progress;

        GameScreen.showMessageId((short) 2558);
        tileHeight = GameScreen2.getTileY(1893, 0);
        tileWidth = GameScreen2.getTileX(1893, 0);
        x0 = TipPanel.panelX + 5;
        y0 = TipPanel.contentY + 5;
        progress = 0;
        // A range whose maximum is zero or less shows a full bar. Otherwise, for example, 250 of
        // 1000 gives 25 percent, and anything above the maximum is capped at 100.
        if (maxValue <= 0L) {
            progress = 100;
        } else {
            progress = (int) ((currentValue * 100L) / maxValue);
            if (progress > 100) {
                progress = 100;
            }
        }
        TipPanel.drawWindow(5, x0, y0, panelWidth, panelHeight);
        UiDraw.setColor(13421772);
        UiDraw.getWrappedTextBottom(adjustTitle, x0 + 10, y0 + 5, x0 + 10, y0, panelWidth - 10, panelHeight);
        // Same body-band top as sliderY in initAdjustPanel, so the separator and label line up
        // with the placed input field.
        y1 = y0 + (panelHeight - bodyHeight);
        TipPanel.drawTextPanel(x0 + 2, y1 - 5, 10, panelWidth - 5, "", false);
        y1 += 5;
        int inputX = MenuManager.getItemX("adjust", "inputadjust");
        // The label is right-aligned against the input item's x, so it ends exactly where the
        // field begins.
        UiDraw.drawText(adjustLabel, inputX - UiDraw.stringWidth(adjustLabel), y1 + 2, 0, 3381657);
        TipPanel.drawProgressBar(adjustRect[0], adjustRect[1] + (adjustRect[3] / 3), adjustRect[2], progress, 2);
        GameScreen2.drawImage(1893, (adjustRect[0] + ((adjustRect[2] * progress) / 100)) - (tileWidth / 2), (adjustRect[1] + ((adjustRect[3] - tileHeight) / 2)) - 3, 0);
        // The field's text is refreshed from currentValue every frame, so slider and key changes
        // show immediately.
        CommandQueue.setLabel("inputadjust", new StringBuffer().append(currentValue).append("").toString());
        MenuManager.renderMenu("adjust", true, true);
    }

    /**
     * Must run before updateIllu and drawIllu. The scroll entry's visible area is the panel, and
     * its content height is the measured text plus one line.
     */
    public static void initIlluPanel(String text) {
        illuText = text;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 15 - rowHeight;
        int contentWidth = TipPanel.measureText(illuText, panelWidth - 20);
        ImageCache.removeEntry("illu");
        ImageCache.addEntry("illu", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
            (short) panelWidth, (short) panelHeight});
        ImageCache.setSize("illu", panelWidth, contentWidth + lineHeight);
        MenuManager.removeMenu("illu", true);
        CommandQueue.addPositionedCommand("illureturn", 8, 2547, 2547, "", buttonWidth);
        // The single return button is placed only when addMenu returns 0, at the bottom right of
        // the panel.
        if (MenuManager.addMenu("illu", (TipPanel.panelX + panelWidth) - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight) - 5 - rowHeight, buttonWidth, rowHeight) == 0) {
            MenuManager.addItem("illu", "illureturn");
        }
        // Starts with the return button focused.
        illuState = 1;
    }

    /**
     * Returns 0 after the return button is activated, and clears illuText; otherwise returns -1.
     */
    public static int updateIllu() {
        int dragResult;

        // Focus goes back to the button when the drag call returns 2, or when entry slot 3 is at
        // least slot 7. Input is cleared only in the drag case.
        if ((dragResult = ImageCache.handleDrag("illu", illuState == 0 ? 3 : 2)) == 2
            || ImageCache.getEntry("illu")[3] >= ImageCache.getEntry("illu")[7]) {
            illuState = 1;
            if (dragResult == 2) {
                WindowRegistry.clearInput();
            }
        }
        // This key hands focus from the button to the scroll entry. Clearing input stops the same
        // press from acting again this frame.
        if (WindowRegistry.isKeyPressed(1) && illuState == 1) {
            illuState = 0;
            WindowRegistry.clearInput();
        }
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("illu", MenuManager.firstFreeSlot("illu") - 1);
            WindowRegistry.clearInput();
        }
        // The button is polled with mode 3 only while it has focus.
        String action = MenuManager.pollSelection("illu", illuState == 1 ? 3 : 2);
        if (action.endsWith("2")) {
            illuText = null;
            return 0;
        }
        return -1;
    }

    /**
     * A non-null title string takes priority over the message id.
     */
    public static void drawIllu(String title, short titleId) {
        if (title != null) {
            GameScreen.showMessage(title);
        } else {
            GameScreen.showMessageId(titleId);
        }
        MenuManager.renderMenu("illu", illuState == 1, false);
        int x0 = TipPanel.panelX + 5;
        int y0 = TipPanel.contentY + 5;
        // Entry slot 5 gives the scroll offset. Text is drawn shifted up by it and clipped from y0
        // + 5.
        short scrollOffset = ImageCache.getEntry("illu")[5];
        TipPanel.drawWindow(5, x0, y0, panelWidth, panelHeight);
        ImageCache.drawEntry("illu", x0 + panelWidth - 5, y0 + 3, panelHeight - 6);
        UiDraw.setColor(6280918);
        UiDraw.getWrappedTextBottom(illuText, x0 + 5, y0 + 5 - scrollOffset, x0 + 5, y0 + 5, panelWidth - 15, panelHeight - 10);
    }

    /**
     * Writes a header from SessionConfig.getEventTime, then the tab byte and page short, and
     * queues the bytes as message 5124. The same key is used for create, write, toByteArray and
     * close, and the buffer is closed after its bytes are taken.
     */
    private static void requestCityList(int tab, int page) {
        String key = "reqCityList";
        DataReader.createOutput("reqCityList");
        DataReader.writeLong(key, SessionConfig.getEventTime());
        DataReader.writeByte(key, (byte) tab);
        DataReader.writeShort(key, (short) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5124, payload);
    }

    /**
     * Reply layout: result byte, then, only when it is 0, a tab byte, two count shorts, a row
     * count byte, and for each row a name, icon byte, x, y, owner, flags, level and two ints. The
     * tab must be 0 to 5, and the signed count byte limits a reply to 127 rows.
     */
    public static void handleCityList(String key) {
        byte result = DataReader.readByte2(key);
        if (result == 0) {
            byte tab = DataReader.readByte2(key);
            // The outer arrays for all six tabs are allocated once, on the first reply. After
            // that, only the arrays for the received tab are replaced.
            if (cityNames == null) {
                cityNames = new String[6][];
                cityIcons = new byte[6][];
                cityX = new short[6][];
                cityY = new short[6][];
                cityOwners = new String[6][];
                cityFlags = new short[6][];
                cityLevels = new short[6][];
                cityOccupied = new int[6][];
                cityCapacity = new int[6][];
                cityCounts = new short[6][2];
            }
            cityCounts[tab][0] = DataReader.readShort2(key);
            cityCounts[tab][1] = DataReader.readShort2(key);
            byte count = DataReader.readByte2(key);
            cityNames[tab] = new String[count];
            cityIcons[tab] = new byte[count];
            cityX[tab] = new short[count];
            cityY[tab] = new short[count];
            cityOwners[tab] = new String[count];
            cityFlags[tab] = new short[count];
            cityLevels[tab] = new short[count];
            cityOccupied[tab] = new int[count];
            cityCapacity[tab] = new int[count];
            int i = 0;
            do {
                if (i >= count) {
                    // Replies for a tab other than the displayed cityIndex are stored but leave
                    // the list untouched.
                    if (tab != cityIndex) {
                        break;
                    }
                    ListManager.removeItems("city");
                    int j = 0;
                    do {
                        if (j >= count) {
                            // Sets the page label to "second/first": cityCounts {5, 2} gives
                            // "2/5".
                            CommandQueue.setLabel("page", new StringBuffer().append(cityCounts[tab][1]).append("/").append(cityCounts[tab][0]).toString());
                            cityListState = -1;
                            TipPanel.setTipVisible(false);
                            break;
                        }
                        ListManager.setItemSize("city", 60);
                        ++j;
                    } while (true);
                    break;
                }
                cityNames[tab][i] = DataReader.readUTF2(key);
                cityIcons[tab][i] = DataReader.readByte2(key);
                cityX[tab][i] = DataReader.readShort2(key);
                cityY[tab][i] = DataReader.readShort2(key);
                cityOwners[tab][i] = DataReader.readUTF2(key);
                cityFlags[tab][i] = DataReader.readShort2(key);
                cityLevels[tab][i] = DataReader.readShort2(key);
                cityOccupied[tab][i] = DataReader.readInt2(key);
                cityCapacity[tab][i] = DataReader.readInt2(key);
                ++i;
            }
            while (true);
        }
    }

    /**
     * Same layout as requestCityList (header, tab, page), queued as message 5126.
     */
    private static void requestRolesList(int tab, int page) {
        String key = "reqRolesList";
        DataReader.createOutput("reqRolesList");
        DataReader.writeLong(key, SessionConfig.getEventTime());
        DataReader.writeByte(key, (byte) tab);
        DataReader.writeShort(key, (short) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5126, payload);
    }

    /**
     * A result of 0 leads to parsing the member list that follows. Any other result shows a dialog
     * and leaves the rest of the reply unread.
     */
    public static void handleCountryJoin(String key) {
        byte result = DataReader.readByte2(key);
        if (result == 0) {
            parseMemberList(key);
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
    }

    /**
     * Reply layout: tab byte, two shorts, a row count byte, and for each row a name, gender byte,
     * flag byte and the tab's extra column (a short for tab 0, a long otherwise). A tab value of 4
     * is stored as tab 0.
     */
    private static void parseMemberList(String key) {
        byte tab = DataReader.readByte2(key);
        if (tab == 4) {
            tab = 0;
        }
        if (memberNames2 == null) {
            memberNames2 = new String[4][];
            memberGenders = new byte[4][];
            memberFlags = new byte[4][];
            rankPages = new short[4][2];
        }
        rankPages[tab][0] = DataReader.readShort2(key);
        rankPages[tab][1] = DataReader.readShort2(key);
        byte count = DataReader.readByte2(key);
        if (tab == 0) {
            memberIcons = new short[count];
        } else if (tab == 1) {
            memberScores = new long[count];
        } else if (tab == 2) {
            costValues = new long[count];
        } else if (tab == 3) {
            durationValues = new long[count];
        }
        memberNames2[tab] = new String[count];
        memberGenders[tab] = new byte[count];
        memberFlags[tab] = new byte[count];
        for (int i = 0; i < count; ++i) {
            memberNames2[tab][i] = DataReader.readUTF2(key);
            memberGenders[tab][i] = DataReader.readByte2(key);
            memberFlags[tab][i] = DataReader.readByte2(key);
            if (tab == 0) {
                memberIcons[i] = DataReader.readShort2(key);
            } else if (tab == 1) {
                memberScores[i] = DataReader.readLong2(key);
            } else if (tab == 2) {
                costValues[i] = DataReader.readLong2(key);
            } else if (tab == 3) {
                durationValues[i] = DataReader.readLong2(key);
            }
        }
        // With listDirty 0, the "member" list is always rebuilt from tab 0, whatever tab this
        // reply carried, with one row per tab-0 member.
        if (listDirty == 0) {
            if (memberNames2 != null && memberNames2[0] != null) {
                ListManager.removeList("member");
                ListManager.addList("member", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
                        (short) (TipPanel.panelWidth - 15), (short) ((TipPanel.footerY - 20) - 2 * rowHeight)});
                for (int i = 0; i < memberNames2[0].length; ++i) {
                    ListManager.setItemSize("member", lineHeight + 6);
                }
            }
        } else if (listDirty == 1) {
            // The "memberrank" list is rebuilt in the bounds showMemberRank set, only for the tab
            // currently shown, with its height reduced by one button row.
            if (tab == memberIndex) {
                ListManager.removeList("memberrank");
                ListManager.addList("memberrank", new short[]{awardBounds[0], awardBounds[1], awardBounds[2],
                    (short) ((awardBounds[3] - 5) - rowHeight)});
                for (int i = 0; i < memberNames2[tab].length; ++i) {
                    ListManager.setItemSize("memberrank", lineHeight + 6);
                }
            }
            // clear this tab's pending bit
            int mask = 255 ^ (byte) (int) MathUtil.power(2, tab);
            flagBits &= mask;
        }
    }

    /**
     * Reply layout: result byte, three resource longs, status byte, and the country block only
     * when status is 0. Result dialogs are shown only when status is 0, and a result of 0 just
     * hides the tip.
     */
    public static void handleTechResult(String key) {
        byte result = DataReader.readByte2(key);
        readResourceData(key);
        byte status = DataReader.readByte2(key);
        if (status == 0) {
            readCountryData(key);
            TipPanel.setTipVisible(false);
            if (result == -1) {
                TipPanel.showSureDialog(LocaleStrings.localize(544, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u57281", null));
                return;
            }
            if (result == -2) {
                TipPanel.showSureDialog(LocaleStrings.localize(545, "di_\u63d0\u793a\u5347\u7ea7\u6743\u9650", null));
                return;
            }
            if (result == -3) {
                TipPanel.showSureDialog(LocaleStrings.localize(546, "di_\u63d0\u793a\u70b9\u6570\u4e0d\u591f", null));
                return;
            }
            if (result == -4) {
                TipPanel.showSureDialog(LocaleStrings.localize(547, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u591f", null));
                return;
            }
            if (result == -5) {
                TipPanel.showSureDialog(LocaleStrings.localize(548, "di_\u63d0\u793a\u7cae\u4e0d\u591f\u52a0\u70b9", null));
                return;
            }
            if (result == -6) {
                TipPanel.showSureDialog(LocaleStrings.localize(549, "di_\u63d0\u793a\u52a0\u70b9\u5931\u8d25", null));
                return;
            }
            if (result == -5) {
                TipPanel.showSureDialog(LocaleStrings.localize(550, "di_\u63d0\u793a\u79d1\u6280\u5df2\u6ee1", null));
            }
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
    }

    /**
     * Reads three longs whose order must match the reply: gold, bonus points, then the last update
     * time.
     */
    private static void readResourceData(String key) {
        PlayerInfo.setGold(DataReader.readLong2(key));
        PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        AccountStore.setLastUpdateTime(DataReader.readLong2(key));
    }

    /**
     * Reads ten fields in a fixed order (int, long, long, int, long, long, then four shorts). Any
     * change to the reply order shifts every later read.
     */
    private static void readCountryData(String key) {
        SessionConfig.setLevelCount(DataReader.readInt2(key));
        SessionConfig.setStartTime(DataReader.readLong2(key));
        SessionConfig.setEndTime(DataReader.readLong2(key));
        SessionConfig.setPhase(DataReader.readInt2(key));
        SessionConfig.setLastTick(DataReader.readLong2(key));
        SessionConfig.setFrameCount(DataReader.readLong2(key));
        SessionConfig.setScoreLimit(DataReader.readShort2(key));
        SessionConfig.setLivesLeft(DataReader.readShort2(key));
        SessionConfig.setSpeedLevel(DataReader.readShort2(key));
        SessionConfig.setCoinLimit(DataReader.readShort2(key));
    }

    /**
     * Reads the same resources as handleTechResult, plus a PlayerInfo tick long. Country data and
     * timers are read only when status is 0. On success, the message built from the refreshed
     * SessionConfig values is stored in donateMessage, and no dialog is shown.
     */
    public static void handleDonateResult(String key) {
        byte result = DataReader.readByte2(key);
        readResourceData(key);
        PlayerInfo.setTickA(DataReader.readLong2(key));
        byte status = DataReader.readByte2(key);
        if (status == 0) {
            readCountryData(key);
            SessionConfig.readTimers(key);
        }
        if (result == 0) {
            TipPanel.setTipVisible(false);
            String message = LocaleStrings.localize(403, "re_\u56fd\u5bb6\u79d1\u6280",
                    new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(SessionConfig.getLevelCount()).append("").toString()},
                    {"\u79ef\u5206", new StringBuffer().append(SessionConfig.getStartTime()).append("").toString()},
                    {"\u4e0b\u7ea7\u79ef\u5206", new StringBuffer().append(SessionConfig.getEndTime()).append("").toString()},
                    {"\u8fd8\u9700\u79ef\u5206", new StringBuffer().append(SessionConfig.getEndTime() - SessionConfig.getStartTime()).append("").toString()},
                    {"\u79ef\u5206", new StringBuffer().append(SessionConfig.getStartTime()).append("").toString()},
                    {"\u53ef\u63a5\u53d7\u79ef\u5206", new StringBuffer().append(SessionConfig.getSlotTime1()).append("").toString()},
                    {"\u94dc\u94b1", new StringBuffer().append(SessionConfig.getSlotTime2()).append("").toString()}});
            String firstCopy = message;
            String secondCopy = message;
            donateMessage = message;
            return;
        }
        // Each failure code maps to its own dialog text; some codes use an inline string instead
        // of a localized one.
        String text = "";
        if (result == -1) {
            text = LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null);
        } else if (result == -2) {
            text = LocaleStrings.localize(552, "di_\u63d0\u793a\u6350\u732e\u5931\u8d25", null);
        } else if (result == -3) {
            text = LocaleStrings.localize(551, "di_\u63d0\u793a\u65b0\u624b\u6350\u732e", null);
        } else if (result == -4) {
            text = "\u6350\u732e\u989d\u5ea6\u8d85\u8fc7\u4e2a\u4eba\u5355\u65e5\u80fd\u591f\u6350\u732e\u7684\u6570\u91cf!";
        } else if (result == -5) {
            text = LocaleStrings.localize(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", null);
        } else if (result == -6) {
            text = "\u56fd\u5bb6\u5f53\u65e5\u5df2\u7ecf\u65e0\u6cd5\u518d\u63a5\u53d7\u66f4\u591a\u79ef\u5206!";
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * Writes three longs with no header, unlike the list requests, and queues them as message
     * 5132.
     */
    private static void requestDonate(long firstAmount, long secondAmount, long thirdAmount) {
        String key = "REQ_COUNTRY_DONATE_RESOUTCE";
        DataReader.createOutput("REQ_COUNTRY_DONATE_RESOUTCE");
        DataReader.writeLong(key, firstAmount);
        DataReader.writeLong(key, secondAmount);
        DataReader.writeLong(key, thirdAmount);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5132, payload);
    }

    /**
     * The reply has the same layout as handleDonateResult. When status is nonzero, both the status
     * dialog and the result dialog below are requested in turn.
     */
    public static void handleDonateReply(String key) {
        byte result = DataReader.readByte2(key);
        readResourceData(key);
        PlayerInfo.setTickA(DataReader.readLong2(key));
        byte status = DataReader.readByte2(key);
        if (status == 0) {
            readCountryData(key);
            SessionConfig.readTimers(key);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
        if (result == 0) {
            TipPanel.showSureDialog("\u6350\u732e\u6210\u529f!");
            return;
        }
        String text = "";
        if (result == -1) {
            text = LocaleStrings.localize(552, "di_\u63d0\u793a\u6350\u732e\u5931\u8d25", null);
        } else if (result == -2) {
            text = LocaleStrings.localize(551, "di_\u63d0\u793a\u65b0\u624b\u6350\u732e", null);
        } else if (result == -3) {
            text = LocaleStrings.localize(553, "di_\u63d0\u793a\u6350\u732e\u6700\u503c", null);
        } else if (result == -4) {
            text = LocaleStrings.localize(554, "di_\u63d0\u793a\u6350\u732e\u8d85\u8fc7", null);
        } else if (result == -5) {
            text = LocaleStrings.localize(555, "di_\u63d0\u793a\u65e0\u6cd5\u63a5\u53d7\u7cae", null);
        } else if (result == -6) {
            text = LocaleStrings.localize(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", null);
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * Writes the notice type byte and then the text, and queues them as message 5134.
     */
    private static void requestNoticeModify(int noticeType, String text) {
        String key = "reqCountryNoticeModify";
        DataReader.createOutput("reqCountryNoticeModify");
        DataReader.writeByte(key, (byte) noticeType);
        DataReader.writeUTF(key, text);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5134, payload);
    }

    /**
     * The reply carries no text. On success, BattleScreen.announceText must already hold the
     * edited notice, because it is copied into the header (type 0) or the footer text (type 1).
     */
    public static void handleNoticeModify(String key) {
        byte result = DataReader.readByte2(key);
        byte noticeType = DataReader.readByte2(key);
        if (result == 0) {
            if (noticeType == 0) {
                SessionConfig.setHeaderText(BattleScreen.announceText);
            } else if (noticeType == 1) {
                SessionConfig.setFooterText(BattleScreen.announceText);
            }
            TipPanel.setTipVisible(false);
            return;
        }
        String text = "";
        if (result == -1) {
            text = LocaleStrings.localize(498, "di_\u6ca1\u6709\u56fd\u5bb6", null);
        } else if (result == -2) {
            text = LocaleStrings.localize(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", null);
        } else if (result == -3) {
            text = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
        } else if (result == -4) {
            text = LocaleStrings.localize(556, "di_\u63d0\u793a\u8d85\u51fa\u8303\u56f4", null);
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * Same tab and page layout as the list requests but with no header, queued as message 5164.
     */
    private static void requestCountryNews(int tab, int page) {
        String key = "reqCountryNews";
        DataReader.createOutput("reqCountryNews");
        DataReader.writeByte(key, (byte) tab);
        DataReader.writeShort(key, (short) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5164, payload);
    }

    /**
     * militaryInfo is allocated before the result is read, and the tab byte is read even on
     * failure. Tab 0 rows are a long then a name, and tab 1 rows are a time long then a label.
     */
    public static void handleMilitaryList(String key) {
        if (militaryInfo == null) {
            militaryInfo = new short[2][2];
        }
        byte result = DataReader.readByte2(key);
        byte tab = DataReader.readByte2(key);
        if (result == 0) {
            militaryInfo[tab][0] = DataReader.readShort2(key);
            militaryInfo[tab][1] = DataReader.readShort2(key);
            byte count = DataReader.readByte2(key);
            if (tab == 0) {
                militaryScores = new long[count];
                militaryLabels = new String[count];
            } else if (tab == 1) {
                detailLabels = new String[count];
                detailTimes = new long[count];
            }
            for (int i = 0; i < count; ++i) {
                if (tab == 0) {
                    militaryScores[i] = DataReader.readLong2(key);
                    militaryLabels[i] = DataReader.readUTF2(key);
                } else if (tab == 1) {
                    detailTimes[i] = DataReader.readLong2(key);
                    detailLabels[i] = DataReader.readUTF2(key);
                }
            }
            // Clears the loading flag of the tab that arrived. The view is refreshed only when
            // that tab is activeTab.
            if (tab == 0) {
                cityLoaded = false;
                if (tab == activeTab) {
                    clearTrendTitles();
                }
            } else if (tab == 1) {
                leftFlag = false;
                if (tab == activeTab) {
                    clearTrendContents();
                }
            }
        } else {
            // On failure, both loading flags are cleared, so neither tab stays waiting.
            cityLoaded = false;
            leftFlag = false;
        }
    }

    /**
     * Writes the role id, then the int value, then the text, which is not the parameter order, and
     * queues them as message 5166.
     */
    private static void requestMilitary(long roleId, String text, int value) {
        String key = "reqCountryMilitary";
        DataReader.createOutput("reqCountryMilitary");
        DataReader.writeLong(key, roleId);
        DataReader.writeInt(key, value);
        DataReader.writeUTF(key, text);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 5166, payload);
    }

/*
 * Handles the country screen's network traffic and the shared state it fills. Each send method
 * opens a named request buffer, writes its fields, takes the bytes, ends the buffer and sends them
 * under a fixed opcode. Each on/read method consumes a reply in a fixed field order, so every
 * branch must read exactly what the reply carries. Replies fill parallel static arrays indexed
 * together, then rebuild a ListManager list with one row per entry. Handlers finish by clearing a
 * busy flag or showing a message picked from the reply code. loadCountryInfo also lays out the
 * enemy-trend panel and its buttons and switches mode between 0 and 3.
 */
/**
 * All state is static, so the class acts as a single shared screen and each handler sees the
 * arrays left by earlier replies.
 */


    private static short[] pageRange;

    private static int selectedRow;

    private static byte panelState;
    static String partyName;
    static String statusText;
    static int buttonTop;

    /**
     * Reads the country-info reply; status 0 means the country data follows. Type 2 replies carry
     * two page counts and a name list, and other types carry three troop totals. After reading,
     * mode becomes 3 and the matching button layout is built. Any other status returns to mode 0
     * and falls back to the news view for the active tab.
     */
    public static void loadCountryInfo(String key) {
        // The status is read first, and every later read happens only when it is 0.
        int status = DataReader.readInt2(key);
        // Busy is cleared before branching, so the screen unblocks on both success and failure.
        TipPanel.setTipVisible(false);
        if (status == 0) {
            countryId = DataReader.readLong2(key);
            countryType = DataReader.readByte2(key);
            locationName = DataReader.readUTF2(key);
            countryLeader = DataReader.readUTF2(key);
            commanderName = DataReader.readUTF2(key);
            commanderX = DataReader.readInt2(key);
            commanderY = DataReader.readInt2(key);
            // The two branches read different field layouts, so the type byte read just above
            // decides how many fields follow.
            if (countryType == 2) {
                if (enemyPageCounts == null) {
                    enemyPageCounts = new int[2];
                }
                enemyPageCounts[0] = DataReader.readInt2(key);
                enemyPageCounts[1] = DataReader.readInt2(key);
                int nameCount;
                // The count is read first, then that many strings; a count of 0 gives an empty
                // array, which skips the list fill below.
                enemyNames = new String[nameCount = DataReader.readInt2(key)];
                for (int k = 0; k < nameCount; k++) {
                    enemyNames[k] = DataReader.readUTF2(key);
                }
            } else {
                cityTroops = DataReader.readLong2(key);
                ownTroops = DataReader.readLong2(key);
                enemyTroops = DataReader.readLong2(key);
            }
            mode = 3;
            byte kind;
            if ((kind = countryType) == 2) {
                panelWidth = TipPanel.panelWidth - 10;
                // Two text lines plus 10 pixels of padding.
                panelHeight = 2 * lineHeight + 10;
                // Example: footerY 300, rowHeight 20, lineHeight 12 give panelHeight 34 and
                // bodyHeight 300 - 20 - 20 - 34 - 12 = 214.
                bodyHeight = TipPanel.footerY - 20 - rowHeight - panelHeight - lineHeight;
                String listName = "trendsEnemy";
                String[] buttonIds = {"trendsEnemy_flush", "trendsEnemy_up", "trendsEnemy_page", "trendsEnemy_down",
                        "trendsEnemy_return"};
                MenuManager.removeMenu(listName, true);
                CommandQueue.addPositionedCommand(buttonIds[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[1], 8, 2612, 2612, "\u4e0a\u4e00\u9875", buttonWidth);
                // The page button gets -1 in both numeric slots, unlike its neighbours, and starts
                // with a 0/0 label.
                CommandQueue.addPositionedCommand(buttonIds[2], 8, -1, -1, "0/0", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[3], 8, 2617, 2617, "\u4e0b\u4e00\u9875", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[4], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
                // Positions are set only while the group state is 0, so buttons that were already
                // placed keep their spots.
                if (MenuManager.addGroup(listName) == 0) {
                    // Refresh sits at the top right; the other four buttons share the bottom row.
                    MenuManager.addItemAt(listName, buttonIds[0], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10);
                    int startX = TipPanel.panelX + 5;
                    // Splits the leftover width into three gaps, e.g. width 240 and buttonWidth 52
                    // give (230 - 208) / 3 = 7, so the buttons start at startX, +59, +118 and
                    // +177.
                    int gap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
                    // The bottom row sits 5 pixels above the lower edge.
                    int rowY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                    for (int k = 1; k < buttonIds.length; k++) {
                        MenuManager.addItemAt(listName, buttonIds[k], startX + (k - 1) * (gap + buttonWidth), rowY);
                    }
                }
                ListManager.removeList(listName);
                // The list starts below the header panel at contentY + 10 + lineHeight +
                // panelHeight. Rows are added only when ensureList returns 0 and there are names.
                // Each row is the name's wrapped text height plus 10.
                if (ListManager.addList(listName, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + lineHeight + panelHeight), (short) panelWidth, (short) bodyHeight}) == 0
                        && enemyNames != null && enemyNames.length > 0) {
                    for (int k = 0; k < enemyNames.length; k++) {
                        ListManager.setItemSize(listName, TipPanel.measureText(enemyNames[k], panelWidth - 15) + 10);
                    }
                }
                // Each successful load restarts at the first page with paging mode 0.
                enemyPageIndex = 0;
                enemyBusy = false;
                enemyMode = 0;
            } else {
                panelWidth = TipPanel.panelWidth - 10;
                panelHeight = 2 * lineHeight + 10;
                bodyHeight = TipPanel.footerY - 20 - rowHeight - panelHeight - lineHeight;
                String listName = "trendsEnemy";
                // Non-type-2 countries reuse the same group but get only refresh and return
                // buttons.
                String[] buttonIds = {"trendsEnemy_flush", "trendsEnemy_return"};
                MenuManager.removeMenu(listName, true);
                CommandQueue.addPositionedCommand(buttonIds[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
                CommandQueue.addPositionedCommand(buttonIds[1], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
                if (MenuManager.addGroup(listName) == 0) {
                    MenuManager.addItemAt(listName, buttonIds[0], TipPanel.panelX + panelWidth - buttonWidth, TipPanel.contentY + 10);
                    int startX = TipPanel.panelX + 5;
                    int rowY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
                    // startX + panelWidth - buttonWidth right-aligns return on the bottom row.
                    MenuManager.addItemAt(listName, buttonIds[1], startX + panelWidth - buttonWidth, rowY);
                }
                enemyBusy = false;
                enemyMode = 1;
            }
        } else {
            // Failure path: after the message, the trends list is emptied and page 1 of news for
            // the active tab is requested.
            mode = 0;
            TipPanel.showSureDialog(LocaleStrings.localize(559, "di_\u63d0\u793a\u519b\u60c5\u4e0d\u5728", null));
            ListManager.removeItems("trends");
            requestCountryNews(activeTab, 1);
            // Tabs other than 0 and 1 set neither flag.
            if (activeTab == 0) {
                cityLoaded = true;
            } else if (activeTab == 1) {
                leftFlag = true;
            }
        }
        // Cleared on every path, so a later request is not blocked.
        enemyBusy = false;
    }

    /**
     * The page index is written as a short, so values above 32767 wrap; opcode 5136.
     */
    private static void sendJoinListRequest(int index) {
        String requestName = "reqCountryReqJoinList";
        DataReader.createOutput("reqCountryReqJoinList");
        DataReader.writeShort(requestName, (short) index);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5136, payload);
    }

    public static void onJoinResult(String key) {
        // applyStatus and the recruit list are replaced only on code 0, but armyLoaded is cleared
        // either way.
        if (DataReader.readByte2(key) == 0) {
            applyStatus = DataReader.readByte2(key);
            readRecruitList(key);
        }
        armyLoaded = false;
    }

    /**
     * Layout: two shorts kept in iconRects, a count byte, then name, icon byte and level byte per
     * recruit. The three arrays share an index. The recruit list is rebuilt with one lineHeight +
     * 6 row per name.
     */
    private static void readRecruitList(String key) {
        iconRects = new short[]{DataReader.readShort2(key), DataReader.readShort2(key)};
        byte count;
        recruitNames = new String[count = DataReader.readByte2(key)];
        iconBytes = new byte[count];
        recruitLevels = new byte[count];
        for (int k = 0; k < count; k++) {
            recruitNames[k] = DataReader.readUTF2(key);
            iconBytes[k] = DataReader.readByte2(key);
            recruitLevels[k] = DataReader.readByte2(key);
        }
        ListManager.removeItems("recruit");
        for (int k = 0; k < recruitNames.length; k++) {
            ListManager.setItemSize("recruit", lineHeight + 6);
        }
    }

    /**
     * The value is cast to a byte before it is written; opcode 5138.
     */
    private static void sendJoinSetRequest(int value) {
        String requestName = "reqCountryReqJoinSet";
        DataReader.createOutput("reqCountryReqJoinSet");
        DataReader.writeByte(requestName, (byte) value);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5138, payload);
    }

    /**
     * All three fields are read before the code is checked, so the reply is fully consumed on both
     * paths and applyStatus updates even on failure.
     */
    public static void onJoinCtrlReply(String key) {
        byte code = DataReader.readByte2(key);
        applyStatus = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (code == 0) {
            TipPanel.setTipVisible(false);
            // On success the recruit settings view is shown again; on failure the server's own
            // text is displayed.
            showRecruitSet();
            return;
        }
        TipPanel.showSureDialog(text);
    }

    /**
     * The target goes as flag 0 plus the id when name is null, otherwise flag 1 plus the name;
     * extra follows as a short. The action is recorded first so that onJoinCtrlResult can report
     * the matching failure.
     */
    private static void sendJoinCtrl(int action, long id, String name, int extra) {
        int actionValue;
        armyCount = actionValue = action;
        String requestName = "reqCountryReqJoinCtrl";
        DataReader.createOutput("reqCountryReqJoinCtrl");
        DataReader.writeByte(requestName, (byte) action);
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        DataReader.writeShort(requestName, (short) extra);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5140, payload);
    }

    /**
     * The first byte is the action result and the second says whether a recruit list follows. Code
     * 0 resets armyOpen, reinitialises the manage panel and skips a frame. Any other code shows a
     * message chosen by the last action sent, e.g. action 2 followed by a non-zero code shows
     * lookup 562; actions outside 0 to 3 show the generic lookup 558.
     */
    public static void onJoinCtrlResult(String key) {
        byte code = DataReader.readByte2(key);
        if (DataReader.readByte2(key) == 0) {
            readRecruitList(key);
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
        if (code == 0) {
            manageMode = 0;
            initManagePanel();
            GameScreen.skipFrame = true;
            return;
        }
        int actionValue;
        if ((actionValue = armyCount) == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(560, "di_\u63d0\u793a\u6279\u51c6\u5931\u8d25", null));
            return;
        }
        if (actionValue == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(561, "di_\u63d0\u793a\u5220\u9664\u5931\u8d25", null));
            return;
        }
        if (actionValue == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(562, "di_\u63d0\u793a\u5355\u4f53\u6279\u51c6", null));
            return;
        }
        if (actionValue == 3) {
            TipPanel.showSureDialog(LocaleStrings.localize(563, "di_\u63d0\u793a\u5355\u4f53\u5220\u9664", null));
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null));
    }

    /**
     * Layout per point: name, max count, row count, then for each row an id short, a text string
     * and a presence byte. Presence 0 is followed by a holder name and a flag; otherwise those
     * entries stay null and 0. The point list gets one row per point. The dutymana list gets one
     * row per duty of the point at dutyIndex.
     */
    public static void readDutyList(String key) {
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            byte count;
            pointNames = new String[count = DataReader.readByte2(key)];
            pointMaxCounts = new byte[count];
            buttonTexts = new String[count][];
            dutyIds = new short[count][];
            buttonNames = new String[count][];
            buttonFlags = new byte[count][];
            int index = 0;
            for (int i = 0; i < count; i++) {
                pointNames[i] = DataReader.readUTF2(key);
                pointMaxCounts[i] = DataReader.readByte2(key);
                byte rowCount = DataReader.readByte2(key);
                buttonTexts[i] = new String[rowCount];
                dutyIds[i] = new short[rowCount];
                buttonNames[i] = new String[rowCount];
                buttonFlags[i] = new byte[rowCount];
                for (int j = 0; j < rowCount; j++) {
                    dutyIds[i][j] = DataReader.readShort2(key);
                    buttonTexts[i][j] = DataReader.readUTF2(key);
                    // Only presence 0 carries the holder fields, so the read count per row depends
                    // on this byte.
                    if (DataReader.readByte2(key) == 0) {
                        buttonNames[i][j] = DataReader.readUTF2(key);
                        buttonFlags[i][j] = DataReader.readByte2(key);
                    }
                }
            }
            ListManager.removeItems("point");
            if (pointNames != null) {
                for (int i = 0; i < pointNames.length; i++) {
                    ListManager.setItemSize("point", lineHeight);
                }
            }
            ListManager.removeList("dutymana");
            // The list spans the content area: 15 pixels narrower than the canvas and ending
            // rowHeight + 15 above the footer.
            if (ListManager.addList("dutymana",
                    new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - rowHeight)})
                    == 0 && dutyIds != null && dutyIds[dutyIndex] != null) {
                for (int i = 0; i < dutyIds[dutyIndex].length; i++) {
                    ListManager.setItemSize("dutymana", lineHeight + 6);
                }
            }
        }
        // Cleared even when the reply code is non-zero.
        armyBusy = false;
    }

    /**
     * Uses the same request name as sendJoinCtrl, but writes the action as a short, sends no extra
     * field and uses opcode 5144.
     */
    private static void sendJoinCtrlSimple(int action, long id, String name) {
        String requestName = "reqCountryReqJoinCtrl";
        DataReader.createOutput("reqCountryReqJoinCtrl");
        DataReader.writeShort(requestName, (short) action);
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5144, payload);
    }

    /**
     * On code 0 the duty id is looked up across every point, and the holder name and flag are read
     * only at the matching row. An empty name is stored as null, the same state readDutyList
     * leaves for an unfilled row. Codes -1, -2, -3 and -10 map to their own lookups.
     */
    public static void onDutyUpdate(String key) {
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            short id = DataReader.readShort2(key);
            for (int i = 0; i < dutyIds.length; i++) {
                for (int j = 0; j < dutyIds[i].length; j++) {
                    if (id == dutyIds[i][j]) {
                        String text = DataReader.readUTF2(key);
                        buttonNames[i][j] = text.equals("") ? null : text;
                        buttonFlags[i][j] = DataReader.readByte2(key);
                        break;
                    }
                }
            }
            TipPanel.setTipVisible(false);
            return;
        }
        String message = "";
        if (code == -1) {
            message = LocaleStrings.localize(307, "di_\u63d0\u793a\u6ca1\u6709\u6743\u9650", null);
        } else if (code == -2) {
            message = LocaleStrings.localize(564, "di_\u63d0\u793a\u804c\u4f4d\u5df2\u6ee1", null);
        } else if (code == -3) {
            message = LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null);
        } else if (code == -10) {
            message = LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null);
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * The page index is written as a short under opcode 5146.
     */
    private static void sendVagrantListRequest(int index) {
        String requestName = "reqCountryVagrantList";
        DataReader.createOutput("reqCountryVagrantList");
        DataReader.writeShort(requestName, (short) index);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5146, payload);
    }

    public static void onWalkerListReply(String key) {
        byte code;
        // allyMenuShown is cleared whether or not the list was read.
        if ((code = DataReader.readByte2(key)) == 0) {
            readWalkerList(key);
        }
        allyMenuShown = false;
    }

    /**
     * Same layout as the recruit list: two shorts kept in highlightRect, a count byte, then name,
     * byte and flag per walker, followed by one lineHeight + 6 row each.
     */
    private static void readWalkerList(String key) {
        walkerPages = new short[]{DataReader.readShort2(key), DataReader.readShort2(key)};
        byte count;
        walkerNames = new String[count = DataReader.readByte2(key)];
        highlightBytes = new byte[count];
        highlightFlags = new byte[count];
        for (int k = 0; k < count; k++) {
            walkerNames[k] = DataReader.readUTF2(key);
            highlightBytes[k] = DataReader.readByte2(key);
            highlightFlags[k] = DataReader.readByte2(key);
        }
        allyMenuShown = false;
        ListManager.removeItems("walker");
        for (int k = 0; k < walkerNames.length; k++) {
            ListManager.setItemSize("walker", lineHeight + 6);
        }
    }

    /**
     * Target by id or name as in sendJoinCtrl, then five shorts in slot order; opcode 5148.
     */
    private static void sendVagrantSet(int action, long id, String name, int slot1, int slot2, int slot3, int slot4, int slot5) {
        String requestName = "reqCountryVagrantSet";
        DataReader.createOutput("reqCountryVagrantSet");
        DataReader.writeByte(requestName, (byte) action);
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        DataReader.writeShort(requestName, (short) slot1);
        DataReader.writeShort(requestName, (short) slot2);
        DataReader.writeShort(requestName, (short) slot3);
        DataReader.writeShort(requestName, (short) slot4);
        DataReader.writeShort(requestName, (short) slot5);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5148, payload);
    }

    public static void onVagrantSetReply(String key) {
        // The outer byte 0 means the data follows. The inner code is read before the lists, the
        // walker list and two member lists are parsed on every path, and a third member list is
        // read only when the inner code is 0.
        if (DataReader.readByte2(key) == 0) {
            byte code = DataReader.readByte2(key);
            readWalkerList(key);
            parseMemberList(key);
            parseMemberList(key);
            if (code != 0) {
                TipPanel.showSureDialog(LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null));
                return;
            }
            parseMemberList(key);
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
        }
    }

    /**
     * Sends the given string as the only field under opcode 5149.
     */
    static void sendAssignResourceTip(String key) {
        String requestName = "reqCountryAssignResourceTip";
        DataReader.createOutput("reqCountryAssignResourceTip");
        DataReader.writeUTF(requestName, key);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5149, payload);
    }

    /**
     * Two zero bytes in a row mean a target is available. Its name, coin and food are read, and
     * then the lookup 565 template is filled from placeholder pairs with those values and four
     * collect-panel figures. The text is measured to panelWidth - 20, the donate animation starts
     * at that height, and mode3 becomes 6.
     */
    public static void onAssignObjectReply(String key) {
        int unusedIndex = 0;
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            if (DataReader.readByte2(key) == 0) {
                distributeTarget = DataReader.readUTF2(key);
                availableCoin = DataReader.readLong2(key);
                availableFood = DataReader.readLong2(key);
                TipPanel.setTipVisible(false);
                int textHeight = TipPanel.measureText(donateMessage = LocaleStrings.localize(565, "re_\u5206\u914d\u5bf9\u8c61",
                        new String[][]{{"\u541b\u4e3b\u540d", distributeTarget}, {"\u541b\u4e3b\u540d", distributeTarget},
                        {"\u6570\u91cf1", availableCoin + ""},
                        {"\u6570\u91cf2", availableFood + ""},
                        {"\u6570\u91cf3", SessionConfig.getSlotTime7() + ""},
                        {"\u6570\u91cf4", SessionConfig.getSlotTime8() + ""},
                        {"\u6570\u91cf5", SessionConfig.getSlotTime9() + ""},
                        {"\u6570\u91cf6", SessionConfig.getSlotTime10() + ""}}), panelWidth - 20);
                ImageCache.setSize("donate", panelWidth, textHeight);
                mode3 = 6;
                return;
            }
            TipPanel.showSureDialog(LocaleStrings.localize(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
            return;
        }
        // Only code 2 takes this branch; code 1 and every other non-zero code fall through to
        // lookup 543.
        if (code != 1 && code == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(543, "di_\u63d0\u793a\u56fd\u5bb6\u4e0d\u5728", null));
    }

    /**
     * The target flag, then the slot as a byte and the amount as a long; opcode 5150.
     */
    private static void sendAssignResource(long id, String name, int slot, long amount) {
        String requestName = "reqCountryAssignResource";
        DataReader.createOutput("reqCountryAssignResource");
        if (name == null) {
            DataReader.writeByte(requestName, (byte) 0);
            DataReader.writeLong(requestName, id);
        } else {
            DataReader.writeByte(requestName, (byte) 1);
            DataReader.writeUTF(requestName, name);
        }
        DataReader.writeByte(requestName, (byte) slot);
        DataReader.writeLong(requestName, amount);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5150, payload);
    }

    public static void onAssignResourceReply(String key) {
        // The code, the message and the city update are read before branching, so the reply is
        // consumed for every code.
        byte code = DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        SessionConfig.readUpdate(key);
        // Success shows the server's text with style 1. Codes -1 to -6 map to lookups, and codes
        // outside 0 to -6 show nothing.
        if (code == 0) {
            TipPanel.showDialog(message, 1);
            return;
        }
        if (code == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(566, "di_\u63d0\u793a\u541b\u4e3b\u4e0d\u5728", null));
            return;
        }
        if (code == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(567, "di_\u63d0\u793a\u56fd\u5e93\u6ca1\u94b1", null));
            return;
        }
        if (code == -3) {
            TipPanel.showSureDialog(LocaleStrings.localize(569, "di_\u63d0\u793a\u94dc\u94b1\u8d85\u8fc7", null));
            return;
        }
        if (code == -4) {
            TipPanel.showSureDialog(LocaleStrings.localize(570, "di_\u63d0\u793a\u7cae\u98df\u8d85\u8fc7", null));
            return;
        }
        if (code == -5) {
            TipPanel.showSureDialog(LocaleStrings.localize(571, "di_\u63d0\u793a\u5206\u914d\u6743\u9650", null));
            return;
        }
        if (code == -6) {
            TipPanel.showSureDialog(LocaleStrings.localize(572, "di_\u63d0\u793a\u5206\u914d\u5931\u8d25", null));
        }
    }

    /**
     * The index is cast to a byte; opcode 5152.
     */
    private static void sendSubsidyRequest(int index) {
        String requestName = "reqCountryGetSubsidy";
        DataReader.createOutput("reqCountryGetSubsidy");
        DataReader.writeByte(requestName, (byte) index);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5152, payload);
    }

    /**
     * Discards a byte and two longs, then applies the next two longs as gold and bonus points
     * before the city update; onSubsidyClaimed reads the identical layout.
     */
    public static void onSubsidyGot(String key) {
        DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        DataReader.readLong2(key);
        DataReader.readLong2(key);
        PlayerInfo.setGold(DataReader.readLong2(key));
        PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        SessionConfig.readUpdate(key);
        TipPanel.showDialog(message, 1);
    }

    public static void onSubsidyClaimed(String key) {
        DataReader.readByte2(key);
        String message = DataReader.readUTF2(key);
        DataReader.readLong2(key);
        DataReader.readLong2(key);
        PlayerInfo.setGold(DataReader.readLong2(key));
        PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        SessionConfig.readUpdate(key);
        TipPanel.showDialog(message, 1);
    }

    public static void onApplySubmitReply(String key) {
        byte code;
        if ((code = DataReader.readByte2(key)) == 0) {
            // Code 0 shows the submitted notice with style 1; every other code shows lookup 296.
            TipPanel.showDialog(LocaleStrings.localize(573, "di_\u63d0\u793a\u7533\u8bf7\u63d0\u4ea4", null), 1);
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(296, "di_\u63d0\u793a\u7533\u8bf7\u5931\u8d25", null));
    }

    /**
     * Fills one of two slots, so slot must be 0 or 1. The first call allocates all seven per-slot
     * arrays at size 2. Each entry starts with a presence byte; e.g. count 3 with presence 0, 1, 0
     * fills entries 0 and 2 from the reply, and entry 1 gets stamp -1.
     */
    static void readSlotData(int slot, String key) {
        if (armyStats == null) {
            armyStats = new short[2][2];
            allyNames = new String[2][];
            allyStamps = new long[2][];
            allianceNames = new String[2][];
            allyKings = new String[2][];
            allyCityCounts = new short[2][];
            armyFlags = new byte[2][];
        }
        armyStats[slot][0] = DataReader.readShort2(key);
        armyStats[slot][1] = DataReader.readShort2(key);
        byte count = DataReader.readByte2(key);
        allyNames[slot] = new String[count];
        allyStamps[slot] = new long[count];
        allianceNames[slot] = new String[count];
        allyKings[slot] = new String[count];
        allyCityCounts[slot] = new short[count];
        armyFlags[slot] = new byte[count];
        for (int k = 0; k < count; k++) {
            if (DataReader.readByte2(key) == 0) {
                allyStamps[slot][k] = DataReader.readLong2(key);
                allyNames[slot][k] = DataReader.readUTF2(key);
                allianceNames[slot][k] = DataReader.readUTF2(key);
                allyKings[slot][k] = DataReader.readUTF2(key);
                armyFlags[slot][k] = DataReader.readByte2(key);
                allyCityCounts[slot][k] = DataReader.readShort2(key);
            } else {
                // Empty entry: fill with placeholder values
                allyStamps[slot][k] = -1L;
                allyNames[slot][k] = "";
                allianceNames[slot][k] = "";
                allyKings[slot][k] = "";
                armyFlags[slot][k] = 0;
                allyCityCounts[slot][k] = 0;
            }
        }
        // Only slot 0 rebuilds the ally layout, after all of its entries are filled.
        if (slot == 0) {
            initAllyLayout();
        }
    }

    public static void onMainSlotData(String key) {
        readSlotData(0, key);
    }

    /**
     * A short, then a byte, under opcode 5158.
     */
    private static void sendNormalCountryRequest(int firstArg, int secondArg) {
        String requestName = "reqNormalCountry";
        DataReader.createOutput("reqNormalCountry");
        DataReader.writeShort(requestName, (short) firstArg);
        DataReader.writeByte(requestName, (byte) secondArg);
        byte[] payload = DataReader.toByteArray(requestName);
        DataReader.closeOutput(requestName);
        PacketBatch.addPayload((short) 5158, payload);
    }

/*
 * Drives the country, alliance and corps screens. Each send method writes a request into a named
 * DataReader output and queues the bytes with PacketBatch under a numeric code. Each matching
 * on...Result handler reads the reply from a request store in a fixed field order into the static
 * tables here, then rebuilds ListManager lists or shows a TipPanel dialog. All state is static and
 * shared between handlers, so a reply is shown correctly only if earlier calls left fields such as
 * layer, cityStep, memCtrlCode or armyToggle in the state it expects. Most tables are indexed by a
 * side of 0 or 1 and are allocated on the first reply that needs them. Readers must consume every
 * field in order, including the ones they discard, or every later read shifts.
 */


    private static byte ARMY_MODE;

    /**
     * Handles the reply that fills side 1 of the ally tables. With layer 0 it builds the allyadd
     * button bar and list and switches mode to 5. With layer 1 it copies the side-1 tables into
     * the change-country fields and rebuilds that list. The result byte is read first because
     * readSlotData consumes the rest of the reply; it is passed side 1, and every ally table used
     * below is read at index 1.
     */
    public static void openAllyAddMenu(String requestStore) {
        byte result = DataReader.readByte2(requestStore);
        readSlotData(1, requestStore);
        TipPanel.setTipVisible(false);
        if (layer == 0) {
            String menuName = "allyadd";
            String[] commands = {"up", "page", "down", "return"};

            // The command queue is cleared and refilled on each call, so the bar always holds
            // exactly these four commands; the page entry starts with the caption 0/0.
            CommandQueue.clearAll();
            MenuManager.removeMenu(menuName, false);
            CommandQueue.addPositionedCommand(commands[0],8, 2612, 2612, "", buttonWidth);
            CommandQueue.addPositionedCommand(commands[1],8, -1, -1, "0/0", buttonWidth);
            CommandQueue.addPositionedCommand(commands[2],8, 2617, 2617, "", buttonWidth);
            CommandQueue.addPositionedCommand(commands[3],8, 2547, 2547, "", buttonWidth);

            // Positions are added only when the group is new. The four buttons spread evenly
            // across the panel: with panelWidth 230 and buttonWidth 50, the spacing is (220 - 200)
            // / 3 = 6, so the buttons start at offsets 0, 56, 112 and 168 from x.
            if (MenuManager.addGroup(menuName) == 0) {
                int x = TipPanel.panelX + 5;
                int y = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
                int spacing = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
                MenuManager.addItemAt(menuName, commands[0], x, y);
                MenuManager.addItemAt(menuName, commands[1], x + buttonWidth + spacing, y);
                MenuManager.addItemAt(menuName, commands[2], x + 2 * (buttonWidth + spacing), y);
                MenuManager.addItemAt(menuName, commands[3], x + 3 * (buttonWidth + spacing), y);
            }

            ListManager.removeList(menuName);
            // The list sits 5 pixels inside the panel and ends above the button row; its last
            // bound subtracts rowHeight plus margins from footerY.
            short[] bounds = new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - rowHeight)};
            if (ListManager.addList(menuName, bounds) == 0) {
                // setItemSize is called once per side-1 ally name with a height of 60, and only
                // when addList returns 0.
                for (int i = 0; i < allyNames[1].length; i++) {
                    ListManager.setItemSize(menuName, 60);
                }
            }

            ally2State = 0;
            mode3 = 0;
            mode = 5;
            GameScreen.skipFrame = true;
            return;
        }

        if (layer == 1) {
            // The change-country tables are refreshed only when the reply matches the open tab:
            // tab 0 with result 0, or tab 1 with result 2. Tab 1 with result 0 skips the refresh
            // but still clears changeCountryActive below.
            if (countryKind == 0 && result == 0 || countryKind == 1 && result == 2) {
                // armyStats[1] holds the page at index 0 and the total at index 1. The fields
                // below refer to the side-1 arrays directly rather than to copies.
                countryPageCount = armyStats[1][1];
                countryPage = armyStats[1][0];
                countryIds = allyStamps[1];
                countryNames = allyNames[1];
                countryCodes = allianceNames[1];
                countryColors = allyCityCounts[1];
                builderNames = allyKings[1];

                String listName = "changecountry";
                // The old selection is read before the list is removed so that it can be restored
                // on the rebuilt list.
                int oldIndex = ListManager.getSelected(listName);
                ListManager.removeList(listName);

                // panelBounds2 must already be set, or this line throws. The list height leaves
                // room for two rows of buttons.
                short[] listBounds = new short[] { (short) (TipPanel.panelX + 5), panelBounds2[1], (short) (panelBounds2[2] - 5), (short) (panelBounds2[3] - 10 - 2 * rowHeight)};
                ListManager.addList(listName, listBounds);

                if (countryNames != null) {
                    for (int i = 0; i < countryNames.length; i++) {
                        ListManager.setItemSize(listName, 60);
                    }

                    if (oldIndex <= 0 && oldIndex >= ListManager.getItemCount(listName) - 1) {
                        if (oldIndex >= ListManager.getItemCount(listName) - 1) {
                            ListManager.selectItem(listName, ListManager.getItemCount(listName) - 1);
                        }
                    } else {
                        ListManager.selectItem(listName, oldIndex);
                    }
                }
            }

            // Result 0 ends the change-country step. Result 2 only clears builderListed.
            if (result == 0) {
                changeCountryActive = false;
                return;
            }

            if (result == 2) {
                builderListed = false;
            }
        }
    }

    /**
     * Reads one side of the apply tables: a count byte, then one status byte per record. The three
     * table holders are allocated together on first use, with two sides each, so sideIndex must be
     * 0 or 1 or the store throws. A negative count makes the array allocation throw. At most 127
     * records fit in the byte count.
     */
    private static void loadAllyApplyList(int sideIndex, String dataStream) {
        if (applyNames == null) {
            applyNames = new String[2][];
            applyRanks = new String[2][];
            applyTimes = new long[2][];
        }

        byte count = DataReader.readByte2(dataStream);
        applyNames[sideIndex] = new String[count];
        applyRanks[sideIndex] = new String[count];
        applyTimes[sideIndex] = new long[count];

        for (int i = 0; i < count; i++) {
            byte status;
            // Status 0 means that a full record follows: name, rank, a string that is read and
            // discarded, then a long time. Any other status reads nothing more for the record and
            // fills it with localized placeholder text and time 0.
            if ((status = DataReader.readByte2(dataStream)) == 0) {
                applyNames[sideIndex][i] = DataReader.readUTF2(dataStream);
                applyRanks[sideIndex][i] = DataReader.readUTF2(dataStream);
                DataReader.readUTF2(dataStream);
                applyTimes[sideIndex][i] = DataReader.readLong2(dataStream);
                continue;
            }

            applyNames[sideIndex][i] = LocaleStrings.localize(2043, "di_标题无", null);
            applyRanks[sideIndex][i] = LocaleStrings.localize(2043, "di_标题无", null);
            applyTimes[sideIndex][i] = 0L;
        }

        // The visible "allyapply" list is rebuilt only when this side is the one on screen, and
        // the first row is selected; the other side's data is just stored.
        if (sideIndex == applyIndex) {
            ListManager.removeItems("allyapply");
            for (int i = 0; i < applyNames[sideIndex].length; i++) {
                ListManager.setItemSize("allyapply", 60);
            }
            ListManager.selectItem("allyapply", 0);
        }

        applyLoaded[sideIndex] = false;
    }

    public static void onAllyApplyResult(String requestStore) {
        byte sideIndex;
        // The side byte comes first in the reply and is passed on, so the reader continues right
        // after it.
        loadAllyApplyList(sideIndex = DataReader.readByte2(requestStore), requestStore);
        TipPanel.setTipVisible(false);
    }

    /**
     * Builds a request of one action byte, one UTF string and one short. Every send method here
     * follows the same sequence: create the output, write the fields, take the bytes, close the
     * output, then queue the bytes with PacketBatch under its code, 5160 here.
     */
    private static void sendNormalCountryRequest(int actionType, String text, int targetChar) {
        String sid = "reqNormalCountry";
        DataReader.createOutput(sid);
        DataReader.writeByte(sid, (byte) actionType);
        DataReader.writeUTF(sid, text);
        DataReader.writeShort(sid, (short) targetChar);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5160, data);
    }

    /**
     * The action byte chooses which table is reloaded, and the reload happens before the result
     * code is checked, so it also runs on failure: 0 and 1 reload that apply side, and 2 passes
     * side 0 to readSlotData. Any other action reads nothing more.
     */
    public static void onCountryOpResult(String requestStore) {
        byte resultCode = DataReader.readByte2(requestStore);
        byte actionType = DataReader.readByte2(requestStore);
        if (actionType == 0) {
            loadAllyApplyList(0, requestStore);
        } else if (actionType == 1) {
            loadAllyApplyList(1, requestStore);
        } else if (actionType == 2) {
            readSlotData(0, requestStore);
        }

        if (resultCode == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(574, "di_提示操作成功", null));
            return;
        }

        // Codes without a branch here, such as -10, leave the message empty and show an empty
        // dialog.
        String message = "";
        if (resultCode == -1) {
            message = LocaleStrings.localize(543, "di_提示国家不在", null);
        } else if (resultCode == -2) {
            message = LocaleStrings.localize(307, "di_提示没有权限", null);
        } else if (resultCode == -3) {
            message = LocaleStrings.localize(575, "di_提示ID无效", null);
        } else if (resultCode == -4) {
            message = LocaleStrings.localize(576, "di_提示目标不在", null);
        } else if (resultCode == -6) {
            message = LocaleStrings.localize(577, "di_提示目标国家", null);
        } else if (resultCode == -7) {
            message = LocaleStrings.localize(578, "di_提示联盟关系", null);
        } else if (resultCode == -8) {
            message = LocaleStrings.localize(579, "di_提示不同联盟", null);
        } else if (resultCode == -9) {
            message = LocaleStrings.localize(580, "di_提示不是联盟", null);
        } else if (resultCode == -5) {
            message = LocaleStrings.localize(558, "di_提示操作失败", null);
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * Uses the same stream id as sendNormalCountryRequest but writes only an action byte and a
     * short, and queues under code 5168. The two must not be built at the same time.
     */
    private static void sendNormalCountryShortRequest(int actionType, int unitId) {
        String sid = "reqNormalCountry";
        DataReader.createOutput(sid);
        DataReader.writeByte(sid, (byte) actionType);
        DataReader.writeShort(sid, (short) unitId);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5168, data);
    }

    /**
     * On success, fills one side of the member tables: two header shorts into armyPosTable2, then
     * a count byte and count records. The holders for both sides are allocated together the first
     * time armyIds is null.
     */
    public static void onCorpMemberList(String requestStore) {
        byte resultCode;
        if ((resultCode = DataReader.readByte2(requestStore)) == 0) {
            if (armyIds == null) {
                armyPosTable2 = new short[2][2];
                armyIds = new long[2][];
                armyNames = new String[2][];
                armyTitles = new String[2][];
                armyLevels = new short[2][];
                armyRanks = new short[2][];
                armyTexts = new String[2][];
                armyFlagsA = new byte[2][];
                armyFlagsB = new byte[2][];
            }

            byte sideIndex = DataReader.readByte2(requestStore);
            armyPosTable2[sideIndex][0] = DataReader.readShort2(requestStore);
            armyPosTable2[sideIndex][1] = DataReader.readShort2(requestStore);

            byte count = DataReader.readByte2(requestStore);
            armyIds[sideIndex] = new long[count];
            armyNames[sideIndex] = new String[count];
            armyTitles[sideIndex] = new String[count];
            armyLevels[sideIndex] = new short[count];
            armyRanks[sideIndex] = new short[count];
            armyTexts[sideIndex] = new String[count];
            armyFlagsA[sideIndex] = new byte[count];
            armyFlagsB[sideIndex] = new byte[count];

            for (int i = 0; i < count; i++) {
                armyIds[sideIndex][i] = DataReader.readLong2(requestStore);
                armyNames[sideIndex][i] = DataReader.readUTF2(requestStore);
                armyTitles[sideIndex][i] = DataReader.readUTF2(requestStore);
                armyLevels[sideIndex][i] = DataReader.readShort2(requestStore);
                armyRanks[sideIndex][i] = DataReader.readShort2(requestStore);
                armyTexts[sideIndex][i] = DataReader.readUTF2(requestStore);
                armyFlagsA[sideIndex][i] = DataReader.readByte2(requestStore);
                armyFlagsB[sideIndex][i] = DataReader.readByte2(requestStore);
            }

            // Only the side on screen, armyIndex3, clears its sent flag and its list. A reply for
            // the other side is stored without touching the display.
            if (sideIndex == armyIndex3) {
                if (sideIndex == 0) {
                    armyInfoSent = false;
                    clearMemberListA();
                } else if (sideIndex == 1) {
                    armyInfoSentAlt = false;
                    clearMemberListB();
                }
            }
            return;
        }

        // A failed reply carries no side byte, so both sent flags are cleared.
        armyInfoSent = false;
        armyInfoSentAlt = false;
    }

    /**
     * On success, discards a boolean, reads the task state and the point list, and refreshes
     * corpId. The value -1 from getActiveTaskId leads to layoutPanels; any other value leads to
     * initLayout. Failure codes -1 to -8 each pick a localized message, and any other code shows
     * an empty dialog.
     */
    public static void onCreateCorpResult(String requestStore) {
        byte resultCode;
        if ((resultCode = DataReader.readByte2(requestStore)) == 0) {
            DataReader.readBoolean2(requestStore);
            int index = 0;
            SessionConfig.readTaskState(requestStore);
            readPointList(requestStore);
            TipPanel.setTipVisible(false);

            if ((corpId = SessionConfig.getActiveTaskId()) != -1L) {
                initLayout();
            } else {
                initArmyListLayout();
            }
        } else {
            String message = "";
            if (resultCode == -1) {
                message = LocaleStrings.localize(581, "di_提示创建失败", null);
            } else if (resultCode == -2) {
                message = LocaleStrings.localize(582, "di_提示创建失败1", null);
            } else if (resultCode == -3) {
                message = LocaleStrings.localize(583, "di_提示创建失败2", null);
            } else if (resultCode == -4) {
                message = LocaleStrings.localize(584, "di_提示创建失败3", null);
            } else if (resultCode == -5) {
                message = LocaleStrings.localize(585, "di_提示创建失败4", null);
            } else if (resultCode == -6) {
                message = LocaleStrings.localize(586, "di_提示创建失败5", null);
            } else if (resultCode == -7) {
                message = LocaleStrings.localize(587, "di_提示创建失败6", null);
            } else if (resultCode == -8) {
                message = LocaleStrings.localize(588, "di_提示创建失败7", null);
            }
            TipPanel.showSureDialog(message);
        }
    }

    /**
     * Sends a single long id under code 5172; the reply is handled by onCorpInfoResult.
     */
    static void sendCountryCorpInfoRequest(long id) {
        String sid = "reqCountryCorpInfo";
        DataReader.createOutput(sid);
        DataReader.writeLong(sid, id);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5172, data);
    }

    /**
     * Hides the tip first, so it closes on both success and failure. The inTeam flag decides the
     * layout of the rest of the reply.
     */
    public static void onCorpInfoResult(String requestStore) {
        TipPanel.setTipVisible(false);

        if (DataReader.readByte2(requestStore) == 0) {
            RankScreen.inTeam = DataReader.readBoolean2(requestStore);
            if (RankScreen.inTeam) {
                SessionConfig.readTaskState(requestStore);
                readPointList(requestStore);
                corpInfoDirty = false;
            } else {
                // A long and two strings are skipped so that the following reads line up with
                // corpLevel.
                DataReader.readLong2(requestStore);
                DataReader.readUTF2(requestStore);
                DataReader.readUTF2(requestStore);

                corpLevel = DataReader.readShort2(requestStore);
                corpMembers = DataReader.readShort2(requestStore);
                corpFunds = DataReader.readLong2(requestStore);
                corpTier = DataReader.readShort2(requestStore);
                corpSlots = DataReader.readShort2(requestStore);
                corpLeader = DataReader.readUTF2(requestStore);
                captionText = DataReader.readUTF2(requestStore);

                // Two trailing bytes are consumed and ignored.
                DataReader.readByte2(requestStore);
                DataReader.readByte2(requestStore);
            }

            // Both branches end by setting RankScreen.state to 5 and opening the country detail.
            RankScreen.state = 5;
            RankScreen.initCountryDetail();
            return;
        }

        TipPanel.showSureDialog(LocaleStrings.localize(589, "di_提示军团不在", null));
    }

    /**
     * Reads the point count, then a separate name count that sizes all six deputy arrays. Each
     * record starts with a name. A non-empty name is followed by id, gender, level, wins and
     * reputation. An empty name is the whole record and marks the slot with id -1. The "point"
     * list is then rebuilt with pointCount rows of lineHeight + 6, not one row per name.
     */
    private static void readPointList(String requestStore) {
        pointCount = DataReader.readByte2(requestStore);
        byte nameCount = DataReader.readByte2(requestStore);
        deputyNames = new String[nameCount];
        deputyIds = new long[nameCount];
        deputyGenders = new byte[nameCount];
        deputyLevels = new byte[nameCount];
        deputyWins = new long[nameCount];
        deputyReputations = new long[nameCount];

        for (int i = 0; i < nameCount; i++) {
            deputyNames[i] = DataReader.readUTF2(requestStore);
            if (!deputyNames[i].equals("")) {
                deputyIds[i] = DataReader.readLong2(requestStore);
                deputyGenders[i] = DataReader.readByte2(requestStore);
                deputyLevels[i] = DataReader.readByte2(requestStore);
                deputyWins[i] = DataReader.readLong2(requestStore);
                deputyReputations[i] = DataReader.readLong2(requestStore);
            } else {
                // empty slot
                deputyIds[i] = -1L;
            }
        }

        ListManager.removeItems("point");
        for (int i = 0; i < pointCount; i++) {
            ListManager.setItemSize("point", lineHeight + 6);
        }
    }

    /**
     * Reads one side of the army member tables. Two shorts go to SessionConfig before the side
     * byte. The side tables are allocated together on first use. Each side also replaces its own
     * rank array: armyRanksA for side 0, armyRanksB for side 1. A non-empty name is followed by a
     * long id, three flag bytes and a long rank. An empty name reads nothing more and leaves the
     * id at its default of 0, unlike the -1 used for empty deputy and recruit slots.
     */
    private static void readArmyMemberData(String requestStore) {
        SessionConfig.setTaskProgress(DataReader.readShort2(requestStore));
        SessionConfig.setTaskTarget(DataReader.readShort2(requestStore));
        if (memberNames3 == null) {
            armyPosTable = new short[2][2];
            memberNames3 = new String[2][];
            armyIdTable = new long[2][];
            armyFlagsC = new byte[2][];
            armyFlagsD = new byte[2][];
            armyFlagsE = new byte[2][];
        }

        byte sideIndex = DataReader.readByte2(requestStore);
        armyPosTable[sideIndex][0] = DataReader.readShort2(requestStore);
        armyPosTable[sideIndex][1] = DataReader.readShort2(requestStore);

        byte count = DataReader.readByte2(requestStore);
        memberNames3[sideIndex] = new String[count];
        armyIdTable[sideIndex] = new long[count];
        armyFlagsC[sideIndex] = new byte[count];
        armyFlagsD[sideIndex] = new byte[count];
        armyFlagsE[sideIndex] = new byte[count];

        if (sideIndex == 0) {
            armyRanksA = new long[count];
        } else {
            armyRanksB = new long[count];
        }

        for (int i = 0; i < count; i++) {
            memberNames3[sideIndex][i] = DataReader.readUTF2(requestStore);
            if (!memberNames3[sideIndex][i].equals("")) {
                armyIdTable[sideIndex][i] = DataReader.readLong2(requestStore);
                armyFlagsC[sideIndex][i] = DataReader.readByte2(requestStore);
                armyFlagsD[sideIndex][i] = DataReader.readByte2(requestStore);
                armyFlagsE[sideIndex][i] = DataReader.readByte2(requestStore);
                if (sideIndex == 0) {
                    armyRanksA[i] = DataReader.readLong2(requestStore);
                } else {
                    armyRanksB[i] = DataReader.readLong2(requestStore);
                }
            }
        }

        // The list is rebuilt only when the side is the one on screen. Row height is 2 *
        // (lineHeight + 3), with a minimum of 50: lineHeight 16 gives 38 and is raised to 50, and
        // lineHeight 24 gives 54.
        if (sideIndex == armyToggle) {
            int w = 2 * (lineHeight + 3);
            if (w < 50) {
                w = 50;
            }

            ListManager.removeList("armymember");

            short[] bounds = new short[] {panelBounds2[0], panelBounds2[1], panelBounds2[2], (short) (panelBounds2[3] - 10 - 2 * rowHeight)};
            ListManager.addList("armymember", bounds);

            for (int i = 0; i < memberNames3[sideIndex].length; i++) {
                ListManager.setItemSize("armymember", w);
            }
        }

        // The dirty flag of the side just read is cleared. A side other than 0 or 1 would already
        // have thrown on the arrays above.
        if (sideIndex == 0) {
            corpMemDirty = false;
            return;
        } else if (sideIndex == 1) {
            armyMemDirty = false;
            return;
        }
        return;
    }

    /**
     * Writes one byte for corpSel and one short for flag under code 5174; onArmyMemberResult
     * handles the reply.
     */
    private static void sendCorpRoleListRequest(int corpSel, int flag) {
        String sid = "reqCountryCorpRoleList";
        DataReader.createOutput(sid);
        DataReader.writeByte(sid, (byte) corpSel);
        DataReader.writeShort(sid, (short) flag);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5174, data);
    }

    /**
     * A failed reply returns to mode 0 and shows a localized dialog; a successful one is passed to
     * readArmyMemberData.
     */
    public static void onArmyMemberResult(String requestStore) {
        if (DataReader.readByte2(requestStore) == 0) {
            readArmyMemberData(requestStore);
            return;
        }

        mode = 0;
        TipPanel.showSureDialog(LocaleStrings.localize(589, "di_提示军团不在", null));
    }

    /**
     * Drops every recruit table so that nothing stale can be shown, and clears the dirty flag.
     */
    private static void clearRecruitData() {
        rankLimits = null;

        recruitNames2 = null;

        applicantIds = null;

        recruitFlagsA = null;

        recruitFlagsB = null;

        recruitListDirty = false;
    }

    /**
     * Drops the army member tables that readArmyMemberData allocates together with memberNames3,
     * so that leaving the member list keeps no stale rows.
     */
    private static void clearMemberList() {
        armyPosTable = null;
        armyIdTable = null;
        armyFlagsC = null;
        armyFlagsD = null;
        armyFlagsE = null;
        armyRanksA = null;
        armyRanksB = null;
    }

    private static void readRecruitData(String requestStore) {
        // Array initializers run left to right, so the first short read becomes rankLimits[0].
        rankLimits = new short[] { DataReader.readShort2(requestStore), DataReader.readShort2(requestStore) };

        byte count = DataReader.readByte2(requestStore);
        recruitNames2 = new String[count];
        applicantIds = new long[count];
        recruitFlagsA = new byte[count];
        recruitFlagsB = new byte[count];

        // An empty name marks a vacant slot: the id becomes -1 and the two flags stay 0.
        for (int i = 0; i < count; i++) {
            recruitNames2[i] = DataReader.readUTF2(requestStore);
            if (!recruitNames2[i].equals("")) {
                applicantIds[i] = DataReader.readLong2(requestStore);
                recruitFlagsA[i] = DataReader.readByte2(requestStore);
                recruitFlagsB[i] = DataReader.readByte2(requestStore);
            } else {
                applicantIds[i] = -1L;
            }
        }

        // The "recruit" list gets one row of lineHeight + 6 per entry, empty slots included, and
        // the first row is selected.
        recruitListDirty = false;

        ListManager.removeItems("recruit");
        for (int i = 0; i < recruitNames2.length; i++) {
            ListManager.setItemSize("recruit", lineHeight + 6);
        }
        ListManager.selectItem("recruit", 0);
    }

    /**
     * Writes a single short under code 5176.
     */
    private static void sendCorpReqListRequest(int type) {
        String sid = "ReqCountryCorpReqList";
        DataReader.createOutput(sid);
        DataReader.writeShort(sid, (short) type);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5176, data);
    }

    /**
     * stateMap turns server state 0 into 2, 1 into 1 and 2 into 0. Any value outside 0 to 2 throws
     * an ArrayIndexOutOfBoundsException before the recruit data is read.
     */
    public static void onRecruitListResult(String requestStore) {
        if (DataReader.readByte2(requestStore) == 0) {
            applyStatus = DataReader.readByte2(requestStore);

            // maps the server's state value to the local one
            byte[] stateMap = {2, 1, 0};
            applyStatus = stateMap[applyStatus];

            readRecruitData(requestStore);
        }
    }

    /**
     * memCtrlCode is stored before the request is sent, because onMemCtrlResult reads it when the
     * reply arrives. The fields are a long, the op byte, two longs and three shorts, queued under
     * code 5178.
     */
    private static void sendCorpMemCtrlRequest(long corpId, int op, long a1, long a2, int p1, int p2, int p3) {
        memCtrlCode = op;
        String sid = "reqCountryCorpMemCtrl";
        DataReader.createOutput(sid);
        DataReader.writeLong(sid, corpId);
        DataReader.writeByte(sid, (byte) op);
        DataReader.writeLong(sid, a1);
        DataReader.writeLong(sid, a2);
        DataReader.writeShort(sid, (short) p1);
        DataReader.writeShort(sid, (short) p2);
        DataReader.writeShort(sid, (short) p3);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5178, data);
    }

    public static void onMemCtrlResult(String requestStore) {
        byte resultCode;
        // The result code is read only to advance the stream; the message string that follows is
        // shown at the end whatever the outcome.
        resultCode = DataReader.readByte2(requestStore);
        String message = DataReader.readUTF2(requestStore);

        // A status of 0 is required before anything is applied. The next byte then chooses between
        // two paths: 1 means the member left the task, and any other value means refreshed data
        // follows.
        if (DataReader.readByte2(requestStore) == 0) {
            if (DataReader.readByte2(requestStore) == 1) {
                // The task target is cleared before corpId is read back, so corpId takes the value
                // from after the change.
                SessionConfig.setActiveTaskId(-1L);
                corpId = SessionConfig.getActiveTaskId();
                if (memCtrlCode == 3) {
                    initArmyListLayout();
                }
                clearMemberListA();
            } else {
                boolean inTeam;
                if (inTeam = DataReader.readBoolean2(requestStore)) {
                    SessionConfig.readTaskState(requestStore);
                    readPointList(requestStore);
                }

                // bit 2: both member lists follow, bit 4: the recruit list follows
                byte datasType = DataReader.readByte2(requestStore);
                if ((datasType & 2) == 2) {
                    readArmyMemberData(requestStore);
                    readArmyMemberData(requestStore);
                }

                if ((datasType & 4) == 4) {
                    readRecruitData(requestStore);
                }
            }

            // After a successful operation the member page takes its tab as new, as when it opens,
            // and fetches the list again.
            armyToggle = -1;

            String listName = "armymember";
            // The visible member list is emptied after every successful operation.
            ListManager.removeItems("armymember");
        }

        TipPanel.showDialog(message, 1);
    }

    /**
     * Shares the stream id of sendCorpMemCtrlRequest but writes only the id and a flag byte,
     * queues under code 5180, and leaves memCtrlCode unchanged.
     */
    private static void sendCorpMemKickRequest(long corpId, int flag) {
        String sid = "reqCountryCorpMemCtrl";
        DataReader.createOutput(sid);
        DataReader.writeLong(sid, corpId);
        DataReader.writeByte(sid, (byte) flag);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 5180, data);
    }

    /**
     * Reads the result code and the raw state, and hides the tip before checking them. Codes -1
     * and -2 show a dialog and return.
     */
    public static void onRecruitStateResult(String requestStore) {
        byte resultCode = DataReader.readByte2(requestStore);
        applyStatus = DataReader.readByte2(requestStore);

        TipPanel.setTipVisible(false);

        byte[] stateMap = {2, 1, 0};
        if (resultCode == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(307, "di_提示没有权限", null));
            return;
        } else if (resultCode == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(558, "di_提示操作失败", null));
            return;
        }

        // The state is remapped through {2, 1, 0} only when neither error code was returned.
        applyStatus = stateMap[applyStatus];
    }

    /**
     * On success a flag byte chooses where the note goes: 0 stores it with setTaskNoteA, and any
     * other value with setTaskNoteB.
     */
    public static void onCorpSettingResult(String requestStore) {
        byte resultCode;
        if ((resultCode = DataReader.readByte2(requestStore)) == 0) {
            byte flag = DataReader.readByte2(requestStore);
            String note = DataReader.readUTF2(requestStore);

            if (flag == 0) {
                SessionConfig.setTaskNoteA(note);
            } else {
                SessionConfig.setTaskNoteB(note);
            }

            TipPanel.setTipVisible(false);
            return;
        }

        String message = "";
        if (resultCode == -1) {
            message = LocaleStrings.localize(307, "di_提示没有权限", null);
        } else if (resultCode == -2) {
            message = LocaleStrings.localize(558, "di_提示操作失败", null);
        }

        TipPanel.showSureDialog(message);
    }

    /**
     * Because && short-circuits, the inTeam boolean is read only when the status byte is 0. The
     * task state and point list are read only when both checks pass, and the message is shown in
     * every case.
     */
    public static void onCorpUpdateResult(String requestStore) {
        String message = DataReader.readUTF2(requestStore);

        boolean inTeam;
        if (DataReader.readByte2(requestStore) == 0 && (inTeam = DataReader.readBoolean2(requestStore))) {
            SessionConfig.readTaskState(requestStore);
            readPointList(requestStore);
        }

        TipPanel.showDialog(message, 1);
    }

    /**
     * Writes a mode byte and then the key: 0 followed by a long id, or 1 followed by the name. The
     * from byte is written last in both cases, and the request is queued under code 4106.
     */
    public static void sendCountryInfoRequest(long id, String name, int from) {
        String sid = "reqCountryInfo";
        DataReader.createOutput(sid);

        // lookup by id when no name is given, else by name
        if (name == null) {
            DataReader.writeByte(sid, (byte) 0);
            DataReader.writeLong(sid, id);
        } else {
            DataReader.writeByte(sid, (byte) 1);
            DataReader.writeUTF(sid, name);
        }
        DataReader.writeByte(sid, (byte) from);

        byte[] data = DataReader.toByteArray(sid);
        DataReader.closeOutput(sid);
        PacketBatch.addPayload((short) 4106, data);
    }

    /**
     * The int is narrowed to a byte; onCountryInfoResult then uses it to choose its branch.
     */
    public static void setCountryStatus(int status) {
        cityStep = (byte) status;
    }

    /**
     * RankScreen calls this and then awaitResponse after it queued a role, country or corps
     * detail request under an info dialog: the request is counted and its time kept.
     */
    static void beginRequest() {
        pendingRequest++;
        requestTime = GameStateMachine.getElapsed();
    }

    /**
     * The info dialog stays the pending wait until the reply's handler hides it or its 30 s
     * timeout ends it.
     */
    static void awaitResponse() {
        TipPanel.setTipPending(true);
    }

    /**
     * Reads twelve fixed fields and a role id in order, whatever the value of from. When from is
     * not 0, the fields are still replaced but only a localized dialog is shown.
     */
    public static void onCountryInfoResult(String requestStore, int from) {
        corpName = DataReader.readUTF2(requestStore);
        corpMotto = DataReader.readUTF2(requestStore);
        leaderName2 = DataReader.readUTF2(requestStore);
        corpAlias = DataReader.readUTF2(requestStore);
        armyKey = DataReader.readUTF2(requestStore);
        corpScore = DataReader.readInt2(requestStore);
        corpRank = DataReader.readInt2(requestStore);
        corpLocation = DataReader.readShort2(requestStore);
        corpGrade = DataReader.readShort2(requestStore);
        corpSize = DataReader.readInt2(requestStore);
        corpTime = DataReader.readLong2(requestStore);
        changeCost = DataReader.readInt2(requestStore);

        long roleId = DataReader.readLong2(requestStore);
        if (from == 0) {
            // Step 0 (set by the sign-up's country list) opens the login's country detail. Steps
            // 1, 2 and 3 hide the tip, call beginChange with the role id and set the state of a
            // different screen. Step 4 and unlisted steps do nothing.
            if (cityStep == 0) {
                LoginScreen2.initCountryDetail();
            } else if (cityStep == 1) {
                TipPanel.setTipVisible(false);
                beginChange(roleId);
                screenState = 4;
            } else if (cityStep == 2) {
                TipPanel.setTipVisible(false);
                beginChange(roleId);
                RankScreen.state = 4;
            } else if (cityStep == 3) {
                TipPanel.setTipVisible(false);
                beginChange(roleId);
                BattleScreen.pageState = 17;
            } else if (cityStep == 5) {
                // Step 5 ignores the role id and uses the stamp of the selected allyadd row, so
                // allyStamps[1] must be loaded and a row selected, or this throws.
                beginChange(allyStamps[1][ListManager.getSelected("allyadd")]);
                mode3 = 6;
            } else if (cityStep == 6) {
                beginChange(roleId);
                mode3 = 7;
            }
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(590, "di_提示国家加载", null));
        }
    }

/*
 * Handles the country screen's server replies and builds its outgoing requests, keeping all
 * results in static fields that the screen's drawing and input code read. Each request opens an
 * output buffer keyed by a service name through DataReader, writes its fields in a fixed order,
 * takes the bytes, closes the buffer and sends them under a numeric command through PacketBatch.
 * Each on-handler reads its reply one field at a time, in the exact order the server wrote them,
 * so a skipped or reordered read shifts every later value. Most handlers read a result byte and a
 * message first, with 0 meaning success. They then parse details into the static arrays, clear the
 * busy flag, and either refresh a panel or show the message.
 */
// This part of CountryScreen holds the packet handlers and request senders for the country screen.
// It relies on these members declared in other parts of the class:
//   private static int cellWidth
//   public static void showCountryPanel()
//   private static void layoutToolList()
//   private static void setMemberType(int)
//   private static void openArmyPanel(int)


    /**
     * The service string also keys the output buffer, so createOutput, the writes, toByteArray and
     * closeOutput must all use the same name.
     */
    private static void requestChooseCountry(long _countryId) {
        String service = "reqChooseCountry";
        DataReader.createOutput(service);
        DataReader.writeLong(service, _countryId);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 4107, packet);
    }

    /**
     * All three fields are read before the result is checked, so the stream is fully consumed on
     * failure too. On success, the country info request, the player reset and the ping run before
     * the screen switch. Channel mode 0 resets ActionHandler2 and goes to screen 4; any other mode
     * shows the login and goes to screen 71.
     */
    public static void onChooseCountryReply(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        long countryId = DataReader.readLong2(_data);
        if (result == 0) {
            sendCountryInfoRequest(countryId, null, 0);
            PlayerInfo.reset();
            sendPing();
        }
        if (result == 0) {
            TipPanel.showInfoDialog(LocaleStrings.localize(0x24f, "di_联网更换国家", null));
            if (CopyerList.getMode() == 0) {
                LoginScreen2.reset();
                GameStateMachine.setState(4);
            } else {
                LoginScreen.show();
                GameStateMachine.setState(71);
            }
        } else
            TipPanel.showDialog(msg, 1);
    }

    public static void sendPing() {
        PacketBatch.addPayload((short) 4427, new byte[]{0});
    }

    /**
     * PlayerInfo.loadAllState consumes the whole reply, and the view is refreshed only after all of it
     * is loaded.
     */
    public static void onRefreshPanel(String _data) {
        PlayerInfo.loadAllState(_data);
        GameStateMachine.goToDefaultState();
    }

    public static void onTimerTick(String _data) {
        long countryId = DataReader.readLong2(_data);
        String name = DataReader.readUTF2(_data);
        SessionConfig.setEventTime(countryId);
        GameStateMachine.setState(1);
    }

    /**
     * registStep becomes 4 only on success. The shown text is the server message followed by a
     * localized suffix, in style 0; failures show the bare message in style 1.
     */
    public static void onCountryView(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        if (result == 0) {
            long gold = DataReader.readLong2(_data);
            PlayerInfo.setGold(gold);
            TipPanel.setTipVisible(false);
            registStep = 4;
            String text = new StringBuffer().append(msg).append(LocaleStrings.localize(0x250, "di_建国查看", null)).toString();
            TipPanel.showDialog(text, 0);
        } else
            TipPanel.showDialog(msg, 1);
    }

    /**
     * A flag byte tells the server which form follows. A non-null name writes 1 and then the
     * string, with the id omitted; a null name writes 0 and then the id as a long.
     */
    private static void requestCreateCountry(long _countryId, String _name) {
        String service = "reqCreateCountry";
        DataReader.createOutput(service);
        if (_name != null) {
            DataReader.writeByte(service, (byte) 1);
            DataReader.writeUTF(service, _name);
        } else {
            DataReader.writeByte(service, (byte) 0);
            DataReader.writeLong(service, _countryId);
        }
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5186, packet);
    }

    /**
     * Busy is cleared and the panel is shown on both paths, so showCountryPanel sees cityTime -1
     * whenever the server reports 1. On that path hasOwner and the other fields keep their
     * previous values.
     */
    public static void onCountryInfo(String _data) {
        byte result = DataReader.readByte2(_data);
        if (result == 1)
            cityTime = -1L;
        else {
            hasOwner = DataReader.readBoolean2(_data);
            parseCountryInfo(_data);
        }
        TipPanel.setTipVisible(false);
        showCountryPanel();
    }

    /**
     * An early return on a negative cityTime leaves every later field holding the previous reply's
     * data.
     */
    private static void parseCountryInfo(String _data) {
        cityTime = DataReader.readLong2(_data);
        if (cityTime < 0L)
            return;
        countryName = DataReader.readUTF2(_data);
        String categoryName = DataReader.readUTF2(_data);
        cityId = DataReader.readLong2(_data);
        leaderName = DataReader.readUTF2(_data);
        locationX = DataReader.readShort2(_data);
        level = DataReader.readShort2(_data);
        long remainingTime = DataReader.readLong2(_data);
        // Converts the relative time to a deadline; for example, a current time of 1,000,000 and a
        // remaining time of 60,000 give 1,060,000.
        deadline = GameStateMachine.getElapsed() + remainingTime;
        creatorName = DataReader.readUTF2(_data);
        participantCount = DataReader.readShort2(_data);
        applicantCount = DataReader.readShort2(_data);
        // Always four positions of two shorts each, so exactly eight shorts are read here before
        // the declaration text.
        cityPos = new short[4][];
        for (int i1 = 0; i1 < cityPos.length; i1++)
            cityPos[i1] = new short[] {
                DataReader.readShort2(_data),
                DataReader.readShort2(_data)
            };

        declarationText = DataReader.readUTF2(_data);
    }

    /**
     * Always writes op byte 0 followed by the id, never the string form. _i is truncated to a
     * short, and the command differs from requestCountryRoleList although the service name is the
     * same.
     */
    private static void requestCountryCreateRoleList(long _countryId, String _s, int _i) {
        String service = "reqCountryCreateRoleList";
        DataReader.createOutput(service);
        DataReader.writeByte(service, (byte) 0);
        DataReader.writeLong(service, _countryId);
        DataReader.writeShort(service, (short) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5190, packet);
    }

    /**
     * Result 1 skips parsing, so the previous list stays in place, but applyPending is cleared
     * either way. setMemberType(0) runs only when applyState is 0, so a reply that arrives after
     * applyState has changed updates the data without switching the view.
     */
    public static void onCreateRoleList(String _data) {
        byte result = DataReader.readByte2(_data);
        if (result != 1)
            parseRoleList(_data);
        applyPending = false;
        if (applyState == 0)
            setMemberType(0);
    }

    /**
     * Layout is two limit shorts, a count byte, then count pairs of a string and a type byte. The
     * count is a signed byte, so one reply carries at most 127 entries.
     */
    private static void parseRoleList(String _data) {
        applyLimits = new short[] {
            DataReader.readShort2(_data),
            DataReader.readShort2(_data)
        };
        byte len = DataReader.readByte2(_data);
        applyNames2 = new String[len];
        applyTypes = new byte[len];
        for (int i1 = 0; i1 < len; i1++) {
            applyNames2[i1] = DataReader.readUTF2(_data);
            applyTypes[i1] = DataReader.readByte2(_data);
        }

    }

    private static void requestApplyRoleList(int _i) {
        String service = "reqCountryCreateApplyRoleList";
        DataReader.createOutput(service);
        DataReader.writeShort(service, (short) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5192, packet);
    }

    /**
     * Mirrors onCreateRoleList for the apply list, and refreshes the view only when applyState is
     * 1.
     */
    public static void onApplyRoleList(String _data) {
        byte result = DataReader.readByte2(_data);
        if (result != 1)
            parseApplyRoleList(_data);
        applyPending = false;
        if (applyState == 1)
            setMemberType(1);
    }

    /**
     * Uses the same wire layout as parseRoleList, but fills the separate alternate arrays so that
     * both lists can be held at once.
     */
    private static void parseApplyRoleList(String _data) {
        applyLimits2 = new short[] {
            DataReader.readShort2(_data),
            DataReader.readShort2(_data)
        };
        byte len = DataReader.readByte2(_data);
        memberRoleNamesAlt = new String[len];
        memberRoleLevelsAlt = new byte[len];
        for (int i1 = 0; i1 < len; i1++) {
            memberRoleNamesAlt[i1] = DataReader.readUTF2(_data);
            memberRoleLevelsAlt[i1] = DataReader.readByte2(_data);
        }

    }

    /**
     * Page and tab are each truncated to a short.
     */
    private static void requestOwnItemRoleList(int _page, int _tab) {
        String service = "reqCountryCreateOwnItemRoleList";
        DataReader.createOutput(service);
        DataReader.writeShort(service, (short) _page);
        DataReader.writeShort(service, (short) _tab);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5195, packet);
    }

    /**
     * The leading byte picks one of three slots and must be 0 to 2, or the array store throws.
     * Only that slot is replaced, and the others keep their cached data. The tool list is rebuilt,
     * with hasTools cleared, only when the slot matches the current toolIndex.
     */
    public static void onOwnItemRoleList(String _data) {
        byte index = DataReader.readByte2(_data);
        if (ownItemIds == null) {
            ownItemIds = new short[3][];
            ownItemNames = new String[3][];
            ownItemCounts = new short[3][];
        }
        ownItemIds[index] = new short[] {
            DataReader.readShort2(_data),
            DataReader.readShort2(_data)
        };
        byte len = DataReader.readByte2(_data);
        ownItemNames[index] = new String[len];
        ownItemCounts[index] = new short[len];
        for (int i1 = 0; i1 < len; i1++) {
            ownItemNames[index][i1] = DataReader.readUTF2(_data);
            ownItemCounts[index][i1] = DataReader.readShort2(_data);
        }

        if (index == toolIndex) {
            hasTools = false;
            layoutToolList();
        }
    }

    /**
     * Writes the op byte, then either 1 and the string or 0 and the id, then _i as a short. For
     * example, op 2 with a null string, id 7 and _i 3 sends 2, 0, the long 7, then the short 3.
     */
    private static void requestCountryRoleList(int op, long _countryId, String _s, int _i) {
        String service = "reqCountryCreateRoleList";
        DataReader.createOutput(service);
        DataReader.writeByte(service, (byte) op);
        if (_s != null) {
            DataReader.writeByte(service, (byte) 1);
            DataReader.writeUTF(service, _s);
        } else {
            DataReader.writeByte(service, (byte) 0);
            DataReader.writeLong(service, _countryId);
        }
        DataReader.writeShort(service, (short) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5197, packet);
    }

    /**
     * Type 0 means a refreshed apply list follows, plus the participant and applicant counts; any
     * other type carries only the message, which is always shown.
     */
    public static void onRoleListReply(String _data) {
        byte action = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        byte type = DataReader.readByte2(_data);
        if (type == 0) {
            parseApplyRoleList(_data);
            participantCount = DataReader.readShort2(_data);
            applicantCount = DataReader.readShort2(_data);
        }
        TipPanel.showDialog(msg, 1);
        if (applyState == 1)
            setMemberType(1);
    }

    /**
     * The result byte is not checked, so the country fields are re-parsed, and the message shown,
     * on every reply.
     */
    public static void onCountryState(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        parseCountryInfo(_data);
        TipPanel.showDialog(msg, 1);
    }

    /**
     * hasList 0 means a role list and the participant count follow, without the applicant count
     * that onRoleListReply also reads. Busy is cleared only on success; a failure shows the
     * message and leaves busy as it was.
     */
    public static void onRoleCreateResult(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        byte hasList = DataReader.readByte2(_data);
        if (hasList == 0) {
            parseRoleList(_data);
            participantCount = DataReader.readShort2(_data);
        }
        if (result == 0) {
            TipPanel.setTipVisible(false);
            if (applyState == 0)
                setMemberType(0);
        } else
            TipPanel.showDialog(msg, 1);
    }

    private static void requestConvertSoldiers(int _i) {
        String service = "reqCountryCreateCanConverSoldiers";
        DataReader.createOutput(service);
        DataReader.writeByte(service, (byte) _i);
        byte[] packet = DataReader.toByteArray(service);
        DataReader.closeOutput(service);
        PacketBatch.addPayload((short) 5202, packet);
    }

    /**
     * As with the item slots, three slots are allocated on the first reply and only the indexed
     * one is replaced. Each slot holds len pairs of a type and a count, and the army panel for
     * that index is then always opened.
     */
    public static void onSoldierConversion(String _data) {
        byte index = DataReader.readByte2(_data);
        if (armyTypes == null) {
            armyTypes = new short[3][];
            armyCounts = new short[3][];
        }
        byte len = DataReader.readByte2(_data);
        armyTypes[index] = new short[len];
        armyCounts[index] = new short[len];
        for (int i1 = 0; i1 < len; i1++) {
            armyTypes[index][i1] = DataReader.readShort2(_data);
            armyCounts[index][i1] = DataReader.readShort2(_data);
        }

        openArmyPanel(index);
    }

    /**
     * BagData.load reads its own section of the stream, so it must run between the round byte and
     * the bonus points. When GameStateLoader has no matching city, the per-city byte and int pairs are
     * left unread. The message is shown on both outcomes.
     */
    public static void onTroopTransfer(String _data) {
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        if (result == 0) {
            byte round = DataReader.readByte2(_data);
            SessionConfig.setRoundIndex(round);
            RecordDatabase.loadRecords(_data);
            long bonusPoints = DataReader.readLong2(_data);
            PlayerInfo.setBonusPoints(bonusPoints);
            long cap = DataReader.readLong2(_data);
            PlayerInfo.setCap(cap);
            long cityName = DataReader.readLong2(_data);
            // A negative index means the city is unknown locally, and the row update is skipped.
            int index = GameStateLoader.indexOfId(cityName);
            if (index >= 0) {
                byte count = DataReader.readByte2(_data);
                byte[] field1 = new byte[count];
                int[] field2 = new int[count];
                for (int i1 = 0; i1 < count; i1++) {
                    field1[i1] = DataReader.readByte2(_data);
                    field2[i1] = DataReader.readInt2(_data);
                }

                GameStateLoader.setRowBytes(index, field1);
                GameStateLoader.setRowInts(index, field2);
            }
        }
        TipPanel.showDialog(msg, 1);
    }

    /**
     * Busy is cleared before the result is read, so it happens on both paths. On success, mode
     * becomes 2 and phaseDetailState becomes 15 before the box opens. The time shown is the
     * reply's time left (getExtraValue()) divided by 1000; for example, 90000 is formatted as 90.
     */
    public static void onTitleTimeLeft(String _data) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(_data);
        String msg = DataReader.readUTF2(_data);
        if (result == 0) {
            String str = DataReader.readUTF2(_data);
            long timeLeft = DataReader.readLong2(_data);
            SessionConfig.setExtraText(str);
            SessionConfig.setExtraValue(timeLeft);
            mode = 2;
            phaseDetailState = 15;
            CityInfoPanel.setOptionPanel(
                new StringBuffer()
                    .append(msg)
                    .append("\n")
                    .append(LocaleStrings.localize(0x70d, "di_标题剩余时间", null))
                    .append(TipPanel.formatTime(SessionConfig.getExtraValue() / 1000L))
                    .toString(),
                (short) 3268, null, null, (short) 3248, true);
        } else
            TipPanel.showSureDialog(msg);
    }

    private static void sendCancelRequest() {
        PacketBatch.addPayload((short) 5165, new byte[] {
            0
        });
    }

    /**
     * Unlike the other handlers, the type here is a four-byte int. The text and time are stored
     * whatever the type; type 0 shows one localized hint, and any other value shows the other.
     */
    public static void onCancelResult(String _data) {
        TipPanel.setTipVisible(false);
        int type = DataReader.readInt2(_data);
        String text = DataReader.readUTF2(_data);
        long timeLeft = DataReader.readLong2(_data);
        SessionConfig.setExtraText(text);
        SessionConfig.setExtraValue(timeLeft);
        if (type == 0)
            TipPanel.showSureDialog(LocaleStrings.localize(0x251, "di_提示取消成功", null));
        else
            TipPanel.showSureDialog(LocaleStrings.localize(0x2a5, "di_提示徒弟资源", null));
    }
}
