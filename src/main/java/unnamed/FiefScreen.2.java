package unnamed;

public final class FiefScreen {
   public static int state;
   private static int fontHeight = UiDraw.getFontHeight();
   private static int lineHeight = UiDraw.getFontHeight();
   private static int padX = 5 * FiefScreen.screenWidth / 240;

   static int panelWidth = 0;
   static int listHeight = 0;
   private static int buttonHeight = TipPanel.getFrameHeight(8);
   private static int buttonWidth = 40 + 2 * FiefScreen.padX;
   private static int buttonWidth2 = 60 + 2 * FiefScreen.padX;
   static long playerId = -1L;
   static int cityId;
   private static boolean dirty;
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
   private static int fiefCount;
   private static int fiefMode;
   static final int BANNER_HEIGHT = GameScreen2.getTileY(1876, 0);
   static int selectedIndex2 = 0;
   static int cursor;
   static int scrollOffset;
   private static byte flagG;
   private static int audioPosA;
   private static int audioPosB;
   private static int idleChoice;
   private static int hoverA;
   private static int countB;
   private static String clickedButton;
   private static byte[] dataBytes;
   private static int indexA;
   private static int healPhase;
   private static byte dismissFlag;
   private static byte healType;
   private static int counterA;
   private static int counterB;
   static int cityY;
   static long[] itemValues;
   private static int counterC;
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
   private static boolean flagP;
   static int itemRowHeight;
   static int colIndex;
   private static int cityIndex;
   private static short[] itemIdList;
   static int frameCount;
   private static String cityNameKey;
   private static String cityName;
   private static String[] cityNames;
   private static long copperAmount;
   public static int countF;
   public static int buildCount;
   public static int anchorY;
   public static int anchorX;
   public static long[] cityIds;
   public static int[] cityLevels;
   public static String[] cityTitles;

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
                  openFiefList(0, 0);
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
                     Task.start(FiefScreen.playerId);
                     return;
                  }

                  // Resource mode 3 shows a notice instead of starting the ResourceLoader.
                  if (FiefScreen.mainTab != 4) {
                     if (Resources.getResNum() == 3) {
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
                           showRenamePanel();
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
                     boostTimes[0] = GameStateLoader.baseBoostTime(FiefScreen.cityId, 0);
                     for(int row = 0; row < GameStateLoader.remainTypeCount(); ++row) {
                        boostTimes[row + 1] = GameStateLoader.remainBoostTime(FiefScreen.cityId, row);
                     }

                     for(int row = 0; row < GameStateLoader.remainTypeCount(); ++row) {
                        boostTimes[1 + GameStateLoader.remainTypeCount() + row] = GameStateLoader.pageBoostTime(FiefScreen.cityId, row);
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
                           if (!(pageText = WindowRegistry.getWindowText("compage")).equals("") && PageInput.isValidCompage(pageText) && !pageText.equals(new StringBuffer().append(FiefScreen.anchorX).append("").toString())) {
                              page = PageInput.parseCompage(pageText);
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

                              // While dirty2 is set, confirm stops here and only the name-row
                              // actions above run.
                              if (FiefScreen.dirty2) {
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
               if (GeneralPanel.updateDialog() == 0 || GeneralPanel.isFinished()) {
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
                           openHealMenu(0, new StringBuffer().append(LocaleStrings.localize(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).toString());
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
                              openHealMenu(0, new StringBuffer().append(LocaleStrings.localize(836, "di_\u73b0\u6709\u94dc\u94b1", null)).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(837, "di_\u73b0\u6709\u9ec4\u91d1", null)).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(838, "di_\u6cbb\u7597\u8bf7\u6c42", null)).toString());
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
                                 MessageBox.showDialog(GameStateMachine.getState(), LocaleStrings.localize(215, "di_\u63d0\u793a\u6ca1\u6709\u9ec4\u91d1", null));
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
                  if ((inputResult = GeneralPanel.updatePrisonState()) == 0) {
                     FiefScreen.state = 0;
                  }
               } else if (FiefScreen.state == 9) {
                  if (Task.tick() >= 0) {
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

}
