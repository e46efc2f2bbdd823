package unnamed;

public final class FiefScreen {
   public static int state;
   private static int screenWidth;
   private static int screenHeight;
   private static int lineHeight;
   private static int padX;
   private static int padY;
   static int panelWidth;
   static int panelHeight;
   static int listHeight;
   private static int buttonHeight;
   private static int buttonWidth;
   private static int buttonWidth2;
   static long playerId;
   static int cityId;
   static short[] panelBounds;
   static short[] detailRect;
   static short[] listRect;
   static int pageIndex;
   private static int confirmState;
   static int selectedIndex2;
   private static byte mainMenuFlag;
   private static int actionType;
   private static byte promptFlag;
   static int colIndex;
   static int frameCount;
   private static byte stage;
   private static int itemId;
   private static byte adjustMode;
   private static boolean flagT;
   private static int maxCount;
   private static int buyCount;
   private static short[] adjustBarRect;
   private static int footerY;
   private static boolean confirmPending;
   // 0: pay with gold, 1: pay with silver
   private static byte flagV;
   private static int ownTechState;
   private static short[] ownTechRect;
   private static byte detailOpen;
   private static long[] longArrayB;
   private static long[] goodsIds;
   private static int[] goodsCounts;
   private static short[] goldPrice;
   private static short[] goodsLimits;
   private static byte flagY;
   public static long cachedFief;
   public static long totalCopper;


   static {
      screenWidth = ThreadUtil.getScreenWidth();
      screenHeight = ThreadUtil.getScreenHeight();
      lineHeight = UiDraw.getFontHeight();
      padX = 5 * screenWidth / 240;
      padY = 5 * screenHeight / 320;
      panelWidth = 0;
      panelHeight = 0;
      listHeight = 0;
      buttonHeight = TipPanel.getFrameHeight(8);
      buttonWidth = 40 + 2 * padX;
      buttonWidth2 = 60 + 2 * padX;
      playerId = -1L;
      selectedIndex2 = 0;
      promptFlag = 0;
   }

