/*
 * Drives the login, registration, user-agreement and game-settings screens, all through static
 * state. Server replies arrive as byte arrays and are read through DataReader under a per-reply
 * key. Each reply is decoded in a fixed field order, then the key is closed. Outcomes are mapped
 * to `mode` values or to numbers passed to selectItem. The agreement and settings screens each
 * follow a show, update, draw cycle. The show method builds menus and lists and copies state into
 * fields, the update method polls input each frame and returns -1 while the screen stays open, and
 * the draw method renders from those same fields.
 */
package unnamed;

public final class LoginScreen2 {
   public static int mode;
   /**
    * Screen and frame sizes are read once at class initialisation, so later display changes are
    * not seen here; inputDelay also holds the display width and is used to centre the middle
    * settings button.
    */
   private static final int screenWidth = ThreadUtil.getScreenWidth();
   private static final int screenHeight = ThreadUtil.getScreenHeight();
   private static final int channelMode = TipPanel.getFrameHeight(1);
   private static final int flagTwo = TipPanel.getFrameHeight(2);
   private static final int bottomMargin = TipPanel.getFrameHeight(8);
   private static final int textHeight = UiDraw.getFontHeight();
   private static int inputDelay = ThreadUtil.getScreenWidth();
   public static int originX;
   public static int loginCode;
   public static int outputZ;
   public static int outputW;
   private static int rowHeight;
   private static int columnWidth;
   private static int itemGap;
   public static String userName = "";
   private static String password = "";
   private static boolean autoLogin = true;
   /**
    * Result codes compared against the first byte of an account-login reply.
    */
   private static byte stateNegOne = -1;
   private static byte stateOne = 1;
   private static byte stateTwo = 2;
   private static byte stateThree = 3;
   private static byte stateFour = 4;
   private static byte stateSix = 6;
   private static byte stateEight = 8;
   private static boolean gameLoginDone;
   /**
    * One image code per registration button, indexed by button number 0 or 1.
    */
   private static final short[] menuCodes = {1769, 1762};
   private static int regionX;
   private static int regionY;
   private static int buttonOffset;
   private static int agreeWidth;
   private static int offsetX;
   private static int labelWidth;
   private static int labelWidthAlt;
   private static int cursorX;
   private static int cursorY;
   private static int cursorIndex;
   private static String registLayout = "registList";
   private static String registCmdKey = "registCmd";
   /**
    * Registration entries; submitRegistration treats 0 as the account, 1 as the password and 2 as
    * its confirmation, and never requires entry 3.
    */
   private static String[] registFields = {"", "", "", ""};
   private static boolean agreeChecked = true;
   private static byte levelMid = 1;
   private static byte levelHigh = 2;
   private static byte levelNone = -100;
   public static final String[] agreementInfo = {LocaleStrings.localize(1543, "re_\u8bf4\u660e\u7528\u6237\u534f\u8bae",
         new String[][]{{"\u6e38\u620f\u540d", new StringBuffer().append(LoginScreen2.gameName).append("").toString()}})};
   private static byte selectedIndex = 0;
   private static byte registSucChoice;
   private static String[] optionLabels;
   private static byte gameSetMode = 0;
   private static byte gameSetStep;
   /**
    * One chosen option index per settings row, copied from CopyerList when the settings screen
    * opens and written back only on save.
    */
   private static int[] gameSetChoices = new int[13];
   private static int cursorIndex2;
   private static short[] iconCodesA;
   private static short[] iconCodesB;
   private static short iconCode;
   private static String iconText;
   /**
    * Both arrays are indexed [group][item]: coordinates holds {x, y} and iconCoordinates holds
    * {width, height}. Groups 0 and 1 are the two icon rows, group 2 is the input box, and groups 3
    * and 4 are the two buttons.
    */
   private static short[][][] coordinates;
   private static short[][][] iconCoordinates;
   private static int cellHeight;
   private static int cellWidth;
   private static int inputHeight;
   private static int inputTextWidth;
   private static int visibleColumns;
   private static int scrollOffset;
   private static int selectedCountry;
   private static int gridBaseX;
   private static int arrowHeight;
   private static int leftArrowX;
   private static int rightArrowX;
   private static int arrowRowY;
   private static String[][] countryNames;
   private static short panelWidth;
   private static short detailHeight;
   static final String[] statusMessages;
   private static int pendingAction;
   private static int pendingItem;
   static String[] categories;
   static String[][] mapLabels;
   static String[][] bannerTexts;
   static String[] helpTexts2;

