/*
 * Runs a multi-step screen for moving a character to another server, driven by the static byte
 * state that both updateShiftState and drawShiftScreen branch on. The caller polls
 * updateShiftState for input; it returns 0 when the caller should leave the screen and -1
 * otherwise, and drawShiftScreen renders whatever the current state shows. The on*Received and
 * onShiftServerReply handlers parse replies read through DataReader under the given key, and then
 * move state forward and fill the shared fields serverIndexes, pendingServerNames, pendingMessage
 * and the countdown. Outgoing requests are built in a named DataReader output buffer, turned into
 * bytes, closed, and queued with PacketBatch.addPayload.
 */
package unnamed;

public final class ServerShiftScreen {
    /**
     * Values used are -1, 0, 1, 2, 3, 5, 6, 9, 10, 11 and 12. Every value of 10 or more also runs
     * the countdown in updateShiftState and the detail drawing in drawShiftScreen.
     */
    private static byte state = 0;

    /**
     * Set when the operate menu is built in state 0, before state becomes 1, so the state 1
     * drawing can always read it.
     */
    private static short panelHeight;

    /**
     * targetServerId and targetServerName are picked from the server list in state 3 and written,
     * id first, into the commit request in state 5.
     */
    private static String targetServerId;

    private static String targetServerName;

    // 0: the server list has focus, 1: the menu buttons have focus
    private static byte listMode = 0;

    /**
     * Two cached reply texts indexed by the reply's second int. Index 1 serves the first
     * operate-menu item and index 0 the second, so a repeat press shows the cached text without
     * sending a new request.
     */
    private static String[] pendingServerNames;

    /**
     * For each offered server that was found, in reply order, its column index into the column-2
     * server id and name tables; unknown ids are left out.
     */
    private static int[] serverIndexes;

    /**
     * Built by onShiftStartReceived and reused to reopen the cancel dialog when the user declines
     * the cancel confirmation in state 12.
     */
    public static String pendingMessage;

    /**
     * Set only by requestShiftStart and cleared at the end of onShiftStartReceived, where it
     * decides whether shiftResult becomes 1 or 0.
     */
    private static boolean isShifting = false;

    private static int shiftResult;

    /**
     * Counts down by elapsed game time in states of 10 or more; it is divided by 1000 before being
     * formatted for display.
     */
    private static long remainingTime;

    /**
     * Elapsed-time reading from the previous countdown tick, so each tick subtracts only the time
     * since the last one.
     */
    private static long lastTickTime;

    /**
     * The last long in the shift-start reply, echoed back in the cancel request.
     */
    private static long savedToken;

    /**
     * The group is removed before the three commands are re-added, so repeated calls do not stack
     * items. Item positions are only placed when addGroup returns 0.
     */
    public static void showMainMenu() {
        state = 0;
        String str = "shiftMainmenu";

        MenuManager.removeMenu(str, true);
        CommandQueue.addPositionedCommand(str + "switch", 22, 3667, 3667, "切换账号", TipPanel.panelWidth / 2);
        CommandQueue.addPositionedCommand(str + "freeServer", 22, 3606, 3606, "自由转服", TipPanel.panelWidth / 2);
        CommandQueue.addPositionedCommand(str + "return", 8, 2547, 2547, "", GameScreen.buttonWidth);

        byte b2 = 30;
        // Total block height is two large frames, one button frame and the 30-pixel gap, centred
        // vertically. For example, a screen height of 320 with frame heights 40 and 30 gives h2 =
        // 140 and Y = 90.
        int h2 = 2 * TipPanel.getFrameHeight(22) + TipPanel.getFrameHeight(8) + b2;
        int Y = (GameScreen.screenHeight - h2) / 2;
        if (MenuManager.addGroup(str) == 0) {
            MenuManager.addItemAt(str, str + "switch", (GameScreen.screenWidth - TipPanel.panelWidth / 2) / 2, (Y + b2 / 2));
            MenuManager.addItemAt(str, str + "freeServer", (GameScreen.screenWidth - TipPanel.panelWidth / 2) / 2, (Y + TipPanel.getFrameHeight(22) + 20));
            // The return button is right-aligned at 9/10 of the panel width, on the same row
            // spacing as the two large items, 25 pixels below the second of them.
            MenuManager.addItemAt(str, str + "return", TipPanel.panelX + TipPanel.panelWidth * 9 / 10 - 5 - GameScreen.buttonWidth, (Y + TipPanel.getFrameHeight(22) * 2 + 25));
        }
        // Synced here so the server tables are in place before the list or the shift replies need
        // them.
        syncServerData();
        GameScreen.setEnabled(false);
    }

