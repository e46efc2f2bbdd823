/*
 * Runs a scripted new-player tutorial as two state machines that share static fields: `mode` 0
 * steers the fief map and army panels through building and expedition steps, and `mode` 1 narrates
 * a loaded demo battle. `start` resets the guide. After that the frame loop calls `update`, which
 * advances `step` and repositions the highlight rectangle `rect`, and `render`, which draws the
 * overlay for the current `step`. `setText` splits a dialogue line into at most two pages, and
 * `advanceText` reveals them one character at a time, with a tap skipping ahead. Most steps
 * advance only when `WindowRegistry.fillRectSolid` returns true for either the whole screen or
 * `rect`. Once the final dialogue finishes, `stage` is set to 1.
 */
package unnamed;

public final class TutorialGuide {
    /**
     * Overall progress flag read outside this class: -1 until `start` runs, 0 while the guide is
     * active, and 1 once the closing dialogue has been dismissed.
     */
    public static byte stage;
    /**
     * Selects which step table `update` and `render` use: 0 for the map and panel walkthrough, 1
     * for the narrated battle.
     */
    private static byte mode = 0;
    /**
     * Current step inside the active `mode`, running 0 to 23 in `mode` 0 and 1 to 6 in `mode` 1;
     * every transition sets `mode` and `step` together.
     */
    private static byte step = 0;

    /**
     * Area the player must tap to continue, also used to cut the hole in the dimmed overlay; most
     * steps store x, y, width, height in that order.
     */
    private static short rect[] = null;
    /**
     * Set when a step changes the map or panel layout; `update` then runs one `FiefMapScreen.tick`
     * (and `ArmyPanel.tick` on steps 16, 17 and 20) and clears it.
     */
    private static boolean dirty = false;
    /**
     * Image id of the left-hand portrait, picked from the player's rank in `setupGuideLayers`; -1
     * until that method runs.
     */
    private static short fingerId = -1;
    /**
     * Sub-phase of step 4: 0 while the dialogue types out, 1 while waiting for a tap on the
     * highlighted box.
     */
    private static byte subStep = 0;
    private static byte subStep2 = 0;
    private static byte subStep3 = 0;
    /**
     * The three `shownMsg` flags keep each battle narration trigger from firing more than once;
     * `shownMsg3` is set only when step 4 runs, one frame after its trigger.
     */
    private static boolean shownMsg1 = false;
    private static boolean shownMsg2 = false;
    private static boolean shownMsg3 = false;
    /**
     * Elapsed time when the third battle message appeared, or -1 when no countdown is running;
     * 8000 ms later the fifth battle message is shown.
     */
    private static long timer = -1L;
    /**
     * Localized dialogue lines, indexed by the steps that call `setText`.
     */
    private static String[] lines;
    /**
     * Upper bound on the text wrap width in pixels, taken from the width of `lines[2]`.
     */
    private static int maxTextWidth;
    /**
     * True while a dialogue is still being revealed or is waiting for a page tap; dialogue steps
     * advance only after it turns false.
     */
    private static boolean typing = false;
    private static long lastTick;
    private static int tickCount = 0;
    /**
     * Count of characters of the current page that `drawDialog` shows.
     */
    private static int visibleChars = 0;
    private static String text = null;
    /**
     * One or two pages produced by `setText`; when there are two, the first ends with an ellipsis.
     */
    private static String[] pages = null;
    /**
     * Index of the page being typed; a value of -index-100 (for example -100 for page 0) marks a
     * page that is fully shown and waiting for a tap to go on.
     */
    private static byte pageIndex = -1;

    static
    {
       // Starts at -1 so outside code can tell that the guide has not begun.
       TutorialGuide.stage = -1;
       TutorialGuide.lines = new String[] { LocaleStrings.localize(2242, "di_\u5bf9\u8bdd0", null), LocaleStrings.localize(2243, "di_\u5bf9\u8bdd1", null), LocaleStrings.localize(2244, "di_\u5bf9\u8bdd2", null), LocaleStrings.localize(2245, "di_\u5bf9\u8bdd3", null), LocaleStrings.localize(2246, "di_\u5bf9\u8bdd4", null), LocaleStrings.localize(2247, "di_\u5bf9\u8bdd5", null), LocaleStrings.localize(2248, "di_\u5bf9\u8bdd6", null), LocaleStrings.localize(2249, "di_\u5bf9\u8bdd7", null), LocaleStrings.localize(2250, "di_\u5bf9\u8bdd8", null), LocaleStrings.localize(2251, "di_\u5bf9\u8bdd9", null), LocaleStrings.localize(2252, "di_\u5bf9\u8bdd10", null), LocaleStrings.localize(2253, "di_\u5bf9\u8bdd11", null), LocaleStrings.localize(2254, "di_\u5bf9\u8bdd12", null) };
       // Depends on `lines` being filled on the line above, because the width is measured from one
       // of its entries.
       TutorialGuide.maxTextWidth = UiDraw.stringWidth(TutorialGuide.lines[2]);
    }

    /**
     * Resets the guide to the first dialogue of `mode` 0 and switches the game state so the frame
     * loop drives this class; it allocates `rect` before any step reads it.
     */
    public static void start() {
        TutorialGuide.rect = new short[4];
        setupGuideLayers();
        TutorialGuide.mode = 0;
        TutorialGuide.step = 0;
        TutorialGuide.dirty = true;
        // Must run after `setupGuideLayers`, because `setText` measures the portrait chosen there
        // through `fingerId`.
        setText(TutorialGuide.lines[0]);
        GameStateMachine.setState(74);
        TutorialGuide.stage = 0;
    }

    /**
     * Registers the pointer, mouse and flash text items, sets the `CityMap` box bounds and picks
     * the portrait; each item is removed before it is added again, because this runs from `start`,
     * from step 20 and again when returning from the battle.
     */
    private static void setupGuideLayers() {
        GameScreen2.removeText("guideFingerName1", false);
        GameScreen2.addTextItem("guideFingerName1", 7900, 0, 0);
        GameScreen2.scrollText("guideFingerName1", 0, -1);
        GameScreen2.removeText("guideFingerName2", false);
        GameScreen2.addTextItem("guideFingerName2", 7898, 0, 0);
        GameScreen2.scrollText("guideFingerName2", 0, -1);
        GameScreen2.removeText("guideMouseName", false);
        GameScreen2.addTextItem("guideMouseName", 7953, 0, 0);
        GameScreen2.scrollText("guideMouseName", 0, -1);
        GameScreen2.removeText("guideFlashRectName", false);
        final int rightX = GameScreen.screenWidth - 100;
        // Vertical offset for the flash item: twice the tile height of 2099, plus 9, plus twice
        // the tile height of 1919, plus 15; `CityMap.bottomY` just below uses one 1919 height
        // instead of two.
        final int flashH = (GameScreen2.getTileY(2099, 0) << 1) + 9 + 2 * GameScreen2.getTileY(1919, 0) + 15;
        CityMap.leftX = (short)100;
        CityMap.topY = (short)100;
        CityMap.rightX = (short)rightX;
        CityMap.bottomY = (short)((GameScreen2.getTileY(2099, 0) << 1) + 9 + GameScreen2.getTileY(1919, 0));
        // Placed 68 pixels beyond the right box edge, with `rightX` being the screen width minus
        // 100.
        GameScreen2.addTextItem("guideFlashRectName", 7910, rightX + 68, flashH);
        GameScreen2.scrollText("guideFlashRectName", 0, -1);
        // Parallel arrays: when the rank equals `rankStageIds[i]`, the portrait becomes
        // `fingerTextIds[i]`; for example rank 130 selects 7932. Any rank not listed keeps the
        // default 7842.
        final short[] fingerTextIds = { 7938, 7931, 7932, 7933, 7934, 7935, 7936, 7937 };
        final short[] rankStageIds = { 128, 129, 130, 131, 132, 717, 718, 719 };
        TutorialGuide.fingerId = 7842;
        for (int idx = 0; idx < rankStageIds.length; ++idx) {
            if (PlayerInfo.getRank() == rankStageIds[idx]) {
                TutorialGuide.fingerId = fingerTextIds[idx];
                break;
            }
        }
    }

