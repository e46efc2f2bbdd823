/*
 * Handles input for a city panel as a state machine keyed on the shared sceneSubstate byte. Each
 * call to update() reads touches and key presses for the current sub-state and moves that screen's
 * focus index. When a choice is confirmed, by key or by TipPanel.getActionState() reporting 2, it changes
 * sceneSubstate, starts a CityClient request, or hands control to TroopPanel, SendPanel, TaxDialog
 * or a popup menu. Static fields carry the hit rectangles, paging counters, list sizes and the
 * selected city from one call to the next. CityClient.entryMode decides whether leaving a screen
 * returns to sub-state 20 or sets CityClient.panelState to 0.
 */
package unnamed;

public final class CityInfoPanel {
   /**
    * Screen size is read once, when the class is initialised, and every layout value below is
    * derived from it.
    */
   private static int screenWidth = ThreadUtil.getScreenWidth();
   private static int screenHeight = ThreadUtil.getScreenHeight();
   private static int extraState;
   /**
    * Horizontal margin scaled from a 240-wide base: 5 * 240 / 240 = 5, while a 480-wide screen
    * gives 10.
    */
   private static int marginX = 5 * screenWidth / 240;
   /**
    * Vertical margin scaled from a 320-high base, so a 320 screen gives 5. Sub-states 30 and 60
    * overwrite it before sizing their popups.
    */
   private static int marginY = 5 * screenHeight / 320;
   private static int[] closeButtonRect;
   private static int listResult = 0;
   static byte sceneSubstate;
   /**
    * Parallel to popupImages: popupKeys[i] is the button key whose two image ids are
    * popupImages[i]. Index 2 is the return item, and indexes 7, 8 and 9 are the garrison and expel
    * actions used by the popups below.
    */
   private static String[] popupKeys = new String[]{"popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look"};
   private static short[][] popupImages = new short[][]{{2549, 2549}, {2942, 2942}, {2938, 2938}, {2544, 2544}, {2544, 2544}, {2933, 2933}, {2823, 2823}, {2934, 2934}, {3230, 3230}, {2933, 2933}};
   private static int selectedIndex;
   static long selectedCityId;
   private static int cityListFocus;
   private static int[] backButtonRect;
   private static String selectedCityName;
   /**
    * Indexed as currentPage * pageSize + row. For example, page 2 with a page size of 8 and row 3
    * gives index 19.
    */
   private static long[] cityIds;
   static boolean enabled;
   private static String citySayKey = "Infopanel_CitySay";
   private static short[] prevPageRect;
   private static short[] nextPageRect;
   private static short[] pageInputRect;
   private static int currentPage;
   private static int pageCount;
   private static int cityCount;
   private static int pageSize;
   static String cityNotice = "";
   private static int[] helpButtonRect;
   private static String levyHelpText = LocaleStrings.localize(1829, "di_\u8bf4\u660e\u57ce\u6c60\u5f81\u6536\u8bf4\u660e", null);
   private static int[] expelBackRect;
   private static int expelFocus;
   static int expelIndex;
   static int expelCount;
   private static int expelListSize;
   private static int[] expelPrevRect;
   private static int[] expelNextRect;
   private static boolean expelBusy;
   private static int[] abandonCancelRect;
   private static int[] abandonConfirmRect;
   private static int abandonFocus;
   static boolean abandonBlocked;
   /**
    * Read by sub-state 50: when set, a successful tax change also returns to sub-state 20.
    */
   static boolean closeAfterTax = false;
   private static int[] garrisonBackRect;
   private static int[] garrisonSendRect;
   private static int[] garrisonPermissionRect;
   private static int garrisonFocus;
   private static int garrisonCount;
   private static int garrisonSelected;
   private static String garrisonPopupKey = "garrisonlistup";
   static boolean permissionChanged;
   private static String taxListKey = "taxList";
   static int taxChoice;
   private static int homeChoice;
   private static String homeListKey = "homdownlist";
   private static String[] inputKeys = new String[]{"bInput1"};
   /**
    * Holds the last non-empty text from the "bInput1" field so the name survives frames where the
    * field reads empty.
    */
   static String[] inputValues = new String[]{""};
   private static int auxCounter = 0;
   private static int infoFocus;

