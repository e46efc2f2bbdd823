/*
 * Builds and tears down the login screen's animated battlefield backdrop, and loads the saved
 * account details the screen starts from. show() clears keys, starts the login music, and on its
 * first call after class load or after hide() loads the UI and map packages and creates the cloud,
 * fire, horse, soldier and fireball sprites. Their y positions are all derived from the height of
 * image 5523 relative to the canvas. It then reads the account, password, title and remember flag
 * from AccountStore, runs initLayout(), and sets state to 1. hide() clears the shared loaded flag, so
 * the next show() rebuilds everything, and it releases the images, sprites and panels; show and
 * hide are expected to alternate.
 */
package unnamed;

public final class LoginScreen {
    /**
     * Public login state; the character-list screen sets it to 5 when its return button is chosen,
     * just before reopening the login menu.
     */
	public static byte state = 0;
	/**
	 * Frame counter for the delayed direct connection: -1 means idle, and any value of 0 or more
	 * blocks every screen until the counter reaches 5.
	 */
    private static byte lastAction = -1;
    private static boolean countryQueried = false;

    /**
     * Only read on the login page: when false, a visible tip showing the network-timeout text
     * (localized id 1129) is swapped for the retry text (id 1619) before it is drawn.
     */
    private static boolean busy = false;

    /**
     * When true and a page is on one of its overlay sub-states, the page's main view is still
     * drawn underneath and then dimmed with a fill of 60, so the overlay sits on the page rather
     * than on the bare background.
     */
	private static boolean contentLoaded = false;
	/**
	 * Sub-screen of state 1, where 1 is the main menu, 2 and 3 are info prompts, 4 a list, 5 a
	 * quit confirmation, 6 help, 7 the suffix picker, 8 the homepage confirmation, 9 the logo, 10
	 * the change-password form and 11 its confirmation.
	 */
    private static byte pendingState;
	/**
	 * When this reads -1 for the matching channels, state 1 yields -100 exactly once and then sets
	 * it to 0, so the bonus path cannot repeat.
	 */
    private static byte iosBonusFlag;
    /**
     * When true, enterGame refuses to start a login while accountName2 or password is empty, and
     * shows LoginScreen2.statusMessages[3] instead.
     */
    private static boolean accountRequired = true;
    /**
     * Keys of the help panel's button menu (MenuManager) and its scrolling item list (ListManager),
     * used together when pendingState is 6.
     */
    private static String helpListKey = "comlisthelp";
    private static String itemHelpKey = "itemlisthelp";

    /**
     * 帮助面板[x, y, width, height]
     */
    private static short[] buttonBounds;

    /**
     * 帮助列表区域[x, y, width, height]
     */
    private static short[] chooseBounds;

    /**
     * Decides where help-panel focus sits: 1 highlights the button menu, while 0 gives focus to
     * the item list, where the selected row gets an outline.
     */
    private static int helpSelected;
    private static String[] helpNames;

    /**
     * 帮助信息
     */
    private static String[] helpLabels;

    /**
     * 帮助icon
     */
    private static short[] helpIds;
    /**
     * Row height used to centre the field icons of the password panel; an icon 20 high in a 30 row
     * is offset by (30 - 20) / 2 = 5.
     */
    private static int lineHeight;
    /**
     * Width of the account and password input fields, recomputed by both layout methods;
     * drawLoginMenu uses it to place the field labels so they line up with the menu items.
     */
    private static int inputWidth;
	/**
	 * The panel is 360 by 240 and centred; for an 800 by 480 screen, originX is (800 - 360) / 2 =
	 * 220 and originY is (480 - 240) / 2 = 120.
	 */
    static int panelWidth = 360;
    /**
     * Together with panelWidth this gives the main panel its 360 by 240 size.
     */
    static int panelHeight2 = 240;
    /**
     * Centres the 360 by 240 panel once, at class initialisation: for an 800 by 480 screen, (800 -
     * 360) / 2 = 220 and (480 - 240) / 2 = 120. The panel sizes are declared above, so they are
     * already set here; the qualified LoginScreen. prefix would let a reordered declaration
     * compile and silently read 0 instead.
     */
    static int originX = (ThreadUtil.getScreenWidth() - LoginScreen.panelWidth) / 2;
    /**
     * Centres the main panel once, when the class is initialised: on an 800 by 480 device originX
     * = (800 - 360) / 2 = 220 and originY = (480 - 240) / 2 = 120. A later change of device size
     * does not move it.
     */
    static int originY = (ThreadUtil.getScreenHeight() - LoginScreen.panelHeight2) / 2;
    /**
     * Menu group key for the login screen items; layoutLoginMenu2 rebuilds the group under it and
     * drawLoginMenu renders and queries it.
     */
    private static String beginListKey = "comlistbeginnewlogin";
    private static String infoPanelKey = "infopanelbegin";
    /**
     * Vertical gap between login rows: the panel height left over after the titles, two input
     * rows, the button, the checkbox and the footer, split into eight parts.
     */
    private static int loginRowGap;
    static int footerHeight;
    private static int buttonHeight;
    private static int buttonHeight2;
    private static int buttonWidth;
    private static int buttonWidth2;
    private static int buttonWidth3;
    private static int listOffset;

    /**
     * Horizontal inset from originX used by the treaty panel and by the header panel of nextStep
     * 10.
     */
    static int padding;
    /**
     * Caret blink counter, advanced once per drawLoginMenu call; the caret shows for the first 20
     * of every 40 ticks, and layoutRegisterMenu restarts it at 0.
     */
    private static int blinkTick;
    private static String accountName = "";
    /**
     * Account and password text drive which login item starts selected and what drawLoginMenu
     * prints in the two fields.
     */
    public static String accountName2 = "";
    private static String password = "";
    private static String channelId = "";
    private static String hintText = "";
    private static long lastUpdateTime;
    private static int actionCode;
    /**
     * When true, drawLoginMenu draws the tick image 4465 over the checkbox image 4466.
     */
    private static boolean rememberPassword = true;

	/**
	 * Frame ids for the logo row; initLogo resets this to eight ids and one layout trims it to
	 * six.
	 */
	private static short logoFrameIds[] =
	{ 7143, 7144, 7145, 7146, 7147, 7148, 7149, 7150 };
    private static short[] logoRect = null;

	/**
	 * Index of the raised frame, or -1 during the pause between sweeps.
	 */
	private static byte lastSelection = 0;

	/**
	 * Time of the last highlight change, compared against the 45 ms step and 3000 ms pause.
	 */
    private static long logoFrameTime;
    private static short[] logoPosition;
    private static String logoFile = "";
    private static String activityKey = "activity";

    /**
     * Despite its name, this is the focus index on the list screen: 0 is the list itself, 1 the
     * left footer button, 2 the page indicator, 3 the third button and 4 the rightmost button.
     * handleListInput returns it when a choice is confirmed, and drawList highlights the matching
     * button.
     */
    private static int retryCount;
    /**
     * x, y, width and height of the rightmost footer button, despite its name; the focus index 4
     * refers to it.
     */
    private static short[] layoutWidths;
    /**
     * Footer button rectangles as {x, y, width, height}, filled in by initListLayout: the login
     * bounds sit at the left, the server bounds second and the guest bounds third.
     */
    private static int[] loginButtonBounds;
    /**
     * Footer button rectangles as {x, y, width, height}, filled in by initListLayout: the login
     * bounds sit at the left, the server bounds second and the guest bounds third.
     */
    private static int[] guestButtonBounds;
    /**
     * Footer button rectangles as {x, y, width, height}, filled in by initListLayout: the login
     * bounds sit at the left, the server bounds second and the guest bounds third.
     */
    private static int[] serverButtonBounds;
    /**
     * x, y, width and height of the scrolling list area; the width is reduced so the scroll bar
     * drawn at its right edge fits inside the panel.
     */
    private static short[] listBounds;
    private static int listCursor;

    /**
     * Cached length of bulletinLinks; 0 together with null links marks the list as still empty.
     */
    private static int bulletinTotal;
    private static boolean listEmpty;
    /**
     * Number of rows resetListScroll gives the list, each fontHeight + 10 pixels high.
     */
    private static int serverCount;
    /**
     * Text of each list row, indexed by row number in drawList; null means no data yet, and
     * drawList then shows the first of its two placeholder messages.
     */
    private static String[] bulletinLinks;
    /**
     * Page shown and number of pages; a page typed into the "compage" window is accepted only
     * within 1..bulletinPageCount.
     */
    private static int currentPage;
    /**
     * Page shown and number of pages; a page typed into the "compage" window is accepted only
     * within 1..bulletinPageCount.
     */
    private static int bulletinPageCount;
	/**
	 * State 10 only acts when this equals `defaultSettingIndex` (the settings list) or
	 * `resourceDownloading` (the update prompt); any other value leaves that state idle.
	 */
    private static byte resourceState;
    private static byte defaultSettingIndex = 1;
    private static byte resourceDownloading = 2;
    /**
     * Focus on the settings screen: 0 means the option rows have focus, 1 means the three buttons
     * below them.
     */
    private static byte settingsState;
    /**
     * Working copy of the 13 settings: loaded from CopyerList when the screen opens, changed by
     * row confirmations, and written back only when the first button is confirmed.
     */
    private static int[] settingValues = new int[13];
    /**
     * Built during static initialisation, so every LocaleStrings.localize call here runs once, when the class
     * first loads.
     */
    private static String[] menuLabelsNetwork = {LocaleStrings.localize(1557, "di_\u8054\u7f51\u8bbe\u7f6e", null),
            LocaleStrings.localize(1558, "di_\u753b\u8d28\u8bbe\u7f6e", null), LocaleStrings.localize(1559, "di_\u97f3\u4e50", null),
            LocaleStrings.localize(1560, "di_\u97f3\u6548", null), LocaleStrings.localize(1561, "di_\u5185\u5b58\u8bbe\u7f6e", null),
            LocaleStrings.localize(1562, "di_\u7f13\u5b58\u8bbe\u7f6e", null), LocaleStrings.localize(1563, "di_\u804a\u5929\u8bbe\u7f6e", null),
            LocaleStrings.localize(1564, "di_\u5730\u56fe\u56fe\u6807", null), LocaleStrings.localize(1565, "di_\u5c01\u5730\u663e\u793a", null),
            LocaleStrings.localize(1566, "di_\u9ed8\u8ba4\u5c01\u5730", null), LocaleStrings.localize(1567, "di_\u663e\u793a\u7ed1\u5b9a", null),
            LocaleStrings.localize(1568, "di_\u6218\u573a\u753b\u8d28", null), LocaleStrings.localize(1569, "di_\u6218\u573a\u663e\u793a", null)};
    /**
     * Thirteen rows, matching the thirteen entries of menuLabelsNetwork. Their lengths are 3, 3,
     * 2, 4, 3, 4, 5, 3, 3, 2, 2, 3 and 3, and several rows reuse the same text ids (968 to 970,
     * 1387, 1388, 1389, 1395, 1396).
     */
    private static String[][] menuOptionLabels = {{LocaleStrings.localize(1383, "di_\u81ea\u52a8", null), LocaleStrings.localize(1384, "di_\u76f4\u8fde", null),
            LocaleStrings.localize(1385, "di_\u4ee3\u7406", null)},
            {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)},
            {LocaleStrings.localize(1386, "di_\u5f00", null), LocaleStrings.localize(1387, "di_\u5173", null)},
            {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null),
            LocaleStrings.localize(1387, "di_\u5173", null)},
            {LocaleStrings.localize(1388, "di_\u5927", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(1389, "di_\u5c0f", null)},
            {LocaleStrings.localize(1388, "di_\u5927", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(1389, "di_\u5c0f", null),
            LocaleStrings.localize(1387, "di_\u5173", null)},
            {LocaleStrings.localize(1390, "di_\u5168\u63a5\u6536", null), LocaleStrings.localize(1391, "di_\u5168\u4e0d\u6536", null),
            LocaleStrings.localize(1392, "di_\u5173\u4e16\u754c", null), LocaleStrings.localize(1393, "di_\u5173\u56fd\u804a", null),
            LocaleStrings.localize(1394, "di_\u5173\u516c\u804a", null)},
            {LocaleStrings.localize(1395, "di_\u5168\u90e8", null), LocaleStrings.localize(1396, "di_\u90e8\u5206", null), LocaleStrings.localize(1387, "di_\u5173", null)},
            {LocaleStrings.localize(1395, "di_\u5168\u90e8", null), LocaleStrings.localize(1396, "di_\u90e8\u5206", null), LocaleStrings.localize(1387, "di_\u5173", null)},
            {LocaleStrings.localize(1398, "di_\u573a\u666f", null), LocaleStrings.localize(1397, "di_\u5217\u8868", null)},
            {LocaleStrings.localize(1399, "di_\u663e\u793a", null), LocaleStrings.localize(1400, "di_\u4e0d\u663e\u793a", null)},
            {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)},
            {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)}};
	/**
	 * Sub-screen of state 2: 1 is the form, 2 and 4 are info prompts, 5 the agreement reader, 6
	 * the suffix picker and 7 the register confirmation.
	 */
    private static byte nextState;
    private static String accountLengthText = "";
    private static int regRowGap;
    private static String regeditKey = "comlistregedit";
    private static String accountText = "";
    private static String defaultKey = "";
    private static String confirmText = "";
	/**
	 * Serves as the agreement checkbox: form item 3 toggles it, and submitting while it is false
	 * shows the not-agreed message instead of sending.
	 */
    private static boolean showHint = true;
    private static int regPhase;
    private static String fcmListKey = "commonlistFCMMain";
    private static short[] fcmBounds;
    private static String realNameTitle = "";
    private static int fcmFieldWidth;
    /**
     * Index 0 holds the name and index 1 holds the ID number; drawRealNameForm fills both from
     * their input windows.
     */
    public static String[] fcmInputs = {"", ""};
    private static byte resultCode;
	/**
	 * Index into `tabNames` for the agreement page being shown; the up and down buttons keep it
	 * within 0 and length - 1.
	 */
    private static byte selectedTab = 0;
	/**
	 * Focus in the agreement reader: 0 while the scroll text takes input, 1 once the buttons do.
	 */
    private static byte checkFlag;

    /**
     * One string per treaty page; its length is the page total shown in the "n/total" counter.
     */
    private static String[] tabNames;
    private static int panelWidth2;
    private static int panelHeight;
	/**
	 * Index 0 marks the "choosewoman" item and index 1 marks "chooseman". If both are true, only
	 * index 0 gets its marker drawn.
	 */
    private static boolean[] genderChoices = {true, false};
    /**
     * Sub-state of the role-creation page (state 3).
     */
    private static byte nextState2;
	/**
	 * When true, the role info list draws three distinct rows (greeting, details text, prompt)
	 * instead of a greeting followed by prompt rows.
	 */
    private static boolean hasCredentials = false;
    private static int[] panelBounds;
    private static int rowSpacing2;
    private static String createRoleKey = "comlistcreaterole";
    private static short[] nameRect;
    private static short[] avatarRect;
    private static String roleName = "";
    private static int indent;
    private static int maxNameWidth;
    /**
     * This indexes both buttonIds and buttonIdsLarge, so it must stay within 0..7.
     */
    private static int buttonIndex;
    /**
     * These two tables run in parallel. The large table is used when CopyerList.getMode() is 1 and
     * the screen is at least 800x480.
     */
    private static short[] buttonIds = {128, 129, 130, 131, 132, 717, 718, 719};
    private static short[] buttonIdsLarge = {5724, 5725, 5726, 5727, 5832, 5833, 5834, 5835};
    private static String countryName = LocaleStrings.localize(1958, "di_\u56fd\u6c49", null);
    private static long countryId = 1L;
    private static int roleIndex;
    private static String roleListKey = "createrolelist";
	/**
	 * A ThreadUtil.currentTimeMillis() based time passed to ListManager.checkTimeout. It is pushed 5000 ms ahead each time
	 * the scroll call returns 3.
	 */
    private static long deadline;
    private static short[] listBounds2;
    private static int hintY;
    /**
     * updateRoleScreen compares this with its initial localized value to tell whether a selection
     * has been made yet.
     */
    private static String countryPrompt = LocaleStrings.localize(1580, "di_\u8bf7\u9009\u62e9", null);
	/**
	 * Selects the runStateMachine branch. Values 1 to 10 are used, and 1 is the main login menu.
	 */
    private static byte nextStep;

    /**
     * On the server-info page it forces one frame of the main view plus dim even when nextStep is
     * 1, and is then cleared. On state 11 it adds the dim. On state 6 it is cleared whenever no
     * tip is showing.
     */
    private static boolean bindingPending;
    private static int promptY;
    private static int loginStage;
    private static int rowSpacing;
    private static int listHeight;
	/**
	 * MenuManager group holding the login or password buttons; both layout methods remove and
	 * re-add it, so only one button set exists at a time.
	 */
    private static String loginListKey = "comlistLogin";
    private static String greetingText = "lkjklsdjklfjklsjdflkjkls";
    private static String lastCommand = "";
    private static long lastLoginTime = 0L;
    private static String selectedHost = "";
    private static String nickname = "";
    /**
     * Server id handed to LoginScreen2.requestSelectCharacter when enterGame starts the login.
     */
    private static long selectedServerId;
    private static long charInfo;
    private static byte infoFlag = 0;
    private static String infoText = "";
    private static String promptText = "";
    private static long nextRefreshTime;
	/**
	 * Rectangle {x, y, width, height} of the notice list, set by layoutLoginMenu and used by
	 * drawServerInfo as both list bounds and clip.
	 */
    public static short[] activationBox;
    private static String loginItemKey = "loginitemlist";
	/**
	 * 0 while input goes to the menu commands and 1 while it goes to the bulletin list. It also
	 * picks the list's input mode (3 when 1, else 2).
	 */
    private static int loginStep;
	/**
	 * One-shot flag: when set while bulletinLinks is non-empty, the login list rows are rebuilt
	 * once and the flag is cleared.
	 */
    private static boolean listLoaded;

    /**
     * 选择角色xml中key的字段
     */
    private static String chooseRoleKey = "comlistchooseRole";
    private static String chooseRoleItemKey = "itemlistchooserole";
	/**
	 * 0 while the role list has input focus and 1 while the select/return buttons have it.
	 */
    private static int chooseRoleMode;
    /**
     * Role-choice panel bounds and the list area inside it, both [x, y, width, height].
     */
    private static short[] chooseRect;
    private static short[] chooseItemRect;
    /**
     * Set to 1 just before enterGame when the update finishes or the user continues after a
     * failure.
     */
    private static byte dialogMode;
    private static byte errorCode;
    private static byte loginMode;
	/**
	 * Each row is the pair of ids passed to TabStrip.addTabItem for one server tab;
	 * layoutServiceMenu picks rows through resultsId.
	 */
	private static short tabButtonIds[][] = {
		{
			4391, 4390
		}, {
			4385, 4384
		}, {
			4389, 4388
		}
	};
    private static String chooseServiceTabKey = "lableTabChooseService";
    private static String chooseServiceListKey = "comlistchooseservice";
    private static short[] chooseTabBounds;
    /**
     * x, y, width and height of the server list area, used for clipping, the scroll bar position
     * and the status message.
     */
    private static short[] chooseTabListBounds;
    private static int chooseTabHeight;
	/**
	 * Selects how the server list is read: 2 always uses entry [0][0], while 0 and 1 use
	 * `selectedCountry` and the current list selection.
	 */
    private static int chooseTabScroll;
    /**
     * x, y, width and height of the recent-server bar; a hit inside it moves focus to area 2.
     */
    private static short[] chooseListRect;
    private static String serviceListKey = "servicelist";
    /**
     * One more than the selected tab, so tab 0 maps to area 1 and row 0 of the per-area tables
     * stays free for the recent server shown in the bar.
     */
    private static int selectedCountry;

    /**
     * Zero runs the download state machine in updateResources; any other value only waits for
     * GameScreen2.hasLayer(0).
     */
    private static int downloadState;
    /**
     * 0 gathers pending files, 1 waits for confirmation, 2 downloads, 3 waits on the failure
     * dialog.
     */
    private static int downloadStep;
    private static String downloadVersion;
    /**
     * Bare file names with any path removed; null until CopyerList reports a pending list, and
     * cleared again after entering the game.
     */
    private static String[] downloadFiles;
    /**
     * Parallel to downloadFiles: each slot holds the bytes returned by GameScreen2.loadBinaryData, or null
     * while that file is still missing.
     */
    private static byte[][] downloadChecksums;
    /**
     * Time of the last progress; both 60000 ms timeouts are measured from it, so every finished
     * file restarts the wait.
     */
    private static long downloadStartTime;
    private static boolean downloading;
    private static byte countryState;
    private static byte countryState2;
	/**
	 * Fourteen image-id pairs, one per tab item, picked by the values in selectedCountryIndices,
	 * so those values must stay below 14.
	 */
    private static short[][] countryButtonPositions = {{4377, 4376}, {4379, 4378}, {4381, 4380}, {4393, 4392}, {4387, 4386}, {4395, 4394},
            {4383, 4382}, {4397, 4396}, {6251, 6262}, {6254, 6252}, {6255, 6253}, {6258, 6256}, {6261, 6260},
            {6259, 6257}};
    /**
     * Fourteen names; two entries are plain literals rather than LocaleStrings.localize lookups.
     */
    private static String[] countryNames = {LocaleStrings.localize(1957, "di_\u56fd\u9648", null), LocaleStrings.localize(1958, "di_\u56fd\u6c49", null),
            LocaleStrings.localize(1961, "di_\u56fd\u86ee", null), LocaleStrings.localize(1964, "di_\u56fd\u9b4f", null),
            LocaleStrings.localize(1963, "di_\u56fd\u8700", null), LocaleStrings.localize(1959, "di_\u56fd\u5434", null),
            LocaleStrings.localize(1962, "di_\u56fd\u7f8c", null), LocaleStrings.localize(1967, "di_\u56fd\u8d75", null),
            LocaleStrings.localize(1966, "di_\u56fd\u71d5", null), "\u695a", LocaleStrings.localize(1960, "di_\u56fd\u664b", null),
            LocaleStrings.localize(1956, "di_\u56fd\u80e1", null), LocaleStrings.localize(1965, "di_\u56fd\u79e6", null), "\u9c81"};
    private static int[] selectedCountryIndices;
    private static String[] countryNames2;

    /**
     * x, y, width and height of the country information area inside the panel.
     */
    private static short[] countryBounds;
    private static String countryLabelKey = "lablecountrychoose";
    private static String countryListKey = "comlistcountrychoose";
    private static int countryPanelOffset;
    /**
     * Decides whether data counts as missing; the values drawn are indexed by the selected tab
     * instead.
     */
    private static int countryIndex2;
    private static boolean countryDataMissing;
    private static long countryRequestTime;

    /**
     * Picks which of the two messages drawCountryPanel shows when country data is missing.
     */
    private static int countryMessageIndex;
    private static byte charPhase;
    /**
     * Vertical offset of the hint line below the top of the password-change panel.
     */
    private static int passwordOffsetY;
    private static String passwordChangeListKey = "comlistpasswordchange";

    /**
     * 密码修改面板[x, y, width, height]
     */
    private static short[] passwordBounds;
    /**
     * Window keys of the three password inputs, indexed like menu items 0 to 2 of the password
     * list and like changePasswordFields.
     */
    private static String[] passwordFieldKeys = {
        "passwordupdateinputpass", "passwordupdateinputnew", "passwordupdateinputrepain"
    };
    /**
     * Last non-empty text read from each password input window; a window that returns empty text
     * leaves the stored value as it was.
     */
    private static String[] changePasswordFields = {
        "", "", ""
    };
    /**
     * Transfer sub-screen: 2 server list, 3 confirm dialog, 4 waiting for the shift prompt, 5
     * character list, 6 the dialog answered to log in on the target server.
     */
    static byte menuStage;
    private static String challengeListName = "challengelistchoose";
    private static String challengeItemListName = "challengeitemlist";
    private static String challengeListKey = "comlistchallenge";
    private static short[] outerBox;
    private static short[] innerBox;
    /**
     * Keyboard focus of the transfer screens: 0 on the character or server list, 1 on the menu
     * buttons under it.
     */
    private static int listFocus;
    private static short[] listBox;
    /**
     * Row of the server tables read by the server list; -1 makes every row draw empty strings, and
     * initServerListPanel sets it to 2.
     */
    private static int selectedServer = -1;
    private static short[] activationBounds;

    /**
     * Activation-page controls, each [x, y, width, height]: row 0 is the account field, and rows 1
     * and 2 are the two icon buttons.
     */
    private static short[][] activationButtons;
    /**
     * Index into activationButtons of the focused control, 0 to 2; that control gets the focus
     * outline.
     */
    private static byte activationFocus;
    private static String activationAccount;

    /**
     * Sub-state of state 11; each of the values 1 to 4 shows the tip overlay.
     */
    static byte inputMode;
    private static int serverIndex = 0;

	/**
	 * Four tap rectangles: entry 0 is the centre button, entries 1 to 3 form the right-edge
	 * column.
	 */
    private static short[][] buttonRects;
    private static String[] channelLabels = null;
    private static String[] channelIds = null;
    private static short[] suffixBox;

	/**
	 * Selected channel label; null or empty means the first channel pair is used.
	 */
    private static String accountTitle = "";

    /**
     * Type ids joined into the area request in pollServerState, for indexes 3 and up.
     */
    static String[] areaNames;
    static String[] groupNames;
    // per area: 0 = no servers, 100 = requested, negative = failed
    static byte[] byteTable;
	/**
	 * The tables from here to `serverLoads` run in parallel, indexed [group][entry], so one
	 * selection index reads the matching name, id, address, flag and detail from each.
	 */
    static String[][] serverNames;
    static String[][] serverIds;
    /**
     * Display text per area and row; addressTable[0][0] is the recent server drawn in the bar.
     */
    static String[][] addressTable;
    static String[][] menuKeys;
    /**
     * Each value indexes both statusLabels and colorPalette, so it must lie in 0..4.
     */
    static byte[][] serverFlags;
    static int[][] levelTable;
    static int[][] flagTable;
    static String[][] extraTable;
    static byte[][] menuIcons;
    static String[][] hostTable;
    static String[][][] detailTable;
    static int[][] serverLoads;
    /**
     * Five colours, one per entry of statusLabels, which also has five entries. Entries 0 and 4
     * are read from GameScreen.palette when the class loads.
     */
    private static int[] colorPalette = {
        GameScreen.palette[2], 0xff0000, 0xcccccc, 0x7cfc00, GameScreen.palette[0]
    };
    /**
     * Status labels indexed by a serverFlags value, so those flags must lie in 0 to 4; index 0 is
     * a literal string, the others are localized.
     */
    private static String[] statusLabels = {"\u5173\u95ed", LocaleStrings.localize(1448, "di_\u7ef4\u62a4", null),
            LocaleStrings.localize(1449, "di_\u7206\u6ee1", null), LocaleStrings.localize(1450, "di_\u7e41\u5fd9", null),
            LocaleStrings.localize(1215, "di_\u826f\u597d", null)};
    private static boolean autoLogin;
    private static String emptyText = "";
    private static String currentUsername = "";
    private static String currentPassword = "";
    private static String pendingLoginData = "";
    private static String[] bulletinIds;
    private static int[] bulletinPriorities;
    private static String[] bulletinDates;
    private static String[] bulletinSummaries;
    private static byte[] bulletinFlags;
    private static String[] bulletinBodies;
    /**
     * Character chosen in the character list; a negative value blocks the transfer request in
     * stage 3.
     */
    private static long roleId;
    /**
     * Must be non-empty before the stage 3 confirm dialog sends a transfer.
     */
    private static String selectedServerKey;
    /**
     * Id from serverIds[2] of the chosen target server; stage 6 searches serverIds[2] for it again
     * to log in there.
     */
    private static String targetServerName;
    /**
     * Column indices into the server tables, one per server list row; initServerListPanel sizes
     * the list from its length.
     */
    private static int[] characterSlots;
    /**
     * Per-character arrays indexed by the character list row and kept parallel to each other; a
     * null characterIds gives an empty list.
     */
    private static long[] characterIds;
    private static String[] characterNames;
    private static int[] characterLevels;
    private static byte[] characterClasses;
    private static String[] characterTitles;
    private static String[] characterGuilds;
    /**
     * Byte codes -1, 0, 1, 2, 3, 4, 6 and 8; there are no codes 5 or 7.
     */
    private static byte TYPE_ERROR = -1;
    private static byte zeroCode = 0;
    private static byte TYPE_SUCCESS = 1;
    private static byte TYPE_REQUEST_COUNTRY = 2;
    private static byte TYPE_CLOSED = 3;
    private static byte TYPE_BUSY = 4;
    private static byte TYPE_MESSAGE = 6;
    private static byte TYPE_OK = 8;
	/**
	 * Written as the only field of the packet built by sendPlayerData; it starts at 1 and nothing
	 * shown changes it.
	 */
    private static long playerKey = 1L;
    private static long[][] itemIds;
    private static String[][] itemNames;
    private static String[][] itemIcons;
    private static String[][] itemDescs;
    private static byte[][] itemRarities;
    private static int[][] itemCounts;
    private static String[] countryIds;
    private static long[] cityCodes;
    private static String[] countryLabels;
    private static String[] countryKingNames;
    private static byte[] countryFlags;
    private static short[] countryWidths;
    private static String[] cityLabels;
    private static String[] countryImageKeys;
    private static String[] serverAddressList;
    private static String[] countryRanks;
    private static String[] countryScaleNames;
    private static int[] countrySizes;
    private static int[] countryEfficiencies;
    private static short[] countryPlaces;
    private static short[] countryMembers;
    private static int[] countryWins;
    private static long[] countryNotices;
    private static long[] itemPrices;

    /**
     * Parallel arrays indexed by role-list row: icon id, name, and a byte printed with a localized
     * suffix on the row's second line.
     */
    private static short[] itemIcons2;
    private static String[] itemNames2;
    private static byte[] itemFlags;
    private static String[] itemDescs2;
    private static String[] playerExtraList;
    private static long itemId;
    private static String lastServerTag = "";
    private static byte selectedPlayerIndex;
    private static String hostAddress;
	/**
	 * Localized once at class load and shown as the value of the fourth summary row in
	 * drawServerInfo.
	 */
    private static String defaultTitle = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
    private static int serverPort;
    private static int serverTypeCode;
    private static int serverFlagCode;
    private static int latestVersion;
    private static int serverCount2;
    private static String pendingRole;
    private static String pendingServerAddr;
    private static String[] pendingServerInfo;
	/**
	 * 1 makes the join attempt show the maintenance message and 2 the server-full message; any
	 * other value lets login go ahead.
	 */
    private static int joinStatus;
    private static String pendingServerKey;
    /**
     * Stays 0 until the first sprite build in show() sets it to 1024. That value shifts the second
     * cloud layer and three of the fires.
     */
    private static short backgroundOffset = 0;

    /**
     * 背景云层
     */
    private static String[] cloudBackgroundNames = {"bak_yun0", "bak_yun1"};
    /**
     * Tile sets passed to drawWrapped: set B for the strip at the scene's top edge, set A for the
     * strip at its bottom edge.
     */
    private static short[] cloudSpriteIdsA = {5524, 7579, 7578};
    private static short[] cloudSpriteIdsB = {5523, 7581, 7580};
    private static String[] soldierSprites = {"Bak_soldier1", "Bak_soldier2", "Bak_soldier3", "Bak_soldier4", "Bak_soldier5",
            "Bak_soldier6", "Bak_soldier7", "Bak_soldier8"};
    /**
     * Each offset lies 320 to 450 past GameScreen.screenWidth. They are computed once at class load, so
     * a later change to the width does not move them.
     */
    private static short[] soldierOffsets = {(short) (GameScreen.screenWidth + 350), (short) (GameScreen.screenWidth + 410), (short) (GameScreen.screenWidth + 320), (short) (GameScreen.screenWidth + 350),
            (short) (GameScreen.screenWidth + 385), (short) (GameScreen.screenWidth + 320), (short) (GameScreen.screenWidth + 450), (short) (GameScreen.screenWidth + 360)};
    private static String horseSprite1 = "Bak_horse1";
    private static String horseSprite2 = "Bak_horse2";
    /**
     * Each pair holds an x and a y offset. show() adds the y offsets (500 and 540) to the backdrop
     * top, and the soldier rows are spread between them.
     */
    private static short[][] horseRects = {{(short) (GameScreen.screenWidth + 150), 500}, {(short) (GameScreen.screenWidth + 110), 540}};
    private static String[] fireSprites = {"Bak_fire1", "Bak_fire2", "Bak_fire3", "Bak_fire4",
            "Bak_fire5", "Bak_fire6"};
    /**
     * Six x positions. On each first build, show() overwrites entries 2, 3 and 5 with 185 - 1024 =
     * -839, 414 - 1024 = -610 and 543 - 1024 = -481. Entries 0, 1 and 4 keep their initial values.
     */
    private static short[] fireOffsets = {185, 414, 185, 414, 547, 547};
    /**
     * Added to the backdrop top to give the y of fires 4 and 5.
     */
    private static short fireBallLimit = 365;
    private static String[] fireballSprites = {"Bak_fireball1", "Bak_fireball2"};
	/**
	 * [0] is the x where a fireball restarts and [1] is its base y; a fireball sitting at [1] - 10
	 * is parked, waiting to be launched.
	 */
    private static short[] fireballPositions;

    /**
     * Horizontal offsets passed to the top (startX) and bottom (startY) drawWrapped calls.
     * fireballBounds holds the scene's top edge in [0] and its bottom edge in [1].
     */
    private static short startX;
    private static short startY;
	/**
	 * Falls by 5 every tick and wraps at -660 - screenWidth; with an 800-pixel screen it wraps
	 * after reaching -1460, about 292 ticks or 8.8 seconds.
	 */
    private static short horseOffset;
    private static long lastAnimTime;
    /**
     * Only element 1 is read, in layoutLoginMenu2, to shift the three side icons upward; the array
     * must be set before that layout runs.
     */
    private static short[] fireballBounds;
    /**
     * Guards the one-time package load and sprite creation in show(); hide() resets it to false.
     */
    private static boolean loaded = false;
    private static String activityListKey = "activity";

    /**
     * Prepares the login screen each time it is entered. Package loading and sprite creation
     * happen only while loaded is false, whereas music, stored credentials, layout and state are
     * refreshed on every call. All sprite y values are derived from the top of image 5523 centred
     * on the canvas.
     */
    public static void show() {
        // Key state from before the screen opened is dropped before anything else runs.
        WindowRegistry.presentFrame();
        if (!loaded) {
            // The maps, images and sprites of an earlier scene are released. This happens only
            // when the flag is false, so repeated show() calls without hide() do not repeat it.
            GameScreen2.flushLayers();
            GameScreen2.clearAllText(true);
            GameScreen2.removeAnimation(FiefBuildMap.mapKey, false);
            GameScreen2.removeAnimation("newfiefmap", false);
            GameScreen2.removeAnimation("battleMap", false);
            GameScreen2.resetLayers();
        }
        // The login music is set and started on every call, even when the sprites already exist.
        MusicPlayer.setVolume(0, 100);
        MusicPlayer.setTrack(0, 1, "login.mp3", -1);
        if (!loaded) {
            loaded = true;
            // second cloud layer and the fires on it start one screen to the left
            backgroundOffset = 1024;
            LoginScreen.fireOffsets[2] = (short) (185 - backgroundOffset);
            LoginScreen.fireOffsets[3] = (short) (414 - backgroundOffset);
            LoginScreen.fireOffsets[5] = (short) (543 - backgroundOffset);
            // Always 0. It serves both as the frame argument to getTileY and as index 0 into
            // fireballBounds and cloudBackgroundNames.
            int offset = 0;
            int centerX;
            // Takes the smaller of the canvas height and the midpoint (height + imageHeight) / 2.
            // With height 480 and image height 640, (480 + 640) / 2 = 560 exceeds 480, so 480 is
            // used; with image height 400 the result is 440.
            if ((GameScreen.screenHeight + GameScreen2.getTileY(5523, offset)) / 2 > GameScreen.screenHeight)
                centerX = GameScreen.screenHeight;
            else
                centerX = (GameScreen.screenHeight + GameScreen2.getTileY(5523, offset)) / 2;
            // Index 0 is the image top, (height - imageHeight) / 2, which is negative when the
            // image is taller than the canvas: 480 and 640 give -80. Index 1 is the value chosen
            // above.
            fireballBounds = new short[]{(short) ((GameScreen.screenHeight - GameScreen2.getTileY(5523, offset)) / 2), (short) centerX};
            // With a top of -80, fires 4 and 5 sit at y -80 + 365 = 285.
            int iconBase = (GameScreen.screenHeight - GameScreen2.getTileY(5523, offset)) / 2 + fireBallLimit;
            // Fires 0 to 3 sit at fireballBounds[1], and fires 4 and 5 sit at iconBase. Each fire
            // gets a random action, 0 or 1, so the fires do not animate in step.
            for (int idx = 0; idx < fireSprites.length; idx++) {
                GameScreen2.addTextItem(fireSprites[idx], 5667, fireOffsets[idx], idx >= 4 ? iconBase : fireballBounds[1]);
                GameScreen2.scrollText(fireSprites[idx], FastRandom.nextBounded(2), -1);
            }
            // The horses sit at top + 500 and top + 540; a top of -80 gives 420 and 460. They use
            // actions 1 and 0.
            GameScreen2.addTextItem(horseSprite1, 5666, horseRects[0][0], fireballBounds[offset] + horseRects[0][1]);
            GameScreen2.scrollText(horseSprite1, 1, -1);
            GameScreen2.addTextItem(horseSprite2, 5666, horseRects[1][0], fireballBounds[offset] + horseRects[1][1]);
            GameScreen2.scrollText(horseSprite2, 0, -1);
            // Soldier idx sits at top + 480 + idx * 50 / 8, using integer division. Soldier 0 is
            // at top + 480 and soldier 7 at top + 480 + 43, so the eight rows fill the band
            // between the two horses.
            for (int idx = 0; idx < soldierSprites.length; idx++) {
                GameScreen2.addTextItem(soldierSprites[idx], 5665, soldierOffsets[idx],
                        fireballBounds[offset] + horseRects[0][1] - 20 + idx * (horseRects[1][1] - horseRects[0][1] + 10) / soldierSprites.length);
                GameScreen2.scrollText(soldierSprites[idx], FastRandom.nextBounded(3), -1);
                // Reads back the action just chosen at random (0 to 2), so that the random start
                // frame (0 to 4) applies to that action and the soldiers are out of step.
                GameScreen2.setTextScroll(soldierSprites[idx], GameScreen2.getTextIndex(soldierSprites[idx]), FastRandom.nextBounded(5), true);
            }
            // The x is width / 3 plus a random value below 2 * width / 3. For a width of 800 that
            // is 266 plus 0 to 532, so 266 to 798. The y is 550 above the backdrop top.
            fireballPositions = new short[]{(short) (GameScreen.screenWidth / 3 + FastRandom.nextBounded((GameScreen.screenWidth << 1) / 3)), (short) (fireballBounds[offset] - 550)};
            for (int idx = 0; idx < fireballSprites.length; idx++) {
                // The first fireball starts at x = width. The second starts at the random x, 10
                // pixels above the shared y.
                if (idx == 0)
                    GameScreen2.addTextItem(fireballSprites[idx], 5669, GameScreen.screenWidth, fireballPositions[1]);
                else
                    GameScreen2.addTextItem(fireballSprites[idx], 5669, fireballPositions[0], fireballPositions[1] - 10);
                GameScreen2.scrollText(fireballSprites[idx], 1, -1);
            }
            // Both cloud layers sit at the backdrop top. The second is placed at
            // -backgroundOffset, one 1024-wide span to the left of the first.
            GameScreen2.addTextItem(cloudBackgroundNames[offset], 5660, 0, fireballBounds[offset]);
            GameScreen2.addTextItem(cloudBackgroundNames[1], 5660, -backgroundOffset, fireballBounds[offset]);
            GameScreen2.scrollText(cloudBackgroundNames[offset], 0, -1);
            GameScreen2.scrollText(cloudBackgroundNames[1], 0, -1);
            // The animation clock and the three offsets are reset, so motion starts from this
            // moment rather than from an earlier session.
            lastAnimTime = ThreadUtil.currentTimeMillis();
            startX = 0;
            startY = 0;
            horseOffset = 0;
        }
        // AccountStore must be loaded before the account, password, title and remember flag are read
        // from it.
        AccountStore.loadAccount();
        accountName2 = AccountStore.getUserName();
        password = AccountStore.getPassword();
        accountTitle = AccountStore.getServerAddress();
        rememberPassword = AccountStore.isAutoLogin();
        // Runs after the credentials are read and before state becomes 1.
        initLayout();
        state = 1;
        // In network mode 0 the screen opens behind a message box that cannot be closed, and
        // lastAction records this case as 0.
        if (DataReader.getCompressionMode() == 0) {
            TipPanel.showInfoDialog(LocaleStrings.localize(1608, "di_\u8054\u7f51\u4e3a\u60a8\u9002\u914d", null));
            TipPanel.setTimeout(0);
            lastAction = 0;
        }

    }

    /**
     * Undoes show(). Clearing loaded makes the next show() release the maps again and rebuild every
     * sprite, because the static sprite position arrays are simply reused.
     */
    public static void hide() {
        LoginScreen.loaded = false;
        // Images 2975, 5524 and 5523 are released. 5523 is the image whose height set every sprite
        // y, so it is loaded again on the next build.
        GameScreen2.disposeLayer(2975);
        GameScreen2.disposeLayer(5524);
        GameScreen2.disposeLayer(5523);
        // Each fire, soldier and fireball sprite is removed by the same name it was added under,
        // passing true.
        for (int idx = 0; idx < fireSprites.length; idx++)
            GameScreen2.removeText(fireSprites[idx], true);

        for (int idx = 0; idx < soldierSprites.length; idx++)
            GameScreen2.removeText(soldierSprites[idx], true);

        for (int idx = 0; idx < fireballSprites.length; idx++)
            GameScreen2.removeText(fireballSprites[idx], true);

        GameScreen2.removeText(horseSprite2, true);
        GameScreen2.removeText(horseSprite1, true);
        // The six panels are released after the sprites, on every hide() call.
        LoginScreen2.release();
        LoginScreen2.release();
        LoginScreen2.release();
        LoginScreen2.release();
        LoginScreen2.release();
        LoginScreen2.release();
        GameScreen2.flushLayers();
        GameScreen2.resetLayers();
    }

/*
 * Runs one frame of the login flow. It first animates a layered background (fire, horses,
 * soldiers, fireballs and two scrolling cloud strips) on a 30 ms tick, then branches on `state` to
 * the handler for the current screen: login menu, registration, role creation, server list,
 * country choice, settings and others. Each handler polls dialogs, command lists, item lists or
 * input windows, turns the choice into a small action code, and moves on by setting `state`,
 * `pendingState`, `nextState` or another phase byte and calling the matching layout method before
 * the next frame. All state lives in static fields shared with the rest of the class: typed
 * account text, the parallel server tables indexed by group and entry, and the sub-phase bytes.
 * The method returns -1 except in state 9, where it passes on the result of `updateWaitScreen`.
 */

/**
 * Every member shown here is static, so the whole login flow keeps one set of state per process,
 * and each screen's fields persist until they are overwritten.
 */

	/**
	 * Called once per frame. Drawing happens on every call, but animation offsets advance only on
	 * the 30 ms tick, so movement speed does not depend on frame rate.
	 */
	public static int updateScreen() {
		// Offsets change only after 30 ms have passed since the last tick; a faster frame loop
		// redraws the same positions.
		if (GameStateMachine.getElapsed() - lastAnimTime >= 30L) {
			lastAnimTime = GameStateMachine.getElapsed();
			startX++;
			// Clouds and the first four fires move two pixels per tick, twice the speed of
			// `startX`.
			startY += 2;
			horseOffset -= 5;
			if (startX >= backgroundOffset) {
				startX = 0;
			}

			if (startY >= backgroundOffset) {
				startY = 0;
			}

			// Horses and soldiers share this offset, so the whole column crosses the screen and
			// restarts together.
			if (horseOffset <= -660 - GameScreen.screenWidth) {
				horseOffset = 0;
			}

			// Fireballs that are not parked move on each tick: direction 1 falls diagonally, 10
			// left and 15 down, and any other direction drifts 1 right.
			for (int index = 0; index < fireballSprites.length; ++index) {
				if (GameScreen2.getTextY(fireballSprites[index]) != fireballPositions[1] - 10) {
					if (GameScreen2.getTextIndex(fireballSprites[index]) == 1) {
						GameScreen2.setTextMargin(fireballSprites[index], GameScreen2.getTextX(fireballSprites[index]) - 10, GameScreen2.getTextY(fireballSprites[index]) + 15);
					} else {
						GameScreen2.setTextMargin(fireballSprites[index], GameScreen2.getTextX(fireballSprites[index]) + 1, GameScreen2.getTextY(fireballSprites[index]));
					}
				}
			}
		}

		// Layers are drawn in this order: fire, horses, soldiers, fireballs and finally clouds, so
		// the clouds cover everything behind them.
		for (int index = 0; index < fireSprites.length; ++index) {
			// For example, fire 4 with `startX` at 30 is placed at 547 + 30 = 577, while fire 0
			// uses `startY` instead.
			GameScreen2.setTextMargin(fireSprites[index], fireOffsets[index] + (index >= 4 ? startX : startY), GameScreen2.getTextY(fireSprites[index]));
			GameScreen2.resetText(fireSprites[index]);
		}

		GameScreen2.setTextMargin(horseSprite1, horseRects[0][0] + horseOffset, GameScreen2.getTextY(horseSprite1));
		GameScreen2.resetText(horseSprite1);
		GameScreen2.setTextMargin(horseSprite2, horseRects[1][0] + horseOffset, GameScreen2.getTextY(horseSprite2));
		GameScreen2.resetText(horseSprite2);

		for (int index = 0; index < soldierSprites.length; ++index) {
			GameScreen2.setTextMargin(soldierSprites[index], soldierOffsets[index] + horseOffset, GameScreen2.getTextY(soldierSprites[index]));
			GameScreen2.resetText(soldierSprites[index]);
		}

		for (int index = 0; index < fireballSprites.length; ++index) {
			GameScreen2.resetText(fireballSprites[index]);
			int currentY;
			// A parked fireball is launched only when the other one is parked too or has fallen to
			// at least fireballBounds[0] + 265, so the two stay staggered instead of falling
			// together.
			if ((currentY = GameScreen2.getTextY(fireballSprites[index])) == fireballPositions[1] - 10) {
				int otherIndex = index == 0 ? 1 : 0;
				int otherY;
				// With fireballBounds[0] at 100, the other fireball must reach y 365 or more
				// before this one is released.
				if ((otherY = GameScreen2.getTextY(fireballSprites[otherIndex])) >= fireballBounds[0] + fireBallLimit - 100 || otherY == fireballPositions[1] - 10) {
					GameScreen2.setTextMargin(fireballSprites[index], GameScreen2.getTextX(fireballSprites[index]), fireballPositions[1]);
					GameScreen2.scrollText(fireballSprites[index], 1, -1);
				}
			} else if (GameScreen2.getTextIndex(fireballSprites[index]) == 1) {
				// A falling fireball stops 25 pixels above the limit line and switches to action
				// 0, its impact animation.
				int limitY = fireballBounds[0] + fireBallLimit - 25;
				if (GameScreen2.getTextY(fireballSprites[index]) >= limitY) {
					GameScreen2.scrollText(fireballSprites[index], 0, 0);
				}
			} else if (GameScreen2.getTextIndex(fireballSprites[index]) == 0 && GameScreen2.getTextState(fireballSprites[index]) == 1) {
				fireballPositions[0] = (short) (GameScreen.screenWidth * 3 / 4 + MathUtil.randomBelow((GameScreen.screenWidth << 1) / 3));
				GameScreen2.setTextMargin(fireballSprites[index], fireballPositions[0], fireballPositions[1] - 10);
				GameScreen2.scrollText(fireballSprites[index], 1, -1);
			}
		}

		// The two cloud strips sit `backgroundOffset` apart, so as `startY` wraps the second strip
		// fills the gap the first one leaves, giving a seamless scroll.
		GameScreen2.setTextMargin(cloudBackgroundNames[0], startY, GameScreen2.getTextY(cloudBackgroundNames[0]));
		GameScreen2.setTextMargin(cloudBackgroundNames[1], startY - backgroundOffset, GameScreen2.getTextY(cloudBackgroundNames[1]));
		GameScreen2.resetText(cloudBackgroundNames[0]);
		GameScreen2.resetText(cloudBackgroundNames[1]);
		// Delayed direct-connection attempt; nothing else runs until it is done
		if (lastAction >= 0) {
			// Starting from 0, the counter reaches 5 on the fifth frame, and only then is the
			// connection attempted.
			if (++lastAction >= 5) {
				// A status of -1 from the compression setup shows the direct-connection failure
				// message; either way the counter goes back to -1 afterwards.
				int status = DataReader.initCompression(ServerConfig.getPasswordUrl());
				// the probe is over: its waiting message goes (a failure puts up its own)
				TipPanel.setTipVisible(false);
				if (status == -1) {
					TipPanel.showSureDialog(LocaleStrings.localize(1618, "di_提示失败直连", null));
				}

				lastAction = -1;
			}

			// Returning here skips all screen handling while the countdown runs.
			return -1;
		}

		// State 1 is the main login screen with its sub-screens in `pendingState`.
		if (state == 1) {
			int result;
			// Sub-screen handlers either break out with a chosen result or fall through to -1 at
			// the end of the block.
			selection:
			{
				if (TipPanel.tipVisible) {
					int dialogResult;
					if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
						// Dismissing the server-retry message while a server list is loaded jumps
						// straight to the server list in mode 3 instead of staying on the login
						// menu.
						if (pendingState == 1 && TipPanel.getTipMessage().equals(LocaleStrings.localize(1619, "di_提示服异重试", null))
								&& groupNames != null) {
							openLoginMenu();
							setServerState((byte) 3);
							state = 5;
						}

						TipPanel.setTipVisible(false);
					}
				} else if (pendingState == 9) {
					int logoState;
					if ((logoState = updateLogo()) == 0) {
						layoutLoginMenu2();
						pendingState = 1;
					}
				} else if (pendingState == 1) {
					byte selectedIndex;
					// These channel prefixes use the touch layout with four button rectangles
					// instead of the command list.
					if (AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().startsWith("Nine1") || AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getMotherId().startsWith("nine1IOS") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS") || AppConfig.getMotherId().startsWith("tiantian") || AppConfig.getChannelId().startsWith("appstoreAppFame") || AppConfig.getMotherId().startsWith("txdt") || AppConfig.getMotherId().startsWith("Qzone") || AppConfig.getMotherId().startsWith("m360")) {
						// Touch-driven login screen
						int touchIndex;
						int logoState;
						// A finished logo counts as pressing the login button (3), so these
						// channels continue without a tap.
						if ((logoState = updateLogo()) == 0) {
							touchIndex = 3;
						} else if (WindowRegistry.fillRect(1, buttonRects[0][0], buttonRects[0][1], buttonRects[0][2], buttonRects[0][3])) {
							WindowRegistry.clearInput();
							touchIndex = 3;
						} else if (WindowRegistry.fillRect(1, buttonRects[1][0], buttonRects[1][1], buttonRects[1][2], buttonRects[1][3])) {
							WindowRegistry.clearInput();
							touchIndex = 6;
						} else if (WindowRegistry.fillRect(1, buttonRects[2][0], buttonRects[2][1], buttonRects[2][2], buttonRects[2][3])) {
							WindowRegistry.clearInput();
							touchIndex = 7;
						} else if (WindowRegistry.fillRect(1, buttonRects[3][0], buttonRects[3][1], buttonRects[3][2], buttonRects[3][3])) {
							WindowRegistry.clearInput();
							// The fourth button does nothing for these channels; elsewhere it logs
							// a tracking event and returns 8.
							if (!AppConfig.getMotherId().startsWith("appstoreTX") && !AppConfig.getChannelId().equals("appstoreUCZBIOS") && !AppConfig.getChannelId().startsWith("appstoreAppFame")) {
								ThreadUtil.log("dianjidianjidianji");
								touchIndex = 8;
							} else {
								touchIndex = -1;
							}
						} else {
							touchIndex = -1;
						}

						selectedIndex = (byte) touchIndex;
					} else if (AppConfig.getMotherId().startsWith("dangleY")) {
						String accountInput;
						// Input windows return their text once it is non-empty; empty text keeps
						// the earlier value, so reopening a window does not erase what was typed.
						if (!(accountInput = WindowRegistry.getWindowText("beginAccountInput")).equals("")) {
							accountName2 = accountInput;
						}

						String passwordInput;
						if (!(passwordInput = WindowRegistry.getWindowText("beginpasswordInput")).equals("")) {
							password = passwordInput;
						}

						int loginState;
						if ((loginState = TipPanel.getActionState()) == 0) {
							// On the last item, key 2 is consumed here so it cannot also move the
							// selection.
							if (MenuManager.getSelected(beginListKey) == MenuManager.firstFreeSlot(beginListKey) - 1 && WindowRegistry.isKeyPressed(2)) {
								WindowRegistry.clearInput();
							}

							String menuCommand;
							// A command ending in "2" activates the selected item and one ending
							// in "1" resets `actionCode`; other results leave the menu as it is.
							if ((menuCommand = MenuManager.pollSelection(beginListKey, 3)).endsWith("2")) {
								loginState = 2;
							} else if (menuCommand.endsWith("1")) {
								actionCode = 0;
							}
						}

						if (loginState == 2) {
							// Item 0 opens the account window and item 1 the masked password
							// window (last argument true); both return -1 because the value
							// arrives later through `getWindowText`.
							if (MenuManager.getSelected(beginListKey) == 0) {
								WindowRegistry.addWindow("beginAccountInput", LocaleStrings.localize(1366, "di_账号", null), accountName2, 0, 3, 16, 3, false);
								selectedIndex = -1;
							} else if (MenuManager.getSelected(beginListKey) == MenuManager.firstFreeSlot(beginListKey) - 1) {
								selectedIndex = 9;
							} else if (MenuManager.getSelected(beginListKey) != 1) {
								selectedIndex = MenuManager.getSelected(beginListKey);
							} else {
								WindowRegistry.addWindow("beginpasswordInput", LocaleStrings.localize(1367, "di_密码", null), password, 0, 6, 12, 3, true);
								selectedIndex = -1;
							}
						} else {
							selectedIndex = -1;
						}
					} else {
						String accountInput;
						if (!(accountInput = WindowRegistry.getWindowText("beginAccountInput")).equals("")) {
							accountName2 = accountInput;
						}

						String passwordInput;
						if (!(passwordInput = WindowRegistry.getWindowText("beginpasswordInput")).equals("")) {
							password = passwordInput;
						}

						int loginState;
						if ((loginState = TipPanel.getActionState()) == 0) {
							if (MenuManager.getSelected(beginListKey) == MenuManager.firstFreeSlot(beginListKey) - 1 && WindowRegistry.isKeyPressed(2)) {
								WindowRegistry.clearInput();
							}

							String menuCommand;
							if ((menuCommand = MenuManager.pollSelection(beginListKey, 3)).endsWith("2")) {
								loginState = 2;
							} else if (menuCommand.endsWith("1")) {
								actionCode = 0;
							}
						}

						if (loginState == 2) {
							if (MenuManager.getSelected(beginListKey) == 0) {
								String labelKey = LocaleStrings.localize(1366, "di_账号", null);
								if (AppConfig.getMotherId().equals("jifengy")) {
									labelKey = "机锋号";
								}

								WindowRegistry.addWindowOfType(0, "beginAccountInput", labelKey, accountName2, 0, 3, 16, 3, false);
								selectedIndex = -1;
							} else if (MenuManager.getSelected(beginListKey) != 1) {
								selectedIndex = MenuManager.getSelected(beginListKey);
							} else {
								WindowRegistry.addWindowOfType(0, "beginpasswordInput", LocaleStrings.localize(1367, "di_密码", null), password, 0, 6, 12, 3, true);
								selectedIndex = -1;
							}
						} else {
							selectedIndex = -1;
						}
					}

					// Final mapping of the selection: 2 toggles remember-password, 6 opens help, 7
					// opens settings, 9 opens the suffix list, and any other code, such as 3 for
					// login, leaves the block as the result.
					if (selectedIndex == 2) {
						rememberPassword = !rememberPassword;
					} else if (selectedIndex == 6) {
						contentLoaded = true;
						pendingState = 6;
						initHelpMenu();
					} else if (selectedIndex == 7) {
						state = 10;
						openGameSettings();
					} else {
						if (selectedIndex != 9) {
							result = selectedIndex;
							break selection;
						}

						contentLoaded = false;
						pendingState = 7;
						showSuffixList();
					}
				} else if (pendingState == 2) {
					int dialogResult;
					if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
						pendingState = 1;
						initLayout();
					}
				} else if (pendingState == 3) {
					int dialogResult;
					if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
						pendingState = 6;
						initHelpMenu();
					}
				} else if (pendingState == 4) {
					int dialogResult;
					// Only result 4 from the list leaves this sub-screen; 0 to 3 keep it open.
					if ((dialogResult = handleListInput()) != 0 && dialogResult != 1 && dialogResult != 2 && dialogResult != 3) {
						if (dialogResult == 4) {
							pendingState = 1;
							initLayout();
						}
					}
				} else if (pendingState == 5) {
					int dialogResult;
					// In the quit confirmation, 0 goes back to the splash route and 1 returns to
					// the login menu.
					if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
						SplashScreen.routeSplash();
					} else if (dialogResult == 1) {
						pendingState = 1;
						initLayout();
					}
				} else if (pendingState == 6) {
					boolean closeHelp = false;
					int helpAction;
					helpChoice:
					{
						int dialogResult;
						if ((dialogResult = TipPanel.getActionState()) == 0) {
							// Key 262144 jumps focus to the command bar and marks the action time.
							if (WindowRegistry.isKeyPressed(262144)) {
								TipPanel.markActionTime();
								helpSelected = 1;
								WindowRegistry.clearInput();
							}

							if (helpSelected != 0) {
								if (helpSelected == 1) {
									// On the command bar, key 1 returns focus to the list and key
									// 65536 confirms the focused button.
									if (WindowRegistry.isKeyPressed(1)) {
										helpSelected = 0;
										WindowRegistry.clearInput();
									} else if (WindowRegistry.isKeyPressed(65536)) {
										closeHelp = true;
										WindowRegistry.clearInput();
									}
								}
							}

							String listKey2;
							// Each control is polled with mode 3 when it has focus and mode 2 when
							// it does not, so only the focused one reacts to keys.
							if ((listKey2 = MenuManager.pollSelection(helpListKey, helpSelected == 1 ? 3 : 2)).endsWith("2")) {
								dialogResult = 2;
							} else if (listKey2.endsWith("1")) {
								helpSelected = 1;
								helpAction = -1;
								break helpChoice;
							}

							String itemKey;
							int itemResult = ListManager.handleInput(itemKey = itemHelpKey, helpSelected == 0 ? 3 : 2);
							if (ListManager.getItemCount(itemKey) != 0) {
								// Item list results: 10000 or more confirms an item, a value equal
								// to the item count moves focus to the buttons, and -1 or -100 and
								// below move focus back to the list.
								if (itemResult >= 10000) {
									WindowRegistry.clearInput();
									closeHelp = true;
								} else if (itemResult == ListManager.getItemCount(itemKey)) {
									ListManager.getItemCount(itemKey);
									helpSelected = 1;
									WindowRegistry.clearInput();
								} else if (itemResult == -1) {
									helpSelected = 0;
									WindowRegistry.clearInput();
								} else if (itemResult <= -100) {
									helpSelected = 0;
									WindowRegistry.clearInput();
								}
							}
						}

						if (dialogResult == 2 || closeHelp) {
							if (helpSelected == 1) {
								helpAction = 0;
							} else if (helpSelected == 0) {
								int helpIndex = ListManager.getSelected(itemHelpKey);
								// The confirmed help item's name selects the action: 1 contact
								// info, 2 password recovery, 3 or 4 website prompts, 5 forum, 6
								// change password, and 0 for anything else, which behaves like
								// closing help.
								helpAction = helpNames[helpIndex].equals("helpconnectguesthelp") ? 1
										: helpNames[helpIndex].equals("helpfindpassword") ? 2
										: helpNames[helpIndex].equals("help_netCenter") ? 4
										: helpNames[helpIndex].equals("help_net") ? 3
										: helpNames[helpIndex].equals("help_netBBS") ? 5
										: helpNames[helpIndex].equals("updatePasswordhelp") ? 6 : 0;
							} else {
								helpAction = -1;
							}
						} else {
							helpAction = -1;
						}
					}

					if (helpAction == 0) {
						pendingState = 1;
						initLayout();
					} else if (helpAction == 1) {
						pendingState = 3;
						// The contact line depends on the channel prefix and id; every branch
						// except one also adds the localized suffix line.
						String xhFlag = LocaleStrings.localize(1407, "di_gamebox", null) + "\n";
						String title = LocaleStrings.localize(1551, "di_客服电话", null);
						String tipText;
						if (AppConfig.getMotherId().startsWith("tencent")) {
							tipText = "0000-0000001\n" + xhFlag;
						} else if (AppConfig.getMotherId().startsWith("txdt")) {
							tipText = "0000-0000002\n" + xhFlag;
						} else if (AppConfig.getMotherId().startsWith("Nine")) {
							tipText = "0000-0000003\n" + xhFlag;
						} else if (AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().startsWith("appstore91") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS")) {
							if (AppConfig.getChannelId().startsWith("UCDWSGIOS")) {
								tipText = "0000-0000003\n" + xhFlag;
							} else {
								tipText = "0000-0000005\n" + xhFlag;
							}
						} else if (!AppConfig.getMotherId().startsWith("Xrenren") && !AppConfig.getMotherId().equals("jifengy")) {
							if (AppConfig.getMotherId().startsWith("g139")) {
								tipText = "0000-0000004\n" + xhFlag;
							} else if (AppConfig.getMotherId().startsWith("appstoreTX")) {
								tipText = "0000-0000001\n" + xhFlag;
							} else if (AppConfig.getChannelId().startsWith("FCM")) {
								tipText = "00.00000006\n";
							} else {
								tipText = "00.00000006\n" + xhFlag;
							}
						} else {
							tipText = "0000-0000003\n" + xhFlag;
						}

						GameScreen.showPrompt(title + tipText, 0);
					} else if (helpAction == 2) {
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1554, "di_找回密码", null), (byte) 0);
						// Request 56 carries the device id as the channel parameter; the busy
						// dialog stays up until the request completes.
						PassportSession.queueRequest(56, "system/user/reset-password.action?channelId=" + ServerConfig.getDeviceId());
					} else if (helpAction == 3) {
						// Both website items go through sub-screen 8, which asks for confirmation
						// before opening the homepage.
						pendingState = 8;
						TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(2162, "di_是访问官网", null), (byte) 0);
						TipPanel.setTipVisible(false);
					} else if (helpAction == 4) {
						pendingState = 8;
						TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1620, "di_提示访问中心", null), (byte) 0);
						TipPanel.setTipVisible(false);
					} else if (helpAction == 5) {
						// Only two channel prefixes have a forum link; for the others this item
						// does nothing.
						if (AppConfig.getMotherId().startsWith("tencent")) {
							ThreadUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
						} else if (AppConfig.getMotherId().startsWith("txdt")) {
							ThreadUtil.openUrl("http://bbs.g.qq.com/");
						}
					} else {
						// Action 6 opens the change-password panel; -1 leaves the block as the
						// result and the menu stays.
						if (helpAction != 6) {
							result = helpAction;
							break selection;
						}

						pendingState = 10;
						layoutPasswordPanel();
					}
				} else if (pendingState == 8) {
					int dialogResult;
					// Result 0 opens the homepage and 1 declines; both return to help.
					if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
						ThreadUtil.openUrl(SplashScreen.getVisitUrl());
						pendingState = 6;
					} else if (dialogResult == 1) {
						pendingState = 6;
					}
				} else if (pendingState == 7) {
					int suffixResult;
					// Any non-negative result from the suffix picker returns to the main menu.
					if ((suffixResult = pickNextSuffix()) >= 0) {
						pendingState = 1;
					}
				} else if (pendingState == 10) {
					int passwordAction;
					// Password form: 3 goes back to help, and 4 runs the field checks in order,
					// showing the first failing message or, if all pass, asking for confirmation
					// in sub-screen 11.
					if ((passwordAction = handlePasswordInput()) == 3) {
						pendingState = 6;
						initHelpMenu();
					} else {
						if (passwordAction != 4) {
							result = passwordAction;
							break selection;
						}

						if (changePasswordFields[1].equals("")) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1628, "di_提示有效密码", null), (byte) 0);
						} else if (changePasswordFields[2].equals("")) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1539, "di_标题新密码", null), (byte) 0);
						} else if (changePasswordFields[3].equals("")) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1539, "di_标题新密码", null), (byte) 0);
						} else if (!changePasswordFields[2].equals(changePasswordFields[3])) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1622, "di_提示重密不同", null), (byte) 0);
						} else if (changePasswordFields[2].length() < 6) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1481, "di_提示新密6位", null), (byte) 0);
						} else if (changePasswordFields[3].length() < 6) {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1623, "di_提示重密6位", null), (byte) 0);
						} else if (ThreadUtil.isValidText(changePasswordFields[2]) && ThreadUtil.isValidText(changePasswordFields[3]) && ThreadUtil.isValidText(changePasswordFields[2])) {
							pendingState = 11;
							TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1630, "di_提示确定更密", null), (byte) 0);
						} else {
							TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1621, "di_提示密码12位", null), (byte) 0);
						}
					}
				} else if (pendingState == 11) {
					int dialogResult;
					// Confirming sends the change request and shows a busy dialog; declining lays
					// the panel out again without the account field.
					if ((dialogResult = TipPanel.checkTipResult()) == 0) {
						pendingState = 10;
						sendChangePassword(changePasswordFields[0], changePasswordFields[1], changePasswordFields[2], changePasswordFields[3]);
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1610, "di_联网正修密码", null), (byte) 0);
					} else if (dialogResult == 1) {
						pendingState = 10;
						layoutPasswordPanelNoAccount();
					}
				}

				// Reached only when no handler broke out with a result.
				result = -1;
			}

			// `respResult` is -100 only on the one-time bonus path for the matching channels; it
			// is -1 everywhere else.
			int respResult;
			if (AppConfig.getMotherId().equals("nine1IOS")) {
				respResult = -1;
			} else if (AppConfig.getMotherId().equals("XUCZB")) {
				if ((AppConfig.getChannelId().equals("UCZBIOS") || AppConfig.getChannelId().equals("UCDWSGIOS")) && iosBonusFlag == -1) {
					iosBonusFlag = 0;
					respResult = -100;
				} else {
					respResult = -1;
				}
			} else if (AppConfig.getChannelId().equals("appstoreUCZBIOS")) {
				if (iosBonusFlag == -1) {
					iosBonusFlag = 0;
					respResult = -100;
				} else {
					respResult = -1;
				}
			} else {
				AppConfig.getMotherId().startsWith("tiantian");
				respResult = -1;
			}

			// Channels using command-list layouts: -100 goes to `onMenuAction` and ends the frame,
			// and any other result falls through to the final `onMenuAction`.
			if (!AppConfig.getMotherId().startsWith("Nine1") && (!AppConfig.getMotherId().startsWith("Xrenren") || !AppConfig.getOs().equals("android")) && !AppConfig.getMotherId().startsWith("appstoreTX") && !AppConfig.getMotherId().startsWith("nine1IOS") && !AppConfig.getMotherId().startsWith("XUCZB") && !AppConfig.getMotherId().startsWith("tiantian") && !AppConfig.getChannelId().startsWith("appstoreAppFame") && !AppConfig.getMotherId().startsWith("txdt") && !AppConfig.getMotherId().startsWith("Qzone") && !AppConfig.getChannelId().startsWith("appstoreUCZBIOS") && !AppConfig.getMotherId().startsWith("m360")) {
				if (respResult == -100) {
					onMenuAction(respResult);
					return -1;
				}
			} else {
				// On touch channels, result 3 (login) is handled per channel: one shows a
				// connecting dialog and opens menu 0, some ignore it, and the rest pass it on
				// unless their id is excluded.
				if (AppConfig.getMotherId().startsWith("Nine1") && result == 3) {
					TipPanel.showInfoDialog(LocaleStrings.localize(1609, "di_联网进入登面", null));
					MainMenu.showMenu((byte) 0);
					return -1;
				}

				if (AppConfig.getMotherId().startsWith("nine1IOS") && result == 3
						|| AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android") && result == 3
						|| AppConfig.getMotherId().startsWith("m360") && result == 3) {
					return -1;
				}

				if (!AppConfig.getMotherId().startsWith("appstoreTX") || result != 3) {
					if ((!AppConfig.getChannelId().equals("UCZBIOS") && !AppConfig.getChannelId().equals("UCDWSGIOS") || result != 3)
							&& !AppConfig.getChannelId().equals("appstoreUCZBIOS") && (!AppConfig.getMotherId().startsWith("tiantian") || result != 3)
							&& !AppConfig.getChannelId().startsWith("appstoreAppFame")
							&& ((!AppConfig.getMotherId().startsWith("txdt") || result != 3) && (!AppConfig.getMotherId().startsWith("Qzone") || result != 3))) {
						onMenuAction(result);
					}

					return -1;
				}

				// This point is reached only with the prefix tested above and result 3, so it
				// always returns, and the final call below serves only the command-list channels.
				if (result == 3 || result != 7) {
					return -1;
				}
			}

			onMenuAction(result);
		} else if (state == 2) {
			byte regAction;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				regAction = -1;
			} else if (nextState == 1) {
				String accountInput;
				// As on the login menu, typed values replace the stored fields only when
				// non-empty.
				if (!(accountInput = WindowRegistry.getWindowText("regeditAccountInput")).equals("")) {
					accountText = accountInput;
				}

				String passwordInput;
				if (!(passwordInput = WindowRegistry.getWindowText("regeditpasswordInput")).equals("")) {
					defaultKey = passwordInput;
				}

				String confirmInput;
				if (!(confirmInput = WindowRegistry.getWindowText("regeditpasswordagain")).equals("")) {
					confirmText = confirmInput;
				}

				int loginState;
				if ((loginState = TipPanel.getActionState()) == 0) {
					String menuCommand;
					if ((menuCommand = MenuManager.pollSelection(regeditKey, 3)).endsWith("2")) {
						loginState = 2;
					} else if (menuCommand.endsWith("1")) {
						regPhase = 0;
					}
				}

				if (loginState == 2) {
					// Items 0 to 2 open the account, password and repeat windows, item 3 toggles
					// agreement, and other items pass their index on as the action.
					if (MenuManager.getSelected(regeditKey) == 0) {
						WindowRegistry.addWindowOfType(0, "regeditAccountInput", LocaleStrings.localize(1366, "di_账号", null), accountText, 0, 3, 16, 3, false);
						regAction = -1;
					} else if (MenuManager.getSelected(regeditKey) == 1) {
						WindowRegistry.addWindowOfType(0, "regeditpasswordInput", LocaleStrings.localize(1367, "di_密码", null), defaultKey, 0, 6, 12, 3, false);
						regAction = -1;
					} else if (MenuManager.getSelected(regeditKey) == 2) {
						WindowRegistry.addWindowOfType(0, "regeditpasswordagain", "重复", confirmText, 0, 6, 12, 3, false);
						regAction = -1;
					} else if (MenuManager.getSelected(regeditKey) != 3) {
						regAction = MenuManager.getSelected(regeditKey);
					} else {
						showHint = !showHint;
						regAction = -1;
					}
				} else {
					regAction = -1;
				}
			} else if (nextState == 2) {
				int dialogResult;
				// Result 1 switches to account login: the busy dialog waits 30 s for each server
				// URL plus one, for example 90000 ms with two URLs, and then requests the server
				// list.
				if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
					nextState = 1;
				} else if (dialogResult == 1) {
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_提示通行证登", null), (byte) 0);
					TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
					requestServerList();
					initLayout();
					state = 1;
				}

				regAction = -1;
			} else if (nextState == 4) {
				int dialogResult;
				if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
					nextState = 1;
					layoutRegisterMenu();
				}

				regAction = -1;
			} else if (nextState == 5) {
				String treatyKey = "treaty";
				int dragValue;
				// Buttons take focus once the drag handler returns 2 or entry field 3 reaches
				// field 7 of the scroll text.
				if ((dragValue = ImageCache.handleDrag("treaty", checkFlag == 0 ? 3 : 2)) == 2
						|| ImageCache.getEntry(treatyKey)[3] >= ImageCache.getEntry(treatyKey)[7]) {
					checkFlag = 1;
					if (dragValue == 2) {
						WindowRegistry.clearInput();
					}
				}

				byte selected = MenuManager.getSelected(treatyKey);
				// Key 1 on the first button gives focus back to the scroll text.
				if (WindowRegistry.isKeyPressed(1) && checkFlag == 1 && selected == 0) {
					checkFlag = 0;
					WindowRegistry.clearInput();
				}

				// Key 262144 selects the last button, the return button.
				if (WindowRegistry.isKeyPressed(262144)) {
					TipPanel.markActionTime();
					MenuManager.setSelected(treatyKey, MenuManager.firstFreeSlot(treatyKey) - 1);
					WindowRegistry.clearInput();
				}

				String treatyCommand;
				int treatyAction;
				if ((treatyCommand = MenuManager.pollSelection(treatyKey, checkFlag == 1 ? 3 : 2)).endsWith("2")) {
					// Buttons 0 and 1 page backwards and forwards through `tabNames`, doing
					// nothing at either end; button 2 drops the pages and returns to the form.
					if (selected == 0) {
						if (selectedTab > 0) {
							--selectedTab;
							showTreatyDialog(tabNames[selectedTab]);
						}

						treatyAction = -1;
					} else if (selected == 1) {
						if (selectedTab < tabNames.length - 1) {
							++selectedTab;
							showTreatyDialog(tabNames[selectedTab]);
						}

						treatyAction = -1;
					} else if (selected == 2) {
						tabNames = null;
						treatyAction = 0;
					} else {
						treatyAction = -1;
					}
				} else {
					if (treatyCommand.endsWith("1")) {
						checkFlag = 1;
					}

					treatyAction = -1;
				}

				if (treatyAction == 0) {
					nextState = 1;
				}

				regAction = -1;
			} else if (nextState == 6) {
				int suffixResult;
				// Suffix result 1 continues only for the one account title that is checked; a null
				// title or any other title goes back to login, the latter after showing a message.
				if ((suffixResult = pickNextSuffix()) == 1) {
					if (accountTitle == null) {
						regAction = 6;
					} else if (!accountTitle.equals("帝王号")) {
						TipPanel.showSureDialog(LocaleStrings.localize(1624, "di_提示该账号类", null));
						regAction = 6;
					} else {
						layoutRegisterMenu();
						nextState = 1;
						regAction = -1;
					}
				} else if (suffixResult == 0) {
					regAction = 6;
				} else {
					regAction = -1;
				}
			} else {
				if (nextState == 7) {
					int confirmResult;
					// Confirmation 3 goes back to the form and 2 sends the registration.
					if ((confirmResult = pollRegisterConfirm()) == 3) {
						nextState = 1;
						layoutRegisterMenu();
					} else if (confirmResult == 2) {
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1458, "di_联网账号注册", null), (byte) 1);
						sendRegister(accountText, defaultKey, confirmText, "", 0);
					}
				}

				regAction = -1;
			}

			// Action 4 builds the agreement reader; with padding 10 the panel becomes 340 by 220.
			if (regAction == 4) {
				contentLoaded = true;
				nextState = 5;
				tabNames = LoginScreen2.agreementInfo;
				String treatyKey = "treaty";
				String[] treatyButtons = {"treaty_up", "treaty_down", "treaty_return"};
				panelWidth2 = (short) (panelWidth - 2 * padding);
				panelHeight = (short) (panelHeight2 - 20);
				int buttonW = buttonWidth3;
				MenuManager.removeMenu(treatyKey, true);
				CommandQueue.addPositionedCommand(treatyButtons[0], 28, 2612, 2612, "", buttonW);
				CommandQueue.addPositionedCommand(treatyButtons[1], 28, 2617, 2617, "", buttonW);
				CommandQueue.addPositionedCommand(treatyButtons[2], 28, 4415, 4415, "", buttonW);
				// Buttons are added only when the group is empty, so reopening the reader does not
				// add them twice.
				if (MenuManager.addGroup(treatyKey) == 0) {
					// Buttons sit in one row 3 pixels above the panel's bottom edge: two at the
					// left, one buttonWidth3 + 10 apart, and the return button at the right edge.
					int treatyY = originY + 10 + panelHeight - 3 - buttonHeight2;
					MenuManager.addItemAt(treatyKey, treatyButtons[0], originX + padding + 5, treatyY);
					MenuManager.addItemAt(treatyKey, treatyButtons[1], originX + padding + 5 + buttonWidth3 + 10, treatyY);
					MenuManager.addItemAt(treatyKey, treatyButtons[2], originX + padding + panelWidth2 - buttonWidth3 - 5, treatyY);
				}

				showTreatyDialog(tabNames[selectedTab]);
				checkFlag = 0;
				selectedTab = 0;
			} else if (regAction == 5) {
				if (!accountText.equals("") && !defaultKey.equals("") && !confirmText.equals("")) {
					if (!ThreadUtil.isValidText(accountText) || !ThreadUtil.isValidText(defaultKey) || !ThreadUtil.isValidText(confirmText)) {
						accountLengthText = LocaleStrings.localize(1471, "di_提示账密不符", null);
						TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
					} else if (!defaultKey.equals(confirmText)) {
						accountLengthText = LocaleStrings.localize(2125, "di_两次输入的密码", null);
						TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(2125, "di_两次输入的密码", null) + "!", (byte) 0);
					} else if (defaultKey.length() >= 6 && confirmText.length() >= 6) {
						if (!showHint) {
							accountLengthText = LocaleStrings.localize(1625, "di_提示未同条款", null);
							TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
						} else {
							TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1458, "di_联网账号注册", null), (byte) 1);
							sendRegister(accountText, defaultKey, confirmText, "", 0);
						}
					} else {
						accountLengthText = LocaleStrings.localize(1472, "di_提示密码6位", null);
						TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
					}
				} else {
					accountLengthText = LocaleStrings.localize(1470, "di_提示账密不空", null);
					TipPanel.showTypedDialog((byte) 0, accountLengthText, (byte) 0);
				}
			} else if (regAction == 6) {
				initLayout();
				state = 1;
			} else if (regAction == 7) {
				// Guest registration uses mode 1, and its wait time is 30 s for each passport plus
				// one.
				sendRegister("vistor4", "123456", "123456", null, 1);
				TipPanel.showInfoDialog(LocaleStrings.localize(1368, "di_游客生成", null));
				TipPanel.setTimeout((AppConfig.getPassports().length + 1) * 30000);
			} else if (regAction == 8) {
				nextState = 4;
				contentLoaded = true;
				String message = "\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u4fbf\u554a\u968f\n\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\n\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\u968f\u4fbf\u968f\u4fbf\u554a\u968f\u4fbf\u968f\n";
				GameScreen.showPrompt(message, 0);
			}
		} else if (state == 3) {
			int roleAction = updateRoleScreen();
			if (roleAction == 7) {
				if (hasCredentials) {
					hasCredentials = false;
				}

				// The name must be 2 to 10 characters long; only then is the create request sent.
				if (roleName.equals("")) {
					TipPanel.showTypedDialog((byte) 0, "角色姓名不能为空!", (byte) 0);
				} else if (roleName.length() < 2) {
					TipPanel.showTypedDialog((byte) 0, "角色姓名长度不能小于两位!", (byte) 0);
				} else if (roleName.length() > 10) {
					TipPanel.showTypedDialog((byte) 0, "角色姓名长度不能大于十位!", (byte) 0);
				} else {
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1461, "di_联网创建角色", null), (byte) 0);
					playerKey = countryId;
					int bodyType = 0;
					// Buttons 0 to 3 give body type 1 and all others give 0.
					if (buttonIndex < 4) {
						bodyType = 1;
					} else if (buttonIndex >= 4 && buttonIndex < 8) {
						bodyType = 0;
					}

					String playerNameCopy = roleName;
					int curButtonIndexCopy = buttonIndex;
					long playerKeyCopy = playerKey;
					int buttonIndexCopy = curButtonIndexCopy;
					byte bodyTypeCopy = (byte) bodyType;
					String nameText = playerNameCopy;
					// Payload order: name, body type, button index as a byte, then the long key;
					// it is built in the "data" buffer, closed once its bytes are taken, and
					// queued as message 4103.
					DataReader.createOutput("data");
					DataReader.writeUTF("data", nameText);
					DataReader.writeByte("data", bodyTypeCopy);
					DataReader.writeByte("data", (byte) buttonIndexCopy);
					DataReader.writeLong("data", playerKeyCopy);
					byte[] payload = DataReader.toByteArray("data");
					DataReader.closeOutput("data");
					PacketBatch.addPayload((short) 4103, payload);
				}
			} else if (roleAction == 6) {
				if (hasCredentials) {
					hasCredentials = false;
				}

				initLayout();
				state = 1;
			} else if (roleAction == 5) {
				state = 5;
				setServerState((byte) 1);
				openLoginMenu();
			}
		} else if (state == 4) {
			// State 4: 0 returns to login, 1 lays out the password menu except for two channels, 2
			// opens the server list in mode 0, and 4 and 8 try to join.
			int action = runStateMachine();
			if (action == 0) {
				state = 1;
				initLayout();
			} else if (action == 1) {
				if (!AppConfig.getMotherId().startsWith("Nine1") && !AppConfig.getMotherId().equals("nine1IOS")) {
					layoutPasswordMenu();
				}
			} else if (action == 2) {
				state = 5;
				setServerState((byte) 0);
				openLoginMenu();
			} else if (action != 3) {
				if (action == 4) {
					if (joinStatus == 1) {
						TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1631, "di_提示区服维护", null), (byte) 0);
					} else if (joinStatus == 2) {
						TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1632, "di_提示区服人满", null), (byte) 0);
					} else {
						applyLoginResult();
					}
				} else if (action != 5) {
					if (action == 6) {
						// Action 6 moves to state 7 with phase 1 and a panel without the account
						// field.
						state = 7;
						charPhase = 1;
						layoutPasswordPanelNoAccount();
					} else if (action == 7) {
						beginSession();
					} else if (action == 8) {
						if (joinStatus == 1) {
							TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1631, "di_提示区服维护", null), (byte) 0);
						} else if (joinStatus == 2) {
							TipPanel.showTypedDialog((byte) 0, defaultTitle + LocaleStrings.localize(1632, "di_提示区服人满", null), (byte) 0);
						} else if (lastServerTag.equals(nickname)) {
							applyLoginResult();
						} else {
							LoginScreen2.requestSelectCharacter(selectedServerId);
						}
					}
				}
			}
		} else if (state == 5) {
			// State 5 is the server list; `dialogMode` 1 is the list itself, 2 an activation
			// dialog and 3 the transfer menu.
			int menuResult;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				menuResult = -1;
			} else if (dialogMode == 1) {
				int menuResult2;
				// List results 1 and 2 are remapped by server mode: mode 2 returns 2 (back to
				// login), modes 0, 1 and 3 return 3 (join), and other results pass through
				// unchanged.
				if ((menuResult2 = pollServerState()) != 2 && menuResult2 != 1) {
					menuResult = menuResult2;
				} else if (getServerState() == 0) {
					menuResult = 3;
				} else if (getServerState() == 1) {
					menuResult = 3;
				} else if (getServerState() == 2) {
					menuResult = 2;
				} else if (getServerState() == 3) {
					menuResult = 3;
				} else {
					menuResult = -1;
				}
			} else {
				if (dialogMode == 2) {
					int dialogResult;
					if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
						beginSession();
					}
				} else if (dialogMode == 3) {
					updateTransferMenu();
				}

				menuResult = -1;
			}

			if (menuResult == 0) {
				// Going back depends on the mode: 0 returns to state 4, 1 to role creation, 3 to
				// login.
				if (getServerState() == 0) {
					state = 4;
					beginSession();
				} else if (getServerState() == 1) {
					state = 3;
					initRoleScreen();
				} else if (getServerState() == 3) {
					state = 1;
					initLayout();
				}
			} else if (menuResult == 1) {
				if (getServerState() == 0) {
					if (chooseTabScroll == 2) {
						setPromptInfo(addressTable[0][0], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
					} else if (chooseTabScroll == 0) {
						setPromptInfo(addressTable[selectedCountry][ListManager.getSelected(serviceListKey)], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
					}
				} else if (getServerState() == 1) {
					if (chooseTabScroll == 2) {
						// In tab 2, only entry [0][0] is used, and only if the table has at least
						// one entry.
						if (serverIds != null && serverIds[0] != null && serverIds[0].length >= 1) {
							applyServerInfo(serverIds[0][0], serverNames[0][0], addressTable[0][0], 0, selectedCountry, chooseTabScroll, levelTable[0][0], flagTable[0][0], menuKeys[0][0], hostTable[0][0], detailTable[0][0], serverFlags[0][0], extraTable[0][0]);
							setPromptInfo(addressTable[0][0], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
						}
					} else if (chooseTabScroll == 0 || chooseTabScroll == 1) {
						int selIdx = ListManager.getSelected(serviceListKey);
						applyServerInfo(serverIds[selectedCountry][selIdx], serverNames[selectedCountry][selIdx], addressTable[selectedCountry][selIdx], selIdx, selectedCountry, chooseTabScroll, levelTable[selectedCountry][selIdx], flagTable[selectedCountry][selIdx], menuKeys[selectedCountry][selIdx], hostTable[selectedCountry][selIdx], detailTable[selectedCountry][selIdx], serverFlags[selectedCountry][selIdx], extraTable[selectedCountry][selIdx]);
						setPromptInfo(addressTable[selectedCountry][ListManager.getSelected(serviceListKey)], ListManager.getSelected(serviceListKey), selectedCountry, chooseTabScroll);
					}

					// `joinStatus` 0 takes the transfer path; otherwise the selected entry's flag
					// picks a full or maintenance message, or sends a mode 0 login.
					if (joinStatus == 0) {
						ServerConfig.setExtraParam(pendingRole);
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1465, "di_联网转服角色", null), (byte) 0);
						requestCharacterInfo(hostAddress);
					} else if (serverFlags[selectedCountry][ListManager.getSelected(serviceListKey)] == 2) {
						TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1639, "di_提示人满为患", null), (byte) 0);
					} else if (serverFlags[selectedCountry][ListManager.getSelected(serviceListKey)] == 1) {
						TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1633, "di_提示区服维护1", null), (byte) 0);
					} else {
						ServerConfig.setServerBase(pendingRole);
						setLoginMode((byte) 0);
						sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
					}

					setRoleInfo();
				}
			} else if (menuResult == 2) {
				state = 1;
				initLayout();
			} else if (menuResult == 3) {
				// Join: flag 0 transfers, 1 and 2 show maintenance or full messages, anything else
				// logs in with mode 1. With no usable selection the flag stays -1, so login is
				// sent with an empty host.
				byte currentFlag = -1;
				String hostValue = "";
				String pendingServerName = "";
				if (chooseTabScroll == 2) {
					if (serverIds != null && serverIds[0] != null && serverIds[0].length >= 1) {
						currentFlag = serverFlags[0][0];
						hostValue = menuKeys[0][0];
						pendingServerName = serverIds[0][0];
					}
				} else if (chooseTabScroll == 0 || chooseTabScroll == 1) {
					int selIdx = ListManager.getSelected(serviceListKey);
					currentFlag = serverFlags[selectedCountry][selIdx];
					hostValue = menuKeys[selectedCountry][selIdx];
					pendingServerName = serverIds[selectedCountry][selIdx];
				}

				if (currentFlag == 0) {
					ServerConfig.setExtraParam(hostValue);
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1465, "di_联网转服角色", null), (byte) 0);
					requestCharacterInfo(pendingServerName);
				} else if (currentFlag == 1) {
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1633, "di_提示区服维护1", null), (byte) 0);
				} else if (currentFlag == 2) {
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1639, "di_提示人满为患", null), (byte) 0);
				} else {
					ServerConfig.setServerBase(hostValue);
					setLoginMode((byte) 1);
					sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
				}
			} else if (menuResult == 4) {
				// Result 4 applies the selected entry and always logs in with mode 0, without
				// checking its flag.
				if (chooseTabScroll == 2) {
					if (serverIds != null && serverIds[0] != null && serverIds[0].length >= 1) {
						applyServerInfo(serverIds[0][0], serverNames[0][0], addressTable[0][0], 0, selectedCountry, chooseTabScroll, levelTable[0][0], flagTable[0][0], menuKeys[0][0], hostTable[0][0], detailTable[0][0], serverFlags[0][0], extraTable[0][0]);
						ServerConfig.setServerBase(pendingRole);
						setLoginMode((byte) 0);
						sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
						TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
					}
				} else if (chooseTabScroll == 0) {
					int selIdx = ListManager.getSelected(serviceListKey);
					applyServerInfo(serverIds[selectedCountry][selIdx], serverNames[selectedCountry][selIdx], addressTable[selectedCountry][selIdx], selIdx, selectedCountry, chooseTabScroll, levelTable[selectedCountry][selIdx], flagTable[selectedCountry][selIdx], menuKeys[selectedCountry][selIdx], hostTable[selectedCountry][selIdx], detailTable[selectedCountry][selIdx], serverFlags[selectedCountry][selIdx], extraTable[selectedCountry][selIdx]);
					ServerConfig.setServerBase(pendingRole);
					setLoginMode((byte) 0);
					sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
				} else if (chooseTabScroll == 1) {
					int selIdx = ListManager.getSelected(serviceListKey);
					applyServerInfo(serverIds[selectedCountry][selIdx], serverNames[selectedCountry][selIdx], addressTable[selectedCountry][selIdx], selIdx, selectedCountry, chooseTabScroll, levelTable[selectedCountry][selIdx], flagTable[selectedCountry][selIdx], menuKeys[selectedCountry][selIdx], hostTable[selectedCountry][selIdx], detailTable[selectedCountry][selIdx], serverFlags[selectedCountry][selIdx], extraTable[selectedCountry][selIdx]);
					ServerConfig.setServerBase(pendingRole);
					setLoginMode((byte) 0);
					sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
				}
			}
		} else if (state == 6) {
			// State 6 is country choice; country data is fetched only when the highlighted country
			// has no cached labels.
			byte countryAction;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				countryAction = -1;
			} else if (countryState == 1) {
				// Cached data for the current country clears the request time, so the timeout
				// message below is not shown.
				if (cityLabels != null && cityLabels[countryIndex2] != null) {
					countryRequestTime = 0L;
				}

				// Waiting more than ten seconds for country data
				if (countryRequestTime != 0L && GameStateMachine.getElapsed() - countryRequestTime > 10000L) {
					countryMessageIndex = 1;
				} else {
					countryMessageIndex = 0;
				}

				int countryActionResult;
				if ((countryActionResult = TipPanel.getActionState()) == 0) {
					int prevCountry = countryIndex2;
					TabStrip.handleKey(countryLabelKey, 3);
					countryIndex2 = TabStrip.getSelectedIndex(countryLabelKey);
					String countryCommand;
					if ((countryCommand = MenuManager.pollSelection(countryListKey, 3)).endsWith("2")) {
						countryActionResult = 2;
					}

					// A request is sent only when the highlighted country changes and has no data
					// yet, so scrolling back to a loaded country does not fetch it again.
					if (countryIndex2 != prevCountry && (cityLabels == null || cityLabels[countryIndex2] == null)) {
						countryRequestTime = GameStateMachine.getElapsed();
						sendCountryInfoRequest(cityCodes[TabStrip.getSelectedIndex(countryLabelKey)], null, 1);
					}
				}

				if (countryActionResult == 2) {
					countryAction = MenuManager.getSelected(countryListKey);
				} else {
					if (countryMessageIndex == 0 && countryDataMissing) {
						TipPanel.enableGlass();
					}

					countryAction = -1;
				}
			} else {
				countryAction = -1;
			}

			// Detail action 0 is the new-role path (setCountry, then role creation); 1 is the bind
			// path, which sends the choice or goes back to state 4.
			if (getMode() == 0) {
				if (countryAction == 1) {
					initRoleScreen();
					state = 3;
				} else if (countryAction == 0) {
					setCountry(countryNames2[TabStrip.getSelectedIndex(countryLabelKey)], cityCodes[TabStrip.getSelectedIndex(countryLabelKey)]);
					initRoleScreen();
					state = 3;
				}
			} else if (getMode() == 1) {
				if (countryAction == 1) {
					beginSession();
					state = 4;
				} else if (countryAction == 0) {
					bindingPending = true;
					TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1612, "di_联网选择加国", null), (byte) 0);
					playerKey = cityCodes[TabStrip.getSelectedIndex(countryLabelKey)];
					sendPlayerData();
				}
			}
		} else if (state == 7) {
			// State 7 runs the role-status handler only in phase 1; result 4 returns to state 4.
			int roleResult;
			if (TipPanel.tipVisible) {
				int dialogResult;
				if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
					TipPanel.setTipVisible(false);
				}

				roleResult = -1;
			} else if (charPhase == 1) {
				roleResult = updateChangePasswordInput();
			} else {
				roleResult = -1;
			}

			if (roleResult == 4) {
				state = 4;
				layoutPasswordMenu();
			}
		} else if (state == 8) {
			int statusResult;
			// Both results from the status update lead to the same server list in mode 3.
			if ((statusResult = updateActivationInput()) == 0) {
				state = 5;
				setServerState((byte) 3);
				openLoginMenu();
			} else if (statusResult == 1) {
				state = 5;
				setServerState((byte) 3);
				openLoginMenu();
			}
		} else {
			if (state == 9) {
				// The only branch whose return value is not -1: the wait screen's result is passed
				// on to the caller.
				return updateTransferMenu();
			}

			if (state == 10) {
				int gameStateResult;
				// State 10: the settings list runs until it returns 1, which shows the
				// resource-update prompt; 0 returns to login.
				if (resourceState == defaultSettingIndex) {
					int settingsResult;
					if ((settingsResult = handleGameSettingsInput()) != 1) {
						gameStateResult = settingsResult;
					} else {
						GameScreen.showPrompt(LocaleStrings.localize(1545, "di_说明资源更新", null), 1);
						MenuManager.setSelected("illu", 1);
						resourceState = resourceDownloading;
						gameStateResult = -1;
					}
				} else {
					if (resourceState == resourceDownloading) {
						int dialogResult;
						// In the update prompt, 0 goes back to settings and 1 clears all stores
						// and quits.
						if ((dialogResult = GameScreen.pollInfoDialog()) == 0) {
							resourceState = defaultSettingIndex;
							openGameSettings();
						} else if (dialogResult == 1) {
							CopyerList.clearAllStores();
							resourceState = defaultSettingIndex;
							ThreadUtil.exitApp();
						}
					}

					gameStateResult = -1;
				}

				if (gameStateResult == 0) {
					state = 1;
					initLayout();
				}
			} else if (state == 11) {
				// State 11 delegates to `updateMenu` and always yields -1.
				updateMenu();
				return -1;
			}
		}

		return -1;
	}

	/**
	 * Polls the confirmation prompt of the registration form: 2 when it is accepted, 3 when it is
	 * declined, and -1 while it is still open.
	 */
	private static int pollRegisterConfirm() {
		int dialogResult;
		if ((dialogResult = GameScreen.pollInfoDialog()) == 1) {
			return 2;
		}
		return dialogResult == 0 ? 3 : -1;
	}

/*
 * Holds the whole pre-game front end (login, register, role creation, server and role choice,
 * activation and settings) as static fields, and drawScreen paints one frame of it. Each frame
 * first draws a layered background scene and a version label, then branches on state to pick a
 * page and on that page's own sub-state byte to pick a panel or overlay. Sub-state bytes, focus
 * flags, scroll lists keyed by string and [x, y, width, height] layout arrays are shared through
 * these fields, so whatever changes them decides what the next drawScreen call shows. The layout
 * arrays a branch reads must hold arrays before that branch is drawn, because drawScreen indexes
 * them directly.
 */

/**
 * 登录屏幕逻辑
 */

    /**
     * Draws one complete frame from the current static state. Background layers come first, then
     * the page for state, and the final tip comes last so it stays on top.
     */
    public static void drawScreen() {
        // 清理屏幕
        UiDraw.setColor(GameScreen.palette[0]);
        UiDraw.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // The background is built back to front: the top cloud strip, the named cloud, fire,
        // fireball, horse and soldier layers, and then the bottom strip, lifted by the height of
        // tile 5524 so it ends at fireballBounds[1].
        drawWrapped(startX, fireballBounds[0], cloudSpriteIdsB);
        GameScreen2.alignText(cloudBackgroundNames[0], 0);
        GameScreen2.alignText(cloudBackgroundNames[1], 0);
        GameScreen2.alignText(fireSprites[4], 0);
        GameScreen2.alignText(fireSprites[5], 0);
        int index;
        for (index = 0; index < fireballSprites.length; index++) {
            GameScreen2.alignText(fireballSprites[index], 0);
        }
        GameScreen2.alignText(horseSprite1, 0);
        GameScreen2.alignText(horseSprite2, 0);
        for (index = 0; index < soldierSprites.length; index++) {
            GameScreen2.alignText(soldierSprites[index], 0);
        }
        drawWrapped(startY, fireballBounds[1] - GameScreen2.getTileY(5524, 0), cloudSpriteIdsA);
        // When the scene's top edge is below the screen top, tile 2975 is repeated across the full
        // width, stepping by its own width, so the row ends exactly at that edge. The mirrored
        // block below fills past the bottom edge when it is inside the screen.
        if (fireballBounds[0] > 0) {
            for (index = 0; index < GameScreen.screenWidth; index += GameScreen2.getTileX(2975, 0)) {
                GameScreen2.drawImage(2975, index, fireballBounds[0] - GameScreen2.getTileY(2975, 0), 1);
            }
        }
        if (fireballBounds[1] < GameScreen.screenHeight) {
            for (index = 0; index < GameScreen.screenWidth; index += GameScreen2.getTileX(2975, 0)) {
                GameScreen2.drawImage(2975, index, fireballBounds[1], 0);
            }
        }
        // These four fire layers are drawn after the edge fills so they overlap them.
        GameScreen2.alignText(fireSprites[0], 0);
        GameScreen2.alignText(fireSprites[1], 0);
        GameScreen2.alignText(fireSprites[2], 0);
        GameScreen2.alignText(fireSprites[3], 0);
        // The version label is right-aligned 5 px from the screen edge. It sits at y 0 if the
        // scene's top edge is off-screen, otherwise 2 px below that edge. One channel id skips it.
        if (!AppConfig.getChannelId().equals("FCM")) {
            TipPanel.drawOutlinedText(AppConfig.getFullVersion(),
                    GameScreen.screenWidth - UiDraw.stringWidth(AppConfig.getFullVersion()) - 5,
                    fireballBounds[0] < 0 ? 0 : fireballBounds[0] + 2,
                    GameScreen.palette[0], 0, 0);
        }

        // Login page: the main view may be drawn dimmed beneath, and then exactly one panel is
        // chosen by pendingState.
        if (state == 1) {
            if (contentLoaded && pendingState != 1) {
                // For three mother ids the dimmed backdrop leaves out the login page and keeps
                // only the fill.
                if (!AppConfig.getMotherId().equals("nine1IOS") && !AppConfig.getMotherId().equals("appstore")
                        && !AppConfig.getMotherId().equals("m360")) {
                    drawLoginMenu();
                }
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (pendingState == 9) {
                drawLogo();
            } else if (pendingState == 1) {
                // Which main login view is drawn depends on prefixes of the mother or channel id;
                // any id not matched falls through to drawLoginPage.
                if (AppConfig.getMotherId().startsWith("tencent")
                        || AppConfig.getMotherId().startsWith("XUCZB")
                        || AppConfig.getMotherId().startsWith("Nine1")
                        || AppConfig.getMotherId().startsWith("nine1IOS")
                        || AppConfig.getChannelId().startsWith("appstoreUCZBIOS")
                        || AppConfig.getChannelId().startsWith("appstoreAppFame")
                        || AppConfig.getMotherId().equals("m360")) {
                    drawLoginButtons();
                } else if (AppConfig.getMotherId().startsWith("dangleY")) {
                    drawLoginScreen();
                } else {
                    drawLoginMenu();
                }
            } else if (pendingState == 2) {
                GameScreen.drawPrompt();
            } else if (pendingState == 3) {
                GameScreen.drawPrompt();
            } else if (pendingState == 4) {
                drawList(14, 14);
            } else if (pendingState == 5) {
                TipPanel.drawTip();
            } else if (pendingState == 6) {
                // Help panel: a window with the button menu, then either an empty-text line or the
                // clipped, scrolled item list.
                TipPanel.drawWindow(14, buttonBounds[0], buttonBounds[1], buttonBounds[2],
                        buttonBounds[3]);
                MenuManager.drawMenu(helpListKey, helpSelected == 1);
                if (ListManager.getItemCount(itemHelpKey) <= 0) {
                    UiDraw.drawText("", chooseBounds[0] + 5, chooseBounds[1] + 10, 0, GameScreen.palette[0]);
                } else {
                    int[] saveClip = UiDraw.getClip();
                    UiDraw.setClip(chooseBounds[0], chooseBounds[1], chooseBounds[2],
                            chooseBounds[3] - 6);
                    // Field 4 of the list data is subtracted from each row offset, so it acts as
                    // the scroll position. Row height is field 5 divided by the item count, minus
                    // 3: 300 over 5 items gives 57.
                    short scrollTop = ListManager.getList(itemHelpKey)[4];
                    int rowHeight = ListManager.getList(itemHelpKey)[5]
                            / ListManager.getItemCount(itemHelpKey) - 3;
                    int x = chooseBounds[0];
                    int y = chooseBounds[1];
                    int width = chooseBounds[2];
                    int row;

                    for (row = 0; row < ListManager.getItemCount(itemHelpKey); ++row) {
                        int rowY;
                        // A row is drawn only if part of it lies below the clip top and it starts
                        // no lower than the panel's bottom.
                        if ((rowY = ListManager.getItemOffset(itemHelpKey, row) - scrollTop)
                                + rowHeight > 0
                                && rowY <= chooseBounds[1] + chooseBounds[3]) {
                            boolean selected = ListManager.getSelected(itemHelpKey) == row
                                    && helpSelected == 0;
                            TipPanel.drawWindow(5, x, y + rowY, width - 5, rowHeight);

                            // 有图标的行居中画图标，否则画文字
                            if (helpIds[row] >= 0) {
                                // The icon is centred in the row width minus 5: with width 200 and
                                // a 40 px tile it lands at x + (195 - 40) / 2 = x + 77.
                                TipPanel.drawTextPanel(x, y + rowY + 1, 32, width - 5, "", false);
                                GameScreen2.drawImage(helpIds[row],
                                        x + (width - 5 - GameScreen2.getTileX(helpIds[row], 0)) / 2,
                                        y + rowY
                                                + (rowHeight - GameScreen2.getTileY(helpIds[row], 0))
                                                / 2 + 1, 0);
                            } else {
                                TipPanel.drawTextPanel(x, y + rowY + 1, 32, width - 5, helpLabels[row],
                                        false);
                            }

                            // The selection outline is drawn last and 2 px wider on every side, so
                            // it frames the row instead of being covered by it.
                            if (selected) {
                                TipPanel.drawWindow(3, x - 2, y + rowY - 2, width - 5 + 4, rowHeight + 4);
                            }
                        }
                    }
                    // The saved clip is restored so later drawing is not cut to the list area.
                    UiDraw.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
                }
            } else if (pendingState == 8) {
                TipPanel.drawTipOverlay();
            } else if (pendingState == 7) {
                drawSuffixList();
            } else if (pendingState == 10) { // 密码修改
                TipPanel.drawWindow(14, passwordBounds[0], passwordBounds[1], passwordBounds[2],
                        passwordBounds[3]);
                MenuManager.renderMenu(passwordChangeListKey, true, false);
                UiDraw.drawText(LocaleStrings.localize(1596, "di_\u6b63\u786e\u8d26\u5bc6", null),
                        passwordBounds[0] + 10, passwordBounds[1] + passwordOffsetY, 0,
                        GameScreen.palette[0]);

                // Only the first four keys, the input fields, are read here. Their order matches
                // changePasswordFields and the MenuManager selection index.
                String[] inputKeys = {"passwordUpdateInput1", "passwordUpdateInput2",
                        "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateSure",
                        "passwordUpdateRetrun"};
                // One image per input field, drawn at the field's left with its height centred on
                // lineHeight; the third is inset 4 px instead of 10.
                short[] imgIds = {4420, 4416, 4417, 4421};
                int i;
                for (i = 0; i < 4; i++) {
                    GameScreen2.drawImage(imgIds[i], passwordBounds[0] + (i == 2 ? 4 : 10),
                            MenuManager.getItemY(passwordChangeListKey, inputKeys[i])
                                    + (lineHeight - GameScreen2.getTileY(imgIds[i], 0)) / 2, 0);
                }
                // 输入光标闪烁
                blinkTick++;
                if (MenuManager.getSelected(passwordChangeListKey) >= 0
                        && MenuManager.getSelected(passwordChangeListKey) < 4) {
                    // The cursor shows for 20 frames out of every 40. The reset happens only in
                    // the visible half once the count passes 300, so the counter keeps rising
                    // through hidden frames until the next visible one.
                    if (blinkTick % 40 < 20) {
                        if (blinkTick > 300) {
                            blinkTick = 0;
                        }
                        byte selIdx = MenuManager.getSelected(passwordChangeListKey);
                        // The cursor is placed after the text as displayed, so for a masked field
                        // it follows the six asterisks whatever the real length is.
                        String displayText = selIdx != 0 && !changePasswordFields[selIdx].equals("") ? "******"
                                : changePasswordFields[selIdx];
                        UiDraw.drawText(
                                "|",
                                MenuManager.getItemX(passwordChangeListKey,
                                        inputKeys[MenuManager.getSelected(passwordChangeListKey)])
                                        + 5
                                        + UiDraw.stringWidth(displayText),
                                MenuManager.getItemY(passwordChangeListKey,
                                        inputKeys[MenuManager.getSelected(passwordChangeListKey)])
                                        + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2,
                                0);
                    }
                }
                for (i = 0; i < 4; i++) {
                    // Field 0 is shown as typed; the other fields show six asterisks once they are
                    // non-empty, and nothing while empty.
                    String displayText = i != 0 && !changePasswordFields[i].equals("") ? "******"
                            : changePasswordFields[i];
                    UiDraw.drawText(
                            displayText,
                            MenuManager.getItemX(passwordChangeListKey, inputKeys[i]) + 5,
                            MenuManager.getItemY(passwordChangeListKey, inputKeys[i])
                                    + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2,
                            0, GameScreen.palette[0]);
                }
            } else if (pendingState == 11) {
                drawPasswordPanel();
                TipPanel.drawTip();
            }
            // Any visible tip on this page gets an extra dim fill of 30 and is drawn above the
            // chosen panel.
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                if (busy == false
                        && TipPanel.getTipMessage().equals(
                        LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null))) {
                    TipPanel.setTipMessage(LocaleStrings.localize(1619,
                            "di_\u63d0\u793a\u670d\u5f02\u91cd\u8bd5", null));
                }
                TipPanel.drawTipOverlay();
            }
        } else if (state == 2) {
            if (contentLoaded && nextState != 1) {
                drawRegisterPage();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (nextState == 1) {
                drawRegisterPage();
            } else if (nextState == 2) {
                GameScreen.drawPrompt();
            } else if (nextState == 4) {
                GameScreen.drawPrompt();
            } else if (nextState == 5) {
                // Treaty panel at originX + padding, 10 px below originY, sized panelWidth2 by
                // panelHeight, with its page counter in the bottom button row.
                TipPanel.drawWindow(14, originX + padding, originY + 10, panelWidth2, panelHeight);
                String treatyText = "treaty";
                MenuManager.renderMenu(treatyText, checkFlag == 1, false);
                int buttonY = originY + 10 + panelHeight - 3 - buttonHeight2;
                int centerX = ThreadUtil.getScreenWidth() / 2;
                // The counter reads "page/total" starting at the screen centre. Each draw call
                // returns the width it used, so the separator glyph (digit 11) and the total
                // follow without overlap.
                int leftWidth = TipPanel.drawNumber(
                        1, (selectedTab + 1), -1, centerX, buttonY + 3, true);
                int rightWidth = TipPanel.drawDigit(11, 1,
                        centerX + leftWidth, buttonY + 3);
                TipPanel.drawNumber(1, tabNames.length, -1, centerX + leftWidth + rightWidth,
                        buttonY + 3, true);
                int textX = originX + padding + 5;
                int textY = originY + 10 + 5;
                // The scroll bar sits 15 px in from the panel's right edge; field 5 of the scroll
                // data is how far the text is pushed up.
                ImageCache.drawEntry(treatyText, textX + panelWidth2 - 15, textY,
                        ImageCache.getEntry(treatyText)[3]);
                short actualRow = ImageCache.getEntry(treatyText)[5];
                UiDraw.setColor(8321219);
                // The page text is drawn actualRow pixels above textY, so scrolling moves it
                // upward. It is kept to a box panelWidth2 - 25 wide and panelHeight -
                // buttonHeight2 - 20 high, above the button row.
                UiDraw.getWrappedTextBottom(tabNames[selectedTab], textX, textY
                        - actualRow, textX, textY, panelWidth2 - 25, panelHeight
                        - buttonHeight2 - 20);
            } else if (nextState == 6) {
                drawSuffixList();
            } else if (nextState == 7) {
                drawRealNameForm();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 3) {
            // Role-creation page: the backdrop is built from buildRoleCreatePage whenever
            // nextState2 is not 1.
            if (contentLoaded && nextState2 != 1) {
                buildRoleCreatePage();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (nextState2 == 1) {
                buildRoleCreatePage();
            } else if (nextState2 == 5) {
                TipPanel.drawTipOverlay();
            }

            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 4) {
            // Server-info page: the dimmed backdrop is drawn for any overlay step, or once when
            // bindingPending is set, and that flag is cleared here.
            if (bindingPending || nextStep != 1) {
                bindingPending = false;
                drawServerInfo();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (nextStep == 1) {
                drawServerInfo();
            } else if (nextStep == 2) {
                drawPasswordPanel();
            } else if (nextStep == 3) {
                ListManager.getList(chooseRoleItemKey);

                TipPanel.drawWindow(14, chooseRect[0], chooseRect[1], chooseRect[2],
                        chooseRect[3]);
                String menuText = chooseRoleKey;
                MenuManager.renderMenu(menuText, chooseRoleMode == 1, false);
                if (ListManager.getItemCount(chooseRoleItemKey) <= 0) {
                    UiDraw.drawText(LocaleStrings.localize(1593, "di_\u6682\u65e0\u6570\u636e", null),
                            chooseItemRect[0] + 5, chooseItemRect[1] + 10, 0, GameScreen.palette[0]);
                } else {
                    ListManager.drawList(chooseRoleItemKey, chooseItemRect[0] + chooseItemRect[2],
                            chooseItemRect[1] + 7, chooseItemRect[3] - 14);
                    int[] clipSaved = UiDraw.getClip();
                    UiDraw.setClip(chooseItemRect[0], chooseItemRect[1] + 3, chooseItemRect[2],
                            chooseItemRect[3]);
                    // Field 4 is subtracted from each row's y at draw time, so it works as the
                    // list's scroll offset even though the visibility test above uses the
                    // unscrolled offset.
                    short selectedIdx = ListManager.getList(chooseRoleItemKey)[4];
                    int itemHeight = ListManager.getList(chooseRoleItemKey)[5]
                            / ListManager.getItemCount(chooseRoleItemKey) - 3;
                    int listWidth = chooseItemRect[2] - 15;
                    int listX = chooseItemRect[0] + 3;
                    int listY = chooseItemRect[1] + 3;
                    int[] colors = {8190976, GameScreen.palette[0], 16711680};

                    for (int i = 0; i < ListManager.getItemCount(chooseRoleItemKey); ++i) {
                        int relY;
                        if ((relY = ListManager.getItemOffset(chooseRoleItemKey, i)) + itemHeight > 0
                                && relY <= chooseItemRect[1] + chooseItemRect[3]) {
                            int isSelected;
                            // The focused row gets highlight frame 16 first, and the ordinary row
                            // frame 15 is drawn over it, so the highlight shows at the edges.
                            if ((isSelected = ListManager.getSelected(chooseRoleItemKey) == i
                                    && chooseRoleMode == 0 ? 1 : 0) != 0) {
                                TipPanel.drawWindow(16, listX, listY + relY - selectedIdx, listWidth,
                                        itemHeight);
                            }

                            TipPanel.drawWindow(15, listX, listY + relY - selectedIdx, listWidth,
                                    itemHeight);
                            GameScreen2.drawImage(itemIcons2[i], chooseItemRect[0] + 5 + 5, listY + relY
                                    - selectedIdx
                                    + (itemHeight - GameScreen2.getTileY(buttonIds[0], 0)) / 2, 0);
                            // Two text lines are centred as a block: with itemHeight 50 and
                            // fontHeight 16 the first starts (50 - 32) / 2 = 9 px down and the
                            // second 16 px lower, at 25.
                            UiDraw.drawText(
                                    itemNames2[i],
                                    listX + GameScreen2.getTileX(buttonIds[0], 0) + 10 + 5,
                                    listY + relY - selectedIdx
                                            + (itemHeight - 2 * GameScreen.fontHeight) / 2, 0,
                                    16753920);
                            String levelText = new StringBuffer().append(itemFlags[i])
                                    .append(LocaleStrings.localize(1586, "di_\u7ea7", null)).toString();
                            UiDraw.drawText(levelText, listX + GameScreen2.getTileX(buttonIds[0], 0) + 10
                                    + 5, listY + relY - selectedIdx
                                    + (itemHeight - 2 * GameScreen.fontHeight) / 2
                                    + GameScreen.fontHeight, 0, 16753920);
                        }
                    }
                    UiDraw.setClip(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
                }
            } else if (nextStep == 4) {
                GameScreen.drawPrompt();
            } else if (nextStep == 5) {
                TipPanel.drawTipOverlay();
            } else if (nextStep == 6) {
                endResourceUpdate();
            } else if (nextStep == 7) {
                TipPanel.drawTipOverlay();
            } else if (nextStep == 8) {
                TipPanel.drawTipOverlay();
            } else if (nextStep == 9) {
                drawList(14, 14);
            } else if (nextStep == 10) {
                // The header icon panel is raised by the height of frame 9 so it sits directly on
                // top of the prompt area.
                TipPanel.drawIconPanel(originX + padding, originY + 10 - TipPanel.getFrameHeight(9), 9,
                        panelWidth - 2 * padding, 2788, false);
                GameScreen.drawPrompt();
            }

            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                // Same timeout-to-retry text swap as on the login page, but here it happens
                // whether or not busy is set.
                if (TipPanel.getTipMessage().equals(
                        LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null))) {
                    TipPanel.setTipMessage(LocaleStrings.localize(1619,
                            "di_\u63d0\u793a\u670d\u5f02\u91cd\u8bd5", null));
                }
                TipPanel.drawTipOverlay();
            }
        } else if (state == 5) {
            // Dialog page: modes 1 and 2 share one view; mode 3 draws the resource-update end
            // view.
            if (dialogMode == 1) {
                drawServerPanel();
            } else if (dialogMode == 2) {
                drawServerPanel();
            } else if (dialogMode == 3) {
                endResourceUpdate();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 6) {
            // Country page: while no tip is visible, bindingPending is cleared every frame.
            if (countryState == 1) {
                drawCountryPanel();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            } else {
                bindingPending = false;
            }
        } else if (state == 7) {
            if (charPhase == 1) {
                drawPasswordPanel();
            }
        } else if (state == 8) { // 激活码
            int textY;
            // The window starts one frame-9 height below activationBounds' top and is shortened by
            // the same amount, leaving room for a header above it.
            TipPanel.drawWindow(14, activationBounds[0], textY = activationBounds[1] + TipPanel.getFrameHeight(9),
                    activationBounds[2], activationBounds[3] - TipPanel.getFrameHeight(9));
            textY += 5;
            TipPanel.drawShadowedText(
                    LocaleStrings.localize(1444, "di_\u60a8\u7684\u6fc0\u6d3b\u7801", null),
                    activationBounds[0] + 5, textY, activationBounds[0] + 5, textY,
                    activationBounds[2], activationBounds[3], GameScreen.palette[0], 0);

            TipPanel.drawIconPanel(activationButtons[1][0], activationButtons[1][1], 28,
                    activationButtons[1][2], 3818, activationFocus == 1);
            TipPanel.drawIconPanel(activationButtons[2][0], activationButtons[2][1], 28,
                    activationButtons[2][2], 2547, activationFocus == 2);
            TipPanel.drawTextPanel(activationButtons[0][0], activationButtons[0][1], 31,
                    activationButtons[0][2], "", activationFocus == 0);

            TipPanel.drawWindow(5, activationButtons[0][0], activationButtons[0][1],
                    activationButtons[0][2], activationButtons[0][3]);

            int textX = activationButtons[0][0] + 5;
            int activityTextY = activationButtons[0][1]
                    + (activationButtons[0][3] - (GameScreen.fontHeight)) / 2;
            // The account text scrolls as a marquee only when its width reaches the field width
            // minus 10; otherwise it is drawn still.
            ScrollTextManager.showScrollText("activityAcc", activationAccount, textX, activityTextY
                            + 0, activationButtons[0][2],
                    UiDraw.stringWidth(activationAccount) >= activationButtons[0][2] - 10,
                    GameScreen.palette[0]);
            // The focus outline is 2 px larger on every side of whichever control activationFocus
            // selects.
            TipPanel.drawWindow(3, activationButtons[activationFocus][0] - 2,
                    activationButtons[activationFocus][1] - 2,
                    activationButtons[activationFocus][2] + 4,
                    activationButtons[activationFocus][3] + 4);
        } else if (state == 9) {
            // Server-list page: the backdrop rule again, with menuStage 2 as the main view.
            if (contentLoaded && menuStage != 2) {
                drawServerList();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (menuStage == 2) {
                drawServerList();
            } else if (menuStage == 3) {
                TipPanel.drawTipOverlay();
            } else if (menuStage == 4) {
                GameScreen.drawPrompt();
            } else if (menuStage == 5) {
                drawChallengeList();
            } else if (menuStage == 6) {
                TipPanel.drawTipOverlay();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 10) {
            // The settings page compares against fields rather than literals, so only 1 and 2 show
            // anything; any other resourceState draws only the background.
            if (resourceState == defaultSettingIndex) {
                drawGameSettings();
            } else if (resourceState == resourceDownloading) {
                GameScreen.drawPrompt();
            }
        } else if (state == 11) {
            // State 11 dims the background only while bindingPending is set; inputModes 1 to 4 all
            // show the tip overlay.
            if (bindingPending) {
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (inputMode == 1) {
                TipPanel.drawTipOverlay();
            } else if (inputMode == 2) {
                TipPanel.drawTipOverlay();
            } else if (inputMode == 3) {
                TipPanel.drawTipOverlay();
            } else if (inputMode == 4) {
                TipPanel.drawTipOverlay();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        }

        // Drawn last so this tip stays above every page and overlay.
        if (lastAction >= 0) {
            TipPanel.drawTip();
        }
    }

/*
 * Builds and runs a login screen: it centres a fixed-size panel, lays out either an intro logo
 * with an animated row of frames or a menu of input fields and buttons depending on the
 * distribution channel, and turns menu action codes into validation, server requests,
 * registration, guest creation, settings or exit. Every method works on static fields shared
 * across the class, so panel size and origin must be set before any layout reads them. Layout
 * methods finish by recording the next screen state in pendingState. initLogo must run before
 * updateLogo and drawLogo, because it fills the logoRect, logoPosition and logoFrameIds that they
 * read.
 */
	/**
	 * Chooses one of three layouts by channel: a logo screen with four tap rectangles for one
	 * group of channel prefixes, a full field-and-button menu for the dangleY prefix, or a logo or
	 * another menu chosen by startup mode for all other channels.
	 */
	private static void initLayout()
	{
		// Runs first so panelWidth is 360 and the origins are centred, since every width below is
		// derived from them.
		resetPanelSize();
		listOffset = 10;
		padding = 30;
		footerHeight = GameScreen2.getTileY(1863, 0);
		buttonHeight2 = GameScreen2.getTileY(1863, 0);
		buttonHeight = GameScreen2.getTileY(1869, 0);
		// With padding 30 and listOffset 10 this gives (360 - 60 - 40) / 3 = 86 after integer
		// division, then buttonWidth2 = 120 and buttonWidth3 = 43.
		buttonWidth = (panelWidth - 2 * padding - 4 * listOffset) / 3;
		buttonWidth2 = panelWidth / 3;
		buttonWidth3 = buttonWidth / 2;
		lineHeight = GameScreen2.getTileY(4434, 0);
		if (AppConfig.getMotherId().startsWith("tencent") 
				|| AppConfig.getMotherId().startsWith("XUCZB")
				|| AppConfig.getMotherId().startsWith("Nine1") 
				|| (AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android"))
				|| AppConfig.getMotherId().startsWith("appstoreTX") 
				|| AppConfig.getMotherId().startsWith("nine1IOS") 
				|| AppConfig.getChannelId().startsWith("appstoreUCZBIOS")
				|| AppConfig.getMotherId().startsWith("tiantian") 
				|| AppConfig.getChannelId().startsWith("appstoreAppFame") 
				|| AppConfig.getMotherId().startsWith("txdt") 
				|| AppConfig.getMotherId().startsWith("Qzone") 
				|| AppConfig.getMotherId().startsWith("m360"))
		{
			iosBonusFlag = -1;
			// initLogo fills logoPosition, which the logoRect below reads, so it must come first;
			// it also sets eight frame ids, which the next line replaces with six.
			initLogo();
			logoFrameIds = (new short[] { 7143, 7144, 7147, 7148, 7149, 7150 });
			int frameHeight = GameScreen2.getTileY(6783, 0);
			// The tap area starts one frame height above the logo row and is three frame heights
			// tall.
			logoRect = (new short[] { logoPosition[0], (short) (logoPosition[1] - frameHeight), (short) GameScreen2.getTileX(6783, 0), (short) (GameScreen2.getTileY(6783, 0) * 3) });
			buttonRects = new short[4][];
			int centerWidth = GameScreen2.getTileX(6302, 0);
			int centerHeight = GameScreen2.getTileY(6302, 0);
			int sideWidth = GameScreen2.getTileX(6077, 0);
			int sideHeight = GameScreen2.getTileY(6077, 0);
			// Entry 0 is centred on screen; entries 3, 2 and 1 are stacked up the right edge above
			// fireballBounds[1], each one sideHeight plus 5 pixels higher, so entry 1 is topmost.
			buttonRects[0] = (new short[] { (short) ((GameScreen.screenWidth - centerWidth) / 2), (short) ((GameScreen.screenHeight - centerHeight) / 2), (short) centerWidth, (short) centerHeight });
			buttonRects[3] = (new short[] { (short) (GameScreen.screenWidth - sideWidth), (short) (fireballBounds[1] - sideHeight - 5), (short) sideWidth, (short) sideHeight });
			buttonRects[2] = (new short[] { (short) (GameScreen.screenWidth - sideWidth), (short) (fireballBounds[1] - sideHeight * 2 - 10), (short) sideWidth, (short) sideHeight });
			buttonRects[1] = (new short[] { (short) (GameScreen.screenWidth - sideWidth), (short) (fireballBounds[1] - sideHeight * 3 - 15), (short) sideWidth, (short) sideHeight });
			pendingState = 1;
			if (AppConfig.getMotherId().startsWith("tencent"))
			{
				// Only this channel prefix clears the stored account name and password.
				accountName2 = "";
				password = "";
			}
		} else
		{
			if (AppConfig.getMotherId().startsWith("dangleY"))
			{
				if (AppConfig.getMotherId().startsWith("dangleY"))
				{
					String keyName = "gamebox";
					String itemKey = "sgdangleyl";
					String itemKey2 = "sgdangleyn";
					String titleText = "帝王号";
					String leftKey = "当乐-乐乐号";
					String rightKey = "当乐-用户名";
					// Labels and ids are parallel: channelIds[i] belongs to channelLabels[i].
					channelLabels = new String[] { titleText, leftKey, rightKey };
					channelIds = new String[] { keyName, itemKey, itemKey2 };
				} else
				{
					String keyName = "gamebox";
					String titleText = "三国号";
					channelLabels = (new String[] { titleText });
					channelIds = (new String[] { keyName });
				}
				// With no title chosen, the first pair becomes the default; with a title but no
				// id, the id is found by matching the label, and channelId stays empty when no
				// label matches.
				if (accountTitle == null || accountTitle.equals(""))
				{
					accountTitle = channelLabels[0];
					channelId = channelIds[0];
				} else if (channelId.equals(""))
					for (int i = 0; i < channelLabels.length; i++)
					{
						if (!channelLabels[i].equals(accountTitle))
							continue;
						channelId = channelIds[i];
						break;
					}
				int checkHeight = GameScreen2.getTileY(4466, 0);
				int checkWidth = GameScreen2.getTileX(4466, 0);
				int iconWidth = GameScreen2.getTileX(4420, 0);
				lineHeight = GameScreen2.getTileY(4434, 0);
				int titleHeight = GameScreen2.getTileY(4464, 0);
				// inputWidth holds the width given to the text inputs: the panel width less both
				// paddings, the icon, a localized label's width and 10 pixels.
				inputWidth = (panelWidth - 2 * padding - iconWidth - UiDraw.stringWidth(LocaleStrings.localize(1554, "di_找回密码", null)) - 10);
				// Height left after two titles, three text rows, a button, the checkbox and the
				// footer is split into nine equal gaps; for example 90 spare pixels give a gap of
				// 10.
				loginRowGap = (panelHeight2 - (titleHeight * 2) - 3 * lineHeight - buttonHeight - checkHeight - footerHeight) / 9;
				// These four arrays are indexed together per menu item; -1 in the key arrays marks
				// items whose size is not read from GameScreen2.
				String[] keys = { "beginAccountInput", "beginpasswordInput", "beginRemenberPassword", "beginlogin", "beginRegedit", "beginGuest", "beginSetting", "beginFindPassword", "beginQuitGame", "beginAccountSuffix" };
				String[] texts = { "", "", "记住密码", "登陆", "注册", "游客登录", "游戏设置", "找回密码", "退出游戏", "" };
				short[] widthKeys = { -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078, -1 };
				short[] lengthKeys = { -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078, -1 };
				// Removing the group before re-adding it stops repeated layouts from piling up
				// duplicate items.
				MenuManager.removeMenu(beginListKey, true);
				MenuManager.addGroup(beginListKey);
				// The first input sits three gaps, a title and a text row below the panel top; the
				// suffix item at the last index is placed separately, two gaps below the top
				// title.
				int y = (originY + 3 * loginRowGap + titleHeight + lineHeight);
				// Settings, find-password and quit buttons are stacked along the right edge
				for (int index = 0; index < texts.length; index++)
					if (index < 2)
					{
						// Indexes 0 and 1 are the two text inputs; each moves y down by one gap
						// plus one text row.
						CommandQueue.addPositionedCommand(keys[index], 31, widthKeys[index], lengthKeys[index], texts[index], inputWidth);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - inputWidth - iconWidth - 5) / 2 + iconWidth, y);
						y += loginRowGap + lineHeight;
					} else if (index == 2)
					{
						CommandQueue
								.addSimpleCommand(keys[index], checkWidth + UiDraw.stringWidth(LocaleStrings.localize(1554, "di_找回密码", null)), checkHeight);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2 + 10, y);
						y += loginRowGap + checkHeight;
					} else if (index == 3)
					{
						CommandQueue.addPositionedCommand(keys[index], 29, widthKeys[index], lengthKeys[index], texts[index], buttonWidth2);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2, y);
						y += loginRowGap + buttonHeight;
					} else if (index == 4)
					{
						CommandQueue.addPositionedCommand(keys[index], 28, widthKeys[index], lengthKeys[index], texts[index], buttonWidth);
						// y is not advanced here, so the next button shares this row; the two are
						// centred on the left and right thirds of the centred login button.
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2 - buttonWidth / 2, y);
					} else if (index == 5)
					{
						CommandQueue.addPositionedCommand(keys[index], 28, widthKeys[index], lengthKeys[index], texts[index], buttonWidth);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - buttonWidth2) / 2 + buttonWidth2 - buttonWidth / 2, y);
						// After the second row button, y jumps to the screen bottom less three
						// stacked side buttons with 6-pixel spacing and a 10-pixel margin, where
						// the right-edge column starts.
						y = ThreadUtil.getScreenHeight() - 10 - 3 * (6 + GameScreen2.getTileY(6077, 0));
					} else if (index == texts.length - 1)
					{
						CommandQueue.addPositionedCommand(keys[index], 31, widthKeys[index], lengthKeys[index], texts[index], inputWidth);
						MenuManager.addItemAt(beginListKey, keys[index], originX + (panelWidth - inputWidth - iconWidth - 5) / 2 + iconWidth,
								originY + 2 * loginRowGap + titleHeight);
					} else
					{
						CommandQueue.addSimpleCommand(keys[index], GameScreen2.getTileX(widthKeys[index], 0), GameScreen2.getTileY(widthKeys[index], 0));
						// Side buttons sit 10 pixels from the right edge and are moved up by the
						// distance between fireballBounds[1] and the screen bottom.
						MenuManager.addItemAt(beginListKey, keys[index], ThreadUtil.getScreenWidth() - GameScreen2.getTileX(widthKeys[index], 0) - 10,
								y - (GameScreen.screenHeight - fireballBounds[1]));
						y += GameScreen2.getTileY(widthKeys[index], 0) + 6;
					}
				actionCode = 0;
				int selected;
				// Initial focus goes to the account field if it is empty, else to the password
				// field, else to index 3, the login button.
				if (accountName2.equals(""))
					selected = 0;
				else if (password.equals(""))
					selected = 1;
				else
					selected = 3;
				MenuManager.setSelected(beginListKey, selected);
				pendingState = 1;
			} else
			{
				if (AppConfig.getMotherId().startsWith("jifengy"))
				{
					String keyName = "jifengy";
					String titleText = "帝王号";
					accountTitle = titleText;
					channelId = keyName;
				}
				// Startup mode 0 shows the logo and records state 9; any other mode records state
				// 1 after building the other menu.
				if (CopyerList.getMode() == 0)
				{
					initLogo();
					pendingState = 9;
				} else
				{
					layoutLoginMenu2();
					pendingState = 1;
				}
			}
		}
		// Every branch ends here, clearing contentLoaded and stamping the layout time.
		contentLoaded = false;
		lastUpdateTime = ThreadUtil.currentTimeMillis();
	}

	/**
	 * Dispatches one menu action code; codes with no branch do nothing.
	 */
	public static void onMenuAction(int action)
	{
		if (action == -100)
		{
			if (!AppConfig.getMotherId().equals("nine1IOS"))
			{
				if (AppConfig.getMotherId().equals("XUCZB"))
				{
					if (AppConfig.getChannelId().equals("UCZBIOS") || AppConfig.getChannelId().equals("UCDWSGIOS"))
						return;
				} else if (!AppConfig.getChannelId().equals("appstoreUCZBIOS"))
					if (AppConfig.getChannelId().equals("Xrenren"))
						;
			}
		} else if (action == 2);
		else if (action == 3)
		{
			// With accountRequired set, checks run in order (both empty, account empty, password
			// empty), and the first failure shows a tip and returns before any request.
			if (accountRequired)
			{
				if (accountName2.equals("") && password.equals(""))
				{
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1470, "di_提示账密不空", null), (byte) 0);
					return;
				}
				if (accountName2.equals(""))
				{
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1476, "di_提示账号不空", null), (byte) 0);
					return;
				}
				if (password.equals(""))
				{
					TipPanel.showTypedDialog((byte) 0, "密码不能为空", (byte) 0);
					return;
				}
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_提示通行证登", null), (byte) 0);
				// The wait allows 30 seconds per server host plus one spare; three hosts give (3 +
				// 1) * 30000 = 120000 ms.
				TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
				requestServerList();
			} else
			{
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_提示通行证登", null), (byte) 0);
				TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
				requestServerList();
			}
		} else if (action == 4)
		{
			// Registration: one prefix opens the suffix list with next state 6, another returns
			// with nothing changed, and all others open the register menu with next state 1; state
			// becomes 2 in both non-returning cases.
			if (AppConfig.getMotherId().startsWith("dangleY"))
			{
				showSuffixList();
				nextState = 6;
			} else if (AppConfig.getMotherId().startsWith("jifengy"))
			{
				return;
			} else
			{
				layoutRegisterMenu();
				nextState = 1;
			}
			state = 2;
		} else if (action == 5)
		{
			// Exact equality is used here, so channels that only start with these strings still
			// reach guest creation.
			if (AppConfig.getMotherId().equals("dangleY") || AppConfig.getMotherId().equals("jifengy"))
			{
				TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(68, "di_提示未开放", null), (byte) 0);
				return;
			}
			// Guest creation uses fixed credentials and type 1; this timeout counts
			// AppConfig.getPassports() entries rather than ServerConfig.serverHosts.
			sendRegister("vistor4", "123456", "123456", null, 1);
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1368, "di_游客生成", null), (byte) 0);
			TipPanel.setTimeout((AppConfig.getPassports().length + 1) * 30000);
		} else if (action == 7)
		{
			state = 10;
			openGameSettings();
		} else if (action == 8)
		{
			// Exit marks content as loaded, records state 5 and shows a type 2 confirmation dialog
			// with its tip hidden.
			contentLoaded = true;
			pendingState = 5;
			TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1953, "di_提示退出游戏", null), (byte) 0);
			TipPanel.setTipVisible(false);
		}
	}

	/**
	 * Builds the help panel: a return button in the bottom-right corner and a list whose entries
	 * depend on the channel, starting from three defaults that some channels replace.
	 */
	private static void initHelpMenu()
	{
		// Insets the panel by padding on each side and by 20 pixels at the top and bottom.
		buttonBounds = (new short[] { (short) (originX + padding), (short) (originY + 20), (short) (panelWidth - 2 * padding), (short) (panelHeight2 - 40) });
		String keyname[] = { "HelpReturn" };
		MenuManager.removeMenu(helpListKey, false);
		MenuManager.addGroup(helpListKey);
		CommandQueue.addPositionedCommand(keyname[0], 8, 4415, 4415, "返回", buttonWidth);
		MenuManager.addItemAt(helpListKey, keyname[0], buttonBounds[0] + buttonBounds[2] - buttonWidth - 5, buttonBounds[1] + buttonBounds[3] - footerHeight - 5);
		helpNames = (new String[] { "helpconnectguesthelp", "helpfindpassword", "help_net" });
		helpLabels = (new String[] { "客服帮助", "找回密码", "访问官网" });
		helpIds = (new short[] { 3264, 5977, 6300 });
		if (AppConfig.getMotherId().startsWith("Nine1") || AppConfig.getMotherId().startsWith("jifengy"))
		{
			helpNames = (new String[] { "helpconnectguesthelp" });
			helpIds = (new short[] { 3264 });
		} else if (AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("txdt"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "help_netCenter", "help_netBBS" });
			helpLabels = (new String[] { "客服帮助", "游戏中心", "访问论坛" });
			helpIds = (new short[] { 3264, 6301, 7752 });
		} else if (AppConfig.getMotherId().startsWith("Xrenren") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getMotherId().startsWith("tiantian") 
				|| AppConfig.getMotherId().startsWith("Qzone") || AppConfig.getMotherId().equals("YueNan"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "help_net" });
			helpLabels = (new String[] { "客服帮助", "访问官网" });
			helpIds = (new short[] { 3264, 6300 });
		} else if (AppConfig.getChannelId().startsWith("UCZBIOS") || AppConfig.getChannelId().startsWith("UCDWSGIOS") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "help_net" });
			helpLabels = (new String[] { "客服帮助", "访问官网" });
			helpIds = (new short[] { 3264, 6300 });
		} else if (AppConfig.getChannelId().startsWith("TXPS"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "helpfindpassword" });
			helpLabels = (new String[] { "客服帮助", "找回密码" });
			helpIds = (new short[] { 3264, 5977 });
		} else if (AppConfig.getChannelId().startsWith("FCM"))
		{
			helpNames = (new String[] { "helpconnectguesthelp" });
			helpLabels = (new String[] { "客服帮助" });
			helpIds = (new short[] { 3264 });
		} else if (AppConfig.getMotherId().startsWith("zhihuiyun") || AppConfig.getMotherId().startsWith("aigame"))
		{
			helpNames = (new String[] { "helpconnectguesthelp", "helpfindpassword" });
			helpLabels = (new String[] { "客服帮助", "找回密码" });
			helpIds = (new short[] { 3264, 5977 });
		} else if (AppConfig.getMotherId().startsWith("m360"))
		{
			helpNames = (new String[] { "helpconnectguesthelp" });
			helpLabels = (new String[] { "客服帮助" });
			helpIds = (new short[] { 3264 });
		}
		ListManager.removeItems(itemHelpKey);
		// With panelHeight2 240, buttonBounds[3] is 200, so listHeight is 185 less footerHeight;
		// with a footer of 25, three 20-pixel entries use 60 of 160 and the list moves down by 50.
		int listHeight = buttonBounds[3] - 5 - footerHeight - 10;
		int listY = buttonBounds[1] + 5;
		// Center the list vertically when its items do not fill the space
		if (helpNames.length * 20 < listHeight)
			listY += (listHeight - helpNames.length * 20) / 2;
		chooseBounds = (new short[] { (short) (buttonBounds[0] + 20), (short) listY, (short) (buttonBounds[2] - 20 - 15), (short) listHeight });
		ListManager.addList(itemHelpKey, chooseBounds);
		// Calls setItemSize once per help entry, each time with 20, the same 20 per entry used in
		// the centring above.
		for (int i = 0; i < helpNames.length; i++)
			ListManager.setItemSize(itemHelpKey, 20);

		// Selection restarts at the first help entry on every rebuild.
		helpSelected = 0;
	}

	/**
	 * Centres a panel of the given size; on a 480-pixel-wide screen a 360 panel gets originX 60,
	 * and a screen smaller than the panel gives a negative origin.
	 */
	private static void setPanelSize(int width, int height)
	{
		panelWidth = width;
		panelHeight2 = height;
		originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
		originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	}

	/**
	 * Restores the 360 by 240 default that the field initializers also use, and centres it the
	 * same way.
	 */
	private static void resetPanelSize()
	{
		panelWidth = 360;
		panelHeight2 = 240;
		originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
		originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
	}

	/**
	 * Writes accountName, which is separate from the accountName2 that login validation reads.
	 */
	public static void setAccountName(String value)
	{
		accountName = value;
	}

	public static void setUserName(String value)
	{
		accountName2 = value;
	}

	public static void setPassword(String value)
	{
		password = value;
	}

	/**
	 * Prepares the intro: picks a static image for three channel cases, otherwise keeps the
	 * current logoFile, then sets the animation, the frame row position and the highlight timer.
	 */
	private static void initLogo()
	{
		if (AppConfig.getChannelId().equals("TTsgfy"))
			logoFile = "LOGO_TTSGFY.png";
		else if (AppConfig.getChannelId().equals("appstoreAppFame"))
			logoFile = "LOGO_YUDING.png";
		else if (AppConfig.getMotherId().equals("g139") || (AppConfig.getMotherId().equals("txdt") && AppConfig.getChannelId().equals("txdtSG")))
			logoFile = "logo_into.png";
		logoFrameIds = new short[] { 7143, 7144, 7145, 7146, 7147, 7148, 7149, 7150 };
		// The tap area covers the whole screen, so any tap ends the intro.
		logoRect = new short[] { 0, 0, (short) GameScreen.screenWidth, (short) GameScreen.screenHeight };
		GameScreen2.addTextItem("beginInto_logo", 6795, 0, 0);
		GameScreen2.resetText("beginInto_logo");
		int logoHeight = GameScreen2.getTextHeight("beginInto_logo");
		int frameWidth = GameScreen2.getTileX(6783, 0);
		int frameHeight = GameScreen2.getTileY(6783, 0);
		int centerX = GameScreen.screenWidth / 2;
		int centerY = GameScreen.screenHeight / 2;
		int logoX = (GameScreen.screenWidth - frameWidth) / 2;
		// The frame row starts half the animation height below the screen centre; for a 320-pixel
		// screen and a 100-pixel animation that is y 210, and some channels raise it by two frame
		// heights.
		int logoY = (GameScreen.screenHeight + logoHeight) / 2;
		int logoAction = 2;
		if (AppConfig.getMotherId().equals("XUCZB") && AppConfig.getChannelId().equals("ucsgzb"))
		{
			logoAction = 1;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("tencentOpenPf"))
		{
			logoAction = 0;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("XUCZB") && AppConfig.getChannelId().equals("UCZBIOS"))
		{
			logoAction = 1;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getChannelId().equals("appstoreUCZBIOS"))
		{
			logoAction = 1;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("appstoreTX") || AppConfig.getChannelId().equals("TXPS"))
		{
			logoAction = 0;
			logoY -= frameHeight * 2;
		} else if (AppConfig.getMotherId().equals("appstoreAppFame"))
		{
			logoAction = 0;
			logoY -= frameHeight * 2;
		}
		GameScreen2.scrollText("beginInto_logo", logoAction, -1);
		logoPosition = (new short[] { (short) logoX, (short) logoY });
		// The animation is centred on the screen, while the frame row is drawn from logoPosition.
		GameScreen2.setTextMargin("beginInto_logo", centerX, centerY);
		lastSelection = -1;
		// Back-dating the timer by 2000 ms while lastSelection is -1 makes the first highlight
		// sweep start 1000 ms after init instead of 3000.
		logoFrameTime = ThreadUtil.currentTimeMillis() - 2000L;
		if (AppConfig.getChannelId().equals("TTsgfy") || AppConfig.getChannelId().equals("appstoreAppFame") || AppConfig.getChannelId().equals("g139") || (AppConfig.getMotherId().equals("txdt") && AppConfig.getChannelId().equals("txdtSG")))
			UiDraw.loadImage(logoFile);
	}

	/**
	 * Returns 0 once a tap of kind 1 lands in logoRect, after resetting the registry, and returns
	 * -1 otherwise while it advances the highlight animation.
	 */
	private static int updateLogo()
	{
		if (WindowRegistry.fillRect(1, logoRect[0], logoRect[1], logoRect[2], logoRect[3]))
		{
			WindowRegistry.clearInput();
			return 0;
		}
		GameScreen2.resetText("beginInto_logo");
		long elapsed = ThreadUtil.currentTimeMillis() - logoFrameTime;
		// When idle (-1), the highlight waits 3000 ms and then starts at frame 0.
		if (lastSelection == -1 && elapsed >= 3000L)
		{
			lastSelection = 0;
		} else
		{
			// Returning here leaves the timestamp unchanged, so both the idle wait and the 45 ms
			// step are measured from the last change.
			if (lastSelection < 0 || elapsed < 45L)
				return -1;
			// Moving past the last frame returns to idle; with eight frames one sweep takes at
			// least 8 * 45 = 360 ms, followed by a 3-second pause.
			if (++lastSelection == logoFrameIds.length)
				lastSelection = -1;
		}
		logoFrameTime = ThreadUtil.currentTimeMillis();
		return -1;
	}

	/**
	 * Draws the static image or the animation, then the frame row left to right from logoPosition;
	 * some channels shift the row right by the width of the first frame.
	 */
	private static void drawLogo()
	{
		if (AppConfig.getChannelId().equals("TTsgfy") || AppConfig.getChannelId().equals("appstoreAppFame") || AppConfig.getChannelId().equals("g139") || (AppConfig.getMotherId().equals("txdt") && AppConfig.getChannelId().equals("txdtSG")))
			UiDraw.drawCachedImage(logoFile, (ThreadUtil.getScreenWidth() - UiDraw.getImageWidth(logoFile)) / 2, (ThreadUtil.getScreenHeight() - UiDraw.getImageHeight(logoFile)) / 2, 0, 0);
		else
			GameScreen2.alignText("beginInto_logo", 0);
		int x = logoPosition[0];
		short y = logoPosition[1];
		if (AppConfig.getMotherId().startsWith("tencent") 
				|| AppConfig.getMotherId().startsWith("XUCZB") 
				|| AppConfig.getMotherId().startsWith("Nine1")
				|| AppConfig.getMotherId().startsWith("nine1IOS") 
				|| AppConfig.getMotherId().equals("appstoreTX"))
		{
			x += GameScreen2.getTileX(logoFrameIds[0], 0);
		}
		// The highlighted frame is raised by half its height, its neighbours by a quarter
		for (int index = 0; index < logoFrameIds.length; index++)
		{
			int lift = 0;
			// Checking for -1 first keeps frame 0 still when idle, since index == lastSelection +
			// 1 would otherwise match 0; index == lastSelection never matches -1.
			if (lastSelection != -1 && (index == lastSelection - 1 || index == lastSelection + 1))
				lift = GameScreen2.getTileY(logoFrameIds[index], 0) / 4;
			else if (index == lastSelection)
				lift = GameScreen2.getTileY(logoFrameIds[index], 0) / 2;
			GameScreen2.drawImage(logoFrameIds[index], x, y - lift, 0);
			x += GameScreen2.getTileX(logoFrameIds[index], 0);
		}

	}

    /**
     * Rebuilds the login menu group from scratch and places nine items: two input fields, the
     * remember checkbox, a wide button, two buttons sharing one row, and three icons stacked near
     * the lower right of the screen. It reads lineHeight, padding, footerHeight and the button
     * sizes, so those must already hold their values.
     */
    private static void layoutLoginMenu2()
    {
        // Sizes of the checkbox tile 4466, title tile 4464 and field label tile 4420 drive all
        // spacing below.
        int checkHeight = GameScreen2.getTileY(4466, 0);
        int checkWidth = GameScreen2.getTileX(4466, 0);
        int titleHeight = GameScreen2.getTileY(4464, 0);
        int labelWidth = GameScreen2.getTileX(4420, 0);
        String s = LocaleStrings.localize(1554, "di_\u627e\u56de\u5bc6\u7801", null);
        // The input width leaves room for both paddings, the label image, the width of s and 10
        // more pixels; e.g. 360 - 2*20 - 50 - 60 - 10 = 200.
        inputWidth = panelWidth - 2 * padding - labelWidth - UiDraw.stringWidth(s) - 10;
        // With panelHeight2 240, titles of 30, lines of 30, a button of 40, a checkbox of 20 and a
        // footer of 30, the leftover is 240 - 60 - 60 - 40 - 20 - 30 = 30, which gives a gap of 3.
        loginRowGap = (panelHeight2 - titleHeight * 2 - 2 * lineHeight - buttonHeight - checkHeight - footerHeight) / 8;
        // keys, labels and both image arrays are parallel and indexed by menu position;
        // drawLoginMenu repeats keys and imageIds, so the order must match there too.
        String keys[] = {
            "beginAccountInput", "beginpasswordInput", "beginRemenberPassword", "beginlogin", "beginRegedit", "beginGuest", "beginSetting", "beginFindPassword", "beginQuitGame"
        };
        String labels[] = {
            "", "", "\u8BB0\u4F4F\u5BC6\u7801", "\u767B\u9646", "\u6CE8\u518C", "\u6E38\u5BA2\u767B\u5F55", "\u6E38\u620F\u8BBE\u7F6E", "\u627E\u56DE\u5BC6\u7801", "\u9000\u51FA\u6E38\u620F"
        };
        short imageIds[] = {
            -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078
        };
        short pressedImageIds[] = {
            -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078
        };
        // Removing the group before adding it keeps repeated layouts from stacking duplicate
        // items.
        MenuManager.removeMenu(beginListKey, true);
        MenuManager.addGroup(beginListKey);
        // The first row starts three gaps plus one title height below the panel top.
        int y = originY + 3 * loginRowGap + titleHeight;
        for(int i = 0; i < labels.length; i++)
            if(i < 2)
            {
                CommandQueue.addPositionedCommand(keys[i], 31, imageIds[i], pressedImageIds[i], labels[i], inputWidth);
                // Centres the label, a 5-pixel space and the input as one block, then places the
                // input just right of the label.
                MenuManager.addItemAt(beginListKey, keys[i], originX + (panelWidth - inputWidth - labelWidth - 5) / 2 + labelWidth, y);
                y += loginRowGap + lineHeight;
            } else
            if(i == 2)
            {
                // The checkbox hit area covers the box image plus the width of s, so tapping the
                // text beside it also selects it.
                CommandQueue.addSimpleCommand(keys[i], checkWidth + UiDraw.stringWidth(s), checkHeight);
                MenuManager.addItemAt(beginListKey, keys[i], originX + (panelWidth - buttonWidth2) / 2 + 10, y);
                y += loginRowGap + checkHeight;
            } else
            if(i == 3)
            {
                CommandQueue.addPositionedCommand(keys[i], 29, imageIds[i], pressedImageIds[i], labels[i], buttonWidth2);
                MenuManager.addItemAt(beginListKey, keys[i], originX + (panelWidth - buttonWidth2) / 2, y);
                y += loginRowGap + buttonHeight;
            } else
            if(i == 4)
            {
                CommandQueue.addPositionedCommand(keys[i], 28, imageIds[i], pressedImageIds[i], labels[i], buttonWidth);
                // Items 4 and 5 share a row: y is not advanced after item 4, and each button is
                // centred on one edge of the wide button. E.g. originX 220, panelWidth 360,
                // buttonWidth2 200 and buttonWidth 80 put the wide button's left edge at 300, item
                // 4 at 260 and item 5 at 460.
                MenuManager.addItemAt(beginListKey, keys[i], (originX + (panelWidth - buttonWidth2) / 2) - buttonWidth / 2, y);
            } else
            if(i == 5)
            {
                CommandQueue.addPositionedCommand(keys[i], 28, imageIds[i], pressedImageIds[i], labels[i], buttonWidth);
                MenuManager.addItemAt(beginListKey, keys[i], (originX + (panelWidth - buttonWidth2) / 2 + buttonWidth2) - buttonWidth / 2, y);
                // After item 5, y jumps near the bottom of the display so items 6 to 8 stack
                // there, e.g. 480 - 10 - 3 * (6 + 40) = 332.
                y = ThreadUtil.getScreenHeight() - 10 - 3 * (6 + GameScreen2.getTileY(6077, 0));
            } else
            {
                CommandQueue.addSimpleCommand(keys[i], GameScreen2.getTileX(imageIds[i], 0), GameScreen2.getTileY(imageIds[i], 0));
                // The side icons are right-aligned 10 pixels from the display edge and raised by
                // screenHeight - fireballBounds[1].
                MenuManager.addItemAt(beginListKey, keys[i], (ThreadUtil.getScreenWidth() - GameScreen2.getTileX(imageIds[i], 0)) - 10, y - (GameScreen.screenHeight - fireballBounds[1]));
                y += GameScreen2.getTileY(imageIds[i], 0) + 6;
            }
        actionCode = 0;
        // Initial selection: an empty account selects the account field (0); an account without a
        // password selects the password field (1); both filled select the login button (3).
        int j = 0;
        if(accountName2.equals(""))
            j = 0;
        else
        if(password.equals(""))
            j = 1;
        else
            j = 3;
        MenuManager.setSelected(beginListKey, j);
        // Removes any windows registered under the two input keys after the menu is rebuilt.
        WindowRegistry.removeWindow("beginAccountInput");
        WindowRegistry.removeWindow("beginpasswordInput");
    }
    /**
     * Draws the login panel, its fields, caret, checkbox and side icons at the positions
     * layoutLoginMenu2 stored in the menu group, unless the channel id diverts to another screen.
     */
    private static void drawLoginMenu() {
        // some channels draw their own login buttons
        if(AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().startsWith("Nine1") || AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getMotherId().startsWith("tiantian") || AppConfig.getMotherId().startsWith("txdt") || AppConfig.getMotherId().startsWith("Qzone"))
        {
            drawLoginButtons();
            return;
        }
        if(AppConfig.getMotherId().startsWith("dangleY"))
        {
            drawLoginScreen();
            return;
        }
        GameScreen2.getTileY(4466, 0);
        int checkWidth = GameScreen2.getTileX(4466, 0);
        // Frame first, then menu items, then labels and text, so the text stays on top of the item
        // images.
        TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);

        MenuManager.renderMenu(beginListKey, true, false);
        int iID = 4420;
        // One channel id swaps the label image, but the layout measured tile 4420, so the label x
        // here uses this image's own width.
        if(AppConfig.getMotherId().equals("jifengy"))
            iID = 7727;
        int labelWidth = GameScreen2.getTileX(iID, 0);
        GameScreen2.drawImage(iID, originX + (panelWidth - inputWidth - labelWidth - 5) / 2, MenuManager.getItemY(beginListKey, "beginAccountInput") + 3, 0);
        GameScreen2.drawImage(4416, originX + (panelWidth - inputWidth - labelWidth - 5) / 2, MenuManager.getItemY(beginListKey, "beginpasswordInput") + 3, 0);
        UiDraw.setColor(GameScreen.palette[0]);
        blinkTick++;
        // Any non-empty password is shown as the same six asterisks, so the caret position below
        // does not follow the password length.
        String s = password.length() > 0 ? "******" : password;
        // The caret shows only while field 0 or 1 is selected; its x is the field x plus 5 plus
        // the width of the shown text, and the 300-tick reset happens only inside this branch.
        if((MenuManager.getSelected(beginListKey) == 0 || MenuManager.getSelected(beginListKey) == 1) && blinkTick % 40 < 20)
        {
            if(blinkTick > 300)
                blinkTick = 0;
            UiDraw.drawText("|", MenuManager.getItemX(beginListKey, "beginAccountInput") + 5 + UiDraw.stringWidth(MenuManager.getSelected(beginListKey) == 0 ? accountName2 : s), MenuManager.getItemY(beginListKey, MenuManager.getSelected(beginListKey) == 0 ? "beginAccountInput" : "beginpasswordInput") + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0);
        }
        GameScreen2.drawImage(4466, MenuManager.getItemX(beginListKey, "beginRemenberPassword"), MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
        UiDraw.drawText(accountName2, MenuManager.getItemX(beginListKey, "beginAccountInput") + 5, MenuManager.getItemY(beginListKey, "beginAccountInput") + (lineHeight - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
        UiDraw.drawText(s, MenuManager.getItemX(beginListKey, "beginpasswordInput") + 5, MenuManager.getItemY(beginListKey, "beginpasswordInput") + (lineHeight - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
        // The remember label is drawn in colour 16711680 instead of palette[0] while item 2 is
        // selected.
        UiDraw.drawText(LocaleStrings.localize(1555, "di_\u8bb0\u4f4f\u5bc6\u7801", null), MenuManager.getItemX(beginListKey, "beginRemenberPassword") + checkWidth + 3, MenuManager.getItemY(beginListKey, "beginRemenberPassword") - 2, 0, MenuManager.getSelected(beginListKey) != 2 ? GameScreen.palette[0] : 16711680);
        if(rememberPassword)
            GameScreen2.drawImage(4465, MenuManager.getItemX(beginListKey, "beginRemenberPassword"), MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
        short imageIds[] = {
            -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078
        };
        String keys[] = {
            "beginAccountInput", "beginpasswordInput", "beginRemenberPassword", "beginlogin", "beginRegedit", "beginGuest", "beginSetting", "beginFindPassword", "beginQuitGame"
        };
        // Only items 6 to 8 need their images drawn here, at the positions the menu stored for
        // them.
        for(int i = 6; i < 9; i++)
            GameScreen2.drawImage(imageIds[i], MenuManager.getItemX(beginListKey, keys[i]), MenuManager.getItemY(beginListKey, keys[i]), 0);

    }

    /**
     * Lays out the list screen: the outer rectangle, the list area and four footer buttons of
     * width buttonWidth3 spaced evenly. It then either requests page data or rebuilds the rows
     * from data already held, and finally returns focus to the list.
     */
    private static void initListLayout()
    {
        TipPanel.getFrameHeight(9);
        // Three equal gaps share the width left after four buttons, e.g. (360 - 40 - 10 - 240) / 3
        // = 23; the buttons then fall at x+5, x+88, x+171 and x+255.
        int gap = (panelWidth - 2 * padding - 10 - 4 * buttonWidth3) / 3;
        int x = originX + padding;
        int y = originY + 10;
        int width = panelWidth - 2 * padding;
        int height = panelHeight2 - 2 * 10;
        layoutWidths = (new short[] {
            (short) (x + width - 5 - buttonWidth3), (short) (y + height - 5 - footerHeight), (short) buttonWidth3, (short) footerHeight
        });
        listBounds = (new short[] {
            (short) (x + 5), (short) (y + 5), (short) (width - 23), (short) (height - 10 - footerHeight - 5)
        });
        loginButtonBounds = (new int[] { x + 5, y + height - 5 - footerHeight, buttonWidth3, footerHeight });
        guestButtonBounds = (new int[] { x + 5 + 2 * buttonWidth3 + gap * 2, y + height - 5 - footerHeight, buttonWidth3, footerHeight });
        serverButtonBounds = (new int[] { x + 5 + buttonWidth3 + gap, y + height - 5 - footerHeight, buttonWidth3, footerHeight });
        ListManager.removeList(activityListKey);
        // With no links yet, the current page is requested (page 1 when none is set); otherwise
        // the rows are rebuilt at once.
        if(bulletinLinks == null)
        {
            bulletinTotal = 0;
            if(currentPage == 0)
                requestBulletinPage(1);
            else
                requestBulletinPage(currentPage);
        } else
        {
            resetListScroll();
        }
        retryCount = 0;
    }

    /**
     * Recreates the list and, only when addList returns 0, adds serverCount rows; a font height of
     * 16 gives rows of 26 pixels.
     */
    private static void resetListScroll()
    {
        ListManager.removeList(activityListKey);
        int i = GameScreen.fontHeight + 10;
        int j = ListManager.addList(activityListKey, listBounds);
        if(j == 0)
        {
            for(int k = 0; k < serverCount; k++)
                ListManager.setItemSize(activityListKey, i);

        }
    }

    /**
     * Handles one frame of list screen input. It returns -1 while nothing is chosen, otherwise the
     * focus index 0 to 4, either on an explicit confirm or when the action state is 2. Each tap on
     * a footer button only moves focus and returns -1 for that frame.
     */
    private static int handleListInput()
    {
        // The cached total is refreshed from the array length whenever the links are present.
        if(bulletinLinks == null && bulletinTotal == 0)
        {
            listEmpty = true;
        } else
        {
            listEmpty = false;
            bulletinTotal = bulletinLinks.length;
        }
        if(bulletinLinks != null && bulletinTotal == 0)
            resetListScroll();
        byte result = -1;
        boolean flag = false;
        int i = TipPanel.getActionState();
        // Input is read only while the action state is 0; state 2 alone also counts as a
        // confirmation at the end of the method.
        if(i == 0)
        {
            // fillRect is used as a hit test on the rightmost button, with key 0x40000 as an
            // alternative; the hit sets focus 4, records the action time and clears input, so the
            // next frame does not see the same press.
            flag = WindowRegistry.fillRect(1, layoutWidths[0], layoutWidths[1], layoutWidths[2], layoutWidths[3]) || WindowRegistry.isKeyPressed(0x40000);
            if(flag)
            {
                retryCount = 4;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            // Key 0x20000 or a tap on the left button moves focus to 1; the guest and page buttons
            // below respond only to taps.
            flag = WindowRegistry.fillRect(1, loginButtonBounds[0], loginButtonBounds[1], loginButtonBounds[2], loginButtonBounds[3]) || WindowRegistry.isKeyPressed(0x20000);
            if(flag)
            {
                retryCount = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            flag = WindowRegistry.fillRect(1, guestButtonBounds[0], guestButtonBounds[1], guestButtonBounds[2], guestButtonBounds[3]);
            if(flag)
            {
                retryCount = 3;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            flag = WindowRegistry.fillRect(1, serverButtonBounds[0], serverButtonBounds[1], serverButtonBounds[2], serverButtonBounds[3]);
            if(flag)
            {
                retryCount = 2;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            // Keys 1 and 2 step focus down and up among the footer buttons, but only once focus
            // has left the list; stepping down from 1 returns to the list, and key 0x10000
            // confirms.
            if(retryCount != 0)
                if(WindowRegistry.isKeyPressed(1))
                {
                    if(retryCount <= 4)
                        retryCount--;
                    WindowRegistry.clearInput();
                } else
                if(WindowRegistry.isKeyPressed(2))
                {
                    if(retryCount >= 1)
                        retryCount++;
                    WindowRegistry.clearInput();
                } else
                if(WindowRegistry.isKeyPressed(0x10000))
                {
                    result = 1;
                    WindowRegistry.clearInput();
                }
            listCursor = ListManager.getSelected(activityListKey);
            // The list's return value encodes movement: the item count means moving past the last
            // row, so focus goes to button 1; -100 or less returns focus to the list; 10000 or
            // more confirms a row.
            int j = ListManager.handleInput(activityListKey, 3);
            if(ListManager.getItemCount(activityListKey) != 0)
            {
                if(j == ListManager.getItemCount(activityListKey))
                {
                    int k;
                    if((k = ListManager.getItemCount(activityListKey) - 1) == ListManager.getItemCount(activityListKey) - 1)
                        retryCount = 1;
                } else
                if(j <= -100)
                {
                    retryCount = 0;
                } else
                if(j >= 10000)
                {
                    retryCount = 0;
                    result = 1;
                    WindowRegistry.clearInput();
                }
            }
        }
        String s = WindowRegistry.getWindowText("compage");
        // Page jump: the "compage" text must be numeric, differ from the current page and be
        // entered while the list has data. E.g. with 5 pages, typing "3" on page 1 clears the
        // links and re-runs initListLayout to request page 3; typing "9" is ignored and the window
        // stays open.
        if(!s.equals("") && ThreadUtil.isNumeric(s) && currentPage != 0 && !s.equals((new StringBuffer()).append(currentPage).append("").toString()) && !listEmpty)
        {
            int page = ThreadUtil.parseInt(s);
            if(page >= 1 && page <= bulletinPageCount)
            {
                currentPage = page;
                bulletinLinks = null;
                bulletinTotal = 0;
                initListLayout();
                listEmpty = true;
                WindowRegistry.removeWindow("compage");
            }
        }
        if(listEmpty)
            TipPanel.enableGlass();
        // A confirmation returns the focus index, e.g. focus 2 returns 2.
        if(result != -1 || i == 2)
            if(retryCount == 0)
                return 0;
            else
            if(retryCount == 1)
                return 1;
            else
            if(retryCount == 2)
                return 2;
            else
            if(retryCount == 3)
                return 3;
            else
            if(retryCount == 4)
                return 4;
        return -1;
    }

    /**
     * Draws the list screen. i is the frame style of the outer window and j the frame style of the
     * placeholder shown when the list has no rows.
     */
    private static void drawList(int i, int j)
    {
        TipPanel.drawIconPanel(originX + padding, originY + 10 - TipPanel.getFrameHeight(9), 9, panelWidth - 2 * padding, 3499, false);
        TipPanel.drawWindow(i, originX + padding, originY + 10, panelWidth - 2 * padding, panelHeight2 - 20);
        boolean flag = bulletinLinks == null;
        short listX = listBounds[0];
        short listY = listBounds[1];
        short listW = listBounds[2];
        short listH = listBounds[3];
        if(ListManager.getItemCount(activityListKey) <= 0)
        {
            TipPanel.drawWindow(j, listX, listY, listW, listH);
            TipPanel.drawOutlinedText(flag ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) :
                LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
                    listX + 5, listY + 10, 8321219, 0, 0);
        } else
        {
            TipPanel.drawTextPanel(listX, (originY + 10 + panelHeight2 - 20 - footerHeight) - footerHeight / 2, 10, panelWidth - 2 * padding - 10, "", false);

            ListManager.drawList(activityListKey, listX + listW, listY, listH);

            // Row height is element 5 of the list record divided by the row count, minus 3, e.g.
            // 130 / 5 - 3 = 23; the branch already guarantees at least one row.
            int rowHeight = ListManager.getList(activityListKey)[5] / ListManager.getItemCount(activityListKey) - 3;
            short scrollY = ListManager.getList(activityListKey)[4];
            int clip[] = UiDraw.getClip();
            // Rows are clipped to the list area, and the saved clip is restored after the loop.
            UiDraw.setClip(listX, listY - 3, listW, listH);
            for(int l = 0; l < ListManager.getItemCount(activityListKey); l++)
            {
                int offset;
                // Skips rows whose span lies entirely above the scroll offset or starts below the
                // visible height.
                if((offset = ListManager.getItemOffset(activityListKey, l)) + rowHeight - scrollY <= 0 || offset - scrollY > listH)
                    continue;
                // The row highlight is drawn only while focus is on the list.
                boolean selected = ListManager.getSelected(activityListKey) == l && retryCount == 0;
                TipPanel.drawWindow(5, listX, listY + offset - scrollY, listW, rowHeight);
                // Rows are numbered from 1 and read bulletinLinks by row index, so the row count
                // must not exceed the array length.
                UiDraw.drawText((new StringBuffer()).append(l + 1).append("\u3001").append(bulletinLinks[l]).toString(), listX + 5, (listY + listY + rowHeight - GameScreen.fontHeight) / 2 + offset - scrollY, 0, 3381657);
                if(selected)
                    TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollY, listW + 4, rowHeight + 6);
            }

            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Each footer button is highlighted when the focus index matches it; the page button shows
        // "current/total", e.g. "2/5".
        TipPanel.drawIconPanel(layoutWidths[0], layoutWidths[1], 28, layoutWidths[2], 2547, retryCount == 4);
        TipPanel.drawIconPanel(loginButtonBounds[0], loginButtonBounds[1], 28, loginButtonBounds[2], 2612, retryCount == 1);
        TipPanel.drawIconPanel(guestButtonBounds[0], guestButtonBounds[1], 28, guestButtonBounds[2], 2617, retryCount == 3);
        TipPanel.drawTextPanel(serverButtonBounds[0], serverButtonBounds[1], 28, serverButtonBounds[2], (new StringBuffer()).append(currentPage).append("/").append(bulletinPageCount).toString(), retryCount == 2);
    }

    /**
     * Copies defaultSettingIndex into resourceState before building the settings screen.
     */
    private static void drawGameSettings2()
    {
        resourceState = defaultSettingIndex;
        openGameSettings();
    }

    /**
     * Builds the settings screen: a list of 13 option rows, a menu of three buttons on one row,
     * and a fresh working copy of the settings.
     */
    private static void openGameSettings()
    {
        int frameHeight = TipPanel.getFrameHeight(8);
        // Row size is the space above footerY split into 13 rows minus 3, never below 30; e.g.
        // (400 - 20 - 15) / 13 - 3 = 25, which is raised to 30.
        int itemHeight = TipPanel.footerY - frameHeight - 15;
        itemHeight = itemHeight / 13 - 3;
        if(itemHeight < 30)
            itemHeight = 30;
        String s = "gameset";
        String keys[] = {
            "gameset_sure", "gameset_huifu", "gameset_return"
        };
        ListManager.removeList(s);
        int x = originX + padding;
        int y = originY + 10;
        int width = panelWidth - 2 * padding;
        int height = panelHeight2 - 2 * 10;
        int added = ListManager.addList(s, (new short[] {
            (short) (x), (short) (y), (short) (width - 20), (short) (height - footerHeight - 15)
        }));
        // Rows and button positions are added only when the list or group was newly created, which
        // addList and addGroup signal by returning 0.
        if(added == 0)
        {
            for(int i = 0; i < 13; i++)
                ListManager.setItemSize(s, itemHeight);

        }
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(keys[0], 28, 2570, 2570, "", buttonWidth3);
        CommandQueue.addPositionedCommand(keys[1], 28, 3775, 3775, "\u6062\u590D", buttonWidth3);
        CommandQueue.addPositionedCommand(keys[2], 28, 2547, 2547, "", buttonWidth3);
        int pos = MenuManager.addGroup(s);
        if(pos == 0)
        {
            // All three buttons share one y: left-aligned, centred on the display, and
            // right-aligned.
            pos = y + height - 5 - frameHeight;
            MenuManager.addItemAt(s, keys[0], x + 5, pos);
            MenuManager.addItemAt(s, keys[1], (ThreadUtil.getScreenWidth() - buttonWidth3) / 2, pos);
            MenuManager.addItemAt(s, keys[2], x + width - 5 - buttonWidth3, pos);
        }
        for(int i = 0; i < 13; i++)
            settingValues[i] = CopyerList.getSetting(i);

    }

    /**
     * Handles one frame of settings input. It returns 0 after saving or after the return button
     * (both remove the menu), 1 for the restore button (leaving the menu in place), and -1
     * otherwise.
     */
    private static int handleGameSettingsInput()
    {
        String s = "gameset";
        byte result = -1;
        int i = TipPanel.getActionState();
        if(i == 0)
        {
            // Key 0x20000 jumps to the first button and key 0x40000 to the last filled slot; both
            // put focus on the buttons.
            if(WindowRegistry.isKeyPressed(0x20000))
            {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, 0);
                WindowRegistry.clearInput();
                settingsState = 1;
            } else
            if(WindowRegistry.isKeyPressed(0x40000))
            {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, MenuManager.firstFreeSlot(s) - 1);
                WindowRegistry.clearInput();
                settingsState = 1;
            }
            // Key 1 pressed or held on the first button sends focus back to the option rows.
            if(settingsState == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(s) == 0)
            {
                settingsState = 0;
                WindowRegistry.clearInput();
            }
            // A selection ending in "2" confirms; one ending in "1" moves focus to the buttons and
            // ends the frame early.
            String selection = MenuManager.pollSelection(s, settingsState != 1 ? 2 : 3);
            if(selection.endsWith("2"))
            {
                result = 1;
                WindowRegistry.clearInput();
            } else
            if(selection.endsWith("1"))
            {
                settingsState = 1;
                return -1;
            }
            int listResult;
            // As on the list screen, the row count means moving past the last row, -100 or less
            // means focus back on the rows, and 10000 or more confirms a row.
            if((listResult = ListManager.handleInput(s, settingsState != 0 ? 2 : 3)) == ListManager.getItemCount(s) && settingsState == 0)
            {
                settingsState = 1;
                WindowRegistry.clearInput();
            } else
            if(listResult <= -100)
            {
                settingsState = 0;
            } else
            if(listResult >= 10000)
            {
                settingsState = 0;
                result = 1;
            }
        }
        if(i == 2 || result != -1)
            if(settingsState == 0)
            {
                int row = ListManager.getSelected(s);
                // Confirming a row cycles its option and wraps to 0 after the last label; with 3
                // labels, value 2 becomes 0.
                if(settingValues[row] < menuOptionLabels[row].length - 1)
                    settingValues[row]++;
                else
                    settingValues[row] = 0;
            } else
            if(settingsState == 1)
            {
                byte selected;
                if((selected = MenuManager.getSelected(s)) == 0)
                {
                    // Music is touched only when setting 2 actually changed: value 1 calls reset,
                    // and any other value stops the music.
                    if(CopyerList.getSetting(2) != settingValues[2])
                    {
                        if(settingValues[2] == 1)
                            MusicPlayer.reset();
                        else
                            MusicPlayer.stopMusic();
                    }
                    // All 13 working values are committed together and then saved.
                    for(int k = 0; k < 13; k++)
                        CopyerList.setSetting(k, settingValues[k]);

                    CopyerList.saveSettings();
                    MenuManager.removeMenu(s, true);
                    return 0;
                }
                if(selected == 1)
                {
                    // Restore leaves the working copy and the menu unchanged for the caller to
                    // handle.
                    return 1;
                }
                if(selected == 2)
                {
                    // The return button discards the working copy without saving it.
                    MenuManager.removeMenu(s, true);
                    return 0;
                }
            }
        return -1;
    }

    /**
     * Draws the settings rows with a fixed height of 33, each with its label at the left and the
     * chosen option in brackets right-aligned 10 pixels from the edge, plus the button menu and a
     * scroll bar.
     */
    private static void drawGameSettings()
    {
        TipPanel.drawWindow(14, originX + padding, originY + 10, panelWidth - 2 * padding, panelHeight2 - 20);
        String s = "gameset";
        MenuManager.renderMenu("gameset", settingsState == 1, true);
        short listX = ListManager.getList(s)[0];
        short listY = ListManager.getList(s)[1];
        short listW = ListManager.getList(s)[2];
        short listH = ListManager.getList(s)[3];
        ListManager.drawList(s, listX + listW + 8, listY, listH);
        short scrollY = ListManager.getList(s)[4];
        int clip[] = UiDraw.getClip();
        UiDraw.setClip(listX + 3, listY + 2, listW, listH);
        for(int i = 0; i < ListManager.getItemCount(s); i++)
        {
            int j;
            // Rows are culled with the same fixed 33-pixel height they are drawn with, not the row
            // size set in openGameSettings.
            if((j = ListManager.getItemOffset(s, i)) + 33 - scrollY <= 0 || j - scrollY > listH)
                continue;
            // Highlight colours and the overlay appear only while the option rows have focus.
            boolean flag = ListManager.getSelected(s) == i && settingsState == 0;
            TipPanel.drawWindow(15, listX + 3, (listY + j) - scrollY + 2, listW, 33);
            int rowY = listY - scrollY + j;
            UiDraw.drawText(menuLabelsNetwork[i], listX + 5, rowY + (33 - GameScreen.fontHeight) / 2, 0, flag ? 8321219 : GameScreen.palette[2]);
            UiDraw.drawText((new StringBuffer()).append("[").append(menuOptionLabels[i][settingValues[i]]).append("]").toString(), (listX + listW) - UiDraw.stringWidth((new StringBuffer()).append("[").append(menuOptionLabels[i][settingValues[i]]).append("]").toString()) - 10, rowY + (33 - GameScreen.fontHeight) / 2, 0, flag ? 16383799 : GameScreen.palette[2]);
            if(flag)
                TipPanel.drawWindow(16, listX + 3, (listY + j) - scrollY + 2, listW, 33);

        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(listX + 2, listY + listH + 5, 10, listW + 15, "", false);
    }

    /**
     * Rebuilds the register menu: three input rows, a checkbox and agreement link on one row, the
     * register button and the return button. It also resets the caret and the phase, and sets
     * lineHeight, which the login layout reads as well.
     */
    private static void layoutRegisterMenu()
    {
        blinkTick = 0;
        int titleHeight = GameScreen2.getTileY(4463, 0);
        int checkHeight = GameScreen2.getTileY(4466, 0);
        int checkWidth = GameScreen2.getTileX(4466, 0);
        int labelWidth = GameScreen2.getTileX(4420, 0);
        lineHeight = GameScreen2.getTileY(4434, 0);
        inputWidth = panelWidth - 2 * padding - labelWidth - UiDraw.stringWidth(LocaleStrings.localize(1554, "di_\u627e\u56de\u5bc6\u7801", null)) - 10;
        // The leftover panel height is split into ten gaps, e.g. (240 - 30 - 90 - 20 - 40 - 30) /
        // 10 = 3.
        regRowGap = (panelHeight2 - titleHeight - 3 * lineHeight - checkHeight - buttonHeight - footerHeight) / 10;
        String keys[] = {
            "regeditAccountInput", "regeditpasswordInput", "regeditpasswordagain", "regeditchoosebox", "yonghuxieyi", "regediting", "regeditreturn"
        };
        String labels[] = {
            "", "", "", "", LocaleStrings.localize(1626, "di_\u63d0\u793a\u540c\u610f\u5185\u5bb9", null), "\u6CE8\u518C", "\u8FD4\u56DE"
        };
        short imageIds[] = {
            -1, -1, -1, -1, -1, 4400, 4415
        };
        short pressedImageIds[] = {
            -1, -1, -1, -1, -1, 4400, 4415
        };
        MenuManager.removeMenu(regeditKey, true);
        MenuManager.addGroup(regeditKey);
        int y = originY + 3 * regRowGap + titleHeight;
        int agreementWidth = UiDraw.stringWidth(LocaleStrings.localize(1374, "di_\u7528\u6237\u534f\u8bae", null));
        int agreeWidth = UiDraw.stringWidth(LocaleStrings.localize(1376, "di_\u540c\u610f", null));
        // The combined width of the two localized strings centres the checkbox-plus-text group
        // inside the wide button width.
        int agreeTotal = agreeWidth + agreementWidth;
        for(int i = 0; i < keys.length; i++)
            if(i < 3)
            {
                CommandQueue.addPositionedCommand(keys[i], 31, imageIds[i], pressedImageIds[i], labels[i], inputWidth);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - labelWidth - inputWidth) / 2 + labelWidth, y);
                y += regRowGap + lineHeight;
            } else
            if(i == 3)
            {
                CommandQueue.addSimpleCommand(keys[i], checkWidth, checkHeight);
                // The checkbox offset is (buttonWidth2 - checkWidth - agreeTotal) / 2, e.g. (200 -
                // 20 - 100) / 2 = 40 from the wide button's left edge.
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth2) / 2 + (buttonWidth2 - checkWidth - agreeTotal) / 2, y);
            } else
            if(i == 4)
            {
                // The agreement item's hit area matches its text width and sits after the checkbox
                // and the first text; y advances only after it, so items 3 and 4 share a row.
                CommandQueue.addSimpleCommand(keys[i], agreementWidth, GameScreen.fontHeight + 2);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth2) / 2 + (buttonWidth2 - checkWidth - agreeTotal) / 2 + checkWidth + agreeWidth, y);
                y += regRowGap + checkHeight;
            } else
            if(i == 5)
            {
                CommandQueue.addPositionedCommand(keys[i], 29, imageIds[i], pressedImageIds[i], labels[i], buttonWidth2);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth2) / 2, y);
                y += regRowGap + buttonHeight;
            } else
            {
                CommandQueue.addPositionedCommand(keys[i], 28, imageIds[i], pressedImageIds[i], labels[i], buttonWidth);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth) / 2, y);
            }

        // Every rebuild restarts the register phase at 0 and resets regCountdown to the localized
        // string 1572.
        regPhase = 0;
        accountLengthText = LocaleStrings.localize(1572, "di_\u8D26\u53F7\u957F\u5EA6", null);
    }

/*
 * Builds, lays out and draws three login-flow panels: a registration page, a real-name form with
 * two text fields, and a role-creation screen with avatar arrows, gender toggles, a name field and
 * buttons. All state is static and shared: the centred panel origin and sizes, the typed strings,
 * the menu keys used with MenuManager, and a blink counter that both cursor-drawing methods
 * advance. initRealNameForm must run before runRealNameInput and drawRealNameForm, because it
 * builds fcmBounds and the menu group they read. initRoleScreen computes panelBounds, nameRect and
 * avatarRect before calling layoutRoleButtons, which places its menu items from them;
 * updateRoleScreen then handles input each frame. Text typed into WindowRegistry input windows is
 * copied back into these fields only when it is non-empty.
 */
    /**
     * Draws the registration panel each frame: the menu, the three row icons, the scrolling length
     * hint, the wrapped info text, the three input values with a blinking cursor, and the
     * agreement checkbox line.
     */
    private static void drawRegisterPage(){
    	TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		String[] regeditItemIds={"regeditAccountInput","regeditpasswordInput","regeditpasswordagain","regeditchoosebox","regediting","regeditreturn","regeditGuest","regeditIntrodution"};
		MenuManager.renderMenu(regeditKey, true, false);
		// The icons are centred using the width of image 4420 plus rowGap: x = originX +
		// (panelWidth - w - rowGap)/2.
		int w=GameScreen2.getTileX(4420, 0);
		
		GameScreen2.drawImage(4420, originX+(panelWidth-w-inputWidth)/2, MenuManager.getItemY(regeditKey, regeditItemIds[0])+3, 0);
		GameScreen2.drawImage(4416, originX+(panelWidth-w-inputWidth)/2, MenuManager.getItemY(regeditKey, regeditItemIds[1])+3, 0);
		GameScreen2.drawImage(4421, originX+(panelWidth-w-inputWidth)/2, MenuManager.getItemY(regeditKey, regeditItemIds[2])+3, 0);
		
		// Scrolling is turned on only when the hint is wider than the text area less 8 pixels,
		// that is, panelWidth - 28.
		ScrollTextManager.showScrollText("regeditStrTip", accountLengthText, originX+10, originY+regRowGap+3, panelWidth-20, UiDraw.stringWidth(accountLengthText) > panelWidth-20-8, 0xdeb887);
	    UiDraw.setColor(GameScreen.palette[0]);
		// When the timer reports state 3, lastUpdateTime is moved to now, which restarts the
		// two-unit interval measured from it.
		int state=ImageCache.updateTimer(infoPanelKey, 2L, lastUpdateTime);
		if(state == 3){
			lastUpdateTime = GameStateMachine.getElapsed();
		}
		short[] infoPanel=ImageCache.getEntry(infoPanelKey);
		// Entry 5 of the info panel is its height. The wrapped hint is given a range that ends
		// footerHeight + regRowGap below the return button's top and starts that height above it.
		int infoPanelH=infoPanel[5];
		UiDraw.getWrappedTextBottom(hintText, originX+(panelWidth-buttonWidth2)/2, MenuManager.getItemY(regeditKey, regeditItemIds[5])+footerHeight+regRowGap-infoPanelH, originX+(panelWidth-buttonWidth2)/2, MenuManager.getItemY(regeditKey, regeditItemIds[5])+footerHeight+regRowGap, buttonWidth2, 4*GameScreen.fontHeight);	
		
		String accountTextTemp=accountText;
		// A non-empty password always shows six asterisks whatever its length, and an empty one
		// shows as empty. The cursor is therefore placed after the mask, not after the real text.
		String pwTextTemp		=defaultKey.length()>0?"******":defaultKey;
		String pwTextAgainTemp	=confirmText.length()>0?"******":confirmText;
		
		// blinking text cursor in the focused input field
		blinkTick++;
		// The cursor shows only while one of items 0 to 3 is selected and blinkTick % 40 < 20,
		// which gives 20 frames on and 20 off. The reset check runs only in the on phase, so the
		// first reset to 0 happens at 320, because 301 to 319 fall in the off phase.
		if((MenuManager.getSelected(regeditKey) == 0 || MenuManager.getSelected(regeditKey) == 1 || MenuManager.getSelected(regeditKey) == 2 || MenuManager.getSelected(regeditKey) == 3) && blinkTick % 40 < 20) {
			if(blinkTick > 300) {
				blinkTick = 0;
			}
			// Item 3, the checkbox, keeps w1 = 0, so its cursor sits 5 pixels from the item's left
			// edge.
			for(int i1 = 0;i1< 4;i1++){
				if(i1 == MenuManager.getSelected(regeditKey)){			
					int w1=0;
					if(i1 == 1){
						w1 = UiDraw.stringWidth(pwTextTemp);
					}else if(i1 == 2){
						w1 = UiDraw.stringWidth(pwTextAgainTemp);
					}else if(i1 == 0){
						w1 = UiDraw.stringWidth(accountTextTemp);
					}							
					// The cursor is centred vertically in the height of tile 4434, the same tile
					// initRoleScreen uses to set lineHeight.
					UiDraw.drawText("|", MenuManager.getItemX(regeditKey, regeditItemIds[i1])+5+w1, MenuManager.getItemY(regeditKey, regeditItemIds[i1])+(GameScreen2.getTileY(4434,0)-UiDraw.getFontHeight())/2, 0);	
				}
			}
		}
		// The values are centred vertically using lineHeight, which only initRoleScreen sets in
		// this class.
		UiDraw.drawText(accountTextTemp, MenuManager.getItemX(regeditKey, regeditItemIds[0])+5, MenuManager.getItemY(regeditKey, regeditItemIds[0])+(lineHeight-GameScreen.fontHeight)/2, 0, GameScreen.palette[0]);
		UiDraw.drawText(pwTextTemp,	   MenuManager.getItemX(regeditKey, regeditItemIds[1])+5, MenuManager.getItemY(regeditKey, regeditItemIds[1])+(lineHeight-GameScreen.fontHeight)/2, 0, GameScreen.palette[0]);
		UiDraw.drawText(pwTextAgainTemp, MenuManager.getItemX(regeditKey, regeditItemIds[2])+5, MenuManager.getItemY(regeditKey, regeditItemIds[2])+(lineHeight-GameScreen.fontHeight)/2, 0, GameScreen.palette[0]);
		GameScreen2.drawImage(4466, MenuManager.getItemX(regeditKey, regeditItemIds[3]), MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0);
		final String s=LocaleStrings.localize(1376, "di_\u540c\u610f", null);
		String s2=LocaleStrings.localize(1374, "di_\u7528\u6237\u534f\u8bae", null);
		UiDraw.drawText(s, MenuManager.getItemX(regeditKey, regeditItemIds[3])+GameScreen2.getTileX(4466, 0)+5, MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0, 0xff7f50);
		// The agreement link turns red while item 4 is selected. The underline below is drawn in
		// the same colour, starting after the width of s and spanning the width of s2.
		UiDraw.drawText(s2, MenuManager.getItemX(regeditKey, regeditItemIds[3])+UiDraw.stringWidth(s)+GameScreen2.getTileX(4466, 0)+5, MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0, MenuManager.getSelected(regeditKey) == 4?0xff0000:GameScreen.palette[0]);
		
		int xTemp=MenuManager.getItemX(regeditKey, regeditItemIds[3])+GameScreen2.getTileX(4466, 0)+5;
		int yTemp=MenuManager.getItemY(regeditKey, regeditItemIds[3]);
		if(MenuManager.getSelected(regeditKey)==4){
			UiDraw.setColor(0xff0000);
		}else{
			UiDraw.setColor(GameScreen.palette[0]);
		}
		UiDraw.drawLine(xTemp+UiDraw.stringWidth(s), yTemp+GameScreen.fontHeight, xTemp+UiDraw.stringWidth(s)+UiDraw.stringWidth(s2), yTemp+GameScreen.fontHeight);	
		// When showHint is true, image 4465 is drawn over the checkbox image at the same spot.
		if(showHint){
			GameScreen2.drawImage(4465, MenuManager.getItemX(regeditKey, regeditItemIds[3]), MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0);
		}
	
	}
	public static void setResultCode(final byte resultCode) {
        LoginScreen.resultCode = 1;
    }
	/**
	 * Returns the stored result code, which is 0 until setResultCode runs.
	 */
	public static byte getResultCode(){
		return LoginScreen.resultCode;
	}
	/**
	 * Builds the real-name form. It centres a box half the screen wide and six font lines plus
	 * extraHeight tall; with an 800x480 screen, fontHeight 16 and extraHeight 20, that gives a
	 * 400x116 box at (200, 182) and a 200-pixel field width. It then rebuilds the fcmListKey menu
	 * with two fields and two buttons. Removing the menu before adding the group lets repeated
	 * calls replace the items instead of adding to them.
	 */
	public static void initRealNameForm() {
        LoginScreen.realNameTitle = LocaleStrings.localize(1573, "di_\u771f\u5b9e\u59d3\u540d", null) + "\uff1a";
        final int height = GameScreen.fontHeight * 6 + GameScreen.margin;
        final int width2 = GameScreen.screenWidth / 2;
        final short x2 = (short)((GameScreen.screenWidth - width2) / 2);
        final short x3 = (short)((GameScreen.screenHeight - height) / 2);
        final int width3 = width2;
        final int height2 = height;
        LoginScreen.fcmBounds = new short[] { x2, x3, (short)width3, (short)height2 };
        LoginScreen.fcmFieldWidth = LoginScreen.fcmBounds[2] / 2;
        final String s = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        final int w1 = UiDraw.stringWidth(s);
        final int height4 = TipPanel.measureText(LoginScreen.realNameTitle, LoginScreen.fcmBounds[2] - 10);
        MenuManager.removeMenu(LoginScreen.fcmListKey, true);
        MenuManager.addGroup(LoginScreen.fcmListKey);
        final String[] array = { "FCMName", "FCMId", "sureFCM", "returnFCM" };
        final short[] array2 = { -1, -1, -1, -1 };
        final String[] array3 = { "\u59d3\u540d", "\u8eab\u4efd\u8bc1\u53f7\u7801", "\u63d0\u4ea4", "\u8fd4\u56de" };
        CommandQueue.addSimpleCommand(array[0], LoginScreen.fcmFieldWidth, GameScreen.fontHeight);
        CommandQueue.addSimpleCommand(array[1], LoginScreen.fcmFieldWidth, GameScreen.fontHeight);
        CommandQueue.addPositionedCommand(array[2], 8, array2[2], array2[2], array3[2], GameScreen.buttonWidth);
        CommandQueue.addPositionedCommand(array[3], 8, array2[3], array2[3], array3[3], GameScreen.buttonWidth);
        // The first field starts below the wrapped title's height plus one and a half font lines.
        // The second field is fontHeight + 10 lower, and both buttons sit two font lines less 4
        // pixels below that.
        int n2 = LoginScreen.fcmBounds[1] + height4 + GameScreen.fontHeight + GameScreen.fontHeight / 2;
        // The name field is pushed right by the width of its label plus the width of string 2043.
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[0], LoginScreen.fcmBounds[0] + 5 + UiDraw.stringWidth(LocaleStrings.localize(1575, "di_\u59d3\u540d", null) + "\uff1a") + w1, n2);
        n2 += (GameScreen.fontHeight + 10);
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[1], LoginScreen.fcmBounds[0] + 5 + UiDraw.stringWidth(LocaleStrings.localize(1578, "di_\u8eab\u4efd\u8bc1", null) + "\uff1a"), n2);
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[2], LoginScreen.fcmBounds[0] + 2, n2 + (GameScreen.fontHeight * 2 - 4));
        // The return button is right-aligned, 2 pixels inside the box edge, and the submit button
        // is 2 pixels inside the left edge.
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[3], LoginScreen.fcmBounds[0] + LoginScreen.fcmBounds[2] - 2 - GameScreen.buttonWidth, n2 + (GameScreen.fontHeight * 2 - 4));
    }

    /**
     * Handles one frame of form input. It returns the selected index when a button item is
     * confirmed; otherwise it returns -1, including when a field's input window was opened.
     */
    public static int runRealNameInput() {
        int actionState;
        String s;
        // When no action is pending, a polled menu id ending in "2" is treated as a confirm
        // (action state 2).
        if ((actionState = TipPanel.getActionState()) == 0 && !(s = MenuManager.pollSelection(LoginScreen.fcmListKey, 3)).endsWith("1") && s.endsWith("2")) {
            actionState = 2;
        }
        if (actionState == 2) {
            // Confirming field 0 or field 1 opens a text-input window seeded with that field's
            // current value, and does not return the index.
            if (MenuManager.getSelected(LoginScreen.fcmListKey) == 0) {
                WindowRegistry.addWindowOfType(0, "FCMNameinput", LocaleStrings.localize(1575, "di_\u59d3\u540d", null), LoginScreen.fcmInputs[0], 0, 1, 20, 0, false);
            }
            else {
                if (MenuManager.getSelected(LoginScreen.fcmListKey) != 1) {
                    return MenuManager.getSelected(LoginScreen.fcmListKey);
                }
                WindowRegistry.addWindowOfType(0, "FCMIdinput", LocaleStrings.localize(1578, "di_\u8eab\u4efd\u8bc1", null), LoginScreen.fcmInputs[1], 0, 18, 18, 3, false);
            }
        }
        return -1;
    }

    /**
     * Draws the real-name form each frame and first copies back any input-window text. Empty
     * window text leaves the stored value as it is, so a field cannot be cleared this way.
     */
    public static void drawRealNameForm() {
        final String windowText = WindowRegistry.getWindowText("FCMNameinput");
        if (!windowText.equals("")) {
            LoginScreen.fcmInputs[0] = windowText;
        }
        final String windowText2 = WindowRegistry.getWindowText("FCMIdinput");
        if (!windowText2.equals("")) {
            LoginScreen.fcmInputs[1] = windowText2;
        }
        final String[] array = { "FCMName", "FCMId", "sureFCM", "returnFCM" };
        TipPanel.drawWindow(4, LoginScreen.fcmBounds[0], LoginScreen.fcmBounds[1], LoginScreen.fcmBounds[2], LoginScreen.fcmBounds[3]);
        // The inner window is inset by 2 pixels on each side and shortened by extraHeight, which
        // leaves room at the bottom for the buttons.
        TipPanel.drawWindow(5, LoginScreen.fcmBounds[0] + 2, LoginScreen.fcmBounds[1] + 2, LoginScreen.fcmBounds[2] - 4, LoginScreen.fcmBounds[3] - 4 - GameScreen.margin);
        UiDraw.getWrappedTextBottom(LoginScreen.realNameTitle, LoginScreen.fcmBounds[0] + 10, LoginScreen.fcmBounds[1] + GameScreen.fontHeight, LoginScreen.fcmBounds[0] + 10, LoginScreen.fcmBounds[1] + GameScreen.fontHeight, LoginScreen.fcmBounds[2] - 10, LoginScreen.fcmBounds[3]);
        MenuManager.renderMenu(LoginScreen.fcmListKey, true, false);
        final String s = LocaleStrings.localize(1574, "di_\u59d3", null);
        final String s2 = LocaleStrings.localize(1584, "di_\u540d", null) + "\uff1a";
        final String s3 = LocaleStrings.localize(1578, "di_\u8eab\u4efd\u8bc1", null) + "\uff1a";
        // The name label is drawn in two pieces: s at the left margin, then s2 offset by the width
        // of string 1575.
        UiDraw.drawText(s, LoginScreen.fcmBounds[0] + 10, MenuManager.getItemY(LoginScreen.fcmListKey, array[0]), 0, GameScreen.palette[0]);
        UiDraw.drawText(s2, LoginScreen.fcmBounds[0] + 10 + UiDraw.stringWidth(LocaleStrings.localize(1575, "di_\u59d3\u540d", null)), MenuManager.getItemY(LoginScreen.fcmListKey, array[0]), 0, GameScreen.palette[0]);
        UiDraw.drawText(s3, LoginScreen.fcmBounds[0] + 10, MenuManager.getItemY(LoginScreen.fcmListKey, array[1]), 0, GameScreen.palette[0]);
        // Each field gets an underline fcmFieldWidth long, fontHeight - 2 pixels below the item's
        // top.
        UiDraw.drawLine(MenuManager.getItemX(LoginScreen.fcmListKey, array[0]), MenuManager.getItemY(LoginScreen.fcmListKey, array[0]) + GameScreen.fontHeight - 2, MenuManager.getItemX(LoginScreen.fcmListKey, array[0]) + LoginScreen.fcmFieldWidth, MenuManager.getItemY(LoginScreen.fcmListKey, array[0]) + GameScreen.fontHeight - 2);
        UiDraw.drawLine(MenuManager.getItemX(LoginScreen.fcmListKey, array[1]), MenuManager.getItemY(LoginScreen.fcmListKey, array[1]) + GameScreen.fontHeight - 2, MenuManager.getItemX(LoginScreen.fcmListKey, array[1]) + LoginScreen.fcmFieldWidth, MenuManager.getItemY(LoginScreen.fcmListKey, array[1]) + GameScreen.fontHeight - 2);
        ++LoginScreen.blinkTick;
        // The blink uses the same 20-on/20-off rule and reset as the registration page, and the
        // same blinkTick.
        if ((MenuManager.getSelected(LoginScreen.fcmListKey) == 0 || MenuManager.getSelected(LoginScreen.fcmListKey) == 1) && LoginScreen.blinkTick % 40 < 20) {
            if (LoginScreen.blinkTick > 300) {
                LoginScreen.blinkTick = 0;
            }
            final byte selected = MenuManager.getSelected(LoginScreen.fcmListKey);
            // The selected index, 0 or 1 here, picks both the item id and the text whose width
            // places the cursor.
            UiDraw.drawText("|", MenuManager.getItemX(LoginScreen.fcmListKey, array[selected]) + UiDraw.stringWidth(LoginScreen.fcmInputs[selected]), MenuManager.getItemY(LoginScreen.fcmListKey, array[selected]), 0);
        }
        UiDraw.drawText(LoginScreen.fcmInputs[0], MenuManager.getItemX(LoginScreen.fcmListKey, array[0]), MenuManager.getItemY(LoginScreen.fcmListKey, array[0]), 0, GameScreen.palette[0]);
        UiDraw.drawText(LoginScreen.fcmInputs[1], MenuManager.getItemX(LoginScreen.fcmListKey, array[1]), MenuManager.getItemY(LoginScreen.fcmListKey, array[1]), 0, GameScreen.palette[0]);
    }
    /**
     * Registers the "treaty" viewport in ImageCache. Its content width is panelWidth2 - 25 and its
     * content height is the text's measured wrapped height; the text itself is only measured here.
     * The old entry is removed first, so calling this again replaces it.
     */
    private static void showTreatyDialog(final String s) {
        final String s2 = "treaty";
        ImageCache.removeEntry("treaty");
        ImageCache.addEntry(s2, new short[] { (short)(LoginScreen.originX + LoginScreen.padding + 5), (short)(LoginScreen.originY + 10 + 5), (short)(LoginScreen.panelWidth2 - 5), (short)(LoginScreen.panelHeight - 20 - LoginScreen.buttonHeight2 - 5) });
        final int measureText = TipPanel.measureText(s, LoginScreen.panelWidth2 - 25);
        ImageCache.setSize(s2, LoginScreen.panelWidth2 - 25, measureText);
    }

    /**
     * Restores the role-creation defaults. The empty loop keeps calling MathUtil.randomBelow(7) until
     * the result is at least 4, which leaves buttonIndex in the range tied to genderChoices[0],
     * set true below.
     */
    private static void resetRoleState() {
        LoginScreen.roleName = "";
        LoginScreen.countryName = LocaleStrings.localize(1958, "di_\u56fd\u6c49", null);
        for (LoginScreen.buttonIndex = MathUtil.randomBelow(7); LoginScreen.buttonIndex < 4; LoginScreen.buttonIndex = MathUtil.randomBelow(7)) {}
        LoginScreen.countryId = 1L;
        LoginScreen.genderChoices[0] = true;
        LoginScreen.genderChoices[1] = false;
    }

    /**
     * Lays out the role-creation screen and must run before updateRoleScreen. When hasCredentials
     * is set, password must have at least two characters, because substring(0, 2) throws
     * otherwise.
     */
    private static void initRoleScreen() {
        String format = "";
        if (LoginScreen.hasCredentials) {
            format = LocaleStrings.localize(1579, "re_\u5bc6\u4fdd\u8d44\u6599", new String[][]{{"\u541b\u4e3b\u540d", LoginScreen.accountName2}, { "\u5bc6\u7801", LoginScreen.password.substring(0, 2) + "***" }});
        }
        final int measureText = TipPanel.measureText(format, LoginScreen.panelWidth - 2 * LoginScreen.padding);
        setPanelSize(LoginScreen.panelWidth + 55, 240 + measureText);
        LoginScreen.indent = LoginScreen.panelWidth / 24;
        LoginScreen.blinkTick = 0;
        GameScreen2.getTileY(4464, 0);
        int n;
        // In the large-screen mode, the avatar area height n is the large button tile's height
        // plus two font lines, and the panel grows by how much that exceeds the default. Otherwise
        // n is 3/8 of panelHeight2, for example 90 for 240.
        if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
            final int b = GameScreen2.getTileY(LoginScreen.buttonIdsLarge[0], 0);
            n = b + 2 * GameScreen.fontHeight;
            setPanelSize(LoginScreen.panelWidth + 40, LoginScreen.panelHeight2 + (n - 3 * LoginScreen.panelHeight2 / 8));
        }
        else {
            n = 3 * LoginScreen.panelHeight2 / 8;
        }
        // The leftover height is split into four gaps. For example, with panelHeight2 240, n 90,
        // fontHeight 16, buttonHeight 30 and footerHeight 20, the gap is (240-90-80-30-20)/4 = 5.
        LoginScreen.rowSpacing2 = (LoginScreen.panelHeight2 - n - 5 * GameScreen.fontHeight - LoginScreen.buttonHeight - LoginScreen.footerHeight) / 4;
        final int[] panelBounds = new int[4];
        panelBounds[0] = LoginScreen.originX + LoginScreen.padding + 10;
        // The avatar area is placed up from the panel bottom by three gaps, the button and footer
        // heights, and its own height n. It is inset padding + 10 on both sides.
        panelBounds[1] = LoginScreen.originY + LoginScreen.panelHeight2 - 3 * LoginScreen.rowSpacing2 - LoginScreen.buttonHeight - LoginScreen.footerHeight - n;
        panelBounds[2] = LoginScreen.panelWidth - 2 * (LoginScreen.padding + 10);
        panelBounds[3] = n;
        LoginScreen.panelBounds = panelBounds;

        LoginScreen.lineHeight = GameScreen2.getTileY(4434, 0);

        int buttonH = GameScreen2.getTileY(LoginScreen.buttonIds[0], 0);
        int avatarW = GameScreen2.getTileX(LoginScreen.buttonIds[0], 0);
        if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
            buttonH = GameScreen2.getTileY(LoginScreen.buttonIdsLarge[0], 0);
            avatarW = GameScreen2.getTileX(LoginScreen.buttonIdsLarge[0], 0);
        }
        final int b2 = GameScreen2.getTileY(4468, 0);
        final int b3 = GameScreen2.getTileX(4468, 0);
        // The two rectangles share a y that centres the arrow image (tile 4468) against the
        // avatar. (panelBounds[3] - buttonH - fontHeight)/2 gives the top of the
        // avatar-plus-caption block, and (buttonH - b2)/2 centres within it.
        final short[] nameRect = new short[4];
        nameRect[0] = (short)(LoginScreen.panelBounds[0] + 10);
        nameRect[1] = (short)(LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - buttonH - GameScreen.fontHeight) / 2 + (buttonH - b2) / 2);
        nameRect[2] = (short)b3;
        nameRect[3] = (short)b2;
        LoginScreen.nameRect = nameRect;
        final short[] avatarRect = new short[4];
        // The second rectangle starts after the first arrow and one avatar width, so the two
        // arrows flank the avatar image.
        avatarRect[0] = (short)(LoginScreen.panelBounds[0] + 10 + avatarW + b3);
        avatarRect[1] = (short)(LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - buttonH - GameScreen.fontHeight) / 2 + (buttonH - b2) / 2);
        avatarRect[2] = (short)b3;
        avatarRect[3] = (short)b2;
        LoginScreen.avatarRect = avatarRect;
        // layoutRoleButtons reads panelBounds, nameRect, avatarRect and indent, so it has to run
        // after they are assigned above.
        layoutRoleButtons();
        ListManager.removeList(LoginScreen.roleListKey);
        // The role list occupies the top of the panel, five font lines plus 3 pixels tall, one gap
        // below originY.
        LoginScreen.listBounds2 = new short[] { (short)(LoginScreen.originX + LoginScreen.padding), (short)(LoginScreen.originY + LoginScreen.rowSpacing2), (short)(LoginScreen.panelWidth - 2 * LoginScreen.padding - 10), (short)(5 * GameScreen.fontHeight + 3) };
        final int n2 = GameScreen.fontHeight - 2;
        ListManager.addList(LoginScreen.roleListKey, LoginScreen.listBounds2);
        ListManager.setItemSize(LoginScreen.roleListKey, n2);
        if (LoginScreen.hasCredentials) {
            ListManager.setItemSize(LoginScreen.roleListKey, n2);
        }
        // hintY is the wrapped height of the role prompt at the avatar area's width.
        LoginScreen.hintY = TipPanel.measureText(LocaleStrings.localize(1581, "di_\u8bf7\u8bbe\u89d2\u8272", null), LoginScreen.panelBounds[2]);
        ListManager.setItemSize(LoginScreen.roleListKey, LoginScreen.hintY);
        // This restores the menu selection remembered in roleIndex by updateRoleScreen.
        MenuManager.setSelected(LoginScreen.createRoleKey, LoginScreen.roleIndex);
        LoginScreen.deadline = GameStateMachine.getElapsed() + 5000L;
        // Setting this to 1 turns on the input-handling branch of updateRoleScreen.
        LoginScreen.nextState2 = 1;
    }

    /**
     * Runs one frame of role-creation input. While a tip is visible it only waits for that
     * dialog's result. In state 1 it handles the arrows, keys and menu; in state 5 it resends the
     * country request. It returns the menu index for choices 2 to 7 other than 2, 3 and 4, such as
     * entering the game, and returns -1 otherwise.
     */
    private static int updateRoleScreen() {
        if (TipPanel.tipVisible) {
            if (TipPanel.pollDialogResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        }
        else if (LoginScreen.nextState2 == 1) {
            final String windowText2;
            // Non-empty text from the name input window replaces roleName, which includes a name
            // produced by randomRoleName.
            if (!(windowText2 = WindowRegistry.getWindowText("RoleNameInput")).equals("")) {
                LoginScreen.roleName = windowText2;
            }

            byte choice;
            // A hit on either arrow sets choice to -1 and leaves the block, so key and menu
            // handling are skipped for that frame.
            selection: {
                int n;
                if ((n = TipPanel.getActionState()) == 0) {
                    // left arrow: previous avatar within the chosen gender's range
                    if (WindowRegistry.fillRect(1, LoginScreen.nameRect[0], LoginScreen.nameRect[1], LoginScreen.nameRect[2], LoginScreen.nameRect[3])) {
                        if (LoginScreen.genderChoices[0]) {
                            // With genderChoices[0] the index stays in 4..7, and with
                            // genderChoices[1] in 0..3. For example, 5 goes to 4 on the first left
                            // press and stays 4 on the next.
                            if (LoginScreen.buttonIndex > 4) {
                                --LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex > 0) {
                            --LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                        choice = -1;
                        break selection;
                    }
                    // right arrow: next avatar within the chosen gender's range
                    if (WindowRegistry.fillRect(1, LoginScreen.avatarRect[0], LoginScreen.avatarRect[1], LoginScreen.avatarRect[2], LoginScreen.avatarRect[3])) {
                        if (LoginScreen.genderChoices[0]) {
                            if (LoginScreen.buttonIndex < LoginScreen.buttonIds.length - 1) {
                                ++LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex < 3) {
                            ++LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                        choice = -1;
                        break selection;
                    }
                    // Keys 8 and 4 repeat the right-arrow and left-arrow steps with the same
                    // bounds, but they do not skip the menu poll that follows.
                    if (WindowRegistry.isKeyPressed(8)) {
                        if (LoginScreen.genderChoices[0]) {
                            if (LoginScreen.buttonIndex < LoginScreen.buttonIds.length - 1) {
                                ++LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex < 3) {
                            ++LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                    }
                    else if (WindowRegistry.isKeyPressed(4)) {
                        if (LoginScreen.genderChoices[0]) {
                            if (LoginScreen.buttonIndex > 4) {
                                --LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex > 0) {
                            --LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                    }
                    final String id = MenuManager.pollSelection(LoginScreen.createRoleKey, 3);
                    LoginScreen.roleIndex = MenuManager.getSelected(LoginScreen.createRoleKey);
                    if (id.endsWith("2")) {
                        n = 2;
                    }
                }
                // Item 2 is the name field. Confirming it opens the input window seeded with
                // roleName instead of returning an index.
                if (n == 2) {
                    if (MenuManager.getSelected(LoginScreen.createRoleKey) != 2) {
                        choice = MenuManager.getSelected(LoginScreen.createRoleKey);
                    }
                    else {
                        WindowRegistry.addWindowOfType(0, "RoleNameInput", LocaleStrings.localize(1603, "di_\u89d2\u8272\u540d", null), LoginScreen.roleName, 0, 2, 10, 3, false);
                        choice = -1;
                    }
                }
                else {
                    choice = -1;
                }
            }
            if (choice == 0) {
                LoginScreen.genderChoices[0] = true;
                LoginScreen.genderChoices[1] = false;
                // Choice 0 selects gender entry 0. The empty loop redraws MathUtil.randomBelow(8)
                // until it is at least 4, matching that entry's 4..7 range.
                for (LoginScreen.buttonIndex = MathUtil.randomBelow(8); LoginScreen.buttonIndex < 4; LoginScreen.buttonIndex = MathUtil.randomBelow(8)) {}
            }
            else if (choice == 1) {
                LoginScreen.genderChoices[0] = false;
                LoginScreen.genderChoices[1] = true;
                // Choice 1 selects gender entry 1 and takes buttonIndex straight from
                // MathUtil.randomBelow(4).
                LoginScreen.buttonIndex = MathUtil.randomBelow(4);
            }
            else if (choice == 3) {
                randomRoleName();
            }
            else {
                if (choice != 4) {
                    return choice;
                }
                // If the prompt still equals its initial text, a type-0 notice is shown and
                // nothing is sent. Otherwise a type-1 dialog is shown, countryState2 is reset, and
                // the country data request is made.
                if (LoginScreen.countryPrompt.equals(LocaleStrings.localize(1580, "di_\u8bf7\u9009\u62e9", null))) {
                    TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1627, "di_\u63d0\u793a\u5148\u9009\u533a\u670d", null), (byte)0);
                }
                else {
                    TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1594, "di_\u56fd\u5bb6\u6570\u636e", null), (byte)0);
                    LoginScreen.countryState2 = 0;
                    requestCountryData(1, 3);
                }
            }
        }
        else if (LoginScreen.nextState2 == 5 && TipPanel.checkTipResult() == 0) {
            LoginScreen.loginMode = 0;
            sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
            TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1611, "di_\u8054\u7f51\u52a0\u56fd\u5931\u8d25", null), (byte)0);
        }
        return -1;
    }

    // builds a random role name from up to three word parts
    private static void randomRoleName() {
        final String[] type1Items = StringTable.getType1Items();
        final String[] type2Items = StringTable.getType2Items();
        final String[] type3Items = StringTable.getType3Items();
        final String[] type4Items = StringTable.getType4Items();
        final String[] array3 = new String[3];
        // The first part always comes from the type-1 list. Each index comes from
        // MathUtil.randomBelow on that list's count, so it must stay below the array's length.
        array3[0] = type1Items[MathUtil.randomBelow(StringTable.countOfType((byte)1))];
        // Avatars 4 and up draw the second part from type 2 or type 4, and lower avatars from type
        // 3 or type 4, with one MathUtil.randomBelow(2) draw deciding between them.
        if (LoginScreen.buttonIndex >= 4) {
            if (MathUtil.randomBelow(2) == 0) {
                array3[1] = type2Items[MathUtil.randomBelow(StringTable.countOfType((byte)2))];
            }
            else {
                array3[1] = type4Items[MathUtil.randomBelow(StringTable.countOfType((byte)4))];
            }
        }
        else if (LoginScreen.buttonIndex < 4) {
            if (MathUtil.randomBelow(2) == 0) {
                array3[1] = type3Items[MathUtil.randomBelow(StringTable.countOfType((byte)3))];
            }
            else {
                array3[1] = type4Items[MathUtil.randomBelow(StringTable.countOfType((byte)4))];
            }
        }
        // The third part is added only when MathUtil.randomBelow(5) is at most 3, using the same
        // pools as the second part; otherwise it is empty.
        if (MathUtil.randomBelow(5) <= 3) {
            if (LoginScreen.buttonIndex >= 4) {
                if (MathUtil.randomBelow(2) == 0) {
                    array3[2] = type2Items[MathUtil.randomBelow(StringTable.countOfType((byte)2))];
                }
                else {
                    array3[2] = type4Items[MathUtil.randomBelow(StringTable.countOfType((byte)4))];
                }
            }
            else if (LoginScreen.buttonIndex < 4) {
                if (MathUtil.randomBelow(2) == 0) {
                    array3[2] = type3Items[MathUtil.randomBelow(StringTable.countOfType((byte)3))];
                }
                else {
                    array3[2] = type4Items[MathUtil.randomBelow(StringTable.countOfType((byte)4))];
                }
            }
        }
        else {
            array3[2] = "";
        }
        LoginScreen.roleName = array3[0] + array3[1] + array3[2];
        // This removal is paired with the copy in updateRoleScreen, which overwrites roleName only
        // when that window yields non-empty text.
        WindowRegistry.removeWindow("RoleNameInput");
    }

    /**
     * Sets countryName and countryId together; resetRoleState restores both to their defaults.
     */
    private static void setCountry(final String countryName, final long countryId) {
        LoginScreen.countryName = countryName;
        LoginScreen.countryId = countryId;
    }

    /**
     * Rebuilds the createRoleKey menu. The item order matters because updateRoleScreen treats
     * indices 0 and 1 as gender toggles, 2 as the name field, 3 as random name and 4 as the
     * country step, and returns the others. The two image-id arrays are identical.
     */
    private static void layoutRoleButtons() {
        final String[] array = { "choosewoman", "chooseman", "RoleNameInput", "ramonRoleName", "changeServiceCreate", "ChangeCountry", "createReturn", "EneterGame" };
        final String[] array2 = { "\u5973", "\u7537", "", "\u968f\u673a", "\u5207\u6362", "\u9009\u62e9\u670d\u52a1\u5668", "\u5207\u6362\u8d26\u53f7", "\u8fdb\u5165\u6e38\u620f" };
        final short[] array3 = { -1, -1, -1, 4408, 4404, 4409, 4405, 4399 };
        final short[] array4 = { -1, -1, -1, 4408, 4404, 4409, 4405, 4399 };
        MenuManager.removeMenu(LoginScreen.createRoleKey, true);
        MenuManager.addGroup(LoginScreen.createRoleKey);
        // The vertical gap n is the avatar area height less three footer heights, divided by four.
        final int n = (LoginScreen.panelBounds[3] - 3 * LoginScreen.footerHeight) / 4;
        int n2 = LoginScreen.panelBounds[1] + n;
        final String localize = LocaleStrings.localize(1604, "di_\u541b\u4e3b\u540d", null);
        final int n3 = LoginScreen.avatarRect[0] + LoginScreen.avatarRect[2] + LoginScreen.indent + UiDraw.stringWidth(localize) + 5;
        final int nameWidth;
        // maxNameWidth is the avatar area width minus the field's offset inside it (arrow
        // rectangle, indent, label and 5 pixels), then minus buttonWidth3 and two 5-pixel gaps.
        // This keeps the name field and one button on the same row.
        LoginScreen.maxNameWidth = nameWidth = LoginScreen.panelBounds[2] - (LoginScreen.avatarRect[0] + LoginScreen.avatarRect[2] + LoginScreen.indent + UiDraw.stringWidth(localize) + 5 - LoginScreen.panelBounds[0]) - 5 - LoginScreen.buttonWidth3 - 5;
        int n4 = n3;
        final int w = GameScreen2.getTileX(4466, 0);
        final int h = GameScreen2.getTileY(4466, 0);
        int h2 = GameScreen2.getTileY(LoginScreen.buttonIds[0], 0);
        // The gender toggles end 7 pixels before the right arrow's right edge, leaving room for
        // two labels and two checkboxes. In the large mode they instead start 3 pixels after the
        // left arrow. Their y, n6, is just below the avatar image.
        int n5 = LoginScreen.nameRect[0] + (LoginScreen.avatarRect[0] + LoginScreen.avatarRect[2] - LoginScreen.nameRect[0] - w * 2 - 5 - 2 * UiDraw.stringWidth(LocaleStrings.localize(221, "di_\u7537", null))) - 7;
        int n6 = LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - h2 - GameScreen.fontHeight) / 2 + h2;
        if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
            h2 = GameScreen2.getTileY(LoginScreen.buttonIdsLarge[0], 0);
            n5 = LoginScreen.nameRect[0] + LoginScreen.nameRect[2] + 3;
            n6 = LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - h2 - GameScreen.fontHeight) / 2 + h2;
        }
        for (int i = 0; i < array2.length; ++i) {
            if (i < 2) {
                CommandQueue.addSimpleCommand(array[i], w, h);
                // Each checkbox follows its own label: x = n5 + (i+1)*labelWidth + i*(w+5).
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], n5 + (i + 1) * UiDraw.stringWidth(LocaleStrings.localize(221, "di_\u7537", null)) + i * (w + 5), n6);
            }
            else if (i == 2) {
                CommandQueue.addPositionedCommand(array[i], 31, array3[i], array4[i], array2[i], nameWidth);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], n3, n2);
                // n4 moves past the name field, so items 3 and 4 share its x.
                n4 += nameWidth + 5;
            }
            else if (i >= 3 && i < 5) {
                CommandQueue.addPositionedCommand(array[i], 28, array3[i], array4[i], array2[i], LoginScreen.buttonWidth3);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], n4, n2);
                // Item 3 sits on the name field's row. After it, n2 drops one gap plus
                // buttonHeight2, so item 4 lands directly below it.
                n2 += n + LoginScreen.buttonHeight2;
            }
            else if (i == 5) {
                // Items 5 and 6 share one row, one gap below the avatar area, offset left and
                // right by half of buttonWidth2 from centre. For example, with panelWidth 360,
                // buttonWidth 100 and buttonWidth2 120, they sit at originX+70 and originX+190.
                n2 = LoginScreen.panelBounds[1] + LoginScreen.panelBounds[3] + LoginScreen.rowSpacing2;
                CommandQueue.addPositionedCommand(array[i], 28, array3[i], array4[i], array2[i], LoginScreen.buttonWidth);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], LoginScreen.originX + (LoginScreen.panelWidth - LoginScreen.buttonWidth) / 2 - LoginScreen.buttonWidth2 / 2, n2);
            }
            else if (i == 6) {
                CommandQueue.addPositionedCommand(array[i], 28, array3[i], array4[i], array2[i], LoginScreen.buttonWidth);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], LoginScreen.originX + (LoginScreen.panelWidth - LoginScreen.buttonWidth) / 2 + LoginScreen.buttonWidth2 / 2, n2);
                n2 += LoginScreen.rowSpacing2 + LoginScreen.footerHeight;
            }
            else {
                // The last item is centred alone one gap plus footerHeight below the 5/6 row,
                // using buttonWidth2 as its width.
                CommandQueue.addPositionedCommand(array[i], 29, array3[i], array4[i], array2[i], LoginScreen.buttonWidth2);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], LoginScreen.originX + (LoginScreen.panelWidth - LoginScreen.buttonWidth2) / 2, n2);
            }
        }
    }

/*
 * Draws the role-creation page and runs the login screen's step-based state machine. That machine
 * covers the login menu, password change, role selection, the bulletin list and dialog waits. All
 * state is held in static fields shared by drawing and input handling. nextStep picks which branch
 * runStateMachine takes on each call. The method returns -1 while the screen keeps control and
 * passes any other value to its caller. Layout arrays such as createRichBox, leftFrameRect,
 * rightFrameRect, roleInfoBox and activationBox must be filled before the drawing and list code
 * index them.
 */

	/**
	 * Draws the frames, the portrait, two gender checkboxes and three labelled value rows. It then
	 * adds a caret or focus frame and a clipped, scrolling info list. Coordinates come from the
	 * layout arrays and from MenuManager item positions for createRoleListKey.
	 */
	private static void buildRoleCreatePage(){
		// Rows 1 and 2 take their y from itemKeys[row]. Row 3 reuses itemKeys[2] plus an offset,
		// and itemKeys[0] positions the caret.
		String[] itemKeys = new String[] {"RoleNameInput", "ramonRoleName", "changeServiceCreate", "ChangeCountry", "EneterGame", "createReturn"};
		TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		TipPanel.drawWindow(14, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
		String maleText = LocaleStrings.localize(221, "di_男", null);
		String femaleText = LocaleStrings.localize(222, "di_女", null);
		String nameLabel = LocaleStrings.localize(1604, "di_君主名", null);
		String countryLabel = LocaleStrings.localize(2093, "di_国家", null) + ":";
		String serverLabel = LocaleStrings.localize(1605, "di_区服", null) + ":";
		String greeting = LocaleStrings.localize(2138, "di_您好", null);
		String greetingName = "";
		MenuManager.renderMenu(createRoleKey, true, false);
		int portraitHeight = GameScreen2.getTileY(buttonIds[0], 0);
		GameScreen2.getTileX(buttonIds[0], 0);
		short portraitId = buttonIds[buttonIndex];
		// large-screen layout
		if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			// The large-screen set replaces the height and the chosen portrait; the same
			// buttonIndex selects the matching entry.
			portraitHeight = GameScreen2.getTileY(buttonIdsLarge[0], 0);
			GameScreen2.getTileX(buttonIdsLarge[0], 0);
			portraitId = buttonIdsLarge[buttonIndex];
		}

		GameScreen2.drawImage(4468, nameRect[0], nameRect[1], 0);
		// Centres the portrait vertically in createRichBox while leaving one font line below it. A
		// box height of 200, portrait 120 and font 20 gives an offset of (200 - 120 - 20) / 2 =
		// 30.
		GameScreen2.drawImage(portraitId, nameRect[0] + GameScreen2.getTileX(4468, 0), panelBounds[1] + (panelBounds[3] - portraitHeight - GameScreen.fontHeight) / 2, 0);
		GameScreen2.drawImage(4468, avatarRect[0], avatarRect[1], 2);
		int checkWidth = GameScreen2.getTileX(4466, 0);
		int checkHeight = GameScreen2.getTileY(4466, 0);
		// Places the gender pair so it ends 7 px before the right frame's end. With left x 10,
		// right end 300, check width 16 and label width 14, this gives 10 + (300 - 10 - 32 - 5 -
		// 28) - 7 = 228.
		int genderX = nameRect[0] + (avatarRect[0] + avatarRect[2] - nameRect[0] - checkWidth * 2 - 5 - 2 * UiDraw.stringWidth(maleText)) - 7;
		if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			genderX = nameRect[0] + nameRect[2] + 3;
		}

		// Puts the gender row directly under the portrait, using the same vertical centring
		// offset.
		int genderY = panelBounds[1] + (panelBounds[3] - portraitHeight - GameScreen.fontHeight) / 2 + portraitHeight;
		UiDraw.drawText(femaleText, genderX, genderY, 0, GameScreen.palette[0]);
		// The checkbox positions use maleText's width for both labels, so the spacing assumes the
		// two labels are about equally wide.
		GameScreen2.drawImage(4466, genderX + UiDraw.stringWidth(femaleText), genderY, 0);
		UiDraw.drawText(maleText, genderX + checkWidth + UiDraw.stringWidth(maleText) + 5, genderY, 0, GameScreen.palette[0]);
		GameScreen2.drawImage(4466, genderX + checkWidth + 2 * UiDraw.stringWidth(maleText) + 5, genderY, 0);
		String[] labels = new String[] {"", nameLabel, countryLabel, serverLabel};
		String[] values = new String[] {"", roleName, countryName, defaultTitle};
		// All value texts share one column that starts after the name label's width plus 5 px,
		// measured from the label column.
		int valueX = avatarRect[0] + avatarRect[2] + indent + UiDraw.stringWidth(nameLabel) + 5;

		// The selection marker is drawn at the position MenuManager holds for the chosen checkbox
		// item.
		if (genderChoices[0]) {
			GameScreen2.drawImage(4465, MenuManager.getItemX(createRoleKey, "choosewoman"), MenuManager.getItemY(createRoleKey, "choosewoman"), 0);
		} else if (genderChoices[1]) {
			GameScreen2.drawImage(4465, MenuManager.getItemX(createRoleKey, "chooseman"), MenuManager.getItemY(createRoleKey, "chooseman"), 0);
		}

		// Rows start at 1 because slot 0 of labels and values is empty padding.
		for (int row = 1; row < 4; ++row) {
			if (row == 3) {
				// Pushes the third row down. With box height 200, footerHeight 30 and buttonHeight2
				// 10, this gives (200 - 90) / 4 + 10 = 27 + 10 = 37 px.
				int rowOffset = (panelBounds[3] - 3 * footerHeight) / 4 + buttonHeight2;
				UiDraw.drawText(labels[row], avatarRect[0] + avatarRect[2] + indent, MenuManager.getItemY(createRoleKey, itemKeys[row - 1]) + (lineHeight - GameScreen.fontHeight) / 2 + rowOffset, 0, GameScreen.palette[0]);
				if (row == 1 && UiDraw.stringWidth(values[row]) > maxNameWidth && values[row].length() > 7) {
					ScrollTextManager.showScrollText("roleName", roleName, valueX + 5, MenuManager.getItemY(createRoleKey, itemKeys[row - 1]) + (lineHeight - GameScreen.fontHeight) / 2 + rowOffset, maxNameWidth - 10, UiDraw.stringWidth(values[row]) > maxNameWidth, 16753920);
				} else {
					UiDraw.drawText(values[row], valueX + 5, MenuManager.getItemY(createRoleKey, itemKeys[row - 1]) + (lineHeight - GameScreen.fontHeight) / 2 + rowOffset, 0, 16753920);
				}
			} else {
				UiDraw.drawText(labels[row], avatarRect[0] + avatarRect[2] + indent, MenuManager.getItemY(createRoleKey, itemKeys[row]) + (lineHeight - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
				// A name wider than maxNameWidth and longer than 7 characters scrolls inside a
				// window maxNameWidth - 10 wide. Any other value is drawn as plain text.
				if (row == 1 && UiDraw.stringWidth(values[row]) > maxNameWidth && values[row].length() > 7) {
					ScrollTextManager.showScrollText("roleName", roleName, valueX + 5, MenuManager.getItemY(createRoleKey, itemKeys[row]) + (lineHeight - GameScreen.fontHeight) / 2, maxNameWidth - 10, UiDraw.stringWidth(values[row]) > maxNameWidth, 16753920);
				} else {
					UiDraw.drawText(values[row], valueX + 5, MenuManager.getItemY(createRoleKey, itemKeys[row]) + (lineHeight - GameScreen.fontHeight) / 2, 0, 16753920);
				}
			}
		}

		// Counts draw calls and drives the caret blink below.
		++blinkTick;

		// blinking caret in the name field
		if (MenuManager.getSelected(createRoleKey) == 2 && blinkTick % 40 < 20) {
			// The caret shows for 20 ticks out of every 40. The counter is reset only here, while
			// the caret is showing and after passing 300.
			if (blinkTick > 300) {
				blinkTick = 0;
			}

			UiDraw.setColor(GameScreen.palette[0]);
			// The caret x is clamped to maxNameWidth - 10 for wide names, so it sits at the edge
			// of the scrolling window instead of past it.
			UiDraw.drawText("|", MenuManager.getItemX(createRoleKey, itemKeys[0]) + 5 + (UiDraw.stringWidth(roleName) > maxNameWidth ? maxNameWidth - 10 : UiDraw.stringWidth(roleName)), MenuManager.getItemY(createRoleKey, itemKeys[0]) + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0);
		} else if (MenuManager.getSelected(createRoleKey) == 0) {
			// Focus 0 and 1 outline the female and male checkboxes with a frame 2 px larger than
			// the check image.
			TipPanel.drawWindow(3, MenuManager.getItemX(createRoleKey, "choosewoman"), MenuManager.getItemY(createRoleKey, "choosewoman"), checkWidth + 2, checkHeight + 2);
		} else if (MenuManager.getSelected(createRoleKey) == 1) {
			TipPanel.drawWindow(3, MenuManager.getItemX(createRoleKey, "chooseman"), MenuManager.getItemY(createRoleKey, "chooseman"), checkWidth + 2, checkHeight + 2);
		}

		// A result of 3 schedules the next scroll step 5 seconds later.
		if (ListManager.checkTimeout(roleListKey, 50L, deadline) == 3) {
			deadline = ThreadUtil.currentTimeMillis() + 5000L;
		}

		// An empty list returns before the clip is touched, so there is nothing to restore on this
		// path.
		if (ListManager.getItemCount(roleListKey) <= 0) {
			UiDraw.drawText("", listBounds2[0] + 5, listBounds2[1] + 10, 0, GameScreen.palette[0]);
			return;
		}

		// The caller's clip is saved here and put back after the loop, so later drawing is not
		// limited to roleInfoBox.
		int[] clip = UiDraw.getClip();
		UiDraw.setClip(listBounds2[0], listBounds2[1], listBounds2[2], listBounds2[3] - 3);
		short scrollOffset = ListManager.getList(roleListKey)[4];
		// Gives an even share of the total scroll height per row, less 3 px. For example, 300 over
		// 3 rows gives 97.
		int itemHeight = ListManager.getList(roleListKey)[5] / ListManager.getItemCount(roleListKey) - 3;
		int textX = listBounds2[0] + 5;
		short top = listBounds2[1];

		for (int index = 0; index < ListManager.getItemCount(roleListKey); ++index) {
			int itemY;
			// itemY is relative to the box top. A row is drawn only if its bottom (row 2 uses
			// hintY as height) is below 0 and its top is not beyond the box's bottom edge.
			if ((itemY = ListManager.getItemOffset(roleListKey, index) - scrollOffset) + (index == 2 ? hintY : itemHeight) > 0 && itemY <= listBounds2[1] + listBounds2[3]) {
				if (hasCredentials) {
					if (index == 0) {
						UiDraw.drawText(greeting, textX, top + itemY, 0, 1502486);
						UiDraw.drawText(greetingName, textX + UiDraw.stringWidth(greeting), top + itemY, 0, 16737095);
					} else if (index == 1) {
						UiDraw.setColor(15591958);
						// The second replacement pair carries the current password value into the
						// formatted text.
						String text = LocaleStrings.localize(1579, "re_密保资料", new String[][]{{"君主名", ""}, {"密码", password}});
						UiDraw.layoutText(text, textX, top + itemY, textX, top + 2, listBounds2[2], listBounds2[3] - 6, 0);
					} else {
						UiDraw.setColor(15591958);
						String text = LocaleStrings.localize(1581, "di_请设角色", null);
						// This prompt row is shifted down one font line, unlike the prompt row in
						// the non-binding branch.
						UiDraw.layoutText(text, textX, top + itemY + GameScreen.fontHeight, textX, top + 2, listBounds2[2], listBounds2[3] - 6, 0);
					}
				} else if (index == 0) {
					UiDraw.drawText(greeting, textX, top + itemY, 0, 1502486);
					UiDraw.drawText(greetingName, textX + UiDraw.stringWidth(greeting), top + itemY, 0, 16737095);
				} else {
					UiDraw.setColor(15591958);
					String text = LocaleStrings.localize(1581, "di_请设角色", null);
					UiDraw.layoutText(text, textX, top + itemY, textX, top + 2, listBounds2[2], listBounds2[3] - 6, 0);
				}
			}
		}

		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * Stores the prompt text, value and mode into the shared prompt fields. promptText is also
	 * overwritten by setRoleInfo.
	 */
	private static void setPromptInfo(String text, int value, int unusedArg, int mode){
		countryPrompt = text;
		promptY = value;
		loginStage = mode;
	}

	/**
	 * Resets the panel size before laying out the login menu and starts the machine at step 1. The
	 * next refresh is set 5 seconds ahead.
	 */
	private static void beginSession(){
		resetPanelSize();

		nextStep = 1;
		layoutLoginMenu();
		nextRefreshTime = ThreadUtil.currentTimeMillis() + 5000L;
	}

	/**
	 * Runs one input step for the current nextStep and returns -1 to keep control. Other values
	 * come straight from menu actions or sub-handlers. While a dialog is showing, only the dialog
	 * is polled.
	 */
	private static int runStateMachine(){
		if (TipPanel.tipVisible) {
			// Any dialog result of 0 or more hides the dialog. Step 6 is the exception: it returns
			// to step 1 and leaves the dialog flag as it is.
			if (TipPanel.checkTipResult() >= 0) {
				if (nextStep == 6) {
					nextStep = 1;
				} else {
					TipPanel.setTipVisible(false);
				}
			}
		} else if (nextStep == 1) {
			// Rebuilds the login list rows: a header, an optional double-height notice row, two
			// more rows, then one row per bulletin link. With font height 20, a wide notice and
			// two links, the heights are 18, 36, 18, 18, 23, 23.
			if (bulletinLinks != null && bulletinLinks.length > 0 && listLoaded) {
				ListManager.removeList(loginItemKey);
				int itemHeight = GameScreen.fontHeight - 2;
				ListManager.addList(loginItemKey, activationBox);
				ListManager.setItemSize(loginItemKey, itemHeight);
				if (autoLogin && UiDraw.stringWidth(emptyText) > activationBox[2] - 5) {
					ListManager.setItemSize(loginItemKey, itemHeight * 2);
				}

				ListManager.setItemSize(loginItemKey, itemHeight);
				ListManager.setItemSize(loginItemKey, itemHeight);

				for (int row = 0; row < bulletinLinks.length; ++row) {
					ListManager.setItemSize(loginItemKey, itemHeight + 5);
				}

				listLoaded = false;
			}

			int action;
			// The labelled block computes action; breaking out early means the command only moved
			// focus back to the menu.
			readAction: {
				int overlay;
				if ((overlay = TipPanel.getActionState()) == 0) {
					// The polled command carries a trailing digit. "2" means activation and "1"
					// means focus moved to the menu.
					lastCommand = MenuManager.pollSelection(loginListKey, 3);

					if (lastCommand.endsWith("2")) {
						overlay = 2;
					} else if (lastCommand.endsWith("1")) {
						loginStep = 0;
						action = -1;
						break readAction;
					}

					int listResult = ListManager.handleInput(loginItemKey, loginStep == 1 ? 3 : 2);

					if (ListManager.getItemCount(loginItemKey) != 0) {
						// Traces the list result: 10000 or more sends focus to the menu, a value
						// equal to the row count or -100 or less sends it to the list, and -1 only
						// clears keys.
						if (listResult >= 10000) {
							loginStep = 0;
						} else if (listResult == ListManager.getItemCount(loginItemKey)) {
							ListManager.getItemCount(loginItemKey);
							loginStep = 1;
							WindowRegistry.presentFrame();
						} else if (listResult == -1) {
							WindowRegistry.presentFrame();
						} else if (listResult <= -100) {
							loginStep = 1;
						}
					}
				}

				// Activation can come either from the overlay state or from a "2" command suffix.
				if (overlay == 2) {
					if (loginStep == 0) {
						// Strips the suffix before matching, so "loginEnterGame2" becomes
						// "loginEnterGame" and maps to action 4.
						lastCommand = lastCommand.substring(0, lastCommand.length() - 1);
						String[] commands = new String[] {"LoginChangeAccount", "passwordmanager", "loginchooseservice", "loginChangeRole", "loginEnterGame", "PassWrodBangding", "passwordChange", "passwordReturn", "passwordEnterGame"};
						if (lastCommand.equals(commands[0])) {
							action = 0;
						} else if (lastCommand.equals(commands[1])) {
							action = 1;
						} else if (lastCommand.equals(commands[2])) {
							action = 2;
						} else if (lastCommand.equals(commands[3])) {
							action = 3;
						} else if (lastCommand.equals(commands[4])) {
							action = 4;
						} else if (lastCommand.equals(commands[5])) {
							action = 5;
						} else if (lastCommand.equals(commands[6])) {
							action = 6;
						} else if (lastCommand.equals(commands[7])) {
							action = 7;
						} else if (lastCommand.equals(commands[8])) {
							action = 8;
						} else {
							action = -1;
						}
					} else if (loginStep == 1 && ListManager.getSelected(loginItemKey) >= (autoLogin ? 3 : 2)) {
						action = 9;
					} else {
						action = -1;
					}
				} else {
					action = -1;
				}
			}

			// Actions 6, 3, 5 and 9 are handled inside this screen. Every other action, including
			// -1, is returned to the caller at once.
			if (action == 6) {
				bindingPending = true;
				nextStep = 2;
				layoutPasswordPanelNoAccount();
			} else if (action == 3) {
				nextStep = 3;

				// Insets the role box by padding + 35 on each side and 10 px top and bottom. With
				// panelX 220 and padding 5, x is 260 and the width is 360 - 80 = 280.
				chooseRect = new short[] {(short)(originX + padding + 35), (short)(originY + 10), (short)(panelWidth - 2 * (padding + 35)), (short)(panelHeight2 - 20)};
				String[] buttonKeys = new String[] {"chooseroleselect", "chooserolereturn"};
				String[] buttonTexts = new String[] {"选择", "返回"};
				short[] buttonImages = new short[] {5979, 4415};
				MenuManager.removeMenu(chooseRoleKey, true);
				MenuManager.addGroup(chooseRoleKey);
				CommandQueue.addPositionedCommand(buttonKeys[0], 28, buttonImages[0], buttonImages[0], buttonTexts[0], buttonWidth);
				// The select button sits at the bottom-left and the return button at the
				// bottom-right, both footerHeight + 5 above the box bottom.
				MenuManager.addItemAt(chooseRoleKey, buttonKeys[0], chooseRect[0] + 10, chooseRect[1] + chooseRect[3] - 5 - footerHeight);
				CommandQueue.addPositionedCommand(buttonKeys[1], 28, buttonImages[1], buttonImages[1], buttonTexts[1], buttonWidth);
				MenuManager.addItemAt(chooseRoleKey, buttonKeys[1], chooseRect[0] + chooseRect[2] - buttonWidth - 10, chooseRect[1] + chooseRect[3] - 5 - footerHeight);
				// Leaves 15 px on the right and room for the footer. With box height 220 and
				// footerHeight 30, the list height is 220 - 30 - 13 = 177.
				chooseItemRect = new short[] {(short)(chooseRect[0] + 5), (short)(chooseRect[1] + 3), (short)(chooseRect[2] - 5 - 15), (short)(chooseRect[3] - footerHeight - 5 - 5 - 3)};
				ListManager.removeList(chooseRoleItemKey);
				ListManager.addList(chooseRoleItemKey, chooseItemRect);
				// One 60-px row is added per itemPrices entry. The other item arrays are indexed
				// by the same selected row, so they must be at least as long.
				int count = itemPrices.length;
				for (int row = 0; row < count; ++row) {
					ListManager.setItemSize(chooseRoleItemKey, 60);
				}

				chooseRoleMode = 0;
			} else if (action == 5) {
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1453, "di_联网绑定信息", null), (byte)0);
				// Shows a waiting dialog and sends a bind request tagged 55 that includes the
				// channel id.
				PassportSession.queueRequest(55, "system/user/bind.action?channelId=" + AppConfig.getChannelId());
			} else {
				if (action != 9) {
					return action;
				}
				nextStep = 9;
				initListLayout();
			}
		} else if (nextStep == 2) {
			// A result of 3 goes back to the menu and wipes both the input boxes and the copied
			// field values. A result of 4 runs validation, and any other result is returned.
			int result = updateChangePasswordInput();
			if (result == 3) {
				nextStep = 1;
				layoutPasswordMenu();

				for (int field = 0; field < 3; ++field) {
					WindowRegistry.removeWindow(passwordFieldKeys[field]);
				}

				changePasswordFields = new String[]{"", "", ""};
			} else {
				if (result != 4) {
					return result;
				}
				// Checks run in order and the first failure shows its dialog while staying in step
				// 2. For example, a new password and repeat of "abc12" pass the match check but
				// stop at the 6-character minimum. Passing all checks moves to the step 7
				// confirmation.
				if (changePasswordFields[0].equals("")) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1628, "di_提示有效密码", null), (byte)0);
				} else if (changePasswordFields[1].equals("")) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1539, "di_标题新密码", null), (byte)0);
				} else if (changePasswordFields[2].equals("")) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1479, "di_提示二次密码", null), (byte)0);
				} else if (!changePasswordFields[1].equals(changePasswordFields[2])) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1622, "di_提示重密不同", null), (byte)0);
				} else if (changePasswordFields[1].length() < 6) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1481, "di_提示新密6位", null), (byte)0);
				} else if (changePasswordFields[2].length() < 6) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1623, "di_提示重密6位", null), (byte)0);
				} else if (!changePasswordFields[0].equals(password)) {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1629, "di_提示旧密有误", null), (byte)0);
				} else if (ThreadUtil.isValidText(changePasswordFields[1]) && ThreadUtil.isValidText(changePasswordFields[1]) && ThreadUtil.isValidText(changePasswordFields[1])) {
					nextStep = 7;
					TipPanel.showTypedDialog((byte)2, LocaleStrings.localize(1630, "di_提示确定更密", null), (byte)0);
				} else {
					TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1621, "di_提示密码12位", null), (byte)0);
				}
			}
		} else if (nextStep == 3) {
			int selected = 0;
			int overlay;
			if ((overlay = TipPanel.getActionState()) == 0) {
				// The two key masks jump focus to the select or return button and count as an
				// immediate activation.
				if (WindowRegistry.isKeyPressed(131072)) {
					chooseRoleMode = 1;
					MenuManager.setSelected(chooseRoleKey, 0);
					selected = 1;
					WindowRegistry.presentFrame();
				} else if (WindowRegistry.isKeyPressed(262144)) {
					chooseRoleMode = 1;
					MenuManager.setSelected(chooseRoleKey, 1);
					selected = 1;
					WindowRegistry.presentFrame();
				}

				// Pressing mask 1 while the first button is focused in button mode hands focus
				// back to the list.
				if (chooseRoleMode == 1 && MenuManager.getSelected(chooseRoleKey) == 0 && WindowRegistry.isKeyPressed(1)) {
					chooseRoleMode = 0;
					WindowRegistry.presentFrame();
				}

				String command = MenuManager.pollSelection(chooseRoleKey, chooseRoleMode == 1 ? 3 : 2);
				if (command.endsWith("2")) {
					overlay = 2;
				} else if (command.endsWith("1")) {
					chooseRoleMode = 1;
				}

				int listResult = ListManager.handleInput(chooseRoleItemKey, chooseRoleMode == 0 ? 3 : 2);
				if (ListManager.getItemCount(chooseRoleItemKey) != 0) {
					if (listResult >= 10000) {
						chooseRoleMode = 0;
						selected = 1;
					} else if (listResult == ListManager.getItemCount(chooseRoleItemKey)) {
						ListManager.getItemCount(chooseRoleItemKey);
						chooseRoleMode = 1;
						WindowRegistry.presentFrame();
					} else if (listResult == -1) {
						WindowRegistry.presentFrame();
					} else if (listResult <= -100) {
						chooseRoleMode = 0;
					}
				}
			}

			int result;
			// The select button, or activation from the list, stores the selected row through
			// setRoleInfo. The return button gives result 0 without storing anything. Either way
			// the screen goes back to step 1.
			if (overlay == 2 || selected != 0) {
				if (chooseRoleMode == 1) {
					if (MenuManager.getSelected(chooseRoleKey) == 0) {
						setRoleInfo(itemId, itemPrices[ListManager.getSelected(chooseRoleItemKey)], itemIcons2[ListManager.getSelected(chooseRoleItemKey)], selectedHost,
								itemNames2[ListManager.getSelected(chooseRoleItemKey)],
								itemFlags[ListManager.getSelected(chooseRoleItemKey)],
								itemDescs2[ListManager.getSelected(chooseRoleItemKey)], defaultTitle);
						result = 0;
					} else if (MenuManager.getSelected(chooseRoleKey) == 1) {
						result = 0;
					} else {
						result = -1;
					}
				} else if (chooseRoleMode == 0) {
					setRoleInfo(itemId, itemPrices[ListManager.getSelected(chooseRoleItemKey)], itemIcons2[ListManager.getSelected(chooseRoleItemKey)], selectedHost,
							itemNames2[ListManager.getSelected(chooseRoleItemKey)],
							itemFlags[ListManager.getSelected(chooseRoleItemKey)],
							itemDescs2[ListManager.getSelected(chooseRoleItemKey)], defaultTitle);
					result = 0;
				} else {
					result = -1;
				}
			} else {
				result = -1;
			}

			if (result != 0) {
				return result;
			}
			nextStep = 1;
			layoutLoginMenu();
		} else if (nextStep == 4) {
			// A nonzero text view result is passed up; zero closes the view and restores the
			// password menu layout.
			int result = GameScreen.pollInfoDialog();
			if (result != 0) {
				return result;
			}

			nextStep = 1;
			layoutPasswordMenu();
		} else if (nextStep == 5) {
			// Result 0 confirms through ActionHandler2 and result 1 just cancels. Any other result
			// keeps waiting in step 5.
			int result = TipPanel.checkTipResult();
			if (result == 0) {
				LoginScreen2.requestClientUpdate();
				nextStep = 1;
			} else if (result == 1) {
				nextStep = 1;
			}
		} else if (nextStep == 6) {
			// Updates resources on every call. Leaving this step happens through the dialog branch
			// at the top, which sets step 1.
			updateResources();
		} else if (nextStep == 7) {
			int result = TipPanel.checkTipResult();
			if (result == 0) {
				nextStep = 2;
				// The machine stays in step 2 while the change request runs, with a progress
				// dialog on top.
				sendChangePassword(accountName2, changePasswordFields[0], changePasswordFields[1], changePasswordFields[2]);
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1610, "di_联网正修密码", null), (byte)0);
			} else if (result == 1) {
				nextStep = 2;
				layoutPasswordPanelNoAccount();
			}
		} else if (nextStep == 8) {
			if (TipPanel.checkTipResult() == 0) {
				nextStep = 1;
				layoutLoginMenu();
			}
		} else if (nextStep == 9) {
			int result = handleListInput();
			if (result == 0) {
				// The bulletin's position is found by id lookup. A missing body triggers a request
				// with a loading dialog; a cached body opens step 10 directly.
				int bulletinIndex = LoginScreen2.indexOf2(bulletinIds, bulletinIds[listCursor]);
				if (bulletinBodies[bulletinIndex] == null) {
					TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(53, "di_联网数据请求", null), (byte)0);
					requestBulletinDetail(bulletinIds[listCursor]);
				} else {
					nextStep = 10;
					GameScreen.showPrompt(bulletinBodies[bulletinIndex], 0);
				}
			} else if (result == 4) {
				nextStep = 1;
				layoutLoginMenu();
			}
		} else if (nextStep == 10) {
			// When the text view finishes with result 0, the screen returns to the bulletin list
			// and lays it out again.
			int result = GameScreen.pollInfoDialog();
			if (result != 0) {
				return result;
			}

			nextStep = 9;
			initListLayout();
		}

		return -1;
	}

	/**
	 * Stores the chosen server and role details. On large screens the icon is converted with
	 * PathHelper.mapResourceId. Only the first empty field, checked in the order nickname, infoText,
	 * promptText, gets fallback text. For example, if nickname and info are both empty, only
	 * nickname is replaced.
	 */
	private static void setRoleInfo(long loginTime, long serverId, int iconId, String host, String name, byte flag, String info, String prompt){
		lastLoginTime = loginTime;
		selectedHost = host;
		selectedServerId = serverId;
		if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			charInfo = PathHelper.mapResourceId((short)iconId);
		} else {
			charInfo = iconId;
		}
		nickname = name;
		infoFlag = flag;
		infoText = info;
		promptText = prompt;
		if (nickname.equals("")) {
			nickname = LocaleStrings.localize(2043, "di_标题无", null);
		} else if (infoText.equals("")) {
			infoText = LocaleStrings.localize(2043, "di_标题无", null);
		} else if (promptText.equals("")) {
			promptText = LocaleStrings.localize(1580, "di_请选择", null);
		}
	}

	/**
	 * Clears the role shown for the server just picked, until the reply to its login request
	 * brings the server's own role through setRoleInfo with its values.
	 */
	private static void setRoleInfo() {
		setRoleInfo(0L, 0L, 0, selectedHost, "", (byte) 0, "", "");
	}

/*
 * Builds and draws the login panel: the main login menu, the password submenu, the
 * server-selection tabs, and a role summary above a scrolling notice list. It also moves the
 * pending server's data into ServerConfig. Static fields hold the shared layout. originX and
 * originY place a panelWidth by panelHeight2 panel on the screen, and padding, buttonWidth,
 * rowSpacing and footerHeight position every button from there. layoutLoginMenu or
 * layoutPasswordMenu must run before drawServerInfo, so that the menu under loginListKey and the
 * list under loginItemKey exist when it renders them. openLoginMenu sizes the panel and then
 * builds the service tabs, while applyLoginResult either stops with a prompt or starts the
 * resource download.
 */

	/**
	 * Rebuilds the main login buttons for the current channel, recreates the notice list under
	 * loginItemKey and resets loginStep, so it must run again after any change to panel size or
	 * channel.
	 */
	private static void layoutLoginMenu()
	{
		greetingText = LocaleStrings.localize(2138, "di_\u60A8\u597D", null) + "," + ".";
		// Only mode 1 on screens of at least 800 by 480 sizes the list to the role image; all
		// other cases use six text lines.
		if(CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
			// Masking with -1 keeps every bit, and the int cast keeps the low 32 bits of charInfo
			// as the image id, the same id drawServerInfo draws.
			listHeight = GameScreen2.getTileY((int)(charInfo & -1), 0) + GameScreen.fontHeight;
		} else {
			listHeight = 6 * GameScreen.fontHeight;
		}
		TipPanel.measureText(greetingText, panelWidth - 2 * padding + 10);
		rowSpacing = 10;
		// Height adds the list, one button, the footer, five text lines and six row gaps; with
		// fontHeight 20, listHeight 120, buttonHeight 40 and footerHeight 40 that is 120 + 40 + 40
		// + 100 + 60 = 360.
		setPanelSize(panelWidth, listHeight + buttonHeight + footerHeight + 5 * GameScreen.fontHeight + 6 * rowSpacing);
		String menuKeys[] = {
			"LoginChangeAccount", "passwordmanager", "loginchooseservice", "loginChangeRole", "loginEnterGame"
		};
		String menuTitles[] = {
			"\u5207\u6362\u8D26\u53F7", "\u5BC6\u7801\u7BA1\u7406", "\u9009\u62E9\u533A\u670D", "\u89D2\u8272\u5207\u6362", "\u8FDB\u5165\u6E38\u620F"
		};
		short menuIds[] = {
			4405, 4403, 4409, 4401, 4399
		};
		// some channels manage passwords themselves, so the password button is left out
		if(AppConfig.getMotherId().startsWith("dangleY") && !accountTitle.equals("\u5E1D\u738B\u53F7") || AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("XUCZB") && !accountTitle.equals("\u5E1D\u738B\u53F7") || AppConfig.getMotherId().startsWith("jifengy") || AppConfig.getMotherId().startsWith("Xrenren") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getChannelId().startsWith("UCZBIOS") || AppConfig.getChannelId().startsWith("UCDWSGIOS") || AppConfig.getChannelId().startsWith("appstoreUCZBIOS") || AppConfig.getChannelId().startsWith("appstoreAppFame") || AppConfig.getMotherId().startsWith("m360")) {
			menuKeys = (new String[] {
				"LoginChangeAccount", "loginchooseservice", "loginChangeRole", "loginEnterGame"
			});
			menuTitles = (new String[] {
				"\u5207\u6362\u8D26\u53F7", "\u9009\u62E9\u533A\u670D", "\u89D2\u8272\u5207\u6362", "\u8FDB\u5165\u6E38\u620F"
			});
			menuIds = (new short[] {
				4405, 4409, 4401, 4399
			});
		} else if(AppConfig.getMotherId().startsWith("tiantian") || AppConfig.getMotherId().startsWith("txdt") || AppConfig.getMotherId().startsWith("Qzone")) {
			menuKeys = (new String[] {
				"loginchooseservice", "loginChangeRole", "loginEnterGame"
			});
			menuTitles = (new String[] {
				"\u9009\u62E9\u533A\u670D", "\u89D2\u8272\u5207\u6362", "\u8FDB\u5165\u6E38\u620F"
			});
			menuIds = (new short[] {
				4409, 4401, 4399
			});
		}
		MenuManager.removeMenu(loginListKey, true);
		MenuManager.addGroup(loginListKey);
		// Spare width is the inner width minus all but the last button (each four fifths of
		// buttonWidth), shared out per button; with panelWidth 360, padding 20, buttonWidth 80 and
		// five keys, (320 - 256) / 5 = 12.
		int exactSpare = (((panelWidth - 2 * padding) - ((menuKeys.length - 1) << 2) * buttonWidth / 5) / menuKeys.length) - 0;
		int x = (originX + padding) + exactSpare;
		// The first row sits above the footer. The last button then moves down by rowSpacing plus
		// footerHeight onto a row of its own.
		int y = (originY + panelHeight2) - buttonHeight - footerHeight - 3 * rowSpacing - 5;
		for(int i = 0; i < menuKeys.length; i++)
			if(i < menuKeys.length - 1) {
				CommandQueue.addPositionedCommand(menuKeys[i], 28, menuIds[i], menuIds[i], menuTitles[i], 4 * buttonWidth / 5);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
				x += exactSpare + 4 * buttonWidth / 5;
			} else if(i == menuKeys.length - 1) {
				// the last button sits centred on its own row
				x = originX + (panelWidth - buttonWidth2) / 2;
				y += rowSpacing + footerHeight;
				CommandQueue.addPositionedCommand(menuKeys[i], 29, menuIds[i], menuIds[i], menuTitles[i], buttonWidth2);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
			}

		// The slot just before the first free one is the last button added, so the enter-game
		// entry starts selected whichever channel set was used.
		MenuManager.setSelected(loginListKey, MenuManager.firstFreeSlot(loginListKey) - 1);
		ListManager.removeList(loginItemKey);
		// The notice box starts rowSpacing below the panel top, spans the inner width plus
		// padding, and is five text lines plus 3 pixels high.
		activationBox = (new short[] {
			(short)(originX + padding), (short)(originY + rowSpacing), (short)((panelWidth - 2 * padding) + padding), (short)(5 * GameScreen.fontHeight + 3)
		});
		int lineSpace = GameScreen.fontHeight - 2;
		ListManager.addList(loginItemKey, activationBox);
		ListManager.setItemSize(loginItemKey, lineSpace);
		if(autoLogin && UiDraw.stringWidth(emptyText) > activationBox[2] - 5) {
			ListManager.setItemSize(loginItemKey, lineSpace * 2);
		}
		ListManager.setItemSize(loginItemKey, lineSpace);
		ListManager.setItemSize(loginItemKey, lineSpace);
		// Cleared so that drawServerInfo shows no notice rows until bulletinLinks is filled again
		// after the page request.
		bulletinLinks = null;
		if(null == null) {
			requestBulletinPage(1);
			listLoaded = true;
		}
		loginStep = 0;
	}

	/**
	 * Replaces the login buttons with the password submenu in the same loginListKey group. It does
	 * not resize the panel or touch the notice list, so the list built by layoutLoginMenu stays in
	 * place.
	 */
	private static void layoutPasswordMenu()
	{
		greetingText = LocaleStrings.localize(2138, "di_\u60A8\u597D", null) + "," + ".";
		listHeight = 5 * GameScreen.fontHeight;
		TipPanel.measureText(greetingText, panelWidth - 2 * padding + 10);
		rowSpacing = 10;
		String menuKeys[] = {
			"PassWrodBangding", "passwordChange", "passwordReturn", "passwordEnterGame"
		};
		String menuTitles[] = {
			"\u624B\u673A\u7ED1\u5B9A", "\u5BC6\u7801\u4FEE\u6539", "\u8FD4\u56DE", "\u8FDB\u5165\u6E38\u620F"
		};
		short menuIds[] = {
			4414, 4402, 4415, 4399
		};
		MenuManager.removeMenu(loginListKey, true);
		MenuManager.addGroup(loginListKey);
		// Gap between the three top buttons; with panelWidth 360, padding 20 and buttonWidth 80,
		// (340 - 40 - 240) / 2 = 30, giving left edges 25, 135 and 245 from originX.
		int exactSpare = ((((panelWidth - 10) - 2 * padding) - 2 * buttonWidth - buttonWidth) / 2) - 0;
		int x = (originX + padding) + 5;
		int y = (originY + panelHeight2) - buttonHeight - footerHeight - 3 * rowSpacing - 5;
		for(int i = 0; i < menuKeys.length; i++)
			if(i < 3) {
				CommandQueue.addPositionedCommand(menuKeys[i], 28, menuIds[i], menuIds[i], menuTitles[i], buttonWidth);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
				x += exactSpare + buttonWidth;
			} else if(i == 3) {
				x = originX + (panelWidth - buttonWidth2) / 2;
				y += rowSpacing + footerHeight;
				CommandQueue.addPositionedCommand(menuKeys[i], 29, menuIds[i], menuIds[i], menuTitles[i], buttonWidth2);
				MenuManager.addItemAt(loginListKey, menuKeys[i], x, y);
			}

	}

	/**
	 * Draws one frame: the panel, the role image with four label and value rows, the loginListKey
	 * menu, and then the notice list clipped to activationBox. It relies on the layout methods
	 * having created both keys.
	 */
	private static void drawServerInfo()
	{
		TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		String title = LocaleStrings.localize(2138, "di_\u60A8\u597D", null);
		String loadingText = "";
		// The inner window begins five text lines plus rowSpacing and 5 pixels below the panel
		// top, which leaves the notice box above it clear.
		TipPanel.drawWindow(14, originX + padding, (originY + 5 * GameScreen.fontHeight + rowSpacing) + 5, panelWidth - 2 * padding, listHeight);
		int moduleId;
		int characterWidth = GameScreen2.getTileX(moduleId = (int)(charInfo & -1), 0);
		int characterHeight = GameScreen2.getTileY(moduleId, 0);
		// The image sits 10 pixels inside the inner edge and a quarter of the spare list height
		// down from the window top.
		GameScreen2.drawImage(moduleId, ((originX + padding) + 10) - 0, ((originY + 5 * GameScreen.fontHeight + rowSpacing) + 5) - 0 + (listHeight - characterHeight) / 4, 0);
		// Each row is three short labels stepped labelSpacing apart, then a full-width colon, then
		// the value from stateValues at the same index.
		String stateData[][] = {
			{
				LocaleStrings.localize(1582, "di_\u541B", null), LocaleStrings.localize(1583, "di_\u4E3B", null), LocaleStrings.localize(1584, "di_\u540D", null)
			}, {
				LocaleStrings.localize(1585, "di_\u7B49", null), "", LocaleStrings.localize(1586, "di_\u7EA7", null)
			}, {
				LocaleStrings.localize(1589, "di_\u56FD", null), "", LocaleStrings.localize(1590, "di_\u5BB6", null)
			}, {
				LocaleStrings.localize(1587, "di_\u533A", null), "", LocaleStrings.localize(1588, "di_\u670D", null)
			}
		};
		// The second value joins infoFlag's number with the level suffix, and the third falls back
		// to the localized default title when infoText is empty.
		String stateValues[] = {
			nickname, infoFlag + LocaleStrings.localize(1586, "di_\u7EA7", null), infoText.equals("") ? LocaleStrings.localize(2043, "di_\u6807\u9898\u65E0", null) : infoText, defaultTitle
		};
		int rowY = ((originY + 5 * GameScreen.fontHeight + rowSpacing) + 5 + GameScreen.fontHeight) - 0;
		int valueX = 0;
		// One fixed column step for every label cell, the width of this localized string, so all
		// four rows line up.
		int labelSpacing = UiDraw.stringWidth(LocaleStrings.localize(2043, "di_\u6807\u9898\u65E0", null));
		for(int row = 0; row < stateData.length; row++) {
			int cellX = ((originX + padding) + 10) - 0 + characterWidth + 20;
			for(int cell = 0; cell < stateData[row].length; cell++) {
				UiDraw.drawText(stateData[row][cell], cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
				cellX += labelSpacing;
			}

			UiDraw.drawText("\uFF1A", cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
			cellX += labelSpacing;
			// Room left for the value, from its start to the inner right edge of the panel.
			valueX = (originX + panelWidth - padding) - 0 - cellX;
			// values too wide for the panel scroll instead of being clipped
			if(UiDraw.stringWidth(stateValues[row]) > valueX) {
				// The key carries the row index, so each row keeps its own scroll state.
				ScrollTextManager.showScrollText("rolestatevalue" + row, stateValues[row], cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, valueX, UiDraw.stringWidth(stateValues[row]) > valueX, 0xffa500);
			} else {
				UiDraw.drawText(stateValues[row], cellX, rowY + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2, 0, 0xffa500);
			}
			// Rows are one line apart plus half of (a quarter of the spare height minus a line);
			// listHeight 120 with fontHeight 20 gives 0 extra, and listHeight 200 gives 10.
			rowY += GameScreen.fontHeight + ((listHeight - 2 * GameScreen.fontHeight) / 4 - GameScreen.fontHeight) / 2;
		}
		MenuManager.renderMenu(loginListKey, true, false);
		int event;
		// Result 3 pushes the next refresh five seconds past the current elapsed time.
		if((event = ListManager.checkTimeout(loginItemKey, 50L, nextRefreshTime)) == 3)
			nextRefreshTime = GameStateMachine.getElapsed() + 5000L;
		// An empty list returns before the clip is changed, so nothing needs restoring.
		if(ListManager.getItemCount(loginItemKey) <= 0) {
			UiDraw.drawText("", activationBox[0] + 5, activationBox[1] + 10, 0, GameScreen.palette[0]);
			return;
		}
		// The caller's clip is saved and restored at the end, so later drawing is not confined to
		// the notice box.
		int oldClip[] = UiDraw.getClip();
		UiDraw.setClip(activationBox[0], activationBox[1], activationBox[2], activationBox[3] - 2);
		// Entry 4 of the list record is read as the scroll offset; entry 5 divided by the item
		// count, minus 3, gives the per-row step.
		int scroll = (int)ListManager.getList(loginItemKey)[4];
		int increment = (int)ListManager.getList(loginItemKey)[5] / ListManager.getItemCount(loginItemKey) - 3;
		int x = activationBox[0] - 0;
		int y = activationBox[1] - 0;
		for(int i = 0; i < ListManager.getItemCount(loginItemKey); i++) {
			int pixelRow;
			// Rows wholly above the box top after scrolling, or starting below its bottom, are
			// skipped.
			if((pixelRow = ListManager.getItemOffset(loginItemKey, i) - scroll) + increment <= 0 || pixelRow > activationBox[1] + activationBox[3] - 0)
				continue;
			// y is never reset inside the loop, so with exactly two items every drawn row adds
			// three more steps.
			if(ListManager.getItemCount(loginItemKey) == 2)
				y += 3 * increment;
			int clrs[] = {
				0x16ed16, 0xedea16, 0xff6347, 0x48d1cc
			};
			// Row 0 shows the title, with loadingText in a second colour right after it.
			if(i == 0) {
				UiDraw.drawText(title, x, y + pixelRow, 0, clrs[0]);
				UiDraw.drawText(loadingText, x + UiDraw.stringWidth(title), y + pixelRow, 0, clrs[2]);
				continue;
			}
			// with the extra notice row shown, every following row moves down by one
			if(autoLogin) {
				if(i == 1) {
					UiDraw.setColor(clrs[0]);
					UiDraw.getWrappedTextBottom(emptyText, x, y + pixelRow, x, y, activationBox[2] - 5, activationBox[3]);
				} else if(i == 2) {
					String s1 = "";
					s1 = LocaleStrings.localize(1591, "di_\u4E0A\u6B21\u767B\u5F55", null);
					UiDraw.drawText(s1, x, y + pixelRow, 0, clrs[0]);
					UiDraw.drawText(TipPanel.formatDateTime(lastLoginTime), x + UiDraw.stringWidth(s1), y + pixelRow, 0, clrs[0]);
				} else if(i == 3)
					UiDraw.drawText(LocaleStrings.localize(1592, "di_\u6D3B\u52A8\u516C\u544A", null), x, y + pixelRow, 0, clrs[1]);
				// Notices start at row 4 here, so row 4 shows bulletinLinks[0] numbered 1; without
				// autoLogin the same mapping starts at row 3.
				if(bulletinLinks != null && bulletinLinks.length > 0 && i > 3) {
					new StringBuffer().append(bulletinDates == null ? "" : bulletinDates[i - 4]).append("---").append(bulletinSummaries == null ? "" : bulletinSummaries[i - 4]).toString();
					UiDraw.drawText(bulletinLinks == null ? LocaleStrings.localize(53, "di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null) : new StringBuffer().append(i - 3).append("\u3001").append(bulletinLinks[i - 4]).toString(), x, y + pixelRow, 0, clrs[3]);
					if(bulletinLinks != null)
						UiDraw.drawLine(x + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3, x + UiDraw.stringWidth(bulletinLinks[i - 4]) + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3);
				}
			} else {
				// Without the extra notice row, row 1 holds the last login time and row 2 the
				// notice header.
				if(i == 1) {
					String s4 = "";
					s4 = LocaleStrings.localize(1591, "di_\u4E0A\u6B21\u767B\u5F55", null);
					UiDraw.drawText(s4, x, y + pixelRow, 0, clrs[0]);
					UiDraw.drawText(TipPanel.formatDateTime(lastLoginTime), x + UiDraw.stringWidth(s4), y + pixelRow, 0, clrs[0]);
				} else if(i == 2)
					UiDraw.drawText(LocaleStrings.localize(1592, "di_\u6D3B\u52A8\u516C\u544A", null), x, y + pixelRow, 0, clrs[1]);
				if(bulletinLinks != null && bulletinLinks.length > 0 && i > 2) {
					UiDraw.drawText(bulletinLinks == null ? LocaleStrings.localize(53, "di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null) : new StringBuffer().append(i - 2).append("\u3001").append(bulletinLinks[i - 3]).toString(), x, y + pixelRow, 0, clrs[3]);
					if(bulletinLinks != null)
						UiDraw.drawLine(x + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3, x + UiDraw.stringWidth(bulletinLinks[i - 3]) + UiDraw.stringWidth(new StringBuffer().append(i - 2).append("\u3001").toString()), (y + pixelRow + GameScreen.fontHeight) - 3);
				}
			}
		}

		UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
	}

	private static void setLoginMode(byte mode)
	{
		loginMode = mode;
	}

	public static void setServerState(byte state)
	{
		errorCode = state;
	}

	private static byte getServerState()
	{
		return errorCode;
	}

	/**
	 * Uses a 320-high panel on screens 320 pixels high or less, otherwise 360, and builds the
	 * server tabs at that size.
	 */
	public static void openLoginMenu()
	{
		if(GameScreen.screenHeight <= 320)
			setPanelSize(360, 320);
		else
			setPanelSize(360, 360);
		dialogMode = 1;
		layoutServiceMenu();
	}

	/**
	 * Copies the pending server fields into ServerConfig, then stops at the first case that
	 * applies: a newer server version, a role still to fetch, a status message, an update offer,
	 * or the resource download. It always returns -1.
	 */
	private static int applyLoginResult()
	{
		String add = null;
		int ver = 0;
		int sCount = 0;
		String outIp = null;
		String serverName = null;
		String descriptionList[] = null;
		int charState = 0;
		String serverIds = "";
		if(loginStage == 2) {
			// At stage 2 an empty address table returns before any ServerConfig field changes.
			if(addressTable == null || addressTable[0] == null || addressTable[0].length == 0)
				return -1;
			add = hostAddress;
			ver = latestVersion;
			sCount = serverCount2;
			outIp = pendingRole;
			serverName = pendingServerAddr;
			descriptionList = pendingServerInfo;
			charState = joinStatus;
			serverIds = pendingServerKey;
		} else {
			add = hostAddress;
			ver = latestVersion;
			sCount = serverCount2;
			outIp = pendingRole;
			serverName = pendingServerAddr;
			descriptionList = pendingServerInfo;
			charState = joinStatus;
			serverIds = pendingServerKey;
		}
		ServerConfig.platformId = serverName;
		ServerConfig.clientId = serverIds;
		// A server version above the stored one ends here with status message 29.
		if(ver > ServerConfig.getStoredVersion()) {
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[29], (byte)0);
			return -1;
		}
		// Status 0 stores the role value, shows a waiting dialog and requests character info for
		// the host address before returning.
		if(charState == 0) {
			ServerConfig.extraParam = outIp;
			TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1465, "di_\u8054\u7F51\u8F6C\u670D\u89D2\u8272", null), (byte)0);
			requestCharacterInfo(add);
			return -1;
		}
		// From here on ver holds the server count, which is passed as the connect timeout.
		ver = sCount;
		String headUrl = serverName;
		ServerConfig.platformId = headUrl;
		ServerConfig.setServerBase(outIp);
		ServerConfig.setConnectTimeout(ver);
		// The script base path needs a third entry. Entries 0 and 1 are read without a length
		// check in the download branch.
		if(descriptionList.length >= 3)
			CopyerList.basePath = descriptionList[2] + "HDScript/";
		if(charState == 0)
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[32], (byte)0);
		else
		if(charState == 1)
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[33], (byte)0);
		else
		if(charState == 2)
			TipPanel.showTypedDialog((byte)0, LoginScreen2.statusMessages[34], (byte)0);
		else
		// a newer client is offered at most once every seven days
		if(ver > ServerConfig.getStoredVersion() && GameStateMachine.getElapsed() - CopyerList.gameDate >= 604800000L) {
			// Stamping the current time restarts the seven-day wait before the next offer.
			CopyerList.setGameDate(GameStateMachine.getElapsed());
			nextStep = 5;
			String menuKeys[] = {
				"update", TipPanel.returnKey
			};
			short buttonIds[] = {
				3295, 2547
			};
			String buttonLabels[] = {
				"\u7248\u672c\u66F4\u65B0", "\u8FD4\u56DE"
			};
			String current = AppConfig.getFullVersion();
			TipPanel.showInfoOrDialog(LocaleStrings.localize(1515, "re_\u63D0\u793A\u66F4\u6700\u65B0\u7248", new String[][] {
				{
					"\u5F53\u524D\u7248\u672C", current
				}, {
					"\u6700\u65B0\u7248\u672C", (new StringBuffer()).append(ver).append("").toString()
				}
			}), menuKeys, buttonIds, buttonLabels, 0);
		} else {
			// Entry 0 of the description list opens the connection, and entry 1 becomes the
			// resource version key.
			GameScreen2.openDialog(ServerConfig.platformId, descriptionList[0], 5120);
			GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
			String resKey = descriptionList[1];
			// downloadState is set to 0 just before the test, so this path always requests the
			// resource list and records the start time.
			downloadState = 0;
			downloadVersion = resKey;
			downloadFiles = null;
			downloadChecksums = null;
			if(downloadState == 0) {
				downloadStep = 0;
				CopyerList.requestResourceList(resKey);
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1190, "di_\u8054\u7F51\u8D44\u6E90\u7248\u672C", null), (byte)0);
				TipPanel.setTipVisible(false);
				downloading = true;
				downloadStartTime = GameStateMachine.getElapsed();
			} else if(downloadState == 1) {
				downloadStep = 2;
				TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1456, "di_\u8054\u7F51\u8D44\u6E90\u4E0B\u8F7D", null), (byte)0);
				TipPanel.setTipVisible(false);
				downloading = true;
			}
			nextStep = 6;
		}
		return -1;
	}

	/**
	 * Builds the server tab strip with choose and return buttons and an empty server list. Only
	 * groups whose name matches one of three fixed titles get a tab, and the scroll and selection
	 * are reset.
	 */
	private static void layoutServiceMenu()
	{
		chooseTabHeight = footerHeight;
		int titleHeight = GameScreen2.getTileY(1876, 0);
		int searchBoxHeight = GameScreen2.getTileY(4418, 0);
		int bannerHeight = GameScreen2.getTileY(1700, 0);
		String titles[] = {
			"\u63A8\u8350", "\u5168\u90E8", "\u6311\u6218"
		};
		// the first group is skipped when it has no servers
		String resultTitles[] = new String[groupNames.length - (serverNames[0].length <= 0 ? 1 : 0)];
		int count = 0;
		for(int i = serverNames[0].length <= 0 ? 1 : 0; i < groupNames.length; i++)
			for(int j = 0; j < titles.length; j++)
				if(groupNames[i].equals(titles[j]) && count < resultTitles.length) {
					resultTitles[count] = groupNames[i];
					count++;
				}

		short resultsId[] = new short[count];
		for(int i = 0; i < resultTitles.length; i++)
			for(int j = 0; j < titles.length; j++)
				if(titles[j].equals(resultTitles[i])) {
					// Position i stores i itself, so tab i uses row i of tabButtonIds.
					resultsId[i] = (short)i;
					break;
				}

		TabStrip.removeTab(chooseServiceTabKey);
		// The tab box lies below the banner, the search box and one tab height, and ends above the
		// footer and title area.
		chooseTabBounds = (new short[] {
			(short)(originX + padding), (short)((((originY + 20) + bannerHeight) + searchBoxHeight + chooseTabHeight) - 2), (short)(panelWidth - 2 * padding), (short)(((panelHeight2 - 40 - searchBoxHeight - chooseTabHeight) - footerHeight - titleHeight) + 10)
		});
		// The list sits inside the tabs, below the title plus 5 pixels, and is 20 pixels narrower
		// than the tab box.
		chooseTabListBounds = (new short[] {
			chooseTabBounds[0], (short)(chooseTabBounds[1] + titleHeight + 5), (short)(chooseTabBounds[2] - 20), (short)((chooseTabBounds[3] - titleHeight) - 10)
		});
		TabStrip.addTabLarge(chooseServiceTabKey, chooseTabBounds);
		for(int i = 0; i < resultsId.length; i++)
			TabStrip.addTabItem(chooseServiceTabKey, tabButtonIds[resultsId[i]], null);

		chooseListRect = (new short[] {
			(short)(originX + padding), (short)((originY + 20) + bannerHeight + searchBoxHeight), chooseTabBounds[2], (short)chooseTabHeight
		});
		MenuManager.removeMenu(chooseServiceListKey, true);
		MenuManager.addGroup(chooseServiceListKey);
		CommandQueue.addPositionedCommand("ServiceTabchoose", 28, 5979, 5979, "\u9009\u62E9", buttonWidth);
		// Both buttons share one row 10 pixels above the footer, inset 5 from the left and right
		// inner edges.
		MenuManager.addItemAt(chooseServiceListKey, "ServiceTabchoose", (originX + padding + 5) - 0, (originY + panelHeight2 - 10 - footerHeight) - 0);
		CommandQueue.addPositionedCommand("ServiceTabreturn", 28, 4415, 4415, "\u8FD4\u56DE", buttonWidth);
		MenuManager.addItemAt(chooseServiceListKey, "ServiceTabreturn", ((originX + panelWidth - padding - buttonWidth) - 5) - 0, (originY + panelHeight2 - 10 - footerHeight) - 0);
		ListManager.removeList(serviceListKey);
		ListManager.addList(serviceListKey, chooseTabListBounds);
		chooseTabScroll = 0;
		// -1 means no country is chosen yet after a rebuild.
		selectedCountry = -1;
	}

/*
 * Runs the login front end: picking a server area and server, downloading pending resource files
 * before login, and drawing a country information panel and a password-change form. Everything is
 * static state shared between paired methods. pollServerState reads input and moves focus between
 * the server list, the button menu and the recent-server bar, while drawServerPanel renders that
 * same focus and the area tables. updateResources is a small state machine keyed on downloadStep
 * and downloadState; it ends in enterGame, which starts the network login. The password layouts
 * build the menu that handlePasswordInput later reads, so a layout method must run before input
 * handling.
 */

    /**
     * Returns -1 while nothing is chosen, 2 when a server is taken from the list or the recent
     * bar, and 1 or 0 when the button menu confirms entry 0 or another entry. Input is only read
     * while TipPanel.getActionState() is 0; otherwise that state itself is tested against 2.
     */
    private static int pollServerState() {
        boolean flag1 = false;
        int i;
        if ((i = TipPanel.getActionState()) == 0) {
            int j = selectedCountry;
            // The saved index j lets the code below tell a tab switch from ordinary navigation.
            TabStrip.handleKey(chooseServiceTabKey, 3);
            selectedCountry = (byte) TabStrip.getSelectedIndex(chooseServiceTabKey);
            selectedCountry = TabStrip.getSelectedIndex(chooseServiceTabKey) + 1;

            // Focus keys are handled only when the tab did not change; a tab switch instead
            // reloads or re-requests the new area.
            if (j == selectedCountry) {
                // A hit on the recent bar moves focus there and returns -1 at once, consuming the
                // input so nothing below reacts to it.
                if (WindowRegistry.fillRect(1, chooseListRect[0], chooseListRect[1], chooseListRect[2], chooseListRect[3])) {
                    chooseTabScroll = 2;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                    return -1;
                }
                // Keys 131072 and 262144 jump to the first and the last button of the menu.
                if (WindowRegistry.isKeyPressed(131072)) {
                    chooseTabScroll = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(chooseServiceListKey, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    chooseTabScroll = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(chooseServiceListKey, MenuManager.countItems(chooseServiceListKey) - 1);
                    WindowRegistry.clearInput();
                }
                // Key 1 on the first menu button returns to the list; on the recent bar, key 2
                // returns to the list and key 65536 picks the recent server.
                if (chooseTabScroll == 1) {
                    if (MenuManager.getSelected(chooseServiceListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                        chooseTabScroll = 0;
                        WindowRegistry.clearInput();
                    }
                } else if (chooseTabScroll == 2) {
                    if (WindowRegistry.isKeyPressed(2)) {
                        chooseTabScroll = 0;
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(65536)) {
                        flag1 = true;
                        WindowRegistry.clearInput();
                    }
                }
            } else if (byteTable[selectedCountry] < 0) {
                String s = "";
                for (int k = 3; k < byteTable.length; k++) {
                    byteTable[k] = 100;
                    s = s + areaNames[k] + (k != byteTable.length - 1 ? "," : "");
                }
                PassportSession.queueRequest(59, "common/area/type.action?session=" + PassportSession.getAccountName() + "&channelId=" + AppConfig.getChannelId() + "&gameKey=diwang.sanguo" + "&typeId=" + s + "&target=" + 11 + "," + 12 + "," + 13 + "," + 14 + "," + 15 + "," + 16 + "," + 17 + "," + 18 + "," + 19 + "," + 20 + "," + 21 + "," + 91);
            } else {
                // Otherwise the list is rebuilt from the newly selected area's entries.
                refreshServerList();
            }
            String s1;
            // The menu runs in mode 3 only when it has focus; a result ending in "2" counts as a
            // confirm, one ending in "1" gives the menu focus.
            if ((s1 = MenuManager.pollSelection(chooseServiceListKey, chooseTabScroll != 1 ? 2 : 3)).endsWith("2")) {
                i = 2;
            } else if (s1.endsWith("1")) {
                chooseTabScroll = 1;
            }
            String s2;
            // Result codes: 10000 or more picks a row; a value equal to the count means moving
            // past the last row, so focus drops to the menu; -1 goes up to the recent bar; -100 or
            // less keeps focus on the list.
            int l = ListManager.handleInput((s2 = serviceListKey), chooseTabScroll != 0 ? 2 : 3);
            if (ListManager.getItemCount(s2) != 0) {
                if (l >= 10000) {
                    chooseTabScroll = 0;
                    flag1 = true;
                } else if (l == ListManager.getItemCount(s2)) {
                    ListManager.getItemCount(s2);
                    chooseTabScroll = 1;
                    WindowRegistry.clearInput();
                } else if (l == -1) {
                    chooseTabScroll = 2;
                    WindowRegistry.clearInput();
                } else if (l <= -100) {
                    chooseTabScroll = 0;
                }
            }
        }
        // Only a confirm or a pick goes on; focusArea then decides the result.
        if (i != 2 && !flag1) {
            return -1;
        }
        if (chooseTabScroll == 1) {
            if (MenuManager.getSelected(chooseServiceListKey) == 0) {
                return 1;
            }
            return 0;
        }
        if (chooseTabScroll == 2 || chooseTabScroll == 0) {
            return 2;
        }
        return -1;
    }

    /**
     * Draws the panel, tabs, menu, title image and recent bar, then either a status message or the
     * clipped server rows, reading focusArea so the highlight matches pollServerState.
     */
    private static void drawServerPanel() {
        TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
        TabStrip.paintTab(chooseServiceTabKey);
        MenuManager.renderMenu(chooseServiceListKey, chooseTabScroll == 1, false);
        String s = serviceListKey;
        GameScreen2.drawImage(4418, originX + (panelWidth - GameScreen2.getTileX(4418, 0)) / 2, originY + 10, 0);
        GameScreen2.drawImage(1700, originX + padding + 5, originY + 20 + GameScreen2.getTileY(4418, 0), 0);
        GameScreen2.getTileY(1700, 0);
        // Style 32 marks the focused bar, the same style used for the selected list row.
        TipPanel.drawTextPanel(chooseListRect[0], chooseListRect[1], chooseTabScroll != 2 ? 33 : 32, chooseListRect[2], "", false);
        // With no recent entry a placeholder is shown; otherwise the name scrolls only when the
        // bar has focus and the text is wider than the bar minus 10.
        if (addressTable == null || addressTable[0] == null || addressTable[0].length == 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), chooseListRect[0] + 10 + 10, chooseListRect[1] + (chooseTabHeight - GameScreen.fontHeight) / 2, 0x7ef8c3, 0, 0);
        } else {
            ScrollTextManager.showScrollText("ServerRecentlyName", addressTable[0][0], chooseListRect[0] + 5, chooseListRect[1] + (chooseTabHeight - GameScreen.fontHeight) / 2, chooseListRect[2] - 10, chooseTabScroll == 2 && UiDraw.stringWidth(addressTable[0][0]) > chooseListRect[2] - 10, colorPalette[3]);
            // The status label is right-aligned: right edge minus 20, minus its own width, minus
            // 10.
            TipPanel.drawOutlinedText(statusLabels[serverFlags[0][0]], (chooseListRect[0] + chooseListRect[2]) - 20 - UiDraw.stringWidth(statusLabels[serverFlags[0][0]]) - 10, chooseListRect[1] + (chooseTabHeight - GameScreen.fontHeight) / 2, colorPalette[serverFlags[0][0]], 0, 0);
        }
        // An empty list shows one message chosen by areaStates: 0 for no servers, 100 for a
        // pending request, anything else for a failure.
        if (ListManager.getItemCount(s) <= 0) {
            // Clamps -1 to 0 so areaStates is never indexed with a negative value.
            if (selectedCountry == -1) {
                selectedCountry = 0;
            }
            byte byte0 = byteTable[selectedCountry];
            String s6;
            if (byte0 == 0) {
                s6 = LocaleStrings.localize(1440, "di_\u65e0\u670d\u4fe1\u606f", null);
            } else if (byte0 == 100) {
                s6 = LocaleStrings.localize(1441, "di_\u670d\u52a1\u5668\u5217", null);
            } else {
                s6 = LocaleStrings.localize(1442, "di_\u670d\u5217\u5931\u8d25", null);
            }
            TipPanel.drawOutlinedText(s6, chooseTabListBounds[0] + 10, chooseTabListBounds[1] + 5, 0x7ef8c3, 0, 0);
        } else {
            if (selectedCountry == -1) {
                selectedCountry = 0;
            }
            ListManager.drawList(s, chooseTabListBounds[0] + chooseTabListBounds[2] + 5, chooseTabListBounds[1] + 7, chooseTabListBounds[3] - 14);
            // Saves the current clip so the restore after the rows leaves other drawing
            // unaffected.
            int[] ai = UiDraw.getClip();
            UiDraw.setClip(chooseTabListBounds[0], chooseTabListBounds[1], chooseTabListBounds[2], chooseTabListBounds[3] - 2);
            // Element 4 of the list bounds is subtracted from each row's y; the row height j1 is
            // element 5 divided by the count, minus 3, so 200 over 10 rows gives 17.
            short word0 = ListManager.getList(s)[4];
            int i = ListManager.getList(s)[5];
            int j1 = i / ListManager.getItemCount(s);
            j1 -= 3;
            UiDraw.stringWidth("");
            int k1 = chooseTabListBounds[2] - 15;
            int l1 = chooseTabListBounds[0] + 3;
            int i2 = chooseTabListBounds[1] + 3;
            for (int j2 = 0; j2 < ListManager.getItemCount(s); j2++) {
                int k2 = ListManager.getItemOffset(s, j2);
                int l = k2 - word0;
                // Draws a row only if part of it is visible: its bottom is below the top and its
                // top is not past the list bottom.
                if (l + j1 > 0 && l <= chooseTabListBounds[1] + chooseTabListBounds[3]) {
                    int i1;
                    // The selected row is highlighted only while the list itself has focus.
                    if ((i1 = ListManager.getSelected(s) == j2 && chooseTabScroll == 0 ? 1 : 0) != 0) {
                        TipPanel.drawTextPanel(l1 - 2, i2 + l + 1, 32, k1 + 6, "", false);
                    }
                    // Area 0 rows show the placeholder text rather than server names.
                    if (selectedCountry == 0) {
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), l1 + 5, i2 + l + (j1 - GameScreen.fontHeight) / 2, 0x7ef8c3, 0, 0);
                    } else {
                        UiDraw.drawText(addressTable[selectedCountry][j2], l1 + 5, i2 + l + (j1 - GameScreen.fontHeight) / 2, 0, colorPalette[3]);
                        // The status column is placed by the width of statusLabels[0], so every
                        // status starts at the same x whatever its own width.
                        UiDraw.drawText(statusLabels[serverFlags[selectedCountry][j2]], (l1 + k1) - UiDraw.stringWidth(statusLabels[0]) - 10, i2 + l + (j1 - GameScreen.fontHeight) / 2, 0, colorPalette[serverFlags[selectedCountry][j2]]);
                    }
                }
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        }
    }

    /**
     * Rebuilds the scroll list with one item (argument 20) per entry of serverNames[areaIndex] and
     * selects the first; that row must be non-null.
     */
    private static void refreshServerList() {
        ListManager.removeItems(serviceListKey);
        int i = serverNames[selectedCountry].length;
        for (int j = 0; j < i; j++) {
            ListManager.setItemSize(serviceListKey, 20);
        }

        ListManager.selectItem(serviceListKey, 0);
    }

    /**
     * Each call handles only the branch for the current downloadStep and always returns -1;
     * progress is seen through the dialog and enterGame.
     */
    private static int updateResources() {
        if (downloadState == 0) {
            if (downloadStep == 0) {
                // The pending list is fetched once; while CopyerList returns null, the wait runs up
                // to 60 s from downloadStartTime before the failure dialog opens with option 1
                // preselected.
                if (downloadFiles == null) {
                    if ((downloadFiles = CopyerList.takeResourceList()) != null) {
                        for (int i = 0; i < downloadFiles.length; i++) {
                            int j = 0;
                            int k = 0;
                            // keep only the part after the last '/'
                            while (k >= 0) {
                                if ((k = downloadFiles[i].indexOf("/", j)) >= 0) {
                                    j = k + 1;
                                }
                            }
                            // Keeps the text after the last '/': "res/img/a.png" leaves j at 8 and
                            // yields "a.png"; a name without '/' keeps j at 0 and stays whole.
                            downloadFiles[i] = downloadFiles[i].substring(j, downloadFiles[i].length());
                        }

                        // One null slot per file; state 2 fills them.
                        downloadChecksums = new byte[downloadFiles.length][];
                        // A non-empty list asks for confirmation first; an empty one goes straight
                        // to state 2, which counts zero files as done and enters the game.
                        if (downloadFiles.length > 0) {
                            TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1482, "di_\u63d0\u793a\u6e38\u620f\u5bb9\u66f4", null), (byte) 0);
                            TipPanel.setTipVisible(false);
                            TipPanel.setTipPending(true);
                            downloading = true;
                            downloadStep = 1;
                        } else {
                            downloadStep = 2;
                        }
                    } else if (ThreadUtil.currentTimeMillis() - downloadStartTime >= 60000L) {
                        TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1483, "di_\u63d0\u793a\u8d44\u65b0\u5931\u8d25", null), (byte) 0);
                        MenuManager.setSelected(TipPanel.listId, 1);
                        TipPanel.setTipVisible(false);
                        downloading = true;
                        downloadStep = 3;
                    }
                }
            } else if (downloadStep == 1) {
                int l;
                // Result 0 opens a progress dialog and starts the timer for state 2; result 1
                // hands off to beginSession.
                if ((l = TipPanel.checkTipResult()) == 0) {
                    downloadStep = 2;
                    TipPanel.showTypedDialog((byte) 1, "", (byte) 0);
                    TipPanel.setTipVisible(false);
                    downloading = true;
                    downloadStartTime = ThreadUtil.currentTimeMillis();
                } else if (l == 1) {
                    beginSession();
                }
            } else if (downloadStep == 2) {
                if (downloadFiles != null) {
                    boolean flag = true;
                    int i1 = 0;
                    // Every pass retries only the slots that are still null, and i1 counts the
                    // finished ones for the progress text, such as "[2/5]".
                    for (int l1 = 0; l1 < downloadFiles.length; l1++) {
                        if (downloadChecksums[l1] == null) {
                            downloadChecksums[l1] = GameScreen2.loadBinaryData(ServerConfig.platformId, downloadVersion, downloadFiles[l1], false);
                            if (downloadChecksums[l1] != null) {
                                downloadStartTime = ThreadUtil.currentTimeMillis();
                            }
                        }
                        if (downloadChecksums[l1] == null) {
                            flag = false;
                        } else {
                            i1++;
                        }
                    }

                    TipPanel.setTipMessage(new StringBuffer().append(LocaleStrings.localize(1457, "di_\u8054\u7f51\u6e38\u620f\u66f4\u65b0", null)).append("[").append(i1).append("/").append(downloadChecksums.length).append("]").toString());
                    TipPanel.setTimeout(30000);
                    if (flag) {
                        if (downloadFiles.length > 0) {
                            // Bundled scripts reload only if newer than the stored ones, and before
                            // the save loop, so the files just downloaded are kept.
                            if (ServerConfig.getStoredTimestamp() > CopyerList.getScriptDate()) {
                                CopyerList.loadScriptFiles();
                            }
                            long l2;
                            // date as year * 10000 + month * 100 + day
                            int i2 = ThreadUtil.getDateField((l2 = ThreadUtil.currentTimeMillis()), 1) * 10000 + ThreadUtil.getDateField(l2, 2) * 100 + ThreadUtil.getDateField(l2, 5);
                            CopyerList.setScriptDate((long) i2);
                        }
                        // Each file is saved under its bare name with its downloaded bytes.
                        for (int j2 = 0; j2 < downloadFiles.length; j2++) {
                            CopyerList.storeScriptFile(downloadFiles[j2], downloadChecksums[j2]);
                        }

                        // The arrays are nulled after login starts, so later calls in state 2 skip
                        // all work through the null check.
                        dialogMode = 1;
                        enterGame();
                        downloadFiles = null;
                        downloadChecksums = null;
                    } else if (ThreadUtil.currentTimeMillis() - downloadStartTime >= 60000L) {
                        TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1483, "di_\u63d0\u793a\u8d44\u65b0\u5931\u8d25", null), (byte) 0);
                        MenuManager.setSelected(TipPanel.listId, 1);
                        TipPanel.setTipVisible(false);
                        downloadStep = 3;
                    }
                }
            } else if (downloadStep == 3) {
                int j1;
                // On the failure dialog, result 0 goes on into the game without the missing files;
                // result 1 calls beginSession.
                if ((j1 = TipPanel.checkTipResult()) == 0) {
                    dialogMode = 1;
                    enterGame();
                    downloadFiles = null;
                    downloadChecksums = null;
                } else if (j1 == 1) {
                    beginSession();
                }
            }
        } else if (downloadFiles != null) {
            boolean flag1 = true;
            byte abyte0[] =
                new byte[1];
            for (int k1 = 0; k1 < downloadFiles.length; k1++) {
                if (downloadChecksums[k1] == null && GameScreen2.hasLayer(0)) {
                    downloadChecksums[k1] = abyte0;
                }
                if (downloadChecksums[k1] == null) {
                    flag1 = false;
                }
            }

            if (flag1) {
                enterGame();
            }
        }
        return -1;
    }

    /**
     * Clears the downloading flag and draws the update's dialog: its prompt, then its progress.
     */
    private static void endResourceUpdate() {
        if (downloading) {
            downloading = false;
        }
        TipPanel.drawTipOverlay();
    }

    /**
     * Shows either the missing-credentials message or a progress dialog; only the second path
     * selects selectedServerId and starts the network login.
     */
    public static void enterGame() {
        if (accountRequired && (accountName2.equals("") || password.equals(""))) {
            TipPanel.showTypedDialog((byte) 0, LoginScreen2.statusMessages[3], (byte) 0);
        } else {
            TipPanel.showTypedDialog((byte) 1, LoginScreen2.statusMessages[1], (byte) 0);
            LoginScreen2.requestSelectCharacter(selectedServerId);
            LoginScreen.sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
        }
    }

    private static byte getMode() {
        return countryState2;
    }

    /**
     * Data counts as missing when cityLabels is null or its entry at countryIndex2 is null or
     * empty; then one message is drawn, otherwise an image, two columns of figures and a wrapped
     * notice.
     */
    private static void drawCountryPanel() {
        if (cityLabels != null && cityLabels[countryIndex2] != null && !cityLabels[countryIndex2].equals("")) {
            countryDataMissing = false;
        } else {
            countryDataMissing = true;
        }
        // The height of image 1876 sets the vertical offset of the text rows.
        int i = GameScreen2.getTileY(1876, 0);
        TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
        GameScreen2.drawImage(4419, originX + (panelWidth - GameScreen2.getTileX(4419, 0)) / 2, originY + countryPanelOffset, 0);
        TabStrip.paintTab(countryLabelKey);
        MenuManager.renderMenu(countryListKey, true, false);
        String as[] = {
            LocaleStrings.localize(1594, "di_\u56fd\u5bb6\u6570\u636e", null), LocaleStrings.localize(1595, "di_\u5207\u6362\u8bf7\u6c42", null)
        };
        if (countryDataMissing) {
            UiDraw.drawText(as[countryMessageIndex], countryBounds[0] + 10, countryBounds[1] + i + 5 + GameScreen.fontHeight, 0, GameScreen.palette[0]);
        } else {
            short word0;
            int j = GameScreen2.getTileX(word0 = TipPanel.pickFrame(CityMap.getCountryId(countryImageKeys[countryIndex2]), 0), 0);
            GameScreen2.drawImage(word0, countryBounds[0] + 10, countryBounds[1] + countryBounds[3] / 5, 0);
            // k is the text x to the right of the image; l, half the remaining width, is the step
            // to the second column.
            int k = countryBounds[0] + 10 + j + 10;
            int l = (countryBounds[0] + countryBounds[2] - k) / 2;
            int i1 = countryBounds[1] + i + 5 + GameScreen.fontHeight;
            // The country name sits one line above the first row of figures.
            UiDraw.drawText(countryNames[selectedCountryIndices[TabStrip.getSelectedIndex(countryLabelKey)]], k, i1 - GameScreen.fontHeight, 0, GameScreen.palette[0]);
            String as1[] = {
                new StringBuffer().append(LocaleStrings.localize(330, "di_\u56fd\u738b", null)).append(":").toString(), LocaleStrings.localize(190, "di_\u89c4\u6a21", null), LocaleStrings.localize(331, "di_\u6548\u7387", null), LocaleStrings.localize(332, "di_\u6392\u540d", null), new StringBuffer().append(LocaleStrings.localize(1892, "di_\u6807\u9898\u79d1\u6280", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(148, "di_\u57ce\u6c60", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null)).append(":").toString()
            };
            int l1;
            String as2[] = {
                serverAddressList[l1 = TabStrip.getSelectedIndex(countryLabelKey)], countryScaleNames[l1], new StringBuffer().append(countrySizes[l1]).append("").toString(), new StringBuffer().append(countryEfficiencies[l1]).append("").toString(), new StringBuffer().append(countryPlaces[l1]).append("").toString(), new StringBuffer().append(countryMembers[l1]).append("").toString(), new StringBuffer().append(countryWins[l1]).append("").toString(), new StringBuffer().append(countryNotices[l1]).append("").toString(), new StringBuffer().append(countryRanks[l1]).append("").toString()
            };
            // Rows 0 to 3 fill the first column; rows 4 to 7 restart one line higher, at the
            // name's height, in the second column; the last row goes back to the first column.
            for (int i2 = 0; i2 < as1.length; i2++) {
                if (i2 < 4) {
                    UiDraw.drawText(as1[i2], k, i1, 0, GameScreen.palette[0]);
                    UiDraw.drawText(as2[i2], k + UiDraw.stringWidth(as1[i2]) + 5, i1, 0, 0xffa500);
                    i1 += GameScreen.fontHeight;
                } else if (i2 >= 4 && i2 < as1.length - 1) {
                    // second column
                    if (i2 == 4) {
                        k += l;
                        // Restarting one line up lines the second column's top row up with the
                        // name.
                        i1 = countryBounds[1] + i + 5;
                    }
                    UiDraw.drawText(as1[i2], k, i1, 0, GameScreen.palette[0]);
                    UiDraw.drawText(as2[i2], k + UiDraw.stringWidth(as1[i2]) + 5, i1, 0, 0xffa500);
                    i1 += GameScreen.fontHeight;
                } else if (i2 == as1.length - 1) {
                    // After four second-column rows i1 is 5 + 4 lines below the base; one more
                    // line puts the notice 5 + 5 lines down, right under the first column.
                    i1 += GameScreen.fontHeight;
                    k -= l;
                    UiDraw.drawText(as1[i2], k, i1, 0, GameScreen.palette[0]);
                    UiDraw.setColor(0xffa500);
                    // The notice wraps within the area's right edge minus 10 and a height of
                    // countryBounds[3] - (5 + 6 lines).
                    UiDraw.getWrappedTextBottom(as2[i2], k + UiDraw.stringWidth(as1[i2]) + 5, i1, k + UiDraw.stringWidth(as1[i2]) + 5, i1, countryBounds[0] + countryBounds[2] - k - UiDraw.stringWidth(as1[i2]) - 10, countryBounds[3] - (5 + 6 * GameScreen.fontHeight));
                }
            }
        }
    }

    private static void layoutPasswordPanel() {
        passwordOffsetY = ((passwordBounds = new short[]{
                    (short) (originX + padding + 20), (short) (originY + 20), (short) (panelWidth - 2 * padding - 40), (short) (panelHeight2 - 60)
                })[3] - buttonHeight - GameScreen.fontHeight - 3 * lineHeight - 15) / 7;

        passwordOffsetY = ((passwordBounds = new short[]{
                    (short) (originX + padding + 20), (short) (originY + 10), (short) (panelWidth - 2 * padding - 40), (short) (panelHeight2 - 40)
                })[3] - buttonHeight - GameScreen.fontHeight - 3 * lineHeight - 15) / 7;
        String[] s = {
            "passwordUpdateInput1", "passwordUpdateInput2", "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateSure", "passwordUpdateRetrun"
        };
        String[] s1 = {
            "\u8d26\u53f7", "\u5bc6\u7801", "\u65b0\u5bc6\u7801", "\u91cd\u590d", "\u786e\u5b9a ", "\u8fd4\u56de"
        };
        short[] aword0 = {
            -1, -1, -1, -1, 4407, 4415
        };
        int k = GameScreen2.getTileX(4420, 0);
        GameScreen2.getTileY(4420, 0);
        MenuManager.removeMenu(passwordChangeListKey, true);
        MenuManager.addGroup(passwordChangeListKey);
        int l = passwordBounds[2] - 25 - k;
        int i1 = passwordBounds[0] + 10 + k + 5;
        // The first input sits three gaps plus one line below the top; each further input is
        // inputHeight + 5 lower.
        int k1 = passwordBounds[1] + passwordOffsetY + 2 * passwordOffsetY + GameScreen.fontHeight;
        for (int j1 = 0; j1 < s.length; j1++) {
            if (j1 < 4) {
                // Inputs are type 31 widgets, wide enough to fill the form width beside the 4420
                // image; buttons are type 28 with their label and buttonWidth.
                CommandQueue.addPositionedCommand(s[j1], 31, aword0[j1], aword0[j1], "", l);
                MenuManager.addItemAt(passwordChangeListKey, s[j1], i1, k1);
                k1 += lineHeight + 5;
            } else {
                CommandQueue.addPositionedCommand(s[j1], 28, aword0[j1], aword0[j1], s1[j1], buttonWidth);
                // Index 4 is placed at the left edge and the other button at the right, both one
                // gap above the bottom.
                MenuManager.addItemAt(passwordChangeListKey, s[j1], j1 != 4 ? (passwordBounds[0] + passwordBounds[2]) - buttonWidth - 10 : passwordBounds[0] + 10, (passwordBounds[1] + passwordBounds[3]) - passwordOffsetY - buttonHeight);
            }
        }

        // Restarts blinkTick for the new form.
        blinkTick = 0;
    }

    /**
     * Copies each finished text entry into changePasswordFields, then acts on the menu: entries 0
     * to 3 open a text editor prefilled with the current value, entry 4 returns 4, entry 5 returns
     * 3, and anything else returns -1.
     */
    private static int handlePasswordInput() {
        boolean flag = false;
        for (int i = 0; i < 4; i++) {
            String s;
            if (!(s = WindowRegistry.getWindowText(passwordFieldKeys[i])).equals("")) {
                changePasswordFields[i] = s;
            }
        }

        int j;
        if ((j = TipPanel.getActionState()) == 0) {
            // These keys select a button and set flag, which acts as a confirm in the same call.
            if (WindowRegistry.isKeyPressed(131072)) {
                MenuManager.setSelected(passwordChangeListKey, 5);
                flag = true;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                MenuManager.setSelected(passwordChangeListKey, 6);
                flag = true;
                WindowRegistry.clearInput();
            }
            String s1;
            if ((s1 = MenuManager.pollSelection(passwordChangeListKey, 3)).endsWith("2")) {
                j = 2;
            } else if (s1.endsWith("1")) {
                ;
            }
        }
        // A confirm arrives either from the menu result ending in "2" or from a dialog state of 2.
        if (j == 2 || flag) {
            if (MenuManager.getSelected(passwordChangeListKey) >= 0 && MenuManager.getSelected(passwordChangeListKey) < 4) {
                String as[] = {
                    LocaleStrings.localize(1366, "di_\u8d26\u53f7", null), LocaleStrings.localize(1367, "di_\u5bc6\u7801", null), "\u65b0\u5bc6\u7801", "\u518d\u6b21\u8f93\u5165\u5bc6\u7801"
                };
                WindowRegistry.addWindowOfType(
                        0,
                        passwordFieldKeys[MenuManager.getSelected(passwordChangeListKey)],
                        as[MenuManager.getSelected(passwordChangeListKey)],
                        changePasswordFields[MenuManager.getSelected(passwordChangeListKey)],
                        0, 6, 12, 3, false);
            } else if (MenuManager.getSelected(passwordChangeListKey) == 4) {
                return 4;
            }
            if (MenuManager.getSelected(passwordChangeListKey) == 5) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Same form without the account field: three inputs, with the buttons at indexes 3 and 4; it
     * uses the layout with a top inset of 20 and a height of panelHeight2 - 60.
     */
    private static void layoutPasswordPanelNoAccount() {
        passwordOffsetY = ((passwordBounds = new short[]{
                    (short) (originX + padding + 20), (short) (originY + 20), (short) (panelWidth - 2 * padding - 40), (short) (panelHeight2 - 60)
                })[3] - buttonHeight - GameScreen.fontHeight - 3 * lineHeight - 15) / 7;
        String[] s = {
            "passwordUpdateInput2", "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateSure", "passwordUpdateRetrun"
        };
        String[] s1 = {
            "\u5bc6\u7801", "\u65b0\u5bc6\u7801", "\u91cd\u590d", "\u786e\u5b9a ", "\u8fd4\u56de"
        };
        short[] aword0 = {
            -1, -1, -1, 4407, 4415
        };
        int k = GameScreen2.getTileX(4420, 0);
        GameScreen2.getTileY(4420, 0);
        MenuManager.removeMenu(passwordChangeListKey, true);
        MenuManager.addGroup(passwordChangeListKey);
        int l = passwordBounds[2] - 25 - k;
        int i1 = passwordBounds[0] + 10 + k + 5;
        int k1 = passwordBounds[1] + passwordOffsetY + 2 * passwordOffsetY + GameScreen.fontHeight;
        for (int j1 = 0; j1 < s.length; j1++) {
            if (j1 < 3) {
                CommandQueue.addPositionedCommand(s[j1], 31, aword0[j1], aword0[j1], "", l);
                MenuManager.addItemAt(passwordChangeListKey, s[j1], i1, k1);
                k1 += lineHeight + 5;
            } else {
                CommandQueue.addPositionedCommand(s[j1], 28, aword0[j1], aword0[j1], s1[j1], buttonWidth);
                // Index 3 is placed at the left edge and index 4 at the right, one gap above the
                // bottom.
                MenuManager.addItemAt(passwordChangeListKey, s[j1], j1 != 3 ? (passwordBounds[0] + passwordBounds[2]) - buttonWidth - 10 : passwordBounds[0] + 10, (passwordBounds[1] + passwordBounds[3]) - passwordOffsetY - buttonHeight);
            }
        }

        blinkTick = 0;
    }

/*
 * Runs three pop-up flows of the login screen, all through static state: a change-password form, a
 * server-transfer flow that lists the player's characters and then target servers, and an
 * activation-code dialog. Each flow has an init method, a per-frame update method and a draw
 * method. The init method lays out the boxes and registers menu items or lists with MenuManager
 * and ListManager. The update method reads input and returns a result code, and the draw method
 * renders from the same boxes, so init must run before the other two. The transfer flow is a state
 * machine in menuStage, and it ends by sending requests through LoginScreen2.
 */

    /**
     * Reads one frame of password-panel input. It returns 4 when menu item 3 is activated, 3 when
     * item 4 is, and -1 otherwise; activating item 0, 1 or 2 opens a text input window for that
     * field instead of returning a code.
     */
    private static int updateChangePasswordInput() {
        boolean confirmed = false;
        // Copies back any text the input windows hold; an empty reply keeps the old value, so a
        // field cannot be cleared this way.
        for (int i = 0; i < 3; ++i) {
            String text;
            if (!(text = WindowRegistry.getWindowText(passwordFieldKeys[i])).equals("")) {
                changePasswordFields[i] = text;
            }
        }

        int actionState;
        // Keys and menu polling are read only while the tip panel reports action state 0.
        if ((actionState = TipPanel.getActionState()) == 0) {
            // Key 131072 jumps to item 4 and key 262144 to item 5, and both count as confirmed in
            // the same frame; item 4, if still selected after the poll, returns 3.
            if (WindowRegistry.isKeyPressed(131072)) {
                MenuManager.setSelected(passwordChangeListKey, 4);
                confirmed = true;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                MenuManager.setSelected(passwordChangeListKey, 5);
                confirmed = true;
                WindowRegistry.clearInput();
            }

            String selection;
            // A poll result ending in "2" is treated like action state 2, that is, the selected
            // item is activated.
            if ((selection = MenuManager.pollSelection(passwordChangeListKey, 3)).endsWith("2")) {
                actionState = 2;
            } else {
                selection.endsWith("1");
            }
        }

        if (actionState == 2 || confirmed) {
            if (MenuManager.getSelected(passwordChangeListKey) >= 0 && MenuManager.getSelected(passwordChangeListKey) < 3) {
                String[] titles = new String[]{LocaleStrings.localize(1367, "di_密码", null), "新密码", "再次输入密码"};
                // Opens an input window under the field's key, prefilled with its current text, so
                // the copy loop above picks up the reply in later frames.
                WindowRegistry.addWindowOfType(0, passwordFieldKeys[MenuManager.getSelected(passwordChangeListKey)], titles[MenuManager.getSelected(passwordChangeListKey)], changePasswordFields[MenuManager.getSelected(passwordChangeListKey)], 0, 6, 12, 3, false);
            } else {
                if (MenuManager.getSelected(passwordChangeListKey) == 3) {
                    return 4;
                }

                if (MenuManager.getSelected(passwordChangeListKey) == 4) {
                    return 3;
                }
            }
        }

        return -1;
    }

    /**
     * Draws the password panel inside passwordBounds: the menu, a hint line, one icon per field, a
     * blinking cursor after the selected field and the masked contents of every field.
     */
    private static void drawPasswordPanel() {
        TipPanel.drawWindow(14, passwordBounds[0], passwordBounds[1], passwordBounds[2], passwordBounds[3]);
        MenuManager.renderMenu(passwordChangeListKey, true, false);
        UiDraw.drawText(LocaleStrings.localize(1596, "di_正确账密", null), passwordBounds[0] + 10, passwordBounds[1] + passwordOffsetY, 0, GameScreen.palette[0]);

        byte fieldCount = 3;
        String[] itemKeys = new String[]{"passwordUpdateInput2", "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateRetrun", "passwordUpdateSure"};
        short[] iconIds = new short[]{4416, 4417, 4421};

        int i;
        for (i = 0; i < fieldCount; ++i) {
            // The second icon is drawn 4 pixels from the panel edge instead of 10; each icon is
            // centred in lineHeight by half the height difference.
            GameScreen2.drawImage(iconIds[i], passwordBounds[0] + (i == 1 ? 4 : 10), MenuManager.getItemY(passwordChangeListKey, itemKeys[i]) + (lineHeight - GameScreen2.getTileY(iconIds[i], 0)) / 2, 0);
        }

        // blinking text cursor after the focused field
        ++blinkTick;
        // The cursor shows for 20 ticks out of every 40; the counter resets only when it is above
        // 300 during a shown phase, first at 320, where 320 % 40 is 0.
        if (MenuManager.getSelected(passwordChangeListKey) >= 0 && MenuManager.getSelected(passwordChangeListKey) < 3 && blinkTick % 40 < 20) {
            if (blinkTick > 300) {
                blinkTick = 0;
            }

            byte selected = MenuManager.getSelected(passwordChangeListKey);
            // A non-empty field shows six asterisks whatever its length, so the cursor sits after
            // the mask width; an empty field shows nothing and the cursor sits at the field start.
            String shown = !changePasswordFields[selected].equals("") ? "******" : changePasswordFields[selected];
            UiDraw.drawText("|", MenuManager.getItemX(passwordChangeListKey, itemKeys[MenuManager.getSelected(passwordChangeListKey)]) + 5 + UiDraw.stringWidth(shown), MenuManager.getItemY(passwordChangeListKey, itemKeys[MenuManager.getSelected(passwordChangeListKey)]) + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0);
        }

        for (i = 0; i < 3; ++i) {
            String shown = !changePasswordFields[i].equals("") ? "******" : changePasswordFields[i];
            // Text is centred vertically on the height of tile 4434, the same measure the cursor
            // uses, so both line up.
            UiDraw.drawText(shown, MenuManager.getItemX(passwordChangeListKey, itemKeys[i]) + 5, MenuManager.getItemY(passwordChangeListKey, itemKeys[i]) + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0, GameScreen.palette[0]);
        }

    }

    /**
     * Builds the character list screen of the transfer flow: three nested boxes, one return button
     * at the bottom right and one 60-high list entry per character. It then moves to stage 5 with
     * focus on the list.
     */
    private static void initChallengePanel() {
        // With padding 20 the outer box is 320 by 220 at (originX + 20, originY + 10); the inner
        // box starts 2 * fontHeight + 20 lower, which leaves room for two heading lines, and ends
        // above the button row.
        outerBox = new short[]{(short) (originX + padding), (short) (originY + 10), (short) (panelWidth - 2 * padding), (short) (panelHeight2 - 20)};
        innerBox = new short[]{(short) (originX + padding + 10), (short) (originY + 10 + 2 * GameScreen.fontHeight + 20), (short) (panelWidth - 2 * padding - 20), (short) (panelHeight2 - 20 - (2 * GameScreen.fontHeight + 20) - buttonHeight2 - 5)};
        // The list box is inset 5 pixels on each side plus 15 more on the right, where
        // drawChallengeList places the scroll bar.
        listBox = new short[]{(short) (innerBox[0] + 5), (short) (innerBox[1] + 5), (short) (innerBox[2] - 5 - 15), (short) (innerBox[3] - 10)};
        String[] labels = new String[]{"返回"};
        String[] itemKeys = new String[]{"challengeReturn"};
        short[] iconIds = new short[]{4415};
        // The old group is removed first because initServerListPanel reuses the same key with
        // different buttons.
        MenuManager.removeMenu(challengeListKey, true);
        MenuManager.addGroup(challengeListKey);

        for (int i = 0; i < labels.length; ++i) {
            // Right-aligns the button 5 pixels inside the outer box; its top sits buttonHeight2 +
            // 5 above the bottom of the outer box.
            int buttonX = outerBox[0] + outerBox[2] - 5 - buttonWidth;
            CommandQueue.addPositionedCommand(itemKeys[i], 28, iconIds[i], iconIds[i], labels[i], buttonWidth);
            MenuManager.addItemAt(challengeListKey, itemKeys[i], buttonX, outerBox[1] + outerBox[3] - buttonHeight2 - 5);
        }

        // The list is recreated so that rows from an earlier visit do not remain.
        ListManager.removeList(challengeListName);
        ListManager.addList(challengeListName, listBox);
        int characterCount = 0;
        if (characterIds != null) {
            characterCount = characterIds.length;
        }

        // One call per character with size 60; the draw code divides the list's total height by
        // the item count to get each row's height.
        for (int i = 0; i < characterCount; ++i) {
            ListManager.setItemSize(challengeListName, 60);
        }

        listFocus = 0;
        menuStage = 5;
    }

    // Input handling of the server transfer screens; menuStage selects the active sub-screen.
    private static int updateTransferMenu() {
        // While a tip dialog is open it takes all input; any answer closes it and returns to the
        // server list.
        if (TipPanel.tipVisible) {
            int dialogResult;
            if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
                TipPanel.setTipVisible(false);
                menuStage = 2;
            }
        } else if (menuStage == 2) {
            // Server list stage: keys, menu and list input together give a selection of 0 or 1 for
            // the buttons or 2 for a confirmed list row.
            int actionState = TipPanel.getActionState();
            boolean listConfirmed = false;
            if (actionState == 0) {
                // With focus on the first button, key 1 moves focus back up to the list.
                if (listFocus == 1 && MenuManager.getSelected(challengeListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                    listFocus = 0;
                    WindowRegistry.clearInput();
                }

                // Key 131072 focuses button 0 and key 262144 button 1, each marking the action
                // time.
                if (WindowRegistry.isKeyPressed(131072)) {
                    TipPanel.markActionTime();
                    listFocus = 1;
                    MenuManager.setSelected(challengeListKey, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    listFocus = 1;
                    MenuManager.setSelected(challengeListKey, 1);
                    WindowRegistry.clearInput();
                }

                String selection;
                // The menu is polled in mode 3 when it has focus and 2 otherwise, and the list the
                // other way round, so only the focused part reacts.
                if ((selection = MenuManager.pollSelection(challengeListKey, listFocus == 1 ? 3 : 2)).endsWith("2")) {
                    actionState = 2;
                } else if (selection.endsWith("1")) {
                    listFocus = 1;
                }

                // For the list result, 10000 or more confirms a row, and a value equal to the item
                // count means the cursor left the end, so focus passes to the buttons. A result of
                // -1, or of -100 and below, returns focus to the list. An empty list ignores all
                // of them.
                int listResult = ListManager.handleInput(challengeItemListName, listFocus == 0 ? 3 : 2);
                if (ListManager.getItemCount(challengeItemListName) != 0) {
                    if (listResult >= 10000) {
                        listFocus = 0;
                        listConfirmed = true;
                    } else if (listResult == ListManager.getItemCount(challengeItemListName)) {
                        ListManager.getItemCount(challengeItemListName);
                        listFocus = 1;
                        WindowRegistry.clearInput();
                    } else if (listResult == -1) {
                        listFocus = 0;
                        WindowRegistry.clearInput();
                    } else if (listResult <= -100) {
                        listFocus = 0;
                    }
                }
            }

            byte menuSelection;
            // A confirm with button focus uses the selected button; a confirm with list focus
            // becomes selection 2.
            if (actionState == 2 || listConfirmed) {
                if (listFocus == 1) {
                    menuSelection = MenuManager.getSelected(challengeListKey);
                } else if (listFocus == 0) {
                    menuSelection = 2;
                } else {
                    menuSelection = -1;
                }
            } else {
                menuSelection = -1;
            }

            // Button 0 sends shift request 1, shows a prompt and waits in stage 4 until the prompt
            // is dismissed.
            if (menuSelection == 0) {
                contentLoaded = true;
                GameScreen.showPrompt(LocaleStrings.localize(1597, "di_转服流程", null), 0);
                ServerShiftScreen.sendShiftServerRequest(1);
                menuStage = 4;
            } else if (menuSelection == 1) {
                // Button 1 goes back to the character list.
                initChallengePanel();
            } else if (menuSelection == 2) {
                int selected = ListManager.getSelected(challengeItemListName);
                // The row index maps through characterSlots to a column of row 2; for example, row
                // 1 with characterSlots {4, 7} picks serverIds[2][7].
                targetServerName = serverIds[2][characterSlots[selected]];
                contentLoaded = true;
                // The confirm text reads addressTable[selectedServer], and selectedServer is 2
                // after initServerListPanel, so it names the same column's server.
                TipPanel.showTypedDialog((byte) 2, "确认将君主转移到挑战服" + addressTable[selectedServer][characterSlots[selected]] + "区吗？", (byte) 0);
                menuStage = 3;
            }
        } else if (menuStage == 3) {
            int dialogResult;
            // Answer 1 returns to a rebuilt server list. Answer 0 checks the server key, the
            // target and the role in that order and shows the first missing one in a dialog; both
            // outcomes of answer 0 stay in stage 3.
            if ((dialogResult = TipPanel.pollDialogResult()) == 1) {
                menuStage = 2;
                initServerListPanel();
            } else if (dialogResult == 0) {
                if (selectedServerKey == null || selectedServerKey.equals("")) {
                    TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1516, "di_提示转服不空", null), (byte) 0);
                } else if (targetServerName == null || targetServerName.equals("")) {
                    TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1517, "di_提示挑战服空", null), (byte) 0);
                } else if (roleId < 0L) {
                    TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1518, "di_提示角色空", null), (byte) 0);
                } else {
                    ListManager.getSelected(challengeItemListName);
                    TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1466, "di_联网转服请求", null), (byte) 0);
                    // This is the only place the transfer itself is sent, with the server key, the
                    // chosen role and the target id.
                    LoginScreen2.sendMoveData(selectedServerKey, roleId, targetServerName);
                }
            }
        } else if (menuStage == 4) {
            // Waits until the info dialog reports 0, then rebuilds the server list.
            if (GameScreen.pollInfoDialog() == 0) {
                menuStage = 2;
                initServerListPanel();
            }
        } else if (menuStage == 5) {
            // Character list stage; its menu has only the return button, so selection 1 is never
            // acted on here.
            int actionState = TipPanel.getActionState();
            boolean listConfirmed = false;
            if (actionState == 0) {
                // Key 262144 jumps straight to the return button.
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    listFocus = 1;
                    MenuManager.setSelected(challengeListKey, 0);
                    WindowRegistry.clearInput();
                }

                if (listFocus == 1) {
                    if (MenuManager.getSelected(challengeListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                        listFocus = 0;
                        WindowRegistry.clearInput();
                    } else if (MenuManager.getSelected(challengeListKey) == 1 && WindowRegistry.isKeyPressed(2)) {
                        WindowRegistry.clearInput();
                    }
                }

                String selection;
                if ((selection = MenuManager.pollSelection(challengeListKey, listFocus == 1 ? 3 : 2)).endsWith("2")) {
                    actionState = 2;
                } else if (selection.endsWith("1")) {
                    listFocus = 1;
                }

                int listResult = ListManager.handleInput(challengeListName, listFocus == 0 ? 3 : 2);
                if (ListManager.getItemCount(challengeListName) != 0) {
                    if (listResult >= 10000) {
                        listFocus = 0;
                        listConfirmed = true;
                    } else if (listResult == ListManager.getItemCount(challengeListName)) {
                        ListManager.getItemCount(challengeListName);
                        listFocus = 1;
                        WindowRegistry.clearInput();
                    } else if (listResult == -1) {
                        listFocus = 0;
                        WindowRegistry.clearInput();
                    } else if (listResult <= -100) {
                        listFocus = 0;
                    }
                }
            }

            byte menuSelection;
            if (actionState == 2 || listConfirmed) {
                if (listFocus == 1) {
                    menuSelection = MenuManager.getSelected(challengeListKey);
                } else if (listFocus == 0) {
                    menuSelection = 2;
                } else {
                    menuSelection = -1;
                }
            } else {
                menuSelection = -1;
            }

            // The return button leaves the flow: state becomes 5, errorCode is cleared and the
            // login menu is reopened.
            if (menuSelection == 0) {
                state = 5;
                errorCode = 0;
                openLoginMenu();
            } else if (menuSelection == 2) {
                // A confirmed row sets roleId from the parallel characterIds array and opens the
                // server list; the selected row must lie within characterIds.
                roleId = characterIds[ListManager.getSelected(challengeListName)];
                menuStage = 2;
                initServerListPanel();
            }
        } else if (menuStage == 6) {
            int dialogResult;
            // Answer 0 logs in on the target server. A linear search of serverIds[2] finds its
            // column, and every table is then read at that column, so the tables' rows must stay
            // aligned.
            if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
                int serverIndex = -1;

                for (int i = 0; i < serverIds[2].length; ++i) {
                    if (targetServerName.equals(serverIds[2][i])) {
                        serverIndex = i;
                        break;
                    }
                }

                if (serverIndex >= 0) {
                    String serverName = serverNames[2][serverIndex];
                    int level = levelTable[2][serverIndex];
                    int flag = flagTable[2][serverIndex];
                    String menuKey = menuKeys[2][serverIndex];
                    String host = hostTable[2][serverIndex];
                    String[] details = detailTable[2][serverIndex];
                    byte serverFlag = serverFlags[2][serverIndex];
                    // Passes row 2 and the found column, followed by 0, to applyServerInfo before
                    // the login info is sent.
                    applyServerInfo(serverIds[2][serverIndex], serverName, addressTable[2][serverIndex], serverIndex, 2, 0, level, flag, menuKey, host, details, serverFlag, extraTable[2][serverIndex]);
                    loginMode = 0;
                    // Sends login mode 0 with the stored passport password, account name and
                    // channel number; the connecting dialog stays up and -1 keeps the caller
                    // waiting.
                    sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
                    TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
                    return -1;
                }

                // No column matched the target id, so a dialog asks the user to log in again and 0
                // is returned.
                TipPanel.showSureDialog(LocaleStrings.localize(1519, "di_提示登败重新", null));
                return 0;
            }

            if (dialogResult == 1) {
                // Answer 1 returns to the character list.
                initChallengePanel();
            }
        }

        return -1;
    }

    /**
     * Draws the character list screen from the boxes set by initChallengePanel; an empty list
     * shows one message and returns before the clip is changed.
     */
    private static void drawChallengeList() {
        TipPanel.drawWindow(14, outerBox[0], outerBox[1], outerBox[2], outerBox[3]);
        TipPanel.drawWindow(14, innerBox[0], innerBox[1], innerBox[2], innerBox[3]);
        UiDraw.setColor(GameScreen.palette[0]);
        // Heading text is wrapped to the outer box width and given a height of two lines plus 10
        // pixels.
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(1598, "di_此服统一", null),
                outerBox[0] + 10, outerBox[1] + 10, outerBox[0] + 10, outerBox[1] + 10,
                outerBox[2], 2 * GameScreen.fontHeight + 10);

        // The buttons are drawn highlighted only while listFocus is 1.
        MenuManager.renderMenu(challengeListKey, listFocus == 1, false);
        String listName;
        if (ListManager.getItemCount(listName = challengeListName) <= 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1599, "di_角色列空", null), listBox[0] + 10, listBox[1] + 5, 8321219, 0, 0);
            return;
        }

        // The scroll bar sits 3 pixels right of the list box and is 14 pixels shorter than it.
        ListManager.drawList(listName, listBox[0] + listBox[2] + 3, listBox[1] + 7, listBox[3] - 14);
        int[] clip = UiDraw.getClip();
        // Clips rows to the list box; the previous clip is saved and restored at the end so that
        // later drawing is not cut.
        UiDraw.setClip(listBox[0], listBox[1], listBox[2], listBox[3] - 2);
        short scrollOffset = ListManager.getList(listName)[4];
        // Row height is the list's total size at index 5 divided by the row count, less a 3-pixel
        // gap; for example, 180 over 3 rows gives 57.
        int itemHeight = ListManager.getList(listName)[5] / ListManager.getItemCount(listName) - 3;
        UiDraw.stringWidth("");
        int itemWidth = listBox[2] - 5;
        int itemX = listBox[0] + 3;
        int itemY = listBox[1] + 3;

        for (int i = 0; i < ListManager.getItemCount(listName); ++i) {
            int offset;
            // Skips rows that lie entirely above the box or start below its bottom edge.
            if ((offset = ListManager.getItemOffset(listName, i) - scrollOffset) + itemHeight > 0 && offset <= listBox[1] + listBox[3]) {
                // The highlight frame under the selected row is drawn only while the list has
                // focus.
                if (ListManager.getSelected(listName) == i && listFocus == 0) {
                    TipPanel.drawWindow(16, itemX, itemY + offset - scrollOffset, itemWidth, itemHeight);
                }

                TipPanel.drawWindow(15, itemX, itemY + offset - scrollOffset, itemWidth, itemHeight);
                // Each row shows an image, then the character name in colorPalette[3] with a
                // second line below it; the text starts 8 pixels after the image's width.
                GameScreen2.drawImage(characterLevels[i], itemX + 5, itemY + offset - scrollOffset + (itemHeight - GameScreen2.getTileY(characterLevels[i], 0)) / 2, 0);
                UiDraw.drawText(characterNames[i], itemX + 5 + GameScreen2.getTileX(characterLevels[i], 0) + 8, itemY + offset - scrollOffset + (itemHeight - 2 * GameScreen.fontHeight) / 2, 0, colorPalette[3]);
                UiDraw.drawText("（" + characterClasses[i] + LocaleStrings.localize(1586, "di_级", null) + "）", itemX + 5 + GameScreen2.getTileX(characterLevels[i], 0) + 8, itemY + offset - scrollOffset + (itemHeight - 2 * GameScreen.fontHeight) / 2 + GameScreen.fontHeight, 0, 16753920);
            }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Builds the server list screen with the same boxes as the character list and one 20-high row
     * per characterSlots entry, so characterSlots must be set first. One button sits at the inner
     * box's left edge and the other aligns to its right edge.
     */
    private static void initServerListPanel() {
        outerBox = new short[]{(short) (originX + padding), (short) (originY + 10), (short) (panelWidth - 2 * padding), (short) (panelHeight2 - 20)};
        innerBox = new short[]{(short) (originX + padding + 10), (short) (originY + 10 + 2 * GameScreen.fontHeight + 20), (short) (panelWidth - 2 * padding - 20), (short) (panelHeight2 - 20 - (2 * GameScreen.fontHeight + 20) - buttonHeight2 - 5)};
        listBox = new short[]{(short) (innerBox[0] + 5), (short) (innerBox[1] + 5), (short) (innerBox[2] - 5 - 15), (short) (innerBox[3] - 10)};
        String[] labels = new String[]{"转服说明", "返回"};
        String[] itemKeys = new String[]{"challengDrenation", "challengeReturn"};
        short[] iconIds = new short[]{4413, 4415};
        MenuManager.removeMenu(challengeListKey, true);
        MenuManager.addGroup(challengeListKey);

        short left = innerBox[0];
        for (int i = 0; i < labels.length; ++i) {
            if (i == 0) {
                CommandQueue.addPositionedCommand(itemKeys[i], 28, iconIds[i], iconIds[i], labels[i], buttonWidth);
                MenuManager.addItemAt(challengeListKey, itemKeys[i], left, outerBox[1] + outerBox[3] - buttonHeight2 - 5);
            } else if (i == 1) {
                CommandQueue.addPositionedCommand(itemKeys[i], 28, iconIds[i], iconIds[i], labels[i], buttonWidth3);
                MenuManager.addItemAt(challengeListKey, itemKeys[i], left + innerBox[2] - buttonWidth3, outerBox[1] + outerBox[3] - buttonHeight2 - 5);
            }
        }

        ListManager.removeList(challengeItemListName);
        ListManager.addList(challengeItemListName, listBox);
        int length = characterSlots.length;

        for (int i = 0; i < length; ++i) {
            ListManager.setItemSize(challengeItemListName, 20);
        }

        listFocus = 0;
        // The server list screen reads row 2 of the server tables.
        selectedServer = 2;
    }

    /**
     * Draws the server list; for each visible row it shows the address and the status label of
     * that row's column in row selectedServer.
     */
    private static void drawServerList() {
        TipPanel.drawWindow(14, outerBox[0], outerBox[1], outerBox[2], outerBox[3]);
        TipPanel.drawWindow(14, innerBox[0], innerBox[1], innerBox[2], innerBox[3]);
        UiDraw.setColor(GameScreen.palette[0]);
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(1600, "di_此服转挑", null),
                outerBox[0] + 10, outerBox[1] + 10, outerBox[0] + 10, outerBox[1] + 10,
                outerBox[2], 2 * GameScreen.fontHeight + 10);

        MenuManager.renderMenu(challengeListKey, listFocus == 1, false);
        String listName;
        if (ListManager.getItemCount(listName = challengeItemListName) <= 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1599, "di_角色列空", null), listBox[0] + 10, listBox[1] + 5, 8321219, 0, 0);
            return;
        }

        // Unlike in the character list, the scroll bar is drawn 5 pixels inside the right edge of
        // the list box.
        ListManager.drawList(listName, listBox[0] + listBox[2] - 5, listBox[1] + 7, listBox[3] - 14);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(listBox[0], listBox[1], listBox[2], listBox[3] - 2);
        short scrollOffset = ListManager.getList(listName)[4];
        int itemHeight = ListManager.getList(listName)[5] / ListManager.getItemCount(listName) - 3;
        UiDraw.stringWidth("");
        int itemWidth = listBox[2] - 15;
        int itemX = listBox[0] + 3;
        int itemY = listBox[1] + 3;

        for (int i = 0; i < ListManager.getItemCount(listName); ++i) {
            int offset;
            if ((offset = ListManager.getItemOffset(listName, i) - scrollOffset) + itemHeight > 0 && offset <= listBox[1] + listBox[3]) {
                if (ListManager.getSelected(listName) == i && listFocus == 0) {
                    // When the list has focus, the selected row gets a text panel behind it that
                    // starts 2 pixels further left.
                    TipPanel.drawTextPanel(itemX - 2, itemY + offset + 1, 32, itemWidth + 6, "", false);
                }

                UiDraw.drawText(selectedServer == -1 ? "" : addressTable[selectedServer][characterSlots[i]], itemX + 5, itemY + offset + (itemHeight - GameScreen.fontHeight) / 2, 0, colorPalette[3]);
                // Status is right-aligned against the width of one fixed label, so every status
                // starts at the same x whatever its own width.
                UiDraw.drawText(selectedServer == -1 ? "" : statusLabels[serverFlags[selectedServer][characterSlots[i]]], itemX + itemWidth - 15 - UiDraw.stringWidth(LocaleStrings.localize(1450, "di_繁忙", null)), itemY + offset + (itemHeight - GameScreen.fontHeight) / 2, 0, 16753920);
            }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Centres a 220-wide activation dialog and places its input field and two buttons; it must run
     * before updateActivationInput, which reads activationButtons.
     */
    public static void initActivationPanel() {
        activationBounds = new short[4];
        activationBounds[2] = 220;
        // On a 480-wide screen the dialog starts at x = (480 - 220) / 2 = 130.
        activationBounds[0] = (short) ((ThreadUtil.getScreenWidth() - activationBounds[2]) / 2);
        int textHeight = TipPanel.measureText(LocaleStrings.localize(1444, "di_您的激活码", null), activationBounds[2]);
        // The height adds two element heights, the wrapped prompt height, 30 for the input field
        // and 20 for margins.
        activationBounds[3] = (short) (TipPanel.getFrameHeight(9) + TipPanel.getFrameHeight(8) + textHeight + 30 + 20);
        activationBounds[1] = (short) ((ThreadUtil.getScreenHeight() - activationBounds[3]) / 2);
        activationButtons = new short[3][];
        // Button 1 sits at the bottom left and button 2 at the bottom right, both 2 pixels above
        // the bottom edge; entry 0 is the 30-high input field under the prompt.
        activationButtons[1] = new short[]{(short) (activationBounds[0] + 5), (short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth,
                (short) GameScreen.margin};
        activationButtons[2] = new short[]{(short) (activationBounds[0] + activationBounds[2] - GameScreen.buttonWidth - 5), (short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth,
                (short) GameScreen.margin};
        activationButtons[0] = new short[]{(short) (activationBounds[0] + 5), (short) (activationBounds[1] + TipPanel.getFrameHeight(9) + textHeight + 10), (short) (activationBounds[2] - 10), 30};
        // Clears any previous code and puts focus on the input field.
        activationAccount = "";
        activationFocus = 0;
    }

    // activationFocus: 0 = input field, 1 = confirm button, 2 = cancel button
    private static int updateActivationInput() {
        String input;
        // Takes the input window's text only when it is non-empty and changed, so an emptied
        // window keeps the last code.
        if ((input = WindowRegistry.getWindowText("activityAcc")) != null && !input.equals("") && !input.equals(activationAccount)) {
            activationAccount = input;
        }

        if (WindowRegistry.fillRect(1, activationButtons[0][0], activationButtons[0][1], activationButtons[0][2], activationButtons[0][3])) {
            // Tapping the field opens the input window with the current code, and the frame then
            // ends with -1.
            WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
        } else {
            if (WindowRegistry.fillRect(1, activationButtons[1][0], activationButtons[1][1], activationButtons[1][2], activationButtons[1][3])) {
                activationFocus = 1;
                WindowRegistry.clearInput();
                return submitActivationCode();
            }

            if (WindowRegistry.fillRect(1, activationButtons[2][0], activationButtons[2][1], activationButtons[2][2], activationButtons[2][3])) {
                activationFocus = 2;
                WindowRegistry.clearInput();
                return 0;
            }

            // Key 65536 activates the focused element; keys 1 and 2 move focus back and forward
            // with wrap-around, so 0 goes back to 2 and 2 goes forward to 0.
            if (WindowRegistry.isKeyPressed(65536)) {
                WindowRegistry.clearInput();
                if (activationFocus == 0) {
                    WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
                } else {
                    if (activationFocus == 1) {
                        return submitActivationCode();
                    }

                    if (activationFocus == 2) {
                        return 0;
                    }
                }
            } else if (WindowRegistry.isKeyPressed(1)) {
                if (activationFocus == 0) {
                    activationFocus = 2;
                } else {
                    activationFocus--;
                }
            } else if (WindowRegistry.isKeyPressed(2)) {
                if (activationFocus == 2) {
                    activationFocus = 0;
                } else {
                    activationFocus++;
                }
            } else {
                // Keys 131072 and 262144 submit and cancel directly, whatever the focus.
                if (WindowRegistry.isKeyPressed(131072)) {
                    WindowRegistry.clearInput();
                    return submitActivationCode();
                }

                if (WindowRegistry.isKeyPressed(262144)) {
                    WindowRegistry.clearInput();
                    return 0;
                }
            }
        }

        // Input is cleared at the end of every frame that does not return earlier, so each key is
        // handled only once.
        WindowRegistry.clearInput();
        return -1;
    }

    /**
     * Sends a non-empty code, shows a progress dialog containing it and returns 1. A null or empty
     * code shows an error dialog instead and returns -1, so the panel stays open.
     */
    private static int submitActivationCode() {
        if (activationAccount != null && !activationAccount.equals("")) {
            LoginScreen2.sendDataPacket(activationAccount, false);
            TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1445, "di_激活码", null) + activationAccount + "\n" + LocaleStrings.localize(1446, "di_正在激活", null), (byte) 0);
            return 1;
        }

        TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1520, "di_提示激活码空", null), (byte) 0);
        return -1;
    }

	static void selectServer(String name, int index, int result) {
		serverIndex = index;
		int resultCopy = result;
		int indexCopy = index;
		String nameCopy = name;
		bindingPending = true;
		if (resultCopy >= 0) {
			if (indexCopy == 0) {
				TipPanel.showInfoOrDialog(nameCopy,
						new String[] { "cancel_changeservice",
								TipPanel.returnKey },
						new short[] { 3611, 2547 },
						new String[] { "取消转服", "" }, 0);
			} else {
				TipPanel.showTypedDialog((byte) 0, nameCopy, (byte) 0);
				state = 4;
				beginSession();
			}
		}
		inputMode = (byte) 1;
	}

	private static int updateMenu() {
		if (TipPanel.tipVisible) {
			int result;
			if (!((result = TipPanel.pollDialogResult()) < 0)) {
				TipPanel.setTipVisible(false);
				beginSession();
				state = 4;
			}
		} else if (inputMode == 1) {
			int choice = TipPanel.checkTipResult();
			int choiceA = choice;
			int choiceB = choice;
			if (choice == 0) {
				TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1747, "di_提示确定要取消转服",
						null), (byte) 0);
				TipPanel.setListState(1);
				inputMode = (byte) 2;
			} else if (choiceB == 1) {
				state = 5;
				layoutServiceMenu();
			}
		} else if (inputMode == 2) {
			int result;
			if ((result = TipPanel.pollDialogResult()) == 0) {
				ServerShiftScreen.sendCancelShift();
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1613, "di_联网取消转服",
						null), (byte) 0);
			} else if (result == 1) {
				selectServer(ServerShiftScreen.pendingMessage, serverIndex, 0);
				inputMode = (byte) 1;
			}
		} else if (inputMode == 3) {
			int result;
			if ((result = TipPanel.pollDialogResult()) == 0) {
				int slotIndex = 0;
				loginMode = (byte) slotIndex;
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468,
						"di_联网角色信息", null), (byte) 0);
				sendLoginBaseInfo(PassportSession.getAccountPassword(),
						PassportSession.getAccountName(), AppConfig.getChannelNum());
			} else if (result == 1) {
				if (ServerShiftScreen.getShiftResult() == 0) {
					state = 4;
					beginSession();
				} else if (ServerShiftScreen.getShiftResult() == 1) {
					state = 1;
					initLayout();
				}
			}
		} else {
			int result;
			if (inputMode == 4 && (result = TipPanel.pollDialogResult()) == 0) {
				ServerShiftScreen.requestShiftStart();
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1750,
						"di_提示请求转服信", null), (byte) 0);
			}
		}
		return -1;
	}

	
	private static void drawLoginButtons() {
		drawLogo();
		GameScreen2.drawImage(6077, buttonRects[1][0], buttonRects[1][1],
				0);
		GameScreen2.drawImage(6079, buttonRects[2][0], buttonRects[2][1],
				0);
		if (!AppConfig.getMotherId().startsWith("appstoreTX")
				&& !AppConfig.getChannelId().equals("appstoreUCZBIOS")
				&& !AppConfig.getChannelId().startsWith("appstoreAppFame")) {
			GameScreen2.drawImage(6078, buttonRects[3][0], buttonRects[3][1],
					0);
		}
	}

	private static void showSuffixList() {
		String listKey = "suffixlist";
		int frameHeight;
		int totalHeight = (frameHeight = TipPanel.getFrameHeight(28)) + 15
				+ channelLabels.length * (40 + 5);
		suffixBox = new short[] {
				(short) ((GameScreen.screenWidth - 150) / 2),
				(short) ((GameScreen.screenHeight - totalHeight) / 2), 150,
				(short) totalHeight };
		MenuManager.removeMenu(listKey, true);
		CommandQueue.addPositionedCommand("suffixlist_return", 28, 2547,
				2547, "", 50);
		for (int i = 0; i < channelLabels.length; i++) {
			CommandQueue.addPositionedCommand("suffixlist_" + channelLabels[i], 28,
					-1, -1, "", 140);
		}
		if (MenuManager.addGroup(listKey) == 0) {
			for (int i = 0; i < channelLabels.length; i++) {
				MenuManager.addItemAt(listKey, "suffixlist_" + channelLabels[i],
						suffixBox[0],
						suffixBox[1] + 5 + i * (40 + 5));
			}
			MenuManager.addItemAt(listKey, "suffixlist_return", suffixBox[0]
					+ suffixBox[2] - 5 - 50, suffixBox[1]
					+ suffixBox[3] - frameHeight - 5);
		}
	}

	// 渠道列表

	private static int pickNextSuffix() {
		String listKey = "suffixlist";
		String picked;
		if (!(picked = MenuManager.pollSelection("suffixlist",
				3)).endsWith("2")) {
			return -1;
		}
		byte index;
		if ((index = MenuManager.getSelected(listKey)) == MenuManager
				.firstFreeSlot(listKey) - 1) {
			return 0;
		}
		String channelValue;
		channelId = channelValue = channelIds[index];
		String titleValue;
		accountTitle = titleValue = channelLabels[index];
		return 1;
	}

	private static void drawSuffixList() {
		drawLoginScreen();
		String listKey = "suffixlist";
		byte selected = MenuManager.getSelected(listKey);
		TipPanel.drawWindow(14, suffixBox[0], suffixBox[1],
				suffixBox[2], suffixBox[3]);
		int x = suffixBox[0] + 5;
		int y = suffixBox[1] + 5;
		for (int i = 0; i < channelLabels.length; i++) {
			TipPanel.drawWindow(15, x, y, suffixBox[2] - 10, 35);
			if (selected == i) {
				TipPanel.drawWindow(16, x, y, suffixBox[2] - 10, 35);
			}
			TipPanel.drawOutlinedText(channelLabels[i], x
					+ (suffixBox[2] - 10 - UiDraw
							.stringWidth(channelLabels[i])) / 2,
					y + (40 - GameScreen.fontHeight) / 2,
					GameScreen.palette[0], 0, 0);
			y += 40;
		}
		int frameHeight = TipPanel.getFrameHeight(28);
		TipPanel.drawIconPanel(suffixBox[0] + suffixBox[2] - 5 - 50,
				suffixBox[1] + suffixBox[3] - frameHeight - 5, 28,
				50, 2547, (selected == MenuManager
						.firstFreeSlot(listKey) - 1));
	}

	private static void drawLoginScreen() {
		GameScreen2.getTileY(4466, 0);
		int rememberWidth = GameScreen2.getTileX(4466, 0);
		TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		MenuManager.renderMenu(beginListKey, true, false);
		int accountInputWidth = GameScreen2.getTileX(4420, 0);
		GameScreen2.drawImage(4420,
				originX + (panelWidth - inputWidth - accountInputWidth - 5) / 2,
				MenuManager.getItemY(beginListKey, "beginAccountInput") + (3),
				0);
		GameScreen2.drawImage(4416,
				originX + (panelWidth - inputWidth - accountInputWidth - 5) / 2,
				MenuManager.getItemY(beginListKey, "beginpasswordInput") + (3),
				0);
		GameScreen2.drawImage(6303,
				MenuManager.getItemX(beginListKey, "beginAccountSuffix")
						- GameScreen2.getTileX(6303, 0),
				MenuManager.getItemY(beginListKey, "beginAccountSuffix")
						+ (lineHeight - GameScreen2.getTileY(6303, 0)) / 2,
				0);
		UiDraw.setColor(GameScreen.palette[0]);
		blinkTick++;
		if ((MenuManager.getSelected(beginListKey) == 0 || MenuManager.getSelected(
				beginListKey) == 1) && blinkTick % 40 < 20) {
			if (blinkTick > 300) {
				blinkTick = 0;
			}
			UiDraw.drawText(
					"|",
					MenuManager.getItemX(beginListKey, "beginAccountInput")
							+ (5)
							+ UiDraw.stringWidth(MenuManager
									.getSelected(beginListKey) == 0 ? accountName2
									: (password.length() == 0 ? ""
											: "******")),
					MenuManager.getItemY(
							beginListKey,
							MenuManager.getSelected(beginListKey) == 0 ? "beginAccountInput"
									: "beginpasswordInput")
							+ (GameScreen2.getTileY(4434, 0) - UiDraw
									.getFontHeight()) / 2, 0);
		}
		UiDraw.drawText(
				accountName2,
				MenuManager.getItemX(beginListKey, "beginAccountInput")
						+ (5),
				MenuManager.getItemY(beginListKey, "beginAccountInput")
						+ (lineHeight - GameScreen.fontHeight) / 2, 0,
				GameScreen.palette[0]);
		UiDraw.drawText(password.length() > 0 ? "******" : password,
				MenuManager.getItemX(beginListKey, "beginpasswordInput")
						+ (5),
				MenuManager.getItemY(beginListKey, "beginpasswordInput")
						+ (lineHeight - GameScreen.fontHeight) / 2, 0,
				GameScreen.palette[0]);
		UiDraw.drawText(
				accountTitle,
				MenuManager.getItemX(beginListKey, "beginAccountSuffix")
						+ (5),
				MenuManager.getItemY(beginListKey, "beginAccountSuffix")
						+ (lineHeight - GameScreen.fontHeight) / 2, 0,
				GameScreen.palette[0]);

		GameScreen2.drawImage(
				4466,
				MenuManager.getItemX(beginListKey, "beginRemenberPassword"),
				MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
		UiDraw.drawText(
				LocaleStrings.localize(1555, "di_记住密码", null),
				MenuManager.getItemX(beginListKey, "beginRemenberPassword")
						+ rememberWidth + (3),
				MenuManager.getItemY(beginListKey, "beginRemenberPassword") - (2),
				0,
				(MenuManager.getSelected(beginListKey) == 2) ? 0xff0000
						: GameScreen.palette[0]);
		if (rememberPassword) {
			GameScreen2.drawImage(
					4465,
					MenuManager.getItemX(beginListKey, "beginRemenberPassword"),
					MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
		}
		// 只绘制最后三个按钮的图标
		short[] imageIds = { -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078 };
		String[] itemKeys = { "beginAccountInput", "beginpasswordInput",
				"beginRemenberPassword", "beginlogin", "beginRegedit",
				"beginGuest", "beginSetting", "beginFindPassword",
				"beginQuitGame" };
		for (int i = 6; i < 9; i++) {
			GameScreen2.drawImage(imageIds[i],
					MenuManager.getItemX(beginListKey, itemKeys[i]),
					MenuManager.getItemY(beginListKey, itemKeys[i]), 0);
		}
	}

	// 请求服务器列表
	private static void requestServerList() {
		countryQueried = false;
		busy = true;
		String versionQuery = new StringBuffer()
				.append("cType=").append(ServerConfig.getAuthKey())
				.append("&cVersion=").append(ServerConfig.getStoredVersion())
				.toString();
		String sessionCopy = accountName;
		String accountCopy = accountName2;
		String channelCopy = channelId;
		String passwordCopy = password;
		String channelNo = AppConfig.getChannelNum();
		String targetList = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91";
		String gameKey = "diwang.sanguo";
		String extraCopy = versionQuery;
		String source = "diwang.sanguo";
		String channelNo2 = channelNo;
		String passwordVal = passwordCopy;
		String channelVal = channelCopy;
		String accountVal = accountCopy;
		String sessionVal = sessionCopy;
		String encodedName = ThreadUtil.encodeUrl(accountVal);
		String urlBase = "common/area/list.action?";
		if (sessionVal != null && !sessionVal.equals("")) {
			urlBase = (new StringBuffer(urlBase))
					.append("session=").append(sessionVal)
					.append("&").toString();
		}
		String url1 = (new StringBuffer(urlBase))
				.append("username=").append(encodedName).toString();
		if (channelVal != null && !channelVal.equals("")) {
			url1 = (new StringBuffer(url1))
					.append("@").append(channelVal).toString();
		}
		String url2 = (new StringBuffer(url1))
				.append("&password=").append(passwordVal).toString();
		String url3 = (new StringBuffer(url2))
				.append("&channelId=").append(channelNo2).toString();
		String url4 = (new StringBuffer(url3))
				.append("&source=").append(source).toString();
		if (extraCopy != null) {
			if (!extraCopy.startsWith("&")) {
				extraCopy = (new StringBuffer("&")).append(extraCopy)
						.toString();
			}
			url4 = (new StringBuffer(url4)).append(extraCopy).toString();
		}
		String url5 = (new StringBuffer(url4)).append("&gameKey=")
				.append(gameKey).toString();
		String url6 = (new StringBuffer(url5)).append("&target=")
				.append(targetList).toString();
		PassportSession.queueRequest(50, url6);
	}

	public static void parseServerList(String data) {
		String sep = "`";
		String dataCopy = data;
		String[] head;
		if ((head = TextWrapper.splitText(data, sep, true))[0]
				.startsWith("-") && ThreadUtil.parseInt(head[0]) < 0) {
			if (head.length < 2) {
				TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1527,
						"di_提示登陆失败", null), (byte) 0);
				return;
			}
			TipPanel.showTypedDialog((byte) 0, head[1], (byte) 0);
			return;
		}
		TipPanel.setTipVisible(false);
		String[] sections;
		String firstSection = (sections = TextWrapper
				.splitText(data, "\n", false))[0];
		String[] firstFields;
		PassportSession.setAccountName((firstFields = TextWrapper
				.splitText(firstSection, sep, true))[0]);
		PassportSession.setAccountPassword(firstFields[1]);
		if (firstFields[2].equals("")
				&& CopyerList.getSetting(10) == 0) {
			TipPanel.setTipVisible(true);
			autoLogin = true;
		} else {
			autoLogin = false;
		}
		if (
				!firstFields[(firstFields.length - 2)].equals("")
						&& firstFields.length > 4) {
			TipPanel.setTipVisible(true);
			TipPanel.showTypedDialog((byte) 2,
					firstFields[(firstFields.length - 2)], (byte) 1);
		}
		ThreadUtil.parseInt(
				firstFields[(firstFields.length - 1)]);
		String[] areaRows = new String[0];
		if (!sections[1].equals("")) {
			areaRows = TextWrapper.splitText(sections[1], "`", false);
		}
		int unusedIndex = 0;
		String[] defaults = { "最近", "推荐", "全部" };
		int groupCount;
		areaNames = new String[(groupCount = areaRows.length + 3)];
		groupNames = new String[groupCount];
		byteTable = new byte[groupCount];
		for (int i = 0; i < groupCount; i++) {
			if (i < 3) {
				areaNames[i] = new StringBuffer().append(i + 1).append("").toString();
				groupNames[i] = defaults[i];
				byteTable[i] = 0;
			} else {
				String row = areaRows[i - 3];
				String sep2 = ":";
				String rowCopy = row;
				String[] rowParts;
				areaNames[i] = (rowParts = TextWrapper
						.splitText(row, sep2, true))[0];
				groupNames[i] = rowParts[1];
				byteTable[i] = -100;
			}
		}
		Object placeholder = null;
		int trial;
		String[] rows;
		// 体验模式下只保留体验服
		if ((trial = AppConfig.getSpecialAttr() == 1 ? 1 : 0) != 0) {
			int count = 0;
			for (int j = 0; j < sections.length - 3; j++) {
				if (sections[j + 2].indexOf("体验") >= 0) {
					count++;
				}
			}
			rows = new String[count];
			int k = 0;
			for (int m = 0; m < sections.length - 3; m++) {
				if (sections[(m + 2)].indexOf("体验") >= 0) {
					rows[k] = sections[(m + 2)];
					k++;
				}
			}
		} else {
			rows = new String[sections.length - 3];
			for (int count = 0; count < rows.length; count++) {
				rows[count] = sections[(count + 2)];
			}
		}
		int length;
		String[] groupKeys = new String[(length = rows.length)];
		String[] ids = new String[length];
		String[] notes = new String[length];
		String[] kinds = new String[length];
		String[] sortKeys = new String[length];
		String[] linkSpecs = new String[length];
		int[] costs = new int[length];
		int[] levels = new int[length];
		int[] durations = new int[length];
		byte[] stages = new byte[length];
		String[] tips = new String[length];
		byte[] flags = new byte[length];
		int[] rowCounts = new int[groupCount];
		for (int i = 0; i < length; i++) {
			int unusedJ = 0;
			String rowText = rows[i];
			String sep3 = "`";
			String rowCopy2 = rowText;
			String[] cells;
			groupKeys[i] = (cells = TextWrapper.splitText(rowText,
					sep3, true))[0];
			ids[i] = cells[1];
			int k = 2;
			for (int g = 0; g < areaNames.length; g++) {
				if (areaNames[g].equals(groupKeys[i])) {
					k = g;
					break;
				}
			}
			rowCounts[k]++;
			kinds[i] = cells[2];
			sortKeys[i] = cells[3];
			linkSpecs[i] = cells[4];
			costs[i] = ThreadUtil.parseInt(cells[5]);
			levels[i] = ThreadUtil.parseInt(cells[6]);
			stages[i] = (byte) ThreadUtil.parseInt(cells[7]);
			tips[i] = cells[8];
			flags[i] = (byte) ThreadUtil.parseInt(
					cells[9]);
			durations[i] = ThreadUtil.parseInt(
					cells[10]);
			notes[i] = cells[11];
		}
		serverNames = new String[groupCount][];
		serverIds = new String[groupCount][];
		addressTable = new String[groupCount][];
		menuKeys = new String[groupCount][];
		serverFlags = new byte[groupCount][];
		levelTable = new int[groupCount][];
		flagTable = new int[groupCount][];
		extraTable = new String[groupCount][];
		menuIcons = new byte[groupCount][];
		hostTable = new String[groupCount][];
		detailTable = new String[groupCount][][];
		serverLoads = new int[groupCount][];
		String gamePath = new StringBuffer().append("/game/").append(AppConfig.getChannelNum()).toString();
		for (int g = 0; g < groupCount; g++) {
			serverNames[g] = new String[rowCounts[g]];
			serverIds[g] = new String[rowCounts[g]];
			addressTable[g] = new String[rowCounts[g]];
			menuKeys[g] = new String[rowCounts[g]];
			serverFlags[g] = new byte[rowCounts[g]];
			levelTable[g] = new int[rowCounts[g]];
			flagTable[g] = new int[rowCounts[g]];
			extraTable[g] = new String[rowCounts[g]];
			menuIcons[g] = new byte[rowCounts[g]];
			hostTable[g] = new String[rowCounts[g]];
			detailTable[g] = new String[rowCounts[g]][];
			serverLoads[g] = new int[rowCounts[g]];
			int slot = 0;
			for (int m = 0; m < length; m++) {
				if (groupKeys[m].equals(areaNames[g])) {
					serverNames[g][slot] = ids[m];
					addressTable[g][slot] = kinds[m];
					menuKeys[g][slot] = sortKeys[m];
					serverFlags[g][slot] = flags[m];
					levelTable[g][slot] = levels[m];
					flagTable[g][slot] = durations[m];
					extraTable[g][slot] = tips[m];
					menuIcons[g][slot] = stages[m];
					String linkText = linkSpecs[m];
					String sep4 = "Y";
					String linkCopy = linkText;
					String[] linkParts = TextWrapper
							.splitText(linkText, sep4, true);
					hostTable[g][slot] = linkParts[0];
					if (linkParts.length > 1) {
						detailTable[g][slot] = new String[linkParts.length
								- 1];
						for (int n = 0; n < linkParts.length - 1; n++) {
							detailTable[g][slot][n] = linkParts[(n + 1)];
						}
					} else {
						detailTable[g][slot] = new String[] {
								(new StringBuffer(gamePath)).append("/res/").toString(),
								(new StringBuffer(gamePath)).append("/other/")
										.toString() };
					}
					serverLoads[g][slot] = costs[m];
					serverIds[g][slot] = notes[m];
					slot++;
				}
			}
		}
		ServerShiftScreen.syncServerData();
		String tail;
		if ((tail = sections[(sections.length - 1)]) != null
				&& !tail.equals("") && ThreadUtil.isNumeric(tail)) {
			ThreadUtil.parseInt(tail);
		}
		int resultIndex = 0;
		busy = false;
		selectFirstServer();
		if (selectedHost.equals("")) {
			selectedHost = LocaleStrings.localize(2043, "di_标题无", null);
		}
		ServerConfig.setServerBase(pendingRole);
		if (joinStatus == 0) {
			String pendingCopy;
			ServerConfig.extraParam = pendingCopy = pendingRole;
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1465,
					"di_联网转服角色", null), (byte) 0);
			requestCharacterInfo(hostAddress);
		} else if (joinStatus == 1) {
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1635,
					"re_提示正维护",
					new String[][] { { "服务名", defaultTitle } }),
					(byte) 0);
			openLoginMenu();
			int slot = 3;
			errorCode = (byte) slot;
			state = 5;
		} else if (joinStatus == 2) {
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1636,
					"re_提示已人满",
					new String[][] { { "服务名", defaultTitle } }),
					(byte) 0);
			openLoginMenu();
			int slot = 3;
			errorCode = (byte) slot;
			state = 5;
		} else {
			int slot = 0;
			loginMode = (byte) slot;
			sendLoginBaseInfo(PassportSession.getAccountPassword(),
					PassportSession.getAccountName(), AppConfig.getChannelNum());
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468,
					"di_联网角色信息", null), (byte) 0);
		}
		AccountStore.saveAccount(accountName2,
				rememberPassword ? password : "", accountTitle,
				rememberPassword);
	}

	private static void fillGroupFlags(int flag) {
		for (int i = 3; i < byteTable.length; i++) {
			byteTable[i] = (byte) flag;
		}
	}

	public static void loadServerList(String serverData) {
		if (serverData.equals("-1")) {
			fillGroupFlags(-1);
			return;
		}
		if (serverData.equals("-2")) {
			fillGroupFlags(-2);
			return;
		}
		if (serverData.equals("-3")) {
			fillGroupFlags(-3);
			return;
		}
		fillGroupFlags(0);
		String lineSep = "\n";
		String lineParam0 = serverData;
		boolean lineParam1 = true;
		String[] lines = TextWrapper.splitText(lineParam0, lineSep, lineParam1);
		int lineCount = (lines == null) ? 0 : lines.length;
		String[] groupNames = new String[lineCount];
		String[] tmpNames = new String[lineCount];
		String[] tmpIds = new String[lineCount];
		String[] tmpAddrs = new String[lineCount];
		String[] tmpKeys = new String[lineCount];
		String[] tmpHosts = new String[lineCount];
		int[] tmpLoads = new int[lineCount];
		int[] tmpLevels = new int[lineCount];
		int[] tmpFlags = new int[lineCount];
		byte[] tmpIcons = new byte[lineCount];
		String[] tmpExtras = new String[lineCount];
		byte[] tmpSrvFlags = new byte[lineCount];
		int[] groupCounts = new int[areaNames.length];
		for (int i = 0; i < lineCount; i++) {
			byte groupIdx = 0;
			String line = lines[i];
			String sep = "`";
			String str = line;
			boolean s = true;
			String[] fields = TextWrapper.splitText(str, sep, s);
			groupNames[i] = fields[0];
			tmpNames[i] = fields[1];
			// servers of an unknown area are counted in area 2
			int area = 2;
			for (int a = 0; a < areaNames.length; a++) {
				if (areaNames[a].equals(groupNames[i])) {
					area = a;
					break;
				}
			}
			groupCounts[area]++;
			tmpAddrs[i] = fields[2];
			tmpKeys[i] = fields[3];
			tmpHosts[i] = fields[4];
			tmpLoads[i] = ThreadUtil.parseInt(fields[5]);
			tmpLevels[i] = ThreadUtil.parseInt(fields[6]);
			tmpIcons[i] = (byte) ThreadUtil.parseInt(fields[7]);
			tmpExtras[i] = fields[8];
			tmpSrvFlags[i] = (byte) ThreadUtil.parseInt(fields[9]);
			tmpFlags[i] = ThreadUtil.parseInt(fields[10]);
			tmpIds[i] = fields[11];
		}
		String str2 = new StringBuffer().append("/game/").append(AppConfig.getChannelId()).toString();
		for (int s2 = 0; s2 < areaNames.length; s2++) {
			int idx = 0;
			for (int i = 0; i < lineCount; i++) {
				if (!groupNames[i].equals(areaNames[s2])) {
					continue;
				}
				if (serverNames[s2] == null || serverNames[s2].length <= 0) {
					serverNames[s2] = new String[groupCounts[s2]];
					serverIds[s2] = new String[groupCounts[s2]];
					addressTable[s2] = new String[groupCounts[s2]];
					menuKeys[s2] = new String[groupCounts[s2]];
					serverFlags[s2] = new byte[groupCounts[s2]];
					levelTable[s2] = new int[groupCounts[s2]];
					flagTable[s2] = new int[groupCounts[s2]];
					extraTable[s2] = new String[groupCounts[s2]];
					menuIcons[s2] = new byte[groupCounts[s2]];
					hostTable[s2] = new String[groupCounts[s2]];
					detailTable[s2] = new String[groupCounts[s2]][];
					serverLoads[s2] = new int[groupCounts[s2]];
				}
				serverNames[s2][idx] = tmpNames[i];
				addressTable[s2][idx] = tmpAddrs[i];
				menuKeys[s2][idx] = tmpKeys[i];
				serverFlags[s2][idx] = tmpSrvFlags[i];
				levelTable[s2][idx] = tmpLevels[i];
				flagTable[s2][idx] = tmpFlags[i];
				extraTable[s2][idx] = tmpExtras[i];
				menuIcons[s2][idx] = tmpIcons[i];
				String str3 = tmpHosts[i];
				String str4 = "Y";
				boolean s3 = true;
				String[] arr = TextWrapper.splitText(str3, str4, s3);
				hostTable[s2][idx] = arr[0];
				if (arr.length > 1) {
					detailTable[s2][idx] = new String[arr.length - 1];
					for (int j = 0; j < arr.length - 1; j++) {
						detailTable[s2][idx][j] = arr[j + 1];
					}
				} else {
					detailTable[s2][idx] = new String[] {
						new StringBuffer().append(str2).append("/res/").toString(),
						new StringBuffer().append(str2).append("/other/").toString()
					};
				}
				serverLoads[s2][idx] = tmpLoads[i];
				serverIds[s2][idx] = tmpIds[i];
				idx++;
			}
		}
		initLayout();
	}

	private static void sendRegister(String userName, String pass, String repeatPass, String unusedArg, int quickMode) {
		String cTypeParam = new StringBuffer().append("cType=").append(ServerConfig.getAuthKey()).toString();
		String targetList = (quickMode == 1) ? "1,3,4,91" : "1,3,91";
		String channelId = AppConfig.getChannelId();
		int quickCopy = quickMode;
		String targetCopy = targetList;
		String cTypeCopy = cTypeParam;
		String sourceName = "diwang.sanguo";
		String channelCopy = channelId;
		String repeatCopy = repeatPass;
		String passCopy = pass;
		String base = new StringBuffer().append("system/user/register.action?").append("username=").append(userName).toString();
		base = new StringBuffer().append(base).append("&password=").append(passCopy).toString();
		base = new StringBuffer().append(base).append("&repeatPassword=").append(repeatCopy).toString();
		base = new StringBuffer().append(base).append("&channelId=").append(channelCopy).toString();
		base = new StringBuffer().append(base).append("&source=").append(sourceName).toString();
		base = new StringBuffer().append(base).append("&quick=").append(quickCopy).toString();
		if (cTypeCopy != null) {
			if (!cTypeCopy.startsWith("&")) {
				cTypeCopy = new StringBuffer().append("&").append(cTypeCopy).toString();
			}
			base = new StringBuffer().append(base).append(cTypeCopy).toString();
		}
		base = new StringBuffer().append(base).append("&target=").append(targetCopy).toString();
		PassportSession.queueRequest(51, base);
	}

	public static void onRegisterResult(String result) {
		if (result.equals("-1")) {
			accountLengthText = LocaleStrings.localize(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", null);
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
			byte counts = 0;
			byte mask = 1;
			TipPanel.showTypedDialog(counts, accountLengthText, mask);
			return;
		}
		if (result.equals("-8")) {
			accountLengthText = LocaleStrings.localize(1521, "di_\u63d0\u793a\u6ce8\u518c\u5173\u95ed", null);
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
			byte counts = 0;
			byte mask = 1;
			TipPanel.showTypedDialog(counts, accountLengthText, mask);
			return;
		}
		if (result.equals("-9")) {
			accountLengthText = LocaleStrings.localize(1522, "di_\u63d0\u793a\u6ce8\u8d25\u5b83\u9519", null);
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
			byte counts = 0;
			byte mask = 1;
			TipPanel.showTypedDialog(counts, accountLengthText, mask);
			return;
		}
		hasCredentials = true;
		ThreadUtil.log(new StringBuffer().append("\u6ce8\u518c\u6210\u529f").append(result).toString());
		String sep = "`";
		String str = result;
		boolean s = true;
		String[] arr = TextWrapper.splitText(str, sep, s);
		PassportSession.setAccountName(arr[0]);
		currentUsername = arr[1];
		if (arr.length >= 3) {
			currentPassword = arr[2];
		} else {
			currentPassword = defaultKey;
		}
		TipPanel.setTipVisible(false);
		accountName2 = currentUsername;
		password = currentPassword;
		String str2 = currentUsername;
		String str3 = rememberPassword ? currentPassword : "";
		String channel = accountTitle;
		boolean s2 = rememberPassword;
		AccountStore.saveAccount(str2, str3, channel, s2);
		TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null), (byte) 0);
		TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
		requestServerList();
	}

	static void loginSavedAccount() {
		hasCredentials = true;
		String savedLine = pendingLoginData;
		String savedSep = "`";
		String savedCopy = savedLine;
		boolean savedS = true;
		String[] parts = TextWrapper.splitText(savedCopy, savedSep, savedS);
		PassportSession.setAccountName(parts[0]);
		currentUsername = parts[1];
		currentPassword = defaultKey;
		TipPanel.setTipVisible(false);
		accountName2 = currentUsername;
		password = currentPassword;
		String str2 = currentUsername;
		String str3 = rememberPassword ? currentPassword : "";
		String channel = accountTitle;
		boolean s2 = rememberPassword;
		AccountStore.saveAccount(str2, str3, channel, s2);
		TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null), (byte) 0);
		TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
		requestServerList();
	}

	private static void sendChangePassword(String userName, String oldPass, String newPass, String repeatPass) {
		PassportSession.queueRequest(52,
				new StringBuffer().append("system/user/password.action?username=").append(userName).append("&oldPassword=")
						.append(oldPass).append("&newPassword=").append(newPass).append("&repeatPassword=").append(repeatPass)
						.toString());
	}

	public static void onChangePasswordResult(String result) {
		if (result.equals("1")) {
			nextStep = 8;
			for (int i = 0; i < 3; i++) {
				WindowRegistry.removeWindow(passwordFieldKeys[i]);
			}
			password = changePasswordFields[1];
			changePasswordFields = new String[] {
				"", "", ""
			};
			TipPanel.setTipVisible(false);
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LocaleStrings.localize(1524, "di_\u63d0\u793a\u4fee\u5bc6\u6210\u529f", null), mask);
		} else {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LocaleStrings.localize(1525, "di_\u63d0\u793a\u4fee\u5bc6\u5931\u8d25", null), mask);
		}
	}

	public static void onFetchResult(String result) {
		if (result.equals("-1")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1526, "di_\u63d0\u793a\u83b7\u53d6\u5931\u8d25", null));
		} else {
			TipPanel.setTipVisible(false);
			nextStep = 4;
			int i = 0;
			String x = result;
			GameScreen.showPrompt(x, i);
		}
	}

	public static void onContentResult(String result) {
		TipPanel.setTipVisible(false);
		if (result.equals("-1")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null));
		} else {
			pendingState = 3;
			int i = 0;
			String x = result;
			GameScreen.showPrompt(x, i);
			contentLoaded = true;
		}
	}

	private static void requestBulletinPage(int page) {
		PassportSession.queueRequest(57,
				new StringBuffer().append("common/bulletin/list.action?session=").append(PassportSession.getAccountName()).append("&currentPage=")
						.append(page).append("&target=1,2,3,4,5,7,8,9,10,11,91").toString());
	}

	public static void parseBulletinHeader(String text) {
		String sep = "`";
		String str = text;
		boolean s = true;
		String[] fields = TextWrapper.splitText(str, sep, s);
		if (fields[0].startsWith("-") && ThreadUtil.parseInt(fields[0]) < 0) {
			TipPanel.showTypedDialog((byte) 0, fields[1], (byte) 0);
			refreshServerList();
			return;
		}
		String lineSep = "\n";
		String str2 = text;
		boolean s2 = true;
		String[] entries = TextWrapper.splitText(str2, lineSep, s2);
		// the last line holds the paging data
		int count = entries.length - 1;
		serverCount = count;
		bulletinIds = new String[count];
		bulletinPriorities = new int[count];
		bulletinDates = new String[count];
		bulletinSummaries = new String[count];
		bulletinLinks = new String[count];
		bulletinBodies = new String[count];
		bulletinFlags = new byte[count];
		for (int i = 0; i < count; i++) {
			String entry = entries[i];
			String str3 = entry;
			String sep3 = "`";
			String str4 = entry;
			boolean s3 = true;
			String[] parts = TextWrapper.splitText(str4, sep3, s3);
			if (parts.length > 0) {
				bulletinIds[i] = parts[0];
				if (ThreadUtil.isNumeric(parts[1])) {
					bulletinPriorities[i] = ThreadUtil.parseInt(parts[1]);
				}
				bulletinDates[i] = parts[2];
				bulletinSummaries[i] = parts[3];
				bulletinLinks[i] = parts[4];
				if (ThreadUtil.isNumeric(parts[5])) {
					bulletinFlags[i] = (byte) ThreadUtil.parseInt(parts[5]);
				}
			} else {
				bulletinIds[i] = "";
				bulletinPriorities[i] = 0;
				bulletinDates[i] = "";
				bulletinSummaries[i] = "";
				bulletinLinks[i] = "";
				bulletinFlags[i] = 0;
			}
		}
		String metaLine = entries[count];
		String metaSep = "`";
		String str8 = metaLine;
		boolean s4 = true;
		String[] meta = TextWrapper.splitText(str8, metaSep, s4);
		if (ThreadUtil.isNumeric(meta[0])) {
			ThreadUtil.parseInt(meta[0]);
		}
		if (ThreadUtil.isNumeric(meta[1])) {
			bulletinPageCount = ThreadUtil.parseInt(meta[1]);
		}
		if (ThreadUtil.isNumeric(meta[2])) {
			ThreadUtil.parseInt(meta[2]);
		}
		if (ThreadUtil.isNumeric(meta[3])) {
			currentPage = ThreadUtil.parseInt(meta[3]);
		}
	}

	private static void requestBulletinDetail(String bulletinId) {
		PassportSession.queueRequest(58,
				new StringBuffer().append("common/bulletin/read.action?session=").append(PassportSession.getAccountName()).append("&bulletinId=")
						.append(bulletinId).append("&target=1,6,91").toString());
	}

	public static void onBulletinDetail(String text) {
		String sep = "`";
		String str = text;
		boolean s = true;
		String[] fields = TextWrapper.splitText(str, sep, s);
		if (fields[0].startsWith("-") && ThreadUtil.parseInt(fields[0]) < 0) {
			TipPanel.showTypedDialog((byte) 0, fields[1], (byte) 0);
			return;
		}
		String sep2 = "`";
		String str2 = text;
		boolean s2 = true;
		String[] parts = TextWrapper.splitText(str2, sep2, s2);
		String bulletinKey = parts[0];
		int index = LoginScreen2.indexOf2(bulletinIds, bulletinKey);
		bulletinBodies[index] = parts[1];
		nextStep = 10;
		String x = bulletinBodies[index];
		int i = 0;
		GameScreen.showPrompt(x, i);
		TipPanel.setTipVisible(false);
	}

	private static void requestCharacterInfo(String serverKey) {
		selectedServerKey = serverKey;
		PassportSession.queueRequest(101, new StringBuffer().append("/getCharacterInfo?session=").append(PassportSession.getAccountName()).append("&channel=").append(AppConfig.getChannelId())
				.append("&serverKey=").append(serverKey).toString());
	}

	public static void onCharacterList(String text) {
		String sep = "`";
		String str = text;
		boolean s = true;
		String[] parts = TextWrapper.splitText(str, sep, s);
		if (parts != null && parts.length > 0) {
			int pos = 1;
			if (parts[0].equals("1")) {
				pos++;
				int count = ThreadUtil.parseInt(parts[1]);
				characterIds = new long[count];
				characterNames = new String[count];
				characterLevels = new int[count];
				characterClasses = new byte[count];
				characterTitles = new String[count];
				characterGuilds = new String[count];
				for (int i = 0; i < count; i++) {
					characterIds[i] = ThreadUtil.parseLong(parts[pos++]);
					characterNames[i] = parts[pos++];
					characterClasses[i] = (byte) ThreadUtil.parseInt(parts[pos++]);
					characterLevels[i] = ThreadUtil.parseInt(parts[pos++]);
					characterTitles[i] = null;
					characterGuilds[i] = null;
				}
				int extraCount = ThreadUtil.parseInt(parts[pos++]);
				int matchCount = 0;
				String[] idList = new String[extraCount];
				for (int j = 0; j < extraCount; j++) {
					String id = parts[pos++];
					idList[j] = id;
					for (int k = 0; k < serverIds[2].length; k++) {
						if (id.equals(serverIds[2][k])) {
							matchCount++;
							break;
						}
					}
				}
				characterSlots = new int[matchCount];
				int slot = 0;
				for (int j = 0; j < extraCount; j++) {
					for (int k = 0; k < serverIds[2].length; k++) {
						if (idList[j].equals(serverIds[2][k])) {
							characterSlots[slot++] = k;
							break;
						}
					}
				}
				initChallengePanel();
				state = 9;
				TipPanel.setTipVisible(false);
			} else {
				if (parts.length == 1) {
					TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1530, "di_\u63d0\u793a\u8f6c\u670d\u5931\u8d25", null), (byte) 0);
				} else {
					TipPanel.showTypedDialog((byte) 0, parts[1], (byte) 0);
				}
				if (state != 5) {
					openLoginMenu();
					int unusedSlot = 3;
					errorCode = 3;
					state = 5;
				}
			}
		} else {
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1530, "di_\u63d0\u793a\u8f6c\u670d\u5931\u8d25", null), (byte) 0);
			if (state != 5) {
				openLoginMenu();
				int unusedSlot = 3;
				errorCode = 3;
				state = 5;
			}
		}
	}

	public static void onLoginPacket(byte[] packet) {
		String readerKey = "accountLogin";
		DataReader.openBytes(packet, readerKey);
		byte code = DataReader.readByte2(readerKey);
		long packetId = DataReader.readLong2(readerKey);
		TipPanel.setTipVisible(false);
		if (code == TYPE_ERROR) {
			int errorCodeVal = -2;
			GameStateMachine.showServiceStatus(errorCodeVal);
			PacketBatch.setBatchId(packetId);
		} else if (code == 0) {
			int packetType = 4100;
			byte[] gameData = buildGameLoginData();
			PacketBatch.addPayload((short) packetType, gameData);
			String str = accountName2;
			String str2 = rememberPassword ? password : "";
			String channel = accountTitle;
			boolean s2 = rememberPassword;
			AccountStore.saveAccount(str, str2, channel, s2);
		} else if (code == TYPE_SUCCESS) {
			String str = accountName2;
			String str2 = rememberPassword ? password : "";
			String channel = accountTitle;
			boolean s2 = rememberPassword;
			AccountStore.saveAccount(str, str2, channel, s2);
			PacketBatch.setBatchId(packetId);
			String keyCopy = readerKey;
			int countryIndex = 2;
			itemIds = new long[countryIndex][];
			itemIcons = new String[countryIndex][];
			itemNames = new String[countryIndex][];
			itemDescs = new String[countryIndex][];
			itemRarities = new byte[countryIndex][];
			itemCounts = new int[countryIndex][];
			for (int countryIterator12 = 0; countryIterator12 < countryIndex; countryIterator12++) {
				byte rowCount = DataReader.readByte2(keyCopy);
				itemIds[countryIterator12] = new long[rowCount];
				itemIcons[countryIterator12] = new String[rowCount];
				itemNames[countryIterator12] = new String[rowCount];
				itemDescs[countryIterator12] = new String[rowCount];
				itemRarities[countryIterator12] = new byte[rowCount];
				itemCounts[countryIterator12] = new int[rowCount];
				for (int countryIterator13 = 0; countryIterator13 < rowCount; countryIterator13++) {
					itemIds[countryIterator12][countryIterator13] = DataReader.readLong2(keyCopy);
					itemNames[countryIterator12][countryIterator13] = DataReader.readUTF2(keyCopy);
					itemIcons[countryIterator12][countryIterator13] = DataReader.readUTF2(keyCopy);
					itemDescs[countryIterator12][countryIterator13] = DataReader.readUTF2(keyCopy);
					itemRarities[countryIterator12][countryIterator13] = DataReader.readByte2(keyCopy);
					itemCounts[countryIterator12][countryIterator13] = DataReader.readInt2(keyCopy);
				}
			}
		} else if (code == TYPE_REQUEST_COUNTRY) {
			int targetId = 1;
			countryState2 = 1;
			byte counts = 1;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LocaleStrings.localize(1594, "di_\u56fd\u5bb6\u6570\u636e", null), mask);
			int mapWidth = 3;
			requestCountryData(targetId, mapWidth);
		} else if (code == TYPE_CLOSED) {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LoginScreen2.statusMessages[8], mask);
		} else if (code == TYPE_BUSY) {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LoginScreen2.statusMessages[9], mask);
		} else if (code == TYPE_MESSAGE) {
			byte counts = 0;
			String messageKey = readerKey;
			String message = DataReader.readUTF2(messageKey);
			byte mask = 0;
			TipPanel.showTypedDialog(counts, message, mask);
		} else if (code != TYPE_OK) {
			byte counts = 0;
			byte mask = 0;
			TipPanel.showTypedDialog(counts, LoginScreen2.statusMessages[10], mask);
		}
		DataReader.closeInput(readerKey);
	}

	private static byte[] buildGameLoginData() {
		Object placeholder = null;
		String key = "gameLogin";
		DataReader.createOutput(key);
		long stateVal = -1;
		DataReader.writeLong(key, stateVal);
		byte[] data = DataReader.toByteArray(key);
		DataReader.closeOutput(key);
		return data;
	}

	private static void requestCountryData(int countryIndex, int pageMode) {
		String key = "reqNormalCountry";
		DataReader.createOutput(key);
		short actionCode2 = 1;
		DataReader.writeShort(key, actionCode2);
		byte mapCount = 3;
		DataReader.writeByte(key, mapCount);
		byte[] data = DataReader.toByteArray(key);
		DataReader.closeOutput(key);
		int packetType = 5158;
		PacketBatch.addPayload((short) packetType, data);
	}

/*
 * Handles the login, server-pick and country-pick steps by reading replies from named DataReader
 * slots and queuing requests through named output streams passed to PacketBatch.addPayload.
 * Replies move the shared byte state between the values 3, 4, 5, 6 and 8, sometimes through
 * beginSession or initRoleScreen. applyServerInfo copies one row of the static server tables
 * (serverIds, addressTable, levelTable and so on) into the current-server fields and ServerConfig,
 * and later steps read those fields. showCountrySelect must run before readCountryInfo, because it
 * sets selectedCountryIndices, aliases countryNames2 and clears cityLabels, which readCountryInfo
 * needs.
 */

	/**
	 * Copies row 1 of the CountryScreen alliance tables into this class's arrays, then builds the
	 * country tab and its two buttons, or falls back to the session or role screen when no country
	 * can be offered.
	 */
	public static void showCountrySelect(String slot) {
		// One byte is read and dropped before CountryScreen.readSlotData reads the rest of the
		// same slot, so the two reads must stay in this order.
		DataReader.readByte2(slot);
		CountryScreen.readSlotData(1, slot);
		// Each array takes its length from its own source row, but the loop below runs over
		// allyStamps[1].length, so every other source row must be at least that long.
		LoginScreen.countryIds = new String[CountryScreen.allyStamps[1].length];
		LoginScreen.cityCodes = new long[CountryScreen.allyStamps[1].length];
		LoginScreen.countryLabels = new String[CountryScreen.allianceNames[1].length];
		LoginScreen.countryKingNames = new String[CountryScreen.allyKings[1].length];
		LoginScreen.countryFlags = new byte[CountryScreen.armyFlags[1].length];
		LoginScreen.countryWidths = new short[CountryScreen.allyCityCounts[1].length];
		for (int i = 0; i < CountryScreen.allyStamps[1].length; i++) {
			LoginScreen.countryIds[i] = CountryScreen.allyNames[1][i];
			LoginScreen.cityCodes[i] = CountryScreen.allyStamps[1][i];
			LoginScreen.countryLabels[i] = CountryScreen.allianceNames[1][i];
			LoginScreen.countryKingNames[i] = CountryScreen.allyKings[1][i];
			LoginScreen.countryFlags[i] = CountryScreen.armyFlags[1][i];
			LoginScreen.countryWidths[i] = CountryScreen.allyCityCounts[1][i];
		}
		TipPanel.setTipVisible(false);
		LoginScreen.state = 6;
		setPanelSize(360, LoginScreen.panelHeight2);
		LoginScreen.countryNames2 = null;
		LoginScreen.cityLabels = null;
		// countryNames2 becomes the same array as countryLabels, not a copy, and readCountryInfo
		// later looks names up in it.
		LoginScreen.countryNames2 = LoginScreen.countryLabels;
		if (LoginScreen.countryNames2.length >= 1) {
			// If countryName is not among the labels, index stays 0 and the first tab is selected.
			int index = 0;
			for (int i = 0; i < LoginScreen.countryNames2.length; i++) {
				if (LoginScreen.countryNames2[i].equals(LoginScreen.countryName)) {
					index = i;
					break;
				}
			}
			// Sized to the shorter of the two name lists: 5 labels and 3 known names give room for
			// 3 matches.
			int[] matches = new int[LoginScreen.countryNames2.length > LoginScreen.countryNames.length
					? LoginScreen.countryNames.length
					: LoginScreen.countryNames2.length];
			int found = 0;
			// The check j < countryNames.length stops matching once j reaches the number of known
			// names, and break allows one match per label, so found can never exceed
			// matches.length.
			for (int j = 0; j < LoginScreen.countryNames2.length; j++)
				for (int k = 0; k < LoginScreen.countryNames.length && j < LoginScreen.countryNames.length; k++)
					if (LoginScreen.countryNames2[j].equals(LoginScreen.countryNames[k])) {
						matches[found] = k;
						found++;
						break;
					}
			// With no match, the player goes to the session at state 4 when countryState2 is 1,
			// and otherwise to the role screen at state 3.
			if (found == 0) {
				TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null),
						(byte) 0);
				if (LoginScreen.countryState2 == 1) {
					beginSession();
					LoginScreen.state = 4;
				} else {
					initRoleScreen();
					LoginScreen.state = 3;
				}
			} else {
				// Stored so readCountryInfo can size its per-country arrays to the number of
				// matches.
				LoginScreen.selectedCountryIndices = matches;
				LoginScreen.countryState = 1;
				int buttonHeight = GameScreen2.getTileY(4419, 0);
				GameScreen2.getTileX(4419, 0);
				int listHeight;
				// The list takes three fifths of the panel height but at least seven rows of
				// fontHeight + 5 plus the frame: with panel 240 and fontHeight 16, 144 is under
				// 147 + frame, so the minimum is used.
				if ((listHeight = 3 * LoginScreen.panelHeight2 / 5) < 7 * (GameScreen.fontHeight + 5) + TipPanel
						.getFrameHeight(4))
					listHeight = 7 * (GameScreen.fontHeight + 5) + TipPanel.getFrameHeight(4);
				// A quarter of the height left after the list, footer and button becomes the gap;
				// the list sits two gaps plus one button height below originY.
				LoginScreen.countryPanelOffset = (LoginScreen.panelHeight2 - listHeight - LoginScreen.footerHeight
						- buttonHeight) / 4;
				// Bounds are x, y, width and height, inset by padding on both sides.
				LoginScreen.countryBounds = new short[] {
						(short) (LoginScreen.originX + LoginScreen.padding),
						(short) (LoginScreen.originY + 2 * LoginScreen.countryPanelOffset + buttonHeight),
						(short) (LoginScreen.panelWidth - 2 * LoginScreen.padding), (short) listHeight };
				// Removing the tab before adding it again keeps repeated calls from leaving a
				// duplicate tab.
				TabStrip.removeTab(LoginScreen.countryLabelKey);
				TabStrip.addTabLarge(LoginScreen.countryLabelKey, LoginScreen.countryBounds);
				for (int k = 0; k < LoginScreen.selectedCountryIndices.length; k++)
					TabStrip.addTabItem(LoginScreen.countryLabelKey,
							LoginScreen.countryButtonPositions[LoginScreen.selectedCountryIndices[k]], null);
				MenuManager.removeMenu(LoginScreen.countryListKey, true);
				MenuManager.addGroup(LoginScreen.countryListKey);
				// Both buttons share one y, and equal gaps of (panelWidth - 2 * buttonWidth) / 3
				// surround them: width 360 and buttonWidth 80 give a gap of 66, so the buttons sit
				// at originX + 66 and originX + 214.
				CommandQueue.addPositionedCommand("countrychoose", 28, 5979, 5979, "\u9009\u62e9",
						LoginScreen.buttonWidth);
				MenuManager.addItemAt(LoginScreen.countryListKey, "countrychoose", LoginScreen.originX
						+ (LoginScreen.panelWidth - 2 * LoginScreen.buttonWidth) / 3, LoginScreen.originY
						+ LoginScreen.panelHeight2 - LoginScreen.countryPanelOffset - LoginScreen.footerHeight);
				CommandQueue.addPositionedCommand("countryreturn", 28, 4415, 4415, "\u8fd4\u56de",
						LoginScreen.buttonWidth);
				MenuManager.addItemAt(LoginScreen.countryListKey, "countryreturn", LoginScreen.originX
						+ LoginScreen.panelWidth - LoginScreen.buttonWidth
						- (LoginScreen.panelWidth - 2 * LoginScreen.buttonWidth) / 3,
						LoginScreen.originY + LoginScreen.panelHeight2 - LoginScreen.countryPanelOffset
								- LoginScreen.footerHeight);
				LoginScreen.countryDataMissing = true;
			}
			// Runs after both branches above, selects the tab matching countryName, then requests
			// details for that tab's city code.
			TabStrip.setSelectedIndex(LoginScreen.countryLabelKey, index);
			sendCountryInfoRequest(LoginScreen.cityCodes[TabStrip
					.getSelectedIndex(LoginScreen.countryLabelKey)], null, 1);
		} else {
			// An empty label list takes the same fallback as finding no matches.
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1634, "di_\u63d0\u793a\u56fd\u5217\u4e3a\u7a7a", null),
					(byte) 0);
			if (LoginScreen.countryState2 == 1) {
				beginSession();
				LoginScreen.state = 4;
			} else {
				initRoleScreen();
				LoginScreen.state = 3;
			}
		}
	}

	/**
	 * Packet 4106 holds byte 0, the long id and byte 1. The named stream is serialised and closed
	 * before queuing, so the name "reqCountryInfo" is free for the next request.
	 */
	private static void sendCountryInfoRequest(long countryId, String text, int flag) {
		String store = "reqCountryInfo";
		DataReader.createOutput("reqCountryInfo");
		DataReader.writeByte(store, (byte) 0);
		DataReader.writeLong(store, countryId);
		DataReader.writeByte(store, (byte) 1);
		byte[] bytes = DataReader.toByteArray(store);
		DataReader.closeOutput(store);
		PacketBatch.addPayload((short) 4106, bytes);
	}

	/**
	 * On the first call after showCountrySelect cleared cityLabels, allocates one slot per matched
	 * country. Each reply then fills the one row whose name it carries.
	 */
	public static void readCountryInfo(String slot, int showMsg) {
		if (LoginScreen.cityLabels == null) {
			LoginScreen.cityLabels = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryImageKeys = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.serverAddressList = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryRanks = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryScaleNames = new String[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countrySizes = new int[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryEfficiencies = new int[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryPlaces = new short[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryMembers = new short[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryWins = new int[LoginScreen.selectedCountryIndices.length];
			LoginScreen.countryNotices = new long[LoginScreen.selectedCountryIndices.length];
		}
		// The label comes before the name in the slot. A name not found in countryNames2 falls to
		// row 0 and overwrites it.
		String label = DataReader.readUTF2(slot);
		String name = DataReader.readUTF2(slot);
		int index = 0;
		for (int i = 0; i < LoginScreen.countryNames2.length; i++)
			if (LoginScreen.countryNames2[i].equals(name)) {
				index = i;
				break;
			}
		LoginScreen.cityLabels[index] = label;
		LoginScreen.countryImageKeys[index] = name;
		LoginScreen.serverAddressList[index] = DataReader.readUTF2(slot);
		LoginScreen.countryRanks[index] = DataReader.readUTF2(slot);
		LoginScreen.countryScaleNames[index] = DataReader.readUTF2(slot);
		LoginScreen.countrySizes[index] = DataReader.readInt2(slot);
		LoginScreen.countryEfficiencies[index] = DataReader.readInt2(slot);
		LoginScreen.countryPlaces[index] = DataReader.readShort2(slot);
		LoginScreen.countryMembers[index] = DataReader.readShort2(slot);
		LoginScreen.countryWins[index] = DataReader.readInt2(slot);
		LoginScreen.countryNotices[index] = DataReader.readLong2(slot);
		// The trailing int and long are read only so the slot is fully consumed.
		DataReader.readInt2(slot);
		DataReader.readLong2(slot);
		// A non-zero showMsg also shows a confirmation dialog after the row is stored.
		if (showMsg != 0)
			TipPanel.showSureDialog(LocaleStrings.localize(590, "di_\u63d0\u793a\u56fd\u5bb6\u52a0\u8f7d", null));
	}

	/**
	 * Code 0 shows a progress dialog (type 1) and sends sendPlayerData. Codes 1 to 4 show fixed
	 * texts, and any other code shows the server's message.
	 */
	public static void onCreatePlayerResult(byte[] bytes) {
		String store = "createPlayer";
		DataReader.openBytes(bytes, store);
		byte code = DataReader.readByte2(store);
		String msg = DataReader.readUTF2(store);
		if (code == 0) {
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(2075, "di_\u767b\u5f55\u56fd\u5bb6", null), (byte) 0);
			sendPlayerData();
		} else if (code == 1)
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1496, "di_\u63d0\u793a\u521b\u8d25\u540d\u4e0d", null),
					(byte) 0);
		else if (code == 2)
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1497, "di_\u63d0\u793a\u521b\u8d25\u5df2\u5728", null),
					(byte) 0);
		else if (code == 3)
			TipPanel.showTypedDialog((byte) 0, "\u89d2\u8272\u6570\u5df2\u8fbe\u4e0a\u9650", (byte) 0);
		else if (code == 4)
			TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1499, "di_\u63d0\u793a\u521b\u8d25\u672a\u77e5", null),
					(byte) 0);
		else
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
		// Reached on every branch, so the named input "createPlayer" is always released.
		DataReader.closeInput(store);
	}

	/**
	 * Packet 4107 carries only playerKey as a long.
	 */
	private static void sendPlayerData() {
		long key = LoginScreen.playerKey;
		DataReader.createOutput("data");
		DataReader.writeLong("data", key);
		byte[] bytes = DataReader.toByteArray("data");
		DataReader.closeOutput("data");
		PacketBatch.addPayload((short) 4107, bytes);
	}

	/**
	 * Code 0 sets the tutorial stage to -100 and queues packet 4100 with buildGameLoginData. A
	 * positive code shows the server message. A negative code also hides the tip and records
	 * contentLoaded with nextState2 = 5.
	 */
	public static void onLoginResult(String slot) {
		TipPanel.setTipVisible(false);
		byte code = DataReader.readByte2(slot);
		String msg = DataReader.readUTF2(slot);
		if (code == 0) {
			TutorialGuide.stage = -100;
			PacketBatch.addPayload((short) 4100, buildGameLoginData());
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1606, "di_\u8054\u7f51\u767b\u5f55\u6e38\u620f", null),
					(byte) 0);
		} else if (code > 0)
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
		else if (code < 0) {
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
			TipPanel.setTipVisible(false);
			LoginScreen.contentLoaded = true;
			LoginScreen.nextState2 = 5;
		}
	}

	/**
	 * Same request path as code 0 of onLoginResult but without the tutorial reset. Any non-zero
	 * code only shows the message.
	 */
	public static void onLoginPending(String slot) {
		TipPanel.setTipVisible(false);
		byte code = DataReader.readByte2(slot);
		String msg = DataReader.readUTF2(slot);
		if (code == 0) {
			PacketBatch.addPayload((short) 4100, buildGameLoginData());
			TipPanel.showTypedDialog((byte) 1,
					LocaleStrings.localize(1614, "di_\u8054\u7f51\u767b\u5f55\u4e2d", null), (byte) 0);
		} else
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
	}

	/**
	 * Packet 4099 holds three UTF strings in the order account, password, extra.
	 */
	public static void sendLoginBaseInfo(String account, String password, String extra) {
		String store = "loginBaseinfo";
		DataReader.createOutput("loginBaseinfo");
		DataReader.writeUTF(store, account);
		DataReader.writeUTF(store, password);
		DataReader.writeUTF(store, extra);
		byte[] bytes = DataReader.toByteArray(store);
		DataReader.closeOutput(store);
		PacketBatch.addPayload((short) 4099, bytes);
	}

	/**
	 * Every reply carries code, message and batch id first. Code 0 adds the player list and code
	 * 100 adds an id and text, so each branch must read exactly its own fields.
	 */
	public static void onServiceListResult(String slot) {
		TipPanel.tipVisible = false;
		byte code = DataReader.readByte2(slot);
		String msg = DataReader.readUTF2(slot);
		PacketBatch.setBatchId(DataReader.readLong2(slot));
		long extraId = -1L;
		String extraText = "";
		if (code == 0) {
			LoginScreen.itemId = DataReader.readLong2(slot);
			LoginScreen.selectedPlayerIndex = DataReader.readByte2(slot);
			int count = DataReader.readInt2(slot);
			// A negative count or a selected index outside 0..count-1 turns success into -1, which
			// protects the array reads under code 0 below: count 2 with index 2 becomes -1.
			if (count < 0 || LoginScreen.selectedPlayerIndex < 0 || LoginScreen.selectedPlayerIndex >= count) {
				code = -1;
				msg = LocaleStrings.localize(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", null);
			} else {
				// All six arrays share count, so entry i of each belongs to the same player.
				LoginScreen.itemPrices = new long[count];
				LoginScreen.itemIcons2 = new short[count];
				LoginScreen.itemNames2 = new String[count];
				LoginScreen.itemFlags = new byte[count];
				LoginScreen.itemDescs2 = new String[count];
				LoginScreen.playerExtraList = new String[count];
				for (int i = 0; i < count; i++) {
					LoginScreen.itemPrices[i] = DataReader.readLong2(slot);
					LoginScreen.itemIcons2[i] = DataReader.readShort2(slot);
					LoginScreen.itemNames2[i] = DataReader.readUTF2(slot);
					LoginScreen.itemFlags[i] = DataReader.readByte2(slot);
					LoginScreen.itemDescs2[i] = DataReader.readUTF2(slot);
					LoginScreen.playerExtraList[i] = DataReader.readUTF2(slot);
				}
			}
		} else if (code == 100) {
			extraId = DataReader.readLong2(slot);
			extraText = DataReader.readUTF2(slot);
		}
		// In loginMode 1 the current server row is applied again before the code is handled: tab 2
		// uses row [0][0] when it exists, and tabs 0 and 1 use the selectedCountry row at the
		// list's selection.
		if (LoginScreen.loginMode == 1)
			if (LoginScreen.chooseTabScroll == 2) {
				// With no server ids at all, the tab-2 case applies nothing.
				if (LoginScreen.serverIds == null || LoginScreen.serverIds[0] == null
						|| LoginScreen.serverIds[0].length < 1)
					;
				else {
					applyServerInfo(LoginScreen.serverIds[0][0], LoginScreen.serverNames[0][0],
							LoginScreen.addressTable[0][0], 0, LoginScreen.selectedCountry,
							LoginScreen.chooseTabScroll, LoginScreen.levelTable[0][0], LoginScreen.flagTable[0][0],
							LoginScreen.menuKeys[0][0], LoginScreen.hostTable[0][0], LoginScreen.detailTable[0][0],
							LoginScreen.serverFlags[0][0], LoginScreen.extraTable[0][0]);
					setPromptInfo(LoginScreen.addressTable[0][0], ListManager.getSelected(LoginScreen.serviceListKey),
							LoginScreen.selectedCountry, LoginScreen.chooseTabScroll);
				}
			} else if (LoginScreen.chooseTabScroll == 0 || LoginScreen.chooseTabScroll == 1) {
				int serviceIndex = ListManager.getSelected(LoginScreen.serviceListKey);
				applyServerInfo(LoginScreen.serverIds[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.serverNames[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.addressTable[LoginScreen.selectedCountry][serviceIndex], serviceIndex,
						LoginScreen.selectedCountry, LoginScreen.chooseTabScroll,
						LoginScreen.levelTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.flagTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.menuKeys[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.hostTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.detailTable[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.serverFlags[LoginScreen.selectedCountry][serviceIndex],
						LoginScreen.extraTable[LoginScreen.selectedCountry][serviceIndex]);
				setPromptInfo(LoginScreen.addressTable[LoginScreen.selectedCountry][ListManager
						.getSelected(LoginScreen.serviceListKey)], ListManager.getSelected(LoginScreen.serviceListKey),
						LoginScreen.selectedCountry, LoginScreen.chooseTabScroll);
			}
		// On success the selected entry feeds setRoleInfo along with selectedHost and
		// defaultTitle, then state becomes 4 before beginSession runs.
		if (code == 0) {
			LoginScreen.lastServerTag = LoginScreen.itemNames2[LoginScreen.selectedPlayerIndex];
			setRoleInfo(LoginScreen.itemId, LoginScreen.itemPrices[LoginScreen.selectedPlayerIndex],
					LoginScreen.itemIcons2[LoginScreen.selectedPlayerIndex], LoginScreen.selectedHost,
					LoginScreen.itemNames2[LoginScreen.selectedPlayerIndex],
					LoginScreen.itemFlags[LoginScreen.selectedPlayerIndex],
					LoginScreen.itemDescs2[LoginScreen.selectedPlayerIndex], LoginScreen.defaultTitle);
			LoginScreen.state = 4;
			beginSession();
		} else if (code == 100) {
			// joinStatus comes from the serverFlags entry passed to applyServerInfo. Values 0, 1
			// and 2 each pick a dialog with defaultTitle filled in, then return to the login menu
			// at state 5 with errorCode 3.
			if (LoginScreen.joinStatus >= 0 && LoginScreen.joinStatus < 3) {
				Object tempValue = null;
				if (LoginScreen.joinStatus == 0)
					TipPanel.showTypedDialog((byte) 0,
							LocaleStrings.localize(1637, "re_\u63d0\u793a\u5df2\u7edf\u4e00",
									new String[][] { { "\u670d\u52a1\u540d", LoginScreen.defaultTitle } }),
							(byte) 0);
				else if (LoginScreen.joinStatus == 1)
					TipPanel.showTypedDialog((byte) 0,
							LocaleStrings.localize(1635, "re_\u63d0\u793a\u6b63\u7ef4\u62a4",
									new String[][] { { "\u670d\u52a1\u540d", LoginScreen.defaultTitle } }),
							(byte) 0);
				else if (LoginScreen.joinStatus == 2)
					TipPanel.showTypedDialog((byte) 0,
							LocaleStrings.localize(1636, "re_\u63d0\u793a\u5df2\u4eba\u6ee1",
									new String[][] { { "\u670d\u52a1\u540d", LoginScreen.defaultTitle } }),
							(byte) 0);
				openLoginMenu();
				int retry = 3;
				LoginScreen.errorCode = 3;
				LoginScreen.state = 5;
			} else {
				// Any other joinStatus opens role creation. The current title, the row index
				// stored in serverPort and serverFlagCode are copied into countryPrompt, promptY
				// and loginStage before setCountry uses the code-100 id and text.
				LoginScreen.state = 3;
				initRoleScreen();
				resetRoleState();
				String savedTitle = LoginScreen.defaultTitle;
				int savedPort = LoginScreen.serverPort;
				int savedType = LoginScreen.serverTypeCode;
				int savedFlag = LoginScreen.serverFlagCode;
				int typeCopy = savedType;
				int portCopy = savedPort;
				String titleCopy = savedTitle;
				LoginScreen.countryPrompt = savedTitle;
				LoginScreen.promptY = portCopy;
				LoginScreen.loginStage = savedFlag;
				setCountry(extraText, extraId);
				randomRoleName();
			}
		} else if (code == 6) {
			// Code 6 leads to the activation panel at state 8.
			LoginScreen.state = 8;
			initActivationPanel();
		} else {
			// Code 7 goes back to the login menu like other failures but returns before any dialog
			// is shown.
			if (code == 7) {
				openLoginMenu();
				int retry = 3;
				LoginScreen.errorCode = 3;
				LoginScreen.state = 5;
				return;
			}
			openLoginMenu();
			int retry = 3;
			LoginScreen.errorCode = 3;
			LoginScreen.state = 5;
			// Only -104 swaps in a local text; every other failure code shows the server's
			// message.
			if (code == -104)
				msg = LocaleStrings.localize(1638, "di_\u63d0\u793a\u7248\u672c\u4e0d\u914d", null);
			TipPanel.showTypedDialog((byte) 0, msg, (byte) 0);
		}
	}

	/**
	 * Tries row 0's first server, then the first entry with flag 3 or 4 in row 1, then in row 2.
	 * It returns 0 once one is applied and -1 otherwise; when rows 0 and 1 yield nothing,
	 * serverNames must have a third row.
	 */
	private static int selectFirstServer() {
		if (LoginScreen.serverNames == null)
			return -1;
		if (LoginScreen.serverNames[0] != null && LoginScreen.serverNames[0].length > 0
				&& LoginScreen.serverNames[0][0] != null) {
			applyServerInfo(LoginScreen.serverIds[0][0], LoginScreen.serverNames[0][0], LoginScreen.addressTable[0][0],
					0, 0, 2, LoginScreen.levelTable[0][0], LoginScreen.flagTable[0][0],
					LoginScreen.menuKeys[0][0], LoginScreen.hostTable[0][0],
					LoginScreen.detailTable[0][0], LoginScreen.serverFlags[0][0],
					LoginScreen.extraTable[0][0]);
			// Only the row-0 choice copies the applied title into selectedHost.
			LoginScreen.selectedHost = LoginScreen.defaultTitle;
			return 0;
		}
		if (LoginScreen.serverNames[1] != null) {
			for (int i = 0; i < LoginScreen.serverNames[1].length; i++)
				if (LoginScreen.serverNames[1][i] != null && (LoginScreen.serverFlags[1][i] == 3
						|| LoginScreen.serverFlags[1][i] == 4)) {
					applyServerInfo(LoginScreen.serverIds[1][i], LoginScreen.serverNames[1][i],
							LoginScreen.addressTable[1][i], i, 1, 0, LoginScreen.levelTable[1][i],
							LoginScreen.flagTable[1][i], LoginScreen.menuKeys[1][i],
							LoginScreen.hostTable[1][i], LoginScreen.detailTable[1][i],
							LoginScreen.serverFlags[1][i], LoginScreen.extraTable[1][i]);
					return 0;
				}
		}
		if (LoginScreen.serverNames[2] != null) {
			for (int i = 0; i < LoginScreen.serverNames[2].length; i++)
				if (LoginScreen.serverNames[2][i] != null && (LoginScreen.serverFlags[2][i] == 3
						|| LoginScreen.serverFlags[2][i] == 4)) {
					applyServerInfo(LoginScreen.serverIds[2][i], LoginScreen.serverNames[2][i],
							LoginScreen.addressTable[2][i], i, 2, 0, LoginScreen.levelTable[2][i],
							LoginScreen.flagTable[2][i], LoginScreen.menuKeys[2][i],
							LoginScreen.hostTable[2][i], LoginScreen.detailTable[2][i],
							LoginScreen.serverFlags[2][i], LoginScreen.extraTable[2][i]);
					return 0;
				}
		}
		return -1;
	}

	/**
	 * Stores the arguments by position. At every call site the third argument comes from
	 * addressTable and the fourth is the list index, so defaultTitle and serverPort hold those
	 * values; status is the entry's serverFlags value.
	 */
	private static void applyServerInfo(String address, String serverName, String title, int port, int typeCode, int flagCode, int version, int count, String role, String pendingAddr, String[] infos, int status, String key) {
		LoginScreen.hostAddress = address;
		LoginScreen.defaultTitle = title;
		LoginScreen.serverPort = port;
		LoginScreen.serverTypeCode = typeCode;
		LoginScreen.serverFlagCode = flagCode;
		LoginScreen.latestVersion = version;
		LoginScreen.serverCount2 = count;
		LoginScreen.pendingRole = role;
		LoginScreen.pendingServerAddr = pendingAddr;
		LoginScreen.pendingServerInfo = infos;
		LoginScreen.joinStatus = status;
		LoginScreen.pendingServerKey = key;
		// ServerConfig takes its base from role, its platform id from pendingAddr and its connect
		// timeout from count.
		ServerConfig.setServerBase(role);
		String addr = pendingAddr;
		ServerConfig.platformId = pendingAddr;
		ServerConfig.setConnectTimeout(count);
		// infos[0] is read unconditionally below, so infos must have at least one entry; basePath
		// changes only when it has three or more.
		if (infos.length >= 3)
			CopyerList.basePath = new StringBuffer().append(infos[2]).append("HDScript/").toString();
		GameScreen2.openDialog(ServerConfig.platformId, infos[0], 5120);
		// The cache size is the cacheSizes entry picked by setting 4.
		GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
	}

	// Draws the images leftwards from start, then rightwards from start, then continues to the right.
	private static void drawWrapped(int start, int y, short[] ids) {
		int pos = start;
		// The first ids.length steps go backwards from the last id, subtracting each width first
		// so each image ends at pos: widths 10 and 20 with start 100 draw id1 at 80 and id0 at 70.
		for (int k = 0; k < 2 * ids.length; k++) {
			if (k < ids.length) {
				int width = GameScreen2.getTileX(ids[ids.length - 1 - k], 0);
				// An image is drawn only when part of it can fall on screen, but pos moves on
				// either way.
				if (pos >= 0 && pos - width < GameScreen.screenWidth)
					GameScreen2.drawImage(ids[ids.length - 1 - k], pos - width, y, 0);
				pos -= width;
			} else {
				// pos returns to start, so the forward pass begins where the backward pass began:
				// in the same example, id0 at 100 and id1 at 110, leaving pos at 130.
				if (k == ids.length)
					pos = start;
				int width = GameScreen2.getTileX(ids[k - ids.length], 0);
				if (pos < GameScreen.screenWidth && pos + width >= 0)
					GameScreen2.drawImage(ids[k - ids.length], pos, y, 0);
				pos += width;
			}
		}
		int j = 0;
		int width;
		// One more copy of the sequence follows, stopping as soon as pos reaches screenWidth;
		// skipped images still advance pos through the loop's update clause.
		for (; j < ids.length && pos < GameScreen.screenWidth; pos += width, j++) {
			width = GameScreen2.getTileX(ids[j], 0);
			if (pos >= GameScreen.screenWidth || pos + width < 0)
				continue;
			GameScreen2.drawImage(ids[j], pos, y, 0);
		}
	}
}
