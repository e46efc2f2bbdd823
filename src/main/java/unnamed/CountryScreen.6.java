/*
 * Runs the country treasury screen as a state machine keyed on mode3, and updateStoreFlow is meant
 * to be called once per frame. State 0 is the main six-button menu that showStoreMenu builds. From
 * it the flow branches into gold donation (2), coin/food donation (4), amount entry (13), the
 * member list (17), aid (7) and the apply form (9). States 6 and 19, which distribute resources to
 * a member, are handed to updateDonateFlow, and onDonateAction draws them. The static layout
 * fields are shared by every panel and are recomputed by whichever builder runs last, so drawing
 * must follow the matching builder.
 */
package unnamed;

/**
 * 国度界面面板。
 */
public final class CountryScreen {
    /**
     * Default width leaves a 5-pixel margin on each side of the tip panel; every builder reassigns
     * it the same way before laying out.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    /**
     * The meaning of panelHeight and bodyHeight changes per panel: in the apply form panelHeight
     * is the header block and bodyHeight the input area, while the aid panel swaps the two roles.
     */
    private static int panelHeight;
    private static int bodyHeight;
    /**
     * Height of one button row; panels reserve one row (apply, aid) or two rows (main menu) of
     * this height at the bottom.
     */
    private static int buttonHeight = TipPanel.getFrameHeight(8);
    /** 返回按钮宽度 */
    private static int backButtonWidth = 40 + 2 * CountryScreen.buttonPadding;
    private static int buttonWidth = 60 + 2 * CountryScreen.buttonPadding;
    private static int lineHeight = UiDraw.getFontHeight();
    static int mode;
    private static short[] listRect;
    private static byte adminCode;
    /** 当前界面状态 */
    static byte mode3;
    /** 申请的铜钱数量 */
    private static int armyCount2;
    /** 申请的粮食数量 */
    private static int foodAmount;
    /**
     * Reason text of the apply form; reset to "" each time the form opens and mirrored from the
     * "reason" input window in state 9.
     */
    private static String applyReason;
    /**
     * Takes 0 or 1 and swaps the modes given to handleDrag and pollSelection in the aid panel: at
     * 0 the scroll area gets mode 3 and the buttons mode 2, at 1 the reverse, so only one of them
     * gets mode 3 at a time.
     */
    private static byte takeAddFlag;
    /**
     * Same 0/1 switch as takeAddFlag, for the main menu's "storeinfo" scroll area and buttons;
     * showStoreMenu starts it at 1.
     */
    private static byte storeInfoFlag;
    /** 国库说明文本 */
    private static String explainText;
    /** 捐献/分配类别（0=铜钱, 1=黄金, 2=粮食） */
    private static byte donateCategory;
    /**
     * Used as the page text when an amount panel is backed out of, instead of rebuilding the
     * treasury summary.
     */
    private static String armyTitle;
    /**
     * First index into memberNames2; the second index is the selected row of the "memberrank"
     * list.
     */
    private static byte memberIndex;
    private static String[][] memberNames2;
    /** 分配对象 */
    private static String distributeTarget;
    /** 可收铜钱 */
    private static long availableCoin;
    /** 可收粮食 */
    private static long availableFood;
    static short[][] npcLabels;
    static String[][] reqBuddyNames;
    static String[][] armyTitleNpcNames;
    static byte[][] descriptionTerms;
    static short armyCategory;
    static String queryRecordText;
    static int locationId;
    static int softwareNeed;

