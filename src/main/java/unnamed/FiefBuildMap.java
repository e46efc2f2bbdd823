/*
 * Runs a scrollable fief map screen: a map animation with four rows of six building cells plus one
 * main cell (selectedRow -1), each cell placed diagonally from its row anchor. openFief and
 * refresh call initMap, which clamps the scroll and caches each cell's locked flag, stage and
 * level from GameStateLoader. update runs once per frame and branches on state, where 0 is free
 * map interaction and higher values hand input to a sub-panel; render draws the map through
 * drawMap, then that state's overlay. updateCellState compares the cached stage with the live one
 * to play completion effects. handleMenu and drawMenu share listState and the item geometry that
 * drawMenu measures and handleMenu hit-tests on the next frame.
 */
package unnamed;

public final class FiefBuildMap {
    /**
     * Screen size and font height are read once, when the class initialises, and are reused for
     * all layout and clamping afterwards.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int textHeight = UiDraw.getFontHeight();
    /**
     * fiefIndex is derived from fiefId through GameStateLoader.indexOfId and is the first argument
     * of every row lookup in this class, so the two must be changed together, as openFief and
     * loadFief do.
     */
    static long fiefId;
    private static int fiefIndex;
    /**
     * Dispatch value for update and render: 0 is map interaction, 3 is city edit, 4 is a
     * pending-action panel, 5 is the side list, and 6 and 7 are achievement views.
     */
    static int state;
    private static int mapLayer = 1;
    static String mapKey = "fiefMap";
    /**
     * Map offset in pixels, pushed into the map animation every state-0 frame after being clamped
     * to 0..mapSize-screenSize.
     */
    private static int scrollX;
    private static int scrollY;
    /**
     * Tile sizes of images 189 (cell), 466 (popup frame) and 467 (value bubble), measured in
     * initMap before any drawing uses them.
     */
    private static int spriteWidth;
    private static int spriteHeight;
    private static int popupWidth;
    private static int popupHeight;
    private static int bubbleWidth;
    private static int bubbleHeight;
    /**
     * -1 means no drag is in progress; the first frame of a press records the pointer here, and
     * each later frame scrolls by the difference.
     */
    private static int lastTouchX = -1;
    private static int lastTouchY = -1;
    private static long pressTime;
    private static int pressX = -1, pressY = -1;
    /**
     * Set to 1 on any frame that scrolls by key or pointer; a non-zero value skips the selection
     * and navigation block on the next frame and hides the overlays for this one.
     */
    private static int dragState = 0;
    /**
     * Column of a cell that is still a tap candidate, or -1 once the press has turned into a long
     * press or a drag.
     */
    private static int pressedCol = -1;
    /**
     * Time at which a scroll key began to be held; the press branches reset it to -1 so the next
     * hold starts a fresh 100 ms delay.
     */
    private static long keyHoldStart;
    private static String buildShowPrefix = "buildShow";
    /**
     * -1 selects the main cell; otherwise the pair indexes buildGrid, cellPos and the per-cell
     * arrays.
     */
    private static int selectedRow = -1;
    private static int selectedCol;
    /**
     * Building keys per row; each key is turned into a slot through GameStateLoader.findSlotOf and
     * names the "buildShow" text item of that cell.
     */
    private static byte[][] buildGrid = new byte[][] {
            {13, 14, 15, 16, 17, 18}, {1, 2, 3, 4, 5, 6}, {7, 8, 9, 10, 11, 12}, {19, 20, 21, 22, 23, 24}
    };
    /**
     * Screen-map anchor of column 0 of each row; column c sits at (x - stepX*c, y + stepY*c).
     * Example: row 1, column 2 is at (750 - 124, 240 + 66) = (626, 306).
     */
    private static short[][] cellPos = new short[][] {
            {685, 207}, {750, 240}, {880, 306}, {945, 339}
    };
    /**
     * Stage and level of each cell as last seen; updateCellState compares them with live data to
     * notice a change. Locked cells keep 0 in both.
     */
    private static byte[][] cellStatus;
    private static byte[][] cellLevel;
    /**
     * Cached stage of the main cell (slot 0), playing the role cellStatus plays for grid cells.
     */
    private static int mainStatus;
    private static boolean[][] cellLocked;
    private static short stepX = 62;
    private static short stepY = 33;
    /**
     * True when popups, progress bars and menu bars may be drawn; update sets it each state-0
     * frame and clears it again while dragging, so drag frames draw only the map and sprites.
     */
    private static boolean dirty;
    /**
     * True from the start of drawMap until the next render call, exposed by isDrawing.
     */
    private static boolean drawing;
    /**
     * Copies of settings 8 and 1, taken by refreshFlags at the start of every update; the four
     * enable flags are derived from them.
     */
    private static int accessLevel;
    private static int viewMode;
    private static boolean enableMenu;
    private static boolean enableDemolish;
    private static boolean enableRepair;
    private static boolean enableList;
    /**
     * Parallel to iconKeys: when mapIconId falls back, the key found at iconKeys[i] uses the image
     * iconIds[i]. Example: key 8 maps to 1274.
     */
    private static short[] iconIds = new short[] {
            1268, 1270, 1273, 1269, 1271, 1272, 1275, 1274
    };
    private static byte[] iconKeys = new byte[] {0, 1, 2, 3, 4, 5, 6, 8};
    /**
     * 21 opens the army panel, 22 the fief list, and any other value the build panel for the
     * selected slot.
     */
    private static int pendingAction;
    private static String menuListKey = "fiefMenuList";
    // 0: list open, -1: closed, -2: shrunk to an icon after idle time
    private static int listState = -1;
    /**
     * Labels of the side list; the index into this array is listIndex, which handleMenu maps to
     * FiefScreen tabs 2 to 5.
     */
    private static String[] menuItems = new String[] {
            LocaleStrings.localize(710, "di_\u5c06\u9886", null),
            LocaleStrings.localize(711, "di_\u95f2\u5175", null),
            LocaleStrings.localize(945, "di_\u4f24\u5175", null),
            LocaleStrings.localize(1982, "di_\u6807\u9898\u4fd8\u864f", null)
    };
    private static String listKey = "keyList";
    private static int listIndex;
    /**
     * Side-list geometry; panelWidth 0 means handleMenu has not laid the panel out yet. itemWidth,
     * itemHeight and visibleCount are written by drawMenu and read by handleMenu's tap tests.
     */
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int headerHeight;
    private static int visibleCount;
    private static int itemWidth;
    private static int itemHeight;
    /**
     * Time of the last list interaction; once scrollDelay (3000 ms) passes with a category other
     * than 0 selected, handleMenu shrinks the list to an icon.
     */
    private static long lastActionTime;
    private static long scrollDelay = 3000L;

    static {
        short[] ids = new short[] {2950, 2946, 2931, 2933, 2945, 2951, 2937, 2938};
        short[] ids1 = new short[] {2950, 2946, 2931, 2933, 2945, 2951, 2937, 2938};
        String[] labels = new String[] {
                "\u89e3\u9501", "\u5efa\u9020", "\u5347\u7ea7", "\u67e5\u770b",
                "\u52a0\u901f", "\u52a0\u901f\u53d6\u6d88", "\u62c6\u9664\u53d6\u6d88", "\u8fd4\u56de"
        };
    }

    /**
     * fiefIndex must be set before initMap, because initMap reads every cell's row data through
     * it; lastActionTime is restarted so the side list does not shrink at once.
     */
    public static void openFief(long id) {
        fiefId = id;
        fiefIndex = GameStateLoader.indexOfId(fiefId);
        FiefScreen.setSessionTime(fiefId);
        initMap();
        lastActionTime = GameStateMachine.getElapsed();
        CityMap.setFlickerVisible(4, false);
        CityMap.initOnlineBag();
        CityMap.loadTitleSprites();
        GameScreen.clearPendingFlag();
        GameScreen.setEnabled(false);
    }

    /**
     * Rebuilds the map for the current fief, without touching fiefId, the session time or the
     * online bag.
     */
    public static void refresh() {
        initMap();
        CityMap.loadTitleSprites();
        GameScreen.clearPendingFlag();
        GameScreen.setEnabled(false);
    }

