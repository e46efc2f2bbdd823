/*
 * Holds the state of a battle-result panel in static fields shared by all of its methods, so there
 * is only ever one panel state. Layout sizes are computed once, when the class is initialized,
 * from the screen size, the font height and TipPanel metrics. startSession begins a session: it
 * refreshes the palette colours and channel settings, resets state, shows an info dialog and then
 * records the new mode. resetState clears the active flag and the stage, and with the values it
 * assigns it opens page 0 and then marks the panel busy.
 */
package unnamed;

public final class BattleResultPanel {
    /**
     * These layout values are computed once, when the class is initialised. Later changes to
     * screen width, font height or panel size are not reflected here, although the join-button
     * loop reads the screen width again each time.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
  private static int screenH = ThreadUtil.getScreenHeight();
  private static int fontHeight = UiDraw.getFontHeight();
	/**
	 * Starts from TipPanel.panelWidth less 15, but setupGroupPanel overwrites it with bodyWidth -
	 * 15, i.e. 206 for the fixed 221-pixel body.
	 */
	private static int contentWidth = TipPanel.panelWidth - 15;
    /**
     * Set only in openPage(), so layoutEntries() and drawEntries() depend on openPage() having run
     * first.
     */
    private static int contentHeight;
  /**
   * Scales a 5-pixel margin from a 240-pixel-wide screen; the multiplication comes before the
   * integer division, so width 240 gives 5, 480 gives 10 and 320 gives 1600/240 = 6 (truncated).
   */
  private static int margin = 5 * BattleResultPanel.screenWidth / 240;
    /**
     * Horizontal space kept for each join button. The placement loop in state 4 subtracts it, plus
     * 10, from the list's right edge so that every button sits at the same x.
     */
    private static int buttonWidth2 = 40 + 2 * BattleResultPanel.margin;
  /**
   * Same rule as buttonWidth2 with a 60-pixel body, e.g. 60 + 2*5 = 70 on a 240-pixel screen.
   */
  private static int wideButtonWidth = 60 + 2 * BattleResultPanel.margin;
    /**
     * Used twice: it shrinks the info area height in the level chooser, and it is taken out of the
     * row height when centring join buttons vertically in the team list.
     */
    private static int bottomMargin = TipPanel.getFrameHeight(8);
  private static int mode;
  private static int initialIndex = 0;
	/**
	 * Only colors[0] is read here, as the colour for headers, placeholders and the loading text;
	 * it must be assigned before drawGroupPanel runs.
	 */
	private static int colors[];
    /**
     * Set when the group panel is re-entered after a confirm, cancel or member detail, and when
     * the quit command is chosen.
     */
    private static boolean busy2;
  private static boolean pending;
    /**
     * Set by initChests so that drawChests dims the whole screen only on the first draw after each
     * layout.
     */
    private static boolean clearedBg = true;
  private static byte stage = 0;
    /**
     * Top-level selector for `update`: 0 runs the `actionKind` machine, 4 the world states, 1 the
     * group panel and 5 the replay wait. Any other value falls through to the final return of -1.
     */
    private static byte lastStage;
    /**
     * Replay wait sub-state. In 0 and in the default case, playback starts as soon as
     * `SceneController` finishes. In 1 a confirm dialog is open. In 2 playback has started and the
     * code waits for the next tip.
     */
    private static byte replayState = 0;
    /**
     * World-sync sub-state used when `cellKind` is 5: 0 waits for the loader, 2 waits for the
     * data-request tip, 1 waits for the user's continue/leave answer.
     */
    private static byte nextStage = 0;
  private static String bakImageKey = "copyergroupbakimage";
  private static boolean replayStarted;
    /**
     * Set to `true` when state 12 starts a resource download for the selected level. No branch of
     * `update` clears it.
     */
    public static boolean active;
    /**
     * Sub-state for stage 0: 1 loading, 2 level chooser, 3 detail, 4 team creation, 5 reload after
     * creation, 6 purchase, 7 and 13 payment, 8 and 16 shop, 9 strategy list, 10 strategy popup,
     * 11 download, 12 resource record check, 14 join confirm, 15 player info, 17 upgrade prompt,
     * 18 upgrade, 19 revive.
     */
    static byte actionKind;
    /**
     * Revive flow step inside state 19: 1 waits for the tip answer, 2 runs the payment dialog. Any
     * other value keeps the state idle.
     */
    private static byte joinPhase;
  private static short reviveCopyerId;
    /**
     * `true` when the payment dialog was opened from the revive path and `false` when it was
     * opened from the group panel, so later code can tell the two apart.
     */
    private static boolean chestOpened = false;
    /**
     * Page shown by the list: 0 is the chapter list and 1 is the group list; set by openPage().
     */
    private static byte kind;
  private static String unitListKey = "copyunitelist";
    /**
     * 0 means focus is on the list rows, and 1 means focus is on the bottom button row.
     */
    private static int chooseMode;
    /**
     * 30 on the group page to leave room for its title bar, otherwise 0; it moves the list top
     * down and shortens the list by the same amount.
     */
    private static int choiceCol;
    /**
     * Selected chapter row, which indexes every per-chapter array; colIndex holds the group-list
     * selection instead.
     */
    private static int currentIndex;
   /**
    * Index into copyerIds of the copyer whose battle is opened when the difficulty choice is
    * confirmed.
    */
   private static int colIndex;
    /**
     * True while chapter data has been requested; it enables the glass overlay and triggers the
     * deferred layout in handleListInput().
     */
    private static boolean busy;
    /**
     * Group keys for the chooser buttons, the cell row and the scrollable info panel.
     */
    private static String chooseComKey = "copyerchoosecom";
  private static String chooseSelKey = "copyerchoosesel";
  private static String infoPanelKey = "copyerinfopanel";
    /**
     * Which detail-screen menu draws as focused: 0 highlights the selection menu and 2 the command
     * menu.
     */
    private static int chooseFocus;
    /**
     * Vertical unit for the chooser: the row top lies one itemWidth below the header, and cells
     * are centred in two row heights.
     */
    private static int itemWidth = 30;
    /**
     * Index into chapterUnits[currentIndex] of the focused cell. layoutChooseCom and openItemInfo
     * read it; advanceSelection rewrites it.
     */
    private static int selectedIndex;
    /**
     * Width left between the two arrows (listWidth minus 10 and both arrow widths). The scroll
     * methods divide it by the cell pitch.
     */
    private static int listSpace;
  private static int listWidth;
    /**
     * Hit area for the chooser's left arrow, stored as four shorts in the order passed to
     * `WindowRegistry.fillRect(1, ...)`. A `true` result from that call is handled as a tap on the
     * arrow.
     */
    private static short[] leftArrowBounds;
    /**
     * x, y, width, height of the right arrow. Its x is the right limit in the scroll-right and
     * advance tests.
     */
    private static short[] colCells;
    /**
     * Becomes true once the last cell has used its one allowed extra shift. Focus on any other
     * cell clears it.
     */
    private static boolean atRightEnd = false;
    /**
     * x of the cell at selectedIndex at layout time, minus 3, without columnOffset. The scroll
     * tests add columnOffset to it.
     */
    private static int firstItemX;
  private static int selectedItemY;
    /**
     * Horizontal shift, in pixels, applied to every cell. It changes in steps of one cell pitch;
     * negative values move the row left.
     */
    private static int columnOffset;
    /**
     * Compared with the computed info limit in state 2. Only when it is larger does the info panel
     * take part in focus moves between the level list and the buttons.
     */
    private static int infoTextY;
  private static String actionWindowId = "ChooseSelCom";
  private static String actionPanelId = "chooseselinfopanel";
    /**
     * 1 lets the menu buttons take keys; 0 hands keys to the scrollable text panel. It chooses the
     * poll and drag modes.
     */
    private static int actionMenuEnabled = 0;
  private static int actionRowHeight = 30;
    /**
     * Index of the focused action button, read right after each poll and used by the dispatch.
     */
    private static int minX;
    /**
     * Content height of the action panel's text, compared with the panel height to decide whether
     * the text scrolls.
     */
    private static int actionTextY;
  private static String actionDescription = "";
   /**
    * Selects the body of the result panel: 0 or 1 shows target and guide, 2 shows battle
    * statistics and stars, and any other value leaves the body empty.
    */
   private static byte actionMenuType;
  private static String gongluePanelId = "copyergongluelist";
   /**
    * 0 gives the records list focus, so the selected row is highlighted; 1 gives the menu focus.
    */
   private static int strategyFocus;
    /**
     * `true` while the strategy list waits for its names. The first frame that sees
     * `fileNames` non-null clears it and fills the list exactly once.
     */
    private static boolean strategyLoading;
    /**
     * Row of the strategy list read at the start of each state-9 frame. It indexes both
     * `clearTimes` and `fileNames`.
     */
    private static int strategySelected;
  private static short[] createLeftArrowBounds;
  private static short[] createRightArrowBounds;
  private static String createSelectKey = "createselectcom";
  private static String createCopyerListKey = "createcopyerlist";
  private static String createComName = "createcopyercom";
  private static String createJoinKey = "createcopyerjoincom";
   /**
    * Chooses which group-panel menu has focus: 0 the copyer selectors, 1 the join buttons, 2 the
    * bottom command row.
    */
   private static int createFocus;
   /**
    * Index of the copyer shown in the group panel; it also indexes joinRecords, copyerNames,
    * copyerSubtitles and teamSizes.
    */
   private static int createCopyerIndex;
  private static int createComIndex;
    /**
     * Vertical offset of the team list inside the create panel. It feeds the y position of every
     * join button.
     */
    private static int combo;
  private static int createJoinIndex;
    /**
     * Set when a tap on a team row moves focus onto the join buttons. The next confirm with focus
     * 1 only clears it instead of opening team detail, so the tap that selected a row does not
     * also join it.
     */
    private static boolean joinClickConsumed = false;
    /**
     * `true` after a team-list request is sent. While set, a spinner is refreshed and a list
     * result of -1 does not clear input.
     */
    private static boolean createListLoading = false;
  private static String createGroupKey = "creategroupsetcom";
   /**
    * Selected index in the createGroupKey menu: 0 to 3 are exclusive options, 4 toggles on its
    * own, 5 confirms and 6 cancels.
    */
   private static int anchorX;
  private static int anchorY;
    /**
     * The first four entries are overwritten from AccountStore when group set-up opens; the last
     * is always set true.
     */
    private static boolean[] difficultyFlags = {
        false, false, false, false, true
    };
   /**
    * Level derived from the first checked exclusive option: 3, 2, 1 or 0, or 4 when none is
    * checked.
    */
   private static byte cellType;
    /**
     * Screen selector written here: 1 for the option menu, 2 for chest picking, 3 for the reward
     * list, 4 after continue is confirmed.
     */
    private static byte cellKind;
    /**
     * Holds one {x, y, width, height} row per chest, built by initChests. It is used for touch hit
     * tests, the highlight frame and placing chain animations.
     */
    private static short[][] cellGrid;
  private static int pickIndex;
  private static short buttonHeight;
    /**
     * Set in battle modes 4 and 5 for each index in rewardChest. drawRewardList colours those rows
     * and adds a suffix to them.
     */
    private static boolean[] chestPicked = {false, false, false};
  private static byte chestPhase = 0;
  private static long startTime;
  private static String chestMenuName = "winopentrecom";
  private static String chestListName = "winopentrelist";
    /**
     * Tracks focus on the list screen: 1 means the continue button, 0 means the list.
     */
    private static int chestSelIdx;
  private static byte battleState;
  private static boolean hasOpened;
  private static int groupMenuState;
    /**
     * Role values seen here are 3, 4 and 5. Role 3 hides member slot 1 from taps and changes what
     * the return and confirm buttons do. Role 5 sends return and refresh back to the team-creation
     * data.
     */
    private static byte filter;
  private static int rowHeight2;
	/**
	 * Key of the MenuManager group holding the bottom buttons; setupGroupPanel removes and
	 * rebuilds it, and drawGroupPanel renders it.
	 */
	private static String createGroupComKey = "creategroupcom";
  private static String createGroupList = "creategrouplist";
	/**
	 * Which area has focus: 0 the middle column, 1 the left column, 2 the right column, 3 the
	 * button row, where groupComIndex is the selected button index.
	 */
	private static int groupFocus = 0;
  private static int groupComIndex;
    /**
     * Start of the current refresh throttle. Both the create panel and the group panel's refresh
     * store milliseconds here.
     */
    private static long lastRefreshTime;
    /**
     * Seconds timestamp compared against a 20 second interval before the group info is requested
     * again automatically.
     */
    private static long elapsedB;
    /**
     * Latch for the refresh throttle. It is cleared when a refresh is sent and set again once
     * enough time has passed.
     */
    private static boolean refreshAllowed = true;
    /**
     * One-shot switch for the group auto refresh. Firing the request clears it, so each enabling
     * allows only one automatic request.
     */
    private static boolean initialized = false;
	/**
	 * Left column rectangle as {x, y, width, height}; colSprites and rightPanelKeys use the same
	 * layout and share its y, width and height.
	 */
	private static short[] leftPanelKeys;
  private static short[] colSprites;
  private static short[] rightPanelKeys;
  private static int panelWidth;
  private static int lastGroupFocus;
  private static int bodyWidth;
  private static int bodyHeight;
	/**
	 * Left edge of the panel body, centred horizontally in setupGroupPanel.
	 */
	private static int originX;
	/**
	 * Top edge of the panel body, centred vertically; hoverX is this plus the title frame height.
	 */
	private static int cacheSlot;
  private static int hoverX;
	/**
	 * Holds cacheSlot + bodyHeight - hoverX, i.e. the body height left under the title frame; used
	 * to derive contentHeight and the footer height.
	 */
	private static int bottomY;
	/**
	 * Always set to 1 in setupGroupPanel and used as the pixel gap between adjacent columns.
	 */
	private static int focusIndex;
  private static int buttonWidth;
  private static String itemListGroupInfoKey = "itemlistgrounpinfo";
  private static int selectedMember;
  private static String detailComName = "generaldetailcom";
  private static String detailListName = "generaldetaillist";
    /**
     * Index of the page being shown; it indexes groupMembers, groupLevels and the per-page general
     * arrays, and it is reset to 0 whenever it falls out of range.
     */
    private static int detailRow;
    /**
     * Focus owner: 0 is the page selector, 1 the list of generals, 2 the bottom bar.
     */
    private static int selectedKind;
    /**
     * Hit box {x, y, width, height} for the previous-page arrow, built by updateLayout and tested
     * in handleInput.
     */
    private static short[] prevButtonRect;
  private static short[] nextButtonRect;
   /**
    * Value 3 is treated as a failed battle: failure text is shown and no stars or first-clear text
    * are drawn.
    */
   public static byte battleMode;
    /**
     * Previous status code; only checkChanged updates it, so between reading a new code and
     * calling checkChanged it still holds the old one.
     */
    private static byte lastCode;
    /**
     * Starts at -1; setCursorY is the only method that changes it.
     */
    private static short cursorY = -1;
  private static short cursorX;
    /**
     * Read and written only through getState and setState.
     */
    private static byte spawnY;
    /**
     * Decides how onCommand treats a status code: 0, 2 and 3 process it, 1 exits, and any other
     * value ignores it.
     */
    private static byte battleSubState;
    /**
     * Parallel per-chapter arrays share the chapter index; chapterUnits, stageOpen and
     * stageGrades are further indexed by stage.
     */
    private static short[] groupIds;
  private static String[] chapterNames;
  private static short[] costIds;
  private static short[] costs;
  private static short[] groupImageIds;
  private static boolean[] groupOpen;
    /**
     * Level ids per copyer, indexed `[currentIndex][selectedIndex]`. `stageOpen` uses the same
     * shape and gates whether a level may be entered.
     */
    private static short[][] chapterUnits;
  private static boolean[][] stageOpen;
    /**
     * A level of -1 is drawn as zero stars.
     */
    private static byte[][] stageGrades;
    /**
     * Copyer ids for the create panel, indexed by `createCopyerIndex`. A `null` row in
     * `joinRecords` for that index means its team list has not been loaded and must be
     * requested.
     */
    private static short[] copyerIds;
    /**
     * Indexed [slot][team], with slot taken from copyerIds; onTeamList creates the outer arrays
     * on first use.
     */
    private static int[][] joinRecords;
   /**
    * teamSizes, copyerNames and copyerSubtitles are indexed [createCopyerIndex][row] and must have at
    * least as many rows as the group list.
    */
   private static byte[][] teamSizes;
  private static String[][] copyerNames;
  private static String[][] copyerSubtitles;
    /**
     * teamIds, groupMembers, groupLevels and counts2 are parallel per-group arrays, and each one
     * is replaced whenever a successful team list arrives.
     */
    private static long[] teamIds;
    /**
     * `null` while group member data is being fetched. The group panel shows a spinner and refuses
     * member selection until it is filled.
     */
    private static String[] groupMembers;
  private static byte[] groupLevels;
    /**
     * Each per-member table is indexed [group][member], and each inner array's length equals
     * counts2 for that group.
     */
    private static String[][] memberNames;
  private static short[][] frames;
  private static byte[][] memberRanks;
  private static byte[][] memberFlags;
  private static int[][] memberScores;
  private static int[][] counts;
	/**
	 * bitmaps[i][b] is the DataTable index for row b of member i; its icon comes from
	 * TipPanel.pickFrame on that entry.
	 */
	private static byte[][] bitmaps;
	/**
	 * cube[i][b][0] is the number printed beside row b's icon for member i; no other entries are
	 * read here.
	 */
	private static int[][][] cube;
  private static int teamId;
    /**
     * Copy id that onGroupList looks up and places first in copyerIds when battleSubState is 2.
     */
    private static int checksum;
	/**
	 * When non-empty it is shown with the tier range inside parentheses in the title; when empty
	 * only the range is shown.
	 */
	private static String filterName;
	/**
	 * Number of item rows per member; drawGroupPanel copies this many entries from bitmaps and
	 * cube, so those must hold at least as many.
	 */
	private static int[] counts2;
  private static long[] rewardIds;
    /**
     * Parallel to `clearTimes`: row i gives the player name and the replay id. A replay id
     * of -1 means there is no replay to play.
     */
    private static String[] fileNames;
  private static String[] gongluePanelTags;
  private static long[] clearTimes;
  private static long[] endTimes;
  private static long battleId;
  private static byte battleType;
  static short boxHeight;
  static int frameCounter;
  private static boolean connected;
  private static int lives;
  private static int enemyDamage;
  private static long clearTimeMs;
   /**
    * Number of star icons drawn after the rating label.
    */
   private static byte priority;
    /**
     * Prefix of every result-menu description.
     */
    private static String baseDescription = "";
    /**
     * Appended under a localized header to the result text only when firstClear is set and
     * battleMode is not 3.
     */
    private static String firstClearText = "";
  private static boolean firstClear;
    /**
     * Holds the chest indices that gave rewards. Its length chooses which chain animations play.
     */
    private static byte[] rewardChest;
  private static String[] menuEntries2;
    /**
     * Entry id used by the result menu: the retry lookup always uses it, and the caption uses it
     * when chapterUnits is null.
     */
    private static short currentItemId;

  /**
   * Replaces colors with a new one-element array holding GameScreen.palette[0] on every call, then
   * runs CopyerList.loadEnabled and reset before the dialog is shown; mode and the two codes
   * are written only after those calls, and the palette is enabled last.
   */
  public static void startSession(int newMode) {
    colors = new int[]{ GameScreen.palette[0] };
    CopyerList.loadEnabled();
    reset();
    // The dialog text comes from LocaleStrings.localize with id 2170, with the given literal passed as
    // the default.
    TipPanel.showInfoDialog(LocaleStrings.localize(2170, "di_刷新副本", null));
    // values at or below -100 keep the current mode
    if (newMode > -100) {
      // Both codes are set to -1 only when the mode is replaced: startSession(-99) sets them and
      // mode to -99, while startSession(-100) leaves mode and both codes unchanged.
      battleMode = (byte)-1;
      lastCode = (byte)-1;
      int modeCopy = newMode;
      mode = newMode; }
    GameScreen.setEnabled(true); }
  public static int getMode() { return mode; }
  /**
   * Written here and by the replay wait in update; read only by isFlag.
   */
  public static void setFlag(boolean state) { replayStarted = state; }
  public static boolean isFlag() { return replayStarted; }
  /**
   * The byte parameter is not read. With the values assigned in the body, control always takes the
   * actionKind == 1 path: active becomes false, stage and lastStage become 0, page 0 is opened and
   * busy2 is set.
   */
  private static void resetState(byte ignored) {
    active = false;
    stage = (byte)0;
    if (stage == 0) {
      // Copies stage into lastStage before any page is opened, so lastStage already holds 0 while
      // openPage runs.
      lastStage = stage;
      actionKind = (byte)1;
      if (actionKind == 1) {
        openPage((byte)0);
        // busy2 is set only after openPage((byte)0) returns, so any code that openPage runs still
        // sees the previous value of busy2.
        busy2 = true;
      } else if (actionKind == 2) {
        layoutChooseCom() ;
      }
    } else if (stage == 4) {
      lastStage = stage;
      setPhase2((byte)4);
    }
  }

/*
 * Runs one step of a multi-screen panel for copyers and teams and reports whether the whole screen
 * should close: 0 means close, -1 means keep running. `lastStage` picks the top-level mode: 0
 * for the copyer chooser, detail and team-creation flow, 4 for the world view, 1 for the group
 * panel and 5 for waiting on a replay. Inside each mode a state byte (`actionKind`, `cellKind`,
 * `battleState`, `replayState`) selects the sub-screen, and moving between sub-screens means
 * setting that byte and calling the matching init method in the same step. Everything lives in
 * static fields that persist between calls. Loaded data such as `fileNames`,
 * `groupMembers` and `joinRecords` is polled, and `null` means it has not arrived yet.
 */

