/*
 * Builds, runs and draws a recharge form for one payment channel chosen from RechargeMenu. open
 * must run first: it lays out a scrollable header holding the channel icon and label, registers
 * that header with ImageCache, builds a MenuManager group of input rows and two buttons, and
 * clears the typed values kept in RechargeMenu. After that, processInput runs each frame: it
 * copies text from WindowRegistry input windows into RechargeMenu and reports the user's choice.
 * draw paints the header, labels and values at the same row positions open used, and confirm
 * checks the values before asking the user to confirm.
 */
package unnamed;

public final class ChargeDialog {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int panelWidth = TipPanel.panelWidth - 10;
    private static int contentHeight;
    /**
     * Scales with screen width: 5 at 240 pixels and 10 at 480, so buttonWidth becomes 50 or 60;
     * buttonWidth can use margin because static fields are initialized in textual order.
     */
    private static int margin = 5 * screenWidth / 240;
    private static int frameHeight = TipPanel.getFrameHeight(8);
    private static int fontHeight = UiDraw.getFontHeight();
    private static int buttonWidth = 40 + (2 * margin);
    /**
     * Index into RechargeMenu's iconPaths, channelLabels and channelNames arrays; open sets it and
     * draw reads it.
     */
    private static short channel;
    /**
     * Height of the header scroll area; open may shrink it so that at least 85 pixels remain for
     * the input rows, and draw derives the row gap from it.
     */
    private static int headerHeight;
    /**
     * 1 while the menu takes input and 0 while the header scroll area does; processInput passes
     * mode 3 to whichever side has focus and mode 2 to the other.
     */
    private static byte focus;

    /**
     * Must run before processInput and draw for the chosen channel, since both read the layout
     * fields, the cached header entry and the menu group set up here.
     */
    public static void open(int channel) {
        ChargeDialog.channel = (short) channel;
        // Refreshed from TipPanel on each open rather than relying on the values captured when the
        // class loaded.
        panelWidth = TipPanel.panelWidth - 10;
        contentHeight = (TipPanel.footerY - 15) - frameHeight;
        String str = "chargeInfo";
        String[] items = new String[]{"chargeInfo_value", "chargeInfo_account", "chargeInfo_password", "chargeInfo_charge", "chargeInfo_game"};
        int w0 = UiDraw.stringWidth("密码：(单位：元)");
        // Input width is what remains of the panel after 25 pixels of padding and the width of the
        // widest label.
        int inputWidth = (panelWidth - 25) - w0;
        UiDraw.stringWidth("重新选择充值方式");
        int h0 = UiDraw.getImageHeight(RechargeMenu.iconPaths[ChargeDialog.channel]);
        // A missing or zero-height icon falls back to 48 pixels, so the header still gets room.
        if (h0 <= 0) {
            h0 = 48;
        }
        int w2 = TipPanel.measureText(RechargeMenu.channelLabels[ChargeDialog.channel], panelWidth - 15);
        int h1 = GameScreen2.getTileY(h0, 0);
        int h2 = h1 + w2;
        // Header height is the icon area plus the measured label value plus 5; for example, h1 60
        // and w2 40 give 105.
        headerHeight = h2 + 5;
        int h3 = contentHeight - headerHeight;
        // Keeps at least 85 pixels below the header; for example, contentHeight 180 with
        // headerHeight 120 leaves 60, so headerHeight becomes 95 and h3 becomes 85. After this
        // step contentHeight minus headerHeight always equals h3, and draw relies on that.
        if (h3 < 85) {
            h3 = 85;
            headerHeight = contentHeight - 85;
        }
        // Removing the entry first lets a reopen replace any earlier entry with the same key.
        ImageCache.removeEntry(str);
        ImageCache.addEntry(str, new short[]{(short) (10 + TipPanel.panelX), (short) (10 + TipPanel.contentY), (short) (panelWidth - 15), (short) headerHeight});
        // The scrollable content is the full icon-plus-label height plus 10, which can exceed the
        // visible headerHeight after clamping, so the header can be dragged.
        ImageCache.setSize(str, panelWidth - 15, 5 + 5 + h1 + w2);
        // Three 25-pixel rows take 75 pixels and 10 more go to padding; the rest splits into four
        // gaps. For example, h3 125 gives 10, and the 85 minimum gives 0.
        int rowGap = ((h3 - 75) - 10) / 4;
        int h4 = TipPanel.getFrameHeight(11);
        MenuManager.removeMenu(str, true);
        // The account and password rows exist only when resultCode is 0, so item indexes shift:
        // with those rows the buttons are 3 and 4, without them 1 and 2. processInput depends on
        // this.
        CommandQueue.addPositionedCommand(items[0], 24, -1, -1, "", inputWidth);
        if (RechargeMenu.resultCode == 0) {
            CommandQueue.addPositionedCommand(items[1], 24, -1, -1, "", inputWidth);
            CommandQueue.addPositionedCommand(items[2], 24, -1, -1, "", inputWidth);
        }
        CommandQueue.addPositionedCommand(items[3], 8, 3076, 3076, "支付", buttonWidth);
        CommandQueue.addPositionedCommand(items[4], 8, 2547, 2547, "返回", buttonWidth);
        // Item positions are assigned only when addGroup returns 0.
        if (MenuManager.addGroup(str) == 0) {
            int x = (TipPanel.panelX + 5) + 10;
            int y = ((((5 + TipPanel.contentY) + headerHeight) + 5) + rowGap);
            // Each field sits to the right of its label and is centered in a 25-pixel row by (25 -
            // h4) / 2.
            MenuManager.addItemAt(str, items[0], x + w0, y + ((25 - h4) / 2));
            if (RechargeMenu.resultCode == 0) {
                MenuManager.addItemAt(str, items[1], x + w0, ((y + rowGap) + 25) + ((25 - h4) / 2));
                MenuManager.addItemAt(str, items[2], x + w0, (y + (2 * (rowGap + 25))) + ((25 - h4) / 2));
            }
            // Both buttons share one row near the panel bottom: pay at the left edge and back at
            // the right edge.
            int y2 = ((TipPanel.panelY + TipPanel.panelHeight) - 10) - (2 * frameHeight);
            MenuManager.addItemAt(str, items[3], 5 + TipPanel.panelX, (5 + y2) + frameHeight);
            MenuManager.addItemAt(str, items[4], ((TipPanel.panelX + TipPanel.panelWidth) - 5) - buttonWidth, (5 + y2) + frameHeight);
        }
        // Clears earlier entries so a reopened form starts empty, with focus on the menu.
        RechargeMenu.amountText = "";
        RechargeMenu.accountText = "";
        RechargeMenu.passwordText = "";
        RechargeMenu.amountValue = 0;
        focus = (byte) 1;
    }

