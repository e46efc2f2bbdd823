/*
 * Holds the static state of a login and account front end: screen metrics read from Screen,
 * UiDraw and TipPanel, layout sizes scaled from the screen width, credential and form strings
 * for registration, binding and password change, the settings menu tables, and parallel tables of
 * status messages. Java runs the field initializers in textual order and then the static block, so
 * each initializer can rely only on fields declared above it. reset() rebuilds the layout and
 * account state and clears the pending action. All fields are static and read or written directly
 * by other code.
 */
package unnamed;

/**
 * Declared final with only static members, so all state is class-wide and is set up once, when the
 * class is first initialized.
 */
public final class LoginScreen2 {
    /**
     * Screen selector read by update(). Each handled value has its own branch; a value with no
     * branch does nothing.
     *
     * Screen state chosen by the init methods: 8 account menu, 10 password change, 20 help list,
     * 32 country list.
     *
     * Screen selector shared with other code; showGameMenu sets it to 38 and updateDownload sets
     * it to 28 whenever the update flow finishes or is declined.
     *
     * Active screen mode.
     *
     * Screen code set by the handlers below: 52 for a bulletin body, 54 for the role table, 58 for
     * transfer, 59 and 60 for page views and 61 for activation.
     */
    public static int mode;
    // 屏幕宽高
    /**
     * screenWidth through textHeight are final, so they keep the values Screen, UiDraw and
     * TipPanel return at class initialization and never follow later changes in those sources.
     *
     * Screen and frame sizes are read once at class initialisation, so later display changes are
     * not seen here; inputDelay also holds the display width and is used to centre the middle
     * settings button.
     */
    private static final int screenWidth = ThreadUtil.getScreenWidth();
    private static final int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * channelMode, flagTwo and bottomMargin read frame heights 1, 2 and 8 once; buttonMask reads frame
     * 8 again into a field that is not final.
     */
    private static final int channelMode = TipPanel.getFrameHeight(1);
    private static final int flagTwo = TipPanel.getFrameHeight(2);
    /**
     * Fixed once at class init; it shortens the character list so the return button fits below it.
     */
    private static final int bottomMargin = TipPanel.getFrameHeight(8);
    private static final int textHeight = UiDraw.getFontHeight();
    /**
     * inputDelay and headerHeight are mutable copies of the screen width and height, taken at the
     * same moment as the final copies. inputDelay must stay declared above scaleUnit, which reads
     * it during initialization.
     *
     * Starts out as the screen width despite its name, and is used as that width when scaling and
     * centering.
     *
     * Holds the display width; used as the screen width when centring the panel and background.
     */
    private static int inputDelay = ThreadUtil.getScreenWidth();
    /**
     * Starts out as the screen height.
     *
     * Holds the display height; it is both the panel height and the height used for vertical
     * centring, so the panel's y comes out as 0.
     */
    private static int headerHeight = ThreadUtil.getScreenHeight();
    /**
     * lineHeight and colorIndexB both hold the same UiDraw value as the final textHeight, but
     * can be reassigned.
     *
     * Font height used to centre the recent-server text vertically inside its 25 or 28 pixel row.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    // Scales with the screen width, relative to a 240 pixel wide layout
    /**
     * Scale step from the width: 240 px gives 5 and 480 px gives 10, truncated by integer
     * division. Static initializers run in textual order, so inputDelay must stay declared above
     * this line or this reads 0.
     */
    private static int scaleUnit = 5 * inputDelay / 240;
    /**
     * Built from scaleUnit, which multiplies before it divides so that small widths keep some
     * precision. A 240 pixel width gives scaleUnit 5, so this is 50 and barWidth is 70. A 480
     * width gives 10, 60 and 80. A 176 width gives 880 / 240 = 3 after truncation, so 46 and 66.
     *
     * For example, a 240 px wide screen gives 40 + 2 * 5 = 50.
     *
     * Width of each footer button: 40 plus padding on both sides, so a scaleUnit of 5 gives
     * 50.
     *
     * Width of the return button: 40 plus the padding on both sides.
     */
    private static int headerHeight2 = 40 + 2 * scaleUnit;
    /**
     * Grows with scaleUnit: scaleUnit 10 gives 80.
     *
     * Width of the account button; drawPartition also right-aligns the number and its glyphs
     * inside this width.
     */
    private static int barWidth = 60 + 2 * scaleUnit;
    /**
     * Reads the same frame height as bottomMargin, but because it is not final it can later differ
     * from that copy.
     *
     * Height of the footer buttons, equal to the style-8 frame height.
     *
     * Height used to centre the image and digits drawn on the account button.
     *
     * Used as the height of the bottom button row when buttons are placed above the bottom edge of
     * the area.
     */
    private static int buttonMask = TipPanel.getFrameHeight(8);
    private static int arrowH;
    private static int colorIndexB = UiDraw.getFontHeight();
    /**
     * originX, loginCode, outputZ and outputW are public and start at 0. Nothing in this class
     * assigns them.
     */
    /**
     * originX, loginCode, outputZ and outputW are passed as x, y, width and height of the main
     * window frame. The alter and help panels lay out from them too.
     *
     * originX, loginCode, outputZ and outputW serve as the x, y, width and height of the outer
     * window in renderCharacterList and showGameMenu.
     */
    public static int originX;
    public static int loginCode;
    public static int outputZ;
    public static int outputW;
    private static short[] idTableA = {1755, 1762, 1760};
    private static short[] idTableB = {1687, 1688, 1689, 3080, 1690, 1717};
    private static String[] menuLabels = {"\u6ce8\u518c\u8d26\u53f7", "\u6e38\u620f\u8bbe\u7f6e", "\u8d26\u53f7\u7ba1\u7406",
            "\u4e00\u952e\u6ce8\u518c", "\u6e38\u620f\u5e2e\u52a9", "\u8bbf\u95ee\u5b98\u7f51"};
    private static int itemWidth;
    private static int rowHeight;
    /**
     * Set in showCountryList to a third of outputZ, and used by drawMapPanel as the width of its
     * two icon panels.
     */
    private static int columnWidth;
    private static int iconWidth;
    private static int iconHeight;
    private static int arrowY;
    /**
     * Extra vertical space added between the password-change input rows.
     */
    private static int itemGap;
    /**
     * userName is public. Like password and passwordConfirm it starts as an empty string, not
     * null.
     */
    public static String userName = "";
    private static String password = "";
    private static String passwordConfirm = "";
    private static boolean autoLogin = true;
    /**
     * Starts at "mainMenu". Screen and layout names in this class are plain string keys, such as
     * registLayout, accMenuKey, bindingKey and helpListKey.
     */
    private static String currentScreen = "mainMenu";
    private static int mainMenuChoice;
    /**
     * Twelve item names: indices 0 and 1 use the "i" prefix, and indices 2 to 11 use the "b"
     * prefix numbered 0 to 9.
     */
    private static String[] itemNames = {
        "i1", "i2", "b0", "b1", "b2",
        "b3", "b4", "b5", "b6", "b7", "b8", "b9",
    };
    private static boolean credentialCheckEnabled = true;

    /**
     * Byte values -1, 0, 1, 2, 3, 4, 6 and 8 are held in fields named after those values. Because
     * the fields are not final, Java does not treat them as compile-time constants, so they cannot
     * serve as switch case labels.
     *
     * Result codes compared against the first byte of an account-login reply.
     */
    private static byte stateNegOne = -1;
    private static byte stateZero = 0;
    private static byte stateOne = 1;
    private static byte stateTwo = 2;
    private static byte stateThree = 3;
    private static byte stateFour = 4;
    private static byte stateSix = 6;
    private static byte stateEight = 8;
    private static boolean gameLoginDone;

    /**
     * Four codes. The first, 1751, also opens labelIds and alterCodes.
     */
    private static final short[] loginCodesShort = {
        1751, 1743, 1744, 1746,
    };
    /**
     * One image code per registration button, indexed by button number 0 or 1.
     */
    private static final short[] menuCodes = {1769, 1762};
    private static int regionX;
    private static int regionY;
    private static int buttonOffset;
    private static int agreeWidth;
    private static int offsetX;
    private static int labelWidth;
    private static int labelWidthAlt;
    private static int cursorX;
    private static int cursorY;
    private static int cursorIndex;

    private static String registLayout = "registList";
    private static String registCmdKey = "registCmd";
    /**
     * Four form slots, each starting as an empty string.
     *
     * Account, password, password confirmation and phone number. All start empty so the equals
     * checks in the registration form never see null.
     *
     * Registration entries; submitRegistration treats 0 as the account, 1 as the password and 2 as
     * its confirmation, and never requires entry 3.
     *
     * Index 1 is the fallback password when a registration reply carries no third field.
     */
    private static String[] registFields = {
        "", "", "", "",
    };
    private static boolean agreeChecked = true;
    /**
     * Each label is fetched once, at class initialization, through LocaleStrings.localize with a numeric id, a
     * default string and a null argument table.
     */
    private static String accountLabel = LocaleStrings.localize(1369, "di_\u6ce8\u8d26\u53f7\u4e3a", null);
    private static String passwordLabel = LocaleStrings.localize(1370, "di_\u6ce8\u5bc6\u7801\u4e3a", null);
    private static String phoneLabel = LocaleStrings.localize(1371, "di_\u6ce8\u624b\u673a\u53f7", null);
    private static String annotationLabel = LocaleStrings.localize(1372, "di_\u6807\u6ce8\u5185\u5bb9", null);
    private static String headerText = LocaleStrings.localize(1373, "di_\u6ce8\u8bf7\u9605\u8bfb", null);

    /**
     * Levels 0, 1 and 2, plus levelNone at -100, which lies far outside that range. These are also
     * non-final, so they have the same switch limit as the state bytes.
     */
    private static byte levelLow = 0;
    private static byte levelMid = 1;
    private static byte levelHigh = 2;
    private static byte levelNone = -100;
    /**
     * gameName must stay declared above agreementInfo. That initializer concatenates gameName, and
     * if gameName were not yet initialized it would be null and would join the text as the word
     * "null".
     */
    private static String gameName = LocaleStrings.localize(1380, "di_\u5e1d\u738b\u4e09\u56fd", null);

    /**
     * A single entry. Unlike the other label lookups here, its LocaleStrings.localize call passes a non-null
     * argument table, with one row that pairs a key string with gameName + "".
     */
    public static final String[] agreementInfo = {
        LocaleStrings.localize(1543, "re_\u8bf4\u660e\u7528\u6237\u534f\u8bae", new String[][] {{"\u6e38\u620f\u540d", gameName + ""}}),
    };
    private static byte selectedIndex = 0;
    private static byte registSucChoice;
    private static String[] optionLabels;
    private static String emptyText = "";
    private static String accountName;
    private static String accountPassword;
    private static byte gameSetMode = 0;
    private static byte gameSetStep;
    /**
     * Thirteen slots, matching the thirteen entries of settingLabels and the thirteen rows of
     * settingOptions, so the three arrays line up by index.
     *
     * One chosen option index per settings row, copied from CopyerList when the settings screen
     * opens and written back only on save.
     */
    private static int[] gameSetChoices = new int[13];

    /**
     * settingLabels pairs by index with the rows of settingOptions. Those rows hold from two to
     * five entries, so an option index must be checked against the length of its own row, not
     * against a shared maximum.
     */
    private static String[] settingLabels = {
        LocaleStrings.localize(1557, "di_\u8054\u7f51\u8bbe\u7f6e", null), LocaleStrings.localize(1558, "di_\u753b\u8d28\u8bbe\u7f6e", null), LocaleStrings.localize(1559, "di_\u97f3\u4e50", null),
        LocaleStrings.localize(1560, "di_\u97f3\u6548", null), LocaleStrings.localize(1561, "di_\u5185\u5b58\u8bbe\u7f6e", null), LocaleStrings.localize(1562, "di_\u7f13\u5b58\u8bbe\u7f6e", null),
        LocaleStrings.localize(1563, "di_\u804a\u5929\u8bbe\u7f6e", null), LocaleStrings.localize(1564, "di_\u5730\u56fe\u56fe\u6807", null), LocaleStrings.localize(1565, "di_\u5c01\u5730\u663e\u793a", null),
        LocaleStrings.localize(1566, "di_\u9ed8\u8ba4\u5c01\u5730", null), LocaleStrings.localize(1567, "di_\u663e\u793a\u7ed1\u5b9a", null), LocaleStrings.localize(1568, "di_\u6218\u573a\u753b\u8d28", null),
        LocaleStrings.localize(1569, "di_\u6218\u573a\u663e\u793a", null),
    };
    /**
     * Several rows reuse the same Texts ids. 968 to 970 appear in rows 1, 3, 11 and 12, and 1387
     * ends rows 2, 3, 5, 7 and 8, so the same label text shows up under more than one setting.
     */
    private static String[][] settingOptions = new String[][] {
        {LocaleStrings.localize(1383, "di_\u81ea\u52a8", null), LocaleStrings.localize(1384, "di_\u76f4\u8fde", null), LocaleStrings.localize(1385, "di_\u4ee3\u7406", null)},
        {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)},
        {LocaleStrings.localize(1386, "di_\u5f00", null), LocaleStrings.localize(1387, "di_\u5173", null)},
        {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null), LocaleStrings.localize(1387, "di_\u5173", null)},
        {LocaleStrings.localize(1388, "di_\u5927", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(1389, "di_\u5c0f", null)},
        {LocaleStrings.localize(1388, "di_\u5927", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(1389, "di_\u5c0f", null), LocaleStrings.localize(1387, "di_\u5173", null)},
        {
            LocaleStrings.localize(1390, "di_\u5168\u63a5\u6536", null), LocaleStrings.localize(1391, "di_\u5168\u4e0d\u6536", null), LocaleStrings.localize(1392, "di_\u5173\u4e16\u754c", null),
            LocaleStrings.localize(1393, "di_\u5173\u56fd\u804a", null), LocaleStrings.localize(1394, "di_\u5173\u516c\u804a", null),
        },
        {LocaleStrings.localize(1395, "di_\u5168\u90e8", null), LocaleStrings.localize(1396, "di_\u90e8\u5206", null), LocaleStrings.localize(1387, "di_\u5173", null)},
        {LocaleStrings.localize(1395, "di_\u5168\u90e8", null), LocaleStrings.localize(1396, "di_\u90e8\u5206", null), LocaleStrings.localize(1387, "di_\u5173", null)},
        {LocaleStrings.localize(1398, "di_\u573a\u666f", null), LocaleStrings.localize(1397, "di_\u5217\u8868", null)},
        {LocaleStrings.localize(1399, "di_\u663e\u793a", null), LocaleStrings.localize(1400, "di_\u4e0d\u663e\u793a", null)},
        {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)},
        {LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)},
    };
    /**
     * bindCodes and bindingButtons both have four entries and pair by index. bindItemNames has
     * five.
     *
     * Parallel to bindingButtons. Index 3 is the back entry, which is given command type 1 and
     * pinned near the bottom.
     */
    private static short[] bindCodes = {1720, 1718, 1722, 1762};
    private static String[] bindingButtons = {"\u8d26\u53f7\u7ed1\u5b9a", "\u4fee\u6539\u5bc6\u7801", "\u627e\u56de\u5bc6\u7801", "\u8fd4\u56de"};
    /**
     * Set by initAccountPanel to half the screen width and used as the button width.
     * initAlterPanel reads it without setting it, so it gets whatever value was last stored here.
     */
    private static int bindingIndex;
    private static String accMenuKey = "accM";
    private static boolean bindingEnabled;
    private static String bindingText;
    private static String recoverNote = LocaleStrings.localize(1546, "di_\u8bf4\u660e\u53d1\u9001\u77ed\u606f", null);
    /**
     * The first three entries are the label icons of the three binding inputs.
     */
    private static short[] labelIds = {1751, 1743, 1746, 1725, 1723};
    // 账号绑定
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTel = "";
    private static String bindingKey = "binding";
    private static int bindChoice;
    /**
     * Entries 0 to 2 are the input rows and entries 3 and 4 the buttons. The y of entry 4 anchors
     * the note text below them.
     */
    private static String[] bindItemNames = {"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};
    // 修改密码
    private static int alterChoice;
    /**
     * Entries 0 to 3 are the icons beside the four input rows. Entries 4 and 5 are the command
     * codes of the two buttons.
     */
    private static short[] alterCodes = {1751, 1748, 1747, 1744, 1767, 1762};
    private static String alterAccount = "";
    private static String alterTextB = "";
    private static String alterTextC = "";
    private static String alterTextD = "";
    private static String alterPwKey = "alterPW";
    private static String alterCmdKey = "alterCmd";
    private static String helpTitle = LocaleStrings.localize(1547, "di_\u8bf4\u660e\u5730\u56fe\u64cd\u4f5c", null);
    /**
     * helpCodes has six entries while helpTexts has five, so an index into one cannot be assumed
     * valid for the other.
     *
     * The last entry is the back button, which is placed at the bottom of the window.
     */
    private static short[] helpCodes = {1665, 1666, 1667, 1668, 1669, 1762};
    private static String helpListKey = "helpList";
    /**
     * Starts at -1, below any array index, as selectedCountry, chosenCountryId and pendingAction also do
     * when the class loads.
     */
    private static short helpPage = -1;
    private static short helpButtonWidth;
    private static String[] helpTexts;
    private static String helpLayout;
    private static int helpIndex;
    /**
     * Role screen focus, encoded as described in update(): role cells first, then name, submit and
     * back.
     *
     * Focus position on the icon screen as one running index: row A slots come first, then row B
     * slots, then the text field, then the two icon panels.
     */
    private static int cursorIndex2;
    private static short[] iconCodesA;
    private static short[] iconCodesB;
    private static short iconCode;
    private static String iconText;
    /**
     * coordinates[0] and coordinates[1] are the two rows of role cells. coordinates[0][0][1] is the top y
     * used to hit-test touches on the grid.
     *
     * Both arrays are indexed [group][item]: coordinates holds {x, y} and iconCoordinates holds
     * {width, height}. Groups 0 and 1 are the two icon rows, group 2 is the input box, and groups 3
     * and 4 are the two buttons.
     *
     * Indexed [group][slot][0 for x, 1 for y]. Groups 0 and 1 are the icon rows, 2 the text field,
     * and 3 and 4 the two panels.
     */
    private static short[][][] coordinates;
    /**
     * Entry [3][0] supplies the width and height of the highlight frame around the two panels.
     */
    private static short[][][] iconCoordinates;
    private static int cellHeight;
    private static int cellWidth;
    private static int inputHeight;
    private static int inputTextWidth;
    private static int visibleColumns;
    /**
     * First visible column of the role rows; it is added to touched column indexes.
     */
    private static int scrollOffset;
    private static short cursorIconId;
    /**
     * Submit on the role screen is refused while this is -1.
     *
     * Uses the same running index as cursorIndex2 and marks the chosen icon with cursorIconId.
     */
    private static int selectedCountry;
    private static int gridBaseX;
    private static int arrowHeight;
    // 向左向右箭头位置
    private static int leftArrowX;
    private static int rightArrowX;
    private static int arrowRowY;
    // 国家信息
    private static byte countryMode;
    /**
     * Despite the name, each entry holds CityMap.getCountryId of that row's title, which
     * drawCountryList turns into a flag icon.
     */
    private static short[] countryWidths;
    /**
     * Which of the two loaded country groups is being shown.
     */
    private static short countryIndex;
    private static short countryRowHeight;
    /**
     * 0 gives the country list the keys and the row highlight, 1 gives them to the button menu.
     */
    private static byte listMenuFocus;
    private static long chosenCountryId;
    /**
     * Country ids indexed by list (countryIndex, 0 or 1) and by list selection.
     *
     * These six arrays are parallel, indexed [group][row], and filled together by loadCountryData.
     * The byte entry is shown beside the king with the level suffix.
     */
    private static long[][] countryIds;
    private static String[][] countryNames;
    private static String[][] countryTitles;
    private static String[][] countryKings;
    private static byte[][] byteGrid;
    private static int[][] countryCities;
    // 国家详细信息界面
    private static short panelWidth;
    private static short detailHeight;
    /**
     * 0 means the scroll panel has focus, 1 means the button menu has it.
     */
    private static byte detailMenuFocus;
    /**
     * Key under which the activity list is registered with ListManager.
     */
    private static String activityKey;
    private static int bulletinFocus;
    /**
     * Touch rectangles for the four bulletin buttons, each as x, y, width and height.
     *
     * arrowRL, menuRL, previewRL, listRL and previewRR each hold {x, y, width, height}.
     */
    private static short[] arrowRL;
    private static int[] previewRL;
    private static int[] listRL;
    private static int[] previewRR;
    private static short[] menuRL;
    private static int activityScroll;
    /**
     * Number of rows that scrollList registers in the activity list.
     */
    private static int itemCount;
    private static boolean bulletinLoading;
    /**
     * Reset to 0 whenever the activity data is dropped or re-requested.
     */
    private static int bulletinIndex;
    private static String activityDetailKey;
    private static int detailChoice;
    private static String detailOverride;
    private static byte detailMode;
    private static boolean quitConfirm;
    private static int detailScroll;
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
    /**
     * Final but with no initializer here. Java requires the static block to assign it exactly
     * once, and it does.
     */
    static final String[] statusMessages;
    /**
     * messageFlags, itemCodes and itemWidths line up by index with statusMessages, and each holds
     * 41 entries.
     */
    private static byte[] messageFlags;
    /**
     * itemCodes and itemWidths are indexed first by action, then by command, and are read together
     * by selectItem.
     */
    private static short[][] itemCodes;
    private static short[][] itemWidths;
    /**
     * Action waiting for a dialog result. While it is 0 or more, update() reads no screen input.
     *
     * Reset to -1 by parseRoleTable, and by onRoleRefresh outside UI mode 1.
     */
    private static int pendingAction;
    /**
     * Mode to return to after a shared screen, and also the flow chosen for pending action 39.
     */
    private static int pendingItem;
    /**
     * Set by resetPartitionList after it saves a screen backup; drawPartition restores that backup
     * at its start and clears the flag at its end, so it stays true for only one frame.
     */
    private static boolean busy;
    /**
     * x, y, width, height of the server list area; only setupPartition assigns it.
     */
    private static short[] listBounds;
    /** Focused area: 0 server list, 1 menu buttons, 2 recent-server bar. */
    private static byte focus;
    /** Selected tab, one above the TabStrip index. */
    private static byte tabIndex;
    /**
     * x, y, width, height of the outer panel; updatePartition and drawPartition rebuild it with
     * the same formula if it is null.
     */
    private static short[] panelBounds;
    /**
     * Server argument list kept while the version-update dialog is open.
     */
    private static String[] pendingArgs;
    private static String messageText;
    /**
     * Height of the recent-server bar; it also pushes the tab area down by the same amount.
     */
    private static int barHeight;
    /**
     * Set to 4 by enterLoginScreen.
     *
     * Challenge flow state: 0 handles input, 1 builds the layout, 2 waits for the browser, 3
     * awaits the transfer confirmation dialog, 4 awaits the dialog that precedes entering the
     * chosen server.
     *
     * Set to 1 when transfer data is parsed and to 2 when the transfer notice is shown outside UI
     * mode 1.
     */
    private static byte activationStep;
    /**
     * Set to -1 when updateCharacterSelect returns 0, otherwise to its positive result; step 3 sends the
     * move request only while this is not negative.
     *
     * Reset to -1 each time transfer data arrives; opponentName is cleared at the same time.
     */
    private static long challengeTarget;
    /**
     * Server key of the recent server whose character info was last requested.
     */
    private static String roleName;
    private static String opponentName;
    /**
     * Holds the closing text field of the transfer reply.
     */
    private static String challengeText;
    /**
     * One entry per list row, each an index into the group-2 rows of the server tables.
     *
     * Positions in mapKeys[2] of the destination keys named by the transfer reply, in reply order;
     * keys that are not in the list are dropped.
     */
    private static int[] listServerIndices;
    /**
     * 0 while the server list has focus, 1 while the button row has focus.
     */
    private static int challengeFlag;
    /**
     * Height of the text box above the server list; because the text height is floored at 60, this
     * is always at least 70 once step 1 has run.
     */
    private static int challengeListHeight;
    /**
     * Panel rectangle as {x, y, width, height}.
     */
    private static short[] activationBounds;
    /**
     * Row 0 is the input field, row 1 the left button and row 2 the right button, each stored as
     * {x, y, width, height}.
     */
    private static short[][] activationFields;
    private static byte activationSelected;
    private static String activationAccount;
    /**
     * Area type ids sent when the server lists are requested.
     *
     * Group ids, one per group. The three fixed groups come first as "1", "2" and "3", followed by
     * the groups the server supplies.
     *
     * Category names; a name's position is the first index of the server tables, and
     * parseServerList counts unmatched names under 2.
     */
    static String[] categories;
    /** Tab names; each one picks its tab image. */
    static String[] connectNames;
    /**
     * Load state of each tab's server list.
     *
     * 0 for the three fixed groups and -100 for the groups the server supplies.
     *
     * Entries from index 3 on hold the last server-list status: 0 after a parsed list, or the
     * reply's own code -1, -2 or -3.
     */
    static byte[] flagBytes;
    /**
     * Server entries per tab; their count sets the list length.
     *
     * These arrays are all indexed [group][slot] and are filled together by handleLoginResponse.
     *
     * These tables share the index [category][slot], and parseServerList sizes each category's
     * arrays to the number of entries counted for it.
     */
    static String[][] mapLabels;
    /** Server key of each entry. */
    static String[][] mapKeys;
    /** Visible names of the servers. */
    static String[][] bannerTexts;
    /** Per-server value handed to ServerConfig when entering. */
    static String[][] bannerLabels;
    /** Status of each server; indexes the status labels and colours. */
    static byte[][] serverLevels;
    /** Version each server is checked against. */
    static int[][] serverLoads;
    /** Numeric value per server passed on when entering it. */
    static int[][] intTable;
    /** Per-server value stored as ServerConfig.clientId. */
    static String[][] serverIcons;
    static byte[][] serverByteFlags;
    /** Per-server value stored as ServerConfig.platformId. */
    static String[][] menuTips;
    /**
     * Argument list per server: element 0 goes to GameScreen2.openDialog, element 1 goes to
     * startResourceUpdate, and element 2 (if present) prefixes the script base path.
     *
     * For each slot, the path parts that follow the first 'Y'-separated field, or the channel's
     * res and other folders when there are none.
     */
    static String[][][] layoutTexts;
    static int[][] iconSizes;
    /**
     * Text colour per server status, indexed by the same value as helpTexts2.
     */
    private static int[] iconColors;
    /**
     * Status label per server status value; the width of entry 0 is reserved beside each list
     * name.
     */
    static String[] helpTexts2;
    /**
     * Holds the reply that onRoleListLoaded last opened as a page view.
     */
    private static String bindToken;
    /**
     * Mode that the binding dialog (mode 59) returns to.
     */
    private static byte bindReturnState;
    /**
     * Holds the URL most recently passed to PageView by onNoticeLoaded.
     */
    private static String noticeText;
    /**
     * Number drawn between two digit glyphs on the account button.
     *
     * Holds the last line of the login reply when that line is numeric; otherwise the previous
     * value is kept.
     */
    private static int loginExtraValue;
    /**
     * Same index space as bulletinBodies; a null body there means it has not been fetched yet.
     *
     * The bulletin arrays share indexes by position on the current page. parseItemList refills
     * them, and selectServer fills bulletinBodies one entry at a time.
     */
    private static String[] bulletinIds;
    private static int[] bulletinNumbers;
    private static String[] itemValues;
    private static String[] endTimes;
    private static String[] activityNames;
    private static byte[] bulletinMarks;
    private static String[] bulletinBodies;
    /**
     * Total page count, shown after the slash in the page indicator.
     */
    private static int pageCount;
    /**
     * Paging keeps this within 1..pageCount. While it is 0, typed page numbers are ignored.
     *
     * Current page number; 0 means no page has been chosen yet.
     *
     * Reset to 1 when the account button is confirmed.
     */
    private static int currentPage;
    private static int diamondCount;
    /**
     * roleIds, levelNames, roleLevels, roleFlags, roleStates and roleDescs are parallel, one
     * entry per character row.
     *
     * Parallel with levelNames, roleLevels, roleFlags, roleStates and roleDescs. parseRoleTable or
     * parseTransferData refills all six, and the transfer path leaves states and descriptions
     * null.
     */
    private static long[] roleIds;
    private static String[] levelNames;
    private static int[] roleLevels;
    private static byte[] roleFlags;
    private static String[] roleStates;
    private static String[] roleDescs;
    private static String pendingUrl;

    static {
        short[] codes = {1731, 1734, 1723};
        helpTexts = new String[] {
            "1", "2", "3", "4", "5",
        };
        helpLayout = "helpOpList";
        cursorIndex2 = 0;
        iconCodesA = new short[] {
            128, 129, 130, 131,
        };
        iconCodesB = new short[] {
            132, 717, 718, 719,
        };
        iconCode = 0;
        iconText = "";
        // Five outer slots each, with every inner array starting as null.
        coordinates = new short[5][][];
        iconCoordinates = new short[5][][];
        scrollOffset = 0;
        cursorIconId = 1657;
        selectedCountry = -1;
        chosenCountryId = -1L;
        activityKey = "activity";
        activityDetailKey = "activityDetail";
        detailOverride = "";
        quitConfirm = false;
        // Forty-one messages. Index 29 is a literal string rather than a LocaleStrings.localize lookup, so it
        // carries no id.
        statusMessages = new String[] {
            LocaleStrings.localize(1458, "di_\u8054\u7f51\u8d26\u53f7\u6ce8\u518c", null), LocaleStrings.localize(1459, "di_\u8054\u7f51\u4fe1\u606f\u52a0\u8f7d", null), LocaleStrings.localize(1484, "di_\u63d0\u793a\u6ce8\u518c\u6210\u529f", null),
            LocaleStrings.localize(1470, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7a7a", null), LocaleStrings.localize(1473, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u540c", null), LocaleStrings.localize(1481, "di_\u63d0\u793a\u65b0\u5bc66\u4f4d", null),
            LocaleStrings.localize(1485, "di_\u63d0\u793a\u7f51\u5f02\u6ce8\u8d25", null), LocaleStrings.localize(1486, "di_\u63d0\u793a\u7f51\u5f02\u767b\u8d25", null), LocaleStrings.localize(1487, "di_\u63d0\u793a\u7528\u6237\u4e0d\u5728", null),
            LocaleStrings.localize(1488, "di_\u63d0\u793a\u5bc6\u7801\u9519\u8bef", null), LocaleStrings.localize(1489, "di_\u63d0\u793a\u767b\u8d25\u672a\u77e5", null), LocaleStrings.localize(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", null),
            LocaleStrings.localize(1460, "di_\u8054\u7f51\u7cfb\u7edf\u53d1\u9001", null), LocaleStrings.localize(1491, "di_\u63d0\u793a\u7ed1\u5b9a\u6210\u529f", null), LocaleStrings.localize(1461, "di_\u8054\u7f51\u521b\u5efa\u89d2\u8272", null),
            LocaleStrings.localize(1492, "di_\u63d0\u793a\u540d\u4e0d\u7b26", null), LocaleStrings.localize(1493, "di_\u63d0\u793a\u9009\u62e9\u5934\u50cf", null), LocaleStrings.localize(1494, "di_\u63d0\u793a\u7f51\u5f02\u521b\u8d25", null),
            LocaleStrings.localize(1495, "di_\u63d0\u793a\u89d2\u8272\u521b\u6210", null), LocaleStrings.localize(1496, "di_\u63d0\u793a\u521b\u8d25\u540d\u4e0d", null), LocaleStrings.localize(1497, "di_\u63d0\u793a\u521b\u8d25\u5df2\u5728", null),
            LocaleStrings.localize(1498, "di_\u63d0\u793a\u521b\u8d25\u4e0a\u9650", null), LocaleStrings.localize(1499, "di_\u63d0\u793a\u521b\u8d25\u672a\u77e5", null), LocaleStrings.localize(1500, "di_\u63d0\u793a\u5f53\u524d\u9009\u56fd", null),
            LocaleStrings.localize(1501, "di_\u63d0\u793a\u52a0\u56fd\u5bb6\u4e2d", null), LocaleStrings.localize(1502, "di_\u63d0\u793a\u7533\u52a0\u5931\u8d25", null), LocaleStrings.localize(1503, "di_\u63d0\u793a\u91cd\u65b0\u7533\u8bf7", null),
            LocaleStrings.localize(1504, "di_\u63d0\u793a\u8d25\u56fd\u4e0d\u5728", null), LocaleStrings.localize(1505, "di_\u63d0\u793a\u901a\u884c\u8bc1\u767b", null),
            "\u5ba2\u6237\u7aef\u7248\u672c\u8fc7\u4f4e\uff0c\u662f\u5426\u524d\u53bb\u4e0b\u8f7d\u6700\u65b0\u7684\u5ba2\u6237\u7aef",
            LocaleStrings.localize(1462, "di_\u8054\u7f51\u56fd\u5bb6\u8be6\u7ec6", null),
            LocaleStrings.localize(1506, "di_\u63d0\u793a\u8d26\u5bc6\u9519\u8bef", null), LocaleStrings.localize(1507, "di_\u63d0\u793a\u670d\u5173\u91cd\u9009", null), LocaleStrings.localize(1508, "di_\u63d0\u793a\u670d\u7ef4\u91cd\u9009", null),
            LocaleStrings.localize(1509, "di_\u63d0\u793a\u670d\u6ee1\u91cd\u9009", null), LocaleStrings.localize(1510, "di_\u63d0\u793a\u7f51\u7edc\u5f02\u5e38", null), LocaleStrings.localize(1463, "di_\u8054\u7f51\u5730\u56fe\u52a0\u8f7d", null),
            LocaleStrings.localize(1511, "di_\u63d0\u793a\u767b\u8d25\u91cd\u767b", null), LocaleStrings.localize(1464, "di_\u8054\u7f51\u9002\u914d\u7f51\u7edc", null), LocaleStrings.localize(1512, "di_\u63d0\u793a\u914d\u7f6e\u5931\u8d25", null),
            LocaleStrings.localize(1289, "di_\u8054\u7f51\u5c0f\u4e8e2\u4f4d", null),
        };
        // The flags are 1 at indices 0, 1, 12, 14, 24, 28, 30, 36 and 38. These are exactly the
        // indices where itemCodes and itemWidths hold null, and every 0 flag has a non-null row in
        // both tables.
        messageFlags = new byte[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0,
                0, 0, 0, 0, 1, 0, 1, 0, 0};
        // Most rows hold one code. Indices 23 and 29 hold two, and indices 5 and 8 hold a single
        // 0.
        itemCodes = new short[][] {null, null, {1729}, {1729}, {1729}, {0}, {1729}, {1729}, {0}, {1729}, {1729}, {1729}, null,
                {1730}, null, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729, 1723}, null,
                {1729}, {1729}, {1729}, null, {1729, 1723}, null, {1729}, {1729}, {1729}, {1729}, {1729}, null, {1729},
                null, {1729}, {1729}};
        // Matches itemCodes except at indices 2, 3, 4, 6, 7, 9, 10 and 11, where it holds 1730
        // instead of 1729. Index 13 holds 1730 in both tables.
        itemWidths = new short[][] {null, null, {1730}, {1730}, {1730}, {0}, {1730}, {1730}, {0}, {1730}, {1730}, {1730}, null,
                {1730}, null, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729, 1723}, null,
                {1729}, {1729}, {1729}, null, {1729, 1723}, null, {1729}, {1729}, {1729}, {1729}, {1729}, null, {1729},
                null, {1729}, {1729}};
        pendingAction = -1;
        pendingItem = -1;
        busy = false;
        messageText = "";
        activationStep = 0;
        // The first two entries copy GameScreen.palette[2], so GameScreen.palette must already hold
        // at least three entries when this block runs. The other three entries are fixed numbers.
        iconColors = new int[] {
            GameScreen.palette[2], GameScreen.palette[2], 16711680, 16776960, 65280,
        };
        // Five labels, each wrapped in square brackets. Only the first is a literal; the other
        // four come from LocaleStrings.localize at initialization.
        helpTexts2 = new String[] {"[\u5173\u95ed]",
                "[" + LocaleStrings.localize(1448, "di_\u7ef4\u62a4", null) + "]",
                "[" + LocaleStrings.localize(1449, "di_\u7206\u6ee1", null) + "]",
                "[" + LocaleStrings.localize(1450, "di_\u7e41\u5fd9", null) + "]",
                "[" + LocaleStrings.localize(1215, "di_\u826f\u597d", null) + "]"};
        bindToken = "";
        noticeText = "";
    }

    /**
     * Recomputes the layout before restoring the account data, then clears the pending action and
     * the canvas busy state. It writes only pendingAction directly, so other fields, such as the
     * form strings, change only if computeLayout or restoreAccount change them.
     */
    public static void reset() {
        computeLayout();
        restoreAccount();
        // -1 is the same start value the static block gives pendingAction.
        pendingAction = -1;
        // Clears the busy state through GameCanvas; the busy field of this class is not touched
        // here.
        TipPanel.setTipVisible(false);
    }

