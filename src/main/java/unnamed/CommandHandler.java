/*
 * Runs a friend-invitation screen as a small state machine: server callbacks fill the friend, task
 * and news data, and update() and draw() are called each frame to handle input and paint whichever
 * panel is active. onFriendData is the entry point; it stores the lists, builds the main layout
 * and switches to state 1. From there update() moves to the news panel (state 2), the
 * invitation-steps panel (state 3) or a task detail panel (state 4), and each of these returns to
 * state 1 through layoutMainPanel. Claim requests go out through PacketBatch, and the matching on*
 * callbacks parse replies with DataReader in a fixed field order and refresh player data, lists
 * and dialogs.
 */
package unnamed;

/**
 * All state is static, so there is only one screen instance; every layout method rebuilds its
 * menus and lists from scratch by removing the old group or list under the same key first.
 */
public final class CommandHandler {
   /**
    * Active panel: 0 before any friend data arrives (update() then returns -1), 1 main panel, 2
    * news, 3 invitation steps, 4 task detail.
    */
   private static byte state = 0;
   /**
    * Menu and list keys are shared between the layout, update and draw code; a mismatch between
    * them makes lookups hit a different or empty group.
    */
   private static String friendCmd = "comfriend";
   private static String inviteItemCmd = "iteminvitefriend";
   private static String taskCmd = "comfriendtask";
   private static String itemTaskCmd = "itemfriendtask";
   /**
    * Focus owner on the main panel: 0 friend button menu, 1 friend list, 2 task list, 3 task
    * button menu. The focused component is polled with mode 3 and the others with mode 2.
    */
   private static int taskTab = 0;
   /**
    * pad and gap are set only in layoutMainPanel (20 and 10) and feed every rectangle derived from
    * contentRect.
    */
   private static int pad;
   private static int gap;
   /**
    * Every rectangle array below is {x, y, width, height}, as shown by how draw() passes its four
    * entries to drawWindow and setClip.
    */
   private static short[] outerRect;
   private static short[] contentRect;
   private static short[] leftRect;
   private static short[] rightRect;
   /**
    * Height of the gift-message box in the left column; layoutMainPanel and draw() both add it
    * when stacking rows, so changing it moves the buttons and the box together.
    */
   private static int bodyHeight = 60;
   private static short[] friendListRect;
   private static short[] taskListRect;
   /**
    * Main panel size; layoutMainPanel uses a width 20 smaller than this and centres the result
    * inside the full 660 x 480 area.
    */
   private static int panelWidth = 660;
   private static int panelHeight = 480;
   /**
    * Horizontal offset of the news ticker, advanced by 2 per draw() call and reset by
    * layoutMainPanel.
    */
   private static int textScroll = 0;
   private static String newsItemKey = "itemlistnews";
   private static String newsListKey = "comlistnews";
   /**
    * Focus on the news panel: 0 is the news list and 1 is the return button menu.
    */
   private static int newsTab = 0;
   /**
    * Shared by the news panel and the invitation-steps panel, which are both centred at this size.
    */
   private static int newsPanelW = 480;
   private static int newsPanelH = 300;
   private static short[] newsListRect;
   private static short[] newsOuterRect;
   private static String processListKey = "comlistprocess";
   private static String infoPanelKey = "infoPanelProcess";
   private static short[] processOuterRect;
   private static short[] processInnerRect;
   /**
    * Total measured height of all step text, used as the scrollable content height of the steps
    * panel.
    */
   private static int processTextH;
   /**
    * Set to 1 once layoutProcessPanel has finished; the steps panel ignores activation until then.
    */
   private static int processReady = 0;
   private static String[] processLabels;
   private static String[] processTexts;
   private static String taskDetailKey = "comlisttaskdetail";
   /**
    * Set to 1 when the detail menu is built; state 4 acts on a selection only after that.
    */
   private static int taskDetailReady = 0;
   /**
    * Index into the task arrays for the task shown in state 4, captured when its detail button is
    * pressed.
    */
   private static int taskIndex;
   /**
    * -1 until the first mode-1 update result, then 0; later mode-1 results set 1, mode 2 sets 2
    * and any other mode sets 3.
    */
   private static int updateMode = -1;
   private static int pendingSlot = -1;
   private static int pendingCount = 0;
   private static int retryLimit = 8;
   /**
    * Set to 6 by requestRefresh and to -1 by onClaimCheck when the level check ends the flow.
    */
   private static int phase = 0;
   private static int pendingReward = -1;
   private static boolean rewardClaimed = false;
   private static int updateResult = -1;
   private static short[][] priceTable = new short[][]{{5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}};
   private static String giftTextA = "您是黄钻贵族，我们为你准备了以下价值24Q币的大礼包：";
   private static String giftTextB = "成为黄钻贵族，将可获得以下价值24Q币的大礼包：";
   private static String giftTextC = "此外，您还享受全场道具8折优惠，双倍升级礼包等尊贵特权！";
   private static short[][] rewardTable;
   private static short[][] vipTableA = new short[][]{{5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}};
   private static short[][] vipTableB = new short[][]{{5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}};
   private static short[][] vipTableC = new short[][]{{5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}};
   private static String privilegeKey = "privilegeVip";
   private static int claimResult = -1;
   private static short[][] vipTableD = new short[][]{{5, 1}, {5, 3}, {5, 5}, {5, 7}, {5, 9}, {5, 11}};
   private static boolean giftGranted = false;
   private static String giftMessage = "";
   /**
    * Parallel arrays: index i of friendIds and friendNames describe one friend, and index i of the
    * four task arrays describe one task. They are replaced as whole arrays on each reply.
    */
   private static long[] friendIds;
   private static String[] friendNames;
   private static long[] taskIds;
   private static String[] taskNames;
   private static String[] taskTargets;
   private static String[] taskAwards;
   private static String[] newsItems;
   /**
    * Becomes 1 after onGiftResult, after which onClaimCheck stops showing dialogs and stops
    * requesting refreshes.
    */
   private static int claimFlag = 0;
   private static String chargeOrderNo = "";

