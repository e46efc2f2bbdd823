/*
 * Drives the login front end one frame at a time. update() first settles any action waiting on a
 * tip dialog, then lets a visible tip take its result, and only then dispatches on mode to the
 * input handler for the current screen. Screens change either by assigning mode directly or by
 * calling selectItem. Many screens return to the mode stored in pendingItem, so that field must be
 * set before a shared screen such as settings, help or account management is entered. Requests go
 * out in two ways: as binary payloads built in the shared "data" buffer and queued with an opcode,
 * or as web request URLs whose values pass through encodeQueryValue. All state is static and
 * carries over between frames.
 */
package unnamed;

// Per-frame update and input handling for the login, registration, role creation, country,
// binding, password, settings, bulletin and activation screens. Members used here without a
// declaration are declared in the other parts of this class:
// selectItem(int)
// sendRegisterRequest(String, String, String, String, int)
// showTreaty(String[])
// requestSelectCharacter(long)
// loginWithPassport()
// requestClientUpdate()
// openCountryList()
// layoutRegisterForm()
// submitRegistration()
// initAccountPanel()
// initAlterPanel()
// initHelpPanel()
// showGameSettings()
// updateGameSettingsInput()
// updateTreatyInput()
// layoutPanels()
// scrollList()
// resetSelection()
// getRewardTime()
// updateDownload()
// updateLoginState()
// stepChallenge()
// submitActivation()
// layoutMenuItems()
// showDetailPanel(String)
// showCountryList(short)
// getCountryDetailAction()
// startDownload(int, String)
// finishRegistration()
// findIndex(String[], String)
// scaleUnit, gameName
public final class LoginScreen2 {

