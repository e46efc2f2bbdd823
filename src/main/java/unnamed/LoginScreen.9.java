/*
 * Runs the login front end: picking a server area and server, downloading pending resource files
 * before login, and drawing a country information panel and a password-change form. Everything is
 * static state shared between paired methods. pollServerState reads input and moves focus between
 * the server list, the button menu and the recent-server bar, while drawServerPanel renders that
 * same focus and the area tables. updateResources is a small state machine keyed on downloadState
 * and selectedCountry; it ends in enterGame, which starts the network login. The password layouts
 * build the menu that handlePasswordInput later reads, so a layout method must run before input
 * handling.
 */
package unnamed;

public final class LoginScreen {
    /**
     * When true, enterGame refuses to start a login while accountName2 or password is empty, and
     * shows LoginScreen2.statusMessages[3] instead.
     */
    private static boolean requirePassword = true;
    private static String helpListKey = "comlisthelp";
    private static int inputHeight;
    private static int inputWidth;
    static int panelWidth = 360;
    static int panelHeight2 = 240;
    /**
     * Centres the panel once, at class initialisation; a screen width of 480 gives (480 - 360) / 2
     * = 60. Changing panelWidth later does not move it.
     */
    static int originX = (ThreadUtil.getScreenWidth() - LoginScreen.panelWidth) / 2;
    static int originY = (ThreadUtil.getScreenHeight() - LoginScreen.panelHeight2) / 2;
    private static String newLoginListKey = "comlistbeginnewlogin";
    private static String infoPanelKey = "infopanelbegin";
    private static int labelHeight;
    private static int labelWidth;
    private static int buttonHeight;
    private static int buttonWidth;
    private static int iconHeight;
    private static int iconWidth;
    private static int rowGap;
    static int padding;
    private static int blinkTick;
    public static String accountName2 = "";
    private static String password = "";
    private static int helpPage;
    /**
     * Server id handed to LoginScreen2.requestSelectCharacter when enterGame starts the login.
     */
    private static long selectedServerId;
    /**
     * Set to 1 just before enterGame when the update finishes or the user continues after a
     * failure.
     */
    private static byte dialogMode;

    private static String chooseServiceTabKey = "lableTabChooseService";
    private static String chooseServiceListKey = "comlistchooseservice";
    /**
     * x, y, width and height of the server list area, used for clipping, the scroll bar position
     * and the status message.
     */
    private static short[] chooseTabListBounds;
    private static int chooseTabHeight;
    // 0 = server list, 1 = button list, 2 = recent server bar
    private static int focusArea;
    /**
     * x, y, width and height of the recent-server bar; a hit inside it moves focus to area 2.
     */
    private static short[] chooseListRect;
    private static String serviceListKey = "servicelist";
    /**
     * One more than the selected tab, so tab 0 maps to area 1 and row 0 of the per-area tables
     * stays free for the recent server shown in the bar.
     */
    private static int areaIndex;

    /**
     * Zero runs the download state machine in updateResources; any other value only waits for
     * GameScreen2.hasLayer(0).
     */
    private static int selectedCountry;
    /**
     * 0 gathers pending files, 1 waits for confirmation, 2 downloads, 3 waits on the failure
     * dialog.
     */
    private static int downloadState;
    private static String downloadVersion;
    /**
     * Bare file names with any path removed; null until CopyerList reports a pending list, and
     * cleared again after entering the game.
     */
    private static String[] downloadFiles;
    /**
     * Parallel to downloadFiles: each slot holds the bytes returned by GameScreen2.loadBinaryData, or null
     * while that file is still missing.
     */
    private static byte[][] downloadChecksums;
    /**
     * Time of the last progress; both 60000 ms timeouts are measured from it, so every finished
     * file restarts the wait.
     */
    private static long downloadStartTime;
    private static boolean downloading;

    private static String countryLabelKey = "lablecountrychoose";
    private static String countryListKey = "comlistcountrychoose";

    /**
     * Picks which of the two messages drawCountryPanel shows when country data is missing.
     */
    private static int countryMessageIndex;
    private static String passwordChangeListKey = "comlistpasswordchange";

    private static short[] passwordBounds;

    /**
     * Text-input keys; handlePasswordInput copies each returned text into changePasswordFields at
     * the same index.
     */
    private static String[] passwordFieldKeys = {
        "passwordupdateinputpass", "passwordupdateinputnew", "passwordupdateinputrepain"
    };
    private static String[] changePasswordFields = {
        "", "", ""
    };

