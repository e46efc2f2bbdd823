/*
 * Builds, runs and draws a recharge form: a scrollable channel-info area on top, then an amount
 * field, plus card-number and password fields when chargeType is 0, then a pay button and a back
 * button. init computes the layout into static fields and registers the "chargeInfo" scroll entry
 * and menu group. handleInput runs each frame, copies text from the "value", "chargeaccount" and
 * "chargepass" input windows into RechargeMenu, and returns 2, 0 or -1. paint redraws from the
 * layout that init stored, so init must run first. confirm validates the stored texts before
 * setting RechargeMenu.state to 2.
 */
package unnamed;

// This class represents the charge screen for the game, handling player input, drawing UI elements, and charge transaction handling.
public final class ChargeScreen2 {

    private static int screenWidth = unnamed.ThreadUtil.getScreenWidth();  // Width of the screen
    private static int screenHeight = unnamed.ThreadUtil.getScreenHeight();  // Height of the screen
    private static int contentWidth = unnamed.TipPanel.panelWidth - 10;  // Width of the content area for the charge screen
    private static int contentHeight;  // Height of the content area for the charge screen
    /**
     * Scales with screen width: 5 on a 240-wide screen, 10 on a 480-wide one.
     */
    private static int rowSpacing = 5 * screenWidth / 240;  // Spacing between rows in the charge form
    private static int fontHeight = unnamed.TipPanel.getFrameHeight(8);  // Height of the font
    private static int lineHeight = unnamed.UiDraw.getFontHeight();  // Height of a single line of text
    /**
     * Built from rowSpacing, so it is 50 on a 240-wide screen.
     */
    private static int buttonWidth = 40 + 2 * rowSpacing;  // Width of the charge buttons
    /**
     * Indexes RechargeMenu.iconPaths, channelLabels and channelNames; only init sets it.
     */
    private static short selectedIndex;  // Index of the selected channel for charging
    /**
     * Viewport height of the channel-info area; init may shrink it so the form below keeps at
     * least 85 pixels.
     */
    private static int listHeight;  // Height of the channel info area
    private static byte inputMode;  // The input mode (whether user is typing or not)
    public static int chargeType = 0;  // The type of charge (0 also asks for card number and password)