   /**
    * Handles input for the current sub-state. Returns -1 while the panel stays open,
    * otherwise a result for the caller.
    */
   public static int update() {
      // Sub-state 6 is the paged city list. The focus values are 0 for the list, 1 for previous
      // page, 2 for the page-number box, 3 for next page and 4 for back.
      if(sceneSubstate == 6) {
         // The list is rebuilt whenever the city count changes, so cityIds matches the current
         // city set before it is indexed on the next line.
         if(cityCount != Cities.getAll().length) {
            rebuildCityList();
         }

         selectedIndex = ListManager.getSelected("citylist");
         long cityId;
         // The row is local to the current page, so the page offset is added to find the entry in
         // the full id array.
         selectedCityName = Cities.getName(cityId = cityIds[currentPage * pageSize + selectedIndex]);
         selectedCityId = cityId;
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            // Each touch target only records its focus and calls TipPanel.markActionTime before returning.
            // The matching action runs in the block that checks for a confirm or dialog state 2.
            // The input is cleared so the same touch is not read again on the next call.
            if(WindowRegistry.fillRect(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3]) || WindowRegistry.isKeyPressed(262144)) {
               cityListFocus = 4;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            if(WindowRegistry.fillRect(1, prevPageRect[0], prevPageRect[1], prevPageRect[2], prevPageRect[3]) || WindowRegistry.isKeyPressed(131072)) {
               cityListFocus = 1;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            if(WindowRegistry.fillRect(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3])) {
               cityListFocus = 3;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            if(WindowRegistry.fillRect(1, pageInputRect[0], pageInputRect[1], pageInputRect[2], pageInputRect[3])) {
               cityListFocus = 2;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
               return -1;
            }

            // Once focus is off the list, key 1 steps focus down toward 0 and key 2 steps it up,
            // stopping at 4. Key 65536 confirms whatever is focused.
            if(cityListFocus != 0) {
               if(WindowRegistry.isKeyPressed(1)) {
                  if(cityListFocus >= 1) {
                     --cityListFocus;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2) && cityListFocus < 4) {
                  ++cityListFocus;
               }

               WindowRegistry.clearInput();
            }

            // The list is updated in mode 3 while it holds focus and in mode 2 otherwise.
            listResult = ListManager.handleInput("citylist", cityListFocus == 0?3:2);
            if(ListManager.getItemCount("citylist") != 0) {
               // The list result is encoded. A value of 10000 or more means a row was chosen, so
               // 10003 becomes row 3 and is confirmed. A value equal to the count means the cursor
               // moved past the last row, so focus jumps to previous page. A value of -100 or less
               // encodes -(100 + row), so -102 gives row 2 and focus goes back to the list.
               if(listResult >= 10000) {
                  listResult -= 10000;
                  cityListFocus = 0;
                  confirmed = true;
               } else if(listResult == ListManager.getItemCount("citylist")) {
                  listResult = ListManager.getItemCount("citylist") - 1;
                  if(listResult == ListManager.getItemCount("citylist") - 1) {
                     cityListFocus = 1;
                  }
               } else if(listResult <= -100) {
                  listResult = -listResult - 100;
                  cityListFocus = 0;
               }
            } else if(listResult == 0) {
               cityListFocus = 1;
            }
         }

         String pageText;
         int page;
         // A typed page number is applied only if it is non-empty and numeric, differs from the
         // 1-based current page, and falls within 1..pageCount. For example, "3" with 5 pages
         // calls showPage(2). The text is cleared afterwards so the same jump is not applied
         // again.
         if(!(pageText = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(pageText) && pageCount != 0 && !pageText.equals(currentPage + 1 + "") && (page = ThreadUtil.parseInt(pageText)) >= 1 && page <= pageCount) {
            showPage(page - 1);
            WindowRegistry.removeWindow("compage");
         }

         if(confirmed || dialogState == 2) {
            if(cityListFocus == 4) {
               WindowRegistry.clearInput();
               return 0;
            }

            if(cityListFocus == 0) {
               int dataState;
               // A data state of 0 means the city can be opened at once, so it is loaded and scene
               // 10 is entered. A state of 1 requests the city data and shows a waiting dialog.
               // Any other state does nothing.
               if((dataState = Cities.getDataState(selectedCityId)) == 0) {
                  sceneSubstate = 22;
                  CityClient.setCity(selectedCityId);
                  CityClient.loadCity();
                  GameStateMachine.setState(10);
                  CityClient.setView(4);
               } else if(dataState == 1) {
                  CityClient.setRequestFlag(2);
                  CityClient.requestCity(0, selectedCityId, null);
                  TipPanel.showInfoDialog(LocaleStrings.localize(188, "di_联网城池数据", null));
               }
            } else if(cityListFocus == 1) {
               // This is the same as currentPage > 0, so paging back stops at the first page.
               // showPage still runs to refresh it.
               if(currentPage + 1 > 1) {
                  --currentPage;
               }

               showPage(currentPage);
            } else if(cityListFocus == 2) {
               // Opens the page-number input pre-filled with the 1-based current page. The result
               // is picked up by the page-jump check above on a later call.
               WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), currentPage + 1 + "", 0, 1, 5, 1, false);
            } else if(cityListFocus == 3) {
               // Paging forward stops at the last page, pageCount - 1.
               if(currentPage < pageCount - 1) {
                  ++currentPage;
               }

               showPage(currentPage);
            }
         }

         return -1;
      }