    /**
     * In mode 1, points LoginScreen2's tables at LoginScreen's arrays; only references are
     * assigned, so both classes then share the same arrays. In any other mode it changes nothing.
     */
    static void syncServerData() {
        if (CopyerList.getMode() == 1) {
            LoginScreen2.categories = LoginScreen.areaNames;
            LoginScreen2.connectNames = LoginScreen.groupNames;
            LoginScreen2.flagBytes = LoginScreen.byteTable;
            LoginScreen2.mapLabels = LoginScreen.serverNames;
            LoginScreen2.mapKeys = LoginScreen.serverIds;
            LoginScreen2.bannerTexts = LoginScreen.addressTable;
            LoginScreen2.bannerLabels = LoginScreen.menuKeys;
            LoginScreen2.serverLevels = LoginScreen.serverFlags;
            LoginScreen2.serverLoads = LoginScreen.levelTable;
            LoginScreen2.intTable = LoginScreen.flagTable;
            LoginScreen2.serverIcons = LoginScreen.extraTable;
            LoginScreen2.serverByteFlags = LoginScreen.menuIcons;
            LoginScreen2.menuTips = LoginScreen.hostTable;
            LoginScreen2.layoutTexts = LoginScreen.detailTable;
            LoginScreen2.iconSizes = LoginScreen.serverLoads;
        }
    }

    /**
     * Always moves to state 11. Mode 0 opens a two-button dialog whose first key "cancel_shift" is
     * what state 11 looks for through getTipText. Mode 1 shows a single-answer dialog. Any other
     * value opens no dialog.
     */
    private static void handleCancelShiftResult(int paramInt, String paramString) {
        state = 11;
        String str1;
        String str2;
        if (paramInt == 0) {
            String str4 = "cancel_shift";
            String str3 = TipPanel.returnKey;
            str1 = "取消转服";
            str2 = "";
            TipPanel.openDialog(paramString, new String[] { str4, str3 }, new short[] { 3611, 2547 }, new String[] { str1, str2 }, 0);
        }
        else if (paramInt == 1) {
            TipPanel.showSureDialog(paramString);
            TipPanel.setTipVisible(false);
        }
    }

