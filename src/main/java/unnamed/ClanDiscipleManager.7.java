/*
 * Runs a per-frame input state machine for the panel about another player, whose name and id are
 * in kingName and kingCityId. handleInput is polled once per call and branches on currentView. It
 * returns -1 while the panel stays open and 0, 1 or 2 when the caller should close it with that
 * outcome. View 0 is the "kinginfo" action menu. Its entries either queue a request (built with
 * DataReader and sent through PacketBatch), open a confirmation dialog that a later view reads,
 * or open a sub-panel: chat, mail, achievements, city list or donation. The other views poll their
 * sub-panel or dialog and fall back to view 0, some of them rebuilding the menu through setupMenu.
 */
package unnamed;

public final class ClanDiscipleManager {

    /**
     * Screen size and line metrics are read once, when the class is initialised, so they keep the
     * values the display had at that moment.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Set when the chat panel is laid out. View 0 also uses panelWidth to position its buttons, so
     * it holds whatever value was set last.
     */
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static int rowHeight = TipPanel.getFrameHeight(8);
    // Qualified so that reading the field is allowed even if it is declared further down
    static int buttonWidth = 40 + 2 * ClanDiscipleManager.scaleFactor;

    static short[] costs;
    static String nameList[];

    private static short buttonIds[][] = {{
        3096, 3095
    }, {
        3100, 3099
    }};
    private static String mailContent = "";
    private static String mailTarget;
    private static String mailTitle = "";
    /**
     * Chooses the branch handleInput runs: 0 action menu, 1 city list, 2 battle, 3 result list, 4
     * scout, 5/11/13/14/15 confirmation dialogs, 7 plain tip, 9 chat, 10 mail, 16 donation, 17/18
     * achievements.
     */
    private static int currentView;
    private static byte menuId;
    /**
     * Judging by the modes passed in view 1, 1 routes input to the button menu and 0 to the city
     * list.
     */
    private static byte cityListState;
    static short buttonRects[];
    private static byte cityIndex;
    private static boolean cityListLoaded;
    private static short boxX;
    private static short boxY;
    private static String chatInput = "";
    private static String chatSenderName;
    /**
     * When -1, the next handleInput call only resets it to 0 and returns 0, which closes the panel
     * without reading any input.
     */
    private static byte actionFlag = 0;
    static String kingName;
    static long kingCityId;
    /**
     * Any nonzero value blocks the social entries of view 0 (chat, mentor, disciple, sworn
     * brother, friend, mail, kick, resources) and shows an NPC tip instead.
     */
    private static byte npcState;
    static byte lastMode;
    static String adminName;
    /**
     * The value -100 makes both achievement entries show a hidden-achievement tip instead of
     * opening the panel.
     */
    private static short authLevel;
    private static String cacheName;
    private static String cachePath;
    private static long ids[];
    static byte dataBytes[];
    static byte pendingAction;
    private static int cachedValue;
    static long timestamp;
    static int count;
    private static String cityName;
    static String armyName;
    static String extraText;
    static byte bannerStyle;
    static String[] titleList;
    private static byte npcLevels[];