    /**
     * Returns 0 only when Return is chosen on the main menu, after clearing all commands and
     * menus; every other path returns -1, so the caller keeps calling until it sees 0.
     */
    private static int updateStoreFlow() {
        if (mode3 == 0) {
            // The drag status and the two entry slots below decide when focus passes from the
            // explanation text to the buttons.
            int status = ImageCache.handleDrag("storeinfo", (storeInfoFlag == 0) ? 3 : 2);

            // Once the drag handler reports 2, or entry slot 3 has reached slot 7, the buttons
            // take focus and keep it.
            if (status == 2 || ImageCache.getEntry("storeinfo")[3] >= ImageCache.getEntry("storeinfo")[7]) {
                storeInfoFlag = 1;
            }

//  【箭头上下导航】
            if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("storeinfo", MenuManager.firstFreeSlot("storeinfo") - 1);
                WindowRegistry.clearInput();
            }

//  【Fire可以操作】
            String t;
            // A result ending in "2" is a confirmed pick. The index follows the order
            // showStoreMenu adds items, not the items array: 0 donate, 1 distri, 2 apply, 3
            // speeddo, 4 add, 5 return.
            if ((t = MenuManager.pollSelection("storeinfo", storeInfoFlag == 1 ? 3 : 2)).endsWith("2")) {
                byte idx = MenuManager.getSelected("storeinfo");
//  【黄金捐献】-----------------------------
                if (idx == 3) {
                    // Players below level 30 only get a tip; the same gate guards the coin/food
                    // donation branch.
                    if (PlayerInfo.getLevel() < 30) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(LocaleStrings.localize(377, "di_提示君主捐献", null), 1);
                    } else {
//  【国库】＋换行
                        String title = "" + LocaleStrings.localize(378, "di_国库资源", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getLastTick() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getFrameCount() + "\n" + "【" + LocaleStrings.localize(352, "di_联网捐献黄金", null) + "】\n" + LocaleStrings.localize(379, "di_捐献比例", null) + LocaleStrings.localize(380, "di_捐献剩余", null) + "\n" + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime5() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime6() + "";
                        // The page gets one button per id, so state 2 reads choice 0 as donate
                        // gold and 1 as back.
                        showDonatePage(title, new short[]{5980, 2547}, new String[]{"使用黄金捐献", "返回"});
                        mode3 = 2;
                    }
                }
//  【分配】-----------------------------
                else if (idx == 1) {
                    String UserName;
                    // The title looked up for the player's index must equal one of three localized
                    // titles, so the check always uses the current locale's strings.
                    if (!(UserName = SessionConfig.lookupText(PlayerInfo.getIndex())).equals(LocaleStrings.localize(330, "di_国王", null)) && !UserName.equals(LocaleStrings.localize(381, "di_丞相", null)) && !UserName.equals(LocaleStrings.localize(382, "di_大都督", null))) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(LocaleStrings.localize(383, "di_提示多多努力", null), 1);
                    } else {
                        // Builds the member list and sets its rank view before state 17 starts
                        // polling it.
                        showMemberRank();
                        setMemberRank(1);
                        mode3 = 17;
                    }
                }
//  【申请】-----------------------------
                else if (idx == 2) {
//  设置申请面板
                    panelHeight = 3 * lineHeight + 6;
                    bodyHeight = TipPanel.footerY - panelHeight - buttonHeight - 20;
                    panelWidth = TipPanel.panelWidth - 10;
//  编辑框高度
                    int ph = TipPanel.getFrameHeight(11);
//  3个编辑框，4个间隙
                    int gap = (bodyHeight - ph * 3) / 4;
//  编辑框左侧留出标题宽度
                    int cx = TipPanel.panelX + 10 + UiDraw.stringWidth(LocaleStrings.localize(1919, "di_标题铜钱", null) + ":");
//  第一个输入框
                    int cy = TipPanel.contentY + 10 + panelHeight + gap;
//  底部按钮
                    int btnY = TipPanel.panelY + TipPanel.panelHeight - 5 - buttonHeight;

                    t = "apply";
//  【加入按钮】---------------------------------
                    String[] items = {"input1", "input2", "input3", "sureapply", "applyreturn"};
                    // The old "apply" group is dropped before its commands are re-created, so
                    // reopening the form starts from a fresh group.
                    MenuManager.removeMenu(t, true);

//  input1
                    CommandQueue.addPositionedCommand(items[0], 11, -1, -1, "", panelWidth / 2);
//  input2
                    CommandQueue.addPositionedCommand(items[1], 11, -1, -1, "", panelWidth / 2);
//  input3
                    CommandQueue.addPositionedCommand(items[2], 11, -1, -1, "", panelWidth / 2);
//  sureapply
                    CommandQueue.addPositionedCommand(items[3], 8, 2841, 2841, "", buttonWidth);
//  返回
                    CommandQueue.addPositionedCommand(items[4], 8, 2547, 2547, "", backButtonWidth);

//  【加入菜单】---------------------------------
                    int addResult;
                    // Items are placed only when addGroup returns 0. Their add order fixes the
                    // selection indices 0-4 that state 9 reads: three inputs, confirm, back.
                    if ((addResult = MenuManager.addGroup(t)) == 0) {
                        MenuManager.addItemAt(t, items[0], cx, cy);
                        MenuManager.addItemAt(t, items[1], cx, cy + ph + gap);
                        MenuManager.addItemAt(t, items[2], cx, cy + 2 * (ph + gap));
                        MenuManager.addItemAt(t, items[3], TipPanel.panelX + 5, btnY);
                        MenuManager.addItemAt(t, items[4], TipPanel.panelX + TipPanel.panelWidth - 5 - backButtonWidth, btnY);
                    }
                    // Amounts and reason are cleared on every opening, so the form never shows a
                    // previous request.
                    foodAmount = 0;
                    armyCount2 = 0;

                    applyReason = "";
//  构建申请表单面板
                    mode3 = 9;
                }
//  【捐献】-----------------------------
                else if (idx == 0) {
                    if (PlayerInfo.getLevel() < 30) {
                        TipPanel.setTipVisible(true);
                        TipPanel.showDialog(LocaleStrings.localize(377, "di_提示君主捐献", null), 1);
                    } else {
//  【国库】＋换行
                        String title = "" + LocaleStrings.localize(378, "di_国库资源", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getLastTick() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getFrameCount() + "\n" + LocaleStrings.localize(384, "di_个人资源", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + PlayerInfo.getGold() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + PlayerInfo.getBonusPoints() + "\n" + LocaleStrings.localize(380, "di_捐献剩余", null) + "\n" + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime5() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime6() + "\n" + LocaleStrings.localize(385, "di_您还可捐", null) + LocaleStrings.localize(1919, "di_标题铜钱", null) + ":" + SessionConfig.getSlotTime3() + "\n" + LocaleStrings.localize(1918, "di_标题粮食", null) + ":" + SessionConfig.getSlotTime4() + "\n";
                        showDonatePage(title, new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                        mode3 = 4;
                    }
                }
//  【援助】-----------------------------
                else if (idx == 4) {
                    String groupName = "takeadd";
                    String[] items = {"takeadd", "takeadd_return"};
                    // The aid panel is text plus one button row: confirm at the left edge, back
                    // flush with the right edge.
                    panelWidth = TipPanel.panelWidth - 10;
                    bodyHeight = 3 * lineHeight + 6;
                    // Here bodyHeight is the fixed 3-line block and panelHeight the rest, the
                    // reverse of the apply form.
                    panelHeight = TipPanel.footerY - bodyHeight - buttonHeight - 20;
                    MenuManager.removeMenu(groupName, true);
                    CommandQueue.addPositionedCommand(items[0], 8, 2698, 2698, "", buttonWidth);
                    CommandQueue.addPositionedCommand(items[1], 8, 2547, 2547, "", backButtonWidth);
                    if (MenuManager.addGroup(groupName) == 0) {
                        int x = TipPanel.panelX + 5;
                        int btnY = TipPanel.panelY + TipPanel.panelHeight - buttonHeight - 5;
                        MenuManager.addItemAt(groupName, items[0], x, btnY);
                        MenuManager.addItemAt(groupName, items[1], x + panelWidth - backButtonWidth, btnY);
                    }
                    ImageCache.removeEntry(groupName);
                    // Registers the scroll area at the content origin with the panel size; state 7
                    // drags and tests this entry.
                    ImageCache.addEntry(groupName, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight});
                    LocaleStrings.localize(372, "di_说明国家援助", null);
                    ImageCache.setSize(groupName, panelWidth, panelHeight);
                    // Focus starts on the buttons.
                    takeAddFlag = 1;
                    mode3 = 7;
                }
//  【返回】-----------------------------
                else if (idx == 5) {
                    explainText = null;
                    CommandQueue.clearAll();
                    MenuManager.clearAll();
                    return 0;
                }
            }
            return -1;
        }
//选择捐献使用类别的对话框
        else if (mode3 == 2) {
            int result;

            // pollDonateChoice returns the index of the pressed page button; this gold page has
            // donate (0) and back (1).
            if ((result = pollDonateChoice()) == 0) {
                donateCategory = 1;
                mode3 = 13;
                // The title shows the exchange rate; the amount's upper bound is getSlotTime5()
                // divided by 10000, so 250000 allows at most 25.
                String menuTitle = new StringBuffer().append(LocaleStrings.localize(348, "di_兑换比例", null)).append(LocaleStrings.localize(1917, "di_标题黄金", null)).append(":").append(AccountStore.getLastUpdateTime()).toString();
                initAdjustPanel(0L, SessionConfig.getSlotTime5() / 10000L, menuTitle, LocaleStrings.localize(349, "di_数量", null));
            } else if (result == 1) {
                mode3 = 0;
                showStoreMenu();
            }
        }
//选择铜钱和粮食的捐献面板
        else if (mode3 == 4) {
            int choice;
            // Category codes are 0 coin, 1 gold, 2 food; they choose which requestDonate argument
            // carries the amount in state 13.
            if ((choice = pollDonateChoice()) == 0) {
                donateCategory = 0;
                mode3 = 13;
                String menuTitle = new StringBuffer().append(LocaleStrings.localize(1919, "di_标题铜钱", null)).append(":").append(PlayerInfo.getGold()).toString();
                initAdjustPanel(0L, SessionConfig.getSlotTime3(), menuTitle, LocaleStrings.localize(349, "di_数量", null));
                // Only the coin path calls clampValue(1L) after the panel is set up.
                clampValue(1L);
            } else if (choice == 1) {
                donateCategory = 2;
                mode3 = 13;
                String menuTitle = new StringBuffer().append(LocaleStrings.localize(1918, "di_标题粮食", null)).append(":").append(PlayerInfo.getBonusPoints()).toString();
                initAdjustPanel(0L, SessionConfig.getSlotTime4(), menuTitle, LocaleStrings.localize(349, "di_数量", null));
            } else if (choice == 2) {
                mode3 = 0;
                showStoreMenu();
            }
        }
//数量对话框面板  铜钱,粮食和黄金
        else if (mode3 == 13) {
            long result;
            // -100 is handled as back and any non-negative value as the confirmed amount; other
            // negatives leave the panel waiting.
            if ((result = updateAdjust()) == -100L) {
                if (donateCategory == 0) {
                    // Coin and food both return to the two-resource page (state 4), gold to its
                    // own page (state 2), using armyTitle as the text.
                    showDonatePage(armyTitle, new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                    mode3 = 4;
                } else if (donateCategory == 2) {
                    showDonatePage(armyTitle, new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                    mode3 = 4;
                } else if (donateCategory == 1) {
                    showDonatePage(armyTitle, new short[]{5980, 2547}, new String[]{"捐献黄金", "返回"});
                    mode3 = 2;
                }
            } else if (result >= 0L) {
                String successMessage = "";
                // requestDonate takes coin, food and gold in that order; only the chosen slot
                // carries the amount, the others are 0.
                if (donateCategory == 0) {
                    requestDonate(result, 0L, 0L);
                    successMessage = LocaleStrings.localize(350, "di_联网捐献铜钱", null);
                } else if (donateCategory == 2) {
                    requestDonate(0L, result, 0L);
                    successMessage = LocaleStrings.localize(351, "di_联网捐献粮食", null);
                } else if (donateCategory == 1) {
                    requestDonate(0L, 0L, result);
                    successMessage = LocaleStrings.localize(352, "di_联网捐献黄金", null);
                }
                // After sending, the main menu is rebuilt and the info dialog is shown over it.
                mode3 = 0;
                showStoreMenu();
                TipPanel.showInfoDialog(successMessage);
            }
        }
//国度成员和申请者
        else if (mode3 == 17) {
            int result;
            // updateMemberRank: 0 returns to the main menu, 1 means a member was picked.
            if ((result = updateMemberRank()) == 0) {
                mode3 = 0;
                showStoreMenu();
            } else if (result == 1) {
                // The member's name is looked up from the row currently selected in the
                // "memberrank" list.
                String memberName = memberNames2[memberIndex][ListManager.getSelected("memberrank")];
                // Opens the distribution page with coin, food and back buttons, then sends the tip
                // request for the chosen member.
                showDonatePage(LocaleStrings.localize(53, "di_联网数据请求", null), new short[]{5981, 5982, 2547}, new String[]{"分配铜钱", "分配粮食", "返回"});
                TipPanel.showInfoDialog(LocaleStrings.localize(353, "di_联网分配信息", null));
                sendAssignResourceTip(memberName);
            }
        }
//援助面板
        else if (mode3 == 7) {
            String t = "takeadd";
            byte i;
            int status;

            // Buttons take focus when dragging returns 2 or entry slot 7 is below slot 3.
            if ((status = ImageCache.handleDrag("takeadd", (takeAddFlag == 0) ? 3 : 2)) == 2 || ImageCache.getEntry(t)[7] < ImageCache.getEntry(t)[3])
                takeAddFlag = 1;

            // Key mask 1 hands focus back to the text only when slot 7 exceeds slot 3; otherwise
            // the buttons keep it.
            if (takeAddFlag == 1 && WindowRegistry.isKeyPressed(1)) {
                if (ImageCache.getEntry(t)[7] > ImageCache.getEntry(t)[3]) {
                    takeAddFlag = 0;
                    WindowRegistry.clearInput();
                }
            }
//  【箭头检测】----------------------------------
            if (WindowRegistry.isKeyPressed(131072)) {
                takeAddFlag = 1;
                TipPanel.markActionTime();
                i = 0;
                MenuManager.setSelected(t, i);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                takeAddFlag = 1;
                TipPanel.markActionTime();
                MenuManager.setSelected(t, MenuManager.firstFreeSlot(t) - 1);
                WindowRegistry.clearInput();
            }
//  【FIRE执行】----------------------------------
            String selection;
            if ((selection = MenuManager.pollSelection(t, (takeAddFlag == 1) ? 3 : 2)).endsWith("2")) {
                byte ssl = MenuManager.getSelected(t);
//  【领取援助】
                if (ssl == 0) {
                    // A claim is sent only if slot time 11 or 12 is positive; with both at or
                    // below zero a notice appears and the panel stays open.
                    if (SessionConfig.getSlotTime11() <= 0L && SessionConfig.getSlotTime12() <= 0L) {
                        TipPanel.showSureDialog(LocaleStrings.localize(374, "di_提示没有援助", null));
                    } else {
                        // The aid group is removed before the request is queued and the main menu
                        // is restored.
                        MenuManager.removeMenu(t, true);
//  发送领取援助请求
                        sendSubsidyRequest(0);
                        TipPanel.showInfoDialog(LocaleStrings.localize(373, "di_联网领取援助", null));
                        mode3 = 0;
                        showStoreMenu();
                    }
                }
//  【返回】
                else if (ssl == 1) {
                    MenuManager.removeMenu(t, true);
                    mode3 = 0;
                    showStoreMenu();
                }
            }
        }
//申请面板
        else if (mode3 == 9) {
//  表单输入实时刷新
            String coinStr = WindowRegistry.getWindowText("coin");
            String foodStr = WindowRegistry.getWindowText("food");
            String reasonStr = WindowRegistry.getWindowText("reason");
            if (!coinStr.equals("") && !coinStr.equals("" + armyCount2 + "") && ThreadUtil.isNumeric(coinStr)) {
                CommandQueue.setLabel("coin", "" + (armyCount2 = ThreadUtil.parseInt(coinStr)) + "");
            }
            if (!foodStr.equals("") && !foodStr.equals("" + foodAmount + "") && ThreadUtil.isNumeric(foodStr)) {
                CommandQueue.setLabel("food", "" + (foodAmount = ThreadUtil.parseInt(foodStr)) + "");
            }
            if (!reasonStr.equals("") && !reasonStr.equals(applyReason)) {
                CommandQueue.setLabel("reason", applyReason = reasonStr);
            }

            // Key mask 131072 jumps to the confirm button (index 3), 262144 to the last item
            // (back).
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("apply", 3);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected("apply", MenuManager.firstFreeSlot("apply") - 1);
                WindowRegistry.clearInput();
            }

            String action = MenuManager.pollSelection("apply", 3);

            int result = -1;
            if (action.endsWith("2")) {
                byte actionType = MenuManager.getSelected("apply");
// 申请铜钱
                if (actionType == 0) {
                    // Opens the input window prefilled with the current amount; the reason window
                    // uses different size and type arguments.
                    WindowRegistry.addWindow("coin", LocaleStrings.localize(364, "di_标题申请铜钱", null), "" + armyCount2 + "", 0, 0, 9, 1, false);
                }
// 申请粮食
                else if (actionType == 1) {
                    WindowRegistry.addWindow("food", LocaleStrings.localize(365, "di_标题申请粮食", null), "" + foodAmount + "", 0, 0, 9, 1, false);
                }
// 申请理由
                else if (actionType == 2) {
                    WindowRegistry.addWindow("reason", LocaleStrings.localize(366, "di_标题申请理由", null), applyReason, 0, 0, 16, 0, false);
                }
// 确认发送申请
                else if (actionType == 3) {
                    // Rejected only when both amounts are at or below zero; one positive amount is
                    // enough. Session flag 10 must also be set before anything is sent.
                    if (armyCount2 <= 0 && foodAmount <= 0) {
                        TipPanel.showSureDialog(LocaleStrings.localize(367, "di_提示申请为空", null));
                    } else if (SessionConfig.hasFlag(10)) {
                        MenuManager.removeMenu("apply", true);

                        String reason = applyReason;
                        long copper = armyCount2;
                        long grain = foodAmount;

                        // Payload is coin as long, food as long, then the reason string; this
                        // write order is the packet's layout under id 5154.
                        final String writeObjectTypeId = "reqCountryApplyResource";
                        DataReader.createOutput(writeObjectTypeId);

                        DataReader.writeLong(writeObjectTypeId, copper);
                        DataReader.writeLong(writeObjectTypeId, grain);
                        DataReader.writeUTF(writeObjectTypeId, reason);

                        // Bytes are taken before the named output stream is closed.
                        byte[] requestData = DataReader.toByteArray(writeObjectTypeId);
                        DataReader.closeOutput(writeObjectTypeId);
                        PacketBatch.addPayload((short) 5154, requestData);

                        TipPanel.showInfoDialog(LocaleStrings.localize(369, "di_联网申请资源", null));
                        result = 0;
                    } else {
                        TipPanel.showSureDialog(LocaleStrings.localize(368, "di_提示不能申请", null));
                    }
                }
// 返回
                else if (actionType == 4) {
                    MenuManager.removeMenu("apply", true);
                    result = 0;
                }
            }
            // Both a sent request and back return to the main menu; a rejected request leaves the
            // form open.
            if (result == 0) {
                mode3 = 0;
                showStoreMenu();
            }
        } else if (mode3 == 6 || mode3 == 19) {
            if (updateDonateFlow() == 0)
                mode3 = 17;
        }
        return -1;
    }

    // 向成员分配铜钱或粮食
    public static int updateDonateFlow() {
        if (mode3 == 6) {
            int result;

            if ((result = pollDonateChoice()) == 0) {
                donateCategory = 0;
                // The amount cap is the smaller of the distributable and receivable coin: 500
                // distributable and 300 receivable give 300.
                String menuTitle = "" + LocaleStrings.localize(354, "di_可配铜钱", null) + SessionConfig.getSlotTime7() + "\n" + LocaleStrings.localize(355, "di_可收铜钱", null) + availableCoin + "\n";
                long amount = SessionConfig.getSlotTime7();
                if (availableCoin < amount) amount = availableCoin;
                // Checks the receivable side first, then the distributable side; the amount panel
                // opens only when both are positive.
                if (availableCoin <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(356, "di_提示分配上限", null));
                } else if (SessionConfig.getSlotTime7() <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(357, "di_提示钱分配上限", null));
                } else {
                    mode3 = 19;
                    initAdjustPanel(0L, amount, menuTitle, LocaleStrings.localize(349, "di_数量", null));
                    // The "donate" button group is dropped once the amount panel replaces it.
                    MenuManager.removeMenu("donate", true);
                }
            } else if (result == 1) {
                donateCategory = 2;
                String menuTitle = "" + LocaleStrings.localize(358, "di_可配粮食", null) + SessionConfig.getSlotTime8() + "\n" + LocaleStrings.localize(359, "di_可收粮食", null) + availableFood + "\n";
                // Same capping and checks as the coin path, using slot time 8 and availableFood.
                long amount = SessionConfig.getSlotTime8();
                if (availableFood < amount) amount = availableFood;
                if (availableFood <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(360, "di_提示粮食上限", null));
                } else if (SessionConfig.getSlotTime8() <= 0L) {
                    TipPanel.showSureDialog(LocaleStrings.localize(361, "di_提示可收上限", null));
                } else {
                    mode3 = 19;
                    initAdjustPanel(0L, amount, menuTitle, LocaleStrings.localize(349, "di_数量", null));
                    MenuManager.removeMenu("donate", true);
                }
            } else if (result == 2) {
                MenuManager.removeMenu("donate", true);
                return 0;
            }
        }
