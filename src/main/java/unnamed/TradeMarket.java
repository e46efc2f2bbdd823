/*
 * Drives a two-tab market screen whose rates come from the server. open() lays out the window,
 * rebuilds the "Market" tab strip and queues a rate request under id 4432, which readRates
 * answers. update() handles input and draw() paints; both switch on the shared static state (0
 * main tabs, 2 dialog from tab 0, 4 dialog from tab 1) and, inside a dialog, on subState (0 amount
 * picker, 2 choice buttons, 4 confirmation tip, 6 recharge menu). A confirmed choice passes stock
 * checks in updateDialog, and sendExchange queues id 4434 with a type byte and an amount.
 * readExchangeResult then stores the new balances, shows the outcome and returns to state 0.
 */
package unnamed;

public final class TradeMarket {
   /**
    * Screen size is read once, when the class initialises, so every layout below uses that size
    * even if the screen later changes.
    */
   private static int screenWidth = ThreadUtil.getScreenWidth();
   private static int screenHeight = ThreadUtil.getScreenHeight();
   /**
    * Scales a 5-pixel unit against a 240x320 base; a 480x640 screen gives 10 and 10, so the
    * standard button width 40 + 2*cellWidth becomes 60.
    */
   private static int cellWidth = 5 * screenWidth / 240;
   private static int cellHeight = 5 * screenHeight / 320;
   /**
    * Height of a frame of style 8, the same height every button here uses; drawMain adds 9 to it
    * for the strip beneath the content area.
    */
   private static int margin = TipPanel.getFrameHeight(8);
   /**
    * Top-level screen state read by update() and draw(): 0 shows the main tabs, 2 a dialog opened
    * from tab 0, 4 one opened from tab 1. readExchangeResult puts it back to 0 for each result
    * code it recognises.
    */
   private static int state;
   /**
    * One pair of ids per tab, handed to TabStrip.addTabItem in tab order; open() indexes it up to
    * tabNames.length, so it needs at least that many rows.
    */
   private static short[][] buttonIds;
   /**
    * Each bounds array holds x, y, width and height. open() sets the panel, content, header and
    * convert-button bounds; the option bounds are set only when update() lays out a tab, and
    * drawMain and update read them.
    */
   private static short[] panelBounds;
   private static short[] contentBounds;
   private static short[] headerBounds;
   private static short[] convertButtonBounds;
   private static short[] firstOptionBounds;
   private static short[] secondOptionBounds;
   private static short[] thirdOptionBounds;
   private static short[] copperOptionBounds;
   private static short[] grainOptionBounds;
   /**
    * Focused control. In tab 0: 0 the first option, 2 and 3 the two amount options, 1 the button
    * at convertButtonBounds, whose confirmation calls GameStateMachine.goToDefaultState. In tab 1:
    * 0 the copper option, 2 the grain option, 1 that same button. updateDialog and openAmountPanel
    * also read it to know which exchange is under way.
    */
   private static int selection;
   /**
    * Index of the tab whose layout is current. update() compares it with TabStrip's selected index
    * and rebuilds the layout on a mismatch, which is why selectTab stores -1.
    */
   private static int mode;
   /**
    * True while copperRate is still zero, that is, before readRates has filled the rates; drawMain
    * then shows localised string 1646 in place of every rate line.
    */
   private static boolean showUpdating;
   /**
    * Set by drawMain: true for tab 0 and false for tab 1. It chooses which text goes under the
    * title.
    */
   private static boolean buyMode;
   /**
    * Height from the top of headerBounds to 2 px below the bottom of contentBounds, recomputed on
    * each tab switch.
    */
   private static int contentHeight;
   /**
    * Height of one of the five equal slices that tab 0 is split into.
    */
   private static int itemHeight;
   /**
    * Step inside a dialog: 0 amount picker, 2 choice buttons with computed totals, 4 confirmation
    * tip, 6 recharge menu (reached only from tab 0 with selection 0).
    */
   private static byte subState;
   /**
    * Amount last returned by CountryScreen.updateAdjust; it is only ever assigned a value of zero
    * or above.
    */
   private static long pendingAmount;
   /**
    * Units needed to cover pendingAmount at silverPerUnit (goldQuantity) or grainPerUnit
    * (grainQuantity), rounded up. Both updateDialog and drawDialog refresh them while subState is
    * 2.
    */
   private static long goldQuantity;
   private static long grainQuantity;
   /**
    * Focused button in the choice step. Tab 0 uses 0 for leftRect, 1 for centerRect and 2 for
    * confirmRect; tab 1 uses 0 for rightRect and 1 for confirmRect.
    */
   private static int dialogChoice;
   /**
    * Button rectangles as x, y, width and height, rebuilt from TipPanel's panel position each time
    * an amount is accepted in subState 0.
    */
   private static int[] confirmRect;
   private static int[] leftRect;
   private static int[] centerRect;
   private static int[] rightRect;
   /**
    * Set when the centre button is chosen in tab 0. The confirmation step then checks ten times
    * the quantity against AccountStore.getLastSyncTime and sends exchange type 3 or 5 instead of 2
    * or 4.
    */
   private static boolean pendingTransfer;
   /**
    * Conversion costs for tab 1. They are computed only in drawDialog during subState 2, so
    * updateDialog's confirmation step uses whatever values the last drawn frame left.
    */
   private static long copperCost;
   private static long grainCost;
   /**
    * Height of each of the two rate panels in tab 1.
    */
   private static int panelHeight;
   /**
    * Server-supplied count that limits tab 0 purchases. readRates and readExchangeResult fill it
    * and reset() zeroes it; while it is zero, tab 0 amount options only show a tip.
    */
   private static int ownedSilver;
   /**
    * Per-10 conversion rates for tab 1, also used as divisors in drawDialog, so they must be
    * nonzero when subState 2 is drawn. A copperRate of zero also marks the rates as not yet
    * received.
    */
   private static long copperRate;
   private static long grainRate;
   /**
    * Value from readRates that open() compares with PlayerInfo.getLevel() to decide whether to
    * request the rates again.
    */
   private static int lastVersion;
   /**
    * Units obtained per unit in tab 0 and divisors for goldQuantity and grainQuantity; a zero here
    * makes the long division throw ArithmeticException.
    */
   private static long silverPerUnit;
   private static long grainPerUnit;

   static {
      UiDraw.getFontHeight();
      // Row i supplies the ids for tab i in open().
      buttonIds = new short[][]{{2347, 2346}, {2391, 2390}};
   }