   /**
    * The reply always starts with a result byte and then a batch id, and both are read before
    * branching, so every branch sees the stream positioned after them.
    */
   public static void handleAccountLogin(byte[] data) {
      String key = "accountLogin";
      DataReader.openBytes(data, key);
      byte result = DataReader.readByte2(key);
      long batchId = DataReader.readLong2(key);
      TipPanel.setTipVisible(false);
      // -1 shows service status -2 and keeps the batch id; 0 queues payload 4100 built by
      // loadGameLoginData and stores the account. The password is kept only when autoLogin is set,
      // and an empty string is stored otherwise.
      if (result == stateNegOne) {
         GameStateMachine.showServiceStatus(-2);
         PacketBatch.setBatchId(batchId);
      } else if (result == 0) {
         PacketBatch.addPayload((short)4100, loadGameLoginData());
         AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
      } else if (result == stateOne) {
         AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
         PacketBatch.setBatchId(batchId);
         // Fills iconCodesA and iconCodesB from the same stream; the layout below indexes
         // iconCodesA[0], so the reply must carry at least one icon in that row.
         loadCountryData(key);
         pendingAction = -1;
         iconCode = 0;
         iconText = "";
         cursorIndex2 = iconCodesA.length + iconCodesB.length;
         selectedCountry = MathUtil.absolute(iconCodesA.length + iconCodesB.length);
         cellHeight = GameScreen2.getTileY(iconCodesA[0], 0);
         cellWidth = GameScreen2.getTileX(iconCodesA[0], 0);
         arrowHeight = GameScreen2.getTileY(1644, 0);
         gridBaseX = GameScreen2.getTileX(1644, 0);
         inputHeight = GameScreen2.getTileY(1636, 0) + 6;
         inputTextWidth = outputZ - 30 - GameScreen2.getTileX(1636, 0) - 2;
         // Splits the leftover height into four equal gaps around two icon rows, the input box and
         // two stacked buttons; e.g. outputW 300, cellHeight 40, inputHeight 30, channelMode 25
         // gives (300-80-30-50)/4 = 35.
         itemGap = (outputW - 2 * cellHeight - inputHeight - 2 * channelMode) / 4;
         coordinates[0] = new short[iconCodesA.length][2];
         coordinates[1] = new short[iconCodesB.length][2];
         iconCoordinates[0] = new short[iconCodesA.length][2];
         iconCoordinates[1] = new short[iconCodesB.length][2];
         // Counts how many cells fit between the two arrows, capped at the icon count; e.g.
         // outputZ 240, gridBaseX 20, cellWidth 40 gives 200/40 = 5.
         visibleColumns = (outputZ - 2 * gridBaseX) / cellWidth;
         if (visibleColumns > iconCodesA.length) {
            visibleColumns = iconCodesA.length;
         }

         scrollOffset = 0;

         for(int column = 0; column < iconCodesA.length; ++column) {
            // Centres the visible block of columns and steps by cellWidth; columns at or past
            // visibleColumns get x values to the right of the block, since scrollOffset starts at
            // 0.
            coordinates[0][column][0] = (short)(originX + (outputZ - visibleColumns * cellWidth) / 2 + column * cellWidth);
            coordinates[0][column][1] = (short)(loginCode + itemGap);
            iconCoordinates[0][column][0] = (short)cellWidth;
            iconCoordinates[0][column][1] = (short)cellHeight;
         }

         for(int column = 0; column < iconCodesB.length; ++column) {
            // Row B reuses the column count and centring computed for row A, so both rows line up
            // in the same columns.
            coordinates[1][column][0] = (short)(originX + (outputZ - visibleColumns * cellWidth) / 2 + column * cellWidth);
            coordinates[1][column][1] = (short)(loginCode + itemGap + cellHeight);
            iconCoordinates[1][column][0] = (short)cellWidth;
            iconCoordinates[1][column][1] = (short)cellHeight;
         }

         // Arrows sit just outside the first and last visible cells of row 0.
         leftArrowX = coordinates[0][0][0] - gridBaseX;
         rightArrowX = coordinates[0][visibleColumns - 1][0] + cellWidth;
         // Centres the arrow vertically across the span of both rows: row 0 top plus half of
         // (two-row height minus arrow height).
         arrowRowY = coordinates[0][0][1] + (coordinates[1][0][1] + cellHeight - coordinates[0][0][1] - arrowHeight) / 2;
         coordinates[2] = new short[1][2];
         iconCoordinates[2] = new short[1][2];
         coordinates[2][0][0] = (short)(originX + 15);
         coordinates[2][0][1] = (short)(loginCode + 2 * itemGap + 2 * cellHeight);
         iconCoordinates[2][0][0] = (short)(outputZ - 30);
         iconCoordinates[2][0][1] = (short)inputHeight;
         columnWidth = outputZ / 2;

         // Two buttons of half the inner width, centred horizontally; the second sits directly
         // below the first, offset by one button height.
         for(int button = 0; button < 2; ++button) {
            coordinates[button + 3] = new short[1][2];
            iconCoordinates[button + 3] = new short[1][2];
            coordinates[button + 3][0][0] = (short)(originX + (outputZ - columnWidth) / 2);
            coordinates[button + 3][0][1] = (short)(loginCode + 3 * itemGap + 2 * cellHeight + inputHeight + button * channelMode);
            iconCoordinates[button + 3][0][0] = (short)columnWidth;
            iconCoordinates[button + 3][0][1] = (short)channelMode;
         }

         int rowStep = 30;
         mode = 30;
      } else if (result == stateTwo) {
         AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
         PacketBatch.setBatchId(batchId);
         loadCountryData(key);
         pendingAction = -1;
         openCountryList();
      } else if (result == stateThree) {
         selectItem(8);
      } else if (result == stateFour) {
         selectItem(9);
      } else if (result == stateSix) {
         String message = DataReader.readUTF2(key);
         pendingAction = -1;
         TipPanel.showDialog(message, 1);
         TipPanel.setTipVisible(true);
      } else if (result == stateEight) {
         pendingAction = -1;
         layoutActivationPanel();
         mode = 61;
      } else {
         selectItem(10);
      }

      // Runs after every branch, including unknown results, so the input key is always released.
      DataReader.closeInput(key);
   }