   /**
    * Handles one frame of input for the active panel. It returns -1 when the main panel's close
    * button is used or when no panel is active, and 0 otherwise. While a tip is showing, only the
    * tip's result is checked.
    */
   public static int update() {
      if(!TipPanel.isTipShowing()) {
         // Each branch first polls components inside the labelled block. A poll result ending in
         // "1" moves focus and leaves the block for this frame. A result ending in "2", or an
         // action state of 2 from TipPanel, sets code to 2 and is resolved into an action after
         // the block.
         if(state == 1) {
            byte action = -1;
            // An action state other than 0 skips all polling and is treated as a possible
            // activation directly.
            int code = TipPanel.getActionState();
            poll: {
               if(code == 0) {
                  // The icon returned by GameScreen.pollIconClick closes the panel the same way as
                  // the return button, after clearing pending input.
                  if(GameScreen.pollIconClick() == 1) {
                     WindowRegistry.clearInput();
                     action = 0;
                     break poll;
                  }

                  // The friend menu is polled first; if it takes focus, none of the list or task
                  // polls run this frame.
                  String clicked = MenuManager.pollSelection(friendCmd, taskTab == 0?3:2);
                  if(clicked.endsWith("2")) {
                     code = 2;
                  } else if(clicked.endsWith("1")) {
                     taskTab = 0;
                     break poll;
                  }

                  clicked = MenuManager.pollSelection(taskCmd, taskTab == 3?3:2);
                  if(clicked.endsWith("2")) {
                     code = 2;
                  } else if(clicked.endsWith("1")) {
                     taskTab = 3;
                     break poll;
                  }

                  // For the list polls, a result equal to the item count hands focus back to the
                  // friend menu, and results of -100 or less or of 10000 or more give focus to
                  // that list. The task list reacts only to -100 or less.
                  int listResult = ListManager.handleInput(inviteItemCmd, taskTab == 1?3:2);
                  if(ListManager.getItemCount(inviteItemCmd) != 0) {
                     if(listResult == ListManager.getItemCount(inviteItemCmd)) {
                        int last = ListManager.getItemCount(inviteItemCmd) - 1;
                        if(last == ListManager.getItemCount(inviteItemCmd) - 1) {
                           taskTab = 0;
                        }
                     } else if(listResult <= -100) {
                        taskTab = 1;
                     } else if(listResult >= 10000) {
                        taskTab = 1;
                     }
                  }

                  listResult = ListManager.handleInput(itemTaskCmd, taskTab == 2?3:2);
                  if(ListManager.getItemCount(itemTaskCmd) != 0) {
                     if(listResult == ListManager.getItemCount(itemTaskCmd)) {
                        int last = ListManager.getItemCount(itemTaskCmd) - 1;
                        if(last == ListManager.getItemCount(itemTaskCmd) - 1) {
                           taskTab = 0;
                        }
                     } else if(listResult <= -100) {
                        taskTab = 2;
                     }
                  }

                  // keep the task buttons aligned with the scrolled task list
                  short scrollY = ListManager.getList(itemTaskCmd)[4];
                  // Re-places both buttons of every task row on each frame so they follow the
                  // list's scroll offset. Row height is list[5] divided by the item count, minus
                  // 3; for example, 300 across 3 tasks gives 97. The detail button sits 10 below
                  // the row top, and the award button sits 10 plus a margin above the row bottom,
                  // both shifted up by scrollY.
                  if((listResult = ListManager.getItemCount(itemTaskCmd)) > 0) {
                     int itemHeight = ListManager.getList(itemTaskCmd)[5]/ListManager.getItemCount(itemTaskCmd) - 3;
                     String[][] commands = new String[ListManager.getItemCount(itemTaskCmd)][2];
                     int index = 0;

                     while(index < ListManager.getItemCount(itemTaskCmd)) {
                        commands[index][0] = new StringBuffer().append("checkDetail").append(index).toString();
                        commands[index][1] = new StringBuffer().append("receiveAward").append(index).toString();
                        // The x position is the right column's right edge minus 20 minus the
                        // button width (GameScreen.panelHeight), which matches the placement in
                        // layoutTaskList.
                        MenuManager.setItemPosition(taskCmd, commands[index][0], rightRect[0] + rightRect[2] - 15 - 5 - GameScreen.panelHeight, taskListRect[1] + ListManager.getItemOffset(itemTaskCmd, index) + 10 - scrollY);
                        MenuManager.setItemPosition(taskCmd, commands[index][1], rightRect[0] + rightRect[2] - 15 - 5 - GameScreen.panelHeight, taskListRect[1] + ListManager.getItemOffset(itemTaskCmd, index) + itemHeight - 10 - GameScreen.margin - scrollY);
                        ++index;
                     }
                  }
               }

               // Only the two menus resolve an activation; activations while a list has focus
               // produce no action.
               if(code == 2) {
                  if(taskTab == 0) {
                     byte selected = MenuManager.getSelected(friendCmd);
                     // This test runs before the fixed indices, so whichever index equals
                     // firstFreeSlot(friendCmd) - 1 closes the panel. The fixed indices follow the
                     // button order built in layoutMainPanel: 0 invite, 1 steps, 2 news.
                     if(selected == MenuManager.firstFreeSlot(friendCmd) - 1) {
                        action = 0;
                     } else if(selected == 2) {
                        action = 2;
                     } else if(selected == 1) {
                        action = 1;
                     } else if(selected == 0) {
                        action = 4;
                     }
                  } else if(taskTab == 3) {
                     action = 3;
                  }
               }
            }

            switch(action) {
            // Returns immediately, so the trailing return 0 is skipped and the caller sees -1.
            case 0:
               return -1;
            case 1:
               state = 3;
               layoutProcessPanel();
               break;
            case 2:
               // Clearing newsItems makes drawNews show its waiting message until onNewsList
               // delivers the list and rebuilds the panel.
               newsItems = null;
               layoutNewsPanel();
               // Sends the news request. The reply arrives later through onNewsList, while the
               // panel is already in state 2.
               PacketBatch.addPayload((short)24580, new byte[]{0});
               newsTab = 0;
               state = 2;
               break;
            case 3:
               // The task menu holds two items per task, the detail button at even indices and the
               // award button at odd ones. For example, selection 5 gives task 2 and is odd, so it
               // claims task 2's reward. The bounds check guards against a selection left over
               // from a longer task list.
               byte selected = MenuManager.getSelected(taskCmd);
               int taskNo = selected / 2;
               if(selected % 2 == 0) {
                  if(taskIds != null && taskNo < taskIds.length) {
                     int chosen = taskNo;
                     taskIndex = taskNo;
                     // Builds the detail menu with the award button first (index 0) and the return
                     // button second (index 1). State 4 depends on that order when it reads
                     // getSelected.
                     MenuManager.removeMenu(taskDetailKey, true);
                     MenuManager.addGroup(taskDetailKey);
                     CommandQueue.addPositionedCommand("friendtaskaword", 8, 2639, 2639, "\u9886\u53d6\u5956\u52b1", GameScreen.buttonWidth);
                     MenuManager.addItemAt(taskDetailKey, "friendtaskaword", contentRect[0] + 5, contentRect[1] + contentRect[3] - GameScreen.margin - 5);
                     CommandQueue.addPositionedCommand("friendtaskreturn", 8, 2547, 2547, "返回", GameScreen.buttonWidth);
                     MenuManager.addItemAt(taskDetailKey, "friendtaskreturn", contentRect[0] + contentRect[2] - 5 - GameScreen.buttonWidth, contentRect[1] + contentRect[3] - GameScreen.margin - 5);
                     taskDetailReady = 1;
                     state = 4;
                  }
               } else if(taskIds != null && taskNo < taskIds.length) {
                  // Sends the claim for this task's id. The result comes back through
                  // onTaskReward, which also replaces the task list.
                  setPendingSlot(taskIds[taskNo]);
                  TipPanel.showInfoDialog("领取奖励中...");
               }
               break;
            case 4:
               // Opens the separate invite page; the state stays 1.
               FriendInvitePage.show();
            }

            return 0;
         } else if(state == 2) {
            byte action = -1;
            int code = TipPanel.getActionState();
            poll: {
               if(code == 0) {
                  // The news panel has a single menu (the return button), which takes focus when
                  // its poll ends in "1".
                  String clicked = MenuManager.pollSelection(newsListKey, newsTab == 1?3:2);
                  if(clicked.endsWith("2")) {
                     code = 2;
                  } else if(clicked.endsWith("1")) {
                     newsTab = 1;
                     break poll;
                  }

                  int listResult = ListManager.handleInput(newsItemKey, newsTab == 0?3:2);
                  if(ListManager.getItemCount(newsItemKey) != 0) {
                     if(listResult == ListManager.getItemCount(newsItemKey)) {
                        int last = ListManager.getItemCount(newsItemKey) - 1;
                        if(last == ListManager.getItemCount(newsItemKey) - 1) {
                           newsTab = 0;
                        }
                     } else if(listResult <= -100) {
                        newsTab = 0;
                     } else if(listResult >= 10000) {
                        newsTab = 1;
                     }
                  }
               }

               // Only an activation while the return menu has focus leaves the news panel;
               // activating a news item does nothing.
               if(code == 2 && newsTab == 1) {
                  action = 1;
               }
            }

            if(action == 1) {
               layoutMainPanel();
               state = 1;
            }

            return 0;
         } else if(state == 3) {
            byte action = -1;
            int code = TipPanel.getActionState();
            poll: {
               if(code == 0) {
                  // The steps menu is always polled as focused, so its return button is the only
                  // activation target. The info area is then offered drag input for scrolling.
                  String clicked = MenuManager.pollSelection(processListKey, 3);
                  if(clicked.endsWith("2")) {
                     code = 2;
                  } else if(clicked.endsWith("1")) {
                     break poll;
                  }

                  ImageCache.handleDrag(infoPanelKey, 3);
               }

               // Activation is ignored until layoutProcessPanel has marked the panel ready.
               if(code == 2 && processReady == 1) {
                  action = 1;
               }
            }

            if(action == 1) {
               layoutMainPanel();
               state = 1;
            }

            return 0;
         } else if(state != 4) {
            // States outside 1 to 4, including the initial 0, report -1 so the caller knows
            // nothing is active.
            return -1;
         } else {
            byte action = -1;
            int code = TipPanel.getActionState();
            poll: {
               if(code == 0) {
                  // The detail menu is always polled as focused; the selected index decides the
                  // action after the block.
                  String clicked = MenuManager.pollSelection(taskDetailKey, 3);
                  if(clicked.endsWith("2")) {
                     code = 2;
                  } else if(clicked.endsWith("1")) {
                     break poll;
                  }
               }

               if(code == 2 && taskDetailReady == 1) {
                  // Menu index 0 is the award button and 1 is the return button, following the
                  // order in which the update code added them to taskDetailKey.
                  action = MenuManager.getSelected(taskDetailKey);
               }
            }

            if(action == 0) {
               // taskIndex was set when the detail opened; the bounds check covers a task list
               // that shrank since then.
               if(taskIds != null && taskIndex < taskIds.length) {
                  setPendingSlot(taskIds[taskIndex]);
                  TipPanel.showInfoDialog("领取奖励中...");
               }
            } else if(action == 1) {
               layoutMainPanel();
               state = 1;
            }

            return 0;
         }
      } else {
         // While a dialog is up, it owns all input and the panel beneath is not polled.
         TipPanel.checkTipResult();
         return 0;
      }
   }

