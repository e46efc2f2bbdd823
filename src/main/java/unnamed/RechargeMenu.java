/*
 * Runs a recharge screen as a state machine held entirely in static fields. start() asks the
 * server for payment types, parseConfig() fills parallel row arrays from the reply and lays out a
 * scrolling list, and update() and render() are called each frame to handle input and draw the
 * current state. Picking a row either queues an order-serial request, answered through
 * onOrderNumber(), or opens a card form whose values requestCharge() sends, with
 * showOrderSuccess() reporting a reply. Channel codes choose which helper screen (ChargeDialog,
 * ChargeScreen, ChargeScreen2) takes input, confirmation and drawing. update() returns either 0 or
 * -1.
 */
package unnamed;

public final class RechargeMenu
{

  /**
   * Screen size is read once, when the class is initialised, and is not refreshed later.
   */
  private static int screenWidth = ThreadUtil.getScreenWidth();
  private static int screenHeight = ThreadUtil.getScreenHeight();
  /**
   * Only a starting value: layoutGoldPanel, layoutRechargeList and setupChargeForm each overwrite
   * panelWidth and panelHeight, and render uses whatever the last layout left.
   */
  private static int panelWidth = TipPanel.panelWidth - 10;
  private static int panelHeight;
  /**
   * Scales 5 px against a 240 px wide screen, so 480 px gives 10 and a buttonWidth of 40 + 20 =
   * 60.
   */
  private static int margin = 5 * screenWidth / 240;
  private static int buttonRowHeight = TipPanel.getFrameHeight(8);
  private static int fontHeight = UiDraw.getFontHeight();
  private static int buttonWidth = 40 + 2 * margin;
  /**
   * Read for channel code 9900: update's confirm step submits only while it is 0, and
   * onOrderNumber opens ChargeDialog only while it is 1; picking a 9900 row resets it to 0.
   */
  public static int resultCode = 0;
  /**
   * Values used: 0 list, 1 form or helper screen, 2 confirm dialog, 3 gold-count panel, 4 recharge
   * prompt, 5 and 6 idle, 10 closed notice, 12 payment-page dialog.
   */
  public static byte state;
  /**
   * Holds the last non-empty text read from the "goldnum" input window.
   */
  private static String goldNum = "";
  private static short panelX;
  private static short panelY;
  /**
   * Appended right after orderNumber when the gold panel draws its order line.
   */
  private static String orderSuffix = "";
  /**
   * Focus on the list screen: 0 means the channel list, 1 means the return-button menu; it picks
   * the poll modes in update and the row highlight in render.
   */
  private static byte rechargeStep;
  /**
   * True from the type-list request in start() until parseConfig handles the reply; while it is
   * set, render shows a loading message instead of rows.
   */
  private static boolean loading;
  /**
   * Row index last activated in the list; it indexes the parallel row arrays and picks the channel
   * code that update, render and onOrderNumber branch on.
   */
  public static int channelIndex;
  /**
   * Row index saved by setupChargeForm; the generic form draws this row and sends this row's type
   * name.
   */
  private static short selectedChannel;
  public static String amountText = "";
  public static String accountText = "";
  public static String passwordText = "";
  /**
   * Height of the scrollable icon-and-description area at the top of the card form, limited by
   * setupChargeForm.
   */
  private static int formHeight;
  /**
   * Numeric form of amountText; it is sent multiplied by 100.
   */
  public static int amountValue;
  /**
   * Focus on the card form: 0 means the scrollable description, 1 means the input and button menu.
   */
  private static byte chargeStep;
  /**
   * Null while an order-serial request is pending or has failed; state 3 does nothing until
   * onOrderNumber stores a value.
   */
  public static String orderNumber;
  private static boolean enabled = true;
  /**
   * typeIds and iconCache are parallel slot tables keyed by type code, with -1 marking a free
   * slot. They survive later parseConfig calls, so each type's icon is downloaded only once.
   */
  private static int[] typeIds;
  private static byte[][] iconCache;
  /**
   * typeNames through channelCodes are parallel arrays with one entry per list row, rebuilt
   * together by parseConfig; every index into one is used on the others.
   */
  private static String[] typeNames;
  private static int[] typeCodes;
  public static String[] channelNames;
  public static String[] channelLabels;
  public static String[] iconPaths;
  public static int[] channelCodes;
  /**
   * iconHost and iconPath come from the last line of the config reply and are passed to every icon
   * download.
   */
  private static String iconPath;
  private static String iconHost;


  public static void start()
  {
    // A channel id with this prefix skips the server request: state 10 shows a notice, and update
    // returns 0 once that tip has been dismissed, because a showing tip is handled first.
    if (AppConfig.getChannelId().startsWith("TXPS"))
    {
      state = 10;
      TipPanel.showSureDialog(LocaleStrings.localize(1761, "di_\u63d0\u793a\u5145\u503c\u6682\u672a\u5f00\u653e", null));
    }
    else
    {
      state = 0;
      // typeNames is nulled when the list closes, so reopening always fetches again; loading stays
      // true until parseConfig runs.
      if (typeNames == null)
      {
        loading = true;
        PassportSession.queueRequest(11, "asset/type/list.action?session=" + PassportSession.getAccountName() + "&target=1,2,3,5,6,7,21,91");
      }
      // The list is laid out at once, so render has bounds for its loading message even before any
      // rows exist.
      layoutRechargeList();
    }
  }


