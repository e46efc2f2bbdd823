/*
 * Runs three pop-up flows of the login screen, all through static state: a change-password form, a
 * server-transfer flow that lists the player's characters and then target servers, and an
 * activation-code dialog. Each flow has an init method, a per-frame update method and a draw
 * method. The init method lays out the boxes and registers menu items or lists with MenuManager
 * and ListManager. The update method reads input and returns a result code, and the draw method
 * renders from the same boxes, so init must run before the other two. The transfer flow is a state
 * machine in menuStage, and it ends by sending requests through LoginScreen2.
 */
package unnamed;

public final class LoginScreen {
    /**
     * Public login state; the character-list screen sets it to 5 when its return button is chosen,
     * just before reopening the login menu.
     */
    public static byte state;
    /**
     * Set to true when the transfer flow sends a shift request or opens its confirm dialog.
     */
    private static boolean contentLoaded;
    /**
     * Row height used to centre the field icons of the password panel; an icon 20 high in a 30 row
     * is offset by (30 - 20) / 2 = 5.
     */
    private static int lineHeight;
    static int panelWidth = 360;
    static int panelHeight2 = 240;
    /**
     * Top-left corner of the centred 360 by 240 panel, computed once when the class loads; on a
     * 480-wide screen originX is (480 - 360) / 2 = 60, and a later change to panelWidth does not
     * move it.
     */
    static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
    static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
    private static int buttonHeight2;
    private static int buttonWidth;
    private static int buttonWidth3;
    static int padding;
    private static int blinkTick;
    private static String accountName = "";
    private static String password = "";
    private static String channelId = "";
    private static String hintText = "";
    private static int actionCode;
    private static boolean rememberPassword = true;
    public static short[] activationBox;
    private static byte errorCode;
    private static byte loginMode;
    /**
     * Vertical offset of the hint text from the top of the password panel.
     */
    private static int passwordOffsetY;
    private static String passwordChangeListKey = "comlistpasswordchange";
    private static short[] passwordBounds;
    /**
     * Window keys of the three password inputs, indexed like menu items 0 to 2 of the password
     * list and like changePasswordFields.
     */
    private static String[] passwordFieldKeys = new String[]{"passwordupdateinputpass", "passwordupdateinputnew", "passwordupdateinputrepain"};
    /**
     * Last non-empty text read from each password input window; a window that returns empty text
     * leaves the stored value as it was.
     */
    private static String[] changePasswordFields = new String[]{"", "", ""};
    /**
     * Transfer sub-screen: 2 server list, 3 confirm dialog, 4 waiting for the shift prompt, 5
     * character list, 6 the dialog answered to log in on the target server.
     */
    static byte menuStage;
    private static String challengeListName = "challengelistchoose";
    private static String challengeItemListName = "challengeitemlist";
    private static String challengeListKey = "comlistchallenge";
    private static short[] outerBox;
    private static short[] innerBox;
    /**
     * Keyboard focus of the transfer screens: 0 on the character or server list, 1 on the menu
     * buttons under it.
     */
    private static int listFocus;
    private static short[] listBox;
    /**
     * Row of the server tables read by the server list; -1 makes every row draw empty strings, and
     * initServerListPanel sets it to 2.
     */
    private static int selectedServer = -1;
    private static short[] activationBounds;
    private static short[][] activationButtons;
    private static byte activationFocus;
    private static String activationAccount;
    /**
     * The server tables are indexed [row][column]; the transfer screens read row 2, picking
     * columns through characterSlots or by searching serverIds[2] for an id.
     */
    static String[][] serverNames;
    static String[][] serverIds;
    static String[][] addressTable;
    static String[][] menuKeys;
    static byte[][] serverFlags;
    static int[][] levelTable;
    static int[][] flagTable;
    static String[][] extraTable;
    static String[][] hostTable;
    static String[][][] detailTable;
    /**
     * Text colours; index 3 is used for character names and server addresses.
     */
    private static int[] colorPalette = new int[]{GameScreen.palette[2], 16711680, 13421772, 8190976, GameScreen.palette[0]};
    /**
     * Status labels indexed by a serverFlags value, so those flags must lie in 0 to 4; index 0 is
     * a literal string, the others are localized.
     */
    private static String[] statusLabels = new String[]{"关闭", LocaleStrings.localize(1448, "di_维护", null), LocaleStrings.localize(1449, "di_爆满", null), LocaleStrings.localize(1450, "di_繁忙", null), LocaleStrings.localize(1215, "di_良好", null)};
    /**
     * Character chosen in the character list; a negative value blocks the transfer request in
     * stage 3.
     */
    private static long roleId;
    /**
     * Must be non-empty before the stage 3 confirm dialog sends a transfer.
     */
    private static String selectedServerKey;
    /**
     * Id from serverIds[2] of the chosen target server; stage 6 searches serverIds[2] for it again
     * to log in there.
     */
    private static String targetServerName;
    /**
     * Column indices into the server tables, one per server list row; initServerListPanel sizes
     * the list from its length.
     */
    private static int[] characterSlots;
    /**
     * Per-character arrays indexed by the character list row and kept parallel to each other; a
     * null characterIds gives an empty list.
     */
    private static long[] characterIds;
    private static String[] characterNames;
    private static int[] characterLevels;
    private static byte[] characterClasses;