    /**
     * Type ids joined into the area request in pollServerState, for indexes 3 and up.
     */
    static String[] areaTypeIds;
    // per area: 0 = no servers, 100 = requested, negative = failed
    static byte[] areaStates;
    static String[][] serverNames;
    /**
     * Display text per area and row; addressTable[0][0] is the recent server drawn in the bar.
     */
    static String[][] addressTable;
    /**
     * Each value indexes both statusLabels and colorPalette, so it must lie in 0..4.
     */
    static byte[][] serverFlags;

    /**
     * Indexed by the same server flag as statusLabels; entry 3 also colours the server names.
     */
    private static int[] colorPalette = {
        GameScreen.palette[2], 0xff0000, 0xcccccc, 0x7cfc00, GameScreen.palette[0]
    };

    private static String[] statusLabels = {
        "\u5173\u95ed", LocaleStrings.localize(1448, "di_\u7ef4\u62a4", null), LocaleStrings.localize(1449, "di_\u7206\u6ee1", null), LocaleStrings.localize(1450, "di_\u7e41\u5fd9", null), LocaleStrings.localize(1215, "di_\u826f\u597d", null)
    };

    private static String[] countryNames;
    private static String[] kingNames;
    private static String[] countryIds;
    private static String[] countryImageKeys;
    private static String[] countryNotices;
    private static String[] countryScales;
    private static int[] countryEfficiency;
    private static int[] countryRanks;
    private static short[] countryTech;
    private static short[] countryCities;
    private static int[] countryMembers;
    private static long[] countryMerit;

