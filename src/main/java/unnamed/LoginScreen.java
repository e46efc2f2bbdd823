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
     * Public screen state; show() always leaves it at 1, after initLayout() has run.
     */
    public static byte state;
    /**
     * Starts at -1; show() sets it to 0 only when network mode is 0 and the non-closable message
     * box is opened.
     */
    private static byte lastAction = -1;
    private static boolean initialized = false;
    private static boolean busy = false;
    private static boolean contentLoaded;
    private static byte pendingState;
    private static byte iosBonusFlag;
    private static boolean accountRequired = true;
    private static String helpListKey = "comlisthelp";
    private static String itemHelpKey = "itemlisthelp";
    private static short[] buttonBounds;
    private static short[] chooseBounds;
    private static int helpSelected;
    private static String[] helpNames;
    private static String[] helpLabels;
    private static short[] helpIds;
    private static int lineHeight;
    private static int slotR;
    static int panelWidth = 360;
    static int panelHeight2 = 240;
    /**
     * Centres the 360 by 240 panel once, at class initialisation: for an 800 by 480 screen, (800 -
     * 360) / 2 = 220 and (480 - 240) / 2 = 120. The panel sizes are declared above, so they are
     * already set here; the qualified LoginScreen. prefix would let a reordered declaration
     * compile and silently read 0 instead.
     */
    static int originX = (ThreadUtil.getScreenWidth() - LoginScreen.panelWidth) / 2;
    static int originY = (ThreadUtil.getScreenHeight() - LoginScreen.panelHeight2) / 2;
    private static String beginListKey = "comlistbeginnewlogin";
    private static String infoPanelKey = "infopanelbegin";
    private static int countryIndex;
    static int footerHeight;
    private static int buttonHeight;
    private static int buttonHeight2;
    private static int buttonWidth;
    private static int buttonWidth2;
    private static int buttonWidth3;
    private static int listOffset;
    static int padding;
    private static int blinkTick;
    private static String accountName = "";
    public static String accountName2 = "";
    private static String password = "";
    private static String channelId = "";
    private static String hintText = "";
    private static long lastUpdateTime;
    private static int actionCode;
    private static boolean rememberPassword = true;
    /**
     * Eight consecutive image ids, held in a short array.
     */
    private static short[] logoFrameIds = {7143, 7144, 7145, 7146, 7147, 7148, 7149, 7150};
    private static short[] logoRect = null;
    private static byte lastSelection;
    private static long logoFrameTime;
    private static short[] logoPosition;
    private static String logoFile = "";
    private static String activityKey = "activity";
    private static int retryCount;
    private static short[] layoutWidths;
    private static int[] loginButtonBounds;
    private static int[] guestButtonBounds;
    private static int[] serverButtonBounds;
    private static short[] listBounds;
    private static int listCursor;
    private static int pageEntryCount;
    private static boolean listEmpty;
    private static int serverCount;
    private static String[] bulletinLinks;
    private static int bulletinTotal;
    private static int bulletinPageCount;
    private static byte resourceState;
    private static byte defaultSettingIndex = 1;
    private static byte resourceDownloading = 2;
    private static byte settingsState;
    /**
     * One slot per entry of menuLabelsNetwork, which also has 13 entries.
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
    private static byte nextState;
    private static String accountLengthText = "";
    private static int regRowGap;
    private static String regeditKey = "comlistregedit";
    private static String accountText = "";
    private static String defaultKey = "";
    private static String confirmText = "";
    private static boolean showHint = true;
    private static int regPhase;
    private static String fcmListKey = "commonlistFCMMain";
    private static short[] fcmBounds;
    private static String realNameTitle = "";
    private static int fcmFieldWidth;
    public static String[] fcmInputs = {"", ""};
    private static byte resultCode;
    private static byte selectedTab = 0;
    private static byte checkFlag;
    private static String[] tabNames;
    private static int panelWidth2;
    private static int panelHeight;
    private static boolean[] genderChoices = {true, false};
    private static byte nextState2;
    private static boolean hasCredentials = false;
    private static int[] panelBounds;
    private static int rowSpacing2;
    private static String createRoleKey = "comlistcreaterole";
    private static short[] nameRect;
    private static short[] avatarRect;
    private static String roleName = "";
    private static int indent;
    private static int maxNameWidth;
    private static int buttonIndex;
    /**
     * Both this array and buttonIdsLarge hold eight ids, position for position.
     */
    private static short[] buttonIds = {128, 129, 130, 131, 132, 717, 718, 719};
    private static short[] buttonIdsLarge = {5724, 5725, 5726, 5727, 5832, 5833, 5834, 5835};
    private static String countryName = LocaleStrings.localize(1958, "di_\u56fd\u6c49", null);
    private static long countryId = 1L;
    private static int roleIndex;
    private static String roleListKey = "createrolelist";
    private static long deadline;
    private static short[] listBounds2;
    private static int hintY;
    private static String countryPrompt = LocaleStrings.localize(1580, "di_\u8bf7\u9009\u62e9", null);
    private static byte nextStep;
    private static boolean bindingPending;
    private static int promptY;
    private static int loginStage;
    private static int rowSpacing;
    private static int listHeight;
    private static String loginListKey = "comlistLogin";
    private static String greetingText = "lkjklsdjklfjklsjdflkjkls";
    private static String lastCommand = "";
    private static long lastLoginTime = 0L;
    private static String selectedHost = "";
    private static String nickname = "";
    private static long selectedServerId;
    private static long charInfo;
    private static byte infoFlag = 0;
    private static String infoText = "";
    private static String promptText = "";
    private static long nextRefreshTime;
    public static short[] activationBox;
    private static String loginItemKey = "loginitemlist";
    private static int loginStep;
    private static boolean listLoaded;
    private static String chooseRoleKey = "comlistchooseRole";
    private static String chooseRoleItemKey = "itemlistchooserole";
    private static int chooseRoleMode;
    private static short[] chooseRect;
    private static short[] chooseItemRect;
    private static byte dialogMode;
    private static byte errorCode;
    private static byte loginMode;
    /**
     * Three pairs of ids, one pair per tab.
     */
    private static short[][] tabButtonIds = {{4391, 4390}, {4385, 4384}, {4389, 4388}};
    private static String chooseServiceTabKey = "lableTabChooseService";
    private static String chooseServiceListKey = "comlistchooseservice";
    private static short[] chooseTabBounds;
    private static short[] chooseTabListBounds;
    private static int chooseTabHeight;
    private static int chooseTabScroll;
    private static short[] chooseListRect;
    private static String serviceListKey = "servicelist";
    private static int selectedCountry;
    private static int downloadState;
    private static int downloadStep;
    private static String downloadVersion;
    private static String[] downloadFiles;
    private static byte[][] downloadChecksums;
    private static long downloadStartTime;
    private static boolean downloading;
    private static byte countryState;
    private static byte countryState2;
    /**
     * Fourteen id pairs, the same count as countryNames below.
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
    private static short[] countryBounds;
    private static String countryLabelKey = "lablecountrychoose";
    private static String countryListKey = "comlistcountrychoose";
    private static int countryPanelOffset;
    private static int countryIndex2;
    private static boolean countryDataMissing;
    private static long countryRequestTime;
    private static int countryMessageIndex;
    private static byte charPhase;
    private static int passwordOffsetY;
    private static String passwordChangeListKey = "comlistpasswordchange";
    private static short[] passwordBounds;
    private static String[] passwordFieldKeys = {"passwordupdateinputpass", "passwordupdateinputnew", "passwordupdateinputrepain"};
    private static String[] changePasswordFields = {"", "", ""};
    static byte menuStage;
    private static String challengeListName = "challengelistchoose";
    private static String challengeItemListName = "challengeitemlist";
    private static String challengeListKey = "comlistchallenge";
    private static short[] outerBox;
    private static short[] innerBox;
    private static int listFocus;
    private static short[] listBox;
    private static int selectedServer = -1;
    private static short[] activationBounds;
    private static short[][] activationButtons;
    private static byte activationFocus;
    private static String activationAccount;
    static byte inputMode;
    private static int serverIndex = 0;
    private static short[][] buttonRects;
    private static String[] channelLabels = null;
    private static String[] channelIds = null;
    private static short[] suffixBox;
    private static String accountTitle = "";
    static String[] areaNames;
    static String[] groupNames;
    static byte[] byteTable;
    static String[][] serverNames;
    static String[][] serverIds;
    static String[][] addressTable;
    static String[][] menuKeys;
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
    private static int[] colorPalette = {GameScreen.palette[2], 16711680, 13421772, 8190976, GameScreen.palette[0]};
    /**
     * The first label is a literal; the other four go through LocaleStrings.localize.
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
    private static long roleId;
    private static String selectedServerKey;
    private static String targetServerName;
    private static int[] characterSlots;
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
    private static short[] itemIcons2;
    private static String[] itemNames2;
    private static byte[] itemFlags;
    private static String[] itemDescs2;
    private static String[] playerExtraList;
    private static long itemId;
    private static String lastServerTag = "";
    private static byte selectedPlayerIndex;
    private static String hostAddress;
    private static String defaultTitle = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
    private static int serverPort;
    private static int serverTypeCode;
    private static int serverFlagCode;
    private static int latestVersion;
    private static int serverCount2;
    private static String pendingRole;
    private static String pendingServerAddr;
    private static String[] pendingServerInfo;
    private static int joinStatus;
    private static String pendingServerKey;
    /**
     * Stays 0 until the first sprite build in show() sets it to 1024. That value shifts the second
     * cloud layer and three of the fires.
     */
    private static short backgroundOffset = 0;
    private static String[] cloudBackgroundNames = {"bak_yun0", "bak_yun1"};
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
    private static String[] fireSprites = {"Bak_fire1", "Bak_fire2", "Bak_fire3", "Bak_fire4", "Bak_fire5", "Bak_fire6"};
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
     * Two values set in show(): a random x, and a y that is 550 above the backdrop top.
     */
    private static short[] fireballPositions;
    private static short startX;
    private static short startY;
    private static short horseOffset;
    private static long lastAnimTime;
    private static short[] fireballBounds;
    /**
     * Guards the one-time package load and sprite creation in show(); hide() resets it to false.
     */
    private static boolean loaded = false;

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
            GameScreen2.removeAnimation(UiAssets.packageName, false);
            GameScreen2.removeAnimation("newfiefmap", false);
            GameScreen2.removeAnimation(MapAssets.packageName, false);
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
            MessageBox.show(LocaleStrings.localize(1608, "di_\u8054\u7f51\u4e3a\u60a8\u9002\u914d", null));
            MessageBox.setClosable(false);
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
}
