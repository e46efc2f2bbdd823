/*
 * Draws a family of city-related panels, one per value of sceneSubstate: a paged city list, a
 * scrolling explanation box, a request-result box, an expel list, a talent and upgrade page, a
 * rename form, and several screens that are handed to other classes. The setup methods compute
 * bottom-row button rectangles and register scrolling lists with ListManager. drawScreen reads
 * those rectangles and the list geometry on every frame, so the matching setup must run before a
 * substate is drawn. All state is static and shared. pageIndex, pageSize and pageCount pick the
 * slice of cityEntries shown, and activeTab, confirmChoice, selectedAction and collectCount pick
 * which control is highlighted.
 */
package unnamed;

public final class CityInfoPanel {
   private static int expandCount;
   /**
    * Scales with the screen at 5 pixels per 240 of width, multiplying before dividing; e.g. a
    * width of 480 gives 10 and a width of 200 gives 1000 / 240 = 4.
    */
   private static int margin = 5 * CityInfoPanel.screenWidth / 240;
   /**
    * Captured once at class initialisation and used only for the two-line label gap in the city
    * list.
    */
   private static int lineHeight2 = UiDraw.getFontHeight();
   /**
    * Laid out as {x, y, width, height} by initTabs: a bottom-row button aligned to the right edge
    * of the panel.
    */
   private static int[] confirmRect;
   /**
    * Row that gets the focus frame, shared by the city list and the expel list.
    */
   private static int selectedRow = 0;
   /**
    * Row height shared by both lists: three font lines, but never less than 60.
    */
   private static int rowHeight;
   /**
    * Chooses which screen drawScreen renders; values not tested there draw nothing.
    */
   static byte sceneSubstate;
   private static int cityIndex;
   /**
    * City handed to ItemStore on the talent page; initTabs and resetConfirm copy it from
    * BattleScreen under their conditions.
    */
   static long cityId;
   private static int activeTab;
   /**
    * Right-hand button of the city list, highlighted while activeTab is 4.
    */
   private static int[] actionRect;
   private static String cityName;
   /**
    * Read at index pageIndex * pageSize + row, so it must hold at least that many entries for
    * every drawn row.
    */
   private static long[] cityEntries;
   static boolean needsRefresh;
   private static String cityTitle = LocaleStrings.localize(1828, "di_\u8bf4\u660e\u57ce\u6c60\u8bf4\u660e", (String[][])null);
   private static String citySayKey = "Infopanel_CitySay";
   /**
    * The three short rectangles below sit in the first, third and second of the four bottom slots
    * laid out by initLayout3.
    */
   private static short[] firstRect;
   private static short[] closeRect;
   private static short[] iconRectC;
   /**
    * Zero-based; the page indicator shows it plus one.
    */
   private static int pageIndex;
   private static int pageCount;
   /**
    * Holds the flagged-id count used for the last layout, so drawScreen can detect a change and
    * rebuild.
    */
   private static int colWidth;
   /**
    * Rows per page: 10, or fewer when there are fewer cities in total.
    */
   private static int pageSize;
   static boolean dirty2;
   /**
    * Empty while a request is unanswered; substate 29 shows a waiting text until this changes.
    */
   static String message = "";
   private static int[] cancelRect;
   /**
    * Right-hand button of the expel view, highlighted when collectCount is 1; its y also places
    * the count text.
    */
   private static int[] collectSlots;
   /**
    * Focus in the expel view: 0 is the list, and 1 to 3 pick one of the three buttons.
    */
   private static int collectCount;
   /**
    * Row highlighted in the expel list; -1 stops the icon and text of every row from being drawn.
    */
   static int activeTab2;
   private static boolean requesting;
   static int count;
   private static int[] expelOkRect;
   private static int[] expelCancelRect;
   /**
    * Middle-slot rectangle in the expel view; only its x is read, to place the count text.
    */
   private static int[] garrisonLevels;
   private static boolean expelBusy;
   private static int[] rightButtonRect;
   private static int[] cancelRect2;
   private static int selectedAction;
   /**
    * True while the city's remaining time is positive; it switches the talent page between
    * countdown and upgrade-cost views.
    */
   static boolean visible;
   private static String garrisonListKey = "garrisonlistup";
   static boolean confirmed;
   private static String taxListKey = "taxList";
   static int itemCount;
   private static int buttonCursor;
   private static String homDownListKey = "homdownlist";
   /**
    * First element is the text shown in the rename input field.
    */
   static String[] inputValues = {""};
   private static int tickCounter = 0;
   /**
    * 0 highlights the confirm button and 1 the cancel button in substates 7 and 29.
    */
   private static int confirmChoice;

