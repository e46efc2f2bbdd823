/*
 * Runs the battlefield screen: a fight-info or watch-info packet fills parallel unit tables and
 * three per-side grids (march lanes in allyGrid, reserve formations in enemyGrid, combat cells in
 * siegeGrid), and startBattle keeps asking the server again while the battle is active. Each frame
 * update() handles input for the current phase, then updateEvents() replays the timed events those
 * packets queued: marches, cell moves, attacks, retreats, pauses and scripts. render() draws the
 * map, units, bars, floating damage numbers and a HUD with a minimap. All state is static and
 * shared, and a unit's id is found with MathUtil.indexOf in unitIds, whose index then addresses
 * every other unit array. handleFightInfo or handleWatchInfo must have filled the grids before
 * update and render touch them, and clearBattle drops them again.
 */
package unnamed;

public final class BattleController {
   /**
    * Screen mode: 0 is the live battlefield with input, 1 waits on a confirm dialog chosen by
    * subPhase, 2 shows the popup menu, 3 the display-adjust panel and 4 the army panel.
    * showDialog, openMenu, handleMenuAction and the reinforcement button switch it; update returns
    * it to 0.
    */
   static int phase;
   /**
    * Screen size is read once when the class loads, and all layout arithmetic below uses these
    * cached values.
    */
   static final int screenWidth = ThreadUtil.getScreenWidth();
   static final int screenHeight = ThreadUtil.getScreenHeight();
   private static int iconOffset;
   private static int mapId;
   /**
    * Map coordinates of the viewport's top-left corner. update clamps them every phase-0 frame
    * against marchMargins and minScrollY/maxScrollY, and drawing subtracts them from map
    * positions.
    */
   static int scrollX;
   static int scrollY;
   /**
    * Vertical scroll range in map pixels, chosen in the static initializer from the screen height.
    */
   static int minScrollY;
   static int maxScrollY;
   static int mapWidth;
   static int mapHeight;
   /**
    * Width of one combat cell in map pixels; the static initializer widens it in CopyerList mode
    * 1, and cellX, the march-length clamps and the reserve positions are all built from it.
    */
   static int cellWidth;
   private static int cellHeight;
   static int cellMargin;
   /**
    * Per side, how many pixels a marching unit travels from its margin before it arrives; derived
    * from sideScroll times 8 and clamped when the layout is built.
    */
   private static int[] marchLengths;
   /**
    * Per side, the stretch of map at the outer edge that the march lane leaves unused; it is where
    * marching units start and it also bounds horizontal scrolling.
    */
   static int[] marchMargins;
   /**
    * X of the line between the two sides' combat blocks; cellX measures every cell from it and the
    * minimap draws it as a vertical line.
    */
   static int frontLineX;
   /**
    * Last pointer position while dragging; -1 means no drag is in progress, so the next pressed
    * frame starts a new drag instead of scrolling.
    */
   private static int lastTouchX;
   private static int lastTouchY;
   private static int startTouchX;
   private static int startTouchY;
   /**
    * Set to 1 on any frame the view is being moved by a held key or a drag; while it is 1 the
    * soft-key and button branches are skipped and the camera is unlocked so the HUD is hidden.
    */
   private static int dragMode;
   private static long touchBeginTime;
   /**
    * Time the current direction key started being held, or -1; scrolling only begins once the key
    * has been held for more than 100 ms.
    */
   private static long holdStartTime;
   /**
    * drawHud draws nothing unless this is true; update sets it each phase-0 frame and clears it
    * again while dragging, and dialogs and menus clear it.
    */
   static boolean cameraLocked;
   /**
    * Holds a unit id rather than a time: while it is at least 0 and still in unitIds, phase 0
    * centres scrollX on that unit. handleFightInfo sets it to the player's first marching unit,
    * and any manual scroll sets it back to -1.
    */
   static long touchStartTime;
   private static int cursorWidth;
   private static int cursorHeight;
   /**
    * Arrow images drawn in the combat cells, one per side, indexed by side.
    */
   private static short[] cursorIds;
   private static int arrowWidth;
   private static int arrowHeight;
   private static int miniX;
   private static int miniY;
   private static int miniWidth;
   private static int miniHeight;
   /**
    * Cursor cell in siegeGrid: selectedSide picks the side, selectedRow the first index (a column
    * that cellX places) and selectedIndex the second (a lane that rowY places).
    */
   private static int selectedSide;
   private static int selectedIndex;
   private static int selectedRow;
   /**
    * Lane index armed when a tap lands on a cell; releasing while it is still set opens the menu
    * or picks the target. Holding 200 ms or moving more than 50 px clears it, so a drag never
    * counts as a tap.
    */
   private static int dragHoldIndex;
   private static String menuName;
   private static String[] menuTexts;
   private static short[] menuTextIdsA;
   private static short[] menuTextIdsB;
   /**
    * Action codes of the open popup menu, each also an index into menuTexts; the last entry is
    * always -1 and stands for the added return item.
    */
   private static byte[] menuActions;
   private static int menuIndex;
   /**
    * Player's own unit the menu was opened for; -1 means the menu acts on the whole army through
    * targetUnitId.
    */
   private static long selectedGeneralId;
   /**
    * Which confirm dialog phase 1 is waiting on: 0 battle over, 1 recall, 2 return to the world, 3
    * attack order, as set by showDialog.
    */
   private static int subPhase;
   public static boolean battleResultReady;
   /**
    * Unit the recall dialog will recall; -1 means the whole army of targetUnitId.
    */
   private static long pendingUnitId;
   /**
    * True while the player is choosing an enemy for an attack order (menu action 7); taps and the
    * cursor then accept only attackable cells.
    */
   private static boolean selectingTarget;
   /**
    * In target mode this holds the player's attacking unit, and autoAttackTargetId the chosen
    * enemy or -1 for an automatic attack; sendAttackCommand sends both in that order.
    */
   private static long attackTargetId;
   private static long autoAttackTargetId;
   /**
    * Pool of floating damage numbers: lossTimers counts down from 40 per drawn frame, 0 marks a
    * free entry, and the pool grows by 50 whenever it is full.
    */
   private static byte[] lossTimers;
   private static short[] lossX;
   private static short[] lossY;
   private static int[] lossCounts;
   /**
    * Low byte of the packet header; the reinforcement button is drawn and accepted only when it
    * equals 8.
    */
   private static byte battleFlags;
   /**
    * Counter appended to every unit's sprite name; starting at 10000 keeps it five digits long,
    * which is what displayName and the label code strip off.
    */
   private static int unitSerial;
   /**
    * Unit table: every array from here to unitFlags is indexed by the same slot, and an id of -1
    * marks a free slot. registerUnit fills slots, removeUnit frees them, and both grow or clear
    * all arrays together.
    */
   static long[] unitIds;
   private static byte[] unitSide;
   private static String[] unitNames;
   private static short[] unitGeneralIds;
   private static short[] unitMaxTroops;
   static short[] unitTroops;
   private static short[] unitReviveTimer;
   private static long[] unitReviveStart;
   private static short[] unitX;
   private static short[] unitY;
   /**
    * Per-unit state bits as the code sets them: 4 while the attack animation plays, 8 while a hit
    * effect shows on the unit, 0x10 once it starts its dying animation, 0x20 once it turns to walk
    * off, and 0x40 once any retreat event has begun.
    */
   private static byte[] unitFlags;
   /**
    * siegeTotal is the wall total taken from the first attack event aimed at id -1; siegeTotalMax
    * starts equal to it and then follows the wall's current value as attacks land, so their ratio
    * sizes the wall bar.
    */
   private static int siegeTotal;
   private static int siegeTotalMax;
   /**
    * Bit 8 is set while the wall hit effect plays, so a second attack does not restart it.
    */
   private static byte efficacyFlags;
   /**
    * Per side: while true, march progress for that side stops growing, so its marching units stand
    * still.
    */
   private static boolean[] frozenSides;
   /**
    * Per-side value read from the packet; shifted left by 3 it becomes the march length before
    * clamping.
    */
   private static short[] sideScroll;
   /**
    * March lanes per side, each a flat slot array: the unit id (-1 free), the march duration in ms
    * (allyCountA), the elapsed progress in ms (allyCountB) and the last update time.
    */
   private static long[][] allyGrid;
   private static int[][] allyCountA;
   private static int[][] allyCountB;
   private static long[][] allyTimes;
   /**
    * Cycles 0 to 4 so that units entering a march lane through an event are spread over the five
    * rows.
    */
   private static byte lineSlot;
   /**
    * Reserve formation per side, indexed [row][cell]; updateReserves keeps these units on their
    * idle animation.
    */
   private static long[][][] enemyGrid;
   /**
    * Combat cells per side, indexed [column][lane]; -1 marks an empty cell. It drives the cursor,
    * hit tests, targeting and the arrow markers.
    */
   private static long[][][] siegeGrid;
   /**
    * Local clock time at which the server's battle time was zero; event times and the HUD timer
    * are measured from it.
    */
   private static long battleStartTime;
   /**
    * Event queue as parallel arrays: type (-1 free or done), param (index into that type's own
    * table, -1 if it overflowed) and due time in ms since battleStartTime.
    */
   private static byte[] eventTypes;
   private static short[] eventParams;
   private static int[] eventTimes;
   /**
    * Largest lag seen between the local elapsed time and an event's server time in the current
    * packet; added to every due time so late events keep their spacing instead of firing at once.
    */
   private static int eventOffset;
   private static int eventCursor;
   /**
    * While true, update asks for fight info again every 2 s with battleStamp and battleMode.
    */
   private static boolean battleActive;
   private static boolean quickBattle;
   private static long lastSyncTime;
   private static long battleStamp;
   /**
    * Army id of the first unit found by update's search that getUnitPosition can map; recomputed
    * every frame and -1 when none is found, which blocks the whole-army menu actions.
    */
   private static long targetUnitId;
   /**
    * High byte of the packet header: above 0 the reinforcement button opens the army panel, 0 and
    * -1 each show their own notice instead.
    */
   private static byte battleSpeedOverride;
   /**
    * Mode last passed to startBattle; handleFightInfo sets 1 and handleWatchInfo 5 (unless it is
    * 6), so the 2-second resync never clears the tables.
    */
   public static int battleMode;
   /**
    * Side of the first unit found in RecordStore2 table 0, cached by getPlayerSide; -1 until found
    * and again after a reset.
    */
   private static int playerSide;
   /**
    * Fallback unit images chosen by DataTable.category (1-based) or by the display setting in
    * unitImage.
    */
   private static short[] unitIcons;
   /**
    * Queue filled by type-1 events: side (-1 free), unit id and march duration, consumed when the
    * event moves the unit into a march lane.
    */
   private static byte[] marchSides;
   private static long[] marchUnitIds;
   private static int[] marchDelays;
   /**
    * Slots written by type-2 events; running the event only frees the slot again.
    */
   private static byte[] deployFlags;
   private static long[] deployUnitIds;
   private static byte[] deploySides;
   private static byte[] deployCells;
   private static byte[] pauseSlots;
   private static byte[] advanceSlots;
   /**
    * Cell-move orders from type-3 events: marchOrderKinds holds the side (-1 free), marchOrderSide
    * the lane after toMapIndex and marchOrderCell the column.
    */
   private static byte[] marchOrderKinds;
   private static long[] marchOrderUnits;
   private static byte[] marchOrderSide;
   private static byte[] marchOrderCell;
   /**
    * Same layout as the march orders, for type-9 moves handled by moveToCell.
    */
   private static byte[] advanceOrderKinds;
   private static long[] advanceOrderUnits;
   private static byte[] advanceOrderSide;
   private static byte[] advanceOrderCell;
   /**
    * Retreat slots from type-5 events: unit id (-1 free) and a kind byte, where kind 2 walks off
    * the field and other kinds play the dying animation.
    */
   private static long[] retreatUnits;
   private static byte[] retreatSides;
   /**
    * Attack slots from type-6 events, one row per event: attackers and their kind bits, a done
    * flag per attacker, targets and their kind bits, a value per target, and a finished flag per
    * target. A null row is free.
    */
   private static long[][] attackUnits;
   private static short[][] attackKinds;
   private static boolean[][] attackDone;
   private static long[][] attackTargets;
   private static short[][] attackSides;
   private static int[][] attackTimes;
   private static boolean[][] attackFinished;
   private static int buttonHeight;
   private static int panelMargin;
   private static int panelTop;
   private static int menuBottom;
   /**
    * Each rectangle is x, y, width, height; openAdjustPanel builds them and phase 3 uses them for
    * both hit tests and drawing.
    */
   private static short[] closeRect;
   private static short[] retreatRect;
   private static short[] attackRect;
   private static short[] reinforceRect;
   private static short[] infoRect;
   private static String[] adjustLabels;
   /**
    * Focused item of the adjust panel: 0 first setting row, 1 second setting row, 2 the scrollable
    * text, 3 the left button (saves), 4 the right button (closes).
    */
   private static int adjustChoice;
   private static String adjustKey;
   private static int rowHeight;
   private static int textLines;
   private static String dialogText;
   private static int troopLevel;
   private static int roleLevel;
   private static String[] levelNames;
   private static String[] pendingInfos;
   private static String pendingInfoKey;
   private static short[] adjustIconIds;
   private static short[] adjustRects;
   private static byte adjustCursor;

   /**
    * Removes the maps of other screens, resets the layers, sets phase 0 and loads animation mapId
    * as "battleMap" at the origin. It must run before mapWidth and mapHeight are read, because
    * both come from that animation.
    */
   private static void loadBattleMap() {
      GameScreen.suspendInput((byte) 0);
      GameScreen2.removeAnimation("newfiefmap", false);
      GameScreen2.removeAnimation(FiefBuildMap.mapKey, false);
      GameScreen2.flushLayers();
      GameScreen2.clearAllText(true);
      GameScreen2.resetLayers();
      phase = 0;
      GameScreen2.removeAnimation("battleMap", false);
      GameScreen2.addAnimation("battleMap", mapId, 0, 0);
   }

