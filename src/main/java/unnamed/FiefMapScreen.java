/*
 * Runs a scrollable map screen with 23 clickable spots for the current map id. enterMap positions
 * the viewport, creates the spot sprites and the ambient bird, patrol and soldier layers, then
 * switches GameStateMachine to state 9. Each frame, tick sends input to one of three places: an
 * open sub-panel chosen by pendingAction when sceneState is 1, CommandHandler when it is 20, or
 * the map's own menus and handleTouch otherwise. render draws the map, the per-spot badges,
 * progress bars and whichever panel is open. Spots 10-22 show GameStateLoader rows found through
 * findSlotOf, and spots 0-9 show fixed icons. updateAnimations relies on arrays that initLayers
 * creates, so enterMap has to run before the first handleTouch.
 */
package unnamed;

/**
 * All fields and methods are static, so the whole program shares one map screen state, and
 * enterMap resets only part of it.
 */
public final class FiefMapScreen {
    /**
     * -1 means no map has been entered yet. enterMap replaces a negative id with the first loaded
     * id before comparing, so the first call differs from this value and reaches
     * FiefBuildMap.loadFief, unless that fallback id is itself -1.
     */
    public static long currentMapId = -1;

    /**
     * Cleared at the start of enterMap and set at the end of refreshBuildings. render restores and
     * cancels the screen backup only while it is true, so the first frame after entering draws
     * without the backup.
     */
    private static boolean mapLoaded;
    /**
     * 0 is plain map interaction, 1 means a sub-panel selected by pendingAction owns input and
     * drawing, and 20 hands both to CommandHandler. tick and render branch on it in the same
     * order.
     */
    public static byte sceneState = 0;
    /**
     * enterMap clears it. When set, tick returns before BuildingInfoPanel.update, but only on
     * frames where no tip is showing.
     */
    public static boolean paused;
    /**
     * handleTouch resets it every frame and sets it again only while a held key is scrolling or
     * the pointer is dragging. While it is true, tick skips the menus and goes straight to
     * handleTouch, and render leaves ChatPanel undrawn.
     */
    private static boolean panning;
    /**
     * Top-left corner of the visible window, in map pixels. Both being -1 marks an unpositioned
     * view, and enterMap then centers it on spot 10. Every write path clamps it to the range from
     * 0 to the map extent minus the screen size.
     */
    private static short viewX = -1, viewY = -1;
    /**
     * Cursor position at the previous drag sample, or -1 when no drag is in progress. The
     * difference between each new sample and these values scrolls the view.
     */
    private static int touchDownX = -1, touchDownY = -1;
    /**
     * One timer shared by the held-key repeat delay and the drag cancel threshold. -1 means not
     * started. Direction presses, pointer release and the first held frame reset or seed it.
     */
    private static long touchStartTime;
    /**
     * -100 means no pending open. A press on spot s stores -(s+1): spot 3 gives -4, and release
     * turns that back into 3. While it is 3 and the pointer is still lifted on the next frame,
     * handleTouch runs runMenuAction(7). A drag longer than the threshold puts it back to -100, so
     * the release opens nothing.
     */
    private static byte selectedSlot = -100;

    /**
     * Each row is {centerX, centerY, width, height} in map pixels. hitsEllipse uses the first two
     * as the center of the hit shape. Rows 0-9 are fixed spots. Rows 10-22 stand for build slots
     * 0-12, which findSlotOf maps to GameStateLoader rows.
     */
    static final short[][] buildRects = {
        {710, 185, 140, 140}, // slot 0
        {465, 259, 140, 140}, // slot 1
        {614, 294, 140, 140}, // slot 2
        {1005, 269, 140, 140}, // slot 3
        {1001, 459, 140, 140}, // slot 4
        {1215, 458, 140, 140}, // slot 5
        {1060, 560, 140, 140}, // slot 6
        {933, 702, 140, 140}, // slot 7
        {1104, 802, 140, 140}, // slot 8
        {355, 876, 160, 180}, // slot 9
        {825, 396, 200, 200}, // slot 10
        {431, 458, 156, 78}, // slot 11
        {334, 510, 156, 78}, // slot 12
        {240, 557, 156, 78}, // slot 13
        {527, 506, 156, 78}, // slot 14
        {429, 554, 156, 78}, // slot 15
        {335, 603, 156, 78}, // slot 16
        {655, 568, 156, 78}, // slot 17
        {557, 617, 156, 78}, // slot 18
        {463, 667, 156, 78}, // slot 19
        {750, 615, 156, 78}, // slot 20
        {652, 665, 156, 78}, // slot 21
        {559, 713, 156, 78} // slot 22
    };

    /**
     * Icons drawn by render for spots 0-9, indexed by spot number and framed with
     * placeIconCentered.
     */
    private static short[] buildIconIds = {
        6289, 6288, 6286, 6280, 6285, 6284, 6287, 6281, 6282, 6283
    };

    private static short[] extraIconIds = {
        4286, 4284, 4280, 4288, 4278, 4294, 4282, 4290, 4292, 4274
    };

    private static short[][] spawnOffsets = {
        {59, 50}, {51, 52}, {54, 56}, {69, 56}, {56, 42},
        {73, 55}, {79, 46}, {67, 62}, {84, 66}, {37, 115}, {63, 54}
    };

    private static short[][] unitSpriteIds = {
        {7832, 7833, 7834, 7835, 7836}, {4307, 4309, 4311, 4313, 4315},
        {5879, 5880, 5881, 5882, 5883}, {4337, 4339, 4341, 4343, 4345},
        {4327, 4329, 4331, 4333, 4335}, {4317, 4319, 4321, 4323, 4325},
        {4357, 4359, 4361, 4363, 4365}, {4347, 4349, 4351, 4353, 4355}
    };

    private static short[][][] adjacencyTable = {
        {{63, 81}, {109, 110}, {92, 116}, {95, 111}, {114, 118}},
        {{68, 54}, {66, 51}, {69, 50}, {68, 55}, {69, 68}},
        {{70, 55}, {71, 54}, {72, 55}, {69, 55}, {69, 64}},
        {{70, 49}, {69, 48}, {71, 51}, {72, 58}, {71, 72}},
        {{70, 54}, {70, 58}, {72, 67}, {75, 75}, {70, 91}},
        {{70, 68}, {71, 76}, {70, 75}, {74, 74}, {74, 75}},
        {{68, 49}, {68, 68}, {69, 76}, {71, 93}, {73, 100}},
        {{70, 76}, {72, 90}, {70, 87}, {71, 92}, {70, 104}}
    };

    /**
     * Navigation grid for moveSelection, one row per list. Each of the 23 spot indexes appears
     * exactly once, and the last row holds only spot 9, so moving into it always lands on column
     * 0.
     */
    private static byte[][] buildGroups = {
        {0, 3, 5}, {1, 2, 10, 4, 6}, {11, 14, 17, 20, 7, 8},
        {12, 15, 18, 21}, {13, 16, 19, 22}, {9}
    };
    /**
     * Current keyboard or pointer selection, as an index into buildRects. enterMap starts it at
     * 10, and runMenuAction(7) opens whichever spot it names.
     */
    static byte selectedBuild = -1;

    /**
     * updateBuildSprite picks a sprite by finding the row's state value in typeCodes and taking
     * the sprite at the same position. For example, state 8 matches position 7 and gives 5108. A
     * state missing from typeCodes falls back to the first sprite.
     */
    private static short[] typeSpriteIds = {5110, 5105, 5104, 5109, 5107, 5106, 5111, 5108};
    /**
     * Sprites given to labels of spots 0-9 in enterMap, indexed by spot number.
     */
    private static short[] buildSpriteIds = {5116, 5115, 5113, 5117, 5112, 5120, 5114, 5118, 5119, 5139};
    private static byte[] typeCodes = {0, 1, 2, 3, 4, 5, 6, 8};

    /**
     * Spot under the pointer this frame, or -1. It is only set when
     * BuildingInfoPanel.handlePointer accepts the cursor. render raises selectedFlag for it.
     */
    private static short hoverBuild = -1;
    /**
     * The pointer must rest on spots for 500 ms (pressStartTime) before a spot becomes
     * pressedBuild and opens BuildingInfoPanel. After leaving all spots, releaseTime must also run
     * 500 ms before the panel is dropped.
     */
    private static short pressedBuild = -1;
    private static long pressStartTime = -1;
    private static long releaseTime = -1;

    /**
     * Per build slot 0-12 marker, allocated lazily by refreshBuildState and nulled by
     * clearAllBuildStates. -100 means idle and -1 means watching. Every other value it takes (0,
     * 1, 2, 3, 4, 5, 6, 8) indexes stateSpriteIds.
     */
    private static byte[] buildStates;
    /**
     * The slot's row reset value from the previous refreshBuildState call. Comparing it with the
     * current value detects a level change between frames.
     */
    private static byte[] lastBuildLevels;
    /**
     * Label sprite for each buildStates value. The index is the state itself, so 9 entries cover
     * states 0 through 8.
     */
    private static short[] stateSpriteIds = {5124, 5123, 5127, 5128, 5126, 5129, 5125, 5123, 5128};

