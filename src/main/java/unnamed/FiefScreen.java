package unnamed;

public final class FiefScreen {

    public static int state;
    /**
     * Both this field and lineHeight read UiDraw.getFontHeight once, when the class loads, so a
     * later font change will not reach either of them.
     */
    private static int fontHeight = UiDraw.getFontHeight();

    /**
     * The screen size is captured once, when the class loads, and every derived margin and button
     * width below comes from these values; a resize after loading will not change them.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();

    private static int lineHeight = UiDraw.getFontHeight();

    // Margins scale with a 240x320 reference screen
    private static int padX = 5 * FiefScreen.screenWidth / 240;
    private static int padY = 5 * FiefScreen.screenHeight / 320;

    static int panelWidth = 0;
    static int panelHeight = 0;

    static int listHeight = 0;

    private static int cachedIndex = 0;

    private static int btnY = 0;

    private static int buttonHeight = TipPanel.getFrameHeight(8);

    /**
     * This initializer relies on padX being assigned first, because Java runs static initializers
     * in textual order; moving this field above padX would leave padX at 0 here. With a padX of 5
     * the width is 50.
     */
    private static int buttonWidth = 40 + 2 * FiefScreen.padX;
    /**
     * This is the wider button variant, 60 plus the horizontal margin on both sides; with a padX
     * of 5 it is 70.
     */
    private static int buttonWidth2 = 60 + 2 * FiefScreen.padX;
    /**
     * A value of -1 means no session has been set; setSessionTime is what replaces it.
     */
    static long playerId = -1L;
    static int cityId;

    private static long lastTick;

    private static boolean dirty;
    /**
     * Each inner pair holds two sprite ids, and the first elements run 2253 to 2259 in a different
     * order from the second elements, 2245 to 2251, so the order of the pairs is significant.
     */
    private static short[][] buttonPairs = {{2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251},
            {2257, 2249}};
    static short[] panelRect;
    static short[] bufferB;
    static short[] panelBounds;

    private static short[] backRect;
    private static short[] actionRect;
    private static short[] bufferD;
    private static short[] confirmRect;

    static int pageIndex;

    private static int mainTab;

    private static int listIndex;
    private static int[] cellTypes;
    private static int[] cellFlags;
    private static int[] bonusCounts;

    private static int[] buttonIconIds;

    private static int[] counters;
    private static int[] colCounts;

    private static int[] generalFlags;

    private static int subState;
    private static int lastIndex = -1;

    private static String changeName = "";

    private static int inputCount = 0;

    private static short[][][] leftRects;

    private static short[][][] layoutGrid;

    private static short[][] iconIds;

