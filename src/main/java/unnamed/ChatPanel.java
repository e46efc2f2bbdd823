/*
 * Keeps a capped store of chat messages in parallel static arrays and renders them in three
 * layouts, chosen by the fullScreen flag and screenState. The first is a collapsed button whose
 * inline preview strip scrolls freshly arrived lines. The second is a windowed chat with a channel
 * tab strip, a filtered list and an input bar. The third is a full-screen bottom panel. Messages
 * enter only through appendMessages, which is fed by loadMessages from a server stream, by
 * sendMessage as a local echo and by post for client-side system lines. It drops old entries per
 * channel, compacts the arrays, word-wraps the text and splits each line into text and face-tag
 * tokens. Each frame the host calls update, which routes input by fullScreen, chatState,
 * screenState and subMode, and then draw, which paints the same state.
 */
package unnamed;

public final class ChatPanel
{
   // Capacity of the message store
   private static final int MAX_DISPLAY_LINES = 400;
   // Ticks the inline preview waits before it starts scrolling
   private static final int SCROLL_STEPS = 10;
   /**
    * Bounds of the windowed chat frame. The static initializer sets them once: the screen less a
    * 5-pixel margin on each side, or a centred 790x470 box on larger screens.
    */
   private static int chatWidth;
   private static int chatHeight;
   private static int chatX;
   private static int chatY;
   /**
    * Font height, used to centre text vertically inside rows, buttons and the input bar, and as
    * the row unit of the preview strip.
    */
   private static int lineHeight;
   // Channel flag for each channel slot
   private static int[] channelFlags;
   // RGB text colour for each channel slot
   private static int[] channelColors;
   // Localised prefix strings for each channel
   private static String[] channelPrefixes;
   // Channel slot per stored message (sized MAX_DISPLAY_LINES)
   private static byte[] msgChannel;
   // Wrapped lines per message, each split into text and icon tokens [message][line][token]
   private static String[][][] messages;
   // Sub-type byte per message: 0 = sent by the local player
   private static byte[] msgSubtypes;
   // Role id per message
   private static long[] msgIds;
   // City id per message (city channel)
   private static long[] msgTargets;
   // Sender names per message
   private static String[] msgSenders;
   private static int iconWidth;
   private static int iconHeight;
   /**
    * TabStrip key of the channel tab bar in windowed mode; showInput rebuilds it each time the
    * window opens.
    */
   private static String labelKey;
   // Tab image ids per channel tab
   private static short[][] iconIds;
   /**
    * One caption per channel slot, used as the tab text and as the caption of the send-mode
    * button; update takes its length as the tab count.
    */
   private static String[] labelTexts;
   /**
    * ListManager key of the windowed message list. updateLayout recreates it with one item per
    * message that passes the current filter.
    */
   private static String listKey;
   /**
    * 0 when no menu is active, 1 while a menu or dialog opened by openMenu is running; windowed
    * update and draw branch on it.
    */
   static int chatState;
   /**
    * Left edge and top of the message area. Their meaning depends on the layout in use: preview
    * strip, collapsed button or windowed list. clearMessages sets listY to -1.
    */
   private static int panelX;
   static int listY;
   private static int panelW;
   private static int panelH;
   /**
    * Line pitch is rowHeight + rowGap = 20 pixels in the windowed list and itemHeight + rowGap =
    * 16 in the full-screen list.
    */
   private static int rowHeight;
   private static int itemHeight;
   private static int rowGap;
   /**
    * Row selected in the windowed list. ListManager.handleInput results at or above 10000, or at
    * or below -100, are decoded back into a plain index in update.
    */
   private static int scrollIndex;
   // Currently active channel tab index
   private static int selectedIndex;
   // 1 = focus is on the input field, 0 = on the message list
   private static int subMenuOpen;
   // Last selected tab
   private static int lastSelected;
   /**
    * Sender of the highlighted message, recomputed while drawing; an empty string means no
    * highlighted sender, so "view info" actions are skipped.
    */
   private static String pickedName;
   /**
    * 0 means the collapsed layout (button or preview strip); 1 means the windowed chat set up by
    * showInput.
    */
   static int screenState;
   private static String inputKey;
   private static String inputText;
   // Blink timer for the input cursor; increments each draw frame
   private static int cursorTick;
   // [leftButtonX, y, w, h, sendButtonX] of the bottom buttons
   private static short[] sendRect;
   // [x, y, w, h] for the input bar
   private static short[] inputRect;
   // Channel slot used for sending
   private static int sendMode;
   /**
    * Receiver name for private messages and city id for the city channel; "" and -1 mean no
    * target. sendMessage writes the name when present and otherwise the id.
    */
   private static String targetName;
   private static long targetId;
   /**
    * Read lazily from tiles 1936 and 1937 the first time showInput runs; a buttonWidth of 0 means
    * they are not loaded yet.
    */
   private static int buttonWidth;
   private static int buttonHeight;
   private static int toggleW;
   private static int toggleH;
   /**
    * Time of the last preview animation step; animStep advances at most once per 50 ms.
    */
   private static long lastTick;
   // Inline preview animation step; -1 = inactive
   private static int animStep;
   /**
    * Number of newest messages shown by the inline preview strip; loadMessages adds each batch
    * size and the preview resets it to 0 when it stops.
    */
   private static int msgCount;
   /**
    * Time a send was issued while waiting for the server echo, or -1. onMessageReceived clears it,
    * and drawing clears it after 10 seconds; while it is set, sendMessage refuses new messages.
    */
   private static long sendStartTime;
   // Current menu or dialog type
   public static int panelMode;
   /**
    * menuKey names the MenuManager group of the channel and action menus; menuItems holds their
    * labels, menuTitle is null when no title bar is drawn, and menuSelected mirrors the
    * highlighted row.
    */
   private static String menuKey;
   private static String[] menuItems;
   private static String menuTitle;
   private static int menuSelected;
   /**
    * privateKey groups the name dialog's field and two buttons in that order, so privateSelected
    * values 0, 1 and 2 map to field, search button and back button.
    */
   private static String privateKey;
   private static int privateSelected;
   private static String privateCmdKey;
   // [0] = typed name
   private static String[] privateNames;
   // Window key prefix for the private chat text inputs
   private static String privateChatKey;
   // [x, y, w, h] for the private chat dialog
   private static int[] dialogRect;
   // Inner height of the dialog body
   private static int dialogInnerH;
   /**
    * Focus inside the city list dialog: 0 means the list rows, 1 means the command button below
    * them.
    */
   private static int cityListState;
   private static String cityListKey;
   private static int cityRowHeight;
   // City ids by list row
   private static long[] cityIds;
   private static String cityCmdKey;
   private static String cityChatCmdKey;
   // Input sub-ID for city chat edit widget
   private static String cityChatInputKey;
   // Bounds of the city-list panel
   private static int cityX;
   private static int cityY;
   private static int cityW;
   private static int cityH;
   /**
    * Time of the last accepted send; sendMessage needs 5000 ms to pass since it. It starts at 0.
    */
   private static long lastSendTime;
   /**
    * Receive style last reported to the server, so setReceiveStyle sends a packet only when the
    * value changes.
    */
   private static int msgStyle;
   // 1 = menu open in full-screen mode
   static byte subMode;
   private static byte innerFlag;
   // Right edge of the full-screen chat panel
   public static short rightEdge;
   // Height of the full-screen chat panel
   private static short bottomPanelH;
   // Panel size step, cycled by the resize button
   private static byte subIndex;
   // Top Y of full-screen overlay
   public static short bottomY;
   // True while the chat panel consumes input
   private static boolean inputActive;
   /**
    * Shared key for the full-screen TabStrip, MenuManager group and ListManager list. Its five
    * command ids are componentKey followed by 9 through 13, that is, optionIconIds.length plus 0
    * to 4.
    */
   private static String componentKey;
   /**
    * Left edge of the full-screen list area, taken from the width of tile 7802 in
    * setupBottomPanel; -1 until then.
    */
   private static short bottomX;
   private static short[] extraIds;
   private static short[] sendIconIds;
   private static short[][] optionIconIds;
   private static short[] actionIconIds;
   private static short iconId;
   /**
    * Hit boxes in the full-screen panel: inputBounds is an icon at the top right, backBounds a
    * strip at the top left that moves the selection up, and forwardBounds a strip at the bottom
    * left that moves it down.
    */
   private static short[] inputBounds;
   private static short[] backBounds;
   private static short[] forwardBounds;
   // 0 = message list focused, 1 = buttons focused
   private static byte optionSel;
   /**
    * Last tab index applied in full-screen mode, so a tab's sendMode change runs only when the
    * highlighted tab changes. setupBottomPanel sets it to -1 so the next highlight is applied
    * again.
    */
   private static byte lastOption;
   /**
    * Time the preview pages were last rebuilt; buildPreviewPages rebuilds at most once every
    * 300000 ms (five minutes).
    */
   private static long lastLoadTime;
   // Channel slot of each preview line
   private static int[] pageTypes;
   // Preview lines shown above the full-screen message list
   private static String[][][] hdrPages;
   // Queued preview lines, taken before the stored messages
   private static String[][][] pendingPages;
   // Full-screen chat layout flag
   private static boolean fullScreen;

   static {
      // Example: on a 1024x600 screen the box becomes 790x470 at chatX = (1024 - 790) / 2 = 117
      // and chatY = (600 - 470) / 2 = 65. Smaller screens keep the full size less 10 at offset 5.
      chatWidth  = ThreadUtil.getScreenWidth() - 10;
      chatHeight = ThreadUtil.getScreenHeight() - 10;
      chatX = 5;
      chatY = 5;
      if (GameScreen.screenWidth > 790 && GameScreen.screenHeight > 470) {
         chatWidth  = 790;
         chatHeight = 470;
         chatX = (ThreadUtil.getScreenWidth() - chatWidth)  / 2;
         chatY = (ThreadUtil.getScreenHeight() - chatHeight) / 2;
      }
      lineHeight = UiDraw.getFontHeight();
      // Server channel code of each slot. Slot 0 (code 1) means "all" and only filters;
      // channelIndex maps an incoming code back to its slot, so the order here fixes every slot
      // number used below.
      channelFlags  = new int[]{  1, 2, 16, 256, 8, 4, 32, 64, 128 };
      channelColors = new int[]{  0, 65526, 16751616, 56607, 16030207, 15461355, 10611982, 16749202, 16719647 };
      // Slot 0 has no prefix, so the all-channel entry draws nothing before the text. Drawing code
      // indents text by the width of channelPrefixes[1] rather than the actual prefix, so lines in
      // different channels start at the same x.
      channelPrefixes = new String[]{"",
         "[" + LocaleStrings.localize(145,  "di_世界",     null) + "]",
         "[" + LocaleStrings.localize(2093, "di_国家",     null) + "]",
         "[" + LocaleStrings.localize(146,  "di_军团",     null) + "]",
         "[" + LocaleStrings.localize(147,  "di_私聊",     null) + "]",
         "[" + LocaleStrings.localize(148,  "di_城池",     null) + "]",
         "[" + LocaleStrings.localize(1994, "di_标题师徒",  null) + "]",
         "[" + LocaleStrings.localize(149,  "di_结拜",     null) + "]",
         "["  + LocaleStrings.localize(150,  "di_系统",  null) + "]"};
      iconWidth  = 20;
      iconHeight = 20;
      labelKey = "chatLable";
      // Two image ids per tab, one pair for each of the nine channel slots, passed as a unit to
      // TabStrip.addTabItem.
      iconIds = new short[][]{
         { 1941, 1951 },
         { 1942, 1952 },
         { 1945, 1955 },
         { 1949, 1959 },
         { 1944, 1954 },
         { 1943, 1953 },
         { 1946, 1956 },
         { 1947, 1957 },
         { 1948, 1958 }};
      labelTexts = new String[]{
         LocaleStrings.localize(151,  "di_汉字全", null),
         LocaleStrings.localize(152,  "di_汉字世", null),
         LocaleStrings.localize(1589, "di_国",   null),
         LocaleStrings.localize(153,  "di_汉字团", null),
         LocaleStrings.localize(154,  "di_汉字私", null),
         LocaleStrings.localize(155,  "di_汉字城", null),
         LocaleStrings.localize(1172, "di_师",   null),
         LocaleStrings.localize(1173, "di_义",   null),
         LocaleStrings.localize(156,  "di_汉字官", null)};
      listKey = "messageList";
      panelW = 200;
      panelH = 200;
      rowHeight = 18;
      itemHeight = 14;
      rowGap = 2;
      pickedName = "";
      inputKey = "chatInput";
      inputText = "";
      // Outgoing messages start in slot 1 (code 2); that channel requires a positive count for
      // record id 9 or sendMessage opens the shortage dialog.
      sendMode = 1;
      targetName = "";
      targetId = -1L;
      animStep = -1;
      sendStartTime = -1L;
      menuKey = "chatMenu";
      privateKey = "privateInputList";
      privateCmdKey = "privateCmd";
      // Two entries, because handlePrivateInput copies both privateChat0 and privateChat1 windows;
      // the dialog builds only the field for entry 0.
      privateNames = new String[]{"", ""};
      privateChatKey = "privateChat";
      cityListKey = "ownCityList";
      cityRowHeight = 28;
      cityCmdKey = "cityListCmdList";
      cityChatCmdKey = "cityChatCmd";
      cityChatInputKey = "cityChatInput";
      subMode = 0;
      innerFlag = 0;
      bottomPanelH = 300;
      // Start of the resize cycle. The resize button steps it through 3, -2, -1, 1, 2, ..., and
      // setupBottomPanel receives the absolute value.
      subIndex = 2;
      // Placeholder position until setupBottomPanel sets bottomY from the panel height chosen by
      // subIndex.
      bottomY = (short)(GameScreen.screenHeight - 40 - bottomPanelH);
      inputActive = false;
      componentKey = "newchatcomponent";
      bottomX = -1;
      extraIds = new short[]{ 7831, 7831 };
      sendIconIds = new short[]{ 7781 };
      // Nine rows, one per channel slot, added as full-screen tab items; their count is also the
      // base offset of the five command ids built from componentKey.
      optionIconIds = new short[][]
      {
         { 7782, 7782},
         { 7783, 7783},
         { 7784, 7784},
         { 7785, 7785},
         { 7786, 7786},
         { 7787, 7787},
         { 7788, 7788},
         { 7820, 7820},
         { 7821, 7821}
      };
      actionIconIds = new short[]{ 7822, 7823, 7824, 7825, 7826, 7827, 7828, 7829, 7830 };
      iconId = 5988;
      lastLoadTime = -1L;
      hdrPages = null;
      pendingPages = null;
   }