   /**
    * Runs one frame of the purchase flow. It returns 0 when the flow is cancelled, 1 after an
    * order is sent, and -1 while the flow is still active. Stage 0 shows item details, stage 2
    * adjusts the count and picks the payment, and stage 4 is recharging.
    */
   public static int updateBuyState() {
      if (stage == 0) {
         String menuName = "propdec";
         if (WindowRegistry.isKeyPressed(131072)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(menuName, 0);
            WindowRegistry.clearInput();
         } else if (WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            MenuManager.setSelected(menuName, 1);
            WindowRegistry.clearInput();
         }

         int result;
         // A selection string ending in "2" means the highlighted item was activated. Item 0
         // requests the mall goods for this item, and item 1 closes the screen.
         if (MenuManager.pollSelection(menuName, 3).endsWith("2")) {
            byte selected = MenuManager.getSelected(menuName);
            if (selected == 0) {
               requestItemMallGoods(itemId);
               TipPanel.showInfoDialog(LocaleStrings.localize(861, "di_联网商品列表", (String[][])null));
               result = -1;
            } else if (selected == 1) {
               MenuManager.removeMenu(menuName, true);
               result = 0;
            } else {
               result = -1;
            }
         } else {
            result = -1;
         }

         if (result == 0) {
            return 0;
         }
      } else if (stage == 2) {
         int result;
         handled: {
            if (!flagT) {
               String text = WindowRegistry.getWindowText("buyadjust");
               // The input window is only read back when it holds a numeric value that differs
               // from the current count. This leaves an empty or unchanged field without effect
               // and keeps the window open until a real change arrives.
               if (!text.equals("") && !text.equals(new StringBuffer().append(buyCount).append("").toString()) && ThreadUtil.isNumeric(text)) {
                  long count = ThreadUtil.parseLong(text);
                  // Typed values below 1 snap to 1 and above 100 snap to 100. The typed value is
                  // not capped by maxCount here, only by the fixed 100 ceiling, so a typed count
                  // can exceed what the player can afford or what is in stock.
                  if (count < 1L) {
                     buyCount = 1;
                  } else if (count > 100L) {
                     buyCount = 100;
                     TipPanel.showSureDialog(LocaleStrings.localize(864, "di_提示同一道具", (String[][])null));
                  } else {
                     buyCount = (int)count;
                  }

                  // The input window is removed once its value has been applied, so the same text
                  // is not parsed again next frame.
                  WindowRegistry.removeWindow("buyadjust");
               }

               // A touch on the adjustment bar, checked as event types 1 and 8, takes priority
               // over every key and menu action in this frame.
               if (!WindowRegistry.fillRect(1, TipPanel.panelX + 5, adjustBarRect[1], panelWidth, adjustBarRect[3]) && !WindowRegistry.fillRect(8, TipPanel.panelX + 5, adjustBarRect[1], panelWidth, adjustBarRect[3])) {
                  if (WindowRegistry.isKeyPressed(131072)) {
                     TipPanel.markActionTime();
                     MenuManager.setSelected("buyadjust", 1);
                     WindowRegistry.clearInput();
                  } else if (WindowRegistry.isKeyPressed(262144)) {
                     TipPanel.markActionTime();
                     MenuManager.setSelected("buyadjust", MenuManager.firstFreeSlot("buyadjust") - 1);
                     WindowRegistry.clearInput();
                  } else {
                     if (!WindowRegistry.isKeyPressed(4) && !WindowRegistry.isKeyHeld(4)) {
                        // The up and down keys step by one while pressed or held, bounded to
                        // 1..maxCount. When maxCount is 0 neither direction changes buyCount.
                        if ((WindowRegistry.isKeyPressed(8) || WindowRegistry.isKeyHeld(8)) && buyCount < maxCount) {
                           ++buyCount;
                        }
                     } else if (buyCount > 1) {
                        --buyCount;
                     }

                     // The content is scrollable only when its total height, entry slot 7, exceeds
                     // the visible height, slot 3. Without scrolling, focus is forced back to the
                     // menu (adjustMode 1).
                     boolean scrollable = ImageCache.getEntry("buyadjust")[7] > ImageCache.getEntry("buyadjust")[3];
                     if (ImageCache.handleDrag("buyadjust", adjustMode == 0 ? 3 : 2) == 2 || !scrollable) {
                        adjustMode = 1;
                     }

                     // From the first menu item, key 1 moves focus up into the scrollable
                     // description (adjustMode 0). This only happens when there is something to
                     // scroll.
                     if (adjustMode == 1 && MenuManager.getSelected("buyadjust") == 0 && WindowRegistry.isKeyPressed(1) && scrollable) {
                        adjustMode = 0;
                        WindowRegistry.clearInput();
                     } else {
                        String picked = MenuManager.pollSelection("buyadjust", adjustMode == 1 ? 3 : 2);
                        if (picked.endsWith("2")) {
                           adjustMode = 1;
                           byte selected = MenuManager.getSelected("buyadjust");
                           if (selected == 0) {
                              GameScreen.skipFrame = true;
                              WindowRegistry.addWindow("buyadjust", LocaleStrings.localize(865, "di_标题购买数量", (String[][])null), new StringBuffer().append(buyCount).append("").toString(), 0, 0, 10, 1, false);
                           } else if (selected == 1) {
                              flagT = true;
                              setupTypeMenu();
                           } else {
                              if (selected == 2) {
                                 result = 2;
                                 break handled;
                              }

                              if (selected == 3) {
                                 MenuManager.removeMenu("buyadjust", true);
                                 result = 0;
                                 break handled;
                              }
                           }
                        } else if (picked.endsWith("1")) {
                           adjustMode = 1;
                        }
                     }
                  }
               } else {
                  // dragging on the bar sets the count proportionally
                  int offset = WindowRegistry.getCursorX() - adjustBarRect[0];
                  // The count scales linearly with the cursor position along the bar. For example,
                  // with maxCount 40 and a bar width of 120, an offset of 30 gives 40*30/120 = 10.
                  if (offset > 0 && offset < adjustBarRect[2]) {
                     buyCount = maxCount * offset / adjustBarRect[2];
                  } else if (offset <= 0) {
                     // Left of the bar the count becomes 0. Unlike keys and typed input, which
                     // never go below 1, a drag can therefore leave buyCount at zero.
                     buyCount = 0;
                  } else if (offset >= adjustBarRect[2]) {
                     buyCount = maxCount;
                  }
               }
            } else if (flagT) {
               int typeResult;
               // After a payment type is chosen, confirmPending makes this branch wait on the
               // price dialog: 0 sends the order, 1 returns to the count screen, and any other
               // value keeps waiting.
               if (confirmPending) {
                  int tipResult = TipPanel.checkTipResult();
                  if (tipResult == 0) {
                     flagY = 0;
                     // Only the first goods entry is ever bought; goodsIds, goodsCounts, goldPrice
                     // and goodsLimits are all read at index 0 throughout this class.
                     long goodsId = goodsIds[0];
                     String streamName = "buyMallGood";
                     // The buy request is written in the order goods id (long), count (short) and
                     // payment type (byte, 0 gold, 1 silver), then queued as packet 4354. The
                     // count is cast to short, so values above 32767 would wrap; the UI keeps it
                     // at 100 or less except for a drag.
                     DataReader.createOutput("buyMallGood");
                     DataReader.writeLong(streamName, goodsId);
                     DataReader.writeShort(streamName, (short)buyCount);
                     DataReader.writeByte(streamName, flagV);
                     byte[] payload = DataReader.toByteArray(streamName);
                     DataReader.closeOutput(streamName);
                     PacketBatch.addPayload((short)4354, payload);
                     TipPanel.showInfoDialog(LocaleStrings.localize(874, "di_联网购买道具", (String[][])null));
                     typeResult = 1;
                  } else if (tipResult == 1) {
                     typeResult = 0;
                  } else {
                     typeResult = -1;
                  }
               } else {
                  String menuName = "buytype";
                  String picked = MenuManager.pollSelection("buytype", 3);
                  if (picked.endsWith("2")) {
                     String itemName = picked.substring(0, picked.length() - 1);
                     if (itemName.equals("buytype_gold")) {
                        // The affordability check multiplies the count by the unit price in int
                        // arithmetic. For example, 5 items at a gold price of 120 require 600
                        // gold.
                        if (AccountStore.getLastUpdateTime() < buyCount * goldPrice[0]) {
                           TipPanel.showSureDialog(LocaleStrings.localize(215, "di_提示没有黄金", (String[][])null));
                           typeResult = 0;
                        } else {
                           confirmPending = true;
                           flagV = 0;
                           TipPanel.showDialog(LocaleStrings.localize(875, "re_提示购买总价", new String[][]{{"数量", new StringBuffer().append(buyCount).append("").toString()}, {"道具名", new StringBuffer().append(ItemDatabase.getItemName(itemId)).append("").toString()}, {"数量1", new StringBuffer().append(buyCount * goldPrice[0]).append("").toString()}}), 0);
                           typeResult = -1;
                        }
                     } else if (itemName.equals("buytype_silver")) {
                        // The silver price is stored in goodsLimits, and the silver option is
                        // offered only when it is positive (see setupTypeMenu).
                        if (AccountStore.getLastSyncTime() < buyCount * goodsLimits[0]) {
                           TipPanel.showSureDialog(LocaleStrings.localize(876, "di_提示白银不足", (String[][])null));
                           typeResult = 0;
                        } else {
                           confirmPending = true;
                           flagV = 1;
                           TipPanel.showDialog(LocaleStrings.localize(877, "re_购买总价1", new String[][]{{"数量", new StringBuffer().append(buyCount).append("").toString()}, {"道具名", new StringBuffer().append(ItemDatabase.getItemName(itemId)).append("").toString()}, {"数量1", new StringBuffer().append(buyCount * goodsLimits[0]).append("").toString()}}), 0);
                           typeResult = -1;
                        }
                     } else if (itemName.equals("buytype_Return")) {
                        MenuManager.removeMenu(menuName, true);
                        typeResult = 0;
                     } else {
                        typeResult = -1;
                     }
                  } else {
                     typeResult = -1;
                  }
               }

               // A typeResult of 0 closes the payment-type step and returns to adjusting the
               // count. A typeResult of 1 leaves this screen with result 1 after the order is
               // sent.
               if (typeResult == 0) {
                  flagT = false;
               } else if (typeResult == 1) {
                  result = 1;
                  break handled;
               }
            }

            result = -1;
         }

         if (result == 1) {
            return 1;
         }

         if (result == 0) {
            return 0;
         }

         // 2: open the recharge screen
         if (result == 2) {
            // Stage 4 hands control to the recharge menu. When that menu finishes, the layout and
            // the maximum count are rebuilt, because the gold and silver balances may have
            // changed.
            stage = 4;
            RechargeMenu.start();
         }
      } else if (stage == 4 && RechargeMenu.update() == 0) {
         stage = 2;
         setupBuyLayout();
         computeMaxBuy();
      }

      return -1;
   }