    private static int fiefCount;
    private static int fiefMode;
    /**
     * The title height is read from sprite 1876, frame 0, when the class loads, so the sprite
     * sheet has to be usable by then.
     */
    static final int titleHeight = GameScreen2.getTileY(1876, 0);
    private static int confirmState;
    static int selectedIndex2 = 0;
    static int cursor;
    private static byte mainMenuFlag;
    private static int actionType;
    private static byte choiceState = 0;
    static int scrollOffset;
    /**
     * The steps are not evenly spaced, because 7 is skipped between 6 and 8.
     */
    static short[] levelSteps = {1, 2, 3, 4, 5, 6, 8};
    /**
     * These pairs follow the same layout as buttonPairs, with the first elements running 2281 to
     * 2287 and the second elements 2273 to 2279.
     */
    private static short[][] barSprites = {{2281, 2273}, {2282, 2274}, {2283, 2275}, {2284, 2276}, {2285, 2277}, {2286, 2278},
            {2287, 2279}};
    private static int isUpgradeAction;
    private static byte checkFlag;
    static int buildTab;
    private static byte checkHouseMode;
    private static byte flagC;
    /**
     * All four entries name the same sound file.
     */
    private static String[] chooseSounds = {"choose.mp3", "choose.mp3", "choose.mp3", "choose.mp3"};
    private static byte[] queueStates;
    private static int soundVolume;
    private static int recruitState;
    private static byte cancelMode;
    private static byte flagE;
    private static byte[] audioBuffer;
    private static byte detailReady;
    private static byte flagG;
    private static int audioPosA;
    private static int audioPosB;
    private static byte actionMode;
    private static int audioLength;
    private static boolean audioEnabled;
    private static int audioIndex;
    private static byte cursorIndex;
    private static int lastSoundId = -1;
    private static short[] returnRect;
    private static short[] recruitRect;
    private static short[] dismissRect;
    private static byte[] buildingLevels;
    private static byte buttonFocus;
    private static int selectedIndex;
    private static int listRowHeight;
    private static String infoPanelId = "infoPanelBuildstudy";
    private static short[] infoPanelBounds;
    private static int panelWidth2;
    private static int buildState;
    private static int panelFrame;
    private static byte cancelStep = 0;
    private static int idleChoice;
    private static int hoverA;
    private static int hoverB;
    private static byte flagK;
    private static int[] button1Rect;
    private static int[] button2Rect;
    static short defaultSlot;
    private static int resultCode;
    private static byte actionType2;
    private static long actionTarget;
    private static String targetName;
    private static long endTime;
    private static long lastSaveTime;
    private static byte flagM;
    private static int countB;
    private static String clickedButton;
    private static byte[] dataBytes;
    private static int indexA;
    private static int healPhase;
    private static byte dismissFlag;
    private static byte healType;
    private static String cachedReport;
    private static int counterA;
    private static int counterB;
    static int cityY;
    static long[] itemValues;
    private static int counterC;
    private static int counterD;
    private static int counterE;
    static long[] fiefIds;
    static long[] cityIds2;
    static long[] amountSlots;
    static int selectedRow = 0;
    static boolean dirty2 = false;
    static int cursorState = 0;
    private static int[] arrayA;
    private static int[] arrayB;
    private static int[] arrayC;
    private static int[] arrayD;
    private static int[] arrayE;
    private static boolean flagP;
    private static long[] armedFlags;
    static int itemRowHeight;
    private static int[] arrayF;
    private static int tabIndex;
    private static String labelText;
    private static short iconId;
    private static String[] buttonNames;
    private static int phase;
    private static int stateB;
    private static int phaseUse;
    private static int phasePop;
    private static int defaultIndex;
    private static int phaseEffect;
    private static int quantity;
    private static byte flagQ;
    static int colIndex;
    private static int cityIndex;
    private static short[] itemIdList;
    private static int category;
    private static int[] counts;
    private static short[] iconIds2;
    private static String[] stringsA;
    private static String[] itemNames;
    private static int confirmState2;
    static int frameCount;
    private static byte stage;
    private static int itemId;
    private static byte adjustMode;
    private static boolean flagT;
    private static int maxCount;
    private static int buyCount;
    private static short[] adjustBarRect;
    private static int footerY;
    private static boolean confirmPending;
    private static byte flagV;
    private static int ownTechState;
    private static short[] ownTechRect;
    private static byte detailOpen;
    private static long[] longArrayB;
    private static String cityNameKey;
    private static String cityName;
    private static byte flagX;
    private static long[] goodsIds;
    private static int[] goodsCounts;
    private static short[] goldPrice;
    private static short[] goodsLimits;
    private static byte flagY;
    private static String[] cityNames;
    private static String[] cityTypes;
    private static int[][] cityPositions;
    private static byte[] byteArrayA;
    private static int[] cityOccupied;
    private static int[] cityCapacity;
    private static byte[][] birthData;
    private static int[][] cityBonusValues;
    private static long copperAmount;
    public static long cachedFief;
    public static long totalCopper;
    public static int buildMode;
    public static int countF;
    public static int buildCount;
    public static int anchorY;
    public static int anchorX;

    public static long[] cityIds;
    public static int[] cityLevels;
    public static String[] cityTitles;
    public static byte[] itemTypes;
    public static byte[] itemGrades;
    public static int[] cachedLevels;
    public static long[] itemTimes;
    public static String[] commanderNames;

    static {
        short[][] spritePairs = {{2940, 2940}, {2943, 2943}, {2938, 2938}, {2570, 2570}, {2560, 2560}, {2569, 2569},
                {2571, 2571}, {2557, 2557}, {2547, 2547}};
        buttonNames = new String[]{"prop_popup_buy", "prop_popup_use", "prop_popup_return", "small_button_sure",
                "small_button_buy", "small_button_cancel", "big_button_surebuy", "small_button_recharge",
                "small_button_return", "prop_popup_somesue"};
        stateB = 0;
        phaseUse = 2;
        phasePop = 3;
        defaultIndex = 4;
        phaseEffect = 5;
        cityIndex = 0;
        confirmState2 = 0;
        adjustMode = 0;
        flagT = false;
        cityNameKey = "inputcityname";
        cityName = "";
        // A value of -1 means no copper amount is known yet.
        copperAmount = -1L;
    }

    /**
     * Whatever long value is passed here is stored as playerId, and the index that
     * GameStateLoader.indexOfId finds for it is stored as cityId. Both values are then mirrored
     * into GeneralPanel, so the two screens must be changed together to stay in step.
     */
    public static void setSessionTime(final long time) {
        playerId = time;
        cityId = GameStateLoader.indexOfId(time);
        GeneralPanel.cityId2 = playerId;
        GeneralPanel.cityId = cityId;
    }

    /**
     * The index is looked up again from playerId on every call rather than taken from the cached
     * cityId, so it can differ from cityId if the loader's data has changed since setSessionTime
     * ran.
     */
    public static int getSessionHash() {
        return GameStateLoader.indexOfId(playerId);
    }

    /**
     * Resources are released before initLayout builds the layout again, and GameScreen is disabled
     * only after that rebuild has run.
     */
    public static void resetSession() {
        releaseResources();
        initLayout();
        GameScreen.setEnabled(false);
    }

}
