/*
 * Runs a full-screen military-report screen whose state is all static and is advanced once per
 * frame: update() reads input and moves a numeric mode, and draw() paints whatever that mode
 * shows. init() must run first, because it computes the layout rectangles that both update() and
 * draw() index. Mode 0 is a four-tab list fed from GameData2. Opening a row sets currentIndex,
 * targetId and actionType, then either shows an action popup (mode 5, which hands back to
 * nextMode) or jumps straight to a catalog of grouped rows (6), an entry's army detail (2), an
 * enemy prompt or army panel (3), or a garrison card (4). Each sub-screen looks its entry up again
 * by targetId on every frame and drops back to mode 0 with a message once it is gone.
 * requestArmyAction asks for fresh data, and onCommandResult loads the reply into GameData2.
 */
package unnamed;

public final class CityMenu {
   /**
    * Screen metrics are read once when the class loads, so every layout value derived from them
    * stays the same for the life of the process.
    */
   private static int screenWidth = ThreadUtil.getScreenWidth();
   private static int screenHeight = ThreadUtil.getScreenHeight();
   /**
    * Font height; tab and catalog rows use max(3 * lineHeight, 60) and army rows use max(2 *
    * lineHeight, 55), so small fonts still get 60 and 55 pixel rows.
    */
   private static int lineHeight = UiDraw.getFontHeight();
   /**
    * Height of a frame-8 button panel; every bottom button rectangle built in initMenu,
    * initArmyList and the warncheck branch uses it.
    */
   private static int buttonHeight = TipPanel.getFrameHeight(8);
   /**
    * Width-proportional spacing unit: a 240-pixel screen gives 5 * 240 / 240 = 5 and a 480-pixel
    * screen gives 10; integer division drops fractions, so 300 pixels gives 6.
    */
   private static int scale = 5 * screenWidth / 240;
   /**
    * Size of the info box drawn above army lists or enemy details; openArmySelect, initArmyList,
    * the warncheck branch and the armyState 1 transition each overwrite it before the matching
    * draw method reads it.
    */
   private static int popupWidth = 0;
   private static int popupHeight = 0;
   /**
    * Narrow and wide bottom-button widths; at scale 5 these are 50 and 70 pixels.
    */
   private static short buttonWidth = (short)(40 + 2 * scale);
   private static short wideButtonWidth = (short)(60 + 2 * scale);
   /**
    * Current screen: 0 tab list, 2 entry army detail, 3 enemy prompt or ArmyPanel, 4 garrison
    * card, 5 action popup, 6 grouped catalog. update and draw both branch on it.
    */
   private static int mode;
   /**
    * Mode restored when the mode-5 popup finishes, then reset to -1; the ready-flag check in
    * update also reads it to tell that a popup sits over the catalog.
    */
   private static int nextMode;
   /**
    * Four icon pairs, one per tab, matching the four menuType branches 0 to 3.
    */
   private static short[][] tabIcons = new short[][]{{2316, 2311}, {2317, 2312}, {2318, 2313}, {2319, 2314}};
   /**
    * Layout rectangles are {x, y, width, height} in shorts; layoutRects rebuilds panelRect,
    * menuRect and listRect, and initMenu builds the two button rects from menuRect.
    */
   private static short[] panelRect;
   private static short[] menuRect;
   private static short[] listRect;
   private static short[] rightButtonRect;
   private static short[] leftButtonRect;
   /**
    * Main-screen focus: 0 list, 1 left button (refresh request), 2 right button (close screen); 3
    * is set while closing so neither button is drawn highlighted.
    */
   private static byte focus;
   /**
    * Selected tab. initMenu sets it to -1, so the first TabStrip reading differs from it and
    * rebuilds that tab's list, unless TabStrip also reports -1.
    */
   private static byte menuType;
   /**
    * Highlighted row of the current tab, decoded from ListManager.handleInput results; the
    * openTabNItem methods read it as their row.
    */
   private static byte selectedIndex;
   /**
    * Row height shared by the tab lists and the catalog; initTabs, initList2, initList3 and
    * openCatalog set it, each clamped to at least 60.
    */
   private static short rowHeight;
   /**
    * Row counts per tab; a count of 0 makes the tab draw the empty-list text and sends focus
    * straight to the buttons.
    */
   private static byte itemCount0;
   private static short itemCount1;
   private static short itemCount2;
   private static short itemCount3;
   /**
    * Chooses which commands showActionPopup offers and which table handleActionPopup checks to see
    * whether the entry still exists.
    */
   private static byte actionType;
   /**
    * Index of the entry being acted on in GameData2's tables; the mode 2, 3 and 4 handlers
    * recompute it from targetId every frame because indices can shift when data reloads.
    */
   private static short currentIndex;
   /**
    * Id of that entry, captured when it is opened; comparing it with the freshly loaded tables is
    * how a vanished entry is detected.
    */
   private static long targetId;
   /**
    * Single army chosen from a list; the actionpop_back recall and single-army expeditions use it.
    */
   private static long armyId;
   /**
    * Group type the catalog was opened for; it decides how rows are labelled and which table
    * supplies targetId.
    */
   private static byte panelType;
   /**
    * Catalog focus: 0 the row list, 1 the bottom buttons.
    */
   private static byte catalogFlag;
   /**
    * Entry indices shown in the catalog, one per row; after a reload, update searches the new
    * groups for any of them to reopen the catalog.
    */
   private static short[] itemIds;
   /**
    * Sub-state of mode 2: 0 detail and army list, 1 strategy adjustment, 2 action popup, 3 recall
    * confirmation, 4 FiefScreen, 5 cancel confirmation, 6 illustration text.
    */
   private static byte armySubState;
   /**
    * Army ids of the entry at currentIndex, loaded by openArmySelect; both the detail list rows
    * and the adjustment list rows index into it.
    */
   private static long[] armyIds;
   /**
    * Mode-2 focus: 0 army list, 1 button bar; openArmySelect starts it on the buttons.
    */
   private static byte armyFlag;
   /**
    * Last button command polled from the army menu with its trailing digit removed, for example
    * "armyadjust2" becomes "armyadjust".
    */
   private static String armyAction;
   /**
    * adjustKey, adjustPanelKey and adjustListKey all hold "adjust", so one string serves as a
    * command id in CommandQueue, a group name in MenuManager and a list name in ListManager.
    */
   private static String adjustKey;
   private static String returnKey;
   private static String illuKey;
   private static String strongKey;
   private static String weakKey;
   private static String wallKey;
   private static String popReturnKey;
   private static String adjustPanelKey;
   private static String adjustPopKey;
   private static String adjustListKey;
   /**
    * Adjustment focus: 0 army list, 1 button bar, 2 strategy popup.
    */
   private static byte adjustState;
   /**
    * Row chosen in the adjustment list, decoded in place from ListManager.handleInput codes.
    */
   private static int adjustIndex;
   /**
    * True when the strategy popup was opened from the bar's first button and applies to the whole
    * entry; false when it applies only to the army at adjustIndex.
    */
   private static boolean adjustFlag;
   /**
    * Mode-3 sub-state: 0 the enemy details with two buttons, 1 ArmyPanel owns input and drawing.
    */
   private static int warState;
   /**
    * warRect1 and warRect2 are the stacked buttons of the warncheck layout; mode 4's armyState 1
    * reuses warRect2 for its lone button.
    */
   private static short[] warRect1;
   private static short[] warRect2;
   /**
    * Highlighted mode-3 button: 0 the upper one (opens ArmyPanel), 1 the lower one (back to the
    * list).
    */
   private static byte warChoice;
   /**
    * Sub-state of mode 4: 0 garrison card, 1 single-button message screen, 2 action popup, 3
    * recall confirmation, 4 FiefScreen destination pick, 5 send confirmation.
    */
   private static int armyState;
   /**
    * 0 sends every army in armyIdList and 1 sends only armyId; it also decides whether finishing
    * FiefScreen returns to the card or to the tab list.
    */
   private static byte sendMode;
   /**
    * Army ids of the garrison entry, loaded by initArmyList.
    */
   private static long[] armyIdList;
   /**
    * Left and right bottom buttons of the garrison card.
    */
   private static short[] actionRect1;
   private static short[] actionRect2;
   /**
    * Garrison-card focus: 0 nothing highlighted, 1 a list row, 2 left button, 3 right button;
    * initArmyList starts it at 2.
    */
   private static byte actionChoice;
   /**
    * Tab that issued the last request; onCommandResult rebuilds tab 0 only when this is 0.
    */
   private static int requestMenuType;
   /**
    * Elapsed time of the last request; the refresh button refuses a new request within 120000 ms
    * of it.
    */
   private static long requestTime;

   static {
      byte[] unusedFlags = {0, 1, 2};
      adjustKey = "adjust";
      returnKey = "Adreturn";
      illuKey = "adjustIllu";
      strongKey = "strong";
      weakKey = "weak";
      wallKey = "wall";
      popReturnKey = "Popreturn";
      adjustPanelKey = "adjust";
      adjustPopKey = "adjustpop";
      adjustListKey = "adjust";
   }

   /**
    * Resets the shared UI managers before building anything, so menus, commands and tabs left by
    * another screen cannot collide with the keys used here.
    */
   public static void init() {
      MenuManager.clearAll();
      CommandQueue.clearAll();
      TabStrip.reset();
      mode = 0;
      // initMenu must run before the data check below, because it computes the menuRect and
      // listRect that every later list build reads.
      initMenu();
      // With no pair table, or an empty one, tab 0 has nothing to show, so a request is sent and
      // an info dialog covers the screen until onCommandResult hides it.
      if(GameData2.getPairTable() == null || GameData2.getPairTable().length <= 0) {
         TipPanel.showInfoDialog(LocaleStrings.localize(1, "di_联网军情获取", null));
         requestArmyAction(0);
      }

      // Hides flicker element 0 on the city map and turns off GameScreen's own input while this
      // screen is up.
      CityMap.setFlickerVisible(0, false);
      GameScreen.setInputEnabled(false);
   }