      // Sub-state 7 shows the city's text. The close touch or key 262144 sets infoFocus to 0, and
      // the panel returns 0 only when that focus is confirmed.
      if(sceneSubstate == 7) {
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            if(WindowRegistry.fillRect(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3]) || WindowRegistry.isKeyPressed(262144)) {
               infoFocus = 0;
               TipPanel.markActionTime();
            }

            if(WindowRegistry.isKeyPressed(65536)) {
               confirmed = true;
            }

            // The text only scrolls while no dialog is active.
            ImageCache.handleDrag(citySayKey, 3);
         }

         if(!confirmed && dialogState != 2 || infoFocus != 0) {
            return -1;
         }

         return 0;
      }

      if(sceneSubstate == 29) {
         // The notice is requested on every call until cityNotice becomes non-empty.
         if(cityNotice.equals("")) {
            CityClient.requestNotice(selectedCityId, selectedCityName);
         }

         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            // Close (touch or key 262144) sets focus 0 and help sets focus 1. Keys 1 and 2 both
            // toggle focus between 0 and 1, because there are only two targets.
            if(!WindowRegistry.fillRect(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
               if(WindowRegistry.fillRect(1, helpButtonRect[0], helpButtonRect[1], helpButtonRect[2], helpButtonRect[3])) {
                  infoFocus = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else {
                  if(WindowRegistry.isKeyPressed(1)) {
                     if(infoFocus == 1) {
                        infoFocus = 0;
                     } else if(infoFocus == 0) {
                        infoFocus = 1;
                     }
                  }

                  if(WindowRegistry.isKeyPressed(2)) {
                     if(infoFocus == 1) {
                        infoFocus = 0;
                     } else if(infoFocus == 0) {
                        infoFocus = 1;
                     }
                  }

                  if(WindowRegistry.isKeyPressed(65536)) {
                     confirmed = true;
                  }
               }
            } else {
               infoFocus = 0;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            }
         }

         int result;
         if(confirmed || dialogState == 2) {
            if(infoFocus == 0) {
               // If a notice is open, confirming close only clears the notice flags and keeps the
               // panel up. Only a second confirm yields result 0.
               if(!CityClient.noticeOpen) {
                  result = 0;
               } else {
                  CityClient.noticeState = 0;
                  CityClient.noticeOpen = false;
                  result = -1;
               }
            } else {
               if(infoFocus == 1) {
                  // Help runs in sub-state 31, which comes back to 29 once CityClient.updateHelp
                  // returns 0.
                  sceneSubstate = 31;
                  CityClient.showHelp(levyHelpText);
               }

               result = -1;
            }
         } else {
            result = -1;
         }

         // With entryMode 93 the whole panel closes. Otherwise control returns to sub-state 20,
         // and the method falls through to the final return of -1.
         if(result == 0) {
            if(CityClient.entryMode == 93) {
               return 0;
            }

            sceneSubstate = 20;
         }
      } else if(sceneSubstate == 30) {
         // Sub-state 30 is the paged expel list. The focus values are 0 for the list, 1 for back,
         // 2 for previous page and 3 for next page.
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            if(!WindowRegistry.fillRect(1, expelBackRect[0], expelBackRect[1], expelBackRect[2], expelBackRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
               if(WindowRegistry.fillRect(1, expelPrevRect[0], expelPrevRect[1], expelPrevRect[2], expelPrevRect[3])) {
                  expelFocus = 2;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if(WindowRegistry.fillRect(1, expelNextRect[0], expelNextRect[1], expelNextRect[2], expelNextRect[3])) {
                  expelFocus = 3;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               }
            } else {
               expelFocus = 1;
               TipPanel.markActionTime();
               WindowRegistry.clearInput();
            }

            if(expelFocus != 0) {
               // Key 1 steps focus 1 to 3 to 2 to 0. Key 2 walks back, 2 to 3 to 1 to 0, so both
               // keys end on the list.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(expelFocus == 1) {
                     expelFocus = 3;
                  } else if(expelFocus == 3) {
                     expelFocus = 2;
                  } else if(expelFocus == 2) {
                     expelFocus = 0;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(expelFocus == 3) {
                     expelFocus = 1;
                  } else if(expelFocus == 1) {
                     expelFocus = 0;
                  } else if(expelFocus == 2) {
                     expelFocus = 3;
                  }
               }

               WindowRegistry.clearInput();
            }

            listResult = ListManager.handleInput("expellist", 3);
            // expelIndex is refreshed every call because sub-state 53 and the popup below read it
            // to find the chosen entry's owner and player.
            expelIndex = ListManager.getSelected("expellist");
            if(ListManager.getItemCount("expellist") != 0) {
               if(listResult >= 10000) {
                  listResult -= 10000;
                  expelFocus = 0;
                  confirmed = true;
               } else if(listResult == ListManager.getItemCount("expellist")) {
                  listResult = ListManager.getItemCount("expellist") - 1;
                  if(listResult == ListManager.getItemCount("expellist") - 1) {
                     expelFocus = 2;
                  }
               } else if(listResult == -1) {
                  listResult = 0;
               } else if(listResult <= -100) {
                  listResult = -listResult - 100;
                  expelFocus = 0;
               }
            }
         }

         if(confirmed || dialogState == 2) {
            if(expelFocus == 1) {
               WindowRegistry.clearInput();
               if(CityClient.entryMode == 99) {
                  CityClient.panelState = 0;
               } else {
                  sceneSubstate = 20;
               }
            } else if(expelFocus == 0) {
               // The action popup is sized from the font height. Its width is 50 + 2 * marginX +
               // 10, which is 70 when marginX is 5. It is centred, so on a 240-wide screen its
               // left edge is (240 - 70) / 2 = 85.
               sceneSubstate = 53;
               marginY = 960 / screenHeight;
               int popupHeight = 5 * (TipPanel.getFrameHeight(7) + marginY + 5);
               int popupWidth = 50 + 2 * marginX + 10;
               String owner;
               // Under entryMode 99 the owner comes from CityClient. Otherwise it is looked up for
               // the selected city. Sub-state 53 repeats this choice so it matches the same items.
               if(CityClient.entryMode == 99) {
                  owner = CityClient.ownerName;
               } else {
                  owner = Cities.getOwner(selectedCityId);
               }

               CommandQueue.addPositionedCommand(popupKeys[7], 7, popupImages[7][0], popupImages[7][1], "", 50 + 2 * marginX);
               CommandQueue.addPositionedCommand(popupKeys[9], 7, popupImages[9][0], popupImages[9][1], "", 50 + 2 * marginX);
               CommandQueue.addPositionedCommand(popupKeys[2], 7, popupImages[2][0], popupImages[2][1], "", 50 + 2 * marginX);
               MenuManager.removeMenu(garrisonPopupKey, false);
               if(MenuManager.addMenu(garrisonPopupKey, (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
                  // If the entry belongs to the city's owner, the view item (index 9) is offered.
                  // Otherwise the expel item (index 7) is offered. The return item is always added
                  // last.
                  if(owner.equals(CityClient.expelOwners[expelIndex])) {
                     MenuManager.addItem(garrisonPopupKey, popupKeys[9]);
                  } else {
                     MenuManager.addItem(garrisonPopupKey, popupKeys[7]);
                  }

                  MenuManager.addItem(garrisonPopupKey, popupKeys[2]);
               }

               MenuManager.resetSelection(garrisonPopupKey);
            } else if(expelFocus == 2) {
               CityClient.setListFlag(2);
               // A page request is sent only when expelBusy is false. The cached page is dropped
               // and the list reset first, so stale rows are not shown while waiting.
               if(!expelBusy) {
                  CityClient.expelCache = null;
                  // Previous page is requested only when expelPage is above 1, asking for
                  // expelPage - 1.
                  if(CityClient.expelPage > 1) {
                     ListManager.removeItems("expellist");
                     CityClient.requestExpelList(selectedCityId, selectedCityName, CityClient.expelPage - 1);
                  }
               }
            } else if(expelFocus == 3) {
               CityClient.setListFlag(2);
               if(!expelBusy) {
                  CityClient.expelCache = null;
                  // Next page is requested only while expelLoadedPage is behind expelPage, asking
                  // for expelLoadedPage + 1.
                  if(CityClient.expelLoadedPage < CityClient.expelPage) {
                     ListManager.removeItems("expellist");
                     CityClient.requestExpelList(selectedCityId, selectedCityName, CityClient.expelLoadedPage + 1);
                  }
               }
            }
         }

         // An expelListSize of 0 marks the list as not yet built. It is filled once, as soon as
         // CityClient has delivered entries.
         if(expelListSize == 0 && CityClient.expelEntries != null) {
            expelListSize = expelCount = CityClient.expelEntries.length;
            buildExpelList();
         }

         return -1;
      } else if(sceneSubstate == 31) {
         // Sub-state 31 drives the help text and returns to the levy info screen (29) once it
         // reports 0.
         if(CityClient.updateHelp() == 0) {
            sceneSubstate = 29;
         }
      } else if(sceneSubstate == 34) {
         int dialogResult;
         // A non-zero dialog result is passed straight to the caller. While the dialog returns 0,
         // the waiting message is shown and page 1 of the expel list is requested on that call.
         if((dialogResult = TipPanel.checkTipResult()) != 0) {
            return dialogResult;
         }

         TipPanel.showInfoDialog(LocaleStrings.localize(102, "di_\u8054\u7f51\u5237\u65b0\u4e2d", null));
         CityClient.requestExpelList(selectedCityId, selectedCityName, 1);
      } else if(sceneSubstate == 32) {
         int transferResult;
         // A transfer result of 1 is mapped to -1 so the panel stays open. Every other value is
         // returned as is.
         if((transferResult = TroopPanel.updateTransfer()) == 1) {
            transferResult = -1;
         }

         return transferResult;
      } else if(sceneSubstate == 40) {
         // A city with a lock count above zero cannot be abandoned. While blocked, only cancel
         // responds: the confirm touch and the focus keys are skipped.
         if(Cities.getLockCount(selectedCityId) <= 0) {
            abandonBlocked = false;
         } else {
            abandonBlocked = true;
         }

         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         if(dialogState == 0) {
            if(WindowRegistry.fillRect(1, abandonCancelRect[0], abandonCancelRect[1], abandonCancelRect[2], abandonCancelRect[3]) || WindowRegistry.isKeyPressed(262144)) {
               abandonFocus = 1;
               TipPanel.markActionTime();
            }

            if(!abandonBlocked) {
               if(WindowRegistry.fillRect(1, abandonConfirmRect[0], abandonConfirmRect[1], abandonConfirmRect[2], abandonConfirmRect[3])) {
                  abandonFocus = 0;
                  TipPanel.markActionTime();
               }

               // Focus 0 is confirm and focus 1 is cancel. Keys 1 and 2 both toggle between them.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(abandonFocus == 1) {
                     abandonFocus = 0;
                  } else if(abandonFocus == 0) {
                     abandonFocus = 1;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(abandonFocus == 0) {
                     abandonFocus = 1;
                  } else if(abandonFocus == 1) {
                     abandonFocus = 0;
                  }

                  WindowRegistry.clearInput();
               }
            }
         }

         if(confirmed || dialogState == 2) {
            if(abandonFocus == 1) {
               WindowRegistry.clearInput();
               if(CityClient.entryMode == 98) {
                  CityClient.panelState = 0;
               } else {
                  sceneSubstate = 20;
               }
            } else if(abandonFocus == 0) {
               // Under entryMode 98 the city comes from CityClient rather than the list selection.
               // The panel stays in sub-state 40 and is reset after the request is sent.
               WindowRegistry.clearInput();
               if(CityClient.entryMode == 98) {
                  CityClient.abandonCity(CityClient.cityId, CityClient.cityName);
               } else {
                  CityClient.abandonCity(selectedCityId, selectedCityName);
               }

               sceneSubstate = 40;
               resetAbandonPanel();
            }
         }
      } else if(sceneSubstate == 50) {
         // The poll returns -100 on cancel, a non-negative rate on success, and any other negative
         // value while still pending, which leaves the state unchanged.
         long taxResult = TaxDialog.poll();
         if(CityClient.entryMode == 97) {
            // Under entryMode 97 both cancel and a successful rate close the panel through
            // panelState. The rate is sent with CityClient's own city.
            if(taxResult == -100L) {
               CityClient.panelState = 0;
            } else if(taxResult >= 0L) {
               TipPanel.showInfoDialog(LocaleStrings.localize(1858, "di_\u63d0\u793a\u7a0e\u7387\u8c03\u6574", null));
               CityClient.setTaxRate(CityClient.cityId, CityClient.cityName, (int)taxResult);
               CityClient.panelState = 0;
            }
         } else if(taxResult == -100L) {
            sceneSubstate = 20;
         } else if(taxResult >= 0L) {
            CityClient.setTaxRate(selectedCityId, Cities.getName(selectedCityId), (int)taxResult);
            if(closeAfterTax) {
               sceneSubstate = 20;
            }
         }
      } else if(sceneSubstate == 60) {
         // The garrison list is built once, when nothing has been counted yet and TroopPanel
         // reports its data ready.
         if(garrisonCount == 0 && TroopPanel.garrisonReady != 0) {
            garrisonCount = TroopPanel.garrisonIds.length;
            buildGarrisonList();
         }

         garrisonSelected = ListManager.getSelected("garrisonlist");
         boolean confirmed = false;
         int dialogState = TipPanel.getActionState();
         // The focus values are 0 for permission, 1 for the list, 2 for send and 3 for back. The
         // send touch or key 131072 returns at once, leaving the action for a later call.
         if(dialogState == 0) {
            if(WindowRegistry.fillRect(1, garrisonSendRect[0], garrisonSendRect[1], garrisonSendRect[2], garrisonSendRect[3]) || WindowRegistry.isKeyPressed(131072)) {
               garrisonFocus = 2;
               TipPanel.markActionTime();
               return -1;
            }

            if(!WindowRegistry.fillRect(1, garrisonBackRect[0], garrisonBackRect[1], garrisonBackRect[2], garrisonBackRect[3]) && !WindowRegistry.isKeyPressed(262144)) {
               if(WindowRegistry.fillRect(1, garrisonPermissionRect[0], garrisonPermissionRect[1], garrisonPermissionRect[2], garrisonPermissionRect[3])) {
                  garrisonFocus = 0;
                  TipPanel.markActionTime();
               }
            } else {
               garrisonFocus = 3;
               TipPanel.markActionTime();
            }

            if(garrisonFocus != 1) {
               // Key 1 steps focus 3 to 2 to 1 and wraps 0 to 3. Key 2 steps 0 to 1 to 2 to 3 and
               // wraps 3 to 0.
               if(WindowRegistry.isKeyPressed(1)) {
                  if(garrisonFocus == 1) {
                     garrisonFocus = 0;
                  } else if(garrisonFocus == 2) {
                     garrisonFocus = 1;
                  } else if(garrisonFocus == 3) {
                     garrisonFocus = 2;
                  } else if(garrisonFocus == 0) {
                     garrisonFocus = 3;
                  }
               } else if(WindowRegistry.isKeyPressed(65536)) {
                  confirmed = true;
               } else if(WindowRegistry.isKeyPressed(2)) {
                  if(garrisonFocus == 0) {
                     garrisonFocus = 1;
                  } else if(garrisonFocus == 1) {
                     garrisonFocus = 2;
                  } else if(garrisonFocus == 2) {
                     garrisonFocus = 3;
                  } else if(garrisonFocus == 3) {
                     garrisonFocus = 0;
                  }
               }

               WindowRegistry.clearInput();
            }

            selectedIndex = ListManager.getSelected("garrisonlist");
            listResult = ListManager.handleInput("garrisonlist", 3);
            if(ListManager.getItemCount("garrisonlist") != 0) {
               // The list encoding matches the city list, but rows chosen here move focus to 1.
               // Moving past the last row focuses send, and -1 moves focus to permission.
               if(listResult >= 10000) {
                  listResult -= 10000;
                  garrisonFocus = 1;
                  confirmed = true;
               } else if(listResult == ListManager.getItemCount("garrisonlist")) {
                  listResult = ListManager.getItemCount("garrisonlist") - 1;
                  if(listResult == ListManager.getItemCount("garrisonlist") - 1) {
                     garrisonFocus = 2;
                  }
               } else if(listResult == -1) {
                  listResult = 1;
                  garrisonFocus = 0;
               } else if(listResult <= -100) {
                  listResult = -listResult - 100;
                  garrisonFocus = 1;
               }
            }
         }

         if(confirmed || dialogState == 2) {
            // Back only acts under entryMode 96, where it closes the panel. In any other mode this
            // branch changes nothing.
            if(garrisonFocus == 3) {
               if(CityClient.entryMode == 96) {
                  CityClient.panelState = 0;
               }
            } else if(garrisonFocus == 2) {
               sceneSubstate = 2;
               SendPanel.open(null, 5, selectedCityId, selectedCityName);
            } else if(garrisonFocus == 1) {
               // The send popup opens only for a garrison owned by the current account. The inner
               // test repeats the outer one, so the send item (index 8) is the one added, followed
               // by return.
               if(PlayerInfo.getPlayerName().equals(TroopPanel.garrisonOwners[selectedIndex])) {
                  sceneSubstate = 23;
                  marginY = 960 / screenHeight;
                  int popupHeight = 5 * (TipPanel.getFrameHeight(7) + marginY + 5);
                  int popupWidth = 50 + 2 * marginX + 10;
                  CommandQueue.addPositionedCommand(popupKeys[7], 7, popupImages[7][0], popupImages[7][1], "", 50 + 2 * marginX);
                  CommandQueue.addPositionedCommand(popupKeys[8], 7, popupImages[8][0], popupImages[8][1], "", 50 + 2 * marginX);
                  CommandQueue.addPositionedCommand(popupKeys[2], 7, popupImages[2][0], popupImages[2][1], "", 50 + 2 * marginX);
                  MenuManager.removeMenu(garrisonPopupKey, false);
                  if(MenuManager.addMenu(garrisonPopupKey, (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
                     if(!PlayerInfo.getPlayerName().equals(TroopPanel.garrisonOwners[selectedIndex])) {
                        MenuManager.addItem(garrisonPopupKey, popupKeys[7]);
                     } else {
                        MenuManager.addItem(garrisonPopupKey, popupKeys[8]);
                     }

                     MenuManager.addItem(garrisonPopupKey, popupKeys[2]);
                  }

                  MenuManager.resetSelection(garrisonPopupKey);
               }
            } else if(garrisonFocus == 0) {
               // Permission opens the tax list menu in sub-state 70.
               sceneSubstate = 70;
               openTaxList();
            }
         }
      } else if(sceneSubstate == 61) {
         int editorResult;
         // The editor returns 0 on cancel and 1 on save. A save is sent only when the text differs
         // from the city's stored notice. Either way, entryMode 95 closes the panel and any other
         // mode returns to 20.
         if((editorResult = CityClient.updateNoticeEditor()) == 0) {
            if(CityClient.entryMode == 95) {
               CityClient.panelState = 0;
            } else {
               sceneSubstate = 20;
            }
         } else if(editorResult == 1) {
            if(!CityClient.noticeText.equals(Cities.getNotice(CityClient.cityId))) {
               CityClient.saveNotice(CityClient.cityId, null, CityClient.noticeText);
               TipPanel.showInfoDialog(LocaleStrings.localize(1788, "di_\u6807\u9898\u4fee\u6539\u516c\u544a", null));
            }

            if(CityClient.entryMode == 95) {
               CityClient.panelState = 0;
            } else {
               sceneSubstate = 20;
            }
         }
      } else if(sceneSubstate == 23) {
         String choice;
         // Return goes back to the garrison list. Expel sends the selected garrison id and waits
         // in 60. Send opens troop selection in 63.
         if((choice = pollPopup(garrisonPopupKey)).equals(popupKeys[2])) {
            sceneSubstate = 60;
         } else if(choice.equals(popupKeys[7])) {
            TipPanel.showInfoDialog(LocaleStrings.localize(1854, "di_\u63d0\u793a\u9a71\u9010\u4e2d", null));
            CityClient.expel(selectedCityId, null, TroopPanel.garrisonIds[selectedIndex]);
            sceneSubstate = 60;
         } else if(choice.equals(popupKeys[8])) {
            sceneSubstate = 63;
            TroopPanel.openSelect(0, 0);
         }
      } else if(sceneSubstate == 70) {
         long cityId;
         // Under entryMode 96 the permission is set for CityClient's city rather than the list
         // selection.
         if(CityClient.entryMode == 96) {
            cityId = CityClient.cityId;
         } else {
            cityId = selectedCityId;
         }

         // The menu index is 0-based, so the first entry is sent as 1. A menu result ending in "2"
         // is treated as a confirm.
         taxChoice = MenuManager.getSelected(taxListKey) + 1;
         if(MenuManager.pollSelection(taxListKey, 3).endsWith("2")) {
            TipPanel.showInfoDialog(LocaleStrings.localize(1855, "di_\u63d0\u793a\u6743\u9650\u8bbe\u7f6e\u4e2d", null));
            CityClient.setPermission(Cities.getServerId(cityId), Cities.getName(cityId), taxChoice);
            if(permissionChanged) {
               permissionChanged = false;
            }

            sceneSubstate = 60;
         }
      } else if(sceneSubstate == 80) {
         String inputText;
         // The latest text from the input field is kept in inputValues[0]. An empty read leaves
         // the previous value in place.
         if(!(inputText = WindowRegistry.getWindowText(inputKeys[0])).equals("")) {
            inputValues[0] = inputText;
         }

         homeChoice = MenuManager.getSelected(homeListKey);
         if(MenuManager.pollSelection(homeListKey, 3).endsWith("2")) {
            // Choice 0 opens the name input, choice 2 transfers the city, and choice 1 cancels.
            // Under entryMode 94 a transfer only shows a message and sets entryMode to 75 instead
            // of sending a request.
            if(homeChoice == 0) {
               WindowRegistry.addWindow(inputKeys[0], LocaleStrings.localize(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", null), inputValues[0], 0, 3, 16, 0, false);
            } else if(homeChoice == 2) {
               if(CityClient.entryMode == 94) {
                  TipPanel.showDialog(LocaleStrings.localize(1821, "re_\u63d0\u793a\u57ce\u6c60\u8ba9\u8d24", new String[][]{{"\u57ce\u6c60\u540d", selectedCityName}, {"\u541b\u4e3b\u540d", inputValues[0]}}), 0);
                  CityClient.entryMode = 75;
               } else {
                  CityClient.transferCity(selectedCityId, selectedCityName, 0L, inputText);
               }

               sceneSubstate = 20;
            } else if(homeChoice == 1) {
               if(CityClient.entryMode == 94) {
                  CityClient.panelState = 0;
               } else {
                  sceneSubstate = 20;
               }
            }

            WindowRegistry.clearInput();
         }

         // Key 262144 cancels and key 131072 transfers, mirroring menu choices 1 and 2.
         if(WindowRegistry.isKeyPressed(262144)) {
            if(CityClient.entryMode == 94) {
               CityClient.panelState = 0;
            } else {
               sceneSubstate = 20;
            }
         } else if(WindowRegistry.isKeyPressed(131072)) {
            if(CityClient.entryMode == 94) {
               TipPanel.showDialog(LocaleStrings.localize(1821, "re_\u63d0\u793a\u57ce\u6c60\u8ba9\u8d24", new String[][]{{"\u57ce\u6c60\u540d", selectedCityName}, {"\u541b\u4e3b\u540d", inputValues[0]}}), 0);
               CityClient.entryMode = 75;
            } else {
               CityClient.transferCity(selectedCityId, selectedCityName, 0L, inputText);
            }

            sceneSubstate = 20;
         }
      } else if(sceneSubstate == 53) {
         String owner;
         if(CityClient.entryMode == 99) {
            owner = CityClient.ownerName;
         } else {
            owner = Cities.getOwner(selectedCityId);
         }

         // The same owner test used to build the popup picks which item keys are matched, so the
         // choices line up with what was shown.
         String choice = pollPopup(garrisonPopupKey);
         if(owner.equals(CityClient.expelOwners[expelIndex])) {
            if(choice.equals(popupKeys[2])) {
               sceneSubstate = 30;
            } else if(choice.equals(popupKeys[9])) {
               TroopPanel.reset();
               TroopPanel.setTarget(CityClient.expelPlayers[expelIndex]);
               GameStateMachine.setState(12);
            }
         } else if(choice.equals(popupKeys[2])) {
            sceneSubstate = 30;
         } else if(choice.equals(popupKeys[7])) {
            // Expel switches TroopPanel to tab 0, sets entryMode to 73 and sends one request code.
            TroopPanel.setTab(0);
            CityClient.entryMode = 73;
            short[] codes = new short[1];
            codes[0] = 101;
            TroopPanel.request(codes, 4896);
         }
      } else if(sceneSubstate == 21) {
         // Sub-state 21 opens the selected city and enters scene 10 on every call it is reached.
         CityClient.setCity(selectedCityId);
         GameStateMachine.setState(10);
      } else if(sceneSubstate == 24) {
         int selectResult;
         // Troop selection returning 0 closes the panel. Returning 1 opens the send panel in mode
         // 5 for the selected city.
         if((selectResult = TroopPanel.updateSelect()) == 0) {
            return 0;
         }

         if(selectResult == 1) {
            sceneSubstate = 2;
            SendPanel.open(null, 5, selectedCityId, selectedCityName);
         }
      } else if(sceneSubstate == 2) {
         int sendResult;
         // The send panel closes the whole panel on 0 or -100. Any other value keeps it open.
         if((sendResult = SendPanel.update()) == 0 || sendResult == -100) {
            return 0;
         }
      } else if(sceneSubstate == 63) {
         int selectResult;
         // A result of 1 sends the selected garrison, as a single-id array, in mode 8 to the
         // general in the chosen troop slot. A result of 0 returns to the garrison list, and other
         // values are passed to the caller.
         if((selectResult = TroopPanel.updateSelect()) == 1) {
            sceneSubstate = 64;
            long[] ids = new long[1];
            ids[0] = TroopPanel.garrisonIds[selectedIndex];
            SendPanel.target = GeneralPanel.find((long)(int)TroopPanel.slots[TroopPanel.selectedSlot]);
            SendPanel.open(ids, 8, TroopPanel.slots[TroopPanel.selectedSlot], GeneralPanel.getName(SendPanel.target));
         } else {
            if(selectResult != 0) {
               return selectResult;
            }

            sceneSubstate = 60;
         }
      } else if(sceneSubstate == 22) {
         // Sub-state 22 waits for the city load started in sub-state 6.
         CityClient.updateLoading();
      } else if(sceneSubstate == 64) {
         int sendResult;
         // A result of -100 closes the panel. Any other send-panel result, including -1, is
         // returned unchanged.
         if((sendResult = SendPanel.update()) == -100) {
            return 0;
         }

         return sendResult;
      }

      // Sub-states that did not return earlier, and any unknown value, keep the panel open.
      return -1;
   }
}