    /**
     * Returns -1 while nothing is chosen, 2 when a server is taken from the list or the recent
     * bar, and 1 or 0 when the button menu confirms entry 0 or another entry. Input is only read
     * while TipPanel.getActionState() is 0; otherwise that state itself is tested against 2.
     */
    private static int pollServerState() {
        boolean flag1 = false;
        int i;
        if ((i = TipPanel.getActionState()) == 0) {
            int j = areaIndex;
            // The saved index j lets the code below tell a tab switch from ordinary navigation.
            TabStrip.handleKey(chooseServiceTabKey, 3);
            areaIndex = (byte) TabStrip.getSelectedIndex(chooseServiceTabKey);
            areaIndex = TabStrip.getSelectedIndex(chooseServiceTabKey) + 1;

            // Focus keys are handled only when the tab did not change; a tab switch instead
            // reloads or re-requests the new area.
            if (j == areaIndex) {
                // A hit on the recent bar moves focus there and returns -1 at once, consuming the
                // input so nothing below reacts to it.
                if (WindowRegistry.fillRect(1, chooseListRect[0], chooseListRect[1], chooseListRect[2], chooseListRect[3])) {
                    focusArea = 2;
                    TipPanel.markActionTime();
                    WindowRegistry.clearInput();
                    return -1;
                }
                // Keys 131072 and 262144 jump to the first and the last button of the menu.
                if (WindowRegistry.isKeyPressed(131072)) {
                    focusArea = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(chooseServiceListKey, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    focusArea = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(chooseServiceListKey, MenuManager.countItems(chooseServiceListKey) - 1);
                    WindowRegistry.clearInput();
                }
                // Key 1 on the first menu button returns to the list; on the recent bar, key 2
                // returns to the list and key 65536 picks the recent server.
                if (focusArea == 1) {
                    if (MenuManager.getSelected(chooseServiceListKey) == 0 && WindowRegistry.isKeyPressed(1)) {
                        focusArea = 0;
                        WindowRegistry.clearInput();
                    }
                } else if (focusArea == 2) {
                    if (WindowRegistry.isKeyPressed(2)) {
                        focusArea = 0;
                        WindowRegistry.clearInput();
                    } else if (WindowRegistry.isKeyPressed(65536)) {
                        flag1 = true;
                        WindowRegistry.clearInput();
                    }
                }
            } else if (areaStates[areaIndex] < 0) {
                String s = "";
                for (int k = 3; k < areaStates.length; k++) {
                    areaStates[k] = 100;
                    s = s + areaTypeIds[k] + (k != areaStates.length - 1 ? "," : "");
                }
                PassportSession.queueRequest(9, "common/area/type.action?session=" + PassportSession.getAccountName() + "&channelId=" + AppConfig.getChannelId() + "&gameKey=diwang.sanguo" + "&typeId=" + s + "&target=" + 11 + "," + 12 + "," + 13 + "," + 14 + "," + 15 + "," + 16 + "," + 17 + "," + 18 + "," + 19 + "," + 20 + "," + 21 + "," + 91);
            } else {
                // Otherwise the list is rebuilt from the newly selected area's entries.
                refreshServerList();
            }
            String s1;
            // The menu runs in mode 3 only when it has focus; a result ending in "2" counts as a
            // confirm, one ending in "1" gives the menu focus.
            if ((s1 = MenuManager.pollSelection(chooseServiceListKey, focusArea != 1 ? 2 : 3)).endsWith("2")) {
                i = 2;
            } else if (s1.endsWith("1")) {
                focusArea = 1;
            }
            String s2;
            // Result codes: 10000 or more picks a row; a value equal to the count means moving
            // past the last row, so focus drops to the menu; -1 goes up to the recent bar; -100 or
            // less keeps focus on the list.
            int l = ListManager.handleInput((s2 = serviceListKey), focusArea != 0 ? 2 : 3);
            if (ListManager.getItemCount(s2) != 0) {
                if (l >= 10000) {
                    focusArea = 0;
                    flag1 = true;
                } else if (l == ListManager.getItemCount(s2)) {
                    ListManager.getItemCount(s2);
                    focusArea = 1;
                    WindowRegistry.clearInput();
                } else if (l == -1) {
                    focusArea = 2;
                    WindowRegistry.clearInput();
                } else if (l <= -100) {
                    focusArea = 0;
                }
            }
        }
        // Only a confirm or a pick goes on; focusArea then decides the result.
        if (i != 2 && !flag1) {
            return -1;
        }
        if (focusArea == 1) {
            if (MenuManager.getSelected(chooseServiceListKey) == 0) {
                return 1;
            }
            return 0;
        }
        if (focusArea == 2 || focusArea == 0) {
            return 2;
        }
        return -1;
    }

    /**
     * Draws the panel, tabs, menu, title image and recent bar, then either a status message or the
     * clipped server rows, reading focusArea so the highlight matches pollServerState.
     */
    private static void drawServerPanel() {
        TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
        TabStrip.paintTab(chooseServiceTabKey);
        MenuManager.renderMenu(chooseServiceListKey, focusArea == 1, false);
        String s = serviceListKey;
        GameScreen2.drawImage(4418, originX + (panelWidth - GameScreen2.getTileX(4418, 0)) / 2, originY + 10, 0);
        GameScreen2.drawImage(1700, originX + padding + 5, originY + 20 + GameScreen2.getTileY(4418, 0), 0);
        GameScreen2.getTileY(1700, 0);
        // Style 32 marks the focused bar, the same style used for the selected list row.
        TipPanel.drawTextPanel(chooseListRect[0], chooseListRect[1], focusArea != 2 ? 33 : 32, chooseListRect[2], "", false);
        // With no recent entry a placeholder is shown; otherwise the name scrolls only when the
        // bar has focus and the text is wider than the bar minus 10.
        if (addressTable == null || addressTable[0] == null || addressTable[0].length == 0) {
            TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), chooseListRect[0] + 10 + 10, chooseListRect[1] + (chooseTabHeight - GameScreen.fontHeight) / 2, 0x7ef8c3, 0, 0);
        } else {
            ScrollTextManager.showScrollText("ServerRecentlyName", addressTable[0][0], chooseListRect[0] + 5, chooseListRect[1] + (chooseTabHeight - GameScreen.fontHeight) / 2, chooseListRect[2] - 10, focusArea == 2 && UiDraw.stringWidth(addressTable[0][0]) > chooseListRect[2] - 10, colorPalette[3]);
            // The status label is right-aligned: right edge minus 20, minus its own width, minus
            // 10.
            TipPanel.drawOutlinedText(statusLabels[serverFlags[0][0]], (chooseListRect[0] + chooseListRect[2]) - 20 - UiDraw.stringWidth(statusLabels[serverFlags[0][0]]) - 10, chooseListRect[1] + (chooseTabHeight - GameScreen.fontHeight) / 2, colorPalette[serverFlags[0][0]], 0, 0);
        }
        // An empty list shows one message chosen by areaStates: 0 for no servers, 100 for a
        // pending request, anything else for a failure.
        if (ListManager.getItemCount(s) <= 0) {
            // Clamps -1 to 0 so areaStates is never indexed with a negative value.
            if (areaIndex == -1) {
                areaIndex = 0;
            }
            byte byte0 = areaStates[areaIndex];
            String s6;
            if (byte0 == 0) {
                s6 = LocaleStrings.localize(1440, "di_\u65e0\u670d\u4fe1\u606f", null);
            } else if (byte0 == 100) {
                s6 = LocaleStrings.localize(1441, "di_\u670d\u52a1\u5668\u5217", null);
            } else {
                s6 = LocaleStrings.localize(1442, "di_\u670d\u5217\u5931\u8d25", null);
            }
            TipPanel.drawOutlinedText(s6, chooseTabListBounds[0] + 10, chooseTabListBounds[1] + 5, 0x7ef8c3, 0, 0);
        } else {
            if (areaIndex == -1) {
                areaIndex = 0;
            }
            ListManager.drawList(s, chooseTabListBounds[0] + chooseTabListBounds[2] + 5, chooseTabListBounds[1] + 7, chooseTabListBounds[3] - 14);
            // Saves the current clip so the restore after the rows leaves other drawing
            // unaffected.
            int[] ai = UiDraw.getClip();
            UiDraw.setClip(chooseTabListBounds[0], chooseTabListBounds[1], chooseTabListBounds[2], chooseTabListBounds[3] - 2);
            // Element 4 of the list bounds is subtracted from each row's y; the row height j1 is
            // element 5 divided by the count, minus 3, so 200 over 10 rows gives 17.
            short word0 = ListManager.getList(s)[4];
            int i = ListManager.getList(s)[5];
            int j1 = i / ListManager.getItemCount(s);
            j1 -= 3;
            UiDraw.stringWidth("");
            int k1 = chooseTabListBounds[2] - 15;
            int l1 = chooseTabListBounds[0] + 3;
            int i2 = chooseTabListBounds[1] + 3;
            for (int j2 = 0; j2 < ListManager.getItemCount(s); j2++) {
                int k2 = ListManager.getItemOffset(s, j2);
                int l = k2 - word0;
                // Draws a row only if part of it is visible: its bottom is below the top and its
                // top is not past the list bottom.
                if (l + j1 > 0 && l <= chooseTabListBounds[1] + chooseTabListBounds[3]) {
                    int i1;
                    // The selected row is highlighted only while the list itself has focus.
                    if ((i1 = ListManager.getSelected(s) == j2 && focusArea == 0 ? 1 : 0) != 0) {
                        TipPanel.drawTextPanel(l1 - 2, i2 + l + 1, 32, k1 + 6, "", false);
                    }
                    // Area 0 rows show the placeholder text rather than server names.
                    if (areaIndex == 0) {
                        TipPanel.drawOutlinedText(LocaleStrings.localize(1439, "di_\u65e0\u8fd1\u4fe1\u606f", null), l1 + 5, i2 + l + (j1 - GameScreen.fontHeight) / 2, 0x7ef8c3, 0, 0);
                    } else {
                        UiDraw.drawText(addressTable[areaIndex][j2], l1 + 5, i2 + l + (j1 - GameScreen.fontHeight) / 2, 0, colorPalette[3]);
                        // The status column is placed by the width of statusLabels[0], so every
                        // status starts at the same x whatever its own width.
                        UiDraw.drawText(statusLabels[serverFlags[areaIndex][j2]], (l1 + k1) - UiDraw.stringWidth(statusLabels[0]) - 10, i2 + l + (j1 - GameScreen.fontHeight) / 2, 0, colorPalette[serverFlags[areaIndex][j2]]);
                    }
                }
            }

            UiDraw.setClip(ai[0], ai[1], ai[2], ai[3]);
        }
    }

    /**
     * Rebuilds the scroll list with one item (argument 20) per entry of serverNames[areaIndex] and
     * selects the first; that row must be non-null.
     */
    private static void refreshServerList() {
        ListManager.removeItems(serviceListKey);
        int i = serverNames[areaIndex].length;
        for (int j = 0; j < i; j++) {
            ListManager.setItemSize(serviceListKey, 20);
        }

        ListManager.selectItem(serviceListKey, 0);
    }

    /**
     * Each call handles only the branch for the current downloadState and always returns -1;
     * progress is seen through the dialog and enterGame.
     */
    private static int updateResources() {
        if (selectedCountry == 0) {
            if (downloadState == 0) {
                // The pending list is fetched once; while CopyerList returns null, the wait runs up
                // to 60 s from downloadStartTime before the failure dialog opens with option 1
                // preselected.
                if (downloadFiles == null) {
                    if ((downloadFiles = CopyerList.takeResourceList()) != null) {
                        for (int i = 0; i < downloadFiles.length; i++) {
                            int j = 0;
                            int k = 0;
                            // keep only the part after the last '/'
                            while (k >= 0) {
                                if ((k = downloadFiles[i].indexOf("/", j)) >= 0) {
                                    j = k + 1;
                                }
                            }
                            // Keeps the text after the last '/': "res/img/a.png" leaves j at 8 and
                            // yields "a.png"; a name without '/' keeps j at 0 and stays whole.
                            downloadFiles[i] = downloadFiles[i].substring(j, downloadFiles[i].length());
                        }

                        // One null slot per file; state 2 fills them.
                        downloadChecksums = new byte[downloadFiles.length][];
                        // A non-empty list asks for confirmation first; an empty one goes straight
                        // to state 2, which counts zero files as done and enters the game.
                        if (downloadFiles.length > 0) {
                            TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1482, "di_\u63d0\u793a\u6e38\u620f\u5bb9\u66f4", null), (byte) 0);
                            TipPanel.setTipVisible(false);
                            TipPanel.setTipPending(true);
                            downloading = true;
                            downloadState = 1;
                        } else {
                            downloadState = 2;
                        }
                    } else if (ThreadUtil.currentTimeMillis() - downloadStartTime >= 60000L) {
                        TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1483, "di_\u63d0\u793a\u8d44\u65b0\u5931\u8d25", null), (byte) 0);
                        MenuManager.setSelected(TipPanel.listId, 1);
                        TipPanel.setTipVisible(false);
                        downloading = true;
                        downloadState = 3;
                    }
                }
            } else if (downloadState == 1) {
                int l;
                // Result 0 opens a progress dialog and starts the timer for state 2; result 1
                // hands off to beginSession.
                if ((l = TipPanel.checkTipResult()) == 0) {
                    downloadState = 2;
                    TipPanel.showTypedDialog((byte) 1, "", (byte) 0);
                    TipPanel.setTipVisible(false);
                    downloading = true;
                    downloadStartTime = ThreadUtil.currentTimeMillis();
                } else if (l == 1) {
                    beginSession();
                }
            } else if (downloadState == 2) {
                if (downloadFiles != null) {
                    boolean flag = true;
                    int i1 = 0;
                    // Every pass retries only the slots that are still null, and i1 counts the
                    // finished ones for the progress text, such as "[2/5]".
                    for (int l1 = 0; l1 < downloadFiles.length; l1++) {
                        if (downloadChecksums[l1] == null) {
                            downloadChecksums[l1] = GameScreen2.loadBinaryData(ServerConfig.platformId, downloadVersion, downloadFiles[l1], false);
                            if (downloadChecksums[l1] != null) {
                                downloadStartTime = ThreadUtil.currentTimeMillis();
                            }
                        }
                        if (downloadChecksums[l1] == null) {
                            flag = false;
                        } else {
                            i1++;
                        }
                    }

                    TipPanel.setTipMessage(new StringBuffer().append(LocaleStrings.localize(1457, "di_\u8054\u7f51\u6e38\u620f\u66f4\u65b0", null)).append("[").append(i1).append("/").append(downloadChecksums.length).append("]").toString());
                    TipPanel.setTimeout(30000);
                    if (flag) {
                        if (downloadFiles.length > 0) {
                            // Bundled scripts reload only if newer than the stored ones, and before
                            // the save loop, so the files just downloaded are kept.
                            if (ServerConfig.getStoredTimestamp() > CopyerList.getScriptDate()) {
                                CopyerList.loadScriptFiles();
                            }
                            long l2;
                            // date as year * 10000 + month * 100 + day
                            int i2 = ThreadUtil.getDateField((l2 = ThreadUtil.currentTimeMillis()), 1) * 10000 + ThreadUtil.getDateField(l2, 2) * 100 + ThreadUtil.getDateField(l2, 5);
                            CopyerList.setScriptDate((long) i2);
                        }
                        // Each file is saved under its bare name with its downloaded bytes.
                        for (int j2 = 0; j2 < downloadFiles.length; j2++) {
                            CopyerList.storeScriptFile(downloadFiles[j2], downloadChecksums[j2]);
                        }

                        // The arrays are nulled after login starts, so later calls in state 2 skip
                        // all work through the null check.
                        dialogMode = 1;
                        enterGame();
                        downloadFiles = null;
                        downloadChecksums = null;
                    } else if (ThreadUtil.currentTimeMillis() - downloadStartTime >= 60000L) {
                        TipPanel.showTypedDialog((byte) 2, LocaleStrings.localize(1483, "di_\u63d0\u793a\u8d44\u65b0\u5931\u8d25", null), (byte) 0);
                        MenuManager.setSelected(TipPanel.listId, 1);
                        TipPanel.setTipVisible(false);
                        downloadState = 3;
                    }
                }
            } else if (downloadState == 3) {
                int j1;
                // On the failure dialog, result 0 goes on into the game without the missing files;
                // result 1 calls beginSession.
                if ((j1 = TipPanel.checkTipResult()) == 0) {
                    dialogMode = 1;
                    enterGame();
                    downloadFiles = null;
                    downloadChecksums = null;
                } else if (j1 == 1) {
                    beginSession();
                }
            }
        } else if (downloadFiles != null) {
            boolean flag1 = true;
            byte abyte0[] =
                new byte[1];
            for (int k1 = 0; k1 < downloadFiles.length; k1++) {
                if (downloadChecksums[k1] == null && GameScreen2.hasLayer(0)) {
                    downloadChecksums[k1] = abyte0;
                }
                if (downloadChecksums[k1] == null) {
                    flag1 = false;
                }
            }

            if (flag1) {
                enterGame();
            }
        }
        return -1;
    }

    /**
     * Clears the downloading flag and closes whatever dialog is open.
     */
    private static void endResourceUpdate() {
        if (downloading) {
            downloading = false;
        }
        TipPanel.setTipVisible(false);
    }

    /**
     * Shows either the missing-credentials message or a progress dialog; only the second path
     * selects selectedServerId and starts the network login.
     */
    private static void enterGame() {
        if (requirePassword && (accountName2.equals("") || password.equals(""))) {
            TipPanel.showTypedDialog((byte) 0, LoginScreen2.statusMessages[3], (byte) 0);
        } else {
            TipPanel.showTypedDialog((byte) 1, LoginScreen2.statusMessages[1], (byte) 0);
            LoginScreen2.requestSelectCharacter(selectedServerId);
            LoginScreen.sendLoginBaseInfo(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
        }
    }

    private static byte getMode() {
        return countryState2;
    }

    private static byte countryState2;

    /**
     * x, y, width and height of the country information area inside the panel.
     */
    private static short[] countryBounds;

    private static int countryPanelOffset;
    /**
     * Decides whether data counts as missing; the values drawn are indexed by the selected tab
     * instead.
     */
    private static int countryIndex2;
    private static boolean countryDataMissing;
    private static int passwordOffsetY;

    /**
     * Data counts as missing when countryIds is null or its entry at countryIndex2 is null or
     * empty; then one message is drawn, otherwise an image, two columns of figures and a wrapped
     * notice.
     */
    private static void drawCountryPanel() {
        if (countryIds != null && countryIds[countryIndex2] != null && !countryIds[countryIndex2].equals("")) {
            countryDataMissing = false;
        } else {
            countryDataMissing = true;
        }
        // The height of image 1876 sets the vertical offset of the text rows.
        int i = GameScreen2.getTileY(1876, 0);
        TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
        GameScreen2.drawImage(4419, originX + (panelWidth - GameScreen2.getTileX(4419, 0)) / 2, originY + countryPanelOffset, 0);
        TabStrip.paintTab(countryLabelKey);
        MenuManager.renderMenu(countryListKey, true, false);
        String as[] = {
            LocaleStrings.localize(1594, "di_\u56fd\u5bb6\u6570\u636e", null), LocaleStrings.localize(1595, "di_\u5207\u6362\u8bf7\u6c42", null)
        };
        if (countryDataMissing) {
            UiDraw.drawText(as[countryMessageIndex], countryBounds[0] + 10, countryBounds[1] + i + 5 + GameScreen.fontHeight, 0, GameScreen.palette[0]);
        } else {
            short word0;
            int j = GameScreen2.getTileX(word0 = TipPanel.pickFrame(IconNames.resolve(countryImageKeys[countryIndex2]), 0), 0);
            GameScreen2.drawImage(word0, countryBounds[0] + 10, countryBounds[1] + countryBounds[3] / 5, 0);
            // k is the text x to the right of the image; l, half the remaining width, is the step
            // to the second column.
            int k = countryBounds[0] + 10 + j + 10;
            int l = (countryBounds[0] + countryBounds[2] - k) / 2;
            int i1 = countryBounds[1] + i + 5 + GameScreen.fontHeight;
            // The country name sits one line above the first row of figures.
            UiDraw.drawText(countryNames[TabStrip.getSelectedIndex(countryLabelKey)], k, i1 - GameScreen.fontHeight, 0, GameScreen.palette[0]);
            String as1[] = {
                new StringBuffer().append(LocaleStrings.localize(330, "di_\u56fd\u738b", null)).append(":").toString(), LocaleStrings.localize(190, "di_\u89c4\u6a21", null), LocaleStrings.localize(331, "di_\u6548\u7387", null), LocaleStrings.localize(332, "di_\u6392\u540d", null), new StringBuffer().append(LocaleStrings.localize(1892, "di_\u6807\u9898\u79d1\u6280", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(148, "di_\u57ce\u6c60", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1895, "di_\u6807\u9898\u6210\u5458", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1896, "di_\u6807\u9898\u6218\u529f", null)).append(":").toString(), new StringBuffer().append(LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null)).append(":").toString()
            };
            int l1;
            String as2[] = {
                kingNames[l1 = TabStrip.getSelectedIndex(countryLabelKey)], countryScales[l1], new StringBuffer().append(countryEfficiency[l1]).append("").toString(), new StringBuffer().append(countryRanks[l1]).append("").toString(), new StringBuffer().append(countryTech[l1]).append("").toString(), new StringBuffer().append(countryCities[l1]).append("").toString(), new StringBuffer().append(countryMembers[l1]).append("").toString(), new StringBuffer().append(countryMerit[l1]).append("").toString(), new StringBuffer().append(countryNotices[l1]).append("").toString()
            };
            // Rows 0 to 3 fill the first column; rows 4 to 7 restart one line higher, at the
            // name's height, in the second column; the last row goes back to the first column.
            for (int i2 = 0; i2 < as1.length; i2++) {
                if (i2 < 4) {
                    UiDraw.drawText(as1[i2], k, i1, 0, GameScreen.palette[0]);
                    UiDraw.drawText(as2[i2], k + UiDraw.stringWidth(as1[i2]) + 5, i1, 0, 0xffa500);
                    i1 += GameScreen.fontHeight;
                } else if (i2 >= 4 && i2 < as1.length - 1) {
                    // second column
                    if (i2 == 4) {
                        k += l;
                        // Restarting one line up lines the second column's top row up with the
                        // name.
                        i1 = countryBounds[1] + i + 5;
                    }
                    UiDraw.drawText(as1[i2], k, i1, 0, GameScreen.palette[0]);
                    UiDraw.drawText(as2[i2], k + UiDraw.stringWidth(as1[i2]) + 5, i1, 0, 0xffa500);
                    i1 += GameScreen.fontHeight;
                } else if (i2 == as1.length - 1) {
                    // After four second-column rows i1 is 5 + 4 lines below the base; one more
                    // line puts the notice 5 + 5 lines down, right under the first column.
                    i1 += GameScreen.fontHeight;
                    k -= l;
                    UiDraw.drawText(as1[i2], k, i1, 0, GameScreen.palette[0]);
                    UiDraw.setColor(0xffa500);
                    // The notice wraps within the area's right edge minus 10 and a height of
                    // countryBounds[3] - (5 + 6 lines).
                    UiDraw.getWrappedTextBottom(as2[i2], k + UiDraw.stringWidth(as1[i2]) + 5, i1, k + UiDraw.stringWidth(as1[i2]) + 5, i1, countryBounds[0] + countryBounds[2] - k - UiDraw.stringWidth(as1[i2]) - 10, countryBounds[3] - (5 + 6 * GameScreen.fontHeight));
                }
            }
        }
    }

    private static void layoutPasswordPanel() {
        passwordOffsetY = ((passwordBounds = new short[]{
                    (short) (originX + padding + 20), (short) (originY + 20), (short) (panelWidth - 2 * padding - 40), (short) (panelHeight2 - 60)
                })[3] - buttonHeight - GameScreen.fontHeight - 3 * inputHeight - 15) / 7;

        passwordOffsetY = ((passwordBounds = new short[]{
                    (short) (originX + padding + 20), (short) (originY + 10), (short) (panelWidth - 2 * padding - 40), (short) (panelHeight2 - 40)
                })[3] - buttonHeight - GameScreen.fontHeight - 3 * inputHeight - 15) / 7;
        String[] s = {
            "passwordUpdateInput1", "passwordUpdateInput2", "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateSure", "passwordUpdateRetrun"
        };
        String[] s1 = {
            "\u8d26\u53f7", "\u5bc6\u7801", "\u65b0\u5bc6\u7801", "\u91cd\u590d", "\u786e\u5b9a ", "\u8fd4\u56de"
        };
        short[] aword0 = {
            -1, -1, -1, -1, 4407, 4415
        };
        int k = GameScreen2.getTileX(4420, 0);
        GameScreen2.getTileY(4420, 0);
        MenuManager.removeMenu(passwordChangeListKey, true);
        MenuManager.addGroup(passwordChangeListKey);
        int l = passwordBounds[2] - 25 - k;
        int i1 = passwordBounds[0] + 10 + k + 5;
        // The first input sits three gaps plus one line below the top; each further input is
        // inputHeight + 5 lower.
        int k1 = passwordBounds[1] + passwordOffsetY + 2 * passwordOffsetY + GameScreen.fontHeight;
        for (int j1 = 0; j1 < s.length; j1++) {
            if (j1 < 4) {
                // Inputs are type 31 widgets, wide enough to fill the form width beside the 4420
                // image; buttons are type 28 with their label and buttonWidth.
                CommandQueue.addPositionedCommand(s[j1], 31, aword0[j1], aword0[j1], "", l);
                MenuManager.addItemAt(passwordChangeListKey, s[j1], i1, k1);
                k1 += inputHeight + 5;
            } else {
                CommandQueue.addPositionedCommand(s[j1], 28, aword0[j1], aword0[j1], s1[j1], buttonWidth);
                // Index 4 is placed at the left edge and the other button at the right, both one
                // gap above the bottom.
                MenuManager.addItemAt(passwordChangeListKey, s[j1], j1 != 4 ? (passwordBounds[0] + passwordBounds[2]) - buttonWidth - 10 : passwordBounds[0] + 10, (passwordBounds[1] + passwordBounds[3]) - passwordOffsetY - buttonHeight);
            }
        }

        // Restarts blinkTick for the new form.
        blinkTick = 0;
    }

    /**
     * Copies each finished text entry into changePasswordFields, then acts on the menu: entries 0
     * to 3 open a text editor prefilled with the current value, entry 4 returns 4, entry 5 returns
     * 3, and anything else returns -1.
     */
    private static int handlePasswordInput() {
        boolean flag = false;
        for (int i = 0; i < 4; i++) {
            String s;
            if (!(s = WindowRegistry.getWindowText(passwordFieldKeys[i])).equals("")) {
                changePasswordFields[i] = s;
            }
        }

        int j;
        if ((j = TipPanel.getActionState()) == 0) {
            // These keys select a button and set flag, which acts as a confirm in the same call.
            if (WindowRegistry.isKeyPressed(131072)) {
                MenuManager.setSelected(passwordChangeListKey, 5);
                flag = true;
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                MenuManager.setSelected(passwordChangeListKey, 6);
                flag = true;
                WindowRegistry.clearInput();
            }
            String s1;
            if ((s1 = MenuManager.pollSelection(passwordChangeListKey, 3)).endsWith("2")) {
                j = 2;
            } else if (s1.endsWith("1")) {
                ;
            }
        }
        // A confirm arrives either from the menu result ending in "2" or from a dialog state of 2.
        if (j == 2 || flag) {
            if (MenuManager.getSelected(passwordChangeListKey) >= 0 && MenuManager.getSelected(passwordChangeListKey) < 4) {
                String as[] = {
                    LocaleStrings.localize(1366, "di_\u8d26\u53f7", null), LocaleStrings.localize(1367, "di_\u5bc6\u7801", null), "\u65b0\u5bc6\u7801", "\u518d\u6b21\u8f93\u5165\u5bc6\u7801"
                };
                WindowRegistry.addWindowOfType(
                        0,
                        passwordFieldKeys[MenuManager.getSelected(passwordChangeListKey)],
                        as[MenuManager.getSelected(passwordChangeListKey)],
                        changePasswordFields[MenuManager.getSelected(passwordChangeListKey)],
                        0, 6, 12, 3, false);
            } else if (MenuManager.getSelected(passwordChangeListKey) == 4) {
                return 4;
            }
            if (MenuManager.getSelected(passwordChangeListKey) == 5) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Same form without the account field: three inputs, with the buttons at indexes 3 and 4; it
     * uses the layout with a top inset of 20 and a height of panelHeight2 - 60.
     */
    private static void layoutPasswordPanelNoAccount() {
        passwordOffsetY = ((passwordBounds = new short[]{
                    (short) (originX + padding + 20), (short) (originY + 20), (short) (panelWidth - 2 * padding - 40), (short) (panelHeight2 - 60)
                })[3] - buttonHeight - GameScreen.fontHeight - 3 * inputHeight - 15) / 7;
        String[] s = {
            "passwordUpdateInput2", "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateSure", "passwordUpdateRetrun"
        };
        String[] s1 = {
            "\u5bc6\u7801", "\u65b0\u5bc6\u7801", "\u91cd\u590d", "\u786e\u5b9a ", "\u8fd4\u56de"
        };
        short[] aword0 = {
            -1, -1, -1, 4407, 4415
        };
        int k = GameScreen2.getTileX(4420, 0);
        GameScreen2.getTileY(4420, 0);
        MenuManager.removeMenu(passwordChangeListKey, true);
        MenuManager.addGroup(passwordChangeListKey);
        int l = passwordBounds[2] - 25 - k;
        int i1 = passwordBounds[0] + 10 + k + 5;
        int k1 = passwordBounds[1] + passwordOffsetY + 2 * passwordOffsetY + GameScreen.fontHeight;
        for (int j1 = 0; j1 < s.length; j1++) {
            if (j1 < 3) {
                CommandQueue.addPositionedCommand(s[j1], 31, aword0[j1], aword0[j1], "", l);
                MenuManager.addItemAt(passwordChangeListKey, s[j1], i1, k1);
                k1 += inputHeight + 5;
            } else {
                CommandQueue.addPositionedCommand(s[j1], 28, aword0[j1], aword0[j1], s1[j1], buttonWidth);
                // Index 3 is placed at the left edge and index 4 at the right, one gap above the
                // bottom.
                MenuManager.addItemAt(passwordChangeListKey, s[j1], j1 != 3 ? (passwordBounds[0] + passwordBounds[2]) - buttonWidth - 10 : passwordBounds[0] + 10, (passwordBounds[1] + passwordBounds[3]) - passwordOffsetY - buttonHeight);
            }
        }

        blinkTick = 0;
    }
}