   /**
    * Per-frame input handler; each branch consumes input for one mode, and a visible tip takes
    * input ahead of all of them.
    */
   public static void update() {
      // takeReadyFlag reports fresh data; the open tab's list is rebuilt so row counts match the
      // new tables before any input below indexes them.
      if(GameData2.takeReadyFlag()) {
         if(menuType == 0) {
            initTabs();
         } else if(menuType == 1) {
            initList1();
         } else if(menuType == 2) {
            initList2();
         } else if(menuType == 3) {
            initList3();
         }

         // Also covers a popup opened from the catalog (mode 5 returning to 6): the catalog is
         // rebuilt from the new groups instead of keeping indices into the old tables.
         if(mode == 6 || mode == 5 && nextMode == 6) {
            short[][] groups = GameData2.getGroups(panelType);
            // Stays -1 when none of the previous rows is in any group, in which case the screen
            // returns to the tab list.
            int groupIndex = -1;

            // find the group that still holds one of the listed items
            search:
            for(int item = 0; item < itemIds.length; ++item) {
               for(int group = 0; group < groups.length; ++group) {
                  for(int entry = 0; entry < groups[group].length; ++entry) {
                     if(groups[group][entry] == itemIds[item]) {
                        groupIndex = group;
                        break search;
                     }
                  }
               }
            }

            if(groupIndex == -1) {
               mode = 0;
            } else {
               // groupIndex is a position in getGroups(panelType); openCatalog switches mode to 6
               // and puts catalog focus back on the list.
               openCatalog(panelType, groupIndex);
            }
         }

         TipPanel.clearActionTime();
      }

      // A visible tip takes all input; result 0 closes it and clears input so the same press does
      // not reach the screen underneath.
      if(TipPanel.tipVisible) {
         if(TipPanel.checkTipResult() == 0) {
            TipPanel.setTipVisible(false);
            WindowRegistry.clearInput();
         }

      } else if(mode == 0) {
         // getActionState 0 means input is being read. A touched button only records focus and
         // calls markActionTime, and its effect runs on a later frame when getActionState returns
         // 2.
         int actionState = TipPanel.getActionState();
         boolean confirmed = false;
         if(actionState == 0) {
            if(WindowRegistry.fillRect(1, rightButtonRect[0], rightButtonRect[1], rightButtonRect[2], rightButtonRect[3])) {
               focus = 2;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            } else if(WindowRegistry.fillRect(1, leftButtonRect[0], leftButtonRect[1], leftButtonRect[2], leftButtonRect[3])) {
               focus = 1;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            } else if(!WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
               if(WindowRegistry.isKeyPressed(131072)) {
                  focus = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else {
                  // Keys 1 and 2 move between the list and the left button only while focus is
                  // already on a button; key 65536 confirms the focused button on the same frame.
                  if(focus != 0) {
                     if(WindowRegistry.isKeyPressed(1)) {
                        focus = 0;
                        WindowRegistry.clearInput();
                     } else if(WindowRegistry.isKeyPressed(2)) {
                        focus = 1;
                        WindowRegistry.clearInput();
                     } else if(WindowRegistry.isKeyPressed(65536)) {
                        WindowRegistry.clearInput();
                        confirmed = true;
                     }
                  }

                  byte previousType = menuType;
                  // Tab input is read after button input; a change of tab rebuilds that tab's list
                  // and skips list input for this frame.
                  TabStrip.handleKey("menu", 3);
                  menuType = (byte)TabStrip.getSelectedIndex("menu");
                  if(previousType != menuType) {
                     if(menuType == 0) {
                        initTabs();
                     } else if(menuType == 1) {
                        initList1();
                     } else if(menuType == 2) {
                        initList2();
                     } else if(menuType == 3) {
                        initList3();
                     }
                  } else {
                     // 0 focuses the list, 1 focuses the buttons, -1 leaves focus unchanged
                     int focusResult = 0;
                     if(menuType == 0) {
                        if(itemCount0 == 0) {
                           focusResult = 1;
                        } else {
                           // The second argument is 3 when the control holds focus and 2
                           // otherwise, the convention every handleInput and pollSelection call
                           // here follows. Results: 10000 + row opens that row, -100 - row selects
                           // it by touch, the row count means moving past the last row, -1 no
                           // change, anything else is the highlighted row. Example: 10003 opens
                           // row 3 and -102 selects row 2.
                           int selection = ListManager.handleInput("menutab", focus == 0?3:2);
                           if(selection >= 10000) {
                              selection -= 10000;
                              selectedIndex = (byte)selection;
                              focus = 0;
                              openTab0Item();
                              focusResult = -1;
                           } else if(selection <= -100) {
                              selectedIndex = (byte)(-selection - 100);
                              focus = 0;
                              focusResult = -1;
                           } else if(selection == itemCount0) {
                              focusResult = 1;
                           } else {
                              if(selection != -1) {
                                 selectedIndex = (byte)selection;
                              }

                              focusResult = -1;
                           }
                        }
                     } else if(menuType == 1) {
                        if(itemCount1 == 0) {
                           focusResult = 1;
                        } else {
                           int selection = ListManager.handleInput("menutab", focus == 0?3:2);
                           if(selection >= 10000) {
                              selection -= 10000;
                              selectedIndex = (byte)selection;
                              focus = 0;
                              openTab1Item();
                              focusResult = -1;
                           } else if(selection <= -100) {
                              selectedIndex = (byte)(-selection - 100);
                              focus = 0;
                              focusResult = -1;
                           } else if(selection == itemCount1) {
                              focusResult = 1;
                           } else {
                              if(selection != -1) {
                                 selectedIndex = (byte)selection;
                              }

                              focusResult = -1;
                           }
                        }
                     } else if(menuType == 2) {
                        if(itemCount2 == 0) {
                           focusResult = 1;
                        } else {
                           int selection = ListManager.handleInput("menutab", focus == 0?3:2);
                           if(selection >= 10000) {
                              selection -= 10000;
                              selectedIndex = (byte)selection;
                              focus = 0;
                              openTab2Item();
                              focusResult = -1;
                           } else if(selection <= -100) {
                              selectedIndex = (byte)(-selection - 100);
                              focus = 0;
                              focusResult = -1;
                           } else if(selection == itemCount2) {
                              focusResult = 1;
                           } else {
                              if(selection != -1) {
                                 selectedIndex = (byte)selection;
                              }

                              focusResult = -1;
                           }
                        }
                     } else if(menuType == 3) {
                        if(itemCount3 == 0) {
                           focusResult = 1;
                        } else {
                           int selection = ListManager.handleInput("menutab", focus == 0?3:2);
                           if(selection >= 10000) {
                              selection -= 10000;
                              selectedIndex = (byte)selection;
                              focus = 0;
                              openTab3Item();
                              focusResult = -1;
                           } else if(selection <= -100) {
                              selectedIndex = (byte)(-selection - 100);
                              focus = 0;
                              focusResult = -1;
                           } else if(selection == itemCount3) {
                              focusResult = 1;
                           } else {
                              if(selection != -1) {
                                 selectedIndex = (byte)selection;
                              }

                              focusResult = -1;
                           }
                        }
                     }

                     // A -1 result leaves focus as the branch set it; 0 is left only when menuType
                     // matched none of the four tabs.
                     if(focusResult == 0) {
                        focus = 0;
                     } else if(focusResult == 1) {
                        focus = 1;
                     }
                  }
               }
            } else {
               focus = 2;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            }
         }

         // Runs the focused control's action, either when a marked press comes due or on the
         // confirm key.
         if(actionState == 2 || confirmed) {
            if(focus == 2) {
               // Closing releases the image cache entry and every manager this screen filled
               // before handing control to the default state; focus 3 leaves neither button
               // highlighted.
               focus = 3;
               WindowRegistry.clearInput();
               ImageCache.removeEntry("menu");
               ListManager.clearAll();
               MenuManager.clearAll();
               CommandQueue.clearAll();
               GameStateMachine.goToDefaultState();
            } else if(focus == 1) {
               // Refresh is throttled to one request per 120000 ms: a request at 100000 followed
               // by a press at 200000 is only 100000 apart and gets the key-3 dialog instead.
               if(GameStateMachine.getElapsed() - requestTime > 120000L) {
                  TipPanel.showInfoDialog(LocaleStrings.localize(2, "di_联网同步中", null));
                  // Passes the current tab so onCommandResult knows whether tab 0 needs
                  // rebuilding.
                  requestArmyAction(menuType);
               } else {
                  TipPanel.showSureDialog(LocaleStrings.localize(3, "di_提示刷新过快", null));
                  TipPanel.clearTipPending(false);
               }
            } else if(focus == 0) {
               // List focus opens the highlighted row through that tab's open method.
               if(menuType == 0) {
                  openTab0Item();
               } else if(menuType == 1) {
                  openTab1Item();
               } else if(menuType == 2) {
                  openTab2Item();
               } else if(menuType == 3) {
                  openTab3Item();
               }
            }
         }

      } else if(mode == 6) {
         // Catalog screen: a row list of the entries of one group plus one or two buttons under
         // it.
         String catalog = "catalog";
         boolean confirmed = false;
         int actionState;
         if((actionState = TipPanel.getActionState()) == 0) {
            // With the buttons focused on the first one, key 1 (pressed or held) moves focus back
            // up to the list and ends this frame's handling.
            if(catalogFlag == 1 && MenuManager.getSelected(catalog) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
               catalogFlag = 0;
               WindowRegistry.clearInput();
               return;
            }

            String selection;
            // pollSelection returns the command key with a digit appended: a trailing 2 activates
            // it, and a trailing 1 only moves focus to the buttons for this frame.
            if((selection = MenuManager.pollSelection(catalog, catalogFlag == 1?3:2)).endsWith("2")) {
               confirmed = true;
               catalogFlag = 1;
               WindowRegistry.clearInput();
            } else if(selection.endsWith("1")) {
               catalogFlag = 1;
               return;
            }

            // An empty list or moving past its end gives focus to the buttons, a touch gives it to
            // the list, and any result of 100 or more confirms the selected row.
            int listResult = ListManager.handleInput(catalog, catalogFlag == 0?3:2);
            if(ListManager.getItemCount(catalog) <= 0 && catalogFlag == 0) {
               catalogFlag = 1;
            } else if(listResult == ListManager.getItemCount(catalog) && catalogFlag == 0) {
               catalogFlag = 1;
               WindowRegistry.clearInput();
            } else if(listResult <= -100) {
               catalogFlag = 0;
            } else if(listResult >= 100) {
               confirmed = true;
               catalogFlag = 0;
            }
         }

         if(actionState == 2 || confirmed) {
            if(catalogFlag == 0) {
               // The list row maps through itemIds to the entry index. For group type 1 the status
               // and kind pick actionType much as openTab0Item does, type 2 depends on remaining
               // time, and type 3 on item state.
               currentIndex = itemIds[ListManager.getSelected(catalog)];
               if(panelType == 1) {
                  targetId = GameData2.getIds()[currentIndex];
                  int status = GameData2.getCityStatus(currentIndex);
                  int kind = GameData2.getKind(currentIndex);
                  if(status == 1) {
                     if(kind != 2 && kind != 0) {
                        if(kind == 7) {
                           actionType = 5;
                        } else {
                           actionType = 4;
                        }
                     }
                  } else if(status == 3) {
                     GameScreen.skipFrame = true;
                     openArmySelect();
                  } else {
                     actionType = 0;
                  }
               } else if(panelType == 2) {
                  targetId = GameData2.getCityId(currentIndex);
                  if(GameData2.getCityRemaining(currentIndex) <= 0L) {
                     actionType = 8;
                  } else {
                     actionType = 1;
                  }
               } else if(panelType == 3) {
                  targetId = GameData2.getItemId(currentIndex);
                  if(GameData2.getItemState(currentIndex) == 1) {
                     actionType = 6;
                  } else {
                     actionType = 2;
                  }
               } else {
                  actionType = (byte)(panelType - 1);
               }

               // The popup is shown over the catalog, and mode returns to 6 when it closes.
               mode = 5;
               nextMode = 6;
               showActionPopup();
            } else if(catalogFlag == 1) {
               // Button actions use the first listed entry. catalog_reside opens ArmyPanel with a
               // type taken from {5, 6, 7} by the city kind, so getCityKind must be 0, 1 or 2.
               // Mode 3 with warState 1 then lets ArmyPanel.update drive input until it returns 0
               // or -100.
               targetId = GameData2.getCityId(currentIndex = itemIds[0]);
               String item = MenuManager.getItem(catalog, MenuManager.getSelected(catalog));
               String[] buttons = new String[]{"catalog_reside", "catalog_return"};
               if(item.equals(buttons[0])) {
                  ArmyPanel.open(null, (new int[]{5, 6, 7})[GameData2.getCityKind(currentIndex)], GameData2.getCityValue(currentIndex), GameData2.getCityLabel(currentIndex));
                  mode = 3;
                  warState = 1;
               } else if(item.equals(buttons[1])) {
                  // Return removes the catalog menu group and goes back to the tab list.
                  MenuManager.removeMenu(catalog, true);
                  mode = 0;
               }
            }
         }

      } else if(mode == 2) {
         // The entry is looked up again by id each frame; a missing entry or status 4 falls
         // through to the message branch at the end of this mode.
         if((currentIndex = (byte)GameData2.indexOfId(targetId)) != -1 && GameData2.getCityStatus(currentIndex) != 4) {
            if(armySubState == 0) {
               boolean confirmed = false;
               int actionState;
               if((actionState = TipPanel.getActionState()) == 0) {
                  byte selected = MenuManager.getSelected("army");
                  // With focus on the first button of the bar, key 1 returns focus to the army
                  // list, but only when the list has rows.
                  if(WindowRegistry.isKeyPressed(1) && armyFlag == 1 && selected == 0 && ListManager.getItemCount("army") > 0) {
                     armyFlag = 0;
                  }

                  // Key 262144 jumps to the last item of the army group; openArmySelect adds
                  // armyreturn last, so firstFreeSlot - 1 points at it.
                  if(WindowRegistry.isKeyPressed(262144)) {
                     armyFlag = 1;
                     TipPanel.markActionTime();
                     MenuManager.setSelected("army", MenuManager.firstFreeSlot("army") - 1);
                     WindowRegistry.clearInput();
                  }

                  String selection;
                  if((selection = MenuManager.pollSelection("army", armyFlag == 1?3:2)).endsWith("2")) {
                     confirmed = true;
                     armyFlag = 1;
                     // The trailing digit is stripped so the rest can be compared with the button
                     // names set up in openArmySelect.
                     armyAction = selection.substring(0, selection.length() - 1);
                  } else if(selection.endsWith("1")) {
                     armyFlag = 1;
                     armyAction = selection.substring(0, selection.length() - 1);
                     return;
                  }

                  int listResult;
                  // 10000 + row confirms that row, -100 - row focuses the list, and the row count
                  // moves focus to the buttons.
                  if((listResult = ListManager.handleInput("army", armyFlag == 0?3:2)) >= 10000) {
                     confirmed = true;
                  } else if(listResult <= -100) {
                     armyFlag = 0;
                  } else if(listResult == ListManager.getItemCount("army")) {
                     armyFlag = 1;
                  }
               }

               if(actionState == 2 || confirmed) {
                  // armyAction keeps the last polled button even after focus returns to the list,
                  // so the return test also checks armyFlag.
                  if(armyFlag == 1 && armyAction.equals("armyreturn")) {
                     mode = 0;
                     return;
                  }

                  // Entries of kind 6 take no action here and only show a message.
                  if(GameData2.getKind(currentIndex) == 6) {
                     TipPanel.showSureDialog(LocaleStrings.localize(24, "di_提示正在返回", null));
                  } else if(armyFlag == 0) {
                     actionType = 7;
                     armyId = armyIds[ListManager.getSelected("army")];
                     showActionPopup();
                     armySubState = 2;
                  } else if(armyAction.equals("detectcancel")) {
                     TipPanel.showDialog(LocaleStrings.localize(25, "di_提示取消侦查", null), 0);
                     armySubState = 5;
                  } else if(armyAction.equals("armycallback")) {
                     armySubState = 3;
                     TipPanel.showDialog(LocaleStrings.localize(33, "di_提示全军召回", null), 0);
                  } else if(armyAction.equals("armyadjust")) {
                     // Builds the adjustment screen: a three-button bar at the panel bottom, a
                     // four-item strategy popup centred on screen, and one 60-pixel row per army
                     // id.
                     armySubState = 1;
                     MenuManager.removeMenu(adjustPanelKey, true);
                     CommandQueue.addPositionedCommand(adjustKey, 8, 2894, 2894, "", wideButtonWidth);
                     CommandQueue.addPositionedCommand(illuKey, 8, 3210, 3210, "", wideButtonWidth);
                     CommandQueue.addPositionedCommand(returnKey, 8, 2547, 2547, "", wideButtonWidth);
                     // The bar sits 5 pixels above the panel bottom: with a 20-pixel frame and a
                     // panel ending at 300, its y is 300 - 25 = 275.
                     int frameHeight = TipPanel.getFrameHeight(8);
                     int buttonX = TipPanel.panelX + 5;
                     int buttonY = TipPanel.panelY + TipPanel.panelHeight - (frameHeight + 5);
                     // Items are added only when addGroup returns 0.
                     if(MenuManager.addGroup(adjustPanelKey) == 0) {
                        MenuManager.addItemAt(adjustPanelKey, adjustKey, buttonX, buttonY);
                        MenuManager.addItemAt(adjustPanelKey, illuKey, (screenWidth - wideButtonWidth) / 2, buttonY);
                        MenuManager.addItemAt(adjustPanelKey, returnKey, TipPanel.panelX + TipPanel.panelWidth - 5 - wideButtonWidth, buttonY);
                     }

                     MenuManager.removeMenu(adjustPopKey, true);
                     // Popup width is the width of image 2987 plus two spacing units.
                     int popWidth = GameScreen2.getTileX(2987, 0) + 2 * scale;
                     CommandQueue.addPositionedCommand(strongKey, 7, 2964, 2964, "", popWidth);
                     CommandQueue.addPositionedCommand(weakKey, 7, 2987, 2987, "", popWidth);
                     CommandQueue.addPositionedCommand(wallKey, 7, 2956, 2956, "", popWidth);
                     CommandQueue.addPositionedCommand(popReturnKey, 7, 2938, 2938, "", popWidth);
                     // Four rows of frame-7 height plus 5 pixels each: a 20-pixel frame gives 100,
                     // and on a 320-pixel screen the popup top is (320 - 100) / 2 = 110.
                     int popHeight = 4 * (TipPanel.getFrameHeight(7) + 5);
                     int popY = (screenHeight - popHeight) / 2;
                     int popX = (screenWidth - popWidth) / 2;
                     if(MenuManager.addMenu(adjustPopKey, popX, popY, popWidth, popHeight) == 0) {
                        MenuManager.addItem(adjustPopKey, strongKey);
                        MenuManager.addItem(adjustPopKey, weakKey);
                        MenuManager.addItem(adjustPopKey, wallKey);
                        MenuManager.addItem(adjustPopKey, popReturnKey);
                     }

                     ListManager.removeList(adjustListKey);
                     // List height leaves room for the button bar and a 10-pixel margin above the
                     // footer.
                     int listHeight = TipPanel.footerY - (frameHeight + 5) - 10;
                     short[] listBounds = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)listHeight};
                     if(ListManager.addList(adjustListKey, listBounds) == 0) {
                        // One setItemSize call per army id gives the list one row per army.
                        for(int index = 0; index < armyIds.length; ++index) {
                           ListManager.setItemSize(adjustListKey, 60);
                        }
                     }

                     // The adjustment screen starts with the list focused and in the per-army
                     // strategy mode.
                     adjustState = 0;
                     adjustFlag = false;
                  }
               }
            } else if(armySubState == 1) {
               // Strategy popup: the response key picks strategy 0, 1 or 2, and popReturn closes
               // the popup without sending anything.
               if(adjustState == 2) {
                  String response = GeneralPanel.parseResponse(adjustPopKey);
                  boolean chosen = false;
                  int strategy = 0;
                  if(response.equals(strongKey)) {
                     strategy = 0;
                     chosen = true;
                  } else if(response.equals(weakKey)) {
                     strategy = 1;
                     chosen = true;
                  } else if(response.equals(wallKey)) {
                     strategy = 2;
                     chosen = true;
                  } else if(response.equals(popReturnKey)) {
                     adjustState = 1;
                     adjustFlag = false;
                  }

                  if(chosen) {
                     WindowRegistry.clearInput();
                     // With adjustFlag set, the strategy goes to the whole entry id from getIds,
                     // otherwise to the single army at adjustIndex; the first argument tells
                     // ArmyPanel which case it is.
                     ArmyPanel.setStrategy(adjustFlag?1:0, adjustFlag?GameData2.getIds()[currentIndex]:armyIds[adjustIndex], strategy);
                     TipPanel.showInfoDialog(LocaleStrings.localize(35, "di_联网策略调整", null));
                     adjustState = 1;
                     adjustFlag = false;
                  }
               } else {
                  // Key 1 with focus on the first bar item returns focus to the list.
                  if(MenuManager.getSelected(adjustPanelKey) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                     adjustState = 0;
                  }

                  // Key 262144 jumps to the last item of the bar, the return button.
                  if(WindowRegistry.isKeyPressed(262144)) {
                     adjustState = 1;
                     TipPanel.markActionTime();
                     MenuManager.setSelected(adjustPanelKey, MenuManager.firstFreeSlot(adjustPanelKey) - 1);
                     WindowRegistry.clearInput();
                  }

                  int actionState = TipPanel.getActionState();
                  boolean confirmed = false;
                  if(actionState == 0) {
                     String selection;
                     if((selection = MenuManager.pollSelection(adjustPanelKey, adjustState == 1?3:2)).endsWith("2")) {
                        adjustFlag = false;
                        adjustState = 1;
                        confirmed = true;
                     } else if(selection.endsWith("1")) {
                        adjustState = 1;
                     }

                     // adjustIndex takes the raw result and is decoded in place: 10002 becomes row
                     // 2 and confirms, -101 becomes row 1 and focuses the list, the row count
                     // moves focus to the bar, and -1 falls back to row 0.
                     if((adjustIndex = ListManager.handleInput(adjustListKey, adjustState == 0?3:2)) >= 10000) {
                        adjustIndex -= 10000;
                        confirmed = true;
                     } else if(adjustIndex <= -100) {
                        adjustIndex = -adjustIndex - 100;
                        adjustState = 0;
                     } else if(adjustIndex == ListManager.getItemCount(adjustListKey)) {
                        adjustState = 1;
                     } else if(adjustIndex == -1) {
                        adjustIndex = 0;
                     }
                  }

                  if(actionState == 2 || confirmed) {
                     // Bar item 0 opens the strategy popup for the whole entry, item 1 shows the
                     // illustration text in sub-state 6, and item 2 returns to the army detail; a
                     // confirmed list row opens the popup for that one army.
                     if(adjustState == 1) {
                        byte selected;
                        if((selected = MenuManager.getSelected(adjustPanelKey)) == 0) {
                           adjustFlag = true;
                           adjustState = 2;
                        } else if(selected == 1) {
                           armySubState = 6;
                           adjustState = 1;
                           String text;
                           CountryScreen.initIlluPanel(text = LocaleStrings.localize(36, "di_说明攻击方式", null));
                        } else if(selected == 2) {
                           armySubState = 0;
                           adjustState = 1;
                        }
                     } else if(adjustState == 0) {
                        adjustState = 2;
                        adjustFlag = false;
                     }
                  }
               }
            } else if(armySubState == 2) {
               // Sub-state 2 is the popup opened on a single army; it falls back to the detail
               // when handleActionPopup finishes.
               if(handleActionPopup() == 0) {
                  armySubState = 0;
               }
            } else if(armySubState == 3) {
               int result;
               // checkTipResult 0 confirms and 1 cancels; any other value keeps waiting.
               if((result = TipPanel.checkTipResult()) == 0) {
                  ArmyPanel.callMode = 2;
                  // Recalling the whole entry uses callMode 2 here; the cancel confirmation in
                  // sub-state 5 uses callMode 3 and shows no info dialog.
                  ArmyPanel.recall(1, new long[]{GameData2.getIds()[currentIndex]});
                  TipPanel.showInfoDialog(LocaleStrings.localize(34, "di_联网提示召回", null));
                  mode = 0;
               } else if(result == 1) {
                  armySubState = 0;
               }
            } else if(armySubState == 4) {
               // The speedup command in handleActionPopup prepared FiefScreen; a result of 0
               // returns to the tab list.
               if(FiefScreen.processInput() == 0) {
                  mode = 0;
               }
            } else if(armySubState == 5) {
               int result;
               if((result = TipPanel.checkTipResult()) == 0) {
                  ArmyPanel.callMode = 3;
                  ArmyPanel.recall(1, new long[]{GameData2.getIds()[currentIndex]});
                  mode = 0;
               } else if(result == 1) {
                  armySubState = 0;
               }
            } else if(armySubState == 6 && CountryScreen.updateIllu() == 0) {
               armySubState = 1;
            }
         } else {
            // Message key 23 is used when the id now appears in the item table, and key 22
            // otherwise; in both cases tabs 1 and 0 are rebuilt before leaving.
            String message = LocaleStrings.localize(22, "di_提示军队返回", null);
            if(GameData2.indexOfItem(targetId) >= 0) {
               message = LocaleStrings.localize(23, "di_提示军队驻守", null);
            }

            TipPanel.showSureDialog(message);
            initList1();
            initTabs();
            mode = 0;
         }

      } else if(mode == 4) {
         // The garrison entry is found again in the item table by targetId.
         if((currentIndex = (byte)GameData2.indexOfItem(targetId)) != -1) {
            if(armyState == 0) {
               boolean confirmed = false;
               int actionState;
               if((actionState = TipPanel.getActionState()) == 0) {
                  // Touching a button, or pressing key 131072 or 262144, marks the left (2) or
                  // right (3) button; its action runs when getActionState later returns 2.
                  if(WindowRegistry.fillRect(1, actionRect1[0], actionRect1[1], actionRect1[2], actionRect1[3])) {
                     actionChoice = 2;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else if(WindowRegistry.fillRect(1, actionRect2[0], actionRect2[1], actionRect2[2], actionRect2[3])) {
                     actionChoice = 3;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else if(WindowRegistry.isKeyPressed(131072)) {
                     actionChoice = 2;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else if(WindowRegistry.isKeyPressed(262144)) {
                     actionChoice = 3;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else {
                     // Keys 1 and 2 step actionChoice down or up, clamped to 1..3, only when
                     // something is already focused; presentFrame then shows the change.
                     if(actionChoice != 0) {
                        if(WindowRegistry.isKeyPressed(1)) {
                           if(actionChoice > 1) {
                              --actionChoice;
                           }

                           WindowRegistry.presentFrame();
                        } else if(WindowRegistry.isKeyPressed(2)) {
                           if(actionChoice < 3) {
                              ++actionChoice;
                           }

                           WindowRegistry.presentFrame();
                        } else if(WindowRegistry.isKeyPressed(65536)) {
                           confirmed = true;
                           WindowRegistry.clearInput();
                        }
                     }

                     // List input runs on the same frame as the key handling: 10000 + row
                     // confirms, a touch selects a row (1), moving past the end selects the left
                     // button (2), and -1 clears focus (0).
                     int listResult;
                     if((listResult = ListManager.handleInput("army", actionChoice == 0?3:2)) >= 10000) {
                        confirmed = true;
                     } else if(listResult <= -100) {
                        actionChoice = 1;
                     } else if(listResult == ListManager.getItemCount("army")) {
                        actionChoice = 2;
                     } else if(listResult == -1) {
                        actionChoice = 0;
                     }
                  }
               }

               if(actionState != 2 && !confirmed) {
                  return;
               }

               // actionChoice 0 shows a single-button message screen, 1 opens a type-3 popup for
               // the selected army, 2 asks to recall all, and 3 returns to the tab list.
               if(actionChoice == 0) {
                  // The message box fills the panel above one centred button: with buttonHeight 20
                  // and a panel ending at 300, the button y is 300 - 5 - 20 = 275.
                  popupWidth = TipPanel.panelWidth - 10;
                  popupHeight = TipPanel.footerY - 15 - buttonHeight;
                  int width = 50 + 2 * scale;
                  int y = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
                  int x = (screenWidth - width) / 2;
                  warRect2 = new short[]{(short)x, (short)y, (short)width, (short)buttonHeight};
                  armyState = 1;
               } else if(actionChoice == 1) {
                  actionType = 3;
                  armyId = armyIdList[ListManager.getSelected("army")];
                  showActionPopup();
                  armyState = 2;
               } else if(actionChoice == 2) {
                  TipPanel.showDialog(LocaleStrings.localize(33, "di_提示全军召回", null), 0);
                  armyState = 3;
               } else if(actionChoice == 3) {
                  mode = 0;
               }
            } else if(armyState == 1) {
               // The message screen only waits for its button or the confirm key, then rebuilds
               // the army list and returns to the card.
               boolean confirmed = false;
               int actionState;
               if((actionState = TipPanel.getActionState()) == 0) {
                  if(WindowRegistry.fillRect(1, warRect2[0], warRect2[1], warRect2[2], warRect2[3])) {
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else if(WindowRegistry.isKeyPressed(65536)) {
                     confirmed = true;
                     WindowRegistry.clearInput();
                  }
               }

               if(actionState != 2 && !confirmed) {
                  return;
               }

               initArmyList();
               armyState = 0;
            } else if(armyState == 2) {
               if(handleActionPopup() == 0) {
                  armyState = 0;
               }
            } else if(armyState == 3) {
               int result;
               // Nonzero results leave the confirmation up, and only 1 cancels back to the card.
               if((result = TipPanel.checkTipResult()) != 0) {
                  if(result == 1) {
                     armyState = 0;
                  }

                  return;
               }

               // A confirmed recall sends every army of the garrison entry by its item id, with
               // callMode 3.
               ArmyPanel.callMode = 3;
               ArmyPanel.recall(1, new long[]{GameData2.getItemId(currentIndex)});
               TipPanel.showInfoDialog(LocaleStrings.localize(34, "di_联网提示召回", null));
               mode = 0;
            } else if(armyState == 4) {
               int result;
               // processInput 0 ends selection and 1 means a destination row was picked and needs
               // confirming; other values keep FiefScreen running.
               if((result = FiefScreen.processInput()) != 0) {
                  if(result == 1) {
                     long fiefId;
                     String cityName = ItemStore.getName(GameStateLoader.cityOf(fiefId = FiefScreen.fiefIds[FiefScreen.selectedRow]));
                     // The confirmation text appends the name of the city that owns the picked
                     // fief.
                     TipPanel.showDialog(new StringBuffer().append(LocaleStrings.localize(46, "di_提示确定派遣", null)).append(cityName).toString(), 0);
                     armyState = 5;
                  }

                  return;
               }

               // A single-army send came from the card's popup, so it returns to the card; sending
               // all goes back to the tab list.
               if(sendMode == 1) {
                  armyState = 0;
               } else {
                  mode = 0;
               }
            } else if(armyState == 5) {
               int result;
               if((result = TipPanel.checkTipResult()) == 0) {
                  long fiefId;
                  String cityName = ItemStore.getName(GameStateLoader.cityOf(fiefId = FiefScreen.fiefIds[FiefScreen.selectedRow]));
                  // Expedition type 8 carries either the whole army list (sendMode 0) or just
                  // armyId to the picked fief id.
                  ArmyPanel.sendExpedition(8, sendMode == 0?armyIdList:new long[]{armyId}, fiefId, (byte)0, (byte)0, (byte)0, -1L);
                  TipPanel.showInfoDialog(new StringBuffer().append(LocaleStrings.localize(47, "di_联网派遣到", null)).append(cityName).toString());
                  mode = 0;
                  return;
               }

               // Cancelling the confirmation returns to destination selection.
               if(result == 1) {
                  armyState = 4;
               }
            }

            // Returning here skips the vanished-entry message below, which runs only when the item
            // id is no longer found.
            return;
         }

         TipPanel.showSureDialog(LocaleStrings.localize(45, "di_提示部队返回", null));
         initList3();
         initTabs();
         mode = 0;
      } else if(mode == 3) {
         // A missing enemy entry shows message 42, rebuilds tab 2 and returns to the list.
         if((currentIndex = (byte)GameData2.indexOfCity(targetId)) == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(42, "di_提示警情消失", null));
            initList2();
            initTabs();
            mode = 0;
         } else if(warState == 0) {
            boolean confirmed = false;
            int actionState;
            if((actionState = TipPanel.getActionState()) == 0) {
               // Unlike the other screens, keys 2 and 1 set warChoice directly, without needing
               // prior focus.
               if(WindowRegistry.fillRect(1, warRect1[0], warRect1[1], warRect1[2], warRect1[3])) {
                  warChoice = 0;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.fillRect(1, warRect2[0], warRect2[1], warRect2[2], warRect2[3])) {
                  warChoice = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(131072)) {
                  warChoice = 0;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(262144)) {
                  warChoice = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(2)) {
                  warChoice = 1;
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(1)) {
                  warChoice = 0;
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
                  WindowRegistry.clearInput();
               }
            }

            if(actionState == 2 || confirmed) {
               if(warChoice == 0) {
                  warState = 1;
                  // ArmyPanel's selection is reset when its selected id is not among its ids; the
                  // panel then opens in type 4 for the target city.
                  if(!ArmyPanel.containsId(ArmyPanel.selectedId)) {
                     ArmyPanel.reset();
                  }

                  ArmyPanel.open(null, 4, GameData2.getCityId(currentIndex), GameData2.getCityName(currentIndex));
               } else if(warChoice == 1) {
                  mode = 0;
               }
            }
         } else if(warState == 1) {
            // ArmyPanel.update owns input while warState is 1; results 0 and -100 close it back to
            // the tab list.
            int result = ArmyPanel.update();
            if(result == 0 || result == -100) {
               mode = 0;
            }
         }
      } else if(mode == 5 && handleActionPopup() == 0) {
         mode = nextMode;
         nextMode = -1;
      }
   }

   /**
    * Paints the current mode; a visible tip is drawn last so it sits above everything else.
    */
   public static void draw() {
      GameScreen.releaseBackup();
      // Menu commands are dispatched only outside the tab list; mode 0 draws its own buttons with
      // drawIconPanel.
      if(mode != 0) {
         GameScreen.dispatchMenuCommand();
      }

      // skipFrame fills the whole screen with the current display mode's palette pair. It is
      // cleared only once mode is back to 0, so sub-screens keep the solid background.
      if(GameScreen.skipFrame) {
         if(mode == 0) {
            GameScreen.skipFrame = false;
         }

         GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      }

      if(mode == 0) {
         drawMenu();
      } else if(mode == 6) {
         TipPanel.drawWindow(1, 0, 0, screenWidth, screenHeight);
         // Header strip from the panel top down to the list, then a frame starting below the title
         // image height (tile 1876).
         TipPanel.drawWindow(6, menuRect[0], panelRect[1] + 6, menuRect[2], listRect[1] - panelRect[1]);
         int titleHeight = GameScreen2.getTileY(1876, 0);
         TipPanel.drawWindow(4, menuRect[0], menuRect[1] + titleHeight, menuRect[2], menuRect[3] - titleHeight);
         TipPanel.drawIconPanel(menuRect[0] + 5, menuRect[1], 4, GameScreen2.getTileX(3434, 0) + 10, 3433, false);
         if(panelType == 2) {
            // Type-2 catalogs show key 21's label followed by the city label of the first entry in
            // the header.
            TipPanel.drawOutlinedText(new StringBuffer().append(LocaleStrings.localize(21, "di_被袭目标", null)).append(GameData2.getCityLabel(itemIds[0])).toString(), menuRect[0] + 5, panelRect[1] + (menuRect[1] - panelRect[1] - lineHeight) / 2, 8321219, 0, 0);
            TipPanel.drawOutlinedText("", menuRect[0] + 5, panelRect[1] + (menuRect[1] - panelRect[1] - lineHeight) / 2 + lineHeight, 8321219, 0, 0);
         }

         String catalog = "catalog";
         MenuManager.drawMenu("catalog", catalogFlag == 1);
         ListManager.drawList(catalog, listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
         short listX = listRect[0];
         short listY = listRect[1];
         if(ListManager.getItemCount(catalog) <= 0) {
            TipPanel.drawWindow(5, listX, listY, listRect[2], listRect[3]);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
         } else {
            // Rows are clipped to the list area, raised 3 pixels for the highlight frame, and the
            // previous clip is restored afterwards.
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
            // Element 4 of the list array is the scroll offset subtracted from each row offset.
            short scrollOffset = ListManager.getList(catalog)[4];

            for(int row = 0; row < ListManager.getItemCount(catalog); ++row) {
               int offset;
               // A row is drawn when its bottom lies below the list top and its top is not past
               // the list bottom. With rowHeight 60 and scroll 100, offset 30 gives 30 + 60 - 100
               // = -10 and is skipped, while offset 60 gives 20 and is drawn, clipped.
               if((offset = ListManager.getItemOffset(catalog, row)) + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listRect[3]) {
                  boolean selected = catalogFlag == 0 && ListManager.getSelected(catalog) == row;
                  TipPanel.drawWindow(5, listX, listY + offset - scrollOffset, listRect[2] - 10, rowHeight);
                  String title = "";
                  String owner = "";
                  String target = "";
                  String timeText = "";
                  String actionText = "";
                  String statusText = "";
                  short itemId = itemIds[row];
                  // Row text depends on the group type: type 1 reads the entry tables with status
                  // and kind, type 2 the city tables, and type 3 the item tables.
                  if(panelType == 1) {
                     int kind;
                     title = GameData2.getTextKey(kind = GameData2.getKind(itemId));
                     int status = GameData2.getCityStatus(itemId);
                     statusText = new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(GameData2.getStatusLabel(status)).toString();
                     if(status == 1) {
                        if(kind == 2) {
                           actionText = "";
                           statusText = LocaleStrings.localize(7, "di_状态驻防", null);
                        } else if(kind == 0) {
                           actionText = "";
                           statusText = LocaleStrings.localize(8, "di_状态到达", null);
                        } else if(kind == 7) {
                           actionText = LocaleStrings.localize(13, "di_侦查结果", null);
                           statusText = LocaleStrings.localize(9, "di_侦查结束", null);
                        } else {
                           actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
                        }
                     } else {
                        // Remaining time is in milliseconds; dividing by 1000 gives seconds for
                        // formatTime, so 95000 is passed as 95.
                        timeText = new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append(":").append(TipPanel.formatTime((long)((int)GameData2.getRemaining(itemId) / 1000))).toString();
                     }

                     // Kind 7 entries leave the owner empty; other kinds take the name of the
                     // record of the first sub-id.
                     if(kind != 7) {
                        owner = RecordStore2.getName(0, RecordStore2.indexOf(0, GameData2.getSubIds(itemId)[0]));
                     }

                     target = GameData2.getLabel(itemId);
                  } else if(panelType == 2) {
                     title = GameData2.getCityKindName(itemId);
                     owner = GameData2.getCityName(itemId);
                     target = GameData2.getCityLabel(itemId);
                     long remaining;
                     if((remaining = GameData2.getCityRemaining(itemId)) <= 0L) {
                        actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
                     } else {
                        timeText = new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append(":").append(TipPanel.formatTime((long)(int)(remaining / 1000L))).toString();
                     }
                  } else if(panelType == 3) {
                     title = "驻守";
                     owner = RecordStore2.getName(0, RecordStore2.indexOf(0, GameData2.getItemSubIds(itemId)[0]));
                     target = GameData2.getItemName(itemId);
                     // Item duration is elapsed game time minus the item's start time, in
                     // milliseconds.
                     long elapsed = GameStateMachine.getElapsed() - GameData2.getItemTime(itemId);
                     timeText = new StringBuffer().append(LocaleStrings.localize(12, "di_持续时间", null)).append(TipPanel.formatTime(elapsed / 1000L)).toString();
                     if(GameData2.getItemState(itemId) == 1) {
                        statusText = LocaleStrings.localize(11, "di_状态战斗", null);
                        actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
                        timeText = "";
                     }
                  }

                  String line;
                  // The first line is the title in brackets, the owner, the title again and the
                  // target; the action and time texts are right-aligned 15 pixels from the row
                  // edge on the third line.
                  TipPanel.drawOutlinedText(line = new StringBuffer().append("【").append(title).append("】").append(owner).append(title).append(target).toString(), listX, listY + offset - scrollOffset, 8321219, 0, 0);
                  TipPanel.drawOutlinedText(statusText, listX + 5, listY + offset - scrollOffset + lineHeight, 3328089, 0, 0);
                  TipPanel.drawOutlinedText(actionText, listX + listRect[2] - 15 - UiDraw.stringWidth(actionText), listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
                  TipPanel.drawOutlinedText(timeText, listX + listRect[2] - 15 - UiDraw.stringWidth(timeText), listY + offset - scrollOffset + 2 * lineHeight, 8321219, 0, 0);
                  if(selected) {
                     TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollOffset, listRect[2] - 6, rowHeight + 6);
                  }
               }
            }

            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
      } else if(mode == 2) {
         // Sub-state 2 keeps the detail visible under the popup; the confirmation sub-states draw
         // only the tip.
         if(armySubState == 0) {
            drawArmyDetail();
         } else if(armySubState == 1) {
            drawArmyAdjust();
         } else if(armySubState == 2) {
            drawArmyDetail();
            closeActionPopup();
         } else if(armySubState == 3) {
            TipPanel.drawTip();
         } else if(armySubState == 4) {
            FiefScreen.draw3();
         } else if(armySubState == 5) {
            TipPanel.drawTip();
         } else if(armySubState == 6) {
            CountryScreen.drawIllu(null, (short)2659);
         }
      } else if(mode == 4) {
         if(armyState == 0) {
            drawSelfArmyCard();
         } else if(armyState == 1) {
            GameScreen.showMessageId((short)2810);
            TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, popupWidth, popupHeight);
            // The message screen's single button reuses warRect2, built in the actionChoice 0
            // branch of update.
            TipPanel.drawIconPanel(warRect2[0], warRect2[1], 8, warRect2[2], 2547, true);
         } else if(armyState == 2) {
            drawSelfArmyCard();
            closeActionPopup();
         } else if(armyState == 3) {
            TipPanel.drawTip();
         } else if(armyState == 4) {
            FiefScreen.draw2();
         } else if(armyState == 5) {
            TipPanel.drawTip();
         }
      } else if(mode == 3) {
         if(warState == 0) {
            drawEnemyInfo();
         } else if(warState == 1) {
            ArmyPanel.render2();
         }
      } else if(mode == 5) {
         // Mode 5 paints only the popup frame and its menu.
         closeActionPopup();
      }

      if(TipPanel.tipVisible) {
         TipPanel.drawTip();
      }

   }

   /**
    * Clears the same three managers that init resets; the mail-screen command calls it before
    * leaving.
    */
   public static void clearUi() {
      MenuManager.clearAll();
      CommandQueue.clearAll();
      TabStrip.reset();
   }

   /**
    * Centres the viewport and insets the inner rects. A 240x320 screen with a 230x300 viewport and
    * a 20-pixel title gives panelRect (5,10,230,300), menuRect (15,45,210,230) and listRect
    * (20,70,200,200).
    */
   private static void layoutRects() {
      int titleHeight = GameScreen2.getTileY(1876, 0);
      short[] viewport;
      short viewWidth = (viewport = GameScreen.computeViewport())[0];
      short viewHeight = viewport[1];
      panelRect = new short[]{(short)((screenWidth - viewWidth) / 2), (short)((screenHeight - viewHeight) / 2), viewWidth, viewHeight};
      menuRect = new short[]{(short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)(panelRect[3] - 70)};
      listRect = new short[]{(short)(menuRect[0] + 5), (short)(menuRect[1] + titleHeight + 5), (short)(menuRect[2] - 10), (short)(menuRect[3] - titleHeight - 10)};
   }

   /**
    * Builds the main screen layout, the two bottom buttons and the tab strip; it calls layoutRects
    * first because every rect below derives from menuRect.
    */
   static void initMenu() {
      mode = 0;
      layoutRects();
      // Buttons sit 3 pixels under menuRect. In the example layout with buttonWidth 50, both have
      // y 45 + 230 + 3 = 278, the left at x 17 and the right at 15 + 210 - 50 - 2 = 173.
      leftButtonRect = new short[]{(short)(menuRect[0] + 2), (short)(menuRect[1] + menuRect[3] + 3), buttonWidth, (short)buttonHeight};
      rightButtonRect = new short[]{(short)(menuRect[0] + menuRect[2] - buttonWidth - 2), (short)(menuRect[1] + menuRect[3] + 3), buttonWidth, (short)buttonHeight};
      TabStrip.removeTab("menu");
      TabStrip.addTab("menu", menuRect);

      // One tab item per icon pair, four in all.
      for(int index = 0; index < tabIcons.length; ++index) {
         TabStrip.addTabItem("menu", tabIcons[index], null);
      }

      initTabs();
      focus = 0;
      menuType = -1;
      GameScreen.layoutIcon();
   }

   /**
    * Draws the main screen: the header frame, button strip, tab strip and the current tab's list,
    * then the title and the two buttons highlighted by focus.
    */
   static void drawMenu() {
      TipPanel.drawWindow(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
      TipPanel.drawWindow(6, menuRect[0], panelRect[1] + 6, menuRect[2], listRect[1] - panelRect[1]);
      TipPanel.drawWindow(6, menuRect[0], menuRect[1] + menuRect[3] - 3, menuRect[2], buttonHeight + 9);
      GameScreen.drawIcon();
      TabStrip.paintTab("menu");
      if(menuType == 0) {
         ListManager.drawList("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
         short listX = listRect[0];
         short listY = listRect[1];
         // An empty tab shows key 5's text inside an empty frame instead of rows.
         if(itemCount0 <= 0) {
            TipPanel.drawWindow(5, listX, listY, listRect[2], listRect[3]);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
         } else {
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
            short scrollOffset = ListManager.getList("menutab")[4];

            for(int row = 0; row < itemCount0; ++row) {
               int offset;
               if((offset = ListManager.getItemOffset("menutab", row)) + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listRect[3]) {
                  boolean selected = focus == 0 && selectedIndex == row;
                  TipPanel.drawWindow(5, listX, listY + offset - scrollOffset, listRect[2] - 10, rowHeight);
                  // Each pair-table row is {group type, group key}; type 2 with more than one
                  // value is a grouped entry, which openTab0Item opens as a catalog.
                  short groupType = GameData2.getPairTable()[row][0];
                  short groupKey = GameData2.getPairTable()[row][1];
                  if(groupType == 2 && GameData2.getPairValues(groupType, groupKey).length > 1) {
                     // grouped alerts show a summary line instead of item details
                     int textY = listY + offset - scrollOffset;
                     // The text area is clamped to the visible list: a row starting 20 pixels
                     // above listY is moved down to listY, and a row reaching past the bottom has
                     // its height cut to what remains.
                     int textHeight = rowHeight;
                     if(textY < listY) {
                        textY = listY;
                     }

                     if(textY + textHeight > listY + listRect[3]) {
                        textHeight = (listY + listRect[3]) - textY;
                     }

                     UiDraw.setColor(8321219);
                     UiDraw.getWrappedTextBottom(GameData2.getName(groupType, groupKey), listX + 5, listY + offset - scrollOffset, listX + 5, textY, listRect[2] - 16, textHeight);
                     TipPanel.drawOutlinedText(LocaleStrings.localize(6, "di_\u70b9\u51fb\u67e5\u770b", null), listX + listRect[2] - 15 - UiDraw.stringWidth(LocaleStrings.localize(6, "di_\u70b9\u51fb\u67e5\u770b", null)), listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
                  } else {
                     String title = "";
                     String owner = "";
                     String target = "";
                     String timeText = "";
                     String actionText = "";
                     String statusText = "";
                     // Single entries use the first value of the pair as the index into the type's
                     // tables.
                     short itemId = GameData2.getPairValues(groupType, groupKey)[0];
                     if(groupType == 1) {
                        int kind;
                        title = GameData2.getTextKey(kind = GameData2.getKind(itemId));
                        int status = GameData2.getCityStatus(itemId);
                        statusText = new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(GameData2.getStatusLabel(status)).toString();
                        if(status == 1) {
                           if(kind == 2) {
                              actionText = "";
                              statusText = LocaleStrings.localize(7, "di_状态驻防", null);
                           } else if(kind == 0) {
                              actionText = "";
                              statusText = LocaleStrings.localize(8, "di_状态到达", null);
                           } else if(kind == 7) {
                              actionText = LocaleStrings.localize(13, "di_侦查结果", null);
                              statusText = LocaleStrings.localize(9, "di_侦查结束", null);
                           } else {
                              actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
                           }
                        } else if(status == 3) {
                           timeText = "";
                        } else {
                           timeText = new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append(":").append(TipPanel.formatTime((long)((int)GameData2.getRemaining(itemId) / 1000))).toString();
                        }

                        if(kind != 7) {
                           owner = RecordStore2.getName(0, RecordStore2.indexOf(0, GameData2.getSubIds(itemId)[0]));
                        }

                        target = GameData2.getLabel(itemId);
                     } else if(groupType == 2) {
                        title = GameData2.getCityKindName(itemId);
                        owner = GameData2.getCityName(itemId);
                        target = GameData2.getCityLabel(itemId);
                        long remaining;
                        if((remaining = GameData2.getCityRemaining(itemId)) <= 0L) {
                           actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
                        } else {
                           timeText = new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append(":").append(TipPanel.formatTime((long)(int)(remaining / 1000L))).toString();
                        }
                     } else if(groupType == 3) {
                        title = LocaleStrings.localize(2196, "di_驻守", null);
                        owner = RecordStore2.getName(0, RecordStore2.indexOf(0, GameData2.getItemSubIds(itemId)[0]));
                        target = GameData2.getItemName(itemId);
                        long elapsed = GameStateMachine.getElapsed() - GameData2.getItemTime(itemId);
                        timeText = new StringBuffer().append(LocaleStrings.localize(12, "di_持续时间", null)).append(TipPanel.formatTime(elapsed / 1000L)).toString();
                        if(GameData2.getItemState(itemId) == 1) {
                           statusText = LocaleStrings.localize(11, "di_状态战斗", null);
                           actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
                           timeText = "";
                        }
                     }

                     String line;
                     TipPanel.drawOutlinedText(line = new StringBuffer().append("【").append(title).append("】").append(owner).append(title).append(target).toString(), listX, listY + offset - scrollOffset, 8321219, 0, 0);
                     TipPanel.drawOutlinedText(statusText, listX + 5, listY + offset - scrollOffset + lineHeight, 3328089, 0, 0);
                     TipPanel.drawOutlinedText(actionText, listX + listRect[2] - 15 - UiDraw.stringWidth(actionText), listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
                     TipPanel.drawOutlinedText(timeText, listX + listRect[2] - 15 - UiDraw.stringWidth(timeText), listY + offset - scrollOffset + 2 * lineHeight, 8321219, 0, 0);
                  }

                  if(selected) {
                     TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollOffset, listRect[2] - 6, rowHeight + 6);
                  }
               }
            }

            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
      } else if(menuType == 1) {
         drawList1();
      } else if(menuType == 2) {
         drawList2();
      } else if(menuType == 3) {
         drawList3();
      }

      TipPanel.drawOutlinedText(LocaleStrings.localize(4, "di_军情动态", null), menuRect[0] + 5, panelRect[1] + (menuRect[1] - panelRect[1] - lineHeight) / 2, 8321219, 0, 0);
      TipPanel.drawIconPanel(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2574, focus == 1);
      TipPanel.drawIconPanel(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, focus == 2);
   }

   /**
    * Rebuilds the tab-0 list. The row count comes from the pair table (0 when it is null), and the
    * row height is max(3 * lineHeight, 60), so lineHeight 16 gives 60 and 24 gives 72.
    */
   private static void initTabs() {
      if(GameData2.getPairTable() == null) {
         itemCount0 = 0;
      } else {
         itemCount0 = (byte)GameData2.getPairTable().length;
      }

      if((rowHeight = (short)(3 * lineHeight)) < 60) {
         rowHeight = 60;
      }

      ListManager.removeList("menutab");
      // Rows are added only when addList returns 0, one setItemSize call per row.
      if(ListManager.addList("menutab", listRect) == 0) {
         for(int index = 0; index < itemCount0; ++index) {
            ListManager.setItemSize("menutab", rowHeight);
         }
      }
   }

   /**
    * Opens the highlighted pair-table row. A grouped type-2 row opens the catalog; otherwise its
    * first value becomes currentIndex, and the type, status and kind choose actionType for the
    * popup.
    */
   private static void openTab0Item() {
      short groupType = GameData2.getPairTable()[selectedIndex][0];
      short groupKey = GameData2.getPairTable()[selectedIndex][1];
      if(groupType == 2 && GameData2.getPairValues(groupType, groupKey).length > 1) {
         openCatalog(groupType, groupKey);
      } else {
         currentIndex = GameData2.getPairValues(groupType, groupKey)[0];
         if(groupType == 1) {
            targetId = GameData2.getIds()[currentIndex];
            int status = GameData2.getCityStatus(currentIndex);
            int kind = GameData2.getKind(currentIndex);
            // For type 1, status 1 with kind 7 gives actionType 5, kinds 2 and 0 give 2, and other
            // kinds give 4; status 3 opens the army detail instead of a popup, and any other
            // status gives 0.
            if(status == 1) {
               if(kind != 2 && kind != 0) {
                  if(kind == 7) {
                     actionType = 5;
                  } else {
                     actionType = 4;
                  }
               } else {
                  actionType = 2;
               }
            } else {
               if(status == 3) {
                  GameScreen.skipFrame = true;
                  openArmySelect();
                  return;
               }

               actionType = 0;
            }
         } else if(groupType == 2) {
            targetId = GameData2.getCityId(currentIndex);
            // Type 2 gives 8 when no time is left and 1 otherwise; type 3 gives 6 for item state 1
            // and 2 otherwise; any other type gives type - 1.
            if(GameData2.getCityRemaining(currentIndex) <= 0L) {
               actionType = 8;
            } else {
               actionType = 1;
            }
         } else if(groupType == 3) {
            targetId = GameData2.getItemId(currentIndex);
            if(GameData2.getItemState(currentIndex) == 1) {
               actionType = 6;
            } else {
               actionType = 2;
            }
         } else {
            actionType = (byte)(groupType - 1);
         }

         // The popup returns to the tab list when done.
         mode = 5;
         nextMode = 0;
         showActionPopup();
      }
   }

   /**
    * Tab 1 has one row per group of type 1 and sizes its rows with a local max(3 * lineHeight,
    * 60), leaving rowHeight as the last init set it.
    */
   private static void initList1() {
      if(GameData2.getGroups(1) == null) {
         itemCount1 = 0;
      } else {
         itemCount1 = (short)GameData2.getGroups(1).length;
      }

      int height;
      if((height = 3 * lineHeight) < 60) {
         height = 60;
      }

      ListManager.removeList("menutab");
      if(ListManager.addList("menutab", listRect) == 0) {
         for(int index = 0; index < itemCount1; ++index) {
            ListManager.setItemSize("menutab", height);
         }
      }
   }

   /**
    * Tab-1 rows are entry indices directly, so selectedIndex becomes currentIndex; actionType
    * follows the same status and kind rules as openTab0Item.
    */
   private static void openTab1Item() {
      currentIndex = (short)selectedIndex;
      targetId = GameData2.getIds()[currentIndex];
      int status = GameData2.getCityStatus(currentIndex);
      int kind = GameData2.getKind(currentIndex);
      if(status == 1) {
         if(kind != 2 && kind != 0) {
            if(kind == 7) {
               actionType = 5;
            } else {
               actionType = 4;
            }
         } else {
            actionType = 2;
         }
      } else {
         if(status == 3) {
            GameScreen.skipFrame = true;
            openArmySelect();
            return;
         }

         actionType = 0;
      }

      mode = 5;
      nextMode = 0;
      showActionPopup();
   }

   /**
    * Draws tab 1 from the entry tables by row index; the status line sits 3 pixels higher than in
    * the other tabs.
    */
   private static void drawList1() {
      ListManager.drawList("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
      short listX = listRect[0];
      short listY = listRect[1];
      if(itemCount1 <= 0) {
         TipPanel.drawWindow(5, listX, listY, listRect[2], listRect[3]);
         TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
         return;
      }

      int[] clip = UiDraw.getClip();
      UiDraw.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
      short scrollOffset = ListManager.getList("menutab")[4];

      for(int row = 0; row < itemCount1; ++row) {
         int offset;
         if((offset = ListManager.getItemOffset("menutab", row)) + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listRect[3]) {
            boolean selected = focus == 0 && selectedIndex == row;
            TipPanel.drawWindow(5, listX, listY + offset - scrollOffset, listRect[2] - 10, rowHeight);
            String owner = "";
            String timeText = "";
            String actionText = "";
            int kind = GameData2.getKind(row);
            String title = GameData2.getTextKey(GameData2.getKind(row));
            int status = GameData2.getCityStatus(row);
            String statusText = new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").append(GameData2.getStatusLabel(status)).toString();
            if(status == 1) {
               if(kind == 2) {
                  actionText = "";
                  statusText = LocaleStrings.localize(7, "di_状态驻防", null);
               } else if(kind == 0) {
                  actionText = "";
                  statusText = LocaleStrings.localize(8, "di_状态到达", null);
               } else if(kind == 7) {
                  actionText = LocaleStrings.localize(13, "di_侦查结果", null);
                  statusText = LocaleStrings.localize(9, "di_侦查结束", null);
               } else {
                  actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
               }
            } else if(status == 3) {
               timeText = "";
            } else {
               timeText = new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append(":").append(TipPanel.formatTime((long)((int)GameData2.getRemaining(row) / 1000))).toString();
            }

            if(kind != 7) {
               owner = RecordStore2.getName(0, RecordStore2.indexOf(0, GameData2.getSubIds(row)[0]));
            }

            String target = GameData2.getLabel(row);
            String line;
            TipPanel.drawOutlinedText(line = new StringBuffer().append("【").append(title).append("】").append(owner).append(title).append(target).toString(), listX, listY + offset - scrollOffset, 8321219, 0, 0);
            TipPanel.drawOutlinedText(statusText, listX + 5, listY + offset - scrollOffset - 3 + lineHeight, 3328089, 0, 0);
            TipPanel.drawOutlinedText(actionText, listX + listRect[2] - 15 - UiDraw.stringWidth(actionText), listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
            TipPanel.drawOutlinedText(timeText, listX + listRect[2] - 15 - UiDraw.stringWidth(timeText), listY + offset - scrollOffset + 2 * lineHeight, 8321219, 0, 0);
            if(selected) {
               TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollOffset, listRect[2] - 6, rowHeight + 6);
            }
         }
      }

      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Tab 2 has one row per group of type 2, with the shared rowHeight clamp.
    */
   private static void initList2() {
      if(GameData2.getGroups(2) == null) {
         itemCount2 = 0;
      } else {
         itemCount2 = (short)GameData2.getGroups(2).length;
      }

      if((rowHeight = (short)(3 * lineHeight)) < 60) {
         rowHeight = 60;
      }

      ListManager.removeList("menutab");
      if(ListManager.addList("menutab", listRect) == 0) {
         for(int index = 0; index < itemCount2; ++index) {
            ListManager.setItemSize("menutab", rowHeight);
         }
      }
   }

   /**
    * A group of one opens the popup for its only city entry; larger groups open the catalog with
    * the row index as the group key.
    */
   private static void openTab2Item() {
      if(GameData2.getGroups(2)[selectedIndex].length == 1) {
         targetId = GameData2.getCityId(currentIndex = GameData2.getGroups(2)[selectedIndex][0]);
         if(GameData2.getCityRemaining(currentIndex) <= 0L) {
            actionType = 8;
         } else {
            actionType = 1;
         }

         showActionPopup();
         mode = 5;
         nextMode = 0;
      } else {
         openCatalog(2, selectedIndex);
      }

   }

   /**
    * Single-entry groups show the city details with the remaining time or, once no time is left,
    * the action text in its place; larger groups show a wrapped group name and a hint.
    */
   private static void drawList2() {
      ListManager.drawList("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
      short listX = listRect[0];
      short listY = listRect[1];
      if(itemCount2 <= 0) {
         TipPanel.drawWindow(5, listX, listY, listRect[2], listRect[3]);
         TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
         return;
      }

      int[] clip = UiDraw.getClip();
      UiDraw.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
      short scrollOffset = ListManager.getList("menutab")[4];

      for(int row = 0; row < itemCount2; ++row) {
         int offset;
         if((offset = ListManager.getItemOffset("menutab", row)) + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listRect[3]) {
            boolean selected = focus == 0 && selectedIndex == row;
            TipPanel.drawWindow(5, listX, listY + offset - scrollOffset, listRect[2] - 10, rowHeight);
            if(GameData2.getGroups(2)[row].length == 1) {
               short itemId;
               String title = GameData2.getCityKindName(itemId = GameData2.getGroups(2)[row][0]);
               String owner = GameData2.getCityName(itemId);
               String target = GameData2.getCityLabel(itemId);
               long remaining = GameData2.getCityRemaining(itemId);
               String timeText = new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append("").append(TipPanel.formatTime((long)(int)(remaining / 1000L))).toString();
               String line;
               TipPanel.drawOutlinedText(line = new StringBuffer().append("【").append(title).append("】").append(owner).append(title).append(target).toString(), listX, listY + offset - scrollOffset, 8321219, 0, 0);
               if(remaining <= 0L) {
                  TipPanel.drawOutlinedText(LocaleStrings.localize(10, "di_指挥战斗", null), listX + listRect[2] - UiDraw.stringWidth(LocaleStrings.localize(10, "di_指挥战斗", null)) - 15, listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
               } else {
                  TipPanel.drawOutlinedText(timeText, listX + listRect[2] - UiDraw.stringWidth(timeText) - 15, listY + offset - scrollOffset + 2 * lineHeight, 8321219, 0, 0);
               }
            } else {
               // grouped alerts show a summary line instead of item details
               int textY = listY + offset - scrollOffset;
               int textHeight = rowHeight;
               if(textY < listY) {
                  textY = listY;
               }

               if(textY + textHeight > listY + listRect[3]) {
                  textHeight = (listY + listRect[3]) - textY;
               }

               UiDraw.setColor(8321219);
               UiDraw.getWrappedTextBottom(GameData2.getName(2, row), listX + 5, listY + offset - scrollOffset, listX + 5, textY, listRect[2] - 16, textHeight);
               String hint;
               TipPanel.drawOutlinedText(hint = LocaleStrings.localize(6, "di_\u70b9\u51fb\u67e5\u770b", null), listX + listRect[2] - 15 - UiDraw.stringWidth(hint), listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
            }

            if(selected) {
               TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollOffset, listRect[2] - 6, rowHeight + 6);
            }
         }
      }

      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Tab 3 has one row per group of type 3, with the shared rowHeight clamp.
    */
   private static void initList3() {
      if(GameData2.getGroups(3) == null) {
         itemCount3 = 0;
      } else {
         itemCount3 = (short)GameData2.getGroups(3).length;
      }

      if((rowHeight = (short)(3 * lineHeight)) < 60) {
         rowHeight = 60;
      }

      ListManager.removeList("menutab");
      if(ListManager.addList("menutab", listRect) == 0) {
         for(int index = 0; index < itemCount3; ++index) {
            ListManager.setItemSize("menutab", rowHeight);
         }
      }
   }

   /**
    * Tab-3 rows are item indices; item state 1 picks popup type 6 and anything else type 2.
    */
   private static void openTab3Item() {
      targetId = GameData2.getItemId(selectedIndex);
      if(GameData2.getItemState(currentIndex = (short)selectedIndex) == 1) {
         actionType = 6;
      } else {
         actionType = 2;
      }

      showActionPopup();
      mode = 5;
      nextMode = 0;
   }

   /**
    * Draws tab 3 from the item tables by row index, showing the duration since each item started.
    */
   private static void drawList3() {
      ListManager.drawList("menutab", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
      short listX = listRect[0];
      short listY = listRect[1];
      if(itemCount3 <= 0) {
         TipPanel.drawWindow(5, listX, listY, listRect[2], listRect[3]);
         TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), listX + 5, listY + 10, 8321219, 0, 0);
         return;
      }

      int[] clip = UiDraw.getClip();
      UiDraw.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
      short scrollOffset = ListManager.getList("menutab")[4];

      for(int row = 0; row < itemCount3; ++row) {
         int offset;
         if((offset = ListManager.getItemOffset("menutab", row)) + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listRect[3]) {
            boolean selected = focus == 0 && selectedIndex == row;
            TipPanel.drawWindow(5, listX, listY + offset - scrollOffset, listRect[2] - 10, rowHeight);
            String title = LocaleStrings.localize(2196, "di_驻守", null);
            String owner = RecordStore2.getName(0, RecordStore2.indexOf(0, GameData2.getItemSubIds(row)[0]));
            String target = GameData2.getItemName(row);
            long elapsed = GameStateMachine.getElapsed() - GameData2.getItemTime(row);
            String timeText = new StringBuffer().append(LocaleStrings.localize(12, "di_持续时间", null)).append(TipPanel.formatTime(elapsed / 1000L)).toString();
            String statusText = "";
            String actionText = "";
            // Item state 1 replaces the duration with status and action texts.
            if(GameData2.getItemState(row) == 1) {
               statusText = LocaleStrings.localize(11, "di_状态战斗", null);
               actionText = LocaleStrings.localize(10, "di_指挥战斗", null);
               timeText = "";
            }

            String line;
            TipPanel.drawOutlinedText(line = new StringBuffer().append("【").append(title).append("】").append(owner).append(title).append(target).toString(), listX, listY + offset - scrollOffset, 8321219, 0, 0);
            TipPanel.drawOutlinedText(statusText, listX + 5, listY + offset - scrollOffset + lineHeight, 3328089, 0, 0);
            TipPanel.drawOutlinedText(actionText, listX + listRect[2] - 15 - UiDraw.stringWidth(actionText), listY + offset - scrollOffset + 2 * lineHeight, 16711680, 0, 0);
            TipPanel.drawOutlinedText(timeText, listX + listRect[2] - 15 - UiDraw.stringWidth(timeText), listY + offset - scrollOffset + 2 * lineHeight, 8321219, 0, 0);
            if(selected) {
               TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollOffset, listRect[2] - 6, rowHeight + 6);
            }
         }
      }

      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Registers all twelve popup commands each time, adds into a centred menu only those that match
    * actionType, and always ends with actionpop_return.
    */
   private static void showActionPopup() {
      // Width is 80 + 2 * scale with room for three rows: scale 5 and a 20-pixel frame give 90 by
      // 75.
      int width = 80 + 2 * scale;
      int frameHeight = TipPanel.getFrameHeight(7);
      int height = 3 * (frameHeight + 5);
      MenuManager.removeMenu("actionpop", true);
      CommandQueue.addPositionedCommand("actionpop_return", 7, 2938, 2938, "", width);
      CommandQueue.addPositionedCommand("actionpop_speedup", 7, 2945, 2945, "", width);
      CommandQueue.addPositionedCommand("actionpop_expcheck", 7, 2933, 2933, "", width);
      CommandQueue.addPositionedCommand("actionpop_attack", 7, 2954, 2954, "", width);
      CommandQueue.addPositionedCommand("actionpop_warncheck", 7, 2933, 2933, "", width);
      CommandQueue.addPositionedCommand("actionpop_callback", 7, 2953, 2953, "", width);
      CommandQueue.addPositionedCommand("actionpop_garcheck", 7, 2933, 2933, "", width);
      CommandQueue.addPositionedCommand("actionpop_detectcheck", 7, 2933, 2933, "", width);
      CommandQueue.addPositionedCommand("actionpop_infoBattle", 7, 3292, 3292, "", width);
      CommandQueue.addPositionedCommand("actionpop_back", 7, 2961, 2961, "", width);
      CommandQueue.addPositionedCommand("actionpop_send", 7, 3230, 3230, "", width);
      CommandQueue.addPositionedCommand("actionpop_sendall", 7, 3230, 3230, "", width);
      MenuManager.addMenu("actionpop", (screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
      // Type 0 offers speedup and expcheck; 1 attack and warncheck; 2 sendall or callback (by item
      // type 0) plus garcheck; 3 send or back; 7 back; 4 and 8 infoBattle; 5 detectcheck; 6
      // infoBattle, callback and garcheck. Other values get only return.
      if(actionType == 0) {
         MenuManager.addItem("actionpop", "actionpop_speedup");
         MenuManager.addItem("actionpop", "actionpop_expcheck");
      } else if(actionType == 1) {
         MenuManager.addItem("actionpop", "actionpop_attack");
         MenuManager.addItem("actionpop", "actionpop_warncheck");
      } else if(actionType == 2) {
         if(GameData2.getItemType(currentIndex) == 0) {
            MenuManager.addItem("actionpop", "actionpop_sendall");
         } else {
            MenuManager.addItem("actionpop", "actionpop_callback");
         }

         MenuManager.addItem("actionpop", "actionpop_garcheck");
      } else if(actionType == 3) {
         if(GameData2.getItemType(currentIndex) == 0) {
            MenuManager.addItem("actionpop", "actionpop_send");
         } else {
            MenuManager.addItem("actionpop", "actionpop_back");
         }
      } else if(actionType == 7) {
         MenuManager.addItem("actionpop", "actionpop_back");
      } else if(actionType != 4 && actionType != 8) {
         if(actionType == 5) {
            MenuManager.addItem("actionpop", "actionpop_detectcheck");
         } else if(actionType == 6) {
            MenuManager.addItem("actionpop", "actionpop_infoBattle");
            MenuManager.addItem("actionpop", "actionpop_callback");
            MenuManager.addItem("actionpop", "actionpop_garcheck");
            // Type 6 has four items including return, so the span is enlarged by one more row
            // height.
            MenuManager.setAvailableSpan("actionpop", 3, height + frameHeight + 5);
         }
      } else {
         MenuManager.addItem("actionpop", "actionpop_infoBattle");
      }

      MenuManager.addItem("actionpop", "actionpop_return");
   }

   /**
    * Runs one frame of the popup. It returns 0 when the popup is finished (entry gone, an action
    * done, or return) and -1 while it stays open or after a handler switches to another screen.
    */
   private static int handleActionPopup() {
      // first make sure the entry the popup was opened for still exists
      int stillValid;
      // Types 0, 4 and 5 check the entry ids, 1 and 8 the city ids, and 2 and 6 the item ids;
      // types 3 and 7 are not checked. For types 0, 4 and 5 an index past the end of getIds counts
      // as gone.
      if(actionType == 4 || actionType == 5 || actionType == 0) {
         if(GameData2.getIds().length <= currentIndex) {
            stillValid = 0;
         } else if(targetId != GameData2.getIds()[currentIndex]) {
            stillValid = 0;
         } else {
            stillValid = 1;
         }
      } else if(actionType != 1 && actionType != 8) {
         if((actionType == 2 || actionType == 6) && GameData2.getItemId(currentIndex) != targetId) {
            stillValid = 0;
         } else {
            stillValid = 1;
         }
      } else if(GameData2.getCityId(currentIndex) != targetId) {
         stillValid = 0;
      } else {
         stillValid = 1;
      }

      if(stillValid == 0) {
         TipPanel.showSureDialog(new StringBuffer().append(LocaleStrings.localize(14, "di_提示军情消失", null)).append("!").toString());
         MenuManager.removeMenu("actionpop", true);
         return 0;
      }

      String selection = MenuManager.pollSelection("actionpop", 3);
      MenuManager.getSelected("actionpop");
      // Only activation, a trailing 2, does anything; the command key is the selection with that
      // digit removed.
      if(selection.endsWith("2")) {
         String command;
         if((command = selection.substring(0, selection.length() - 1)).equals("actionpop_speedup")) {
            // Speedup switches to mode 2, sub-state 4, and loads FiefScreen; kinds 8, 9 and 10 are
            // refused with a message.
            mode = 2;
            armySubState = 4;
            ArmyPanel.currentArmy = GameData2.getIds()[currentIndex];
            int kind;
            if((kind = GameData2.getKind(currentIndex)) == 8 || kind == 9 || kind == 10) {
               TipPanel.showSureDialog(LocaleStrings.localize(15, "di_提示不能加速", null));
               return 0;
            }

            // Kinds 0 to 3 and 6, and kind 4 with no groups, need more than 1200000 ms left, so
            // exactly 1200000 is refused. Those kinds load list 12 and all others list 13.
            if(kind == 3 || kind == 2 || kind == 1 || kind == 0 || kind == 4 && GameData2.getGroupCount(currentIndex) == 0 || kind == 6) {
               if(GameData2.getRemaining(currentIndex) <= 1200000L) {
                  TipPanel.showSureDialog(LocaleStrings.localize(16, "di_提示不能加速1", null));
                  return 0;
               }

               FiefScreen.loadItems(12, 5412);
            } else {
               FiefScreen.loadItems(13, 5412);
            }
         } else if(command.equals("actionpop_expcheck")) {
            GameScreen.skipFrame = true;
            openArmySelect();
         } else {
            if(command.equals("actionpop_infoBattle") || command.equals("actionpop_infoBattle")) {
               // Starts the battle view for targetId and closes the popup.
               sendArmyOrder(targetId, 0);
               return 0;
            }

            if(command.equals("actionpop_detectcheck")) {
               // Leaving for the mail screen clears this screen's managers first.
               clearUi();
               MailScreen.open();
               GameStateMachine.setState(24);
               return 0;
            }

            if(command.equals("actionpop_attack")) {
               mode = 3;
               warState = 1;
               ArmyPanel.open(null, 4, GameData2.getCityId(currentIndex), GameData2.getCityName(currentIndex));
            } else if(command.equals("actionpop_warncheck")) {
               GameScreen.skipFrame = true;
               mode = 3;
               warState = 0;
               // Lays out two stacked buttons under the enemy details: with a panel ending at 300
               // and buttonHeight 20, the upper starts at 300 - 10 - 40 = 250 and the lower at
               // 275.
               popupWidth = TipPanel.panelWidth - 10;
               popupHeight = TipPanel.footerY - 20 - 2 * buttonHeight;
               int width = 50 + 2 * scale;
               int y = TipPanel.panelY + TipPanel.panelHeight - 10 - 2 * buttonHeight;
               int x = (screenWidth - width) / 2;
               warRect1 = new short[]{(short)x, (short)y, (short)width, (short)buttonHeight};
               warRect2 = new short[]{(short)x, (short)(y + 5 + buttonHeight), (short)width, (short)buttonHeight};
            } else if(command.equals("actionpop_callback")) {
               // Recalling all enters the garrison card (mode 4) and shows its confirmation at
               // once.
               startArmyState();
               TipPanel.showDialog(LocaleStrings.localize(17, "di_提示召回全军", null), 0);
               armyState = 3;
            } else if(command.equals("actionpop_garcheck")) {
               GameScreen.skipFrame = true;
               startArmyState();
            } else if(command.equals("actionpop_send")) {
               // Sending requires item type 0. send stays in mode 4 because only the card's popup
               // (type 3) offers it, and it sends the single selected army.
               if(GameData2.getItemType(currentIndex) != 0) {
                  TipPanel.showSureDialog(new StringBuffer().append(LocaleStrings.localize(18, "di_提示不能派遣", null)).append("!").toString());
                  return 0;
               }

               sendMode = 1;
               armyState = 4;
               FiefScreen.setupList(0, 0);
            } else if(command.equals("actionpop_sendall")) {
               if(GameData2.getItemType(currentIndex) != 0) {
                  TipPanel.showSureDialog(LocaleStrings.localize(18, "di_提示不能派遣", null));
                  return 0;
               }

               // Sending all first builds the garrison card state, so finishing FiefScreen has a
               // card and army list to work with.
               startArmyState();
               sendMode = 0;
               armyState = 4;
               FiefScreen.setupList(0, 0);
            } else {
               if(command.equals("actionpop_back")) {
                  // Recalls only the army chosen in the list, with callMode 2.
                  ArmyPanel.callMode = 2;
                  ArmyPanel.recall(0, new long[]{armyId});
                  TipPanel.showInfoDialog(LocaleStrings.localize(19, "di_单兵召回", null));
                  return 0;
               }

               if(command.equals("actionpop_return")) {
                  MenuManager.removeMenu("actionpop", true);
                  return 0;
               }
            }
         }
      }

      // Any other selection, including none, keeps the popup open.
      return -1;
   }

   /**
    * Draws the popup: a frame 10 pixels larger on each side than the menu bounds, then the menu
    * itself, focused.
    */
   private static void closeActionPopup() {
      TipPanel.drawWindow(4, MenuManager.getBounds("actionpop")[0] - 10, MenuManager.getBounds("actionpop")[1] - 10, MenuManager.getBounds("actionpop")[2] + 20, MenuManager.getBounds("actionpop")[3] + 20);
      MenuManager.drawMenu("actionpop", true);
   }

   /**
    * When AppConfig.getResNum() is 3, only a message is shown; otherwise ResourceLoader starts
    * with the battle id and kind. The battle-result flag is cleared in both cases.
    */
   public static void sendArmyOrder(long battleId, int battleKind) {
      if(AppConfig.getResNum() == 3) {
         TipPanel.showSureDialog(LocaleStrings.localize(20, "di_提示版本过低", null));
      } else {
         ResourceLoader.setBattle(battleId, battleKind);
         ResourceLoader.start(1);
         WindowRegistry.clearInput();
      }

      BattleResultPanel.setFlag(false);
   }

   /**
    * Switches to mode 6 for the entries in GameData2.getPairValues(type, key), recomputing the
    * layout and rebuilding the catalog's buttons and list; focus starts on the list.
    */
   private static void openCatalog(int type, int key) {
      mode = 6;
      panelType = (byte)type;
      catalogFlag = 0;
      layoutRects();
      String catalog = "catalog";
      String[] buttons = new String[]{"catalog_reside", "catalog_return"};
      short[] buttonIcons = new short[]{2544, 2547};
      MenuManager.removeMenu(catalog, true);

      for(int index = 0; index < buttons.length; ++index) {
         CommandQueue.addPositionedCommand(buttons[index], 8, buttonIcons[index], buttonIcons[index], "", buttonWidth);
      }

      if(MenuManager.addGroup(catalog) == 0) {
         if(panelType == 2) {
            // Only type-2 catalogs get the left button; return is always placed at the right.
            MenuManager.addItemAt(catalog, buttons[0], menuRect[0] + 2, menuRect[1] + menuRect[3] + 3);
         }

         MenuManager.addItemAt(catalog, buttons[1], menuRect[0] + menuRect[2] - buttonWidth - 2, menuRect[1] + menuRect[3] + 3);
      }

      ListManager.removeList(catalog);
      itemIds = GameData2.getPairValues(type, key);
      if((rowHeight = (short)(3 * lineHeight)) < 60) {
         rowHeight = 60;
      }

      // A null value array leaves the list without rows.
      if(ListManager.addList(catalog, listRect) == 0 && itemIds != null) {
         for(int index = 0; index < itemIds.length; ++index) {
            ListManager.setItemSize(catalog, rowHeight);
         }
      }
   }

   /**
    * Switches to mode 2 for the entry at currentIndex and builds its army list and button bar;
    * focus starts on the buttons.
    */
   private static void openArmySelect() {
      mode = 2;
      armySubState = 0;
      popupWidth = TipPanel.panelWidth - 10;
      popupHeight = 5 * lineHeight + 6;
      armyIds = GameData2.getSubIds(currentIndex);
      int titleHeight = GameScreen2.getTileY(2526, 0);
      // The list fills what remains under two title images, the info box and the buttons: footerY
      // 260, title 20, buttonHeight 20 and lineHeight 16 (info box 86) leave 260 - 40 - 20 - 20 -
      // 86 = 94.
      int listHeight = TipPanel.footerY - titleHeight * 2 - buttonHeight - 20 - popupHeight;
      short[] listBounds = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + titleHeight * 2 + popupHeight + 10), (short)(popupWidth - 5), (short)listHeight};
      int itemHeight;
      if((itemHeight = 2 * lineHeight) < 55) {
         itemHeight = 55;
      }

      ListManager.removeList("army");
      if(ListManager.addList("army", listBounds) == 0) {
         for(int index = 0; index < armyIds.length; ++index) {
            ListManager.setItemSize("army", itemHeight);
         }
      }

      int buttonX = TipPanel.panelX + 5;
      int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
      String army = "army";
      String[] buttons = new String[]{"detectcancel", "armycallback", "armyadjust", "armyreturn"};
      MenuManager.removeMenu(army, true);
      MenuManager.addGroup(army);
      CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonWidth);
      // Kind 7 entries get only the cancel button, while others get callback on the left and
      // adjust centred. Return is added last at the right, which the key-262144 jump in update
      // depends on.
      if(GameData2.getKind(currentIndex) == 7) {
         CommandQueue.addPositionedCommand(buttons[0], 8, 2569, 2569, "", buttonWidth);
         MenuManager.addItemAt(army, buttons[0], buttonX, buttonY);
      } else {
         CommandQueue.addPositionedCommand(buttons[1], 8, 2622, 2622, "", wideButtonWidth);
         CommandQueue.addPositionedCommand(buttons[2], 8, 2636, 2636, "", wideButtonWidth);
         MenuManager.addItemAt(army, buttons[1], buttonX, buttonY);
         MenuManager.addItemAt(army, buttons[2], (screenWidth - wideButtonWidth) / 2, buttonY);
      }

      MenuManager.addItemAt(army, buttons[3], buttonX + popupWidth - buttonWidth, buttonY);
      armyFlag = 1;
   }

   /**
    * Draws the entry's five label/value lines, then its army list with each general's icon, name,
    * level and troops, then the button bar.
    */
   private static void drawArmyDetail() {
      GameScreen.showMessageId((short)2804);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.contentY + 5;
      int titleHeight = GameScreen2.getTileY(2526, 0);
      GameScreen2.drawImage(2526, x, y, 0);
      int infoY = y + titleHeight;
      TipPanel.drawWindow(5, x, infoY, popupWidth, popupHeight);
      String[] labels = new String[]{LocaleStrings.localize(26, "di_军队目的", null), new StringBuffer().append(LocaleStrings.localize(1978, "di_标题状态", null)).append(":").toString(), LocaleStrings.localize(27, "di_军队目标", null), LocaleStrings.localize(28, "di_军队剩余", null), LocaleStrings.localize(29, "di_军队到达", null)};
      int unusedRow = 0;
      int arrived;
      // An entry with no time left is shown as arrived: fixed texts replace the marching status
      // and the arrival time.
      if(GameData2.getRemaining(currentIndex) > 0L) {
         arrived = 0;
      } else {
         arrived = 1;
      }

      String[] values = new String[]{GameData2.getTextKey(GameData2.getKind(currentIndex)), arrived == 0?LocaleStrings.localize(634, "di_行军", null):"战斗中", GameData2.getLabel(currentIndex), TipPanel.formatTime(GameData2.getRemaining(currentIndex) / 1000L), arrived == 0?TipPanel.formatDateTime(GameData2.getExtraValue(currentIndex)):"已到达"};

      for(int line = 0; line < labels.length; ++line) {
         UiDraw.drawText(labels[line], x + 5, infoY + 3 + line * lineHeight, 0, 13421772);
         UiDraw.drawText(values[line], x + 5 + UiDraw.stringWidth(labels[line]), infoY + 3 + line * lineHeight, 0, 13421772);
      }

      int headerY = infoY + (popupHeight + 5);
      GameScreen2.drawImage(2501, x, headerY, 0);
      int listY = headerY + titleHeight;
      short listHeight = ListManager.getList("army")[3];
      if(ListManager.getItemCount("army") == 0) {
         TipPanel.drawWindow(5, x, listY, popupWidth, listHeight);
         TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), x + 5, listY + 10, 8321219, 0, 0);
      } else {
         short scrollOffset = ListManager.getList("army")[4];
         // Per-row draw height is element 5 of the list divided by the row count, minus 3: 4 rows
         // and 236 give 56.
         int itemHeight = ListManager.getList("army")[5] / ListManager.getItemCount("army") - 3;
         ListManager.drawList("army", x + popupWidth - 7, listY, listHeight);
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(x, listY - 3, popupWidth, listHeight);

         for(int row = 0; row < ListManager.getItemCount("army"); ++row) {
            int offset;
            if((offset = ListManager.getItemOffset("army", row)) + itemHeight - scrollOffset > 0 && offset - scrollOffset < listHeight) {
               boolean selected = armyFlag == 0 && ListManager.getSelected("army") == row;
               TipPanel.drawWindow(5, x, listY + offset - scrollOffset, popupWidth - 10, itemHeight);
               int general = RecordStore2.indexOf(0, armyIds[row]);
               short icon;
               int iconWidth = GameScreen2.getTileX(icon = RecordStore2.getValue(0, general), 0);
               GameScreen2.drawImage(icon, x + 5, listY + offset + 3 - scrollOffset, 0);
               String troops = LocaleStrings.localize(30, "di_未配兵", null);
               int troopType;
               // The troop text falls back to key 30 when the general has no flag or the flag has
               // no name; otherwise it is the troop name followed by the count.
               if((troopType = KeyValueTable.getFlagByKey(RecordStore2.getStartTime(0, general))) >= 0) {
                  String troopName;
                  if((troopName = DataTable.getName(troopType)) == null) {
                     troops = LocaleStrings.localize(30, "di_未配兵", null);
                  } else {
                     troops = new StringBuffer().append(troopName).append(KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, general))).toString();
                  }
               }

               UiDraw.drawText(RecordStore2.getName(0, general), x + 5 + scale + iconWidth, listY + offset + 3 - scrollOffset, 0, selected?8321219:GameScreen.palette[2]);
               UiDraw.drawText(new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(RecordStore2.getLevel(0, general)).append("").toString()}})).append(")").toString(), x + 5 + 2 * scale + iconWidth + UiDraw.stringWidth(RecordStore2.getName(0, general)), listY + offset + 3 - scrollOffset, 0, selected?16383799:GameScreen.palette[2]);
               UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(31, "di_带兵", null)).append(troops).toString(), x + 5 + scale + iconWidth, listY + UiDraw.getFontHeight() + offset + 3 - scrollOffset, 0, selected?6280918:GameScreen.palette[2]);
               if(selected) {
                  TipPanel.drawWindow(3, x - 2, listY + offset - scrollOffset - 3, popupWidth - 6, itemHeight + 6);
               }
            }
         }

         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      MenuManager.renderMenu("army", armyFlag == 1, false);
   }

   /**
    * Draws the adjustment list with each army's strategy, then the strategy popup in state 2, then
    * the button bar, focused in state 1.
    */
   private static void drawArmyAdjust() {
      GameScreen.showMessageId((short)2807);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.contentY + 5;
      int width = TipPanel.panelWidth - 15;
      if(ListManager.getItemCount(adjustListKey) > 0) {
         short listHeight = ListManager.getList(adjustListKey)[3];
         int unusedRow = 0;
         int itemHeight = ListManager.getList(adjustListKey)[5] / ListManager.getItemCount(adjustListKey) - 3;
         ListManager.drawList(adjustListKey, x + width + 5, y, listHeight);
         TipPanel.drawTextPanel(x, y + listHeight, 10, width, "", false);
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(TipPanel.panelX, TipPanel.contentY + 2, TipPanel.panelWidth, listHeight + 6);
         // baseY already subtracts the scroll offset, so rows are drawn at baseY + offset.
         int baseY = y - ListManager.getList(adjustListKey)[4];

         for(int row = 0; row < ListManager.getItemCount(adjustListKey); ++row) {
            int offset;
            if((offset = ListManager.getItemOffset(adjustListKey, row)) - ListManager.getList(adjustListKey)[4] <= listHeight + 6 && offset - ListManager.getList(adjustListKey)[4] + itemHeight > 0) {
               TipPanel.drawWindow(5, x, baseY + offset, width, itemHeight);
               int general = RecordStore2.indexOf(0, armyIds[row]);
               short icon;
               int iconWidth = GameScreen2.getTileX(icon = RecordStore2.getValue(0, general), 0);
               GameScreen2.drawImage(icon, x + 5, baseY + offset + (itemHeight - GameScreen2.getTileY(icon, 0)) / 2, 0);
               long troopKey = RecordStore2.getStartTime(0, general);
               UiDraw.drawText(new StringBuffer().append(RecordStore2.getName(0, general)).append("(").append(RecordStore2.getLevel(0, general)).append("级)").toString(), x + 5 + iconWidth + scale, baseY + offset, 0, 13421772);
               UiDraw.drawText(new StringBuffer().append(DataTable.getName(KeyValueTable.getFlagByKey(troopKey))).append("：").append(KeyValueTable.getCountByKey(troopKey)).toString(), x + 5 + iconWidth + scale, baseY + offset + 20, 0, 3381657);
               String[] strategies = new String[]{LocaleStrings.localize(37, "di_最优攻击", null), LocaleStrings.localize(38, "di_最强攻击", null), LocaleStrings.localize(39, "di_剿灭攻击", null), LocaleStrings.localize(40, "di_城墙攻击", null)};
               long cityArmyId;
               // The strategy label index comes from getSubType of the entry for that army.
               int strategy = GameData2.getSubType(GameData2.indexOfId(cityArmyId = GameData2.getIds()[currentIndex]), armyIds[row]);
               UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(41, "di_战略", null)).append(strategies[strategy]).toString(), x + 5 + iconWidth + scale, baseY + offset + 36, 0, 16383799);
               // The highlight shows only while the list has focus.
               if(row == adjustIndex && adjustState == 0) {
                  TipPanel.drawWindow(3, x - 2, baseY + offset - 3, width + 4, itemHeight + 6);
               }
            }
         }

         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      // In state 2 the strategy popup is drawn over the list with a header image: 2894 when it
      // applies to the whole entry and 2864 for one army.
      if(adjustState == 2) {
         int headerHeight = GameScreen2.getTileY(2894, 0) + 5;
         int headerWidth = GameScreen2.getTileX(2894, 0);
         TipPanel.drawWindow(4, MenuManager.getBounds(adjustPopKey)[0] - 10, MenuManager.getBounds(adjustPopKey)[1] - 5 - headerHeight, MenuManager.getBounds(adjustPopKey)[2] + 20, MenuManager.getBounds(adjustPopKey)[3] + 10 + headerHeight);
         if(adjustFlag) {
            GameScreen2.drawImage(2894, (screenWidth - headerWidth) / 2, MenuManager.getBounds(adjustPopKey)[1] - headerHeight, 0);
         } else {
            GameScreen2.drawImage(2864, (screenWidth - headerWidth) / 2, MenuManager.getBounds(adjustPopKey)[1] - headerHeight, 0);
         }

         MenuManager.drawMenu(adjustPopKey, true);
      }

      MenuManager.drawMenu(adjustPanelKey, adjustState == 1);
   }

   /**
    * Draws the enemy entry's five label/value lines and the two warncheck buttons, highlighted by
    * warChoice.
    */
   private static void drawEnemyInfo() {
      GameScreen.showMessageId((short)2812);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.contentY + 5;
      TipPanel.drawWindow(5, x, y, popupWidth, popupHeight);
      String[] labels = new String[]{LocaleStrings.localize(43, "di_来犯君主", null), LocaleStrings.localize(26, "di_军队目的", null), LocaleStrings.localize(27, "di_军队目标", null), new StringBuffer().append(LocaleStrings.localize(44, "di_到达时间", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append(":").toString()};
      String arrivalText = "已到达";
      String remainingText = "已到达";
      // Arrival time is the remaining milliseconds added to the current elapsed time; both texts
      // keep their fixed values when nothing remains.
      if(GameData2.getCityRemaining(currentIndex) > 0L) {
         remainingText = TipPanel.formatTime(GameData2.getCityRemaining(currentIndex) / 1000L);
         long arrivalTime;
         arrivalText = TipPanel.formatDateTime(arrivalTime = GameData2.getCityRemaining(currentIndex) + GameStateMachine.getElapsed());
      }

      String[] values = new String[]{GameData2.getCityName(currentIndex), GameData2.getCityKindName(currentIndex), GameData2.getCityLabel(currentIndex), arrivalText, remainingText};

      for(int line = 0; line < labels.length; ++line) {
         UiDraw.drawText(labels[line], x + 5, y + 5 + line * lineHeight, 0, 13421772);
         UiDraw.drawText(values[line], x + 5 + UiDraw.stringWidth(labels[line]), y + 5 + line * lineHeight, 0, 15204202);
      }

      TipPanel.drawIconPanel(warRect1[0], warRect1[1], 8, warRect1[2], 2646, warChoice == 0);
      TipPanel.drawIconPanel(warRect2[0], warRect2[1], 8, warRect2[2], 2547, warChoice == 1);
   }

   /**
    * Enters the garrison card in its base sub-state and rebuilds its list and buttons.
    */
   private static void startArmyState() {
      mode = 4;
      armyState = 0;
      initArmyList();
   }

   /**
    * Loads the garrison's army ids and builds the card list under a three-line info box, plus two
    * bottom-corner buttons; focus starts on the left button.
    */
   private static void initArmyList() {
      armyIdList = GameData2.getItemSubIds(currentIndex);
      popupWidth = TipPanel.panelWidth - 10;
      popupHeight = 3 * lineHeight + 6;
      int titleHeight = GameScreen2.getTileY(2526, 0);
      int listHeight = TipPanel.footerY - titleHeight * 2 - buttonHeight - 20 - popupHeight;
      short[] listBounds = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + titleHeight * 2 + popupHeight + 10), (short)(popupWidth - 5), (short)listHeight};
      int itemHeight;
      if((itemHeight = 2 * lineHeight) < 55) {
         itemHeight = 55;
      }

      ListManager.removeList("army");
      if(ListManager.addList("army", listBounds) == 0) {
         for(int index = 0; index < armyIdList.length; ++index) {
            ListManager.setItemSize("army", itemHeight);
         }
      }

      int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;
      int width = 50 + 2 * scale;
      actionRect1 = new short[]{(short)(TipPanel.panelX + 5), (short)buttonY, (short)width, (short)buttonHeight};
      actionRect2 = new short[]{(short)(TipPanel.panelX + TipPanel.panelWidth - width - 5), (short)buttonY, (short)width, (short)buttonHeight};
      actionChoice = 2;
   }

   /**
    * Draws the garrison info lines, the army list and the two buttons, highlighted by
    * actionChoice.
    */
   private static void drawSelfArmyCard() {
      GameScreen.showMessageId((short)2800);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.contentY + 5;
      int titleHeight = GameScreen2.getTileY(2526, 0);
      GameScreen2.drawImage(2526, x, y, 0);
      int infoY = y + titleHeight;
      TipPanel.drawWindow(5, x, infoY, popupWidth, popupHeight);
      String[] labels = new String[]{LocaleStrings.localize(48, "di_当前状态", null), LocaleStrings.localize(49, "di_驻防地点", null), LocaleStrings.localize(12, "di_持续时间", null)};
      long elapsed;
      // Duration is the elapsed time since the item's start, converted to seconds.
      String durationText = TipPanel.formatTime((elapsed = GameStateMachine.getElapsed() - GameData2.getItemTime(currentIndex)) / 1000L);
      String[] values = new String[]{LocaleStrings.localize(50, "di_驻防中", null), GameData2.getItemName(currentIndex), durationText};

      for(int line = 0; line < labels.length; ++line) {
         UiDraw.drawText(labels[line], x + 5, infoY + 3 + line * lineHeight, 0, 13421772);
         UiDraw.drawText(values[line], x + 5 + UiDraw.stringWidth(labels[line]), infoY + 3 + line * lineHeight, 0, 13421772);
      }

      int headerY = infoY + (popupHeight + 5);
      GameScreen2.drawImage(2501, x, headerY, 0);
      int listY = headerY + titleHeight;
      short listHeight = ListManager.getList("army")[3];
      short scrollOffset = ListManager.getList("army")[4];
      int itemHeight = ListManager.getList("army")[5] / ListManager.getItemCount("army") - 3;
      ListManager.drawList("army", x + popupWidth - 7, listY, listHeight);
      int[] clip = UiDraw.getClip();
      UiDraw.setClip(x, listY - 3, popupWidth, listHeight);

      for(int row = 0; row < ListManager.getItemCount("army"); ++row) {
         int offset;
         if((offset = ListManager.getItemOffset("army", row)) + itemHeight - scrollOffset > 0 && offset - scrollOffset < listHeight) {
            boolean selected = actionChoice == 1 && ListManager.getSelected("army") == row;
            TipPanel.drawWindow(5, x, listY + offset - scrollOffset - 3, popupWidth - 10, itemHeight);
            int general = RecordStore2.indexOf(0, armyIdList[row]);
            short icon;
            int iconWidth = GameScreen2.getTileX(icon = TipPanel.pickFrame(RecordStore2.getValue(0, general), 0), 0);
            GameScreen2.drawImage(icon, x + 5, listY + offset + 3 - scrollOffset, 0);
            UiDraw.drawText(RecordStore2.getName(0, general), x + 5 + scale + iconWidth, listY + offset + 3 - scrollOffset, 0, selected?8321219:GameScreen.palette[2]);
            UiDraw.drawText(new StringBuffer().append("(").append(LocaleStrings.localize(32, "res_将领等级", new String[][]{{"等级", new StringBuffer().append(RecordStore2.getLevel(0, general)).append("").toString()}})).append(")").toString(), x + 5 + 2 * scale + iconWidth + UiDraw.stringWidth(RecordStore2.getName(0, general)), listY + offset + 3 - scrollOffset, 0, selected?16383799:GameScreen.palette[2]);
            UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(31, "di_带兵", null)).append(DataTable.getName(KeyValueTable.getFlagByKey(RecordStore2.getStartTime(0, general)))).append(KeyValueTable.getCountByKey(RecordStore2.getStartTime(0, general))).toString(), x + 5 + scale + iconWidth, listY + UiDraw.getFontHeight() + offset + 3 - scrollOffset, 0, selected?6280918:GameScreen.palette[2]);
            if(selected) {
               TipPanel.drawWindow(3, x - 2, listY + offset - scrollOffset - 2, popupWidth - 6, itemHeight + 6);
            }
         }
      }

      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      TipPanel.drawIconPanel(actionRect1[0], actionRect1[1], 8, actionRect1[2], 2622, actionChoice == 2);
      TipPanel.drawIconPanel(actionRect2[0], actionRect2[1], 8, actionRect2[2], 2547, actionChoice == 3);
   }

   /**
    * Sends a one-byte payload (7) under packet id 5632, recording the tab for onCommandResult and
    * the time for the refresh throttle.
    */
   private static void requestArmyAction(int menuIndex) {
      requestMenuType = menuIndex;
      requestTime = GameStateMachine.getElapsed();
      String streamName = "reqArmyAction";
      DataReader.createOutput("reqArmyAction");
      DataReader.writeByte(streamName, (byte)7);
      byte[] payload = DataReader.toByteArray(streamName);
      DataReader.closeOutput(streamName);
      PacketBatch.addPayload((short)5632, payload);
   }

   /**
    * Loads the reply into GameData2 and hides the waiting tip; other tabs pick up the new data
    * through the ready flag in update.
    */
   public static void onCommandResult(String response) {
      GameData2.load(response);
      TipPanel.setTipVisible(false);
      if(requestMenuType == 0) {
         initTabs();
      }

   }

}