   /**
    * Proceeds only when the result byte and the next byte are both 0. Otherwise nothing after them
    * is read, and the stream is just closed.
    */
   public static void handleGameLogin(byte[] data) {
      String key = "gameLogin";
      DataReader.openBytes(data, key);
      byte result;
      if ((result = DataReader.readByte2(key)) == 0 && DataReader.readByte2(key) == 0) {
         // The account is not re-saved when CopyerList mode is 1.
         if (CopyerList.getMode() != 1) {
            AccountStore.saveAccount(userName, autoLogin ? password : "", AppConfig2.separator, autoLogin);
         }

         CopyerList.loadGameScripts();
         // The base time long must be read before PlayerInfo.loadAllState, which continues reading
         // the same stream.
         GameStateMachine.setBaseTime(DataReader.readLong2(key));
         PlayerInfo.loadAllState(key);
         selectItem(1);
         RecordDatabase.requestRecordSync();
         ChatPanel.sendReceiveStyle(CopyerList.getSetting(6));
         // Raised here and cleared by takePendingFlag, so a caller polling each frame sees a
         // successful game login exactly once.
         gameLoginDone = true;
         WindowRegistry.clearInput();
      }

      DataReader.closeInput(key);
   }

   /**
    * Read-and-clear: returns true at most once per successful handleGameLogin.
    */
   public static boolean takePendingFlag() {
      boolean done = gameLoginDone;
      gameLoginDone = false;
      return done;
   }

   public static void enterGame() {
      WindowRegistry.clearInput();
      selectItem(36);
      CopyerList.setGameInfo(PlayerInfo.getPlayerName(), PlayerInfo.getRank());
      CopyerList.isJ2meBuild();
      centerCamera();
   }

   /**
    * Aims the view at the first stored item, scaling its level and size by 64, or at 1120,1120
    * when none exist. The top-left is then derived from that point and clamped at 0. E.g. level
    * 10, size 5, screen 240x320 gives a target of 640,320, left 640-(240-128)/2 = 584 and top
    * 320-(320-64)/2 = 192.
    */
   public static void centerCamera() {
      int cx;
      int cy;
      if(ItemStore.size() > 0) {
         long id = ItemStore.allIds()[0];
         cx = ItemStore.getLevel(id) * 64;
         cy = ItemStore.getSize(id) * 64;
      } else {
         cx = 1120;
         cy = 1120;
      }

      CityMap.sendCityCache(cx, cy);
      int left = cx - (ThreadUtil.getScreenWidth() - 128) / 2;
      int top  = cy - (ThreadUtil.getScreenHeight() - 64) / 2;
      if (left < 0) left = 0;
      if (top  < 0) top  = 0;

      CityMap.setViewOffset(left, top);
   }