    /**
     * Reads one frame of password-panel input. It returns 4 when menu item 3 is activated, 3 when
     * item 4 is, and -1 otherwise; activating item 0, 1 or 2 opens a text input window for that
     * field instead of returning a code.
     */
    private static int updateChangePasswordInput() {
        boolean confirmed = false;
        // Copies back any text the input windows hold; an empty reply keeps the old value, so a
        // field cannot be cleared this way.
        for (int i = 0; i < 3; ++i) {
            String text;
            if (!(text = WindowRegistry.getWindowText(passwordFieldKeys[i])).equals("")) {
                changePasswordFields[i] = text;
            }
        }

        int actionState;
        // Keys and menu polling are read only while the tip panel reports action state 0.
        if ((actionState = TipPanel.getActionState()) == 0) {
            // Key 131072 jumps to item 4 and key 262144 to item 5, and both count as confirmed in
            // the same frame; item 4, if still selected after the poll, returns 3.
            if (WindowRegistry.isKeyPressed(131072)) {
                MenuManager.setSelected(passwordChangeListKey, 4);
                confirmed = true;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                MenuManager.setSelected(passwordChangeListKey, 5);
                confirmed = true;
                WindowRegistry.clearInput();
            }

            String selection;
            // A poll result ending in "2" is treated like action state 2, that is, the selected
            // item is activated.
            if ((selection = MenuManager.pollSelection(passwordChangeListKey, 3)).endsWith("2")) {
                actionState = 2;
            } else {
                selection.endsWith("1");
            }
        }

        if (actionState == 2 || confirmed) {
            if (MenuManager.getSelected(passwordChangeListKey) >= 0 && MenuManager.getSelected(passwordChangeListKey) < 3) {
                String[] titles = new String[]{LocaleStrings.localize(1367, "di_密码", null), "新密码", "再次输入密码"};
                // Opens an input window under the field's key, prefilled with its current text, so
                // the copy loop above picks up the reply in later frames.
                WindowRegistry.addWindowOfType(0, passwordFieldKeys[MenuManager.getSelected(passwordChangeListKey)], titles[MenuManager.getSelected(passwordChangeListKey)], changePasswordFields[MenuManager.getSelected(passwordChangeListKey)], 0, 6, 12, 3, false);
            } else {
                if (MenuManager.getSelected(passwordChangeListKey) == 3) {
                    return 4;
                }

                if (MenuManager.getSelected(passwordChangeListKey) == 4) {
                    return 3;
                }
            }
        }

        return -1;
    }

    /**
     * Draws the password panel inside passwordBounds: the menu, a hint line, one icon per field, a
     * blinking cursor after the selected field and the masked contents of every field.
     */
    private static void drawPasswordPanel() {
        TipPanel.drawWindow(14, passwordBounds[0], passwordBounds[1], passwordBounds[2], passwordBounds[3]);
        MenuManager.renderMenu(passwordChangeListKey, true, false);
        UiDraw.drawText(LocaleStrings.localize(1596, "di_正确账密", null), passwordBounds[0] + 10, passwordBounds[1] + passwordOffsetY, 0, GameScreen.palette[0]);

        byte fieldCount = 3;
        String[] itemKeys = new String[]{"passwordUpdateInput2", "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateRetrun", "passwordUpdateSure"};
        short[] iconIds = new short[]{4416, 4417, 4421};

        int i;
        for (i = 0; i < fieldCount; ++i) {
            // The second icon is drawn 4 pixels from the panel edge instead of 10; each icon is
            // centred in lineHeight by half the height difference.
            GameScreen2.drawImage(iconIds[i], passwordBounds[0] + (i == 1 ? 4 : 10), MenuManager.getItemY(passwordChangeListKey, itemKeys[i]) + (lineHeight - GameScreen2.getTileY(iconIds[i], 0)) / 2, 0);
        }

        // blinking text cursor after the focused field
        ++blinkTick;
        // The cursor shows for 20 ticks out of every 40; the counter resets only when it is above
        // 300 during a shown phase, first at 320, where 320 % 40 is 0.
        if (MenuManager.getSelected(passwordChangeListKey) >= 0 && MenuManager.getSelected(passwordChangeListKey) < 3 && blinkTick % 40 < 20) {
            if (blinkTick > 300) {
                blinkTick = 0;
            }

            byte selected = MenuManager.getSelected(passwordChangeListKey);
            // A non-empty field shows six asterisks whatever its length, so the cursor sits after
            // the mask width; an empty field shows nothing and the cursor sits at the field start.
            String shown = !changePasswordFields[selected].equals("") ? "******" : changePasswordFields[selected];
            UiDraw.drawText("|", MenuManager.getItemX(passwordChangeListKey, itemKeys[MenuManager.getSelected(passwordChangeListKey)]) + 5 + UiDraw.stringWidth(shown), MenuManager.getItemY(passwordChangeListKey, itemKeys[MenuManager.getSelected(passwordChangeListKey)]) + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0);
        }

        for (i = 0; i < 3; ++i) {
            String shown = !changePasswordFields[i].equals("") ? "******" : changePasswordFields[i];
            // Text is centred vertically on the height of tile 4434, the same measure the cursor
            // uses, so both line up.
            UiDraw.drawText(shown, MenuManager.getItemX(passwordChangeListKey, itemKeys[i]) + 5, MenuManager.getItemY(passwordChangeListKey, itemKeys[i]) + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0, GameScreen.palette[0]);
        }

    }