    /**
     * Only switches the fief identity; the cached cell arrays and sprites stay as they were until
     * initMap runs again.
     */
    public static void loadFief(long id) {
        fiefId = id;
        fiefIndex = GameStateLoader.indexOfId(id);
    }

    public static int getFiefIndex() {
        return fiefIndex;
    }

    /**
     * refreshFlags runs first so the enable flags match the current settings for both this update
     * and the render that follows.
     */
    public static void update() {
        refreshFlags();
        // While a tip is shown, no other input is processed; the tip is hidden once checkTipResult
        // returns 0, and otherwise the frame falls through to the final return.
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() == 0) {
                TipPanel.tipVisible = false;
                return;
            }
        } else if (state == 0) {
            long now = GameStateMachine.getElapsed();
            dirty = true;
            // The map animation's index and length are used below as map width and height for
            // clamping.
            GameScreen2.startAnimation(mapKey);
            int mapWidth = GameScreen2.getAnimationIndex(mapKey);
            int mapHeight = GameScreen2.getAnimationLength(mapKey);
            // The selected cell's screen position is taken before any input is processed, so it
            // reflects the previous frame's selection and scroll.
            int cellX = getCellX(selectedRow, selectedCol);
            int cellY = getCellY(selectedRow, selectedCol);
            // Layout rectangles for two buttons: x at index 0 or 4, and a shared y, width and
            // height at indices 1 to 3.
            int[] hitRects = CityMap.getLayoutRects();
            if (dragState == 0) {
                // Menu, task and navigation handling only run when the chat panel reports 0 from
                // update.
                if (ChatPanel.update() == 0) {
                    int tickResult;
                    if (AchieveTaskScreen.getTimeLeft() != -1L && (tickResult = CityMap.tickOnlineBag()) == 1) {
                        AchieveTaskScreen.setReturnTo((byte) 2);
                        AchieveTaskScreen.requestTaskList();
                        TipPanel.showInfoDialog(LocaleStrings.localize(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", null));
                    }
                    // A menu click consumed by CityMap ends the frame, so nothing else reacts to
                    // the same input.
                    if (CityMap.checkMenuClick() == 1) {
                        return;
                    }
                    CityMap.handleMenuSelection();
                    CityMap.updateMenuBar(1);
                    CityMap.updateTaskPanel();
                    // handleMenu returns the list state; 0 means the list is open, and the screen
                    // then stays in state 5 until handleMenu returns -1.
                    if (handleMenu() >= 0) {
                        state = 5;
                    }
                    int navCmd;
                    // Navigation results are returned offset by 100; for example 103 becomes
                    // button 3, which opens the city info panel (state 42) with role 3. The
                    // previous state is saved before each switch so the target screen can return
                    // here.
                    if ((navCmd = CityMap.handleNavigationButtons()) >= 100) {
                        navCmd -= 100;
                        if (navCmd == 0) {
                            GameStateMachine.setPrevState(GameStateMachine.getState());
                            ArmyPanel.start(fiefId);
                            startAction(21);
                        } else if (navCmd == 1) {
                            FiefScreen.setupList(0, 0);
                            startAction(22);
                        } else if (navCmd == 2) {
                            GameStateMachine.setPrevState(GameStateMachine.getState());
                            GameStateMachine.setState(8);
                            CountryScreen.reset();
                        } else if (navCmd == 3) {
                            GameStateMachine.setPrevState(GameStateMachine.getState());
                            GameStateMachine.setState(42);
                            CityInfoPanel.initLayout();
                            CityInfoPanel.setRole(3);
                        } else if (navCmd == 4) {
                            GameStateMachine.setPrevState(GameStateMachine.getState());
                            GameStateMachine.setState(60);
                            CityBattlePanel.open(0, 0);
                        }
                    }
                }
                int halfW = screenWidth / 2;
                int halfH = screenHeight / 2;
                // Starting cap for the search: a candidate must be closer than 2000 Manhattan
                // pixels to the screen centre to win.
                int bestDist = 2000;
                // when the selection leaves the view, pick the visible cell closest to the screen centre
                if (ThreadUtil.rectRelation(cellX, cellY + spriteHeight / 2, 5, 5, 30, 30, screenWidth - 60, screenHeight - 60) == 1) {
                    // The main cell becomes the first candidate only when rectRelation reports 2
                    // against the screen inset by 30 pixels, the same result the grid loop
                    // requires of each cell.
                    int cx = getCellX(-1, 0);
                    int cy = getCellY(-1, 0);
                    if (ThreadUtil.rectRelation(cx - spriteWidth / 2, cy, spriteWidth, spriteHeight, 30, 30, screenWidth - 60, screenHeight - 60) == 2) {
                        // Manhattan distance to the centre; for example a cell at (400, 300) on an
                        // 800 by 480 screen scores 0 + 60 = 60.
                        bestDist = MathUtil.abs(cx - halfW) + MathUtil.abs(cy - halfH);
                        selectedRow = -1;
                    }
                    for (int row = 0; row < buildGrid.length; row++) {
                        for (int col = 0; col < buildGrid[row].length; col++) {
                            int x2 = getCellX(row, col);
                            int y2 = getCellY(row, col);
                            // Locked cells are never candidates, and the strict comparison keeps
                            // the earlier of two equal distances: the main cell first, then
                            // row-major order.
                            if (!cellLocked[row][col]
                                    && ThreadUtil.rectRelation(x2 - spriteWidth / 2, y2, spriteWidth, spriteHeight, 30, 30, screenWidth - 60, screenHeight - 60) == 2) {
                                int dist = MathUtil.abs(x2 - halfW) + MathUtil.abs(y2 - halfH);
                                if (dist < bestDist) {
                                    bestDist = dist;
                                    selectedRow = row;
                                    selectedCol = col;
                                }
                            }
                        }
                    }
                }
            }
            // Held keys scroll the map by 20 pixels per frame once held for more than 100 ms; the
            // held checks come before the press checks, so a frame that reports the key held
            // scrolls instead of moving the selection.
            if (ChatPanel.getStatus() == 0) {
                if (WindowRegistry.isKeyHeld(4)) {
                    if (keyHoldStart == -1L) {
                        keyHoldStart = now;
                    } else if (now - keyHoldStart > 100L) {
                        scrollX -= 20;
                        dragState = 1;
                    }
                } else if (WindowRegistry.isKeyHeld(8)) {
                    if (keyHoldStart == -1L) {
                        keyHoldStart = now;
                    } else if (now - keyHoldStart > 100L) {
                        scrollX += 20;
                        dragState = 1;
                    }
                } else if (WindowRegistry.isKeyHeld(1)) {
                    if (keyHoldStart == -1L) {
                        keyHoldStart = now;
                    } else if (now - keyHoldStart > 100L) {
                        scrollY -= 20;
                        dragState = 1;
                    }
                } else if (WindowRegistry.isKeyHeld(2)) {
                    if (keyHoldStart == -1L) {
                        keyHoldStart = now;
                    } else if (now - keyHoldStart > 100L) {
                        scrollY += 20;
                        dragState = 1;
                    }
                } else if (WindowRegistry.isKeyPressed(4)) {
                    // Moves one row back in the same column; tryHitCell only moves when the target
                    // is unlocked and visible, and the menu tune plays when the cell selected
                    // afterwards is at stage 2.
                    keyHoldStart = -1L;
                    if (selectedRow > 0) {
                        tryHitCell(selectedRow - 1, selectedCol);
                        int slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[selectedRow][selectedCol]);
                        int status;
                        if ((status = GameStateLoader.getRowStage(fiefIndex, slot)) == 2) {
                            MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                        }
                    }
                } else if (WindowRegistry.isKeyPressed(8)) {
                    keyHoldStart = -1L;
                    // From the main cell this tries row 0; if tryHitCell refuses, selectedRow is
                    // still -1 and slot 0 is checked instead of indexing buildGrid with -1.
                    if (selectedRow < buildGrid.length - 1) {
                        tryHitCell(selectedRow + 1, selectedCol);
                        int slot = selectedRow == -1 ? 0 : GameStateLoader.findSlotOf(fiefIndex, buildGrid[selectedRow][selectedCol]);
                        int status;
                        if ((status = GameStateLoader.getRowStage(fiefIndex, slot)) == 2) {
                            MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                        }
                    }
                } else if (WindowRegistry.isKeyPressed(1)) {
                    keyHoldStart = -1L;
                    // From column 0 or from the main cell, this key selects the main cell
                    // directly, without a visibility test.
                    if (selectedCol == 0 || selectedRow == -1) {
                        selectedRow = -1;
                        int status;
                        if ((status = GameStateLoader.getRowStage(fiefIndex, 0)) == 2) {
                            MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                        }
                    } else if (selectedCol > 0) {
                        tryHitCell(selectedRow, selectedCol - 1);
                        int slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[selectedRow][selectedCol]);
                        int status;
                        if ((status = GameStateLoader.getRowStage(fiefIndex, slot)) == 2) {
                            MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                        }
                    }
                } else if (WindowRegistry.isKeyPressed(2)) {
                    keyHoldStart = -1L;
                    // From the main cell, this selects row 1 directly, keeping the current
                    // selectedCol and skipping tryHitCell's lock and visibility test.
                    if (selectedRow == -1) {
                        selectedRow = 1;
                        int status;
                        if ((status = GameStateLoader.getRowStage(fiefIndex, 0)) == 2) {
                            MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                        }
                    } else if (selectedCol < buildGrid[selectedRow].length - 1) {
                        tryHitCell(selectedRow, selectedCol + 1);
                        int slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[selectedRow][selectedCol]);
                        int status;
                        if ((status = GameStateLoader.getRowStage(fiefIndex, slot)) == 2) {
                            MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                        }
                    }
                } else if (WindowRegistry.isKeyPressed(65536)) {
                    // Centres the view on the selection: converting back to map coordinates and
                    // subtracting half the screen. Example: cellX 100 with scrollX 300 is map x
                    // 400, so a 480-wide screen gets scrollX 160 before clamping.
                    int newX = cellX + scrollX;
                    int newY = cellY + scrollY;
                    scrollX = newX - screenWidth / 2;
                    scrollY = newY + spriteHeight / 2 - screenHeight / 2;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                    if (scrollX + screenWidth > mapWidth) {
                        scrollX = mapWidth - screenWidth;
                    }
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                    if (scrollY + screenHeight > mapWidth) {
                        scrollY = mapHeight - screenHeight;
                    }
                    // The build action starts unless the selected cell's double-width rectangle is
                    // reported as relation 1 against the screen.
                    if (ThreadUtil.rectRelation(cellX - spriteWidth, cellY, spriteWidth << 1, spriteHeight, 0, 0, screenWidth, screenHeight) != 1) {
                        startAction(0);
                    }
                } else if (dragState != 0 || !WindowRegistry.isKeyPressed(131072) && !WindowRegistry.fillRect(1, hitRects[0], hitRects[1], hitRects[2], hitRects[3])) {
                    // The same test for key 262144 and the second layout button at hitRects[4];
                    // that excluded case starts ResourceLoader only when the global state is 13.
                    if (dragState != 0 || !WindowRegistry.isKeyPressed(262144) && !WindowRegistry.fillRect(1, hitRects[4], hitRects[1], hitRects[2], hitRects[3])) {
                        if (dragState == 0 && WindowRegistry.isKeyPressed(8192)) {
                            // Key 8192 cycles setting 8 through 0, 1, 2 and back to 0, which
                            // changes accessLevel and the enable flags on the next refreshFlags.
                            int mode = CopyerList.getSetting(8);
                            if (++mode > 2) {
                                mode = 0;
                            }
                            CopyerList.setSetting(8, mode);
                        } else {
                            // Pointer handling: dragState is cleared, then set again for every
                            // frame on which fillRect with mode 8 over the whole screen is true,
                            // so it stays 1 only while that holds.
                            dragState = 0;
                            int curX = WindowRegistry.getCursorX();
                            int curY = WindowRegistry.getCursorY();
                            if (WindowRegistry.fillRect(8, 0, 0, screenWidth, screenHeight)) {
                                dragState = 1;
                                // First frame of a press: the start point and time are stored, and
                                // an unlocked cell under the point becomes the tap candidate.
                                // break leaves only the column loop, so a match in a later row
                                // replaces one from an earlier row.
                                if (lastTouchX == -1) {
                                    lastTouchX = curX;
                                    lastTouchY = curY;
                                    pressX = curX;
                                    pressY = curY;
                                    pressTime = now;
                                    for (int row = 0; row < buildGrid.length; row++) {
                                        for (int col = 0; col < buildGrid[row].length; col++) {
                                            if (ThreadUtil.rectRelation(getCellX(row, col) - spriteWidth / 2, getCellY(row, col) + spriteHeight / 4, spriteWidth, spriteHeight / 2, pressX, pressY, 1, 1) != 1
                                                    && !cellLocked[row][col]) {
                                                pressedCol = col;
                                                selectedRow = row;
                                                selectedCol = col;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Later frames scroll by the pointer movement, so the map
                                    // follows the finger: moving 15 pixels right lowers scrollX by
                                    // 15.
                                    scrollX += lastTouchX - curX;
                                    scrollY += lastTouchY - curY;
                                    lastTouchX = curX;
                                    lastTouchY = curY;
                                }
                                // a long press or a drag cancels the tap on a cell
                                if (now - pressTime >= 200L) {
                                    pressedCol = -1;
                                }
                                // Any movement of more than 50 pixels on either axis from the
                                // press point also drops the tap candidate.
                                if (MathUtil.abs(curX - pressX) > 50 || MathUtil.abs(curY - pressY) > 50) {
                                    pressedCol = -1;
                                }
                            } else {
                                // Release frame: clearing the last touch point makes the next
                                // press start fresh.
                                lastTouchX = -1;
                                lastTouchY = -1;
                                // A tap that survived the time and distance checks, followed by a
                                // cursor x of -1, opens the build action for the cell selected on
                                // press.
                                if (pressedCol != -1 && curX == -1) {
                                    startAction(0);
                                    pressedCol = -1;
                                } else if (WindowRegistry.fillRect(1, getCellX(-1, 0) - spriteWidth, getCellY(-1, 0), spriteWidth << 1, 110)) {
                                    pressedCol = 0;
                                    selectedRow = -1;
                                    selectedCol = 0;
                                    int status;
                                    if ((status = GameStateLoader.getRowStage(fiefIndex, 0)) == 2) {
                                        MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                                    }
                                } else {
                                    // Otherwise the first unlocked cell whose lower half contains
                                    // the touch is selected: the box is spriteWidth wide, centred
                                    // on the anchor, from y + spriteHeight/4 to y +
                                    // 3*spriteHeight/4. Example: sprite 64 by 48 at (300, 200)
                                    // gives x 268..332 and y 212..236.
                                    for (int row = 0; row < buildGrid.length; row++) {
                                        for (int col = 0; col < buildGrid[row].length; ) {
                                            if (!cellLocked[row][col]
                                                    && WindowRegistry.fillRect(1,
                                                    getCellX(row, col) - spriteWidth / 2,
                                                    getCellY(row, col) + spriteHeight / 4,
                                                    spriteWidth, spriteHeight / 2)) {
                                                pressX = curX;
                                                pressY = curY;
                                                pressedCol = col;
                                                selectedRow = row;
                                                selectedCol = col;
                                                int slotId = GameStateLoader.findSlotOf(fiefIndex, buildGrid[selectedRow][selectedCol]);
                                                int status;
                                                if ((status = GameStateLoader.getRowStage(fiefIndex, slotId)) == 2) {
                                                    MusicPlayer.setTrack(1, 1, "menu.mid", 1);
                                                }
                                                break;
                                            }
                                            col++;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (GameStateMachine.getState() == 13) {
                        ResourceLoader.start(2);
                    }
                } else {
                    state = 3;
                    CityMap.enterCityEdit();
                }
            }
            if (dragState == 1) {
                dirty = false;
            }
            // Clamping to the map. Example: a map 1600 wide, a screen 480 wide and scrollX 1200
            // give 1120. The upper bound is applied last, so a map narrower than the screen ends
            // with a negative offset.
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollX + screenWidth > mapWidth) {
                scrollX = mapWidth - screenWidth;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY + screenHeight > mapHeight) {
                scrollY = mapHeight - screenHeight;
            }
            // Scroll changes only take effect on the map animation through these setters.
            GameScreen2.setAnimationX(mapKey, scrollX);
            GameScreen2.setAnimationY(mapKey, scrollY);
            GameScreen2.stopAnimation(mapKey);
            GameScreen2.resetText("bSelect");
            GameScreen2.resetText("bSelect1");
            // The screen backup is saved here unless GameScreen has a pending flag; render
            // restores it at the start of each frame.
            if (!GameScreen.isPendingFlag()) {
                GameScreen.saveScreenBackup(true);
            }
            return;
        } else if (state == 1) {
            String sel;
            if ((sel = MenuManager.pollSelection(menuListKey, 3)).endsWith("2")) {
                int[] arr = null;
                if (arr[MenuManager.getSelected(menuListKey)] == 0) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 1) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 2) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 3) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 4) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 5) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 6) {
                } else if (arr[MenuManager.getSelected(menuListKey)] == 7) {
                    state = 0;
                    dirty = true;
                }
                WindowRegistry.clearInput();
            }
            return;
        } else if (state == 2) {
        } else if (state == 3) {
            // City edit stays active until the command handler returns -1.
            if (CityMap.handleCityCommands() == -1) {
                state = 0;
                return;
            }
        } else if (state == 4) {
            if (pendingAction == 21) {
                int armyResult;
                // A tick result of 0 closes the army panel back to the map, 1 leaves for
                // FiefScreen (state 12) on tab 2, and other values keep the panel open.
                if ((armyResult = ArmyPanel.tick()) != 0) {
                    if (armyResult == 1) {
                        state = 0;
                        GameStateMachine.setPrevState(GameStateMachine.getState());
                        FiefScreen.resetSession();
                        FiefScreen.setSessionTime(fiefId);
                        GameStateMachine.setState(12);
                        FiefScreen.selectTab(2);
                    }
                    return;
                }
                state = 0;
            } else if (pendingAction == 22) {
                int processResult;
                // Result 1 picks a fief from the list; a row index beyond activeIds falls back to
                // the first id, and openFief only runs when that id differs from the current one.
                if ((processResult = FiefScreen.processInput()) != 0) {
                    if (processResult == 1) {
                        state = 0;
                        int idx = FiefScreen.getSelectedRow();
                        long target = GameStateLoader.getIdAt(0);
                        if (idx < GameStateLoader.activeIds().length) {
                            target = GameStateLoader.getIdAt(idx);
                        }
                        if (target != fiefId) {
                            openFief(target);
                            return;
                        }
                    }
                    return;
                }
                state = 0;
            } else if (FiefScreen.updateBuildPanel() == 0) {
                state = 0;
            }
            return;
        } else if (state == 5) {
            // The side list keeps state 5 until handleMenu reports it closed with -1.
            if (handleMenu() == -1) {
                state = 0;
                return;
            }
        } else if (state == 6) {
            AchieveTaskScreen.showTipOnce();
        } else if (state == 7) {
            AchieveTaskScreen.updateDetail();
            return;
        }
        return;
    }

    /**
     * Every state draws the map first and then its own overlay; the tip is drawn after
     * finishBackup, so it sits on top in every state.
     */
    public static void render() {
        drawing = false;
        GameScreen.restoreScreenBackup();
        if (state == 0) {
            drawMap();
        } else if (state == 1) {
            drawMap();
            drawMap();
            short[] bounds = MenuManager.getBounds(menuListKey);
            // The window frame extends 5 pixels beyond the menu bounds on each side: x - 5 and
            // width + 10.
            TipPanel.drawWindow(4, bounds[0] - 5, bounds[1] - 5, bounds[2] + 10, bounds[3] + 10);
            MenuManager.drawMenu(menuListKey, true);
        } else if (state == 2) {
            drawMap();
        } else if (state == 3) {
            drawMap();
            CityMap.drawCityInfo();
        } else if (state == 4) {
            drawMap();
            if (pendingAction == 21) {
                ArmyPanel.drawScreen();
            } else if (pendingAction == 22) {
                FiefScreen.draw2();
            } else {
                FiefScreen.drawBuildPanel2();
            }
        } else if (state == 5) {
            drawMap();
        } else if (state == 6) {
            drawMap();
            AchieveTaskScreen.layoutTip();
        } else if (state == 7) {
            drawMap();
            AchieveTaskScreen.drawDetail();
        }
        GameScreen.finishBackup(1);
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    /**
     * Tile sizes must be measured first, because the scroll clamping, marker placement and drawing
     * that follow use them.
     */
    private static void initMap() {
        state = 0;
        spriteWidth = GameScreen2.getTileX(189, 0);
        spriteHeight = GameScreen2.getTileY(189, 0);
        popupWidth = GameScreen2.getTileX(466, 0);
        popupHeight = GameScreen2.getTileY(466, 0);
        bubbleWidth = GameScreen2.getTileX(467, 0);
        bubbleHeight = GameScreen2.getTileY(467, 0);
        GameScreen2.addAnimation(mapKey, mapLayer, 540, 100);
        // The scroll offset is read back from the map animation and clamped the same way update
        // does.
        scrollX = GameScreen2.getAnimationX(mapKey);
        scrollY = GameScreen2.getAnimationY(mapKey);
        int mapWidth = GameScreen2.getAnimationIndex(mapKey);
        int mapHeight = GameScreen2.getAnimationLength(mapKey);
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollX + screenWidth > mapWidth) {
            scrollX = mapWidth - screenWidth;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY + screenHeight > mapHeight) {
            scrollY = mapHeight - screenHeight;
        }
        GameScreen2.setAnimationX(mapKey, scrollX);
        GameScreen2.setAnimationY(mapKey, scrollY);
        GameScreen2.playAnimation(mapKey);
        // "bSelect" starts at row 1, column 0; "bSelect1" starts at the origin until a selection
        // positions it.
        GameScreen2.addTextItem("bSelect", 155, cellPos[1][0] - scrollX, cellPos[1][1] + spriteHeight / 2 - scrollY);
        GameScreen2.scrollText("bSelect", 3, -1);
        GameScreen2.addTextItem("bSelect1", 155, 0, 0);
        GameScreen2.scrollText("bSelect1", 0, -1);
        // The cell arrays are sized from buildGrid, using row 0's length as the width for every
        // row.
        cellLocked = new boolean[buildGrid.length][buildGrid[0].length];
        cellStatus = new byte[buildGrid.length][buildGrid[0].length];
        cellLevel = new byte[buildGrid.length][buildGrid[0].length];
        for (int row = 0; row < buildGrid.length; row++) {
            for (int col = 0; col < buildGrid[row].length; col++) {
                // Drops any building sprite left from the previous fief before the cells are
                // rebuilt.
                GameScreen2.removeText(new StringBuffer().append(buildShowPrefix).append(buildGrid[row][col]).toString(), false);
                int slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[row][col]);
                // A cell is locked when its key is at least maxSlotCount or its row kind is 1;
                // locked cells keep status and level 0 and are skipped by selection and drawing of
                // buildings.
                cellLocked[row][col] = buildGrid[row][col] >= GameStateLoader.maxSlotCount()
                        || GameStateLoader.getRowKindOrDefault(fiefIndex, slot) == 1;
                if (!cellLocked[row][col]) {
                    cellStatus[row][col] = (byte) GameStateLoader.getRowStage(fiefIndex, slot);
                    cellLevel[row][col] = GameStateLoader.getRowReset(fiefIndex, slot);
                }
            }
        }
        mainStatus = GameStateLoader.getRowStage(fiefIndex, 0);
        // Each value below maxSlots is passed to tryActivateCell as a building key, which creates
        // or updates its "buildShow" sprite.
        for (int slot = 0; slot < GameStateLoader.maxSlots; slot++) {
            tryActivateCell(slot);
        }
        popupWidth = GameScreen2.getTileX(466, 0);
        popupHeight = GameScreen2.getTileY(466, 0);
        CityMap.computeLayout();
        dirty = true;
    }

    private static void drawMap() {
        drawing = true;
        GameScreen2.renderAnimation(mapKey);
        GameScreen2.drawAnimation(mapKey, screenWidth, screenHeight);
        boolean rootSelected = selectedRow == -1;
        // The main cell sits at map position (812, 258); its popup is 110 + 32 pixels above the
        // top of the popup image, and the value bubble 7 pixels above the anchor.
        int x = 812 - scrollX;
        int y = 258 - scrollY;
        drawBuildShow(0, x, y);
        drawPopupTitle(0, x - popupWidth / 2, y - 110 - 32 - popupHeight, rootSelected);
        drawTooltip(x - bubbleWidth / 2, y - bubbleHeight - 7, GameStateLoader.getRowReset(fiefIndex, 0), rootSelected);
        int status;
        // Stages 2 and 3 have a progress display.
        if ((status = GameStateLoader.getRowStage(fiefIndex, 0)) == 2 || status == 3) {
            drawCellIcon(-1, -1);
        }
        updateCellState(-1, -1);
        // When the main cell is selected, the selection markers are placed above it; "bSelect1" is
        // not aligned in view mode 2.
        if (rootSelected) {
            GameScreen2.setTextMargin("bSelect", x, y - 55 + 7);
            GameScreen2.scrollText("bSelect", 6, -1);
            GameScreen2.alignText("bSelect", 0);
            GameScreen2.setTextMargin("bSelect1", x, y - 55 - 20);
            if (viewMode != 2) {
                GameScreen2.alignText("bSelect1", 0);
            }
        }
        for (int row = 0; row < buildGrid.length; row++) {
            for (int col = 0; col < buildGrid[row].length; col++) {
                int colIdx = col;
                int rowIdx = row;
                boolean isSelected = rowIdx == selectedRow && colIdx == selectedCol;
                // Same formula as getCellX and getCellY, inlined here.
                int drawX = cellPos[rowIdx][0] - stepX * colIdx - scrollX;
                int drawY = cellPos[rowIdx][1] + stepY * colIdx - scrollY;
                // The test rectangle is two sprites wide starting one sprite left of the anchor,
                // matching the two images drawn below at drawX and drawX - spriteWidth. Cells
                // reported as relation 1 are skipped entirely, including repositioning their text
                // items.
                int hit = ThreadUtil.rectRelation(
                        cellPos[rowIdx][0] - stepX * colIdx - scrollX - spriteWidth,
                        cellPos[rowIdx][1] + stepY * colIdx - scrollY,
                        spriteWidth << 1, spriteHeight, 0, 0, screenWidth, screenHeight);
                if (hit != 1) {
                    if (cellLocked[rowIdx][colIdx]) {
                        GameScreen2.drawImage(194, drawX, drawY, 0);
                        GameScreen2.drawImage(194, drawX - spriteWidth, drawY, 2);
                    } else {
                        GameScreen2.drawImage(189, drawX, drawY, 0);
                        GameScreen2.drawImage(189, drawX - spriteWidth, drawY, 2);
                        int slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[rowIdx][colIdx]);
                        byte stateVal = GameStateLoader.getRowState(fiefIndex, slot);
                        byte resetVal = GameStateLoader.getRowReset(fiefIndex, slot);
                        int stage = GameStateLoader.getRowStage(fiefIndex, slot);
                        int popX = drawX - popupWidth / 2;
                        int popY = drawY - 20 - popupHeight;
                        // Stage 0 draws no building, stage 1 draws the building sprite, and stages
                        // 2 and 3 add the progress icon.
                        if (stage != 0) {
                            if (stage != 1) {
                                if (stage == 2 || stage == 3) {
                                    drawBuildShow(buildGrid[rowIdx][colIdx], drawX, drawY + spriteHeight - 5);
                                    drawCellIcon(rowIdx, colIdx);
                                }
                            } else {
                                drawBuildShow(buildGrid[rowIdx][colIdx], drawX, drawY + spriteHeight - 5);
                            }
                        }
                        // Popup and bubble are only drawn for built cells and only on frames where
                        // dirty is set.
                        if (stage != 0 && dirty) {
                            drawPopupTitle(stateVal, popX, popY, isSelected);
                            drawTooltip(drawX - bubbleWidth / 2, drawY + spriteHeight - bubbleHeight - 7, resetVal, isSelected);
                        }
                        updateCellState(rowIdx, colIdx);
                        // The recruit marker exists only while the row has an id array; a return
                        // of 0 from addTextItem sets sequence 0 on it, and the marker is removed
                        // again when the array is null.
                        String prefix = new StringBuffer().append("buildShowSprrecruite").append(slot).toString();
                        if (GameStateLoader.getRowIdsArray(fiefIndex, slot) != null) {
                            if (GameScreen2.addTextItem(prefix, 3031, 0, 0, false) == 0) {
                                GameScreen2.scrollText(prefix, 0, -1);
                            }
                            GameScreen2.resetText(prefix);
                            GameScreen2.setTextMargin(prefix, drawX, drawY + spriteHeight / 2);
                            GameScreen2.alignText(prefix, 0);
                        } else {
                            GameScreen2.removeText(prefix, false);
                        }
                        prefix = new StringBuffer().append("buildShowSprresearch").append(slot).toString();
                        // The research marker follows the same pattern, shown while the row's time
                        // is a known id.
                        if (GameStateLoader.isKnownId(GameStateLoader.getRowTime(fiefIndex, slot))) {
                            if (GameScreen2.addTextItem(prefix, 3032, 0, 0, false) == 0) {
                                GameScreen2.scrollText(prefix, 0, -1);
                            }
                            GameScreen2.resetText(prefix);
                            GameScreen2.setTextMargin(prefix, drawX, drawY + spriteHeight / 2);
                            GameScreen2.alignText(prefix, 0);
                        } else {
                            GameScreen2.removeText(prefix, false);
                        }
                    }
                    if (isSelected) {
                        GameScreen2.scrollText("bSelect", 4, -1);
                        // The label sits 5 pixels right of the anchor and halfway down the sprite,
                        // minus 3; "bSelect1" sits 20 pixels above it.
                        int labelX = getCellX(selectedRow, selectedCol) + 5;
                        int labelY = getCellY(selectedRow, selectedCol) + spriteHeight / 2 - 3;
                        GameScreen2.setTextMargin("bSelect", labelX, labelY);
                        GameScreen2.setTextMargin("bSelect1", labelX, labelY - 20);
                        GameScreen2.alignText("bSelect", 0);
                        if (viewMode != 2) {
                            GameScreen2.alignText("bSelect1", 0);
                        }
                    }
                }
            }
        }
        // Menu bars, buttons, list and task panel are skipped while the chat panel status is 1,
        // and everything here is skipped on frames where a drag cleared dirty.
        if (dirty) {
            if (ChatPanel.getStatus() != 1) {
                CityMap.drawMenuBar(1);
                if (enableDemolish) {
                    CityMap.drawTopBar();
                    if (AchieveTaskScreen.getTimeLeft() != -1L) {
                        CityMap.drawOnlineTimer();
                    }
                }
                CityMap.drawStatusBar();
                if (enableRepair) {
                    CityMap.drawMenuButtons();
                }
                // The menu entries use image 3001 in map state 0 and 1762 in any other state.
                int menuId = 3001;
                if (state != 0) {
                    menuId = 1762;
                }
                CityMap.drawMenuEntries(2998, menuId, true);
                if (enableList) {
                    drawMenu();
                }
                CityMap.drawTaskPanel();
            }
            ChatPanel.draw();
        }
    }

    public static boolean isDrawing() {
        return drawing;
    }

    /**
     * All four flags are cleared first, so in state 3 with a non-zero view mode they all stay
     * false. Example: accessLevel 1 with viewMode 0 turns on menu and demolish but not repair or
     * list, which need accessLevel 0.
     */
    static void refreshFlags() {
        accessLevel = CopyerList.getSetting(8);
        viewMode = CopyerList.getSetting(1);
        enableMenu = false;
        enableDemolish = false;
        enableRepair = false;
        enableList = false;
        if (state == 3 && viewMode != 0) {
            return;
        }
        if (accessLevel != 2 && viewMode != 2) {
            enableMenu = true;
        }
        if (accessLevel != 2 && viewMode != 2) {
            enableDemolish = true;
        }
        if (accessLevel == 0 && viewMode != 2) {
            enableRepair = true;
        }
        if (accessLevel == 0 && viewMode != 2) {
            enableList = true;
        }
    }

    static boolean isEnableMenu() {
        return enableMenu;
    }

    /**
     * Draws nothing unless dirty. Defaults describe the main cell: anchor (812, 148) on the map,
     * label 32 + popupHeight above it; a grid cell uses its own anchor and a label 20 +
     * popupHeight above.
     */
    private static void drawCellIcon(int row, int col) {
        if (dirty) {
            int status = mainStatus;
            int x = 812 - scrollX;
            int y = 258 - scrollY - 110;
            int labelY = y - 32 - popupHeight;
            int slot = 0;
            byte key = 0;
            if (row != -1) {
                x = cellPos[row][0] - stepX * col - scrollX;
                y = cellPos[row][1] + stepY * col - scrollY;
                labelY = y - 20 - popupHeight;
                slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[row][col]);
                key = buildGrid[row][col];
                status = cellStatus[row][col];
            }
            int stage = GameStateLoader.getRowStage(fiefIndex, slot);
            byte stateVal = GameStateLoader.getRowState(fiefIndex, slot);
            byte resetVal = GameStateLoader.getRowReset(fiefIndex, slot);
            for (int sprite = 0; sprite < 2; sprite++) {
                String name;
                // Two sprites named "buildShowSpr" + key + 0 or 1; when the text state is 1,
                // sprite 0 switches to sequence 1 if the cached status is 0 and to sequence 2
                // otherwise, and sprite 1 to sequence 0.
                GameScreen2.addTextItem(name = new StringBuffer().append("buildShowSpr").append(key).append(sprite).toString(), 428, 0, 0);
                if (GameScreen2.getTextState(name) == 1) {
                    if (status == 0) {
                        GameScreen2.scrollText(name, sprite == 0 ? 1 : 0, -1);
                    } else {
                        GameScreen2.scrollText(name, sprite == 0 ? 2 : 0, -1);
                    }
                }
                GameScreen2.setTextMargin(name, x, y + spriteHeight);
                GameScreen2.resetText(name);
                GameScreen2.alignText(name, 0);
            }
            // Stage 2 looks up the next level (reset + 1) and shows the remaining share; stage 3
            // halves the total at the current level and shows the part done. Example: total 600
            // and done 150 give 75 for stage 2; for stage 3 the total becomes 300, giving 50.
            int total = GameStateLoader.getUnitEffect7(stateVal, resetVal + (stage == 3 ? 0 : 1));
            int done = GameStateLoader.getRowCount(fiefIndex, slot) / 1000;
            if (stage == 3) {
                total /= 2;
            }
            TipPanel.drawProgressBar(x - spriteWidth / 2, labelY + popupHeight + 2, spriteWidth, (stage == 2 ? total - done : done) * 100 / total, 3);
            // The timer is centred as if eight digit units wide, shifting left by four units.
            TipPanel.drawTimer((long) done, 6, x - (TipPanel.getDigitUnit(6) << 3) / 2, labelY + popupHeight + 2 + 4);
        }
    }

    /**
     * Cell state is cached and compared each frame, so the completion effects below fire once per
     * stage change. Item names join row and column: row 2, column 3 gives "endSpr230" and
     * "endSpr231", and the main cell gives "endSpr-1-1" + index.
     */
    private static void updateCellState(int row, int col) {
        String prefix = new StringBuffer().append("endSpr").append(row).append(col).toString();
        int x = 812 - scrollX;
        int y = 258 - scrollY - 110;
        int status = mainStatus;
        byte level = 0;
        int slot = 0;
        byte buildKey = 0;
        int stage = GameStateLoader.getRowStage(fiefIndex, 0);
        if (row != -1) {
            x = cellPos[row][0] - stepX * col - scrollX;
            y = cellPos[row][1] + stepY * col - scrollY;
            status = cellStatus[row][col];
            level = cellLevel[row][col];
            slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[row][col]);
            buildKey = buildGrid[row][col];
            stage = GameStateLoader.getRowStage(fiefIndex, slot);
        }
        if (status != stage) {
            // A change away from cached stage 2 with a new level plays the sound, the second
            // effect and refreshes the building sprite, whose sequence is capped at 4; state value
            // 0 also sends a ping.
            if (status == 2 && level != GameStateLoader.getRowReset(fiefIndex, slot)) {
                MusicPlayer.setTrack(1, 1, "choose.mp3", 1);
                GameScreen2.addTextItem(new StringBuffer().append(prefix).append(1).toString(), 428, 0, 0);
                GameScreen2.scrollText(new StringBuffer().append(prefix).append(1).toString(), 4, 0);
                byte stateVal = GameStateLoader.getRowState(fiefIndex, slot);
                GameScreen2.addTextItem(new StringBuffer().append(buildShowPrefix).append(buildKey).toString(), mapIconId(stateVal), 0, 0);
                byte resetVal;
                if ((resetVal = GameStateLoader.getRowReset(fiefIndex, slot)) >= 4) {
                    resetVal = 4;
                }
                if (stateVal == 0) {
                    CountryScreen.sendPing();
                }
                GameScreen2.scrollText(new StringBuffer().append(buildShowPrefix).append(buildKey).toString(), resetVal, -1);
            }
            GameScreen2.addTextItem(new StringBuffer().append(prefix).append(0).toString(), 428, 0, 0);
            GameScreen2.scrollText(new StringBuffer().append(prefix).append(0).toString(), 3, 0);
            // The cache is updated so the same change does not trigger again on the next frame.
            if (row != -1) {
                cellStatus[row][col] = (byte) stage;
            } else {
                mainStatus = stage;
            }
        }
        // While an effect's text state is 0, it is moved to the cell and advanced; once it reports
        // 1 after that, it is removed.
        for (int sprite = 0; sprite < 2; sprite++) {
            if (GameScreen2.getTextState(new StringBuffer().append(prefix).append(sprite).toString()) == 0) {
                GameScreen2.setTextMargin(new StringBuffer().append(prefix).append(sprite).toString(), x, y + spriteHeight);
                GameScreen2.alignText(new StringBuffer().append(prefix).append(sprite).toString(), 0);
                GameScreen2.resetText(new StringBuffer().append(prefix).append(sprite).toString());
                if (GameScreen2.getTextState(new StringBuffer().append(prefix).append(sprite).toString()) == 1) {
                    GameScreen2.removeText(new StringBuffer().append(prefix).append(sprite).toString(), false);
                }
            }
        }
    }

    private static void drawPopupTitle(int stateVal, int x, int y, boolean highlight) {
        // In any view mode other than 0, only the highlighted cell gets a popup.
        if (viewMode != 0 && !highlight) {
            return;
        }
        GameScreen2.drawImage(466, x, y, 0);
        int icon;
        // The unit icon is centred inside the frame; for example a 60-wide frame and a 40-wide
        // icon put it 10 pixels in.
        GameScreen2.drawImage(icon = GameStateLoader.getUnitType(stateVal), x + (popupWidth - GameScreen2.getTileX(icon, 0)) / 2, y + (popupHeight - GameScreen2.getTileY(icon, 0)) / 2, 0);
    }

    /**
     * The argument is used as a building key to find the slot, but the item name is built from the
     * row's kind. Rows with a negative time are left alone and return false.
     */
    private static boolean tryActivateCell(int index) {
        int result = -1;
        int slot = GameStateLoader.findSlotOf(fiefIndex, index);
        if (GameStateLoader.getRowTime(fiefIndex, slot) >= 0L) {
            byte kind = GameStateLoader.getRowKind(fiefIndex, slot);
            byte stateVal = GameStateLoader.getRowState(fiefIndex, slot);
            byte resetVal = GameStateLoader.getRowReset(fiefIndex, slot);
            String prefix = new StringBuffer().append(buildShowPrefix).append(kind).toString();
            int icon = mapIconId(stateVal);
            result = GameScreen2.addTextItem(prefix, icon, 0, 0, true);
            GameScreen2.setTextTarget(prefix, icon);
            int level = GameStateLoader.tierForLevel(resetVal) - 1;
            // Results 0 and 2 set the sequence to the level's tier minus one and return true; any
            // other result returns false.
            if (result == 0) {
                GameScreen2.scrollText(prefix, level, -1);
            } else if (result == 1) {
                ThreadUtil.log("");
            } else if (result == 2) {
                GameScreen2.scrollText(prefix, level, -1);
            }
        }
        if (result != 0 && result != 2) {
            return false;
        }
        return true;
    }

    /**
     * Uses the group image unless that layer is missing or view mode is 2; then a key listed in
     * iconKeys takes its iconIds entry (key 3 gives 1269), and an unlisted key keeps the group
     * image.
     */
    private static int mapIconId(int key) {
        int icon = GameStateLoader.getUnitGroup(key);
        if (!GameScreen2.hasLayer(icon) || viewMode == 2) {
            for (int idx = 0; idx < iconKeys.length; idx++) {
                if (iconKeys[idx] == key) {
                    icon = iconIds[idx];
                }
            }
        }
        return icon;
    }

    /**
     * Positions the sprite only when tryActivateCell reports it created or updated.
     */
    private static void drawBuildShow(int buildKey, int x, int y) {
        String prefix = new StringBuffer().append(buildShowPrefix).append(buildKey).toString();
        if (tryActivateCell(buildKey)) {
            GameScreen2.setTextMargin(prefix, x, y);
            GameScreen2.resetText(prefix);
            GameScreen2.alignText(prefix, 0);
        }
    }

    private static void drawTooltip(int x, int y, int value, boolean highlight) {
        // In any view mode other than 0, only the highlighted cell shows its value bubble.
        if (viewMode != 0 && !highlight) {
            return;
        }
        GameScreen2.drawImage(467, x, y, 0);
        int digitH = TipPanel.getDigitHeight(6);
        int textW = TipPanel.measureNumber(6, value);
        // The number is centred in the bubble; a 50-wide bubble and a 20-wide number start 15
        // pixels in.
        TipPanel.drawNumber(6, value, -1, x + (bubbleWidth - textW) / 2, y + (bubbleHeight - digitH) / 2, true);
    }

    /**
     * Actions 21 and 22 only record the action. Any other action prepares the build panel for the
     * selected slot (slot 0 for the main cell), and a locked cell sends the screen back to state 0
     * instead.
     */
    private static void startAction(int action) {
        pendingAction = action;
        state = 4;
        if (pendingAction != 21 && pendingAction != 22) {
            int slot = 0;
            if (selectedRow >= 0) {
                slot = GameStateLoader.findSlotOf(fiefIndex, buildGrid[selectedRow][selectedCol]);
            }
            if (selectedRow >= 0 && cellLocked[selectedRow][selectedCol]) {
                state = 0;
                return;
            }
            FiefScreen.resetPanels();
            FiefScreen.setBuildSelection(fiefId, slot);
            GameStateMachine.setPrevState(13);
        }
    }

    /**
     * Row -1 is the main cell; grid cells step left by stepX per column. Example: row 3, column 5
     * gives 945 - 310 = 635 before scrolling.
     */
    private static int getCellX(int row, int col) {
        if (row == -1) {
            return 812 - scrollX;
        }
        return cellPos[row][0] - stepX * col - scrollX;
    }

    /**
     * The main cell's y of 148 is 110 above the 258 drawMap uses for it; grid cells step down by
     * stepY per column, so row 3, column 5 gives 339 + 165 = 504.
     */
    private static int getCellY(int row, int col) {
        if (row == -1) {
            return 148 - scrollY;
        }
        return cellPos[row][1] + stepY * col - scrollY;
    }

    /**
     * Returns false when the selection moved and true when it refused; row must be 0 to 3, because
     * row -1 would index cellLocked with -1. The test uses the lower half of the sprite against
     * the full screen.
     */
    private static boolean tryHitCell(int row, int col) {
        long now = GameStateMachine.getElapsed();
        int x = getCellX(row, col);
        int y = getCellY(row, col);
        if (!cellLocked[row][col] && ThreadUtil.rectRelation(x - spriteWidth / 2, y + spriteHeight / 2, spriteWidth, spriteHeight / 2, 0, 0, screenWidth, screenHeight) == 2) {
            selectedRow = row;
            selectedCol = col;
            return false;
        }
        return true;
    }

    static int handleMenu() {
        long now = GameStateMachine.getElapsed();
        // Lazy layout on the first call: a 60-pixel panel against the right edge, a third of the
        // way down, with a header as tall as image 1919.
        if (panelWidth == 0) {
            panelWidth = 60;
            headerHeight = GameScreen2.getTileY(1919, 0);
            panelX = screenWidth - panelWidth;
            panelY = screenHeight / 3;
        }
        int navigate = 0;
        // A tap on the header toggles the list. Opening rebuilds the menu 80 pixels wide under the
        // header, one frame-17 line per item, and restores listIndex; closing restarts the idle
        // timer. Input is cleared so the tap is not handled again this frame.
        if (enableList && WindowRegistry.fillRect(1, panelX, panelY, panelWidth, headerHeight)) {
            if (listState == -1) {
                listState = 0;
                MenuManager.removeMenu(listKey, true);
                MenuManager.addMenu(listKey, panelX + panelWidth - 80, panelY + headerHeight, 80, TipPanel.getFrameHeight(17) * menuItems.length);
                for (int idx = 0; idx < menuItems.length; idx++) {
                    String item;
                    CommandQueue.addPositionedCommand(item = menuItems[idx], 0, -1, -1, item, 80);
                    MenuManager.addItem(listKey, item);
                }
                MenuManager.setSelected(listKey, listIndex);
            } else {
                listState = -1;
                lastActionTime = now;
            }
            WindowRegistry.clearInput();
        } else if (listState == -1 || listState == -2) {
            // While closed or shrunk, key 32768 cycles the category and brings the panel back to
            // its full closed form.
            if (WindowRegistry.isKeyPressed(32768)) {
                if (++listIndex >= menuItems.length) {
                    listIndex = 0;
                }
                listState = -1;
                lastActionTime = now;
            } else if (listState == -1) {
                long[] keys = RecordStore2.findKeys(fiefId, listIndex == 0 ? 0 : 1);
                // With category 0 and no records, a tap on the placeholder area measured by
                // drawMenu jumps straight to FiefScreen tab 2 and returns -1.
                if (listIndex == 0 && keys.length == 0) {
                    if (enableList && WindowRegistry.fillRect(1, screenWidth - itemWidth, panelY + headerHeight, itemWidth, itemHeight)) {
                        GameStateMachine.setPrevState(GameStateMachine.getState());
                        FiefScreen.resetSession();
                        if (CopyerList.getMode() == 1) {
                            FiefScreen.setSessionTime(FiefMapScreen.getCurrentMapId());
                        } else {
                            FiefScreen.setSessionTime(fiefId);
                        }
                        GameStateMachine.setState(12);
                        FiefScreen.selectTab(2);
                        listState = -1;
                        WindowRegistry.clearInput();
                        return listState;
                    }
                } else if (enableList) {
                    // Otherwise a tap on any of the visibleCount rows drawn last frame requests
                    // navigation; rows are tested with the last measured item size.
                    for (int idx = 0; idx < visibleCount; idx++) {
                        if (WindowRegistry.fillRect(1, screenWidth - itemWidth, panelY + headerHeight + itemHeight * idx, itemWidth, itemHeight)) {
                            navigate = 1;
                            WindowRegistry.clearInput();
                            break;
                        }
                    }
                }
            }
        }
        if (listState == 0) {
            // While open, key 8 closes the list; otherwise the menu selection is copied into
            // listIndex, a result ending in "2" closes it, and any touch on the screen closes it
            // as well.
            if (WindowRegistry.isKeyPressed(8)) {
                listState = -1;
                WindowRegistry.clearInput();
                lastActionTime = now;
            } else {
                String sel = MenuManager.pollSelection(listKey, 3);
                listIndex = MenuManager.getSelected(listKey);
                if (sel.endsWith("2")) {
                    listState = -1;
                    lastActionTime = now;
                }
                if (WindowRegistry.fillRect(1, 0, 0, screenWidth, screenHeight)) {
                    listState = -1;
                    WindowRegistry.clearInput();
                }
            }
        } else if (now - lastActionTime >= scrollDelay && listIndex != 0) {
            listState = -2;
        }
        // Opens FiefScreen (state 12) on tab listIndex + 2; the session time comes from the fief
        // map screen in mode 1 and from this fief otherwise.
        if (navigate != 0) {
            listState = -1;
            lastActionTime = now;
            GameStateMachine.setPrevState(GameStateMachine.getState());
            FiefScreen.resetSession();
            if (CopyerList.getMode() == 1) {
                FiefScreen.setSessionTime(FiefMapScreen.getCurrentMapId());
            } else {
                FiefScreen.setSessionTime(fiefId);
            }
            GameStateMachine.setState(12);
            if (listIndex == 0) {
                FiefScreen.selectTab(2);
            } else if (listIndex == 1) {
                FiefScreen.selectTab(3);
            } else if (listIndex == 2) {
                FiefScreen.selectTab(4);
            } else if (listIndex == 3) {
                FiefScreen.selectTab(5);
            }
        }
        return listState;
    }

    static void drawMenu() {
        int hdrW = GameScreen2.getTileX(1932, 0);
        int hdrH = GameScreen2.getTileY(1932, 0);
        int rightX = panelX;
        // Shrunk: only the frame and icon 1933 are drawn, 5 pixels from the right edge, and that
        // position also places the badge at the end.
        if (listState == -2) {
            int x0;
            rightX = x0 = screenWidth - hdrW - 5;
            CityMap.drawPanelFrame(x0, panelY, panelWidth);
            GameScreen2.drawImage(1933, screenWidth - hdrW - 5, panelY + (headerHeight - hdrH) / 2, 0);
        } else {
            int iconX = panelX + 3;
            CityMap.drawPanelFrame(panelX, panelY, panelWidth);
            GameScreen2.drawImage(1932, iconX, panelY + (headerHeight - hdrH) / 2, 0);
            // The current category's label follows the header icon, 5 pixels to its right.
            TipPanel.drawOutlinedText(menuItems[listIndex], iconX + hdrW + 5, panelY + (headerHeight - textHeight) / 2, 11599837, 0, 0);
            if (listState == 0) {
                // Open list: each label is centred on its frame-17 line, and the selected line
                // gets a highlight window 1 pixel wider on each side and 3 pixels taller above and
                // below.
                short[] ids = MenuManager.getBounds(listKey);
                TipPanel.drawWindow(9, ids[0], ids[1], ids[2], ids[3]);
                int lineH = TipPanel.getFrameHeight(17);
                int rowY = ids[1];
                for (int r = 0; r < menuItems.length; r++) {
                    String s;
                    int textW = UiDraw.stringWidth(s = menuItems[r]);
                    TipPanel.drawOutlinedText(s, ids[0] + (ids[2] - textW) / 2, rowY + (lineH - textHeight) / 2, 15785089, 3348224, 0);
                    if (r == listIndex) {
                        TipPanel.drawWindow(3, ids[0] - 1, rowY - 3, ids[2] + 2, lineH + 6);
                    }
                    rowY += lineH;
                }
            } else if (listState == -1) {
                // visibleCount is rebuilt on each closed-state draw; handleMenu's next tap test
                // uses it.
                visibleCount = 0;
                TipPanel.getDigitUnit(9);
                TipPanel.getDigitHeight(9);
                int digitH = TipPanel.getDigitHeight(6);
                if (listIndex == 0 || listIndex == 3) {
                    int skipA = 0;
                    int skipB = 0;
                    long[] keys;
                    // Categories 0 and 3 list RecordStore2 keys of type 0 or 1; category 0 also
                    // shows each key's count at the icon's lower left.
                    if ((keys = RecordStore2.findKeys(fiefId, listIndex == 0 ? 0 : 1)).length != 0) {
                        int idx = 0;
                        while (true) {
                            if (idx >= keys.length) {
                                break;
                            }
                            short icon = TipPanel.pickFrame(RecordStore2.getValue(0, idx), 0);
                            int rowTop = panelY + headerHeight + itemHeight * idx;
                            // visibleCount is raised before the cut-off below, so the "more"
                            // marker row counts as a tappable entry too.
                            visibleCount = idx + 1;
                            itemWidth = GameScreen2.getTileX(icon, 0);
                            itemHeight = GameScreen2.getTileY(icon, 0);
                            int itemX = screenWidth - itemWidth;
                            // only two entries fit; the third slot shows a "more" marker
                            if (idx > 1) {
                                GameScreen2.drawImage(1966, itemX + (itemWidth - GameScreen2.getTileX(1966, 0)) / 2, rowTop, 0);
                                break;
                            }
                            GameScreen2.drawImage(icon, itemX, rowTop, 0);
                            if (listIndex == 0) {
                                TipPanel.drawNumber(6, KeyValueTable.getCount(keys[idx]), -1, itemX + 2, rowTop + itemHeight - digitH, true);
                            }
                            idx++;
                        }
                    } else {
                        // With no records, image 1967 (category 0) or 1965 (category 3) is centred
                        // in the panel, and its size becomes the item size handleMenu tests
                        // against.
                        int msgId = listIndex == 0 ? 1967 : 1965;
                        int msgX = panelX + (panelWidth - GameScreen2.getTileX(msgId, 0)) / 2;
                        int msgY = panelY + headerHeight;
                        itemWidth = GameScreen2.getTileX(msgId, 0);
                        itemHeight = GameScreen2.getTileY(msgId, 0);
                        GameScreen2.drawImage(msgId, msgX, msgY, 0);
                        GameScreen2.getTileX(msgId, 0);
                        GameScreen2.getTileY(msgId, 0);
                    }
                } else if (listIndex == 1 || listIndex == 2) {
                    // Categories 1 and 2 list row bytes, each drawn with its icon and a level from
                    // findRowInt or findRowInt2; rows stack by each icon's height and, as above,
                    // only two fit before the marker.
                    byte[] bytes = listIndex == 1 ? GameStateLoader.getRowBytes(fiefIndex) : GameStateLoader.getRowBytes2(fiefIndex);
                    int rowY = panelY + headerHeight;
                    if (bytes.length != 0) {
                        for (int idx = 0; idx < bytes.length; idx++) {
                            visibleCount = idx + 1;
                            int itemX = screenWidth - itemWidth;
                            if (idx > 1) {
                                GameScreen2.drawImage(1966, itemX + (itemWidth - GameScreen2.getTileX(1966, 0)) / 2, rowY, 0);
                                break;
                            }
                            int pad1 = 0;
                            int pad2 = 0;
                            short icon = TipPanel.pickFrame(DataTable.getAttack(bytes[idx]), 0);
                            int level = listIndex == 1 ? GameStateLoader.findRowInt(fiefIndex, bytes[idx]) : GameStateLoader.findRowInt2(fiefIndex, bytes[idx]);
                            itemWidth = GameScreen2.getTileX(icon, 0);
                            itemHeight = GameScreen2.getTileY(icon, 0);
                            GameScreen2.drawImage(icon, itemX, rowY, 0);
                            TipPanel.drawNumber(6, level, -1, itemX + 2, rowY + itemHeight - digitH, true);
                            rowY += itemHeight;
                        }
                    } else {
                        GameScreen2.drawImage(1965, panelX + (panelWidth - GameScreen2.getTileX(1965, 0)) / 2, rowY, 0);
                    }
                }
            }
        }
        // The digit badge is drawn 8 pixels left of the panel only in mode 0.
        if (CopyerList.getMode() == 0) {
            TipPanel.drawDigit(11, 9, rightX - 8, panelY - 1);
        }
    }
}