   /**
    * The payload is a single long of -1, serialised and returned as bytes after the output key is
    * closed.
    */
   private static byte[] loadGameLoginData() {
      Object unused = null;
      String key = "gameLogin";
      DataReader.createOutput("gameLogin");
      DataReader.writeLong(key, -1L);
      byte[] bytes = DataReader.toByteArray(key);
      DataReader.closeOutput(key);
      return bytes;
   }

   /**
    * Builds the registration form: four input rows, a treaty link, an agree toggle and two
    * buttons, named registCmd0 to registCmd7. Screens under 320 pixels high use the compact
    * layout, with a smaller agreement row and side-by-side buttons.
    */
   private static void layoutRegisterForm() {
      mode = 4;
      regionX = 0;
      boolean compact = screenHeight < 320;
      String agreeText = LocaleStrings.localize(1376, "di_\u540c\u610f", (String[][])null);
      String treatyText = LocaleStrings.localize(1374, "di_\u7528\u6237\u534f\u8bae", (String[][])null);
      agreeWidth = GameScreen2.getTileX(1656, 0) + UiDraw.stringWidth(agreeText);
      offsetX = compact ? 20 : 30;
      labelWidth = GameScreen2.getTileX(1751, 0);
      labelWidthAlt = GameScreen2.getTileX(1746, 0);
      cursorX = GameScreen2.getTileX(1742, 0);
      cursorY = GameScreen2.getTileY(1742, 0);
      rowHeight = UiDraw.getFontHeight() + 6;
      // Fixed content height: three text lines, the agreement row (offsetX) and four input rows
      // (rowHeight << 2 is rowHeight*4).
      int contentHeight = (textHeight + 2) * 3 + offsetX + (rowHeight << 2);
      int buttonHeight = channelMode;
      int usedHeight = contentHeight + buttonHeight * (compact ? 1 : 2);
      // Spreads what is left across eight gaps; e.g. textHeight 16, offsetX 30, rowHeight 22 gives
      // 172, and adding two 25-pixel buttons gives 222, so outputW 300 yields (300-222-20)/8 = 7.
      buttonOffset = (outputW - usedHeight - 20) / 8;
      int left = originX + 15;
      int y = loginCode + buttonOffset + 10;
      // Input width is the inner width minus the label and cursor images and their 2-pixel gaps.
      regionY = outputZ - 30 - (labelWidthAlt + 2) - (cursorX + 2);
      // The old group is removed before re-adding, so calling this again rebuilds the form rather
      // than appending duplicates.
      MenuManager.removeMenu(registLayout, true);
      MenuManager.addGroup(registLayout);
      Object unused = null;

      for(int row = 0; row < 4; ++row) {
         String command = new StringBuffer().append(registCmdKey).append(row).toString();
         CommandQueue.addSimpleCommand(command, regionY, rowHeight);
         MenuManager.addItemAt(registLayout, command, left + labelWidthAlt + 2, y);
         y += rowHeight + buttonOffset;
      }

      int treatyWidth = UiDraw.stringWidth(treatyText);
      // Centres the treaty text and agree toggle together across the display; the 14 covers the
      // 10-pixel gap between them plus the 2-pixel padding on each.
      int linkX = (ThreadUtil.getScreenWidth() - treatyWidth - agreeWidth - 14) / 2;
      String command = new StringBuffer().append(registCmdKey).append(4).toString();
      CommandQueue.addSimpleCommand(command, treatyWidth + 2, offsetX);
      MenuManager.addItemAt(registLayout, command, linkX, y);
      command = new StringBuffer().append(registCmdKey).append(5).toString();
      CommandQueue.addSimpleCommand(command, agreeWidth + 2, offsetX);
      MenuManager.addItemAt(registLayout, command, linkX + 2 + treatyWidth + 10, y);
      int buttonY = y + offsetX + buttonOffset;
      // Skips the agreement row and three text lines before placing the buttons.
      buttonY += (textHeight + 2) * 3 + buttonOffset;
      // Button width is half of the inner width.
      cursorIndex = (outputZ - 30) / 2;

      for(int button = 0; button < 2; ++button) {
         command = new StringBuffer().append(registCmdKey).append(button + 6).toString();
         CommandQueue.addPositionedCommand(command, compact ? 2 : 1, menuCodes[button], menuCodes[button], (String)null, cursorIndex);
         int unusedX = 0;
         int unusedY = 0;
         int itemX;
         int itemY;
         if (compact) {
            // Compact: the first button is left-aligned and the second right-aligned on one row;
            // otherwise both are centred and stacked, advancing buttonY.
            itemX = button == 0 ? left : left + outputZ - 30 - cursorIndex;
            itemY = buttonY;
         } else {
            itemX = left + (outputZ - 30 - cursorIndex) / 2;
            itemY = buttonY;
            buttonY += channelMode + buttonOffset + 4;
         }

         MenuManager.addItemAt(registLayout, command, itemX, itemY);
      }

   }