   /**
    * Rebuilds the whole screen. reset() first clears shared UI state and cached rates; then the
    * panel is centred from the viewport size, nested content and header areas are inset from it,
    * and the "Market" tab strip is recreated. Option bounds are left to update(), which computes
    * them when the selected tab differs from mode.
    */
   public static void open() {
      reset();
      // Height of image 1876; it pushes the header area down below the title image.
      int titleHeight = GameScreen2.getTileY(1876, 0);
      short[] viewport;
      short viewWidth = (viewport = GameScreen.computeViewport())[0];
      short viewHeight = viewport[1];
      // Centred horizontally and vertically: a 240-wide screen with a 200-wide view gives x = (240
      // - 200) / 2 = 20.
      panelBounds = new short[]{(short)((screenWidth - viewWidth) / 2), (short)((screenHeight - viewHeight) / 2), viewWidth, viewHeight};
      // The content area is inset 10 px on each side, starts below three font heights plus 4 and
      // keeps 35 px free at the bottom. With a 12 px font it starts at panel y + 40 and its height
      // is panel height - 75.
      contentBounds = new short[]{(short)(panelBounds[0] + 10), (short)(panelBounds[1] + 3 * UiDraw.getFontHeight() + 4), (short)(panelBounds[2] - 20), (short)(panelBounds[3] - 3 * UiDraw.getFontHeight() - 4 - 35)};
      // The header area sits 5 px inside the content area and below the title image's height.
      headerBounds = new short[]{(short)(contentBounds[0] + 5), (short)(contentBounds[1] + titleHeight + 5), (short)(contentBounds[2] - 10), (short)(contentBounds[3] - titleHeight - 10)};
      int buttonHeight = TipPanel.getFrameHeight(8);
      // Only the number of names is used here; it sets how many tab items are added.
      String[] tabNames = new String[]{"\u8d2d\u4e70\u8d44\u6e90", "\u8f6c\u6362\u8d44\u6e90"};
      // The button sits 3 px below the content area and is right-aligned to its edge, less the
      // standard width 40 + 2*cellWidth and 2 px.
      convertButtonBounds = new short[]{(short)(contentBounds[0] + contentBounds[2] - (40 + 2 * cellWidth) - 2), (short)(contentBounds[1] + contentBounds[3] + 3), (short)(40 + 2 * cellHeight), (short)buttonHeight};
      // Removing before adding keeps a single "Market" entry when open() runs again.
      TabStrip.removeTab("Market");
      TabStrip.addTab("Market", contentBounds);

      for(int tab = 0; tab < tabNames.length; ++tab) {
         TabStrip.addTabItem("Market", buttonIds[tab], null);
      }

      // Market rates are requested when none have been received, since reset() zeroes copperRate,
      // or when the stored lastVersion no longer matches PlayerInfo.getLevel(). The request is sent
      // with a single zero byte under id 4432, and readRates later fills these fields.
      if(copperRate == 0L || PlayerInfo.getLevel() != lastVersion) {
         // readRates ends with TipPanel.setTipVisible(false) once the reply has been parsed.
         TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][])null));
         PacketBatch.addPayload((short)4432, new byte[]{(byte)0});
      }

      // Focus starts on the first option, and state 0 shows the main tabs.
      selection = 0;
      GameScreen.layoutIcon();
      state = 0;
      GameScreen.setEnabled(false);
   }

   /**
    * Handles one round of input and always returns -1. A visible tip takes all input until
    * TipPanel.checkTipResult() reports 0. In state 0 it reads tab and option input; in states 2
    * and 4 it hands control to updateDialog and returns to state 0 when that returns 0.
    */
   public static int update() {
      if(TipPanel.tipVisible) {
         if(TipPanel.checkTipResult() == 0) {
            TipPanel.tipVisible = false;
         }
      } else {
         if(state == 0) {
            boolean confirmed = false;
            int action;
            // moving the selection onto the close button leaves this block and skips the option handling
            navigation: {
               // Input is read only when TipPanel reports action state 0. Action state 2 skips
               // reading and goes straight to the confirm handling with the current selection.
               if((action = TipPanel.getActionState()) == 0) {
                  // A click on convertButtonBounds, key mask 262144 or an icon click result of 1
                  // moves focus to selection 1 (the else branch). The other inputs are read only
                  // when none of these happened.
                  if(!WindowRegistry.fillRect(1, convertButtonBounds[0], convertButtonBounds[1], convertButtonBounds[2], convertButtonBounds[3]) && !WindowRegistry.isKeyPressed(262144) && GameScreen.pollIconClick() != 1) {
                     // Key mask 65536 confirms the current selection. Input is cleared before the
                     // option handlers run, which also test 65536.
                     if(WindowRegistry.isKeyPressed(65536)) {
                        confirmed = true;
                        WindowRegistry.clearInput();
                     }

                     // TabStrip gets the key first. If its selected index then differs from mode,
                     // the tab has changed, and only the layout is rebuilt this round.
                     TabStrip.handleKey("Market", 3);
                     int tab;
                     if((tab = TabStrip.getSelectedIndex("Market")) == mode) {
                        if(mode == 0) {
                           boolean optionConfirmed = false;
                           int optionAction;
                           if((optionAction = TipPanel.getActionState()) == 0) {
                              // A click on one of the three option areas moves focus to it and
                              // marks the action time.
                              if(WindowRegistry.fillRect(1, secondOptionBounds[0], secondOptionBounds[1], secondOptionBounds[2], secondOptionBounds[3]) || WindowRegistry.isKeyPressed(262144)) {
                                 selection = 2;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                              }

                              if(WindowRegistry.fillRect(1, thirdOptionBounds[0], thirdOptionBounds[1], thirdOptionBounds[2], thirdOptionBounds[3])) {
                                 selection = 3;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                              }

                              if(WindowRegistry.fillRect(1, firstOptionBounds[0], firstOptionBounds[1], firstOptionBounds[2], firstOptionBounds[3])) {
                                 selection = 0;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                              }

                              // Key mask 1 walks the four entries in the order 0, 1, 3, 2 and back
                              // to 0; key mask 2 walks them in reverse. Landing on 1 leaves the
                              // navigation block at once, which skips the input clear and the
                              // option confirmation below.
                              if(WindowRegistry.isKeyPressed(1)) {
                                 if(selection == 1) {
                                    selection = 3;
                                 } else if(selection == 2) {
                                    selection = 0;
                                 } else if(selection == 3) {
                                    selection = 2;
                                 } else if(selection == 0) {
                                    selection = 1;
                                    break navigation;
                                 }

                                 WindowRegistry.clearInput();
                              } else if(WindowRegistry.isKeyPressed(65536)) {
                                 optionConfirmed = true;
                                 WindowRegistry.clearInput();
                              } else if(WindowRegistry.isKeyPressed(2)) {
                                 if(selection == 0) {
                                    selection = 2;
                                 } else if(selection == 1) {
                                    selection = 0;
                                 } else if(selection == 2) {
                                    selection = 3;
                                 } else if(selection == 3) {
                                    selection = 1;
                                    break navigation;
                                 }

                                 WindowRegistry.clearInput();
                              }
                           }

                           // Options 2 and 3 both open the amount picker in state 2, and
                           // openAmountPanel tells them apart by selection. Option 0 starts
                           // RechargeMenu in subState 6; option 1 does nothing here.
                           if(optionConfirmed || optionAction == 2) {
                              if(selection == 2) {
                                 WindowRegistry.clearInput();
                                 state = 2;
                                 subState = 0;
                                 openAmountPanel();
                              } else if(selection == 3) {
                                 WindowRegistry.clearInput();
                                 state = 2;
                                 subState = 0;
                                 openAmountPanel();
                              } else if(selection == 0) {
                                 state = 2;
                                 subState = 6;
                                 RechargeMenu.start();
                              } else if(selection == 1) {
                                 ;
                              }
                           }
                        } else if(mode == 1) {
                           boolean optionConfirmed = false;
                           int optionAction;
                           if((optionAction = TipPanel.getActionState()) == 0) {
                              // A click on either tab 1 option moves focus to 0 or 2.
                              if(WindowRegistry.fillRect(1, copperOptionBounds[0], copperOptionBounds[1], copperOptionBounds[2], copperOptionBounds[3]) || WindowRegistry.isKeyPressed(262144)) {
                                 selection = 0;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                              }

                              if(WindowRegistry.fillRect(1, grainOptionBounds[0], grainOptionBounds[1], grainOptionBounds[2], grainOptionBounds[3])) {
                                 selection = 2;
                                 TipPanel.markActionTime();
                                 WindowRegistry.clearInput();
                              }

                              // Key mask 1 cycles 0, 1, 2 and back to 0; key mask 2 cycles 0, 2,
                              // 1. Unlike tab 0, reaching 1 does not leave the block early.
                              if(WindowRegistry.isKeyPressed(1)) {
                                 if(selection == 1) {
                                    selection = 2;
                                 } else if(selection == 2) {
                                    selection = 0;
                                 } else if(selection == 0) {
                                    selection = 1;
                                 }

                                 WindowRegistry.clearInput();
                              } else if(WindowRegistry.isKeyPressed(65536)) {
                                 optionConfirmed = true;
                                 WindowRegistry.clearInput();
                              } else if(WindowRegistry.isKeyPressed(2)) {
                                 if(selection == 0) {
                                    selection = 2;
                                 } else if(selection == 1) {
                                    selection = 0;
                                 } else if(selection == 2) {
                                    selection = 1;
                                 }

                                 WindowRegistry.clearInput();
                              }
                           }

                           // Either tab 1 option opens the amount picker in state 4;
                           // openAmountPanel reads selection to choose between copper and grain.
                           if(optionConfirmed || optionAction == 2) {
                              if(selection == 2) {
                                 state = 4;
                                 subState = 0;
                                 openAmountPanel();
                              } else if(selection == 0) {
                                 state = 4;
                                 subState = 0;
                                 openAmountPanel();
                              }
                           }
                        }
                     } else {
                        // Storing the new tab first means the next round treats this layout as
                        // current.
                        mode = tab;
                        if(tab == 0) {
                           // Tab 0 splits contentHeight into five itemHeight slices separated by
                           // gaps: one slice for the first option, two for the amount options and
                           // two for the description. With contentHeight 200 and gap 3, itemHeight
                           // is (200 - 9) / 5 = 38.
                           contentHeight = contentBounds[1] + contentBounds[3] + 3 - 5 - headerBounds[1];
                           int gap = screenHeight < 320 ? 1 : 3;
                           itemHeight = (contentHeight - gap * 3) / 5;
                           int buttonHeight = TipPanel.getFrameHeight(8);
                           int buttonWidth = 40 + 2 * cellWidth;
                           int rowTop = headerBounds[1] + gap;
                           int left = contentBounds[0] + 5;
                           int width = contentBounds[2] - 5 - 5;
                           UiDraw.getFontHeight();
                           // Centres the two stacked buttons (2*buttonHeight + 4) inside the
                           // two-slice block. With itemHeight 38 and buttonHeight 20, the offset
                           // is (76 - 44) / 2 = 16.
                           int detailTop = rowTop + gap + itemHeight + (2 * itemHeight - (buttonHeight * 2 + 4)) / 2;
                           firstOptionBounds = new short[]{(short)(left + width - buttonWidth - 2), (short)(headerBounds[1] + gap + (itemHeight - buttonHeight) / 2), (short)(40 + 2 * cellHeight), (short)buttonHeight};
                           secondOptionBounds = new short[]{(short)(left + width - buttonWidth - 2), (short)(detailTop + 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                           thirdOptionBounds = new short[]{(short)(left + width - buttonWidth - 2), (short)(detailTop + buttonHeight + 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                        } else if(mode == 1) {
                           contentHeight = contentBounds[1] + contentBounds[3] + 3 - 5 - headerBounds[1];
                           int buttonHeight = TipPanel.getFrameHeight(8);
                           short top = headerBounds[1];
                           int left = contentBounds[0] + 5;
                           int width = contentBounds[2] - 5 - 5;
                           int iconHeight = GameScreen2.getTileY(2537, 0);
                           // Each of the two rows takes an icon line plus a panel. With
                           // contentHeight 200 and iconHeight 20, each panel is (200 - 40 - 7) / 2
                           // = 76.
                           panelHeight = (contentHeight - iconHeight * 2 - 5 - 2) / 2;
                           int copperRowY = top + iconHeight + 1;
                           copperOptionBounds = new short[]{(short)(left + width - 40 - 2 * cellWidth - 5), (short)(copperRowY + (panelHeight - buttonHeight) / 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                           // The grain row starts one icon line, one panel and 6 px below the
                           // copper row.
                           int grainRowY = copperRowY + (iconHeight + panelHeight + 5 + 1);
                           grainOptionBounds = new short[]{(short)(left + width - 40 - 2 * cellWidth - 5), (short)(grainRowY + (panelHeight - buttonHeight) / 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                           // Focus resets to the first option on entering tab 1; tab 0 keeps the
                           // previous value.
                           selection = 0;
                        }
                     }
                  } else {
                     // Selection 1 is the button at convertButtonBounds.
                     selection = 1;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  }
               }
            }

            // Confirmation by key or by action state 2 acts on the current selection. skipFrame
            // makes the next draw() clear the whole screen before it paints the dialog. Selection
            // 1 clears MenuManager and CommandQueue before asking GameStateMachine for its default
            // state.
            if(action == 2 || confirmed) {
               if(mode == 0) {
                  if(selection == 2) {
                     WindowRegistry.clearInput();
                     state = 2;
                     subState = 0;
                     openAmountPanel();
                     GameScreen.skipFrame = true;
                  } else if(selection == 3) {
                     WindowRegistry.clearInput();
                     state = 2;
                     subState = 0;
                     openAmountPanel();
                     GameScreen.skipFrame = true;
                  } else if(selection == 0) {
                     WindowRegistry.clearInput();
                     state = 2;
                     subState = 6;
                     RechargeMenu.start();
                     GameScreen.skipFrame = true;
                  } else if(selection == 1) {
                     WindowRegistry.clearInput();
                     MenuManager.clearAll();
                     CommandQueue.clearAll();
                     GameStateMachine.goToDefaultState();
                  }
               } else if(mode == 1) {
                  if(selection == 2) {
                     WindowRegistry.clearInput();
                     state = 4;
                     subState = 0;
                     openAmountPanel();
                     GameScreen.skipFrame = true;
                  } else if(selection == 0) {
                     WindowRegistry.clearInput();
                     state = 4;
                     subState = 0;
                     openAmountPanel();
                     GameScreen.skipFrame = true;
                  } else if(selection == 1) {
                     WindowRegistry.clearInput();
                     MenuManager.clearAll();
                     CommandQueue.clearAll();
                     GameStateMachine.goToDefaultState();
                  }
               }
            }

            return -1;
         }

         // Both dialog states share updateDialog, which reads mode and selection itself; a return
         // of 0 drops back to the main tabs.
         if(state == 2) {
            if(updateDialog() == 0) {
               state = 0;
            }
         } else if(state == 4 && updateDialog() == 0) {
            state = 0;
         }
      }

      return -1;
   }

   /**
    * A mode of -1 matches no tab index, so the next update() rebuilds the option bounds for
    * whichever tab TabStrip then reports.
    */
   public static void selectTab(int tab) {
      mode = -1;
      TabStrip.setSelectedIndex("Market", tab);
   }

   /**
    * Paints the current state. While state is not 0, GameScreen.dispatchMenuCommand runs first.
    */
   public static void draw() {
      GameScreen.releaseBackup();
      if(state != 0) {
         GameScreen.dispatchMenuCommand();
      }

      // A pending skipFrame clears the screen with the current display mode's palette pair. It is
      // reset only once back in state 0, so every dialog frame repaints over a cleared screen.
      if(GameScreen.skipFrame) {
         if(state == 0) {
            GameScreen.skipFrame = false;
         }

         GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      }

      // A visible tip covers everything else, matching update(), which also gives the tip all
      // input.
      if(TipPanel.tipVisible) {
         TipPanel.drawTip();
      } else if(state == 0) {
         drawMain();
      } else if(state == 2) {
         drawDialog();
      } else if(state == 4) {
         drawDialog();
      }

   }

   public static void reset() {
      ListManager.clearAll();
      MenuManager.clearAll();
      CommandQueue.clearAll();
      ImageCache.clearAll();
      TabStrip.reset();
      WindowRegistry.clearInput();
      ownedSilver = 0;
      copperRate = 0L;
      grainRate = 0L;
      lastVersion = 0;
      silverPerUnit = 0L;
      grainPerUnit = 0L;
   }

   /**
    * Paints the main screen for the current mode, then the title band and the bottom button that
    * both tabs share. It relies on the mode's option bounds, and on itemHeight or panelHeight from
    * update(). It also sets showUpdating and buyMode.
    */
   static void drawMain() {
      if(copperRate == 0L) {
         showUpdating = true;
      } else {
         showUpdating = false;
      }

      GameScreen.drawBackgroundImage();
      TipPanel.drawWindow(1, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
      TipPanel.drawWindow(6, contentBounds[0], panelBounds[1] + 8, contentBounds[2], headerBounds[1] - panelBounds[1]);
      TipPanel.drawWindow(6, contentBounds[0], contentBounds[1] + contentBounds[3] - 3, contentBounds[2], margin + 9);
      GameScreen.drawIcon();
      TabStrip.paintTab("Market");
      if(mode == 0) {
         // This gap must match the one used in update()'s layout, or the drawn blocks and the
         // button bounds drift apart.
         int gap = screenHeight < 320 ? 1 : 3;
         int iconWidth = GameScreen2.getTileX(2005, 0);
         int iconHeight = GameScreen2.getTileY(2005, 0);
         int digitHeight = TipPanel.getDigitHeight(5);
         int top = headerBounds[1] + gap;
         int left = contentBounds[0] + 5;
         int width = contentBounds[2] - 5 - 5;
         String description = LocaleStrings.localize(1721, "di_\u8bf4\u660e\u5e02\u573a", (String[][])null);
         TipPanel.drawWindow(5, left, top, width, itemHeight);
         int iconX = left + 5;
         // Centres two icon rows with a 2 px gap inside the first slice; itemHeight 38 and
         // iconHeight 14 give (38 - 2 - 28) / 2 = 4.
         int goldRowY = top + (itemHeight - 2 - (iconHeight << 1)) / 2;
         GameScreen2.drawImage(2006, iconX, goldRowY, 0);
         TipPanel.drawDigit(16, 5, iconX + iconWidth + 3, goldRowY + (iconHeight - digitHeight) / 2);
         // The two counts come from AccountStore.getLastUpdateTime and getLastSyncTime, narrowed
         // to int for drawing. updateDialog checks purchases against the same two values.
         TipPanel.drawNumber(5, (int)AccountStore.getLastUpdateTime(), -1, iconX + iconWidth + 10, goldRowY + (iconHeight - digitHeight) / 2, true);
         int silverRowY = goldRowY + (iconHeight + 2);
         GameScreen2.drawImage(2005, iconX, silverRowY, 0);
         TipPanel.drawDigit(16, 6, iconX + iconWidth + 3, silverRowY + (iconHeight - digitHeight) / 2);
         TipPanel.drawNumber(6, (int)AccountStore.getLastSyncTime(), -1, iconX + iconWidth + 10, silverRowY + (iconHeight - digitHeight) / 2, true);
         int buttonHeight = TipPanel.getFrameHeight(8);
         int fontHeight = UiDraw.getFontHeight();
         // The rate lines take their y from the amount buttons, so each line sits beside its
         // button, centred by (buttonHeight - fontHeight) / 2.
         short copperTextY = secondOptionBounds[1];
         TipPanel.drawWindow(5, left, top + gap + itemHeight, width, 2 * itemHeight);
         String goldTitle = LocaleStrings.localize(1917, "di_\u6807\u9898\u9ec4\u91d1", (String[][])null);
         String copperTitle = LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", (String[][])null);
         String grainTitle = LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", (String[][])null);
         // Builds "1", title 1917, "=", silverPerUnit and title 1919 into one line, or shows
         // string 1646 while rates are missing; the next line does the same with grainPerUnit and
         // title 1918.
         UiDraw.drawText(showUpdating?LocaleStrings.localize(1646, "di_\u66f4\u65b0\u4e2d", (String[][])null):(new StringBuffer()).append("1").append(goldTitle).append("=").append(silverPerUnit).append(copperTitle).toString(), left + 5, copperTextY + (buttonHeight - fontHeight) / 2, 0, GameScreen.palette[0]);
         short grainTextY = thirdOptionBounds[1];
         UiDraw.drawText(showUpdating?LocaleStrings.localize(1646, "di_\u66f4\u65b0\u4e2d", (String[][])null):(new StringBuffer()).append("1").append(goldTitle).append("=").append(grainPerUnit).append(grainTitle).toString(), left + 5, grainTextY + (buttonHeight - fontHeight) / 2, 0, GameScreen.palette[0]);
         // The last two slices hold the description text, wrapped to the slice width.
         TipPanel.drawWindow(5, left, top + gap * 2 + 3 * itemHeight, width, itemHeight << 1);
         UiDraw.layoutText(description, left + 5, top + 3 * (itemHeight + gap) + 2, left + 5, top + 3 * (itemHeight + gap) + 2, width - 5, 2 * UiDraw.getFontHeight(), 0);
         // Each button is highlighted when selection matches it: 0 for the first option, 2 and 3
         // for the amount options.
         TipPanel.drawIconPanel(firstOptionBounds[0], firstOptionBounds[1], 8, 40 + 2 * cellWidth, 2557, selection == 0);
         TipPanel.drawIconPanel(secondOptionBounds[0], secondOptionBounds[1], 8, 40 + 2 * cellWidth, 2560, selection == 2);
         TipPanel.drawIconPanel(thirdOptionBounds[0], thirdOptionBounds[1], 8, 40 + 2 * cellWidth, 2560, selection == 3);
         buyMode = true;
      } else if(mode == 1) {
         int fontHeight = UiDraw.getFontHeight();
         int iconWidth = GameScreen2.getTileX(2537, 0);
         int iconHeight = GameScreen2.getTileY(2537, 0);
         int digitHeight = TipPanel.getDigitHeight(5);
         short top = headerBounds[1];
         int left = contentBounds[0] + 5;
         int width = contentBounds[2] - 5 - 5;
         // Positions repeat update()'s tab 1 layout: an icon line, the copper panel, then the
         // grain icon line and its panel.
         int copperRowY = top + iconHeight + 1;
         String updatingText = LocaleStrings.localize(1646, "di_\u66f4\u65b0\u4e2d", (String[][])null);
         GameScreen2.drawImage(2537, left, top, 0);
         GameScreen2.drawImage(2002, left + iconWidth + 2, top + (iconHeight - GameScreen2.getTileY(2002, 0)) / 2, 0);
         // The current PlayerInfo.getGold() value, and below it getBonusPoints(), are narrowed to
         // int for drawing beside each icon.
         TipPanel.drawNumber(5, (int)PlayerInfo.getGold(), -1, left + iconWidth + 2 + 20, top + (iconHeight - digitHeight) / 2, true);
         TipPanel.drawWindow(5, left, copperRowY, width, panelHeight);
         // Shows "10", title 1919, "=", copperRate and title 1918: the same per-10 basis that
         // openAmountPanel uses for the picker's limit.
         UiDraw.drawText(showUpdating?updatingText:(new StringBuffer()).append("10").append(LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", (String[][])null)).append("=").append(copperRate).append(LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", (String[][])null)).toString(), left + 5, copperRowY + (panelHeight - fontHeight) / 2, 0, GameScreen.palette[0]);
         int grainRowY = copperRowY + (panelHeight + 5 + iconHeight + 1);
         int grainIconY = top + panelHeight + iconHeight + 5;
         GameScreen2.drawImage(2535, left, grainIconY, 0);
         GameScreen2.drawImage(2003, left + iconWidth + 2, grainIconY + (iconHeight - GameScreen2.getTileY(2002, 0)) / 2, 0);
         TipPanel.drawNumber(5, (int)PlayerInfo.getBonusPoints(), -1, left + iconWidth + 2 + 20, grainIconY + (iconHeight - digitHeight) / 2, true);
         TipPanel.drawWindow(5, left, grainRowY, width, panelHeight - 2);
         UiDraw.drawText(showUpdating?updatingText:(new StringBuffer()).append("10").append(LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", (String[][])null)).append("=").append(grainRate).append(LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", (String[][])null)).toString(), left + 5, grainRowY + (panelHeight - fontHeight) / 2, 0, GameScreen.palette[0]);
         TipPanel.drawIconPanel(copperOptionBounds[0], copperOptionBounds[1], 8, 40 + 2 * cellWidth, 2917, selection == 0);
         TipPanel.drawIconPanel(grainOptionBounds[0], grainOptionBounds[1], 8, 40 + 2 * cellWidth, 2917, selection == 2);
         buyMode = false;
      }

      (new StringBuffer()).append(PlayerInfo.getLevel()).append("").toString();
      // Title band shared by both tabs, three font heights minus 5 tall, with image 76 vertically
      // centred and the title text after it.
      TipPanel.drawWindow(6, contentBounds[0], panelBounds[1] + 8, contentBounds[2], 3 * UiDraw.getFontHeight() - 5);
      int titleIconHeight = GameScreen2.getTileY(76, 0);
      int titleIconWidth = GameScreen2.getTileX(76, 0);
      int titleHeight = 3 * UiDraw.getFontHeight() - 5;
      GameScreen2.drawImage(76, contentBounds[0] + 5, panelBounds[1] + 8 + (titleHeight - titleIconHeight) / 2, 0);
      TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1972, "di_\u6807\u9898\u5e02\u573a", (String[][])null)).append(": ").toString(), contentBounds[0] + 5 + titleIconWidth + 3, panelBounds[1] + 10, 8321219, 0, 0);
      int textX = contentBounds[0] + 5 + titleIconWidth + 3;
      int textY = panelBounds[1] + 10 + UiDraw.getFontHeight();
      int textWidth = panelBounds[1] + 8 + contentBounds[2] - textX;
      // Tab 0 shows string 1645 filled with ownedSilver and ten times it (7 gives 7 and 70), or
      // 1646 while rates are missing. Tab 1 shows string 1647.
      if(buyMode) {
         String available = LocaleStrings.localize(1645, "re_\u53ef\u8d2d\u8d44\u6e90", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append(ownedSilver).append("").toString()}, {"\u6570\u91cf1", (new StringBuffer()).append("").append(10 * ownedSilver).toString()}});
         UiDraw.getWrappedTextBottom(showUpdating?LocaleStrings.localize(1646, "di_\u66f4\u65b0\u4e2d", (String[][])null):available, textX, textY, textX, textY, contentBounds[2], titleHeight - 2 * UiDraw.getFontHeight() / 3);
      } else {
         UiDraw.getWrappedTextBottom(LocaleStrings.localize(1647, "di_\u94dc\u7cae\u8f6c\u6362", (String[][])null), textX, textY, textX, textY, textWidth, titleHeight - 2 * UiDraw.getFontHeight() / 3);
      }

      // The shared bottom button is highlighted when selection is 1.
      TipPanel.drawIconPanel(convertButtonBounds[0], convertButtonBounds[1], 8, 40 + 2 * cellWidth, 2547, selection == 1);
   }

   /**
    * Advances the open dialog one step. It returns 0 when the screen should go back to state 0 and
    * -1 to stay; subState 6 can also pass on RechargeMenu's non-zero result. The amount picked in
    * step 0 feeds the quantities in step 2, and step 4 turns the confirmed choice into a stock
    * check and an exchange request.
    */
   private static int updateDialog() {
      if(subState == 0) {
         // Mirrors openAmountPanel's refusals: no ownedSilver in tab 0, or fewer than 10 of the
         // source in tab 1. In those cases a tip shows instead of the picker, and the tip's result
         // ends the dialog. Each == 0 test is already covered by the < 10 test beside it.
         if(ownedSilver == 0 && mode == 0 || (PlayerInfo.getGold() == 0L || PlayerInfo.getGold() < 10L) && mode == 1 && selection == 0 || (PlayerInfo.getBonusPoints() == 0L || PlayerInfo.getBonusPoints() < 10L) && mode == 1 && selection == 2) {
            return TipPanel.checkTipResult();
         }

         long amount;
         // A return of -100 from the picker cancels the dialog; other negative values keep it
         // open.
         if((amount = CountryScreen.updateAdjust()) == -100L) {
            return 0;
         }

         // A picked amount moves the dialog to the choice step. The button rectangles are built
         // from TipPanel's panel: confirmRect at its bottom right, leftRect at its bottom left,
         // centerRect centred on the screen. Focus starts on 0.
         if(amount >= 0L) {
            subState = 2;
            pendingAmount = amount;
            int centerWidth = 40 + 2 * cellWidth;
            int buttonWidth = 40 + 2 * cellWidth;
            int buttonHeight = TipPanel.getFrameHeight(8);
            confirmRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            leftRect = new int[]{TipPanel.panelX + 10 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            centerRect = new int[]{ThreadUtil.getScreenWidth() / 2 - centerWidth / 2, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            // rightRect has the same position as leftRect, and tab 1 draws its button there.
            rightRect = new int[]{TipPanel.panelX + 10 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            dialogChoice = 0;
         }

         return -1;
      }

      if(subState == 2) {
         if(mode == 0) {
            // Rounded-up division: 250 at 100 per unit gives 3, 200 gives 2, and 0 gives 0.
            if(pendingAmount != 0L && pendingAmount % silverPerUnit != 0L) {
               goldQuantity = pendingAmount / silverPerUnit + 1L;
            } else {
               goldQuantity = pendingAmount / silverPerUnit;
            }

            if(pendingAmount != 0L && pendingAmount % grainPerUnit != 0L) {
               grainQuantity = pendingAmount / grainPerUnit + 1L;
            } else {
               grainQuantity = pendingAmount / grainPerUnit;
            }

            boolean confirmed = false;
            int action;
            if((action = TipPanel.getActionState()) == 0) {
               // A click on confirmRect or key mask 262144 focuses 2; a click on leftRect or
               // centerRect focuses 0 or 1.
               if(!WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
                  if(WindowRegistry.fillRect(1, leftRect[0], leftRect[1], leftRect[2], leftRect[3])) {
                     dialogChoice = 0;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  } else if(WindowRegistry.fillRect(1, centerRect[0], centerRect[1], centerRect[2], centerRect[3])) {
                     dialogChoice = 1;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  }
               } else {
                  dialogChoice = 2;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }

               // Key mask 1 steps 2, 1, 0 and back to 2; key mask 2 steps the other way.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(dialogChoice == 2) {
                     dialogChoice = 1;
                  } else if(dialogChoice == 1) {
                     dialogChoice = 0;
                  } else if(dialogChoice == 0) {
                     dialogChoice = 2;
                  }

                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(dialogChoice == 2) {
                     dialogChoice = 0;
                  } else if(dialogChoice == 1) {
                     dialogChoice = 2;
                  } else if(dialogChoice == 0) {
                     dialogChoice = 1;
                  }

                  WindowRegistry.clearInput();
               }

               WindowRegistry.presentFrame();
            }

            // Choice 2 returns straight to state 0. Choices 0 and 1 both ask for confirmation with
            // string 2153; only choice 1 sets pendingTransfer, which changes the later check and
            // the exchange type.
            if(confirmed || action == 2) {
               if(dialogChoice == 2) {
                  WindowRegistry.clearInput();
                  state = 0;
               } else if(dialogChoice == 1) {
                  subState = 4;
                  pendingTransfer = true;
                  TipPanel.showDialog(LocaleStrings.localize(2153, "di_\u786e\u5b9a\u8d2d\u4e70", (String[][])null), 0);
                  GameScreen.skipFrame = true;
               } else if(dialogChoice == 0) {
                  subState = 4;
                  TipPanel.showDialog(LocaleStrings.localize(2153, "di_\u786e\u5b9a\u8d2d\u4e70", (String[][])null), 0);
                  GameScreen.skipFrame = true;
               }
            }

            return -1;
         }

         if(mode == 1) {
            boolean confirmed = false;
            int action;
            if((action = TipPanel.getActionState()) == 0) {
               if(!WindowRegistry.fillRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
                  // rightRect or key mask 131072 focuses 0; confirmRect or key mask 262144 focuses
                  // 1. With only two buttons, keys 1 and 2 both toggle.
                  if(WindowRegistry.fillRect(1, rightRect[0], rightRect[1], rightRect[2], rightRect[3]) || WindowRegistry.isKeyPressed(131072)) {
                     dialogChoice = 0;
                     TipPanel.markActionTime();
                     WindowRegistry.clearInput();
                  }
               } else {
                  dialogChoice = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }

               if(WindowRegistry.isKeyPressed(1)) {
                  if(dialogChoice == 1) {
                     dialogChoice = 0;
                  } else if(dialogChoice == 0) {
                     dialogChoice = 1;
                  }

                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(dialogChoice == 1) {
                     dialogChoice = 0;
                  } else if(dialogChoice == 0) {
                     dialogChoice = 1;
                  }

                  WindowRegistry.clearInput();
               }

               WindowRegistry.presentFrame();
            }

            // Choice 1 ends the dialog through update(); choice 0 asks for confirmation with
            // string 1701.
            if(confirmed || action == 2) {
               if(dialogChoice == 1) {
                  WindowRegistry.clearInput();
                  return 0;
               }

               if(dialogChoice == 0) {
                  subState = 4;
                  TipPanel.showDialog(LocaleStrings.localize(1701, "di_\u63d0\u793a\u786e\u5b9a\u8f6c\u6362", (String[][])null), 0);
                  GameScreen.skipFrame = true;
               }
            }

            return -1;
         }
      } else if(subState == 6) {
         int result;
         if((result = RechargeMenu.update()) != 0) {
            return result;
         }

         state = 0;
      } else if(subState == 4) {
         int result;
         if((result = TipPanel.checkTipResult()) == 0) {
            if(pendingTransfer) {
               pendingTransfer = false;
               // Centre-button path: the quantity must fit within ownedSilver, and ten times it
               // within AccountStore.getLastSyncTime. The amount sent is ten times the quantity,
               // so 3 units send 30, as type 3 (type 5 for selection 3).
               if(selection == 2 && mode == 0) {
                  if(goldQuantity > (long)ownedSilver) {
                     TipPanel.showSureDialog(LocaleStrings.localize(1699, "di_\u63d0\u793a\u4eca\u94f6\u4e0d\u8db3", (String[][])null));
                     state = 0;
                  } else if(10L * goldQuantity > AccountStore.getLastSyncTime()) {
                     TipPanel.showSureDialog(LocaleStrings.localize(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", (String[][])null));
                     state = 0;
                  } else {
                     TipPanel.showInfoDialog(LocaleStrings.localize(1358, "di_\u8054\u7f51\u8d2d\u4e70\u4e2d", (String[][])null));
                     sendExchange(3, goldQuantity * 10L);
                  }
               } else if(selection == 3) {
                  if(grainQuantity > (long)ownedSilver) {
                     TipPanel.showSureDialog(LocaleStrings.localize(1699, "di_\u63d0\u793a\u4eca\u94f6\u4e0d\u8db3", (String[][])null));
                     state = 0;
                  } else if(10L * grainQuantity > AccountStore.getLastSyncTime()) {
                     TipPanel.showSureDialog(LocaleStrings.localize(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", (String[][])null));
                     state = 0;
                  } else {
                     TipPanel.showInfoDialog(LocaleStrings.localize(1358, "di_\u8054\u7f51\u8d2d\u4e70\u4e2d", (String[][])null));
                     sendExchange(5, grainQuantity * 10L);
                  }
               }
            } else if(selection == 0) {
               if(copperCost > PlayerInfo.getGold()) {
                  TipPanel.showSureDialog(LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", (String[][])null));
                  state = 0;
               } else {
                  TipPanel.showInfoDialog(LocaleStrings.localize(1691, "di_\u63d0\u793a\u8d44\u6e90\u8f6c\u6362", (String[][])null));
                  sendExchange(0, copperCost);
               }
            } else if(selection == 2 && mode == 1) {
               if(grainCost > PlayerInfo.getBonusPoints()) {
                  TipPanel.showSureDialog(LocaleStrings.localize(2124, "di_\u7cae\u98df\u4e0d\u8db3", (String[][])null));
                  state = 0;
               } else {
                  TipPanel.showInfoDialog(LocaleStrings.localize(1691, "di_\u63d0\u793a\u8d44\u6e90\u8f6c\u6362", (String[][])null));
                  sendExchange(1, grainCost);
               }
            } else if(selection == 2 && mode == 0) {
               if(goldQuantity > (long)ownedSilver) {
                  TipPanel.showSureDialog(LocaleStrings.localize(1692, "di_\u63d0\u793a\u4eca\u91d1\u4e0d\u8db3", (String[][])null));
                  state = 0;
               } else if(goldQuantity > AccountStore.getLastUpdateTime()) {
                  TipPanel.showSureDialog(LocaleStrings.localize(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", (String[][])null));
                  state = 0;
               } else {
                  TipPanel.showInfoDialog(LocaleStrings.localize(1358, "di_\u8054\u7f51\u8d2d\u4e70\u4e2d", (String[][])null));
                  sendExchange(2, goldQuantity);
               }
            } else if(selection == 3) {
               if(grainQuantity > AccountStore.getLastUpdateTime()) {
                  TipPanel.showSureDialog((new StringBuffer()).append(LocaleStrings.localize(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", (String[][])null)).append(".").toString());
                  state = 0;
               } else if(grainQuantity > (long)ownedSilver) {
                  TipPanel.showSureDialog(LocaleStrings.localize(1692, "di_\u63d0\u793a\u4eca\u91d1\u4e0d\u8db3", (String[][])null));
                  state = 0;
               } else {
                  TipPanel.showInfoDialog(LocaleStrings.localize(1358, "di_\u8054\u7f51\u8d2d\u4e70\u4e2d", (String[][])null));
                  sendExchange(4, grainQuantity);
               }
            }
         } else if(result == 1) {
            return 0;
         }
      }

      return -1;
   }

   /**
    * Paints the current dialog step. In step 2 it also computes goldQuantity, grainQuantity,
    * grainCost and copperCost from pendingAmount, so all four rate fields must be nonzero by then.
    */
   private static void drawDialog() {
      if(subState == 0) {
         // This is the negation of updateDialog's refusal test: the picker is drawn when allowed,
         // otherwise the tip that openAmountPanel showed.
         if((ownedSilver != 0 || mode != 0) && (PlayerInfo.getGold() != 0L && PlayerInfo.getGold() >= 10L || mode != 1 || selection != 0) && (PlayerInfo.getBonusPoints() != 0L && PlayerInfo.getBonusPoints() >= 10L || mode != 1 || selection != 2)) {
            CountryScreen.drawAdjust();
            return;
         }

         TipPanel.drawTip();
      } else if(subState == 2) {
         GameScreen.showMessageId((short)2572);
         int buttonHeight = TipPanel.getFrameHeight(8);
         int left = TipPanel.panelX + 5;
         int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
         // The body height is the panel bottom, less 2 px, two button heights, TipPanel.contentY
         // and 5 px.
         int height = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5;
         int barWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 20;
         TipPanel.drawTextPanel(left - 3, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight / 2, 10, barWidth + 15, "", false);
         TipPanel.drawWindow(5, left, top, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, height);
         if(mode == 0) {
            // Tab 0 shows three buttons and tab 1 two, matching the dialogChoice values that
            // updateDialog uses.
            TipPanel.drawIconPanel(leftRect[0], leftRect[1], 8, leftRect[2], 2873, dialogChoice == 0);
            TipPanel.drawIconPanel(centerRect[0], centerRect[1], 8, centerRect[2], 2852, dialogChoice == 1);
            TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, dialogChoice == 2);
         } else if(mode == 1) {
            TipPanel.drawIconPanel(rightRect[0], rightRect[1], 8, rightRect[2], 2570, dialogChoice == 0);
            TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, dialogChoice == 1);
         }

         if(pendingAmount != 0L && pendingAmount % silverPerUnit != 0L) {
            goldQuantity = pendingAmount / silverPerUnit + 1L;
         } else {
            goldQuantity = pendingAmount / silverPerUnit;
         }

         if(pendingAmount != 0L && pendingAmount % grainPerUnit != 0L) {
            grainQuantity = pendingAmount / grainPerUnit + 1L;
         } else {
            grainQuantity = pendingAmount / grainPerUnit;
         }

         // The remainder is charged at 10/3 per unit and rounded up. 25 at grainRate 10 gives 2*10
         // + 5*10/3 + 1 = 20 + 16 + 1 = 37, while 20 gives exactly 20.
         if(pendingAmount != 0L && pendingAmount % grainRate != 0L) {
            grainCost = pendingAmount / grainRate * 10L + pendingAmount % grainRate * 10L / 3L + 1L;
         } else {
            grainCost = pendingAmount / grainRate * 10L;
         }

         // Same scheme with a 10/25 charge on the remainder: 25 at copperRate 10 gives 20 + 50/25
         // + 1 = 23.
         if(pendingAmount != 0L && pendingAmount % copperRate != 0L) {
            copperCost = pendingAmount / copperRate * 10L + pendingAmount % copperRate * 10L / 25L + 1L;
         } else {
            copperCost = pendingAmount / copperRate * 10L;
         }

         // The message and its figures follow selection and tab. Tab 0 shows the quantity, ten
         // times it and the amount (1696, 1697); tab 1 shows the cost and the amount (1700, 1698).
         if(selection == 2 && mode == 0) {
            TipPanel.drawShadowedText(LocaleStrings.localize(1696, "re_\u63d0\u793a\u91d1\u8f6c\u94dc\u94b1", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append("").append(goldQuantity).toString()}, {"\u6570\u91cf1", (new StringBuffer()).append("").append(goldQuantity * 10L).toString()}, {"\u6570\u91cf2", (new StringBuffer()).append("").append(pendingAmount).toString()}}), left + 5, top + 5, left + 5, top + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, ThreadUtil.getScreenHeight() / 2 - 15, GameScreen.palette[0], 0);
         } else if(selection == 3) {
            TipPanel.drawShadowedText(LocaleStrings.localize(1697, "re_\u63d0\u793a\u91d1\u8f6c\u7cae\u98df", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append("").append(grainQuantity).toString()}, {"\u6570\u91cf1", (new StringBuffer()).append("").append(grainQuantity * 10L).toString()}, {"\u6570\u91cf2", (new StringBuffer()).append("").append(pendingAmount).toString()}}), left + 5, top + 5, left + 5, top + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, ThreadUtil.getScreenHeight() / 2 - 15, GameScreen.palette[0], 0);
         } else {
            if(selection != 2 || mode != 1) {
               if(selection == 0) {
                  TipPanel.drawShadowedText(LocaleStrings.localize(1700, "re_\u63d0\u793a\u94b1\u6362\u7cae\u98df", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append("").append(copperCost).toString()}, {"\u6570\u91cf1", (new StringBuffer()).append("").append(pendingAmount).toString()}}), left + 5, top + 5, left + 5, top + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, ThreadUtil.getScreenHeight() / 2 - 15, GameScreen.palette[0], 0);
               }

               return;
            }

            TipPanel.drawShadowedText(LocaleStrings.localize(1698, "re_\u63d0\u793a\u7cae\u98df\u6362\u94b1", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append("").append(grainCost).toString()}, {"\u6570\u91cf1", (new StringBuffer()).append("").append(pendingAmount).toString()}}), left + 5, top + 5, left + 5, top + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, ThreadUtil.getScreenHeight() / 2 - 15, GameScreen.palette[0], 0);
         }
      } else {
         if(subState == 4) {
            TipPanel.drawTip();
            return;
         }

         if(subState == 6) {
            RechargeMenu.render();
         }
      }
   }

   /**
    * Shows the amount picker for the current tab and selection, or a refusal tip: 1693 when tab 0
    * has no ownedSilver, 1694 or 1695 when tab 1's source is below 10. The picker's range runs
    * from 1 to the largest amount the current stock allows.
    */
   private static void openAmountPanel() {
      if(ownedSilver == 0 && mode == 0) {
         TipPanel.showSureDialog(LocaleStrings.localize(1693, "di_\u63d0\u793a\u660e\u5929\u7ee7\u7eed", (String[][])null));
         return;
      }

      if(PlayerInfo.getGold() != 0L && PlayerInfo.getGold() >= 10L || mode != 1 || selection != 0) {
         if(PlayerInfo.getBonusPoints() != 0L && PlayerInfo.getBonusPoints() >= 10L || mode != 1 || selection != 2) {
            // Screens under 320 px tall drop the line breaks so the text fits.
            String lineBreak = screenHeight < 320 ? "" : "\n";
            String heading = LocaleStrings.localize(1654, "di_\u73b0\u6709\u8d44\u6e90", (String[][])null);
            String goldLabel = (new StringBuffer()).append(LocaleStrings.localize(1917, "di_\u6807\u9898\u9ec4\u91d1", (String[][])null)).append("\uff1a").toString();
            String silverLabel = (new StringBuffer()).append(LocaleStrings.localize(1916, "di_\u6807\u9898\u767d\u94f6", (String[][])null)).append("\uff1a").toString();
            String copperUnit = LocaleStrings.localize(1652, "di_\u94dc\u94b1\u6570", (String[][])null);
            String grainUnit = LocaleStrings.localize(214, "di_\u7cae\u98df\u6570", (String[][])null);
            String copperLabel = (new StringBuffer()).append(LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", (String[][])null)).append("\uff1a").toString();
            String grainLabel = (new StringBuffer()).append(LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", (String[][])null)).append("\uff1a").toString();
            if(selection == 2 && mode == 0) {
               // Tab 0's upper bound is ownedSilver times the per-unit rate, computed as a long: 7
               // at 100 gives 700.
               String text = (new StringBuffer()).append(heading).append(lineBreak).append(goldLabel).append(AccountStore.getLastUpdateTime()).append(lineBreak).append(silverLabel).append(AccountStore.getLastSyncTime()).append(lineBreak).append(LocaleStrings.localize(2194, "di_\u9ec4\u91d1\u7a0e\u767d\u94f6", (String[][])null)).append(lineBreak).append(LocaleStrings.localize(1653, "di_\u8fd8\u53ef\u591f\u94b1", (String[][])null)).append(ownedSilver * silverPerUnit).toString();
               CountryScreen.initAdjustPanel(1L, ownedSilver * silverPerUnit, text, copperUnit);
               return;
            }

            if(selection == 3) {
               String text = (new StringBuffer()).append(heading).append(lineBreak).append(goldLabel).append(AccountStore.getLastUpdateTime()).append(lineBreak).append(silverLabel).append(AccountStore.getLastSyncTime()).append(lineBreak).append(LocaleStrings.localize(2194, "di_\u9ec4\u91d1\u7a0e\u767d\u94f6", (String[][])null)).append(lineBreak).append(LocaleStrings.localize(2112, "di_\u4eca\u5929\u7cae\u98df", (String[][])null)).append(":").append(ownedSilver * grainPerUnit).toString();
               CountryScreen.initAdjustPanel(1L, ownedSilver * grainPerUnit, text, grainUnit);
               return;
            }

            if(selection == 0) {
               // Tab 1 converts only whole tens: a getGold() value of 95 at copperRate 8 gives 95
               // / 10 * 8 = 72.
               String text = (new StringBuffer()).append(heading).append("\n").append(copperLabel).append(PlayerInfo.getGold()).append("\n").append(LocaleStrings.localize(1656, "di_\u53ef\u8f6c\u5316\u7cae", (String[][])null)).append(PlayerInfo.getGold() / 10L * copperRate).toString();
               CountryScreen.initAdjustPanel(1L, PlayerInfo.getGold() / 10L * copperRate, text, grainUnit);
               return;
            }

            if(selection == 2 && mode == 1) {
               String text = (new StringBuffer()).append(heading).append("\n").append(grainLabel).append(PlayerInfo.getBonusPoints()).append("\n").append(LocaleStrings.localize(1655, "di_\u53ef\u8f6c\u6362\u94b1", (String[][])null)).append(PlayerInfo.getBonusPoints() / 10L * grainRate).toString();
               CountryScreen.initAdjustPanel(1L, PlayerInfo.getBonusPoints() / 10L * grainRate, text, copperUnit);
            }

            return;
         }

         TipPanel.showSureDialog(LocaleStrings.localize(1695, "di_\u63d0\u793a\u7cae\u4e0d\u591f\u8f6c", (String[][])null));
         return;
      }

      TipPanel.showSureDialog(LocaleStrings.localize(1694, "di_\u63d0\u793a\u94b1\u4e0d\u591f\u8f6c", (String[][])null));
   }

   /**
    * Parses the rate reply in a fixed order: ownedSilver, copperRate, grainRate, lastVersion,
    * silverPerUnit, grainPerUnit, then a short that is read and discarded. Hiding the tip removes
    * the waiting dialog from open(), and once copperRate is nonzero drawMain stops showing string
    * 1646.
    */
   public static void readRates(String stream) {
      ownedSilver = DataReader.readInt2(stream);
      copperRate = DataReader.readLong2(stream);
      grainRate = DataReader.readLong2(stream);
      lastVersion = DataReader.readInt2(stream);
      silverPerUnit = DataReader.readLong2(stream);
      grainPerUnit = DataReader.readLong2(stream);
      DataReader.readShort2(stream);
      TipPanel.setTipVisible(false);
   }

   /**
    * Writes one type byte and the long amount into a named DataReader output, copies the bytes out
    * before closing it, and queues them under id 4434. Types 0 and 1 are tab 1 conversions; 2 and
    * 4 are tab 0 left-button purchases; 3 and 5 are centre-button purchases carrying ten times the
    * quantity.
    */
   private static void sendExchange(int type, long amount) {
      String stream = "reqExchange";
      DataReader.createOutput("reqExchange");
      DataReader.writeByte(stream, (byte)type);
      DataReader.writeLong(stream, amount);
      byte[] payload = DataReader.toByteArray(stream);
      DataReader.closeOutput(stream);
      PacketBatch.addPayload((short)4434, payload);
   }

   /**
    * Reads the exchange reply: a result byte, then the new PlayerInfo gold and bonus points, the
    * two AccountStore values and ownedSilver, which are applied whatever the result. Hiding the
    * tip removes the waiting dialog before the result chooses a message.
    */
   public static void readExchangeResult(String stream) {
      byte result = DataReader.readByte2(stream);
      PlayerInfo.setGold(DataReader.readLong2(stream));
      PlayerInfo.setBonusPoints(DataReader.readLong2(stream));
      AccountStore.setLastUpdateTime(DataReader.readLong2(stream));
      AccountStore.setLastSyncTime(DataReader.readLong2(stream));
      ownedSilver = DataReader.readInt2(stream);
      TipPanel.setTipVisible(false);
      // Result 0 shows a success message chosen by mode; -1 to -5 each show their own failure
      // message. Each of these cases returns to state 0, while any other code leaves the state and
      // the dialog step unchanged.
      if(result == 0) {
         if(mode == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(1703, "di_\u63d0\u793a\u8d2d\u4e70\u6210\u529f", (String[][])null));
            state = 0;
            return;
         }

         if(mode == 1) {
            TipPanel.showSureDialog(LocaleStrings.localize(1702, "di_\u63d0\u793a\u8f6c\u6362\u6210\u529f", (String[][])null));
            state = 0;
            return;
         }
      } else {
         if(result == -1) {
            TipPanel.showSureDialog(LocaleStrings.localize(1704, "di_\u63d0\u793a\u8f6c\u6362\u5931\u8d25", (String[][])null));
            state = 0;
            return;
         }

         if(result == -2) {
            TipPanel.showSureDialog(LocaleStrings.localize(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", (String[][])null));
            state = 0;
            return;
         }

         if(result == -3) {
            TipPanel.showSureDialog("\u7cae\u98df\u4e0d\u8db3.");
            state = 0;
            return;
         }

         if(result == -4) {
            TipPanel.showSureDialog((new StringBuffer()).append(LocaleStrings.localize(2098, "di_\u9ec4\u91d1\u4e0d\u8db3", (String[][])null)).append(".").toString());
            state = 0;
            return;
         }

         if(result == -5) {
            TipPanel.showSureDialog(LocaleStrings.localize(876, "di_\u63d0\u793a\u767d\u94f6\u4e0d\u8db3", (String[][])null));
            state = 0;
         }
      }

   }
}