    /**
     * Builds the character list screen of the transfer flow: three nested boxes, one return button
     * at the bottom right and one 60-high list entry per character. It then moves to stage 5 with
     * focus on the list.
     */
    private static void initChallengePanel() {
        // With padding 20 the outer box is 320 by 220 at (originX + 20, originY + 10); the inner
        // box starts 2 * fontHeight + 20 lower, which leaves room for two heading lines, and ends
        // above the button row.
        outerBox = new short[]{(short) (originX + padding), (short) (originY + 10), (short) (panelWidth - 2 * padding), (short) (panelHeight2 - 20)};
        innerBox = new short[]{(short) (originX + padding + 10), (short) (originY + 10 + 2 * GameScreen.fontHeight + 20), (short) (panelWidth - 2 * padding - 20), (short) (panelHeight2 - 20 - (2 * GameScreen.fontHeight + 20) - buttonHeight2 - 5)};
        // The list box is inset 5 pixels on each side plus 15 more on the right, where
        // drawChallengeList places the scroll bar.
        listBox = new short[]{(short) (innerBox[0] + 5), (short) (innerBox[1] + 5), (short) (innerBox[2] - 5 - 15), (short) (innerBox[3] - 10)};
        String[] labels = new String[]{"返回"};
        String[] itemKeys = new String[]{"challengeReturn"};
        short[] iconIds = new short[]{4415};
        // The old group is removed first because initServerListPanel reuses the same key with
        // different buttons.
        MenuManager.removeMenu(challengeListKey, true);
        MenuManager.addGroup(challengeListKey);

        for (int i = 0; i < labels.length; ++i) {
            // Right-aligns the button 5 pixels inside the outer box; its top sits buttonHeight2 +
            // 5 above the bottom of the outer box.
            int buttonX = outerBox[0] + outerBox[2] - 5 - buttonWidth;
            CommandQueue.addPositionedCommand(itemKeys[i], 28, iconIds[i], iconIds[i], labels[i], buttonWidth);
            MenuManager.addItemAt(challengeListKey, itemKeys[i], buttonX, outerBox[1] + outerBox[3] - buttonHeight2 - 5);
        }

        // The list is recreated so that rows from an earlier visit do not remain.
        ListManager.removeList(challengeListName);
        ListManager.addList(challengeListName, listBox);
        int characterCount = 0;
        if (characterIds != null) {
            characterCount = characterIds.length;
        }

        // One call per character with size 60; the draw code divides the list's total height by
        // the item count to get each row's height.
        for (int i = 0; i < characterCount; ++i) {
            ListManager.setItemSize(challengeListName, 60);
        }

        listFocus = 0;
        menuStage = 5;
    }