    /**
     * Called each frame; returns -1 to stay open, 2 when pay is chosen, and 0 when the form should
     * close after its input windows are cleared.
     */
    public static int processInput() {
        String text = WindowRegistry.getWindowText("value");
        // Only nonempty text that differs from the stored value is copied, so emptying a window
        // leaves the stored text in place. A non-numeric amount is rejected with a dialog and its
        // window is removed.
        if (!text.equals("") && !text.equals(RechargeMenu.amountText)) {
            if (ThreadUtil.isNumeric(text)) {
                RechargeMenu.amountText = text;
                RechargeMenu.amountValue = ThreadUtil.parseInt(text);
            } else {
                TipPanel.showSureDialog("请输入数值型的面额值!");
                WindowRegistry.removeWindow("value");
            }
        }
        text = WindowRegistry.getWindowText("chargeaccount");
        if (!text.equals("") && !text.equals(RechargeMenu.accountText)) {
            RechargeMenu.accountText = text;
        }
        text = WindowRegistry.getWindowText("chargepass");
        if (!text.equals("") && !text.equals(RechargeMenu.passwordText)) {
            RechargeMenu.passwordText = text;
        }
        String str = "chargeInfo";
        // Focus returns to the menu when the drag call yields 2 or when entry element 3 is at
        // least element 7; only the 2 case also discards pending input.
        int whichKey = ImageCache.handleDrag("chargeInfo", focus == 0 ? 3 : 2);
        if (whichKey == 2 || ImageCache.getEntry(str)[3] >= ImageCache.getEntry(str)[7]) {
            focus = (byte) 1;
            if (whichKey == 2) {
                WindowRegistry.clearInput();
            }
        }
        // Two key codes jump the selection straight to the pay or back button and give focus to
        // the menu.
        if (WindowRegistry.isKeyPressed(131072)) {
            focus = (byte) 1;
            TipPanel.markActionTime();
            MenuManager.setSelectedByName(str, "chargeInfo_charge");
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            focus = (byte) 1;
            TipPanel.markActionTime();
            MenuManager.setSelectedByName(str, "chargeInfo_game");
            WindowRegistry.clearInput();
        }
        // Key code 1 on the top row hands focus to the header scroll area; while that key is held,
        // its input is only cleared.
        if (focus == 1 && MenuManager.getSelected(str) == 0) {
            if (WindowRegistry.isKeyPressed(1)) {
                focus = (byte) 0;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyHeld(1)) {
                WindowRegistry.clearInput();
            }
        }
        // A result ending in 2 means the selected item was activated; exactly 1 puts focus back on
        // the menu.
        text = MenuManager.pollSelection(str, focus == 1 ? 3 : 2);
        if (text.endsWith("2")) {
            byte groupMode = MenuManager.getSelected(str);
            // Index 0 always opens the amount window. Indexes 1 and 2 act as pay and back when
            // resultCode is not 0, because the account and password rows were never added.
            if (groupMode == 0) {
                WindowRegistry.addWindow("value", "请输入充值的面额", RechargeMenu.amountText, 0, 0, 50, 1, false);
            } else if (groupMode == 1) {
                if (RechargeMenu.resultCode != 0) {
                    return 2;
                }
                WindowRegistry.addWindow("chargeaccount", "请输入充值卡号", RechargeMenu.accountText, 0, 0, 50, 0, false);
            } else if (groupMode == 2) {
                if (RechargeMenu.resultCode != 0) {
                    WindowRegistry.clearWindows();
                    return 0;
                }
                WindowRegistry.addWindow("chargepass", "请输入充值密码", RechargeMenu.passwordText, 0, 0, 50, 0, false);
            } else if (groupMode != 3) {
                if (groupMode == 4) {
                    WindowRegistry.clearWindows();
                    return 0;
                }
            } else {
                return 2;
            }
        } else if (text.equals("1")) {
            focus = (byte) 1;
        }
        return -1;
    }

