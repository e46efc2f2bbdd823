/*
 * Builds and runs the management sub-screens of a country panel: a recruit list with its settings
 * and approve/delete popups, a duty-point list that leads into a per-post duty list and
 * appointment popups, and a walker list laid out like the recruit screen. Everything is static
 * state: each show method clears and rebuilds its named menus and lists in MenuManager,
 * CommandQueue and ListManager, and the matching draw and poll methods later look them up by the
 * same name. initManagePanel must run first because the recruit, point and walker lists are sized
 * from panelBounds2, which it sets. Mode bytes such as recruitMode, mode2 and applyStep record
 * whether focus is on the list (0) or the button menu (1), and drawing highlights only the part in
 * focus. pollDutyState is a small state machine on dutyStep that moves between the notice, the
 * duty list, the holder popup and member editing, and sends join-control requests when an action
 * is confirmed.
 */
package unnamed;

public final class CountryScreen {
   private static int screenWidth = ThreadUtil.getScreenWidth();
   private static int screenHeight = ThreadUtil.getScreenHeight();
   private static int panelWidth = TipPanel.panelWidth - 10;
   private static int panelHeight;
   /**
    * Scales a base of 5 by the screen size against a 240x320 layout; a 480-pixel-wide screen gives
    * 10, so buttonWidth becomes 60 and wideButtonWidth 80.
    */
   private static int cellWidth = 5 * screenWidth / 240;
   private static int cellHeight = 5 * screenHeight / 320;
   private static int rowHeight = TipPanel.getFrameHeight(8);
   private static int buttonWidth = 40 + 2 * cellWidth;
   private static int wideButtonWidth = 60 + 2 * cellWidth;
   private static int lineHeight = UiDraw.getFontHeight();
   /**
    * Starts false and is not changed by any method of this class.
    */
   private static boolean countryLoaded = false;
   static int mode;
   /**
    * Pairs of image ids; tab pairs of the same shape are passed to TabStrip.addTabItem in
    * initManagePanel.
    */
   private static short[][] iconIds = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
   private static short[] dialogBounds;
   private static short[] panelBounds;
   private static short[] rowBounds;
   private static short[] dutyBounds;
   private static short[] rightButtonBounds;
   private static short[] pageBounds;
   private static int hasSelection;
   private static short[] listBounds;
   private static byte armyMode;
   static byte mode3;
   private static short[] panelBounds2;
   private static byte armyState;
   private static boolean armyLoaded;
   private static boolean armyBusy;
   private static boolean allyMenuShown;
   private static byte recruitMode;
   /**
    * Chooses the popup that showRecruitPop opens: 0 opens the recruit settings menu, a value equal
    * to tabIndex opens the approve/delete popup, and any other value opens nothing.
    */
   private static byte pendingOption;
   private static byte tabIndex = 1;
   private static byte mode2;
   private static int dutyIndex;
   /**
    * Step of the duty flow run by pollDutyState: 0 notice, 2 duty list, 3 holder popup, 4 member
    * editing.
    */
   private static byte dutyStep;
   /**
    * Focus inside the duty list screen: 0 means the list, 1 means the return button menu.
    */
   private static byte applyStep;
   private static byte walkerMode;
   private static byte memberIndex;
   /**
    * Indexed first by memberIndex and then by the selection in the "memberrank" list to get the
    * member name sent when a duty is assigned.
    */
   private static String[][] memberNames2;
   /**
    * Only its first two entries are used here: they fill the "page" button label as
    * "first/second", and the first is passed along with each join-control request.
    */
   private static short[] iconRects;
   /**
    * Parallel to iconBytes and recruitLevels; all three are indexed by the recruit list item
    * index, so they need at least as many entries as that list has items.
    */
   private static String[] recruitNames;
   private static byte[] iconBytes;
   private static byte[] recruitLevels;
   /**
    * Index into the three status strings drawn by drawRecruitSet; any negative value, including
    * the initial -1, shows the pending text instead, and values above 2 would overrun that array.
    */
   private static int applyStatus = -1;
   /**
    * One name per duty point; pointMaxCounts, buttonNames, buttonTexts and dutyIds share this
    * first index, and the second index of the last three is a slot within that point.
    */
   private static String[] pointNames;
   private static byte[] pointMaxCounts;
   private static String[][] buttonTexts;
   private static short[][] dutyIds;
   private static String[][] buttonNames;
   private static short[][] armyStats;
   private static String[][] allyNames;
   private static String captionText;
   private static int corpScore;

