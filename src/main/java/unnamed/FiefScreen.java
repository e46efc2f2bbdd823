package unnamed;

/**
 * Fief screen controller. Its update methods return -1 to stay on the current view and 0 to leave
 * it. All state is static, so only one fief screen can be active at a time.
 */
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

    /**
     * Scales a 5-pixel margin from a 240-pixel reference width, e.g. 5 at width 240 and 10 at
     * width 480. It reads screenWidth during class initialization, so that field must already hold
     * its final value when this class is first touched.
     */
    private static int padX = 5 * FiefScreen.screenWidth / 240;

    /**
     * Vertical padding scaled from a 320-pixel-high baseline, e.g. a 480-pixel screen gives 5 *
     * 480 / 320 = 7.
     */
    private static int padY = 5 * FiefScreen.screenHeight / 320;

	// the illustration panel width
    static int panelWidth = 0;

	// the illustration panel height
    static int panelHeight = 0;
    static int listHeight = 0;
    private static int cachedIndex = 0;
    private static int btnY = 0;

    
    // 按钮尺寸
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
	/** Height of a building row: two text lines plus padding, at least 60. */
	private static int buildRowHeight;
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

    /**
     * Id of the entry currently being researched, or -1 when none is. Comparing it with the
     * previous value decides whether the study panel must be laid out again.
     */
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
	static int hoverA;
    private static int hoverB;
  private static byte garrisonFocus;
    private static int[] button1Rect;
    private static int[] button2Rect;
    static short defaultSlot;
    private static int resultCode;
    private static byte actionType2;

       // 驱逐类型 0驱逐 1出征 2召回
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

    // 监狱
    static int cityY;
    static long[] itemValues;
    private static int counterC;

	// list kind and its sub-kind
    private static int counterD;
    private static int counterE;
    static long[] fiefIds;
    static long[] cityIds2;
    static long[] amountSlots;

	// selected list row
    static int selectedRow = 0;

	// true while the list data is being requested
    static boolean listRequestPending = false;

	// ===== command cursor =====
	// focused control: 0 the list, 1-3 the page controls (or the extra button), 4 the close button
    static int cursorState = 0;

	// button rectangles {x, y, w, h}: close, next page, previous page, page number, extra action
    private static int[] arrayA;
    private static int[] arrayB;
    private static int[] arrayC;
    private static int[] arrayD;
    private static int[] arrayE;

	// whether the list is paged
    private static boolean flagP;

	// armies picked from the list (at most 5), -1 where not picked
    private static long[] armedFlags;

	// height of one list row
    static int itemRowHeight;

	// close button of the illustration panel
    private static int[] arrayF;
    static int tabIndex = 0;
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

   // 0: pay with gold, 1: pay with silver
    private static byte flagV;
    private static int ownTechState;
    private static short[] ownTechRect;
    private static byte detailOpen;
   private static long[] techEntries;
    private static String cityNameKey;
    private static String cityName;
    private static byte mallFlag;
    private static long[] goodsIds;
    private static int[] goodsCounts;
    private static short[] goldPrice;
    private static short[] goodsLimits;
   private static byte confirmFlag;
    private static String[] cityNames;
    private static String[] cityTypes;
    private static int[][] cityPositions;
	private static byte[] taxRates;
    private static int[] cityOccupied;
    private static int[] cityCapacity;
	private static byte[][] cityTalents;
    private static int[][] cityBonusValues;
    public static int totalPages;
    public static int currentPage;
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

   /**
    * Runs one frame of the fief screen. A visible tip takes all input until it returns a result,
    * so nothing under it reacts to the same key press. Otherwise the screen dispatches on state: 0
    * is the tabbed main view, 1 is the fief list, 2 is the fief rename/state/move flow (driven by
    * subState), 3 is the build panel, 4 is the general dialog, 5 is the recruit/king dialogs, 6 is
    * the garrison editor, 7 is the wounded-soldier popups (driven by healPhase), 8 is the prison
    * state, 9 is a running Task, and 10 waits on a GameScreen confirm dialog.
    */
   public static void updateState() {
      if (TipPanel.tipVisible) {
         int tipResult = TipPanel.checkTipResult();
         // Any non-negative result closes the tip. A negative result means it is still open.
         if (tipResult >= 0) {
            TipPanel.tipVisible = false;
         }
      } else {
         GameScreen2.refreshLayers();
         if (FiefScreen.state == 0) {
            // An action state of 0 means no action is pending, so keys and touches are read. A
            // state of 2 means the pending action fires this frame through the block further down.
            int actionState = TipPanel.getActionState();
            // Set by the confirm key (65536) so that a key confirm and a touch confirm both run
            // the same per-page action code below.
            int menuPressed = 0;
            if (actionState == 0) {
               // The confirm rectangle only exists on the prison tab (mainTab 5). Its hit moves
               // focus to page 4, the item-use button. Because no else links this check to the
               // back check below, a touch on both rectangles ends on whichever check runs last.
               if (FiefScreen.mainTab == 5 && WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])) {
                  FiefScreen.pageIndex = 4;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }

               if (WindowRegistry.fillRect(1, backRect[0], backRect[1], backRect[2], backRect[3])) {
                  FiefScreen.pageIndex = 0;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.fillRect(1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]) && FiefScreen.mainTab != 4) {
                  FiefScreen.pageIndex = 2;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.fillRect(1, bufferD[0], bufferD[1], bufferD[2], bufferD[3])) {
                  FiefScreen.pageIndex = 3;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if (!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                  if (WindowRegistry.isKeyPressed(131072)) {
                     FiefScreen.pageIndex = 2;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else {
                     // Page 1 is the list inside the current tab. That list handles its own
                     // up/down keys, so page navigation here is skipped while focus is inside it.
                     if (FiefScreen.pageIndex != 1) {
                        if (WindowRegistry.isKeyPressed(1)) {
                           // The prison tab has the extra page 4. Moving up goes 3 -> 4 -> 2 -> 1,
                           // and moving down goes 2 -> 4 -> 3. The other tabs just step through
                           // pages 0..3.
                           if (FiefScreen.mainTab == 5) {
                              if (FiefScreen.pageIndex == 3) {
                                 FiefScreen.pageIndex = 4;
                              } else if (FiefScreen.pageIndex == 4) {
                                 FiefScreen.pageIndex = 2;
                              } else if (FiefScreen.pageIndex == 2) {
                                 FiefScreen.pageIndex = 1;
                              }
                           } else if (FiefScreen.mainTab == 4 && FiefScreen.pageIndex == 3) {
                              FiefScreen.pageIndex = 1;
                           } else if (FiefScreen.pageIndex > 0) {
                              FiefScreen.pageIndex--;
                           }

                           WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(2)) {
                           if (FiefScreen.mainTab == 5) {
                              if (FiefScreen.pageIndex == 2) {
                                 FiefScreen.pageIndex = 4;
                              } else if (FiefScreen.pageIndex == 4) {
                                 FiefScreen.pageIndex = 3;
                              }

                              WindowRegistry.clearInput();
                           } else {
                              // Pages are capped at 3 on every tab except the prison tab, which is
                              // handled above.
                              if (FiefScreen.pageIndex < 3) {
                                 FiefScreen.pageIndex++;
                              }

                              WindowRegistry.clearInput();
                           }
                        } else if (WindowRegistry.isKeyPressed(65536)) {
                           WindowRegistry.clearInput();
                           menuPressed = 1;
                        }
                     }

                     // TabStrip.handleKey may change the selected tab. A change rebuilds the screen
                     // through selectTab instead of handing this frame's input to the old tab's
                     // list.
                     int prevTab = FiefScreen.mainTab;
                     TabStrip.handleKey("fTab", 3);
                     int newTab = TabStrip.getSelectedIndex("fTab");
                     if (prevTab == newTab) {
                        // Per-tab result code, read after the tab branches. 1 moves focus into the
                        // list (page 1), 2 moves it up out of the list (page 0), 3 moves it down
                        // past the list (page 2, or page 3 on the wound tab), and 0 leaves focus
                        // as it is.
                        int itemResult = 0;
                        if (FiefScreen.mainTab == 0) {
                           int pressed = 0;
                           // Info tab. The seven rectangles are hit areas for the row buttons. The
                           // first three are rebuilt each frame below from the list scroll, and a
                           // touch on one selects that row's button (listIndex 0..6).
                           infoTabBlock:
                           {
                              if (WindowRegistry.fillRect(1, cellTypes[0], cellTypes[1], cellTypes[2], cellTypes[3])) {
                                 listIndex = 0;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              if (WindowRegistry.fillRect(1, cellFlags[0], cellFlags[1], cellFlags[2], cellFlags[3])) {
                                 listIndex = 1;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              if (WindowRegistry.fillRect(1, bonusCounts[0], bonusCounts[1], bonusCounts[2], bonusCounts[3])) {
                                 listIndex = 2;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              if (WindowRegistry.fillRect(1, buttonIconIds[0], buttonIconIds[1], buttonIconIds[2], buttonIconIds[3])) {
                                 listIndex = 3;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              if (WindowRegistry.fillRect(1, counters[0], counters[1], counters[2], counters[3])) {
                                 listIndex = 4;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              if (WindowRegistry.fillRect(1, colCounts[0], colCounts[1], colCounts[2], colCounts[3])) {
                                 listIndex = 5;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              if (WindowRegistry.fillRect(1, generalFlags[0], generalFlags[1], generalFlags[2], generalFlags[3])) {
                                 listIndex = 6;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 itemResult = 1;
                                 break infoTabBlock;
                              }

                              // Key up/down walk listIndex through 0..6. Leaving either end
                              // returns result 2 (page 0) or 3 (page 2). Only buttons 0, 1 and 2
                              // map to list rows (0, 5 and 6), so the list scrolls only while one
                              // of those is focused.
                              if (WindowRegistry.isKeyPressed(1)) {
                                 if (listIndex <= 0) {
                                    ListManager.selectItem("infotab", 0);
                                    itemResult = 2;
                                    break infoTabBlock;
                                 }

                                 listIndex--;
                                 if (listIndex == 2) {
                                    ListManager.selectItem("infotab", 6);
                                 } else if (listIndex == 1) {
                                    ListManager.selectItem("infotab", 5);
                                 } else if (listIndex == 0) {
                                    ListManager.selectItem("infotab", 0);
                                 }
                              } else if (WindowRegistry.isKeyPressed(2)) {
                                 if (listIndex >= 6) {
                                    itemResult = 3;
                                    break infoTabBlock;
                                 }

                                 listIndex++;
                                 if (listIndex == 2) {
                                    ListManager.selectItem("infotab", 6);
                                 } else if (listIndex == 1) {
                                    ListManager.selectItem("infotab", 5);
                                 } else if (listIndex == 0) {
                                    ListManager.selectItem("infotab", 0);
                                 }
                              } else if (WindowRegistry.isKeyPressed(65536)) {
                                 WindowRegistry.clearInput();
                                 pressed = 1;
                              }

                              ListManager.handleInput("infotab", 3);
                              TipPanel.clearActionTime();
                              // the row buttons follow the list's scroll offset
                              short itemOffset = ListManager.getList("infotab")[4];
                              // Buttons are right-aligned 5 pixels inside the panel. With padX = 5
                              // the button is 50 wide.
                              int btnWidth = 40 + 2 * padX;
                              cellTypes = new int[]{
                                 panelBounds[0] + panelBounds[2] - btnWidth - 5,
                                 panelBounds[1] + ListManager.getItemOffset("infotab", 0) - itemOffset,
                                 btnWidth,
                                 TipPanel.getFrameHeight(8)
                              };
                              cellFlags = new int[]{
                                 panelBounds[0] + panelBounds[2] - btnWidth - 5,
                                 panelBounds[1] + ListManager.getItemOffset("infotab", 5) - itemOffset,
                                 btnWidth,
                                 TipPanel.getFrameHeight(8)
                              };
                              bonusCounts = new int[]{
                                 panelBounds[0] + panelBounds[2] - btnWidth - 5,
                                 panelBounds[1] + ListManager.getItemOffset("infotab", 6) - itemOffset,
                                 btnWidth,
                                 TipPanel.getFrameHeight(8)
                              };
                              // handleAction runs only after the button rectangles are rebuilt, so
                              // it sees the current layout.
                              if (pressed != 0) {
                                 handleAction();
                              }

                              // Reached only when no rectangle was hit and no edge was crossed.
                              // Focus stays where it is.
                              itemResult = 0;
                           }
                        } else if (FiefScreen.mainTab == 1) {
                           // Slots freed since the last frame get their row value reset to 30.
                           // Negative entries are skipped.
                           int[] freeSlots = GameStateLoader.takeFreeSlots();

                           int idx;
                           for(idx = 0; idx < freeSlots.length; ++idx) {
                              if (freeSlots[idx] >= 0) {
                                 ListManager.setItemValue("buildTabName", freeSlots[idx], 30);
                              }
                           }

                           // The list return value is encoded. -1 means up past the first row. A
                           // value equal to the row count (taken from this city's row states)
                           // means down past the last row. 10000+i means row i was activated, so
                           // 10003 -> row 3. -100-i means row i was touched, so -103 -> row 3.
                           FiefScreen.selectedIndex2 = ListManager.handleInput("buildTabName", 3);
                           if (FiefScreen.selectedIndex2 == -1) {
                              itemResult = 2;
                           } else if (FiefScreen.selectedIndex2 == GameStateLoader.getRowStatesAll()[cityId].length) {
                              itemResult = 3;
                           } else if (FiefScreen.selectedIndex2 >= 10000) {
                              FiefScreen.selectedIndex2 -= 10000;
                              // resetBuildState runs only after selectedIndex2 has been decoded to
                              // a plain row index.
                              resetBuildState();
                              itemResult = 1;
                           } else if (FiefScreen.selectedIndex2 <= -100) {
                              FiefScreen.selectedIndex2 = -FiefScreen.selectedIndex2 - 100;
                              itemResult = 1;
                           } else {
                              itemResult = 0;
                           }
                        } else if (FiefScreen.mainTab == 2) {
                           itemResult = GeneralPanel.handleInput();
                        } else if (FiefScreen.mainTab == 3) {
                           updateIdleSoldiers();
                           idleBlock:
                           {
                              // With an empty soldier list the list cannot report its edges, so
                              // up/down are read directly while the list has focus.
                              if (ListManager.getItemCount("idlesoldier") <= 0 && FiefScreen.pageIndex == 1) {
                                 if (WindowRegistry.isKeyPressed(2)) {
                                    WindowRegistry.clearInput();
                                    itemResult = 3;
                                    break idleBlock;
                                 }

                                 if (WindowRegistry.isKeyPressed(1)) {
                                    WindowRegistry.clearInput();
                                    itemResult = 2;
                                    break idleBlock;
                                 }
                              }

                              idleChoice = ListManager.handleInput("idlesoldier", 3);
                              if (ListManager.getItemCount("idlesoldier") > 0) {
                                 // Same encoding as the build list. An activation opens the detail
                                 // view and keeps focus in the list.
                                 if (idleChoice >= 10000) {
                                    idleChoice -= 10000;
                                    openSoldierDetail();
                                    itemResult = 0;
                                 } else if (idleChoice == -1) {
                                    WindowRegistry.clearInput();
                                    itemResult = 2;
                                 } else if (idleChoice == ListManager.getItemCount("idlesoldier")) {
                                    WindowRegistry.clearInput();
                                    itemResult = 3;
                                 } else if (idleChoice <= -100) {
                                    idleChoice = -idleChoice - 100;
                                    WindowRegistry.clearInput();
                                    itemResult = 1;
                                 } else {
                                    itemResult = 0;
                                 }
                              } else {
                                 itemResult = 0;
                              }
                           }
                        } else if (FiefScreen.mainTab == 4) {
                           refreshStatus();
                           String listKey = "woundlist";
                           byte selected = MenuManager.getSelected("woundlist");
                           woundBlock:
                           {
                              String reply;
                              int choice;
                              // countB is 0 while focus is on the wound list and 1 while it is on
                              // the row menu. On the menu's first entry the up key returns to the
                              // list, or leaves the tab when the list is empty. On the last entry
                              // the down key leaves to the exit page.
                              if (countB == 1 && FiefScreen.pageIndex == 1) {
                                 if (selected == 0) {
                                    if (WindowRegistry.isKeyPressed(1)) {
                                       if (ListManager.getItemCount("woundlist") <= 0) {
                                          itemResult = 2;
                                          break woundBlock;
                                       }

                                       countB = 0;
                                       WindowRegistry.clearInput();
                                    } else if (WindowRegistry.isKeyHeld(1)) {
                                       // A held key only redraws, so a long press does not repeat
                                       // the move.
                                       WindowRegistry.presentFrame();
                                    }
                                 } else if (selected == MenuManager.firstFreeSlot(listKey) - 1) {
                                    if (WindowRegistry.isKeyPressed(2)) {
                                       WindowRegistry.clearInput();
                                       itemResult = 3;
                                       break woundBlock;
                                    }

                                    if (WindowRegistry.isKeyHeld(2)) {
                                       WindowRegistry.presentFrame();
                                    }
                                 }
                              }

                              // Menu replies end in "2" for activation and "1" for focus. The
                              // suffix is stripped to get the button name. The menu handles keys
                              // (mode 3) only while it owns focus.
                              if ((reply = MenuManager.pollSelection(listKey, countB == 1 && FiefScreen.pageIndex == 1 ? 3 : 2)).endsWith("2")) {
                                 clickedButton = reply.substring(0, reply.length() - 1);
                                 handleWoundPopup();
                                 itemResult = 1;
                              } else if (reply.endsWith("1")) {
                                 countB = 1;
                                 clickedButton = reply.substring(0, reply.length() - 1);
                                 itemResult = 1;
                              } else {
                                 // The list gets key mode 3 only while it owns focus (countB 0).
                                 // Otherwise it takes touches only, so a key press is never
                                 // handled by both the list and the menu.
                                 choice = ListManager.handleInput("woundlist", countB == 0 && FiefScreen.pageIndex == 1 ? 3 : 2);
                                 // With no wounded soldiers, focus is forced onto the menu.
                                 if (ListManager.getItemCount("woundlist") <= 0) {
                                    countB = 1;
                                    itemResult = 0;
                                 } else if (choice == -1) {
                                    itemResult = 2;
                                 } else if (choice == ListManager.getItemCount("woundlist") && countB == 0) {
                                    countB = 1;
                                    WindowRegistry.clearInput();
                                    itemResult = 0;
                                 } else if (choice >= 10000) {
                                    handleWoundPopup();
                                    itemResult = 0;
                                 } else if (choice <= -100) {
                                    // A touch on a row pulls focus into the list from any page.
                                    FiefScreen.pageIndex = 1;
                                    countB = 0;
                                    itemResult = 1;
                                 } else {
                                    itemResult = 0;
                                 }
                              }
                           }
                        } else if (FiefScreen.mainTab == 5) {
                           int outcome;
                           // The prison list is refreshed only after it has been filled once. An
                           // empty or unset itemValues array leaves only up/down edge handling.
                           if (itemValues != null && itemValues.length > 0) {
                              itemValues = RecordStore2.findKeys(FiefScreen.playerId, 1);
                              // The list is rebuilt only when the record count changes. The old
                              // selection is clamped to the new size, and the scroll offset (index
                              // 4) is restored only when the old selection is still in range.
                              if (itemValues.length != ListManager.getItemCount("prison")) {
                                 int prevSelected = ListManager.getSelected("prison");
                                 short offset = ListManager.getList("prison")[4];
                                 ListManager.removeList("prison");
                                 // Row height is two font lines, never below 60. A 14-pixel font
                                 // gives 28, raised to 60.
                                 counterC = 2 * UiDraw.getFontHeight();
                                 if (counterC < 60) {
                                    counterC = 60;
                                 }

                                 // addList returns 0 on success. Only then is one row added per
                                 // record.
                                 if (ListManager.addList("prison", new short[]{panelBounds[0], panelBounds[1], panelBounds[2], (short)(panelBounds[3] - 5)}) == 0) {
                                    for(int slot = 0; slot < itemValues.length; ++slot) {
                                       ListManager.setItemSize("prison", counterC);
                                    }
                                 }

                                 if (prevSelected < 0) {
                                    ListManager.selectItem("prison", 0);
                                 } else if (prevSelected >= ListManager.getItemCount("prison")) {
                                    ListManager.selectItem("prison", ListManager.getItemCount("prison") - 1);
                                 } else {
                                    ListManager.selectItem("prison", prevSelected);
                                    ListManager.getList("prison")[4] = offset;
                                 }
                              }

                              FiefScreen.cityY = ListManager.handleInput("prison", 3);
                              if (FiefScreen.cityY == -1) {
                                 outcome = 2;
                              } else if (FiefScreen.cityY == ListManager.getItemCount("prison")) {
                                 outcome = 3;
                              } else if (FiefScreen.cityY >= 10000) {
                                 FiefScreen.cityY -= 10000;
                                 openPrisonerDetail();
                                 outcome = 0;
                              } else if (FiefScreen.cityY <= -100) {
                                 FiefScreen.cityY = -FiefScreen.cityY - 100;
                                 outcome = 1;
                              } else {
                                 outcome = 0;
                              }
                           } else if (WindowRegistry.isKeyPressed(2)) {
                              outcome = 3;
                           } else if (WindowRegistry.isKeyPressed(1)) {
                              outcome = 2;
                           } else {
                              outcome = 0;
                           }

                           itemResult = outcome;
                        } else if (FiefScreen.mainTab == 6) {
                           itemResult = handleGarrisonInput();
                        }

                        if (itemResult == 1) {
                           FiefScreen.pageIndex = 1;
                        } else if (itemResult == 2) {
                           FiefScreen.pageIndex = 0;
                        } else if (itemResult == 3) {
                           // The wound tab has no page 2, so moving down past its list goes to the
                           // exit page.
                           if (FiefScreen.mainTab == 4) {
                              FiefScreen.pageIndex = 3;
                           } else {
                              FiefScreen.pageIndex = 2;
                           }
                        }
                     } else {
                        selectTab(newTab);
                     }
                  }
               } else {
                  FiefScreen.pageIndex = 3;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }
            }

            // This block fires the action of the focused page, either from a completed action
            // state or from the confirm key.
            if (actionState == 2 || menuPressed != 0) {
               if (FiefScreen.pageIndex == 0) {
                  // skipFrame keeps the GameScreen from drawing a frame while the fief list opens.
                  GameScreen.skipFrame = true;
                  setupList(0, 0);
                  FiefScreen.state = 1;
                  WindowRegistry.clearInput();
                  return;
               }

               if (FiefScreen.pageIndex == 1) {
                  if (FiefScreen.mainTab == 0) {
                     handleAction();
                     return;
                  }

                  if (FiefScreen.mainTab == 1) {
                     resetBuildState();
                     return;
                  }

                  if (FiefScreen.mainTab == 2) {
                     GeneralPanel.processRecruit();
                     return;
                  }

                  if (FiefScreen.mainTab == 3) {
                     openSoldierDetail();
                     return;
                  }

                  if (FiefScreen.mainTab == 4) {
                     handleWoundPopup();
                     return;
                  }

                  if (FiefScreen.mainTab == 5) {
                     openPrisonerDetail();
                     return;
                  }

                  if (FiefScreen.mainTab == 6) {
                     GameScreen.skipFrame = true;
                     handleGarrisonSelect();
                     return;
                  }
               } else if (FiefScreen.pageIndex == 2) {
                  // On the general tab, page 2 starts a Task, and state 9 waits for it to tick to
                  // completion.
                  if (FiefScreen.mainTab == 2) {
                     FiefScreen.state = 9;
                     ArmyPanel.start(FiefScreen.playerId);
                     return;
                  }

                  // Resource mode 3 shows a notice instead of starting the ResourceLoader.
                  if (FiefScreen.mainTab != 4) {
                     if (AppConfig.getResNum() == 3) {
                        TipPanel.showSureDialog(LocaleStrings.localize(704, "di_\u63d0\u793a\u573a\u666f\u4f53\u9a8c", null));
                        return;
                     }

                     ResourceLoader.setPendingId(FiefScreen.playerId);
                     ResourceLoader.start(0);
                     return;
                  }
               } else {
                  if (FiefScreen.pageIndex == 3) {
                     // Exit. Menus and commands are cleared before the game returns to its default
                     // state, so no handlers from this screen stay registered.
                     FiefScreen.pageIndex = 3;
                     WindowRegistry.clearInput();
                     MenuManager.clearAll();
                     CommandQueue.clearAll();
                     GameStateMachine.goToDefaultState();
                     return;
                  }

                  if (FiefScreen.pageIndex == 4 && FiefScreen.mainTab == 5) {
                     GameScreen.skipFrame = true;
                     // A pending GameScreen message in slot 3 is shown first (state 10). Without one, the
                     // item-use request is sent directly.
                     if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[3] != null) {
                        FiefScreen.state = 10;
                        GameScreen.showDialog(GameScreen.pendingMessages[3], (short)2592, null, 0);
                     } else {
                        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                        GameScreen.sendUseItemRequest((byte)3);
                     }

                     return;
                  }
               }
            }
         } else if (FiefScreen.state == 1) {
            int stepResult = processInput();
            if (stepResult != 0) {
               if (stepResult == 1) {
                  // Result 1 from the fief list switches to the chosen fief. The selected tab is
                  // read before resetSession and restored afterwards, so the user stays on the
                  // same tab.
                  int savedTab = TabStrip.getSelectedIndex("fTab");
                  resetSession();
                  setSessionTime(FiefScreen.fiefIds[selectedRow]);
                  selectTab(savedTab);
               }

               return;
            }

            // Any result of 0 returns to the main view.
            FiefScreen.state = 0;
         } else {
            int outcome;
            int inputResult;
            if (FiefScreen.state == 2) {
               fiefBlock:
               {
                  if (FiefScreen.subState == 0) {
                     // This call only reads the key press. It consumes the up key while the
                     // empty-fief screen has focus on entry 1.
                     if (FiefScreen.fiefCount <= 0 && FiefScreen.inputCount == 1) {
                        WindowRegistry.isKeyPressed(1);
                     }

                     if (WindowRegistry.isKeyPressed(131072)) {
                        TipPanel.markActionTime();
                        FiefScreen.inputCount = 1;
                        WindowRegistry.clearInput();
                     } else if (WindowRegistry.isKeyPressed(262144)) {
                        TipPanel.markActionTime();
                        FiefScreen.inputCount = 2;
                        WindowRegistry.clearInput();
                     }

                     // selectItem uses the same encoding as the lists. 100+i means button i was
                     // activated, and -100-i means button i was touched. Button 0 edits the name,
                     // button 1 submits or (without a fief) opens the item list, and button 2 goes
                     // back.
                     FiefScreen.inputCount = TipPanel.selectItem(FiefScreen.inputCount, leftRects, layoutGrid, 0, 0, 3);
                     // The text from the rename window is read every frame, so a submit always
                     // sees the latest edit.
                     FiefScreen.changeName = WindowRegistry.getWindowText("changename");
                     if (FiefScreen.inputCount >= 100) {
                        FiefScreen.inputCount -= 100;
                        if (FiefScreen.inputCount == 0 && FiefScreen.fiefCount > 0) {
                           WindowRegistry.addWindow("changename", LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), FiefScreen.changeName, 0, 3, 10, 0, false);
                           outcome = -1;
                        } else if (FiefScreen.inputCount == 1) {
                           if (FiefScreen.fiefCount > 0) {
                              if (FiefScreen.changeName != null && !FiefScreen.changeName.equals("")) {
                                 // Names must be 3 to 10 characters long. Empty or null names get
                                 // their own message first.
                                 if (FiefScreen.changeName.length() < 3) {
                                    TipPanel.showSureDialog(LocaleStrings.localize(716, "di_\u63d0\u793a\u540d\u5b57\u6700\u5c0f", null));
                                 } else if (FiefScreen.changeName.length() > 10) {
                                    TipPanel.showSureDialog(LocaleStrings.localize(717, "di_\u63d0\u793a\u540d\u5b57\u6700\u5927", null));
                                 } else {
                                    long fiefId = FiefScreen.playerId;
                                    String newName = FiefScreen.changeName;
                                    String bufferName = "fiefReName";
                                    // Rename packet: the fief id as a long followed by the new
                                    // name. The buffer is closed before the payload is queued.
                                    DataReader.createOutput(bufferName);
                                    DataReader.writeLong(bufferName, fiefId);
                                    DataReader.writeUTF(bufferName, newName);
                                    byte[] buffer = DataReader.toByteArray(bufferName);
                                    DataReader.closeOutput(bufferName);
                                    PacketBatch.addPayload((short)4623, buffer);
                                    TipPanel.showInfoDialog(LocaleStrings.localize(718, "di_\u63d0\u793a\u5c01\u5730\u6539\u540d", null));
                                 }
                              } else {
                                 TipPanel.showSureDialog(LocaleStrings.localize(715, "di_\u63d0\u793a\u540d\u5b57\u4e0d\u4e3a\u7a7a", null));
                              }
                           } else {
                              // Without a fief, rename needs an item. loadItems opens the item
                              // list for command 4623, and subState 2 handles the choice.
                              loadItems(11, 4623);
                              FiefScreen.subState = 2;
                           }

                           outcome = -1;
                        } else if (FiefScreen.inputCount == 2) {
                           outcome = 0;
                        } else {
                           outcome = -1;
                        }
                     } else {
                        if (FiefScreen.inputCount <= -100) {
                           FiefScreen.inputCount = -FiefScreen.inputCount - 100;
                        }

                        outcome = -1;
                     }
                  } else if (FiefScreen.subState == 2) {
                     // Item-list result. colIndex holds the command the list was opened for: 4626
                     // is move, 4623 is rename, and 4614 is the fief-state item.
                     if ((inputResult = handleInput()) == 1) {
                        if (FiefScreen.colIndex == 4626) {
                           // Item type 8 opens the city picker in subState 8. Item type 6 sends
                           // the move straight away without a target city.
                           if (FiefScreen.itemIdList[FiefScreen.cityIndex] == 8) {
                              FiefScreen.subState = 8;
                              FiefScreen.flagP = false;
                              TipPanel.showInfoDialog(LocaleStrings.localize(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                              requestMoveableCitys(1);
                              // flagP is set right after the request. It enables the
                              // prev/next/page buttons of the city picker.
                              FiefScreen.flagP = true;
                              int cityCount;
                              if (FiefScreen.cityIds2 != null) {
                                 cityCount = FiefScreen.cityIds2.length;
                              } else {
                                 cityCount = 0;
                              }

                              int btnWidth = 40 + 2 * padX;
                              int btnHeight = TipPanel.getFrameHeight(8);
                              // The space left by three buttons, the 10-pixel margins and a
                              // 30-pixel allowance is split into thirds. With a panel of 240 and
                              // buttons of 50, (240-10-150-30)/3 = 16.
                              int gap = (TipPanel.panelWidth - 10 - btnWidth * 3 - 30) / 3;
                              FiefScreen.arrayA = new int[]{TipPanel.panelX + TipPanel.panelWidth - btnWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 5 - btnHeight, btnWidth, btnHeight};
                              if (FiefScreen.flagP) {
                                 // Paging buttons, left to right: prev (arrayC), next (arrayB) and
                                 // page input (arrayD). arrayA is the back button at the bottom
                                 // right.
                                 FiefScreen.arrayC = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - btnHeight, btnWidth, btnHeight};
                                 FiefScreen.arrayB = new int[]{TipPanel.panelX + 5 + btnWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - btnHeight, btnWidth, btnHeight};
                                 FiefScreen.arrayD = new int[]{TipPanel.panelX + 5 + btnWidth * 2 + gap, TipPanel.panelY + TipPanel.panelHeight - 5 - btnHeight, btnWidth, btnHeight};
                              }

                              ListManager.removeList("itemlist");
                              FiefScreen.itemRowHeight = 60;
                              int[] ids = new int[]{-1, 2570};
                              String[] selectKeys = new String[]{"selectimput", "selectsure"};
                              MenuManager.removeMenu("itemlist", true);
                              MenuManager.addGroup("itemlist");
                              CommandQueue.addSimpleCommand(selectKeys[0], (TipPanel.panelWidth - 5) * 3 / 5, fontHeight);
                              CommandQueue.addPositionedCommand(selectKeys[1], 8, ids[1], ids[1], "", buttonWidth);
                              // The name entry row sits above the city list. Its input field is
                              // centred vertically in a 60-pixel row.
                              MenuManager.addItemAt("itemlist", selectKeys[0], TipPanel.panelX + 10, TipPanel.contentY + 5 + (itemRowHeight - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight);
                              MenuManager.addItemAt("itemlist", selectKeys[1], TipPanel.panelX + TipPanel.panelWidth - 10 - buttonWidth, TipPanel.contentY + 5 + itemRowHeight - 3 - buttonHeight - 3);
                              if (ListManager.addList("itemlist", new short[]{
                                 (short)(TipPanel.panelX + 5),
                                 (short)(TipPanel.contentY + itemRowHeight + 5),
                                 (short)(TipPanel.panelWidth - 10),
                                 (short)(TipPanel.footerY - 15 - btnHeight - itemRowHeight)
                              }) == 0) {
                                 for(int slot = 0; slot < cityCount; ++slot) {
                                    ListManager.setItemSize("itemlist", itemRowHeight);
                                 }
                              }

                              ListManager.selectItem("itemlist", 0);
                              FiefScreen.selectedRow = 0;
                              FiefScreen.cursorState = 0;
                           } else if (FiefScreen.itemIdList[FiefScreen.cityIndex] == 6) {
                              TipPanel.showInfoDialog(LocaleStrings.localize(713, "di_\u8054\u7f51\u5c01\u5730\u8fc1\u5c01", null));
                              sendFiefMove(FiefScreen.playerId, FiefScreen.itemIdList[FiefScreen.cityIndex], 0, -1L, null);
                           }

                           outcome = -1;
                        } else if (FiefScreen.colIndex == 4623) {
                           FiefScreen.subState = 0;
                           initSelectView();
                           outcome = -1;
                        } else if (FiefScreen.colIndex == 4614) {
                           FiefScreen.subState = 4;
                           showFiefStatePanel();
                           outcome = -1;
                        } else if (FiefScreen.lastIndex != 4) {
                           outcome = 0;
                        } else {
                           FiefScreen.lastIndex = -1;
                           FiefScreen.subState = 4;
                           showFiefStatePanel();
                           outcome = -1;
                        }
                     } else if (inputResult == 0) {
                        if (FiefScreen.lastIndex != 4) {
                           outcome = 0;
                        } else {
                           FiefScreen.lastIndex = -1;
                           FiefScreen.subState = 4;
                           showFiefStatePanel();
                           outcome = -1;
                        }
                     } else {
                        outcome = -1;
                     }
                  } else if (FiefScreen.subState == 4) {
                     int stateAction = TipPanel.getActionState();
                     String listKey = "fiefstate";
                     int rowY = TipPanel.contentY + 10 + lineHeight;
                     int rowX = TipPanel.panelX + FiefScreen.panelWidth - buttonWidth;
                     // Rows: 0 is the base boost, then one per remain type, then the page codes.
                     // Each row has an "increaseopen<row>" button.
                     int lastRow = GameStateLoader.remainTypeCount() + GameStateLoader.pageCodeCount();
                     long[] boostTimes = new long[lastRow + 1];
                     boostTimes[0] = GameStateLoader.getExtraSecs(FiefScreen.cityId, 0);
                     for(int row = 0; row < GameStateLoader.remainTypeCount(); ++row) {
                        boostTimes[row + 1] = GameStateLoader.getRemainSecs(FiefScreen.cityId, row);
                     }

                     for(int row = 0; row < GameStateLoader.remainTypeCount(); ++row) {
                        boostTimes[1 + GameStateLoader.remainTypeCount() + row] = GameStateLoader.getPageRemainSecs(FiefScreen.cityId, row);
                     }

                     for(int row = 0; row <= lastRow; ++row) {
                        // A positive time means the boost is running. The row is drawn taller to
                        // show the countdown and the button icon changes.
                        if (boostTimes[row] > 0L) {
                           CommandQueue.setPosition(new StringBuffer().append("increaseopen").append(row).toString(), 2579, 2579);
                           ListManager.setItemValue(listKey, row, 2 * lineHeight - 6);
                        } else {
                           CommandQueue.setPosition(new StringBuffer().append("increaseopen").append(row).toString(), 2566, 2566);
                           ListManager.setItemValue(listKey, row, GameScreen.margin);
                        }
                     }

                     if (stateAction == 0) {
                        if (MenuManager.getSelected("fiefstate") == 1 && WindowRegistry.isKeyPressed(1)) {
                           ListManager.selectItem(listKey, 0);
                        }

                        // Key 262144 jumps to the return button.
                        if (WindowRegistry.isKeyPressed(262144)) {
                           TipPanel.markActionTime();
                           FiefScreen.fiefMode = 1;
                           MenuManager.setSelected("fiefstateReturn", 0);
                           WindowRegistry.clearInput();
                           outcome = -1;
                           break fiefBlock;
                        }

                        byte selected = MenuManager.getSelected("fiefstate");
                        // fiefMode 0 means the state menu has focus, and 1 means the return button
                        // has it. Moving down from the last menu entry or up from the return
                        // button moves focus between them.
                        if (FiefScreen.fiefMode == 0) {
                           if (selected == MenuManager.firstFreeSlot("fiefstate") - 1 && WindowRegistry.isKeyPressed(2)) {
                              FiefScreen.fiefMode = 1;
                              WindowRegistry.clearInput();
                           }
                        } else if (FiefScreen.fiefMode == 1 && WindowRegistry.isKeyPressed(1)) {
                           FiefScreen.fiefMode = 0;
                           WindowRegistry.clearInput();
                        }

                        String reply;
                        // Each menu handles keys (mode 3) only while it owns focus.
                        if ((reply = MenuManager.pollSelection("fiefstate", FiefScreen.fiefMode == 0 ? 3 : 2)).endsWith("2")) {
                           stateAction = 2;
                        } else if (reply.endsWith("1")) {
                           FiefScreen.fiefMode = 0;
                           outcome = -1;
                           break fiefBlock;
                        }

                        String returnReply;
                        if ((returnReply = MenuManager.pollSelection("fiefstateReturn", FiefScreen.fiefMode == 1 ? 3 : 2)).endsWith("2")) {
                           // Activating return in mode 1 closes the panel. In mode 0 it opens the
                           // item list for the selected row, the same as stateAction 2 below.
                           if (FiefScreen.fiefMode == 1) {
                              WindowRegistry.clearInput();
                              MenuManager.removeMenu("fiefstate", true);
                              outcome = 0;
                              break fiefBlock;
                           }

                           if (FiefScreen.fiefMode == 0) {
                              FiefScreen.state = 2;
                              FiefScreen.lastIndex = 4;
                              FiefScreen.subState = 2;
                              // Rows map to loadItems as follows. Row 0 is type 9 with command
                              // 4614. Rows 1..remain are remain types with command 4612. The rest
                              // are page codes with command 4610. With 3 remain types, row 5 maps
                              // to page code 1.
                              if (selected == 0) {
                                 loadItems(9, 4614);
                              } else if (selected - 1 < GameStateLoader.remainTypeCount()) {
                                 loadItems(GameStateLoader.getRemainType(selected - 1), 4612);
                              } else {
                                 loadItems(GameStateLoader.getPageCode(selected - 1 - GameStateLoader.remainTypeCount()), 4610);
                              }
                           }
                        } else if (returnReply.endsWith("1")) {
                           FiefScreen.fiefMode = 1;
                           outcome = -1;
                           break fiefBlock;
                        }

                        // A touch on a row sets dirty. The next confirm then only clears it
                        // instead of opening the item list, so selecting a row by touch does not
                        // also activate it.
                        if (ListManager.handleInput(listKey, 3) <= -100) {
                           FiefScreen.dirty = true;
                        }

                        // keep each row's button on its row, hidden once it scrolls out of the list
                        for(int row = 0; row <= lastRow; ++row) {
                           int itemY = rowY + ListManager.getItemOffset(listKey, row) - ListManager.getList(listKey)[4];
                           // A y of -1 hides the button once its row is below the bottom of the
                           // list.
                           MenuManager.setItemPosition(listKey, new StringBuffer().append("increaseopen").append(row).toString(), rowX, itemY + GameScreen.margin > ListManager.getList(listKey)[1] + ListManager.getList(listKey)[3] ? -1 : itemY);
                        }
                     }

                     if (stateAction == 2) {
                        if (FiefScreen.fiefMode == 0 && !FiefScreen.dirty) {
                           byte selected = MenuManager.getSelected("fiefstate");
                           FiefScreen.state = 2;
                           FiefScreen.lastIndex = 4;
                           FiefScreen.subState = 2;
                           if (selected == 0) {
                              loadItems(9, 4614);
                           } else if (selected - 1 < GameStateLoader.remainTypeCount()) {
                              loadItems(GameStateLoader.getRemainType(selected - 1), 4612);
                           } else {
                              loadItems(GameStateLoader.getPageCode(selected - 1 - GameStateLoader.remainTypeCount()), 4610);
                           }
                        } else if (FiefScreen.fiefMode == 1) {
                           WindowRegistry.clearInput();
                           outcome = 0;
                           break fiefBlock;
                        }

                        if (FiefScreen.dirty) {
                           FiefScreen.dirty = false;
                        }

                        outcome = -1;
                     } else {
                        outcome = -1;
                     }
                  } else if (FiefScreen.subState == 5) {
                     if ((inputResult = processInput()) == 0) {
                        outcome = 0;
                     } else {
                        if (inputResult == 1) {
                           // The confirm dialog names the city in the selected row. subState 7
                           // waits for its answer.
                           TipPanel.showDialog(LocaleStrings.localize(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01", new String[][]{{"\u57ce\u6c60\u540d", new StringBuffer().append(cityNames[FiefScreen.selectedRow]).append("").toString()}}), 0);
                           FiefScreen.subState = 7;
                        }

                        outcome = -1;
                     }
                  } else if (FiefScreen.subState == 6) {
                     // A tip result of 0 confirms the surrender: the fief id is sent with command
                     // 4627. A result of 1 cancels. Both leave to the main view.
                     if ((inputResult = TipPanel.checkTipResult()) == 0) {
                        long fiefId = FiefScreen.playerId;
                        String bufferName = "fiefRemove";
                        DataReader.createOutput(bufferName);
                        DataReader.writeLong(bufferName, fiefId);
                        byte[] buffer = DataReader.toByteArray(bufferName);
                        DataReader.closeOutput(bufferName);
                        PacketBatch.addPayload((short)4627, buffer);
                        TipPanel.showInfoDialog(LocaleStrings.localize(726, "di_\u8054\u7f51\u653e\u5f03\u5c01\u5730", null));
                        FiefScreen.state = 0;
                     } else if (inputResult == 1) {
                        FiefScreen.state = 0;
                     }

                     outcome = -1;
                  } else if (FiefScreen.subState == 7) {
                     if ((inputResult = TipPanel.checkTipResult()) == 0) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(713, "di_\u8054\u7f51\u5c01\u5730\u8fc1\u5c01", null));
                        // cursorState 0 moves to the listed city at selectedRow. cursorState 5
                        // moves to a typed city name and sends -1 as the city id.
                        if (FiefScreen.cursorState == 0) {
                           sendFiefMove(FiefScreen.playerId, FiefScreen.itemIdList[FiefScreen.cityIndex], 1, FiefScreen.cityIds2[FiefScreen.selectedRow], FiefScreen.cityNames[FiefScreen.selectedRow]);
                        } else if (FiefScreen.cursorState == 5) {
                           sendFiefMove(FiefScreen.playerId, FiefScreen.itemIdList[FiefScreen.cityIndex], 1, -1L, FiefScreen.cityName);
                        }
                     } else if (inputResult == 1) {
                        // A cancel returns to the city picker.
                        FiefScreen.subState = 8;
                     }

                     outcome = -1;
                  } else if (FiefScreen.subState == 8) {
                     boolean confirmed = false;
                     int listResult;
                     moveBlock:
                     {
                        inputBlock:
                        {
                           // City picker focus (cursorState): 0 is the list, 1 is prev page, 2 is
                           // next page, 3 is page input, 4 is back, and 5 is the name entry row. 5
                           // is entered only from the list's top edge or by touch.
                           int moveAction;
                           if ((moveAction = TipPanel.getActionState()) == 0) {
                              if (WindowRegistry.fillRect(1, arrayA[0], arrayA[1], arrayA[2], arrayA[3])) {
                                 FiefScreen.cursorState = 4;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 break inputBlock;
                              }

                              if (WindowRegistry.isKeyPressed(262144)) {
                                 FiefScreen.cursorState = 4;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                                 break inputBlock;
                              }

                              if (FiefScreen.flagP) {
                                 if (WindowRegistry.fillRect(1, arrayC[0], arrayC[1], arrayC[2], arrayC[3])) {
                                    FiefScreen.cursorState = 1;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                    break inputBlock;
                                 }

                                 if (WindowRegistry.fillRect(1, arrayB[0], arrayB[1], arrayB[2], arrayB[3])) {
                                    FiefScreen.cursorState = 2;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                    break inputBlock;
                                 }

                                 if (WindowRegistry.fillRect(1, arrayD[0], arrayD[1], arrayD[2], arrayD[3])) {
                                    FiefScreen.cursorState = 3;
                                    TipPanel.markActionTime();
                                    WindowRegistry.clearInput();
                                    break inputBlock;
                                 }
                              }

                              // Left/right keys (1 and 2) move between the bottom buttons, but
                              // only when focus is neither in the list nor on the name row.
                              // Without paging, up always returns to the list.
                              if (FiefScreen.cursorState != 0 && FiefScreen.cursorState != 5) {
                                 if (WindowRegistry.isKeyPressed(1)) {
                                    if (FiefScreen.flagP) {
                                       --FiefScreen.cursorState;
                                    } else {
                                       FiefScreen.cursorState = 0;
                                    }
                                 } else if (WindowRegistry.isKeyPressed(65536)) {
                                    confirmed = true;
                                 } else if (WindowRegistry.isKeyPressed(2) && FiefScreen.flagP && FiefScreen.cursorState < 4) {
                                    ++FiefScreen.cursorState;
                                 }

                                 WindowRegistry.presentFrame();
                              }

                              // The list handles keys only while it has focus. Its return value
                              // uses the same -1 / count / 10000+i / -100-i encoding as the other
                              // lists.
                              FiefScreen.selectedRow = ListManager.handleInput("itemlist", FiefScreen.cursorState == 0 ? 3 : 2);
                              if (ListManager.getItemCount("itemlist") != 0) {
                                 if (FiefScreen.selectedRow >= 10000) {
                                    FiefScreen.selectedRow -= 10000;
                                    FiefScreen.cursorState = 0;
                                    confirmed = true;
                                 } else if (FiefScreen.selectedRow == ListManager.getItemCount("itemlist")) {
                                    // Moving down past the last row keeps the last row selected
                                    // and moves focus to the first bottom button.
                                    FiefScreen.selectedRow = ListManager.getItemCount("itemlist") - 1;
                                    if (FiefScreen.flagP) {
                                       FiefScreen.cursorState = 1;
                                    } else {
                                       FiefScreen.cursorState = 4;
                                    }
                                 } else if (FiefScreen.selectedRow == -1) {
                                    FiefScreen.cursorState = 5;
                                    MenuManager.setSelected("itemlist", 1);
                                    WindowRegistry.clearInput();
                                 } else if (FiefScreen.selectedRow <= -100) {
                                    FiefScreen.selectedRow = -FiefScreen.selectedRow - 100;
                                    FiefScreen.cursorState = 0;
                                    break inputBlock;
                                 }
                              } else if (FiefScreen.cursorState == 0) {
                                 FiefScreen.cursorState = 4;
                              }

                              String text;
                              // An empty window text keeps the previous city name.
                              if (!(text = WindowRegistry.getWindowText(FiefScreen.cityNameKey)).equals("")) {
                                 FiefScreen.cityName = text;
                              }

                              if (FiefScreen.cursorState == 5 && MenuManager.getSelected("itemlist") == 0 && WindowRegistry.isKeyPressed(1)) {
                                 WindowRegistry.clearInput();
                              } else if (FiefScreen.cursorState == 5 && MenuManager.getSelected("itemlist") == 1 && WindowRegistry.isKeyPressed(2)) {
                                 FiefScreen.cursorState = 0;
                                 WindowRegistry.clearInput();
                              }

                              String reply;
                              if ((reply = MenuManager.pollSelection("itemlist", FiefScreen.cursorState == 5 ? 3 : 2)).endsWith("2")) {
                                 FiefScreen.cursorState = 5;
                                 confirmed = true;
                              } else if (reply.endsWith("1")) {
                                 FiefScreen.cursorState = 5;
                              }
                           }

                           boolean pageChanged = false;
                           int page = 1;
                           String pageText;
                           // The typed page is used only when it is valid, differs from the
                           // current page (anchorX) and lies in 1..anchorY. For example, with 4
                           // pages "3" is accepted and "7" is ignored.
                           if (!(pageText = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageText) && !pageText.equals(new StringBuffer().append(FiefScreen.anchorX).append("").toString())) {
                              page = ThreadUtil.parseInt(pageText);
                              WindowRegistry.removeWindow("compage");
                              if (page >= 1 && page <= FiefScreen.anchorY) {
                                 pageChanged = true;
                              }
                           }

                           if (confirmed || moveAction == 2) {
                              if (FiefScreen.cursorState == 4) {
                                 WindowRegistry.clearInput();
                                 listResult = 0;
                                 break moveBlock;
                              }

                              if (FiefScreen.cursorState == 5) {
                                 if (MenuManager.getSelected("itemlist") == 0) {
                                    WindowRegistry.addWindow(FiefScreen.cityNameKey, LocaleStrings.localize(892, "di_\u6807\u9898\u8f93\u5165\u57ce\u6c60", null), FiefScreen.cityName, 0, 1, 10, 0, true);
                                 } else if (MenuManager.getSelected("itemlist") == 1) {
                                    // A typed city name must be 1 to 10 characters long.
                                    if (FiefScreen.cityName.length() == 0) {
                                       TipPanel.showSureDialog(LocaleStrings.localize(894, "di_\u63d0\u793a\u57ce\u6c60\u540d\u79f0", null));
                                    } else if (FiefScreen.cityName.length() > 10) {
                                       TipPanel.showSureDialog(LocaleStrings.localize(895, "di_\u63d0\u793a\u975e\u6cd5\u8f93\u5165", null));
                                    } else {
                                       TipPanel.showDialog(LocaleStrings.localize(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01", new String[][]{{"\u57ce\u6c60\u540d", FiefScreen.cityName}}), 0);
                                       FiefScreen.subState = 7;
                                    }
                                 }
                              }

                              // While listRequestPending is set, confirm stops here and only the name-row
                              // actions above run.
                              if (FiefScreen.listRequestPending) {
                                 break inputBlock;
                              }

                              if (FiefScreen.cursorState == 0) {
                                 WindowRegistry.clearInput();
                                 listResult = 1;
                                 break moveBlock;
                              }

                              if (FiefScreen.flagP) {
                                 if (FiefScreen.cursorState == 1) {
                                    // Prev/next stop at the first and last page (anchorX in
                                    // 1..anchorY) and request the new page through the page change
                                    // below.
                                    if (FiefScreen.anchorX <= 1) {
                                       listResult = -1;
                                       break moveBlock;
                                    }

                                    --FiefScreen.anchorX;
                                    pageChanged = true;
                                    page = FiefScreen.anchorX;
                                 } else if (FiefScreen.cursorState == 2) {
                                    if (FiefScreen.anchorX >= FiefScreen.anchorY) {
                                       listResult = -1;
                                       break moveBlock;
                                    }

                                    ++FiefScreen.anchorX;
                                    pageChanged = true;
                                    page = FiefScreen.anchorX;
                                 } else if (FiefScreen.cursorState == 3) {
                                    WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", null), new StringBuffer().append(FiefScreen.anchorX).append("").toString(), 0, 1, 5, 1, false);
                                    break inputBlock;
                                 }
                              }

                              WindowRegistry.clearInput();
                           }

                           // The page request is sent once, for either a typed page or a button
                           // step.
                           if (pageChanged) {
                              TipPanel.showInfoDialog(LocaleStrings.localize(851, "di_\u8054\u7f51\u8fc1\u5c01\u57ce\u6c60", null));
                              requestMoveableCitys(page);
                           }
                        }

                        listResult = -1;
                     }

                     if (listResult == 0) {
                        outcome = 0;
                     } else {
                        if (listResult == 1) {
                           TipPanel.showDialog(LocaleStrings.localize(714, "re_\u63d0\u793a\u786e\u5b9a\u8fc1\u5c01", new String[][]{{"\u57ce\u6c60\u540d", new StringBuffer().append(cityNames[FiefScreen.selectedRow]).append("").toString()}}), 0);
                           FiefScreen.subState = 7;
                        }

                        outcome = -1;
                     }
                  } else {
                     outcome = -1;
                  }
               }

               if (outcome == 0) {
                  FiefScreen.state = 0;
                  layoutInfoTab();
                  return;
               }
            } else if (FiefScreen.state == 3) {
               if (updateBuildPanel() == 0) {
                  FiefScreen.state = 0;
                  layoutBuildTab();
                  return;
               }
            } else if (FiefScreen.state == 4) {
               // The general panel is rebuilt when the dialog closes with a pending action. The
               // old selection is restored where the list is long enough.
               if (GeneralPanel.runRecruitFrame() == 0 || GeneralPanel.consumeRefreshFlag()) {
                  FiefScreen.state = 0;
                  if (GeneralPanel.pendingAction2 != 0) {
                     WindowRegistry.clearInput();
                     int selected = ListManager.getSelected(GeneralPanel.tabName);
                     GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                     GeneralPanel.selectedIndex = selected;
                     if (ListManager.getItemCount(GeneralPanel.tabName) >= selected) {
                        ListManager.selectItem(GeneralPanel.tabName, selected);
                     } else {
                        ListManager.selectItem(GeneralPanel.tabName, ListManager.getItemCount(GeneralPanel.tabName));
                     }

                     return;
                  }
               }
            } else {
               if (FiefScreen.state == 5) {
                  // hoverA 6 is the king intro and hoverA 8 is the recruit dialog. Answer 3 on the
                  // intro opens the dialog, and answer 0 on the dialog returns to the intro.
                  if (FiefScreen.hoverA == 6) {
                     if ((inputResult = pollRecruitChoice()) != 0) {
                        if (inputResult == 3) {
                           showRecruitDialog(1, FiefScreen.flagG);
                           FiefScreen.hoverA = 8;
                        }

                        return;
                     }

                     FiefScreen.state = 0;
                  } else if (FiefScreen.hoverA == 8) {
                     if ((outcome = pollRecruitResponse()) != 1) {
                        if (outcome == 0) {
                           FiefScreen.hoverA = 6;
                           showKingIntro(FiefScreen.flagG, 1);
                        }

                        return;
                     }

                     FiefScreen.state = 0;
                  }
               } else if (FiefScreen.state == 6) {
                  if (update() == 0) {
                     FiefScreen.state = 0;
                     // cityIds is cleared so that the garrison layout waits for the newly
                     // requested list.
                     FiefScreen.cityIds = null;
                     initGarrisonLayout(0);
                     requestGarrisonList(FiefScreen.playerId, 1);
                     return;
                  }
               } else if (FiefScreen.state == 7) {
                  if (FiefScreen.healPhase == 2) {
                     if ((inputResult = pollRecruitResponse()) == 0) {
                        outcome = 0;
                     } else {
                        if (inputResult == 1) {
                           // The heal count is the smaller of audioPosB and audioPosA. For
                           // example, 12 and 8 give 8.
                           if ((counterA = audioPosB) > audioPosA) {
                              counterA = audioPosA;
                           }

                           sendHurtSoldierCureInfo(FiefScreen.playerId, counterB, counterA);
                           FiefScreen.healPhase = 8;
                           openHealMenu(0, new StringBuffer().append(LocaleStrings.localize(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(AccountStore.getLastUpdateTime()).append("\n").append(LocaleStrings.localize(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).toString());
                        }

                        outcome = -1;
                     }
                  } else if (FiefScreen.healPhase == 4) {
                     if (handleClose() == 0) {
                        outcome = 0;
                     } else {
                        outcome = -1;
                     }
                  } else {
                     byte choice;
                     String reply;
                     if (FiefScreen.healPhase == 6) {
                        if ((reply = MenuManager.pollSelection("woundpop", 3)).endsWith("2")) {
                           if ((choice = MenuManager.getSelected("woundpop")) == 0) {
                              FiefScreen.healPhase = 8;
                              // Choice 0 heals the whole row, so the count comes from the row data
                              // instead of the dialog.
                              counterA = GameStateLoader.findRowInt2(FiefScreen.cityId, counterB);
                              sendHurtSoldierCureInfo(FiefScreen.playerId, counterB, counterA);
                              openHealMenu(0, new StringBuffer().append(LocaleStrings.localize(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(AccountStore.getLastUpdateTime()).append("\n").append(LocaleStrings.localize(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).toString());
                              MenuManager.removeMenu("woundpop", true);
                              outcome = -1;
                           } else if (choice == 1) {
                              showRecruitDialog(3, dataBytes[indexA]);
                              FiefScreen.healPhase = 2;
                              outcome = -1;
                           } else if (choice == 2) {
                              dismissFlag = 0;
                              TipPanel.showDialog(LocaleStrings.localize(846, "re_\u9063\u6563\u5175\u79cd", new String[][]{{"\u5175\u79cd\u540d", new StringBuffer().append(DataTable.getName(dataBytes[indexA])).append("").toString()}}), 0);
                              FiefScreen.healPhase = 9;
                              MenuManager.removeMenu("woundpop", true);
                              outcome = -1;
                           } else if (choice == 3) {
                              MenuManager.removeMenu("woundpop", true);
                              outcome = 0;
                           } else {
                              if (choice == 4) {
                                 FiefScreen.healPhase = 4;
                                 setTitle(1, LocaleStrings.localize(840, "di_\u8bf4\u660e\u4f24\u5175", null), (short)2776);
                              }

                              outcome = -1;
                           }
                        } else {
                           outcome = -1;
                        }
                     } else if (FiefScreen.healPhase == 8) {
                        String menuKey = "healSoldier";
                        if (WindowRegistry.isKeyPressed(131072)) {
                           TipPanel.markActionTime();
                           MenuManager.setSelected(menuKey, 0);
                           WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(262144)) {
                           TipPanel.markActionTime();
                           MenuManager.setSelected(menuKey, MenuManager.firstFreeSlot(menuKey) - 1);
                           WindowRegistry.clearInput();
                        }

                        if ((reply = MenuManager.pollSelection(menuKey, 3)).endsWith("2")) {
                           if ((choice = MenuManager.getSelected(menuKey)) == 0) {
                              MenuManager.removeMenu(menuKey, true);
                              // The final argument picks the payment: 0 for the first menu entry,
                              // and 1 for the gold entry after confirmation.
                              sendGeneralWithSoldier(FiefScreen.playerId, healType, counterB, counterA, 0);
                              TipPanel.showInfoDialog(LocaleStrings.localize(844, "di_\u8054\u7f51\u6cbb\u6108\u4f24\u5175", null));
                              outcome = 0;
                           } else if (choice == 1) {
                              // The gold entry needs a balance strictly above copperAmount. An
                              // equal balance shows the no-gold message.
                              if (PlayerInfo.getGold() > copperAmount) {
                                 FiefScreen.healPhase = 1;
                                 TipPanel.showDialog(LocaleStrings.localize(847, "di_\u63d0\u793a\u9ec4\u91d1\u6cbb\u6108", null), 0);
                              } else {
                                 SystemMailPage.showError(GameStateMachine.getState(), LocaleStrings.localize(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", null));
                              }

                              outcome = -1;
                           } else if (choice == 2) {
                              MenuManager.removeMenu(menuKey, true);
                              outcome = 0;
                           } else {
                              outcome = -1;
                           }
                        } else {
                           outcome = -1;
                        }
                     } else if (FiefScreen.healPhase == 1) {
                        if ((inputResult = TipPanel.checkTipResult()) == 0) {
                           MenuManager.removeMenu("healSoldier", true);
                           sendGeneralWithSoldier(FiefScreen.playerId, healType, counterB, counterA, 1);
                           TipPanel.showInfoDialog(LocaleStrings.localize(844, "di_\u8054\u7f51\u6cbb\u6108\u4f24\u5175", null));
                           outcome = 0;
                        } else {
                           if (inputResult == 1) {
                              FiefScreen.healPhase = 8;
                           }

                           outcome = -1;
                        }
                     } else if (FiefScreen.healPhase == 9) {
                        if ((inputResult = TipPanel.checkTipResult()) == 0) {
                           // dismissFlag 1 dismisses all (type -1). dismissFlag 0 dismisses only
                           // the soldier type of the current row.
                           if (dismissFlag == 1) {
                              sendGeneralRecall(FiefScreen.playerId, 1, -1);
                           } else if (dismissFlag == 0) {
                              sendGeneralRecall(FiefScreen.playerId, 0, dataBytes[indexA]);
                           }

                           TipPanel.showInfoDialog(LocaleStrings.localize(845, "di_\u8054\u7f51\u9063\u6563\u4f24\u5175", null));
                           outcome = 0;
                        } else if (inputResult == 1) {
                           outcome = 0;
                        } else {
                           outcome = -1;
                        }
                     } else {
                        outcome = -1;
                     }
                  }

                  if (outcome == 0) {
                     FiefScreen.state = 0;
                     // The wound list is rebuilt on return, and the old row is kept only while it
                     // still exists. Row 0 is the default after the rebuild.
                     int savedSel = ListManager.getSelected("woundlist");
                     initWoundList();
                     if (savedSel > 0 && savedSel < ListManager.getItemCount("woundlist")) {
                        ListManager.selectItem("woundlist", savedSel);
                     }

                     return;
                  }
               } else if (FiefScreen.state == 8) {
                  if ((inputResult = GeneralPanel.runRecruitFrame()) == 0) {
                     FiefScreen.state = 0;
                  }
               } else if (FiefScreen.state == 9) {
                  if (ArmyPanel.tick() >= 0) {
                     FiefScreen.state = 0;
                     GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                     return;
                  }
               } else if (FiefScreen.state != 9 && FiefScreen.state == 10 && (inputResult = GameScreen.pollConfirmDialog()) == 0) {
                  FiefScreen.state = 0;
               }
            }
         }

      }
   }

	public static void render()
	{
		GameScreen.releaseBackup();

		// States 0 and 9 draw their own full screens, so no overlay is drawn under them.
		if(state != 0 && state != 9) {
			GameScreen.dispatchMenuCommand();
		}

		// skipFrame asks for the background gradient to be repainted. Only the main state clears
		// the flag; the other states keep repainting it every frame.
		if(GameScreen.skipFrame)
		{
			if(state == 0)
			{
				GameScreen.skipFrame = false;
			}
			GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
		}
		if(state == 0)
		{
			drawFiefMain();
		}
		else if(state == 1)
		{
			draw2();
		}
		else if(state == 2)
		{
			if(subState == 0)
			{
				GameScreen.showMessageId((short)2868);
				TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
				if(fiefCount > 0)
				{
					int nameY = (screenHeight - 4 * UiDraw.getFontHeight()) / 2;
					UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(719, "di_\u539f\u540d\u5b57", null)).append(GameStateLoader.getNameAt(cityId)).toString(), TipPanel.panelX + 5 + 2 * padX, nameY, 0, GameScreen.palette[2]);
					UiDraw.drawText(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), TipPanel.panelX + 5 + 2 * padX, nameY + UiDraw.getFontHeight(), 0, GameScreen.palette[2]);
					TipPanel.drawInputField(TipPanel.panelX + 5 + 2 * padX + UiDraw.stringWidth(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null)), nameY + UiDraw.getFontHeight(), (panelWidth - UiDraw.stringWidth(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null))) * 3 / 4, UiDraw.getFontHeight(), changeName, inputCount == 0);
				} else
				{
					UiDraw.setColor(GameScreen.palette[2]);
					UiDraw.getWrappedTextBottom(LocaleStrings.localize(720, "di_\u63d0\u793a\u7f3a\u5c11\u65cc\u65d7", null), TipPanel.panelX + 10, TipPanel.contentY + 10, TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 10, panelHeight);
				}
				TipPanel.drawIconPanel(leftRects[1][0][0], leftRects[1][0][1], 8, layoutGrid[1][0][0], iconIds[1][0], inputCount == 1);
				TipPanel.drawIconPanel(leftRects[2][0][0], leftRects[2][0][1], 8, layoutGrid[2][0][0], iconIds[2][0], inputCount == 2);
			}
			else if(subState == 2)
			{
				draw3();
			}
			else if(subState == 4)
			{
				drawFiefPanel();
			}
			else if(subState == 5)
			{
				draw2();
			}
			else if(subState == 6)
			{
				TipPanel.drawTipOverlay();
			}
			else if(subState == 7)
			{
				TipPanel.drawTipOverlay();
			}
			else if(subState == 8)
			{
				drawItemList2();
			}
		}
		else if(state == 3)
		{
			drawBuildPanel2();
		}
		else if(state == 4)
		{
			GeneralPanel.drawGeneralPanel();
		}
		else if(state == 5)
		{
			if (hoverA == 6)
			{
				drawSoldierDetail();
			} else if (hoverA == 8)
			{
				updateWaitDialog();
			}
		} else if(state == 6)
		{
			draw();
		} else
		if(state == 7)
		{
			if (healPhase == 2)
			{
				updateWaitDialog();
			} else if (healPhase == 4)
			{
				drawFrame();
			} else
			if (healPhase == 6)
			{
				TipPanel.drawWindow(4, MenuManager.getBounds("woundpop")[0] - 10, MenuManager.getBounds("woundpop")[1] - 10, MenuManager.getBounds("woundpop")[2] + 20, MenuManager.getBounds("woundpop")[3] + 20);
				MenuManager.drawMenu("woundpop", true);
			} else
			if (healPhase == 8)
			{
				GameScreen.showMessageId((short)2599);
				TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
				int textX = TipPanel.panelX + 10;
				int textY = TipPanel.contentY + 10;
				UiDraw.setColor(13421772);
				TipPanel.drawShadowedText(cachedReport, textX, textY, textX, textY, panelWidth - 10, panelHeight - 10, 0xcccccc, 0);
				MenuManager.renderMenu("healSoldier", true, false);
			} else
			if (healPhase == 1)
			{
				TipPanel.drawTipOverlay();
			} else
			if (healPhase == 9)
			{
				TipPanel.drawTipOverlay();
			}
		} else
		if(state == 8)
		{
			GeneralPanel.drawGeneralPanel();
		} else
		if(state == 9)
		{
			ArmyPanel.draw();
		} else if(state == 10)
		{
			GameScreen.drawMessage();
		}
		// A visible popup is drawn last so it sits on top of every state. The army screen gets its
		// overlay first.
		if(TipPanel.tipVisible)
		{
			if(state == 9)
			{
				ArmyPanel.drawOverlay();
			}
			TipPanel.drawTipOverlay();
		}
	}

	public static void releaseResources()
	{
		CommandQueue.clearAll();
		MenuManager.clearAll();
		ListManager.clearAll();
	}

	/**
	 * Out-of-range tabs are ignored. Valid tabs are 0 to 6, one for each entry in buttonPairs.
	 */
	public static void selectTab(int newTab) {
		if (newTab < 0 || newTab >= 7) return;
		mainTab = newTab;
		// The strip is scrolled back to the start before the new tab is selected.
		TabStrip.setSelectedIndex("fTab", 0);
		TabStrip.setSelectedIndex("fTab", mainTab);
		if (mainTab == 0) {
			layoutInfoTab();
		} else if (mainTab == 1) {
			layoutBuildTab();
		} else if (mainTab == 2) {
			GeneralPanel.initLayout((byte) 0);
		} else if (mainTab == 3) {
			ListManager.removeList("idlesoldier");
			short[] listBounds = {
					panelBounds[0], panelBounds[1], (short) (panelBounds[2] - 15),
					(short) (panelBounds[3] - 5)
			};
			int result = ListManager.addList("idlesoldier", listBounds);
			// Rows are added only when create returns 0, with one 60-pixel row per idle soldier of
			// the city.
			if (result == 0) {
				for (int i = 0; i < GameStateLoader.getRowBytes(cityId).length; i++) {
					ListManager.setItemSize("idlesoldier", 60);
				}
			}
		} else if (mainTab == 4) {
			initWoundList();
		} else if (mainTab == 5) {
			initPrisonList();
		} else if (mainTab == 6) {
			// The garrison ids are dropped before the list is requested again, so stale entries
			// are not shown while the reply is pending.
			cityIds = null;
			initGarrisonLayout(0);
			requestGarrisonList(playerId, 1);
		}
	}

	/**
	 * Layout order matters: panelRect feeds bufferB, bufferB feeds panelBounds, and the tab strip
	 * and info tab are built from those.
	 */
	static void initLayout()
	{
		state = 0;
		short[] viewport;
		short viewWidth = (viewport = GameScreen.computeViewport())[0];
		short viewHeight = viewport[1];
		panelRect = new short[] {
				(short)((screenWidth - viewWidth) / 2), (short)((screenHeight - viewHeight) / 2), viewWidth, viewHeight
		};
		// The content area is inset 10 pixels on each side. It leaves 35 pixels on top for the
		// title and back button, and 35 below for the bottom buttons.
		bufferB = new short[] {
				(short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)(panelRect[3] - 70)
		};
		// The inner panel sits below the tab strip row (titleHeight) with a 5-pixel margin.
		panelBounds = new short[] {
				(short)(bufferB[0] + 5), (short)(bufferB[1] + titleHeight + 5), (short)(bufferB[2] - 10), (short)(bufferB[3] - titleHeight - 10)
		};
		int rowH = TipPanel.getFrameHeight(8);
		int btnW = 40 + 2 * padX;
		// The back button is right-aligned in the title strip and centred vertically in it.
		backRect = new short[] {
				(short)(bufferB[0] + bufferB[2] - btnW - 2), (short)(panelRect[1] + 6 + (bufferB[1] - panelRect[1] - 3 - rowH) / 2), (short)btnW, (short)rowH
		};
		actionRect = new short[] {
				(short)(bufferB[0] + 2), (short)(bufferB[1] + bufferB[3] + 3), (short)buttonWidth2, (short)rowH
		};

		short[] tmpBounds = { (short)(bufferB[0]+2) , (short)(bufferB[1]+bufferB[3]+3), (short)btnW, (short)rowH };

		bufferD = new short[] {
				(short)(bufferB[0] + bufferB[2] - btnW - 2), (short)(bufferB[1] + bufferB[3] + 3), (short)btnW, (short)rowH
		};
		confirmRect = new short[] {
				(short)(bufferB[0] + bufferB[2] / 2 - btnW / 2 + 5), (short)(bufferB[1] + bufferB[3] + 3), (short)btnW, (short)rowH
		};

		String  tabTitle = "fTab";


		TabStrip.removeTab(tabTitle);
		TabStrip.addTab(tabTitle, bufferB);
		for(int idx = 0; idx < buttonPairs.length; idx++){
			TabStrip.addTabItem(tabTitle, buttonPairs[idx], null);
		}

		mainTab = TabStrip.getSelectedIndex(tabTitle);
		layoutInfoTab();

		// Focus starts on the first row of buttons.
		pageIndex = 1;
		GameScreen.layoutIcon();
	}

	static void drawFiefMain()
	{
		GameScreen.drawBackgroundImage();

		TipPanel.drawWindow(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

		TipPanel.drawWindow(6, bufferB[0], panelRect[1] + 6, bufferB[2], bufferB[1] - panelRect[1] - 3 + TipPanel.getFrameHeight(4) - 2);

		TipPanel.drawWindow(6, bufferB[0], bufferB[1] + bufferB[3] - 3, bufferB[2], buttonHeight + 9);


		GameScreen.drawIcon();

		String tabTitle = "fTab";


		TabStrip.paintTab(tabTitle);
		if(mainTab == 0)
		{
			ListManager.drawList("infotab", panelBounds[0] + panelBounds[2] - 5, panelBounds[1], panelBounds[3] - 15 - TipPanel.getFrameHeight(8));
			short scrollTop = ListManager.getList("infotab")[4];
			int textX = panelBounds[0] + 5;
			int textY = panelBounds[1] - scrollTop;
			String labels[] ={(new StringBuffer()).append(LocaleStrings.localize(708, "di_\u63d0\u793a\u6240\u5728\u57ce\u6c60", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(709, "di_\u5efa\u7b51", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(710, "di_\u5c06\u9886", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(711, "di_\u95f2\u5175", null)).append(":").toString(),
					(new StringBuffer()).append(LocaleStrings.localize(195, "di_\u9a7b\u9632", null)).append(":").toString(), LocaleStrings.localize(1782, "di_\u6807\u9898\u4ea7\u94b1", null), LocaleStrings.localize(1783, "di_\u6807\u9898\u4ea7\u7cae", null), (new StringBuffer()).append(LocaleStrings.localize(712, "di_\u5efa\u7b51\u961f\u5217", null)).append(":").toString(), (new StringBuffer()).append(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null)).append(":").toString()
			};
			String values[] ={
					ItemStore.getName(GameStateLoader.getTimeAt(cityId)), (new StringBuffer()).append(GameStateLoader.countRowStates(cityId)).append("/").append(GameStateLoader.maxSlotCount()).toString(), (new StringBuffer()).append(RecordStore2.findKeys(FiefScreen.playerId,0).length).append("/").append(PlayerInfo.getSlotB()).toString(), (new StringBuffer()).append(GameStateLoader.sumRowInts(cityId)).append("").toString(), (new StringBuffer()).append(GameStateLoader.getFlagAt(cityId)).append("/").append(GameStateLoader.getNextAt(cityId)).toString(), (new StringBuffer()).append(GameStateLoader.getIntAt(cityId)).append("/").append(LocaleStrings.localize(614, "di_\u5c0f\u65f6", null)).toString(),
					(new StringBuffer()).append(GameStateLoader.getCountAt(cityId)).append("/").append(LocaleStrings.localize(614, "di_\u5c0f\u65f6", null)).toString(),  (new StringBuffer()).append(GameStateLoader.countActiveSlots(cityId)).append("/").append(GameStateLoader.getTierAt(cityId)).toString(), (new StringBuffer()).append(GameStateLoader.countMatchingRows(cityId)).append("/").append(GameStateLoader.getTierCountAt(cityId)).toString()
			};
			int savedClip[] = UiDraw.getClip();
			// The clip is set to the list viewport. textY already subtracts scrollTop, so adding
			// it back gives the list's fixed top.
			UiDraw.setClip(textX - 5, textY + scrollTop, panelBounds[2], ListManager.getList("infotab")[3]);

			// The row height comes from the list's total height (state index 5) split evenly
			// across its rows, less a 3-pixel gap. It assumes rowCount("infotab") is not zero.
			int rowH = ListManager.getList("infotab")[5] / ListManager.getItemCount("infotab") - 3;
			for(int i = 0; i < 9; i++)
			{
				int txtY = ListManager.getItemOffset("infotab", i);
				// only rows inside the visible part of the list are drawn
				if(txtY - scrollTop >= ListManager.getList("infotab")[3] || txtY - scrollTop + rowH <= 0)
					continue;

				TipPanel.drawWindow(5, textX - 5, textY + txtY, ListManager.getList("infotab")[2], rowH);
				UiDraw.setColor(GameScreen.palette[2]);
				UiDraw.drawText(labels[i], textX, textY + txtY, 0);

				UiDraw.drawText(values[i], textX + UiDraw.stringWidth(labels[i]), textY + txtY, 0);


			}
			// The three row buttons are drawn inside the list clip, because they scroll with rows
			// 0, 5 and 6. The bottom four buttons are drawn after the clip is restored.
			TipPanel.drawIconPanel(cellTypes[0], cellTypes[1], 8, cellTypes[2], 2047, listIndex == 0 && pageIndex == 1);
			TipPanel.drawIconPanel(cellFlags[0], cellFlags[1], 8, cellFlags[2], 2549, listIndex == 1 && pageIndex == 1);
			TipPanel.drawIconPanel(bonusCounts[0], bonusCounts[1], 8, bonusCounts[2], 2549, listIndex == 2 && pageIndex == 1);
			// The full clip must be restored before the fixed bottom buttons are drawn, or they
			// would be cut off by the list viewport.
			UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
			TipPanel.drawIconPanel(buttonIconIds[0], buttonIconIds[1], 8, buttonIconIds[2], 3308, listIndex == 3 && pageIndex == 1);
			TipPanel.drawIconPanel(counters[0], counters[1], 8, counters[2], 2763, listIndex == 4 && pageIndex == 1);
			TipPanel.drawIconPanel(colCounts[0], colCounts[1], 8, colCounts[2], 2582, listIndex == 5 && pageIndex == 1);
			TipPanel.drawIconPanel(generalFlags[0], generalFlags[1], 8, generalFlags[2], 2651, listIndex == 6 && pageIndex == 1);
		} else
			if(mainTab == 1)
			{
				drawBuildTab();
			} else
				if(mainTab == 2)
				{
					GeneralPanel.drawTab();
				} else
					if(mainTab == 3)
					{
						drawSoldierList();
					} else
						if(mainTab == 4)
						{
							drawWoundList();
						} else
							if(mainTab == 5)
							{
								drawPrisonList();
							} else
								if(mainTab == 6)
								{
									drawGarrisonPanel();
								}
		String s;
		// The fief name is drawn only when one is known.
		if((s = GameStateLoader.getNameAt(cityId)) != null)
		{
			TipPanel.drawOutlinedText(s, bufferB[0] + 2, backRect[1] + (backRect[3] - UiDraw.getFontHeight()) / 2, 8321219, 0, 0);
		}
		TipPanel.drawIconPanel(backRect[0], backRect[1], 8, backRect[2], 2548, pageIndex == 0);
		if(mainTab == 2)
		{
			TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2546, pageIndex == 2);
		} else
			if(mainTab != 4)
			{
				if(mainTab == 5)
				{
					TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2659, pageIndex == 4);
					TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2883, pageIndex == 2);
				} else
				{
					TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2883, pageIndex == 2);
				}
			}
		TipPanel.drawIconPanel(bufferD[0], bufferD[1], 8, bufferD[2], 2547, pageIndex == 3);
	}

	private static void layoutInfoTab()
	{
		short[] tabBounds = new short[4];
		tabBounds[0] = panelBounds[0];
		tabBounds[1] = panelBounds[1];
		tabBounds[2] = (short)(panelBounds[2] * 3 / 4);
		tabBounds[3] = (short)(panelBounds[3] - 10 - TipPanel.getFrameHeight(8));

		ListManager.removeList("infotab");

		int itemH = UiDraw.getFontHeight();
		itemH -= 3;

		// Rows are never shorter than a button, so the buttons placed on rows 0, 5 and 6 fit
		// inside their row.
		if(itemH < TipPanel.getFrameHeight(8))
		{
			itemH = TipPanel.getFrameHeight(8);
		}
		if(ListManager.addList("infotab", tabBounds) == 0)
		{
			for(int idx = 0; idx < 9; idx++)
			{
				ListManager.setItemSize("infotab", itemH);
			}
		}



		int btnW = 40 + 2*padX;
		// Four buttons share the panel width with three equal gaps between them. For example, a
		// 200-pixel width with btnW = 50 leaves a gap of 0. A narrower panel gives a negative gap,
		// and the buttons overlap.
		int gap = (panelBounds[2] - btnW*4)/3;


		// These buttons line up with info rows 0, 5 and 6, so their y comes from the list row
		// offsets. The list must be built before this point.
		cellTypes = (new int[] {
				panelBounds[0] + panelBounds[2] -  btnW - 5,  panelBounds[1] + ListManager.getItemOffset("infotab", 0), btnW, TipPanel.getFrameHeight(8)
		});
		cellFlags = (new int[] {
				panelBounds[0] + panelBounds[2] -  btnW - 5,  panelBounds[1] + ListManager.getItemOffset("infotab", 5), btnW, TipPanel.getFrameHeight(8)
		});
		bonusCounts = (new int[] {
				panelBounds[0] + panelBounds[2] -  btnW - 5,  panelBounds[1] + ListManager.getItemOffset("infotab", 6), btnW, TipPanel.getFrameHeight(8)
		});

		buttonIconIds = (new int[] {
				panelBounds[0],  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});
		counters = (new int[] {
				panelBounds[0] + gap + btnW,  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});
		colCounts= (new int[] {
				panelBounds[0] + 2*(gap + btnW),  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});
		generalFlags = (new int[] {
				panelBounds[0] + panelBounds[2] - btnW ,  panelBounds[1] + panelBounds[3] - TipPanel.getFrameHeight(8), btnW, TipPanel.getFrameHeight(8)
		});

	}

	private static void handleAction()
	{

		GameScreen.skipFrame = true;
		// The index of the focused info-tab button picks the action. Indexes 4 to 6 are refused
		// with a toast when cityId is 0.
		if(listIndex == 0)
		{
			long fiefId = GameStateLoader.getTimeAt(cityId);
			int rs = ItemStore.getStatus(fiefId);
			// A nonzero result means the city data is not ready. Only result 1 starts a request
			// and shows progress; any other nonzero result just returns.
			if(rs != 0)
			{
				if(rs == 1)
				{
					BattleScreen.requestCityInfo(0, fiefId, null);
					BattleScreen.setPendingFlag((byte) 1);
					TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
				}
				return;
			}
			// The city view opens only once the data has loaded.
			GameStateMachine.setState(10);
			BattleScreen.clearAll();
			BattleScreen.setCityId(fiefId);
		} else
			if(listIndex == 1)
			{

				state = 2;
				subState = 2;
				loadItems(7, 4610);

			} else
				if(listIndex == 2)
				{

					state = 2;
					subState = 2;
					loadItems(8, 4612);
				} else
					if(listIndex == 3)
					{
						state = 2;
						setSubState(4);
					} else
						if(listIndex == 4)
						{
							// City 0 is the base. Moving, renaming and giving up are all refused
							// for it.
							if(cityId == 0)
							{
								TipPanel.showSureDialog(LocaleStrings.localize(705, "di_\u63d0\u793a\u57fa\u5730\u8fc1\u5c01", null));
								return;
							}
							loadItems(10, 4626);
							subState = 2;
							state = 2;
						} else
							if(listIndex == 5)
							{
								if(cityId == 0)
								{
									TipPanel.showSureDialog(LocaleStrings.localize(706, "di_\u63d0\u793a\u57fa\u5730\u6539\u540d", null));
									return;
								}
								state = 2;
								setSubState(0);
							} else
								if(listIndex == 6)
								{
									if(cityId == 0)
									{
										TipPanel.showSureDialog(LocaleStrings.localize(707, "di_\u63d0\u793a\u57fa\u5730\u653e\u5f03", null));
										return;
									}
									state = 2;
									subState = 6;
									TipPanel.showDialog(LocaleStrings.localize(725, "di_\u63d0\u793a\u786e\u5b9a\u5f03\u5c01", null), 0);
								}
	}

	/**
	 * Setting the sub-state through this method also builds its layout. Sub-states 0 and 4 need
	 * their rectangles built before render draws them.
	 */
	private static void setSubState(int newState)
	{
		subState = newState;
		if(subState == 0)
		{
			initSelectView();
		} else
			if(subState == 4)
			{
				showFiefStatePanel();
			}
	}

	private static void initSelectView()
	{
		int btnCount = 3;
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		// This reads element 0 of the type-11 table, so that table must not be empty.
		fiefCount = RecordDatabase.sumCountsForId((long) ItemDatabase.getGroupData(11)[0]);
		leftRects = new short[btnCount][1][2];
		layoutGrid = new short[btnCount][1][2];
		iconIds = new short[btnCount][1];
		int bottomY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
		leftRects[0][0][0] = (short)(TipPanel.panelX + 5 + 2 * padX + UiDraw.stringWidth("\u65b0\u540d\u5b57\uff1a"));
		leftRects[0][0][1] = (short)((screenHeight - 4 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight());
		layoutGrid[0][0][0] = (short)((panelWidth - UiDraw.stringWidth(LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null))) * 3 / 4);
		layoutGrid[0][0][1] = (short)TipPanel.getFrameHeight(8);
		leftRects[1][0][0] = (short)(TipPanel.panelX + 5);
		leftRects[1][0][1] = (short)bottomY;
		// The left button's icon depends on whether any matching item is held. With none, render
		// shows a hint text instead of the name input.
		iconIds[1][0] = fiefCount <= 0 ? (short)2560 : 2570;
		layoutGrid[1][0][0] = (short)(40 + 2 * padX);
		layoutGrid[1][0][1] = (short)TipPanel.getFrameHeight(8);
		leftRects[2][0][0] = (short)(TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth);
		leftRects[2][0][1] = (short)bottomY;
		iconIds[2][0] = 2547;
		layoutGrid[2][0][0] = (short)(40 + 2 * padX);
		layoutGrid[2][0][1] = (short)TipPanel.getFrameHeight(8);
		// Focus starts on the left button (index 1), not on the text input (index 0).
		inputCount = 1;
	}

	private static void showFiefStatePanel()
	{
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		int total = GameStateLoader.remainTypeCount() + GameStateLoader.pageCodeCount();
		String stateKey = "fiefstate";
		String[] labels = new String[total + 2];
		// Every slot but the last gets a button key, "increaseopen" plus its index. The last array
		// entry stays null and is never used, because both button loops stop at length - 1.
		for(int idx = 0; idx < labels.length; idx++)
		{
			if(idx != labels.length - 1)
			{
				labels[idx] = (new StringBuffer()).append("increaseopen").append(idx).toString();
			}
		}
		ListManager.removeList(stateKey);
		short[] listBounds = {
				(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 10 + lineHeight), (short)panelWidth,
				(short)(panelHeight - 10 - lineHeight - 5)
		};
		if(ListManager.addList(stateKey, listBounds) == 0)
		{
			// The loop bound is inclusive, so it adds total + 1 rows: one for concurrent building
			// plus one per bonus slot. The list is filled only when create returns 0.
			for(int idx = 0; idx <= total; idx++)
			{
				int itemHeight = 2 * lineHeight + 3;
				ListManager.setItemSize(stateKey, itemHeight);
			}
		}
		// The command queue is cleared before the buttons are queued, so only this panel's buttons
		// remain in it.
		CommandQueue.clearAll();
		MenuManager.removeMenu(stateKey, true);
		for(int idx = 0; idx < labels.length - 1; idx++)
		{
			CommandQueue.addPositionedCommand(labels[idx], 8, 2566, 2566, "", buttonWidth);
		}
		// Menu items are added only when the group is still empty. This stops repeat entries from
		// doubling the buttons.
		if(MenuManager.addGroup(stateKey) == 0)
		{
			int rowTop = TipPanel.contentY + 10 + lineHeight;
			int rowLeft = TipPanel.panelX + panelWidth - buttonWidth;
			for(int idx2 = 0; idx2 < labels.length - 1; idx2++)
			{
				MenuManager.addItemAt(stateKey, labels[idx2], rowLeft, rowTop + ListManager.getItemOffset("comNm", idx2));
			}
		}
		MenuManager.removeMenu("fiefstateReturn", true);
		MenuManager.addGroup("fiefstateReturn");
		CommandQueue.addPositionedCommand("Fiefreturn", 8, 2547, 2547, "", buttonWidth);
		MenuManager.addItemAt("fiefstateReturn", "Fiefreturn", TipPanel.panelX + panelWidth - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight);
	}

	private static void drawFiefPanel()
	{
		GameScreen.showMessageId((short)2774);
		int x0 = TipPanel.panelX + 10;
		int y0 = TipPanel.contentY + 10;
		int count = GameStateLoader.remainTypeCount() + GameStateLoader.pageCodeCount();
		// One entry more than the slot total, because row 0 holds the concurrent-building bonus.
		// This matches the total + 1 rows that showFiefStatePanel adds to the "fiefstate" list.
		long remainTimes[] = new long[count + 1];
		String hints[] = new String[count + 1];
		// row 0: concurrent building, then the food rows, then the money rows
		remainTimes[0] = GameStateLoader.getExtraSecs(cityId, 0);
		hints[0] = LocaleStrings.localize(721, "re_\u63d0\u793a\u540c\u65f6\u5efa\u7b51", new String[][]{
				{
						"\u6570\u91cf", (new StringBuffer()).append(GameStateLoader.getExtraSlot(cityId, 0)).append("").toString()
				}
		});
		for(int idx1 = 0; idx1 < GameStateLoader.remainTypeCount(); idx1++)
		{
			remainTimes[idx1 + 1] = GameStateLoader.getRemainSecs(cityId, idx1);
			hints[idx1 + 1] = (new StringBuffer()).append(LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null)).append(GameStateLoader.getRemainSlot(cityId, idx1)).append("%").toString();
		}
		for(int idx1 = 0; idx1 < GameStateLoader.remainTypeCount(); idx1++)
		{
			// Money rows start after row 0 and all the food rows. With bonusSlotCount() = 2, food
			// fills rows 1..2 and money fills rows 3..4.
			remainTimes[1 + GameStateLoader.remainTypeCount() + idx1] = GameStateLoader.getPageRemainSecs(cityId, idx1);
			hints[1 + GameStateLoader.remainTypeCount() + idx1] = (new StringBuffer()).append(LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null)).append(GameStateLoader.getPageSlot(cityId, idx1)).append("%").toString();
		}
		TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
		UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString(), x0, y0, 0, 0x339999);
		UiDraw.drawText(GameStateLoader.getNameAt(cityId), x0 + UiDraw.stringWidth((new StringBuffer()).append(LocaleStrings.localize(724, "di_\u63d0\u793a\u5f53\u524d\u5c01\u5730", null)).append(":").toString()), y0, 0, 8321219);
		// Focus goes to the return button when fiefMode is 1 and to the list when fiefMode is 0.
		MenuManager.drawMenu("fiefstateReturn", fiefMode == 1);
		short listY = ListManager.getList("fiefstate")[1];
		short listH = ListManager.getList("fiefstate")[3];
		int rowGap = ListManager.getList("fiefstate")[5] / ListManager.getItemCount("fiefstate") - 3;
		short scrollTop = ListManager.getList("fiefstate")[4];
		int clip[] = UiDraw.getClip();
		// The clip is kept 3 pixels above and 5 below the list, so row text at the edges is not
		// cut. It is put back from the saved clip once the loop ends.
		UiDraw.setClip(x0, listY - 3, panelWidth, listH + 8);
		MenuManager.renderMenu("fiefstate", fiefMode == 0, true);
		for(int idx = 0; idx < ListManager.getItemCount("fiefstate"); idx++)
		{
			int entryY;
			// A row is skipped when it lies wholly above the scrolled top or starts below the
			// visible list height. Only rows that are at least partly in view get their hint and
			// timer text.
			if((entryY = ListManager.getItemOffset("fiefstate", idx)) + rowGap - scrollTop <= 0 || entryY - scrollTop > listH)
			{
				continue;
			}
			UiDraw.drawText(hints[idx], x0, (listY + entryY) - scrollTop, 0, 0x339999);
			// The remaining-time line is drawn only while a bonus is active. A zero or negative
			// time left shows the hint alone.
			if(remainTimes[idx] > 0L)
			{
				UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null)).append(TipPanel.formatTime(remainTimes[idx])).toString(), x0, ((listY + entryY) - scrollTop) + lineHeight, 0, 8321219);
			}
		}
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	private static void layoutBuildTab() {
		// This does nothing until the panel bounds have been set.
		if (panelBounds == null) return;

		// A row needs two font lines plus 4 pixels, but never less than 60. A 12-pixel font gives
		// 28, which is raised to 60.
		if ((buildRowHeight = (UiDraw.getFontHeight() << 1) + 4) < 60)
			buildRowHeight = 60;
		// The old list is dropped first so that it is rebuilt for the current city's slots.
		ListManager.removeList("buildTabName");
		byte[] buildings = GameStateLoader.getRowStatesAll()[cityId];

		// Rows are added only when the list is newly created with a return of 0. If any other
		// value comes back, the list keeps its existing rows.
		if (ListManager.addList("buildTabName", panelBounds) == 0) {
			for (int slot = 0; slot < buildings.length; ++slot) {
				// empty slots get a short row
				if (buildings[slot] < 0)
					ListManager.setItemSize("buildTabName", 30);
				else
					ListManager.setItemSize("buildTabName", buildRowHeight);
			}
		}

		ListManager.selectItem("buildTabName", selectedIndex2);
	}

	private static void resetBuildState() {
		state = 3;
		CommandQueue.clearAll();
		MenuManager.clearAll();
		setBuildSelection(playerId, selectedIndex2);
	}

	/**
	 * The action and cursor depend on the slot's status. 0 means a new house, 1 means upgrade, or
	 * action 11 once the level reaches the maximum for this id, 2 means upgrading and 3 means
	 * demolishing. Any other status leaves actionType and cursor as they were.
	 */
	static void setBuildSelection(long id, int index) {
		setSessionTime(id);
		selectedIndex2 = index;
		int city = GameStateLoader.indexOfId(id);
		int status = GameStateLoader.getRowStage(city, index);
		if (status == 0) {
			actionType = 1;
			cursor = 4;
			openBuildHouse();
			GameScreen.skipFrame = true;
		} else if (status == 1) {
			if (GameStateLoader.getRowReset(city, index) < GameStateLoader.getUnitValue(id,
					GameStateLoader.getRowState(city, index)))
				actionType = 0;
			else
				actionType = 11;
			GameScreen.skipFrame = true;
			refreshPanel();
			cursor = 3;
		} else if (status == 2) {
			actionType = 2;
			cursor = 1;
			layoutBuildPop();
		} else if (status == 3) {
			actionType = 10;
			layoutBuildPop();
			cursor = 1;
		}

	}

	private static void drawBuildTab() {
		int[] clip = UiDraw.getClip();
		ListManager.drawList("buildTabName", panelBounds[0] + panelBounds[2] - 3, panelBounds[1],
				panelBounds[3]);
		short top = bufferD[1];
		int labelX = (screenWidth - 30) / 2;
		int nameWidth = TipPanel.drawNumber(1, GameStateLoader.countRowStates(cityId), -1, labelX, top + 3, true);
		int flagWidth = TipPanel.drawDigit(11, 1, labelX + nameWidth, top + 3);
		TipPanel.drawNumber(1, GameStateLoader.maxSlotCount(), -1, labelX + nameWidth + flagWidth, top + 3,
				true);
		UiDraw.setClip(panelBounds[0], panelBounds[1] - 3, panelBounds[2], panelBounds[3]);
		short listTop = ListManager.getList("buildTabName")[1];
		short scroll = ListManager.getList("buildTabName")[4];

		for (int index = 0; index < GameStateLoader.getRowStatesAll()[cityId].length; ++index) {
			int y;
			// Rows are drawn only when they overlap the visible panel: the row's offset from the
			// list top must not exceed the panel height, and its bottom edge must lie below the
			// list top.
			if ((y = ListManager.getItemOffset("buildTabName", index) + listTop - scroll) - listTop <= panelBounds[3]
					&& y - listTop
							+ (GameStateLoader.getRowStatesAll()[cityId][index] == -1 ? 30 : buildRowHeight) > 0) {
				int x = panelBounds[0] + 5;
				int width = panelBounds[2] - 10 - 3;
				int height = GameStateLoader.getRowStatesAll()[cityId][index] == -1 ? 30 : buildRowHeight;
				byte type = GameStateLoader.getRowStatesAll()[cityId][index];
				// status: 0 abandoned, 1 built, 2 upgrading, 3 demolishing
				int status = GameStateLoader.getRowStage(cityId, index);
				byte level = GameStateLoader.getRowReset(cityId, index);
				x += 2;
				TipPanel.drawWindow(5, x, y, width, height);
				x += 4;
				if (status == 0) {
					UiDraw.setColor(GameScreen.palette[2]);
					UiDraw.drawText(LocaleStrings.localize(727, "di_基地放弃", null), x,
							y + (height - UiDraw.getFontHeight()) / 2, 0);
				} else {
					short icon;
					int iconWidth = GameScreen2.getTileX(
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(type, level), 0), 0);
					int iconHeight = GameScreen2.getTileY(icon, 0);
					int halfHeight = height / 2;
					GameScreen2.drawImage(icon, x, y + (height - iconHeight) / 2, 0);
					int textX = x + (iconWidth + 2);
					// Text starts 3 pixels below the row top, and halfHeight places the second
					// line.
					y += 3;
					UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 8321219 : GameScreen.palette[2]);
					UiDraw.drawText(GameStateLoader.getUnitName(type), textX, y, 0);
					String[] bonusLabels = new String[] { LocaleStrings.localize(728, "di_铜钱加成", null),
							LocaleStrings.localize(729, "di_人口加成", null), LocaleStrings.localize(730, "di_粮食加成", null) };

					String levelText;
					if (status == 1) {
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15204202 : GameScreen.palette[2]);
						levelText = "(" + level + LocaleStrings.localize(1586, "di_级", null) + ")";
						UiDraw.drawText(levelText, textX + UiDraw.stringWidth(GameStateLoader.getUnitName(type)) + 1, y, 0);
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15121270 : GameScreen.palette[2]);

						String researching;
						byte tech;
						int techIndex;
						// Type 3 rows show the first tech with status 0 that belongs to playerId,
						// or the idle text when none is found.
						if (type == 3) {
							researching = "";
							for (techIndex = 0; techIndex < GameStateLoader.getGroupsArray().length; ++techIndex) {
								if (GameStateLoader.getStatB(tech = GameStateLoader.getGroupsArray()[techIndex]) == 0 && GameStateLoader.getStatC(tech) == playerId) {
									researching = LocaleStrings.localize(731, "di_正在研究", null) + GameStateLoader.getStatName(tech);
									break;
								}
							}

							if (!researching.equals("")) {
								TipPanel.drawClippedText(researching, textX, y + halfHeight,
										width - iconWidth - 10,
										pageIndex == 1 && selectedIndex2 == index ? 15121270
												: GameScreen.palette[2]);
							} else {
								UiDraw.drawText(LocaleStrings.localize(732, "di_空闲中", null), textX, y + halfHeight, 0);
							}
						} else if (type > 3) {
							if (GameStateLoader.getRowIdsArray(cityId, index) != null) {
								String unitName = DataTable.getName(GameStateLoader.getRowShortsArray(cityId, index)[0]);
								UiDraw.drawText(LocaleStrings.localize(733, "re_招募兵中", new String[][] {
										{ "兵种名", unitName + "" } }), textX, y + halfHeight, 0);
							} else {
								UiDraw.drawText(LocaleStrings.localize(732, "di_空闲中", null), textX, y + halfHeight, 0);
							}
						} else if (type == 0) {
							// For types 0 to 2 the type value also indexes bonusLabels, so the
							// label order must follow the type numbering.
							UiDraw.drawText(bonusLabels[type] + GameStateLoader.getUnitEffect8(type, level), textX, y + halfHeight, 0);
						} else if (type == 1) {
							UiDraw.drawText(bonusLabels[type] + GameStateLoader.getUnitEffect10(type, level), textX, y + halfHeight, 0);
						} else if (type == 2) {
							UiDraw.drawText(bonusLabels[type] + GameStateLoader.getUnitEffect9(type, level), textX, y + halfHeight, 0);
						}
					} else if (status == 2) {
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15204202 : GameScreen.palette[2]);
						UiDraw.drawText(LocaleStrings.localize(734, "di_升级中", null), textX + UiDraw.stringWidth(GameStateLoader.getUnitName(type)), y, 0);
						int totalTime = GameStateLoader.getUnitEffect7(type, GameStateLoader.getRowReset(cityId, index) + 1);
						int secondsLeft;
						// The remaining time is divided by 1000 to turn it into whole seconds
						// before it is formatted.
						UiDraw.drawText(TipPanel.formatTime((long) (secondsLeft = GameStateLoader.getRowCount(cityId, index) / 1000)), textX,
								y + UiDraw.getFontHeight(), 0,
								pageIndex == 1 && selectedIndex2 == index ? 15121270 : GameScreen.palette[2]);
						TipPanel.drawProgressBar(textX, y + height - 3 - 10, width - iconWidth - 15,
								(totalTime - secondsLeft) * 100 / totalTime, 1);
					} else if (status == 3) {
						UiDraw.setColor(pageIndex == 1 && selectedIndex2 == index ? 15204202 : GameScreen.palette[2]);
						UiDraw.drawText(LocaleStrings.localize(735, "di_拆除中", null), textX + UiDraw.stringWidth(GameStateLoader.getUnitName(type)), y, 0);
						// A demolition takes half the upgrade time of the current level, so the
						// timer is measured against that half. For example, an upgrade time of 600
						// gives 300 seconds.
						int totalTime = GameStateLoader.getUnitEffect7(type, GameStateLoader.getRowReset(cityId, index)) / 2;
						int secondsLeft;
						UiDraw.drawText(TipPanel.formatTime((long) (secondsLeft = GameStateLoader.getRowCount(cityId, index) / 1000)), textX,
								y + UiDraw.getFontHeight(), 0,
								pageIndex == 1 && selectedIndex2 == index ? 15121270 : GameScreen.palette[2]);
						TipPanel.drawProgressBar(textX, y + height - 3 - 10, width - iconWidth - 15,
								100 - (totalTime - secondsLeft) * 100 / totalTime, 1);
					}
				}
			}
		}

		// The selection frame is drawn only on page 1 and only when the index is inside the slot
		// array. It spans 3 pixels around the row on each side.
		if (pageIndex == 1 && selectedIndex2 >= 0
				&& selectedIndex2 < GameStateLoader.getRowStatesAll()[cityId].length) {
			TipPanel.drawWindow(3, panelBounds[0] + 4, ListManager.getItemOffset("buildTabName", selectedIndex2) + listTop - scroll - 3,
					panelBounds[2] - 10 + 3,
					(GameStateLoader.getRowStatesAll()[cityId][selectedIndex2] == -1 ? 30 : buildRowHeight) + 6);
		}

		// The clip saved on entry is restored so that later drawing is not limited to the panel.
		UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	static void resetPanels() {
		CommandQueue.clearAll();
		MenuManager.clearAll();
	}

    /**
     * Runs one frame of the fief menu state machine. cursor picks the top-level view, and
     * buildTab, checkHouseMode, cursorIndex and flagC pick sub-views inside view 3. Returns 0 to
     * close the screen and -1 to keep it open.
     */
    static int updateBuildPanel() {
        if (cursor == 1) {
            String key = "buildPop";
            String[] names = {"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel", "buildPop_return"};
            String action;
            // A polled selection ending in "2" means the item was confirmed. The rest of the
            // string is the item name.
            if ((action = MenuManager.pollSelection(key, 3)).endsWith("2")) {
                // The popup is removed before branching, so every branch below opens its own
                // panel.
                MenuManager.removeMenu(key, true);
                String name;
                if ((name = action.substring(0, action.length() - 1)).equals(names[5])) {
                    return 0;
                }
                // The level entry has no branch here, so it only closes the popup and stays in
                // view 1.
                if (!name.equals(names[0])) {
                    if (name.equals(names[1])) {
                        GameScreen.skipFrame = true;
                        refreshPanel();
                        cursor = 3;
                    } else if (name.equals(names[2])) {
                        cursor = 4;
                        openBuildHouse();
                        GameScreen.skipFrame = true;                    
                    } else if (name.equals(names[3])) {
                        GameScreen.skipFrame = true;
                        cursor = 5;
                        loadItems(0, 4616);
                    } else if (name.equals(names[4])) {
                        GameScreen.skipFrame = true;
                        cursor = 6;
                        if (actionType == 10) {
                            openCancelBuild(1);
                        } else {
                            openCancelBuild(0);
                        }
                    }
                }
            }
            return -1;
        } else if (cursor == 3) {
            if (buildTab < 3) {
                if (checkHouseMode == 0) {
                    int sel = MenuManager.getSelected("checkhouse");
                    // With checkFlag 1 the menu takes focus (mode 3). Otherwise the info area
                    // above it owns the input (mode 2).
                    int keys = (checkFlag == 1) ? 3 : 2;
                    // Pressing up on the first menu row hands focus back to the info area instead
                    // of wrapping around.
                    if (sel == 0 && checkFlag == 1) {
                        if (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) {
                            checkFlag = 0;
                            return -1;
                        }
                    }
                    // 0x20000 jumps to the first entry and 0x40000 to the last one. Input is
                    // cleared so the same press is not handled again this frame.
                    if (WindowRegistry.isKeyPressed(0x20000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected("checkhouse", 0);
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(0x40000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected("checkhouse",
                                        MenuManager.firstFreeSlot("checkhouse") - 1);
                        WindowRegistry.clearInput();
                    }
                    String action;
                    if ((action = MenuManager.pollSelection("checkhouse", keys)).endsWith("2")) {
                        String name = action.substring(0, action.length() - 1);
                        MenuManager.removeMenu("checkhouse", true);
                        if (name.equals("checkhouse_level")) {
                            checkHouseMode = 1;
                            layoutBuildPanel();
                        } else if (name.equals("checkhouse_remove")) {
                            checkHouseMode = 2;
                            layoutRemovePanel();
                        } else {
                            if (name.equals("checkhouse_return")) {
                                return 0;
                            }
                            if (name.equals("checkhouse_intoFiefinfo")) {
                                GameStateMachine.setState(12);
                                resetSession();
                            }
                        }
                    }
                    // Focus moves to the menu when the drag handler reports 2. It also moves when
                    // entry value 7 is below value 3 while the info area has focus.
                    int r;
                    if (((r = ImageCache.handleDrag("buildcheck",
                                    (checkFlag == 0) ? 3 : 2)) == 2) || (
                                    ImageCache.getEntry("buildcheck")[7]
                                                    < ImageCache.getEntry(
                                                                    "buildcheck")[3] && checkFlag
                                    == 0)) {
                        checkFlag = 1;
                    }
                    return -1;
                } else if (checkHouseMode == 1) {
                    int r;
                    if ((r = handleBuildPanel()) == 0) {
                        checkHouseMode = 0;
                        resetSelection();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                } else if (checkHouseMode == 2) {
                    int r;
                    if ((r = handleRemovePanel()) == 0) {
                        checkHouseMode = 0;
                        resetSelection();
                    } else if (r == 1) {
                        checkHouseMode = 3;
                    }
                    return -1;
                } else if (checkHouseMode == 3) {
                    int r;
                    if ((r = handleRemoveResult()) == 0) {
                        // Going back from the result view rebuilds the remove panel, because that
                        // panel was replaced when the result was shown.
                        checkHouseMode = 2;
                        layoutRemovePanel();
                    } else if (r == 1) {
                        checkHouseMode = 4;
                    } else if (r == 2) {
                        return 0;
                    }
                    return -1;
                } else if (checkHouseMode == 4) {
                    int r;
                    if ((r = handleInput()) == 0) {
                        checkHouseMode = 0;
                        resetSelection();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                }
                return -1;
            } else if (buildTab == 3) {
                if (cursorIndex == 0) {
                    // Keep the previous id so the layout below is only rebuilt when the running
                    // research changes.
                    int a = lastSoundId;
                    lastSoundId = -1;
                    // Picks the first entry whose stat B is 0 and whose stat C belongs to this
                    // player. If several match, only the first counts.
                    for (int i = 0; i < buildingLevels.length; i++) {
                        if (GameStateLoader.getStatB(buildingLevels[i]) == 0
                                        && GameStateLoader.getStatC(buildingLevels[i])
                                        == playerId) {
                            lastSoundId = buildingLevels[i];
                            break;
                        }
                    }
                    if (a != lastSoundId) {
                        if (lastSoundId >= 0) {
                            short currentFrame;
                            int a3 = GameScreen2.getTileY(
                                            currentFrame = TipPanel.pickFrame(
                                                            GameStateLoader.getUnitTier(
                                                                            GameStateLoader.getRowState(
                                                                                            cityId,
                                                                                            selectedIndex2),
                                                                            1), 0), 0);
                            // The top panel height is the frame image height plus a 10-pixel
                            // margin.
                            panelWidth = TipPanel.panelWidth - 10;
                            panelHeight = a3 + 10;
                            // The list gets whatever is left of the footer after two panels, two
                            // text lines, one button row and 15 pixels of spacing. It can go
                            // negative on very small screens.
                            listHeight = TipPanel.footerY
                                            - 2 * panelHeight
                                            - 15
                                            - 2 * lineHeight
                                            - buttonHeight;
                            int a2 = TipPanel.panelX + panelWidth
                                            - buttonWidth;
                            int y = TipPanel.contentY + 5 + lineHeight
                                            + panelHeight;
                            int y2 = TipPanel.panelY
                                            + TipPanel.panelHeight - 5
                                            - buttonHeight;
                            // The two buttons split the leftover panel height into three equal
                            // gaps. For example, panelHeight 70 and buttonHeight 20 give a gap of
                            // 10, so recruit sits at y+10 and dismiss at y+40.
                            recruitRect = new short[]{(short) a2,
                                (short) ((
                                    y + (panelHeight - 2 * buttonHeight)
                                                    / 3)),
                                (short) buttonWidth,
                                (short) buttonHeight};
                            dismissRect = new short[]{(short) a2,
                                (short) ((
                                    y
                                                    + buttonHeight
                                                    + 2
                                                    * (panelHeight
                                                    - 2
                                                    * buttonHeight)
                                                    / 3)),
                                (short) buttonWidth,
                                (short) buttonHeight};
                            returnRect = new short[]{(short) a2,
                                (short) y2, (short) buttonWidth,
                                (short) buttonHeight};
                            // The group array is reloaded after the button layout. The list below
                            // is sized from this new array.
                            buildingLevels = GameStateLoader.getGroupsArray();
                            // The old list is removed first, so that addList can register the name
                            // again.
                            ListManager.removeList("itemlist_study");
                            short[] c;
                            c = new short[]{(short) (TipPanel.panelX + 5),
                                (short) (TipPanel.contentY + 2 * lineHeight
                                + 2 * panelHeight), (short) (
                                    TipPanel.panelWidth - 10),
                                (short) listHeight};
                            // Rows are two font lines high but never less than 60 pixels. For
                            // example, a 20-pixel font gives 40, which is raised to 60.
                            if ((listRowHeight = 2 * UiDraw.getFontHeight())
                                            < 60) {
                                listRowHeight = 60;
                            }
                            // Item sizes are only set when addList returns 0.
                            if (ListManager.addList("itemlist_study", c) == 0) {
                                for (int i = 0; i < buildingLevels.length; i++) {
                                    ListManager
                                                    .setItemSize(
                                                                    "itemlist_study",
                                                                    listRowHeight);
                                }
                            }
                            buttonFocus = 0;
                        } else {
                            layoutSoldierList();
                        }
                    }
                    // Set when the list or the confirm key asks for the focused action to run this
                    // frame.
                    boolean canCancel = false;
                    int actionState;
                    // Pointer and key input is only read while the tip panel reports action state
                    // 0.
                    if ((actionState = TipPanel.getActionState()) == 0) {
                        if (WindowRegistry.fillRect(1, returnRect[0], returnRect[1],
                                        returnRect[2], returnRect[3])) {
                            buttonFocus = 3;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.fillRect(1, recruitRect[0],
                                        recruitRect[1], recruitRect[2],
                                        recruitRect[3])) {
                            buttonFocus = 0;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.fillRect(1, dismissRect[0],
                                        dismissRect[1], dismissRect[2],
                                        dismissRect[3])) {
                            buttonFocus = 1;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(0x40000)) {
                            buttonFocus = 3;
                            TipPanel.markActionTime();
                            WindowRegistry.clearInput();
                        } else {
                            // Focus values are 0 recruit, 1 dismiss, 2 list and 3 return. Key 2
                            // moves focus down and key 1 moves it up, clamped to 0..3. While the
                            // list has focus, it handles its own keys.
                            if (buttonFocus != 2) {
                                if (WindowRegistry.isKeyPressed(2)) {
                                    if (buttonFocus < 3) {
                                        buttonFocus++;
                                    }
                                } else if (WindowRegistry.isKeyPressed(1)) {
                                    if (buttonFocus > 0) {
                                        buttonFocus--;
                                    }
                                } else if (WindowRegistry.isKeyPressed(0x10000)) {
                                    canCancel = true;
                                }
                                WindowRegistry.presentFrame();
                            }
                            selectedIndex = ListManager
                                            .handleInput("itemlist_study",
                                                            (buttonFocus == 2)
                                                            ? 3 : 2);
                            // The list's return value is encoded. 10000 or more is a confirmed row
                            // plus 10000 (10003 means row 3). -100 or less means the list took
                            // focus at row -value-100 (-103 means row 3).
                            if (selectedIndex >= 10000) {
                                canCancel = true;
                                selectedIndex -= 10000;
                            } else if (selectedIndex <= -100) {
                                buttonFocus = 2;
                                selectedIndex = -selectedIndex - 100;
                            } else if (selectedIndex == buildingLevels.length) {
                                buttonFocus = 3;
                            } else if (selectedIndex == -1) {
                                selectedIndex = 0;
                                buttonFocus = 1;
                            }
                        }
                    }
                    // Actions below run only when the panel reports state 2 or a confirm was seen
                    // this frame.
                    if (actionState != 2 && !canCancel) {
                        return -1;
                    }
                    if (buttonFocus == 2) {
                        // Only one research can run at a time. If one is active, a notice is shown
                        // instead of the level panel.
                        if (lastSoundId >= 0) {
                            TipPanel.showSureDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            801,
                                                                            "di_提示同时科技",
                                                                            null));
                        } else if (GameStateLoader.getStatA(
                                        buildingLevels[selectedIndex])
                                        >= GameStateLoader.getStatKind(
                                                        buildingLevels[selectedIndex])) {
                            TipPanel.showSureDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            802,
                                                                            "di_提示已满级",
                                                                            null));
                        } else {
                            cursorIndex = 5;
                            layoutSchoolPanel();
                        }
                    } else if (buttonFocus == 0) {
                        // When research is running, the recruit button opens an item list
                        // (sub-view 4) instead of the build panel.
                        if (lastSoundId >= 0) {
                            loadItems(0, 4619);
                            cursorIndex = 4;
                        } else {
                            cursorIndex = 1;
                            layoutBuildPanel();
                        }
                    } else if (buttonFocus == 1) {
                        // When research is running, dismiss asks to cancel it. The answer is read
                        // in sub-view 6.
                        if (lastSoundId >= 0) {
                            TipPanel.showDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            803,
                                                                            "di_提示取消科技",
                                                                            null),
                                            0);
                            cursorIndex = 6;
                        } else {
                            cursorIndex = 2;
                            layoutRemovePanel();
                        }
                    } else if (buttonFocus == 3) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 1) {
                    int r;
                    if ((r = handleBuildPanel()) == 0) {
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 2) {
                    int r;
                    if ((r = handleRemovePanel()) == 0) {
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        cursorIndex = 3;
                    }
                    return -1;
                } else if (cursorIndex == 3) {
                    int r;
                    if ((r = handleRemoveResult()) == 0) {
                        cursorIndex = 2;
                        layoutRemovePanel();
                    } else if (r == 1) {
                        cursorIndex = 4;
                    } else if (r == 2) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 4) {
                    int r;
                    if ((r = handleInput()) == 0) {
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        return 0;
                    }
                    return -1;
                } else if (cursorIndex == 5) {
                    String key = "schoollevel";
                    // Sub-view 5 shares its input between the info panel and the menu. panelWidth2
                    // 0 gives the info panel focus and 1 gives the menu focus.
                    if (WindowRegistry.isKeyPressed(0x20000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected(key, 0);
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(0x40000)) {
                        TipPanel.markActionTime();
                        MenuManager.setSelected(key,
                                        MenuManager.firstFreeSlot(key) - 1);
                        WindowRegistry.clearInput();
                    } else if (MenuManager.getSelected(key) == 0
                                    && WindowRegistry.isKeyPressed(1)) {
                        panelWidth2 = 0;
                        MenuManager.setSelected(key,
                                        MenuManager.firstFreeSlot(key) - 1);
                        WindowRegistry.clearInput();
                    }
                    int c = ImageCache.handleDrag(infoPanelId,
                                    (panelWidth2 == 0) ? 3 : 2);
                    // The info panel reports 2 when it hands focus on to the menu.
                    if (panelWidth2 == 0 && c == 2) {
                        panelWidth2 = 1;
                        WindowRegistry.clearInput();
                    }
                    int r;
                    String action;
                    if ((action = MenuManager.pollSelection(key,
                                    (panelWidth2 == 1) ? 3 : 2)).endsWith("2")) {
                        byte selected = MenuManager.getSelected(key);
                        // Row 0 asks to confirm a normal upgrade (sub-view 8). Row 1 asks to
                        // confirm a gold upgrade (sub-view 7). Row 2 goes back.
                        if (selected == 0) {
                            TipPanel.showDialog(
                                            LocaleStrings
                                                            .localize(
                                                                            810,
                                                                            "re_提示确定升科",
                                                                            new String[][]{{"科技名",
                                                                GameStateLoader
                                                                        .getStatName(
                                                                                        buildingLevels[selectedIndex])}}),
                                            0);
                            cursorIndex = 8;
                            r = -1;
                        } else if (selected == 1) {
                            // gold cost of the next level, rounded up to whole units of 10000
                            int max = 1 + GameStateLoader.getStatA(buildingLevels[selectedIndex]);
                            max = GameStateLoader.getStatValueC(
                                            buildingLevels[selectedIndex], max);
                            // This is a ceiling division, e.g. 25000 becomes 3 and 20000 becomes
                            // 2.
                            int b = max % 10000;
                            max /= 10000;
                            if (b > 0) {
                                max++;
                            }
                            // The confirmation dialog is only shown when the player has enough
                            // gold. Otherwise a no-gold notice is shown and the view stays put.
                            if (PlayerInfo.getGold() >= max) {
                                cursorIndex = 7;
                                TipPanel.showDialog(LocaleStrings
                                                .localize(
                                                                811,
                                                                "re_提示升级消耗",
                                                                new String[][]{{"科技名",
                                                    GameStateLoader
                                                            .getStatName(
                                                                            buildingLevels[selectedIndex])},
                                                    {"数量",
                                                    max + ""}}),
                                                0);
                            } else {
                                SystemMailPage.showError(
                                                GameStateMachine.getState(),
                                                LocaleStrings
                                                                .localize(
                                                                                215,
                                                                                "di_提示没有黄金",
                                                                                null));
                            }
                            r = -1;
                        } else {
                            r = (selected == 2) ? 0 : -1;
                        }
                    } else {
                        r = -1;
                    }
                    if (r == 0) {
                        cursorIndex = 0;
                    }
                } else if (cursorIndex == 6) {
                    int r;
                    if ((r = TipPanel.checkTipResult()) == 0) {
                        TipPanel.showInfoDialog(
                                        LocaleStrings
                                                        .localize(
                                                                        799,
                                                                        "di_提示取消升级",
                                                                        null));
                        // These values are captured before the packet is built. The research id
                        // sent is the one found running, not the list selection.
                        long id = playerId;
                        long fiefTime = GameStateLoader.getRowTime(cityId,
                                        selectedIndex2);
                        int techId = lastSoundId;
                        // request to cancel the running research
                        String key = "techResearch";
                        // The field order is player id, row time, then the tech id as a short. The
                        // receiver reads them in this order.
                        DataReader.createOutput("techResearch");
                        DataReader.writeLong(key, id);
                        DataReader.writeLong(key, fiefTime);
                        DataReader.writeShort(key, (short) techId);
                        byte[] payload = DataReader.toByteArray(key);
                        // The buffer is released after copying its bytes, and before sending.
                        DataReader.closeOutput(key);
                        PacketBatch.addPayload((short) 4676, payload);
                    } else if (r == 1) {
                        loadSoldierData();
                        cursorIndex = 0;
                    }
                } else if (cursorIndex == 7) {
                    int r;
                    if ((r = TipPanel.checkTipResult()) == 0) {
                        // The last argument tells apart the gold upgrade (1, sub-view 7) and the
                        // normal upgrade (0, sub-view 8). Both request stat A plus 1.
                        sendTechResearch(playerId,
                                        GameStateLoader.getRowKind(cityId,
                                                        selectedIndex2),
                                        buildingLevels[selectedIndex],
                                        1 + GameStateLoader.getStatA(buildingLevels[selectedIndex]),
                                        0, 1);
                        TipPanel.showInfoDialog(LocaleStrings
                                        .localize(
                                                        800,
                                                        "di_联网研究科技",
                                                        null));
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        layoutSchoolPanel();
                        cursorIndex = 5;
                    }
                } else if (cursorIndex == 8) {
                    int r;
                    if ((r = TipPanel.checkTipResult()) == 0) {
                        sendTechResearch(playerId,
                                        GameStateLoader.getRowKind(cityId,
                                                        selectedIndex2),
                                        buildingLevels[selectedIndex],
                                        1 + GameStateLoader.getStatA(buildingLevels[selectedIndex]),
                                        0, 0);
                        TipPanel.showInfoDialog(LocaleStrings
                                        .localize(
                                                        800,
                                                        "di_联网研究科技",
                                                        null));
                        cursorIndex = 0;
                        loadSoldierData();
                    } else if (r == 1) {
                        layoutSchoolPanel();
                        cursorIndex = 5;
                    }
                }
                return -1;
            } else if (flagC == 0) {
                int a3;
                boolean c = false;
                if ((a3 = TipPanel.getActionState()) == 0) {
                    if (WindowRegistry.fillRect(1, returnRect[0], returnRect[1],
                                    returnRect[2], returnRect[3])) {
                        flagE = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, recruitRect[0],
                                    recruitRect[1], recruitRect[2],
                                    recruitRect[3])) {
                        flagE = 0;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.fillRect(1, dismissRect[0],
                                    dismissRect[1], dismissRect[2],
                                    dismissRect[3])) {
                        flagE = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(0x40000)) {
                        flagE = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    } else {
                        // While the list holds focus (flagE 2), arrow and confirm keys go to the
                        // list only.
                        if (flagE != 2) {
                            if (WindowRegistry.isKeyPressed(2)) {
                                if (flagE < 3) {
                                    flagE++;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(1)) {
                                if (flagE > 0) {
                                    flagE--;
                                }
                                WindowRegistry.clearInput();
                            } else if (WindowRegistry.isKeyPressed(0x10000)) {
                                c = true;
                                WindowRegistry.clearInput();
                            }
                        }
                        int sel;
                        String key = "militay";
                        if ((sel = ListManager.handleInput(key,
                                        (flagE == 2) ? 3 : 2)) >= 10000) {
                            c = true;
                        } else if (sel <= -100) {
                            flagE = 2;
                        } else if (sel == ListManager.getItemCount(key)) {
                            flagE = 3;
                        } else if (sel == -1) {
                            flagE = 1;
                        }
                    }
                }
                if (a3 != 2 && !c) {
                    return -1;
                }
                if (flagE == 2) {
                    flagC = 7;
                    // The selected list row indexes audioBuffer. It must have an entry for every
                    // row.
                    showKingIntro(audioBuffer[ListManager.getSelected("militay")], 0);
                } else if (flagE == 0) {
                    flagC = 1;
                    layoutBuildPanel();
                } else if (flagE == 1) {
                    flagC = 2;
                    layoutRemovePanel();
                } else if (flagE == 3) {
                    return 0;
                }
                return -1;
            } else if (flagC == 5) {
                return updateRecruiting();
            } else if (flagC == 1) {
                int r;
                if ((r = handleBuildPanel()) == 0) {
                    flagC = 0;
                    refreshMilitaryList();
                } else if (r == 1) {
                    return 0;
                }
                return -1;
            } else if (flagC == 2) {
                int r;
                if ((r = handleRemovePanel()) == 0) {
                    flagC = 0;
                    refreshMilitaryList();
                } else if (r == 1) {
                    flagC = 3;
                }
                return -1;
            } else if (flagC == 3) {
                int r;
                if ((r = handleRemoveResult()) == 0) {
                    flagC = 2;
                    layoutRemovePanel();
                } else if (r == 1) {
                    flagC = 4;
                } else if (r == 2) {
                    return 0;
                }
                return -1;
            } else if (flagC == 4) {
                int r;
                // A result of 0 reloads the recruit data and stays in flagC 4.
                if ((r = handleInput()) == 0) {
                    refreshMilitaryList();
                } else if (r == 1) {
                    return 0;
                }
                return -1;
            } else if (flagC == 6) {
                int r;
                // Sub-views 6 and 7 pass back and forth. A confirmed recruit choice opens dialog
                // 6, and its result returns to 7 or on to 5.
                if ((r = pollRecruitResponse()) == 0) {
                    flagC = 7;
                    showKingIntro(flagG, 0);
                } else if (r == 1) {
                    refreshMilitaryList();
                    flagC = 5;
                }
                return -1;
            } else if (flagC == 7) {
                int r;
                if ((r = pollRecruitChoice()) == 0) {
                    flagC = 0;
                    refreshMilitaryList();
                } else if (r == 1) {
                    flagC = 6;
                    showRecruitDialog(0, flagG);
                } else if (r == 2) {
                    flagC = 6;
                    showRecruitDialog(2, flagG);
                }
                return -1;
            } else if (flagC == 8) {
                handleRecruitClick();
            } else if (flagC == 9) {
                int r;
                if ((r = TipPanel.checkTipResult()) == 0) {
                    // actionMode is reduced to a 0/1 flag before sending.
                    sendSoldierRecruit(playerId, audioIndex, audioLength,
                                    audioPosB, (actionMode == 0) ? 0 : 1);
                    TipPanel.showInfoDialog(LocaleStrings.localize(757,
                                    "di_联网正在招募", null));
                    // The list is refreshed right after the request is sent, without waiting for
                    // the reply.
                    refreshMilitaryList();
                    flagC = 5;
                } else if (r == 1) {
                    flagC = 6;
                }
                return -1;
            }
            return -1;
        } else if (cursor == 4) {
            return handleChooseHouse();
        } else if (cursor == 5) {
            int r;
            if ((r = handleInput()) == 0) {
                return 0;
            }
            if (r == 1) {
                // mainMenuFlag decides which view leaving the item list returns to: 0 goes to
                // house choice (view 4), otherwise to the check panel (view 3).
                if (mainMenuFlag == 0) {
                    cursor = 4;
                    openBuildHouse();
                    GameScreen.skipFrame = true;
                } else {
                    cursor = 3;
                    layoutBuildPanel();
                }
            }
            return -1;
        } else if (cursor == 6) {
            String key = "cancelbuild";
            if (WindowRegistry.isKeyPressed(0x20000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(key, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(0x40000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
                WindowRegistry.clearInput();
            }
            String action;
            // In the cancel menu, row 0 sends the cancel request and closes the screen, and row 1
            // only closes it.
            if ((action = MenuManager.pollSelection(key, 3)).endsWith("2")) {
                byte selected = MenuManager.getSelected(key);
                MenuManager.removeMenu(key, true);
                if (selected == 0) {
                    TipPanel.showInfoDialog(LocaleStrings
                                    .localize(825, "di_联网取消操作",
                                                    null));
                    sendFiefMove(2, playerId,
                                    GameStateLoader.getRowKind(cityId,
                                                    selectedIndex2),
                                    GameStateLoader.getRowState(cityId,
                                                    selectedIndex2));
                    return 0;
                }
                if (selected == 1) {
                    return 0;
                }
            }
            return -1;
        } else if (cursor == 20) {
            int r;
            if ((r = TipPanel.checkTipResult()) == 0) {
                // Group 9 must exist, be non-empty, and have a stored count above 0 for its first
                // id. Otherwise the item list (view 5) opens instead.
                short[] groups = ItemDatabase.getGroupData(9);
                if (groups != null && groups.length != 0) {
                    if (RecordDatabase
                                    .sumCountsForId((long) ItemDatabase
                                                    .getGroupData(9)[0]) > 0) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(
                                        736,
                                        "di_联网增加建筑",
                                        null));
                        // 2 * 2307 is 4614, the same code passed to loadItems below.
                        sendFiefItemUse(2 * 2307, playerId,
                                        ItemDatabase.getGroupData(9)[0]);
                        if (mainMenuFlag == 0) {
                            cursor = 4;
                        } else {
                            cursor = 3;
                            layoutBuildPanel();
                        }
                    } else {
                        cursor = 5;
                        loadItems(9, 2307 * 2);
                    }
                } else {
                    cursor = 5;
                    loadItems(9, 2307 * 2);
                }
            } else if (r == 1) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the fief build screen; cursor picks the top-level view, then buildTab, checkHouseMode,
     * cursorIndex or flagC pick the sub-panel.
     */
    static void drawBuildPanel2() {
        // The tiled background is only repainted on skip frames, and only for layout 0 or when the
        // state machine is outside state 9.
        if (GameScreen.skipFrame && (GameScreen.getLayoutType() == 0 || GameStateMachine.getState() != 9)) {
            UiDraw.fillTiled(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (cursor == 1) {
            // The popup window is drawn 10 px wider on each side than the menu bounds so the frame
            // clears the buttons.
            TipPanel.drawWindow(4, MenuManager.getBounds("buildPop")[0] - 10, MenuManager.getBounds("buildPop")[1], MenuManager.getBounds("buildPop")[2] + 20, MenuManager.getBounds("buildPop")[3]);
            MenuManager.renderMenu("buildPop", true, true);
        } else if (cursor == 3) {
            // Building types 0 to 2 share the check-house panel; type 3 and types above 3 have
            // their own sub-state flags.
            if (buildTab < 3) {
                if (checkHouseMode == 0) {
                    short[] crops;
                    // Title message per buildTab 0, 1 and 2, so this array must stay in step with
                    // the three resource tabs.
                    GameScreen.showMessageId((crops = new short[]{2777, 2867, 2765})[buildTab]);
                    TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
                    MenuManager.drawMenu("checkhouse", checkFlag == 1);
                    short scrollY = ImageCache.getEntry("buildcheck")[5];
                    int y = TipPanel.contentY + 10;
                    int x = TipPanel.panelX + 10;
                    byte level = GameStateLoader.getRowReset(cityId, selectedIndex2);
                    // Indexed by buildTab, in the same order as the three effect blocks below.
                    String[] names = new String[]{
                            LocaleStrings.localize(750, "di_增铜量", null),
                            LocaleStrings.localize(751, "di_增人限", null),
                            LocaleStrings.localize(752, "di_增粮量", null)
                    };
                    byte buildingType;
                    short spriteId;
                    // The sprite depends on both building type and current level, so its size is
                    // read back rather than fixed.
                    int width = GameScreen2.getTileX(spriteId = TipPanel.pickFrame(GameStateLoader.getUnitTier(buildingType = GameStateLoader.getRowState(cityId, selectedIndex2), level), 0), 0);
                    int height = GameScreen2.getTileY(spriteId, 0);
                    GameScreen2.drawImage(spriteId, x, y, 0);
                    // Name followed by the level number and level suffix, drawn to the right of
                    // the icon with 5 px gap.
                    UiDraw.drawText(new StringBuffer().append(GameStateLoader.getUnitName(buildingType)).append(level).append(LocaleStrings.localize(1586, "di_级", null)).toString(), x + width + 5, y, 0, 16383799);
                    // Drawn on the icon's bottom line: height minus one text line.
                    UiDraw.drawText(names[buildTab], x + width + 5, y + height - lineHeight, 0, 13421772);
                    y += height + 5;
                    TipPanel.drawTextPanel(x - 3, y - 3, 10, panelWidth - 4, "", false);
                    ImageCache.drawEntry("buildcheck", x + panelWidth - 13, y, listHeight);
                    Object unused = null;
                    // The clip is saved so it can be restored after the scrolling list; every path
                    // through this block must reach the restore below.
                    int[] clip = UiDraw.getClip();
                    UiDraw.setClip(x, y, panelWidth - 10, listHeight);
                    // the description scrolls inside the clipped list area
                    int textTop = y - scrollY;
                    UiDraw.setColor(3328089);
                    // The wrapped text returns its bottom y, which becomes the start of the effect
                    // lines so they follow the description.
                    y = UiDraw.getWrappedTextBottom(GameStateLoader.getUnitTitle(buildingType), x, textTop, x, y, panelWidth - 15, panelHeight - 20 - height);
                    if (buildTab == 0) {
                        UiDraw.drawText(LocaleStrings.localize(753, "di_建筑效果", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1919, "di_标题铜钱", null)).append("+").append(GameStateLoader.getUnitEffect8(buildTab, level)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(754, "di_封地产钱", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(GameStateLoader.getIntAt(cityId)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(2198, "di_总产钱", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(PlayerInfo.getRateA()).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                    } else if (buildTab == 1) {
                        UiDraw.drawText(LocaleStrings.localize(753, "di_建筑效果", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(2158, "di_人口上限", null)).append("+").append(GameStateLoader.getUnitEffect10(buildTab, level)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(755, "di_人口占用", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(PlayerInfo.getTickB()).append("/").append(PlayerInfo.getTickC()).toString(), x, y, 0, 3328089);
                    } else if (buildTab == 2) {
                        UiDraw.drawText(LocaleStrings.localize(753, "di_建筑效果", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(613, "di_产量", null)).append(GameStateLoader.getUnitEffect9(buildTab, level)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(LocaleStrings.localize(756, "di_封地产粮", null), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(GameStateLoader.getCountAt(cityId)).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("【").append(LocaleStrings.localize(1786, "di_标题总产粮", null)).append("】").toString(), x, y, 0, 3328089);
                        y += lineHeight;
                        UiDraw.drawText(new StringBuffer().append("").append(PlayerInfo.getRateB()).append("/").append(LocaleStrings.localize(614, "di_小时", null)).toString(), x, y, 0, 3328089);
                    }

                    // Restores the clip saved before the list; without it later panels would be
                    // cut to the list area.
                    UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
                } else if (checkHouseMode == 1) {
                    drawBuildPanel();
                } else if (checkHouseMode == 2) {
                    showRemoveDialog();
                } else if (checkHouseMode == 3) {
                    showRemoveHelp();
                } else if (checkHouseMode == 4) {
                    draw3();
                }
            } else if (buildTab == 3) {
                if (cursorIndex == 0) {
                    drawBuildingPanel();
                } else if (cursorIndex == 1) {
                    drawBuildPanel();
                } else if (cursorIndex == 2) {
                    showRemoveDialog();
                } else if (cursorIndex == 3) {
                    showRemoveHelp();
                } else if (cursorIndex == 4) {
                    draw3();
                } else if (cursorIndex == 5) {
                    drawSchoolPanel();
                } else if (cursorIndex == 6) {
                    TipPanel.drawTip();
                } else if (cursorIndex == 7) {
                    TipPanel.drawTip();
                } else if (cursorIndex == 8) {
                    TipPanel.drawTip();
                }
            } else if (flagC == 0) {
                drawMilitary();
            } else if (flagC == 5) {
                drawRecruiting();
            } else if (flagC == 1) {
                drawBuildPanel();
            } else if (flagC == 2) {
                showRemoveDialog();
            } else if (flagC == 3) {
                showRemoveHelp();
            } else if (flagC == 4) {
                draw3();
            } else if (flagC == 6) {
                updateWaitDialog();
            } else if (flagC == 7) {
                drawSoldierDetail();
            } else if (flagC == 8) {
                TipPanel.drawTip();
            } else if (flagC == 9) {
                TipPanel.drawTip();
            }
        } else {
            // The house detail view returns early; it draws its own clip and menu.
            if (cursor == 4) {
                drawHouseDetail();
                return;
            }

            if (cursor == 5) {
                draw3();
            } else if (cursor == 6) {
                GameScreen.showMessageId((short) 2738);
                String[] messages = new String[]{
                        LocaleStrings.localize(2229, "di_取消升级建筑", null),
                        LocaleStrings.localize(2154, "di_取消拆除", null)
                };
                TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
                UiDraw.setColor(5242587);
                // cancelStep picks the message, so it must stay 0 or 1.
                UiDraw.getWrappedTextBottom(messages[cancelStep], TipPanel.panelX + 10, TipPanel.contentY + 10, TipPanel.panelX + 10, TipPanel.contentY + 5, panelWidth - 20, panelHeight);
                MenuManager.drawMenu("cancelbuild", true);
            } else if (cursor == 20) {
                TipPanel.drawTip();
            }
        }
    }

    /**
     * Chooses the popup actions from the slot's build status: 0 builds, 1 upgrades or only checks
     * once at max level, 2 and 3 speed up or cancel.
     */
    private static void layoutBuildPop() {
        int status;
        if ((status = GameStateLoader.getRowStage(cityId, selectedIndex2)) == 0) {
            actionType = 1;
        } else if (status == 1) {
            // At or above the player's max level for this type, only the check option is offered
            // (action 11).
            if (GameStateLoader.getRowReset(cityId, selectedIndex2) < GameStateLoader.getUnitValue(playerId, GameStateLoader.getRowState(cityId, selectedIndex2))) {
                actionType = 0;
            } else {
                actionType = 11;
            }
        } else if (status == 2) {
            actionType = 2;
        } else if (status == 3) {
            actionType = 10;
        }
        int width = buttonWidth2;
        // Sized for four button rows; the two-item variants subtract one row.
        int height = TipPanel.getFrameHeight(7) << 2;
        String menu = "buildPop";
        String[] items = {"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel",
                "buildPop_return", "buildPop_speedremove"};
        short[] icons = {2573, 2545, 2946, 2945, 2937, 2938, 2945};
        short[] pressedIcons = {2573, 2545, 2946, 2945, 2937, 2938, 2945};
        int top = (screenHeight - height) / 2;
        int left = (screenWidth - width) / 2;
        int unusedIndex = 0;
        MenuManager.removeMenu(menu, true);
        // All seven buttons are defined every time so any action set can refer to them by name.
        for (int i = 0; i < icons.length; i++) {
            CommandQueue.addPositionedCommand(items[i], 7, icons[i], pressedIcons[i], "", buttonWidth2);
        }
        // items are only added when the menu was freshly placed
        if (actionType == 0) {
            // Items are only added when placement returns 0; otherwise the existing items are kept
            // and nothing is added twice.
            if (MenuManager.addMenu(menu, left, top, width, height) == 0) {
                MenuManager.addItem(menu, items[0]);
                MenuManager.addItem(menu, items[1]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else if (actionType == 1) {
            if (MenuManager.addMenu(menu, left, top, width, height - TipPanel.getFrameHeight(7)) == 0) {
                MenuManager.addItem(menu, items[2]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else if (actionType == 2) {
            if (MenuManager.addMenu(menu, left, top, width, height) == 0) {
                MenuManager.addItem(menu, items[3]);
                MenuManager.addItem(menu, items[4]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else if (actionType == 10) {
            if (MenuManager.addMenu(menu, left, top, width, height) == 0) {
                MenuManager.addItem(menu, items[3]);
                MenuManager.addItem(menu, items[4]);
                MenuManager.addItem(menu, items[5]);
                return;
            }
        } else {
            // Any status outside 0 to 3 leaves actionType at its previous value, and only 11 is
            // handled here.
            if (actionType == 11 && MenuManager.addMenu(menu, left, top, width, height - TipPanel.getFrameHeight(7)) == 0) {
                MenuManager.addItem(menu, items[1]);
                MenuManager.addItem(menu, items[5]);
            }
        }
    }

    /**
     * Builds the tab strip, the two buttons and the scroll area for choosing a new building.
     */
    private static void openBuildHouse() {
        choiceState = 1;
        int contentHeight = TipPanel.footerY;
        int width = TipPanel.panelWidth;
        int titleH = GameScreen2.getTileY(1876, 0);
        padX = 5 * screenWidth / 240;
        // The selected tab is read before clearing so the player's choice survives the rebuild.
        int savedTab = TabStrip.getSelectedIndex("choosehouse");
        TabStrip.removeTab("choosehouse");
        if (TabStrip.addTab("choosehouse", new short[]{(short) TipPanel.panelX, (short) TipPanel.contentY, (short) width, (short) contentHeight})) {
            for (int i = 0; i < barSprites.length; i++) {
                TabStrip.addTabItem("choosehouse", barSprites[i], "");
            }
            if (savedTab >= 0) {
                TabStrip.setSelectedIndex("choosehouse", savedTab);
            }
        }
        // The description panel fills the content area below the tab title and above the button
        // row, with 15 px spare.
        panelHeight = contentHeight - titleH - buttonHeight - 15;
        panelWidth = width - 10;
        String menu = "buildHouse";
        MenuManager.removeMenu("buildHouse", true);
        CommandQueue.addPositionedCommand("buildHouse_create", 8, 2563, 2563, "", buttonWidth);
        CommandQueue.addPositionedCommand("buildHouse_return", 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only once; a later call keeps their positions.
        if (MenuManager.addGroup(menu) == 0) {
            int x = TipPanel.panelX + 5;
            int y = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
            MenuManager.addItemAt(menu, "buildHouse_create", x, y);
            MenuManager.addItemAt(menu, "buildHouse_return", x + panelWidth - buttonWidth, y);
        }
        ImageCache.removeEntry("choosehouse");
        ImageCache.addEntry("choosehouse",
                new short[]{(short) (TipPanel.panelX + 5), (short) (titleH + TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight, 0, 0, (short) panelWidth,
                (short) (12 * lineHeight + 25)});
        // Index 5 of the entry is the scroll position; it starts at the top.
        ImageCache.getEntry("choosehouse")[5] = 0;
    }

    /**
     * Returns 0 when the screen should close (after a build is sent or on return), otherwise -1.
     */
    static int handleChooseHouse() {
        TabStrip.handleKey("choosehouse", 3);
        // Switching tabs resets the scroll to the top and moves focus back to the buttons.
        if (scrollOffset != TabStrip.getSelectedIndex("choosehouse")) {
            ImageCache.getEntry("choosehouse")[5] = 0;
            choiceState = 1;
        }
        // scrollOffset holds the selected tab index, not a pixel offset; it indexes levelSteps.
        scrollOffset = TabStrip.getSelectedIndex("choosehouse");
        // choiceState 0: the description list has focus, 1: the buttons have focus
        int scrollResult;
        // Focus leaves the list when scrolling reports 2, or when the content is shorter than the
        // view so there is nothing to scroll.
        if ((scrollResult = ImageCache.handleDrag("choosehouse", choiceState == 0 ? 3 : 2)) == 2
                || ImageCache.getEntry("choosehouse")[7] < ImageCache.getEntry("choosehouse")[3] && choiceState == 0) {
            choiceState = 1;
            WindowRegistry.presentFrame();
        }
        // Pressing key 1 on the first button hands focus to the description list.
        if (MenuManager.getSelected("buildHouse") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && choiceState == 1) {
            choiceState = 0;
            WindowRegistry.presentFrame();
        }
        // These two keys jump straight to the first or last button.
        if (WindowRegistry.isKeyPressed(131072)) {
            choiceState = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("buildHouse", 0);
            WindowRegistry.presentFrame();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            choiceState = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("buildHouse", MenuManager.countItems("buildHouse") - 1);
            WindowRegistry.presentFrame();
        }
        String result;
        // Only a result ending in "2" counts as an activated button.
        if ((result = MenuManager.pollSelection("buildHouse", choiceState == 1 ? 3 : 2)).endsWith("2")) {
            byte selected;
            if ((selected = MenuManager.getSelected("buildHouse")) == 0) {
                int unusedIndex = 0;
                isUpgradeAction = 0;
                // The check returns "yes" when the building may be built; any other text is shown
                // as the reason.
                if ((TipPanel.message = describeBuildBlock(levelSteps[scrollOffset], 1)).equals("yes")) {
                    // Build is sent only while the city's build queue has a free slot.
                    if (GameStateLoader.countActiveRows(cityId) < GameStateLoader.getTierAt(cityId)) {
                        sendFiefMove(0, playerId, GameStateLoader.getRowKind(cityId, selectedIndex2), levelSteps[scrollOffset]);
                        TipPanel.setTipMessage(LocaleStrings.localize(737, "di_建造", null));
                        MenuManager.removeMenu("buildHouse", true);
                        ImageCache.removeEntry("choosehouse");
                        if (AppConfig.getOs().equals("j2me")) {
                            MusicPlayer.setTrack(1, 1, "choose.mp3", 1);
                        }
                        return 0;
                    }
                    // A full queue whose first entry is still running only shows a notice;
                    // otherwise the player is asked to spend labour, handled under cursor 20.
                    if (GameStateLoader.getExtraSecs(cityId, 0) > 0L) {
                        TipPanel.showSureDialog(LocaleStrings.localize(738, "di_提示5个队列", null));
                    } else {
                        mainMenuFlag = 0;
                        Object unused = null;
                        String prompt = LocaleStrings.localize(2101, "di_使用徭役", null);
                        cursor = 20;
                        TipPanel.showDialog(prompt, 0);
                    }
                } else {
                    TipPanel.showSureDialog(TipPanel.message);
                }
            } else if (selected == 1) {
                MenuManager.removeMenu("buildHouse", true);
                ImageCache.removeEntry("choosehouse");
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the chosen building's description, outputs and build costs inside a scrolling clipped
     * area.
     */
    private static void drawHouseDetail() {
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2563, false);
        TipPanel.drawWindow(6, TipPanel.panelX + 3, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth - 3, titleHeight + 5);
        TabStrip.paintTab("choosehouse");
        int y = GameScreen2.getTileY(1876, 0) + TipPanel.contentY + 5;
        TipPanel.drawWindow(5, TipPanel.panelX + 5, y, panelWidth, panelHeight);
        ImageCache.drawEntry("choosehouse", TipPanel.panelX + panelWidth - 5, y + 5, panelHeight - 10);
        MenuManager.drawMenu("buildHouse", choiceState == 1);
        short scrollY = ImageCache.getEntry("choosehouse")[5];
        int x = TipPanel.panelX + 15;
        Object unused = null;
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y + 5, panelWidth - 25, panelHeight - 10);
        // Content moves up by the scroll position, so the clip hides what scrolls out.
        y += 5 - scrollY;
        y += 5;
        short key;
        GameScreen2.drawImage(key = TipPanel.pickFrame(GameStateLoader.getUnitTier(levelSteps[scrollOffset], 1), 0), x, y, 0);
        UiDraw.setColor(GameScreen.palette[2]);
        int textBottom = 0;
        short buildingType = levelSteps[scrollOffset];
        textBottom = UiDraw.getWrappedTextBottom(GameStateLoader.getUnitTitle(buildingType), x + padX + GameScreen2.getTileX(key, 0), y, x + GameScreen2.getTileX(key, 0), GameScreen2.getTileY(1876, 0) + TipPanel.contentY + 5, TipPanel.panelX + TipPanel.panelWidth - 2 * padX - (x + GameScreen2.getTileX(key, 0) + padX), 5 * UiDraw.getFontHeight());
        int d = y + GameScreen2.getTileY(key, 0);
        // The cost block starts below whichever is lower, the icon or the wrapped text.
        if (textBottom > d && textBottom > 0) {
            d = textBottom;
        }

        d += 10;
        TipPanel.drawTextPanel(x, d, 10, panelWidth - 15, "", false);
        d += 10;
        GameScreen2.drawImage(2485, x, d, 0);
        d = d + (padY + GameScreen2.getTileY(2485, 0));
        String[] labels = new String[]{
                LocaleStrings.localize(739, "di_需要粮食", null),
                LocaleStrings.localize(740, "di_需要铜钱", null),
                LocaleStrings.localize(741, "di_前提建筑", null),
                LocaleStrings.localize(742, "di_建造时间", null)
        };
        String requirement = LocaleStrings.localize(2043, "di_标题无", null);
        if (GameStateLoader.getUnitEffect(buildingType, 1) != -1) {
            requirement = GameStateLoader.getUnitName(GameStateLoader.getUnitEffect(buildingType, 1));
        }

        String[] values = new String[]{
                GameStateLoader.getUnitEffect6(buildingType, 1) + "",
                GameStateLoader.getUnitEffect5(buildingType, 1) + "",
                GameStateLoader.getUnitEffect2(buildingType, 1) + LocaleStrings.localize(1586, "di_级", null) + requirement,
                TipPanel.formatTime((long) GameStateLoader.getUnitEffect7(buildingType, 1))
        };
        int rows = 0;
        int anchor = 0;
        if (GameStateLoader.getUnitEffect9(buildingType, 1) > 0) {
            UiDraw.setColor(8321219);
            UiDraw.drawText(LocaleStrings.localize(743, "di_粮食产量", null), x, d, anchor);
            UiDraw.setColor(16383799);
            // The value column is aligned by the width of a fixed four-character label, not the
            // localised one.
            UiDraw.drawText(new StringBuffer().append(GameStateLoader.getUnitEffect9(buildingType, 1)).append("").toString(), x + UiDraw.stringWidth("\u7cae\u98df\u4ea7\u91cf") + padX + 15, d, anchor);
            rows++;
        }

        if (GameStateLoader.getUnitEffect8(buildingType, 1) > 0) {
            UiDraw.setColor(8321219);
            UiDraw.drawText(LocaleStrings.localize(744, "di_铜钱产量", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            UiDraw.setColor(16383799);
            UiDraw.drawText(new StringBuffer().append(GameStateLoader.getUnitEffect8(buildingType, 1)).append("").toString(), x + UiDraw.stringWidth("\u94dc\u94b1\u4ea7\u91cf") + padX + 15, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        }

        if (GameStateLoader.getUnitEffect10(buildingType, 1) > 0) {
            UiDraw.setColor(8321219);
            UiDraw.drawText(LocaleStrings.localize(729, "di_人口加成", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            UiDraw.setColor(16383799);
            UiDraw.drawText(new StringBuffer().append(GameStateLoader.getUnitEffect10(buildingType, 1)).append("").toString(), x + UiDraw.stringWidth("\u94dc\u94b1\u4ea7\u91cf") + padX + 15, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        }

        UiDraw.setColor(8321219);
        // Tabs 2 to 6 each add one capability line; tabs 0 and 1 add none.
        if (scrollOffset == 2) {
            UiDraw.drawText(LocaleStrings.localize(745, "di_提升科技", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        } else if (scrollOffset == 3) {
            UiDraw.drawText(LocaleStrings.localize(746, "di_可招民兵", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            ++rows;
        } else if (scrollOffset == 4) {
            UiDraw.drawText(LocaleStrings.localize(747, "di_可招弓兵", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            ++rows;
        } else if (scrollOffset == 5) {
            UiDraw.drawText(LocaleStrings.localize(748, "di_可招弩车", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            ++rows;
        } else if (scrollOffset == 6) {
            UiDraw.drawText(LocaleStrings.localize(749, "di_可招轻骑", null), x, d + rows * UiDraw.getFontHeight(), anchor);
            rows++;
        }

        UiDraw.setColor(8321219);
        GameScreen2.drawImage(2484, x, d + rows * UiDraw.getFontHeight() + 5, 0);
        // Costs start below the outputs block: divider height plus 10 px plus one line per output
        // row drawn.
        d = d + (10 + GameScreen2.getTileY(2485, 0) + rows * UiDraw.getFontHeight());

        int i;
        for (i = 0; i < labels.length; ++i) {
            UiDraw.drawText(labels[i], x, d + i * UiDraw.getFontHeight(), anchor);
        }

        UiDraw.setColor(16383799);

        for (i = 0; i < labels.length; ++i) {
            UiDraw.drawText(values[i], x + UiDraw.stringWidth("\u94dc\u94b1\u4ea7\u91cf") + 5 + 15, d + i * UiDraw.getFontHeight(), anchor);
        }

        // Restores the clip saved at the start.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Loads data for the selected slot's building type and resets the sub-panel to its first view.
     */
    private static void refreshPanel() {
        if ((buildTab = GameStateLoader.getRowState(cityId, selectedIndex2)) < 3) {
            resetSelection();
            checkHouseMode = 0;
        } else if (buildTab > 3) {
            refreshMilitaryList();
        } else if (buildTab == 3) {
            loadSoldierData();
            cursorIndex = 0;
        }
    }

    private static void resetSelection() {
        checkFlag = 1;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        int left = TipPanel.panelX + 5;
        int top = TipPanel.contentY + TipPanel.footerY - buttonHeight - 5;
        short frameId;
        int frameHeight = GameScreen2.getTileY(
                frameId = TipPanel.pickFrame(GameStateLoader.getUnitTier(buildTab, 1), 0), 0);
        listHeight = panelHeight - frameHeight - 15;
        String menuName = "checkhouse";
        String[] buttonKeys = {"checkhouse_intoFiefinfo", "checkhouse_level", "checkhouse_remove",
                "checkhouse_return"};
        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand("checkhouse_intoFiefinfo", 8, 2871, 2871, "管理封地", buttonWidth2);
        CommandQueue.addPositionedCommand("checkhouse_level", 8, 2573, 2573, "", buttonWidth);
        CommandQueue.addPositionedCommand("checkhouse_remove", 8, 2552, 2552, "", buttonWidth);
        CommandQueue.addPositionedCommand("checkhouse_return", 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup("checkhouse") == 0) {
            if (GameStateLoader.getRowReset(cityId, selectedIndex2) < GameStateLoader
                    .getUnitValue(playerId, GameStateLoader.getRowState(cityId, selectedIndex2))) {
                MenuManager.addItemAt(menuName, "checkhouse_level", left, top);
            }
            if (buildTab == 0) {
                MenuManager.addItemAt(menuName, "checkhouse_intoFiefinfo", (screenWidth - buttonWidth2) / 2, top);
            } else {
                MenuManager.addItemAt(menuName, "checkhouse_remove", (screenWidth - buttonWidth) / 2, top);
            }
            MenuManager.addItemAt(menuName, "checkhouse_return", left + panelWidth - buttonWidth, top);
        }
        ImageCache.removeEntry("buildcheck");
        ImageCache.addEntry("buildcheck", new short[] { (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 15 + frameHeight), (short) panelWidth, (short) listHeight });
        int glassHeight = TipPanel.measureText(GameStateLoader.getUnitTitle(buildTab), panelWidth - 10);
        ImageCache.setSize("buildcheck", panelWidth, glassHeight + 6 * lineHeight);
        ImageCache.getEntry("buildcheck")[5] = 0;
    }

    private static void refreshMilitaryList() {
        if ((queueStates = GameStateLoader.getRowBytesArray(cityId, selectedIndex2)) != null
                && queueStates.length > 0) {
            layoutRecruiting();
            flagC = 5;
            if (buildTab <= 8 && buildTab >= 4) {
                // For buildTab 4..7 the index is buildTab-4 (0..3); buildTab 8 uses 8-5 = 3, so
                // tabs 7 and 8 share the last entry of the four-element chooseSounds array.
                MusicPlayer.setTrack(1, 1, chooseSounds[buildTab - (buildTab == 8 ? 5 : 4)], 1);
            }
        } else {
            layoutMilitary();
            flagC = 0;
        }
    }

    private static void layoutRecruiting() {
        short frameId;
        int frameHeight = GameScreen2.getTileY(frameId = TipPanel.pickFrame(
                GameStateLoader.getUnitTier(GameStateLoader.getRowState(cityId, selectedIndex2), 1), 0), 0);
        int barHeight = GameScreen2.getTileY(2500, 0);
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = frameHeight + 10;
        listHeight = TipPanel.footerY - 2 * panelHeight - barHeight - lineHeight - 15 - buttonHeight;
        String menuName = "recruiting";
        String[] buttonKeys = {"recruiting_speed", "recruiting_cancel", "recruiting_recruit",
                "recruiting_return"};
        int x = TipPanel.panelX + panelWidth - buttonWidth;
        int y = TipPanel.contentY + 10 + panelHeight + barHeight;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand(buttonKeys[0], 8, 2585, 2585, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttonKeys[1], 8, 2569, 2569, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttonKeys[2], 8, 2589, 2589, "", buttonWidth);
        CommandQueue.addPositionedCommand(buttonKeys[3], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.addGroup(menuName) == 0) {
            MenuManager.addItemAt(menuName, buttonKeys[0], x, y);
            MenuManager.addItemAt(menuName, buttonKeys[1], x, y + buttonHeight + 5);
            MenuManager.addItemAt(menuName, buttonKeys[2], TipPanel.panelX + 5, bottomY);
            MenuManager.addItemAt(menuName, buttonKeys[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth,
                    bottomY);
        }
        queueStates = GameStateLoader.getRowBytesArray(cityId, selectedIndex2);
        // -1 means no entry is in production; drawing and the speed/cancel actions test
        // soundVolume >= 0 before indexing the row arrays with it.
        soundVolume = -1;
        int queueY = TipPanel.contentY + 5 + 2 * panelHeight + barHeight + lineHeight;
        ListManager.removeList("soldierque");
        if (ListManager.addList("soldierque",
                new short[] { (short) (TipPanel.panelX + 5), (short) queueY, (short) panelWidth,
                        (short) listHeight }) == 0
                && queueStates != null) {
            for (int index = 0; index < queueStates.length; index++) {
                if (queueStates[index] == 1) {
                    ListManager.setItemSize("soldierque", 22);
                } else if (queueStates[index] == 0 || queueStates[index] == 3) {
                    soundVolume = index;
                }
            }
        }
        recruitState = 1;
    }

    private static int updateRecruiting() {
        queueStates = GameStateLoader.getRowBytesArray(cityId, selectedIndex2);
        int busyCount = 0;
        int queueCount = ListManager.getItemCount("soldierque");
        soundVolume = -1;
        if (queueStates != null) {
            for (int index = 0; index < queueStates.length; index++) {
                if (queueStates[index] == 1) {
                    busyCount++;
                } else if (queueStates[index] == 0 || queueStates[index] == 3) {
                    soundVolume = index;
                }
            }
            // The list is rebuilt only when the count of waiting (state 1) entries changes, so an
            // unchanged queue keeps its scroll and selection.
            if (busyCount != queueCount) {
                ListManager.removeItems("soldierque");
                for (int index = 0; index < busyCount; index++) {
                    ListManager.setItemSize("soldierque", 22);
                }
            }
            // From here queueCount is the live waiting count, not the list's item count read
            // earlier.
            queueCount = busyCount;
        } else {
            layoutMilitary();
            flagC = 0;
        }
        int actionState = TipPanel.getActionState();
        int redo = 0;
        if (actionState == 0) {
            // Key mask 0x40000 returns focus from the queue list to the menu, selecting the last
            // occupied menu slot.
            if (WindowRegistry.isKeyPressed(0x40000)) {
                recruitState = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected("recruiting", MenuManager.firstFreeSlot("recruiting") - 1);
                WindowRegistry.clearInput();
            }
            byte stage = MenuManager.getSelected("recruiting");
            // recruitState 1 means the button menu has focus, 0 means the queue list has focus.
            // Moving down from button 1 or up from button 2 hands focus to the list, only when the
            // list has entries.
            if (queueCount != 0 && recruitState == 1) {
                if (stage == 1 && (WindowRegistry.isKeyPressed(2) || WindowRegistry.isKeyHeld(2))) {
                    recruitState = 0;
                    WindowRegistry.clearInput();
                } else if (stage == 2 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                    recruitState = 0;
                    WindowRegistry.clearInput();
                }
            }
            String menuState;
            if ((menuState = MenuManager.pollSelection("recruiting", recruitState == 1 ? 3 : 2))
                    .endsWith("2")) {
                redo = 1;
            } else if (menuState.endsWith("1")) {
                recruitState = 1;
                return -1;
            }
            int handleResult = ListManager.handleInput("soldierque", recruitState == 0 ? 3 : 2);
            // The list cannot keep focus when it is empty.
            if (recruitState == 0 && queueCount <= 0) {
                recruitState = 1;
            } else if (handleResult >= 10000) {
                redo = 1;
            } else if (handleResult <= -100) {
                recruitState = 0;
            } else if (handleResult == -1) {
                recruitState = 1;
                MenuManager.setSelected("recruiting", 1);
                WindowRegistry.clearInput();
            } else if (handleResult == queueCount && queueCount > 0) {
                recruitState = 1;
                MenuManager.setSelected("recruiting", 2);
                WindowRegistry.clearInput();
            }
        }
        // actionState 2 or a confirm from menu or list runs the selected action.
        if (actionState == 2 || redo != 0) {
            // A confirm while the list has focus asks to cancel a waiting entry; cancelMode 1
            // makes handleRecruitClick resolve it from the list selection.
            if (recruitState == 0) {
                showMessage(LocaleStrings.localize(758, "di_提示等待招募", null), 1);
                flagC = 8;
            } else if (recruitState == 1) {
                byte stage;
                if ((stage = MenuManager.getSelected("recruiting")) == 0) {
                    // State 3 on the producing entry means the population limit is reached, so
                    // speeding up is refused.
                    if (soundVolume >= 0
                            && GameStateLoader.getRowBytesArray(cityId, selectedIndex2)[soundVolume] == 3) {
                        TipPanel.showSureDialog(LocaleStrings.localize(759, "di_提示人口已满", null));
                    } else if (soundVolume >= 0) {
                        loadItems(6, 4672);
                        flagC = 4;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(760, "di_提示正招兵种", null));
                    }
                } else if (stage == 1) {
                    if (soundVolume >= 0) {
                        // cancelMode 0 cancels the entry in production at index soundVolume.
                        showMessage(LocaleStrings.localize(761, "di_提示取消招募", null), 0);
                        flagC = 8;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(760, "di_提示正招兵种", null));
                    }
                } else if (stage == 2) {
                    layoutMilitary();
                    flagC = 0;
                } else if (stage == 3) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static void drawRecruiting() {
        short[] titleIds;
        // titleIds is indexed by buildTab-4, so this screen assumes buildTab is 4..8; tabs 7 and 8
        // both map to title 2779.
        GameScreen.showMessageId((titleIds = new short[] { 2781, 2778, 2780, 2779, 2779 })[buildTab - 4]);
        int left = TipPanel.panelX + 10;
        int top = TipPanel.contentY + 5;
        int gapA = 0;
        int gapB = 0;
        // Splits the panel height into three equal gaps around two text lines, e.g. panelHeight 60
        // and lineHeight 12 give gap 12.
        int gap = (panelHeight - 2 * lineHeight) / 3;
        int barHeight = GameScreen2.getTileY(2500, 0);
        int iconWidth = GameScreen2.getTileX(1989, 0);
        int iconHeight = GameScreen2.getTileY(1989, 0);
        TipPanel.drawWindow(5, left - 5, top, panelWidth, panelHeight);
        int colorCode = ItemStore.getColor(0);
        GameScreen2.drawImage(TipPanel.pickFrame(
                GameStateLoader.getUnitTier(buildTab, GameStateLoader.getRowReset(cityId, selectedIndex2)), 0),
                left, top + 2, 0);
        UiDraw.drawText(GameStateLoader.getUnitName(buildTab),
                left + GameScreen2.getTileX(colorCode, 0) + padX, top, 0, 16383799);
        UiDraw.drawText(new StringBuffer()
                .append(GameStateLoader.getRowReset(cityId, selectedIndex2))
                .append(LocaleStrings.localize(1586, "di_级", null)).toString(),
                left + GameScreen2.getTileX(colorCode, 0) + 2 * padX + UiDraw.stringWidth(
                        GameStateLoader.getUnitName(buildTab)),
                top, 0, 16383799);
        UiDraw.drawText(new StringBuffer()
                .append(LocaleStrings.localize(2227, "di_描述", null))
                .append(LocaleStrings.localize(766, "di_造兵工厂", null)).toString(),
                left + GameScreen2.getTileX(colorCode, 0) + padX, top + 27, 0, 8321219);
        int rowY = top + panelHeight;
        GameScreen2.drawImage(2500, left, rowY, 0);
        int afterBar = rowY + barHeight;
        TipPanel.drawWindow(5, left - 5, afterBar, panelWidth, panelHeight);
        if (soundVolume >= 0) {
            short itemType = GameStateLoader.getRowShortsArray(cityId, selectedIndex2)[soundVolume];
            int itemCount = GameStateLoader.getRowIntsArray(cityId, selectedIndex2)[soundVolume];
            int itemMax = GameStateLoader.getRowInts3Array(cityId, selectedIndex2)[soundVolume];
            // Shows remaining over total, e.g. itemMax 10 and itemCount 3 read as 7/10.
            UiDraw.drawText(new StringBuffer().append(DataTable.getName(itemType)).append(":")
                    .append(itemMax - itemCount).append("/").append(itemMax).toString(),
                    left, afterBar + gap, 0, 6280918);
            byte stateByte;
            String stateText;
            UiDraw.drawText(stateText = (stateByte = GameStateLoader
                    .getRowBytesArray(cityId, selectedIndex2)[soundVolume]) == 3
                            ? LocaleStrings.localize(762, "di_提示人口达到", null)
                            : new StringBuffer()
                                    .append(LocaleStrings.localize(1805, "di_标题剩余时间", null))
                                    .append(TipPanel.formatTime((long) (GameStateLoader
                                            .getRowInts4Array(cityId, selectedIndex2)[soundVolume] / 1000)))
                                    .toString(),
                    left, afterBar + gap * 2 + lineHeight, 0, 6280918);
        }
        int waitY = afterBar + panelHeight;
        UiDraw.drawText(LocaleStrings.localize(763, "di_等待招募", null), left, waitY, 0, 16383799);
        int lastIndex = 0;
        // Shows length-1 as the waiting count, clamped to 0 for an empty array.
        if (queueStates != null && (lastIndex = queueStates.length - 1) < 0) {
            lastIndex = 0;
        }
        int waitTextWidth = UiDraw.stringWidth(LocaleStrings.localize(763, "di_等待招募", null));
        int numWidth = TipPanel.drawNumber(1, lastIndex, -1, left + waitTextWidth, waitY + 3, true);
        int plusWidth = TipPanel.drawDigit(11, 1, left + waitTextWidth + numWidth, waitY + 3);
        // Capacity shown is the level's effect value minus one, matching the length-1 count shown
        // before it.
        TipPanel.drawNumber(1,
                GameStateLoader.getUnitEffect11(
                        buildTab, GameStateLoader.getRowReset(cityId, selectedIndex2)) - 1,
                -1, left + waitTextWidth + numWidth + plusWidth, waitY + 3, true);
        int queueTop = waitY + lineHeight;
        TipPanel.drawWindow(5, left - 5, queueTop, panelWidth, listHeight);
        if (queueStates != null) {
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(left, queueTop - 3, panelWidth, listHeight);
            ListManager.drawList("soldierque", left + panelWidth - 5, queueTop, listHeight);
            short scroll = ListManager.getList("soldierque")[4];
            int shown = 0;
            // shown counts only state-1 rows so it matches list item indices; row indexes the full
            // row arrays. Rows scrolled fully out of the 25-pixel band or past listHeight are
            // skipped but shown still advances only for drawn rows.
            for (int row = 0; row < queueStates.length; row++) {
                int offset;
                if (queueStates[row] == 1
                        && (offset = ListManager.getItemOffset("soldierque", shown)) - scroll < listHeight
                        && offset - scroll + 25 > 0) {
                    TipPanel.drawTextPanel(left, queueTop + 25 - scroll + offset, 10, panelWidth - 10, "", false);
                    if (shown == ListManager.getSelected("soldierque") && recruitState == 0) {
                        TipPanel.drawWindow(3, left, queueTop - scroll + offset, panelWidth - 10, 30);
                    }
                    short unitTypeId = GameStateLoader.getRowShortsArray(cityId, selectedIndex2)[row];
                    int unitCount = GameStateLoader.getRowIntsArray(cityId, selectedIndex2)[row];
                    UiDraw.drawText(new StringBuffer().append(DataTable.getName(unitTypeId)).append("  ")
                            .append(unitCount).toString(), left + 8, queueTop + 5 - scroll + offset, 0, 3328089);
                    int unitSeconds;
                    String timeText;
                    UiDraw.drawText(timeText = TipPanel
                            .formatTime((long) (unitSeconds = GameStateLoader.getRowInts4Array(cityId, selectedIndex2)[row]
                                    / 1000)),
                            left + panelWidth - UiDraw.stringWidth(timeText) - 15, queueTop + 5 - scroll + offset, 0,
                            13421772);
                    GameScreen2.drawImage(1989,
                            left + panelWidth - UiDraw.stringWidth(timeText) - iconWidth - 20,
                            queueTop + 5 - scroll + offset + (lineHeight - iconHeight) / 2, 0);
                    shown++;
                }
            }
            // Restores the clip saved before drawing the list so later drawing is not clipped.
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        MenuManager.renderMenu("recruiting", recruitState == 1, false);
    }

    private static void showMessage(String message, int mode) {
        TipPanel.showDialog(message, 0);
        cancelMode = (byte) mode;
    }

    private static void handleRecruitClick() {
        int clicked;
        // Result 0 is the confirm button of the dialog opened by showMessage; 1 dismisses it. Both
        // return to the recruiting state 5.
        if ((clicked = TipPanel.checkTipResult()) == 0) {
            if (cancelMode == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(764, "di_联网取消招募", null));
                sendRecruitCancel(playerId,
                        GameStateLoader.getRowTime(cityId, selectedIndex2),
                        GameStateLoader.getRowIdsArray(cityId, selectedIndex2)[soundVolume]);
            } else {
                int count = 0;
                int pickedIndex = -1;
                if (queueStates != null) {
                    // Maps the list selection back to a queue index by counting only state-1
                    // entries.
                    for (int index = 0; index < queueStates.length; index++) {
                        if (queueStates[index] == 1) {
                            if (ListManager.getSelected("soldierque") == count) {
                                pickedIndex = index;
                                break;
                            }
                            count++;
                        }
                    }
                }
                // With no matching entry the user is told to pick one and the view is rebuilt from
                // fresh data.
                if (pickedIndex >= 0 && GameStateLoader.getRowIdsArray(cityId, selectedIndex2) != null) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(764, "di_联网取消招募", null));
                    sendRecruitCancel(playerId,
                            GameStateLoader.getRowTime(cityId, selectedIndex2),
                            GameStateLoader.getRowIdsArray(cityId, selectedIndex2)[pickedIndex]);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(765, "di_提示指定兵种", null));
                    refreshMilitaryList();
                }
            }
            flagC = 5;
            return;
        }
        if (clicked == 1) {
            flagC = 5;
        }
    }

    private static void layoutMilitary() {
        byte rowState;
        short frameId;
        // Falls back to the tier for level 0 when the current level has no frame (pickFrame
        // returns negative).
        if ((frameId = TipPanel.pickFrame(GameStateLoader.getUnitTier(
                rowState = GameStateLoader.getRowState(cityId, selectedIndex2),
                GameStateLoader.getRowReset(cityId, selectedIndex2)), 0)) < 0) {
            frameId = TipPanel.pickFrame(GameStateLoader.getUnitTier(rowState, 0), 0);
        }
        GameScreen2.getTileY(frameId, 0);
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = 2 * buttonHeight + 15;
        listHeight = TipPanel.footerY - panelHeight - 20 - lineHeight - buttonHeight;
        int x = TipPanel.panelX + panelWidth - buttonWidth;
        int y = TipPanel.contentY + 10;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        recruitRect = new short[] { (short) x, (short) y, (short) buttonWidth, (short) buttonHeight };
        dismissRect = new short[] { (short) x, (short) (y + buttonHeight + 5), (short) buttonWidth,
                (short) buttonHeight };
        returnRect = new short[] { (short) x, (short) bottomY, (short) buttonWidth, (short) buttonHeight };
        audioBuffer = DataTable.getIdsByType(GameStateLoader.getRowState(cityId, selectedIndex2));
        String menuName = "militay";
        ListManager.removeList("militay");
        if (ListManager.addList(menuName, new short[] { (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 10 + lineHeight + panelHeight), (short) (TipPanel.panelWidth - 15),
                (short) listHeight }) == 0) {
            // One 55-pixel row per unit id of this building type.
            for (int index = 0; index < audioBuffer.length; index++) {
                ListManager.setItemSize(menuName, 55);
            }
        }
        // flagE selects the highlighted control: 0 recruit, 1 dismiss, 2 the list, 3 return.
        flagE = 0;
    }

    private static void drawMilitary() {
        short[] titleIds;
        // Same title table as the recruiting view; buildTab outside 4..8 would index past the five
        // entries.
        GameScreen.showMessageId((titleIds = new short[] { 2781, 2778, 2780, 2779, 2779 })[buildTab - 4]);
        int left = TipPanel.panelX + 5;
        int top = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
        byte cityLevel = GameStateLoader.getRowReset(cityId, selectedIndex2);
        byte rowState;
        short iconId;
        int iconHeight = GameScreen2.getTileY(
                iconId = TipPanel.pickFrame(
                        GameStateLoader.getUnitTier(
                                rowState = GameStateLoader.getRowState(cityId, selectedIndex2), cityLevel),
                        0),
                0);
        int iconWidth = GameScreen2.getTileX(iconId, 0);
        GameScreen2.drawImage(iconId, left + 5, top + (panelHeight - iconHeight) / 2, 0);
        TipPanel.drawOutlinedText(new StringBuffer()
                .append(GameStateLoader.getUnitName(buildTab)).append("(")
                .append(LocaleStrings.localize(32, "res_将领等级",
                        new String[][] { { "等级", new StringBuffer().append(cityLevel).append("").toString() } }))
                .append(")").toString(), left + iconWidth + 10,
                top + (panelHeight - 2 * GameScreen.fontHeight) / 2, 16383799, 0, 0);
        TipPanel.drawOutlinedText(LocaleStrings.localize(766, "di_造兵工厂", null), left + iconWidth + 10,
                top + (panelHeight - 2 * GameScreen.fontHeight) / 2 + lineHeight,
                6280918, 0, 0);
        int rowY = top + (panelHeight + 5);
        GameScreen2.drawImage(2477, left, rowY - 3, 0);
        TipPanel.drawTextPanel(left, rowY + GameScreen2.getTileY(2477, 0) - 2, 10, panelWidth, "", false);
        TipPanel.drawIconPanel(recruitRect[0], recruitRect[1], 8, recruitRect[2], 2573, flagE == 0);
        TipPanel.drawIconPanel(dismissRect[0], dismissRect[1], 8, dismissRect[2], 2552, flagE == 1);
        TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, flagE == 3);
        String menuName = "militay";
        short listX = ListManager.getList("militay")[0];
        short listY = ListManager.getList(menuName)[1];
        short listW = ListManager.getList(menuName)[2];
        short listH = ListManager.getList(menuName)[3];
        ListManager.drawList(menuName, listX + listW, listY, listH);
        // Row height is the list's total content height divided by its item count, minus 3 for
        // spacing; an empty list would divide by zero here.
        int rowHeight = ListManager.getList(menuName)[5] / ListManager.getItemCount(menuName) - 3;
        short scrollPos = ListManager.getList(menuName)[4];
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(listX, listY - 3, listW, listH);
        for (int row = 0; row < ListManager.getItemCount(menuName); row++) {
            int offset;
            // Draws only rows that overlap the visible list area after scrolling.
            if ((offset = ListManager.getItemOffset(menuName, row)) + rowHeight - scrollPos > 0
                    && offset - scrollPos <= listH) {
                int selectedFlag = ListManager.getSelected(menuName) == row && flagE == 2 ? 1 : 0;
                TipPanel.drawWindow(5, listX, listY + offset - scrollPos, listW, rowHeight);
                if (selectedFlag != 0) {
                    TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollPos, listW + 4, rowHeight + 6);
                }
                int rowTop = listY + offset - scrollPos;
                short unitIconId;
                int unitIconHeight = GameScreen2.getTileY(
                        unitIconId = TipPanel.pickFrame(DataTable.getAttack(audioBuffer[row]), 0), 0);
                int unitIconWidth = GameScreen2.getTileX(unitIconId, 0);
                int quantity = GameStateLoader.findRowInt(cityId, audioBuffer[row]);
                int speedVal = DataTable.getSpeed(audioBuffer[row]);
                int rangeVal = DataTable.getRange(audioBuffer[row]);
                int delayVal = DataTable.getDelay(audioBuffer[row]);
                int weightVal = DataTable.getWeight(audioBuffer[row]);
                int scoreVal = DataTable.getScore(audioBuffer[row]);
                int limitVal = DataTable.getLimit(audioBuffer[row]);
                int maxRarity = DataTable.getMaxRarity(audioBuffer[row]);
                String unitName = DataTable.getName(audioBuffer[row]);
                GameScreen2.drawImage(unitIconId, listX + 5, rowTop + (rowHeight - unitIconHeight) / 2, 0);
                // Units needing a higher level than the building's current one are shown with the
                // required level in red instead of a count.
                if (maxRarity > GameStateLoader.getRowReset(cityId, selectedIndex2)) {
                    UiDraw.drawText(unitName, listX + 10 + unitIconWidth, rowTop,
                            0, GameScreen.palette[2]);
                    UiDraw.drawText(LocaleStrings.localize(767, "re_需要兵营",
                            new String[][] { { "等级", new StringBuffer().append(maxRarity).append("").toString() } }),
                            listX + 10 + unitIconWidth + UiDraw.stringWidth(unitName), rowTop, 0, 16711680);
                } else {
                    UiDraw.drawText(new StringBuffer().append(unitName).append("(")
                            .append(LocaleStrings.localize(349, "di_数量", null)).append(quantity)
                            .append(")").toString(), listX + 10 + unitIconWidth, rowTop,
                            0, 13421772);
                }
                int textX = listX + 10 + unitIconWidth;
                int textY = rowTop + 16;
                int wideW = GameScreen2.getTileX(2007, 0);
                int wideH = GameScreen2.getTileY(2007, 0);
                // Each stat column is an icon followed by space for a four-digit number.
                int sepWidth = UiDraw.stringWidth("1000");
                int yPad = (lineHeight - wideH) / 2;
                GameScreen2.drawImage(2009, textX, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(speedVal).append("").toString(),
                        textX + wideW, textY, 0, 3328089);
                GameScreen2.drawImage(2016, textX + wideW + sepWidth, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(rangeVal).append("").toString(),
                        textX + wideW * 2 + sepWidth, textY, 0, 3328089);
                GameScreen2.drawImage(2007, textX + 2 * (wideW + sepWidth), textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(delayVal).append("").toString(),
                        textX + wideW * 3 + sepWidth * 2, textY, 0, 3328089);
                textY += 16;
                GameScreen2.drawImage(2011, textX, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(weightVal).append("").toString(),
                        textX + wideW, textY, 0, 3328089);
                GameScreen2.drawImage(2015, textX + wideW + sepWidth, textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(scoreVal).append("").toString(),
                        textX + wideW * 2 + sepWidth, textY, 0, 3328089);
                GameScreen2.drawImage(2008, textX + 2 * (wideW + sepWidth), textY + yPad, 0);
                UiDraw.drawText(new StringBuffer().append(limitVal).append("").toString(),
                        textX + wideW * 3 + sepWidth * 2, textY, 0, 3328089);
            }
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void showKingIntro(byte soundIndex, int variant) {
        flagG = soundIndex;
        short frameId;
        int frameHeight = GameScreen2.getTileY(frameId = TipPanel.pickFrame(DataTable.getAttack(soundIndex), 0), 0);
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        listHeight = panelHeight - frameHeight - 15;
        panelWidth = TipPanel.panelWidth - 10;
        int left = TipPanel.panelX + 5;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        String menuName = "kingIntro";
        MenuManager.removeMenu("kingIntro", true);
        CommandQueue.addPositionedCommand("kingIntro_recruit", 8, 2589, 2589, "", buttonWidth);
        CommandQueue.addPositionedCommand("kingIntro_hurry", 8, 2584, 2584, "", buttonWidth);
        CommandQueue.addPositionedCommand("kingIntro_return", 8, 2547, 2547, "", buttonWidth);
        CommandQueue.addPositionedCommand("kingIntro_dismiss", 8, 2586, 2586, "", buttonWidth);
        if (MenuManager.addGroup(menuName) == 0) {
            if (variant == 0) {
                MenuManager.addItemAt(menuName, "kingIntro_recruit", left, bottomY);
                MenuManager.addItemAt(menuName, "kingIntro_hurry", (screenWidth - buttonWidth) / 2, bottomY);
            } else {
                MenuManager.addItemAt(menuName, "kingIntro_dismiss", left, bottomY);
            }
            MenuManager.addItemAt(menuName, "kingIntro_return", left + panelWidth - buttonWidth, bottomY);
        }
        ImageCache.removeEntry("soldierdetail1");
        ImageCache.addEntry("soldierdetail1",
                new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + frameHeight),
                        (short) panelWidth, (short) listHeight });
        int rowGap;
        // Content height is 13 text lines of fixed stats plus the wrapped description height.
        int spacing = (rowGap = 13 * lineHeight)
                + TipPanel.measureText(DataTable.getDescription(flagG), panelWidth - 20);
        ImageCache.setSize("soldierdetail1", panelWidth, spacing);
        detailReady = 1;
    }

    /**
     * Returns -1 while no menu item has been activated, 0 for return or a failed check, 1 for
     * recruit, 2 for hurried recruit and 3 for dismiss. The caller maps these codes to the dialog
     * modes 0, 2 and 1.
     */
    private static int pollRecruitChoice() {
        int scrollResult;
        // Focus moves to the menu (detailReady = 1) once the scroll view reports 2, or once the
        // scroll offset at index 3 reaches the limit at index 7 while the text still has focus.
        // Clearing the keys stops the same press from also acting on the menu in this frame.
        if ((scrollResult = ImageCache.handleDrag("soldierdetail1", detailReady == 0 ? 3 : 2)) == 2 || (ImageCache.getEntry("soldierdetail1")[3] >= ImageCache.getEntry("soldierdetail1")[7] && detailReady == 0)) {
            detailReady = 1;
            WindowRegistry.clearInput();
        }
        // Pressing key 1 on the first menu item hands focus back to the scrolling text. This only
        // happens while the menu holds focus.
        if (MenuManager.getSelected("kingIntro") == 0) {
            if (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) {
                if (detailReady == 1) {
                    detailReady = 0;
                    WindowRegistry.clearInput();
                }
            }
        }
        // These two keys jump straight to the first and last menu item and also move focus to the
        // menu.
        if (WindowRegistry.isKeyPressed(131072)) {
            detailReady = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("kingIntro", 0);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            detailReady = 1;
            TipPanel.markActionTime();
            MenuManager.setSelected("kingIntro", MenuManager.countItems("kingIntro") - 1);
            WindowRegistry.clearInput();
        }
        String selection;
        // The menu signals an activated item by adding the suffix "2" to its key. The suffix is
        // removed before the key is compared.
        if ((selection = MenuManager.pollSelection("kingIntro", detailReady == 1 ? 3 : 2)).endsWith("2")) {
            String key = selection.substring(0, selection.length() - 1);
            MenuManager.removeMenu("kingIntro", true);
            if (key.equals("kingIntro_recruit")) {
                // Recruiting needs the barracks level required by this soldier type, and at least
                // one unit allowed by maxCount. Hurried recruiting runs the same checks but reads
                // maxCount with argument 0, not 1.
                if (DataTable.getMaxRarity(flagG) > GameStateLoader.getRowReset(cityId, selectedIndex2)) {
                    TipPanel.showSureDialog(LocaleStrings.localize(768, "di_\u63d0\u793a\u5175\u8425\u7b49\u7ea7", null));
                    return 0;
                }
                if (DataTable.calcCount(flagG, 0) > 0) return 1;
                TipPanel.showSureDialog(LocaleStrings.localize(769, "di_\u63d0\u793a\u4eba\u8d44\u4e0d\u8db3", null));
                return 0;
            }
            if (key.equals("kingIntro_hurry")) {
                if (DataTable.getMaxRarity(flagG) > GameStateLoader.getRowReset(cityId, selectedIndex2)) {
                    TipPanel.showSureDialog(LocaleStrings.localize(768, "di_\u63d0\u793a\u5175\u8425\u7b49\u7ea7", null));
                    return 0;
                }
                if (DataTable.calcCount(flagG, 0) > 0) return 2;
                TipPanel.showSureDialog(LocaleStrings.localize(769, "di_\u63d0\u793a\u4eba\u8d44\u4e0d\u8db3", null));
                return 0;
            }
            if (key.equals("kingIntro_return")) {
                return 0;
            }
            if (key.equals("kingIntro_dismiss")) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Draws the detail page for soldier type flagG: the header, the scrolling stats, the
     * description and the costs, then the action menu. Everything between the two setClip calls is
     * clipped to the list area.
     */
    private static void drawSoldierDetail() {
        GameScreen.showMessageId((short) 2770);
        int x = TipPanel.panelX + 10;
        int y = TipPanel.contentY + 10;
        short icon;
        int iconHeight = GameScreen2.getTileY(icon = TipPanel.pickFrame(DataTable.getAttack(flagG), 0), 0);
        int iconWidth = GameScreen2.getTileX(icon, 0);
        int idleCount = GameStateLoader.findRowInt(cityId, flagG);
        String soldierName = DataTable.getName(flagG);
        short[] statIcons = {2009, 2016, 2007, 2011, 2015, 2008};
        TipPanel.drawWindow(5, x - 5, y - 5, panelWidth, panelHeight);
        GameScreen2.drawImage(icon, x, y, 0);
        UiDraw.drawText(soldierName, x + iconWidth + 5, y, 0, 16383799);
        UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(349, "di_\u6570\u91cf", null)).append(idleCount).toString(), x + iconWidth + 5, y + iconHeight - lineHeight, 0, 16383799);
        y += iconHeight + 5;
        TipPanel.drawTextPanel(x, y - 3, 10, panelWidth - 10, "", false);
        ImageCache.drawEntry("soldierdetail1", x + panelWidth - 15, y + 2, listHeight - 4);
        int[] savedClip = UiDraw.getClip();
        UiDraw.setClip(x, y, panelWidth, listHeight - 10);
        int[] clip = UiDraw.getClip();
        // Moves the content up by the scroll offset stored at index 5, so the rows scroll under
        // the fixed clip.
        y -= ImageCache.getEntry("soldierdetail1")[5];
        GameScreen2.drawImage(2495, x, y, 0);
        y += GameScreen2.getTileY(2495, 0);
        String[] statNames = {
                LocaleStrings.localize(770, "di_\u653b\u51fb\u529b", null),
                LocaleStrings.localize(771, "di_\u9632\u5fa1\u529b", null),
                LocaleStrings.localize(772, "di_\u751f\u547d\u529b", null),
                LocaleStrings.localize(773, "di_\u653b\u51fb\u901f\u5ea6", null),
                LocaleStrings.localize(774, "di_\u79fb\u52a8\u901f\u5ea6", null),
                LocaleStrings.localize(775, "di_\u5360\u7528\u4eba\u53e3", null),
        };

        String[] statValues = {DataTable.getSpeed(flagG) + "", DataTable.getRange(flagG) + "", DataTable.getDelay(flagG) + "", DataTable.getWeight(flagG) + "", DataTable.getScore(flagG) + "", DataTable.getLimit(flagG) + ""};
        for (int row = 0; row < statValues.length; row++) {
            int statIconWidth = GameScreen2.getTileX(statIcons[row], 0);
            int statIconHeight = GameScreen2.getTileY(statIcons[row], 0);
            // Centers each stat icon vertically within a line. For example, a 16-pixel icon on a
            // 20-pixel line is offset by 2.
            GameScreen2.drawImage(statIcons[row], x, y + row * lineHeight + (lineHeight - statIconHeight) / 2, 0);
            UiDraw.drawText(statNames[row], x + statIconWidth, y + row * lineHeight, 0, 6280918);
            UiDraw.drawText(statValues[row], x + statIconWidth + UiDraw.stringWidth(statNames[row]), y + row * lineHeight, 0, 8321219);
        }
        y += statValues.length * lineHeight;
        UiDraw.drawText(LocaleStrings.localize(776, "di_\u5175\u79cd\u8bf4\u660e", null), x, y, 0, 3328089);
        y += lineHeight;
        UiDraw.setColor(13421772);
        // drawWrappedText returns the y value below the last wrapped line. The cost block starts
        // there, so it follows the description however many lines it takes.
        int costY = UiDraw.getWrappedTextBottom(DataTable.getDescription(flagG), x, y, clip[0], clip[1], clip[2] - 20, clip[3]);
        UiDraw.drawText(LocaleStrings.localize(777, "di_\u5175\u79cd\u6210\u672c", null), x, costY, 0, 3328089);
        costY += lineHeight;
        String[] costNames = {
                LocaleStrings.localize(739, "di_\u9700\u8981\u7cae\u98df", null) + ":",
                LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
                LocaleStrings.localize(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":",
        };
        String[] costValues = {DataTable.getLevel(flagG) + "", DataTable.getPriceTier(flagG) + "", TipPanel.formatTime((long) DataTable.getBaseValue(flagG))};
        for (int row = 0; row < costValues.length; row++) {
            UiDraw.drawText(costNames[row], x, costY + row * lineHeight, 0, 6280918);
            UiDraw.drawText(costValues[row], x + UiDraw.stringWidth(costNames[row]), costY + row * lineHeight, 0, 8321219);
        }
        // Restores the caller's clip before the menu is drawn, so the menu is not cut off by the
        // list area.
        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        MenuManager.renderMenu("kingIntro", detailReady == 1, false);
    }

    // mode: 0 recruit, 1 dismiss, 2 hurried recruit, 3 heal
    private static void showRecruitDialog(int mode, int soldierType) {
        audioLength = soldierType;
        audioEnabled = false;
        if (mode == 0) {
            audioPosA = DataTable.calcCount(audioLength, 0);
            String soldierName = DataTable.getName(soldierType);
            int idleCount = GameStateLoader.findRowInt(cityId, soldierType);
            // Integer division truncates, so these are whole-unit counts. For example, 1000 copper
            // at a cost of 30 allows 33. A zero copper, food or population cost in the table would
            // throw ArithmeticException.
            int byCopper = (int) (PlayerInfo.getGold() / DataTable.getPriceTier(soldierType));
            int byFood = (int) (PlayerInfo.getBonusPoints() / DataTable.getLevel(soldierType));
            int affordable = byCopper < byFood ? byCopper : byFood;
            int byPopulation = (int) ((PlayerInfo.getTickC() - PlayerInfo.getTickB()) / DataTable.getLimit(soldierType));
            CountryScreen.initAdjustPanel(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(779, "di_\u62db\u52df\u6570\u91cf", null))
                .append(LocaleStrings.localize(780, "di_\u5f53\u524d\u7a7a\u95f2", null)).append(soldierName).append(" ").append(idleCount).append("\n")
                .append(LocaleStrings.localize(781, "di_\u8d44\u6e90\u53ef\u62db", null)).append(" ").append(affordable).append("\n")
                .append(LocaleStrings.localize(782, "di_\u4eba\u53e3\u53ef\u62db", null)).append(" ").append(byPopulation).toString(), LocaleStrings.localize(783, "di_\u62db\u52df\u6570", null));
        } else if (mode == 2) {
            audioPosA = DataTable.calcCount(audioLength, 1);
            String soldierName = DataTable.getName(soldierType);
            int idleCount = GameStateLoader.findRowInt(cityId, soldierType);
            // A hurried recruit costs twice as much, so the divisor is doubled with << 1. At a
            // cost of 30, 1000 copper allows 16.
            int byCopper = (int) (PlayerInfo.getGold() / (DataTable.getPriceTier(soldierType) << 1));
            int byFood = (int) (PlayerInfo.getBonusPoints() / (DataTable.getLevel(soldierType) << 1));
            int affordable = byCopper < byFood ? byCopper : byFood;
            int byPopulation = (int) ((PlayerInfo.getTickC() - PlayerInfo.getTickB()) / DataTable.getLimit(soldierType));
            CountryScreen.initAdjustPanel(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(784, "di_\u89e3\u6563\u6570\u91cf", null))
                .append("\n").append(LocaleStrings.localize(780, "di_\u5f53\u524d\u7a7a\u95f2", null)).append(soldierName).append(" ").append(idleCount).append("\n")
                .append(LocaleStrings.localize(781, "di_\u8d44\u6e90\u53ef\u62db", null)).append(" ").append(affordable).append("\n")
                .append(LocaleStrings.localize(782, "di_\u4eba\u53e3\u53ef\u62db", null)).append(" ").append(byPopulation).toString(), LocaleStrings.localize(783, "di_\u62db\u52df\u6570", null));
        } else if (mode == 1) {
            audioPosA = GameStateLoader.findRowInt(cityId, audioLength);
            int idleCount = GameStateLoader.findRowInt(cityId, soldierType);
            String soldierName = DataTable.getName(soldierType);
            CountryScreen.initAdjustPanel(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(784, "di_\u89e3\u6563\u6570\u91cf", null))
                .append("\n").append(LocaleStrings.localize(785, "di_\u7a7a\u95f2\u6570", null)).append(soldierName).append(" ").append(idleCount).toString(), LocaleStrings.localize(786, "di_\u89e3\u6563\u6570", null));
        } else if (mode == 3) {
            // Heal mode reads wounded soldiers through indexA, not through soldierType, so indexA
            // must be set before this mode is opened.
            audioPosA = GameStateLoader.getRowInt2(cityId, indexA);
            String soldierName = DataTable.getName(soldierType);
            CountryScreen.initAdjustPanel(1, audioPosA, new StringBuffer().append(LocaleStrings.localize(787, "di_\u6cbb\u6108\u6570\u91cf", null))
                .append("\n").append(LocaleStrings.localize(788, "di_\u5f53\u524d\u4f24\u5175", null)).append(":").append(soldierName).append(" ").append(audioPosA)
                .toString(), LocaleStrings.localize(789, "di_\u6cbb\u7597\u6570", null));
        }
        // The mode is saved last, and pollRecruitResponse branches on it.
        actionMode = (byte) mode;
    }

    /**
     * This runs in two phases. While audioEnabled is false it polls the amount picker, and while
     * it is true it polls the confirm dialog. It returns 0 when the picker is cancelled, 1 when a
     * request has been sent or heal is done, and -1 while it is still waiting.
     */
    private static int pollRecruitResponse() {
        if (audioEnabled) {
            int choice;
            String buttonKey;
            if ((buttonKey = TipPanel.getTipText(choice = TipPanel.checkTipResult())).equals(TipPanel.sureKey)) {
                if (actionMode == 0) {
                    sendSoldierRecruit(playerId, GameStateLoader.getRowKind(cityId, selectedIndex2), audioLength, audioPosB, 0);
                    TipPanel.showInfoDialog(LocaleStrings.localize(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
                    return 1;
                }
                if (actionMode == 1) {
                    // Dismissal is sent inline as packet 4651: the general id as a long, the type
                    // as a short and the count as an int. The server reads these fields in this
                    // order.
                    long generalId = playerId;
                    int soldierType = audioLength;
                    int count = audioPosB;
                    int type = soldierType;
                    long id = generalId;
                    Object ignored = null;
                    String stream = "generalWithSoldier";
                    DataReader.createOutput(stream);
                    DataReader.writeLong(stream, id);
                    DataReader.writeShort(stream, (short) type);
                    DataReader.writeInt(stream, count);
                    byte[] payload = DataReader.toByteArray(stream);
                    // Releases the named stream after toBytes so the name "generalWithSoldier" can
                    // be reused by the next call to begin.
                    DataReader.closeOutput(stream);
                    PacketBatch.addPayload((short) 4651, payload);
                    TipPanel.showInfoDialog(LocaleStrings.localize(790, "di_\u8054\u7f51\u6b63\u5728\u89e3\u6563", null));
                    return 1;
                }
                if (actionMode == 2) {
                    sendSoldierRecruit(playerId, GameStateLoader.getRowKind(cityId, selectedIndex2), audioLength, audioPosB, 1);
                    TipPanel.showInfoDialog(LocaleStrings.localize(757, "di_\u8054\u7f51\u6b63\u5728\u62db\u52df", null));
                    return 1;
                }
                if (actionMode == 3) return 1;
            } else if (buttonKey.equals(TipPanel.cancelKey)) {
                // Cancel goes back to the amount picker without closing this screen.
                audioEnabled = false;
            } else if (buttonKey.equals("allaverage")) {
                int averageMode = -1;
                audioIndex = -1;
                // The fourth argument picks the averaging scope: 0 for all and 1 for idle. The
                // last argument sends 0 for a normal recruit and 1 for any other mode.
                sendAverageRecruit(playerId, audioLength, audioPosB, 0, (byte) (actionMode == 0 ? 0 : 1));
                audioEnabled = false;
                TipPanel.showInfoDialog(LocaleStrings.localize(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
            } else if (buttonKey.equals("idleaverge")) {
                int averageMode = -2;
                audioIndex = -2;
                sendAverageRecruit(playerId, audioLength, audioPosB, 1, (byte) (actionMode == 0 ? 0 : 1));
                audioEnabled = false;
                TipPanel.showInfoDialog(LocaleStrings.localize(791, "di_\u8054\u7f51\u5e73\u5747\u62db\u52df", null));
            }
        } else {
            long amount;
            // -100 from updateAdjust means the picker was cancelled. Other negative values mean it
            // is still open.
            if ((amount = CountryScreen.updateAdjust()) == -100) return 0;
            if (amount >= 0) {
                audioEnabled = true;
                audioPosB = (int) amount;
                Object ignored = null;
                if (actionMode == 0) {
                    TipPanel.openDialog(LocaleStrings.localize(792, "re_\u63d0\u793a\u62db\u52df\u5175\u79cd", new String[][]{{"\u6570\u91cf", audioPosB + ""}, {"\u5175\u79cd\u540d", DataTable.getName(audioLength)}}), new String[]{TipPanel.sureKey, "allaverage", "idleaverge", TipPanel.cancelKey}, new short[]{3265, 3270, 3263, TipPanel.returnFrame[0]}, new String[]{
                        LocaleStrings.localize(793, "di_\u63d0\u793a\u666e\u901a\u62db\u52df", null),
                        LocaleStrings.localize(794, "di_\u63d0\u793a\u5168\u90e8\u5e73\u5747", null),
                        LocaleStrings.localize(795, "di_\u63d0\u793a\u7a7a\u95f2\u5e73\u5747", null),
                        LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null)
                    }, 0);
                } else if (actionMode == 1) {
                    // The dismiss count is capped at the number of idle soldiers that was read
                    // when the picker opened.
                    if (audioPosB > audioPosA) audioPosB = audioPosA;
                    String message;
                    TipPanel.showDialog(message = LocaleStrings.localize(796, "re_\u63d0\u793a\u786e\u5b9a\u89e3\u6563", new String[][]{{"\u6570\u91cf", audioPosB + ""}, {"\u5175\u79cd\u540d", DataTable.getName(audioLength)}}), 0);
                    // Preselects button 1 in the dismiss confirm dialog, so the default choice is
                    // not the confirm.
                    MenuManager.setSelected(TipPanel.listId, 1);
                } else if (actionMode == 2) {
                    TipPanel.openDialog(LocaleStrings.localize(797, "re_\u63d0\u793a\u786e\u5b9a\u6025\u62db", new String[][]{{"\u6570\u91cf", audioPosB + ""}, {"\u5175\u79cd\u540d", DataTable.getName(audioLength) + ""}}), new String[]{TipPanel.sureKey, "allaverage", "idleaverge", TipPanel.cancelKey}, new short[]{3265, 3270, 3263, TipPanel.returnFrame[0]}, new String[]{
                        LocaleStrings.localize(798, "di_\u666e\u901a\u6025\u62db", null),
                        LocaleStrings.localize(794, "di_\u63d0\u793a\u5168\u90e8\u5e73\u5747", null),
                        LocaleStrings.localize(795, "di_\u63d0\u793a\u7a7a\u95f2\u5e73\u5747", null),
                        LocaleStrings.localize(167, "di_\u6309\u94ae\u8fd4\u56de", null)
                    }, 0);
                } else if (actionMode == 3) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Draws whichever phase pollRecruitResponse is in, using the same audioEnabled flag.
     */
    private static void updateWaitDialog() {
        if (audioEnabled) TipPanel.drawTipOverlay();
        else CountryScreen.drawAdjust();
    }

    /**
     * Reloads the tech list and layout, and puts the cursor back on the first entry.
     */
    public static void reset() {
        loadSoldierData();
        cursorIndex = 0;
    }

    /**
     * lastSoundId is set back to -1, which hides the in-progress research block in
     * drawBuildingPanel.
     */
    private static void loadSoldierData() {
        buildingLevels = GameStateLoader.getGroupsArray();
        lastSoundId = -1;
        layoutSoldierList();
    }

    /**
     * Derives the panel geometry from the content area. It must run again whenever the content
     * area or the building icon changes.
     */
    private static void layoutSoldierList() {
        byte type = GameStateLoader.getRowState(cityId, selectedIndex2);
        short icon;
        int iconHeight = GameScreen2.getTileY(icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(type, 1), 0), 0);
        int tabHeight = TipPanel.getFrameHeight(12);
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = 6 + iconHeight;
        // The list gets the content height left after the header, the margins, the tab strip and
        // one button row.
        listHeight = TipPanel.footerY - panelHeight - 20 - tabHeight - buttonHeight;
        int buttonX = TipPanel.panelX + panelWidth - buttonWidth;
        int top = TipPanel.contentY;
        int bottomY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
        // A row is two text lines tall, but at least 60 pixels. For example, a 14-pixel font gives
        // 28, which is raised to 60.
        if ((listRowHeight = 2 * UiDraw.getFontHeight()) < 60) listRowHeight = 60;
        // Spaces the two buttons evenly inside the first row. With a row of 60 and a button height
        // of 12, the gap is 12, so they sit at top+12 and top+36.
        recruitRect = new short[]{(short) buttonX, (short) (top + (listRowHeight - 2 * buttonHeight) / 3), (short) buttonWidth, (short) buttonHeight};
        dismissRect = new short[]{(short) buttonX, (short) (top + 2 * (listRowHeight - 2 * buttonHeight) / 3 + buttonHeight), (short) buttonWidth, (short) buttonHeight};
        returnRect = new short[]{(short) buttonX, (short) bottomY, (short) buttonWidth, (short) buttonHeight};
        // Removes the old list before creating it again. Rows are only added when create returns
        // 0, which avoids adding duplicate rows.
        ListManager.removeList("itemlist_study");
        if (ListManager.addList("itemlist_study", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + tabHeight + panelHeight), (short) (TipPanel.panelWidth - 10), (short) listHeight}) == 0) {
            for (int index = 0; index < buildingLevels.length; index++) {
                ListManager.setItemSize("itemlist_study", listRowHeight);
            }
        }
        buttonFocus = 0;
    }

    private static void drawBuildingPanel() {
        GameScreen.showMessageId((short) 2773);
        int x = TipPanel.panelX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, x, y, panelWidth, panelHeight);
        byte type = GameStateLoader.getRowState(cityId, selectedIndex2);
        byte level = GameStateLoader.getRowReset(cityId, selectedIndex2);
        short icon;
        GameScreen2.getTileY(icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(type, level), 0), 0);
        int iconWidth = GameScreen2.getTileX(icon, 0);
        GameScreen2.drawImage(icon, x + 5, y + 3, 0);
        TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(804, "di_\u4e66\u9662", null)).append("(")
            .append(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", level + ""}})).append(")").toString(), x + iconWidth + 10, y, 16383799, 0, 0);
        UiDraw.drawText(LocaleStrings.localize(805, "di_\u7814\u7a76\u79d1\u6280", null), x + iconWidth + 10, y + lineHeight, 0, 13421772);
        y += panelHeight;
        if (lastSoundId >= 0) {
            GameScreen2.drawImage(2538, x, y + (lineHeight - 16) / 2, 0);
            y += lineHeight;
            short techIcon;
            GameScreen2.getTileY(techIcon = TipPanel.pickFrame(GameStateLoader.getStatIcon(lastSoundId), 0), 0);
            int techIconWidth = GameScreen2.getTileX(techIcon, 0);
            int techLevel = GameStateLoader.getStatA(lastSoundId);
            // The progress uses the upgrade time for the next level. If that total is 0, the
            // division below throws ArithmeticException.
            int totalTime = GameStateLoader.getStatValueD(lastSoundId, techLevel + 1);
            int remainingTime = GameStateLoader.getStatRemain(lastSoundId);
            TipPanel.drawWindow(5, x, y, panelWidth, panelHeight);
            GameScreen2.drawImage(techIcon, x + 5, y + 3, 0);
            UiDraw.drawText(GameStateLoader.getStatName(lastSoundId), x + 5 + 5 + techIconWidth, y + 3, 0, 16383799);
            UiDraw.drawText("(" + techLevel + ">" + (techLevel + 1) + ")", x + 5 + 5 + techIconWidth + UiDraw.stringWidth(GameStateLoader.getStatName(lastSoundId)), y + 3, 0, GameScreen.palette[2]);
            UiDraw.drawText(TipPanel.formatTime((long) remainingTime), x + (2 * padX) + techIconWidth, y + UiDraw.getFontHeight(), 0, GameScreen.palette[2]);
            // Progress is given as a whole percentage. For example, a total of 600 with 150
            // remaining gives 75.
            TipPanel.drawProgressBar(x + 10 + techIconWidth, y + 2 * UiDraw.getFontHeight() + 3, panelWidth - techIconWidth - 20 - buttonWidth, (totalTime - remainingTime) * 100 / totalTime, 1);
            y += panelHeight;
            GameScreen2.drawImage(2534, x, y + (lineHeight - 16) / 2, 0);
            y += lineHeight;
            // The button images depend on whether research is running. Focus values 0, 1 and 3 are
            // the buttons, and 2 is the list.
            TipPanel.drawIconPanel(recruitRect[0], recruitRect[1], 8, recruitRect[2], 2585, buttonFocus == 0);
            TipPanel.drawIconPanel(dismissRect[0], dismissRect[1], 8, dismissRect[2], 2569, buttonFocus == 1);
            TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, buttonFocus == 3);
        } else {
            GameScreen2.drawImage(2534, x, y + (lineHeight - 16) / 2, 0);
            y += lineHeight;
            TipPanel.drawIconPanel(recruitRect[0], recruitRect[1], 8, recruitRect[2], 2573, buttonFocus == 0);
            TipPanel.drawIconPanel(dismissRect[0], dismissRect[1], 8, dismissRect[2], 2552, buttonFocus == 1);
            TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, buttonFocus == 3);
        }
        ListManager.drawList("itemlist_study", x + panelWidth - 5, y, listHeight);
        int[] savedClip = UiDraw.getClip();
        UiDraw.setClip(x, y - 3, panelWidth, listHeight);
        short scrollTop = ListManager.getList("itemlist_study")[4];
        y -= scrollTop;
        for (int row = 0; row < buildingLevels.length; row++) {
            int rowOffset;
            // Skips rows that lie wholly below or above the visible window, so only rows in view
            // are drawn.
            if ((rowOffset = ListManager.getItemOffset("itemlist_study", row)) - scrollTop >= listHeight) continue;
            if (rowOffset - scrollTop + listRowHeight <= 0) continue;
            TipPanel.drawWindow(5, x, y + rowOffset, panelWidth - 10, listRowHeight);
            boolean selected = (row == selectedIndex && buttonFocus == 2);
            if (selected) {
                TipPanel.drawWindow(3, x - 2, y + rowOffset - 3, panelWidth - 6, listRowHeight + 6);
            }
            short rowIcon;
            int rowIconHeight = GameScreen2.getTileY(rowIcon = TipPanel.pickFrame(GameStateLoader.getStatIcon(buildingLevels[row]), 0), 0);
            GameScreen2.drawImage(rowIcon, x + padX, y + (listRowHeight - rowIconHeight) / 2 + rowOffset, 0);
            UiDraw.drawText(GameStateLoader.getStatName(buildingLevels[row]), x + padX * 2 + rowIconHeight, y + rowOffset, 0, selected ? 3381657 : GameScreen.palette[2]);
            int techLevel = GameStateLoader.getStatA(buildingLevels[row]);
            // An upgrade state of 0 shows which fief is upgrading the tech, in place of its level.
            if (GameStateLoader.getStatB(buildingLevels[row]) == 0) {
                int fiefIndex = GameStateLoader.indexOfId(GameStateLoader.getStatC(buildingLevels[row]));
                String fiefName = GameStateLoader.getNameAt(fiefIndex);
                UiDraw.drawText(LocaleStrings.localize(806, "re_\u5728\u5c01\u5347\u7ea7", new String[][]{{"\u5c01\u5730\u540d", fiefName}}), x + padX * 2 + rowIconHeight + UiDraw.stringWidth(GameStateLoader.getStatName(buildingLevels[row])), y + rowOffset, 0, selected ? 16383799 : GameScreen.palette[2]);
            } else {
                UiDraw.drawText("(" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", techLevel + ""}}) + ")", x + padX * 2 + rowIconHeight + UiDraw.stringWidth(GameStateLoader.getStatName(buildingLevels[row])), y + rowOffset, 0, selected ? 16383799 : GameScreen.palette[2]);
            }
            int effectType = GameStateLoader.getStatLevel(buildingLevels[row]);
            // A maxed tech shows its current effect. Any other tech shows the effect at the next
            // level.
            boolean maxed = techLevel >= GameStateLoader.getStatKind(buildingLevels[row]);
            String effect = GameStateLoader.formatStat(effectType, GameStateLoader.getStatArray(buildingLevels[row], maxed ? techLevel : techLevel + 1));
            int maxChars = panelWidth / 3 * UiDraw.stringWidth("是");
            // The effect text is cut to maxChars characters and "..." is added, so the line fits
            // the row.
            if (maxChars < effect.length()) effect = effect.substring(0, maxChars) + "...";
            TipPanel.drawClippedText(maxed ? LocaleStrings.localize(802, "di_\u63d0\u793a\u5df2\u6ee1\u7ea7", null) + ":" + effect : LocaleStrings.localize(807, "di_\u5347\u7ea7", null) + ":" + effect, x + padX * 2 + rowIconHeight, y + listRowHeight / 2 + rowOffset, panelWidth - rowIconHeight - padX * 3, selected ? 8321219 : GameScreen.palette[2]);
        }
        // Restores the clip that was saved before the list was drawn.
        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    private static void layoutSchoolPanel() {
        padY = (3 * screenHeight) / 320;
        panelWidth = TipPanel.panelWidth - 10;

        btnY = (TipPanel.footerY - 15) - buttonHeight;

        String menuName = "schoollevel";
        String[] menuPrefix = { "schoollevel_level", "schoollevel_gold", "schoollevel_return" };
        int menuX = TipPanel.panelX + 5;
        int menuY = (TipPanel.panelY + TipPanel.panelHeight - 5) - buttonHeight;

        MenuManager.removeMenu(menuName, true);
        CommandQueue.addPositionedCommand(menuPrefix[0], 8, 2573, 2573, "", buttonWidth);
        // The gold-upgrade button is centred on the screen, and the other two are placed at the
        // left and right edges of the panel.
        CommandQueue.addPositionedCommand(menuPrefix[1], 8, 2875, 2875, LocaleStrings.localize(2228, "di_\u9ec4\u91d1\u5347\u7ea7", null), buttonWidth2);
        CommandQueue.addPositionedCommand(menuPrefix[2], 8, 2547, 2547, "", buttonWidth);

        if (MenuManager.addGroup(menuName) == 0) {
            MenuManager.addItemAt(menuName, menuPrefix[0], menuX, menuY);
            MenuManager.addItemAt(menuName, menuPrefix[1], (screenWidth - buttonWidth2) / 2, menuY);
            MenuManager.addItemAt(menuName, menuPrefix[2], menuX + panelWidth - buttonWidth, menuY);
        }

        ImageCache.removeEntry(infoPanelId);
        infoPanelBounds = new short[] {
            (short) (TipPanel.panelX + 5),
            (short) (TipPanel.contentY + 5),
            (short) ((TipPanel.panelWidth - 20) - 5),
            (short) ((TipPanel.footerY - 10) - GameScreen.margin - 10)
        };
        ImageCache.addEntry(infoPanelId, infoPanelBounds);

        // nextLevel is the current stat level + 1. Every requirement shown is for that level, not
        // the current one.
        int nextLevel = GameStateLoader.getStatA(buildingLevels[selectedIndex]) + 1;
        String[] labels = {
            LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(741, "di_\u524d\u63d0\u5efa\u7b51", null) + ":",
            LocaleStrings.localize(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":"
        };
        String[] values = {
            GameStateLoader.getStatValueC(buildingLevels[selectedIndex], nextLevel) + "",
            GameStateLoader.getUnitName(GameStateLoader.getStatValueA(buildingLevels[selectedIndex], nextLevel)) + "" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {{ "\u7b49\u7ea7", GameStateLoader.getStatValueB(buildingLevels[selectedIndex], nextLevel) + "" }}),
            TipPanel.formatTime(GameStateLoader.getStatValueD(buildingLevels[selectedIndex], nextLevel))
        };

        String text = "";
        for (int i = 0; i < labels.length; i++) {
            text = text + labels[i] + values[i] + "\n";
        }
        text = text + LocaleStrings.localize(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null);
        // The scrollable height is the measured text plus three font lines and 5 pixels. That
        // extra room covers the title, the image and the level text that drawSchoolPanel draws
        // above the requirements.
        int contentHeight = TipPanel.measureText(text, infoPanelBounds[2]);

        ImageCache.setSize(infoPanelId, infoPanelBounds[2], contentHeight + (3 * GameScreen.fontHeight) + 5);
        panelWidth2 = 0;
    }

    private static void drawSchoolPanel() {
        GameScreen.showMessageId((short) 2771);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, btnY);
        MenuManager.renderMenu("schoollevel", panelWidth2 == 1, false);

        int fullHeight = ImageCache.getEntry(infoPanelId)[5];
        int drawX = TipPanel.panelX + 10;
        // Content is drawn starting at the top minus the entry's index 5, so a larger offset
        // scrolls the text up.
        int startY = (TipPanel.contentY + 10) - fullHeight;

        ImageCache.drawEntry(infoPanelId, drawX + infoPanelBounds[2], TipPanel.contentY + 10, btnY - 10);

        int currentY = startY;
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(drawX, TipPanel.contentY + 5, TipPanel.panelWidth - 20, infoPanelBounds[3]);

        int nextLevel = GameStateLoader.getStatA(buildingLevels[selectedIndex]) + 1;
        String title = GameStateLoader.getStatName(buildingLevels[selectedIndex]) + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", nextLevel + ""}});
        UiDraw.drawText(title, drawX, currentY, 0, 3381657);
        currentY += UiDraw.getFontHeight();

        GameScreen2.drawImage(2487, drawX, currentY, 0);
        currentY += GameScreen2.getTileY(2488, 0);

        currentY = UiDraw.getWrappedTextBottom(GameStateLoader.formatStat(GameStateLoader.getStatLevel(buildingLevels[selectedIndex]), GameStateLoader.getStatArray(buildingLevels[selectedIndex], nextLevel)), drawX, currentY, drawX, currentY, panelWidth - 10, btnY);

        String[] labels = {
            LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(741, "di_\u524d\u63d0\u5efa\u7b51", null) + ":",
            LocaleStrings.localize(778, "di_\u9700\u8981\u65f6\u95f4", null) + ":"
        };
        String[] values = {
            GameStateLoader.getStatValueC(buildingLevels[selectedIndex], nextLevel) + "",
            GameStateLoader.getUnitName(GameStateLoader.getStatValueA(buildingLevels[selectedIndex], nextLevel)) + "" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {{ "\u7b49\u7ea7", GameStateLoader.getStatValueB(buildingLevels[selectedIndex], nextLevel) + "" }}),
            TipPanel.formatTime(GameStateLoader.getStatValueD(buildingLevels[selectedIndex], nextLevel))
        };

        for (int i = 0; i < labels.length; i++) {
            UiDraw.drawText(labels[i], drawX, currentY + (i * UiDraw.getFontHeight()), 0, 6280918);
            UiDraw.drawText(values[i], drawX + UiDraw.stringWidth(labels[i]), currentY + (i * UiDraw.getFontHeight()), 0, 6280918);
        }
        currentY += labels.length * lineHeight;

        // The clip is restored before the final tip is drawn, so the tip is not cut off by the
        // info area's clip.
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        UiDraw.setColor(15204202);
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(809, "di_\u63d0\u793a\u5982\u679c\u94dc\u94b1", null), drawX, currentY, drawX, TipPanel.contentY + 10, panelWidth - 10, btnY - 10);
    }

    private static void layoutBuildPanel() {
        int kgTileY = GameScreen2.getTileY(2487, 0);
        panelHeight = (2 * lineHeight) + 6;
        // The top bar is at least 55 pixels tall even with a small font. listHeight takes whatever
        // vertical space remains after that bar, the buttons and two tile heights.
        if (panelHeight < 55) panelHeight = 55;

        listHeight = ((TipPanel.footerY - 20) - panelHeight) - buttonHeight - kgTileY - kgTileY;
        panelWidth = TipPanel.panelWidth - 10;

        String menuName = "buildlevel";
        MenuManager.removeMenu("buildlevel", true);

        CommandQueue.addPositionedCommand("buildlevel_level", 8, 2573, 2573, "", buttonWidth);
        CommandQueue.addPositionedCommand("buildlevel_return", 8, 2547, 2547, "", buttonWidth);

        if (MenuManager.addGroup(menuName) == 0) {
            int menuX = TipPanel.panelX + 5;
            int menuY = (TipPanel.panelY + TipPanel.panelHeight - 5) - buttonHeight;
            MenuManager.addItemAt(menuName, "buildlevel_level", menuX, menuY);
            MenuManager.addItemAt(menuName, "buildlevel_return", menuX + panelWidth - buttonWidth, menuY);
        }

        int listItemHeight = 6 * lineHeight;

        ImageCache.removeEntry("levelbuild");
        ImageCache.removeEntry("levelbuild1");

        ImageCache.addEntry("levelbuild", new short[] {
            (short) (TipPanel.panelX + 5), (short) ((TipPanel.contentY + 10 + panelHeight + kgTileY) + kgTileY),
            (short) panelWidth, (short) listHeight, 0, 0, (short) panelWidth, (short) listItemHeight
        });
        // Index 5 holds the scroll offset that drawBuildPanel subtracts from its y positions, so
        // setting it to 0 starts the list at the top.
        ImageCache.getEntry("levelbuild")[5] = 0;

        // For building types above 3, the top bar content is 4 lines + 6 tall, to hold the unit
        // lists. Types up to 3 get 2 lines + 6, the current and next value.
        buildTab = GameStateLoader.getRowState(cityId, selectedIndex2);
        if (buildTab > 3) {
            listItemHeight = (4 * lineHeight) + 6;
        } else {
            listItemHeight = (2 * lineHeight) + 6;
        }

        ImageCache.addEntry("levelbuild1", new short[] {
            (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5 + kgTileY),
            (short) panelWidth, (short) panelHeight, 0, 0, (short) panelWidth, (short) listItemHeight
        });
        ImageCache.getEntry("levelbuild")[5] = 0;

        // Focus starts on the button row.
        buildState = 2;
    }

    private static int handleBuildPanel() {
        byte buildingType = GameStateLoader.getRowState(cityId, selectedIndex2);
        // A building whose getUnitValue equals its row level is shown only a notice and returns 0.
        // drawBuildPanel makes the same check and draws nothing in that case.
        if (GameStateLoader.getUnitValue(playerId, buildingType) == GameStateLoader.getRowReset(cityId, selectedIndex2)) {
            TipPanel.showSureDialog(LocaleStrings.localize(812, "di_\u63d0\u793a\u5efa\u7b51\u6ee1\u7ea7", null));
            return 0;
        }

        // The max scroll is the content height (index 7) minus the visible height (index 3). A
        // value of zero or less means the area does not scroll, and the focus transitions below
        // skip it.
        int topBarMaxScroll = ImageCache.getEntry("levelbuild1")[7] - ImageCache.getEntry("levelbuild1")[3];
        int listMaxScroll = ImageCache.getEntry("levelbuild")[7] - ImageCache.getEntry("levelbuild")[3];
        String menuId = null;

        // The mode passed to handleDrag depends on buildState: the focused area gets 3 and the
        // other gets 2. States 0, 1 and 2 mean the top bar, the list and the button row hold
        // focus.
        int topBarDragType = ImageCache.handleDrag("levelbuild1", buildState == 0 ? 3 : 2);
        int listDragType = ImageCache.handleDrag("levelbuild", buildState == 1 ? 3 : 2);

        if (buildState == 0) {
            if (topBarDragType == 2) {
                // When the top bar's drag returns 2, focus moves to the list if the list can
                // scroll. Otherwise it goes straight to the buttons, and the pending input is
                // cleared so the same press is not handled again there.
                if (listMaxScroll <= 0) {
                    buildState = 2;
                    WindowRegistry.clearInput();
                } else {
                    buildState = 1;
                }
            }
        } else if (buildState == 1) {
            if (listDragType == 2) {
                buildState = 2;
                WindowRegistry.clearInput();
            } else if (listDragType == 1 && topBarMaxScroll > 0) {
                buildState = 0;
            }
        } else if (buildState == 2) {
            int selectedItem = MenuManager.getSelected("buildlevel");
            // Key 1 on the first button moves focus back up, to the list first and then the top
            // bar, skipping whichever cannot scroll. When neither can scroll, focus stays on the
            // buttons.
            if (selectedItem == 0 && WindowRegistry.isKeyPressed(1)) {
                if (listMaxScroll > 0) {
                    buildState = 1;
                } else if (topBarMaxScroll > 0) {
                    buildState = 0;
                }
            }
        }

        if (WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("buildlevel", 0);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            // firstFreeSlot is taken as one past the last item, so subtracting 1 selects the last
            // button (return).
            MenuManager.setSelected("buildlevel", MenuManager.firstFreeSlot("buildlevel") - 1);
            WindowRegistry.clearInput();
        }

        menuId = MenuManager.pollSelection("buildlevel", buildState == 2 ? 3 : 2);
        // A menu id ending in "2" is treated as a confirmed selection, and one ending in "1" sends
        // focus back to the button row. Other results fall through and return -1, which keeps the
        // panel open.
        if (menuId.endsWith("2")) {
            int selectedItem = MenuManager.getSelected("buildlevel");
            if (selectedItem == 0) {
                String reason;
                isUpgradeAction = 1;

                // Both image entries are removed before the dialog opens. Any later use of this
                // panel therefore needs layoutBuildPanel to run again and rebuild them.
                if (!(reason = describeBuildBlock(GameStateLoader.getRowState(cityId, selectedIndex2),
                                GameStateLoader.getRowReset(cityId, selectedIndex2))).equals("yes")) {
                    ImageCache.removeEntry("levelbuild");
                    ImageCache.removeEntry("levelbuild1");
                    TipPanel.showSureDialog(reason);
                    return 0;
                } else {
                    // If fewer rows are active than getTierAt allows, the upgrade request is sent
                    // at once and the method returns 1.
                    if (GameStateLoader.countActiveRows(cityId) < GameStateLoader.getTierAt(cityId)) {
                        MenuManager.removeMenu("buildlevel", true);
                        TipPanel.showInfoDialog(LocaleStrings.localize(807, "di_\u5347\u7ea7", null));
                        sendFiefMove(0, playerId,
                            GameStateLoader.getRowKind(cityId, selectedIndex2),
                            GameStateLoader.getRowState(cityId, selectedIndex2));
                        return 1;
                    }

                    // When no slot is free, a positive getExtraSecs blocks the request with a
                    // notice. Otherwise a confirmation dialog is opened, with mainMenuFlag and
                    // cursor set to 20 for the code that handles the reply.
                    if (GameStateLoader.getExtraSecs(cityId, 0) > 0) {
                        TipPanel.showSureDialog(LocaleStrings.localize(738, "di_\u63d0\u793a5\u4e2a\u961f\u5217", null));
                    } else {
                        mainMenuFlag = 1;
                        String[] options = null;
                        String prompt = LocaleStrings.localize(2101, "di_\u4f7f\u7528\u5fad\u5f79", null);

                        cursor = 20;
                        TipPanel.showDialog(prompt, 0);
                    }
                }
            } else if (selectedItem == 1) {
                MenuManager.removeMenu("buildlevel", true);
                ImageCache.removeEntry("levelbuild");
                ImageCache.removeEntry("levelbuild1");
                return 0;
            }
        } else if (menuId.endsWith("1")) {
            buildState = 2;
        }

        return -1;
    }

    // Returns "yes" when the building can be upgraded, otherwise the message explaining why not.
    private static String describeBuildBlock(int buildingType, int targetLevel) {
        String reason = "yes";
        long foodCost = GameStateLoader.getUnitEffect6(buildingType, targetLevel);
        long copperCost = GameStateLoader.getUnitEffect5(buildingType, targetLevel);
        long availableFood = PlayerInfo.getBonusPoints();
        long availableCopper = PlayerInfo.getGold();

        if (foodCost > availableFood) {
            if (isUpgradeAction == 0) {
                return LocaleStrings.localize(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null) + LocaleStrings.localize(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null);
            } else {
                return LocaleStrings.localize(302, "di_\u63d0\u793a\u7cae\u98df\u4e0d\u591f", null) + LocaleStrings.localize(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null);
            }
        }

        if (copperCost > availableCopper) {
            if (isUpgradeAction == 0) {
                return LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null) + LocaleStrings.localize(813, "di_\u63d0\u793a\u5efa\u9020\u5931\u8d25", null);
            } else {
                return LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", null) + LocaleStrings.localize(814, "di_\u63d0\u793a\u5347\u7ea7\u5931\u8d25", null);
            }
        }

        int requiredBuilding = GameStateLoader.getUnitEffect4(buildingType, targetLevel);
        // A prerequisite id of -1 means no building is required. Otherwise some row in this city
        // must hold that building id with a level strictly greater than the value from
        // getUnitEffect2. A row whose level only equals that value does not satisfy the check.
        if (requiredBuilding != -1) {
            int buildingIndex;
            for (buildingIndex = 0; buildingIndex < GameStateLoader.getRowStatesAll()[cityId].length; buildingIndex++) {
                if (GameStateLoader.getRowStatesAll()[cityId][buildingIndex] == requiredBuilding &&
                        GameStateLoader.getRowReset(cityId, buildingIndex) > GameStateLoader.getUnitEffect2(buildingType, targetLevel)) {
                    break;
                }
            }
            // The loop only runs to the end when no row matched, so an index equal to the row
            // count means the prerequisite is missing.
            if (buildingIndex == GameStateLoader.getRowStatesAll()[cityId].length) {
                return LocaleStrings.localize(815, "di_\u8bf7\u5148\u5347\u7ea7", null) + GameStateLoader.getUnitName(requiredBuilding);
            }
        }

        return reason;
    }

    private static void drawBuildPanel() {
        byte buildingType = GameStateLoader.getRowState(cityId, selectedIndex2);
        if (GameStateLoader.getUnitValue(playerId, buildingType) == GameStateLoader.getRowReset(cityId, selectedIndex2)) return;

        GameScreen.showMessageId((short) 2739);
        int kgTileY = GameScreen2.getTileY(2487, 0);

        GameScreen2.drawImage(2487, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
        GameScreen2.drawImage(2486, TipPanel.panelX + 5, (TipPanel.contentY + 10 + panelHeight) + kgTileY, 0);

        TipPanel.drawWindow(5, TipPanel.panelX + 5, (TipPanel.contentY + 5) + kgTileY, panelWidth, panelHeight);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, ((TipPanel.contentY + 10 + panelHeight) + kgTileY) + kgTileY, panelWidth, listHeight);

        ImageCache.drawEntry("levelbuild", TipPanel.panelX + panelWidth, ((TipPanel.contentY + 10 + panelHeight) + kgTileY + kgTileY) + 5, listHeight - 10);
        ImageCache.drawEntry("levelbuild1", TipPanel.panelX + panelWidth, (TipPanel.contentY + 10) + kgTileY, panelHeight - 10);

        MenuManager.drawMenu("buildlevel", buildState == 2);

        byte buildingRank = GameStateLoader.getRowReset(cityId, selectedIndex2);
        int itemSpacing = 0;
        // itemSpacing splits the spare height of the top bar into three equal gaps around the two
        // lines. It applies only to the two-line layout (types up to 3).
        if (buildTab <= 3) {
            itemSpacing = (panelHeight - (2 * lineHeight)) / 3;
        }

        int scrollY1 = ImageCache.getEntry("levelbuild1")[5];
        int drawX = TipPanel.panelX + 10;
        int drawY = (TipPanel.contentY + 5 + kgTileY - scrollY1);
        int clipX = TipPanel.panelX + 10;
        int clipY = TipPanel.contentY + 7 + kgTileY;

        String clipStr = null;
        int[] originalClip = UiDraw.getClip();
        UiDraw.setClip(clipX, clipY, panelWidth, panelHeight - 7);

        // Types 0 to 3 index titles directly, so each type needs a matching entry in titles. For
        // type 3 the displayed value is the level itself.
        if (buildingType <= 3) {
            String[] titles = {
                LocaleStrings.localize(744, "di_\u94dc\u94b1\u4ea7\u91cf", null),
                LocaleStrings.localize(2158, "di_\u4eba\u53e3\u4e0a\u9650", null),
                LocaleStrings.localize(743, "di_\u7cae\u98df\u4ea7\u91cf", null),
                LocaleStrings.localize(816, "di_\u79d1\u6280\u9650\u7ea7", null)
            };
            int[] values = { 0, 0 };

            if (buildingType == 0) {
                values[0] = GameStateLoader.getUnitEffect8(buildingType, buildingRank);
                values[1] = GameStateLoader.getUnitEffect8(buildingType, buildingRank + 1);
            } else if (buildingType == 1) {
                values[0] = GameStateLoader.getUnitEffect10(buildingType, buildingRank);
                values[1] = GameStateLoader.getUnitEffect10(buildingType, buildingRank + 1);
            } else if (buildingType == 2) {
                values[0] = GameStateLoader.getUnitEffect9(buildingType, buildingRank);
                values[1] = GameStateLoader.getUnitEffect9(buildingType, buildingRank + 1);
            } else if (buildingType == 3) {
                values[0] = buildingRank;
                values[1] = buildingRank + 1;
            }

            UiDraw.drawText(LocaleStrings.localize(817, "di_\u5f53\u524d", null), drawX, drawY + itemSpacing, 0, 14191691);
            UiDraw.drawText(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null), drawX, drawY + lineHeight + (itemSpacing * 2), 0, 14191691);

            UiDraw.drawText(titles[buildingType], drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null)) + 5, drawY + itemSpacing, 0, 8321219);
            UiDraw.drawText(titles[buildingType], drawX + UiDraw.stringWidth(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null)) + 5, drawY + lineHeight + (itemSpacing * 2), 0, 8321219);

            UiDraw.drawText(values[0] + "", 5 + drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null) + titles[buildingType]), drawY + itemSpacing, 0, 16383799);
            UiDraw.drawText(values[1] + "", 15 + drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null) + titles[buildingType]), drawY + lineHeight + (itemSpacing * 2), 0, 16383799);
        } else {
            UiDraw.drawText(LocaleStrings.localize(817, "di_\u5f53\u524d", null), drawX, drawY, 0, 14191691);
            UiDraw.drawText(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null) + ":" + GameStateLoader.getUnitEffect11(buildingType, buildingRank),
                drawX + UiDraw.stringWidth(LocaleStrings.localize(817, "di_\u5f53\u524d", null)) + 5, drawY, 0, 8321219);
            UiDraw.drawText(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":", drawX, drawY + UiDraw.getFontHeight(), 0, 8321219);

            UiDraw.setColor(16383799);
            String[] allItems = new String[DataTable.getIds().length];
            for (int i = 0; i < DataTable.getIds().length; i++) {
                // An item is listed once the building's level reaches the item's required rank and
                // the building type matches. Entries that fail the test stay null in the array
                // passed to drawWrappedLines.
                if (buildingRank >= DataTable.getMaxRarity(DataTable.getIds()[i]) && buildingType == DataTable.getMinRarity(DataTable.getIds()[i])) {
                    allItems[i] = DataTable.getName(DataTable.getIds()[i]);
                } else {
                    allItems[i] = null;
                }
            }

            // drawWrappedLines returns the y just below the wrapped names, and the next-level
            // block is drawn from there.
            int wrappedHeight = drawWrappedLines(drawX, drawY + UiDraw.getFontHeight(), drawX + UiDraw.stringWidth(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":"), panelWidth - 15, allItems);

            UiDraw.drawText(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null), drawX, wrappedHeight, 0, 14191691);
            UiDraw.drawText(LocaleStrings.localize(1804, "di_\u6807\u9898\u5f81\u5175\u961f\u5217", null) + ":" + GameStateLoader.getUnitEffect11(buildingType, buildingRank + 1),
                drawX + UiDraw.stringWidth(LocaleStrings.localize(818, "di_\u4e0b\u7ea7", null) + ":") + padX, wrappedHeight, 0, 8321219);

            wrappedHeight += UiDraw.getFontHeight();
            UiDraw.drawText(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":", drawX, wrappedHeight, 0, 8321219);

            UiDraw.setColor(16383799);
            String[] levelItems = new String[DataTable.getIds().length];
            for (int i = 0; i < DataTable.getIds().length; i++) {
                if (buildingRank + 1 >= DataTable.getMaxRarity(DataTable.getIds()[i]) && buildingType == DataTable.getMinRarity(DataTable.getIds()[i])) {
                    levelItems[i] = DataTable.getName(DataTable.getIds()[i]);
                } else {
                    levelItems[i] = null;
                }
            }

            drawWrappedLines(drawX, wrappedHeight, drawX + UiDraw.stringWidth(LocaleStrings.localize(819, "di_\u53ef\u62db\u5175\u79cd", null) + ":"), panelWidth - 15, levelItems);
        }

        UiDraw.setClip(originalClip[0], originalClip[1], originalClip[2], originalClip[3]);

        int scrollY2 = ImageCache.getEntry("levelbuild")[5];
        drawX = TipPanel.panelX + 10;
        drawY = ((TipPanel.contentY + 10 + panelHeight + kgTileY) + kgTileY);
        int row2Tile = GameScreen2.getTileY(1989, 0);
        clipX = TipPanel.panelX + 5;
        clipY = ((TipPanel.contentY + 10 + panelHeight + kgTileY) + kgTileY);
        originalClip = UiDraw.getClip();

        String[] rowLabels = {
            LocaleStrings.localize(739, "di_\u9700\u8981\u7cae\u98df", null) + ":",
            LocaleStrings.localize(740, "di_\u9700\u8981\u94dc\u94b1", null) + ":",
            LocaleStrings.localize(741, "di_\u524d\u63d0\u5efa\u7b51", null) + ":",
            LocaleStrings.localize(820, "di_\u524d\u63d0\u79d1\u6280", null),
            LocaleStrings.localize(742, "di_\u5efa\u9020\u65f6\u95f4", null) + ":"
        };

        UiDraw.setClip(clipX, clipY, panelWidth - 10, listHeight);
        UiDraw.setColor(8321219);

        for (int i = 0; i < rowLabels.length; i++) {
            UiDraw.drawText(rowLabels[i], drawX, (drawY + (lineHeight * i) - scrollY2 + 5), 0);
        }

        UiDraw.setColor(16383799);
        String buildingName = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        if (GameStateLoader.getUnitEffect(buildingType, buildingRank + 1) != -1) {
            buildingName = GameStateLoader.getUnitName(GameStateLoader.getUnitEffect(buildingType, buildingRank + 1));
        }

        String techName = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        if (GameStateLoader.getUnitEffect3(buildingType, buildingRank + 1) != -1) {
            techName = GameStateLoader.getStatName(GameStateLoader.getUnitEffect3(buildingType, buildingRank + 1));
        }

        String[] rowValues = {
            GameStateLoader.getUnitEffect6(buildingType, buildingRank + 1) + "",
            GameStateLoader.getUnitEffect5(buildingType, buildingRank + 1) + "",
            GameStateLoader.getUnitEffect2(buildingType, buildingRank + 1) + LocaleStrings.localize(1586, "di_\u7ea7", null) + buildingName,
            techName,
            TipPanel.formatTime(GameStateLoader.getUnitEffect7(buildingType, buildingRank + 1))
        };

        for (int i = 0; i < rowValues.length; i++) {
            if (i == 4) {
                // Row 4 (build time) is drawn with an icon before its value, centred vertically in
                // the line. Its y uses the font height times 4 rather than lineHeight times 4, so
                // it lines up only when the two heights are equal.
                GameScreen2.drawImage(1989, drawX + 5 + UiDraw.stringWidth(rowLabels[i]),
                    (drawY + ((UiDraw.getFontHeight() << 2) - scrollY2) + 5) + (lineHeight - row2Tile) / 2, 0);
                UiDraw.drawText(rowValues[i], drawX + 10 + UiDraw.stringWidth(rowLabels[i]) + GameScreen2.getTileX(1989, 0),
                    (drawY + (lineHeight * i) - scrollY2 + 5), 0);
            } else {
                UiDraw.drawText(rowValues[i], drawX + UiDraw.stringWidth(rowLabels[i]), (drawY + (lineHeight * i) - scrollY2 + 5), 0);
            }
        }

        UiDraw.setClip(originalClip[0], originalClip[1], originalClip[2], originalClip[3]);
    }

    private static void layoutRemovePanel() {
        panelWidth = TipPanel.panelWidth - (2 * padX);
        int heightAvailable = (TipPanel.panelY + TipPanel.panelHeight) - TipPanel.contentY;
        panelHeight = (heightAvailable * 5) / 7;

        int buttonHeightSingle = TipPanel.getFrameHeight(8);
        // The space left after the panel and three buttons is split into 5 gaps. When it is
        // negative, the panel shrinks by that amount and the gaps become 0. For example, a height
        // of 280 gives a panel of 200; with buttons 30 tall, the spare 280-200-90 = -10 shrinks
        // the panel to 190.
        padY = heightAvailable - panelHeight - (3 * buttonHeightSingle);
        if (padY < 0) {
            panelHeight += padY;
            padY = 0;
        }
        padY /= 5;

        int menuWidth = buttonWidth2;
        int menuHeight = (3 * buttonHeightSingle) + (3 * padY);
        String menuName = "removetype";

        // removeMenu is called here with false, unlike the build and school menus, which pass
        // true.
        MenuManager.removeMenu("removetype", false);

        CommandQueue.addPositionedCommand("removetype_one", 8, 2553, 2553, "", buttonWidth2);
        CommandQueue.addPositionedCommand("removetype_all", 8, 2556, 2556, "", buttonWidth2);
        CommandQueue.addPositionedCommand("removetype_return", 8, 2547, 2547, "", buttonWidth2);

        // The menu sits two gaps below the panel, centred on the screen, and its height holds
        // three buttons and three gaps.
        int result = MenuManager.addMenu(menuName, (screenWidth - menuWidth) / 2, TipPanel.contentY + panelHeight + (2 * padY), menuWidth, menuHeight);
        if (result == 0) {
            MenuManager.addItem(menuName, "removetype_one");
            MenuManager.addItem(menuName, "removetype_all");
            MenuManager.addItem(menuName, "removetype_return");
        }
    }

    private static int handleRemovePanel() {
        // Key 262144 jumps to the last item, and only when the panel is first shown does it need
        // anything else.
        if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("removetype", MenuManager.firstFreeSlot("removetype") - 1);
            WindowRegistry.clearInput();
        }

        String menuId = null;
        menuId = MenuManager.pollSelection("removetype", 3);

        // Selection 0 removes one and selection 1 removes all; both open the confirmation and
        // return 1. Selection 2 returns 0 to close the panel.
        if (menuId.endsWith("2")) {
            int type = MenuManager.getSelected("removetype");
            if (type == 0) {
                openRemoveConfirm(0);
                return 1;
            } else if (type == 1) {
                openRemoveConfirm(1);
                return 1;
            } else if (type == 2) {
                return 0;
            }
        }

        return -1;
    }

  private static void showRemoveDialog() {
		GameScreen.showMessageId((short)2750);
		TipPanel.drawWindow(5, TipPanel.panelX + padX, TipPanel.contentY + padY, panelWidth, panelHeight);
		MenuManager.drawMenu("removetype", true);
		UiDraw.setColor(16383799);
		UiDraw.drawText(LocaleStrings.localize(821, "di_\u62c6\u9664\u7c7b\u578b", null), (screenWidth - UiDraw.stringWidth(LocaleStrings.localize(821, "di_\u62c6\u9664\u7c7b\u578b", null))) / 2, TipPanel.contentY + padY + panelHeight / 2, 0);
	}

	private static void openRemoveConfirm(int frame) {
		panelFrame = frame;
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - buttonHeight - 15;
		String menuName = "removesure";
		MenuManager.removeMenu("removesure", true);
		CommandQueue.addPositionedCommand("removesure_sure", 8, 2570, 2570, "", buttonWidth);
		CommandQueue.addPositionedCommand("removesure_return", 8, 2547, 2547, "", buttonWidth);
		// Buttons are placed only into an empty menu, so reopening doesn't add the same pair
		// twice.
		if(MenuManager.addGroup(menuName) == 0) {
			int buttonY = TipPanel.footerY + TipPanel.contentY - 5 - buttonHeight;
			MenuManager.addItemAt(menuName, "removesure_sure", TipPanel.panelX + 5, buttonY);
			MenuManager.addItemAt(menuName, "removesure_return", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
		}

	}

	private static int handleRemoveResult() {
		if(WindowRegistry.isKeyPressed(131072)) {
			TipPanel.markActionTime();
			MenuManager.setSelected("removesure", 0);
			WindowRegistry.clearInput();
		} else if(WindowRegistry.isKeyPressed(262144)) {
			TipPanel.markActionTime();
			MenuManager.setSelected("removesure", MenuManager.firstFreeSlot("removesure") - 1);
			WindowRegistry.clearInput();
		}

		String pressed = MenuManager.pollSelection("removesure", 3);
		// Only a menu result ending in "2" is taken as a confirmed press; any other result leaves
		// this returning -1.
		if(pressed.endsWith("2")) {
			byte choice = MenuManager.getSelected("removesure");
			if(choice == 0) {
				// Frame 0 sends the removal at once. Frame 1 first needs the item list, then a
				// stock count above zero before sending; with none in stock it moves to frame 2,
				// whose help text replaces frame 1's.
				if(panelFrame == 0) {
					MenuManager.removeMenu("removesure", true);
					FiefScreen.sendFiefMove(1, playerId, GameStateLoader.getRowKind(cityId, selectedIndex2), GameStateLoader.getRowReset(cityId, selectedIndex2));
					TipPanel.showInfoDialog(LocaleStrings.localize(822, "di_\u8054\u7f51\u5c1d\u8bd5\u62c6\u9664", null));
					// Return codes: 2 waits on the network, 1 waits on loading items, 0 is cancel,
					// -1 is no decision yet.
					return 2;
				}

				if(panelFrame == 1) {
					short[] items;
					// While the item list isn't loaded it is requested and 1 is returned, so the
					// user confirms again once it arrives.
					if((items = ItemDatabase.getGroupData(1)) == null) {
						FiefScreen.loadItems(1, 0x120D);
						return 1;
					}

					int count;
					if((count = RecordDatabase.sumCountsForId((long)items[0])) > 0) {
						MenuManager.removeMenu("removesure", true);
						FiefScreen.sendBuildQueueAdd(playerId, GameStateLoader.getRowTime(cityId, selectedIndex2));
						TipPanel.showInfoDialog(LocaleStrings.localize(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
						return 2;
					}

					panelFrame = 2;
				} else if(panelFrame == 2) {
					MenuManager.removeMenu("removesure", true);
					FiefScreen.loadItems(1, 0x120D);
					return 1;
				}
			} else if(choice == 1) {
				MenuManager.removeMenu("removesure", true);
				return 0;
			}
		}

		return -1;
	}

	private static void showRemoveHelp() {
		if(panelFrame == 0) {
			GameScreen.showMessageId((short)2750);
		} else {
			GameScreen.showMessageId((short)2764);
		}

		String[] texts = new String[] {LocaleStrings.localize(824, "di_\u8bf4\u660e\u62c6\u9664", null), LocaleStrings.localize(2072, "di_\u786e\u8ba4\u5f7b\u5e95", null), LocaleStrings.localize(2259, "di_\u63d0\u793a\u7f3a\u5c11\u706b\u836f\u6876", null)};
		TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
		UiDraw.setColor(5242587);
		// panelFrame indexes texts, so only frames 0, 1 and 2 are valid.
		UiDraw.getWrappedTextBottom(texts[panelFrame], TipPanel.panelX + 10, TipPanel.contentY + 10, TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 15, panelHeight);
		MenuManager.drawMenu("removesure", true);
	}

	private static void openCancelBuild(int step) {
		cancelStep = (byte)step;
		panelWidth = TipPanel.panelWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		String menuName = "cancelbuild";
		MenuManager.removeMenu("cancelbuild", true);
		CommandQueue.addPositionedCommand("cancelbuild_sure", 8, 2570, 2570, "", buttonWidth);
		CommandQueue.addPositionedCommand("cancelbuild_return", 8, 2547, 2547, "", buttonWidth);
		if(MenuManager.addGroup(menuName) == 0) {
			int buttonY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
			MenuManager.addItemAt(menuName, "cancelbuild_sure", TipPanel.panelX + 5, buttonY);
			MenuManager.addItemAt(menuName, "cancelbuild_return", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
		}

	}

  private static void updateIdleSoldiers()
  {
    // Rebuilds only when the row count differs from the soldier type count, so a changed type with
    // an unchanged count keeps the old rows.
    if (ListManager.getItemCount("idlesoldier") == GameStateLoader.getRowBytes(cityId).length) return;
    int savedFocus = ListManager.getSelected("idlesoldier");
    // Index 4 of the list state is read as the scroll offset, both here and when drawing.
    short scrollY = ListManager.getList("idlesoldier")[4];
    ListManager.removeList("idlesoldier");
    // Rows are added only when create returns 0; the list is 15 pixels narrower and 5 shorter than
    // panelBounds.
    if (ListManager.addList("idlesoldier", new short[] { panelBounds[0], panelBounds[1], (short)(panelBounds[2] - 15), (short)(panelBounds[3] - 5) }) == 0) {
        for (int i = 0; i < GameStateLoader.getRowBytes(cityId).length; i++) {
            ListManager.setItemSize("idlesoldier", 60);
        }
    }
    // A saved selection past the new end is clamped to the last row; a negative one is passed
    // through as is.
    if (savedFocus >= 0 && savedFocus >= ListManager.getItemCount("idlesoldier")) {
        ListManager.selectItem("idlesoldier", ListManager.getItemCount("idlesoldier") - 1);
    } else {
        ListManager.selectItem("idlesoldier", savedFocus);
    }

    // keep the scroll position across the rebuild
    ListManager.getList("idlesoldier")[4] = scrollY;
  }

  private static void openSoldierDetail()
  {
    // state is set both before and after the clear calls, so it stays 5 even if clearing changes
    // it.
    state = 5;
    CommandQueue.clearAll();
    MenuManager.clearAll();
    state = 5;
    hoverA = 6;
    // idleChoice must be a valid index into this city's soldier types.
    final byte soldierKindId = GameStateLoader.getRowBytes(cityId)[idleChoice];
    showKingIntro(soldierKindId, 1);
    GameScreen.skipFrame = true;
  }

  private static void drawSoldierList()
  {
    int xOffset = panelBounds[0] + 5;
    short yOffset = panelBounds[1];
    int numRows;
    // An empty list shows a notice inside the panel and draws no scrollbar.
    if ((numRows = ListManager.getItemCount("idlesoldier")) <= 0) {
        TipPanel.drawWindow(5, xOffset, yOffset, panelBounds[2] - 10, panelBounds[3]);
        TipPanel.drawOutlinedText(LocaleStrings.localize(2087, "di_\u5c01\u5730\u6ca1\u5175", null), xOffset + 5, yOffset + 10, 8321219, 0, 0);
        return;
    }
    ListManager.drawList("idlesoldier", panelBounds[0] + panelBounds[2] - 5, panelBounds[1] + 5, ListManager.getList("idlesoldier")[3]);
    // Row height is the list content height split evenly across rows, less a 3-pixel gap.
    int rowH = ListManager.getList("idlesoldier")[5] / numRows - 3;
    short rowW = ListManager.getList("idlesoldier")[2];
    short scrollY = ListManager.getList("idlesoldier")[4];
    int[] saveRect = UiDraw.getClip();
    UiDraw.setClip(xOffset - 5, yOffset - 3, panelBounds[2], panelBounds[3] - 5);
    int baseY = yOffset - scrollY;

    for (int index = 0; index < numRows; index++) {
        int entryY = ListManager.getItemOffset("idlesoldier", index);
        // Rows lying wholly outside the clipped area are skipped rather than drawn.
        if (entryY - scrollY >= panelBounds[3] - 5 || entryY - scrollY + rowH <= 0) {
          continue;
        }
        TipPanel.drawWindow(5, xOffset, baseY + entryY, rowW, rowH);
        // The frame shows only while the soldier page is active.
        if ((index == idleChoice) && (pageIndex == 1)){
          TipPanel.drawWindow(3, xOffset - 2, baseY - 3 + entryY, rowW + 4, rowH + 6);
        }
        byte soldierKindId = GameStateLoader.getRowBytes(cityId)[index];
        short iconIndex = TipPanel.pickFrame(DataTable.getAttack(soldierKindId), 0);
        int iconHeight = GameScreen2.getTileY(iconIndex, 0);
        int iconWidth = GameScreen2.getTileX(iconIndex, 0);
        GameScreen2.drawImage(iconIndex, xOffset + 5, baseY + (rowH - iconHeight) / 2 + entryY, 0);
        String name = DataTable.getName(soldierKindId) + "(" + LocaleStrings.localize(349, "di_\u6570\u91cf", null) + GameStateLoader.findRowInt(cityId, soldierKindId) + ")";
        UiDraw.drawText(name, xOffset + iconWidth + 10, baseY + entryY, 0, 13421772);
        int attack = DataTable.getSpeed(soldierKindId);
        int defense = DataTable.getRange(soldierKindId);
        int hp = DataTable.getDelay(soldierKindId);
        int moveSpeed = DataTable.getWeight(soldierKindId);
        int attackRange = DataTable.getScore(soldierKindId);
        int attackSpeed = DataTable.getLimit(soldierKindId);
        int valueBaseX = xOffset + 10 + iconWidth;
        int row1Y = baseY + 20 + entryY;
        int labelW = GameScreen2.getTileX(2007, 0);
        int labelH = GameScreen2.getTileY(2007, 0);
        // Each number column is kept as wide as the text "100", so values of three digits or fewer
        // keep the icons aligned.
        int numW = UiDraw.stringWidth("100");
        // Centres the stat icons on the text line; a negative value lifts an icon taller than the
        // font.
        int labelYOff = (fontHeight - labelH) / 2;
        GameScreen2.drawImage(2009, valueBaseX, row1Y + labelYOff, 0);
        UiDraw.drawText(attack + "", valueBaseX + labelW, row1Y, 0, 3328089);
        GameScreen2.drawImage(2016, valueBaseX + labelW + numW, row1Y + labelYOff, 0);
        UiDraw.drawText(defense + "", valueBaseX + labelW * 2 + numW, row1Y, 0, 3328089);
        GameScreen2.drawImage(2007, valueBaseX + 2 * (labelW + numW), row1Y + labelYOff, 0);
        UiDraw.drawText(hp + "", valueBaseX + labelW * 3 + numW * 2, row1Y, 0, 3328089);
        int row2Y = row1Y + 16;
        GameScreen2.drawImage(2011, valueBaseX, row2Y + labelYOff, 0);
        UiDraw.drawText(moveSpeed + "", valueBaseX + labelW, row2Y, 0, 3328089);
        GameScreen2.drawImage(2015, valueBaseX + labelW + numW, row2Y + labelYOff, 0);
        UiDraw.drawText(attackRange + "", valueBaseX + labelW * 2 + numW, row2Y, 0, 3328089);
        GameScreen2.drawImage(2008, valueBaseX + 2 * (labelW + numW), row2Y + labelYOff, 0);
        UiDraw.drawText(attackSpeed + "", valueBaseX + labelW * 3 + numW * 2, row2Y, 0, 3328089);
    }

    // Restores the caller's clip; an early return between the setClip above and here would leave
    // it narrowed.
    UiDraw.setClip(saveRect[0], saveRect[1], saveRect[2], saveRect[3]);
  }

  static void initGarrisonLayout(int mode)
  {
      ArmyPanel.garrisonKind = (byte)mode;
      short[] size = GameScreen.computeViewport();
      short width = size[0];
      short height = size[1];

      panelRect = new short[] { (short)((screenWidth - width) / 2), (short)((screenHeight - height) / 2), (short)width, (short)height };
      bufferB = new short[] { (short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)(panelRect[3] - 70) };

      panelBounds = new short[] {
              (short)(bufferB[0] + 5), (short)(bufferB[1] + titleHeight + 5), (short)(bufferB[2] - 10),
              (short)(bufferB[3] - titleHeight - 10) };

      panelWidth = panelBounds[2] - 10;
      // panelHeight and cachedIndex both hold two text lines plus 3 pixels each.
      cachedIndex = panelHeight = 2 * (UiDraw.getFontHeight() + 3);
      int rowHeight = TipPanel.getFrameHeight(8);

      // The list takes the space left under two button rows, the text box and 15 pixels of
      // margins.
      listHeight = panelBounds[3] - rowHeight * 2 - panelHeight - 15;
      ListManager.removeList("garrison");
      // The list top must match the clip top in drawGarrisonPanel.
      short[] listRect = new short[] { (short)(panelBounds[0] + 5), (short)(panelBounds[1] + 2 * buttonHeight + cachedIndex + 5 + 5 + 2), (short)(panelWidth - 15), (short)listHeight };

      defaultSlot = 60;
      // Rows are added only if create returns 0, the city list is loaded and the rank is not 5;
      // otherwise the list stays empty.
      if ((ListManager.addList("garrison", listRect) == 0) && (cityIds != null) && (PlayerInfo.getGroupIndex() != 5)) {
        for (int i = 0; i < cityIds.length; i++) {
          ListManager.setItemSize("garrison", defaultSlot);
        }
      }
      int buttonRowHeight = TipPanel.getFrameHeight(8);

      button1Rect = new int[] { panelBounds[0] + panelBounds[2] - (40 + 2 * padX) - 5,
              panelBounds[1] + 5, 40 + 2 * padX, buttonRowHeight };

      button2Rect = new int[] { panelBounds[0] + panelBounds[2] - (50 + 2 * padX) - 5,
              panelBounds[1] + cachedIndex + rowHeight + 10, 50 + 2 * padX, buttonRowHeight };

      // Each layout starts with focus on the first button.
      garrisonFocus = 0;
    }

  static int handleGarrisonInput()
  {
      int open = 0;
      if (WindowRegistry.fillRect(1, button1Rect[0], button1Rect[1], button1Rect[2], button1Rect[3])) {
          garrisonFocus = 0;
          TipPanel.markActionTime();
          WindowRegistry.clearInput();

          // A tap on either button only moves focus and returns 1 without acting.
          return 1;
      }

      if (WindowRegistry.fillRect(1, button2Rect[0], button2Rect[1], button2Rect[2], button2Rect[3])) {
          garrisonFocus = 1;
          TipPanel.markActionTime();
          WindowRegistry.clearInput();

          return 1;
      }
      // While the list holds focus, the arrow and select keys are left to the list's own polling
      // below.
      if (garrisonFocus != 2) {
	      if (WindowRegistry.isKeyPressed(2)) {
	          WindowRegistry.clearInput();
	          garrisonFocus = ( byte)(garrisonFocus + 1);
	          // Focus 2 is the list; when the list has no rows the step is undone and 3 is
	          // returned, so focus never rests on an empty list.
	          if ((garrisonFocus == 2) && (ListManager.getItemCount("garrison") == 0)) {
	              garrisonFocus = ( byte)(garrisonFocus - 1);

	              return 3;
	          }
	      } else if (WindowRegistry.isKeyPressed(1)) {
	          WindowRegistry.clearInput();
	          if (garrisonFocus > 0){
	        	  garrisonFocus = ( byte)(garrisonFocus - 1);
	          } else if (garrisonFocus == 0) {
	              // Moving up from the first button returns 2 and leaves focus at 0.
	              return 2;
	          }
	      } else if (WindowRegistry.isKeyPressed(65536)) {
	          WindowRegistry.clearInput();
	          open = 1;
	      }
      }

      if (ListManager.getItemCount("garrison") > 0) {
          hoverB = ListManager.handleInput("garrison", 3);
          if (hoverB == -1) {
              garrisonFocus = 1;
          } else {
              // A result equal to the row count is past the last row and is reported like moving
              // down off an empty list.
              if (hoverB == ListManager.getItemCount("garrison")){
                  return 3;
              }
              // offsets encode how a row was picked
              if (hoverB >= 10000) {
                  hoverB -= 10000;
                  garrisonFocus = 2;
                  handleGarrisonSelect();
              } else if (hoverB <= -100) {
                  hoverB = -hoverB - 100;
                  garrisonFocus = 2;
                  return 1;
              }
          }
      }

      if (open != 0) {
          GameScreen.skipFrame = true;
          handleGarrisonSelect();
      }
      return 0;
  }

  static void handleGarrisonSelect() {
	  if(PlayerInfo.getGroupIndex() == 5){
		  TipPanel.showSureDialog(LocaleStrings.localize(827, "di_\u63d0\u793a\u6e38\u6c11\u64cd\u4f5c", null));
		  return;
	  }

	  if(garrisonFocus == 0) {
		  if(ArmyPanel.garrisonKind == 0) {
			  state = 6;
			  ArmyPanel.selectedId = playerId;
			  ArmyPanel.open(null, 6, playerId, GameStateLoader.getNameAt(GameStateLoader.indexOfId(playerId)));
		  } else {
			  BattleScreen.nextState = BattleScreen.currentState;
			  if(!ArmyPanel.containsId(ArmyPanel.selectedId)) {
				ArmyPanel.reset();
			  }

			  ArmyPanel.open(null, 5, BattleScreen.cityId, ItemStore.getName(BattleScreen.cityId));
		  }

		  resultCode = 0;
		  return;
	  }else if(garrisonFocus == 1) {
      // office level the city's owner requires
      int requiredLevel = ItemStore.getColorValue(BattleScreen.cityId);
      // Office levels fold in pairs: 2 and 3 become 2, 4 and 5 become 3, 6 and 7 become 4, 8
      // becomes 5; any other value passes through unchanged.
      requiredLevel = requiredLevel == 2 || requiredLevel == 3?2:(requiredLevel == 4 || requiredLevel == 5?3:(requiredLevel == 6 || requiredLevel == 7?4:(requiredLevel == 8?5:requiredLevel)));
      // Indexed by PlayerInfo.getGroupIndex(), so a lower rank number gives a higher level: rank 0 maps to 5,
      // rank 5 maps to 0. A rank outside 0..5 would throw here.
      int[] rankLevels = new int[] {5, 4, 3, 2, 1, 0};
		  // The city's owner always passes both checks; anyone else must have a rank other than 5
		  // and a mapped level at least the required one.
		  if(ItemStore.getExtra(BattleScreen.cityId).equals(PlayerInfo.getPlayerName()) || PlayerInfo.getGroupIndex() != 5) {
				if(ItemStore.getExtra(BattleScreen.cityId).equals(PlayerInfo.getPlayerName()) || rankLevels[PlayerInfo.getGroupIndex()] >= requiredLevel) {
					if(cityIds != null) {
						if(ArmyPanel.garrisonKind == 0) {
							state = 6;
						} else {
							BattleScreen.nextState = BattleScreen.currentState;
						}

						// resultCode 4 follows a garrison entry and 10 a list row; 0 is set after
						// opening the info panel.
						resultCode = 4;
						FiefScreen.setupList(3, 0);
					}
				} else {
					TipPanel.showSureDialog(LocaleStrings.localize(828, "di_\u63d0\u793a\u5b98\u804c\u592a\u4f4e", null));
					return;
				}

				return;
			}

			return;
		}

	  else if(garrisonFocus == 2) {
      // Same fold and rank table as the focus 1 branch; the two branches and the drawing check
      // must stay in step, or a row could be drawn as usable yet refused, or the reverse.
      int requiredLevel = ItemStore.getColorValue(BattleScreen.cityId);
      requiredLevel = requiredLevel == 2 || requiredLevel == 3?2:(requiredLevel == 4 || requiredLevel == 5?3:(requiredLevel == 6 || requiredLevel == 7?4:(requiredLevel == 8?5:requiredLevel)));
      int[] rankLevels = new int[] {5, 4, 3, 2, 1, 0};
		  if(ItemStore.getExtra(BattleScreen.cityId).equals(PlayerInfo.getPlayerName()) || PlayerInfo.getGroupIndex() != 5) {
				if(ItemStore.getExtra(BattleScreen.cityId).equals(PlayerInfo.getPlayerName()) || rankLevels[PlayerInfo.getGroupIndex()] >= requiredLevel) {
					if(ArmyPanel.garrisonKind == 0) {
						state = 6;
					} else {
						BattleScreen.nextState = BattleScreen.currentState;
					}

					resultCode = 10;
					// hoverB indexes cityIds and itemTimes directly, so both arrays must hold at
					// least as many entries as the garrison list has rows.
					FiefScreen.openTargetMenu(cityIds[hoverB], itemTimes[hoverB], 0);
				}
			}
	  }
  }

  static void drawGarrisonPanel()
  {
    int top = panelBounds[1] + 5;
    int left = panelBounds[0] + 5;
    boolean active = false;
    if(ArmyPanel.garrisonKind == 0) {
        active = pageIndex == 1;
    } else {
        active = BattleScreen.focus == 1;
    }

    int pad = TipPanel.getFrameHeight(8);

    // This local hides the static titleHeight; the second heading below is also placed with it.
    int titleHeight = GameScreen2.getTileY(2481, 0);
    GameScreen2.drawImage(2481, left, top + pad - titleHeight, 0);
    top += pad;
    TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
    if (PlayerInfo.getGroupIndex() == 5)
      UiDraw.drawText(LocaleStrings.localize(829, "di_\u63d0\u793a\u6e38\u6c11\u67e5\u770b", null), left + 5, top + 3, 0, 6280918);
    else {
      UiDraw.drawText(LocaleStrings.localize(2195, "di_\u9a7b\u9632\u90e8\u961f", null) + "\uFF1A" + buildMode + "/" + countF, left + 5, top + 3, 0, 6280918);
      UiDraw.drawText(LocaleStrings.localize(830, "di_\u58eb\u5175\u4eba\u6570", null) + buildCount, left + 5, top + UiDraw.getFontHeight() + 6, 0, 6280918);
    }

    top += cachedIndex + 5;
    // the second heading is placed with the first heading's icon height
    GameScreen2.drawImage(2482, left, top + pad - titleHeight, 0);
    top += pad;
    top += 2;
    int requiredLevel = ItemStore.getColorValue(BattleScreen.cityId);
    requiredLevel = requiredLevel == 2 || requiredLevel == 3?2:(requiredLevel == 4 || requiredLevel == 5?3:(requiredLevel == 6 || requiredLevel == 7?4:(requiredLevel == 8?5:requiredLevel)));
    int[] rankLevels = new int[] {5, 4, 3, 2, 1, 0};
    // The same rules as handleGarrisonSelect decide whether the list or a notice is drawn.
    if(!ItemStore.getExtra(BattleScreen.cityId).equals(PlayerInfo.getPlayerName()) && PlayerInfo.getGroupIndex() == 5) {
      TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
      UiDraw.drawText(LocaleStrings.localize(829, "di_\u63d0\u793a\u6e38\u6c11\u67e5\u770b", null), left + 5, top + 3, 0, 6280918);
    } else if(!ItemStore.getExtra(BattleScreen.cityId).equals(PlayerInfo.getPlayerName()) && rankLevels[PlayerInfo.getGroupIndex()] < requiredLevel) {
       TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
       UiDraw.drawText(LocaleStrings.localize(828, "di_\u63d0\u793a\u5b98\u804c\u592a\u4f4e", null), left + 5, top + 3, 0, 6280918);
    } else {
      int[] savedClip = UiDraw.getClip();
      // The clip top repeats the list top from initGarrisonLayout less 3 pixels, leaving room for
      // the 3-pixel selection frame drawn around a row.
      UiDraw.setClip(panelBounds[0], panelBounds[1] + 2 * buttonHeight + cachedIndex + 5 + 5 + 2 - 3, panelBounds[2], listHeight + 3);
      ListManager.drawList("garrison", left + panelWidth - 2, top, listHeight);
      int rowWidth = panelWidth - 5;
      short rowHeight = defaultSlot;

      if (cityIds == null) {
        TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
        UiDraw.drawText(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null), left + 5, top + 5, 0, 8321219);
      } else if (cityIds.length == 0) {
        TipPanel.drawWindow(5, left, top, panelWidth, listHeight);
        UiDraw.drawText(LocaleStrings.localize(831, "di_\u65e0\u9a7b\u9632\u5c06", null), left + 5, top + 5, 0, 8321219);
      } else {
	      // Only as many rows as both cityLevels and the list hold are drawn, so a list rebuilt
	      // from a different count cannot index past cityLevels.
	      for (int row = 0; row < (cityLevels.length >= ListManager.getItemCount("garrison") ? ListManager.getItemCount("garrison") : cityLevels.length); row++) {
	        int rowY = ListManager.getItemOffset("garrison", row);
	        short scrollH = ListManager.getList("garrison")[4];
	        // Rows wholly above the scroll window or starting below listHeight + 3 are skipped.
	        if (rowY - ListManager.getList("garrison")[4] < listHeight + 3 && rowY - ListManager.getList("garrison")[4] + rowHeight > 0) {
	          TipPanel.drawWindow(5, left, top + rowY - scrollH, rowWidth, rowHeight);

	          boolean selected = (row == hoverB) && (garrisonFocus == 2) && active;
	          short icon = TipPanel.pickFrame(cityLevels[row], 0);

	          int iconWidth = GameScreen2.getTileX(icon, 0);
	          GameScreen2.drawImage(icon, left + 5, top + rowY + 5 - scrollH, 0);
	          UiDraw.drawText(cityTitles[row], left + 5 + padX + iconWidth, top + rowY - scrollH, 0, selected?8321219:GameScreen.palette[2]);
	          UiDraw.drawText("(" + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] { { "\u7b49\u7ea7", new StringBuffer().append(itemTypes[row]).append("").toString() } }) + ")", left + 5 + 2 * padX + iconWidth + UiDraw.stringWidth(cityTitles[row]), top + rowY - scrollH, 0, selected? 16383799: GameScreen.palette[2]);
	          UiDraw.drawText(LocaleStrings.localize(31, "di_\u5e26\u5175", null) + DataTable.getName(itemGrades[row]) + cachedLevels[row], left + 5 + padX + iconWidth, top + rowY + 20 - scrollH, 0, selected? 6280918: GameScreen.palette[2]);
	          UiDraw.drawText(LocaleStrings.localize(1969, "di_\u6807\u9898\u541b\u4e3b", null) + "\uFF1A" + commanderNames[row], left + 5 + padX + iconWidth, top + rowY + 40 - scrollH, 0, selected? 16383799: GameScreen.palette[2]);
	          if (selected) {
	        	  TipPanel.drawWindow(3, left - 2, top + rowY - 3 - scrollH, rowWidth + 4, rowHeight + 6);
	          }
	        }
	      }
	    }

        UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }
      TipPanel.drawIconPanel(button1Rect[0], button1Rect[1], 8, button1Rect[2], 2544, (garrisonFocus == 0) && active);

      TipPanel.drawIconPanel(button2Rect[0], button2Rect[1], 8, button2Rect[2], 2581, (garrisonFocus == 1) && active);
    }

    
    /**
     * Drives the fief screen by resultCode: 0 army panel, 4 item list, 6 confirm dialog, 8 waiting
     * on role info, 10 target action menu, 12 picking a destination fief. Returns 0 to leave the
     * screen and -1 to stay on it.
     */
    static int update(){
        int j;
        if(resultCode == 0)
        {
            // Only a result of 0 or -100 from ArmyPanel leaves this screen. It switches to tab 6.
            // Any other result keeps the army panel running.
            if((j = ArmyPanel.update()) != 0 && j != -100);
            else
            {
                selectTab(6);
                return 0;
            }
        } else
        if(resultCode == 4)
        {
            // A result of 1 opens the action menu for the chosen row. flag 1 lets "expel_return"
            // come back to this list.
            j = processInput();
            if(j == 1)
            {
                resultCode = 10;
                openTargetMenu(cityIds[selectedRow], itemTimes[selectedRow], 1);
            } else
            if(j == 0)
                return 0;
        } else
        if(resultCode == 6)
        {
            // Dialog result 0 confirms and sends the action picked in showConfirm. Result 1
            // cancels and leaves the screen.
            if((j = TipPanel.checkTipResult()) == 0)
            {
                // The waiting text is localized only for expel (actionType2 0). Send and recall
                // use the fixed text.
                TipPanel.showInfoDialog(actionType2 != 0 ? "\u6d3e\u9063" : LocaleStrings.localize(2149, "di_\u9a71\u9010", null));
                if(actionType2 == 0)
                {
                    if(ArmyPanel.garrisonKind == 0)
                    {
                        // The payload for packet 4655 is two longs in this order: playerId, then
                        // endTime. The receiver reads them by position.
                        long l1 = playerId;
                        long l2 = endTime;
                        String s1 = "fiefForceExpel";
                        DataReader.createOutput(s1);
                        DataReader.writeLong(s1,l1);
                        DataReader.writeLong(s1,l2);
                        byte payload[] = DataReader.toByteArray(s1);
                        DataReader.closeOutput(s1);
                        PacketBatch.addPayload((short)4655, payload);
                    } else
                    if(ArmyPanel.garrisonKind == 1)
                    {
                        BattleScreen.requestCityForceExpel(BattleScreen.cityId, null, endTime);
                    }
                } else
                if(actionType2 == 1)
                {
                    ArmyPanel.sendExpedition(8, new long[] {
                        endTime
                    }, actionTarget, (byte)0, (byte)0, (byte)0, -1L);
                } else
                {
                    long ids[] = {
                        endTime
                    };
                    ArmyPanel.recall(0, ids);
                    // callMode is set after the recall list is queued. ArmyPanel then knows a
                    // forced recall is pending.
                    ArmyPanel.callMode = 6;
                }
                return 0;
            }
            if(j == 1)
                return 0;
        } else
        if(resultCode == 8)
        {
            return ClanDiscipleManager.handleInput();
        } else
        if(resultCode == 10)
        {
            String response;
            // "expel" is the default value, so an empty or unknown menu response is handled as
            // expel.
            if((response = GeneralPanel.parseResponse("expel")).equals("expel"))
            {
                resultCode = 6;
                showConfirm(0);
            } else
            if(response.equals("call"))
            {
                resultCode = 6;
                showConfirm(2);
            } else
            if(response.equals("send"))
            {
                setupList(0, 0);
                selectedRow = 0;
                resultCode = 12;
            } else
            if(response.equals("check"))
            {
                // The player's own role (matching session id) opens the local city info state 42.
                // Other roles need a server request and wait in state 8.
                if(PlayerInfo.getSessionId() == lastSaveTime)
                {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                } else
                {
                    ClanDiscipleManager.sendRoleInfoRequest(lastSaveTime, null);
                    TipPanel.showInfoDialog(LocaleStrings.localize(158, "di_\u63d0\u793a\u73a9\u5bb6\u4fe1\u606f", null));
                    resultCode = 8;
                    ClanDiscipleManager.openPage(0);
                }
            } else if(response.equals("expel_return"))
            {
                // flagM is set only when the menu was opened from the item list. In that case
                // returning goes back to the list instead of leaving the screen.
                if(flagM != 0){
                	resultCode = 4;
                }else {
                	return 0;
                }
            } else
            {
                response.equals(GeneralPanel.responseKey);
            }
            return -1;
        } else
        if(resultCode == 12)
        {
            j = processInput();
            if(j == 0)
                return 0;
            if(j == 1)
            {
                // actionTarget must be assigned before showConfirm(1) builds its text from
                // targetName. The state 6 handler later sends the expedition to actionTarget.
                targetName = GameStateLoader.getNameAt(GameStateLoader.indexOfId(actionTarget = fiefIds[selectedRow]));
                showConfirm(1);
                resultCode = 6;
            }
        }
        return -1;
    }

    
    
    /**
     * Draws the view for the same resultCode states that update handles.
     */
    static void draw(){
        if(resultCode == 0)
        {
            ArmyPanel.draw();
            return;
        }
        if(resultCode == 4)
        {
            draw2();
            return;
        }
        if(resultCode == 6)
        {
            TipPanel.drawTipOverlay();
        } else
        if(resultCode == 8)
        {
            ClanDiscipleManager.renderView();
        } else if(resultCode == 10)
        {
        	// The list stays visible under the action menu only when the menu was opened from the
        	// list.
        	if(flagM!=0) {
        		draw2();
        	}
            // The frame is drawn 10 px wider and 5 px higher on each side than the menu bounds.
            // With bounds x=100, w=50 it spans x 90 to 160.
            TipPanel.drawWindow(4, MenuManager.getBounds("expel")[0] - 10, MenuManager.getBounds("expel")[1] - 5, MenuManager.getBounds("expel")[2] + 20, MenuManager.getBounds("expel")[3] + 10);
            MenuManager.drawMenu("expel", true);
        }else if(resultCode==12) {
        	draw2();
        }
    }

    
    /**
     * Stores the action type that the state 6 handler in update dispatches on: 0 expel, 1 send, 2
     * recall. Only recall uses its own prompt.
     */
    private static void showConfirm(int i)
    {
        if((actionType2 = (byte)i) == 2)
        {
            TipPanel.showDialog(LocaleStrings.localize(832, "di_\u63d0\u793a\u53ec\u56de\u5c06\u9886", null), 0);
        } 
        else {
        	TipPanel.showDialog(LocaleStrings.localize(833, "re_\u63d0\u793a\u662f\u5426\u64cd\u4f5c", new String [][]{{"\u7c7b\u578b",(new StringBuffer()).append(actionType2).append("").toString()},{"\u76ee\u6807\u5c01\u5730\u540d",(new StringBuffer()).append(targetName).append("").toString()}}), 0);
        }
    }

    /**
     * The parameter names are stored as given: the first long is the target id and the second is
     * the role id compared with the session id on "check". Neither one is a time.
     */
    private static void openTargetMenu(long endTime,long lastSaveTime,int flag) {

        FiefScreen.endTime = endTime;
        flagM = (byte)flag;
        FiefScreen.lastSaveTime = lastSaveTime;

        garrisonFocus = 3;
        boolean flag1 = false;
        // flag1 is true when endTime is among the ids listed in RecordStore2 slot 0. It decides
        // between call/expel and whether "send" is offered.
        for(int i1 = 0; i1 < RecordStore2.activeKeys(0).length; i1++)
            if(RecordStore2.activeKeys(0)[i1] == endTime)
            {
                flag1 = true;
                break;
            }

        // Sized for three rows of font height 7 plus 5 px, and centred on screen.
        int h = 3 * (TipPanel.getFrameHeight(7) + 5);
        int w = 50 + padX * 2;
        MenuManager.removeMenu("expel", true);
        CommandQueue.addPositionedCommand("expel", 7, 2934, 2934, "", w);
        CommandQueue.addPositionedCommand("send", 7, 3230, 3230, "", w);
        CommandQueue.addPositionedCommand("call", 7, 2961, 2961, "", w);
        CommandQueue.addPositionedCommand("check", 7, 2933, 2933, "", w);
        CommandQueue.addPositionedCommand("expel_return", 7, 2938, 2938, "", w);
        // Items are added only when the menu is newly created (result 0). The five commands above
        // are registered first so addItem can find them.
        if(MenuManager.addMenu("expel", (screenWidth - w) / 2, (screenHeight - h) / 2, w, h) == 0)
        {
            // Garrison kind 0 offers call or expel. Kind 1 offers send only when the target was
            // found in the list. "check" and "return" are always present.
            if(ArmyPanel.garrisonKind == 0)
                MenuManager.addItem("expel", flag1 ? "call" : "expel");
            else
            if(ArmyPanel.garrisonKind == 1)
                if(flag1)
                    MenuManager.addItem("expel", "send");
            MenuManager.addItem("expel", "check");
            MenuManager.addItem("expel", "expel_return");
        }
    }

    private static void initWoundList() {
    	
    	ListManager.removeList("woundlist");
        short bounds[] = {
        		panelBounds[0], panelBounds[1], (short)(panelBounds[2] - 5), panelBounds[3]
        };
        // One list row of 55 px for each byte. Each byte is a soldier type, and its index lines up
        // with the counts from getRowInts2.
        dataBytes = GameStateLoader.getRowBytes2(GameStateLoader.indexOfId(playerId));
        if(ListManager.addList("woundlist", bounds) == 0 && dataBytes != null)
        {
            for(int i1 = 0; i1 < dataBytes.length; i1++)
                ListManager.setItemSize("woundlist", 55);

        }
        String listName = "woundlist";
        String keys[] ={"woundlist_healall","woundlist_dismissall","woundlist_illu"};
        MenuManager.removeMenu(listName, true);
        CommandQueue.addPositionedCommand(keys[0], 8, 2598, 2598, "", buttonWidth2);
        CommandQueue.addPositionedCommand(keys[1], 8, 2597, 2597, "", buttonWidth2);
        if(MenuManager.addGroup(listName) == 0)
        {
            int i1 = bufferB[0] + 5;
            int i2 = (bufferB[1]+bufferB[3]) + 3;
            // i3 is the gap that spaces the two wide buttons within the panel width, after 10 px
            // of margins and room for a narrow button.
            int i3 = (bufferB[2] - 10 - 2*buttonWidth2- buttonWidth)/2;
            MenuManager.addItemAt(listName, keys[0], i1, i2);
            MenuManager.addItemAt(listName, keys[1], i1+buttonWidth2+i3, i2);
        }
        // Resets to list mode so handleWoundPopup starts from the popup branch.
        countB = 0;    
    	
    }

    
    
    
    /**
     * Rebuilds the wound list only when the number of entries changed. The selection and scroll
     * offset are kept where possible.
     */
    private static void refreshStatus(){
    	dataBytes = GameStateLoader.getRowBytes2(cityId);
    	if(dataBytes.length==ListManager.getItemCount("woundlist")) {
    		return;
    	}
    	int i1 = ListManager.getSelected("woundlist");
    	// 保留列表的滚动位置
    	short info2 = ListManager.getList("woundlist")[4];
        
    	ListManager.removeItems("woundlist");
    	for(int j1 = 0; j1 < dataBytes.length; j1++)
            ListManager.setItemSize("woundlist", 55);
    	// A negative selection (nothing selected) is kept as is, without restoring the scroll.
    	if(i1<0) {
    		ListManager.selectItem("woundlist", i1);
    		return;
    	}
    	// If the list shrank below the old selection, the last row is selected. With 3 rows left
    	// and old index 5, row 2 is selected.
    	if(i1>=ListManager.getItemCount("woundlist")) {
    		ListManager.selectItem("woundlist", ListManager.getItemCount("woundlist")-1);
    		return;
    	}
    	ListManager.selectItem("woundlist", i1);
    	short info[] = ListManager.getList("woundlist");
    	info[4] = info2;
    }

    
    /**
     * countB 0 opens the popup for the selected wound row. countB 1 acts on the wound list's
     * bottom buttons through clickedButton. Both paths end in state 7.
     */
    private static void handleWoundPopup()
    {
        if(countB == 0)
        {
        	
        	GameScreen.skipFrame = true;
    		healPhase = 6;
    		MenuManager.removeMenu("woundpop", true);
    		CommandQueue.addPositionedCommand("woundpop_healall", 8, 2598, 2598, "治疗全部", 60+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_heal", 8, 2599, 2599, "治疗", 40+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_dismiss", 8, 2596, 2596, "遣散", 40+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_return", 8, 2547, 2547, "返回", 40+padX*2);
    		CommandQueue.addPositionedCommand("woundpop_illu", 8, 2776, 2776, "伤兵说明", 60+padX*2);
    		int h = 5 * (TipPanel.getFrameHeight(7) + 3);
    		int x = 60+padX*2;
    		if(MenuManager.addMenu("woundpop", (screenWidth - x)/ 2, (screenHeight -h)/ 2, x, h) == 0)
    		{
    			MenuManager.addItem("woundpop", "woundpop_healall");
    			MenuManager.addItem("woundpop", "woundpop_heal");
    			MenuManager.addItem("woundpop", "woundpop_dismiss");
    			MenuManager.addItem("woundpop", "woundpop_return");
    			MenuManager.addItem("woundpop", "woundpop_illu");
    		}
    		indexA = ListManager.getSelected("woundlist");
    		// The soldier type is read from the selected row. This relies on the selection being a
    		// valid index into dataBytes.
    		counterB = dataBytes[indexA];
        }
        else if(countB == 1)
        {
            if(clickedButton.equals("woundlist_healall"))
            {
                healType = 2;
                healPhase = 8;
                counterA = -1;
                sendHurtSoldierCureInfo(playerId, -1, -1);
                openHealMenu(2,LocaleStrings.localize(836, "di_现有铜钱", null)+PlayerInfo.getGold()+"\n"+LocaleStrings.localize(837, "di_现有黄金", null)+AccountStore.getLastUpdateTime()+"\n"+LocaleStrings.localize(838, "di_治疗请求", null));
            } else 
            if(clickedButton.equals("woundlist_dismissall"))
            {
            	dismissFlag = 1;
            	TipPanel.showDialog(LocaleStrings.localize(839, "di_提示遣散全部", null), 0);
            	healPhase = 9;
            }else if(clickedButton.equals("woundlist_illu"))
            {
            	healPhase = 4;
            	setTitle(1, LocaleStrings.localize(840, "di_说明伤兵", null), (short)2776);
            }
        }
        FiefScreen.state = 7;
    }

    private static void drawWoundList() {

       short i = ListManager.getList("woundlist")[0]; 
       short j = ListManager.getList("woundlist")[1];
       short k = ListManager.getList("woundlist")[2];
       short l = ListManager.getList("woundlist")[3];
       
       if(ListManager.getItemCount("woundlist")<=0) {
    		TipPanel.drawWindow(5,i,j,k,l);
    		TipPanel.drawOutlinedText(LocaleStrings.localize(841, "di_封无伤兵", null), i+5, j+10, 0x7EF8C3,0,0);
       } else {
           ListManager.drawList("woundlist", i+k, j , l);
           // Row height is the list's total height (index 5) divided by the row count, less 3 px
           // of spacing.
           int i1 = ListManager.getList("woundlist")[5]/ListManager.getItemCount("woundlist")-3;
           short j2 = ListManager.getList("woundlist")[4];
           int clip[] = UiDraw.getClip();
           UiDraw.setClip(i, j-3, k, l);
           for(int j1 = 0; j1 < ListManager.getItemCount("woundlist"); j1++)
           {
               int k1;
               // Skips rows that are fully above or below the visible area after the scroll offset
               // j2.
               if((k1 = ListManager.getItemOffset("woundlist", j1)) + i1 - j2 <= 0 || k1 - j2 > l){
                   continue;
               }
               boolean flag = ListManager.getSelected("woundlist") == j1;
               boolean flag1 = flag && pageIndex == 1 && countB == 0;
               TipPanel.drawWindow(5, i, j+k1-j2, k, i1);
               short icon = TipPanel.pickFrame(DataTable.getAttack(dataBytes[j1]), 0);
               int iconWidth = GameScreen2.getTileX(icon, 0);
               GameScreen2.drawImage(icon, i+5, j+k1+(i1-GameScreen2.getTileY(icon, 0))/2-j2, 0);
               
               UiDraw.drawText(LocaleStrings.localize(843, "di_兵种", null) +DataTable.getName(dataBytes[j1]), i+5+padY+iconWidth, j+k1-j2, 0, flag1 ? 0x5FD6D6 : GameScreen.palette[2]);
               UiDraw.drawText(LocaleStrings.localize(842, "di_伤兵人数", null)+ (GameStateLoader.getRowInts2(cityId))[j1], i+5+padY+iconWidth, j+k1+27- j2, 0,flag1 ? 0xF9FF37 : GameScreen.palette[2]);
               if(flag1)
                   TipPanel.drawWindow(3, i-2, j+k1-3-j2, k+4, i1+6);
           }

           // Restores the caller's clip, which was narrowed to the list area for drawing the rows.
           UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
       }
       MenuManager.renderMenu("woundlist", countB == 1 && pageIndex == 1, false);
    	
    }

    
    /**
     * Stores the heal type and the report text shown with the copper/gold heal buttons. The
     * buttons sit on one row 5 px above the panel bottom.
     */
    private static void openHealMenu(int i, String s){
    	healType = (byte)i;
    	cachedReport = s;
        panelWidth = TipPanel.panelWidth - 10;
        panelHeight = TipPanel.footerY - buttonHeight - 15;
        String listName = "healSoldier";
        String keys[] ={"healSoldier_heal","healSoldier_gold","healSoldier_return"};
        MenuManager.removeMenu(listName, true);
        CommandQueue.addPositionedCommand(keys[0], 8, 2901, 2901, LocaleStrings.localize(2230, "di_铜钱治疗", null), buttonWidth2);
        CommandQueue.addPositionedCommand(keys[1], 8, 2876, 2876, LocaleStrings.localize(2231, "di_黄金治疗", null), buttonWidth2);
        CommandQueue.addPositionedCommand(keys[2], 8, 2547, 2547, "", buttonWidth);
        if(MenuManager.addGroup(listName) == 0)
        {
            int i1 = (TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight);
            MenuManager.addItemAt(listName, keys[0], TipPanel.panelX+ 5, i1);
            MenuManager.addItemAt(listName, keys[1], (screenWidth - buttonWidth2) / 2, i1);
            MenuManager.addItemAt(listName, keys[2], TipPanel.panelX+ TipPanel.panelWidth - 5 - buttonWidth, i1);
        }   	
    	
    }

    private static void initPrisonList() {
        ListManager.removeList("prison");
        // Prison row height is two text lines, but never less than 60 px.
        counterC = 2 * UiDraw.getFontHeight();
        if(counterC < 60)
            counterC = 60;
        itemValues = RecordStore2.findKeys(playerId, 1);
        if(ListManager.addList("prison", new short[] {
            panelBounds[0], panelBounds[1], panelBounds[2], (short)(panelBounds[3] - 5)
        }) == 0)
        {
            for(int i1 = 0; i1 < itemValues.length; i1++)
                ListManager.setItemSize("prison", counterC);
        }
    }

    
    
    /**
     * Opens the detail view for the prisoner at cityY and switches to state 8.
     */
    private static void openPrisonerDetail()
    {
        state = 8;
        GeneralPanel.openDetail(itemValues[cityY], 1);
    }

    private static void drawPrisonList() {
    	int j = panelBounds[1]+3;
    	short i = panelBounds[0];
    	
    	if(ListManager.getItemCount("prison") <= 0)
    	{ 
    		TipPanel.drawWindow(5, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
    		TipPanel.drawOutlinedText(LocaleStrings.localize(848, "di_提示封无俘虏", null),  panelBounds[0]+5, j+10, 0x7EF8C3,0,0);
        } else
        {
            ListManager.drawList("prison", panelBounds[0]+ panelBounds[2]-5, panelBounds[1]+5, panelBounds[3]-10);
        	
            int clip[] = UiDraw.getClip();
            int j1 = ListManager.getList("prison")[4];
            UiDraw.setClip(panelBounds[0], panelBounds[1]-3, panelBounds[2], panelBounds[3]);
            for(int i1 = 0; i1 < itemValues.length; i1++)
            {
                int k;
                // Culls rows that lie outside the list viewport after applying the scroll offset
                // at index 4.
                if((k = ListManager.getItemOffset("prison", i1))- ListManager.getList("prison")[4] >= ListManager.getList("prison")[3] || k- ListManager.getList("prison")[4] + counterC <= 0){
                    continue;
                }
                boolean flag = pageIndex == 1 && cityY == i1;
                TipPanel.drawWindow(5, i, j+k-j1, panelBounds[2]-10, counterC);
                int j2 = RecordStore2.indexOf(1, itemValues[i1]);
                short icon = TipPanel.pickFrame(RecordStore2.getValue(1, j2), 0);
                int iconWidth = GameScreen2.getTileX(icon, 0);
                GameScreen2.drawImage(icon, i+5, j+k+3-j1, 0);
                
                UiDraw.drawText(RecordStore2.getName(1, j2), i+5+iconWidth+padX, j+k-j1, 0, flag? 0x339999 : GameScreen.palette[2]);
                UiDraw.drawText((new StringBuffer()).append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][] {
                    new String[] {
                        "\u7B49\u7EA7", (new StringBuffer()).append(RecordStore2.getLevel(1, j2)).append("").toString()
                    }
                })).append(RecordStore2.getLabel(1, j2)).append(")").toString(), i+5+iconWidth+2* padX+UiDraw.stringWidth(RecordStore2.getName(1, j2)), j+k-j1, 0, flag? 0xF9FF37 : GameScreen.palette[2]);
                UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1995, "di_标题成长", null)).append(":").append(RecordStore2.getBaseValue(1, j2)).toString(), i+5+iconWidth+padX, j+k + counterC / 2- j1, 0, flag? 0x5FD6D6 : GameScreen.palette[2]);
                UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(849, "di_忠诚", null)).append(RecordStore2.getBonus(1, j2)).toString(), i+5+iconWidth+2*padX+UiDraw.stringWidth((new StringBuffer()).append(LocaleStrings.localize(1995, "di_标题成长", null)).append(":").append(RecordStore2.getBaseValue(1, j2)).toString()), j+k + counterC / 2-j1, 0, flag? 0xF9FF37 : GameScreen.palette[2]);
                
                if(flag)
                    TipPanel.drawWindow(3, i-2, j+k-j1-3, panelBounds[2]-6, counterC + 6);
                
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    	
    }

    
    
    /**
     * i picks the data source (0 fiefs, 1 generals, 2 cities, 3 item times) and j picks the
     * variant within it. flagP adds the extra left-side buttons.
     */
    static void setupList(int i,int j){
    	
        counterD = i;
        counterE = j;
        int i1 = 0;
        flagP = false;
        if(counterD == 0)
        {
        	if(counterE ==0) {
        		fiefIds = GameStateLoader.activeIds();
        	}else if(counterE == 1) {
                flagP = true;
                anchorX = BattleScreen.cityRegionW;
                anchorY= BattleScreen.cityRegionH;
                fiefIds = BattleScreen.fiefKeys;
        	}else if(counterE==2) {
        		flagP = false;
        		fiefIds = GameStateLoader.idsInGroup(BattleScreen.cityId);
        	}else if(counterE==3) {
        		flagP =false;
        		fiefIds = new long[ClanDiscipleManager.npcNames.length];
        	}else if(counterE==4) {
                anchorX = ArmyPanel.currentGarrison;
                anchorY = ArmyPanel.listReady;
                if(ArmyPanel.pendingIds==null) {
                	fiefIds = new long[0];
                }else {
                	fiefIds = ArmyPanel.pendingIds;
                }
                flagP = true;
        	}else if(counterE==5) {
        		// 排除当前选中的一项
        		fiefIds = new long[GameStateLoader.activeIds().length-1];
        		int k =0;
        		for(int i2=0;i2<GameStateLoader.activeIds().length;i2++) {
        			if(GameStateLoader.activeIds()[i2]==ArmyPanel.selectedId) {
        				continue;
        			}
        			fiefIds[k]=GameStateLoader.activeIds()[i2];
        			k++;
        		}			
        	}
            i1 = fiefIds.length;
            
            
        } else
        if(counterD == 1)
        {
        	   if(counterE==0){
        		   GeneralPanel.loadList((byte)1);
        		   amountSlots = GeneralPanel.listIds;
        	   }else if(counterE==1){
        		   GeneralPanel.loadList((byte)0);
        		   amountSlots = GeneralPanel.listIds;
        	   }else if(counterE==3) {
        		   amountSlots = RecordStore2.findKeys(ArmyPanel.selectedId,0);
        		   // Every armed flag starts at -1, meaning none is assigned.
        		   armedFlags = new long[amountSlots.length];
        		   for(int i2=0;i2<armedFlags.length;i2++) {
        			   armedFlags[i2] = -1;
        		   }
        	   }else if(counterE==2) {
        		   amountSlots = ArmyPanel.candidateIds;
        	   }
            i1 = amountSlots.length;
        } else
        if(counterD == 2)
        {
        	if(counterE ==0) {
        		cityIds2 = ItemStore.allIds();
        	}else if(counterE==1) {
        		cityIds2 = ItemStore.filteredIds(3, 1);
        	}else if(counterE==3) {
        		TipPanel.showInfoDialog(LocaleStrings.localize(850, "di_联网城池列表", null));
        		// This city list arrives from the network. cityIds2 keeps its previous value until
        		// the reply arrives, and a null value gives an empty list.
        		requestMoveableCitys(1);
        		flagP=true;
        	}
           
            if(cityIds2 != null){
            	i1 = cityIds2.length;
            }
            else{
            	i1=0;
            }
        } else
        if(counterD==3)
        {
            flagP = true;
            i1 = itemTimes.length;
        }
        
    	int i2 = 40 + padX*2;
    	int l = TipPanel.getFrameHeight(8);
    	// i3 is the spare width left after three buttons and 40 px, split into thirds to use as a
    	// gap.
    	int i3 = (TipPanel.panelWidth - 10 - i2*3-30)/3;
        arrayA = new int[] {
            TipPanel.panelX+TipPanel.panelWidth - i2 - 5, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
        };
        if(flagP)
        {
            arrayC = (new int[] {
            		TipPanel.panelX+5, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
            });
            arrayB = (new int[] {
            		TipPanel.panelX+5 + i2, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
            });
            arrayD = (new int[] {
            		TipPanel.panelX+5 + i2*2+i3, TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
            });
        }
        if(counterD==1 && counterE==3) {
        	arrayE = (new int[] {
        			TipPanel.panelX+5 , TipPanel.panelY+TipPanel.panelHeight - 5 - l, i2, l
        	});
	    }
        ListManager.removeList("itemlist");
        // Every data source used here has a fixed row height of 60. Other values fall back to
        // three text lines, with a minimum of 60.
        if(counterD==0 || counterD==1 || counterD==2 || counterD==3) {
            itemRowHeight=60;
        }else {
            itemRowHeight = 3 * UiDraw.getFontHeight();
            if(itemRowHeight < 60)
                itemRowHeight = 60;
        }
        if(ListManager.addList("itemlist", new short[] {
                (short)(TipPanel.panelX +5), (short)(TipPanel.contentY +5), (short)(TipPanel.panelWidth- 10), (short)(TipPanel.footerY - 15- l)
            }) == 0)
            {
            for(int j1 = 0; j1 < i1; j1++)
                ListManager.setItemSize("itemlist", itemRowHeight);

        }
        // Always starts the list at the first row with the cursor state reset.
        ListManager.selectItem("itemlist", 0);
        selectedRow = 0;
        cursorState = 0;  	
    	
    	
    }

    
    
    /**
     * Returns -1 when there is no city list or it is empty. Otherwise returns the id at the
     * selected row.
     */
    public static long getSelectedCityId(){
    	if(cityIds2==null || cityIds2.length==0) {
    		return -1;
    	}
    	return cityIds2[selectedRow];
    }

    public static int getSelectedRow(){
    	return selectedRow;
    }

	/**
	 * Runs once per frame for the item list. Returns 0 when the close button is confirmed, 1 when
	 * a list row (or, for kind 1/3, the extra button) is confirmed, and -1 otherwise, including
	 * while a page request is pending.
	 */
	static int processInput() {
		int confirmed = 0;
		int actionState;
		if ((actionState = TipPanel.getActionState()) == 0) {
			if (WindowRegistry.fillRect(1, arrayA[0], arrayA[1], arrayA[2], arrayA[3])) {
				cursorState = 4;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			} else if (WindowRegistry.isKeyPressed(262144)) {
				cursorState = 4;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			} else if (flagP) {
				if (WindowRegistry.fillRect(1, arrayC[0], arrayC[1], arrayC[2], arrayC[3])) {
					if (!listRequestPending) {
						cursorState = 1;
						TipPanel.markActionTime();
					}
					WindowRegistry.clearInput();
				} else if (WindowRegistry.fillRect(1, arrayB[0], arrayB[1], arrayB[2], arrayB[3])) {
					if (!listRequestPending) {
						cursorState = 2;
						TipPanel.markActionTime();
					}
					WindowRegistry.clearInput();
				} else if (WindowRegistry.fillRect(1, arrayD[0], arrayD[1], arrayD[2], arrayD[3])) {
					cursorState = 3;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
			} else if (counterD == 1 && counterE == 3 && WindowRegistry.fillRect(1, arrayE[0], arrayE[1], arrayE[2], arrayE[3])) {
				cursorState = 1;
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			}

			if (cursorState != 0) {
				if (WindowRegistry.isKeyPressed(1)) {
					// Up on a paged list steps back through the controls. Moving from control 1
					// lands on 0, which puts focus back on the list.
					if (flagP) {
						cursorState += -1;
					} else if (counterD == 1 && counterE == 3) {
						// Without paging, kind 1/3 has only the extra button (1) and close (4), so
						// Up from 3 skips straight to 1.
						if (cursorState == 3) {
							cursorState = 1;
						} else {
							cursorState += -1;
						}
					} else {
						cursorState = 0;
					}

					WindowRegistry.presentFrame();
				} else if (WindowRegistry.isKeyPressed(65536)) {
					confirmed = 1;
					WindowRegistry.presentFrame();
				} else if (WindowRegistry.isKeyPressed(2)) {
					if (flagP) {
						// Down on a paged list stops at the close button (4).
						if (cursorState < 4) {
							cursorState += 1;
						}
					} else if (counterD == 1 && counterE == 3 && cursorState == 1) {
						cursorState = 4;
					}

					WindowRegistry.presentFrame();
				}
			}

			// Mode 3 lets the list take key input while it has focus. Mode 2 is used while focus
			// is on the controls.
			selectedRow = ListManager.handleInput("itemlist", cursorState == 0 ? 3 : 2);
			if (ListManager.getItemCount("itemlist") != 0) {
				// The list reports a confirmed row as the row index plus 10000, so the offset is
				// stripped before the row is used. For example, 10003 becomes row 3 and counts as
				// a confirm.
				if (selectedRow >= 10000) {
					selectedRow -= 10000;
					cursorState = 0;
					confirmed = 1;
					WindowRegistry.clearInput();
				} else if (selectedRow == ListManager.getItemCount("itemlist")) {
					selectedRow = ListManager.getItemCount("itemlist") - 1;
					if (flagP) {
						cursorState = 1;
					} else if (counterD == 1 && counterE == 3) {
						cursorState = 1;
					} else {
						cursorState = 4;
					}
				} else if (selectedRow == -1) {
					selectedRow = 0;
				} else if (selectedRow <= -100) {
					selectedRow = -selectedRow - 100;
					cursorState = 0;
				}
			} else if (cursorState == 0) {
				cursorState = 4;
			}
		}

		int pageChanged = 0;
		int targetPage = 1;
		String word;
		// The page-number input window is acted on only when its text is valid and differs from
		// the current page. Entering the page already shown does nothing, and the window stays
		// open.
		if (!(word = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(word) && !word.equals(new StringBuffer().append(buildCount).append("").toString())) {
			targetPage = ThreadUtil.parseInt(word);
			WindowRegistry.removeWindow("compage");
			// An out-of-range page still closes the input window, but no request is sent for it.
			if (targetPage >= 1 && targetPage <= anchorY) {
				pageChanged = 1;
			}
		}

		// Action state 2 is handled like a confirm key, so a finished button press and a key
		// confirm take the same path below.
		if (confirmed != 0 || actionState == 2) {
			if (cursorState == 4) {
				WindowRegistry.clearInput();
				return 0;
			}

			// While list data is still loading, a confirm on anything except close is ignored.
			if (listRequestPending) {
				return -1;
			}

			if (cursorState == 0) {
				if (counterD != 1 || counterE != 3) {
					WindowRegistry.clearInput();
					return 1;
				}

				// A row can be picked only if it is not already picked, its army's state is 0, and
				// the army has a non-negative troop count. Any other confirm on the row clears its
				// pick, so confirming a picked row toggles it off.
				if (armedFlags[selectedRow] < 0L && RecordStore2.getState(0, RecordStore2.indexOf(0, fiefIds[selectedRow])) == 0 && KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, RecordStore2.indexOf(0, fiefIds[selectedRow]))) >= 0L) {
					int armedCount = 0;
					for (int j = 0; j < armedFlags.length; j++) {
						if (armedFlags[j] >= 0L) {
							armedCount++;
						}
					}

					// At most 5 armies may be picked at once. A sixth pick shows a notice instead.
					if (armedCount < 5) {
						armedFlags[selectedRow] = fiefIds[selectedRow];
					} else {
						TipPanel.showSureDialog(LocaleStrings.localize(630, "di_提示同时5个", null));
					}
				} else {
					armedFlags[selectedRow] = -1L;
				}
			} else if (flagP) {
				if (cursorState == 1) {
					// Page bounds are checked before stepping: page 1 cannot go back, and the last
					// page (anchorY) cannot go forward.
					if (buildCount <= 1) {
						return -1;
					}

					--buildCount;
					pageChanged = 1;
					targetPage = buildCount;
				} else if (cursorState == 2) {
					if (buildCount >= anchorY) {
						return -1;
					}

					++buildCount;
					pageChanged = 1;
					targetPage = buildCount;
				} else if (cursorState == 3) {
					// This opens the page-number input window pre-filled with the current page.
					// Its text is read back at the top of a later call.
					WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), new StringBuffer().append(buildCount).append("").toString(), 0, 1, 5, 1, false);
					return -1;
				}
			} else if (counterD == 1 && counterE == 3 && cursorState == 1) {
				WindowRegistry.clearInput();
				return 1;
			}

			WindowRegistry.clearInput();
		}

		// Each list kind re-requests its own data for the new page. Only kind 0/4 marks the list
		// as loading; the others show an info dialog instead.
		if (pageChanged != 0) {
			if (counterD == 3) {
				if (ArmyPanel.garrisonKind == 0) {
					requestGarrisonList(playerId, targetPage);
				} else {
					BattleScreen.requestCityGarrisonList(BattleScreen.cityId, null, targetPage);
				}

				TipPanel.showInfoDialog(LocaleStrings.localize(102, "di_联网刷新中", null));
			} else if (counterD == 0) {
				if (counterE == 1) {
					BattleScreen.setCityMode(1);
					BattleScreen.requestCityFiefList(BattleScreen.cityId, BattleScreen.cityRegion, targetPage);
					TipPanel.showInfoDialog(LocaleStrings.localize(386, "di_联网翻页中", null));
				} else if (counterE == 4) {
					ArmyPanel.setScrollMode(0);
					ArmyPanel.sendCityFiefList(ArmyPanel.garrisonOwnerName, targetPage);
					ArmyPanel.loadMode = 0;
					listRequestPending = true;
				}
			} else if (counterD == 2 && counterE == 3) {
				TipPanel.showInfoDialog(LocaleStrings.localize(851, "di_联网迁封城池", null));
				requestMoveableCitys(targetPage);
			}
		}

		return -1;
	}

	/**
	 * Draws the list screen: a header message picked by list kind, the scroll bar, the buttons,
	 * and the visible rows. Each button is highlighted when cursorState points at it, using the
	 * same numbering as processInput.
	 */
	static void draw2() {
		// header text: different per list kind
		if (counterD == 0) {
			if (counterE == 5) {
				GameScreen.showMessageId((short) 2849);
			} else {
				GameScreen.showMessageId((short) 2753);
			}
		} else if (counterD == 1) {
			GameScreen.showMessageId((short) 2744);
		} else if (counterD == 2) {
			GameScreen.showMessageId((short) 2863);
		} else if (counterD == 3) {
			GameScreen.showMessageId((short) 2916);
		}
		ListManager.drawList("itemlist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, ListManager.getList("itemlist")[3]);
		// close button
		TipPanel.drawIconPanel(arrayA[0], arrayA[1], 8, arrayA[2], 2547, cursorState == 4);
		if (flagP) {
			// previous page
			TipPanel.drawIconPanel(arrayC[0], arrayC[1], 8, arrayC[2], 2612, cursorState == 1);
			// next page and page number
			TipPanel.drawIconPanel(arrayB[0], arrayB[1], 8, arrayB[2], 2617, cursorState == 2);
			TipPanel.drawTextPanel(arrayD[0], arrayD[1], 8, arrayD[2], new StringBuffer().append(buildCount).append("/").append(anchorY).toString(), cursorState == 3);
		}

		if (counterD == 1 && counterE == 3) {
			// extra action button for this list
			TipPanel.drawIconPanel(arrayE[0], arrayE[1], 8, arrayE[2], 2546, cursorState == 1);
		}
		// list area
		int listX = TipPanel.panelX + 10;
		// The list's scroll offset (params[4]) is subtracted here, so itemPos below is the row's
		// position within the whole list.
		int listY = TipPanel.contentY + 10 - ListManager.getList("itemlist")[4];
		int listW = ListManager.getList("itemlist")[2] - 10;
		int rowH = FiefScreen.itemRowHeight;
		// draw list items (text, icons, highlights)
		if (ListManager.getItemCount("itemlist") != 0 && !listRequestPending) {
			GameScreen.drawFooter();
			int[] savedClip = UiDraw.getClip();
			// Rows are clipped to the list viewport. The previous clip is restored after the loop.
			UiDraw.setClip(listX - 5, TipPanel.contentY + 5 - 3, listW, ListManager.getList("itemlist")[3]);
			for (int row = 0; row < ListManager.getItemCount("itemlist"); row++) {
				int itemPos;
				// Only rows that overlap the viewport are drawn. A row is skipped when its top is
				// at or below the viewport height, or when its bottom is at or above zero.
				if ((itemPos = ListManager.getItemOffset("itemlist", row)) - ListManager.getList("itemlist")[4] < ListManager.getList("itemlist")[3]
						&& itemPos - ListManager.getList("itemlist")[4] + rowH > 0) {
					// draw item background (option box)
					TipPanel.drawWindow(5, listX - 5, listY - 5 + itemPos, listW, rowH);
					// highlight current row
					if (selectedRow == row && cursorState == 0) {
						TipPanel.drawWindow(3, listX - 7, listY - 8 + itemPos, listW + 4, rowH + 6);
					}
					// draw icon, level, name etc depending on list kind (counterD / counterE)
					if (counterD == 0) {
						int height = rowH;
						int y = listY - 5 + itemPos;
						int x = listX;
						int index = row;
						int spare = 0;
						int iconH = GameScreen2.getTileY(64, 0);
						int iconW = GameScreen2.getTileX(64, 0);
						short icon;
						int lvl = FiefScreen.padX;
						String text;
						if (counterE == 1) {
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, BattleScreen.fiefFlagsA[index]), 0);
							text = LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(BattleScreen.fiefFlagsA[index]).append("").toString()}});
							// The three text lines split the spare row height into four equal
							// gaps. For example, with a row 60 high and a font 12 high, each gap
							// is (60 - 36) / 4 = 6, so the lines start at 6, 24 and 42.
							UiDraw.drawText(BattleScreen.labelsA[index] + "(" + text + ")", x + iconW + lvl, y + (height - 3 * FiefScreen.fontHeight) / 4, 0, 16383799);
							UiDraw.drawText(BattleScreen.cityNames[index], x + iconW + lvl, y + 2 * (height - 3 * FiefScreen.fontHeight) / 4 + FiefScreen.fontHeight, 0, 16383799);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(2171, "di_所在城", null)).append("：").append(BattleScreen.cityRegion).append("(").append(BattleScreen.cityRegionX).append(",").append(BattleScreen.cityRegionY).append(")").toString(), x + iconW + lvl, y + 3 * (height - 3 * FiefScreen.fontHeight) / 4 + 2 * FiefScreen.fontHeight, 0, 3381657);
						} else if (counterE == 3) {
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, ClanDiscipleManager.npcTypes[index]), 0);
							text = LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(ClanDiscipleManager.npcTypes[index]).append("").toString()}});
							UiDraw.drawText(ClanDiscipleManager.npcNames[index] + "(" + text + ")", x + iconW + lvl, y, 0, 16383799);
							String msg = LocaleStrings.localize(243, "di_正常", null);
							if (ClanDiscipleManager.bannerStyle == 1) {
								msg = LocaleStrings.localize(244, "di_免战", null);
							} else if (ClanDiscipleManager.bannerStyle == 2) {
								msg = LocaleStrings.localize(245, "di_新手保护", null);
							}
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(msg).toString(), x + iconW + lvl, y + height / 3, 0, 15204202);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(2171, "di_所在城", null)).append("：").append(ClanDiscipleManager.npcTitles[index]).append("(").append(ClanDiscipleManager.npcLevels[index]).append(",").append(ClanDiscipleManager.npcValues[index]).append(")").toString(), x + iconW + lvl, y + height * 2 / 3, 0, 3381657);
						} else if (counterE == 4) {
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, ArmyPanel.pendingTypes[index]), 0);
							UiDraw.drawText(ArmyPanel.pendingNames[index], x + iconW + 10, y, 0, 8321219);
							UiDraw.drawText(new StringBuffer().append(ArmyPanel.kingNames[index]).append("(").append(ArmyPanel.kingLevels[index]).append("级)").toString(), x + iconW + 10, y + 16, 0, 16383799);
							String text2 = LocaleStrings.localize(243, "di_正常", null);
							if (ArmyPanel.pendingGrades[index] == 1) {
								text2 = LocaleStrings.localize(244, "di_免战", null);
							} else if (ArmyPanel.pendingGrades[index] == 2) {
								text2 = LocaleStrings.localize(245, "di_新手保护", null);
							}
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(text2).toString(), x + iconW + 10, y + 2 * 16, 0, 15204202);
						} else {
							int generalIdx;
							long cityId;
							// The city line is drawn only when the general's city is found in
							// ItemStore, that is, when its index is 0 or more.
							int cityIdx = ItemStore.findIndex(cityId = GameStateLoader.getTimeAt(generalIdx = GameStateLoader.indexOfId(fiefIds[index])));
							icon = TipPanel.pickFrame(GameStateLoader.getUnitTier(0, GameStateLoader.getLevelAt(generalIdx)), 0);
							x += 5;
							UiDraw.drawText(new StringBuffer().append(GameStateLoader.getNameAt(generalIdx)).append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(GameStateLoader.getLevelAt(generalIdx)).append("").toString()}})).append(")").toString(), x + iconW, y + 3, 0, 13421772);
							if (cityIdx >= 0) {
								// Only the first character of the scale name is shown. This
								// assumes the name is not empty.
								String scaleLetter = ItemStore.getCityName(ItemStore.getKind(cityId)).substring(0, 1);
								UiDraw.drawText(new StringBuffer().append(ItemStore.getName(cityId)).append("(").append(scaleLetter).append(" ").append(ItemStore.getLevel(cityId)).append(",").append(ItemStore.getSize(cityId)).append(")").toString(), x + iconW, y + height / 2, 0, 3328089);
							}
						}

						GameScreen2.drawSprite(icon, x, y + (height - iconH) / 2, 0, false);
					} else if (counterD == 1) {
						int height = rowH;
						int y = listY - 5 + itemPos;
						int x = listX;
						int index = row;
						int armyIdx = RecordStore2.indexOf(0, fiefIds[index]);
						short icon;
						int iconH = GameScreen2.getTileY(icon = TipPanel.pickFrame(RecordStore2.getValue(0, armyIdx), 0), 0);
						int iconW = GameScreen2.getTileX(icon, 0);
						GameScreen2.drawImage(icon, x + 5, y + (height - iconH) / 2, 0);
						if (counterE == 3 && armedFlags[index] >= 0L) {
							GameScreen2.drawImage(1640, x + 5, y + 5, 0);
						}

						int textX = x + iconW + 10;
						int lineY = y;
						int selected;
						UiDraw.setColor((selected = selectedRow == index && cursorState == 0 ? 1 : 0) != 0 ? 5242587 : GameScreen.palette[2]);
						UiDraw.drawText(RecordStore2.getName(0, index), textX, y, 0);
						UiDraw.setColor(selected != 0 ? 16383799 : GameScreen.palette[2]);
						// State 0 shows the level and title. Any other state indexes a status name
						// instead.
						if (RecordStore2.getState(0, armyIdx) == 0) {
							UiDraw.drawText(new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(RecordStore2.getLevel(0, index)).append("").toString()}})).append(RecordStore2.getLabel(0, armyIdx)).append(")").toString(), textX + UiDraw.stringWidth(RecordStore2.getName(0, index)) + FiefScreen.padX, y, 0);
						} else {
							UiDraw.drawText(new StringBuffer().append("(").append(CityInfoPanel.statusNames[RecordStore2.getState(0, armyIdx)]).append(")").toString(), textX + UiDraw.stringWidth(RecordStore2.getName(0, index)) + FiefScreen.padX, y, 0);
						}

						lineY += 20;
						UiDraw.setColor(selected != 0 ? 5242587 : GameScreen.palette[2]);
						GameScreen2.drawImage(2004, textX, lineY + 4, 0);
						long troopCount = KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, armyIdx));
						int troopType = KeyValueTable.getFlag(fiefIds[index]);
						Object spareRef = null;
						String troopText;
						// The troop count and type are shown only when both are non-negative.
						// Otherwise the row reads as having no troops assigned.
						if (troopCount >= 0L && troopType >= 0) {
							troopText = new StringBuffer().append(KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, armyIdx))).append("/").append(RecordStore2.getScore(0, armyIdx)).append("(").append(DataTable.getName(troopType)).append(")").toString();
						} else {
							troopText = LocaleStrings.localize(30, "di_未配兵", null);
						}
						UiDraw.drawText(troopText, textX + GameScreen2.getTileX(2013, 0) + 5, lineY, 0);

						lineY += 20;
						GameScreen2.drawImage(2007, textX, lineY + 3, 0);
						UiDraw.drawText(new StringBuffer().append(RecordStore2.getStamina(0, armyIdx)).append("/").append(RecordStore2.getStaminaCap(0, armyIdx)).toString(), textX + GameScreen2.getTileX(2013, 0) + FiefScreen.padX, lineY, 0);
					} else if (counterD == 2) {
						int height = rowH;
						int y = listY - 5 + itemPos;
						int x = listX;
						int index = row;
						int icon;
						int width = GameScreen2.getTileX(icon = ItemStore.getColor(ItemStore.getKind(cityIds2[index])), 0);
						GameScreen2.drawImage(icon, x, y + (height - GameScreen2.getTileY(icon, 0)) / 2, 0);
						int textX = x + (width + FiefScreen.padX);

						if (counterE != 0 && counterE != 1) {
							String scaleLetter = cityTypes[index].substring(0, 1);
							UiDraw.drawText(new StringBuffer().append(cityNames[index]).append("(").append(scaleLetter).append(" ").append(cityPositions[index][0]).append(",").append(cityPositions[index][1]).append(")").toString(), textX, y, 0, 16383799);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(194, "di_税率", null)).append(taxRates[index]).append("%").toString(), textX, y + 18, 0, 6280918);
							// The talent label is placed after the width of a fixed "税率:" string
							// rather than the width of the localized label actually drawn.
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(193, "di_天赋", null)).append(ItemStore.getCategoryName(cityTalents[index][0])).append("").toString(), textX + UiDraw.stringWidth(new StringBuffer().append("税率:").append(taxRates[index]).append("%").toString()) + FiefScreen.padX, y + 18, 0, 15204202);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1984, "di_标题封地", null)).append(cityOccupied[index]).append("/").append(cityCapacity[index]).toString(), textX, y + 36, 0, 13421772);
						} else {
							int spareRow = 0;
							UiDraw.drawText(ItemStore.getName(cityIds2[index]), textX, y, 0, 16383799);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(190, "di_规模", null)).append(ItemStore.getCityName(ItemStore.getKind(cityIds2[index]))).toString(), textX, y + 18, 0, 6280918);
							UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(852, "di_坐标", null)).append("(").append(ItemStore.getLevel(cityIds2[index])).append(",").append(ItemStore.getSize(cityIds2[index])).append(")").toString(), textX, y + 36, 0, 13421772);
						}
					} else if (counterD == 3) {
						int y = listY + itemPos - 5;
						int x = listX;
						int index = row;
						int selected = row == selectedRow && cursorState == 0 ? 1 : 0;
						short icon;
						GameScreen2.drawImage(icon = TipPanel.pickFrame(cityLevels[index], 0), x + 5, y + 5, 0);
						int iconW = GameScreen2.getTileX(icon, 0);
						UiDraw.drawText(commanderNames[index], x + 5 + FiefScreen.padX + iconW, y, 0, selected != 0 ? 8321219 : GameScreen.palette[2]);
						UiDraw.drawText(new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(itemTypes[index]).append("").toString()}})).append(")").toString(), x + 5 + 2 * FiefScreen.padX + iconW + UiDraw.stringWidth(commanderNames[index]), y, 0, selected != 0 ? 16383799 : GameScreen.palette[2]);
						UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(31, "di_带兵", null)).append(DataTable.getName(itemGrades[index])).append(cachedLevels[index]).toString(), x + 5 + FiefScreen.padX + iconW, y + 20, 0, selected != 0 ? 6280918 : GameScreen.palette[2]);
						UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1969, "di_标题君主", null)).append(cityTitles[index]).toString(), x + 5 + FiefScreen.padX + iconW, y + 40, 0, selected != 0 ? 16383799 : GameScreen.palette[2]);
					}
				}
			}
			UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
		} else {
			// empty list
			TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + 5, listW + 10, ListManager.getList("itemlist")[3]);
			// The same frame serves both a loading list and an empty one. The message tells the
			// two apart by listRequestPending.
			TipPanel.drawOutlinedText(listRequestPending ? LocaleStrings.localize(53, "di_联网数据请求", null) : LocaleStrings.localize(5, "di_列表为空", null), listX, TipPanel.contentY + 10, 13421772, 0, 0);
		}
	}

	/**
	 * Lays out the illustration panel. The close button sits at the bottom right, and the text
	 * area fills the rest of the content height. The text is scrolled through the "illu" cache
	 * entry, which is replaced on each call so the old entry's size is not reused.
	 */
	static void setTitle(int flag, String label, short icon) {
		arrayF = new int[]{TipPanel.panelX + TipPanel.panelWidth - (40 + 2 * FiefScreen.padX), TipPanel.panelY + TipPanel.panelHeight - FiefScreen.padY - 5 - TipPanel.getFrameHeight(8), 40 + FiefScreen.padX, TipPanel.getFrameHeight(8)};
		FiefScreen.panelWidth = TipPanel.panelWidth - 10;
		FiefScreen.panelHeight = TipPanel.footerY - 10 - 2 * FiefScreen.padY - TipPanel.getFrameHeight(8);
		ImageCache.removeEntry("illu");
		ImageCache.addEntry("illu", new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10), (short) (FiefScreen.panelWidth - 10), (short) FiefScreen.panelHeight});
		// A null label is treated as empty so that measuring and later drawing do not fail.
		if (label == null) label = "";
		int textHeight = TipPanel.measureText(label, FiefScreen.panelWidth - 10);
		// The scroll content height is the measured height of the wrapped text, so longer labels
		// scroll.
		ImageCache.setSize("illu", FiefScreen.panelWidth - 10, textHeight);
		FiefScreen.tabIndex = flag;
		FiefScreen.labelText = label;
		FiefScreen.iconId = icon;
	}

	/**
	 * Returns 0 once the panel is dismissed, by a finished button action or the confirm key, and
	 * -1 while it stays open. On close the label is cleared.
	 */
	static int handleClose() {
		int actionState;
		// Input is read only while no button action is in progress. A tap on the close button just
		// starts that action, and the close happens on a later call when the state reaches 2.
		if ((actionState = TipPanel.getActionState()) == 0) {
			if (WindowRegistry.fillRect(1, FiefScreen.arrayF[0], FiefScreen.arrayF[1], FiefScreen.arrayF[2], FiefScreen.arrayF[3])) {
				WindowRegistry.clearInput();
				TipPanel.markActionTime();
			}

			ImageCache.handleDrag("illu", 3);
			if (WindowRegistry.isKeyPressed(262144)) {
				TipPanel.markActionTime();
				WindowRegistry.clearInput();
			} else if (WindowRegistry.isKeyPressed(65536)) {
				actionState = 2;
			}
		}

		if (actionState == 2) {
			FiefScreen.labelText = "";
			return 0;
		}

		return -1;
	}

    /**
     * Draws the help panel: tab 0 shows the fixed help images with their captions, and tabs 1 and
     * 2 show labelText.
     */
    static void drawFrame() {
        if (iconId != -1) {
            GameScreen.showMessageId(iconId);
        } else {
            GameScreen.showMessage(null);
        }
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
        TipPanel.drawIconPanel(arrayF[0], arrayF[1], 8, arrayF[2], GeneralPanel.popupIdPairs[13][0], true);
        ImageCache.drawEntry("illu", (TipPanel.panelX + TipPanel.panelWidth) - 15, ImageCache.getEntry("illu")[1], ImageCache.getEntry("illu")[3] - 10);
        int[] clip = UiDraw.getClip();
        if (tabIndex == 0) {
            UiDraw.setClip(TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 10, panelHeight - 10);
            int[] innerClip = UiDraw.getClip();
            int textY = TipPanel.contentY + 10 - ImageCache.getEntry("illu")[5];
            int textX = TipPanel.panelX + 10;
            UiDraw.getFontHeight();
            GameScreen2.drawImage(2490, textX, textY, 0);
            int y = textY + GameScreen2.getTileY(2490, 0);
            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(853, "di_1\u70b9\u6b66\u529b", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            GameScreen2.drawImage(2491, textX, y, 0);
            y += GameScreen2.getTileY(2491, 0);
            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(854, "di_1\u70b9\u667a\u529b", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            GameScreen2.drawImage(2489, textX, y, 0);
            y += GameScreen2.getTileY(2489, 0);
            y = UiDraw.getWrappedTextBottom(LocaleStrings.localize(855, "di_1\u70b9\u7edf\u5e05", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            GameScreen2.drawImage(2493, textX, y, 0);
            y += GameScreen2.getTileY(2493, 0);
            UiDraw.getWrappedTextBottom(LocaleStrings.localize(856, "di_\u8bf4\u660e\u6210\u957f\u503c", null), textX, y, innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            // The caller's clip is put back after the help text has been drawn inside the inset
            // area.
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else if (tabIndex == 1 || tabIndex == 2) {
            UiDraw.setColor(GameScreen.palette[2]);
            short illuOffset = ImageCache.getEntry("illu")[5];
            UiDraw.getWrappedTextBottom(labelText, TipPanel.panelX + 10, (TipPanel.contentY + 10) - illuOffset, TipPanel.panelX + 10, TipPanel.contentY + 10, panelWidth - 20, panelHeight - 10);
        }
    }

    static void loadItems(int category, int action) {
        flagQ = 0;
        FiefScreen.category = category;
        colIndex = action;
        itemIdList = null;
        phase = 0;
        // With no item data yet, an unlock request is sent and the list stays empty until
        // handleInput sees the data.
        if (ItemDatabase.isEmpty()) {
            ItemDatabase.sendUnlockPacket();
        } else {
            itemIdList = ItemDatabase.getGroupData(category);
        }
        layoutPanel();
    }

    /**
     * This uses a list passed in by the caller rather than a database group; flagQ records which
     * source is in use.
     */
    static void showItems(short[] items, int action) {
        flagQ = 1;
        colIndex = action;
        itemIdList = items;
        phase = 0;
        layoutPanel();
    }

    static int handleInput() {
        int result = -1;
        // If the item data was still loading when loadItems ran, the list is filled in on the
        // first frame that the data is available.
        if (itemIdList == null && !ItemDatabase.isEmpty()) {
            itemIdList = ItemDatabase.getGroupData(category);
            layoutPanel();
        }
        if (phase == 0) {
            int actionState = TipPanel.getActionState();
            boolean confirmed = false;
            if (actionState == 0) {
                // A touch on the bottom-right button area moves focus to the confirm button and
                // skips list handling for this frame.
                if (WindowRegistry.fillRect(1, TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, (TipPanel.panelY + TipPanel.panelHeight) - padY - TipPanel.getFrameHeight(8), buttonWidth, TipPanel.getFrameHeight(8))) {
                    confirmState2 = 1;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                } else {
                    if (WindowRegistry.isKeyPressed(262144)) {
                        confirmState2 = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                    }
                    if (confirmState2 == 1) {
                        if (WindowRegistry.isKeyPressed(65536)) {
                            confirmed = true;
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(1)) {
                            confirmState2 = 0;
                        }
                        WindowRegistry.isKeyPressed(2);
                        WindowRegistry.presentFrame();
                    }
                    // When the first row is selected and key 1 is held, the list is not polled, so
                    // the key can move focus without the list also taking it.
                    if (cityIndex != 0 || (cityIndex == 0 && !WindowRegistry.isKeyPressed(1))) {
                        cityIndex = ListManager.handleInput("chooseprop", 3);
                    }
                    // The list encodes a confirmed row as +10000 and a deselected row as -(row + 100)
                    if (cityIndex == ListManager.getItemCount("chooseprop") && confirmState2 == 0) {
                        confirmState2 = 1;
                    } else if (cityIndex >= 10000) {
                        // A confirmed row arrives as row + 10000; for example 10003 becomes row 3
                        // and counts as a confirm.
                        cityIndex -= 10000;
                        confirmed = true;
                    } else if (cityIndex <= -100) {
                        // A deselected row arrives as -(row + 100); for example -102 becomes row 2
                        // and drops the confirm button focus.
                        cityIndex = -cityIndex - 100;
                        confirmState2 = 0;
                    } else if (cityIndex == -1) {
                        // -1 means nothing was picked this frame, so the selection falls back to
                        // the first row.
                        cityIndex = 0;
                    }
                }
            }
            if (actionState == 2 || confirmed) {
                // With focus on the list, confirming opens the item popup; with focus on the
                // confirm button, result 0 ends this screen.
                if (confirmState2 == 0) {
                    phase = phasePop;
                    // padX and padY are recomputed because layoutPanel derives padY from a 240
                    // divisor, while the popup and use panels use 320.
                    padX = (5 * screenWidth) / 240;
                    padY = (5 * screenHeight) / 320;
                    int menuWidth = buttonWidth2;
                    // Each popup row is a type-7 frame plus one vertical pad; for example, with a
                    // 20-pixel frame on a 320-pixel screen: 3 * (20 + 5) = 75.
                    int menuHeight = 3 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                    String string = "PropPop";
                    MenuManager.removeMenu(string, true);
                    // Category 4 items get a fourth entry (buttonNames[9]) for using a chosen
                    // quantity, so the popup is four rows tall and the commands are a third wider.
                    if (category == 4) {
                        int tallMenuHeight = 4 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                        CommandQueue.addPositionedCommand(buttonNames[0], 7, 2940, 2940, "", (4 * buttonWidth2) / 3);
                        CommandQueue.addPositionedCommand(buttonNames[1], 7, 2943, 2943, "", (4 * buttonWidth2) / 3);
                        CommandQueue.addPositionedCommand(buttonNames[2], 7, 2938, 2938, "", (4 * buttonWidth2) / 3);
                        CommandQueue.addPositionedCommand(buttonNames[9], 7, 3315, 3315, "", (4 * buttonWidth2) / 3);
                        // The use entries are offered only when the player holds at least one of
                        // the item; otherwise the popup has only buy and cancel.
                        if (counts[cityIndex] > 0) {
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - tallMenuHeight) / 2, menuWidth, tallMenuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[1]);
                                MenuManager.addItem(string, buttonNames[9]);
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        } else {
                            menuHeight = 3 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        }
                    } else {
                        CommandQueue.addPositionedCommand(buttonNames[0], 7, 2940, 2940, "", buttonWidth2);
                        CommandQueue.addPositionedCommand(buttonNames[1], 7, 2943, 2943, "", buttonWidth2);
                        CommandQueue.addPositionedCommand(buttonNames[2], 7, 2938, 2938, "", buttonWidth2);
                        if (counts[cityIndex] > 0) {
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[1]);
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        } else {
                            menuHeight = 3 * (TipPanel.getFrameHeight(7) + (5 * screenHeight) / 320);
                            if (MenuManager.addMenu(string, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
                                MenuManager.addItem(string, buttonNames[0]);
                                MenuManager.addItem(string, buttonNames[2]);
                            }
                        }
                    }
                } else if (confirmState2 == 1) {
                    result = 0;
                }
            }
        } else if (phase == phaseUse) {
            String string = "propuse";
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(string, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(string, 1);
                WindowRegistry.clearInput();
            }
            int useResult;
            // The menu poll ends in "2" when a choice is committed; selection 0 is use and
            // selection 1 is back.
            if (MenuManager.pollSelection(string, 3).endsWith("2")) {
                byte selected = MenuManager.getSelected(string);
                if (selected == 0) {
                    // colIndex holds the action code passed to loadItems or showItems, and it
                    // picks which request the chosen item is sent with.
                    if (colIndex == 4616) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(878, "di_\u8054\u7f51\u4f7f\u7528\u4e2d", null));
                        sendItemUse(4616, playerId, itemIdList[cityIndex], GameStateLoader.getRowTime(cityId, selectedIndex2));
                        useResult = 0;
                    } else if (colIndex == 4621) {
                        sendBuildQueueAdd(playerId, GameStateLoader.getRowTime(cityId, selectedIndex2));
                        TipPanel.showInfoDialog(LocaleStrings.localize(823, "di_\u8054\u7f51\u62c6\u9664\u5168\u90e8", null));
                        useResult = 1;
                    } else if (colIndex == 4635) {
                        GeneralPanel.sendNotifyInfo(GeneralPanel.nextState);
                        TipPanel.showInfoDialog(LocaleStrings.localize(879, "di_\u8054\u7f51\u5c06\u9886\u5217\u8868", null));
                        useResult = -1;
                    } else if (colIndex == 4637) {
                        // These action codes look up the item id again from a fixed ItemDatabase
                        // group, not from itemIdList, so cityIndex must index that group.
                        GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(3)[cityIndex], 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(880, "di_\u8054\u7f51\u5c06\u9886\u6d17\u70b9", null));
                        useResult = -1;
                    } else if (colIndex == 4632) {
                        GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(5)[cityIndex], 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(881, "di_\u8054\u7f51\u5c06\u9886\u52a0\u4f53", null));
                        useResult = -1;
                    } else if (colIndex == 4630) {
                        if (frameCount == 1) {
                            GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(4)[cityIndex], quantity);
                        } else {
                            GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(4)[cityIndex], 1);
                        }
                        TipPanel.showInfoDialog(LocaleStrings.localize(882, "di_\u8054\u7f51\u589e\u52a0\u7ecf\u9a8c", null));
                        useResult = 0;
                    } else if (colIndex == 4672) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(883, "di_\u8054\u7f51\u52a0\u901f\u62db\u52df", null));
                        sendItemUse(colIndex, playerId, itemIdList[cityIndex], GameStateLoader.getRowTime(cityId, selectedIndex2));
                        useResult = 0;
                    } else if (colIndex == 4619) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(884, "di_\u8054\u7f51\u79d1\u6280\u52a0\u901f", null));
                        sendItemUse(colIndex, playerId, itemIdList[cityIndex], GameStateLoader.getRowTime(cityId, selectedIndex2));
                        useResult = 0;
                    } else if (colIndex == 4623) {
                        // These action codes send nothing here and only return 1.
                        useResult = 1;
                    } else if (colIndex == 4626) {
                        useResult = 1;
                    } else if (colIndex == 4612) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null));
                        sendFiefItemUse(colIndex, playerId, itemIdList[cityIndex]);
                        useResult = 1;
                    } else if (colIndex == 4610) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null));
                        sendFiefItemUse(colIndex, playerId, itemIdList[cityIndex]);
                        useResult = 1;
                    } else if (colIndex == 4614) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(736, "di_\u8054\u7f51\u589e\u52a0\u5efa\u7b51", null));
                        sendFiefItemUse(colIndex, playerId, itemIdList[cityIndex]);
                        useResult = 1;
                    } else if (colIndex == 5412) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(885, "di_\u8054\u7f51\u884c\u519b\u52a0\u901f", null));
                        ArmyPanel.requestExpeditionList(ArmyPanel.currentArmy, itemIdList[cityIndex]);
                        useResult = 0;
                    } else if (colIndex == 4418) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(886, "di_\u8054\u7f51\u5f00\u542f\u72b6\u6001", null));
                        CityInfoPanel.sendRoleStatusSet((int) CityInfoPanel.cachedTimes[ListManager.getSelected("roleStatusList")], itemIdList[cityIndex], CityInfoPanel.statusAction);
                        useResult = 0;
                    } else if (colIndex == 4650) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(887, "di_\u8054\u7f51\u589e\u52a0\u72b6\u6001", null));
                        GeneralPanel.sendGeneralUseItem(GeneralPanel.generalIds[GeneralPanel.selectedIndex], itemIdList[cityIndex]);
                        useResult = 0;
                    } else if (colIndex == 4420) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(888, "di_\u8054\u7f51\u6750\u6599\u5305", null));
                        CityInfoPanel.sendUseItem(itemIdList[cityIndex]);
                        CityInfoPanel.setEffectMode(1);
                        useResult = 0;
                    } else if (colIndex == 4896) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(889, "di_\u8054\u7f51\u9a71\u9010\u5c01\u5730", null));
                        BattleScreen.requestCityForceExpel(CityInfoPanel.cityId, null, BattleScreen.fiefKeys[CityInfoPanel.expelIndex]);
                        useResult = 0;
                    } else {
                        useResult = 0;
                    }
                } else {
                    // Back returns to the list and rebuilds it, which also clears the confirm
                    // focus.
                    if (selected == 1) {
                        phase = 0;
                        layoutPanel();
                    }
                    useResult = -1;
                }
            } else {
                useResult = -1;
            }
            result = useResult;
        } else if (phase == defaultIndex) {
            int buyState;
            // Buy states 1 and 0 both return to the list; -1 keeps the buy screen open and reports
            // -1.
            if ((buyState = updateBuyState()) == 1) {
                phase = 0;
                layoutPanel();
            } else if (buyState == 0) {
                phase = 0;
                layoutPanel();
            } else if (buyState == -1) {
                result = -1;
            }
        } else if (phase == phasePop) {
            String string = "PropPop";
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelectedByName(string, buttonNames[2]);
                WindowRegistry.clearInput();
            }
            String selection;
            if ((selection = MenuManager.pollSelection(string, 3)).endsWith("2")) {
                String command = selection.substring(0, selection.length() - 1);
                MenuManager.removeMenu(string, true);
                if (command.equals(buttonNames[0])) {
                    mallFlag = (byte) 0;
                    showGoods(itemIdList[cityIndex]);
                    phase = 0;
                } else if (command.equals(buttonNames[1])) {
                    // Item 80 is refused when the current army has less than 1200000 remaining;
                    // the order is not sent and the list is shown again.
                    if (itemIdList[cityIndex] == 80 && GameData2.getRemaining(GameData2.indexOfId(ArmyPanel.currentArmy)) < 1200000L) {
                        TipPanel.showSureDialog(LocaleStrings.localize(16, "di_\u63d0\u793a\u4e0d\u80fd\u52a0\u901f1", null));
                        phase = 0;
                    } else {
                        // A plain use resets frameCount, so an earlier quantity entry is not
                        // reused.
                        frameCount = 0;
                        phase = phaseUse;
                        padX = (5 * screenWidth) / 240;
                        padY = (5 * screenHeight) / 320;
                        int buttonsHeight = 2 * (TipPanel.getFrameHeight(8) + padY);
                        String useMenu = "propuse";
                        MenuManager.removeMenu("propuse", true);
                        CommandQueue.addPositionedCommand(buttonNames[3], 8, 2570, 2570, "", buttonWidth);
                        CommandQueue.addPositionedCommand(buttonNames[8], 8, 2547, 2547, "", buttonWidth);
                        int buttonX = TipPanel.panelX + 5;
                        int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
                        if (MenuManager.addGroup(useMenu) == 0) {
                            MenuManager.addItemAt(useMenu, buttonNames[3], buttonX, buttonY);
                            MenuManager.addItemAt(useMenu, buttonNames[8], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
                        }
                        panelWidth = TipPanel.panelWidth - (2 * padX);
                        // The use panel fills the space under the content top, less three vertical
                        // pads and the two button rows.
                        panelHeight = (TipPanel.panelY + TipPanel.panelHeight - TipPanel.contentY) - 3 * padY - buttonsHeight;
                    }
                } else if (command.equals(buttonNames[2])) {
                    phase = 0;
                } else if (command.equals(buttonNames[9])) {
                    // frameCount 1 marks a quantity use, so the 4630 branch sends the entered
                    // quantity instead of 1.
                    frameCount = 1;
                    phase = phaseEffect;
                    // The adjustable amount is capped at 100 even when more are held; for example,
                    // with 250 held the upper bound is 100, and with 7 held it is 7.
                    CountryScreen.initAdjustPanel(0L, counts[cityIndex] >= 100 ? 100L : (long) counts[cityIndex], LocaleStrings.localize(859, "re_\u4f7f\u7528\u6548\u679c", (new String[][]{{"\u4f7f\u7528\u6548\u679c", new StringBuffer().append(ItemDatabase.buildItemText(itemIdList[cityIndex])).append("").toString()}})), LocaleStrings.localize(860, "di_\u8f93\u5165\u9053\u5177", null));
                    CountryScreen.clampValue(1L);
                }
            }
        } else if (phase == phaseEffect) {
            long amount;
            // -100 from the adjuster means cancelled; any value of 0 or more is a submitted
            // amount.
            if ((amount = CountryScreen.updateAdjust()) == -100L) {
                phase = 0;
            } else if (amount >= 0L) {
                quantity = (int) amount;
                // The entered amount is checked against the count held before sending; if it is
                // larger, a notice is shown and nothing is sent.
                if (counts[cityIndex] >= quantity) {
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GeneralPanel.sendItemUse(colIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemDatabase.getGroupData(4)[cityIndex], quantity);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(857, "di_\u63d0\u793a\u5175\u4e66\u6570\u91cf", null));
                }
            }
        }
        return result;
    }

    static void draw3() {
        if (phase == 0) {
            drawItemList();
        } else if (phase == phaseUse) {
            GameScreen.showMessageId((short) 2740);
            int frameX = TipPanel.panelX + padX;
            int frameY = TipPanel.contentY + padY;
            TipPanel.drawWindow(5, frameX, frameY, panelWidth, panelHeight);
            int iconY = frameY + (padY + 5);
            int textX = frameX + padX;
            GameScreen2.drawImage(2488, textX, iconY, 0);
            int dividerY = iconY + (padY + 5 + GameScreen2.getTileY(2488, 0));
            TipPanel.drawTextPanel(textX - (padY + 5) - 4, dividerY, 10, panelWidth - 4, "", false);
            int descY = dividerY + (padY + TipPanel.getFrameHeight(10));
            UiDraw.setColor(5242587);
            UiDraw.getWrappedTextBottom(ItemDatabase.buildItemText(itemIdList[cityIndex]), textX, descY, textX, descY, panelWidth - 2 * padX, panelHeight);
            String confirmText = LocaleStrings.localize(890, "re_\u786e\u5b9a\u4f7f\u7528", (new String[][]{{"\u9053\u5177\u540d\u79f0", new StringBuffer().append(itemNames[cityIndex]).append("").toString()}}));
            // The confirm prompt is placed two font heights plus one vertical pad above the bottom
            // of the panel.
            UiDraw.drawText(confirmText, textX, TipPanel.contentY + panelHeight - padY - 2 * UiDraw.getFontHeight(), 0);
            MenuManager.renderMenu("propuse", true, true);
        } else if (phase == defaultIndex) {
            drawBuyPanel();
        } else if (phase == phasePop) {
            drawItemList();
            String string = "PropPop";
            // The popup frame is drawn larger than the menu bounds by four horizontal pads and two
            // vertical pads on each side.
            TipPanel.drawWindow(4, MenuManager.getBounds(string)[0] - 4 * padX, MenuManager.getBounds(string)[1] - 2 * padY, MenuManager.getBounds(string)[2] + 8 * padX, MenuManager.getBounds(string)[3] + 4 * padY);
            MenuManager.renderMenu(string, true, true);
        } else if (phase == phaseEffect) {
            CountryScreen.drawAdjust();
        }
    }

    /**
     * Rebuilds the per-item counts, names, icons and descriptions, then recreates the "chooseprop"
     * list; this also resets the confirm button focus.
     */
    static void layoutPanel() {
        if (itemIdList != null) {
            counts = new int[itemIdList.length];
            iconIds2 = new short[itemIdList.length];
            itemNames = new String[itemIdList.length];
            stringsA = new String[itemIdList.length];
            for (int index = 0; index < itemIdList.length; index++) {
                counts[index] = RecordDatabase.sumCountsForId(itemIdList[index]);
                itemNames[index] = ItemDatabase.getItemName(itemIdList[index]);
                iconIds2[index] = ItemDatabase.getItemValue(itemIdList[index]);
                stringsA[index] = new StringBuffer().append(ItemDatabase.getItemDesc(itemIdList[index])).append(ItemDatabase.buildItemText(itemIdList[index])).toString();
            }
        }
        confirmState2 = 0;
        padX = (5 * screenWidth) / 240;
        panelWidth = (TipPanel.panelWidth - (2 * padX)) - 15;
        int availableHeight = TipPanel.panelY + TipPanel.panelHeight - TipPanel.contentY;
        // padY here uses a 240 divisor, not the 320 used elsewhere, so the list is laid out with
        // larger vertical pads.
        padY = (5 * screenHeight) / 240;
        // The list height leaves room for one type-8 button row and four vertical pads.
        panelHeight = (availableHeight - TipPanel.getFrameHeight(8)) - (4 * padY);
        // Two text lines per row, never less than 55 pixels
        int rowHeight = (UiDraw.getFontHeight() << 1) + 4;
        if (rowHeight < 55) {
            rowHeight = 55;
        }
        short[] listRect = {(short) (TipPanel.panelX + padX), (short) (TipPanel.contentY + padY), (short) panelWidth, (short) panelHeight};
        ListManager.removeList("chooseprop");
        // Row sizes are set only when the list was newly added and items exist; an empty list
        // keeps no rows.
        if (ListManager.addList("chooseprop", listRect) == 0 && itemIdList != null) {
            for (int index = 0; index < itemIdList.length; index++) {
                ListManager.setItemSize("chooseprop", rowHeight);
            }
        }
    }

    private static void drawItemList() {
        final String string = "";
        GameScreen.showMessageId((short) 2745);
        // With no rows, a placeholder frame and message are drawn instead of the list.
        if (ListManager.getItemCount("chooseprop") <= 0) {
            TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + padY, TipPanel.panelWidth - 10, panelHeight + 6);
            TipPanel.drawOutlinedText(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", (new String[][]{{string, string}})), TipPanel.panelX + 10, TipPanel.contentY + padY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("chooseprop", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, panelHeight + 6);
            int[] clip = UiDraw.getClip();
            short scrollY = ListManager.getList("chooseprop")[4];
            // The row height is the list's total height divided by the row count, less 3 pixels as
            // a gap; for example, 550 / 10 - 3 = 52.
            int rowHeight = ListManager.getList("chooseprop")[5] / ListManager.getItemCount("chooseprop") - 3;
            UiDraw.setClip(TipPanel.panelX, TipPanel.contentY + padY, TipPanel.panelWidth, panelHeight + 6);
            for (int index = 0; index < itemIdList.length; index++) {
                int offset = ListManager.getItemOffset("chooseprop", index);
                // Only rows that are at least partly visible are drawn
                if (offset - scrollY < panelHeight + 6 && offset - scrollY + rowHeight > 0) {
                    int rowX = TipPanel.panelX + padX;
                    int rowY = TipPanel.contentY + padY + 4 + offset - scrollY;
                    short rowWidth = ListManager.getList("chooseprop")[2];
                    boolean selected = cityIndex == index;
                    TipPanel.drawWindow(5, rowX, rowY, rowWidth, rowHeight);
                    if (selected && confirmState2 == 0) {
                        TipPanel.drawWindow(3, rowX - 4, rowY - 4, rowWidth + 8, rowHeight + 8);
                    }
                    short frame = TipPanel.pickFrame(iconIds2[index], 0);
                    int iconHeight = GameScreen2.getTileY(frame, 0);
                    int iconWidth = GameScreen2.getTileX(frame, 0);
                    GameScreen2.drawImage(frame, rowX + padX, rowY + (rowHeight - iconHeight) / 2, 0);
                    UiDraw.setColor(selected ? 14211978 : GameScreen.palette[2]);
                    UiDraw.drawText(itemNames[index], rowX + 2 * padX + iconWidth, rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2, 0);
                    // The unit label is placed after the name and the bracketed count, with two
                    // horizontal pads between them.
                    UiDraw.drawText(LocaleStrings.localize(858, "di_\u4e2a", null), rowX + 4 * padX + iconWidth + UiDraw.stringWidth(new StringBuffer().append(itemNames[index]).append("(").append(counts[index]).append(")").toString()), rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2, 0);
                    UiDraw.setColor(selected ? 16749879 : GameScreen.palette[2]);
                    UiDraw.drawText(new StringBuffer().append("(").append(counts[index]).append(")").toString(), rowX + 4 * padX + iconWidth + UiDraw.stringWidth(itemNames[index]), rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2, 0);
                    TipPanel.drawClippedText(new StringBuffer().append(LocaleStrings.localize(1901, "di_\u6807\u9898\u8bf4\u660e", null)).append(":").append(stringsA[index]).toString(), rowX + 2 * padX + iconWidth, rowY + (rowHeight - 2 * GameScreen.fontHeight) / 2 + UiDraw.getFontHeight(), rowWidth - 15 - iconWidth - 20, selected ? 3381657 : GameScreen.palette[2]);
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipPanel.drawTextPanel(TipPanel.panelX + padX, TipPanel.contentY + padY + panelHeight + 6, 10, ListManager.getList("chooseprop")[2], "", false);
        }
        TipPanel.drawIconPanel(TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - padY - TipPanel.getFrameHeight(8), 8, buttonWidth, 2547, confirmState2 == 1);
    }

    /**
     * Stores the item, asks the server for its shop goods and shows a waiting dialog while the buy
     * layout is prepared.
     */
    public static void showGoods(int itemId) {
        FiefScreen.itemId = itemId;
        requestItemMallGoods(itemId);
        TipPanel.showInfoDialog(LocaleStrings.localize(861, "di_\u8054\u7f51\u5546\u54c1\u5217\u8868", null));
        setupBuyLayout();
    }

    /**
     * Loads a single goods entry directly and jumps to stage 2 of the buy flow, skipping the goods
     * list request.
     */
    public static void queueUse(int itemId, long goodsId, int count, short price, short limit) {
        FiefScreen.itemId = itemId;
        goodsIds = new long[]{
            goodsId
        };
        goodsCounts = new int[]{
            count
        };
        goldPrice = new short[]{
            price
        };
        goodsLimits = new short[]{
            limit
        };
        stage = 2;
        setupBuyLayout();
        computeMaxBuy();
    }

   /**
    * Runs one frame of the purchase flow. It returns 0 when the flow is cancelled, 1 after an
    * order is sent, and -1 while the flow is still active. Stage 0 shows item details, stage 2
    * adjusts the count and picks the payment, and stage 4 is recharging.
    */
   public static int updateBuyState() {
      if (stage == 0) {
         String menuName = "propdec";
         if (WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(menuName, 0);
            WindowRegistry.clearInput();
         } else if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(menuName, 1);
            WindowRegistry.clearInput();
         }

         int result;
         // A selection string ending in "2" means the highlighted item was activated. Item 0
         // requests the mall goods for this item, and item 1 closes the screen.
         if (MenuManager.pollSelection(menuName, 3).endsWith("2")) {
            byte selected = MenuManager.getSelected(menuName);
            if (selected == 0) {
               requestItemMallGoods(itemId);
               TipPanel.showInfoDialog(LocaleStrings.localize(861, "di_联网商品列表", (String[][])null));
               result = -1;
            } else if (selected == 1) {
               MenuManager.removeMenu(menuName, true);
               result = 0;
            } else {
               result = -1;
            }
         } else {
            result = -1;
         }

         if (result == 0) {
            return 0;
         }
      } else if (stage == 2) {
         int result;
         handled: {
            if (!flagT) {
               String text = WindowRegistry.getWindowText("buyadjust");
               // The input window is only read back when it holds a numeric value that differs
               // from the current count. This leaves an empty or unchanged field without effect
               // and keeps the window open until a real change arrives.
               if (!text.equals("") && !text.equals(new StringBuffer().append(buyCount).append("").toString()) && ThreadUtil.isNumeric(text)) {
                  long count = ThreadUtil.parseLong(text);
                  // Typed values below 1 snap to 1 and above 100 snap to 100. The typed value is
                  // not capped by maxCount here, only by the fixed 100 ceiling, so a typed count
                  // can exceed what the player can afford or what is in stock.
                  if (count < 1L) {
                     buyCount = 1;
                  } else if (count > 100L) {
                     buyCount = 100;
                     TipPanel.showSureDialog(LocaleStrings.localize(864, "di_提示同一道具", (String[][])null));
                  } else {
                     buyCount = (int)count;
                  }

                  // The input window is removed once its value has been applied, so the same text
                  // is not parsed again next frame.
                  WindowRegistry.removeWindow("buyadjust");
               }

               // A touch on the adjustment bar, checked as event types 1 and 8, takes priority
               // over every key and menu action in this frame.
               if (!WindowRegistry.fillRect(1, TipPanel.panelX + 5, adjustBarRect[1], panelWidth, adjustBarRect[3]) && !WindowRegistry.fillRect(8, TipPanel.panelX + 5, adjustBarRect[1], panelWidth, adjustBarRect[3])) {
                  if (WindowRegistry.isKeyPressed(131072)) {
                     TipPanel.markActionTime();
                     MenuManager.setSelected("buyadjust", 1);
                     WindowRegistry.clearInput();
                  } else if (WindowRegistry.isKeyPressed(262144)) {
                     TipPanel.markActionTime();
                     MenuManager.setSelected("buyadjust", MenuManager.firstFreeSlot("buyadjust") - 1);
                     WindowRegistry.clearInput();
                  } else {
                     if (!WindowRegistry.isKeyPressed(4) && !WindowRegistry.isKeyHeld(4)) {
                        // The up and down keys step by one while pressed or held, bounded to
                        // 1..maxCount. When maxCount is 0 neither direction changes buyCount.
                        if ((WindowRegistry.isKeyPressed(8) || WindowRegistry.isKeyHeld(8)) && buyCount < maxCount) {
                           ++buyCount;
                        }
                     } else if (buyCount > 1) {
                        --buyCount;
                     }

                     // The content is scrollable only when its total height, entry slot 7, exceeds
                     // the visible height, slot 3. Without scrolling, focus is forced back to the
                     // menu (adjustMode 1).
                     boolean scrollable = ImageCache.getEntry("buyadjust")[7] > ImageCache.getEntry("buyadjust")[3];
                     if (ImageCache.handleDrag("buyadjust", adjustMode == 0 ? 3 : 2) == 2 || !scrollable) {
                        adjustMode = 1;
                     }

                     // From the first menu item, key 1 moves focus up into the scrollable
                     // description (adjustMode 0). This only happens when there is something to
                     // scroll.
                     if (adjustMode == 1 && MenuManager.getSelected("buyadjust") == 0 && WindowRegistry.isKeyPressed(1) && scrollable) {
                        adjustMode = 0;
                        WindowRegistry.clearInput();
                     } else {
                        String picked = MenuManager.pollSelection("buyadjust", adjustMode == 1 ? 3 : 2);
                        if (picked.endsWith("2")) {
                           adjustMode = 1;
                           byte selected = MenuManager.getSelected("buyadjust");
                           if (selected == 0) {
                              GameScreen.skipFrame = true;
                              WindowRegistry.addWindow("buyadjust", LocaleStrings.localize(865, "di_标题购买数量", (String[][])null), new StringBuffer().append(buyCount).append("").toString(), 0, 0, 10, 1, false);
                           } else if (selected == 1) {
                              flagT = true;
                              setupTypeMenu();
                           } else {
                              if (selected == 2) {
                                 result = 2;
                                 break handled;
                              }

                              if (selected == 3) {
                                 MenuManager.removeMenu("buyadjust", true);
                                 result = 0;
                                 break handled;
                              }
                           }
                        } else if (picked.endsWith("1")) {
                           adjustMode = 1;
                        }
                     }
                  }
               } else {
                  // dragging on the bar sets the count proportionally
                  int offset = WindowRegistry.getCursorX() - adjustBarRect[0];
                  // The count scales linearly with the cursor position along the bar. For example,
                  // with maxCount 40 and a bar width of 120, an offset of 30 gives 40*30/120 = 10.
                  if (offset > 0 && offset < adjustBarRect[2]) {
                     buyCount = maxCount * offset / adjustBarRect[2];
                  } else if (offset <= 0) {
                     // Left of the bar the count becomes 0. Unlike keys and typed input, which
                     // never go below 1, a drag can therefore leave buyCount at zero.
                     buyCount = 0;
                  } else if (offset >= adjustBarRect[2]) {
                     buyCount = maxCount;
                  }
               }
            } else if (flagT) {
               int typeResult;
               // After a payment type is chosen, confirmPending makes this branch wait on the
               // price dialog: 0 sends the order, 1 returns to the count screen, and any other
               // value keeps waiting.
               if (confirmPending) {
                  int tipResult = TipPanel.checkTipResult();
                  if (tipResult == 0) {
                     confirmFlag = 0;
                     // Only the first goods entry is ever bought; goodsIds, goodsCounts, goldPrice
                     // and goodsLimits are all read at index 0 throughout this class.
                     long goodsId = goodsIds[0];
                     String streamName = "buyMallGood";
                     // The buy request is written in the order goods id (long), count (short) and
                     // payment type (byte, 0 gold, 1 silver), then queued as packet 4354. The
                     // count is cast to short, so values above 32767 would wrap; the UI keeps it
                     // at 100 or less except for a drag.
                     DataReader.createOutput("buyMallGood");
                     DataReader.writeLong(streamName, goodsId);
                     DataReader.writeShort(streamName, (short)buyCount);
                     DataReader.writeByte(streamName, flagV);
                     byte[] payload = DataReader.toByteArray(streamName);
                     DataReader.closeOutput(streamName);
                     PacketBatch.addPayload((short)4354, payload);
                     TipPanel.showInfoDialog(LocaleStrings.localize(874, "di_联网购买道具", (String[][])null));
                     typeResult = 1;
                  } else if (tipResult == 1) {
                     typeResult = 0;
                  } else {
                     typeResult = -1;
                  }
               } else {
                  String menuName = "buytype";
                  String picked = MenuManager.pollSelection("buytype", 3);
                  if (picked.endsWith("2")) {
                     String itemName = picked.substring(0, picked.length() - 1);
                     if (itemName.equals("buytype_gold")) {
                        // The affordability check multiplies the count by the unit price in int
                        // arithmetic. For example, 5 items at a gold price of 120 require 600
                        // gold.
                        if (AccountStore.getLastUpdateTime() < buyCount * goldPrice[0]) {
                           TipPanel.showSureDialog(LocaleStrings.localize(215, "di_提示没有黄金", (String[][])null));
                           typeResult = 0;
                        } else {
                           confirmPending = true;
                           flagV = 0;
                           TipPanel.showDialog(LocaleStrings.localize(875, "re_提示购买总价", new String[][]{{"数量", new StringBuffer().append(buyCount).append("").toString()}, {"道具名", new StringBuffer().append(ItemDatabase.getItemName(itemId)).append("").toString()}, {"数量1", new StringBuffer().append(buyCount * goldPrice[0]).append("").toString()}}), 0);
                           typeResult = -1;
                        }
                     } else if (itemName.equals("buytype_silver")) {
                        // The silver price is stored in goodsLimits, and the silver option is
                        // offered only when it is positive (see setupTypeMenu).
                        if (AccountStore.getLastSyncTime() < buyCount * goodsLimits[0]) {
                           TipPanel.showSureDialog(LocaleStrings.localize(876, "di_提示白银不足", (String[][])null));
                           typeResult = 0;
                        } else {
                           confirmPending = true;
                           flagV = 1;
                           TipPanel.showDialog(LocaleStrings.localize(877, "re_购买总价1", new String[][]{{"数量", new StringBuffer().append(buyCount).append("").toString()}, {"道具名", new StringBuffer().append(ItemDatabase.getItemName(itemId)).append("").toString()}, {"数量1", new StringBuffer().append(buyCount * goodsLimits[0]).append("").toString()}}), 0);
                           typeResult = -1;
                        }
                     } else if (itemName.equals("buytype_Return")) {
                        MenuManager.removeMenu(menuName, true);
                        typeResult = 0;
                     } else {
                        typeResult = -1;
                     }
                  } else {
                     typeResult = -1;
                  }
               }

               // A typeResult of 0 closes the payment-type step and returns to adjusting the
               // count. A typeResult of 1 leaves this screen with result 1 after the order is
               // sent.
               if (typeResult == 0) {
                  flagT = false;
               } else if (typeResult == 1) {
                  result = 1;
                  break handled;
               }
            }

            result = -1;
         }

         if (result == 1) {
            return 1;
         }

         if (result == 0) {
            return 0;
         }

         // 2: open the recharge screen
         if (result == 2) {
            // Stage 4 hands control to the recharge menu. When that menu finishes, the layout and
            // the maximum count are rebuilt, because the gold and silver balances may have
            // changed.
            stage = 4;
            RechargeMenu.start();
         }
      } else if (stage == 4 && RechargeMenu.update() == 0) {
         stage = 2;
         setupBuyLayout();
         computeMaxBuy();
      }

      return -1;
   }

   public static void drawBuyPanel() {
      if (stage == 0) {
         GameScreen.showMessageId((short)2751);
         TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + padY, panelWidth, panelHeight);
         MenuManager.drawMenu("propdec", true);
         int x = TipPanel.panelX + 10;
         int y = TipPanel.contentY + 2 * padY;
         UiDraw.setColor(5242587);
         UiDraw.setColor(16383799);
         UiDraw.drawText(ItemDatabase.getItemName(itemId), x, y + lineHeight, 0);
         UiDraw.setColor(3328089);
         UiDraw.drawText(new StringBuffer().append("【").append(LocaleStrings.localize(2134, "di_名称", (String[][])null)).append("】").toString(), x, y, 0);
         UiDraw.drawText(LocaleStrings.localize(862, "di_道具说明", (String[][])null), x, y + 2 * UiDraw.getFontHeight(), 0);
         int textY = y + 3 * UiDraw.getFontHeight();
         UiDraw.getWrappedTextBottom(new StringBuffer().append(ItemDatabase.getItemDesc(itemId)).append(ItemDatabase.buildItemText(itemId)).toString(), x, textY, x, textY, panelWidth - 2 * padX, panelHeight - 2 * padY);
         return;
      }

      if (stage == 2) {
         GameScreen.showMessageId((short)2560);
         int percent;
         // With no affordable quantity the slider is drawn full. Otherwise the percentage is
         // clamped to 100, because a typed count can exceed maxCount.
         if (maxCount <= 0) {
            percent = 100;
         } else {
            // For example, buyCount 3 with maxCount 12 gives 25 percent.
            percent = buyCount * 100 / maxCount;
            if (percent > 100) {
               percent = 100;
            }
         }

         int sliderHeight = GameScreen2.getTileY(1893, 0);
         int sliderWidth = GameScreen2.getTileX(1893, 0);
         int left = TipPanel.panelX + 5;
         int top = TipPanel.contentY + 5;
         TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
         int clipTop = top;
         int viewHeight = panelHeight - listHeight - 5;
         ImageCache.drawEntry("buyadjust", left + panelWidth - 10, top + 3, viewHeight - 6);
         int[] savedClip = UiDraw.getClip();
         UiDraw.setClip(left, top + 5 - 3, panelWidth, viewHeight);
         // Entry slot 5 holds the scroll offset, so the content inside the clip is shifted up by
         // it.
         int y = top - ImageCache.getEntry("buyadjust")[5];
         left += 5;
         y += 5;
         short frame = TipPanel.pickFrame(ItemDatabase.getItemValue(itemId), 0);
         int frameHeight = GameScreen2.getTileY(frame, 0);
         int frameWidth = GameScreen2.getTileX(frame, 0);
         GameScreen2.drawImage(frame, left, y, 0);
         UiDraw.drawText(ItemDatabase.getItemName(itemId), left + frameWidth + 5, y, 0, 8321219);
         String stock = new StringBuffer().append(goodsCounts[0]).append("").toString();
         // A negative stock count means unlimited stock and is shown as text instead of a number.
         if (goodsCounts[0] < 0) {
            stock = LocaleStrings.localize(866, "di_无限量", (String[][])null);
         }

         UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(867, "di_库存", (String[][])null)).append(stock).toString(), left + frameWidth + 5, y + lineHeight, 0, 8321219);
         int priceY;
         // The price row goes below whichever is taller, the item frame or the two text lines
         // beside it. setupBuyLayout uses the same rule to size the scroll area.
         if (frameHeight > 2 * lineHeight) {
            priceY = y + frameHeight;
         } else {
            priceY = y + 2 * lineHeight;
         }

         priceY += 5;
         UiDraw.drawText(LocaleStrings.localize(868, "di_售价", (String[][])null), left, priceY, 0, 6280918);
         int priceX = left + UiDraw.stringWidth(LocaleStrings.localize(868, "di_售价", (String[][])null));
         GameScreen2.drawImage(2006, priceX, priceY + 5, 0);
         UiDraw.drawText(new StringBuffer().append(goldPrice[0]).append("").toString(), priceX + GameScreen2.getTileX(2006, 0) + 2, priceY, 0);
         if (goodsLimits[0] > 0) {
            UiDraw.drawText(LocaleStrings.localize(869, "di_或", (String[][])null), priceX + GameScreen2.getTileX(2006, 0) + 2 + UiDraw.stringWidth(new StringBuffer().append(goldPrice[0]).append("").toString()), priceY, 0);
            GameScreen2.drawImage(2005, priceX + UiDraw.stringWidth(new StringBuffer().append(goldPrice[0]).append(LocaleStrings.localize(869, "di_或", (String[][])null)).toString()) + GameScreen2.getTileX(2006, 0), priceY + 5, 0);
            UiDraw.drawText(new StringBuffer().append(goodsLimits[0]).append("").toString(), priceX + UiDraw.stringWidth(new StringBuffer().append(goldPrice[0]).append(LocaleStrings.localize(869, "di_或", (String[][])null)).toString()) + 2 * GameScreen2.getTileX(2006, 0), priceY, 0);
         }

         int goldY = priceY + lineHeight;
         int goldX = left + UiDraw.stringWidth(LocaleStrings.localize(837, "di_现有黄金", (String[][])null));
         UiDraw.drawText(LocaleStrings.localize(837, "di_现有黄金", (String[][])null), left, goldY, 0, 6280918);
         GameScreen2.drawImage(2006, goldX, goldY + 5, 0);
         UiDraw.setColor(8321219);
         UiDraw.drawText(new StringBuffer().append(AccountStore.getLastUpdateTime()).append("").toString(), goldX + GameScreen2.getTileX(2006, 0) + 2, goldY, 0);
         int silverY = goldY + lineHeight;
         int silverX = left + UiDraw.stringWidth(new StringBuffer().append(LocaleStrings.localize(870, "di_现有白银", (String[][])null)).append(":").toString());
         UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(870, "di_现有白银", (String[][])null)).append(":").toString(), left, silverY, 0, 6280918);
         GameScreen2.drawImage(2005, silverX, silverY + 5, 0);
         UiDraw.setColor(8321219);
         UiDraw.drawText(new StringBuffer().append(AccountStore.getLastSyncTime()).append("").toString(), silverX + GameScreen2.getTileX(2006, 0) + 2, silverY, 0);
         // footerY is set to the silver line's y, the last fixed row before the wrapped
         // description.
         footerY = silverY;
         int descY = silverY + lineHeight;
         UiDraw.setColor(3328089);
         UiDraw.getWrappedTextBottom(new StringBuffer().append(LocaleStrings.localize(862, "di_道具说明", (String[][])null)).append("\n").append(ItemDatabase.getItemDesc(itemId)).append(ItemDatabase.buildItemText(itemId)).toString(), left, descY, left, clipTop, panelWidth - 20, viewHeight);
         // The clip saved before the scrollable section is restored here, so the input row, the
         // bar and the menus below are not cut off.
         UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
         int inputY = TipPanel.contentY + 5 + panelHeight - listHeight;
         TipPanel.drawTextPanel(left, inputY - 5, 10, panelWidth - 10, "", false);
         inputY += 5;
         int inputX = MenuManager.getItemX("buyadjust", "buyadjust_inputadjust");
         UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(863, "di_购买数", (String[][])null)).append(":").toString(), inputX - UiDraw.stringWidth(new StringBuffer().append(LocaleStrings.localize(863, "di_购买数", (String[][])null)).append(":").toString()), inputY, 0, 3381657);
         TipPanel.drawProgressBar(adjustBarRect[0], adjustBarRect[1] + adjustBarRect[3] / 3, adjustBarRect[2], percent, 2);
         // The slider knob is centred on the bar position for the current percentage. For example,
         // a bar width of 120 at 50 percent places it 60 pixels in, minus half the knob width.
         GameScreen2.drawImage(1893, adjustBarRect[0] + adjustBarRect[2] * percent / 100 - sliderWidth / 2, adjustBarRect[1] + (adjustBarRect[3] - sliderHeight) / 2 - 3, 0);
         CommandQueue.setLabel("buyadjust_inputadjust", new StringBuffer().append(buyCount).append("").toString());
         MenuManager.renderMenu("buyadjust", adjustMode == 1, true);
         if (flagT) {
            if (confirmPending) {
               TipPanel.drawTip();
               return;
            }

            TipPanel.drawWindow(4, MenuManager.getBounds("buytype")[0] - 5, MenuManager.getBounds("buytype")[1] - 5, MenuManager.getBounds("buytype")[2] + 10, MenuManager.getBounds("buytype")[3] + 10);
            MenuManager.renderMenu("buytype", true, false);
         }

         return;
      }

      if (stage == 4) {
         RechargeMenu.render();
      }

   }

   /**
    * Rebuilds the count-adjust menu and the bar geometry. It must run before stage 2 is drawn,
    * because adjustBarRect and listHeight are read there.
    */
   private static void setupBuyLayout() {
      String menuName = "buyadjust";
      String[] itemNames = new String[]{"buyadjust_inputadjust", "buyadjust_adjustbuy", "buyadjust_adjustcharge", "buyadjust_adjustreturn"};
      panelWidth = TipPanel.panelWidth - 10;
      panelHeight = TipPanel.footerY - buttonHeight - 15;
      int barWidth = panelWidth * 3 / 4;
      int barHeight = GameScreen2.getTileY(1893, 0) * 3;
      int descHeight = TipPanel.measureText(new StringBuffer().append(LocaleStrings.localize(862, "di_道具说明", (String[][])null)).append("\n").append(ItemDatabase.getItemDesc(itemId)).append(ItemDatabase.buildItemText(itemId)).toString(), panelWidth - 20) + lineHeight;
      short frame = TipPanel.pickFrame(ItemDatabase.getItemValue(itemId), 0);
      int frameHeight = GameScreen2.getTileY(frame, 0);
      int textHeight;
      if (frameHeight > 2 * lineHeight) {
         textHeight = descHeight + frameHeight;
      } else {
         textHeight = descHeight + 2 * lineHeight;
      }

      // The three extra lines are for the price, gold and silver rows drawn between the frame and
      // the description.
      int scrollHeight = textHeight + (3 * lineHeight + 5);
      // The bottom area holds the bar (three knob heights), a 25 pixel input row and 10 pixels of
      // spacing.
      listHeight = barHeight + 25 + 10;
      int inputY = TipPanel.contentY + 5 + panelHeight - listHeight;
      int labelWidth = UiDraw.stringWidth(LocaleStrings.localize(863, "di_购买数", (String[][])null));
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(itemNames[0], 11, -1, -1, "", panelWidth / 2);
      CommandQueue.addPositionedCommand(itemNames[1], 8, 2557, 2557, LocaleStrings.localize(2232, "di_购买", (String[][])null), buttonWidth);
      CommandQueue.addPositionedCommand(itemNames[2], 8, 2560, 2560, "", buttonWidth);
      CommandQueue.addPositionedCommand(itemNames[3], 8, 2547, 2547, "", buttonWidth);
      if (MenuManager.addGroup(menuName) == 0) {
         int buttonY = TipPanel.panelY + TipPanel.panelHeight - buttonHeight - 5;
         MenuManager.addItemAt(menuName, itemNames[0], (screenWidth - (panelWidth / 2 + labelWidth)) / 2 + labelWidth, inputY + 5 + (25 - TipPanel.getFrameHeight(11)) / 2);
         MenuManager.addItemAt(menuName, itemNames[2], TipPanel.panelX + 5, buttonY);
         MenuManager.addItemAt(menuName, itemNames[1], (screenWidth - buttonWidth) / 2, buttonY);
         MenuManager.addItemAt(menuName, itemNames[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
      }

      MenuManager.setSelected(menuName, 1);
      // The bar starts 30 pixels below the input row and spans three quarters of the panel width,
      // centred on the screen.
      adjustBarRect = new short[]{(short)((screenWidth - barWidth) / 2), (short)(inputY + 30), (short)barWidth, (short)barHeight};
      ImageCache.removeEntry(menuName);
      ImageCache.addEntry(menuName, new short[]{(short)(TipPanel.panelX + 10), (short)(TipPanel.contentY + 10), (short)panelWidth, (short)(panelHeight - listHeight - 10)});
      ImageCache.setSize(menuName, panelWidth - 10, scrollHeight);
      flagT = false;
   }

   /**
    * The maximum count is the larger of what gold or silver can pay for, then limited by positive
    * stock and by a fixed cap of 100. For example, 500 gold at price 120 gives 4 and 900 silver at
    * 50 gives 18, so maxCount is 18. A stock of 10 would then lower it to 10.
    */
   private static void computeMaxBuy() {
      long goldMax = 0L;
      // A zero gold price would divide by zero, so that currency then contributes nothing.
      if (goldPrice[0] != 0) {
         goldMax = AccountStore.getLastUpdateTime() / goldPrice[0];
      }

      long silverMax = 0L;
      if (goodsLimits[0] > 0) {
         silverMax = AccountStore.getLastSyncTime() / goodsLimits[0];
      }

      maxCount = (int)(goldMax > silverMax ? goldMax : silverMax);
      if (goodsCounts[0] > 0 && goodsCounts[0] < maxCount) {
         maxCount = goodsCounts[0];
      }

      adjustMode = 1;
      // When nothing is affordable the count starts at 0; otherwise it starts at 1.
      if (maxCount < 1) {
         buyCount = 0;
      } else {
         if (maxCount >= 100) {
            maxCount = 100;
         }

         buyCount = 1;
      }
   }

   /**
    * Builds the gold/silver/return chooser and resets the confirm state, so each opening starts
    * from the type choice.
    */
   private static void setupTypeMenu() {
      String menuName = "buytype";
      String[] itemNames = new String[]{"buytype_gold", "buytype_silver", "buytype_Return"};
      short[] frames = new short[]{2874, 2853, 2547};
      MenuManager.removeMenu(menuName, true);

      for(int i = 0; i < itemNames.length; ++i) {
         CommandQueue.addPositionedCommand(itemNames[i], 7, frames[i], frames[i], "", buttonWidth2);
      }

      int menuHeight = 3 * TipPanel.getFrameHeight(7) + 10;
      if (MenuManager.addMenu(menuName, (screenWidth - buttonWidth2) / 2, (screenHeight - menuHeight) / 2, buttonWidth2, menuHeight) == 0) {
         for(int i = 0; i < itemNames.length; ++i) {
            // the silver option only exists when a silver price is set
            if (goodsLimits[0] > 0 || i != 1) {
               MenuManager.addItem(menuName, itemNames[i]);
            }
         }
      }

      confirmPending = false;
      flagV = 0;
   }

   /**
    * Draws the words left to right with 3 pixels between them, wrapping to `left` when a word
    * would pass left+maxWidth. Null or empty words are skipped. It returns the y just below the
    * last line.
    */
   private static int drawWrappedLines(int left, int top, int startX, int maxWidth, String[] words) {
      int x = startX;
      int y = top;

      for(int i = 0; i < words.length; ++i) {
         if (words[i] != null && !words[i].equals("")) {
            if (x + UiDraw.stringWidth(words[i]) > left + maxWidth) {
               x = left;
               y += UiDraw.getFontHeight();
            }

            UiDraw.drawText(words[i], x, y, 0);
            x += UiDraw.stringWidth(words[i]) + 3;
         }
      }

      return y + UiDraw.getFontHeight();
   }

   public static void resetOwnTech() {
      loadTechList();
      ownTechState = 0;
   }

   /**
    * Returns 0 when the list is closed and -1 otherwise. While a tip is shown, the tip takes all
    * input until it is answered.
    */
   public static int updateOwnTech() {
      if (TipPanel.tipVisible) {
         if (TipPanel.checkTipResult() >= 0) {
            TipPanel.tipVisible = false;
         }
      } else {
         if (ownTechState == 0) {
            int action = TipPanel.getActionState();
            if (action == 0) {
               if (WindowRegistry.fillRect(1, ownTechRect[0], ownTechRect[1], ownTechRect[2], ownTechRect[3])) {
                  detailOpen = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.isKeyPressed(262144)) {
                  detailOpen = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else {
                  if (detailOpen != 0) {
                     if (WindowRegistry.isKeyPressed(2)) {
                        detailOpen = 1;
                        WindowRegistry.clearInput();
                     } else if (WindowRegistry.isKeyPressed(1)) {
                        detailOpen = 0;
                        WindowRegistry.clearInput();
                     } else if (WindowRegistry.isKeyPressed(65536)) {
                        action = 2;
                        WindowRegistry.clearInput();
                     }
                  }

                  // A list result of 10000 or more means an entry was activated. A result of -100
                  // or less moves focus back into the list. A result equal to the item count means
                  // focus moved past the last entry.
                  int listResult = ListManager.handleInput("owntech", detailOpen == 0 ? 3 : 2);
                  if (listResult >= 10000) {
                     action = 2;
                  } else if (listResult <= -100) {
                     detailOpen = 0;
                  } else if (listResult == ListManager.getItemCount("owntech")) {
                     detailOpen = 1;
                  }
               }
            }

            if (action == 2) {
               // Opening an entry is possible only while the list has focus (detailOpen 0).
               // Activating with the bottom control focused (1) closes the screen instead.
               if (detailOpen == 0) {
                  ownTechState = 1;
                  int selected = ListManager.getSelected("owntech");
                  // The selected entry index maps into techEntries. The related id and group found
                  // for that entry become the current player, city and selection before the build
                  // panel opens.
                  long relatedId = GameStateLoader.findRelatedId(techEntries[selected], 0);
                  int group = GameStateLoader.indexOfGroup(techEntries[selected]);
                  playerId = relatedId;
                  cityId = GameStateLoader.indexOfId(relatedId);
                  selectedIndex2 = group;
                  CommandQueue.clearAll();
                  MenuManager.clearAll();
                  setBuildSelection(relatedId, group);
               } else if (detailOpen == 1) {
                  return 0;
               }
            }

            return -1;
         }

         // When the build panel finishes, the list is reloaded so it reflects any changes made
         // there.
         if (ownTechState == 1 && updateBuildPanel() == 0) {
            ownTechState = 0;
            loadTechList();
         }
      }

      return -1;
   }

    public static void drawTechList() {
        GameScreen.releaseBackup();
        if (ownTechState == 0) {
            GameScreen.showMessageId((short) 2772);
            TipPanel.drawIconPanel(ownTechRect[0], ownTechRect[1], 8, ownTechRect[2], 2547, detailOpen == 1);

            int x = TipPanel.panelX + 5;
            int y = TipPanel.contentY + 5;
            if (techEntries == null || techEntries.length == 0) {
                TipPanel.drawWindow(5, x, y, panelWidth, panelHeight);
                String msg = LocaleStrings.localize(650, "di_\u521d\u59cb\u5217\u8868", null);
                if (techEntries != null && techEntries.length == 0) {
                    msg = LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null);
                }
                TipPanel.drawOutlinedText(msg, x + 5, y + 10, 0x7EF8C3, 0, 0);
            } else {
                int[] clip = UiDraw.getClip();
                ListManager.drawList("owntech", x + panelWidth - 5, y, panelHeight);
                TipPanel.drawTextPanel(x, y + panelHeight, 10, panelWidth, "", false);
                UiDraw.setClip(x, y - 3, panelWidth, panelHeight);
                int width = panelWidth - 10;
                // Row height is the list's total height divided by its item count, minus 3 for the
                // gap between frames; this branch is reached only with a non-empty list, so the
                // count is non-zero when each entry was added.
                int height = ListManager.getList("owntech")[5] / ListManager.getItemCount("owntech") - 3;
                short off = ListManager.getList("owntech")[4];

                for (int i = 0; i < techEntries.length; i++) {
                    int itemY = 0;
                    // A row is drawn only if part of it lies inside the visible window: its bottom
                    // is below the scroll offset and its top is above offset plus panelHeight.
                    if ((itemY = ListManager.getItemOffset("owntech", i)) + height - off > 0 && itemY - off < panelHeight) {
                        TipPanel.drawWindow(5, x, y + itemY - off, width, height);
                        if (detailOpen == 0 && ListManager.getSelected("owntech") == i) {
                            TipPanel.drawWindow(3, x - 2, y + itemY - off - 3, width + 6, height + 6);
                        }

                        int iconX = x + 5;

                        // each entry packs the building id and the fief id
                        int techId = (int) GameStateLoader.findRelatedId(techEntries[i], 1);
                        long fiefId = GameStateLoader.findRelatedId(techEntries[i], 0);
                        int pageIdx = GameStateLoader.indexOfGroup(techEntries[i]);

                        byte level = GameStateLoader.getRowReset(techId, pageIdx);
                        int status = GameStateLoader.getRowStage(techId, pageIdx);

                        short imgId = TipPanel.pickFrame(GameStateLoader.getUnitTier(3, level), 0);
                        int imgW = GameScreen2.getTileX(imgId, 0);
                        int imgH = GameScreen2.getTileY(imgId, 0);
                        GameScreen2.drawImage(imgId, iconX, y + (height - imgH) / 2 + itemY - off, 0);
                        int tx = iconX + imgW + 5;

                        boolean isFocused = (detailOpen == 0 && i == ListManager.getSelected("owntech"));

                        UiDraw.drawText(LocaleStrings.localize(804, "di_\u4e66\u9662", null), tx, y + itemY - off, 0, 0x7EF8C3);
                        UiDraw.setColor(0x32C859);
                        UiDraw.drawText(LocaleStrings.localize(2092, "di_\u5f52\u5c5e", null) + "\uff1a" + GameStateLoader.getNameAt(techId), tx, y + 20 + itemY - off, 0);

                        if (status == 1) {
                            String str_level = new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7",
                                    new String[][]{{"\u7b49\u7ea7", new StringBuffer().append(level).append("").toString()}})).append(")").toString();

                            UiDraw.drawText(str_level, tx + UiDraw.stringWidth(LocaleStrings.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0, 0x7EF8C3);

                            String msg = "";
                            for (int j = 0; j < GameStateLoader.getGroupsArray().length; j++) {
                                byte buildingId = GameStateLoader.getGroupsArray()[j];
                                if (GameStateLoader.getStatB(buildingId) == 0 && GameStateLoader.getStatC(buildingId) == fiefId) {
                                    msg = LocaleStrings.localize(731, "di_\u6b63\u5728\u7814\u7a76", null) + GameStateLoader.getStatName(buildingId);
                                    break;
                                }
                            }
                            if (!msg.equals("")) {
                                TipPanel.drawClippedText(msg, tx, y + itemY - off + 40, width - imgW - 10, 0x32C859);
                            } else {
                                String msg_2 = LocaleStrings.localize(732, "di_\u7a7a\u95f2\u4e2d", null);
                                UiDraw.drawText(msg_2, tx, y + 40 + itemY - off, 0, 0x32C859);
                            }
                        } else if (status == 2) {
                            // Progress is the elapsed share of the next level's upgrade time: with
                            // total 600 s and 150 s remaining, (600 - 150) * 100 / 600 = 75. A
                            // total of zero would divide by zero.
                            int total = GameStateLoader.getUnitEffect7(3, level + 1);
                            int process = GameStateLoader.getRowCount(techId, pageIdx) / 1000;
                            TipPanel.drawProgressBar(tx, y + 40 + 4 + itemY - off, width - imgW - 15, (total - process) * 100 / total, 1);
                            UiDraw.setColor(isFocused ? 0xE7FF6A : GameScreen.palette[2]);

                            String remain = new StringBuffer().append("(").append(LocaleStrings.localize(734, "di_\u5347\u7ea7\u4e2d", null)).append(":")
                                    .append(TipPanel.formatTime((long) process)).append(")").toString();

                            UiDraw.drawText(remain, tx + UiDraw.stringWidth(LocaleStrings.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0);
                        } else if (status == 3) {
                            int total = GameStateLoader.getUnitEffect7(3, level + 1);
                            int process = GameStateLoader.getRowCount(techId, pageIdx) / 1000;
                            TipPanel.drawProgressBar(tx, y + 40 + 4 + itemY - off, width - imgW - 15, (total - process) * 100 / total, 1);
                            UiDraw.setColor(isFocused ? 0xE7FF6A : GameScreen.palette[2]);

                            String remain = new StringBuffer().append("(").append(LocaleStrings.localize(893, "di_\u8054\u7f51\u62c6\u9664\u4e2d", null)).append(":")
                                    .append(TipPanel.formatTime((long) process)).append(")").toString();

                            UiDraw.drawText(remain, tx + UiDraw.stringWidth(LocaleStrings.localize(804, "di_\u4e66\u9662", null)), y + itemY - off, 0);
                        }
                    }
                }

                // Restores the clip saved before the list so later drawing is not confined to the
                // list area.
                UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        } else if (ownTechState == 1) {
            drawBuildPanel2();
        }

        if (TipPanel.tipVisible) {
            TipPanel.drawTipOverlay();
        }
    }

    private static void loadTechList() {
        techEntries = GameStateLoader.getStageThreeIds();
        // The list fills the content area minus the bottom button row and 15 pixels of margins.
        panelHeight = (TipPanel.footerY - 15 - buttonHeight);
        panelWidth = (TipPanel.panelWidth - 10);
        short[] rect = {(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight};
        ListManager.removeList("owntech");
        // Items are added only when creation returns 0 and there are entries; each row is 60
        // pixels high.
        if (ListManager.addList("owntech", rect) == 0 && techEntries != null) {
            for (int i = 0; i < techEntries.length; i++) {
                ListManager.setItemSize("owntech", 60);
            }
        }

        int x = TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2;
        int y = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
        ownTechRect = new short[]{(short) x, (short) y, (short) buttonWidth2, (short) buttonHeight};
        detailOpen = 0;
    }

    private static void drawItemList2() {
        GameScreen.showMessageId((short) 2863);
        ListManager.drawList("itemlist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5 + itemRowHeight, ListManager.getList("itemlist")[3]);

        TipPanel.drawIconPanel(arrayA[0], arrayA[1], 8, arrayA[2], 2547, cursorState == 4);

        if (flagP) {
            TipPanel.drawIconPanel(arrayC[0], arrayC[1], 8, arrayC[2], 2612, cursorState == 1);
            TipPanel.drawIconPanel(arrayB[0]
                    , arrayB[1]
                    , 8
                    , arrayB[2]
                    , 2617
                    , cursorState == 2);
            TipPanel.drawTextPanel(arrayD[0], arrayD[1], 8, arrayD[2], currentPage + "/" + totalPages, cursorState == 3);
        }

        int x = TipPanel.panelX + 10;
        int y = (TipPanel.contentY + 10 - ListManager.getList("itemlist")[4]);
        // Despite its name, tx is the top of the first row: the scrolled content top plus the
        // header row holding the city name input.
        int tx = y + itemRowHeight;
        int width = ListManager.getList("itemlist")[2] - 10;
        int height = itemRowHeight;
        TipPanel.drawWindow(5, x - 5, TipPanel.contentY + 5, width + 10, itemRowHeight - 3);
        UiDraw.drawText(LocaleStrings.localize(896, "di_\u6307\u5b9a\u57ce\u6c60", null), x, TipPanel.contentY + 5, 0, GameScreen.palette[0]);
        TipPanel.drawInputField(x, TipPanel.contentY + 5 + ((itemRowHeight - 3 - fontHeight - (fontHeight + 4)) / 2) + fontHeight, width * 3 / 5 - 5, fontHeight + 4, cityName, true);
        MenuManager.renderMenu("itemlist", cursorState == 5, false);
        // While a request is pending, the empty-list message is replaced by a loading notice even
        // if old rows exist.
        if (ListManager.getItemCount("itemlist") == 0 || listRequestPending) {
            TipPanel.drawWindow(5, x - 5, TipPanel.contentY + 5, width + 10, ListManager.getList("itemlist")[3]);
            TipPanel.drawOutlinedText(listRequestPending ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), x, TipPanel.contentY + 10, 13421772, 0, 0);
        } else {
            GameScreen.drawFooter();
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(x - 5, TipPanel.contentY + 5 + itemRowHeight - 3, width, ListManager.getList("itemlist")[3]);
            for (int i = 0; i < ListManager.getItemCount("itemlist"); i++) {
                int y2 = ListManager.getItemOffset("itemlist", i);
                if (y2 - ListManager.getList("itemlist")[4] < ListManager.getList("itemlist")[3] && (y2 - ListManager.getList("itemlist")[4] + height > 0)) {
                    TipPanel.drawWindow(5, x - 5, tx - 5 + y2, width, height);
                    if (selectedRow == i && cursorState == 0) {
                        TipPanel.drawWindow(3, x - 7, tx - 8 + y2, width + 4, height + 6);
                    }
                    drawCityRow(i, x, tx - 3 + y2, height);
                }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    private static void drawCityRow(int index, int x, int y, int height) {
        String[] cityType = {LocaleStrings.localize(251, "di_\u90fd\u57ce", null), LocaleStrings.localize(897, "di_\u5dde\u57ce", null)
                , LocaleStrings.localize(898, "di_\u90e1\u57ce", null), LocaleStrings.localize(900, "di_\u53bf\u57ce", null), LocaleStrings.localize(899, "di_\u5c0f\u57ce", null)};
        int index2 = 0;
        // The row's type string is matched against the five localized type names to pick an icon;
        // an unmatched type falls back to index 0.
        for (int i = 0; i < cityType.length; i++) {
            if (cityTypes[index].equals(cityType[i])) {
                index2 = i;
                break;
            }
        }
        int id = ItemStore.getColor(index2);
        int iconWidth = GameScreen2.getTileX(id, 0);
        GameScreen2.drawImage(id, x, y + (height - GameScreen2.getTileY(id, 0)) / 2, 0);
        int iconX = x + (iconWidth + padX);

        UiDraw.drawText(cityNames[index] + "(" + cityTypes[index].substring(0, 1) + " " + cityPositions[index][0] + " , " + cityPositions[index][1] + ")", iconX, y, 0, 0xF9FF37);
        UiDraw.drawText(LocaleStrings.localize(194, "di_\u7a0e\u7387", null) + taxRates[index] + "%", iconX, y + 18, 0, 0x5FD6D6);
        // The talent label is offset by the width of a fixed tax string rather than the localized
        // one, so the two can differ in width.
        UiDraw.drawText(LocaleStrings.localize(193, "di_\u5929\u8d4b", null) + ItemStore.getCategoryName(cityTalents[index][0]) + "", iconX + UiDraw.stringWidth("\u7a0e\u7387:" + taxRates[index] + "%") + padX, y + 18, 0, 0xE7FF6A);
        UiDraw.drawText(LocaleStrings.localize(1984, "di_\u6807\u9898\u5c01\u5730", null) + ":" + cityOccupied[index] + "/" + cityCapacity[index], iconX, y + 36, 0, 0xCCCCCC);
    }

    private static void requestItemMallGoods(int goodsType) {
        Object result = null;
        String key = "reqItemMallGoods";
        DataReader.createOutput("reqItemMallGoods");
        DataReader.writeShort(key, (short) goodsType);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4352, payload);
    }

    public static void setMallMode(int flag) {
        mallFlag = (byte) flag;
    }

    public static void loadMallGoods(String data) {
        DataReader.readShort2(data);
        byte count;
        // Fields are read in the order short (skipped), count byte, then per entry long id, int
        // price, short stock, short limit; reordering these reads desynchronises every later
        // field. The count is a signed byte, so a value above 127 reads as negative and the array
        // allocation throws.
        goodsIds = new long[count = DataReader.readByte2(data)];
        goodsCounts = new int[count];
        goldPrice = new short[count];
        goodsLimits = new short[count];
        for (int i = 0; i < count; i++) {
            goodsIds[i] = DataReader.readLong2(data);
            goodsCounts[i] = DataReader.readInt2(data);
            goldPrice[i] = DataReader.readShort2(data);
            goodsLimits[i] = DataReader.readShort2(data);
        }
        // bring the first goods entry that is still in stock to the front
        if (goldPrice.length <= 0 || goldPrice[0] == 0) {
            for (int i = 0; i < goldPrice.length; i++) {
                if (goldPrice[i] > 0) {
                    long id = goodsIds[i];
                    int price = goodsCounts[i];
                    short stock = goldPrice[i];
                    short limit = goodsLimits[i];
                    goodsIds[i] = goodsIds[0];
                    goodsCounts[i] = goodsCounts[0];
                    goldPrice[i] = goldPrice[0];
                    goodsLimits[i] = goodsLimits[0];
                    goodsIds[0] = id;
                    goodsCounts[0] = price;
                    goldPrice[0] = stock;
                    goodsLimits[0] = limit;
                    break;
                }
            }
        }
        TipPanel.tipVisible = false;
        if (goodsIds.length <= 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(901, "di_\u63d0\u793a\u5546\u54c1\u552e\u5b8c", null));
            // With mall mode 1 (the chat's horn) and nothing to sell, the chat's menu closes and
            // the goods layout is not built.
            if (mallFlag != 0 && mallFlag == 1) {
                ChatPanel.chatState = 0;
                return;
            }
        } else {
            if (mallFlag == 0) {
                phase = defaultIndex;
            } else if (mallFlag == 1) {
                ChatPanel.openMenu(26);
            }
            stage = 2;
            setupBuyLayout();
            computeMaxBuy();
        }
    }

    public static void setPurchaseMode(int mode) {
        confirmFlag = (byte) mode;
    }

    public static void applyTradeResult(String data) {
        byte result = DataReader.readByte2(data);
        String msg = DataReader.readUTF2(data);
        RecordDatabase.loadRecords(data);
        // Resource fields are read as long, int, short, short, in that order; Java evaluates the
        // arguments left to right, which keeps them in stream order.
        MallPanel.updateGoodsPrice(DataReader.readLong2(data)
                , DataReader.readInt2(data)
                , DataReader.readShort2(data)
                , DataReader.readShort2(data));

        // The item list is reloaded before the result is shown, so counts reflect the trade
        // whether it succeeded or not.
        if (flagQ == 0) {
            loadItems(category, colIndex);
        } else {
            showItems(itemIdList, colIndex);
        }

        // With confirm mode 1 both outcomes show the same option panel with the server message;
        // otherwise only a failure shows a dialog.
        if (result == 0) {
            TipPanel.setTipVisible(false);
            if (confirmFlag == 1) {
                CityInfoPanel.setOptionPanel(msg
                        , (short) 3117
                        , null
                        , null
                        , (short) 3111
                        , true);
            }
        } else {
            if (confirmFlag == 1) {
                TipPanel.setTipVisible(false);
                CityInfoPanel.setOptionPanel(msg
                        , (short) 3117
                        , null
                        , null
                        , (short) 3111
                        , true);
            } else {
                TipPanel.showDialog(msg, 1);
            }
        }
    }

    private static void sendFiefItemUse(int command, long fiefId, int itemId) {
        Object result = null;
        String key = "fiefItemUse";
        DataReader.createOutput("fiefItemUse");
        DataReader.writeLong(key, fiefId);
        DataReader.writeShort(key, (short) itemId);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) command, payload);
    }

    public static void showCopperBoost(String data) {
        byte result = DataReader.readByte2(data);
        if (result == -1) {
            GameStateLoader.load(data);
            ItemStore.load(data);
        } else if (result == 0) {
            RecordDatabase.loadRecords(data);
            long fiefId = DataReader.readLong2(data);
            int index = GameStateLoader.indexOfId(fiefId);
            // The fief update is applied only if the fief is still known locally; otherwise its
            // remaining fields are left unread.
            if (index >= 0) {
                GameStateLoader.setShortAt(index, DataReader.readShort2(data));
                GameStateLoader.loadPages(index, data);
            }
        }

        if (result == 0) {
            int key = 0;
            String msg = LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null) + "25%";
            // Items 105 and 106 give the 50% copper boost and use the second remaining-time slot;
            // every other item is reported as 25%.
            if (itemIdList[cityIndex] == 105 || itemIdList[cityIndex] == 106) {
                msg = LocaleStrings.localize(723, "di_\u63d0\u793a\u94dc\u94b1\u589e\u4ea7", null) + "50%";
                key = 1;
            }
            msg += "\n" + LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(GameStateLoader.getPageRemainSecs(cityId, key)) + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(902, "di_\u63d0\u793a\u589e\u4ea7\u5931\u8d25", null));
        }
    }

    public static void showGrainBoost(String data) {
        byte result = DataReader.readByte2(data);
        if (result == -1) {
            GameStateLoader.load(data);
            ItemStore.load(data);
        } else if (result == 0) {
            RecordDatabase.loadRecords(data);
            long fiefId = DataReader.readLong2(data);
            int index = GameStateLoader.indexOfId(fiefId);
            if (index >= 0) {
                GameStateLoader.setCountAt(index, DataReader.readShort2(data));
                GameStateLoader.loadPages(index, data);
            }
        }

        if (result == 0) {
            int key = 0;
            String msg = LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null) + "25%";
            // Items 103 and 104 give the 50% grain boost and use the second remaining-time slot.
            if (itemIdList[cityIndex] == 103 || itemIdList[cityIndex] == 104) {
                msg = LocaleStrings.localize(722, "di_\u63d0\u793a\u7cae\u98df\u589e\u4ea7", null) + "50%";
                key = 1;
            }
            msg += "\n" + LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(GameStateLoader.getRemainSecs(FiefScreen.cityId, key)) + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(902, "di_\u63d0\u793a\u589e\u4ea7\u5931\u8d25", null));
        }
    }

    public static void showConscriptBoost(String data) {
        byte result = DataReader.readByte2(data);
        if (result == -1) {
            GameStateLoader.load(data);
            ItemStore.load(data);
        } else if (result == 0) {
            RecordDatabase.loadRecords(data);
            long fiefId = DataReader.readLong2(data);
            int index = GameStateLoader.indexOfId(fiefId);
            if (index >= 0) {
                // This byte is read only to advance the stream before the fief record.
                DataReader.readByte2(data);
                GameStateLoader.loadPages(index, data);
            }
        }

        if (result == 0) {
            String msg = LocaleStrings.localize(903, "di_\u5fad\u5f79\u4ee4\u4f7f", null) + "" + GameStateLoader.getTierAt(cityId) + "\n" + LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(GameStateLoader.getExtraSecs(cityId, 0));
            TipPanel.showDialog(msg, 1);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", null));
        }
    }

    public static void applyRename(String data) {
        byte result;
        // The id and new name are present only on success; other results carry no further fields.
        if ((result = DataReader.readByte2(data)) == 0) {
            long fiefId = DataReader.readLong2(data);
            String name = DataReader.readUTF2(data);
            int index;
            if ((index = GameStateLoader.indexOfId(fiefId)) >= 0) {
                GameStateLoader.setNameAt(index, name);
            }
        }
        if (result == 0) {
            TipPanel.tipVisible = false;
        } else if (result == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(904, "di_\u63d0\u793a\u540d\u79f0\u4e0d\u7b26", null));
        } else if (result == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(905, "di_\u63d0\u793a\u9053\u5177\u4e0d\u8db3", null));
        }
        // The dialog state is reset and the panel redrawn whatever the result.
        FiefScreen.state = 0;
        refreshPanel();
    }

    private static void requestMoveableCitys(int page) {
        Object result = null;
        String key = "fiefMoveAbleCitys";
        DataReader.createOutput("fiefMoveAbleCitys");
        DataReader.writeLong(key, PlayerInfo.getSessionId());
        DataReader.writeShort(key, (short) page);
        DataReader.writeLong(key, GameStateLoader.getIdAt(cityId));
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4624, payload);
    }

    public static void loadMovableCities(String data) {
        byte result;
        // The lists are rebuilt only when the result byte is zero; on any other result the previous
        // cityIds2 and related arrays are kept, and the scroll list below is rebuilt from them, so
        // cityIds2 must already be non-null before the first failed reply.
        if ((result = DataReader.readByte2(data)) == 0) {
            totalPages = DataReader.readShort2(data);
            currentPage = DataReader.readShort2(data);
            byte count;
            cityIds2 = new long[count = DataReader.readByte2(data)];
            cityNames = new String[count];
            cityTypes = new String[count];
            cityPositions = new int[count][2];
            taxRates = new byte[count];
            cityOccupied = new int[count];
            cityCapacity = new int[count];
            cityTalents = new byte[count][];
            cityBonusValues = new int[count][];
            // Per city the read order is id, name, tax byte, type string, x, y, occupied,
            // capacity, then a talent count followed by that many byte/int pairs; the pairs must
            // be read even when unused to stay aligned with the stream.
            for (int i = 0; i < count; i++) {
                cityIds2[i] = DataReader.readLong2(data);
                cityNames[i] = DataReader.readUTF2(data);
                taxRates[i] = DataReader.readByte2(data);
                cityTypes[i] = DataReader.readUTF2(data);
                cityPositions[i][0] = DataReader.readInt2(data);
                cityPositions[i][1] = DataReader.readInt2(data);
                cityOccupied[i] = DataReader.readInt2(data);
                cityCapacity[i] = DataReader.readInt2(data);
                int talentCount = DataReader.readInt2(data);
                cityTalents[i] = new byte[talentCount];
                cityBonusValues[i] = new int[talentCount];
                for (int j = 0; j < talentCount; j++) {
                    cityTalents[i][j] = DataReader.readByte2(data);
                    cityBonusValues[i][j] = DataReader.readInt2(data);
                }
            }
        }
        TipPanel.setTipVisible(false);
        ListManager.removeItems("itemlist");
        for (int i = 0; i < cityIds2.length; i++) {
            ListManager.setItemSize("itemlist", itemRowHeight);
        }
        ListManager.selectItem("itemlist", 0);
    }

    private static void sendFiefMove(long fiefId, int page, int mode, long targetId, String targetName) {
        Object result = null;
        String key = "fiefMove";
        DataReader.createOutput("fiefMove");
        DataReader.writeLong(key, fiefId);
        DataReader.writeShort(key, (short) page);
        DataReader.writeByte(key, (byte) mode);
        // mode 0 addresses the target by id, any other mode by name
        if (mode == 0) {
            DataReader.writeLong(key, targetId);
        } else {
            DataReader.writeUTF(key, targetName);
        }
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4626, payload);
    }

/**
 * Fief screen state plus the request builders and reply handlers for fief actions. Each reply
 * handler must read fields in the exact order and count the server writes them, because every read
 * advances the shared stream named by the key.
 */
    public static void applyBuild(String key) {
        // Zero means success; only on success do the ids, time and nested blocks follow in the
        // stream, so every other code ends the payload here.
        byte code = DataReader.readByte2(key);
        if (code == 0) {
            playerId = DataReader.readLong2(key);
            lastTick = DataReader.readLong2(key);
            // The time is stored at whatever index indexOfId returns for the id just read.
            GameStateLoader.setTimeAt(GameStateLoader.indexOfId(playerId), lastTick);
            // A nested status: the record list and the capital flag are present only when it is
            // also zero.
            byte code2 = DataReader.readByte2(key);
            if (code2 == 0) {
                RecordDatabase.loadRecords(key);
                boolean isCapital = DataReader.readBoolean2(key);
                if (isCapital) {
                    ItemStore.load(key);
                }
            }
        }
        // The pending tip is hidden before any dialog so the result dialog is not covered.
        TipPanel.setTipVisible(false);
        if (code == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(906, "di_提示没有指定", null));
        } else if (code == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(907, "di_提示迁封无效", null));
        } else if (code == -3) {
            TipPanel.showSureDialog(LocaleStrings.localize(908, "di_提示没有空封", null));
        } else if (code == -4) {
            TipPanel.showSureDialog(LocaleStrings.localize(909, "di_提示无可迁城", null));
        } else if (code == -5) {
            TipPanel.showSureDialog(LocaleStrings.localize(910, "di_提示原封地城池", null));
        } else if (code == -6) {
            TipPanel.showSureDialog(LocaleStrings.localize(314, "di_提示其他错误", null));
        } else if (code == -7) {
            TipPanel.showSureDialog(LocaleStrings.localize(705, "di_提示基地迁封", null));
        } else if (code == -8) {
            TipPanel.showSureDialog(LocaleStrings.localize(137, "di_提示没有城池", null));
        } else if (code == -9) {
            TipPanel.showSureDialog(LocaleStrings.localize(911, "di_提示不属于您", null));
        } else if (code == 0) {
            ClanDiscipleManager.sendRoleInfoRequest(-1L, PlayerInfo.getPlayerName());
            requestFiefInfo(0, playerId);
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(912, "di_提示迁封失败", null));
        }
        // Success returns to the info tab at state 0; any failure keeps the current view and moves
        // the sub-state to 8.
        if (code == 0) {
            state = 0;
            layoutInfoTab();
        } else {
            subState = 8;
        }
    }

    public static void applyRelocate(String key) {
        byte code2 = DataReader.readByte2(key);
        // Code -6 goes down the same path as success: fief data is reloaded and the city map is
        // entered. Only other codes show the failure dialog.
        if (code2 == 0 || code2 == -6) {
            GameStateLoader.load(key);
            // The base block follows only when this extra status byte is zero.
            if (DataReader.readByte2(key) == 0) {
                ItemStore.load(key);
            }
        }
        TipPanel.setTipVisible(false);
        if (code2 != 0 && code2 != -6) {
            TipPanel.showSureDialog(LocaleStrings.localize(913, "di_提示弃封失败", null));
            state = 0;
            layoutInfoTab();
            return;
        }
        // Layers are always flushed, but they are reset only when the platform is not "j2me".
        GameScreen2.flushLayers();
        if (!AppConfig.getOs().equals("j2me")) {
            GameScreen2.resetLayers();
        }
        CityMap.enterCityMap();
        GameStateMachine.setState(6);
    }

    /**
     * The message type comes from the caller, so one payload layout serves more than one request.
     */
    private static void sendItemUse(int msgType, long targetId, int itemType, long playerId) {
        String packetName2 = "buildItemUse";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, targetId);
        DataReader.writeShort(packetName2, (short) itemType);
        DataReader.writeLong(packetName2, playerId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) msgType, mOutBuf);
    }

    public static void applyItemUse(String key) {
        byte code2 = DataReader.readByte2(key);
        // Code -1 carries a full fief and base reload; 0 and -2 carry only one fief's buildings,
        // and only 0 also carries records.
        if (code2 == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code2 == 0 || code2 == -2) {
            long playerId = DataReader.readLong2(key);

            GameStateLoader.loadBuildings(playerId, key);
            if (code2 == 0) {
                RecordDatabase.loadRecords(key);
            }
        }
        if (code2 == 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(914, "di_提示使用失败", null));
        }
    }

    public static void applySpecialItemUse(String key) {
        byte code2 = DataReader.readByte2(key);
        // The branches differ from applyItemUse: success here carries research data, an optional
        // update and records, but no building list.
        if (code2 == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code2 == 0) {
            GameStateLoader.loadResearch(key);
            // The update block is present only when this status byte is zero.
            if (DataReader.readByte2(key) == 0) {
                GameStateLoader.applyUpdate(key);
            }
            RecordDatabase.loadRecords(key);
        } else if (code2 == -2) {
            long playerId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(playerId, key);
        }
        if (code2 == 0) {
            TipPanel.tipVisible = false;
        }
        else {
            TipPanel.showSureDialog(LocaleStrings.localize(914, "di_提示使用失败", null));
        }
    }

    public static void applySpeedUp(String key) {
        byte code = DataReader.readByte2(key);
        if (code == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code == -2) {
            long fiefId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(fiefId, key);
        } else if (code == 0) {
            GameStateLoader.loadRecords(key);
            RecordDatabase.loadRecords(key);

            // A signed byte, so one reply holds at most 127 entries. Each entry is a byte count
            // followed by an int id.
            byte count = DataReader.readByte2(key);
            byte[] itemCounts = new byte[count];
            int[] itemIds =new int[count];
            for (int i = 0; i < count; i++) {
                itemCounts[i] = DataReader.readByte2(key);
                itemIds[i] = DataReader.readInt2(key);
            }
            // The rows are written at cityId, not at an index taken from the packet, so cityId
            // must already point at the city being sped up.
            GameStateLoader.setRowBytes(FiefScreen.cityId, itemCounts);
            GameStateLoader.setRowInts(FiefScreen.cityId, itemIds);
        }

        if (code == 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(699, "di_提示加速失败", null));
        }
        // The panel is refreshed on cursor 3 whatever the result.
        cursor = 3;
        refreshPanel();
    }

    private static void sendBuildQueueAdd(long playerId, long targetId) {
        String packetName2 = "buildQueueAdd";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeLong(packetName2, targetId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        // The payload is two longs, the player id and then the target id, sent as message 4621.
        PacketBatch.addPayload((short) 4621, mOutBuf);
    }

    public static void applyDismantle(String key) {
        byte code = DataReader.readByte2(key);
        if (code == -1) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code == 0 || code == -2) {
            // Code -2 also reloads buildings, but it still ends in the failure dialog below.
            long fiefId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(fiefId, key);
            if (code == 0) {
                RecordDatabase.loadRecords(key);
            }
        }
        if (code == 0) {
            TipPanel.tipVisible = false;
            layoutBuildTab();
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(915, "di_提示拆除失败", null));
        }
    }

    static void sendFiefMove(int type, long playerId, final int num, final int slotIndex) {
        String packetName2 = "fiefMove";
        DataReader.createOutput(packetName2);
        DataReader.writeByte(packetName2, (byte) type);
        DataReader.writeLong(packetName2, playerId);
        // num and slotIndex are cut to 16 bits and type to 8 bits, so larger values wrap. For
        // example, a slot of 65537 is sent as 1.
        DataReader.writeShort(packetName2, (short) num);
        DataReader.writeShort(packetName2, (short) slotIndex);
        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4608, mOutBuf);
    }

    public static void reportPreconditionError(String key) {
        byte code = DataReader.readByte2(key);
        // The second byte is read only to move past it.
        DataReader.readByte2(key);
        long fiefId = DataReader.readLong2(key);
        final int targetIndex = GameStateLoader.indexOfId(fiefId);
        // Buildings are reloaded only for a fief already known to GameStateLoader.
        if (targetIndex >= 0) {
            GameStateLoader.loadBuildings(fiefId, key);
        }
        // Codes 0 and 6 both count as success and rebuild the build tab.
        if (code == 0 || code == 6) {
            TipPanel.setTipVisible(false);

            layoutBuildTab();
        } else {
            // A code not listed here leaves the message empty, and an empty dialog is still shown.
            String errorMessage = "";
            if (code == 1) {
                errorMessage = LocaleStrings.localize(916, "di_提示封地不在", null);
            } else if (code == 2) {
                errorMessage = LocaleStrings.localize(917, "di_提示建筑不在", null);
            } else if (code == 3) {
                errorMessage = LocaleStrings.localize(918, "di_提示位置错误", null);
            } else if (code == 4) {
                errorMessage = LocaleStrings.localize(919, "di_提示条件不足", null);
            } else if (code == -1) {
                errorMessage = LocaleStrings.localize(920, "di_提示前提不足", null);
            } else if (code == -2) {
                errorMessage = LocaleStrings.localize(921, "di_提示前提不足1", null);
            } else if (code == -3) {
                errorMessage = LocaleStrings.localize(922, "di_提示君主不足", null);
            } else if (code == -4) {
                errorMessage = LocaleStrings.localize(923, "di_提示人口数量", null);
            } else if (code == -5) {
                errorMessage = LocaleStrings.localize(924, "di_提示前提不足2", null);
            } else if (code == -6) {
                errorMessage = LocaleStrings.localize(201, "di_提示铜钱不足", null);
            } else if (code == -7) {
                errorMessage = LocaleStrings.localize(302, "di_提示粮食不够", null);
            } else if (code == -8) {
                errorMessage = LocaleStrings.localize(925, "di_提示正在训练", null);
            } else if (code == -9) {
                errorMessage = LocaleStrings.localize(926, "di_提示书院一个", null);
            } else if (code == 5) {
                errorMessage = LocaleStrings.localize(940, "di_提示队列已满1", null);
            }
            TipPanel.showSureDialog(errorMessage);
        }
    }

    private static void sendHurtSoldierCureInfo(
            long playerId, final int type, int unitId) {
        String packetName2 = "reqHurtSoldierCurePreInfo";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeShort(packetName2, (short) type);
        DataReader.writeInt(packetName2, unitId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4657, mOutBuf);
    }

    public static void describeTreatment(String key) {
        // The leading long is skipped.
        DataReader.readLong2(key);
        short unitId = DataReader.readShort2(key);
        // The cost is kept in copperAmount for later use; the report itself is only cached, not
        // shown here.
        copperAmount = DataReader.readLong2(key);
        long amount = DataReader.readLong2(key);

        String report;
        // a negative unit id means the cure covers all wounded soldiers
        if (unitId < 0) {
            report = LocaleStrings.localize(836, "di_现有铜钱", null) + PlayerInfo.getGold() + "\n"
                    + LocaleStrings.localize(837, "di_现有黄金", null) + AccountStore.getLastUpdateTime() + "\n"
                    + LocaleStrings.localize(927, "re_提示治疗全部", new String[][]{{"数量", amount+""}, {"数量1", copperAmount+""}});
        } else {
            String unitName = DataTable.getName(unitId);
            report = LocaleStrings.localize(836, "di_现有铜钱", null) + PlayerInfo.getGold() + "\n"
                    + LocaleStrings.localize(837, "di_现有黄金", null) + AccountStore.getLastUpdateTime() + "\n"
                    + LocaleStrings.localize(928, "re_提示治疗单兵", new String[][]{
                    {"数量", counterA+""},
                    {"兵种名称", unitName+""},
                    {"数量1", amount+""},
                    {"数量2", copperAmount+""}
            });
        }
        cachedReport = report;
    }

    private static void sendGeneralWithSoldier(long playerId, final int code, final int type, final int num, final int i) {
        String packetName2 = "generalWithSoldier";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeByte(packetName2, (byte) code);
        DataReader.writeShort(packetName2, (short) type);
        DataReader.writeInt(packetName2, num);
        DataReader.writeByte(packetName2, (byte) i);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4656, mOutBuf);
    }

    public static void applyTreatment(String key) {
        byte code = DataReader.readByte2(key);
        // Two longs are skipped; a status byte then says whether a troop-change block follows.
        DataReader.readLong2(key);
        DataReader.readLong2(key);
        // Troop changes are applied whenever present, even when the code reports a failure.
        if (DataReader.readByte2(key) == 0) applyTroopChanges(key);
        // Status is refreshed before the code is checked, so failures also see the updated
        // figures.
        refreshStatus();
        if (code == 0) {
            TipPanel.setTipVisible(false);
            return;
        }
        String errorMessage = "";
        if (code == -1) {
            errorMessage = LocaleStrings.localize(201, "di_提示铜钱不足", null) + LocaleStrings.localize(929, "di_提示治疗失败", null);
        } else if (code == -2) {
            errorMessage = LocaleStrings.localize(929, "di_提示治疗失败", null);
        } else if (code == -3) {
            // This prefix is a literal string, not a localized one.
            errorMessage = "黄金不足" + LocaleStrings.localize(929, "di_提示治疗失败", null);
        }
        // A code not listed here shows an empty message.
        TipPanel.showSureDialog(errorMessage);
    }

    private static void applyTroopChanges(String key) {
        long fiefId = DataReader.readLong2(key);
        // Both lists are read only when the fief is known. The first list fills the primary rows
        // and the second fills the secondary rows.
        int fiefIndex = GameStateLoader.indexOfId(fiefId);
        if (fiefIndex >= 0) {
            byte count = DataReader.readByte2(key);
            byte[] counts = new byte[count];
            int[] itemIds = new int[count];
            for (int i = 0; i < count; i++) {
                counts[i] = DataReader.readByte2(key);
                itemIds[i] = DataReader.readInt2(key);
            }
            GameStateLoader.setRowBytes(fiefIndex, counts);
            GameStateLoader.setRowInts(fiefIndex, itemIds);
            count = DataReader.readByte2(key);
            counts = new byte[count];
            itemIds = new int[count];
            for (int i = 0; i < count; i++) {
                counts[i] = DataReader.readByte2(key);
                itemIds[i] = DataReader.readInt2(key);
            }
            GameStateLoader.setRowBytes2(fiefIndex, counts);
            GameStateLoader.setRowInts2(fiefIndex, itemIds);
        }
    }

    private static void sendGeneralRecall(long generalId, final int quantity, final int slotIndex) {
        // The buffer name matches sendGeneralWithSoldier, but the message type (4658) and the
        // field layout differ.
        String packetName2 = "generalWithSoldier";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, generalId);
        DataReader.writeByte(packetName2, (byte) quantity);
        DataReader.writeShort(packetName2, (short) slotIndex);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4658, mOutBuf);
    }

    public static void applyTreatmentAll(String key) {
        byte code = DataReader.readByte2(key);
        if (code == 0) applyTroopChanges(key);
        TipPanel.setTipVisible(false);
        refreshStatus();
    }

    static void sendPrisonerControl(int type, long playerId) {
        String packetName2 = "reqPrisonerCtrlInfo";
        DataReader.createOutput(packetName2);
        DataReader.writeByte(packetName2, (byte) type);
        DataReader.writeLong(packetName2, playerId);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4659, mOutBuf);
    }

    public static void applyRansomPrisoner(String key) {
        byte code = DataReader.readByte2(key);
        // When this byte is 1, only the "not there" dialog is shown and nothing else is read; the
        // tip is not hidden on this path.
        final int num = DataReader.readByte2(key);
        if (num == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(930, "di_提示俘虏不在", null));
            return;
        }
        TipPanel.setTipVisible(false);
        String errorMessage;
        // Code 0 looks the general up in list 1 and sets filter mode 4. Code 1 looks it up in list
        // 0 and sets filter mode 2. Both store the two amounts in the public cachedFief and
        // totalCopper.
        if (code == 0) {
            cachedFief = DataReader.readLong2(key);
            totalCopper = DataReader.readLong2(key);
            final int quantity = RecordStore2.indexOf(1, GeneralPanel.generalId);
            errorMessage = LocaleStrings.localize(931, "re_提示劝降俘虏", new String[][]{{"将领名", RecordStore2.getName(1, quantity)}, {"数量", cachedFief+""}, {"数量1", totalCopper+""}});
            GeneralPanel.showResumeMenu(errorMessage);
            GeneralPanel.filterMode = 4;
        } else if (code == 1) {
            cachedFief = DataReader.readLong2(key);
            totalCopper = DataReader.readLong2(key);
            final int quantity = RecordStore2.indexOf(0, GeneralPanel.generalId);
            errorMessage = LocaleStrings.localize(932, "re_提示营救被俘", new String[][]{{"将领名", RecordStore2.getName(0, quantity)}, {"数量", cachedFief+""}, {"数量1", totalCopper+""}});
            GeneralPanel.showResumeMenu(errorMessage);
            GeneralPanel.filterMode = 2;
        }
    }

    /**
     * type becomes the message id, and quantity is cut to one byte.
     */
    static void sendPrisonerLure(int type, long generalId, long playerId, int quantity) {
        String packetName2 = "prisonerLure";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, generalId);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeByte(packetName2, (byte) quantity);
        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) type, mOutBuf);
    }

    public static void applyReleaseGeneral(String key) {
        byte i = DataReader.readByte2(key);
        String msg = DataReader.readUTF2(key);
        // List 0 is in the stream only on success; list 1 always follows, so this order of loads
        // must be kept.
        if (i == 0) {
            RecordStore2.load(0, key);
        }
        RecordStore2.load(1, key);
        // The server text is shown as is, whatever the status.
        TipPanel.showDialog(msg, 1);
        state = 0;
        initPrisonList();
        GeneralPanel.initLayout((byte) 0);
    }

    public static void applyReleasePrisoner(String key) {
        byte i = DataReader.readByte2(key);
        if (i == 0) {
            RecordStore2.load(1, key);
        }
        TipPanel.setTipVisible(false);
        if (i != 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(933, "di_提示释放失败", null));
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(934, "di_提示释放成功", null));
        }
        state = 0;
        initPrisonList();
    }

    public static void applyRescue(String key) {
        byte i = DataReader.readByte2(key);
        // A flag chooses a full load or a refresh of list 0; either way that block comes before
        // the result handling.
        if (DataReader.readBoolean2(key)) {
            RecordStore2.load(0, key);
        } else {
            RecordStore2.refresh(0, key);
        }
        TipPanel.setTipVisible(false);
        // -20 is checked first and gets its own message; other non-zero codes give the generic
        // failure.
        if (i == -20) {
            TipPanel.showSureDialog(LocaleStrings.localize(935, "di_提示已被劝降", null));
        } else if (i == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(936, "di_提示营救成功", null));
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(937, "di_提示营救失败", null));
        }
        state = 0;
        GeneralPanel.initLayout((byte) 0);
    }

    public static void applyAbandon(String key) {
        byte i = DataReader.readByte2(key);
        if (i == 0) {
            RecordStore2.load(0, key);
        }
        TipPanel.setTipVisible(false);
        if (i != 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(702, "di_提示放弃失败", null));
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(938, "di_提示放弃成功", null));
        }
        state = 0;
        GeneralPanel.initLayout((byte) 0);
    }

    private static void sendSoldierRecruit(long ctrlId, final int soldierType, final int soldierCount, int speedUp, final int recruitMode) {
        String packetName2 = "soldierRecruit";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, ctrlId);
        DataReader.writeByte(packetName2, (byte) soldierType);
        // The soldier count is cut to 16 bits, and the type and mode to one byte each.
        DataReader.writeShort(packetName2, (short) soldierCount);
        DataReader.writeInt(packetName2, speedUp);
        DataReader.writeByte(packetName2, (byte) recruitMode);
        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4669, mOutBuf);
    }

    public static void applyRecruit(String key) {
        byte code = DataReader.readByte2(key);
        DataReader.readLong2(key);
        int recruitCount = DataReader.readInt2(key);
        long gold;
        // One record block is read per recruited entry. Gold and bonus points follow on every
        // code, so they are updated even on failure.
        for (int i = 0; i < recruitCount; i++) {
            GameStateLoader.loadRecords(key);
        }

        gold = DataReader.readLong2(key);
        PlayerInfo.setGold(gold);

        gold = DataReader.readLong2(key);
        PlayerInfo.setBonusPoints(gold);

        if (code == 0) {
            TipPanel.tipVisible = false;
            return;
        }

        String errorMessage;
        // Any code outside 1 to 4 falls back to the generic recruit failure text.
        if (code == 1) {
            errorMessage = LocaleStrings.localize(939, "di_提示资源不足", null);
        } else if (code == 2) {
            errorMessage = LocaleStrings.localize(940, "di_提示队列已满1", null);
        } else if (code == 3) {
            errorMessage = LocaleStrings.localize(941, "di_提示兵营已满", null);
        } else if (code == 4) {
            errorMessage = LocaleStrings.localize(942, "di_提示超时", null);
        } else {
            errorMessage = LocaleStrings.localize(943, "di_提示招募失败", null);
        }
        TipPanel.showSureDialog(errorMessage);
    }

    private static void sendAverageRecruit(long playerId, final int recruiter, final int type, int soldierCount, int recruitMode) {
        String packetName2 = "soldierAverageRecuit";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeInt(packetName2, recruiter);
        DataReader.writeInt(packetName2, type);
        DataReader.writeInt(packetName2, soldierCount);
        DataReader.writeInt(packetName2, recruitMode);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);

        PacketBatch.addPayload((short) 4680, mOutBuf);
    }

    public static void applyRecruitCheck(String key) {
        int i = DataReader.readInt2(key);
        String msg = DataReader.readUTF2(key);
        // Zero hides the tip, shows the message in mode 0 and sets flagC to 9. Any other value
        // keeps the tip visible and shows the message in mode 1.
        if (i == 0) {
            TipPanel.setTipVisible(false);
            TipPanel.showDialog(msg, 0);
            flagC = 9;
        } else {
            TipPanel.setTipVisible(true);
            TipPanel.showDialog(msg, 1);
        }
    }

    private static void sendRecruitCancel(long playerId1, long playerId2, long value) {
        String packetName2 = "soldierRecruitCancle";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId1);
        DataReader.writeLong(packetName2, playerId2);
        DataReader.writeLong(packetName2, value);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4674, mOutBuf);
    }

    public static void applyCancelTask(String key) {
        byte code = DataReader.readByte2(key);
        // Each failure code carries its own reload block; only success carries records, gold and
        // bonus points.
        if (code == -3) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (code == -4) {
            long fiefId = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(fiefId, key);
        } else if (code == 0) {
            RecordDatabase.loadRecords(key);

            long gold = DataReader.readLong2(key);
            PlayerInfo.setGold(gold);
            long bonusPoints = DataReader.readLong2(key);
            PlayerInfo.setBonusPoints(bonusPoints);
        }

        // This record block follows every code and must be read after the branch.
        GameStateLoader.loadRecords(key);
        if (code == 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(1346, "di_提示取消失败", null));
        }
        // The panel is redrawn at cursor 3, as after a speed-up.
        cursor = 3;
        refreshPanel();
    }

    private static void sendTechResearch(long playerId, final int code, final int code2, int cost, int scriptId, int quantity) {
        String packetName2 = "techResearch";
        DataReader.createOutput(packetName2);
        DataReader.writeLong(packetName2, playerId);
        DataReader.writeByte(packetName2, (byte) code);
        DataReader.writeShort(packetName2, (short) code2);
        DataReader.writeByte(packetName2, (byte) cost);
        // this field is always sent as zero, scriptId is not written
        DataReader.writeByte(packetName2, (byte) 0);
        DataReader.writeByte(packetName2, (byte) quantity);

        byte[] mOutBuf = DataReader.toByteArray(packetName2);
        DataReader.closeOutput(packetName2);
        PacketBatch.addPayload((short) 4671, mOutBuf);
    }

    public static void applyTechResult(String key) {
        byte code = DataReader.readByte2(key);
        // The message and the tech info are read on every code; the message is shown only on
        // failure.
        String msg = DataReader.readUTF2(key);
        GameStateLoader.loadResearchEffects(key);
        if (code == 0) {
            TipPanel.setTipVisible(false);
        } else {
            TipPanel.showDialog(msg, 1);
        }
    }

/**
 * Client-side handlers for fief and garrison packets. All state is static, so there is one screen
 * at a time, and each reply handler overwrites the fields it reads.
 */
    private static void requestGarrisonList(long id, int kind) {
        Object output = null;
        String key = "reqGarrisonList";
        DataReader.createOutput(key);
        DataReader.writeLong(key, id);
        DataReader.writeByte(key, (byte) kind);
        byte data[] = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4652, data);
    }

    public static void readGarrisonReply(String key) {
        long id = DataReader.readLong2(key);
        byte result = DataReader.readByte2(key);
        if (result == 0) {
            readFiefData(key);
        } else {
            GameStateLoader.load(key);
        }
    }

    public static void readItemUpdate(String key) {
        byte result = DataReader.readByte2(key);
        long id = DataReader.readLong2(key);
        byte kind = DataReader.readByte2(key);
        if (result == 0) {
            byte listResult;
            // The list sub-result picks the payload format: 0 means fief rows follow, and anything
            // else is read as army data. The item-state block is read after either format.
            if ((listResult = DataReader.readByte2(key)) == 0) {
                readFiefData(key);
            } else {
                GameStateLoader.load(key);
            }
            byte count = DataReader.readByte2(key);
            // Item states are applied only to ids already present in table 0. Unknown ids are read
            // and then dropped so the stream stays aligned.
            for (int i = 0; i < count; i++) {
                long itemId = DataReader.readLong2(key);
                byte itemState = DataReader.readByte2(key);
                int index;
                if ((index = RecordStore2.indexOf(0, itemId)) >= 0) {
                    RecordStore2.setState(0, index, itemState);
                }
            }
        }
        // The tip is hidden and the layout rebuilt even when result is not 0.
        TipPanel.setTipVisible(false);
        initGarrisonLayout(ArmyPanel.garrisonKind);
    }

    private static void readFiefData(String key) {
        buildMode = DataReader.readShort2(key);
        countF = DataReader.readShort2(key);
        buildCount = DataReader.readInt2(key);
        anchorY = DataReader.readByte2(key);
        anchorX = DataReader.readByte2(key);
        byte count;
        // The count is a signed byte, so a single reply carries at most 127 entries. All eight
        // arrays share this length and are filled in step, so index i refers to the same entry in
        // each.
        cityIds = new long[count = DataReader.readByte2(key)];
        cityLevels = new int[count];
        cityTitles = new String[count];
        itemTypes = new byte[count];
        itemGrades = new byte[count];
        cachedLevels = new int[count];
        itemTimes = new long[count];
        commanderNames = new String[count];
        for (int i = 0; i < count; i++) {
            // Field order per entry must match the sender exactly: long, int, UTF, byte, byte,
            // int, long, UTF. Reading one field out of order shifts every later read.
            cityIds[i] = DataReader.readLong2(key);
            cityLevels[i] = DataReader.readInt2(key);
            cityTitles[i] = DataReader.readUTF2(key);
            itemTypes[i] = DataReader.readByte2(key);
            itemGrades[i] = DataReader.readByte2(key);
            cachedLevels[i] = DataReader.readInt2(key);
            itemTimes[i] = DataReader.readLong2(key);
            commanderNames[i] = DataReader.readUTF2(key);
        }

        // When state is 0 the rows go into the "garrison" list below the panel header. Any other
        // state uses the full-panel "itemlist". Each list is removed before it is re-added, so its
        // row sizes are rebuilt from the new entry count.
        if (state == 0) {
            ListManager.removeList("garrison");
            if (ListManager.addList("garrison", new short[]{
                (short) (panelBounds[0] + 5),
                (short) (panelBounds[1] + (2 * lineHeight) + panelHeight + 10),
                (short) (panelWidth - 15),
                (short) listHeight
            }) == 0 && PlayerInfo.getGroupIndex() != 5) {
                for (int i = 0; i < cityIds.length; i++) {
                    ListManager.setItemSize("garrison", defaultSlot);
                }

            }
        } else {
            TipPanel.setTipVisible(false);
            selectedRow = 0;
            ListManager.removeList("itemlist");
            if (ListManager.addList("itemlist", new short[]{
                (short) (TipPanel.panelX + 5),
                (short) (TipPanel.contentY + 5),
                (short) (TipPanel.panelWidth - 10),
                (short) (TipPanel.footerY - 15 - buttonHeight)
            }) == 0) {
                for (int i = 0; i < cityIds.length; i++) {
                    ListManager.setItemSize("itemlist", itemRowHeight);
                }

            }
        }
    }

    public static void readGarrisonChange(String key) {
        DataReader.readByte2(key);
        DataReader.readLong2(key);
        if (DataReader.readByte2(key) == 0) {
            byte count = DataReader.readByte2(key);
            for (int i = 0; i < count; i++) {
                long itemId = DataReader.readLong2(key);
                byte itemState = DataReader.readByte2(key);
                int index;
                if ((index = RecordStore2.indexOf(0, itemId)) >= 0) {
                    RecordStore2.setState(0, index, itemState);
                }
            }
            // cityIds is cleared before the layout is rebuilt, so initGarrisonLayout does not see
            // the previous reply's entries. readFiefData then allocates fresh arrays.
            cityIds = null;
            initGarrisonLayout(ArmyPanel.garrisonKind);
            readFiefData(key);
        } else {
            GameStateLoader.load(key);
        }
        TipPanel.setTipVisible(false);
    }

    public static void handleCancel(String key) {
        byte result;
        // -3, -4 and 0 each carry a different payload. Every result except -5 is followed by
        // research effects, so those must be read last.
        if ((result = DataReader.readByte2(key)) == -3) {
            GameStateLoader.load(key);
            ItemStore.load(key);
        } else if (result == -4) {
            long id = DataReader.readLong2(key);
            GameStateLoader.loadBuildings(id, key);
        } else if (result == 0) {

            RecordTable.loadRecords(key);
            // Gold is read before bonus points, after the records.
            PlayerInfo.setGold(DataReader.readLong2(key));
            PlayerInfo.setBonusPoints(DataReader.readLong2(key));
        }
        if (result != -5) {
            GameStateLoader.loadResearchEffects(key);
        }
        // Any non-zero result, including -3 and -4, ends in the failure dialog.
        if (result == 0) {
            TipPanel.tipVisible = false;
            loadSoldierData();
            cursorIndex = 0;
        } else {
            TipPanel.showDialog((new StringBuffer()).append(LocaleStrings
                    .localize(1346, "di_\u63d0\u793a\u53d6\u6d88\u5931\u8d25", null))
                    .append("\n")
                    .append(LocaleStrings
                            .localize(803,
                                    "di_\u63d0\u793a\u53d6\u6d88\u79d1\u6280", null))
                    .toString(), 0);
        }
    }

    public static void readSlotArrays(String key) {
        byte result = DataReader.readByte2(key);
        long id = DataReader.readLong2(key);
        // row comes from GameStateLoader.indexOfId. It is passed to the setters without any check on its
        // value.
        int row = GameStateLoader.indexOfId(id);
        byte count;
        // The slot count is a signed byte. Each slot is read as a byte followed by an int.
        byte slotBytes[] = new byte[count = DataReader.readByte2(key)];
        int slotInts[] = new int[count];
        for (int j = 0; j < count; j++) {
            slotBytes[j] = DataReader.readByte2(key);
            slotInts[j] = DataReader.readInt2(key);
        }

        GameStateLoader.setRowBytes(row, slotBytes);
        GameStateLoader.setRowInts(row, slotInts);
        // Negative results mean failure. The slot arrays are stored before this check, so they are
        // applied even when it fails.
        if (result >= 0) {
            TipPanel.tipVisible = false;
        } else {
            TipPanel.showSureDialog(LocaleStrings.localize(944, "di_\u63d0\u793a\u89e3\u6563\u5931\u8d25",
                    null));
        }
        updateIdleSoldiers();
    }

    public static void requestFiefInfo(int kind, long id) {
        Object output = null;
        String key = "reqFiefInfo";
        DataReader.createOutput(key);
        // The kind parameter is not sent; the request always writes 0.
        DataReader.writeByte(key, (byte) 0);
        DataReader.writeLong(key, id);
        byte data[] = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 4678, data);
    }

    public static void handleTimedEvent(String key) {
        byte result;
        if ((result = DataReader.readByte2(key)) == 0) {
            long id;
            // Only non-negative ids carry entry and building data.
            if ((id = DataReader.readLong2(key)) >= 0L) {
                GameStateLoader.loadEntry(id, key);
                GameStateLoader.loadBuildings(id, key);
            }
        }
    }
}
