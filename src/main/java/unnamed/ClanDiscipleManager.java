/*
 * Holds a clan and disciple screen's state in static fields, so every method shares one copy.
 * Screen size, platform type and the layout sizes derived from them are computed once when the
 * class is first initialized, in declaration order. The remaining fields keep list, detail,
 * dialog, member, shop, task and log data between calls. reset() returns the manager to its
 * starting condition: it calls clearCaches, clears any pending action, calls initLayout, then
 * turns the palette off.
 */
package unnamed;

public final class ClanDiscipleManager {
    /**
     * Read once at class initialization and never re-read by the shown code, so a later change in
     * screen size does not reach unit or the heights built from it.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int platformType = UiDraw.getFontHeight();
    // layout unit scaled against a 240-pixel-wide screen
    private static int unit = 5 * screenWidth / 240;
    private static int scrollOffset = 0;
    private static int selectedIndex = 0;
    /**
     * Taken once from UiDraw.getFontHeight() and does not depend on unit.
     */
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Package-visible and derived from unit, so it must stay below unit's declaration; with unit 5
     * this is 40 + 10 = 50, and footerHeight below gives 60 + 10 = 70.
     */
    static int headerHeight = 40 + 2 * unit;
    private static int footerHeight = 60 + 2 * unit;
    /**
     * Set back to 0 by reset(), so a value stored before a reset never survives it.
     */
    static byte pendingAction;
    private static short[] listIds;
    private static short[] listValues;
    private static short[] listLevels;
    private static short[] listIcons;
    private static int listCount;
    private static int listTotal;
    private static short[] detailValues;
    private static byte detailState;
    private static boolean detailVisible;
    private static String detailText;
    private static byte menuIndex;
    private static byte menuCount;
    private static int timer;
    private static byte tabIndex;
    private static byte tabCount;
    private static short[][] iconPairs = {{3096, 3095}, {3100, 3099}};
    private static byte pageIndex;
    private static boolean dirty;
    private static short[] slotValues;
    private static byte slotIndex;
    private static byte slotCount;
    private static boolean confirmPending;
    /**
     * Only inputText, dialogMessage, statusText and noticeText start as empty strings; the other
     * String fields, such as titleText and detailText, start as null, so code reading them must
     * allow for null.
     */
    private static String inputText = "";
    private static byte inputMode;
    private static boolean inputActive;
    private static String titleText;
    private static int resultCode;
    private static byte resultType;
    private static byte resultIndex;
    private static boolean resultReady;
    private static byte dialogType;
    private static byte dialogChoice;
    private static String dialogMessage = "";
    private static String dialogTitle;
    private static String statusText = "";
    private static byte statusType;
    private static byte filterIndex;
    private static boolean filterActive;
    private static byte sortMode;
    private static long[] memberIds;
    private static boolean membersLoaded;
    private static byte memberIndex;
    private static byte memberCount;
    private static short[] memberLevels;
    private static short[] memberRanks;
    private static short[] memberScores;
    private static byte viewMode;
    private static boolean requestSent;
    private static boolean responseReceived;
    private static byte rankIndex;
    private static int elapsed;
    private static byte requestType;
    private static byte requestState;
    private static byte retryCount;
    private static boolean editable;
    private static short minLevel;
    private static short maxLevel;
    private static String noticeText = "";
    private static String ownerName;
    private static byte listKind;
    private static long[][] groupIds;
    private static String[][] groupNames;
    private static byte[][] groupLevels;
    private static byte[][] groupFlags;
    private static String[][] groupNotes;
    private static boolean groupsLoaded;
    private static long[][] applicantIds;
    private static String[][] applicantNames;
    private static byte[][] applicantLevels;
    private static byte[][] applicantFlags;
    private static String[][] applicantNotes;
    private static long[][] inviteIds;
    private static String[][] inviteNames;
    private static byte[][] inviteFlags;
    private static String[][] inviteNotes;
    /**
     * Starts at 0 explicitly; reset() does not assign it directly.
     */
    private static byte state = 0;
    static String clanName;
    static long clanId;
    private static byte clanRank;
    static byte memberRole;
    static String leaderName;
    private static String clanMotto;
    static long leaderId;
    static int memberTotal;
    static String clanNotice;
    static String clanDescription;
    private static byte joinPolicy;
    static long clanFunds;
    private static short clanScore;
    private static byte flagIcon;
    private static byte flagColor;
    static byte clanStatus;
    static long createdTime;
    private static short buildingLevel;
    private static short buildingProgress;
    private static byte shopIndex;
    private static byte shopCount;
    private static long[] shopItemIds;
    private static byte[] shopItemTypes;
    private static String[] shopItemNames;
    private static short[] shopItemPrices;
    private static short[] shopItemStock;
    private static byte[] shopItemLevels;
    private static byte[] shopItemIcons;
    private static byte[] shopItemFlags;
    private static int[] rewardIds;
    private static int[] rewardCounts;
    private static int[] rewardTypes;
    private static int[] rewardValues;
    private static int[] rewardMinimums;
    private static int[] rewardMaximums;
    private static short[] taskIds;
    private static short[] taskProgress;
    private static String[] taskNames;
    private static byte[] taskStates;
    private static String[] taskDescriptions;
    private static String[] taskRewards;
    private static String helpTitle;
    private static String helpText;
    static String[] menuLabels;
    private static long[] logTimes;
    static byte[] logTypes;
    static String[] logMessages;
    private static byte[] logFlags;
    static short[] logValues;
    static short[] logCounts;

    /**
     * Calls clearCaches before initLayout and disables the palette last; the screen-derived fields
     * set at class load, such as unit and headerHeight, are not recomputed here.
     */
    public static void reset() {
        clearCaches();
        pendingAction = 0;
        initLayout();
        GameScreen.setEnabled(false);
    }
}
