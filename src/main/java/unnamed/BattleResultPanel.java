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
   * Static initializers run once, in the order they are written, so the screen size is captured at
   * class load and later screen changes are not seen here; this field must stay above margin,
   * which reads it.
   */
  private static int screenWidth = ThreadUtil.getScreenWidth();

  private static int screenHeight = ThreadUtil.getScreenHeight();

  private static int fontHeight = UiDraw.getFontHeight();

  /**
   * Reads TipPanel.panelWidth once at class load, so a later change to that width does not update
   * this value.
   */
  private static int contentWidth = TipPanel.panelWidth - 15;

  private static int contentHeight;

  /**
   * Scales a 5-pixel margin from a 240-pixel-wide screen; the multiplication comes before the
   * integer division, so width 240 gives 5, 480 gives 10 and 320 gives 1600/240 = 6 (truncated).
   */
  private static int margin = 5 * BattleResultPanel.screenWidth / 240;

  /**
   * Adds the margin on both sides of a 40-pixel body, e.g. 40 + 2*5 = 50 on a 240-pixel screen;
   * depends on margin being initialized above it.
   */
  private static int buttonWidth2 = 40 + 2 * BattleResultPanel.margin;

  /**
   * Same rule as buttonWidth2 with a 60-pixel body, e.g. 60 + 2*5 = 70 on a 240-pixel screen.
   */
  private static int wideButtonWidth = 60 + 2 * BattleResultPanel.margin;

  private static int bottomMargin = TipPanel.getFrameHeight(8);

  private static int mode;

  private static int initialIndex = 0;

  private static int[] colors;

  private static boolean busy2;

  private static boolean pending;

  private static boolean active2 = true;

  private static byte stage = 0;

  private static byte lastStage;

  private static byte pendingAction = 0;

  private static byte nextStage = 0;

  private static String bakImageKey = "copyergroupbakimage";

  private static boolean active3;

  public static boolean active;

  static byte actionKind;

  private static byte selectedCell;

  private static short boxSpacing;

  private static boolean chestOpened = false;

  private static byte kind;

  private static String unitListKey = "copyunitelist";

  private static int choiceRow;

  private static int choiceCol;

  private static int currentIndex;

  private static int colIndex;

  private static boolean busy;

  private static String chooseComKey = "copyerchoosecom";

  private static String chooseSelKey = "copyerchoosesel";

  private static String infoPanelKey = "copyerinfopanel";

  private static int chooseMode;

  private static int rowHeight = 30;

  private static int selectedIndex;

  private static int listSpace;

  private static int rowGap;

  private static short[] leftArrowBounds;

  private static short[] colCells;

  private static boolean atRightEnd = false;

  private static int firstItemX;

  private static int height;

  private static int columnOffset;

  private static int infoTextY;

  private static String actionWindowId = "ChooseSelCom";

  private static String actionPanelId = "chooseselinfopanel";

  private static int actionMenuEnabled;

  private static int actionRowHeight = 30;

  private static int minX;

  private static int actionTextY;

  private static String actionDescription = "";

  private static byte actionMenuType;

  private static String gongluePanelId = "copyergongluelist";

  private static int gongluePanelMode;

  private static boolean confirmed;

  private static int listIndex;

  private static short[] createSelRect;

  private static short[] createCopyerRect;

  private static String createSelComId = "createselectcom";

  private static String createCopyerListKey = "createcopyerlist";

  private static String createComName = "createcopyercom";

  private static String createCopyerJoinComId = "createcopyerjoincom";

  private static int createStage;

  private static int hitCount;

  private static int actionResult;

  private static int combo;

  private static int bonus;

  private static boolean paused = false;

  private static boolean refreshPending = false;

  private static String createGroupKey = "creategroupsetcom";

  private static int anchorX;

  private static int anchorY;

  /**
   * Five flags; only the last starts as true.
   */
  private static boolean[] difficultyFlags = new boolean[]{ false, false, false, false, true };

  private static byte cellType;

  private static byte cellKind;

  private static short[][] cellGrid;

  private static int cellCount;

  private static short lastCell;

  /**
   * Three flags, all false at class load.
   */
  private static boolean[] chestHasReward = new boolean[]{ false, false, false };

  private static byte chestState = 0;

  private static long startTime;

  private static String winOpenComKey = "winopentrecom";

  private static String winOpenListKey = "winopentrelist";

  private static int listMode;

  private static byte battleState;

  private static boolean hasOpened;

  private static int lastOpen;

  private static byte filter;

  private static int rowHeight2;

  private static String createGroupComKey = "creategroupcom";

  private static String createGroupListKey = "creategrouplist";

  private static int actionType;

  private static int actionArg;

  private static long elapsedA;

  private static long elapsedB;

  private static boolean refreshAllowed = true;

  private static boolean initialized = false;

  private static short[] leftPanelKeys;

  private static short[] colSprites;

  private static short[] rightPanelKeys;

  private static int panelWidth;

  private static int bodyOffset;

  private static int bodyWidth;

  private static int bodyHeight;

  private static int originX;

  private static int cacheSlot;

  private static int hoverX;

  private static int bottomY;

  private static int focusIndex;

  private static int buttonWidth;

  private static String itemListGroupInfoKey = "itemlistgrounpinfo";

  private static int itemCount;

  private static String detailComName = "generaldetailcom";

  private static String detailListName = "generaldetaillist";

  private static int detailRow;

  private static int detailCol;

  private static short[] detailCells;

  private static short[] cancelButtonRect;

  public static byte currentCode;

  private static byte lastCode;

  private static short cursorY = -1;

  private static short cursorX;

  private static byte spawnY;

  private static byte battleSubState;

  private static short[] hpList;

  private static String[] chapterNames;

  private static short[] costIds;

  private static short[] costs;

  private static short[] rewards;

  private static boolean[] unlocked;

  private static short[][] chapterUnits;

  private static boolean[][] memberOpen;

  private static byte[][] memberLevels;

  private static short[] copyerIds;

  private static int[][] joinRecords;

  private static byte[][] copyerLevels;

  private static String[][] copyerNames;

  private static String[][] copyerSubtitles;

  private static long[] teamIds;

  private static String[] groupMembers;

  private static byte[] groupLevels;

  private static String[][] memberNames;

  private static short[][] frames;

  private static byte[][] memberRanks;

  private static byte[][] memberFlags;

  private static int[][] memberScores;

  private static int[][] counts;

  private static byte[][] bitmaps;

  private static int[][][] cube;

  private static int copyTargetSlot;

  private static int checksum;

  private static String filterName;

  private static int[] counts2;

  private static long[] rewardIds;

  private static String[] fileNames;

  private static String[] gongluePanelTags;

  private static long[] clearTimes;

  private static long[] endTimes;

  private static long battleId;

  private static byte battleType;

  static short boxHeight;

  static int frameCounter;

  private static boolean connected;

  private static int delay;

  private static int lives;

  private static long clearTimeMs;

  private static byte priority;

  private static String baseDescription = "";

  private static String firstClearText = "";

  private static boolean firstClear;

  private static byte[] audioBuf;

  private static String[] extraNames;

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
      currentCode = (byte)-1;
      lastCode = (byte)-1;
      int modeCopy = newMode;
      mode = newMode; }
    GameScreen.setEnabled(true); }
  public static int getMode() { return mode; }
  /**
   * In the shown code, active3 is written only here and read only by isFlag.
   */
  public static void setFlag(boolean state) { active3 = state; }
  public static boolean isFlag() { return active3; }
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
      switchPage((byte)4);
    }
  }
}