   public static void drawBuyPanel() {
      if (stage == 0) {
         GameScreen.showMessageId((short)2751);
         TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + padY, panelWidth, panelHeight);
         MenuManager.drawMenu("propdec", true);
         int x = TipPanel.panelX + 10;
         int y = TipPanel.contentY + 2 * padY;
         UiDraw.setColor(5242587);
         UiDraw.setColor(16383799);
         UiDraw.drawText(ItemDatabase.getItemName(itemId), x, y + lineHeight, 0);
         UiDraw.setColor(3328089);
         UiDraw.drawText(new StringBuffer().append("【").append(LocaleStrings.localize(2134, "di_名称", (String[][])null)).append("】").toString(), x, y, 0);
         UiDraw.drawText(LocaleStrings.localize(862, "di_道具说明", (String[][])null), x, y + 2 * UiDraw.getFontHeight(), 0);
         int textY = y + 3 * UiDraw.getFontHeight();
         UiDraw.getWrappedTextBottom(new StringBuffer().append(ItemDatabase.getItemDesc(itemId)).append(ItemDatabase.buildItemText(itemId)).toString(), x, textY, x, textY, panelWidth - 2 * padX, panelHeight - 2 * padY);
         return;
      }

      if (stage == 2) {
         GameScreen.showMessageId((short)2560);
         int percent;
         // With no affordable quantity the slider is drawn full. Otherwise the percentage is
         // clamped to 100, because a typed count can exceed maxCount.
         if (maxCount <= 0) {
            percent = 100;
         } else {
            // For example, buyCount 3 with maxCount 12 gives 25 percent.
            percent = buyCount * 100 / maxCount;
            if (percent > 100) {
               percent = 100;
            }
         }

         int sliderHeight = GameScreen2.getTileY(1893, 0);
         int sliderWidth = GameScreen2.getTileX(1893, 0);
         int left = TipPanel.panelX + 5;
         int top = TipPanel.contentY + 5;
         TipPanel.drawWindow(5, left, top, panelWidth, panelHeight);
         int clipTop = top;
         int viewHeight = panelHeight - listHeight - 5;
         ImageCache.drawEntry("buyadjust", left + panelWidth - 10, top + 3, viewHeight - 6);
         int[] savedClip = UiDraw.getClip();
         UiDraw.setClip(left, top + 5 - 3, panelWidth, viewHeight);
         // Entry slot 5 holds the scroll offset, so the content inside the clip is shifted up by
         // it.
         int y = top - ImageCache.getEntry("buyadjust")[5];
         left += 5;
         y += 5;
         short frame = TipPanel.pickFrame(ItemDatabase.getItemValue(itemId), 0);
         int frameHeight = GameScreen2.getTileY(frame, 0);
         int frameWidth = GameScreen2.getTileX(frame, 0);
         GameScreen2.drawImage(frame, left, y, 0);
         UiDraw.drawText(ItemDatabase.getItemName(itemId), left + frameWidth + 5, y, 0, 8321219);
         String stock = new StringBuffer().append(goodsCounts[0]).append("").toString();
         // A negative stock count means unlimited stock and is shown as text instead of a number.
         if (goodsCounts[0] < 0) {
            stock = LocaleStrings.localize(866, "di_无限量", (String[][])null);
         }

         UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(867, "di_库存", (String[][])null)).append(stock).toString(), left + frameWidth + 5, y + lineHeight, 0, 8321219);
         int priceY;
         // The price row goes below whichever is taller, the item frame or the two text lines
         // beside it. setupBuyLayout uses the same rule to size the scroll area.
         if (frameHeight > 2 * lineHeight) {
            priceY = y + frameHeight;
         } else {
            priceY = y + 2 * lineHeight;
         }

         priceY += 5;
         UiDraw.drawText(LocaleStrings.localize(868, "di_售价", (String[][])null), left, priceY, 0, 6280918);
         int priceX = left + UiDraw.stringWidth(LocaleStrings.localize(868, "di_售价", (String[][])null));
         GameScreen2.drawImage(2006, priceX, priceY + 5, 0);
         UiDraw.drawText(new StringBuffer().append(goldPrice[0]).append("").toString(), priceX + GameScreen2.getTileX(2006, 0) + 2, priceY, 0);
         if (goodsLimits[0] > 0) {
            UiDraw.drawText(LocaleStrings.localize(869, "di_或", (String[][])null), priceX + GameScreen2.getTileX(2006, 0) + 2 + UiDraw.stringWidth(new StringBuffer().append(goldPrice[0]).append("").toString()), priceY, 0);
            GameScreen2.drawImage(2005, priceX + UiDraw.stringWidth(new StringBuffer().append(goldPrice[0]).append(LocaleStrings.localize(869, "di_或", (String[][])null)).toString()) + GameScreen2.getTileX(2006, 0), priceY + 5, 0);
            UiDraw.drawText(new StringBuffer().append(goodsLimits[0]).append("").toString(), priceX + UiDraw.stringWidth(new StringBuffer().append(goldPrice[0]).append(LocaleStrings.localize(869, "di_或", (String[][])null)).toString()) + 2 * GameScreen2.getTileX(2006, 0), priceY, 0);
         }

         int goldY = priceY + lineHeight;
         int goldX = left + UiDraw.stringWidth(LocaleStrings.localize(837, "di_现有黄金", (String[][])null));
         UiDraw.drawText(LocaleStrings.localize(837, "di_现有黄金", (String[][])null), left, goldY, 0, 6280918);
         GameScreen2.drawImage(2006, goldX, goldY + 5, 0);
         UiDraw.setColor(8321219);
         UiDraw.drawText(new StringBuffer().append(AccountStore.getLastUpdateTime()).append("").toString(), goldX + GameScreen2.getTileX(2006, 0) + 2, goldY, 0);
         int silverY = goldY + lineHeight;
         int silverX = left + UiDraw.stringWidth(new StringBuffer().append(LocaleStrings.localize(870, "di_现有白银", (String[][])null)).append(":").toString());
         UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(870, "di_现有白银", (String[][])null)).append(":").toString(), left, silverY, 0, 6280918);
         GameScreen2.drawImage(2005, silverX, silverY + 5, 0);
         UiDraw.setColor(8321219);
         UiDraw.drawText(new StringBuffer().append(AccountStore.getLastSyncTime()).append("").toString(), silverX + GameScreen2.getTileX(2006, 0) + 2, silverY, 0);
         // footerY is set to the silver line's y, the last fixed row before the wrapped
         // description.
         footerY = silverY;
         int descY = silverY + lineHeight;
         UiDraw.setColor(3328089);
         UiDraw.getWrappedTextBottom(new StringBuffer().append(LocaleStrings.localize(862, "di_道具说明", (String[][])null)).append("\n").append(ItemDatabase.getItemDesc(itemId)).append(ItemDatabase.buildItemText(itemId)).toString(), left, descY, left, clipTop, panelWidth - 20, viewHeight);
         // The clip saved before the scrollable section is restored here, so the input row, the
         // bar and the menus below are not cut off.
         UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
         int inputY = TipPanel.contentY + 5 + panelHeight - listHeight;
         TipPanel.drawTextPanel(left, inputY - 5, 10, panelWidth - 10, "", false);
         inputY += 5;
         int inputX = MenuManager.getItemX("buyadjust", "buyadjust_inputadjust");
         UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(863, "di_购买数", (String[][])null)).append(":").toString(), inputX - UiDraw.stringWidth(new StringBuffer().append(LocaleStrings.localize(863, "di_购买数", (String[][])null)).append(":").toString()), inputY, 0, 3381657);
         TipPanel.drawProgressBar(adjustBarRect[0], adjustBarRect[1] + adjustBarRect[3] / 3, adjustBarRect[2], percent, 2);
         // The slider knob is centred on the bar position for the current percentage. For example,
         // a bar width of 120 at 50 percent places it 60 pixels in, minus half the knob width.
         GameScreen2.drawImage(1893, adjustBarRect[0] + adjustBarRect[2] * percent / 100 - sliderWidth / 2, adjustBarRect[1] + (adjustBarRect[3] - sliderHeight) / 2 - 3, 0);
         CommandQueue.setLabel("buyadjust_inputadjust", new StringBuffer().append(buyCount).append("").toString());
         MenuManager.renderMenu("buyadjust", adjustMode == 1, true);
         if (flagT) {
            if (confirmPending) {
               TipPanel.drawTip();
               return;
            }

            TipPanel.drawWindow(4, MenuManager.getBounds("buytype")[0] - 5, MenuManager.getBounds("buytype")[1] - 5, MenuManager.getBounds("buytype")[2] + 10, MenuManager.getBounds("buytype")[3] + 10);
            MenuManager.renderMenu("buytype", true, false);
         }

         return;
      }

      if (stage == 4) {
         RechargeMenu.render();
      }

   }

   /**
    * Rebuilds the count-adjust menu and the bar geometry. It must run before stage 2 is drawn,
    * because adjustBarRect and listHeight are read there.
    */
   private static void setupBuyLayout() {
      String menuName = "buyadjust";
      String[] itemNames = new String[]{"buyadjust_inputadjust", "buyadjust_adjustbuy", "buyadjust_adjustcharge", "buyadjust_adjustreturn"};
      panelWidth = TipPanel.panelWidth - 10;
      panelHeight = TipPanel.footerY - buttonHeight - 15;
      int barWidth = panelWidth * 3 / 4;
      int barHeight = GameScreen2.getTileY(1893, 0) * 3;
      int descHeight = TipPanel.measureText(new StringBuffer().append(LocaleStrings.localize(862, "di_道具说明", (String[][])null)).append("\n").append(ItemDatabase.getItemDesc(itemId)).append(ItemDatabase.buildItemText(itemId)).toString(), panelWidth - 20) + lineHeight;
      short frame = TipPanel.pickFrame(ItemDatabase.getItemValue(itemId), 0);
      int frameHeight = GameScreen2.getTileY(frame, 0);
      int textHeight;
      if (frameHeight > 2 * lineHeight) {
         textHeight = descHeight + frameHeight;
      } else {
         textHeight = descHeight + 2 * lineHeight;
      }

      // The three extra lines are for the price, gold and silver rows drawn between the frame and
      // the description.
      int scrollHeight = textHeight + (3 * lineHeight + 5);
      // The bottom area holds the bar (three knob heights), a 25 pixel input row and 10 pixels of
      // spacing.
      listHeight = barHeight + 25 + 10;
      int inputY = TipPanel.contentY + 5 + panelHeight - listHeight;
      int labelWidth = UiDraw.stringWidth(LocaleStrings.localize(863, "di_购买数", (String[][])null));
      MenuManager.removeMenu(menuName, true);
      CommandQueue.addPositionedCommand(itemNames[0], 11, -1, -1, "", panelWidth / 2);
      CommandQueue.addPositionedCommand(itemNames[1], 8, 2557, 2557, LocaleStrings.localize(2232, "di_购买", (String[][])null), buttonWidth);
      CommandQueue.addPositionedCommand(itemNames[2], 8, 2560, 2560, "", buttonWidth);
      CommandQueue.addPositionedCommand(itemNames[3], 8, 2547, 2547, "", buttonWidth);
      if (MenuManager.addGroup(menuName) == 0) {
         int buttonY = TipPanel.panelY + TipPanel.panelHeight - buttonHeight - 5;
         MenuManager.addItemAt(menuName, itemNames[0], (screenWidth - (panelWidth / 2 + labelWidth)) / 2 + labelWidth, inputY + 5 + (25 - TipPanel.getFrameHeight(11)) / 2);
         MenuManager.addItemAt(menuName, itemNames[2], TipPanel.panelX + 5, buttonY);
         MenuManager.addItemAt(menuName, itemNames[1], (screenWidth - buttonWidth) / 2, buttonY);
         MenuManager.addItemAt(menuName, itemNames[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, buttonY);
      }

      MenuManager.setSelected(menuName, 1);
      // The bar starts 30 pixels below the input row and spans three quarters of the panel width,
      // centred on the screen.
      adjustBarRect = new short[]{(short)((screenWidth - barWidth) / 2), (short)(inputY + 30), (short)barWidth, (short)barHeight};
      ImageCache.removeEntry(menuName);
      ImageCache.addEntry(menuName, new short[]{(short)(TipPanel.panelX + 10), (short)(TipPanel.contentY + 10), (short)panelWidth, (short)(panelHeight - listHeight - 10)});
      ImageCache.setSize(menuName, panelWidth - 10, scrollHeight);
      flagT = false;
   }

   /**
    * The maximum count is the larger of what gold or silver can pay for, then limited by positive
    * stock and by a fixed cap of 100. For example, 500 gold at price 120 gives 4 and 900 silver at
    * 50 gives 18, so maxCount is 18. A stock of 10 would then lower it to 10.
    */
   private static void computeMaxBuy() {
      long goldMax = 0L;
      // A zero gold price would divide by zero, so that currency then contributes nothing.
      if (goldPrice[0] != 0) {
         goldMax = AccountStore.getLastUpdateTime() / goldPrice[0];
      }

      long silverMax = 0L;
      if (goodsLimits[0] > 0) {
         silverMax = AccountStore.getLastSyncTime() / goodsLimits[0];
      }

      maxCount = (int)(goldMax > silverMax ? goldMax : silverMax);
      if (goodsCounts[0] > 0 && goodsCounts[0] < maxCount) {
         maxCount = goodsCounts[0];
      }

      adjustMode = 1;
      // When nothing is affordable the count starts at 0; otherwise it starts at 1.
      if (maxCount < 1) {
         buyCount = 0;
      } else {
         if (maxCount >= 100) {
            maxCount = 100;
         }

         buyCount = 1;
      }
   }

   /**
    * Builds the gold/silver/return chooser and resets the confirm state, so each opening starts
    * from the type choice.
    */
   private static void setupTypeMenu() {
      String menuName = "buytype";
      String[] itemNames = new String[]{"buytype_gold", "buytype_silver", "buytype_Return"};
      short[] frames = new short[]{2874, 2853, 2547};
      MenuManager.removeMenu(menuName, true);

      for(int i = 0; i < itemNames.length; ++i) {
         CommandQueue.addPositionedCommand(itemNames[i], 7, frames[i], frames[i], "", buttonWidth2);
      }

      int menuHeight = 3 * TipPanel.getFrameHeight(7) + 10;
      if (MenuManager.addMenu(menuName, (screenWidth - buttonWidth2) / 2, (screenHeight - menuHeight) / 2, buttonWidth2, menuHeight) == 0) {
         for(int i = 0; i < itemNames.length; ++i) {
            // the silver option only exists when a silver price is set
            if (goodsLimits[0] > 0 || i != 1) {
               MenuManager.addItem(menuName, itemNames[i]);
            }
         }
      }

      confirmPending = false;
      flagV = 0;
   }

   /**
    * Draws the words left to right with 3 pixels between them, wrapping to `left` when a word
    * would pass left+maxWidth. Null or empty words are skipped. It returns the y just below the
    * last line.
    */
   private static int drawWrappedLines(int left, int top, int startX, int maxWidth, String[] words) {
      int x = startX;
      int y = top;

      for(int i = 0; i < words.length; ++i) {
         if (words[i] != null && !words[i].equals("")) {
            if (x + UiDraw.stringWidth(words[i]) > left + maxWidth) {
               x = left;
               y += UiDraw.getFontHeight();
            }

            UiDraw.drawText(words[i], x, y, 0);
            x += UiDraw.stringWidth(words[i]) + 3;
         }
      }

      return y + UiDraw.getFontHeight();
   }

   public static void resetOwnTech() {
      loadTechList();
      ownTechState = 0;
   }

   /**
    * Returns 0 when the list is closed and -1 otherwise. While a tip is shown, the tip takes all
    * input until it is answered.
    */
   public static int updateOwnTech() {
      if (TipPanel.tipVisible) {
         if (TipPanel.checkTipResult() >= 0) {
            TipPanel.tipVisible = false;
         }
      } else {
         if (ownTechState == 0) {
            int action = TipPanel.getActionState();
            if (action == 0) {
               if (WindowRegistry.fillRect(1, ownTechRect[0], ownTechRect[1], ownTechRect[2], ownTechRect[3])) {
                  detailOpen = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else if (WindowRegistry.isKeyPressed(262144)) {
                  detailOpen = 1;
                  TipPanel.markActionTime();
                  WindowRegistry.clearInput();
               } else {
                  if (detailOpen != 0) {
                     if (WindowRegistry.isKeyPressed(2)) {
                        detailOpen = 1;
                        WindowRegistry.clearInput();
                     } else if (WindowRegistry.isKeyPressed(1)) {
                        detailOpen = 0;
                        WindowRegistry.clearInput();
                     } else if (WindowRegistry.isKeyPressed(65536)) {
                        action = 2;
                        WindowRegistry.clearInput();
                     }
                  }

                  // A list result of 10000 or more means an entry was activated. A result of -100
                  // or less moves focus back into the list. A result equal to the item count means
                  // focus moved past the last entry.
                  int listResult = ListManager.handleInput("owntech", detailOpen == 0 ? 3 : 2);
                  if (listResult >= 10000) {
                     action = 2;
                  } else if (listResult <= -100) {
                     detailOpen = 0;
                  } else if (listResult == ListManager.getItemCount("owntech")) {
                     detailOpen = 1;
                  }
               }
            }

            if (action == 2) {
               // Opening an entry is possible only while the list has focus (detailOpen 0).
               // Activating with the bottom control focused (1) closes the screen instead.
               if (detailOpen == 0) {
                  ownTechState = 1;
                  int selected = ListManager.getSelected("owntech");
                  // The selected entry index maps into longArrayB. The related id and group found
                  // for that entry become the current player, city and selection before the build
                  // panel opens.
                  long relatedId = GameStateLoader.findRelatedId(longArrayB[selected], 0);
                  int group = GameStateLoader.indexOfGroup(longArrayB[selected]);
                  playerId = relatedId;
                  cityId = GameStateLoader.indexOfId(relatedId);
                  selectedIndex2 = group;
                  CommandQueue.clearAll();
                  MenuManager.clearAll();
                  setBuildSelection(relatedId, group);
               } else if (detailOpen == 1) {
                  return 0;
               }
            }

            return -1;
         }

         // When the build panel finishes, the list is reloaded so it reflects any changes made
         // there.
         if (ownTechState == 1 && updateBuildPanel() == 0) {
            ownTechState = 0;
            loadTechList();
         }
      }

      return -1;
   }

}