    /**
     * Selects which of the two bird tracks is active. render also uses it as the bird label's
     * alignment.
     */
    private static byte birdIndex;
    /**
     * Only the first two entries of each row are read: the start point the bird jumps to when its
     * track becomes active.
     */
    private static short[][] birdWaypoints = {{0, 132, 1117, 960}, {1076, 0, 220, 960}};
    private static short[] birdPos;
    /**
     * Per-frame bird movement for each track: track 0 drifts one pixel right and down, track 1 one
     * pixel left and down.
     */
    private static short[][] birdStep = {{1, 1}, {-1, 1}};

    private static String[] patrolNames = {"patrol0", "patrol1"};
    /**
     * Each row is {startX, startY, endX, endY} in map pixels. updateAnimations replaces patrol 1's
     * row with its reverse at every lap, so initLayers rebuilds the whole table on entry.
     */
    private static short[][] patrolPaths = {{233, 717, 748, 428}, {144, 564, 526, 765}};
    /**
     * Frame index shown by each patrol label. Patrol 1 alternates between 1 and 2 as it reverses,
     * while patrol 0 keeps 0.
     */
    private static byte[] patrolPathIndex = {0, 1};
    /**
     * Steps walked along each patrol path. It advances by one at most once every 30 ms and is
     * compared against patrolDurations.
     */
    private static int[] patrolProgress;
    /**
     * Steps per lap. 2000 steps at 30 ms each is at least 60 seconds for patrol 0, and 1500 steps
     * is at least 45 seconds for patrol 1.
     */
    private static int[] patrolDurations = {2000, 1500};
    /**
     * Time of the last patrol step, despite the bird in its name. Bird movement itself is per
     * frame.
     */
    private static long lastBirdMoveTime;

    /**
     * Plain soldiers at fixed map positions. updateAnimations links at most 0, 2, 4 or 6 of them,
     * depending on the troop tier.
     */
    private static String[] soldierNames = {"SOLDIER0", "SOLDIER1", "SOLDIER2", "SOLDIER3", "SOLDIER4", "SOLDIER5"};
    private static short[][] soldierPos = {{640, 794}, {693, 824}, {663, 846}, {612, 821}, {757, 857}, {723, 870}};
    /**
     * Sixteen soldiers laid out by initLayers as a 4-by-4 slanted grid around soldierLPos. The
     * tier decides how many are linked.
     */
    private static String[] soldierLNames = {
        "SOLDIERL0", "SOLDIERL1", "SOLDIERL2", "SOLDIERL3",
        "SOLDIERL4", "SOLDIERL5", "SOLDIERL6", "SOLDIERL7",
        "SOLDIERL8", "SOLDIERL9", "SOLDIERL10", "SOLDIERL11",
        "SOLDIERL12", "SOLDIERL13", "SOLDIERL14", "SOLDIERL15"
    };
    private static short[] soldierLPos = {762, 737};
    /**
     * Second sixteen-soldier grid, laid out the same way around soldierRPos.
     */
    private static String[] soldierRNames = {
        "SOLDIERR0", "SOLDIERR1", "SOLDIERR2", "SOLDIERR3",
        "SOLDIERR4", "SOLDIERR5", "SOLDIERR6", "SOLDIERR7",
        "SOLDIERR8", "SOLDIERR9", "SOLDIERR10", "SOLDIERR11",
        "SOLDIERR12", "SOLDIERR13", "SOLDIERR14", "SOLDIERR15"
    };
    private static short[] soldierRPos = {843, 779};
    /**
     * Five soldiers at the fixed positions in soldierHPos. They never play the periodic flash that
     * the two grids get.
     */
    private static String[] soldierHNames = {"SOLDIERH0", "SOLDIERH1", "SOLDIERH2", "SOLDIERH3", "SOLDIERH4"};
    private static short[][] soldierHPos = {{861, 754}, {837, 739}, {882, 762}, {807, 729}, {910, 779}};
    /**
     * Start of the current 10-second period. At its end, updateAnimations switches the two soldier
     * grids to frame 1.
     */
    private static long lastSoldierFlashTime;

    /**
     * Set by every runMenuAction call and cleared again for the in-scene overlays 6, 11, 12 and
     * 13. While it is set in sceneState 1, render may fill a tiled backdrop behind the panel.
     */
    private static boolean actionActive = false;
    /**
     * Sub-panel code that tick and render dispatch on while sceneState is 1. Codes 1, 2, 5, 6, 8,
     * 9, 10, 11, 12 and 13 are checked.
     */
    public static byte pendingAction = 0;

    public static long getCurrentMapId() {
        return currentMapId;
    }

    /**
     * Resolves the map id and, only when it changed, reloads the fief and discards the old view.
     * It then clamps the view, rebuilds spot labels and ambient layers, enters state 9 and sets up
     * music, chat and the tutorial.
     */
    public static void enterMap(long mapId) {
        mapLoaded = false;
        // A negative id, or one GameStateLoader does not know, falls back to the first loaded id.
        if (mapId < 0 || GameStateLoader.indexOfId(mapId) < 0) {
            mapId = GameStateLoader.getIdAt(0);
        }
        // Reloading and resetting the view happen only on a real map change. Re-entering the same
        // map keeps the previous scroll position.
        if (mapId != currentMapId) {
            long previous = mapId;
            currentMapId = mapId;
            FiefBuildMap.loadFief(mapId);
            viewX = -1;
            viewY = -1;
        }
        FiefScreen.setSessionTime(currentMapId);
        // Centers spot 10 on screen. With an 800-pixel-wide screen, viewX = 825 - 400 = 425,
        // before clamping below.
        if (viewX == -1 && viewY == -1) {
            viewX = (short) (buildRects[10][0] - GameScreen.screenWidth / 2);
            viewY = (short) (buildRects[10][1] - GameScreen.screenHeight / 2);
        }
        selectedBuild = 10;
        // The map animation must exist before the clamp, because the map's width and height are
        // read back from it through getAnimationIndex and getAnimationLength.
        GameScreen2.addAnimation("newfiefmap", 5150, viewX, viewY);
        if (viewX + GameScreen.screenWidth > GameScreen2.getAnimationIndex("newfiefmap")) {
            viewX = (short) (GameScreen2.getAnimationIndex("newfiefmap") - GameScreen.screenWidth);
        } else if (viewX < 0) {
            viewX = 0;
        }
        if (viewY + GameScreen.screenHeight > GameScreen2.getAnimationLength("newfiefmap")) {
            viewY = (short) (GameScreen2.getAnimationLength("newfiefmap") - GameScreen.screenHeight);
        } else if (viewY < 0) {
            viewY = 0;
        }
        GameScreen2.setAnimationX("newfiefmap", viewX);
        GameScreen2.setAnimationY("newfiefmap", viewY);
        GameScreen2.playAnimation("newfiefmap");
        // Passes false to removeText for all 23 spot labels. Through clearAllBuildStates it also
        // drops every slot marker, so refreshBuildState starts again from idle.
        setBuildLabelsVisible(false);
        // Spots 10-22 get a label only if their GameStateLoader row has a non-negative time. Spots
        // 0-9 always get one, placed in view space and shown at frame 0.
        for (int buildIndex = 0; buildIndex < 23; buildIndex++) {
            if (buildIndex >= 10) {
                int fiefIndex = GameStateLoader.indexOfId(currentMapId);
                // Spot index minus 10 is the build slot, and findSlotOf turns it into the row
                // index that every row getter expects.
                int slot = GameStateLoader.findSlotOf(fiefIndex, buildIndex - 10);
                String name = "newfief_build" + buildIndex;
                if (GameStateLoader.getRowTime(fiefIndex, slot) >= 0L) {
                    updateBuildSprite(name, fiefIndex, slot,
                            (int) (buildRects[buildIndex][0] - viewX),
                            (int) (buildRects[buildIndex][1] - viewY));
                }
            } else if (buildIndex < 10) {
                String name = "newfief_build" + buildIndex;
                short iconId = buildSpriteIds[buildIndex];
                GameScreen2.addTextItem(name, iconId,
                        (int) (buildRects[buildIndex][0] - viewX),
                        (int) (buildRects[buildIndex][1] - viewY), true);
                GameScreen2.scrollText(name, 0, -1);
                GameScreen2.setTextTarget(name, iconId);
            }
        }
        // Must follow the view clamp, because the bird starts at a view-space position computed
        // from viewX and viewY.
        initLayers();
        CityMap.loadTitleSprites();
        sceneState = 0;
        // Records 9 as both previous and current state. render later compares the current state
        // with 9 when deciding on a panel backdrop.
        GameStateMachine.setPrevState(9);
        GameStateMachine.setState(9);
        GameScreen.setEnabled(true);
        GameScreen.saveScreenBackup(true);
        // A track whose name does not start with "map" is swapped for map music. With no track at
        // all, map1.mp3 is set after setting volume. A track already named map... keeps playing.
        if (MusicPlayer.getTrackName() != null
                && !MusicPlayer.getTrackName().startsWith("map")) {
            MusicPlayer.playMapMusic();
        } else if (MusicPlayer.getTrackName() == null) {
            MusicPlayer.setVolume(0, 100);
            MusicPlayer.setTrack(0, 1, "map1.mp3", 0);
        }
        CityMap.initOnlineBag();
        // the chat line shown over the map
        ChatPanel.open();
        paused = false;

        // The tutorial starts only from its not-yet-started stage of -100, and never for the one
        // mother id excluded here.
        if (TutorialGuide.stage == -100
                && !AppConfig.getMotherId().equals("YueNan")) {
            TutorialGuide.start();
        }
    }

