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
     *
     * Screen width and height are read once in the static initializer, and every layout value
     * below derives from them.
     *
     * Screen size is read once at class load, and margin and buttonHeight are derived from it, so
     * later size changes are not reflected here.
     *
     * Screen size is read once, when the class is initialised, and every layout value below is
     * derived from it.
     *
     * Screen size is read once, when the class loads. The margins derived from it below keep that
     * size even if the display changes later.
     *
     * Screen size is read once when the class loads, and the layout math here uses these cached
     * values, while showInfoPanel asks ThreadUtil again.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Width of the currency box, copied from infoBounds[2] in layoutTreasurePanel.
     */
    private static int panelX;
    /**
     * Height of the gold and badge box, set in layoutTreasurePanel to twice the badge icon height
     * plus 12.
     */
    private static int expandCount;
    /**
     * Height of the bag item list: the info area height left after the title line, one button row
     * and the currency box.
     */
    private static int counter;
    // Evaluated once at class load, so a later screen size change does not update margin.
    // Margins scale with screen size relative to a 240 by 320 layout, and integer division
    // rounds down. For example, a 480 wide screen gives margin 10, and a 300 wide screen gives
    // 6, since 1500/240 is 6.25.
    /**
     * Multiplication comes before division so small screens keep precision; screenWidth 300 gives
     * 1500 / 240 = 6, whereas 5 * (300 / 240) would give 5.
     *
     * Static fields initialise in textual order, so margin must come before buttonHeight, which
     * reads it. Integer division scales the margin with screen width: a width of 240 gives 5, and
     * 480 gives 10.
     *
     * Scaled from a 240-pixel-wide baseline with integer division: width 480 gives 10, width 320
     * gives 1600/240 = 6.
     *
     * Integer scaling of 5 pixels per 240 of width: a width of 480 gives 10, and a width of 320
     * gives 1600/240 = 6.
     *
     * Horizontal margin scaled from a 240-wide base: 5 * 240 / 240 = 5, while a 480-wide screen
     * gives 10.
     *
     * Scales with the screen at 5 pixels per 240 of width, multiplying before dividing; e.g. a
     * width of 480 gives 10 and a width of 200 gives 1000 / 240 = 4.
     *
     * Scales 5 pixels by screenWidth against a 240-wide reference. A width of 480 gives 10, and
     * 320 gives 6 because integer division drops the 6.67 remainder.
     *
     * Scales 5 pixels on a 240-pixel-wide screen to the real width with integer division, so a
     * 480-wide screen gives 10 and a 176-wide screen gives 3.
     *
     * Scales 5 by screenWidth/240 with integer math; for example a width of 480 gives 5*480/240 =
     * 10.
     *
     * Padding added on each side of every button, scaled from the screen width: a width of 240
     * gives 5*240/240 = 5, a width of 480 gives 10, and a width of 300 gives 1500/240 = 6 after
     * integer division.
     */
    private static int margin = 5 * screenWidth / 240;
    /**
     * Same scaling against height; screenHeight 640 gives 3200 / 320 = 10.
     *
     * Vertical margin scaled from a 320-high base, so a 320 screen gives 5. Sub-states 30 and 60
     * overwrite it before sizing their popups.
     *
     * Same scaling against a 320-high reference, so a height of 640 gives 10.
     */
    private static int marginY = 5 * screenHeight / 320;
    // With margin 5, as on a 240 wide screen, the button height is 40 + 10 = 50.
    /**
     * Forty plus one margin on each side, so margin 10 gives 60. initLayout uses the same
     * expression for the footer width but recomputes it there instead of reading this field.
     *
     * Height used for the status page buttons and, as buttonWidth in the trends layout, for the
     * width of the check buttons. With margin 5 this is 40 + 10 = 50.
     *
     * The same 40 + 2 * margin expression serves as the button width in both init methods; with
     * margin 10 it is 60.
     *
     * Static initializers run in textual order, so margin is already set here. With margin 5 this
     * is 50.
     *
     * With margin 10 this is 60; open() uses it as the width of each bottom button slot.
     */
    private static int buttonHeight = 40 + 2 * margin;
    /**
     * Fixed at class load; initLayout fetches the same line height again into a local when it
     * sizes the footer.
     *
     * Height of a style-8 frame; the detail and dialog boxes subtract it, plus 8, from their
     * height so the button row fits underneath.
     */
    private static int lineHeight = TipPanel.getFrameHeight(8);
    /**
     * Captured once at class initialisation and used only for the two-line label gap in the city
     * list.
     *
     * Font height, used as the line step for row text and timed records.
     *
     * Font height, used to stack the two or three text lines of a list row and to lift the second
     * line of a two-line row above the icon's bottom edge.
     */
    private static int lineHeight2 = UiDraw.getFontHeight();
    static boolean active = false;
    /**
     * Top-level page read by render: 0 draws the menu, while 2, 4, 6, 8, 10 and 12 each pick a
     * separate branch; any other value draws only the background and dialog.
     */
    static int selectedIndex;
    /**
     * Five two-element rows; initLayout passes each row whole to TabStrip.addTabItem, so the row
     * count decides how many registrations happen.
     */
    private static short[][] iconIds = new short[][]{{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    /**
     * Panel rectangle {x, y, width, height}, centered on screen by initLayout2; contentRect and
     * infoBounds are inset from it.
     */
    private static short[] headerBounds;
    private static short[] contentRect;
    /**
     * drawInfoPanel reads indices 0 to 3 as x, y, width and height, so this must be assigned
     * before that method runs.
     *
     * Read by drawTrendsList as x, y, width and height of the trends area.
     *
     * Read as x, y, width, height: index 0 is the left edge, 1 the top, 2 the width and 3 the
     * height of the equipment area.
     */
    private static short[] infoBounds;
    /**
     * Four values passed in order to WindowRegistry.fillRect as the footer hit area of the role
     * screen; a hit moves focusState to 1.
     *
     * Only entries 0 and 1 are read here, as the position of the footer button in drawMenu.
     */
    private static short[] footerBounds;
    /**
     * 0 while focus is in the current tab's content and 1 while it is on the footer. A confirm
     * with focusState 1 closes the role screen and makes tick return 0.
     *
     * The footer button in drawMenu is drawn highlighted when this is 1.
     *
     * The info rows highlight and the info menu draws as active only while this is 0.
     *
     * Value 0 means the trends list has focus; only then are its rows and menu drawn highlighted.
     *
     * Zero means the panel itself has focus, and only then are the list selection and the buttons
     * highlighted.
     */
    private static int focusState;
    /**
     * Index of the role tab whose layout is currently built: 0 info, 1 trends, 2 role status, 3
     * treasure, 4 equipment. When TabStrip reports a different index, the new tab is laid out
     * before any of its input is handled.
     *
     * Chooses which tab body drawMenu draws (0 to 4); setRole sets -1 so no tab body is drawn
     * until it changes.
     */
    private static int menuState;
    private static int roleValue = 0;
    /**
     * Set to 1 while the info list cursor sits on row 2 or row 6. It changes the mode passed to
     * ListManager.handleInput for "info" from 3 to 2.
     */
    private static int activeTab2;
    /**
     * Chooses the handler under selectedIndex 2: 0 item lists, 1 RankScreen, 2 army menu, 4 scene
     * choice, 6 updateState.
     *
     * Sub-page under selectedIndex 2: 0 income list, 1 rank view, 2 shop, 4 city list, 6 the
     * screen from drawScreen.
     */
    private static byte dialogType;
    /**
     * Used here only as a four-value hit area; a hit, or key 262144, puts listCursor on 2.
     *
     * Read as {x, y, width} of the income-list button drawn with image 2547, highlighted when
     * listType4 is 2.
     *
     * Holds the x, y, width and height of the bottom-right button rectangle built by initItemList;
     * entryCounts holds the bottom-left one.
     */
    private static int[] entryIds;
    /**
     * Used here only as a four-value hit area; a hit, or key 131072, puts listCursor on 1. It is
     * tested after entryIds, so if both register in one frame the cursor ends on 1.
     *
     * {x, y, width} of the income-list button with image 2659, highlighted when listType4 is 1.
     */
    private static int[] entryCounts;
    /**
     * {x, y, width, height}, filled in handleSelection when no city is owned, and drawn in
     * expandStep 2 with confirmChoice 0 as its highlight.
     *
     * Laid out as {x, y, width, height} by initTabs: a bottom-row button aligned to the right edge
     * of the panel.
     */
    private static int[] confirmRect;
    private static int[] confirmRect2;
    /**
     * Cursor of the item-list screen: 0 on the list, 1 on the request button, 2 on return. Key 2
     * raises it to at most 2, and key 1 lowers it to no less than 0.
     *
     * Focus inside the income list: 0 means the rows, 1 the switch button, 2 the entryCounts
     * button.
     */
    private static int listCursor = 0;
    /**
     * Row that gets the outer outline while listType4 is 0.
     *
     * Row that gets the focus frame, shared by the city list and the expel list.
     */
    private static int selectedRow = 0;
    /**
     * Used as the height of each income-list row.
     *
     * Row height shared by both lists: three font lines, but never less than 60.
     *
     * rowHeight is the height of every list row window, and the space in which each row's icon and
     * text are centred.
     */
    private static int rowHeight;
    /**
     * Row ids for the income list, indexed by row number and resolved through GameStateLoader.indexOfId
     * before drawing.
     *
     * Filled by initItemList; cursorIndex picks the entry that handleStatus and drawStatusDetails
     * show.
     *
     * Snapshot of GameStateLoader.activeIds() taken by loadListForMode. It is indexed by fadeStep,
     * or by 0 when there is a single id.
     *
     * Ids of the listed cities, indexed by list row. drawTroopList resolves each one through
     * GameStateLoader.indexOfId, so the array needs at least as many entries as the list store reports
     * items.
     */
    private static long[] itemIds;
    /**
     * Record ids from RecordTable.getIds; null means no data yet, which drawResourceList shows as
     * the requesting state.
     */
    private static long[] durations;
    /**
     * Step of the selectedIndex 2 screen: 0 item list, 11 and 103 waiting on
     * FiefScreen.handleInput, 102 status pages, 104 waiting on a confirm dialog. Under
     * dialogType 2, values 2, 3 and 5 choose the army menu steps.
     *
     * Chooses which screen drawScreen renders; values not tested there draw nothing.
     */
    static byte sceneSubstate;
    /**
     * Vertical offset where income rows begin: header image height plus bufferSize.
     */
    private static int itemListTop;
    // Gap above the income header image, also added into itemBaseY.
    /**
     * Added to the header height to give itemListTop, the list's offset below the header.
     */
    private static int bufferSize = 32;
    /**
     * Index into GameScreen.pendingMessages, and also the category byte sent by sendUseItemRequest
     * when no message is pending.
     *
     * Selects the income kind shown; a value other than 1 or 2 draws the shared frame and rows
     * with no content.
     *
     * 1 selects the copper boosts and 2 the food boosts in the status screens; initItemList sets
     * it from its argument.
     */
    private static int fontHeight;
    /**
     * initItemList uses fontSize as the running copper-yield total and cursorPos as the food-yield
     * total.
     */
    private static int fontSize;
    private static int cursorPos;
    /**
     * Row whose text uses the highlight colours while listType4 is 0.
     */
    private static int cursorIndex;
    private static boolean dirty;
    /**
     * Ten entries, matching the ten rows of buttonCodes below.
     *
     * Parallel to popupImages: popupKeys[i] is the button key whose two image ids are
     * popupImages[i]. Index 2 is the return item, and indexes 7, 8 and 9 are the garrison and expel
     * actions used by the popups below.
     */
    private static String[] popupKeys = new String[]{"popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look"};
    private static short[][] popupImages = new short[][]{{2549, 2549}, {2942, 2942}, {2938, 2938}, {2544, 2544}, {2544, 2544}, {2933, 2933}, {2823, 2823}, {2934, 2934}, {3230, 3230}, {2933, 2933}};
    /**
     * In the resource screen, 1 means the top button has focus and 0 means the list has it.
     */
    private static int popupCount;
    private static int[] popupStates;
    private static int cityIndex;
   /**
    * City handed to ItemStore on the talent page; initTabs and resetConfirm copy it from
    * BattleScreen under their conditions.
    */
    static long cityId;
    /**
     * Number of resource records, or 0 when durations is null.
     */
    private static int popupIndex;
    private static boolean listLoading;
    private static int activeTab;
   /**
    * Right-hand button of the city list, highlighted while activeTab is 4.
    */
    private static int[] actionRect;
    private static String cityName;
    static byte displayMode;
    /**
     * Ids of owned cities, filled by handleSelection with exactly one slot per owned city.
     *
     * Indexed as currentPage * pageSize + row. For example, page 2 with a page size of 8 and row 3
     * gives index 19.
     *
     * Read at index pageIndex * pageSize + row, so it must hold at least that many entries for
     * every drawn row.
     */
    private static long[] cityEntries;
    static boolean needsRefresh;
    static boolean isPaused;
    // Localized title used only for measuring the help text height in handleSelection.
    /**
     * Resolved through TextTable once at class load, so the text is not looked up again on later
     * layouts.
     */
    private static String cityTitle = LocaleStrings.localize(1828, "di_说明城池说明", null);
    /**
     * Key of the scroll area that holds the help text shown when no city is owned.
     */
    private static String citySayKey = "Infopanel_CitySay";
   /**
    * The three short rectangles below sit in the first, third and second of the four bottom slots
    * laid out by initLayout3.
    */
    private static short[] firstRect;
    private static short[] closeRect;
    private static short[] iconRectC;
   /**
    * Zero-based; the page indicator shows it plus one.
    */
    private static int pageIndex;
    private static int pageCount;
   /**
    * Holds the flagged-id count used for the last layout, so drawScreen can detect a change and
    * rebuild.
    */
    private static int colWidth;
   /**
    * Rows per page: 10, or fewer when there are fewer cities in total.
    */
    private static int pageSize;
    static boolean levySucceeded;
   /**
    * Empty while a request is unanswered; substate 29 shows a waiting text until this changes.
    */
    static String message = "";
    private static int[] cancelRect;
    private static String levyHelpText = LocaleStrings.localize(1829, "di_说明城池征收说明", null);
   /**
    * Right-hand button of the expel view, highlighted when collectCount is 1; its y also places
    * the count text.
    */
    private static int[] collectSlots;
   /**
    * Focus in the expel view: 0 is the list, and 1 to 3 pick one of the three buttons.
    */
    private static int expelFocus;
   /**
    * Row highlighted in the expel list; -1 stops the icon and text of every row from being drawn.
    */
    static int expelIndex;
    /**
     * Set by drawGarrisonPanel while FiefScreen.cityIds is null; it selects the "requesting"
     * placeholder instead of the empty-list text.
     */
    private static boolean requesting;
    static int count;
    private static int expelListSize;
    private static int[] expelOkRect;
    private static int[] expelCancelRect;
   /**
    * Middle-slot rectangle in the expel view; only its x is read, to place the count text.
    */
    private static int[] garrisonLevels;
    private static boolean expelBusy;
    private static int[] rightButtonRect;
    private static int[] cancelRect2;
    private static int abandonFocus;
   /**
    * True while the city's remaining time is positive; it switches the talent page between
    * countdown and upgrade-cost views.
    */
    static boolean visible;
   /**
    * Read by sub-state 50: when set, a successful tax change also returns to sub-state 20.
    */
    static boolean closeAfterTax = false;
    /**
     * Despite their names, buildIds, buildLevels and buildCosts each hold an [x, y, width, height]
     * button rectangle set by layoutTabs.
     */
    private static int[] buildIds;
    private static int[] buildLevels;
    private static int[] buildCosts;
    /**
     * Focus index for the garrison view: 3, 2 and 0 highlight the three icon buttons, and 1 means
     * the list row has focus.
     */
    private static int garrisonFocus;
    private static int garrisonCount;
    private static int buildHover;
    /**
     * Nine texts, each resolved through TextTable once when the class loads.
     */
    private static String[] labelTexts = new String[]{LocaleStrings.localize(434, "di_游民", null), LocaleStrings.localize(435, "di_国民", null), LocaleStrings.localize(1792, "di_标题都尉", null), LocaleStrings.localize(1793, "di_标题侍郎", null), LocaleStrings.localize(1794, "di_标题虎威将军", null), LocaleStrings.localize(1795, "di_标题兵部尚书", null), LocaleStrings.localize(1796, "di_标题大都督", null), LocaleStrings.localize(381, "di_丞相", null), LocaleStrings.localize(330, "di_国王", null)};
    private static String garrisonPopupKey = "garrisonlistup";
    static boolean permissionChanged;
    private static int listWidth;
    private static String taxListKey = "taxList";
    static int taxChoice;
    /**
     * Image ids for the help command menu, one command per entry; entries 6 and 7 also get a text
     * label.
     */
    private static short[] buttonIcons = new short[]{2723, 2721, 2729, 2725, 2713, 3280, 2716, 2724};
    /**
     * buttonStates and buttonCounts are the right and left [x, y, width, height] rectangles from
     * layoutCommandButtons.
     */
    private static int[] buttonStates;
    private static int[] buttonCounts;
    private static int buttonCursor;
    private static String homDownListKey = "homdownlist";
    private static String[] inputNames = new String[]{"bInput1"};
    /**
     * Holds the last non-empty text from the "bInput1" field so the name survives frames where the
     * field reads empty.
     *
     * First element is the text shown in the rename input field.
     */
    static String[] inputValues = new String[]{""};
    private static final short[] closeIcon = new short[]{2547, 2570};
    private static int closeState;
    /**
     * dragX, dragY and dragMode are reused by drawTrendsList as totals shown in its rows.
     */
    private static int dragX = 0;
    private static int dragY = 0;
    private static int dragMode = 0;
    /**
     * Step of the selectedIndex 4 screen. Only even values are handled: 0 to 12 go to handleInput,
     * 14 to 26 to confirmSelection, and 28 waits on FiefScreen.updateBuildPanel.
     *
     * Mode code: selectTrend sets the even values 0–12 as list modes, and handleInput sets 14–28
     * to tell confirmSelection which FiefScreen tab to open.
     */
    static byte dragType;
	/**
	 * Rectangle of the button drawn beneath the list. Indexes 0 and 1 give its position, and index
	 * 2 is passed as the width argument to TipPanel.drawIconPanel.
	 */
    private static int[] buttonRect;
    private static String buildListKey = "bulidlist";
    /**
     * Focus in the per-mode list view: 0 is the list, 1 is the button at buttonRect.
     *
     * Focus switch for the list screen. At 0 the list rows get the selection frame and highlight
     * colours; at 1 the button under the list is highlighted instead.
     */
    private static int buildListIndex;
    /**
     * The animFrame fields, tickCounter, altCount and fadeTarget are all reset and refilled as
     * totals by loadListForMode.
     */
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
    /**
     * Index of the selected row in the build list, used to pick from itemIds.
     */
    private static int fadeStep;
    // Set while the role status list is still being requested
    /**
     * Set when role status data is first requested. While it is true and tab 2 is shown,
     * TipPanel.enableGlass is called every frame.
     */
    private static boolean fadeActive;
    /**
     * Text block height of the role row being drawn. It is reset to one line for each row and
     * grows by one line for a timed record.
     */
    private static int iconX;
    /**
     * Count of timed records found by updateRoleListSlots.
     */
    private static int iconY;
    private static int cardIndex;
    /**
     * Total role list row count. The rows before the last cachedTimes.length rows are plain hint
     * entries.
     */
    private static int iconH;
    /**
     * Step of the status popup: 0 command menu, 1 and 111 waiting on a request, 112 cancel
     * confirmation, 113 donate panel.
     *
     * Step of the selectedIndex 6 page: 0 state popup, 1 and 111 confirm, 112 dialog, 113 tip for
     * the chosen state card.
     */
    private static byte statusPopupState;
    private static byte popupState;
    static byte statusAction;
    private static short[] buttonRectTop;
    private static short[] buttonRectMid;
    private static short[] buttonRectTab;
    /**
     * Focus on the treasure tab: 0 and 1 top buttons, 2 the "treasure" list, 3 the tab button,
     * whose confirm hands focus to the footer, and 4 the bag button.
     *
     * Focused control of the bag panel. Values 0, 1, 3 and 4 are the four buttons drawn at the end
     * of drawTreasurePanel, and 2 is the item list; handleActionState acts on it.
     */
    private static byte actionState;
    private static short[] buttonRectBag;
    /**
     * Step of the selectedIndex 8 screen: 0 treasure list, 1 popup menu, 2 item text view, 3
     * dialog, 4 discard prompt, 5 to 7 expansion option panels, 8 bag screen, 10 recharge menu, 11
     * rename.
     *
     * Step of the selectedIndex 8 page; values 0 to 8, 10 and 11 each draw a different view in
     * render.
     */
    static byte expandStep;
    /**
     * When true, the item screens were entered from the bag, so item ids come from RecordDatabase
     * by the "treasure" selection. Closing returns 0 and leaves selectedIndex 8 altogether instead
     * of going back to expandStep 0.
     *
     * True when the item info came from the bag list. showInfoPanel uses it to pick the item
     * source, and layoutTreasurePanel uses it to restore the selection.
     */
    private static boolean bagMode = false;
    private static boolean discardPending = false;
    /**
     * Whole seconds of GameStateMachine.getElapsed() at the last accepted refresh of the treasure
     * list.
     */
    private static long hintTime;
    /**
     * Whether a refresh may be sent now. It starts true so the first request always goes out, and
     * it is cleared by each accepted refresh.
     */
    private static boolean autoScroll = true;
    /**
     * Focus in the item text view: 0 close, 1 use, 2 discard or trade, 4 the scrolling text
     * itself.
     *
     * Highlighted button in expandStep 2: 0 the confirm button, 1 actionButton, 2 cancelRect3.
     *
     * 0 highlights the confirm button and 1 the cancel button in substates 7 and 29.
     *
     * Button of the info panel that starts selected: 1 when the extra button exists and canStart
     * holds, otherwise 0.
     */
    private static int confirmChoice;
    // Text shown in the info panel
    private static String infoText;
    /**
     * actionButton is drawn only when hasExtra and canStart are both true; cancelRect3 only when
     * canTrade is true.
     */
    private static boolean hasExtra;
    private static boolean canStart = true;
    private static boolean canTrade;
    private static int[] cancelRect3;
    /**
     * Scroll area key for the wrapped info text in expandStep 2; its metrics supply the scroll
     * offset.
     */
    private static String infoPanelLook = "infopanel_look";
    // Kind of the object to discard (0 = item)
    private static int discardType;
    // Item ID to discard
    private static long discardItemId;
    // Item quantity to discard
    private static int discardCount;
    // Equipment ID to discard
    private static long discardEquipId;
  /**
   * Area of the item list as x, y, width, height, set by initLayout4 and used as the base of the
   * ListManager rectangle.
   */
    private static short[] buttonBounds;
    /**
     * Tab whose contents treasureList currently holds; comparing it with the TabStrip index shows
     * when the list must be rebuilt.
     */
    private static byte categoryIndex;
    /**
     * 0 while focus is in the treasure list, 1 while it is on the two buttons below it (menu slot
     * 0 refresh, slot 1 close).
     */
    private static byte treasureFocus;
    /**
     * Item ids in the same order as the rows of the "treasureList" list, so a row index from
     * ListManager.getSelected indexes it directly.
     *
     * Item IDs behind the treasureList list, indexed by its selection when bagMode is false.
     *
     * Record ids of the current category, indexed by row; drawList pairs row i with count i from
     * the matching RecordDatabase count array.
     */
    private static short[] treasureList;
    /**
     * Chooses the actionButton image: 1 gives 2899, anything else 2566.
     */
    private static int currentTreasureTab;
    private static int lookWidth;
    private static int lookHeight;
    public static boolean recordSyncPending;
    /**
     * One icon pair per treasure tab; open() indexes this by tab position, so it needs at least as
     * many rows as there are tab labels (six).
     */
    private static short[][] equipIcons3 = new short[][]{{2159, 2153}, {2160, 2154}, {2161, 2155}, {2162, 2156}, {2229, 2228}, {2239, 2238}};
    private static short[] equipRectA;
    private static short[] equipRectB;
    /**
     * Focus on the equipment tab: 0 and 1 the rect A and B buttons, 2 the list, 3 the bag button,
     * 4 the rect C button, from which key 2 hands focus to the footer.
     *
     * Input focus in state 0: 0 while the list takes input, 1 while the menu or button row does; it
     * also picks the input modes passed to ListManager and MenuManager.
     */
    private static byte currentTab;
    /**
     * List key whose selected index picks the described item while busy is true, instead of
     * cursor.
     */
    private static String equipmentKey = "equiment";
    private static short[] equipRectC;
    /**
     * Indexes stored ids first, then active ids offset by the stored length, the same mapping the
     * equipment rows use.
     */
    private static int selectedEquipIndex;
    private static byte equipKind;
    private static int equipIndex2;
    /**
     * Current state of update's switch; initLayout4 only builds the list screen when this is 0.
     *
     * Chooses what drawEquipmentList paints: 0 is the list itself, 3 the item detail with action
     * buttons, 6 the confirm dialog, and 1, 4, 7 to 10 and 12 hand drawing to other panels; any
     * other value draws nothing.
     */
    static byte pendingCommand;
  /**
   * RecordStore2 index of the general chosen in state 4, read back by state 6 to fetch that
   * general's key.
   */
    static int counter2;
    public static long timestamp;
  /**
   * When true, states 3, 4 and 6 take the item from the equipmentKey list over getCatalogIds and
   * getActiveIds instead of from cursor; state 0 clears it before opening state 3.
   */
    private static boolean busy = false;
    private static int busyCount;
  /**
   * Set to 0 when the opened item came from bagItems and 1 when it came from equipItems or the
   * active ids.
   */
    static int cursor2;
  /**
   * One row per tab, each passed whole to TabStrip.addTabItem; five rows make five tabs.
   */
    private static short[][] buttonRects = new short[][]{{2145, 2144}, {2143, 2142}, {2151, 2150}, {2147, 2146}, {2149, 2148}};
    /**
     * Key of the list holding one row per item; resetList sizes its rows and drawEquipmentList
     * reads its rectangle, scroll offset and selection.
     */
    private static String equipLabelListKey = "equiementLabeList";
    /**
     * Index of the tab whose items the list holds; -1 means none, so update calls resetList when a
     * tab is selected.
     *
     * List category: 0 to 3 each pick a default row icon and are passed to
     * GameDataStore.getIdsByKind, while 4 switches the rows to record ids of type 4.
     */
    private static byte equipMode;
    /**
     * First group of item ids; list rows 0 to bagItems.length-1 map here, and the rows after them
     * map into equipItems.
     */
    private static long[] bagItems;
    /**
     * Record ids shown in mode 4; resetList leaves this null in every other mode.
     */
    private static short[] iconIds2;
    private static long[] equipItems;
    /**
     * Combined index over bagItems then equipItems; for example, with five bag items a cursor of 7
     * means equipItems[2].
     *
     * Index of the described item when busy is false, counted over bagItems followed by
     * equipItems.
     */
    private static int cursor;
    /**
     * Highlighted button in states 3 and 6; it persists between frames and between visits to those
     * states.
     *
     * Highlighted button: the detail panel compares it with 0 to 3, the confirm dialog with 0 and
     * 1.
     */
    private static int activeButton;
    /**
     * Four values handed to WindowRegistry.fillRect as the hit area of button 0 in state 3;
     * equipIdsB to equipIdsD do the same for buttons 1 to 3.
     *
     * Detail panel buttons, each {x, y, width, height}: A sits at the right edge, B, C and D run
     * left to right from the left edge, and D is all zeros when the item offers only two actions.
     */
    private static int[] equipIdsA;
    private static int[] equipIdsB;
    private static int[] equipIdsC;
    private static int[] equipIdsD;
    static boolean active2;
    /**
     * Selection that layoutEquipment restores, clamped to the last row.
     */
    private static int equipHover;
  /**
   * When true, the arrow keys in state 3 cycle only buttons 0 to 2.
   */
    private static boolean equipDirty;
  /**
   * RecordStore2 index of the general wearing the item being removed, used by state 6 when
   * GeneralPanel.counter is 1.
   */
    private static int equipIndex;
    /**
     * Hit area of button 0 in state 6; altBounds1 is button 1.
     *
     * Confirm dialog buttons {x, y, width, height}: altBounds0 is the double-width left one,
     * altBounds1 the right one.
     */
    private static int[] altBounds0;
    private static int[] altBounds1;
    private static String equipNameA;
    private static short equipCodeA;
    private static String equipNameB;
    private static String equipNameC;
    private static short defaultIcon;
    /**
     * Option panel left button {x, y, width, height}; in wide mode it uses 60 plus padding instead
     * of 40.
     */
    private static int[] equipCostA;
    /**
     * Option panel right button {x, y, width, height}, placed flush with the right edge less 5.
     */
    private static int[] equipCostB;
    /**
     * Option panel choice: 0 is the right button, 1 the left; setOptionPanel starts it at 1 and
     * pollSelection moves or reports it.
     */
    private static int equipTotal;
    // Null until the record list has arrived
    /**
     * Parallel to statusDurations, statusIds and statusNames. Each is indexed by the
     * "roleStatusList" selection minus fixedStatusNames.length, so the fixed rows come first. For
     * example, with 3 fixed rows, row 5 reads index 2. A null value means status data has not been
     * loaded yet.
     *
     * Cached arrays that resetState sets back to null.
     *
     * One timer per trailing entry of the role status list. initRoleStatus maps a selected entry
     * onto this array by subtracting iconH minus its length.
     *
     * Per-entry flag read by loadEntries; -1 marks an entry without a deadline, and
     * remainingCooldown sets it to -1 once the deadline has passed.
     */
    static long[] cachedTimes;
    // Record IDs
    /**
     * Keys searched by remainingCooldown; parallel with cachedTimes, cachedBytes, cachedNames and
     * cachedIds, and all five share the count read by loadEntries.
     */
    private static short[] cachedBounds;
    private static byte[] cachedBytes;
    // Record titles
    private static String[] cachedNames;
    /**
     * Labels of the general states as RecordStore2 keeps them, indexed by state: idle,
     * expedition, defence, captured, busy, training, fighting. FiefScreen shows one for a
     * general whose state is not 0.
     */
    static String[] statusNames = {"\u7a7a\u95f2", "\u51fa\u5f81", "\u9632\u5b88", "\u88ab\u4fd8",
            "\u5fd9\u788c", "\u4fee\u70bc", "\u4f5c\u6218"};
    /**
     * Deadline of each entry in elapsed-time units: the offset read from the stream plus the
     * elapsed time at load, or 0 when the entry has none or has expired.
     */
    private static long[] cachedIds;
    // Record validity
    /**
     * One flag per entry of the second stream block; only entries flagged true are copied into
     * cachedLabels and cachedHints.
     */
    private static boolean[] cachedValid;
    private static String[] cachedTitles;
    private static String[] cachedLabels;
    // Record hints
    /**
     * Card titles indexed by cardIndex; render compares the selected one against localized titles
     * to choose a tip.
     */
    private static String[] cachedHints;
    // flag for expiry list changes
    /**
     * Marks the role status slots as stale; tab 2 clears it before rebuilding, so one rebuild is
     * done for each time it is set.
     */
    private static boolean expiryChanged = false;
    private static int effectMode;
    private static int branchMode;
    /**
     * Starts at -1. Only the value 0 lets the tip-dismiss path finish a rename at expandStep 11.
     */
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
        GameScreen.skipFrame = true;
        CityInfoPanel.needsRefresh = true;
        GameScreen.layoutIcon();
        CityInfoPanel.selectedIndex = 0;
        // GameScreen is disabled as the last step, after every rectangle and state field has been
        // assigned.
        GameScreen.setEnabled(false);
    }

/*
 * Runs one frame of input handling for a city information panel made of several sub-screens, all
 * held in static fields. The caller polls tick repeatedly. Each call reads selectedIndex
 * and a per-screen step field (menuState, listState, pageStep, statusPopupState, expandStep) to
 * find the live screen, then moves focus, cursor and step fields in response to hit areas and key
 * presses reported by WindowRegistry. Layouts are rebuilt through ListManager, MenuManager and
 * CommandQueue by name, so the string keys used here must match the ones used when those lists
 * and menus are built. Most branches return -1 to mean the panel stays open. A sub-screen that
 * yields 0 drops back to selectedIndex 0; the role screen itself returns 0 to close the panel.
 */
/*
 * Every field and the only method are static, so the panel acts as one shared instance whose state
 * survives from frame to frame and is visible to every other method of this class.
 */

    private static boolean spacedRows;
    private static int resourceIndex;

    // selectedIndex picks the active screen: 0 role tabs, 2 item lists, 4 pages, 6 status popup, 8 treasure, 10 equipment, 12 army.
    public static int tick() {
        // While a tip is visible (and viewMode is not 8), this frame only polls the tip, so input
        // cannot reach the screen underneath. Once the tip is dismissed during a rename, bag mode
        // goes back to the role screen and list mode goes back to the treasure list.
        if (TipPanel.tipVisible && pendingCommand != 8) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
                if (selectedIndex == 8 && expandStep == 11 && confirmStage == 0) {
                    if (bagMode) {
                        selectedIndex = 0;
                        expandStep = -1;
                    } else {
                        expandStep = 0;
                    }
                }
            }
        } else {
            if (selectedIndex == 0) {
                // Both achievement requests run on every frame of the role screen before any input
                // is read.
                AchievementPanel.getRequestState();
                AchievementPanel.requestNicknameList();
                int confirmPressed = 0;
                int inputState;
                // pollInput returning 0 lets this frame read hit areas and keys; returning 2
                // counts as a confirm at the dispatch below.
                if ((inputState = TipPanel.getActionState()) == 0) {
                    // A hit on the footer moves focus there and clears input, so the same press is
                    // not handled again by the tab content.
                    if (WindowRegistry.fillRect(1, footerBounds[0], footerBounds[1], footerBounds[2], footerBounds[3])) {
                        focusState = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                        // Footer keys: key 1 takes focus back to the content by decrementing
                        // focusState from 1 to 0, and key 65536 confirms the footer.
                        if (focusState != 0) {
                            if (WindowRegistry.isKeyPressed(1)) {
                                focusState--;
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                confirmPressed = 1;
                                WindowRegistry.clearInput();
                            }
                        }
                        TabStrip.handleKey("role", 3);
                        int tab;
                        // An unchanged tab runs that tab's input; a changed tab only rebuilds its
                        // layout in this frame.
                        if ((tab = TabStrip.getSelectedIndex("role")) == menuState) {
                            int outcome = -1;
                            if (menuState == 0) {
                                int selection = ListManager.handleInput("info", activeTab2 == 1 ? 2 : 3);
                                String menuName = "info";
                                // Each check button is moved every frame so it scrolls with its
                                // row: y = row offset - (list field 4 - 3) + content top. For
                                // example, offset 60, field 4 = 23 and contentRect[1] = 40 give y
                                // = 60 - 20 + 40 = 80.
                                int scrollTop = ListManager.getList("info")[4] - 3;
                                int itemX = MenuManager.getItemX(menuName, "infocheck1");
                                // Buttons sit on rows 0, 1, 2 and 6 to 10. Rows 3 to 5 have none,
                                // which is why the selection mapping below treats them apart.
                                MenuManager.setItemPosition(menuName, "inforank", itemX, ListManager.getItemOffset("info", 0) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infoCheckAchi", itemX, ListManager.getItemOffset("info", 1) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infoCheckAchiName", itemX, ListManager.getItemOffset("info", 2) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infocheck1", itemX, ListManager.getItemOffset("info", 6) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infocheck2", itemX, ListManager.getItemOffset("info", 7) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infocheck3", itemX, ListManager.getItemOffset("info", 8) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infoaccess", itemX, ListManager.getItemOffset("info", 9) - scrollTop + contentRect[1]);
                                MenuManager.setItemPosition(menuName, "infomana", itemX, ListManager.getItemOffset("info", 10) - scrollTop + contentRect[1]);
                                int infoResult;
                                infoDone: {
                                    // A selection equal to the item count, or -1, means the cursor
                                    // left the list. Result 2 then makes the shared code below
                                    // move focus to the footer.
                                    if (selection == ListManager.getItemCount("info") && focusState == 0) {
                                        WindowRegistry.clearInput();
                                        infoResult = 2;
                                    } else {
                                        // Values of -100 or below bring focus back into the list.
                                        // Values of 10000 or above activate the current row.
                                        if (selection <= -100) {
                                            focusState = 0;
                                            WindowRegistry.clearInput();
                                        } else {
                                            if (selection == -1) {
                                                WindowRegistry.clearInput();
                                                infoResult = 2;
                                                break infoDone;
                                            }
                                            if (selection >= 10000) {
                                                handleSelection();
                                            }
                                        }
                                        int current = ListManager.getSelected("info");
                                        MenuManager.getSelected(menuName);
                                        // List rows map to menu buttons in the order they were
                                        // positioned. Rows 0 to 2 map to themselves, and rows 6
                                        // and above map to row - 3, so row 6 gives 3 and row 10
                                        // gives 7. Rows 3 to 5 clear the button selection.
                                        if (current < 2) {
                                            MenuManager.setSelected(menuName, current);
                                            activeTab2 = 0;
                                        } else if (current != 3 && current != 4 && current != 5) {
                                            if (current == 2) {
                                                MenuManager.setSelected(menuName, current);
                                                activeTab2 = 1;
                                                // From row 2, key 2 jumps over the unbuttoned rows 3
                                                // to 5 straight to row 6, and key 1 steps up to row
                                                // 1.
                                                if (WindowRegistry.isKeyPressed(2)) {
                                                    ListManager.selectItem("info", 6);
                                                    MenuManager.setSelected(menuName, current >= 3 ? current - 3 : -1);
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(1)) {
                                                    ListManager.selectItem("info", 1);
                                                    MenuManager.setSelected(menuName, 1);
                                                    activeTab2 = 1;
                                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                                    WindowRegistry.clearInput();
                                                    handleSelection();
                                                }
                                            } else if (current == 6) {
                                                MenuManager.setSelected(menuName, current >= 3 ? current - 3 : -1);
                                                activeTab2 = 1;
                                                if (WindowRegistry.isKeyPressed(1)) {
                                                    ListManager.selectItem("info", 2);
                                                    MenuManager.setSelected(menuName, 2);
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(2)) {
                                                    activeTab2 = 0;
                                                    ListManager.selectItem("info", 7);
                                                    WindowRegistry.clearInput();
                                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                                    WindowRegistry.clearInput();
                                                    handleSelection();
                                                }
                                            } else {
                                                activeTab2 = 0;
                                                MenuManager.setSelected(menuName, current >= 3 ? current - 3 : -1);
                                            }
                                        } else {
                                            activeTab2 = 0;
                                        }
                                        infoResult = -1;
                                    }
                                }
                                outcome = infoResult;
                            } else if (menuState == 1) {
                                int selection;
                                int trendsResult;
                                // The trends tab follows the same pattern as the info tab: leaving
                                // the list gives 2 (footer), values of -100 or below refocus the
                                // list, and values of 10000 or above act on the row. Its seven
                                // buttons map one to one onto rows 0 to 6.
                                if ((selection = ListManager.handleInput("trends", 3)) == ListManager.getItemCount("trends") && focusState == 0) {
                                    trendsResult = 2;
                                } else {
                                    if (selection <= -100) {
                                        focusState = 0;
                                    } else if (selection >= 10000) {
                                        selectTrend();
                                    }
                                    String menuName = "trends";
                                    String[] checkNames = {"trendscheck1", "trendscheck2", "trendscheck3", "trendscheck4",
                                            "trendscheck5", "trendscheck6", "trendscheck7"};
                                    int scrollTop = ListManager.getList("trends")[4] - 3;
                                    int itemX = MenuManager.getItemX(menuName, checkNames[0]);
                                    for (int i = 0; i < checkNames.length; i++) {
                                        MenuManager.setItemPosition(menuName, checkNames[i], itemX, ListManager.getItemOffset("trends", i) - scrollTop + contentRect[1]);
                                    }
                                    MenuManager.setSelected(menuName, ListManager.getSelected("trends"));
                                    trendsResult = -1;
                                }
                                outcome = trendsResult;
                            } else if (menuState == 2) {
                                // The flag is cleared before the rebuild, so updateRoleListSlots
                                // runs once for each time dirty is set.
                                boolean wasDirty = expiryChanged;
                                if (expiryChanged) {
                                    expiryChanged = false;
                                }
                                if (wasDirty) {
                                    updateRoleListSlots();
                                }
                                String listName = "roleStatusList";
                                int selection = ListManager.handleInput("roleStatusList", 3);
                                int statusResult;
                                // An empty list with list focus gives 0, which keeps focusState at
                                // 0. This is checked before the activation and footer cases.
                                if (ListManager.getItemCount(listName) <= 0 && focusState == 0) {
                                    statusResult = 0;
                                } else if (selection >= 10000) {
                                    initRoleStatus();
                                    statusResult = -1;
                                } else if (selection <= -100) {
                                    focusState = 0;
                                    WindowRegistry.clearInput();
                                    statusResult = -1;
                                } else if (selection == ListManager.getItemCount(listName) && focusState == 0) {
                                    statusResult = 2;
                                } else {
                                    statusResult = -1;
                                }
                                outcome = statusResult;
                            } else if (menuState == 3) {
                                // When RecordDatabase reports a change, the treasure layout is
                                // rebuilt with showCursor reset to 0.
                                if (RecordDatabase.consumeDirtyFlag()) {
                                    int resetCursor = 0;
                                    lookHeight = 0;
                                    layoutTreasurePanel();
                                }
                                int treasureResult;
                                treasureDone: {
                                    // Hit areas are tested in a fixed order, and the first hit
                                    // wins. Each one sets actionState, clears focus, plays the
                                    // click and clears input.
                                    if (WindowRegistry.fillRect(1, buttonRectTop[0], buttonRectTop[1], buttonRectTop[2], buttonRectTop[3])) {
                                        actionState = 0;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectMid[0], buttonRectMid[1], buttonRectMid[2], buttonRectMid[3])) {
                                        actionState = 1;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectTab[0], buttonRectTab[1], buttonRectTab[2], buttonRectTab[3])) {
                                        actionState = 3;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        actionState = 3;
                                        handleActionState();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectBag[0], buttonRectBag[1], buttonRectBag[2], buttonRectBag[3])) {
                                        actionState = 4;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        // Keys move focus between buttons only while the list is
                                        // not focused. Key 2 goes 4 to 0 to 1 to 2, and from 3
                                        // gives result 2 (footer). Key 1 goes 1 to 0 to 4 and 3 to
                                        // 2.
                                        if (actionState != 2) {
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                if (actionState == 2 && ListManager.getItemCount("treasure") <= 0) {
                                                    actionState = 3;
                                                } else {
                                                    if (actionState == 3) {
                                                        treasureResult = 2;
                                                        break treasureDone;
                                                    }
                                                    if (actionState == 4) {
                                                        actionState = 0;
                                                    } else if (actionState == 0) {
                                                        actionState = 1;
                                                    } else if (actionState == 1) {
                                                        actionState = 2;
                                                    } else if (focusState == 1) {
                                                        actionState = 0;
                                                    }
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(1)) {
                                                if (actionState == 1) {
                                                    actionState = 0;
                                                } else if (actionState == 0) {
                                                    WindowRegistry.clearInput();
                                                    actionState = 4;
                                                } else if (actionState == 3) {
                                                    actionState = 2;
                                                } else if (focusState == 1) {
                                                    actionState = 3;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                handleActionState();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        String listName = "treasure";
                                        int selection;
                                        // The list gets mode 3 while it holds focus and 2
                                        // otherwise. A value of -100 or below pulls focus into the
                                        // list whatever button had it.
                                        if ((selection = ListManager.handleInput("treasure", actionState == 2 ? 3 : 2)) <= -100) {
                                            focusState = 0;
                                            actionState = 2;
                                            WindowRegistry.clearInput();
                                        }
                                        // With focus in the list: an empty list falls back to
                                        // button 1, activation calls handleActionState, running
                                        // past the end moves to button 3, and -1 moves back up to
                                        // button 1.
                                        if (actionState == 2) {
                                            if (ListManager.getItemCount(listName) <= 0 && focusState == 0 && actionState == 2) {
                                                actionState = 1;
                                            } else if (selection >= 10000) {
                                                handleActionState();
                                            } else if (selection <= -100) {
                                                focusState = 0;
                                                actionState = 2;
                                                WindowRegistry.clearInput();
                                            } else if (selection == ListManager.getItemCount(listName) && focusState == 0 && actionState == 2) {
                                                actionState = 3;
                                            } else if (selection == -1) {
                                                focusState = 0;
                                                actionState = 1;
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                    }
                                    treasureResult = -1;
                                }
                                outcome = treasureResult;
                            } else if (menuState == 4) {
                                int equipResult;
                                equipDone: {
                                    // Same hit-order scheme as the treasure tab. The bag button
                                    // area is shared with the treasure tab, and here it sets
                                    // currentTab 3.
                                    if (WindowRegistry.fillRect(1, equipRectA[0], equipRectA[1], equipRectA[2], equipRectA[3])) {
                                        currentTab = 0;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, equipRectB[0], equipRectB[1], equipRectB[2], equipRectB[3])) {
                                        currentTab = 1;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, buttonRectBag[0], buttonRectBag[1], buttonRectBag[2], buttonRectBag[3])) {
                                        currentTab = 3;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.fillRect(1, equipRectC[0], equipRectC[1], equipRectC[2], equipRectC[3])) {
                                        currentTab = 4;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyPressed(131072)) {
                                        currentTab = 4;
                                        focusState = 0;
                                        TipPanel.markActionTime();
                                        WindowRegistry.clearInput();
                                    } else {
                                        if (currentTab != 2) {
                                            // Key 2 goes 3 to 0 to 1 to 2 through the increment;
                                            // from 4 it gives result 2 and footer focus. Key 1
                                            // goes 1 to 0 to 3 and 4 to 2.
                                            if (WindowRegistry.isKeyPressed(2)) {
                                                if (currentTab == 3) {
                                                    currentTab = 0;
                                                } else if (currentTab == 4) {
                                                    if (currentTab == 4) {
                                                        currentTab = 4;
                                                        focusState = 1;
                                                        equipResult = 2;
                                                        break equipDone;
                                                    }
                                                } else {
                                                    currentTab++;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(1)) {
                                                if (currentTab == 1) {
                                                    currentTab = 0;
                                                } else if (currentTab == 0) {
                                                    currentTab = 3;
                                                } else if (currentTab == 4) {
                                                    currentTab = 2;
                                                }
                                                WindowRegistry.clearInput();
                                            } else if (WindowRegistry.isKeyPressed(65536)) {
                                                handleEquipAction();
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                        int selection = ListManager.handleInput(equipmentKey, 3);
                                        // equipCount receives the equipment list's selected row
                                        // every frame, whether or not the list has focus.
                                        selectedEquipIndex = ListManager.getSelected(equipmentKey);
                                        if (selection <= -100) {
                                            focusState = 0;
                                            currentTab = 2;
                                            WindowRegistry.clearInput();
                                        }
                                        if (currentTab == 2) {
                                            // With focus in the list: an empty list falls back to
                                            // tab 1, activation calls handleEquipAction, running
                                            // past the end moves to tab 4, and -1 moves up to tab
                                            // 1.
                                            if (ListManager.getItemCount(equipmentKey) <= 0 && focusState == 0 && currentTab == 2) {
                                                currentTab = 1;
                                                WindowRegistry.clearInput();
                                            } else if (selection >= 10000) {
                                                handleEquipAction();
                                            } else if (selection <= -100) {
                                                focusState = 0;
                                                currentTab = 2;
                                                WindowRegistry.clearInput();
                                            } else if (selection == ListManager.getItemCount(equipmentKey) && focusState == 0 && currentTab == 2) {
                                                focusState = 0;
                                                currentTab = 4;
                                                WindowRegistry.clearInput();
                                            } else if (selection == -1) {
                                                focusState = 0;
                                                currentTab = 1;
                                                WindowRegistry.clearInput();
                                            }
                                        }
                                    }
                                    // setPendingAction is told the current focus every frame
                                    // except while currentTab is 4.
                                    if (currentTab != 4) {
                                        setPendingAction(currentTab, focusState);
                                    }
                                    equipResult = -1;
                                }
                                outcome = equipResult;
                            }
                            // A tab result of 0 keeps focus in the content. A result of 2 moves it
                            // to the footer and reports that through setPendingAction.
                            if (outcome == 0) {
                                focusState = 0;
                            } else if (outcome == 2) {
                                focusState = 1;
                                setPendingAction(currentTab, focusState);
                            }
                        } else {
                            // menuState is updated before the layout is built, so the next frame
                            // sees the tab as unchanged and runs its input.
                            menuState = tab;
                            if (tab == 0) {
                                initLayout2();
                            } else if (menuState == 1) {
                                String menuName = "trends";
                                String[] checkNames = {"trendscheck1", "trendscheck2", "trendscheck3", "trendscheck4",
                                        "trendscheck5", "trendscheck6", "trendscheck7"};
                                // The trends layout clears all commands and menus and then builds
                                // 7 rows, each frameHeight + 6 tall, with one check button per
                                // row. Buttons are right-aligned at x = content x + width - 10 -
                                // buttonWidth; for example, x 0, width 240 and buttonWidth 50 give
                                // 180.
                                int frameHeight = TipPanel.getFrameHeight(8);
                                int buttonWidth = 40 + 2 * margin;
                                CommandQueue.clearAll();
                                MenuManager.clearAll();
                                MenuManager.addGroup(menuName);
                                ListManager.removeList("trends");
                                // Rows and buttons are added only when addList returns 0.
                                if (ListManager.addList("trends", new short[]{contentRect[0], contentRect[1], contentRect[2], contentRect[3]}) == 0) {
                                    for (int i = 0; i < 7; i++) {
                                        ListManager.setItemSize("trends", frameHeight + 6);
                                        CommandQueue.addPositionedCommand(checkNames[i], 8, 2545, 2545, "", buttonWidth);
                                        MenuManager.addItemAt(menuName, checkNames[i], contentRect[0] + contentRect[2] - 10 - buttonWidth, ListManager.getItemOffset("trends", i) + contentRect[1]);
                                    }
                                }
                            } else if (menuState == 2) {
                                // Status data is requested only the first time, while
                                // statusEndTimes is still null. The slots are rebuilt on every
                                // switch to this tab.
                                if (cachedTimes == null) {
                                    resetServerState();
                                    fadeActive = true;
                                }
                                updateRoleListSlots();
                            } else if (menuState == 3) {
                                layoutTreasurePanel();
                            } else if (menuState == 4) {
                                layoutEquipment();
                            }
                        }
                    } else {
                        focusState = 1;
                        confirmPressed = 1;
                        WindowRegistry.clearInput();
                    }
                }
                // A confirm, from pollInput or from a key, goes to the current tab's action while
                // focus is in the content, and closes the panel while focus is on the footer.
                // Menus and commands are cleared before returning 0.
                if (inputState == 2 || confirmPressed != 0) {
                    if (focusState == 0) {
                        if (menuState == 0) {
                            handleSelection();
                        } else if (menuState == 1) {
                            selectTrend();
                        } else if (menuState == 2) {
                            initRoleStatus();
                        } else if (menuState == 3) {
                            handleActionState();
                        } else if (menuState == 4) {
                            handleEquipAction();
                        }
                    } else if (focusState == 1) {
                        WindowRegistry.clearInput();
                        MenuManager.clearAll();
                        CommandQueue.clearAll();
                        return 0;
                    }
                }
                if (fadeActive && menuState == 2) {
                    TipPanel.enableGlass();
                }
                return -1;
            }
            if (selectedIndex == 2) {
                int result = -1;
                if (dialogType == 0) {
                    int listResult;
                    if (sceneSubstate == 0) {
                        // cursorIndex follows the "itemlists" selection every frame, before input
                        // changes it.
                        cursorIndex = ListManager.getSelected("itemlists");
                        int confirmPressed = 0;
                        int inputState;
                        if ((inputState = TipPanel.getActionState()) == 0) {
                            if (WindowRegistry.fillRect(1, entryIds[0], entryIds[1], entryIds[2], entryIds[3]) || WindowRegistry.isKeyPressed(262144)) {
                                listCursor = 2;
                                TipPanel.markActionTime();
                            }
                            if (WindowRegistry.fillRect(1, entryCounts[0], entryCounts[1], entryCounts[2], entryCounts[3]) || WindowRegistry.isKeyPressed(131072)) {
                                listCursor = 1;
                                TipPanel.markActionTime();
                            }
                            // Button keys apply only while the cursor is off the list; the list
                            // reads its own keys below.
                            if (listCursor != 0) {
                                if (WindowRegistry.isKeyPressed(1)) {
                                    if (listCursor != 0) {
                                        listCursor--;
                                    }
                                } else if (WindowRegistry.isKeyPressed(65536)) {
                                    confirmPressed = 1;
                                } else if (WindowRegistry.isKeyPressed(2) && listCursor != 2) {
                                    listCursor++;
                                }
                                WindowRegistry.presentFrame();
                            }
                            // handleInput encodes its result. 10000 + row is an activation, so
                            // 10003 gives row 3 and a confirm. -(100 + row) is a pointer on a row,
                            // so -103 gives row 3 with the cursor in the list. The item count
                            // means the cursor moved past the end, and -1 means it moved before
                            // the start.
                            selectedRow = ListManager.handleInput("itemlists", 3);
                            if (ListManager.getItemCount("itemlists") != 0) {
                                if (selectedRow >= 10000) {
                                    selectedRow -= 10000;
                                    listCursor = 0;
                                    confirmPressed = 1;
                                } else if (selectedRow == ListManager.getItemCount("itemlists")) {
                                    if ((selectedRow = ListManager.getItemCount("itemlists") - 1) == ListManager.getItemCount("itemlists") - 1) {
                                        listCursor = 1;
                                    }
                                } else if (selectedRow == -1) {
                                    selectedRow = 0;
                                } else if (selectedRow <= -100) {
                                    selectedRow = -selectedRow - 100;
                                    listCursor = 0;
                                }
                            } else if (listCursor == 0) {
                                listCursor = 1;
                            }
                        }
                        if (confirmPressed != 0 || inputState == 2) {
                            if (listCursor == 2) {
                                WindowRegistry.clearInput();
                                listResult = 0;
                            } else {
                                if (listCursor == 1) {
                                    // A pending message for the category is shown in a dialog and
                                    // answered at step 104. Without one, a request is sent and the
                                    // info dialog stays up.
                                    if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[fontHeight] != null) {
                                        GameScreen.showDialog(GameScreen.pendingMessages[fontHeight], fontHeight == 1 ? (short) 3674 : (short) 3675, null, 0);
                                        sceneSubstate = 104;
                                    } else {
                                        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                                        GameScreen.sendUseItemRequest((byte) fontHeight);
                                    }
                                } else if (listCursor == 0) {
                                    WindowRegistry.clearInput();
                                    sceneSubstate = 102;
                                    // panelX and counter are reused here as the width and height
                                    // of the status page list: width panelWidth - 10, height
                                    // footerY - 15 - lineHeight, minus 10 and one font height for
                                    // the list box.
                                    panelX = TipPanel.panelWidth - 10;
                                    counter = TipPanel.footerY - 15 - lineHeight;
                                    int pageCount = GameStateLoader.pageCodeCount();
                                    String listName = "status";
                                    // One "open" button per page code plus a final "return"; for
                                    // example, 2 page codes give open0, open1, return.
                                    String[] buttonNames = new String[pageCount + 1];
                                    for (int i = 0; i < buttonNames.length; i++) {
                                        if (i == buttonNames.length - 1) {
                                            buttonNames[i] = "return";
                                        } else {
                                            buttonNames[i] = new StringBuffer().append("open").append(i).toString();
                                        }
                                    }
                                    ListManager.removeList(listName);
                                    if (ListManager.addList(listName,
                                            new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + UiDraw.getFontHeight()), (short) panelX,
                                            (short) (counter - 10 - UiDraw.getFontHeight())}) == 0) {
                                        for (int i = 0; i < pageCount; i++) {
                                            ListManager.setItemSize(listName, GameScreen.margin);
                                        }
                                    }
                                    MenuManager.addGroup("status");
                                    MenuManager.removeMenu(listName, true);
                                    for (int i = 0; i < buttonNames.length - 1; i++) {
                                        CommandQueue.addPositionedCommand(buttonNames[i], 8, 2566, 2566, "", buttonHeight);
                                    }
                                    CommandQueue.addPositionedCommand(buttonNames[buttonNames.length - 1], 8, 2547, 2547, "", buttonHeight);
                                    if (MenuManager.addGroup(listName) == 0) {
                                        // Page buttons sit at the list's right edge minus
                                        // buttonHeight. Each is at its row offset minus the scroll
                                        // field. When spacedRows is set, each later button is
                                        // pushed down one more font height. The return button is
                                        // pinned near the panel bottom.
                                        int buttonX = TipPanel.panelX + panelX - buttonHeight;
                                        int rowY = ListManager.getList("status")[1];
                                        short scrollTop = ListManager.getList("status")[4];
                                        for (int i = 0; i < buttonNames.length - 1; i++) {
                                            int offset = ListManager.getItemOffset("status", i);
                                            MenuManager.addItemAt(listName, buttonNames[i], buttonX, rowY + offset - scrollTop);
                                            if (spacedRows) {
                                                rowY += UiDraw.getFontHeight();
                                            }
                                        }
                                        MenuManager.addItemAt(listName, buttonNames[buttonNames.length - 1], buttonX, TipPanel.panelY + TipPanel.panelHeight - 5 - lineHeight);
                                    }
                                }
                                listResult = -1;
                            }
                        } else {
                            listResult = -1;
                        }
                    } else if (sceneSubstate == 11) {
                        if (FiefScreen.handleInput() == 0) {
                            listResult = 0;
                        } else {
                            listResult = -1;
                        }
                    } else if (sceneSubstate == 102) {
                        listResult = handleStatus();
                    } else {
                        // Step 103 goes back to the page list once the request reports 0 or 1.
                        if (sceneSubstate == 103) {
                            int requestResult;
                            if ((requestResult = FiefScreen.handleInput()) == 1 || requestResult == 0) {
                                sceneSubstate = 102;
                            }
                        } else {
                            int dialogResult;
                            if (sceneSubstate == 104 && (dialogResult = GameScreen.pollConfirmDialog()) == 0) {
                                sceneSubstate = 0;
                            }
                        }
                        listResult = -1;
                    }
                    result = listResult;
                } else if (dialogType != 0) {
                    if (dialogType == 4) {
                        // With a single active id, the first scene is entered directly and the
                        // state machine moves to 12. Otherwise the player chooses, and 0 from the
                        // choice leaves the screen.
                        if (GameStateLoader.activeIds().length == 1) {
                            FiefScreen.resetSession();
                            FiefScreen.setSessionTime(FiefScreen.fiefIds[0]);
                            GameStateMachine.setState(12);
                        } else {
                            int choice;
                            if ((choice = FiefScreen.processInput()) == 0) {
                                result = 0;
                            } else if (choice == 1) {
                                FiefScreen.resetSession();
                                FiefScreen.setSessionTime(FiefScreen.fiefIds[FiefScreen.selectedRow]);
                                GameStateMachine.setState(12);
                            }
                        }
                    } else if (dialogType == 2) {
                        int menuResult;
                        if (sceneSubstate == 2) {
                            menuResult = handleResourceList();
                            int menuCopy = menuResult;
                        } else if (sceneSubstate == 3) {
                            int dialogResult;
                            // A confirm gives up the resource at resourceIndex, shows a notice,
                            // lowers pendingCount and leaves. Result 1 goes back to the army menu.
                            if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                                ArmyPanel.giveUpResource(RecordTable.getIds()[resourceIndex]);
                                TipPanel.showInfoDialog(LocaleStrings.localize(651, "di_\u63d0\u793a\u653e\u5f03\u8d44\u6e90", null));
                                roleValue--;
                                menuResult = 0;
                            } else {
                                if (dialogResult == 1) {
                                    sceneSubstate = 2;
                                }
                                menuResult = -1;
                            }
                        } else if (sceneSubstate == 5) {
                            menuResult = handleResourceList();
                        } else {
                            menuResult = -1;
                        }
                        result = menuResult;
                    } else if (dialogType == 6) {
                        result = updateState();
                    } else if (dialogType == 1) {
                        result = RankScreen.update();
                    }
                }
                // Any sub-screen result of 0 returns to the role screen.
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 4) {
                int result = -1;
                if (dragType == 0) {
                    result = handleInput(0);
                } else if (dragType == 2) {
                    result = handleInput(2);
                } else if (dragType == 4) {
                    result = handleInput(4);
                } else if (dragType == 6) {
                    result = handleInput(6);
                } else if (dragType == 8) {
                    result = handleInput(8);
                } else if (dragType == 10) {
                    result = handleInput(10);
                } else if (dragType == 12) {
                    result = handleInput(12);
                } else if (dragType == 14) {
                    confirmSelection();
                } else if (dragType == 16) {
                    confirmSelection();
                } else if (dragType == 18) {
                    confirmSelection();
                } else if (dragType == 22) {
                    confirmSelection();
                } else if (dragType == 24) {
                    confirmSelection();
                } else if (dragType == 26) {
                    confirmSelection();
                } else if (dragType == 28 && (result = FiefScreen.updateBuildPanel()) == 0) {
                    dragType = 4;
                }
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 6) {
                int result;
                if (statusPopupState == 0) {
                    // pollSelection returns a command name followed by one digit. Only names
                    // ending in "2" are acted on, with that digit removed, so "statereturn2"
                    // becomes "statereturn".
                    String selection = MenuManager.pollSelection("statepop", 3);
                    if (WindowRegistry.isKeyPressed(262144)) {
                        TipPanel.markActionTime();
                        // Key 262144 moves the menu selection to the last filled slot; for
                        // example, a first free slot of 4 gives 3.
                        MenuManager.setSelected("statepop", MenuManager.firstFreeSlot("statepop") - 1);
                        WindowRegistry.clearInput();
                    }
                    if (selection.endsWith("2")) {
                        String command;
                        if ((command = selection.substring(0, selection.length() - 1)).startsWith("stateopen")) {
                            // Both open and delay send request 4418 for the selected status id and
                            // then wait at step 111, where a 0 reply reloads the status data.
                            FiefScreen.loadItems(cachedBytes[ListManager.getSelected("roleStatusList") - cachedHints.length], 4418);
                            statusPopupState = 111;
                            statusAction = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("statedelay")) {
                            ListManager.getSelected("roleStatusList");
                            int delayIndex = 0;
                            FiefScreen.loadItems(cachedBytes[ListManager.getSelected("roleStatusList") - cachedHints.length], 4418);
                            statusPopupState = 111;
                            statusAction = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("statecancel")) {
                            WindowRegistry.clearInput();
                            statusPopupState = 112;
                            String message;
                            // The confirm text shows the remaining time, from remainingCooldown of
                            // the status duration divided by 1000, and the status name.
                            TipPanel.showDialog(message = LocaleStrings.localize(1826, "re_\u63d0\u793a\u53d6\u6d88\u72b6\u6001",
                                    new String[][]{{"\u65f6\u95f4",
                                    TipPanel.formatTime(remainingCooldown((long) cachedBounds[ListManager.getSelected("roleStatusList") - cachedHints.length]) / 1000L)},
                                    {"\u72b6\u6001\u540d", cachedNames[ListManager.getSelected("roleStatusList") - cachedHints.length]}}), 0);
                            result = -1;
                        } else if (command.startsWith("drenation")) {
                            GameScreen.skipFrame = true;
                            statusPopupState = 113;
                            CountryScreen.initIlluPanel(cachedLabels[cardIndex]);
                            result = -1;
                        } else if (command.startsWith("statereturn")) {
                            WindowRegistry.clearInput();
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (statusPopupState == 1) {
                    result = FiefScreen.handleInput();
                } else if (statusPopupState == 111) {
                    int requestResult;
                    if ((requestResult = FiefScreen.handleInput()) == 0) {
                        resetServerState();
                    }
                    result = requestResult;
                } else if (statusPopupState == 112) {
                    int dialogResult;
                    // A confirm sends the status end time, narrowed to int, together with the id
                    // and statusAction 1. It then reloads the status data and leaves. Result 1
                    // leaves without sending.
                    if ((dialogResult = TipPanel.checkTipResult()) == 0) {
                        statusAction = 1;
                        TipPanel.showInfoDialog(LocaleStrings.localize(1806, "di_\u6807\u9898\u53d6\u6d88\u72b6\u6001", null));
                        sendRoleStatusSet((int) cachedTimes[ListManager.getSelected("roleStatusList") - cachedHints.length],
                                cachedBytes[ListManager.getSelected("roleStatusList") - cachedHints.length], statusAction);
                        resetServerState();
                        result = 0;
                    } else if (dialogResult == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    int donateResult;
                    // The donate panel opened by the drenation command leaves when its choice
                    // reports 0.
                    if (statusPopupState == 113 && (donateResult = CountryScreen.pollDonateChoice()) == 0) {
                        WindowRegistry.clearInput();
                        result = 0;
                    } else {
                        result = -1;
                    }
                }
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 8) {
                int result;
                if (expandStep == 0) {
                    String listName = "treasureList";
                    int confirmPressed = 0;
                    int inputState = TipPanel.getActionState();
                    // The tab index is stored in currentTreasureTab every frame; later use
                    // messages depend on it.
                    TabStrip.handleKey(listName, 3);
                    int tab;
                    currentTreasureTab = tab = TabStrip.getSelectedIndex(listName);
                    if (RecordDatabase.consumeDirtyFlag()) {
                        int resetCursor = 0;
                        lookHeight = 0;
                        refreshTreasureList();
                    }
                    if (inputState == 0) {
                        // On an unchanged tab, input goes to the list or to the buttons. A new tab
                        // is adopted, and the list is rebuilt with showCursor 1 unless a pending
                        // database change is reported.
                        if (categoryIndex == tab) {
                            int selection = ListManager.handleInput(listName, treasureFocus == 0 ? 3 : 2);
                            // An empty list moves focus to the buttons. Running past the last row
                            // does the same and selects button 0.
                            if (ListManager.getItemCount(listName) == 0 && treasureFocus == 0) {
                                treasureFocus = 1;
                                WindowRegistry.clearInput();
                            } else if (selection == ListManager.getItemCount(listName) && treasureFocus == 0) {
                                treasureFocus = 1;
                                WindowRegistry.clearInput();
                                MenuManager.setSelected(listName, 0);
                            } else if (selection <= -100) {
                                treasureFocus = 0;
                            } else if (selection >= 10000) {
                                treasureFocus = 0;
                                confirmPressed = 1;
                            }
                            if ((inputState = TipPanel.getActionState()) == 0) {
                                // Key 1 on button 0 hands focus back to the list.
                                if (MenuManager.getSelected(listName) == 0 && WindowRegistry.isKeyPressed(1)) {
                                    treasureFocus = 0;
                                    WindowRegistry.clearInput();
                                }
                                String buttonState;
                                // A selection ending in "2", or key 262144, confirms button 1
                                // (close). Key 131072 alone confirms button 0 (refresh). A
                                // selection ending in "1" only moves focus to the buttons.
                                if (!(buttonState = MenuManager.pollSelection(listName, treasureFocus == 1 ? 3 : 2)).endsWith("2") && !WindowRegistry.isKeyPressed(262144)) {
                                    if (!buttonState.endsWith("2") && !WindowRegistry.isKeyPressed(131072)) {
                                        if (buttonState.endsWith("1")) {
                                            treasureFocus = 1;
                                            WindowRegistry.clearInput();
                                        }
                                    } else {
                                        confirmPressed = 1;
                                        treasureFocus = 1;
                                        MenuManager.setSelected(listName, 0);
                                    }
                                } else {
                                    confirmPressed = 1;
                                    treasureFocus = 1;
                                    MenuManager.setSelected(listName, 1);
                                }
                            }
                        } else if (categoryIndex != tab) {
                            categoryIndex = (byte) tab;
                            if (!RecordDatabase.consumeDirtyFlag()) {
                                int resetCursor = 1;
                                lookHeight = 1;
                                refreshTreasureList();
                            }
                        }
                    }
                    int treasureResult;
                    treasureDone: {
                        // On confirm, list focus gives 1 (show the item), button 0 gives 2
                        // (refresh) and button 1 gives 0 (close).
                        if (inputState == 2 || confirmPressed != 0) {
                            if (treasureFocus == 0) {
                                treasureResult = 1;
                                break treasureDone;
                            }
                            if (treasureFocus == 1) {
                                byte button;
                                if ((button = MenuManager.getSelected(listName)) == 0) {
                                    treasureResult = 2;
                                    break treasureDone;
                                }
                                if (button == 1) {
                                    treasureResult = 0;
                                    break treasureDone;
                                }
                            }
                        }
                        if (RecordDatabase.consumeDirtyFlag()) {
                            TipPanel.enableGlass();
                        }
                        treasureResult = -1;
                    }
                    int action = treasureResult;
                    if (treasureResult == 0) {
                        layoutTreasurePanel();
                        result = 0;
                    } else {
                        // The text view shows the item description followed by its built item
                        // text, in list mode.
                        if (action == 1) {
                            bagMode = false;
                            expandStep = 2;
                            String description = ItemDatabase.getItemDesc(treasureList[ListManager.getSelected("treasureList")]);
                            String text;
                            showInfoPanel(text = new StringBuffer().append(description).append(ItemDatabase.buildItemText(treasureList[ListManager.getSelected("treasureList")])).toString(),
                                    true);
                            GameScreen.skipFrame = true;
                        } else if (action == 2) {
                            // refreshing the list is allowed at most once every 5 seconds
                            if (GameStateMachine.getElapsed() / 1000L - hintTime >= 5L) {
                                autoScroll = true;
                            }
                            // For example, after a refresh at 100 s, a press at 103 s finds 3 < 5
                            // and only shows the warning, while a press at 105 s is accepted. The
                            // list is emptied before the sync is requested.
                            if (autoScroll) {
                                autoScroll = false;
                                recordSyncPending = true;
                                hintTime = GameStateMachine.getElapsed() / 1000L;
                                String refreshList = "treasureList";
                                ListManager.removeList("treasureList");
                                RecordDatabase.requestRecordSync();
                            } else {
                                TipPanel.showSureDialog(LocaleStrings.localize(1844, "di_\u63d0\u793a\u60a8\u5237\u65b0\u8fc7\u5feb", null));
                            }
                        }
                        result = -1;
                    }
                } else if (expandStep == 1) {
                    String selection;
                    if ((selection = MenuManager.pollSelection("treasurepop", 3)).endsWith("2")) {
                        String command;
                        // Use and open both call sendUseItem with effectMode 0 and return to the list.
                        // They differ only in the notice shown.
                        if ((command = selection.substring(0, selection.length() - 1)).startsWith("treasureuse")) {
                            int mode = 0;
                            effectMode = 0;
                            sendUseItem(treasureList[ListManager.getSelected("treasureList")]);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1812, "di_\u6807\u9898\u4f7f\u7528\u9053\u5177", null));
                            expandStep = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("treasureopen")) {
                            int mode = 0;
                            effectMode = 0;
                            sendUseItem(treasureList[ListManager.getSelected("treasureList")]);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1811, "di_\u6807\u9898\u6253\u5f00\u793c\u5305", null));
                            expandStep = 0;
                            WindowRegistry.clearInput();
                            result = -1;
                        } else if (command.startsWith("treasurereturn")) {
                            // Return leaves the screen in bag mode; otherwise it goes back to the
                            // list.
                            if (bagMode) {
                                result = 0;
                            } else {
                                expandStep = 0;
                                WindowRegistry.clearInput();
                                result = -1;
                            }
                        } else {
                            if (command.startsWith("treasurelook")) {
                                expandStep = 2;
                                String description;
                                // The looked-at item comes from the record ids by the "treasure"
                                // selection in bag mode, and from treasureList otherwise.
                                if (bagMode) {
                                    description = ItemDatabase.getItemDesc(RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")]);
                                } else {
                                    description = ItemDatabase.getItemDesc(treasureList[ListManager.getSelected("treasureList")]);
                                }
                                showInfoPanel(description, true);
                                WindowRegistry.clearInput();
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (expandStep == 2) {
                    int confirmPressed = 0;
                    int inputState;
                    if ((inputState = TipPanel.getActionState()) == 0) {
                        // Three layouts. Without canTrade, only the text scrolls. With canStart
                        // and hasExtra, there is a use button (choice 1). Otherwise the discard
                        // button (choice 2) is the one entered from the text.
                        if (!canTrade) {
                            ImageCache.handleDrag(infoPanelLook, 3);
                            int dragState = 0;
                        } else if (canStart && hasExtra) {
                            int dragResult;
                            // While the text has focus (choice 4), it gets drag mode 3. A drag
                            // result of 2, or entry field 3 reaching field 7 while focused, moves
                            // focus down to the button. Key 1 from that button returns focus to
                            // the text.
                            if ((dragResult = ImageCache.handleDrag(infoPanelLook, confirmChoice == 4 ? 3 : 2)) == 2 || ImageCache.getEntry(infoPanelLook)[3] >= ImageCache.getEntry(infoPanelLook)[7] && confirmChoice == 4) {
                                confirmChoice = 1;
                            }
                            if (confirmChoice == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                confirmChoice = 4;
                                WindowRegistry.clearInput();
                            }
                        } else {
                            int dragResult;
                            if ((dragResult = ImageCache.handleDrag(infoPanelLook, confirmChoice == 4 ? 3 : 2)) == 2 || ImageCache.getEntry(infoPanelLook)[3] >= ImageCache.getEntry(infoPanelLook)[7] && confirmChoice == 4) {
                                confirmChoice = 2;
                            }
                            if (confirmChoice == 2 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                                confirmChoice = 4;
                                WindowRegistry.clearInput();
                            }
                        }
                        // Button hits: confirmRect or key 262144 selects close (0), cancelRect3
                        // selects discard (2) when trading is allowed, and confirmRect2 or key
                        // 131072 selects use (1) when the use button exists.
                        if (WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]) || WindowRegistry.isKeyPressed(262144)) {
                            confirmChoice = 0;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        }
                        if (canTrade && WindowRegistry.fillRect(1, cancelRect3[0], cancelRect3[1], cancelRect3[2], cancelRect3[3])) {
                            confirmChoice = 2;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        }
                        if (canStart && hasExtra && (WindowRegistry.fillRect(1, confirmRect2[0], confirmRect2[1], confirmRect2[2], confirmRect2[3]) || WindowRegistry.isKeyPressed(131072))) {
                            confirmChoice = 1;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        }
                        // With the use button, key 1 cycles 1 to 0 to 2 to 1 and key 2 goes 1 to 2
                        // to 0. Without it, key 1 toggles between 2 and 0 and key 2 goes 2 to 0.
                        if (WindowRegistry.isKeyPressed(1)) {
                            if (canStart && hasExtra) {
                                if (confirmChoice == 1) {
                                    confirmChoice = 0;
                                } else if (confirmChoice == 0) {
                                    confirmChoice = 2;
                                } else if (confirmChoice == 2) {
                                    confirmChoice = 1;
                                }
                            } else if (confirmChoice == 2) {
                                confirmChoice = 0;
                            } else if (confirmChoice == 0) {
                                confirmChoice = 2;
                            }
                            WindowRegistry.clearInput();
                        }
                        if (WindowRegistry.isKeyPressed(2)) {
                            if (canStart && hasExtra) {
                                if (confirmChoice == 1) {
                                    confirmChoice = 2;
                                } else if (confirmChoice == 2) {
                                    confirmChoice = 0;
                                }
                            } else if (confirmChoice == 2) {
                                confirmChoice = 0;
                            }
                            WindowRegistry.clearInput();
                        }
                        if (WindowRegistry.isKeyPressed(65536)) {
                            confirmPressed = 1;
                            WindowRegistry.clearInput();
                        }
                    }
                    if (confirmPressed != 0 || inputState == 2) {
                        if (canStart && hasExtra) {
                            // Close leaves the screen in bag mode and otherwise returns to the
                            // list.
                            if (confirmChoice == 0) {
                                if (bagMode) {
                                    result = 0;
                                } else {
                                    expandStep = 0;
                                    result = -1;
                                }
                            } else {
                                if (confirmChoice == 1) {
                                    // item id 31 opens the rename dialog instead of being used directly
                                    if (bagMode) {
                                        // The id is checked against the bag record selected in the
                                        // "treasure" list; in list mode the treasureList entry is
                                        // checked instead.
                                        if (RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")] == 31) {
                                            expandStep = 11;
                                            GeneralPanel.openRename();
                                        } else {
                                            int mode = 0;
                                            effectMode = 0;
                                            sendUseItem(RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")]);
                                            // Tab 1 shows one notice and every other tab another.
                                            // expiryChanged is set after each use.
                                            if (currentTreasureTab == 1) {
                                                TipPanel.showInfoDialog(LocaleStrings.localize(1847, "di_\u63d0\u793a\u4f7f\u7528\u9053\u5177", null));
                                            } else {
                                                TipPanel.showInfoDialog(LocaleStrings.localize(1848, "di_\u63d0\u793a\u5f00\u542f\u5b9d\u7bb1", null));
                                            }
                                            discardPending = true;
                                        }
                                    } else if (treasureList[ListManager.getSelected("treasureList")] == 31) {
                                        expandStep = 11;
                                        GeneralPanel.openRename();
                                    } else {
                                        int mode = 0;
                                        effectMode = 0;
                                        sendUseItem(treasureList[ListManager.getSelected("treasureList")]);
                                        if (currentTreasureTab == 1) {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(1847, "di_\u63d0\u793a\u4f7f\u7528\u9053\u5177", null));
                                        } else {
                                            TipPanel.showInfoDialog(LocaleStrings.localize(1848, "di_\u63d0\u793a\u5f00\u542f\u5b9d\u7bb1", null));
                                        }
                                        discardPending = true;
                                    }
                                } else if (confirmChoice == 2) {
                                    // The second value comes from the record counts for tab 0 and
                                    // from getRecordCountsByType(tab - 1) for other tabs; for
                                    // example, tab 3 reads type 2. When trading is not allowed,
                                    // only a dialog is shown.
                                    if (canTrade) {
                                        int slot = 0;
                                        ListManager.getSelected("treasure");
                                        int count = 0;
                                        int id = 0;
                                        short itemId;
                                        short recordId;
                                        if (bagMode) {
                                            int index = ListManager.getSelected("treasure");
                                            itemId = RecordDatabase.getRecordIds()[index];
                                            recordId = RecordDatabase.getRecordCounts()[index];
                                        } else {
                                            int index = ListManager.getSelected("treasureList");
                                            itemId = treasureList[index];
                                            if (categoryIndex == 0) {
                                                recordId = RecordDatabase.getRecordCounts()[index];
                                            } else {
                                                recordId = RecordDatabase.getRecordCountsByType(categoryIndex - 1)[index];
                                            }
                                        }
                                        expandStep = 4;
                                        showDiscardPrompt(0, itemId, recordId, -1L);
                                    } else {
                                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null));
                                    }
                                }
                                result = -1;
                            }
                        } else if (confirmChoice == 0) {
                            if (bagMode) {
                                canStart = true;
                                result = 0;
                            } else {
                                canStart = true;
                                expandStep = 0;
                                result = -1;
                            }
                        } else {
                            if (confirmChoice == 2) {
                                if (canTrade) {
                                    int slot = 0;
                                    ListManager.getSelected("treasure");
                                    int count = 0;
                                    int id = 0;
                                    short itemId;
                                    short recordId;
                                    if (bagMode) {
                                        int index = ListManager.getSelected("treasure");
                                        itemId = RecordDatabase.getRecordIds()[index];
                                        recordId = RecordDatabase.getRecordCounts()[index];
                                    } else {
                                        int index = ListManager.getSelected("treasureList");
                                        itemId = treasureList[index];
                                        if (categoryIndex == 0) {
                                            recordId = RecordDatabase.getRecordCounts()[index];
                                        } else if (categoryIndex == 5) {
                                            recordId = RecordDatabase.getRecordCountsByType(5)[index];
                                        } else {
                                            recordId = RecordDatabase.getRecordCountsByType(categoryIndex - 1)[index];
                                        }
                                    }
                                    expandStep = 4;
                                    showDiscardPrompt(0, itemId, recordId, -1L);
                                } else {
                                    TipPanel.showSureDialog(LocaleStrings.localize(1849, "di_\u63d0\u793a\u4e22\u5f03", null));
                                }
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (expandStep == 3) {
                    int dialogResult;
                    // Only a dialog result of 0 closes the screen; any other result keeps it.
                    if ((dialogResult = TipPanel.checkTipResult()) != 1 && dialogResult == 0) {
                        if (bagMode) {
                            result = 0;
                        } else {
                            expandStep = 0;
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (expandStep == 4) {
                    result = discardItem();
                } else if (expandStep == 5) {
                    int optionResult;
                    if ((optionResult = pollSelection()) != 1) {
                        // Results other than 1 pass through, so 0 leaves the screen. On 1, a value
                        // below 10 from getLastUpdateTime opens the step 6 panel; otherwise packet
                        // 4448 is queued.
                        result = optionResult == 0 ? 0 : optionResult;
                    } else {
                        if (AccountStore.getLastUpdateTime() < 10L) {
                            String message = LocaleStrings.localize(1845, "di_\u63d0\u793a\u91d1\u4e0d\u8db3\u6269\u5bb9", null);
                            expandStep = 6;
                            setOptionPanel(message, (short) 2557, null, null, (short) 2855, false);
                        } else {
                            PacketBatch.addPayload((short) 4448, new byte[]{0});
                            TipPanel.showInfoDialog(LocaleStrings.localize(1846, "di_\u63d0\u793a\u8bf7\u6269\u5bb9\u4e2d", null));
                        }
                        result = -1;
                    }
                } else if (expandStep == 7) {
                    int optionResult;
                    if ((optionResult = pollSelection()) != 1) {
                        result = optionResult;
                    } else {
                        // At 100 or more records, only a notice is shown; otherwise the flow moves
                        // to the expansion panel at step 5.
                        if (RecordDatabase.getTypeCode() >= 100) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1851, "di_\u63d0\u793a\u80cc\u5305\u5df2\u4e0a\u9650", null));
                        } else {
                            selectedIndex = 8;
                            expandStep = 5;
                            String message;
                            setOptionPanel(message = LocaleStrings.localize(1852, "di_\u8bf4\u660e\u80cc\u5305\u6269\u5bb9", null), (short) 2887, null,
                                    null, (short) 2855, false);
                        }
                        result = -1;
                    }
                } else if (expandStep == 6) {
                    int optionResult;
                    if ((optionResult = pollSelection()) != 1) {
                        result = optionResult == 0 ? 0 : optionResult;
                    } else {
                        // Choosing 1 opens the recharge menu, which is then driven at step 10.
                        selectedIndex = 8;
                        expandStep = 10;
                        RechargeMenu.start();
                        result = -1;
                    }
                } else if (expandStep == 8) {
                    TradeMarket.update();
                    result = -1;
                } else if (expandStep == 10) {
                    int rechargeResult;
                    // When the recharge menu returns 0, the role screen comes back but this frame
                    // still returns -1; other results pass through.
                    if ((rechargeResult = RechargeMenu.update()) != 0) {
                        result = rechargeResult;
                    } else {
                        selectedIndex = 0;
                        result = -1;
                    }
                } else if (expandStep == 11) {
                    if (TipPanel.tipVisible && TipPanel.checkTipResult() >= 0) {
                        TipPanel.tipVisible = false;
                    }
                    int renameResult;
                    // A result of 1 sends the new name. The stream is opened, written and turned
                    // into bytes before it is closed, and those bytes become packet 4424.
                    if ((renameResult = GeneralPanel.pollRename(1)) == 0) {
                        if (bagMode) {
                            result = 0;
                        } else {
                            expandStep = 0;
                            result = -1;
                        }
                    } else {
                        if (renameResult == 1) {
                            TipPanel.showInfoDialog(LocaleStrings.localize(1835, "di_\u63d0\u793a\u541b\u4e3b\u6539\u540d", null));
                            String newName = GeneralPanel.renameText;
                            String streamName = "reqRoleRename";
                            DataReader.createOutput("reqRoleRename");
                            DataReader.writeUTF(streamName, newName);
                            byte[] payload = DataReader.toByteArray(streamName);
                            DataReader.closeOutput(streamName);
                            PacketBatch.addPayload((short) 4424, payload);
                        }
                        result = -1;
                    }
                    int lastResult = result;
                } else {
                    result = -1;
                }
                if (result == 0) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 10) {
                // When the screen's update returns 0, the equipment panel is rebuilt before
                // returning to the role screen.
                if (update() == 0) {
                    layoutEquipment();
                    selectedIndex = 0;
                }
            } else if (selectedIndex == 12) {
                // The army screen's result is returned as is, bypassing the -1 at the end.
                return ArmyPanel.tick();
            }
        }
        return -1;
    }

/*
 * Draws and drives a static info panel whose page is chosen by selectedIndex and then by a
 * per-page step byte (dialogType with sceneSubstate, pageStep, statePopupMode or expandStep).
 * render() runs once per frame: it paints the background and gradient, sends the current step to a
 * local or shared drawing routine, and ends by drawing any visible dialog on top. initLayout2
 * derives nested rectangles from the screen and panel size and registers the "info" list, its
 * buttons and the widget group that drawMenu and handleSelection later read. handleSelection turns
 * the info list's selection into new page fields, so the next render shows the chosen page. Every
 * method shares these static fields, and resetState clears the shared registries and cached
 * arrays.
 */

    /**
     * Draws one frame of whichever page the static state selects; callers must have run the
     * matching init, because the branches read arrays that the init fills.
     */
    public static void render() {
        GameScreen.releaseBackup();
        // Every page except the menu is dimmed, unless the rank view is in mode 6.
        if (selectedIndex != 0 && RankScreen.state != 6) {
            GameScreen.dispatchMenuCommand();
        }
        // The flag is cleared only on the menu page, so sub-pages repaint the gradient every frame
        // while it stays set.
        if (GameScreen.skipFrame) {
            if (selectedIndex == 0) {
                GameScreen.skipFrame = false;
            }
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (selectedIndex == 0) {
            drawMenu();
        } else if (selectedIndex == 2) {
            if (dialogType == 0) {
                if (sceneSubstate == 0) {
                    // income list: 1 = money, 2 = grain
                    if (fontHeight == 1) {
                        GameScreen.showMessageId((short) 2715);
                    } else if (fontHeight == 2) {
                        GameScreen.showMessageId((short) 2714);
                    }
                    int headerH;
                    // Rows start one header height plus bufferSize down; for example a 40-pixel
                    // header gives itemBaseY 72.
                    itemListTop = (headerH = GameScreen2.getTileY(2468, 0)) + bufferSize;
                    if (fontHeight == 1) GameScreen2.drawImage(2468, TipPanel.panelX + 5, TipPanel.contentY + bufferSize, 0);
                    else if (fontHeight == 2) GameScreen2.drawImage(2467, TipPanel.panelX + 5, TipPanel.contentY + bufferSize, 0);
                    // Subtracting bounds[4], the scroll offset, moves every row up as the list
                    // scrolls; the width keeps 10 pixels for the scrollbar.
                    int listY = TipPanel.panelX + 10, listX = TipPanel.contentY + 10 + itemListTop - ListManager.getList("itemlists")[4], listW = ListManager.getList("itemlists")[2] - 10;
                    int entryCount = rowHeight;
                    TipPanel.getFrameHeight(8);
                    if (fontHeight == 1) {
                        // Total bar is 25 pixels tall; the text's y of top + 5 + 12 minus half a
                        // font height centers it near the bar's middle.
                        TipPanel.drawWindow(5, listY - 5, TipPanel.contentY + 5, listW + 15, 25);
                        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(2198, "di_\u603b\u4ea7\u94b1", null)).append(" :").append("").append(fontSize).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), listY, TipPanel.contentY + 5 + 12 - UiDraw.getFontHeight() / 2, 8321219, 0, 0);
                    } else if (fontHeight == 2) {
                        TipPanel.drawWindow(5, listY - 5, TipPanel.contentY + 5, listW + 15, 25);
                        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1786, "di_\u6807\u9898\u603b\u4ea7\u7cae", null)).append(" :").append("").append(cursorPos).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), listY, TipPanel.contentY + 5 + 12 - UiDraw.getFontHeight() / 2, 8321219, 0, 0);
                    }
                    ListManager.drawList("itemlists", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + bufferSize + headerH + 5, ListManager.getList("itemlists")[3]);
                    TipPanel.drawIconPanel(entryIds[0], entryIds[1], 8, entryIds[2], 2547, listCursor == 2);
                    TipPanel.drawIconPanel(entryCounts[0], entryCounts[1], 8, entryCounts[2], 2659, listCursor == 1);
                    // An empty list shows a single placeholder box and message instead of rows, so
                    // the clip is never changed on this path.
                    if (ListManager.getItemCount("itemlists") == 0) {
                        TipPanel.drawWindow(5, listY - 5, TipPanel.contentY + 5, listW + 15, ListManager.getList("itemlists")[3]);
                        TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listY, TipPanel.contentY + 10, 13421772, 0, 0);
                    } else {
                        GameScreen.drawFooter();
                        // The clip is narrowed to the list viewport so rows that are partly
                        // scrolled out are cut off, then restored after the loop.
                        int[] savedClip = UiDraw.getClip();
                        UiDraw.setClip(listY - 5, TipPanel.contentY + itemListTop + 5 - 3, listW, ListManager.getList("itemlists")[3]);
                        for (int row = 0; row < ListManager.getItemCount("itemlists"); row++) {
                            int rowOffset;
                            // A row is drawn only if any part of it is in view: offset 100, scroll
                            // 80, row 40 and viewport 120 give 20 < 120 and 60 > 0, so it is
                            // drawn.
                            if ((rowOffset = ListManager.getItemOffset("itemlists", row)) - ListManager.getList("itemlists")[4] < ListManager.getList("itemlists")[3] && rowOffset - ListManager.getList("itemlists")[4] + entryCount > 0) {
                                TipPanel.drawWindow(5, listY - 5, listX - 5 + rowOffset, listW, entryCount);
                                // The cursor outline extends 2 pixels left and right and 3 pixels
                                // above and below the row box.
                                if (selectedRow == row && listCursor == 0)
                                    TipPanel.drawWindow(3, listY - 7, listX - 8 + rowOffset, listW + 4, entryCount + 6);
                                if (fontHeight == 1) {
                                    int itemH = entryCount;
                                    int itemY = listX - 5 + rowOffset;
                                    int itemX = listY;
                                    int index = row;
                                    // Highlight colours apply only while focus is on the rows and
                                    // this row matches highlightRow.
                                    int highlighted = listCursor == 0 && cursorIndex == index ? 1 : 0;
                                    // Icon, name and output all come from the resolved id, not
                                    // from the raw itemIds entry.
                                    int cityId = GameStateLoader.indexOfId(itemIds[index]);
                                    short icon;
                                    int iconH = GameScreen2.getTileY(icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, GameStateLoader.getLevelAt(cityId)), 0), 0);
                                    int iconW = GameScreen2.getTileX(icon, 0);
                                    // Icon is centered in the row: row 40 and icon 30 give a
                                    // 5-pixel top offset; the name starts at that same y.
                                    GameScreen2.drawImage(icon, itemX, itemY + (itemH - iconH) / 2, 0);
                                    itemX += 5;
                                    UiDraw.drawText(GameStateLoader.getNameAt(cityId), itemX + iconW, itemY + (itemH - iconH) / 2, 0, highlighted != 0 ? 8321219 : GameScreen.palette[2]);
                                    // Output line sits one font height below the name, after the
                                    // icon width plus 5 pixels.
                                    UiDraw.drawText(new StringBuffer().append(GameStateLoader.getIntAt(cityId)).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), itemX + iconW, itemY + (itemH - iconH) / 2 + UiDraw.getFontHeight(), 0, highlighted != 0 ? GameScreen.palette[0] : 8421504);
                                } else if (fontHeight == 2) {
                                    int itemH = entryCount;
                                    int itemY = listX - 5 + rowOffset;
                                    int itemX = listY;
                                    int index = row;
                                    int highlighted = listCursor == 0 && cursorIndex == index ? 1 : 0;
                                    int cityId = GameStateLoader.indexOfId(itemIds[index]);
                                    short icon;
                                    // Same row layout as the money branch, but it uses icon key
                                    // set 2 and the grain output value.
                                    int iconH = GameScreen2.getTileY(icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(2, GameStateLoader.getLevelAt(cityId)), 0), 0);
                                    int iconW = GameScreen2.getTileX(icon, 0);
                                    GameScreen2.drawImage(icon, itemX, itemY + (itemH - iconH) / 2, 0);
                                    itemX += 5;
                                    UiDraw.drawText(GameStateLoader.getNameAt(cityId), itemX + iconW, itemY + (itemH - iconH) / 2, 0, highlighted != 0 ? 8321219 : 8421504);
                                    UiDraw.drawText(new StringBuffer().append(GameStateLoader.getCountAt(cityId)).append("/").append(LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null)).toString(), itemX + iconW, itemY + (itemH - iconH) / 2 + UiDraw.getFontHeight(), 0, highlighted != 0 ? GameScreen.palette[0] : 8421504);
                                }
                            }
                        }
                        // Restores the clip saved before the loop so later drawing is not confined
                        // to the list.
                        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    }
                } else if (sceneSubstate == 11) {
                    FiefScreen.draw3();
                } else if (sceneSubstate == 102) {
                    drawStatusDetails();
                } else if (sceneSubstate == 103) {
                    FiefScreen.draw3();
                } else if (sceneSubstate == 104) {
                    GameScreen.drawMessage();
                }
            } else if (dialogType != 0) {
                if (dialogType == 4) {
                    // The city list is skipped when exactly one city is returned.
                    if (GameStateLoader.activeIds().length != 1) {
                        FiefScreen.draw2();
                    }
                } else if (dialogType == 2) {
                    if (sceneSubstate == 2) {
                        drawResourceList();
                    } else if (sceneSubstate == 3) {
                        TipPanel.drawTipOverlay();
                    } else if (sceneSubstate == 5) {
                        drawResourceList();
                    }
                } else if (dialogType == 6) {
                    drawScreen();
                } else if (dialogType == 1) {
                    RankScreen.render();
                }
            }
        } else if (selectedIndex == 4) {
            // Only even steps draw here: 0 to 12 pass the step to drawTroopList, 16 is the city
            // list, 28 the message; 14, 22 and others draw nothing.
            if (dragType == 0) {
                drawTroopList(0);
            } else if (dragType == 2) {
                drawTroopList(2);
            } else if (dragType == 4) {
                drawTroopList(4);
            } else if (dragType == 6) {
                drawTroopList(6);
            } else if (dragType == 8) {
                drawTroopList(8);
            } else if (dragType == 10) {
                drawTroopList(10);
            } else if (dragType == 12) {
                drawTroopList(12);
            } else if (dragType != 14) {
                if (dragType == 16) {
                    if (GameStateLoader.activeIds().length != 1) {
                        FiefScreen.draw2();
                    }
                } else if (dragType != 22 && dragType == 28) {
                    FiefScreen.drawBuildPanel2();
                }
            }
        } else if (selectedIndex == 6) {
            if (statusPopupState == 0) {
                // Frame is 10 pixels larger than the statepop group on each side and is drawn
                // before the group so it sits behind it.
                TipPanel.drawWindow(4, MenuManager.getBounds("statepop")[0] - 10, MenuManager.getBounds("statepop")[1] - 10, MenuManager.getBounds("statepop")[2] + 20, MenuManager.getBounds("statepop")[3] + 20);
                MenuManager.renderMenu("statepop", true, false);
            } else if (statusPopupState == 1) {
                FiefScreen.draw3();
            } else if (statusPopupState == 111) {
                FiefScreen.draw3();
            } else if (statusPopupState == 112) {
                TipPanel.drawTipOverlay();
            } else if (statusPopupState == 113) {
                // Tip id is chosen by matching the card title against three localized titles; any
                // other title falls back to tip 2659.
                if (cachedHints[cardIndex].equals(LocaleStrings.localize(1807, "di_\u6807\u9898\u5e08\u5f92\u52a0\u6210", null)))
                    CountryScreen.drawIllu(null, (short) 3301);
                else if (cachedHints[cardIndex].equals(LocaleStrings.localize(245, "di_\u65b0\u624b\u4fdd\u62a4", null)))
                    CountryScreen.drawIllu(null, (short) 7882);
                else if (cachedHints[cardIndex].equals(LocaleStrings.localize(1816, "di_\u6807\u9898\u738b\u8005\u4e4b\u5e08", null)))
                    CountryScreen.drawIllu(null, (short) 3302);
                else
                    CountryScreen.drawIllu(null, (short) 2659);
            }
        } else if (selectedIndex == 8) {
            if (expandStep == 0) {
                drawList();
            } else if (expandStep == 1) {
                TipPanel.drawWindow(4, MenuManager.getBounds("treasurepop")[0] - 10, MenuManager.getBounds("treasurepop")[1] - 10, MenuManager.getBounds("treasurepop")[2] + 20, MenuManager.getBounds("treasurepop")[3] + 20);
                MenuManager.renderMenu("treasurepop", true, false);
            } else if (expandStep == 2) {
                int startX = TipPanel.panelX + 5;
                drawHeader((short) 2545);
                int innerX = TipPanel.panelX + 5;
                // Text box top is below the header image plus half of a quarter of the area height
                // and one font line.
                int innerY = TipPanel.panelY + 10 + GameScreen2.getTileY(2545, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
                // Box spans the screen width less 10 and both side insets; its height subtracts
                // the line and button spaces from three quarters of the area.
                TipPanel.drawWindow(5, innerX, innerY, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9) - lineHeight - 5 - 4);
                TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, confirmChoice == 0);
                if (canTrade)
                    TipPanel.drawIconPanel(cancelRect3[0], cancelRect3[1], 8, cancelRect3[2], 2865, confirmChoice == 2);
                if (hasExtra && canStart)
                    TipPanel.drawIconPanel(confirmRect2[0], confirmRect2[1], 8, confirmRect2[2], currentTreasureTab == 1 ? 2899 : 2566, confirmChoice == 1);
                // The scroll offset is subtracted from the text origin while the unscrolled origin
                // is passed too, so the text moves inside a fixed box.
                short textOffset = ImageCache.getEntry(infoPanelLook)[5];
                TipPanel.drawShadowedText(infoText, innerX + 5, innerY + 5 - textOffset, innerX + 5, innerY + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, ThreadUtil.getScreenHeight() / 2 - 15, GameScreen.palette[0], 0);
                // Scrollbar sits 5 pixels inside the right edge of the text box and spans half the
                // screen height less 4.
                ImageCache.drawEntry(infoPanelLook, startX + ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 8 + 3, innerY + 3, ThreadUtil.getScreenHeight() / 2 - 4);
            } else if (expandStep == 3) {
                TipPanel.drawTipOverlay();
            } else if (expandStep == 4) {
                TipPanel.drawTipOverlay();
            } else if (expandStep == 5) {
                drawOptionPanel();
            } else if (expandStep == 7) {
                drawOptionPanel();
            } else if (expandStep == 6) {
                drawOptionPanel();
            } else if (expandStep == 8) {
                TradeMarket.draw();
            } else if (expandStep == 10) {
                RechargeMenu.render();
            } else if (expandStep == 11) {
                // Draws the list popup and any dialog above it; the dialog is drawn again at the
                // end of render when it is visible.
                GeneralPanel.draw(1);
                if (TipPanel.tipVisible)
                    TipPanel.drawTipOverlay();
            }
        } else if (selectedIndex == 10) {
            drawEquipmentList();
        } else if (selectedIndex == 12) {
            ArmyPanel.drawScreen();
        }
        // Runs after every page so a visible dialog always ends up above the page drawn this
        // frame.
        if (TipPanel.tipVisible)
            TipPanel.drawTipOverlay();
    }

    /**
     * Clears the shared list, widget, button, scroll and tab registries and drops the cached
     * arrays, so the next open has to rebuild them.
     */
    public static void resetState() {
        ListManager.clearAll();
        MenuManager.clearAll();
        CommandQueue.clearAll();
        ImageCache.clearAll();
        TabStrip.reset();
        cachedTimes = null;
        cachedBounds = null;
        cachedBytes = null;
        cachedNames = null;
        cachedIds = null;
    }

    /**
     * Selects a tab of the "role" bar and sets menuState to -1, so drawMenu draws no tab body
     * until menuState is set again.
     */
    public static void setRole(int index) {
        menuState = -1;
        TabStrip.setSelectedIndex("role", index);
    }

    /**
     * Draws the menu frame, tab bar, current tab body and header line; it needs initLayout2 to
     * have set the rectangles first.
     */
    public static void drawMenu() {
        GameScreen.drawBackgroundImage();
        TipPanel.drawWindow(1, headerBounds[0], headerBounds[1], headerBounds[2], headerBounds[3]);
        // Upper box runs from 8 pixels below the panel top to 2 pixels above infoBounds.
        TipPanel.drawWindow(6, contentRect[0], headerBounds[1] + 8, contentRect[2], infoBounds[1] - headerBounds[1] - 10);
        // Bottom strip starts 3 pixels above the content bottom and is one text line plus 9 pixels
        // tall.
        TipPanel.drawWindow(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], lineHeight + 9);
        GameScreen.drawIcon();
        TabStrip.paintTab("role");
        String playerName = PlayerInfo.getPlayerName();
        String levelText = new StringBuffer().append(PlayerInfo.getLevel()).append("").toString();
        if (menuState == 0) {
            drawInfoPanel();
        } else if (menuState == 1) {
            drawTrendsList();
        } else if (menuState == 2) {
            drawRoleStatusList();
        } else if (menuState == 3) {
            drawTreasurePanel();
        } else if (menuState == 4) {
            drawEquipment();
        }
        // Tabs 3 and 4 show bag use as bag items plus stored count over capacity, tab 2 shows
        // status count over limit, and any other tab shows the player line.
        if (menuState == 3) {
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1777, "di_\u6807\u9898\u80cc\u5305\u4e0a\u9650", null)).append(": ").append(RecordDatabase.getRecordIds().length + GameDataStore.getCatalogSize()).append("/").append(RecordDatabase.getTypeCode()).toString(), contentRect[0] + 2, headerBounds[1] + 10, 8321219, 0, 0);
        } else if (menuState == 4) {
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1777, "di_\u6807\u9898\u80cc\u5305\u4e0a\u9650", null)).append(": ").append(RecordDatabase.getRecordIds().length + GameDataStore.getCatalogSize()).append("/").append(RecordDatabase.getTypeCode()).toString(), contentRect[0] + 2, headerBounds[1] + 10, 8321219, 0, 0);
        } else if (menuState == 2) {
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(1778, "di_\u6807\u9898\u541b\u4e3b\u72b6\u6001", null)).append(": ").append(iconY).append("/").append(iconH).toString(), contentRect[0] + 2, headerBounds[1] + 10, 8321219, 0, 0);
        } else {
            int levelIndex = 0;
            if (AchievementPanel.achieveRecords != null) {
                // Level stays 0 when there is no honor data, which selects colour 0.
                levelIndex = (int) AchievementPanel.levelOf(AchievementPanel.points);
            }
            UiDraw.drawText(playerName, contentRect[0] + 2, headerBounds[1] + 10, 0, 8321219);
            String noneText = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
            // Honor title is drawn in angle brackets only when one is set and it is neither empty
            // nor the localized "none" text; its colour index is level - 1, so level 3 uses
            // colors[2].
            UiDraw.drawText((AchievementPanel.current != null) && !AchievementPanel.name.equals(noneText) && !AchievementPanel.name.equals("") ? new StringBuffer().append("<").append(AchievementPanel.name).append(">").toString() : "", contentRect[0] + 2 + UiDraw.stringWidth(playerName), headerBounds[1] + 10, 0, AchievementPanel.colors[levelIndex <= 0 ? 0 : levelIndex - 1]);
            // Level text is placed after the combined width of the name and any bracketed title,
            // so the three parts run on in one line.
            UiDraw.drawText(new StringBuffer().append("(").append(levelText).append(LocaleStrings.localize(1586, "di_\u7ea7", null)).append(")").toString(), contentRect[0] + 2 + UiDraw.stringWidth(new StringBuffer().append(playerName).append((AchievementPanel.current != null) && !AchievementPanel.name.equals(noneText) && !AchievementPanel.name.equals("") ? new StringBuffer().append("<").append(AchievementPanel.name).append(">").toString() : "").toString()), headerBounds[1] + 10, 0, 8321219);
        }
        // Footer button width matches btnWidth in initLayout2: 40 plus twice the margin.
        TipPanel.drawIconPanel(footerBounds[0], footerBounds[1], 8, 40 + 2 * margin, 2547, focusState == 1);
    }

    /**
     * Builds the menu rectangles and registers the "info" list, buttons and widgets; it must run
     * before drawMenu or handleSelection.
     */
    public static void initLayout2() {
        int titleHeight = GameScreen2.getTileY(1876, 0);
        short[] sizes;
        short sizeW = (sizes = GameScreen.computeViewport())[0];
        short sizeH = sizes[1];
        // Centers the panel: a 240x320 screen with a 220x300 panel gives origin (10, 10).
        headerBounds = new short[]{(short) ((screenWidth - sizeW) / 2), (short) ((screenHeight - sizeH) / 2), (short) sizeW, (short) sizeH};
        // Content area is inset 10 pixels on each side, starts 35 below the panel top and leaves
        // 35 at the bottom.
        contentRect = new short[]{(short) (headerBounds[0] + 10), (short) (headerBounds[1] + 35), (short) (headerBounds[2] - 20), (short) (headerBounds[3] - 70)};
        // Info area starts 5 pixels below the title image and is inset 5 on each side within the
        // content area.
        infoBounds = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + titleHeight + 5), (short) (contentRect[2] - 10), (short) (contentRect[3] - titleHeight - 10)};
        infoBounds = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + titleHeight + 5), (short) (contentRect[2] - 10), (short) (contentRect[3] - titleHeight - 10)};
        roleValue = PlayerInfo.getGroupIndex();
        String infoKey = "info";
        String[] labels = {"inforank", "infoCheckAchi", "infoCheckAchiName", "infocheck1", "infocheck2", "infocheck3", "infoaccess", "infomana"};
        short[][] itemSizes = {{2891, 2891}, {2545, 2545}, {2545, 2545}, {2545, 2545},
                {2545, 2545}, {2545, 2545}, {2545, 2545}, {2823, 2823}};
        int frameH = TipPanel.getFrameHeight(8);
		int btnWidth = 40 + 2 * margin;
        ListManager.removeList("info");
        // The 11 rows, each one text line plus 6 pixels tall, are added only when ListManager.addList
        // returns 0.
        if (ListManager.addList("info", new short[]{infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]}) == 0)
            for (int i = 0; i < 11; i++)
                ListManager.setItemSize("info", frameH + 6);
        CommandQueue.clearAll();

        // Every label gets a button with the same width as the footer button; sizes come from the
        // matching itemSizes row.
        for(int i = 0; i < labels.length; i++)
            if((i == 0)) CommandQueue.addPositionedCommand(labels[i], 8, itemSizes[i][0], itemSizes[i][1], "", btnWidth);
            else CommandQueue.addPositionedCommand(labels[i], 8, itemSizes[i][0], itemSizes[i][1], "", btnWidth);
        // The widget group is filled only while empty; each label goes at the right edge of the
        // info area, lined up with list rows from row 4 on.
        if (MenuManager.addGroup(infoKey) == 0)
            for (int i = 0; i < labels.length; i++)
                MenuManager.addItemAt(infoKey, labels[i], infoBounds[0] + infoBounds[2] - 10 - btnWidth, ListManager.getItemOffset("info", i + 4) + infoBounds[1]);
        // Starts the info selection at 1.
        ListManager.selectItem(infoKey, 1);
    }

    // opens the page picked in the info list
    private static void handleSelection() {
        int choice;
        // Choices 0 and 6 to 10 open a page under selectedIndex 2; 1 and 2 hand off to the honor
        // screen.
        if ((choice = ListManager.getSelected("info")) == 0) {
            selectedIndex = 2;
            dialogType = 1;
            RankScreen.enter();
        } else if (choice == 1) {
            // Returns early, so choice 1 leaves the repaint flag unchanged.
            GameStateMachine.setState(66);
            AchievementPanel.setTabType(0);
            AchievementPanel.enterPanel(0);
            return;
        } else if (choice == 2) {
            GameStateMachine.setState(66);
            AchievementPanel.enterPanel(1);
            AchievementPanel.setTabType(0);
        } else if (choice == 6) {
            selectedIndex = 2;
            dialogType = 0;
            initItemList(1);
        } else if (choice == 7) {
            selectedIndex = 2;
            dialogType = 0;
            initItemList(2);
        } else if (choice == 8) {
            selectedIndex = 2;
            dialogType = 2;
            sceneSubstate = 2;
            initResourceList();
        } else if (choice == 9) {
            selectedIndex = 2;
            dialogType = 4;
            FiefScreen.setupList(0, 0);
        } else {
            // Choices 3 to 5 and any value above 10 return with no state change.
            if (choice != 10) return;
            selectedIndex = 2;
            dialogType = 6;
            needsRefresh = false;
            ViewState.offsetX = 100;
            ViewState.offsetY = 100;
            int unusedCount = 0;
            int ownedCount = 0;
            int idCount = ItemStore.allIds().length;
            // First pass only counts owned cities, so cityEntries can be sized exactly before the
            // second pass.
            for (int index = 0; index < idCount; index++) {
                long id;
                if (ItemStore.isFlagged(id = ItemStore.allIds()[index])) ownedCount++;
            }
            if (ownedCount == 0) {
                // no city owned: show the help text instead of the list
                sceneSubstate = 7;
                // With no owned city, the help text is laid out in a scroll area between the title
                // image and the confirm button at the bottom right.
                ImageCache.removeEntry(citySayKey);
                int btnSize = 40 + 2 * margin;
                int frameH = TipPanel.getFrameHeight(8);
                int listY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
                int listH = TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - 20 - listY;
                confirmRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnSize - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - frameH, btnSize, frameH};
                confirmChoice = 0;
                short[] bounds = {(short) (TipPanel.panelX + 5), (short) (listY + 5), (short) (ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX), (short) listH};
                ImageCache.addEntry(citySayKey, bounds);
                int titleW = TipPanel.measureText(cityTitle, ThreadUtil.getScreenWidth() - 10);
                // Content height is the title's measured text height at nearly the full screen
                // width, which tells the scroll area how far it can scroll.
                ImageCache.setSize(citySayKey, bounds[2], titleW);
            } else {
                // Second pass stores the id at the same index as each owned key, so it relies on
                // ids() and keys() being in the same order.
                cityEntries = new long[ownedCount];
                int k = 0;
                for (int i = 0; i < idCount; i++) {
                    long id;
                    if (ItemStore.isFlagged(id = ItemStore.allIds()[i])) {
                        cityEntries[k] = ItemStore.allIds()[i];
                        k++;
                    }
                }
                // Starts the city page at its first page before initLayout3 lays it out.
                sceneSubstate = 6;
                pageIndex = 0;
                initLayout3();
            }
        }
        // Forces render to repaint the gradient for the newly chosen page.
        GameScreen.skipFrame = true;
    }

/*
 * Builds and drives several city status screens, all held in static fields: an info list of
 * labelled player statistics, an item list whose copper and food yields are summed during setup, a
 * boost status menu for the chosen item, and a resource point list. Each screen has an init method
 * that lays out rectangles and registers rows with ListManager under a string key. Its input
 * handler returns -1 to stay or 0 to leave, and its draw method reads the same key's bounds to
 * scroll and clip. The init method must run before the handler and drawer, because they read the
 * arrays and list keys it creates.
 */

    private static void drawInfoPanel() {
        // The scrollbar sits 5 pixels inside the right edge of the info area.
        ListManager.drawList("info", infoBounds[0] + infoBounds[2] - 5,
            infoBounds[1], infoBounds[3]);
        // The current clip is saved so it can be restored at the end; the new clip starts 3 pixels
        // above the area.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(infoBounds[0], infoBounds[1] - 3, infoBounds[2], infoBounds[3]);

        int x0 = infoBounds[0];
        int y0 = infoBounds[1];
        // Leaves 10 pixels plus one button width free on the right: a bounds width of 300 with
        // margin 10 gives 300 - 10 - 60 = 230.
        int width = infoBounds[2] - 10 - (40 + 2 * margin);
        // Divides the content height (index 5) evenly by the row count, less a 3-pixel gap: 440
        // over 11 rows gives 37. The info list must hold at least one row.
        int rowHeight = ListManager.getList("info")[5] / ListManager.getItemCount("info") - 3;
        int scrollPos = ListManager.getList("info")[4];
        int selected = ListManager.getSelected("info");

        String timeLeft = null;
        String spies = null;
        // Shows "0/0" until the achievement records are loaded.
        String achieveStr = (AchievementPanel.achieveRecords == null)
            ? "0/0" : "" + AchievementPanel.totalCount + "/" + AchievementPanel.doneCount;
        String nickStr = (AchievementPanel.nickNames == null)
            ? "0/0" : "" + AchievementPanel.nickIds.length + "/" + AchievementPanel.nickCount;
        // labels and values are parallel arrays of 11 entries, so row i shows labels[i] followed
        // by values[i], and the info list must not have more than 11 rows.
        String[] labels = new String[] {
            LocaleStrings.localize(1920, "di_\u6807\u9898\u58f0\u671b", null) + ":",
            LocaleStrings.localize(1779, "di_\u6807\u9898\u6210\u5c31", null) + ":",
            LocaleStrings.localize(1780, "di_\u6807\u9898\u79f0\u53f7", null) + ":",
            LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", null) + ":",
            LocaleStrings.localize(1781, "di_\u6807\u9898\u4eba\u53e3", null) + ":",
            LocaleStrings.localize(1782, "di_\u6807\u9898\u4ea7\u94b1", null) + ":",
            LocaleStrings.localize(1783, "di_\u6807\u9898\u4ea7\u7cae", null) + ":",
            LocaleStrings.localize(1784, "di_\u6807\u9898\u8d44\u6e90\u70b9", null) + ":",
            LocaleStrings.localize(1984, "di_\u6807\u9898\u5c01\u5730", null) + "",
            LocaleStrings.localize(148, "di_\u57ce\u6c60", null) + ":"
        };
        String[] values = new String[] {
            "" + PlayerInfo.getTimer(),
            achieveStr,
            nickStr,
            "" + PlayerInfo.getGold(),
            "" + PlayerInfo.getBonusPoints(),
            "" + PlayerInfo.getTickB() + "/" + PlayerInfo.getTickC(),
            "" + PlayerInfo.getRateA() + "/" + LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null),
            "" + PlayerInfo.getRateB() + "/" + LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null),
            "" + PlayerInfo.getSlotC() + "/" + PlayerInfo.getFlag(),
            "" + GameStateLoader.activeIds().length + "/" + PlayerInfo.getSlotA(),
            "" + ItemStore.flaggedIds().length
        };

        for (int i = 0; i < ListManager.getItemCount("info"); i++) {
            int yEntry;
            // A row is drawn only if its scrolled top lies within the area height and its bottom
            // lies below the top edge: with scroll 100, row y 80 and height 37, 80 - 100 + 37 = 17
            // > 0, so the row is drawn partly.
            if (((yEntry = ListManager.getItemOffset("info", i)) - scrollPos
                <= infoBounds[3]) && ((yEntry - scrollPos + rowHeight > 0))) {
                TipPanel.drawWindow(5, x0, y0 + yEntry - scrollPos, width, rowHeight);

                // A row is highlighted only when the list has focus and the row is the selected
                // one.
                boolean isSelected = (focusState == 0) && (selected == i);
                // (rowHeight - lineHeight2) / 2 centres the text line vertically in the row box.
                UiDraw.drawText(labels[i], x0 + 5,
                    y0 + yEntry - scrollPos + (rowHeight - lineHeight2) / 2,
                    0, (isSelected) ? 16383799 : 8321219);
                UiDraw.drawText(values[i], x0 + 5 + UiDraw.stringWidth(labels[i]),
                    y0 + yEntry - scrollPos + (rowHeight - lineHeight2) / 2,
                    0, (isSelected) ? 16383799 : 8321219);
            }
        }

        // The menu draws as active only for selected rows 0 to 2 and rows 6 and above; rows 3 to 5
        // draw it inactive.
        boolean menuVisible = (selected >= 6 || selected <= 2);
        MenuManager.renderMenu("info", menuVisible && focusState == 0, false);

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Initialize the item list and sum up the yields of all items.
     */
    private static void initItemList(int startIndex) {
        sceneSubstate = 0;
        fontSize = 0;
        cursorPos = 0;
        fontHeight = startIndex;

        // Load the item ids
        itemIds = GameStateLoader.activeIds();
        // fontSize and cursorPos were zeroed above, so the loop below builds fresh totals.
        int totalItems = itemIds.length;

        int buttonW = 40 + 2 * margin;
        int buttonH = TipPanel.getFrameHeight(8);
        int headerH = GameScreen2.getTileY(2468, 0);
        itemListTop = headerH + bufferSize;

        // Two equal button rectangles sit 2 pixels above the panel's bottom edge, one at the right
        // and one at the left.
        entryIds = new int[] {
            TipPanel.panelX + TipPanel.panelWidth - buttonW - 5,
            TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH,
            buttonW, buttonH
        };
        entryCounts = new int[] {
            TipPanel.panelX + 5,
            TipPanel.panelY + TipPanel.panelHeight - 2 - buttonH,
            buttonW, buttonH
        };

        // Reserve list area
        ListManager.removeList("itemlists");
        // A row is three text lines high, and never less than 60 pixels.
        rowHeight = UiDraw.getFontHeight() * 3;
        if (rowHeight < 60) rowHeight = 60;

        short areaW = (short)(TipPanel.panelWidth - 15);
        // Subtracts the bottom button, the header and fixed gaps of 15, 25 and 15 pixels from the
        // content height.
        short areaH = (short)(TipPanel.footerY - 15 - buttonH - headerH - 25 - 15);
        short areaX = (short)(5 + TipPanel.panelX);
        short areaY = (short)(5 + TipPanel.contentY + itemListTop);

        int rc = ListManager.addList("itemlists", new short[] { areaX, areaY, areaW, areaH });
        // Rows are added and yields summed only when create returns 0; otherwise the list stays
        // empty and both totals stay 0.
        if (rc == 0) {
            for (int i = 0; i < totalItems; i++) {
                // Each id is mapped to its record index before its yields are read.
                int recordIdx = GameStateLoader.indexOfId(itemIds[i]);
                fontSize += GameStateLoader.getIntAt(recordIdx);
                cursorPos += GameStateLoader.getCountAt(recordIdx);
                ListManager.setItemSize("itemlists", rowHeight);
            }
        }

        // Selects row 0, resets both cursors and requests a repaint, so the list opens at its top.
        ListManager.selectItem("itemlists", 0);
        selectedRow = listCursor = 0;
        GameScreen.skipFrame = true;
    }

    /**
     * Handle input on the status menu of the selected item.
     *
     * @return -1 to continue, 0 when the menu is closed
     */
    private static int handleStatus() {
        String rootKey = "status";
        // Rows start one text line plus 10 pixels below the content top, at panelX minus
        // buttonHeight from the panel's left.
        int yTop = TipPanel.contentY + 10 + UiDraw.getFontHeight();
        int xCenter = TipPanel.panelX + panelX - buttonHeight;

        // The menu has itemCount + 1 rows; the extra last row closes the menu.
        int itemCount = 0;
        if (fontHeight == 1) {
            itemCount = GameStateLoader.pageCodeCount();
        } else if (fontHeight == 2) {
            itemCount = GameStateLoader.pageCodeCount();
        }

        // One slot longer than itemCount, so the close row also gets a time entry.
        long[] timesA = new long[itemCount + 1];
        int idIndex = GameStateLoader.indexOfId(itemIds[cursorIndex]);
        timesA[0] = GameStateLoader.getExtraSecs(idIndex, 0);

        if (fontHeight == 2) {
            for (int idx = 0; idx < GameStateLoader.pageCodeCount(); idx++) {
                timesA[idx] = GameStateLoader.getRemainSecs(idIndex, idx);
            }
        } else if (fontHeight == 1) {
            for (int idx = 0; idx < GameStateLoader.pageCodeCount(); idx++) {
                timesA[idx] = GameStateLoader.getPageRemainSecs(idIndex, idx);
            }
        }

        // A boost with time left gets the 2579 label pair and a row two lines high less 6 pixels;
        // one without time left gets 2566 and the bar height.
        for (int idx = 0; idx <= itemCount; idx++) {
            if (timesA[idx] > 0L) {
                CommandQueue.setPosition("open" + idx, 2579, 2579);
                ListManager.setItemValue(rootKey, idx, UiDraw.getFontHeight() * 2 - 6);
            } else {
                CommandQueue.setPosition("open" + idx, 2566, 2566);
                ListManager.setItemValue(rootKey, idx, GameScreen.margin);
            }
        }

        String optionCode = MenuManager.pollSelection("status", 3);
        byte chosenIdx = MenuManager.getSelected("status");
        // A command code ending in "2" counts as confirmation of the chosen row.
        boolean confirmPressed = optionCode.endsWith("2");

        if (confirmPressed) {
            // Confirming the last row, at index itemCount, clears input, closes the menu and
            // returns 0.
            if (chosenIdx == itemCount) {
                WindowRegistry.clearInput();
                MenuManager.removeMenu("status", true);
                return 0;
            }
            // Any other confirmed row switches the substate to 103 and sets up FiefScreen for the
            // current item. Slots 0 and 1 also pass their boost item, with 4610 for copper or 4612
            // for food; other slots pass none.
            sceneSubstate = 103;
            FiefScreen.initLayout();
            FiefScreen.setSessionTime(itemIds[cursorIndex]);
            if (fontHeight == 1) {
                if (chosenIdx == 0) {
                    FiefScreen.loadItems(GameStateLoader.getPageCode(0), 4610);
                } else if (chosenIdx == 1) {
                    FiefScreen.loadItems(GameStateLoader.getPageCode(1), 4610);
                }
            } else if (fontHeight == 2) {
                if (chosenIdx == 0) {
                    FiefScreen.loadItems(GameStateLoader.getRemainType(0), 4612);
                } else if (chosenIdx == 1) {
                    FiefScreen.loadItems(GameStateLoader.getRemainType(1), 4612);
                }
            }
            WindowRegistry.clearInput();
        }

        // Keeps the list selection in step with the menu's index whenever that index is a valid
        // row.
        if (chosenIdx <= itemCount) {
            ListManager.selectItem(rootKey, chosenIdx);
        }
        // The list handles input before the rows are drawn, so the row positions drawn reflect
        // this frame's scrolling.
        ListManager.handleInput(rootKey, 2);

        for (int idx = 0; idx <= itemCount; idx++) {
            MenuManager.setItemPosition(rootKey, "open" + idx, xCenter, yTop + ListManager.getItemOffset(rootKey, idx));
        }

        // Key flag 262144 also closes the menu and leaves with 0.
        if (WindowRegistry.isKeyPressed(262144)) {
            WindowRegistry.clearInput();
            MenuManager.removeMenu("status", true);
            return 0;
        }
        return -1;
    }

    /**
     * Render the boost breakdown of the selected fief (copper or food boosts).
     */
    private static void drawStatusDetails() {
        GameScreen.showMessageId((short) 2774);
        int x0 = TipPanel.panelX + 10;
        int y0 = TipPanel.contentY + 10;

        // Modes other than 1 and 2 leave statCount at 0, so both arrays below are empty.
        int statCount = 0;
        if (fontHeight == 1) {
            statCount = GameStateLoader.pageCodeCount();
        } else if (fontHeight == 2) {
            statCount = GameStateLoader.remainTypeCount();
        }

        long[] times = new long[statCount];
        String[] labels = new String[statCount];
        int recordIdx = GameStateLoader.indexOfId(itemIds[cursorIndex]);

        if (fontHeight == 1) {
            for (int idx = 0; idx < GameStateLoader.pageCodeCount(); idx++) {
                times[idx] = GameStateLoader.getPageRemainSecs(recordIdx, idx);
                // Each label is the localized prefix followed by the slot's percentage and "%",
                // for example the prefix then "25%".
                labels[idx] = LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null)
                    + GameStateLoader.getPageSlot(recordIdx, idx) + "%";
            }
        } else if (fontHeight == 2) {
            for (int idx = 0; idx < GameStateLoader.remainTypeCount(); idx++) {
                times[idx] = GameStateLoader.getRemainSecs(recordIdx, idx);
                labels[idx] = LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null)
                    + GameStateLoader.getRemainSlot(recordIdx, idx) + "%";
            }
        }

        // Draw a background panel
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelX, counter);

        String fiefLabel = LocaleStrings.localize(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null) + "\uff1a";
        UiDraw.drawText(fiefLabel, x0, y0, 0, 3381657);
        UiDraw.drawText(GameStateLoader.getNameAt(recordIdx),
            x0 + UiDraw.stringWidth(fiefLabel), y0, 0, 8321219);

        // Indices 1, 3 and 4 of the status bounds are the list's y, height and scroll offset.
        int clipY = ListManager.getList("status")[1];
        int clipH = ListManager.getList("status")[3];
        int scrollY = ListManager.getList("status")[4];

        int[] clip = UiDraw.getClip();
        // The clip extends 50 pixels below the list height.
        UiDraw.setClip(x0, clipY, panelX, clipH + 50);

        // Stops one row short because the last status row is the close entry, which has no label;
        // the status list must not have more rows than statCount + 1.
        for (int i = 0; i < ListManager.getItemCount("status") - 1; i++) {
            int yOff = ListManager.getItemOffset("status", i);
            UiDraw.drawText(labels[i], x0, clipY + yOff - scrollY, 0, 3381657);

            MenuManager.renderMenu("status", true, false);
            // When a boost has time left, its remaining time is drawn one line below the label.
            // clipY and scrollY then both grow by one line height, so clipY - scrollY, and with it
            // the y of later rows, is unchanged. dirty ends up showing whether the last row drawn
            // had time left.
            if (times[i] > 0L) {
                String remaining = LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)
                    + "\uff1a" + TipPanel.formatTime(times[i]);
                UiDraw.drawText(remaining, x0, clipY + yOff - scrollY + UiDraw.getFontHeight(), 0, 8321219);

                clipY += UiDraw.getFontHeight();
                scrollY += UiDraw.getFontHeight();
                dirty = true;
            } else {
                dirty = false;
            }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Set up the resource point list for browsing.
     */
    public static void initResourceList() {
        // Takes a snapshot of slot C and the current record ids.
        roleValue = PlayerInfo.getSlotC();
        durations = RecordTable.getIds();

        int btnW = 40 + 2 * margin;
        int btnH = TipPanel.getFrameHeight(8);
        // The single button sits at the bottom right, 5 pixels above the panel's bottom edge.
        popupStates = new int[] {
            TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
            TipPanel.panelY + TipPanel.panelHeight - 5 - btnH,
            btnW, btnH
        };

        popupIndex = (durations == null) ? 0 : durations.length;
        int bottomH = TipPanel.getFrameHeight(8);

        int headerH = GameScreen2.getTileY(2474, 0);
        ListManager.removeList("resourcelist");
        rowHeight = UiDraw.getFontHeight() * 3;
        if (rowHeight < 60) rowHeight = 60;

        short listW = (short)(TipPanel.panelWidth - 15);
        // Subtracts the header, the bottom button and gaps of 15, 10 and 5 pixels from the content
        // height.
        short listH = (short)(TipPanel.footerY - 15 - headerH - bottomH - 10 - 5);
        short listX = (short)(5 + TipPanel.panelX);
        short listY = (short)(TipPanel.contentY + headerH + 10);
        ListManager.addList("resourcelist",
            new short[] { listX, listY, listW, listH });
        // With no data the list gets no rows and no selection.
        if (durations != null) {
            for (int i = 0; i < popupIndex; i++) {
                ListManager.setItemSize("resourcelist", rowHeight);
            }
            ListManager.selectItem("resourcelist", 0);
        }

        // Focus starts on the button.
        popupCount = 1;
        selectedRow = 0;
    }

    /**
     * Handle resource point list selection.
     *
     * @return -1 to continue, 0 to return to previous screen
     */
    public static int handleResourceList() {
        int pressed = 0;
        int status;
        // Input is read only while the dialog state is 0; a state of 2 is treated as a
        // confirmation further down.
        if ((status = TipPanel.getActionState()) == 0) {
            // A tap inside the button rectangle or key flag 262144 returns focus to the button,
            // closes the dialog and stays on this screen.
            if (WindowRegistry.fillRect(1,
                popupStates[0], popupStates[1], popupStates[2], popupStates[3])
                || WindowRegistry.isKeyPressed(262144)) {
                popupCount = 1;
                TipPanel.markActionTime();
                return -1;
            }

            // While the button has focus, key flags 1 and 2 move focus to the list and key flag
            // 65536 confirms.
            if (popupCount != 0) {
                if (WindowRegistry.isKeyPressed(1)) {
                    if (popupCount == 1) popupCount = 0;
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    pressed = 1;
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (popupCount == 1) popupCount = 0;
                }
                WindowRegistry.presentFrame();
            }

            // The return code is encoded: at least 10000 means row (code - 10000) was confirmed,
            // so 10003 confirms row 3; a code equal to the count means moving past the last row,
            // which clamps to the last row and moves focus to the button; -1 gives row 1; -100 or
            // below encodes row -code - 100, so -102 selects row 2 and focuses the list.
            selectedRow = ListManager.handleInput("resourcelist", 3);

            if (ListManager.getItemCount("resourcelist") != 0) {
                if (selectedRow >= 10000) {
                    selectedRow -= 10000;
                    popupCount = 0;
                    pressed = 1;
                } else if (selectedRow == ListManager.getItemCount("resourcelist")) {
                    selectedRow = ListManager.getItemCount("resourcelist") - 1;
                    if (selectedRow == ListManager.getItemCount("resourcelist") - 1) {
                        popupCount = 1;
                    }
                } else if (selectedRow == -1) {
                    selectedRow = 1;
                } else if (selectedRow <= -100) {
                    selectedRow = -selectedRow - 100;
                    popupCount = 0;
                }
            }
        }

        if (listLoading) {
            TipPanel.enableGlass();
        }

        // Read every frame, so a confirmation acts on the row the list currently holds.
        cityIndex = ListManager.getSelected("resourcelist");

        // On confirmation, button focus rebuilds the layout and returns 0. List focus asks whether
        // to give up the chosen resource point; the answer is read in sceneSubstate 3.
        if (pressed != 0 || status == 2) {
            if (popupCount == 1) {
                WindowRegistry.clearInput();
                initLayout2();
                return 0;
            } else if (popupCount == 0) {
                resourceIndex = cityIndex;
                TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(651, "di_\u63d0\u793a\u653e\u5f03\u8d44\u6e90", null), (byte) 0);
                sceneSubstate = 3;
            }
        }
        return -1;
    }

    /**
     * Draw the resource point list.
     */
    public static void drawResourceList() {
        // A null durations array means the data is still being requested; listLoading copies this
        // so the handler shows the loading indicator.
        requesting = (durations == null);
        listLoading = requesting;

        int statsW = TipPanel.getDigitUnit(5);
        // The stats strip is right-aligned and six icon widths wide: icon, number, icon, number,
        // icon.
        int statsX = TipPanel.panelX + 5 + TipPanel.panelWidth - 10 - statsW * 6;
        GameScreen.showMessageId((short) 2811);
        int headerH = GameScreen2.getTileY(2474, 0);
        // Centres the icons in the header band: with contentTop 40 and headerH 30 the midpoint is
        // (45 + 77) / 2 = 61, and an icon 20 high gives 61 - 10 = 51.
        int statsY = (TipPanel.contentY + 5 + TipPanel.contentY + headerH + 5 + 2) / 2
            - TipPanel.getDigitHeight(5) / 2;

        // Draw header with stat icons
        GameScreen2.drawImage(2474, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
        TipPanel.drawDigit(14, 5, statsX, statsY);
        TipPanel.drawNumber(5, PlayerInfo.getSlotC(), -1, statsX + statsW, statsY, true);
        TipPanel.drawDigit(11, 5, statsX + statsW * 2, statsY);
        TipPanel.drawNumber(5, PlayerInfo.getFlag(), -1, statsX + statsW * 3, statsY, true);
        TipPanel.drawDigit(15, 5, statsX + statsW * 4, statsY);

        // Draw header button
        TipPanel.drawIconPanel(popupStates[0], popupStates[1], 8, popupStates[2], 2547, popupCount == 1);

        int x0 = TipPanel.panelX + 10;
        int lineY = rowHeight;

        // An empty or still-requesting list gets a placeholder box and a message, and the method
        // returns before any list drawing.
        if (ListManager.getItemCount("resourcelist") == 0 || requesting) {
            TipPanel.drawWindow(5, x0 - 5, TipPanel.contentY + headerH + 2 + 5, TipPanel.panelWidth - 15,
                TipPanel.footerY - 15 - GameScreen.margin - 10 - 8);
            if (requesting) {
                TipPanel.drawOutlinedText(LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null),
                    x0, TipPanel.contentY + headerH + 2 + 10, 13421772, 0, 0);
            } else {
                TipPanel.drawOutlinedText(LocaleStrings.localize(1856, "di_\u63d0\u793a\u672a\u5360\u9886\u8d44\u6e90\u70b9", null),
                    x0, TipPanel.contentY + headerH + 2 + 10, 13421772, 0, 0);
            }
            return;
        }

        // Subtracting the scroll offset (index 4) moves every row up as the list scrolls.
        int y0 = TipPanel.contentY + 10 + headerH + 10 - ListManager.getList("resourcelist")[4];
        int listW = ListManager.getList("resourcelist")[2] - 10;
        ListManager.drawList("resourcelist", TipPanel.panelX + TipPanel.panelWidth - 10,
            TipPanel.contentY + headerH + 5, ListManager.getList("resourcelist")[3]);
        GameScreen.drawFooter();
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x0 - 5, TipPanel.contentY + headerH + 10 - 3, listW, ListManager.getList("resourcelist")[3]);

        for (int idx = 0; idx < ListManager.getItemCount("resourcelist"); idx++) {
            int yPos;
            // The visibility test matches drawInfoPanel's: the scrolled top must lie above the
            // list height and the bottom, using content height / count - 3, must lie below the top
            // edge.
            if (((yPos = ListManager.getItemOffset("resourcelist", idx)) - ListManager.getList("resourcelist")[4]
                < ListManager.getList("resourcelist")[3])
                && ((yPos - ListManager.getList("resourcelist")[4]
                + ListManager.getList("resourcelist")[5] / ListManager.getItemCount("resourcelist") - 3 > 0))) {
                // Draw row background
                TipPanel.drawWindow(5, x0 - 5, y0 - 5 + yPos, listW, lineY);

                // Draw selection highlight
                if (selectedRow == idx && popupCount == 0) {
                    // The focus box is 2 pixels wider on each side and 3 pixels taller at top and
                    // bottom than the row box, and is drawn only while the list has focus.
                    TipPanel.drawWindow(3, x0 - 7, y0 - 8 + yPos, listW + 4, lineY + 6);
                }

                int rowY = y0 - 5 + yPos;
                boolean highlight = (activeTab == 0) && (cityIndex == idx);
                // Maps the stored id to a record index, then to its type and that type's icon.
                int resourceId = RecordTable.indexOfId(durations[idx]);
                int type = RecordTable.getKind(resourceId);
                int iconId = RecordTable.getIconId(type);
                int iconH = GameScreen2.getTileY(iconId, 0);
                int iconW = GameScreen2.getTileX(iconId, 0);
                // The icon is vertically centred in the row; the text column starts after the icon
                // width plus margin.
                GameScreen2.drawImage(iconId, x0, rowY + (lineY - iconH) / 2, 0);

                String stockLabel = LocaleStrings.localize(613, "di_\u4ea7\u91cf", null);
                String rankLabel = LocaleStrings.localize(1586, "di_\u7ea7", null);
                String timeLabel = LocaleStrings.localize(1785, "di_\u6807\u9898\u65f6", null);
                String capLabel = LocaleStrings.localize(1787, "di_\u6807\u9898\u50a8\u91cf", null) + "\uff1a";
                // Each row shows three lines: level, rank label and name; output per time unit;
                // and storage.
                String rateStr = RecordTable.getLevel(resourceId) + rankLabel
                    + RecordTable.getName(resourceId);
                int rateX = x0 + 5 + iconW + margin;
                UiDraw.drawText(rateStr, rateX, rowY,
                    0, highlight ? 8321219 : GameScreen.palette[2]);
                UiDraw.drawText(stockLabel, rateX, rowY + UiDraw.getFontHeight(),
                    0, highlight ? 3381657 : GameScreen.palette[2]);
                UiDraw.drawText(RecordTable.getCost(resourceId) + "/" + timeLabel, rateX + UiDraw.stringWidth(stockLabel),
                    rowY + UiDraw.getFontHeight(), 0, highlight ? GameScreen.palette[0] : GameScreen.palette[2]);
                UiDraw.drawText(capLabel, rateX, rowY + 2 * UiDraw.getFontHeight(),
                    0, highlight ? 3381657 : GameScreen.palette[2]);

                int capValue = RecordTable.getTime(resourceId);
                UiDraw.drawText("" + capValue, rateX + UiDraw.stringWidth(capLabel),
                    rowY + 2 * UiDraw.getFontHeight(),
                    0, highlight ? GameScreen.palette[0] : GameScreen.palette[2]);
            }
        }

        // Restores the clip saved before the rows were drawn, even when no row was visible.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

/*
 * Handles input for a city panel as a state machine keyed on the shared sceneSubstate byte. Each
 * call to update() reads touches and key presses for the current sub-state and moves that screen's
 * focus index. When a choice is confirmed, by key or by TipPanel.getActionState() reporting 2, it changes
 * sceneSubstate, starts a CityClient request, or hands control to TroopPanel, SendPanel, TaxDialog
 * or a popup menu. Static fields carry the hit rectangles, paging counters, list sizes and the
 * selected city from one call to the next. BattleScreen.inputPhase decides whether leaving a screen
 * returns to sub-state 20 or sets BattleScreen.pageState to 0.
 */

   private static int listResult = 0;

   /**
    * Handles input for the current sub-state. Returns -1 while the panel stays open,
    * otherwise a result for the caller.
    */
   public static int updateState() {
      // Sub-state 6 is the paged city list. The focus values are 0 for the list, 1 for previous
      // page, 2 for the page-number box, 3 for next page and 4 for back.
      if(sceneSubstate == 6) {
         // The list is rebuilt whenever the city count changes, so cityIds matches the current
         // city set before it is indexed on the next line.
         if(colWidth != ItemStore.flaggedIds().length) {
            initLayout3();
         }

         cityIndex = ListManager.getSelected("citylist");
         // The row is local to the current page, so the page offset is added to find the entry in
         // the full id array.
         cityName = ItemStore.getName(cityId = cityEntries[pageIndex * pageSize + cityIndex]);
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            // Each touch target only records its focus and calls TipPanel.markActionTime before returning.
            // The matching action runs in the block that checks for a confirm or dialog state 2.
            // The input is cleared so the same touch is not read again on the next call.
            if(WindowRegistry.fillRect(1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]) || WindowRegistry.isKeyPressed(262144)) {
               activeTab = 4;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            if(WindowRegistry.fillRect(1, firstRect[0], firstRect[1], firstRect[2], firstRect[3]) || WindowRegistry.isKeyPressed(131072)) {
               activeTab = 1;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            if(WindowRegistry.fillRect(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
               activeTab = 3;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            if(WindowRegistry.fillRect(1, iconRectC[0], iconRectC[1], iconRectC[2], iconRectC[3])) {
               activeTab = 2;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            // Once focus is off the list, key 1 steps focus down toward 0 and key 2 steps it up,
            // stopping at 4. Key 65536 confirms whatever is focused.
            if(activeTab != 0) {
               if(WindowRegistry.isKeyPressed(1)) {
                  if(activeTab >= 1) {
                     --activeTab;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2) && activeTab < 4) {
                  ++activeTab;
               }

               WindowRegistry.clearInput();
            }

            // The list is updated in mode 3 while it holds focus and in mode 2 otherwise.
            listResult = ListManager.handleInput("citylist", activeTab == 0?3:2);
            if(ListManager.getItemCount("citylist") != 0) {
               // The list result is encoded. A value of 10000 or more means a row was chosen, so
               // 10003 becomes row 3 and is confirmed. A value equal to the count means the cursor
               // moved past the last row, so focus jumps to previous page. A value of -100 or less
               // encodes -(100 + row), so -102 gives row 2 and focus goes back to the list.
               if(listResult >= 10000) {
                  listResult -= 10000;
                  activeTab = 0;
                  confirmed = true;
               } else if(listResult == ListManager.getItemCount("citylist")) {
                  listResult = ListManager.getItemCount("citylist") - 1;
                  if(listResult == ListManager.getItemCount("citylist") - 1) {
                     activeTab = 1;
                  }
               } else if(listResult <= -100) {
                  listResult = -listResult - 100;
                  activeTab = 0;
               }
            } else if(listResult == 0) {
               activeTab = 1;
            }
         }

         String pageText;
         int page;
         // A typed page number is applied only if it is non-empty and numeric, differs from the
         // 1-based current page, and falls within 1..pageCount. For example, "3" with 5 pages
         // calls setPage(2). The text is cleared afterwards so the same jump is not applied
         // again.
         if(!(pageText = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageText) && pageCount != 0 && !pageText.equals(pageIndex + 1 + "") && (page = ThreadUtil.parseInt(pageText)) >= 1 && page <= pageCount) {
            setPage(page - 1);
            WindowRegistry.removeWindow("compage");
         }

         if(confirmed || dialogState == 2) {
            if(activeTab == 4) {
               WindowRegistry.clearInput();
               return 0;
            }

            if(activeTab == 0) {
               int dataState;
               // A data state of 0 means the city can be opened at once, so it is loaded and scene
               // 10 is entered. A state of 1 requests the city data and shows a waiting dialog.
               // Any other state does nothing.
               if((dataState = ItemStore.getStatus(cityId)) == 0) {
                  sceneSubstate = 22;
                  BattleScreen.setCityId(cityId);
                  BattleScreen.clearAll();
                  GameStateMachine.setState(10);
                  CityClient.setView(4);
               } else if(dataState == 1) {
                  BattleScreen.setPendingFlag((byte) 2);
                  BattleScreen.requestCityInfo(0, cityId, null);
                  TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
               }
            } else if(activeTab == 1) {
               // This is the same as currentPage > 0, so paging back stops at the first page.
               // setPage still runs to refresh it.
               if(pageIndex + 1 > 1) {
                  --pageIndex;
               }

               setPage(pageIndex);
            } else if(activeTab == 2) {
               // Opens the page-number input pre-filled with the 1-based current page. The result
               // is picked up by the page-jump check above on a later call.
               WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), pageIndex + 1 + "", 0, 1, 5, 1, false);
            } else if(activeTab == 3) {
               // Paging forward stops at the last page, pageCount - 1.
               if(pageIndex < pageCount - 1) {
                  ++pageIndex;
               }

               setPage(pageIndex);
            }
         }

         return -1;
      }

      // Sub-state 7 shows the city's text. The close touch or key 262144 sets infoFocus to 0, and
      // the panel returns 0 only when that focus is confirmed.
      if(sceneSubstate == 7) {
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            if(WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]) || WindowRegistry.isKeyPressed(262144)) {
               confirmChoice = 0;
               TipPanel.markActionTime();
            }

            if(WindowRegistry.isKeyPressed(65536)) {
               confirmed = true;
            }

            // The text only scrolls while no dialog is active.
            ImageCache.handleDrag(citySayKey, 3);
         }

         if(!confirmed && dialogState != 2 || confirmChoice != 0) {
            return -1;
         }

         return 0;
      }

      if(sceneSubstate == 29) {
         // The notice is requested on every call until cityNotice becomes non-empty.
         if(message.equals("")) {
            CityClient.requestNotice(cityId, cityName);
         }

         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            // Close (touch or key 262144) sets focus 0 and help sets focus 1. Keys 1 and 2 both
            // toggle focus between 0 and 1, because there are only two targets.
            if(!WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
               if(WindowRegistry.fillRect(1, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
                  confirmChoice = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else {
                  if(WindowRegistry.isKeyPressed(1)) {
                     if(confirmChoice == 1) {
                        confirmChoice = 0;
                     } else if(confirmChoice == 0) {
                        confirmChoice = 1;
                     }
                  }

                  if(WindowRegistry.isKeyPressed(2)) {
                     if(confirmChoice == 1) {
                        confirmChoice = 0;
                     } else if(confirmChoice == 0) {
                        confirmChoice = 1;
                     }
                  }

                  if(WindowRegistry.isKeyPressed(65536)) {
                     confirmed = true;
                  }
               }
            } else {
               confirmChoice = 0;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            }
         }

         int result;
         if(confirmed || dialogState == 2) {
            if(confirmChoice == 0) {
               // If a notice is open, confirming close only clears the notice flags and keeps the
               // panel up. Only a second confirm yields result 0.
               if(!CityClient.noticeOpen) {
                  result = 0;
               } else {
                  CityClient.noticeState = 0;
                  CityClient.noticeOpen = false;
                  result = -1;
               }
            } else {
               if(confirmChoice == 1) {
                  // Help runs in sub-state 31, which comes back to 29 once CityClient.updateHelp
                  // returns 0.
                  sceneSubstate = 31;
                  CityClient.showHelp(levyHelpText);
               }

               result = -1;
            }
         } else {
            result = -1;
         }

         // With entryMode 93 the whole panel closes. Otherwise control returns to sub-state 20,
         // and the method falls through to the final return of -1.
         if(result == 0) {
            if(BattleScreen.inputPhase == 93) {
               return 0;
            }

            sceneSubstate = 20;
         }
      } else if(sceneSubstate == 30) {
         // Sub-state 30 is the paged expel list. The focus values are 0 for the list, 1 for back,
         // 2 for previous page and 3 for next page.
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            if(!WindowRegistry.fillRect(1, collectSlots[0], collectSlots[1], collectSlots[2], collectSlots[3]) && !WindowRegistry.isKeyPressed(262144)) {
               if(WindowRegistry.fillRect(1, expelOkRect[0], expelOkRect[1], expelOkRect[2], expelOkRect[3])) {
                  expelFocus = 2;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.fillRect(1, expelCancelRect[0], expelCancelRect[1], expelCancelRect[2], expelCancelRect[3])) {
                  expelFocus = 3;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }
            } else {
               expelFocus = 1;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            }

            if(expelFocus != 0) {
               // Key 1 steps focus 1 to 3 to 2 to 0. Key 2 walks back, 2 to 3 to 1 to 0, so both
               // keys end on the list.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(expelFocus == 1) {
                     expelFocus = 3;
                  } else if(expelFocus == 3) {
                     expelFocus = 2;
                  } else if(expelFocus == 2) {
                     expelFocus = 0;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(expelFocus == 3) {
                     expelFocus = 1;
                  } else if(expelFocus == 1) {
                     expelFocus = 0;
                  } else if(expelFocus == 2) {
                     expelFocus = 3;
                  }
               }

               WindowRegistry.clearInput();
            }

            listResult = ListManager.handleInput("expellist", 3);
            // expelIndex is refreshed every call because sub-state 53 and the popup below read it
            // to find the chosen entry's owner and player.
            expelIndex = ListManager.getSelected("expellist");
            if(ListManager.getItemCount("expellist") != 0) {
               if(listResult >= 10000) {
                  listResult -= 10000;
                  expelFocus = 0;
                  confirmed = true;
               } else if(listResult == ListManager.getItemCount("expellist")) {
                  listResult = ListManager.getItemCount("expellist") - 1;
                  if(listResult == ListManager.getItemCount("expellist") - 1) {
                     expelFocus = 2;
                  }
               } else if(listResult == -1) {
                  listResult = 0;
               } else if(listResult <= -100) {
                  listResult = -listResult - 100;
                  expelFocus = 0;
               }
            }
         }

         if(confirmed || dialogState == 2) {
            if(expelFocus == 1) {
               WindowRegistry.clearInput();
               if(BattleScreen.inputPhase == 99) {
                  BattleScreen.pageState = 0;
               } else {
                  sceneSubstate = 20;
               }
            } else if(expelFocus == 0) {
               // The action popup is sized from the font height. Its width is 50 + 2 * marginX +
               // 10, which is 70 when marginX is 5. It is centred, so on a 240-wide screen its
               // left edge is (240 - 70) / 2 = 85.
               sceneSubstate = 53;
               marginY = 960 / screenHeight;
               int popupHeight = 5 * (TipPanel.getFrameHeight(7) + marginY + 5);
               int popupWidth = 50 + 2 * margin + 10;
               String owner;
               // Under entryMode 99 the owner comes from CityClient. Otherwise it is looked up for
               // the selected city. Sub-state 53 repeats this choice so it matches the same items.
               if(BattleScreen.inputPhase == 99) {
                  owner = ItemStore.getExtra(BattleScreen.cityId);
               } else {
                  owner = ItemStore.getExtra(cityId);
               }

               CommandQueue.addPositionedCommand(popupKeys[7], 7, popupImages[7][0], popupImages[7][1], "", 50 + 2 * margin);
               CommandQueue.addPositionedCommand(popupKeys[9], 7, popupImages[9][0], popupImages[9][1], "", 50 + 2 * margin);
               CommandQueue.addPositionedCommand(popupKeys[2], 7, popupImages[2][0], popupImages[2][1], "", 50 + 2 * margin);
               MenuManager.removeMenu(garrisonPopupKey, false);
               if(MenuManager.addMenu(garrisonPopupKey, (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
                  // If the entry belongs to the city's owner, the view item (index 9) is offered.
                  // Otherwise the expel item (index 7) is offered. The return item is always added
                  // last.
                  if(owner.equals(BattleScreen.cityNames[expelIndex])) {
                     MenuManager.addItem(garrisonPopupKey, popupKeys[9]);
                  } else {
                     MenuManager.addItem(garrisonPopupKey, popupKeys[7]);
                  }

                  MenuManager.addItem(garrisonPopupKey, popupKeys[2]);
               }

               MenuManager.resetSelection(garrisonPopupKey);
            } else if(expelFocus == 2) {
               BattleScreen.setCityMode(2);
               // A page request is sent only when expelBusy is false. The cached page is dropped
               // and the list reset first, so stale rows are not shown while waiting.
               if(!expelBusy) {
                  BattleScreen.labelsA = null;
                  // Previous page is requested only when the page shown is above 1, asking
                  // for the page before it.
                  if(BattleScreen.cityRegionW > 1) {
                     ListManager.removeItems("expellist");
                     BattleScreen.requestCityFiefList(cityId, cityName, BattleScreen.cityRegionW - 1);
                  }
               }
            } else if(expelFocus == 3) {
               BattleScreen.setCityMode(2);
               if(!expelBusy) {
                  BattleScreen.labelsA = null;
                  // Next page is requested only while the page shown is before the last, asking
                  // for the page after it.
                  if(BattleScreen.cityRegionW < BattleScreen.cityRegionH) {
                     ListManager.removeItems("expellist");
                     BattleScreen.requestCityFiefList(cityId, cityName, BattleScreen.cityRegionW + 1);
                  }
               }
            }
         }

         // An expelListSize of 0 marks the list as not yet built. It is filled once, as soon as
         // CityClient has delivered entries.
         if(expelListSize == 0 && BattleScreen.labelsA != null) {
            expelListSize = count = BattleScreen.labelsA.length;
            initExpelList();
         }

         return -1;
      } else if(sceneSubstate == 31) {
         // Sub-state 31 drives the help text and returns to the levy info screen (29) once it
         // reports 0.
         if(CityClient.updateHelp() == 0) {
            sceneSubstate = 29;
         }
      } else if(sceneSubstate == 34) {
         int dialogResult;
         // A non-zero dialog result is passed straight to the caller. While the dialog returns 0,
         // the waiting message is shown and page 1 of the expel list is requested on that call.
         if((dialogResult = TipPanel.checkTipResult()) != 0) {
            return dialogResult;
         }

         TipPanel.showInfoDialog(LocaleStrings.localize(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
         BattleScreen.requestCityFiefList(cityId, cityName, 1);
      } else if(sceneSubstate == 32) {
         int transferResult;
         // A transfer result of 1 is mapped to -1 so the panel stays open. Every other value is
         // returned as is.
         if((transferResult = ArmyPanel.updateTransfer()) == 1) {
            transferResult = -1;
         }

         return transferResult;
      } else if(sceneSubstate == 40) {
         // A city with a lock count above zero cannot be abandoned. While blocked, only cancel
         // responds: the confirm touch and the focus keys are skipped.
         if(ItemStore.getRemainingTime(cityId) <= 0) {
            visible = false;
         } else {
            visible = true;
         }

         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            if(WindowRegistry.fillRect(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3]) || WindowRegistry.isKeyPressed(262144)) {
               abandonFocus = 1;
               TipPanel.markActionTime();
            }

            if(!visible) {
               if(WindowRegistry.fillRect(1, cancelRect2[0], cancelRect2[1], cancelRect2[2], cancelRect2[3])) {
                  abandonFocus = 0;
                  TipPanel.markActionTime();
               }

               // Focus 0 is confirm and focus 1 is cancel. Keys 1 and 2 both toggle between them.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(abandonFocus == 1) {
                     abandonFocus = 0;
                  } else if(abandonFocus == 0) {
                     abandonFocus = 1;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(abandonFocus == 0) {
                     abandonFocus = 1;
                  } else if(abandonFocus == 1) {
                     abandonFocus = 0;
                  }

                  WindowRegistry.clearInput();
               }
            }
         }

         if(confirmed || dialogState == 2) {
            if(abandonFocus == 1) {
               WindowRegistry.clearInput();
               if(BattleScreen.inputPhase == 98) {
                  BattleScreen.pageState = 0;
               } else {
                  sceneSubstate = 20;
               }
            } else if(abandonFocus == 0) {
               // Under entryMode 98 the city comes from CityClient rather than the list selection.
               // The panel stays in sub-state 40 and is reset after the request is sent.
               WindowRegistry.clearInput();
               if(BattleScreen.inputPhase == 98) {
                  CityClient.upgradeTalent(BattleScreen.cityId, BattleScreen.cityName);
               } else {
                  CityClient.upgradeTalent(cityId, cityName);
               }

               sceneSubstate = 40;
               layoutBottomButtons();
            }
         }
      } else if(sceneSubstate == 50) {
         // The poll returns -100 on cancel, a non-negative rate on success, and any other negative
         // value while still pending, which leaves the state unchanged.
         long taxResult = CountryScreen.updateAdjust();
         if(BattleScreen.inputPhase == 97) {
            // Under entryMode 97 both cancel and a successful rate close the panel through
            // panelState. The rate is sent with CityClient's own city.
            if(taxResult == -100L) {
               BattleScreen.pageState = 0;
            } else if(taxResult >= 0L) {
               TipPanel.showInfoDialog(LocaleStrings.localize(1858, "di_\u63d0\u793a\u7a0e\u7387\u8c03\u6574", null));
               CityClient.setTaxRate(BattleScreen.cityId, BattleScreen.cityName, (int)taxResult);
               BattleScreen.pageState = 0;
            }
         } else if(taxResult == -100L) {
            sceneSubstate = 20;
         } else if(taxResult >= 0L) {
            CityClient.setTaxRate(cityId, ItemStore.getName(cityId), (int)taxResult);
            if(closeAfterTax) {
               sceneSubstate = 20;
            }
         }
      } else if(sceneSubstate == 60) {
         // The garrison list is built once, when nothing has been counted yet and TroopPanel
         // reports its data ready.
         if(garrisonCount == 0 && ArmyPanel.garrisonReady != 0) {
            garrisonCount = ArmyPanel.garrisonIds.length;
            initGarrisonList();
         }

         buildHover = ListManager.getSelected("garrisonlist");
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         // The focus values are 0 for permission, 1 for the list, 2 for send and 3 for back. The
         // send touch or key 131072 returns at once, leaving the action for a later call.
         if(dialogState == 0) {
            if(WindowRegistry.fillRect(1, buildLevels[0], buildLevels[1], buildLevels[2], buildLevels[3]) || WindowRegistry.isKeyPressed(131072)) {
               garrisonFocus = 2;
               TipPanel.markActionTime();
               return -1;
            }

            if(!WindowRegistry.fillRect(1, buildIds[0], buildIds[1], buildIds[2], buildIds[3]) && !WindowRegistry.isKeyPressed(262144)) {
               if(WindowRegistry.fillRect(1, buildCosts[0], buildCosts[1], buildCosts[2], buildCosts[3])) {
                  garrisonFocus = 0;
                  TipPanel.markActionTime();
               }
            } else {
               garrisonFocus = 3;
               TipPanel.markActionTime();
            }

            if(garrisonFocus != 1) {
               // Key 1 steps focus 3 to 2 to 1 and wraps 0 to 3. Key 2 steps 0 to 1 to 2 to 3 and
               // wraps 3 to 0.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(garrisonFocus == 1) {
                     garrisonFocus = 0;
                  } else if(garrisonFocus == 2) {
                     garrisonFocus = 1;
                  } else if(garrisonFocus == 3) {
                     garrisonFocus = 2;
                  } else if(garrisonFocus == 0) {
                     garrisonFocus = 3;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(garrisonFocus == 0) {
                     garrisonFocus = 1;
                  } else if(garrisonFocus == 1) {
                     garrisonFocus = 2;
                  } else if(garrisonFocus == 2) {
                     garrisonFocus = 3;
                  } else if(garrisonFocus == 3) {
                     garrisonFocus = 0;
                  }
               }

               WindowRegistry.clearInput();
            }

            cityIndex = ListManager.getSelected("garrisonlist");
            listResult = ListManager.handleInput("garrisonlist", 3);
            if(ListManager.getItemCount("garrisonlist") != 0) {
               // The list encoding matches the city list, but rows chosen here move focus to 1.
               // Moving past the last row focuses send, and -1 moves focus to permission.
               if(listResult >= 10000) {
                  listResult -= 10000;
                  garrisonFocus = 1;
                  confirmed = true;
               } else if(listResult == ListManager.getItemCount("garrisonlist")) {
                  listResult = ListManager.getItemCount("garrisonlist") - 1;
                  if(listResult == ListManager.getItemCount("garrisonlist") - 1) {
                     garrisonFocus = 2;
                  }
               } else if(listResult == -1) {
                  listResult = 1;
                  garrisonFocus = 0;
               } else if(listResult <= -100) {
                  listResult = -listResult - 100;
                  garrisonFocus = 1;
               }
            }
         }

         if(confirmed || dialogState == 2) {
            // Back only acts under entryMode 96, where it closes the panel. In any other mode this
            // branch changes nothing.
            if(garrisonFocus == 3) {
               if(BattleScreen.inputPhase == 96) {
                  BattleScreen.pageState = 0;
               }
            } else if(garrisonFocus == 2) {
               sceneSubstate = 2;
               ArmyPanel.open(null, 5, cityId, cityName);
            } else if(garrisonFocus == 1) {
               // The send popup opens only for a garrison owned by the current account. The inner
               // test repeats the outer one, so the send item (index 8) is the one added, followed
               // by return.
               if(PlayerInfo.getPlayerName().equals(ArmyPanel.garrisonOwners[cityIndex])) {
                  sceneSubstate = 23;
                  marginY = 960 / screenHeight;
                  int popupHeight = 5 * (TipPanel.getFrameHeight(7) + marginY + 5);
                  int popupWidth = 50 + 2 * margin + 10;
                  CommandQueue.addPositionedCommand(popupKeys[7], 7, popupImages[7][0], popupImages[7][1], "", 50 + 2 * margin);
                  CommandQueue.addPositionedCommand(popupKeys[8], 7, popupImages[8][0], popupImages[8][1], "", 50 + 2 * margin);
                  CommandQueue.addPositionedCommand(popupKeys[2], 7, popupImages[2][0], popupImages[2][1], "", 50 + 2 * margin);
                  MenuManager.removeMenu(garrisonPopupKey, false);
                  if(MenuManager.addMenu(garrisonPopupKey, (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
                     if(!PlayerInfo.getPlayerName().equals(ArmyPanel.garrisonOwners[cityIndex])) {
                        MenuManager.addItem(garrisonPopupKey, popupKeys[7]);
                     } else {
                        MenuManager.addItem(garrisonPopupKey, popupKeys[8]);
                     }

                     MenuManager.addItem(garrisonPopupKey, popupKeys[2]);
                  }

                  MenuManager.resetSelection(garrisonPopupKey);
               }
            } else if(garrisonFocus == 0) {
               // Permission opens the tax list menu in sub-state 70.
               sceneSubstate = 70;
               drawHelpCommands();
            }
         }
      } else if(sceneSubstate == 61) {
         int editorResult;
         // The editor returns 0 on cancel and 1 on save. A save is sent only when the text differs
         // from the city's stored notice. Either way, entryMode 95 closes the panel and any other
         // mode returns to 20.
         if((editorResult = CityClient.updateNoticeEditor()) == 0) {
            if(BattleScreen.inputPhase == 95) {
               BattleScreen.pageState = 0;
            } else {
               sceneSubstate = 20;
            }
         } else if(editorResult == 1) {
            if(!BattleScreen.announceText.equals(ItemStore.getDescription(BattleScreen.cityId))) {
               CityClient.saveNotice(BattleScreen.cityId, null, BattleScreen.announceText);
               TipPanel.showInfoDialog(LocaleStrings.localize(1788, "di_\u6807\u9898\u4fee\u6539\u516c\u544a", null));
            }

            if(BattleScreen.inputPhase == 95) {
               BattleScreen.pageState = 0;
            } else {
               sceneSubstate = 20;
            }
         }
      } else if(sceneSubstate == 23) {
         String choice;
         // Return goes back to the garrison list. Expel sends the selected garrison id and waits
         // in 60. Send opens troop selection in 63.
         if((choice = stripLevelSuffix(garrisonPopupKey)).equals(popupKeys[2])) {
            sceneSubstate = 60;
         } else if(choice.equals(popupKeys[7])) {
            TipPanel.showInfoDialog(LocaleStrings.localize(1854, "di_\u63d0\u793a\u9a71\u9010\u4e2d", null));
            BattleScreen.requestCityForceExpel(cityId, null, ArmyPanel.garrisonIds[cityIndex]);
            sceneSubstate = 60;
         } else if(choice.equals(popupKeys[8])) {
            sceneSubstate = 63;
            FiefScreen.setupList(0, 0);
         }
      } else if(sceneSubstate == 70) {
         long id;
         // Under entryMode 96 the permission is set for CityClient's city rather than the list
         // selection.
         if(BattleScreen.inputPhase == 96) {
            id = BattleScreen.cityId;
         } else {
            id = cityId;
         }

         // The menu index is 0-based, so the first entry is sent as 1. A menu result ending in "2"
         // is treated as a confirm.
         taxChoice = MenuManager.getSelected(taxListKey) + 1;
         if(MenuManager.pollSelection(taxListKey, 3).endsWith("2")) {
            TipPanel.showInfoDialog(LocaleStrings.localize(1855, "di_\u63d0\u793a\u6743\u9650\u8bbe\u7f6e\u4e2d", null));
            CityClient.setPermission(id, ItemStore.getName(id), taxChoice);
            if(permissionChanged) {
               permissionChanged = false;
            }

            sceneSubstate = 60;
         }
      } else if(sceneSubstate == 80) {
         String inputText;
         // The latest text from the input field is kept in inputValues[0]. An empty read leaves
         // the previous value in place.
         if(!(inputText = WindowRegistry.getWindowText(inputNames[0])).equals("")) {
            inputValues[0] = inputText;
         }

         buttonCursor = MenuManager.getSelected(homDownListKey);
         if(MenuManager.pollSelection(homDownListKey, 3).endsWith("2")) {
            // Choice 0 opens the name input, choice 2 transfers the city, and choice 1 cancels.
            // Under entryMode 94 a transfer only shows a message and sets entryMode to 75 instead
            // of sending a request.
            if(buttonCursor == 0) {
               WindowRegistry.addWindow(inputNames[0], LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), inputValues[0], 0, 3, 16, 0, false);
            } else if(buttonCursor == 2) {
               if(BattleScreen.inputPhase == 94) {
                  TipPanel.showDialog(LocaleStrings.localize(1821, "re_\u63d0\u793a\u57ce\u6c60\u8ba9\u8d24", new String[][]{{"\u57ce\u6c60\u540d", cityName}, {"\u541b\u4e3b\u540d", inputValues[0]}}), 0);
                  BattleScreen.inputPhase = 75;
               } else {
                  CityClient.transferCity(cityId, cityName, 0L, inputText);
               }

               sceneSubstate = 20;
            } else if(buttonCursor == 1) {
               if(BattleScreen.inputPhase == 94) {
                  BattleScreen.pageState = 0;
               } else {
                  sceneSubstate = 20;
               }
            }

            WindowRegistry.clearInput();
         }

         // Key 262144 cancels and key 131072 transfers, mirroring menu choices 1 and 2.
         if(WindowRegistry.isKeyPressed(262144)) {
            if(BattleScreen.inputPhase == 94) {
               BattleScreen.pageState = 0;
            } else {
               sceneSubstate = 20;
            }
         } else if(WindowRegistry.isKeyPressed(131072)) {
            if(BattleScreen.inputPhase == 94) {
               TipPanel.showDialog(LocaleStrings.localize(1821, "re_\u63d0\u793a\u57ce\u6c60\u8ba9\u8d24", new String[][]{{"\u57ce\u6c60\u540d", cityName}, {"\u541b\u4e3b\u540d", inputValues[0]}}), 0);
               BattleScreen.inputPhase = 75;
            } else {
               CityClient.transferCity(cityId, cityName, 0L, inputText);
            }

            sceneSubstate = 20;
         }
      } else if(sceneSubstate == 53) {
         String owner;
         if(BattleScreen.inputPhase == 99) {
            owner = ItemStore.getExtra(BattleScreen.cityId);
         } else {
            owner = ItemStore.getExtra(cityId);
         }

         // The same owner test used to build the popup picks which item keys are matched, so the
         // choices line up with what was shown.
         String choice = stripLevelSuffix(garrisonPopupKey);
         if(owner.equals(BattleScreen.cityNames[expelIndex])) {
            if(choice.equals(popupKeys[2])) {
               sceneSubstate = 30;
            } else if(choice.equals(popupKeys[9])) {
               FiefScreen.resetSession();
               FiefScreen.setSessionTime(BattleScreen.fiefKeys[expelIndex]);
               GameStateMachine.setState(12);
            }
         } else if(choice.equals(popupKeys[2])) {
            sceneSubstate = 30;
         } else if(choice.equals(popupKeys[7])) {
            // Expel switches TroopPanel to tab 0, sets entryMode to 73 and sends one request code.
            ArmyPanel.setTab(0);
            BattleScreen.inputPhase = 73;
            short[] codes = new short[1];
            codes[0] = 101;
            FiefScreen.showItems(codes, 4896);
         }
      } else if(sceneSubstate == 21) {
         // Sub-state 21 opens the selected city and enters scene 10 on every call it is reached.
         BattleScreen.setCityId(cityId);
         GameStateMachine.setState(10);
      } else if(sceneSubstate == 24) {
         int selectResult;
         // Troop selection returning 0 closes the panel. Returning 1 opens the send panel in mode
         // 5 for the selected city.
         if((selectResult = FiefScreen.processInput()) == 0) {
            return 0;
         }

         if(selectResult == 1) {
            sceneSubstate = 2;
            ArmyPanel.open(null, 5, cityId, cityName);
         }
      } else if(sceneSubstate == 2) {
         int sendResult;
         // The send panel closes the whole panel on 0 or -100. Any other value keeps it open.
         if((sendResult = ArmyPanel.update()) == 0 || sendResult == -100) {
            return 0;
         }
      } else if(sceneSubstate == 63) {
         int selectResult;
         // A result of 1 sends the selected garrison, as a single-id array, in mode 8 to the
         // general in the chosen troop slot. A result of 0 returns to the garrison list, and other
         // values are passed to the caller.
         if((selectResult = FiefScreen.processInput()) == 1) {
            sceneSubstate = 64;
            long[] ids = new long[1];
            ids[0] = ArmyPanel.garrisonIds[cityIndex];
            ArmyPanel.target = RecordStore2.indexOf(0, (long)(int)FiefScreen.fiefIds[FiefScreen.selectedRow]);
            ArmyPanel.open(ids, 8, FiefScreen.fiefIds[FiefScreen.selectedRow], RecordStore2.getName(0, ArmyPanel.target));
         } else {
            if(selectResult != 0) {
               return selectResult;
            }

            sceneSubstate = 60;
         }
      } else if(sceneSubstate == 22) {
         // Sub-state 22 waits for the city load started in sub-state 6.
         CityClient.updateLoading();
      } else if(sceneSubstate == 64) {
         int sendResult;
         // A result of -100 closes the panel. Any other send-panel result, including -1, is
         // returned unchanged.
         if((sendResult = ArmyPanel.update()) == -100) {
            return 0;
         }

         return sendResult;
      }

      // Sub-states that did not return earlier, and any unknown value, keep the panel open.
      return -1;
   }

/*
 * Draws a family of city-related panels, one per value of sceneSubstate: a paged city list, a
 * scrolling explanation box, a request-result box, an expel list, a talent and upgrade page, a
 * rename form, and several screens that are handed to other classes. The setup methods compute
 * bottom-row button rectangles and register scrolling lists with ListManager. drawScreen reads
 * those rectangles and the list geometry on every frame, so the matching setup must run before a
 * substate is drawn. All state is static and shared. pageIndex, pageSize and pageCount pick the
 * slice of cityEntries shown, and activeTab, confirmChoice, selectedAction and collectCount pick
 * which control is highlighted.
 */

   /**
    * Each branch draws its screen and returns, so exactly one screen is drawn per call. Substates
    * 7 and 29 need initTabs to have built confirmRect and cancelRect, and substate 30 needs
    * resetConfirm; substate 6 rebuilds its own layout when needed.
    */
   public static void drawScreen() {
      if(sceneSubstate == 6) {
         // the page layout is rebuilt whenever the number of cities changes
         if(colWidth != ItemStore.flaggedIds().length) {
            initLayout3();
         }

         // Height of the image with the same id as the message shown below, used to push the list
         // down under it.
         int headerHeight = GameScreen2.getTileY(2784, 0);
         GameScreen.showMessageId((short)2784);
         // The scrollbar is drawn at the right edge of the panel and spans the list's visible
         // height, element 3.
         ListManager.drawList("citylist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, ListManager.getList("citylist")[3]);
         TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2547, activeTab == 4);
         TipPanel.drawIconPanel(firstRect[0], firstRect[1], 8, firstRect[2], 2612, activeTab == 1);
         TipPanel.drawIconPanel(closeRect[0], closeRect[1], 8, closeRect[2], 2617, activeTab == 3);
         // Page indicator; e.g. pageIndex 0 with 3 pages reads "1/3".
         TipPanel.drawTextPanel(iconRectC[0], iconRectC[1], 8, iconRectC[2], (new StringBuffer()).append(pageIndex + 1).append("/").append(pageCount).toString(), activeTab == 2);
         int listX = TipPanel.panelX + 10;
         // Subtracting the scroll offset (element 4) turns each row offset from getItemOffset into
         // a screen y.
         int listY = TipPanel.contentY + headerHeight - ListManager.getList("citylist")[4];
         int listWidth = ListManager.getList("citylist")[2] - 10;
         int itemHeight = rowHeight;
         if(ListManager.getItemCount("citylist") == 0) {
            TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + 5, listWidth + 15, ListManager.getList("citylist")[3]);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), listX, TipPanel.contentY + 10, 13421772, 0, 0);
         } else {
            GameScreen.drawFooter();
            // The old clip is saved here and restored after the loop, so later drawing is not cut
            // to the list area.
            int[] oldClip = UiDraw.getClip();
            UiDraw.setClip(listX - 5, TipPanel.contentY + 5, listWidth, ListManager.getList("citylist")[3]);

            for(int row = 0; row < ListManager.getItemCount("citylist"); ++row) {
               int offset;
               // only rows that are at least partly inside the visible area are drawn
               if((offset = ListManager.getItemOffset("citylist", row)) - ListManager.getList("citylist")[4] < ListManager.getList("citylist")[3] && offset - ListManager.getList("citylist")[4] + ListManager.getList("citylist")[5] / ListManager.getItemCount("citylist") - 3 > 0) {
                  TipPanel.drawWindow(5, listX - 5, listY - 5 + offset, listWidth, itemHeight);
                  if(selectedRow == row && activeTab == 0) {
                     TipPanel.drawWindow(3, listX - 5 - 2, listY - 5 - 3 + offset, listWidth + 4, itemHeight + 6);
                  }

                  int itemTop = listY - 5 + offset;
                  int textX = listX;
                  // E.g. page index 1 with pageSize 10 and row 3 reads entry 13.
                  long entry = cityEntries[pageIndex * pageSize + row];
                  boolean highlighted;
                  // The highlight colour only applies while the list itself has focus.
                  if(activeTab == 0 && cityIndex == row) {
                     highlighted = true;
                  } else {
                     highlighted = false;
                  }

                  int kind;
                  int iconId;
                  // The icon is centred vertically in the row using its own height.
                  int iconHeight = GameScreen2.getTileY(iconId = ItemStore.getColor(kind = ItemStore.getKind(entry)), 0);
                  int iconWidth = GameScreen2.getTileX(iconId, 0);
                  GameScreen2.drawImage(iconId, textX, itemTop + (itemHeight - iconHeight) / 2, 0);
                  // Simplifies to listWidth - 5 - iconWidth - margin: the width left for text
                  // after the icon.
                  int textSpace = textX - 5 + listWidth - textX - iconWidth - margin;
                  int textWidth = UiDraw.stringWidth((new StringBuffer()).append(ItemStore.getName(entry)).append("(").append(ItemStore.getCityName(kind)).append("  ").append(ItemStore.getLevel(entry)).append(",").append(ItemStore.getSize(entry)).append(")").toString());
                  String label = (new StringBuffer()).append(ItemStore.getName(entry)).append("(").append(ItemStore.getCityName(kind)).append("  ").append(ItemStore.getLevel(entry)).append(",").append(ItemStore.getSize(entry)).append(")").toString();
                  int fontHeight = UiDraw.getFontHeight();
                  // Splits the row into three font-line bands; e.g. itemHeight 60 and font 16 give
                  // (60 - 48) / 3 = 4, so the text sits at itemTop + 20.
                  int singleLineGap = (itemHeight - 3 * UiDraw.getFontHeight()) / 3;
                  // E.g. itemHeight 60 with lineHeight2 16 gives (60 - 32) / 2 = 14 above a
                  // two-line block.
                  int doubleLineGap = (itemHeight - 2 * lineHeight2) / 2;
                  textX += 5;
                  if(textSpace >= textWidth) {
                     UiDraw.drawText((new StringBuffer()).append(ItemStore.getName(entry)).append("(").append(ItemStore.getCityName(kind)).append("  ").append(ItemStore.getLevel(entry)).append(", ").append(ItemStore.getSize(entry)).append(")").toString(), textX + iconWidth + margin, itemTop + singleLineGap + UiDraw.getFontHeight(), 0, highlighted?8321219:GameScreen.palette[2]);
                  } else if(textSpace < textWidth) {
                     // the label does not fit on one line, so it is wrapped onto two
                     UiDraw.getWrappedTextBottom(label, textX + iconWidth + margin, itemTop + doubleLineGap, textX + iconWidth + margin, itemTop + doubleLineGap, textSpace - UiDraw.stringWidth("0"), fontHeight * 2);
                  }
               }
            }

            UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         }
      } else {
         if(sceneSubstate == 7) {
            GameScreen.showMessageId((short)3498);
            int boxX = TipPanel.panelX + 5;
            int boxY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
            // Leaves room under the box for one font line, padding and the button row.
            int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - UiDraw.getFontHeight() - 10 - boxY;
            // Scroll position of the explanation text, taken from element 5 of the ImageCache
            // entry that also draws the scrollbar.
            short scrollOffset = ImageCache.getEntry(citySayKey)[5];
            TipPanel.drawWindow(5, boxX, boxY, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, boxHeight);
            ImageCache.drawEntry(citySayKey, boxX + ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 8, boxY + 2, boxHeight - 4);
            UiDraw.setColor(GameScreen.palette[0]);
            // The text's y is moved up by the scroll offset so it moves with the scrollbar inside
            // the box.
            UiDraw.getWrappedTextBottom(cityTitle, boxX + 5, boxY + 2 - scrollOffset, boxX + 5, boxY + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, boxHeight - 4);
            TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, confirmChoice == 0);
            return;
         }

         if(sceneSubstate == 29) {
            GameScreen.showMessageId((short)2832);
            String text = null;
            // an empty message means the request has not been answered yet
            if(message.equals("")) {
               requesting = true;
            } else {
               requesting = false;
            }

            if(requesting) {
               text = LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", (String[][])null);
            } else if(levySucceeded) {
               // On success a localised line is shown first, then the server message on its own
               // line.
               text = (new StringBuffer()).append(LocaleStrings.localize(324, "di_\u63d0\u793a\u5f81\u6536\u6210\u529f", (String[][])null)).append("\n").append(message).toString();
            } else {
               text = message;
            }

            int boxX = TipPanel.panelX + 5;
            int boxY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
            int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - UiDraw.getFontHeight() - 20 - boxY;
            TipPanel.drawWindow(5, boxX, boxY, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, boxHeight);
            TipPanel.drawShadowedText(text, boxX + 5, boxY + 5, boxX + 5, boxY + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, boxHeight - 10, GameScreen.palette[0], 0);
            // Two buttons here; confirmChoice picks which one is highlighted.
            TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, confirmChoice == 0);
            TipPanel.drawIconPanel(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2659, confirmChoice == 1);
            return;
         }

         if(sceneSubstate == 31) {
            BattleScreen.drawPopup();
            return;
         }

         if(sceneSubstate == 30) {
            drawExpelList();
            return;
         }

         if(sceneSubstate == 34) {
            TipPanel.drawTip();
            return;
         }

         if(sceneSubstate == 32) {
            FiefScreen.draw3();
            return;
         }

         if(sceneSubstate == 40) {
            // A remaining time of zero or less shows the upgrade-cost view instead of the
            // countdown.
            if(ItemStore.getRemainingTime(cityId) <= 0) {
               visible = false;
            } else {
               visible = true;
            }

            // Width of one full-width character; values are placed five such characters in from
            // the box edge.
            int charWidth = UiDraw.stringWidth("\u5929");
            GameScreen.showMessageId((short)2732);
            int titleHeight = GameScreen2.getTileY(2467, 0);
            int coinWidth = GameScreen2.getTileY(2002, 0);
            int boxX = TipPanel.panelX + 5;
            int boxWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
            int buttonHeight = TipPanel.getFrameHeight(8);
            GameScreen.drawFooter();
            // The box stops two button heights above the panel bottom so the button row stays
            // clear.
            TipPanel.drawWindow(5, boxX, TipPanel.contentY + 5, boxWidth, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5);
            UiDraw.drawText((new StringBuffer()).append("\u3010").append(LocaleStrings.localize(1789, "di_\u6807\u9898\u5f53\u524d\u5929\u8d4b", (String[][])null)).append("\u3011").toString(), TipPanel.panelX + 10, TipPanel.contentY + 5 + 5, 0, 10092339);
            TipPanel.drawOutlinedText((new StringBuffer()).append(ItemStore.getCategoryName(ItemStore.getRank(cityId))).append(LocaleStrings.localize(1790, "di_\u6807\u9898\u589e\u957f", (String[][])null)).append("").toString(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight, 8321219, 0, 0);
            // The percentage goes just after the measured width of the label on its left, plus 10
            // pixels.
            TipPanel.drawOutlinedText((new StringBuffer()).append(ItemStore.getTag(cityId)).append("%").toString(), boxX + UiDraw.stringWidth((new StringBuffer()).append(ItemStore.getCategoryName(ItemStore.getRank(cityId))).append(LocaleStrings.localize(1790, "di_\u6807\u9898\u589e\u957f", (String[][])null)).append("").toString()) + 5 + 5, TipPanel.contentY + 10 + 5 + titleHeight, 8321219, 0, 0);
            if(visible) {
               TipPanel.drawOutlinedText(LocaleStrings.localize(318, "di_\u63d0\u793a\u5929\u8d4b\u5347\u7ea7", (String[][])null), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + UiDraw.getFontHeight(), 8321219, 0, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null)).append(": ").toString(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 2 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               // The remaining time is divided by 1000 before formatTime renders it.
               TipPanel.drawOutlinedText(TipPanel.formatTime((long)(ItemStore.getRemainingTime(cityId) / 1000)), boxX + charWidth * 5, TipPanel.contentY + 10 + 5 + titleHeight + 2 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
            } else {
               // Upgrade view: the cost text, then gold and bonus points each beside an icon, then
               // the upgrade time, each one font line lower than the one before.
               TipPanel.drawShadowedText(LocaleStrings.localize(1822, "re_\u63d0\u793a\u63d0\u5347\u94dc\u94b1", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append("").append(ItemStore.getDuration(cityId)).toString()}}), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + UiDraw.getFontHeight(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + UiDraw.getFontHeight(), boxWidth, 2 * UiDraw.getFontHeight(), 8321219, 0);
               GameScreen2.drawImage(2002, boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 3 * UiDraw.getFontHeight() + 3, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(": ").append(PlayerInfo.getGold()).toString(), boxX + coinWidth + 5, TipPanel.contentY + 10 + 5 + titleHeight + 3 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               GameScreen2.drawImage(2003, boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 4 * UiDraw.getFontHeight() + 3, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(": ").append(PlayerInfo.getBonusPoints()).toString(), boxX + coinWidth + 5, TipPanel.contentY + 10 + 5 + titleHeight + 4 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1791, "di_\u6807\u9898\u5347\u7ea7\u65f6\u95f4", (String[][])null)).append(": ").toString(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 5 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               TipPanel.drawOutlinedText(TipPanel.formatTime((long)(ItemStore.getSpeed(cityId) / 1000)), boxX + charWidth * 5, TipPanel.contentY + 10 + 5 + titleHeight + 5 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
            }

            TipPanel.drawIconPanel(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, abandonFocus == 1);
            // The second button appears only when no countdown is running.
            if(!visible) {
               TipPanel.drawIconPanel(cancelRect2[0], cancelRect2[1], 8, cancelRect2[2], 2573, abandonFocus == 0);
            }

            return;
         }

         if(sceneSubstate == 50) {
            CountryScreen.drawAdjust();
            return;
         }

         if(sceneSubstate == 60) {
            drawGarrisonPanel();
            return;
         }

         if(sceneSubstate == 61) {
            BattleScreen.draw(2788, null);
            return;
         }

         if(sceneSubstate == 23) {
            drawGarrisonPanel();
            // The garrison panel is drawn first, so the menu and its frame, padded by 5 pixels,
            // appear on top of it.
            TipPanel.drawWindow(4, MenuManager.getBounds(garrisonPopupKey)[0] - 5, MenuManager.getBounds(garrisonPopupKey)[1] - 5, MenuManager.getBounds(garrisonPopupKey)[2] + 10, MenuManager.getBounds(garrisonPopupKey)[3] + 10);
            MenuManager.drawMenu(garrisonPopupKey, true);
            return;
         }

         if(sceneSubstate == 70) {
            GameScreen.showMessageId((short)2722);
            MenuManager.renderMenu(taxListKey, true, false);
            return;
         }

         if(sceneSubstate == 80) {
            GameScreen.showMessageId((short)2717);
            int buttonHeight = TipPanel.getFrameHeight(8);
            int boxX = TipPanel.panelX + 5;
            int boxWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
            int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5;
            GameScreen.drawFooter();
            TipPanel.drawWindow(5, boxX, TipPanel.contentY + 5, boxWidth, boxHeight);
            TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1798, "di_\u6807\u9898\u8bf7\u8f93\u5165\u65b0\u57ce\u4e3b\u540d", (String[][])null)).append(" \uff1a").toString(), boxX + 5, TipPanel.contentY + 10 + 5, 8321219, 0, 0);
            // The input field sits two font lines below its label and is highlighted when
            // buttonCursor is 0.
            TipPanel.drawInputField(boxX + 5, TipPanel.contentY + 10 + 5 + 2 * UiDraw.getFontHeight(), boxWidth - 20, UiDraw.getFontHeight() + 5, inputValues[0], buttonCursor == 0);
            MenuManager.renderMenu(homDownListKey, true, false);
            return;
         }

         if(sceneSubstate == 53) {
            // Same framed menu as substate 23, but without the garrison panel behind it.
            TipPanel.drawWindow(4, MenuManager.getBounds(garrisonPopupKey)[0] - 5, MenuManager.getBounds(garrisonPopupKey)[1] - 5, MenuManager.getBounds(garrisonPopupKey)[2] + 10, MenuManager.getBounds(garrisonPopupKey)[3] + 10);
            MenuManager.drawMenu(garrisonPopupKey, true);
            return;
         }

         if(sceneSubstate == 21) {
            BattleScreen.drawScreen();
            return;
         }

         if(sceneSubstate == 24) {
            FiefScreen.draw2();
            return;
         }

         if(sceneSubstate == 2) {
            ArmyPanel.render2();
            return;
         }

         if(sceneSubstate == 63) {
            FiefScreen.draw2();
            return;
         }

         if(sceneSubstate == 22) {
            BattleScreen.tick();
            return;
         }

         if(sceneSubstate == 64) {
            ArmyPanel.render2();
         }
      }

   }

   /**
    * Switches to page `page` and rebuilds citylist with one row for each entry on that page, then
    * selects the first row.
    */
   private static void setPage(int page) {
      int headerHeight = GameScreen2.getTileY(2784, 0);
      int buttonHeight = TipPanel.getFrameHeight(8);
      pageIndex = page;
      int rowsOnPage;
      // the last page may hold fewer rows than a full page
      if(ItemStore.flaggedIds().length % (pageSize == 0?1:pageSize) != 0 && pageIndex + 1 == pageCount) {
         rowsOnPage = ItemStore.flaggedIds().length % pageSize;
      } else {
         rowsOnPage = pageSize;
      }

      // The list is removed before it is added again, so rows from the previous page do not carry
      // over.
      ListManager.removeList("citylist");
      rowHeight = 3 * UiDraw.getFontHeight();
      if(rowHeight < 60) {
         rowHeight = 60;
      }

      // Rows are added only when addList returns 0.
      if(ListManager.addList("citylist", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + headerHeight + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - buttonHeight - 10)}) == 0) {
         for(int i = 0; i < rowsOnPage; ++i) {
            ListManager.setItemSize("citylist", rowHeight);
         }
      }

      ListManager.selectItem("citylist", 0);
   }

   /**
    * Computes paging from the flagged-id count, places four bottom buttons and builds citylist for
    * the first page, putting focus back on the list.
    */
   public static void initLayout3() {
      byte firstItem = 0;
      int headerHeight = GameScreen2.getTileY(2784, 0);
      pageSize = 10;
      // Ceiling division; e.g. 23 gives 3 pages, 20 gives 2 and 0 gives 0.
      if(ItemStore.flaggedIds().length % pageSize == 0) {
         pageCount = ItemStore.flaggedIds().length / pageSize;
      } else {
         pageCount = ItemStore.flaggedIds().length / pageSize + 1;
      }

      // With fewer cities than a full page, e.g. 4, the page size becomes 4.
      if(pageSize > ItemStore.flaggedIds().length) {
         pageSize = ItemStore.flaggedIds().length;
      }

      int cityCount;
      // Storing the count in colWidth stops drawScreen from running this layout again until the
      // count changes.
      colWidth = cityCount = ItemStore.flaggedIds().length;
      int buttonWidth = 40 + 2 * margin;
      int buttonHeight = TipPanel.getFrameHeight(8);
      // Spreads four buttons across the panel width minus 10; e.g. panelWidth 230 and buttonWidth
      // 50 give a gap of (220 - 200) / 3 = 6.
      int buttonGap = (TipPanel.panelWidth - 10 - buttonWidth * 4) / 3;
      actionRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      firstRect = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
      closeRect = new short[]{(short)(TipPanel.panelX + 5 + buttonWidth * 2 + buttonGap * 2), (short)(TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
      iconRectC = new short[]{(short)(TipPanel.panelX + 5 + buttonWidth + buttonGap), (short)(TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
      ListManager.removeList("citylist");
      rowHeight = 3 * UiDraw.getFontHeight();
      if(rowHeight < 60) {
         rowHeight = 60;
      }

      if(ListManager.addList("citylist", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + headerHeight + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - buttonHeight - 10)}) == 0) {
         // Always lays out pageSize rows here; setPage lays out the shorter last page.
         for(int i = 0; i < pageSize; ++i) {
            ListManager.setItemSize("citylist", rowHeight);
         }
      }

      ListManager.selectItem("citylist", firstItem);
      activeTab = 0;
      selectedRow = 0;
      // The "compage" window is removed whenever the city list is rebuilt.
      WindowRegistry.removeWindow("compage");
   }

   /**
    * Builds the confirm and cancel rectangles for substates 7 and 29 and resets the choice to
    * confirm.
    */
   static void initTabs() {
      int buttonWidth = 40 + 2 * margin;
      int buttonHeight = TipPanel.getFrameHeight(8);
      GameScreen2.getTileY(2933, 0);
      // The city is taken from BattleScreen only in these two states; otherwise the previous
      // cityId and cityName remain.
      if(BattleScreen.inputPhase == 93 || BattleScreen.pageState == 9) {
         cityId = BattleScreen.cityId2;
         cityName = BattleScreen.cityName;
      }

      confirmRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      // Midpoint of the right edge of a first-slot button and the left edge of the button just
      // left of confirm; e.g. panelX 5, panelWidth 230 and buttonWidth 50 give (60 + 130) / 2 =
      // 95.
      cancelRect = new int[]{(TipPanel.panelX + 5 + buttonWidth + TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5 - buttonWidth) / 2, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      confirmChoice = 0;
      GameScreen.skipFrame = true;
   }

   /**
    * Prepares the expel view: its four button rectangles and its list, with the focus starting on
    * the right-hand button.
    */
   public static void resetConfirm() {
      int buttonWidth = 40 + 2 * margin;
      int buttonGap = (TipPanel.panelWidth - 10 - buttonWidth * 4) / 3;
      // Copies the city from BattleScreen only in input phase 99.
      if(BattleScreen.inputPhase == 99) {
         cityId = BattleScreen.cityId;
         cityName = BattleScreen.cityName;
      }

      int buttonHeight = TipPanel.getFrameHeight(8);
      collectSlots = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      expelOkRect = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      // Uses the same four-slot spacing as initLayout3; the second and third slots go to
      // expelCancelRect and garrisonLevels.
      expelCancelRect = new int[]{TipPanel.panelX + 5 + buttonWidth * 2 + buttonGap * 2, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      garrisonLevels = new int[]{TipPanel.panelX + 5 + buttonWidth + buttonGap, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      initExpelList();
      selectedRow = 0;
      expelFocus = 1;
   }

   /**
    * Rebuilds expellist with `count` rows of rowHeight; nothing happens while BattleScreen.labelsA
    * is null.
    */
   static void initExpelList() {
      if(BattleScreen.labelsA != null) {
         int buttonHeight = TipPanel.getFrameHeight(8);
         ListManager.removeList("expellist");
         rowHeight = 3 * UiDraw.getFontHeight();
         if(rowHeight < 60) {
            rowHeight = 60;
         }

         // Rows are added only when addList returns 0; the list starts right under the content
         // top, with no header image.
         if(ListManager.addList("expellist", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - buttonHeight - 15)}) == 0) {
            for(int i = 0; i < count; ++i) {
               ListManager.setItemSize("expellist", rowHeight);
            }
         }

         ListManager.selectItem("expellist", 0);
      }
   }

   /**
    * Needs resetConfirm and initExpelList first, because it reads their rectangles and the
    * expellist geometry.
    */
   private static void drawExpelList() {
      GameScreen.showMessageId((short)2727);
      int buttonHeight = TipPanel.getFrameHeight(8);
      boolean loading;
      // A null region means data is still awaited, so an empty list shows the request text rather
      // than the empty-list text.
      if(BattleScreen.cityRegion == null) {
         loading = true;
      } else {
         loading = false;
      }

      expelBusy = loading;
      int listX = TipPanel.panelX + 10;
      int itemHeight = rowHeight;
      int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5;
      if(ListManager.getItemCount("expellist") <= 0) {
         GameScreen.drawFooter();
         TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + 5, ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10, boxHeight);
         TipPanel.drawOutlinedText(loading?LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][])null):LocaleStrings.localize(1857, "di_\u63d0\u793a\u5c01\u5730\u7a7a", (String[][])null), listX, TipPanel.contentY + 10, 13421772, 0, 0);
      } else {
         // Shows the two BattleScreen values as "H/W" in the button row, at the middle slot's x.
         UiDraw.drawText((new StringBuffer()).append(BattleScreen.cityRegionH).append("/").append(BattleScreen.cityRegionW).toString(), garrisonLevels[0], collectSlots[1], 0, 65280);
         int listWidth = ListManager.getList("expellist")[2] - 10;
         int listY = TipPanel.contentY + 10 - ListManager.getList("expellist")[4];
         GameScreen.drawFooter();
         ListManager.drawList("expellist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, ListManager.getList("expellist")[3]);
         int[] oldClip = UiDraw.getClip();
         UiDraw.setClip(listX - 5, TipPanel.contentY + 5, listWidth, ListManager.getList("expellist")[3]);

         for(int row = 0; row < ListManager.getItemCount("expellist"); ++row) {
            int offset;
            if((offset = ListManager.getItemOffset("expellist", row)) - ListManager.getList("expellist")[4] < ListManager.getList("expellist")[3] && offset - ListManager.getList("expellist")[4] + ListManager.getList("expellist")[5] / ListManager.getItemCount("expellist") - 3 > 0) {
               TipPanel.drawWindow(5, listX - 5, listY - 5 + offset, listWidth, itemHeight);
               // The focus frame shows only while collectCount is 0, meaning the list has focus.
               if(selectedRow == row && expelFocus == 0) {
                  TipPanel.drawWindow(3, listX - 5 - 2, listY - 5 - 3 + offset, listWidth + 4, itemHeight + 6);
               }

               int itemTop = listY - 5 + offset;
               int textX = listX;
               boolean highlighted;
               if(expelFocus == 0 && expelIndex == row) {
                  highlighted = true;
               } else {
                  highlighted = false;
               }

               // When activeTab2 is -1 only the row frames are drawn, without icons or text.
               if(expelIndex != -1) {
                  short iconId;
                  // The level icon comes from the unit tier GameStateLoader gives for this row's
                  // fiefFlagsA level.
                  int iconHeight = GameScreen2.getTileY(iconId = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, BattleScreen.fiefFlagsA[row]), 0), 0);
                  int iconWidth = GameScreen2.getTileX(iconId, 0);
                  GameScreen2.drawImage(iconId, textX, itemTop + (itemHeight - iconHeight) / 2, 0);
                  textX += 5;
                  // First line: the label with the row's fiefFlagsA value and a localised suffix;
                  // the second line, one font height lower, shows cityNames for the row.
                  UiDraw.drawText((new StringBuffer()).append(BattleScreen.labelsA[row]).append("(").append(BattleScreen.fiefFlagsA[row]).append(LocaleStrings.localize(1586, "di_\u7ea7", (String[][])null)).append(")").toString(), textX + iconWidth + margin, itemTop + (itemHeight - iconHeight) / 2, 0, highlighted?8321219:GameScreen.palette[2]);
                  UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1969, "di_\u6807\u9898\u541b\u4e3b", (String[][])null)).append("\uff1a").append(BattleScreen.cityNames[row]).toString(), textX + iconWidth + margin, itemTop + (itemHeight - iconHeight) / 2 + UiDraw.getFontHeight(), 0, highlighted?3381657:GameScreen.palette[2]);
               }
            }
         }

         UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
      }

      // The three buttons are drawn in every case, with collectCount 1 to 3 choosing which one is
      // highlighted.
      TipPanel.drawIconPanel(collectSlots[0], collectSlots[1], 8, collectSlots[2], 2547, expelFocus == 1);
      TipPanel.drawIconPanel(expelOkRect[0], expelOkRect[1], 8, expelOkRect[2], 2612, expelFocus == 2);
      TipPanel.drawIconPanel(expelCancelRect[0], expelCancelRect[1], 8, expelCancelRect[2], 2617, expelFocus == 3);
   }

/*
 * Holds static state for a city info panel and draws its pieces: bottom and tab button rectangles,
 * a garrison list, a trends summary list, a help command menu, and a per-mode item list with its
 * input handling. Layout methods copy the city from BattleScreen in certain phases and compute [x,
 * y, width, height] rectangles from TipPanel's panel geometry. Draw and input methods read those
 * arrays later, so a layout or load method must run before the matching draw or input call.
 * selectTrend turns a trends row into an even mode code and calls loadListForMode. handleInput
 * then sets dragType and fadeStep, and confirmSelection reads both to pick a FiefScreen tab and
 * switch to state 12.
 */

    /**
     * Refreshes the city when in mode 43, asks BattleScreen for its trait info, then places two
     * equal-width buttons 2 px above the panel bottom. With panelX 0, panelWidth 240 and margin 5,
     * the left button is at x 5 and the right one at 240 - 50 - 5 = 185.
     */
    public static void layoutBottomButtons() {
        if (displayMode == 43) {
            cityId = BattleScreen.cityId;
            cityName = BattleScreen.cityName;
        }
        // Outside mode 43 the request uses whatever cityId was set earlier.
        BattleScreen.requestCityTraitInfo(cityId, ItemStore.getName(cityId));
        int var0 = 40 + 2 * margin;
        int var1 = 40 + 2 * margin;
        int var2 = TipPanel.getFrameHeight(8);
        cancelRect2 = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var2, var0, var2};
        rightButtonRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - var1 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var2, var1, var2};
    }

    /**
     * In input phase 96 this takes the city from BattleScreen, lays out three button rectangles,
     * and rebuilds the garrison list.
     */
    public static void layoutTabs() {
        if (BattleScreen.inputPhase == 96) {
            cityId = BattleScreen.cityId;
            cityName = BattleScreen.cityName;
        }

        int var0 = 40 + 2 * margin;
        int var1 = 80 + 2 * margin;
        // The value GameScreen2 returns for image 2468 serves as a header offset in the rows
        // below.
        int var2 = GameScreen2.getTileY(2468, 0);
        int var3 = TipPanel.getFrameHeight(8);
        buildIds = new int[]{TipPanel.panelX + TipPanel.panelWidth - var0 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var3 - 5, var0, var3};
        // The left button is twice as wide as the others (80 + 2 * margin); both bottom buttons
        // sit 5 px higher than those in layoutBottomButtons.
        buildLevels = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var3 - 5, var1, var3};
        // This button sits in the header row beside the text window that drawGarrisonPanel draws
        // at the same y.
        buildCosts = new int[]{TipPanel.panelX + TipPanel.panelWidth - var0 - 5, TipPanel.contentY + 5 + 5 + var2 + 5, var0, var3};
        initGarrisonList();
    }

    /**
     * Does nothing while FiefScreen.cityIds is null, so the old list and buildCount stay until the
     * data arrives.
     */
    private static void initGarrisonList() {
        int var0 = GameScreen2.getTileY(2468, 0);
        if (FiefScreen.cityIds != null) {
            int var1 = TipPanel.getFrameHeight(8);
            // A row is three font lines but at least 60 px: a 16 px font gives 48, raised to 60,
            // and a 24 px font gives 72.
            rowHeight = 3 * UiDraw.getFontHeight();
            if (rowHeight < 60) {
                rowHeight = 60;
            }

            // Bounds are cast to short, so values above 32767 would wrap.
            short[] var2 = new short[]{
                    (short) (TipPanel.panelX + 5),
                    (short) (TipPanel.contentY + var0 * 2 + 20 + 25 + 5),
                    (short) (TipPanel.panelWidth - 15),
                    (short) (TipPanel.footerY - 15 - var1 - 10 - 25 - var0 * 3)
            };
            // Removed before being added so that repeated layout replaces the list instead of
            // stacking a second one.
            ListManager.removeList("garrisonlist");
            ListManager.addList("garrisonlist", var2);

            // setItemSize is called once per city id, each time with the same rowHeight.
            for (int var3 = 0; var3 < FiefScreen.cityIds.length; var3++) {
                ListManager.setItemSize("garrisonlist", rowHeight);
            }

            // Resets to the first row and puts focus on the buildCosts button (buildCount 0).
            ListManager.selectItem("garrisonlist", 0);
            selectedRow = 0;
            garrisonFocus = 0;
        }
    }

    /**
     * Draws the garrison view. It shows a header, three icon buttons highlighted by buildCount,
     * and a caption picked by the city's color value. Below these is either a clipped, scrolled
     * list of cities or a placeholder text.
     */
    private static void drawGarrisonPanel() {
        if (FiefScreen.cityIds == null) {
            requesting = true;
        } else {
            requesting = false;
        }

        long var0 = cityId;
        GameScreen.showMessageId((short) 3282);
        int var1 = GameScreen2.getTileY(3491, 0);
        int var2 = GameScreen2.getTileY(2468, 0);
        GameScreen2.drawImage(3491, TipPanel.panelX + 5, TipPanel.contentY + (var2 + 5 + 5 + 5 - var1) / 2, 0);
        TipPanel.drawIconPanel(buildIds[0], buildIds[1], 8, buildIds[2], 2547, garrisonFocus == 3);
        TipPanel.drawIconPanel(buildLevels[0], buildLevels[1], 8, buildLevels[2], 3279, garrisonFocus == 2);
        TipPanel.drawIconPanel(buildCosts[0], buildCosts[1], 8, buildCosts[2], 3281, garrisonFocus == 0);
        int var4 = 40 + 2 * margin;
        int var5 = TipPanel.panelX + 10;
        int var3 = 0;
        int var10 = 0;
        int var6;
        // In input phase 96 the color is read for BattleScreen's city instead of the copied
        // cityId.
        if (BattleScreen.inputPhase == 96) {
            var6 = ItemStore.getColorValue(BattleScreen.cityId);
        } else {
            var6 = ItemStore.getColorValue(var0);
        }

        // Clamped to at least 1 for indexing the label array, so 0 and negative values read entry
        // 1. The value -1 shows the permission text instead.
        int var7 = var6 <= 0 ? 1 : var6;
        TipPanel.drawWindow(5, var5 - 5, TipPanel.contentY + 5 + var2 + 5 + 5, ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 15 - var4, 25);
        TipPanel.drawOutlinedText(var6 == -1 ? LocaleStrings.localize(1853, "di_提示权限获取", null) : labelTexts[var7], var5, TipPanel.contentY + 5 + 5 + var2 + 5, 8321219, 0, 0);
        GameScreen2.drawImage(2482, TipPanel.panelX + 5, TipPanel.contentY + var2 + 5 + 5 + 5 + 25 + 5, 0);
        int var8;
        // The list is drawn only when it has items and the city data has arrived; otherwise the
        // else branch draws a placeholder.
        if (ListManager.getItemCount("garrisonlist") != 0 && !requesting) {
            var7 = ListManager.getList("garrisonlist")[2] - 10;
            int var9 = rowHeight;
            // Entry 3 of the list array acts as its visible height and entry 4 as its scroll
            // offset, subtracted from every row position.
            var10 = TipPanel.contentY + var2 * 2 + 25 + 10 + ListManager.getList("garrisonlist")[3];
            var8 = TipPanel.contentY + 10 + var2 * 2 + 20 + 25 - ListManager.getList("garrisonlist")[4];
            ListManager.drawList("garrisonlist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + var2 + 5 + 5 + 5 + 25 + 5 + var2 + 5, var10 - 5 - (TipPanel.contentY + var2 + 5 + 5 + 5 + 25 + 5) - var2);
            GameScreen.drawFooter();
            // The clip is saved here and restored after the loop so later drawing is not cut to
            // the list area.
            int[] var16 = UiDraw.getClip();
            UiDraw.setClip(var5 - 5, TipPanel.contentY + var2 * 2 + 20 + 25 + 5 - 3, var7, ListManager.getList("garrisonlist")[3]);

            for (int var15 = 0; var15 < ListManager.getItemCount("garrisonlist"); var15++) {
                int var11 = ListManager.getItemOffset("garrisonlist", var15);
                // A row is drawn only when its position after scrolling falls inside the list
                // height.
                if (var11 - ListManager.getList("garrisonlist")[4] < ListManager.getList("garrisonlist")[3] && var11 - ListManager.getList("garrisonlist")[4] <= ListManager.getList("garrisonlist")[3]) {
                    TipPanel.drawWindow(5, var5 - 5, var8 - 5 + var11, var7, var9);
                    // The selection frame is drawn a few pixels larger than the row, and only
                    // while the list has focus.
                    if (selectedRow == var15 && garrisonFocus == 1) {
                        TipPanel.drawWindow(3, var5 - 7, var8 - 8 + var11, var7 + 4, var9 + 6);
                    }

                    int var17 = var9;
                    int var12 = var8 - 5 + var11;
                    int var14 = var5;
                    int var13 = var15;
                    // Text highlight follows buildHover, while the frame above follows
                    // selectedRow.
                    boolean var18 = garrisonFocus == 1 && buildHover == var13;
                    short var19;
                    // The icon is chosen from the city level and centered vertically. With a 60 px
                    // row and a 40 px image it sits 20 px down.
                    int var20 = GameScreen2.getTileY(var19 = TipPanel.pickFrame(FiefScreen.cityLevels[var13], 0), 0);
                    int var22 = GameScreen2.getTileX(var19, 0);
                    GameScreen2.drawImage(var19, var14, var12 + (var17 - var20) / 2, 0);
                    var14 += 5;
                    // Three text lines stack at one font height apart: title with level and
                    // profession, grade value, then the commander label and name.
                    UiDraw.drawText(FiefScreen.cityTitles[var13] + "(" + FiefScreen.itemTypes[var13] + LocaleStrings.localize(1586, "di_级", null) + LocaleStrings.localize(1820, "re_提示职业将", new String[][]{{"职业", RecordStore2.getText((int) FiefScreen.cityIds[var13])}}) + ")", var14 + var22 + margin, var12, 0, var18 ? 8321219 : GameScreen.palette[2]);
                    UiDraw.drawText(DataTable.getName(FiefScreen.itemGrades[var13]) + ":" + FiefScreen.cachedLevels[var13] + "", var14 + var22 + margin, var12 + UiDraw.getFontHeight(), 0, var18 ? GameScreen.palette[0] : GameScreen.palette[2]);
                    String var21 = LocaleStrings.localize(1969, "di_标题君主", null) + ":";
                    UiDraw.drawText(var21, var14 + var22 + margin, var12 + 2 * UiDraw.getFontHeight(), 0, var18 ? 3381657 : GameScreen.palette[2]);
                    UiDraw.drawText(FiefScreen.commanderNames[var13], var14 + var22 + margin + UiDraw.stringWidth(var21), var12 + 2 * UiDraw.getFontHeight(), 0, var18 ? GameScreen.palette[0] : GameScreen.palette[2]);
                }
            }

            UiDraw.setClip(var16[0], var16[1], var16[2], var16[3]);
        } else {
            TipPanel.drawWindow(5, var5 - 5,
                    TipPanel.contentY + var2 * 2 + 20 + 25 + 5,
                    ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 15, TipPanel.footerY - 15 - lineHeight - 10 - 25 - var2 * 3);
            TipPanel.drawOutlinedText(requesting ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null), var5, TipPanel.contentY + var2 * 2 + 20 + 25 + 10, 13421772, 0, 0);
        }
    }

    /**
     * Rebuilds the help menu group with one item per buttonIcons entry. Items are half the panel
     * width, centered horizontally, and stacked one frame height apart, starting so that nine rows
     * would be centered vertically.
     */
    private static void drawHelpCommands() {
        // With a width of 240 and panelX 0 this is 120, so items start at x (240 - 120) / 2 = 60.
        listWidth = (short) ((ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX) / 2);
        int lineHeight = TipPanel.getFrameHeight(0);
        int startY = TipPanel.contentY + (TipPanel.footerY - lineHeight * 9) / 2;
        // The old group is removed first, so calling again does not duplicate items.
        MenuManager.removeMenu(taxListKey, true);
        MenuManager.addGroup(taxListKey);

        int var2 = buttonIcons.length;
        for (int index = 0; index < var2; index++) {
            // Names run from "helpCmd10" to "helpCmd17" because the index is appended after the
            // digit 1.
            String itemName = "helpCmd1" + index;
            if (index == 7) {
                CommandQueue.addPositionedCommand(itemName, 8, buttonIcons[index], buttonIcons[index], "丞相", listWidth);
            } else if (index == 6) {
                CommandQueue.addPositionedCommand(itemName, 8, buttonIcons[index], buttonIcons[index], "大都督", listWidth);
            } else {
                CommandQueue.addPositionedCommand(itemName, 8, buttonIcons[index], buttonIcons[index], null, listWidth);
            }
            MenuManager.addItemAt(taxListKey, itemName, (ThreadUtil.getScreenWidth() - listWidth) / 2, startY + index * lineHeight);
        }
    }

    /**
     * Copies the city in input phase 94, sets the left and right bottom rectangles, and registers
     * an input field plus two icon commands in the homDownListKey group at those positions.
     */
    public static void layoutCommandButtons() {
        if (BattleScreen.inputPhase == 94) {
            cityId = BattleScreen.cityId;
            cityName = BattleScreen.cityName;
        }

        int var0 = 40 + 2 * margin;
        int var1 = TipPanel.getFrameHeight(8);
        int var2 = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
        buttonCounts = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var1, var0, var1};
        buttonStates = new int[]{TipPanel.panelX + var2 + 5 - var0, TipPanel.panelY + TipPanel.panelHeight - 2 - var1, var0, var1};
        MenuManager.addGroup(homDownListKey);
        int var3 = TipPanel.panelWidth - 10;
        // The input field is two font lines plus 5 px tall and spans the panel width minus 10.
        int var6 = 2 * UiDraw.getFontHeight() + 5;
        CommandQueue.addSimpleCommand(inputNames[0], var3, var6);
        MenuManager.addItemAt(homDownListKey, inputNames[0], TipPanel.panelX, TipPanel.contentY + 10 + 5 + 2 * UiDraw.getFontHeight());
        short var4 = closeIcon[0];
        // The right command uses closeIcon[0] and the left uses closeIcon[1]; each is sized to its
        // rectangle's width.
        CommandQueue.addPositionedCommand("cmd", 8, closeIcon[0], var4, null, buttonStates[2]);
        MenuManager.addItemAt(homDownListKey, "cmd", buttonStates[0], buttonStates[1]);
        CommandQueue.addPositionedCommand("cmd1", 8, closeIcon[1], closeIcon[1], null, buttonCounts[2]);
        MenuManager.addItemAt(homDownListKey, "cmd1", buttonCounts[0], buttonCounts[1]);
        buttonCursor = 0;
    }

    /**
     * Maps trends row n (0–6) to list mode 2n. For example, row 3 sets dragType 6 and loads mode
     * 6. Any other selection changes nothing.
     */
    private static void selectTrend() {
        int var0;
        if ((var0 = ListManager.getSelected("trends")) == 0) {
            selectedIndex = 4;
            dragType = 0;
            loadListForMode(0);
            GameScreen.skipFrame = true;
        } else if (var0 == 1) {
            selectedIndex = 4;
            dragType = 2;
            loadListForMode(2);
            GameScreen.skipFrame = true;
        } else if (var0 == 2) {
            selectedIndex = 4;
            dragType = 4;
            loadListForMode(4);
            GameScreen.skipFrame = true;
        } else if (var0 == 3) {
            selectedIndex = 4;
            dragType = 6;
            loadListForMode(6);
            GameScreen.skipFrame = true;
        } else if (var0 == 4) {
            selectedIndex = 4;
            dragType = 8;
            loadListForMode(8);
            GameScreen.skipFrame = true;
        } else if (var0 == 5) {
            selectedIndex = 4;
            dragType = 10;
            loadListForMode(10);
            GameScreen.skipFrame = true;
        } else if (var0 == 6) {
            selectedIndex = 4;
            dragType = 12;
            loadListForMode(12);
            GameScreen.skipFrame = true;
        }

    }

    /**
     * Draws the trends summary inside infoBounds. It totals counts over all active ids, builds
     * seven label and value pairs, and draws the rows that are visible after scrolling, all under
     * a clip that is restored at the end.
     */
    private static void drawTrendsList() {
        ListManager.drawList("trends", infoBounds[0] + infoBounds[2] - 5, infoBounds[1], infoBounds[3]);
        int[] var0 = UiDraw.getClip();
        UiDraw.setClip(infoBounds[0], infoBounds[1], infoBounds[2], infoBounds[3]);
        short var1 = infoBounds[0];
        short var2 = infoBounds[1];
        // The row width leaves room for a button: with margin 5 it is the area width minus 60.
        int var8 = infoBounds[2] - 10 - (40 + 2 * margin);
        // Row height is list entry 5 divided evenly among the items, minus 3. For example, 280
        // over 7 items gives 37. The list must have items here.
        int var9 = ListManager.getList("trends")[5] / ListManager.getItemCount("trends") - 3;
        short var10 = ListManager.getList("trends")[4];
        int var11 = ListManager.getSelected("trends");
        dragX = 0;
        int var5 = 0;
        int var6 = 0;
        int var12 = 0;
        int var13 = 0;
        boolean var14 = false;
        int var15 = 0;
        dragY = 0;
        dragMode = 0;
        long[] var3 = GameStateLoader.getActiveIds();

        dragMode = 0;

        for (int var17 = 0; var17 < var3.length; var17++) {
            // Negative ids are skipped.
            if (var3[var17] >= 0L) {
                int var18 = GameStateLoader.indexOfId(var3[var17]);
                var5 += GameStateLoader.countActiveRows(var18);
                var6 += GameStateLoader.getTierAt(var18);
                var12 += GameStateLoader.countMatchingRows(var18);
                var13 += GameStateLoader.getTierCountAt(var18);
                // These two calls take no index, so the values come from the last loop pass rather
                // than a sum.
                dragX = GameStateLoader.countIdleRows();
                dragY = GameStateLoader.countRowsStage3();
                int[] var4 = GameStateLoader.getRowInts2(var18);

                int var16;
                for (var16 = 0; var16 < var4.length; var16++) {
                    var15 += var4[var16];
                }

                var4 = GameStateLoader.getRowIntsAll()[var18];

                for (var16 = 0; var16 < var4.length; var16++) {
                    dragMode += var4[var16];
                }
            }
        }

        int var22 = 0;

        int var23;
        // Adds up KeyValueTable counts for every key in activeKeys(0). The total is kept in
        // closeState and added to dragMode in the sixth row.
        for (var23 = 0; var23 < RecordStore2.activeKeys(0).length; var23++) {
            var22 += KeyValueTable.getCount(RecordStore2.activeKeys(0)[var23]);
        }

        closeState = var22;
        String[] var7 = new String[]{
                new StringBuffer().append(LocaleStrings.localize(712, "di_建筑队列", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1804, "di_标题征兵队列", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1799, "di_标题研究队列", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(710, "di_将领", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1982, "di_标题俘虏", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(1981, "di_标题兵力", null)).append("：").toString(),
                new StringBuffer().append(LocaleStrings.localize(945, "di_伤兵", null)).append("：").toString()
        };
        // Each value lines up with the label at the same index. Most are shown as "current/limit",
        // for example "3/5".
        String[] var21 = new String[]{
                new StringBuffer().append(var5).append("/").append(var6).toString(),
                new StringBuffer().append(var12).append("/").append(var13).toString(),
                new StringBuffer().append(dragX).append("/").append(dragY).toString(),
                new StringBuffer().append(RecordStore2.activeKeys(0).length).append("/").append(PlayerInfo.getSlotB()).toString(),
                new StringBuffer().append("").append(RecordStore2.activeKeys(1).length).append("/").append(PlayerInfo.getSlotB()).toString(),
                new StringBuffer().append("").append(dragMode + closeState).toString(),
                new StringBuffer().append("").append(var15).toString()
        };

        for (var23 = 0; var23 < ListManager.getItemCount("trends"); var23++) {
            int var24;
            // A row is drawn when its top is not below the area's bottom and its bottom is below
            // the area's top.
            if ((var24 = ListManager.getItemOffset("trends", var23)) - var10 <= infoBounds[3] && var24 - var10 + var9 > 0) {
                TipPanel.drawWindow(5, var1, var2 + var24 - var10, var8, var9);
                boolean var19 = focusState == 0 && var11 == var23;
                // Text is centered vertically: (row height - font height) / 2.
                UiDraw.drawText(var7[var23], var1 + 5, var2 + var24 - var10 + (var9 - lineHeight2) / 2, 0, var19 ? 16383799 : 8321219);
                UiDraw.drawText(var21[var23], var1 + 5 + UiDraw.stringWidth(var7[var23]), var2 + var24 - var10 + (var9 - lineHeight2) / 2, 0, var19 ? 16383799 : 8321219);
            }
        }

        MenuManager.renderMenu("trends", focusState == 0, false);
        UiDraw.setClip(var0[0], var0[1], var0[2], var0[3]);
    }

    /**
     * Opens FiefScreen for the chosen entry and switches to state 12. With a single active id it
     * always uses itemIds[0]; otherwise it uses the row stored in fadeStep. Tabs: 16 goes to 2, 14
     * to 1, 18 to 5, 24 to 3 and 26 to 4. Other codes such as 28 still switch state but select no
     * tab here.
     */
    private static void confirmSelection() {
        if (GameStateLoader.activeIds().length == 1) {
            FiefScreen.resetSession();
            FiefScreen.setSessionTime(itemIds[0]);
            if (dragType == 16) {
                FiefScreen.selectTab(2);
            } else if (dragType != 14 && dragType != 22) {
                if (dragType == 18 || dragType == 22) {
                    FiefScreen.selectTab(5);
                } else if (dragType == 24) {
                    FiefScreen.selectTab(3);
                } else if (dragType == 26) {
                    FiefScreen.selectTab(4);
                }
            } else {
                FiefScreen.selectTab(1);
            }

            GameStateMachine.setState(12);
        } else {
            FiefScreen.resetSession();
            FiefScreen.setSessionTime(itemIds[fadeStep]);
            if (dragType == 16) {
                FiefScreen.selectTab(2);
            } else if (dragType == 14) {
                FiefScreen.selectTab(1);
            } else if (dragType == 18) {
                FiefScreen.selectTab(5);
            } else if (dragType == 24) {
                FiefScreen.selectTab(3);
            } else if (dragType == 26) {
                FiefScreen.selectTab(4);
            }

            GameStateMachine.setState(12);
        }
    }

    /**
     * Resets every total, snapshots the active ids, and adds per-id totals for the given mode. It
     * then rebuilds the build list with one row per id and selects row 0 with focus on the list.
     */
    private static void loadListForMode(int var0) {
        byte var1 = 0;
        int var2 = GameScreen2.getTileY(2470, 0);
        tickCounter = 0;
        animFrame3 = 0;
        animFrame6 = 0;
        animFrame5 = 0;
        animFrame7 = 0;
        animFrame8 = 0;
        altCount = 0;
        fadeTarget = 0;
        itemIds = GameStateLoader.activeIds();
        int var3 = itemIds.length;
        animFrame2 = 0;
        animFrame1 = 0;

        for (int var4 = 0; var4 < var3; var4++) {
            int var5 = GameStateLoader.indexOfId(itemIds[var4]);
            if (var0 == 0) {
                tickCounter += GameStateLoader.countActiveSlots(var5);
                animFrame3 += GameStateLoader.getTierAt(var5);
            } else if (var0 == 2) {
                animFrame6 += GameStateLoader.countMatchingRows(var5);
                animFrame5 += GameStateLoader.getTierCountAt(var5);
            } else if (var0 == 4) {
                // These calls take no index, so each id adds the same value again.
                animFrame7 += GameStateLoader.countIdleRows();
                animFrame8 += GameStateLoader.countRowsStage3();
            } else if (var0 != 10 && var0 != 12) {
                if (var0 == 8) {
                    altCount += RecordStore2.activeKeys(1).length;
                } else if (var0 == 6) {
                    fadeTarget += RecordStore2.activeKeys(0).length;
                }
            }

        }

        int var13 = 40 + 2 * margin;
        int var6 = TipPanel.getFrameHeight(8);
        // The confirm button sits at the bottom right, 5 px from the panel edge and 2 px above its
        // bottom.
        buttonRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - var13 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - var6, var13, var6};
        ListManager.removeList(buildListKey);
        rowHeight = 3 * UiDraw.getFontHeight();
        if (rowHeight < 60) {
            rowHeight = 60;
        }

        short[] var19 = new short[]{
                (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + var2 + 5 + 5),
                (short) (TipPanel.panelWidth - 15),
                (short) (TipPanel.footerY - 15 - var6 - var2 - 15)
        };
        // Rows are added only when addList returns 0; otherwise the list stays empty and
        // animFrame1 and animFrame2 stay 0.
        if (ListManager.addList(buildListKey, var19) == 0) {
            for (int var14 = 0; var14 < var3; var14++) {
                ListManager.setItemSize(buildListKey, rowHeight);
                int var17 = GameStateLoader.indexOfId(itemIds[var14]);
                // Sums both row arrays for this id into the two overall totals.
                int[] var7 = GameStateLoader.getRowInts2All()[var17];
                int[] var8 = GameStateLoader.getRowIntsAll()[var17];
                int var9 = 0;
                int var10 = 0;

                int var11;
                for (var11 = 0; var11 < var7.length; var11++) {
                    var9 += var7[var11];
                }

                for (var11 = 0; var11 < var8.length; var11++) {
                    var10 += var8[var11];
                }

                animFrame2 += var10;
                animFrame1 += var9;
            }
        }

        ListManager.selectItem(buildListKey, 0);
        selectedRow = 0;
        buildListIndex = 0;
    }

    /**
     * Handles one frame of input for the list loaded in mode var0. Input is read only when
     * TipPanel's action state is 0; state 2 acts as a confirm without reading input. Confirming
     * while the button has focus returns 0. Confirming a row sets dragType for the mode, usually
     * prepares FiefScreen, and returns -1.
     */
    private static int handleInput(int var0) {
        int var1 = 0;
        int var2;
        if ((var2 = TipPanel.getActionState()) == 0) {
            // A tap inside buttonRect or key 262144 moves focus to the button.
            if (WindowRegistry.fillRect(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3]) || WindowRegistry.isKeyPressed(262144)) {
                buildListIndex = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            }

            // Keys 1 and 2 toggle focus between list and button, and key 65536 confirms.
            if (buildListIndex != 0) {
                if (WindowRegistry.isKeyPressed(1)) {
                    if (buildListIndex == 1) {
                        buildListIndex = 0;
                        WindowRegistry.clearInput();
                    } else if (buildListIndex == 0) {
                        buildListIndex = 1;
                        WindowRegistry.clearInput();
                    }
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    var1 = 1;
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(2)) {
                    if (buildListIndex == 0) {
                        buildListIndex = 1;
                    } else if (buildListIndex == 1) {
                        buildListIndex = 0;
                    }

                    WindowRegistry.clearInput();
                }
            }

            // The return code carries both row and event. Values of 10000 or more mean a confirmed
            // row (10002 is row 2), and a value equal to the count means the cursor moved past the
            // last row. -1 becomes row 0, and -100 or less encodes a row (-103 is row 3) with
            // focus back on the list.
            selectedRow = ListManager.handleInput(buildListKey, 3);
            fadeStep = ListManager.getSelected(buildListKey);
            if (ListManager.getItemCount(buildListKey) != 0) {
                if (selectedRow >= 10000) {
                    selectedRow -= 10000;
                    buildListIndex = 0;
                    var1 = 1;
                } else if (selectedRow == ListManager.getItemCount(buildListKey)) {
                    selectedRow = ListManager.getItemCount(buildListKey) - 1;
                    if (selectedRow == ListManager.getItemCount(buildListKey) - 1) {
                        buildListIndex = 1;
                    }
                } else if (selectedRow == -1) {
                    selectedRow = 0;
                } else if (selectedRow <= -100) {
                    selectedRow = -selectedRow - 100;
                    buildListIndex = 0;
                }
            } else if (buildListIndex == 0) {
                buildListIndex = 1;
            }
        }

        if (var1 != 0 || var2 == 2) {
            if (buildListIndex == 1) {
                WindowRegistry.clearInput();
                return 0;
            }

            if (buildListIndex == 0) {
                // Mode 0 sets dragType 14 but does not call FiefScreen.setupList.
                if (var0 == 0) {
                    dragType = 14;
                    return -1;
                }

                if (var0 == 2) {
                    dragType = 14;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 6) {
                    dragType = 16;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 8) {
                    dragType = 18;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 10) {
                    dragType = 24;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                if (var0 == 12) {
                    dragType = 26;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }

                // In mode 4, if the entry has a stage-three id whose row stage is not 2,
                // FiefScreen opens directly at that group on tab 3 with dragType 28. Otherwise it
                // falls back to dragType 14.
                if (var0 == 4) {
                    if (GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[fadeStep])) != -1L && GameStateLoader.getRowStage(GameStateLoader.indexOfId(itemIds[fadeStep]), GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[fadeStep])))) != 2) {
                        dragType = 28;
                        FiefScreen.setSessionTime(itemIds[fadeStep]);
                        FiefScreen.selectedIndex2 = GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[fadeStep])));
                        FiefScreen.cursor = 3;
                        FiefScreen.buildTab = 3;
                        FiefScreen.reset();
                        return -1;
                    }

                    dragType = 14;
                    FiefScreen.setupList(0, 0);
                    return -1;
                }
            }
        }

        // Every path other than the button confirmation ends with -1, so a row confirmation shows
        // only through the dragType it set.
        return -1;
    }

	// Draws the header counter for the given mode and the scrollable list of cities below it.
	private static void drawTroopList(int mode) {
		// The header lays out the label image, a 10 pixel gap and five digit widths as one block
		// centred in the panel, and each x adds 5 for the inner border. Example: panelWidth 200,
		// labelWidth 40 and digitUnit 8 give a block of 90, with its left edge at panelX + 55 + 5.
		// The first value starts 50 past that edge, glyph 11 sits two digit widths into the value
		// area, the second value three, and glyph 15 five. Modes not handled here draw no header
		// but still draw the list.
		int digitUnit = TipPanel.getDigitUnit(5);
		int digitHeight = TipPanel.getDigitHeight(5);
		int labelWidth = GameScreen2.getTileX(2726, 0);
		int labelHeight = GameScreen2.getTileY(2726, 0);
		int frameHeight = TipPanel.getFrameHeight(9);
		if (mode == 0) {
			GameScreen.showMessage("");
			GameScreen2.drawImage(2470, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2726, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, tickCounter, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(11, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 2 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, animFrame3, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 3 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 5 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 2) {
			GameScreen.showMessage("");
			GameScreen2.drawImage(2473, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2590, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, animFrame6, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			// Three-digit values push the following glyphs one digit to the right.
			int countShift = 0;
			// Example: animFrame6 = 125 moves glyph 11 and the second value right by digitUnit. If
			// animFrame5 also reaches three digits, the closing glyph moves right by two digit
			// widths.
			int maxShift = 0;
			if (animFrame6 / 100 != 0) {
				countShift = digitUnit;
			}

			TipPanel.drawDigit(11, 5, TipPanel.panelX + countShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 2 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, animFrame5, -1, TipPanel.panelX + countShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 3 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			if (animFrame5 / 100 != 0) {
				maxShift = digitUnit;
			}

			TipPanel.drawDigit(15, 5, TipPanel.panelX + countShift + maxShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 5 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 4) {
			GameScreen.showMessage("");
			GameScreen2.drawImage(2472, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2733, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, dragY, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			// dragY of 10 or more takes two digits, so the closing glyph moves one more digit
			// width right. A single digit leaves it one width past the value start.
			int countShift = 0;
			if (dragY / 10 > 0) {
				countShift = digitUnit;
			}

			TipPanel.drawDigit(15, 5, TipPanel.panelX + countShift + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 10) {
			GameScreen.showMessage("");
			int labelWidth2 = GameScreen2.getTileX(2737, 0);
			int labelHeight2 = GameScreen2.getTileY(2737, 0);
			GameScreen2.drawImage(2466, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2737, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight2) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + labelWidth2 + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			// The width returned by drawNumberField places the closing glyph right after the
			// value, whatever its digit count.
			int numberWidth = TipPanel.drawNumber(5, animFrame2 + closeState, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + labelWidth2 + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth2 + 10 + digitUnit * 5)) / 2 + labelWidth2 + 10 + numberWidth + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 6) {
			// Modes 6, 8 and 12 take their block size from image 2838, whichever label image they
			// draw, so their centring follows that image's size.
			labelWidth = GameScreen2.getTileX(2838, 0);
			labelHeight = GameScreen2.getTileY(2838, 0);
			GameScreen.showMessage("");
			GameScreen2.drawImage(2476, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2838, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			// Header counts in modes 6 and 8 are the number of active Armies keys of kind 0 or
			// kind 1. The second figure in mode 6 comes from PlayerInfo.getSlotB.
			TipPanel.drawNumber(5, RecordStore2.activeKeys(0).length, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(11, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 2 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			TipPanel.drawNumber(5, PlayerInfo.getSlotB(), -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 3 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + digitUnit * 5 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 8) {
			labelWidth = GameScreen2.getTileX(2838, 0);
			labelHeight = GameScreen2.getTileY(2838, 0);
			GameScreen.showMessage("");
			GameScreen2.drawImage(2475, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2834, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			// Mode 8 shifts the whole value group right by one digit width. This puts the opening
			// glyph exactly at the column where the other modes start their value.
			TipPanel.drawDigit(14, 5, TipPanel.panelX + digitUnit + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			int numberWidth = TipPanel.drawNumber(5, RecordStore2.activeKeys(1).length, -1, TipPanel.panelX + digitUnit + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + digitUnit + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + numberWidth + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		} else if (mode == 12) {
			labelWidth = GameScreen2.getTileX(2838, 0);
			labelHeight = GameScreen2.getTileY(2838, 0);
			GameScreen.showMessage("");
			GameScreen2.drawImage(2471, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
			GameScreen2.drawImage(2728, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + 5, TipPanel.panelY + (frameHeight - labelHeight) / 2, 0);
			TipPanel.drawDigit(14, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 - digitUnit + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
			int numberWidth = TipPanel.drawNumber(5, animFrame1, -1, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2, true);
			TipPanel.drawDigit(15, 5, TipPanel.panelX + (TipPanel.panelWidth - (labelWidth + 10 + digitUnit * 5)) / 2 + labelWidth + 10 + numberWidth + 5, TipPanel.panelY + (frameHeight - digitHeight) / 2);
		}

		// The list sits below the header image, with its top at contentY plus that image's height
		// plus two 5 pixel gaps. Image 2470's height is used in every mode, whichever image was
		// drawn.
		int listHeaderHeight = GameScreen2.getTileY(2470, 0);
		// ListManager entries read here: index 2 is the list width, index 3 its visible height, and
		// index 4 the scroll offset subtracted from each row position. Index 5 is divided by the
		// item count to give a row height for the visibility test.
		ListManager.drawList(buildListKey, TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + listHeaderHeight + 5 + 5, ListManager.getList(buildListKey)[3]);
		TipPanel.drawIconPanel(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2547, buildListIndex == 1);
		int listX = TipPanel.panelX + 10;
		// listTop already subtracts the scroll offset, so listTop plus an item offset gives that
		// row's scrolled screen position.
		int listTop = TipPanel.contentY + 5 + listHeaderHeight + 5 - ListManager.getList(buildListKey)[4];
		int listWidth = ListManager.getList(buildListKey)[2] - 10;
		int entryHeight = rowHeight;
		// An empty list draws only a framed box and a localized notice, and skips the clip setup.
		if (ListManager.getItemCount(buildListKey) == 0) {
			TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + listHeaderHeight + 5 + 5, listWidth + 5 + 10, ListManager.getList(buildListKey)[3]);
			TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX, TipPanel.contentY + listHeaderHeight + 5 + 10, 13421772, 0, 0);
		} else {
			GameScreen.drawFooter();
			// The current clip is saved here and restored after the loop, so rows scrolled partly
			// out of view are cut off without affecting later drawing.
			int[] clip = UiDraw.getClip();
			UiDraw.setClip(listX - 5, TipPanel.contentY + listHeaderHeight + 5 - 3, listWidth, ListManager.getList(buildListKey)[3]);

			for (int idx = 0; idx < ListManager.getItemCount(buildListKey); ++idx) {
				int offset;
				// Only rows that fall inside the visible part of the scrolled list are drawn.
				if ((offset = ListManager.getItemOffset(buildListKey, idx)) - ListManager.getList(buildListKey)[4] < ListManager.getList(buildListKey)[3] && offset - ListManager.getList(buildListKey)[4] + ListManager.getList(buildListKey)[5] / ListManager.getItemCount(buildListKey) - 3 > 0) {
					TipPanel.drawWindow(5, listX - 5, listTop - 5 + offset, listWidth, entryHeight);
					// While the list has focus, the selection frame is drawn 2 to 3 pixels larger
					// on every side around the selected row's window.
					if (selectedRow == idx && buildListIndex == 0) {
						TipPanel.drawWindow(3, listX - 7, listTop - 8 + offset, listWidth + 4, entryHeight + 6);
					}

					int rowY = listTop - 5 + offset;
					int itemX = listX;
					// col picks the highlight colour set for the row at fadeStep, again only while
					// the list has focus. Otherwise every text line of the row uses
					// GameScreen.palette[2].
					int col = buildListIndex == 0 && fadeStep == idx ? 1 : 0;
					int cityIndex = GameStateLoader.indexOfId(itemIds[idx]);
					short iconId;
					// The row icon is chosen from the city's level through GameStateLoader.getUnitTier
					// and TipPanel.pickFrame. Its width and height drive the text offsets and the
					// vertical centring below.
					int imageHeight = GameScreen2.getTileY(iconId = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, GameStateLoader.getLevelAt(cityIndex)), 0), 0);
					int imageWidth = GameScreen2.getTileX(iconId, 0);
					GameScreen2.drawImage(iconId, itemX, rowY + (entryHeight - imageHeight) / 2, 0);
					int[] rowValues = GameStateLoader.getRowInts2All()[cityIndex];
					int sum = 0;
					int calculatedValue = 0;
					int rowTotal = 0;
					int rowMax = 0;
					// matchGroups has dragX slots. The first loop fills one slot for each group
					// whose getStatB is 0, and the second scans those slots for a group whose
					// getStatC equals this row's id.
					int[] matchGroups = new int[dragX];
					byte group = 0;
					int matchedGroupIndex = 0;
					int matchFound = 0;

					// Collect the groups that are currently idle.
					for (int groupIndex = 0; groupIndex < GameStateLoader.getGroupsArray().length; ++groupIndex) {
						if (GameStateLoader.getStatB(GameStateLoader.getGroupsArray()[groupIndex]) == 0) {
							matchGroups[matchedGroupIndex] = groupIndex;
							++matchedGroupIndex;
						}
					}

					for (int groupIndex = 0; groupIndex < matchGroups.length; ++groupIndex) {
						// group keeps the last group examined. After a break it is the matching
						// group whose name and remaining time mode 4 shows.
						if (GameStateLoader.getStatC(group = GameStateLoader.getGroupsArray()[matchGroups[groupIndex]]) == itemIds[idx]) {
							matchFound = 1;
							break;
						}
					}

					// Counts per mode: modes 0 and 2 ask GameStateLoader by row index, mode 4 uses counts
					// that do not depend on the row, and mode 12 sums the city's row values. Other
					// modes leave all of these at 0.
					if (mode == 0) {
						rowTotal = GameStateLoader.countActiveSlots(idx);
						rowMax = GameStateLoader.getTierAt(idx);
					} else if (mode == 2) {
						rowTotal = GameStateLoader.countMatchingRows(idx);
						rowMax = GameStateLoader.getTierCountAt(idx);
					} else if (mode == 4) {
						rowTotal = GameStateLoader.countIdleRows();
						rowMax = GameStateLoader.countRowsStage3();
					} else if (mode == 12) {
						for (int valueIndex = 0; valueIndex < rowValues.length; ++valueIndex) {
							sum += rowValues[valueIndex];
						}
					}

					// CityList.loadGenerals is called for every drawn row, before the general keys
					// are read.
					GeneralPanel.loadList((byte) 0);

					// calculatedValue totals KeyValueTable.getCountByKey over every kind 0 key that
					// Armies returns for this city, and it is shown only in mode 10. findKeys runs
					// again on every step of the loop.
					for (int keyIndex = 0; keyIndex < RecordStore2.findKeys(itemIds[idx], 0).length; ++keyIndex) {
						calculatedValue = (int) (calculatedValue + KeyValueTable.getCountByKey(KeyValueTable.getValue(RecordStore2.findKeys(itemIds[idx], 0)[keyIndex])));
					}

					itemX += 5;
					// This reduces to listWidth - 5 - imageWidth - margin. For example, listWidth
					// 180, imageWidth 40 and margin 5 leave 130 pixels for the name and level.
					int textSpace = itemX - 5 + listWidth - itemX - imageWidth - margin;
					String levelSuffix = LocaleStrings.localize(1586, "di_\u7ea7", null);
					int fullNameWidth = UiDraw.stringWidth((new StringBuffer()).append(GameStateLoader.getNameAt(cityIndex)).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString());
					int statusHeight = 0;
					int textY = 0;
					int academyTime = GameStateLoader.indexOfGroup(GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[idx])));
					// Both branches draw the name and level on one line and always set
					// statusHeight and textY. Only mode 10 with enough room centres that line for
					// three text rows instead of against the icon.
					if (textSpace >= fullNameWidth) {
						if (mode == 10) {
							UiDraw.drawText(GameStateLoader.getNameAt(cityIndex), itemX + imageWidth, rowY + (entryHeight - 3 * UiDraw.getFontHeight()) / 2, 0, col != 0 ? 8321219 : GameScreen.palette[2]);
							UiDraw.drawText((new StringBuffer()).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString(), itemX + imageWidth + UiDraw.stringWidth(GameStateLoader.getNameAt(cityIndex)), rowY + (entryHeight - 3 * UiDraw.getFontHeight()) / 2, 0, col != 0 ? 16383799 : GameScreen.palette[2]);
						} else {
							UiDraw.drawText(GameStateLoader.getNameAt(cityIndex), itemX + imageWidth, rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 8321219 : GameScreen.palette[2]);
							UiDraw.drawText((new StringBuffer()).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString(), itemX + imageWidth + UiDraw.stringWidth(GameStateLoader.getNameAt(cityIndex)), rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 16383799 : GameScreen.palette[2]);
						}

						statusHeight = UiDraw.getFontHeight();
						textY = rowY + (entryHeight - imageHeight) / 2;
					} else if (textSpace < fullNameWidth) {
						UiDraw.drawText(GameStateLoader.getNameAt(cityIndex), itemX + imageWidth, rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 8321219 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append("(").append(GameStateLoader.getLevelAt(cityIndex)).append(levelSuffix).append(")").toString(), itemX + imageWidth + UiDraw.stringWidth(GameStateLoader.getNameAt(cityIndex)), rowY + (entryHeight - imageHeight) / 2, 0, col != 0 ? 16383799 : GameScreen.palette[2]);
						statusHeight = UiDraw.getFontHeight();
						textY = rowY + (entryHeight - imageHeight) / 2;
					}

					String label;
					if (mode == 10) {
						// Mode 10 shows three lines centred in the row: the name, then two status
						// lines one font height apart. With entryHeight 60 and font height 14, the
						// name sits 9 pixels down and the status lines at 23 and 37.
						int statusY = rowY + (entryHeight - 3 * UiDraw.getFontHeight()) / 2;
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1300, "di_\u5c06\u9886\u5e26\u5175", null)).append(":").toString(), itemX + imageWidth, statusY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						// The value is placed after its label by measuring the label's width, the
						// same pattern every status line uses.
						UiDraw.drawText((new StringBuffer()).append("").append(calculatedValue).toString(), itemX + imageWidth + UiDraw.stringWidth(label), statusY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1800, "di_\u6807\u9898\u9884\u5907\u5175", null)).append(": ").toString(), itemX + imageWidth, statusY + statusHeight + UiDraw.getFontHeight(), 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append("").append(GameStateLoader.sumRowInts(cityIndex)).toString(), itemX + imageWidth + UiDraw.stringWidth(label), statusY + statusHeight + UiDraw.getFontHeight(), 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 12) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(945, "di_\u4f24\u5175", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(sum).append("").toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 4) {
						// Mode 4 picks one of four messages, checked in order. First comes -1 from
						// getStageThreeId. Next comes a matching group, shown with its name and
						// remaining time. Then a row stage of 2 for the time read into
						// academyTime. Otherwise the fallback text is shown.
						if (GameStateLoader.getStageThreeId(GameStateLoader.indexOfId(itemIds[idx])) == -1L) {
							UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1801, "di_\u6807\u9898\u65e0\u4e66\u9662", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						} else if (matchFound != 0) {
							UiDraw.drawText(LocaleStrings.localize(1827, "re_\u63d0\u793a\u7814\u7a76\u79d1\u6280", new String[][]{{"\u79d1\u6280", GameStateLoader.getStatName(group)}, {"\u65f6\u95f4", TipPanel.formatTime((long) GameStateLoader.getStatRemain(group))}}), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						} else if (GameStateLoader.getRowStage(GameStateLoader.indexOfId(itemIds[idx]), academyTime) == 2) {
							UiDraw.drawText(LocaleStrings.localize(1802, "di_\u6807\u9898\u4e66\u9662\u6b63\u5728\u5347\u7ea7\u4e2d", null), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						} else {
							UiDraw.drawText(LocaleStrings.localize(1803, "di_\u6807\u9898\u65e0\u7814\u7a76\u961f\u5217", null), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
						}
					} else if (mode == 6) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(710, "di_\u5c06\u9886", null)).append(": ").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(RecordStore2.findKeys(itemIds[idx], 0).length).append("").toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 8) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1982, "di_\u6807\u9898\u4fd8\u864f", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, activeTab == 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(RecordStore2.findKeys(itemIds[idx], 1).length).append("").toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else if (mode == 0) {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(712, "di_\u5efa\u7b51\u961f\u5217", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(rowTotal).append("/").append(rowMax).toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					} else {
						UiDraw.drawText(label = (new StringBuffer()).append(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").toString(), itemX + imageWidth, textY + statusHeight, 0, col != 0 ? 3381657 : GameScreen.palette[2]);
						UiDraw.drawText((new StringBuffer()).append(rowTotal).append("/").append(rowMax).toString(), itemX + imageWidth + UiDraw.stringWidth(label), textY + statusHeight, 0, col != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
					}
				}
			}

			// Restores the clip saved before the loop, so drawing after the list is not limited to
			// the list area.
			UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	/**
	 * Resets the role status view and opens a popup chosen by the selected list entry. Entries
	 * before the cached block get state 3, cached entries with a positive timer get state 1, and
	 * all others get state 0. The selection is stored in cardIndex, selectedIndex becomes 6 and
	 * pageStep becomes 0.
	 */
	private static void initRoleStatus() {
		int selected;
		cardIndex = selected = ListManager.getSelected("roleStatusList");
		selectedIndex = 6;
		statusPopupState = 0;
		// Entries before the cached block have no timer of their own.
		if (selected < iconH - cachedTimes.length) {
			showStatePopup(3);
		} else {
			// Example: iconH 10 with four cached times puts entries 0 to 5 in the first group, and
			// entry 7 reads cachedTimes[1]. The selection must stay below iconH for this index to
			// stay in range.
			int v = selected - (iconH - cachedTimes.length);
			// A zero or negative timer opens state 0. A value of 21 and every other positive value
			// both lead to state 1.
			if (cachedTimes[v] > 0L) {
				if (cachedTimes[v] == 21L) {
					showStatePopup(1);
				} else {
					showStatePopup(1);
				}
			} else {
				showStatePopup(0);
			}
		}
	}

/*
 * Draws and handles a city info screen: a role status list, a bag panel with currency, item rows
 * and four buttons, an item info panel, a discard confirmation and a small state popup. All state
 * lives in static fields. The layout methods turn infoBounds, headerBounds and contentRect into
 * ListManager lists and button rectangles, the draw methods read them on each frame, and
 * handleActionState acts on the control named by actionState. layoutTreasurePanel must run before
 * drawTreasurePanel, because the button rectangles are created only there. Discarding takes two
 * steps: showDiscardPrompt stores the target and opens a dialog, then discardItem polls that
 * dialog and sends the request.
 */
// Role status list, treasure (bag) panel, item info and discard dialogs, and the state popup.

    // Draws the role status list.
    private static void drawRoleStatusList() {
        // fadeActive only chooses the empty-list message, because updateRoleListSlots adds rows
        // only once cachedTimes is set.
        if (cachedTimes == null) {
            // The record list is still being requested
            fadeActive = true;
        } else {
            fadeActive = false;
        }
        // List X coordinate
        short i = ListManager.getList("roleStatusList")[0];
        // List Y coordinate
        short d = ListManager.getList("roleStatusList")[1];
        // List width
        short tag = ListManager.getList("roleStatusList")[2];
        // List height
        short z = ListManager.getList("roleStatusList")[3];
        // An empty list gets one frame with either the requesting message or the empty message,
        // and nothing else is drawn.
        if (ListManager.getItemCount("roleStatusList") <= 0) {
            // Draw a background frame
            TipPanel.drawWindow(5, i, d, tag, z);
            String str = fadeActive ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(str, i + 5, d + 10, 8321219, 0, 0);
            return;
        }
        ListManager.drawList("roleStatusList", i + tag + 5, d, z);
        // The base row text height is one font line plus 6. It is reset on every pass because
        // timed rows enlarge it.
        iconX = lineHeight2 + 6;
        // Scroll offset
        short k = ListManager.getList("roleStatusList")[4];
        // Save the current drawing range
        int[] tmpClip = UiDraw.getClip();
        // Clip to the list
        UiDraw.setClip(i, d - 3, tag, z);
        for (int n = 0; n < ListManager.getItemCount("roleStatusList"); n++) {
            iconX = lineHeight2 + 6;
            // Row Y is relative to the list top, so subtracting the scroll offset k gives the
            // offset from d. Example: with k = 100, z = 80 and a row height of 2 * iconX = 40, a
            // row at tmpY 50 is skipped (50 + 40 - 100 <= 0), and so is a row at tmpY 190 (190 -
            // 100 > 80).
            int tmpY = ListManager.getItemOffset("roleStatusList", n);
            // Check if the item is selected
            int isFocused = (focusState == 0 && ListManager.getSelected("roleStatusList") == n) ? 1 : 0;
            // Skip items outside the visible range
            if (tmpY + 2 * iconX - k <= 0 || tmpY - k > z) {
                continue;
            }
            // Same test as isFocused. It decides whether a selection frame is drawn after the row.
            boolean isModalOpen = ListManager.getSelected("roleStatusList") == n && focusState == 0;
            // Number of plain entries listed before the records
            int diff = iconH - cachedTimes.length;
            // Plain entries are numbered from 1 and show cachedHints, and the record rows continue
            // the numbering after them.
            if (n < diff) {
                // Draw a frame
                TipPanel.drawWindow(5, i, d + tmpY - k, tag, iconX + 6);
                String tip = new StringBuffer().append(n + 1).append("、").append(cachedHints[n]).toString();
                UiDraw.drawText(tip, i + 5, d + tmpY - k + (iconX + 6 - UiDraw.getFontHeight()) / 2, 0,
                        isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                if (!isModalOpen) {
                    continue;
                }
            } else {
                // Index into the record arrays: the rows after the plain entries map one to one
                // onto cachedBounds and cachedNames.
                int i2 = n - diff;
                // Check whether the record still has time left
                if (remainingCooldown((long) cachedBounds[i2]) > 0L) {
                    // A timed record takes a second line
                    iconX += lineHeight2 + 6;
                    // Draw a background box
                    TipPanel.drawWindow(5, i, d + tmpY - k, tag, iconX + 12);
                    // Draw the remaining time
                    UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append("：")
                                    .append(TipPanel.formatTime(remainingCooldown((long) cachedBounds[i2]) / 1000L))
                                    .toString(),
                            i + 5 + UiDraw.stringWidth(new StringBuffer().append(i2).append("、").toString()),
                            d + tmpY - k + (iconX + 12 - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0,
                            isFocused != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
                    // Scroll the name if it does not fit
                    if (isFocused != 0 && UiDraw.stringWidth(new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).toString()) >= tag - 10) {
                        ScrollTextManager.showScrollText(new StringBuffer().append(i2 + diff + 1).append("、").toString(),
                                new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).toString(), i + 5,
                                d + tmpY - k + (iconX + 12 - 2 * UiDraw.getFontHeight()) / 2, tag - 10,
                                UiDraw.stringWidth(new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).append("(未开启)").toString()) > tag - 10,
                                isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    } else {
                        // Draw the name
                        TipPanel.drawClippedText(new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).toString(),
                                i + 5, d + tmpY - k + (iconX + 12 - 2 * UiDraw.getFontHeight()) / 2, tag - 5,
                                isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    }
                } else {
                    // Draw a background box
                    TipPanel.drawWindow(5, i, d + tmpY - k, tag, iconX + 6);
                    // Name with the "not opened" suffix
                    String info2 = new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).append("(")
                            .append(LocaleStrings.localize(1924, "di_标题未开启", null)).append(")").toString();
                    // Scroll the name if it does not fit
                    if (isFocused != 0 && UiDraw.stringWidth(info2) >= tag - 10) {
                        ScrollTextManager.showScrollText(new StringBuffer().append(i2 + diff + 1).append("、").toString(), info2, i + 5,
                                d + tmpY - k + (iconX + 6 - UiDraw.getFontHeight()) / 2, tag - 10,
                                UiDraw.stringWidth(info2) > tag - 10, isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    } else {
                        TipPanel.drawClippedText(info2, i + 5, d + tmpY - k + (iconX + 6 - UiDraw.getFontHeight()) / 2, tag - 5,
                                isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    }
                }
                // Unselected rows end here, and the selected row falls through to a selection
                // frame.
                if (!isModalOpen) {
                    continue;
                }
                // Selection frame for a timed record
                if (remainingCooldown((long) cachedBounds[i2]) > 0L) {
                    // The frame height 2 * lineHeight2 + 24 equals iconX + 12 once the second line
                    // has been added, so it matches the box drawn above, widened by 2 pixels on
                    // each side.
                    TipPanel.drawWindow(3, i - 2, d + tmpY - 3 - k, tag + 4, 2 * lineHeight2 + 18 + 6);
                    continue;
                }
            }
            // Selection frame
            TipPanel.drawWindow(3, i - 2, d + tmpY - 3 - k, tag + 4, iconX + 6 + 6);
        }
        // Restore the drawing range
        UiDraw.setClip(tmpClip[0], tmpClip[1], tmpClip[2], tmpClip[3]);
    }

    /**
     * Rebuilds the role status list over infoBounds, 10 pixels narrower so the scroll bar drawn to
     * its right fits, and keeps the old selection index.
     */
    private static void updateRoleListSlots() {
        String listName = "roleStatusList";
        int return2 = ListManager.getSelected("roleStatusList");
        ListManager.removeList(listName);
        ListManager.addList(listName, new short[]{infoBounds[0], infoBounds[1], (short) (infoBounds[2] - 10),
                infoBounds[3]});
        if (cachedTimes != null) {
            iconY = 0;
            // Row count is the number of records plus one for each true entry in cachedValid. With
            // 3 records and cachedValid {true, false, true} there are 5 rows, and the first 2 are
            // plain entries.
            int totalCount = cachedTimes.length;
            if (cachedValid != null) {
                for (int i = 0; i < cachedValid.length; i++) {
                    // Count the valid records
                    if (cachedValid[i]) {
                        totalCount++;
                    }
                }
            } else {
                totalCount = cachedTimes.length;
            }
            iconH = totalCount;
            int m = 0;
            while (m < totalCount) {
                // Row height
                int height = UiDraw.getFontHeight();
                // Plain rows get one font line plus 12, which matches the lineHeight2 + 12 box
                // drawRoleStatusList draws for them.
                if (m < totalCount - cachedTimes.length) {
                    height += 12;
                } else {
                    int i2 = m - (totalCount - cachedTimes.length);
                    // Timed records take a second line
                    if (remainingCooldown((long) cachedBounds[i2]) > 0L) {
                        // A timed row grows by a second line plus 18, and iconY counts it.
                        height += lineHeight2 + 18;
                        iconY++;
                    } else {
                        height += 12;
                    }
                }
                // Add the row to the list
                ListManager.setItemSize(listName, height);
                m++;
            }
            // Restore the previous selection
            if (return2 >= 0) {
                ListManager.selectItem(listName, return2);
            }
        }
    }

    /**
     * Builds the centred state popup for popupState 0 to 3. Each state lists its button names and
     * their string IDs, and every set ends with the return button.
     */
    private static void showStatePopup(int i) {
        popupState = (byte) i;
        String listName = "statepop";
        String[] popupTexts = null;
        short[] messages = null;
        short[] messages2 = null;
        if (popupState == 0) {
            popupTexts = new String[]{"stateopen", "statereturn"};
            messages = new short[]{2957, 2938};
            messages2 = new short[]{2957, 2938};
        } else {
            if (popupState == 1) {
                popupTexts = new String[]{"statedelay", "statecancel", "statereturn"};
                messages = new short[]{2959, 2937, 2938};
                messages2 = new short[]{2959, 2937, 2938};
            } else {
                if (popupState == 2) {
                    popupTexts = new String[]{"statedelay", "statereturn"};
                    messages = new short[]{2959, 2938};
                    messages2 = new short[]{2959, 2938};
                } else {
                    if (popupState == 3) {
                        popupTexts = new String[]{"drenation", "statereturn"};
                        messages2 = new short[]{3316, 2938};
                        messages = new short[]{3316, 2938};
                    }
                }
            }
        }
        // Each button gets a style 7 frame plus 10 pixels, so with a frame of 20 and three buttons
        // the popup is 90 tall. The width is 50 plus two margins.
        int popupHeight = (TipPanel.getFrameHeight(7) + 10) * popupTexts.length;
        int popupWidth = 50 + 2 * margin;
        // Create the pop-up list.
        MenuManager.removeMenu(listName, true);
        int j = 0;
        while (j < popupTexts.length) {
            // Buttons under these names are removed before they are created again, so each opening
            // builds fresh buttons.
            CommandQueue.removeCommand(popupTexts[j]);
            j++;
        }
        int j2 = 0;
        while (j2 < popupTexts.length) {
            // Create the buttons for the pop-up list.
            CommandQueue.addPositionedCommand(popupTexts[j2], 7, messages[j2], messages2[j2], "", popupWidth);
            j2++;
        }
        // Buttons are attached to the popup only when layout returns 0.
        if (MenuManager.addMenu(listName, (screenWidth - popupWidth) / 2,
                (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
            int j3 = 0;
            while (j3 < popupTexts.length) {
                MenuManager.addItem(listName, popupTexts[j3]);
                j3++;
            }
        }
    }

    /**
     * Computes the bag panel geometry from infoBounds, headerBounds and footerBounds and rebuilds
     * the treasure list. drawTreasurePanel reads every rectangle set here.
     */
    private static void layoutTreasurePanel() {
        panelX = infoBounds[2];
        // Height of the currency icon.
        int iconHeight = GameScreen2.getTileY(2005, 0);
        int infoHeight = TipPanel.getFrameHeight(8);
        // Height of the currency box.
        expandCount = iconHeight * 2 + 12;
        // Height of the item list.
        counter = infoBounds[3] - lineHeight2 - infoHeight - expandCount;
        // Right edge of the panel.
        int right = infoBounds[0] + infoBounds[2];
        // Narrow buttons are 40 plus two margins wide and wide buttons 60 plus two margins, so
        // with margin 5 they are 50 and 70.
        int iconX = 40 + 2 * margin;
        int iconY = 60 + 2 * margin;
        int i = infoBounds[1] + lineHeight2;
        // The top button sits at the right edge of the currency box, 5 pixels in, and is centred
        // vertically in it: with a box of 52 and a frame of 20 it starts 16 below the box top.
        buttonRectTop = new short[]{(short) (right - iconX - 5), (short) (i + (expandCount - infoHeight) / 2),
                (short) iconX, (short) TipPanel.getFrameHeight(8)};
        // The wide middle button starts one pixel below the currency box, and the item list begins
        // one pixel below that button.
        int iconY2 = i + (expandCount + 1);
        buttonRectMid = new short[]{(short) (right - iconY), (short) iconY2,
                (short) iconY, (short) TipPanel.getFrameHeight(8)};
        // The tab button hangs 3 pixels below the content area and 3 pixels left of the info area. The
        // bag button sits 10 pixels below the header top.
        buttonRectTab = new short[]{(short) (infoBounds[0] - 3), (short) (contentRect[1] + contentRect[3] + 3),
                (short) iconY, (short) TipPanel.getFrameHeight(8)};
        buttonRectBag = new short[]{(short) (right - iconX - 5), (short) (headerBounds[1] + 10),
                (short) iconX, (short) TipPanel.getFrameHeight(8)};
        // Remember the selection, then rebuild the bag list.
        int selIndex = ListManager.getSelected("treasure");
        ListManager.removeList("treasure");
        ListManager.addList("treasure", new short[]{infoBounds[0], (short) (iconY2 + infoHeight + 1),
                (short) (infoBounds[2] - 10), (short) counter});
        // One row per bag item.
        for (int l = 0; l < RecordDatabase.getRecordIds().length; l++) {
            // Each bag item gets a 60-pixel row in the order of BagData.getItemIds, which the draw
            // and action code index by the list selection.
            ListManager.setItemSize("treasure", 60);
        }
        // Focus goes back to the item list after every rebuild.
        actionState = 2;
        // Restore the selection when returning from the bag.
        if (bagMode) {
            // Keep the selection within the list.
            if (selIndex > RecordDatabase.getRecordIds().length - 1) {
                ListManager.selectItem("treasure", RecordDatabase.getRecordIds().length - 1);
                return;
            }
            ListManager.selectItem("treasure", selIndex);
        }
    }

    // Execute the selected action.
    private static void handleActionState() {
        // Every branch that opens a view sets selectedIndex to 8 and records the view in
        // expandStep: 10 for the recharge menu, 0 for open, 2 for item info and 5 for the expansion prompt.
        if (actionState == 0) {
            selectedIndex = 8;
            expandStep = 10;
            RechargeMenu.start();
            GameScreen.skipFrame = true;
        } else {
            if (actionState == 1) {
                selectedIndex = 8;
                expandStep = 0;
                if (0 == 0) {
                    GameScreen.skipFrame = true;
                    open();
                }
                // Bag item selected.
            } else if (actionState == 2) {
                selectedIndex = 8;
                bagMode = true;
                expandStep = 2;
                // The info text is the header plus the body for the item ID at the list selection.
                // bagMode is set first because showInfoPanel reads it to pick the item source.
                String info = ItemDatabase.buildItemText(RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")]);
                // Show the item information.
                showInfoPanel(info += ItemDatabase.getItemDesc(RecordDatabase.getRecordIds()[ListManager.getSelected("treasure")]), true);
                GameScreen.skipFrame = true;
                // Bag expansion.
            } else if (actionState == 4) {
                // The bag is already at its limit.
                if (RecordDatabase.getTypeCode() >= 100) {
                    // At a capacity of 100 or more, only a notice is shown and no view changes.
                    TipPanel.showSureDialog(LocaleStrings.localize(1851, "di_提示背包已上限",
                            null));
                } else {
                    selectedIndex = 8;
                    expandStep = 5;
                    String message = LocaleStrings.localize(1852, "di_说明背包扩容", null);
                    // The expansion text goes into an option panel with button string 2887, the
                    // same ID as the expansion button drawn in drawTreasurePanel.
                    setOptionPanel(message, (short) 2887, null, null, (short) 2855, false);
                    GameScreen.skipFrame = true;
                }
            } else if (actionState == 3) {
                // Action 3 only switches to state 28 and refreshes the screen, leaving
                // selectedIndex and expandStep unchanged.
                GameStateMachine.setState(28);
                MallPanel.openPanel();
            }
        }
    }

    // Draw the bag panel.
    private static void drawTreasurePanel() {
        // Rebuild the list when the bag has changed.
        if (RecordDatabase.consumeDirtyFlag()) {
            // A bag change resets lookHeight and rebuilds the rows and buttons before anything is
            // drawn, so the rows drawn below match the current item IDs.
            lookHeight = 0;
            layoutTreasurePanel();
        }
        // Panel Y coordinate.
        short d2 = infoBounds[1];
        // Panel X coordinate.
        int y2 = infoBounds[0];
        // Currency icon width.
        int y1 = GameScreen2.getTileX(2005, 0);
        // Currency icon height.
        int y6 = GameScreen2.getTileY(2005, 0);
        // Digit height.
        int y7 = TipPanel.getDigitHeight(5);
        GameScreen2.drawImage(2479, y2, d2, 0);
        // The currency box starts one text line below the title image drawn at the panel top.
        int y10 = d2 + lineHeight2;
        // Draw the currency box background.
        TipPanel.drawWindow(5, y2, y10, panelX, expandCount);
        // Space between the rows.
        int x2 = (expandCount - y6 * 2) / 3;
        // The gap x2 splits the box height left over by the two icons into three equal parts: a
        // box of 52 with icons of 20 gives gaps of 4.
        int y4 = y10 + x2;
        // Draw the gold icon.
        GameScreen2.drawImage(2006, y2 + 5, y10 + x2, 0);
        // Draw the gold amount.
        TipPanel.drawNumber(5, (int) PlayerInfo.getGold(), -1, y2 + y1 + 10, y4 + (y6 - y7) / 2, true);
        // Moves down past the gold icon and one more gap to the badge row.
        y4 += x2 + y6;
        // Draw the badge icon.
        GameScreen2.drawImage(2005, y2 + 5, y4, 0);
        // Draw the badge amount.
        TipPanel.drawNumber(6, (int) PlayerInfo.getBonusPoints(), -1, y2 + y1 + 10, y4 + (y6 - y7) / 2, true);
        // Places image 2478 at B + (lineHeight - y6) / 2, where B is the bottom of the currency
        // box; with lineHeight 24 and y6 20 it sits 2 pixels below the box.
        int y5 = (y10 + expandCount + (y10 + expandCount) + lineHeight - y6) / 2;
        GameScreen2.drawImage(2478, y2, y5, 0);
        int n2 = TipPanel.getDigitUnit(5);
        int leftX = GameScreen2.getTileX(2478, 0);
        // x2 is reused as the X where the item count starts, right of image 2478.
        x2 = y2 + 5 + leftX;
        short height = ListManager.getList("treasure")[1];
        short width2 = ListManager.getList("treasure")[2];
        short height2 = ListManager.getList("treasure")[3];
        // topY centres the digit row vertically against image 2478.
        int topY = (y5 + y5 + GameScreen2.getTileY(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
        // The count is drawn as digit frame 14, the tens digit, the units digit and digit frame
        // 15, one digit unit apart, so 23 items draw 2 then 3.
        TipPanel.drawDigit(14, 5, x2, topY);
        // Draw the number of bag items.
        TipPanel.drawNumber(5, RecordDatabase.getRecordIds().length / 10, -1, x2 + n2, topY, true);
        TipPanel.drawNumber(5, RecordDatabase.getRecordIds().length % 10, -1, x2 + 2 * n2, topY, true);
        TipPanel.drawDigit(15, 5, x2 + 3 * n2, topY);
        if (ListManager.getItemCount("treasure") <= 0) {
            // Draw a frame.
            TipPanel.drawWindow(5, y2, height, infoBounds[2],
                    height2);
            String message;
            if (requesting) {
                message = LocaleStrings.localize(219, "di_请求中", null);
            } else {
                message = LocaleStrings.localize(5, "di_列表为空", null);
            }
            TipPanel.drawOutlinedText(message, y2 + 5, height + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("treasure", y2 + width2, height,
                    height2);
            // Row height.
            int itemsHeightFromIcon = ListManager.getList("treasure")[5] / ListManager.getItemCount("treasure") - 3;
            // Scroll offset.
            short scrollY = ListManager.getList("treasure")[4];
            // Save the current drawing range.
            int[] prevClip = UiDraw.getClip();
            // Clip to the list.
            UiDraw.setClip(y2, height - 3, width2 - 4 - 1, height2);
            // drawY walks every row index, and the visibility test skips rows outside the clipped
            // window.
            int drawY = 0;
            while (drawY < ListManager.getItemCount("treasure")) {
                int selectY = ListManager.getItemOffset("treasure", drawY);
                // Check whether the row is visible.
                if (selectY + itemsHeightFromIcon - scrollY > 0 && selectY - scrollY <= height2) {
                    // Check if the item is selected.
                    int isFocused = ListManager.getSelected("treasure") == drawY && actionState == 2 && focusState == 0 ? 1 : 0;
                    // Draw the row frame.
                    TipPanel.drawWindow(5, y2, height + selectY - scrollY, width2 - 5,
                            itemsHeightFromIcon);
                    // Icon ID.
                    short iconId = TipPanel.pickFrame(ItemDatabase.getItemIcon(RecordDatabase.getRecordIds()[drawY]), 0);
                    // Icon width.
                    int x = GameScreen2.getTileX(iconId, 0);
                    // Icon height.
                    int width = GameScreen2.getTileY(iconId, 0);
                    // A missing icon (-1) is laid out as 48 by 48 so the text column keeps its
                    // place.
                    if (iconId == -1) {
                        x = 48;
                        width = 48;
                    }
                    // Draw the icon.
                    GameScreen2.drawImage(iconId, y2 + 5, height + selectY - scrollY + (itemsHeightFromIcon - width) / 2, 0);
                    // The name starts at the icon top, and the quantity line is placed one text
                    // line above the icon height measured from the row top, both 10 pixels right
                    // of the icon.
                    String itemName = ItemDatabase.getItemName(RecordDatabase.getRecordIds()[drawY]);
                    // Draw the name.
                    UiDraw.drawText(itemName, y2 + 10 + x, height + selectY - scrollY + (itemsHeightFromIcon - width) / 2, 0,
                            15204202);
                    // Item quantity text.
                    itemName = new StringBuffer().append(LocaleStrings.localize(1808, "di_标题个数", null)).append(RecordDatabase.getRecordCounts()[drawY]).toString();
                    // Draw the quantity.
                    UiDraw.drawText(itemName, y2 + 10 + x, height + selectY - scrollY - lineHeight2 + width, 0, 15204202);
                    // Selection frame.
                    if (isFocused != 0) {
                        // The selection frame is 2 pixels wider on each side than the row frame,
                        // starts 3 pixels above it and is 6 pixels taller.
                        TipPanel.drawWindow(3, y2 - 2, height + selectY - 3 - scrollY, width2 - 5 + 4,
                                itemsHeightFromIcon + 6);
                    }
                }
                drawY++;
            }
            // Restore the drawing range.
            UiDraw.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
        // Draw the action buttons.
        TipPanel.drawIconPanel(buttonRectTop[0], buttonRectTop[1], 8, buttonRectTop[2], 2557,
                actionState == 0 && focusState == 0);
        // Each button is highlighted only when actionState names it and panelState is 0.
        TipPanel.drawIconPanel(buttonRectMid[0], buttonRectMid[1], 8, buttonRectMid[2], 2648,
                actionState == 1 && focusState == 0);
        TipPanel.drawIconPanel(buttonRectTab[0], buttonRectTab[1], 8, buttonRectTab[2], 2839,
                actionState == 3 && focusState == 0);
        // Draw the expansion button.
        TipPanel.drawIconPanel(buttonRectBag[0], buttonRectBag[1], 8, buttonRectBag[2], 2887,
                actionState == 4 && focusState == 0);
    }

    // Show the item information panel.
    private static void showInfoPanel(String t, boolean trade) {
        // Stores the trade flag and clears hasExtra, which only an item of type 1 sets again
        // below.
        canTrade = trade;
        hasExtra = false;
        // Button widths.
        int xCenterLeft = 40 + 2 * margin;
        int xCenterRight = 40 + 2 * margin;
        // Y coordinate of the button row.
        int yMsg = TipPanel.panelY + GameScreen2.getTileY(2933, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9) - GameScreen2.getTileY(2933, 0) - 3;
        // Y coordinate of the text area.
        int yBtn = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
        // Button height.
        int frameHeight = TipPanel.getFrameHeight(8);
        infoText = t;
        // Button rectangles.
        confirmRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - xCenterRight - 5, yMsg - 3, xCenterRight,
                frameHeight};
        // The middle button is centred between the right edge of a left button and the left edge
        // of the right one. With panelX 0, a panel width of 240 and buttons 50 wide, it starts at
        // 95 and is centred at 120.
        cancelRect3 = new int[]{(TipPanel.panelX + xCenterLeft + (TipPanel.panelX + TipPanel.panelWidth - xCenterRight)
                - xCenterRight) / 2, yMsg - 3, xCenterRight, frameHeight};
        int i2 = 0;
        short element;
        // Item ID from the bag or from the treasure list.
        if (bagMode) {
            int listIndex = ListManager.getSelected("treasure");
            element = RecordDatabase.getRecordIds()[listIndex];
        } else {
            // Outside bag mode, the item comes from treasureList at the treasureList selection.
            element = treasureList[ListManager.getSelected("treasureList")];
        }
        int friendlyType = ItemDatabase.getItemType(element);
        // Type 1 gets an extra button.
        if (friendlyType == 1) {
            hasExtra = true;
            // The extra button mirrors the confirm button on the left edge, 5 pixels in.
            confirmRect2 = new int[]{TipPanel.panelX + 5, yMsg - 3, xCenterRight, frameHeight};
        }
        if (hasExtra && canStart) {
            confirmChoice = 1;
        } else {
            confirmChoice = 0;
        }
        // The previous text area is removed before it is created again, so each opening builds a
        // new one sized to the new text.
        ImageCache.removeEntry(infoPanelLook);
        // Text area.
        short[] anchored = new short[]{(short) (TipPanel.panelX + 5), (short) yBtn,
                (short) (ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX),
                (short) (yMsg - TipPanel.panelY - 10 - frameHeight - 5)};
        ImageCache.addEntry(infoPanelLook, anchored);
        // Measure the text.
        int frameCount = TipPanel.measureText(new StringBuffer().append("\n").append(infoText).toString(),
                ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX + 5);
        // The content size is the area width and the value measureText returns for the text with a
        // leading newline, measured at the area width plus 5.
        ImageCache.setSize(infoPanelLook, anchored[2], frameCount);
    }

    // Ask for confirmation before discarding.
    private static void showDiscardPrompt(int i, long l, int j, long l1) {
        // All four values are stored whatever the kind, so discardItem can send them once the
        // dialog is answered.
        discardType = i;
        discardItemId = l;
        discardCount = j;
        discardEquipId = l1;
        String info;
        // Item or equipment.
        if (i == 0) {
            // Item text fills in the quantity and the item name looked up from the item ID cast to
            // int. Equipment text fills in only the equipment name.
            info = LocaleStrings.localize(1824, "re_提示丢弃道具",
                    new String[][]{{"数量", new StringBuffer().append(j).append("").toString()},
                            {"道具", ItemDatabase.getItemName((int) l)}});
        } else {
            info = LocaleStrings.localize(1825, "re_提示丢弃装备",
                    new String[][]{{"装备", GameDataStore.getName(l)}});
        }
        TipPanel.showDialog(info, 0);
    }

    // Handle the discard confirmation.
    private static int discardItem() {
        // Polls the dialog on each call: 0 confirms, 1 cancels, and any other value leaves all
        // state as it is. It returns 0 when bagMode or busy ends the call early, and -1 otherwise.
        int tipResult;
        if ((tipResult = TipPanel.checkTipResult()) == 0) {
            discardPending = true;
            // The stored values are written into the reqUseItem message in this order: byte kind,
            // long item ID, int count, long equipment ID. That order is the layout of message
            // 4355.
            int i = discardType;
            long l = discardItemId;
            int j = discardCount;
            long l1 = discardEquipId;
            branchMode = discardType;
            String msgName = "reqUseItem";
            DataReader.createOutput("reqUseItem");
            DataReader.writeByte(msgName, (byte) i);
            DataReader.writeLong(msgName, l);
            DataReader.writeInt(msgName, j);
            DataReader.writeLong(msgName, l1);
            byte[] tmpMsgBuf = DataReader.toByteArray(msgName);
            // The bytes are taken before the reader entry is released.
            DataReader.closeOutput(msgName);
            // Send the request.
            PacketBatch.addPayload((short) 4355, tmpMsgBuf);
            // The notice is shown right after sending, without waiting for a reply.
            TipPanel.showInfoDialog(LocaleStrings.localize(1850, "di_提示物品丢弃",
                    null));
            if (discardType == 0) {
                // In bag mode an item discard returns here without a relayout. Outside bag mode
                // the treasure view is rebuilt with expandStep 0.
                if (bagMode) {
                    return 0;
                }
                expandStep = 0;
                layoutTreasurePanel();
            } else {
                // For equipment, busy ends the call early; otherwise pendingCommand is cleared.
                if (busy) {
                    return 0;
                }
                pendingCommand = 0;
            }
        } else {
            // Cancel applies the same early returns and resets as confirm, but it sends nothing
            // and does not rebuild the list.
            if (tipResult == 1) {
                // Cancelled.
                if (discardType == 0) {
                    if (bagMode) {
                        return 0;
                    }
                    expandStep = 0;
                } else {
                    if (busy) {
                        return 0;
                    }
                    pendingCommand = 0;
                }
            }
        }
        return -1;
    }

/*
 * Builds and paints two list screens that share one set of static fields: a tabbed treasure list
 * filled from RecordDatabase, and an equipment list filled from GameDataStore. open() rebuilds the
 * treasure tab strip, the command buttons, the menu group and the list area, then restores or sets
 * the selected tab. drawList() rebuilds the rows when RecordDatabase reports its dirty flag, then
 * paints only the visible rows inside a clip. layoutEquipment() must run before drawEquipment(),
 * because it fills the rects and list rows the painter reads, and it needs entryCounts,
 * headerBounds and contentRect already set. handleEquipAction() acts on equipTab, the focused
 * equipment control, and opens a sub-panel, a detail text or a confirm prompt.
 */
/*
 * Treasure list and equipment list panels.
 */

    private static int equipListHeight;

    /**
     * Must run before the first drawList, because it creates the tab, the menu and the list that
     * drawList reads by the key "treasureList".
     */
    public static void open() {
        String listKey = "treasureList";
        String[] buttons = new String[]{"up", "page", "down", "return", "refresh"};
        // This tile height pushes the list area down below the tab strip; buttonBounds is x+5,
        // contentY+height+5, width-15 and footerY-height-10.
        int height = GameScreen2.getTileY(1876, 0);
        buttonBounds = new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + height + 5), (short) (TipPanel.panelWidth - 15), (short) (TipPanel.footerY - height - 10)};

        String[] tabLabels1 = new String[]{
            LocaleStrings.localize(1395, "di_\u5168\u90e8", null),
            LocaleStrings.localize(1651, "di_\u5b9d\u7269", null),
            LocaleStrings.localize(1650, "di_\u52a0\u901f", null),
            LocaleStrings.localize(1649, "di_\u751f\u4ea7", null),
            LocaleStrings.localize(660, "di_\u5b9d\u7bb1", null),
            LocaleStrings.localize(1809, "di_\u6807\u9898\u4efb\u52a1", null),};
        // Read before the tab is removed so that reopening keeps the tab the user had; -1 means
        // none and is handled at the end.
        int selectedIndex1 = TabStrip.getSelectedIndex("treasureList");
        TabStrip.removeTab(listKey);
        ListManager.removeList(listKey);
        TabStrip.addTab(listKey, new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) TipPanel.panelWidth, (short) TipPanel.footerY});
        // The labels only set how many tabs are added; each tab shows an icon pair from
        // equipIcons3 and no text.
        for (int i = 0; i < tabLabels1.length; i++) {
            TabStrip.addTabItem(listKey, equipIcons3[i], null);
        }
        // Clears every queued command first, so only refresh and return stay registered.
        CommandQueue.clearAll();
        MenuManager.removeMenu(listKey, false);
        CommandQueue.addPositionedCommand(buttons[4], 8, 2574, 2574, "\u5237\u65b0", buttonHeight);
        CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonHeight);

        // Button items are placed only when addGroup returns 0.
        if (MenuManager.addGroup(listKey) == 0) {
            int x0 = TipPanel.panelX + 5;
            int y0 = TipPanel.contentY + TipPanel.footerY - 5 - lineHeight;
            // Spreads four button slots across the panel width minus 10, with three equal gaps;
            // for a width of 300 and buttonHeight 60 the gap is (300-10-240)/3 = 16, so return
            // lands at x0 + 3*(60+16) = x0 + 228.
            int w0 = (TipPanel.panelWidth - 10 - 4 * buttonHeight) / (4 - 1);
            MenuManager.addItemAt(listKey, buttons[4], x0 + 5, y0);
            MenuManager.addItemAt(listKey, buttons[3], x0 + (buttonHeight + w0) * 3, y0);
        }

        // The height is cut by 15 plus one frame to leave room for the button row; drawList builds
        // the same rect, so both must change together.
        ListManager.addList(listKey, new short[]{buttonBounds[0], buttonBounds[1], buttonBounds[2], (short) (buttonBounds[3] - 5 - 10 - lineHeight)});
        categoryIndex = -1;
        // Focus value 0 is the list and 1 is the menu (see drawList); a pending discard keeps
        // whatever focus was current.
        if (!discardPending) {
            treasureFocus = 0;
        }
        // With no earlier selection the first tab is chosen.
        if (selectedIndex1 == -1) {
            TabStrip.setSelectedIndex("treasureList", 0);
        } else {
            TabStrip.setSelectedIndex("treasureList", selectedIndex1);
        }
    }

    /**
     * Category 0 loads all records, category 5 loads type 5, and any other category c loads type
     * c-1, so tab 1 maps to type 0 and tab 4 to type 3; every row is 60 high.
     */
    private static void refreshTreasureList() {
        ListManager.removeItems("treasureList");
        treasureList = null;
        if (categoryIndex == 5) {
            treasureList = RecordDatabase.getRecordIdsByType(5);
            if (treasureList != null) {
                // Adds one 60-high row per record; the loop variable itself is not used.
                for (int i = 0; i < RecordDatabase.getRecordIdsByType(5).length; i++) {
                    ListManager.setItemSize("treasureList", 60);
                }
            }
        } else if (categoryIndex == 0) {
            treasureList = RecordDatabase.getRecordIds();
            if (treasureList != null) {
                for (int i = 0; i < treasureList.length; i++) {
                    ListManager.setItemSize("treasureList", 60);
                }
            }
        } else {
            treasureList = RecordDatabase.getRecordIdsByType(categoryIndex - 1);
            if (treasureList != null) {
                for (int i = 0; i < RecordDatabase.getRecordIdsByType(categoryIndex - 1).length; i++) {
                    ListManager.setItemSize("treasureList", 60);
                }
            }
        }
        // A pending discard skips the reset to row 0 and clears the flag, so it applies to one
        // rebuild only.
        if (!discardPending) {
            ListManager.selectItem("treasureList", 0);
        } else {
            discardPending = false;
        }
        // Clamps lookWidth to the last row; with 3 records and lookWidth 7, row 2 is selected.
        if (categoryIndex == 0) {
            if (lookWidth > treasureList.length - 1) {
                ListManager.selectItem("treasureList", treasureList.length - 1);
            } else {
                ListManager.selectItem("treasureList", lookWidth);
            }
        } else {
            if (lookWidth > RecordDatabase.getRecordIdsByType(categoryIndex - 1).length - 1) {
                ListManager.selectItem("treasureList", RecordDatabase.getRecordIdsByType(categoryIndex - 1).length - 1);
            } else {
                ListManager.selectItem("treasureList", lookWidth);
            }
        }
        // A nonzero lookHeight moves focus back to the list.
        if (lookHeight != 0) {
            treasureFocus = 0;
        }
    }

    /**
     * Paints the panel frame, the tabs, the menu and then either an empty message or the visible
     * rows.
     */
    private static void drawList() {
        // When the dirty flag is consumed, lookHeight is cleared before the rebuild, so the
        // rebuild does not reset focus.
        if (RecordDatabase.consumeDirtyFlag()) {
            lookHeight = 0;
            refreshTreasureList();
        }

        String list1Key = "treasureList";
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2648, false);
        TabStrip.paintTab(list1Key);
        MenuManager.renderMenu(list1Key, treasureFocus == 1, false);
        int offsetX = 0, offsetY = 0, itemCount1 = 0;
        short items = 0;

        // Same rect as the list registered in open(), with the button row space taken off.
        short[] rect4 = new short[]{buttonBounds[0], buttonBounds[1], buttonBounds[2], (short) (buttonBounds[3] - 5 - 10 - lineHeight)};
        int x12 = rect4[0] + offsetX;
        int y10 = rect4[1] + offsetY;
        int w12 = rect4[2];
        int h12 = rect4[3];
        // On an empty list the method returns before the clip is changed, so no restore is needed.
        if (ListManager.getItemCount(list1Key) <= 0) {
            TipPanel.drawWindow(5, x12, y10, w12, h12);
            // The network-request text shows whenever active or recordSyncPending is set; otherwise the
            // empty-list text shows.
            String msgText = !requesting && !recordSyncPending
                    ? LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null)
                    : LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
            TipPanel.drawOutlinedText(msgText, x12 + 5, y10 + 10, 8321219, 0, 0);
            return;
        }
        GameScreen.drawFooter();

        ListManager.drawList(list1Key, x12 + w12, y10, h12);
        // Row height is the list's total height (slot 5) divided by the row count, minus 3; five
        // rows over 300 give 57. Slot 4 is the scroll offset.
        int rowHeight = ListManager.getList(list1Key)[5] / ListManager.getItemCount(list1Key) - 3;
        short scrollPos = ListManager.getList(list1Key)[4];
        // The saved clip is restored after the loop; these two calls must stay paired.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x12, y10 - 3, w12, h12);

        for (int i = 0; i < ListManager.getItemCount(list1Key); i++) {
            int rowTop = ListManager.getItemOffset(list1Key, i);
            // skip rows scrolled out of the visible area
            if (rowTop + rowHeight - scrollPos <= 0) {
                continue;
            }
            // Skips rows whose top lies below the visible bottom.
            if (rowTop - scrollPos > h12) {
                continue;
            }
            // A row is highlighted only while focus is on the list (0), not on the menu.
            boolean selected = ListManager.getSelected(list1Key) == i && treasureFocus == 0;
            TipPanel.drawWindow(5, x12, y10 + rowTop - scrollPos, w12 - 5, rowHeight);
            int iconW = 0, iconH = 0;
            short iconid = TipPanel.pickFrame(ItemDatabase.getItemValue(treasureList[i]), 0);
            iconW = GameScreen2.getTileX(iconid, 0);
            iconH = GameScreen2.getTileY(iconid, 0);
            // A missing icon (-1) still reserves 48x48, so the text keeps its place.
            if (iconid == -1) {
                iconW = 48;
                iconH = 48;
            }
            GameScreen2.drawImage(iconid, x12 + 5, y10 + rowTop - scrollPos + (rowHeight - iconH) / 2, 0);
            String itemName = ItemDatabase.getItemName(treasureList[i]);
            // The name line aligns with the icon top; the count line below is placed at icon
            // bottom minus one line height.
            UiDraw.drawText(itemName, x12 + 10 + iconW,
                    y10 + rowTop - scrollPos + (rowHeight - iconH) / 2, 0, 0xE7FF6A);

            // The count array must come from the same category as treasureList so that index i
            // matches the same record.
            if (categoryIndex == 0) {
                UiDraw.drawText(LocaleStrings.localize(1808, "di_\u6807\u9898\u4e2a\u6570", null) + RecordDatabase.getRecordCounts()[i],
                        x12 + 10 + iconW, y10 + rowTop - scrollPos - lineHeight2 + iconH, 0, 0xE7FF6A);
            } else if (categoryIndex == 5) {
                UiDraw.drawText(LocaleStrings.localize(1808, "di_\u6807\u9898\u4e2a\u6570", null) + RecordDatabase.getRecordCountsByType(5)[i],
                        x12 + 10 + iconW, y10 + rowTop - scrollPos - lineHeight2 + iconH, 0, 0xE7FF6A);
            } else {
                UiDraw.drawText(LocaleStrings.localize(1808, "di_\u6807\u9898\u4e2a\u6570", null) + RecordDatabase.getRecordCountsByType(categoryIndex - 1)[i],
                        x12 + 10 + iconW, y10 + rowTop - scrollPos - lineHeight2 + iconH, 0, 0xE7FF6A);
            }
            if (selected) {
                // The selection frame is drawn after the row, 2 px wider on each side and 3 px
                // taller at top and bottom.
                TipPanel.drawWindow(3, x12 - 2, y10 + rowTop - 3 - scrollPos, w12 - 5 + 4, rowHeight + 6);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Stores the kind and index that handleEquipAction checks for equipTab 4; kind 2 with index 0
     * preselects an equipment label tab.
     */
    private static void setPendingAction(byte type2, int idx2) {
        equipKind = type2;
        equipIndex2 = idx2;
    }

    /**
     * Rebuilds all equipment rects and the list rows from entryCounts, headerBounds and
     * contentRect, and puts focus on the list.
     */
    private static void layoutEquipment() {
        panelX = infoBounds[2];
        int height3 = GameScreen2.getTileY(2005, 0);

        int itemHeight = TipPanel.getFrameHeight(8);
        // The value box holds two tile rows plus 12 px; for tiles 30 high it is 72.
        expandCount = height3 * 2 + 12;
        // The list gets what is left after the title line, one framed button and the value box.
        equipListHeight = infoBounds[3] - lineHeight2 - itemHeight - expandCount;
        // width3 is the right edge of the area; buttons are aligned to it.
        int width3 = infoBounds[0] + infoBounds[2];
        int width4 = 40 + 2 * margin;
        int height4 = 60 + 2 * margin;
        int y1 = infoBounds[1] + lineHeight2;
        {
            // Right-aligned 5 px in from the edge and centred vertically in the value box: y1 +
            // (expandCount - itemHeight)/2.
            equipRectA = new short[]{(short) (width3 - width4 - 5), (short) (y1 + (expandCount - itemHeight) / 2),
                (short) width4, (short) TipPanel.getFrameHeight(8)};
        }

        // y2 starts one pixel below the value box.
        int y2 = y1 + (expandCount + 1);
        {
            equipRectB = new short[]{(short) (width3 - height4), (short) y2,
                (short) height4, (short) TipPanel.getFrameHeight(8)};
        }

        // This button sits 10 px below the top of headerBounds; equipRectC sits 3 px below the
        // bottom of contentRect and 3 px left of the area.
        buttonRectBag = new short[]{(short) (width3 - width4 - 5),
            (short) (headerBounds[1] + 10), (short) width4, (short) TipPanel.getFrameHeight(8)};
        equipRectC = new short[]{(short) (infoBounds[0] - 3),
            (short) (contentRect[1] + contentRect[3] + 3), (short) width4, (short) TipPanel.getFrameHeight(8)};

        // Removing the old list first stops rows from adding up when layout runs again.
        ListManager.removeList(equipmentKey);
        int width = infoBounds[0];
        int height = y2 + itemHeight + 1;
        short[] listRect = new short[]{(short) width, (short) height,
            (short) (infoBounds[2] - 15), (short) equipListHeight};
        int itemHeight2;

        // Row height is at least 60, else three lines plus 4; lineHeight 18 gives 54, so 60 is
        // used, and lineHeight 22 gives 66+4 = 70.
        if ((itemHeight2 = 3 * lineHeight2) < 60) {
            itemHeight2 = 60;
        } else {
            itemHeight2 = 3 * lineHeight2;
            itemHeight2 = itemHeight2 + 4;
        }
        ListManager.addList(equipmentKey, listRect);
        int count1 = GameDataStore.getActiveIds().length;

        // The row count is the catalog size plus the number of active ids.
        int equipCount2 = GameDataStore.getCatalogSize() + count1;
        for (int i = 0; i < equipCount2; i++) {
            ListManager.setItemSize(equipmentKey, itemHeight2);
        }
        // Focus value 2 is the list; 0, 1, 3 and 4 are the four buttons drawn at the end of
        // drawEquipment.
        currentTab = 2;

        if (equipHover > equipCount2 - 1) {
            ListManager.selectItem(equipmentKey, equipCount2 - 1);
        } else {
            ListManager.selectItem(equipmentKey, equipHover);
        }
    }

    /**
     * Paints the header, two value rows, the capacity counter, the list rows and four buttons, all
     * from rects set by layoutEquipment.
     */
    private static void drawEquipment() {
        short y = infoBounds[1];
        short x = infoBounds[0];
        int iconWidth = GameScreen2.getTileX(2005, 0);
        int iconHeight = GameScreen2.getTileY(2005, 0);
        int digitHeight = TipPanel.getDigitHeight(5);
        GameScreen2.drawImage(2479, x, y, 0);
        int boxY = y + lineHeight2;
        TipPanel.drawWindow(5, x, boxY, panelX, expandCount);
        // two value rows spread evenly inside the box
        int gap = (expandCount - iconHeight * 2) / 3;
        int rowY = boxY + gap;
        GameScreen2.drawImage(2006, x + 5, boxY + gap, 0);
        // The numbers are centred vertically on their icon row: (iconHeight - digitHeight)/2.
        TipPanel.drawNumber(5, (int) PlayerInfo.getGold(), -1, x + iconWidth + 10, rowY + (iconHeight - digitHeight) / 2, true);
        int rowY2 = rowY + (iconHeight + gap);
        GameScreen2.drawImage(2005, x + 5, rowY2, 0);
        TipPanel.drawNumber(6, (int) PlayerInfo.getBonusPoints(), -1, x + iconWidth + 10, rowY2 + (iconHeight - digitHeight) / 2, true);
        int boxBottom;
        // Centres the title tile in the band of one frame height below the box: (2*boxBottom +
        // frameHeight - iconHeight)/2.
        int titleY = ((boxBottom = boxY + expandCount) + boxBottom + lineHeight - iconHeight) / 2;
        GameScreen2.drawImage(2480, x, titleY, 0);
        short listY = ListManager.getList(equipmentKey)[1];
        short listW = ListManager.getList(equipmentKey)[2];
        short listH = ListManager.getList(equipmentKey)[3];
        int digitUnit = TipPanel.getDigitUnit(5);
        int digitX = x + 5 + GameScreen2.getTileX(2478, 0);
        int digitY = (titleY + titleY + GameScreen2.getTileY(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
        // The counter is glyph 14, the tens digit, the units digit and glyph 15, each placed one
        // digitUnit apart.
        TipPanel.drawDigit(14, 5, digitX, digitY);
        TipPanel.drawNumber(5, GameDataStore.getCatalogSize() / 10, -1, digitX + digitUnit, digitY, true);
        TipPanel.drawNumber(5, GameDataStore.getCatalogSize() % 10, -1, digitX + 2 * digitUnit, digitY, true);
        TipPanel.drawDigit(15, 5, digitX + 3 * digitUnit, digitY);
        if (ListManager.getItemCount(equipmentKey) <= 0) {
            TipPanel.drawWindow(5, x, listY, infoBounds[2], listH);
            // Unlike drawList, this message depends only on active.
            TipPanel.drawOutlinedText(requesting ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList(equipmentKey, x + 5 + listW, listY, listH);
            int rowHeight = ListManager.getList(equipmentKey)[5] / ListManager.getItemCount(equipmentKey) - 3;
            short scrollPos = ListManager.getList(equipmentKey)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x, listY - 3, listW, listH);
            for (int i = 0; i < ListManager.getItemCount(equipmentKey); i++) {
                int rowTop;
                // Draws only rows that are at least partly inside the visible height, as drawList
                // does.
                if ((rowTop = ListManager.getItemOffset(equipmentKey, i)) + rowHeight - scrollPos > 0 && rowTop - scrollPos <= listH) {
                    // Highlighted only when the list has focus and overlayState is 0.
                    boolean selected = ListManager.getSelected(equipmentKey) == i && currentTab == 2 && focusState == 0;
                    TipPanel.drawWindow(5, x, listY + rowTop - scrollPos, listW, rowHeight);
                    // Rows below the stored-id count show stored ids; later rows show active ids
                    // offset by that count.
                    if (i < GameDataStore.getCatalogIds().length) {
                        int index = i;
                        short iconId = 0;
                        // Types 0 to 3 get a default icon; an item icon replaces it whenever
                        // hasImage confirms it.
                        if (GameDataStore.getPower(GameDataStore.getCatalogIds()[index]) == 0) {
                            iconId = 2122;
                        } else if (GameDataStore.getPower(GameDataStore.getCatalogIds()[index]) == 1) {
                            iconId = 2121;
                        } else if (GameDataStore.getPower(GameDataStore.getCatalogIds()[index]) == 2) {
                            iconId = 2124;
                        } else if (GameDataStore.getPower(GameDataStore.getCatalogIds()[index]) == 3) {
                            iconId = 2125;
                        }
                        short customIcon;
                        if (GameScreen2.hasLayer(customIcon = TipPanel.pickFrame(GameDataStore.getCooldown(GameDataStore.getCatalogIds()[index]), 0))) {
                            iconId = customIcon;
                        }
                        int iconW = GameScreen2.getTileX(iconId, 0);
                        int iconH = GameScreen2.getTileY(iconId, 0);
                        if (iconId == -1) {
                            iconW = 48;
                            iconH = 48;
                        }
                        GameScreen2.drawImage(iconId, x + 5, listY + rowTop - scrollPos + (rowHeight - iconH) / 2, 0);
                        long equipId = GameDataStore.getCatalogIds()[index];
                        // Starts with one star and adds one per getStars, so 2 stars give three
                        // characters.
                        String stars = "\u2605";
                        for (int k = 0; k < GameDataStore.getStars(equipId); k++) {
                            stars = stars + "\u2605";
                        }
                        String name = GameDataStore.getName(equipId);
                        if (GameDataStore.getStars(equipId) > 0) {
                            name = name + "+" + GameDataStore.getStars(equipId);
                        }
                        int quality;
                        // Quality is clamped to 0..qualityLevels.length-1, and the colour is then
                        // picked with quality % 4, so it always falls inside the four colours.
                        if ((quality = GameDataStore.getStars(equipId)) < 0) {
                            quality = 0;
                        }
                        if (quality >= GameDataStore.qualityNames.length) {
                            quality = GameDataStore.qualityNames.length - 1;
                        }
                        int[] colors = {14013395, 2342629, 2420745, 16776960};
                        UiDraw.drawText(name + "(" + GameDataStore.getLevel(equipId)
                                + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + (rowHeight - 2 * lineHeight2) / 2, 0, colors[quality % 4]);
                        UiDraw.drawText(LocaleStrings.localize(1813, "di_\u6807\u9898\u54c1\u8d28", null) + ":"
                                + stars + "(" + GameDataStore.getQualityName(equipId) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + lineHeight2 + (rowHeight - 2 * lineHeight2) / 2, 0, colors[quality % 4]);
                    } else {
                        // Active rows have a third line for the owner, so the text block is
                        // centred on three lines instead of two.
                        int index = i - GameDataStore.getCatalogIds().length;
                        short iconId = 0;
                        if (GameDataStore.getPower(GameDataStore.getActiveIds()[index]) == 0) {
                            iconId = 2122;
                        } else if (GameDataStore.getPower(GameDataStore.getActiveIds()[index]) == 1) {
                            iconId = 2121;
                        } else if (GameDataStore.getPower(GameDataStore.getActiveIds()[index]) == 2) {
                            iconId = 2124;
                        } else if (GameDataStore.getPower(GameDataStore.getActiveIds()[index]) == 3) {
                            iconId = 2125;
                        }
                        short customIcon;
                        if (GameScreen2.hasLayer(customIcon = TipPanel.pickFrame(GameDataStore.getCooldown(GameDataStore.getActiveIds()[index]), 0))) {
                            iconId = customIcon;
                        }
                        int iconW = GameScreen2.getTileX(iconId, 0);
                        int iconH = GameScreen2.getTileY(iconId, 0);
                        if (iconId == -1) {
                            iconW = 48;
                            iconH = 48;
                        }
                        GameScreen2.drawImage(iconId, x + 5, listY + rowTop - scrollPos + (rowHeight - iconH) / 2, 0);
                        long equipId = GameDataStore.getActiveIds()[index];
                        String stars = "\u2605";
                        for (int k = 0; k < GameDataStore.getStars(equipId); k++) {
                            stars = stars + "\u2605";
                        }
                        String name = GameDataStore.getName(equipId);
                        if (GameDataStore.getStars(equipId) > 0) {
                            name = name + "+" + GameDataStore.getStars(equipId);
                        }
                        int quality = GameDataStore.getStars(equipId);
                        int ownerId = RecordStore2.indexOf(0, GameDataStore.getKey(equipId));
                        if (quality < 0) {
                            quality = 0;
                        }
                        if (quality >= GameDataStore.qualityNames.length) {
                            quality = GameDataStore.qualityNames.length - 1;
                        }
                        int[] colors = {14013395, 2342629, 2420745, 16776960};
                        UiDraw.drawText(name + "(" + GameDataStore.getLevel(equipId)
                                + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + (rowHeight - 3 * lineHeight2) / 2, 0, colors[quality % 4]);
                        UiDraw.drawText(LocaleStrings.localize(1813, "di_\u6807\u9898\u54c1\u8d28", null) + ":"
                                + stars + "(" + GameDataStore.getQualityName(equipId) + ")", x + 10 + iconW,
                                listY + rowTop - scrollPos + lineHeight2 + (rowHeight - 3 * lineHeight2) / 2, 0, colors[quality % 4]);
                        UiDraw.drawText(LocaleStrings.localize(1814, "di_\u6807\u9898\u88c5\u5907\u5c06\u9886", null)
                                + RecordStore2.getName(0, ownerId), x + 10 + iconW, listY + rowTop - scrollPos + 2 * lineHeight2 + (rowHeight - 3 * lineHeight2) / 2,
                                0, colors[quality % 4]);
                    }
                    if (selected) {
                        TipPanel.drawWindow(3, x - 2, listY + rowTop - 3 - scrollPos, listW + 4, rowHeight + 6);
                    }
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Each button is highlighted when equipTab matches it and overlayState is 0.
        TipPanel.drawIconPanel(equipRectA[0], equipRectA[1], 8, equipRectA[2], 2557, currentTab == 0 && focusState == 0);
        TipPanel.drawIconPanel(equipRectB[0], equipRectB[1], 8, equipRectB[2], 2648, currentTab == 1 && focusState == 0);
        TipPanel.drawIconPanel(buttonRectBag[0], buttonRectBag[1], 8, buttonRectBag[2], 2887, currentTab == 3 && focusState == 0);
        TipPanel.drawIconPanel(equipRectC[0], equipRectC[1], 8, equipRectC[2], 2655, currentTab == 4 && focusState == 0);
    }

    /**
     * Acts on the focused control: tabs 0, 1 and 4 open sub-panels, tab 2 shows the selected
     * item's detail text, and tab 3 asks to confirm growing the bag.
     */
    private static void handleEquipAction() {
        if (currentTab == 0) {
            // Tab 0 opens sub-panel 12 and tab 1 opens sub-panel 0, both under panelState 10 with
            // returnMode 0.
            selectedIndex = 10;
            pendingCommand = 12;
            busyCount = 0;
            initLayout4();
            GameScreen.skipFrame = true;
            return;
        }
        if (currentTab == 1) {
            selectedIndex = 10;
            pendingCommand = 0;
            busyCount = 0;
            initLayout4();
            GameScreen.skipFrame = true;
            return;
        }
        if (currentTab == 2) {
            selectedIndex = 10;
            pendingCommand = 3;
            busy = true;
            String stars = "\u2605";
            long equipId;
            // Maps the list selection to an id the same way the rows are drawn: stored ids first,
            // then active ids.
            if (ListManager.getSelected(equipmentKey) < GameDataStore.getCatalogIds().length) {
                int index = ListManager.getSelected(equipmentKey);
                equipId = GameDataStore.getCatalogIds()[index];
            } else {
                int index = ListManager.getSelected(equipmentKey) - GameDataStore.getCatalogIds().length;
                equipId = GameDataStore.getActiveIds()[index];
            }
            for (int k = 0; k < GameDataStore.getStars(equipId); k++) {
                stars = stars + "\u2605";
            }
            // Fills the placeholders of the localized template with level, effect, base, enhance,
            // stars and quality name.
            String detail = LocaleStrings.localize(1823, "re_\u63d0\u793a\u88c5\u5907\u8bf4\u660e",
                    new String[][]{{"\u6570\u91cf", GameDataStore.getLevel(equipId) + ""},
                    {"\u6548\u679c", GameDataStore.getTotal(equipId) + ""},
                    {"\u57fa\u7840", GameDataStore.getBaseValue(equipId) + ""},
                    {"\u5f3a\u5316", GameDataStore.getBonus(equipId) + ""}, {"\u661f\u503c", stars},
                    {"\u54c1\u8d28\u540d", GameDataStore.getQualityName(equipId)}});
            int ownerId = RecordStore2.indexOf(0, GameDataStore.getKey(equipId));
            // The owner line is added only for rows taken from the active ids.
            if (ListManager.getSelected(equipmentKey) >= GameDataStore.getCatalogIds().length) {
                detail = detail + "\n"
                        + LocaleStrings.localize(1814, "di_\u6807\u9898\u88c5\u5907\u5c06\u9886", null) + RecordStore2.getName(0, ownerId);
            }
            layoutTitledPanel(detail);
            GameScreen.skipFrame = true;
            return;
        }
        if (currentTab == 3) {
            // At a bag size of 100 or more only a message is shown; otherwise panelState 8 with
            // confirmType 5 brings up the confirm prompt.
            if (RecordDatabase.getTypeCode() >= 100) {
                TipPanel.showSureDialog(LocaleStrings.localize(1851, "di_\u63d0\u793a\u80cc\u5305\u5df2\u4e0a\u9650", null));
            } else {
                selectedIndex = 8;
                expandStep = 5;
                String text;
                setOptionPanel(text = LocaleStrings.localize(1852, "di_\u8bf4\u660e\u80cc\u5305\u6269\u5bb9", null), (short) 2887, null, null,
                        (short) 2855, false);
            }
            GameScreen.skipFrame = true;
            return;
        }
        // Like tab 1 but with returnMode 1; a pending action of kind 2 with index 0 also selects
        // the label tab that matches the item's type.
        if (currentTab == 4) {
            selectedIndex = 10;
            pendingCommand = 0;
            busyCount = 1;
            initLayout4();
            GameScreen.skipFrame = true;
            if (equipKind == 2 && equipIndex2 == 0) {
                long equipId;
                if (selectedEquipIndex < GameDataStore.getCatalogIds().length) {
                    equipId = GameDataStore.getCatalogIds()[selectedEquipIndex];
                } else {
                    int index = selectedEquipIndex - GameDataStore.getCatalogIds().length;
                    equipId = GameDataStore.getActiveIds()[index];
                }
                int type = GameDataStore.getPower(equipId);
                TabStrip.setSelectedIndex(equipLabelListKey, type);
            }
        }
    }

    /**
     * Lets other code set the returnMode that the sub-panel switches store.
     */
    static void setReturnMode(int mode) {
        busyCount = mode;
    }

/*
 * Runs an item and equipment panel as a state machine keyed by pendingCommand: initLayout4 builds
 * the tabs, item list and return button for state 0, and update is called once per frame to run
 * whichever state is current. update returns -1 while the panel should stay open and hands back 0
 * or a sub-screen's result when it should close. Confirming an item in state 0 leads to a detail
 * dialog (state 9), GeneralPanel (state 1) or a four-button action panel (state 3). From state 3
 * the flow moves to a general picker (4), a GeneralPanel view (1) or a discard prompt (10). All
 * states share cursor, which indexes bagItems first and then equipItems as one list.
 */

  /**
   * Builds the state 0 screen and is a no-op for state 3; for state 12 it only starts
   * RechargeMenu. Each remove call comes before the matching add, so calling this again replaces
   * the tab, menu and list under listKey instead of adding duplicates.
   */
  static void initLayout4() {
    if (pendingCommand == 0) {
      String listKey = equipLabelListKey;
      String[] labels = new String[] {"up", "page", "down",
          "return"
      };
      int headerHeight = GameScreen2.getTileY(1876, 0);
      // The list area sits 5 pixels inside the panel below the header; for example, a footerY of
      // 300 and a header of 40 give a height of 300 - 40 - 10 = 250.
      buttonBounds = new short[] {(short)(TipPanel.panelX + 5),
          (short)(TipPanel.contentY + headerHeight + 5),
          (short)(TipPanel.panelWidth - 15),
          (short)(TipPanel.footerY - headerHeight - 10)
      };
      TabStrip.removeTab(listKey);
      TabStrip.addTab(listKey, new short[] {(short)TipPanel.panelX,
          (short)TipPanel.contentY,
          (short)TipPanel.panelWidth,
          (short)TipPanel.footerY
      });
      // with busyCount == 1 the last tab is left out
      if (busyCount == 1) {
        for (int tab = 0; tab < buttonRects.length - 1; tab++) {
          TabStrip.addTabItem(listKey, buttonRects[tab], null); }
      } else {
        for (int tab = 0; tab < buttonRects.length; tab++) {
          TabStrip.addTabItem(listKey, buttonRects[tab], null);
        }
      }
      CommandQueue.clearAll();
      MenuManager.removeMenu(listKey, false);
      CommandQueue.addPositionedCommand(labels[3], 8, 2547, 2547, "", buttonHeight);

      // The return button is placed only when addGroup returns 0.
      if (MenuManager.addGroup(listKey) == 0) {
        int left = TipPanel.panelX + 5;
        int top = TipPanel.contentY + TipPanel.footerY - 5 - lineHeight;
        // Splits the width left after four buttons into three gaps; with panelWidth 250 and
        // buttonHeight 50, gap is (240 - 200) / 3 = 13, so the return button starts at left + 189.
        int gap = (TipPanel.panelWidth - 10 - 4 * buttonHeight) / 3;

        // the return button sits in the fourth of four button slots
        MenuManager.addItemAt(listKey, labels[3], left + 3 * (buttonHeight + gap), top);
      }

      ListManager.removeList(listKey);
      // Shrinks the list height by 15 pixels plus one line so the button row at the bottom stays
      // clear of it; 250 with a 20-pixel line gives 215.
      ListManager.addList(listKey, new short[] {buttonBounds[0], buttonBounds[1], buttonBounds[2], (short)(buttonBounds[3] - 5 -
              10 - lineHeight)
      });

      // Makes update reload the list for the selected tab on its first frame.
      equipMode = -1;
    }
    else if (pendingCommand != 3) {
      if (pendingCommand == 12)
        RechargeMenu.start();
    }
  }

  /**
   * Runs one frame of the current state. Returns -1 to keep the panel open and 0 or a sub-screen's
   * result to close it. States that are not handled fall through to -1.
   */
  static int update() {
    switch (pendingCommand) {
      case 0: {
        String listKey = equipLabelListKey;
        int confirmed = 0;
        int actionState = TipPanel.getActionState();
        TabStrip.handleKey(listKey, 3);
        // cursor is read before input is handled, so a confirm this frame acts on the row selected
        // at the start of the frame.
        int selectedTab = TabStrip.getSelectedIndex(listKey);
        cursor = ListManager.getSelected(listKey);

        if (actionState == 0) {
          // Input goes to the list and menu only when the list already shows the selected tab;
          // otherwise this frame just reloads the list.
          if (equipMode == selectedTab) {
            int listResult = ListManager.handleInput(listKey, (currentTab == 0) ? 3 : 2);
            // An empty list hands focus to the menu, so the player is never left on a list with no
            // rows.
            if (ListManager.getItemCount(listKey) == 0 && currentTab == 0) {
              currentTab = 1;
            } else if (listResult == ListManager.getItemCount(listKey) && currentTab == 0) {
              currentTab = 1;
              WindowRegistry.clearInput();
            } else if (listResult <= -100) {
              currentTab = 0;
            } else if (listResult >= 10000) {
              currentTab = 0;
              confirmed = 1;
            } else if (listResult <= -1) {
              currentTab = 1;
            }

            // Read again after list input; the menu is polled only while it is still 0.
            if ((actionState = TipPanel.getActionState()) == 0) {

              if (WindowRegistry.isKeyPressed(1) && MenuManager.getSelected(listKey) == 0) {
                currentTab = 0;
                WindowRegistry.clearInput();
              }

              String selection;
              // A selection ending in "2", or the key test below, confirms with focus on the menu,
              // which makes the confirm block return 0 and close the panel.
              if (!(selection = MenuManager.pollSelection(listKey, (currentTab == 1) ? 3 : 2)).endsWith("2") &&
                  !WindowRegistry.isKeyPressed(262144)) {
                if (selection.endsWith("1")) {
                  currentTab = 1;
                  WindowRegistry.clearInput();
                }
              } else {
                confirmed = 1;
                currentTab = 1;
              }

            }

          } else if (equipMode != selectedTab) {

            equipMode = (byte)selectedTab;
            resetList();

          }
        }

        // Runs on a confirm from input or when the action state is 2. With focus on the list it
        // opens the current item; with focus on the menu it closes the panel.
        if (actionState == 2 || confirmed != 0) {
          if (currentTab == 0) {
            // Items on tab 4 only show a description dialog from iconIds2 and wait in state 9.
            if (4 == equipMode) {
              pendingCommand = 9;
              TipPanel.showDialog(ItemDatabase.getItemDesc(iconIds2[cursor]), 1);
            } else if (busyCount == 1) {
              selectedIndex = 10;
              pendingCommand = 1;
              if (cursor < bagItems.length) {
                GeneralPanel.open(bagItems[cursor], -1, -1L, 2);
                cursor2 = 0;
              } else {
                int slot = cursor - bagItems.length;
                GeneralPanel.open(equipItems[slot], -1, GameDataStore.getKey(equipItems[slot]), 2);
                cursor2 = 1;
              }
              GeneralPanel.setStrongerLevel(1);
              GeneralPanel.toggleStronger(1);
            } else {
              pendingCommand = 3;
              busy = false;
              String stars = "";
              // Localized quality names, compared with the item's quality name to choose from one
              // to four stars; a quality that matches none leaves stars empty. For example, a
              // match on qualityNames[2] gives three stars.
              String[] qualityNames = {
                  LocaleStrings.localize(1214, "di_普通", null), LocaleStrings.localize(1215, "di_良好",
                      null),
                  LocaleStrings.localize(1216, "di_优秀", null), LocaleStrings.localize(1217, "di_卓越",
                      null)
              };
              String info;
              if (cursor < bagItems.length) {
                if (GameDataStore.getQualityName(bagItems[cursor]).equals(qualityNames[0])) {
                  stars = "★";
                } else if (GameDataStore.getQualityName(bagItems[cursor]).equals(qualityNames[1])) {
                  stars = "★★";
                } else if (GameDataStore.getQualityName(bagItems[cursor]).equals(qualityNames[2])) {
                  stars = "★★★";
                } else if (GameDataStore.getQualityName(bagItems[cursor]).equals(qualityNames[3])) {
                  stars = "★★★★";
                }
                // Detail text: a level line, then description plus GameDataStore.text, then the
                // stars followed by the quality name in brackets.
                info = new StringBuffer()
                    .append(LocaleStrings.localize(223, "di_等级",
                        null))
                    .append(": ")
                    .append(LocaleStrings.localize(32, "res_将领等级",
                        new String[][] {
                            {"等级",
                                new StringBuffer()
                                    .append(GameDataStore.getStars(bagItems[cursor]))
                                    .append("").toString()}}))
                    .append("\n")

                    .append(GameDataStore.getDescription(bagItems[cursor]))
                    .append(GameDataStore.text)
                    .append("\n")

                    .append(LocaleStrings.localize(1813, "di_标题品质", null))
                    .append(": ")
                    .append(stars)
                    .append("(")
                    .append(GameDataStore.getQualityName(bagItems[cursor]))
                    .append(")").toString();
              } else {
                int slot = cursor - bagItems.length;
                if (GameDataStore.getQualityName(equipItems[slot]).equals(qualityNames[0])) {
                  stars = "★";
                } else if (GameDataStore.getQualityName(equipItems[slot]).equals(qualityNames[1])) {
                  stars = "★★";
                } else if (GameDataStore.getQualityName(equipItems[slot]).equals(qualityNames[2])) {
                  stars = "★★★";
                } else if (GameDataStore.getQualityName(equipItems[slot]).equals(qualityNames[3])) {
                  stars = "★★★★";
                }
                String header = new StringBuffer()
                    .append(LocaleStrings.localize(223, "di_等级",
                        null))
                    .append(": ")
                    .append(LocaleStrings.localize(32, "res_将领等级",
                        new String[][] {
                            {"等级",
                                new StringBuffer()
                                    .append(GameDataStore.getStars(equipItems[slot]))
                                    .append("").toString()}}))
                    .append("\n")

                    .append(GameDataStore.getDescription(equipItems[slot]))
                    .append(GameDataStore.text)
                    .append("\n")

                    .append(LocaleStrings.localize(1813, "di_标题品质", null))
                    .append(": ")
                    .append(stars)
                    .append("(")
                    .append(GameDataStore.getQualityName(equipItems[slot]))
                    .append(")").toString();

                // equipped items also name the general wearing them
                int ownerIndex = RecordStore2.indexOf(0, GameDataStore.getKey(equipItems[slot]));
                info = new StringBuffer().append(header)
                    .append("\n")
                    .append(LocaleStrings.localize(1814, "di_标题装备将领", null))
                    .append(RecordStore2.getName(0, ownerIndex)).toString();
              }

              // Shows the detail text in the action panel that state 3 runs.
              layoutTitledPanel(info);
              GameScreen.skipFrame = true;
            }
          } else if (currentTab == 1) {
            return 0;
          }
        }

        return -1;
      }
      // Only a 0 from GeneralPanel closes this panel; -1 and any other result leave it open and
      // return -1.
      case 1: {
        int result;
        if ((result = GeneralPanel.runRecruitFrame()) == 0)
          return 0;

        if (result == -1)
          return result;
        break;
      }
      // Action panel for the item chosen in state 0. A tap on a button's area selects it directly,
      // and the two arrow keys cycle through the buttons. active2 is cleared on every frame of
      // this state.
      case 3: {
        active2 = false;
        int confirmed = 0;
        int actionState;
        if ((actionState = TipPanel.getActionState()) == 0) {
          if (WindowRegistry.fillRect(1, equipIdsA[0], equipIdsA[1], equipIdsA[2], equipIdsA[3]) ||
              WindowRegistry.isKeyPressed(131072)) {

            activeButton = 0;
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.fillRect(1, equipIdsB[0], equipIdsB[1], equipIdsB[2], equipIdsB[3])) {
            activeButton = 1;
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.fillRect(1, equipIdsC[0], equipIdsC[1], equipIdsC[2], equipIdsC[3]) ||
              WindowRegistry.isKeyPressed(262144)) {
            activeButton = 2;
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.fillRect(1, equipIdsD[0], equipIdsD[1], equipIdsD[2], equipIdsD[3])) {
            activeButton = 3;
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.isKeyPressed(65536)) {
            confirmed = 1;
            WindowRegistry.clearInput();
          }

          // Without equipDirty, key 1 steps through the buttons as 0, 2, 3, 1 and key 2 steps back
          // as 0, 1, 3, 2. With equipDirty the cycle is only 0, 2, 1, and a highlight left on
          // button 3 does not move.
          if (WindowRegistry.isKeyPressed(1)) {
            if (equipDirty) {
              if (activeButton == 0) {
                activeButton = 2;
              } else if (activeButton == 1) {
                activeButton = 0;
              } else if (activeButton == 2) {
                activeButton = 1;
              }
            } else if (activeButton == 0) {
              activeButton = 2;
            } else if (activeButton == 1) {
              activeButton = 0;
            } else if (activeButton == 2) {
              activeButton = 3;
            } else if (activeButton == 3) {
              activeButton = 1;
            }
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.isKeyPressed(2)) {
            if (equipDirty) {
              if (activeButton == 0) {
                activeButton = 1;
              } else if (activeButton == 1) {
                activeButton = 2;
              } else if (activeButton == 2) {
                activeButton = 0;
              }
            } else if (activeButton == 0) {
              activeButton = 1;
            } else if (activeButton == 1) {
              activeButton = 3;
            } else if (activeButton == 3) {
              activeButton = 2;
            } else if (activeButton == 2) {
              activeButton = 0;
            }
            WindowRegistry.clearInput();
          }

        }

        if (confirmed != 0 || actionState == 2) {
          // Button 2 goes back to the list, or closes the panel when busy is set.
          if (activeButton == 2) {
            if (busy) {
              return 0;
            }
            pendingCommand = 0;
          } else if (activeButton == 1) {
            pendingCommand = 1;
            if (busy) {
              // Selections past the catalog ids index the active ids; for example, with four
              // catalog ids, selection 6 means getActiveIds()[2].
              if (ListManager.getSelected(equipmentKey) < GameDataStore.getCatalogIds().length) {
                cursor2 = 0;
                GeneralPanel.open(GameDataStore.getCatalogIds()[ListManager.getSelected(equipmentKey)], -1,
                    -1L, 2);
              } else {
                int slot = ListManager.getSelected(equipmentKey) - GameDataStore.getCatalogIds().length;
                cursor2 = 1;
                GeneralPanel.open(GameDataStore.getActiveIds()[slot], -1,
                    GameDataStore.getKey(GameDataStore.getActiveIds()[slot]), 2);

              }

            } else if (cursor < bagItems.length) {
              cursor2 = 0;
              GeneralPanel.open(bagItems[cursor], -1, -1L, 2);
            } else {
              int slot = cursor - bagItems.length;
              GameDataStore.getKey(equipItems[slot]);
              cursor2 = 1;
              GeneralPanel.open(equipItems[slot], -1, GameDataStore.getKey(equipItems[slot]), 2);

            }

            GeneralPanel.setStrongerLevel(1);
            GeneralPanel.toggleStronger(1);
          } else if (activeButton == 0) {
            if (busy) {
              if (ListManager.getSelected(equipmentKey) < GameDataStore.getCatalogIds().length) {
                pendingCommand = 4;
                FiefScreen.setupList(1, 0);
              } else {
                int slot = ListManager.getSelected(equipmentKey) - GameDataStore.getCatalogIds().length;
                // Saves the wearer's index so state 6 can select that general.
                equipIndex = RecordStore2.indexOf(0,
                    GameDataStore.getKey(GameDataStore.getActiveIds()[slot]));

                GeneralPanel.mode2 = 1;
                GeneralPanel.sendGeneralEquip(GameDataStore.getKey(GameDataStore.getActiveIds()[slot]),
                    GameDataStore.getActiveIds()[slot], 1);

                TipPanel.showInfoDialog(LocaleStrings.localize(1352, "di_联网卸载装备", null));
              }
            } else if (cursor < bagItems.length) {
              pendingCommand = 4;
              FiefScreen.setupList(1, 0);
            } else {

              int slot = cursor - bagItems.length;

              GeneralPanel.mode2 = 1;
              GeneralPanel.sendGeneralEquip(GameDataStore.getKey(equipItems[slot]), equipItems[slot], 1);

              TipPanel.showInfoDialog(LocaleStrings.localize(1352, "di_联网卸载装备", null));
            }
          } else if (activeButton == 3) {
            int listIndex = 0;
            long itemId;
            if (busy) {
              if (ListManager.getSelected(equipmentKey) < GameDataStore.getCatalogIds().length) {
                listIndex = ListManager.getSelected(equipmentKey);
                itemId = GameDataStore.getCatalogIds()[listIndex];
              } else {
                int slot = ListManager.getSelected(equipmentKey) -
                    GameDataStore.getCatalogIds().length;
                itemId = GameDataStore.getActiveIds()[slot];

              }

              equipHover = listIndex;
            } else {
              if (cursor < bagItems.length) {
                itemId = bagItems[cursor];
              } else {
                int slot = cursor - bagItems.length;
                itemId = equipItems[slot];
              }

              equipHover = ListManager.getSelected(equipLabelListKey);

            }

            pendingCommand = 10;
            showDiscardPrompt(1, itemId, 1, -1L);
          }

        }

        return -1;
      }
      // Passes through any FiefScreen result other than 1; a 1 means a general was chosen.
      case 4: {
        int processResult;
        if ((processResult = FiefScreen.processInput()) != 1)
          return processResult;
        int selected = FiefScreen.getSelectedRow();
        long generalId = FiefScreen.amountSlots[selected];
        int generalIndex;
        // The index is kept in counter2 for state 6.
        counter2 = generalIndex = RecordStore2.indexOf(0, generalId);
        int state;
        // Only a general in state 0 can be sent the equip request, which uses flag 0. The panel
        // then closes with 0.
        if ((state = RecordStore2.getState(0, generalIndex)) == 0) {
          GeneralPanel.mode2 = 1;
          if (busy) {
            if (ListManager.getSelected(equipmentKey) < GameDataStore.getCatalogIds().length) {
              GeneralPanel.mode2 = 1;
              TipPanel.showInfoDialog(LocaleStrings.localize(1836, "di_提示装备中",
                  null));

              GeneralPanel.sendGeneralEquip(generalId,
                  GameDataStore.getCatalogIds()[ListManager.getSelected(equipmentKey)], 0);

            } else {
              int slot = ListManager.getSelected(equipmentKey) - GameDataStore.getCatalogIds().length;

              GeneralPanel.mode2 = 1;
              TipPanel.showInfoDialog(LocaleStrings.localize(1836, "di_提示装备中",
                  null));

              GeneralPanel.sendGeneralEquip(generalId,
                  GameDataStore.getCatalogIds()[slot], 0);

            }

          } else if (cursor < bagItems.length) {
            GeneralPanel.mode2 = 1;
            TipPanel.showInfoDialog(LocaleStrings.localize(1836, "di_提示装备中", null));

            GeneralPanel.sendGeneralEquip(generalId, bagItems[cursor], 0);
          } else {
            int slot = cursor - bagItems.length;
            GeneralPanel.mode2 = 1;
            TipPanel.showInfoDialog(LocaleStrings.localize(1836, "di_提示装备中", null));

            GeneralPanel.sendGeneralEquip(generalId, equipItems[slot], 0);
          }

          return 0;
        }
        // the general's current state keeps them from equipping
        if (state == 3) {

          TipPanel
              .showSureDialog(LocaleStrings.localize(1837, "di_提示俘将装备", null));
        } else if (state == 6) {

          TipPanel
              .showSureDialog(LocaleStrings.localize(1838, "di_提示作战不装备", null));
        } else if (state == 5) {

          TipPanel
              .showSureDialog(LocaleStrings.localize(1839, "di_提示修炼不装备", null));
        } else if (state == 1) {

          TipPanel
              .showSureDialog(LocaleStrings.localize(1840, "di_提示出征不装备", null));
        } else if (state == 2) {

          TipPanel
              .showSureDialog(LocaleStrings.localize(1841, "di_提示防守中不装备", null));
        } else {

          TipPanel
              .showSureDialog(LocaleStrings.localize(1842, "di_提示在忙不装备", null));
        }

        // After a refusal the panel stays in state 4 so another general can be chosen.
        break;
      }
      // Two-button prompt. Button 1 closes the panel, and button 0 loads the chosen general into
      // GeneralPanel and moves to state 7.
      case 6: {
        int confirmed = 0;
        int actionState;
        if ((actionState = TipPanel.getActionState()) == 0) {

          if (WindowRegistry.fillRect(1, altBounds0[0], altBounds0[1], altBounds0[2], altBounds0[3]) ||
              WindowRegistry.isKeyPressed(131072)) {

            activeButton = 0;
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.fillRect(1, altBounds1[0], altBounds1[1], altBounds1[2], altBounds1[3]) ||
              WindowRegistry.isKeyPressed(262144)) {

            activeButton = 1;
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.isKeyPressed(65536)) {
            confirmed = 1;
            WindowRegistry.clearInput();
          }

          // With only two buttons, both arrow keys just swap the highlight.
          if (WindowRegistry.isKeyPressed(1)) {
            if (activeButton == 0) {
              activeButton = 1;
            } else if (activeButton == 1) {
              activeButton = 0;
            }
            WindowRegistry.clearInput();
          }

          if (WindowRegistry.isKeyPressed(2)) {
            if (activeButton == 0) {
              activeButton = 1;
            } else if (activeButton == 1) {
              activeButton = 0;
            }
            WindowRegistry.clearInput();
          }

        }

        if (confirmed != 0 || actionState == 2) {
          if (activeButton == 1) {
            WindowRegistry.clearInput();
            return 0;
          }
          if (activeButton == 0) {
            // Uses the RecordStore2 index saved by state 4 to fetch the general's key.
            timestamp = RecordStore2.getKey(0, counter2);
            pendingCommand = 7;
            GeneralPanel.pendingAction2 = 2;
            GeneralPanel.setDoState((byte)1);
            GeneralPanel.initLayout2();

            // Picks the general from the removal path when GeneralPanel.counter is 1; otherwise it
            // uses the picker's current row.
            if (GeneralPanel.counter == 1) {

              GeneralPanel.selectedIndex = equipIndex;
            } else {
              GeneralPanel.selectedIndex = FiefScreen.getSelectedRow();
            }
            active = true;
            WindowRegistry.clearInput();
          }

        }

        return -1;
      }
      case 7: {
        int recruitResult;
        // Both branches return the same value, so the recruit frame's result is passed straight
        // back; state 8 does the same with checkTipResult.
        if ((recruitResult = GeneralPanel.runRecruitFrame()) == 0)
          return 0;
        return recruitResult;
      }
      case 8: {
        int tipResult;
        if ((tipResult = TipPanel.checkTipResult()) == 0)
          return 0;
        return tipResult;
      }
      case 9:
        // The description dialog from tab 4 returns to the list once checkTipResult gives 0; until
        // then the panel stays open.
        if (TipPanel.checkTipResult() == 0)
          pendingCommand = 0;
        break;

      case 10:
        return discardItem();

      case 12:
        return RechargeMenu.update();
    }

    return -1;
  }

/*
 * Draws and drives a scrollable item list and the panels that open from it, all through static
 * state shared between methods. drawEquipmentList is a pure paint routine that branches on
 * pendingCommand. Value 0 draws the list from bagItems and equipItems, or from record ids in mode
 * 4. Values 3 and 6 draw an item detail panel and a confirm dialog, and other values hand drawing
 * to other panels. resetList fills the list rows and the item arrays for equipMode.
 * layoutTitledPanel, openConfirmDialog and setOptionPanel compute the button rectangles that the
 * draw methods and pollSelection later read, so they must run before those are used. loadEntries
 * reads a byte stream into parallel cached arrays with deadlines based on elapsed time, and
 * remainingCooldown reads those deadlines back.
 */

    /**
     * Paints one frame and changes no state, so resetList and the layout methods must already have
     * filled the arrays and rectangles indexed here. In mode 0 it clips to the list rectangle,
     * draws only the rows that overlap it and restores the previous clip afterwards.
     */
    static void drawEquipmentList() {
        if (pendingCommand == 0) {
            String listKey = equipLabelListKey;
            // draw background
            TipPanel.drawWindow(
                    6,
                    TipPanel.panelX,
                    TipPanel.contentY,
                    TipPanel.panelWidth,
                    TipPanel.footerY);
            // busyCount picks between two title icons; only the value 1 gives the first.
            if (busyCount == 1) {
                // draw title bar
                TipPanel.drawIconPanel(
                        TipPanel.panelX,
                        TipPanel.panelY,
                        9,
                        TipPanel.panelWidth,
                        3305,
                        false);
            } else {
                // draw title bar
                TipPanel.drawIconPanel(
                        TipPanel.panelX,
                        TipPanel.panelY,
                        9,
                        TipPanel.panelWidth,
                        2648,
                        false);
            }
            // draw tab strip for equipment list
            TabStrip.paintTab(listKey);
            // The menu receives currentTab == 1 as its flag; resetList sets currentTab to 0, which
            // is also the only value that lets the row selection frame appear.
            MenuManager.renderMenu(
                    listKey,
                    currentTab == 1,
                    false);
            // Slots 0 to 3 of the list record are its rectangle, slot 4 is the scroll offset
            // subtracted from every row y, and slot 5 is shared evenly among the rows below.
            short left = ListManager.getList(listKey)[0];
            short top = ListManager.getList(listKey)[1];
            short width = ListManager.getList(listKey)[2];
            short height = ListManager.getList(listKey)[3];
            // draw equipment list
            if (ListManager.getItemCount(listKey) > 0) {
                GameScreen.drawFooter();
                ListManager.drawList(
                        listKey,
                        left + width,
                        top,
                        height);
                // Slot 5 is split evenly across the rows and 3 pixels are left as a gap: a value
                // of 300 over 5 items gives 300/5-3 = 57 per row. The count is not zero here
                // because this branch is only entered when there are items.
                int rowHeight = ListManager.getList(listKey)[5] / ListManager.getItemCount(listKey) - 3;
                short scrollOffset = ListManager.getList(listKey)[4];
                // The clip starts 3 pixels above top so the selection frame, which reaches 3
                // pixels above a row, is not cut off on the first row.
                int[] savedClip = UiDraw.getClip();
                UiDraw.setClip(left, top - 3, width, height);

                for (int row = 0; row < ListManager.getItemCount(listKey); row++) {
                    // A row is drawn when its bottom lies below the list top and its top is not
                    // below height. With scroll 100 and row height 57, a row at offset 40 ends at
                    // -3 and is skipped, while one at offset 50 ends at 7 and is drawn.
                    int rowY;
                    // only rows inside the visible area are drawn
                    if ((rowY = ListManager.getItemOffset(listKey, row))
                            + rowHeight - scrollOffset > 0
                            && rowY - scrollOffset <= height) {
                        // if equipment selected
                        int selectedFlag = ListManager.getSelected(listKey) == row && currentTab == 0 ? 1 : 0;
                        // draw background for each equipment
                        TipPanel.drawWindow(
                                5,
                                left,
                                top + rowY - scrollOffset,
                                width,
                                rowHeight);
                        // default icon depends on the list mode
                        short iconId = 0;
                        // Modes 0 to 3 start from a fixed icon per mode, and any other mode starts
                        // from 0. Each branch below replaces that icon with the item's own frame
                        // when that layer exists.
                        if (equipMode == 0) {
                            iconId = 2122;
                        } else if (equipMode == 1) {
                            iconId = 2121;
                        } else if (equipMode == 2) {
                            iconId = 2124;
                        } else if (equipMode == 3) {
                            iconId = 2123;
                        }
                        // Mode 4 rows come from record ids: the name is looked up in ItemDatabase
                        // and the count is read from getRecordCountsByType(4) at the same row
                        // index as iconIds2.
                        if (4 == equipMode) {
                            short iconFrame;
                            if (GameScreen2.hasLayer(
                                    iconFrame = TipPanel.pickFrame(
                                            ItemDatabase.getItemValue(iconIds2[row]), 0))) {
                                iconId = iconFrame;
                            }
                            // get icon size
                            int iconWidth = GameScreen2.getTileX(iconId, 0);
                            int iconHeight = GameScreen2.getTileY(iconId, 0);
                            // if no icon, use default size
                            if (iconId == -1) {
                                iconWidth = 48;
                                iconHeight = 48;
                            }
                            // draw icon for item
                            GameScreen2.drawImage(iconId, left + 5,
                                    top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                    0);
                            // draw item name
                            UiDraw.drawText(
                                    ItemDatabase.getItemName(iconIds2[row]),
                                    left + 10 + iconWidth,
                                    top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                    0,
                                    15204202);
                            // draw item count
                            UiDraw.drawText(
                                    "" + LocaleStrings.localize(1808, "di_标题个数", null)
                                            + RecordDatabase.getRecordCountsByType(4)[row],
                                    left + 10 + iconWidth,
                                    top + rowY - scrollOffset - lineHeight2 + iconHeight,
                                    0,
                                    15204202);
                        } else {
                            // Rows below bagItems.length show bag items, and later rows show
                            // equipItems at row minus bagItems.length: with 3 bag items, row 5
                            // shows equipItems[2].
                            if (row < bagItems.length) {
                                short iconFrame;
                                if (GameScreen2.hasLayer(
                                        iconFrame = TipPanel.pickFrame(
                                                GameDataStore.getCooldown(bagItems[row]),
                                                0))) {
                                    iconId = iconFrame;
                                }
                                // get icon size
                                int iconWidth = GameScreen2.getTileX(iconId, 0);
                                int iconHeight = GameScreen2.getTileY(iconId, 0);
                                // if no icon, use default size
                                if (iconId == -1) {
                                    iconWidth = 48;
                                    iconHeight = 48;
                                }
                                // item name
                                String itemName = GameDataStore.getName(bagItems[row]);
                                // item quality
                                String starText = "★";
                                // The star string always has one star more than the level: level 2
                                // gives three stars, and level 0 or below gives one.
                                for (int starIndex = 0; starIndex < GameDataStore.getLevel(bagItems[row]); starIndex++) {
                                    starText = starText + "★";
                                }
                                // if enhanced, add enhancement number
                                if (GameDataStore.getStars(bagItems[row]) > 0) {
                                    // An enhancement count above 0 is appended as +n, for example
                                    // +3; a count of 0 adds nothing.
                                    itemName +=
                                            "+"
                                                    + GameDataStore.getStars(bagItems[row]);
                                }
                                int qualityIndex;
                                // The level is clamped to 0..qualityNames.length-1 before a colour
                                // is picked. The modulo below then keeps the index inside the
                                // four-colour table even if qualityNames has more entries.
                                if ((qualityIndex = GameDataStore.getLevel(bagItems[row])) < 0) {
                                    qualityIndex = 0;
                                }
                                if (qualityIndex >= GameDataStore.qualityNames.length) {
                                    qualityIndex = GameDataStore.qualityNames.length - 1;
                                }
                                // Text colour for each quality index, cycled with modulo 4.
                                int qualityColors[] = {
                                        14013395,
                                        2342629,
                                        2420745,
                                        16776960
                                };
                                // draw icon for item
                                GameScreen2.drawImage(iconId, left + 5,
                                        top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                        0);
                                // Top line: name and enhancement, then the range value with the
                                // localized level suffix in parentheses, aligned with the icon's
                                // top edge.
                                UiDraw.drawText(
                                        ""
                                                + itemName
                                                + "("
                                                + GameDataStore.getRange(bagItems[row])
                                                + LocaleStrings.localize(1586, "di_级", null) + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                                // draw quality level
                                UiDraw.drawText(
                                        ""
                                                + LocaleStrings.localize(1813, "di_标题品质", null)
                                                + ":"
                                                + starText
                                                + "("
                                                + GameDataStore.getQualityName(bagItems[row])
                                                + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset - lineHeight2 + iconHeight,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                            } else {
                                // Rows for the second group show three text lines centred as a
                                // block: with row height 57 and font height 15, the first line
                                // starts (57-45)/2 = 6 pixels below the row top.
                                int cyIndex = row - bagItems.length;
                                short iconFrame;
                                if (GameScreen2.hasLayer(
                                        iconFrame = TipPanel.pickFrame(
                                                GameDataStore.getCooldown(equipItems[cyIndex]),
                                                0))) {
                                    iconId = iconFrame;
                                }
                                // get icon size
                                int iconWidth = GameScreen2.getTileX(iconId, 0);
                                int iconHeight = GameScreen2.getTileY(iconId, 0);
                                // if no icon, use default size
                                if (iconId == -1) {
                                    iconWidth = 48;
                                    iconHeight = 48;
                                }
                                // item name
                                String itemName = GameDataStore.getName(equipItems[cyIndex]);
                                // item quality
                                String starText = "★";
                                for (int starIndex = 0; starIndex < GameDataStore.getLevel(equipItems[cyIndex]); starIndex++) {
                                    starText = starText + "★";
                                }
                                // if enhanced, add enhancement number
                                if (GameDataStore.getStars(equipItems[cyIndex]) > 0) {
                                    itemName += "+"
                                            + GameDataStore.getStars(equipItems[cyIndex]);
                                }
                                int qualityIndex;
                                if ((qualityIndex = GameDataStore.getLevel(equipItems[cyIndex])) < 0) {
                                    qualityIndex = 0;
                                }
                                if (qualityIndex >= GameDataStore.qualityNames.length) {
                                    qualityIndex = GameDataStore.qualityNames.length - 1;
                                }
                                int qualityColors[] = {
                                        14013395,
                                        2342629,
                                        2420745,
                                        16776960
                                };
                                // draw icon for equipment
                                GameScreen2.drawImage(iconId, left + 5,
                                        top + rowY - scrollOffset + (rowHeight - iconHeight) / 2,
                                        0);
                                // draw item name
                                UiDraw.drawText(
                                        ""
                                                + itemName
                                                + "("
                                                + GameDataStore.getRange(equipItems[cyIndex])
                                                + LocaleStrings.localize(1586, "di_级", null) + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - 3 * lineHeight2)
                                                / 2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                                UiDraw.drawText(
                                        ""
                                                + LocaleStrings.localize(1813, "di_标题品质", null)
                                                + ":"
                                                + starText
                                                + "("
                                                + GameDataStore.getQualityName(equipItems[cyIndex])
                                                + ")",
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - 3 * lineHeight2)
                                                / 2 + lineHeight2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                                // The item key is looked up once, and that result is looked up
                                // again to produce the value shown after the heading localized
                                // under 1814.
                                int gainValue = RecordStore2.indexOf(0, GameDataStore.getKey(equipItems[cyIndex]));
                                UiDraw.drawText(
                                        ""
                                                + LocaleStrings.localize(1814, "di_标题装备将领", null)
                                                + RecordStore2.getName(0, gainValue),
                                        left + 10 + iconWidth,
                                        top + rowY - scrollOffset + (rowHeight - 3 * lineHeight2)
                                                / 2 + 2*lineHeight2,
                                        0,
                                        qualityColors[qualityIndex % qualityColors.length]);
                            }
                        }
                        // draw selected frame if selected
                        if (selectedFlag != 0) {
                            // The selection frame extends 2 pixels past the row on the left and
                            // right and 3 pixels above and below it.
                            TipPanel.drawWindow(
                                    3,
                                    left - 2,
                                    top + rowY - 3 - scrollOffset,
                                    width + 4,
                                    rowHeight + 6);
                        }

                    }
                }
                // Restores the clip saved before the rows, so drawing after this method is not
                // confined to the list.
                UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            } else {
                // With no items, a single empty row box is drawn; its text shows the request
                // message while requesting is set, and the empty-list message otherwise.
                TipPanel.drawWindow(
                        5,
                        left,
                        top,
                        width,
                        height);
                // empty or requesting
                TipPanel.drawOutlinedText(
                        requesting
                                ? LocaleStrings.localize(
                                        53,
                                        "di_联网数据请求",
                                        null)
                                : LocaleStrings.localize(
                                        5,
                                        "di_列表为空",
                                        null),
                        left + 5,
                        top + 10,
                        8321219,
                        0,
                        0);
            }
        } else {
            if (pendingCommand == 1) {
                GeneralPanel.drawGeneralPanel();
            } else if (pendingCommand == 3) {
                // Detail panel: a header with icon 2545, a box showing infoText in the item's
                // quality colour, and the buttons placed by layoutTitledPanel.
                drawHeader((short) 2545);
                int panelX = TipPanel.panelX + 5;
                int panelY = TipPanel.panelY + 10
                        + GameScreen2.getTileY(2545, 0)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
                int flag = 0;
                long itemKey;
                // When busy, the item comes from the equipmentKey selection, split between
                // getPrimaryIds and getActiveIds just as rows are split between bag and equipped
                // items. Otherwise it comes from cursor over bagItems and equipItems.
                if (busy) {
                    if (ListManager.getSelected(equipmentKey)
                            < GameDataStore.getCatalogIds().length) {
                        itemKey = GameDataStore.getCatalogIds()[ListManager.getSelected(equipmentKey)];
                    } else {
                        int index = ListManager.getSelected(equipmentKey) - GameDataStore.getCatalogIds().length;
                        itemKey = GameDataStore.getActiveIds()[index];
                    }
                } else if (cursor < bagItems.length) {
                    itemKey = bagItems[cursor];
                } else {
                    int index = cursor - bagItems.length;
                    itemKey = equipItems[index];
                }
                int level;
                // Clamped the same way as the list colour, then colors[level % 4] picks the info
                // text colour.
                if ((level = GameDataStore.getLevel(itemKey)) < 0) {
                    level = 0;
                }
                if (level >= GameDataStore.qualityNames.length) {
                    level = GameDataStore.qualityNames.length - 1;
                }
                int colors[] = {
                        14013395,
                        2342629,
                        2420745,
                        16776960
                };
                // The box spans the display width minus 10 and both panel margins.
                TipPanel.drawWindow(
                        5,
                        panelX,
                        panelY,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX,
                        TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                                - lineHeight - 8);
                // draw info text
                TipPanel.drawShadowedText(
                        infoText,
                        panelX + 5,
                        panelY + 5,
                        panelX + 5,
                        panelY + 5,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10,
                        ThreadUtil.getScreenHeight() / 2 - 15,
                        colors[level % 4],
                        0);
                // Buttons A and C are always drawn, highlighted when activeButton is 2 and 1
                // respectively.
                TipPanel.drawIconPanel(
                        equipIdsA[0],
                        equipIdsA[1],
                        8,
                        equipIdsA[2],
                        2547,
                        activeButton == 2);
                TipPanel.drawIconPanel(
                        equipIdsC[0],
                        equipIdsC[1],
                        8,
                        equipIdsC[2],
                        2655,
                        activeButton == 1);
                // First-group items get buttons D and B, highlighted at 3 and 0. Second-group
                // items get B with a different icon and no D, matching the zeroed D rectangle set
                // by layoutTitledPanel.
                if (busy) {
                    if (ListManager.getSelected(equipmentKey)
                            < GameDataStore.getCatalogIds().length) {
                        TipPanel.drawIconPanel(
                                equipIdsD[0],
                                equipIdsD[1],
                                8,
                                equipIdsD[2],
                                2865,
                                activeButton == 3);
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                2918,
                                activeButton == 0);
                    } else {
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                3304,
                                activeButton == 0);
                    }
                } else {
                    if (cursor < bagItems.length) {
                        TipPanel.drawIconPanel(
                                equipIdsD[0],
                                equipIdsD[1],
                                8,
                                equipIdsD[2],
                                2865,
                                activeButton == 3);
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                2918,
                                activeButton == 0);
                    } else {
                        TipPanel.drawIconPanel(
                                equipIdsB[0],
                                equipIdsB[1],
                                8,
                                equipIdsB[2],
                                3304,
                                activeButton == 0);
                    }
                }
            } else if (pendingCommand == 4) {
                FiefScreen.draw2();
            } else if (pendingCommand == 6) {
                // Confirm dialog: a header with icon 2933, a box with wrapped infoText, and the
                // two buttons from openConfirmDialog. The right button is highlighted at
                // activeButton 1, the left at 0.
                drawHeader((short) 2933);
                int panelX = TipPanel.panelX + 5;
                int panelY = TipPanel.panelY + 10
                        + GameScreen2.getTileY(2933, 0)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;

                TipPanel.drawWindow(
                        5,
                        panelX,
                        panelY,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX,
                        TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                                - 8 - lineHeight);

                UiDraw.drawText(
                        "",
                        panelX,
                        panelY,
                        0,
                        GameScreen.palette[0]);
                // draw info text
                UiDraw.getWrappedTextBottom(
                        infoText,
                        panelX + 5,
                        panelY + 5,
                        panelX + 5,
                        panelY + 5,
                        ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10,
                        ThreadUtil.getScreenHeight() / 2 - 15);
                TipPanel.drawIconPanel(
                        altBounds1[0],
                        altBounds1[1],
                        8,
                        altBounds1[2],
                        2547,
                        activeButton == 1);
                TipPanel.drawIconPanel(
                        altBounds0[0],
                        altBounds0[1],
                        8,
                        altBounds0[2],
                        2856,
                        activeButton == 0);
            } else if (pendingCommand == 7) {
                GeneralPanel.drawGeneralPanel();
            } else if (pendingCommand == 8) {
                // Modes 8, 9 and 10 all draw the tip panel.
                TipPanel.drawTip();
            } else if (pendingCommand == 9) {
                TipPanel.drawTip();
            } else if (pendingCommand == 10) {
                TipPanel.drawTip();
            } else if (pendingCommand == 12) {
                RechargeMenu.render();
            }
        }
    }

    /**
     * Rebuilds the rows for equipMode. It clears the list and all three id arrays, adds one
     * size-60 row per record id in mode 4, or per bag and equipped item otherwise, then restores
     * the selection and puts focus back on the rows.
     */
    static void resetList() {
        ListManager.removeItems(equipLabelListKey);
        // Because all three arrays are cleared first, mode 4 leaves bagItems and equipItems null,
        // and the other modes leave iconIds2 null.
        bagItems = null;
        iconIds2 = null;
        equipItems = null;
        if (4 == equipMode) {
            if ((iconIds2 = RecordDatabase
                    .getRecordIdsByType(4)) != null) {
                // setItemSize is called once per record id with the same key and size; the loop
                // index is not passed.
                for (int idx = 0; idx < RecordDatabase.getRecordIdsByType(4).length; idx++) {
                    ListManager.setItemSize(
                            equipLabelListKey,
                            60);
                }
            }
        } else {
            bagItems = GameDataStore.getIdsByKind(1, equipMode);
            equipItems = GameDataStore.getIdsByKind(2, equipMode);
            // Rows are added only when bagItems is non-null, and they cover bagItems followed by
            // equipItems.
            if (bagItems != null) {
                for (int idx = 0; idx < bagItems.length + equipItems.length; idx++) {
                    ListManager.setItemSize(
                            equipLabelListKey,
                            60);
                }
            }
        }
        // keep the hovered row within the list
        if (equipHover > GameDataStore.getIdsByKind(1, equipMode).length
                + GameDataStore.getIdsByKind(2, equipMode).length - 1) {
            // The selection is clamped to the last index of the combined kind 1 and kind 2 lists:
            // with 4 and 2 items, an equipHover of 9 selects row 5. With both lists empty, the
            // last index is -1.
            ListManager.selectItem(
                    equipLabelListKey,
                    GameDataStore.getIdsByKind(1, equipMode).length
                    + GameDataStore.getIdsByKind(2, equipMode).length - 1);
        } else {
            ListManager.selectItem(equipLabelListKey, equipHover);
        }
        // Puts focus back on the rows, which drawEquipmentList needs before it draws the selection
        // frame.
        currentTab = 0;
    }

    // lays out the buttons of the item operation panel
    private static void layoutTitledPanel(String text) {
        // Buttons are 40 pixels plus padding on both sides: with margin 5 they are 50 wide and 50
        // high.
        int btnWidth = 40 + 2 * margin;
        int btnHeight = 40 + 2 * margin;
        int frameH = TipPanel.getFrameHeight(8);
        infoText = text;
        // calculates columnar spacing
        int gapX = (TipPanel.panelWidth - 10 - btnWidth * 4) / 3;
        int gapX2 = (TipPanel.panelWidth - 10 - btnWidth * 3) / 2;
        // calculates the ordinate
        int rowY = TipPanel.panelY
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                - GameScreen2.getTileY(2933, 0)
                - 3 - 3;

        // In rowY the tile-height terms cancel, leaving the top of the body window plus its height
        // less 6, so the buttons sit on the body's bottom edge. Button A is placed flush with the
        // right edge less 5.
        equipIdsA = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnHeight - 5, rowY, btnHeight, frameH};
        // Uses the same item split as the detail drawing. First-group items get three left-side
        // buttons spaced by gapX and equipDirty false. Others get two, spaced by gapX2, with D
        // zeroed and equipDirty true.
        if (busy) {
            if (ListManager.getSelected(equipmentKey)
                    < GameDataStore.getCatalogIds().length) {
                equipDirty = false;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX, rowY, btnHeight, frameH};
                equipIdsD = new int[]{TipPanel.panelX + 5 + btnWidth * 2 + gapX * 2, rowY, btnHeight, frameH};
            } else {
                equipDirty = true;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX2, rowY, btnHeight, frameH};
                equipIdsD = new int[]{0, 0, 0, 0};
            }
        } else {
            if (cursor < bagItems.length) {
                equipDirty = false;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX, rowY, btnHeight, frameH};
                equipIdsD = new int[]{TipPanel.panelX + 5 + btnWidth * 2 + gapX * 2, rowY, btnHeight, frameH};
            } else {
                equipDirty = true;
                equipIdsB = new int[]{TipPanel.panelX + 5, rowY, btnHeight, frameH};
                equipIdsC = new int[]{TipPanel.panelX + 5 + btnWidth + gapX2, rowY, btnHeight, frameH};
                equipIdsD = new int[]{0, 0, 0, 0};
            }
        }
        // Every new layout starts with button 0 highlighted.
        activeButton = 0;
    }

    // lays out the two buttons of the confirm dialog
    static void openConfirmDialog(String text) {
        // Stores the dialog text, places the two dialog buttons on the same row as the detail
        // panel buttons and highlights the right one.
        int btnWidth = 40 + 2 * margin;
        int frameH = TipPanel.getFrameHeight(8);
        infoText = text;

        // determine button coordinates
        int rowY = TipPanel.panelY
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                - GameScreen2.getTileY(2933, 0)
                - 6;
        // The right button is flush with the right edge less 5, and the left button starts at
        // panelX+5 and is twice the standard width.
        altBounds1 = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnWidth - 5, rowY, btnWidth, frameH};
        altBounds0 = new int[]{TipPanel.panelX + 10 - 5, rowY, btnWidth * 2, frameH};
        activeButton = 1;
        GameScreen.skipFrame = true;
        active = false;
    }

    // draw title bar and background for the panel
    static void drawHeader(short messageId) {
        // The title bar sits (panelHeight/4 + frame height 9)/2 below panelY, and the body starts
        // one style-9 frame lower and fills the rest of the lower three quarters. With panelHeight
        // 200 and frame height 20, the title is at 35, and the body starts at 55 with height
        // 150-20 = 130.
        TipPanel.drawIconPanel(
                TipPanel.panelX,
                TipPanel.panelY
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                9,
                TipPanel.panelWidth,
                messageId,
                false);
        TipPanel.drawWindow(
                4,
                TipPanel.panelX,
                TipPanel.panelY + TipPanel.getFrameHeight(9)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                TipPanel.panelWidth,
                TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9));
    }

    // draw title bar with a text label and background for the panel
    static void drawHeaderLabel(String text) {
        // Same layout as drawHeader, with a text label in the title bar instead of an icon.
        TipPanel.drawTextPanel(
                TipPanel.panelX,
                TipPanel.panelY
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                9,
                TipPanel.panelWidth,
                text,
                false);
        TipPanel.drawWindow(
                4,
                TipPanel.panelX,
                TipPanel.panelY + TipPanel.getFrameHeight(9)
                        + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9))
                        / 2,
                TipPanel.panelWidth,
                TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9));
    }

    /**
     * Takes the result of pollSelection for name and 3. A trailing 2 is removed, a trailing 1, 3,
     * 4 or 5 keeps the string whole, and any other ending returns the literal no: ab2 becomes ab,
     * ab3 stays ab3 and ab7 gives no.
     */
    private static String stripLevelSuffix(
            String name) {
        String base;
        if ((base = MenuManager.pollSelection(
                name,
                3)).endsWith("2")) {
            return base.substring(
                    0,
                    base.length() - 1);
        }
        if (base.endsWith("1")) {
            return base;
        }
        if (base.endsWith("3")) {
            return base;
        }
        if (base.endsWith("4")) {
            return base;
        }
        if (base.endsWith("5")) {
            return base;
        }
        return "no";
    }

    /**
     * Prepares the two-button option panel that drawOptionPanel paints and pollSelection reads. It
     * stores the body text, the left button icon code and the header icon, and resets both text
     * fields to null. That makes drawOptionPanel use the icon header, and the icon left button
     * when codeA is non-zero.
     */
    static void setOptionPanel(
            String title,
            short codeA,
            String nameB,
            String nameC,
            short icon,
            boolean wide) {

        // The standard button is 40 plus padding and the wide one 60 plus padding: 50 and 70 with
        // margin 5. Here rowY ends 3 pixels lower than in the other layouts.
        int btnWidth = 40 + 2 * margin;
        int wideWidth = 60 + 2 * margin;
        int frameH = TipPanel.getFrameHeight(8);
        // calculates the ordinate
        int rowY = TipPanel.panelY
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                - GameScreen2.getTileY(2933, 0)
                - 3;

        equipNameA = title;
        equipNameB = null;
        equipCodeA = codeA;
        defaultIcon = icon;
        equipNameC = null;
        // right button
        equipCostB = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnWidth - 5, rowY, btnWidth, frameH};
        // left button
        equipCostA = new int[]{TipPanel.panelX + 5, rowY, wide ? wideWidth : btnWidth, frameH};

        // The left button, value 1, is preselected.
        equipTotal = 1;
    }

    /**
     * Returns 0 for the right button, 1 for the left, or -1 while nothing is decided. Input is
     * read only when getActionState is 0. A hit in a button rectangle, or that button's key value
     * (262144 right, 131072 left), selects it; key values 1 and 2 toggle the choice; and 65536
     * confirms. For example, with equipTotal 1, a press of 65536 returns 1.
     */
    static int pollSelection() {
        int result = 0;
        int action;
        if ((action = TipPanel.getActionState()) == 0) {
            // hit right button
            if (!WindowRegistry.fillRect(
                    1,
                    equipCostB[0],
                    equipCostB[1],
                    equipCostB[2],
                    equipCostB[3])
                    && !WindowRegistry.isKeyPressed(
                            262144)) {
                // hit left button
                if (!WindowRegistry.fillRect(
                        1,
                        equipCostA[0],
                        equipCostA[1],
                        equipCostA[2],
                        equipCostA[3])
                        && !WindowRegistry.isKeyPressed(
                                131072)) {
                    // toggle between the two buttons
                    if (WindowRegistry.isKeyPressed(1)) {
                        if (equipTotal == 0) {
                            equipTotal = 1;
                        } else if (equipTotal == 1) {
                            equipTotal = 0;
                        }
                        // Clearing input after the toggle means the key 2 check below cannot
                        // toggle back within the same call.
                        WindowRegistry.clearInput();
                    }
                    if (WindowRegistry.isKeyPressed(2)) {
                        if (equipTotal == 0) {
                            equipTotal = 1;
                        } else if (equipTotal == 1) {
                            equipTotal = 0;
                        }
                        WindowRegistry.clearInput();
                    }
                    // confirm button pressed
                    if (WindowRegistry.isKeyPressed(65536)) {
                        result = 1;
                        WindowRegistry.clearInput();
                    }
                } // hit left button
                else {
                    equipTotal = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                }
            } // hit right button
            else {
                equipTotal = 0;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
            }
        }
        // The choice is reported only when confirm was pressed in this call or the action state is
        // 2. A button hit alone just moves the selection and returns -1.
        if (result == 0 && action != 2) {
            return -1;
        }
        if (equipTotal == 0) {
            return 0;
        }
        if (equipTotal == 1) {
            return 1;
        }
        return -1;
    }

    // draw option panel
    static void drawOptionPanel() {
        // The header shows defaultIcon unless equipNameC holds a text label.
        if (equipNameC == null) {
            drawHeader(
                    defaultIcon);
        } else {
            drawHeaderLabel(equipNameC);
        }
        // get default x coordinate
        int panelX = TipPanel.panelX + 5;
        // get default y coordinate
        int panelY = TipPanel.panelY + 10
                + GameScreen2.getTileY(2933, 0)
                + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
        // draw background
        TipPanel.drawWindow(
                5,
                panelX,
                panelY,
                ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX,
                TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9)
                        - 8 - lineHeight);
        // draw info text
        TipPanel.drawShadowedText(equipNameA,
                panelX + 5,
                panelY + 5,
                panelX + 5,
                panelY + 5,
                ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10,
                ThreadUtil.getScreenHeight() / 2 - 15,
                8321219,
                0);
        // right button, selected when equipTotal == 0
        TipPanel.drawIconPanel(
                equipCostB[0],
                equipCostB[1],
                8,
                equipCostB[2],
                2547,
                equipTotal == 0);
        // left button, selected when equipTotal == 1
        if (equipNameB == null && equipCodeA != 0) {
            // The left button shows the icon code when only equipCodeA is set, and the text when
            // only equipNameB is set. With both or neither set it is not drawn, although
            // pollSelection still reacts to its rectangle.
            TipPanel.drawIconPanel(
                    equipCostA[0],
                    equipCostA[1],
                    8,
                    equipCostA[2],
                    equipCodeA,
                    equipTotal == 1);
        } else if (equipNameB != null && equipCodeA == 0) {
            TipPanel.drawTextPanel(
                    equipCostA[0],
                    equipCostA[1],
                    8,
                    equipCostA[2],
                    equipNameB,
                    equipTotal == 1);
        }
    }

    /**
     * Scans for the first entry whose key matches and whose time is not -1, and returns its
     * deadline minus the current elapsed time: a deadline of 5000 at elapsed 4200 gives 800. A
     * passed deadline returns 0, marks that entry expired (time -1, deadline 0) and sets
     * expiryChanged. No match also returns 0.
     */
    private static long remainingCooldown(
            long key) {
        long left = 0L;
        int index = 0;
        while (index < cachedBounds.length) {
            if (key != cachedBounds[index]
                    || cachedTimes[index] == -1L) {
                ++index;
                continue;
            }
            // expired entries are cleared
            if ((left = cachedIds[index] - GameStateMachine.getElapsed()) < 0L) {
                left = 0L;
                cachedTimes[index] = -1L;
                cachedIds[index] = 0L;
                expiryChanged = true;
            }
            break;
        }
        return left;
    }

    private static void resetServerState() {
        // Queues a packet with id 4416 whose payload is a single zero byte.
        PacketBatch.addPayload((short) 4416, new byte[] { 0 });
    }

    /**
     * Loads the cached entries from resource, then refreshes the role list slots and clears
     * fadeActive, in that order.
     */
    public static void initFromData(String resource) {
        loadEntries(resource);
        updateRoleListSlots();
        fadeActive = false;
    }

    /**
     * Reads two blocks in a fixed order. Block one has a count byte, then per entry a short key, a
     * byte, a UTF name and a long; when that long is not -1, another long follows and becomes a
     * deadline counted from now. Block two has a count byte, then a boolean and a UTF title per
     * entry. The stream must match this order exactly, since nothing marks the field boundaries.
     */
    private static void loadEntries(String resource) {
        long now = GameStateMachine.getElapsed();
        byte count;
        // The count is a signed byte, so a block holds at most 127 entries, and a value above 127
        // reads as negative, which makes the array allocation throw.
        cachedTimes = new long[count = DataReader.readByte2(resource)];
        cachedBounds = new short[count];
        cachedNames = new String[count];
        cachedIds = new long[count];
        cachedBytes = new byte[count];
        for (int idx = 0; idx < count; ++idx) {
            cachedBounds[idx] = DataReader.readShort2(resource);
            cachedBytes[idx] = DataReader.readByte2(resource);
            cachedNames[idx] = DataReader.readUTF2(resource);
            cachedTimes[idx] = DataReader.readLong2(resource);
            // Entries whose time is -1 carry no offset, so their deadline stays 0 and
            // remainingCooldown skips them.
            if (cachedTimes[idx] != -1L) {
                cachedIds[idx] = now + DataReader.readLong2(resource);
            }
        }
        byte count2;
        cachedValid = new boolean[count2 = DataReader.readByte2(resource)];
        cachedTitles = new String[count2];
        // Three localized hints, paired by position with the flags of block two.
        String[] titles = {
                LocaleStrings.localize(245, "di_新手保护", null),
                LocaleStrings.localize(1816, "di_标题王者之师", null),
                LocaleStrings.localize(1807, "di_标题师徒加成", null)
        };
        for (int idx = 0; idx < count2; ++idx) {
            cachedValid[idx] = DataReader.readBoolean2(resource);
            cachedTitles[idx] = DataReader.readUTF2(resource);
        }
        // Counting first sizes the compacted arrays exactly: flags true, false, true give two
        // labels, taken from titles 0 and 2 with hints 0 and 2.
        int activeCount = 0;
        for (int idx2 = 0; idx2 < cachedValid.length; ++idx2) {
            if (cachedValid[idx2]) {
                ++activeCount;
            }
        }
        cachedLabels = new String[activeCount];
        cachedHints = new String[activeCount];
        int outIdx = 0;
        // Copies each flagged title and its hint into the next free slot, so cachedLabels and
        // cachedHints stay parallel and keep the original order.
        for (int idx3 = 0; idx3 < cachedValid.length; ++idx3) {
            if (cachedValid[idx3]) {
                cachedLabels[outIdx] = cachedTitles[idx3];
                cachedHints[outIdx] = titles[idx3];
                ++outIdx;
            }
        }
    }

/*
 * Builds outgoing requests and handles server responses for item use, treasure opening and
 * refreshing, and a base-name prompt. Each sender writes its fields into a named DataReader
 * buffer, takes the bytes, releases the buffer and passes the bytes to PacketBatch with a
 * message code. Each handler reads its fields from the response in a fixed order, and
 * BagData.update consumes its share partway through. The order of read calls must therefore match
 * the response layout. Shared static flags (effectMode, branchMode, bagMode, busy) choose which UI
 * path a response takes.
 */

   /**
    * Fields are written as long, short, then byte, in that order. The buffer is released only
    * after its bytes have been taken.
    */
   public static void sendRoleStatusSet(int roleId, int priority, int index) {
      String action = "reqRoleStatusSet";
      DataReader.createOutput(action);
      DataReader.writeLong(action, (long)roleId);
      DataReader.writeShort(action, (short)priority);
      DataReader.writeByte(action, (byte)index);
      byte[] data = DataReader.toByteArray(action);
      DataReader.closeOutput(action);
      PacketBatch.addPayload((short)4418, data);
   }

   /**
    * Bag data and entries are read before the status is checked, so they are consumed whatever the
    * outcome. Status 0 only clears the loading indicator. Every other code shows a localized
    * message instead.
    */
   public static void showUseResult(String response) {
      String message = "";
      byte success = DataReader.readByte2(response);
      RecordDatabase.loadRecords(response);
      loadEntries(response);
      if (success == 0) {
         TipPanel.setTipVisible(false);
      } else {
         if (success == 1) {
            message = LocaleStrings.localize(905, "di_提示道具不足", null);
         } else if (success == 2) {
            message = LocaleStrings.localize(1830, "di_提示开启条件不足", null);
         } else if (success == 4) {
            message = LocaleStrings.localize(1831, "di_提示开启失败", null);
         } else if (success == 5) {
            message = LocaleStrings.localize(1129, "di_联网超时", null);
         } else if (success == -1) {
            message = LocaleStrings.localize(1832, "di_提示没有指定效果", null);
         } else if (success == -2) {
            message = LocaleStrings.localize(1859, "di_提示拥有状态", null);
         }

         TipPanel.showSureDialog(message);
      }

   }

   public static void sendUseItem(int treasureType) {
      String action = "reqUseItem";
      DataReader.createOutput(action);
      DataReader.writeShort(action, (short)treasureType);
      byte[] data = DataReader.toByteArray(action);
      DataReader.closeOutput(action);
      PacketBatch.addPayload((short)4420, data);
   }

   /**
    * Read by onTreasureOpen: mode 0 opens the info panel with the result, and mode 1 only shows
    * the message.
    */
   public static void setEffectMode(int mode) {
      effectMode = mode;
   }

   public static void onTreasureOpen(String response) {
      byte res = 0;
      TipPanel.tipVisible = false;
      // The wait dialog is hidden on arrival, and again for status 0 and -1; the rest of the
      // response is read whatever the status.
      if ((res = DataReader.readByte2(response)) == 0) {
         TipPanel.setTipVisible(false);
      } else if (res == -1) {
         TipPanel.setTipVisible(false);
      }

      String message = DataReader.readUTF2(response);
      RecordDatabase.loadRecords(response);
      // Two values are read in turn: the first sets the first stat and the second sets the second
      // stat.
      PlayerInfo.setGold(DataReader.readLong2(response));
      PlayerInfo.setBonusPoints(DataReader.readLong2(response));
      if (effectMode == 0) {
         loadEntries(response);
         if (!bagMode) {
            lookWidth = ListManager.getSelected("treasureList");
            refreshTreasureList();
         } else {
            layoutTreasurePanel();
         }

         // expandStep and canStart are set before showInfoPanel runs, so the panel opens with them
         // already in place.
         expandStep = 2;
         canStart = false;
         showInfoPanel(message, false);
      } else if (effectMode == 1) {
         TipPanel.showDialog(message, 1);
      }

   }

   public static void onTreasureRefresh(String response) {
      byte res = 0;
      res = DataReader.readByte2(response);
      String message = DataReader.readUTF2(response);
      RecordDatabase.loadRecords(response);
      // With branchMode 0, the treasure list is rebuilt and opened, or the bag panel is laid out
      // when bagMode is set. Any other value rebuilds the equipment view and queues command 6 if
      // busy, otherwise 0.
      if (branchMode == 0) {
         if (!bagMode) {
            lookWidth = ListManager.getSelected("treasureList");
            refreshTreasureList();
            open();
         } else {
            layoutTreasurePanel();
         }
      } else {
         resetList();
         layoutEquipment();
         if (busy) {
            pendingCommand = 6;
         } else {
            pendingCommand = 0;
         }
      }

      // The server message is shown on every branch.
      TipPanel.showSureDialog(message);
   }

   public static void sendTreasureRequest(String response) {
      String msg = DataReader.readUTF2(response);
      RecordDatabase.loadRecords(response);
      TipPanel.tipVisible = false;
      // Step 7 is set before the option panel opens with the message read above.
      expandStep = 7;
      setOptionPanel(msg, (short)3293, null, null, (short)2888, true);
   }

   public static void showBaseNamePrompt(String response) {
      TipPanel.setTipVisible(false);
      // The status byte is kept in confirmStage. Only status 0 carries a base name after the
      // message. That name is stored and posted into city data with the name substituted into the
      // text.
      confirmStage = DataReader.readByte2(response);
      String message = DataReader.readUTF2(response);
      if (confirmStage == 0) {
         String baseName = DataReader.readUTF2(response);
         GameStateLoader.setNameAt(0, baseName);
         ChatPanel.post(0, LocaleStrings.localize(1817, "re_提示基地名", new String[][]{{"基地名", baseName}}));
      }

      TipPanel.showSureDialog(message);
   }
}