    // Initialize the charge screen and set up the UI elements
    public static void init(int channelIndex) {
        selectedIndex = (short) channelIndex;
        contentWidth = unnamed.TipPanel.panelWidth - 10;
        contentHeight = unnamed.TipPanel.footerY - 15 - fontHeight;

        String menuName = "chargeInfo";
        String[] menuItems = new String[]{
                "chargeInfo_value", "chargeInfo_account", "chargeInfo_password",
                "chargeInfo_charge", "chargeInfo_game"
        };

        // The widest label is measured so every input field starts at the same x, and inputWidth
        // keeps a 25-pixel margin after the label.
        int labelWidth = unnamed.UiDraw.stringWidth("密码：(单位：元)");
        int inputWidth = contentWidth - 25 - labelWidth;
        unnamed.UiDraw.stringWidth("重新选择充值方式");
        int iconHeight = unnamed.UiDraw.getImageHeight(unnamed.RechargeMenu.iconPaths[selectedIndex]);

        // A non-positive image height falls back to 48, so the layout still has a size for the
        // icon.
        if (iconHeight <= 0) {
            iconHeight = 48;  // Default icon height if none is provided
        }

        int channelLabelHeight = unnamed.TipPanel.measureText(unnamed.RechargeMenu.channelLabels[selectedIndex], contentWidth - 15);
        int channelIconY = unnamed.GameScreen2.getTileY(iconHeight, 0);
        listHeight = channelIconY + channelLabelHeight + 5;

        int availableContentHeight = contentHeight - listHeight;
        // Example: with contentHeight 200 and listHeight 140, only 60 is left, so the form gets 85
        // and listHeight becomes 115. The text that no longer fits is reached by scrolling,
        // because setSize below records the full content height separately from the viewport
        // height.
        if (availableContentHeight < 85) {
            availableContentHeight = 85;
            listHeight = contentHeight - 85;
        }

        // Remove and add the animation for the form
        unnamed.ImageCache.removeEntry(menuName);
        // The four values are x, y, width and viewport height. paint later reads index 5 as the
        // scroll offset.
        unnamed.ImageCache.addEntry(menuName, new short[]{
                (short) (unnamed.TipPanel.panelX + 10),
                (short) (unnamed.TipPanel.contentY + 10),
                (short) (contentWidth - 15),
                (short) listHeight
        });
        unnamed.ImageCache.setSize(menuName, contentWidth - 15, channelIconY + channelLabelHeight + 10);

        // Calculate vertical padding and spacing for the charge inputs
        int totalInputSpacing = (availableContentHeight - 75 - 10) / 4;
        int menuHeight = unnamed.TipPanel.getFrameHeight(11);

        unnamed.MenuManager.removeMenu(menuName, true);  // Removes any previous menu

        // The order of adding sets the menu indices. For type 0 they are value 0, account 1,
        // password 2, pay 3 and back 4. For other types the pay button becomes 1 and back becomes
        // 2, which handleInput relies on.
        unnamed.CommandQueue.addPositionedCommand(menuItems[0], 24, -1, -1, "", inputWidth);
        if (chargeType == 0) {
            unnamed.CommandQueue.addPositionedCommand(menuItems[1], 24, -1, -1, "", inputWidth);
            unnamed.CommandQueue.addPositionedCommand(menuItems[2], 24, -1, -1, "", inputWidth);
        }

        unnamed.CommandQueue.addPositionedCommand(menuItems[3], 8, 3076, 3076, "支付", buttonWidth);
        unnamed.CommandQueue.addPositionedCommand(menuItems[4], 8, 2547, 2547, "返回", buttonWidth);

        // Items get positions only when addGroup returns 0.
        if (unnamed.MenuManager.addGroup(menuName) == 0) {
            int xPos = unnamed.TipPanel.panelX + 5 + 10;
            // Each later row adds totalInputSpacing + 25. The term (25 - menuHeight) / 2 centres
            // an item vertically in its 25-pixel row.
            int yPos = unnamed.TipPanel.contentY + 5 + listHeight + 5 + totalInputSpacing;

            unnamed.MenuManager.addItemAt(menuName, menuItems[0], xPos + labelWidth, yPos + (25 - menuHeight) / 2);
            if (chargeType == 0) {
                unnamed.MenuManager.addItemAt(menuName, menuItems[1], xPos + labelWidth, yPos + totalInputSpacing + 25 + (25 - menuHeight) / 2);
                unnamed.MenuManager.addItemAt(menuName, menuItems[2], xPos + labelWidth, yPos + 2 * (totalInputSpacing + 25) + (25 - menuHeight) / 2);
            }

            // Both buttons share one baseline near the panel bottom, one 5 pixels from the left
            // edge and one 5 pixels from the right edge.
            int bottomButtonYPos = unnamed.TipPanel.panelHeight + unnamed.TipPanel.panelY - 10 - 2 * fontHeight;
            unnamed.MenuManager.addItemAt(menuName, menuItems[3], unnamed.TipPanel.panelX + 5, bottomButtonYPos + 5 + fontHeight);
            unnamed.MenuManager.addItemAt(menuName, menuItems[4], unnamed.TipPanel.panelX + unnamed.TipPanel.panelWidth - 5 - buttonWidth, bottomButtonYPos + 5 + fontHeight);
        }

        // Reset values for the form
        unnamed.RechargeMenu.amountText = "";
        unnamed.RechargeMenu.accountText = "";
        unnamed.RechargeMenu.passwordText = "";
        unnamed.RechargeMenu.amountValue = 0;

        inputMode = 1;  // Set input mode
    }