   /**
    * Drops the whole store and the preview pages. The next loadMessages or post allocates fresh
    * arrays, and lastLoadTime -1 lets buildPreviewPages run at once.
    */
   public static void clearMessages() {
      msgChannel = null;
      messages = null;
      msgIds = null;
      msgTargets = null;
      msgSenders = null;
      msgSubtypes = null;
      hdrPages = null;
      lastLoadTime = -1L;
      listY = -1;
      msgCount = 0;
   }

   /**
    * Reports whether the chat claims the screen. Windowed mode gives 1 while a menu is active or
    * the chat window is open. Full-screen mode gives 2 while update marked input as consumed. Any
    * other case gives 0.
    */
   public static int getStatus() {
      if (!fullScreen) {
         if (chatState == 1 || (chatState == 0 && screenState == 1))
            return 1;

         return 0;
      }
      if (inputActive)
         return 2;

      return 0;
   }

   /**
    * Mode 0 spans the preview strip across the screen with room for two text lines; mode 1 sizes
    * the collapsed button from tile 1960 just above the bottom frame. Both set screenState to 0.
    * Example: lineHeight 16 and rowGap 2 give a strip height of 32 + 6 = 38.
    */
   private static void layoutPanel(int mode) {
      screenState = 0;
      int frameHeight = TipPanel.getFrameHeight(14);
      if (mode == 0) {
         panelW = GameScreen.screenWidth;
         panelH = (lineHeight << 1) + rowGap * 3;
         panelX = 0;
         listY = GameScreen.screenHeight - frameHeight - 5 - panelH;
         return;
      }
      panelX = 2;
      panelW = GameScreen2.getTileX(1960, 0);
      panelH = GameScreen2.getTileY(1960, 0);
      listY = GameScreen.screenHeight - (frameHeight + 8) - panelH;
      // On screens under 320 pixels tall the button is placed 15 pixels above the frame and panelH
      // is ignored for placement.
      if (GameScreen.screenHeight < 320) listY = GameScreen.screenHeight - frameHeight - 15;
   }

   /**
    * Switches to the windowed chat. It computes the bottom button row from CityMap layout sizes,
    * places the message list under the title and tab frames, rebuilds the tab strip and list, and
    * scrolls to the newest item. Example: with chatWidth 790 and a button width of 80, the send
    * button sits at chatX + 710.
    */
   static void showInput(int mode) {
      int[] rects = CityMap.getLayoutRects();
      sendRect = new short[]{(short) chatX, (short)(chatY + chatHeight - rects[3]),
                              (short) rects[2], (short) rects[3], (short)(chatX + chatWidth - rects[2])};
      screenState = 1;
      panelX = chatX;
      int gap = TipPanel.getFrameHeight(19) + TipPanel.getFrameHeight(9);
      listY = chatY + gap;
      panelW = chatWidth;
      panelH = chatHeight - gap - sendRect[3];
      // On frames 240 pixels wide or less the input bar gets its own row above the buttons, so the
      // list is shortened by 30 pixels.
      if (chatWidth <= 240) panelH -= 30;
      if (buttonWidth == 0) {
         buttonWidth = GameScreen2.getTileX(1936, 0);
         buttonHeight = GameScreen2.getTileY(1936, 0);
         toggleW = GameScreen2.getTileX(1937, 0);
         toggleH = GameScreen2.getTileY(1937, 0);
         // Tile 1938 sizes are read here but not kept.
         GameScreen2.getTileX(1938, 0);
         GameScreen2.getTileY(1938, 0);
      }
      // The tab strip is removed and re-added each time, and its items are added only when addTab
      // returns true.
      TabStrip.removeTab(labelKey);
      boolean hasLabels = TabStrip.addTab(labelKey, new short[]{(short) panelX,
         (short)(listY - TipPanel.getFrameHeight(9)), (short) panelW,
         (short)(chatHeight - TipPanel.getFrameHeight(9))});
      TabStrip.setTabWidth(labelKey, chatWidth);
      if (hasLabels) {
         for (int index = 0; index < labelTexts.length; index++)
            TabStrip.addTabItem(labelKey, iconIds[index], labelTexts[index]);
         TabStrip.disableTab(labelKey, 19, 4);
      }
      updateLayout();
      // Scrolls to the last list item so the window opens on the newest message of the current
      // filter.
      ListManager.selectItem(listKey, ListManager.getItemCount(listKey) - 1);
      // Built once, so later calls reuse the first geometry. Wide frames place the bar between the
      // two bottom buttons: with chatWidth 790 and button width 80 it is 630 wide starting at
      // chatX + 80.
      if (inputRect == null) {
         inputRect = new short[4];
         inputRect[3] = (short) TipPanel.getFrameHeight(14);
         if (chatWidth <= 240) {
            inputRect[0] = (short) chatX;
            inputRect[1] = (short)(sendRect[1] - sendRect[3] - 2);
            inputRect[2] = (short) chatWidth;
         } else {
            inputRect[2] = (short)(chatWidth - 2 * sendRect[2]);
            inputRect[1] = (short)(chatY + (chatHeight - sendRect[3]));
            inputRect[0] = (short)(chatX + sendRect[2]);
         }
      }
      TabStrip.setSelectedIndex(labelKey, lastSelected);
   }