    /**
     * Called once per frame. The outer branches form a priority order. A pending action
     * (pendingAction >= 0) blocks all screen input until its dialog is answered. Next comes any
     * visible tip, and only then the handler for the current mode. Each mode branch reads window
     * text, keys and touches, then changes mode, calls selectItem or queues a request. Several
     * branches return early so that later checks in the same branch never see input that was
     * already consumed.
     */
    public static void update() {
        if (pendingAction >= 0) {
            int tipAction;
            // A negative poll result is shifted by 100, so -100 becomes 0, which is the value the
            // country (23) and update (29) branches treat as confirmation. Any other negative
            // value gives a non-zero tipAction. In this branch, actions 0, 1, 12, 14, 24 and 28
            // are left pending and unchanged.
            if ((tipAction = TipPanel.pollTipResult()) < 0) {
                tipAction += 100;
                if (pendingAction != 0 && pendingAction != 1 && pendingAction != 12 && pendingAction != 14 && pendingAction != 24 && pendingAction != 28) {
                    if (pendingAction == 2) {
                        selectItem(1);
                        // Login request: opcode 4096 carries the data DataLoader builds from the
                        // account and password in registFields[0] and [1]. selectItem(1) runs
                        // before the request is queued.
                        PacketBatch.addPayload((short) 4096, DataLoader.loadData(registFields[0], registFields[1]));
                        ThreadUtil.log(new StringBuffer().append("发起登录：name=").append(registFields[0]).toString());
                    } else if (pendingAction == 18) {
                        // Clearing pendingAction before opening the country list stops this branch
                        // from running again on the next frame.
                        pendingAction = -1;
                        CopyerList.isJ2meBuild();
                        openCountryList();
                    } else if (pendingAction == 23 && tipAction == 0) {
                        // Confirmed country choice. The id stored by the country detail screen is
                        // written as one long into a fresh "data" buffer. The bytes are taken out
                        // and the buffer is closed before opcode 4107 is queued. pendingAction is
                        // not reset here, so what follows depends on selectItem(24).
                        long cityId = chosenCountryId;
                        String dataKey = "data";
                        DataReader.createOutput("data");
                        DataReader.writeLong(dataKey, cityId);
                        byte[] payload = DataReader.toByteArray("data");
                        DataReader.closeOutput("data");
                        PacketBatch.addPayload((short) 4107, payload);
                        selectItem(24);
                    } else if (pendingAction == 29 && tipAction == 0) {
                        // Reset before the update request so the request is made only once.
                        pendingAction = -1;
                        requestClientUpdate();
                    } else if (pendingAction == 39) {
                        // pendingItem records which flow led to the connection check: 0 is
                        // passport login, 1 creates a guest account, 2 registers the fields in
                        // registFields. The timeout allows 30 seconds per server, plus one extra
                        // server's worth for registration. For example, 3 servers give 90000 ms
                        // for a guest and 120000 ms for a registration.
                        int item = pendingItem;
                        pendingAction = -1;
                        if (item == 0) {
                            loginWithPassport();
                        } else if (item == 1) {
                            sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                            TipPanel.showInfoDialog(LocaleStrings.localize(1368, "di_游客生成", null));
                            TipPanel.setTimeout(ServerConfig.serverHosts.length * 30000);
                        } else if (item == 2) {
                            sendRegisterRequest(registFields[0], registFields[1], registFields[2], "", 0);
                            TipPanel.showInfoDialog(new StringBuffer().append(LocaleStrings.localize(1375, "di_注册中", null)).append("...\n").append(LocaleStrings.localize(1366, "di_账号", null)).append(":").append(registFields[0]).append("\n").append(LocaleStrings.localize(1367, "di_密码", null)).append(":").append(registFields[1]).toString());
                            TipPanel.setTimeout((ServerConfig.serverHosts.length + 1) * 30000);
                        }
                    } else {
                        // Any other action simply ends once its dialog returns a negative result.
                        pendingAction = -1;
                    }
                }
            } else if (tipAction == 200) {
                // A result of 200 maps the pending action to its follow-up item: 0 to 6, 1 to 7,
                // 14 to 17, 28 to 37, and anything else to 35. pendingAction is not cleared here,
                // so its value after this frame depends on selectItem.
                if (pendingAction == 0) {
                    selectItem(6);
                } else if (pendingAction == 1) {
                    selectItem(7);
                } else if (pendingAction == 14) {
                    selectItem(17);
                } else if (pendingAction == 28) {
                    selectItem(37);
                } else {
                    selectItem(35);
                }
            } else if (pendingAction == 38) {
                // Action 38 runs a connection probe on any other non-negative result.
                // selectItem(39) runs before the message is stored, and the index is read
                // afterwards, so the message lands at whatever pendingAction holds by then. A
                // probe result of -1, 0 or anything else picks one of the three messages.
                int connection = DataReader.initCompression(ServerConfig.getPasswordUrl());
                selectItem(39);
                if (connection == -1) {
                    statusMessages[pendingAction] = LocaleStrings.localize(1512, "di_提示配置失败", null);
                } else if (connection == 0) {
                    statusMessages[pendingAction] = LocaleStrings.localize(1513, "di_提示配置代理", null);
                } else {
                    statusMessages[pendingAction] = LocaleStrings.localize(1514, "di_提示配置直连", null);
                }
            }
        } else if (TipPanel.isTipShowing()) {
            // With no pending action, a plain tip only needs dismissing once it reports a
            // non-negative result. No screen input is read while it is showing.
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        } else if (mode == 0) {
            // Main login menu. A text window reports an empty string when nothing new was entered,
            // so a field is only overwritten by non-empty text. This also means a field cannot be
            // cleared to empty from here.
            String windowText = WindowRegistry.getWindowText("account");
            if (!windowText.equals("")) {
                userName = windowText;
            }

            windowText = WindowRegistry.getWindowText("passWord");
            if (!windowText.equals("")) {
                password = windowText;
            }

            // Key 262144 on its own, without 131072 also pressed, jumps the focus to the menu
            // entry named b8 and consumes the input.
            if (!WindowRegistry.isKeyPressed(131072) && WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelectedByName(currentScreen, "b8");
                WindowRegistry.clearInput();
            }

            byte selection = MenuManager.getSelected(currentScreen);
            // Any of these navigation keys is consumed after the selection is read. On the account
            // and password rows (0 and 1) it also refreshes the action time.
            if (WindowRegistry.isKeyPressed(8192) || WindowRegistry.isKeyPressed(16) || WindowRegistry.isKeyPressed(32)
                    || WindowRegistry.isKeyPressed(64) || WindowRegistry.isKeyPressed(128) || WindowRegistry.isKeyPressed(256)
                    || WindowRegistry.isKeyPressed(512) || WindowRegistry.isKeyPressed(1024) || WindowRegistry.isKeyPressed(2048)
                    || WindowRegistry.isKeyPressed(4096) || WindowRegistry.isKeyPressed(16384) || WindowRegistry.isKeyPressed(32768)
                    || WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(8)) {
                if (selection == 0 || selection == 1) {
                    TipPanel.markActionTime();
                }
                WindowRegistry.clearInput();
            }

            // pollSelection may return null for this menu, hence the null check. A result ending
            // in "2" is what every screen here treats as activating the focused item. The
            // selection is read again after polling.
            windowText = MenuManager.pollSelection(currentScreen, 3);
            mainMenuChoice = MenuManager.getSelected(currentScreen);
            if (windowText != null && windowText.endsWith("2")) {
                if (mainMenuChoice == 0) {
                    // Choices 0 and 1 open text windows seeded with the current value. The entered
                    // text is picked up on a later frame by the getWindowText calls above.
                    WindowRegistry.addWindowOfType(0, "account", LocaleStrings.localize(1366, "di_账号", null), userName, 0, 3, 16, 3, false);
                } else if (mainMenuChoice == 1) {
                    WindowRegistry.addWindowOfType(0, "passWord", LocaleStrings.localize(1367, "di_密码", null), password, 0, 6, 12, 3, true);
                } else if (mainMenuChoice == 2) {
                    autoLogin = !autoLogin;
                } else if (mainMenuChoice == 3) {
                    // With compression mode 0, login goes through the connection check (item 38)
                    // and then the action-39 branch, where pendingItem 0 selects
                    // loginWithPassport. Otherwise it logs in at once.
                    if (DataReader.getCompressionMode() != 0) {
                        loginWithPassport();
                    } else {
                        pendingItem = 0;
                        selectItem(38);
                    }
                } else if (mainMenuChoice == 4) {
                    // Choice 4 leaves this screen: the state machine moves to state 2 and the main
                    // menu is shown.
                    GameStateMachine.setState(2);
                    MainMenu2.showMainMenu();
                } else if (mainMenuChoice == 5) {
                    layoutRegisterForm();
                } else if (mainMenuChoice == 6) {
                    // pendingItem doubles as the mode to return to. Settings, account management
                    // and help all set mode back to pendingItem when closed, so 0 brings the user
                    // back to this menu.
                    pendingItem = 0;
                    showGameSettings();
                } else if (mainMenuChoice == 7) {
                    pendingItem = 0;
                    initAccountPanel();
                } else if (mainMenuChoice == 8) {
                    // Guest account, with the same two routes as choice 3; here pendingItem 1
                    // makes the action-39 branch create the guest. The direct route sizes its
                    // timeout from the gateway list plus one, while the action-39 route uses the
                    // server list.
                    if (DataReader.getCompressionMode() == 0) {
                        pendingItem = 1;
                        selectItem(38);
                    } else {
                        sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                        TipPanel.showInfoDialog(LocaleStrings.localize(1368, "di_游客生成", null));
                        TipPanel.setTimeout((AppConfig.getPassports().length + 1) * 30000);
                    }
                } else if (mainMenuChoice == 9) {
                    pendingItem = 0;
                    mode = 20;
                    InfoPanel.initIlluPanel(helpTitle);
                } else if (mainMenuChoice == 10) {
                    // Choice 10 is refused for some channel and parent ids. Otherwise it asks for
                    // confirmation and enters mode 48, which opens the visit URL and exits on
                    // result 0, or returns to pendingItem (0) on result 1.
                    if (AppConfig.getChannelNum().startsWith("000036")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                    } else if (AppConfig.getMotherId().startsWith("zhihuiyun") || AppConfig.getMotherId().startsWith("aigame") || AppConfig.getChannelId().equals("GBL")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                    } else {
                        TipPanel.showDialog(LocaleStrings.localize(1469, "di_提示前往官网", null), 0);
                        mode = 48;
                        pendingItem = 0;
                    }
                }
            }
        } else if (mode == 4) {
            // Registration form. Each field is copied only when its window holds new, non-empty
            // text. registFields keeps account, password, confirmation and phone number in that
            // order.
            String windowText = WindowRegistry.getWindowText("registAccount");
            if (!windowText.equals("") && !windowText.equals(registFields[0])) {
                registFields[0] = windowText;
            }

            windowText = WindowRegistry.getWindowText("registPassword");
            if (!windowText.equals("") && !windowText.equals(registFields[1])) {
                registFields[1] = windowText;
            }

            windowText = WindowRegistry.getWindowText("registPasswordSure");
            if (!windowText.equals("") && !windowText.equals(registFields[2])) {
                registFields[2] = windowText;
            }

            windowText = WindowRegistry.getWindowText("registTel");
            // The phone number is only taken when it is numeric. The key checks are chained with
            // else, so key 131072 (submit) and key 262144 (focus the last item) are only handled
            // on frames where no new phone number was accepted.
            if (!windowText.equals("") && !windowText.equals(registFields[3]) && ThreadUtil.isNumeric(windowText)) {
                registFields[3] = windowText;
            } else if (WindowRegistry.isKeyPressed(131072)) {
                submitRegistration();
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(registLayout, MenuManager.firstFreeSlot(registLayout) - 1);
                WindowRegistry.clearInput();
            }

            // Rows 0 to 3 are the text fields. A navigation key on one of them refreshes the
            // action time, and any navigation key is consumed.
            regionX = MenuManager.getSelected(registLayout);
            if (WindowRegistry.isKeyPressed(8192) || WindowRegistry.isKeyPressed(16) || WindowRegistry.isKeyPressed(32)
                    || WindowRegistry.isKeyPressed(64) || WindowRegistry.isKeyPressed(128) || WindowRegistry.isKeyPressed(256)
                    || WindowRegistry.isKeyPressed(512) || WindowRegistry.isKeyPressed(1024) || WindowRegistry.isKeyPressed(2048)
                    || WindowRegistry.isKeyPressed(2048) || WindowRegistry.isKeyPressed(16384) || WindowRegistry.isKeyPressed(32768)) {
                if (regionX >= 0 && regionX <= 3) {
                    TipPanel.markActionTime();
                }
                WindowRegistry.clearInput();
            }

            // This result is used without a null check, so it relies on pollSelection returning a
            // string for registLayout. Rows 0-3 open windows, 4 shows the agreement (mode 42
            // returns here), 5 toggles agreement, 6 submits and 7 lays out the menu items.
            windowText = MenuManager.pollSelection(registLayout, 3);
            if (windowText.endsWith("2")) {
                if (regionX == 0) {
                    WindowRegistry.addWindowOfType(0, "registAccount", LocaleStrings.localize(1366, "di_账号", null), registFields[0], 0, 3, 16, 3, false);
                } else if (regionX == 1) {
                    WindowRegistry.addWindowOfType(0, "registPassword", LocaleStrings.localize(1367, "di_密码", null), registFields[1], 0, 6, 12, 3, false);
                } else if (regionX == 2) {
                    WindowRegistry.addWindowOfType(0, "registPasswordSure", LocaleStrings.localize(1540, "di_标题确认密码", null), registFields[2], 0, 6, 12, 3, false);
                } else if (regionX == 3) {
                    WindowRegistry.addWindowOfType(0, "registTel", LocaleStrings.localize(1536, "di_标题手机号码", null), registFields[3], 0, 3, 11, 1, false);
                } else if (regionX == 4) {
                    mode = 42;
                    showTreaty(agreementInfo);
                } else if (regionX == 5) {
                    agreeChecked = !agreeChecked;
                } else if (regionX == 6) {
                    submitRegistration();
                } else if (regionX == 7) {
                    layoutMenuItems();
                }
                WindowRegistry.clearInput();
            }
        } else if (mode == 30) {
            // Role creation. roleCursor indexes one sequence: the cells of roleGrid[0] (gender 1),
            // then those of roleGrid[1] (gender 0), then the name field, submit and back at
            // len0+len1, +1 and +2. Adding 100 marks a confirmed choice, and a value of -100 or
            // below marks a focus move; both are decoded below.
            String windowText = WindowRegistry.getWindowText("registPlayername");
            if (!windowText.equals("")) {
                playerName = windowText;
            }

            // The arrow buttons step the cursor through the role cells only, stopping at the first
            // and last cell. The arrow tile's size gives the touch box.
            if (WindowRegistry.fillRect(1, leftArrowX, arrowRowY, GameScreen2.getTileX(1644, 0), GameScreen2.getTileY(1644, 0))) {
                if (roleCursor > 0) {
                    roleCursor--;
                }
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, rightArrowX, arrowRowY, GameScreen2.getTileX(1644, 0), GameScreen2.getTileY(1644, 0))) {
                if (roleCursor < roleGrid[0].length + roleGrid[1].length - 1) {
                    roleCursor++;
                }
                WindowRegistry.clearInput();
            } else if (WindowRegistry.fillRect(1, leftArrowX + roleGridOffsetX, roleGrid[0][0][1], 3 * cellWidth, 2 * cellHeight)) {
                // A touch inside the 3 by 2 cell area becomes a confirmed cell: column from the x
                // offset, plus the first row's length for row 1, plus the scroll offset, plus 100.
                // For example, with cellWidth 40, a touch 90 px into the second row, rows of 3 and
                // 4 cells and scrollOffset 1 gives 2 + 3 + 1 + 100 = 106. That decodes to role 6
                // in the second row, gender 0.
                int listOffset = (WindowRegistry.getCursorX() - (leftArrowX + roleGridOffsetX)) / cellWidth;
                int rowOffset = (WindowRegistry.getCursorY() - roleGrid[0][0][1]) / cellHeight;
                roleCursor = listOffset + (rowOffset == 1 ? roleGrid[0].length : 0) + scrollOffset + 100;
                WindowRegistry.clearInput();
            }

            // The returned cursor is decoded below: 100 or more confirms an entry, -100 or less
            // only moves the focus.
            roleCursor = TipPanel.selectItem(roleCursor, roleGrid, roleGridTouch, 0, 0, 3);
            if (roleCursor >= 100) {
                // Choosing a role cell records role and gender and moves the cursor to the name
                // field, so the next activation edits the name.
                if ((roleCursor -= 100) < roleGrid[0].length) {
                    selectedGender = 1;
                    selectedRole = roleCursor;
                    roleCursor = roleGrid[0].length + roleGrid[1].length;
                } else if (roleCursor < roleGrid[0].length + roleGrid[1].length) {
                    selectedGender = 0;
                    selectedRole = roleCursor;
                    roleCursor = roleGrid[0].length + roleGrid[1].length;
                } else if (roleCursor == roleGrid[0].length + roleGrid[1].length) {
                    WindowRegistry.addWindowOfType(0, "registPlayername", "名字", playerName, 0, 3, 10, 0, false);
                } else if (roleCursor == roleGrid[0].length + roleGrid[1].length + 1) {
                    // Submit checks run in order. An empty name or one containing a space gives
                    // item 15, a name under 2 characters gives item 40, and no chosen role gives
                    // item 16 with the cursor back on the first cell. Gender is recomputed from
                    // selectedRole before sending.
                    if (playerName.equals("") || playerName.indexOf(" ") >= 0) {
                        selectItem(15);
                        roleCursor = roleGrid[0].length + roleGrid[1].length;
                    } else if (playerName.length() < 2) {
                        selectItem(40);
                        roleCursor = roleGrid[0].length + roleGrid[1].length;
                    } else if (selectedRole == -1) {
                        selectItem(16);
                        roleCursor = 0;
                    } else {
                        if (selectedRole < roleGrid[0].length) {
                            selectedGender = 1;
                        } else if (selectedRole < roleGrid[0].length + roleGrid[1].length) {
                            selectedGender = 0;
                        }

                        // Payload for opcode 4102: the name as a string, then the gender byte,
                        // then the role narrowed to a byte, written in that order into the shared
                        // "data" buffer. The buffer is closed once its bytes are taken.
                        String name = playerName;
                        byte gender = (byte) selectedGender;
                        int race = selectedRole;
                        String dataKey = "data";
                        DataReader.createOutput("data");
                        DataReader.writeUTF(dataKey, name);
                        DataReader.writeByte(dataKey, gender);
                        DataReader.writeByte(dataKey, (byte) race);
                        byte[] payload = DataReader.toByteArray("data");
                        DataReader.closeOutput("data");
                        PacketBatch.addPayload((short) 4102, payload);
                        selectItem(14);
                    }
                } else if (roleCursor == roleGrid[0].length + roleGrid[1].length + 2) {
                    finishRegistration();
                }
            } else if (roleCursor <= -100) {
                // A focus move without confirmation is decoded back to a plain index: -103 becomes
                // 3.
                roleCursor = -roleCursor - 100;
            }

            // Keeps the focused cell visible. col is the cell's position within its own row. When
            // col is past the last visible column, the row scrolls so the cell becomes the last
            // one shown. For example, visibleColumns 3 and col 4 give scrollOffset 2. Focus on
            // name, submit or back leaves the offset unchanged.
            if (roleCursor >= 0 && roleCursor < roleGrid[0].length + roleGrid[1].length) {
                int col = roleCursor - (roleCursor >= roleGrid[0].length ? roleGrid[0].length : 0);
                if (col + 1 - visibleColumns > 0) {
                    scrollOffset = col + 1 - visibleColumns;
                } else {
                    scrollOffset = 0;
                }
            }
        } else if (mode == 32) {
            // Country choice. countryState 0 is the list, 2 a country's details and 4 the
            // explanation panel. countryMode 0 gives input to the list and 1 to the menu below it.
            if (countryState == 0) {
                boolean confirmed = false;
                int actionState;
                // Input is read only when the action state is 0; state 2 confirms the focused item
                // directly further down. Keys 131072 and 262144 move focus to the first or last
                // menu item and end the frame.
                if ((actionState = TipPanel.getActionState()) == 0) {
                    if (WindowRegistry.isKeyPressed(131072)) {
                        countryMode = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected("chooseCountry", 0);
                        WindowRegistry.clearInput();
                        return;
                    }

                    if (WindowRegistry.isKeyPressed(262144)) {
                        countryMode = 1;
                        TipPanel.markActionTime();
                        MenuManager.setSelected("chooseCountry", MenuManager.firstFreeSlot("chooseCountry") - 1);
                        WindowRegistry.clearInput();
                        return;
                    }

                    // Key 1 on the first menu item returns focus to the list. If the key is only
                    // held, the input is discarded so it does not repeat into the menu.
                    if (countryMode == 1 && MenuManager.getSelected("chooseCountry") == 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            countryMode = 0;
                        } else if (WindowRegistry.isKeyHeld(1)) {
                            WindowRegistry.clearInput();
                        }
                    }

                    String selectedItem;
                    // The menu gets full input (3) only while it has focus. A result ending in "1"
                    // also hands it focus and ends the frame.
                    if ((selectedItem = MenuManager.pollSelection("chooseCountry", countryMode == 1 ? 3 : 2)).endsWith("2")) {
                        confirmed = true;
                        WindowRegistry.clearInput();
                    } else if (selectedItem.endsWith("1")) {
                        countryMode = 1;
                        return;
                    }

                    // The list signals leaving past its end by returning its item count, a move
                    // back into it by returning -100 or below, and a confirmation by returning
                    // 10000 or above. An empty list that has focus ignores the result.
                    int currentCountryId = ListManager.handleInput("chooseCountry", countryMode == 0 ? 3 : 2);
                    if (ListManager.getItemCount("chooseCountry") > 0 || countryMode != 0) {
                        if (currentCountryId == ListManager.getItemCount("chooseCountry") && countryMode == 0) {
                            countryMode = 1;
                            WindowRegistry.clearInput();
                        } else if (currentCountryId <= -100) {
                            countryMode = 0;
                        } else if (currentCountryId >= 10000) {
                            confirmed = true;
                            countryMode = 0;
                        }
                    }
                }

                if (actionState == 2 || confirmed) {
                    // Confirming in the list requests the selected country's details. Ids are
                    // looked up by list index and selection, so countryIds must match the list
                    // currently shown. Menu item 0 switches between list 0 and list 1, item 1
                    // opens the explanation, and item 2 finishes registration.
                    if (countryMode == 0) {
                        InfoPanel.setCountryStatus(0);
                        InfoPanel.sendCountryInfoRequest(countryIds[countryListIndex][ListManager.getSelected("chooseCountry")], null, 1);
                        selectItem(30);
                    } else if (countryMode == 1) {
                        byte countryChoice;
                        if ((countryChoice = MenuManager.getSelected("chooseCountry")) == 0) {
                            if (countryListIndex == 0) {
                                showCountryList((short) 1);
                                CommandQueue.setPosition("countrylist_change", 3137, 3137);
                            } else if (countryListIndex == 1) {
                                showCountryList((short) 0);
                                CommandQueue.setPosition("countrylist_change", 3138, 3138);
                            }
                        } else if (countryChoice == 1) {
                            countryState = 4;
                            InfoPanel.initIlluPanel(LocaleStrings.localize(1548, "di_说明国家城池", null));
                        } else if (countryChoice == 2) {
                            finishRegistration();
                        }
                    }
                }
            } else if (countryState == 2) {
                int detailAction;
                // Detail action 0 goes back to list 0. Action 1 stores the country id, and
                // selectItem(23) starts the confirmation whose result, handled in the
                // pending-action branch, sends it.
                if ((detailAction = getCountryDetailAction()) == 0) {
                    showCountryList((short) 0);
                } else if (detailAction == 1) {
                    chosenCountryId = countryIds[countryListIndex][ListManager.getSelected("chooseCountry")];
                    selectItem(23);
                }
            } else if (countryState == 4) {
                int illuAction;
                // Closing the explanation with 0 returns to the list.
                if ((illuAction = InfoPanel.updateIllu()) == 0) {
                    countryState = 0;
                }
            }
        } else if (mode == 8) {
            // Account management menu; key 262144 focuses the last item.
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(accMenuKey, MenuManager.firstFreeSlot(accMenuKey) - 1);
                WindowRegistry.clearInput();
            }

            String selectedItem;
            if ((selectedItem = MenuManager.pollSelection(accMenuKey, 3)).endsWith("2")) {
                byte accountChoice;
                // Binding info and the password notice are fetched once. While bindToken or
                // noticeText is empty, a web request is queued and the frame ends. Once the text
                // is set, it is shown in a dialog (modes 59 and 60). bindReturnState records this
                // mode so that closing the binding dialog comes back here.
                if ((accountChoice = MenuManager.getSelected(accMenuKey)) == 0) {
                    if (AppConfig.getMotherId().equals("YueNan")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                        return;
                    }

                    if (bindToken.equals("")) {
                        bindReturnState = (byte) mode;
                        PassportSession.queueRequest(5, new StringBuffer().append("system/user/bind.action?channelId=").append(AppConfig.getChannelNum()).toString());
                        TipPanel.showInfoDialog(LocaleStrings.localize(1453, "di_联网绑定信息", null));
                        return;
                    }

                    mode = 59;
                    GameScreen.showDialog(bindToken, (short) -1, "", 0);
                } else if (accountChoice == 1) {
                    initAlterPanel();
                } else if (accountChoice == 2) {
                    if (AppConfig.getMotherId().equals("YueNan")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                        return;
                    }

                    if (noticeText.equals("")) {
                        PassportSession.queueRequest(6, new StringBuffer().append("system/user/reset-password.action?channelId=").append(AppConfig.getChannelNum()).toString());
                        TipPanel.showInfoDialog(LocaleStrings.localize(1454, "di_联网密码信息", null));
                        return;
                    }

                    mode = 60;
                    GameScreen.showDialog(noticeText, (short) 5977, null, 0);
                } else if (accountChoice == 3) {
                    // Item 3 leaves for the screen that opened this one, stored in pendingItem (0
                    // or 38).
                    mode = pendingItem;
                }
            }
        } else if (mode == 20) {
            int illuAction;
            // Help panel; any non-negative result returns to the screen in pendingItem.
            if ((illuAction = InfoPanel.updateIllu()) >= 0) {
                mode = pendingItem;
            }
        } else if (mode == 21) {
            helpIndex = MenuManager.getSelected(helpLayout);
            String selectedItem;
            if ((selectedItem = MenuManager.pollSelection(helpLayout, 3)).endsWith("2")) {
                // Help pages run from 0 to 4. The previous and next items clamp at the ends, and
                // item 2 reinitialises the help panel.
                if (helpIndex == 0) {
                    if (--helpPage < 0) {
                        helpPage = 0;
                    }
                } else if (helpIndex == 1) {
                    if (++helpPage > 4) {
                        helpPage = 4;
                    }
                } else if (helpIndex == 2) {
                    initHelpPanel();
                }
                WindowRegistry.clearInput();
            }
        } else if (mode == 9) {
            // Binding form. bindingEnabled is set while the confirmation dialog is up. Result 1
            // cancels. Result 0 validates: a missing account or password selects item 3, a
            // password under 6 characters selects item 5, and anything else selects item 12. Other
            // results keep waiting.
            if (bindingEnabled) {
                int tipAction;
                if ((tipAction = TipPanel.checkTipResult()) != 0) {
                    if (tipAction == 1) {
                        bindingEnabled = false;
                    }
                } else {
                    int menuItem;
                    if (bindAccount.equals("") || bindPassword.equals("")) {
                        menuItem = 3;
                    } else if (bindPassword.length() < 6) {
                        menuItem = 5;
                    } else {
                        menuItem = 12;
                    }

                    selectItem(menuItem);
                    bindingEnabled = false;
                }
            } else {
                // While no dialog is up, the three fields are copied from their windows and the
                // menu is handled. Item 3 asks for confirmation and item 4 goes back to account
                // management.
                String windowText = WindowRegistry.getWindowText("bindingAccount");
                if (!windowText.equals("")) {
                    bindAccount = windowText;
                }

                windowText = WindowRegistry.getWindowText("bindingPassWord");
                if (!windowText.equals("")) {
                    bindPassword = windowText;
                }

                windowText = WindowRegistry.getWindowText("bindingTelNum");
                if (!windowText.equals("")) {
                    bindTel = windowText;
                }

                bindChoice = MenuManager.getSelected(bindingKey);
                windowText = MenuManager.pollSelection(bindingKey, 3);
                if (windowText.endsWith("2")) {
                    if (bindChoice == 0) {
                        WindowRegistry.addWindowOfType(0, "bindingAccount", LocaleStrings.localize(1366, "di_账号", null), bindAccount, 0, 3, 16, 0, false);
                    } else if (bindChoice == 1) {
                        WindowRegistry.addWindowOfType(0, "bindingPassWord", LocaleStrings.localize(1367, "di_密码", null), bindPassword, 0, 3, 10, 0, true);
                    } else if (bindChoice == 2) {
                        WindowRegistry.addWindowOfType(0, "bindingTelNum", LocaleStrings.localize(1536, "di_标题手机号码", null), bindTel, 0, 3, 11, 0, true);
                    } else if (bindChoice == 3) {
                        TipPanel.showDialog(LocaleStrings.localize(1478, "di_提示确定绑信", null), 0);
                        bindingEnabled = true;
                    } else if (bindChoice == 4) {
                        initAccountPanel();
                    }
                }
            }
        } else if (mode == 10) {
            // Change password. Fields are updated only from new, non-empty window text.
            String windowText;
            if (!(windowText = WindowRegistry.getWindowText("alterAcc")).equals("") && !windowText.equals(alterAccount)) {
                alterAccount = windowText;
            }

            if (!(windowText = WindowRegistry.getWindowText("originPassword")).equals("") && !windowText.equals(alterTextB)) {
                alterTextB = windowText;
            }

            if (!(windowText = WindowRegistry.getWindowText("newPassword")).equals("") && !windowText.equals(alterTextC)) {
                alterTextC = windowText;
            }

            if (!(windowText = WindowRegistry.getWindowText("surePassword")).equals("") && !windowText.equals(alterTextD)) {
                alterTextD = windowText;
            }

            alterChoice = MenuManager.getSelected(alterPwKey);
            if (MenuManager.pollSelection(alterPwKey, 3).endsWith("2")) {
                if (alterChoice == 0) {
                    WindowRegistry.addWindowOfType(0, "alterAcc", LocaleStrings.localize(1537, "di_标题输入账号", null), alterAccount, 0, 3, 16, 0, false);
                } else if (alterChoice == 1) {
                    WindowRegistry.addWindowOfType(0, "originPassword", LocaleStrings.localize(1538, "di_标题原密码", null), alterTextB, 0, 6, 12, 0, false);
                } else if (alterChoice == 2) {
                    WindowRegistry.addWindowOfType(0, "newPassword", LocaleStrings.localize(1539, "di_标题新密码", null), alterTextC, 0, 6, 12, 0, false);
                } else if (alterChoice == 3) {
                    WindowRegistry.addWindowOfType(0, "surePassword", LocaleStrings.localize(1540, "di_标题确认密码", null), alterTextD, 0, 6, 12, 0, false);
                } else if (alterChoice == 4) {
                    // Submit validates in order: account, old password, new password and repeat
                    // all present; repeat equal to new; at least 6 characters; both accepted by
                    // isValidPassword. The first failure shows its message. For example, a new
                    // password "abc12" repeated correctly fails the length check.
                    if (alterAccount.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1537, "di_标题输入账号", null));
                    } else if (alterTextB.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1538, "di_标题原密码", null));
                    } else if (alterTextC.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1539, "di_标题新密码", null));
                    } else if (alterTextD.equals("")) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1479, "di_提示二次密码", null));
                    } else if (!alterTextD.equals(alterTextC)) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1480, "di_提示密码不符", null));
                    } else if (alterTextD.length() < 6) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1481, "di_提示新密6位", null));
                    } else if (ThreadUtil.isValidText(alterTextD) && ThreadUtil.isValidText(alterTextC)) {
                        String user = alterAccount;
                        String oldPwd = alterTextB;
                        String newPwd = alterTextC;
                        String newPwd2 = alterTextD;
                        // All four values are percent-encoded before going into the query string,
                        // so characters such as & or = in a password cannot split the parameters.
                        PassportSession.queueRequest(2, new StringBuffer().append("system/user/password.action?username=").append(encodeQueryValue(user)).append("&oldPassword=").append(encodeQueryValue(oldPwd)).append("&newPassword=").append(encodeQueryValue(newPwd)).append("&repeatPassword=").append(encodeQueryValue(newPwd2)).toString());
                        TipPanel.showInfoDialog(LocaleStrings.localize(1455, "di_联网修改密码", null));
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(1621, "di_提示密码12位", null));
                    }
                } else if (alterChoice == 5) {
                    initAccountPanel();
                }
            }
        } else if (mode == 28) {
            // Modes 28 and 40 hand the whole frame to their own update methods.
            updateLoginState();
            return;
        } else if (mode == 34) {
            // Find account. The confirmation dialog closes on result 0 or 1 and the flag is
            // cleared either way; other results keep it up.
            if (bindingEnabled) {
                int tipAction;
                if ((tipAction = TipPanel.checkTipResult()) == 0) {
                    bindingEnabled = false;
                } else if (tipAction == 1) {
                    bindingEnabled = false;
                }
            } else {
                String windowText;
                if (!(windowText = WindowRegistry.getWindowText("findAccount")).equals("")) {
                    bindingText = windowText;
                }

                bindChoice = MenuManager.getSelected(bindingKey);
                if ((windowText = MenuManager.pollSelection(bindingKey, 3)).endsWith("2")) {
                    if (bindChoice == 0) {
                        WindowRegistry.addWindowOfType(0, "findAccount", LocaleStrings.localize(1366, "di_账号", null), bindingText, 0, 3, 10, 0, false);
                    } else if (bindChoice == 1) {
                        // The account must not be empty. The dialog then shows the entered account
                        // inside the localized text.
                        if (bindingText.equals("")) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1476, "di_提示账号不空", null));
                        } else {
                            bindingEnabled = true;
                            windowText = LocaleStrings.localize(1477, "re_提示发送绑信", new String[][]{{"账号", bindingText}});
                            TipPanel.showDialog(windowText, 0);
                        }
                    } else if (bindChoice == 2) {
                        initAccountPanel();
                    }
                }
            }
        } else if (mode == 36) {
            int settingsAction;
            // Settings return to the screen in pendingItem once they report a non-negative result.
            if ((settingsAction = updateGameSettingsInput()) >= 0) {
                mode = pendingItem;
            }
        } else if (mode == 40) {
            updateDownload();
            return;
        } else if (mode == 38) {
            // Game options. With the quit dialog up, result 0 restarts from state 0 with splash 1
            // and result 1 cancels.
            if (quitConfirm) {
                int tipAction;
                if ((tipAction = TipPanel.checkTipResult()) != 0) {
                    if (tipAction == 1) {
                        quitConfirm = false;
                    }
                } else {
                    GameStateMachine.setState(0);
                    SplashScreen.startSplash(1);
                }
            } else {
                String selectedItem;
                // Items are told apart by the id fragment contained in the polled string, not by
                // index. Each screen opened from here gets pendingItem 38 so it returns to these
                // options.
                if ((selectedItem = MenuManager.pollSelection("gameoption", 3)).endsWith("2")) {
                    MenuManager.getSelected("gameoption");
                    if (selectedItem.indexOf("gp_set") >= 0) {
                        pendingItem = 38;
                        showGameSettings();
                    } else if (selectedItem.indexOf("gp_manage") >= 0) {
                        pendingItem = 38;
                        initAccountPanel();
                    } else if (selectedItem.indexOf("gp_help") >= 0) {
                        pendingItem = 38;
                        mode = 20;
                        InfoPanel.initIlluPanel(helpTitle);
                    } else if (selectedItem.indexOf("gp_net") >= 0) {
                        // Site visit is refused for some channel and parent ids. Otherwise it
                        // works like main menu choice 10 but returns here (38).
                        if (!AppConfig.getChannelNum().startsWith("000036") && !AppConfig.getChannelNum().equals("0000400000") && !AppConfig.getChannelNum().startsWith("000041")) {
                            if (AppConfig.getMotherId().equals("tiantian") || AppConfig.getMotherId().startsWith("zhihuiyun") || AppConfig.getMotherId().startsWith("aigame") || AppConfig.getChannelId().equals("GBL")) {
                                TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                                return;
                            }

                            TipPanel.showDialog(LocaleStrings.localize(1469, "di_提示前往官网", null), 0);
                            mode = 48;
                            pendingItem = 38;
                        } else {
                            TipPanel.showSureDialog(LocaleStrings.localize(68, "di_提示未开放", null));
                        }
                    } else if (selectedItem.indexOf("gp_BBS") >= 0) {
                        if (AppConfig.getMotherId().equals("txdt")) {
                            // The forum link depends on the parent id.
                            ThreadUtil.openUrl("http://bbs.g.qq.com/");
                        } else {
                            ThreadUtil.openUrl("http://bbs.g.qq.com/forum.php?mod=forumdisplay&fid=91");
                        }
                    } else if (selectedItem.indexOf("gp_about") >= 0) {
                        String s = null;
                        s = LocaleStrings.localize(1407, "di_gamebox", null);
                        TipPanel.showSureDialog(s);
                    } else if (selectedItem.indexOf("gp_quit") >= 0) {
                        // Quit only raises the dialog. The exit itself happens on a later frame
                        // that reads result 0.
                        quitConfirm = true;
                        TipPanel.showDialog("是否退出游戏?", 0);
                    } else if (selectedItem.indexOf("gp_return") >= 0) {
                        MainMenu2.showMainMenu();
                        GameStateMachine.setState(2);
                    }
                }
            }
        } else if (mode == 42) {
            int treatyAction;
            // Agreement text: result 0 removes its menu and scroll text and returns to the
            // registration form.
            if ((treatyAction = updateTreatyInput()) == 0) {
                MenuManager.removeMenu("treaty", true);
                ImageCache.removeEntry("treaty");
                mode = 4;
                return;
            }
        } else if (mode == 44) {
            int illuAction;
            // The explanation opened from this mode returns to the game options (38) on 0.
            if ((illuAction = InfoPanel.updateIllu()) == 0) {
                mode = 38;
            }
        } else if (mode == 46) {
            String menuId = "registsuc";

            int dragAction;
            // Registration success. registSucChoice 0 scrolls the text and 1 moves within the
            // menu. Focus passes to the menu when a drag reports 2, or when entry value 3 of the
            // scroll text reaches value 7. The drag input is only consumed in the first case.
            if ((dragAction = ImageCache.handleDrag("registsuc", registSucChoice == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(menuId)[3] >= ImageCache.getEntry(menuId)[7]) {
                registSucChoice = 1;
                if (dragAction == 2) {
                    WindowRegistry.clearInput();
                }
            }

            byte menuChoice = MenuManager.getSelected(menuId);
            // Key 1 on the first menu item gives focus back to the text.
            if (WindowRegistry.isKeyPressed(1) && registSucChoice == 1 && menuChoice == 0) {
                registSucChoice = 0;
                WindowRegistry.clearInput();
            }

            if (WindowRegistry.isKeyPressed(262144)) {
                registSucChoice = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(menuId, MenuManager.firstFreeSlot(menuId) - 1);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(131072)) {
                registSucChoice = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(menuId, 0);
                WindowRegistry.clearInput();
            }

            String selectedItem;
            if ((selectedItem = MenuManager.pollSelection(menuId, registSucChoice == 1 ? 3 : 2)).endsWith("2")) {
                // Item 0 logs in, going through the connection check when compression mode is 0.
                // Item 1 removes the text and menu and returns to the login menu.
                if (menuChoice == 0) {
                    if (DataReader.getCompressionMode() == 0) {
                        selectItem(38);
                    } else {
                        loginWithPassport();
                    }
                } else if (menuChoice == 1) {
                    ImageCache.removeEntry(menuId);
                    MenuManager.removeMenu(menuId, true);
                    mode = 0;
                }
            }
        } else if (mode == 48) {
            int tipAction;
            // Visit-site confirmation: 0 opens the visit URL and exits the application, 1 returns
            // to the screen in pendingItem.
            if ((tipAction = TipPanel.checkTipResult()) != 0) {
                if (tipAction == 1) {
                    mode = pendingItem;
                }
            } else {
                ThreadUtil.openUrl(SplashScreen.getVisitUrl());
                ThreadUtil.exitApp();
            }
        } else if (mode == 50) {
            // Bulletin list. It counts as loading until titles exist or bulletinCount is non-zero;
            // after that, bulletinCount takes diamondCount every frame. scrollList runs while
            // titles are present and bulletinCount is 0.
            if (bulletinTitles == null && bulletinCount == 0) {
                bulletinLoading = true;
            } else {
                bulletinLoading = false;
                bulletinCount = diamondCount;
            }

            if (bulletinTitles != null && bulletinCount == 0) {
                scrollList();
            }

            boolean clicked = false;

            // btnAction is the action chosen this frame: 0 opens the focused bulletin, 1 goes to
            // the previous page, 2 opens the page-number window, 3 goes to the next page, 4 leaves
            // to mode 28, and -1 does nothing. bulletinFocus uses the same numbers, with 0 meaning
            // the list.
            int btnAction;
            // A touched button only moves the focus; no action is taken this frame.
            pick: {
                int actionState;
                if ((actionState = TipPanel.getActionState()) == 0) {
                    // The up arrow or key 262144 focuses the leave button. The down arrow or key
                    // 131072 focuses the previous-page button. The left and right arrows focus
                    // next page and page input.
                    if (WindowRegistry.fillRect(1, arrowUpRect[0], arrowUpRect[1], arrowUpRect[2], arrowUpRect[3]) || WindowRegistry.isKeyPressed(262144)) {
                        bulletinFocus = 4;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }
                    if (WindowRegistry.fillRect(1, arrowDownRect[0], arrowDownRect[1], arrowDownRect[2], arrowDownRect[3]) || WindowRegistry.isKeyPressed(131072)) {
                        bulletinFocus = 1;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }
                    if (WindowRegistry.fillRect(1, arrowLeftRect[0], arrowLeftRect[1], arrowLeftRect[2], arrowLeftRect[3])) {
                        bulletinFocus = 3;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }
                    if (WindowRegistry.fillRect(1, arrowRightRect[0], arrowRightRect[1], arrowRightRect[2], arrowRightRect[3])) {
                        bulletinFocus = 2;
                        TipPanel.markActionTime();
                        WindowRegistry.clearInput();
                        btnAction = -1;
                        break pick;
                    }

                    // With a button focused, key 1 moves focus down one, key 2 moves it up one,
                    // and key 65536 activates it. From 1, key 1 returns focus to the list; from 4,
                    // key 2 gives 5, which activates nothing.
                    if (bulletinFocus != 0) {
                        if (WindowRegistry.isKeyPressed(1)) {
                            if (bulletinFocus <= 4) {
                                bulletinFocus--;
                            }
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(2)) {
                            if (bulletinFocus >= 1) {
                                bulletinFocus++;
                            }
                            WindowRegistry.clearInput();
                        } else if (WindowRegistry.isKeyPressed(65536)) {
                            clicked = true;
                            WindowRegistry.clearInput();
                        }
                    }

                    // bulletinIndex is read before the list handles input. Leaving past the end
                    // focuses the previous-page button, a result of -100 or below returns to the
                    // list, and 10000 or above opens the entry.
                    bulletinIndex = ListManager.getSelected(activityKey);
                    int selIndex = ListManager.handleInput(activityKey, 3);
                    if (ListManager.getItemCount(activityKey) != 0) {
                        if (selIndex == ListManager.getItemCount(activityKey)) {
                            int newSel;
                            if ((newSel = ListManager.getItemCount(activityKey) - 1) == ListManager.getItemCount(activityKey) - 1) {
                                bulletinFocus = 1;
                            }
                        } else if (selIndex <= -100) {
                            bulletinFocus = 0;
                        } else if (selIndex >= 10000) {
                            bulletinFocus = 0;
                            clicked = true;
                            WindowRegistry.clearInput();
                        }
                    }
                }

                String inputStr;
                int targetPage;
                // A typed page is applied only when all of these hold: it is numeric, a page is
                // already shown, it differs from the current page, nothing is loading, and it lies
                // in 1..pageCount. The page is then reloaded and the window removed. For example,
                // with pageCount 5 and current page 2, typing "4" moves to page 4, while "9" or
                // "2" is ignored and the window stays.
                if (!(inputStr = WindowRegistry.getWindowText("compage")).equals("") && ThreadUtil.isNumeric(inputStr) && currentPage != 0 && !inputStr.equals(new StringBuffer().append(currentPage).append("").toString()) && !bulletinLoading && (targetPage = ThreadUtil.parseInt(inputStr)) >= 1 && targetPage <= pageCount) {
                    currentPage = targetPage;
                    resetSelection();
                    layoutPanels();
                    bulletinLoading = true;
                    WindowRegistry.removeWindow("compage");
                }

                // While loading, the glass overlay is enabled every frame.
                if (bulletinLoading) {
                    TipPanel.enableGlass();
                }

                // Focus becomes an action only on a click or action state 2.
                if (clicked || actionState == 2) {
                    if (bulletinFocus == 0) {
                        btnAction = 0;
                    } else if (bulletinFocus == 1) {
                        btnAction = 1;
                    } else if (bulletinFocus == 2) {
                        btnAction = 2;
                    } else if (bulletinFocus == 3) {
                        btnAction = 3;
                    } else if (bulletinFocus == 4) {
                        btnAction = 4;
                    } else {
                        btnAction = -1;
                    }
                } else {
                    btnAction = -1;
                }
            }

            int action;
            if ((action = btnAction) == 0) {
                int msgIndex;
                // The body is looked up by the position of the selected id. A cached body opens at
                // once in mode 52. Otherwise a read request with the session and id is queued, and
                // an info dialog waits for it.
                if (bulletinBodies[msgIndex = findIndex(bulletinIds, bulletinIds[bulletinIndex])] != null) {
                    mode = 52;
                    showDetailPanel(bulletinBodies[msgIndex]);
                } else {
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_联网数据请求", null));
                    String msgId = bulletinIds[bulletinIndex];
                    PassportSession.queueRequest(8, new StringBuffer().append("common/bulletin/read.action?session=").append(PassportSession.getAccountName()).append("&bulletinId=").append(msgId).append("&target=1,6,91").toString());
                }
            } else if (action == 1) {
                // Page changes are ignored while a page is loading or when already at the first or
                // last page.
                if (!bulletinLoading && currentPage > 1) {
                    currentPage--;
                    resetSelection();
                    layoutPanels();
                }
            } else if (action == 2) {
                WindowRegistry.addWindow("compage", LocaleStrings.localize(115, "di_标题输入页码", null), new StringBuffer().append(currentPage).append("").toString(), 0, 1, 5, 1, false);
            } else if (action == 3) {
                if (!bulletinLoading && currentPage < pageCount) {
                    currentPage++;
                    resetSelection();
                    layoutPanels();
                }
            } else if (action == 4) {
                mode = 28;
            }
        } else if (mode == 52) {
            int dragAction;
            // Bulletin detail. As on the registration success screen, focus passes from the text
            // (0) to the menu (1) on a drag result of 2, or, while on the text, once entry value 3
            // exceeds value 7.
            if ((dragAction = ImageCache.handleDrag(activityDetailKey, detailChoice == 0 ? 3 : 2)) == 2 || ImageCache.getEntry(activityDetailKey)[3] > ImageCache.getEntry(activityDetailKey)[7] && detailChoice == 0) {
                detailChoice = 1;
            }

            String menuId = "sysDetail";
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(menuId, MenuManager.firstFreeSlot(menuId) - 1);
                WindowRegistry.clearInput();
            }

            if (MenuManager.getSelected(menuId) == 0 && detailChoice == 1 && WindowRegistry.isKeyPressed(1)) {
                detailChoice = 0;
                WindowRegistry.clearInput();
            }

            String selectedItem;
            int result;
            // Any activated item removes the menu, but only item 0 returns to the list (mode 50);
            // other items give -1 and the mode stays.
            if ((selectedItem = MenuManager.pollSelection(menuId, detailChoice == 1 ? 3 : 2)).endsWith("2")) {
                byte menuChoice = MenuManager.getSelected(menuId);
                MenuManager.removeMenu(menuId, true);
                if (menuChoice == 0) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }

            int action = result;
            if (result != 0 && action == 1) {
                mode = 50;
            }
        } else if (mode == 53) {
            int tipAction;
            // Update prompt. Result 1 opens the download target with activityNames[0], passes the
            // cache size chosen by setting 4, starts downloading activityNames[1] and switches to
            // the download screen (40). Result 0 requests a client update and goes to mode 28.
            if ((tipAction = TipPanel.checkTipResult()) != 0) {
                if (tipAction == 1) {
                    GameScreen2.openDialog(ServerConfig.platformId, activityNames[0], 5120);
                    GameScreen2.hideLayer(CopyerList.cacheSizes[CopyerList.getSetting(4)]);
                    startDownload(0, activityNames[1]);
                    mode = 40;
                }
            } else {
                requestClientUpdate();
                mode = 28;
            }
        } else if (mode == 54) {
            long targetTime;
            // A getRewardTime result of 0 returns to mode 28. Positive values request that
            // character and select item 1, and negative values keep waiting.
            if ((targetTime = getRewardTime()) != 0L) {
                if (targetTime > 0L) {
                    requestSelectCharacter(targetTime);
                    selectItem(1);
                }
            } else {
                mode = 28;
            }
        } else if (mode == 55) {
            int tipAction;
            // Result 1 returns to pendingItem, except that the options screen (38) maps to mode
            // 56, which takes no input. Result 0 opens a channel-dependent page and exits.
            if ((tipAction = TipPanel.checkTipResult()) != 0) {
                if (tipAction == 1) {
                    if (pendingItem == 38) {
                        mode = 56;
                    } else {
                        mode = pendingItem;
                    }
                }
            } else {
                if (AppConfig.getChannelNum().startsWith("000037")) {
                    ThreadUtil.openUrl("http://g.uc.cn");
                } else if (AppConfig.getChannelNum().startsWith("000038")) {
                    ThreadUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026");
                } else {
                    ThreadUtil.openUrl("http://9Game.CN/Url.Aspx?Id=1026&Type=Go");
                }
                ThreadUtil.exitApp();
            }
        } else if (mode == 56) {
            // this screen takes no input here
        } else if (mode == 58) {
            // The challenge is stepped every frame until it returns 0.
            if (stepChallenge() == 0) {
                mode = 28;
            }
        } else if (mode == 59) {
            int dialogAction;
            // Closing the binding dialog returns to bindReturnState; the notice dialog always
            // returns to account management (8).
            if ((dialogAction = GameScreen.pollConfirmDialog()) == 0) {
                mode = bindReturnState;
            }
        } else if (mode == 60) {
            if (GameScreen.pollConfirmDialog() == 0) {
                mode = 8;
            }
        } else if (mode == 61) {
            String windowText;
            // Activation code. activationFields holds x, y, width and height for the code field
            // (0), submit (1) and cancel (2). activationSelected is the key focus over the same
            // three.
            if ((windowText = WindowRegistry.getWindowText("activityAcc")) != null && !windowText.equals("") && !windowText.equals(activationAccount)) {
                activationAccount = windowText;
            }

            int action;
            // Touch is tested before keys, and only the first match in the chain is handled. A
            // frame with no match still clears input.
            if (WindowRegistry.fillRect(1, activationFields[0][0], activationFields[0][1], activationFields[0][2], activationFields[0][3])) {
                WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
                WindowRegistry.clearInput();
                action = -1;
            } else if (WindowRegistry.fillRect(1, activationFields[1][0], activationFields[1][1], activationFields[1][2], activationFields[1][3])) {
                activationSelected = 1;
                WindowRegistry.clearInput();
                action = submitActivation();
            } else if (WindowRegistry.fillRect(1, activationFields[2][0], activationFields[2][1], activationFields[2][2], activationFields[2][3])) {
                activationSelected = 2;
                WindowRegistry.clearInput();
                action = 0;
            } else if (WindowRegistry.isKeyPressed(65536)) {
                WindowRegistry.clearInput();
                if (activationSelected == 0) {
                    WindowRegistry.addWindow("activityAcc", LocaleStrings.localize(1541, "di_标题激活码", null), activationAccount, 0, 0, 32, 0, false);
                    WindowRegistry.clearInput();
                    action = -1;
                } else if (activationSelected == 1) {
                    action = submitActivation();
                } else if (activationSelected == 2) {
                    action = 0;
                } else {
                    WindowRegistry.clearInput();
                    action = -1;
                }
            } else if (WindowRegistry.isKeyPressed(1)) {
                // Keys 1 and 2 move the focus with wrap-around: from 0 back to 2, and from 2
                // forward to 0.
                if (activationSelected == 0) {
                    activationSelected = 2;
                } else {
                    activationSelected--;
                }
                WindowRegistry.clearInput();
                action = -1;
            } else if (WindowRegistry.isKeyPressed(2)) {
                if (activationSelected == 2) {
                    activationSelected = 0;
                } else {
                    activationSelected++;
                }
                WindowRegistry.clearInput();
                action = -1;
            } else if (WindowRegistry.isKeyPressed(131072)) {
                WindowRegistry.clearInput();
                action = submitActivation();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                WindowRegistry.clearInput();
                action = 0;
            } else {
                WindowRegistry.clearInput();
                action = -1;
            }

            // A cancel (0) or a non-negative submitActivation result ends the screen. It drops the
            // field rectangles and the code's scroll text and returns to mode 28. A negative
            // submit result keeps the screen.
            if (action >= 0) {
                activationFields = null;
                activationBounds = null;
                TextFields.removeScrollText("activityAcc");
                mode = 28;
            }
        }
    }

    /**
     * Percent-encodes a value for a URL query. The string is taken as UTF-8 bytes, or in the
     * default charset if UTF-8 is unavailable. Letters, digits and - _ . * are kept, and every
     * other byte becomes % followed by two upper-case hex digits. A space gives %20, not +, and
     * "é" gives %C3%A9. A null value throws NullPointerException.
     */
    private static String encodeQueryValue(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so c >> 4 and c & 0x0F both
            // index into the 16 hex digits.
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
            }
        }
        return sb.toString();
    }

    /**
     * Screen selector read by update(). Each handled value has its own branch; a value with no
     * branch does nothing.
     */
    public static int mode;
    private static final int screenWidth = ThreadUtil.getScreenWidth();
    private static final int screenHeight = ThreadUtil.getScreenHeight();
    private static final int channelMode = TipPanel.getFrameHeight(1);
    private static final int flagTwo = TipPanel.getFrameHeight(2);
    private static final int wideFrameHeight = TipPanel.getFrameHeight(8);
    private static int inputDelay = ThreadUtil.getScreenWidth();
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Grows with scaleUnit: scaleUnit 10 gives 80.
     */
    private static int barWidth = 60 + 2 * LoginScreen2.scaleUnit;
    private static int boxFrameHeight = TipPanel.getFrameHeight(8);
    private static int colorIndexB = UiDraw.getFontHeight();
    public static int originX;
    private static short[] idTableB = {1687, 1688, 1689, 3080, 1690, 1717};
    private static int pendingIndex;
    private static int columnWidth;
    private static int marginX;
    private static int marginY;
    public static String userName = "";
    private static String password = "";
    private static String passwordConfirm = "";
    private static boolean autoLogin = true;
    private static String currentScreen = "mainMenu";
    private static int mainMenuChoice;
    private static int regionX;
    private static String registLayout = "registList";
    /**
     * Account, password, password confirmation and phone number. All start empty so the equals
     * checks in the registration form never see null.
     */
    private static String[] registFields = {"", "", "", ""};
    private static boolean agreeChecked = true;
    public static final String[] agreementInfo = {LocaleStrings.localize(1543, "re_说明用户协议",
            new String[][]{{"游戏名", new StringBuffer().append(LoginScreen2.gameName).append("").toString()}})};
    private static byte registSucChoice;
    private static String accMenuKey = "accM";
    private static boolean bindingEnabled;
    private static String bindingText;
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTel = "";
    private static String bindingKey = "binding";
    private static int bindChoice;
    private static int alterChoice;
    private static String alterAccount = "";
    private static String alterTextB = "";
    private static String alterTextC = "";
    private static String alterTextD = "";
    private static String alterPwKey = "alterPW";
    private static String helpTitle = LocaleStrings.localize(1547, "di_说明地图操作", null);
    private static short helpPage = -1;
    private static String helpLayout;
    private static int helpIndex;
    /**
     * Role screen focus, encoded as described in update(): role cells first, then name, submit and
     * back.
     */
    private static int roleCursor;
    private static short selectedGender;
    private static String playerName;
    /**
     * roleGrid[0] and roleGrid[1] are the two rows of role cells. roleGrid[0][0][1] is the top y
     * used to hit-test touches on the grid.
     */
    private static short[][][] roleGrid;
    private static short[][][] roleGridTouch;
    private static int cellHeight;
    private static int cellWidth;
    private static int visibleColumns;
    /**
     * First visible column of the role rows; it is added to touched column indexes.
     */
    private static int scrollOffset;
    /**
     * Submit on the role screen is refused while this is -1.
     */
    private static int selectedRole;
    private static int roleGridOffsetX;
    private static int leftArrowX;
    private static int rightArrowX;
    private static int arrowRowY;
    private static byte countryState;
    private static short countryListIndex;
    private static byte countryMode;
    private static long chosenCountryId;
    /**
     * Country ids indexed by list (countryListIndex, 0 or 1) and by list selection.
     */
    private static long[][] countryIds;
    private static String[][] countryInfo;
    private static String activityKey;
    private static int bulletinFocus;
    /**
     * Touch rectangles for the four bulletin buttons, each as x, y, width and height.
     */
    private static short[] arrowUpRect;
    private static int[] arrowDownRect;
    private static int[] arrowLeftRect;
    private static int[] arrowRightRect;
    private static int bulletinIndex;
    private static int bulletinCount;
    private static boolean bulletinLoading;
    private static String activityDetailKey;
    private static int detailChoice;
    private static boolean quitConfirm;
    /**
     * Connection-check messages, stored at the index pendingAction holds after selectItem(39).
     */
    static final String[] statusMessages;
    /**
     * Action waiting for a dialog result. While it is 0 or more, update() reads no screen input.
     */
    private static int pendingAction;
    /**
     * Mode to return to after a shared screen, and also the flow chosen for pending action 39.
     */
    private static int pendingItem;
    private static String[] activityNames;
    private static short[] activationBounds;
    private static short[][] activationFields;
    private static byte activationSelected;
    private static String activationAccount;
    static String[][] textTable;
    static String[][] textRows;
    static String[][] textGrid;
    private static String bindToken;
    /**
     * Mode that the binding dialog (mode 59) returns to.
     */
    private static byte bindReturnState;
    private static String noticeText;
    /**
     * Same index space as bulletinBodies; a null body there means it has not been fetched yet.
     */
    private static String[] bulletinIds;
    private static String[] bulletinTitles;
    private static String[] bulletinBodies;
    private static int pageCount;
    /**
     * Paging keeps this within 1..pageCount. While it is 0, typed page numbers are ignored.
     */
    private static int currentPage;
    private static int diamondCount;
}
