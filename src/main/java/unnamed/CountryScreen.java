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
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Ten pixels narrower than TipPanel.panelWidth, using whatever that field held when this class
     * was initialized.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    /**
     * No initializer, so panelHeight and bodyHeight stay 0 until something assigns them. Any code
     * that divides by them or sizes an area from them sees zero before then.
     */
    private static int panelHeight;
    private static int bodyHeight;
    /**
     * Scales 5 units against a 240-wide reference with integer math, multiplying first so the
     * small ratio is not truncated to zero. A 240 screen gives 5*240/240 = 5. A 480 screen gives
     * 10. A 360 screen gives 1800/240 = 7, because the 7.5 is truncated.
     */
    private static int cellWidth = 5 * CountryScreen.screenWidth / 240;
    /**
     * Same scaling against a 320-high reference. A 320 screen gives 5, a 640 screen gives 10, and
     * a 480 screen gives 2400/320 = 7 after truncation.
     */
    private static int cellHeight = 5 * CountryScreen.screenHeight / 320;
    /**
     * Evaluated once at load with the argument 8. Later changes in TipPanel do not update it.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    /**
     * Valid only because cellWidth is declared above it; a forward reference would read 0. With
     * cellWidth 5 this is 40 + 10 = 50. With cellWidth 10 it is 60.
     */
    private static int buttonWidth = 40 + 2 * CountryScreen.cellWidth;
    /**
     * The wider variant adds 20 to the same base. It gives 70 when cellWidth is 5 and 80 when it
     * is 10.
     */
    private static int wideButtonWidth = 60 + 2 * CountryScreen.cellWidth;
    /**
     * Font height captured at load, so a later font change in UiDraw does not alter it.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    private static boolean countryLoaded = false;
    /**
     * Package-visible, so other classes in the package can read and set it. reset() always puts it
     * back to 0.
     */
    static int mode;
    /**
     * Five rows of two ids each, so valid indices are [0..4][0..1]. Any other index throws
     * ArrayIndexOutOfBoundsException.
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
    private static int hasSelection;
    private static int pageIndex;
    private static short[][] cityRowBounds;
    private static short[] noticeBounds;
    private static short[] declareBounds;
    private static short[] listBounds;
    private static byte armyMode;
    private static int selectedIndex;
    private static byte subScreen;
    private static byte armyFlag;
    private static byte armyMode2;
    /**
     * A fixed three-entry table. Its order is the index order used when reading it.
     */
    private static int[] itemIds = {115, 114, 113};
    private static byte armyStep;
    private static byte armyIndex;
    static byte mode3;
    private static int armyCount2;
    private static int foodAmount;
    private static String applyReason;
    private static byte takeAddFlag;
    private static byte storeInfoFlag;
    private static String explainText;
    private static byte armyAction;
    private static byte cityIndex;
    private static byte cityListState;
    private static byte donateState;
    private static long donateAmount;
    private static byte addPointType;
    private static byte donateCurrency;
    private static String armyTitle;
    private static byte allyOpen;
    private static byte armyOpen;
    private static byte memberMode;
    private static short[] panelBounds2;
    private static byte armyState;
    private static boolean armyLoaded;
    private static boolean armyBusy;
    private static boolean allyMenuShown;
    private static byte recruitMode;
    private static byte pendingOption;
    /**
     * tabIndex and dutyIndex_ are the only byte state fields given explicit starting values, 0 and
     * 1. dutyIndex_ therefore starts at 1, not the default 0.
     */
    private static byte tabIndex = 0;
    private static byte dutyIndex_ = 1;
    private static int armyCount;
    private static byte mode2;
    private static int dutyIndex;
    private static byte dutyStep;
    private static byte applyStep;
    private static byte walkerMode;
    private static byte applyListStep;
    private static byte memberIndex;
    private static byte memberSubMode;
    private static byte flagBits = 0;
    private static short[] menuRect;
    private static byte memberState2;
    private static short[] armyBounds;
    private static short[] rankBounds;
    private static short[] prestigeBounds;
    /**
     * These six descriptions are resolved through LocaleStrings.localize once, at class initialization.
     * Their text stays as loaded for the life of the class.
     */
    private static String effectDesc = LocaleStrings.localize(448, "di_\u8bf4\u660e\u6218\u529f\u4f5c\u7528", null);
    private static String obtainDesc = LocaleStrings.localize(450, "di_\u8bf4\u660e\u6218\u529f\u83b7\u53d6", null);
    private static String reduceDesc = LocaleStrings.localize(449, "di_\u8bf4\u660e\u6218\u529f\u8870\u51cf", null);
    private static String contribEffectDesc = LocaleStrings.localize(451, "di_\u8bf4\u660e\u8d21\u732e\u4f5c\u7528", null);
    private static String contribObtainDesc = LocaleStrings.localize(452, "di_\u8bf4\u660e\u8d21\u732e\u83b7\u53d6", null);
    private static String contribReduceDesc = LocaleStrings.localize(453, "di_\u8bf4\u660e\u8d21\u732e\u8870\u51cf", null);
    /**
     * The trailing space is part of the stored value. Any code that compares or concatenates this
     * id gets that space too.
     */
    private static String infoPanelId = "Infopanel_Common ";
    private static int[] infoBounds;
    private static int infoScroll;
    private static int infoKind;
    private static String infoText;
    public static byte phaseDetailState;
    private static byte activeTab;
    private static byte selectedButton;
    private static byte buttonState;
    private static short[] tabOneBounds;
    private static short[] tabTwoBounds;
    private static short[] declareRect;
    private static short[] downRect;
    private static short[] countRect;
    private static int itemHeight;
    private static boolean cityLoaded;
    private static boolean leftFlag;
    private static byte enemyMode;
    private static byte enemyPageIndex;
    private static boolean enemyBusy;
    private static long corpId;
    private static byte armyIndex3;
    private static byte armyLevel;
    private static short[] actionBounds0;
    private static short[] actionBounds1;
    private static short[] actionBounds2;
    private static short[] armyRect3;
    private static short[] armyLowerBounds;
    private static short[] armyRect5;
    private static short[] armyRect6;
    private static short[] applyTabRect;
    private static boolean armyInfoSent;
    private static boolean armyInfoSentAlt;
    private static byte armyState2;
    private static byte armyConfirmState;
    private static byte chooseState;
    private static byte armyIndex2;
    private static boolean recruitListDirty;
    private static byte pointIndex;
    private static boolean corpInfoDirty;
    private static byte popType;
    private static byte detailMode;
    private static byte armyToggle;
    private static byte memberMenu;
    private static boolean corpMemDirty;
    private static boolean armyMemDirty;
    private static byte layoutMode;
    /**
     * Two rows of two ids, so both indices must be 0 or 1.
     */
    private static short[][] tabTextIds = {{2453, 2452}, {2387, 2386}};
    private static String deputyHeaderCom = "deputyheadercom";
    private static String deputyHeaderList = "deputyheaderlist";
    private static int tickCount;
    private static int tickLimit;
    private static boolean deputyOffline;
    private static byte armyCreateState;
    private static String armyName;
    private static short[] armyBounds2;
    private static byte allyLevel;
    private static short[] allyRect;
    private static boolean allyDirty;
    private static byte allyMode;
    private static byte allySubState;
    private static byte ally2State;
    private static byte applyPhase;
    private static byte applyIndex;
    private static short[] applyFieldBounds;
    /**
     * Two flags, both false at start. Unlike most arrays here it is allocated up front, so
     * indexing it never meets null.
     */
    private static boolean[] applyLoaded = {false, false};
    private static byte screenState;
    private static byte countrySelectState;
    private static boolean changeCountryActive;
    private static boolean builderListed;
    private static short countryMinLabel;
    private static short countryMaxLabel;
    private static byte countryKind;
    private static long[] countryIds;
    private static String[] countryNames;
    private static String[] builderNames;
    private static String[] countryCodes;
    private static short[] countryColors;
    private static byte changeState;
    private static long pendingCountry;
    private static byte registStep;
    private static short lineSpacing;
    private static byte registCursor;
    /**
     * These registration strings start empty rather than null, so length checks and concatenation
     * work before any input is stored.
     */
    private static String registName = "";
    private static String registFlag = "";
    private static String registCapitalText = "";
    private static String registAnnounce = "";
    private static long selectedCityId;
    private static byte createStep;
    private static byte prepareMode;
    private static byte memberToggle;
    private static byte applyState;
    private static String[] memberNames;
    private static byte[] memberLevels;
    private static short memberIndex2;
    private static short memberCount;
    private static boolean applyPending;
    private static byte toolStep;
    private static byte toolIndex;
    private static boolean hasTools;
    private static long maxValue;
    private static long minValue;
    private static long currentValue;
    private static short[] adjustRect;
    private static String adjustTitle;
    private static String adjustLabel;
    private static String illuText;
    private static byte illuState;
    private static short[][] cityCounts;
    private static String[][] cityNames;
    private static byte[][] cityIcons;
    private static short[][] cityX;
    private static short[][] cityY;
    private static String[][] cityOwners;
    private static short[][] cityFlags;
    private static short[][] cityLevels;
    private static int[][] cityOccupied;
    private static int[][] cityCapacity;
    private static short[][] memberInfo;
    private static String[][] memberNames2;
    private static byte[][] memberGenders;
    private static byte[][] memberFlags;
    private static short[] memberIcons;
    private static long[] memberScores;
    private static long[] costValues;
    private static long[] durationValues;
    private static byte listDirty;
    private static short[][] militaryInfo;
    private static String[] militaryLabels;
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
     */
    private static String commanderName = "";
    private static int commanderX;
    private static int commanderY;
    private static int[] enemyPageCounts;
    private static String[] enemyNames;
    private static long cityTroops;
    private static long ownTroops;
    private static long enemyTroops;
    private static short[] iconRects;
    private static String[] recruitNames;
    private static byte[] iconBytes;
    private static byte[] recruitLevels;
    /**
     * Starts at -1 rather than the default 0, so the starting value is distinct from 0.
     */
    private static int applyStatus = -1;
    private static String[] pointNames;
    private static byte[] pointMaxCounts;
    private static String[][] buttonTexts;
    private static short[][] dutyIds;
    private static String[][] buttonNames;
    private static byte[][] buttonFlags;
    private static short[] highlightRect;
    private static String[] walkerNames;
    private static byte[] highlightBytes;
    private static byte[] highlightFlags;
    private static String distributeTarget;
    private static long availableCoin;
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
    private static byte layer;
    private static String[][] applyNames;
    private static String[][] applyRanks;
    private static long[][] applyTimes;
    private static short[][] armyPosTable2;
    private static long[][] armyIds;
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
    private static int pointCount;
    private static String[] deputyNames;
    private static long[] deputyIds;
    private static byte[] deputyGenders;
    private static byte[] deputyLevels;
    private static long[] deputyWins;
    private static long[] deputyReputations;
    private static short[][] armyPosTable;
    private static String[][] memberNames3;
    private static long[][] armyIdTable;
    private static byte[][] armyFlagsC;
    private static byte[][] armyFlagsD;
    private static byte[][] armyFlagsE;
    private static long[] armyRanksA;
    private static long[] armyRanksB;
    private static short[] rankLimits;
    private static String[] recruitNames2;
    private static long[] applicantIds;
    private static byte[] recruitFlagsA;
    private static byte[] recruitFlagsB;
    private static int memCtrlCode;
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
    private static long cityTime;
    private static String countryName;
    private static long cityId;
    private static String leaderName;
    private static short locationX;
    private static short level;
    private static long deadline;
    private static String creatorName;
    private static int participantCount;
    private static int applicantCount;
    private static String declarationText;
    private static short[][] cityPos;
    private static boolean hasOwner;
    private static short[] applyLimits;
    private static String[] applyNames2;
    private static byte[] applyTypes;
    private static short[] applyLimits2;
    private static String[] memberRoleNamesAlt;
    private static byte[] memberRoleLevelsAlt;
    private static short[][] ownItemIds;
    private static String[][] ownItemNames;
    private static short[][] ownItemCounts;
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
}