    /**
     * Advances the tutorial by at most one step per call. In `mode` 0 it reacts to taps and panel
     * results; in `mode` 1 it also checks battle triggers, steers the battle camera and polls for
     * the battle's end.
     */
    public static void update() {
        if (TutorialGuide.mode == 0) {
            if (TutorialGuide.step == 0) {
                advanceText();
                // The dialogue first has to finish (`typing` false), and then a tap anywhere on
                // the screen moves on. `clearInput` right after each transition stops the same tap
                // from also driving the next step.
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 1;
                    setText(TutorialGuide.lines[1]);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 1) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 2;
                    setText(TutorialGuide.lines[2]);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 2) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 3;
                    setText(TutorialGuide.lines[3]);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 3) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 4;
                    // Rebuilds `CityMap` bounds and `rect` so step 4 works even if the layout
                    // changed since `start`.
                    TutorialGuide.rect = new short[4];
                    CityMap.leftX = (short)100;
                    CityMap.topY = (short)100;
                    CityMap.rightX = (short) (GameScreen.screenWidth - 100);
                    CityMap.bottomY = (short) ((GameScreen2.getTileY(2099, 0) << 1) + 9 + GameScreen2.getTileY(1919, 0));
                    // Despite the local names, x becomes `rightX`-3 and width becomes `leftX`+3.
                    // With `leftX`=100 on a 480-wide screen, that gives x=377 and width 103, a box
                    // reaching exactly to the right screen edge that starts at `bottomY`.
                    final int boxRight = CityMap.leftX + 3;
                    final int boxBottom = 100 + GameScreen2.getTileY(1919, 0);
                    final int boxLeft = CityMap.rightX - 3;
                    final short boxTop = CityMap.bottomY;
                    TutorialGuide.rect[0] = (short)boxLeft;
                    TutorialGuide.rect[1] = (short)boxTop;
                    TutorialGuide.rect[2] = (short)boxRight;
                    TutorialGuide.rect[3] = (short)boxBottom;
                    setText(TutorialGuide.lines[4]);
                    subStep = 0;
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 4) {
                if (subStep == 0) {
                    advanceText();
                    if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                        subStep = 1;
                        WindowRegistry.clearInput();
                    }
                }
                else if (subStep == 1 && WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 5;
                    TipPanel.openDialog(LocaleStrings.localize(2235, "di_\u65b0\u624b\u5174\u5efa\u519c\u573a", null), new String[] { "task_guide" }, new short[] { 7903 }, new String[] { "\u4efb\u52a1\u6307\u5f15" }, 0);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 5) {
                int pollResult;
                // A non-negative result means the tip dialog was answered; any answer continues.
                if ((pollResult = TipPanel.checkTipResult()) >= 0) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 6;
                    // Selects building slot 14, centers the view on it, then places `rect` around
                    // icon 7902 centered on that slot's view position, 3 pixels higher.
                    FiefMapScreen.selectedBuild = (short)14;
                    FiefMapScreen.centerView(FiefMapScreen.buildRects[14][0], FiefMapScreen.buildRects[14][1]);
                    // Uses `buildRects[14]` after `centerView`, so the view-space position
                    // reflects the recentered view.
                    final short[] cellPos = FiefMapScreen.toViewSpace(FiefMapScreen.buildRects[14]);
                    final int iconW = GameScreen2.getTileX(7902, 0);
                    final int iconH = GameScreen2.getTileY(7902, 0);
                    TutorialGuide.rect[0] = (short)(cellPos[0] - iconW / 2);
                    TutorialGuide.rect[1] = (short)(cellPos[1] - iconH / 2 - 3);
                    TutorialGuide.rect[2] = (short)iconW;
                    TutorialGuide.rect[3] = (short)iconH;
                    TutorialGuide.dirty = true;
                    TipPanel.setTipVisible(false);
                }
            }
            else if (TutorialGuide.step == 6) {
                // A tap on the building icon opens the choose-house menu on tab 1, then aims
                // `rect` at the create button of the build menu.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 7;
                    FiefMapScreen.runMenuAction(7);
                    TabStrip.setSelectedIndex("choosehouse", 1);
                    FiefScreen.handleChooseHouse();
                    final String buildMenu = "buildHouse";
                    final String buildAction = "buildHouse_create";
                    final int itemX = MenuManager.getItemX(buildMenu, buildAction);
                    final int itemY = MenuManager.getItemY(buildMenu, buildAction);
                    // `getCooldown` and `getDuration` of the action name give the width and height
                    // of the button here, so the highlight matches the menu item.
                    final int itemW = CommandQueue.getCooldown(buildAction);
                    final int itemH = CommandQueue.getDuration(buildAction);
                    TutorialGuide.rect = new short[] { (short)itemX, (short)itemY, (short)itemW, (short)itemH };
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 7) {
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    // Sets both `mode` and `FiefMapScreen.sceneState` to 0 in one expression.
                    TutorialGuide.mode = (byte)(FiefMapScreen.sceneState = 0);
                    TutorialGuide.step = 8;
                    FiefMapScreen.sceneState = 0;
                    TipPanel.showInfoDialog(String.valueOf(LocaleStrings.localize(737, "di_\u5efa\u9020", null)) + "...");
                    // Sends the build request for the selected row, then points `rect` back at the
                    // right-hand task box, computed as in step 3.
                    FiefScreen.sendFiefMove(0, FiefScreen.playerId, GameStateLoader.getRowKind(FiefScreen.cityId, FiefScreen.selectedIndex2), FiefScreen.levelSteps[FiefScreen.scrollOffset]);
                    final int boxRight2 = CityMap.leftX + 3;
                    final int boxBottom2 = 100 + GameScreen2.getTileY(1919, 0);
                    final int boxLeft2 = CityMap.rightX - 3;
                    final short boxTop2 = CityMap.bottomY;
                    TutorialGuide.rect[0] = (short)boxLeft2;
                    TutorialGuide.rect[1] = (short)boxTop2;
                    TutorialGuide.rect[2] = (short)boxRight2;
                    TutorialGuide.rect[3] = (short)boxBottom2;
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 8) {
                // Runs each frame until the building row for kind 4 reports stage 1; only then
                // does a tap on the task box move to the reward dialog.
                GameScreen2.startAnimation("newfiefmap");
                FiefMapScreen.refreshBuildings();
                int stageResult;
                final int cityId;
                final int slot = GameStateLoader.findSlotOf(cityId = GameStateLoader.indexOfId(FiefMapScreen.currentMapId), 4);
                if ((stageResult = GameStateLoader.getRowStage(cityId, slot)) == 1 && WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 9;
                    TipPanel.showSureDialog("\u5b8c\u6210\u4efb\u52a1\uff1a\u5174\u5efa\u519c\u573a\n" + "\u83b7\u5f97\u5956\u52b1\uff1a\n" + "    \u94dc\u94b1x5000  \u7cae\u98dfx10000");
                }
            }
            else if (TutorialGuide.step == 9) {
                // Waits for the reward dialog to be answered, hides it, then starts the next
                // dialogue line.
                int pollResult;
                if ((pollResult = TipPanel.checkTipResult()) >= 0) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 10;
                    setText(TutorialGuide.lines[5]);
                    TipPanel.setTipVisible(false);
                }
            }
            else if (TutorialGuide.step == 10) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 11;
                    setText(TutorialGuide.lines[6]);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 11) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 12;
                    setText(TutorialGuide.lines[7]);
                    // Same right-hand box layout as step 3, reused for the second task; `subStep2`
                    // restarts at its typing phase.
                    final int boxRight3 = CityMap.leftX + 3;
                    final int boxBottom3 = 100 + GameScreen2.getTileY(1919, 0);
                    final int boxLeft3 = CityMap.rightX - 3;
                    final short boxTop3 = CityMap.bottomY;
                    TutorialGuide.rect[0] = (short)boxLeft3;
                    TutorialGuide.rect[1] = (short)boxTop3;
                    TutorialGuide.rect[2] = (short)boxRight3;
                    TutorialGuide.rect[3] = (short)boxBottom3;
                    TutorialGuide.subStep2 = 0;
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 12) {
                // Step 12 mirrors step 4: type the dialogue, wait for a full-screen tap, then wait
                // for a tap on the box.
                if (TutorialGuide.subStep2 == 0) {
                    advanceText();
                    if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                        TutorialGuide.subStep2 = 1;
                        WindowRegistry.clearInput();
                    }
                }
                else if (TutorialGuide.subStep2 == 1 && WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 13;
                    TipPanel.openDialog(LocaleStrings.localize(2237, "di_\u65b0\u624b\u8ba8\u4f10\u9ec4\u5dfe\u8d3c", null), new String[] { "task_guide" }, new short[] { 7903 }, new String[] { "\u4efb\u52a1\u6307\u5f15" }, 0);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 13) {
                int pollResult;
                if ((pollResult = TipPanel.checkTipResult()) >= 0) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 14;
                    // Highlights the map spot reported by `CityMap`, given as focus x, y and spot
                    // width, height.
                    TutorialGuide.rect = new short[] { (short)CityMap.focusX, (short)CityMap.focusY, (short)CityMap.spotW, (short)CityMap.spotH };
                    TipPanel.setTipVisible(false);
                }
            }
            else if (TutorialGuide.step == 14) {
                // A tap on the map spot opens the army panel through menu action 1 and aims `rect`
                // at the panel's first slot.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 15;
                    FiefMapScreen.runMenuAction(1);
                    GameStateMachine.setState(74);
                    TutorialGuide.rect[0] = ArmyPanel.slotRects[0][0];
                    TutorialGuide.rect[1] = ArmyPanel.slotRects[0][1];
                    TutorialGuide.rect[2] = ArmyPanel.slotRects[0][2];
                    TutorialGuide.rect[3] = ArmyPanel.slotRects[0][3];
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 15) {
                // `prepareExpedition` sets `step` to 16 and fills the panel with a scripted enemy
                // entry.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    prepareExpedition();
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 16) {
                // Switches the army panel to state 2 and lays it out again before reading
                // `detailButtonRect`; `skipFrame` and `dirty` make the new layout take effect
                // before it is drawn.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 17;
                    ArmyPanel.state = 2;
                    ArmyPanel.initLayout();
                    GameScreen.skipFrame = true;
                    TutorialGuide.rect[0] = (short)ArmyPanel.detailButtonRect[0];
                    TutorialGuide.rect[1] = (short)ArmyPanel.detailButtonRect[1];
                    TutorialGuide.rect[2] = (short)ArmyPanel.detailButtonRect[2];
                    TutorialGuide.rect[3] = (short)ArmyPanel.detailButtonRect[3];
                    TutorialGuide.dirty = true;
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 17) {
                // Opens the expedition selection with the scripted entry, then highlights the
                // first row of the `expedGene` list, using the list height of item 0 as the rect
                // height.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 18;
                    TutorialGuide.subStep3 = 0;
                    ArmyPanel.open(null, 3, ArmyPanel.armyKeys2[0], ArmyPanel.armyNames[0]);
                    ArmyPanel.state = 4;
                    final String expedMenu = "expedGene";
                    final short[] expedRect = ListManager.getList("expedGene");
                    TutorialGuide.rect[0] = expedRect[0];
                    TutorialGuide.rect[1] = expedRect[1];
                    TutorialGuide.rect[2] = expedRect[2];
                    TutorialGuide.rect[3] = (short)ListManager.getItemSize(expedMenu, 0);
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 18) {
                // Step 18 takes two taps: the first selects the first army and moves `rect` to the
                // expedition button; the second runs `setupExpedInfo`, which moves on to step 19.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    if (TutorialGuide.subStep3 == 0) {
                        TutorialGuide.subStep3 = 1;
                        // Counted in `selectedCount`, which `setupExpedInfo` later uses to size
                        // its id array.
                        ArmyPanel.candidateIds[0] = ArmyPanel.armyIds4[0];
                        ++ArmyPanel.selectedCount;
                        final String expedMenu2 = "expedGene";
                        final String expedAction2 = "expedGene_exped";
                        TutorialGuide.rect[0] = (short)MenuManager.getItemX(expedMenu2, expedAction2);
                        TutorialGuide.rect[1] = (short)MenuManager.getItemY(expedMenu2, expedAction2);
                        TutorialGuide.rect[2] = (short)CommandQueue.getCooldown(expedAction2);
                        TutorialGuide.rect[3] = (short)CommandQueue.getDuration(expedAction2);
                    }
                    else if (TutorialGuide.subStep3 == 1) {
                        setupExpedInfo();
                    }
                }
            }
            else if (TutorialGuide.step == 19) {
                // Confirming the expedition opens the expedition menu with a single army and no
                // current army (-1).
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 20;
                    ArmyPanel.state2 = 11;
                    ArmyPanel.openExpedMenu();
                    ArmyPanel.armyCount2 = 1;
                    ArmyPanel.currentArmy = -1L;
                    TutorialGuide.dirty = true;
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 20) {
                // A tap on the cancel area switches to `mode` 1: it loads the battle script, keeps
                // the game in state 74, rebuilds the guide text items and resets `stage` to 0.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 1;
                    TutorialGuide.step = 1;
                    final String battleName = "loadBattle";
                    DataReader.openResource("/script/battle.rp", battleName);
                    BattleController.handleWatchInfo(battleName);
                    DataReader.closeInput(battleName);
                    GameStateMachine.setState(74);
                    // Sets the battle unit id that the battle camera and the first narration
                    // trigger follow.
                    BattleController.touchStartTime = 102780476L;
                    setupGuideLayers();
                    startBattleGuide();
                    TutorialGuide.stage = 0;
                    WindowRegistry.clearInput();
                }
                else {
                    TutorialGuide.rect[0] = ArmyPanel.cancelRect[0];
                    TutorialGuide.rect[1] = ArmyPanel.cancelRect[1];
                    TutorialGuide.rect[2] = ArmyPanel.cancelRect[2];
                    TutorialGuide.rect[3] = ArmyPanel.cancelRect[3];
                }
            }
            else if (TutorialGuide.step == 21) {
                // Reached after the battle: a tap on the task box shows the completion dialog.
                if (WindowRegistry.fillRectSolid(1, TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3])) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 22;
                    TipPanel.showSureDialog(LocaleStrings.localize(2241, "di_\u5b8c\u6210\u8ba8\u4f10\u9ec4\u5dfe\u8d3c", null));
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 22) {
                int pollResult;
                if ((pollResult = TipPanel.checkTipResult()) >= 0) {
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 23;
                    setText(TutorialGuide.lines[8]);
                    TipPanel.setTipVisible(false);
                }
            }
            else if (TutorialGuide.step == 23) {
                // After the last line is read and a tap follows, the guide marks itself finished
                // (`stage` 1) and hands control to game state 9.
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    TutorialGuide.stage = 1;
                    GameStateMachine.setState(9);
                    WindowRegistry.clearInput();
                }
            }
            // Discards any taps no step used this frame, so an unused tap cannot trigger something
            // on the next frame.
            WindowRegistry.clearInput();
            // The map tick runs once per layout change rather than every frame; the army panel is
            // ticked only on the steps whose overlay draws it after a relayout.
            if (TutorialGuide.dirty) {
                TutorialGuide.dirty = false;
                FiefMapScreen.tick();
                if (TutorialGuide.step == 16 || TutorialGuide.step == 17 || TutorialGuide.step == 20) {
                    ArmyPanel.tick();
                }
            }
        }
        else if (TutorialGuide.mode == 1) {
            if (TutorialGuide.step == 2) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    // Each battle message returns to step 1 once read and tapped, so the battle
                    // continues without narration.
                    startBattleGuide();
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 3) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    startBattleGuide();
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 4) {
                // Marking the third message shown here, and not at its trigger, stops the trigger
                // below from firing again on later frames.
                TutorialGuide.shownMsg3 = true;
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    startBattleGuide();
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 5) {
                advanceText();
                if (!TutorialGuide.typing && WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                    startBattleGuide();
                    WindowRegistry.clearInput();
                }
            }
            else if (TutorialGuide.step == 6) {
                // Once the result tip is answered, the battle is torn down, the fief map is
                // rebuilt and re-centered on slot 14, and the guide resumes at `mode` 0 step 21
                // with `rect` on the task box.
                int pollResult;
                if ((pollResult = TipPanel.checkTipResult()) >= 0) {
                    BattleController.resetBattleState();
                    GameScreen2.flushLayers();
                    GameScreen2.clearAllText(true);
                    GameScreen2.resetLayers();
                    FiefMapScreen.enterMap(FiefMapScreen.currentMapId);
                    GameStateMachine.setState(74);
                    FiefMapScreen.centerView(FiefMapScreen.buildRects[14][0], FiefMapScreen.buildRects[14][1]);
                    setupGuideLayers();
                    TutorialGuide.mode = 0;
                    TutorialGuide.step = 21;
                    final int rightX = CityMap.leftX + 3;
                    final int flashH = 100 + GameScreen2.getTileY(1919, 0);
                    final int flashX = CityMap.rightX - 3;
                    final short flashY = CityMap.bottomY;
                    TutorialGuide.rect[0] = (short)flashX;
                    TutorialGuide.rect[1] = (short)flashY;
                    TutorialGuide.rect[2] = (short)rightX;
                    TutorialGuide.rect[3] = (short)flashH;
                    TutorialGuide.dirty = true;
                    WindowRegistry.clearInput();
                    // Returns at once so none of the battle triggers or camera code below runs
                    // after the switch back to the map.
                    return;
                }
            }
            // Fires once the followed unit passes the midpoint between the left march margin and
            // the front line; with margin 100 and `frontLineX` 500, the threshold is x ≥ 300.
            if (!TutorialGuide.shownMsg1 && BattleController.getUnitX(BattleController.touchStartTime) > 0 && BattleController.getUnitX(BattleController.touchStartTime) >= BattleController.marchMargins[0] + (BattleController.frontLineX - BattleController.marchMargins[0]) / 2) {
                TutorialGuide.mode = 1;
                TutorialGuide.step = 2;
                setText(TutorialGuide.lines[9]);
                TutorialGuide.shownMsg1 = true;
            }
            // Fires once the unit in `unitIds[1]` comes within four cell widths and three cell
            // margins of the front line; a non-positive x is treated as not yet placed.
            if (!TutorialGuide.shownMsg2 && BattleController.getUnitX(BattleController.unitIds[1]) > 0 && BattleController.getUnitX(BattleController.unitIds[1]) <= BattleController.frontLineX + ((BattleController.cellWidth << 2) + 3 * BattleController.cellMargin)) {
                TutorialGuide.mode = 1;
                TutorialGuide.step = 3;
                setText(TutorialGuide.lines[10]);
                TutorialGuide.shownMsg2 = true;
            }
            // When troop count 1 falls to 50 or below, the third message appears and the 8 s
            // countdown starts.
            if (!TutorialGuide.shownMsg3 && BattleController.unitTroops[1] <= 50) {
                TutorialGuide.mode = 1;
                TutorialGuide.step = 4;
                setText(TutorialGuide.lines[11]);
                TutorialGuide.timer = GameStateMachine.getElapsed();
            }
            // Checked every battle frame, including while earlier messages are showing; the
            // countdown fires once and then resets to -1.
            if (TutorialGuide.timer >= 0L && GameStateMachine.getElapsed() - TutorialGuide.timer >= 8000L) {
                TutorialGuide.timer = -1L;
                TutorialGuide.mode = 1;
                TutorialGuide.step = 5;
                setText(TutorialGuide.lines[12]);
            }
            // Keeps the camera locked and, while the followed unit exists, centers the horizontal
            // scroll on it.
            BattleController.cameraLocked = true;
            if (BattleController.touchStartTime != -1L && BattleController.unitIndex(BattleController.touchStartTime) >= 0) {
                BattleController.scrollX = BattleController.getUnitX(BattleController.touchStartTime) - BattleController.screenWidth / 2;
            }
            if (BattleController.marchMargins == null) {
                BattleController.marchMargins = new int[2];
            }
            // Clamps the scroll to the march margins and the vertical limits. The right and bottom
            // clamps run last, so they win when the map is narrower than the screen.
            if (BattleController.scrollX < BattleController.marchMargins[0]) {
                BattleController.scrollX = BattleController.marchMargins[0];
            }
            if (BattleController.scrollX + BattleController.screenWidth > BattleController.mapWidth - BattleController.marchMargins[1]) {
                BattleController.scrollX = BattleController.mapWidth - BattleController.marchMargins[1] - BattleController.screenWidth;
            }
            if (BattleController.scrollY < BattleController.minScrollY) {
                BattleController.scrollY = BattleController.minScrollY;
            }
            if (BattleController.scrollY + BattleController.screenHeight > BattleController.maxScrollY) {
                BattleController.scrollY = BattleController.maxScrollY - BattleController.screenHeight;
            }
            // Applies the clamped scroll to the battle map animation before battle events run for
            // this frame.
            GameScreen2.setAnimationX("battleMap", BattleController.scrollX);
            GameScreen2.setAnimationY("battleMap", BattleController.scrollY);
            BattleController.updateEvents();
            // When the battle reports a result, moves to step 6; the result tip is drawn there and
            // answered there, with the first list item preselected.
            if (BattleController.pollBattleResult()) {
                TutorialGuide.mode = 1;
                TutorialGuide.step = 6;
                TipPanel.setTipVisible(false);
                MenuManager.setSelected(TipPanel.listId, 0);
            }
        }
    }

    /**
     * Draws the current step's overlay on top of the fief map (`mode` 0) or the battle (`mode` 1).
     * It only reads guide state; layout changes happen in `update`.
     */
    public static void render() {
        if (TutorialGuide.mode == 0) {
            FiefMapScreen.render();
            // Side 1 of `drawDialog` puts the portrait on the right (image 7945) and side 0 on the
            // left (`fingerId`); `true` dims the whole screen first.
            if (TutorialGuide.step == 0) {
                LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                drawDialog(1, true);
            }
            else if (TutorialGuide.step == 1) {
                drawDialog(0, true);
            }
            else if (TutorialGuide.step == 2) {
                LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                drawDialog(1, true);
            }
            else if (TutorialGuide.step != 3) {
                if (TutorialGuide.step == 4) {
                    if (TutorialGuide.subStep != 0) {
                        if (TutorialGuide.subStep == 1) {
                            final String guideName = LocaleStrings.localize(2233, "di_\u5174\u5efa\u519c\u573a", null);
                            final String guideLabel = "[" + LocaleStrings.localize(1648, "di_\u65b0\u624b", null) + "]" + guideName;
                            // Mode 3 puts the second pointer at the left edge of the box. The
                            // label window starts one 1919-tile height below the box top, less one
                            // pixel, and is 100 pixels tall.
                            drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 3);
                            final int flashY = TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) - 1;
                            TipPanel.drawWindow(22, TutorialGuide.rect[0], flashY, TutorialGuide.rect[2], 100);
                            UiDraw.drawText(guideLabel, TutorialGuide.rect[0] + 3, TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) + 7, 0, 5361956);
                            GameScreen2.resetText("guideFlashRectName");
                            if (GameScreen2.getTextState("guideFlashRectName") == 0) {
                                GameScreen2.alignText("guideFlashRectName", 0);
                            }
                        }
                    }
                    else {
                        LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                        drawDialog(1, true);
                    }
                }
                else if (TutorialGuide.step == 5) {
                    // Dims the map, then draws the pending tip dialog over it.
                    UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    TipPanel.drawTip();
                }
                else if (TutorialGuide.step == 6) {
                    // Draws the building icon inside the cut-out so it stays bright while the rest
                    // of the screen is dimmed.
                    GameScreen2.drawImage(7902, TutorialGuide.rect[0], TutorialGuide.rect[1], 0);
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 7) {
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 8) {
                    int stageResult;
                    final int cityId;
                    // The completion label appears only once the building row reaches stage 1, the
                    // same condition `update` checks before accepting the tap.
                    final int slot = GameStateLoader.findSlotOf(cityId = GameStateLoader.indexOfId(FiefMapScreen.currentMapId), 4);
                    if ((stageResult = GameStateLoader.getRowStage(cityId, slot)) == 1) {
                        final String guideName = "\u5174\u5efa\u519c\u573a" + LocaleStrings.localize(2020, "di_\u9644\u52a0\u5b8c\u6210", null);
                        drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 3);
                        final int flashY = TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) - 1;
                        TipPanel.drawWindow(22, TutorialGuide.rect[0], flashY, TutorialGuide.rect[2], 100);
                        UiDraw.drawText(guideName, TutorialGuide.rect[0] + 3, TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) + 7, 0, 5361956);
                        GameScreen2.resetText("guideFlashRectName");
                        if (GameScreen2.getTextState("guideFlashRectName") == 0) {
                            GameScreen2.alignText("guideFlashRectName", 0);
                        }
                    }
                }
                else if (TutorialGuide.step == 9) {
                    UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    TipPanel.drawTip();
                }
                else if (TutorialGuide.step == 10) {
                    LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                    drawDialog(1, true);
                }
                else if (TutorialGuide.step == 11) {
                    drawDialog(0, true);
                }
                else if (TutorialGuide.step == 12) {
                    if (TutorialGuide.subStep2 != 0) {
                        if (TutorialGuide.subStep2 == 1) {
                            final String titleName = LocaleStrings.localize(2236, "di_\u8ba8\u4f10\u9ec4\u5dfe\u8d3c", null);
                            final String titleLabel = "[" + LocaleStrings.localize(1809, "di_\u6807\u9898\u4efb\u52a1", null) + "]" + titleName;
                            drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 3);
                            final int flashY = TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) - 1;
                            TipPanel.drawWindow(22, TutorialGuide.rect[0], flashY, TutorialGuide.rect[2], 100);
                            UiDraw.drawText(titleLabel, TutorialGuide.rect[0] + 3, TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) + 7, 0, 5361956);
                            GameScreen2.resetText("guideFlashRectName");
                            if (GameScreen2.getTextState("guideFlashRectName") == 0) {
                                GameScreen2.alignText("guideFlashRectName", 0);
                            }
                        }
                    }
                    else {
                        LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                        drawDialog(1, true);
                    }
                }
                else if (TutorialGuide.step == 13) {
                    UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    TipPanel.drawTip();
                }
                else if (TutorialGuide.step == 14) {
                    // Dims the whole screen with no cut-out and places the first pointer above the
                    // center of the map spot, with the spot's guide name at its corner.
                    UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    GameScreen2.setTextMargin("guideFingerName1", TutorialGuide.rect[0] + TutorialGuide.rect[2] / 2, TutorialGuide.rect[1]);
                    GameScreen2.resetText("guideFingerName1");
                    GameScreen2.alignText("guideFingerName1", 0);
                    GameScreen2.addTextItem(CityMap.guideNames[0], TutorialGuide.rect[0], TutorialGuide.rect[1], 0);
                }
                else if (TutorialGuide.step == 15) {
                    // Steps 15 to 20 draw the army panel first, so the dim highlight falls over
                    // the panel and not over the map.
                    ArmyPanel.drawScreen();
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 16) {
                    ArmyPanel.drawScreen();
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 17) {
                    ArmyPanel.drawScreen();
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 18) {
                    ArmyPanel.drawScreen();
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 19) {
                    ArmyPanel.drawScreen();
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 20) {
                    ArmyPanel.drawScreen();
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 1);
                }
                else if (TutorialGuide.step == 21) {
                    final String titleName = LocaleStrings.localize(2236, "di_\u8ba8\u4f10\u9ec4\u5dfe\u8d3c", null);
                    final String titleLabel = titleName + LocaleStrings.localize(2020, "di_\u9644\u52a0\u5b8c\u6210", null);
                    drawHighlight(TutorialGuide.rect[0], TutorialGuide.rect[1], TutorialGuide.rect[2], TutorialGuide.rect[3], 3);
                    final int flashY = TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) - 1;
                    TipPanel.drawWindow(22, TutorialGuide.rect[0], flashY, TutorialGuide.rect[2], 100);
                    UiDraw.drawText(titleLabel, TutorialGuide.rect[0] + 3, TutorialGuide.rect[1] + GameScreen2.getTileY(1919, 0) + 7, 0, 5361956);
                    GameScreen2.resetText("guideFlashRectName");
                    if (GameScreen2.getTextState("guideFlashRectName") == 0) {
                        GameScreen2.alignText("guideFlashRectName", 0);
                    }
                }
                else if (TutorialGuide.step == 22) {
                    UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    TipPanel.drawTip();
                }
                else if (TutorialGuide.step == 23) {
                    LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                    drawDialog(1, true);
                }
            }
            else {
                drawDialog(0, true);
            }
        }
        else if (TutorialGuide.mode == 1) {
            BattleController.render();
            if (TutorialGuide.step == 2 || TutorialGuide.step == 3 || TutorialGuide.step == 4 || TutorialGuide.step == 5) {
                LocaleStrings.localize(2021, "di_\u540d\u5b57\u5c0f\u5a75", null);
                drawDialog(1, false);
            }
            else if (TutorialGuide.step == 6) {
                UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                TipPanel.drawTip();
            }
        }
    }

    /**
     * Moves to step 16 and loads `ArmyPanel` with one scripted enemy entry holding two unit types
     * of 200 and 100 troops. The player-side values come from the first id in `ItemStore`. Finally
     * it aims `rect` at the panel's entry row.
     */
    private static void prepareExpedition() {
        TutorialGuide.mode = 0;
        TutorialGuide.step = 16;
        final long humanId = ItemStore.allIds()[0];
        // Every per-entry array gets length 1 so all of them index the single entry 0 the same
        // way.
        ArmyPanel.armyKeys2 = new long[] { 0L };
        ArmyPanel.armyNames = new String[] { LocaleStrings.localize(2238, "di_2\u7ea7\u9ec4\u5dfe", null) };
        ArmyPanel.barRect = new short[] { 822 };
        ArmyPanel.cityFlags = new byte[] { 0 };
        ArmyPanel.buttonRect = new short[] { (short)ItemStore.getLevel(humanId) };
        ArmyPanel.cityRect = new short[] { (short)ItemStore.getSize(humanId) };
        ArmyPanel.entryMinPower = new int[] { 0 };
        ArmyPanel.entryMaxPower = new int[] { 0 };
        // The jagged arrays are allocated with one null row each and filled by the loop below.
        ArmyPanel.entryPartBytes = new byte[1][];
        ArmyPanel.entryPartIds = new short[1][];
        ArmyPanel.byteTable = new byte[1][];
        ArmyPanel.armyNames2 = new String[1][];
        ArmyPanel.armyIcons = new short[1][];
        ArmyPanel.armyTierLevels = new byte[1][];
        ArmyPanel.armyRanks = new byte[1][];
        ArmyPanel.armyTypes = new byte[1][];
        ArmyPanel.armyCounts = new int[1][];
        ArmyPanel.buttonLabels = new String[] { LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null) };
        // Runs once and writes row 0; the inner arrays for unit names, icons, tiers, ranks, types
        // and counts must stay the same length (2 here).
        for (int idx = 0; idx < 1; ++idx) {
            ArmyPanel.entryPartBytes[0] = new byte[0];
            ArmyPanel.entryPartIds[0] = new short[0];
            ArmyPanel.byteTable[0] = new byte[0];
            ArmyPanel.armyNames2[0] = new String[] { LocaleStrings.localize(2239, "di_\u9ec4\u5dfe\u6d41\u5bc7", null), LocaleStrings.localize(2240, "di_\u9ec4\u5dfe\u5c04\u624b", null) };
            ArmyPanel.armyIcons[0] = new short[] { 822, 823 };
            ArmyPanel.armyTierLevels[0] = new byte[] { 1, 1 };
            ArmyPanel.armyRanks[0] = new byte[] { 0, 1 };
            ArmyPanel.armyTypes[0] = new byte[] { 0, 2 };
            ArmyPanel.armyCounts[0] = new int[] { 200, 100 };
        }
        // Reads the level and size of the item at the panel's currently selected index for the
        // cursor and scroll values.
        ArmyPanel.cursor = ItemStore.getLevel(GameStateLoader.getTimeAt(ArmyPanel.selectedIndex));
        ArmyPanel.scrollY = ItemStore.getSize(GameStateLoader.getTimeAt(ArmyPanel.selectedIndex));
        ArmyPanel.phase2 = 0;
        ArmyPanel.scrollOffset = 1;
        ArmyPanel.state = 0;
        ArmyPanel.entryCount2 = 1;
        ArmyPanel.clearPointState();
        ArmyPanel.loaded = false;
        ArmyPanel.mode2 = 0;
        // Highlight rect: panel x, y+3, width-5 and a fixed height of 60, covering the entry row
        // just built.
        TutorialGuide.rect[0] = ArmyPanel.bounds[0];
        TutorialGuide.rect[1] = (short)(ArmyPanel.bounds[1] + 3);
        TutorialGuide.rect[2] = (short)(ArmyPanel.bounds[2] - 5);
        TutorialGuide.rect[3] = 60;
        TutorialGuide.dirty = true;
    }

    /**
     * Moves to step 19, builds the expedition info for the chosen armies and aims `rect` at the
     * sure button of `expedinfo`.
     */
    private static void setupExpedInfo() {
        TutorialGuide.mode = 0;
        TutorialGuide.step = 19;
        // The array is sized by `selectedCount` before the count is reset and rebuilt, so there
        // must be no more non-negative candidate ids than that count.
        ArmyPanel.armyIds3 = new long[ArmyPanel.selectedCount];
        ArmyPanel.selectedCount = 0;
        // Copies the non-negative candidate ids, in order, into `armyIds3`; negative ids mark
        // empty slots.
        for (int idx = 0; idx < ArmyPanel.candidateIds.length; ++idx) {
            if (ArmyPanel.candidateIds[idx] >= 0L) {
                ArmyPanel.armyIds3[ArmyPanel.selectedCount] = ArmyPanel.candidateIds[idx];
                ++ArmyPanel.selectedCount;
            }
        }
        ArmyPanel.cityTotal = 0;
        // Sets the arrival time to now with a zero date base, so the expedition info is built from
        // the current elapsed time.
        ArmyPanel.arrivalTime = GameStateMachine.getElapsed();
        ArmyPanel.dateBase = 0L;
        ArmyPanel.lastTick = 99L;
        final long armyId;
        ArmyPanel.flags = (short)ItemStore.getLevel(armyId = ItemStore.allIds()[0]);
        ArmyPanel.codeShort = (short)ItemStore.getSize(armyId);
        ArmyPanel.state2 = 0;
        // Layout has to come before `buildInfoText` and before the menu item lookups below, which
        // read positions from that layout.
        ArmyPanel.layoutExpedition();
        ArmyPanel.buildInfoText();
        final String expedMenu = "expedinfo";
        final String expedAction = "exped_sure";
        TutorialGuide.rect[0] = (short)MenuManager.getItemX(expedMenu, expedAction);
        TutorialGuide.rect[1] = (short)MenuManager.getItemY(expedMenu, expedAction);
        TutorialGuide.rect[2] = (short)CommandQueue.getCooldown(expedAction);
        TutorialGuide.rect[3] = (short)CommandQueue.getDuration(expedAction);
    }

    /**
     * Returns to the idle battle step, where the battle runs and only the triggers can raise a new
     * message.
     */
    private static void startBattleGuide() {
        TutorialGuide.mode = 1;
        TutorialGuide.step = 1;
    }

    /**
     * Sets `text`, splits it into pages that fit four lines at the wrap width, and restarts the
     * typewriter at page 0.
     */
    private static void setText(final String newText) {
        TutorialGuide.text = newText;
        // Uses the same two portraits as `drawDialog`, so the wrap width matches the space left
        // beside the drawn icons.
        final short[] textIds = { TutorialGuide.fingerId, 7945 };
        final int gap = GameScreen2.getTileX(7926, 0);
        // Four lines of font height plus 3 pixels each; taller text is split.
        final int maxTextHeight = 4 * (UiDraw.getFontHeight() + 3);
        // Screen width less both portraits, the bar edge width and 20 pixels, clamped to the range
        // [150, `maxTextWidth`]. On a 480-wide screen with 100-pixel portraits and a 20-pixel edge
        // this gives 240, unless `maxTextWidth` is smaller.
        int wrapWidth = GameScreen.screenWidth - GameScreen2.getTileX(textIds[0], 0) - GameScreen2.getTileX(textIds[1], 0) - gap - 20;
        if (wrapWidth > TutorialGuide.maxTextWidth) {
            wrapWidth = TutorialGuide.maxTextWidth;
        }
        else if (wrapWidth < 150) {
            wrapWidth = 150;
        }
        // Break candidates: full-width comma, full stop, question mark and exclamation mark.
        final String[] punctuation = { "\uff0c", "\u3002", "\uff1f", "\uff01" };
        // Text that fits in four lines stays as a single page.
        if (TipPanel.measureText(TutorialGuide.text, wrapWidth) > maxTextHeight) {
            int cutIndex = -1;
            // Finds the position just after the last punctuation mark of any kind; `indexOf` with
            // a start of -1 searches from 0.
            for (int p = 0; p < punctuation.length; ++p) {
                int unusedA = 0;
                int lastPos = -1;
                int found;
                while ((found = TutorialGuide.text.indexOf(punctuation[p], lastPos)) >= 0) {
                    lastPos = found + 1;
                }
                if (lastPos > cutIndex) {
                    cutIndex = lastPos;
                }
            }
            String head;
            // While the head up to `cutIndex` is still too tall, steps back to the nearest earlier
            // mark. Each round yields a smaller cut, because only marks before `cutIndex`-1 count,
            // so the loop ends.
            while (cutIndex >= 0 && TipPanel.measureText(head = TutorialGuide.text.substring(0, cutIndex), wrapWidth) > maxTextHeight) {
                int bestCut = -1;
                for (int q = 0; q < punctuation.length; ++q) {
                    int unusedB = 0;
                    int pos = -1;
                    int found2;
                    while ((found2 = TutorialGuide.text.indexOf(punctuation[q], pos)) >= 0 && found2 < cutIndex - 1) {
                        pos = found2 + 1;
                    }
                    if (pos > bestCut) {
                        bestCut = pos;
                    }
                }
                // With no earlier mark, the current cut is kept even if the head stays too tall.
                if (bestCut < 0) {
                    break;
                }
                cutIndex = bestCut;
            }
            // When no mark exists (`cutIndex` -1), the whole text becomes one page. Otherwise a
            // cut at 41 in a 60-character text gives head 0..40 plus "..." and a tail of 19
            // characters.
            TutorialGuide.pages = cutIndex < 0 ? new String[] { TutorialGuide.text } : new String[] { String.valueOf(TutorialGuide.text.substring(0, cutIndex)) + "...", TutorialGuide.text.substring(cutIndex) };
        }
        else {
            TutorialGuide.pages = new String[] { TutorialGuide.text };
        }
        // Resetting `lastTick` to -1 lets the first character tick run as soon as elapsed time
        // reaches 29 ms.
        TutorialGuide.pageIndex = 0;
        TutorialGuide.typing = true;
        TutorialGuide.lastTick = -1L;
        TutorialGuide.tickCount = 0;
        TutorialGuide.visibleChars = 0;
    }

    /**
     * Runs the typewriter for the current page: one character every third 30 ms tick, so at least
     * 90 ms per character, with taps skipping ahead. It does nothing once `typing` is false.
     */
    private static void advanceText() {
        if (TutorialGuide.typing) {
            // A tap fills or turns the page at once; without one, time-based reveal continues.
            if (WindowRegistry.fillRectSolid(1, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                // a page index encoded as -index - 100 marks a fully shown page waiting for a tap
                if (TutorialGuide.pageIndex <= -100) {
                    // A waiting page decodes to its index and moves to the next page: -100 becomes
                    // page 1, with counters reset.
                    TutorialGuide.pageIndex = (byte)(-(int)TutorialGuide.pageIndex - 100 + 1);
                    TutorialGuide.tickCount = 0;
                    TutorialGuide.visibleChars = 0;
                    TutorialGuide.lastTick = 0L;
                }
                else if (TutorialGuide.pageIndex == TutorialGuide.pages.length - 1) {
                    TutorialGuide.typing = false;
                    TutorialGuide.visibleChars = TutorialGuide.pages[TutorialGuide.pageIndex].length();
                }
                else {
                    TutorialGuide.visibleChars = TutorialGuide.pages[TutorialGuide.pageIndex].length();
                    TutorialGuide.pageIndex = (byte)(-(int)TutorialGuide.pageIndex - 100);
                    TutorialGuide.tickCount = 0;
                    TutorialGuide.lastTick = 0L;
                }
                WindowRegistry.clearInput();
            }
            else if (GameStateMachine.getElapsed() - TutorialGuide.lastTick >= 30L && TutorialGuide.pageIndex >= 0) {
                TutorialGuide.lastTick = GameStateMachine.getElapsed();
                if (++TutorialGuide.tickCount == 3) {
                    TutorialGuide.tickCount = 0;
                    ++TutorialGuide.visibleChars;
                    // At the end of a page, the last page ends typing and any earlier page
                    // switches to waiting for a tap.
                    if (TutorialGuide.pages[TutorialGuide.pageIndex].length() == TutorialGuide.visibleChars) {
                        if (TutorialGuide.pageIndex == TutorialGuide.pages.length - 1) {
                            TutorialGuide.typing = false;
                        }
                        else {
                            TutorialGuide.pageIndex = (byte)(-(int)TutorialGuide.pageIndex - 100);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the bottom dialogue bar with the tiled middle, mirrored end caps, the current page
     * text, the speaking portrait on `side` (0 left, 1 right), its arrow badge and the tap
     * indicator.
     */
    private static void drawDialog(final int side, final boolean clear) {
        if (clear) {
            UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        // Index 0 is the rank-based portrait and index 1 the fixed one; `side` indexes both this
        // array and `arrowIds`.
        final short[] iconIds = { TutorialGuide.fingerId, 7945 };
        final short[] arrowIds = { 7930, 7929 };
        final int barH = GameScreen2.getTileY(7926, 0);
        final int edgeW = GameScreen2.getTileX(7926, 0);
        final int barRowH = GameScreen2.getTileY(7926, 0);
        final int innerW = GameScreen.screenWidth - edgeW * 2;
        // Saves the current clip so the tiling below can be confined to the bar's middle and then
        // restored.
        final int[] clip = UiDraw.getClip();
        UiDraw.setClip(GameScreen2.getTileX(7926, 0), GameScreen.screenHeight - barRowH, innerW, barRowH);
        final int tileW = GameScreen2.getTileX(7927, 0);
        // Rounds up so the last partial tile fills the gap: with `innerW` 300 and tile width 64
        // this draws 5 tiles, and the clip trims the overflow.
        final int tileCount = innerW / tileW + ((innerW % tileW > 0) ? 1 : 0);
        for (int t = 0; t < tileCount; ++t) {
            GameScreen2.drawImage(7927, edgeW + t * tileW, GameScreen.screenHeight - barRowH, 0);
        }
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        GameScreen2.drawImage(7926, 0, GameScreen.screenHeight - barRowH, 0);
        // Flag 2 on the right cap, where the left cap uses 0, so the two caps can differ in how
        // they are drawn.
        GameScreen2.drawImage(7926, GameScreen.screenWidth - edgeW, GameScreen.screenHeight - barRowH, 2);
        // Decodes a waiting page index back to its page before taking the visible prefix.
        final String lineText = TutorialGuide.pages[TutorialGuide.pageIndex >= 0 ? TutorialGuide.pageIndex : (-(int)TutorialGuide.pageIndex - 100)].substring(0, TutorialGuide.visibleChars);
        // Text width follows the same formula as in `setText` but with a floor of 220. It is
        // centered unless it had to be widened to 220; a widened area sits beside the speaking
        // portrait.
        int textAvail = GameScreen.screenWidth - GameScreen2.getTileX(iconIds[0], 0) - GameScreen2.getTileX(iconIds[1], 0) - edgeW - 20;
        int textX = (GameScreen.screenWidth - textAvail) / 2;
        if (textAvail > TutorialGuide.maxTextWidth) {
            textAvail = TutorialGuide.maxTextWidth;
            textX = (GameScreen.screenWidth - textAvail) / 2;
        }
        else if (textAvail < 220) {
            textAvail = 220;
            if (side == 0) {
                textX = edgeW / 2 + GameScreen2.getTileX(iconIds[0], 0) + 10;
            }
            else {
                textX = GameScreen.screenWidth - GameScreen2.getTileX(iconIds[1], 0) - edgeW / 2 - 10 - 220;
            }
        }
        else {
            textX = (GameScreen.screenWidth - textAvail) / 2;
        }
        // The text box is four lines tall and vertically centered in the bar.
        final int lineHeight = 4 * (UiDraw.getFontHeight() + 3);
        final int textY = GameScreen.screenHeight - barH + (barH - lineHeight) / 2;
        TipPanel.drawShadowedText(lineText, textX, textY, textX, textY, textAvail, lineHeight, 16776960, 0);
        // The portrait sits half an edge width in from its side and flush with the bottom of the
        // screen.
        final int iconTileX = GameScreen2.getTileX(iconIds[side], 0);
        final int iconTileY = GameScreen2.getTileY(iconIds[side], 0);
        int iconX;
        if (side == 0) {
            iconX = edgeW / 2;
            GameScreen2.drawImage(iconIds[side], iconX, GameScreen.screenHeight - iconTileY, 0);
        }
        else {
            iconX = GameScreen.screenWidth - (iconTileX + edgeW / 2);
            GameScreen2.drawImage(iconIds[side], iconX, GameScreen.screenHeight - iconTileY, 0);
        }
        // The badge 7928 is aligned to the portrait's right edge and centered vertically, and the
        // side's arrow image is centered inside the badge.
        final int arrowX = iconX + (GameScreen2.getTileX(iconIds[side], 0) - GameScreen2.getTileX(7928, 0));
        final int arrowY = GameScreen.screenHeight - iconTileY + (iconTileY - GameScreen2.getTileY(7928, 0)) / 2;
        GameScreen2.drawImage(7928, arrowX, arrowY, 0);
        GameScreen2.drawImage(arrowIds[side], arrowX + (GameScreen2.getTileX(7928, 0) - GameScreen2.getTileX(arrowIds[side], 0)) / 2, arrowY + (GameScreen2.getTileY(7928, 0) - GameScreen2.getTileY(arrowIds[side], 0)) / 2, 0);
        // The tap indicator goes at the right end of the text area; on side 1, if that would
        // overlap the right portrait, it is pulled left of the portrait by its own width, less 10
        // pixels.
        int mouseX = (GameScreen.screenWidth + textAvail) / 2;
        if (mouseX > GameScreen.screenWidth - (iconTileX + edgeW / 2) && side == 1) {
            mouseX = GameScreen.screenWidth - (iconTileX + edgeW / 2) - GameScreen2.getTextWidth("guideMouseName") + 10;
        }
        GameScreen2.setTextMargin("guideMouseName", mouseX, GameScreen.screenHeight - 5);
        GameScreen2.resetText("guideMouseName");
        GameScreen2.alignText("guideMouseName", 0);
    }

    /**
     * Dims everything outside the box (x, y, width, height) with four strips, then places a
     * pointer by `mode`: 1 above the top center, 3 at the left edge, vertically centered. Other
     * values draw no pointer.
     */
    private static void drawHighlight(final int x, final int y, final int width, final int height, final int mode) {
        // Top strip spans the full width above y; the left and right strips cover only the box's
        // rows; the bottom strip spans the full width below the box.
        UiDraw.fillTiled(0, 50, 0, 0, GameScreen.screenWidth, y);
        UiDraw.fillTiled(0, 50, 0, y, x, height);
        UiDraw.fillTiled(0, 50, x + width, y, GameScreen.screenWidth - (x + width), height);
        UiDraw.fillTiled(0, 50, 0, y + height, GameScreen.screenWidth, GameScreen.screenHeight - (y + height));
        if (mode == 1) {
            GameScreen2.setTextMargin("guideFingerName1", x + width / 2, y);
            GameScreen2.resetText("guideFingerName1");
            GameScreen2.alignText("guideFingerName1", 0);
        }
        else if (mode == 3) {
            GameScreen2.setTextMargin("guideFingerName2", x, y + (height - GameScreen2.getTextHeight("guideFingerName2")) / 2);
            GameScreen2.resetText("guideFingerName2");
            GameScreen2.alignText("guideFingerName2", 0);
        }
    }
}