   /**
    * Checks run in a fixed order and stop at the first failure: entries 0 to 2 non-empty, account
    * and password valid, password matching its confirmation, password at least 6 characters,
    * agreement checked.
    */
   private static void submitRegistration() {
      if (!registFields[0].equals("") && !registFields[1].equals("") && !registFields[2].equals("")) {
         if (!ThreadUtil.isValidText(registFields[0]) || !ThreadUtil.isValidText(registFields[1])) {
            TipPanel.showSureDialog(LocaleStrings.localize(1471, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7b26", (String[][])null));
            return;
         }

         if (!registFields[1].equals(registFields[2])) {
            TipPanel.showSureDialog(LocaleStrings.localize(1473, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u540c", (String[][])null));
            return;
         }

         if (registFields[1].length() < 6) {
            TipPanel.showSureDialog(LocaleStrings.localize(1481, "di_\u63d0\u793a\u65b0\u5bc66\u4f4d", (String[][])null));
            return;
         }

         if (!agreeChecked) {
            TipPanel.showSureDialog(LocaleStrings.localize(1373, "di_\u6ce8\u8bf7\u9605\u8bfb", (String[][])null));
            return;
         }

         // With compression mode 0 the request is not sent; pendingItem is set to 2 and
         // selectItem(38) is chosen instead.
         if (DataReader.getCompressionMode() == 0) {
            int action = 2;
            pendingItem = 2;
            selectItem(38);
            return;
         }

         sendRegisterRequest(registFields[0], registFields[1], registFields[2], "", 0);
         TipPanel.showInfoDialog(new StringBuffer().append(LocaleStrings.localize(1375, "di_\u6ce8\u518c\u4e2d", (String[][])null)).append("...\n").append(LocaleStrings.localize(1366, "di_\u8d26\u53f7", (String[][])null)).append(":").append(registFields[0]).append("\n").append(LocaleStrings.localize(1367, "di_\u5bc6\u7801", (String[][])null)).append(":").append(registFields[1]).toString());
         // Allows 30 seconds per server host plus one extra; e.g. 2 hosts gives 90000 ms.
         TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
      } else {
         TipPanel.showSureDialog(LocaleStrings.localize(1470, "di_\u63d0\u793a\u8d26\u5bc6\u4e0d\u7a7a", (String[][])null));
      }

   }

   public static void handleRegisterReply(byte[] data) {
      String key = "reg";
      DataReader.openBytes(data, key);
      byte result;
      // On success the entered account and password become the login credentials. They are saved
      // with an empty separator, whereas login replies pass AppConfig2.separator.
      if ((result = DataReader.readByte2(key)) == 0) {
         selectItem(2);
         loadCountryData(key);
         userName = registFields[0];
         password = registFields[1];
         AccountStore.saveAccount(userName, autoLogin ? password : "", "", autoLogin);
      } else if (result == levelMid) {
         selectItem(11);
      } else if (result == levelHigh) {
         selectItem(3);
      } else if (result == 4) {
         selectItem(11);
      } else if (result == levelNone) {
         selectItem(6);
      }

      DataReader.closeInput(key);
   }

   public static void showTreaty(String[] pages) {
      optionLabels = pages;
      String key = "treaty";
      String[] buttons = new String[]{"treaty_up", "treaty_down", "treaty_return"};
      panelWidth = (short)(TipPanel.panelWidth - 10);
      detailHeight = (short)(TipPanel.footerY - 15 - bottomMargin);
      // Button width grows with the display: 240 pixels wide gives 50 and 480 gives 60.
      int buttonWidth = 40 + 10 * ThreadUtil.getScreenWidth() / 240;
      // Gap is the width left after four button widths, split three ways; only the second button
      // is placed by it, and the third is right-aligned.
      int gap = (TipPanel.panelWidth - buttonWidth * 4 - 10) / 3;
      MenuManager.removeMenu(key, true);
      CommandQueue.addPositionedCommand(buttons[0], 8, 2612, 2612, "", buttonWidth);
      CommandQueue.addPositionedCommand(buttons[1], 8, 2617, 2617, "", buttonWidth);
      CommandQueue.addPositionedCommand(buttons[2], 8, 2547, 2547, "", buttonWidth);
      // Items are placed only when addGroup returns 0.
      if (MenuManager.addGroup(key) == 0) {
          int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - TipPanel.getFrameHeight(8);
          MenuManager.addItemAt(key, buttons[0], TipPanel.panelX + 5, buttonY);
          MenuManager.addItemAt(key, buttons[1], TipPanel.panelX + 5 + buttonWidth + gap, buttonY);
          MenuManager.addItemAt(key, buttons[2], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
      }

      loadTreatyPage(optionLabels[selectedIndex]);
      // registSucChoice decides which part gets input mode 3: 0 gives it to the text drag, 1 to
      // the button menu.
      registSucChoice = 0;
      selectedIndex = 0;
   }

   /**
    * Replaces the scroll entry with a viewport inset 10 pixels inside the panel and sizes its
    * content to the measured wrapped height, so the scroll range fits this page.
    */
   private static void loadTreatyPage(String text) {
      String key = "treaty";
      ImageCache.removeEntry("treaty");
      ImageCache.addEntry(key, new short[]{(short)(TipPanel.panelX + 10), (short)(TipPanel.contentY + 10), (short)(panelWidth - 10), (short)(detailHeight - 10)});
      int textHeightPx = TipPanel.measureText(text, panelWidth - 15);
      ImageCache.setSize(key, panelWidth - 15, textHeightPx);
   }

   public static int updateTreatyInput() {
      String key = "treaty";
      int dragResult;
      // Focus moves to the buttons when the drag returns 2 or entry field 3 reaches field 7; input
      // is cleared only in the drag case.
      if ((dragResult = ImageCache.handleDrag("treaty", registSucChoice == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(key)[3] >= ImageCache.getEntry(key)[7]) {
         registSucChoice = 1;
         if (dragResult == 2) {
            WindowRegistry.clearInput();
         }
      }

      byte selected = MenuManager.getSelected(key);
      // Key 1 on the first button hands focus back to the text.
      if (WindowRegistry.isKeyPressed(1) && registSucChoice == 1 && selected == 0) {
         registSucChoice = 0;
         WindowRegistry.clearInput();
      }

      // Key 262144 jumps to the last menu slot.
      if (WindowRegistry.isKeyPressed(262144)) {
         TipPanel.markActionTime();
         MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
         WindowRegistry.clearInput();
      }

      String selection;
      // Only a selection ending in "2" acts. Button 0 steps back a page and button 1 forward, and
      // neither moves past the ends. Button 2 drops the pages and returns 0, while every other
      // frame returns -1.
      if ((selection = MenuManager.pollSelection(key, registSucChoice == 1 ? 3 : 2)).endsWith("2")) {
         if (selected == 0) {
            if (selectedIndex > 0) {
               --selectedIndex;
               loadTreatyPage(optionLabels[selectedIndex]);
            }
         } else if (selected == 1) {
            if (selectedIndex < optionLabels.length - 1) {
               ++selectedIndex;
               loadTreatyPage(optionLabels[selectedIndex]);
            }
         } else if (selected == 2) {
            optionLabels = null;
            return 0;
         }
      }

      return -1;
   }

   public static void drawTreatyScreen(short titleId) {
      TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, titleId, false);
      TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
      TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, detailHeight);
      String key = "treaty";
      MenuManager.renderMenu(key, registSucChoice == 1, true);
      int footerY = TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin;
      int anchor = ThreadUtil.getScreenWidth() / 2;
      // Draws the page counter: the current page number, then glyph 11 from drawDigit, then the
      // page count, each one placed after the width the previous call returned.
      int pageWidth = TipPanel.drawNumber(1, selectedIndex + 1, -1, anchor, footerY + 3, true);
      int slashWidth = TipPanel.drawDigit(11, 1, anchor + pageWidth, footerY + 3);
      TipPanel.drawNumber(1, optionLabels.length, -1, anchor + pageWidth + slashWidth, footerY + 3, true);
      int textX = TipPanel.panelX + 10;
      anchor = TipPanel.contentY + 10;
      ImageCache.drawEntry(key, textX + panelWidth - 15, anchor, detailHeight - 10);
      // Field 5 of the scroll entry is the scroll amount; the text is drawn shifted up by it and
      // clipped to the viewport.
      short scroll = ImageCache.getEntry(key)[5];
      UiDraw.setColor(8321219);
      UiDraw.getWrappedTextBottom(optionLabels[selectedIndex], textX, anchor - scroll, textX, anchor, panelWidth - 15, detailHeight - 10);
   }

   public static void showGameSettings() {
      mode = 36;
      int footerHeight = TipPanel.getFrameHeight(8);
      int listHeight;
      int itemHeight;
      // Row height is the list height over 13 rows minus 3, with a floor of 30; e.g. footerY 300,
      // footer 20 gives 265/13 - 3 = 17, raised to 30.
      if ((itemHeight = (listHeight = TipPanel.footerY - footerHeight - 15) / 13 - 3) < 30) {
         itemHeight = 30;
      }

      String key = "gameset";
      String[] buttons = new String[]{"gameset_sure", "gameset_huifu", "gameset_return"};
      ListManager.removeList(key);
      if (ListManager.addList(key, new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - footerHeight - 15)}) == 0) {
         // setItemSize is called once per settings row.
         for(int i = 0; i < 13; ++i) {
            ListManager.setItemSize(key, itemHeight);
         }
      }

      MenuManager.removeMenu(key, true);
      CommandQueue.addPositionedCommand(buttons[0], 8, 2570, 2570, "", 70);
      CommandQueue.addPositionedCommand(buttons[1], 8, 3775, 3775, "\u6062\u590d", 70);
      CommandQueue.addPositionedCommand(buttons[2], 8, 2547, 2547, "", 70);
      if (MenuManager.addGroup(key) == 0) {
         int buttonY = TipPanel.panelY + TipPanel.panelHeight - 5 - footerHeight;
         MenuManager.addItemAt(key, buttons[0], TipPanel.panelX + 5, buttonY);
         MenuManager.addItemAt(key, buttons[1], (inputDelay - 70) / 2, buttonY);
         MenuManager.addItemAt(key, buttons[2], TipPanel.panelX + TipPanel.panelWidth - 5 - 70, buttonY);
      }

      // Works on a copy of the settings, so Return discards changes and only Sure writes them
      // back.
      for(int i = 0; i < 13; ++i) {
         gameSetChoices[i] = CopyerList.getSetting(i);
      }

      gameSetMode = 0;
   }

   /**
    * Returns 1 after saving, 0 after Return, and -1 while the screen stays open. gameSetStep 0
    * means the list has focus and 1 means the buttons do. Input is read only when the action state
    * is 0.
    */
   public static int updateGameSettingsInput() {
      if (gameSetMode == 0) {
         String key = "gameset";
         boolean confirmed = false;
         int actionState;
         if ((actionState = TipPanel.getActionState()) == 0) {
            if (WindowRegistry.isKeyPressed(131072)) {
               TipPanel.markActionTime();
               MenuManager.setSelected(key, 0);
               WindowRegistry.clearInput();
               gameSetStep = 1;
            } else if (WindowRegistry.isKeyPressed(262144)) {
               TipPanel.markActionTime();
               MenuManager.setSelected(key, MenuManager.firstFreeSlot(key) - 1);
               WindowRegistry.clearInput();
               gameSetStep = 1;
            }

            if (gameSetStep == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(key) == 0) {
               gameSetStep = 0;
               WindowRegistry.clearInput();
            }

            String selection;
            // A selection ending in "2" confirms the focused button; one ending in "1" only moves
            // focus to the buttons for this frame.
            if ((selection = MenuManager.pollSelection(key, gameSetStep == 1 ? 3 : 2)).endsWith("2")) {
               confirmed = true;
               WindowRegistry.clearInput();
            } else if (selection.endsWith("1")) {
               gameSetStep = 1;
               return -1;
            }

            int listResult;
            // Moving past the last row hands focus to the buttons. A result of -100 or less
            // returns focus to the list, and 10000 or more confirms the current row.
            if ((listResult = ListManager.handleInput(key, gameSetStep == 0 ? 3 : 2)) == ListManager.getItemCount(key) && gameSetStep == 0) {
               gameSetStep = 1;
               WindowRegistry.clearInput();
            } else if (listResult <= -100) {
               gameSetStep = 0;
            } else if (listResult >= 10000) {
               gameSetStep = 0;
               confirmed = true;
            }
         }

         if (actionState == 2 || confirmed) {
            if (gameSetStep == 0) {
               int row = ListManager.getSelected(key);
               // Confirming a row cycles its option and wraps to 0; e.g. with 3 options the choice
               // goes 0, 1, 2, 0.
               if (gameSetChoices[row] < settingOptions[row].length - 1) {
                  ++gameSetChoices[row];
               } else {
                  gameSetChoices[row] = 0;
               }
            } else if (gameSetStep == 1) {
               byte button = MenuManager.getSelected(key);
               if (button == 0) {
                  int music;
                  // Music is restarted or stopped only when setting 2 actually changed, before the
                  // new values are written.
                  if (CopyerList.getSetting(2) != (music = gameSetChoices[2])) {
                     if (music == 1) {
                        MusicPlayer.reset();
                     } else {
                        MusicPlayer.stopMusic();
                     }
                  }

                  for(int i = 0; i < 13; ++i) {
                     CopyerList.setSetting(i, gameSetChoices[i]);
                  }

                  CopyerList.saveSettings();
                  MenuManager.removeMenu(key, true);
                  return 1;
               }

               // Button 1 opens the confirm dialog and switches to mode 1, where the list is
               // neither updated nor drawn.
               if (button == 1) {
                  GameScreen.showDialog(LocaleStrings.localize(1545, "di_\u8bf4\u660e\u8d44\u6e90\u66f4\u65b0", (String[][])null), (short)-1, (String[][])null, 1);
                  MenuManager.setSelected("illu", 1);
                  gameSetMode = 1;
               } else if (button == 2) {
                  MenuManager.removeMenu(key, true);
                  return 0;
               }
            }
         }
      } else {
         int dialogResult;
         if (gameSetMode == 1) {
            // Confirming clears all stores, resets the display and shows a follow-up message while
            // staying in mode 1; declining returns to the list.
            if ((dialogResult = GameScreen.pollConfirmDialog()) == 1) {
               CopyerList.clearAllStores();
               ThreadUtil.exitApp();
               GameScreen.showDialog(LocaleStrings.localize(1544, "di_\u8bf4\u660e\u6062\u590d\u8bbe\u7f6e", (String[][])null), (short)-1, (String[][])null, 1);
            } else if (dialogResult == 0) {
               gameSetMode = 0;
            }
         }
      }

      return -1;
   }

   public static void drawGameSettings() {
      if (gameSetMode == 0) {
         GameScreen.showMessageId((short)2910);
         String key = "gameset";
         MenuManager.renderMenu("gameset", gameSetStep == 1, true);
         short listX = ListManager.getList(key)[0];
         short listY = ListManager.getList(key)[1];
         short listWidth = ListManager.getList(key)[2];
         short listHeight = ListManager.getList(key)[3];
         ListManager.drawList(key, listX + listWidth + 2, listY, listHeight);
         short scroll = ListManager.getList(key)[4];
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(listX, listY, listWidth, listHeight);

         int offset;
         for(int row = 0; row < ListManager.getItemCount(key); ++row) {
            // Draws only rows that overlap the visible area: the bottom of a 30-pixel row must be
            // below the top and its top must not be past the bottom.
            if ((offset = ListManager.getItemOffset(key, row)) + 30 - scroll > 0 && offset - scroll <= listHeight) {
               boolean highlighted = ListManager.getSelected(key) == row && gameSetStep == 0;
               TipPanel.drawWindow(5, listX, listY + offset - scroll, listWidth, 30);
               int rowY = listY - scroll + offset;
               UiDraw.drawText(settingLabels[row], listX + 5, rowY + (30 - textHeight) / 2, 0, highlighted ? 8321219 : GameScreen.palette[2]);
               // The value is shown in brackets and right-aligned 10 pixels inside the list.
               UiDraw.drawText(new StringBuffer().append("[").append(settingOptions[row][gameSetChoices[row]]).append("]").toString(), listX + listWidth - UiDraw.stringWidth(new StringBuffer().append("[").append(settingOptions[row][gameSetChoices[row]]).append("]").toString()) - 10, rowY + (30 - textHeight) / 2, 0, highlighted ? 16383799 : GameScreen.palette[2]);
               if (highlighted) {
                  // The highlight frame extends 2 pixels past each side and 3 pixels above the
                  // row.
                  TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scroll, listWidth + 4, 36);
               }
            }
         }

         // Restores the clip saved before the rows, so later drawing is not limited to the list.
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         TipPanel.drawTextPanel(listX + 2, listY + listHeight + 5, 10, listWidth + 15, "", false);
      } else if (gameSetMode == 1) {
         GameScreen.drawMessage();
      }

   }

}