/*
 * Drives the login front end one frame at a time. update() first settles any action waiting on a
 * tip dialog, then lets a visible tip take its result, and only then dispatches on mode to the
 * input handler for the current screen. Screens change either by assigning mode directly or by
 * calling selectItem. Many screens return to the mode stored in pendingItem, so that field must be
 * set before a shared screen such as settings, help or account management is entered. Requests go
 * out in two ways: as binary payloads built in the shared "data" buffer and queued with an opcode,
 * or as web request URLs whose values pass through encodeQueryValue. All state is static and
 * carries over between frames.
 */

// Per-frame update and input handling for the login, registration, role creation, country,
// binding, password, settings, bulletin and activation screens. Members used here without a
// declaration are declared in the other parts of this class:
// selectItem(int)
// sendRegisterRequest(String, String, String, String, int)
// showTreaty(String[])
// requestSelectCharacter(long)
// loginWithPassport()
// requestClientUpdate()
// openCountryList()
// layoutRegisterForm()
// submitRegistration()
// initAccountPanel()
// initAlterPanel()
// initHelpPanel()
// showGameSettings()
// updateGameSettingsInput()
// updateTreatyInput()
// layoutPanels()
// scrollList()
// resetSelection()
// updateCharacterSelect()
// updateDownload()
// updatePartition()
// stepChallenge()
// submitActivation()
// layoutMenuItems()
// showDetailPanel(String)
// showCountryList(short)
// updateCountryDetail()
// startResourceUpdate(int, String)
// finishRegistration()
// indexOf2(String[], String)
// scaleUnit, gameName

    /**
     * Called once per frame. The outer branches form a priority order. A pending action
     * (pendingAction >= 0) blocks all screen input until its dialog is answered. Next comes any
     * visible tip, and only then the handler for the current mode. Each mode branch reads window
     * text, keys and touches, then changes mode, calls selectItem or queues a request. Several
     * branches return early so that later checks in the same branch never see input that was
     * already consumed.
     */
    public static void update() {
        if (pendingAction >= 0) {
            int tipAction;
            // A negative poll result is shifted by 100, so -100 becomes 0, which is the value the
            // country (23) and update (29) branches treat as confirmation. Any other negative
            // value gives a non-zero tipAction. In this branch, actions 0, 1, 12, 14, 24 and 28
            // are left pending and unchanged.
            if ((tipAction = TipPanel.pollTipResult()) < 0) {
                tipAction += 100;
                if (pendingAction != 0 && pendingAction != 1 && pendingAction != 12 && pendingAction != 14 && pendingAction != 24 && pendingAction != 28) {
                    if (pendingAction == 2) {
                        selectItem(1);
                        // Login request: opcode 4096 carries the data DataLoader builds from the
                        // account and password in registFields[0] and [1]. selectItem(1) runs
                        // before the request is queued.
                        PacketBatch.addPayload((short) 4096, DataLoader.loadData(registFields[0], registFields[1]));
                        ThreadUtil.log(new StringBuffer().append("发起登录：name=").append(registFields[0]).toString());
                    } else if (pendingAction == 18) {
                        // Clearing pendingAction before opening the country list stops this branch
                        // from running again on the next frame.
                        pendingAction = -1;
                        CopyerList.isJ2meBuild();
                        openCountryList();
                    } else if (pendingAction == 23 && tipAction == 0) {
                        // Confirmed country choice. The id stored by the country detail screen is
                        // written as one long into a fresh "data" buffer. The bytes are taken out
                        // and the buffer is closed before opcode 4107 is queued. pendingAction is
                        // not reset here, so what follows depends on selectItem(24).
                        long cityId = chosenCountryId;
                        String dataKey = "data";
                        DataReader.createOutput("data");
                        DataReader.writeLong(dataKey, cityId);
                        byte[] payload = DataReader.toByteArray("data");
                        DataReader.closeOutput("data");
                        PacketBatch.addPayload((short) 4107, payload);
                        selectItem(24);
                    } else if (pendingAction == 29 && tipAction == 0) {
                        // Reset before the update request so the request is made only once.
                        pendingAction = -1;
                        requestClientUpdate();
                    } else if (pendingAction == 39) {
                        // pendingItem records which flow led to the connection check: 0 is
                        // passport login, 1 creates a guest account, 2 registers the fields in
                        // registFields. The timeout allows 30 seconds per server, plus one extra
                        // server's worth for registration. For example, 3 servers give 90000 ms
                        // for a guest and 120000 ms for a registration.
                        int item = pendingItem;
                        pendingAction = -1;
                        if (item == 0) {
                            loginWithPassport();
                        } else if (item == 1) {
                            sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1368, "di_游客生成", null));
                            TipPanel.setTimeout(ServerConfig.serverHosts.length * 30000);
                        } else if (item == 2) {
                            sendRegisterRequest(registFields[0], registFields[1], registFields[2], "", 0);
                            TipPanel.showInfoDialog(new StringBuffer().append(LocaleStrings.localize(1375, "di_注册中", null)).append("...\n").append(LocaleStrings.localize(1366, "di_账号", null)).append(":").append(registFields[0]).append("\n").append(LocaleStrings.localize(1367, "di_密码", null)).append(":").append(registFields[1]).toString());
                            TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
                        }
                    } else {
                        // Any other action simply ends once its dialog returns a negative result.
                        pendingAction = -1;
                    }
                }
            } else if (tipAction == 200) {
                // A result of 200 maps the pending action to its follow-up item: 0 to 6, 1 to 7,
                // 14 to 17, 28 to 37, and anything else to 35. pendingAction is not cleared here,
                // so its value after this frame depends on selectItem.
                if (pendingAction == 0) {
                    selectItem(6);
                } else if (pendingAction == 1) {
                    selectItem(7);
                } else if (pendingAction == 14) {
                    selectItem(17);
                } else if (pendingAction == 28) {
                    selectItem(37);
                } else {
                    selectItem(35);
                }
            } else if (pendingAction == 38) {
                // Action 38 runs a connection probe on any other non-negative result.
                // selectItem(39) runs before the message is stored, and the index is read
                // afterwards, so the message lands at whatever pendingAction holds by then. A
                // probe result of -1, 0 or anything else picks one of the three messages.
                int connection = DataReader.initCompression(ServerConfig.getPasswordUrl());
                selectItem(39);
                if (connection == -1) {
                    statusMessages[pendingAction] = LocaleStrings.localize(1512, "di_提示配置失败", null);
                } else if (connection == 0) {
                    statusMessages[pendingAction] = LocaleStrings.localize(1513, "di_提示配置代理", null);
                } else {
                    statusMessages[pendingAction] = LocaleStrings.localize(1514, "di_提示配置直连", null);
                }
            }
        } else if (TipPanel.isTipShowing()) {
            // With no pending action, a plain tip only needs dismissing once it reports a
            // non-negative result. No screen input is read while it is showing.
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        } else if (mode == 0) {
            // Main login menu. A text window reports an empty string when nothing new was entered,
            // so a field is only overwritten by non-empty text. This also means a field cannot be
            // cleared to empty from here.
            String windowText = WindowRegistry.getWindowText("account");
            if (!windowText.equals("")) {
                userName = windowText;
            }

            windowText = WindowRegistry.getWindowText("passWord");
            if (!windowText.equals("")) {
                password = windowText;
            }

            // Key 262144 on its own, without 131072 also pressed, jumps the focus to the menu
            // entry named b8 and consumes the input.
            if (!WindowRegistry.isKeyPressed(131072) && WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelectedByName(currentScreen, "b8");
                WindowRegistry.clearInput();
            }

            byte selection = MenuManager.getSelected(currentScreen);
            // Any of these navigation keys is consumed after the selection is read. On the account
            // and password rows (0 and 1) it also refreshes the action time.
            if (WindowRegistry.isKeyPressed(8192) || WindowRegistry.isKeyPressed(16) || WindowRegistry.isKeyPressed(32)
                    || WindowRegistry.isKeyPressed(64) || WindowRegistry.isKeyPressed(128) || WindowRegistry.isKeyPressed(256)
                    || WindowRegistry.isKeyPressed(512) || WindowRegistry.isKeyPressed(1024) || WindowRegistry.isKeyPressed(2048)
                    || WindowRegistry.isKeyPressed(4096) || WindowRegistry.isKeyPressed(16384) || WindowRegistry.isKeyPressed(32768)
                    || WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(8)) {
                if (selection == 0 || selection == 1) {
                    TipPanel.markActionTime();
                }
                WindowRegistry.clearInput();
            }

            // pollSelection may return null for this menu, hence the null check. A result ending
            // in "2" is what every screen here treats as activating the focused item. The
            // selection is read again after polling.
            windowText = MenuManager.pollSelection(currentScreen, 3);
            mainMenuChoice = MenuManager.getSelected(currentScreen);
            if (windowText != null && windowText.endsWith("2")) {
                if (mainMenuChoice == 0) {
                    // Choices 0 and 1 open text windows seeded with the current value. The entered
                    // text is picked up on a later frame by the getWindowText calls above.
                    WindowRegistry.addWindowOfType(0, "account", LocaleStrings.localize(1366, "di_账号", null), userName, 0, 3, 16, 3, false);
                } else if (mainMenuChoice == 1) {
                    WindowRegistry.addWindowOfType(0, "passWord", LocaleStrings.localize(1367, "di_密码", null), password, 0, 6, 12, 3, true);
                } else if (mainMenuChoice == 2) {
                    autoLogin = !autoLogin;
                } else if (mainMenuChoice == 3) {
                    // With compression mode 0, login goes through the connection check (item 38)
                    // and then the action-39 branch, where pendingItem 0 selects
                    // loginWithPassport. Otherwise it logs in at once.
                    if (DataReader.getCompressionMode() != 0) {
                        loginWithPassport();
                    } else {
                        pendingItem = 0;
                        selectItem(38);
                    }
                } else if (mainMenuChoice == 4) {
                    // Choice 4 leaves this screen: the state machine moves to state 2 and the main
                    // menu is shown.
                    GameStateMachine.setState(2);
                    MainMenu2.showMainMenu();
                } else if (mainMenuChoice == 5) {
                    layoutRegisterForm();
                } else if (mainMenuChoice == 6) {
                    // pendingItem doubles as the mode to return to. Settings, account management
                    // and help all set mode back to pendingItem when closed, so 0 brings the user
                    // back to this menu.
                    pendingItem = 0;
                    showGameSettings();
                } else if (mainMenuChoice == 7) {
                    pendingItem = 0;
                    initAccountPanel();
                } else if (mainMenuChoice == 8) {
                    // Guest account, with the same two routes as choice 3; here pendingItem 1
                    // makes the action-39 branch create the guest. The direct route sizes its
                    // timeout from the gateway list plus one, while the action-39 route uses the
                    // server list.
                    if (DataReader.getCompressionMode() == 0) {
                        pendingItem = 1;
                        selectItem(38);
                    } else {
                        sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1368, "di_游客生成", null));
                        TipPanel.setTimeout((AppConfig.getPassports().length + 1) * 30000);
                    }
                } else if (mainMenuChoice == 9) {
                    pendingItem = 0;
                    mode = 20;
                    CountryScreen.initIlluPanel(helpTitle);
                } else if (mainMenuChoice == 10) {
                    // Choice 10 is refused for some channel and parent ids. Otherwise it asks for
                    // confirmation and enters mode 48, which opens the visit URL and exits on
                    // result 0, or returns to pendingItem (0) on result 1.
                    if (AppConfig.getChannelNum().startsWith("000036")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                    } else if (AppConfig.getMotherId().startsWith("zhihuiyun") || AppConfig.getMotherId().startsWith("aigame") || AppConfig.getChannelId().equals("GBL")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                    } else {
                        TipPanel.showDialog(LocaleStrings.localize(1469, "di_提示前往官网", null), 0);
                        mode = 48;
                        pendingItem = 0;
                    }
                }
            }
        } else if (mode == 4) {
            // Registration form. Each field is copied only when its window holds new, non-empty
            // text. registFields keeps account, password, confirmation and phone number in that
            // order.
            String windowText = WindowRegistry.getWindowText("registAccount");
            if (!windowText.equals("") && !windowText.equals(registFields[0])) {
                registFields[0] = windowText;
            }

            windowText = WindowRegistry.getWindowText("registPassword");
            if (!windowText.equals("") && !windowText.equals(registFields[1])) {
                registFields[1] = windowText;
            }

            windowText = WindowRegistry.getWindowText("registPasswordSure");
            if (!windowText.equals("") && !windowText.equals(registFields[2])) {
                registFields[2] = windowText;
            }

            windowText = WindowRegistry.getWindowText("registTel");
            // The phone number is only taken when it is numeric. The key checks are chained with
            // else, so key 131072 (submit) and key 262144 (focus the last item) are only handled
            // on frames where no new phone number was accepted.
            if (!windowText.equals("") && !windowText.equals(registFields[3]) && ThreadUtil.isNumeric(windowText)) {
                registFields[3] = windowText;
            } else if (WindowRegistry.isKeyPressed(131072)) {
                submitRegistration();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(registLayout, MenuManager.firstFreeSlot(registLayout) - 1);
                WindowRegistry.clearInput();
            }

            // Rows 0 to 3 are the text fields. A navigation key on one of them refreshes the
            // action time, and any navigation key is consumed.
            regionX = MenuManager.getSelected(registLayout);
            if (WindowRegistry.isKeyPressed(8192) || WindowRegistry.isKeyPressed(16) || WindowRegistry.isKeyPressed(32)
                    || WindowRegistry.isKeyPressed(64) || WindowRegistry.isKeyPressed(128) || WindowRegistry.isKeyPressed(256)
                    || WindowRegistry.isKeyPressed(512) || WindowRegistry.isKeyPressed(1024) || WindowRegistry.isKeyPressed(2048)
                    || WindowRegistry.isKeyPressed(4096) || WindowRegistry.isKeyPressed(16384) || WindowRegistry.isKeyPressed(32768)) {
                if (regionX >= 0 && regionX <= 3) {
                    TipPanel.markActionTime();
                }
                WindowRegistry.clearInput();
            }

            // This result is used without a null check, so it relies on pollSelection returning a
            // string for registLayout. Rows 0-3 open windows, 4 shows the agreement (mode 42
            // returns here), 5 toggles agreement, 6 submits and 7 lays out the menu items.
            windowText = MenuManager.pollSelection(registLayout, 3);
            if (windowText.endsWith("2")) {
                if (regionX == 0) {
                    WindowRegistry.addWindowOfType(0, "registAccount", LocaleStrings.localize(1366, "di_账号", null), registFields[0], 0, 3, 16, 3, false);
                } else if (regionX == 1) {
                    WindowRegistry.addWindowOfType(0, "registPassword", LocaleStrings.localize(1367, "di_密码", null), registFields[1], 0, 6, 12, 3, false);
                } else if (regionX == 2) {
                    WindowRegistry.addWindowOfType(0, "registPasswordSure", LocaleStrings.localize(1540, "di_标题确认密码", null), registFields[2], 0, 6, 12, 3, false);
                } else if (regionX == 3) {
                    WindowRegistry.addWindowOfType(0, "registTel", LocaleStrings.localize(1536, "di_标题手机号码", null), registFields[3], 0, 3, 11, 1, false);
                } else if (regionX == 4) {
                    mode = 42;
                    showTreaty(agreementInfo);
                } else if (regionX == 5) {
                    agreeChecked = !agreeChecked;
                } else if (regionX == 6) {
                    submitRegistration();
                } else if (regionX == 7) {
                    layoutMenuItems();
                }
                WindowRegistry.clearInput();
            }
        } else if (mode == 30) {
            // Role creation. cursorIndex2 indexes one sequence: the cells of coordinates[0] (gender 1),
            // then those of coordinates[1] (gender 0), then the name field, submit and back at
            // len0+len1, +1 and +2. Adding 100 marks a confirmed choice, and a value of -100 or
            // below marks a focus move; both are decoded below.
            String windowText = WindowRegistry.getWindowText("registPlayername");
            if (!windowText.equals("")) {
                iconText = windowText;
            }

            // The arrow buttons step the cursor through the role cells only, stopping at the first
            // and last cell. The arrow tile's size gives the touch box.
            if (WindowRegistry.fillRect(1, leftArrowX, arrowRowY, GameScreen2.getTileX(1644, 0), GameScreen2.getTileY(1644, 0))) {
                if (cursorIndex2 > 0) {
                    cursorIndex2--;
                }
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, rightArrowX, arrowRowY, GameScreen2.getTileX(1644, 0), GameScreen2.getTileY(1644, 0))) {
                if (cursorIndex2 < coordinates[0].length + coordinates[1].length - 1) {
                    cursorIndex2++;
                }
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, leftArrowX + gridBaseX, coordinates[0][0][1], 3 * cellWidth, 2 * cellHeight)) {
                // A touch inside the 3 by 2 cell area becomes a confirmed cell: column from the x
                // offset, plus the first row's length for row 1, plus the scroll offset, plus 100.
                // For example, with cellWidth 40, a touch 90 px into the second row, rows of 3 and
                // 4 cells and scrollOffset 1 gives 2 + 3 + 1 + 100 = 106. That decodes to role 6
                // in the second row, gender 0.
                int listOffset = (WindowRegistry.getCursorX() - (leftArrowX + gridBaseX)) / cellWidth;
                int rowOffset = (WindowRegistry.getCursorY() - coordinates[0][0][1]) / cellHeight;
                cursorIndex2 = listOffset + (rowOffset == 1 ? coordinates[0].length : 0) + scrollOffset + 100;
                WindowRegistry.clearInput();
            }

            // The returned cursor is decoded below: 100 or more confirms an entry, -100 or less
            // only moves the focus.
            cursorIndex2 = TipPanel.selectItem(cursorIndex2, coordinates, iconCoordinates, 0, 0, 3);
            if (cursorIndex2 >= 100) {
                // Choosing a role cell records role and gender and moves the cursor to the name
                // field, so the next activation edits the name.
                if ((cursorIndex2 -= 100) < coordinates[0].length) {
                    iconCode = 1;
                    selectedCountry = cursorIndex2;
                    cursorIndex2 = coordinates[0].length + coordinates[1].length;
                } else if (cursorIndex2 < coordinates[0].length + coordinates[1].length) {
                    iconCode = 0;
                    selectedCountry = cursorIndex2;
                    cursorIndex2 = coordinates[0].length + coordinates[1].length;
                } else if (cursorIndex2 == coordinates[0].length + coordinates[1].length) {
                    WindowRegistry.addWindowOfType(0, "registPlayername", "名字", iconText, 0, 3, 10, 0, false);
                } else if (cursorIndex2 == coordinates[0].length + coordinates[1].length + 1) {
                    // Submit checks run in order. An empty name or one containing a space gives
                    // item 15, a name under 2 characters gives item 40, and no chosen role gives
                    // item 16 with the cursor back on the first cell. Gender is recomputed from
                    // selectedCountry before sending.
                    if (iconText.equals("") || iconText.indexOf(" ") >= 0) {
                        selectItem(15);
                        cursorIndex2 = coordinates[0].length + coordinates[1].length;
                    } else if (iconText.length() < 2) {
                        selectItem(40);
                        cursorIndex2 = coordinates[0].length + coordinates[1].length;
                    } else if (selectedCountry == -1) {
                        selectItem(16);
                        cursorIndex2 = 0;
                    } else {
                        if (selectedCountry < coordinates[0].length) {
                            iconCode = 1;
                        } else if (selectedCountry < coordinates[0].length + coordinates[1].length) {
                            iconCode = 0;
                        }

                        // Payload for opcode 4102: the name as a string, then the gender byte,
                        // then the role narrowed to a byte, written in that order into the shared
                        // "data" buffer. The buffer is closed once its bytes are taken.
                        String name = iconText;
                        byte gender = (byte) iconCode;
                        int race = selectedCountry;
                        String dataKey = "data";
                        DataReader.createOutput("data");
                        DataReader.writeUTF(dataKey, name);
                        DataReader.writeByte(dataKey, gender);
                        DataReader.writeByte(dataKey, (byte) race);
                        byte[] payload = DataReader.toByteArray("data");
                        DataReader.closeOutput("data");
                        PacketBatch.addPayload((short) 4102, payload);
                        selectItem(14);
                    }
                } else if (cursorIndex2 == coordinates[0].length + coordinates[1].length + 2) {
                    finishRegistration();
                }
            } else if (cursorIndex2 <= -100) {
                // A focus move without confirmation is decoded back to a plain index: -103 becomes
                // 3.
                cursorIndex2 = -cursorIndex2 - 100;
            }

            // Keeps the focused cell visible. col is the cell's position within its own row. When
            // col is past the last visible column, the row scrolls so the cell becomes the last
            // one shown. For example, visibleColumns 3 and col 4 give scrollOffset 2. Focus on
            // name, submit or back leaves the offset unchanged.
            if (cursorIndex2 >= 0 && cursorIndex2 < coordinates[0].length + coordinates[1].length) {
                int col = cursorIndex2 - (cursorIndex2 >= coordinates[0].length ? coordinates[0].length : 0);
                if (col + 1 - visibleColumns > 0) {
                    scrollOffset = col + 1 - visibleColumns;
                } else {
                    scrollOffset = 0;
                }
            }
        } else if (mode == 32) {
            // Country choice. countryMode 0 is the list, 2 a country's details and 4 the
            // explanation panel. listMenuFocus 0 gives input to the list and 1 to the menu below it.
            if (countryMode == 0) {
                boolean confirmed = false;
                int actionState;
                // Input is read only when the action state is 0; state 2 confirms the focused item
                // directly further down. Keys 131072 and 262144 move focus to the first or last
                // menu item and end the frame.
                if ((actionState = TipPanel.getActionState()) == 0) {
                    if (WindowRegistry.isKeyPressed(131072)) {
                        listMenuFocus = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected("chooseCountry", 0);
                        WindowRegistry.clearInput();
                        return;
                    }

                    if (WindowRegistry.isKeyPressed(262144)) {
                        listMenuFocus = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected("chooseCountry", MenuManager.firstFreeSlot("chooseCountry") - 1);
                        WindowRegistry.clearInput();
                        return;
                    }

                    // Key 1 on the first menu item returns focus to the list. If the key is only
                    // held, the input is discarded so it does not repeat into the menu.
                    if (listMenuFocus == 1 && MenuManager.getSelected("chooseCountry") == 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            listMenuFocus = 0;
                        } else if (WindowRegistry.isKeyHeld(1)) {
                            WindowRegistry.clearInput();
                        }
                    }

                    String selectedItem;
                    // The menu gets full input (3) only while it has focus. A result ending in "1"
                    // also hands it focus and ends the frame.
                    if ((selectedItem = MenuManager.pollSelection("chooseCountry", listMenuFocus == 1 ? 3 : 2)).endsWith("2")) {
                        confirmed = true;
                        WindowRegistry.clearInput();
                    } else if (selectedItem.endsWith("1")) {
                        listMenuFocus = 1;
                        return;
                    }

                    // The list signals leaving past its end by returning its item count, a move
                    // back into it by returning -100 or below, and a confirmation by returning
                    // 10000 or above. An empty list that has focus ignores the result.
                    int currentCountryId = ListManager.handleInput("chooseCountry", listMenuFocus == 0 ? 3 : 2);
                    if (ListManager.getItemCount("chooseCountry") > 0 || listMenuFocus != 0) {
                        if (currentCountryId == ListManager.getItemCount("chooseCountry") && listMenuFocus == 0) {
                            listMenuFocus = 1;
                            WindowRegistry.clearInput();
                        } else if (currentCountryId <= -100) {
                            listMenuFocus = 0;
                        } else if (currentCountryId >= 10000) {
                            confirmed = true;
                            listMenuFocus = 0;
                        }
                    }
                }

                if (actionState == 2 || confirmed) {
                    // Confirming in the list requests the selected country's details. Ids are
                    // looked up by list index and selection, so countryIds must match the list
                    // currently shown. Menu item 0 switches between list 0 and list 1, item 1
                    // opens the explanation, and item 2 finishes registration.
                    if (listMenuFocus == 0) {
                        CountryScreen.setCountryStatus(0);
                        CountryScreen.sendCountryInfoRequest(countryIds[countryIndex][ListManager.getSelected("chooseCountry")], null, 1);
                        selectItem(30);
                    } else if (listMenuFocus == 1) {
                        byte countryChoice;
                        if ((countryChoice = MenuManager.getSelected("chooseCountry")) == 0) {
                            if (countryIndex == 0) {
                                showCountryList((short) 1);
                                CommandQueue.setPosition("countrylist_change", 3137, 3137);
                            } else if (countryIndex == 1) {
                                showCountryList((short) 0);
                                CommandQueue.setPosition("countrylist_change", 3138, 3138);
                            }
                        } else if (countryChoice == 1) {
                            countryMode = 4;
                            CountryScreen.initIlluPanel(LocaleStrings.localize(1548, "di_说明国家城池", null));
                        } else if (countryChoice == 2) {
                            finishRegistration();
                        }
                    }
                }
            } else if (countryMode == 2) {
                int detailAction;
                // Detail action 0 goes back to list 0. Action 1 stores the country id, and
                // selectItem(23) starts the confirmation whose result, handled in the
                // pending-action branch, sends it.
                if ((detailAction = updateCountryDetail()) == 0) {
                    showCountryList((short) 0);
                } else if (detailAction == 1) {
                    chosenCountryId = countryIds[countryIndex][ListManager.getSelected("chooseCountry")];
                    selectItem(23);
                }
            } else if (countryMode == 4) {
                int illuAction;
                // Closing the explanation with 0 returns to the list.
                if ((illuAction = CountryScreen.updateIllu()) == 0) {
                    countryMode = 0;
                }
            }
        } else if (mode == 8) {
            // Account management menu; key 262144 focuses the last item.
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(accMenuKey, MenuManager.firstFreeSlot(accMenuKey) - 1);
                WindowRegistry.clearInput();
            }

            String selectedItem;
            if ((selectedItem = MenuManager.pollSelection(accMenuKey, 3)).endsWith("2")) {
                byte accountChoice;
                // Binding info and the password notice are fetched once. While bindToken or
                // noticeText is empty, a web request is queued and the frame ends. Once the text
                // is set, it is shown in a dialog (modes 59 and 60). bindReturnState records this
                // mode so that closing the binding dialog comes back here.
                if ((accountChoice = MenuManager.getSelected(accMenuKey)) == 0) {
                    if (AppConfig.getMotherId().equals("YueNan")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                        return;
                    }

                    if (bindToken.equals("")) {
                        bindReturnState = (byte) mode;
                        PassportSession.queueRequest(5, new StringBuffer().append("system/user/bind.action?channelId=").append(AppConfig.getChannelNum()).toString());
                        TipPanel.showInfoDialog(LocaleStrings.localize(1453, "di_联网绑定信息", null));
                        return;
                    }

                    mode = 59;
                    GameScreen.showDialog(bindToken, (short) -1, "", 0);
                } else if (accountChoice == 1) {
                    initAlterPanel();
                } else if (accountChoice == 2) {
                    if (AppConfig.getMotherId().equals("YueNan")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                        return;
                    }

                    if (noticeText.equals("")) {
                        PassportSession.queueRequest(6, new StringBuffer().append("system/user/reset-password.action?channelId=").append(AppConfig.getChannelNum()).toString());
                        TipPanel.showInfoDialog(LocaleStrings.localize(1454, "di_联网密码信息", null));
                        return;
                    }

                    mode = 60;
                    GameScreen.showDialog(noticeText, (short) 5977, null, 0);
                } else if (accountChoice == 3) {
                    // Item 3 leaves for the screen that opened this one, stored in pendingItem (0
                    // or 38).
                    mode = pendingItem;
                }
            }
        } else if (mode == 20) {
            int illuAction;
            // Help panel; any non-negative result returns to the screen in pendingItem.
            if ((illuAction = CountryScreen.updateIllu()) >= 0) {
                mode = pendingItem;
            }
        } else if (mode == 21) {
            helpIndex = MenuManager.getSelected(helpLayout);
            String selectedItem;
            if ((selectedItem = MenuManager.pollSelection(helpLayout, 3)).endsWith("2")) {
                // Help pages run from 0 to 4. The previous and next items clamp at the ends, and
                // item 2 reinitialises the help panel.
                if (helpIndex == 0) {
                    if (--helpPage < 0) {
                        helpPage = 0;
                    }
                } else if (helpIndex == 1) {
                    if (++helpPage > 4) {
                        helpPage = 4;
                    }
                } else if (helpIndex == 2) {
                    initHelpPanel();
                }
                WindowRegistry.clearInput();
            }
        } else if (mode == 9) {
            // Binding form. bindingEnabled is set while the confirmation dialog is up. Result 1
            // cancels. Result 0 validates: a missing account or password selects item 3, a
            // password under 6 characters selects item 5, and anything else selects item 12. Other
            // results keep waiting.
            if (bindingEnabled) {
                int tipAction;
                if ((tipAction = TipPanel.checkTipResult()) != 0) {
                    if (tipAction == 1) {
                        bindingEnabled = false;
                    }
                } else {
                    int menuItem;
                    if (bindAccount.equals("") || bindPassword.equals("")) {
                        menuItem = 3;
                    } else if (bindPassword.length() < 6) {
                        menuItem = 5;
                    } else {
                        menuItem = 12;
                    }

                    selectItem(menuItem);
                    bindingEnabled = false;
                }
            } else {
                // While no dialog is up, the three fields are copied from their windows and the
                // menu is handled. Item 3 asks for confirmation and item 4 goes back to account
                // management.
                String windowText = WindowRegistry.getWindowText("bindingAccount");
                if (!windowText.equals("")) {
                    bindAccount = windowText;
                }

                windowText = WindowRegistry.getWindowText("bindingPassWord");
                if (!windowText.equals("")) {
                    bindPassword = windowText;
                }

                windowText = WindowRegistry.getWindowText("bindingTelNum");
                if (!windowText.equals("")) {
                    bindTel = windowText;
                }

                bindChoice = MenuManager.getSelected(bindingKey);
                windowText = MenuManager.pollSelection(bindingKey, 3);
                if (windowText.endsWith("2")) {
                    if (bindChoice == 0) {
                        WindowRegistry.addWindowOfType(0, "bindingAccount", LocaleStrings.localize(1366, "di_账号", null), bindAccount, 0, 3, 16, 0, false);
                    } else if (bindChoice == 1) {
                        WindowRegistry.addWindowOfType(0, "bindingPassWord", LocaleStrings.localize(1367, "di_密码", null), bindPassword, 0, 3, 10, 0, true);
                    } else if (bindChoice == 2) {
                        WindowRegistry.addWindowOfType(0, "bindingTelNum", LocaleStrings.localize(1536, "di_标题手机号码", null), bindTel, 0, 3, 11, 0, true);
                    } else if (bindChoice == 3) {
                        TipPanel.showDialog(LocaleStrings.localize(1478, "di_提示确定绑信", null), 0);
                        bindingEnabled = true;
                    } else if (bindChoice == 4) {
                        initAccountPanel();
                    }
                }
            }
        } else if (mode == 10) {
            // Change password. Fields are updated only from new, non-empty window text.
            String windowText;
            if (!(windowText = WindowRegistry.getWindowText("alterAcc")).equals("") && !windowText.equals(alterAccount)) {
                alterAccount = windowText;
            }

            if (!(windowText = WindowRegistry.getWindowText("originPassword")).equals("") && !windowText.equals(alterTextB)) {
                alterTextB = windowText;
            }

            if (!(windowText = WindowRegistry.getWindowText("newPassword")).equals("") && !windowText.equals(alterTextC)) {
                alterTextC = windowText;
            }

            if (!(windowText = WindowRegistry.getWindowText("surePassword")).equals("") && !windowText.equals(alterTextD)) {
                alterTextD = windowText;
            }

            alterChoice = MenuManager.getSelected(alterPwKey);
            if (MenuManager.pollSelection(alterPwKey, 3).endsWith("2")) {
                if (alterChoice == 0) {
                    WindowRegistry.addWindowOfType(0, "alterAcc", LocaleStrings.localize(1537, "di_标题输入账号", null), alterAccount, 0, 3, 16, 0, false);
                } else if (alterChoice == 1) {
                    WindowRegistry.addWindowOfType(0, "originPassword", LocaleStrings.localize(1538, "di_标题原密码", null), alterTextB, 0, 6, 12, 0, false);
                } else if (alterChoice == 2) {
                    WindowRegistry.addWindowOfType(0, "newPassword", LocaleStrings.localize(1539, "di_标题新密码", null), alterTextC, 0, 6, 12, 0, false);
                } else if (alterChoice == 3) {
                    WindowRegistry.addWindowOfType(0, "surePassword", LocaleStrings.localize(1540, "di_标题确认密码", null), alterTextD, 0, 6, 12, 0, false);
                } else if (alterChoice == 4) {
                    // Submit validates in order: account, old password, new password and repeat
                    // all present; repeat equal to new; at least 6 characters; both accepted by
                    // isValidPassword. The first failure shows its message. For example, a new
                    // password "abc12" repeated correctly fails the length check.
                    if (alterAccount.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1537, "di_标题输入账号", null));
                    } else if (alterTextB.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1538, "di_标题原密码", null));
                    } else if (alterTextC.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1539, "di_标题新密码", null));
                    } else if (alterTextD.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1479, "di_提示二次密码", null));
                    } else if (!alterTextD.equals(alterTextC)) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1480, "di_提示密码不符", null));
                    } else if (alterTextD.length() < 6) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1481, "di_提示新密6位", null));
                    } else if (ThreadUtil.isValidText(alterTextD) && ThreadUtil.isValidText(alterTextC)) {
                        String user = alterAccount;
                        String oldPwd = alterTextB;
                        String newPwd = alterTextC;
                        String newPwd2 = alterTextD;
                        // All four values are percent-encoded before going into the query string,
                        // so characters such as & or = in a password cannot split the parameters.
                        PassportSession.queueRequest(2, new StringBuffer().append("system/user/password.action?username=").append(encodeQueryValue(user)).append("&oldPassword=").append(encodeQueryValue(oldPwd)).append("&newPassword=").append(encodeQueryValue(newPwd)).append("&repeatPassword=").append(encodeQueryValue(newPwd2)).toString());
                        TipPanel.showInfoDialog(LocaleStrings.localize(1455, "di_联网修改密码", null));
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(1621, "di_提示密码12位", null));
                    }
                } else if (alterChoice == 5) {
                    initAccountPanel();
                }
            }
        } else if (mode == 28) {
            // Modes 28 and 40 hand the whole frame to their own update methods.
            updatePartition();
            return;
        } else if (mode == 34) {
            // Find account. The confirmation dialog closes on result 0 or 1 and the flag is
            // cleared either way; other results keep it up.
            if (bindingEnabled) {
                int tipAction;
                if ((tipAction = TipPanel.checkTipResult()) == 0) {
                    bindingEnabled = false;
                } else if (tipAction == 1) {
                    bindingEnabled = false;
                }
            } else {
                String windowText;
                if (!(windowText = WindowRegistry.getWindowText("findAccount")).equals("")) {
                    bindingText = windowText;
                }

                bindChoice = MenuManager.getSelected(bindingKey);
                if ((windowText = MenuManager.pollSelection(bindingKey, 3)).endsWith("2")) {
                    if (bindChoice == 0) {
                        WindowRegistry.addWindowOfType(0, "findAccount", LocaleStrings.localize(1366, "di_账号", null), bindingText, 0, 3, 10, 0, false);
                    } else if (bindChoice == 1) {
                        // The account must not be empty. The dialog then shows the entered account
                        // inside the localized text.
                        if (bindingText.equals("")) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1476, "di_提示账号不空", null));
                        } else {
                            bindingEnabled = true;
                            windowText = LocaleStrings.localize(1477, "re_提示发送绑信", new String[][]{{"账号", bindingText}});
                            TipPanel.showDialog(windowText, 0);
                        }
                    } else if (bindChoice == 2) {
                        initAccountPanel();
                    }
                }
            }
        } else if (mode == 36) {
            int settingsAction;
            // Settings return to the screen in pendingItem once they report a non-negative result.
            if ((settingsAction = updateGameSettingsInput()) >= 0) {
                mode = pendingItem;
            }
        } else if (mode == 40) {
            updateDownload();
            return;
        } else if (mode == 38) {
            // Game options. With the quit dialog up, result 0 restarts from state 0 with splash 1
            // and result 1 cancels.
            if (quitConfirm) {
                int tipAction;
                if ((tipAction = TipPanel.checkTipResult()) != 0) {
                    if (tipAction == 1) {
                        quitConfirm = false;
                    }
                } else {
                    GameStateMachine.setState(0);
                    SplashScreen.startSplash(1);
                }
            } else {
                String selectedItem;
                // Items are told apart by the id fragment contained in the polled string, not by
                // index. Each screen opened from here gets pendingItem 38 so it returns to these
                // options.
                if ((selectedItem = MenuManager.pollSelection("gameoption", 3)).endsWith("2")) {
                    MenuManager.getSelected("gameoption");
                    if (selectedItem.indexOf("gp_set") >= 0) {
                        pendingItem = 38;
                        showGameSettings();
                    } else if (selectedItem.indexOf("gp_manage") >= 0) {
                        pendingItem = 38;
                        initAccountPanel();
                    } else if (selectedItem.indexOf("gp_help") >= 0) {
                        pendingItem = 38;
                        mode = 20;
                        CountryScreen.initIlluPanel(helpTitle);
                    } else if (selectedItem.indexOf("gp_net") >= 0) {
                        // Site visit is refused for some channel and parent ids. Otherwise it
                        // works like main menu choice 10 but returns here (38).
                        if (!AppConfig.getChannelNum().startsWith("000036") && !AppConfig.getChannelNum().equals("0000400000") && !AppConfig.getChannelNum().startsWith("000041")) {
                            if (AppConfig.getMotherId().equals("tiantian") || AppConfig.getMotherId().startsWith("zhihuiyun") || AppConfig.getMotherId().startsWith("aigame") || AppConfig.getChannelId().equals("GBL")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                                return;
                            }

                            TipPanel.showDialog(LocaleStrings.localize(1469, "di_提示前往官网", null), 0);
                            mode = 48;
                            pendingItem = 38;
                        } else {
                            TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                        }
                    } else if (selectedItem.indexOf("gp_BBS") >= 0) {
                        if (AppConfig.getMotherId().equals("txdt")) {
                            // The forum link depends on the parent id.
                            ThreadUtil.openUrl("http://bbs.g.qq.com/");
                        } else {
                            ThreadUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
                        }
                    } else if (selectedItem.indexOf("gp_about") >= 0) {
                        String s = null;
                        s = LocaleStrings.localize(1407, "di_gamebox", null);
                        TipPanel.showSureDialog(s);
                    } else if (selectedItem.indexOf("gp_quit") >= 0) {
                        // Quit only raises the dialog. The exit itself happens on a later frame
                        // that reads result 0.
                        quitConfirm = true;
                        TipPanel.showDialog("是否退出游戏?", 0);
                    } else if (selectedItem.indexOf("gp_return") >= 0) {
                        MainMenu2.showMainMenu();
                        GameStateMachine.setState(2);
                    }
                }
            }
        } else if (mode == 42) {
            int treatyAction;
            // Agreement text: result 0 removes its menu and scroll text and returns to the
            // registration form.
            if ((treatyAction = updateTreatyInput()) == 0) {
                MenuManager.removeMenu("treaty", true);
                ImageCache.removeEntry("treaty");
                mode = 4;
                return;
            }
        } else if (mode == 44) {
            int illuAction;
            // The explanation opened from this mode returns to the game options (38) on 0.
            if ((illuAction = CountryScreen.updateIllu()) == 0) {
                mode = 38;
            }
        } else if (mode == 46) {
            String menuId = "registsuc";

            int dragAction;
            // Registration success. registSucChoice 0 scrolls the text and 1 moves within the
            // menu. Focus passes to the menu when a drag reports 2, or when entry value 3 of the
            // scroll text reaches value 7. The drag input is only consumed in the first case.
            if ((dragAction = ImageCache.handleDrag("registsuc", registSucChoice == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(menuId)[3] >= ImageCache.getEntry(menuId)[7]) {
                registSucChoice = 1;
                if (dragAction == 2) {
                    WindowRegistry.clearInput();
                }
            }

            byte menuChoice = MenuManager.getSelected(menuId);
            // Key 1 on the first menu item gives focus back to the text.
            if (WindowRegistry.isKeyPressed(1) && registSucChoice == 1 && menuChoice == 0) {
                registSucChoice = 0;
                WindowRegistry.clearInput();
            }

            if (WindowRegistry.isKeyPressed(262144)) {
                registSucChoice = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(menuId, MenuManager.firstFreeSlot(menuId) - 1);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(131072)) {
                registSucChoice = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(menuId, 0);
                WindowRegistry.clearInput();
            }

            String selectedItem;
            if ((selectedItem = MenuManager.pollSelection(menuId, registSucChoice == 1 ? 3 : 2)).endsWith("2")) {
                // Item 0 logs in, going through the connection check when compression mode is 0.
                // Item 1 removes the text and menu and returns to the login menu.
                if (menuChoice == 0) {
                    if (DataReader.getCompressionMode() == 0) {
                        pendingItem = 0;
                        selectItem(38);
                    } else {
                        loginWithPassport();
                    }
                } else if (menuChoice == 1) {
                    ImageCache.removeEntry(menuId);
                    MenuManager.removeMenu(menuId, true);
                    mode = 0;
                }
            }
        } else if (mode == 48) {
            int tipAction;
            // Visit-site confirmation: 0 opens the visit URL and exits the application, 1 returns
            // to the screen in pendingItem.
            if ((tipAction = TipPanel.checkTipResult()) != 0) {
                if (tipAction == 1) {
                    mode = pendingItem;
                }
            } else {
                ThreadUtil.openUrl(SplashScreen.getVisitUrl());
                ThreadUtil.exitApp();
            }
        } else if (mode == 50) {
            // Bulletin list. It counts as loading until titles exist or itemCount is non-zero;
            // after that, itemCount takes diamondCount every frame. scrollList runs while
            // titles are present and itemCount is 0.
            if (activityNames == null && itemCount == 0) {
                bulletinLoading = true;
            } else {
                bulletinLoading = false;
                itemCount = diamondCount;
            }

            if (activityNames != null && itemCount == 0) {
                scrollList();
            }

            boolean clicked = false;

            // btnAction is the action chosen this frame: 0 opens the focused bulletin, 1 goes to
            // the previous page, 2 opens the page-number window, 3 goes to the next page, 4 leaves
            // to mode 28, and -1 does nothing. bulletinFocus uses the same numbers, with 0 meaning
            // the list.
            int btnAction;
            // A touched button only moves the focus; no action is taken this frame.
            pick: {
                int actionState;
                if ((actionState = TipPanel.getActionState()) == 0) {
                    // The up arrow or key 262144 focuses the leave button. The down arrow or key
                    // 131072 focuses the previous-page button. The left and right arrows focus
                    // next page and page input.
                    if (WindowRegistry.fillRect(1, arrowRL[0], arrowRL[1], arrowRL[2], arrowRL[3]) || WindowRegistry.isKeyPressed(262144)) {
                        bulletinFocus = 4;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }
                    if (WindowRegistry.fillRect(1, previewRL[0], previewRL[1], previewRL[2], previewRL[3]) || WindowRegistry.isKeyPressed(131072)) {
                        bulletinFocus = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }
                    if (WindowRegistry.fillRect(1, listRL[0], listRL[1], listRL[2], listRL[3])) {
                        bulletinFocus = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }
                    if (WindowRegistry.fillRect(1, previewRR[0], previewRR[1], previewRR[2], previewRR[3])) {
                        bulletinFocus = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }

                    // With a button focused, key 1 moves focus down one, key 2 moves it up one,
                    // and key 65536 activates it. From 1, key 1 returns focus to the list; from 4,
                    // key 2 gives 5, which activates nothing.
                    if (bulletinFocus != 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            if (bulletinFocus <= 4) {
                                bulletinFocus--;
                            }
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(2)) {
                            if (bulletinFocus >= 1) {
                                bulletinFocus++;
                            }
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(65536)) {
                            clicked = true;
                            WindowRegistry.clearInput();
                        }
                    }

                    // bulletinIndex is read before the list handles input. Leaving past the end
                    // focuses the previous-page button, a result of -100 or below returns to the
                    // list, and 10000 or above opens the entry.
                    bulletinIndex = ListManager.getSelected(activityKey);
                    int selIndex = ListManager.handleInput(activityKey, 3);
                    if (ListManager.getItemCount(activityKey) != 0) {
                        if (selIndex == ListManager.getItemCount(activityKey)) {
                            int newSel;
                            if ((newSel = ListManager.getItemCount(activityKey) - 1) == ListManager.getItemCount(activityKey) - 1) {
                                bulletinFocus = 1;
                            }
                        } else if (selIndex <= -100) {
                            bulletinFocus = 0;
                        } else if (selIndex >= 10000) {
                            bulletinFocus = 0;
                            clicked = true;
                            WindowRegistry.clearInput();
                        }
                    }
                }

                String inputStr;
                int targetPage;
                // A typed page is applied only when all of these hold: it is numeric, a page is
                // already shown, it differs from the current page, nothing is loading, and it lies
                // in 1..pageCount. The page is then reloaded and the window removed. For example,
                // with pageCount 5 and current page 2, typing "4" moves to page 4, while "9" or
                // "2" is ignored and the window stays.
                if (!(inputStr = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(inputStr) && currentPage != 0 && !inputStr.equals(new StringBuffer().append(currentPage).append("").toString()) && !bulletinLoading && (targetPage = ThreadUtil.parseInt(inputStr)) >= 1 && targetPage <= pageCount) {
                    currentPage = targetPage;
                    resetSelection();
                    layoutPanels();
                    bulletinLoading = true;
                    WindowRegistry.removeWindow("compage");
                }

                // While loading, the glass overlay is enabled every frame.
                if (bulletinLoading) {
                    TipPanel.enableGlass();
                }

                // Focus becomes an action only on a click or action state 2.
                if (clicked || actionState == 2) {
                    if (bulletinFocus == 0) {
                        btnAction = 0;
                    } else if (bulletinFocus == 1) {
                        btnAction = 1;
                    } else if (bulletinFocus == 2) {
                        btnAction = 2;
                    } else if (bulletinFocus == 3) {
                        btnAction = 3;
                    } else if (bulletinFocus == 4) {
                        btnAction = 4;
                    } else {
                        btnAction = -1;
                    }
                } else {
                    btnAction = -1;
                }
            }

            int action;
            if ((action = btnAction) == 0) {
                int msgIndex;
                // The body is looked up by the position of the selected id. A cached body opens at
                // once in mode 52. Otherwise a read request with the session and id is queued, and
                // an info dialog waits for it.
                if (bulletinBodies[msgIndex = indexOf2(bulletinIds, bulletinIds[bulletinIndex])] != null) {
                    mode = 52;
                    showDetailPanel(bulletinBodies[msgIndex]);
                } else {
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_联网数据请求", null));
                    String msgId = bulletinIds[bulletinIndex];
                    PassportSession.queueRequest(8, new StringBuffer().append("common/bulletin/read.action?session=").append(PassportSession.getAccountName()).append("&bulletinId=").append(msgId).append("&target=1,6,91").toString());
                }
            } else if (action == 1) {
                // Page changes are ignored while a page is loading or when already at the first or
                // last page.
                if (!bulletinLoading && currentPage > 1) {
                    currentPage--;
                    resetSelection();
                    layoutPanels();
                }
            } else if (action == 2) {
                WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), new StringBuffer().append(currentPage).append("").toString(), 0, 1, 5, 1, false);
            } else if (action == 3) {
                if (!bulletinLoading && currentPage < pageCount) {
                    currentPage++;
                    resetSelection();
                    layoutPanels();
                }
            } else if (action == 4) {
                mode = 28;
            }
        } else if (mode == 52) {
            int dragAction;
            // Bulletin detail. As on the registration success screen, focus passes from the text
            // (0) to the menu (1) on a drag result of 2, or, while on the text, once entry value 3
            // exceeds value 7.
            if ((dragAction = ImageCache.handleDrag(activityDetailKey, detailChoice == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(activityDetailKey)[3] > ImageCache.getEntry(activityDetailKey)[7] && detailChoice == 0) {
                detailChoice = 1;
            }

            String menuId = "sysDetail";
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(menuId, MenuManager.firstFreeSlot(menuId) - 1);
                WindowRegistry.clearInput();
            }

            if (MenuManager.getSelected(menuId) == 0 && detailChoice == 1 && WindowRegistry.isKeyPressed(1)) {
                detailChoice = 0;
                WindowRegistry.clearInput();
            }

            String selectedItem;
            int result;
            // Any activated item removes the menu, but only item 0 returns to the list (mode 50);
            // other items give -1 and the mode stays.
            if ((selectedItem = MenuManager.pollSelection(menuId, detailChoice == 1 ? 3 : 2)).endsWith("2")) {
                byte menuChoice = MenuManager.getSelected(menuId);
                MenuManager.removeMenu(menuId, true);
                if (menuChoice == 0) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }

            int action = result;
            if (result != 0 && action == 1) {
                mode = 50;
            }
        } else if (mode == 53) {
            int tipAction;
            // Update prompt. Result 1 opens the download target with pendingArgs[0], passes the
            // cache size chosen by setting 4, starts downloading pendingArgs[1] and switches to
            // the download screen (40). Result 0 requests a client update and goes to mode 28.
            if ((tipAction = TipPanel.checkTipResult()) != 0) {
                if (tipAction == 1) {
                    GameScreen2.openDialog(ServerConfig.platformId, pendingArgs[0], 5120);
                    GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
                    startResourceUpdate(0, pendingArgs[1]);
                    mode = 40;
                }
            } else {
                requestClientUpdate();
                mode = 28;
            }
        } else if (mode == 54) {
            long targetTime;
            // A updateCharacterSelect result of 0 returns to mode 28. Positive values request that
            // character and select item 1, and negative values keep waiting.
            if ((targetTime = updateCharacterSelect()) != 0L) {
                if (targetTime > 0L) {
                    requestSelectCharacter(targetTime);
                    selectItem(1);
                }
            } else {
                mode = 28;
            }
        } else if (mode == 55) {
            int tipAction;
            // Result 1 returns to pendingItem, except that the options screen (38) maps to mode
            // 56, which takes no input. Result 0 opens a channel-dependent page and exits.
            if ((tipAction = TipPanel.checkTipResult()) != 0) {
                if (tipAction == 1) {
                    if (pendingItem == 38) {
                        mode = 56;
                    } else {
                        mode = pendingItem;
                    }
                }
            } else {
                if (AppConfig.getChannelNum().startsWith("000037")) {
                    ThreadUtil.openUrl("http://g.uc.cn");
                } else if (AppConfig.getChannelNum().startsWith("000038")) {
                    ThreadUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026");
                } else {
                    ThreadUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026&Type=Go");
                }
                ThreadUtil.exitApp();
            }
        } else if (mode == 56) {
            // this screen takes no input here
        } else if (mode == 58) {
            // The challenge is stepped every frame until it returns 0.
            if (stepChallenge() == 0) {
                mode = 28;
            }
        } else if (mode == 59) {
            int dialogAction;
            // Closing the binding dialog returns to bindReturnState; the notice dialog always
            // returns to account management (8).
            if ((dialogAction = GameScreen.pollConfirmDialog()) == 0) {
                mode = bindReturnState;
            }
        } else if (mode == 60) {
            if (GameScreen.pollConfirmDialog() == 0) {
                mode = 8;
            }
        } else if (mode == 61) {
            String windowText;
            // Activation code. activationFields holds x, y, width and height for the code field
            // (0), submit (1) and cancel (2). activationSelected is the key focus over the same
            // three.
            if ((windowText = WindowRegistry.getWindowText("activityAcc")) != null && !windowText.equals("") && !windowText.equals(activationAccount)) {
                activationAccount = windowText;
            }

            int action;
            // Touch is tested before keys, and only the first match in the chain is handled. A
            // frame with no match still clears input.
            if (WindowRegistry.fillRect(1, activationFields[0][0], activationFields[0][1], activationFields[0][2], activationFields[0][3])) {
                WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
                WindowRegistry.clearInput();
                action = -1;
            } else if (WindowRegistry.fillRect(1, activationFields[1][0], activationFields[1][1], activationFields[1][2], activationFields[1][3])) {
                activationSelected = 1;
                WindowRegistry.clearInput();
                action = submitActivation();
            } else if (WindowRegistry.fillRect(1, activationFields[2][0], activationFields[2][1], activationFields[2][2], activationFields[2][3])) {
                activationSelected = 2;
                WindowRegistry.clearInput();
                action = 0;
            } else if (WindowRegistry.isKeyPressed(65536)) {
                WindowRegistry.clearInput();
                if (activationSelected == 0) {
                    WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
                    WindowRegistry.clearInput();
                    action = -1;
                } else if (activationSelected == 1) {
                    action = submitActivation();
                } else if (activationSelected == 2) {
                    action = 0;
                } else {
                    WindowRegistry.clearInput();
                    action = -1;
                }
            } else if (WindowRegistry.isKeyPressed(1)) {
                // Keys 1 and 2 move the focus with wrap-around: from 0 back to 2, and from 2
                // forward to 0.
                if (activationSelected == 0) {
                    activationSelected = 2;
                } else {
                    activationSelected--;
                }
                WindowRegistry.clearInput();
                action = -1;
            } else if (WindowRegistry.isKeyPressed(2)) {
                if (activationSelected == 2) {
                    activationSelected = 0;
                } else {
                    activationSelected++;
                }
                WindowRegistry.clearInput();
                action = -1;
            } else if (WindowRegistry.isKeyPressed(131072)) {
                WindowRegistry.clearInput();
                action = submitActivation();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                WindowRegistry.clearInput();
                action = 0;
            } else {
                WindowRegistry.clearInput();
                action = -1;
            }

            // A cancel (0) or a non-negative submitActivation result ends the screen. It drops the
            // field rectangles and the code's scroll text and returns to mode 28. A negative
            // submit result keeps the screen.
            if (action >= 0) {
                activationFields = null;
                activationBounds = null;
                ScrollTextManager.removeScrollText("activityAcc");
                mode = 28;
            }
        }
    }

    /**
     * Percent-encodes a value for a URL query. The string is taken as UTF-8 bytes, or in the
     * default charset if UTF-8 is unavailable. Letters, digits and - _ . * are kept, and every
     * other byte becomes % followed by two upper-case hex digits. A space gives %20, not +, and
     * "é" gives %C3%A9. A null value throws NullPointerException.
     */
    private static String encodeQueryValue(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so c >> 4 and c & 0x0F both
            // index into the 16 hex digits.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
            }
        }
        return sb.toString();
    }

    /**
     * Back from role creation or the country choice: rebuilds the server picker from the server
     * tables still held, so another server can be chosen.
     */
    private static void finishRegistration() {
        setupPartition();
    }

    private static int pendingIndex;
    private static int marginX;
    private static int marginY;
    static String[][] textTable;
    static String[][] textRows;
    static String[][] textGrid;

  public static void paint()
  {
    if ((mode != 0) && (mode != 28) && (mode != 32) && (mode != 30) && (mode != 38))
    {
      GameScreen.releaseBackup();
      if (GameScreen.getLockMode() != 1) {
        UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      }
    }
    if (mode == 0)
    {
      drawBackground();
      
      MenuManager.renderMenu(currentScreen, true, true);
      
      for (int c = 0; c < 4; c++) {
        int x = MenuManager.getItemX(currentScreen, itemNames[c]);
        int y = MenuManager.getItemY(currentScreen, itemNames[c]);
        int w = CommandQueue.getCooldown(itemNames[c]);
        int h = CommandQueue.getDuration(itemNames[c]);
        if ((c == 0) || (c == 1))
        {
          int imageId = c == 0 ? 1751 : 1743;
          
          GameScreen2.drawImage(imageId, x, y + (h - GameScreen2.getTileY(imageId, 0)) / 2, 0);
          
          String name = password;
          if (c == 1) {
            name = password.length() == 0 ? "" : "******";
          }
          
          TipPanel.drawInputField(
            x + GameScreen2.getTileX(imageId, 0) + 4, y, w, h, c == 0 ? userName : name, mainMenuChoice == c);
        }
        else
        {
          if (c == 2)
          {
            TipPanel.drawLabelPair(x, y + (h - GameScreen2.getTileY(1656, 0)), autoLogin);
            
            GameScreen2.drawImage(1740, x + w - iconWidth, y, 0);
            
            if (mainMenuChoice == c)
              TipPanel.drawWindow(3, x - 6, y - 6, w + 12, h + 12);
          }
        }
      }
    }
    else if (mode == 4)
    {
      drawBackground();
      for (int c = 0; c < 6; c++) {
        String name = registCmdKey + c;
        int x = MenuManager.getItemX(registLayout, name);
        int y = MenuManager.getItemY(registLayout, name);
        int h = CommandQueue.getDuration(name);

        if ((c == 4) || (c == 5)) {
          if (c == 4) {
            String text = LocaleStrings.localize(1374, "di_用户协议", null);
            
            TipPanel.drawOutlinedText(
              text, x, y + (offsetX - textHeight) / 2, 8321219, 0, 0);
            
            if (regionX == c)
              TipPanel.drawWindow(3, x - 6, y - 3, UiDraw.stringWidth(text) + 12, h + 6);
          }
          else {
            int imageWidth = GameScreen2.getTileX(1656, 0);
            
            GameScreen2.drawImage(1656, x + 5, y + (offsetX - GameScreen2.getTileY(1656, 0)) / 2, 0);
            
            TipPanel.drawOutlinedText(
              LocaleStrings.localize(1376, "di_同意", null), 
              x + imageWidth + 10, y + (offsetX - textHeight) / 2, 8321219, 0, 0);
            
            if (agreeChecked) {
              GameScreen2.drawImage(1657, x + 5, y, 0);
            }
            if (regionX == c)
              TipPanel.drawWindow(3, x - 6, y - 3, imageWidth + agreeWidth + 5 + 12, h + 6);
          }
        } else {
          int nx = c < 2 ? labelWidth : labelWidthAlt;
          
          GameScreen2.drawImage(loginCodesShort[c], x - nx - 2, y + (rowHeight - offsetX) / 2, 0);
          
          String value = registFields[c];
          if (((c == 1) || (c == 2)) && (!registFields[c].equals("")))
          {
            value = "******";
          }
          
          TipPanel.drawInputField(x, y, regionY, rowHeight, value, regionX == c);
          
          if (c < 3) {
            GameScreen2.drawImage(1742, x + regionY + 2, y + (rowHeight - cursorY) / 2, 0);
          }
        }
      }

      // Hint box for the selected registration row
      int tipW = outputZ - 30;

      int tipH = textHeight + 2 << 1;
      
      String tipKey = "";

      int noteMask = 0;
      if (regionX == 0) {
        tipKey = accountLabel;
        noteMask = 3;
      } else if ((regionX == 1) || (regionX == 2)) {
        tipKey = passwordLabel;
        noteMask = 3;
      } else if (regionX == 3) {
        tipKey = phoneLabel;
        tipH = (textHeight + 2) * 3;
        noteMask = 2;
      } else if (regionX == 4) {
        tipKey = headerText;
        tipH = (textHeight + 2) * 3;
        noteMask = 2;
      } else if (regionX == 5) {
        tipKey = headerText;
        tipH = (textHeight + 2) * 3;
        noteMask = 2;
      }
      
      if (noteMask != 0) {
        int tipX = originX + 15;
        int tipY = MenuManager.getItemY(registLayout, registCmdKey + 6) - buttonOffset - (textHeight + 2) * 3;
        
        TipPanel.drawShadowedText(
          tipKey, tipX, tipY, tipX, tipY, tipW, tipH, 8708054, 19736);

        TipPanel.drawOutlinedText(LocaleStrings.localize(1377, "di_注", null), tipX, tipY, 16737288, 4851720, 0);

        if ((noteMask & 1) == 1) {
          int noteY = tipY + (textHeight + 2 << 1);
          
          TipPanel.drawOutlinedText(
            annotationLabel, tipX, noteY, 8708054, 19736, 0);
        }
      }
      
      MenuManager.renderMenu(registLayout, true, true);
    }
    else if (mode == 30)
    {
      drawMapPanel();
    }
    else if (mode == 32)
    {
      if (countryMode == 0) {
        drawCountryList();
      }
      else if (countryMode == 2) {
        drawCountryDetail();
      }
      else if (countryMode == 4) {
        CountryScreen.drawIllu(null, (short)3139);
      }
    }
    else if (mode == 8)
    {
      drawBackground();
      
      MenuManager.renderMenu(accMenuKey, true, true);
    }
    else if (mode == 20)
    {
      CountryScreen.drawIllu(null, (short)3081);
    }
    else if (mode == 21)
    {
      drawBackground();

      int imageY = loginCode + 10;
      TipPanel.drawIconPanel(
        (screenWidth - helpButtonWidth) / 2, 
        imageY, 0, helpButtonWidth, 
        helpCodes[helpPage], false);
      
      MenuManager.renderMenu(helpLayout, true, false);
      
      int desY = imageY + (TipPanel.getFrameHeight(0) + 5);
      
      TipPanel.drawShadowedText(
        helpTexts[helpPage], originX + 10, desY, originX + 10, desY, outputZ - 20, MenuManager.getItemY(helpLayout, "helpOpCmd0") - desY - 20, GameScreen.palette[0], 0);
    }
    else if (mode == 9)
    {
      initBindPanel();
    }
    else if (mode == 10)
    {
      drawAlterPanel();
    }
    else if (mode == 28)
    {
      drawPartition();
    }
    else if (mode == 34)
    {
      drawBackground();

      MenuManager.renderMenu(bindingKey, true, false);

      int x = MenuManager.getItemX(bindingKey, bindItemNames[0]);
      int y = MenuManager.getItemY(bindingKey, bindItemNames[0]);
      int w = CommandQueue.getCooldown(bindItemNames[0]);
      int h = CommandQueue.getDuration(bindItemNames[0]);
      
      GameScreen2.drawImage(1751, x, y + (h - GameScreen2.getTileY(1751, 0)) / 2, 0);
      
      TipPanel.drawInputField(
        x + GameScreen2.getTileX(1751, 0) + 4, y, w, h, bindingText, bindChoice == 0);
      
      x = MenuManager.getItemX(bindingKey, bindItemNames[0]);
      int screenH = ThreadUtil.getScreenHeight();
      y = screenH / 2 + 20;
      
      TipPanel.drawShadowedText(
        "\n" + recoverNote, x, y, x, y, outputZ - 30, screenH / 2, 8708054, 19736);

      TipPanel.drawOutlinedText(LocaleStrings.localize(1403, "di_找回密码说明", null), x, y, 16737288, 4851720, 0);

      if (bindingEnabled)
      {
        UiDraw.fillTiled(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        TipPanel.drawTip();
      }
    }
    else if (mode == 36)
    {
      drawGameSettings();
    }
    else if (mode == 40)
    {
      if (tipActive) {
        tipActive = false;
      }
      TipPanel.drawTip();
    }
    else if (mode == 38)
    {
      GameScreen.restoreScreenBackup();

      drawBackground();

      MenuManager.renderMenu("gameoption", true, true);
      if (quitConfirm)
        TipPanel.drawTip();
      GameScreen.cancelBackup();
    }
    else if (mode == 42)
    {
      drawTreatyScreen((short)3306);
    }
    else if (mode == 44)
    {
      CountryScreen.drawIllu("游戏关于", (short)-1);
    }
    else if (mode == 46)
    {
      TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3505, false);
      TipPanel.drawWindow(4, TipPanel.panelX, 
        TipPanel.panelY + 
        TipPanel.getFrameHeight(9), 
        TipPanel.panelWidth, 
        TipPanel.panelHeight - 
        TipPanel.getFrameHeight(9));

      TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, detailHeight);
      
      String name = "registsuc";
      MenuManager.renderMenu(name, registSucChoice == 1, true);
      
      int x = TipPanel.panelX + 10;
      int y = TipPanel.contentY + 10;
      ImageCache.drawEntry(name, x + panelWidth - 15, y, detailHeight - 10);
      
      short[] table = ImageCache.getEntry(name);
      UiDraw.setColor(8321219);
      
      UiDraw.getWrappedTextBottom(
        emptyText, x, y - table[5], x, y, panelWidth - 15, detailHeight - 10);
    }
    else if (mode == 48)
    {
      TipPanel.drawTip();
    }
    else if (mode == 50)
    {
      drawActivities();
    }
    else if (mode == 52)
    {
      GameScreen.showMessageId((short)3259);
      
      int x = TipPanel.panelX + 5;
      int y = TipPanel.contentY + 5;
      TipPanel.drawWindow(5, x, y, panelWidth, colorIndexB + 6);

      UiDraw.drawText(LocaleStrings.localize(1661, "di_标题", null) + "：" + activityNames[bulletinIndex], x + 5, y + 3, 0, GameScreen.palette[0]);
      
      y += (colorIndexB + 11);
      
      TipPanel.drawWindow(5, x, y, panelWidth, arrowH - (colorIndexB + 11));

      ImageCache.drawEntry(activityDetailKey, x + panelWidth - 7, y + 5, arrowH - (colorIndexB + 11) - 10);
      
      String text = LocaleStrings.localize(1406, "di_内容取失败", null);
      
      short[] table = ImageCache.getEntry(activityDetailKey);
      if (detailOverride != null)
        text = detailOverride;
      UiDraw.getWrappedTextBottom(
        text, x + 5, y + 5 - table[5], x + 5, y + 5, panelWidth - 10, arrowH - (colorIndexB + 11) - 10);

      MenuManager.renderMenu("sysDetail", detailChoice == 1, true);
    }
    else if (mode == 53)
    {
      TipPanel.drawTip();
    }
    else if (mode == 54)
    {
      renderCharacterList();
    }
    else if (mode == 55)
    {
      TipPanel.drawTip();
    }
    else if (mode != 56)
    {
      if (mode == 58)
      {
        if (activationStep == 0)
        {
          drawChallengePanel();
        }
        else if (activationStep == 1)
        {
          renderCharacterList();
        }
        else if (activationStep == 2)
        {
          CountryScreen.drawIllu(null, (short)3540);
        }
        else if ((activationStep == 3) || (activationStep == 4))
        {
          TipPanel.drawTip();
        }
      }
      else if (mode == 59)
      {
        GameScreen.drawMessage();
      }
      else if (mode == 60)
      {
        GameScreen.drawMessage();
      }
      else if (mode == 61)
      {
        drawPartition();
        
        UiDraw.fillTiled(GameScreen.palette[2], 50, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        
        TipPanel.drawIconPanel(activationBounds[0], activationBounds[1], 9, activationBounds[2], 3817, false);
        
        int y = activationBounds[1] + TipPanel.getFrameHeight(9);
        TipPanel.drawWindow(4, activationBounds[0], y, activationBounds[2], activationBounds[3] - TipPanel.getFrameHeight(9));
        
        y += 5;
        
        TipPanel.drawShadowedText(LocaleStrings.localize(1444, "di_您的激活码", null), activationBounds[0] + 5, y, activationBounds[0] + 5, y, activationBounds[2], activationBounds[3], GameScreen.palette[0], 0);

        TipPanel.drawIconPanel(activationFields[1][0], activationFields[1][1], 8, activationFields[1][2], 3818, activationSelected == 1);
        
        TipPanel.drawIconPanel(activationFields[2][0], activationFields[2][1], 8, activationFields[2][2], 2547, activationSelected == 2);
        
        TipPanel.drawWindow(5, activationFields[0][0], activationFields[0][1], activationFields[0][2], activationFields[0][3]);
        
        ScrollTextManager.showScrollText("activityAcc", activationAccount, activationFields[0][0] + 5, activationFields[0][1] + (activationFields[0][3] - GameScreen.fontHeight) / 2, activationFields[0][2], UiDraw.stringWidth(activationAccount) >= activationFields[0][2] - 10, GameScreen.palette[0]);
        
        TipPanel.drawWindow(3, activationFields[activationSelected][0] - 2, activationFields[activationSelected][1] - 2, activationFields[activationSelected][2] + 4, activationFields[activationSelected][3] + 4);
      }
    }
    if (pendingAction >= 0) {
      if (pendingAction != 23) {
        UiDraw.fillTiled(GameScreen.palette[2], 
          50, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      }
      String text = statusMessages[pendingAction];

      if (pendingAction == 2)
        text = text + LocaleStrings.localize(1409, "di_您的账号", null) + registFields[0] + "，密码为：" + registFields[1] + "。";
      TipPanel.drawMessageBox(
        text, GameScreen.palette[0], 14, 0);
    }
    else if (TipPanel.isTipShowing()) {
      UiDraw.fillTiled(0, 
        30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      TipPanel.drawTip();
    }
  }

  public static void release()
  {
    GameScreen2.flushLayers();
    
    UiDraw.removeImage("loginBakImage");
    UiDraw.removeImage(MainMenu2.backgroundImage);
  }
  
  private static void computeLayout() {
    outputZ = (screenWidth + 240) * 220 / 480;
    outputW = screenHeight;
    originX = (screenWidth - outputZ) / 2;
    loginCode = (screenHeight - outputW) / 2;
  }

  private static void drawBackground()
  {
    GameScreen.restoreScreenBackup();
    
    GameScreen2.drawImage(
      1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2, 
      (screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
    
    TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);

    GameScreen.cancelBackup();
  }

  private static void restoreAccount() {
    mode = 0;
    AccountStore.loadAccount();
    
    userName = AccountStore.getUserName();
    password = AccountStore.getPassword();
    autoLogin = AccountStore.isAutoLogin();
    
    layoutMenuItems();
    
    GameScreen.saveScreenBackup(true);
  }
  
  public static void setUsername(String v) {
    userName = v;
  }

  public static void setPassword(String v) {
    password = v;
  }

  public static void setSession(String v) {
    passwordConfirm = v;
  }

  private static void layoutMenuItems()
  {
    mode = 0;
    mainMenuChoice = 0;
    
    rowHeight = UiDraw.getFontHeight() + 6;
    
    iconWidth = GameScreen2.getTileX(1740, 0);
    iconHeight = GameScreen2.getTileY(1740, 0);

    GameScreen2.getTileX(1745, 0);
    
    arrowY = GameScreen2.getTileY(1745, 0);
    
    int total = (rowHeight << 1) + iconHeight + (channelMode << 1) + (flagTwo << 1);

    itemGap = (outputW - total - 30) / 9;
    itemWidth = outputZ - 30 - (GameScreen2.getTileX(1751, 0) + 4);
    
    int x = originX + 15;
    MenuManager.removeMenu(currentScreen, true);
    MenuManager.addGroup(currentScreen);
    
    int idx = 0;
    int y = loginCode + itemGap + 15;
    CommandQueue.addSimpleCommand(itemNames[idx], itemWidth, rowHeight);
    MenuManager.addItemAt(currentScreen, itemNames[idx], x, y);
    
    y += rowHeight + itemGap;
    idx++;
    CommandQueue.addSimpleCommand(itemNames[idx], itemWidth, rowHeight);
    MenuManager.addItemAt(currentScreen, itemNames[idx], x, y);
    
    y += rowHeight + itemGap;
    idx++;

    CommandQueue.addSimpleCommand(itemNames[idx], iconWidth + 30, arrowY);
    MenuManager.addItemAt(currentScreen, itemNames[idx], 
      x + (outputZ - 30 - (iconWidth << 1)) / 2, y);
    
    y += iconHeight + itemGap;
    idx++;

    int cheW = GameScreen2.getTileX(1760, 0) + 10;

    for (int i = 0; i < 2; i++) {
      CommandQueue.addPositionedCommand(
        itemNames[idx], 1, idTableA[i], idTableA[i], null, cheW);
      MenuManager.addItemAt(currentScreen, itemNames[idx], 
        x + (outputZ - 30 - cheW) / 2, y);
      
      y += channelMode + itemGap;
      idx++;
    }

    y += (itemGap + 7);
    int w = (outputZ - 18) / 3;
    
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 3; col++) {
        CommandQueue.addPositionedCommand(itemNames[idx], 2, 
          idTableB[(row * 3 + col)], idTableB[(row * 3 + col)], 
          menuLabels[(row * 3 + col)], w);
        
        MenuManager.addItemAt(currentScreen, itemNames[idx], 
          x - 6 + w * col, y);
        idx++;
      }
      y += flagTwo + itemGap;
    }
  }
  
  static void submitLogin()
  {
    if ((userName.equals("")) || (password.equals(""))) {
      selectItem(3);
      
      return;
    }
    
    selectItem(1);
    
    PacketBatch.addPayload((short)4097, 
      DataLoader.loadData(
        userName, PassportSession.getAccountName()));

    PassportSession.clearPassport();
  }

  public static void loginWithPassport() {
    boolean loginNote = !credentialCheckEnabled;
    if (!loginNote) {
      if ((userName.equals("")) || (password.equals(""))) {
        TipPanel.showSureDialog(LocaleStrings.localize(1470, "di_提示账密不空", null));
      } else if ((ThreadUtil.isValidText(userName)) && (ThreadUtil.isValidText(password))) {
        loginNote = true;
      } else {
        TipPanel.showSureDialog(LocaleStrings.localize(1471, "di_提示账密不符", null));
      }
    }
    
    if (loginNote) {
      TipPanel.showInfoDialog(LocaleStrings.localize(1505, "di_提示通行证登", null));
      TipPanel.setTimeout(
        (ServerConfig.serverHosts.length + 1) * 30000);
      String name = userName;
      String pwd = password;
      String session = passwordConfirm;
      String clientInfo = "cType=" + ServerConfig.getAuthKey() + "&cVersion=" + ServerConfig.getStoredVersion();
      String channelId = AppConfig.getChannelId();
      String target = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91";
      String gameKey = "your.game.key";
      String source = "your.game.key";

      // Build the passport area-list request
      String url = "common/area/list.action?";
      if (session != null && !session.equals("")) {
        url = url + "session=" + session + "&";
      }
      url = url + "username=" + name;
      url = url + "&password=" + pwd;
      url = url + "&channelId=" + channelId;
      url = url + "&source=" + source;
      if (clientInfo != null) {
        if (!clientInfo.startsWith("&")) {
          clientInfo = "&" + clientInfo;
        }
        url = url + clientInfo;
      }
      url = url + "&gameKey=" + gameKey;
      url = url + "&target=" + target;
      
      PassportSession.queueRequest(0, url);
      
      ThreadUtil.log("发起通行证登录：name=" + userName + 
        "; pwd=******");
    }
  }

/*
 * Drives the login, registration, user-agreement and game-settings screens, all through static
 * state. Server replies arrive as byte arrays and are read through DataReader under a per-reply
 * key. Each reply is decoded in a fixed field order, then the key is closed. Outcomes are mapped
 * to `mode` values or to numbers passed to selectItem. The agreement and settings screens each
 * follow a show, update, draw cycle. The show method builds menus and lists and copies state into
 * fields, the update method polls input each frame and returns -1 while the screen stays open, and
 * the draw method renders from those same fields.
 */

   /**
    * The reply always starts with a result byte and then a batch id, and both are read before
    * branching, so every branch sees the stream positioned after them.
    */
   public static void handleAccountLogin(byte[] data) {
      String key = "accountLogin";
      DataReader.openBytes(data, key);
      byte result = DataReader.readByte2(key);
      long batchId = DataReader.readLong2(key);
      TipPanel.setTipVisible(false);
      // -1 shows service status -2 and keeps the batch id; 0 queues payload 4100 built by
      // loadGameLoginData and stores the account. The password is kept only when autoLogin is set,
      // and an empty string is stored otherwise.
      if (result == stateNegOne) {
         GameStateMachine.showServiceStatus(-2);
         PacketBatch.setBatchId(batchId);
      } else if (result == 0) {
         PacketBatch.addPayload((short)4100, loadGameLoginData());
         AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
      } else if (result == stateOne) {
         AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
         PacketBatch.setBatchId(batchId);
         // Fills iconCodesA and iconCodesB from the same stream; the layout below indexes
         // iconCodesA[0], so the reply must carry at least one icon in that row.
         loadCountryData(key);
         pendingAction = -1;
         iconCode = 0;
         iconText = "";
         cursorIndex2 = iconCodesA.length + iconCodesB.length;
         selectedCountry = MathUtil.randomBelow(iconCodesA.length + iconCodesB.length);
         cellHeight = GameScreen2.getTileY(iconCodesA[0], 0);
         cellWidth = GameScreen2.getTileX(iconCodesA[0], 0);
         arrowHeight = GameScreen2.getTileY(1644, 0);
         gridBaseX = GameScreen2.getTileX(1644, 0);
         inputHeight = GameScreen2.getTileY(1636, 0) + 6;
         inputTextWidth = outputZ - 30 - GameScreen2.getTileX(1636, 0) - 2;
         // Splits the leftover height into four equal gaps around two icon rows, the input box and
         // two stacked buttons; e.g. outputW 300, cellHeight 40, inputHeight 30, channelMode 25
         // gives (300-80-30-50)/4 = 35.
         itemGap = (outputW - 2 * cellHeight - inputHeight - 2 * channelMode) / 4;
         coordinates[0] = new short[iconCodesA.length][2];
         coordinates[1] = new short[iconCodesB.length][2];
         iconCoordinates[0] = new short[iconCodesA.length][2];
         iconCoordinates[1] = new short[iconCodesB.length][2];
         // Counts how many cells fit between the two arrows, capped at the icon count; e.g.
         // outputZ 240, gridBaseX 20, cellWidth 40 gives 200/40 = 5.
         visibleColumns = (outputZ - 2 * gridBaseX) / cellWidth;
         if (visibleColumns > iconCodesA.length) {
            visibleColumns = iconCodesA.length;
         }

         scrollOffset = 0;

         for(int column = 0; column < iconCodesA.length; ++column) {
            // Centres the visible block of columns and steps by cellWidth; columns at or past
            // visibleColumns get x values to the right of the block, since scrollOffset starts at
            // 0.
            coordinates[0][column][0] = (short)(originX + (outputZ - visibleColumns * cellWidth) / 2 + column * cellWidth);
            coordinates[0][column][1] = (short)(loginCode + itemGap);
            iconCoordinates[0][column][0] = (short)cellWidth;
            iconCoordinates[0][column][1] = (short)cellHeight;
         }

         for(int column = 0; column < iconCodesB.length; ++column) {
            // Row B reuses the column count and centring computed for row A, so both rows line up
            // in the same columns.
            coordinates[1][column][0] = (short)(originX + (outputZ - visibleColumns * cellWidth) / 2 + column * cellWidth);
            coordinates[1][column][1] = (short)(loginCode + itemGap + cellHeight);
            iconCoordinates[1][column][0] = (short)cellWidth;
            iconCoordinates[1][column][1] = (short)cellHeight;
         }

         // Arrows sit just outside the first and last visible cells of row 0.
         leftArrowX = coordinates[0][0][0] - gridBaseX;
         rightArrowX = coordinates[0][visibleColumns - 1][0] + cellWidth;
         // Centres the arrow vertically across the span of both rows: row 0 top plus half of
         // (two-row height minus arrow height).
         arrowRowY = coordinates[0][0][1] + (coordinates[1][0][1] + cellHeight - coordinates[0][0][1] - arrowHeight) / 2;
         coordinates[2] = new short[1][2];
         iconCoordinates[2] = new short[1][2];
         coordinates[2][0][0] = (short)(originX + 15);
         coordinates[2][0][1] = (short)(loginCode + 2 * itemGap + 2 * cellHeight);
         iconCoordinates[2][0][0] = (short)(outputZ - 30);
         iconCoordinates[2][0][1] = (short)inputHeight;
         columnWidth = outputZ / 2;

         // Two buttons of half the inner width, centred horizontally; the second sits directly
         // below the first, offset by one button height.
         for(int button = 0; button < 2; ++button) {
            coordinates[button + 3] = new short[1][2];
            iconCoordinates[button + 3] = new short[1][2];
            coordinates[button + 3][0][0] = (short)(originX + (outputZ - columnWidth) / 2);
            coordinates[button + 3][0][1] = (short)(loginCode + 3 * itemGap + 2 * cellHeight + inputHeight + button * channelMode);
            iconCoordinates[button + 3][0][0] = (short)columnWidth;
            iconCoordinates[button + 3][0][1] = (short)channelMode;
         }

         int rowStep = 30;
         mode = 30;
      } else if (result == stateTwo) {
         AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
         PacketBatch.setBatchId(batchId);
         loadCountryData(key);
         pendingAction = -1;
         openCountryList();
      } else if (result == stateThree) {
         selectItem(8);
      } else if (result == stateFour) {
         selectItem(9);
      } else if (result == stateSix) {
         String message = DataReader.readUTF2(key);
         pendingAction = -1;
         TipPanel.showDialog(message, 1);
         TipPanel.setTipVisible(true);
      } else if (result == stateEight) {
         pendingAction = -1;
         layoutActivationPanel();
         mode = 61;
      } else {
         selectItem(10);
      }

      // Runs after every branch, including unknown results, so the input key is always released.
      DataReader.closeInput(key);
   }

   /**
    * Proceeds only when the result byte and the next byte are both 0. Otherwise nothing after them
    * is read, and the stream is just closed.
    */
   public static void handleGameLogin(byte[] data) {
      String key = "gameLogin";
      DataReader.openBytes(data, key);
      byte result;
      if ((result = DataReader.readByte2(key)) == 0 && DataReader.readByte2(key) == 0) {
         // The account is not re-saved when CopyerList mode is 1.
         if (CopyerList.getMode() != 1) {
            AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
         }

         CopyerList.loadGameScripts();
         // The base time long must be read before PlayerInfo.loadAllState, which continues reading
         // the same stream.
         GameStateMachine.setBaseTime(DataReader.readLong2(key));
         PlayerInfo.loadAllState(key);
         selectItem(1);
         RecordDatabase.requestRecordSync();
         ChatPanel.sendReceiveStyle(CopyerList.getSetting(6));
         // Raised here and cleared by takePendingFlag, so a caller polling each frame sees a
         // successful game login exactly once.
         gameLoginDone = true;
         WindowRegistry.clearInput();
      }

      DataReader.closeInput(key);
   }

   /**
    * Read-and-clear: returns true at most once per successful handleGameLogin.
    */
   public static boolean takePendingFlag() {
      boolean done = gameLoginDone;
      gameLoginDone = false;
      return done;
   }

   public static void enterGame() {
      WindowRegistry.clearInput();
      selectItem(36);
      CopyerList.setGameInfo(PlayerInfo.getPlayerName(), PlayerInfo.getRank());
      CopyerList.isJ2meBuild();
      centerCamera();
   }

   /**
    * Aims the view at the first stored item, scaling its level and size by 64, or at 1120,1120
    * when none exist. The top-left is then derived from that point and clamped at 0. E.g. level
    * 10, size 5, screen 240x320 gives a target of 640,320, left 640-(240-128)/2 = 584 and top
    * 320-(320-64)/2 = 192.
    */
   public static void centerCamera() {
      int cx;
      int cy;
      if(ItemStore.size() > 0) {
         long id = ItemStore.allIds()[0];
         cx = ItemStore.getLevel(id) * 64;
         cy = ItemStore.getSize(id) * 64;
      } else {
         cx = 1120;
         cy = 1120;
      }

      CityMap.sendCityCache(cx, cy);
      int left = cx - (ThreadUtil.getScreenWidth() - 128) / 2;
      int top  = cy - (ThreadUtil.getScreenHeight() - 64) / 2;
      if (left < 0) left = 0;
      if (top  < 0) top  = 0;

      CityMap.setViewOffset(left, top);
   }

   /**
    * The payload is a single long of -1, serialised and returned as bytes after the output key is
    * closed.
    */
   private static byte[] loadGameLoginData() {
      Object unused = null;
      String key = "gameLogin";
      DataReader.createOutput("gameLogin");
      DataReader.writeLong(key, -1L);
      byte[] bytes = DataReader.toByteArray(key);
      DataReader.closeOutput(key);
      return bytes;
   }

   /**
    * Builds the registration form: four input rows, a treaty link, an agree toggle and two
    * buttons, named registCmd0 to registCmd7. Screens under 320 pixels high use the compact
    * layout, with a smaller agreement row and side-by-side buttons.
    */
   private static void layoutRegisterForm() {
      mode = 4;
      regionX = 0;
      boolean compact = screenHeight < 320;
      String agreeText = LocaleStrings.localize(1376, "di_\u540c\u610f", (String[][])null);
      String treatyText = LocaleStrings.localize(1374, "di_\u7528\u6237\u534f\u8bae", (String[][])null);
      agreeWidth = GameScreen2.getTileX(1656, 0) + UiDraw.stringWidth(agreeText);
      offsetX = compact ? 20 : 30;
      labelWidth = GameScreen2.getTileX(1751, 0);
      labelWidthAlt = GameScreen2.getTileX(1746, 0);
      cursorX = GameScreen2.getTileX(1742, 0);
      cursorY = GameScreen2.getTileY(1742, 0);
      rowHeight = UiDraw.getFontHeight() + 6;
      // Fixed content height: three text lines, the agreement row (offsetX) and four input rows
      // (rowHeight << 2 is rowHeight*4).
      int contentHeight = (textHeight + 2) * 3 + offsetX + (rowHeight << 2);
      int buttonHeight = channelMode;
      int usedHeight = contentHeight + buttonHeight * (compact ? 1 : 2);
      // Spreads what is left across eight gaps; e.g. textHeight 16, offsetX 30, rowHeight 22 gives
      // 172, and adding two 25-pixel buttons gives 222, so outputW 300 yields (300-222-20)/8 = 7.
      buttonOffset = (outputW - usedHeight - 20) / 8;
      int left = originX + 15;
      int y = loginCode + buttonOffset + 10;
      // Input width is the inner width minus the label and cursor images and their 2-pixel gaps.
      regionY = outputZ - 30 - (labelWidthAlt + 2) - (cursorX + 2);
      // The old group is removed before re-adding, so calling this again rebuilds the form rather
      // than appending duplicates.
      MenuManager.removeMenu(registLayout, true);
      MenuManager.addGroup(registLayout);
      Object unused = null;

      for(int row = 0; row < 4; ++row) {
         String command = new StringBuffer().append(registCmdKey).append(row).toString();
         CommandQueue.addSimpleCommand(command, regionY, rowHeight);
         MenuManager.addItemAt(registLayout, command, left + labelWidthAlt + 2, y);
         y += rowHeight + buttonOffset;
      }

      int treatyWidth = UiDraw.stringWidth(treatyText);
      // Centres the treaty text and agree toggle together across the display; the 14 covers the
      // 10-pixel gap between them plus the 2-pixel padding on each.
      int linkX = (ThreadUtil.getScreenWidth() - treatyWidth - agreeWidth - 14) / 2;
      String command = new StringBuffer().append(registCmdKey).append(4).toString();
      CommandQueue.addSimpleCommand(command, treatyWidth + 2, offsetX);
      MenuManager.addItemAt(registLayout, command, linkX, y);
      command = new StringBuffer().append(registCmdKey).append(5).toString();
      CommandQueue.addSimpleCommand(command, agreeWidth + 2, offsetX);
      MenuManager.addItemAt(registLayout, command, linkX + 2 + treatyWidth + 10, y);
      int buttonY = y + offsetX + buttonOffset;
      // Skips the agreement row and three text lines before placing the buttons.
      buttonY += (textHeight + 2) * 3 + buttonOffset;
      // Button width is half of the inner width.
      cursorIndex = (outputZ - 30) / 2;

      for(int button = 0; button < 2; ++button) {
         command = new StringBuffer().append(registCmdKey).append(button + 6).toString();
         CommandQueue.addPositionedCommand(command, compact ? 2 : 1, menuCodes[button], menuCodes[button], (String)null, cursorIndex);
         int unusedX = 0;
         int unusedY = 0;
         int itemX;
         int itemY;
         if (compact) {
            // Compact: the first button is left-aligned and the second right-aligned on one row;
            // otherwise both are centred and stacked, advancing buttonY.
            itemX = button == 0 ? left : left + outputZ - 30 - cursorIndex;
            itemY = buttonY;
         } else {
            itemX = left + (outputZ - 30 - cursorIndex) / 2;
            itemY = buttonY;
            buttonY += channelMode + buttonOffset + 4;
         }

         MenuManager.addItemAt(registLayout, command, itemX, itemY);
      }

   }

   /**
    * Checks run in a fixed order and stop at the first failure: entries 0 to 2 non-empty, account
    * and password valid, password matching its confirmation, password at least 6 characters,
    * agreement checked.
    */
   private static void submitRegistration() {
      if (!registFields[0].equals("") && !registFields[1].equals("") && !registFields[2].equals("")) {
         if (!ThreadUtil.isValidText(registFields[0]) || !ThreadUtil.isValidText(registFields[1])) {
            TipPanel.showSureDialog(LocaleStrings.localize(1471, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7b26", (String[][])null));
            return;
         }

         if (!registFields[1].equals(registFields[2])) {
            TipPanel.showSureDialog(LocaleStrings.localize(1473, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u540c", (String[][])null));
            return;
         }

         if (registFields[1].length() < 6) {
            TipPanel.showSureDialog(LocaleStrings.localize(1481, "di_\u63d0\u793a\u65b0\u5bc66\u4f4d", (String[][])null));
            return;
         }

         if (!agreeChecked) {
            TipPanel.showSureDialog(LocaleStrings.localize(1373, "di_\u6ce8\u8bf7\u9605\u8bfb", (String[][])null));
            return;
         }

         // With compression mode 0 the request is not sent; pendingItem is set to 2 and
         // selectItem(38) is chosen instead.
         if (DataReader.getCompressionMode() == 0) {
            int action = 2;
            pendingItem = 2;
            selectItem(38);
            return;
         }

         sendRegisterRequest(registFields[0], registFields[1], registFields[2], "", 0);
         TipPanel.showInfoDialog(new StringBuffer().append(LocaleStrings.localize(1375, "di_\u6ce8\u518c\u4e2d", (String[][])null)).append("...\n").append(LocaleStrings.localize(1366, "di_\u8d26\u53f7", (String[][])null)).append(":").append(registFields[0]).append("\n").append(LocaleStrings.localize(1367, "di_\u5bc6\u7801", (String[][])null)).append(":").append(registFields[1]).toString());
         // Allows 30 seconds per server host plus one extra; e.g. 2 hosts gives 90000 ms.
         TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
      } else {
         TipPanel.showSureDialog(LocaleStrings.localize(1470, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7a7a", (String[][])null));
      }

   }

   public static void handleRegisterReply(byte[] data) {
      String key = "reg";
      DataReader.openBytes(data, key);
      byte result;
      // On success the entered account and password become the login credentials. They are saved
      // with an empty separator, whereas login replies pass AppConfig2.separator.
      if ((result = DataReader.readByte2(key)) == 0) {
         selectItem(2);
         loadCountryData(key);
         userName = registFields[0];
         password = registFields[1];
         AccountStore.saveAccount(userName, autoLogin ? password : "", "", autoLogin);
      } else if (result == levelMid) {
         selectItem(11);
      } else if (result == levelHigh) {
         selectItem(3);
      } else if (result == 4) {
         selectItem(11);
      } else if (result == levelNone) {
         selectItem(6);
      }

      DataReader.closeInput(key);
   }

   public static void showTreaty(String[] pages) {
      optionLabels = pages;
      String key = "treaty";
      String[] buttons = new String[]{"treaty_up", "treaty_down", "treaty_return"};
      panelWidth = (short)(TipPanel.panelWidth - 10);
      detailHeight = (short)(TipPanel.footerY - 15 - bottomMargin);
      // Button width grows with the display: 240 pixels wide gives 50 and 480 gives 60.
      int buttonWidth = 40 + 10 * ThreadUtil.getScreenWidth() / 240;
      // Gap is the width left after four button widths, split three ways; only the second button
      // is placed by it, and the third is right-aligned.
      int gap = (TipPanel.panelWidth - buttonWidth * 4 - 10) / 3;
      MenuManager.removeMenu(key, true);
      CommandQueue.addPositionedCommand(buttons[0], 8, 2612, 2612, "", buttonWidth);
      CommandQueue.addPositionedCommand(buttons[1], 8, 2617, 2617, "", buttonWidth);
      CommandQueue.addPositionedCommand(buttons[2], 8, 2547, 2547, "", buttonWidth);
      // Items are placed only when addGroup returns 0.
      if (MenuManager.addGroup(key) == 0) {
          int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - TipPanel.getFrameHeight(8);
          MenuManager.addItemAt(key, buttons[0], TipPanel.panelX + 5, buttonY);
          MenuManager.addItemAt(key, buttons[1], TipPanel.panelX + 5 + buttonWidth + gap, buttonY);
          MenuManager.addItemAt(key, buttons[2], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
      }

      loadTreatyPage(optionLabels[selectedIndex]);
      // registSucChoice decides which part gets input mode 3: 0 gives it to the text drag, 1 to
      // the button menu.
      registSucChoice = 0;
      selectedIndex = 0;
   }

   /**
    * Replaces the scroll entry with a viewport inset 10 pixels inside the panel and sizes its
    * content to the measured wrapped height, so the scroll range fits this page.
    */
   private static void loadTreatyPage(String text) {
      String key = "treaty";
      ImageCache.removeEntry("treaty");
      ImageCache.addEntry(key, new short[]{(short)(TipPanel.panelX + 10), (short)(TipPanel.contentY + 10), (short)(panelWidth - 10), (short)(detailHeight - 10)});
      int textHeightPx = TipPanel.measureText(text, panelWidth - 15);
      ImageCache.setSize(key, panelWidth - 15, textHeightPx);
   }

   public static int updateTreatyInput() {
      String key = "treaty";
      int dragResult;
      // Focus moves to the buttons when the drag returns 2 or entry field 3 reaches field 7; input
      // is cleared only in the drag case.
      if ((dragResult = ImageCache.handleDrag("treaty", registSucChoice == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(key)[3] >= ImageCache.getEntry(key)[7]) {
         registSucChoice = 1;
         if (dragResult == 2) {
            WindowRegistry.clearInput();
         }
      }

      byte selected = MenuManager.getSelected(key);
      // Key 1 on the first button hands focus back to the text.
      if (WindowRegistry.isKeyPressed(1) && registSucChoice == 1 && selected == 0) {
         registSucChoice = 0;
         WindowRegistry.clearInput();
      }

      // Key 262144 jumps to the last menu slot.
      if (WindowRegistry.isKeyPressed(262144)) {
         TipPanel.markActionTime();
         MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
         WindowRegistry.clearInput();
      }

      String selection;
      // Only a selection ending in "2" acts. Button 0 steps back a page and button 1 forward, and
      // neither moves past the ends. Button 2 drops the pages and returns 0, while every other
      // frame returns -1.
      if ((selection = MenuManager.pollSelection(key, registSucChoice == 1 ? 3 : 2)).endsWith("2")) {
         if (selected == 0) {
            if (selectedIndex > 0) {
               --selectedIndex;
               loadTreatyPage(optionLabels[selectedIndex]);
            }
         } else if (selected == 1) {
            if (selectedIndex < optionLabels.length - 1) {
               ++selectedIndex;
               loadTreatyPage(optionLabels[selectedIndex]);
            }
         } else if (selected == 2) {
            optionLabels = null;
            return 0;
         }
      }

      return -1;
   }

   public static void drawTreatyScreen(short titleId) {
      TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, titleId, false);
      TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
      TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, detailHeight);
      String key = "treaty";
      MenuManager.renderMenu(key, registSucChoice == 1, true);
      int footerY = TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin;
      int anchor = ThreadUtil.getScreenWidth() / 2;
      // Draws the page counter: the current page number, then glyph 11 from drawDigit, then the
      // page count, each one placed after the width the previous call returned.
      int pageWidth = TipPanel.drawNumber(1, selectedIndex + 1, -1, anchor, footerY + 3, true);
      int slashWidth = TipPanel.drawDigit(11, 1, anchor + pageWidth, footerY + 3);
      TipPanel.drawNumber(1, optionLabels.length, -1, anchor + pageWidth + slashWidth, footerY + 3, true);
      int textX = TipPanel.panelX + 10;
      anchor = TipPanel.contentY + 10;
      ImageCache.drawEntry(key, textX + panelWidth - 15, anchor, detailHeight - 10);
      // Field 5 of the scroll entry is the scroll amount; the text is drawn shifted up by it and
      // clipped to the viewport.
      short scroll = ImageCache.getEntry(key)[5];
      UiDraw.setColor(8321219);
      UiDraw.getWrappedTextBottom(optionLabels[selectedIndex], textX, anchor - scroll, textX, anchor, panelWidth - 15, detailHeight - 10);
   }

   public static void showGameSettings() {
      mode = 36;
      int footerHeight = TipPanel.getFrameHeight(8);
      int listHeight;
      int itemHeight;
      // Row height is the list height over 13 rows minus 3, with a floor of 30; e.g. footerY 300,
      // footer 20 gives 265/13 - 3 = 17, raised to 30.
      if ((itemHeight = (listHeight = TipPanel.footerY - footerHeight - 15) / 13 - 3) < 30) {
         itemHeight = 30;
      }

      String key = "gameset";
      String[] buttons = new String[]{"gameset_sure", "gameset_huifu", "gameset_return"};
      ListManager.removeList(key);
      if (ListManager.addList(key, new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - footerHeight - 15)}) == 0) {
         // setItemSize is called once per settings row.
         for(int i = 0; i < 13; ++i) {
            ListManager.setItemSize(key, itemHeight);
         }
      }

      MenuManager.removeMenu(key, true);
      CommandQueue.addPositionedCommand(buttons[0], 8, 2570, 2570, "", 70);
      CommandQueue.addPositionedCommand(buttons[1], 8, 3775, 3775, "\u6062\u590d", 70);
      CommandQueue.addPositionedCommand(buttons[2], 8, 2547, 2547, "", 70);
      if (MenuManager.addGroup(key) == 0) {
         int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - footerHeight;
         MenuManager.addItemAt(key, buttons[0], TipPanel.panelX + 5, buttonY);
         MenuManager.addItemAt(key, buttons[1], (inputDelay - 70) / 2, buttonY);
         MenuManager.addItemAt(key, buttons[2], TipPanel.panelX + TipPanel.panelWidth - 5 - 70, buttonY);
      }

      // Works on a copy of the settings, so Return discards changes and only Sure writes them
      // back.
      for(int i = 0; i < 13; ++i) {
         gameSetChoices[i] = CopyerList.getSetting(i);
      }

      gameSetMode = 0;
   }

   /**
    * Returns 1 after saving, 0 after Return, and -1 while the screen stays open. gameSetStep 0
    * means the list has focus and 1 means the buttons do. Input is read only when the action state
    * is 0.
    */
   public static int updateGameSettingsInput() {
      if (gameSetMode == 0) {
         String key = "gameset";
         boolean confirmed = false;
         int actionState;
         if ((actionState = TipPanel.getActionState()) == 0) {
            if (WindowRegistry.isKeyPressed(131072)) {
               TipPanel.markActionTime();
               MenuManager.setSelected(key, 0);
               WindowRegistry.clearInput();
               gameSetStep = 1;
            } else if (WindowRegistry.isKeyPressed(262144)) {
               TipPanel.markActionTime();
               MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
               WindowRegistry.clearInput();
               gameSetStep = 1;
            }

            if (gameSetStep == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(key) == 0) {
               gameSetStep = 0;
               WindowRegistry.clearInput();
            }

            String selection;
            // A selection ending in "2" confirms the focused button; one ending in "1" only moves
            // focus to the buttons for this frame.
            if ((selection = MenuManager.pollSelection(key, gameSetStep == 1 ? 3 : 2)).endsWith("2")) {
               confirmed = true;
               WindowRegistry.clearInput();
            } else if (selection.endsWith("1")) {
               gameSetStep = 1;
               return -1;
            }

            int listResult;
            // Moving past the last row hands focus to the buttons. A result of -100 or less
            // returns focus to the list, and 10000 or more confirms the current row.
            if ((listResult = ListManager.handleInput(key, gameSetStep == 0 ? 3 : 2)) == ListManager.getItemCount(key) && gameSetStep == 0) {
               gameSetStep = 1;
               WindowRegistry.clearInput();
            } else if (listResult <= -100) {
               gameSetStep = 0;
            } else if (listResult >= 10000) {
               gameSetStep = 0;
               confirmed = true;
            }
         }

         if (actionState == 2 || confirmed) {
            if (gameSetStep == 0) {
               int row = ListManager.getSelected(key);
               // Confirming a row cycles its option and wraps to 0; e.g. with 3 options the choice
               // goes 0, 1, 2, 0.
               if (gameSetChoices[row] < settingOptions[row].length - 1) {
                  ++gameSetChoices[row];
               } else {
                  gameSetChoices[row] = 0;
               }
            } else if (gameSetStep == 1) {
               byte button = MenuManager.getSelected(key);
               if (button == 0) {
                  int music;
                  // Music is restarted or stopped only when setting 2 actually changed, before the
                  // new values are written.
                  if (CopyerList.getSetting(2) != (music = gameSetChoices[2])) {
                     if (music == 1) {
                        MusicPlayer.reset();
                     } else {
                        MusicPlayer.stopMusic();
                     }
                  }

                  for(int i = 0; i < 13; ++i) {
                     CopyerList.setSetting(i, gameSetChoices[i]);
                  }

                  CopyerList.saveSettings();
                  MenuManager.removeMenu(key, true);
                  return 1;
               }

               // Button 1 opens the confirm dialog and switches to mode 1, where the list is
               // neither updated nor drawn.
               if (button == 1) {
                  GameScreen.showDialog(LocaleStrings.localize(1545, "di_\u8bf4\u660e\u8d44\u6e90\u66f4\u65b0", (String[][])null), (short)-1, null, 1);
                  MenuManager.setSelected("illu", 1);
                  gameSetMode = 1;
               } else if (button == 2) {
                  MenuManager.removeMenu(key, true);
                  return 0;
               }
            }
         }
      } else {
         int dialogResult;
         if (gameSetMode == 1) {
            // Confirming clears all stores, resets the display and shows a follow-up message while
            // staying in mode 1; declining returns to the list.
            if ((dialogResult = GameScreen.pollConfirmDialog()) == 1) {
               CopyerList.clearAllStores();
               ThreadUtil.exitApp();
               GameScreen.showDialog(LocaleStrings.localize(1544, "di_\u8bf4\u660e\u6062\u590d\u8bbe\u7f6e", (String[][])null), (short)-1, null, 1);
            } else if (dialogResult == 0) {
               gameSetMode = 0;
            }
         }
      }

      return -1;
   }

   public static void drawGameSettings() {
      if (gameSetMode == 0) {
         GameScreen.showMessageId((short)2910);
         String key = "gameset";
         MenuManager.renderMenu("gameset", gameSetStep == 1, true);
         short listX = ListManager.getList(key)[0];
         short listY = ListManager.getList(key)[1];
         short listWidth = ListManager.getList(key)[2];
         short listHeight = ListManager.getList(key)[3];
         ListManager.drawList(key, listX + listWidth + 2, listY, listHeight);
         short scroll = ListManager.getList(key)[4];
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(listX, listY, listWidth, listHeight);

         int offset;
         for(int row = 0; row < ListManager.getItemCount(key); ++row) {
            // Draws only rows that overlap the visible area: the bottom of a 30-pixel row must be
            // below the top and its top must not be past the bottom.
            if ((offset = ListManager.getItemOffset(key, row)) + 30 - scroll > 0 && offset - scroll <= listHeight) {
               boolean highlighted = ListManager.getSelected(key) == row && gameSetStep == 0;
               TipPanel.drawWindow(5, listX, listY + offset - scroll, listWidth, 30);
               int rowY = listY - scroll + offset;
               UiDraw.drawText(settingLabels[row], listX + 5, rowY + (30 - textHeight) / 2, 0, highlighted ? 8321219 : GameScreen.palette[2]);
               // The value is shown in brackets and right-aligned 10 pixels inside the list.
               UiDraw.drawText(new StringBuffer().append("[").append(settingOptions[row][gameSetChoices[row]]).append("]").toString(), listX + listWidth - UiDraw.stringWidth(new StringBuffer().append("[").append(settingOptions[row][gameSetChoices[row]]).append("]").toString()) - 10, rowY + (30 - textHeight) / 2, 0, highlighted ? 16383799 : GameScreen.palette[2]);
               if (highlighted) {
                  // The highlight frame extends 2 pixels past each side and 3 pixels above the
                  // row.
                  TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scroll, listWidth + 4, 36);
               }
            }
         }

         // Restores the clip saved before the rows, so later drawing is not limited to the list.
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         TipPanel.drawTextPanel(listX + 2, listY + listHeight + 5, 10, listWidth + 15, "", false);
      } else if (gameSetMode == 1) {
         GameScreen.drawMessage();
      }

   }

/*
 * Builds, draws and handles input for the screens around login, all as static methods over shared
 * static state: the account menu, account binding, password change, help list, icon selection,
 * country list and country detail. Each init method sets mode, deletes and recreates a named menu
 * group, registers its commands in CommandQueue and places them with MenuManager. The draw methods
 * read those positions back with getItemX/getItemY and the sizes with getCooldown/getDuration.
 * Server replies are read from DataReader streams and routed through selectItem. Country data is
 * loaded into parallel [group][row] arrays and then shown by the list and detail screens.
 */

	// 初始化账号管理菜单
	private static void initAccountPanel() {
		// The back button uses button1Height and the others button2Height, so both frame heights
		// are read up front.
		mode = 8;
		bindingIndex = (short) (screenWidth / 2);
		int button1Height = TipPanel.getFrameHeight(0);
		int button2Height = TipPanel.getFrameHeight(1);
		// Centers the first three buttons vertically. With height 320 and button2Height 30: (320 -
		// 40 * 3) / 2 = 100, so the buttons sit at y 100, 140 and 180.
		int startY = (screenHeight - (button2Height + 10) * (bindCodes.length - 1)) / 2;
		// Removing the group before re-adding it keeps repeated calls from stacking duplicate
		// items.
		MenuManager.removeMenu(accMenuKey, true);
		MenuManager.addGroup(accMenuKey);
		for (int i = 0; i < bindCodes.length; i++) {
			String itemName = "accCmd" + i;
			CommandQueue.addPositionedCommand(itemName, i == 3 ? 1 : 0, bindCodes[i], bindCodes[i], bindingButtons[i],
					bindingIndex);
			if (i == 3) {
				// The back button sits 20 px above the bottom edge rather than in the centered
				// column.
				MenuManager.addItemAt(accMenuKey, itemName, (screenWidth - bindingIndex) / 2,
						screenHeight - 20 - button1Height);
			} else {
				MenuManager.addItemAt(accMenuKey, itemName, (screenWidth - bindingIndex) / 2,
						startY + i * (button2Height + 10));
			}
		}
	}

	// 绘制账号绑定界面
	private static void initBindPanel() {
		drawBackground();
		MenuManager.renderMenu(bindingKey, true, false);
		// Only the three input rows are drawn by hand. The buttons come from renderMenu above.
		for (int i = 0; i < 3; i++) {
			int x = MenuManager.getItemX(bindingKey, bindItemNames[i]);
			int y = MenuManager.getItemY(bindingKey, bindItemNames[i]);
			int width = CommandQueue.getCooldown(bindItemNames[i]);
			int height = CommandQueue.getDuration(bindItemNames[i]);
			short iconId = labelIds[i];
			String text = "";
			if (i == 0) {
				text = bindAccount;
			} else if (i == 1) {
				// Masks any non-empty password with a fixed-length string, so its length is not
				// shown.
				text = bindPassword.equals("") ? "" : "******";
			} else if (i == 2) {
				text = bindTel;
			}
			// Centers the label icon in the row height, for example (30 - 20) / 2 = 5 px down.
			GameScreen2.drawImage(iconId, x, y + (height - GameScreen2.getTileY(iconId, 0)) / 2, 0);
			// Every field is offset by the width of labelIds[2], not its own label's width, so all
			// three fields line up in one column.
			TipPanel.drawInputField(x + GameScreen2.getTileX(labelIds[2], 0) + 4, y, width, height, text,
					bindChoice == i);
		}
		int textX = MenuManager.getItemX(bindingKey, bindItemNames[0]);
		int width = ThreadUtil.getScreenHeight();
		// The note text starts 20 px below the last button.
		int textY = MenuManager.getItemY(bindingKey, bindItemNames[4]) + 20;
		TipPanel.drawShadowedText("\n" + headerText, textX, textY, textX, textY, outputZ - 30, width / 2, 8708054,
				19736);
		TipPanel.drawOutlinedText(LocaleStrings.localize(1404, "di_绑定说明", null), textX, textY, 16737288, 4851720, 0);
		// The tiled overlay is drawn before the tip, so the tip stays on top of the covered
		// screen.
		if (bindingEnabled) {
			UiDraw.fillTiled(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
			TipPanel.drawTip();
		}
	}

	// 初始化修改密码界面
	private static void initAlterPanel() {
		mode = 10;
		alterChoice = 0;
		// Six px taller than a text line leaves room inside the field frame.
		rowHeight = UiDraw.getFontHeight() + 6;
		int iconWidth = GameScreen2.getTileX(1744, 0);
		int offsetX = originX + 15;
		int offsetY = loginCode + outputW / 10;
		MenuManager.removeMenu(alterPwKey, true);
		MenuManager.addGroup(alterPwKey);
		for (int i = 0; i < 4; i++) {
			String name = alterCmdKey + i;
			// Field width is the window width less a 30 px margin and the icon width. For example
			// 200 - 30 - 20 = 150.
			CommandQueue.addSimpleCommand(name, outputZ - 30 - iconWidth, rowHeight);
			// Fields start iconWidth to the right, leaving the space where drawAlterPanel draws
			// each icon at x minus its width.
			MenuManager.addItemAt(alterPwKey, name, offsetX + iconWidth, offsetY + i * (itemGap + rowHeight));
		}
		int buttonHeight = TipPanel.getFrameHeight(1);
		// Stacks the two buttons upward from 5 px above the bottom edge. With height 320 and
		// button height 30: 320 - 5 - 80 = 235, so they sit at 235 and 275.
		int bottomY = screenHeight - 5 - 2 * (buttonHeight + 10);
		for (int i = 0; i < 2; i++) {
			String name = alterCmdKey + (i + 4);
			CommandQueue.addPositionedCommand(name, 1, alterCodes[i + 4], alterCodes[i + 4], null, bindingIndex);
			MenuManager.addItemAt(alterPwKey, name, (screenWidth - bindingIndex) / 2, bottomY + i * (buttonHeight + 10));
		}
		// Every opening of the screen starts with all four inputs empty.
		alterAccount = "";
		alterTextB = "";
		alterTextC = "";
		alterTextD = "";
		WindowRegistry.clearWindows();
	}

	// 绘制修改密码界面
	private static void drawAlterPanel() {
		drawBackground();
		// The three password inputs are masked whenever they are non-empty. Only the account text
		// is shown as typed.
		String textB = alterTextB.equals("") ? "" : "******";
		String textC = alterTextC.equals("") ? "" : "******";
		String textD = alterTextD.equals("") ? "" : "******";
		String[] inputTexts = new String[] { alterAccount, textB, textC, textD };
		for (int i = 0; i < 4; i++) {
			String name = alterCmdKey + i;
			int x = MenuManager.getItemX(alterPwKey, name);
			int y = MenuManager.getItemY(alterPwKey, name);
			int width = CommandQueue.getCooldown(name);
			int height = CommandQueue.getDuration(name);
			// Each icon sits just left of its field, measured by that icon's own width and
			// centered in the row height.
			GameScreen2.drawImage(alterCodes[i], x - GameScreen2.getTileX(alterCodes[i], 0),
					y + (height - GameScreen2.getTileY(alterCodes[i], 0)) / 2, 0);
			TipPanel.drawInputField(x, y - 4, width, height, inputTexts[i], i == alterChoice);
		}
		MenuManager.renderMenu(alterPwKey, true, true);
	}

	// 初始化帮助列表
	private static void initHelpPanel() {
		mode = 20;
		helpButtonWidth = (short) (screenWidth / 2);
		int button1Height = TipPanel.getFrameHeight(0);
		int button2Height = TipPanel.getFrameHeight(1);
		// Splits the window height into seven equal gaps after seven button heights. With outputW
		// 280 and a button height of 30: (280 - 210) / 7 = 10, so item i sits at loginCode + 10 *
		// (i + 1) + 30 * i.
		int gap = (outputW - button1Height * 7) / 7;
		MenuManager.removeMenu(helpListKey, true);
		MenuManager.addGroup(helpListKey);
		int count = helpCodes.length;
		for (int i = 0; i < count; i++) {
			String name = "helpCmd" + i;
			CommandQueue.addPositionedCommand(name, i == count - 1 ? 1 : 0, helpCodes[i], helpCodes[i], null,
					helpButtonWidth);
			if (i == count - 1) {
				// The last item, the back button, is anchored one gap above the window bottom
				// instead of following the column.
				MenuManager.addItemAt(helpListKey, name, (screenWidth - helpButtonWidth) / 2,
						loginCode + outputW - gap - button2Height);
			} else {
				MenuManager.addItemAt(helpListKey, name, (screenWidth - helpButtonWidth) / 2,
						loginCode + (i + 1) * gap + i * button1Height);
			}
		}
	}

	// 处理创建角色反馈信息
	public static void handleCreatePlayerReply(byte[] data) {
		String streamId = "createPlayer";
		// The reply is read through a fixed stream id, which is closed at the end of the method.
		DataReader.openBytes(data, streamId);
		byte res = DataReader.readByte2(streamId);
		// The message string is read only to move past it. Only the result code decides the
		// outcome.
		DataReader.readUTF2(streamId);
		// Codes 0 to 3 map to items 18 to 21. Any other code, including a negative one, falls to
		// 22.
		if (res == 0) {
			selectItem(18);
		} else if (res == 1) {
			selectItem(19);
		} else if (res == 2) {
			selectItem(20);
		} else if (res == 3) {
			selectItem(21);
		} else {
			selectItem(22);
		}
		DataReader.closeInput(streamId);
	}

	// 绘制图标选择界面
	private static void drawMapPanel() {
		// Centers the background image on the screen.
		GameScreen2.drawImage(1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2,
				(screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
		TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);
		GameScreen2.drawImage(1644, leftArrowX, arrowRowY, 2);
		GameScreen2.drawImage(1644, rightArrowX, arrowRowY, 0);
		int cursor = 0;
		// Draws only the visibleColumns slots starting at scrollOffset. This needs visibleColumns no
		// larger than a coordinate row, and scrollOffset + visibleColumns no larger than the icon
		// arrays.
		for (int j = 0; j < visibleColumns; j++) {
			GameScreen2.drawImage(iconCodesA[scrollOffset + j], coordinates[0][j][0], coordinates[0][j][1], 2);
			// In row A a slot's running index is scrollOffset + j.
			if (0 + j + scrollOffset == selectedCountry) {
				GameScreen2.drawImage(cursorIconId, coordinates[0][j][0], coordinates[0][j][1], 0);
			}
			if (scrollOffset + j == cursorIndex2) {
				TipPanel.drawWindow(3, coordinates[0][j][0] - 3, coordinates[0][j][1] - 3, cellWidth + 6,
						cellHeight + 6);
			}
		}
		// Row B's indices start after all of row A's slots, not just the visible ones. With 4
		// slots per row and scrollOffset 1, the first visible B slot has index 4 + 0 + 1 = 5.
		cursor = cursor + coordinates[0].length;
		for (int j = 0; j < visibleColumns; j++) {
			GameScreen2.drawImage(iconCodesB[j + scrollOffset], coordinates[1][j][0], coordinates[1][j][1], 2);
			if (cursor + j + scrollOffset == selectedCountry) {
				GameScreen2.drawImage(cursorIconId, coordinates[1][j][0], coordinates[1][j][1], 0);
			}
			if (scrollOffset + j + coordinates[0].length == cursorIndex2) {
				TipPanel.drawWindow(3, coordinates[1][j][0] - 3, coordinates[1][j][1] - 3, cellWidth + 6,
						cellHeight + 6);
			}
		}
		// After both rows, cursor is the text field's index. It is then bumped once for each
		// panel, so with 4 + 4 slots the field is 8 and the panels are 9 and 10.
		cursor = cursor + coordinates[1].length;
		GameScreen2.drawImage(1636, coordinates[2][0][0], coordinates[2][0][1], 0);
		TipPanel.drawInputField(coordinates[2][0][0] + GameScreen2.getTileX(1636, 0), coordinates[2][0][1], inputTextWidth,
				inputHeight, iconText, cursorIndex2 == cursor);
		cursor++;
		TipPanel.drawIconPanel(coordinates[3][0][0], coordinates[3][0][1], 1, columnWidth, 1753,
				cursorIndex2 == cursor);
		cursor++;
		TipPanel.drawIconPanel(coordinates[4][0][0], coordinates[4][0][1], 1, columnWidth, 1762,
				cursorIndex2 == cursor);
		short rangeX = coordinates[3][0][0];
		short rangeY = coordinates[3][0][1];
		// The frame for the focused panel is drawn last, sized from iconCoordinates rather than
		// columnWidth.
		if (cursorIndex2 == cursor) {
			TipPanel.drawWindow(3, coordinates[4][0][0] - 3, coordinates[4][0][1] - 3, iconCoordinates[3][0][0] + 6,
					iconCoordinates[3][0][1] + 6);
		} else if (cursorIndex2 == cursor - 1) {
			TipPanel.drawWindow(3, rangeX - 3, rangeY - 3, iconCoordinates[3][0][0] + 6, iconCoordinates[3][0][1] + 6);
		}
	}

	// 初始化国家列表界面
	public static void openCountryList() {
		mode = 32;
		showCountryList((short) 0);
	}

	// 按分组建立国家列表及菜单
	private static void showCountryList(short level) {
		// Mode 0 is the list state; initCountryDetail switches it to 2.
		LoginScreen2.countryMode = 0;
		countryIndex = level;
		// Sized to the chosen group's row count. drawCountryList indexes this by list row, so the
		// two counts must match.
		countryWidths = new short[countryIds[level].length];
		for (int i = 0; i < countryIds[level].length; i++) {
			countryWidths[i] = CityMap.getCountryId(LoginScreen2.countryTitles[level][i]);
		}
		countryRowHeight = 55;
		ListManager.removeList("chooseCountry");
		// Rows are added only if the list was created, one setItemSize call per country with the
		// fixed 55 px height.
		if (ListManager.addList("chooseCountry",
				new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
						(short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - bottomMargin) }) == 0) {
			for (int i = 0; i < countryIds[level].length; i++) {
				ListManager.setItemSize("chooseCountry", countryRowHeight);
			}
		}
		columnWidth = outputZ / 3;
		// The two button widths grow with screen width: 240 px gives 50 and 70, and 480 px gives
		// 60 and 80.
		int button1Height = 40 + 10 * ThreadUtil.getScreenWidth() / 240;
		int button2Height = 60 + 10 * ThreadUtil.getScreenWidth() / 240;
		String[] commandNames = new String[] { "countrylist_change", "countrylist_illu", "countrylist_return" };

		MenuManager.removeMenu("chooseCountry", true);
		CommandQueue.addPositionedCommand(commandNames[0], 8, 3137, 3137, "国家", button2Height);
		CommandQueue.addPositionedCommand(commandNames[1], 8, 3139, 3139, "选国说明", button2Height);
		CommandQueue.addPositionedCommand(commandNames[2], 8, 2547, 2547, "", button1Height);
		if (MenuManager.addGroup("chooseCountry") == 0) {
			// All three buttons share one row near the panel bottom: left edge, screen center and
			// right edge.
			int itemY = TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin;
			MenuManager.addItemAt("chooseCountry", commandNames[0], TipPanel.panelX + 5, itemY);
			MenuManager.addItemAt("chooseCountry", commandNames[1], (ThreadUtil.getScreenWidth() - button2Height) / 2, itemY);
			MenuManager.addItemAt("chooseCountry", commandNames[2], TipPanel.panelX + TipPanel.panelWidth - 5 - button1Height,
					itemY);
		}
		// Focus starts on the list rather than the buttons.
		listMenuFocus = 0;
	}

	// 解析两组国家列表数据
	private static void loadCountryData(String s) {
		// All six arrays are replaced, so data from any earlier load is dropped.
		countryIds = new long[2][];
		countryTitles = new String[2][];
		countryNames = new String[2][];
		countryKings = new String[2][];
		byteGrid = new byte[2][];
		countryCities = new int[2][];
		for (int i = 0; i < 2; i++) {
			// Each group starts with a signed byte count. A negative count makes the array
			// allocations throw NegativeArraySizeException.
			byte b = DataReader.readByte2(s);
			countryIds[i] = new long[b];
			countryTitles[i] = new String[b];
			countryNames[i] = new String[b];
			countryKings[i] = new String[b];
			byteGrid[i] = new byte[b];
			countryCities[i] = new int[b];
			for (int j = 0; j < b; j++) {
				// The read order must match the stream layout: long id, name, title, king, byte,
				// short. The name is read before the title.
				countryIds[i][j] = DataReader.readLong2(s);
				countryNames[i][j] = DataReader.readUTF2(s);
				countryTitles[i][j] = DataReader.readUTF2(s);
				countryKings[i][j] = DataReader.readUTF2(s);
				byteGrid[i][j] = DataReader.readByte2(s);
				countryCities[i][j] = DataReader.readShort2(s);
			}
		}
	}

	// 处理服务器反馈结果
	public static void handleSimpleReply(String streamId) {
		// Only the result byte and the message are consumed. The caller owns opening and closing
		// the stream.
		byte b1 = DataReader.readByte2(streamId);
		DataReader.readUTF2(streamId);
		if (b1 == 0) {
			// On success the game-login payload is queued under 4100 before moving to item 1.
			PacketBatch.addPayload((short) 4100, loadGameLoginData());
			selectItem(1);
		} else {
			selectItem(26);
		}
	}

	// 绘制选择国家列表界面
	private static void drawCountryList() {
		GameScreen2.drawImage(1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2,
				(screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
		TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2872, false);
		TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth,
				TipPanel.panelHeight - TipPanel.getFrameHeight(9));
		// Buttons are drawn focused only while listMenuFocus is 1.
		MenuManager.renderMenu("chooseCountry", listMenuFocus == 1, true);
		short listX = ListManager.getList("chooseCountry")[0];
		short listY = ListManager.getList("chooseCountry")[1];
		short listWidth = ListManager.getList("chooseCountry")[2];
		short listHeight = ListManager.getList("chooseCountry")[3];
		// An empty list draws a placeholder and returns before the scrollbar and clip are touched.
		if (ListManager.getItemCount("chooseCountry") <= 0) {
			TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
			TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0,
					0);
			return;
		}
		ListManager.drawList("chooseCountry", listX + listWidth, listY, listHeight);
		// Spreads element 5 of the list bounds evenly over the items and keeps 3 px between
		// frames. For example 165 / 3 - 3 = 52.
		int itemHeight = ListManager.getList("chooseCountry")[5] / ListManager.getItemCount("chooseCountry") - 3;
		short scrollY = ListManager.getList("chooseCountry")[4];
		// The current clip is saved so it can be restored after the rows are drawn.
		int[] clip = UiDraw.getClip();
		UiDraw.setClip(listX, listY - 3, listWidth, listHeight);
		for (int i = 0; i < ListManager.getItemCount("chooseCountry"); i++) {
			int itemY;
			// 只绘制处于可见区域内的条目
			if ((itemY = ListManager.getItemOffset("chooseCountry", i)) + itemHeight - scrollY > 0
					&& itemY - scrollY <= listHeight) {
				// The row highlight shows only while the list, not the menu, has focus.
				boolean selected = ListManager.getSelected("chooseCountry") == i && listMenuFocus == 0;
				TipPanel.drawWindow(5, listX, listY + itemY - scrollY, listWidth, itemHeight);
				int rowY = listY - scrollY + itemY;
				short flagIcon = TipPanel.pickFrame(countryWidths[i], 0);
				int flagWidth = GameScreen2.getTileX(flagIcon, 0);
				int flagHeight = GameScreen2.getTileY(flagIcon, 0);
				// The flag is centered in the fixed 55 px row. Text lines sit at rowY, rowY + 18
				// and rowY + 34.
				GameScreen2.drawImage(flagIcon, listX + 5, rowY + (countryRowHeight - flagHeight) / 2, 0);
				TipPanel.drawOutlinedText(countryNames[countryIndex][i] + "(" + countryTitles[countryIndex][i] + ")",
						listX + flagWidth + 15, rowY, 8321219, 0, 0);
				TipPanel.drawOutlinedText(LocaleStrings.localize(330, "di_国王", null) + ":"
						+ countryKings[countryIndex][i] + "(" + byteGrid[countryIndex][i]
						+ LocaleStrings.localize(1586, "di_级", null) + ")", listX + flagWidth + 15,
						rowY + countryRowHeight / 3, 3381657, 0, 0);
				TipPanel.drawOutlinedText(LocaleStrings.localize(148, "di_城池", null) + ":"
						+ countryCities[countryIndex][i], listX + flagWidth + 15, rowY + countryRowHeight / 3 + 16,
						3381657, 0, 0);
				if (selected) {
					TipPanel.drawWindow(3, listX - 2, listY + itemY - 3 - scrollY, listWidth + 4, itemHeight + 6);
				}
			}
		}
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
		TipPanel.drawTextPanel(listX, listY + listHeight, 10, listWidth, "", false);
	}

	// 初始化国家详细信息界面
	static void initCountryDetail() {
		// Detail state; pendingAction is reset to -1 in the same step.
		countryMode = 2;
		pendingAction = -1;
		String menuKey = "countrydetail";
		String[] commandNames = { "countrydetail_join", "countrydetail_return", "countrydetail_force" };
		// Scales with width: 360 px gives padding 10 and a button width of 70.
		int padding = 5 * screenWidth / 180;
		int footerHeight = TipPanel.getFrameHeight(8);
		int buttonWidth = 50 + padding * 2;
		panelWidth = (short) (TipPanel.panelWidth - 10);
		detailHeight = (short) (TipPanel.footerY - 15 - footerHeight);
		MenuManager.removeMenu(menuKey, true);
		// 已加入国家时显示更换加入与势力地图
		if (PlayerInfo.getCap() >= 0L) {
			CommandQueue.addPositionedCommand(commandNames[0], 8, 2869, 2869, "更换加入", buttonWidth);
			CommandQueue.addPositionedCommand(commandNames[2], 8, 3616, 3616, "势力地图", buttonWidth);
		} else {
			CommandQueue.addPositionedCommand(commandNames[0], 8, 2851, 2851, "直接加入", buttonWidth);
		}
		CommandQueue.addPositionedCommand(commandNames[1], 8, 2547, 2547, "", buttonWidth);
		if (MenuManager.addGroup(menuKey) == 0) {
			int itemY = TipPanel.panelY + TipPanel.panelHeight - 5 - footerHeight;
			// With three buttons the join button is centered between force on the left and return
			// on the right. Otherwise join takes the left slot.
			if (PlayerInfo.getCap() >= 0L) {
				MenuManager.addItemAt(menuKey, commandNames[2], TipPanel.panelX + 5, itemY);
				MenuManager.addItemAt(menuKey, commandNames[0], (inputDelay - buttonWidth) / 2, itemY);
			} else {
				MenuManager.addItemAt(menuKey, commandNames[0], TipPanel.panelX + 5, itemY);
			}
			MenuManager.addItemAt(menuKey, commandNames[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
					itemY);
		}
		ImageCache.removeEntry(menuKey);
		ImageCache.addEntry(menuKey, new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5),
				panelWidth, detailHeight });
		ListManager.getSelected("chooseCountry");
		int iconHeight = GameScreen2.getTileY(2126, 0);
		String description = CountryScreen.corpAlias;
		// Content height is the flag height, 5 px, eight text lines and the wrapped description.
		// For example 40 + 5 + 8 * 16 + 48 = 221.
		int contentHeight = iconHeight + 5 + 8 * textHeight + TipPanel.measureText(description, panelWidth - 20);
		ImageCache.setSize(menuKey, panelWidth, contentHeight);
		// The detail screen opens with the menu focused, not the scroll panel.
		detailMenuFocus = 1;
	}

	// 处理国家详细信息界面的输入, 返回 1 加入, 0 返回, 2 势力地图, -1 无操作
	static int updateCountryDetail() {
		String menuKey = "countrydetail";
		// Focus goes back to the menu when the panel update returns 2, or while the panel has
		// focus and state entry 3 has reached entry 7. Clearing keys stops the same press from
		// acting twice.
		if (ImageCache.handleDrag("countrydetail", detailMenuFocus == 0 ? 3 : 2) == 2
				|| ImageCache.getEntry(menuKey)[3] >= ImageCache.getEntry(menuKey)[7] && detailMenuFocus == 0) {
			detailMenuFocus = 1;
			WindowRegistry.presentFrame();
		}
		// Key code 1, pressed or held, on the first menu item hands focus to the scroll panel.
		if (detailMenuFocus == 1 && MenuManager.getSelected(menuKey) == 0
				&& (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
			detailMenuFocus = 0;
			WindowRegistry.presentFrame();
		}
		// These two shortcut codes jump to the first or the last menu item and force focus onto
		// the menu.
		if (WindowRegistry.isKeyPressed(131072)) {
			detailMenuFocus = 1;
			TipPanel.markActionTime();
			MenuManager.setSelected(menuKey, 0);
			WindowRegistry.presentFrame();
		} else if (WindowRegistry.isKeyPressed(262144)) {
			detailMenuFocus = 1;
			TipPanel.markActionTime();
			MenuManager.setSelected(menuKey, MenuManager.countItems(menuKey) - 1);
			WindowRegistry.presentFrame();
		}
		String command;
		// Only commands ending in "2" are acted on. The prefix picks 1 for join, 0 for return or 2
		// for the map, and anything else gives -1.
		if ((command = MenuManager.pollSelection(menuKey, detailMenuFocus == 1 ? 3 : 2)).endsWith("2")) {
			String[] commandNames = { "countrydetail_join", "countrydetail_return", "countrydetail_force" };
			if (command.startsWith(commandNames[0])) {
				return 1;
			}
			if (command.startsWith(commandNames[1])) {
				return 0;
			}
			if (command.startsWith(commandNames[2])) {
				return 2;
			}
		}
		return -1;
	}

	// 绘制国家详细信息界面
	static void drawCountryDetail() {
		TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2835, false);
		TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth,
				TipPanel.panelHeight - TipPanel.getFrameHeight(9));
		String menuKey = "countrydetail";
		MenuManager.renderMenu("countrydetail", detailMenuFocus == 1, false);
		int x = TipPanel.panelX + 5;
		int y = TipPanel.contentY + 5;
		TipPanel.drawWindow(5, x, y, panelWidth, detailHeight);
		x += 5;
		y += 5;
		// The flag comes from the detail title, the same way the list derives flags from titles.
		short flagIcon = TipPanel.pickFrame(CityMap.getCountryId(CountryScreen.corpMotto), 0);
		int flagHeight = GameScreen2.getTileY(flagIcon, 0);
		int flagWidth = GameScreen2.getTileX(flagIcon, 0);
		GameScreen2.drawImage(flagIcon, x, y, 0);
		UiDraw.drawText(CountryScreen.corpName + "(" + CountryScreen.corpMotto + ")", x + flagWidth + 5, y + 3, 0,
				16383799);
		UiDraw.drawText(LocaleStrings.localize(330, "di_国王", null) + ":" + CountryScreen.leaderName2,
				x + flagWidth + 5, y + flagHeight / 2, 0, 13421772);
		int textTop = y + (flagHeight + 5);
		TipPanel.drawTextPanel(x, textTop - 2, 10, panelWidth - 10, "", false);
		ImageCache.drawEntry(menuKey, x + panelWidth - 15, textTop + 3, detailHeight - flagHeight - 20);
		int[] clip = UiDraw.getClip();
		// Clips to the text area below the header so scrolled rows don't draw over the flag.
		UiDraw.setClip(x, textTop, panelWidth, detailHeight - flagHeight - 15);
		int clipTop = textTop;
		// Rows move up by the scroll offset held in state entry 5.
		int rowY = textTop - ImageCache.getEntry(menuKey)[5];
		String[] labels = { LocaleStrings.localize(190, "di_规模", null), LocaleStrings.localize(331, "di_效率", null),
				LocaleStrings.localize(332, "di_排名", null), LocaleStrings.localize(1892, "di_标题科技", null),
				LocaleStrings.localize(1891, "di_标题城池数", null) + ":",
				LocaleStrings.localize(1895, "di_标题成员", null) + ":",
				LocaleStrings.localize(1896, "di_标题战功", null) + ":" };
		String[] values = { CountryScreen.armyKey, "" + CountryScreen.corpScore + "%", "" + CountryScreen.corpRank,
				"" + CountryScreen.corpLocation + LocaleStrings.localize(1586, "di_级", null),
				"" + CountryScreen.corpGrade, "" + CountryScreen.corpSize, "" + CountryScreen.corpTime };
		// Labels and values are parallel arrays. Each value is drawn right after its label's
		// width.
		for (int i = 0; i < labels.length; i++) {
			UiDraw.drawText(labels[i], x, rowY + i * textHeight, 0, 3381657);
			UiDraw.drawText(values[i], x + UiDraw.stringWidth(labels[i]), rowY + i * textHeight, 0, 8321219);
		}
		// The description follows directly after the last label row.
		int descY = rowY + values.length * textHeight;
		UiDraw.setColor(3328089);
		UiDraw.getWrappedTextBottom(CountryScreen.corpAlias, x, descY, x, clipTop, panelWidth - 20,
				detailHeight - flagHeight - 15);
		// Restores the clip saved before the scrolled content.
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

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
    private static int menuIndex;
    private static String arInfo;
    /**
     * 0 while the list has focus, 1 while the return button has focus.
     */
    private static byte characterFocus;
    private static boolean gameMenuOpened;
    private static int updateMode;
    static int[][] tableValues;
    static String[][] serverList;

    /**
     * Derives every footer rectangle and the list area from TipPanel's panel geometry. It then
     * either requests a bulletin page or rebuilds the list from data already held.
     */
    private static void layoutPanels() {
        TipPanel.getFrameHeight(9);
        // Splits the width left over after four buttons into three equal gaps; with panelWidth 230
        // and headerHeight2 50 this is (230 - 10 - 200) / 3 = 6.
        int headerHeight = (TipPanel.panelWidth - 10 - 4 * headerHeight2) / 3;
        panelWidth = (short) (TipPanel.panelWidth - 15);
        arrowH = TipPanel.footerY - 15 - buttonMask;
        arrowRL = new short[4];
        // The return button sits 5 px in from the panel's right edge and 5 px above its bottom.
        arrowRL[0] = (short) (TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2);
        arrowRL[1] = (short) (TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask);
        arrowRL[2] = (short) headerHeight2;
        arrowRL[3] = (short) buttonMask;
        menuRL = new short[4];
        menuRL[0] = (short) (TipPanel.panelX + 5);
        menuRL[1] = (short) (TipPanel.contentY + 5);
        menuRL[2] = panelWidth;
        menuRL[3] = (short) (arrowH - 5);
        previewRL = new int[4];
        listRL = new int[4];
        previewRR = new int[4];
        previewRL[0] = TipPanel.panelX + 5;
        previewRL[1] = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonMask;
        previewRL[2] = headerHeight2;
        previewRL[3] = buttonMask;
        // Third slot: two buttons and two gaps past the left margin, so with the numbers above it
        // is panelX + 5 + 100 + 12.
        listRL[0] = TipPanel.panelX + 5 + 2 * headerHeight2 + headerHeight * 2;
        listRL[1] = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonMask;
        listRL[2] = headerHeight2;
        listRL[3] = buttonMask;
        // Second slot, one button and one gap past the left margin, shows the page indicator.
        previewRR[0] = TipPanel.panelX + 5 + headerHeight2 + headerHeight;
        previewRR[1] = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonMask;
        previewRR[2] = headerHeight2;
        previewRR[3] = buttonMask;
        // With the old list gone and no data held, drawActivities finds zero rows and shows its
        // placeholder text until a page arrives.
        ListManager.removeList(activityKey);
        if (activityNames == null) {
            bulletinIndex = 0;
            // With no page chosen the first page is requested; otherwise the current page is
            // fetched again.
            if (currentPage == 0) {
                requestBulletinPage(1);
            } else {
                requestBulletinPage(currentPage);
            }
        } else {
            scrollList();
        }
        // Focus returns to the list.
        bulletinFocus = 0;
    }

    /**
     * Registers the activity list over menuRL with one row per activity. Each row is two text
     * lines tall for the title and time, but at least 50 px, so a lineHeight of 20 gives 40, which
     * is raised to 50.
     */
    private static void scrollList() {
        ListManager.removeList(activityKey);
        int textH = 2 * lineHeight;
        if (textH < 50) {
            textH = 50;
        }
        // Rows are added only when addList returns 0.
        if (ListManager.addList(activityKey, menuRL) == 0) {
            for (int i = 0; i < itemCount; i++) {
                ListManager.setItemSize(activityKey, textH);
            }
        }
    }

    /**
     * Draws either the placeholder text or the visible activity rows, then the four footer
     * controls. bulletinFocus 0 highlights the list, 1 the left button, 2 the page indicator, 3 the
     * third slot and 4 the return button.
     */
    private static void drawActivities() {
        // Chooses between the in-progress text, shown when no data is held, and the empty-list
        // text.
        int loading = activityNames == null ? 1 : 0;
        GameScreen.showMessageId((short) 3499);
        short x = menuRL[0];
        short y = menuRL[1];
        short w = menuRL[2];
        short h = menuRL[3];
        if (ListManager.getItemCount(activityKey) <= 0) {
            TipPanel.drawWindow(5, x, y, w, h);
            TipPanel.drawOutlinedText(loading != 0 ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, y + 10, 8321219, 0, 0);
        } else {
            int panelW = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 20;
            TipPanel.drawTextPanel(x, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonMask - buttonMask / 2, 10, panelW, "", false);
            ListManager.drawList(activityKey, x + w, y, h);
            // Row height is the list's total content height, bounds[5], split evenly over the
            // rows, minus 3 px spacing; 3 rows over 150 px give 47. bounds[4] is the scroll
            // offset.
            int itemH = ListManager.getList(activityKey)[5] / ListManager.getItemCount(activityKey) - 3;
            short scrollY = ListManager.getList(activityKey)[4];
            // The clip is saved here and restored after the loop, so rows scrolled partly out of
            // view are cut at the list edge and later drawing is not clipped.
            int clip[] = UiDraw.getClip();
            UiDraw.setClip(x, y - 3, w, h);
            for (int i = 0; i < ListManager.getItemCount(activityKey); i++) {
                String timeText = "(" + LocaleStrings.localize(121, "di_\u5f00\u59cb\u65f6\u95f4", null) + itemValues[i] + "    " + LocaleStrings.localize(1405, "di_\u7ed3\u675f\u65f6\u95f4", null) + endTimes[i] + ")";
                int itemY;
                // only rows that are visible inside the list area are drawn
                if ((itemY = ListManager.getItemOffset(activityKey, i)) + itemH - scrollY > 0 && itemY - scrollY <= h) {
                    // A row is highlighted only while the list itself holds focus.
                    boolean isSelected = ListManager.getSelected(activityKey) == i && bulletinFocus == 0;
                    TipPanel.drawWindow(5, x, y + itemY - scrollY, w, itemH);
                    int rowY = (y + y + itemH - 2 * lineHeight) / 2;
                    UiDraw.drawText((i + 1) + "\u3001" + activityNames[i], x + 5, rowY + itemY - scrollY, 0, 3381657);
                    // The time line scrolls only on the selected row, and only when it is wider
                    // than the row minus 10 px.
                    ScrollTextManager.showScrollText("ActivityTime" + i, timeText, x + 5, rowY + itemY - scrollY + lineHeight, w - 10, isSelected && w - 10 < UiDraw.stringWidth(timeText), 3328089);
                    if (isSelected) {
                        TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, w + 4, itemH + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipPanel.drawIconPanel(arrowRL[0], arrowRL[1], 8, arrowRL[2], 2547, bulletinFocus == 4);
        TipPanel.drawIconPanel(previewRL[0], previewRL[1], 8, previewRL[2], 2612, bulletinFocus == 1);
        TipPanel.drawIconPanel(listRL[0], listRL[1], 8, listRL[2], 2617, bulletinFocus == 3);
        // Page indicator such as "2/5", current page over total.
        String s = currentPage + "/" + pageCount;
        TipPanel.drawTextPanel(previewRR[0], previewRR[1], 8, previewRR[2], s, bulletinFocus == 2);
    }

    /**
     * Dropping the data makes drawActivities show the in-progress text, and the next layoutPanels
     * requests a page again.
     */
    private static void resetSelection() {
        activityNames = null;
        bulletinIndex = 0;
    }

    /**
     * Builds the detail view: a menu group holding a single return button, and an ImageCache
     * region below a header row, sized to the measured text when text is given.
     */
    private static void showDetailPanel(String s) {
        int detailY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask;
        panelWidth = (short) (TipPanel.panelWidth - 15);
        arrowH = TipPanel.footerY - 15 - buttonMask;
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
        ImageCache.removeEntry(activityDetailKey);
        // The region starts below a header band of colorIndexB + 6 plus a 10 px margin, and its
        // height shrinks by that band and the margins.
        short rect[] = {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + (colorIndexB + 6)), panelWidth, (short) (arrowH - (colorIndexB + 11) - 10)};
        ImageCache.addEntry(activityDetailKey, rect);
        // With null text, arInfo and the region's size are left as they were.
        if (s != null) {
            int textH = TipPanel.measureText(s, panelWidth - 30);
            arInfo = s;
            ImageCache.setSize(activityDetailKey, panelWidth - 10, textH);
        }
        // Each new detail view starts scrolled to the top.
        detailScroll = 0;
    }

    /**
     * Builds the character picker: a return button group and a list of 55 px rows, one per entry
     * of roleIds. Focus goes to the list and the screen background is saved.
     */
    private static void drawCharacterPanel() {
        characterFocus = 0;
        String s = "charators";
        CommandQueue.removeCommand("charators");
        CommandQueue.addPositionedCommand("charators_return", 8, 2547, 2547, "", headerHeight2);
        if (MenuManager.addGroup(s) == 0) {
            MenuManager.addItemAt(s, "charators_return", TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask);
        }
        ListManager.removeList(s);
        short bounds[] = {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - 15 - bottomMargin)};
        // When roleIds is null the list stays empty and renderCharacterList shows the empty-list
        // text.
        if (ListManager.addList(s, bounds) == 0 && roleIds != null) {
            for (int i = 0; i < roleIds.length; i++) {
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
                // The selected row index is used directly as the index into roleIds.
                return roleIds[selected];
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
        // Centers the image: (screenWidth - image width) / 2, and the same for height.
        GameScreen2.drawImage(1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2, (screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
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
        int clip[] = UiDraw.getClip();
        UiDraw.setClip(x, y - 3, w, h);
        for (int i = 0; i < ListManager.getItemCount(s); i++) {
            int itemY;
            if ((itemY = ListManager.getItemOffset(s, i)) + itemH - scrollY > 0 && itemY - scrollY <= h) {
                boolean isSelected = ListManager.getSelected(s) == i && characterFocus == 0;
                TipPanel.drawWindow(5, x, y + itemY - scrollY, w, itemH);
                int rowY = y - scrollY + itemY;
                short face;
                // Text starts 15 px right of the face icon, whatever the icon's width.
                int faceW = GameScreen2.getTileX(face = TipPanel.pickFrame(roleLevels[i], 0), 0);
                GameScreen2.drawImage(face, x + 5, rowY + (itemH - GameScreen2.getTileY(face, 0)) / 2, 0);
                // With a subtitle, the name goes at the row's top and the subtitle at its middle;
                // without one, the name is centered using colorIndexB.
                if (roleStates[i] != null) {
                    TipPanel.drawOutlinedText(levelNames[i] + "(" + roleFlags[i] + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + faceW + 15, rowY, 8321219, 0, 0);
                    TipPanel.drawOutlinedText(roleStates[i] + "(" + roleDescs[i] + ")", x + faceW + 15, rowY + itemH / 2, 3381657, 0, 0);
                } else {
                    TipPanel.drawOutlinedText(levelNames[i] + "(" + roleFlags[i] + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + faceW + 15, rowY + (itemH - colorIndexB) / 2, 8321219, 0, 0);
                }
                if (isSelected) {
                    TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, w + 4, itemH + 6);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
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
        TipPanel.setupMessageBox(left, 50, 200, 130, commands, messageFlags[pendingAction] == 1 ? 40000 : 0, messageFlags[pendingAction]);
    }

    public static void clearSelection() {
        // -1 marks that no action is pending.
        pendingAction = -1;
    }

    public static void setPendingItem(int i) {
        pendingItem = i;
    }

/*
 * Builds and runs the login screen's server picker under the shared key "LoginPartition".
 * setupPartition lays out the panel, the tabs, the server list and two menu buttons.
 * updatePartition reads input each frame and moves focus between the list (0), the menu buttons
 * (1) and the recent-server bar (2); on a confirm it either changes mode, queues a character-info
 * request, or calls enterServer. drawPartition paints the same rectangles that updatePartition
 * hit-tests, and resetPartitionList refills the list whenever the tab changes. setupPartition must
 * run first, because listBounds is only assigned there and drawPartition reads it without a null
 * check.
 */

// Partition and server picker of the login screen: building the panels, handling input each
// frame, drawing the list, and entering the chosen server. Besides the members declared here,
// this code uses these members of the class:
//   private static void computeLayout()
//   private static void restoreAccount()
//   private static void layoutPanels()
//   private static void resetSelection()
//   public static void clearServerData()
//   private static void startResourceUpdate(int, String)
//   public static void selectItem(int)

	/**
     * 构建分区选择面板：分区标签、按钮与服务器列表。
     */
    private static void setupPartition() {
        // Switches the state machine and recomputes layout values before any geometry below is
        // derived.
        GameStateMachine.setState(4);
        computeLayout();
        mode = 28;
        String partition = "LoginPartition";
        barHeight = 28;
        // Height of the tab title image; the list starts this far below the top of the tab area.
        int titleH = GameScreen2.getTileY(1876, 0);
        int panelH = headerHeight;
        int panelW;
        if ((panelW = TipPanel.panelWidth) < 240) panelW = TipPanel.panelWidth;
        // One image-id pair per known tab name, chosen by matching the name below; entry 15 is
        // also the fallback for unmatched names.
        short[][] tabIds = {
            {3464, 3463}, {3450, 3449}, {3460, 3459}, {3470, 3469},
            {3436, 3435}, {3454, 3453}, {3422, 3421}, {3414, 3413},
            {3442, 3441}, {3466, 3465}, {3420, 3419}, {3486, 3485},
            {3404, 3487}, {3482, 3481}, {3484, 3483}, {3448, 3447},
            {3408, 3407}, {3444, 3443}, {3412, 3411}, {3476, 3475},
            {3446, 3445}, {3410, 3409}, {3406, 3405}, {3426, 3425},
            {3428, 3427}, {3452, 3451}, {3438, 3437}, {3474, 3473},
            {3430, 3429}, {3432, 3431}, {3480, 3479}, {3462, 3461},
            {3424, 3423}, {3416, 3415}, {3478, 3477}, {3440, 3439},
            {3458, 3457}, {3418, 3417}, {3456, 3455},
        };
        String[] accountKeys = { "PartitionAccount", "PartitionReturn" };
        short[] returnKeys = { -1, 2547 };
        // Centres the panel horizontally. For example, a screen width of 320 and a panel width of
        // 240 give x 40, and y is 0 because panelH equals headerHeight.
        panelBounds = new short[] {
            (short) ((inputDelay - panelW) / 2),
            (short) ((headerHeight - panelH) / 2), (short) panelW,
            (short) panelH
        };
        // Tab area inset 10 px on each side, starting below a 35 px header plus the recent bar.
        // With panelBounds {40,0,240,320} and barHeight 28 this gives {50,63,220,222}.
        short[] panelRect = {
            (short) (panelBounds[0] + 10),
            (short) (panelBounds[1] + 35 + barHeight),
            (short) (panelBounds[2] - 20),
            (short) (panelBounds[3] - 70 - barHeight)
        };
        // Drops any earlier menu and tab strip under this key so that rebuilding does not stack
        // duplicates.
        MenuManager.removeMenu(partition, true);
        TabStrip.removeTab(partition);
        CommandQueue.addPositionedCommand(accountKeys[0], 8, returnKeys[0], returnKeys[0], "", barWidth);
        CommandQueue.addPositionedCommand(accountKeys[1], 8, returnKeys[1], returnKeys[1], "", headerHeight2);
        // The two buttons are placed only when addGroup returns 0; both sit 3 px below the tab
        // area, with the account button at the left and the return button right-aligned 10 px from
        // the panel edge.
        if (MenuManager.addGroup(partition) == 0) {
            MenuManager.addItemAt(partition, accountKeys[0], (short) (TipPanel.panelX + 10), (short) (panelRect[1] + panelRect[3] + 3));
            MenuManager.addItemAt(partition, accountKeys[1], (short) (TipPanel.panelX + TipPanel.panelWidth - headerHeight2 - 10), (short) (panelRect[1] + panelRect[3] + 3));
        }
        TabStrip.addTab(partition, panelRect);
        // The first tab name is skipped when the first tab has no entries.
        for (int idx = 0; idx < connectNames.length - (mapLabels[0].length <= 0 ? 1 : 0); idx++) {
            String tabName;
            // Names must match exactly; every known name adds its own fixed image pair.
            if ((tabName = connectNames[idx + (mapLabels[0].length <= 0 ? 1 : 0)]).equals("\u63a8\u8350")) TabStrip.addTabItem(partition, tabIds[0], null); else if (tabName.equals("\u5168\u90e8")) TabStrip.addTabItem(partition, tabIds[1], null); else if (tabName.equals("\u53cc\u7ebf")) TabStrip.addTabItem(partition, tabIds[2], null); else if (tabName.equals("\u79fb\u52a8")) TabStrip.addTabItem(partition, tabIds[3], null); else if (tabName.equals("\u8054\u901a")) TabStrip.addTabItem(partition, tabIds[4], null); else if (tabName.equals("\u4e09\u7ebf")) TabStrip.addTabItem(partition, tabIds[5], null); else if (tabName.equals("\u591a\u7ebf")) TabStrip.addTabItem(partition, tabIds[6], null); else if (tabName.equals("\u5317\u65b9")) TabStrip.addTabItem(partition, tabIds[7], null); else 
            if (tabName.equals("\u5357\u65b9")) TabStrip.addTabItem(partition, tabIds[8], null); else 
            if (tabName.equals("\u7f51\u901a")) TabStrip.addTabItem(partition, tabIds[9], null); else 
            if (tabName.equals("\u7535\u4fe1")) TabStrip.addTabItem(partition, tabIds[10], null); else 
            if (tabName.equals("\u6700\u70ed")) TabStrip.addTabItem(partition, tabIds[11], null); else 
            if (tabName.equals("\u6700\u65b0")) TabStrip.addTabItem(partition, tabIds[12], null); else 
            if (tabName.equals("\u6700\u706b")) TabStrip.addTabItem(partition, tabIds[13], null); else 
            if (!tabName.equals("\u6700\u8fd1"))
            	if (tabName.equals("\u5176\u4ed6")) TabStrip.addTabItem(partition, tabIds[15], null);
            	else
            	{
            // The chain continues here, and any name not listed falls through to tabIds[15].
            if (tabName.equals("IOS")) TabStrip.addTabItem(partition, tabIds[16], null); else 
            if (tabName.equals("\u8bfa\u57fa\u4e9a")) TabStrip.addTabItem(partition, tabIds[17], null); else 
            if (tabName.equals("\u5b89\u5353")) TabStrip.addTabItem(partition, tabIds[18], null); else 
            if (tabName.equals("\u667a\u80fd")) TabStrip.addTabItem(partition, tabIds[19], null); else 
            if (tabName.equals("\u666e\u901a")) TabStrip.addTabItem(partition, tabIds[20], null); else 
            if (tabName.equals("IPHONE")) TabStrip.addTabItem(partition, tabIds[21], null); else 
            if (tabName.equals("ANDROID")) TabStrip.addTabItem(partition, tabIds[22], null); else 
            if (tabName.equals("\u6d77\u5916")) TabStrip.addTabItem(partition, tabIds[23], null); else 
            if (tabName.equals("\u97e9\u56fd")) TabStrip.addTabItem(partition, tabIds[24], null); else 
            if (tabName.equals("\u65e5\u672c")) TabStrip.addTabItem(partition, tabIds[25], null); else 
            if (tabName.equals("\u7f8e\u56fd")) TabStrip.addTabItem(partition, tabIds[26], null); else 
            if (tabName.equals("\u8d8a\u5357")) TabStrip.addTabItem(partition, tabIds[27], null); else 
            if (tabName.equals("\u5408\u533a")) TabStrip.addTabItem(partition, tabIds[28], null); else 
            if (tabName.equals("\u6df7\u533a")) TabStrip.addTabItem(partition, tabIds[29], null); else 
            if (tabName.equals("\u7efc\u5408")) TabStrip.addTabItem(partition, tabIds[30], null); else 
            if (tabName.equals("\u6311\u6218")) TabStrip.addTabItem(partition, tabIds[31], null); else 
            if (tabName.equals("\u9ad8\u7ea7")) TabStrip.addTabItem(partition, tabIds[32], null); else 
            if (tabName.equals("\u521d\u7ea7")) TabStrip.addTabItem(partition, tabIds[33], null); else 
            if (tabName.equals("\u4e2d\u7ea7")) TabStrip.addTabItem(partition, tabIds[34], null); else 
            if (tabName.equals("\u514d\u8d39")) TabStrip.addTabItem(partition, tabIds[35], null); else 
            if (tabName.equals("\u6536\u8d39")) TabStrip.addTabItem(partition, tabIds[36], null); else 
            if (tabName.equals("\u9053\u5177")) TabStrip.addTabItem(partition, tabIds[37], null); else 
            if (tabName.equals("\u65f6\u95f4")) TabStrip.addTabItem(partition, tabIds[38], null); else
            	TabStrip.addTabItem(partition, tabIds[15], null);
            	}
        }
        // With panelRect y 63, height 222 and titleH 20, listY is 88 and the list height is
        // 63+222-88-5 = 192.
        int listY = panelRect[1] + titleH + 5;
        listBounds = new short[] {
            (short) (panelRect[0] + 5), (short) listY,
            (short) (panelRect[2] - 10),
            (short) (panelRect[1] + panelRect[3] - listY - 5)
        };
        // The interactive list is the drawn frame shrunk by 3 px at the top and the bottom.
        ListManager.addList(partition, new short[] {
            listBounds[0], (short) (listBounds[1] + 3),
            listBounds[2], (short) (listBounds[3] - 6)
        });
        // -1 differs from any index 1 or higher that updatePartition computes, so the first update
        // sees a tab change and fills the list.
        tabIndex = -1;
        // Initial focus is the recent-server bar.
        focus = 2;
    }

	/**
	 * Handles one frame of input and returns -1 on every path. Focus changes and confirms are read
	 * from the tab strip, the menu, the bar hit-test and the list, in that order; a confirm then
	 * runs the selection block at the end.
	 */
	private static int updatePartition() {
        // Set when the bar's confirm key or a list activation arrives; together with actionState 2
        // it triggers the selection handling.
        int needUpdate = 0;
        String partition = "LoginPartition";
        int actionState;
        // Input is read only when actionState is 0; otherwise the returned state goes straight to
        // the selection check below.
        if ((actionState = TipPanel.getActionState()) == 0) {
            byte prevIndex = tabIndex;
            tabIndex = (byte) TabStrip.getSelectedIndex(partition);
            TabStrip.handleKey(partition, 3);
            byte newIndex;
            // Stores the TabStrip index plus one. For example, TabStrip index 2 gives tabIndex 3;
            // comparing it with prevIndex detects a tab change.
            tabIndex = (byte) ((newIndex = (byte) TabStrip.getSelectedIndex(partition)) + 1);
            if (prevIndex == tabIndex) {
                // These two keys jump the focus to the first or the last menu button.
                if (WindowRegistry.isKeyPressed(131072)) {
                    focus = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(partition, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    focus = 1;
                    TipPanel.markActionTime();
                    // The slot before firstFreeSlot is the last button in use.
                    MenuManager.setSelected(partition, MenuManager.firstFreeSlot(partition) - 1);
                    WindowRegistry.clearInput();
                } else {
                    if (focus == 1) {
                        // With the menu focused, key 2 on the last button is swallowed. Key 1 on
                        // the first button leaves the menu, going to the list when it has rows and
                        // to the bar otherwise.
                        if (!WindowRegistry.isKeyHeld(2) && !WindowRegistry.isKeyPressed(2) || MenuManager.getSelected(partition) != MenuManager.firstFreeSlot(partition) - 1) {
                            if ((WindowRegistry.isKeyHeld(1) || WindowRegistry.isKeyPressed(1)) && MenuManager.getSelected(partition) == 0) {
                                if (ListManager.getItemCount(partition) <= 0) focus = 2; else focus = 0;
                                WindowRegistry.clearInput();
                                return -1;
                            }
                        } else WindowRegistry.clearInput();
                    } else if (focus == 2) {
                        // From the bar, key 2 moves to the list, or to the menu when the list is
                        // empty.
                        if (WindowRegistry.isKeyHeld(2)) {
                            if (ListManager.getItemCount(partition) <= 0) focus = 1; else focus = 0;
                            WindowRegistry.clearInput();
                            return -1;
                        }
                        if (WindowRegistry.isKeyHeld(65536)) {
                            needUpdate = 1;
                            WindowRegistry.clearInput();
                        }
                    }
                    String pollResult;
                    // A poll result ending in "2" counts as activating the selected button; one
                    // ending in "1" moves focus to the menu and ends the frame.
                    if ((pollResult = MenuManager.pollSelection(partition, (focus == 1) ? 3 : 2)).endsWith("2")) actionState = 2; else if (pollResult.endsWith("1")) {
                        focus = 1;
                        WindowRegistry.clearInput();
                        return -1;
                    }
                    if (panelBounds == null) {
                        int screenHeight = headerHeight;
                        int panelW;
                        if ((panelW = TipPanel.panelWidth) < 240) panelW = TipPanel.panelWidth;
                        panelBounds = new short[] {
                            (short) ((inputDelay - panelW) / 2),
                            (short) ((headerHeight - screenHeight) / 2),
                            (short) panelW, (short) screenHeight
                        };
                    }
                    int rowH = TipPanel.getFrameHeight(12);
                    // Same rectangle that drawPartition draws for the recent bar; a true result
                    // moves focus there.
                    if (WindowRegistry.fillRect(1, panelBounds[0] + 10, panelBounds[1] + 10 + rowH + 1, panelBounds[2] - 20, barHeight)) {
                        focus = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    }
                    int inputResult = ListManager.handleInput(partition, (focus == 0) ? 3 : 2);
                    // List results are read only when the list has rows: 10000 or more activates a
                    // row, a value equal to the row count moves focus down to the menu, -1 moves
                    // it up to the bar, and -100 or less keeps focus on the list.
                    if (ListManager.getItemCount(partition) != 0) if (inputResult >= 10000) {
                        focus = 0;
                        needUpdate = 1;
                    } else if (inputResult == ListManager.getItemCount(partition)) {
                        ListManager.getItemCount(partition);
                        focus = 1;
                        WindowRegistry.clearInput();
                    } else if (inputResult == -1) {
                        focus = 2;
                        WindowRegistry.clearInput();
                    } else if (inputResult <= -100) focus = 0;
                }
            } else {
                // Tab changed: request the server lists once, then rebuild the list.
                if (flagBytes[tabIndex] < 0) {
                    String typeList = "";
                    for (int idx = 3; idx < flagBytes.length; idx++) {
                        flagBytes[idx] = 100;
                        typeList = new StringBuffer().append(typeList).append(categories[idx]).append((idx != flagBytes.length - 1) ? "," : "").toString();
                    }
                    // One request covers all those tabs at once.
                    PassportSession.queueRequest(9, new StringBuffer()
                    .append("common/area/type.action?session=")
                    .append(PassportSession.getAccountName())
                    .append("&channelId=")
                    .append(AppConfig.getChannelNum())
                    .append("&gameKey=")
                    .append("diwang.sanguo")
                    .append("&typeId=")
                    .append(typeList)
                    .append("&target=11,12,13,14,15,16,17,18,19,20,21,91")
                    .toString());
                }
                // Rebuilds the list on every tab change, whether or not a request was sent.
                resetPartitionList();
            }
        }
        // For menu focus, button 0 switches to mode 50 at page 1, and button 1 restores the
        // account and clears server data.
        if (actionState == 2 || needUpdate != 0) if (focus == 1) {
            byte menuState;
            if ((menuState = MenuManager.getSelected("LoginPartition")) == 0) {
                mode = 50;
                currentPage = 1;
                resetSelection();
                layoutPanels();
            } else if (menuState == 1) {
                restoreAccount();
                clearServerData();
            }
        } else if (focus == 0 || focus == 2) {
            Object placeholder1 = null, placeholder2 = null, placeholder3 = null, placeholder4 = null, placeholder5 = null;
            int hitIndex = 0, hitCount = 0, hitFlag = 0, selIdx = ListManager.getSelected("LoginPartition");
            String mapKey;
            int load;
            int serverId;
            String bannerLabel;
            String menuTip;
            String[] texts;
            byte level;
            String iconName;
            // The bar always stands for entry [0][0] and does nothing when tab 0 has no names.
            if (focus == 2) {
                if (bannerTexts == null || bannerTexts[0] == null || bannerTexts[0].length == 0) return -1;
                mapKey = mapKeys[0][0];
                load = serverLoads[0][0];
                serverId = intTable[0][0];
                bannerLabel = bannerLabels[0][0];
                menuTip = menuTips[0][0];
                texts = layoutTexts[0][0];
                level = serverLevels[0][0];
                iconName = serverIcons[0][0];
            } else {
                mapKey = mapKeys[tabIndex][selIdx];
                load = serverLoads[tabIndex][selIdx];
                serverId = intTable[tabIndex][selIdx];
                bannerLabel = bannerLabels[tabIndex][selIdx];
                menuTip = menuTips[tabIndex][selIdx];
                texts = layoutTexts[tabIndex][selIdx];
                level = serverLevels[tabIndex][selIdx];
                iconName = serverIcons[tabIndex][selIdx];
               }
            String platform = menuTip;
            // platformId and clientId are stored before branching, so they are already set on all
            // three paths below.
            ServerConfig.platformId = menuTip;
            String clientId = iconName;
            ServerConfig.clientId = iconName;
            // A server version above the stored one goes to selectItem(29). Status 0 takes the
            // character-info path with request 101 and keeps the key in roleName. Any other status
            // enters the server, passing intTable's value rather than the load.
            if (load > ServerConfig.getStoredVersion()) selectItem(29); else if (level == 0) {
                String extra = bannerLabel;
                ServerConfig.extraParam = bannerLabel;
                TipPanel.showInfoDialog(LocaleStrings.localize(1465, "di_\u8054\u7f51\u8f6c\u670d\u89d2\u8272", null));
                String serverKey = mapKey;
                roleName = mapKey;
                PassportSession.queueRequest(101, new StringBuffer().append("/getCharacterInfo?session=").append(PassportSession.getAccountName()).append("&channel=").append(AppConfig.getChannelNum()).append("&serverKey=").append(serverKey).toString());
            } else enterServer(serverId, bannerLabel, menuTip, texts, level);
        }
        return -1;
    }

	/**
	 * Applies a server's settings and then, by kind, either selects a fixed item, offers a version
	 * update, or opens the server and starts the resource update (mode 40). argList needs at least
	 * two entries on the last path.
	 */
	private static void enterServer(int serverId, String bannerLabel, String menuTip, String[] argList, int kind) {
        String platform = menuTip;
        ServerConfig.platformId = menuTip;
        ServerConfig.setServerBase(bannerLabel);
        ServerConfig.setConnectTimeout(serverId);
        // With fewer than three arguments, basePath keeps its previous value.
        if (argList.length >= 3) CopyerList.basePath = new StringBuffer().append(argList[2]).append("COMScript/").toString();
        // Kinds 0, 1 and 2 map to items 32, 33 and 34 and stop. Other kinds compare serverId with
        // the stored version, and only when enough time has passed since gameDate.
        if (kind == 0) selectItem(32); else if (kind == 1) selectItem(33); else if (kind == 2) selectItem(34); else if (serverId > ServerConfig.getStoredVersion() && GameStateMachine.getElapsed() - CopyerList.gameDate >= 604800000L) {
            // Offer the update at most once a week.
            CopyerList.setGameDate(GameStateMachine.getElapsed());
            // Two mother-id prefixes keep the current mode; all others switch to mode 53.
            if (!AppConfig.getMotherId().startsWith("tiantian") && !AppConfig.getMotherId().startsWith("GBL")) mode = 53;
            String[] actions = { "update", TipPanel.returnKey };
            short[] actionKeys = { 3295, 2547 };
            String[] actionLabels = { "\u7248\u672c\u66f4\u65b0", "\u8fd4\u56de" };
            String curVer;
            String title;
            // The dialog text carries the current full version and serverId as the newest version.
            TipPanel.openDialog(title = LocaleStrings.localize(1515, "re_\u63d0\u793a\u66f4\u6700\u65b0\u7248", new String[][] { { "\u5f53\u524d\u7248\u672c", curVer = AppConfig.getFullVersion() }, { "\u6700\u65b0\u7248\u672c", new StringBuffer().append("").append(serverId).toString() } }), actions, actionKeys, actionLabels, 0);
            TipPanel.setTipPending(true);
            // Keeps the arguments until the dialog is answered.
            pendingArgs = argList;
        } else {
            GameScreen2.openDialog(
              ServerConfig.platformId, argList[0], 5120);
            // The palette comes from cacheSizes, indexed by setting 4.
            GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
            startResourceUpdate(0, argList[1]);
            mode = 40;
        }
    }

	/**
	 * Paints the panel, the tabs, the recent-server bar, the server list (or a status message),
	 * the menu and the account-button number, using the same geometry as the input code.
	 */
	private static void drawPartition() {
        // Restores the backup saved by resetPartitionList; it is cancelled at the end of this
        // frame.
        if (busy) GameScreen.restoreScreenBackup();
        String partition = "LoginPartition";
        GameScreen2.drawImage(1622, (inputDelay - GameScreen2.getTileX(1622, 0)) / 2, (headerHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
        TipPanel.drawWindow(1, (inputDelay - TipPanel.panelWidth) / 2, 0, TipPanel.panelWidth, headerHeight);
        TabStrip.paintTab(partition);
        TipPanel.drawWindow(5, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
        if (panelBounds == null) {
            int screenH = headerHeight;
            int panelW;
            if ((panelW = TipPanel.panelWidth) < 240) panelW = TipPanel.panelWidth;
            panelBounds = new short[] {
                (short) ((inputDelay - panelW) / 2),
                (short) ((headerHeight - screenH) / 2), (short) panelW,
                (short) screenH
            };
        }
        int rowH = TipPanel.getFrameHeight(12);
        TipPanel.drawTextPanel(panelBounds[0] + 10, panelBounds[1] + 10, 12, panelBounds[2] - 20, "", false);
        GameScreen2.drawImage(1700, panelBounds[0] + 15, panelBounds[1] + 10 + (rowH - GameScreen2.getTileY(1700, 0)) / 2, 0);
        TipPanel.drawWindow(5, panelBounds[0] + 10, panelBounds[1] + 10 + rowH + 1, panelBounds[2] - 20, barHeight);
        // Focus frame drawn 2 px left and 3 px above the bar and 6 px larger in each dimension.
        if (focus == 2) TipPanel.drawWindow(3, panelBounds[0] + 10 - 2, panelBounds[1] + 10 + rowH + 1 - 3, panelBounds[2] - 20 + 6, barHeight + 6);
        if (bannerTexts != null && bannerTexts[0] != null && bannerTexts[0].length != 0) {
            // While a backup exists the name is drawn statically; otherwise it scrolls only when
            // the bar is focused and the name is wider than the space.
            if (GameScreen.backupTaken) UiDraw.drawText(bannerTexts[0][0], panelBounds[0] + 10 + 10, panelBounds[1] + 10 + rowH + 1 + (25 - lineHeight) / 2, 0, 8321219); else ScrollTextManager.showScrollText("ServerRecentlyName", bannerTexts[0][0], panelBounds[0] + 10 + 10, panelBounds[1] + 10 + rowH + 1 + (25 - lineHeight) / 2, panelBounds[2] - 20 - 10, focus == 2 && UiDraw.stringWidth(bannerTexts[0][0]) > panelBounds[2] - 20 - 10, 8321219);
            String name;
            // Status label right-aligned 5 px inside the text area. With panel x 40 and width 240,
            // the area starts at 60 and is 210 wide, so the label ends at 265.
            TipPanel.drawOutlinedText(name = helpTexts2[serverLevels[0][0]], panelBounds[0] + 10 + 10 + (panelBounds[2] - 20 - 10) - 5 - UiDraw.stringWidth(name), panelBounds[1] + 10 + rowH + 1 + (25 - lineHeight) / 2, iconColors[serverLevels[0][0]], 0, 0);
        } else TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), panelBounds[0] + 10 + 10, panelBounds[1] + 10 + rowH + 1 + (28 - lineHeight) / 2, 8321219, 0, 0);
        if (ListManager.getItemCount(partition) <= 0) {
            // Clamps the initial -1 before it is used as an array index.
            if (tabIndex == -1) tabIndex = 0;
            byte flag = flagBytes[tabIndex];
            Object placeholder = null;
            String msg;
            // Flag 0 and flag 100 each have their own message; any other value shows the third
            // message.
            if (flag == 0) msg = LocaleStrings.localize(1440, "di_\u65e0\u670d\u4fe1\u606f", null); else if (flag == 100) msg = LocaleStrings.localize(1441, "di_\u670d\u52a1\u5668\u5217", null); else msg = LocaleStrings.localize(1442, "di_\u670d\u5217\u5931\u8d25", null);
            TipPanel.drawOutlinedText(msg, listBounds[0] + 10, listBounds[1] + 5, 8321219, 0, 0);
        } else {
            if (tabIndex == -1) tabIndex = 0;
            ListManager.drawList(partition, listBounds[0] + listBounds[2] - 10, listBounds[1] + 7, listBounds[3] - 14);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listBounds[0], listBounds[1], listBounds[2], listBounds[3] - 6);
            // Slot 4 is taken as the scroll offset, and slot 5 divided by the row count, minus 3,
            // gives the row height. For example, 150 over 5 rows gives 27.
            short firstOffset = ListManager.getList(partition)[4];
            int itemH = ListManager.getList(partition)[5] / ListManager.getItemCount(partition) - 3;
            int textW = listBounds[2] - UiDraw.stringWidth(helpTexts2[0]) - 30;
            int rightX = listBounds[2] - 15;
            int leftX = listBounds[0] + 3;
            int topY = listBounds[1] + 3;
            for (int idx = 0; idx < ListManager.getItemCount(partition); idx++) {
                int itemY;
                // Skips rows that lie entirely outside the visible range.
                if ((itemY = ListManager.getItemOffset(partition, idx) - firstOffset) + itemH <= 0 || itemY > listBounds[1] + listBounds[3]) continue;
                int selected = (ListManager.getSelected(partition) == idx && focus == 0) ? 1 : 0;
                // Tab 0 is padded to three rows by resetPartitionList; the padding rows show the
                // placeholder text.
                if (tabIndex == 0 && idx >= bannerTexts[tabIndex].length) TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), leftX + 5, topY + itemY + (itemH - textHeight) / 2, 8321219, 0, 0); else {
                    // Each row has its own scroll key, so rows scroll independently.
                    if (GameScreen.backupTaken) UiDraw.drawText(bannerTexts[tabIndex][idx], leftX + 5, topY + itemY + (itemH - textHeight) / 2, 0, 8321219); else ScrollTextManager.showScrollText(new StringBuffer().append("targetName").append(idx).toString(), bannerTexts[tabIndex][idx], leftX + 5, topY + itemY + (itemH - textHeight) / 2, textW, selected != 0 && UiDraw.stringWidth(bannerTexts[tabIndex][idx]) > textW, 8321219);
                    String label;
                    TipPanel.drawOutlinedText(label = helpTexts2[serverLevels[tabIndex][idx]], leftX + rightX - 5 - UiDraw.stringWidth(label), topY + itemY + (itemH - textHeight) / 2, iconColors[serverLevels[tabIndex][idx]], 0, 0);
                }
                // Separator drawn 25 px below the row top, matching the 25 px row size.
                TipPanel.drawTextPanel(leftX + 5, topY + itemY + 25, 10, rightX - 10, "", false);
                if (selected != 0) TipPanel.drawWindow(3, leftX - 2, topY + itemY - 3, rightX + 6, itemH + 9);
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        MenuManager.renderMenu(partition, focus == 1, true);
        int digitUnit = TipPanel.getDigitUnit(5);
        int digitHeight = TipPanel.getDigitHeight(5);
        // Vertically centres image 2788 inside the button height; the digits below are centred the
        // same way.
        int digitTop =  (buttonMask - GameScreen2.getTileY(2788, 0)) / 2;
        int menuX = MenuManager.getItemX(partition, "PartitionAccount");
        int menuY = MenuManager.getItemY(partition, "PartitionAccount");
        GameScreen2.drawImage(2788, menuX + (barWidth - digitUnit * 4 - GameScreen2
        		.getTileX(2788, 0)) / 2, menuY + digitTop, 0);
        int digitY =  (buttonMask - digitHeight) / 2;
        // Glyph 14, the number, then glyph 15 fill the right four digit widths of the account
        // button.
        TipPanel.drawDigit(14, 5, menuX + barWidth - digitUnit * 4, menuY +digitY);
        TipPanel.drawNumber(5, loginExtraValue, -1, menuX + barWidth - digitUnit * 3, menuY + digitY, true);
        TipPanel.drawDigit(15, 5, menuX + barWidth - digitUnit * 2, menuY + digitY);
        // The backup lasts only this one frame.
        if (busy) {
            busy = false;
            GameScreen.cancelBackup();
        }
    }

	/**
	 * Clears and refills the list for the current tab, saving a screen backup so the next draw
	 * starts from it.
	 */
	private static void resetPartitionList() {
        busy = true;
        GameScreen.saveScreenBackup(true);
        String partition = "LoginPartition";
        ListManager.removeItems("LoginPartition");
        int count = mapLabels[tabIndex].length;
        // Tab 0 with one or two entries is padded to three rows; for example, 2 entries give 3
        // rows.
        if (tabIndex == 0 && mapLabels[tabIndex].length < 3 && mapLabels[tabIndex].length > 0) count = 3;
        // An empty tab moves focus to the bar.
        if (count == 0) focus = 2;
        for (int idx = 0; idx < count; idx++) ListManager.setItemSize(partition, 25);
        ListManager.selectItem(partition, 0);
    }

	/**
	 * Switches to mode 58 at activation step 4, shows the target dialog, and hides the tip.
	 */
	private static void enterLoginScreen(String target) {
        mode = 58;
        activationStep = 4;
        TipPanel.showDialog(target, 0);
        TipPanel.setTipPending(false);
        TipPanel.setTipVisible(false);
    }

/*
 * Runs a set of login-flow screens: a server-transfer panel, an activation-code panel,
 * registration requests and their results, and the parsing of the login reply into server tables.
 * handleLoginResponse splits the reply into groups and servers and fills parallel static arrays
 * indexed [group][slot], where the same slot in every array describes the same server.
 * stepChallenge is polled once per frame and steps through activationStep; drawChallengePanel
 * paints the same state. Both read group 2 of the server tables through listServerIndices. All
 * state is static, so it persists between frames and between screens.
 */
	private static int retryCount;
	private static int loginStep;

	/**
	 * Advances the challenge flow by one frame. It returns -1 while the flow should stay open. It
	 * returns 0 when the flow should close: when no reward time exists, when the move request is
	 * sent, or after step 4's failure tip or cancel.
	 */
	private static int stepChallenge() {
		if (activationStep == 0) {
			String groupName = "ChallengeOneCom";
			int confirmed = 0;
			int inputState = TipPanel.getActionState();
			// Focus is read here, before the key handling below can change it, so the action
			// chosen later uses the focus from the start of the frame.
			byte focus = MenuManager.getSelected(groupName);
			int action;
			// The labelled block lets a button result ending in "1" skip the list handling and the
			// confirm logic, leaving the action at -1.
			handleInput: {
				if (inputState == 0) {
					// While the buttons have focus and the first button is focused, key code 1
					// returns focus to the list.
					if (challengeFlag == 1 && MenuManager.getSelected(groupName) == 0) {
						if (WindowRegistry.isKeyPressed(1)) {
							challengeFlag = 0;
							WindowRegistry.clearInput();
						}
					}
					// Key 262144 moves focus to the last button; key 131072 moves it to the first
					// button and hands focus to the button row.
					if (WindowRegistry.isKeyPressed(262144)) {
						MenuManager.setSelected(groupName, MenuManager.countItems(groupName) - 1);
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}
					if (WindowRegistry.isKeyPressed(131072)) {
						MenuManager.setSelected(groupName, 0);
						challengeFlag = 1;
						TipPanel.markActionTime();
						WindowRegistry.clearInput();
					}
					String result;
					// The button group is handled in mode 3 when it has focus and in mode 2
					// otherwise. A result ending in "2" confirms; a result ending in "1" gives
					// focus to the buttons and ends the frame.
					if ((result = MenuManager.pollSelection(groupName, challengeFlag == 1 ? 3 : 2)).endsWith("2")) {
						confirmed = 1;
						WindowRegistry.clearInput();
					} else if (result.endsWith("1")) {
						challengeFlag = 1;
						WindowRegistry.clearInput();
						action = -1;
						break handleInput;
					}
					int listResult;
					// An empty list never keeps focus. A list result equal to the item count while
					// the list has focus passes focus to the buttons. A result of -100 or lower
					// returns focus to the list. A result of 10000 or higher confirms the selected
					// row.
					if (ListManager.getItemCount(groupName) > 0 || challengeFlag != 0) {
						if ((listResult = ListManager.handleInput(groupName, challengeFlag == 0 ? 3 : 2)) == ListManager.getItemCount(groupName)
								&& challengeFlag == 0) {
							challengeFlag = 1;
							WindowRegistry.clearInput();
						} else if (listResult <= -100) {
							challengeFlag = 0;
						} else if (listResult >= 10000) {
							challengeFlag = 0;
							confirmed = 1;
						}
					} else {
						challengeFlag = 1;
					}
				}
				// A confirm decides the action. With the list focused, the transfer dialog for the
				// selected row opens and the flow moves to step 3. With the buttons focused, focus
				// 1 becomes action 0 and focus 0 becomes action 1.
				if (inputState == 2 || confirmed != 0) {
					if (challengeFlag == 0) {
						int selected;
						opponentName = mapKeys[2][listServerIndices[selected = ListManager.getSelected(groupName)]];
						TipPanel.showDialog(LocaleStrings.localize(1726, "re_\u63d0\u793a\u786e\u5b9a\u8f6c\u5165\u65b0\u670d", new String[][]{{"\u670d\u52a1\u5668\u540d",
								bannerTexts[2][listServerIndices[selected]]}}), 0);
						activationStep = 3;
						action = -1;
					} else if (challengeFlag == 1) {
						if (focus == 1) {
							action = 0;
						} else if (focus == 0) {
							action = 1;
						} else {
							action = -1;
						}
					} else {
						action = -1;
					}
				} else {
					action = -1;
				}
			}
			// Action 0 rebuilds the panel through step 1. Action 1 opens pendingUrl and waits in
			// step 2, or, when no URL is set, sends request 103 and shows a waiting message.
			if (action == 0) {
				activationStep = 1;
			} else if (action == 1) {
				if (pendingUrl != null && !pendingUrl.equals("")) {
					activationStep = 2;
					CountryScreen.initIlluPanel(pendingUrl);
				} else {
					PassportSession.queueRequest(103, "/instruction");
					TipPanel.showInfoDialog(LocaleStrings.localize(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", null));
				}
			}
		} else if (activationStep == 1) {
			long target;
			// A result of 0 closes the flow. A negative result leaves the flow in step 1, so it is
			// asked again on the next frame.
			if ((target = updateCharacterSelect()) == 0L) {
				challengeTarget = -1L;
				return 0;
			}
			if (target > 0L) {
				challengeTarget = target;
				String groupName = "ChallengeOneCom";
				String[] buttonNames = {"challenge_return", "challenge_deranation"};
				MenuManager.removeMenu(groupName, true);
				CommandQueue.addPositionedCommand(buttonNames[1], 8, 3540, 3540, "\u8f6c\u670d\u8bf4\u660e", 4 * headerHeight2 / 3);
				CommandQueue.addPositionedCommand(buttonNames[0], 8, 2547, 2547, "", headerHeight2);
				// Buttons are placed only while the group reports layout state 0, which keeps an
				// existing placement.
				if (MenuManager.addGroup(groupName) == 0) {
					MenuManager.addItemAt(groupName, buttonNames[1], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask);
					MenuManager.addItemAt(groupName, buttonNames[0], TipPanel.panelX + TipPanel.panelWidth - 5 - headerHeight2,
							TipPanel.panelY + TipPanel.panelHeight - 5 - buttonMask);
				}
				ListManager.removeList(groupName);
				int textHeight;
				// Example: text measuring 42 px is raised to 60, so challengeListHeight becomes
				// 70.
				if ((textHeight = TipPanel.measureText(challengeText, TipPanel.panelWidth - 20)) < 60) {
					textHeight = 60;
				}
				challengeListHeight = textHeight + 10;
				int listWidth = TipPanel.panelWidth - 15;
				// The list takes the content height left after the text box, one text line, the
				// bottom buttons and 25 px of margins.
				int listHeight = TipPanel.footerY - 25 - buttonMask - challengeListHeight - lineHeight;
				// Rows are added only when setBounds returns 0, one row of height 30 for each
				// server index.
				if (ListManager.addList(groupName, new short[] {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + challengeListHeight + lineHeight),
						(short) listWidth, (short) listHeight}) == 0
						&& listServerIndices != null) {
					for (int index = 0; index < listServerIndices.length; ++index) {
						ListManager.setItemSize(groupName, 30);
					}
				}
				challengeFlag = 0;
				activationStep = 0;
			}
		} else if (activationStep == 2) {
			int pollResult;
			// The flow returns to step 0 once CountryScreen.updateIllu reports 0.
			if ((pollResult = CountryScreen.updateIllu()) == 0) {
				activationStep = 0;
			}
		} else if (activationStep == 3) {
			int choice;
			// On confirm, roleName, opponentName and challengeTarget are checked in that order. A
			// failed check shows its tip and stays in step 3. Choice 1 returns to step 0.
			if ((choice = TipPanel.checkTipResult()) == 0) {
				if (roleName == null || roleName.equals("")) {
					TipPanel.showSureDialog(LocaleStrings.localize(1516, "di_\u63d0\u793a\u8f6c\u670d\u4e0d\u7a7a", null));
				} else if (opponentName == null || opponentName.equals("")) {
					TipPanel.showSureDialog(LocaleStrings.localize(1517, "di_\u63d0\u793a\u6311\u6218\u670d\u7a7a", null));
				} else {
					if (challengeTarget >= 0L) {
						TipPanel.showInfoDialog(LocaleStrings.localize(1466, "di_\u8054\u7f51\u8f6c\u670d\u8bf7\u6c42", null));
						sendMoveData(roleName, challengeTarget, opponentName);
						return 0;
					}
					TipPanel.showSureDialog(LocaleStrings.localize(1518, "di_\u63d0\u793a\u89d2\u8272\u7a7a", null));
				}
			} else if (choice == 1) {
				activationStep = 0;
			}
		} else if (activationStep == 4) {
			int choice;
			if ((choice = TipPanel.checkTipResult()) == 0) {
				int serverIndex = -1;
				// This is a linear search of the group-2 keys. A match enters that server with the
				// matching row's values and returns -1; no match shows a tip and returns 0.
				for (int index = 0; index < mapKeys[2].length; ++index) {
					if (opponentName.equals(mapKeys[2][index])) {
						serverIndex = index;
						break;
					}
				}
				if (serverIndex >= 0) {
					enterServer(intTable[2][serverIndex], bannerLabels[2][serverIndex], menuTips[2][serverIndex], layoutTexts[2][serverIndex],
							serverLevels[2][serverIndex]);
					return -1;
				}
				TipPanel.showSureDialog(LocaleStrings.localize(1519, "di_\u63d0\u793a\u767b\u8d25\u91cd\u65b0", null));
				return 0;
			}
			if (choice == 1) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Paints, in order: the title, the buttons, the text box, an image centred between the text
	 * box and the list, and then the visible list rows clipped to the list rectangle.
	 */
	private static void drawChallengePanel() {
		String groupName = "ChallengeOneCom";
		GameScreen.showMessageId((short) 3542);
		boolean buttonsFocused = challengeFlag == 1;
		MenuManager.renderMenu(groupName, buttonsFocused, false);
		short left = ListManager.getList(groupName)[0];
		short top = ListManager.getList(groupName)[1];
		short width = ListManager.getList(groupName)[2];
		short height = ListManager.getList(groupName)[3];
		TipPanel.drawWindow(5, left, TipPanel.contentY + 5, TipPanel.panelWidth - 10, challengeListHeight);
		TipPanel.drawShadowedText(challengeText, left + 5, TipPanel.contentY + 10, left + 5, TipPanel.contentY + 5, TipPanel.panelWidth - 10, challengeListHeight, 8321219, 0);
		// The list top set in step 1 is contentY + 15 + challengeListHeight + lineHeight, so the
		// gap is 10 + lineHeight. With a line height of 16 the gap is 26, and an image 20 px high
		// is drawn 3 px below the text box.
		int gap = top - (TipPanel.contentY + 5 + challengeListHeight);
		int imageHeight = GameScreen2.getTileY(3538, 0);
		GameScreen2.drawImage(3538, left, TipPanel.contentY + 5 + challengeListHeight + (gap - imageHeight) / 2, 0);
		// An empty list draws an empty panel with a tip and returns before the scrollbar and
		// clipping are set up.
		if (ListManager.getItemCount(groupName) <= 0) {
			TipPanel.drawWindow(5, left, top, width, height);
			TipPanel.drawOutlinedText(LocaleStrings.localize(1443, "di_\u65e0\u6311\u6218\u670d", null), left + 5, top + 10, 8321219, 0, 0);
			return;
		}
		ListManager.drawList(groupName, left + width, top, height);
		// Row height is bounds index 5 divided by the item count, minus 3. For example, 132 with 4
		// rows gives 30.
		int itemHeight = ListManager.getList(groupName)[5] / ListManager.getItemCount(groupName) - 3;
		short scrollOffset = ListManager.getList(groupName)[4];
		// The clip is saved here and restored after the loop, so drawing after the list is not
		// limited to the list rectangle.
		int[] savedClip = UiDraw.getClip();
		UiDraw.setClip(left, top - 3, width, height);

		for (int index = 0; index < ListManager.getItemCount(groupName); ++index) {
			int itemY;
			// only rows that are at least partly inside the visible list area are drawn
			if ((itemY = ListManager.getItemOffset(groupName, index)) + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= height) {
				boolean selected = ListManager.getSelected(groupName) == index && challengeFlag == 0;
				TipPanel.drawWindow(5, left, top + itemY - scrollOffset, width, itemHeight);
				int clipY;
				// Text clipping is narrowed to the part of the row inside the list. Example: with
				// top 100, height 200, a row at y 280 and row height 30, clipY is 280 and
				// clipHeight is 20.
				if ((clipY = top + itemY - scrollOffset) < top) {
					clipY = top;
				}
				int clipHeight = itemHeight;
				if (clipY + itemHeight > top + height) {
					clipHeight = top + height - clipY;
				}
				String serverName = bannerTexts[2][listServerIndices[index]];
				TipPanel.drawShadowedText(serverName + "", left + 5 + 5, top + itemY - scrollOffset + (itemHeight - lineHeight) / 2, left + 5 + 5, clipY, width,
						clipHeight, 8321219, 0);
				if (selected) {
					TipPanel.drawWindow(3, left - 2, top + itemY - 3 - scrollOffset, width + 4, itemHeight + 6);
				}
			}
		}

		UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		// The bar spans the screen width minus both side margins and 20 px.
		int barWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 20;
		TipPanel.drawTextPanel(left, TipPanel.panelY + TipPanel.panelHeight - buttonMask - buttonMask / 2, 10, barWidth, "", false);
	}

	/**
	 * Builds a panel 220 px wide, centred on screen. Its height adds two frame heights, the label
	 * height, a 30 px input field and 20 px of padding. The method also resets the entered code
	 * and the selection.
	 */
	private static void layoutActivationPanel() {
		activationBounds = new short[4];
		activationBounds[2] = 220;
		activationBounds[0] = (short) ((ThreadUtil.getScreenWidth() - activationBounds[2]) / 2);
		String label = LocaleStrings.localize(1444, "di_\u60a8\u7684\u6fc0\u6d3b\u7801", null);
		int labelHeight = TipPanel.measureText(label, activationBounds[2]);
		activationBounds[3] = (short) (TipPanel.getFrameHeight(9) + TipPanel.getFrameHeight(8) + labelHeight + 30 + 20);
		activationBounds[1] = (short) ((ThreadUtil.getScreenHeight() - activationBounds[3]) / 2);
		activationFields = new short[3][];
		// Both buttons sit GameScreen.margin + 2 above the panel bottom; the left one is inset 5 px
		// from the left edge and the right one 5 px from the right edge.
		activationFields[1] = new short[] {(short) (activationBounds[0] + 5),
				(short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth, (short) GameScreen.margin};
		activationFields[2] = new short[] {(short) (activationBounds[0] + activationBounds[2] - GameScreen.buttonWidth - 5),
				(short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth, (short) GameScreen.margin};
		// The input field sits 10 px below the label and is 30 px tall.
		activationFields[0] = new short[] {(short) (activationBounds[0] + 5), (short) (activationBounds[1] + TipPanel.getFrameHeight(9) + labelHeight + 10),
				(short) (activationBounds[2] - 10), 30};
		activationAccount = "";
		activationSelected = 0;
	}

	/**
	 * Returns -1 with a tip when no code has been entered. Otherwise it sends the code, shows a
	 * waiting message and returns 1.
	 */
	private static int submitActivation() {
		if (activationAccount == null || activationAccount.equals("")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1520, "di_\u63d0\u793a\u6fc0\u6d3b\u7801\u7a7a", null));
			return -1;
		} else {
			sendDataPacket(activationAccount, true);
			TipPanel.showInfoDialog(LocaleStrings.localize(1445, "di_\u6fc0\u6d3b\u7801", null) + ":" + activationAccount + "\n" + LocaleStrings.localize(1446, "di_\u6b63\u5728\u6fc0\u6d3b", null));
			return 1;
		}
	}

	/**
	 * Builds the registration query from the given values, then appends the client key and the
	 * target list. quick 1 selects target "1,3,4,91"; any other value selects "1,3,91".
	 */
	private static void sendRegisterRequest(String user, String pass, String passRepeat, String extra, int quick) {
		String clientType = "cType=" + ServerConfig.getAuthKey();
		String target = quick == 1 ? "1,3,4,91" : "1,3,91";
		String channel = AppConfig.getChannelNum();
		String source = "diwang.sanguo";
		String url = "system/user/register.action?" + "username=" + user + "&password=" + pass + "&repeatPassword=" + passRepeat + "&channelId=" + channel
				+ "&source=" + source + "&quick=" + quick;
		// The prefix check makes sure the client key is joined to the query by exactly one leading
		// "&".
		if (clientType != null) {
			if (!clientType.startsWith("&")) {
				clientType = "&" + clientType;
			}

			url = url + clientType;
		}

		url = url + "&target=" + target;
		PassportSession.queueRequest(1, url);
	}

	/**
	 * The codes "-1", "-8" and "-9" each show a toast and a tip. Any other reply is treated as
	 * success and split on backquotes: field 0 is the network account name, field 1 the account,
	 * and the optional field 2 the password.
	 */
	public static void handleRegisterResult(String response) {
		if (response.equals("-1")) {
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
			TipPanel.showSureDialog(LocaleStrings.localize(1490, "di_\u63d0\u793a\u6ce8\u8d25\u540d\u5728", null));
		} else if (response.equals("-8")) {
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
			TipPanel.showSureDialog(LocaleStrings.localize(1521, "di_\u63d0\u793a\u6ce8\u518c\u5173\u95ed", null));
		} else if (response.equals("-9")) {
			ThreadUtil.log("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
			TipPanel.showSureDialog(LocaleStrings.localize(1522, "di_\u63d0\u793a\u6ce8\u8d25\u5b83\u9519", null));
		} else {
			ThreadUtil.log("\u6ce8\u518c\u6210\u529f" + response);
			String separator = "`";
			String[] parts;
			PassportSession.setAccountName((parts = TextWrapper.splitText(response, separator, true))[0]);
			accountName = parts[1];
			if (parts.length >= 3) {
				accountPassword = parts[2];
			} else {
				accountPassword = registFields[1];
			}
			emptyText = LocaleStrings.localize(1447, "di_\u6ce8\u518c\u6210\u529f", null) + "\n" + LocaleStrings.localize(1366, "di_\u8d26\u53f7", null) + ":" + accountName + "\n"
					+ LocaleStrings.localize(1367, "di_\u5bc6\u7801", null) + ":" + accountPassword;
			// On success the screen switches to mode 46, and the new credentials prefill the login
			// fields.
			mode = 46;
			userName = accountName;
			password = accountPassword;
			WindowRegistry.clearInput();
			String groupName = "registsuc";
			String[] buttonNames = {"registsuc_login", "registsuc_return"};
			panelWidth = (short) (TipPanel.panelWidth - 10);
			detailHeight = (short) (TipPanel.footerY - 15 - bottomMargin);
			// Button width grows with screen width: a 240 px screen gives 50, a 480 px screen
			// gives 60.
			int buttonWidth = 40 + 10 * ThreadUtil.getScreenWidth() / 240;
			MenuManager.removeMenu(groupName, true);
			CommandQueue.addPositionedCommand(buttonNames[0], 8, 1736, 1736, "", buttonWidth);
			CommandQueue.addPositionedCommand(buttonNames[1], 8, 1724, 1724, "", buttonWidth);
			if (MenuManager.addGroup(groupName) == 0) {
				int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - TipPanel.getFrameHeight(8);
				MenuManager.addItemAt(groupName, buttonNames[0], TipPanel.panelX + 5, buttonY);
				MenuManager.addItemAt(groupName, buttonNames[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
			}
			String message = emptyText;
			String entryName = "registsuc";
			emptyText = message;
			// The text area entry is removed before it is added again, so repeated successes do
			// not leave an old entry behind.
			ImageCache.removeEntry(entryName);
			ImageCache.addEntry(entryName, new short[] {(short) (TipPanel.panelX + 10), (short) (TipPanel.contentY + 10), (short) (panelWidth - 10), (short) (detailHeight - 10)});
			int textHeight = TipPanel.measureText(emptyText, panelWidth - 15);
			ImageCache.setSize(entryName, panelWidth - 15, textHeight);
			registSucChoice = 1;
			// The waiting state is cleared only on the success path.
			TipPanel.setTipVisible(false);
		}
	}

	/**
	 * Drops most per-group server tables. categories, connectNames, flagBytes, mapKeys and
	 * intTable are left as they are.
	 */
	public static void clearServerData() {
		mapLabels = null;
		bannerTexts = null;
		bannerLabels = null;
		serverLevels = null;
		serverLoads = null;
		serverIcons = null;
		serverByteFlags = null;
		menuTips = null;
		layoutTexts = null;
		iconSizes = null;
	}

	public static void handleLoginResponse(String response) {
		String separator = "`";
		String[] status;
		// An error reply shows its second field, or a default tip, and returns without clearing
		// the waiting state.
		if ((status = TextWrapper.splitText(response, separator, true))[0].startsWith("-") && ThreadUtil.parseInt(status[0]) < 0) {
			if (status.length < 2) {
				TipPanel.showSureDialog(LocaleStrings.localize(1527, "di_\u63d0\u793a\u767b\u9646\u5931\u8d25", null));
				return;
			}

			TipPanel.showSureDialog(status[1]);
			return;
		}

		TipPanel.setTipVisible(false);
		String[] lines;
		String header = (lines = TextWrapper.splitText(response, "\n", false))[0];
		String fieldSeparator = "`";
		String[] headerFields;
		PassportSession.setAccountName((headerFields = TextWrapper.splitText(header, fieldSeparator, true))[0]);
		PassportSession.setAccountPassword(headerFields[1]);
		// the result is not used
		headerFields[2].equals("");

		// A header with more than 4 fields and a non-empty second-to-last field shows that field
		// in a dialog and turns waiting back on.
		if (!headerFields[headerFields.length - 2].equals("") && headerFields.length > 4) {
			TipPanel.setTipVisible(true);
			TipPanel.showDialog(headerFields[headerFields.length - 2], 1);
		}

		ThreadUtil.parseInt(headerFields[headerFields.length - 1]);
		String[] groupEntries = new String[0];
		if (!lines[1].equals("")) {
			groupEntries = TextWrapper.splitText(lines[1], "`", false);
		}

		String[] fixedGroups = new String[] {"\u6700\u8fd1", "\u63a8\u8350", "\u5168\u90e8"};
		int groupCount;
		categories = new String[groupCount = groupEntries.length + 3];
		connectNames = new String[groupCount];
		flagBytes = new byte[groupCount];

		for (int group = 0; group < groupCount; ++group) {
			if (group < 3) {
				categories[group] = group + 1 + "";
				connectNames[group] = fixedGroups[group];
				flagBytes[group] = 0;
			} else {
				String entry = groupEntries[group - 3];
				String pairSeparator = ":";
				String[] groupFields = TextWrapper.splitText(entry, pairSeparator, true);
				categories[group] = groupFields[0];
				connectNames[group] = groupFields[1];
				flagBytes[group] = -100;
			}
		}

		int trialOnly;
		String[] serverLines;
		if ((trialOnly = AppConfig.getSpecialAttr() == 1 ? 1 : 0) != 0) {
			int trialCount = 0;

			for (int line = 0; line < lines.length - 3; ++line) {
				if (lines[line + 2].indexOf("\u4f53\u9a8c") >= 0) {
					++trialCount;
				}
			}

			serverLines = new String[trialCount];
			int next = 0;

			for (int line = 0; line < lines.length - 3; ++line) {
				if (lines[line + 2].indexOf("\u4f53\u9a8c") >= 0) {
					serverLines[next] = lines[line + 2];
					++next;
				}
			}
		} else {
			serverLines = new String[lines.length - 3];

			for (int line = 0; line < serverLines.length; ++line) {
				serverLines[line] = lines[line + 2];
			}
		}

		int serverCount;
		String[] serverGroups = new String[serverCount = serverLines.length];
		String[] serverLabels = new String[serverCount];
		String[] serverKeys = new String[serverCount];
		String[] serverTexts = new String[serverCount];
		String[] serverBanners = new String[serverCount];
		String[] serverTips = new String[serverCount];
		int[] iconSizeValues = new int[serverCount];
		int[] loadValues = new int[serverCount];
		int[] tableValues = new int[serverCount];
		byte[] byteFlagValues = new byte[serverCount];
		String[] iconValues = new String[serverCount];
		byte[] levelValues = new byte[serverCount];
		int[] groupSizes = new int[groupCount];

		for (int server = 0; server < serverCount; ++server) {
			String serverLine = serverLines[server];
			String serverSeparator = "`";
			String[] serverFields = TextWrapper.splitText(serverLine, serverSeparator, true);
			serverGroups[server] = serverFields[0];
			serverLabels[server] = serverFields[1];
			// servers of an unknown group are counted in the third group
			int groupIndex = 2;

			for (int group = 0; group < categories.length; ++group) {
				if (categories[group].equals(serverGroups[server])) {
					groupIndex = group;
					break;
				}
			}

			// groupSizes fixes the length of each group's arrays in the second pass.
			++groupSizes[groupIndex];
			// Fields 2 to 11 are read by fixed position, so each server line must split into at
			// least 12 fields.
			serverTexts[server] = serverFields[2];
			serverBanners[server] = serverFields[3];
			serverTips[server] = serverFields[4];
			iconSizeValues[server] = ThreadUtil.parseInt(serverFields[5]);
			loadValues[server] = ThreadUtil.parseInt(serverFields[6]);
			byteFlagValues[server] = (byte) ThreadUtil.parseInt(serverFields[7]);
			iconValues[server] = serverFields[8];
			levelValues[server] = (byte) ThreadUtil.parseInt(serverFields[9]);
			tableValues[server] = ThreadUtil.parseInt(serverFields[10]);
			serverKeys[server] = serverFields[11];
		}

		mapLabels = new String[groupCount][];
		mapKeys = new String[groupCount][];
		bannerTexts = new String[groupCount][];
		bannerLabels = new String[groupCount][];
		serverLevels = new byte[groupCount][];
		serverLoads = new int[groupCount][];
		intTable = new int[groupCount][];
		serverIcons = new String[groupCount][];
		serverByteFlags = new byte[groupCount][];
		menuTips = new String[groupCount][];
		layoutTexts = new String[groupCount][][];
		iconSizes = new int[groupCount][];
		String gamePath = "/game/" + AppConfig.getChannelNum();

		// Slots within a group are filled in the order the server lines appear.
		for (int group = 0; group < groupCount; ++group) {
			mapLabels[group] = new String[groupSizes[group]];
			mapKeys[group] = new String[groupSizes[group]];
			bannerTexts[group] = new String[groupSizes[group]];
			bannerLabels[group] = new String[groupSizes[group]];
			serverLevels[group] = new byte[groupSizes[group]];
			serverLoads[group] = new int[groupSizes[group]];
			intTable[group] = new int[groupSizes[group]];
			serverIcons[group] = new String[groupSizes[group]];
			serverByteFlags[group] = new byte[groupSizes[group]];
			menuTips[group] = new String[groupSizes[group]];
			layoutTexts[group] = new String[groupSizes[group]][];
			iconSizes[group] = new int[groupSizes[group]];
			int slot = 0;

			for (int server = 0; server < serverCount; ++server) {
				if (serverGroups[server].equals(categories[group])) {
					mapLabels[group][slot] = serverLabels[server];
					bannerTexts[group][slot] = serverTexts[server];
					bannerLabels[group][slot] = serverBanners[server];
					serverLevels[group][slot] = levelValues[server];
					serverLoads[group][slot] = loadValues[server];
					intTable[group][slot] = tableValues[server];
					serverIcons[group][slot] = iconValues[server];
					serverByteFlags[group][slot] = byteFlagValues[server];
					String tipLine = serverTips[server];
					// The tip field is split on "Y": the first part becomes the menu tip and the
					// rest become layout texts. Example: "tipYaYb" gives the tip "tip" and the
					// layout texts {"a", "b"}. With no "Y", two default paths under
					// /game/<channel> are used.
					String tipSeparator = "Y";
					String[] tipParts = TextWrapper.splitText(tipLine, tipSeparator, true);
					menuTips[group][slot] = tipParts[0];
					if (tipParts.length > 1) {
						layoutTexts[group][slot] = new String[tipParts.length - 1];

						for (int part = 0; part < tipParts.length - 1; ++part) {
							layoutTexts[group][slot][part] = tipParts[part + 1];
						}
					} else {
						layoutTexts[group][slot] = new String[] {gamePath + "/res/", gamePath + "/other/"};
					}

					iconSizes[group][slot] = iconSizeValues[server];
					mapKeys[group][slot] = serverKeys[server];
					++slot;
				}
			}
		}

		String lastLine;
		if ((lastLine = lines[lines.length - 1]) != null && !lastLine.equals("") && ThreadUtil.isNumeric(lastLine)) {
			loginExtraValue = ThreadUtil.parseInt(lastLine);
		}

		// Runs only after the tables are complete. It builds the server picker, runs its first
		// update and saves the current credentials together with the auto-login choice.
		setupPartition();
		updatePartition();
		AccountStore.saveAccount(userName, autoLogin ? password : "", "", autoLogin);
	}

/*
 * Handles the login flow's server replies and builds its outgoing requests: the server list,
 * bulletin pages and bodies, role tables, client update links, server transfers, activation and
 * anti-addiction checks. Text replies are split on backticks and newlines. Binary replies are read
 * from DataReader in fixed field order. Each outgoing packet is created under a named DataReader,
 * written, converted to bytes and released before PacketBatch.addPayload. Handlers share static state:
 * mode selects the screen, and parseServerList must fill mapKeys before parseTransferData matches
 * destination keys against mapKeys[2].
 */
	
	private static String extraText = "";

	private static String transferNotice;

	// Marks every entry from index 3 on with the given result code.
	private static void fillFlags(final int v) {
		// The loop starts at 3, so the first three entries keep their values.
		for (int i = 3; i < flagBytes.length; i++) {
			flagBytes[i] = (byte) v;
		}
	}
	
	/**
	 * Parses the server list reply, one entry per line with at least twelve backtick fields, and
	 * regroups the entries by category name into the per-category tables. A reply of -1, -2 or -3
	 * only stamps that code into flagBytes, and any other reply stamps 0 first. categories and
	 * every table array must exist before the call.
	 */
	public static void parseServerList(final String data) {
		if (data.equals("-1")) {
			fillFlags(-1);
			return;
		}
		if (data.equals("-2")) {
			fillFlags(-2);
			return;
		}
		if (data.equals("-3")) {
			fillFlags(-3);
			return;
		}
		fillFlags(0);
		String[] list = TextWrapper.splitText(data, "\n", true);
		// A null split counts as an empty list, so no table changes before resetPartitionList runs.
		final int count = (list != null) ? list.length : 0;
		String[] gNames = new String[count];
		String[] gCodes = new String[count];
		String[] gUrls = new String[count];
		String[] addrList = new String[count];
		String[] gInfoUrls = new String[count];
		String[] gIcons = new String[count];
		int[] iVars1 = new int[count];
		int[] iVars2 = new int[count];
		int[] iVars3 = new int[count];
		byte[] sTypes = new byte[count];
		String[] resourceUrls = new String[count];
		byte[] resourceSizes = new byte[count];
		// Per-category counts taken in the first pass, so the second pass can allocate each
		// category's arrays at the exact size.
		final int[] iVars4 = new int[categories.length];
		for (int k = 0; k < count; k++) {
			String entry = list[k];
			String separator = "`";
			String[] fields = TextWrapper.splitText(entry, separator, true);
			// Field order: 0 category, 1 mapLabels, 2 bannerTexts, 3 bannerLabels, 4 the path
			// string, 5 iconSizes, 6 serverLoads, 7 serverByteFlags, 8 serverIcons, 9 serverLevels, 10
			// intTable, 11 mapKeys.
			gNames[k] = fields[0];
			gCodes[k] = fields[1];
			// entries of an unknown category are counted under category 2
			int category = 2;
			for (int j = 0; j < categories.length; j++) {
				if (categories[j].equals(gNames[k])) {
					category = j;
					break;
				}
			}
			iVars4[category]++;
			addrList[k] = fields[2];
			gInfoUrls[k] = fields[3];
			gUrls[k] = fields[4];
			iVars1[k] = ThreadUtil.parseInt(fields[5]);
			iVars2[k] = ThreadUtil.parseInt(fields[6]);
			sTypes[k] = (byte) ThreadUtil.parseInt(fields[7]);
			resourceUrls[k] = fields[8];
			resourceSizes[k] = (byte) ThreadUtil.parseInt(fields[9]);
			iVars3[k] = ThreadUtil.parseInt(fields[10]);
			gIcons[k] = fields[11];
		}
		String resPrefix = new StringBuffer().append("/game/").append(AppConfig.getChannelNum()).toString();
		// The second pass copies the entries of each category into consecutive slots, keeping the
		// reply's order. An entry with an unknown name enlarges category 2's arrays but matches no
		// name here, so its slot stays null or zero.
		for (int i = 0; i < categories.length; i++) {
			int slot = 0;
			for (int j = 0; j < count; j++) {
				if (gNames[j].equals(categories[i])) {
					// Arrays are allocated only when a category's mapLabels is empty, so a
					// category filled by an earlier call keeps the array lengths it got then.
					if (mapLabels[i] == null || mapLabels[i].length <= 0) {
						mapLabels[i] = new String[iVars4[i]];
						mapKeys[i] = new String[iVars4[i]];
						bannerTexts[i] = new String[iVars4[i]];
						bannerLabels[i] = new String[iVars4[i]];
						serverLevels[i] = new byte[iVars4[i]];
						serverLoads[i] = new int[iVars4[i]];
						intTable[i] = new int[iVars4[i]];
						serverIcons[i] = new String[iVars4[i]];
						serverByteFlags[i] = new byte[iVars4[i]];
						menuTips[i] = new String[iVars4[i]];
						layoutTexts[i] = new String[iVars4[i]][];
						iconSizes[i] = new int[iVars4[i]];
					}
					mapLabels[i][slot] = gCodes[j];
					bannerTexts[i][slot] = addrList[j];
					bannerLabels[i][slot] = gInfoUrls[j];
					serverLevels[i][slot] = resourceSizes[j];
					serverLoads[i][slot] = iVars2[j];
					intTable[i][slot] = iVars3[j];
					serverIcons[i][slot] = resourceUrls[j];
					serverByteFlags[i][slot] = sTypes[j];
					String index = gUrls[j];
					String pathSeparator = "Y";
					// Splits the path field on 'Y': the first part becomes the menu tip and the
					// rest become paths, so 'tipY/aY/b' gives tip 'tip' and paths '/a' and '/b'.
					String[] data2 = TextWrapper.splitText(index, pathSeparator, true);
					menuTips[i][slot] = data2[0];
					if (data2.length > 1) {
						layoutTexts[i][slot] = new String[data2.length - 1];
						for (int k = 0; k < data2.length - 1; k++) {
							layoutTexts[i][slot][k] = data2[k + 1];
						}
					} else {
						// Without extra parts the paths default to the channel folders; channel c
						// gives '/game/c/res/' and '/game/c/other/'.
						layoutTexts[i][slot] = new String[] {
								new StringBuffer().append(resPrefix).append("/res/").toString(),
								new StringBuffer().append(resPrefix).append("/other/").toString() };
					}
					iconSizes[i][slot] = iVars1[j];
					mapKeys[i][slot] = gIcons[j];
					slot++;
				}
			}
		}
		resetPartitionList();
	}
	
	/**
	 * Only the reply "1" counts as success; any other reply shows the failure text.
	 */
	public static void onChangePasswordResult(final String arg) {
		if (arg.equals("1")) {
			ThreadUtil.log("修改密码成功");
			String thStr = LocaleStrings.localize(1524, "di_提示修密成功", null);
			TipPanel.showSureDialog(thStr);
		} else {
			ThreadUtil.log("修改密码失败");
			String thStr = LocaleStrings.localize(1525, "di_提示修密失败", null);
			TipPanel.showSureDialog(thStr);
		}
	}
	
	public static void onPingResult(final String arg) {
		if (arg.equals("1")) {
			return;
		}
	}
	
	public static void onHeartbeatResult(final String arg) {
		if (arg.equals("1")) {
			return;
		}
	}
	
	/**
	 * A reply of "-1" only shows an error. Any other reply is stored, waiting is cleared, and the
	 * reply opens as a page view in mode 59.
	 */
	public static void onRoleListLoaded(final String arg) {
		if (arg.equals("-1")) {
			String thStr = LocaleStrings.localize(1526, "di_提示获取失败", null);
			TipPanel.showSureDialog(thStr);
			return;
		}
		bindToken = arg;
		boolean waiting = false;
		TipPanel.setTipVisible(waiting);
		mode = 59;
		GameScreen.showDialog(bindToken, (short) -1, "", 0);
	}

	/**
	 * A reply of "-1" only shows an error. Otherwise the URL is stored and opened in a page view,
	 * with mode set to 60 and waiting cleared.
	 */
	public static void onNoticeLoaded(String url) {
		if (url.equals("-1")) {
			TipPanel.showSureDialog(LocaleStrings.localize(1406, "di_内容取失败", null));
			return;
		}
		noticeText = url;
		GameScreen.showDialog(url, (short) 5977, null, 0);
		mode = 60;
		TipPanel.setTipVisible(false);
	}
	
	private static void requestBulletinPage(int step) {
		// 此处请求了公告列表
		String url = new StringBuffer()
				.append("common/bulletin/list.action?session=")
				.append(PassportSession.getAccountName())
				.append("&currentPage=")
				.append(step)
				.append("&target=")
				.append("1,2,3,4,5,7,8,9,10,11,91").toString();
		// Sends the query as request 7, with step as the currentPage parameter.
		PassportSession.queueRequest(7, url);
	}

	/**
	 * Parses a bulletin page. Every line but the last is one bulletin, and the last line is a
	 * backtick summary whose fields 1 to 3 are page count, diamond count and current page.
	 */
	public static void parseItemList(final String data) {
		String[] lines;
		String[] data3;
		// A first field that starts with '-' and parses below zero marks an error reply, and the
		// second field is shown as its message.
		if ((data3 = TextWrapper.splitText(data, "`", true))[0].startsWith("-")
				&& ThreadUtil.parseInt(data3[0]) < 0) {
			TipPanel.showSureDialog(data3[1]);
			return;
		}

		lines = TextWrapper.splitText(data, "\n", true);
		// The summary line is excluded from the count, so four lines give three bulletins.
		itemCount = lines.length - 1;
		bulletinIds = new String[itemCount];
		bulletinNumbers = new int[itemCount];
		itemValues = new String[itemCount];
		endTimes = new String[itemCount];
		activityNames = new String[itemCount];
		bulletinBodies = new String[itemCount];
		bulletinMarks = new byte[itemCount];

		for (int k = 0; k < itemCount; k++) {
			String[] fields = TextWrapper.splitText(lines[k], "`", true);
			// A line with fewer than six fields becomes a blank entry, which keeps its index
			// aligned across the arrays. Non-numeric number fields stay 0 because the arrays are
			// new.
			if (fields.length > 5) {
				bulletinIds[k] = fields[0];
				if (ThreadUtil.isNumeric(fields[1])) {
					bulletinNumbers[k] = ThreadUtil.parseInt(fields[1]);
				}
				itemValues[k] = fields[2];
				endTimes[k] = fields[3];
				activityNames[k] = fields[4];
				if (ThreadUtil.isNumeric(fields[5])) {
					bulletinMarks[k] = (byte) ThreadUtil.parseInt(fields[5]);
				}
			} else {
				bulletinIds[k] = "";
				bulletinNumbers[k] = 0;
				itemValues[k] = "";
				endTimes[k] = "";
				activityNames[k] = "";
				bulletinMarks[k] = 0;
			}
		}
		// the last line holds the paging summary
		String[] summary = TextWrapper.splitText(lines[itemCount], "`", true);

		if (ThreadUtil.isNumeric(summary[0])) {
			ThreadUtil.parseInt(summary[0]);
		}
		if (ThreadUtil.isNumeric(summary[1])) {
			// Each summary value is updated only when its field is numeric and otherwise keeps its
			// earlier value.
			pageCount = ThreadUtil.parseInt(summary[1]);
		}
		if (ThreadUtil.isNumeric(summary[2])) {
			diamondCount = ThreadUtil.parseInt(summary[2]);
		}
		if (ThreadUtil.isNumeric(summary[3])) {
			currentPage = ThreadUtil.parseInt(summary[3]);
		}
		scrollList();
	}
	
	/**
	 * Linear search for the first element equal to val that skips null elements; returns -1 for a
	 * null array or when nothing matches.
	 */
	public static int indexOf2(final String[] vArr, final String val) {
		if (vArr != null) {
			for (int i = 0; i < vArr.length; i++) {
				if (vArr[i] != null) {
					if (vArr[i].equals(val)) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Handles a bulletin body reply 'id`body': stores the body at the index of that id on the
	 * current page and shows it in mode 52.
	 */
	public static void selectServer(final String data) {
		String[] parts;
		if ((parts = TextWrapper.splitText(data, "`", true))[0]
				.startsWith("-")
				&& ThreadUtil.parseInt(parts[0]) < 0) {
			TipPanel.showSureDialog(parts[1]);
			return;
		}
		parts = TextWrapper.splitText(data, "`", true);
		int i = indexOf2(bulletinIds, parts[0]);
		// An id that is not on the current page, or a reply without a body, only clears the
		// waiting state.
		if (i < 0 || parts.length < 2) {
			TipPanel.setTipVisible(false);
			return;
		}
		bulletinBodies[i] = parts[1];
		detailOverride = bulletinBodies[i];
		mode = 52;
		showDetailPanel(detailOverride);
		TipPanel.setTipVisible(false);
	}

	/**
	 * Reads a binary role table. A status byte comes first; on 0 a count byte follows, then per
	 * role a long id, level name, level int, flag byte, state string and description string, in
	 * that order. Any other status shows an error and leaves the arrays unchanged.
	 */
	public static void parseRoleTable(final String data) {
		final byte b = DataReader.readByte2(data);
		pendingAction = -1;
		if (b == 0) {
			final int num = DataReader.readByte2(data);
			roleIds = new long[num];
			levelNames = new String[num];
			roleLevels = new int[num];
			roleFlags = new byte[num];
			roleStates = new String[num];
			roleDescs = new String[num];
			for (int j = 0; j < num; j++) {
				roleIds[j] = DataReader.readLong2(data);
				levelNames[j] = DataReader.readUTF2(data);
				roleLevels[j] = DataReader.readInt2(data);
				roleFlags[j] = DataReader.readByte2(data);
				roleStates[j] = DataReader.readUTF2(data);
				roleDescs[j] = DataReader.readUTF2(data);
			}
			// The panel is drawn from the refilled arrays before the mode switches to 54.
			drawCharacterPanel();
			mode = 54;
			return;
		}
		String thStr = LocaleStrings.localize(1528, "di_提示角色表败", null);
		TipPanel.showSureDialog(thStr);
	}
	
	/**
	 * Packs the role id as one long and sends it as message 4118; the named buffer is released
	 * once its bytes are taken.
	 */
	public static void requestSelectCharacter(final long value) {
		String n_ = "reqSelCharater";
		DataReader.createOutput(n_);
		DataReader.writeLong(n_, value);
		final byte[] array = DataReader.toByteArray(n_);
		DataReader.closeOutput(n_);
		PacketBatch.addPayload((short) 4118, array);
	}
	
	/**
	 * Reads a status byte, then a message. Status 0 only clears waiting. In UI mode 1, -1
	 * reconnects with the current user, session and channel and shows the message with text 1451,
	 * and other codes show the message in a dialog. In the other mode, pendingAction is reset and
	 * non-zero codes show the message.
	 */
	public static void onRoleRefresh(final String data) {
		final byte b = DataReader.readByte2(data);
		final String str = DataReader.readUTF2(data);
		if (CopyerList.getMode() == 1) {
			if (b == 0) {
				TipPanel.setTipVisible(false);
				return;
			}
			if (b == -1) {
				LoginScreen.sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
				TipPanel.showTypedDialog((byte) 1, new StringBuffer().append(str).append("\n")
						.append(LocaleStrings.localize(1451, "di_重求角色", null)).toString(), (byte) 0);
				return;
			}
			TipPanel.showTypedDialog((byte) 0, str, (byte) 0);
			return;
		} else {
			pendingAction = -1;
			if (b == 0) {
				TipPanel.setTipVisible(false);
				return;
			}
			TipPanel.showSureDialog(str);
		}
	}

	/**
	 * Sends request 92 for the update address with client type and version joined by an encoded
	 * slash, so type T and version 2 give client=T%2f2, then shows text 1467 while the reply is
	 * pending.
	 */
	public static void requestClientUpdate() {
		PassportSession.queueRequest(92, new StringBuffer().append("resource/client.action?channel=").append(AppConfig.getChannelNum())
				.append("&client=").append(ServerConfig.getAuthKey()).append("%2f").append(AppConfig.getVersion())
				.append("&name=").append(".jad").toString());
		if (CopyerList.getMode() == 1) {
			TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1467, "di_联网更新地址", null), (byte) 0);
			return;
		}
		TipPanel.showInfoDialog(LocaleStrings.localize(1467, "di_联网更新地址", null));
	}
	
	/**
	 * A reply of "-1" reports failure. Any other non-empty reply opens as a URL and the
	 * application exits; an empty reply is only stored.
	 */
	public static void onUpdateUrlResult(final String bl) {
		if (bl.equals("-1")) {
			if (CopyerList.getMode() == 1) {
				String thStr = LocaleStrings.localize(1529, "di_提示更址失败", null);
				TipPanel.showTypedDialog((byte) 0, thStr, (byte) 0);
				return;
			}
			String thStr = LocaleStrings.localize(1529, "di_提示更址失败", null);
			TipPanel.showSureDialog(thStr);
			return;
		} else {
			pendingUrl = bl;
			if (!bl.equals("")) {
				ThreadUtil.openUrl(pendingUrl);
				ThreadUtil.exitApp();
			}
		}
	}
	
	/**
	 * Parses transfer options: status "1", role count n, four fields per role (id, name, flag,
	 * level), destination key count m, m keys, then a closing text. For example
	 * '1`1`7`A`0`30`2`k1`k2`text' gives one role with id 7 and level 30, keys k1 and k2, and
	 * closing text 'text'.
	 */
	public static void parseTransferData(final String data) {
		final String[] array;
		if ((array = TextWrapper.splitText(data, "`", true)) != null && array.length > 0) {
			int i = 0;
			// The index moves past the status only when there is more than one field, because the
			// && skips the read on a single field.
			if (array.length > 1 && array[i++].equals("1")) {
				int num = ThreadUtil.parseInt(array[i++]);
				// n roles take 4n fields, plus one for the key count and one for the closing text.
				// With ten fields, 10 - 2 - 2 = 6 and 6 / 4 = 1, so n may be at most 1.
				if (num < 0 || array.length - i < 2 || num > (array.length - i - 2) / 4) {
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showSureDialog(thStr);
					return;
				}
				roleIds = new long[num];
				levelNames = new String[num];
				roleLevels = new int[num];
				roleFlags = new byte[num];
				roleStates = new String[num];
				roleDescs = new String[num];
				for (int k = 0; k < num; k++) {
					roleIds[k] = ThreadUtil.parseLong(array[i++]);
					levelNames[k] = array[i++];
					// Each role's flag comes before its level in this reply, which is the reverse
					// of the binary table.
					roleFlags[k] = (byte) ThreadUtil.parseInt(array[i++]);
					roleLevels[k] = ThreadUtil.parseInt(array[i++]);
					roleStates[k] = null;
					roleDescs[k] = null;
				}

				final int num2 = ThreadUtil.parseInt(array[i++]);
				// The m keys and the closing text must fit in the fields that remain.
				if (num2 < 0 || num2 > array.length - i - 1) {
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showSureDialog(thStr);
					return;
				}
				// Two passes: the first counts keys found in mapKeys[2] to size the result, and
				// the second stores their positions. Keys k1 and k9 with mapKeys[2] = {k0, k1}
				// give {1}.
				int num3 = 0;
				final String[] intArray = new String[num2];
				for (int l = 0; l < num2; l++) {
					final String val = array[i++];
					intArray[l] = val;
					for (int n = 0; n < mapKeys[2].length; n++) {
						if (val.equals(mapKeys[2][n])) {
							num3++;
							break;
						}
					}
				}
				listServerIndices = new int[num3];
				int found = 0;
				for (int n = 0; n < num2; n++) {
					for (int n2 = 0; n2 < mapKeys[2].length; n2++) {
						if (intArray[n].equals(mapKeys[2][n2])) {
							listServerIndices[found++] = n2;
							break;
						}
					}
				}
				challengeText = array[i];
				mode = 58;
				activationStep = 1;
				drawCharacterPanel();
				challengeTarget = -1L;
				opponentName = null;
				TipPanel.setTipVisible(false);
				return;
			}
			// Any status other than "1" shows the second field as the message, or the generic
			// failure text when the reply has only one field.
			if (array.length == 1) {
				String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
				TipPanel.showSureDialog(thStr);
				return;
			}
			final String str = array[1];
			TipPanel.showSureDialog(str);
			return;
		} else {
			String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
			TipPanel.showSureDialog(thStr);
		}
	}
	
	/**
	 * Asks, as request 102, to move role value from server key v to destination key v2, with
	 * session and channel.
	 */
	static void sendMoveData(final String v, final long value, final String v2) {
		final StringBuffer sb = new StringBuffer();
		sb.append("/moveData?session=").append(PassportSession.getAccountName());
		sb.append("&channel=")
				.append(AppConfig.getChannelNum());
		sb.append("&serverKey=").append(v);
		sb.append("&characterID=").append(value);
		sb.append("&destServerKey=").append(v2);
		final String toStr = sb.toString();
		PassportSession.queueRequest(102, toStr);
	}
	
	/**
	 * Handles the transfer result. Status "1" alone shows the success text, and "1" with a message
	 * shows that message plus text 1452. Other statuses show the failure text or the given
	 * message. UI mode 1 uses dialogs and moves LoginScreen to menuStage 6 on success; the other mode
	 * calls enterLoginScreen on success.
	 */
	public static void onTransferServerResult(final String data) {
		String[] parts;
		if (CopyerList.getMode() == 1) {
			if ((parts = TextWrapper.splitText(data, "`", true)) != null
					&& parts.length > 0) {
				if (parts.length == 1) {
					if (parts[0].equals("1")) {
						final byte b = 2;
						String thStr = LocaleStrings.localize(1531, "di_提示转服成功",
								null);
						TipPanel.showTypedDialog(b, thStr, (byte) 0);
						TipPanel.setTipVisible(false);
						LoginScreen.menuStage = 6;
						return;
					}
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showTypedDialog((byte) 0, thStr, (byte) 0);
				} else {
					final byte b2 = parts[0].equals("1") ? (byte) 1 : 0;
					String str = parts[1].trim();
					if (b2 != 0) {
						final byte b3 = 2;
						final StringBuffer sb = new StringBuffer();
						sb.append(str).append("\n");
						final String totalInfo = sb.append(
								LocaleStrings.localize(1452, "di_直接登录", null)).toString();
						TipPanel.showTypedDialog(b3, totalInfo, (byte) 0);
						TipPanel.setTipVisible(false);
						LoginScreen.menuStage = 6;
						return;
					}
					TipPanel.showTypedDialog((byte) 0, str, (byte) 0);
				}
			} else {
				final String str2 = "转服请求失败!请重新尝试";
				TipPanel.showTypedDialog((byte) 0, str2, (byte) 0);
			}
		} else {
			if ((parts = TextWrapper.splitText(data, "`", true)) == null
					|| parts.length <= 0) {
				final String str3 = "转服请求失败!请重新尝试";
				TipPanel.showSureDialog(str3);
				return;
			} else {
				if (parts.length == 1) {
					if (parts[0].equals("1")) {
						String thStr = LocaleStrings.localize(1531, "di_提示转服成功",
								null);
						enterLoginScreen(thStr);
						return;
					}
					String thStr = LocaleStrings.localize(1530, "di_提示转服失败", null);
					TipPanel.showSureDialog(thStr);
					return;
				} else {
					final byte b4 = parts[0].equals("1") ? (byte) 1 : 0;
					String str4 = parts[1].trim();
					if (b4 != 0) {
						final StringBuffer sb2 = new StringBuffer();
						sb2.append(str4).append("\n")
								.append(LocaleStrings.localize(1452, "di_直接登录", null));
						final String totalInfo2 = sb2.toString();
						enterLoginScreen(totalInfo2);
						return;
					}
					TipPanel.showSureDialog(str4);
				}
			}
		}
	}

	/**
	 * Stores a non-null notice and shows it. UI mode 1 opens a titled page view and sets
	 * LoginScreen.state to 3; the other mode sets activationStep to 2 and uses CountryScreen. Waiting is
	 * cleared in every case, null included.
	 */
	public static void onNoticeUrlResult(final String ch) {
		if (CopyerList.getMode() == 1) {
			if (ch != null) {
				transferNotice = ch;
				String title = LocaleStrings.localize(1542, "re_标题转服说明", null);
				GameScreen.showPrompt(title, 0);
				LoginScreen.state = 3;
			}
		} else if (ch != null) {
			transferNotice = ch;
			final int num = 2;
			activationStep = (byte) num;
			CountryScreen.initIlluPanel(transferNotice);
		}
		final boolean b = false;
		TipPanel.setTipVisible(b);
	}
	
	/**
	 * Writes user id, session, channel, the payload and the flag in that order and sends them as
	 * message 4101.
	 */
	public static void sendDataPacket(final String data, final boolean error) {
		final String n_ = "data";
		DataReader.createOutput(n_);
		DataReader.writeUTF(n_, PassportSession.getAccountPassword());
		DataReader.writeUTF(n_, PassportSession.getAccountName());
		DataReader.writeUTF(n_, AppConfig.getChannelNum());
		DataReader.writeUTF(n_, data);
		DataReader.writeBoolean(n_, error);
		final byte[] array = DataReader.toByteArray(n_);
		DataReader.closeOutput(n_);
		PacketBatch.addPayload((short) 4101, array);
	}
	
	/**
	 * Reads one status byte. In UI mode 1, 0 reconnects with the current credentials and shows
	 * text 1611, and any other value clears the activation panel and shows text 1532. In the other mode, 1
	 * does nothing and any other value sets mode 61, lays out the activation panel and shows text
	 * 1532.
	 */
	public static void onActivationResult(final String data) {
		final byte b = DataReader.readByte2(data);
		if (CopyerList.getMode() == 1) {
			if (b == 0) {
				LoginScreen.sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
				TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1611, "di_联网加国失败", null), (byte) 0);
				return;
			}
			LoginScreen.initActivationPanel();
			String thStr = LocaleStrings.localize(1532, "di_提示无法激活", null);
			TipPanel.showTypedDialog((byte) 0, thStr, (byte) 0);
		} else {
			if (b == 1) {
				return;
			}
			mode = 61;
			layoutActivationPanel();
			String thStr = LocaleStrings.localize(1532, "di_提示无法激活", null);
			TipPanel.showSureDialog(thStr);
		}
	}

	/**
	 * A non-numeric reply or any reply at step 0 lets LoginScreen proceed. At step 1, code 0 shows a
	 * notice and a non-zero code offers a choice and sets GameStateMachine.subState to 3. A non-numeric reply
	 * at a later step shows the failure text, and the other cases do nothing.
	 */
	public static void onIdentityCheckResult(final String info) {
		TipPanel.setTipVisible(false);
		if (!ThreadUtil.isNumeric(info)) {
			if (LoginScreen.getResultCode() == 0) {
				LoginScreen.enterGame();
				return;
			}
			final String str = "di_提示身份失败";
			final String thStr = LocaleStrings.localize(1533, str, null);
			TipPanel.showSureDialog(thStr);
			return;
		} else {
			final int intValue = ThreadUtil.parseInt(info);
			if (intValue == 0) {
				if (LoginScreen.getResultCode() == 0) {
					LoginScreen.enterGame();
					return;
				}
				if (LoginScreen.getResultCode() == 1) {
					final String v = "di_提示沉迷成功";
					final String msStr = LocaleStrings.localize(1534, v, null);
					TipPanel.showInfoDialog(msStr);
					return;
				}
			} else {
				if (LoginScreen.getResultCode() == 0) {
					LoginScreen.enterGame();
					return;
				}
				if (LoginScreen.getResultCode() == 1) {
					final short cmd_CANCEL = -1;
					final short cmd_CONFIRM = -1;
					final short[] array = { cmd_CANCEL, cmd_CONFIRM };
					final String r8 = "di_提示迷未认证";
					final String msStr2 = LocaleStrings.localize(1535, r8, null);
					final String s2 = "认证";
					final String s3 = "关闭";
					final String[] array2 = { s2, s3 };
					TipPanel.showDialogWithButtons(msStr2, array, array2);
					GameStateMachine.subState = 3;
				}
			}
		}
	}
	
	public static void sendFcmVerify(final String username, final String arg, final String arg2, final String n) {
		final StringBuffer sb = new StringBuffer();
		sb.append(username);
		final String toStr = sb.append("@gamebox").toString();
		final String n_ = "reqFCMVerify";
		DataReader.createOutput(n_);
		DataReader.writeUTF(n_, n);
		DataReader.writeUTF(n_, toStr);
		DataReader.writeUTF(n_, arg);
		DataReader.writeUTF(n_, arg2);
		DataReader.writeByte(n_, (byte) 1);
		final byte[] array = DataReader.toByteArray(n_);
		DataReader.closeOutput(n_);
		PacketBatch.addPayload((short) 4132, array);
	}
	
	/**
	 * Status 0 shows the success text and sets GameStateMachine.subState to 4. Any other status shows the same
	 * two-option choice as onIdentityCheckResult and sets GameStateMachine.subState to 3.
	 */
	public static void onFcmVerifyResult(final String data) {
		final byte b;
		if ((b = DataReader.readByte2(data)) == 0) {
			TipPanel.showSureDialog("您已成功通过了防沉迷认证，请重新登录游戏以刷新状态。祝您游戏愉快！");
			GameStateMachine.subState = 4;
			return;
		}

		final short cmd_CANCEL = -1;
		final short cmd_CONFIRM = -1;
		final short[] array = { cmd_CANCEL, cmd_CONFIRM };
		final String r8 = "di_提示迷未认证";
		final String msStr2 = LocaleStrings.localize(1535, r8, null);
		final String s2 = "认证";
		final String s3 = "关闭";
		final String[] array2 = { s2, s3 };
		TipPanel.showDialogWithButtons(msStr2, array, array2);
		GameStateMachine.subState = 3;
		return;
	}
}