    /**
     * Returns 0 to close the screen and -1 otherwise. Stage 0 folds every non-zero sub-result into
     * -1. Stages 4 and 1 can also pass through other values returned by `handleActionMenuInput` and
     * `handleInput`.
     */
    public static int update() {
        // A visible tip blocks all other handling: the call only waits for `checkTipResult` to
        // become non-negative, then hides the tip, and no sub-state advances in that call.
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
            }
        } else if (lastStage == 0) {
            int result;
            if (actionKind == 1) {
                int loadResult;
                // In the loading state, a 0 from `handleListInput` is returned and closes the whole
                // screen. Any other value keeps loading, and state changes out of loading happen
                // elsewhere.
                if ((loadResult = handleListInput()) == 0) {
                    result = loadResult;
                } else {
                    result = -1;
                }
            } else if (actionKind == 2) {
                // level chooser: focus 0 = level list, 1 = info panel, 2 = buttons
                boolean confirmed = false;
                // An action state of 0 means this call reads keys and taps. A value of 2, whether
                // it came from `TipPanel` or was set by a menu poll below, is handled as a
                // confirm.
                int actionState = TipPanel.getActionState();
                // Example: panelY 20, image height 30 and itemWidth 30 give infoTop
                // 20+10+30+30+10 = 100. With panelHeight 300, bottomMargin 16 and fontHeight 14,
                // infoLimit = 320-4-16-5-100-60-5-14 = 116, so an `infoTextY` of 117 or more puts
                // the info panel into the focus cycle.
                int infoTop = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;
                int infoLimit = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - infoTop
                        - 2 * itemWidth - 5 - fontHeight;
                int chooseResult;
                // `break inputHandled` skips the rest of input and confirm handling and ends with
                // -1. `break chooseDone` skips that assignment so the 0 set for the back button
                // survives.
                chooseDone: {
                    inputHandled: {
                        if (actionState == 0) {
                            // Arrow taps change the copyer whatever holds focus, and input is
                            // cleared so the same tap is not seen by the menus below.
                            if (WindowRegistry.fillRect(1, leftArrowBounds[0], leftArrowBounds[1],
                                    leftArrowBounds[2], leftArrowBounds[3])) {
                                scrollSelectionLeft();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, colCells[0], colCells[1],
                                    colCells[2], colCells[3])) {
                                scrollSelectionRight();
                                WindowRegistry.clearInput();
                            }
                            // From the level list, key 2 moves to the info panel when it is in the
                            // cycle and to the buttons otherwise. Key 1 at the list is consumed
                            // and does nothing.
                            if (chooseFocus == 0) {
                                if (WindowRegistry.isKeyPressed(2)) {
                                    if (infoTextY > infoLimit) {
                                        chooseFocus = 1;
                                    } else {
                                        chooseFocus = 2;
                                    }
                                    WindowRegistry.clearInput();
                                } else if (WindowRegistry.isKeyPressed(1)) {
                                    WindowRegistry.clearInput();
                                }
                            } else if (chooseFocus == 2 && MenuManager.getSelected(chooseComKey) == 0
                                    && WindowRegistry.isKeyPressed(1)) {
                                if (infoTextY > infoLimit) {
                                    chooseFocus = 1;
                                } else {
                                    chooseFocus = 0;
                                }
                                WindowRegistry.clearInput();
                            }
                            // Keys 4 and 8 always step the copyer and reset focus to the list.
                            // Keys 131072 and 262144 jump to button 0 or button 1 and confirm in
                            // the same call.
                            if (WindowRegistry.isKeyPressed(4)) {
                                chooseFocus = 0;
                                scrollSelectionLeft();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(8)) {
                                chooseFocus = 0;
                                scrollSelectionRight();
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(131072)) {
                                chooseFocus = 2;
                                MenuManager.setSelected(chooseComKey, 0);
                                confirmed = true;
                            } else if (WindowRegistry.isKeyPressed(262144)) {
                                chooseFocus = 2;
                                MenuManager.setSelected(chooseComKey, 1);
                                confirmed = true;
                            }
                            String comResult;
                            // Each widget is polled with mode 3 when focused and mode 2 otherwise.
                            // A result ending in "2" becomes a confirm, and one ending in "1"
                            // moves focus to that widget and ends input handling for this call.
                            if ((comResult = MenuManager.pollSelection(chooseComKey, chooseFocus == 2 ? 3 : 2))
                                    .endsWith("2")) {
                                actionState = 2;
                            } else if (comResult.endsWith("1")) {
                                chooseFocus = 2;
                                break inputHandled;
                            }
                            String selResult = MenuManager.pollSelection(chooseSelKey, chooseFocus == 0 ? 3 : 2);
                            // `selectedIndex` is re-read from the chooser menu every call, even
                            // when another widget has focus, so confirm always uses the menu's
                            // current row.
                            selectedIndex = MenuManager.getSelected(chooseSelKey);
                            if (selResult.endsWith("2")) {
                                actionState = 2;
                            } else if (selResult.endsWith("1")) {
                                chooseFocus = 0;
                                break inputHandled;
                            }
                            // While the info panel has focus its result 2 moves focus to the
                            // buttons and result 1 to the list. Input is cleared every call so
                            // keys do not reach other widgets.
                            int infoResult = ImageCache.handleDrag(infoPanelKey, chooseFocus == 1 ? 3 : 2);
                            if (chooseFocus == 1) {
                                if (infoResult == 2) {
                                    chooseFocus = 2;
                                } else if (infoResult == 1) {
                                    chooseFocus = 0;
                                }
                                WindowRegistry.clearInput();
                            }
                        }
                        // Confirming on the list or on button 0 enters the level only when
                        // `stageOpen` marks it open; a closed level is silently ignored. Button 1
                        // leads to the return below.
                        if (actionState == 2 || confirmed) {
                            if (chooseFocus == 0) {
                                if (stageOpen[currentIndex][selectedIndex]) {
                                    openItemInfo();
                                }
                            } else if (chooseFocus == 2) {
                                if (MenuManager.getSelected(chooseComKey) == 0) {
                                    if (stageOpen[currentIndex][selectedIndex]) {
                                        openItemInfo();
                                    }
                                } else if (MenuManager.getSelected(chooseComKey) == 1) {
                                    chooseResult = 0;
                                    break chooseDone;
                                }
                            }
                        }
                    }
                    chooseResult = -1;
                }
                // Back from the chooser re-enters loading with mode 0. The chooser itself always
                // yields -1 for this call.
                if (chooseResult == 0) {
                    actionKind = 1;
                    openPage((byte) 0);
                }
                result = -1;
            } else if (actionKind == 3) {
                int detailResult;
                // When detail returns 0, the chooser is rebuilt and the earlier level selection is
                // restored on it. Any other detail result becomes -1 at the end of stage 0.
                if ((detailResult = handleActionMenuInput()) != 0) {
                    result = detailResult;
                } else {
                    actionKind = 2;
                    layoutChooseCom();
                    advanceSelection(selectedIndex);
                    result = -1;
                }
            } else if (actionKind == 4) {
                // team creation: focus 0 = copyer selector, 1 = join list, 2 = buttons
                boolean confirmed = false;
                int createResult;
                createDone: {
                    createInputHandled: {
                        int actionState;
                        if ((actionState = TipPanel.getActionState()) == 0) {
                            // Copyer stepping, shared by arrow taps and keys 4/8, stays between 0
                            // and `firstFreeSlot(createSelectKey) - 1`. With slots 0..2 filled and
                            // a first free slot of 3, the index stops at 2.
                            if (WindowRegistry.fillRect(1, createLeftArrowBounds[0], createLeftArrowBounds[1],
                                    createLeftArrowBounds[2], createLeftArrowBounds[3])) {
                                if (createCopyerIndex != 0) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex - 1);
                                    createCopyerIndex--;
                                    // Team lists are cached per copyer: a loaded row is shown
                                    // directly, otherwise the list is cleared, a request is sent
                                    // and the loading flag turns on the spinner.
                                    if (joinRecords != null && joinRecords[createCopyerIndex] != null) {
                                        layoutCreateJoinButtons();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestGroups(copyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.fillRect(1, createRightArrowBounds[0], createRightArrowBounds[1],
                                    createRightArrowBounds[2], createRightArrowBounds[3])) {
                                if (createCopyerIndex != MenuManager.firstFreeSlot(createSelectKey) - 1) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex + 1);
                                    createCopyerIndex++;
                                    if (joinRecords != null && joinRecords[createCopyerIndex] != null) {
                                        layoutCreateJoinButtons();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestGroups(copyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            }
                            // Vertical focus moves. Key 1 on button 0 goes to the last join
                            // button, or to the selector when the list is empty. Key 1 on join row
                            // 0 goes to the selector. Key 2 on the last join row goes to the
                            // buttons. Key 2 on the selector goes to the list, or to the buttons
                            // when it is empty.
                            if (createFocus == 2 && createComIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                                if (ListManager.getItemCount(createCopyerListKey) <= 0) {
                                    createFocus = 0;
                                } else {
                                    createFocus = 1;
                                    MenuManager.setSelected(createJoinKey, MenuManager.firstFreeSlot(createJoinKey) - 1);
                                }
                                WindowRegistry.clearInput();
                            } else if (createFocus == 1 && createJoinIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                                createFocus = 0;
                                WindowRegistry.clearInput();
                            } else if (createFocus == 1
                                    && createJoinIndex == ListManager.getItemCount(createCopyerListKey) - 1
                                    && WindowRegistry.isKeyPressed(2)) {
                                createFocus = 2;
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(2)) {
                                if (ListManager.getItemCount(createCopyerListKey) <= 0) {
                                    createFocus = 2;
                                } else {
                                    createFocus = 1;
                                }
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(1)) {
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(4)) {
                                if (createCopyerIndex != 0) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex - 1);
                                    createCopyerIndex--;
                                    if (joinRecords != null && joinRecords[createCopyerIndex] != null) {
                                        layoutCreateJoinButtons();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestGroups(copyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            } else if (createFocus == 0 && WindowRegistry.isKeyPressed(8)) {
                                if (createCopyerIndex != MenuManager.firstFreeSlot(createSelectKey) - 1) {
                                    MenuManager.setSelected(createSelectKey, createCopyerIndex + 1);
                                    createCopyerIndex++;
                                    if (joinRecords != null && joinRecords[createCopyerIndex] != null) {
                                        layoutCreateJoinButtons();
                                    } else {
                                        ListManager.removeItems(createCopyerListKey);
                                        requestGroups(copyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    }
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(131072)) {
                                createFocus = 2;
                                MenuManager.setSelected(createComName, 0);
                                confirmed = true;
                            } else if (WindowRegistry.isKeyPressed(262144)) {
                                createFocus = 2;
                                MenuManager.setSelected(createComName, 3);
                                confirmed = true;
                            }
                            String selectResult = MenuManager.pollSelection(createSelectKey, createFocus == 0 ? 3 : 2);
                            // The index is taken back from the selector menu after key handling,
                            // so the menu's selection wins over the increments above.
                            createCopyerIndex = MenuManager.getSelected(createSelectKey);
                            if (selectResult.endsWith("2")) {
                                actionState = 2;
                            } else if (selectResult.endsWith("1")) {
                                createFocus = 0;
                                break createInputHandled;
                            }
                            String comResult = MenuManager.pollSelection(createComName, createFocus == 2 ? 3 : 2);
                            createComIndex = MenuManager.getSelected(createComName);
                            if (comResult.endsWith("2")) {
                                actionState = 2;
                            } else if (comResult.endsWith("1")) {
                                createFocus = 2;
                                break createInputHandled;
                            }
                            MenuManager.getSelected(createCopyerListKey);
                            String joinResult = MenuManager.pollSelection(createJoinKey, createFocus == 1 ? 3 : 2);
                            createJoinIndex = MenuManager.getSelected(createJoinKey);
                            if (joinResult.endsWith("2")) {
                                actionState = 2;
                            } else if (joinResult.endsWith("1")) {
                                createFocus = 1;
                                break createInputHandled;
                            }
                            if (ListManager.getItemCount(createCopyerListKey) > 0) {
                                int listResult = ListManager.handleInput(createCopyerListKey, createFocus == 1 ? 3 : 2);
                                ListManager.getSelected(createCopyerListKey);
                                // Row height is the list's element 5 divided by its row count,
                                // minus 3. For example, 150 over 5 rows gives 27.
                                int rowHeight = ListManager.getList(createCopyerListKey)[5]
                                        / ListManager.getItemCount(createCopyerListKey) - 3;
                                short listTop = ListManager.getList(createCopyerListKey)[4];
                                int listWidth = ThreadUtil.getScreenWidth() - 5 - 2 * TipPanel.panelX;
                                int listY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
                                String[] joinButtonKeys = new String[ListManager.getItemCount(createCopyerListKey)];
                                // place one join button beside each listed team
                                for (int row = 0; row < ListManager.getItemCount(createCopyerListKey); row++) {
                                    joinButtonKeys[row] = new StringBuffer().append("createGroupJoin").append(row).toString();
                                    MenuManager.firstFreeSlot(createJoinKey);
                                    MenuManager.setItemPosition(createJoinKey, joinButtonKeys[row],
                                            TipPanel.panelX + 5 + listWidth - buttonWidth2 - 10,
                                            ListManager.getItemOffset(createCopyerListKey, row) - listTop + listY + fontHeight
                                                    + (rowHeight - bottomMargin) / 2 + 3 + 2);
                                }
                                // When the list reports its size while focused, nothing happens
                                // here. A result of -100 or below marks a tap on a row: focus
                                // moves to the matching join button and the tap is flagged as
                                // consumed. Results of 10000 and above, or -1 while no list is
                                // loading, only clear input.
                                if (listResult != ListManager.getItemCount(createCopyerListKey) || createFocus != 1) {
                                    if (listResult <= -100) {
                                        createFocus = 1;
                                        joinClickConsumed = true;
                                        MenuManager.setSelected(createJoinKey, ListManager.getSelected(createCopyerListKey));
                                        WindowRegistry.clearInput();
                                    } else if (listResult >= 10000) {
                                        WindowRegistry.clearInput();
                                    } else if (listResult == -1 && !createListLoading) {
                                        WindowRegistry.clearInput();
                                    }
                                }
                            }
                        }
                        if (createListLoading) {
                            TipPanel.enableGlass();
                        }
                        // Confirm does nothing while the copyer selector has focus. On the join
                        // list it asks for the chosen team's detail and stays in state 4 with an
                        // info dialog shown.
                        if ((actionState == 2 || confirmed) && createFocus != 0) {
                            if (createFocus == 1) {
                                if (joinClickConsumed) {
                                    joinClickConsumed = false;
                                } else {
                                    actionKind = 4;
                                    TipPanel.showInfoDialog(LocaleStrings.localize(1150,
                                            "di_\u8054\u7f51\u961f\u4f0d\u8be6\u60c5", null));
                                    requestTeamDetail(copyerIds[createCopyerIndex],
                                            joinRecords[createCopyerIndex][createJoinIndex], false);
                                }
                            } else if (createFocus == 2) {
                                if (createComIndex == 0) {
                                    // Refresh throttle of 10 s, kept in milliseconds. If the last refresh was at 1000
                                    // s and it is now 1007 s, 7 < 10 leaves the latch cleared, so
                                    // the too-fast dialog is shown. At 1010 s the request goes
                                    // out.
                                    if (ThreadUtil.currentTimeMillis() - lastRefreshTime >= 10000L) {
                                        refreshAllowed = true;
                                    }
                                    if (refreshAllowed) {
                                        refreshAllowed = false;
                                        lastRefreshTime = ThreadUtil.currentTimeMillis();
                                        ListManager.removeItems(createCopyerListKey);
                                        requestGroups(copyerIds[createCopyerIndex]);
                                        createListLoading = true;
                                    } else {
                                        TipPanel.showSureDialog(LocaleStrings.localize(1844,
                                                "di_\u63d0\u793a\u60a8\u5237\u65b0\u8fc7\u5feb", null));
                                    }
                                } else if (createComIndex == 1) {
                                    // Button 1 shows an info dialog and asks for message 11, the
                                    // team page's; its reply shows it under actionKind 16.
                                    TipPanel.showInfoDialog(LocaleStrings.localize(53,
                                            "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                                    GameScreen.sendUseItemRequest((byte) 11);
                                } else if (createComIndex == 2) {
                                    short missingItem;
                                    // Button 2 checks for a missing item first. A non-negative id
                                    // names the lacking item in a dialog, with a fixed fallback
                                    // label when its name is empty. Only when nothing is missing
                                    // does it reload with mode 1.
                                    if ((missingItem = findOpenStage(copyerIds[createCopyerIndex])) >= 0) {
                                        String itemName = ItemData.getName(missingItem);
                                        if (ItemData.getName(missingItem).equals("")) {
                                            itemName = "\u9053\u5177";
                                        }
                                        TipPanel.showSureDialog(LocaleStrings.localize(1151,
                                                "re_\u63d0\u793a\u9053\u5177\u4e0d\u8db3",
                                                new String[][]{{"\u9053\u5177\u540d", itemName}}));
                                    } else {
                                        actionKind = 5;
                                        openPage((byte) 1);
                                    }
                                } else if (createComIndex == 3) {
                                    // Button 3 leaves the create panel for the detail state
                                    // through `createResult` 0.
                                    createResult = 0;
                                    break createDone;
                                }
                            }
                        }
                    }
                    createResult = -1;
                }
                if (createResult != 0) {
                    result = createResult;
                } else {
                    actionKind = 3;
                    buildActionMenu();
                    result = -1;
                }
            } else if (actionKind == 5) {
                int loadResult;
                // After the reload that follows creation, a 0 from `handleListInput` returns to the
                // create panel. Other non-zero results end as -1 because stage 0 only returns 0.
                if ((loadResult = handleListInput()) != 0) {
                    result = loadResult;
                } else {
                    actionKind = 4;
                    initCreatePanel();
                    result = -1;
                }
            } else if (actionKind == 6) {
                int purchaseResult;
                // When the purchase finishes with 0, the create data is reloaded through state 5
                // rather than returning to the panel directly.
                if ((purchaseResult = processDifficultyInput()) != 0) {
                    result = purchaseResult;
                } else {
                    actionKind = 5;
                    openPage((byte) 1);
                    result = -1;
                }
            } else if (actionKind == 7) {
                int payResult;
                // Payment result 0 goes to detail. -100 closes the whole screen, since 0 is the
                // only result stage 0 returns.
                if ((payResult = ArmyPanel.update()) == 0) {
                    actionKind = 3;
                    buildActionMenu();
                    result = -1;
                } else if (payResult == -100) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else if (actionKind == 8) {
                // States 8 and 16 both wait on the message dialog (GameScreen.showDialog). On 0,
                // state 8 reloads the chooser data and state 16 returns to the create panel.
                if (GameScreen.pollConfirmDialog() == 0) {
                    actionKind = 1;
                    openPage((byte) 0);
                }
                result = -1;
            } else if (actionKind == 16) {
                if (GameScreen.pollConfirmDialog() == 0) {
                    actionKind = 4;
                    initCreatePanel();
                }
                result = -1;
            } else if (actionKind == 9) {
                // strategy list: focus 0 = list, 1 = buttons
                if (fileNames != null && strategyLoading) {
                    strategyLoading = false;
                    layoutGongluePanel();
                }
                String listKey = gongluePanelId;
                boolean confirmed = false;
                int actionState = TipPanel.getActionState();
                // The list row and button selection are read before this call's input, so a
                // confirm acts on the selection from the start of the call.
                strategySelected = ListManager.getSelected(listKey);
                byte comSelected = MenuManager.getSelected(listKey);
                int strategyResult;
                strategyDone: {
                    if (actionState == 0) {
                        if (strategyFocus == 1 && MenuManager.getSelected(listKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                            strategyFocus = 0;
                            WindowRegistry.clearInput();
                        }
                        // Key 262144 moves focus to the last strategy button and ends input
                        // handling without confirming.
                        if (WindowRegistry.isKeyPressed(262144)) {
                            strategyFocus = 1;
                            TipPanel.markActionTime();
                            MenuManager.setSelected(listKey, MenuManager.firstFreeSlot(listKey) - 1);
                            WindowRegistry.clearInput();
                            strategyResult = -1;
                            break strategyDone;
                        }
                        String comResult;
                        if ((comResult = MenuManager.pollSelection(listKey, strategyFocus == 1 ? 3 : 2)).endsWith("2")) {
                            confirmed = true;
                            WindowRegistry.clearInput();
                        } else if (comResult.endsWith("1")) {
                            strategyFocus = 1;
                            WindowRegistry.clearInput();
                            strategyResult = -1;
                            break strategyDone;
                        }
                        // An empty, fully loaded list pushes focus to the buttons. Otherwise a
                        // list result equal to the row count moves focus off the last row to the
                        // buttons, -100 or below refocuses the list, and 10000 or above refocuses
                        // and confirms.
                        if (ListManager.getItemCount(listKey) <= 0 && strategyFocus == 0 && !strategyLoading) {
                            strategyFocus = 1;
                        } else {
                            int listResult;
                            if ((listResult = ListManager.handleInput(listKey, strategyFocus == 0 ? 3 : 2))
                                    == ListManager.getItemCount(listKey) && strategyFocus == 0) {
                                strategyFocus = 1;
                            } else if (listResult <= -100) {
                                strategyFocus = 0;
                            } else if (listResult >= 10000) {
                                strategyFocus = 0;
                                confirmed = true;
                                WindowRegistry.clearInput();
                            }
                        }
                    }
                    if (strategyLoading) {
                        TipPanel.enableGlass();
                    }
                    // Confirm on the list opens the row popup in state 10. Confirm on button 0
                    // returns to detail. Other buttons do nothing.
                    if (actionState == 2 || confirmed) {
                        if (strategyFocus == 0) {
                            actionKind = 10;
                            showStatePopup();
                            strategyResult = -1;
                        } else if (strategyFocus == 1 && comSelected == 0) {
                            strategyResult = 0;
                        } else {
                            strategyResult = -1;
                        }
                    } else {
                        strategyResult = -1;
                    }
                }
                if (strategyResult == 0) {
                    actionKind = 3;
                    buildActionMenu();
                }
                result = -1;
            } else if (actionKind == 10) {
                // The popup is always polled with mode 3 because it has sole focus. Key 262144
                // selects its last entry.
                String popupResult = MenuManager.pollSelection("statepop", 3);
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected("statepop", MenuManager.firstFreeSlot("statepop") - 1);
                    WindowRegistry.clearInput();
                }
                int popupState;
                if (popupResult.endsWith("2")) {
                    String[] popupCommands = {"statebattleback", "checkroleinfo", "statereturn"};
                    String command;
                    // The trailing result digit is stripped and the command is matched by prefix
                    // against the three keys.
                    if ((command = popupResult.substring(0, popupResult.length() - 1)).startsWith(popupCommands[0])) {
                        actionKind = 9;
                        // Replay: a stored -1 shows a no-replay dialog, otherwise playback starts
                        // with mode 4. Either way the code goes back to the strategy list.
                        if (clearTimes[strategySelected] == -1L) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1149,
                                    "di_\u63d0\u793a\u5f55\u50cf\u4e0d\u5728", null));
                        } else {
                            BattleController.startBattle(clearTimes[strategySelected], 4);
                        }
                        popupState = -1;
                    } else if (command.startsWith(popupCommands[1])) {
                        // Role info opens `CityInfoPanel` directly for the player's own name or a
                        // cached name. Any other name is requested by name and handled in state
                        // 15.
                        if (PlayerInfo.getPlayerName().equals(fileNames[strategySelected])) {
                            CityInfoPanel.initLayout();
                            GameStateMachine.setState(42);
                        } else if (checkSuffixMatch(fileNames[strategySelected])) {
                            CityInfoPanel.initLayout();
                            GameStateMachine.setState(42);
                        } else {
                            actionKind = 15;
                            ClanDiscipleManager.sendRoleInfoRequest(-1L, fileNames[strategySelected]);
                            TipPanel.showInfoDialog(LocaleStrings.localize(53,
                                    "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        }
                        popupState = -1;
                    } else if (command.startsWith(popupCommands[2])) {
                        WindowRegistry.clearInput();
                        popupState = 0;
                    } else {
                        popupState = -1;
                    }
                } else {
                    popupState = -1;
                }
                // Only the return command yields 0, which goes back to the list. All popup
                // outcomes give -1 for this call.
                if (popupState != 0) {
                    result = popupState;
                } else {
                    actionKind = 9;
                    result = -1;
                }
            } else if (actionKind == 11) {
                // Download wait: once the loader finishes, the resource flag is recomputed for the
                // selected level and detail is entered.
                SceneController.update();
                if (SceneController.consumeFinished()) {
                    if (ItemData.isAvailable(chapterUnits[currentIndex][selectedIndex])) {
                        actionMenuType = 0;
                    } else {
                        actionMenuType = 1;
                    }
                    buildActionMenu();
                    actionKind = 3;
                }
                result = -1;
            } else if (actionKind == 12) {
                int recordState;
                // Load results 0 to 3 continue. The records are scanned for the selected level's
                // id in column 0, and column 1 holds its flag.
                if ((recordState = CopyerList.pollResourceDownload()) == 0 || recordState == 1 || recordState == 2
                        || recordState == 3) {
                    boolean found = false;
                    int foundIndex = 0;
                    CopyerList.loadRecords();
                    for (int row = 0; row < CopyerList.recordCount; row++) {
                        if (CopyerList.records[row][0] == chapterUnits[currentIndex][selectedIndex]) {
                            found = true;
                            foundIndex = row;
                            break;
                        }
                        found = false;
                    }
                    // A download starts unless the channel id equals the fixed value shown, and
                    // only when the level has no record or its flag is not 1.
                    if (!AppConfig.getChannelId().equals("003")
                            && (!found || CopyerList.records[foundIndex][1] != 1)) {
                        actionKind = 11;
                        TipPanel.enableGlass();
                        short resourceCopyerId = chapterUnits[currentIndex][selectedIndex];
                        int resourceIndex = ItemData.indexOf(resourceCopyerId);
                        // The resource name comes from `ItemData.extras` when the id is
                        // found and the names array exists; otherwise the script name is empty
                        // and the cutscene ends at once. The menu choice starts at -1.
                        SceneController.loadScript(resourceIndex >= 0 && ItemData.extras != null
                                ? ItemData.extras[resourceIndex] : "");
                        active = true;
                        SceneController.setMenuChoice(-1);
                        // The record is saved with flag 1 as the download begins, so a later check
                        // for this level skips the download.
                        CopyerList.updateRecords(chapterUnits[currentIndex][selectedIndex], CopyerList.records, 1,
                                CopyerList.recordCount);
                    } else {
                        // When no download is needed, the resource flag is set from
                        // `CopyerData.hasResource` and detail opens at once.
                        if (ItemData.isAvailable(chapterUnits[currentIndex][selectedIndex])) {
                            actionMenuType = 0;
                        } else {
                            actionMenuType = 1;
                        }
                        buildActionMenu();
                        actionKind = 3;
                    }
                } else if (recordState == 3) {
                    actionKind = 2;
                }
                result = -1;
            } else if (actionKind == 13) {
                int payResult;
                // Payment 0 or -100 both reload the create data with mode 1. Every other result
                // keeps the dialog running.
                if ((payResult = ArmyPanel.update()) != 0 && payResult != -100) {
                    if (payResult == -100) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    actionKind = 5;
                    openPage((byte) 1);
                    result = -1;
                }
            } else if (actionKind == 14) {
                int tipResult;
                // Accepting the join prompt sends the team-join packet (copyer id as a short, team
                // id as an int) and shows an info dialog. Declining returns to state 4 after
                // `buildActionMenu`.
                if ((tipResult = TipPanel.checkTipResult()) == 0) {
                    actionKind = 4;
                    TipPanel.showInfoDialog(LocaleStrings.localize(1132,
                            "di_\u8054\u7f51\u526f\u672c\u52a0\u5165", null));
                    short joinCopyerId = copyerIds[createCopyerIndex];
                    int joinTeamId = joinRecords[createCopyerIndex][createJoinIndex];
                    String packetName = "reqFBJoinTeam";
                    DataReader.createOutput("reqFBJoinTeam");
                    DataReader.writeShort(packetName, joinCopyerId);
                    DataReader.writeInt(packetName, joinTeamId);
                    // The bytes are taken before `release` is called for the same builder name.
                    byte[] packet = DataReader.toByteArray(packetName);
                    DataReader.closeOutput(packetName);
                    PacketBatch.addPayload((short) 6452, packet);
                } else if (tipResult == 1) {
                    actionKind = 4;
                    buildActionMenu();
                }
                result = -1;
            } else if (actionKind == 15) {
                int infoState;
                // Player info result 0, or 1 with `checkResult` 0, returns to the strategy list
                // and refreshes it. Result -1 retries the request.
                if ((infoState = ClanDiscipleManager.getRoleStatus()) == 0) {
                    actionKind = 9;
                    showGongluePanel();
                } else if (infoState == -1) {
                    ClanDiscipleManager.resetRoleStatus();
                } else {
                    if (infoState == 1 && ClanDiscipleManager.handleInput() == 0) {
                        actionKind = 9;
                        showGongluePanel();
                    }
                }
                result = -1;
            } else if (actionKind == 17) {
                int tipResult;
                // Accepting the upgrade prompt gives `UpgradeView` the missing item for the
                // current copyer in mode 1. Declining returns to the create panel.
                if ((tipResult = TipPanel.checkTipResult()) == 0) {
                    FiefScreen.showGoods(findOpenStage(copyerIds[createCopyerIndex]));
                    FiefScreen.setPurchaseMode(1);
                    actionKind = 18;
                } else if (tipResult == 1) {
                    actionKind = 4;
                }
                result = -1;
            } else if (actionKind == 18) {
                int upgradeResult;
                // Upgrade results 0 and 1 return to the create panel through `buildActionMenu`. Others
                // are passed on but end as -1.
                if ((upgradeResult = FiefScreen.updateBuyState()) != 0 && upgradeResult != 1) {
                    result = upgradeResult;
                } else {
                    actionKind = 4;
                    buildActionMenu();
                    result = -1;
                }
            } else if (actionKind == 19) {
                int reviveResult;
                if (joinPhase == 1) {
                    int tipResult;
                    // Accepting the revive prompt either reports a missing item and goes back to
                    // detail, or opens the revive payment for `reviveCopyerId`.
                    if ((tipResult = TipPanel.checkTipResult()) == 0) {
                        short missingItem;
                        if ((missingItem = findOpenStage(reviveCopyerId)) >= 0) {
                            actionKind = 3;
                            buildActionMenu();
                            TipPanel.showSureDialog(LocaleStrings.localize(1151,
                                    "re_\u63d0\u793a\u9053\u5177\u4e0d\u8db3",
                                    new String[][]{{"\u9053\u5177\u540d", ItemData.getName(missingItem)}}));
                        } else {
                            // The current screen is captured as the payment's return image before
                            // the dialog opens.
                            ArmyPanel.selectedId = GameStateLoader.getIdAt(0);
                            joinPhase = 2;
                            chestOpened = true;
                            ArmyPanel.open(null, 14, packValues(reviveCopyerId, 4, 0, -1L),
                                    new StringBuffer().append(LocaleStrings.localize(947, "di_\u526f\u672c", null))
                                            .append("\u300a").append(ItemData.getName(reviveCopyerId))
                                            .append("\u300b").toString());
                        }
                        reviveResult = -1;
                    } else if (tipResult == 1) {
                        reviveResult = 0;
                    } else {
                        reviveResult = -1;
                    }
                } else if (joinPhase == 2) {
                    int payResult;
                    // Revive payment result 0 or -100 ends the flow and returns to detail.
                    if ((payResult = ArmyPanel.update()) == 0 || payResult == -100) {
                        reviveResult = 0;
                    } else if (payResult == -100) {
                        reviveResult = 0;
                    } else {
                        reviveResult = -1;
                    }
                } else {
                    reviveResult = -1;
                }
                if (reviveResult != 0) {
                    result = reviveResult;
                } else {
                    actionKind = 3;
                    buildActionMenu();
                    result = -1;
                }
            } else {
                result = -1;
            }
            // Only a 0 leaves stage 0. Every other sub-result falls through to the final -1.
            if (result == 0) {
                return result;
            }
        } else {
            if (lastStage == 4) {
                int result;
                if (cellKind == 1) {
                    int detailResult;
                    // World detail passes its result straight out of `update`. The world map and
                    // list always give -1.
                    result = (detailResult = handleActionMenuInput()) == 0 ? 0 : detailResult;
                } else if (cellKind == 2) {
                    updateChests();
                    result = -1;
                } else if (cellKind == 3) {
                    updateContinueList();
                    result = -1;
                } else if (cellKind == 4) {
                    int detailResult;
                    // Detail opened from the world list returns to that list on 0.
                    if ((detailResult = handleActionMenuInput()) != 0) {
                        result = detailResult;
                    } else {
                        cellKind = 3;
                        initContinueList();
                        result = -1;
                    }
                } else {
                    if (cellKind == 5) {
                        // Sync 0 waits for the loader, then requests copyer data behind an info
                        // dialog and moves to 2.
                        if (nextStage == 0) {
                            SceneController.update();
                            if (SceneController.consumeFinished()) {
                                nextStage = 2;
                                TipPanel.showInfoDialog(LocaleStrings.localize(1144,
                                        "di_\u8054\u7f51\u526f\u672c\u6570\u636e", null));
                                sendLeave();
                            }
                        } else if (nextStage == 1) {
                            int tipResult;
                            if ((tipResult = TipPanel.checkTipResult()) == 0) {
                                nextStage = 2;
                                TipPanel.showInfoDialog(LocaleStrings.localize(1144,
                                        "di_\u8054\u7f51\u526f\u672c\u6570\u636e", null));
                                sendLeave();
                            } else if (tipResult == 1) {
                                CityMap.enterCityMap();
                                GameStateMachine.setState(6);
                            }
                            TipPanel.tipVisible = false;
                        } else if (nextStage == 2) {
                            // Sync 2 waits for the request tip to finish and then shows the
                            // continue prompt.
                            if (TipPanel.checkTipResult() >= 0) {
                                TipPanel.showDialog(LocaleStrings.localize(1158,
                                        "di_\u63d0\u793a\u4e16\u754c\u7ee7\u7eed", null), 0);
                                nextStage = 1;
                            }
                            TipPanel.tipVisible = false;
                        } else {
                            SceneController.update();
                            if (SceneController.consumeFinished()) {
                                TipPanel.showInfoDialog(LocaleStrings.localize(1144,
                                        "di_\u8054\u7f51\u526f\u672c\u6570\u636e", null));
                                sendLeave();
                            }
                            TipPanel.tipVisible = false;
                        }
                        // The tip is hidden every call so the generic check at the top of `update`
                        // does not consume these dialogs, which this branch reads itself through
                        // `checkTipResult`.
                        TipPanel.setTipVisible(false);
                    }
                    result = -1;
                }
                return result;
            }
            if (lastStage == 1) {
                // Automatic group refresh fires once 20 s have passed since the last group update.
                // For example, an update at 500 s fires at 520 s, provided the refresh is enabled
                // and the status is not 0.
                if (ThreadUtil.currentTimeMillis() / 1000L - elapsedB >= 20L && initialized
                        && battleMode != 0) {
                    initialized = false;
                    reset();
                    battleSubState = 3;
                }
                // Statuses 9, 10 and 11 cause no reaction. A drop to 0 from a known status means
                // the team ended: a dialog appears only after 10 or 11, then the saved team is
                // reloaded or the group is left for game state 69.
                if (battleMode != 9 && battleMode != 10 && battleMode != 11) {
                    if (battleMode == 0 && lastCode != 0 && lastCode != -1) {
                        if (lastCode == 10 || lastCode == 11) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1162,
                                    "di_\u8054\u7f51\u961f\u4f0d\u89e3\u6563", null));
                        }
                        if (checkChanged()) {
                            sendLeave();
                        } else {
                            openPage((byte) 0);
                            GameStateMachine.setState(69);
                        }
                    } else if (battleMode != 1 && battleMode != 2) {
                        // Status 3 resets the group and reloads the saved team. Statuses 4 and 5
                        // switch to world stage 4 with mode 1. Statuses 1 and 2 only refresh the
                        // view.
                        if (battleMode == 3) {
                            sendResultInfo(0);
                            checkChanged();
                        } else if (battleMode == 4 || battleMode == 5) {
                            TipPanel.setTipVisible(false);
                            GameStateMachine.setState(69);
                            lastStage = 4;
                            setPhase2((byte) 1);
                            checkChanged();
                        }
                    } else {
                        sendResultRequest();
                    }
                }
                int result;
                if (battleState == 1) {
                    // The check above clears `initialized` whenever it fires, so this
                    // repeat cannot send a second request in the same call.
                    if (ThreadUtil.currentTimeMillis() / 1000L - elapsedB >= 20L && initialized
                            && battleMode != 0) {
                        initialized = false;
                        reset();
                    }
                    int actionState = TipPanel.getActionState();
                    boolean confirmed = false;
                    // group panel: focus 0..2 = member slots, 3 = buttons
                    groupInput: {
                        if (actionState == 0) {
                            // Member-slot taps take focus without confirming. Slot 1 cannot be
                            // tapped when `filter` is 3.
                            if (filter != 3 && WindowRegistry.fillRect(1, leftPanelKeys[0], leftPanelKeys[1],
                                    leftPanelKeys[2], leftPanelKeys[3])) {
                                groupFocus = 1;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.fillRect(1, colSprites[0], colSprites[1],
                                    colSprites[2], colSprites[3])) {
                                groupFocus = 0;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.fillRect(1, rightPanelKeys[0], rightPanelKeys[1],
                                    rightPanelKeys[2], rightPanelKeys[3])) {
                                groupFocus = 2;
                                TipPanel.markActionTime();
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.isKeyPressed(262144)) {
                                groupFocus = 3;
                                TipPanel.markActionTime();
                                MenuManager.setSelected(createGroupComKey, MenuManager.firstFreeSlot(createGroupComKey) - 1);
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            if (WindowRegistry.isKeyPressed(131072)) {
                                groupFocus = 3;
                                TipPanel.markActionTime();
                                MenuManager.setSelected(createGroupComKey, 0);
                                WindowRegistry.clearInput();
                                break groupInput;
                            }
                            // With keys 4 and 8 the slots step through the order 1, 0, 2 without
                            // wrapping: key 4 moves 0→1 and 2→0, key 8 moves 1→0 and 0→2.
                            if (groupFocus != 1 && groupFocus <= 2 && WindowRegistry.isKeyPressed(4)) {
                                if (groupFocus == 0) {
                                    groupFocus++;
                                } else if (groupFocus == 2) {
                                    groupFocus -= 2;
                                } else {
                                    groupFocus--;
                                }
                                WindowRegistry.clearInput();
                            } else if (groupFocus < 2 && WindowRegistry.isKeyPressed(8)) {
                                if (groupFocus == 0) {
                                    groupFocus = 2;
                                } else if (groupFocus == 1) {
                                    groupFocus = 0;
                                }
                                WindowRegistry.clearInput();
                            } else if (groupFocus != 3 && WindowRegistry.isKeyPressed(2)) {
                                lastGroupFocus = groupFocus;
                                groupFocus = 3;
                                WindowRegistry.clearInput();
                            } else if (groupFocus != 3 && WindowRegistry.isKeyPressed(65536)) {
                                confirmed = true;
                                WindowRegistry.clearInput();
                            } else if (groupFocus == 3 && groupComIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                                groupFocus = lastGroupFocus;
                                WindowRegistry.clearInput();
                            }
                            String comResult = MenuManager.pollSelection(createGroupComKey, groupFocus == 3 ? 3 : 2);
                            groupComIndex = MenuManager.getSelected(createGroupComKey);
                            if (comResult.endsWith("2")) {
                                actionState = 2;
                            } else if (comResult.endsWith("1")) {
                                groupFocus = 3;
                                WindowRegistry.clearInput();
                            }
                            // The group info list always gets focused input while it is active.
                            if (isSmallScreen()) {
                                ListManager.handleInput(itemListGroupInfoKey, 3);
                            }
                        }
                        if (groupMembers == null) {
                            TipPanel.enableGlass();
                        }
                        if (actionState == 2 || confirmed) {
                            // A slot can be opened only when names are loaded and the slot index
                            // is below `memberInfo.length`, treated as -1 when `memberNames` is
                            // `null`. Example: with 2 entries, slot 2 fails, and since focus is
                            // not 3 nothing happens.
                            if (groupFocus != 0 && groupFocus != 1 && groupFocus != 2 || groupMembers == null
                                    || groupFocus >= (memberNames == null ? -1 : memberNames.length)) {
                                if (groupFocus == 3) {
                                    String[] groupCommands = {"creategroup_exp", "creategroup_jiesan",
                                            "creategroup_refresh", "creategroup_open", "creategroup_return",
                                            "creategroup_quit", "creategroup_join"};
                                    // Return: role 3 asks for confirmation in group state 2. Role
                                    // 5 goes back to the create panel in stage 0. Any other role
                                    // returns 0 and closes the screen.
                                    if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[4])) {
                                        if (filter == 3) {
                                            if (filter == 4) {
                                                CityMap.enterCityMap();
                                                GameStateMachine.setState(6);
                                                if (MallPanel.getState() != 1) {
                                                    UiDraw.removeImage(bakImageKey);
                                                }
                                            } else {
                                                battleState = 2;
                                                showMessage((byte) 2, LocaleStrings.localize(1167,
                                                        "di_\u63d0\u793a\u672a\u6d3e\u53c2\u52a0", null));
                                            }
                                        } else {
                                            if (filter != 5) {
                                                return 0;
                                            }
                                            lastStage = 0;
                                            actionKind = 4;
                                            initCreatePanel();
                                        }
                                    } else if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[2])) {
                                        // Group refresh throttle in milliseconds: 1000 ms must
                                        // pass. Clearing `groupMembers` turns on the spinner until
                                        // the reply arrives.
                                        if (ThreadUtil.currentTimeMillis() - lastRefreshTime >= 1000L) {
                                            refreshAllowed = true;
                                        }
                                        if (refreshAllowed) {
                                            refreshAllowed = false;
                                            lastRefreshTime = ThreadUtil.currentTimeMillis();
                                            groupMembers = null;
                                            if (filter == 5) {
                                                requestTeamDetail(copyerIds[createCopyerIndex],
                                                        joinRecords[createCopyerIndex][createJoinIndex], false);
                                            } else {
                                                ListManager.removeItems(createGroupList);
                                                reset();
                                                battleSubState = 3;
                                            }
                                        } else {
                                            TipPanel.showSureDialog(LocaleStrings.localize(1844,
                                                    "di_\u63d0\u793a\u60a8\u5237\u65b0\u8fc7\u5feb", null));
                                        }
                                    } else if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[0])) {
                                        // The payment for the team uses `checksum` and
                                        // `teamId`, and its result is handled in group state 3.
                                        ArmyPanel.selectedId = GameStateLoader.getIdAt(0);
                                        battleState = 3;
                                        chestOpened = false;
                                        ArmyPanel.open(null, 14, packValues((short) checksum, 0, 0, teamId),
                                                new StringBuffer().append("\u526f\u672c\u300a")
                                                        .append(ItemData.getName((short) checksum))
                                                        .append("\u300b").toString());
                                    } else if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[1])) {
                                        // The disband prompt opens with its confirm menu preset to
                                        // entry 1.
                                        showMessage((byte) 2, LocaleStrings.localize(1168,
                                                "di_\u63d0\u793a\u89e3\u6563\u961f\u4f0d", null));
                                        battleState = 2;
                                        MenuManager.setSelected(TipPanel.listId, 1);
                                    } else if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[3])) {
                                        // Opening the copyer only sends the request and shows an
                                        // info dialog; the panel state is unchanged.
                                        sendStartBattle((short) checksum, teamId, false);
                                        TipPanel.showInfoDialog(LocaleStrings.localize(1169,
                                                "di_\u8054\u7f51\u5f00\u542f\u526f\u672c", null));
                                    } else if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[5])) {
                                        busy2 = true;
                                        battleState = 2;
                                        showMessage((byte) 2, LocaleStrings.localize(1170,
                                                "di_\u63d0\u793a\u9000\u51fa\u961f\u4f0d", null));
                                    } else if (MenuManager.getItem(createGroupComKey, groupComIndex).equals(groupCommands[6])) {
                                        ArmyPanel.selectedId = GameStateLoader.getIdAt(0);
                                        battleState = 3;
                                        chestOpened = false;
                                        ArmyPanel.open(null, 14, packValues((short) checksum, 0, 0, teamId),
                                                new StringBuffer().append(LocaleStrings.localize(947, "di_\u526f\u672c", null))
                                                        .append("\u300a").append(ItemData.getName((short) checksum))
                                                        .append("\u300b").toString());
                                    }
                                }
                            } else {
                                // A valid member slot is remembered and its detail opens in group
                                // state 4.
                                selectedMember = groupFocus;
                                battleState = 4;
                                updateLayout();
                            }
                        }
                    }
                    result = -1;
                } else {
                    if (battleState == 2) {
                        int tipResult;
                        if ((tipResult = TipPanel.checkTipResult()) == 0) {
                            // On acceptance, the action depends on role and button index. Role 4
                            // at the second-to-last button leaves the team, role 3 at the last
                            // button goes to the city, and any other non-3 role at the
                            // second-to-last button disbands through the same leave request.
                            if (filter == 4 && groupComIndex == MenuManager.firstFreeSlot(createGroupComKey) - 2) {
                                battleState = 1;
                                sendExitTeam((short) checksum, teamId);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1163,
                                        "di_\u8054\u7f51\u9000\u51fa\u961f\u4f0d", null));
                            } else if (filter == 3 && groupComIndex == MenuManager.firstFreeSlot(createGroupComKey) - 1) {
                                CityMap.enterCityMap();
                                GameStateMachine.setState(6);
                            } else if (filter != 3 && groupComIndex == MenuManager.firstFreeSlot(createGroupComKey) - 2) {
                                battleState = 1;
                                sendExitTeam((short) checksum, teamId);
                                TipPanel.showInfoDialog(LocaleStrings.localize(1164,
                                        "di_\u8054\u7f51\u89e3\u6563\u961f\u4f0d", null));
                            }
                            // The saved background image is dropped after any accepted prompt
                            // unless the shop is in state 1.
                            if (MallPanel.getState() != 1) {
                                UiDraw.removeImage(bakImageKey);
                            }
                        } else if (tipResult == 1) {
                            // Cancelling restores the menu for `groupMenuState` and returns to the
                            // panel.
                            battleState = 1;
                            setupGroupPanel((byte) groupMenuState);
                            busy2 = true;
                        }
                    } else if (battleState == 3) {
                        int payResult;
                        // Payment result 0 or -100 ends the group flow in the create panel of
                        // stage 0.
                        if ((payResult = ArmyPanel.update()) != 0 && payResult != -100) {
                            if (payResult == -100) {
                                return 0;
                            }
                        } else {
                            lastStage = 0;
                            actionKind = 4;
                            initCreatePanel();
                        }
                    } else if (battleState == 4) {
                        int memberResult;
                        // A non-zero member-detail result is returned directly from `update`. On 0
                        // the panel menu is rebuilt.
                        if ((memberResult = handleInput()) != 0) {
                            return memberResult;
                        }
                        battleState = 1;
                        setupGroupPanel((byte) groupMenuState);
                        busy2 = true;
                    } else if (battleState == 5) {
                        int infoState;
                        // Member info fetch: result 0, or 1 with `checkResult` 0, reopens member
                        // detail. Result -1 retries.
                        if ((infoState = ClanDiscipleManager.getRoleStatus()) == 0) {
                            battleState = 4;
                            updateLayout();
                        } else if (infoState == -1) {
                            ClanDiscipleManager.resetRoleStatus();
                        } else {
                            if (infoState == 1 && ClanDiscipleManager.handleInput() == 0) {
                                battleState = 4;
                                updateLayout();
                            }
                        }
                    }
                    result = -1;
                }
                return result;
            }
            if (lastStage == 5) {
                if (replayState == 0) {
                    SceneController.update();
                    if (SceneController.consumeFinished()) {
                        replayState = 2;
                        BattleController.startBattle(battleId, 2);
                        replayStarted = true;
                    }
                } else if (replayState == 1) {
                    int tipResult;
                    if ((tipResult = TipPanel.checkTipResult()) == 0) {
                        replayState = 2;
                        BattleController.startBattle(battleId, 2);
                        replayStarted = true;
                    } else if (tipResult == 1) {
                        CityMap.enterCityMap();
                        GameStateMachine.setState(6);
                    }
                    TipPanel.tipVisible = false;
                } else if (replayState == 2) {
                    if (TipPanel.checkTipResult() >= 0) {
                        // After playback, a tip equal to the localised timeout text brings up the
                        // continue prompt in replay state 1. Any other tip requests group info
                        // again while staying in state 2.
                        if (TipPanel.getTipMessage().equals(LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null))) {
                            TipPanel.showDialog(LocaleStrings.localize(1130,
                                    "di_\u63d0\u793a\u7ee7\u7eed\u6218\u6597", null), 0);
                            replayState = 1;
                        } else {
                            TipPanel.showInfoDialog(LocaleStrings.localize(1131,
                                    "di_\u63d0\u793a\u526f\u672c\u66f4\u65b0", null));
                            reset();
                        }
                    }
                    TipPanel.tipVisible = false;
                } else {
                    SceneController.update();
                    if (SceneController.consumeFinished()) {
                        replayState = 2;
                        BattleController.startBattle(battleId, 2);
                        replayStarted = true;
                    }
                    TipPanel.tipVisible = false;
                }
                // Hidden every call so the generic tip wait at the top of `update` leaves these
                // tips to this branch.
                TipPanel.setTipVisible(false);
            }
        }
        // Stage 5, stage 0 without a 0 result, and any unknown stage all end here with -1.
        return -1;
    }