    /**
     * Returns -1 to stay open, or 0, 1 or 2 from the menu's return, agree and rejust entries. View
     * 15 can also return 0 right after sending its request.
     */
    static int handleInput() {
        if (actionFlag == -1) {
            actionFlag = 0;
            return 0;
        }
        if (currentView == 0) {
            String s1 = "kinginfo";
            String s[] = {
                "kinginfo_AchieveCheck", "kinginfo_AchiNameCheck", "kinginfo_citycheck", "kinginfo_fiefcheck", "kinginfo_rescheck", "kinginfo_siliao", "kinginfo_baishi", "kinginfo_shoutu", "kinginfo_jiebai", "kinginfo_befriend",
                "kinginfo_sendmail", "kinginfo_return", "kinginfo_agree", "king_rejust", "king_kick", "king_resource"
            };
            // This key moves the selection to the last occupied slot (firstFreeSlot minus one), so
            // it acts as a shortcut to the final menu item.
            if (WindowRegistry.isKeyPressed(0x40000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(s1, MenuManager.firstFreeSlot(s1) - 1);
                WindowRegistry.clearInput();
            }
            // The selection is captured before polling so that a change can be detected further
            // down and the scroll offset reset.
            byte byte1 = MenuManager.getSelected(s1);
            String s2;
            // pollSelection returns the item name with a one-character suffix, and "2" marks an
            // activation. For example, "kinginfo_sendmail2" is cut to "kinginfo_sendmail" and then
            // compared against the table above, so the order of the table matters.
            if ((s2 = MenuManager.pollSelection(s1, 3)).endsWith("2")) {
                String s4;
                if ((s4 = s2.substring(0, s2.length() - 1)).equals(s[0])) {
                    if (authLevel == -100) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1090, "di_\u63d0\u793a\u9690\u85cf\u6210\u5c31", null));
                    } else {
                        currentView = 17;
                        AchievementPanel.setTabType(1);
                        AchievementPanel.enterPanel(0);
                    }
                } else if (s4.equals(s[1])) {
                    if (authLevel == -100) {
                        TipPanel.showSureDialog(LocaleStrings.localize(1090, "di_\u63d0\u793a\u9690\u85cf\u6210\u5c31", null));
                    } else {
                        currentView = 18;
                        AchievementPanel.setTabType(1);
                        AchievementPanel.enterPanel(1);
                    }
                } else if (s4.equals(s[2])) {
                    sendCityListRequest(kingCityId, null, 1);
                    TipPanel.showInfoDialog(LocaleStrings.localize(850, "di_\u8054\u7f51\u57ce\u6c60\u5217\u8868", null));
                } else if (s4.equals(s[3])) {
                    // The request begins with a byte 0. Next comes a target selector: byte 1 plus
                    // the name when kingName is set, otherwise byte 0 plus the numeric id. It is
                    // queued as payload type 4880.
                    long l1 = kingCityId;
                    String s6 = kingName;
                    long l2 = l1;
                    String s7 = "reqRoleFiefList";
                    DataReader.createOutput("reqRoleFiefList");
                    DataReader.writeByte(s7, (byte) 0);
                    if (s6 != null) {
                        DataReader.writeByte(s7, (byte) 1);
                        DataReader.writeUTF(s7, s6);
                    } else {
                        DataReader.writeByte(s7, (byte) 0);
                        DataReader.writeLong(s7, l2);
                    }
                    byte abyte0[] = DataReader.toByteArray(s7);
                    DataReader.closeOutput(s7);
                    PacketBatch.addPayload((short) 4880, abyte0);
                    TipPanel.showInfoDialog(LocaleStrings.localize(189, "di_\u8054\u7f51\u5c01\u5730\u5217\u8868", null));
                } else if (s4.equals(s[4])) {
                    // the resource check entry has no action here
                    ;
                } else if (s4.equals(s[11])) {
                    // Each closing entry removes the menu before returning, so the caller never
                    // finds it left behind. The outcomes are return → 0, agree → 1, rejust → 2.
                    MenuManager.removeMenu(s1, true);
                    return 0;
                } else if (s4.equals(s[12])) {
                    MenuManager.removeMenu(s1, true);
                    return 1;
                } else if (s4.equals(s[13])) {
                    MenuManager.removeMenu(s1, true);
                    return 2;
                } else if (npcState == 0) {
                    if (s4.equals(s[5])) {
                        // Lays out the chat box at three quarters of TipPanel.panelWidth, centred
                        // on screen. For example, with panelWidth 240 and screen width 240, the
                        // box is 180 wide at boxX 30.
                        String s10 = kingName;
                        String s5 = "chat";
                        chatSenderName = s10;
                        String s11[] = {
                            "chat_input", "chat_send", "chat_return"
                        };
                        panelWidth = TipPanel.panelWidth * 3 / 4;
                        panelHeight = 15 + rowHeight + 4 * lineHeight + TipPanel.getFrameHeight(9);
                        boxX = (short) ((screenWidth - panelWidth) / 2);
                        boxY = (short) ((screenHeight - panelHeight) / 2);
                        // Any earlier chat menu is dropped first, and the items are placed only
                        // when addGroup returns 0.
                        MenuManager.removeMenu(s5, true);
                        CommandQueue.addPositionedCommand(s11[0], 27, -1, -1, "", panelWidth / 2);
                        CommandQueue.addPositionedCommand(s11[1], 8, 2833, 2833, "", buttonWidth);
                        CommandQueue.addPositionedCommand(s11[2], 8, 2547, 2547, "", buttonWidth);
                        if (MenuManager.addGroup(s5) == 0) {
                            // The input field starts just right of the localized content label
                            // plus a full-width colon. It sits on the third line below the title,
                            // vertically centred using getMetric(11).
                            MenuManager.addItemAt(s5, s11[0], boxX + 10 + UiDraw.stringWidth((new StringBuffer()).append(LocaleStrings.localize(170, "di_\u5185\u5bb9", null)).append("\uFF1A").toString()), boxY + TipPanel.getFrameHeight(9) + 10 + (lineHeight << 1) + (lineHeight - TipPanel.getFrameHeight(11)) / 2);
                            // Send is placed bottom-left and return bottom-right, both rowHeight
                            // plus 5 above the box's bottom edge.
                            MenuManager.addItemAt(s5, s11[1], boxX + 10, boxY + panelHeight - 5 - rowHeight);
                            MenuManager.addItemAt(s5, s11[2], (boxX + panelWidth) - 5 - buttonWidth, boxY + panelHeight - 5 - rowHeight);
                        }
                        currentView = 9;
                    } else if (s4.equals(s[6])) {
                        // Each of these dialogs only sets a view. The player's answer is read
                        // later, in views 14, 11, 5 and 15 respectively.
                        currentView = 14;
                        TipPanel.showDialog(LocaleStrings.localize(1091, "re_\u63d0\u793a\u62dc\u5e08\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[7])) {
                        currentView = 11;
                        TipPanel.showDialog(LocaleStrings.localize(1092, "re_\u63d0\u793a\u6536\u5f92\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[8])) {
                        currentView = 5;
                        TipPanel.showDialog(LocaleStrings.localize(1093, "re_\u63d0\u793a\u7ed3\u62dc\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[9])) {
                        TipPanel.showInfoDialog(LocaleStrings.localize(1094, "di_\u8054\u7f51\u52a0\u4e3a\u597d\u53cb", null));
                        // The friend request is sent at once with no confirmation, and the view
                        // stays at 0.
                        sendRoleRelationAction(kingCityId, kingName, 0, 0);
                    } else if (s4.equals(s[10])) {
                        currentView = 10;
                        showMailPanel(kingName);
                    } else if (s4.equals(s[14])) {
                        currentView = 15;
                        TipPanel.showDialog(LocaleStrings.localize(1095, "re_\u63d0\u793a\u9010\u51fa\u5bf9\u8c61", new String[][] {
                            {
                                "\u541b\u4e3b\u540d", kingName
                            }
                        }), 0);
                    } else if (s4.equals(s[15])) {
                        // adminName must be non-null here. Resources can be assigned only when it
                        // matches the collect panel's owner and the player's office title is one
                        // of three localized titles. Otherwise a tip is shown and the panel stays
                        // open.
                        if (!adminName.equals(SessionConfig.getHostName())) {
                            TipPanel.showSureDialog(LocaleStrings.localize(1096, "di_\u63d0\u793a\u53d1\u653e\u8d44\u6e90", null));
                            return -1;
                        }
                        String s12;
                        if (!(s12 = SessionConfig.lookupText(PlayerInfo.getIndex())).equals(LocaleStrings.localize(330, "di_\u56fd\u738b", null)) && !s12.equals(LocaleStrings.localize(381, "di_\u4e1e\u76f8", null)) && !s12.equals(LocaleStrings.localize(382, "di_\u5927\u90fd\u7763", null))) {
                            TipPanel.setTipVisible(true);
                            TipPanel.showDialog(LocaleStrings.localize(383, "di_\u63d0\u793a\u591a\u591a\u52aa\u529b", null), 1);
                        } else {
                            currentView = 16;
                            // mode3 is reset to -1 before the donate page opens. View 16 treats a
                            // value still at -1 as finished, so it depends on the donate flow
                            // changing it.
                            CountryScreen.mode3 = -1;
                            CountryScreen.showDonatePage("\u8BF7\u6C42\u4FE1\u606F", new short[] {
                                5981, 5982, 2547
                            }, new String[] {
                                "\u5206\u914D\u94DC\u94B1", "\u5206\u914D\u7CAE\u98DF", "\u8FD4\u56DE"
                            });
                            TipPanel.showInfoDialog(LocaleStrings.localize(353, "di_\u8054\u7f51\u5206\u914d\u4fe1\u606f", null));
                            CountryScreen.sendAssignResourceTip(kingName);
                        }
                    }
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1097, "di_\u63d0\u793aNPC", null));
                }
            }
            // When the selection has changed, the scroll offset in rect[5] is reset: to 0 for the
            // top item, otherwise to rect[7] minus rect[3] when positive. For example, 300 and 200
            // give an offset of 100.
            ImageCache.handleDrag(s1, 2);
            byte byte2 = MenuManager.getSelected(s1);
            if (byte1 != byte2) {
                int i1;
                if (byte2 == 0) {
                    ImageCache.getEntry(s1)[5] = 0;
                } else if ((i1 = ImageCache.getEntry(s1)[7] - ImageCache.getEntry(s1)[3]) > 0) {
                    ImageCache.getEntry(s1)[5] = (short) i1;
                }
            }
            // The four check buttons are stacked rowHeight apart, starting five lines below the
            // content top and shifted up by the scroll offset. For example, contentY 40,
            // lineHeight 16, rowHeight 30 and offset 0 give y values of 130, 160, 190 and 220.
            int j = TipPanel.contentY + 10 + 5 * lineHeight;
            short word0 = ImageCache.getEntry(s1)[5];
            MenuManager.setItemPosition(s1, s[0], (TipPanel.panelX + panelWidth) - buttonWidth - 5, j - word0);
            MenuManager.setItemPosition(s1, s[1], (TipPanel.panelX + panelWidth) - buttonWidth - 5, (j + rowHeight) - word0);
            MenuManager.setItemPosition(s1, s[2], (TipPanel.panelX + panelWidth) - buttonWidth - 5, (j + 2 * rowHeight) - word0);
            MenuManager.setItemPosition(s1, s[3], (TipPanel.panelX + panelWidth) - buttonWidth - 5, (j + 3 * rowHeight) - word0);
            return -1;
        }
        if (currentView == 1) {
            boolean flag1 = false;
            int l;
            // List and menu input are handled only while the tip action state is 0. A state of 2,
            // or an activation found below, triggers handleCityListClick.
            if ((l = TipPanel.getActionState()) == 0) {
                String s3 = "king_citylist";
                // Pressing this key with the first button selected hands focus from the buttons
                // back to the list.
                if (cityListState == 1 && MenuManager.getSelected(s3) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
                    cityListState = 0;
                    WindowRegistry.clearInput();
                }
                if (WindowRegistry.isKeyPressed(0x40000)) {
                    cityListState = 1;
                    TipPanel.markActionTime();
                    MenuManager.setSelected(s3, MenuManager.firstFreeSlot(s3) - 1);
                    WindowRegistry.clearInput();
                }
                String s8;
                // A "2" suffix marks an activation. A "1" suffix puts focus on the buttons and
                // ends this call.
                if ((s8 = MenuManager.pollSelection(s3, cityListState != 1 ? 2 : 3)).endsWith("2")) {
                    flag1 = true;
                } else if (s8.endsWith("1")) {
                    cityListState = 1;
                    return -1;
                }
                int i1;
                // An empty list forces focus onto the buttons. Otherwise the list's result is
                // decoded: 10000 or more is a click on index minus 10000, and -100 or less is
                // index -r-100 with focus kept on the list. A result equal to the item count means
                // the cursor left the list, and any other value except -1 is a highlighted index.
                // For example, 10003 clicks index 3 and -102 selects index 2.
                if (ListManager.getItemCount("citylist") <= 0) {
                    cityListState = 1;
                } else if ((i1 = ListManager.handleInput("citylist", cityListState != 0 ? 2 : 3)) >= 10000) {
                    cityIndex = (byte) (i1 - 10000);
                    cityListState = 0;
                    flag1 = true;
                    handleCityListClick();
                } else if (i1 <= -100) {
                    cityIndex = (byte) (i1 = -i1 - 100);
                    cityListState = 0;
                } else if (i1 == ListManager.getItemCount("citylist")) {
                    cityListState = 1;
                } else if (i1 != -1) {
                    cityIndex = (byte) i1;
                }
            }
            if ((l == 2 || flag1) && (ListManager.getItemCount("king_citylist") > 0 || !cityListLoaded)) {
                handleCityListClick();
            }
        } else if (currentView == 2) {
            if (BattleScreen.update() == 0) {
                currentView = 1;
            }
        } else if (currentView == 3) {
            int i1;
            // A result of 0 goes back to the action menu. A result of 1 starts scouting the
            // selected entry, so every parallel array indexed by selectedIndex must be at least
            // that long.
            if ((i1 = ViewRouter.pollResult()) == 0) {
                currentView = 0;
                setupMenu(menuId);
            } else if (i1 == 1) {
                currentView = 4;
                BattleScreen.initScout(titleList[ViewRouter.selectedIndex], npcLevels[ViewRouter.selectedIndex], costs[ViewRouter.selectedIndex], buttonRects[ViewRouter.selectedIndex], cachePath, cacheName, nameList[ViewRouter.selectedIndex], cityName, lastMode, npcState, ids[ViewRouter.selectedIndex], dataBytes[ViewRouter.selectedIndex], bannerStyle);
            }
        } else if (currentView == 4) {
            int j1;
            if ((j1 = BattleScreen.updateScout()) == 0) {
                currentView = 3;
            }
        } else if (currentView == 11) {
            int k1;
            // In the confirmation views, checkTipResult 1 cancels back to the menu and 0 sends the
            // request. This view sends sendClanControl with action 2, and views 5, 14 and 15 send
            // brother action 0, clan action 0 and clan action 7.
            if ((k1 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (k1 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1083, "di_\u8054\u7f51\u6536\u5f92\u9080\u8bf7", null));
                sendClanControl(kingCityId, kingName, 2);
                currentView = 0;
            }
        } else if (currentView == 5) {
            int l1;
            if ((l1 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (l1 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1084, "di_\u8054\u7f51\u7ed3\u62dc\u9080\u8bf7", null));
                sendBrotherControl(kingCityId, kingName, 0);
                currentView = 0;
            }
        } else if (currentView == 14) {
            int i2;
            if ((i2 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (i2 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1085, "di_\u8054\u7f51\u62dc\u5e08\u8bf7\u6c42", null));
                sendClanControl(kingCityId, kingName, 0);
                currentView = 0;
            }
        } else if (currentView == 13) {
            int j2;
            if ((j2 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            } else if (j2 == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1086, "di_\u8054\u7f51\u9080\u8bf7\u5165\u56fd", null));
                // Uses the same name-or-id target encoding as the fief request, followed by a
                // trailing byte 1, and is queued as payload type 5120.
                long l2 = kingCityId;
                String s9 = kingName;
                boolean flag2 = true;
                String s13 = s9;
                long l3 = l2;
                String s14 = "reqCountryMemberCtrl";
                DataReader.createOutput("reqCountryMemberCtrl");
                if (s13 != null) {
                    DataReader.writeByte(s14, (byte) 1);
                    DataReader.writeUTF(s14, s13);
                } else {
                    DataReader.writeByte(s14, (byte) 0);
                    DataReader.writeLong(s14, l3);
                }
                DataReader.writeByte(s14, (byte) 1);
                byte abyte1[] = DataReader.toByteArray(s14);
                DataReader.closeOutput(s14);
                PacketBatch.addPayload((short) 5120, abyte1);
                currentView = 0;
            }
        } else if (currentView == 7) {
            int k2;
            if ((k2 = TipPanel.checkTipResult()) == 1) {
                currentView = 0;
            }
        } else if (currentView == 10) {
            int l2;
            // handleMailPage returns 0 for cancel and 1 for send, and any other value keeps the
            // page open. On send, the title is checked before the content, and an empty one shows
            // a tip instead of sending. Either outcome returns to the menu and rebuilds it.
            if ((l2 = handleMailPage()) != 0) {
                if (l2 != 1) {
                    return -1;
                }
                if (mailTitle.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1065, "di_\u63d0\u793a\u90ae\u6807\u4e3a\u7a7a", null));
                } else if (mailContent.equals("")) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1066, "di_\u63d0\u793a\u90ae\u5bb9\u4e3a\u7a7a", null));
                } else {
                    MailScreen.requestSendMsg(0, mailTarget, mailTitle, mailContent);
                }
            }
            currentView = 0;
            setupMenu(menuId);
        } else if (currentView == 9) {
            String s = "chat";
            String s15;
            // The window's text is copied only when it is non-empty and has changed, so an empty
            // window never clears chatInput. skipFrame is raised on each change.
            if (!(s15 = WindowRegistry.getWindowText("chat")).equals("") && !s15.equals(chatInput)) {
                chatInput = s15;
                GameScreen.skipFrame = true;
            }
            // This key selects send (slot 1), while the other key jumps to the last slot, the same
            // way it does in view 0.
            if (WindowRegistry.isKeyPressed(0x20000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, 1);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(0x40000)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, MenuManager.firstFreeSlot(s) - 1);
                WindowRegistry.clearInput();
            }
            String s16;
            byte p1;
            int l3;
            // Activating slot 0 reopens the text window, seeded with the current chatInput. Slot 1
            // sends (l3 = 1), slot 2 returns (l3 = 0), and anything else keeps the chat open (l3 =
            // -1).
            if ((s16 = MenuManager.pollSelection(s, 3)).endsWith("2")) {
                if ((p1 = MenuManager.getSelected(s)) == 0) {
                    WindowRegistry.addWindow(s, LocaleStrings.localize(170, "di_\u5185\u5bb9", null), chatInput, 0, 0, 100, 0, false);
                    l3 = -1;
                } else if (p1 == 1) {
                    MenuManager.removeMenu(s, true);
                    l3 = 1;
                } else if (p1 == 2) {
                    MenuManager.removeMenu(s, true);
                    l3 = 0;
                } else {
                    l3 = -1;
                }
            } else {
                l3 = -1;
            }
            int i3;
            if ((i3 = l3) != 0) {
                if (i3 != 1) {
                    return -1;
                }
                boolean flag3 = false;
                // The message goes to the channel returned by channelIndex(8), with id -1L and the
                // stored sender name. The boolean result picks the success or failure tip.
                if (flag3 = ChatPanel.sendMessage(ChatPanel.channelIndex(8), -1L, chatInput, chatSenderName)) {
                    TipPanel.showSureDialog(LocaleStrings.localize(1087, "di_\u63d0\u793a\u53d1\u9001\u6210\u529f", null));
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1088, "di_\u63d0\u793a\u53d1\u9001\u5931\u8d25", null));
                }
            }
            currentView = 0;
            setupMenu(menuId);
        } else if (currentView == 15) {
            int j3;
            // Confirming the kick returns 0 right after queuing the request, and currentView is
            // left at 15. Cancelling returns to the menu.
            if ((j3 = TipPanel.checkTipResult()) == 0) {
                TipPanel.showInfoDialog(LocaleStrings.localize(1089, "di_\u8054\u7f51\u8e22\u51fa\u5e08\u95e8", null));
                sendClanControl(kingCityId, kingName, 7);
                return 0;
            }
            if (j3 == 1) {
                currentView = 0;
            }
        } else if (currentView == 16) {
            // Leaves when the donate flow never set mode3 or when updateDonateFlow reports 0.
            if (CountryScreen.mode3 == -1 || CountryScreen.updateDonateFlow() == 0) {
                currentView = 0;
            }
        } else if (currentView == 17) {
            // On leaving the achievement panel, a full-screen box is drawn over it before the menu
            // shows again.
            if (AchievementPanel.tick() == 0) {
                currentView = 0;
                GameScreen.drawBox(0x1a2a02, 80, 0, 0, screenWidth, screenHeight);
            }
        } else if (currentView == 18 && AchievementPanel.tick() == 0) {
            currentView = 0;
            GameScreen.drawBox(0x1a2a02, 80, 0, 0, screenWidth, screenHeight);
        }
        return -1;
    }
}