    /**
     * While a tip is showing, only that tip is polled and hidden once answered; no state branch
     * runs that frame. Each branch keeps its state until an answer arrives, so calling this every
     * frame is required.
     */
    public static int updateShiftState() {
        if (TipPanel.isTipShowing()) {
            if (TipPanel.checkTipResult() >= 0)
                TipPanel.setTipVisible(false);
        }
        else if (state == 0) {
            // Local outcome flag: 0 means leave the screen and -1 means stay.
            int addY;
            if (WindowRegistry.isKeyPressed(262144)) {
                WindowRegistry.clearInput();
                addY = 0;
            }
            else {
                String str = MenuManager.pollSelection("shiftMainmenu", 3);
                // Only a poll result ending in "2" counts as a chosen item; getSelected then gives
                // its index in the order the items were added.
                if (str.endsWith("2")) {
                    byte b = MenuManager.getSelected("shiftMainmenu");
                    if (b == 0) {
                        TipPanel.showDialog(LocaleStrings.localize(1755, "di_提示返回重登录", null), 0);
                        // State -1 waits for the answer to the return-to-login dialog.
                        state = -1;
                        addY = -1;
                    }
                    else if (b == 1) {
                        String str1 = "shiftOperatemenu";
                        MenuManager.removeMenu(str1, true);
                        CommandQueue.addPositionedCommand(str1 + "rule", 9, 3604, 3604, "转服规则", TipPanel.panelWidth / 2);
                        CommandQueue.addPositionedCommand(str1 + "process", 9, 3605, 3605, "转服流程", TipPanel.panelWidth / 2);
                        CommandQueue.addPositionedCommand(str1 + "shift", 8, 3612, 3612, "转服", GameScreen.buttonWidth);
                        CommandQueue.addPositionedCommand(str1 + "return", 8, 2547, 2547, "返回", GameScreen.buttonWidth);
                        // The description box is as tall as the wrapped text plus 10 pixels of
                        // padding.
                        panelHeight = (short)(TipPanel.measureText(LocaleStrings.localize(1729, "di_提示转服功能", null), TipPanel.panelWidth - 20) + 10);
                        // The free height between the text box and the footer, less the margin, 10
                        // pixels and two item frames, is split into three equal gaps. For example,
                        // footerY 300, panelHeight 100, margin 20 and frame 30 give
                        // (300-100-20-10-60)/3 = 36.
                        int i = (TipPanel.footerY - panelHeight - GameScreen.margin - 10 - 2 * TipPanel.getFrameHeight(9)) / 3;
                        int j = TipPanel.contentY + 5 + panelHeight;
                        if (MenuManager.addGroup(str1) == 0) {
                            MenuManager.addItemAt(str1, str1 + "rule", (GameScreen.screenWidth - TipPanel.panelWidth / 2) / 2, (j + i));
                            MenuManager.addItemAt(str1, str1 + "process", (GameScreen.screenWidth - TipPanel.panelWidth / 2) / 2, (j + i * 2 + TipPanel.getFrameHeight(9)));

                            // Both bottom buttons share this row, 5 pixels above the panel's
                            // bottom edge.
                            int j1 = TipPanel.panelY + TipPanel.panelHeight - 5 - TipPanel.getFrameHeight(8);

                            MenuManager.addItemAt(str1, str1 + "shift", TipPanel.panelX + 5, j1);
                            MenuManager.addItemAt(str1, str1 + "return", TipPanel.panelX + TipPanel.panelWidth - 5 - GameScreen.buttonWidth, j1);
                        }
                        state = 1;
                        addY = -1;
                    }
                    else if (b == 2) {
                        addY = 0;
                    }
                    else {
                        addY = -1;
                    }
                }
                else {
                    addY = -1;
                }
            }
            if (addY == 0) {
                GameScreen.initSubsystems();
                return 0;
            }
        }
        else if (state == -1) {
            // Answer 0 clears the server data, hides the login screen and enters startup, 1
            // returns to the main menu, and no answer yet leaves state -1 in place.
            int addY = TipPanel.checkTipResult();
            if (addY == 0) {
                LoginScreen2.clearServerData();
                LoginScreen.hide();
                GameStateMachine.enterStartup();
            }
            else if (addY == 1) {
                state = 0;
            }
        }
        else if (state == 1) {
            int addY;
            if (WindowRegistry.isKeyPressed(262144)) {
                WindowRegistry.clearInput();
                addY = 0;
            }
            else {
                String str = MenuManager.pollSelection("shiftOperatemenu", 3);
                if (str.endsWith("2")) {
                    // Operate-menu indices follow the order the items were added: rule, process,
                    // shift, return.
                    byte b = MenuManager.getSelected("shiftOperatemenu");
                    if (b == 0) {
                        state = 2;
                        // With no cached text, a placeholder dialog is shown and a request is
                        // sent; onShiftServerReply then replaces the dialog with the real text and
                        // caches it.
                        if (pendingServerNames != null && pendingServerNames[1] != null && !pendingServerNames[1].equals("")) {
                            GameScreen.showDialog(pendingServerNames[1], (short)3608, null, 0);
                        }
                        else {
                            GameScreen.showDialog(LocaleStrings.localize(53, "di_联网数据请求", null), (short)3608, null, 0);
                            sendShiftServerRequest(1);
                        }
                        addY = -1;
                    }
                    else if (b == 1) {
                        state = 2;
                        if (pendingServerNames != null && pendingServerNames[0] != null && !pendingServerNames[0].equals("")) {
                            GameScreen.showDialog(pendingServerNames[0], (short)3609, null, 0);
                        }
                        else {
                            GameScreen.showDialog(LocaleStrings.localize(53, "di_联网数据请求", null), (short)3609, null, 0);
                            sendShiftServerRequest(0);
                        }
                        addY = -1;
                    }
                    else if (b == 2) {
                        // Sends an empty-payload request and shows a waiting message. The state
                        // stays 1 until a reply handler such as onServerListReceived moves it on.
                        PacketBatch.addPayload((short)6434, new byte[0]);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1749, "di_提示请转服资格", null));
                        addY = -1;
                    }
                    else if (b == 3) {
                        GameScreen.drawBox(1714690, 80, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight);
                        // Leaving through addY 0 rebuilds the main menu rather than returning 0 to
                        // the caller.
                        addY = 0;
                    }
                    else {
                        addY = -1;
                    }
                }
                else {
                    addY = -1;
                }
            }
            if (addY == 0)
                showMainMenu();
        }
        else if (state == 2) {
            // State 2 only waits for the info dialog to be dismissed.
            if (GameScreen.pollConfirmDialog() == 0)
                state = 1;
        }
        else if (state == 6) {
            int addY = TipPanel.checkTipResult();
            // Answer 0 builds the list and enters state 3, and answer 1 goes back to the operate
            // menu.
            if (addY == 0) {
                state = 3;
                initServerList();
            }
            else if (addY == 1) {
                state = 1;
            }
        }
        else if (state == 3) {
            String str1 = "serverList";
            int addY = 0;
            int result = -1;
            // A value of 0 lets this block read input itself; a value of 2 goes straight to the
            // confirmation step with the current focus.
            int addX = TipPanel.getActionState();
            // leaving this block early skips the confirmation handling below
            input: {
                if (addX == 0) {
                    // With the return button focused, key 1, either pressed or held, hands focus
                    // back to the list.
                    if (listMode == 1 && MenuManager.getSelected(str1) == 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            listMode = 0;
                            WindowRegistry.clearInput();
                            break input;
                        }
                        if (WindowRegistry.isKeyHeld(1)) {
                            listMode = 0;
                            WindowRegistry.clearInput();
                            break input;
                        }
                    }
                    if (WindowRegistry.isKeyPressed(262144)) {
                        listMode = 1;
                        MenuManager.setSelected(str1, 0);
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        break input;
                    }
                    // The menu is polled with mode 3 when it has focus and 2 otherwise; the list
                    // below gets the opposite, so only the focused side reacts fully.
                    String str = MenuManager.pollSelection(str1, (listMode == 1) ? 3 : 2);
                    if (str.endsWith("2")) {
                        addY = 1;
                        WindowRegistry.clearInput();
                    }
                    else if (str.endsWith("1")) {
                        listMode = 1;
                        break input;
                    }
                    // handleInput returns either a row position or a signal: a value equal to the
                    // item count means the user moved past the last row, -100 or less returns
                    // focus to the list, and 10000 or more confirms a row.
                    int k = ListManager.handleInput(str1, (listMode == 0) ? 3 : 2);
                    // An empty list cannot keep focus, so focus moves to the return button.
                    if (ListManager.getItemCount(str1) <= 0 && listMode == 0) {
                        listMode = 1;
                    }
                    else if (k == ListManager.getItemCount(str1) && listMode == 0) {
                        listMode = 1;
                        WindowRegistry.clearInput();
                    }
                    else if (k <= -100) {
                        listMode = 0;
                    }
                    else if (k >= 10000) {
                        addY = 1;
                        listMode = 0;
                    }
                }
                if (addX == 2 || addY != 0) {
                    if (listMode == 0) {
                        // The selected row is mapped through serverIndexes into column 2 of the id
                        // and name tables; row 1 with serverIndexes {0, 2} picks column 2.
                        int i = ListManager.getSelected(str1);
                        targetServerId = LoginScreen2.mapKeys[2][serverIndexes[i]];
                        targetServerName = LoginScreen2.bannerTexts[2][serverIndexes[i]];
                        state = 5;

                        TipPanel.showDialog(LocaleStrings.localize(1726, "re_提示确定转入新服", new String[][]{{ "服务器名", LoginScreen2.bannerTexts[2][serverIndexes[i]] }}), 0);
                        UiDraw.fillTiled(1714690, 80, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight);
                    }
                    else if (listMode == 1) {
                        // Confirming while the return button has focus tears down the list and its
                        // command before going back to state 1.
                        CommandQueue.removeCommand(str1);
                        ListManager.removeList(str1);
                        result = 0;
                    }
                }
            }
            if (result == 0)
                state = 1;
        }
        else if (state == 5) {
            int addY = TipPanel.checkTipResult();
            // Yes sends the commit with id then name, and either answer goes back to the list in
            // state 3.
            if (addY == 0) {
                String str1 = targetServerId;
                String str2 = targetServerName;
                String str3 = str1;
                String str4 = "reqShiftserverCommit";
                DataReader.createOutput(str4);
                DataReader.writeUTF(str4, str3);
                DataReader.writeUTF(str4, str2);
                byte[] arrayOfByte = DataReader.toByteArray(str4);
                DataReader.closeOutput(str4);
                PacketBatch.addPayload((short)6436, arrayOfByte);
                TipPanel.showInfoDialog(LocaleStrings.localize(1733, "di_提示提交转服", null));
                state = 3;
            }
            else if (addY == 1) {
                state = 3;
            }
        }
        else if (state == 9) {
            int addY = TipPanel.checkTipResult();
            // Any answer enters startup and requests the shift start, whose reply is handled by
            // onShiftStartReceived.
            if (addY >= 0) {
                GameStateMachine.enterStartup();
                requestShiftStart();
                TipPanel.showInfoDialog(LocaleStrings.localize(1750, "di_提示请求转服信", null));
            }
        }
        else if (state >= 10) {
            // The countdown runs only while positive, so it fires once. For example, 5000 left,
            // last tick at 1000 and now 1600 leaves 4400.
            if (remainingTime > 0L) {
                long l = GameStateMachine.getElapsed();
                remainingTime -= l - lastTickTime;
                lastTickTime = GameStateMachine.getElapsed();
                if (remainingTime <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1753, "di_提示角色数据正转入他服", null));
                    return 0;
                }
            }
            if (state == 11) {
                int addY = TipPanel.checkTipResult();
                // getTipText gives the key of the chosen button, so picking "cancel_shift" asks
                // for confirmation; any other answer returns 0.
                String str = TipPanel.getTipText(addY);
                if (str.equals("cancel_shift")) {
                    TipPanel.showDialog(LocaleStrings.localize(1747, "di_提示确定要取消转服", null), 0);
                    state = 12;
                }
                else if (addY >= 0) {
                    return 0;
                }
            }
            else if (state == 12) {
                int addY = TipPanel.checkTipResult();
                // Yes sends the cancel request with savedToken and returns to state 11, and no
                // reopens the cancel dialog from pendingMessage.
                if (addY == 0) {
                    sendCancelShift();
                    TipPanel.showInfoDialog(LocaleStrings.localize(1613, "di_联网取消转服", null));
                    state = 11;
                }
                else if (addY == 1) {
                    handleCancelShiftResult(0, pendingMessage);
                }
            }
            else if (state == 10) {
                int addY = TipPanel.checkTipResult();
                // Either answer leaves the screen, but only answer 0 submits the login first.
                if (addY == 0) {
                    LoginScreen2.submitLogin();
                    return 0;
                }
                if (addY == 1) {
                    return 0;
                }
            }
        }
        return -1;
    }

    public static void drawShiftScreen() {
        GameScreen.releaseBackup();
        // The full-screen tiled background is drawn only in layout 0 while in mode 1.
        if (GameScreen.getLayoutType() == 0 && CopyerList.getMode() == 1)
            UiDraw.fillTiled(GameScreen.paletteGroups[2][0], GameScreen.paletteGroups[2][1], 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (state == 0) {
            // Repeats the layout arithmetic in showMainMenu, so the window frames the same items;
            // its width is 4/5 of the panel, starting 1/10 in.
            int Y = 30;
            int h2 = 2 * TipPanel.getFrameHeight(22) + TipPanel.getFrameHeight(8) + Y;
            int b = (GameScreen.screenHeight - h2) / 2;
            TipPanel.drawWindow(4, (TipPanel.panelX + (TipPanel.panelWidth / 10)), b, (TipPanel.panelWidth << 2) / 5, h2);
            MenuManager.renderMenu("shiftMainmenu", true, true);
        }
        else if (state == -1) {
            TipPanel.drawTip();
        }
        else if (state == 1) {
            byte b = 1;
            GameScreen.showMessageId((short)3610);
            int i = TipPanel.contentY + 5;
            TipPanel.drawWindow(5, TipPanel.panelX + 5, i, TipPanel.panelWidth - 10, panelHeight);
            TipPanel.drawShadowedText(LocaleStrings.localize(1729, "di_提示转服功能", null), TipPanel.panelX + 10 + UiDraw.stringWidth("使用"), i + 5, TipPanel.panelX + 10, i + 5, TipPanel.panelWidth - 20, panelHeight, 16777215, 0);
            MenuManager.renderMenu("shiftOperatemenu", true, true);
        }
        else if (state == 2) {
            GameScreen.drawMessage();
        }
        else if (state == 6) {
            TipPanel.drawTip();
        }
        else if (state == 3) {
            TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3668, false);
            TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
            String str1 = "serverList";
            MenuManager.renderMenu(str1, (listMode == 1), true);
            // Entries 0 to 3 are the x, y, width and height given to addList in initServerList.
            short s1 = ListManager.getList(str1)[0];
            short s2 = ListManager.getList(str1)[1];
            short s3 = ListManager.getList(str1)[2];
            short s4 = ListManager.getList(str1)[3];
            if (ListManager.getItemCount(str1) <= 0) {
                TipPanel.drawWindow(5, s1, s2, s3, s4);
                TipPanel.drawOutlinedText(LocaleStrings.localize(5, "di_列表为空", null), s1 + 5, s2 + 10, 8321219, 0, 0);
            }
            else {
                ListManager.drawList(str1, s1 + s3, s2, s4);
                // Row height is entry 5 divided by the item count, minus 3. For example, 350 over
                // 10 items gives 32. Entry 4 is subtracted from every row offset below, so it acts
                // as the scroll offset.
                int i = ListManager.getList(str1)[5] / ListManager.getItemCount(str1) - 3;
                short s5 = ListManager.getList(str1)[4];
                int[] arrayOfInt = UiDraw.getClip();
                UiDraw.setClip(s1, s2 - 3, s3, s4);
                for (int j = 0; j < ListManager.getItemCount(str1); j++) {
                    int k;
                    // A row is drawn only if its bottom is below the list top and its top is
                    // within the list height.
                    if ((k = ListManager.getItemOffset(str1, j)) + i - s5 > 0 && k - s5 <= s4) {
                        int m = (ListManager.getSelected(str1) == j && listMode == 0) ? 1 : 0;
                        TipPanel.drawWindow(5, s1, s2 + k - s5, s3, i);
                        int n = s2 - s5 + k;
                        // Each row shows its index and server name on the left and the server's
                        // level text right-aligned, both looked up through serverIndexes.
                        TipPanel.drawOutlinedText(j + "." + LoginScreen2.bannerTexts[2][serverIndexes[j]], s1 + 5, n + (i - GameScreen.fontHeight) / 2, 8321219, 0, 0);
                        TipPanel.drawOutlinedText(LoginScreen2.helpTexts2[LoginScreen2.serverLevels[2][serverIndexes[j]]], s1 + s3 - 5 - UiDraw.stringWidth(LoginScreen2.helpTexts2[LoginScreen2.serverLevels[2][serverIndexes[j]]]), n + (i - GameScreen.fontHeight) / 2, 8321219, 0, 0);
                        // The focus frame is 2 pixels wider on each side and 3 pixels taller top
                        // and bottom than the row.
                        if (m != 0)
                            TipPanel.drawWindow(3, s1 - 2, s2 + k - 3 - s5, s3 + 4, i + 6);
                    }
                }
                // Restores the clip saved before the rows so later drawing is not cut to the list
                // area.
                UiDraw.setClip(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
                TipPanel.drawTextPanel(s1, s2 + s4, 10, s3, "", false);
            }
        }
        else if (state == 5) {
            TipPanel.drawTip();
        }
        else if (state == 9) {
            TipPanel.drawTip();
        }
        else if (state >= 10) {
            LoginScreen2.drawCountryDetail();
            if (state == 11) {
                TipPanel.drawTip();
            }
            else if (state == 12) {
                TipPanel.drawTip();
            }
            else if (state == 10) {
                TipPanel.drawTip();
            }
        }
        // Any showing tip is drawn last, on top of the state's own drawing.
        if (TipPanel.isTipShowing()) {
            TipPanel.setTipPending(false);
            TipPanel.drawTip();
        }
    }

    /**
     * Focus always starts on the list. Adds one item of height 35 per entry of serverIndexes; if
     * serverIndexes is null the list stays empty and the update loop moves focus to the return
     * button.
     */
    private static void initServerList() {
        listMode = 0;
        String str = "serverList";
        CommandQueue.removeCommand("serverList");
        CommandQueue.addPositionedCommand(str + "return", 8, 2547, 2547, "", GameScreen.buttonWidth);
        if (MenuManager.addGroup(str) == 0)
            MenuManager.addItemAt(str, str + "return", TipPanel.panelX + TipPanel.panelWidth - 5 - GameScreen.buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - GameScreen.margin);
        ListManager.removeList(str);
        if (ListManager.addList(str, new short[] { (short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 15), (short)(TipPanel.footerY - 15 - GameScreen.margin) }) == 0 &&
                serverIndexes != null)
            for (int b = 0; b < serverIndexes.length; b++)
                ListManager.setItemSize(str, 35);
    }

    /**
     * The single byte picks which text the server sends back; onShiftServerReply stores the reply
     * under the index it carries.
     */
    public static void sendShiftServerRequest(int i) {
        String str = "reqShiftServerIllu";
        DataReader.createOutput(str);
        DataReader.writeByte(str, (byte)i);
        byte[] arrayOfByte = DataReader.toByteArray(str);
        DataReader.closeOutput(str);
        PacketBatch.addPayload((short)6432, arrayOfByte);
    }

    /**
     * The reply is read in order: one skipped int, the slot index, then the text. The array is
     * created on first use and later replies overwrite their slot.
     */
    public static void onShiftServerReply(String paramString) {
        // the first value is skipped
        DataReader.readInt2(paramString);
        int j = DataReader.readInt2(paramString);
        String str = DataReader.readUTF2(paramString);
        if (pendingServerNames == null)
            pendingServerNames = new String[2];
        pendingServerNames[j] = str;
        TipPanel.setTipVisible(false);
        if (CopyerList.getMode() == 1 && GameStateMachine.getState() == 71) {
            GameScreen.showPrompt(pendingServerNames[j], 0);
        }
        else {
            // The dialog id follows the slot, matching the ids used when the same item is pressed
            // in state 1.
            GameScreen.showDialog(pendingServerNames[j], (j == 0) ? (short)3609 : (short)3608, null, 0);
        }
    }

    /**
     * A result of 1 enters state 6 and reads the offered server ids; any other result shows the
     * message text only. In mode 1 the tables are synced first if LoginScreen2 has none, because
     * drawing reads them through LoginScreen2.
     */
    public static void onServerListReceived(String paramString) {
        if (CopyerList.getMode() == 1 && LoginScreen2.mapKeys == null)
            syncServerData();
        int i = DataReader.readInt2(paramString);
        String str1 = DataReader.readUTF2(paramString);
        TipPanel.setTipVisible(false);
        if (i == 1) {
            state = 6;
            TipPanel.showDialog(LocaleStrings.localize(1728, "di_提示转服提示", null), 0);
            UiDraw.fillTiled(1714690, 80, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight);
            short s = DataReader.readShort2(paramString);
            int b1 = 0;
            String[] arrayOfString = new String[s];
            // Two passes are needed: the first counts the ids found in column 2 to size
            // serverIndexes, and the second fills it. For example, ids A, X, C against the table
            // [A, B, C] give [0, 2]. Mode 1 searches LoginScreen.serverIds, which after syncing is
            // the same array as LoginScreen2.mapKeys.
            if (CopyerList.getMode() != 1) {
                for (int b = 0; b < s; b++) {
                    String str = DataReader.readUTF2(paramString);
                    arrayOfString[b] = str;
                    for (int b3 = 0; b3 < LoginScreen2.mapKeys[2].length; b3++) {
                        if (str.equals(LoginScreen2.mapKeys[2][b3])) {
                            b1++;
                            break;
                        }
                    }
                }
                serverIndexes = new int[b1];
                int b2 = 0;
                for (int b4 = 0; b4 < s; b4++) {
                    for (int b5 = 0; b5 < LoginScreen2.mapKeys[2].length; b5++) {
                        if (arrayOfString[b4].equals(LoginScreen2.mapKeys[2][b5])) {
                            serverIndexes[b2] = b5;
                            b2++;
                            break;
                        }
                    }
                }
            }
            else {
                for (int b = 0; b < s; b++) {
                    String str = DataReader.readUTF2(paramString);
                    arrayOfString[b] = str;
                    for (int b3 = 0; b3 < LoginScreen.serverIds[2].length; b3++) {
                        if (str.equals(LoginScreen.serverIds[2][b3])) {
                            b1++;
                            break;
                        }
                    }
                }
                serverIndexes = new int[b1];
                int b2 = 0;
                for (int b4 = 0; b4 < s; b4++) {
                    for (int b5 = 0; b5 < LoginScreen.serverIds[2].length; b5++) {
                        if (arrayOfString[b4].equals(LoginScreen.serverIds[2][b5])) {
                            serverIndexes[b2] = b5;
                            b2++;
                            break;
                        }
                    }
                }
            }
        }
        else {
            TipPanel.showSureDialog(str1);
        }
    }

    /**
     * Reads a flag and a text, always shows the text, and enters state 9 only when the flag is 1.
     */
    public static void onShiftStatusReceived(String paramString) {
        short s = DataReader.readShort2(paramString);
        String str = DataReader.readUTF2(paramString);
        TipPanel.showSureDialog(str);
        if (s == 1) {
            state = 9;
            TipPanel.setTipVisible(false);
        }
    }

    public static int getShiftResult() {
        return shiftResult;
    }

    /**
     * The flag is set before sending so that onShiftStartReceived reports shiftResult 1 for this
     * request.
     */
    public static void requestShiftStart() {
        isShifting = true;
        PacketBatch.addPayload((short)6438, new byte[0]);
    }

    /**
     * Reads a kind byte, an extra text, a server id and the remaining time, then the token last.
     * The reads must stay in this order to match the reply.
     */
    public static void onShiftStartReceived(String paramString) {
        if (CopyerList.getMode() == 1 && LoginScreen2.mapKeys == null)
            syncServerData();
        byte b = DataReader.readByte2(paramString);
        String str1 = DataReader.readUTF2(paramString);
        String str2 = DataReader.readUTF2(paramString);
        remainingTime = DataReader.readLong2(paramString);
        lastTickTime = GameStateMachine.getElapsed();
        int i = -1;
        String str3 = null;
        // Kinds 0 and 1 build the message with the server name when the id is found in column 2,
        // and with generic text otherwise; the extra text is always appended. Any other kind
        // leaves pendingMessage unchanged.
        if (b == 0) {
            for (int b1 = 0; b1 < LoginScreen2.mapKeys[2].length; b1++) {
                if (str2.equals(LoginScreen2.mapKeys[2][b1])) {
                    i = b1;
                    break;
                }
            }
            if (i >= 0) {
                String str6 = LocaleStrings.localize(1725, "re_提示正在转入它服1", new String[][] { { "服务器名", LoginScreen2.bannerTexts[2][i] }, { "时间", TipPanel.formatTime(remainingTime / 1000L) } });
                pendingMessage = str6 + str1;
            }
            else {
                String str6 = LocaleStrings.localize(1724, "re_提示正在转入它服2", new String[][] { { "时间", TipPanel.formatTime(remainingTime / 1000L) } });
                pendingMessage = str6 + str1;
            }
        }
        else if (b == 1) {
            for (int b1 = 0; b1 < LoginScreen2.mapKeys[2].length; b1++) {
                if (str2.equals(LoginScreen2.mapKeys[2][b1])) {
                    i = b1;
                    break;
                }
            }
            if (i >= 0) {
                String str6 = LocaleStrings.localize(1723, "re_提示正在转入它服3", new String[][] { { "服务器名", LoginScreen2.bannerTexts[2][i] } });
                pendingMessage = str6 + str1;
            }
            else {
                pendingMessage = LocaleStrings.localize(1753, "di_提示角色数据正转入他服", null) + str1;
            }
        }
        TipPanel.setTipVisible(false);
        // Mode 1 hands the message, kind and found column to LoginScreen in its state 11. Other
        // modes set the game states and open the cancel dialog here.
        if (CopyerList.getMode() == 1) {
            if (isShifting) {
                shiftResult = 1;
            }
            else {
                shiftResult = 0;
            }
            LoginScreen.state = 11;
            LoginScreen.selectServer(pendingMessage, b, i);
        }
        else {
            LoginScreen2.clearSelection();
            GameStateMachine.setPrevState(4);
            GameStateMachine.setState(-3);
            handleCancelShiftResult(b, pendingMessage);
        }
        isShifting = false;
        // The token is read after the UI calls, as the last field of the reply.
        savedToken = DataReader.readLong2(paramString);
    }

    /**
     * Carries only the token from the last shift-start reply.
     */
    public static void sendCancelShift() {
        String str = "cancelShiftServer";
        DataReader.createOutput(str);
        DataReader.writeLong(str, savedToken);
        byte[] arrayOfByte = DataReader.toByteArray(str);
        DataReader.closeOutput(str);
        PacketBatch.addPayload((short)6440, arrayOfByte);
    }

    /**
     * In mode 1, flag 1 asks whether to log in and sets inputMode 3, and other flags only inform
     * and set inputMode 4. In other modes, flag 1 opens the same question and enters state 10.
     */
    public static void onShiftPromptReceived(String paramString) {
        short s = DataReader.readShort2(paramString);
        String str = DataReader.readUTF2(paramString);
        if (CopyerList.getMode() == 1) {
            if (s == 1) {
                TipPanel.showTypedDialog((byte)2, str + "\n" + LocaleStrings.localize(1745, "di_提示是否登录游戏", null), (byte)0);
                TipPanel.setTipVisible(false);
                LoginScreen.inputMode = 3;
            }
            else {
                TipPanel.showTypedDialog((byte)0, str, (byte)0);
                TipPanel.setTipVisible(false);
                LoginScreen.inputMode = 4;
            }
        }
        else if (s == 1) {
            TipPanel.showDialog(str + "\n" + LocaleStrings.localize(1745, "di_提示是否登录游戏", null), 0);
            TipPanel.setTipVisible(false);
            state = 10;
        }
        else {
            TipPanel.showSureDialog(str);
        }
    }
}