    /**
     * Runs one logic frame. A showing tip takes priority over everything else. Otherwise the
     * current sceneState decides who handles input. BuildingInfoPanel.update runs last unless
     * paused returned early.
     */
    public static void tick() {
        // While a tip is up, the map and panels get no input. Any non-negative tip result hides
        // it.
        if (TipPanel.isTipShowing()) {
            int tipResult;
            if ((tipResult = TipPanel.checkTipResult()) >= 0) {
                TipPanel.setTipVisible(false);
            }
        } else {
            GameScreen2.refreshLayers();
            if (sceneState == 1) {
                // In sceneState 1 each panel's update result decides whether to stay open. A
                // return of 0 closes it back to the map, and other listed values trigger a
                // follow-up.
                if (pendingAction == 1) {
                    int choice;
                    // A result of 1 closes the army panel and opens state 12 on tab 2, the same
                    // route runMenuAction(7) takes for spot 3.
                    if ((choice = ArmyPanel.tick()) == 0) {
                        sceneState = 0;
                    } else if (choice == 1) {
                        sceneState = 0;
                        GameStateMachine.setPrevState(GameStateMachine.getState());
                        FiefScreen.resetSession();
                        FiefScreen.setSessionTime(currentMapId);
                        GameStateMachine.setState(12);
                        FiefScreen.selectTab(2);
                    }
                } else if (pendingAction == 2) {
                    int option;
                    // A result of 1 switches maps. A selected row beyond the active id list falls
                    // back to the first id. Choosing the current map does nothing, and any other
                    // map is handed to ResourceLoader.start(0) as the pending id.
                    if ((option = FiefScreen.processInput()) == 0) {
                        sceneState = 0;
                    } else if (option == 1) {
                        sceneState = 0;
                        int selectedIndex = FiefScreen.getSelectedRow();
                        long targetId = GameStateLoader.getIdAt(0);
                        if (selectedIndex < GameStateLoader.activeIds().length) {
                            targetId = GameStateLoader.getIdAt(selectedIndex);
                        }
                        if (targetId != currentMapId) {
                            ResourceLoader.setPendingId(targetId);
                            ResourceLoader.start(0);
                        }
                    }
                } else if (pendingAction == 9) {
                    if (CityInfoPanel.update() == 0) {
                        sceneState = 0;
                    }
                } else if (pendingAction == 10) {
                    // The recruit panel closes when its frame returns 0 or a refresh flag is
                    // consumed. If pendingAction2 is set, the panel is rebuilt and the old
                    // selection is restored, clamped to the new item count. A previous selection
                    // of 5 in a 3-item list selects 3.
                    if (GeneralPanel.runRecruitFrame() == 0
                            || GeneralPanel.consumeRefreshFlag()) {
                        sceneState = 0;
                        if (GeneralPanel.pendingAction2 != 0) {
                            WindowRegistry.clearInput();
                            int count = ListManager.getSelected(GeneralPanel.tabName);
                            GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                            GeneralPanel.selectedIndex = count;
                            if (ListManager.getItemCount(GeneralPanel.tabName) < count) {
                                ListManager.selectItem(GeneralPanel.tabName,
                                        ListManager.getItemCount(GeneralPanel.tabName));
                            } else {
                                ListManager.selectItem(GeneralPanel.tabName, count);
                            }
                        }
                    }
                } else if (pendingAction != 5) {
                    if (pendingAction == 6) {
                        if (CityMap.handleCityCommands() == -1) {
                            sceneState = 0;
                        }
                    } else if (pendingAction == 8) {
                        if (FiefScreen.updateBuildPanel() == 0) {
                            sceneState = 0;
                        }
                    } else if (pendingAction == 12) {
                        // The result of updateDetail is not checked, so this method never leaves
                        // sceneState 1 for action 12.
                        AchieveTaskScreen.updateDetail();
                    } else if (pendingAction == 11) {
                        if (FiefBuildMap.handleMenu() == -1) {
                            sceneState = 0;
                        }
                    } else if (pendingAction == 13
                            && CityMap.handleSettingsSelect() == 4) {
                        sceneState = 0;
                    }
                }
            } else if (sceneState == 20) {
                if (CommandHandler.update() == -1) {
                    sceneState = 0;
                }
            } else {
                // sceneState 0. While a scroll or drag is active, menus are skipped and the frame
                // goes straight to handleTouch, so the drag is not interrupted.
                FiefBuildMap.refreshFlags();
                if (!panning) {
                    // Map input runs only when ChatPanel.update returns 0. Otherwise the frame
                    // does no map handling.
                    if (ChatPanel.update() == 0) {
                        int status;
                        // tickOnlineBag is called only while the online timer runs. Because of the
                        // short-circuit, it does not run at all when getTimeLeft is -1.
                        if (AchieveTaskScreen.getTimeLeft() != -1L
                                && (status = CityMap.tickOnlineBag()) == 1) {
                            AchieveTaskScreen.setReturnTo((byte) 4);
                            AchieveTaskScreen.requestTaskList();
                            TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_联网获取信息", null));
                        }
                        // A menu click result of 1 ends map handling for this frame. Any other
                        // result lets the menu bar, buttons and the map itself process input.
                        if (CityMap.checkMenuClick() != 1) {
                            CityMap.handleMenuSelection();
                            CityMap.toggleMusicButton();
                            if (FiefBuildMap.handleMenu() >= 0) {
                                runMenuAction(11);
                            }
                            CityMap.updateMenuBar(1);
                            CityMap.updateTaskPanel();
                            int stage;
                            // Navigation buttons report 100 plus their index. Subtracting 100 maps
                            // 0 through 4 to actions 1 through 5, so 102 runs action 3.
                            if ((stage = CityMap.handleNavigationButtons()) >= 100) {
                                stage -= 100;
                                if (stage == 0) {
                                    runMenuAction(1);
                                } else if (stage == 1) {
                                    runMenuAction(2);
                                } else if (stage == 2) {
                                    runMenuAction(3);
                                } else if (stage == 3) {
                                    runMenuAction(4);
                                } else if (stage == 4) {
                                    runMenuAction(5);
                                }
                            }
                            // Layout rectangles: [0..3] are x, y, width and height of the first
                            // button, and [4] is the second button's x, sharing y and size. Key
                            // 131072 or a hit on the first runs action 6. Key 262144 or a hit on
                            // the second starts loader mode 2. Anything else reaches handleTouch.
                            int[] rects = CityMap.getLayoutRects();
                            if (!WindowRegistry.isKeyPressed(131072)
                                    && !WindowRegistry.fillRect(1, rects[0],
                                            rects[1], rects[2], rects[3])) {
                                if (!WindowRegistry.isKeyPressed(262144)
                                        && !WindowRegistry.fillRect(1, rects[4], rects[1],
                                                rects[2], rects[3])) {
                                    handleTouch();
                                } else {
                                    ResourceLoader.start(2);
                                    showSoldierLabels();
                                    WindowRegistry.clearInput();
                                }
                            } else {
                                runMenuAction(6);
                            }
                        }
                    }
                } else {
                    handleTouch();
                }
            }
            // Paused frames skip BuildingInfoPanel.update, but only when no tip is showing.
            if (paused) {
                return;
            }
        }
        BuildingInfoPanel.update();
    }

