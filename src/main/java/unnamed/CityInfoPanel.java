/*
 * Computes and holds, as static state, the layout of a panel centred on the screen, along with its
 * many selection, list and animation fields. initLayout calls resetState before any other step. It
 * then records the player's role value and builds four rectangles in order: header, content, info
 * and footer, each derived from the one before. It registers the content area and the icon pairs
 * with TabStrip under the "role" key, and finally resets focus and selection, raises redraw flags
 * and disables GameScreen. Several fields are package-visible, so other classes can read and write
 * them directly.
 */
package unnamed;

public final class CityInfoPanel {
    /**
     * These static initialisers run once when the class loads, so margin, scaleY and buttonHeight
     * below are fixed from the screen size read at that moment.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int panelX;
    private static int expandCount;
    private static int counter;
    /**
     * Multiplication comes before division so small screens keep precision; screenWidth 300 gives
     * 1500 / 240 = 6, whereas 5 * (300 / 240) would give 5.
     */
    private static int margin = 5 * screenWidth / 240;
    /**
     * Same scaling against height; screenHeight 640 gives 3200 / 320 = 10.
     */
    private static int scaleY = 5 * screenHeight / 320;

    /**
     * Forty plus one margin on each side, so margin 10 gives 60. initLayout uses the same
     * expression for the footer width but recomputes it there instead of reading this field.
     */
    private static int buttonHeight = 40 + 2 * margin;
    /**
     * Fixed at class load; initLayout fetches the same line height again into a local when it
     * sizes the footer.
     */
    private static int lineHeight = TipPanel.getFrameHeight(8);
    private static int lineHeight2 = UiDraw.getFontHeight();