   /**
    * Paints the active panel, then the tip on top if one is showing. It reads the rectangles built
    * by the layout methods, so each state's layout must have run before its first draw.
    */
   public static void draw() {
      if(state == 1) {
         // The window's y offset works out to half a margin. contentRect height equals outer
         // height - frameHeight(9) - 10 - margin, so the subtracted term is (margin) / 2; with a
         // margin of 30, the frame is drawn 15 pixels higher than outerRect.
         TipPanel.drawWindow(1, outerRect[0], outerRect[1] - (outerRect[3] - 10 - contentRect[3] - TipPanel.getFrameHeight(9)) / 2, outerRect[2], outerRect[3] - 10);
         TipPanel.drawIconPanel(contentRect[0], contentRect[1] - TipPanel.getFrameHeight(9), 9, contentRect[2], 6752, false);
         TipPanel.drawWindow(4, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         TipPanel.drawWindow(15, leftRect[0], leftRect[1], leftRect[2], leftRect[3]);
         TipPanel.drawWindow(15, rightRect[0], rightRect[1], rightRect[2], rightRect[3]);
         TipPanel.drawIconPanel(leftRect[0] + 5, leftRect[1] + 5, 9, leftRect[2] - 10, 4738, false);
         GameScreen.drawIcon();
         // The gift-message box sits below the left column's header strip, and the message is
         // centred in it both ways.
         int boxX = leftRect[0] + 10;
         int boxY = leftRect[1] + 5 + TipPanel.getFrameHeight(9) + 5;
         int boxW = leftRect[2] - 20;
         int boxH = bodyHeight;
         TipPanel.drawWindow(5, boxX, boxY, boxW, boxH);
         UiDraw.setColor(65280);
         UiDraw.drawText(giftMessage, boxX + (boxW - UiDraw.stringWidth(giftMessage)) / 2, boxY + (boxH - UiDraw.getFontHeight()) / 2, 0);
         // This second strip starts 5 below the gift box. The same sum, plus another strip height
         // and 10, gives buttonY in layoutMainPanel.
         TipPanel.drawIconPanel(leftRect[0] + 5, leftRect[1] + 5 + TipPanel.getFrameHeight(9) + 5 + bodyHeight + 5, 9, leftRect[2] - 10, 4729, false);
         TipPanel.drawIconPanel(rightRect[0] + 5, rightRect[1] + 5, 9, rightRect[2] - 10, 6753, false);
         // The ticker lies in the bottom row between the left and right buttons. Its width is the
         // content width minus two pads, two button widths and 20.
         int tickerX = leftRect[0] + GameScreen.panelHeight + 10;
         int tickerY = contentRect[1] + contentRect[3] - gap - GameScreen.margin - 5;
         int tickerW = contentRect[2] - (2 * pad + 2 * GameScreen.panelHeight + 20);
         int tickerH = GameScreen.margin + 10;
         TipPanel.drawWindow(5, tickerX, tickerY, tickerW, tickerH);
         if(newsItems != null) {
            // scrolling news ticker; restarts from the right edge once everything has scrolled out
            UiDraw.setColor(65280);
            // The ticker is clipped to its box, and the previous clip is restored afterwards so
            // later drawing is not cut off.
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(tickerX, tickerY, tickerW, tickerH);
            // Items are laid out left to right from tickerX - textScroll with a gap of 10 each,
            // and only those that overlap the box are drawn. The offset grows by 2 per frame, so
            // the text moves left.
            int textX = tickerX - textScroll;
            textScroll += 2;
            boolean visible = false;
            for(int index = 0; index < newsItems.length; index++) {
               int width = UiDraw.stringWidth(newsItems[index]);
               if(textX <= tickerX + tickerW && textX + width >= tickerX) {
                  visible = true;
                  UiDraw.drawText(newsItems[index], textX, tickerY + (tickerH - UiDraw.getFontHeight()) / 2, 0);
                  textX += width + 10;
               } else {
                  textX += width + 10;
               }
            }
            // Once nothing overlaps, the offset becomes -tickerW + 10, so the next frame starts
            // the first item 10 pixels inside the right edge. For example, with tickerW 300, textX
            // becomes tickerX + 290.
            if(!visible) {
               textScroll = -tickerW + 10;
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
         MenuManager.drawMenu(friendCmd, taskTab == 0);
         // An empty friend list is drawn as a blank frame with empty text instead of rows.
         if(ListManager.getItemCount(inviteItemCmd) <= 0) {
            TipPanel.drawWindow(14, friendListRect[0], friendListRect[1], friendListRect[2], friendListRect[3]);
            TipPanel.drawOutlinedText("", friendListRect[0] + 5, friendListRect[1] + 5, 8321219, 0, 0);
         } else {
            short listX = friendListRect[0];
            short listY = friendListRect[1];
            short listW = friendListRect[2];
            short listH = friendListRect[3];
            // The list's scrollbar is drawn just right of the list area, at listX + listW + 3.
            ListManager.drawList(inviteItemCmd, listX + listW + 3, listY, listH);
            // Row height comes from list[5] divided by the item count, minus 3; the guard above
            // keeps the divisor non-zero.
            int itemHeight = ListManager.getList(inviteItemCmd)[5] / ListManager.getItemCount(inviteItemCmd) - 3;
            short scrollY = ListManager.getList(inviteItemCmd)[4];
            int[] clip = UiDraw.getClip();
            // A row is drawn only if some part of it lies between 0 and listH after subtracting
            // scrollY; the clip trims the partly visible rows. friendNames must have at least as
            // many entries as the list has items.
            UiDraw.setClip(listX, listY - 3, listW, listH);
            for(int index = 0; index < ListManager.getItemCount(inviteItemCmd); index++) {
               int offset;
               if((offset = ListManager.getItemOffset(inviteItemCmd, index)) + itemHeight - scrollY > 0 && offset - scrollY <= listH) {
                  TipPanel.drawWindow(5, listX, listY + offset - scrollY, listW - 5, itemHeight);
                  UiDraw.setColor(65280);
                  UiDraw.drawText(friendNames[index], listX + 5 + (listW - 5 - UiDraw.stringWidth(friendNames[index])) / 2, listY + offset - scrollY + (itemHeight - UiDraw.getFontHeight()) / 2, 0);
               }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
         if(ListManager.getItemCount(itemTaskCmd) <= 0) {
            TipPanel.drawWindow(14, taskListRect[0], taskListRect[1], taskListRect[2], taskListRect[3]);
            TipPanel.drawOutlinedText("", taskListRect[0] + 5, taskListRect[1] + 5, 8321219, 0, 0);
         } else {
            short listX = taskListRect[0];
            short listY = taskListRect[1];
            short listW = taskListRect[2];
            short listH = taskListRect[3];
            // Task rows follow the same visibility test as the friend rows. Their text is aligned
            // to the button positions that update() moved for the current scroll.
            ListManager.drawList(itemTaskCmd, listX + listW + 3, listY, listH);
            int itemHeight = ListManager.getList(itemTaskCmd)[5] / ListManager.getItemCount(itemTaskCmd) - 3;
            short scrollY = ListManager.getList(itemTaskCmd)[4];
            int[] clip = UiDraw.getClip();
            UiDraw.setClip(listX, listY - 3, listW, listH);
            for(int index = 0; index < ListManager.getItemCount(itemTaskCmd); index++) {
               int offset;
               if((offset = ListManager.getItemOffset(itemTaskCmd, index)) + itemHeight - scrollY > 0 && offset - scrollY <= listH) {
                  TipPanel.drawWindow(5, listX, listY + offset - scrollY, listW, itemHeight);
                  String detailKey = new StringBuffer().append("checkDetail").append(index).toString();
                  String awardKey = new StringBuffer().append("receiveAward").append(index).toString();
                  UiDraw.setColor(65280);
                  // The task name is vertically centred against the detail button using that
                  // button's y and its getDuration value.
                  UiDraw.drawText(new StringBuffer().append("\u4efb\u52a1:").append(taskNames[index]).toString(), listX + 5, MenuManager.getItemY(taskCmd, detailKey) + (CommandQueue.getDuration(detailKey) - UiDraw.getFontHeight()) / 2, 0);
                  // The award block is two lines plus 4 pixels, centred against the award button
                  // in the same way.
                  int awardY = MenuManager.getItemY(taskCmd, awardKey) + (CommandQueue.getDuration(awardKey) - (UiDraw.getFontHeight() << 1) - 4) / 2;
                  UiDraw.setColor(16776960);
                  String header = "[\u7d2f\u79ef\u5956\u52b1]";
                  UiDraw.drawText(header, listX + 5, awardY, 0);
                  int valueY = awardY + UiDraw.getFontHeight();
                  UiDraw.setColor(16777215);
                  // The award value is centred under the header by offsetting half the width
                  // difference; a value wider than the header gets a negative offset and starts
                  // left of it.
                  UiDraw.drawText(taskAwards[index], listX + 5 + (UiDraw.stringWidth(header) - UiDraw.stringWidth(taskAwards[index])) / 2, valueY, 0);
               }
            }
            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
         }
         // The task buttons are drawn clipped to the task list area, so buttons scrolled past the
         // list edges are hidden.
         int[] clip = UiDraw.getClip();
         UiDraw.setClip(taskListRect[0], taskListRect[1], taskListRect[2], taskListRect[3]);
         MenuManager.drawMenu(taskCmd, taskTab == 3);
         UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
      } else if(state == 2) {
         drawNews();
      } else if(state == 3) {
         drawProcess();
      } else if(state == 4) {
         // Task detail: a title line, the task name and the wrapped target text are stacked from
         // the top. The award header and value are pinned two font heights plus 10 above the
         // bottom of the text box.
         TipPanel.drawIconPanel(contentRect[0], contentRect[1] - TipPanel.getFrameHeight(9), 9, contentRect[2], 6754, false);
         TipPanel.drawWindow(14, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         TipPanel.drawWindow(14, contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
         TipPanel.drawWindow(5, contentRect[0] + 5, contentRect[1] + 5, contentRect[2] - 10, contentRect[3] - 15 - GameScreen.margin);
         MenuManager.drawMenu(taskDetailKey, true);
         int textX = contentRect[0] + 5;
         int textY = contentRect[1] + 5;
         int textW = contentRect[2] - 10;
         int textH = contentRect[3] - 15 - GameScreen.margin;
         textY += 5;
         UiDraw.drawText("\u4efb\u52a1\u4fe1\u606f", textX + 5, textY, 0, 8321219);
         // Each line advances by the font height plus 5.
         int nameY = textY + (5 + GameScreen.fontHeight);
         UiDraw.drawText(new StringBuffer().append("\u4efb\u52a1:").append(taskNames[taskIndex]).toString(), textX + 5, nameY, 0, 8388352);
         int targetY = nameY + (5 + GameScreen.fontHeight);
         UiDraw.setColor(8421504);
         // The target text wraps inside the detail box, starting at targetY.
         UiDraw.getWrappedTextBottom(new StringBuffer().append("\u76ee\u6807\uff1a").append(taskTargets[taskIndex]).toString(), textX + 5, targetY, textX, targetY, textW, textH);
         int awardY = contentRect[1] + 5 + textH - 2 * GameScreen.fontHeight - 10;
         UiDraw.drawText("[\u7d2f\u79ef\u5956\u52b1]", textX + 5, awardY, 0, 16776960);
         UiDraw.drawText(taskAwards[taskIndex], textX + 5 + (UiDraw.stringWidth("[\u7d2f\u79ef\u5956\u52b1]") - UiDraw.stringWidth(taskAwards[taskIndex])) / 2, awardY + GameScreen.fontHeight, 0, 8421504);
      }
      // The tip is drawn last so it appears above whichever panel is active.
      if(TipPanel.isTipShowing()) {
         TipPanel.drawTip();
      }
   }

   /**
    * Consumes the single status byte of the reply and ignores its value.
    */
   public static void onAck(String data) {
      DataReader.readByte2(data);
   }

   /**
    * Rebuilds the whole main panel: the outer, content and column rectangles, the four friend-menu
    * buttons, the friend list and then the task list. It resets the ticker and must run before
    * draw() in state 1.
    */
   private static void layoutMainPanel() {
      textScroll = 0;
      pad = 20;
      gap = 10;
      int height = panelHeight;
      // The panel is 640 x 480 inside the 660 x 480 area. The x offset adds (660 - 640) / 2 = 10,
      // so a screen 800 wide gives x = (800 - 660) / 2 + 10 = 80.
      int width = panelWidth - 20;
      outerRect = new short[]{(short)((GameScreen.screenWidth - panelWidth) / 2 + (panelWidth - width) / 2), (short)((GameScreen.screenHeight - panelHeight) / 2 + (panelHeight - height) / 2), (short)width, (short)height};
      contentRect = new short[]{(short)(outerRect[0] + 10), (short)(outerRect[1] + TipPanel.getFrameHeight(9)), (short)(outerRect[2] - 20), (short)(outerRect[3] - TipPanel.getFrameHeight(9) - 10 - GameScreen.margin)};
      // Each column is (content width - 5 * pad) / 2 wide. With content width 620 that gives 260,
      // and the right column starts pad + 260 + 3 * pad after the content edge, leaving pad on the
      // right. The left column is 5 + margin shorter than the right to leave room for the steps
      // button below it.
      leftRect = new short[]{(short)(contentRect[0] + pad), (short)(contentRect[1] + gap), (short)((contentRect[2] - 5 * pad) / 2), (short)(contentRect[3] - (4 * gap + 5 + 2 * GameScreen.margin))};
      rightRect = new short[]{(short)(contentRect[0] + pad + leftRect[2] + 3 * pad), (short)(contentRect[1] + gap), (short)((contentRect[2] - 5 * pad) / 2), (short)(contentRect[3] - (4 * gap + GameScreen.margin))};
      // The button order here fixes the menu indices that update() tests: 0 invite, 1 steps, 2
      // news, 3 return.
      String[] ids = {"inviteFriend", "checkInviteProcess", "newActivity", "inviteReturn"};
      String[] labels = {"\u9080\u8bf7\u5bc6\u53cb", "\u67e5\u770b\u5bc6\u53cb\u9080\u8bf7\u6b65\u9aa4", "\u6700\u65b0\u52a8\u6001", "\u8fd4\u56de"};
      short[] icons = {4756, 6747, 6744, 2547};
      short[] pressedIcons = {-1, -1, -1, 2547};
      // The old group is removed first so repeated layouts do not stack duplicate buttons under
      // the same key.
      MenuManager.removeMenu(friendCmd, true);
      MenuManager.addGroup(friendCmd);
      short left = leftRect[0];
      // This is the first free y below the header strip, gift box and second strip, and it matches
      // the offsets used in draw().
      int buttonY = leftRect[1] + 5 + TipPanel.getFrameHeight(9) + 5 + bodyHeight + 5 + TipPanel.getFrameHeight(9) + 10;
      for(int index = 0; index < ids.length; index++) {
         // Button 0 is centred under the gift box, and button 1 is double width and centred just
         // below the left column. Button 2 sits at the left column's x and button 3 at the
         // content's right edge minus pad, both on the bottom row.
         if(index == 0) {
            CommandQueue.addPositionedCommand(ids[index], 8, icons[index], pressedIcons[index], labels[index], GameScreen.panelHeight);
            MenuManager.addItemAt(friendCmd, ids[index], left + (leftRect[2] - GameScreen.panelHeight) / 2, buttonY);
         } else if(index == 1) {
            CommandQueue.addPositionedCommand(ids[index], 8, icons[index], pressedIcons[index], labels[index], 2 * GameScreen.panelHeight);
            MenuManager.addItemAt(friendCmd, ids[index], left + (leftRect[2] - 2 * GameScreen.panelHeight) / 2, leftRect[1] + leftRect[3] + 5);
         } else {
            CommandQueue.addPositionedCommand(ids[index], 8, icons[index], pressedIcons[index], labels[index], GameScreen.panelHeight);
            MenuManager.addItemAt(friendCmd, ids[index], index == 2 ? (int)leftRect[0] : contentRect[0] + contentRect[2] - GameScreen.panelHeight - pad, contentRect[1] + contentRect[3] - gap - GameScreen.margin);
         }
      }
      ListManager.removeList(inviteItemCmd);
      int count = 0;
      if(friendIds != null) {
         count = friendIds.length;
      }
      // The friend list fills the rest of the left column from just below the invite button down
      // to 10 above the column's bottom.
      friendListRect = new short[]{(short)(leftRect[0] + 5), (short)(buttonY + GameScreen.margin + 5), (short)(leftRect[2] - 20), (short)(leftRect[1] + leftRect[3] - (buttonY + GameScreen.margin + 5) - 10)};
      // setItemSize is called once per friend with height 50, but only when addList returns 0.
      if(ListManager.addList(inviteItemCmd, friendListRect) == 0) {
         for(int index = 0; index < count; index++) {
            ListManager.setItemSize(inviteItemCmd, 50);
         }
      }
      // The task list depends on rightRect and outerRect, which are set above, so it has to be
      // built after them.
      layoutTaskList();
   }

   /**
    * Rebuilds the task list and its two buttons per task. It needs rightRect and outerRect from
    * layoutMainPanel, which is why onTaskList checks rightRect before calling it.
    */
   private static void layoutTaskList() {
      ListManager.removeList(itemTaskCmd);
      // Each task row is five font heights tall, which gives room for the name line and the
      // two-line award block.
      int itemHeight = 5 * GameScreen.fontHeight;
      int count = 0;
      if(taskIds != null) {
         count = taskIds.length;
      }
      // The list starts below the right column's header strip plus 10 and ends 10 above the
      // column's bottom.
      taskListRect = new short[]{(short)(rightRect[0] + 5), (short)(rightRect[1] + TipPanel.getFrameHeight(9) + 5 + 5), (short)(rightRect[2] - 20), (short)(rightRect[3] - (TipPanel.getFrameHeight(9) + 5 + 5) - 10)};
      if(ListManager.addList(itemTaskCmd, taskListRect) == 0) {
         for(int index = 0; index < count; index++) {
            ListManager.setItemSize(itemTaskCmd, itemHeight);
         }
      }
      String[][] commands = null;
      String[] labels = null;
      short[] icons = null;
      short[] pressedIcons = null;
      // With no tasks, the arrays stay null; the loop below does not run, so they are never read.
      if(count > 0) {
         commands = new String[count][2];
         labels = new String[]{"\u67e5\u770b\u8be6\u60c5", "\u9886\u53d6\u5956\u52b1"};
         icons = new short[]{6748, 2639};
         pressedIcons = new short[]{6748, 2639};
      }
      // Menu items are added in the order detail then award for each task. That gives the even and
      // odd indices that update() splits with selected / 2 and selected % 2.
      MenuManager.removeMenu(taskCmd, true);
      MenuManager.addGroup(taskCmd);
      for(int index = 0; index < count; index++) {
         commands[index][0] = new StringBuffer().append("checkDetail").append(index).toString();
         commands[index][1] = new StringBuffer().append("receiveAward").append(index).toString();
         CommandQueue.addPositionedCommand(commands[index][0], 8, icons[0], pressedIcons[0], labels[0], GameScreen.panelHeight);
         // These are the unscrolled positions; update() re-applies them with the scroll offset
         // every frame.
         MenuManager.addItemAt(taskCmd, commands[index][0], rightRect[0] + rightRect[2] - 15 - 5 - GameScreen.panelHeight, taskListRect[1] + ListManager.getItemOffset(itemTaskCmd, index) + 10);
         CommandQueue.addPositionedCommand(commands[index][1], 8, icons[1], pressedIcons[1], labels[1], GameScreen.panelHeight);
         MenuManager.addItemAt(taskCmd, commands[index][1], rightRect[0] + rightRect[2] - 15 - 5 - GameScreen.panelHeight, taskListRect[1] + ListManager.getItemOffset(itemTaskCmd, index) + itemHeight - 10 - GameScreen.margin);
      }
      // Positions the GameScreen icon from the outer panel's size, 10 below its height.
      GameScreen.layoutIconAt(outerRect[2], outerRect[3] + 10);
   }

   /**
    * Paints the news panel: the frame, the return menu, then either a single message box or the
    * scrollable item list with a highlight on the selected item while the list has focus.
    */
   private static void drawNews() {
      TipPanel.drawWindow(4, newsOuterRect[0], newsOuterRect[1], newsOuterRect[2], newsOuterRect[3]);
      MenuManager.drawMenu(newsListKey, newsTab == 1);
      // With no items, the text depends on newsItems: one message while it is null (request still
      // pending) and another once an empty list has arrived.
      if(ListManager.getItemCount(newsItemKey) <= 0) {
         TipPanel.drawWindow(5, newsListRect[0], newsListRect[1], newsListRect[2], newsListRect[3]);
         TipPanel.drawOutlinedText(newsItems == null ? "\u6570\u636e\u8bf7\u6c42\u4e2d..." : "\u5f53\u524d\u65e0\u6700\u65b0\u52a8\u6001", newsListRect[0] + 5, newsListRect[1] + 5, 8321219, 0, 0);
         return;
      }
      short listX = newsListRect[0];
      short listY = newsListRect[1];
      short listW = newsListRect[2];
      short listH = newsListRect[3];
      ListManager.drawList(newsItemKey, listX + listW + 3, listY, listH);
      // Row height and visibility use the same list[5] and list[4] rule as the main panel lists.
      int itemHeight = ListManager.getList(newsItemKey)[5] / ListManager.getItemCount(newsItemKey) - 3;
      short scrollY = ListManager.getList(newsItemKey)[4];
      int[] clip = UiDraw.getClip();
      UiDraw.setClip(listX, listY - 3, listW, listH);
      for(int index = 0; index < ListManager.getItemCount(newsItemKey); index++) {
         int offset;
         if((offset = ListManager.getItemOffset(newsItemKey, index)) + itemHeight - scrollY > 0 && offset - scrollY <= listH) {
            int itemY = listY + offset - scrollY;
            TipPanel.drawWindow(5, listX, itemY, listW - 5, itemHeight);
            UiDraw.setColor(65280);
            // A second, narrower clip keeps long news text from running under the scrollbar; the
            // outer clip is restored right after.
            int[] innerClip = UiDraw.getClip();
            UiDraw.setClip(listX, listY, listW - 10, listH - 3);
            UiDraw.drawText(newsItems[index], listX + 5, itemY + (itemHeight - UiDraw.getFontHeight()) / 2, 0);
            UiDraw.setClip(innerClip[0], innerClip[1], innerClip[2], innerClip[3]);
            // The highlight frame extends 3 pixels past the row on each side.
            if(ListManager.getSelected(newsItemKey) == index && newsTab == 0) {
               TipPanel.drawWindow(3, listX - 3, listY + offset - scrollY - 3, listW - 5 + 6, itemHeight + 6);
            }
         }
      }
      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Builds the centred news panel, its return button and a news list with one 50-high setItemSize
    * call per item in newsItems. It runs both when entering state 2 (with newsItems null) and
    * again when onNewsList arrives.
    */
   private static void layoutNewsPanel() {
      newsOuterRect = new short[]{(short)((GameScreen.screenWidth - newsPanelW) / 2), (short)((GameScreen.screenHeight - newsPanelH) / 2), (short)newsPanelW, (short)newsPanelH};
      MenuManager.removeMenu(newsListKey, true);
      MenuManager.addGroup(newsListKey);
      CommandQueue.addPositionedCommand("NewsReturn", 8, 2547, 2547, "\u8fd4\u56de", GameScreen.buttonWidth);
      // The return button is anchored 5 pixels inside the panel's bottom-right corner, like the
      // steps and detail panels' buttons.
      MenuManager.addItemAt(newsListKey, "NewsReturn", newsOuterRect[0] + newsOuterRect[2] - 5 - GameScreen.buttonWidth, newsOuterRect[1] + newsOuterRect[3] - GameScreen.margin - 5);
      ListManager.removeList(newsItemKey);
      int count = 0;
      if(newsItems != null) {
         count = newsItems.length;
      }
      // The list area is inset 5 on the left and top and leaves 15 on the right for the scrollbar
      // and a margin-plus-10 strip at the bottom for the button.
      newsListRect = new short[]{(short)(newsOuterRect[0] + 5), (short)(newsOuterRect[1] + 5), (short)(newsOuterRect[2] - 5 - 15), (short)(newsOuterRect[3] - GameScreen.margin - 15)};
      ListManager.addList(newsItemKey, newsListRect);
      for(int index = 0; index < count; index++) {
         ListManager.setItemSize(newsItemKey, 50);
      }
   }

   private static void layoutProcessPanel() {
      // The labels and texts are paired by index; drawProcess reads exactly three pairs, so both
      // arrays need three entries.
      String[] labels = {"1\u3001\u9080\u8bf7\u597d\u53cb\n", "2\u3001\u6210\u4e3a\u5bc6\u53cb\n", "3\u3001\u9886\u53d6\u5956\u52b1\n"};
      String[] texts = {"\u9080\u8bf7\u597d\u53cb\u52a0\u5165\u60a8\u6240\u5728\u7684\u670d\u52a1\u5668\n\n",
            "\u53d7\u9080\u7684QQ\u597d\u53cb\u6210\u529f\u521b\u5efa\u89d2\u8272\uff0c\u5373\u53ef\u4e0e\u4f60\u7ed3\u4e3a\u5bc6\u53cb\u5173\u7cfb\n\n",
            "\u968f\u7740\u5bc6\u53cb\u7b49\u7ea7\u63d0\u5347\u3001\u5b9e\u529b\u589e\u5f3a\uff0c\u60a8\u5c06\u83b7\u5f97\u4e30\u539a\u5956\u52b1\n"};
      processLabels = labels;
      processTexts = texts;
      // Uses the news panel's size and centring, so the two panels share one footprint.
      processOuterRect = new short[]{(short)((GameScreen.screenWidth - newsPanelW) / 2), (short)((GameScreen.screenHeight - newsPanelH) / 2), (short)newsPanelW, (short)newsPanelH};
      MenuManager.removeMenu(processListKey, true);
      MenuManager.addGroup(processListKey);
      CommandQueue.addPositionedCommand("processReturn", 8, 2547, 2547, "\u8fd4\u56de", GameScreen.buttonWidth);
      MenuManager.addItemAt(processListKey, "processReturn", processOuterRect[0] + processOuterRect[2] - 5 - GameScreen.buttonWidth, processOuterRect[1] + processOuterRect[3] - GameScreen.margin - 5);
      processInnerRect = new short[]{(short)(processOuterRect[0] + 5), (short)(processOuterRect[1] + 5), (short)(processOuterRect[2] - 5 - 15), (short)(processOuterRect[3] - GameScreen.margin - 15)};
      // The inner rectangle is registered as a scrollable ImageCache entry; drawProcess later
      // reads its scroll offset from index 5 of that entry.
      ImageCache.addEntry(infoPanelKey, processInnerRect);
      // whole text of all steps, used to size the scroll area
      String text = "";
      for(int index = 0; index < labels.length; index++) {
         text = new StringBuffer().append(text).append(labels[index]).append(texts[index]).toString();
      }
      // The combined height of all labels and texts, wrapped to the inner width, becomes the
      // entry's content height, so scrolling stops at the end of the last step.
      processTextH = TipPanel.measureText(text, processInnerRect[2]);
      ImageCache.setSize(infoPanelKey, processInnerRect[2], processTextH);
      // Set last, so the back button works only once sizing is complete.
      processReady = 1;
   }

   /**
    * Paints the steps panel. Each label and body is placed at the wrapped height of all text
    * before it, minus the scroll offset, so label and body follow one another the same way
    * layoutProcessPanel measured them.
    */
   private static void drawProcess() {
      TipPanel.drawWindow(4, processOuterRect[0], processOuterRect[1], processOuterRect[2], processOuterRect[3]);
      TipPanel.drawWindow(5, processOuterRect[0], processOuterRect[1], processOuterRect[2], processOuterRect[3]);
      TipPanel.drawIconPanel(processOuterRect[0], processOuterRect[1] - TipPanel.getFrameHeight(12), 9, processOuterRect[2], 6755, false);
      MenuManager.drawMenu(processListKey, true);
      // The scrollbar is drawn 15 pixels inside the inner area's right edge.
      ImageCache.drawEntry(infoPanelKey, processInnerRect[0] + processInnerRect[2] - 15, processInnerRect[1], processInnerRect[3]);
      short scrollY = ImageCache.getEntry(infoPanelKey)[5];
      short textX = processInnerRect[0];
      short textY = processInnerRect[1];
      String shown = "";
      int[] clip = UiDraw.getClip();
      UiDraw.setClip(textX, textY, processInnerRect[2], processInnerRect[3]);
      // shown builds up everything drawn so far. The label goes at the height of shown and the
      // body at the height of shown plus that label; for step 2, both steps 1's label and text are
      // measured first.
      for(int index = 0; index < 3; index++) {
         UiDraw.drawText(processLabels[index], textX, textY + TipPanel.measureText(shown, processInnerRect[2]) - scrollY, 0, 8321219);
         String withLabel = new StringBuffer().append(shown).append(processLabels[index]).toString();
         UiDraw.setColor(16777215);
         UiDraw.getWrappedTextBottom(processTexts[index], textX, textY + TipPanel.measureText(withLabel, processInnerRect[2]) - scrollY, textX, textY, processInnerRect[2], processInnerRect[3]);
         shown = new StringBuffer().append(withLabel).append(processTexts[index]).toString();
      }
      UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Clears the pending slot, stores the reward code and sets phase to 6. Only a reward code other
    * than -1 sends the refresh request and shows a loading dialog; -1 is used after failures.
    */
   private static void requestRefresh(int reward) {
      pendingSlot = -1;
      pendingReward = reward;
      if(reward != -1) {
         // The loading dialog is shown and then marked not visible in the same call.
         PacketBatch.addPayload((short)24588, new byte[0]);
         TipPanel.showInfoDialog("\u4fe1\u606f\u52a0\u8f7d\u4e2d...");
         TipPanel.setTipVisible(false);
      }
      phase = 6;
   }

   /**
    * Parses the full friend reply in this order: an unused long, the gift message, an int friend
    * count with id/name pairs, then a byte task count with id, name, target and award strings per
    * task. It then builds the main panel and enters state 1.
    */
   public static void onFriendData(String data) {
      DataReader.readLong2(data);
      giftMessage = DataReader.readUTF2(data);
      int friendCount;
      // Both arrays are sized from the same count, so the pairs stay aligned by index.
      friendIds = new long[friendCount = DataReader.readInt2(data)];
      friendNames = new String[friendCount];
      for(int index = 0; index < friendCount; index++) {
         friendIds[index] = DataReader.readLong2(data);
         friendNames[index] = DataReader.readUTF2(data);
      }
      // The task section reads exactly as readTasks does, but inline, because it follows the
      // friend section in the same buffer.
      byte taskCount;
      taskIds = new long[taskCount = DataReader.readByte2(data)];
      taskNames = new String[taskCount];
      taskTargets = new String[taskCount];
      taskAwards = new String[taskCount];
      for(int index = 0; index < taskCount; index++) {
         taskIds[index] = DataReader.readLong2(data);
         taskNames[index] = DataReader.readUTF2(data);
         taskTargets[index] = DataReader.readUTF2(data);
         taskAwards[index] = DataReader.readUTF2(data);
      }
      // Hides any loading tip before showing the freshly laid out main panel.
      TipPanel.setTipVisible(false);
      layoutMainPanel();
      state = 1;
   }

   /**
    * Replaces the task arrays, and rebuilds the task list only once the main panel exists
    * (rightRect set); otherwise the new data is picked up by the next layoutMainPanel.
    */
   public static void onTaskList(String data) {
      readTasks(data);
      if(rightRect != null) {
         layoutTaskList();
      }
   }

   /**
    * Reads a byte count and then that many tasks as one long id and three UTF strings. A negative
    * count makes the array allocation throw NegativeArraySizeException.
    */
   private static void readTasks(String data) {
      byte taskCount;
      taskIds = new long[taskCount = DataReader.readByte2(data)];
      taskNames = new String[taskCount];
      taskTargets = new String[taskCount];
      taskAwards = new String[taskCount];
      for(int index = 0; index < taskCount; index++) {
         taskIds[index] = DataReader.readLong2(data);
         taskNames[index] = DataReader.readUTF2(data);
         taskTargets[index] = DataReader.readUTF2(data);
         taskAwards[index] = DataReader.readUTF2(data);
      }
   }

   /**
    * Serialises the task id as a single long in a temporary DataReader output named "data", closes
    * that output, and sends the bytes as the claim payload. Both claim paths in update() call it.
    */
   private static void setPendingSlot(long taskId) {
      String key = "data";
      DataReader.createOutput("data");
      DataReader.writeLong(key, taskId);
      byte[] payload = DataReader.toByteArray(key);
      DataReader.closeOutput(key);
      PacketBatch.addPayload((short)24579, payload);
   }

   /**
    * On status 0 the reply carries updated level, gold, timer and bonus values and records before
    * the message; on other statuses those fields are absent and the message comes first. The
    * updated task list always follows the message.
    */
   public static void onTaskReward(String data) {
      byte result;
      if((result = DataReader.readByte2(data)) == 0) {
         PlayerInfo.setLevel(DataReader.readByte2(data));
         PlayerInfo.setGold(DataReader.readLong2(data));
         PlayerInfo.setTimer(DataReader.readLong2(data));
         PlayerInfo.setBonusPoints(DataReader.readLong2(data));
         RecordDatabase.loadRecords(data);
      }
      String message = DataReader.readUTF2(data);
      readTasks(data);
      // Calls layoutTaskList without checking rightRect, so this reply must arrive after the main
      // panel has been laid out.
      layoutTaskList();
      // Success adds a fixed prefix line to the server message; failures show the message alone.
      if(result == 0) {
         message = new StringBuffer().append("\u9886\u53d6\u6210\u529f!\n").append(message).toString();
      }
      TipPanel.showDialog(message, 1);
   }

   /**
    * Reads an int count and that many UTF strings, then rebuilds the news panel so the list gets a
    * row per item.
    */
   public static void onNewsList(String data) {
      int count;
      newsItems = new String[count = DataReader.readInt2(data)];
      for(int index = 0; index < count; index++) {
         newsItems[index] = DataReader.readUTF2(data);
      }
      layoutNewsPanel();
   }

   /**
    * Parses an update reply. A leading 0 means success and is followed by a mode byte; anything
    * else shows the failure dialog. Mode 1 reads a short result, mode 2 reads a status byte and a
    * reward table, and any other mode only records mode 3. Each success path ends with
    * requestRefresh(0).
    */
   public static void onUpdateResult(String data) {
      if(DataReader.readByte2(data) == 0) {
         byte mode;
         if((mode = DataReader.readByte2(data)) == 1) {
            // The first mode-1 reply moves updateMode from -1 to 0; any later one sets 1.
            if(updateMode == -1) {
               updateMode = 0;
            } else {
               updateMode = 1;
            }
            // A result of -1 counts as failure and skips the refresh with reward 0.
            if((updateResult = DataReader.readShort2(data)) == -1) {
               TipPanel.showSureDialog("\u66f4\u65b0\u5931\u8d25\uff01");
               requestRefresh(-1);
               return;
            }
            TipPanel.setTipVisible(false);
         } else if(mode == 2) {
            if(DataReader.readByte2(data) == -1) {
               TipPanel.showSureDialog("\u66f4\u65b0\u5931\u8d25\uff01");
               requestRefresh(-1);
               return;
            }
            TipPanel.setTipVisible(false);
            updateMode = mode;
            byte count;
            // Entries vary in length: a kind of -1 is stored as -1 with no amount read, and any
            // other kind is followed by a short amount. Entry i holds {kind, amount}.
            rewardTable = new short[count = DataReader.readByte2(data)][2];
            for(int index = 0; index < count; index++) {
               byte kind;
               if((kind = DataReader.readByte2(data)) != -1) {
                  short amount = DataReader.readShort2(data);
                  rewardTable[index][0] = (short)kind;
                  rewardTable[index][1] = (short)amount;
               } else {
                  rewardTable[index][0] = -1;
               }
            }
         } else {
            updateMode = 3;
         }
         requestRefresh(0);
         return;
      }
      // A non-zero leading status reaches this line and is handled like the other failures.
      TipPanel.showSureDialog("\u66f4\u65b0\u5931\u8d25\uff01");
      requestRefresh(-1);
   }

   /**
    * Same layout as onTaskReward's head: status, then the player fields and records on success,
    * then the message. Success also sets rewardClaimed.
    */
   public static void onRewardResult(String data) {
      byte result;
      if((result = DataReader.readByte2(data)) == 0) {
         PlayerInfo.setLevel(DataReader.readByte2(data));
         PlayerInfo.setGold(DataReader.readLong2(data));
         PlayerInfo.setTimer(DataReader.readLong2(data));
         PlayerInfo.setBonusPoints(DataReader.readLong2(data));
         RecordDatabase.loadRecords(data);
      }
      String message = DataReader.readUTF2(data);
      if(result == 0) {
         message = new StringBuffer().append("\u9886\u53d6\u6210\u529f!\n").append(message).toString();
         rewardClaimed = true;
      }
      TipPanel.showDialog(message, 1);
   }

   /**
    * Interprets a claim check. A first byte of -1 is a failure. Otherwise, a second byte of 0
    * carries a short result, with -1 meaning failure. Any other second byte means the claim is not
    * allowed: at level 60 or above the flow ends quietly, and below that the player is told the
    * required level. Dialogs and refreshes happen only while claimFlag is 0, except the level-60
    * path.
    */
   public static void onClaimCheck(String data) {
      if(DataReader.readByte2(data) == -1) {
         if(claimFlag == 0) {
            TipPanel.showSureDialog("\u66f4\u65b0\u5931\u8d25\uff01");
            requestRefresh(-1);
         }
         return;
      }
      if(DataReader.readByte2(data) == 0) {
         // A valid result hides the tip and, before the gift has been handled, requests a refresh
         // with reward code 1.
         if((claimResult = DataReader.readShort2(data)) == -1) {
            TipPanel.showSureDialog("\u66f4\u65b0\u5931\u8d25\uff01");
            requestRefresh(-1);
            return;
         }
         TipPanel.setTipVisible(false);
         if(claimFlag == 0) {
            requestRefresh(1);
            return;
         }
         return;
      }
      // phase is set after requestRefresh because requestRefresh itself sets phase to 6.
      if(PlayerInfo.getLevel() >= 60) {
         TipPanel.setTipVisible(false);
         requestRefresh(-1);
         phase = -1;
         return;
      }
      if(claimFlag == 0) {
         // round the level up to the next multiple of ten
         int remainder = PlayerInfo.getLevel() % 10;
         // The required level rounds the current level up to the next multiple of ten: level 43
         // has remainder 3 and gives 43 + 7 = 50, while level 40 stays 40.
         TipPanel.showSureDialog(new StringBuffer().append("\u60a8\u9700\u8981\u8fbe\u5230").append(PlayerInfo.getLevel() + (remainder == 0 ? 0 : 10 - remainder))
               .append("\u7ea7\u624d\u80fd\u9886\u53d6").toString());
         requestRefresh(-1);
         phase = -1;
      }
   }

   /**
    * Same head as the other reward replies: status, then player fields and records on success,
    * then the message. It then sets claimFlag so later claim checks run without dialogs, and sends
    * a follow-up request.
    */
   public static void onGiftResult(String data) {
      byte result;
      if((result = DataReader.readByte2(data)) == 0) {
         PlayerInfo.setLevel(DataReader.readByte2(data));
         PlayerInfo.setGold(DataReader.readLong2(data));
         PlayerInfo.setTimer(DataReader.readLong2(data));
         PlayerInfo.setBonusPoints(DataReader.readLong2(data));
         RecordDatabase.loadRecords(data);
      }
      String message = DataReader.readUTF2(data);
      if(result == 0) {
         message = new StringBuffer().append("\u9886\u53d6\u6210\u529f!\n").append(message).toString();
         giftGranted = true;
      }
      TipPanel.showDialog(message, 1);
      // The tip is made visible again here, unlike the other handlers, which hide it after data
      // arrives.
      TipPanel.setTipVisible(true);
      claimFlag = 1;
      PacketBatch.addPayload((short)24585, new byte[]{0});
   }

   /**
    * Reads a status byte, a message and an order string. On success, the order string is split on
    * backticks into a serial and an order number, and the serial is queued as a PassportSession
    * request with the account name and session id. Any other status shows the server message.
    */
   public static void onChargeOrder(String data) {
      byte result = DataReader.readByte2(data);
      String message = DataReader.readUTF2(data);
      String order = DataReader.readUTF2(data);
      if(result == 0) {
         // Backticks are added around the order so the split sees separators at both ends;
         // anything other than exactly two parts is treated as a purchase failure.
         String wrapped = new StringBuffer().append("`").append(order).append("`").toString();
         String separator = "`";
         String[] parts;
         if((parts = TextWrapper.splitText(wrapped, separator, true)) == null || parts.length != 2) {
            TipPanel.showSureDialog("\u8d2d\u4e70\u5931\u8d25\uff01");
            return;
         }
         String serial = parts[0];
         // chargeOrderNo keeps the second part for later use, and only the first part is sent in
         // the request.
         chargeOrderNo = parts[1];
         PassportSession.queueRequest(16, new StringBuffer().append("asset/charge/order-serial.action?session=").append(PassportSession.getAccountName())
               .append("&serial=").append(serial).append("&characterId=").append(PlayerInfo.getSessionId()).toString());
         TipPanel.showInfoDialog("\u8bf7\u6c42\u8d2d\u4e70\u4e2d...");
      } else {
         TipPanel.showSureDialog(message);
      }
   }

   public static void onChargeResult(String data) {
      // The reply is compared as raw text; exactly "-1" means failure and anything else just hides
      // the tip.
      if(data.equals("-1")) {
         TipPanel.showSureDialog("\u8d2d\u4e70\u5931\u8d25\uff01");
         return;
      }
      TipPanel.setTipVisible(false);
   }

   /**
    * Reads two ints; requestRefresh later resets pendingSlot to -1 but does not touch
    * pendingCount.
    */
   public static void onPendingInfo(String data) {
      pendingSlot = DataReader.readInt2(data);
      pendingCount = DataReader.readInt2(data);
   }
}