    /**
     * Draws the header under a clip shifted up by the entry's scroll offset at element 5, and
     * restores the previous clip before drawing the rows.
     */
    public static void draw() {
        GameScreen.showMessageId((short) 3075);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, contentHeight);
        String str = "chargeInfo";
        MenuManager.renderMenu("chargeInfo", focus == 1, true);
        int x = TipPanel.panelX + 10;
        int y = TipPanel.contentY + 5;
        ImageCache.drawEntry(str, (x + panelWidth) - 15, y + 2, headerHeight - 7);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, 5 + y, panelWidth - 10, headerHeight - 5);
        short offsetY = ImageCache.getEntry(str)[5];
        int[] p1 = RechargeMenu.loadChannelIcon(channel, x, (5 + y) - offsetY);
        UiDraw.drawText(RechargeMenu.channelNames[channel], 5 + (x + p1[0]), 5 + (y + p1[1]) - fontHeight - offsetY, 0, 8321219);
        UiDraw.setColor(3328089);
        UiDraw.getWrappedTextBottom(RechargeMenu.channelLabels[channel], x, (5 + y) + p1[1] - offsetY, x, 5 + y, panelWidth - 10, headerHeight - 5);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(x, y + headerHeight, 10, panelWidth - 10, "", false);
        int w0 = UiDraw.stringWidth("密码：(单位：元)");
        int inputWidth = (panelWidth - 25) - w0;
        // Equals open's rowGap, because open guarantees that contentHeight minus headerHeight
        // equals h3.
        int rowGap = (((contentHeight - 75) - headerHeight) - 10) / 4;
        int y2 = y + (rowGap + headerHeight + 5);
        // Values are drawn 5 pixels right of the menu item's x, which open placed just past the
        // label width.
        int w2 = MenuManager.getItemX(str, "chargeInfo_value");
        UiDraw.drawText("面额：(单位:元)", x + 10, y2 + ((25 - fontHeight) / 2), 0, 13421772);
        TipPanel.drawClippedText(RechargeMenu.amountText, w2 + 5, y2 + ((25 - fontHeight) / 2), inputWidth, 16711680);
        if (RechargeMenu.resultCode == 0) {
            int y3 = y2 + (rowGap + 25);
            w2 = MenuManager.getItemX(str, "chargeInfo_account");
            UiDraw.drawText("卡号：", x + 10, y3 + ((25 - fontHeight) / 2), 0, 13421772);
            TipPanel.drawClippedText(RechargeMenu.accountText, w2 + 5, y3 + ((25 - fontHeight) / 2), inputWidth, 16711680);
            int y4 = y3 + (rowGap + 25);
            w2 = MenuManager.getItemX(str, "chargeInfo_password");
            UiDraw.drawText("密码：", x + 10, y4 + ((25 - fontHeight) / 2), 0, 13421772);
            TipPanel.drawClippedText(RechargeMenu.passwordText, w2 + 5, y4 + ((25 - fontHeight) / 2), inputWidth, 16711680);
        }
    }

    /**
     * Checks, in order, the amount text and a positive amountValue (so "0" fails), then the
     * account and password when resultCode is 0; the first failure shows a dialog and stops. On
     * success RechargeMenu.state becomes 2 and a confirmation dialog repeats the entered values.
     */
    public static void confirm() {
        if (RechargeMenu.resultCode == 0) {
            if (RechargeMenu.amountText.equals("")) {
                TipPanel.showSureDialog("请输入充值面额!");
            } else if (RechargeMenu.amountValue <= 0) {
                TipPanel.showSureDialog("请输入正确的充值面额!");
            } else if (RechargeMenu.accountText.equals("")) {
                TipPanel.showSureDialog("请输入充值卡号!");
            } else if (RechargeMenu.passwordText.equals("")) {
                TipPanel.showSureDialog("请输入充值卡密码!");
            } else {
                RechargeMenu.state = (byte) 2;
                TipPanel.showDialog(new StringBuffer().append("您确定充值").append(RechargeMenu.amountText).append("元吗?\n").append("卡号:").append(RechargeMenu.accountText).append("\n").append("密码:").append(RechargeMenu.passwordText).toString(), 0);
            }
        } else if (RechargeMenu.amountText.equals("")) {
            TipPanel.showSureDialog("请输入充值面额!");
        } else if (RechargeMenu.amountValue <= 0) {
            TipPanel.showSureDialog("请输入正确的充值面额!");
        } else {
            RechargeMenu.state = (byte) 2;
            TipPanel.showDialog(new StringBuffer().append("您确定充值").append(RechargeMenu.amountText).append("元吗?").toString(), 0);
        }
    }
}
