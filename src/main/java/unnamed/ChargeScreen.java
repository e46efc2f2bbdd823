/*
 * Runs a card-recharge form: setSelected lays out the "chargeInfo" menu group for one channel,
 * with a serial input, a PIN input and two buttons. update polls the input windows and the menu
 * each frame. paint draws the channel icon, name and description plus the typed values.
 * confirmCharge checks the values and opens a confirmation dialog, and submitCharge queues the
 * request. All methods share the static account, password and state fields and the layout sizes,
 * so setSelected must run before paint or update can use valid sizes. state switches between -1
 * and 0, and that value picks the mode arguments given to ImageCache.handleDrag,
 * MenuManager.pollSelection and renderMenu.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ChargeScreen {

    /**
     * Builds the query string from session, order, channel and role values plus the three given
     * type fields, then hands it to PassportSession.queueRequest under code 12. Only account and
     * password go through encodeParam; channelCode and channelLabel are appended as given.
     */
    public static void submitCharge(String channelCode, String channelLabel, int index) {
        StringBuffer url = new StringBuffer("asset/charge/vietnammc.action?");
        url.append(new StringBuffer().append("session=").append(PassportSession.getAccountName()).toString());
        url.append("&").append(new StringBuffer().append("orderId=").append(RechargeMenu.orderNumber).toString());
        url.append("&").append(new StringBuffer().append("channelCode=").append(AppConfig.getChannelNum()).toString());
        url.append("&").append(new StringBuffer().append("roleId=").append(PlayerInfo.getSessionId()).toString());
        url.append("&").append(new StringBuffer().append("typeId=").append(channelCode).toString());
        url.append("&").append(new StringBuffer().append("typeName=").append(channelLabel).toString());
        url.append("&").append(new StringBuffer().append("typeCode=").append(index).toString());
        url.append("&").append(new StringBuffer().append("account=").append(encodeParam(account)).toString());
        url.append("&").append(new StringBuffer().append("password=").append(encodeParam(password)).toString());
        PassportSession.queueRequest(12, url.toString());
    }

    /**
     * Percent-encodes the UTF-8 bytes of value and keeps letters, digits and - _ . ~ unchanged;
     * for example a space (0x20) becomes "%20" and "é" (bytes C3 A9) becomes "%C3%A9".
     */
    private static String encodeParam(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is not available.
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so without the mask a byte of 0x80 or more would be negative
            // and c >> 4 would index outside the hex digits.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
            }
        }
        return sb.toString();
    }

    /**
     * Returns 2 when the third item (charge) is activated and 0 when the fourth (back) is
     * activated after closing all input windows; otherwise it returns -1.
     */
    public static int update() {
        String text = WindowRegistry.getWindowText("chargeaccount");
        // Only non-empty window text replaces the stored serial, so an input window that comes
        // back empty keeps the previous value.
        if (!text.equals("") && !text.equals(account)) {
            account = text;
        }
        text = WindowRegistry.getWindowText("chargepass");
        if (!text.equals("") && !text.equals(password)) {
            password = text;
        }
        String menuKey = "chargeInfo";
        int motion = ImageCache.handleDrag(menuKey, state == 0 ? 3 : 2);
        // Focus returns to the menu (state -1) when handleDrag reports 2 or when slot 3 of the
        // cache entry has reached slot 7.
        if (motion == 2 || (ImageCache.getEntry(menuKey)[3] >= ImageCache.getEntry(menuKey)[7])) {
            state = -1;
            if (motion == 2) {
                WindowRegistry.clearInput();
            }
        }
        // These two key codes jump the selection straight to the charge or back button, and the
        // input is consumed so it is not processed again later in this frame.
        if (WindowRegistry.isKeyPressed(131072)) {
            state = -1;
            TipPanel.markActionTime();
            MenuManager.setSelectedByName(menuKey, "chargeInfo_charge");
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(262144)) {
            state = -1;
            TipPanel.markActionTime();
            MenuManager.setSelectedByName(menuKey, "chargeInfo_game");
            WindowRegistry.clearInput();
        }
        // Only while the first item is selected does key 1 move focus to the info box (state 0); a
        // held key is just consumed there.
        if (state == -1 && MenuManager.getSelected(menuKey) == 0) {
            if (WindowRegistry.isKeyPressed(1)) {
                state = 0;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyHeld(1)) {
                WindowRegistry.clearInput();
            }
        }
        String result = MenuManager.pollSelection(menuKey, (state == -1) ? 3 : 2);
        // A poll result ending in "2" counts as activation of the selected item; a result of
        // exactly "1" only resets focus to the menu.
        if (result.endsWith("2")) {
            byte index = MenuManager.getSelected(menuKey);
            if (index == 0) {
                WindowRegistry.addWindow("chargeaccount", "Seri", account, 0, 0, 50, 0, false);
            } else if (index == 1) {
                WindowRegistry.addWindow("chargepass", "Mã PIN", password, 0, 0, 50, 0, false);
            } else if (index == 2) {
                return 2;
            } else if (index == 3) {
                WindowRegistry.clearWindows();
                return 0;
            }
        } else if (result.equals("1")) {
            state = -1;
        }
        return -1;
    }

    /**
     * Recomputes the whole layout for channel index sel and clears the typed serial and PIN, so it
     * must run again whenever the channel changes.
     */
    public static void setSelected(int sel) {
        System.out.println(new StringBuffer().append("sel = ").append(sel).toString());
        selected = (short) sel;
        contentWidth = TipPanel.panelWidth - 10;
        panelWidth = TipPanel.footerY - 15 - lineHeight;
        String menuKey = "chargeInfo";
        String[] itemKeys = { "chargeInfo_account", "chargeInfo_password", "chargeInfo_charge", "chargeInfo_game" };
        int labelWidth = UiDraw.stringWidth("Mã PIN :");
        int inputX = contentWidth - 25 - labelWidth;
        // A non-positive height means the icon size is unknown, so 48 is used for layout.
        int iconHeight = UiDraw.getImageHeight(RechargeMenu.iconPaths[selected]);
        if (iconHeight <= 0) {
            iconHeight = 48;
        }
        int textWidth = TipPanel.measureText(RechargeMenu.channelLabels[selected], contentWidth - 15);
        int iconAreaHeight = GameScreen2.getTileY(iconHeight, 0);
        // boxWidth holds the vertical extent of the scrollable info box (icon area plus wrapped
        // text), and paint uses it as a height.
        boxWidth = iconAreaHeight + textWidth + 5;
        int remaining = panelWidth - boxWidth;
        // Keeps room for the inputs: with panelWidth 200 and boxWidth 160, remaining is 40, so
        // boxWidth becomes 115 and remaining 85, which later gives gap (85 - 60) / 3 = 8.
        if (remaining < 60) {
            remaining = 85;
            boxWidth = panelWidth - 85;
        }
        // The old entry is removed first, so repeated calls do not leave a stale box behind.
        ImageCache.removeEntry(menuKey);
        ImageCache.addEntry(menuKey, new short[] { (short) (TipPanel.panelX + 10), (short) (TipPanel.contentY + 10), (short) (contentWidth - 15), (short) boxWidth });
        ImageCache.setSize(menuKey, contentWidth - 15, iconAreaHeight + textWidth + 10);
        int gap = (remaining - 60) / 3;
        int lineH = TipPanel.getFrameHeight(11);
        // The old menu group is dropped before its commands are registered again, so a new channel
        // starts from a fresh group.
        MenuManager.removeMenu(menuKey, true);
        CommandQueue.addPositionedCommand(itemKeys[0], 24, -1, -1, "", inputX);
        CommandQueue.addPositionedCommand(itemKeys[1], 24, -1, -1, "", inputX);
        CommandQueue.addPositionedCommand(itemKeys[2], 8, 3076, 3076, "支付", buttonWidth);
        CommandQueue.addPositionedCommand(itemKeys[3], 8, 2547, 2547, "返回", buttonWidth);
        int addResult = MenuManager.addGroup(menuKey);
        // Items are positioned only when addGroup returns 0; otherwise the group is left without
        // positions.
        if (addResult == 0) {
            int x = TipPanel.panelX + 5 + 10;
            int y1 = TipPanel.contentY + 5 + boxWidth + 5;
            MenuManager.addItemAt(menuKey, itemKeys[0], x + labelWidth, y1 + gap + (25 - lineH) / 2);
            // The PIN row sits one 25-pixel row plus one gap below the serial row, and each row is
            // vertically centred by (25 - lineH) / 2.
            MenuManager.addItemAt(menuKey, itemKeys[1], x + labelWidth, y1 + (gap + 25) + gap + (25 - lineH) / 2);
            int footerY = TipPanel.panelHeight + TipPanel.panelY - 10 - 2 * lineHeight;
            MenuManager.addItemAt(menuKey, itemKeys[2], TipPanel.panelX + 5, footerY + 5 + lineHeight);
            MenuManager.addItemAt(menuKey, itemKeys[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, footerY + 5 + lineHeight);
        }
        account = "";
        password = "";
        state = -1;
    }

    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int contentWidth;
    private static int panelWidth;
    private static int boxWidth;
    private static int scale;
    private static int lineHeight;
    private static int fontHeight;
    private static int buttonWidth;
    private static byte state;
    private static short selected;

    static {
        contentWidth = TipPanel.panelWidth - 10;
        // Scales with screen width against 240 pixels: a width of 240 gives scale 5 and
        // buttonWidth 50, and 480 gives 10 and 60.
        scale = 5 * screenWidth / 0xF0;
        lineHeight = TipPanel.getFrameHeight(8);
        fontHeight = UiDraw.getFontHeight();
        buttonWidth = 40 + 2 * scale;
    }
    private static String account = "";
    private static String password = "";

    public static void paint() {
        GameScreen.showMessageId((short) 3075);
        TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, contentWidth, panelWidth);
        String menuKey = "chargeInfo";
        int x = TipPanel.panelX + 5 + 5;
        int y = TipPanel.contentY + 5;
        MenuManager.renderMenu(menuKey, state == -1, true);
        ImageCache.drawEntry(menuKey, x + contentWidth - 15, y + 2, boxWidth - 7);
        // The current clip is saved so it can be restored after the scrolled description is drawn
        // inside the box.
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(x, y + 5, contentWidth - 10, boxWidth - 5);
        // The scroll offset from the cache entry is subtracted from every y inside the box, which
        // moves icon and text upward as the box scrolls.
        short scroll = ImageCache.getEntry(menuKey)[5];
        int[] inlineOffset;
        // loadChannelIcon returns an x/y offset pair that places the channel name beside the icon
        // and the wrapped description below it.
        int iconX = (inlineOffset = RechargeMenu.loadChannelIcon(selected, x, y + 5 - scroll))[0];
        int iconY = inlineOffset[1];
        UiDraw.drawText(RechargeMenu.channelNames[selected], x + 5 + iconX, y + 5 + iconY - fontHeight - scroll, 0, 8321219);
        UiDraw.setColor(3328089);
        UiDraw.getWrappedTextBottom(RechargeMenu.channelLabels[selected], x, y + 5 + iconY - scroll, x, y + 5, contentWidth - 10, boxWidth - 5);
        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(x, y + boxWidth, 10, contentWidth - 10, "", false);
        int scrollPos = CommandQueue.getCooldown("chargeInfo_password");
        // Gives the same gap as setSelected, including the clamped case, because boxWidth is then
        // panelWidth - 85 and the result is again (85 - 60) / 3.
        int gap = (panelWidth - 50 - boxWidth - 10) / 3;
        int y1 = y + gap + boxWidth + 5;
        MenuManager.getItemX(menuKey, "chargeInfo_value");
        int inputX = MenuManager.getItemX(menuKey, "chargeInfo_account");
        UiDraw.drawText("Seri :", x + 10, y1 + (25 - fontHeight) / 2, 0, 13421772);
        // Each value is drawn from its menu item's x position, and the command's cooldown is
        // passed as the offset for the clipped text.
        TipPanel.drawClippedText(account, inputX + 5, y1 + (25 - fontHeight) / 2, CommandQueue.getCooldown("chargeInfo_account"), 16711680);
        int y2 = y1 + gap + 25;
        inputX = MenuManager.getItemX(menuKey, "chargeInfo_password");
        UiDraw.drawText("Mã PIN :", x + 10, y2 + (25 - fontHeight) / 2, 0, 13421772);
        TipPanel.drawClippedText(password, inputX + 5, y2 + (25 - fontHeight) / 2, scrollPos, 16711680);
    }

    /**
     * Checks the serial first and then the PIN, and shows a prompt for the first one that is
     * empty; only when both are set does it set RechargeMenu.state to 2 and show the confirmation
     * with both values appended.
     */
    public static void confirmCharge() {
        if (account.equals("")) {
            TipPanel.showSureDialog(LocaleStrings.localize(1744, "di_提示输充值卡号", null));
        } else if (password.equals("")) {
            TipPanel.showSureDialog(LocaleStrings.localize(1743, "di_提示输充值卡密", null));
        } else {
            RechargeMenu.state = 2;
            TipPanel.showDialog(new StringBuffer().append(LocaleStrings.localize(1727, "re_提示充值确定", new String[][] { {
                    "钱值", "" } }))
                    .append("\n").append("Seri :").append(account).append("\n")
                    .append("Mã PIN :").append(password).toString(), 0);
        }
    }
}
