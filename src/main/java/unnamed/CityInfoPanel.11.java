/*
 * Runs an item and equipment panel as a state machine keyed by pendingCommand: initLayout4 builds
 * the tabs, item list and return button for state 0, and update is called once per frame to run
 * whichever state is current. update returns -1 while the panel should stay open and hands back 0
 * or a sub-screen's result when it should close. Confirming an item in state 0 leads to a detail
 * dialog (state 9), GeneralPanel (state 1) or a four-button action panel (state 3). From state 3
 * the flow moves to a general picker (4), a GeneralPanel view (1) or a discard prompt (10). All
 * states share cursor, which indexes bagItems first and then equipItems as one list.
 */
package unnamed;

public final class CityInfoPanel {
  private static int buttonHeight = 40 + 2 * CityInfoPanel.buttonPadding;
  private static int lineHeight = TipPanel.getFrameHeight(8);
  static boolean active = false;
  static int selectedIndex;
  private static int menuState;
  static String message = "";
  private static int tickCounter = 0;
  /**
   * Area of the item list as x, y, width, height, set by initLayout4 and used as the base of the
   * ListManager rectangle.
   */
  private static short[] buttonBounds;
  public static boolean dirty3;
  /**
   * Input focus in state 0: 0 while the list takes input, 1 while the menu or button row does; it
   * also picks the input modes passed to ListManager and MenuManager.
   */
  private static byte currentTab;

  private static String equipmentKey = "equiment";
  /**
   * Current state of update's switch; initLayout4 only builds the list screen when this is 0.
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
  private static short[][] buttonRects = {
      {2145, 2144}, {2143, 2142}, {2151, 2150}, {2147, 2146}, {2149, 2148}
  };

  private static String equipLabelListKey = "equiementLabeList";

  /**
   * Index of the tab whose items the list holds; -1 means none, so update calls resetList when a
   * tab is selected.
   */
  private static byte equipMode;

  private static long[] bagItems;

  private static short[] iconIds2;

  private static long[] equipItems;

  /**
   * Combined index over bagItems then equipItems; for example, with five bag items a cursor of 7
   * means equipItems[2].
   */
  private static int cursor;

  /**
   * Highlighted button in states 3 and 6; it persists between frames and between visits to those
   * states.
   */
  private static int activeButton;

  /**
   * Four values handed to WindowRegistry.fillRect as the hit area of button 0 in state 3;
   * equipIdsB to equipIdsD do the same for buttons 1 to 3.
   */
  private static int[] equipIdsA;

  private static int[] equipIdsB;

  private static int[] equipIdsC;

  private static int[] equipIdsD;

  static boolean active2;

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
   */
  private static int[] altBounds0;

  private static int[] altBounds1;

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
        if ((result = GeneralPanel.update()) == 0)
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
}