   /**
    * Computes the inner area used by every list below and registers a "manage" tab strip with
    * three tab items, then resets the army flags so later screens start out unloaded and idle.
    * panelBounds2 is inset 5 pixels from the panel, sits below the title image height, and is 15
    * narrower and 10 shorter than the area under the title.
    */
   private static void initManagePanel() {
      int titleHeight = GameScreen2.getTileY(1876, 0);
      panelBounds2 = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + titleHeight + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - titleHeight - 10)};
      short[][] tabIcons = new short[][]{{(short)2179, (short)2175}, {(short)2180, (short)2176}, {(short)2181, (short)2177}};
      // Removing before adding lets this method run again without leaving a duplicate "manage"
      // strip.
      TabStrip.removeTab("manage");
      TabStrip.addTab("manage", new short[]{(short)TipPanel.panelX, (short)TipPanel.contentY, (short)TipPanel.panelWidth, (short)TipPanel.footerY});

      for(int i = 0; i < tabIcons.length; ++i) {
         TabStrip.addTabItem("manage", tabIcons[i], "");
      }

      armyState = -1;
      armyLoaded = false;
      armyBusy = false;
      allyMenuShown = false;
   }

   /**
    * Rebuilds the recruit screen: seven commands laid out in two rows below a list that fills the
    * rest of panelBounds2, with focus starting on the list.
    */
   private static void showRecruit() {
      String menuName = "recruit";
      String[] commands = new String[]{"allagree", "alldelete", "recruitset", "up", "page", "down", "recruit_return"};
      // The command queue is cleared so commands left over from a previous sub-screen do not mix
      // with these.
      CommandQueue.clearAll();
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 2701, 2701, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 2640, 2640, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 2709, 2709, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[3], 8, 2612, 2612, "", buttonWidth);
      // The "page" button has no images and starts with the text "0/0"; drawRecruit later replaces
      // it.
      CommandQueue.addPositionedCommand(commands[4], 8, -1, -1, "0/0", buttonWidth);
      CommandQueue.addPositionedCommand(commands[5], 8, 2617, 2617, "", buttonWidth);
      CommandQueue.addPositionedCommand(commands[6], 8, 2547, 2547, "", buttonWidth);
      // Positions are only assigned when addGroup returns 0; with any other return the menu items
      // are not placed again here.
      if(MenuManager.addGroup("recruit") == 0) {
         int left = TipPanel.panelX + 5;
         int upperRowY = TipPanel.contentY + TipPanel.footerY - 10 - 2 * rowHeight;
         int lowerRowY = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
         // The three wide buttons sit on the upper row with two equal gaps; with a panel width of
         // 230 and wide buttons of 70, (230 - 10 - 210) / 2 gives a gap of 5.
         int wideGap = (TipPanel.panelWidth - 10 - 3 * wideButtonWidth) / 2;
         // The four narrow buttons on the lower row share three gaps; with buttons of 50, (220 -
         // 200) / 3 truncates 6.67 to 6, so any remainder is left at the right edge.
         int narrowGap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
         MenuManager.addItemAt(menuName, commands[0], left, upperRowY);
         MenuManager.addItemAt(menuName, commands[1], left + wideButtonWidth + wideGap, upperRowY);
         MenuManager.addItemAt(menuName, commands[2], left + 2 * (wideButtonWidth + wideGap), upperRowY);
         MenuManager.addItemAt(menuName, commands[3], left, lowerRowY);
         MenuManager.addItemAt(menuName, commands[4], left + buttonWidth + narrowGap, lowerRowY);
         MenuManager.addItemAt(menuName, commands[5], left + 2 * (buttonWidth + narrowGap), lowerRowY);
         MenuManager.addItemAt(menuName, commands[6], left + 3 * (buttonWidth + narrowGap), lowerRowY);
      }

      ListManager.removeList("recruit");
      // The list is two rows plus 10 pixels shorter than panelBounds2 so it ends above both button
      // rows.
      ListManager.addList("recruit", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3] - 2 * rowHeight - 10)});
      recruitMode = 0;
   }

   /**
    * Draws the recruit screen: refreshes the page label, draws the menu highlighted only while
    * recruitMode is 1, then draws either an empty-state message or the visible part of the recruit
    * list.
    */
   private static void drawRecruit() {
      if(iconRects != null) {
         CommandQueue.setLabel("page", iconRects[0] + "/" + iconRects[1]);
      }

      MenuManager.renderMenu("recruit", recruitMode == 1, false);
      short x = ListManager.getList("recruit")[0];
      short y = ListManager.getList("recruit")[1];
      short width = ListManager.getList("recruit")[2];
      short height = ListManager.getList("recruit")[3];
      if(ListManager.getItemCount("recruit") <= 0) {
         TipPanel.drawWindow(5, x, y, width, height);
         // With no items, armyLoaded chooses between localized strings 414 and 415 for the
         // message.
         TipPanel.drawOutlinedText(armyLoaded?LocaleStrings.localize(414, "di_\u62db\u6536\u5217\u8868", (String[][])null):LocaleStrings.localize(415, "di_\u52a0\u5165\u8bf7\u6c42", (String[][])null), x + 5, y + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("recruit", x + width, y, height);
         // Each row's height is element 5 of the list record divided by the item count, minus 3
         // for spacing; 150 over 5 items gives rows of 27.
         int itemHeight = ListManager.getList("recruit")[5] / ListManager.getItemCount("recruit") - 3;
         short scrollY = ListManager.getList("recruit")[4];
         int[] oldClip = UiDraw.getClip();
         // The clip keeps rows that are partly scrolled out of view from drawing outside the list
         // box; it is put back to the saved clip once the rows are drawn.
         UiDraw.setClip(x, y - 3, width, height);

         for(int i = 0; i < ListManager.getItemCount("recruit"); ++i) {
            int itemY;
            // A row is drawn only if its bottom is below the top of the box after scrolling and
            // its top is not past the box height; with scrollY 40, a row at offset 10 and 27 high
            // ends at -3 and is skipped.
            if((itemY = ListManager.getItemOffset("recruit", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
               // The selection frame is drawn only while the list has focus (recruitMode 0) and
               // this row is the selected one.
               int selected = (ListManager.getSelected("recruit") != i || recruitMode != 0)?0:1;
               TipPanel.drawWindow(5, x, y + itemY - scrollY, width, itemHeight);
               // An iconBytes value of 0 picks localized string 222 and any other value picks 221
               // for the bracketed text.
               String gender = iconBytes[i] == 0?LocaleStrings.localize(222, "di_\u5973", (String[][])null):LocaleStrings.localize(221, "di_\u7537", (String[][])null);
               UiDraw.drawText(recruitNames[i] + " (" + gender + " " + LocaleStrings.localize(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", recruitLevels[i] + ""}}) + ")", x, y + 3 + itemY - scrollY, 0, 3381657);
               if(selected != 0) {
                  TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, width + 4, itemHeight + 6);
               }
            }
         }

         UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         TipPanel.drawTextPanel(x, y + height, 10, width, "", false);
      }

   }

   /**
    * Opens the popup chosen by pendingOption; the approve/delete popup is three buttons centred on
    * screen, with height three frames plus 20.
    */
   private static void showRecruitPop() {
      if(pendingOption == 0) {
         showRecruitSet();
      } else if(pendingOption == tabIndex) {
         String[] commands = new String[]{"popagree", "popdel", "popreturn"};
         int menuHeight = 3 * TipPanel.getFrameHeight(7) + 20;
         MenuManager.removeMenu("pop", true);
         CommandQueue.addPositionedCommand(commands[0], 7, 3277, 3277, "\u6279\u51c6", wideButtonWidth);
         CommandQueue.addPositionedCommand(commands[1], 7, 3278, 3278, "\u5220\u9664", wideButtonWidth);
         CommandQueue.addPositionedCommand(commands[2], 7, 2938, 2938, "\u8fd4\u56de", wideButtonWidth);
         if(MenuManager.addMenu("pop", (screenWidth - wideButtonWidth) / 2, (screenHeight - menuHeight) / 2, wideButtonWidth, menuHeight) == 0) {
            MenuManager.addItem("pop", commands[0]);
            MenuManager.addItem("pop", commands[1]);
            MenuManager.addItem("pop", commands[2]);
         }
      }

   }

   /**
    * Builds the four-button settings menu centred horizontally near the bottom of the panel, then
    * sizes the status box drawn by drawRecruitSet.
    */
   private static void showRecruitSet() {
      String menuName = "recruitSet";
      String[] commands = new String[]{"freeadd", "applyadd", "rejustadd", "recruit_return2"};
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 2710, 2710, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 2704, 2704, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 2692, 2692, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[3], 8, 2547, 2547, "", wideButtonWidth);
      // The menu is four rows of rowHeight plus 5 tall and ends 5 pixels above the bottom edge of
      // the panel.
      if(MenuManager.addMenu(menuName, (screenWidth - wideButtonWidth) / 2, TipPanel.panelY + TipPanel.panelHeight - 4 * (rowHeight + 5) - 5, wideButtonWidth, 4 * (rowHeight + 5)) == 0) {
         for(int i = 0; i < commands.length; ++i) {
            MenuManager.addItem(menuName, commands[i]);
         }
      }

      int titleHeight = GameScreen2.getTileY(2464, 0);
      panelWidth = TipPanel.panelWidth - 10;
      // The box height is read from the menu's bounds, so it has to be computed after the menu is
      // created; it leaves room for two title heights, 20 pixels of margin and the menu.
      panelHeight = TipPanel.footerY - titleHeight * 2 - 20 - MenuManager.getBounds("recruitSet")[3];
   }

   /**
    * Returns the picked settings index 0 to 2, -100 when the fourth (return) entry is confirmed,
    * or -1 while nothing is confirmed.
    */
   private static int pollRecruitSet() {
      // This key moves the selection to the last used slot of the menu, the return entry, and
      // clears input so the same press is not handled twice.
      if(WindowRegistry.isKeyPressed(262144)) {
         TipPanel.markActionTime();
         MenuManager.setSelected("recruitSet", MenuManager.firstFreeSlot("recruitSet") - 1);
         WindowRegistry.clearInput();
      }

      String selection;
      // Only a selection string ending in "2" counts as a confirmed choice here.
      if((selection = MenuManager.pollSelection("recruitSet", 3)).endsWith("2")) {
         byte selected;
         if((selected = MenuManager.getSelected("recruitSet")) == 3) {
            return -100;
         }

         return selected;
      } else {
         return -1;
      }
   }

   /**
    * Draws the settings screen: title image, a box showing the current join status text, the menu,
    * and a second image placed under the box.
    */
   private static void drawRecruitSet() {
      GameScreen.showMessageId((short)2709);
      MenuManager.renderMenu("recruitSet", true, false);
      int top = TipPanel.contentY + 5;
      int left = TipPanel.panelX + 5;
      int titleHeight = GameScreen2.getTileY(2464, 0);
      GameScreen2.drawImage(2464, left, top, 0);
      int boxY = top + titleHeight;
      TipPanel.drawWindow(5, left, boxY, panelWidth, panelHeight);
      if(applyStatus >= 0) {
         String[] statusTexts = new String[]{LocaleStrings.localize(419, "di_\u81ea\u7531\u52a0\u5165", (String[][])null), LocaleStrings.localize(420, "di_\u5ba1\u6279\u52a0\u5165", (String[][])null), LocaleStrings.localize(421, "di_\u62d2\u7edd\u52a0\u5165", (String[][])null)};
         TipPanel.drawOutlinedText(statusTexts[applyStatus], left + 5, boxY + 10, 8321219, 0, 0);
      } else {
         TipPanel.drawOutlinedText(LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", (String[][])null), left + 5, boxY + 10, 8321219, 0, 0);
      }

      // The image sits 5 pixels below the box, which is panelHeight tall and starts at boxY.
      GameScreen2.drawImage(3490, left, boxY + (panelHeight + 5), 0);
   }

   /**
    * Handles the approve/delete popup; returns 0 to close it and -1 while it stays open.
    */
   private static int pollRecruitPop() {
      String selection;
      if((selection = MenuManager.pollSelection("pop", 3)).endsWith("2")) {
         byte selected;
         if((selected = MenuManager.getSelected("pop")) == 0) {
            // Approving sends request type 2 for the recruit selected in the "recruit" list, along
            // with iconRects[0], and shows a notice; deleting below does the same with type 3.
            sendJoinCtrl(2, -1L, recruitNames[ListManager.getSelected("recruit")], iconRects[0]);
            TipPanel.showInfoDialog(LocaleStrings.localize(422, "di_\u8054\u7f51\u6279\u51c6\u52a0\u5165", (String[][])null));
            return 0;
         }

         if(selected == 1) {
            sendJoinCtrl(3, -1L, recruitNames[ListManager.getSelected("recruit")], iconRects[0]);
            TipPanel.showInfoDialog(LocaleStrings.localize(423, "di_\u8054\u7f51\u5355\u4f53\u5220\u9664", (String[][])null));
            return 0;
         }

         if(selected == 2) {
            return 0;
         }
      }

      return -1;
   }

   /**
    * Rebuilds the duty-point screen: a list above a single button row that holds the duty button
    * at the left edge and the return button at the right edge, with the menu in focus first.
    */
   private static void showPoint() {
      String menuName = "point";
      String[] commands = new String[]{"dutymana", "return"};
      CommandQueue.clearAll();
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 2822, 2822, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 2547, 2547, "", wideButtonWidth);
      if(MenuManager.addGroup("point") == 0) {
         int rowY = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
         MenuManager.addItemAt(menuName, commands[0], TipPanel.panelX + 5, rowY);
         MenuManager.addItemAt(menuName, commands[1], TipPanel.panelX + TipPanel.panelWidth - 5 - wideButtonWidth, rowY);
      }

      ListManager.removeList("point");
      // Items are only added when the list is created fresh and pointNames is loaded; setItemSize
      // runs once per point name, and drawPoint indexes the point arrays by list item index, so
      // the two must stay in step.
      if(ListManager.addList("point", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3] - rowHeight - 5)}) == 0 && pointNames != null) {
         for(int i = 0; i < pointNames.length; ++i) {
            ListManager.setItemSize("point", lineHeight);
         }
      }

      mode2 = 1;
   }

   /**
    * Draws the point list; each row shows the point name and then "filled / max", where filled
    * counts the non-null holder names in that point's buttonNames row.
    */
   private static void drawPoint() {
      MenuManager.renderMenu("point", mode2 == 1, false);
      short x = ListManager.getList("point")[0];
      short y = ListManager.getList("point")[1];
      short width = ListManager.getList("point")[2];
      short height = ListManager.getList("point")[3];
      if(ListManager.getItemCount("point") <= 0) {
         TipPanel.drawWindow(5, x, y, width, height);
         // When the list is empty, armyBusy picks between localized strings 53 and 5.
         TipPanel.drawOutlinedText(armyBusy?LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][])null):LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), x + 5, y + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("point", x + width, y, height);
         int itemHeight = ListManager.getList("point")[5] / ListManager.getItemCount("point") - 3;
         short scrollY = ListManager.getList("point")[4];
         int[] oldClip = UiDraw.getClip();
         UiDraw.setClip(x, y - 3, width, height);

         for(int i = 0; i < ListManager.getItemCount("point"); ++i) {
            int itemY;
            if((itemY = ListManager.getItemOffset("point", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
               int selected = (ListManager.getSelected("point") != i || mode2 != 0)?0:1;
               TipPanel.drawWindow(5, x, y + itemY - scrollY, width, itemHeight);
               int filled = 0;

               for(int j = 0; j < buttonNames[i].length; ++j) {
                  if(buttonNames[i][j] != null) {
                     ++filled;
                  }
               }

               UiDraw.drawText(pointNames[i], x + 5, y + itemY - scrollY, 0, 3328089);
               UiDraw.drawText(" " + filled + " / " + pointMaxCounts[i], x + 5 + UiDraw.stringWidth(pointNames[i]), y + itemY - scrollY, 0, 3381657);
               if(selected != 0) {
                  TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, width + 4, itemHeight + 6);
               }
            }
         }

         UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         TipPanel.drawTextPanel(x - 2, y + height, 10, width + 10, "", false);
      }

   }

   /**
    * Prepares what the current dutyStep needs: at step 0 a popup text using localized string 424,
    * at step 2 the duty list; other steps change nothing.
    */
   private static void showAppointNotice() {
      String notice;
      if(dutyStep == 0) {
         showPointPopupText(notice = LocaleStrings.localize(424, "di_\u8bf4\u660e\u5b98\u804c", (String[][])null));
      } else if(dutyStep == 2) {
         showDutyList();
      }

   }

   /**
    * Advances the duty flow once per call and returns 0 when the caller should leave it, otherwise
    * -1. Step 0 defers to updateIllu. Step 2 moves focus between the list and the return button
    * and, on confirmation, opens the holder popup or leaves. Step 3 handles the holder popup and
    * step 4 handles member selection.
    */
   private static int pollDutyState() {
      if(dutyStep == 0) {
         return updateIllu();
      } else {
         if(dutyStep == 2) {
            int actionState = TipPanel.getActionState();
            int confirmed = 0;
            if(actionState == 0) {
               // The list is polled with 3 while it has focus and 2 otherwise.
               int listResult = ListManager.handleInput("dutymana", applyStep == 0?3:2);
               // An empty list has nothing to pick, so focus moves straight to the return button.
               if(ListManager.getItemCount("dutymana") == 0 && applyStep == 0) {
                  applyStep = 1;
               } else if(listResult == ListManager.getItemCount("dutymana") && applyStep == 0) {
                  applyStep = 1;
                  WindowRegistry.clearInput();
               } else if(listResult <= -100) {
                  applyStep = 0;
                  WindowRegistry.clearInput();
               } else if(listResult >= 10000) {
                  applyStep = 0;
                  confirmed = 1;
               }

               if((actionState = TipPanel.getActionState()) == 0) {
                  // While the first menu entry is selected, key code 1 hands focus back to the
                  // list.
                  if(MenuManager.getSelected("dutymana") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                     applyStep = 0;
                     WindowRegistry.clearInput();
                  }

                  // This key sends focus to the menu and selects its last used slot, as in
                  // pollRecruitSet.
                  if(WindowRegistry.isKeyPressed(262144)) {
                     applyStep = 1;
                     TipPanel.markActionTime();
                     MenuManager.setSelected("dutymana", MenuManager.firstFreeSlot("dutymana") - 1);
                     WindowRegistry.clearInput();
                  }

                  String selection;
                  // The menu is polled with 3 while it has focus and 2 otherwise; a result ending
                  // in "2" confirms and one ending in "1" moves focus to the menu.
                  if((selection = MenuManager.pollSelection("dutymana", applyStep == 1?3:2)).endsWith("2")) {
                     confirmed = 1;
                  } else if(selection.endsWith("1")) {
                     applyStep = 1;
                     WindowRegistry.clearInput();
                  }
               }
            }

            // An action state of 2 is handled here the same way as a confirmation from the list or
            // menu.
            if(actionState == 2 || confirmed != 0) {
               if(applyStep == 0) {
                  // Appointments go ahead only when the text looked up for GameState's current
                  // index equals localized string 330; otherwise a dialog with string 427 is shown
                  // and the step does not change.
                  if(SessionConfig.lookupText(PlayerInfo.getIndex()).equals(LocaleStrings.localize(330, "di_\u56fd\u738b", (String[][])null))) {
                     String holder = buttonNames[dutyIndex][ListManager.getSelected("dutymana")];
                     dutyStep = 3;
                     // An empty slot gets the two-button popup (assign, return) and a held slot
                     // gets the three-button one (remove, change, return).
                     if(holder == null) {
                        showPointPopup(0);
                     } else {
                        showPointPopup(1);
                     }
                  } else {
                     TipPanel.showSureDialog(LocaleStrings.localize(427, "di_\u63d0\u793a\u56fd\u738b\u4efb\u547d", (String[][])null));
                  }
               } else if(applyStep == 1) {
                  // Confirming while the return button has focus clears input and returns 0 to
                  // leave the duty flow.
                  WindowRegistry.clearInput();
                  return 0;
               }
            }

            return -1;
         }

         if(dutyStep == 3) {
            String selection;
            int result;
            if((selection = MenuManager.pollSelection("pointPop", 3)).endsWith("2")) {
               String command;
               // The last character, the confirmation suffix, is removed before the command name
               // is matched by prefix.
               if((command = selection.substring(0, selection.length() - 1)).startsWith("pointPop_remove")) {
                  // Removal sends request type 0 with the name of the current holder, taken from
                  // the selected point and the selected duty slot.
                  sendJoinCtrlSimple(0, -1L, buttonNames[ListManager.getSelected("point")][ListManager.getSelected("dutymana")]);
                  TipPanel.showInfoDialog(LocaleStrings.localize(426, "di_\u8054\u7f51\u64a4\u9664\u5b98\u5458", (String[][])null));
                  result = 0;
               } else if(command.startsWith("pointPop_recharge")) {
                  dutyStep = 4;
                  // Both changing a holder and assigning an empty slot move to step 4 and enter
                  // member editing.
                  enterDutyEdit();
                  result = -1;
               } else if(command.startsWith("pointPop_Point")) {
                  dutyStep = 4;
                  enterDutyEdit();
                  result = -1;
               } else if(command.startsWith("pointPop_return")) {
                  result = 0;
               } else {
                  result = -1;
               }
            } else {
               result = -1;
            }

            int outcome = result;
            // Closing the popup, by removal or by return, goes back to the duty list at step 2.
            if(result == 0) {
               dutyStep = 2;
            } else if(outcome == 1) {
               dutyStep = 2;
               showDutyList();
            }
         } else if(dutyStep == 4) {
            int rankResult;
            // A result of 0 from updateMemberRank cancels back to the list, and 1 sends the slot's
            // duty id with the member picked in "memberrank"; any other result keeps step 4.
            if((rankResult = updateMemberRank()) == 0) {
               dutyStep = 2;
            } else if(rankResult == 1) {
               sendJoinCtrlSimple(dutyIds[ListManager.getSelected("point")][ListManager.getSelected("dutymana")], -1L, memberNames2[memberIndex][ListManager.getSelected("memberrank")]);
               TipPanel.showInfoDialog(LocaleStrings.localize(425, "di_\u8054\u7f51\u5b98\u804c\u64cd\u4f5c", (String[][])null));
               dutyStep = 2;
            }
         }

         return -1;
      }
   }

   /**
    * Builds the centred holder popup; the return command is registered first and sits last in both
    * layouts. With a frame height of 20 the menu is 60 pixels tall for an empty slot and 90 for a
    * held one.
    */
   private static void showPointPopup(int hasHolder) {
      MenuManager.removeMenu("pointPop", true);
      CommandQueue.addPositionedCommand("pointPop_return", 7, 2938, 2938, "", wideButtonWidth);
      int frameHeight = TipPanel.getFrameHeight(7);
      int menuX = (screenWidth - wideButtonWidth) / 2;
      int menuHeight;
      if(hasHolder == 0) {
         menuHeight = 2 * (frameHeight + 10);
         CommandQueue.addPositionedCommand("pointPop_Point", 7, 2926, 2926, "", wideButtonWidth);
         if(MenuManager.addMenu("pointPop", menuX, (screenHeight - menuHeight) / 2, wideButtonWidth, menuHeight) == 0) {
            MenuManager.addItem("pointPop", "pointPop_Point");
            MenuManager.addItem("pointPop", "pointPop_return");
         }
      } else {
         CommandQueue.addPositionedCommand("pointPop_remove", 7, 2930, 2930, "", wideButtonWidth);
         CommandQueue.addPositionedCommand("pointPop_recharge", 7, 2923, 2923, "", wideButtonWidth);
         menuHeight = 3 * (frameHeight + 10);
         if(MenuManager.addMenu("pointPop", menuX, (screenHeight - menuHeight) / 2, wideButtonWidth, menuHeight) == 0) {
            MenuManager.addItem("pointPop", "pointPop_remove");
            MenuManager.addItem("pointPop", "pointPop_recharge");
            MenuManager.addItem("pointPop", "pointPop_return");
         }
      }

   }

   /**
    * Rebuilds the duty list for the point at dutyIndex, with one item per entry of
    * dutyIds[dutyIndex] and a single return button at the bottom right.
    */
   private static void showDutyList() {
      MenuManager.removeMenu("dutymana", true);
      CommandQueue.addPositionedCommand("manareturn", 8, 2547, 2547, "", buttonWidth);
      if(MenuManager.addMenu("dutymana", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight, buttonWidth, rowHeight) == 0) {
         MenuManager.addItem("dutymana", "manareturn");
      }

      ListManager.removeList("dutymana");
      // The list starts 5 pixels inside the content area and stops one row above the bottom so it
      // clears the return button.
      if(ListManager.addList("dutymana", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - rowHeight)}) == 0) {
         for(int i = 0; i < dutyIds[dutyIndex].length; ++i) {
            ListManager.setItemSize("dutymana", lineHeight + 6);
         }
      }

   }

   /**
    * Draws one row per duty slot as "title: holder", with the menu highlighted only while
    * applyStep is 1 and the row frame only while applyStep is 0.
    */
   private static void drawDutyList() {
      GameScreen.showMessageId((short)2823);
      MenuManager.renderMenu("dutymana", applyStep == 1, false);
      short x = ListManager.getList("dutymana")[0];
      short y = ListManager.getList("dutymana")[1];
      short width = ListManager.getList("dutymana")[2];
      short height = ListManager.getList("dutymana")[3];
      ListManager.drawList("dutymana", x + width, y, height);
      int itemHeight = ListManager.getList("dutymana")[5] / ListManager.getItemCount("dutymana") - 3;
      short scrollY = ListManager.getList("dutymana")[4];
      int[] oldClip = UiDraw.getClip();
      UiDraw.setClip(x, y - 3, width, height);

      for(int i = 0; i < ListManager.getItemCount("dutymana"); ++i) {
         int itemY;
         if((itemY = ListManager.getItemOffset("dutymana", i)) + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
            int selected = (ListManager.getSelected("dutymana") != i || applyStep != 0)?0:1;
            TipPanel.drawWindow(5, x, y + itemY - scrollY, width, itemHeight);
            String title = buttonTexts[dutyIndex][i];
            String holder = buttonNames[dutyIndex][i];
            // A missing or empty slot title falls back to the name of the point itself.
            if(title == null || title != null && title.equals("")) {
               title = pointNames[dutyIndex];
            }

            UiDraw.drawText(title + "\uff1a", x + 5, y + itemY - scrollY, 0, 16383799);
            if(holder != null) {
               UiDraw.drawText(holder, x + 10 + UiDraw.stringWidth(title + "\uff1a"), y + itemY - scrollY, 0, GameScreen.palette[2]);
            } else {
               // An empty slot shows localized string 2043 where the holder name would go.
               UiDraw.drawText(LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", (String[][])null), x + 10 + UiDraw.stringWidth(title + "\uff1a"), y + itemY - scrollY, 0, GameScreen.palette[2]);
            }

            if(selected != 0) {
               TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scrollY, width + 4, itemHeight + 6);
            }
         }
      }

      UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
      TipPanel.drawTextPanel(x - 2, y + height, 10, width + 10, "", false);
   }

   /**
    * Rebuilds the walker screen with the same two-row button layout and list size as showRecruit,
    * using its own commands and button texts, with focus starting on the list.
    */
   private static void showWalker() {
      String menuName = "walker";
      String[] commands = new String[]{"add", "recover", "walkerillu", "up", "page", "down", "return"};
      CommandQueue.clearAll();
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(commands[0], 8, 3272, 3272, "\u6dfb\u52a0\u6e38\u6c11", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[1], 8, 3269, 3269, "\u5168\u90e8\u6062\u590d", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 2708, 2708, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[3], 8, 2612, 2612, "", buttonWidth);
      CommandQueue.addPositionedCommand(commands[4], 8, -1, -1, "0/0", buttonWidth);
      CommandQueue.addPositionedCommand(commands[5], 8, 2617, 2617, "", buttonWidth);
      CommandQueue.addPositionedCommand(commands[6], 8, 2547, 2547, "", buttonWidth);
      if(MenuManager.addGroup("walker") == 0) {
         int left = TipPanel.panelX + 5;
         int upperRowY = TipPanel.contentY + TipPanel.footerY - 10 - 2 * rowHeight;
         int lowerRowY = TipPanel.contentY + TipPanel.footerY - 5 - rowHeight;
         int wideGap = (TipPanel.panelWidth - 10 - 3 * wideButtonWidth) / 2;
         int narrowGap = (TipPanel.panelWidth - 10 - 4 * buttonWidth) / 3;
         MenuManager.addItemAt(menuName, commands[0], left, upperRowY);
         MenuManager.addItemAt(menuName, commands[1], left + wideButtonWidth + wideGap, upperRowY);
         MenuManager.addItemAt(menuName, commands[2], left + 2 * (wideButtonWidth + wideGap), upperRowY);
         MenuManager.addItemAt(menuName, commands[3], left, lowerRowY);
         MenuManager.addItemAt(menuName, commands[4], left + buttonWidth + narrowGap, lowerRowY);
         MenuManager.addItemAt(menuName, commands[5], left + 2 * (buttonWidth + narrowGap), lowerRowY);
         MenuManager.addItemAt(menuName, commands[6], left + 3 * (buttonWidth + narrowGap), lowerRowY);
      }

      ListManager.removeList("walker");
      ListManager.addList("walker", new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3] - 2 * rowHeight - 10)});
      walkerMode = 0;
   }

}
