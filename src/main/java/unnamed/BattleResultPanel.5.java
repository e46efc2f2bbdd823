/*
 * Draws and drives the copyer instance screens: a detail panel for the selected chapter unit
 * (target and guide, or battle statistics after a fight), a list of clear records requested over
 * the network, a centred state popup, and a group panel listing groups for one copyer with a join
 * button per row. A difficulty-option handler opens the army panel for the chosen copyer. All
 * state is static and shared: currentIndex and selectedIndex pick the chapter unit, and hitCount
 * picks the copyer in copyerIds and every per-copyer array. Each show/init method registers
 * commands and menus that the matching draw method later renders with focus flags, so init must
 * run before draw.
 */
package unnamed;

public final class BattleResultPanel {

   /**
    * Screen and font metrics are read once, when the class initializes, and are not refreshed
    * afterwards.
    */
   private static int screenWidth = ThreadUtil.getScreenWidth();
   private static int screenHeight = ThreadUtil.getScreenHeight();
   private static int fontHeight = UiDraw.getFontHeight();
   private static int contentWidth = TipPanel.panelWidth - 15;
   private static int contentHeight;
   /**
    * Margin scales with screen width using integer division: 5 at width 240, 6 at 320 (1600/240),
    * 10 at 480.
    */
   private static int margin = 5 * screenWidth / 240;
   /**
    * Standard button width; at width 240 the margin is 5, so this is 50 and wideButtonWidth is 70.
    */
   private static int buttonWidth2 = 40 + 2 * margin;
   private static int wideButtonWidth = 60 + 2 * margin;
   private static int bottomMargin = TipPanel.getFrameHeight(8);
   /**
    * colors[0] is the text colour for the result title and the group rows, so it must be set
    * before either draw method runs.
    */
   private static int[] colors;
   private static boolean active2 = true;
   private static byte stage = 0;
   private static byte lastStage;
   private static byte pendingAction = 0;
   private static String bakImageKey = "copyergroupbakimage";
   private static boolean active3;
   public static boolean active;
   static byte actionKind;
   private static byte joinPhase;
   private static boolean chestOpened = false;
   private static byte kind;
   /**
    * Height of the header strip drawn above the records list; showGongluePanel sets it to 30 and
    * both the list rectangle and the header use it.
    */
   private static int choiceCol;
   /**
    * Index into chapterNames, costs and the first dimension of chapterUnits.
    */
   private static int currentIndex;
   /**
    * Index into copyerIds of the copyer whose battle is opened when the difficulty choice is
    * confirmed.
    */
   private static int colIndex;
   private static int selectedIndex;
   private static String actionWindowId = "ChooseSelCom";
   private static String actionPanelId = "chooseselinfopanel";
   /**
    * When 1, the actionWindowId menu is rendered with focus.
    */
   private static int actionMenuEnabled;
   private static int actionRowHeight = 30;
   private static String actionDescription = "";
   /**
    * Selects the body of the result panel: 0 or 1 shows target and guide, 2 shows battle
    * statistics and stars, and any other value leaves the body empty.
    */
   private static byte actionMenuType;
   private static String gongluePanelId = "copyergongluelist";
   /**
    * 0 gives the records list focus, so the selected row is highlighted; 1 gives the menu focus.
    */
   private static int gongluePanelMode;
   /**
    * Set when a records request is sent; while the list is empty it shows the request-pending text
    * instead of the no-records text.
    */
   private static boolean confirmed;
   private static short[] createSelRect;
   private static short[] createCopyerRect;
   private static String createSelComId = "createselectcom";
   private static String createCopyerListKey = "createcopyerlist";
   private static String createComName = "createcopyercom";
   private static String createCopyerJoinComId = "createcopyerjoincom";
   /**
    * Chooses which group-panel menu has focus: 0 the copyer selectors, 1 the join buttons, 2 the
    * bottom command row.
    */
   private static int createStage;
   /**
    * Index of the copyer shown in the group panel; it also indexes joinRecords, copyerNames,
    * copyerSubtitles and copyerLevels.
    */
   private static int hitCount;
   /**
    * Height of the group panel title strip, taken from the height of tile 1644 frame 2.
    */
   private static int combo;
   /**
    * Set when a group request is sent; while the list is empty it shows the request-pending text
    * instead of the empty-list text.
    */
   private static boolean refreshPending = false;
   private static String createGroupKey = "creategroupsetcom";
   /**
    * Selected index in the createGroupKey menu: 0 to 3 are exclusive options, 4 toggles on its
    * own, 5 confirms and 6 cancels.
    */
   private static int anchorX;
   /**
    * The first four flags are mutually exclusive; the fifth starts checked and is passed on as 1
    * or 0.
    */
   private static boolean[] difficultyFlags = new boolean[]{false, false, false, false, true};
   /**
    * Level derived from the first checked exclusive option: 3, 2, 1 or 0, or 4 when none is
    * checked.
    */
   private static byte cellType;
   private static int cacheSlot;
   /**
    * Value 3 is treated as a failed battle: failure text is shown and no stars or first-clear text
    * are drawn.
    */
   public static byte battleMode;
   private static String[] chapterNames;
   private static short[] costs;
   private static short[][] chapterUnits;
   private static short[] copyerIds;
   /**
    * One row array per copyer; its length sets the group list row count and the number of join
    * buttons.
    */
   private static int[][] joinRecords;
   /**
    * copyerLevels, copyerNames and copyerSubtitles are indexed [hitCount][row] and must have at
    * least as many rows as the group list.
    */
   private static byte[][] copyerLevels;
   private static String[][] copyerNames;
   private static String[][] copyerSubtitles;
   /**
    * fileNames, gongluePanelTags and clearTimes run parallel by record row; clearTimes holds
    * milliseconds.
    */
   private static String[] fileNames;
   private static String[] gongluePanelTags;
   private static long[] clearTimes;
   private static int lives;
   private static int enemyDamage;
   private static long clearTimeMs;
   /**
    * Number of star icons drawn after the rating label.
    */
   private static byte priority;
   private static String firstClearText = "";
   private static boolean firstClear;
   private static short currentItemId;