    // Handle user input and process the charge logic
    public static int handleInput() {
        // The result is used with equals right away, so it must not be null.
        String inputValue = WindowRegistry.getWindowText("value");

        // Process value input
        if (!inputValue.equals("") && !inputValue.equals(unnamed.RechargeMenu.amountText)) {
            if (unnamed.ThreadUtil.isNumeric(inputValue)) {
                unnamed.RechargeMenu.amountText = inputValue;
                unnamed.RechargeMenu.amountValue = unnamed.ThreadUtil.parseInt(inputValue);
            } else {
                unnamed.TipPanel.showSureDialog("请输入数值型的面额值!");
                WindowRegistry.removeWindow("value");
            }
        }

        // Process account input
        inputValue = WindowRegistry.getWindowText("chargeaccount");
        if (!inputValue.equals("") && !inputValue.equals(unnamed.RechargeMenu.accountText)) {
            unnamed.RechargeMenu.accountText = inputValue;
        }

        // Process password input
        inputValue = WindowRegistry.getWindowText("chargepass");
        if (!inputValue.equals("") && !inputValue.equals(unnamed.RechargeMenu.passwordText)) {
            unnamed.RechargeMenu.passwordText = inputValue;
        }

        String menuName = "chargeInfo";
        // Mode 3 is passed while the info area has focus (inputMode 0), mode 2 otherwise.
        int buttonAction = unnamed.ImageCache.handleDrag(menuName, inputMode == 0 ? 3 : 2);

        // Focus returns to the menu when the drag result is 2, or when index 3 of the entry (the
        // viewport height set in init) is at least index 7.
        if (buttonAction == 2 || unnamed.ImageCache.getEntry(menuName)[3] >= unnamed.ImageCache.getEntry(menuName)[7]) {
            inputMode = 1;
            if (buttonAction == 2) {
                WindowRegistry.clearInput();
            }
        }

        // Handle navigation for selecting charge options
        if (WindowRegistry.isKeyPressed(131072)) {  // Go to the "Charge" button
            inputMode = 1;
            unnamed.TipPanel.markActionTime();
            unnamed.MenuManager.setSelectedByName(menuName, "chargeInfo_charge");
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {  // Go to the "Back" button
            inputMode = 1;
            unnamed.TipPanel.markActionTime();
            unnamed.MenuManager.setSelectedByName(menuName, "chargeInfo_game");
            WindowRegistry.clearInput();
        }

        // Handle selection of charge options
        if (inputMode == 1 && unnamed.MenuManager.getSelected(menuName) == 0) {
            if (WindowRegistry.isKeyPressed(1)) {
                inputMode = 0;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyHeld(1)) {
                WindowRegistry.clearInput();
            }
        }

        // A result ending in "2" acts on the selected item; a result of "1" gives focus back to
        // the menu.
        String result = unnamed.MenuManager.pollSelection(menuName, inputMode == 1 ? 3 : 2);
        if (result.endsWith("2")) {
            buttonAction = unnamed.MenuManager.getSelected(menuName);
            if (buttonAction == 0) {
                WindowRegistry.addWindow("value", "请输入充值的面额", unnamed.RechargeMenu.amountText, 0, 0, 50, 1, false);
            } else if (buttonAction == 1) {
                // For types other than 0, index 1 is the pay button, so it returns 2 just as index
                // 3 does for type 0.
                if (chargeType != 0) {
                    return 2;
                }
                WindowRegistry.addWindow("chargeaccount", "请输入充值卡号", unnamed.RechargeMenu.accountText, 0, 0, 50, 0, false);
            } else if (buttonAction == 2) {
                // For types other than 0, index 2 is the back button: it closes the windows and
                // returns 0, as index 4 does for type 0.
                if (chargeType != 0) {
                    WindowRegistry.clearWindows();
                    return 0;
                }
                WindowRegistry.addWindow("chargepass", "请输入充值密码", unnamed.RechargeMenu.passwordText, 0, 0, 50, 0, false);
            } else if (buttonAction == 3) {
                return 2;
            } else if (buttonAction == 4) {
                WindowRegistry.clearWindows();
                return 0;
            }
        } else if (result.equals("1")) {
            inputMode = 1;
        }

        // -1 means nothing was chosen this frame; 2 means pay and 0 means back.
        return -1;
    }

    // Paint the charge screen UI elements
    public static void paint() {
        unnamed.GameScreen.showMessageId((short) 3075);
        unnamed.TipPanel.drawWindow(5, unnamed.TipPanel.panelX + 5, unnamed.TipPanel.contentY + 5, contentWidth, contentHeight);

        String menuName = "chargeInfo";
        // The second argument tells the menu whether it has focus (inputMode 1).
        unnamed.MenuManager.renderMenu(menuName, inputMode == 1, true);

        int startX = unnamed.TipPanel.panelX + 10;
        int startY = unnamed.TipPanel.contentY + 5;

        // Paint channel icons and labels
        unnamed.ImageCache.drawEntry(menuName, startX + contentWidth - 15, startY + 2, listHeight - 7);

        // The old clip is saved and restored below, so the scrolled icon and label cannot draw
        // outside the info viewport.
        int[] clipRect = unnamed.UiDraw.getClip();
        unnamed.UiDraw.setClip(startX, startY + 5, contentWidth - 10, listHeight - 5);

        // The scroll offset is subtracted from every y in the info area, so positive offsets move
        // its content up.
        int offsetY = unnamed.ImageCache.getEntry(menuName)[5];
        int[] iconPosition = unnamed.RechargeMenu.loadChannelIcon(selectedIndex, startX, startY + 5 - offsetY);
        // The channel name is drawn one text line above the y that loadChannelIcon returned.
        unnamed.UiDraw.drawText(unnamed.RechargeMenu.channelNames[selectedIndex], startX + 5 + iconPosition[0], startY + 5 + iconPosition[1] - lineHeight - offsetY, 0, 8321219);

        // Paint the label for the selected channel
        unnamed.UiDraw.setColor(3328089);
        unnamed.UiDraw.getWrappedTextBottom(unnamed.RechargeMenu.channelLabels[selectedIndex], startX, startY + 5 + iconPosition[1] - offsetY, startX, startY + 5, contentWidth - 10, listHeight - 5);

        unnamed.UiDraw.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        unnamed.TipPanel.drawTextPanel(startX, startY + listHeight, 10, contentWidth - 10, "", false);

        // Paint inputs for value, account, and password
        int labelWidth = unnamed.UiDraw.stringWidth("密码：(单位：元)");
        int inputWidth = contentWidth - 25 - labelWidth;
        int rowHeight = 25;
        // This gives the same value as totalInputSpacing in init: init's clamp makes contentHeight
        // minus listHeight equal to the available height. Example: (200 - 75 - 115 - 10) / 4
        // equals (85 - 85) / 4 = 0.
        int menuHeight = (contentHeight - 75 - listHeight - 10) / 4;

        // This matches the y of the first row in init: contentY + 5 + listHeight + 5 + spacing.
        int yPosition = startY + (menuHeight + listHeight + 5);
        // The value text takes its x from the menu item, so it lines up with the field that init
        // placed.
        int labelXPosition = unnamed.MenuManager.getItemX(menuName, "chargeInfo_value");
        unnamed.UiDraw.drawText("面额：(单位:元)", startX + 10, yPosition + (rowHeight - lineHeight) / 2, 0, 13421772);
        unnamed.TipPanel.drawClippedText(unnamed.RechargeMenu.amountText, labelXPosition + 5, yPosition + (rowHeight - lineHeight) / 2, inputWidth, 16711680);

        // The extra rows advance by spacing + 25 each, as they did in init.
        if (chargeType == 0) {
            yPosition += menuHeight + rowHeight;
            labelXPosition = unnamed.MenuManager.getItemX(menuName, "chargeInfo_account");
            unnamed.UiDraw.drawText("卡号：", startX + 10, yPosition + (rowHeight - lineHeight) / 2, 0, 13421772);
            unnamed.TipPanel.drawClippedText(unnamed.RechargeMenu.accountText, labelXPosition + 5, yPosition + (rowHeight - lineHeight) / 2, inputWidth, 16711680);

            yPosition += menuHeight + rowHeight;
            labelXPosition = unnamed.MenuManager.getItemX(menuName, "chargeInfo_password");
            unnamed.UiDraw.drawText("密码：", startX + 10, yPosition + (rowHeight - lineHeight) / 2, 0, 13421772);
            unnamed.TipPanel.drawClippedText(unnamed.RechargeMenu.passwordText, labelXPosition + 5, yPosition + (rowHeight - lineHeight) / 2, inputWidth, 16711680);
        }
    }

    // Confirm the charge transaction after the user presses the confirm button
    public static void confirm() {
        // The checks run in order, and the first failure shows its dialog and leaves state
        // unchanged. Example: amount "0" passes the empty check, but amountValue is 0, so the
        // second message appears.
        if (chargeType == 0) {  // 充值卡充值
            if (unnamed.RechargeMenu.amountText.equals("")) {
                unnamed.TipPanel.showSureDialog("请输入充值面额!");
            } else if (unnamed.RechargeMenu.amountValue <= 0) {
                unnamed.TipPanel.showSureDialog("请输入正确的充值面额!");
            } else if (unnamed.RechargeMenu.accountText.equals("")) {
                unnamed.TipPanel.showSureDialog("请输入充值卡号!");
            } else if (unnamed.RechargeMenu.passwordText.equals("")) {
                unnamed.TipPanel.showSureDialog("请输入充值卡密码!");
            } else {
                // state is set to 2 only after every check passes, just before the confirmation
                // dialog that lists amount, card number and password.
                unnamed.RechargeMenu.state = 2;
                unnamed.TipPanel.showDialog("您确定充值" + unnamed.RechargeMenu.amountText + "元吗?\n卡号:" + unnamed.RechargeMenu.accountText + "\n密码:" + unnamed.RechargeMenu.passwordText, 0);
            }
        } else if (unnamed.RechargeMenu.amountText.equals("")) {  // 其他充值
            unnamed.TipPanel.showSureDialog("请输入充值面额!");
        } else if (unnamed.RechargeMenu.amountValue <= 0) {
            unnamed.TipPanel.showSureDialog("请输入正确的充值面额!");
        } else {
            unnamed.RechargeMenu.state = 2;
            unnamed.TipPanel.showDialog("您确定充值" + unnamed.RechargeMenu.amountText + "元吗?", 0);
        }
    }
}