   /**
    * Paints whichever windowed-family layout is active. Nothing is drawn until the store has been
    * allocated.
    */
   private static void drawMessages() {
      if (messages == null) return;
      if (screenState == 0) {
         // Step 0 is the first frame of a new preview, so the strip layout replaces the collapsed
         // button before drawing.
         if (animStep == 0) layoutPanel(0);
         if (animStep >= 0) {
            int scrollTick = 0;
            // The step counter advances once per 50 ms of elapsed time, whatever the frame rate.
            if (GameStateMachine.getElapsed() - lastTick >= 50L) {
               animStep++;
               lastTick = GameStateMachine.getElapsed();
            }
            int scrollOffset = 0;
            // For the first 10 steps (about half a second) the lines stay still. After that the
            // text moves up one pixel per step, so step 14 scrolls by 4 pixels.
            if (animStep >= SCROLL_STEPS) scrollOffset = animStep - SCROLL_STEPS;
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(panelX, listY, GameScreen.screenWidth, panelH);
            TipPanel.drawTextPanel(panelX, listY, 21, GameScreen.screenWidth, null, false);
            int rowIndex = 0;
            int lastMsg  = 0;
            // Appended messages sit after all survivors, so the highest filled index is the newest
            // message.
            for (int idx = MAX_DISPLAY_LINES - 1; idx >= 0; idx--) {
               if (messages[idx] != null) {
                  lastMsg = idx;
                  break;
               }
            }
            // Draws the msgCount newest messages oldest first. Example: lastMsg 41 and msgCount 3
            // give indices 39, 40 and 41; indices below 0 or empty entries are skipped.
            for (int slot = 0; slot < msgCount; slot++) {
               int msgIndex;
               String[][] lines;
               if ((msgIndex = lastMsg - (msgCount - 1) + slot) < 0 || msgIndex >= messages.length || (lines = messages[msgIndex]) == null)
                  continue;

               for (int line = 0; line < lines.length; line++) {
                  int lineY;
                  // Only lines that overlap the strip vertically are drawn, but rowIndex still
                  // advances for hidden lines so the scroll stays continuous.
                  if ((lineY = listY + 2 - scrollOffset + (rowHeight + rowGap) * rowIndex) + lineHeight >= listY && lineY < listY + panelH) {
                     int textX = panelX + 13;
                     if (line == 0) {
                        UiDraw.setColor(49407);
                        UiDraw.drawText(channelPrefixes[msgChannel[msgIndex]], textX, lineY, 0);
                        textX += UiDraw.stringWidth(channelPrefixes[1]);
                     }
                     UiDraw.setColor(channelColors[msgChannel[msgIndex]]);
                     drawRichText(lines[line], textX, lineY);
                  }
                  rowIndex++;
                  // Once the last line of the newest message has scrolled above the strip's top by
                  // a full line, the preview ends and the collapsed button layout returns.
                  if (slot == msgCount - 1 && line == lines.length - 1 && lineY < listY - lineHeight) {
                     animStep = -1;
                     layoutPanel(1);
                  }
               }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            return;
         }
         // No preview running, so only the collapsed button image is drawn; type number "109"
         // anchors it to the right edge.
         int frameHeight = TipPanel.getFrameHeight(14);
         int drawX = panelX;
         int drawY = GameScreen.screenHeight - frameHeight - panelH;
         if (AppConfig.getTypeNum().equals("109")) {
            drawX = GameScreen.screenWidth - panelW - 2;
            drawY = GameScreen.screenHeight - frameHeight - panelH;
         }
         GameScreen2.drawImage(1960, drawX, drawY, 0);
         if (CopyerList.getMode() == 0 && AppConfig.getOs().equals("j2me"))
            TipPanel.drawDigit(10, 9, drawX, drawY - 4);
         return;
      }
      if (screenState == 1) {
         // Render the full-chat window with channel tab strip, scrollable
         // message list, send button, and text input field.
         TipPanel.drawIconPanel(chatX, chatY, 9, chatWidth, 7561, false);
         TipPanel.drawWindow(4, chatX, chatY + TipPanel.getFrameHeight(9), chatWidth, chatHeight - TipPanel.getFrameHeight(9));
         // Cleared each frame and set again only when a highlighted row is drawn, so update never
         // sees a sender from a row that is no longer selected.
         pickedName = "";
         TabStrip.paintTab(labelKey);
         short[] listState = ListManager.getList(listKey);
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(panelX + 5, listY, panelW - 20, panelH + 10);

         // Filter messages to those matching the selected channel
         int rowIndex = 0;
         // A tab index of 0 is replaced by the last tab the strip reported before filtering.
         if (selectedIndex == 0) selectedIndex = lastSelected;
         int modeIdx;
         // Indices past the tabs (focus on the close button) are clamped to the last slot for
         // filtering.
         if ((modeIdx = selectedIndex) >= channelFlags.length) modeIdx = channelFlags.length - 1;
         for (int idx = 0; idx < MAX_DISPLAY_LINES; idx++) {
            String[][] lines;
            if ((lines = messages[idx]) == null) continue;
            // Slot 0's flag is 1, which shows every message; other tabs show only their own slot.
            // This filter and its order must match updateLayout, or item offsets would point at
            // the wrong messages.
            if (channelFlags[modeIdx] == 1 || modeIdx == msgChannel[idx]) {
               int itemY = ListManager.getItemOffset(listKey, rowIndex);
               for (int line = 0; line < lines.length; line++) {
                  int lineY;
                  // listState[4] is the scroll offset, [3] the visible height and [1] the top;
                  // lines fully outside are skipped.
                  if ((lineY = itemY + (rowHeight + rowGap) * line - listState[4]) > listState[3] || lineY + rowHeight < 0)
                     continue;

                  int textY = lineY + listState[1];
                  if (line == 0) {
                     UiDraw.setColor(49407);
                     UiDraw.drawText(channelPrefixes[msgChannel[idx]], panelX + 2 + 5, textY, 0);
                  }
                  UiDraw.setColor(channelColors[msgChannel[idx]]);
                  drawRichText(lines[line], panelX + 2 + 5 + (line == 0 ? UiDraw.stringWidth(channelPrefixes[1]) : 0), textY);
               }
               // Only while the list has focus (subMenuOpen 0) is the selected row framed and its
               // sender taken as pickedName.
               if (rowIndex == scrollIndex && subMenuOpen == 0) {
                  pickedName = msgSenders[idx];
                  UiDraw.setClip(panelX, listY - 5, panelW, panelH + 10);
                  TipPanel.drawWindow(3, panelX, itemY + listState[1] - listState[4] - 5,
                     panelW - 7, (rowHeight + rowGap) * lines.length + 10);
               }
               rowIndex++;
            }
         }
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         ListManager.drawList(listKey, panelX + panelW - 8, listY, panelH);
         int iconX = chatX + (chatWidth - toggleW);
         int iconY = chatY;
         GameScreen2.drawImage(1937, iconX, iconY + TipPanel.getFrameHeight(9) - toggleH, 0);
         // Focus beyond the tabs draws a frame around the button at the top right; slot 0 there is
         // the first button past the nine tabs.
         if (selectedIndex >= channelFlags.length) {
            int slot = selectedIndex - channelFlags.length;
            TipPanel.drawWindow(3, iconX + buttonWidth * slot - 5, iconY - 5,
               buttonWidth + 10, buttonHeight + 10);
         }
         // For 10 seconds after a send that waits for the server echo, the send button shows the
         // sending image; after that the wait is cancelled and the normal icon returns.
         if (sendStartTime != -1L && GameStateMachine.getElapsed() - sendStartTime < 10000L) {
            TipPanel.drawIconPanel(sendRect[4], sendRect[1], 14, sendRect[2], -1, false);
            UiDraw.drawCachedImage("chatSending.png",
               sendRect[4] + (sendRect[2] - UiDraw.getImageWidth("chatSending.png")) / 2,
               sendRect[1] + (sendRect[3] - UiDraw.getImageHeight("chatSending.png")) / 2,
               0, 0);
         } else {
            sendStartTime = -1L;
            TipPanel.drawIconPanel(sendRect[4], sendRect[1], 14, sendRect[2], 1935, false);
         }
         // The left bottom button uses icon 1939 and opens the channel menu in update.
         TipPanel.drawIconPanel(sendRect[0], sendRect[1], 14, sendRect[2], 1939, false);
         int btnX = inputRect[0] + 1;
         int btnY = inputRect[1] + (inputRect[3] - buttonHeight) / 2;
         TipPanel.drawWindow(2, inputRect[0], inputRect[1], inputRect[2], inputRect[3] - 2);
         btnX++;
         GameScreen2.drawImage(1936, btnX, btnY, 0);
         String label;
         // The caption shows the label of the outgoing channel, centred on the channel button in
         // yellow (16776960).
         TipPanel.drawOutlinedText(label = labelTexts[sendMode], btnX +
            (buttonWidth - UiDraw.stringWidth(label)) / 2, btnY + (buttonHeight - lineHeight) / 2,
            16776960, 0, 0);
         int textX = btnX + (buttonWidth + 1);
         UiDraw.setColor(16777215);
         int caret = 0;
         // The caret shows for 20 of every 40 frames. The counter is reset past 500 only inside
         // the visible half, so the blink keeps its phase.
         if (++cursorTick % 40 < 20) {
            if (cursorTick > 500) cursorTick = 0;
            caret = 1;
         }
         Object placeholder = null;
         String inputDisplay;
         // Picks the text shown in the bar. The localized placeholder appears when nothing is
         // typed and no target is set. The city channel (flag 4) shows the city name, falling back
         // to the first known city id when the name is empty. A private target shows a localized
         // template with the name.
         if (inputText.equals("") && targetId == -1L && targetName.equals("")) {
            inputDisplay = LocaleStrings.localize(159, "di_发送内容", null);
         } else if (targetId != -1L && channelFlags[sendMode] == 4) {
            if (ItemStore.getName(targetId).equals("")) targetId = ItemStore.allIds()[0];
            inputDisplay = ItemStore.getName(targetId) + "\uff1a" + inputText;
         } else {
            inputDisplay = !targetName.equals("")
               ? LocaleStrings.localize(160, "re_聊天信息", new String[][]{{"\u541b\u4e3b\u540d1", targetName}}) + inputText
               : inputText;
         }
         String displayText = inputDisplay;
         textX += 5;
         // Clipping keeps long text inside the bar; in windowed mode the text is not shifted, so
         // the overflowing end is hidden.
         UiDraw.setClip(textX, btnY, inputRect[0] + inputRect[2] - textX - 5, inputRect[3]);
         UiDraw.drawText(displayText + (caret != 0 ? "|" : ""),
            textX, inputRect[1] + (inputRect[3] - lineHeight) / 2, 0);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         // subMenuOpen 1 means focus is on the input bar, so it gets the selection frame instead
         // of a list row.
         if (subMenuOpen == 1)
            TipPanel.drawWindow(3, textX - 5, inputRect[1] + 2, inputRect[2] - buttonWidth - 4, inputRect[3] - 4);
      }
   }

   /**
    * Returns to the collapsed button. It removes the menu, selects tab 0, stops any preview
    * (animStep -1, msgCount 0) and clears pending input; layoutPanel(1) also sets screenState to
    * 0.
    */
   static void close() {
      chatState = 0;
      MenuManager.removeMenu(menuKey, true);
      selectedIndex = 0;
      layoutPanel(1);
      animStep = -1;
      msgCount = 0;
      TabStrip.setSelectedIndex(labelKey, selectedIndex);
      WindowRegistry.clearInput();
   }

   /**
    * Draws the tokens of one wrapped line left to right and returns their summed width. Example:
    * tokens "ab" and "cd" in a font 6 pixels wide per character return 24.
    */
   private static int drawRichText(String[] parts, int x, int y) {
      int startX       = x;
      for (int part = 0; part < parts.length; part++) {
         // a face tag (f// and its number) is drawn as its text too: the client holds no table of
         // face icons for the number
         UiDraw.drawText(parts[part], x, y, 0);
         x += UiDraw.stringWidth(parts[part]);
      }
      return x - startX;
   }

   /**
    * Sets chatState 1 and subMode 1, so windowed and full-screen update and draw both route to
    * updateMenu and drawMenu. Type 0 is the channel picker, 1 the player action menu, 21 the
    * private name dialog, 22 the city list and 25 the shortage dialog. Types 23, 24 and 26 only
    * set panelMode, because the caller has already opened their UI.
    */
   static void openMenu(int type) {
      chatState = 1;
      subMode   = 1;
      panelMode = type;
      if (type < 20) {
         menuTitle = null;
         if (panelMode == 0) {
            if (fullScreen) {
               menuTitle = null;
               // Full-screen lists the seven channels without a title; the windowed variant adds a
               // title plus Back and Exit as its last two items.
               menuItems = new String[]{
                  LocaleStrings.localize(145,  "di_世界",    null),
                  LocaleStrings.localize(2093, "di_国家",    null),
                  LocaleStrings.localize(146,  "di_军团",    null),
                  LocaleStrings.localize(147,  "di_私聊",    null),
                  LocaleStrings.localize(148,  "di_城池",    null),
                  LocaleStrings.localize(1994, "di_标题师徒", null),
                  LocaleStrings.localize(149,  "di_结拜",    null)
               };
            } else {
               menuTitle = LocaleStrings.localize(161, "di_标题选择频道", null);
               menuItems = new String[]{
                  LocaleStrings.localize(145,  "di_世界",    null),
                  LocaleStrings.localize(2093, "di_国家",    null),
                  LocaleStrings.localize(146,  "di_军团",    null),
                  LocaleStrings.localize(147,  "di_私聊",    null),
                  LocaleStrings.localize(148,  "di_城池",    null),
                  LocaleStrings.localize(1994, "di_标题师徒", null),
                  LocaleStrings.localize(149,  "di_结拜",    null),
                  LocaleStrings.localize(167,  "di_按钮返回", null),
                  LocaleStrings.localize(166,  "di_按钮退出", null)
               };
            }
         } else if (panelMode == 1) {
            menuItems = new String[]{
               LocaleStrings.localize(162, "di_查看资料",   null),
               LocaleStrings.localize(163, "di_发起聊天",   null),
               LocaleStrings.localize(164, "di_发送消息",   null),
               LocaleStrings.localize(1094, "di_联网加为好友", null),
               LocaleStrings.localize(1086, "di_联网邀请入国", null),
               LocaleStrings.localize(165, "di_收徒",      null),
               LocaleStrings.localize(2068, "di_拜师",     null),
               LocaleStrings.localize(149,  "di_结拜",     null)};
         }
         // Each row becomes a command named chatCmd0, chatCmd1, ..., so selection is read by index
         // rather than by key.
         String cmdPrefix = "chatCmd";
         int itemH  = TipPanel.getFrameHeight(5);
         int count  = menuItems.length;
         // Height is one frame row per item plus 8. Example: nine items of 24-pixel rows give 224.
         int menuH  = itemH * count + 8;
         MenuManager.removeMenu(menuKey, true);
         // Windowed menus are centred in the frame and 100 wide; full-screen menus sit at the left
         // edge, their bottom just above the bottom bar.
         int menuX  = chatX + (chatWidth  - 100) / 2;
         int menuY  = chatY + (chatHeight - menuH) / 2;
         if (fullScreen) {
            menuX = 0;
            menuY = bottomY + bottomPanelH - TipPanel.getFrameHeight(36) - menuH;
         }
         MenuManager.addMenu(menuKey, menuX, menuY, 100, menuH);
         for (int idx = 0; idx < count; idx++) {
            CommandQueue.addPositionedCommand(cmdPrefix + idx, 0, -1, -1, cmdPrefix, 100);
            MenuManager.addItem(menuKey, cmdPrefix + idx);
         }
         menuSelected = 0;
      } else if (type == 21) {
         drawNameDialog();
      } else if (type == 22) {
         openCityList();
      } else if (type == 25) {
         TipPanel.showDialog(LocaleStrings.localize(174, "di_提示数量不足", null), 0);
         TipPanel.setTipVisible(false);
      }
      // Clears the input that opened the menu so the same press is not handled again by the new
      // menu.
      WindowRegistry.clearInput();
   }

   /**
    * Runs one frame of the active menu or dialog. It returns 0 when the interaction ends and 1
    * while it continues; full-screen update clears subMode on 0.
    */
   private static int updateMenu() {
	   if (panelMode < 20) {
	      String menuEvent = MenuManager.pollSelection(menuKey, 3);
	      menuSelected = MenuManager.getSelected(menuKey);
	      // Ends the menu on key 262144, or in full-screen on a tap outside the menu's bounds but
	      // inside the screen.
	      if (!WindowRegistry.fillRect(1, MenuManager.getBounds(menuKey)[0], MenuManager.getBounds(menuKey)[1],
	         MenuManager.getBounds(menuKey)[2], MenuManager.getBounds(menuKey)[3]) && WindowRegistry.fillRect(1, 0, 0,
	         GameScreen.screenWidth, GameScreen.screenHeight) && fullScreen || WindowRegistry.isKeyPressed(262144)) {
	         WindowRegistry.clearInput();
	         return 0;
	      }
	      // A selection event ending in "2" is a confirm.
	      if (menuEvent.endsWith("2")) {
	         // Back and Exit are recognised by position and label together, so the full-screen
	         // menu, which has neither, never matches them.
	         if (menuSelected == menuItems.length - 2 && menuItems[menuSelected].equals(LocaleStrings.localize(167, "di_按钮返回", null))) {
	            chatState = 0;
	            MenuManager.removeMenu(menuKey, true);
	            return 0;
	         }
	         if (menuSelected == menuItems.length - 1 && menuItems[menuSelected].equals(LocaleStrings.localize(166, "di_按钮退出", null))) {
	            close();
	            return 0;
	         }
	         WindowRegistry.clearInput();
	         if (panelMode == 0) {
	            // Maps channel menu rows to send slots: rows 0, 1 and 2 map to slots 1, 2 and 3,
	            // and rows 5 and 6 map to slots 6 and 7. Row 3 opens the private name dialog and
	            // row 4 the city list instead.
	            if (menuSelected == 0) sendMode = 1;
	            else if (menuSelected == 1) sendMode = 2;
	            else if (menuSelected == 2) sendMode = 3;
	            else {
	               if (menuSelected == 3) {
	                  openMenu(21);
	                  return 1;
	               }
	               if (menuSelected == 4) {
	                  openMenu(22);
	                  return 1;
	               }
	               if (menuSelected == 5) sendMode = 6;
	               else if (menuSelected == 6) sendMode = 7;
	            }
	            // The receiver name is kept only when row 2 was picked.
	            if (menuSelected != 2) targetName = "";
	         } else if (panelMode == 1) {
	            // "View info" requests the role by name and switches to mode 23, whose status is
	            // polled below.
	            if (menuSelected == 0) {
	               ClanDiscipleManager.sendRoleInfoRequest(0L, pickedName);
	               TipPanel.showInfoDialog(LocaleStrings.localize(158, "di_提示玩家信息", null));
	               TipPanel.setTipPending(false);
	               ClanDiscipleManager.openPage(0);
	               openMenu(23);
	               return 1;
	            }
	            if (menuSelected == 1) {
	               // "Start chat" copies the sender into the name field, discards the old text
	               // window, and preselects item 1 (the search button) in the new dialog.
	               privateNames[0] = pickedName;
	               WindowRegistry.removeWindow(privateChatKey + 0);
	               openMenu(21);
	               MenuManager.setSelected(privateKey, 1);
	               return 1;
	            }
	            // "Add friend" sends a relation action by name and switches to mode 24, which
	            // waits on the tip result.
	            if (menuSelected == 3) {
	               TipPanel.showInfoDialog(LocaleStrings.localize(168, "di_联网好友请求", null));
	               ClanDiscipleManager.sendRoleRelationAction(0L, pickedName, 0, 1);
	               openMenu(24);
	               return 1;
	            }
	         }
	         // Any other action row simply closes the menu.
	         chatState = 0;
	         return 0;
	      }
	      return 1;
	   }

	   if (panelMode == 21) return handlePrivateInput();
	   if (panelMode == 22) {
	      String cityInput = WindowRegistry.getWindowText(cityChatInputKey);
	      if (cityInput.equals("")) {
	      }
	      int tipState;
	      // The city list reacts only while no tip action is pending; tipState 2 below means
	      // "confirm".
	      if ((tipState = TipPanel.getActionState()) == 0) {
	         // A result ending in "1" moves focus to the command button; one ending in "0" lets
	         // the list handle input.
	         String cmdState = MenuManager.pollSelection(cityCmdKey, 2);
	         if (cmdState.endsWith("1")) {
	            cityListState = 1;
	         } else if (cmdState.endsWith("0")) {
	            int listEvent = ListManager.handleInput(cityListKey, 2);
	            // ListManager results at or below -100 put focus back on the list; results from 0
	            // to 99 are ordinary moves handled by the current focus.
	            if (listEvent <= -100) cityListState = 0;
	            if (listEvent >= 0 && listEvent < 100) {
	               if (cityListState == 0) {
	                  int pick = ListManager.handleInput(cityListKey, 1);
	                  // A pick at or above 10000 confirms the row; a pick equal to the city count
	                  // has moved past the last row onto the button.
	                  if (pick >= 10000) tipState = 2;
	                  if (pick == cityIds.length) {
	                     cityListState = 1;
	                     WindowRegistry.clearInput();
	                  }
	               } else if (MenuManager.getSelected(cityCmdKey) == 0 && WindowRegistry.isKeyPressed(1)) {
	                  cityListState = 0;
	                  WindowRegistry.clearInput();
	               } else {
	                  String action = MenuManager.pollSelection(cityCmdKey, 1);
	                  if (action.endsWith("1")) {
	                     cityListState = 1;
	                  } else if (action.endsWith("2")) {
	                     tipState = 2;
	                  }
	               }
	            }
	         }
	      }
	      // Confirming while the list has focus targets the selected city and switches sending to
	      // slot 5 (city, code 4). Confirming on the single command button (index 0) closes the
	      // dialog.
	      if (tipState == 2) {
	         WindowRegistry.clearInput();
	         if (cityListState == 0) {
	            targetName = "";
	            targetId = cityIds[ListManager.getSelected(cityListKey)];
	            sendMode = 5;
	            chatState = 0;
	            return 0;
	         }
	         byte cmdSelected;
	         if ((cmdSelected = MenuManager.getSelected(cityCmdKey)) == 0) {
	            chatState = 0;
	            return 0;
	         }
	      }
	   } else if (panelMode == 23) {
	      int inputEvent;
	      // Role status 0 ends the view, -1 is reset to let the next request start, and 1 forwards
	      // input until the manager's handler returns 0.
	      if ((inputEvent = ClanDiscipleManager.getRoleStatus()) == 0) {
	         chatState = 0;
	         return 0;
	      }
	      if (inputEvent == -1) {
	         ClanDiscipleManager.resetRoleStatus();
	      } else {
	         int tickResult;
	         if (inputEvent == 1 && (tickResult = ClanDiscipleManager.handleInput()) == 0) {
	            chatState = 0;
	            return 0;
	         }
	      }
	   } else if (panelMode == 24) {
	      if (!TipPanel.isTipShowing()) {
	         int tipResult;
	         // Result 0 keeps waiting, 1 closes; nothing is read while the tip is still showing.
	         if ((tipResult = TipPanel.checkTipResult()) == 0) return 1;
	         if (tipResult == 1) {
	            chatState = 0;
	            return 0;
	         }
	      }
	   } else if (panelMode == 25) {
	      int tipResult;
	      // Result 0 opens the goods screen with 9, the same id whose count sendMessage checked.
	      // Result 1 dismisses the dialog: full-screen only drops subMode, windowed clears
	      // chatState.
	      if ((tipResult = TipPanel.checkTipResult()) == 0) {
	         FiefScreen.showGoods(9);
	         FiefScreen.setMallMode(1);
	      } else if (tipResult == 1) {
	         if (fullScreen) subMode = 0;
	         else chatState = 0;
	      }
	   } else if (panelMode == 26) {
	      int inputEvent;
	      // The buy screen ends when its state reports 0 or 1.
	      if ((inputEvent = FiefScreen.updateBuyState()) == 0 || inputEvent == 1) {
	         chatState = 0;
	         return 0;
	      }
	   }
	   return 1;
	}

   /**
    * Paints the active menu or dialog, choosing the same panelMode branches as updateMenu.
    */
   private static void drawMenu() {
	   if (panelMode < 20) {
	      int index = 0;
	      short[] bounds = MenuManager.getBounds(menuKey);
	      if (menuTitle != null) {
	         int titleH = TipPanel.getFrameHeight(9);
	         // The title bar is drawn above the menu bounds, and the title image is centred using
	         // the pixel width of menuTitle.
	         TipPanel.drawTextPanel(bounds[0], bounds[1] - titleH, 9, bounds[2], null, false);
	         GameScreen2.drawImage(2850, bounds[0] + (bounds[2] - UiDraw.stringWidth(menuTitle)) / 2,
	            bounds[1] - titleH + (titleH - lineHeight) / 2 + 3, 0);
	      }
	      TipPanel.drawWindow(4, bounds[0], bounds[1], bounds[2], bounds[3]);
	      int itemY = bounds[1] + 4;
	      int rowH  = TipPanel.getFrameHeight(5);
	      for (int idx = 0; idx < menuItems.length; idx++) {
	         String label;
	         // Labels longer than four characters are cut to three plus "...". Example: "ABCDE"
	         // becomes "ABC...".
	         if ((label = menuItems[idx]).length() > 4) label = label.substring(0, 3) + "...";
	         int labelW = UiDraw.stringWidth(label);
	         TipPanel.drawWindow(5, bounds[0] + 3, itemY, bounds[2] - 6, rowH);
	         TipPanel.drawOutlinedText(label, bounds[0] + (bounds[2] - labelW) / 2,
	            itemY + (rowH - lineHeight) / 2, 15785089, 3348224, 0);
	         itemY += rowH;
	      }
	      // The highlight frame is offset by menuSelected whole rows from the top of the menu.
	      TipPanel.drawWindow(3, bounds[0] - 1, bounds[1] + rowH * menuSelected, bounds[2] + 2, rowH + 6);
	      return;
	   }

	   if (panelMode == 21) {
	      drawPrivateDialog();
	      return;
	   } else if (panelMode == 22) {
	      // The city list is drawn over a tiled backdrop covering the whole screen.
	      UiDraw.fillTiled(0, 40, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
	      drawCityList();
	      return;
	   } else if (panelMode == 23) {
	      if (!TipPanel.isTipShowing()) ClanDiscipleManager.renderView();
	   } else if (panelMode == 24) {
	      if (!TipPanel.isTipShowing()) TipPanel.drawTip();
	   } else {
	      if (panelMode == 25) {
	         TipPanel.drawTip();
	         return;
	      } else if (panelMode == 26) {
	         FiefScreen.drawBuyPanel();
	         return;
	      }
	   }
	}

   /**
    * Builds the 240x150 private name dialog centred in the frame. The group holds, in order, one
    * text field (0privateCmd) and two buttons (2privateCmd above 3privateCmd). This order is what
    * makes privateSelected 0, 1 and 2 mean field, search and back.
    */
   private static void drawNameDialog() {
      int titleH = TipPanel.getFrameHeight(11);
      int footerH = TipPanel.getFrameHeight(8);
      dialogRect = new int[4];
      dialogRect[2] = 240;
      dialogRect[3] = 150;
      dialogRect[0] = chatX + (chatWidth  - dialogRect[2]) / 2;
      dialogRect[1] = chatY + (chatHeight - dialogRect[3]) / 2;
      int labelW = UiDraw.stringWidth(LocaleStrings.localize(169, "di_名字", null) + ":");
      MenuManager.removeMenu(privateKey, true);
      MenuManager.addGroup(privateKey);
      Object placeholder = null;
      // Inner body height is the dialog height less two footer rows and 20. Example: a footer of
      // 30 gives 150 - 80 = 70.
      dialogInnerH = dialogRect[3] - ((footerH << 1) + 20);
      // The field row is centred vertically in the body, measured as if two title-height rows were
      // present.
      int rowY = dialogRect[1] + 5 + (dialogInnerH - (titleH << 1) - 4) / 2;
      // The field starts right of the "name:" label and fills the rest of the dialog width less
      // 20.
      int fieldW  = dialogRect[2] - labelW - 20;
      for (int idx = 0; idx < 1; idx++) {
         String key;
         CommandQueue.addSimpleCommand(key = idx + privateCmdKey, fieldW, titleH);
         MenuManager.addItemAt(privateKey, key, dialogRect[0] + 10 + labelW, rowY + idx * (titleH + 4));
      }
      int btnW = UiDraw.stringWidth(LocaleStrings.localize(167, "di_按钮返回", null)) + 40;
      int btnX = dialogRect[0] + (dialogRect[2] - btnW) / 2;
      int btnY = dialogRect[1] + dialogRect[3] - footerH - 6;
      String groupKey = privateKey;
      String cmdKey = privateCmdKey;
      String menuGroup = groupKey;
      int rowBaseY = btnY;
      int btnX2 = btnX;
      int btnW2 = UiDraw.stringWidth(LocaleStrings.localize(167, "di_按钮返回", null)) + 40;
      int footerH2 = TipPanel.getFrameHeight(8);
      String okKey;
      // Both buttons share the same x and width; the first sits one footer height plus 2 pixels
      // above the second.
      CommandQueue.addPositionedCommand(okKey = 2 + cmdKey, 8, 2570, 2570, "", btnW2);
      MenuManager.addItemAt(menuGroup, okKey, btnX2, rowBaseY - 2 - footerH2);
      String cancelKey;
      CommandQueue.addPositionedCommand(cancelKey = 3 + cmdKey, 8, 2547, 2547, "", btnW2);
      MenuManager.addItemAt(menuGroup, cancelKey, btnX2, rowBaseY);
   }

   /**
    * Handles the name dialog each frame. It first copies any text typed in the privateChat0 and
    * privateChat1 windows into privateNames, then acts on a confirm by the focused item.
    */
   private static int handlePrivateInput() {
      for (int idx = 0; idx < 2; idx++) {
         String text;
         if (!(text = WindowRegistry.getWindowText(privateChatKey + idx)).equals(""))
            privateNames[idx] = text;
      }
      String menuEvent = MenuManager.pollSelection(privateKey, 3);
      privateSelected  = MenuManager.getSelected(privateKey);
      if (menuEvent.endsWith("2")) {
         // Confirming the field opens a text input window prefilled with the current name.
         if (privateSelected == 0) {
            WindowRegistry.addWindowOfType(0, privateChatKey + privateSelected,
               privateSelected == 0 ? LocaleStrings.localize(169, "di_名字", null)
                                    : LocaleStrings.localize(170, "di_内容", null),
               privateNames[privateSelected], 0, 1, 50, 0, false);
         } else if (privateSelected == 1) {
            // Searching for one's own name shows a refusal; otherwise a role lookup by name is
            // sent and an info dialog shows while it runs.
            if (PlayerInfo.getPlayerName().equals(privateNames[0])) {
               TipPanel.showSureDialog(LocaleStrings.localize(171, "di_提示不能私聊", null));
            } else {
               TipPanel.showInfoDialog(LocaleStrings.localize(172, "di_联网查找君主", null));
               ClanDiscipleManager.sendRoleInfoRequest(-1L, privateNames[0]);
            }
         } else if (privateSelected == 2) {
            chatState = 0;
            return 0;
         }
         WindowRegistry.clearInput();
      }
      return 1;
   }

   /**
    * Paints the name dialog from dialogRect: title image, outer window, body panel, then the field
    * with its label and the two buttons.
    */
   private static void drawPrivateDialog() {
      int boxX = dialogRect[0];
      int boxY = dialogRect[1];
      int innerX = dialogRect[0];
      int innerY = dialogRect[1];
      int boxW = dialogRect[2];
      int rowY = innerY;
      int rowX = innerX;
      int imageId = 2842;
      int imgW = GameScreen2.getTileX(2842, 0);
      int imgH = GameScreen2.getTileY(2842, 0);
      int titleH = TipPanel.getFrameHeight(9);
      TipPanel.drawTextPanel(rowX, rowY - titleH, 9, boxW, null, false);
      GameScreen2.drawImage(2842, rowX + (boxW - imgW) / 2, rowY - titleH + (titleH - imgH) / 2, 0);
      TipPanel.drawWindow(4, boxX, boxY, dialogRect[2], dialogRect[3]);
      TipPanel.drawWindow(5, boxX + 5, boxY + 5, dialogRect[2] - 10, dialogInnerH);
      int labelW = UiDraw.stringWidth(LocaleStrings.localize(169, "di_名字", null) + ":");
      UiDraw.setColor(GameScreen.palette[2]);
      int[] clip = UiDraw.getClip();
      for (int idx = 0; idx < 1; idx++) {
         String key;
         int keyX = MenuManager.getItemX(privateKey, key = idx + privateCmdKey);
         int keyY = MenuManager.getItemY(privateKey, key);
         // Width and height of the field, read back from CommandQueue for the key that
         // drawNameDialog registered with fieldW and titleH.
         int keyW = CommandQueue.getCooldown(key);
         int keyH = CommandQueue.getDuration(key);
         UiDraw.setColor(GameScreen.palette[2]);
         // The label is drawn right-aligned so it ends exactly where the field starts.
         TipPanel.drawOutlinedText(LocaleStrings.localize(169, "di_名字", null) + ":", keyX - labelW,
            keyY + (keyH - lineHeight) / 2, 8558230, 0, 0);
         TipPanel.drawTextPanel(keyX, keyY, 11, keyW, null, false);
         // The typed name is clipped to the field, so long names are cut at its right side.
         UiDraw.setClip(keyX, keyY, keyW - 2, keyH);
         UiDraw.setColor(0);
         UiDraw.drawText(privateNames[0], keyX + 4,
            keyY + (keyH - lineHeight) / 2, 0);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         if (privateSelected == 0)
            TipPanel.drawWindow(3, keyX - 4, keyY - 4, keyW - 2 + 8, keyH + 8);
      }
      MenuManager.drawMenu(privateKey, true);
   }

   /**
    * Switches sending to the private channel (slot 4, code 8) addressed to the typed name and
    * closes the menu in both layouts. It also removes the input window so a stale text is not
    * copied back.
    */
   public static void startPrivateChat() {
      targetName = privateNames[0];
      sendMode = 4;
      WindowRegistry.removeWindow(inputKey);
      chatState = 0;
      subMode   = 0;
   }

   /**
    * The width grows with the frame: 240 gives 240 and 790 gives 200 + 31600 / 240 = 331.
    */
   private static void openCityList() {
      // Reposition and rebuild the city-list panel using the current frame
      // dimensions (cityX/cityY/cityW/cityH hold the new bounds).
      cityW = 200 + 40 * chatWidth / 240;
      cityH = 250;
      cityX = chatX + (chatWidth  - cityW) / 2;
      cityY = chatY + (chatHeight - cityH) / 2;
      cityListState = 0;
      ListManager.removeList(cityListKey);
      ListManager.addList(cityListKey, new short[]{(short)(cityX + 6), (short)(cityY + 6),
         (short)(cityW - 18), (short)(cityH - GameScreen.margin - 10 - 5 - TipPanel.getFrameHeight(9))});
      // One list row of 28 pixels per active city id, in the order returned; cityIds keeps that
      // order so a row index maps back to an id.
      cityIds = ItemStore.activeIds();
      for (int idx = 0; idx < cityIds.length; idx++) ListManager.setItemSize(cityListKey, cityRowHeight);
      MenuManager.removeMenu(cityCmdKey, true);
      MenuManager.addGroup(cityCmdKey);
      int footerH = TipPanel.getFrameHeight(8);
      int btnW = UiDraw.stringWidth(LocaleStrings.localize(167, "di_按钮返回", null)) + 40;
      int btnX = cityX + cityW - btnW - 5;
      int btnY = cityY + cityH - footerH - 6;
      String key;
      // The dialog has one command button (Back), so MenuManager index 0 in cityCmdKey always
      // means Back.
      CommandQueue.addPositionedCommand(key = 3 + cityChatCmdKey, 8, 2547, 2547, "", btnW);
      MenuManager.addItemAt(cityCmdKey, key, btnX, btnY);
   }

   /**
    * Paints the city dialog: a title bar, a framed window, the visible rows as "name
    * (level,size)", the scroll bar and the Back button.
    */
   private static void drawCityList() {
      int[] clip = UiDraw.getClip();
      String title   = LocaleStrings.localize(173, "di_标题选择城池", null);
      int listX      = cityX;
      int titleY     = cityY - 5;
      int listW      = cityW;
      int titleX     = listX;
      String titleText = title;
      int titleH     = TipPanel.getFrameHeight(9);
      TipPanel.drawTextPanel(titleX, titleY - titleH, 9, listW, null, false);
      TipPanel.drawOutlinedText(titleText, titleX + (listW - UiDraw.stringWidth(titleText)) / 2,
         titleY - titleH + (titleH - lineHeight) / 2, 16637098, 3348224, 0);
      TipPanel.drawWindow(4, cityX - 1, cityY - 5, cityW + 2, cityH + 7);
      short[] list;
      UiDraw.setClip((list = ListManager.getList(cityListKey))[0], list[1] - 3, list[2] + 20, list[3]);
      int itemCount = ListManager.getItemCount(cityListKey);
      int selected  = ListManager.getSelected(cityListKey);
      for (int idx = 0; idx < itemCount; idx++) {
         int itemY;
         // Rows wholly above or below the list viewport are skipped; list[4] is the scroll offset.
         if ((itemY = list[1] + ListManager.getItemOffset(cityListKey, idx) - list[4]) >= list[1] + list[3] ||
             itemY + cityRowHeight <= list[1]) continue;
         TipPanel.drawWindow(5, list[0], itemY, list[2], cityRowHeight);
         // The selected row's text uses a distinct colour even when focus is on the button, but
         // the frame below appears only while the list has focus.
         UiDraw.setColor(selected == idx ? 7265480 : GameScreen.palette[2]);
         UiDraw.drawText(ItemStore.getName(cityIds[idx]) + "  (" + ItemStore.getLevel(cityIds[idx]) +
            "," + ItemStore.getSize(cityIds[idx]) + ")",
            list[0] + 6, itemY + (cityRowHeight - lineHeight) / 2, 0);
         if (cityListState == 0 && ListManager.getSelected(cityListKey) == idx)
            TipPanel.drawWindow(3, list[0] - 3, itemY - 3, list[2] + 6, cityRowHeight + 6);
      }
      ListManager.drawList(cityListKey, list[0] + list[2] + 3, list[1], list[3]);
      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      // The button is drawn highlighted and focused only when cityListState is 1.
      MenuManager.renderMenu(cityCmdKey, cityListState == 1, cityListState == 1);
   }

   /**
    * Rebuilds the windowed list with one item per message that passes the tab filter, sized to its
    * wrapped lines. Example: a three-line message gives an item of 3 * 20 = 60 pixels. The filter
    * must match the one in drawMessages so item offsets line up with drawn rows.
    */
   private static void updateLayout() {
      ListManager.removeList(listKey);
      ListManager.addList(listKey, new short[]{(short)panelX, (short)listY, (short)panelW, (short)panelH});
      if (selectedIndex == 0) selectedIndex = lastSelected;
      int sel  = selectedIndex;
      // When focus is past the tabs, the filter uses the tab the strip reports as selected.
      if (selectedIndex >= channelFlags.length) sel = TabStrip.getSelectedIndex(labelKey);
      if (messages != null) {
         for (int idx = 0; idx < MAX_DISPLAY_LINES; idx++) {
            String[][] lines;
            if ((lines = messages[idx]) == null)
               continue;

            if (lines != null && (channelFlags[sel] == 1 || sel == msgChannel[idx]))
               ListManager.setItemSize(listKey, (rowHeight + rowGap) * lines.length);
         }
      }
   }

   /**
    * Validates and sends a chat message. Enforces a 5-second cooldown and the
    * membership checks of the chosen channel; opens the shortage dialog when
    * the channel with flag 2 has no item with id 9 left.
    *
    * @param channelId channel slot (index into channelFlags)
    * @param targetId  id sent when no receiver name is given
    * @param message   text to send
    * @param target    receiver name for a private message
    * @return true if the message was sent
    */
   static boolean sendMessage(int channelId, long targetId, String message, String target) {
      // The 5-second cooldown is checked before any channel rule, so a send within 5000 ms of the
      // last accepted one fails with the "too frequent" message whatever the channel.
      int sent = 0;
      long now = GameStateMachine.getElapsed();
      String error = null;
      if (message.equals("")) {
         error = LocaleStrings.localize(176, "di_提示内容为空", null);
      } else if (now - lastSendTime >= 5000L) {
         int flag;
         // Slot 1 (code 2) needs a positive record count for id 9. When that count is zero the
         // shortage dialog opens and false is returned without an error popup.
         if ((flag = channelFlags[channelId]) == 2) {
            if (RecordDatabase.sumCountsForId(9L) <= 0) {
               openMenu(25);
               return false;
            }
         } else if (flag == 16) {
            if (SessionConfig.getEventTime() < 0L) error = LocaleStrings.localize(175, "di_提示没有国家", null);
            else if (!SessionConfig.hasFlag(9)) error = LocaleStrings.localize(177, "di_提示游民发言", null);
         } else if (flag == 256) {
            if (SessionConfig.getActiveTaskId() == -1L) error = LocaleStrings.localize(178, "di_提示没有军团", null);
         } else if (flag == 32) {
            if (!GameData.isEnabledA()) error = LocaleStrings.localize(179, "di_提示没有师门", null);
         } else if (flag == 64) {
            if (!GameData.isEnabledB()) error = LocaleStrings.localize(180, "di_提示没有结拜", null);
         } else if (flag == 8) {
            if (target.equals("")) error = LocaleStrings.localize(181, "di_提示没有对象", null);
         }
         // While a previous send still waits for its server echo, new sends are refused.
         if (sendStartTime != -1L) error = LocaleStrings.localize(182, "di_提示不能发言", null);
         if (error == null) {
            // The cooldown timer restarts only when the message is actually sent.
            lastSendTime = now;
            String bodyText    = message;
            String bodyTarget  = target;
            long   bodyId      = targetId;
            int    bodyFlag    = flag;
            String batchName   = "getSendMSGData";
            // The packet is a short channel code, then either byte 0 and the target id or byte 1
            // and the receiver name, then the text. It is queued as payload 4370.
            DataReader.createOutput(batchName);
            DataReader.writeShort(batchName, (short) bodyFlag);
            if (bodyTarget == null || bodyTarget.equals("")) {
               DataReader.writeByte(batchName, (byte) 0);
               DataReader.writeLong(batchName, bodyId);
            } else {
               DataReader.writeByte(batchName, (byte) 1);
               DataReader.writeUTF(batchName, bodyTarget);
            }
            DataReader.writeUTF(batchName, bodyText);
            byte[] data = DataReader.toByteArray(batchName);
            DataReader.closeOutput(batchName);
            PacketBatch.addPayload((short) 4370, data);
            // With this channel id the client waits for the server to echo the message and shows
            // the sending indicator. Otherwise it echoes the message locally with subtype 0,
            // storing the receiver name as the sender so private lines read as "sent to" that
            // name.
            if (AppConfig.getChannelId().equals("FCM")) {
               sendStartTime = GameStateMachine.getElapsed();
            } else {
               appendMessages(new byte[]{(byte)channelId}, new String[]{message},
                  new byte[]{(byte)0}, new long[]{targetId}, new String[]{target},
                  new long[]{targetId});
            }
            sent = 1;
         }
      } else {
         error = LocaleStrings.localize(183, "di_提示发言频繁", null);
      }
	   if (error != null) {
	      TipPanel.showSureDialog(error);
	      TipPanel.setTipPending(false);
	   }
	   if (sent == 1) return true;
	   return false;
	}

   /**
    * Handles a chat packet from the named stream. Any arrival cancels the sending indicator. The
    * type byte is read and an int is skipped; type 0 carries messages and then an optional record
    * block flagged by a boolean.
    */
   public static void onMessageReceived(String streamName) {
      sendStartTime = -1L;
      GameStateMachine.resetHeartbeat();
      byte msgType = DataReader.readByte2(streamName);
      DataReader.readInt2(streamName);
      if (msgType == 0) {
         loadMessages(streamName);
         boolean recordFlag;
         if (recordFlag = DataReader.readBoolean2(streamName)) RecordDatabase.loadRecords(streamName);
      }
   }

   public static void setReceiveStyle(int style) {
      // Only after the game state passes 4 is the style stored or sent; below that, calls have no
      // effect.
      if (GameStateMachine.getState() > 4) {
         if (style != msgStyle) sendReceiveStyle(style);
         msgStyle = style;
      }
   }

   /**
    * Sends the style as a single byte in payload 4371.
    */
   public static void sendReceiveStyle(int style) {
      String name = "reqSetMsgRecieveStyle";
      DataReader.createOutput(name);
      DataReader.writeByte(name, (byte) style);
      byte[] data = DataReader.toByteArray(name);
      DataReader.closeOutput(name);
      PacketBatch.addPayload((short) 4371, data);
   }

   /**
    * Reads a batch of chat messages from the named stream, stores them and
    * starts the inline preview animation when it is idle.
    */
   public static void loadMessages(String streamName) {
      // The six parallel arrays are allocated together on first use, each sized MAX_DISPLAY_LINES.
      if (msgChannel == null) {
         msgChannel  = new byte[MAX_DISPLAY_LINES];
         messages    = new String[MAX_DISPLAY_LINES][][];
         msgIds      = new long[MAX_DISPLAY_LINES];
         msgTargets  = new long[MAX_DISPLAY_LINES];
         msgSenders  = new String[MAX_DISPLAY_LINES];
         msgSubtypes = new byte[MAX_DISPLAY_LINES];
      }
      byte count;
      // The count is a signed byte, so at most 127 messages per batch; negative values are read as
      // an empty batch.
      if ((count = DataReader.readByte2(streamName)) < 0) count = 0;
      byte[]   channels   = new byte[count];
      String[] texts      = new String[count];
      byte[]   subtypes   = new byte[count];
      long[]   ids        = new long[count];
      long[]   targets    = new long[count];
      String[] senders    = new String[count];
      for (int idx = 0; idx < count; idx++) {
         // Each record is: channel code (mapped to a slot, with unknown codes giving slot 0),
         // text, subtype, role id and sender. A city id follows only for slot 5 (code 4).
         channels[idx] = (byte) channelIndex(DataReader.readShort2(streamName));
         texts[idx]    = DataReader.readUTF2(streamName);
         subtypes[idx] = DataReader.readByte2(streamName);
         ids[idx]      = DataReader.readLong2(streamName);
         senders[idx]  = DataReader.readUTF2(streamName);
         if (channels[idx] == 5) targets[idx] = DataReader.readLong2(streamName);
      }
      if (count > 0) {
         appendMessages(channels, texts, subtypes, ids, senders, targets);
         // An idle preview starts over with just this batch; a running one also shows the new
         // lines by extending msgCount.
         if (animStep < 0) {
            animStep = 0;
            msgCount = count;
         } else {
            msgCount += count;
         }
         if (msgCount > messages.length) msgCount = messages.length - 1;
      }
      // The preview runs only in the collapsed layout while the game state is 6, 13 or 14; in any
      // other case it is cancelled here.
      if (screenState != 0 || GameStateMachine.getState() != 6 &&
          GameStateMachine.getState() != 13 && GameStateMachine.getState() != 14) {
         msgCount = 0;
         animStep = -1;
      }
   }

   /**
    * Puts a line that the client tells itself (no request is sent) into the system channel, with
    * no sender name. roleId is kept as the line's role id (0 for none).
    */
   public static void post(long roleId, String text) {
      // Allocates the store if needed, then appends one line in slot 8 (code 128) with subtype 1
      // and an empty sender, so no name prefix is added and the target is -1.
      if (msgChannel == null) {
         msgChannel  = new byte[MAX_DISPLAY_LINES];
         messages    = new String[MAX_DISPLAY_LINES][][];
         msgIds      = new long[MAX_DISPLAY_LINES];
         msgTargets  = new long[MAX_DISPLAY_LINES];
         msgSenders  = new String[MAX_DISPLAY_LINES];
         msgSubtypes = new byte[MAX_DISPLAY_LINES];
      }
      appendMessages(new byte[]{(byte)channelIndex(128)}, new String[]{text},
         new byte[]{(byte)1}, new long[]{roleId}, new String[]{""}, new long[]{-1L});
   }

   /**
    * Inserts a batch into the store and returns the index of the last inserted message.
    * Per-channel trimming, compaction, wrapping and tokenising happen here, and afterwards the
    * visible list is refreshed.
    */
   private static int appendMessages(byte[] channels, String[] texts, byte[] subtypes,
      long[] ids, String[] senders, long[] targets) {
      int count = channels.length;
      // Pass 1: count how many messages of each channel type we're about to add.
      int[] perChannel = new int[channelFlags.length];
      for (int idx = 0; idx < channels.length; idx++) {
         byte msgType;
         // Slot numbers at or beyond the slot count are not counted.
         if ((msgType = channels[idx]) < perChannel.length) perChannel[msgType]++;
      }
      // Pass 2: remove the oldest messages (back-to-front) that exceed the per-channel cap.
      int[] kept  = new int[channelFlags.length];
      byte[]   oldChannel    = msgChannel;
      String[][][]  oldMessages   = messages;
      long[]   oldIds        = msgIds;
      long[]   oldTargets    = msgTargets;
      String[] oldSenders    = msgSenders;
      byte[]   oldSubtypes   = msgSubtypes;
      int removed = 0;
      // Walks from newest to oldest and keeps at most 50 per slot, counting the incoming batch.
      // Example: 50 stored in slot 1 and 2 arriving keep the 48 newest and clear the 2 oldest.
      // Slot 0 marks a free entry, so anything stored in slot 0 is discarded here.
      for (int idx = MAX_DISPLAY_LINES - 1; idx >= 0; idx--) {
         byte msgType;
         if ((msgType = msgChannel[idx]) > 0) {
            if (perChannel[msgType] + kept[msgType] < 50) {
               kept[msgType]++;
            } else {
               msgChannel[idx] = 0;
               // removed counts drops that shift the windowed scroll position: all drops when a
               // tab other than 0 is active, otherwise only those before the selected row.
               if (selectedIndex > 0 || scrollIndex > idx) removed++;
            }
         }
      }
      // Survivors are copied, in order, to the front of fresh arrays, so the free space is always
      // at the end.
      msgChannel  = new byte[MAX_DISPLAY_LINES];
      messages    = new String[MAX_DISPLAY_LINES][][];
      msgIds      = new long[MAX_DISPLAY_LINES];
      msgTargets  = new long[MAX_DISPLAY_LINES];
      msgSenders  = new String[MAX_DISPLAY_LINES];
      msgSubtypes = new byte[MAX_DISPLAY_LINES];
      int compact = 0;
      for (int src = 0; src < oldChannel.length; src++) {
         if (oldChannel[src] > 0) {
            msgChannel[compact]  = oldChannel[src];
            messages[compact]    = oldMessages[src];
            msgIds[compact]      = oldIds[src];
            msgTargets[compact]  = oldTargets[src];
            msgSenders[compact]  = oldSenders[src];
            msgSubtypes[compact] = oldSubtypes[src];
            compact++;
         }
      }
      // New messages start at the first free entry. When none is free, insertAt stays 399 and only
      // the first new message fits, replacing the last entry.
      int insertAt = MAX_DISPLAY_LINES - 1;
      for (int idx = 0; idx < msgChannel.length; idx++) {
         if (msgChannel[idx] == 0) { insertAt = idx; break; }
      }
      // Wrap width follows the active layout: the windowed frame, or the full-screen list between
      // bottomX and rightEdge.
      int wrapWidth = chatWidth - 10;
      if (fullScreen) wrapWidth = rightEdge - bottomX - 10;
      for (int k = 0; k < count && k + insertAt < MAX_DISPLAY_LINES; k++) {
         msgChannel[k + insertAt] = channels[k];
         String text = texts[k];
         byte subtype = subtypes[k];
         msgSubtypes[k + insertAt] = subtype;
         msgIds[k + insertAt]      = ids[k];
         msgTargets[k + insertAt]  = targets[k];
         String sender = senders[k];
         msgSenders[k + insertAt] = sender;
         int channelFlag;
         String line;
         // Private lines (code 8) get "sender：", or for one's own sent message (subtype 0) a
         // localized template naming the receiver stored as sender.
         if ((channelFlag = channelFlags[msgChannel[k + insertAt]]) == 8) {
            String prefix = sender + "\uff1a";
            if (subtype == 0) prefix = LocaleStrings.localize(184, "re_发送对象",
               new String[][]{{"\u541b\u4e3b\u540d", sender}});
            line = prefix + text;
         } else {
            String prefix = "";
            // City lines (code 4) are prefixed by the city name in brackets, looked up from the
            // target id, with a localized "unknown" when the name is empty.
            if (channelFlag == 4) {
               String name;
               if ((name = ItemStore.getName(targets[k])).equals("")) name = LocaleStrings.localize(185, "di_未知", null);
               prefix = "\u3010" + name + "\u3011";
            }
            // The local player's name is used for own messages; others use the sender name, and an
            // empty sender with subtype other than 0 gets no name.
            if (subtype == 0 || !sender.equals("")) prefix += (subtype == 0 ? PlayerInfo.getPlayerName() : sender) + "\uff1a";
            line = prefix + text;
         }
         // Word-wrap the prefixed line for this new message.
         String[] wrapped = TextWrapper.wrapText(line, wrapWidth - UiDraw.stringWidth(channelPrefixes[1]) - 8, 0);
         Object placeholder = null;
         String[] lines;
         if (wrapped.length == 1) {
            lines = wrapped;
         } else {
            String rest;
            String[] restWrapped;
            (lines = new String[(restWrapped = TextWrapper.wrapText(rest = line.substring(wrapped[0].length(), line.length()), wrapWidth - 8, 0)).length + 1])[0] = wrapped[0];
            for (int part = 1; part < lines.length; part++) lines[part] = restWrapped[part - 1];
         }
         messages[k + insertAt] = new String[lines.length][];
         for (int li = 0; li < lines.length; li++) {
            String segment = lines[li];
            // Splits a line at "f//" tags, each taken as the tag plus up to three following
            // characters. Example: "hi f//012 yo" becomes "hi ", "f//012", " yo". The buffer of
            // length + 3 bounds the token count, and the last token is the remainder, possibly
            // empty.
            String[] tokens = new String[segment.length() + 3];
            int tokenCount = 0;
            int searchFrom = 0;
            int done = 0;
            while (done == 0) {
               int tagAt;
               if ((tagAt = segment.indexOf("f//", searchFrom)) < 0) {
                  done = 1;
                  tokens[tokenCount] = segment.substring(searchFrom);
               } else {
                  if (tagAt > 0) tokens[tokenCount++] = segment.substring(searchFrom, tagAt);
                  tokens[tokenCount++] = segment.substring(tagAt, Math.min(tagAt + "f//".length() + 3, segment.length()));
                  if ((searchFrom = tagAt + "f//".length() + 3) >= segment.length()) {
                     tokens[tokenCount] = "";
                     break;
                  }
               }
            }
            messages[k + insertAt][li] = new String[tokenCount + 1];
            for (int t = 0; t < tokenCount + 1; t++) messages[k + insertAt][li][t] = tokens[t];
         }
      }
      // In windowed mode the list is rebuilt while keeping the reader's position. If the newest
      // row was selected, the view jumps to the new newest only when an arriving message matches
      // the tab or the tab shows all. Otherwise the selected row moves back by the removed count
      // and keeps its pixel distance from the top. Example: row 10 with 2 removed becomes row 8.
      if (!fullScreen) {
         short[] list;
         if ((list = ListManager.getList(listKey)) != null) {
            int atLast     = scrollIndex == ListManager.getItemCount(listKey) - 1 ? 1 : 0;
            int offsetDelta = ListManager.getItemOffset(listKey, scrollIndex) - list[4];
            updateLayout();
            if (atLast != 0) {
               for (int idx = 0; idx < channels.length; idx++) {
                  if (channels[idx] == selectedIndex || selectedIndex < channelFlags.length && channelFlags[selectedIndex] == 1) {
                     ListManager.selectItem(listKey, ListManager.getItemCount(listKey) - 1);
                     break;
                  }
               }
            } else {
               int newScroll;
               if ((newScroll = scrollIndex - removed) < 0) newScroll = 0;
               int newOffset;
               if ((newOffset = ListManager.getItemOffset(listKey, newScroll) - offsetDelta) < 0) newOffset = 0;
               ListManager.selectItem(listKey, newScroll);
               ListManager.setOffset(listKey, newOffset);
            }
         } else {
            updateLayout();
            ListManager.selectItem(listKey, ListManager.getItemCount(listKey) - 1);
         }
      } else {
         refreshSelection(selectedIndex);
      }
      // Example: insertAt 40 and a batch of 3 return 42, even when fewer fit at the end of the
      // store.
      return insertAt + count - 1;
   }

   /** Return the display-index of {@code type} in channelFlags[], or 0. */
   static int channelIndex(int type) {
      // Example: code 4 gives slot 5 and code 128 gives slot 8. An unmatched code gives 0, a slot
      // appendMessages treats as free.
      for (int idx = 0; idx < channelFlags.length; idx++)
         if (channelFlags[idx] == type) return idx;
      return 0;
   }

   /**
    * Lays out the full-screen panel for size level sub: 1 gives 7 rows, 2 or -1 give 12, and 3
    * gives the screen height less 250; other values keep the previous height. Example: itemHeight
    * 14 and rowGap 2 give 7 * 16 = 112 plus both bar frames and 12. The panel is anchored to the
    * bottom of the screen.
    */
   private static void setupBottomPanel(int sub) {
      bottomX = (short) GameScreen2.getTileX(7802, 0);
      if (sub == 1) {
         bottomPanelH = (short)((itemHeight + rowGap) * 7 + TipPanel.getFrameHeight(41) + TipPanel.getFrameHeight(40) + 12);
      } else if (sub == 2 || sub == -1) {
         bottomPanelH = (short)((itemHeight + rowGap) * 12 + TipPanel.getFrameHeight(41) + TipPanel.getFrameHeight(40) + 12);
      } else if (sub == 3) {
         bottomPanelH = (short)(GameScreen.screenHeight - 250);
      }
      bottomY = (short)(GameScreen.screenHeight - bottomPanelH);
      // menuW is the tab strip width: 264 plus twice the width of tile 7792. rightEdge adds the
      // resize button's tile width after it.
      int menuW      = 264 + 2 * GameScreen2.getTileX(7792, 0);
      rightEdge  = (short)(bottomX + menuW + GameScreen2.getTileX(7793, 0));
      inputBounds  = new short[]{(short)(rightEdge - GameScreen2.getTileX(iconId, 0)), bottomY, (short)GameScreen2.getTileX(iconId, 0), (short)GameScreen2.getTileY(iconId, 0)};
      backBounds   = new short[]{0, bottomY, bottomX, (short)GameScreen2.getTileY(7789, 0)};
      forwardBounds = new short[]{0, (short)(bottomY + (bottomPanelH - TipPanel.getFrameHeight(40) - TipPanel.getFrameHeight(41) - GameScreen2.getTileY(7789, 0))), bottomX, (short)GameScreen2.getTileY(7789, 0)};
      // One tab per channel slot, each added only when addTabStyled returns true.
      if (TabStrip.addTabStyled(componentKey, new short[]{bottomX,
         (short)(GameScreen.screenHeight - TipPanel.getFrameHeight(40) - TipPanel.getFrameHeight(41)),
         (short) menuW, 20}, 1)) {
         for (int idx = 0; idx < optionIconIds.length; idx++)
            TabStrip.addTabItem(componentKey, optionIconIds[idx], null);
      }
      MenuManager.removeMenu(componentKey, false);
      // The five commands, in offset order from optionIconIds.length: channel button (60 wide),
      // input box (rightEdge - 124), send button (60), resize button and jump-to-latest button.
      CommandQueue.addPositionedCommand(componentKey + optionIconIds.length       , 38, -1,          -1,          "", 60);
      CommandQueue.addPositionedCommand(componentKey + (optionIconIds.length + 1) , 41, -1,          -1,          "", rightEdge - 120 - 4);
      CommandQueue.addPositionedCommand(componentKey + (optionIconIds.length + 2) , 38, extraIds[0], extraIds[1], "", 60);
      CommandQueue.addPositionedCommand(componentKey + (optionIconIds.length + 3) , 40, -1,          -1,          "", GameScreen2.getTileX(7793, 0));
      CommandQueue.addPositionedCommand(componentKey + (optionIconIds.length + 4) , 40, -1,          -1,          "", GameScreen2.getTileX(7791, 0));
      // The buttons are positioned only when addGroup returns 0.
      if (MenuManager.addGroup(componentKey) == 0) {
         MenuManager.addItemAt(componentKey, componentKey + optionIconIds.length, 2,
            bottomY + bottomPanelH + (-TipPanel.getFrameHeight(41) - TipPanel.getFrameHeight(38)) / 2);
         MenuManager.addItemAt(componentKey, componentKey + (optionIconIds.length + 1), 62,
            bottomY + bottomPanelH - TipPanel.getFrameHeight(41));
         MenuManager.addItemAt(componentKey, componentKey + (optionIconIds.length + 2), rightEdge - 60 - 2,
            bottomY + bottomPanelH + (-TipPanel.getFrameHeight(41) - TipPanel.getFrameHeight(38)) / 2);
         MenuManager.addItemAt(componentKey, componentKey + (optionIconIds.length + 3),
            rightEdge - GameScreen2.getTileX(7793, 0) - 2, bottomY + bottomPanelH - TipPanel.getFrameHeight(40) - TipPanel.getFrameHeight(41));
         MenuManager.addItemAt(componentKey, componentKey + (optionIconIds.length + 4), 0,
            bottomY + bottomPanelH - TipPanel.getFrameHeight(40) - TipPanel.getFrameHeight(41));
      }
      refreshSelection(selectedIndex);
      // Focus starts on the buttons, and lastOption -1 makes the next highlighted tab apply its
      // channel settings.
      optionSel = 1;
      lastOption     = -1;
   }

   /**
    * Rebuilds the full-screen list for slot index: 0 shows every message, any other value only
    * that slot. The list box starts three rows below the panel top, leaving room for the preview
    * lines, and the newest item is selected. The value is narrowed to a byte when stored.
    */
   private static void refreshSelection(int index) {
      selectedIndex = (byte) index;
      short box_x = bottomX;
      int box_y   = bottomY + 9 + (itemHeight + rowGap) * 3;
      int box_w   = rightEdge - box_x;
      int box_h   = bottomPanelH - TipPanel.getFrameHeight(40) - TipPanel.getFrameHeight(41) - (itemHeight + rowGap) * 3 - 12;
      short[] box = {(short) box_x, (short) box_y, (short) box_w, (short) box_h};
      ListManager.removeList(componentKey);
      ListManager.addList(componentKey, box);
      // Feeds the list the strip between the back and forward hit boxes.
      ListManager.updateList(componentKey, new short[]{0, (short)(bottomY + backBounds[3]),
         (short)(forwardBounds[1] - (bottomY + backBounds[3])), 3});
      if (messages != null) {
         for (int idx = 0; idx < MAX_DISPLAY_LINES; idx++) {
            String[][] lines;
            if ((lines = messages[idx]) == null)
               continue;

            if (lines != null && (msgChannel[idx] == selectedIndex || selectedIndex == 0))
               ListManager.setItemSize(componentKey, (itemHeight + rowGap) * lines.length);
         }
         ListManager.selectItem(componentKey, ListManager.getItemCount(componentKey) - 1);
      }
   }

   /**
    * Rebuilds the two preview lines shown above the full-screen list, at most once every five
    * minutes. Queued pendingPages are taken first, their index giving slots 4, 7, 6, 3. Free
    * places are then filled from the newest stored messages in the private, sworn, mentor and
    * legion slots.
    */
   private static void buildPreviewPages() {
      if (msgChannel != null && GameStateMachine.getElapsed() - lastLoadTime >= 300000L) {
         lastLoadTime = GameStateMachine.getElapsed();
         hdrPages     = new String[2][][];
         pageTypes    = new int[2];
         int pageCount = 0;
         if (pendingPages != null) {
            for (int idx = 0; idx < pendingPages.length; idx++) {
               if (pendingPages[idx] != null) {
                  hdrPages[pageCount] = pendingPages[idx];
                  int[] typeOrder = { 4, 7, 6, 3 };
                  pageTypes[pageCount] = typeOrder[idx];
                  pageCount++;
               }
               if (pageCount >= 2) break;
            }
         }
         pendingPages = null;
         if (pageCount < 2) {
            for (int idx = msgChannel.length - 1; idx >= 0; idx--) {
               if (messages[idx] != null) {
                  int flag;
                  if ((flag = channelFlags[msgChannel[idx]]) == 8 &&
                     (pageCount < 1 || pageCount >= 1 && pageTypes[pageCount - 1] != 4)) {
                     hdrPages[pageCount] = messages[idx]; pageTypes[pageCount] = 4; pageCount++;
                  } else if (flag == 64 &&
                     (pageCount < 1 || pageCount >= 1 && pageTypes[pageCount - 1] != 7)) {
                     hdrPages[pageCount] = messages[idx]; pageTypes[pageCount] = 7; pageCount++;
                  } else if (flag == 32 &&
                     (pageCount < 1 || pageCount >= 1 && pageTypes[pageCount - 1] != 6)) {
                     hdrPages[pageCount] = messages[idx]; pageTypes[pageCount] = 6; pageCount++;
                  } else if (flag == 256 &&
                     (pageCount < 1 || pageCount >= 1 && pageTypes[pageCount - 1] != 3)) {
                     hdrPages[pageCount] = messages[idx]; pageTypes[pageCount] = 3; pageCount++;
                  }
                  if (pageCount >= 2) break;
               }
            }
         }
      }
   }

   /**
    * Resets to the windowed-family layout with the collapsed button and no menu. For that channel
    * id it also preloads the sending image that drawMessages shows.
    */
   public static void open() {
      fullScreen = false;
      chatState  = 0;
      layoutPanel(1);
      if (AppConfig.getChannelId().equals("FCM"))
         UiDraw.loadImage("chatSending.png");
   }

   /**
    * Handles one frame of input and returns nonzero when the chat consumed it. Full-screen mode
    * handles its own panel and menus. Windowed mode handles the collapsed button, the chat window
    * or the active menu, in that order of checks.
    */
   public static int update() {
      if (fullScreen) {
         // An open tip takes all input; any result of 0 or more hides it.
         if (TipPanel.isTipShowing()) {
            int tipResult;
            if ((tipResult = TipPanel.checkTipResult()) >= 0) TipPanel.setTipVisible(false);
            inputActive = true;
            return 1;
         }
         if (subMode == 0) {
            // ── Full-screen overlay ──
            inputActive = false;
            String typed;
            // Text typed in the input window is copied back each frame, but an empty window text
            // leaves inputText as it was.
            if ((typed = WindowRegistry.getWindowText(inputKey)) != null && !typed.equals(""))
               inputText = typed;
            int cursorX = WindowRegistry.getCursorX();
            int cursorY = WindowRegistry.getCursorY();
            int inPanel = 0;
            // The return value reports whether the pointer lies inside the panel, which also marks
            // input as consumed.
            if (cursorX >= 0 && cursorX <= rightEdge && cursorY >= bottomY && cursorY <= bottomY + bottomPanelH) {
               inPanel     = 1;
               inputActive = true;
            }
            if (cursorX > 0) UiDraw.drawLine(0, 0, 0, 0);
            int commit = 0;
            int actionState;
            if ((actionState = TipPanel.getActionState()) == 0) {
               if (WindowRegistry.isKeyPressed(65536)) {
                  // Send the composed message.
                  boolean sent;
                  if (sent = sendMessage(sendMode, targetId, inputText, targetName)) {
                     inputText = "";
                     WindowRegistry.clearWindows();
                     // After a send the view switches to the send channel, unless the all-channel
                     // tab is active.
                     if (channelFlags[selectedIndex] != 1) selectedIndex = sendMode;
                     refreshSelection(selectedIndex);
                  }
                  WindowRegistry.clearInput();
               } else if (!WindowRegistry.fillRect(1, inputBounds[0], inputBounds[1], inputBounds[2] << 1, inputBounds[3])) {
                  if (WindowRegistry.fillRect(1, backBounds[0], backBounds[1], backBounds[2] << 1, backBounds[3])) {
                     int sel = ListManager.getSelected(componentKey);
                     ListManager.selectItem(componentKey, sel - 1);
                     WindowRegistry.clearInput();
                  } else if (WindowRegistry.fillRect(1, forwardBounds[0], forwardBounds[1], forwardBounds[2], forwardBounds[3])) {
                     int sel = ListManager.getSelected(componentKey);
                     ListManager.selectItem(componentKey, sel + 1);
                     WindowRegistry.clearInput();
                  } else {
                     TabStrip.handleKey(componentKey, 2);
                     int hovered = TabStrip.getSelectedIndex(componentKey);
                     // Selecting a tab sets the filter and picks the send slot from its code: 2
                     // gives slot 1, 4 gives slot 5 with a default city, 16 gives 2, 32 gives 6,
                     // 64 gives 7, and 256 gives 3. The private tab and tab 0 leave sendMode
                     // unchanged.
                     if (lastOption != hovered && hovered != -1) {
                        lastOption = (byte) hovered;
                        // Indices past the channel tabs change nothing.
                        if (hovered >= optionIconIds.length) {
                        } else {
                           selectedIndex = (byte) hovered;
                           if (hovered != 0) {
                              if (channelFlags[selectedIndex] == 2) {
                                 targetName = "";
                                 sendMode   = 1;
                              } else if (channelFlags[selectedIndex] == 4) {
                                 targetName = "";
                                 if (targetId == -1L) targetId = ItemStore.allIds()[0];
                                 sendMode = 5;
                              } else if (channelFlags[selectedIndex] == 16) {
                                 sendMode   = 2;
                                 targetName = "";
                              } else if (channelFlags[selectedIndex] == 32) {
                                 targetName = "";
                                 sendMode   = 6;
                              } else if (channelFlags[selectedIndex] == 64) {
                                 targetName = "";
                                 sendMode   = 7;
                              } else if (channelFlags[selectedIndex] == 256) {
                                 sendMode   = 3;
                                 targetName = "";
                              }
                           }
                           refreshSelection(selectedIndex);
                        }
                     }
                     int listEvent;
                     // A result at or below -100 moves focus to the list; a result at or above
                     // 10000 confirms a list row.
                     if ((listEvent = ListManager.handleInput(componentKey, 2)) <= -100) {
                        optionSel = 0; // switch focus to list
                        WindowRegistry.clearInput();
                        inputActive = true;
                        return 1;
                     }
                     if (listEvent >= 10000) {
                        optionSel = 0;
                        commit = 1;
                        WindowRegistry.clearInput();
                     }
                     String menuEvent;
                     // Button events ending in "2" confirm the focused button, and events ending
                     // in "1" move focus to the buttons.
                     if ((menuEvent = MenuManager.pollSelection(componentKey, 2)).endsWith("2")) {
                        commit = 1;
                        WindowRegistry.clearInput();
                     } else if (menuEvent.endsWith("1")) {
                        optionSel = 1;
                        WindowRegistry.clearInput();
                        inputActive = true;
                        return 1;
                     }
                  }
               }
            }
            // A pending action state of 2 or a commit acts on the focus. On the list, it requests
            // info for the selected sender; on the buttons, the focused command's key picks the
            // action.
            if (actionState == 2 || commit != 0) {
               if (optionSel == 0) {
                  if (!pickedName.equals("")) {
                     ClanDiscipleManager.sendRoleInfoRequest(0L, pickedName);
                     TipPanel.showInfoDialog(LocaleStrings.localize(158, "di_提示玩家信息", null));
                     TipPanel.setTipPending(false);
                     ClanDiscipleManager.openPage(0);
                     openMenu(23);
                     WindowRegistry.clearInput();
                  }
               } else if (optionSel == 1) {
                  byte selected = MenuManager.getSelected(componentKey);
                  String itemKey;
                  if ((itemKey = MenuManager.getItem(componentKey, selected)).equals(componentKey + optionIconIds.length)) {
                     openMenu(0);
                     WindowRegistry.clearInput();
                  } else if (itemKey.equals(componentKey + (optionIconIds.length + 1))) {
                     WindowRegistry.addWindowOfType(0, inputKey, LocaleStrings.localize(157, "di_标题聊天", null),
                        inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                     WindowRegistry.clearInput();
                  } else if (itemKey.equals(componentKey + (optionIconIds.length + 2))) {
                     boolean sent;
                     if (sent = sendMessage(sendMode, targetId, inputText, targetName)) {
                        inputText = "";
                        WindowRegistry.clearWindows();
                        if (channelFlags[selectedIndex] != 1) selectedIndex = sendMode;
                        refreshSelection(selectedIndex);
                     }
                  } else if (itemKey.equals(componentKey + (optionIconIds.length + 3))) {
                     // Resize steps subIndex and flips its sign at 3 or -1. Starting from 2 the
                     // levels run 3, 2, 1, 2, 3, 2, 1.
                     int level = MathUtil.abs(++subIndex);
                     if (subIndex == 3 || subIndex == -1) subIndex = (byte) -subIndex;
                     setupBottomPanel(level);
                  } else if (itemKey.equals(componentKey + (optionIconIds.length + 4))) {
                     int itemCount = ListManager.getItemCount(componentKey);
                     ListManager.selectItem(componentKey, itemCount - 1);
                     WindowRegistry.clearInput();
                  }
               }
               inputActive = true;
            }
            // Called every frame; the five-minute throttle is inside buildPreviewPages.
            buildPreviewPages();
            return inPanel;
         }
         // With a menu open, every frame goes to updateMenu, and closing it returns to the panel.
         if (subMode == 1) {
            if (updateMenu() == 0) subMode = 0;
            inputActive = true;
            return 1;
         }
         return 0;
      }

      // In windowed mode an open tip swallows input until it returns a result.
      if (TipPanel.isTipShowing()) {
         TipPanel.checkTipResult();
         return 1;
      }
      if (chatState == 0) {
         if (screenState == 0) {
            int drawX = panelX;
            int drawY = listY;
            // The hit box follows where drawMessages places the button; with type number "109" it
            // is right-aligned.
            if (AppConfig.getTypeNum().equals("109")) {
               int frameH = TipPanel.getFrameHeight(14);
               drawX = GameScreen.screenWidth - panelW - 2;
               drawY = GameScreen.screenHeight - (frameH + 8) - panelH;
            }
            // A tap on the button or key 16384 opens the windowed chat.
            if (WindowRegistry.fillRect(1, drawX, drawY, panelW, panelH) || WindowRegistry.isKeyPressed(16384)) {
               showInput(0);
               WindowRegistry.clearInput();
            }
         } else if (screenState == 1) {
            int prevIndex = selectedIndex;
            int commit   = 0;
            int submit   = -1;
            String typed;
            if (!(typed = WindowRegistry.getWindowText(inputKey)).equals("")) inputText = typed;
            // Channel button opens the channel menu
            int btnW = GameScreen2.getTileX(1936, 0);
            // The left part of the input bar (the channel button) opens the channel menu.
            if (WindowRegistry.fillRect(1, inputRect[0], inputRect[1] - 5, btnW, inputRect[3] + 10)) {
               openMenu(0);
               WindowRegistry.clearInput();
            } else if (!WindowRegistry.fillRect(8, inputRect[0] + btnW, inputRect[1] - 5, inputRect[2] - btnW, inputRect[3] + 10)) {
               // Open full text-input dialog (existing inputText becomes prefill)
               if (WindowRegistry.fillRect(1, inputRect[0] + btnW, inputRect[1] - 5, inputRect[2] - btnW, inputRect[3] + 10) ||
                   WindowRegistry.isKeyPressed(32768)) {
                  subMenuOpen = 1;
                  WindowRegistry.addWindowOfType(0, inputKey, LocaleStrings.localize(157, "di_标题聊天", null),
                     inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                  WindowRegistry.clearInput();
                  // Returns 0 while the text input window takes over, so the host passes input to
                  // it.
                  return 0;
               }
            }
            // A tap on the left bottom button or key 131072 opens the channel menu; otherwise the
            // send button and key 262144 are checked.
            if (!WindowRegistry.fillRect(1, sendRect[0], sendRect[1], sendRect[2], sendRect[3]) &&
                !WindowRegistry.isKeyPressed(131072)) {
               if (WindowRegistry.fillRect(1, sendRect[4], sendRect[1], sendRect[2], sendRect[3])) {
                  // Send button: send + clear + refresh + scroll to bottom
                  boolean sent;
                  if (sent = sendMessage(sendMode, targetId, inputText, targetName)) {
                     inputText = "";
                     WindowRegistry.clearWindows();
                     if (channelFlags[selectedIndex] != 1) {
                        selectedIndex = sendMode;
                        TabStrip.setSelectedIndex(labelKey, selectedIndex);
                     }
                     updateLayout();
                     ListManager.selectItem(listKey, ListManager.getItemCount(listKey) - 1);
                  }
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.isKeyPressed(262144)) {
                  // On Android this key closes the window; elsewhere it sends
                  if (AppConfig.getOs().equals("android")) {
                     submit = 1;
                  } else {
                     boolean sent;
                     if (sent = sendMessage(sendMode, targetId, inputText, targetName)) {
                        inputText = "";
                        WindowRegistry.clearWindows();
                        if (channelFlags[selectedIndex] != 1) {
                           selectedIndex = sendMode;
                           TabStrip.setSelectedIndex(labelKey, selectedIndex);
                        }
                        updateLayout();
                        ListManager.selectItem(listKey, ListManager.getItemCount(listKey) - 1);
                     }
                  }
                  WindowRegistry.clearInput();
               }
            } else {
               // Left button opens the channel menu
               openMenu(0);
               WindowRegistry.clearInput();
            }
            // From the last tab, key 8 moves focus one step further onto the close button; from
            // there key 4 goes back and key 65536 closes.
            int tabCount = labelTexts.length;
            if (selectedIndex == tabCount - 1 && WindowRegistry.isKeyPressed(8)) {
               selectedIndex++;
            } else if (selectedIndex == tabCount) {
               if (WindowRegistry.isKeyPressed(4)) {
                  selectedIndex--;
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.isKeyPressed(65536)) {
                  submit = 1;
               }
            }
            // Close button in the top-right corner
            if (WindowRegistry.fillRect(1, chatX + chatWidth - toggleW, chatY + TipPanel.getFrameHeight(9) - toggleH, toggleW, toggleH)) {
               submit = 1;
               WindowRegistry.clearInput();
            }
            // Close on the close button or the fire key
            if (submit != 0) {
               if (submit == 1 || WindowRegistry.isKeyPressed(16384)) {
                  commit = 1;
                  WindowRegistry.clearInput();
               }
            }
            // The tab strip handles keys, and lastSelected records its result every frame. On a
            // change, the send slot follows the new tab with the same code mapping as full-screen
            // mode, and the receiver name is cleared.
            int prevTab  = TabStrip.getSelectedIndex(labelKey);
            TabStrip.handleKey(labelKey, 3);
            int newTab;
            lastSelected = newTab = TabStrip.getSelectedIndex(labelKey);
            if (prevTab != newTab) {
               selectedIndex = newTab;
               if (channelFlags[selectedIndex] == 2) {
                  sendMode = 1;
               } else if (channelFlags[selectedIndex] == 4) {
                  targetName = "";
                  if (targetId == -1L) targetId = ItemStore.allIds()[0];
                  sendMode = 5;
               } else if (channelFlags[selectedIndex] == 16) {
                  sendMode = 2;
               } else if (channelFlags[selectedIndex] == 32) {
                  sendMode = 6;
               } else if (channelFlags[selectedIndex] == 64) {
                  sendMode = 7;
               } else if (channelFlags[selectedIndex] == 256) {
                  sendMode = 3;
               }
               targetName = "";
            }
            // After a tab change the list is rebuilt for the new filter and scrolled to its newest
            // row.
            if (commit != 0) {
               close();
            } else if (selectedIndex < tabCount && prevIndex != selectedIndex) {
               updateLayout();
               scrollIndex = ListManager.getItemCount(listKey) - 1;
               ListManager.selectItem(listKey, scrollIndex);
            } else if (subMenuOpen == 0) {
               // With the list focused, moving down past the last row (key 2, or handleInput
               // returning the item count) moves focus to the input bar.
               if (scrollIndex == ListManager.getItemCount(listKey) - 1 && WindowRegistry.isKeyPressed(2)) {
                  subMenuOpen = 1;
                  WindowRegistry.clearInput();
               } else if ((scrollIndex = ListManager.handleInput(listKey, 3)) == ListManager.getItemCount(listKey)) {
                  subMenuOpen = 1;
                  WindowRegistry.clearInput();
               } else if (scrollIndex >= 10000) {
                  scrollIndex -= 10000;
                  if (!pickedName.equals("")) {
                     ClanDiscipleManager.sendRoleInfoRequest(0L, pickedName);
                     TipPanel.showInfoDialog(LocaleStrings.localize(158, "di_提示玩家信息", null));
                     TipPanel.setTipPending(false);
                     ClanDiscipleManager.openPage(0);
                     openMenu(23);
                     WindowRegistry.clearInput();
                  }
               } else if (scrollIndex <= -100) {
                  // Results at or below -100 encode a plain move. Example: -105 gives row 5.
                  scrollIndex = -scrollIndex - 100;
               }
            } else {
               // With the input bar focused, a result at or below -100 returns focus to the list
               // at the decoded row. Key 1 returns it at the newest row, and key 65536 opens the
               // text input window.
               if ((scrollIndex = ListManager.handleInput(listKey, 2)) >= 10000) {
                  scrollIndex -= 10000;
               } else if (scrollIndex <= -100) {
                  scrollIndex = -scrollIndex - 100;
                  subMenuOpen = 0;
               }
               if (WindowRegistry.isKeyPressed(1)) {
                  subMenuOpen = 0;
                  scrollIndex = ListManager.getItemCount(listKey) - 1;
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.isKeyPressed(65536)) {
                  WindowRegistry.addWindowOfType(0, inputKey, LocaleStrings.localize(157, "di_标题聊天", null),
                     inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                  WindowRegistry.clearInput();
               }
            }
            return 1;
         }
         return 0;
      }
      // With a menu open the frame goes to updateMenu, and the chat still reports input as
      // consumed.
      if (chatState == 1) {
         updateMenu();
         return 1;
      }
      return 0;
   }

   /**
    * Paints the current layout. Full-screen mode draws its panel and any menu or tip over it;
    * windowed mode draws the message layer, then the menu when chatState is 1, then any tip.
    */
   public static void draw() {
      if (fullScreen) {
         // The full-screen components are created lazily on the first draw, or after something
         // removed them, using the current size level.
         if (!MenuManager.hasItems(componentKey) || ListManager.getList(componentKey) == null)
            setupBottomPanel(MathUtil.abs(subIndex));
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(0, bottomY, rightEdge, bottomPanelH);
         TipPanel.drawWindow(22, bottomX, bottomY, rightEdge - bottomX, bottomPanelH - TipPanel.getFrameHeight(41));
         short[] list;
         if ((list = ListManager.getList(componentKey)) != null) {
            int listH = bottomPanelH - TipPanel.getFrameHeight(40) - TipPanel.getFrameHeight(41);
            // The scroll bar covers the panel height less the two bottom frames; list[5] - list[3]
            // is the scrollable range and list[4] the current offset.
            TipPanel.drawScrollBar(0, bottomY, listH, list[5] - list[3], list[4], 3);
            if (hdrPages != null) {
               // Each non-null entry stores text segments for one preview line; a
               // blank entry indicates an empty bucket and is skipped.
               int rowY = bottomY + 3 + UiDraw.getFontHeight() / 2;
               int pageRows = 0;
               for (int pageIdx = 0; pageIdx < hdrPages.length; pageIdx++) {
                  String[][] pageLines;
                  if ((pageLines = hdrPages[pageIdx]) != null) {
                     pageRows++;
                     UiDraw.setColor(49407);
                     UiDraw.drawText(channelPrefixes[pageTypes[pageIdx]], list[0] + 2 + 5, rowY, 0);
                     // Flatten the first line to plain text, dropping icon tags
                     String[] firstLine = pageLines[0];
                     int textX = list[0] + 2 + 5 + UiDraw.stringWidth(channelPrefixes[1]);
                     String plain = "";
                     for (int idx = 0; idx < firstLine.length; idx++)
                        if (!firstLine[idx].startsWith("f//")) plain += firstLine[idx];
                     TipPanel.drawClippedText(plain, textX, rowY,
                        list[2] - (7 + UiDraw.stringWidth(channelPrefixes[1] + "aa")),
                        channelColors[pageTypes[pageIdx]]);
                     rowY += itemHeight + rowGap;
                  }
               }
               // When no preview page exists, a welcome line with the player's name is shown in
               // the system slot's prefix and colour.
               if (pageRows == 0) {
                  UiDraw.setColor(49407);
                  UiDraw.drawText(channelPrefixes[8], list[0] + 2 + 5, rowY, 0);
                  int textX = list[0] + 2 + 5 + UiDraw.stringWidth(channelPrefixes[1]);
                  TipPanel.drawClippedText(PlayerInfo.getPlayerName() + LocaleStrings.localize(186, "di_欢迎玩家", null),
                     textX, rowY, list[2] - (7 + UiDraw.stringWidth(channelPrefixes[1] + "aa")),
                     channelColors[channelColors.length - 1]);
               }
            }
            TipPanel.drawFramedPanel(bottomX, list[1] - 6, 10, list[2], false);
            UiDraw.setClip(list[0], list[1], list[2], list[3] + 3);
            // slot counts filtered messages in the same order and with the same filter as
            // refreshSelection, so it indexes the list's items.
            int slot = 0;
            // Channel 0 shows all messages; other channels filter
            int selIndex = ListManager.getSelected(componentKey);
            if (messages != null) {
               for (int idx = 0; idx < MAX_DISPLAY_LINES; idx++) {
                  String[][] lines;
                  if ((lines = messages[idx]) == null)
                     continue;

                  if (lines != null && (selectedIndex == msgChannel[idx] || selectedIndex == 0)) {
                     // Draw the visible lines of the message and track the
                     // selected message for the selection rectangle.
                     int itemOffset = ListManager.getItemOffset(componentKey, slot);
                     int itemTop   = list[1] + itemOffset - list[4];
                     int blockH    = ListManager.getItemSize(componentKey, slot);
                     for (int line = 0; line < lines.length; line++) {
                        int lineY;
                        // Lines wholly outside the viewport are skipped, using list[4] as scroll
                        // offset and list[3] as height.
                        if ((lineY = itemOffset + (itemHeight + rowGap) * line - list[4]) > list[3] || lineY + itemHeight < 0)
                           continue;
                        int textY = lineY + list[1];
                        if (line == 0) {
                           UiDraw.setColor(49407);
                           UiDraw.drawText(channelPrefixes[msgChannel[idx]], list[0] + 2 + 5, textY, 0);
                        }
                        UiDraw.setColor(channelColors[msgChannel[idx]]);
                        drawRichText(lines[line], list[0] + 2 + 5 +
                           (line == 0 ? UiDraw.stringWidth(channelPrefixes[1]) : 0), textY);
                     }
                     if (slot == selIndex) {
                        pickedName = msgSenders[idx];
                        // Highlight only when the whole message is visible
                        if (itemOffset - list[4] >= 0 && itemOffset - list[4] + blockH <= list[3])
                           TipPanel.drawWindow(3, list[0], itemTop - 5, list[2], blockH + 10);
                     }
                     slot++;
                  }
               }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
            TabStrip.paintTabFlat(componentKey);
            TipPanel.drawFramedPanel(0, GameScreen.screenHeight - TipPanel.getFrameHeight(41), 41, rightEdge, false);
            // The channel button is drawn pressed while a menu is open (subMode 1), and its icons
            // receive the same pressed index.
            MenuManager.renderItem(componentKey, componentKey + optionIconIds.length,
               subMode == 1, false);
            int pressed = subMode == 1 ? 1 : 0;
            // The icon width comes from the pressed or normal variant of the send slot's row, and
            // centres the pair of icons on the 60-pixel button.
            int iconW = GameScreen2.getTileX(optionIconIds[sendMode][pressed], 0);
            int sendW = GameScreen2.getTileX(sendIconIds[0], 0);
            // Channel icon on the channel button
            GameScreen2.drawImage(actionIconIds[sendMode],
               MenuManager.getItemX(componentKey, componentKey + optionIconIds.length) +
                  (60 - iconW - sendW) / 2,
               MenuManager.getItemY(componentKey, componentKey + optionIconIds.length) +
                  (TipPanel.getFrameHeight(36) - GameScreen2.getTileY(actionIconIds[sendMode], 0)) / 2,
               0);
            // Arrow icon at the right edge of the channel button, drawn with the pressed flag
            GameScreen2.drawImage(sendIconIds[0],
               MenuManager.getItemX(componentKey, componentKey + optionIconIds.length) +
                  60 - sendW - 5,
               MenuManager.getItemY(componentKey, componentKey + optionIconIds.length) +
                  (TipPanel.getFrameHeight(36) - GameScreen2.getTileY(sendIconIds[0], 0)) / 2,
               pressed == 1 ? 1 : 0);
            MenuManager.renderItem(componentKey, componentKey + (optionIconIds.length + 2), false, false);
            MenuManager.renderItem(componentKey, componentKey + (optionIconIds.length + 3), false, false);
            // Resize button icon
            GameScreen2.drawImage(7795,
               MenuManager.getItemX(componentKey, componentKey + (optionIconIds.length + 3)) +
                  (GameScreen2.getTileX(7793, 0) - GameScreen2.getTileX(7795, 0)) / 2,
               MenuManager.getItemY(componentKey, componentKey + (optionIconIds.length + 3)) +
                  (GameScreen2.getTileY(7793, 0) - GameScreen2.getTileY(7795, 0)) / 2, 0);
            // Jump-to-latest button
            GameScreen2.drawImage(7791,
               MenuManager.getItemX(componentKey, componentKey + (optionIconIds.length + 4)),
               MenuManager.getItemY(componentKey, componentKey + (optionIconIds.length + 4)), 0);
            // Chooses the shown text with the same rules as the windowed input bar: placeholder,
            // city name, private template or plain text.
            Object placeholder = null;
            String inputDisplay;
            if (inputText.equals("") && targetId == -1L && targetName.equals(""))
               inputDisplay = LocaleStrings.localize(159, "di_发送内容", null);
            else if (targetId != -1L && channelFlags[sendMode] == 4) {
               if (ItemStore.getName(targetId).equals(""))
                  targetId = ItemStore.allIds()[0];
               inputDisplay = ItemStore.getName(targetId) + "\uff1a" + inputText;
            } else
               inputDisplay = !targetName.equals("")
                  ? LocaleStrings.localize(160, "re_聊天信息",
                       new String[][]{{"\u541b\u4e3b\u540d1", targetName}}) + inputText
                  : inputText;
            String displayText = inputDisplay;
            int[] clip2 = UiDraw.getClip();
            // Input text, shifted left when it overflows the input box
            int textX = MenuManager.getItemX(componentKey, componentKey + (optionIconIds.length + 1)) + 3;
            int textY = MenuManager.getItemY(componentKey, componentKey + (optionIconIds.length + 1)) +
               (TipPanel.getFrameHeight(35) - GameScreen.fontHeight) / 2 + 1;
            int boxW = CommandQueue.getCooldown(componentKey + (optionIconIds.length + 1));
            UiDraw.setClip(textX,
               MenuManager.getItemY(componentKey, componentKey + (optionIconIds.length + 1)),
               boxW, TipPanel.getFrameHeight(41));
            // When the text is wider than the box it is shifted left so its end stays visible.
            // Example: box 200 and text 260 move it 60 pixels left.
            if (UiDraw.stringWidth(displayText) > boxW)
               textX = textX + boxW - UiDraw.stringWidth(displayText);
            UiDraw.drawText(displayText, textX, textY, 0, 16777215);
            UiDraw.setClip(clip2[0], clip2[1], clip2[2], clip2[3]);
         }
         // Only subMode 1 draws the menu over the panel.
         if (subMode != 0) {
            if (subMode == 1)
               drawMenu();
         }
         if (TipPanel.isTipShowing()) TipPanel.drawTip();
         return;
      }

      // Both chatState values draw the message layer, so an open menu appears on top of the chat
      // behind it.
      if (chatState == 0) {
         drawMessages();
      } else if (chatState == 1) {
         drawMessages();
         drawMenu();
      }
      if (TipPanel.isTipShowing()) TipPanel.drawTip();
   }

}