  public static int update()
  {
    int result = -1;
    if (TipPanel.isTipShowing())
    {
      if(TipPanel.checkTipResult() >= 0){
        TipPanel.setTipVisible(false);
      }
    }
    else if (state == 10)
    {
      result = 0;
    }
    else if (state == 0)
    {
      String name = "rechargelist";
      boolean selected = false;
      int actionState;
      // Keys are read only when the action state is 0; action state 2 is treated below the same as
      // an activated choice.
      if (( actionState = TipPanel.getActionState()) == 0)
      {
        // On the return button with menu item 0 selected, key code 1 moves focus back to the list.
        if (rechargeStep == 1 && MenuManager.getSelected(name) == 0 && WindowRegistry.isKeyPressed(1))
        {
          rechargeStep = 0;
          WindowRegistry.clearInput();
        }
        // Key code 262144 jumps focus to the return button and ends the frame, so the list gets no
        // input from the same press.
        if (WindowRegistry.isKeyPressed(262144))
        {
          rechargeStep = 1;
          TipPanel.markActionTime();
          WindowRegistry.clearInput();
          return -1;
        }
        // The menu is polled in mode 3 while focused and in mode 2 otherwise; a result ending in
        // "2" activates it, and one ending in "1" only moves focus to it.
        String method=	MenuManager.pollSelection(name, (rechargeStep == 1) ? 3 : 2);
        if (method.endsWith("2"))
        {
          selected = true;
          WindowRegistry.clearInput();
        }
        else if (method.endsWith("1"))
        {
          rechargeStep = 1;
          WindowRegistry.clearInput();
          return -1;
        }
        // With no rows, focus is forced onto the return button, because the list has nothing to
        // select.
        if (ListManager.getItemCount(name) <= 0 && rechargeStep == 0)
        {
          rechargeStep = 1;
        }
        else
        {
          // Return codes of handleInput: equal to the item count means the cursor ran past the
          // last row, so focus moves to the button; -100 or lower returns focus to the list; 10000
          // or higher activates the current row.
          int appaear =	ListManager.handleInput(name, (rechargeStep == 0) ? 3 : 2);
          if (appaear == ListManager.getItemCount(name) && rechargeStep == 0)
          {
            rechargeStep = 1;
            WindowRegistry.clearInput();
          }
          else if (appaear <= -100)
          {
            rechargeStep = 0;
          }
          else if (appaear >= 10000)
          {
            rechargeStep = 0;
            selected = true;
          }
        }
      }
      if (actionState == 2 || selected)
      {
        // Step 0 means a list row was activated and its channel code is dispatched; step 1 means
        // the return button was, which closes the screen.
        if (rechargeStep == 0)
        {
          int selectedIndex = ListManager.getSelected(name);
          TipPanel.setTipPending(false);
          channelIndex = selectedIndex;
          if (channelCodes[selectedIndex] == 9900)
          {
            resultCode = 0;
          }
          else if (channelCodes[selectedIndex] == 2713 || channelCodes[selectedIndex] == 2714 || channelCodes[selectedIndex] == 1101 || channelCodes[selectedIndex] == 2801 || channelCodes[selectedIndex] == 1200 || channelCodes[selectedIndex] == 2715)
          {
            requestOrder();
            ChargeScreen2.chargeType = 1;
          }
          else if (channelCodes[channelIndex] == 2901 || channelCodes[channelIndex] == 2902 || channelCodes[channelIndex] == 2903 || channelCodes[channelIndex] == 2904 || channelCodes[channelIndex] == 2905)
          {
            requestOrder();
          }
          else if (channelCodes[channelIndex] == 9813)
          {
            // The dialog's second argument is 0 on the two OS values checked here and 1 elsewhere;
            // state 12 then waits for the answer, and only those two OS values open the page.
            if (AppConfig.getOs().equals("PC"))
            {
              TipPanel.showDialog(LocaleStrings.localize(1751, "di_\u63d0\u793a\u524d\u5f80\u5145\u503c\u9875\u9762", null), 0);
            }
            else if (AppConfig.getOs().equals("flash"))
            {
              TipPanel.showDialog(LocaleStrings.localize(1751, "di_\u63d0\u793a\u524d\u5f80\u5145\u503c\u9875\u9762", null), 0);
            }
            else
            {
              TipPanel.showDialog(LocaleStrings.localize(1758, "di_\u63d0\u793a\u7535\u8111\u5f00\u5145\u503c\u5730\u5740", null), 1);
            }
            state = 12;
            layoutRechargeList();
          }
          else if (channelCodes[channelIndex] == 1401 || channelCodes[channelIndex] == 1402 || channelCodes[channelIndex] == 1403)
          {
            // Both the order request and the form are set up here, but state stays 0;
            // onOrderNumber switches to state 1 only after the serial arrives.
            requestOrder();
            setupChargeForm(selectedIndex);
          }
          else if (channelCodes[selectedIndex] == 1300 || channelCodes[channelIndex] == 1301 || channelCodes[channelIndex] == 9700 || channelCodes[channelIndex] == 2000 || channelCodes[channelIndex] == 1900 || channelCodes[selectedIndex] == 1600 || channelCodes[channelIndex] == 1700|| channelCodes[selectedIndex] == 5100|| channelCodes[channelIndex] == 1501 || channelCodes[channelIndex] == 1502 || channelCodes[channelIndex] == 1503)
          {
            ;
          }
          else if (channelCodes[channelIndex] == 9600)
          {
            requestOrder();

          }
          else
          {
            // The default channel opens the card form directly, with no order serial needed.
            setupChargeForm(selectedIndex);
            state = 1;
          }
          // Clears the scrolling label texts that render starts for each row.
          ScrollTextManager.clearScrollTexts();
        }
        else if (rechargeStep == 1)
        {
          result = 0;
        }
        else
        {
          ScrollTextManager.clearScrollTexts();
        }
      }
      // Leaving the screen removes both menus, the form list and all input windows, and nulls
      // typeNames so the next start() requests the type list again.
      if (result == 0)
      {
        MenuManager.removeMenu("rechargelist", true);
        MenuManager.removeMenu("chargeInfo", true);
        ListManager.removeList("chargeInfo");
        WindowRegistry.clearWindows();
        typeNames = null;
        result = 0;
      }
      else
      {
        result = -1;
      }
    }
    else if (state == 1)
    {
      // type records the form's outcome for this frame: -1 nothing, 0 back to the list, 2 submit.
      int type = -1;
      if (channelCodes[channelIndex] == 9900)
      {
        type = ChargeDialog.processInput();
      }
      else if (channelCodes[channelIndex] == 2713 || channelCodes[channelIndex] == 2714 || channelCodes[channelIndex] == 2715)
      {
        type = ChargeScreen2.handleInput();
      }
      else if (channelCodes[channelIndex] == 2901 || channelCodes[channelIndex] == 2902 || channelCodes[channelIndex] == 2903 || channelCodes[channelIndex] == 2904 || channelCodes[channelIndex] == 2905)
      {
        type = ChargeScreen.update();
      }
      else
      {
        // Window text is copied only when it is non-empty and differs from the stored value. A
        // non-numeric amount such as "5a" shows a tip and removes the window, keeping the previous
        // amountText; "50" sets amountValue to 50.
        String text = WindowRegistry.getWindowText("value");
        if (!text.equals("") && !text.equals(amountText))
        {
          if (ThreadUtil.isNumeric(text))
          {
            amountText = text;
            amountValue = ThreadUtil.parseInt(amountText);
          }
          else
          {
            TipPanel.showSureDialog(LocaleStrings.localize(1739, "di_\u63d0\u793a\u8f93\u6570\u503c\u578b\u9762\u989d", null));
            WindowRegistry.removeWindow("value");
          }
        }
        text = WindowRegistry.getWindowText("chargeaccount");
        if (!text.equals("") && !text.equals(accountText))
        {
          accountText = text;
        }
        text = WindowRegistry.getWindowText("chargepass");
        if (!text.equals("") && !text.equals(passwordText))
        {
          passwordText = text;
        }
        String name = "chargeInfo";
        // Dragging scrolls the description. Return value 2, or entry field 3 reaching entry field
        // 7, hands focus to the menu, and only return value 2 also consumes the input.
        int selectedIndex = ImageCache.handleDrag(name, (chargeStep == 0) ? 3 : 2);
        if (selectedIndex == 2 || ImageCache.getEntry(name)[3] >= ImageCache.getEntry(name)[7])
        {
          chargeStep = 1;
          if (selectedIndex == 2)
          {
            WindowRegistry.clearInput();
          }
        }
        // Key code 131072 selects the pay button and key code 262144 selects the return button;
        // both move focus to the menu.
        if (WindowRegistry.isKeyPressed(131072))
        {
          chargeStep = 1;
          TipPanel.markActionTime();
          MenuManager.setSelectedByName(name, "chargeInfo_charge");
          WindowRegistry.clearInput();
        }
        else if (WindowRegistry.isKeyPressed(262144))
        {
          chargeStep = 1;
          TipPanel.markActionTime();
          MenuManager.setSelectedByName(name, "chargeInfo_game");
          WindowRegistry.clearInput();
        }
        // On item 0, pressing key code 1 gives focus back to the description, while holding it is
        // consumed without moving focus.
        if (chargeStep == 1 && MenuManager.getSelected(name) == 0)
        {
          if (WindowRegistry.isKeyPressed(1))
          {
            chargeStep = 0;
            WindowRegistry.clearInput();
          }
          else if (WindowRegistry.isKeyHeld(1))
          {
            WindowRegistry.clearInput();
          }
        }

        // Activated index: 0 to 2 open the amount, card-number and password windows pre-filled
        // with the current text, 3 asks to submit, and 4 closes the windows and goes back.
        text =	MenuManager.pollSelection(name, (chargeStep == 1) ? 3 : 2);
        if (text.endsWith("2"))
        {
          selectedIndex = MenuManager.getSelected(name);
          if (selectedIndex == 0)
          {
            WindowRegistry.addWindow("value", LocaleStrings.localize(1741, "di_\u63d0\u793a\u8f93\u5145\u503c\u9762\u989d", null), amountText, 0, 0, 5, 1, false);
          }
          else if (selectedIndex == 1)
          {
            WindowRegistry.addWindow("chargeaccount", LocaleStrings.localize(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null), accountText, 0, 0, 50, 0, false);
          }
          else if (selectedIndex == 2)
          {
            WindowRegistry.addWindow("chargepass", LocaleStrings.localize(1742, "di_\u63d0\u793a\u8f93\u5145\u503c\u5bc6\u7801", null), passwordText, 0, 0, 50, 0, false);
          }
          else if (selectedIndex == 3)
          {
            type = 2;
          }
          else if (selectedIndex == 4)
          {
            WindowRegistry.clearWindows();
            type = 0;
          }
        }
        else if (text.equals("1"))
        {
          chargeStep = 1;
        }
      }
      // Going back rebuilds the list layout, because setupChargeForm has changed panelWidth and
      // panelHeight.
      if (type == 0)
      {
        state = 0;
        layoutRechargeList();
      }
      else if (type == 2)
      {
        if (channelCodes[channelIndex] == 9900)
        {
          ChargeDialog.confirm();
        }
        else if (channelCodes[channelIndex] == 2713 || channelCodes[channelIndex] == 2714 || channelCodes[channelIndex] == 2715)
        {
          ChargeScreen2.confirm();
        }
        else if (channelCodes[channelIndex] == 2901 || channelCodes[channelIndex] == 2902 || channelCodes[channelIndex] == 2903 || channelCodes[channelIndex] == 2904 || channelCodes[channelIndex] == 2905)
        {
          ChargeScreen.confirmCharge();
        }
        else
        {
          // Checks run in this order, and only the first failure is shown: empty amount, amount 0
          // or less, empty card number, empty password. Only when all pass does state 2 show the
          // confirmation with amount, card number and password.
          if (amountText.equals(""))
          {
            TipPanel.showSureDialog(LocaleStrings.localize(1740, "di_\u63d0\u793a\u8f93\u5165\u5145\u503c\u9762\u989d", null));
          }
          else if (amountValue <= 0)
          {
            TipPanel.showSureDialog(LocaleStrings.localize(1738, "di_\u63d0\u793a\u8f93\u6b63\u786e\u9762\u989d", null));
          }
          else if (accountText.equals(""))
          {
            TipPanel.showSureDialog(LocaleStrings.localize(1744, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u53f7", null));
          }
          else if (passwordText.equals(""))
          {
            TipPanel.showSureDialog(LocaleStrings.localize(1743, "di_\u63d0\u793a\u8f93\u5145\u503c\u5361\u5bc6", null));
          }
          else
          {
            state = 2;
            String value = LocaleStrings.localize(1727, "re_\u63d0\u793a\u5145\u503c\u786e\u5b9a", new String[][] { { "\u94b1\u503c", amountText }
            });
            TipPanel.showDialog(value + "\n" + LocaleStrings.localize(1773, "di_\u6807\u9898\u5361\u53f7", null) + accountText + "\n" + LocaleStrings.localize(1367, "di_\u5bc6\u7801", null) + ":" + passwordText, 0);
          }
        }
      }
    }
    else if (state == 2)
    {
      // Tip answer 0 submits, 1 returns to the list; a negative answer leaves the dialog waiting.
      int selected = TipPanel.checkTipResult();
      if (selected == 0)
      {

        if (channelCodes[channelIndex] == 9900)
        {
          if (resultCode == 0)
          {
            // The amount is sent in hundredths, so an entered 50 is sent as 5000.
            int count = (amountValue * 100);
            requestCharge(typeNames[selectedChannel], count, accountText, passwordText);
            TipPanel.showInfoDialog(LocaleStrings.localize(1762, "di_\u63d0\u793a\u5145\u503c", null));
            // After submitting, state goes back to 1, so the form stays open and its windows are
            // cleared.
            state = 1;
            WindowRegistry.clearWindows();
          }
          else
          {
            state = 0;
          }
        }
        else
        {
          if (channelCodes[channelIndex] == 2713|| channelCodes[channelIndex] == 2714 || channelCodes[channelIndex] == 2715 )
          {
            // chargeType 0 sends the card charge; any other value builds a payment URL and returns
            // to the list.
            if (ChargeScreen2.chargeType == 0)
            {
              int count = (amountValue * 100);
              requestCharge(typeNames[selectedChannel], count, accountText, passwordText);
              TipPanel.showInfoDialog(LocaleStrings.localize(1762, "di_\u63d0\u793a\u5145\u503c", null));
              state = 1;
              WindowRegistry.clearWindows();
            }
            else
            {
              state = 0;
              PaymentUrlBuilder.buildPaymentUrl();
            }
          }
          else if (channelCodes[channelIndex] == 2901 || channelCodes[channelIndex] == 2902 || channelCodes[channelIndex] == 2903 || channelCodes[channelIndex] == 2904 || channelCodes[channelIndex] == 2905)
          {
            ChargeScreen.submitCharge(typeNames[channelIndex],channelNames[channelIndex],channelCodes[channelIndex]);
            TipPanel.showInfoDialog(LocaleStrings.localize(1762, "di_\u63d0\u793a\u5145\u503c", null));
            state = 0;
            WindowRegistry.clearWindows();
          }
          else if (channelCodes[channelIndex] == 1401 || channelCodes[channelIndex] == 1402 || channelCodes[channelIndex] == 1403)
          {
            // describeResult gives comma-separated text. A first field of "200" shows success with
            // the second field as the order number, any other first field is shown as the failure
            // reason, and null or empty text shows the retry message.
            String str = null;
            str = PaymentMessages.describeResult(channelCodes[channelIndex], amountValue,accountText, passwordText);
            if(str!=null && !"".equals(str)){
              String[]strs=null;
              strs=TextWrapper.splitText(str, ",", true);
              if("200".equals(strs[0])){
                TipPanel.showSureDialog(LocaleStrings.localize(1736, "di_\u63d0\u793a\u63d0\u4ea4\u6210\u529f", null)+"\n"+LocaleStrings.localize(1775, "di_\u6807\u9898\u8ba2\u5355\u53f7", null)+strs[1]);
              }else{
                TipPanel.showSureDialog(LocaleStrings.localize(1735, "di_\u63d0\u793a\u63d0\u4ea4\u5931\u8d25", null)+strs[0]);
              }
            }else{
              TipPanel.showSureDialog(LocaleStrings.localize(1734, "di_\u63d0\u793a\u63d0\u4ea4\u5931\u8d25\u91cd\u8bd5", null));
            }
            state = 0;
            WindowRegistry.clearWindows();
          }
          else
          {
            int count = (amountValue * 100);
            requestCharge(typeNames[selectedChannel], count, accountText, passwordText);
            TipPanel.showInfoDialog(LocaleStrings.localize(1762, "di_\u63d0\u793a\u5145\u503c", null));
            state = 1;
            WindowRegistry.clearWindows();
          }
        }
      }
      else if (selected == 1)
      {
        state = 0;
        layoutRechargeList();
      }
    }
    else if (state == 3)
    {
      // The gold panel returns 0 at once while disabled or before an order number exists; render
      // likewise draws nothing without one.
      if (!enabled)
      {
        return 0;
      }
      if (orderNumber == null)
      {
        return 0;
      }
      String name = "buynum";
      String str = WindowRegistry.getWindowText("goldnum");
      if (!str.equals("") && !str.equals(goldNum))
      {
        goldNum = str;
      }
      // Key code 131072 selects item 1, the confirm button. Key code 262144 selects the slot
      // before the first free slot, which is the last item added, the return button.
      if (WindowRegistry.isKeyPressed(131072))
      {
        TipPanel.markActionTime();
        MenuManager.setSelected(name, 1);
        WindowRegistry.clearInput();
      }
      else if (WindowRegistry.isKeyPressed(262144))
      {
        TipPanel.markActionTime();
        MenuManager.setSelected(name, MenuManager.firstFreeSlot(name) - 1);
        WindowRegistry.clearInput();
      }

      // Activated index: 0 opens the count input with the current text, 1 validates, 2 removes the
      // menu and returns 0.
      String selSub=	MenuManager.pollSelection(name, 3);
      if (selSub.endsWith("2"))
      {
        int selected = MenuManager.getSelected(name);
        if (selected == 0)
        {
          WindowRegistry.addWindow("goldnum", LocaleStrings.localize(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null), goldNum, 0, 0, 16, 1, false);
        }
        else if (selected == 1)
        {
          result = 1;
        }
        else if (selected == 2)
        {
          MenuManager.removeMenu(name, true);
          ScrollTextManager.clearScrollTexts();
          result = 0;
        }
      }

      if (result == 0)
      {
        result = 0;
      }
      else if (result == 1)
      {
        // The count must be numeric and an order number must exist before setMaxCount receives it.
        // Either way result becomes 0, so update returns 0 after a confirm attempt.
        if (!goldNum.equals("") && ThreadUtil.isNumeric(goldNum))
        {
          if (orderNumber == null || orderNumber.equals(""))
          {
            TipPanel.showSureDialog(LocaleStrings.localize(1754, "di_\u63d0\u793a\u83b7\u8ba2\u53f7\u5931\u8d25", null));
          }
          else
          {
            ConfigLoader.setMaxCount(goldNum);
          }
        }
        else
        {
          TipPanel.showSureDialog(LocaleStrings.localize(1737, "di_\u63d0\u793a\u6570\u91cf\u4e0d\u5408\u6cd5", null));
        }
        result = 0;
      }
      else
      {
        result = -1;
      }
    }
    else
    {
      if (state == 4)
      {
        // Answers to showPrompt's dialog: choosing any button other than the recharge key returns
        // 0, while the recharge key restarts the flow through start(). With no answer yet, result
        // stays -1.
        int i = TipPanel.checkTipResult();
        if (i >= 0){
          String tipId = TipPanel.getTipText(i);
          if (!tipId.equals(TipPanel.rechargeKey))
          {
            return 0;
          }
          start();
        }
      }
      else if(state==5)
      {

        // State 5 returns 0 every frame, and state 6 returns -1 every frame.
        result = 0;
      }
      else if(state==6)
      {
        result = -1;

      }
      else if(state==12){
        // Answer 0 opens a payment page built with the account name on the two OS values checked;
        // answers 0 and 1 both return to the list, whose layout was already rebuilt when state 12
        // was entered.
        int i=TipPanel.checkTipResult();
        if (i==0){
          if(AppConfig.getOs().equals("PC")){
            ThreadUtil.openUrl("http://www.pay.example/pay/gamepay.php?gid="
                +PassportSession.getAccountName());
          }else if(AppConfig.getOs().equals("flash")){
            ThreadUtil.openUrl("http://www.pay.example/pay/gamepay.php?gid="
                +PassportSession.getAccountName());
          }
          state=0;
        }else if(i==1){
          state = 0;
        }
      }


    }
    return result;
  }


  public static void render()
  {
    // A showing tip is drawn instead of the state's own screen.
    if (TipPanel.isTipShowing())
    {
      TipPanel.setTipPending(false);
      TipPanel.drawTip();
    }
    else if (state == 0)
    {
      GameScreen.showMessageId((short)3290);
      String name = "rechargelist";
      MenuManager.renderMenu("rechargelist", rechargeStep == 1, true);
      GameScreen2.drawImage(3294, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);

      // The list array gives x, y, width and height in entries 0 to 3; entry 4 is read as the
      // scroll offset and entry 5 as the total content height.
      short x = ListManager.getList(name)[0];
      short y = ListManager.getList(name)[1];
      short width = ListManager.getList(name)[2];
      short height = ListManager.getList(name)[3];
      if (ListManager.getItemCount(name) > 0 && !loading)
      {
        ListManager.drawList(name, x + width, y, height);

        // Row height is content height divided by the row count, minus 3 for spacing: content 159
        // with 3 rows gives 53 - 3 = 50.
        int itemHeight = ListManager.getList(name)[5] / ListManager.getItemCount(name) - 3;
        int scroll = ListManager.getList(name)[4];
        int[] clip = UiDraw.getClip();
        // Clipping to the list box cuts rows that are partly scrolled out; the previous clip is
        // restored after the loop.
        UiDraw.setClip(x, y - 3, width, height);

        for (int i = 0; i < ListManager.getItemCount(name); i++)
        {
          int itemY = ListManager.getItemOffset(name, i);
          // A row is skipped when it ends above the viewport or starts below it.
          if (itemY + itemHeight - scroll <= 0 || itemY - scroll > height)
          {
            continue;
          }
          boolean selected = ListManager.getSelected(name) == i && rechargeStep == 0;
          TipPanel.drawWindow(5, x, y + itemY - scroll, width, itemHeight);
          int rowY = y - scroll + itemY;
          int iconWidth = 0;
          int iconHeight = 0;
          // The cache is looked up by type code rather than by row, so rows sharing a type code
          // share one download.
          int idx = findTypeSlot(typeCodes[i]);
          // Until the icon is cached, each frame retries the download and draws placeholder tile
          // 2126, whose size is used for layout. Once cached, the image stored under the icon path
          // is drawn instead.
          if (iconCache[idx] == null)
          {
            byte[] icon = null;
            if (iconPaths[i] != null && !iconPaths[i].equals(""))
            {
              icon = GameScreen2.loadBinaryData(iconHost, iconPath, iconPaths[i], false);
            }
            if (icon != null)
            {
              iconCache[idx] = icon;
              UiDraw.cacheImageBytes(iconPaths[i], iconCache[idx]);
            }
            iconWidth = GameScreen2.getTileX(2126, 0);
            iconHeight = GameScreen2.getTileY(2126, 0);
            GameScreen2.drawImage(2126, x + 5, rowY + (itemHeight - iconHeight) / 2, 0);
          }
          else
          {
            iconWidth = UiDraw.getImageWidth(iconPaths[i]);
            iconHeight = UiDraw.getImageHeight(iconPaths[i]);
            UiDraw.drawCachedImage(iconPaths[i], x + 5, rowY + (itemHeight - iconHeight) / 2, 0, 0);
          }
          // Name and label split the spare row height into thirds: itemHeight 50 and fontHeight 12
          // leave 26, so the name sits at rowY + 8 and the label at rowY + 17 + 12 = rowY + 29.
          UiDraw.drawText(channelNames[i], x + 10 + iconWidth, rowY + (itemHeight - 2 * fontHeight) / 3, 0, 8321219);
          int labelWidth = width - 15 - iconWidth;
          // The label scrolls only on the selected row, and only when it is wider than the space
          // left after the icon.
          ScrollTextManager.showScrollText("channelName" + i, channelLabels[i], x + 10 + iconWidth, rowY + 2 * (itemHeight - 2 * fontHeight) / 3 + fontHeight, labelWidth, (selected && labelWidth < UiDraw.stringWidth(channelLabels[i])), 3328089);
          if (selected)
          {
            // The selection frame is drawn after the row, 2 to 3 px larger on each side, so it
            // stays on top.
            TipPanel.drawWindow(3, x - 2, y + itemY - 3 - scroll, width + 4, itemHeight + 6);
          }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(x - 3, y, 10, width + 10, "", false);
        GameScreen.drawFooter();
      }
      else
      {
        // This branch runs while loading or when there are no rows: loading dims the screen and
        // shows the download message, otherwise the not-open message is shown.
        if (loading)
        {
          TipPanel.enableGlass();
        }
        TipPanel.drawWindow(5, x, y, width, height);
        TipPanel.drawOutlinedText(loading ? LocaleStrings.localize(1731, "di_\u63d0\u793a\u4e0b\u8f7d\u5145\u503c", null) : LocaleStrings.localize(1761, "di_\u63d0\u793a\u5145\u503c\u6682\u672a\u5f00\u653e", null), x + 5, y + 10, 8321219, 0, 0);
      }
    }
    else if (state == 1)
    {
      // Helper-screen channels draw themselves; every other code uses the generic card form below.
      if (channelCodes[channelIndex] == 9900)
      {
        ChargeDialog.draw();
      }
      else if(channelCodes[channelIndex] == 2713|| channelCodes[channelIndex] == 2714 || channelCodes[channelIndex] == 2715){
        ChargeScreen2.paint();
      }
      else if(channelCodes[channelIndex] == 2901|| channelCodes[channelIndex] == 2902 || channelCodes[channelIndex] == 2903 || channelCodes[channelIndex] == 2904 || channelCodes[channelIndex] == 2905)
      {
        ChargeScreen.paint();
      }
      else
      {
        GameScreen.showMessageId((short)3075);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
        String name = "chargeInfo";
        MenuManager.renderMenu("chargeInfo", chargeStep == 1, true);
        int x = TipPanel.panelX + 10;
        int y = TipPanel.contentY + 5;
        ImageCache.drawEntry(name, x + panelWidth - 15, y + 2, formHeight - 7);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y + 5, panelWidth - 10, formHeight - 5);
        // Entry field 5 is read as the description's scroll offset and shifts both the icon and
        // the wrapped text upward.
        int scrollY = ImageCache.getEntry(name)[5];
        int[] size = loadChannelIcon(selectedChannel, x, y + 5 - scrollY);
        int width = size[0];
        int height = size[1];
        UiDraw.drawText(channelNames[selectedChannel], x + 5 + width, y + 5 + height - fontHeight - scrollY, 0, 8321219);
        UiDraw.setColor(3328089);
        UiDraw.getWrappedTextBottom(channelLabels[selectedChannel], x, y + 5 + height - scrollY, x, y + 5, panelWidth - 10, formHeight - 5);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(x, y + formHeight, 10, panelWidth - 10, "", false);
        // The password command's cooldown is passed to all three field drawings, not just the
        // password.
        int cooldown = CommandQueue.getCooldown("chargeInfo_password");
        // Same spacing formula as setupChargeForm, so labels line up with the input items:
        // panelHeight 300 and formHeight 100 give (300 - 75 - 100 - 10) / 4 = 28.
        int gap = (panelHeight - 75 - formHeight - 10) / 4;
        y += gap + formHeight + 5;
        int itemX = MenuManager.getItemX(name, "chargeInfo_value");
        UiDraw.drawText(LocaleStrings.localize(1772, "di_\u6807\u9898\u9762\u989d", null), x + 10, y + (25 - fontHeight) / 2, 0, 13421772);
        TipPanel.drawClippedText(amountText, itemX + 5, y + (25 - fontHeight) / 2, cooldown, 16711680);
        y += gap + 25;
        itemX = MenuManager.getItemX(name, "chargeInfo_account");
        UiDraw.drawText(LocaleStrings.localize(1773, "di_\u6807\u9898\u5361\u53f7", null), x + 10, y + (25 - fontHeight) / 2, 0, 13421772);
        TipPanel.drawClippedText(accountText, itemX + 5, y + (25 - fontHeight) / 2, cooldown, 16711680);
        y += gap + 25;
        itemX = MenuManager.getItemX(name, "chargeInfo_password");
        UiDraw.drawText(LocaleStrings.localize(1367, "di_\u5bc6\u7801", null) + "\uff1a", x + 10, y + (25 - fontHeight) / 2, 0, 13421772);
        TipPanel.drawClippedText(passwordText, itemX + 5, y + (25 - fontHeight) / 2, cooldown, 16711680);
      }

    }
    else if (state == 2)
    {
      TipPanel.drawTip();
    }
    else if (state == 3)
    {
      if (orderNumber == null)
      {
        return;
      }
      // Uses panelWidth and panelHeight as left by layoutGoldPanel, which onOrderNumber calls
      // before setting state 3.
      int tipHeight = TipPanel.getFrameHeight(9);
      TipPanel.drawIconPanel((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 3076, false);
      TipPanel.drawWindow(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2 + tipHeight, panelWidth, panelHeight - tipHeight);
      TipPanel.drawWindow(5, panelX + 5, panelY + tipHeight + 5, panelWidth - 10, panelHeight - tipHeight - 5 - 10 - buttonRowHeight);
      MenuManager.drawMenu("buynum", true);
      int x = panelX + 10;
      // y here is a spacing, the same value as gap in layoutGoldPanel, and is added below the
      // input row to place the order line.
      int y = (panelHeight - tipHeight - 15 - buttonRowHeight - 2 * fontHeight) / 3;
      String s = "订单号:" + orderNumber + orderSuffix;
      int itemY = MenuManager.getItemY("buynum", "buynum_input");
      UiDraw.drawText(LocaleStrings.localize(1774, "di_\u6807\u9898\u8d2d\u4e70\u9ec4\u91d1\u6570", null), x, itemY - (fontHeight - TipPanel.getFrameHeight(11)) / 2, 0, 3381657);
      // The order line scrolls only when it is wider than the panel minus 20 px.
      ScrollTextManager.showScrollText("illu", s, x, itemY + fontHeight + y, panelWidth - 10 - 10, UiDraw.stringWidth(s) > panelWidth - 10 - 10, 3328089);
      if (!goldNum.equals(""))
      {
        int itemX = MenuManager.getItemX("buynum", "buynum_input");

        TipPanel.drawClippedText(goldNum, itemX, itemY - (fontHeight - TipPanel.getFrameHeight(11)) / 2, panelWidth / 2, 16383799);
      }
    }
    else if (state == 4)
    {
      TipPanel.drawTip();
    }
    else if(state==5)
    {

    }
    else if(state==6)
    {

    }
    else if(state==12){
      TipPanel.drawTip();
    }
  }


  /**
   * Opens a two-button dialog whose keys are the recharge and return keys; state 4 in update
   * handles the answer.
   */
  public static void showPrompt(String label)
  {
    TipPanel.openDialog(label, new String[] { TipPanel.rechargeKey, TipPanel.returnKey }, new short[] { 2557, 2547 }, new String[] { "\u5145\u503c", "\u8fd4\u56de" }, 0);
    state = 4;
  }


  /**
   * Sizes the gold panel to four fifths of the tip panel's width and half its footer height,
   * centred on the screen, and stores panelX and panelY for render.
   */
  private static void layoutGoldPanel()
  {
    String name = "buynum";
    String[] labels = { "buynum_input", "buynum_sure", "buynum_return" };
    int tipHeight = TipPanel.getFrameHeight(9);
    panelWidth = TipPanel.panelWidth * 4 / 5;
    panelHeight = TipPanel.footerY / 2;
    panelX = (short)((screenWidth - panelWidth) / 2);
    panelY = (short)((screenHeight - panelHeight) / 2);
    int pad = 5;
    // Splits the space left after the title, buttons and two text lines into thirds; render
    // recomputes the same value.
    int gap = (panelHeight - tipHeight - 15 - buttonRowHeight - 2 * fontHeight) / 3;
    int inputWidth = panelWidth / 2;
    // The input is half the panel wide, but shrinks so the label plus input fit inside 20 px of
    // padding: a 200 px panel with a 90 px label gives 200 - 20 - 90 = 90, which is less than 100.
    if (panelWidth - 10 - 10 - UiDraw.stringWidth("\u8d2d\u4e70\u9ec4\u91d1\u6570：") < inputWidth)
    {
      inputWidth = panelWidth - 10 - 10 - UiDraw.stringWidth("\u8d2d\u4e70\u9ec4\u91d1\u6570：");
    }

    MenuManager.removeMenu(name, true);
    CommandQueue.addPositionedCommand(labels[0], 11, -1, -1, "", inputWidth);
    CommandQueue.addPositionedCommand(labels[1], 8, 2570, 2570, "", buttonWidth);
    CommandQueue.addPositionedCommand(labels[2], 8, 2547, 2547, "", buttonWidth);
    // Items are placed only when addGroup returns 0. Confirm sits bottom-left and return sits
    // bottom-right.
    if (MenuManager.addGroup(name) == 0)
    {
      MenuManager.addItemAt(name, labels[0], panelX + 10 + UiDraw.stringWidth("\u8d2d\u4e70\u9ec4\u91d1\u6570："), panelY + tipHeight + pad + gap);
      MenuManager.addItemAt(name, labels[1], panelX + pad, panelY + panelHeight - pad - buttonRowHeight);
      MenuManager.addItemAt(name, labels[2], panelX + panelWidth - pad - buttonWidth, panelY + panelHeight - pad - buttonRowHeight);
    }

  }


  private static void layoutRechargeList()
  {
    String name = "rechargelist";
    String[] cmdLabels = { "rechargelist_return" };
    // The list box sits one font height below the content top and leaves room for the
    // return-button row.
    panelWidth = TipPanel.panelWidth - 15;
    panelHeight = TipPanel.footerY - 15 - buttonRowHeight - fontHeight;

    MenuManager.removeMenu(name, true);
    CommandQueue.addPositionedCommand(cmdLabels[0], 8, 2547, 2547, "", buttonWidth);
    if (MenuManager.addGroup(name) == 0)
    {
      MenuManager.addItemAt(name, cmdLabels[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - buttonRowHeight);
    }

    ListManager.removeList(name);
    // Rows are two lines of text high but never less than 50 px: fontHeight 16 gives 32, raised to
    // 50.
    int itemHeight = 2 * fontHeight;
    if (itemHeight < 50)
    {
      itemHeight = 50;
    }
    // While typeNames is still null the list is created empty; parseConfig calls this again after
    // filling the rows.
    if (ListManager.addList(name, new short[] { (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5 + fontHeight), (short)panelWidth, (short)panelHeight
        }) == 0 && typeNames != null)
    {
      // setItemSize is called once per config row, using the same height each time.
      for (int i = 0; i < typeNames.length; i++)
      {
        ListManager.setItemSize(name, itemHeight);
      }

    }

    // Focus always starts on the list after a layout.
    rechargeStep = 0;
  }


  private static void setupChargeForm(int listIndex)
  {
    String name = "chargeInfo";
    String[] cmdLabels = { "chargeInfo_value", "chargeInfo_account", "chargeInfo_password", "chargeInfo_charge", "chargeInfo_game" };
    int pad = 5;
    // The form draws from selectedChannel, not channelIndex.
    selectedChannel = (short)listIndex;
    panelWidth = TipPanel.panelWidth - 10;
    panelHeight = TipPanel.footerY - 15 - buttonRowHeight;
    // The password label's width is used as the indent for all three input items.
    int width1 = UiDraw.stringWidth(LocaleStrings.localize(1367, "di_\u5bc6\u7801", null) + "：");
    int inset = 10;
    int inputWidth = panelWidth - 25 - width1;
    UiDraw.stringWidth(LocaleStrings.localize(1730, "di_\u63d0\u793a\u91cd\u9009\u5145\u503c\u65b9\u5f0f", null));

    // An icon that is not cached yet reads height 0, so the placeholder tile's height is used
    // instead.
    int iconHeight = UiDraw.getImageHeight(iconPaths[selectedChannel]);
    iconHeight = (iconHeight > 0 ? iconHeight : GameScreen2.getTileY(2126, 0));
    int textHeight = TipPanel.measureText(channelLabels[selectedChannel], panelWidth - pad - inset);
    // formHeight is limited so at least 85 px stay for inputs: panelHeight 250 with a 200 px
    // section leaves 50, so formHeight becomes 250 - 85 = 165.
    int sectionHeight = iconHeight + textHeight + 5;
    formHeight = sectionHeight;
    int totalFormHeight = panelHeight - formHeight;
    if (totalFormHeight < 85)
    {
      totalFormHeight = 85;
      formHeight = panelHeight - 85;
    }

    ImageCache.removeEntry(name);
    ImageCache.addEntry(name, new short[] { (short)(TipPanel.panelX + inset), (short)(TipPanel.contentY + inset), (short)(panelWidth - pad - inset), (short)formHeight
        });
    // The content size is the full icon-plus-text height, so the description scrolls when
    // formHeight has been limited.
    ImageCache.setSize(name,  panelWidth - pad - inset,  iconHeight + textHeight + inset);
    // Three 25 px input rows plus 10 px are taken from the input area, and the rest is split into
    // four equal gaps.
    int gap = (totalFormHeight - 75 - 10) / 4;
    int inputPadding = 5;
    int itemHeight = TipPanel.getFrameHeight(11);

    MenuManager.removeMenu(name, true);
    CommandQueue.addPositionedCommand(cmdLabels[0], 24, -1, -1, "", inputWidth);
    CommandQueue.addPositionedCommand(cmdLabels[1], 24, -1, -1, "", inputWidth);
    CommandQueue.addPositionedCommand(cmdLabels[2], 24, -1, -1, "", inputWidth);
    CommandQueue.addPositionedCommand(cmdLabels[3], 8, 3076, 3076, "支付", buttonWidth);
    CommandQueue.addPositionedCommand(cmdLabels[4], 8, 2547, 2547, "返回", buttonWidth);
    // Inputs stack one gap plus 25 px apart. Pay and return share the bottom row, at the left and
    // right edges.
    if (MenuManager.addGroup(name) == 0)
    {
      int itemX = TipPanel.panelX + pad + inset;
      int itemY = TipPanel.contentY + pad + formHeight + inputPadding + gap;
      MenuManager.addItemAt(name, cmdLabels[0], itemX + width1, itemY + (25 - itemHeight) / 2);
      MenuManager.addItemAt(name, cmdLabels[1], itemX + width1, itemY + gap + 25 + (25 - itemHeight) / 2);
      MenuManager.addItemAt(name, cmdLabels[2], itemX + width1, itemY + 2 * (gap + 25) + (25 - itemHeight) / 2);
      itemY = TipPanel.panelY + TipPanel.panelHeight - inset - 2 * buttonRowHeight;
      MenuManager.addItemAt(name, cmdLabels[3], TipPanel.panelX + pad, itemY + 5 + buttonRowHeight);
      MenuManager.addItemAt(name, cmdLabels[4], TipPanel.panelX + TipPanel.panelWidth - pad - buttonWidth, itemY + 5 + buttonRowHeight);
    }

    // Clearing the text fields and focusing the menu means each opening of the form starts empty.
    amountText = "";
    accountText = "";
    passwordText = "";
    amountValue = 0;
    chargeStep = 1;
  }


  /**
   * Draws a row's icon at x, y, downloading it on first use, and returns its width and height so
   * the caller can place text beside it. While the download is missing, the placeholder tile's
   * size is returned.
   */
  public static int[] loadChannelIcon(int typeIndex, int x, int y)
  {
    int iconWidth = 0;
    int iconHeight = 0;
    int idx = findTypeSlot(typeCodes[typeIndex]);
    if (iconCache[idx] == null)
    {
      byte[] icon = null;
      if (iconPaths[typeIndex] != null && !iconPaths[typeIndex].equals(""))
      {
        icon = GameScreen2.loadBinaryData(iconHost, iconPath, iconPaths[typeIndex], false);
      }
      if (icon != null)
      {
        iconCache[idx] = icon;
        UiDraw.cacheImageBytes(iconPaths[typeIndex], iconCache[idx]);
      }
      iconWidth = GameScreen2.getTileX(2126, 0);
      iconHeight = GameScreen2.getTileY(2126, 0);
      GameScreen2.drawImage(2126, x, y, 0);
    }
    else
    {
      iconWidth = UiDraw.getImageWidth(iconPaths[typeIndex]);
      iconHeight = UiDraw.getImageHeight(iconPaths[typeIndex]);
      UiDraw.drawCachedImage(iconPaths[typeIndex], x, y, 0, 0);
    }
    return new int[] { iconWidth, iconHeight };

  }


  /**
   * Adds the selected row's type name when rows exist. orderNumber is nulled so state 3 waits for
   * onOrderNumber, and an info tip shows while request 13 is pending.
   */
  private static void requestOrder()
  {
    String url = "asset/charge/order-serial.action?session=" + PassportSession.getAccountName();
    if (channelCodes != null)
    {
      url = "asset/charge/order-serial.action?session=" + PassportSession.getAccountName() + "&typeId=" + typeNames[channelIndex];
    }
    PassportSession.queueRequest(13, url);
    orderNumber = null;
    TipPanel.showInfoDialog(LocaleStrings.localize(1746, "di_\u63d0\u793a\u751f\u6210\u8ba2\u5355", null));
  }


  /**
   * A reply of "-1" reports failure and leaves orderNumber null. Any other reply is stored as the
   * order number, and the channel code picks the next step: the gold panel when there are no rows
   * or for 9600 and unlisted codes, a helper screen for 9900, 2713 to 2715 and 2901 to 2905, the
   * already-built form for 1401 to 1403, and no change for the remaining listed codes.
   */
  public static void onOrderNumber(String callback)
  {
    if (callback.equals("-1"))
    {
      TipPanel.showSureDialog(LocaleStrings.localize(1754, "di_\u63d0\u793a\u83b7\u8ba2\u53f7\u5931\u8d25", null));
      orderNumber = null;
    }
    else
    {
      TipPanel.setTipVisible(false);
      orderNumber = callback;
      if (channelCodes == null)
      {
        TipPanel.setTipVisible(false);
        state = 3;
        layoutGoldPanel();
      }
      else if (channelCodes[channelIndex] == 9900)
      {
        TipPanel.setTipVisible(false);
        // ChargeDialog opens only when resultCode is 1; with any other value the screen stays in
        // its current state.
        if (resultCode == 1)
        {
          ChargeDialog.open(channelIndex);
          state = 1;
          return;
        }
      }
      else if (channelCodes[channelIndex] == 2713 || channelCodes[channelIndex] == 2714 || channelCodes[channelIndex] == 2715 )
      {
        TipPanel.setTipVisible(false);
        // ChargeScreen2 opens only when update set chargeType to 1 as it requested this order.
        if (ChargeScreen2.chargeType == 1)
        {
          ChargeScreen2.init(channelIndex);
          state = 1;
        }
      }
      else if(channelCodes[channelIndex] == 2901 || channelCodes[channelIndex] == 2902 || channelCodes[channelIndex] == 2903 || channelCodes[channelIndex] == 2904 || channelCodes[channelIndex] == 2905)
      {
        ChargeScreen.setSelected(channelIndex);
        state = 1;
      }
      else if (channelCodes[channelIndex] == 1101 || channelCodes[channelIndex] == 2801)
      {
        if (AppConfig.getChannelId().equals("UCZBIOS") || AppConfig.getChannelId().equals("UCDWSGIOS"))
        {
          state = 0;
        }
        else
        {
          state = 0;
        }
      }
      else if (channelCodes[channelIndex] == 1301 || channelCodes[channelIndex] == 9700 || channelCodes[channelIndex] == 2000)
      {
        ;
      }
      else if (channelCodes[channelIndex] == 1401 || channelCodes[channelIndex] == 1402 || channelCodes[channelIndex] == 1403)
      {
        state = 1;
      }
      else if (channelCodes[channelIndex] == 1900 || channelCodes[channelIndex] == 1600 || channelCodes[channelIndex] == 1700|| channelCodes[channelIndex] == 1501 || channelCodes[channelIndex] == 1502 || channelCodes[channelIndex] == 1503)
      {
        ;
      }
      else if (channelCodes[channelIndex]==9600){
        TipPanel.setTipVisible(false);
        state = 3;
        layoutGoldPanel();
      }
      else if (channelCodes[channelIndex] ==5100){
        ;
      }
      else
      {
        TipPanel.setTipVisible(false);
        state = 3;
        layoutGoldPanel();
      }
    }
  }


  /**
   * Linear search of the slot table for a type code, returning -1 when it is absent; parseConfig
   * registers every row's code, so codes from the current rows are found.
   */
  private static int findTypeSlot(int typeCode)
  {
    for (int i = 0; i < typeIds.length; i++)
    {
      if (typeIds[i] == typeCode)
      {
        return i;
      }
    }
    return -1;
  }


  /**
   * The reply is an error when its first backtick field starts with "-" and parses below zero;
   * then the second field is shown. Otherwise every line but the last is a row, and the last line
   * holds the icon host and path.
   */
  public static void parseConfig(String s)
  {
    loading = false;
    String[] code = TextWrapper.splitText(s, "`", true);
    if (!code[0].startsWith("-") || (ThreadUtil.parseInt(code[0]) >= 0))
    {
      String[] lines = TextWrapper.splitText(s, "\n", false);
      int lineCount = lines.length;
      if (lineCount > 0 && !lines[0].equals(""))
      {
        typeNames = new String[lineCount - 1];
        typeCodes = new int[lineCount - 1];
        channelNames = new String[lineCount - 1];
        channelLabels = new String[lineCount - 1];
        iconPaths = new String[lineCount - 1];
        channelCodes = new int[lineCount - 1];
        for (int i = 0; i < lineCount - 1; i++)
        {
          // Row fields are type name, type code, name, channel code, then either the icon path
          // alone (five fields, empty label) or label and icon path (six or more). Rows with fewer
          // than five fields keep null label and icon.
          String[] parts = TextWrapper.splitText(lines[i], "`", true);
          typeNames[i] = parts[0];
          typeCodes[i] = ThreadUtil.parseInt(parts[1]);
          channelNames[i] = parts[2];
          channelCodes[i] = ThreadUtil.parseInt(parts[3]);
          if (parts.length == 5)
          {
            channelLabels[i] = "";
            iconPaths[i] = parts[4];
            continue;
          }
          if (parts.length > 5)
          {
            channelLabels[i] = parts[4];
            iconPaths[i] = parts[5];
          }
        }
        // Only the first row with channel code 9900 is found and dropped from every parallel
        // array.
        int pos = -1;
        for (int i = 0; i < channelCodes.length; i++)
        {
          if (channelCodes[i] == 9900)
          {
            pos = i;
            break;
          }
        }
        if (pos >= 0){
          int needLength = typeNames.length - 1;
          String[] _typeNames = new String[needLength];
          int[] _typeCodes = new int[needLength];
          String[] _channelNames = new String[needLength];
          String[] _channelLabels = new String[needLength];
          String[] _iconPaths = new String[needLength];
          int[] _channelCodes = new int[needLength];
          for (int i = 0; i < _typeNames.length; i++)
          {
            // Later rows shift down by one: with pos 1 in four rows, new rows 0, 1 and 2 take old
            // rows 0, 2 and 3.
            int index = i >= pos ? (i + 1) : i;
            _typeNames[i] = typeNames[index];
            _typeCodes[i] = typeCodes[index];
            _channelNames[i] = channelNames[index];
            _channelCodes[i] = channelCodes[index];
            _channelLabels[i] = channelLabels[index];
            _iconPaths[i] = iconPaths[index];
          }
          typeNames 		= _typeNames;
          typeCodes 		= _typeCodes;
          channelNames 	= _channelNames;
          channelCodes 	= _channelCodes;
          channelLabels = _channelLabels;
          iconPaths 		= _iconPaths;
        }
        String[] urls = TextWrapper.splitText(lines[lineCount - 1], "`", true);
        iconHost = urls[0];
        iconPath = urls[1];
        // The slot table is created once, filled with -1, and sized to the first reply's row
        // count.
        if (typeIds == null)
        {

          typeIds = new int[typeCodes.length];
          iconCache = new byte[typeCodes.length][];
          for (int i = 0; i < typeIds.length; i++)
          {
            typeIds[i] = -1;
          }
        }
        // Codes already registered keep their cached icons. A new code takes the first free slot,
        // or the table grows by one slot when none is free.
        for (int i = 0; i < typeCodes.length; i++)
        {
          if (MathUtil.indexOf(typeCodes[i], typeIds) != -1)
          {
            continue;
          }
          int index = MathUtil.indexOf(-1, typeIds);
          if (index < 0)
          {
            int newLength = typeIds.length + 1;
            int[] _typeIds= typeIds;
            byte[][] _iconCache = iconCache;
            typeIds = new int[newLength];
            iconCache = new byte[newLength][];
            for (int num = 0; num < _typeIds.length; num++)
            {
              typeIds[num] = _typeIds[num];
              iconCache[num] = _iconCache[num];
            }
            typeIds[newLength - 1] = typeCodes[i];
            iconCache[newLength - 1] = null;
            continue;
          }
          typeIds[index] = typeCodes[i];
          iconCache[index] = null;
        }

        // Rebuilds the list now that typeNames is set, so there is one row per remaining entry.
        layoutRechargeList();
      }
      else
      {
        // An empty first line logs the raw reply and shows the not-open message.
        ThreadUtil.log(s);
        TipPanel.showSureDialog(LocaleStrings.localize(1761, "di_\u63d0\u793a\u5145\u503c\u6682\u672a\u5f00\u653e", null));
      }
    }
    else
    {
      TipPanel.showSureDialog(code[1]);
    }
  }


  /**
   * The amount goes in hundredths; the card number and password are URL-encoded, and the request
   * is queued as number 12.
   */
  private static void requestCharge(String typeId, int amountFen, String cardNo, String cardPass)
  {
    String url = "asset/charge/order.action?session=" + PassportSession.getAccountName() + "&typeId=" + typeId + "&amount=" + amountFen + "&account=" + ThreadUtil.encodeUrl(cardNo) + "&password=" + ThreadUtil.encodeUrl(cardPass) + "&target=1,91";
    PassportSession.queueRequest(12, url);
  }


  /**
   * Uses the same error convention as parseConfig: a negative first field shows the second field
   * as the message. Otherwise it shows success with the second field as the order number.
   */
  public static void showOrderSuccess(String s)
  {
    String[] code = TextWrapper.splitText(s, "`", true);
    if (code[0].startsWith("-") && (ThreadUtil.parseInt(code[0]) < 0))
    {
      TipPanel.showSureDialog(code[1]);
      return;
    }
    String msg = LocaleStrings.localize(1736, "di_\u63d0\u793a\u63d0\u4ea4\u6210\u529f", null) + "！\n" + LocaleStrings.localize(1775, "di_\u6807\u9898\u8ba2\u5355\u53f7", null) + code[1];
    TipPanel.showSureDialog(msg);
  }
}