    static boolean active = false;
    static int selectedIndex;
    /**
     * Five two-element rows; initLayout passes each row whole to TabStrip.addTabItem, so the row
     * count decides how many registrations happen.
     */
    private static short[][] iconIds = new short[][]{{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static short[] headerBounds;
    private static short[] contentRect;
    private static short[] infoBounds;
    private static short[] footerBounds;
    private static int focusState;
    private static int menuState;
    private static int roleValue = 0;
    private static int infoMode;
    private static byte dialogType;

    private static int[] entryIds;
    private static int[] entryCounts;
    private static int[] itemCosts;
    private static int[] itemSlots;

    private static int listCursor = 0;
    private static int selectedRow = 0;
    private static int rowHeight;

    private static long[] itemIds;
    private static long[] durations;

    static byte sceneSubstate;
    private static int itemListTop;
    private static int bufferSize = 32;
    private static int fontHeight;
    private static int fontSize;
    private static int cursorPos;
    private static int cursorIndex;
    private static boolean dirty;

    /**
     * Ten entries, matching the ten rows of buttonCodes below.
     */
    private static String[] buttonLabels = new String[]{"popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look"};
    private static short[][] buttonCodes = new short[][]{{2549, 2549}, {2942, 2942}, {2938, 2938}, {2544, 2544}, {2544, 2544}, {2933, 2933}, {2823, 2823}, {2934, 2934}, {3230, 3230}, {2933, 2933}};

    private static int popupCount;
    private static int[] popupStates;
    private static int cityIndex;
    static long cityId;
    private static int popupIndex;
    private static boolean listLoading;
    private static int activeTab;

    private static int[] actionRect;
    private static String cityName;
    static byte displayMode;
    private static long[] cityEntries;
    static boolean needsRefresh;
    static boolean isPaused;

    /**
     * Resolved through TextTable once at class load, so the text is not looked up again on later
     * layouts.
     */
    private static String cityTitle = LocaleStrings.localize(1828, "di_说明城池说明", null);
    private static String citySayKey = "Infopanel_CitySay";
    private static short[] firstRect;
    private static short[] closeRect;
    private static short[] iconRectC;

    private static int pageIndex;
    private static int pageCount;
    private static int colWidth;
    private static int pageSize;
    static boolean dirty2;
    static String message = "";
    private static int[] cancelRect;
    private static String cityTitleHint = LocaleStrings.localize(1829, "di_说明城池征收说明", null);
    private static int[] collectSlots;
    private static int collectCount;
    static int collectIndex;
    private static boolean requesting;
    static int expelIndex;
    private static int expelCount;

    private static int[] expelOkRect;
    private static int[] expelCancelRect;
    private static int[] garrisonLevels;
    private static boolean expelBusy;

    private static int[] rightButtonRect;
    private static int[] cancelRect2;
    private static int selectedAction;
    static boolean garrisonChanged;
    static boolean garrisonLocked = false;
    private static int[] buildIds;
    private static int[] buildLevels;
    private static int[] buildCosts;
    private static int buildCount;
    private static int buildSelected;
    private static int buildHover;
    /**
     * Nine texts, each resolved through TextTable once when the class loads.
     */
    private static String[] labelTexts = new String[]{LocaleStrings.localize(434, "di_游民", null), LocaleStrings.localize(435, "di_国民", null), LocaleStrings.localize(1792, "di_标题都尉", null), LocaleStrings.localize(1793, "di_标题侍郎", null), LocaleStrings.localize(1794, "di_标题虎威将军", null), LocaleStrings.localize(1795, "di_标题兵部尚书", null), LocaleStrings.localize(1796, "di_标题大都督", null), LocaleStrings.localize(381, "di_丞相", null), LocaleStrings.localize(330, "di_国王", null)};
    private static String garrisonListKey = "garrisonlistup";
    static boolean confirmed;
    private static int listWidth;
    private static String taxListKey = "taxList";
    static int itemCount;
    private static short[] buttonIcons = new short[]{2723, 2721, 2729, 2725, 2713, 3280, 2716, 2724};
    private static int[] buttonStates;
    private static int[] buttonCounts;
    private static int buttonCursor;
    private static String homDownListKey = "homdownlist";
    private static String[] inputNames = new String[]{"bInput1"};
    static String[] inputValues = new String[]{""};
    private static final short[] closeIcon = new short[]{2547, 2570};
    private static int closeState;
    private static int dragX = 0;
    private static int dragY = 0;
    private static int dragMode = 0;
    static byte dragType;
    private static int[] buttonRect;
    private static String buildListKey = "bulidlist";
    private static int buildListIndex;
    private static int animFrame1 = 0;
    private static int animFrame2 = 0;
    private static int animFrame3 = 0;
    private static int tickCounter = 0;
    private static int animFrame5 = 0;
    private static int animFrame6 = 0;
    private static int animFrame7 = 0;
    private static int animFrame8 = 0;
    private static int altCount;
    private static int fadeTarget;
    private static int fadeStep;
    private static boolean fadeActive;
    private static int iconX;
    private static int iconY;
    private static int cardIndex;
    private static int iconH;
    private static byte pageStep;
    private static byte popupState;
    static byte popupResult;
    private static short[] buttonRectTop;
    private static short[] buttonRectMid;
    private static short[] buttonRectTab;
    private static byte actionState;
    private static short[] buttonRectBag;
    static byte expandStep;
    private static boolean bagMode = false;
    private static boolean discardPending = false;
    private static long hintTime;
    private static boolean autoScroll = true;
    private static int confirmChoice;
    private static String infoText;
    private static boolean hasExtra;
    private static boolean canStart = true;
    private static boolean canTrade;
    private static int[] cancelRect3;
    private static String infoPanelLook = "infopanel_look";
    private static int discardType;
    private static long discardItemId;
    private static int discardCount;
    private static long discardEquipId;
    private static short[] buttonBounds;
    private static byte categoryIndex;
    private static byte focusState2;
    private static short[] treasureList;
    private static int lookOffset;
    private static int lookWidth;
    private static int lookHeight;
    public static boolean dirty3;
    private static short[][] equipIcons = new short[][]{{2159, 2153}, {2160, 2154}, {2161, 2155}, {2162, 2156}, {2229, 2228}, {2239, 2238}};
    private static short[] equipRectA;
    private static short[] equipRectB;
    private static byte currentTab;
    private static String equipmentKey = "equiment";
    private static short[] equipRectC;
    private static int equipCount;
    private static byte equipKind;
    private static int equipIndex2;
    static byte pendingCommand;
    static int counter2;
    public static long timestamp;
    private static boolean busy = false;
    private static int busyCount;
    static int cursor2;
    private static short[][] buttonRects = new short[][]{{2145, 2144}, {2143, 2142}, {2151, 2150}, {2147, 2146}, {2149, 2148}};
    private static String equipLabelListKey = "equiementLabeList";
    private static byte equipMode;
    private static long[] bagItems;
    private static short[] iconIds2;
    private static long[] equipItems;
    private static int cursor;
    private static int activeButton;
    private static int[] equipIdsA;
    private static int[] equipIdsB;
    private static int[] equipIdsC;
    private static int[] equipIdsD;
    static boolean active2;
    private static int equipHover;
    private static boolean equipDirty;
    private static int equipIndex;
    private static int[] altBounds0;
    private static int[] altBounds1;
    private static String equipNameA;
    private static short equipCodeA;
    private static String equipNameB;
    private static String equipNameC;
    private static short defaultIcon;
    private static int[] equipCostA;
    private static int[] equipCostB;
    private static int equipTotal;
    static long[] cachedTimes;
    private static short[] cachedBounds;
    private static byte[] cachedBytes;
    private static String[] cachedNames;
    private static long[] cachedIds;
    private static boolean[] cachedValid;
    private static String[] cachedTitles;
    private static String[] cachedLabels;
    private static String[] cachedHints;
    private static boolean expiryChanged = false;
    private static int effectMode;
    private static int branchMode;
    private static byte confirmStage = -1;

    /**
     * Rebuilds the whole layout on each call. Because resetState runs first, every field assigned
     * afterwards here keeps the value set in this method. Later rectangles depend on earlier ones,
     * so the assignments cannot be reordered.
     */
    public static void initLayout() {
        CityInfoPanel.resetState();
        CityInfoPanel.roleValue = PlayerInfo.getIndex();
        // headerHeight pushes the info area down and shortens it by the same amount; when it is 0,
        // the info area starts 5 pixels below the top of the content area.
        int headerHeight = GameScreen2.getTileY(1876, 0);
        short[] panelSize;
        // Index 0 of the returned array is taken as the width and index 1 as the height.
        short panelWidth = (panelSize = GameScreen.computeViewport())[0];
        short panelHeight = panelSize[1];
        // Panel centred on screen; content, info and footer areas are laid out relative to it.
        CityInfoPanel.headerBounds = new short[]{(short)((screenWidth - panelWidth) / 2), (short)((screenHeight - panelHeight) / 2), (short)panelWidth, (short)panelHeight};
        // The content area is inset 10 pixels left and right and 35 pixels from both the top and
        // the bottom. With a header at (40, 60, 400, 300), content becomes (50, 95, 380, 230),
        // whose bottom edge is 325, 35 above the header bottom at 360.
        CityInfoPanel.contentRect = new short[]{(short)(CityInfoPanel.headerBounds[0] + 10), (short)(CityInfoPanel.headerBounds[1] + 35), (short)(CityInfoPanel.headerBounds[2] - 20), (short)(CityInfoPanel.headerBounds[3] - 70)};
        // A further 5-pixel inset on every side, with headerHeight added at the top. Continuing
        // the example with headerHeight 20 gives (55, 120, 370, 200): 95 + 20 + 5 = 120 and 230 -
        // 20 - 10 = 200, so its bottom at 320 sits 5 above the content bottom.
        CityInfoPanel.infoBounds = new short[]{(short)(CityInfoPanel.contentRect[0] + 5), (short)(CityInfoPanel.contentRect[1] + headerHeight + 5), (short)(CityInfoPanel.contentRect[2] - 10), (short)(CityInfoPanel.contentRect[3] - headerHeight - 10)};
        int footerHeight = TipPanel.getFrameHeight(8);
        // The footer is right-aligned 2 pixels inside the content's right edge and starts 3 pixels
        // below the content bottom. With margin 10 in the example, the width is 60, x = 50 + 380 -
        // 60 - 2 = 368 and y = 325 + 3 = 328. That leaves 32 pixels before the header bottom, so
        // any footerHeight above 32 runs past the header.
        CityInfoPanel.footerBounds = new short[]{(short)(CityInfoPanel.contentRect[0] + CityInfoPanel.contentRect[2] - (40 + 2 * margin) - 2), (short)(CityInfoPanel.contentRect[1] + CityInfoPanel.contentRect[3] + 3), (short)(40 + 2 * margin), (short)footerHeight};
        // The "role" key is cleared before its area and icons are set, so each call registers the
        // content area and the five icon rows anew rather than adding to earlier calls.
        TabStrip.removeTab("role");
        TabStrip.addTab("role", CityInfoPanel.contentRect);

        // Each row goes in as one call with a null third argument; adding rows to iconIds adds
        // registrations without any other change here.
        for(int i = 0; i < iconIds.length; ++i) {
            TabStrip.addTabItem("role", iconIds[i], null);
        }

        // Focus and selectedIndex restart at 0 and menuState at -1 on every layout, so a reopened
        // panel does not carry over the previous selection.
        CityInfoPanel.focusState = 0;
        CityInfoPanel.menuState = -1;
        // Both PlayerInfo2 redraw flags are raised so the next frame repaints the whole screen and
        // the menu against the new rectangles.
        PlayerInfo2.redrawAll = true;
        PlayerInfo2.redrawMenu = true;
        GameScreen.layoutIcon();
        CityInfoPanel.selectedIndex = 0;
        // GameScreen is disabled as the last step, after every rectangle and state field has been
        // assigned.
        GameScreen.setEnabled(false);
    }

}