   /**
    * Fills the top message, a title strip and a scrollable body. The body starts below tile 2933's
    * height plus the title strip; with panelY 20, tile height 30 and actionRowHeight 30 it starts
    * at 20+10+30+30+10 = 100 and reaches down to the bottom margin.
    */
   private static void drawResultPanel() {
      // The top message comes from a fixed id in statistics mode, from a frame of the chapter's
      // costs entry when that layer exists, and otherwise from the chapter name.
      if(actionMenuType == 2) {
         GameScreen.showMessageId((short)3737);
      } else if(GameScreen2.hasLayer(costs[currentIndex])) {
         GameScreen.showMessage(TipPanel.pickFrame(costs[currentIndex], 0));
      } else {
         GameScreen.showMessage(chapterNames[currentIndex]);
      }

      int x = TipPanel.panelX + 5;
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + actionRowHeight + 10;
      int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
      int height = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y;
      // The title strip sits directly above the body: actionRowHeight tall, with a 3-pixel gap.
      TipPanel.drawWindow(5, x, y - actionRowHeight - 3, width, actionRowHeight);
      String failText = LocaleStrings.localize(100, "di_失败", (String[][]) null);
      String winText = LocaleStrings.localize(99, "di_胜利", (String[][]) null);
      if(actionMenuType == 2) {
         // x - 5 equals panelX, so the title is centred on the panel's middle; the result word is
         // bracketed after the item name.
         UiDraw.drawText(ItemData.getName(currentItemId) + "  " + (battleMode == 3?"(" + failText + ")":"(" + winText + ")"), x - 5 + TipPanel.panelWidth / 2 - UiDraw.stringWidth(ItemData.getName(currentItemId) + "  " + (battleMode == 3?"(失败)":"(胜利)")) / 2, y - actionRowHeight - 3 + (actionRowHeight - fontHeight) / 2, 0, colors[0]);
      } else {
         TipPanel.drawOutlinedText(ItemData.getName(chapterUnits[currentIndex][selectedIndex]), x - 5 + TipPanel.panelWidth / 2 - UiDraw.stringWidth(ItemData.getName(chapterUnits[currentIndex][selectedIndex])) / 2, y - actionRowHeight - 3 + (actionRowHeight - fontHeight) / 2, 8060928, 16711569, 0);
      }

      TipPanel.drawWindow(5, x, y, width, height - 3);
      MenuManager.renderMenu(actionWindowId, actionMenuEnabled == 1, false);
      // Index 5 of the cache entry is used as a vertical scroll offset and subtracted from every
      // body line, so the body text scrolls inside the clip.
      short scrollOffset = ImageCache.getEntry(actionPanelId)[5];
      ImageCache.drawEntry(actionPanelId, x + TipPanel.panelWidth - 15, y + 3, height - 6);
      UiDraw.setColor(6280918);
      int[] clip;
      if(actionMenuType != 0 && actionMenuType != 1) {
         if(actionMenuType == 2) {
            // The clip is narrowed to the body window so scrolled lines are cut off at its edges,
            // and the previous clip is restored afterwards.
            clip = UiDraw.getClip();
            UiDraw.setClip(x, y + 2, width, height);
            UiDraw.drawText(LocaleStrings.localize(1138, "di_己方损耗", (String[][]) null) + lives, x + 5, y - scrollOffset + 3, 0, 8190976);
            UiDraw.drawText(LocaleStrings.localize(1139, "di_敌方损耗", (String[][]) null) + enemyDamage, x + 5, y - scrollOffset + fontHeight + 3, 0, 8190976);
            // The stored milliseconds become whole seconds before formatting, e.g. 125400 ms gives
            // 125.
            UiDraw.drawText(LocaleStrings.localize(1140, "di_耗时", (String[][]) null) + TipPanel.formatTime(clearTimeMs / 1000L), x + 5, y - scrollOffset + 2 * fontHeight + 3, 0, 8190976);
            // On failure the label ends with the bracketed failure word; otherwise it ends with a
            // colon and the stars are drawn after it.
            UiDraw.drawText(LocaleStrings.localize(1141, "di_通关评价", (String[][]) null) + (battleMode == 3?"【" + failText + "】":":"), x + 5, y - scrollOffset + 3 * fontHeight + 3, 0, 8190976);
            UiDraw.setColor(13421772);
            // First-clear text is appended to the description only for a first clear that did not
            // fail; the wrapped text starts four lines down.
            UiDraw.getWrappedTextBottom(actionDescription + (firstClear && battleMode != 3?LocaleStrings.localize(1142, "di_首次通关", (String[][]) null) + "\n" + firstClearText:""), x + 5, y + 4 * fontHeight - scrollOffset, x + 5, y + 5, contentWidth, height - 10);
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
      } else {
         clip = UiDraw.getClip();
         UiDraw.setClip(x, y + 2, width, height);
         UiDraw.drawText(LocaleStrings.localize(1145, "di_关卡目标", (String[][]) null), x, y - scrollOffset + 3, 0, 8190976);
         // A negative index or missing subtitles gives an empty target line instead of an array
         // access.
         int itemIndex = ItemData.indexOf(chapterUnits[currentIndex][selectedIndex]);
         UiDraw.drawText(itemIndex >= 0 && ItemData.subtitles != null?ItemData.subtitles[itemIndex]:"", x + 5, y + fontHeight - scrollOffset + 3, 0, 13421772);
         UiDraw.drawText(LocaleStrings.localize(1146, "di_过关指引", (String[][]) null), x, y + 2 * fontHeight + 5 - scrollOffset, 0, 8190976);
         UiDraw.setColor(13421772);
         UiDraw.getWrappedTextBottom(actionDescription, x + 5, y + 3 * fontHeight + 5 - scrollOffset, x + 5, y + 5, contentWidth - 5, height - 10);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      // One rating icon per earned star, placed after the rating label
      if(actionMenuType == 2 && battleMode != 3) {
         clip = UiDraw.getClip();
         UiDraw.setClip(x, y + 2, width, height);

         // x is advanced by the icon width for each star, so with priority 3 and width 12 the
         // icons land at the label end plus 0, 12 and 24; the row is at 3*(fontHeight+1).
         for(int star = 0; star < priority; ++star) {
            GameScreen2.drawImage(3718, x + UiDraw.stringWidth(LocaleStrings.localize(1141, "di_通关评价", (String[][]) null) + ": "), y + 3 * (fontHeight + 1) - scrollOffset, 0);
            x += GameScreen2.getTileX(3718, 0);
         }

         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Rebuilds the return button, empties the records list and sends a records request for the
    * selected chapter unit; the rows arrive later in fileNames, gongluePanelTags and clearTimes.
    */
   private static void showGongluePanel() {
      choiceCol = 0;
      String[] commands = new String[]{"copyergonglue_return"};
      // Content size is recomputed here because layoutGongluePanel and drawGongluePanel derive the
      // list rectangle from it.
      contentWidth = TipPanel.panelWidth - 10 - 5;
      contentHeight = TipPanel.footerY - 5 - 5 - bottomMargin;
      // The old menu is removed first so addGroup builds a fresh group; the button is placed only
      // when addGroup returns 0.
      MenuManager.removeMenu(gongluePanelId, true);
      choiceCol = 30;
      CommandQueue.addPositionedCommand(commands[0], 8, 2547, 2547, "", buttonWidth2);
      if(MenuManager.addGroup(gongluePanelId) == 0) {
         // Right-aligned at the bottom: the button's right edge is 5 pixels inside the panel's
         // right edge.
         MenuManager.addItemAt(gongluePanelId, commands[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
      }

      ListManager.removeList(gongluePanelId);
      fileNames = null;
      if(null == null) {
         confirmed = true;
         // The request stream is built around the unit id, turned into bytes and closed before the
         // payload is queued under message id 6460.
         short itemId = chapterUnits[currentIndex][selectedIndex];
         String requestKey = "reqFBRecords";
         DataReader.createOutput("reqFBRecords");
         DataReader.openResource(requestKey, itemId);
         byte[] payload = DataReader.toByteArray(requestKey);
         DataReader.closeOutput(requestKey);
         PacketBatch.addPayload((short)6460, payload);
      } else {
         layoutGongluePanel();
      }

      // Focus starts on the list side.
      gongluePanelMode = 0;
   }

   /**
    * Creates the records list with one row per entry in fileNames, so fileNames must already be
    * filled.
    */
   private static void layoutGongluePanel() {
      int rowHeight;
      // Row height is at least 50: fontHeight 20 gives 40, raised to 50, while fontHeight 30 gives
      // 60.
      if((rowHeight = 2 * fontHeight) < 50) {
         rowHeight = 50;
      }

      // The list begins below the header strip plus 10 pixels of padding and is 5 pixels narrower
      // when kind is not 0.
      short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + choiceCol + 5 + 5), (short)(kind == 0?contentWidth:contentWidth - 5), (short)(contentHeight - choiceCol - 5 - 5)};
      if(ListManager.addList(gongluePanelId, rect) == 0) {
         for(int i = 0; i < fileNames.length; ++i) {
            ListManager.setItemSize(gongluePanelId, rowHeight);
         }
      }

      // The first row is selected so that a highlighted record exists once the list is shown.
      ListManager.selectItem(gongluePanelId, 0);
   }

   /**
    * Uses the stored list rectangle when the list exists, otherwise the same rectangle
    * layoutGongluePanel would build, so the header and empty state still line up.
    */
   private static void drawGongluePanel() {
      GameScreen.showMessageId((short)3711);
      MenuManager.renderMenu(gongluePanelId, gongluePanelMode == 1, false);
      short listX;
      short listY;
      short listWidth;
      short listHeight;
      if(ListManager.getList(gongluePanelId) == null) {
         short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + choiceCol + 5 + 5), (short)(kind == 0?contentWidth:contentWidth - 5), (short)(contentHeight - choiceCol - 5 - 5)};
         listX = rect[0];
         listY = rect[1];
         listWidth = rect[2];
         listHeight = rect[3];
      } else {
         listX = ListManager.getList(gongluePanelId)[0];
         listY = ListManager.getList(gongluePanelId)[1];
         listWidth = ListManager.getList(gongluePanelId)[2];
         listHeight = ListManager.getList(gongluePanelId)[3];
      }

      // The header strip is choiceCol tall and sits just above the list, holding the centred unit
      // name.
      TipPanel.drawWindow(5, listX, listY - choiceCol - 3, listWidth + 5, choiceCol);
      TipPanel.drawOutlinedText(ItemData.getName(chapterUnits[currentIndex][selectedIndex]), listX + (listWidth + 10 - UiDraw.stringWidth(ItemData.getName(chapterUnits[currentIndex][selectedIndex]))) / 2, listY - choiceCol - 3 + (choiceCol - fontHeight) / 2, 8060928, 16711569, 0);
      if(ListManager.getItemCount(gongluePanelId) <= 0) {
         TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
         // With no rows, the text depends on confirmed: request-pending while waiting, otherwise
         // the no-records text.
         TipPanel.drawOutlinedText(confirmed?LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null):LocaleStrings.localize(1147, "di_无通关录", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         GameScreen.drawFooter();
         ListManager.drawList(gongluePanelId, listX + listWidth, listY, listHeight);
         // Row height is the list's total height, index 5, divided by the row count, minus the
         // 3-pixel gap: 159 over 3 rows gives 50.
         int rowHeight = ListManager.getList(gongluePanelId)[5] / ListManager.getItemCount(gongluePanelId) - 3;
         short scrollY = ListManager.getList(gongluePanelId)[4];
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(listX, listY - 3, listWidth, listHeight);

         for(int i = 0; i < ListManager.getItemCount(gongluePanelId); ++i) {
            int offset = ListManager.getItemOffset(gongluePanelId, i);
            // A row is drawn only if some part of it falls between scrollY and scrollY +
            // listHeight.
            if(offset + rowHeight - scrollY > 0 && offset - scrollY <= listHeight) {
               // Selection shows only while the list has focus.
               boolean selected = ListManager.getSelected(gongluePanelId) == i && gongluePanelMode == 0;
               TipPanel.drawWindow(5, listX, listY + offset - scrollY, listWidth, rowHeight);
               UiDraw.drawText(fileNames[i] + "     （" + gongluePanelTags[i] + ")", listX + 5, listY + offset - scrollY + (rowHeight - 2 * fontHeight) / 2, 0, selected?13421772:GameScreen.palette[2]);
               // Clear time is stored in milliseconds and shown as seconds.
               UiDraw.drawText(LocaleStrings.localize(1148, "di_通关时间", (String[][]) null) + TipPanel.formatTime(clearTimes[i] / 1000L), listX + 5, listY + offset - scrollY + fontHeight + (rowHeight - 2 * fontHeight) / 2, 0, selected?3328089:GameScreen.palette[2]);
               if(selected) {
                  // The selection frame extends 2 to 3 pixels beyond the row on every side.
                  TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollY, listWidth + 4, rowHeight + 6);
               }
            }
         }

         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Builds a centred popup with three commands, each paired with the icon at the same index.
    */
   private static void showStatePopup() {
      String popupId = "statepop";
      Object unusedTitle = null;
      Object unusedInfo = null;
      String[] commands = new String[]{"statebattleback", "checkroleinfo", "statereturn"};
      short[] icons = new short[]{(short)3136, (short)3703, (short)2547};
      // Height is one frame-7 height plus 10 per command, so adding a command grows the popup.
      int popupHeight = commands.length * (TipPanel.getFrameHeight(7) + 10);
      int popupWidth = 50 + 2 * margin;
      MenuManager.removeMenu(popupId, true);

      // Existing commands with these names are removed before re-adding, so repeated calls do not
      // leave duplicates.
      for(int i = 0; i < commands.length; ++i) {
         CommandQueue.removeCommand(commands[i]);
      }

      for(int i = 0; i < commands.length; ++i) {
         CommandQueue.addPositionedCommand(commands[i], 7, icons[i], icons[i], "", popupWidth);
      }

      // The popup is centred on the screen; items are added only when addMenu returns 0.
      if(MenuManager.addMenu(popupId, (screenWidth - popupWidth) / 2, (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
         for(int i = 0; i < commands.length; ++i) {
            MenuManager.addItem(popupId, commands[i]);
         }
      }

   }

   /**
    * Sets up the group panel for copyer hitCount: arrow hit rectangles at both ends of the title
    * strip, one selector command per copyer, a group request and the four bottom buttons.
    * createStage is left at 2, so the bottom row has focus first.
    */
   private static void initCreatePanel() {
      combo = GameScreen2.getTileY(1644, 2);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
      int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
      int arrowWidth = GameScreen2.getTileX(1938, 2);
      int arrowHeight = GameScreen2.getTileY(1938, 2);
      int selWidth = width - arrowWidth * 2;
      // createSelRect is the left arrow and createCopyerRect the right arrow; both are centred
      // vertically in the combo-tall title strip.
      createSelRect = new short[]{(short)(x + 5), (short)(y - combo + (combo - arrowHeight) / 2 - 3), (short)arrowWidth, (short)arrowHeight};
      createCopyerRect = new short[]{(short)(TipPanel.panelX + TipPanel.panelWidth - arrowWidth - 5), (short)(y - combo + (combo - arrowHeight) / 2 - 3), (short)arrowWidth, (short)arrowHeight};
      MenuManager.removeMenu(createSelComId, true);
      String[] selCommands = new String[copyerIds.length];

      for(int i = 0; i < copyerIds.length; ++i) {
         selCommands[i] = "createSel" + i;
      }

      if(MenuManager.addGroup(createSelComId) == 0) {
         for(int i = 0; i < selCommands.length; ++i) {
            CommandQueue.addSimpleCommand(selCommands[i], selWidth, arrowHeight);
            if(i == 0) {
               // Selector items are placed at x offset by screenWidth, to the right of the visible
               // area; the first sits at the list top and the rest at the bottom row.
               MenuManager.addItemAt(createSelComId, selCommands[i], TipPanel.panelX + 5 + screenWidth, y + 2);
            } else {
               MenuManager.addItemAt(createSelComId, selCommands[i], TipPanel.panelX + 5 + screenWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }
         }
      }

      // Old group rows are dropped and a request is sent for the current copyer; refreshPending
      // shows the request-pending text until rows arrive.
      joinRecords = null;
      if(null == null) {
         refreshPending = true;
         requestGroups(copyerIds[hitCount]);
      }

      MenuManager.removeMenu(createComName, true);
      String[] commands;
      CommandQueue.addPositionedCommand((commands = new String[]{"refresh", "createGroupDrenation", "createselcopy", "createcopyreturn"})[0], 8, 2574, 2574, "", buttonWidth2);
      CommandQueue.addPositionedCommand(commands[1], 8, 3715, 3715, "", wideButtonWidth);
      CommandQueue.addPositionedCommand(commands[2], 8, 3704, 3704, "", buttonWidth2);
      CommandQueue.addPositionedCommand(commands[3], 8, 2547, 2547, "", buttonWidth2);
      if(MenuManager.addGroup(createComName) == 0) {
         MenuManager.addItemAt(createComName, commands[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
         // The two middle buttons share the free width, in three equal gaps: with panelWidth 300
         // and margin 5 the free width is 300-150-70-10 = 80, so the second button starts at
         // panelX+26+5+50 = panelX+81.
         MenuManager.addItemAt(createComName, commands[1], TipPanel.panelX + (TipPanel.panelWidth - 3 * buttonWidth2 - wideButtonWidth - 10) / 3 + 5 + buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
         // 2*(free)/3 is taken over the doubled value, so 80 gives 53 rather than 2*26; the third
         // button starts at panelX+53+5+50+70 = panelX+178.
         MenuManager.addItemAt(createComName, commands[2], TipPanel.panelX + 2 * (TipPanel.panelWidth - 3 * buttonWidth2 - wideButtonWidth - 10) / 3 + 5 + buttonWidth2 + wideButtonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
         MenuManager.addItemAt(createComName, commands[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
      }

      // The group list is removed and later rebuilt by layoutCreateJoinButtons once joinRecords is
      // filled.
      ListManager.removeList(createCopyerListKey);
      createStage = 2;
   }

   /**
    * Draws the copyer name between two arrows, the three menus with focus set by createStage, and
    * the group rows with each row's level count.
    */
   private static void drawCreatePanel() {
      GameScreen.showMessageId((short)3714);
      int x = TipPanel.panelX + 5;
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
      int arrowWidth = GameScreen2.getTileX(1644, 2);
      int arrowHeight = GameScreen2.getTileY(1644, 2);
      TipPanel.drawWindow(5, x + arrowWidth - 5 - 3, y - combo - 3, TipPanel.panelWidth - arrowWidth * 2 + 3 + 3, combo);
      String[] names = new String[copyerIds.length];

      for(int i = 0; i < copyerIds.length; ++i) {
         names[i] = ItemData.getName(copyerIds[i]);
      }

      UiDraw.drawText(names[hitCount], x - 5 + (TipPanel.panelWidth - UiDraw.stringWidth(names[hitCount])) / 2, y - combo - 3 + (combo - fontHeight) / 2, 0, 11674146);
      GameScreen2.drawImage(1644, x - 5, y - combo + (combo - arrowHeight) / 2 - 3, 2);
      GameScreen2.drawImage(1644, TipPanel.panelX + TipPanel.panelWidth - arrowWidth, y - combo + (combo - arrowHeight) / 2 - 3, 0);
      MenuManager.renderMenu(createSelComId, createStage == 0, false);
      MenuManager.renderMenu(createComName, createStage == 2, false);
      short listX;
      short listY;
      short listWidth;
      short listHeight;
      // Without a list, the fallback rectangle matches the one layoutCreateJoinButtons builds, one
      // text line below the title strip.
      if(ListManager.getList(createCopyerListKey) == null) {
         short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(y + fontHeight + 5), (short)(ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX), (short)(TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y - fontHeight - 5)};
         listX = rect[0];
         listY = rect[1];
         listWidth = rect[2];
         listHeight = rect[3];
      } else {
         listX = ListManager.getList(createCopyerListKey)[0];
         listY = ListManager.getList(createCopyerListKey)[1];
         listWidth = ListManager.getList(createCopyerListKey)[2];
         listHeight = ListManager.getList(createCopyerListKey)[3];
      }

      GameScreen2.drawImage(3743, listX + (TipPanel.getPanelWidth() - GameScreen2.getTileX(3743, 0)) / 2, y + (listY - y - GameScreen2.getTileY(3741, 0)) / 2, 0);
      TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
      if(ListManager.getItemCount(createCopyerListKey) <= 0) {
         TipPanel.drawOutlinedText(refreshPending?LocaleStrings.localize(53, "di_联网数据请求", (String[][]) null):LocaleStrings.localize(5, "di_列表为空", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         GameScreen.drawFooter();
         ListManager.drawList(createCopyerListKey, listX + listWidth - 5, listY, listHeight);
         // Row height is the list total height divided by the row count, minus the 3-pixel row gap
         // that the join button spacing also uses.
         int rowHeight = ListManager.getList(createCopyerListKey)[5] / ListManager.getItemCount(createCopyerListKey) - 3;
         short scrollY = ListManager.getList(createCopyerListKey)[4];
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(listX, listY - 3, listWidth, listHeight - 3);

         for(int i = 0; i < ListManager.getItemCount(createCopyerListKey); ++i) {
            int offset = ListManager.getItemOffset(createCopyerListKey, i);
            if(offset + rowHeight - scrollY > 0 && offset - scrollY <= listHeight) {
               ListManager.getSelected(createCopyerListKey);
               TipPanel.drawTextPanel(listX + 5, listY + offset - scrollY + 25, 10, listWidth - 5 - 10, "", false);
               String name = copyerNames[hitCount][i];
               // Shorten the name when it would run into the member count column
               if(listX + 5 + UiDraw.stringWidth(copyerNames[hitCount][i] + (copyerSubtitles[hitCount][i].equals("")?"":"(" + copyerSubtitles[hitCount][i] + ")")) > listX + listWidth - 5 - 10 - UiDraw.stringWidth("(3/3)") - buttonWidth2 - 5) {
                  name = copyerNames[hitCount][i].substring(0, 3) + "...";
               }

               UiDraw.drawText(name + (copyerSubtitles[hitCount][i].equals("")?"":"(" + copyerSubtitles[hitCount][i] + ")"), listX + 5, listY + offset - scrollY + (rowHeight - fontHeight) / 2, 0, colors[0]);
               // The count column shows the row's level over tier info index 1 for the copyer, at
               // a fixed x left of the join buttons; its width is measured with "(3/3)".
               UiDraw.drawText("(" + copyerLevels[hitCount][i] + "/" + ItemData.getTierInfo(copyerIds[hitCount])[1] + ")", listX + listWidth - 5 - 10 - UiDraw.stringWidth("(3/3)") - buttonWidth2 - 5, listY + offset - scrollY + (rowHeight - fontHeight) / 2, 0, colors[0]);
            }
         }

         // Join buttons are rendered inside the list clip, so buttons of rows scrolled out of the
         // list area are cut off.
         MenuManager.renderMenu(createCopyerJoinComId, createStage == 1, false);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Rebuilds the group list and one join button per row of joinRecords[hitCount]; with no records
    * both are empty.
    */
   private static void layoutCreateJoinButtons() {
      int y = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + combo + 10;
      int width = ThreadUtil.getScreenWidth() - 5 - 2 * TipPanel.panelX;
      int height = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y;
      ListManager.removeList(createCopyerListKey);
      int rowHeight;
      // Row height is at least 26 pixels.
      if((rowHeight = fontHeight) < 26) {
         rowHeight = 26;
      }

      short[] rect = new short[]{(short)(TipPanel.panelX + 5), (short)(y + fontHeight + 5), (short)(width - 5), (short)(height - fontHeight - 5)};
      if(ListManager.addList(createCopyerListKey, rect) == 0) {
         for(int i = 0; i < (joinRecords != null && joinRecords[hitCount] != null?joinRecords[hitCount].length:0); ++i) {
            ListManager.setItemSize(createCopyerListKey, rowHeight);
         }
      }

      MenuManager.removeMenu(createCopyerJoinComId, true);
      String[] joinCommands = new String[joinRecords != null && joinRecords[hitCount] != null?joinRecords[hitCount].length:0];

      for(int i = 0; i < (joinRecords != null && joinRecords[hitCount] != null?joinRecords[hitCount].length:0); ++i) {
         joinCommands[i] = "createGroupJoin" + i;
         CommandQueue.addPositionedCommand(joinCommands[i], 8, 2545, 2545, "加入", buttonWidth2);
      }

      if(MenuManager.addGroup(createCopyerJoinComId) == 0) {
         for(int i = 0; i < (joinRecords != null && joinRecords[hitCount] != null?joinRecords[hitCount].length:0); ++i) {
            if(i == 0) {
               // Buttons stand right-aligned in the list, one per row at a pitch of rowHeight+3;
               // the first is 2 pixels lower. With rowHeight 26 and bottomMargin 20 they sit at
               // list top +5, +32, +61.
               MenuManager.addItemAt(createCopyerJoinComId, joinCommands[i], TipPanel.panelX + 5 + width - buttonWidth2 - 10, y + fontHeight + 5 + (rowHeight - bottomMargin) / 2 + i * (rowHeight + 3) + 2);
            } else {
               MenuManager.addItemAt(createCopyerJoinComId, joinCommands[i], TipPanel.panelX + 5 + width - buttonWidth2 - 10, y + fontHeight + 5 + (rowHeight - bottomMargin) / 2 + i * (rowHeight + 3));
            }
         }
      }

   }

   /**
    * Handles the difficulty option menu. It returns 0 only when the cancel entry at index 6 is
    * activated and -1 in every other case, including after opening the battle.
    */
   private static int processDifficultyInput() {
      int state;
      // Only in action state 0 are the keys and menu polled; the two key codes move the selection
      // straight to confirm (5) or cancel (6).
      if((state = TipPanel.getActionState()) == 0) {
         if(WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(createGroupKey, 5);
            WindowRegistry.clearInput();
         } else if(WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(createGroupKey, 6);
            WindowRegistry.clearInput();
         }

         String selection = MenuManager.pollSelection(createGroupKey, 3);
         anchorX = MenuManager.getSelected(createGroupKey);
         // A poll result ending in "2" is handled as activating the selected entry, and one ending
         // in "1" returns -1 at once.
         if(selection.endsWith("2")) {
            state = 2;
         } else if(selection.endsWith("1")) {
            return -1;
         }
      }

      if(state == 2) {
         if(anchorX < 5) {
            // The first four options are exclusive; the fifth toggles on its own
            if(anchorX < 4) {
               for(int i = 0; i < 4; ++i) {
                  if(anchorX != i) {
                     difficultyFlags[i] = false;
                  }
               }
            }

            // Activating a checked exclusive option unchecks it too: {T,F,F,F} with anchor 2
            // becomes {F,F,T,F}, and anchor 2 again gives all four false.
            difficultyFlags[anchorX] = !difficultyFlags[anchorX];
         } else {
            if(anchorX == 6) {
               return 0;
            }

            if(anchorX == 5) {
               // Only the four exclusive flags are saved; the fifth is passed on with the battle
               // request instead.
               AccountStore.saveFlags(difficultyFlags[0], difficultyFlags[1], difficultyFlags[2], difficultyFlags[3]);
               cellType = 0;

               // The first checked option picks the level (3 down to 0); none checked gives 4
               for(int i = 0; i < 4; ++i) {
                  // Example: {F,T,…} sets 4 at i=0, then 2 at i=1 and stops.
                  if(!difficultyFlags[i]) {
                     cellType = 4;
                  } else {
                     if(i == 0) {
                        cellType = 3;
                     } else if(i == 1) {
                        cellType = 2;
                     } else if(i == 2) {
                        cellType = 1;
                     } else if(i == 3) {
                        cellType = 0;
                     }
                     break;
                  }
               }

               // All commands and menus are cleared before the army panel opens with the packed
               // copyer id, level, fifth flag and -1.
               CommandQueue.clearAll();
               MenuManager.clearAll();
               GeneralPanel.cityId2 = GameStateLoader.getIdAt(0);
               boolean resumed = false;
               chestOpened = false;
               ArmyPanel.open(null, 14, packValues(copyerIds[colIndex], cellType, difficultyFlags[4]?1:0, -1L), LocaleStrings.localize(947, "di_副本", (String[][]) null) + "《" + ItemData.getName(copyerIds[colIndex]) + "》");
               actionKind = 13;
               return -1;
            }
         }
      }

      return -1;
   }
}