//数量调整面板  铜钱和国粮
        else if (mode3 == 19) {
            long result;
            // Back restores the distribution page (state 6) instead of leaving the flow.
            if ((result = updateAdjust()) == -100L) {
                mode3 = 6;
                showDonatePage(armyTitle, new short[]{5981, 5982, 2547}, new String[]{"分配铜钱", "分配粮食", "返回"});
            } else if (result >= 0L) {
                if (donateCategory == 0) {
                    // Distribution type 0 is coin and 1 is food, unlike donateCategory, which uses
                    // 2 for food; the first argument is always -1 here.
                    requestDistribute(-1L, distributeTarget, 0, result);
                    TipPanel.showInfoDialog(LocaleStrings.localize(362, "di_联网分配铜钱", null));
                } else if (donateCategory == 2) {
                    requestDistribute(-1L, distributeTarget, 1, result);
                    TipPanel.showInfoDialog(LocaleStrings.localize(363, "di_联网分配粮食", null));
                }
                return 0;
            }
        }
        return -1;
    }

    public static void onDonateAction() {
        // Only the two distribution states draw here: the choice box in state 6, the amount panel
        // in state 19.
        if (mode3 == 6) {
            drawDonateBox((short) 2682);
        }
//动态显示分配的数额对话框   铜钱  食物
        else if (mode3 == 19) {
            drawAdjust();
        }
    }

    /**
     * 显示国库主菜单。
     */
    private static void showStoreMenu() {
        String itemGroupName = "storeinfo";
        String[] items = {"speeddo", "distri", "apply", "donate", "add", "return"};
        panelWidth = TipPanel.panelWidth - 10;
        // Leaves room for two button rows; the scroll body is this minus two text lines and 10
        // pixels.
        panelHeight = TipPanel.footerY - 20 - (buttonHeight << 1);
        bodyHeight = panelHeight - lineHeight * 2 - 10;

        MenuManager.removeMenu(itemGroupName, true);
        CommandQueue.addPositionedCommand(items[0], 8, 2697, 2697, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[1], 8, 2682, 2682, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[2], 8, 2703, 2703, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[3], 8, 2694, 2694, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[4], 8, 2688, 2688, "", buttonWidth);
        CommandQueue.addPositionedCommand(items[5], 8, 2547, 2547, "", buttonWidth);

        int addResult = MenuManager.addGroup(itemGroupName);
        if (addResult == 0) {
            int x = TipPanel.panelX + 5;
            // The top row sits one button row plus 5 pixels above the bottom row, which is 5
            // pixels above the panel's bottom edge.
            int topY = TipPanel.panelY + TipPanel.panelHeight - buttonHeight * 2 - 10;
            int bottomY = TipPanel.panelY + TipPanel.panelHeight - buttonHeight - 5;
            // Spare width is split into two gaps: with panel width 230 and buttons 70, gap =
            // (220-210)/2 = 5, so columns start at x, x+75 and x+150.
            int gap = (TipPanel.panelWidth - 10 - buttonWidth * 3) / 2;
            // Add order fixes the selection indices that state 0 tests: donate, distri, apply on
            // top, then speeddo, add, return below.
            MenuManager.addItemAt(itemGroupName, items[3], x, topY);
            MenuManager.addItemAt(itemGroupName, items[1], x + buttonWidth + gap, topY);
            MenuManager.addItemAt(itemGroupName, items[2], x + buttonWidth * 2 + gap * 2, topY);
            MenuManager.addItemAt(itemGroupName, items[0], x, bottomY);
            MenuManager.addItemAt(itemGroupName, items[4], x + buttonWidth + gap, bottomY);
            MenuManager.addItemAt(itemGroupName, items[5], x + buttonWidth * 2 + gap * 2, bottomY);
        }

        ImageCache.removeEntry(itemGroupName);
        // The scroll area starts below two text lines and a 15-pixel offset and is 10 pixels
        // shorter than the body.
        ImageCache.addEntry(itemGroupName, new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 15 + lineHeight * 2), (short) panelWidth, (short) (bodyHeight - 10)});

        String text = LocaleStrings.localize(376, "di_说明国库", null);
        // The measured height of the wrapped explanation, 20 pixels narrower than the panel,
        // becomes the scrollable content size.
        int textHeight = TipPanel.measureText(text, panelWidth - 20);
        ImageCache.setSize(itemGroupName, panelWidth, textHeight);
        explainText = text;
        // Focus starts on the buttons whenever the main menu is rebuilt.
        storeInfoFlag = 1;
    }

} // end class