/*
 * Draws and drives a full-screen panel whose content is chosen each frame from shared static
 * state. paint() first branches on lastStage, then on a sub-selector: actionKind, cellKind,
 * battleState or replayState. For the list pages, openPage() sets the page kind, rebuilds the bottom
 * button row and either lays out the list or requests chapter data. handleListInput() runs each
 * frame to move focus between the list and the buttons, open a chapter's stage detail or the group
 * set-up, and returns 0 when the return button is confirmed. drawEntries() renders the rows laid
 * out by layoutEntries() from the parallel chapter arrays.
 */
    /**
     * Matches case 1 of the cellKind switch in paint().
     */
    private static final byte REWARD_EXPLOITS = 1;

    public static void paint()
    {
        // Runs at the start of every frame, before any branch draws.
        GameScreen.releaseBackup();
        if(!active)
        {
            // When the panel is inactive, a full-screen box is drawn only for layout type 0
            // combined with CopyerList mode 1.
            if(GameScreen.getLayoutType() == 0 && CopyerList.getMode() == 1)
                GameScreen.drawBox(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        if(busy2)
        {
            // Unless lock mode is 1, the city map is rendered into a cached image with the group
            // panel on top, then base graphics are restored and the image is blitted; with lock
            // mode 1 only the group panel is drawn.
            if(lastStage == 1)
            {
                if(GameScreen.getLockMode() != 1)
                    UiDraw.initCachedImage(bakImageKey);
                if(GameScreen.getLockMode() != 1)
                    CityMap.drawCityMap();
                drawGroupPanel();
                if(GameScreen.getLockMode() != 1)
                {
                    UiDraw.initBaseGraphics();
                    UiDraw.drawCachedImage(bakImageKey, 0, 0, 0, 0);
                }
            }
            // A tint is laid over the whole display, and both flags are cleared so this backdrop
            // pass runs once per request.
            UiDraw.fillTiled(0, 20, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            busy2 = false;
            pending = false;
        }
        if(lastStage == 0)
        {
            if(actionKind == 1)
            {
                drawEntries();
            }else
            if(actionKind == 2)
            {
                // The title is the chapter's image when that layer exists; otherwise it falls back
                // to the chapter name as text.
                if(GameScreen2.hasLayer(costs[currentIndex]))
                {
                    GameScreen.showMessageId(costs[currentIndex]);
                } else
                {
                    GameScreen.showMessage(chapterNames[currentIndex]);
                }
                // top leaves room for the header tile, a one-unit title bar and gaps; for example,
                // panelY 20 and tile height 40 give 20+10+40+30+10 = 110, so the title bar sits at
                // 77 with height 30.
                int left =  TipPanel.panelX + 5;
                int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;
                int width =  ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
                int height =  TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - top;
                TipPanel.drawWindow(5, left, top - itemWidth - 3, width, itemWidth);
                GameScreen2.hasLayer(costs[currentIndex]);
                // The stage name is centred horizontally in the title bar and vertically by
                // (itemWidth - fontHeight) / 2.
                TipPanel.drawOutlinedText(ItemData.getName(chapterUnits[currentIndex][selectedIndex]), left + (width - UiDraw.stringWidth(ItemData.getName(chapterUnits[currentIndex][selectedIndex]))) / 2, (top - itemWidth - 3)+(itemWidth-fontHeight)/2, 0x7b0000, 0xfeff91, 0);
                TipPanel.drawWindow(5, left, top, width, itemWidth * 2);
                // The same image is drawn at both ends of the strip with different last arguments,
                // inset 5 pixels from each edge.
                int arrowWidth = GameScreen2.getTileX(1644, 2);
                int arrowHeight = GameScreen2.getTileY(1644, 2);
                GameScreen2.drawImage(1644, (left + 5), top + MathUtil.abs(itemWidth - arrowHeight) / 2 + 3, 2);
                GameScreen2.drawImage(1644, (left + width - 5 - arrowWidth), top + MathUtil.abs(itemWidth - arrowHeight) / 2 + 3, 0);
                TipPanel.drawWindow(5, left, top + itemWidth * 2 + 3, width, height - itemWidth * 2);
                MenuManager.renderMenu(chooseSelKey, chooseFocus == 0, false);
                TipPanel.pickFrame(ItemData.getLevel(chapterUnits[currentIndex][selectedIndex]), 0);
                // Cell size is read from the "sel0" command and used for every cell of the strip.
                int cellHeight = CommandQueue.getDuration("sel0");
                int cellWidth = CommandQueue.getCooldown("sel0");
                // stripWidth is the space left between the two arrows.
                int stripWidth = ((left + width) - 5 - arrowWidth) - ((left + 5) + arrowWidth);
                String cellKeys[] = new String[chapterUnits[currentIndex].length];
                int frames[] = new int[chapterUnits[currentIndex].length];
                // Each stage's frame is chosen from its level so that every cell can be drawn
                // below.
                for(int idx = 0; idx < chapterUnits[currentIndex].length; idx++)
                {
                    cellKeys[idx] = (new StringBuffer()).append("sel").append(idx).toString();
                    frames[idx] = TipPanel.pickFrame(ItemData.getLevel(chapterUnits[currentIndex][idx]), 0);
                }

                // Each cell takes cellWidth + 6. For example, stripWidth 210 and cellWidth 34 fit
                // 5 cells, and the 10 pixels left over are split to centre the row (5 each side).
                int visibleCells = stripWidth / (cellWidth + 6);
                // Position of the selected cell before columnOffset, minus 3 so that the highlight
                // frame, 6 pixels larger than a cell, surrounds it.
                firstItemX =((left + 5) + arrowWidth + 3) + selectedIndex * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 - 3;
                int savedClip[] = UiDraw.getClip();
                // The clip covers only whole cell slots, so cells shifted out by columnOffset are
                // cut off; the caller's clip is restored after the loop.
                UiDraw.setClip(((left) + arrowWidth + 5) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 - 3, top - 3, stripWidth - (stripWidth - visibleCells * (cellWidth + 6))+3, 2 * itemWidth);
                for(int cell = 0; cell < cellKeys.length; cell++)
                {
                    // Cell x is the strip start plus cell times (cellWidth + 6), plus the centring
                    // margin and columnOffset; each cell is vertically centred in the two-unit
                    // strip.
                    GameScreen2.drawImage(frames[cell], (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset), top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2), 0);
                    // Stages that are not open get an overlay image and no stars.
                    if(!stageOpen[currentIndex][cell])
                    {
                        GameScreen2.drawImage(3719, (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset), top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2), 0);
                    }else{
                        int xx = (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset);
                        int yy = top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2) + cellHeight - GameScreen2.getTileY(3718, 0)-3;
                        // A level of -1 is treated as 0, so no stars are drawn.
                        byte level=(byte)(stageGrades[currentIndex][cell]!=-1?stageGrades[currentIndex][cell]:0);
                        // one star per level, centered under the cell
                        for(int star=0; star<level; star++){
                            // The start offset centres the whole star row; for example, cellWidth
                            // 34, star width 8 and level 3 give (34 - 24) / 2 = 5, and xx then
                            // advances one star width per star.
                            GameScreen2.drawImage(3718, xx+(cellWidth-level*GameScreen2.getTileX(3718, 0))/2, yy, 0);
                            xx+=GameScreen2.getTileX(3718, 0);
                        }
                        // Every open cell except the selected one gets a type-8 frame; the test
                        // matches the cell's x against firstItemX + 3.
                        if((firstItemX + columnOffset) + 3!=(((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset))
                            TipPanel.drawWindow(8, (((left + 5) + arrowWidth + 3) + cell * (cellWidth + 6) + (stripWidth - visibleCells * (cellWidth + 6)) / 2 + columnOffset), top + MathUtil.abs((itemWidth * 2 - cellHeight) / 2), cellWidth, cellHeight);
                    }
                }
                // The highlight uses the stored selectedItemY, not the strip top computed in this
                // frame.
                TipPanel.drawWindow(3, ((firstItemX) + columnOffset), selectedItemY, cellWidth + 6, cellHeight + 6);
                UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                MenuManager.renderMenu(chooseComKey, chooseFocus == 2, false);
                // Element 5 of the info panel entry is its scroll offset; the wrapped text below
                // is shifted up by that amount.
                short scrollOffset = ImageCache.getEntry(infoPanelKey)[5];
                ImageCache.drawEntry(infoPanelKey, (left + contentWidth), top + 2 * itemWidth + 3, height - 2 * itemWidth);
                UiDraw.drawText(LocaleStrings.localize(1136, "di_\u5173\u5361\u8be6\u60c5", null), left, top + 2 * itemWidth + 3 + 5, 0, 0x337719);
                UiDraw.setColor(0x5fd6d6);
                // Shows the stage's info when it is open, otherwise a localized fallback, wrapped
                // within contentWidth - 5 and below the heading line.
                UiDraw.getWrappedTextBottom(stageOpen[currentIndex][selectedIndex] ? ItemData.getInfo(chapterUnits[currentIndex][selectedIndex]) : LocaleStrings.localize(2091, "di_\u5173\u5361\u672a\u89e3", null), left + 5, ((top + 2 * itemWidth + 3 + 5) - scrollOffset) + fontHeight, left + 5, (top + 2 * itemWidth + 3 + 5) + fontHeight, (contentWidth - 5), (height - 2 * itemWidth - 5) - fontHeight);
}else if(actionKind  == 3)
drawResultPanel();
else if(actionKind  == 4)
drawCreatePanel();
else if(actionKind  == 5)
drawEntries();
else if(actionKind  == 6)
renderBattleResultMenu();
else if(actionKind  == 7)
ArmyPanel.render2();
else if(actionKind  == 8)
GameScreen.drawMessage();
else if(actionKind  == 16)
GameScreen.drawMessage();
else if(actionKind  == 9)
drawGongluePanel();
else if(actionKind  == 10)
{
	// actionKind 10 draws the same panel as 9, plus a framed popup that extends 10 pixels past the
	// "statepop" menu bounds on every side.
	drawGongluePanel();
	TipPanel.drawWindow(4, MenuManager.getBounds("statepop")[0] - 10, MenuManager.getBounds("statepop")[1] - 10, MenuManager.getBounds("statepop")[2] + 20, MenuManager.getBounds("statepop")[3] + 20);
	MenuManager.renderMenu("statepop", true, false);
}else if(actionKind  == 11)
SceneController.render();
else if(actionKind  == 12)
{
	// For this state paint() draws the script download panel.
	CopyerList.drawPanel();
}else if(actionKind  == 13)
ArmyPanel.render2();
else if(actionKind  == 14)
TipPanel.drawTip();
else if(actionKind  == 15)
ClanDiscipleManager.renderView();
else if(actionKind  == 17)
TipPanel.drawTip();
else if(actionKind  == 18)
FiefScreen.drawBuyPanel();
else if(actionKind  == 19)
{
	// Phase 1 shows the result panel with a tip, phase 2 the army panel.
	if(joinPhase==1)
	{
		drawResultPanel();
		TipPanel.drawTip();
	}else if(joinPhase==2)
	{
		ArmyPanel.render2();
	}
}
}else
if(lastStage == 4)
{
	// Values 1 and 4 both draw the result panel; values outside 1–5 draw nothing.
	switch(cellKind )
	{
		case REWARD_EXPLOITS:
		{
			
			drawResultPanel();
			break;
		}
		case 2:
		{
			drawChests();
			break;
		}
		case 3:
		{
			drawRewardList();
			break;
		}
		case 4:
		{
			drawResultPanel();
			break;
		}
		case 5:
		{
			// Stages 1 and 2 show only the tip; any other value renders the cartoon scene.
			if((nextStage  == 2) || (nextStage  == 1))
			{
				TipPanel.drawTip();
			}else
			SceneController.render();
			break;
		}
	}
}else
if(lastStage == 1)
{
	// Same one-shot backdrop pass as above, but the map is redrawn and tinted only when lock mode
	// is not 1, and no group panel is drawn into the cache.
	if(busy2 || pending)
	{
		if(GameScreen.getLockMode() != 1)
			UiDraw.initCachedImage(bakImageKey);
		if(GameScreen.getLockMode() != 1)
			CityMap.drawCityMap();
		if(GameScreen.getLockMode() != 1)
		{
			UiDraw.initBaseGraphics();
			UiDraw.drawCachedImage(bakImageKey, 0, 0, 0, 0);
			UiDraw.fillTiled(0x1a2a02, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
		}
		busy2 = false;
		pending = false;
	}
	// battleState values outside 1–5 draw nothing beyond the backdrop.
	if(battleState == 1)
	{
		drawGroupPanel();
	}else
	if(battleState == 2)
	{
		TipPanel.drawTip();
	}else
	if(battleState == 3)
	{
		ArmyPanel.render2();
	}else
	if(battleState == 4)
	{
		drawList();
	}else
	if(battleState == 5)
	{
		ClanDiscipleManager.renderView();
	}
}else
if(lastStage == 5)
{
	if((replayState  == 2) || (replayState  == 1))
	{
		TipPanel.drawTip();
	}else
	SceneController.render();
}
// Drawn last so that the tip sits above every panel.
if(TipPanel.tipVisible)
TipPanel.drawTip();
}

    private static void openPage(byte pageIndex)
    {
        kind = pageIndex;
        choiceCol = 0;
        // Index 0 is the return button and index 1 the description button; the order matters
        // because MenuManager slot 0 is treated as the description button in handleListInput().
        String[] commandKeys = new String[]
        {
            "maincopy_return", "maincopy_deranation"
        };
        // Sizes are recomputed on every open so that the list follows the current panel geometry.
        contentWidth = TipPanel.panelWidth - 15;
        contentHeight = TipPanel.footerY - 15 - bottomMargin;
        // The previous button menu is removed before commands are re-added, so reopening does not
        // stack buttons.
        MenuManager.removeMenu(unitListKey, true);
        if(kind == 0)
        {
            // lastCode is reset only when the chapter page opens.
            lastCode = -1;
            CommandQueue.addPositionedCommand(commandKeys[1], 8, 3706, 3706, "\u526f\u672c\u8bf4\u660e", wideButtonWidth);
            CommandQueue.addPositionedCommand(commandKeys[0], 8, 2547, 2547, "", buttonWidth2);
        }else if(kind == 1){
            choiceCol = 30;
            CommandQueue.addPositionedCommand(commandKeys[1], 8, 3715, 3715, "\u7ec4\u961f\u8bf4\u660e", wideButtonWidth);
            CommandQueue.addPositionedCommand(commandKeys[0], 8, 2547, 2547, "", buttonWidth2);
        }
        // Items are placed only when addGroup returns 0: the description button goes bottom-left
        // and the return button bottom-right.
        if(MenuManager.addGroup(unitListKey) == 0)
        {
            MenuManager.addItemAt(unitListKey, commandKeys[1], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            MenuManager.addItemAt(unitListKey, commandKeys[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }
        // The old list is dropped and focus returns to the rows; the new list is built either
        // below or later in handleListInput().
        ListManager.removeList(unitListKey);
        chooseMode = 0;
        if(kind == 0)
        {
            // chapter data not loaded yet: request it and lay out the list once it arrives
            if (chapterNames == null)
            {
                busy = true;
                // busy stays set until handleListInput() sees chapterNames filled and lays the
                // list out.
                sendLeave();
            } else
            {
                layoutEntries();
            }
        } else
        if (kind == 1)
        {
            layoutEntries();
        }
    }

    private static void layoutEntries()
    {
        // Row height is 3 * fontHeight but never below 60: a font height of 16 gives 48, raised to
        // 60, while 24 gives 72.
        int rowHeight;
        if((rowHeight = 3 * fontHeight) < 60)
            rowHeight = 60;
        // On the chapter page the list is 5 pixels wider; the header height pushes the list down
        // and shortens it by the same amount.
        short[] bounds = {
            (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + choiceCol + 5), (short)(kind == 0 ? contentWidth + 5 : contentWidth), (short)(contentHeight - choiceCol - 5)
        };
        if(ListManager.addList(unitListKey, bounds) == 0)
        {
            // Rows are one per chapter on page 0; otherwise they are one per group entry of the
            // currently selected stage, so currentIndex and selectedIndex must be valid.
            for(int entry = 0; entry < (kind == 0 ? groupIds.length : collectTeamCopyIds(chapterUnits[currentIndex][selectedIndex]).length); entry++)
                ListManager.setItemSize(unitListKey, rowHeight);
        }
        // The first row is selected each time the list is rebuilt.
        ListManager.selectItem(unitListKey, 0);
    }

    /**
     * Returns 0 only when the return button is confirmed; every other outcome, including state
     * changes, returns -1.
     */
    private static int handleListInput()
    {
        // This is the deferred layout for a chapter list whose data arrived after openPage()
        // requested it.
        if(kind == 0 && chapterNames != null && busy)
        {
            busy = false;
            layoutEntries();
        }
        String listKey = unitListKey;
        int confirmed = 0;
        int actionState = TipPanel.getActionState();
        // The list selection is copied into currentIndex or colIndex on every call, even when no
        // input is handled.
        if(kind == 0){
            currentIndex = ListManager.getSelected(listKey);
        }else if (kind == 1){
            colIndex = ListManager.getSelected(listKey);
        }
        int k = 0;
        // The button selection is captured before any key handling moves it.
        byte selectedButton = MenuManager.getSelected(listKey);
        // Keys are handled only when the tip panel's action state is 0.
        if(actionState == 0)
        {
            // In button mode, key 1 on the first button hands focus back to the list.
            if(chooseMode == 1 && MenuManager.getSelected(listKey) == 0 && WindowRegistry.isKeyPressed(1))
            {
                chooseMode = 0;
                WindowRegistry.clearInput();
            }
            // This key moves focus to the last button and the next key to the first; both consume
            // input and return at once.
            if(WindowRegistry.isKeyPressed(0x40000))
            {
                chooseMode = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(listKey, MenuManager.firstFreeSlot(listKey) - 1);
                WindowRegistry.clearInput();
                return -1;
            }
            if(WindowRegistry.isKeyPressed(0x20000))
            {
                chooseMode = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(listKey, 0);
                WindowRegistry.clearInput();
                return -1;
            }
            // A selection ending in "2" confirms; one ending in "1" moves focus to the buttons.
            String selection = MenuManager.pollSelection(listKey, chooseMode != 1 ? 2 : 3);
            if(selection.endsWith("2"))
            {
                confirmed = 1;
                WindowRegistry.clearInput();
            }else
            if(selection.endsWith("1"))
            {
                chooseMode = 1;
                WindowRegistry.clearInput();
                return -1;
            }
            // An empty list forces button mode, since there are no rows to focus.
            if(ListManager.getItemCount(listKey) <= 0 && chooseMode == 0)
            {
                chooseMode = 1;
            }else
            {
                // Result codes: equal to the item count means the cursor moved past the last row,
                // so focus goes to the buttons; -100 or below returns focus to the list; 10000 or
                // above confirms the row.
                int result = ListManager.handleInput(listKey, chooseMode == 0 ? 3 : 2);
                if(result == ListManager.getItemCount(listKey) && chooseMode == 0)
                {
                    chooseMode = 1;
                    WindowRegistry.clearInput();
                }else
                if(result <= -100)
                    chooseMode = 0;
                else
                if(result >= 10000)
                {
                    chooseMode = 0;
                    confirmed = 1;
                    WindowRegistry.clearInput();
                }
            }
        }
        // A glass overlay is shown while chapter data is still outstanding.
        if(busy)
            TipPanel.enableGlass();
        // Acts on action state 2 or on a confirm from the key handling above.
        if(actionState == 2 || confirmed != 0)
        {
            if(kind  == 0)
            {
                if(chooseMode == 0)
                {
                	// Scans for the first stage that is not open; hasLocked is true only when the
                	// loop breaks on one.
                	if(groupOpen[currentIndex]){
                		int firstLocked=0;
                		boolean hasLocked=false;
                		for(int stage = 0; stage < stageOpen[currentIndex].length; stage++){
                			if(!stageOpen[currentIndex][stage]){
                				firstLocked=stage;
                				hasLocked=true;
                				break;
                			}
                			hasLocked=false;
                		}
                		// A chapter with no stages shows a dialog and stays on the list.
                		if(stageOpen[currentIndex].length<=0){
                			TipPanel.showSureDialog(LocaleStrings.localize(1134, "di_\u63d0\u793a\u8be5\u7ae0\u65e0\u5173", null));
                			return -1;
                		}
                		lastStage = 0;
                		// select the last open stage of the chapter
                		selectedIndex = hasLocked?(firstLocked>0?(firstLocked-1):0):(stageOpen[currentIndex].length>0?(stageOpen[currentIndex].length-1):0);
                        // For example, open flags {true, true, false} select stage 1; all three
                        // open selects stage 2; and a closed first stage selects stage 0.
                        layoutChooseCom();
                        advanceSelection(hasLocked?(firstLocked>0?(firstLocked-1):0):(stageOpen[currentIndex].length>0?(stageOpen[currentIndex].length-1):0));
                        // Switching to actionKind 2 makes paint() draw the stage detail screen.
                        actionKind = 2;
                        return -1;
                	}else
                		TipPanel.showSureDialog(LocaleStrings.localize(1133, "di_\u63d0\u793a\u8be5\u7ae0\u672a\u89e3", null));
                } else{
                    if(chooseMode == 1)
                        if(selectedButton == 0){
                        	// A cached message in slot 10 is shown straight away under actionKind
                        	// 8; otherwise an info dialog appears and the message is requested
                        	// with code 10.
                        	if(GameScreen.pendingMessages != null && GameScreen.pendingMessages[10] != null)
                        	{
                        		actionKind = 8;
                        		GameScreen.showDialog(GameScreen.pendingMessages[10], (short)3706, null, 0);
                        	}else
                        	{
                        		TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        		GameScreen.sendUseItemRequest((byte)10);
                        	}
                        }
                        else if(selectedButton == 1)
                            return 0;
                }
            } else if (kind  == 1)
            {
                if(chooseMode == 0)
                {
                    // The first four flags are refreshed from the stored account options before
                    // the set-up screen is built.
                    AccountStore.loadFlags();
                    difficultyFlags[0] = AccountStore.isOptionOne();
                    difficultyFlags[1] = AccountStore.isOptionTwo();
                    difficultyFlags[2] = AccountStore.isOptionThree();
                    difficultyFlags[3] = AccountStore.isOptionFour();
                    difficultyFlags[4] = true;
                    actionKind = 6;
                    String keys[] = new String[] {
                        "selfCountry", "selfArmy", "selfTeacher", "selfBrother","startFlight", 
                        "createGroupSet", "createroupReturn"
                        
                    };
                    int left = TipPanel.panelX + 5;
                    int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 10;
                    int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
                    int height = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - top;
                    MenuManager.removeMenu(createGroupKey, true);
                    // anchorY is height / 9 rounded up: for example, a height of 172 gives 180 / 9
                    // = 20.
                    anchorY = (height+8) / 9;
                    top=top-8;
                    int rowY=anchorY*2;
                    // Only the first five keys are option toggles and are right-aligned. Option
                    // indices 3 and 4 add a double gap, so with anchorY 20 the rows sit at 40, 60,
                    // 80, 100 and 140 below top.
                    for(int option = 0; option < keys.length-2; option++){                        
                        CommandQueue.addSimpleCommand(keys[option], GameScreen2.getTileY(1656, 0), GameScreen2.getTileY(1656, 0));
                        MenuManager.addGroup(createGroupKey);
                        MenuManager.addItemAt(createGroupKey, keys[option],(left + width - GameScreen2.getTileY(1656, 0)) - 15, top + rowY);
                        if(option==keys.length-3||option==keys.length-4)
                        	rowY+=anchorY*2;
                        else
                        	rowY+=anchorY;
                    }
                    
                    // The last two keys become the bottom buttons: the set button at the left edge
                    // and the return button at the right.
                    CommandQueue.addPositionedCommand(keys[5], 8, 3704, 3704, "", buttonWidth2);
                    CommandQueue.addPositionedCommand(keys[6], 8, 2547, 2547, "", buttonWidth2);
                    MenuManager.addItemAt(createGroupKey, keys[5],TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                    MenuManager.addItemAt(createGroupKey, keys[6], TipPanel.panelX + width - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                    
                } else
                if(chooseMode == 1){
                    if(selectedButton == 0){

                    	// Same as the chapter page, but it uses message slot 11, request code 11
                    	// and actionKind 16, which paint() draws like 8.
                    	if(GameScreen.pendingMessages != null && GameScreen.pendingMessages[11] != null)
                    	{
                    		actionKind = 16;
                    		GameScreen.showDialog(GameScreen.pendingMessages[11], (short)3706, null, 0);
                    	}else
                    	{
                    		TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    		GameScreen.sendUseItemRequest((byte)11);
                    	}
                    }
                    else if(selectedButton == 1)
                        return 0;
                }               
            }
        }
        return -1;
    }

    private static void drawEntries()
    {
        // A null chapterNames means data is still pending; the empty-list text then shows the
        // request message.
        boolean noData = false;
        if(chapterNames == null)
            noData = true;
        if(kind == 0)
        {
            GameScreen.showMessageId((short)3735);
        } else
        {
            GameScreen.showMessageId((short)3714);
        }
        // The bottom buttons draw as focused only in button mode.
        MenuManager.renderMenu(unitListKey, chooseMode == 1, false);
        short x = (short)(TipPanel.panelX + 5);
        short y = (short)(TipPanel.contentY + choiceCol + 5);
        // The width matches the list bounds built in layoutEntries(), minus 5.
        int width = (short)(kind == 0 ? contentWidth + 5 : contentWidth) - 5;
        short height = (short)(contentHeight - choiceCol - 5);
        if(kind == 1)
        {
            // The group page's title bar fills the choiceCol space just above the list.
            TipPanel.drawWindow(5, (x), (y - choiceCol - 3), (width+5), choiceCol);
            String title = LocaleStrings.localize(1135, "di_\u521b\u5efa\u7ec4\u961f", null);
            UiDraw.drawText(title, (x) + (width+10-UiDraw.stringWidth(title))/2, (y - choiceCol - 3) + (choiceCol - fontHeight)/2,0,colors[0]);
        }
        // With no rows, only an empty window and a status line are drawn, and the method returns
        // before any list geometry is read.
        if(ListManager.getItemCount(unitListKey) <= 0)
        {
            TipPanel.drawWindow(5, (x), (y), width, (height));
            TipPanel.drawOutlinedText(noData ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), ((x) + 5), ((y) + 10), 0x7ef8c3, 0, 0);
            return;
        }
        GameScreen.layoutIcon();
        ListManager.drawList(unitListKey, ((x) + width), ((y)), height);
        // Element 5 is the list's total height and element 4 its scroll; for example, 189 over 3
        // rows gives 63 - 3 = 60 per row.
        int rowHeight = ListManager.getList(unitListKey)[5] / ListManager.getItemCount(unitListKey) - 3;
        short scroll = ListManager.getList(unitListKey)[4];
        int savedClip[] = UiDraw.getClip();
        UiDraw.setClip((x), ((y) - 3), width, height);
        for(int row = 0; row < ListManager.getItemCount(unitListKey); row++)
        {
            int offset = ListManager.getItemOffset(unitListKey, row);
            // skip rows scrolled out of view
            if((offset + rowHeight - scroll) <= 0 || (offset - scroll) > height)
                continue;
            boolean selected = false;
            // The row highlight appears only while focus is on the list.
            if(ListManager.getSelected(unitListKey) == row && chooseMode == 0)
                selected = true;
            TipPanel.drawWindow(5, ((x)), ((y) + offset - scroll), (width - 10), rowHeight);
            if(kind  == 0)
            {
                int cellHeight = rowHeight;
                int cellWidth = width;
                int cellY = (y) + offset - scroll;
                int cellX = (x) + 5;
                int entry = row;
                short icon;
                // The chapter icon is a frame chosen from its reward value; a locked chapter gets
                // an overlay image on top.
                int iconHeight = GameScreen2.getTileY((icon = TipPanel.pickFrame(groupImageIds[entry], 0)), 0);
                int iconWidth = GameScreen2.getTileX(icon, 0);
                GameScreen2.drawImage(icon, (cellX + 5),(cellY + (cellHeight - iconHeight) / 2), 0);
                if(!groupOpen[entry]){
                	GameScreen2.drawImage(3719, (cellX + 5),(cellY + (cellHeight - iconHeight) / 2), 0);
                }
                int lineHeight = GameScreen2.getTileY(3841, 0);
                // Two centred image lines: costIds on the first, then costs offset by one line
                // height when the chapter is unlocked, otherwise a fixed image.
                if(GameScreen2.hasLayer(costIds[entry]))
                    GameScreen2.drawImage(costIds[entry], (cellX + iconWidth + (cellWidth - iconWidth - 5 - GameScreen2.getTileX(costIds[entry], 0)) / 2), (cellY + (cellHeight - 2 * GameScreen2.getTileY(costs[entry], 0)) / 2), 0);
                if(groupOpen[entry] && GameScreen2.hasLayer(costs[entry]))
                    GameScreen2.drawImage(costs[entry], (cellX + iconWidth + (cellWidth - iconWidth - 5 - GameScreen2.getTileX(costs[entry], 0)) / 2), (cellY + (cellHeight - 2 * GameScreen2.getTileY(costs[entry], 0)) / 2 + lineHeight), 0);
                else
                    GameScreen2.drawImage(3731, (cellX + iconWidth + (cellWidth - iconWidth - 5 - GameScreen2.getTileX(3731, 0)) / 2), (cellY + (cellHeight - 2 * GameScreen2.getTileY(3731, 0)) / 2 + lineHeight), 0);
            } else if(kind  == 1){
                int cellHeight = rowHeight;
                int cellWidth = width;
                int cellY = (y) + offset - scroll;
                int cellX = (x)-2;
                int entry = row;
                ListManager.getSelected(unitListKey);
                // Group rows show an icon chosen by the item's level, the name on the first line
                // and its linked costs on the second.
                short icon = TipPanel.pickFrame(ItemData.getLevel(copyerIds[entry]), 0);
                int linkCount = 0;
                int iconWidth = GameScreen2.getTileX(icon, 0);
                GameScreen2.drawImage(icon, (cellX + 10),(cellY + (cellHeight - GameScreen2.getTileY(icon, 0)) / 2), 0);
                // costOpen is "(" plus a fixed word, and costClosed adds ")"; both are used to
                // size and centre the cost line.
                String costWord="\u6d88\u8017";
                String costOpen=(new StringBuffer()).append("(").append(costWord).toString();
                String costClosed=(new StringBuffer()).append("(").append(costWord).append(")").toString();
                String itemWord="\u9053\u5177";
                TipPanel.drawOutlinedText(ItemData.getName(copyerIds[entry]), ((cellX + 10) + iconWidth) + (cellWidth-10-iconWidth-UiDraw.stringWidth(ItemData.getName(copyerIds[entry]))) / 2, ((cellY + (cellHeight - 2 * (fontHeight)) / 2)), 0x7b0000, 0xfeff91, 0);
                // With one link the line reads "(word name x count)", and an empty item name falls
                // back to itemWord.
                if(ItemData.getLinks(copyerIds[entry]).length == 1){
                    UiDraw.drawText((new StringBuffer()).append(costOpen).append("" + (ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0]).equals("") ? itemWord : ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0]))).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).append(")").toString(),
                    				((cellX + 10) + iconWidth) + (cellWidth-10-iconWidth-UiDraw.stringWidth((new StringBuffer()).append(costOpen).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).append(")").toString())) / 2,  (cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                } else{
                    // With several links the pieces are drawn separately; every piece's width is
                    // estimated from the first link's text.
                    linkCount=ItemData.getLinks(copyerIds[entry]).length;
                    UiDraw.drawText(costOpen,
                    		((cellX + 10) + iconWidth) + (cellWidth-10-iconWidth-UiDraw.stringWidth(costClosed)-linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString())) / 2, (cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                    for(int link=0; link<linkCount; link++){
                        UiDraw.drawText((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[link][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[link][1]).toString(), ((cellX + 10) + iconWidth) + link*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString())+UiDraw.stringWidth(costOpen)+5+(cellWidth-10-iconWidth-UiDraw.stringWidth(costClosed)-linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).append(")").toString())) / 2,(cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                    }
                    UiDraw.drawText(")", ((cellX + 10) + iconWidth) + UiDraw.stringWidth(costOpen)+(linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString()))+(cellWidth-10-iconWidth-UiDraw.stringWidth(costOpen)-linkCount*UiDraw.stringWidth((new StringBuffer()).append("" + ItemDatabase.getItemName(ItemData.getLinks(copyerIds[entry])[0][0])).append("x").append(ItemData.getLinks(copyerIds[entry])[0][1]).toString())) / 2,  (cellY + (cellHeight - 2 * (fontHeight)) / 2 + (fontHeight)), 0, colors[0]);
                }
            }
            // The highlight frame is 4 pixels wider and 6 pixels taller than the row, centred on
            // it.
            if(selected)
                TipPanel.drawWindow(3, ((x)-2), ((y) + offset -3 - scroll), (width - 10)+4, (rowHeight+6));
        }
        // The caller's clip is restored after all rows are drawn.
        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

/*
 * Drives a stage-chooser screen and the action panel that follows it, for the chapter row
 * chapterUnits[currentIndex]. layoutChooseCom builds a horizontal row of cells named "sel0",
 * "sel1", … together with an info panel. The scroll and advance methods move the focus and shift
 * the whole row by columnOffset. openItemInfo either sends a channel request for the focused entry
 * or opens the action menu through buildActionMenu, whose buttons and text depend on
 * actionMenuType. handleActionMenuInput is then polled and acts on the chosen button. All state is
 * static and shared, so layoutChooseCom must run before any scrolling, because it sets listSpace,
 * listWidth, firstItemX and both arrow bounds.
 */

    // Lays out the chooser: enter/return buttons, the scrolling row of cells and the info panel.
    private static void layoutChooseCom() {

        // Start unshifted; the scroll and advance methods add to and subtract from this value.
        columnOffset = 0;


        MenuManager.removeMenu(chooseComKey, true);


        // Both buttons are registered on every call but added to the group only while it is empty,
        // so repeated layouts do not add duplicates.
        CommandQueue.addPositionedCommand("chooseenter", 8, 3736, 3736, "进入关卡", wideButtonWidth);
        CommandQueue.addPositionedCommand("choosereturn", 8, 2547, 2547, "", buttonWidth2);


        if (MenuManager.addGroup(chooseComKey) == 0) {
            MenuManager.addItemAt(chooseComKey, "chooseenter", TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            MenuManager.addItemAt(chooseComKey, "choosereturn", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }


        // Cell names are "sel" plus the index. The scroll methods rebuild the same names, so the
        // two schemes must stay identical.
        String[] selNames = new String[chapterUnits[currentIndex].length];
        for (int i = 0; i < chapterUnits[currentIndex].length; i++) {
            selNames[i] = new StringBuffer().append("sel").append(i).toString();
        }


        MenuManager.removeMenu(chooseSelKey, true);


        int left = TipPanel.panelX + 5;
        // Row top: 10 pixels below the canvas top, plus the header height from
        // GameScreen2.getTileY(2933, 0), one itemWidth and 10 more. The same formula recurs in every
        // method.
        int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;


        listWidth = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;

        // Cell size comes from the frame of the first entry only, and every cell is registered
        // with that size.
        short iconId = TipPanel.pickFrame(ItemData.getLevel(chapterUnits[currentIndex][0]), 0);
        int textHeight = GameScreen2.getTileY(iconId, 0);
        int iconWidth = GameScreen2.getTileX(iconId, 0);


        int marginX = GameScreen2.getTileX(1644, 2);
        int marginY = GameScreen2.getTileY(1644, 2);
        listSpace = listWidth - 10 - marginX * 2;
        // Number of whole cells of pitch iconWidth+6 that fit. Example: listSpace 200, iconWidth
        // 30 gives pitch 36, cols 5 and 20 pixels left over, so the row is centred by adding 10.
        int cols = listSpace / (iconWidth + 6);

        // Cell j sits at left+5+marginX+3 + j*pitch + leftover/2. With left 5, marginX 10, pitch
        // 36 and leftover 20, cell 0 is at 33 and cell 1 at 69; this stores that x for
        // selectedIndex, minus 3.
        firstItemX = left + 5 + marginX + 3 + selectedIndex * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 - 3;

        // y of the cells, which are centred in two row heights, minus 3.
        selectedItemY = top + MathUtil.abs((2 * itemWidth - textHeight) / 2) - 3;

        // Arrows are centred in one row height, 3 pixels lower. The right arrow ends 5 pixels
        // inside the list's right edge.
        leftArrowBounds = new short[]{(short) (left + 5), (short) (top + MathUtil.abs(itemWidth - marginY) / 2 + 3), (short) marginX, (short) marginY};
        colCells = new short[]{(short) (left + listWidth - 5 - marginX), (short) (top + MathUtil.abs(itemWidth - marginY) / 2 + 3), (short) marginX, (short) marginY};
        // A cell counts as visible when its x is at least left+marginX+5 and x+iconWidth+3 is at
        // most left+listWidth-5-marginX.
        for (int j = 0; j < selNames.length; j++) {

            CommandQueue.addSimpleCommand(selNames[j], iconWidth, textHeight);

            // Cells that fall outside the visible row are pushed off screen.
            if (MenuManager.addGroup(chooseSelKey) != 0 && (left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 + columnOffset + (iconWidth + 3) > left + listWidth - 5 - marginX)) {
                // The visibility test is applied only while chooseSelKey already holds items. A
                // hidden cell keeps its y, and screenWidth is added to its x.
                MenuManager.addItemAt(chooseSelKey, selNames[j], left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 + screenWidth, top + MathUtil.abs((2 * itemWidth - textHeight) / 2));
            } else {
                MenuManager.addItemAt(chooseSelKey, selNames[j], left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2, top + MathUtil.abs((2 * itemWidth - textHeight) / 2));
            }
        }


        // The group highlight goes to the first cell; selectedIndex is not changed here.
        MenuManager.setSelected(chooseSelKey, 0);

        chooseFocus = 0;

        int panelLeft = TipPanel.panelX + 5;
        int panelTop = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;
        // Panel height runs from the row top down to 4+bottomMargin+5 pixels above the canvas
        // bottom.
        int panelHeight = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - panelTop;

        // The old entry is removed so the panel is re-registered with the new bounds.
        ImageCache.removeEntry(infoPanelKey);
        // The panel starts two row heights plus 8 pixels below the row top, is 15 pixels narrower
        // than the list, and is two row heights shorter than panelHeight.
        short[] panelBounds = new short[]{(short) panelLeft, (short) (panelTop + itemWidth * 2 + 3 + 5), (short) (listWidth - 15), (short) (panelHeight - itemWidth * 2)};


        ImageCache.addEntry(infoPanelKey, panelBounds);
        // Text is wrapped at the panel width minus 10. The result becomes the scrollable content
        // size.
        infoTextY = TipPanel.measureText(ItemData.getInfo(chapterUnits[currentIndex][selectedIndex]), panelBounds[2] - 10) + fontHeight + 5;
        ImageCache.setSize(infoPanelKey, panelBounds[2] - 10, infoTextY);


    }

    /**
     * Acts on a click of the focused cell. It either sends a channel request and returns with
     * actionKind 12, or opens the action menu with actionKind 3.
     */
    private static void openItemInfo() {
        int found = 0;
        int foundIndex = 0;
        CopyerList.loadRecords();
        // Finds the first record whose column 0 equals the focused entry id; foundIndex keeps that
        // row.
        for (int i = 0; i < CopyerList.recordCount; i++) {
            if (CopyerList.records[i][0] == chapterUnits[currentIndex][selectedIndex]) {
                found = 1;
                foundIndex = i;
                break;
            } else
                found = 0;
        }

        // Unless the type number is "003" or the item's record has flag 1 set, its channel data is requested first.
        if (!AppConfig.getTypeNum().equals("003") && (found == 0 || CopyerList.records[foundIndex][1] != 1)) {


            // Builds a comma-joined list from the entry's non-empty extras, notes and sounds, in
            // that order, followed by one resolved name per related id. Example: extras "a", notes
            // "", sounds "b" and two related ids give four parts, "a,b,n1,n2".
            String info = "";
            short itemId = chapterUnits[currentIndex][selectedIndex];
            short lockSlot = itemId;
            short itemIdSnap = itemId;
            int idx = ItemData.indexOf(itemId);
            String[] parts = null;
            if (idx >= 0) {
                int count = 0;
                if (ItemData.extras[idx] != null && !ItemData.extras[idx].equals("")) count++;
                if (ItemData.notes[idx] != null && !ItemData.notes[idx].equals("")) count++;
                if (ItemData.sounds[idx] != null && !ItemData.sounds[idx].equals("")) count++;
                // count sizes parts exactly, so pos and the related-id loop fill it without gaps.
                if (ItemData.relatedIds[idx] != null) count += ItemData.relatedIds[idx].length;
                parts = new String[count];
                int pos = 0;
                if (ItemData.extras[idx] != null && !ItemData.extras[idx].equals("")) {
                    parts[pos++] = ItemData.extras[idx];
                }
                if (ItemData.notes[idx] != null && !ItemData.notes[idx].equals("")) {
                    parts[pos++] = ItemData.notes[idx];
                }
                if (ItemData.sounds[idx] != null && !ItemData.sounds[idx].equals("")) {
                    parts[pos++] = ItemData.sounds[idx];
                }
                if (ItemData.relatedIds[idx] != null) {
                    for (int j = 0; j < ItemData.relatedIds[idx].length; j++) {
                        // Related names are written from pos onward, right after the text fields.
                        parts[pos + j] = NameLookup.lookup(ItemData.relatedIds[idx][j]);
                    }
                }
            }
            String[] splits = parts != null ? parts : new String[0];
            for (int k = 0; k < splits.length; k++) {
                info = new StringBuffer().append(info).append(splits[k]).toString();
                if (k != splits.length - 1) {
                    info = new StringBuffer().append(info).append(",").toString();
                }
            }
            // Holds the smallest scriptStamp read after each part is checked; -1 means none has
            // been read. With no parts it stays -1 and info stays empty.
            long minSeq = -1;
            for (int k = 0; k < splits.length; k++) {
                // A part is registered only when indexOfChannel does not already list it, so
                // repeated parts are added once.
                if (CopyerList.selectDynamicScript(splits[k]) == -1) {
                    CopyerList.addDynamicScript(splits[k]);
                }
                if (minSeq == -1) {
                    minSeq = CopyerList.scriptStamp;
                } else {
                    if (CopyerList.scriptStamp < minSeq)
                        minSeq = CopyerList.scriptStamp;
                }
            }
            // The action menu is not built on this path.
            actionKind = 12;
            CopyerList.startResourceDownload(info, minSeq, 1);
            TipPanel.tipPending = false;
            return;
        }


        int resetenable = 0;
        // Entries that ItemData.isAvailable rejects get the four-button menu (type 1); the rest
        // get type 0.
        if (!ItemData.isAvailable(chapterUnits[currentIndex][selectedIndex])) {
            resetenable = 1;
            actionMenuType = 1;
        } else {
            resetenable = 0;
            actionMenuType = 0;
        }


        // buildActionMenu reads actionMenuType, so the type must be set first.
        buildActionMenu();
        actionKind = 3;
    }

    /**
     * Moves the focus one cell left. If the cell to the left would pass the left arrow, the row is
     * first shifted right by one pitch.
     */
    private static void scrollSelectionLeft() {
        {
            int left = TipPanel.panelX + 5;
            int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;

            String[] names = new String[chapterUnits[currentIndex].length];
            for (int i = 0; i < chapterUnits[currentIndex].length; i++) {
                names[i] = new StringBuffer().append("sel").append(i).toString();
            }

            // Sizes are read back from the registered "sel0" button. Here the pitch is selH+6 and
            // the vertical centring uses selW.
            int selW = CommandQueue.getCooldown("sel0");
            int selH = CommandQueue.getDuration("sel0");
            int marginX = GameScreen2.getTileX(1644, 2);
            // The value is discarded.
            GameScreen2.getTileY(1644, 2);

            int cols = listSpace / (selH + 6);


            // The selection would leave the row on the left: shift the row one cell to the right.
            if (firstItemX - selH + columnOffset < leftArrowBounds[0])

            {
                // On the first cell the offset returns to 0 and every cell is re-placed; the group
                // focus is left unchanged.
                if (selectedIndex == 0) {


                    columnOffset = 0;

                    for (int j = selectedIndex; j < names.length; j++) {

                        if (left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {

                            // Hidden cells all go to the same x, left+5+screenWidth, whatever
                            // their index.
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + screenWidth, top + MathUtil.abs(2 * itemWidth - selW) / 2);

                        } else
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                    }

                } else {
                    // Shift right by one pitch. Only cells from selectedIndex-1 onward are
                    // re-placed; earlier cells keep their positions.
                    columnOffset = columnOffset + selH + 6;
                    for (int j = selectedIndex - 1; j < names.length; j++) {
                        if (left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + screenWidth, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                        } else {
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                            // Moves the group focus one cell left. It is set again for each
                            // visible cell, always to the same value.
                            MenuManager.setSelected(chooseSelKey, selectedIndex != 0 ? selectedIndex - 1 : selectedIndex);
                        }
                    }
                }
            } else {
                // No shift is needed, so only the focus moves. It stays put on the first cell.
                MenuManager.setSelected(chooseSelKey, selectedIndex != 0 ? selectedIndex - 1 : selectedIndex);
            }
        }
    }


    /**
     * Moves the focus one cell right. If the reference point passes the right arrow, the row is
     * shifted left by one pitch. firstItemX stays fixed, so each shift lowers columnOffset until
     * the test stops firing.
     */
    private static void scrollSelectionRight() {
        {
            int left = TipPanel.panelX + 5;
            int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;

            String[] names = new String[chapterUnits[currentIndex].length];
            for (int i = 0; i < chapterUnits[currentIndex].length; i++) {
                names[i] = new StringBuffer().append("sel").append(i).toString();
            }

            int selW = CommandQueue.getCooldown("sel0");
            int selH = CommandQueue.getDuration("sel0");
            int marginX = GameScreen2.getTileX(1644, 2);
            GameScreen2.getTileY(1644, 2);

            int cols = listSpace / (selH + 6);

            // The selection would leave the row on the right: shift the row one cell to the left.
            if (firstItemX + selH * 2 + columnOffset > colCells[0])

            {
                // On the last cell one more shift is allowed, and only once its own edge reaches
                // the right arrow. atRightEnd then blocks further shifts on repeated presses.
                if (selectedIndex == names.length - 1) {
                    if (!atRightEnd) {


                        if (firstItemX + selH + columnOffset >= colCells[0])

                        {
                            atRightEnd = true;
                            columnOffset = columnOffset - selH - 6;


                        }
                    }
                } else {
                    // Focus on any other cell clears the end marker and shifts the row left by one
                    // pitch.
                    atRightEnd = false;
                    columnOffset = columnOffset - selH - 6;
                }


                // Every cell is re-placed, using the same visibility bounds as layoutChooseCom.
                for (int j = 0; j < names.length; j++) {

                    if (left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {
                        MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + screenWidth, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                    } else {

                        MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                        // Advances the focus by one, stopping at the last cell.
                        MenuManager.setSelected(chooseSelKey, selectedIndex != names.length - 1 ? selectedIndex + 1 : selectedIndex);
                    }
                }
            } else {


                MenuManager.setSelected(chooseSelKey, selectedIndex != names.length - 1 ? selectedIndex + 1 : selectedIndex);
            }
        }
    }

    // Moves the selection from the first cell forward by count cells, scrolling the row as needed.
    private static void advanceSelection(int count) {
        {
            // Counts from the first cell, but columnOffset and atRightEnd carry over from earlier
            // scrolling. count 3 ends with selectedIndex 3; count 0 leaves it at 0 and never sets
            // the group focus.
            selectedIndex = 0;
            for (int step = 0; step < count; step++) {
                int left = TipPanel.panelX + 5;
                int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + itemWidth + 10;

                String[] names = new String[chapterUnits[currentIndex].length];
                for (int k = 0; k < chapterUnits[currentIndex].length; k++) {
                    names[k] = new StringBuffer().append("sel").append(k).toString();

                }

                int selW = CommandQueue.getCooldown("sel0");
                int selH = CommandQueue.getDuration("sel0");
                int marginX = GameScreen2.getTileX(1644, 2);
                GameScreen2.getTileY(1644, 2);

                int cols = listSpace / (selH + 6);

                // Each step applies the same shift test and rules as scrollSelectionRight.
                if (firstItemX + selH * 2 + columnOffset > colCells[0])


                {
                    if (selectedIndex == names.length - 1) {
                        if (!atRightEnd) {
                            if (firstItemX + selH + columnOffset >= colCells[0])

                            {
                                atRightEnd = true;
                                columnOffset = columnOffset - selH - 6;


                            }
                        }
                    } else {
                        atRightEnd = false;
                        columnOffset = columnOffset - selH - 6;
                    }


                    for (int idx = 0; idx < names.length; idx++) {

                        if (left + 5 + marginX + 3 + idx * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + idx * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {
                            MenuManager.setItemPosition(chooseSelKey, names[idx], left + 5 + screenWidth, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                        } else {

                            MenuManager.setItemPosition(chooseSelKey, names[idx], left + 5 + marginX + 3 + idx * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * itemWidth - selW) / 2);
                        }
                    }
                }
                selectedIndex++;

                // The group focus is set once, after the last step.
                if (step == count - 1) {

                    MenuManager.setSelected(chooseSelKey, selectedIndex);
                }

            }
        }
    }


    /**
     * Shows the action window and registers its buttons according to actionMenuType. It also sets
     * the panel text and sizes the scrollable panel below the buttons. Geometry matches
     * layoutChooseCom but uses actionRowHeight.
     */
    private static void buildActionMenu() {
        int left = TipPanel.panelX + 5;
        int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + actionRowHeight + 10;
        int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
        // Despite its name, this is the panel height: from top down to 4+bottomMargin+5 pixels
        // above the canvas bottom.
        int bottom = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - top;


        // Filled only for the result menu outside battleMode 3, and read only for the size
        // measurement at the end.
        String newText = "";

        MenuManager.removeMenu(actionWindowId, true);

        if (actionMenuType == 0) {

            String[] buttons = new String[]{"attaclk", "gonglei", "selectComReturn"};
            CommandQueue.addPositionedCommand(buttons[0], 8, 2546, 2546, "", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[1], 8, 3707, 3707, "攻略", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[2], 8, 2547, 2547, "", buttonWidth2);


            // Three buttons: flush left, centred (x+5+(width-buttonWidth2)/2), and flush right,
            // each placed only while the group is empty.
            if (MenuManager.addGroup(actionWindowId) == 0) {
                MenuManager.addItemAt(actionWindowId, buttons[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[1], TipPanel.panelX + 5 + (TipPanel.panelWidth - buttonWidth2) / 2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[2], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }
            actionDescription = ItemData.getTip(chapterUnits[currentIndex][selectedIndex]);
            actionMenuEnabled = 1;

        } else if (actionMenuType == 1) {

            String[] buttons = new String[]{"createGounpAttack", "singled", "gonglei", "selectComReturn"};
            CommandQueue.addPositionedCommand(buttons[0], 8, 2743, 2743, "组队", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[1], 8, 5978, 5978, "单挑", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[2], 8, 3707, 3707, "攻略", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonWidth2);


            if (MenuManager.addGroup(actionWindowId) == 0) {
                MenuManager.addItemAt(actionWindowId, buttons[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                // Four buttons with equal gaps of (width-4*buttonWidth2-10)/3. Example: width 240,
                // button 50 gives a gap of 10 and x offsets 5, 65, 125 and 185.
                MenuManager.addItemAt(actionWindowId, buttons[1], TipPanel.panelX + 5 + buttonWidth2 + (TipPanel.panelWidth - buttonWidth2 * 4 - 10) / 3, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[2], TipPanel.panelX + 5 + (buttonWidth2 + (TipPanel.panelWidth - buttonWidth2 * 4 - 10) / 3) * 2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }
            actionDescription = ItemData.getTip(chapterUnits[currentIndex][selectedIndex]);
            copyerIds = collectTeamCopyIds(chapterUnits[currentIndex][selectedIndex]);

            actionMenuEnabled = 1;

        } else if (actionMenuType == 2) {

            String[] buttons = new String[]{"againChange", "fianlbattlereturn"};
            // Only the first name is registered and placed, at the right end.
            CommandQueue.addPositionedCommand(buttons[0], 8, 3523, 3523, "", buttonWidth2);


            if (MenuManager.addGroup(actionWindowId) == 0) {
                MenuManager.addItemAt(actionWindowId, buttons[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }

            if (actionMenuType == 2 && battleMode == 3) {
                // Mode 3: base text, a localized line and a newline, then the caption of the
                // entry; the caption is empty when the id is unknown.
                actionDescription = new StringBuffer().append(baseDescription).append(LocaleStrings.localize(1137, "di_提示请再接再厉", null)).append("\n").toString();
                short itemid = chapterUnits == null ? currentItemId : chapterUnits[currentIndex][selectedIndex];
                int id2 = ItemData.indexOf(itemid);
                String captionText = id2 >= 0 ? ItemData.captions[id2] : "";
                actionDescription = actionDescription + captionText;

            } else {

                actionDescription = baseDescription;
                // newText adds four localized pieces to the base text, plus the first-clear
                // section when firstClear is set and battleMode is not 3.
                newText = new StringBuffer().append(actionDescription).append(LocaleStrings.localize(1138, "di_己方损耗", null)).append(LocaleStrings.localize(1139, "di_敌方损耗", null)).append(LocaleStrings.localize(1140, "di_耗时", null)).append(LocaleStrings.localize(1141, "di_通关评价", null)).append("\n").append((firstClear && battleMode != 3 ? new StringBuffer().append(LocaleStrings.localize(1142, "di_首次通关", null)).append("：\n").append(firstClearText).toString() : "")).toString();
            }
            actionMenuEnabled = 1;
        }


        // The panel is rebuilt on every call, so its bounds follow the current layout.
        ImageCache.removeEntry(actionPanelId);
        short[] bounds = new short[]{(short) left, (short) (top + actionRowHeight * 2 + 3 + 5), (short) (width - 15), (short) bottom};


        ImageCache.addEntry(actionPanelId, bounds);

        // Result menus in modes 4 and 5 measure newText with three lines of padding; every other
        // case measures actionDescription with five.
        boolean beidongpower = actionMenuType == 2 && (battleMode == 4 || battleMode == 5);
        actionTextY = TipPanel.measureText(beidongpower ? newText : actionDescription, bounds[2] - 10) + (beidongpower ? 3 * fontHeight : 5 * fontHeight);
        ImageCache.setSize(actionPanelId, bounds[2] - 10, actionTextY);


    }

    /**
     * Polls the action menu once and returns 0 when a return button is chosen, otherwise -1. Input
     * is read only in action state 0. The dispatch runs in state 2, whether Canvas reports it or a
     * poll hit ending in "2" sets it.
     */
    private static int handleActionMenuInput() {
        int result = -1;
        int state = TipPanel.getActionState();
        if (state == 0) {
            int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + actionRowHeight + 10;
            // Panel height, with the same formula as in buildActionMenu.
            int bottom = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - top;

            // Key 1 on the first button hands control to the text panel, but only when the text is
            // taller than the panel minus one row. Key 2 on the last button is consumed and
            // nothing else happens.
            if (actionMenuEnabled == 1 && MenuManager.getSelected(actionWindowId) == 0 && WindowRegistry.isKeyPressed(1)) {
                if (actionTextY > bottom - actionRowHeight) actionMenuEnabled = 0;
                WindowRegistry.clearInput();
            } else if (actionMenuEnabled == 1 && MenuManager.getSelected(actionWindowId) == MenuManager.countItems(actionWindowId) - 1 && WindowRegistry.isKeyPressed(2)) {
                WindowRegistry.clearInput();
            }


            // Jump keys select the first or the last button.
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(actionWindowId, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(actionWindowId, MenuManager.countItems(actionWindowId) - 1);
                WindowRegistry.clearInput();
            }

            // The poll mode follows actionMenuEnabled: 3 while the buttons have control, 2
            // otherwise. A hit ending in "1" gives control back to the buttons and ends this call.
            String hit = MenuManager.pollSelection(actionWindowId, actionMenuEnabled == 1 ? 3 : 2);
            minX = MenuManager.getSelected(actionWindowId);
            if (hit.endsWith("2")) {
                state = 2;
            } else if (hit.endsWith("1")) {
                actionMenuEnabled = 1;
                return -1;
            }
            // The drag mode is the reverse of the poll mode. Scrollable text returns control to
            // the buttons when the drag reports 2 or entry[3] reaches entry[7].
            int dragResult = ImageCache.handleDrag(actionPanelId, actionMenuEnabled == 0 ? 3 : 2);
            if (actionTextY > bottom - actionRowHeight && (dragResult == 2 || ImageCache.getEntry(actionPanelId)[3] >= ImageCache.getEntry(actionPanelId)[7])) {
                actionMenuEnabled = 1;
                if (dragResult == 2) WindowRegistry.clearInput();
            }
        }


        if (state == 2) {
            // Three-button menu: 0 starts the stage, 1 opens the guide, 2 returns 0.
            if (actionMenuType == 0) {
                if (minX == 0) {

                    ArmyPanel.selectedId = GameStateLoader.getIdAt(0);
                    actionKind = 7;
                    boolean reset = false;
                    chestOpened = false;


                    // The entry id is packed with 4, 0 and -1L and passed to Navigator.open with
                    // mode 14. The title is a localized prefix plus the entry name in brackets.
                    long recEl = packValues(chapterUnits[currentIndex][selectedIndex], 4, 0, -1L);
                    {
                        ArmyPanel.open(null, 14, recEl, new StringBuffer().append(LocaleStrings.localize(947, "di_副本", null)).append("《").append(ItemData.getName(chapterUnits[currentIndex][selectedIndex])).append("》").toString());
                    }

                } else if (minX == 1) {
                    {
                        actionKind = 9;


                        showGongluePanel();


                    }
                } else if (minX == 2) {
                    result = 0;
                }
            } else if (actionMenuType == 1) {
                // Four-button menu: 0 opens the create panel, 1 asks to confirm a solo run, 2
                // opens the guide, 3 returns 0.
                if (minX == 0) {

                    // A passed dungeon has no team list (collectTeamCopyIds): the detail stays.
                    if (copyerIds == null) {
                        TipPanel.showSureDialog("该副本已通关，不能组队");
                    } else {
                        actionKind = 4;
                        initCreatePanel();
                    }

                } else if (minX == 1) {

                    actionKind = 19;
                    // The item name comes from the first link's [0][0], with a literal fallback
                    // when the name is empty. The amount comes from [0][1]. Both are substituted
                    // into the localized template as key/value pairs.
                    String humanitem = ItemDatabase.getItemName(ItemData.getLinks(chapterUnits[currentIndex][selectedIndex])[0][0]).equals("") ? "道具" : ItemDatabase.getItemName(ItemData.getLinks(chapterUnits[currentIndex][selectedIndex])[0][0]);
                    String pos = new StringBuffer().append(ItemData.getLinks(chapterUnits[currentIndex][selectedIndex])[0][1]).append("").toString();

                    String humanitempos = pos + "";
                    String key = LocaleStrings.localize(1143, "re_提示单挑消耗", new String[][]{{"数量", new StringBuffer().append(humanitempos).append("").toString()}, {"道具名", humanitem}});

                    short indexlock = chapterUnits[currentIndex][selectedIndex];
                    joinPhase = 1;
                    reviveCopyerId = indexlock;
                    TipPanel.showDialog(key, 0);

                } else if (minX == 2) {

                    actionKind = 9;


                    showGongluePanel();


                } else if (minX == 3) {

                    result = 0;

                }
            } else if (actionMenuType == 2) {

                // Only button 0 is handled for the result menu.
                if (minX == 0) {

                    lastCode = -1;

                    if (battleMode == 3) {


                        // Mode 3 always shows the info dialog and sends a leave instead of
                        // restarting.
                        TipPanel.showInfoDialog(LocaleStrings.localize(1144, "di_联网副本数据", null));
                        sendLeave();


                    } else {


                        boolean https = false;
                        int index = 0;
                        CopyerList.loadRecords();
                        // Searches for a record matching currentItemId. If none matches, index
                        // ends at recordCount, so the test below reads records[index] only when a
                        // match was found.
                        for (index = 0; index < CopyerList.recordCount; index++) {
                            if (CopyerList.records[index][0] == currentItemId) {
                                https = true;
                                break;
                            } else
                                https = false;
                        }

                        // Type number "003", or a matching record with column 3 equal to 1, takes the
                        // same path as mode 3.
                        if (AppConfig.getTypeNum().equals("003") || (!(https == false) && CopyerList.records[index][3] == 1)) {


                            TipPanel.showInfoDialog(LocaleStrings.localize(1144, "di_联网副本数据", null));
                            sendLeave();

                        } else {
                            // Restarts locally: it marks the HUD ready, loads the script named by
                            // the entry's sounds field (empty when the id is unknown), sets
                            // active, clears the menu choice and updates the records.
                            cellKind = 5;

                            MainMenu2.markReady(true);
                            nextStage = 0;


                            int idx = ItemData.indexOf(currentItemId);
                            String scriptId = idx >= 0 && ItemData.sounds != null ? ItemData.sounds[idx] : "";
                            SceneController.loadScript(scriptId);


                            active = true;
                            SceneController.setMenuChoice(-1);
                            CopyerList.updateRecords(currentItemId, CopyerList.records, 3, CopyerList.recordCount);
                            return -1;
                        }
                    }
                }

            }
        }

        return result;
    }

/*
 * Draws and drives the copyer instance screens: a detail panel for the selected chapter unit
 * (target and guide, or battle statistics after a fight), a list of clear records requested over
 * the network, a centred state popup, and a group panel listing groups for one copyer with a join
 * button per row. A difficulty-option handler opens the army panel for the chosen copyer. All
 * state is static and shared: currentIndex and selectedIndex pick the chapter unit, and createCopyerIndex
 * picks the copyer in copyerIds and every per-copyer array. Each show/init method registers
 * commands and menus that the matching draw method later renders with focus flags, so init must
 * run before draw.
 */


   /**
    * Fills the top message, a title strip and a scrollable body. The body starts below tile 2933's
    * height plus the title strip; with panelY 20, tile height 30 and actionRowHeight 30 it starts
    * at 20+10+30+30+10 = 100 and reaches down to the bottom margin.
    */
   private static void drawResultPanel() {
      // The top message comes from a fixed id in statistics mode, from a frame of the chapter's
      // costs entry when that layer exists, and otherwise from the chapter name.
      if(actionMenuType == 2) {
         GameScreen.showMessageId((short)3737);
      } else if(GameScreen2.hasLayer(costs[currentIndex])) {
         GameScreen.showMessageId(TipPanel.pickFrame(costs[currentIndex], 0));
      } else {
         GameScreen.showMessage(chapterNames[currentIndex]);
      }

      int x = TipPanel.panelX + 5;
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + actionRowHeight + 10;
      int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
      int height = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y;
      // The title strip sits directly above the body: actionRowHeight tall, with a 3-pixel gap.
      TipPanel.drawWindow(5, x, y - actionRowHeight - 3, width, actionRowHeight);
      String failText = LocaleStrings.localize(100, "di_失败", (String[][]) null);
      String winText = LocaleStrings.localize(99, "di_胜利", (String[][]) null);
      if(actionMenuType == 2) {
         // x - 5 equals panelX, so the title is centred on the panel's middle; the result word is
         // bracketed after the item name.
         UiDraw.drawText(ItemData.getName(currentItemId) + "  " + (battleMode == 3?"(" + failText + ")":"(" + winText + ")"), x - 5 + TipPanel.panelWidth / 2 - UiDraw.stringWidth(ItemData.getName(currentItemId) + "  " + (battleMode == 3?"(失败)":"(胜利)")) / 2, y - actionRowHeight - 3 + (actionRowHeight - fontHeight) / 2, 0, colors[0]);
      } else {
         TipPanel.drawOutlinedText(ItemData.getName(chapterUnits[currentIndex][selectedIndex]), x - 5 + TipPanel.panelWidth / 2 - UiDraw.stringWidth(ItemData.getName(chapterUnits[currentIndex][selectedIndex])) / 2, y - actionRowHeight - 3 + (actionRowHeight - fontHeight) / 2, 8060928, 16711569, 0);
      }

      TipPanel.drawWindow(5, x, y, width, height - 3);
      MenuManager.renderMenu(actionWindowId, actionMenuEnabled == 1, false);
      // Index 5 of the cache entry is used as a vertical scroll offset and subtracted from every
      // body line, so the body text scrolls inside the clip.
      short scrollOffset = ImageCache.getEntry(actionPanelId)[5];
      ImageCache.drawEntry(actionPanelId, x + TipPanel.panelWidth - 15, y + 3, height - 6);
      UiDraw.setColor(6280918);
      int[] clip;
      if(actionMenuType != 0 && actionMenuType != 1) {
         if(actionMenuType == 2) {
            // The clip is narrowed to the body window so scrolled lines are cut off at its edges,
            // and the previous clip is restored afterwards.
            clip = UiDraw.getClip();
            UiDraw.setClip(x, y + 2, width, height);
            UiDraw.drawText(LocaleStrings.localize(1138, "di_己方损耗", (String[][]) null) + lives, x + 5, y - scrollOffset + 3, 0, 8190976);
            UiDraw.drawText(LocaleStrings.localize(1139, "di_敌方损耗", (String[][]) null) + enemyDamage, x + 5, y - scrollOffset + fontHeight + 3, 0, 8190976);
            // The stored milliseconds become whole seconds before formatting, e.g. 125400 ms gives
            // 125.
            UiDraw.drawText(LocaleStrings.localize(1140, "di_耗时", (String[][]) null) + TipPanel.formatTime(clearTimeMs / 1000L), x + 5, y - scrollOffset + 2 * fontHeight + 3, 0, 8190976);
            // On failure the label ends with the bracketed failure word; otherwise it ends with a
            // colon and the stars are drawn after it.
            UiDraw.drawText(LocaleStrings.localize(1141, "di_通关评价", (String[][]) null) + (battleMode == 3?"【" + failText + "】":":"), x + 5, y - scrollOffset + 3 * fontHeight + 3, 0, 8190976);
            UiDraw.setColor(13421772);
            // First-clear text is appended to the description only for a first clear that did not
            // fail; the wrapped text starts four lines down.
            UiDraw.getWrappedTextBottom(actionDescription + (firstClear && battleMode != 3?LocaleStrings.localize(1142, "di_首次通关", (String[][]) null) + "\n" + firstClearText:""), x + 5, y + 4 * fontHeight - scrollOffset, x + 5, y + 5, contentWidth, height - 10);
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
      } else {
         clip = UiDraw.getClip();
         UiDraw.setClip(x, y + 2, width, height);
         UiDraw.drawText(LocaleStrings.localize(1145, "di_关卡目标", (String[][]) null), x, y - scrollOffset + 3, 0, 8190976);
         // A negative index or missing subtitles gives an empty target line instead of an array
         // access.
         int itemIndex = ItemData.indexOf(chapterUnits[currentIndex][selectedIndex]);
         UiDraw.drawText(itemIndex >= 0 && ItemData.subtitles != null?ItemData.subtitles[itemIndex]:"", x + 5, y + fontHeight - scrollOffset + 3, 0, 13421772);
         UiDraw.drawText(LocaleStrings.localize(1146, "di_过关指引", (String[][]) null), x, y + 2 * fontHeight + 5 - scrollOffset, 0, 8190976);
         UiDraw.setColor(13421772);
         UiDraw.getWrappedTextBottom(actionDescription, x + 5, y + 3 * fontHeight + 5 - scrollOffset, x + 5, y + 5, contentWidth - 5, height - 10);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      // One rating icon per earned star, placed after the rating label
      if(actionMenuType == 2 && battleMode != 3) {
         clip = UiDraw.getClip();
         UiDraw.setClip(x, y + 2, width, height);

         // x is advanced by the icon width for each star, so with priority 3 and width 12 the
         // icons land at the label end plus 0, 12 and 24; the row is at 3*(fontHeight+1).
         for(int star = 0; star < priority; ++star) {
            GameScreen2.drawImage(3718, x + UiDraw.stringWidth(LocaleStrings.localize(1141, "di_通关评价", (String[][]) null) + ": "), y + 3 * (fontHeight + 1) - scrollOffset, 0);
            x += GameScreen2.getTileX(3718, 0);
         }

         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Rebuilds the return button, empties the records list and sends a records request for the
    * selected chapter unit; the rows arrive later in fileNames, gongluePanelTags and clearTimes.
    */
   private static void showGongluePanel() {
      choiceCol = 0;
      String[] commands = new String[]{"copyergonglue_return"};
      // Content size is recomputed here because layoutGongluePanel and drawGongluePanel derive the
      // list rectangle from it.
      contentWidth = TipPanel.panelWidth - 10 - 5;
      contentHeight = TipPanel.footerY - 5 - 5 - bottomMargin;
      // The old menu is removed first so addGroup builds a fresh group; the button is placed only
      // when addGroup returns 0.
      MenuManager.removeMenu(gongluePanelId, true);
      choiceCol = 30;
      CommandQueue.addPositionedCommand(commands[0], 8, 2547, 2547, "", buttonWidth2);
      if(MenuManager.addGroup(gongluePanelId) == 0) {
         // Right-aligned at the bottom: the button's right edge is 5 pixels inside the panel's
         // right edge.
         MenuManager.addItemAt(gongluePanelId, commands[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
      }

      ListManager.removeList(gongluePanelId);
      fileNames = null;
      if(null == null) {
         strategyLoading = true;
         // The request stream is built around the unit id, turned into bytes and closed before the
         // payload is queued under message id 6460.
         short itemId = chapterUnits[currentIndex][selectedIndex];
         String requestKey = "reqFBRecords";
         DataReader.createOutput("reqFBRecords");
         DataReader.writeShort(requestKey, itemId);
         byte[] payload = DataReader.toByteArray(requestKey);
         DataReader.closeOutput(requestKey);
         PacketBatch.addPayload((short)6460, payload);
      } else {
         layoutGongluePanel();
      }

      // Focus starts on the list side.
      strategyFocus = 0;
   }

   /**
    * Creates the records list with one row per entry in fileNames, so fileNames must already be
    * filled.
    */
   private static void layoutGongluePanel() {
      int rowHeight;
      // Row height is at least 50: fontHeight 20 gives 40, raised to 50, while fontHeight 30 gives
      // 60.
      if((rowHeight = 2 * fontHeight) < 50) {
         rowHeight = 50;
      }

      // The list begins below the header strip plus 10 pixels of padding and is 5 pixels narrower
      // when kind is not 0.
      short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + choiceCol + 5 + 5), (short)(kind == 0?contentWidth:contentWidth - 5), (short)(contentHeight - choiceCol - 5 - 5)};
      if(ListManager.addList(gongluePanelId, rect) == 0) {
         for(int i = 0; i < fileNames.length; ++i) {
            ListManager.setItemSize(gongluePanelId, rowHeight);
         }
      }

      // The first row is selected so that a highlighted record exists once the list is shown.
      ListManager.selectItem(gongluePanelId, 0);
   }

   /**
    * Uses the stored list rectangle when the list exists, otherwise the same rectangle
    * layoutGongluePanel would build, so the header and empty state still line up.
    */
   private static void drawGongluePanel() {
      GameScreen.showMessageId((short)3711);
      MenuManager.renderMenu(gongluePanelId, strategyFocus == 1, false);
      short listX;
      short listY;
      short listWidth;
      short listHeight;
      if(ListManager.getList(gongluePanelId) == null) {
         short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + choiceCol + 5 + 5), (short)(kind == 0?contentWidth:contentWidth - 5), (short)(contentHeight - choiceCol - 5 - 5)};
         listX = rect[0];
         listY = rect[1];
         listWidth = rect[2];
         listHeight = rect[3];
      } else {
         listX = ListManager.getList(gongluePanelId)[0];
         listY = ListManager.getList(gongluePanelId)[1];
         listWidth = ListManager.getList(gongluePanelId)[2];
         listHeight = ListManager.getList(gongluePanelId)[3];
      }

      // The header strip is choiceCol tall and sits just above the list, holding the centred unit
      // name.
      TipPanel.drawWindow(5, listX, listY - choiceCol - 3, listWidth + 5, choiceCol);
      TipPanel.drawOutlinedText(ItemData.getName(chapterUnits[currentIndex][selectedIndex]), listX + (listWidth + 10 - UiDraw.stringWidth(ItemData.getName(chapterUnits[currentIndex][selectedIndex]))) / 2, listY - choiceCol - 3 + (choiceCol - fontHeight) / 2, 8060928, 16711569, 0);
      if(ListManager.getItemCount(gongluePanelId) <= 0) {
         TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
         // With no rows, the text depends on confirmed: request-pending while waiting, otherwise
         // the no-records text.
         TipPanel.drawOutlinedText(strategyLoading?LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null):LocaleStrings.localize(1147, "di_无通关录", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         GameScreen.drawFooter();
         ListManager.drawList(gongluePanelId, listX + listWidth, listY, listHeight);
         // Row height is the list's total height, index 5, divided by the row count, minus the
         // 3-pixel gap: 159 over 3 rows gives 50.
         int rowHeight = ListManager.getList(gongluePanelId)[5] / ListManager.getItemCount(gongluePanelId) - 3;
         short scrollY = ListManager.getList(gongluePanelId)[4];
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(listX, listY - 3, listWidth, listHeight);

         for(int i = 0; i < ListManager.getItemCount(gongluePanelId); ++i) {
            int offset = ListManager.getItemOffset(gongluePanelId, i);
            // A row is drawn only if some part of it falls between scrollY and scrollY +
            // listHeight.
            if(offset + rowHeight - scrollY > 0 && offset - scrollY <= listHeight) {
               // Selection shows only while the list has focus.
               boolean selected = ListManager.getSelected(gongluePanelId) == i && strategyFocus == 0;
               TipPanel.drawWindow(5, listX, listY + offset - scrollY, listWidth, rowHeight);
               UiDraw.drawText(fileNames[i] + "     （" + gongluePanelTags[i] + ")", listX + 5, listY + offset - scrollY + (rowHeight - 2 * fontHeight) / 2, 0, selected?13421772:GameScreen.palette[2]);
               // Clear time is stored in milliseconds and shown as seconds.
               UiDraw.drawText(LocaleStrings.localize(1148, "di_通关时间", (String[][]) null) + TipPanel.formatTime(clearTimes[i] / 1000L), listX + 5, listY + offset - scrollY + fontHeight + (rowHeight - 2 * fontHeight) / 2, 0, selected?3328089:GameScreen.palette[2]);
               if(selected) {
                  // The selection frame extends 2 to 3 pixels beyond the row on every side.
                  TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollY, listWidth + 4, rowHeight + 6);
               }
            }
         }

         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Builds a centred popup with three commands, each paired with the icon at the same index.
    */
   private static void showStatePopup() {
      String popupId = "statepop";
      Object unusedTitle = null;
      Object unusedInfo = null;
      String[] commands = new String[]{"statebattleback", "checkroleinfo", "statereturn"};
      short[] icons = new short[]{(short)3136, (short)3703, (short)2547};
      // Height is one frame-7 height plus 10 per command, so adding a command grows the popup.
      int popupHeight = commands.length * (TipPanel.getFrameHeight(7) + 10);
      int popupWidth = 50 + 2 * margin;
      MenuManager.removeMenu(popupId, true);

      // Existing commands with these names are removed before re-adding, so repeated calls do not
      // leave duplicates.
      for(int i = 0; i < commands.length; ++i) {
         CommandQueue.removeCommand(commands[i]);
      }

      for(int i = 0; i < commands.length; ++i) {
         CommandQueue.addPositionedCommand(commands[i], 7, icons[i], icons[i], "", popupWidth);
      }

      // The popup is centred on the screen; items are added only when addMenu returns 0.
      if(MenuManager.addMenu(popupId, (screenWidth - popupWidth) / 2, (screenH - popupHeight) / 2, popupWidth, popupHeight) == 0) {
         for(int i = 0; i < commands.length; ++i) {
            MenuManager.addItem(popupId, commands[i]);
         }
      }

   }

   /**
    * Sets up the group panel for copyer createCopyerIndex: arrow hit rectangles at both ends of the title
    * strip, one selector command per copyer, a group request and the four bottom buttons.
    * createFocus is left at 2, so the bottom row has focus first.
    */
   private static void initCreatePanel() {
      combo = GameScreen2.getTileY(1644, 2);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
      int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
      int arrowWidth = GameScreen2.getTileX(1938, 2);
      int arrowHeight = GameScreen2.getTileY(1938, 2);
      int selWidth = width - arrowWidth * 2;
      // createLeftArrowBounds is the left arrow and createRightArrowBounds the right arrow; both are centred
      // vertically in the combo-tall title strip.
      createLeftArrowBounds = new short[]{(short)(x + 5), (short)(y - combo + (combo - arrowHeight) / 2 - 3), (short)arrowWidth, (short)arrowHeight};
      createRightArrowBounds = new short[]{(short)(TipPanel.panelX + TipPanel.panelWidth - arrowWidth - 5), (short)(y - combo + (combo - arrowHeight) / 2 - 3), (short)arrowWidth, (short)arrowHeight};
      MenuManager.removeMenu(createSelectKey, true);
      String[] selCommands = new String[copyerIds.length];

      for(int i = 0; i < copyerIds.length; ++i) {
         selCommands[i] = "createSel" + i;
      }

      if(MenuManager.addGroup(createSelectKey) == 0) {
         for(int i = 0; i < selCommands.length; ++i) {
            CommandQueue.addSimpleCommand(selCommands[i], selWidth, arrowHeight);
            if(i == 0) {
               // Selector items are placed at x offset by screenWidth, to the right of the visible
               // area; the first sits at the list top and the rest at the bottom row.
               MenuManager.addItemAt(createSelectKey, selCommands[i], TipPanel.panelX + 5 + screenWidth, y + 2);
            } else {
               MenuManager.addItemAt(createSelectKey, selCommands[i], TipPanel.panelX + 5 + screenWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }
         }
      }

      // Old group rows are dropped and a request is sent for the current copyer; createListLoading
      // shows the request-pending text until rows arrive.
      joinRecords = null;
      if(null == null) {
         createListLoading = true;
         requestGroups(copyerIds[createCopyerIndex]);
      }

      MenuManager.removeMenu(createComName, true);
      String[] commands;
      CommandQueue.addPositionedCommand((commands = new String[]{"refresh", "createGroupDrenation", "createselcopy", "createcopyreturn"})[0], 8, 2574, 2574, "", buttonWidth2);
      CommandQueue.addPositionedCommand(commands[1], 8, 3715, 3715, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 3704, 3704, "", buttonWidth2);
      CommandQueue.addPositionedCommand(commands[3], 8, 2547, 2547, "", buttonWidth2);
      if(MenuManager.addGroup(createComName) == 0) {
         MenuManager.addItemAt(createComName, commands[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
         // The two middle buttons share the free width, in three equal gaps: with panelWidth 300
         // and margin 5 the free width is 300-150-70-10 = 80, so the second button starts at
         // panelX+26+5+50 = panelX+81.
         MenuManager.addItemAt(createComName, commands[1], TipPanel.panelX + (TipPanel.panelWidth - 3 * buttonWidth2 - wideButtonWidth - 10) / 3 + 5 + buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
         // 2*(free)/3 is taken over the doubled value, so 80 gives 53 rather than 2*26; the third
         // button starts at panelX+53+5+50+70 = panelX+178.
         MenuManager.addItemAt(createComName, commands[2], TipPanel.panelX + 2 * (TipPanel.panelWidth - 3 * buttonWidth2 - wideButtonWidth - 10) / 3 + 5 + buttonWidth2 + wideButtonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
         MenuManager.addItemAt(createComName, commands[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
      }

      // The group list is removed and later rebuilt by layoutCreateJoinButtons once joinRecords is
      // filled.
      ListManager.removeList(createCopyerListKey);
      createFocus = 2;
   }

   /**
    * Draws the copyer name between two arrows, the three menus with focus set by createFocus, and
    * the group rows with each row's level count.
    */
   private static void drawCreatePanel() {
      GameScreen.showMessageId((short)3714);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
      int arrowWidth = GameScreen2.getTileX(1644, 2);
      int arrowHeight = GameScreen2.getTileY(1644, 2);
      TipPanel.drawWindow(5, x + arrowWidth - 5 - 3, y - combo - 3, TipPanel.panelWidth - arrowWidth * 2 + 3 + 3, combo);
      String[] names = new String[copyerIds.length];

      for(int i = 0; i < copyerIds.length; ++i) {
         names[i] = ItemData.getName(copyerIds[i]);
      }

      UiDraw.drawText(names[createCopyerIndex], x - 5 + (TipPanel.panelWidth - UiDraw.stringWidth(names[createCopyerIndex])) / 2, y - combo - 3 + (combo - fontHeight) / 2, 0, 11674146);
      GameScreen2.drawImage(1644, x - 5, y - combo + (combo - arrowHeight) / 2 - 3, 2);
      GameScreen2.drawImage(1644, TipPanel.panelX + TipPanel.panelWidth - arrowWidth, y - combo + (combo - arrowHeight) / 2 - 3, 0);
      MenuManager.renderMenu(createSelectKey, createFocus == 0, false);
      MenuManager.renderMenu(createComName, createFocus == 2, false);
      short listX;
      short listY;
      short listWidth;
      short listHeight;
      // Without a list, the fallback rectangle matches the one layoutCreateJoinButtons builds, one
      // text line below the title strip.
      if(ListManager.getList(createCopyerListKey) == null) {
         short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(y + fontHeight + 5), (short)(ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX), (short)(TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y - fontHeight - 5)};
         listX = rect[0];
         listY = rect[1];
         listWidth = rect[2];
         listHeight = rect[3];
      } else {
         listX = ListManager.getList(createCopyerListKey)[0];
         listY = ListManager.getList(createCopyerListKey)[1];
         listWidth = ListManager.getList(createCopyerListKey)[2];
         listHeight = ListManager.getList(createCopyerListKey)[3];
      }

      GameScreen2.drawImage(3743, listX + (TipPanel.getPanelWidth() - GameScreen2.getTileX(3743, 0)) / 2, y + (listY - y - GameScreen2.getTileY(3741, 0)) / 2, 0);
      TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
      if(ListManager.getItemCount(createCopyerListKey) <= 0) {
         TipPanel.drawOutlinedText(createListLoading?LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null):LocaleStrings.localize(5, "di_列表为空", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         GameScreen.drawFooter();
         ListManager.drawList(createCopyerListKey, listX + listWidth - 5, listY, listHeight);
         // Row height is the list total height divided by the row count, minus the 3-pixel row gap
         // that the join button spacing also uses.
         int rowHeight = ListManager.getList(createCopyerListKey)[5] / ListManager.getItemCount(createCopyerListKey) - 3;
         short scrollY = ListManager.getList(createCopyerListKey)[4];
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(listX, listY - 3, listWidth, listHeight - 3);

         for(int i = 0; i < ListManager.getItemCount(createCopyerListKey); ++i) {
            int offset = ListManager.getItemOffset(createCopyerListKey, i);
            if(offset + rowHeight - scrollY > 0 && offset - scrollY <= listHeight) {
               ListManager.getSelected(createCopyerListKey);
               TipPanel.drawTextPanel(listX + 5, listY + offset - scrollY + 25, 10, listWidth - 5 - 10, "", false);
               String name = copyerNames[createCopyerIndex][i];
               // Shorten the name when it would run into the member count column
               if(listX + 5 + UiDraw.stringWidth(copyerNames[createCopyerIndex][i] + (copyerSubtitles[createCopyerIndex][i].equals("")?"":"(" + copyerSubtitles[createCopyerIndex][i] + ")")) > listX + listWidth - 5 - 10 - UiDraw.stringWidth("(3/3)") - buttonWidth2 - 5) {
                  name = copyerNames[createCopyerIndex][i].substring(0, 3) + "...";
               }

               UiDraw.drawText(name + (copyerSubtitles[createCopyerIndex][i].equals("")?"":"(" + copyerSubtitles[createCopyerIndex][i] + ")"), listX + 5, listY + offset - scrollY + (rowHeight - fontHeight) / 2, 0, colors[0]);
               // The count column shows the row's level over tier info index 1 for the copyer, at
               // a fixed x left of the join buttons; its width is measured with "(3/3)".
               UiDraw.drawText("(" + teamSizes[createCopyerIndex][i] + "/" + ItemData.getTierInfo(copyerIds[createCopyerIndex])[1] + ")", listX + listWidth - 5 - 10 - UiDraw.stringWidth("(3/3)") - buttonWidth2 - 5, listY + offset - scrollY + (rowHeight - fontHeight) / 2, 0, colors[0]);
            }
         }

         // Join buttons are rendered inside the list clip, so buttons of rows scrolled out of the
         // list area are cut off.
         MenuManager.renderMenu(createJoinKey, createFocus == 1, false);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Rebuilds the group list and one join button per row of joinRecords[createCopyerIndex]; with no records
    * both are empty.
    */
   private static void layoutCreateJoinButtons() {
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
      int width = ThreadUtil.getScreenWidth() - 5 - 2 * TipPanel.panelX;
      int height = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y;
      ListManager.removeList(createCopyerListKey);
      int rowHeight;
      // Row height is at least 26 pixels.
      if((rowHeight = fontHeight) < 26) {
         rowHeight = 26;
      }

      short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(y + fontHeight + 5), (short)(width - 5), (short)(height - fontHeight - 5)};
      if(ListManager.addList(createCopyerListKey, rect) == 0) {
         for(int i = 0; i < (joinRecords != null && joinRecords[createCopyerIndex] != null?joinRecords[createCopyerIndex].length:0); ++i) {
            ListManager.setItemSize(createCopyerListKey, rowHeight);
         }
      }

      MenuManager.removeMenu(createJoinKey, true);
      String[] joinCommands = new String[joinRecords != null && joinRecords[createCopyerIndex] != null?joinRecords[createCopyerIndex].length:0];

      for(int i = 0; i < (joinRecords != null && joinRecords[createCopyerIndex] != null?joinRecords[createCopyerIndex].length:0); ++i) {
         joinCommands[i] = "createGroupJoin" + i;
         CommandQueue.addPositionedCommand(joinCommands[i], 8, 2545, 2545, "加入", buttonWidth2);
      }

      if(MenuManager.addGroup(createJoinKey) == 0) {
         for(int i = 0; i < (joinRecords != null && joinRecords[createCopyerIndex] != null?joinRecords[createCopyerIndex].length:0); ++i) {
            if(i == 0) {
               // Buttons stand right-aligned in the list, one per row at a pitch of rowHeight+3;
               // the first is 2 pixels lower. With rowHeight 26 and bottomMargin 20 they sit at
               // list top +5, +32, +61.
               MenuManager.addItemAt(createJoinKey, joinCommands[i], TipPanel.panelX + 5 + width - buttonWidth2 - 10, y + fontHeight + 5 + (rowHeight - bottomMargin) / 2 + i * (rowHeight + 3) + 2);
            } else {
               MenuManager.addItemAt(createJoinKey, joinCommands[i], TipPanel.panelX + 5 + width - buttonWidth2 - 10, y + fontHeight + 5 + (rowHeight - bottomMargin) / 2 + i * (rowHeight + 3));
            }
         }
      }

   }

   /**
    * Handles the difficulty option menu. It returns 0 only when the cancel entry at index 6 is
    * activated and -1 in every other case, including after opening the battle.
    */
   private static int processDifficultyInput() {
      int state;
      // Only in action state 0 are the keys and menu polled; the two key codes move the selection
      // straight to confirm (5) or cancel (6).
      if((state = TipPanel.getActionState()) == 0) {
         if(WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(createGroupKey, 5);
            WindowRegistry.clearInput();
         } else if(WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(createGroupKey, 6);
            WindowRegistry.clearInput();
         }

         String selection = MenuManager.pollSelection(createGroupKey, 3);
         anchorX = MenuManager.getSelected(createGroupKey);
         // A poll result ending in "2" is handled as activating the selected entry, and one ending
         // in "1" returns -1 at once.
         if(selection.endsWith("2")) {
            state = 2;
         } else if(selection.endsWith("1")) {
            return -1;
         }
      }

      if(state == 2) {
         if(anchorX < 5) {
            // The first four options are exclusive; the fifth toggles on its own
            if(anchorX < 4) {
               for(int i = 0; i < 4; ++i) {
                  if(anchorX != i) {
                     difficultyFlags[i] = false;
                  }
               }
            }

            // Activating a checked exclusive option unchecks it too: {T,F,F,F} with anchor 2
            // becomes {F,F,T,F}, and anchor 2 again gives all four false.
            difficultyFlags[anchorX] = !difficultyFlags[anchorX];
         } else {
            if(anchorX == 6) {
               return 0;
            }

            if(anchorX == 5) {
               // Only the four exclusive flags are saved; the fifth is passed on with the battle
               // request instead.
               AccountStore.saveFlags(difficultyFlags[0], difficultyFlags[1], difficultyFlags[2], difficultyFlags[3]);
               cellType = 0;

               // The first checked option picks the level (3 down to 0); none checked gives 4
               for(int i = 0; i < 4; ++i) {
                  // Example: {F,T,…} sets 4 at i=0, then 2 at i=1 and stops.
                  if(!difficultyFlags[i]) {
                     cellType = 4;
                  } else {
                     if(i == 0) {
                        cellType = 3;
                     } else if(i == 1) {
                        cellType = 2;
                     } else if(i == 2) {
                        cellType = 1;
                     } else if(i == 3) {
                        cellType = 0;
                     }
                     break;
                  }
               }

               // All commands and menus are cleared before the army panel opens with the packed
               // copyer id, level, fifth flag and -1.
               CommandQueue.clearAll();
               MenuManager.clearAll();
               ArmyPanel.selectedId = GameStateLoader.getIdAt(0);
               boolean resumed = false;
               chestOpened = false;
               ArmyPanel.open(null, 14, packValues(copyerIds[colIndex], cellType, difficultyFlags[4]?1:0, -1L), LocaleStrings.localize(947, "di_副本", (String[][]) null) + "《" + ItemData.getName(copyerIds[colIndex]) + "》");
               actionKind = 13;
               return -1;
            }
         }
      }

      return -1;
   }

/*
 * Drives a post-battle result panel through three screens held in shared static state: a
 * group-setting option menu, a pick-one-of-three-chests sequence, and a reward list with a
 * continue button. setPhase2 chooses the screen by setting cellKind. initChests lays out cellGrid
 * and the three "baoxiang" chest animations, which updateChests and drawChests then read each
 * frame. updateChests steps chestPhase from pick through reveal, chain animation and chest
 * animation, and then hands off by battleMode to the option menu or to initContinueList.
 * drawRewardList and updateContinueList run the list screen afterwards. rewardChest is filled by
 * handleRefreshReply from the reply's extra codes and must hold chest indices 0 to 2 before the
 * animation phase is reached.
 */
    /**
     * The chest sequence moves PICK to REVEAL on confirm, ANIM to SHOW_REWARD or DONE, SHOW_REWARD
     * to DONE, and DONE back to PICK. REVEAL falls back to PICK when it times out.
     */
    private static final byte PHASE_CHEST_PICK = 0;
    private static final byte PHASE_CHEST_REVEAL = 1;
    private static final byte PHASE_CHEST_ANIM = 2;
    private static final byte PHASE_CHEST_SHOW_REWARD = 3;
    private static final byte PHASE_CHEST_DONE = 4;
    /**
     * Key mask passed to WindowRegistry.isKeyPressed to confirm the highlighted chest.
     */
    private static final int PRESS_CONFIRM = 65536;
    /**
     * Compared with the growth of GameStateMachine.getElapsed() since startTime during REVEAL.
     * Once the gap reaches 30000, the pick is abandoned, a failure dialog is shown and the chests
     * are laid out again.
     */
    private static final int EXIT_DELAY_MS = 30000;

    /**
     * Draws the option window: five labelled rows, each with a check box on the right edge and a
     * frame around the row at anchorX.
     */
    private static void renderBattleResultMenu() {
        GameScreen.showMessageId((short) 3734);

        String[] entries = new String[]{
                "selfCountry", "selfArmy",
                "selfTeacher", "selfBrother",
                "startFlight", "createGroupSet",
                "createroupReturn"
        };
        String[] labels = new String[]{
                LocaleStrings.localize(1153, "di_仅限本国", null),
                LocaleStrings.localize(1154, "di_仅限本团", null),
                LocaleStrings.localize(1155, "di_仅限师门", null),
                LocaleStrings.localize(1156, "di_仅限结拜", null),
                LocaleStrings.localize(1157, "di_满员自动", null)
        };

        int menuX = TipPanel.panelX + 5;

        int menuY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 10;

        int menuW = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;

        TipPanel.drawWindow(5, menuX, menuY - 5, menuW,
                TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - menuY + 5);
        MenuManager.renderMenu(createGroupKey, true, anchorX <= 4);
        // The 8-pixel lift is applied before rowY is derived, so both the rows and the highlight
        // frame move up together.
        menuY -= 8;
        int rowY = menuY + 2 * anchorY;
        // highlight frame around the selected option's check box
        if (anchorX <= 3) {
            TipPanel.drawWindow(3, menuX + menuW - GameScreen2.getTileY(1656, 0) - 15 - 6,
                    rowY + anchorX * anchorY - 6, GameScreen2.getTileY(1656, 0) + 14,
                    GameScreen2.getTileY(1656, 0) + 12);
        } else if (anchorX == 4) {
            // Row 4 sits one anchorY lower because the loop below leaves a blank row after row
            // 3. Rows land at offsets 0, 1, 2, 3 and 5 times anchorY, so index 4 uses (4+1).
            TipPanel.drawWindow(3, menuX + menuW - GameScreen2.getTileY(1656, 0) - 15 - 6,
                    rowY + (anchorX + 1) * anchorY - 6, GameScreen2.getTileY(1656, 0) + 14,
                    GameScreen2.getTileY(1656, 0) + 12);
        }
        // The loop runs entries.length - 2 = 5 times. i == 3 and i == 4 advance by two rows; the
        // others advance by one.
        for (int i = 0; i < entries.length - 2; i++) {

            TipPanel.drawLabelPair(menuX + menuW - GameScreen2.getTileY(1656, 0) - 15, rowY, difficultyFlags[i]);
            UiDraw.drawText(labels[i], menuX + 5, rowY - 3, 0, colors[0]);
            if (i != entries.length - 3 && i != entries.length - 4) {
                rowY += anchorY;
            } else {
                rowY += 2 * anchorY;
            }

        }
    }

    /**
     * Phase 0 opens the option menu with actionMenuType 2. Phase 1 lays out the chests. Any other
     * value changes nothing.
     */
    private static void setPhase2(byte phase) {
        if (phase == 0) {
            cellKind = 1;
            actionMenuType = 2;
            buildActionMenu();
            return;
        }
        if (phase == 1) {
            initChests();
            cellKind = 2;
        }
    }

    private static void initChests() {

        chestPhase = PHASE_CHEST_PICK;
        for (int i = 0; i < 3; i++) {
            chestPicked[i] = false;
        }

        int chestH = GameScreen2.getTileY(3693, 0);
        // The height covers the title line, the chest image and 30 pixels of padding, e.g. fontHeight
        // 12 and chestH 40 give 82. drawChests uses it as the window height.
        buttonHeight = (short) (fontHeight + chestH + 30);
        // The 290-pixel panel width must match the width drawChests centres with, or the hit
        // rectangles drift from the drawing.
        int panelX = (screenWidth - 290) / 2;
        int panelY = (screenH - buttonHeight) / 2;

        cellGrid = new short[3][];
        // Cells are 70 wide with 10-pixel gaps: x offsets 30, 30+70+10 = 110 and 110+70+10 = 190.
        // They start one text line below the panel top.
        cellGrid[0] = new short[]{(short) (panelX + 30), (short) (panelY + fontHeight + 5), 70, (short) chestH};
        cellGrid[1] = new short[]{(short) (panelX + 40 + 70), (short) (panelY + fontHeight + 5), 70, (short) chestH};
        cellGrid[2] = new short[]{(short) (panelX + 50 + 140), (short) (panelY + fontHeight + 5), 70, (short) chestH};
        pickIndex = 0;

        for (int i = 0; i < cellGrid.length; i++) {

            // Removing first keeps a re-layout after a REVEAL timeout from adding a second item
            // under the same name.
            GameScreen2.removeText("baoxiang" + i, false);
            GameScreen2.addTextItem("baoxiang" + i, 3702, cellGrid[i][0] + 35 - 3,
                    cellGrid[i][1] + GameScreen2.getTileY(3702, 0) / 2 + 10);

            GameScreen2.scrollText("baoxiang" + i, 1, -1);
        }

        clearedBg = true;

    }

    /**
     * Runs one frame of the chest sequence and always returns -1. All progress is carried in
     * chestPhase.
     */
    private static int updateChests() {

        if (chestPhase == PHASE_CHEST_PICK) {
            int closeFlag = 0;

            int sr;
            // Input is read only while the action state is 0. A state of 2 confirms the pick
            // directly, as checked below.
            if ((sr = TipPanel.getActionState()) == 0) {
                // A true result from fillRect over a cell's rectangle selects that chest and
                // records the action time.
                if (WindowRegistry.fillRect(1, cellGrid[0][0], cellGrid[0][1], cellGrid[0][2], cellGrid[0][3])) {
                    TipPanel.markActionTime();
                    pickIndex = 0;

                    WindowRegistry.clearInput();
                } else if (WindowRegistry.fillRect(1, cellGrid[1][0], cellGrid[1][1], cellGrid[1][2], cellGrid[1][3])) {
                    TipPanel.markActionTime();
                    pickIndex = 1;

                    WindowRegistry.clearInput();
                } else if (WindowRegistry.fillRect(1, cellGrid[2][0], cellGrid[2][1], cellGrid[2][2], cellGrid[2][3])) {
                    TipPanel.markActionTime();
                    pickIndex = 2;

                    WindowRegistry.clearInput();
                }
                // Keys 4 or 1 move left with wrap from 0 to 2. Keys 8 or 2 move right with wrap
                // from 2 to 0.
                if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(1)) {

                    if (pickIndex != 0) {
                        --pickIndex;
                    } else {
                        pickIndex = 2;
                    }
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(8) || WindowRegistry.isKeyPressed(2)) {
                    if (pickIndex != 2) {
                        ++pickIndex;
                    } else {
                        pickIndex = 0;
                    }
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(PRESS_CONFIRM)) {
                    closeFlag = 1;
                    WindowRegistry.clearInput();
                }
            }

            // Confirming records startTime for the REVEAL timeout and passes the chosen index to
            // sendResultInfo.
            if (sr == 2 || closeFlag != 0) {
                chestPhase = PHASE_CHEST_REVEAL;

                startTime = GameStateMachine.getElapsed();
                sendResultInfo(pickIndex);
            }
        } else if (chestPhase == PHASE_CHEST_REVEAL) {
            if (GameStateMachine.getElapsed() - startTime >= EXIT_DELAY_MS) {
                chestPhase = PHASE_CHEST_PICK;

                TipPanel.showSureDialog(LocaleStrings.localize(1159, "di_提示宝箱失败", null));
                TipPanel.disableGlass();
                initChests();
            }
            TipPanel.enableGlass();
        } else if (chestPhase == PHASE_CHEST_ANIM) {
            // More than two rewards place chain animations at chest cells 0 and 1. Exactly two
            // place one chain: at cell 0 for the pair 0 and 1, at cell 1 for the pair 1 and 2, and
            // none for other pairs. Fewer than two skip straight to DONE. For example, {2, 1} puts
            // "liansuo0" at cellGrid[1][0] + 35.
            if (rewardChest.length > 2) {
                int y = cellGrid[0][1] + GameScreen2.getTileY(3702, 0) / 2 + 13;

                GameScreen2.addTextItem("liansuo0", 3702, cellGrid[0][0] + 35, y);
                GameScreen2.scrollText("liansuo0", 2, 2);
                GameScreen2.addTextItem("liansuo1", 3702, cellGrid[1][0] + 35, y);
                GameScreen2.scrollText("liansuo1", 2, 2);

                chestPhase = PHASE_CHEST_SHOW_REWARD;
            } else if (rewardChest.length == 2) {
                int y = cellGrid[0][1] + GameScreen2.getTileY(3702, 0) / 2 + 13;

                if (rewardChest[0] == 0 && rewardChest[1] == 1 || rewardChest[0] == 1 && rewardChest[1] == 0) {
                    GameScreen2.addTextItem("liansuo0", 3702, cellGrid[0][0] + 35, y);
                    GameScreen2.scrollText("liansuo0", 2, 2);
                } else if (rewardChest[0] == 1 && rewardChest[1] == 2 || rewardChest[0] == 2 && rewardChest[1] == 1) {
                    GameScreen2.addTextItem("liansuo0", 3702, cellGrid[1][0] + 35, y);
                    GameScreen2.scrollText("liansuo0", 2, 2);
                }
                chestPhase = PHASE_CHEST_SHOW_REWARD;
            } else {
                chestPhase = PHASE_CHEST_DONE;
                for (int i = 0; i < rewardChest.length; i++) {
                    GameScreen2.scrollText("baoxiang" + rewardChest[i], 0, 0);
                }
            }
        } else if (chestPhase == PHASE_CHEST_SHOW_REWARD) {
            // The sequence waits until "liansuo0" reports a nonzero state, then clears the chains
            // and freezes the rewarded chests.
            if (GameScreen2.getTextState("liansuo0") != 0) {
                GameScreen2.removeText("liansuo0", false);
                if (rewardChest.length > 2) {
                    GameScreen2.removeText("liansuo1", false);
                }

                for (int i = 0; i < rewardChest.length; i++) {
                    GameScreen2.scrollText("baoxiang" + rewardChest[i], 0, 0);
                }
                chestPhase = PHASE_CHEST_DONE;
            }
            GameScreen2.resetText("liansuo0");
            GameScreen2.resetText("liansuo1");
        } else if (chestPhase == PHASE_CHEST_DONE) {

            // The sequence finishes when the first rewarded chest reports a nonzero state or its
            // count reaches its last line.
            if (GameScreen2.getTextState("baoxiang" + rewardChest[0]) != 0 // 或动画表演结束 且宝箱表演结束
                    || GameScreen2.getTextCount("baoxiang" + rewardChest[0]) == GameScreen2.getTextLines("baoxiang" + rewardChest[0]) - 1) {
                chestPhase = PHASE_CHEST_PICK;

                for (int i = 0; i < rewardChest.length; i++) {
                    GameScreen2.scrollText("baoxiang" + rewardChest[i], 0, 0); // 停止
                    GameScreen2.setTextScroll("baoxiang" + rewardChest[i], 0, GameScreen2.getTextLines("baoxiang" + rewardChest[i]) - 1, false); // 变成走完的
                }
                // The game state is switched before branching on battleMode. Modes other than 3, 4
                // and 5 leave cellKind unchanged with the phase back at PICK.
                GameStateMachine.setState(69);

                if (battleMode == 3) {
                    lastStage = 4;
                    setPhase2((byte) 0);
                } else if (battleMode == 4 || battleMode == 5) {
                    for (int i = 0; i < rewardChest.length; i++) {
                        chestPicked[rewardChest[i]] = true;
                    }
                    cellKind = 3;
                    initContinueList();
                }

            }
        }
        // resetText runs on every chest each frame, whatever the phase.
        for (int i = 0; i < cellGrid.length; i++) {
            GameScreen2.resetText("baoxiang" + i);
        }
        return -1;

    }

    /**
     * Draws the chest window centred with the same 290 width as initChests. The title changes once
     * the pick is confirmed, and a frame marks the cell at pickIndex.
     */
    private static void drawChests() {
        if (clearedBg) {
            clearedBg = false;
            GameScreen.drawBox(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        int w = 290, h = buttonHeight;
        int x = (screenWidth - w) / 2;
        int y = (screenH - h) / 2;
        TipPanel.drawWindow(5, x, y, w, h);
        String title = chestPhase != PHASE_CHEST_PICK ? LocaleStrings.localize(1848, "di_提示开启宝箱", null) : LocaleStrings.localize(1160, "di_选择宝箱", null);
        UiDraw.drawText(title, x + (w - UiDraw.stringWidth(title)) / 2, y + 5, 0, colors[0]);

        // The frame is drawn 10 pixels below the cell's hit rectangle.
        TipPanel.drawWindow(3, cellGrid[pickIndex][0], cellGrid[pickIndex][1] + 10, cellGrid[pickIndex][2], cellGrid[pickIndex][3]);

        if (chestPhase == PHASE_CHEST_SHOW_REWARD) {
            GameScreen2.alignText("liansuo0", 0);
            GameScreen2.alignText("liansuo1", 0);
        }
        //绘制每个宝箱
        for (int i = 0; i < 3; i++) {
            GameScreen2.alignText("baoxiang" + i, 0);
        }
    }

    /**
     * Re-lays out the chests above a three-row reward list and adds a centred continue button at
     * the bottom of the panel.
     */
    private static void initContinueList() {

        int imgH = GameScreen2.getTileY(3693, 0);
        // The header is shorter than the chest window, with 10 pixels of padding instead of 30.
        buttonHeight = (short) (fontHeight + imgH + 10);

        int startX = TipPanel.panelX + 5;
        int startY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + buttonHeight + 10;
        int listW = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 3;
        int listH = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - startY;

        MenuManager.removeMenu(chestMenuName, true);
        CommandQueue.addPositionedCommand("winopencontinu", 8, 3523, 3523, "", buttonWidth2);
        // The continue item is placed only when addGroup returns 0, centred as startX + (listW -
        // buttonWidth2) / 2.
        if (MenuManager.addGroup(chestMenuName) == 0) {
            MenuManager.addItemAt(chestMenuName, "winopencontinu", startX + (listW - buttonWidth2) / 2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }

        ListManager.removeList(chestListName);
        short[] listRect = new short[]{(short) startX, (short) startY, (short) listW, (short) listH};
        if (ListManager.addList(chestListName, listRect) == 0) {
            for (int i = 0; i < 3; i++) {
                ListManager.setItemSize(chestListName, 36);
            }
        }

        // Focus starts on the continue button, while the list selection follows the chest that was
        // picked.
        chestSelIdx = 1;
        ListManager.selectItem(chestListName, pickIndex);

        // Chests are centred in three equal columns 40 pixels above the list. For example, listW
        // 297 gives avgW 99 and centres at panelX + 5 + 49, then +99 and +198.
        int avgW = listW / 3;
        int chestRowY = startY - 40;
        int firstX = TipPanel.panelX + 5 + avgW / 2;
        int secendX = firstX + avgW;

        int thirdX = secendX + avgW;
        int[] tregion = new int[]{firstX, secendX, thirdX};
        for (int i = 0; i < tregion.length; i++) {
            GameScreen2.setTextMargin("baoxiang" + i, tregion[i], chestRowY);

            // A chest found in rewardChest is stopped on its last frame and the inner scan ends.
            for (int j = 0; j < rewardChest.length; j++) {
                if (rewardChest[j] == i) {

                    GameScreen2.scrollText("baoxiang" + i, 0, 0);
                    GameScreen2.setTextScroll("baoxiang" + i, 0, GameScreen2.getTextLines("baoxiang" + i) - 1, false);
                    break;
                } else if (j == rewardChest.length - 1) {

                    GameScreen2.scrollText("baoxiang" + i, 1, -1);
                }
            }
        }

    }

    /**
     * Handles focus and selection on the list screen and always returns -1. Key 1 on the button
     * moves focus to the list, and key 2 on the button is swallowed.
     */
    private static int updateContinueList() {
        int sr;
        if ((sr = TipPanel.getActionState()) == 0) {
            if (chestSelIdx == 1 && WindowRegistry.isKeyPressed(2)) {
                WindowRegistry.clearInput();
            } else if (chestSelIdx == 1 && WindowRegistry.isKeyPressed(1)) {
                chestSelIdx = 0;
                WindowRegistry.clearInput();
            }
            // A selection ending in "2" counts as a confirm. One ending in "1" puts focus back on
            // the button and ends the frame early.
            String r = MenuManager.pollSelection(chestMenuName, chestSelIdx == 1 ? 3 : 2);
            if (r.endsWith("2")) {
                sr = 2;
            } else if (r.endsWith("1")) {
                chestSelIdx = 1;
                return -1;
            }
            // An empty list always returns focus to the button. When the list has focus and
            // handleInput returns the item count, focus moves to the button. Results of -100 or
            // below, or 10000 or above, keep focus on the list.
            if (ListManager.getItemCount(chestListName) <= 0 && chestSelIdx == 0) {
                chestSelIdx = 1;
            } else {
                int idx;
                if ((idx = ListManager.handleInput(chestListName, chestSelIdx == 0 ? 3 : 2)) != ListManager.getItemCount(chestListName) || chestSelIdx != 0) {
                    if (idx <= -100) {
                        chestSelIdx = 0;
                    } else if (idx >= 10000) {
                        chestSelIdx = 0;
                        WindowRegistry.clearInput();
                    }
                } else {
                    chestSelIdx = 1;
                }
            }
        }
        // 选中
        if (sr == 2 && chestSelIdx != 0 && chestSelIdx == 1) {
            // Confirming on the button opens the option menu with cellKind 4 and removes the three
            // chest animations.
            actionMenuType = 2;
            cellKind = 4;
            buildActionMenu();
            for (int i = 0; i < 3; i++) {
                GameScreen2.removeText("baoxiang" + i, false);
            }
        }
        return -1;
    }

    /**
     * Draws the chest header, the continue button and the reward rows, clipped to the list area.
     * Rewarded rows are highlighted.
     */
    private static void drawRewardList() {

        int x2 = TipPanel.panelX + 5;
        int y2 = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + buttonHeight + 10;
        int w2 = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
        int h2 = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y2;

        int headerX = TipPanel.panelX + 5;
        int headerY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + buttonHeight + 10;
        int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;

        GameScreen.showMessageId((short) 3738);

        TipPanel.drawWindow(5, headerX, headerY - buttonHeight - 3, width, buttonHeight);

        GameScreen2.drawImage(3708, headerX - 5 + (TipPanel.panelWidth - GameScreen2.getTileX(3708, 0)) / 2, headerY - buttonHeight + 5, 0);

        for (int i = 0; i < 3; i++) {
            GameScreen2.resetText("baoxiang" + i);
            GameScreen2.alignText("baoxiang" + i, 0);
        }
        MenuManager.renderMenu(chestMenuName, chestSelIdx == 1, false);

        // An empty list shows only a request message and returns before the footer and clip are
        // set.
        if (ListManager.getItemCount(chestListName) <= 0) {
            TipPanel.drawWindow(5, x2, y2, w2, h2);

            TipPanel.drawOutlinedText(LocaleStrings.localize(53, "di_联网数据请求", null), x2 + 5, y2 + 10, 8321219, 0, 0);
            return;
        }
        GameScreen.drawFooter();
        // Row height is list field 5 divided by the item count, minus 3, e.g. 108 / 3 - 3 = 33.
        // Field 4 is the scroll offset subtracted from each row.
        int selH = ListManager.getList(chestListName)[5] / ListManager.getItemCount(chestListName) - 3;
        short topIdx = ListManager.getList(chestListName)[4];
        int[] otrect = UiDraw.getClip();
        UiDraw.setClip(x2, y2 - 3, w2, h2);
        for (int i = 0; i < ListManager.getItemCount(chestListName); i++) {
            int offsetY;
            // A row is drawn only if some part of it falls inside 0 to h2 after scrolling.
            if ((offsetY = ListManager.getItemOffset(chestListName, i)) + selH - topIdx > 0 && offsetY - topIdx <= h2) {
                boolean picked = chestPicked[i];

                TipPanel.drawWindow(5, x2, y2 + offsetY - topIdx - 3, w2, selH);

                UiDraw.setColor(picked ? 64154 : GameScreen.palette[2]); // 文字

                String extra = "(" + LocaleStrings.localize(1161, "di_提示奖", null) + ")";
                // If the name plus the suffix fits, the name is centred and the suffix is drawn
                // after it in its own colour. Otherwise the whole line scrolls inside the row.
                if (UiDraw.stringWidth(menuEntries2[i] + extra) < w2 - 5) {
                    UiDraw.drawText(menuEntries2[i], x2 + (w2 - UiDraw.stringWidth(menuEntries2[i] + (picked ? extra : ""))) / 2, y2 + offsetY - topIdx + (selH - fontHeight) / 2, 0, picked ? 64154 : GameScreen.palette[2]);
                    if (picked) {
                        UiDraw.drawText(extra, x2 + (w2 - UiDraw.stringWidth(menuEntries2[i] + extra)) / 2 + UiDraw.stringWidth(menuEntries2[i]), y2 + offsetY - topIdx + (selH - fontHeight) / 2, 0, picked ? 49151 : GameScreen.palette[2]);
                    }
                } else {
                    ScrollTextManager.showScrollText("copyeraward" + i, menuEntries2[i] + (picked ? extra : ""), x2 + 5, y2 + offsetY - topIdx + (selH - fontHeight) / 2, w2 - 10, UiDraw.stringWidth(extra + menuEntries2[i]) > w2 - 10, picked ? 64154 : GameScreen.palette[2]);
                }
            }
        }

        // Restores the caller's clip saved before the rows were drawn.
        UiDraw.setClip(otrect[0], otrect[1], otrect[2], otrect[3]);
    }

/*
 * Lays out and paints a three-column group panel. setupGroupPanel centres a fixed-size frame on
 * the screen and computes three equal column rectangles. It also registers a row of bottom buttons
 * whose set and spacing depend on filter. drawGroupPanel later paints the frame, headers, member
 * labels, per-member item rows and a status footer from those stored fields. All state is static
 * and shared, so setupGroupPanel must run first, and groupMembers, groupLevels, counts2, bitmaps,
 * cube, colors and filterName must be filled before drawing; on small screens the rows scroll
 * through a ListManager list registered during setup.
 */

	/**
	 * Computes all geometry and registers the buttons, with kind2 (stored in filter) choosing
	 * which buttons appear and where. It must run before drawGroupPanel, and calling it again
	 * rebuilds the button group from scratch.
	 */
	private static void setupGroupPanel(byte kind2) {
		focusIndex = 1;
		filter = kind2;
		rowHeight2 = 30;
		if (isSmallScreen()) {
			panelWidth = 240;
		} else {
			panelWidth = 320;
		}

		bodyWidth = 221;
		// bodyHeight is 235 for a 240-pixel panel and 302 otherwise.
		bodyHeight = (panelWidth < 320 ? (panelWidth - 5) : 302);

		// Because + binds tighter than >, the test is 9 + screenWidth > 240 (9 being (240 - 221) /
		// 2), so any screen wider than 231 centres the body: a 240-wide screen gives originX =
		// (240 - 221) / 2 = 9, and narrower screens pin it to 0.
		originX = ((240 - bodyWidth) / 2
				+ ThreadUtil.getScreenWidth() > 240) ? (ThreadUtil.getScreenWidth() - bodyWidth)
						/ 2
				: 0;

		// Same pattern vertically: with bodyHeight 302 the test is 9 + screenHeight > 320, and a
		// 320-high screen gives cacheSlot = 9.
		cacheSlot = ((320 - bodyHeight) / 2
				+ ThreadUtil.getScreenHeight() > 320) ? (ThreadUtil.getScreenHeight() - bodyHeight)
						/ 2
				: 0;
		// hoverX is the first y below the title frame.
		hoverX = cacheSlot + TipPanel.getFrameHeight(9);
		bottomY = (cacheSlot + bodyHeight - hoverX);
		leftPanelKeys = new short[4];

		colSprites = new short[4];

		rightPanelKeys = new short[4];

		leftPanelKeys[0] = (short) (originX + 5);
		// Columns start below the title strip and header row: two 30-pixel rows plus 11 pixels of
		// padding, i.e. hoverX + 71.
		leftPanelKeys[1] = (short) (hoverX + rowHeight2 * 2 + 5 + 5
				+ 1);

		// Each column is a third of the body less padding and the two 1-pixel gaps: (221 - 20 - 2)
		// / 3 = 66 on small screens, (221 - 10 - 2) / 3 = 69 otherwise.
		if (isSmallScreen()) {
			leftPanelKeys[2] = (short) ((bodyWidth - 10 - 10
					- 2 * focusIndex) / 3);
		} else {
			leftPanelKeys[2] = (short) ((bodyWidth - 10 - 2 * focusIndex) / 3);
		}
		// Column height is bodyHeight - 30 * 11 / 2 + 5 = bodyHeight - 160, so 142 for a 302-pixel
		// body and 75 for 235.
		leftPanelKeys[3] = (short) (bodyHeight - rowHeight2 * 11 / 2
				+ 5);

		// Middle column starts one column width plus the 1-pixel gap right of the left column.
		colSprites[0] = (short) (leftPanelKeys[0] + leftPanelKeys[2]
				+ focusIndex);
		colSprites[1] = leftPanelKeys[1];
		colSprites[2] = leftPanelKeys[2];
		colSprites[3] = leftPanelKeys[3];

		// Right column starts two widths plus two gaps from the left column; with width 69 that is
		// left x + 140.
		rightPanelKeys[0] = (short) (leftPanelKeys[0]
				+ leftPanelKeys[2] * 2 + 2 * focusIndex);
		rightPanelKeys[1] = leftPanelKeys[1];
		rightPanelKeys[2] = leftPanelKeys[2];
		rightPanelKeys[3] = leftPanelKeys[3];
		// keys and ids are index-aligned, keys[n] being registered with ids[n], except keys[5],
		// which is registered with 3712.
		String[] keys = { "creategroup_exp", "creategroup_jiesan",
				"creategroup_refresh", "creategroup_open",
				"creategroup_return", "creategroup_quit", "creategroup_join" };
		int[] ids = { 2628, 2586, 2574, 2566, 2547, 2546, 3776 };
		// contentHeight keeps 15 pixels plus the bottom margin clear beneath the area under the
		// title.
		contentWidth = bodyWidth - 15;
		contentHeight = bottomY - 15 - bottomMargin;
		buttonWidth = 50;
		// Dropping the old group first lets addGroup below start empty; positions are attached
		// only when addGroup returns 0.
		MenuManager.removeMenu(createGroupComKey, true);
		// Filters 0 and 1: three buttons at left, centre and right of the bottom row.
		if (filter == 0 || filter == 1) {
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue.addPositionedCommand(keys[1], 8, ids[1],
					ids[1], "\u89e3\u6563", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				// All bottom-row buttons share y = cacheSlot + bodyHeight - 7 - bottomMargin; the
				// right one sits 10 pixels in from the body's right edge.
				MenuManager.addItemAt(createGroupComKey, keys[2],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[1],
						originX + (bodyWidth - buttonWidth) / 2,
						cacheSlot + bodyHeight - 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[4],
						originX + bodyWidth - 10 - buttonWidth,
						cacheSlot + bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 2) {
			// Filter 2 adds a fourth button, and positions split the leftover width into three
			// gaps.
			CommandQueue.addPositionedCommand(keys[3], 8, ids[3],
					ids[3], "\u5f00\u542f", buttonWidth);
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue.addPositionedCommand(keys[1], 8, ids[1],
					ids[1], "\u89e3\u6563", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager.addItemAt(createGroupComKey, keys[3],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				// The gap is (221 - 20 - 4 * 50) / 3 = 0 after integer division, so the second and
				// third buttons land at originX + 60 and originX + 110, and the last at originX +
				// 161.
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[2],
								originX + 10
										+ buttonWidth
										+ (bodyWidth - 20 - 4 * buttonWidth)
										/ 3, cacheSlot + bodyHeight
										- 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[1],
								originX + 10
										+ 2
										* (buttonWidth + (bodyWidth - 20 - 4 * buttonWidth)
												/ 3), cacheSlot + bodyHeight
										- 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[4],
								originX + bodyWidth - 10 - buttonWidth,
								cacheSlot + bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 3) {
			// Filter 3: keys[0]'s button sits inside the left column, centred and 20 pixels plus
			// bottomMargin above its bottom edge; the other three share the bottom row.
			CommandQueue.addPositionedCommand(keys[0], 8, ids[0],
					ids[0], "\u51fa\u5f81", buttonWidth);
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue
					.addPositionedCommand(keys[5], 8, 3712,
							3712, "\u9000\u51fa", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[0],
								originX + 5
										+ (leftPanelKeys[2] - buttonWidth) / 2,
								leftPanelKeys[1] + leftPanelKeys[3]
										- bottomMargin - 20);
				MenuManager.addItemAt(createGroupComKey, keys[2], originX
						+ 10, cacheSlot + bodyHeight - 7 - bottomMargin);
				// Middle button x = originX + 10 + 50 + (221 - 20 - 150) / 2 = originX + 85.
				MenuManager.addItemAt(createGroupComKey, keys[5], originX
						+ 10 + buttonWidth + (bodyWidth - 20
								- 3 * buttonWidth) / 2, cacheSlot + bodyHeight
						- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[4], originX
						+ bodyWidth - 10 - buttonWidth, cacheSlot
						+ bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 4) {
			// Filter 4: three bottom buttons, the middle one at originX + 10 + (221 - 50 - 20) / 2
			// = originX + 85.
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u5237\u65b0", buttonWidth);
			CommandQueue
					.addPositionedCommand(keys[5], 8, 3712,
							3712, "\u9000\u51fa", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager.addItemAt(createGroupComKey, keys[2],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[5],
								originX + 10 + (bodyWidth
										- buttonWidth - 20) / 2,
								cacheSlot + bodyHeight - 7 - bottomMargin);
				MenuManager
						.addItemAt(
								createGroupComKey,
								keys[4],
								originX + bodyWidth - 10 - buttonWidth,
								cacheSlot + bodyHeight - 7 - bottomMargin);
			}
		} else if (filter == 5) {
			// Filter 5 pairs keys[6] with ids[6] on the left and keys[2] with ids[2] in the
			// centre, plus the return button on the right.
			CommandQueue.addPositionedCommand(keys[6], 8, ids[6],
					ids[6], "\u5237\u65b0", buttonWidth);
			CommandQueue.addPositionedCommand(keys[2], 8, ids[2],
					ids[2], "\u89e3\u6563", buttonWidth);
			CommandQueue.addPositionedCommand(keys[4], 8, ids[4],
					ids[4], "\u8fd4\u56de", buttonWidth);
			if (MenuManager.addGroup(createGroupComKey) == 0) {
				MenuManager.addItemAt(createGroupComKey, keys[6],
						originX + 10, cacheSlot + bodyHeight
								- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[2], originX
						+ (bodyWidth - buttonWidth) / 2, cacheSlot + bodyHeight
						- 7 - bottomMargin);
				MenuManager.addItemAt(createGroupComKey, keys[4], originX
						+ bodyWidth - 10 - buttonWidth, cacheSlot
						+ bodyHeight - 7 - bottomMargin);
			}
		}
		// Restores the previous button selection when focus was on the button row (groupFocus 3),
		// keeps it for column focus 1 or 2, and otherwise selects the first button; filter 5
		// always resets to 0.
		if (filter != 5) {
			if (groupFocus == 3) {
				MenuManager.setSelected(createGroupComKey, groupComIndex);
			} else if (groupFocus != 0x1 && groupFocus != 0x2) {
				MenuManager.setSelected(createGroupComKey, 0x0);
			}
		} else {
			MenuManager.setSelected(createGroupComKey, 0x0);
		}
		// Stores GameStateMachine.getElapsed() divided by 1000, truncated.
		elapsedB = GameStateMachine.getElapsed() / 1000L;
		initialized = true;
		// On small screens the rows scroll, so a list spanning all three columns is registered
		// here; counts2 must already be set.
		if (isSmallScreen()) {
			int mousewidth = 0;
			// Item size is the tile height of the frame DataTable.getDefense(0) maps to, reused as
			// every row's height.
			mousewidth = DataTable.getDefense(0);
			mousewidth = GameScreen2.getTileY(mousewidth, 0);

			// The list gets counts2[row] + 1 entries, row being what TipPanel.indexOfMax returns
			// for counts2.
			int row = TipPanel.indexOfMax(counts2);
			ListManager.removeList(itemListGroupInfoKey);
			// List area starts 5 pixels inside the left column and one font height down, is three
			// widths plus 6 wide, and leaves the header line out of its height.
			short[] listInfo = new short[] {
					(short) (leftPanelKeys[0] + 5),
					(short) (leftPanelKeys[1] + GameScreen.fontHeight),
					(short) (leftPanelKeys[2] * 3 + 6),
					(short) (leftPanelKeys[3] - GameScreen.fontHeight), };

			ListManager.addList(itemListGroupInfoKey, listInfo);
			for (int i = 0; i < counts2[row] + 1; i++) {
				ListManager.setItemSize(itemListGroupInfoKey, mousewidth);
			}
		}
	}

	/**
	 * Paints the panel from the fields setupGroupPanel computed and the member data; it builds its
	 * strings on every call and returns right after the footer and buttons when groupMembers is
	 * null.
	 */
	private static void drawGroupPanel() {
		String[] modes = { LocaleStrings.localize(1589, "di_\u56fd", null),
				LocaleStrings.localize(1171, "di_\u519b", null),
				LocaleStrings.localize(1172, "di_\u5e08", null),
				LocaleStrings.localize(1173, "di_\u4e49", null), "" };

		String[] modeNames = { "\u56fd\u5bb6", LocaleStrings.localize(146, "di_\u519b\u56e2", null),
				"\u5e08\u95e8", LocaleStrings.localize(149, "di_\u7ed3\u62dc", null), "" };

		for (int i = 0; i < modes.length; i++) {
			if (modes[i].equals(filterName)) {
				break;
			}
		}

		// kind 2 replaces the framed window with a message; any other kind draws the title frame
		// and the body window beneath it.
		if (kind != 0x2) {
			TipPanel.drawIconPanel(originX, cacheSlot, 9, bodyWidth,
					3739, false);
			TipPanel.drawWindow(
					0x4,
					originX,
					cacheSlot + TipPanel.getFrameHeight(9),
					bodyWidth,
					bodyHeight - TipPanel.getFrameHeight(9));
		} else {
			GameScreen.showMessage(LocaleStrings.localize(1174,
					"di_\u6807\u9898\u961f\u53cb\u8be6\u60c5", null));
		}

		// Title strip and header cells use x2 = originX + 5 and width w2 + 10 = bodyWidth - 10 =
		// 211; y2 is the header row, 40 pixels below hoverX.
		int x2 = originX + 5;
		int y2 = hoverX + rowHeight2 + 5 + 5;

		int w2 = contentWidth - 5;
		int h2 = (filter == 0) ? (contentHeight - rowHeight2 - 5 - 5)
				: (contentHeight - rowHeight2 * 2 - 5 - 5 - 3);

		// Footer height is cacheSlot + bottomY, plus 5 and the tile height GameScreen2 reports for
		// 2933, minus the column bottom plus 2.
		int footerHeight = cacheSlot + GameScreen2.getTileY(2933, 0) + 5 + bottomY
				- (leftPanelKeys[1] + leftPanelKeys[3] + 2);

		TipPanel.drawWindow(0x5, x2, y2 - rowHeight2 - 3, w2
				+ 10, rowHeight2);

		// Three header cells each (211 - 2) / 3 = 69 wide, at x2, x2 + 70 and x2 + 141, mirroring
		// the column gaps.
		TipPanel.drawWindow(0x5, x2, y2, (w2 + 10 - 2) / 3,
				rowHeight2);

		TipPanel.drawWindow(
				0x5,
				x2 + (w2 + 10 - 2) / 3 + 1,
				y2,
				(w2 + 10 - 2) / 3,
				rowHeight2);

		TipPanel.drawWindow(
				0x5,
				x2 + (w2 + 10 - 2) * 2 / 3 + 1 + 1,
				y2,
				(w2 + 10 - 2) / 3,
				rowHeight2);

		// header2[0] goes in the middle cell and header2[1] in the outer cells, matching the
		// middle-column placement of member 0.
		String[] header2 = { LocaleStrings.localize(1180, "di_\u961f\u957f", null),
				LocaleStrings.localize(1181, "di_\u961f\u5458", null) };

		UiDraw.drawText(
				header2[1],
				x2
						+ ((w2 + 10 - 2) / 3 - UiDraw
								.stringWidth(header2[0])) / 2,
				y2 + (rowHeight2 - fontHeight) / 2, 0, colors[0]);

		UiDraw.drawText(
				header2[0],
				x2
						+ ((w2 + 10 - 2) / 3 - UiDraw
								.stringWidth(header2[0])) / 2
						+ (w2 + 10 - 2) / 3 + 1, y2
						+ (rowHeight2 - fontHeight) / 2, 0, colors[0]);

		UiDraw.drawText(
				header2[1],
				x2
						+ ((w2 + 10 - 2) / 3 - UiDraw
								.stringWidth(header2[0])) / 2
						+ (w2 + 10 - 2) * 2 / 3 + 2, y2
						+ (rowHeight2 - fontHeight) / 2, 0, colors[0]);

		TipPanel.drawWindow(0x5, leftPanelKeys[0], leftPanelKeys[1],
				leftPanelKeys[2], leftPanelKeys[3]);

		TipPanel.drawWindow(0x5, colSprites[0], colSprites[1], colSprites[2],
				colSprites[3]);

		TipPanel.drawWindow(0x5, rightPanelKeys[0], rightPanelKeys[1],
				rightPanelKeys[2], rightPanelKeys[3]);

		// The focused column gets a style-3 outline one pixel larger than itself; groupFocus 3
		// instead highlights the button menu through renderMenu.
		if (groupFocus == 1) {
			TipPanel.drawWindow(0x3, leftPanelKeys[0] - 1,
					leftPanelKeys[1] - 1, leftPanelKeys[2] + 1,
					leftPanelKeys[3] + 1);
		} else if (groupFocus == 0) {
			TipPanel.drawWindow(0x3, colSprites[0] - 1, colSprites[1] - 1,
					colSprites[2] + 1, colSprites[3] + 1);
		} else if (groupFocus == 2) {
			TipPanel.drawWindow(0x3, rightPanelKeys[0] - 1,
					rightPanelKeys[1] - 1, rightPanelKeys[2] + 1,
					rightPanelKeys[3] + 1);
		}
		// Title line: item name, three spaces, then min--max from getTierInfo and a suffix,
		// wrapped with filterName in parentheses when filterName is non-empty; the same string is
		// built again to measure it and centre it in the strip.
		UiDraw.drawText(
				new StringBuffer()
						.append(ItemData.getName((short) checksum))
						.append("   ")
						.append(filterName
								.equals("") ? new StringBuffer()
								.append(ItemData
										.getTierInfo((short) checksum)[0])
								.append("--")
								.append(ItemData
										.getTierInfo((short) checksum)[1])
								.append("\u4eba").toString() : new StringBuffer()
								.append("(")
								.append(filterName)
								.append("   ")
								.append(ItemData
										.getTierInfo((short) checksum)[0])
								.append("--")
								.append(ItemData
										.getTierInfo((short) checksum)[1])
								.append("\u4eba").append(")").toString())
						.toString(),
				x2
						+ (w2 + 10 - UiDraw
								.stringWidth(new StringBuffer()
										.append(ItemData
												.getName((short) checksum))
										.append("   ")
										.append(filterName
												.equals("") ? new StringBuffer()
												.append(ItemData
														.getTierInfo((short) checksum)[0])
												.append("--")
												.append(ItemData
														.getTierInfo((short) checksum)[1])
												.append("\u4eba")
												.toString()
												: new StringBuffer()
														.append("(")
														.append(filterName)
														.append("   ")
														.append(ItemData
																.getTierInfo((short) checksum)[0])
														.append("--")
														.append(ItemData
																.getTierInfo((short) checksum)[1])
														.append("\u4eba")
														.append(")")
														.toString()).toString()))
						/ 2, y2 - rowHeight2 - 3
						+ (rowHeight2 - fontHeight) / 2, 0, 0x7EF8C3);

		// Footer status text, indexed by filter 0 to 5.
		final String[] temp = {
				LocaleStrings.localize(1175, "di_\u7b49\u5f85\u961f\u53cb", null),
				LocaleStrings.localize(1175, "di_\u7b49\u5f85\u961f\u53cb", null),
				LocaleStrings.localize(1176, "di_\u5f00\u542f\u526f\u672c", null),
				LocaleStrings.localize(1177, "di_\u52a0\u5165\u961f\u4f0d", null),
				LocaleStrings.localize(1178, "di_\u7b49\u5f85\u961f\u957f", null),
				LocaleStrings.localize(1175, "di_\u7b49\u5f85\u961f\u53cb", null) };

		TipPanel.drawWindow(0x5, x2, leftPanelKeys[1] + leftPanelKeys[3] + 1,
				w2 + 10, footerHeight);

		// Buttons are drawn before the early return below, so they appear even while member data
		// is missing.
		MenuManager.renderMenu(createGroupComKey, groupFocus == 0x3, false);

		UiDraw.drawText(
				temp[filter],
				x2
						+ (w2 + 10 - UiDraw.stringWidth(temp[filter]))
						/ 2,
				leftPanelKeys[1]
						+ leftPanelKeys[3]
						+ focusIndex
						+ (footerHeight - bottomMargin - fontHeight) / 2, 0,
				0xCCCCCC);
		final String text = new StringBuffer().append("(")
				.append(LocaleStrings.localize(1179, "di_\u51c6\u5907\u4e2d", null))
				.append(")").toString();

		final String levelSuffix = new StringBuffer().append(
				LocaleStrings.localize(1586, "di_\u7ea7", null)).append(")")
				.toString();

		// Without member data, a loading message is drawn in the middle column and nothing else.
		if (groupMembers == null) {

			UiDraw.drawText(
					LocaleStrings.localize(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null),
					leftPanelKeys[0]
							+ (leftPanelKeys[2] - UiDraw.stringWidth(text))
							/ 2 + (leftPanelKeys[2] + focusIndex),
					leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight) / 2, 0,
					colors[0]);
			return;
		}

		// Each member occupies column n, where members 0 and 1 swap columns and member 2 keeps
		// column 2; the x of column n is leftPanelKeys[0] + n * (width + 1).
		for (int i = 0; i < groupMembers.length; i++) {
			// the leader (index 0) is shown in the middle column
			int n = i;
			if (i == 0) {
				n = 1;
			} else if (i == 1) {
				n = 0;
			}

			// Labels wider than a column are cut to their first three characters plus "..."; the
			// label always ends in "(", a level and the suffix, so it has at least three
			// characters. If even that overflows, it scrolls under a per-member key.
			if (UiDraw.stringWidth(new StringBuffer()
					.append(groupMembers[i]).append("(")
					.append(groupLevels[i]).append(levelSuffix).toString()) > leftPanelKeys[2]) {
				String text2 = new StringBuffer()
						.append(groupMembers[i]).append("(")
						.append(groupLevels[i]).append(levelSuffix).toString();
				text2 = new StringBuffer()
						.append(text2.substring(0, 3)).append("...").toString();

				if (leftPanelKeys[2] < UiDraw.stringWidth(text2)) {
					ScrollTextManager
							.showScrollText(
									new StringBuffer()
											.append("copyerPopular").append(i)
											.toString(),
									text2,
									leftPanelKeys[0] + 5
											+ n * (leftPanelKeys[2] + 1),
									leftPanelKeys[1] + 2,
									leftPanelKeys[2] - 5, UiDraw
											.stringWidth(text2) > leftPanelKeys[2]
											- 5,
									0xCCCCCC);

				} else {
					UiDraw.drawText(text2,
							leftPanelKeys[0]
									+ (leftPanelKeys[2] - UiDraw
											.stringWidth(text2)) / 2
									+ n * (leftPanelKeys[2] + 1),

							leftPanelKeys[1] + 2, 0, 0xCCCCCC);
				}

			} else {
				UiDraw.drawText(
						groupMembers[i] + "(" + groupLevels[i] + levelSuffix,
						leftPanelKeys[0]
								+ (leftPanelKeys[2] - UiDraw
										.stringWidth(new StringBuffer()
												.append(groupMembers[i])
												.append("(")
												.append(groupLevels[i])
												.append(levelSuffix).toString())) / 2
								+ n * (leftPanelKeys[2] + 1), leftPanelKeys[1]
								+ 5, 0, 0xCCCCCC);
			}

			// A member with no rows, outside filter 2, shows the waiting text in its column; z
			// uses the same 0/1 swap as n.
			if (filter != 2 && counts2[i] == 0) {
				int z = 0;
				if (i == 0) {
					z = i + 1;
				} else if (i == 1) {
					z = i - 1;
				} else if (i == 2) {
					z = i;
				}
				UiDraw.drawText(
						text,
						leftPanelKeys[0] + (leftPanelKeys[2]
								- UiDraw.stringWidth(text)) / 2 + z
								* (leftPanelKeys[2] + focusIndex),

						leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight) / 2,
						0, colors[0]);
			} else {

				// Copies the member's row indices and numbers into local arrays sized by
				// counts2[i].
				final int[] counsLev = new int[counts2[i]];
				final int[] itemIdx = new int[counts2[i]];
				for (int b = 0; b < counts2[i]; b++) {
					itemIdx[b] = bitmaps[i][b];
					counsLev[b] = cube[i][b][0];
				}
				short i_Icon = 0;
				int maxWidth3 = 0;
				// Icon width and height come from the first row's frame, or entry 0 when there are
				// no rows, and are applied to every row.
				short i_IconOriginal = TipPanel.pickFrame(DataTable
						.getDefense((itemIdx.length > 0) ? itemIdx[0] : 0), 1);

				int h = GameScreen2.getTileY(i_IconOriginal, 0);
				int w = GameScreen2.getTileX(i_IconOriginal, 0);
				// The largest number is measured so every row centres its icon-plus-number block
				// by the same width and the icons line up vertically.
				for (int q = 0; q < counsLev.length; q++) {
					if (maxWidth3 < counsLev[q]) {
						maxWidth3 = counsLev[q];
					}
				}

				// Small screens draw through the scrolling list; larger screens draw every row
				// directly.
				if (isSmallScreen()) {
					short[] listInfo = new short[] { leftPanelKeys[0],
							leftPanelKeys[1], (short) (leftPanelKeys[2] * 3),
							leftPanelKeys[3], };
					short row3 = 0;

					// The scroll bar sits 6 pixels right of the three-column area.
					ListManager.drawList(itemListGroupInfoKey,
							listInfo[0] + listInfo[2] + 2 * 3,
							listInfo[1], listInfo[3]);
					// row3 is the list's field 5 divided by the item count, less 3, and selIndex
					// (field 4) is the scroll offset subtracted from each row's y.
					row3 = ListManager.getList(itemListGroupInfoKey)[5];
					row3 /= ListManager.getItemCount(itemListGroupInfoKey);
					row3 -= 3;
					int selIndex = ListManager.getList(itemListGroupInfoKey)[4];

					// Clipping to the list area below the header line hides rows scrolled partly
					// out; the previous clip is restored afterwards.
					int[] oldClip = UiDraw.getClip();
					UiDraw.setClip(listInfo[0], listInfo[1] + fontHeight,
							listInfo[2], listInfo[3] - fontHeight - 2);

					for (int j = 0; j < counts2[i]; j++) {
						int offset = ListManager.getItemOffset(
								itemListGroupInfoKey, j);
						// only rows inside the visible list area are drawn
						if (offset + row3 - selIndex > 0
								&& offset - selIndex <= listInfo[3]) {

							// Row j sits at leftPanelKeys[1] + fontHeight + 4 + j * (h + 3) -
							// selIndex, with the number printed 3 pixels right of the icon.
							if (i == 0) {
								i_Icon = TipPanel.pickFrame(
										DataTable.getDefense(itemIdx[j]), 1);
								GameScreen2
										.drawImage(
												i_Icon,
												leftPanelKeys[0]
														+ (i + 1)
														* (leftPanelKeys[2] + 1)
														+ (leftPanelKeys[2]
																- w - UiDraw
																.stringWidth(maxWidth3
																		+ ""))
														/ 2,
												leftPanelKeys[1]
														+ fontHeight
														+ 4
														+ j
														* h
														+ j
														* 3
														- selIndex, 0);

								UiDraw.drawText(
										counsLev[j] + "",

										leftPanelKeys[0]
												+ (i + 1)
												* (leftPanelKeys[2] + 1)
												+ w
												+ 3
												+ (leftPanelKeys[2]
														- w - UiDraw.stringWidth(maxWidth3
														+ "")) / 2,
										leftPanelKeys[1] + fontHeight
												+ 4 + j * h
												+ j * 3
												- selIndex, 0, 0x32C859);
							} else if (i == 1) {
								i_Icon = TipPanel.pickFrame(
										DataTable.getDefense(itemIdx[j]), 1);

								GameScreen2
										.drawImage(
												i_Icon,
												leftPanelKeys[0]
														+ (i - 1)
														* (leftPanelKeys[2] + 1)
														+ (leftPanelKeys[2]
																- w - UiDraw
																.stringWidth(maxWidth3
																		+ ""))
														/ 2,
												leftPanelKeys[1]
														+ fontHeight
														+ 4
														+ j
														* h
														+ j
														* 3
														- selIndex, 0);
								UiDraw.drawText(
										counsLev[j] + "",

										leftPanelKeys[0]
												+ (i - 1)
												* (leftPanelKeys[2] + 1)
												+ w
												+ 3
												+ (leftPanelKeys[2]
														- w - UiDraw.stringWidth(maxWidth3
														+ "")) / 2,
										leftPanelKeys[1] + fontHeight
												+ 4 + j * h
												+ j * 3
												- selIndex, 0, 0x32C859);
							} else if (i == 2) {
								i_Icon = TipPanel.pickFrame(
										DataTable.getDefense(itemIdx[j]), 1);

								GameScreen2
										.drawImage(
												i_Icon,
												leftPanelKeys[0]
														+ i
														* (leftPanelKeys[2] + 1)
														+ (leftPanelKeys[2]
																- w - UiDraw
																.stringWidth(maxWidth3
																		+ ""))
														/ 2,
												leftPanelKeys[1] + fontHeight
														+ 4 + j * h
														+ j * 3
														- selIndex,
												0);
								UiDraw.drawText(
										counsLev[j] + "",

										leftPanelKeys[0]
												+ i
												* (leftPanelKeys[2] + 1)
												+ w
												+ 3
												+ (leftPanelKeys[2]
														- w - UiDraw.stringWidth(maxWidth3
														+ "")) / 2,
										leftPanelKeys[1] + fontHeight
												+ 4 + j * h
												+ j * 3
												- selIndex, 0, 0x32C859);
							}

						}
					}
					UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2],
							oldClip[3]);
				} else {
					// Same layout without scrolling: row j at leftPanelKeys[1] + fontHeight + 4 +
					// j * (h + 3).
					for (int j = 0; j < counts2[i]; j++) {

						// Members 0, 1 and 2 draw in columns 1, 0 and 2; a member past index 2
						// draws no rows.
						if (i == 0) {
							i_Icon = TipPanel.pickFrame(
									DataTable.getDefense(itemIdx[j]), 1);

							GameScreen2
									.drawImage(
											i_Icon,
											leftPanelKeys[0]
													+ (i + 1)
													* (leftPanelKeys[2] + 1)
													+ (leftPanelKeys[2] - w - UiDraw
															.stringWidth(maxWidth3
																	+ ""))
													/ 2,
											leftPanelKeys[1]
													+ fontHeight
													+ 4
													+ j * h
													+ j * 3, 0);
							UiDraw.drawText(
									counsLev[j] + "",

									leftPanelKeys[0]
											+ (i + 1)
											* (leftPanelKeys[2] + 1)
											+ w
											+ 3
											+ (leftPanelKeys[2] - w - UiDraw
													.stringWidth(maxWidth3
															+ "")) / 2,
									leftPanelKeys[1] + fontHeight
											+ 4 + j * h + j * 3, 0,
									0x32C859);
						} else if (i == 1) {
							i_Icon = TipPanel.pickFrame(
									DataTable.getDefense(itemIdx[j]), 1);

							GameScreen2
									.drawImage(
											i_Icon,
											leftPanelKeys[0]
													+ (i - 1)
													* (leftPanelKeys[2] + 1)
													+ (leftPanelKeys[2] - w - UiDraw
															.stringWidth(maxWidth3
																	+ ""))
													/ 2,
											leftPanelKeys[1]
													+ fontHeight
													+ 4
													+ j * h
													+ j * 3, 0);

							UiDraw.drawText(
									counsLev[j] + "",

									leftPanelKeys[0]
											+ (i - 1)
											* (leftPanelKeys[2] + 1)
											+ w
											+ 3
											+ (leftPanelKeys[2] - w - UiDraw
													.stringWidth(maxWidth3
															+ "")) / 2,
									leftPanelKeys[1] + fontHeight
											+ 4 + j * h + j * 3, 0,
									0x32C859);
						} else if (i == 2) {
							i_Icon = TipPanel.pickFrame(
									DataTable.getDefense(itemIdx[j]), 1);

							GameScreen2
									.drawImage(
											i_Icon,
											leftPanelKeys[0]
													+ i
													* (leftPanelKeys[2] + 1)
													+ (leftPanelKeys[2] - w - UiDraw
															.stringWidth(maxWidth3
																	+ ""))
													/ 2,
											leftPanelKeys[1]
													+ fontHeight
													+ 4
													+ j * h
													+ j * 3, 0);
							UiDraw.drawText(
									counsLev[j] + "",

									leftPanelKeys[0]
											+ i
											* (leftPanelKeys[2] + 1)
											+ w
											+ 3
											+ (leftPanelKeys[2] - w - UiDraw
													.stringWidth(maxWidth3
															+ "")) / 2,
									leftPanelKeys[1] + fontHeight
											+ 4 + j * h + j * 3, 0,
									0x32C859);

						}
					}
				}

				// After the last member, empty columns get a placeholder: one member leaves
				// columns 0 and 2 empty, two members leave column 2. This sits inside the row
				// branch, so it is skipped when the last member showed the waiting text.
				if (i == groupMembers.length - 1) {
					int j = 3 - groupMembers.length;
					String empty = new StringBuffer()
							.append("(")
							.append(LocaleStrings.localize(1182, "di_\u7a7a\u7f3a", null))
							.append(")").toString();
					// j == 2 is the one-member case.
					if (j == 2) {
						UiDraw.drawText(empty,
								leftPanelKeys[0]
										+ (leftPanelKeys[2] - UiDraw
												.stringWidth(empty)) / 2
										+ 0 * (leftPanelKeys[2] + focusIndex),

								leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight)
										/ 2, 0, colors[0]);

						UiDraw.drawText(empty,
								leftPanelKeys[0]
										+ (leftPanelKeys[2] - UiDraw
												.stringWidth(empty)) / 2
										+ 2 * (leftPanelKeys[2] + focusIndex),

								leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight)
										/ 2, 0, colors[0]);
					} else if (j == 1) {
						UiDraw.drawText(empty,
								leftPanelKeys[0]
										+ (leftPanelKeys[2] - UiDraw
												.stringWidth(empty)) / 2
										+ 2 * (leftPanelKeys[2] + focusIndex),

								leftPanelKeys[1] + (leftPanelKeys[3] - fontHeight)
										/ 2, 0, colors[0]);
					}
				}
			}
		}
	}

/*
 * Drives a paged detail screen with one page per entry of groupMembers, and exchanges the packets
 * that feed the online instance screens. updateLayout builds the page selector, the two-button
 * bottom bar and the list of generals. handleInput moves focus between the selector, the list and
 * the bottom bar, and drawList paints the current page. updateScroll rebuilds the list whenever
 * the page changes. The on* methods parse server payloads into the static arrays or react to
 * status codes, and the send and request helpers queue outgoing payloads through PacketBatch. All
 * state is static and shared, so the page methods assume updateLayout has run and the per-page
 * arrays are filled.
 */
// 联网副本：队伍成员详情界面与相关协议的收发。
    /**
     * Stored in battleState when a role info request is sent for a name that is not the player's
     * own.
     */
    private static final byte CONFIRM_REFRESH_PLAYER_INFO = 5;

    private static void updateLayout() {
        // Clamps the page index when the page data has shrunk since the last layout.
        if (detailRow >= groupMembers.length) {
            detailRow = 0;
        }
        int btnWidth = GameScreen2.getTileX(1644, 2);
        int btnHeight;
        // The title bar height equals the arrow sprite height, so the centring term
        // (rowHeight2 - btnHeight) / 2 is 0; with a height of 24 the arrows sit at topPanelY -
        // 24 - 3.
        rowHeight2 = btnHeight = GameScreen2.getTileY(1644, 2);
        int leftPanelX = TipPanel.panelX + 5;
        // drawList and updateScroll use the same formula, so all three must stay in step for hit
        // boxes, sprites and the list to line up.
        int topPanelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight2 + 10;
        // Selector item width: the screen width less both side margins, 10 pixels and the two
        // arrow widths.
        int selWidth = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - btnWidth * 2;
        prevButtonRect = new short[]{(short) (leftPanelX + 10),
                (short) (topPanelY - rowHeight2 + (rowHeight2 - btnHeight) / 2 - 3), (short) btnWidth,
                (short) btnHeight};
        // Right-aligned, because leftPanelX - 5 is panelX; with panelX 0, panelWidth 240 and
        // btnWidth 20 the x is 215.
        nextButtonRect = new short[]{(short) (leftPanelX - 5 + TipPanel.panelWidth - 5 - btnWidth),
                (short) (topPanelY - rowHeight2 + (rowHeight2 - btnHeight) / 2 - 3), (short) btnWidth,
                (short) btnHeight};
        // Removes the old group before rebuilding so that repeated calls do not add duplicate
        // items.
        MenuManager.removeMenu(detailComName, true);
        String[] records = new String[groupMembers.length];
        for (int i = 0; i < groupMembers.length; i++) {
            // Item names are "createSel" plus the page index: createSel0, createSel1 and so on.
            records[i] = new StringBuffer().append("createSel").append(i).toString();
        }
        // Items are added only when addGroup returns 0.
        if (MenuManager.addGroup(detailComName) == 0) {
            for (int i = 0; i < records.length; i++) {
                CommandQueue.addSimpleCommand(records[i], selWidth, btnHeight);
                if (i == 0) {
                    // Every selector item is offset one screen width to the right; the first sits
                    // at the list top and the rest at the bottom-bar row.
                    MenuManager.addItemAt(detailComName, records[i], TipPanel.panelX + 5 + screenWidth, topPanelY + 2);
                } else {
                    MenuManager.addItemAt(detailComName, records[i], TipPanel.panelX + 5 + screenWidth,
                            TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                }
            }
        }
        // Must run after detailRow is clamped, since updateScroll reads memberNames[detailRow].
        updateScroll();
        MenuManager.removeMenu(createComName, true);
        String[] labels = new String[]{"checkRoleInfo", "Generalreturn"};
        // The order in which items are added gives the selection index in handleInput: 0 for
        // checkRoleInfo and 1 for Generalreturn.
        CommandQueue.addPositionedCommand(labels[0], 8, 2545, 2545, "", buttonWidth2);
        CommandQueue.addPositionedCommand(labels[1], 8, 2547, 2547, "", buttonWidth2);
        if (MenuManager.addGroup(createComName) == 0) {
            MenuManager.addItemAt(createComName, labels[0], TipPanel.panelX + 5,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            MenuManager.addItemAt(createComName, labels[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2,
                    TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }
        // Every rebuild hands focus back to the page selector.
        selectedKind = 0;
        MenuManager.setSelected(detailComName, detailRow);
    }

    /**
     * Returns 0 when the second bottom button is activated and -1 in every other case; the result
     * is never taken from the command variable, which stays -1.
     */
    private static int handleInput() {
        // The data changed under the screen, so this frame only rebuilds the layout.
        if (detailRow >= groupMembers.length) {
            updateLayout();
            return -1;
        }
        int command = -1;
        boolean confirmed = false;
        int action;
        // Polling runs only when the action state is 0; any other state skips it but still reaches
        // the activation check below, where a value of 2 acts like a press.
        if ((action = TipPanel.getActionState()) == 0) {
            // A tap on an arrow steps the page but stops at both ends; the last index is
            // firstFreeSlot - 1, so with 3 pages a tap on page 2 does nothing.
            if (WindowRegistry.fillRect(1, prevButtonRect[0], prevButtonRect[1], prevButtonRect[2], prevButtonRect[3])) {
                if (detailRow != 0) {
                    MenuManager.setSelected(detailComName, detailRow - 1);
                    detailRow--;
                    updateScroll();
                }
                // Clears the input so the menus polled below do not handle the same tap again.
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, nextButtonRect[0], nextButtonRect[1], nextButtonRect[2], nextButtonRect[3])) {
                if (detailRow != MenuManager.firstFreeSlot(detailComName) - 1) {
                    MenuManager.setSelected(detailComName, detailRow + 1);
                    detailRow++;
                    updateScroll();
                }
                WindowRegistry.clearInput();
            }
            // Key handling by focus: key 1 moves focus from the first bottom button to the list,
            // key 2 moves it from the selector to the list, key 1 is swallowed in the selector,
            // and keys 4 and 8 page back and forward there.
            if (selectedKind == 2 && createComIndex == 0 && WindowRegistry.isKeyPressed(1)) {
                selectedKind = 1;
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(2)) {
                selectedKind = 1;
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(1)) {
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(4)) {
                if (detailRow != 0) {
                    MenuManager.setSelected(detailComName, detailRow - 1);
                    detailRow--;
                    updateScroll();
                }
                WindowRegistry.clearInput();
            } else if (selectedKind == 0 && WindowRegistry.isKeyPressed(8)) {
                if (detailRow != MenuManager.firstFreeSlot(detailComName) - 1) {
                    MenuManager.setSelected(detailComName, detailRow + 1);
                    detailRow++;
                    updateScroll();
                }
                WindowRegistry.clearInput();
            }
            // A selected name ending in "2" counts as activation, and one ending in "1" returns
            // focus to the selector and ends the frame; mode 3 is passed only while this group has
            // focus.
            String name = MenuManager.pollSelection(detailComName, selectedKind == 0 ? 3 : 2);
            // Keeps detailRow in step with the menu's own selection.
            detailRow = MenuManager.getSelected(detailComName);
            if (name.endsWith("2")) {
                action = 2;
            } else if (name.endsWith("1")) {
                selectedKind = 0;
                return -1;
            }
            // Same suffix rules as the selector, except that a name ending in "1" gives focus to
            // the bottom bar.
            String detail = MenuManager.pollSelection(createComName, selectedKind == 2 ? 3 : 2);
            createComIndex = MenuManager.getSelected(createComName);
            if (detail.endsWith("2")) {
                action = 2;
            } else if (detail.endsWith("1")) {
                selectedKind = 2;
                return -1;
            }
            MenuManager.getSelected(detailListName);
            // An empty list cannot hold focus, so focus passes to the bottom bar.
            if (ListManager.getItemCount(detailListName) <= 0 && selectedKind == 1) {
                selectedKind = 2;
            } else {
                // 列表返回值：<= -100 仅移动，>= 10000 确认，-1 移出列表
                int listIndex = ListManager.handleInput(detailListName, selectedKind == 1 ? 3 : 2);
                // A result equal to the item count while the list has focus means the selection
                // moved past the last row, so focus goes to the bottom bar.
                if (listIndex == ListManager.getItemCount(detailListName) && selectedKind == 1) {
                    selectedKind = 2;
                } else if (listIndex <= -100) {
                    selectedKind = 1;
                } else if (listIndex >= 10000) {
                    selectedKind = 1;
                    confirmed = true;
                    WindowRegistry.clearInput();
                } else if (listIndex == -1) {
                    selectedKind = 0;
                    WindowRegistry.clearInput();
                }
            }
        }
        // Activation only acts while the bottom bar has focus: index 0 shows role info and index 1
        // leaves the screen.
        if ((action == 2 || confirmed) && selectedKind != 0 && selectedKind != 1 && selectedKind == 2) {
            if (createComIndex == 0) {
                // The player's own page opens the self info panel in state 42 and drops the saved
                // background image.
                if (PlayerInfo.getPlayerName().equals(groupMembers[detailRow])) {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                    UiDraw.removeImage(bakImageKey);
                } else if (groupMembers[detailRow].endsWith("＞")) {
                    // 去掉名字末尾最后一个“＜”起的后缀，再与自己的名字比较
                    String temp1 = "";
                    // Builds the reversed name so that indexOf finds the last "＜"; for "AB＜C＞" the
                    // reversed string is "＞C＜BA", the index is 2, and comIndex2 becomes 5 - 2 = 3.
                    for (int comIndex = groupMembers[detailRow].length() - 1; comIndex >= 0; comIndex--) {
                        temp1 = new StringBuffer().append(temp1).append(groupMembers[detailRow].substring(comIndex, comIndex + 1)).toString();
                    }
                    int comIndex2 = groupMembers[detailRow].length() - temp1.indexOf("＜");
                    String temp2 = "";
                    // Copies characters until index comIndex2 - 1, where the "＜" sits; for "AB＜C＞"
                    // it stops at index 2 and leaves "AB".
                    for (int i1 = 0; i1 < groupMembers[detailRow].length() - 1 && i1 != comIndex2 - 1; i1++) {
                        temp2 = new StringBuffer().append(temp2).append(groupMembers[detailRow].substring(i1, i1 + 1)).toString();
                    }
                    if (temp2.equals(PlayerInfo.getPlayerName())) {
                        CityInfoPanel.initLayout();
                        GameStateMachine.setState(42);
                        // The background image is kept when the lock mode is 1.
                        if (GameScreen.getLockMode() != 1) {
                            UiDraw.removeImage(bakImageKey);
                        }
                    } else {
                        // Any other name asks the server for that role's info with id -1 and shows
                        // a waiting dialog; battleState records the pending request.
                        battleState = CONFIRM_REFRESH_PLAYER_INFO;
                        ClanDiscipleManager.sendRoleInfoRequest(-1L, groupMembers[detailRow]);
                        TipPanel.showInfoDialog("请求君主信息");
                    }
                } else {
                    battleState = CONFIRM_REFRESH_PLAYER_INFO;
                    ClanDiscipleManager.sendRoleInfoRequest(-1L, groupMembers[detailRow]);
                    TipPanel.showInfoDialog("请求君主信息");
                }
            } else if (createComIndex == 1) {
                // Tells the caller to leave this screen.
                return 0;
            }
        }
        return command;
    }

    private static void drawList() {
        // Same clamp as handleInput, so a stale page index is never used to read the arrays.
        if (detailRow >= groupMembers.length) {
            updateLayout();
        }
        GameScreen.showMessageId((short) 3740);
        int leftPanelX = TipPanel.panelX + 5;
        int topPanelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight2 + 10;
        int btnWidth = GameScreen2.getTileX(1644, 2);
        int btnHeight = GameScreen2.getTileY(1644, 2);
        // Title frame spanning the gap between the two arrows.
        TipPanel.drawWindow(5, leftPanelX + btnWidth, topPanelY - rowHeight2 - 3,
                TipPanel.panelWidth - btnWidth * 2 - 10, rowHeight2);
        String title = new StringBuffer().append(groupMembers[detailRow]).append("(").append(groupLevels[detailRow]).append("级)").toString();
        // Holds the same characters as the title in a different order and is used only to measure
        // width for centring.
        String measured = new StringBuffer().append(groupMembers[detailRow]).append("(").append(groupLevels[detailRow]).append(")级").toString();
        UiDraw.drawText(title, TipPanel.panelX + (TipPanel.panelWidth - UiDraw.stringWidth(measured)) / 2,
                topPanelY - rowHeight2 + (rowHeight2 - fontHeight) / 2 - 3, 0, colors[0]);
        // Arrow sprites use frame 2 on the left and frame 0 on the right.
        GameScreen2.drawImage(1644, leftPanelX, topPanelY - rowHeight2 + (rowHeight2 - btnHeight) / 2 - 3, 2);
        GameScreen2.drawImage(1644, leftPanelX - 5 + TipPanel.panelWidth - 5 - btnWidth,
                topPanelY - rowHeight2 + (rowHeight2 - btnHeight) / 2 - 3, 0);
        // Each menu is drawn highlighted only while it has focus.
        MenuManager.renderMenu(detailComName, selectedKind == 0, false);
        MenuManager.renderMenu(createComName, selectedKind == 2, false);

        // The list descriptor holds x, y, width and height at indices 0 to 3, the scroll offset at
        // 4 and the total content height at 5.
        short listX = ListManager.getList(detailListName)[0];
        short listY = ListManager.getList(detailListName)[1];
        short listWidth = ListManager.getList(detailListName)[2];
        short listHeight = ListManager.getList(detailListName)[3];

        // An empty list gets a placeholder and returns before the clip is changed, so there is
        // nothing to restore.
        if (ListManager.getItemCount(detailListName) <= 0) {
            TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
            return;
        }

        GameScreen.drawFooter();
        ListManager.drawList(detailListName, listX + listWidth, listY, listHeight);

        // Row height is the content height divided evenly among the rows, less 3; 189 pixels over
        // 3 rows gives 60.
        int itemHeight = ListManager.getList(detailListName)[5] / ListManager.getItemCount(detailListName) - 3;
        short currentScrollY = ListManager.getList(detailListName)[4];
        // Saves the current clip so it can be restored after the rows are drawn.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(listX, listY - 3, listWidth, listHeight);

        for (int rowIndex = 0; rowIndex < ListManager.getItemCount(detailListName); rowIndex++) {
            int offsetY;
            // Draws a row only if part of it falls inside the viewport; with offset 120, scroll
            // 100, row 60 and list height 150, the tests are 80 > 0 and 20 <= 150, so the row is
            // drawn.
            if ((offsetY = ListManager.getItemOffset(detailListName, rowIndex)) + itemHeight - currentScrollY > 0
                    && offsetY - currentScrollY <= listHeight) {
                boolean isItemSelected = ListManager.getSelected(detailListName) == rowIndex && selectedKind == 1;
                TipPanel.drawWindow(5, listX, listY + offsetY - currentScrollY, listWidth, itemHeight);
                // Pages with no icons get only the row frames.
                if (frames[detailRow].length > 0) {
                    int rowY = listY + offsetY - currentScrollY;
                    short itemImageId;
                    int iconSize = GameScreen2.getTileY(itemImageId = TipPanel.pickFrame(frames[detailRow][rowIndex], 0), 0);
                    GameScreen2.drawImage(itemImageId, listX + 5, rowY + (itemHeight - GameScreen2.getTileY(itemImageId, 0)) / 2, 0);
                    short typeImageId = TipPanel.pickFrame(DataTable.getDefense(bitmaps[detailRow][rowIndex]), 1);
                    // Splits the leftover height into four equal gaps around three text lines; a
                    // row of 60 with fontHeight 12 gives a gap of 6 and lines at 6, 24 and 42.
                    int gap = (itemHeight - 3 * fontHeight) / 4;
                    // First line: name, level and grade in brackets; its colour changes when the
                    // row is selected.
                    UiDraw.drawText(new StringBuffer().append(memberNames[detailRow][rowIndex]).append("(")
                                    .append(memberRanks[detailRow][rowIndex]).append(LocaleStrings.localize(1586, "di_级", null))
                                    .append(GameDataStore.qualityNames[memberFlags[detailRow][rowIndex]]).append(")").toString(),
                            listX + 5 + iconSize + 5, rowY + gap, 0, isItemSelected ? 13421772 : GameScreen.palette[2]);
                    GameScreen2.drawImage(2008, listX + 5 + iconSize + 5, rowY + gap * 2 + fontHeight, 0);
                    // Second line: the stat pair and the troop type name, placed after sprite
                    // 2008; the third line reuses the same x offset.
                    UiDraw.drawText(new StringBuffer().append(cube[detailRow][rowIndex][0]).append("/")
                                    .append(cube[detailRow][rowIndex][1]).append("(")
                                    .append(DataTable.getName(bitmaps[detailRow][rowIndex])).append(")").toString(),
                            listX + 5 + iconSize + 5 + GameScreen2.getTileX(2008, 0), rowY + gap * 2 + fontHeight, 0,
                            isItemSelected ? 3328089 : GameScreen.palette[2]);
                    GameScreen2.drawImage(2007, listX + 5 + iconSize + 5, rowY + gap * 3 + 2 * fontHeight, 0);
                    // Third line: troop count over troop limit.
                    UiDraw.drawText(new StringBuffer().append(memberScores[detailRow][rowIndex]).append("/")
                                    .append(counts[detailRow][rowIndex]).toString(),
                            listX + 5 + iconSize + 5 + GameScreen2.getTileX(2008, 0), rowY + gap * 3 + 2 * fontHeight, 0,
                            isItemSelected ? 3328089 : GameScreen.palette[2]);
                    // The troop type icon is pinned to the row's bottom-right corner.
                    GameScreen2.drawImage(typeImageId, listX + listWidth - GameScreen2.getTileX(typeImageId, 0) - 5,
                            rowY + itemHeight - GameScreen2.getTileY(typeImageId, 0) - 3, 0);
                }
                if (isItemSelected) {
                    // The selection border reaches 2 pixels past each side and 3 pixels above and
                    // below the row.
                    TipPanel.drawWindow(3, listX - 2, listY + offsetY - 3 - currentScrollY, listWidth + 4, itemHeight + 6);
                }
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Rebuilds the list geometry for the current page, with one row per general of page detailRow.
     */
    private static void updateScroll() {
        int topPanelY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight2 + 10;
        int panelWidth = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
        int panelHeight = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - topPanelY;
        ListManager.removeList(detailListName);
        int itemHeight;
        // Rows are three font lines high but never shorter than 60; fontHeight 16 gives 48, raised
        // to 60, while 24 gives 72.
        if ((itemHeight = 3 * fontHeight) < 60) {
            itemHeight = 60;
        }
        short[] pos = new short[]{(short) (TipPanel.panelX + 5), (short) (topPanelY + 5), (short) (panelWidth - 5),
                (short) (panelHeight - 8)};
        // Rows are added only when addList returns 0, with one setItemSize call per entry in
        // memberNames[detailRow].
        if (ListManager.addList(detailListName, pos) == 0) {
            for (int i = 0; i < memberNames[detailRow].length; i++) {
                ListManager.setItemSize(detailListName, itemHeight);
            }
        }
    }

    /**
     * Kind 0 shows a confirm dialog, 1 an info dialog and 2 a plain dialog; any other kind shows
     * nothing but still sets busy and refreshes the frame layout.
     */
    private static void showMessage(byte kind, String text) {
        // The panel width is set to 240 before the dialog is opened.
        TipPanel.panelWidth = 240;
        if (kind == 0) {
            TipPanel.showSureDialog(text);
        } else if (kind == 1) {
            TipPanel.showInfoDialog(text);
        } else if (kind == 2) {
            TipPanel.showDialog(text, 0);
        }
        busy2 = true;
        TipPanel.updateLayout();
    }

    /**
     * True only when the screen height is below 320.
     */
    static boolean isSmallScreen() {
        if (GameScreen.screenHeight < 320) {
            return true;
        }
        return false;
    }

    public static void setCursorX(int x) {
        cursorX = (short) x;
    }

    public static void setCursorY(int y) {
        cursorY = (short) y;
    }

    public static short getCursorY() {
        return cursorY;
    }

    public static short getCursorX() {
        return cursorX;
    }

    public static byte getState() {
        return spawnY;
    }

    public static void setState(int y) {
        spawnY = (byte) y;
    }

    /**
     * Returns true once for each change in battleMode and records the new value; code 3 after 0
     * returns true, and a second call returns false.
     */
    private static boolean checkChanged() {
        if (battleMode != lastCode) {
            lastCode = battleMode;
            return true;
        }
        return false;
    }

    static void setPhase(byte value) {
        battleSubState = value;
    }

    /**
     * Marks the connection active, resets the sub-state so onCommand processes codes again, and
     * queues an empty payload under id 6456.
     */
    public static void reset() {
        connected = true;
        battleSubState = 0;
        PacketBatch.addPayload((short) 6456, new byte[0]);
    }

    /**
     * Reads one status byte into battleMode; the payload's remaining fields depend on that code.
     */
    public static void onCommand(String data) {
        battleMode = DataReader.readByte2(data);
        if (battleSubState != 0 && battleSubState != 2 && battleSubState != 3) {
            // Sub-state 1 only records the code, shows an exit message naming the current state
            // machine state and marks the connection inactive.
            if (battleSubState == 1) {
                checkChanged();
                ThreadUtil.log(new StringBuffer().append("退出").append(GameStateMachine.getState()).toString());
                connected = false;
            }
            return;
        }
        // Every code other than 1 and 2 clears the connected flag.
        if (battleMode != 1 && battleMode != 2) {
            connected = false;
        }
        switch (battleMode) {
            case 0:
                // lastCode still holds the previous code here, so a dissolution notice appears
                // only when the code moves from 10 or 11 to 0.
                if (lastCode == 10 || lastCode == 11) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1162, "di_联网队伍解散", null));
                }
                // The first 0 after a different code only sends a leave request; a repeated 0
                // opens page 0 in state 69.
                if (checkChanged()) {
                    sendLeave();
                    return;
                }
                openPage((byte) 0);
                GameStateMachine.setState(69);
                return;
            case 1:
            case 2:
                sendResultRequest();
                return;
            case 3:
                sendResultInfo(0);
                checkChanged();
                return;
            case 4:
            case 5:
                TipPanel.setTipVisible(false);
                GameStateMachine.setState(69);
                lastStage = 4;
                // Codes 4 and 5 hide the tip, enter state 69 and mark lastStage 4 before the phase
                // is set.
                setPhase2((byte) 1);
                checkChanged();
                return;
            case 6:
            case 7:
            case 8:
                // Codes 6 to 8 only consume a string field.
                DataReader.readUTF2(data);
                return;
            case 9:
            case 10:
            case 11:
                // Codes 9 to 11 carry a copy id short followed by an int, read in that order.
                short groupId = DataReader.readShort2(data);
                int receiver = DataReader.readInt2(data);
                if (!chestOpened) {
                    // Asks for updated team detail; the update dialog is skipped in sub-state 3.
                    requestTeamDetail(groupId, receiver, true);
                    if (battleSubState != 3) {
                        showMessage((byte) 1, LocaleStrings.localize(1183, "di_联网更新队伍", null));
                    }
                    return;
                }
                sendStartBattle(groupId, receiver, true);
                TipPanel.showInfoDialog("副本开启中...");
                return;
        }
    }

    private static void sendLeave() {
        PacketBatch.addPayload((short) 6448, new byte[0]);
    }

    /**
     * Payload: a result byte; on 0, a group count byte, then per group id, image id, minimum level
     * and maximum level as shorts, a name, an open flag and, for open groups only, a stage count
     * with id, open flag and grade for each stage.
     */
    public static void onGroupList(String data) {
        TipPanel.setTipVisible(false);
        byte result;
        if ((result = DataReader.readByte2(data)) == 0) {
            byte groupCount;
            groupIds = new short[groupCount = DataReader.readByte2(data)];
            chapterNames = new String[groupCount];
            costIds = new short[groupCount];
            costs = new short[groupCount];
            groupImageIds = new short[groupCount];
            groupOpen = new boolean[groupCount];
            chapterUnits = new short[groupCount][];
            stageOpen = new boolean[groupCount][];
            stageGrades = new byte[groupCount][];
            for (int g = 0; g < groupCount; g++) {
                groupIds[g] = DataReader.readShort2(data);
                groupImageIds[g] = DataReader.readShort2(data);
                costIds[g] = DataReader.readShort2(data);
                costs[g] = DataReader.readShort2(data);
                chapterNames[g] = DataReader.readUTF2(data);
                groupOpen[g] = DataReader.readBoolean2(data);
                if (groupOpen[g]) {
                    byte stageCount = DataReader.readByte2(data);
                    chapterUnits[g] = new short[stageCount];
                    stageOpen[g] = new boolean[stageCount];
                    stageGrades[g] = new byte[stageCount];
                    for (int s = 0; s < stageCount; s++) {
                        chapterUnits[g][s] = DataReader.readShort2(data);
                        stageOpen[g][s] = DataReader.readBoolean2(data);
                        stageGrades[g][s] = DataReader.readByte2(data);
                    }
                } else {
                    // Closed groups get empty stage arrays so later loops can walk every group
                    // without null checks.
                    chapterUnits[g] = new short[0];
                    stageOpen[g] = new boolean[0];
                    stageGrades[g] = new byte[0];
                }
            }
            // With a non-zero battle code the view returns to the stage that holds currentItemId.
            if (battleMode != 0) {
                GameStateMachine.setState(69);
                boolean found = false;
                int stage = selectedIndex;
                for (int g = 0; g < groupIds.length; g++) {
                    for (int s = 0; s < chapterUnits[g].length; s++) {
                        if (currentItemId == chapterUnits[g][s]) {
                            currentIndex = g;
                            stage = s;
                            found = true;
                            break;
                        }
                        found = false;
                    }
                    if (found) {
                        break;
                    }
                }
                if (found) {
                    lastStage = 0;
                    // 上一关结束后直接进入下一关
                    if ((battleMode == 4 || battleMode == 5) && (cellKind == 5 || cellKind == 4)
                            && stage != chapterUnits[currentIndex].length - 1) {
                        // On stage 1 of 3 with battleMode 4 and cellKind 5 the view moves to
                        // stage 2; on the last stage it stays put.
                        stage++;
                    }
                    actionKind = 2;
                    selectedIndex = stage;
                    layoutChooseCom();
                    advanceSelection(stage);
                    return;
                }
                // If currentItemId is not found, a retry prompt is shown instead.
                TipPanel.showSureDialog(LocaleStrings.localize(1184, "di_提示再次挑战", null));
                return;
            }
            TipPanel.setTipVisible(false);
            if (mode == 3 || mode == 4) {
                // 定位到最后一个已开放的分组和其中最后一个已开放的关卡
                int lastOpenGroup = 0;
                boolean hasClosedGroup = false;
                // With open flags {true, true, false} the last open group is 1; when every group
                // is open, the last group is used.
                for (int g = 0; g < groupOpen.length; g++) {
                    if (!groupOpen[g]) {
                        lastOpenGroup = g - 1;
                        hasClosedGroup = true;
                        break;
                    }
                }
                if (hasClosedGroup) {
                    currentIndex = lastOpenGroup;
                } else {
                    currentIndex = groupOpen.length - 1;
                }
                boolean hasLockedStage = TipPanel.anyFalse(false, stageOpen[currentIndex]);
                int stage;
                if (hasLockedStage) {
                    // With stage flags {true, true, false, false} the first locked index is 2, so
                    // stage 1 is chosen.
                    stage = TipPanel.indexOfFalse(false, stageOpen[currentIndex]) - 1;
                } else {
                    stage = stageOpen[currentIndex].length - 1;
                }
                selectedIndex = stage;
                layoutChooseCom();
                // If the first stage is locked the computed index is -1, and this falls back to
                // stage 0.
                advanceSelection(stage >= 0 && stage <= stageOpen[currentIndex].length - 1 ? stage : 0);
                GameStateMachine.setState(69);
                lastStage = 0;
                actionKind = 2;
                return;
            }
            // In sub-state 2 the team panel opens on checksum, whose group and stage are
            // located first.
            if (battleSubState == 2) {
                copyerIds = collectTeamCopyIds((short) checksum);
                boolean found = false;
                for (int g = 0; g < groupIds.length; g++) {
                    for (int s = 0; s < chapterUnits[g].length; s++) {
                        if (checksum == chapterUnits[g][s]) {
                            currentIndex = g;
                            selectedIndex = s;
                            found = true;
                            break;
                        }
                        found = false;
                    }
                    if (found) {
                        break;
                    }
                }
                initCreatePanel();
                lastStage = 0;
                actionKind = 4;
                return;
            }
            resetState((byte) 0);
            GameStateMachine.setState(69);
        } else {
            // A non-zero result shows a download failure prompt.
            TipPanel.showSureDialog(LocaleStrings.localize(1185, "di_提示下载失败", null));
        }
    }

    // 副本已完成：其评级不为 -1
    private static boolean isFinished(short copyId) {
        for (int g = 0; g < chapterUnits.length; g++) {
            for (int s = 0; s < chapterUnits[g].length; s++) {
                if (chapterUnits[g][s] == copyId) {
                    return s < stageGrades[g].length && stageGrades[g][s] != -1;
                }
            }
        }
        return false;
    }

    // 给定副本在首位，其后为其余已开放且未完成的副本；给定副本已完成时返回 null
    private static short[] collectTeamCopyIds(short copyId) {
        // Counts first and fills afterwards with the same filter, so the array is exactly full;
        // copy 7 unfinished, with open unfinished stages 3 and 9, gives {7, 3, 9}.
        int count = 0;
        if (!isFinished(copyId)) {
            count++;
            for (int g = 0; g < groupIds.length; g++) {
                if (groupOpen[g]) {
                    for (int s = 0; s < chapterUnits[g].length; s++) {
                        if (chapterUnits[g][s] != copyId && !isFinished(chapterUnits[g][s]) && stageOpen[g][s]) {
                            count++;
                        }
                    }
                }
            }
            short[] ids = new short[count];
            ids[0] = copyId;
            int next = 1;
            for (int g = 0; g < groupIds.length; g++) {
                if (groupOpen[g]) {
                    for (int s = 0; s < chapterUnits[g].length; s++) {
                        if (chapterUnits[g][s] != copyId && !isFinished(chapterUnits[g][s]) && stageOpen[g][s]) {
                            ids[next] = chapterUnits[g][s];
                            next++;
                        }
                    }
                }
            }
            return ids;
        }
        return null;
    }

    private static void requestGroups(short copyServerId) {
        String tag = "reqFBGroups";
        // The tag must match the output name used with createOutput, since writes, toByteArray and
        // closeOutput all look the stream up by it.
        DataReader.createOutput("reqFBGroups");
        DataReader.writeShort(tag, copyServerId);
        byte[] data = DataReader.toByteArray(tag);
        DataReader.closeOutput(tag);
        // Queues the single-short payload under id 6450.
        PacketBatch.addPayload((short) 6450, data);
    }

    /**
     * Payload: a team count byte; when it is positive, a copy id short, then per team an int id, a
     * size byte, the leader name and the title, with the leader before the title.
     */
    public static void onTeamList(String data) {
        createListLoading = false;
        byte count;
        if ((count = DataReader.readByte2(data)) > 0) {
            short copyId = DataReader.readShort2(data);
            int[] ids = new int[count];
            byte[] sizes = new byte[count];
            String[] titles = new String[count];
            String[] leaders = new String[count];
            for (int i = 0; i < count; i++) {
                ids[i] = DataReader.readInt2(data);
                sizes[i] = DataReader.readByte2(data);
                leaders[i] = DataReader.readUTF2(data);
                titles[i] = DataReader.readUTF2(data);
            }
            // The slot is the copy id's position in copyerIds; data for a copy id not in that
            // list is dropped, but the join list is still refreshed.
            int slot = -1;
            for (int i = 0; i < copyerIds.length; i++) {
                if (copyId == copyerIds[i]) {
                    slot = i;
                    break;
                }
            }
            if (slot >= 0) {
                // The team arrays are created once, sized to copyerIds, and each later response
                // replaces only its own slot.
                if (joinRecords == null) {
                    int length;
                    joinRecords = new int[length = copyerIds.length][];
                    teamSizes = new byte[length][];
                    copyerNames = new String[length][];
                    copyerSubtitles = new String[length][];
                }
                joinRecords[slot] = ids;
                teamSizes[slot] = sizes;
                copyerNames[slot] = titles;
                copyerSubtitles[slot] = leaders;
            }
            layoutCreateJoinButtons();
            // When the join list has entries, focus moves to it and its first entry is selected.
            if (MenuManager.firstFreeSlot(createJoinKey) > 0) {
                createFocus = 1;
                MenuManager.setSelected(createJoinKey, 0);
            }
        }
    }

    public static void onJoinResult(String data) {
        // The message is read in every case so the whole payload is consumed; it is shown only
        // when the result is not 0.
        byte result = DataReader.readByte2(data);
        String message = DataReader.readUTF2(data);
        if (result == 0) {
            // Success resets the connection state and queues the same empty payload as reset.
            reset();
            return;
        }
        TipPanel.showSureDialog(message);
    }

    /**
     * Marks the panel as opened and queues the copy id short, the int and the update flag under id
     * 6454, in that order.
     */
    private static void requestTeamDetail(short copyServerId, int level, boolean updateOnly) {
        hasOpened = true;
        String tag = "reqFBTeamDetail";
        DataReader.createOutput("reqFBTeamDetail");
        DataReader.writeShort(tag, copyServerId);
        DataReader.writeInt(tag, level);
        DataReader.writeBoolean(tag, updateOnly);
        byte[] data = DataReader.toByteArray(tag);
        DataReader.closeOutput(tag);
        PacketBatch.addPayload((short) 6454, data);
    }

/*
 * Builds and sends team-dungeon requests (exit team, start battle, result request, result info)
 * and decodes the server's replies into static state that other screens read. Every reply handler
 * reads fields in a fixed order from a named packet, so each read sequence must match the server's
 * layout exactly. Replies also move the game between phases through shared flags such as
 * battleState, lastStage, hasOpened and connected, and through GameState's state 69. The team list
 * fills a set of parallel arrays indexed by group and then by member.
 */
/**
 * Team dungeon requests and the handling of their replies from the server.
 */

    /**
     * Reads the team list reply and opens or refreshes the team panel
     */
    public static void loadBattleData(String packageName) {
        TipPanel.setTipVisible(false);

        // The mode byte is stored even when the status byte below is non-zero, so battleMode
        // changes on failed replies too.
        battleMode = DataReader.readByte2(packageName);

        if (DataReader.readByte2(packageName) == 0) {
            teamId = DataReader.readInt2(packageName);

            checksum = DataReader.readShort2(packageName);
            filterName = DataReader.readUTF2(packageName);
            // The group count and member counts arrive as signed bytes, so counts above 127 would
            // read as negative and make the array allocation fail; a count of 0 gives empty
            // arrays.
            int groupCount = DataReader.readByte2(packageName);

            teamIds = new long[groupCount];
            groupMembers = new String[groupCount];
            groupLevels = new byte[groupCount];
            memberNames = new String[groupCount][];
            frames = new short[groupCount][];
            memberRanks = new byte[groupCount][];
            memberFlags = new byte[groupCount][];
            memberScores = new int[groupCount][];
            counts = new int[groupCount][];
            bitmaps = new byte[groupCount][];
            cube = new int[groupCount][][];
            counts2 = new int[groupCount];

            for (int i = 0; i < groupCount; ++i) {
                teamIds[i] = DataReader.readLong2(packageName);
                groupMembers[i] = DataReader.readUTF2(packageName);
                groupLevels[i] = DataReader.readByte2(packageName);
                byte memberCount = DataReader.readByte2(packageName);
                counts2[i] = memberCount;

                memberNames[i] = new String[memberCount];
                frames[i] = new short[memberCount];
                memberRanks[i] = new byte[memberCount];
                memberFlags[i] = new byte[memberCount];
                memberScores[i] = new int[memberCount];
                counts[i] = new int[memberCount];
                bitmaps[i] = new byte[memberCount];
                cube[i] = new int[memberCount][2];

                for (int j = 0; j < memberCount; ++j) {
                    memberNames[i][j] = DataReader.readUTF2(packageName);
                    frames[i][j] = DataReader.readShort2(packageName);
                    memberRanks[i][j] = DataReader.readByte2(packageName);
                    memberFlags[i][j] = DataReader.readByte2(packageName);
                    memberScores[i][j] = DataReader.readInt2(packageName);
                    counts[i][j] = DataReader.readInt2(packageName);
                    bitmaps[i][j] = DataReader.readByte2(packageName);
                    cube[i][j][0] = DataReader.readInt2(packageName);
                    cube[i][j][1] = DataReader.readInt2(packageName);
                }
            }

            // result selects the panel layout passed to setupGroupPanel, and it stays 0 for any
            // mode not handled below.
            lastStage = 1;
            byte result = 0;

            // In mode 9, anyFilled means at least one group has members and allFilled means every
            // group has members; for example, tier info {3,5} with 3 non-empty groups gives 2,
            // while 2 groups where only one is filled gives 1.
            if (battleMode == 9) {
                boolean anyFilled = false;
                boolean allFilled = false;

                if (groupCount != 0) {
                    for (int i = 0; i < groupCount; ++i) {
                        if (counts2[i] > 0) {
                            anyFilled = true;
                            break;
                        }
                        anyFilled = false;
                    }

                    for (int i = 0; i < groupCount; ++i) {
                        if (counts2[i] > 0) {
                            allFilled = true;
                        } else {
                            allFilled = false;
                            break;
                        }
                    }

                    // getTierInfo is read with [0] and [1] as group-count thresholds for
                    // checksum; a full match on either count gives 2.
                    if (groupCount == ItemData.getTierInfo((short) checksum)[1] && allFilled) {
                        result = 2;
                    } else if (groupCount == ItemData.getTierInfo((short) checksum)[0] && allFilled) {
                        result = 2;
                    } else if (groupCount < ItemData.getTierInfo((short) checksum)[0] && anyFilled) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }

            } else if (battleMode == 10) {
                result = 3;

            } else if (battleMode == 11) {
                result = 4;

            } else if (battleMode == 0) {
                result = 5;
            }

            // hasOpened is a one-shot flag that is always cleared at the end of this method, so it
            // affects only the first reply after it is set.
            if (hasOpened) {
                GameStateMachine.setState(69);
            }

            // Without hasOpened and with the panel not showing (battleState != 1), only state 4
            // refreshes the layout, and detailRow is clamped first because the new list may have
            // fewer groups.
            if (battleState != 1 && !hasOpened) {
                if (battleState == 4 && !hasOpened) {
                    if (detailRow >= groupMembers.length) {
                        detailRow = 0;
                    }

                    updateLayout();
                }

            } else if (battleSubState == 3 && battleState != 1) {
                elapsedB = ThreadUtil.currentTimeMillis() / 1000L;
                initialized = true;

            } else {
                // elapsedB stores whole seconds taken from the millisecond clock.
                elapsedB = ThreadUtil.currentTimeMillis() / 1000L;
                initialized = true;
                lastStage = 1;
                byte currentValue = result;

                // The backing image is dropped and recreated at the current screen size on every
                // platform mode except 1.
                if (CopyerList.getMode() != 1) {
                    UiDraw.removeImage(bakImageKey);
                    UiDraw.createBlankImage(bakImageKey, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                }

                groupMenuState = currentValue;
                setupGroupPanel(currentValue);
                // battleState is set to 1 only after setupGroupPanel has run, so code that checks
                // for 1 sees a panel that is already built.
                battleState = 1;
                pending = true;
            }

        } else if (GameStateMachine.getState() == 69 && lastStage == 1 && battleState == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(1186, "di_\u63d0\u793a\u961f\u4f0d\u66f4\u8d25", null));
        }

        hasOpened = false;
    }

    /**
     * Packs multiple values into a long field
     */
    public static long packValues(short value1, int value2, int value3, long value4) {
        // value4 fills bits 32 and up; value3 and value2 are shifted as ints before being widened,
        // so they land at bits 24 and 16 and overlap if value2 uses more than 8 bits. A negative
        // short value1 sign-extends across the whole long. Example: value1=5, value2=1, value3=0,
        // value4=2 gives 0x200010005.
        long packedValue = 0L | value4 << 32;
        packedValue |= value1;
        packedValue |= value3 << 24;
        packedValue |= value2 << 16;
        return packedValue;
    }

    /**
     * Writes a short and then an int under request id 6458; the byte array is taken before the
     * packet is released.
     */
    private static void sendExitTeam(short value1, int vaLue2) {
        String packageName = "reqFBExitTeam";
        DataReader.createOutput(packageName);
        DataReader.writeShort(packageName, value1);
        DataReader.writeInt(packageName, vaLue2);
        byte[] data = DataReader.toByteArray(packageName);
        DataReader.closeOutput(packageName);
        PacketBatch.addPayload((short) 6458, data);
    }

    /**
     * Processes exit team response
     */
    public static void onExitReply(String packageName) {
        byte success = DataReader.readByte2(packageName);
        String message = DataReader.readUTF2(packageName);

        if (success == 0) {
            reset();
            // battleSubState is assigned after reset(), so it holds 2 whatever reset() does.
            battleSubState = 2;
        } else {
            TipPanel.showSureDialog(message);
        }

    }

    /**
     * Uses the same layout as the exit request plus a trailing boolean, sent under id 6459.
     */
    private static void sendStartBattle(short value1, int vaLue2, boolean value3) {
        String packageName = "reqFBStart";
        DataReader.createOutput(packageName);
        DataReader.writeShort(packageName, value1);
        DataReader.writeInt(packageName, vaLue2);
        DataReader.writeBoolean(packageName, value3);
        byte[] data = DataReader.toByteArray(packageName);
        DataReader.closeOutput(packageName);
        PacketBatch.addPayload((short) 6459, data);
    }

    /**
     * Processes battle start response
     */
    public static void onStartReply(String packageName) {
        byte success = DataReader.readByte2(packageName);
        String message = DataReader.readUTF2(packageName);

        // A success only clears state, and a failure shows the server's own message.
        if (success == 0) {
            reset();
        } else {
            TipPanel.showSureDialog(message);
        }

    }

    /**
     * Reads a list of entries with ids, names and times
     */
    public static void loadRewardList(String packageName) {
        short itemId = DataReader.readShort2(packageName);
        // A non-negative id replaces all five parallel arrays together; -1 only clears confirmed,
        // and any other negative id leaves the earlier lists untouched.
        if (itemId >= 0) {
            byte rewardCount = DataReader.readByte2(packageName);
            rewardIds = new long[rewardCount];
            fileNames = new String[rewardCount];
            gongluePanelTags = new String[rewardCount];
            clearTimes = new long[rewardCount];
            endTimes = new long[rewardCount];

            for (int i = 0; i < rewardCount; ++i) {
                rewardIds[i] = DataReader.readLong2(packageName);
                fileNames[i] = DataReader.readUTF2(packageName);
                gongluePanelTags[i] = DataReader.readUTF2(packageName);
                clearTimes[i] = DataReader.readLong2(packageName);
                endTimes[i] = DataReader.readLong2(packageName);
            }

        } else if (itemId == -1) {
            strategyLoading = false;
        }

    }

    private static void sendResultRequest() {
        // The result request carries no body; the server answers it through handleBattleResult.
        PacketBatch.addPayload((short) 6461, new byte[0]);
    }

    /**
     * Parses battle result data from the server
     */
    public static void handleBattleResult(String packageName) {
        TipPanel.setTipVisible(false);
        battleMode = DataReader.readByte2(packageName);
        // Only modes 1 and 2 carry battle details, and any other mode just reports the end of the
        // dungeon while the panel is open or connected is set.
        if (battleMode != 1 && battleMode != 2) {
            if (GameStateMachine.getState() == 69 || connected) {
                TipPanel.showSureDialog(LocaleStrings.localize(1187, "di_\u63d0\u793a\u526f\u6218\u7ed3\u675f", null));
            }

        } else {
            battleId = DataReader.readLong2(packageName);
            battleType = DataReader.readByte2(packageName);
            boxHeight = DataReader.readShort2(packageName);
            frameCounter = DataReader.readInt2(packageName);
            BattleController.setBattleSpeed(battleType);
            // The battle fields are stored and the speed is applied before the state check, so
            // they update even when no screen reacts.
            checkChanged();

            if (GameStateMachine.getState() == 69 || connected) {
                // boxHeight is matched against column 0 of CopyerList.records, and column 2 is
                // checked for the value 1.
                if (lastCode != -1) {
                    boolean hasIndex = false;
                    int index = 0;
                    CopyerList.loadRecords();

                    for (int i = 0; i < CopyerList.recordCount; ++i) {
                        if (CopyerList.records[i][0] == boxHeight) {
                            index = i;
                            hasIndex = true;
                            break;
                        }

                        hasIndex = false;
                    }

                    // On app types other than "003", the dungeon's script is played unless a
                    // record exists with column 2 equal to 1. The record is then updated with 2,
                    // so later results send the army order directly instead.
                    if (!AppConfig.getTypeNum().equals("003") && (!hasIndex || CopyerList.records[index][2] != 1)) {
                        GameStateMachine.setState(69);
                        lastStage = 5;
                        replayState = 0;
                        MainMenu2.markReady(true);
                        int scriptIndex = ItemData.indexOf(boxHeight);
                        String script = "";
                        // An unknown dungeon or a missing notes table leads to an empty script
                        // being loaded.
                        if (scriptIndex >= 0 && ItemData.notes != null) {
                            script = ItemData.notes[scriptIndex];
                        }

                        SceneController.loadScript(script);
                        active = true;
                        SceneController.setMenuChoice(-1);
                        CopyerList.updateRecords(boxHeight, CopyerList.records, 2, CopyerList.recordCount);
                    } else {
                        CityMenu.sendArmyOrder(battleId, 2);
                        replayStarted = true;
                    }
                } else {
                    GameStateMachine.setPrevState(69);
                    CityMenu.sendArmyOrder(battleId, 2);
                    replayStarted = true;
                }
            }
        }

        // connected is always cleared, so it lets only the next result reply through.
        connected = false;
    }

    private static void sendResultInfo(int value1) {
        String packageName = "reqFBResultInfo";
        DataReader.createOutput(packageName);
        // The argument is cast to a byte, so only its low 8 bits are sent under id 6462.
        DataReader.writeByte(packageName, (byte) value1);
        byte[] data = DataReader.toByteArray(packageName);
        DataReader.closeOutput(packageName);
        PacketBatch.addPayload((short) 6462, data);
    }

    /**
     * Processes state refresh response and updates game state
     */
    public static void handleRefreshReply(String packageName) {
        TipPanel.setTipVisible(false);
        // chestPhase becomes 2 and the glass is removed on every reply, whether it succeeds or
        // fails.
        chestPhase = 2;
        TipPanel.disableGlass();
        byte code = DataReader.readByte2(packageName);
        if (code == 0) {
            currentItemId = DataReader.readShort2(packageName);
            lives = DataReader.readInt2(packageName);
            enemyDamage = DataReader.readInt2(packageName);
            clearTimeMs = DataReader.readLong2(packageName);
            priority = DataReader.readByte2(packageName);
            baseDescription = DataReader.readUTF2(packageName);
            firstClear = DataReader.readBoolean2(packageName);
            // firstClearText is read only when the flag is set, so otherwise it keeps the text
            // from an earlier reply.
            if (firstClear) {
                firstClearText = DataReader.readUTF2(packageName);
            }

            boolean hasExtras = DataReader.readBoolean2(packageName);

            byte length;
            byte length2;
            int i;
            // When no extras are sent, rewardChest and menuEntries2 keep their previous arrays rather
            // than being emptied.
            if (hasExtras) {
                length = DataReader.readByte2(packageName);
                rewardChest = new byte[length];

                for (i = 0; i < length; ++i) {
                    rewardChest[i] = DataReader.readByte2(packageName);
                }

                length2 = DataReader.readByte2(packageName);
                menuEntries2 = new String[length2];

                for (i = 0; i < length2; ++i) {
                    menuEntries2[i] = DataReader.readUTF2(packageName);
                }
            }

            // Only in battle mode 3 does a successful refresh switch to state 69 and set lastStage
            // to 4.
            if (battleMode == 3) {
                GameStateMachine.setState(69);
                lastStage = 4;
                setPhase2((byte) 0);
            }

        } else {
            reset();
            TipPanel.showInfoDialog(LocaleStrings.localize(1188, "di_\u63d0\u793a\u91cd\u65b0\u5237\u526f", null));
        }

    }

    /**
     * Returns the first linked id whose required count (column 1) is greater than the inventory
     * total for that id (column 0). For example, links {{7,3},{9,1}} with 3 of item 7 and 0 of
     * item 9 returns 9. It returns -1 when there are no links or every requirement is met.
     */
    private static short findOpenStage(short value1) {
        short[][] links = ItemData.getLinks(value1);
        if (links == null) {
            return -1;
        } else {
            for (int i = 0; i < links.length; ++i) {
                if (links[i][1] > RecordDatabase.sumCountsForId((long) links[i][0])) {
                    return links[i][0];
                }
            }

            return -1;
        }
    }

    /**
     * Whether a label ending in a full-width '>' has the player's name before its last full-width '<'
     */
    private static boolean checkSuffixMatch(String label) {
        if (label.endsWith("\uff1e")) {
            String reversed = "";

            int split;
            int cursor;

            // Building the reversed copy makes indexOf find the last '<', measured from the end of
            // the label.
            for (cursor = label.length() - 1; cursor >= 0; --cursor) {
                reversed = reversed + label.substring(cursor, cursor + 1);
            }

            // For "Bob<x>" written with full-width brackets, the length is 6 and '<' sits at
            // reversed index 2, so split is 4 and the loop below copies characters 0 to 2. With no
            // '<', split becomes length+1, the break is never hit, and the prefix is everything
            // except the final '>'.
            split = label.length() - reversed.indexOf("\uff1c");

            String prefix = "";

            for (cursor = 0; cursor < label.length() - 1; ++cursor) {
                if (cursor == split - 1) {
                    break;
                }

                prefix = prefix + label.substring(cursor, cursor + 1);
            }

            // The match is an exact, case-sensitive comparison against the player's name.
            if (prefix.equals(PlayerInfo.getPlayerName())) {
                return true;
            }
        }

        return false;
    }
}