   /**
    * Each branch draws its screen and returns, so exactly one screen is drawn per call. Substates
    * 7 and 29 need initTabs to have built confirmRect and cancelRect, and substate 30 needs
    * resetConfirm; substate 6 rebuilds its own layout when needed.
    */
   public static void drawScreen() {
      if(sceneSubstate == 6) {
         // the page layout is rebuilt whenever the number of cities changes
         if(colWidth != ItemStore.flaggedIds().length) {
            initLayout3();
         }

         // Height of the image with the same id as the message shown below, used to push the list
         // down under it.
         int headerHeight = GameScreen2.getTileY(2784, 0);
         GameScreen.showMessageId((short)2784);
         // The scrollbar is drawn at the right edge of the panel and spans the list's visible
         // height, element 3.
         ListManager.drawList("citylist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, ListManager.getList("citylist")[3]);
         TipPanel.drawIconPanel(actionRect[0], actionRect[1], 8, actionRect[2], 2547, activeTab == 4);
         TipPanel.drawIconPanel(firstRect[0], firstRect[1], 8, firstRect[2], 2612, activeTab == 1);
         TipPanel.drawIconPanel(closeRect[0], closeRect[1], 8, closeRect[2], 2617, activeTab == 3);
         // Page indicator; e.g. pageIndex 0 with 3 pages reads "1/3".
         TipPanel.drawTextPanel(iconRectC[0], iconRectC[1], 8, iconRectC[2], (new StringBuffer()).append(pageIndex + 1).append("/").append(pageCount).toString(), activeTab == 2);
         int listX = TipPanel.panelX + 10;
         // Subtracting the scroll offset (element 4) turns each row offset from getItemOffset into
         // a screen y.
         int listY = TipPanel.contentY + headerHeight - ListManager.getList("citylist")[4];
         int listWidth = ListManager.getList("citylist")[2] - 10;
         int itemHeight = rowHeight;
         if(ListManager.getItemCount("citylist") == 0) {
            TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + 5, listWidth + 15, ListManager.getList("citylist")[3]);
            TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), listX, TipPanel.contentY + 10, 13421772, 0, 0);
         } else {
            GameScreen.drawFooter();
            // The old clip is saved here and restored after the loop, so later drawing is not cut
            // to the list area.
            int[] oldClip = UiDraw.getClip();
            UiDraw.setClip(listX - 5, TipPanel.contentY + 5, listWidth, ListManager.getList("citylist")[3]);

            for(int row = 0; row < ListManager.getItemCount("citylist"); ++row) {
               int offset;
               // only rows that are at least partly inside the visible area are drawn
               if((offset = ListManager.getItemOffset("citylist", row)) - ListManager.getList("citylist")[4] < ListManager.getList("citylist")[3] && offset - ListManager.getList("citylist")[4] + ListManager.getList("citylist")[5] / ListManager.getItemCount("citylist") - 3 > 0) {
                  TipPanel.drawWindow(5, listX - 5, listY - 5 + offset, listWidth, itemHeight);
                  if(selectedRow == row && activeTab == 0) {
                     TipPanel.drawWindow(3, listX - 5 - 2, listY - 5 - 3 + offset, listWidth + 4, itemHeight + 6);
                  }

                  int itemTop = listY - 5 + offset;
                  int textX = listX;
                  // E.g. page index 1 with pageSize 10 and row 3 reads entry 13.
                  long entry = cityEntries[pageIndex * pageSize + row];
                  boolean highlighted;
                  // The highlight colour only applies while the list itself has focus.
                  if(activeTab == 0 && cityIndex == row) {
                     highlighted = true;
                  } else {
                     highlighted = false;
                  }

                  int kind;
                  int iconId;
                  // The icon is centred vertically in the row using its own height.
                  int iconHeight = GameScreen2.getTileY(iconId = ItemStore.getIconId(kind = ItemStore.getKind(entry)), 0);
                  int iconWidth = GameScreen2.getTileX(iconId, 0);
                  GameScreen2.drawImage(iconId, textX, itemTop + (itemHeight - iconHeight) / 2, 0);
                  // Simplifies to listWidth - 5 - iconWidth - margin: the width left for text
                  // after the icon.
                  int textSpace = textX - 5 + listWidth - textX - iconWidth - margin;
                  int textWidth = UiDraw.stringWidth((new StringBuffer()).append(ItemStore.getName(entry)).append("(").append(ItemStore.getCityName(kind)).append("  ").append(ItemStore.getLevel(entry)).append(",").append(ItemStore.getSize(entry)).append(")").toString());
                  String label = (new StringBuffer()).append(ItemStore.getName(entry)).append("(").append(ItemStore.getCityName(kind)).append("  ").append(ItemStore.getLevel(entry)).append(",").append(ItemStore.getSize(entry)).append(")").toString();
                  int fontHeight = UiDraw.getFontHeight();
                  // Splits the row into three font-line bands; e.g. itemHeight 60 and font 16 give
                  // (60 - 48) / 3 = 4, so the text sits at itemTop + 20.
                  int singleLineGap = (itemHeight - 3 * UiDraw.getFontHeight()) / 3;
                  // E.g. itemHeight 60 with lineHeight2 16 gives (60 - 32) / 2 = 14 above a
                  // two-line block.
                  int doubleLineGap = (itemHeight - 2 * lineHeight2) / 2;
                  textX += 5;
                  if(textSpace >= textWidth) {
                     UiDraw.drawText((new StringBuffer()).append(ItemStore.getName(entry)).append("(").append(ItemStore.getCityName(kind)).append("  ").append(ItemStore.getLevel(entry)).append(", ").append(ItemStore.getSize(entry)).append(")").toString(), textX + iconWidth + margin, itemTop + singleLineGap + UiDraw.getFontHeight(), 0, highlighted?8321219:GameScreen.palette[2]);
                  } else if(textSpace < textWidth) {
                     // the label does not fit on one line, so it is wrapped onto two
                     UiDraw.getWrappedTextBottom(label, textX + iconWidth + margin, itemTop + doubleLineGap, textX + iconWidth + margin, itemTop + doubleLineGap, textSpace - UiDraw.stringWidth("0"), fontHeight * 2);
                  }
               }
            }

            UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         }
      } else {
         if(sceneSubstate == 7) {
            GameScreen.showMessageId((short)3498);
            int boxX = TipPanel.panelX + 5;
            int boxY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
            // Leaves room under the box for one font line, padding and the button row.
            int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - UiDraw.getFontHeight() - 10 - boxY;
            // Scroll position of the explanation text, taken from element 5 of the ImageCache
            // entry that also draws the scrollbar.
            short scrollOffset = ImageCache.getEntry(citySayKey)[5];
            TipPanel.drawWindow(5, boxX, boxY, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, boxHeight);
            ImageCache.drawEntry(citySayKey, boxX + ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 8, boxY + 2, boxHeight - 4);
            UiDraw.setColor(GameScreen.palette[0]);
            // The text's y is moved up by the scroll offset so it moves with the scrollbar inside
            // the box.
            UiDraw.getWrappedTextBottom(cityTitle, boxX + 5, boxY + 2 - scrollOffset, boxX + 5, boxY + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, boxHeight - 4);
            TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, confirmChoice == 0);
            return;
         }

         if(sceneSubstate == 29) {
            GameScreen.showMessageId((short)2832);
            String text = null;
            // an empty message means the request has not been answered yet
            if(message.equals("")) {
               requesting = true;
            } else {
               requesting = false;
            }

            if(requesting) {
               text = LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", (String[][])null);
            } else if(dirty2) {
               // On success a localised line is shown first, then the server message on its own
               // line.
               text = (new StringBuffer()).append(LocaleStrings.localize(324, "di_\u63d0\u793a\u5f81\u6536\u6210\u529f", (String[][])null)).append("\n").append(message).toString();
            } else {
               text = message;
            }

            int boxX = TipPanel.panelX + 5;
            int boxY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0);
            int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - UiDraw.getFontHeight() - 20 - boxY;
            TipPanel.drawWindow(5, boxX, boxY, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX, boxHeight);
            TipPanel.drawShadowedText(text, boxX + 5, boxY + 5, boxX + 5, boxY + 5, ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 10, boxHeight - 10, GameScreen.palette[0], 0);
            // Two buttons here; confirmChoice picks which one is highlighted.
            TipPanel.drawIconPanel(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, confirmChoice == 0);
            TipPanel.drawIconPanel(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2659, confirmChoice == 1);
            return;
         }

         if(sceneSubstate == 31) {
            BattleScreen.drawPopup();
            return;
         }

         if(sceneSubstate == 30) {
            drawExpelList();
            return;
         }

         if(sceneSubstate == 34) {
            TipPanel.drawTip();
            return;
         }

         if(sceneSubstate == 32) {
            FiefScreen.draw3();
            return;
         }

         if(sceneSubstate == 40) {
            // A remaining time of zero or less shows the upgrade-cost view instead of the
            // countdown.
            if(ItemStore.getRemainingTime(cityId) <= 0) {
               visible = false;
            } else {
               visible = true;
            }

            // Width of one full-width character; values are placed five such characters in from
            // the box edge.
            int charWidth = UiDraw.stringWidth("\u5929");
            GameScreen.showMessageId((short)2732);
            int titleHeight = GameScreen2.getTileY(2467, 0);
            int coinWidth = GameScreen2.getTileY(2002, 0);
            int boxX = TipPanel.panelX + 5;
            int boxWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
            int buttonHeight = TipPanel.getFrameHeight(8);
            GameScreen.drawFooter();
            // The box stops two button heights above the panel bottom so the button row stays
            // clear.
            TipPanel.drawWindow(5, boxX, TipPanel.contentY + 5, boxWidth, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5);
            UiDraw.drawText((new StringBuffer()).append("\u3010").append(LocaleStrings.localize(1789, "di_\u6807\u9898\u5f53\u524d\u5929\u8d4b", (String[][])null)).append("\u3011").toString(), TipPanel.panelX + 10, TipPanel.contentY + 5 + 5, 0, 10092339);
            TipPanel.drawOutlinedText((new StringBuffer()).append(ItemStore.getTalentName(ItemStore.getRank(cityId))).append(LocaleStrings.localize(1790, "di_\u6807\u9898\u589e\u957f", (String[][])null)).append("").toString(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight, 8321219, 0, 0);
            // The percentage goes just after the measured width of the label on its left, plus 10
            // pixels.
            TipPanel.drawOutlinedText((new StringBuffer()).append(ItemStore.getTag(cityId)).append("%").toString(), boxX + UiDraw.stringWidth((new StringBuffer()).append(ItemStore.getTalentName(ItemStore.getRank(cityId))).append(LocaleStrings.localize(1790, "di_\u6807\u9898\u589e\u957f", (String[][])null)).append("").toString()) + 5 + 5, TipPanel.contentY + 10 + 5 + titleHeight, 8321219, 0, 0);
            if(visible) {
               TipPanel.drawOutlinedText(LocaleStrings.localize(318, "di_\u63d0\u793a\u5929\u8d4b\u5347\u7ea7", (String[][])null), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + UiDraw.getFontHeight(), 8321219, 0, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][])null)).append(": ").toString(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 2 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               // The remaining time is divided by 1000 before formatTime renders it.
               TipPanel.drawOutlinedText(TipPanel.formatTime((long)(ItemStore.getRemainingTime(cityId) / 1000)), boxX + charWidth * 5, TipPanel.contentY + 10 + 5 + titleHeight + 2 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
            } else {
               // Upgrade view: the cost text, then gold and bonus points each beside an icon, then
               // the upgrade time, each one font line lower than the one before.
               TipPanel.drawShadowedText(LocaleStrings.localize(1822, "re_\u63d0\u793a\u63d0\u5347\u94dc\u94b1", new String[][]{{"\u6570\u91cf", (new StringBuffer()).append("").append(ItemStore.getDuration(cityId)).toString()}}), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + UiDraw.getFontHeight(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + UiDraw.getFontHeight(), boxWidth, 2 * UiDraw.getFontHeight(), 8321219, 0);
               GameScreen2.drawImage(2002, boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 3 * UiDraw.getFontHeight() + 3, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(": ").append(PlayerInfo.getGold()).toString(), boxX + coinWidth + 5, TipPanel.contentY + 10 + 5 + titleHeight + 3 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               GameScreen2.drawImage(2003, boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 4 * UiDraw.getFontHeight() + 3, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(": ").append(PlayerInfo.getBonusPoints()).toString(), boxX + coinWidth + 5, TipPanel.contentY + 10 + 5 + titleHeight + 4 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1791, "di_\u6807\u9898\u5347\u7ea7\u65f6\u95f4", (String[][])null)).append(": ").toString(), boxX + 5, TipPanel.contentY + 10 + 5 + titleHeight + 5 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
               TipPanel.drawOutlinedText(TipPanel.formatTime((long)(ItemStore.getSpeed(cityId) / 1000)), boxX + charWidth * 5, TipPanel.contentY + 10 + 5 + titleHeight + 5 * UiDraw.getFontHeight(), GameScreen.palette[0], 0, 0);
            }

            TipPanel.drawIconPanel(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2], 2547, selectedAction == 1);
            // The second button appears only when no countdown is running.
            if(!visible) {
               TipPanel.drawIconPanel(cancelRect2[0], cancelRect2[1], 8, cancelRect2[2], 2573, selectedAction == 0);
            }

            return;
         }

         if(sceneSubstate == 50) {
            CountryScreen.drawAdjust();
            return;
         }

         if(sceneSubstate == 60) {
            drawGarrisonPanel();
            return;
         }

         if(sceneSubstate == 61) {
            BattleScreen.drawAnnounce(2788, null);
            return;
         }

         if(sceneSubstate == 23) {
            drawGarrisonPanel();
            // The garrison panel is drawn first, so the menu and its frame, padded by 5 pixels,
            // appear on top of it.
            TipPanel.drawWindow(4, MenuManager.getBounds(garrisonListKey)[0] - 5, MenuManager.getBounds(garrisonListKey)[1] - 5, MenuManager.getBounds(garrisonListKey)[2] + 10, MenuManager.getBounds(garrisonListKey)[3] + 10);
            MenuManager.drawMenu(garrisonListKey, true);
            return;
         }

         if(sceneSubstate == 70) {
            GameScreen.showMessageId((short)2722);
            MenuManager.renderMenu(taxListKey, true, false);
            return;
         }

         if(sceneSubstate == 80) {
            GameScreen.showMessageId((short)2717);
            int buttonHeight = TipPanel.getFrameHeight(8);
            int boxX = TipPanel.panelX + 5;
            int boxWidth = ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10;
            int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5;
            GameScreen.drawFooter();
            TipPanel.drawWindow(5, boxX, TipPanel.contentY + 5, boxWidth, boxHeight);
            TipPanel.drawOutlinedText((new StringBuffer()).append(LocaleStrings.localize(1798, "di_\u6807\u9898\u8bf7\u8f93\u5165\u65b0\u57ce\u4e3b\u540d", (String[][])null)).append(" \uff1a").toString(), boxX + 5, TipPanel.contentY + 10 + 5, 8321219, 0, 0);
            // The input field sits two font lines below its label and is highlighted when
            // buttonCursor is 0.
            TipPanel.drawInputField(boxX + 5, TipPanel.contentY + 10 + 5 + 2 * UiDraw.getFontHeight(), boxWidth - 20, UiDraw.getFontHeight() + 5, inputValues[0], buttonCursor == 0);
            MenuManager.renderMenu(homDownListKey, true, false);
            return;
         }

         if(sceneSubstate == 53) {
            // Same framed menu as substate 23, but without the garrison panel behind it.
            TipPanel.drawWindow(4, MenuManager.getBounds(garrisonListKey)[0] - 5, MenuManager.getBounds(garrisonListKey)[1] - 5, MenuManager.getBounds(garrisonListKey)[2] + 10, MenuManager.getBounds(garrisonListKey)[3] + 10);
            MenuManager.drawMenu(garrisonListKey, true);
            return;
         }

         if(sceneSubstate == 21) {
            BattleScreen.drawScreen();
            return;
         }

         if(sceneSubstate == 24) {
            FiefScreen.draw2();
            return;
         }

         if(sceneSubstate == 2) {
            ArmyPanel.render2();
            return;
         }

         if(sceneSubstate == 63) {
            FiefScreen.draw2();
            return;
         }

         if(sceneSubstate == 22) {
            BattleScreen.tick();
            return;
         }

         if(sceneSubstate == 64) {
            ArmyPanel.render2();
         }
      }

   }

   /**
    * Switches to page `page` and rebuilds citylist with one row for each entry on that page, then
    * selects the first row.
    */
   private static void setPage(int page) {
      int headerHeight = GameScreen2.getTileY(2784, 0);
      int buttonHeight = TipPanel.getFrameHeight(8);
      pageIndex = page;
      int rowsOnPage;
      // the last page may hold fewer rows than a full page
      if(ItemStore.flaggedIds().length % (pageSize == 0?1:pageSize) != 0 && pageIndex + 1 == pageCount) {
         rowsOnPage = ItemStore.flaggedIds().length % pageSize;
      } else {
         rowsOnPage = pageSize;
      }

      // The list is removed before it is added again, so rows from the previous page do not carry
      // over.
      ListManager.removeList("citylist");
      rowHeight = 3 * UiDraw.getFontHeight();
      if(rowHeight < 60) {
         rowHeight = 60;
      }

      // Rows are added only when addList returns 0.
      if(ListManager.addList("citylist", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + headerHeight + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - buttonHeight - 10)}) == 0) {
         for(int i = 0; i < rowsOnPage; ++i) {
            ListManager.setItemSize("citylist", rowHeight);
         }
      }

      ListManager.selectItem("citylist", 0);
   }

   /**
    * Computes paging from the flagged-id count, places four bottom buttons and builds citylist for
    * the first page, putting focus back on the list.
    */
   public static void initLayout3() {
      byte firstItem = 0;
      int headerHeight = GameScreen2.getTileY(2784, 0);
      pageSize = 10;
      // Ceiling division; e.g. 23 gives 3 pages, 20 gives 2 and 0 gives 0.
      if(ItemStore.flaggedIds().length % pageSize == 0) {
         pageCount = ItemStore.flaggedIds().length / pageSize;
      } else {
         pageCount = ItemStore.flaggedIds().length / pageSize + 1;
      }

      // With fewer cities than a full page, e.g. 4, the page size becomes 4.
      if(pageSize > ItemStore.flaggedIds().length) {
         pageSize = ItemStore.flaggedIds().length;
      }

      int cityCount;
      // Storing the count in colWidth stops drawScreen from running this layout again until the
      // count changes.
      colWidth = cityCount = ItemStore.flaggedIds().length;
      int buttonWidth = 40 + 2 * margin;
      int buttonHeight = TipPanel.getFrameHeight(8);
      // Spreads four buttons across the panel width minus 10; e.g. panelWidth 230 and buttonWidth
      // 50 give a gap of (220 - 200) / 3 = 6.
      int buttonGap = (TipPanel.panelWidth - 10 - buttonWidth * 4) / 3;
      actionRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      firstRect = new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
      closeRect = new short[]{(short)(TipPanel.panelX + 5 + buttonWidth * 2 + buttonGap * 2), (short)(TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
      iconRectC = new short[]{(short)(TipPanel.panelX + 5 + buttonWidth + buttonGap), (short)(TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
      ListManager.removeList("citylist");
      rowHeight = 3 * UiDraw.getFontHeight();
      if(rowHeight < 60) {
         rowHeight = 60;
      }

      if(ListManager.addList("citylist", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + headerHeight + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - buttonHeight - 10)}) == 0) {
         // Always lays out pageSize rows here; setPage lays out the shorter last page.
         for(int i = 0; i < pageSize; ++i) {
            ListManager.setItemSize("citylist", rowHeight);
         }
      }

      ListManager.selectItem("citylist", firstItem);
      activeTab = 0;
      selectedRow = 0;
      // The "compage" window is removed whenever the city list is rebuilt.
      WindowRegistry.removeWindow("compage");
   }

   /**
    * Builds the confirm and cancel rectangles for substates 7 and 29 and resets the choice to
    * confirm.
    */
   static void initTabs() {
      int buttonWidth = 40 + 2 * margin;
      int buttonHeight = TipPanel.getFrameHeight(8);
      GameScreen2.getTileY(2933, 0);
      // The city is taken from BattleScreen only in these two states; otherwise the previous
      // cityId and cityName remain.
      if(BattleScreen.inputPhase == 93 || BattleScreen.pageState == 9) {
         cityId = BattleScreen.cityId2;
         cityName = BattleScreen.cityName;
      }

      confirmRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      // Midpoint of the right edge of a first-slot button and the left edge of the button just
      // left of confirm; e.g. panelX 5, panelWidth 230 and buttonWidth 50 give (60 + 130) / 2 =
      // 95.
      cancelRect = new int[]{(TipPanel.panelX + 5 + buttonWidth + TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5 - buttonWidth) / 2, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      confirmChoice = 0;
      GameScreen.skipFrame = true;
   }

   /**
    * Prepares the expel view: its four button rectangles and its list, with the focus starting on
    * the right-hand button.
    */
   public static void resetConfirm() {
      int buttonWidth = 40 + 2 * margin;
      int buttonGap = (TipPanel.panelWidth - 10 - buttonWidth * 4) / 3;
      // Copies the city from BattleScreen only in input phase 99.
      if(BattleScreen.inputPhase == 99) {
         cityId = BattleScreen.cityId;
         cityName = BattleScreen.cityName;
      }

      int buttonHeight = TipPanel.getFrameHeight(8);
      collectSlots = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      expelOkRect = new int[]{TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      // Uses the same four-slot spacing as initLayout3; the second and third slots go to
      // expelCancelRect and garrisonLevels.
      expelCancelRect = new int[]{TipPanel.panelX + 5 + buttonWidth * 2 + buttonGap * 2, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      garrisonLevels = new int[]{TipPanel.panelX + 5 + buttonWidth + buttonGap, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      initExpelList();
      selectedRow = 0;
      collectCount = 1;
   }

   /**
    * Rebuilds expellist with `count` rows of rowHeight; nothing happens while BattleScreen.labelsA
    * is null.
    */
   static void initExpelList() {
      if(BattleScreen.labelsA != null) {
         int buttonHeight = TipPanel.getFrameHeight(8);
         ListManager.removeList("expellist");
         rowHeight = 3 * UiDraw.getFontHeight();
         if(rowHeight < 60) {
            rowHeight = 60;
         }

         // Rows are added only when addList returns 0; the list starts right under the content
         // top, with no header image.
         if(ListManager.addList("expellist", new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - buttonHeight - 15)}) == 0) {
            for(int i = 0; i < count; ++i) {
               ListManager.setItemSize("expellist", rowHeight);
            }
         }

         ListManager.selectItem("expellist", 0);
      }
   }

   /**
    * Needs resetConfirm and initExpelList first, because it reads their rectangles and the
    * expellist geometry.
    */
   private static void drawExpelList() {
      GameScreen.showMessageId((short)2727);
      int buttonHeight = TipPanel.getFrameHeight(8);
      boolean loading;
      // A null region means data is still awaited, so an empty list shows the request text rather
      // than the empty-list text.
      if(BattleScreen.cityRegion == null) {
         loading = true;
      } else {
         loading = false;
      }

      expelBusy = loading;
      int listX = TipPanel.panelX + 10;
      int itemHeight = rowHeight;
      int boxHeight = TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - buttonHeight - TipPanel.contentY - 5;
      if(ListManager.getItemCount("expellist") <= 0) {
         GameScreen.drawFooter();
         TipPanel.drawWindow(5, listX - 5, TipPanel.contentY + 5, ThreadUtil.getScreenWidth() - 2 * TipPanel.panelX - 10, boxHeight);
         TipPanel.drawOutlinedText(loading?LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][])null):LocaleStrings.localize(1857, "di_\u63d0\u793a\u5c01\u5730\u7a7a", (String[][])null), listX, TipPanel.contentY + 10, 13421772, 0, 0);
      } else {
         // Shows the two BattleScreen values as "H/W" in the button row, at the middle slot's x.
         UiDraw.drawText((new StringBuffer()).append(BattleScreen.cityRegionH).append("/").append(BattleScreen.cityRegionW).toString(), garrisonLevels[0], collectSlots[1], 0, 65280);
         int listWidth = ListManager.getList("expellist")[2] - 10;
         int listY = TipPanel.contentY + 10 - ListManager.getList("expellist")[4];
         GameScreen.drawFooter();
         ListManager.drawList("expellist", TipPanel.panelX + TipPanel.panelWidth - 10, TipPanel.contentY + 5, ListManager.getList("expellist")[3]);
         int[] oldClip = UiDraw.getClip();
         UiDraw.setClip(listX - 5, TipPanel.contentY + 5, listWidth, ListManager.getList("expellist")[3]);

         for(int row = 0; row < ListManager.getItemCount("expellist"); ++row) {
            int offset;
            if((offset = ListManager.getItemOffset("expellist", row)) - ListManager.getList("expellist")[4] < ListManager.getList("expellist")[3] && offset - ListManager.getList("expellist")[4] + ListManager.getList("expellist")[5] / ListManager.getItemCount("expellist") - 3 > 0) {
               TipPanel.drawWindow(5, listX - 5, listY - 5 + offset, listWidth, itemHeight);
               // The focus frame shows only while collectCount is 0, meaning the list has focus.
               if(selectedRow == row && collectCount == 0) {
                  TipPanel.drawWindow(3, listX - 5 - 2, listY - 5 - 3 + offset, listWidth + 4, itemHeight + 6);
               }

               int itemTop = listY - 5 + offset;
               int textX = listX;
               boolean highlighted;
               if(collectCount == 0 && activeTab2 == row) {
                  highlighted = true;
               } else {
                  highlighted = false;
               }

               // When activeTab2 is -1 only the row frames are drawn, without icons or text.
               if(activeTab2 != -1) {
                  short iconId;
                  // The level icon comes from the value DataReader reads for this row's fiefFlagsA
                  // entry.
                  int iconHeight = GameScreen2.getTileY(iconId = TipPanel.pickFrame(DataReader.getValue(0, BattleScreen.fiefFlagsA[row]), 0), 0);
                  int iconWidth = GameScreen2.getTileX(iconId, 0);
                  GameScreen2.drawImage(iconId, textX, itemTop + (itemHeight - iconHeight) / 2, 0);
                  textX += 5;
                  // First line: the label with the row's fiefFlagsA value and a localised suffix;
                  // the second line, one font height lower, shows cityNames for the row.
                  UiDraw.drawText((new StringBuffer()).append(BattleScreen.labelsA[row]).append("(").append(BattleScreen.fiefFlagsA[row]).append(LocaleStrings.localize(1586, "di_\u7ea7", (String[][])null)).append(")").toString(), textX + iconWidth + margin, itemTop + (itemHeight - iconHeight) / 2, 0, highlighted?8321219:GameScreen.palette[2]);
                  UiDraw.drawText((new StringBuffer()).append(LocaleStrings.localize(1969, "di_\u6807\u9898\u541b\u4e3b", (String[][])null)).append("\uff1a").append(BattleScreen.cityNames[row]).toString(), textX + iconWidth + margin, itemTop + (itemHeight - iconHeight) / 2 + UiDraw.getFontHeight(), 0, highlighted?3381657:GameScreen.palette[2]);
               }
            }
         }

         UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
      }

      // The three buttons are drawn in every case, with collectCount 1 to 3 choosing which one is
      // highlighted.
      TipPanel.drawIconPanel(collectSlots[0], collectSlots[1], 8, collectSlots[2], 2547, collectCount == 1);
      TipPanel.drawIconPanel(expelOkRect[0], expelOkRect[1], 8, expelOkRect[2], 2612, collectCount == 2);
      TipPanel.drawIconPanel(expelCancelRect[0], expelCancelRect[1], 8, expelCancelRect[2], 2617, collectCount == 3);
   }

}