    // Input handling of the server transfer screens; menuStage selects the active sub-screen.
    private static int updateTransferMenu() {
        // While a tip dialog is open it takes all input; any answer closes it and returns to the
        // server list.
        if (TipPanel.tipVisible) {
            int dialogResult;
            if ((dialogResult = TipPanel.pollDialogResult()) >= 0) {
                TipPanel.setTipVisible(false);
                menuStage = 2;
            }
        } else if (menuStage == 2) {
            // Server list stage: keys, menu and list input together give a selection of 0 or 1 for
            // the buttons or 2 for a confirmed list row.
            int actionState = TipPanel.getActionState();
            boolean listConfirmed = false;
            if (actionState == 0) {
                // With focus on the first button, key 1 moves focus back up to the list.
                if (listFocus == 1 && MenuManager.getSelected(challengeListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                    listFocus = 0;
                    WindowRegistry.clearInput();
                }

                // Key 131072 focuses button 0 and key 262144 button 1, each marking the action
                // time.
                if (WindowRegistry.isKeyPressed(131072)) {
                    TipPanel.markActionTime();
                    listFocus = 1;
                    MenuManager.setSelected(challengeListKey, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    listFocus = 1;
                    MenuManager.setSelected(challengeListKey, 1);
                    WindowRegistry.clearInput();
                }

                String selection;
                // The menu is polled in mode 3 when it has focus and 2 otherwise, and the list the
                // other way round, so only the focused part reacts.
                if ((selection = MenuManager.pollSelection(challengeListKey, listFocus == 1 ? 3 : 2)).endsWith("2")) {
                    actionState = 2;
                } else if (selection.endsWith("1")) {
                    listFocus = 1;
                }

                // For the list result, 10000 or more confirms a row, and a value equal to the item
                // count means the cursor left the end, so focus passes to the buttons. A result of
                // -1, or of -100 and below, returns focus to the list. An empty list ignores all
                // of them.
                int listResult = ListManager.handleInput(challengeItemListName, listFocus == 0 ? 3 : 2);
                if (ListManager.getItemCount(challengeItemListName) != 0) {
                    if (listResult >= 10000) {
                        listFocus = 0;
                        listConfirmed = true;
                    } else if (listResult == ListManager.getItemCount(challengeItemListName)) {
                        ListManager.getItemCount(challengeItemListName);
                        listFocus = 1;
                        WindowRegistry.clearInput();
                    } else if (listResult == -1) {
                        listFocus = 0;
                        WindowRegistry.clearInput();
                    } else if (listResult <= -100) {
                        listFocus = 0;
                    }
                }
            }

            byte menuSelection;
            // A confirm with button focus uses the selected button; a confirm with list focus
            // becomes selection 2.
            if (actionState == 2 || listConfirmed) {
                if (listFocus == 1) {
                    menuSelection = MenuManager.getSelected(challengeListKey);
                } else if (listFocus == 0) {
                    menuSelection = 2;
                } else {
                    menuSelection = -1;
                }
            } else {
                menuSelection = -1;
            }

            // Button 0 sends shift request 1, shows a prompt and waits in stage 4 until the prompt
            // is dismissed.
            if (menuSelection == 0) {
                contentLoaded = true;
                GameScreen.showPrompt(LocaleStrings.localize(1597, "di_转服流程", null), 0);
                ServerShiftScreen.sendShiftServerRequest(1);
                menuStage = 4;
            } else if (menuSelection == 1) {
                // Button 1 goes back to the character list.
                initChallengePanel();
            } else if (menuSelection == 2) {
                int selected = ListManager.getSelected(challengeItemListName);
                // The row index maps through characterSlots to a column of row 2; for example, row
                // 1 with characterSlots {4, 7} picks serverIds[2][7].
                targetServerName = serverIds[2][characterSlots[selected]];
                contentLoaded = true;
                // The confirm text reads addressTable[selectedServer], and selectedServer is 2
                // after initServerListPanel, so it names the same column's server.
                TipPanel.showTypedDialog((byte) 2, "确认将君主转移到挑战服" + addressTable[selectedServer][characterSlots[selected]] + "区吗？", (byte) 0);
                menuStage = 3;
            }
        } else if (menuStage == 3) {
            int dialogResult;
            // Answer 1 returns to a rebuilt server list. Answer 0 checks the server key, the
            // target and the role in that order and shows the first missing one in a dialog; both
            // outcomes of answer 0 stay in stage 3.
            if ((dialogResult = TipPanel.pollDialogResult()) == 1) {
                menuStage = 2;
                initServerListPanel();
            } else if (dialogResult == 0) {
                if (selectedServerKey == null || selectedServerKey.equals("")) {
                    TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1516, "di_提示转服不空", null), (byte) 0);
                } else if (targetServerName == null || targetServerName.equals("")) {
                    TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1517, "di_提示挑战服空", null), (byte) 0);
                } else if (roleId < 0L) {
                    TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1518, "di_提示角色空", null), (byte) 0);
                } else {
                    ListManager.getSelected(challengeItemListName);
                    TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1466, "di_联网转服请求", null), (byte) 0);
                    // This is the only place the transfer itself is sent, with the server key, the
                    // chosen role and the target id.
                    LoginScreen2.sendMoveData(selectedServerKey, roleId, targetServerName);
                }
            }
        } else if (menuStage == 4) {
            // Waits until the info dialog reports 0, then rebuilds the server list.
            if (GameScreen.pollInfoDialog() == 0) {
                menuStage = 2;
                initServerListPanel();
            }
        } else if (menuStage == 5) {
            // Character list stage; its menu has only the return button, so selection 1 is never
            // acted on here.
            int actionState = TipPanel.getActionState();
            boolean listConfirmed = false;
            if (actionState == 0) {
                // Key 262144 jumps straight to the return button.
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    listFocus = 1;
                    MenuManager.setSelected(challengeListKey, 0);
                    WindowRegistry.clearInput();
                }

                if (listFocus == 1) {
                    if (MenuManager.getSelected(challengeListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                        listFocus = 0;
                        WindowRegistry.clearInput();
                    } else if (MenuManager.getSelected(challengeListKey) == 1 && WindowRegistry.isKeyPressed(2)) {
                        WindowRegistry.clearInput();
                    }
                }

                String selection;
                if ((selection = MenuManager.pollSelection(challengeListKey, listFocus == 1 ? 3 : 2)).endsWith("2")) {
                    actionState = 2;
                } else if (selection.endsWith("1")) {
                    listFocus = 1;
                }

                int listResult = ListManager.handleInput(challengeListName, listFocus == 0 ? 3 : 2);
                if (ListManager.getItemCount(challengeListName) != 0) {
                    if (listResult >= 10000) {
                        listFocus = 0;
                        listConfirmed = true;
                    } else if (listResult == ListManager.getItemCount(challengeListName)) {
                        ListManager.getItemCount(challengeListName);
                        listFocus = 1;
                        WindowRegistry.clearInput();
                    } else if (listResult == -1) {
                        listFocus = 0;
                        WindowRegistry.clearInput();
                    } else if (listResult <= -100) {
                        listFocus = 0;
                    }
                }
            }

            byte menuSelection;
            if (actionState == 2 || listConfirmed) {
                if (listFocus == 1) {
                    menuSelection = MenuManager.getSelected(challengeListKey);
                } else if (listFocus == 0) {
                    menuSelection = 2;
                } else {
                    menuSelection = -1;
                }
            } else {
                menuSelection = -1;
            }

            // The return button leaves the flow: state becomes 5, errorCode is cleared and the
            // login menu is reopened.
            if (menuSelection == 0) {
                state = 5;
                errorCode = 0;
                openLoginMenu();
            } else if (menuSelection == 2) {
                // A confirmed row sets roleId from the parallel characterIds array and opens the
                // server list; the selected row must lie within characterIds.
                roleId = characterIds[ListManager.getSelected(challengeListName)];
                menuStage = 2;
                initServerListPanel();
            }
        } else if (menuStage == 6) {
            int dialogResult;
            // Answer 0 logs in on the target server. A linear search of serverIds[2] finds its
            // column, and every table is then read at that column, so the tables' rows must stay
            // aligned.
            if ((dialogResult = TipPanel.pollDialogResult()) == 0) {
                int serverIndex = -1;

                for (int i = 0; i < serverIds[2].length; ++i) {
                    if (targetServerName.equals(serverIds[2][i])) {
                        serverIndex = i;
                        break;
                    }
                }

                if (serverIndex >= 0) {
                    String serverName = serverNames[2][serverIndex];
                    int level = levelTable[2][serverIndex];
                    int flag = flagTable[2][serverIndex];
                    String menuKey = menuKeys[2][serverIndex];
                    String host = hostTable[2][serverIndex];
                    String[] details = detailTable[2][serverIndex];
                    byte serverFlag = serverFlags[2][serverIndex];
                    // Passes row 2 and the found column, followed by 0, to applyServerInfo before
                    // the login info is sent.
                    applyServerInfo(serverIds[2][serverIndex], serverName, addressTable[2][serverIndex], serverIndex, 2, 0, level, flag, menuKey, host, details, serverFlag, extraTable[2][serverIndex]);
                    loginMode = 0;
                    // Sends login mode 0 with the stored passport password, account name and
                    // channel number; the connecting dialog stays up and -1 keeps the caller
                    // waiting.
                    sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
                    TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1468, "di_联网角色信息", null), (byte) 0);
                    return -1;
                }

                // No column matched the target id, so a dialog asks the user to log in again and 0
                // is returned.
                TipPanel.showSureDialog(LocaleStrings.localize(1519, "di_提示登败重新", null));
                return 0;
            }

            if (dialogResult == 1) {
                // Answer 1 returns to the character list.
                initChallengePanel();
            }
        }

        return -1;
    }

    /**
     * Draws the character list screen from the boxes set by initChallengePanel; an empty list
     * shows one message and returns before the clip is changed.
     */
    private static void drawChallengeList() {
        TipPanel.drawWindow(14, outerBox[0], outerBox[1], outerBox[2], outerBox[3]);
        TipPanel.drawWindow(14, innerBox[0], innerBox[1], innerBox[2], innerBox[3]);
        UiDraw.setColor(GameScreen.palette[0]);
        // Heading text is wrapped to the outer box width and given a height of two lines plus 10
        // pixels.
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(1598, "di_此服统一", null),
                outerBox[0] + 10, outerBox[1] + 10, outerBox[0] + 10, outerBox[1] + 10,
                outerBox[2], 2 * GameScreen.fontHeight + 10);

        // The buttons are drawn highlighted only while listFocus is 1.
        MenuManager.renderMenu(challengeListKey, listFocus == 1, false);
        String listName;
        if (ListManager.getItemCount(listName = challengeListName) <= 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1599, "di_角色列空", null), listBox[0] + 10, listBox[1] + 5, 8321219, 0, 0);
            return;
        }

        // The scroll bar sits 3 pixels right of the list box and is 14 pixels shorter than it.
        ListManager.drawList(listName, listBox[0] + listBox[2] + 3, listBox[1] + 7, listBox[3] - 14);
        int[] clip = UiDraw.getClip();
        // Clips rows to the list box; the previous clip is saved and restored at the end so that
        // later drawing is not cut.
        UiDraw.setClip(listBox[0], listBox[1], listBox[2], listBox[3] - 2);
        short scrollOffset = ListManager.getList(listName)[4];
        // Row height is the list's total size at index 5 divided by the row count, less a 3-pixel
        // gap; for example, 180 over 3 rows gives 57.
        int itemHeight = ListManager.getList(listName)[5] / ListManager.getItemCount(listName) - 3;
        UiDraw.stringWidth("");
        int itemWidth = listBox[2] - 5;
        int itemX = listBox[0] + 3;
        int itemY = listBox[1] + 3;

        for (int i = 0; i < ListManager.getItemCount(listName); ++i) {
            int offset;
            // Skips rows that lie entirely above the box or start below its bottom edge.
            if ((offset = ListManager.getItemOffset(listName, i) - scrollOffset) + itemHeight > 0 && offset <= listBox[1] + listBox[3]) {
                // The highlight frame under the selected row is drawn only while the list has
                // focus.
                if (ListManager.getSelected(listName) == i && listFocus == 0) {
                    TipPanel.drawWindow(16, itemX, itemY + offset - scrollOffset, itemWidth, itemHeight);
                }

                TipPanel.drawWindow(15, itemX, itemY + offset - scrollOffset, itemWidth, itemHeight);
                // Each row shows an image, then the character name in colorPalette[3] with a
                // second line below it; the text starts 8 pixels after the image's width.
                GameScreen2.drawImage(characterLevels[i], itemX + 5, itemY + offset - scrollOffset + (itemHeight - GameScreen2.getTileY(characterLevels[i], 0)) / 2, 0);
                UiDraw.drawText(characterNames[i], itemX + 5 + GameScreen2.getTileX(characterLevels[i], 0) + 8, itemY + offset - scrollOffset + (itemHeight - 2 * GameScreen.fontHeight) / 2, 0, colorPalette[3]);
                UiDraw.drawText("（" + characterClasses[i] + LocaleStrings.localize(1586, "di_级", null) + "）", itemX + 5 + GameScreen2.getTileX(characterLevels[i], 0) + 8, itemY + offset - scrollOffset + (itemHeight - 2 * GameScreen.fontHeight) / 2 + GameScreen.fontHeight, 0, 16753920);
            }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Builds the server list screen with the same boxes as the character list and one 20-high row
     * per characterSlots entry, so characterSlots must be set first. One button sits at the inner
     * box's left edge and the other aligns to its right edge.
     */
    private static void initServerListPanel() {
        outerBox = new short[]{(short) (originX + padding), (short) (originY + 10), (short) (panelWidth - 2 * padding), (short) (panelHeight2 - 20)};
        innerBox = new short[]{(short) (originX + padding + 10), (short) (originY + 10 + 2 * GameScreen.fontHeight + 20), (short) (panelWidth - 2 * padding - 20), (short) (panelHeight2 - 20 - (2 * GameScreen.fontHeight + 20) - buttonHeight2 - 5)};
        listBox = new short[]{(short) (innerBox[0] + 5), (short) (innerBox[1] + 5), (short) (innerBox[2] - 5 - 15), (short) (innerBox[3] - 10)};
        String[] labels = new String[]{"转服说明", "返回"};
        String[] itemKeys = new String[]{"challengDrenation", "challengeReturn"};
        short[] iconIds = new short[]{4413, 4415};
        MenuManager.removeMenu(challengeListKey, true);
        MenuManager.addGroup(challengeListKey);

        short left = innerBox[0];
        for (int i = 0; i < labels.length; ++i) {
            if (i == 0) {
                CommandQueue.addPositionedCommand(itemKeys[i], 28, iconIds[i], iconIds[i], labels[i], buttonWidth);
                MenuManager.addItemAt(challengeListKey, itemKeys[i], left, outerBox[1] + outerBox[3] - buttonHeight2 - 5);
            } else if (i == 1) {
                CommandQueue.addPositionedCommand(itemKeys[i], 28, iconIds[i], iconIds[i], labels[i], buttonWidth3);
                MenuManager.addItemAt(challengeListKey, itemKeys[i], left + innerBox[2] - buttonWidth3, outerBox[1] + outerBox[3] - buttonHeight2 - 5);
            }
        }

        ListManager.removeList(challengeItemListName);
        ListManager.addList(challengeItemListName, listBox);
        int length = characterSlots.length;

        for (int i = 0; i < length; ++i) {
            ListManager.setItemSize(challengeItemListName, 20);
        }

        listFocus = 0;
        // The server list screen reads row 2 of the server tables.
        selectedServer = 2;
    }

    /**
     * Draws the server list; for each visible row it shows the address and the status label of
     * that row's column in row selectedServer.
     */
    private static void drawServerList() {
        TipPanel.drawWindow(14, outerBox[0], outerBox[1], outerBox[2], outerBox[3]);
        TipPanel.drawWindow(14, innerBox[0], innerBox[1], innerBox[2], innerBox[3]);
        UiDraw.setColor(GameScreen.palette[0]);
        UiDraw.getWrappedTextBottom(LocaleStrings.localize(1600, "di_此服转挑", null),
                outerBox[0] + 10, outerBox[1] + 10, outerBox[0] + 10, outerBox[1] + 10,
                outerBox[2], 2 * GameScreen.fontHeight + 10);

        MenuManager.renderMenu(challengeListKey, listFocus == 1, false);
        String listName;
        if (ListManager.getItemCount(listName = challengeItemListName) <= 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1599, "di_角色列空", null), listBox[0] + 10, listBox[1] + 5, 8321219, 0, 0);
            return;
        }

        // Unlike in the character list, the scroll bar is drawn 5 pixels inside the right edge of
        // the list box.
        ListManager.drawList(listName, listBox[0] + listBox[2] - 5, listBox[1] + 7, listBox[3] - 14);
        int[] clip = UiDraw.getClip();
        UiDraw.setClip(listBox[0], listBox[1], listBox[2], listBox[3] - 2);
        short scrollOffset = ListManager.getList(listName)[4];
        int itemHeight = ListManager.getList(listName)[5] / ListManager.getItemCount(listName) - 3;
        UiDraw.stringWidth("");
        int itemWidth = listBox[2] - 15;
        int itemX = listBox[0] + 3;
        int itemY = listBox[1] + 3;

        for (int i = 0; i < ListManager.getItemCount(listName); ++i) {
            int offset;
            if ((offset = ListManager.getItemOffset(listName, i) - scrollOffset) + itemHeight > 0 && offset <= listBox[1] + listBox[3]) {
                if (ListManager.getSelected(listName) == i && listFocus == 0) {
                    // When the list has focus, the selected row gets a text panel behind it that
                    // starts 2 pixels further left.
                    TipPanel.drawTextPanel(itemX - 2, itemY + offset + 1, 32, itemWidth + 6, "", false);
                }

                UiDraw.drawText(selectedServer == -1 ? "" : addressTable[selectedServer][characterSlots[i]], itemX + 5, itemY + offset + (itemHeight - GameScreen.fontHeight) / 2, 0, colorPalette[3]);
                // Status is right-aligned against the width of one fixed label, so every status
                // starts at the same x whatever its own width.
                UiDraw.drawText(selectedServer == -1 ? "" : statusLabels[serverFlags[selectedServer][characterSlots[i]]], itemX + itemWidth - 15 - UiDraw.stringWidth(LocaleStrings.localize(1450, "di_繁忙", null)), itemY + offset + (itemHeight - GameScreen.fontHeight) / 2, 0, 16753920);
            }
        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Centres a 220-wide activation dialog and places its input field and two buttons; it must run
     * before updateActivationInput, which reads activationButtons.
     */
    public static void initActivationPanel() {
        activationBounds = new short[4];
        activationBounds[2] = 220;
        // On a 480-wide screen the dialog starts at x = (480 - 220) / 2 = 130.
        activationBounds[0] = (short) ((ThreadUtil.getScreenWidth() - activationBounds[2]) / 2);
        int textHeight = TipPanel.measureText(LocaleStrings.localize(1444, "di_您的激活码", null), activationBounds[2]);
        // The height adds two element heights, the wrapped prompt height, 30 for the input field
        // and 20 for margins.
        activationBounds[3] = (short) (TipPanel.getFrameHeight(9) + TipPanel.getFrameHeight(8) + textHeight + 30 + 20);
        activationBounds[1] = (short) ((ThreadUtil.getScreenHeight() - activationBounds[3]) / 2);
        activationButtons = new short[3][];
        // Button 1 sits at the bottom left and button 2 at the bottom right, both 2 pixels above
        // the bottom edge; entry 0 is the 30-high input field under the prompt.
        activationButtons[1] = new short[]{(short) (activationBounds[0] + 5), (short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth,
                (short) GameScreen.margin};
        activationButtons[2] = new short[]{(short) (activationBounds[0] + activationBounds[2] - GameScreen.buttonWidth - 5), (short) (activationBounds[1] + activationBounds[3] - GameScreen.margin - 2), (short) GameScreen.buttonWidth,
                (short) GameScreen.margin};
        activationButtons[0] = new short[]{(short) (activationBounds[0] + 5), (short) (activationBounds[1] + TipPanel.getFrameHeight(9) + textHeight + 10), (short) (activationBounds[2] - 10), 30};
        // Clears any previous code and puts focus on the input field.
        activationAccount = "";
        activationFocus = 0;
    }

    // activationFocus: 0 = input field, 1 = confirm button, 2 = cancel button
    private static int updateActivationInput() {
        String input;
        // Takes the input window's text only when it is non-empty and changed, so an emptied
        // window keeps the last code.
        if ((input = WindowRegistry.getWindowText("activityAcc")) != null && !input.equals("") && !input.equals(activationAccount)) {
            activationAccount = input;
        }

        if (WindowRegistry.fillRect(1, activationButtons[0][0], activationButtons[0][1], activationButtons[0][2], activationButtons[0][3])) {
            // Tapping the field opens the input window with the current code, and the frame then
            // ends with -1.
            WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
        } else {
            if (WindowRegistry.fillRect(1, activationButtons[1][0], activationButtons[1][1], activationButtons[1][2], activationButtons[1][3])) {
                activationFocus = 1;
                WindowRegistry.clearInput();
                return submitActivationCode();
            }

            if (WindowRegistry.fillRect(1, activationButtons[2][0], activationButtons[2][1], activationButtons[2][2], activationButtons[2][3])) {
                activationFocus = 2;
                WindowRegistry.clearInput();
                return 0;
            }

            // Key 65536 activates the focused element; keys 1 and 2 move focus back and forward
            // with wrap-around, so 0 goes back to 2 and 2 goes forward to 0.
            if (WindowRegistry.isKeyPressed(65536)) {
                WindowRegistry.clearInput();
                if (activationFocus == 0) {
                    WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
                } else {
                    if (activationFocus == 1) {
                        return submitActivationCode();
                    }

                    if (activationFocus == 2) {
                        return 0;
                    }
                }
            } else if (WindowRegistry.isKeyPressed(1)) {
                if (activationFocus == 0) {
                    activationFocus = 2;
                } else {
                    activationFocus--;
                }
            } else if (WindowRegistry.isKeyPressed(2)) {
                if (activationFocus == 2) {
                    activationFocus = 0;
                } else {
                    activationFocus++;
                }
            } else {
                // Keys 131072 and 262144 submit and cancel directly, whatever the focus.
                if (WindowRegistry.isKeyPressed(131072)) {
                    WindowRegistry.clearInput();
                    return submitActivationCode();
                }

                if (WindowRegistry.isKeyPressed(262144)) {
                    WindowRegistry.clearInput();
                    return 0;
                }
            }
        }

        // Input is cleared at the end of every frame that does not return earlier, so each key is
        // handled only once.
        WindowRegistry.clearInput();
        return -1;
    }

    /**
     * Sends a non-empty code, shows a progress dialog containing it and returns 1. A null or empty
     * code shows an error dialog instead and returns -1, so the panel stays open.
     */
    private static int submitActivationCode() {
        if (activationAccount != null && !activationAccount.equals("")) {
            LoginScreen2.sendDataPacket(activationAccount, false);
            TipPanel.showTypedDialog((byte) 1, LocaleStrings.localize(1445, "di_激活码", null) + activationAccount + "\n" + LocaleStrings.localize(1446, "di_正在激活", null), (byte) 0);
            return 1;
        }

        TipPanel.showTypedDialog((byte) 0, LocaleStrings.localize(1520, "di_提示激活码空", null), (byte) 0);
        return -1;
    }

}