   /**
    * Per-frame logic: resynchronise with the server, choose the default army, handle the current
    * phase's input, then run the event queue. Any exception leaves the battle, restarts resource
    * loading and shows a notice.
    */
   public static void update() {
      try {
         GameScreen2.refreshLayers();
         long now = ThreadUtil.currentTimeMillis();
         // After handleFightInfo battleMode is 1 or 5, neither of which makes startBattle clear
         // the tables, so this request only adds events; mode 1 goes out as payload 5890 and mode
         // 5 as 5894.
         if(battleActive && now - lastSyncTime >= 2000L) {
            startBattle(battleStamp, battleMode);
            lastSyncTime = now;
         }

         // the first unit on the field that still belongs to one of our armies becomes the default target
         findTarget: {
            // Search order is combat cells, then march lanes, then reserves; units with bit 0x10
            // or 0x20 are passed over, so dying or departing units are never chosen.
            if(siegeGrid != null) {
               for(int side = 0; side < siegeGrid.length; side++) {
                  long[][] rows;
                  if((rows = siegeGrid[side]) != null) {
                     for(int row = 0; row < rows.length; row++) {
                        long[] cells = rows[row];
                        for(int cell = 0; cell < cells.length; cell++) {
                           long unitId;
                           if((unitId = cells[cell]) >= 0L) {
                              int unitIndex;
                              byte flags;
                              long armyId;
                              if((unitIndex = MathUtil.indexOf(unitId, unitIds)) >= 0 && ((flags = unitFlags[unitIndex]) & 0x10) != 16
                                    && (flags & 0x20) != 32 && (armyId = getUnitPosition(unitId)) >= 0L) {
                                 targetUnitId = armyId;
                                 break findTarget;
                              }
                           }
                        }
                     }
                  }
               }
            }
            if(allyGrid != null) {
               for(int side = 0; side < allyGrid.length; side++) {
                  long[] ids = allyGrid[side];
                  for(int slot = 0; slot < ids.length; slot++) {
                     long unitId;
                     if((unitId = ids[slot]) >= 0L) {
                        int unitIndex = MathUtil.indexOf(unitId, unitIds);
                        byte flags = unitIndex >= 0 ? unitFlags[unitIndex] : 0;
                        long armyId;
                        if(unitIndex >= 0 && (flags & 0x10) != 16 && (flags & 0x20) != 32 && (armyId = getUnitPosition(unitId)) >= 0L) {
                           targetUnitId = armyId;
                           break findTarget;
                        }
                     }
                  }
               }
            }
            if(enemyGrid != null) {
               for(int side = 0; side < enemyGrid.length; side++) {
                  long[][] rows;
                  if((rows = enemyGrid[side]) != null) {
                     for(int row = 0; row < rows.length; row++) {
                        long[] cells = rows[row];
                        for(int cell = 0; cell < cells.length; cell++) {
                           long unitId;
                           if((unitId = cells[cell]) >= 0L) {
                              int unitIndex = MathUtil.indexOf(unitId, unitIds);
                              byte flags;
                              long armyId;
                              if(unitIndex >= 0 && ((flags = unitFlags[unitIndex]) & 0x10) != 16 && (flags & 0x20) != 32
                                    && (armyId = getUnitPosition(unitId)) >= 0L) {
                                 targetUnitId = armyId;
                                 break findTarget;
                              }
                           }
                        }
                     }
                  }
               }
            }
            // With nothing found, whole-army recall and the whole-army menu actions show a notice
            // instead of acting.
            targetUnitId = -1L;
         }

         // Target mode is abandoned once the attacking unit has left the unit table, so an order
         // can never be sent for a vanished unit.
         if(selectingTarget && (attackTargetId == -1L || MathUtil.indexOf(attackTargetId, unitIds) < 0)) {
            clearSelection();
         }

         // While a tip is shown, every phase waits; answer 0 hides it.
         if(TipPanel.isTipShowing()) {
            if(TipPanel.checkTipResult() == 0) {
               TipPanel.setTipVisible(false);
            }
         } else if(phase == 0) {
            long frameTime = ThreadUtil.currentTimeMillis();
            int[] keys = SoftKeys.bounds();
            // Locked by default each frame; dragMode 1 unlocks it further down, which hides the
            // HUD during scrolling.
            cameraLocked = true;
            if(dragMode == 0) {
               if(GuideManager.mapLock() == 0) {
                  // Tapping the minimap jumps the view. With miniX 70, miniWidth 100, a playable
                  // span of 800, marchMargins[0] 200 and screenWidth 240, a tap 50 px in gives
                  // 50*800/100 + 200 - 120 = 480.
                  if(WindowRegistry.fillRect(1, miniX, miniY, miniWidth, miniHeight)) {
                     int offset;
                     if((scrollX = (offset = WindowRegistry.getCursorX() - miniX) * (mapWidth - marchMargins[0] - marchMargins[1]) / miniWidth
                           + marchMargins[0] - screenWidth / 2) < 0) {
                        scrollX = 0;
                     }
                     if(scrollX + screenWidth > mapWidth) {
                        scrollX = mapWidth - screenWidth;
                     }
                     // Input is cleared so the same tap is not handled again as a drag or cell
                     // pick in this frame.
                     WindowRegistry.clearInput();
                     touchStartTime = -1L;
                  }
               } else {
                  // While GuideManager locks the map, any target selection is dropped.
                  clearSelection();
               }
            }

            if(GuideManager.inputLock() == 0) {
               // A held direction key scrolls 20 px per frame once held over 100 ms, marks
               // dragMode so buttons are ignored, and stops following a unit. Held keys are tested
               // before presses, so a long press scrolls instead of moving the cursor.
               if(WindowRegistry.isKeyHeld(4)) {
                  if(holdStartTime == -1L) {
                     holdStartTime = frameTime;
                  } else if(frameTime - holdStartTime > 100L) {
                     scrollX -= 20;
                     dragMode = 1;
                     touchStartTime = -1L;
                  }
               } else if(WindowRegistry.isKeyHeld(8)) {
                  if(holdStartTime == -1L) {
                     holdStartTime = frameTime;
                  } else if(frameTime - holdStartTime > 100L) {
                     scrollX += 20;
                     dragMode = 1;
                     touchStartTime = -1L;
                  }
               } else if(WindowRegistry.isKeyHeld(1)) {
                  if(holdStartTime == -1L) {
                     holdStartTime = frameTime;
                  } else if(frameTime - holdStartTime > 100L) {
                     scrollY -= 20;
                     dragMode = 1;
                     touchStartTime = -1L;
                  }
               } else if(WindowRegistry.isKeyHeld(2)) {
                  if(holdStartTime == -1L) {
                     holdStartTime = frameTime;
                  } else if(frameTime - holdStartTime > 100L) {
                     scrollY += 20;
                     dragMode = 1;
                     touchStartTime = -1L;
                  }
               } else if(WindowRegistry.isKeyPressed(4)) {
                  holdStartTime = -1L;
                  moveCursor(2);
               } else if(WindowRegistry.isKeyPressed(8)) {
                  holdStartTime = -1L;
                  moveCursor(3);
               } else if(WindowRegistry.isKeyPressed(1)) {
                  holdStartTime = -1L;
                  moveCursor(0);
               } else if(WindowRegistry.isKeyPressed(2)) {
                  holdStartTime = -1L;
                  moveCursor(1);
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  // The select key acts on the cursor cell only if cellVisibility says it is on
                  // screen (anything but 1); otherwise it brings the view back to the front line
                  // at the bottom of the map, clamped to the map.
                  if(cellVisibility(selectedSide, selectedIndex, selectedRow) != 1) {
                     if(selectingTarget) {
                        selectAttackTarget();
                     } else {
                        openUnitMenu();
                     }
                     WindowRegistry.clearInput();
                  } else {
                     scrollX = frontLineX - screenWidth / 2;
                     scrollY = mapHeight - screenHeight;
                     if(scrollX < 0) {
                        scrollX = 0;
                     }
                     if(scrollX + screenWidth > mapWidth) {
                        scrollX = mapWidth - screenWidth;
                     }
                     if(scrollY < 0) {
                        scrollY = 0;
                     }
                     if(scrollY + screenHeight > mapHeight) {
                        scrollY = mapHeight - screenHeight;
                     }
                  }
               } else if(dragMode == 0 && (WindowRegistry.isKeyPressed(131072) || WindowRegistry.fillRect(1, keys[0], keys[1], keys[2], keys[3]))) {
                  if(selectingTarget) {
                     selectAttackTarget();
                  } else {
                     openUnitMenu();
                  }
                  WindowRegistry.clearInput();
               } else if(dragMode == 0 && (WindowRegistry.isKeyPressed(262144) || WindowRegistry.fillRect(1, keys[4], keys[1], keys[2], keys[3]))) {
                  if(selectingTarget) {
                     clearSelection();
                  } else {
                     showDialog(2);
                  }
                  WindowRegistry.clearInput();
               } else if(dragMode == 0 && battleFlags == 8 && (WindowRegistry.isKeyPressed(32) || WindowRegistry.fillRect(1, keys[5], keys[1], keys[2], keys[3]))) {
                  if(battleSpeedOverride > 0) {
                     ArmyPanel.selectedId = GameStateLoader.getIdAt(0);
                     ArmyPanel.open(null, 14, BattleResultPanel.packValues(BattleResultPanel.getCursorX(), 0, 0, BattleResultPanel.getCursorY()),
                           new StringBuffer().append(LocaleStrings.localize(947, "di_\u526f\u672c", null)).append("\u3010")
                           .append(ItemData.getName((short) BattleResultPanel.getCursorX())).append("\u3011").toString());
                     phase = 4;
                  } else if(battleSpeedOverride == 0) {
                     TipPanel.showSureDialog(LocaleStrings.localize(948, "di_\u63d0\u793a\u589e\u63f4\u4e0a\u9650", null));
                  } else if(battleSpeedOverride == -1) {
                     TipPanel.showSureDialog(LocaleStrings.localize(949, "di_\u63d0\u793a\u4e0d\u8bb8\u589e\u63f4", null));
                  }
               } else {
                  // Pointer handling: a hit with mode 8 over the whole screen is handled as the
                  // pointer held down (drag), anything else as released or tapped.
                  dragMode = 0;
                  int pointerX = WindowRegistry.getCursorX();
                  int pointerY = WindowRegistry.getCursorY();
                  if(WindowRegistry.fillRect(8, 0, 0, screenWidth, screenHeight)) {
                     touchStartTime = -1L;
                     dragMode = 1;
                     // First pressed frame: remember the start point and time, and select the cell
                     // under the finger so a short tap can open it.
                     if(lastTouchX == -1) {
                        touchBeginTime = frameTime;
                        lastTouchX = pointerX;
                        lastTouchY = pointerY;
                        startTouchX = pointerX;
                        startTouchY = pointerY;
                        pickUnitAt(pointerX, pointerY);
                     } else {
                        // Later frames scroll opposite to the finger: moving 30 px right lowers
                        // scrollX by 30.
                        scrollX += lastTouchX - pointerX;
                        scrollY += lastTouchY - pointerY;
                        lastTouchX = pointerX;
                        lastTouchY = pointerY;
                     }
                     // A press held 200 ms or longer, or moved more than 50 px in either axis, is
                     // a drag, so the pending tap is dropped.
                     if(frameTime - touchBeginTime >= 200L) {
                        dragHoldIndex = -1;
                     }
                     if(MathUtil.abs(pointerX - startTouchX) > 50 || MathUtil.abs(pointerY - startTouchY) > 50) {
                        dragHoldIndex = -1;
                     }
                  } else {
                     lastTouchX = -1;
                     lastTouchY = -1;
                     // Release (pointer reported as -1) with a tap still armed completes the tap
                     // on the cell chosen when the press began.
                     if(dragHoldIndex != -1 && pointerX == -1) {
                        dragHoldIndex = -1;
                        if(selectingTarget) {
                           selectAttackTarget();
                        } else {
                           openUnitMenu();
                        }
                     } else if(siegeGrid != null && WindowRegistry.fillRect(1, 0, 0, screenWidth, screenHeight) && pickUnitAt(pointerX, pointerY)) {
                        startTouchX = pointerX;
                        startTouchY = pointerY;
                        dragHoldIndex = selectedIndex;
                        touchStartTime = -1L;
                     }
                  }
               }
            }

            // Camera follow: centres horizontally on the unit whose id is held in touchStartTime;
            // vertical scroll is left as it is.
            if(touchStartTime != -1L && MathUtil.indexOf(touchStartTime, unitIds) >= 0) {
               scrollX = getUnitX(touchStartTime) - screenWidth / 2;
            }
            if(dragMode == 1) {
               cameraLocked = false;
            }
            // Before any packet has set the layout, zero margins let the clamping below run.
            if(marchMargins == null) {
               marchMargins = new int[2];
            }
            // Clamping runs left, then right, then top, then bottom; if the allowed span is
            // narrower than the screen the right or bottom clamp wins. With margins 100/100,
            // mapWidth 1000 and screenWidth 240, scrollX 900 becomes 660.
            if(scrollX < marchMargins[0]) {
               scrollX = marchMargins[0];
            }
            if(scrollX + screenWidth > mapWidth - marchMargins[1]) {
               scrollX = mapWidth - marchMargins[1] - screenWidth;
            }
            if(scrollY < minScrollY) {
               scrollY = minScrollY;
            }
            if(scrollY + screenHeight > maxScrollY) {
               scrollY = maxScrollY - screenHeight;
            }
            GameScreen2.setAnimationX("battleMap", scrollX);
            GameScreen2.setAnimationY("battleMap", scrollY);
         } else if(phase == 1) {
            // Phase 1 computes outcome: 0 returns to the battlefield, 1 keeps waiting, 2 has left
            // the battle and returns at once.
            int outcome;
            // Battle-over dialog: on confirm all battle state is cleared and input restored, then
            // either the result session starts in game state 6 (when BattleResultPanel is active)
            // or resource loading restarts, and music stops.
            if(subPhase == 0) {
               if(TipPanel.checkTipResult() == 0) {
                  phase = 0;
                  clearBattle();
                  GameScreen.restoreInput();
                  if(BattleResultPanel.active) {
                     GameScreen2.removeAnimation("newfiefmap", false);
                     GameScreen2.removeAnimation(FiefBuildMap.mapKey, false);
                     GameScreen2.removeAnimation("battleMap", false);
                     GameScreen2.flushLayers();
                     GameScreen2.resetLayers();
                     GameScreen.restoreInput();
                     SoftKeys.reset();
                     GameStateMachine.setState(6);
                     BattleResultPanel.startSession(4);
                  } else {
                     ResourceLoader.start(2);
                  }
                  MusicPlayer.stopMusic();
                  outcome = 2;
               } else {
                  outcome = 1;
               }
            } else if(subPhase == 1) {
               int answer;
               if((answer = TipPanel.checkTipResult()) == 0) {
                  // Recall on confirm: a single unit goes through ArmyPanel.recall mode 0; the
                  // whole army goes through mode 1 with targetUnitId, and nothing is sent when
                  // that is -1.
                  if(pendingUnitId == -1L) {
                     if(targetUnitId >= 0L) {
                        ArmyPanel.recall(1, new long[]{targetUnitId});
                     }
                  } else {
                     ArmyPanel.recall(0, new long[]{pendingUnitId});
                  }
                  outcome = 0;
               } else {
                  // Answer 1 closes the dialog without acting; any other non-zero answer means no
                  // answer yet.
                  outcome = answer == 1 ? 0 : 1;
               }
            } else if(subPhase == 2) {
               int answer;
               if((answer = TipPanel.checkTipResult()) == 0) {
                  clearBattle();
                  GameScreen.restoreInput();
                  ResourceLoader.start(2);
                  MusicPlayer.stopMusic();
                  outcome = 2;
               } else {
                  outcome = answer == 1 ? 0 : 1;
               }
            } else {
               // Attack-order dialog is answered in sendAttackCommand, which returns the same 0/1
               // outcome; any other subPhase keeps waiting.
               outcome = subPhase == 3 ? sendAttackCommand() : 1;
            }
            if(outcome == 0) {
               phase = 0;
               cameraLocked = true;
            } else if(outcome == 2) {
               // Returning skips updateEvents, whose tables were just set to null by clearBattle.
               return;
            }
         } else if(phase == 2) {
            // handleMenuAction returns 0 when the menu should close; a non-zero result leaves
            // phase as that action set it (1 for dialogs, 3 for the adjust panel, still 2 for
            // submenus).
            if(handleMenuAction() == 0) {
               phase = 0;
               cameraLocked = true;
            }
         } else if(phase == 3) {
            // Adjust panel: taps on the close button, left button, first row or second row (or the
            // matching soft keys) focus items 4, 3, 0 and 1 and mark the action time;
            // getActionState returning 2 later runs the focused item.
            int confirmed = 0;
            int panelResult;
            if((panelResult = TipPanel.getActionState()) == 0) {
               if(!WindowRegistry.fillRect(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
                  if(!WindowRegistry.fillRect(1, retreatRect[0], retreatRect[1], retreatRect[2], retreatRect[3]) && !WindowRegistry.isKeyPressed(131072)) {
                     if(WindowRegistry.fillRect(1, attackRect[0], attackRect[1], attackRect[2], attackRect[3])) {
                        adjustChoice = 0;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                     } else if(WindowRegistry.fillRect(1, reinforceRect[0], reinforceRect[1], reinforceRect[2], reinforceRect[3])) {
                        adjustChoice = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                     }
                  } else {
                     adjustChoice = 3;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  }
               } else {
                  adjustChoice = 4;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }
               // Item 2 is the scrollable text: when the drag helper returns 2, or item 2 is
               // focused and entry[3] has reached entry[7], focus moves to the left button; helper
               // result 1 with item 2 focused moves focus back to the second row.
               int scrollResult;
               if((scrollResult = ImageCache.handleDrag(adjustKey, adjustChoice == 2 ? 3 : 2)) != 2
                     && (ImageCache.getEntry(adjustKey)[3] < ImageCache.getEntry(adjustKey)[7] || adjustChoice != 2)) {
                  if(scrollResult == 1 && adjustChoice == 2) {
                     adjustChoice = 1;
                  }
               } else {
                  adjustChoice = 3;
               }
               if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = 1;
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(textLines > infoRect[2]) {
                     if(adjustChoice < 4) {
                        adjustChoice++;
                     }
                  } else if(textLines <= infoRect[2] && adjustChoice < 4) {
                     if(adjustChoice == 1) {
                        adjustChoice = 3;
                     } else {
                        adjustChoice++;
                     }
                  }
               } else if(WindowRegistry.isKeyPressed(1)) {
                  if(textLines > infoRect[2]) {
                     if(adjustChoice > 0) {
                        adjustChoice--;
                     }
                  } else if(textLines <= infoRect[2] && adjustChoice > 0) {
                     if(adjustChoice == 3) {
                        adjustChoice = 1;
                     } else {
                        adjustChoice--;
                     }
                  }
               }
            }
            int result;
            if(confirmed != 0 || panelResult == 2) {
               // Rows 0 and 1 cycle settings 12 and 11 through levelNames (0, 1, 2, then back to
               // 0) and reopen the panel so the labels and the level snapshots refresh.
               if(adjustChoice == 0) {
                  int level;
                  if((level = CopyerList.getSetting(12)) < levelNames.length - 1) {
                     level++;
                  } else {
                     level = 0;
                  }
                  CopyerList.setSetting(12, level);
                  openAdjustPanel(adjustLabels[0]);
                  result = 0;
               } else if(adjustChoice == 1) {
                  int level;
                  if((level = CopyerList.getSetting(11)) < levelNames.length - 1) {
                     level++;
                  } else {
                     level = 0;
                  }
                  CopyerList.setSetting(11, level);
                  openAdjustPanel(adjustLabels[1]);
                  result = 1;
               } else if(adjustChoice == 3) {
                  // The left button saves the settings; when setting 11 is 2 the layers are
                  // flushed and reset first. The right button closes without saving.
                  if(CopyerList.getSetting(11) == 2) {
                     GameScreen2.flushLayers();
                     GameScreen2.resetLayers();
                  }
                  CopyerList.saveSettings();
                  result = 4;
               } else if(adjustChoice == 4) {
                  result = 4;
               } else {
                  result = -1;
               }
            } else {
               result = -1;
            }
            if(result == 4) {
               phase = 0;
               cameraLocked = true;
            }
         } else {
            int panelState;
            // Phase 4 stays until ArmyPanel.update returns 0 or -100.
            if(phase == 4 && ((panelState = ArmyPanel.update()) == 0 || panelState == -100)) {
               phase = 0;
            }
         }
         // Events run after the phase logic on every frame that got this far, so the battle keeps
         // moving under dialogs and menus.
         updateEvents();
      } catch (Exception exception) {
         exception.printStackTrace();
         clearBattle();
         ResourceLoader.start(2);
         TipPanel.showSureDialog(LocaleStrings.localize(946, "di_\u63d0\u793a\u6218\u6597\u5f02\u5e38", null));
      }
   }

