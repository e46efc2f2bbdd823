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
    public static int mode;
    /**
     * screenWidth through textHeight are final, so they keep the values Screen, UiDraw and
     * TipPanel return at class initialization and never follow later changes in those sources.
     */
    private static final int screenWidth = ThreadUtil.getScreenWidth();
    private static final int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * channelMode, flagTwo and bottomMargin read frame heights 1, 2 and 8 once; buttonMask reads frame
     * 8 again into a field that is not final.
     */
    private static final int channelMode = TipPanel.getFrameHeight(1);
    private static final int flagTwo = TipPanel.getFrameHeight(2);
    private static final int bottomMargin = TipPanel.getFrameHeight(8);
    private static final int textHeight = UiDraw.getFontHeight();
    /**
     * inputDelay and headerHeight are mutable copies of the screen width and height, taken at the
     * same moment as the final copies. inputDelay must stay declared above scaleUnit, which reads
     * it during initialization.
     */
    private static int inputDelay = ThreadUtil.getScreenWidth();
    private static int headerHeight = ThreadUtil.getScreenHeight();
    /**
     * lineHeight and colorIndexB both hold the same UiDraw value as the final textHeight, but
     * can be reassigned.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    // Scales with the screen width, relative to a 240 pixel wide layout
    private static int scaleUnit = 5 * inputDelay / 240;
    /**
     * Built from scaleUnit, which multiplies before it divides so that small widths keep some
     * precision. A 240 pixel width gives scaleUnit 5, so this is 50 and barWidth is 70. A 480
     * width gives 10, 60 and 80. A 176 width gives 880 / 240 = 3 after truncation, so 46 and 66.
     */
    private static int headerHeight2 = 40 + 2 * scaleUnit;
    private static int barWidth = 60 + 2 * scaleUnit;
    /**
     * Reads the same frame height as bottomMargin, but because it is not final it can later differ
     * from that copy.
     */
    private static int buttonMask = TipPanel.getFrameHeight(8);
    private static int detailPanelHeight;
    private static int colorIndexB = UiDraw.getFontHeight();
    /**
     * originX, loginCode, outputZ and outputW are public and start at 0. Nothing in this class
     * assigns them.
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
    private static int pendingRows;
    private static int columnWidth;
    private static int iconWidth;
    private static int iconHeight;
    private static int arrowY;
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
     */
    private static byte stateNegOne = -1;
    private static byte stateZero = 0;
    private static byte stateOne = 1;
    private static byte stateTwo = 2;
    private static byte stateThree = 3;
    private static byte stateFour = 4;
    private static byte stateSix = 6;
    private static byte stateEight = 8;
    private static boolean toggleFlag;

    /**
     * Four codes. The first, 1751, also opens labelIds and alterCodes.
     */
    private static final short[] loginCodesShort = {
        1751, 1743, 1744, 1746,
    };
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
     */
    private static short[] bindCodes = {1720, 1718, 1722, 1762};
    private static String[] bindingButtons = {"\u8d26\u53f7\u7ed1\u5b9a", "\u4fee\u6539\u5bc6\u7801", "\u627e\u56de\u5bc6\u7801", "\u8fd4\u56de"};
    private static int bindingIndex;
    private static String accMenuKey = "accM";
    private static boolean bindingEnabled;
    private static String bindingText;
    private static String recoverNote = LocaleStrings.localize(1546, "di_\u8bf4\u660e\u53d1\u9001\u77ed\u606f", null);
    private static short[] labelIds = {1751, 1743, 1746, 1725, 1723};
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTel = "";
    private static String bindingKey = "binding";
    private static int bindChoice;
    private static String[] bindItemNames = {"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};
    private static int alterChoice;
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
     */
    private static short[] helpCodes = {1665, 1666, 1667, 1668, 1669, 1762};
    private static String helpListKey = "helpList";
    /**
     * Starts at -1, below any array index, as selectedCountry, timestamp and pendingAction also do
     * when the class loads.
     */
    private static short helpIndex = -1;
    private static short helpButtonWidth;
    private static String[] helpTexts;
    private static String helpLayout;
    private static int optionChoice;
    private static int cursorIndex2;
    private static short[] iconCodesA;
    private static short[] iconCodesB;
    private static short iconCode;
    private static String iconText;
    private static short[][][] coordinates;
    private static short[][][] iconCoordinates;
    private static int cellHeight;
    private static int cellWidth;
    private static int rowCount;
    private static int columnCount;
    private static int itemCount;
    private static int scrollOffset;
    private static short cursorIconId;
    private static int selectedCountry;
    private static int gridBaseX;
    private static int timerValue;
    private static int leftArrowX;
    private static int rightArrowX;
    private static int arrowRowY;
    private static byte countryMode;
    private static short[] countryWidths;
    private static short countryIndex;
    private static short countryRowHeight;
    private static byte countryState;
    private static long timestamp;
    private static long[][] countryIds;
    private static String[][] countryNames;
    private static String[][] countryTitles;
    private static String[][] countryKings;
    private static byte[][] countryFlags;
    private static int[][] countryCities;
    private static short panelWidth;
    private static short detailHeight;
    private static byte detailState;
    private static String activityKey;
    private static int activityCount;
    private static short[] arrowUpRect;
    private static int[] arrowDownRect;
    private static int[] arrowLeftRect;
    private static int[] arrowRightRect;
    private static short[] listRect;
    private static int activityScroll;
    private static int activityOffset;
    private static boolean activityLoaded;
    private static int activityIndex;
    private static String activityDetailKey;
    private static int detailChoice;
    private static String detailOverride;
    private static byte detailMode;
    private static boolean detailVisible;
    private static int detailScroll;
    private static int downloadStep;
    private static String downloadBaseUrl;
    private static String[] downloadFiles;
    private static byte[][] downloadData;
    private static long downloadStartTime;
    private static boolean downloadDone;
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
    private static short[][] itemCodes;
    private static short[][] itemWidths;
    private static int pendingAction;
    private static int pendingItem;
    private static boolean busy;
    private static short[] listBounds;
    private static byte listState;
    private static byte listMode;
    private static short[] panelBounds;
    private static String[] pendingArgs;
    private static String messageText;
    private static int barHeight;
    private static byte activationStep;
    private static long challengeTarget;
    private static String roleName;
    private static String opponentName;
    private static String challengeText;
    private static int[] challengeValues;
    private static int challengeFlag;
    private static int challengeListHeight;
    private static short[] activationBounds;
    private static short[][] activationFields;
    private static byte activationSelected;
    private static String activationAccount;
    static String[] categories;
    static String[] connectNames;
    static byte[] flagBytes2;
    static String[][] mapLabels;
    static String[][] mapKeys;
    static String[][] bannerTexts;
    static String[][] bannerLabels;
    static byte[][] serverLevels2;
    static int[][] serverLoads2;
    static int[][] serverStates;
    static String[][] serverIcons;
    static byte[][] tileFlags;
    static String[][] menuTips;
    static String[][][] layoutTexts;
    static int[][] iconSizes;
    private static int[] iconColors;
    static String[] serverStatusLabels;
    private static String bindToken;
    private static byte bindReturnState;
    private static String noticeText;
    private static int noticeIndex;
    private static String[] bulletinIds;
    private static int[] bulletinTypes;
    private static String[] itemValues;
    private static String[] endTimes;
    private static String[] activityNames;
    private static byte[] activityStates;
    private static String[] bulletinBodies;
    private static int pageCount;
    private static int currentPage;
    private static int diamondCount;
    private static long[] rewardIds;
    private static String[] levelNames;
    private static int[] levelValues;
    private static byte[] levelFlags;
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
        timestamp = -1L;
        activityKey = "activity";
        activityDetailKey = "activityDetail";
        detailOverride = "";
        detailVisible = false;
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
        serverStatusLabels = new String[] {"[\u5173\u95ed]",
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
}