    /**
     * Draws one frame: the map, a badge or icon for each spot, slot progress bars, the bird, the
     * HUD, any open overlay, BuildingInfoPanel and, last, a tip over a full-screen box.
     */
    public static void render() {
        if (mapLoaded) {
            GameScreen.restoreScreenBackup();
        }
        GameScreen2.renderAnimation("newfiefmap");
        GameScreen2.drawAnimation("newfiefmap", GameScreen.screenWidth, GameScreen.screenHeight);
        for (int buildIndex = 0; buildIndex < 23; buildIndex++) {
            String buildName = "newfief_build" + buildIndex;
            short[] center = toViewSpace(buildRects[buildIndex]);
            int selectedFlag = 0;
            // selectedFlag only feeds the branch for rows without a state.
            if (hoverBuild == buildIndex) {
                selectedFlag = 1;
            }
            if (buildIndex >= 10) {
                int slotIndex = buildIndex - 10;
                int fiefIndex = GameStateLoader.indexOfId(currentMapId);
                int slot = GameStateLoader.findSlotOf(fiefIndex, slotIndex);
                byte state;
                // A row with a non-negative state gets a two-tile badge above the spot. Tile 466
                // frames the unit-group icon, and tile 467 carries the level number centered
                // inside it.
                if ((state = GameStateLoader.getRowState(fiefIndex, slot)) >= 0) {
                    byte rowReset = GameStateLoader.getRowReset(fiefIndex, slot);
                    int width466 = GameScreen2.getTileX(466, 0);
                    int width467 = GameScreen2.getTileX(467, 0);
                    // The two tiles are centered together on the spot. The badge top sits two
                    // thirds of the spot's height above its center, plus 20 pixels: a height of 78
                    // gives 52 + 20 = 72 pixels above.
                    int total = width466 + width467;
                    placeIconCentered(GameStateLoader.getUnitGroup(state),
                            center[0] - total / 2 + width467 - 5,
                            center[1] - (buildRects[buildIndex][3] << 1) / 3 - 21);
                    int left = center[0] - total / 2;
                    int top = center[1] - (buildRects[buildIndex][3] << 1) / 3 - 20;
                    byte level = rowReset;
                    int drawY = top;
                    int drawX = left;
                    GameScreen2.drawImage(467, drawX, drawY, 0);
                    int digitHeight = TipPanel.getDigitHeight(6);
                    int numberWidth = TipPanel.measureNumber(6, level);
                    int w467 = GameScreen2.getTileX(467, 0);
                    int h467 = GameScreen2.getTileY(467, 0);
                    TipPanel.drawNumber(6, level, -1,
                            drawX + (w467 - numberWidth) / 2,
                            drawY + (h467 - digitHeight) / 2, true);
                } else if (selectedFlag != 0) {
                    GameScreen2.getTileX(6766, 0);
                    GameScreen2.getTileY(6766, 0);
                }
                int buildSlot = slotIndex;
                String stateName;
                // The slot's state label is moved to its current view position every frame,
                // because the view can scroll.
                GameScreen2.setTextMargin(
                        (stateName = "newfief_buildstate" + buildSlot),
                        toViewSpace(buildRects[buildSlot + 10])[0],
                        toViewSpace(buildRects[buildSlot + 10])[1]);
                GameScreen2.resetText(stateName);
                GameScreen2.alignText(stateName, 0);
                // Slots in states 0, 2 or 6 show a progress bar and timer. The maximum comes from
                // getUnitEffect7 for the next level, or the current level in stage 3. The bar
                // counts down in stage 2 and up otherwise.
                if (buildStates != null
                        && (buildStates[buildSlot] == 0
                            || buildStates[buildSlot] == 2
                            || buildStates[buildSlot] == 6)) {
                    int fiefIdx2 = GameStateLoader.indexOfId(currentMapId);
                    int slot2 = GameStateLoader.findSlotOf(fiefIdx2, buildSlot);
                    byte stateNow = GameStateLoader.getRowState(fiefIdx2, slot2);
                    byte resetNow = GameStateLoader.getRowReset(fiefIdx2, slot2);
                    int stage = GameStateLoader.getRowStage(fiefIdx2, slot2);
                    int maxValue = GameStateLoader.getUnitEffect7(stateNow,
                            resetNow + (stage == 3 ? 0 : 1));
                    int secondsLeft;
                    // getRowCount is in milliseconds. secondsLeft keeps the raw value for the
                    // timer, while shown may be capped for the bar.
                    int shown = secondsLeft = GameStateLoader.getRowCount(fiefIdx2, slot2) / 1000;
                    // Stage 3 halves the maximum and caps shown at it. For example, a maximum of
                    // 600 becomes 300, and a count of 150 000 ms fills 150 * 100 / 300 = 50
                    // percent. In stage 2 the same count with maximum 600 gives (600 - 150) * 100
                    // / 600 = 75.
                    if (stage == 3) {
                        maxValue /= 2;
                        if (shown >= maxValue) {
                            shown = maxValue;
                        }
                    }
                    short[] ss1;
                    TipPanel.drawProgressBar(
                            (ss1 = toViewSpace(buildRects[buildSlot + 10]))[0] - 40,
                            ss1[1] - 100,
                            80,
                            (stage == 2 ? maxValue - shown : shown) * 100 / maxValue,
                            3);
                    // Eight digit units make the timer's width. Subtracting half of it roughly
                    // centers the timer on the spot, 4 pixels below the bar.
                    int digitUnit = TipPanel.getDigitUnit(6) << 3;
                    TipPanel.drawTimer((long) secondsLeft, 6,
                            ss1[0] - digitUnit / 2,
                            ss1[1] - 100 + 4);
                }
                // When the slot's state label reports state 1, the slot goes back to idle and its
                // label is removed. refreshBuildState can then start watching it again.
                if (GameScreen2.getTextState(stateName) == 1) {
                    clearBuildState(buildSlot);
                }
            } else {
                // Spots 0-9 get only the framed icon, centered horizontally on the spot and raised
                // by half its height.
                placeIconCentered(buildIconIds[buildIndex],
                        center[0] - GameScreen2.getTileX(466, 0) / 2,
                        center[1] - buildRects[buildIndex][3] / 2);
            }
        }
        GameScreen2.alignText("newfiefbird", birdIndex);

        // The HUD is drawn unless ChatPanel reports status 1. FiefBuildMap's menu is drawn here,
        // which is why overlay 11 needs no drawing of its own below.
        if (ChatPanel.getStatus() != 1) {
            CityMap.drawMenuBar(1);
            CityMap.drawTopBar();
            CityMap.drawStatusBar();
            CityMap.drawMenuButtons();
            FiefBuildMap.drawMenu();
            CityMap.drawMusicButton();
            CityMap.drawMenuEntries(2998, 3001, true);
            CityMap.drawTaskPanel();
            if (AchieveTaskScreen.getTimeLeft() != -1L) {
                CityMap.drawOnlineTimer();
            }
        }
        // Chat is hidden while panning and while the tutorial is at stage 0.
        if (TutorialGuide.stage != 0 && !panning) {
            ChatPanel.draw();
        }

        if (sceneState == 1) {
            if (actionActive) {
                // The tiled backdrop is drawn only when runMenuAction left actionActive set, and
                // either the layout type is 0 or the game has left state 9.
                if (GameScreen.getLayoutType() == 0 || GameStateMachine.getState() != 9) {
                    UiDraw.fillTiled(GameScreen.paletteGroups[2][0],
                            GameScreen.paletteGroups[2][1], 0, 0,
                            GameScreen.screenWidth, GameScreen.screenHeight);
                }
            }
            if (pendingAction == 1) {
                ArmyPanel.drawScreen();
            } else if (pendingAction == 2) {
                FiefScreen.draw2();
            } else if (pendingAction == 9) {
                CityInfoPanel.drawEquipmentList();
            } else if (pendingAction == 10) {
                GeneralPanel.drawGeneralPanel();
            } else if (pendingAction != 5) {
                if (pendingAction == 6) {
                    CityMap.drawCityInfo();
                } else if (pendingAction == 8) {
                    FiefScreen.drawBuildPanel2();
                } else if (pendingAction != 11) {
                    if (pendingAction == 12) {
                        AchieveTaskScreen.drawDetail();
                    } else if (pendingAction == 13) {
                        CityMap.drawSettingsMenu();
                    }
                }
            }
        } else if (sceneState == 20) {
            CommandHandler.draw();
        }
        BuildingInfoPanel.draw();
        if (mapLoaded) {
            GameScreen.cancelBackup();
        }
        // The tip is drawn last, over a full-screen box, so it covers every overlay.
        if (TipPanel.isTipShowing()) {
            GameScreen.drawBox(0, 30, 0, 0,
                    ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            TipPanel.setTipPending(false);
            TipPanel.drawTip();
        }
    }

    /**
     * Passes true to removeText for every spot label and every grid and fixed soldier. Through
     * setBuildLabelsVisible it also clears all slot state labels. Plain soldiers, patrols and the
     * bird are left alone.
     */
    public static void showSoldierLabels() {
        setBuildLabelsVisible(true);
        for (int i = 0; i < soldierLNames.length; i++) {
            GameScreen2.removeText(soldierLNames[i], true);
        }
        for (int i = 0; i < soldierRNames.length; i++) {
            GameScreen2.removeText(soldierRNames[i], true);
        }
        for (int i = 0; i < soldierHNames.length; i++) {
            GameScreen2.removeText(soldierHNames[i], true);
        }
    }

    /**
     * Handles one frame of map input: held keys scroll, pressed keys move the selection, and the
     * pointer drags, selects, hovers or opens spots. It then clamps the view and updates buildings
     * and ambient layers inside the map animation.
     */
    private static void handleTouch() {
        long now = GameStateMachine.getElapsed();
        panning = false;
        // A held direction key waits more than 100 ms from its first frame, then scrolls 20 pixels
        // per frame: key 4 left, 8 right, 1 up and 2 down. Only one key counts per frame, in that
        // order.
        if (WindowRegistry.isKeyHeld(4)) {
            if (touchStartTime == -1) {
                touchStartTime = now;
            } else if (now - touchStartTime > 100) {
                viewX -= 20;
                panning = true;
            }
        } else if (WindowRegistry.isKeyHeld(8)) {
            if (touchStartTime == -1) {
                touchStartTime = now;
            } else if (now - touchStartTime > 100) {
                viewX += 20;
                panning = true;
            }
        } else if (WindowRegistry.isKeyHeld(1)) {
            if (touchStartTime == -1) {
                touchStartTime = now;
            } else if (now - touchStartTime > 100) {
                viewY -= 20;
                panning = true;
            }
        } else if (WindowRegistry.isKeyHeld(2)) {
            if (touchStartTime == -1) {
                touchStartTime = now;
            } else if (now - touchStartTime > 100) {
                viewY += 20;
                panning = true;
            }
        } else if (WindowRegistry.isKeyPressed(4)) {
            touchStartTime = -1L;
            moveSelection(0, -1);
        } else if (WindowRegistry.isKeyPressed(8)) {
            touchStartTime = -1L;
            moveSelection(0, 1);
        } else if (WindowRegistry.isKeyPressed(1)) {
            touchStartTime = -1L;
            moveSelection(-1, 0);
        } else if (WindowRegistry.isKeyPressed(2)) {
            touchStartTime = -1L;
            moveSelection(1, 0);
        } else if (WindowRegistry.isKeyPressed(65536)) {
            runMenuAction(7);
        } else {
            // Cursor coordinates of -1 mean there is no pointer sample this frame.
            int cursorX = WindowRegistry.getCursorX();
            int cursorY = WindowRegistry.getCursorY();
            // A full-screen check with mode 8 stands for the pointer being down. The first sample
            // records the cursor and marks the first spot hit, in array order, as pending with
            // -(slot+1).
            if (WindowRegistry.fillRect(8, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
                panning = true;
                if (touchDownX == -1 && touchDownY == -1) {
                    touchDownX = cursorX;
                    touchDownY = cursorY;
                    int slot = 0;
                    while (true) {
                        if (slot >= buildRects.length) {
                            break;
                        }
                        if (hitsEllipse(cursorX, cursorY, (int) toViewSpace(buildRects[slot])[0],
                                (int) toViewSpace(buildRects[slot])[1],
                                buildRects[slot][2], buildRects[slot][3])) {
                            selectedBuild = (byte) slot;
                            selectedSlot = (byte) (-(slot + 1));
                            break;
                        }
                        slot++;
                    }
                } else {
                    // The drag timer starts only after the cursor has moved on either axis since the
                    // last sample. A press that does not move never starts it.
                    if (touchDownX != -1 && touchDownY != -1
                            && (touchDownX != cursorX || touchDownY != cursorY)
                            && touchStartTime == -1) {
                        touchStartTime = now;
                    }
                    // The cancel threshold is 200 ms, or 50 ms on PC. After that long since the
                    // pointer first moved, the pending spot is dropped, so a long drag never opens
                    // a spot.
                    int threshold = 200;
                    if (AppConfig.getOs().equals("PC")) {
                        threshold = 50;
                    }
                    if (touchStartTime != -1
                            && GameStateMachine.getElapsed() - touchStartTime >= threshold) {
                        selectedSlot = -100;
                    }
                    // The view moves against the cursor: dragging 30 pixels right lowers viewX by
                    // 30, so the map follows the pointer.
                    viewX += touchDownX - cursorX;
                    viewY += touchDownY - cursorY;
                    touchDownX = cursorX;
                    touchDownY = cursorY;
                }
            } else {
                // Pointer up: the drag state is reset. If the release carries coordinates, the
                // spot under them becomes selected and pending as -(slot+1).
                touchDownX = -1;
                touchDownY = -1;
                touchStartTime = -1L;
                if (cursorX != -1 && cursorY != -1) {
                    for (int slot = 0; slot < buildRects.length; slot++) {
                        if (hitsEllipse(cursorX, cursorY,
                                (int) toViewSpace(buildRects[slot])[0],
                                (int) toViewSpace(buildRects[slot])[1],
                                buildRects[slot][2], buildRects[slot][3])) {
                            selectedBuild = (byte) slot;
                            selectedSlot = (byte) (-(slot + 1));
                            break;
                        }
                    }
                }
            }
            hoverBuild = -1;
            // Hover is recomputed every frame and only where BuildingInfoPanel.handlePointer
            // accepts the cursor.
            if (BuildingInfoPanel.handlePointer(cursorX, cursorY)) {
                for (int slot = 0; slot < buildRects.length; slot++) {
                    if (hitsEllipse(cursorX, cursorY,
                            (int) toViewSpace(buildRects[slot])[0],
                            (int) toViewSpace(buildRects[slot])[1],
                            buildRects[slot][2], buildRects[slot][3])) {
                        hoverBuild = (short) slot;
                        break;
                    }
                }
            }
            // After the pointer has rested on spots for 500 ms, the hovered spot becomes
            // pressedBuild. For example, hovering at t = 0 and still hovering at t >= 500 presses
            // it. The timer is not restarted when the hover moves to another spot.
            if (hoverBuild >= 0) {
                if (hoverBuild != pressedBuild) {
                    if (pressStartTime == -1L) {
                        pressedBuild = -1;
                        pressStartTime = GameStateMachine.getElapsed();
                    } else if (GameStateMachine.getElapsed() - pressStartTime >= 500L) {
                        pressedBuild = (byte) hoverBuild;
                        releaseTime = -1L;
                        pressStartTime = -1L;
                    }
                } else if (hoverBuild == pressedBuild) {
                    releaseTime = -1L;
                    pressStartTime = -1L;
                }
            } else if (pressedBuild >= 0) {
                if (releaseTime == -1L) {
                    releaseTime = GameStateMachine.getElapsed();
                } else if (GameStateMachine.getElapsed() - releaseTime >= 500L) {
                    releaseTime = -1L;
                    pressStartTime = -1L;
                    pressedBuild = -1;
                }
            } else {
                releaseTime = -1L;
                pressStartTime = -1L;
                pressedBuild = -1;
            }
            // Opens BuildingInfoPanel once for the pressed spot. Spots 0-9 pass their index. Slot
            // spots pass the row state plus a text key "stage`reset`mapId", such as "2`3`7". If
            // handleKey declines, the press is dropped and has to wait out another 500 ms.
            if (pressedBuild == -1) {
                BuildingInfoPanel.reset();
            } else if (!BuildingInfoPanel.isVisible() && pressedBuild >= 0) {
                int pending = 0;
                boolean hit;
                if (pressedBuild < 10) {
                    hit = BuildingInfoPanel.handleKey(1, pressedBuild, null, -1, -1);
                } else {
                    int buildIdx = pressedBuild - 10;
                    int fiefIdx = GameStateLoader.indexOfId(currentMapId);
                    int slotIdx = GameStateLoader.findSlotOf(fiefIdx, buildIdx);
                    byte state = GameStateLoader.getRowState(fiefIdx, slotIdx);
                    int stage = GameStateLoader.getRowStage(fiefIdx, slotIdx);
                    byte rowReset = GameStateLoader.getRowReset(fiefIdx, slotIdx);
                    hit = BuildingInfoPanel.handleKey(0, state,
                            stage + "`" + rowReset + "`" + currentMapId, -1, -1);
                }
                if (!hit) {
                    releaseTime = -1L;
                    pressStartTime = -1L;
                    pressedBuild = -1;
                }
            }
            // Release step: a pending -(s+1) becomes s while the pointer is lifted. On a later
            // lifted frame, s clears the info panel and runs action 7 for selectedBuild.
            if (selectedSlot != -100 && selectedSlot < 0 && cursorX == -1 && cursorY == -1) {
                selectedSlot = (byte) (-selectedSlot - 1);
            } else if (selectedSlot >= 0 && cursorX == -1 && cursorY == -1) {
                BuildingInfoPanel.reset();
                pressedBuild = -1;
                selectedSlot = -100;
                runMenuAction(7);
                WindowRegistry.clearInput();
            }
        }
        // Keeps the view within the map: from 0 up to the map's extent minus the screen size, on
        // each axis.
        if (viewX < 0) {
            viewX = 0;
        } else if (viewX > (int) GameScreen2.getAnimationIndex("newfiefmap") - GameScreen.screenWidth) {
            viewX = (short) (GameScreen2.getAnimationIndex("newfiefmap") - GameScreen.screenWidth);
        }
        if (viewY < 0) {
            viewY = 0;
        } else if (viewY > (int) GameScreen2.getAnimationLength("newfiefmap") - GameScreen.screenHeight) {
            viewY = (short) (GameScreen2.getAnimationLength("newfiefmap") - GameScreen.screenHeight);
        }
        GameScreen2.setAnimationX("newfiefmap", viewX);
        GameScreen2.setAnimationY("newfiefmap", viewY);
        // refreshBuildings and updateAnimations run between startAnimation and stopAnimation of
        // the map animation. Both call linkAnimationText on it.
        GameScreen2.startAnimation("newfiefmap");
        refreshBuildings();
        updateAnimations();
        GameScreen2.stopAnimation("newfiefmap");
    }

    // diamond-shaped hit test around the center (cx, cy) with width w and height h
    private static boolean hitsEllipse(int px, int py, int cx, int cy, int w, int h) {
        // Integer halves of the spot size. A width below 2 gives halfW 0, which no distance is
        // below, so the division further down never runs with zero.
        int halfW = w / 2;
        int halfH = h / 2;
        int dx = MathUtil.abs(px - cx);
        int dy = MathUtil.abs(py - cy);
        if (dx < halfW && dy < halfH) {
            int unused = 0;
            int edge;
            // The allowed vertical distance shrinks linearly toward the sides. With w = h = 140,
            // an offset of (30, 30) gives edge 40 >= 30, a hit, while (50, 30) gives edge 20, a
            // miss.
            if ((edge = (halfW - dx) * halfH / halfW) >= dy) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds selectedBuild's row and column in buildGroups, then steps by one row or column. The
     * target is adopted only if its screen test passes.
     */
    private static void moveSelection(int rowStep, int colStep) {
        int row = -1;
        int col = -1;
        for (int rowIdx = 0; rowIdx < buildGroups.length && row == -1; rowIdx++) {
            for (int colIdx = 0; colIdx < buildGroups[rowIdx].length; colIdx++) {
                if (buildGroups[rowIdx][colIdx] == selectedBuild) {
                    row = rowIdx;
                    col = colIdx;
                    break;
                }
            }
        }
        // Column steps clamp to the ends of the current row and never wrap.
        if (colStep != 0) {
            if ((col += colStep) < 0) {
                col = 0;
            } else if (col >= buildGroups[row].length) {
                col = buildGroups[row].length - 1;
            }
        }
        // Row steps clamp at the top and bottom of the grid. Spot 9's single row always takes
        // column 0. Moving up from there lands on the last entry of the row above.
        if (rowStep != 0) {
            if ((row += rowStep) < 0) {
                row = 0;
            } else if (row >= buildGroups.length) {
                row = buildGroups.length - 1;
            } else if (row == buildGroups.length - 1) {
                col = 0;
            } else if (row == buildGroups.length - 2 && rowStep == -1) {
                col = buildGroups[row].length - 1;
            } else if (row == 1 && rowStep == 1) {
                if (col == 1) {
                    col = 2;
                } else if (col == 2) {
                    col = buildGroups[row].length - 1;
                }
            } else if (row == 0) {
                if (col <= 1) {
                    col = 0;
                } else if (col == buildGroups[1].length - 1) {
                    col = 2;
                } else {
                    col = 1;
                }
            } else if (buildGroups[row].length <= col) {
                col = buildGroups[row].length - 1;
            }
        }
        // The new spot is adopted only when ThreadUtil.rectRelation of its view-space center, as a
        // 1x1 rectangle against the screen, is not 1. Otherwise selectedBuild stays unchanged.
        if (ThreadUtil.rectRelation(0, 0, GameScreen.screenWidth, GameScreen.screenHeight,
                (int) toViewSpace(buildRects[buildGroups[row][col]])[0],
                (int) toViewSpace(buildRects[buildGroups[row][col]])[1], 1, 1) != 1) {
            selectedBuild = buildGroups[row][col];
        }
    }

    /**
     * Converts a map point to view space by subtracting the current scroll. It returns a new
     * two-element array each call and casts the result back to short.
     */
    public static short[] toViewSpace(short[] ss) {
        short[] point = new short[2];
        point[0] = (short) (ss[0] - viewX);
        point[1] = (short) (ss[1] - viewY);
        return point;
    }

    /**
     * Centers the view on map point (px, py), then clamps it the same way handleTouch does. For
     * (825, 396) on an 800 by 480 screen, the view goes to (425, 156) before clamping.
     */
    public static void centerView(int px, int py) {
        int halfW = GameScreen.screenWidth / 2;
        int halfH = GameScreen.screenHeight / 2;
        int left = px - halfW;
        int top = py - halfH;
        viewX = (short) left;
        viewY = (short) top;
        if (viewX < 0) {
            viewX = 0;
        } else if (viewX > (int) GameScreen2.getAnimationIndex("newfiefmap") - GameScreen.screenWidth) {
            viewX = (short) (GameScreen2.getAnimationIndex("newfiefmap") - GameScreen.screenWidth);
        }
        // Returning here skips only the upper clamp on viewY, which cannot apply once viewY is 0.
        if (viewY < 0) {
            viewY = 0;
            return;
        }
        if (viewY > (int) GameScreen2.getAnimationLength("newfiefmap") - GameScreen.screenHeight) {
            viewY = (short) (GameScreen2.getAnimationLength("newfiefmap") - GameScreen.screenHeight);
        }
    }

    /**
     * Creates or refreshes a slot label: picks the sprite for the row's state, then shows the
     * frame tier - 1 for the row's level.
     */
    private static void updateBuildSprite(String spriteName, int fiefIndex, int slot, int x, int y) {
        byte state = GameStateLoader.getRowState(fiefIndex, slot);
        byte rowReset = GameStateLoader.getRowReset(fiefIndex, slot);
        byte key = state;
        short spriteId = typeSpriteIds[0];
        for (int i = 0; i < typeCodes.length; i++) {
            if (typeCodes[i] == key) {
                spriteId = typeSpriteIds[i];
                break;
            }
        }
        short picked = spriteId;
        int result = GameScreen2.addTextItem(spriteName, picked, x, y, true);
        GameScreen2.setTextTarget(spriteName, picked);
        // tierForLevel counts from 1 while frames count from 0, so tier 1 shows frame 0.
        int level = GameStateLoader.tierForLevel(rowReset) - 1;
        // Results 0 and 2 from addTextItem get the level frame. Result 1 does not.
        if (result == 0) {
            GameScreen2.scrollText(spriteName, level, -1);
        } else if (result == 1) {
            ThreadUtil.log("");
        } else if (result == 2) {
            GameScreen2.scrollText(spriteName, level, -1);
        }
    }

    /**
     * Updates the label of each of the 23 spots, refreshes the slot markers for spots 10-22 and
     * links every label to the map animation. It finishes by marking the map as loaded.
     */
    public static void refreshBuildings() {
        for (int buildIndex = 0; buildIndex < 23; buildIndex++) {
            String name = "newfief_build" + buildIndex;
            short[] center = toViewSpace(buildRects[buildIndex]);
            if (buildIndex >= 10) {
                int slotIndex = buildIndex - 10;
                int fiefIndex = GameStateLoader.indexOfId(currentMapId);
                int slot = GameStateLoader.findSlotOf(fiefIndex, slotIndex);
                // A present row whose label is not in state 2 changes frame only when its tier
                // differs from the frame already shown.
                if (GameStateLoader.getRowTime(fiefIndex, slot) >= 0L
                        && GameScreen2.getTextState(name) != 2) {
                    byte rowReset;
                    int tier;
                    if ((tier = GameStateLoader.tierForLevel(
                            rowReset = GameStateLoader.getRowReset(fiefIndex, slot)) - 1)
                            != GameScreen2.getTextIndex(name)) {
                        GameScreen2.scrollText(name, tier, -1);
                    }
                } else if (GameStateLoader.getRowTime(fiefIndex, slot) >= 0L
                        && GameScreen2.getTextState(name) == 2
                        && GameStateLoader.getRowReset(fiefIndex, slot) >= 1) {
                    updateBuildSprite(name, fiefIndex, slot, center[0], center[1]);
                } else {
                    GameScreen2.removeText(name, false);
                }
                refreshBuildState(slotIndex);
            } else if (buildIndex == 9) {
                if (GameData2.getCityId(0) != -1L
                        && GameScreen2.getTextIndex(name) == 1) {
                    GameScreen2.scrollText(name, 0, -1);
                } else if (GameData2.getCityId(0) == -1L
                        && GameScreen2.getTextIndex(name) == 0) {
                    GameScreen2.scrollText(name, 1, -1);
                }
            }
            // Labels are positioned in map pixels here, not view space, because they are linked to
            // the map animation.
            GameScreen2.setTextMargin(name, buildRects[buildIndex][0], buildRects[buildIndex][1]);
            GameScreen2.linkAnimationText("newfiefmap", 0, name, 0);
        }
        mapLoaded = true;
    }

    /**
     * Draws frame tile 466 at (x, y) and centers the icon inside it. A 60-pixel frame around a
     * 40-pixel icon puts the icon 10 pixels in.
     */
    private static void placeIconCentered(int iconId, int x, int y) {
        GameScreen2.drawImage(466, x, y, 0);
        int iconW = GameScreen2.getTileX(466, 0);
        int iconH = GameScreen2.getTileY(466, 0);
        GameScreen2.drawImage(iconId,
                x + (iconW - GameScreen2.getTileX(iconId, 0)) / 2,
                y + (iconH - GameScreen2.getTileY(iconId, 0)) / 2, 0);
    }

    /**
     * Always marks an action active and clears input first. Actions 1, 3, 4 and 5 leave the map
     * through a GameStateMachine state change that records the current state as previous. Actions
     * 2, 6, 11, 12 and 13 open an overlay through sceneState 1. Action 7 opens the selected spot.
     * Other values do nothing more.
     */
    public static void runMenuAction(int action) {
        actionActive = true;
        WindowRegistry.clearInput();
        if (action == 1) {
            GameStateMachine.setPrevState(GameStateMachine.getState());
            GameStateMachine.setState(15);
            ArmyPanel.start(currentMapId);
            return;
        }
        if (action == 2) {
            FiefScreen.setupList(0, 0);
            pendingAction = (byte) action;
            sceneState = 1;
            return;
        }
        if (action == 3) {
            GameStateMachine.setPrevState(GameStateMachine.getState());
            GameStateMachine.setState(8);
            CountryScreen.reset();
            return;
        }
        if (action == 4) {
            GameStateMachine.setPrevState(GameStateMachine.getState());
            GameStateMachine.setState(42);
            CityInfoPanel.initLayout();
            CityInfoPanel.setRole(3);
            return;
        }
        if (action == 5) {
            GameStateMachine.setPrevState(GameStateMachine.getState());
            GameStateMachine.setState(60);
            CityBattlePanel.open(0, 0);
            return;
        }
        // The in-scene overlays 6, 11, 12 and 13 clear actionActive, so render draws no tiled
        // backdrop behind them.
        if (action == 6) {
            pendingAction = (byte) action;
            sceneState = 1;
            CityMap.enterCityEdit();
            actionActive = false;
            return;
        }
        if (action == 11) {
            pendingAction = (byte) action;
            sceneState = 1;
            actionActive = false;
            return;
        }
        if (action == 13) {
            pendingAction = (byte) action;
            sceneState = 1;
            actionActive = false;
            CityMap.showSettingsMenu();
            return;
        }
        if (action == 12) {
            pendingAction = (byte) action;
            sceneState = 1;
            actionActive = false;
            return;
        }
        // Action 7 opens selectedBuild: slot spots 10-22 open the build panel overlay
        // (pendingAction 8) for their row, spot 0 opens the info overlay (9), spots 3, 5, 6 and 7
        // open state 12 on tabs 2, 5, 4 and 3, and the rest switch to their own states.
        if (action == 7) {
            if (selectedBuild >= 10) {
                FiefScreen.resetPanels();
                int slot = selectedBuild - 10;
                int fiefIndex = GameStateLoader.indexOfId(currentMapId);
                int slotIdx = GameStateLoader.findSlotOf(fiefIndex, slot);
                FiefScreen.setBuildSelection(currentMapId, slotIdx);
                GameStateMachine.setPrevState(GameStateMachine.getState());
                pendingAction = 8;
                sceneState = 1;
                return;
            }
            if (selectedBuild == 0) {
                CityInfoPanel.pendingCommand = 0;
                CityInfoPanel.setReturnMode(0);
                CityInfoPanel.initLayout4();
                pendingAction = 9;
                sceneState = 1;
                return;
            }
            if (selectedBuild == 1) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                GameStateMachine.setState(26);
                TradeMarket.open();
                TradeMarket.selectTab(0);
                return;
            }
            // Spot 2 does not leave the map. It sends a notify request, sets a pending flag and
            // shows an info dialog.
            if (selectedBuild == 2) {
                GeneralPanel.sendNotifyInfo(0);
                GeneralPanel.enablePendingFlag(1);
                TipPanel.showInfoDialog(
                        LocaleStrings.localize(51, "di_提示招募将领", null));
                return;
            }
            if (selectedBuild == 3) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                FiefScreen.resetSession();
                FiefScreen.setSessionTime(currentMapId);
                GameStateMachine.setState(12);
                FiefScreen.selectTab(2);
                return;
            }
            if (selectedBuild == 4) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                GameStateMachine.setState(22);
                AchieveTaskScreen.openPanel();
                return;
            }
            if (selectedBuild == 5) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                FiefScreen.resetSession();
                FiefScreen.setSessionTime(currentMapId);
                GameStateMachine.setState(12);
                FiefScreen.selectTab(5);
                return;
            }
            if (selectedBuild == 6) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                FiefScreen.resetSession();
                FiefScreen.setSessionTime(currentMapId);
                GameStateMachine.setState(12);
                FiefScreen.selectTab(4);
                return;
            }
            if (selectedBuild == 7) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                FiefScreen.resetSession();
                FiefScreen.setSessionTime(currentMapId);
                GameStateMachine.setState(12);
                FiefScreen.selectTab(3);
                return;
            }
            if (selectedBuild == 8) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                GameStateMachine.setState(24);
                MailScreen.open();
                return;
            }
            if (selectedBuild == 9) {
                GameStateMachine.setPrevState(GameStateMachine.getState());
                GameStateMachine.setState(32);
                CityMenu.init();
            }
        }
    }

    /**
     * Passes the flag to removeText for all 23 spot labels and always clears every slot marker
     * afterwards.
     */
    private static void setBuildLabelsVisible(boolean visible) {
        for (int buildIndex = 0; buildIndex < 23; buildIndex++) {
            String name;
            GameScreen2.removeText(name = "newfief_build" + buildIndex, visible);
        }
        clearAllBuildStates();
    }

    /**
     * Advances one slot's marker from its GameStateLoader row. Markers go -100 to -1 to 4 or 5
     * while waiting, to 0, 6 or 2 during stages 2 and 3, and to 1, 3 or 8 when stage 1 returns.
     * Any change rebuilds the slot's state label.
     */
    private static void refreshBuildState(int buildIndex) {
        int fiefIndex = GameStateLoader.indexOfId(currentMapId);
        int slot = GameStateLoader.findSlotOf(fiefIndex, buildIndex);
        // Lazy allocation seeds every lastBuildLevels entry with the level of whichever slot
        // triggered it. From refreshBuildings that is slot 0.
        if (buildStates == null) {
            buildStates = new byte[13];
            lastBuildLevels = new byte[13];
            for (int i = 0; i < buildStates.length; i++) {
                buildStates[i] = -100;
                lastBuildLevels[i] = GameStateLoader.getRowReset(fiefIndex, slot);
            }
        }
        // -100 means no relabel. -1 and 0 are passed as the last scrollText argument: 0 for moves
        // into 1, 3 and 8, and -1 for moves into 0, 2, 4, 5 and 6.
        int changed = -100;
        if (GameStateLoader.getRowTime(fiefIndex, slot) >= 0L) {
            int stage = GameStateLoader.getRowStage(fiefIndex, slot);
            byte rowReset = GameStateLoader.getRowReset(fiefIndex, slot);
            if (buildStates[buildIndex] == -100) {
                buildStates[buildIndex] = -1;
            }
            // Stage 1 after stage 2 or 3 (state 0, 6 or 2) ends in 1 or 3 if the level changed,
            // with state 1 also requesting fief info, or in 8 if it did not. States 4 and 5 drop
            // back to idle once their condition disappears.
            if (stage == 1) {
                if ((buildStates[buildIndex] == 0
                        || buildStates[buildIndex] == 6)
                        && lastBuildLevels[buildIndex] != rowReset) {
                    buildStates[buildIndex] = 1;
                    changed = 0;
                    FiefScreen.requestFiefInfo(0, currentMapId);
                } else if (buildStates[buildIndex] == 2
                        && lastBuildLevels[buildIndex] != rowReset) {
                    buildStates[buildIndex] = 3;
                    changed = 0;
                } else if (buildStates[buildIndex] == 4) {
                    boolean known;
                    if (!(known = GameStateLoader.isKnownId(
                            GameStateLoader.getRowTime(fiefIndex, slot)))) {
                        clearBuildState(buildIndex);
                    }
                } else if (buildStates[buildIndex] == 5) {
                    int hasX;
                    if ((hasX = GameStateLoader.getRowBytesArray(
                            fiefIndex, slot) != null ? 1 : 0) == 0) {
                        clearBuildState(buildIndex);
                    }
                } else if (buildStates[buildIndex] == -1) {
                    int hasX = GameStateLoader.getRowBytesArray(
                            fiefIndex, slot) != null ? 1 : 0;
                    boolean known = GameStateLoader.isKnownId(
                            GameStateLoader.getRowTime(fiefIndex, slot));
                    if (hasX != 0) {
                        buildStates[buildIndex] = 5;
                        changed = -1;
                    } else if (known) {
                        buildStates[buildIndex] = 4;
                        changed = -1;
                    }
                } else if ((buildStates[buildIndex] == 0
                            || buildStates[buildIndex] == 6
                            || buildStates[buildIndex] == 2)
                        && lastBuildLevels[buildIndex] == rowReset) {
                    buildStates[buildIndex] = 8;
                    changed = 0;
                }
            } else if (stage == 2) {
                if (GameStateLoader.getRowReset(fiefIndex, slot) == 0) {
                    if (buildStates[buildIndex] != 6) {
                        buildStates[buildIndex] = 6;
                        changed = -1;
                    }
                } else if (buildStates[buildIndex] != 0) {
                    buildStates[buildIndex] = 0;
                    changed = -1;
                }
            } else if (stage == 3) {
                if (buildStates[buildIndex] != 2) {
                    buildStates[buildIndex] = 2;
                    changed = -1;
                }
            }
            // Stored after all comparisons, so the next frame compares against this frame's level.
            lastBuildLevels[buildIndex] = (byte) rowReset;
        } else {
            // A missing row turns any watched or active marker into 3 once. Idle slots at -100
            // stay unlabeled, and the level memory resets to 0.
            if (buildStates[buildIndex] >= -1
                    && buildStates[buildIndex] != 3) {
                buildStates[buildIndex] = 3;
                changed = 0;
            }
            lastBuildLevels[buildIndex] = 0;
        }
        // The old label is removed first, so each slot never carries more than one state label.
        if (changed >= -1) {
            GameScreen2.removeText("newfief_buildstate" + buildIndex, false);
            GameScreen2.addTextItem("newfief_buildstate" + buildIndex,
                    stateSpriteIds[buildStates[buildIndex]],
                    (int) toViewSpace(buildRects[buildIndex + 10])[0],
                    (int) toViewSpace(buildRects[buildIndex + 10])[1]);
            GameScreen2.scrollText("newfief_buildstate" + buildIndex, 0, changed);
        }
    }

    /**
     * Returns one slot to idle and removes its state label. The next refreshBuildState call starts
     * watching it again at -1.
     */
    private static void clearBuildState(int buildIndex) {
        buildStates[buildIndex] = -100;
        String stateName;
        GameScreen2.removeText(
                stateName = "newfief_buildstate" + buildIndex, false);
    }

    /**
     * Nulling the array makes the next refreshBuildState allocate it again and reseed all levels.
     */
    private static void clearAllBuildStates() {
        for (int buildIndex = 0; buildIndex < 23; buildIndex++) {
            String name;
            GameScreen2.removeText(name = "newfief_buildstate" + buildIndex, false);
        }
        buildStates = null;
    }

    /**
     * Places the bird at its first track start in view space. It resets both patrols and rebuilds
     * patrol 1's path, which updateAnimations reverses in place. It then lays out all soldier
     * labels in map pixels and starts the flash period.
     */
    private static void initLayers() {
        birdIndex = 0;
        GameScreen2.addTextItem("newfiefbird", 5135,
                birdWaypoints[birdIndex][0] - viewX,
                birdWaypoints[birdIndex][1] - viewY, true);
        GameScreen2.scrollText("newfiefbird", 0, -1);
        birdPos = new short[]{birdWaypoints[birdIndex][0], birdWaypoints[birdIndex][1]};
        patrolPathIndex[0] = 0;
        patrolPathIndex[1] = 1;
        patrolPaths = new short[][]{{233, 717, 748, 428}, {144, 564, 526, 765}};
        for (int i = 0; i < patrolNames.length; i++) {
            GameScreen2.addTextItem(patrolNames[i], 5820,
                    patrolPaths[i][0], patrolPaths[i][1]);
            GameScreen2.scrollText(patrolNames[i], patrolPathIndex[i], -1);
        }
        patrolProgress = new int[]{0, 0};
        for (int i = 0; i < soldierNames.length; i++) {
            GameScreen2.addTextItem(soldierNames[i], 5614,
                    soldierPos[i][0], soldierPos[i][1]);
            GameScreen2.scrollText(soldierNames[i], 0, -1);
            // Each plain soldier starts at a random line of its label, so the soldiers do not
            // animate in step.
            GameScreen2.setTextScroll(soldierNames[i], 0,
                    MathUtil.randomBelow(GameScreen2.getTextLines(soldierNames[i])), true);
        }
        for (int i = 0; i < soldierLNames.length; i++) {
            // i % 4 steps down-left by (-23, +15) and i / 4 steps down-right by (+20, +10). For i
            // = 5: x = 762 - 23 + 20 = 759 and y = 737 + 15 + 10 = 762.
            int x = soldierLPos[0] - 23 * (i % 4) + 20 * (i / 4);
            int y = soldierLPos[1] + 15 * (i % 4) + 10 * (i / 4);
            GameScreen2.addTextItem(soldierLNames[i], 6248, x, y);
            GameScreen2.scrollText(soldierLNames[i], 0, -1);
            GameScreen2.setTextScroll(soldierLNames[i], 0, 0, true);
        }
        for (int i = 0; i < soldierRNames.length; i++) {
            int x = soldierRPos[0] - 23 * (i % 4) + 20 * (i / 4);
            int y = soldierRPos[1] + 15 * (i % 4) + 10 * (i / 4);
            GameScreen2.addTextItem(soldierRNames[i], 6249, x, y);
            GameScreen2.scrollText(soldierRNames[i], 0, -1);
            GameScreen2.setTextScroll(soldierRNames[i], 0, 0, true);
        }
        for (int i = 0; i < soldierHNames.length; i++) {
            GameScreen2.addTextItem(soldierHNames[i], 6250,
                    soldierHPos[i][0], soldierHPos[i][1]);
            GameScreen2.scrollText(soldierHNames[i], 0, -1);
            GameScreen2.setTextScroll(soldierHNames[i], 0, 0, true);
        }
        lastSoldierFlashTime = GameStateMachine.getElapsed();
    }

    /**
     * Runs once per handleTouch frame. It moves the bird, steps and links the patrols, and links
     * as many soldiers as the fief's summed row values allow, flashing the two grids every 10
     * seconds.
     */
    private static void updateAnimations() {
        birdPos[0] += birdStep[birdIndex][0];
        birdPos[1] += birdStep[birdIndex][1];
        // Leaving the map on either axis switches to the other track and restarts at its start
        // point. Track 0 enters at (0, 132), moving right and down, and track 1 at (1076, 0),
        // moving left and down.
        if (birdPos[0] >= GameScreen2.getAnimationIndex("newfiefmap")
                || birdPos[0] < 0
                || birdPos[1] >= GameScreen2.getAnimationLength("newfiefmap")
                || birdPos[1] < 0) {
            birdIndex = (byte) (birdIndex == 0 ? 1 : 0);
            birdPos = new short[]{birdWaypoints[birdIndex][0], birdWaypoints[birdIndex][1]};
        }
        GameScreen2.setTextMargin("newfiefbird",
                birdPos[0] - viewX, birdPos[1] - viewY);
        GameScreen2.resetText("newfiefbird");
        // At most one patrol step per 30 ms, whatever the frame rate, and both patrols step
        // together.
        if (GameStateMachine.getElapsed() - lastBirdMoveTime >= 30L) {
            lastBirdMoveTime = GameStateMachine.getElapsed();
            patrolProgress[0]++;
            patrolProgress[1]++;
        }
        for (int i = 0; i < patrolNames.length; i++) {
            if (patrolProgress[i] < patrolDurations[i]) {
                // Linear interpolation with integer division. Patrol 0 at step 1000 of 2000: x =
                // 233 + 515 * 1000 / 2000 = 490 and y = 717 - 289 000 / 2000 = 573, since the
                // division truncates toward zero.
                int x = patrolPaths[i][0] + (patrolPaths[i][2] - patrolPaths[i][0]) * patrolProgress[i] / patrolDurations[i];
                int y = patrolPaths[i][1] + (patrolPaths[i][3] - patrolPaths[i][1]) * patrolProgress[i] / patrolDurations[i];
                GameScreen2.setTextMargin(patrolNames[i], x, y);
                GameScreen2.linkAnimationText("newfiefmap", 0, patrolNames[i], 0);
            } else if (patrolProgress[i] == patrolDurations[i]) {
                if (i == 1) {
                    patrolProgress[i] = 0;
                    GameScreen2.linkAnimationText("newfiefmap", 0, patrolNames[i], 0);
                    short[] swapped = {patrolPaths[i][2], patrolPaths[i][3],
                                      patrolPaths[i][0], patrolPaths[i][1]};
                    patrolPaths[i] = swapped;
                    patrolPathIndex[i] = (byte) (patrolPathIndex[i] == 1 ? 2 : 1);
                }
                GameScreen2.scrollText(patrolNames[i], patrolPathIndex[i], -1);
            } else if (patrolProgress[i] >= patrolDurations[i] + 500) {
                patrolProgress[i] = 0;
            }
        }
        // Sums findRowInt over every entry of this fief's row byte list. Totals of 0 or less give
        // tier 0, 1-99 tier 1, 100-999 tier 2, 1000-9999 tier 3 and larger totals tier 4.
        int fiefIndex = GameStateLoader.indexOfId(currentMapId);
        int total = 0;
        for (int i = 0; i < GameStateLoader.getRowBytesAll()[fiefIndex].length; i++) {
            total += GameStateLoader.findRowInt(fiefIndex,
                    GameStateLoader.getRowBytesAll()[fiefIndex][i]);
        }
        int tier;
        if (total <= 0) {
            tier = 0;
        } else if (total > 0 && total < 100) {
            tier = 1;
        } else if (total >= 100 && total < 1000) {
            tier = 2;
        } else if (total >= 1000 && total < 10000) {
            tier = 3;
        } else {
            tier = 4;
        }
        // Rows give per-tier soldier counts for the fixed group, the two grids and the plain
        // soldiers. A total of 250 gives tier 2: 2 fixed, 8 and 8 grid, 4 plain.
        short[][] maxCounts = {{0, 1, 2, 3, 5}, {0, 4, 8, 12, 16},
                              {0, 4, 8, 12, 16}, {0, 2, 4, 6, 6}};
        for (int i = 0; i < soldierNames.length && i < maxCounts[3][tier]; i++) {
            GameScreen2.linkAnimationText("newfiefmap", 0, soldierNames[i], 0);
        }
        int refreshTick = 0;
        // Once every 10 seconds the linked grid soldiers jump to frame 1. On other frames, any
        // whose label reports state 1 returns to frame 0.
        if (GameStateMachine.getElapsed() - lastSoldierFlashTime >= 10000L) {
            refreshTick = 1;
            lastSoldierFlashTime = GameStateMachine.getElapsed();
        }
        for (int i = 0; i < soldierLNames.length && i < maxCounts[1][tier]; i++) {
            if (refreshTick != 0) {
                GameScreen2.scrollText(soldierLNames[i], 1, 3);
            } else if (GameScreen2.getTextState(soldierLNames[i]) == 1) {
                GameScreen2.scrollText(soldierLNames[i], 0, -1);
            }
            GameScreen2.linkAnimationText("newfiefmap", 0, soldierLNames[i], 0);
        }
        for (int i = 0; i < soldierRNames.length && i < maxCounts[2][tier]; i++) {
            if (refreshTick != 0) {
                GameScreen2.scrollText(soldierRNames[i], 1, 3);
            } else if (GameScreen2.getTextState(soldierRNames[i]) == 1) {
                GameScreen2.scrollText(soldierRNames[i], 0, -1);
            }
            GameScreen2.linkAnimationText("newfiefmap", 0, soldierRNames[i], 0);
        }
        // The fixed group never flashes. Its soldiers only return to frame 0 when their label
        // reports state 1.
        for (int i = 0; i < soldierHNames.length && i < maxCounts[0][tier]; i++) {
            if (GameScreen2.getTextState(soldierHNames[i]) == 1) {
                GameScreen2.scrollText(soldierHNames[i], 0, -1);
            }
            GameScreen2.linkAnimationText("newfiefmap", 0, soldierHNames[i], 0);
        }
    }
}