   /**
    * Draws the current phase over the battlefield; errors are handled the same way as in update.
    */
   public static void render() {
      try {
         if(phase != 0) {
            drawBattlefield();
         }
         if(phase == 0) {
            drawBattlefield();
         } else if(phase == 1) {
            if(subPhase == 0) {
               drawBattlefield();
               TipPanel.drawTipOverlay();
            } else if(subPhase == 1) {
               drawBattlefield();
               TipPanel.drawTipOverlay();
            } else if(subPhase == 2) {
               drawBattlefield();
               TipPanel.drawTipOverlay();
            } else if(subPhase == 3) {
               drawBattlefield();
               TipPanel.drawTipOverlay();
            }
         } else if(phase == 2) {
            drawBattlefield();
            // Menu window from MenuManager's bounds; when the first action is 4 (the strategy
            // submenu) the window grows upward by a title image, whose choice depends on whether
            // the menu is for one unit or the whole army.
            short[] bounds = MenuManager.getBounds(menuName);
            if(menuActions != null && menuActions[0] == 4) {
               int titleHeight = GameScreen2.getTileY(2894, 0) + 5;
               int titleWidth = GameScreen2.getTileX(2894, 0);
               TipPanel.drawWindow(4, bounds[0], bounds[1] - titleHeight, bounds[2], bounds[3] + titleHeight);
               if(selectedGeneralId == -1L) {
                  GameScreen2.drawImage(2894, (screenWidth - titleWidth) / 2, bounds[1] + 5 - titleHeight, 0);
               } else {
                  GameScreen2.drawImage(2864, (screenWidth - titleWidth) / 2, bounds[1] + 5 - titleHeight, 0);
               }
            } else {
               TipPanel.drawWindow(4, bounds[0], bounds[1], bounds[2], bounds[3]);
            }
            MenuManager.drawMenu(menuName, true);
         } else if(phase == 3) {
            TipPanel.getFrameHeight(8);
            TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3520, false);
            TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
            int textX = TipPanel.panelX + 5;
            // Text-box top and height are recomputed with the same formula openAdjustPanel uses,
            // so the drawn box and the registered scroll area line up only while both stay in
            // step.
            int textTop = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 2 * rowHeight + 10;
            int textHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 10 - textTop;
            // Scroll offset from the ImageCache entry moves the text up while the clip keeps it
            // inside the box; the scroll bar is drawn at the box's right edge.
            short scrollOffset = ImageCache.getEntry(adjustKey)[5];
            TipPanel.drawWindow(5, textX, textTop, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 7, textHeight);
            TipPanel.drawShadowedText(dialogText, textX + 5, textTop + 5 - scrollOffset, textX + 5, textTop + 5,
                  ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, textHeight - 15, 8321219, 0);
            ImageCache.drawEntry(adjustKey, textX + ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 8, textTop + 2, textHeight - 4);
            // The close and left buttons are highlighted when items 4 and 3 have focus.
            TipPanel.drawIconPanel(closeRect[0], closeRect[1], 8, closeRect[2], 2547, adjustChoice == 4);
            TipPanel.drawIconPanel(retreatRect[0], retreatRect[1], 8, retreatRect[2], 2570, adjustChoice == 3);
            TipPanel.drawWindow(5, attackRect[0], attackRect[1], attackRect[2], attackRect[3]);
            TipPanel.drawWindow(5, reinforceRect[0], reinforceRect[1], reinforceRect[2], reinforceRect[3]);
            // Row labels combine a localized title with levelNames[troopLevel] and
            // levelNames[roleLevel], values snapshotted when the panel was opened.
            UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(971, "di_\u6218\u573a\u663e\u793a\u8c03\u6574", null))
                  .append("\u3010").append(levelNames[troopLevel]).append("\u3011").toString(), attackRect[0] + 5,
                  (2 * attackRect[1] + rowHeight - menuBottom) / 2, 0, 8321219);
            UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(972, "di_\u6218\u573a\u753b\u8d28\u8c03\u8282", null))
                  .append("\u3010").append(levelNames[roleLevel]).append("\u3011").toString(), reinforceRect[0] + 5,
                  (2 * reinforceRect[1] + rowHeight - menuBottom) / 2, 0, 8321219);
            // A frame around the focused setting row; items 2 to 4 draw no row frame.
            if(adjustChoice == 1) {
               TipPanel.drawWindow(3, textX - 2, reinforceRect[1] - 2, reinforceRect[2] + 4, reinforceRect[3] + 4);
            } else if(adjustChoice == 0) {
               TipPanel.drawWindow(3, textX - 2, attackRect[1] - 2, attackRect[2] + 4, attackRect[3] + 4);
            }
         } else if(phase == 4) {
            ArmyPanel.draw();
         }
         // The tip overlay is drawn last so it lies above any phase's content.
         if(TipPanel.isTipShowing()) {
            TipPanel.drawTipOverlay();
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         clearBattle();
         ResourceLoader.start(2);
         TipPanel.showSureDialog(LocaleStrings.localize(946, "di_\u63d0\u793a\u6218\u6597\u5f02\u5e38", null));
      }
   }

   /**
    * Maps a unit id to the army id ArmyPanel knows it under: first as a general in armyIds, then
    * through a march entry; -1 when ArmyPanel knows neither.
    */
   private static long getUnitPosition(long unitId) {
      long[] armyIds = ArmyPanel.armyIds();
      int index;
      if((index = ArmyPanel.indexOfGeneral(unitId)) >= 0) {
         return armyIds[index];
      }
      int marchIndex;
      if((marchIndex = ArmyPanel.indexOfMarch(unitId)) >= 0) {
         return ArmyPanel.marchArmyId(marchIndex);
      }
      return -1L;
   }

   /**
    * Stops and resets the cutscene controller, detaches it from the map slot, then drops all
    * battle state.
    */
   public static void clearBattle() {
      SceneController.stop();
      SceneController.mapSlot = -1;
      SceneController.reset();
      resetBattleState();
   }

   /**
    * The battle part of clearBattle: the per-battle tables and clocks go, while a cutscene that
    * plays the battle goes on (SceneController calls this when its scripted battle is over).
    */
   static void resetBattleState() {
      unitIds = null;
      unitSide = null;
      unitNames = null;
      unitGeneralIds = null;
      unitMaxTroops = null;
      unitTroops = null;
      unitReviveTimer = null;
      unitReviveStart = null;
      unitX = null;
      unitY = null;
      unitFlags = null;
      frozenSides = null;
      sideScroll = null;
      allyGrid = null;
      allyCountA = null;
      allyCountB = null;
      allyTimes = null;
      enemyGrid = null;
      siegeGrid = null;
      eventTypes = null;
      eventParams = null;
      eventTimes = null;
      unitIds = null;
      unitIds = null;
      unitIds = null;
      unitIds = null;
      marchSides = null;
      marchUnitIds = null;
      marchDelays = null;
      deployFlags = null;
      deployUnitIds = null;
      deploySides = null;
      deployCells = null;
      marchOrderKinds = null;
      marchOrderUnits = null;
      marchOrderSide = null;
      marchOrderCell = null;
      attackUnits = null;
      attackKinds = null;
      attackDone = null;
      attackTargets = null;
      attackSides = null;
      attackTimes = null;
      attackFinished = null;
      retreatUnits = null;
      retreatSides = null;
      advanceOrderKinds = null;
      advanceOrderUnits = null;
      advanceOrderSide = null;
      advanceOrderCell = null;
      pauseSlots = null;
      advanceSlots = null;
      pendingInfoKey = null;
      // Event clock state is reset too, so a later battle does not inherit this one's lag offset
      // or an active resync.
      eventOffset = 0;
      eventCursor = 0;
      battleActive = false;
      siegeTotal = 0;
      // Player side is recomputed on first use in the next battle.
      playerSide = -1;
      battleSpeedOverride = -1;
      lossTimers = null;
      lossX = null;
      lossY = null;
      lossCounts = null;
      clearSelection();
      GuideManager.reset();
   }

   /**
    * Draws map, combat-cell markers, units with labels and bars, the wall bar, damage numbers, the
    * cursor and the HUD. It needs siegeGrid, unitNames and the other unit arrays to be set; if
    * they are not, the exception reaches render's handler.
    */
   private static void drawBattlefield() {
      GameScreen2.renderAnimation("battleMap");
      long[][][] grid = siegeGrid;
      // The siege grid is drawn per side, with one arrow marker per cell. When TutorialGuide.stage is
      // not 0, the selected cell also gets the animated cursor sprite.
      for(int side = 0; side < 2; side++) {
         long[][] rows = grid[side];
         short cursorId = cursorIds[side];
         if(rows != null) {
            for(int row = 0; row < rows.length; row++) {
               long[] cells;
               if((cells = rows[row]) != null) {
                  for(int cell = 0; cell < cells.length; cell++) {
                     // Column (first grid index) gives x through cellX and lane (second index)
                     // gives y through rowY; arrows are centred in the cell.
                     int x = cellX(side, row) - scrollX;
                     int y = rowY(cell) - scrollY;
                     GameScreen2.drawImage(cursorId, x + (cellWidth - arrowWidth) / 2, y + (cellHeight - arrowHeight) / 2, 0);
                     int index = selectedIndex;
                     if(TutorialGuide.stage != 0 && selectedSide == side && index == cell && selectedRow == row) {
                        String cursor = "selectGeneral";
                        GameScreen2.addTextItem("selectGeneral", 1379, 0, 0);
                        int centerX = x + cellWidth / 2;
                        int centerY = y + cellHeight / 2;
                        // Cursor animation is only placed when its box overlaps the screen; target
                        // mode uses a different animation from normal selection.
                        if(ThreadUtil.rectRelation(centerX - GameScreen2.getTextAreaX(cursor), centerY - GameScreen2.getTextAreaY(cursor),
                              GameScreen2.getTextWidth(cursor), GameScreen2.getTextHeight(cursor), 0, 0, screenWidth, screenHeight) != 1) {
                           if(selectingTarget) {
                              GameScreen2.scrollText(cursor, 1, -1);
                           } else {
                              GameScreen2.scrollText(cursor, 3, -1);
                           }
                           GameScreen2.setTextMargin(cursor, centerX, centerY);
                           GameScreen2.resetText(cursor);
                           GameScreen2.alignText(cursor, 0);
                        }
                     }
                  }
               }
            }
         }
      }

      long now = ThreadUtil.currentTimeMillis();
      int barWidth = GameScreen2.getTileX(666, 0);
      int barHeight = GameScreen2.getTileY(666, 0);
      // Units are drawn in the order sortTexts returns and looked back up by sprite name to find
      // their table slot.
      String[] drawOrder = GameScreen2.sortTexts(unitNames);
      for(int i = 0; i < drawOrder.length; i++) {
         String spriteName;
         int unitIndex;
         if((unitIndex = ThreadUtil.indexOf(spriteName = drawOrder[i], unitNames)) >= 0) {
            String name = unitNames[unitIndex];
            byte flags = unitFlags[unitIndex];
            // Units whose dying animation has finished (state 1 with bit 0x10) are no longer
            // drawn.
            if(GameScreen2.getTextState(name) != 1 || (flags & 0x10) != 16) {
               int x = unitX[unitIndex] - scrollX;
               int y = unitY[unitIndex] - scrollY;
               // Coarse on-screen test with a 120 by 150 box around the unit's anchor.
               if(ThreadUtil.rectRelation(x - 80, y - 100, 120, 150, 0, 0, screenWidth, screenHeight) != 1) {
                  byte side = unitSide[unitIndex];
                  long unitId;
                  boolean onField = battleSideOf(unitId = unitIds[unitIndex]) != -1;
                  // Visibility filter from setting 12: mode 6 shows everything, value 1 hides
                  // units that are neither the player's own nor in a combat cell, value 2 hides
                  // every unit outside the combat cells.
                  if(battleMode == 6 || (CopyerList.getSetting(12) != 1 || RecordStore2.indexOf(0, unitId) >= 0 || onField)
                        && (CopyerList.getSetting(12) != 2 || onField)) {
                     GameScreen2.drawImage(664, x - cursorWidth / 2, y - cursorHeight / 2, 0);
                     GameScreen2.setTextTarget(spriteName, unitImage(unitId));
                     GameScreen2.setTextMargin(spriteName, x, y);
                     // Mirror mode 2 flips the sprite: side 0 is drawn unflipped and side 1
                     // flipped, and bit 0x20 (walking off) reverses that so departing units face
                     // away.
                     int mirror = 0;
                     if(side == 0) {
                        if((flags & 0x20) == 32) {
                           mirror = 2;
                        }
                     } else if((flags & 0x20) != 32) {
                        mirror = 2;
                     }
                     GameScreen2.alignText(spriteName, mirror);
                     // Label sits 80 px above the unit, 20 more in CopyerList mode 1 and 20 more
                     // for units in combat cells, which need room for the bars.
                     int labelY = y - 80;
                     if(CopyerList.getMode() == 1) {
                        labelY -= 20;
                     }
                     if(onField) {
                        labelY -= 20;
                     }
                     // sprite names carry a five digit serial after the general's name
                     String label = spriteName.substring(0, spriteName.length() - 5);
                     // Four colours: one when the player side is unknown, otherwise one for the
                     // player's own units, one for others on the player's side and one for the
                     // opposing side.
                     int color = 16711935;
                     int ownSide;
                     if((ownSide = getPlayerSide()) != -1) {
                        color = unitId != -1L && RecordStore2.indexOf(0, unitId) >= 0 ? 1869550 : side == ownSide ? 16776960 : 16719647;
                     }
                     // During tutorial stage 0, labels starting with these fixed prefixes are
                     // replaced by a stored name or fixed text.
                     if(TutorialGuide.stage == 0 && label.startsWith("\u8d21")) {
                        label = RecordStore2.getName(0, 0);
                     }
                     if(TutorialGuide.stage == 0 && label.startsWith("\u5f20\u4e09")) {
                        label = "\u9ec4\u5dfe\u6d41\u5bc7";
                     }
                     if(TutorialGuide.stage == 0 && label.startsWith("\u674e\u56db")) {
                        label = "\u9ec4\u5dfe\u5c04\u624b";
                     }
                     TipPanel.drawOutlinedText(label, x - UiDraw.stringWidth(label) / 2, labelY, color, 0, 0);
                     // Units outside the combat cells get only the defence icon (when setting 11
                     // is at least 1); units in combat also get bars.
                     if(!onField) {
                        short icon = TipPanel.pickFrame(DataTable.getDefense(unitGeneralIds[unitIndex]), 1);
                        if(CopyerList.getSetting(11) >= 1) {
                           GameScreen2.drawImage(icon, x - UiDraw.stringWidth(label) / 2 - GameScreen2.getTileX(icon, 0) - 1, labelY, 0);
                        }
                     } else {
                        short icon = TipPanel.pickFrame(DataTable.getDefense(unitGeneralIds[unitIndex]), 1);
                        if(CopyerList.getSetting(11) >= 1) {
                           GameScreen2.drawImage(icon, x - barWidth / 2 - GameScreen2.getTileX(icon, 0) - 1, labelY + iconOffset, 0);
                        }
                        int barX = x - barWidth / 2;
                        int barY = labelY + iconOffset;
                        short reviveTime = unitReviveTimer[unitIndex];
                        long reviveStart = unitReviveStart[unitIndex];
                        // Bars are drawn only while the unit has a revive time. With reviveTime
                        // 3000 and 1000 ms since reviveStart, remaining is 2000 and the first bar
                        // is filled to barWidth*1000/3000, a third.
                        if(reviveTime > 0) {
                           int remaining;
                           if((remaining = (int)(reviveTime - (now - reviveStart))) < 0) {
                              remaining = 0;
                           }
                           int[] clip = UiDraw.getClip();
                           int reviveBarY = barY + 4;
                           GameScreen2.drawImage(666, barX, reviveBarY, 0);
                           UiDraw.setClip(barX + 1, reviveBarY + 1, barWidth * (reviveTime - remaining) / reviveTime, barHeight);
                           GameScreen2.drawImage(667, barX + 1, reviveBarY + 1, 0);
                           int troopBarY = reviveBarY + (GameScreen2.getTileY(667, 0) + 4);
                           short maxTroops;
                           // Troop bar divides by the maximum, falling back to current troops and
                           // then 1, so a unit registered with 0 troops never divides by zero.
                           if((maxTroops = unitMaxTroops[unitIndex]) == 0 && (maxTroops = unitTroops[unitIndex]) == 0) {
                              maxTroops = 1;
                           }
                           UiDraw.setClip(barX + 1, troopBarY, barWidth * unitTroops[unitIndex] / maxTroops, barHeight);
                           GameScreen2.drawImage(669, barX + 1, troopBarY, 0);
                           // Clip is restored before the troop number is drawn so the number is
                           // not cut by the bar clip.
                           UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
                           int numberWidth = TipPanel.measureNumber(5, unitTroops[unitIndex]);
                           int numberHeight = TipPanel.getDigitHeight(5);
                           TipPanel.drawNumber(5, unitTroops[unitIndex], -1, barX + (barWidth - numberWidth) / 2,
                                 troopBarY + (GameScreen2.getTileY(669, 0) - numberHeight) / 2, true);
                        }
                        String effect;
                        // Hit effect sprite is advanced only while bit 8 marks the unit as being
                        // hit and the effect is in state 0.
                        if((unitFlags[unitIndex] & 8) == 8
                              && GameScreen2.getTextState(effect = new StringBuffer().append(spriteName).append("effect").toString()) == 0) {
                           GameScreen2.alignText(effect, 0);
                        }
                     }
                  }
               }
            }
         }
      }
      String wall = "efficacywall";
      if(GameScreen2.getTextState("efficacywall") == 0) {
         GameScreen2.alignText(wall, 0);
      }
      // Wall bar, shown once an attack event named the wall. With siegeTotal 10000, a current
      // value of 4000 and barWidth 60, the fill is 60*4000/10000 = 24 px.
      if(siegeTotal > 0) {
         int[] clip = UiDraw.getClip();
         int wallX = mapWidth - 275 - scrollX;
         int wallY = mapHeight / 2 - 65 - scrollY;
         GameScreen2.drawImage(666, wallX, wallY, 0);
         UiDraw.setClip(wallX + 1, wallY, barWidth * siegeTotalMax / siegeTotal, barHeight);
         wallY += 6;
         GameScreen2.drawImage(669, wallX + 1, wallY, 0);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         int numberWidth = TipPanel.measureNumber(5, siegeTotalMax);
         int numberHeight = TipPanel.getDigitHeight(5);
         TipPanel.drawNumber(5, siegeTotalMax, -1, wallX + (barWidth - numberWidth) / 2, wallY + (GameScreen2.getTileY(669, 0) - numberHeight) / 2, true);
      }
      // Floating damage numbers are drawn above the units and below the cursor and HUD.
      drawUnitMarkers();
      int index = selectedIndex;
      // Second cursor drawn over the units at the selected cell's centre, again only during
      // tutorial stages other than 0 and only when on screen.
      int cursorX = cellX(selectedSide, selectedRow) - scrollX + cellWidth / 2;
      int cursorY = rowY(index) - scrollY + cellHeight / 2;
      String cursor = "selectGeneral2";
      GameScreen2.addTextItem("selectGeneral2", 1379, 0, 0);
      if(TutorialGuide.stage != 0 && ThreadUtil.rectRelation(cursorX - GameScreen2.getTextAreaX(cursor), cursorY - GameScreen2.getTextAreaY(cursor),
            GameScreen2.getTextWidth(cursor), GameScreen2.getTextHeight(cursor), 0, 0, screenWidth, screenHeight) != 1) {
         if(selectingTarget) {
            GameScreen2.scrollText(cursor, 0, -1);
         } else {
            GameScreen2.scrollText(cursor, 2, -1);
         }
         GameScreen2.setTextMargin(cursor, cursorX, cursorY);
         GameScreen2.resetText(cursor);
         GameScreen2.alignText(cursor, 0);
      }
      drawHud();
      // A running battle script draws over the battlefield.
      if(pendingInfoKey != null) {
         SceneController.render();
      }
   }

   // runs the queued battle events whose time has come
   public static void updateEvents() {
      // An event runs once elapsed time passes its due time; a handler that returns done=false
      // leaves the event queued so it runs again next frame, which is how moves, attacks and
      // retreats play over many frames.
      if(eventTypes != null) {
         long elapsed = ThreadUtil.currentTimeMillis() - battleStartTime;
         for(int i = 0; i < eventTypes.length; i++) {
            if(eventTypes[i] >= 0 && elapsed >= eventTimes[i]) {
               byte type = eventTypes[i];
               short param = eventParams[i];
               boolean done = false;
               // March start: the queued entry's unit takes the first free slot in its side's
               // lane, growing the lane by 200 when full, with progress 0 and the current time. It
               // then starts at that side's march margin on the next of five rows; with cellHeight
               // 40 and lineSlot 2 that is y = 576 + 20 + 80 = 676.
               if(type == 1) {
                  if(param >= 0) {
                     byte side = marchSides[param];
                     long unitId = marchUnitIds[param];
                     int duration = marchDelays[param];
                     int free = -1;
                     for(int slot = 0; slot < allyGrid[side].length; slot++) {
                        if(allyGrid[side][slot] == -1L) {
                           free = slot;
                           break;
                        }
                     }
                     if(free < 0) {
                        int length;
                        long[] ids = new long[length = allyGrid[side].length + 200];
                        int[] durations = new int[length];
                        int[] progress = new int[length];
                        long[] times = new long[length];
                        for(int slot = 0; slot < ids.length; slot++) {
                           ids[slot] = -1L;
                        }
                        for(int slot = 0; slot < allyGrid[side].length; slot++) {
                           ids[slot] = allyGrid[side][slot];
                           durations[slot] = allyCountA[side][slot];
                           progress[slot] = allyCountB[side][slot];
                           times[slot] = allyTimes[side][slot];
                        }
                        allyGrid[side] = ids;
                        allyCountA[side] = durations;
                        allyCountB[side] = progress;
                        allyTimes[side] = times;
                     }
                     for(int slot = 0; slot < allyGrid[side].length; slot++) {
                        if(allyGrid[side][slot] != -1L) {
                           continue;
                        }
                        allyGrid[side][slot] = unitId;
                        allyCountA[side][slot] = duration;
                        allyCountB[side][slot] = 0;
                        allyTimes[side][slot] = ThreadUtil.currentTimeMillis();
                        int unitIndex;
                        if((unitIndex = MathUtil.indexOf(unitId, unitIds)) >= 0) {
                           unitX[unitIndex] = (short)(side == 0 ? marchMargins[0] : mapWidth - marchMargins[1]);
                           unitY[unitIndex] = (short)(576 + cellHeight / 2 + lineSlot++ * cellHeight);
                           if(lineSlot == 5) {
                              lineSlot = 0;
                           }
                        } else {
                           ThreadUtil.log(new StringBuffer().append("\u6218\u573a\uff1a").append(unitId)
                                 .append("\u6dfb\u52a0\u5230\u884c\u519b\u533a\u5931\u8d25!!").toString());
                        }
                        break;
                     }
                     // The march queue entry is freed whether or not the unit could be placed.
                     marchSides[param] = -1;
                  }
                  done = true;
               } else if(type == 2) {
                  if(param >= 0) {
                     deployFlags[param] = -1;
                  }
                  done = true;
               } else if(type == 3) {
                  if(param < 0) {
                     done = true;
                  } else {
                     byte side = marchOrderKinds[param];
                     long unitId = marchOrderUnits[param];
                     int unitIndex;
                     if((unitIndex = MathUtil.indexOf(unitId, unitIds)) < 0) {
                        done = true;
                     } else if((unitFlags[unitIndex] & 0x40) == 64) {
                        done = true;
                     } else {
                        String name = unitNames[unitIndex];
                        if(siegeGrid[side][marchOrderCell[param]][marchOrderSide[param]] != unitId) {
                           removeFromMarch(unitId);
                           removeFromReserve(unitId);
                           resetReviveTime(unitId);
                           siegeGrid[side][marchOrderCell[param]][marchOrderSide[param]] = unitId;
                           // The sprite switches from animation 3 to animation 2 when a move
                           // starts and back to 3 on arrival.
                           if(GameScreen2.getTextIndex(name) == 3) {
                              GameScreen2.scrollText(name, 2, -1);
                           }
                        }
                        // Each run moves 15 px per axis and clamps at the target, so a unit at x
                        // 100 with target 130 goes to 115, then to 130, and the event finishes on
                        // the run where both axes match.
                        int targetX = cellX(side, marchOrderCell[param]) + cellWidth / 2;
                        int targetY = rowY(marchOrderSide[param]) + cellHeight / 2;
                        if(targetX > unitX[unitIndex]) {
                           unitX[unitIndex] += 15;
                           if(unitX[unitIndex] > targetX) {
                              unitX[unitIndex] = (short)targetX;
                           }
                        } else if(targetX < unitX[unitIndex]) {
                           unitX[unitIndex] -= 15;
                           if(unitX[unitIndex] < targetX) {
                              unitX[unitIndex] = (short)targetX;
                           }
                        }
                        if(targetY > unitY[unitIndex]) {
                           unitY[unitIndex] += 15;
                           if(targetY < unitY[unitIndex]) {
                              unitY[unitIndex] = (short)targetY;
                           }
                        } else if(targetY < unitY[unitIndex]) {
                           unitY[unitIndex] -= 15;
                           if(targetY > unitY[unitIndex]) {
                              unitY[unitIndex] = (short)targetY;
                           }
                        }
                        if(unitX[unitIndex] == targetX && unitY[unitIndex] == targetY) {
                           marchOrderKinds[param] = -1;
                           int action;
                           if((action = GameScreen2.getTextIndex(name)) == 2 || action == 4) {
                              GameScreen2.scrollText(name, 3, -1);
                           }
                           done = true;
                        } else {
                           done = false;
                        }
                     }
                  }
               } else if(type == 4) {
                  // Pause and resume events (types 4 and 8) set or clear frozenSides for a side
                  // and free their slot.
                  if(param >= 0) {
                     frozenSides[pauseSlots[param]] = true;
                     pauseSlots[param] = -1;
                  }
                  done = true;
               } else if(type == 5) {
                  // Retreat: the unit is marked 0x40 so pending moves and the cursor search drop
                  // it. Kind 2 waits for nothing; other kinds wait until no hit effect (bit 8) is
                  // playing.
                  if(param < 0) {
                     done = true;
                  } else {
                     long unitId = retreatUnits[param];
                     int unitIndex;
                     if((unitIndex = MathUtil.indexOf(unitId, unitIds)) >= 0) {
                        String name = getUnitName(unitId);
                        int x = getUnitX(unitId);
                        int y = getUnitY(unitId);
                        int image = unitImage(unitId);
                        unitFlags[unitIndex] |= 0x40;
                        if(retreatSides[param] == 2 || (unitFlags[unitIndex] & 8) != 8) {
                           boolean gone = false;
                           // Walking off: on the first run the sprite turns (0x20), switches
                           // animation and rises 20 px; then it moves 10 px per run outward and is
                           // gone once more than 100 px beyond its side's march margin.
                           if(retreatSides[param] == 2) {
                              if((unitFlags[unitIndex] & 0x20) != 32) {
                                 GameScreen2.addTextItem(name, image, x, y, true);
                                 GameScreen2.setTextTarget(name, image);
                                 unitFlags[unitIndex] |= 0x20;
                                 GameScreen2.scrollText(name, 2, -1);
                                 setUnitY(unitId, y - 20);
                              }
                              if(unitSide[unitIndex] == 0) {
                                 setUnitX(unitId, x - 10);
                                 GameScreen2.setTextMargin(name, x, y);
                                 if(x < marchMargins[0] - 100) {
                                    gone = true;
                                 }
                              } else {
                                 setUnitX(unitId, x + 10);
                                 GameScreen2.setTextMargin(name, x, y);
                                 if(x > mapWidth - marchMargins[1] + 100) {
                                    gone = true;
                                 }
                              }
                           } else {
                              // Dying: the first run starts animation 1 once and sets 0x10; the
                              // unit is gone once the animation reaches state 1 or 2.
                              if((unitFlags[unitIndex] & 0x10) != 16) {
                                 GameScreen2.addTextItem(name, image, x, y, true);
                                 GameScreen2.setTextTarget(name, image);
                                 unitFlags[unitIndex] |= 0x10;
                                 GameScreen2.scrollText(name, 1, 0);
                              }
                              int state;
                              if(((state = GameScreen2.getTextState(name)) == 1 || state == 2) && (unitFlags[unitIndex] & 8) != 8) {
                                 gone = true;
                              }
                           }
                           // A departed unit is removed from the unit table and from every grid,
                           // and its retreat slot is freed.
                           if(gone) {
                              removeUnit(unitId);
                              removeFromMarch(unitId);
                              removeFromReserve(unitId);
                              removeFromBattle(unitId);
                              retreatUnits[param] = -1L;
                              done = true;
                           } else {
                              done = false;
                           }
                        } else {
                           done = false;
                        }
                     } else {
                        done = true;
                     }
                  }
               } else if(type == 6) {
                  done = updateUnitTarget(param);
               } else if(type == 7) {
                  // Battle end opens the result dialog when its time comes; the type-7 handler in
                  // readEvents has already stopped the resync.
                  ThreadUtil.log("\u6218\u573a\uff1a\u6267\u884c\u6307\u4ee4\uff1a\u6218\u6597\u7ed3\u675f");
                  showDialog(0);
                  done = true;
               } else if(type == 8) {
                  if(param >= 0) {
                     frozenSides[advanceSlots[param]] = false;
                     advanceSlots[param] = -1;
                  }
                  done = true;
               } else if(type == 9) {
                  done = moveToCell(param);
               } else if(type == 10) {
                  // Script event: the stored script name is loaded and attached to the battle map;
                  // the name is kept in pendingInfoKey until the scene finishes, and the stored
                  // slot is cleared once the script was accepted.
                  if(param >= 0 && pendingInfos != null && pendingInfos[param] != null) {
                     SceneController.loadScript(pendingInfoKey = pendingInfos[param]);
                     // SceneController.loadScript is called twice. Only the second result decides whether the
                     // script was accepted.
                     if(SceneController.loadScript(pendingInfoKey) >= 0) {
                        SceneController.frame = 0;
                        SceneController.setMenuChoice(-1);
                        SceneController.layerName = "battleMap";
                        SceneController.mapSlot = 0;
                        pendingInfos[param] = null;
                     } else {
                        pendingInfoKey = null;
                     }
                  }
                  done = true;
               }
               if(done) {
                  eventTypes[i] = -1;
               }
            }
         }
      }
      // March lanes and reserves are refreshed every frame whether or not an event fired.
      updateMarching();
      updateReserves();
      String wall = "efficacywall";
      GameScreen2.resetText("efficacywall");
      // While a script runs it is updated here; when it reports finished, the cutscene controller
      // is pointed back at its own layer and detached.
      if(pendingInfoKey != null) {
         SceneController.update();
         if(SceneController.consumeFinished()) {
            pendingInfoKey = null;
            SceneController.layerName = "carton";
            SceneController.mapSlot = -1;
         }
      }
      // Units with 0 troops whose sprite reached state 1 are removed everywhere, but only once a
      // retreat table exists and the unit is not listed in it; every other unit has its sprite and
      // effect reset.
      for(int i = 0; i < unitNames.length; i++) {
         String name;
         if((name = unitNames[i]) != null) {
            long unitId = unitIds[i];
            if(unitTroops[i] == 0 && GameScreen2.getTextState(name) == 1) {
               if(retreatUnits != null) {
                  boolean remove = true;
                  if(MathUtil.indexOf(unitId, retreatUnits) >= 0) {
                     remove = false;
                  }
                  if(remove) {
                     removeUnit(unitId);
                     removeFromMarch(unitId);
                     removeFromReserve(unitId);
                     removeFromBattle(unitId);
                  }
               }
            } else {
               GameScreen2.resetText(name);
               GameScreen2.resetText(new StringBuffer().append(name).append("effect").toString());
            }
         }
      }
   }

   /**
    * Places every marching unit: progress in ms grows by the time since its last update unless the
    * side is frozen, is capped at the duration, and sets x as the fraction of marchLengths
    * travelled from the side's margin.
    */
   private static int updateMarching() {
      long now = ThreadUtil.currentTimeMillis();
      for(int side = 0; side < 2; side++) {
         long[] ids;
         int length = (ids = allyGrid[side]).length;
         long[] times = allyTimes[side];
         int[] progress = allyCountB[side];
         int[] durations = allyCountA[side];
         int margin = marchMargins[side];
         int distance = marchLengths[side];
         for(int slot = 0; slot < length; slot++) {
            long unitId;
            if((unitId = ids[slot]) >= 0L) {
               int unitIndex;
               // Units walking off (0x20) are left to the retreat handler, which moves them
               // itself.
               if((unitIndex = MathUtil.indexOf(unitId, unitIds)) < 0 || (unitFlags[unitIndex] & 0x20) != 32) {
                  String name = getUnitName(unitId);
                  int image = unitImage(unitId);
                  GameScreen2.addTextItem(name, image, 0, 0, true);
                  GameScreen2.setTextTarget(name, image);
                  long delta = now - times[slot];
                  // The timestamp is updated even while frozen, so the paused time is discarded
                  // and units do not jump forward when the side resumes.
                  times[slot] = now;
                  if(!frozenSides[side]) {
                     progress[slot] = (int)(progress[slot] + delta);
                  }
                  progress[slot] = progress[slot] > durations[slot] ? durations[slot] : progress[slot];
                  int travelled = 0;
                  if(durations[slot] > 0) {
                     // With duration 20000, progress 5000 and distance 400, travelled is 100; at
                     // margin 100 side 0 stands at x 200 and side 1 at mapWidth - 200.
                     travelled = progress[slot] * distance / durations[slot];
                  }
                  int y = getUnitY(unitId);
                  // On map 5152 the margin for side-1 units becomes 500 instead of the computed
                  // one.
                  if(mapId == 5152 && sideOf(unitId) == 1) {
                     margin = 500;
                  }
                  int x = side == 0 ? travelled + margin : GameScreen2.getAnimationIndex("battleMap") - (travelled + margin);
                  // Animation 3 once arrived; while moving, 4 for marches longer than 30 s and 2
                  // otherwise.
                  int action = 3;
                  if(progress[slot] < durations[slot]) {
                     if(durations[slot] > 30000) {
                        action = 4;
                     } else {
                        action = 2;
                     }
                  }
                  GameScreen2.scrollText(name, action, -1);
                  GameScreen2.setTextMargin(name, x, y);
                  setUnitX(unitId, x);
                  setUnitY(unitId, y);
               }
            }
         }
      }
      return 0;
   }

   /**
    * Keeps every reserve unit's sprite on animation 3; positions are not touched, so they stay
    * where registerUnit put them.
    */
   private static void updateReserves() {
      for(int side = 0; side < 2; side++) {
         long[][] rows;
         if((rows = enemyGrid[side]) != null) {
            for(int row = 0; row < rows.length; row++) {
               long[] cells = rows[row];
               for(int cell = 0; cell < cells.length; cell++) {
                  long unitId;
                  if((unitId = cells[cell]) >= 0L) {
                     String name = getUnitName(unitId);
                     int image = unitImage(unitId);
                     GameScreen2.addTextItem(name, image, 0, 0, true);
                     GameScreen2.setTextTarget(name, image);
                     GameScreen2.scrollText(name, 3, -1);
                  }
               }
            }
         }
      }
   }

   /**
    * HUD: troop totals per side, battle clock, minimap and soft keys, drawn only while the camera
    * is locked and the guide does not lock input.
    */
   private static void drawHud() {
      if(cameraLocked) {
         if(GuideManager.inputLock() != 1) {
            int numberHeight = TipPanel.getDigitHeight(4);
            // On screens 240 px wide or narrower the HUD is drawn 18 px lower.
            int top = screenWidth <= 240 ? 18 : 0;
            GameScreen2.drawImage(670, 0, top, 0);
            int ourTroops = countTroops(0);
            TipPanel.drawNumber(4, ourTroops, -1, 40 + (48 - TipPanel.measureNumber(6, ourTroops)) / 2, top + 36 + (14 - numberHeight) / 2, true);
            int theirTroops = countTroops(1);
            int rightX = screenWidth - GameScreen2.getTileX(671, 0);
            int theirWidth = TipPanel.measureNumber(6, theirTroops);
            GameScreen2.drawImage(671, rightX, top, 0);
            TipPanel.drawNumber(4, theirTroops, -1, rightX + 40 + (48 - theirWidth) / 2, top + 36 + (14 - numberHeight) / 2, true);
            int clockHeight = TipPanel.getDigitHeight(7);
            int clockWidth = TipPanel.getDigitUnit(7) << 3;
            // Clock shows whole seconds since battleStartTime, centred over a width of eight digit
            // units.
            TipPanel.drawTimer((ThreadUtil.currentTimeMillis() - battleStartTime) / 1000L, 7, (screenWidth - clockWidth) / 2, 1);
            int mapTop = clockHeight + 1;
            int frontOffset = frontLineX - marchMargins[0];
            int span = mapWidth - marchMargins[0] - marchMargins[1];
            // Minimap is half the screen width minus 20, and 5 rows of 6 or 9 px tall depending on
            // screen width; x maps the playable span (map width minus both margins) onto it, and
            // the red line marks frontLineX.
            miniWidth = screenWidth / 2 - 20;
            miniHeight = (screenWidth <= 240 ? 6 : 9) * 5;
            miniX = (screenWidth - miniWidth) / 2;
            miniY = mapTop;
            TipPanel.drawWindow(8, miniX - 2, mapTop - 2, miniWidth + 4, miniHeight + 4);
            UiDraw.setColor(16711680);
            int lineX;
            UiDraw.drawLine(lineX = miniX + frontOffset * miniWidth / span, mapTop, lineX, mapTop + miniHeight - 1);
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(miniX, miniY - 3, miniWidth, miniHeight);
            // Each live unit becomes a 2 px dot coloured by side; y is measured from the first
            // lane at 576 and scaled by the five-row height.
            for(int i = 0; i < unitIds.length; i++) {
               if(unitIds[i] >= 0L && GameScreen2.getTextState(unitNames[i]) != 1) {
                  int dx = unitX[i] - marchMargins[0];
                  int dy = unitY[i] - 576;
                  UiDraw.setColor(unitSide[i] == 0 ? 16711680 : 65280);
                  UiDraw.fillRect(miniX + dx * miniWidth / span, miniY + dy * miniHeight / (cellHeight * 5 + 5), 2, 2);
               }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            UiDraw.setColor(GameScreen.palette[2]);
            // Viewport rectangle: a 240 px screen on an 800 px span with a 100 px minimap is 30 px
            // wide.
            int viewWidth = screenWidth * miniWidth / span;
            UiDraw.drawRect(miniX + (scrollX - marchMargins[0]) * miniWidth / span, mapTop + 1, viewWidth, miniHeight - 3);
            int leftKey = 2998;
            int rightKey = 3001;
            // In target mode the soft keys change, and the left key is hidden (-1) while the
            // cursor cell is not attackable.
            if(selectingTarget) {
               leftKey = 2570;
               rightKey = 2569;
               if(!isAttackable(siegeGrid[selectedSide][selectedRow][selectedIndex])) {
                  leftKey = -1;
               }
            } else if(phase != 0) {
               rightKey = 1762;
            }
            // Reinforcement button with a different frame in CopyerList mode 1; in mode 0 on the
            // listed platform a digit hint is added.
            if(battleSpeedOverride >= -1 && battleFlags == 8) {
               int[] keys = SoftKeys.bounds();
               if(CopyerList.getMode() == 1) {
                  short[] frames;
                  int frameWidth = GameScreen2.getTileX((frames = new short[]{5710, 5711})[0], 0);
                  int frameHeight = GameScreen2.getTileY(frames[0], 0);
                  GameScreen2.drawImage(frames[0], keys[5], keys[1], 0);
                  GameScreen2.drawImage(3742, keys[5] + (frameWidth - GameScreen2.getTileX(3742, 0)) / 2,
                        keys[1] + (frameHeight - GameScreen2.getTileY(3742, 0)) / 2, 0);
               } else {
                  TipPanel.drawIconPanel(keys[5], keys[1], 14, keys[2], 3742, false);
               }
               if(CopyerList.getMode() == 0 && AppConfig.getOs().equals("j2me")) {
                  TipPanel.drawDigit(1, 9, keys[5] + 2, keys[1] + 2);
               }
            }
            SoftKeys.draw(leftKey, rightKey, false);
         }
         if(GuideManager.isActive()) {
            GuideManager.draw();
         }
      }
   }

   /**
    * Hit-tests a 1 by 1 pointer box against every combat cell and selects the first one it
    * overlaps, empty or not. In target mode the first overlapped cell that is empty or not
    * attackable ends the search with false and leaves the selection as it was.
    */
   private static boolean pickUnitAt(int pointerX, int pointerY) {
      long[][][] grid = siegeGrid;
      for(int side = 0; side < 2; side++) {
         if(grid[side] != null) {
            for(int row = 0; row < grid[side].length; row++) {
               for(int cell = 0; cell < grid[side][row].length; cell++) {
                  if(ThreadUtil.rectRelation(pointerX, pointerY, 1, 1, cellX(side, row) - scrollX, rowY(cell) - scrollY, cellWidth, cellHeight) != 1) {
                     long unitId = siegeGrid[side][row][cell];
                     if(selectingTarget && (unitId == -1L || !isAttackable(unitId))) {
                        return false;
                     }
                     selectedSide = side;
                     selectedIndex = cell;
                     selectedRow = row;
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * Moves the cursor one cell: directions 0 and 1 step through lanes; 2 and 3 step across
    * columns, where side 0 columns grow leftward and side 1 columns rightward. From side 1 column
    * 0, direction 2 crosses to side 0 column 0, and direction 3 crosses back. The move is kept
    * only if the new cell is on screen.
    */
   private static void moveCursor(int direction) {
      getPlayerSide();
      int side = selectedSide;
      int index = selectedIndex;
      int row = selectedRow;
      if(direction == 0) {
         if(selectedIndex > 0) {
            index--;
         }
      } else if(direction == 1) {
         if(selectedIndex < siegeGrid[0][0].length - 1) {
            index++;
         }
      } else if(direction == 2) {
         if(selectedSide == 0) {
            if(selectedRow < siegeGrid[0].length - 1) {
               row++;
            }
         } else if(--row < 0) {
            row = 0;
            side = 0;
         }
      } else if(direction == 3) {
         if(selectedSide == 0) {
            if(--row < 0) {
               row = 0;
               side = 1;
            }
         } else if(selectedRow < siegeGrid[1].length - 1) {
            row++;
         }
      }
      if(cellVisibility(side, index, row) != 1) {
         selectedSide = side;
         selectedIndex = index;
         selectedRow = row;
      }
   }

   /**
    * On-screen test for a cell shrunk by 10 px on every edge; callers treat result 1 as off
    * screen.
    */
   private static int cellVisibility(int side, int index, int row) {
      return ThreadUtil.rectRelation(cellX(side, row) - scrollX + 10, rowY(index) - scrollY + 10, cellWidth - 20, cellHeight - 20, 0, 0, screenWidth, screenHeight);
   }

   /**
    * Opens the attack confirmation for the cursor cell's unit, doing nothing when it cannot be
    * attacked.
    */
   private static void selectAttackTarget() {
      long unitId;
      if(isAttackable(unitId = siegeGrid[selectedSide][selectedRow][selectedIndex])) {
         autoAttackTargetId = unitId;
         showDialog(3);
      }
   }

   // an enemy can be targeted only when nobody stands in front of it in its lane
   private static boolean isAttackable(long unitId) {
      // Besides the lane check, the unit must belong to the side opposite the player's; with
      // either side unknown the answer is false. Columns with lower indices lie nearer the front
      // line, and only occupants still in the unit table block.
      if(unitId != -1L) {
         int side = sideOf(unitId);
         int ownSide = getPlayerSide();
         if(side != -1) {
            int foundRow = -1;
            int foundCell = -1;
            for(int row = 0; row < siegeGrid[side].length; row++) {
               for(int cell = 0; cell < siegeGrid[side][row].length; cell++) {
                  if(unitId == siegeGrid[side][row][cell]) {
                     foundRow = row;
                     foundCell = cell;
                     break;
                  }
               }
               if(foundRow >= 0) {
                  break;
               }
            }
            if(foundRow > 0) {
               for(int row = foundRow - 1; row >= 0; row--) {
                  if(siegeGrid[side][row][foundCell] >= 0L && MathUtil.indexOf(siegeGrid[side][row][foundCell], unitIds) >= 0) {
                     return false;
                  }
               }
            }
         }
         if(side != -1 && ownSide != -1 && side != getPlayerSide()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Non-quick battles only offer the display settings (menu 3); quick battles offer the per-unit
    * menu 0 for the player's own unit and menu 2 otherwise. The HUD is hidden while the menu is
    * open.
    */
   private static void openUnitMenu() {
      int index = selectedIndex;
      int row = selectedRow;
      long unitId = siegeGrid[selectedSide][row][index];
      if(!quickBattle) {
         openMenu(3);
      } else if(unitId != -1L && RecordStore2.indexOf(0, unitId) >= 0) {
         selectedGeneralId = unitId;
         openMenu(0);
      } else {
         openMenu(2);
      }
      cameraLocked = false;
   }

   /**
    * Builds the popup menu of the given kind and enters phase 2. Each action code indexes
    * menuTexts, and the closing -1 becomes the return item.
    */
   private static void openMenu(int kind) {
      phase = 2;
      if(kind == 0) {
         menuActions = new byte[]{0, 1, 7, 8, 2, 3, -1};
      } else if(kind == 1) {
         menuActions = new byte[]{4, 5, 6, -1};
      } else if(kind == 2) {
         menuActions = new byte[]{1, 3, 9, 10, -1};
      } else if(kind == 3) {
         menuActions = new byte[]{9, 10, -1};
      }
      // Items 2 and 3 switch between two label and icon pairs depending on whether both sides
      // still hold at least one unit in the combat cells.
      boolean bothSidesPresent = true;
      if(siegeGrid != null) {
         for(int side = 0; side < 2; side++) {
            boolean found = false;
            if(siegeGrid[side] != null) {
               for(int row = 0; row < siegeGrid[side].length; row++) {
                  for(int cell = 0; cell < siegeGrid[side][row].length; cell++) {
                     if(siegeGrid[side][row][cell] >= 0L) {
                        found = true;
                        break;
                     }
                  }
                  if(found) {
                     break;
                  }
               }
            }
            if(!found) {
               bothSidesPresent = false;
               break;
            }
         }
      }
      if(bothSidesPresent) {
         menuTexts[2] = "\u64a4\u519b";
         menuTexts[3] = "\u5168\u90e8\u64a4\u519b";
         menuTextIdsA[2] = 2990;
         menuTextIdsA[3] = 2993;
         menuTextIdsB[2] = 2990;
         menuTextIdsB[3] = 2993;
      } else {
         menuTexts[2] = "\u53ec\u56de";
         menuTexts[3] = "\u5168\u90e8\u53ec\u56de";
         menuTextIdsA[2] = 2961;
         menuTextIdsA[3] = 2953;
         menuTextIdsB[2] = 2961;
         menuTextIdsB[3] = 2953;
      }
      // Menu height is the item count (the return entry included) times the item frame height plus
      // 2, plus 20: three entries with 30 px frames give 116 px, centred on screen and 140 px
      // wide.
      int height = menuActions.length * (TipPanel.getFrameHeight(7) + 2) + 20;
      CommandQueue.clearAll();
      MenuManager.clearAll();
      MenuManager.addMenu(menuName, (screenWidth - 140) / 2, (screenHeight - height) / 2, 140, height);
      for(int i = 0; i < menuActions.length - 1; i++) {
         byte action;
         // Actions 9 and 10 use fixed icon ids because menuTextIdsA and menuTextIdsB have entries
         // only for actions 0 to 8.
         if((action = menuActions[i]) == 9) {
            CommandQueue.addPositionedCommand(menuTexts[action], 7, 3521, 3521, "\u663e\u793a\u8c03\u6574", 130);
            MenuManager.addItem(menuName, menuTexts[action]);
         } else if(action == 10) {
            CommandQueue.addPositionedCommand(menuTexts[action], 7, 3522, 3522, "\u753b\u8d28\u8c03\u8282", 130);
            MenuManager.addItem(menuName, menuTexts[action]);
         } else {
            CommandQueue.addPositionedCommand(menuTexts[action], 7, menuTextIdsA[action], menuTextIdsB[action], menuTexts[action], 130);
            MenuManager.addItem(menuName, menuTexts[action]);
         }
      }
      String back = "return";
      CommandQueue.addPositionedCommand("return", 7, 2938, 2938, "\u8fd4\u56de", 130);
      MenuManager.addItem(menuName, back);
   }

   /**
    * A selection is read only when pollSelection's result ends in "2". The return item closes the
    * menu (0); other actions either act and close or switch phase or menu and return 1, which
    * update leaves alone.
    */
   private static int handleMenuAction() {
      String result = MenuManager.pollSelection(menuName, 3);
      menuIndex = MenuManager.getSelected(menuName);
      if(result.endsWith("2")) {
         byte action;
         if((action = menuActions[menuIndex]) == -1) {
            return 0;
         }
         if(action == 0) {
            openMenu(1);
         } else if(action == 1) {
            // Whole-army strategy needs a default army; without one a notice is shown and the menu
            // closes.
            if(targetUnitId == -1L) {
               TipPanel.showSureDialog(LocaleStrings.localize(956, "di_\u63d0\u793a\u4e0d\u53ef\u64cd\u4f5c", null));
               return 0;
            }
            selectedGeneralId = -1L;
            openMenu(1);
         } else if(action != 2 && action != 3) {
            // Strategy choices 4 to 6 become strategy 0 to 2, applied to the chosen unit (mode 0)
            // or the whole army through targetUnitId (mode 1).
            if(action == 4 || action == 5 || action == 6) {
               long unitId = selectedGeneralId == -1L ? targetUnitId : selectedGeneralId;
               ArmyPanel.setStrategy(selectedGeneralId == -1L ? 1 : 0, unitId, action - 4);
               return 0;
            }
            // Target mode: the cursor jumps to the first attackable enemy cell, scanning columns
            // from the front line and lanes within each; if there is none it stays where it was,
            // and the menu closes either way.
            if(action == 7) {
               selectingTarget = true;
               attackTargetId = selectedGeneralId;
               boolean found = false;
               int enemySide = getPlayerSide() == 0 ? 1 : 0;
               for(int row = 0; row < siegeGrid[enemySide].length; row++) {
                  for(int cell = 0; cell < siegeGrid[enemySide][row].length; cell++) {
                     if(isAttackable(siegeGrid[enemySide][row][cell])) {
                        selectedSide = enemySide;
                        selectedIndex = cell;
                        selectedRow = row;
                        found = true;
                        break;
                     }
                  }
                  if(found) {
                     return 0;
                  }
               }
               return 0;
            }
            // Automatic attack: with no enemy chosen, showDialog uses the automatic-attack wording
            // and sendAttackCommand sends -1 as the target.
            if(action == 8) {
               attackTargetId = selectedGeneralId;
               autoAttackTargetId = -1L;
               showDialog(3);
            } else if(action == 9) {
               phase = 3;
               adjustChoice = 0;
               openAdjustPanel(adjustLabels[0]);
            } else if(action == 10) {
               phase = 3;
               adjustChoice = 1;
               openAdjustPanel(adjustLabels[1]);
            }
         } else {
            // Recall all clears the chosen unit first, so pendingUnitId becomes -1 and the dialog
            // recalls targetUnitId's army.
            if(action == 3) {
               selectedGeneralId = -1L;
               if(targetUnitId == -1L) {
                  TipPanel.showSureDialog(LocaleStrings.localize(956, "di_\u63d0\u793a\u4e0d\u53ef\u64cd\u4f5c", null));
                  return 0;
               }
            }
            long unitId = selectedGeneralId;
            pendingUnitId = unitId;
            if(MathUtil.indexOf(unitId, unitIds) == -1) {
               return 0;
            }
            // A unit already walking off (0x20) cannot be recalled again; a notice is shown
            // instead.
            if(pendingUnitId >= 0L && (unitFlags[MathUtil.indexOf(pendingUnitId, unitIds)] & 0x20) == 32) {
               TipPanel.showSureDialog(LocaleStrings.localize(957, "di_\u63d0\u793a\u5c06\u5df2\u64a4\u9000", null));
               return 0;
            }
            showDialog(1);
         }
      }
      return 1;
   }

   /**
    * Enters phase 1 with the given subPhase and shows the matching confirm text. Each branch hides
    * the tip again so update's tip branch does not consume the answer; phase 1 polls
    * checkTipResult itself.
    */
   private static void showDialog(int kind) {
      phase = 1;
      subPhase = kind;
      if(kind == 0) {
         TipPanel.showSureDialog(LocaleStrings.localize(65, "di_\u63d0\u793a\u6218\u6597\u7ed3\u675f1", null));
         TipPanel.setTipVisible(false);
         // The flag stays set until pollBattleResult reads it once.
         battleResultReady = true;
      } else if(kind == 1) {
         String name = displayName(pendingUnitId);
         String prefix = LocaleStrings.localize(959, "di_\u63d0\u793a\u64a4\u9000\u4f24\u5175", null);
         String text;
         TipPanel.showSureDialog(text = pendingUnitId == -1L
               ? new StringBuffer().append(prefix).append(LocaleStrings.localize(2155, "di_\u786e\u5168\u53ec\u56de", null)).toString()
               : new StringBuffer().append(prefix)
               .append(LocaleStrings.localize(2156, "re_\u53ec\u56de\u5c06\u9886",
               new String[][]{{"\u5c06\u9886", new StringBuffer().append(name).append("").toString()}})).toString());
         TipPanel.showDialog(text, 0);
         TipPanel.setTipVisible(false);
      } else if(kind == 2) {
         TipPanel.showSureDialog(LocaleStrings.localize(958, "di_\u63d0\u793a\u8fd4\u56de\u4e16\u754c", null));
         TipPanel.showDialog(LocaleStrings.localize(958, "di_\u63d0\u793a\u8fd4\u56de\u4e16\u754c", null), 0);
         TipPanel.setTipVisible(false);
      } else if(kind == 3) {
         String attacker = displayName(attackTargetId);
         String text;
         if(autoAttackTargetId == -1L) {
            text = LocaleStrings.localize(960, "re_\u63d0\u793a\u786e\u5b9a\u81ea\u52a8", new String[][]{{"\u5c06\u9886\u540d", attacker}});
         } else {
            String target = displayName(autoAttackTargetId);
            text = LocaleStrings.localize(961, "re_\u63d0\u793a\u5355\u4f53\u653b\u51fb",
                  new String[][]{{"\u5c06\u9886\u540d", attacker}, {"\u5c06\u9886\u540d1", target}});
         }
         TipPanel.showSureDialog(text);
         TipPanel.showDialog(text, 0);
         TipPanel.setTipVisible(false);
      }
      cameraLocked = false;
      WindowRegistry.clearInput();
   }

   /**
    * Returns true once per battle end and clears the flag, so a caller polling every frame reacts
    * only once.
    */
   public static boolean pollBattleResult() {
      if(battleResultReady) {
         battleResultReady = false;
         return true;
      }
      return false;
   }

   /**
    * On confirm sends a reqSelectAttAim packet with the attacker and then the target as longs
    * (target -1 means automatic) as payload 5892, leaves target mode, and moves the cursor back
    * onto the attacker's cell. Answer 1 cancels; other answers keep waiting.
    */
   private static int sendAttackCommand() {
      int answer;
      if((answer = TipPanel.checkTipResult()) == 0) {
         long attacker = attackTargetId;
         long target = autoAttackTargetId;
         String packet = "reqSelectAttAim";
         DataReader.createOutput("reqSelectAttAim");
         DataReader.writeLong(packet, attacker);
         DataReader.writeLong(packet, target);
         byte[] data = DataReader.toByteArray(packet);
         DataReader.closeOutput(packet);
         PacketBatch.addPayload((short)5892, data);
         // Target mode must end before pickUnitAt runs, otherwise its target filter would refuse
         // the player's own cell.
         selectingTarget = false;
         boolean found = false;
         for(int side = 0; side < siegeGrid.length; side++) {
            for(int row = 0; row < siegeGrid[side].length; row++) {
               for(int cell = 0; cell < siegeGrid[side][row].length; cell++) {
                  if(attackTargetId == siegeGrid[side][row][cell]) {
                     pickUnitAt(cellX(side, row) - scrollX + cellWidth / 2, rowY(cell) - scrollY + cellHeight / 2);
                     found = true;
                     break;
                  }
               }
               if(found) {
                  break;
               }
            }
            if(found) {
               return 0;
            }
         }
         return 0;
      }
      if(answer == 1) {
         clearSelection();
         return 0;
      }
      return 1;
   }

   private static void clearSelection() {
      selectingTarget = false;
      attackTargetId = -1L;
      autoAttackTargetId = -1L;
   }

   /**
    * Adds a floating number at map position x, y for 40 drawn frames, creating the pool with 50
    * entries or growing it by 50 when no entry is free.
    */
   private static void addDamageText(int x, int y, int amount) {
      if(lossTimers != null) {
         int free = -1;
         for(int i = 0; i < lossTimers.length; i++) {
            if(lossTimers[i] == 0) {
               free = i;
               break;
            }
         }
         if(free < 0) {
            int length;
            byte[] timers = new byte[length = lossTimers.length + 50];
            short[] xs = new short[length];
            short[] ys = new short[length];
            int[] counts = new int[length];
            for(int i = 0; i < lossTimers.length; i++) {
               timers[i] = lossTimers[i];
               xs[i] = lossX[i];
               ys[i] = lossY[i];
               counts[i] = lossCounts[i];
            }
            lossTimers = timers;
            lossX = xs;
            lossY = ys;
            lossCounts = counts;
         }
      } else {
         lossTimers = new byte[50];
         lossX = new short[50];
         lossY = new short[50];
         lossCounts = new int[50];
      }
      for(int i = 0; i < lossTimers.length; i++) {
         if(lossTimers[i] == 0) {
            lossTimers[i] = 40;
            lossX[i] = (short)x;
            lossY[i] = (short)y;
            lossCounts[i] = amount;
            return;
         }
      }
      ThreadUtil.log("\u6dfb\u52a0\u635f\u5175\u6570\u76ee\u6ea2\u51fa\uff01");
   }

   /**
    * Draws and ages the floating numbers, counting timers down once per drawn frame.
    */
   private static void drawUnitMarkers() {
      if(lossTimers != null) {
         int digitWidth = TipPanel.getDigitUnit(1);
         for(int i = 0; i < lossTimers.length; i++) {
            byte timer;
            if((timer = lossTimers[i]) > 0) {
               int x = lossX[i] - scrollX;
               int y = lossY[i] - scrollY;
               int textX = x - (TipPanel.measureNumber(1, lossCounts[i]) + digitWidth) / 2;
               // the number floats upwards while its timer runs down
               int textY = y - (40 - timer << 1);
               TipPanel.drawNumber(1, lossCounts[i], -1, textX, textY, true);
               TipPanel.drawDigit(13, 1, textX - digitWidth, textY);
               lossTimers[i]--;
            }
         }
      }
   }

   /**
    * Stores only the low 8 bits of the value.
    */
   public static void setBattleSpeed(int value) {
      battleSpeedOverride = (byte)value;
   }

   /**
    * Requests battle data: modes 0, 2, 3 and 4 clear the previous battle first, and mode 0 also
    * uses the id as the default army. The packet holds the mode byte, then the id, and goes out as
    * payload 5890 for modes up to 3 and 5894 above.
    */
   public static void startBattle(long id, int mode) {
      battleResultReady = false;
      battleMode = mode;
      if(mode == 0 || mode == 2 || mode == 3 || mode == 4) {
         clearBattle();
      }
      if(mode == 0) {
         targetUnitId = id;
      }
      String packet = "REQ_FIGHTINFO";
      DataReader.createOutput("REQ_FIGHTINFO");
      DataReader.writeByte(packet, (byte)mode);
      DataReader.writeLong(packet, id);
      byte[] data = DataReader.toByteArray(packet);
      DataReader.closeOutput(packet);
      PacketBatch.addPayload(mode <= 3 ? (short)5890 : (short)5894, data);
   }

   /**
    * Handles the fight-info reply: a non-zero status ends the battle with a notice (and hands off
    * to ArmyPanel when the next flag is set). Status 0 allocates the tables on the first packet,
    * builds the full layout for kinds 0, 2, 3 and 6, and then queues the packet's events.
    */
   public static void handleFightInfo(String packet) {
      byte status;
      if((status = DataReader.readByte2(packet)) != 0) {
         battleActive = false;
         if(status == 2) {
            TipPanel.showSureDialog(LocaleStrings.localize(963, "di_\u63d0\u793a\u519b\u961f\u7b49\u5f85", null));
         } else if(status == 3) {
            TipPanel.showSureDialog(LocaleStrings.localize(964, "di_\u63d0\u793a\u6218\u672a\u5f00\u59cb", null));
         } else {
            TipPanel.showSureDialog(LocaleStrings.localize(61, "di_\u63d0\u793a\u6218\u6597\u7ed3\u675f", null));
         }
         WindowRegistry.clearInput();
         if(DataReader.readBoolean2(packet)) {
            ArmyPanel.handleError(packet);
            return;
         }
      } else {
         battleActive = true;
         // eventTypes being null marks the first packet of a battle; later resync packets keep the
         // existing tables and units.
         if(eventTypes == null) {
            TipPanel.setTipVisible(false);
            eventTypes = new byte[500];
            eventParams = new short[500];
            eventTimes = new int[500];
            for(int i = 0; i < eventTypes.length; i++) {
               eventTypes[i] = -1;
            }
            sideScroll = null;
            sideScroll = new short[2];
            frozenSides = new boolean[2];
            allyGrid = new long[2][];
            allyCountA = new int[2][];
            allyCountB = new int[2][];
            allyTimes = new long[2][];
            unitIds = new long[200];
            unitSide = new byte[200];
            unitNames = new String[200];
            unitGeneralIds = new short[200];
            unitReviveTimer = new short[200];
            unitReviveStart = new long[200];
            unitMaxTroops = new short[200];
            unitTroops = new short[200];
            unitX = new short[200];
            unitY = new short[200];
            unitFlags = new byte[200];
            for(int i = 0; i < unitIds.length; i++) {
               unitIds[i] = -1L;
            }
         }
         byte kind = DataReader.readByte2(packet);
         short header;
         // High byte of the header becomes battleSpeedOverride and the low byte battleFlags:
         // 0x0208 gives 2 and 8, while 0xFF08 gives -1 and 8 because the cast keeps only the low 8
         // bits of the shifted value.
         battleSpeedOverride = (byte)((header = DataReader.readShort2(packet)) >>> 8);
         battleFlags = (byte)(0xff & header);
         quickBattle = DataReader.readBoolean2(packet);
         if(kind == 0 || kind == 2 || kind == 3 || kind == 6) {
            battleMode = 1;
            unitSerial = 10000;
            GameStateMachine.setState(14);
            int frontOffset = 0;
            byte layout;
            // Layout 1 and 0 pick different maps, front-line offsets and music, with further
            // variants for CopyerList mode 1.
            if((layout = DataReader.readByte2(packet)) == 1) {
               if(CopyerList.getMode() == 1) {
                  mapId = 5152;
                  frontOffset = 600;
               } else {
                  mapId = 887;
                  frontOffset = 100;
               }
               MusicPlayer.queueTrack("battlefield1.mp3", -1, 0, 2000, -1, 0);
            } else {
               if(CopyerList.getMode() == 1) {
                  mapId = 5151;
                  frontOffset = 500;
               } else {
                  mapId = 656;
               }
               MusicPlayer.queueTrack("battlefield2.mp3", -1, 0, 2000, -1, 0);
            }
            loadBattleMap();
            mapWidth = GameScreen2.getAnimationIndex("battleMap");
            mapHeight = GameScreen2.getAnimationLength("battleMap");
            // Starting vertical scroll puts the bottom of the screen at the bottom of the five
            // lanes.
            scrollY = 576 + 5 * cellHeight - screenHeight;
            battleStamp = DataReader.readLong2(packet);
            int elapsedTime = DataReader.readInt2(packet);
            // Back-dated by the server's elapsed time so local elapsed time matches the server's
            // from here on.
            battleStartTime = ThreadUtil.currentTimeMillis() - elapsedTime;
            touchStartTime = -1L;
            for(int side = 0; side < 2; side++) {
               sideScroll[side] = DataReader.readShort2(packet);
               short groupCount = DataReader.readShort2(packet);
               int slot = 0;
               if(allyGrid[side] == null) {
                  // Lanes hold at least 500 slots, or five per group when more. They are allocated
                  // only once, and slot restarts at 0 for each packet, so a resync writes its
                  // groups from the start of the lane.
                  int capacity = groupCount * 5 < 500 ? 500 : groupCount * 5;
                  allyGrid[side] = new long[capacity];
                  allyCountA[side] = new int[capacity];
                  allyCountB[side] = new int[capacity];
                  allyTimes[side] = new long[capacity];
                  for(int i = 0; i < allyGrid[side].length; i++) {
                     allyGrid[side][i] = -1L;
                  }
               }
               for(int group = 0; group < groupCount; group++) {
                  int duration = DataReader.readInt2(packet);
                  int progress = DataReader.readInt2(packet);
                  byte size = DataReader.readByte2(packet);
                  // A group of fewer than five starts at a random row that still fits: size 3
                  // gives randomBelow(2), so it starts on row 0 or 1 and its members fill the
                  // following rows.
                  int y = 576 + cellHeight / 2;
                  if(size < 5) {
                     y += MathUtil.abs(MathUtil.randomBelow(5 - size)) * cellHeight;
                  }
                  for(int member = 0; member < size; member++) {
                     long unitId = DataReader.readLong2(packet);
                     String name = DataReader.readUTF2(packet);
                     short generalId = DataReader.readShort2(packet);
                     int troops = DataReader.readInt2(packet);
                     short reviveTime = DataReader.readShort2(packet);
                     allyGrid[side][slot] = unitId;
                     allyCountA[side][slot] = duration;
                     allyCountB[side][slot] = progress;
                     allyTimes[side][slot] = ThreadUtil.currentTimeMillis();
                     registerUnit(side, unitId, name, generalId, troops, reviveTime, side == 0 ? 0 : mapWidth, y + member * cellHeight);
                     slot++;
                     // The camera follows the first marching unit that is in the player's
                     // RecordStore2 table.
                     if(touchStartTime == -1L && RecordStore2.indexOf(0, unitId) >= 0) {
                        touchStartTime = unitId;
                     }
                  }
               }
            }
            marchLengths = new int[2];
            marchMargins = new int[2];
            // Layout 0: both sides march toward a front near the map centre. Each lane gets
            // sideScroll*8 px, capped by the space outside the three-cell block and raised to a
            // minimum tied to half the screen width. With mapWidth 2000, offset 0, cells 78 and
            // margin 10, the block is 254, the front 1000 and the space 746, so sideScroll 50
            // gives length 400 and margin 346.
            if(layout == 0) {
               int leftSpace = (frontLineX = mapWidth / 2 - frontOffset) - (cellWidth * 3 + 2 * cellMargin);
               int[] spaces = {leftSpace, mapWidth - frontLineX - (cellWidth * 3 + 2 * cellMargin)};
               for(int side = 0; side < 2; side++) {
                  marchLengths[side] = (short)(sideScroll[side] << 3);
                  if(marchLengths[side] > spaces[side]) {
                     marchLengths[side] = spaces[side];
                  } else if(marchLengths[side] < screenWidth / 2 - (cellWidth * 3 + 2 * cellMargin)) {
                     marchLengths[side] = screenWidth / 2 - (cellWidth * 3 + 2 * cellMargin);
                  }
                  marchMargins[side] = spaces[side] - marchLengths[side];
               }
            } else {
               // Layout 1: the front lies near the right edge and only side 0 marches; side 1 has
               // zero march length and margin.
               int space = (frontLineX = mapWidth - (cellWidth * 3 + 2 * cellMargin) - frontOffset) - (cellWidth * 3 + 2 * cellMargin);
               int minimum = screenWidth / 2 > cellWidth * 3 + 2 * cellMargin + frontOffset ? screenWidth / 2
                     : screenWidth - 2 * (cellWidth * 3 + 2 * cellMargin) - frontOffset;
               marchLengths[0] = (short)(sideScroll[0] << 3);
               if(marchLengths[0] > space) {
                  marchLengths[0] = space;
               } else if(marchLengths[0] < minimum) {
                  marchLengths[0] = minimum;
               }
               marchMargins[0] = space - marchLengths[0];
               marchLengths[1] = 0;
               marchMargins[1] = 0;
            }
            // The view starts at the left march margin unless a followed unit or the front-line
            // fallback below moves it.
            scrollX = marchMargins[0];
            enemyGrid = new long[2][][];
            for(int side = 0; side < 2; side++) {
               byte rowCount = DataReader.readByte2(packet);
               enemyGrid[side] = new long[rowCount][];
               for(int row = 0; row < rowCount; row++) {
                  byte cellCount = DataReader.readByte2(packet);
                  enemyGrid[side][row] = new long[cellCount];
                  for(int cell = 0; cell < cellCount; cell++) {
                     long unitId = DataReader.readLong2(packet);
                     enemyGrid[side][row][cell] = unitId;
                     if(unitId >= 0L) {
                        String name = DataReader.readUTF2(packet);
                        short generalId = DataReader.readShort2(packet);
                        int troops = DataReader.readInt2(packet);
                        short reviveTime = DataReader.readShort2(packet);
                        // Reserve units stand behind their side's combat block, one cell width per
                        // row outward, in the lane given by toMapIndex, measured from the bottom
                        // of the map.
                        int mapRow = toMapIndex(cell);
                        int blockWidth = (cellMargin << 1) + cellWidth * 3;
                        int blockX = frontLineX + (side == 0 ? -blockWidth : blockWidth);
                        int columnOffset = cellWidth * row + (side == 0 ? cellWidth : 0);
                        int top;
                        registerUnit(side, unitId, name, generalId, troops, reviveTime, blockX + (side == 0 ? -columnOffset : columnOffset) + cellWidth / 2,
                              (top = mapHeight - cellHeight * 5 - 5) + cellHeight * mapRow + cellHeight / 2);
                     }
                  }
               }
            }
            siegeGrid = new long[2][][];
            for(int side = 0; side < 2; side++) {
               byte rowCount = DataReader.readByte2(packet);
               siegeGrid[side] = new long[rowCount][];
               for(int row = 0; row < rowCount; row++) {
                  byte cellCount = DataReader.readByte2(packet);
                  siegeGrid[side][row] = new long[cellCount];
                  for(int cell = 0; cell < cellCount; cell++) {
                     long unitId = DataReader.readLong2(packet);
                     int mapRow = toMapIndex(cell);
                     // Combat cells are stored at the mapped lane, so the second index matches
                     // rowY directly.
                     siegeGrid[side][row][mapRow] = unitId;
                     if(unitId >= 0L) {
                        registerUnit(side, unitId, DataReader.readUTF2(packet), DataReader.readShort2(packet), DataReader.readInt2(packet), DataReader.readShort2(packet),
                              cellX(side, row) + cellWidth / 2, rowY(mapRow) + cellHeight / 2);
                        // Revive clocks of combat units start at packet time.
                        resetReviveTime(unitId);
                     }
                  }
               }
            }
            // Without a unit to follow, the view is centred on the front line.
            if(touchStartTime == -1L) {
               scrollX = frontLineX - screenWidth / 2;
            }
         }
         readEvents(packet);
      }
   }

   // queues the timed events carried by a packet
   private static void readEvents(String packet) {
      // Parses a packet's event list into the queue, storing each type's payload in its own
      // growable table and recording its index as the event's param (-1 when the table was full).
      int slot = findFreeEventSlot();
      long elapsed;
      // The lag offset is recomputed from zero for each packet once the battle clock has started.
      if((elapsed = ThreadUtil.currentTimeMillis() - battleStartTime) > 0L) {
         eventOffset = 0;
      }
      short count = DataReader.readShort2(packet);
      for(int n = 0; n < count; n++) {
         int param = 0;
         byte type = DataReader.readByte2(packet);
         int time = DataReader.readInt2(packet);
         if(type == 1) {
            long unitId = DataReader.readLong2(packet);
            byte side = DataReader.readByte2(packet);
            String name = DataReader.readUTF2(packet);
            short generalId = DataReader.readShort2(packet);
            int troops = DataReader.readInt2(packet);
            DataReader.readBoolean2(packet);
            int duration = DataReader.readInt2(packet);
            // Units arriving through a march event are registered off the map at -100, -100 until
            // the event places them in a lane.
            registerUnit(side, unitId, name, generalId, troops, DataReader.readShort2(packet), -100, -100);
            if(marchSides == null) {
               marchSides = new byte[100];
               marchUnitIds = new long[100];
               marchDelays = new int[100];
               for(int i = 0; i < marchSides.length; i++) {
                  marchSides[i] = -1;
               }
            } else {
               boolean full = false;
               // The queue counts as full only when every entry is in use, and then grows by 100
               // with the new entries marked free.
               for(int i = 0; i < marchSides.length && marchSides[i] != -1; i++) {
                  if(i == marchSides.length - 1) {
                     full = true;
                  }
               }
               if(full) {
                  int length;
                  byte[] sides = new byte[length = marchSides.length + 100];
                  long[] ids = new long[length];
                  int[] delays = new int[length];
                  for(int i = 0; i < sides.length; i++) {
                     if(i < marchSides.length) {
                        sides[i] = marchSides[i];
                        ids[i] = marchUnitIds[i];
                        delays[i] = marchDelays[i];
                     } else {
                        sides[i] = -1;
                     }
                  }
                  marchSides = sides;
                  marchUnitIds = ids;
                  marchDelays = delays;
               }
            }
            int index;
            for(index = 0; index < marchSides.length; index++) {
               if(marchSides[index] == -1) {
                  marchSides[index] = side;
                  marchUnitIds[index] = unitId;
                  marchDelays[index] = duration;
                  break;
               }
            }
            if(index >= marchSides.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u8fdb\u5165\u5230\u884c\u519b\u533a\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
         } else if(type == 2) {
            long unitId = DataReader.readLong2(packet);
            byte side = DataReader.readByte2(packet);
            byte cell = DataReader.readByte2(packet);
            byte row = DataReader.readByte2(packet);
            // Lanes are converted with toMapIndex here, the same way as the combat cells, so event
            // payloads index siegeGrid directly.
            byte mapCell = (byte)toMapIndex(cell);
            if(deployFlags != null) {
               int free = -1;
               for(int i = 0; i < deployFlags.length; i++) {
                  if(deployFlags[i] == -1) {
                     free = i;
                     break;
                  }
               }
               if(free < 0) {
                  int length;
                  byte[] flags = new byte[length = deployFlags.length + 100];
                  long[] ids = new long[length];
                  byte[] sides = new byte[length];
                  byte[] cells = new byte[length];
                  for(int i = 0; i < flags.length; i++) {
                     flags[i] = -1;
                  }
                  for(int i = 0; i < deployFlags.length; i++) {
                     flags[i] = deployFlags[i];
                     ids[i] = deployUnitIds[i];
                     sides[i] = deploySides[i];
                     cells[i] = deployCells[i];
                  }
                  deployFlags = flags;
                  deployUnitIds = ids;
                  deploySides = sides;
                  deployCells = cells;
               }
            } else {
               deployFlags = new byte[100];
               deployUnitIds = new long[100];
               deploySides = new byte[100];
               deployCells = new byte[100];
               for(int i = 0; i < deployFlags.length; i++) {
                  deployFlags[i] = -1;
               }
            }
            int index;
            for(index = 0; index < deployFlags.length; index++) {
               if(deployFlags[index] == -1) {
                  deployFlags[index] = side;
                  deployUnitIds[index] = unitId;
                  // deploySides receives the mapped lane and deployCells the column.
                  deploySides[index] = mapCell;
                  deployCells[index] = row;
                  break;
               }
            }
            if(index >= deployFlags.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u52a0\u5165\u5230\u5e03\u9635\u533a\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
         } else if(type == 3) {
            long unitId = DataReader.readLong2(packet);
            byte side = DataReader.readByte2(packet);
            byte cell = DataReader.readByte2(packet);
            byte row = DataReader.readByte2(packet);
            byte mapCell = (byte)toMapIndex(cell);
            if(marchOrderKinds != null) {
               int free = -1;
               for(int i = 0; i < marchOrderKinds.length; i++) {
                  if(marchOrderKinds[i] == -1) {
                     free = i;
                     break;
                  }
               }
               if(free < 0) {
                  int length;
                  byte[] kinds = new byte[length = marchOrderKinds.length + 200];
                  long[] ids = new long[length];
                  byte[] cells = new byte[length];
                  byte[] rows = new byte[length];
                  for(int i = 0; i < kinds.length; i++) {
                     kinds[i] = -1;
                  }
                  for(int i = 0; i < marchOrderKinds.length; i++) {
                     kinds[i] = marchOrderKinds[i];
                     ids[i] = marchOrderUnits[i];
                     cells[i] = marchOrderSide[i];
                     rows[i] = marchOrderCell[i];
                  }
                  marchOrderKinds = kinds;
                  marchOrderUnits = ids;
                  marchOrderSide = cells;
                  marchOrderCell = rows;
               }
            } else {
               marchOrderKinds = new byte[200];
               marchOrderUnits = new long[200];
               marchOrderSide = new byte[200];
               marchOrderCell = new byte[200];
               for(int i = 0; i < marchOrderKinds.length; i++) {
                  marchOrderKinds[i] = -1;
               }
            }
            int index;
            for(index = 0; index < marchOrderKinds.length; index++) {
               if(marchOrderKinds[index] == -1) {
                  marchOrderKinds[index] = side;
                  marchOrderUnits[index] = unitId;
                  marchOrderSide[index] = mapCell;
                  marchOrderCell[index] = row;
                  break;
               }
            }
            if(index >= marchOrderKinds.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u52a0\u5165\u5230\u6218\u6597\u533a\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            // The param is the order's slot, which the type-3 handler reads back when the event
            // comes due.
            param = index;
         } else if(type == 4) {
            byte side = DataReader.readByte2(packet);
            if(pauseSlots != null) {
               int free = -1;
               for(int i = 0; i < pauseSlots.length; i++) {
                  if(pauseSlots[i] == -1) {
                     free = i;
                     break;
                  }
               }
               if(free < 0) {
                  byte[] slots = new byte[pauseSlots.length + 50];
                  for(int i = 0; i < slots.length; i++) {
                     slots[i] = -1;
                  }
                  for(int i = 0; i < pauseSlots.length; i++) {
                     slots[i] = pauseSlots[i];
                  }
                  pauseSlots = slots;
               }
            } else {
               pauseSlots = new byte[50];
               for(int i = 0; i < pauseSlots.length; i++) {
                  pauseSlots[i] = -1;
               }
            }
            int index;
            for(index = 0; index < pauseSlots.length; index++) {
               if(pauseSlots[index] == -1) {
                  pauseSlots[index] = side;
                  break;
               }
            }
            if(index >= pauseSlots.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u6682\u505c\u884c\u519b\u533a\u5185\u7684\u884c\u519b\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
         } else if(type == 5) {
            // The kind byte decides between walking off (2) and the dying animation when the event
            // runs.
            long unitId = DataReader.readLong2(packet);
            byte kind = DataReader.readByte2(packet);
            if(retreatUnits == null) {
               retreatUnits = new long[200];
               retreatSides = new byte[200];
               for(int i = 0; i < retreatUnits.length; i++) {
                  retreatUnits[i] = -1L;
               }
            } else {
               boolean full = false;
               for(int i = 0; i < retreatUnits.length && retreatUnits[i] != -1L; i++) {
                  if(i == retreatUnits.length - 1) {
                     full = true;
                  }
               }
               if(full) {
                  int length;
                  long[] ids = new long[length = retreatUnits.length + 100];
                  byte[] kinds = new byte[length];
                  for(int i = 0; i < ids.length; i++) {
                     if(i < retreatUnits.length) {
                        ids[i] = retreatUnits[i];
                        kinds[i] = retreatSides[i];
                     } else {
                        ids[i] = -1L;
                     }
                  }
                  retreatUnits = ids;
                  retreatSides = kinds;
               }
            }
            int index;
            for(index = 0; index < retreatUnits.length; index++) {
               if(retreatUnits[index] == -1L) {
                  retreatUnits[index] = unitId;
                  retreatSides[index] = kind;
                  break;
               }
            }
            if(index >= retreatUnits.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u79bb\u5f00\u6218\u6597\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
         } else if(type == 6) {
            byte attackerCount;
            long[] attackers = new long[attackerCount = DataReader.readByte2(packet)];
            short[] attackerKinds = new short[attackerCount];
            for(int i = 0; i < attackerCount; i++) {
               attackers[i] = DataReader.readLong2(packet);
               attackerKinds[i] = DataReader.readShort2(packet);
            }
            byte targetCount;
            long[] targets = new long[targetCount = DataReader.readByte2(packet)];
            short[] targetKinds = new short[targetCount];
            int[] targetValues = new int[targetCount];
            for(int i = 0; i < targetCount; i++) {
               targets[i] = DataReader.readLong2(packet);
               targetKinds[i] = DataReader.readShort2(packet);
               // Every target carries a wall total; the first one read for target -1 while
               // siegeTotal is still 0 initialises the wall bar, so later events do not reset it.
               int wallTotal = DataReader.readInt2(packet);
               if(siegeTotal == 0 && targets[i] == -1L) {
                  siegeTotal = wallTotal;
                  siegeTotalMax = wallTotal;
               }
               // The per-target value is the target's troop count (or the wall's value) after the
               // hit; updateUnitTarget later rewrites it as a damage marker.
               targetValues[i] = DataReader.readInt2(packet);
            }
            if(attackUnits == null) {
               attackUnits = new long[500][];
               attackKinds = new short[500][];
               attackDone = new boolean[500][];
               attackTargets = new long[500][];
               attackSides = new short[500][];
               attackTimes = new int[500][];
               attackFinished = new boolean[500][];
            } else {
               boolean full = false;
               for(int i = 0; i < attackUnits.length && attackUnits[i] != null; i++) {
                  if(i == attackUnits.length - 1) {
                     full = true;
                  }
               }
               if(full) {
                  int length;
                  long[][] units = new long[length = attackUnits.length + 100][];
                  short[][] kinds = new short[length][];
                  boolean[][] done = new boolean[length][];
                  long[][] targetIds = new long[length][];
                  short[][] sides = new short[length][];
                  int[][] times = new int[length][];
                  boolean[][] finished = new boolean[length][];
                  for(int i = 0; i < units.length; i++) {
                     if(i < attackUnits.length) {
                        units[i] = attackUnits[i];
                        kinds[i] = attackKinds[i];
                        done[i] = attackDone[i];
                        targetIds[i] = attackTargets[i];
                        sides[i] = attackSides[i];
                        times[i] = attackTimes[i];
                        finished[i] = attackFinished[i];
                     } else {
                        units[i] = null;
                     }
                  }
                  attackUnits = units;
                  attackKinds = kinds;
                  attackDone = done;
                  attackTargets = targetIds;
                  attackSides = sides;
                  attackTimes = times;
                  attackFinished = finished;
               }
            }
            int index;
            for(index = 0; index < attackUnits.length; index++) {
               if(attackUnits[index] == null) {
                  attackUnits[index] = attackers;
                  attackKinds[index] = attackerKinds;
                  // Done and finished flags start false for every attacker; a null row marks a
                  // free slot, and the table grows by 100 when every row is used.
                  attackDone[index] = new boolean[attackers.length];
                  attackTargets[index] = targets;
                  attackSides[index] = targetKinds;
                  attackTimes[index] = targetValues;
                  attackFinished[index] = new boolean[attackers.length];
                  break;
               }
            }
            if(index >= attackUnits.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u653b\u51fb\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
         } else if(type == 7) {
            // Resync stops at once, but the event is still queued with param 0 and opens the
            // result dialog at its due time.
            battleActive = false;
            DataReader.readByte2(packet);
            ThreadUtil.log("\u6218\u573a\uff1a\u6218\u6597\u7ed3\u675f");
         } else if(type == 8) {
            byte side = DataReader.readByte2(packet);
            // The advance table is created with 50 slots and never grows; with all slots in use
            // the event gets param -1 and does nothing.
            if(advanceSlots == null) {
               advanceSlots = new byte[50];
               for(int i = 0; i < advanceSlots.length; i++) {
                  advanceSlots[i] = -1;
               }
            }
            int index;
            for(index = 0; index < advanceSlots.length; index++) {
               if(advanceSlots[index] == -1) {
                  advanceSlots[index] = side;
                  break;
               }
            }
            if(index >= advanceSlots.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u4f7f\u884c\u519b\u533a\u5185\u7684\u90e8\u961f\u7ee7\u7eed\u884c\u8d70\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
         } else if(type == 9) {
            long unitId = DataReader.readLong2(packet);
            byte side = DataReader.readByte2(packet);
            byte cell = DataReader.readByte2(packet);
            byte row = DataReader.readByte2(packet);
            byte mapCell = (byte)toMapIndex(cell);
            if(advanceOrderKinds != null) {
               int free = -1;
               for(int i = 0; i < advanceOrderKinds.length; i++) {
                  if(advanceOrderKinds[i] == -1) {
                     free = i;
                     break;
                  }
               }
               if(free < 0) {
                  int length;
                  byte[] kinds = new byte[length = advanceOrderKinds.length + 100];
                  long[] ids = new long[length];
                  byte[] cells = new byte[length];
                  byte[] rows = new byte[length];
                  for(int i = 0; i < kinds.length; i++) {
                     kinds[i] = -1;
                  }
                  for(int i = 0; i < advanceOrderKinds.length; i++) {
                     kinds[i] = advanceOrderKinds[i];
                     ids[i] = advanceOrderUnits[i];
                     cells[i] = advanceOrderSide[i];
                     rows[i] = advanceOrderCell[i];
                  }
                  advanceOrderKinds = kinds;
                  advanceOrderUnits = ids;
                  advanceOrderSide = cells;
                  advanceOrderCell = rows;
               }
            } else {
               advanceOrderKinds = new byte[200];
               advanceOrderUnits = new long[200];
               advanceOrderSide = new byte[200];
               advanceOrderCell = new byte[200];
               for(int i = 0; i < advanceOrderKinds.length; i++) {
                  advanceOrderKinds[i] = -1;
               }
            }
            int index;
            for(index = 0; index < advanceOrderKinds.length; index++) {
               if(advanceOrderKinds[index] == -1) {
                  advanceOrderKinds[index] = side;
                  advanceOrderUnits[index] = unitId;
                  advanceOrderSide[index] = mapCell;
                  advanceOrderCell[index] = row;
                  break;
               }
            }
            if(index >= advanceOrderKinds.length) {
               ThreadUtil.log("\u6218\u573a\uff1a\u79fb\u52a8\u5230\u6218\u6597\u533a\u6307\u5b9a\u4f4d\u7f6e\u6307\u4ee4\u6ea2\u51fa");
               index = -1;
            }
            param = index;
            // redirect orders for the same unit that were queued shortly before
            if(marchOrderKinds != null) {
               for(int order = 0; order < marchOrderKinds.length; order++) {
                  if(marchOrderUnits[order] == unitId) {
                     for(int e = 0; e < eventParams.length; e++) {
                        if(eventParams[e] == order && eventTypes[e] == 3 && time - eventTimes[e] < 500) {
                           marchOrderSide[order] = mapCell;
                           marchOrderCell[order] = row;
                        }
                     }
                  }
               }
            }
            if(advanceOrderKinds != null) {
               for(int order = 0; order < advanceOrderKinds.length; order++) {
                  if(advanceOrderUnits[order] == unitId) {
                     for(int e = 0; e < eventParams.length; e++) {
                        // Only events that are not yet in the past relative to the new one count
                        // here, while the cell-move check above also accepts events queued later
                        // than this one.
                        if(eventParams[e] == order && eventTypes[e] == 9 && time - eventTimes[e] < 500 && time - eventTimes[e] >= 0) {
                           advanceOrderSide[order] = mapCell;
                           advanceOrderCell[order] = row;
                        }
                     }
                  }
               }
            }
         } else {
            short scriptId;
            String script;
            // Script events resolve their id through NameLookup and are queued only when a
            // non-empty name comes back; the name goes into the first empty slot of pendingInfos,
            // created with 5 slots and grown by 10.
            if(type == 10 && (script = NameLookup.lookup(scriptId = DataReader.readShort2(packet))) != null && !script.equals("")) {
               int index = -1;
               if(pendingInfos != null) {
                  for(int i = 0; i < pendingInfos.length; i++) {
                     if(pendingInfos[i] == null || pendingInfos[i].equals("")) {
                        index = i;
                        break;
                     }
                  }
                  if(index < 0) {
                     int length = pendingInfos.length + 10;
                     index = pendingInfos.length + 3;
                     String[] infos = new String[length];
                     for(int i = 0; i < pendingInfos.length; i++) {
                        infos[i] = pendingInfos[i];
                     }
                     pendingInfos = infos;
                  }
               } else {
                  pendingInfos = new String[5];
                  index = 0;
               }
               if(index >= 0) {
                  pendingInfos[index] = script;
               }
               param = index;
            }
         }
         eventTypes[slot] = type;
         eventParams[slot] = (short)param;
         long lag;
         // Lag example: with elapsed 12000 and an event at 10000, the offset becomes 2000 and the
         // event is due at 12000, so it runs now; a following event at 10500 is due at 12500,
         // keeping its 500 ms spacing.
         if((lag = elapsed - time) > eventOffset) {
            eventOffset = (int)lag;
         }
         eventTimes[slot] = time + eventOffset;
         slot = findFreeEventSlot();
      }
   }

   /**
    * Returns the first free event slot; when none is free the queue grows by 100 and the first new
    * slot, the old length, is returned, so 500 full slots yield slot 500 of 600.
    */
   private static int findFreeEventSlot() {
      int free = -1;
      for(int i = 0; i < eventTypes.length; i++) {
         if(eventTypes[i] == -1) {
            free = i;
            break;
         }
      }
      if(free < 0) {
         int length;
         int grown;
         byte[] types = new byte[grown = (length = eventTypes.length) + 100];
         short[] params = new short[grown];
         int[] times = new int[grown];
         for(int i = 0; i < types.length; i++) {
            types[i] = -1;
         }
         for(int i = 0; i < eventTypes.length; i++) {
            types[i] = eventTypes[i];
            params[i] = eventParams[i];
            times[i] = eventTimes[i];
         }
         eventTypes = types;
         eventParams = params;
         eventTimes = times;
         free = length;
      }
      return free;
   }

   /**
    * Handles the watch-info reply for spectating. Only status 4 shows a notice; other non-zero
    * statuses just stop the resync. In mode 6 the resync stays off, and otherwise the battle keeps
    * asking every 2 s.
    */
   public static void handleWatchInfo(String packet) {
      byte status;
      if((status = DataReader.readByte2(packet)) != 0) {
         battleActive = false;
         if(status != 2 && status != 3 && status == 4) {
            TipPanel.showSureDialog(LocaleStrings.localize(965, "di_\u63d0\u793a\u6218\u6597\u4e0d\u5728", null));
         }
         WindowRegistry.clearInput();
         return;
      }
      TipPanel.setTipVisible(false);
      if(battleMode == 6) {
         battleActive = false;
      } else {
         battleActive = true;
      }
      if(eventTypes == null) {
         eventTypes = new byte[500];
         eventParams = new short[500];
         eventTimes = new int[500];
         for(int i = 0; i < eventTypes.length; i++) {
            eventTypes[i] = -1;
         }
         sideScroll = new short[2];
         frozenSides = new boolean[2];
         // Spectator lanes are a fixed 500 slots per side, since this packet carries no march
         // groups.
         allyGrid = new long[2][500];
         allyCountA = new int[2][500];
         allyCountB = new int[2][500];
         allyTimes = new long[2][500];
         for(int side = 0; side < allyGrid.length; side++) {
            for(int i = 0; i < allyGrid[side].length; i++) {
               allyGrid[side][i] = -1L;
            }
         }
         unitIds = new long[200];
         unitSide = new byte[200];
         unitNames = new String[200];
         unitGeneralIds = new short[200];
         unitReviveTimer = new short[200];
         unitReviveStart = new long[200];
         unitMaxTroops = new short[200];
         unitTroops = new short[200];
         unitX = new short[200];
         unitY = new short[200];
         unitFlags = new byte[200];
         for(int i = 0; i < unitIds.length; i++) {
            unitIds[i] = -1L;
         }
      }
      byte kind = DataReader.readByte2(packet);
      short header;
      battleSpeedOverride = (byte)((header = DataReader.readShort2(packet)) >>> 8);
      battleFlags = (byte)(0xff & header);
      quickBattle = DataReader.readBoolean2(packet);
      // Only kind 4 builds the layout; it uses the same map and march rules as handleFightInfo but
      // registers no units, so units appear only through later events.
      if(kind == 4) {
         if(battleMode != 6) {
            battleMode = 5;
            GameStateMachine.setState(14);
         }
         unitSerial = 10000;
         int frontOffset = 0;
         byte layout;
         if((layout = DataReader.readByte2(packet)) == 1) {
            if(CopyerList.getMode() == 1) {
               mapId = 5152;
               frontOffset = 600;
            } else {
               mapId = 887;
               frontOffset = 100;
            }
            MusicPlayer.queueTrack("battlefield1.mp3", -1, 0, 2000, -1, 0);
         } else {
            if(CopyerList.getMode() == 1) {
               mapId = 5151;
               frontOffset = 500;
            } else {
               mapId = 656;
            }
            MusicPlayer.queueTrack("battlefield2.mp3", -1, 0, 2000, -1, 0);
         }
         loadBattleMap();
         mapWidth = GameScreen2.getAnimationIndex("battleMap");
         mapHeight = GameScreen2.getAnimationLength("battleMap");
         scrollY = 576 + 5 * cellHeight - screenHeight;
         battleStamp = DataReader.readLong2(packet);
         int elapsedTime = DataReader.readInt2(packet);
         battleStartTime = ThreadUtil.currentTimeMillis() - elapsedTime;
         touchStartTime = -1L;
         for(int side = 0; side < 2; side++) {
            sideScroll[side] = DataReader.readShort2(packet);
         }
         marchLengths = new int[2];
         marchMargins = new int[2];
         if(layout == 0) {
            int leftSpace = (frontLineX = mapWidth / 2 - frontOffset) - (cellWidth * 3 + 2 * cellMargin);
            int[] spaces = {leftSpace, mapWidth - frontLineX - (cellWidth * 3 + 2 * cellMargin)};
            for(int side = 0; side < 2; side++) {
               marchLengths[side] = (short)(sideScroll[side] << 3);
               if(marchLengths[side] > spaces[side]) {
                  marchLengths[side] = spaces[side];
               } else if(marchLengths[side] < screenWidth / 2 - (cellWidth * 3 + 2 * cellMargin)) {
                  marchLengths[side] = screenWidth / 2 - (cellWidth * 3 + 2 * cellMargin);
               }
               marchMargins[side] = spaces[side] - marchLengths[side];
            }
         } else {
            int space = (frontLineX = mapWidth - (cellWidth * 3 + 2 * cellMargin) - frontOffset) - (cellWidth * 3 + 2 * cellMargin);
            int minimum = screenWidth / 2 > cellWidth * 3 + 2 * cellMargin + frontOffset ? screenWidth / 2
                  : screenWidth - 2 * (cellWidth * 3 + 2 * cellMargin) - frontOffset;
            marchLengths[0] = (short)(sideScroll[0] << 3);
            if(marchLengths[0] > space) {
               marchLengths[0] = space;
            } else if(marchLengths[0] < minimum) {
               marchLengths[0] = minimum;
            }
            marchMargins[0] = space - marchLengths[0];
            marchLengths[1] = 0;
            marchMargins[1] = 0;
         }
         scrollX = marchMargins[0];
         enemyGrid = new long[2][][];
         for(int side = 0; side < 2; side++) {
            byte rowCount = DataReader.readByte2(packet);
            enemyGrid[side] = new long[rowCount][];
            for(int row = 0; row < rowCount; row++) {
               byte cellCount = DataReader.readByte2(packet);
               enemyGrid[side][row] = new long[cellCount];
               for(int cell = 0; cell < cellCount; cell++) {
                  long unitId = DataReader.readLong2(packet);
                  enemyGrid[side][row][cell] = unitId;
               }
            }
         }
         siegeGrid = new long[2][][];
         for(int side = 0; side < 2; side++) {
            byte rowCount = DataReader.readByte2(packet);
            siegeGrid[side] = new long[rowCount][];
            for(int row = 0; row < rowCount; row++) {
               byte cellCount = DataReader.readByte2(packet);
               siegeGrid[side][row] = new long[cellCount];
               for(int cell = 0; cell < cellCount; cell++) {
                  long unitId = DataReader.readLong2(packet);
                  // Here combat cells are stored at their raw lane index, without toMapIndex.
                  siegeGrid[side][row][cell] = unitId;
               }
            }
         }
         if(touchStartTime == -1L) {
            scrollX = frontLineX - screenWidth / 2;
         }
      }
      readEvents(packet);
   }

   /**
    * Slot of the unit in the unit table, or whatever MathUtil.indexOf returns when it is absent.
    */
   static int unitIndex(long unitId) {
      return MathUtil.indexOf(unitId, unitIds);
   }

   /**
    * Adds a unit and creates its sprite on animation 3 at its sprite name (name plus the next
    * serial). The table grows by 100 slots when full, and an id that is already present returns -1
    * and leaves its entry untouched, so resync packets cannot move existing units. Otherwise it
    * returns the slot index.
    */
   private static int registerUnit(int side, long unitId, String name, int generalId, int troops, int reviveTime, int x, int y) {
      boolean hasFree = false;
      for(int i = 0; i < unitIds.length; i++) {
         if(unitIds[i] == -1L) {
            hasFree = true;
            break;
         }
      }
      if(!hasFree) {
         int length = unitIds.length + 100;
         long[] oldIds = unitIds;
         byte[] oldSides = unitSide;
         String[] oldNames = unitNames;
         short[] oldGenerals = unitGeneralIds;
         short[] oldReviveTimers = unitReviveTimer;
         long[] oldReviveStarts = unitReviveStart;
         short[] oldMaxTroops = unitMaxTroops;
         short[] oldTroops = unitTroops;
         short[] oldX = unitX;
         short[] oldY = unitY;
         byte[] oldFlags = unitFlags;
         unitIds = new long[length];
         unitSide = new byte[length];
         unitNames = new String[length];
         unitGeneralIds = new short[length];
         unitReviveTimer = new short[length];
         unitReviveStart = new long[length];
         unitMaxTroops = new short[length];
         unitTroops = new short[length];
         unitX = new short[length];
         unitY = new short[length];
         unitFlags = new byte[length];
         for(int i = 0; i < oldIds.length; i++) {
            unitIds[i] = oldIds[i];
            unitSide[i] = oldSides[i];
            unitNames[i] = oldNames[i];
            unitGeneralIds[i] = oldGenerals[i];
            unitReviveTimer[i] = oldReviveTimers[i];
            unitReviveStart[i] = oldReviveStarts[i];
            unitMaxTroops[i] = oldMaxTroops[i];
            unitTroops[i] = oldTroops[i];
            unitX[i] = oldX[i];
            unitY[i] = oldY[i];
            unitFlags[i] = oldFlags[i];
         }
         for(int i = oldIds.length; i < length; i++) {
            unitIds[i] = -1L;
         }
      }
      if(MathUtil.indexOf(unitId, unitIds) >= 0) {
         return -1;
      }
      for(int i = 0; i < unitIds.length; i++) {
         if(unitIds[i] == -1L) {
            unitIds[i] = unitId;
            unitSide[i] = (byte)side;
            unitNames[i] = new StringBuffer().append(name).append(unitSerial++).toString();
            unitGeneralIds[i] = (short)generalId;
            // Maximum and current troops start equal, so the troop bar starts full.
            unitMaxTroops[i] = (short)troops;
            unitTroops[i] = (short)troops;
            unitReviveTimer[i] = (short)reviveTime;
            unitX[i] = (short)x;
            unitY[i] = (short)y;
            unitFlags[i] = 0;
            String spriteName = unitNames[i];
            int image = unitImage(unitId);
            GameScreen2.addTextItem(spriteName, image, 0, 0);
            GameScreen2.setTextTarget(spriteName, image);
            GameScreen2.scrollText(spriteName, 3, -1);
            return i;
         }
      }
      ThreadUtil.log("\u6218\u573a\uff1a\u5f53\u524d\u6240\u6709\u5c06\u9886\u5217\u8868\u7f13\u5b58\u533a\u6ea2\u51fa");
      return -1;
   }

   /**
    * Frees the table slot; the unit's sprite item is not removed here.
    */
   private static void removeUnit(long unitId) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         unitIds[index] = -1L;
         unitNames[index] = null;
         unitTroops[index] = 0;
         unitSide[index] = -1;
         unitFlags[index] = 0;
      }
   }

   /**
    * Clears the unit's first slot in each side's lane together with its timing data.
    */
   private static void removeFromMarch(long unitId) {
      for(int side = 0; side < allyGrid.length; side++) {
         int index;
         if((index = MathUtil.indexOf(unitId, allyGrid[side])) >= 0) {
            allyGrid[side][index] = -1L;
            allyCountA[side][index] = 0;
            allyCountB[side][index] = 0;
            allyTimes[side][index] = 0L;
         }
      }
   }

   /**
    * Clears the first occurrence of the unit in each reserve row.
    */
   private static void removeFromReserve(long unitId) {
      for(int side = 0; side < enemyGrid.length; side++) {
         long[][] rows = enemyGrid[side];
         for(int row = 0; row < rows.length; row++) {
            int index;
            if((index = MathUtil.indexOf(unitId, rows[row])) >= 0) {
               enemyGrid[side][row][index] = -1L;
            }
         }
      }
   }

   private static void removeFromBattle(long unitId) {
      for(int side = 0; side < siegeGrid.length; side++) {
         long[][] rows = siegeGrid[side];
         for(int row = 0; row < rows.length; row++) {
            int index;
            if((index = MathUtil.indexOf(unitId, rows[row])) >= 0) {
               siegeGrid[side][row][index] = -1L;
            }
         }
      }
   }

   /**
    * Computed on first use from the first unit found in RecordStore2 table 0 and then cached until
    * resetBattleState; it stays -1 while none of the player's units are known.
    */
   private static int getPlayerSide() {
      if(playerSide == -1) {
         for(int i = 0; i < unitIds.length; i++) {
            if(unitIds[i] != -1L && RecordStore2.indexOf(0, unitIds[i]) >= 0) {
               playerSide = unitSide[i];
               break;
            }
         }
      }
      return playerSide;
   }

   private static int sideOf(long unitId) {
      for(int i = 0; i < unitIds.length; i++) {
         if(unitIds[i] == unitId) {
            return unitSide[i];
         }
      }
      return -1;
   }

   private static String getUnitName(long unitId) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         return unitNames[index];
      }
      return "";
   }

   /**
    * Sprite name without the five-digit serial that registerUnit appends, or "" for an unknown id.
    */
   private static String displayName(long unitId) {
      for(int i = 0; i < unitIds.length; i++) {
         if(unitIds[i] == unitId && unitNames[i] != null) {
            return unitNames[i].substring(0, unitNames[i].length() - 5);
         }
      }
      return "";
   }

   /**
    * General id used for images, icons and attack frames; 0 when the unit is unknown.
    */
   private static int generalIdOf(long unitId) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         return unitGeneralIds[index];
      }
      return 0;
   }

   static int getUnitX(long unitId) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         return unitX[index];
      }
      return -1;
   }

   private static void setUnitX(long unitId, int x) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         unitX[index] = (short)x;
      }
   }

   private static int getUnitY(long unitId) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         return unitY[index];
      }
      return -1;
   }

   private static void setUnitY(long unitId, int y) {
      int index;
      if((index = MathUtil.indexOf(unitId, unitIds)) >= 0) {
         unitY[index] = (short)y;
      }
   }

   /**
    * Restarts the revive bar timing for every slot holding this id.
    */
   private static void resetReviveTime(long unitId) {
      for(int i = 0; i < unitIds.length; i++) {
         if(unitIds[i] == unitId) {
            unitReviveStart[i] = ThreadUtil.currentTimeMillis();
         }
      }
   }

   /**
    * Side whose combat cells hold the unit, or -1; drawing uses it to tell units in combat from
    * marching or reserve ones.
    */
   private static int battleSideOf(long unitId) {
      if(siegeGrid != null) {
         for(int side = 0; side < 2; side++) {
            long[][] rows;
            int length = (rows = siegeGrid[side]).length;
            for(int row = 0; row < length; row++) {
               if(MathUtil.indexOf(unitId, rows[row]) != -1) {
                  return side;
               }
            }
         }
      }
      return -1;
   }

   /**
    * Image for a unit's sprite: the DataTable image of its general, returned as is in mode 6;
    * otherwise it falls back to a category icon when resource set 3 is active or the layer is
    * missing. Setting 11 overrides with category icons (value 1, general 9 taking icon 1) or the
    * last icon for every unit (value 2), and the result is passed through PathHelper.
    */
   private static int unitImage(long unitId) {
      int generalId;
      int image = DataTable.getHealth(generalId = generalIdOf(unitId));
      if(battleMode == 6) {
         return image;
      }
      if(AppConfig.getResNum() == 3 || !GameScreen2.hasLayer(image)) {
         image = unitIcons[DataTable.category(generalId) - 1];
      }
      if(CopyerList.getSetting(11) == 1) {
         if(generalId == 9) {
            image = unitIcons[1];
         } else {
            image = unitIcons[DataTable.category(generalId) - 1];
         }
      } else if(CopyerList.getSetting(11) == 2) {
         image = unitIcons[unitIcons.length - 1];
      }
      return PathHelper.mapResourceId((short)image);
   }

   // maps a formation slot to its row on the grid
   private static int toMapIndex(int slot) {
      // Slots 0 to 4 land on lanes 2, 1, 3, 0, 4, filling from the middle lane outward; other
      // values pass through unchanged.
      int row = slot;
      if(slot == 0) {
         row = 2;
      } else if(row == 1) {
         row = 1;
      } else if(row == 2) {
         row = 3;
      } else if(row == 3) {
         row = 0;
      } else if(row == 4) {
         row = 4;
      }
      return row;
   }

   /**
    * Left edge of a combat column. With frontLineX 500, margin 10 and width 78, side 0 column 0
    * starts at 490 - 78 = 412 and column 1 at 334, while side 1 column 0 starts at 510 and column
    * 1 at 588.
    */
   private static int cellX(int side, int column) {
      int margin = cellMargin;
      int base = frontLineX + (side == 0 ? -margin : margin);
      int offset = cellWidth * column + (side == 0 ? cellWidth : 0);
      return base + (side == 0 ? -offset : offset);
   }

   /**
    * Lanes start at map y 576 and are cellHeight apart; lane 2 with cellHeight 40 is at 656.
    */
   private static int rowY(int row) {
      return 576 + cellHeight * row;
   }

   /**
    * Sums current troops of every live unit on a side for the HUD.
    */
   private static int countTroops(int side) {
      int total = 0;
      if(unitIds != null) {
         for(int i = 0; i < unitIds.length; i++) {
            if(unitSide[i] == side && unitIds[i] != -1L) {
               total += unitTroops[i];
            }
         }
      }
      return total;
   }

   /**
    * Moves a unit to another combat cell over several frames: the first run vacates its old cell
    * on that side (first match per column) and claims the new one, then each run steps 15 px per
    * axis. True means the order is finished or was dropped because its slot was -1, the unit is
    * gone or the unit is retreating.
    */
   private static boolean moveToCell(int order) {
      if(order < 0) {
         return true;
      }
      byte side = advanceOrderKinds[order];
      long unitId = advanceOrderUnits[order];
      int unitIndex;
      if((unitIndex = MathUtil.indexOf(unitId, unitIds)) < 0) {
         return true;
      }
      if((unitFlags[unitIndex] & 0x40) == 64) {
         return true;
      }
      String name = unitNames[unitIndex];
      if(siegeGrid[side][advanceOrderCell[order]][advanceOrderSide[order]] != unitId) {
         for(int row = 0; row < siegeGrid[side].length; row++) {
            for(int cell = 0; cell < siegeGrid[side][row].length; cell++) {
               if(siegeGrid[side][row][cell] == unitId) {
                  siegeGrid[side][row][cell] = -1L;
                  break;
               }
            }
         }
         siegeGrid[side][advanceOrderCell[order]][advanceOrderSide[order]] = unitId;
         if(GameScreen2.getTextIndex(name) == 3) {
            GameScreen2.scrollText(name, 2, -1);
         }
      }
      int targetX = cellX(side, advanceOrderCell[order]) + cellWidth / 2;
      int targetY = rowY(advanceOrderSide[order]) + cellHeight / 2;
      if(targetX > unitX[unitIndex]) {
         unitX[unitIndex] += 15;
         if(unitX[unitIndex] > targetX) {
            unitX[unitIndex] = (short)targetX;
         }
      } else if(targetX < unitX[unitIndex]) {
         unitX[unitIndex] -= 15;
         if(unitX[unitIndex] < targetX) {
            unitX[unitIndex] = (short)targetX;
         }
      }
      if(targetY > unitY[unitIndex]) {
         unitY[unitIndex] += 15;
         if(targetY < unitY[unitIndex]) {
            unitY[unitIndex] = (short)targetY;
         }
      } else if(targetY < unitY[unitIndex]) {
         unitY[unitIndex] -= 15;
         if(targetY > unitY[unitIndex]) {
            unitY[unitIndex] = (short)targetY;
         }
      }
      if(unitX[unitIndex] == targetX && unitY[unitIndex] == targetY) {
         advanceOrderKinds[order] = -1;
         if(GameScreen2.getTextIndex(name) == 2) {
            GameScreen2.scrollText(name, 3, -1);
         }
         return true;
      }
      return false;
   }

   // plays an attack; true once every attacker and target has finished
   private static boolean updateUnitTarget(int attack) {
      if(attack < 0) {
         return true;
      }
      boolean allDone = true;
      boolean hit = false;
      if(attackUnits[attack].length <= 0) {
         hit = true;
      }
      for(int index = 0; index < attackUnits[attack].length; index++) {
         if(attackDone[attack][index]) {
            hit = true;
         }
         long unitId = attackUnits[attack][index];
         int unitIndex;
         if((unitIndex = MathUtil.indexOf(unitId, unitIds)) >= 0) {
            String name = getUnitName(unitId);
            int x = getUnitX(unitId);
            int y = getUnitY(unitId);
            int image = unitImage(unitId);
            if((attackKinds[attack][index] & 0x1000) == 4096 && !attackDone[attack][index]) {
               int created = GameScreen2.addTextItem(name, image, x, y, true);
               GameScreen2.setTextTarget(name, image);
               // Bit 4 ensures the attack animation and revive clock restart only once per attack,
               // even though this runs every frame.
               if(created != 1 && (unitFlags[unitIndex] & 4) != 4) {
                  unitFlags[unitIndex] |= 4;
                  GameScreen2.scrollText(name, 0, 0);
                  resetReviveTime(unitId);
               }
               if(GameScreen2.getTextState(name) != 1 && (GameScreen2.getTextIndex(name) != 0 || GameScreen2.getTextCount(name) != GameScreen2.getTextLines(name) - 1)) {
                  if(GameScreen2.getTextIndex(name) == 0) {
                     allDone = false;
                     if(GameScreen2.getTextCount(name) >= DataTable.attackFrame(generalIdOf(unitId))) {
                        hit = true;
                     }
                  }
               } else {
                  // Finished attackers return to animation 3 at a random scroll position and are
                  // marked done.
                  GameScreen2.scrollText(name, 3, -1);
                  GameScreen2.setTextScroll(name, 3, MathUtil.randomBelow(5), true);
                  unitFlags[unitIndex] &= ~4;
                  attackDone[attack][index] = true;
                  hit = true;
               }
            }
         }
      }
      if(allDone) {
         hit = true;
      }
      if(hit) {
         for(int index = 0; index < attackTargets[attack].length; index++) {
            long targetId = attackTargets[attack][index];
            int targetIndex;
            if((targetIndex = MathUtil.indexOf(targetId, unitIds)) >= 0) {
               String targetName = getUnitName(targetId);
               int x = getUnitX(targetId);
               int y = getUnitY(targetId);
               if((attackSides[attack][index] & 0x2000) == 8192 && !attackFinished[attack][index]) {
                  // Target -1 stands for the wall, hit with a wall effect and measured against
                  // siegeTotalMax.
                  if(targetId == -1L) {
                     // the city wall is the target
                     int wallX = mapWidth - 250;
                     int wallY = mapHeight / 2 + 10;
                     String effect = "efficacywall";
                     int created;
                     if((efficacyFlags & 8) != 8 && attackTimes[attack][index] >= 0
                           && (created = GameScreen2.addTextItem(effect, CopyerList.getMode() == 0 ? 663 : 5140, wallX, wallY)) != 1) {
                        efficacyFlags |= 8;
                        GameScreen2.scrollText(effect, 0, 0);
                        GameScreen2.setTextScroll(effect, 0, 4, true);
                     }
                     GameScreen2.setTextMargin(effect, wallX - scrollX, wallY - scrollY - 30);
                     // The value is first replaced by the damage minus 1000000, and once the
                     // number is shown 2000000 more is subtracted. Wall 9000 hit down to 7000
                     // stores -1002000, shows 2000 once, then holds -3002000, which no longer
                     // passes the check.
                     if(attackTimes[attack][index] >= 0) {
                        int damage = attackTimes[attack][index] - siegeTotalMax;
                        siegeTotalMax = attackTimes[attack][index];
                        attackTimes[attack][index] = damage - 1000000;
                     }
                     if(GameScreen2.getTextState(effect) == 0) {
                        allDone = false;
                        if(GameScreen2.getTextCount(effect) == GameScreen2.getTextLines(effect) - 2 && attackTimes[attack][index] > -2000000) {
                           addDamageText(wallX, wallY - MathUtil.randomBelow(10) * 5, MathUtil.abs(attackTimes[attack][index] + 1000000));
                           attackTimes[attack][index] -= 2000000;
                        }
                     } else if(GameScreen2.getTextState(effect) == 1) {
                        efficacyFlags &= ~8;
                        attackFinished[attack][index] = true;
                     }
                  } else {
                     String effect = new StringBuffer().append(targetName).append("effect").toString();
                     if((unitFlags[targetIndex] & 8) != 8 && attackTimes[attack][index] >= 0) {
                        GameScreen2.addTextItem(effect, CopyerList.getMode() == 0 ? 663 : 5140, x, y);
                        unitFlags[targetIndex] |= 8;
                        GameScreen2.scrollText(effect, 0, 0);
                        GameScreen2.setTextScroll(effect, 0, 4, true);
                     }
                     GameScreen2.setTextMargin(effect, x - scrollX, y - scrollY - 30);
                     // Same scheme for units with offsets 10000 and 1000000: 500 troops hit down
                     // to 300 stores -10200, shows 200 once, then -1010200. Troops are only ever
                     // lowered, never raised, by a hit.
                     if(attackTimes[attack][index] >= 0) {
                        int damage = attackTimes[attack][index] - unitTroops[targetIndex];
                        if(unitTroops[targetIndex] >= attackTimes[attack][index]) {
                           unitTroops[targetIndex] = (short)attackTimes[attack][index];
                        }
                        attackTimes[attack][index] = damage - 10000;
                     }
                     // A target is finished once it has left the combat cells or its effect is no
                     // longer in state 0; bit 8 is then cleared so the unit can be hit again.
                     if(battleSideOf(targetId) != -1 && GameScreen2.getTextState(effect) == 0) {
                        allDone = false;
                        if(GameScreen2.getTextCount(effect) >= GameScreen2.getTextLines(effect) - 2 && attackTimes[attack][index] > -1000000) {
                           addDamageText(x, y - 30 - MathUtil.randomBelow(6) * 5, MathUtil.abs(attackTimes[attack][index] + 10000));
                           attackTimes[attack][index] -= 1000000;
                        }
                     } else {
                        unitFlags[targetIndex] &= ~8;
                        attackFinished[attack][index] = true;
                     }
                  }
               }
            }
         }
      } else {
         allDone = false;
      }
      // A finished attack frees its row so readEvents can reuse it.
      if(allDone) {
         attackUnits[attack] = null;
         attackKinds[attack] = null;
         attackDone[attack] = null;
         attackTargets[attack] = null;
         attackSides[attack] = null;
         attackTimes[attack] = null;
         attackFinished[attack] = null;
      }
      return allDone;
   }

   /**
    * Reads the reply's status byte and does nothing with it.
    */
   public static void handleAck(String packet) {
      DataReader.readByte2(packet);
   }

   /**
    * Lays out the adjust panel and registers its scrollable text. With panelY 20, a 30 px title
    * and rowHeight 40 the text box starts at 150, the first row at 60 and the second at 105; the
    * buttons sit midway between the box bottom and the panel bottom. Render recomputes the same
    * text top, so both formulas must change together.
    */
   private static void openAdjustPanel(String text) {
      troopLevel = CopyerList.getSetting(12);
      roleLevel = CopyerList.getSetting(11);
      rowHeight = 40;
      int textTop = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 2 * rowHeight + 10;
      int textHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 10 - textTop;
      closeRect = new short[]{(short)(TipPanel.panelX + TipPanel.panelWidth - panelTop - 5),
         (short)((textTop + textHeight + TipPanel.panelY + TipPanel.panelHeight - buttonHeight) / 2), (short)panelTop,
         (short)buttonHeight};
      retreatRect = new short[]{(short)(TipPanel.panelX + 5),
         (short)((textTop + textHeight + TipPanel.panelY + TipPanel.panelHeight - buttonHeight) / 2), (short)panelTop,
         (short)buttonHeight};
      attackRect = new short[]{(short)(TipPanel.panelX + 5), (short)(textTop - 2 * rowHeight - 10),
         (short)(TipPanel.panelWidth - 10), (short)rowHeight};
      reinforceRect = new short[]{(short)(TipPanel.panelX + 5), (short)(textTop - rowHeight - 5),
         (short)(TipPanel.panelWidth - 10), (short)rowHeight};
      dialogText = text;
      // The scroll entry is rebuilt each time so its size matches the new text's line count.
      ImageCache.clearAll();
      ImageCache.removeEntry(adjustKey);
      infoRect = new short[]{(short)(TipPanel.panelX + 5), (short)(textTop + 5),
         (short)(ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX), (short)textHeight};
      ImageCache.addEntry(adjustKey, infoRect);
      int lines;
      textLines = lines = TipPanel.measureText(text, TipPanel.panelWidth - 20);
      ImageCache.setSize(adjustKey, infoRect[2], lines);
   }

   static {
      iconOffset = UiDraw.getFontHeight();
      mapId = 656;
      scrollX = 0;
      scrollY = 0;
      minScrollY = 400;
      maxScrollY = 800;
      // Taller screens widen the scroll range: 640 px gives 1040, over 960, so the range becomes
      // 320 to 960; 480 px gives 880 and the range stays 400 to 880; 320 px keeps 400 to 800.
      if(screenHeight > 400 && (maxScrollY = 400 + screenHeight) > 960) {
         minScrollY = 960 - screenHeight;
         maxScrollY = 960;
      }
      cellWidth = 78;
      // Cells grow with screen height: 640 px gives 40 + 15*640/1000 = 49, while 320 px or less
      // keeps 40. Mode 1 uses 30 per mille above 480 px, so 800 px gives 64.
      cellHeight = 40 + (screenHeight - 320 <= 0 ? 0 : 15 * screenHeight / 1000);
      cellMargin = 10;
      if(CopyerList.getMode() == 1) {
         cellWidth = 98;
         cellHeight = 40 + (screenHeight - 480 < 0 ? 0 : 30 * screenHeight / 1000);
         cellMargin = 20;
      }
      lastTouchX = -1;
      lastTouchY = -1;
      startTouchX = -1;
      startTouchY = -1;
      dragMode = 0;
      touchStartTime = -1L;
      cursorWidth = GameScreen2.getTileX(664, 0);
      cursorHeight = GameScreen2.getTileY(664, 0);
      cursorIds = new short[]{885, 886};
      arrowWidth = GameScreen2.getTileX(885, 0);
      arrowHeight = GameScreen2.getTileY(886, 0);
      dragHoldIndex = -1;
      menuName = "battlePopMenu";
      // Index in menuTexts equals the menu action code 0 to 10, which openMenu and
      // handleMenuAction rely on.
      menuTexts = new String[]{"\u8c03\u6574\u6218\u7565", "\u5168\u519b\u6218\u7565", "\u53ec\u56de",
         "\u5168\u90e8\u53ec\u56de", "\u6700\u4f18\u653b\u51fb", "\u6700\u5f3a\u653b\u51fb",
         "\u527f\u706d\u653b\u51fb", "\u9009\u5b9a\u76ee\u6807", "\u81ea\u52a8\u653b\u51fb",
         "\u663e\u793a\u8c03\u6574", "\u753b\u8d28\u8c03\u8282"};
      menuTextIdsA = new short[]{2955, 2958, 2961, 2953, 2964, 2963, 2956, 2996, 2997};
      menuTextIdsB = new short[]{2955, 2958, 2961, 2953, 2964, 2963, 2956, 2996, 2997};
      selectedGeneralId = -1L;
      battleResultReady = false;
      pendingUnitId = -1L;
      attackTargetId = -1L;
      autoAttackTargetId = -1L;
      targetUnitId = -1L;
      playerSide = -1;
      unitIcons = new short[]{655, 1170, 990, 972, 1237};
      String[] attackSounds = {"Attack1.mp3", "Attack3.mp3", "Attack3.mp3", "Attack2.mp3", "Attack3.mp3", "Attack5.mp3",
         "Attack2.mp3", "Attack1.mp3", "Attack1.mp3", "Attack3.mp3", "Attack2.mp3", "Attack1.mp3", "Attack1.mp3",
         "Attack4.mp3", "Attack3.mp3", "Attack3.mp3", "Attack1.mp3", "Attack1.mp3"};
      buttonHeight = TipPanel.getFrameHeight(8);
      // Panel spacing scales with screen width: 5 px at 240, 10 px at 480.
      panelMargin = 5 * screenWidth / 240;
      panelTop = 40 + 2 * panelMargin;
      menuBottom = UiDraw.getFontHeight();
      adjustLabels = new String[]{LocaleStrings.localize(966, "di_\u6218\u573a\u90e8\u961f", null),
         LocaleStrings.localize(967, "di_\u6218\u573a\u6a21\u578b", null)};
      adjustKey = "infopanel_battleadjust";
      dialogText = "";
      // Three levels, so cycling a setting in the adjust panel goes 0, 1, 2 and wraps to 0.
      levelNames = new String[]{LocaleStrings.localize(968, "di_\u9ad8", null), LocaleStrings.localize(969, "di_\u4e2d", null), LocaleStrings.localize(970, "di_\u4f4e", null)};
      adjustIconIds = new short[]{7875, 7876, 7877, 7880};
      adjustRects = null;
      adjustCursor = -1;
   }
}
