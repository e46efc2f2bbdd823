/*
 * Drives a post-battle result panel through three screens held in shared static state: a
 * group-setting option menu, a pick-one-of-three-chests sequence, and a reward list with a
 * continue button. setPhase2 chooses the screen by setting cellKind. initChests lays out cellGrid
 * and the three "baoxiang" chest animations, which updateChests and drawChests then read each
 * frame. updateChests steps chestPhase from pick through reveal, chain animation and chest
 * animation, and then hands off by battleMode to the option menu or to initContinueList.
 * drawRewardList and updateContinueList run the list screen afterwards. rewardChest is read here
 * but not filled by any method shown, so it must hold chest indices 0 to 2 before the animation
 * phase is reached.
 */
package unnamed;

public final class BattleResultPanel {

    /**
     * The chest sequence moves PICK to REVEAL on confirm, ANIM to SHOW_REWARD or DONE, SHOW_REWARD
     * to DONE, and DONE back to PICK. REVEAL falls back to PICK when it times out.
     */
    private static final byte PHASE_CHEST_PICK = 0;
    private static final byte PHASE_CHEST_REVEAL = 1;
    private static final byte PHASE_CHEST_ANIM = 2;
    private static final byte PHASE_CHEST_SHOW_REWARD = 3;
    private static final byte PHASE_CHEST_DONE = 4;

    /**
     * Key mask passed to WindowRegistry.isKeyPressed to confirm the highlighted chest.
     */
    private static final int PRESS_CONFIRM = 65536;
    /**
     * Compared with the growth of GameStateMachine.getElapsed() since startTime during REVEAL.
     * Once the gap reaches 30000, the pick is abandoned, a failure dialog is shown and the chests
     * are laid out again.
     */
    private static final int EXIT_DELAY_MS = 30000;

    private static int screenW = ThreadUtil.getScreenWidth();
    private static int screenH = ThreadUtil.getScreenHeight();
    private static int fontH = UiDraw.getFontHeight();
    private static int buttonWidth2 = 40 + 2 * BattleResultPanel.buttonPadding;
    /**
     * Subtracted from the panel bottom in every layout here, so lists and windows end above this
     * frame height.
     */
    private static int bottomMargin = TipPanel.getFrameHeight(8);

    private static int[] colors;

    /**
     * Set by initChests so that drawChests dims the whole screen only on the first draw after each
     * layout.
     */
    private static boolean clearedBg = true;

    private static byte lastStage;

    private static short boxWidth;

    private static boolean optionFlag = false;

    private static byte optionMode;

    private static String copyUniteListName = "copyunitelist";

    private static int textLineCount;
    private static int linesConsumed;
    private static int labelCount;

    private static byte actionMenuType;
    private static String actionMenuName = "creategroupsetcom";

    private static int groupSetIndex;

    private static int rowHeight;

    /**
     * Holds one check state per option row in renderBattleResultMenu. That loop reads indices 0 to
     * 4 only.
     */
    private static boolean[] continueItemState = {false, false, false, false, true};

    /**
     * Screen selector written here: 1 for the option menu, 2 for chest picking, 3 for the reward
     * list, 4 after continue is confirmed.
     */
    private static byte cellKind;

    /**
     * Holds one {x, y, width, height} row per chest, built by initChests. It is used for touch hit
     * tests, the highlight frame and placing chain animations.
     */
    private static short[][] cellGrid;

    private static int pickIndex;

    private static short buttonHeight;

    /**
     * Set in battle modes 4 and 5 for each index in rewardChest. drawRewardList colours those rows
     * and adds a suffix to them.
     */
    private static boolean[] chestPicked = {false, false, false};

    private static byte chestPhase = PHASE_CHEST_PICK;

    private static long startTime;

    private static String chestMenuName = "winopentrecom";

    private static String chestListName = "winopentrelist";

    /**
     * Tracks focus on the list screen: 1 means the continue button, 0 means the list.
     */
    private static int chestSelIdx;

    private static int pickedRow;

    public static byte battleMode;

    static short boxHeight;

    /**
     * Holds the chest indices that gave rewards. Its length chooses which chain animations play.
     */
    private static byte[] rewardChest;

    private static String[] menuEntries2;

    /**
     * Draws the option window: five labelled rows, each with a check box on the right edge and a
     * frame around the row at groupSetIndex.
     */
    private static void renderBattleResultMenu() {
        GameScreen.showMessageId((short) 3734);

        String[] entries = new String[]{
                "selfCountry", "selfArmy",
                "selfTeacher", "selfBrother",
                "startFlight", "createGroupSet",
                "createroupReturn"
        };
        String[] labels = new String[]{
                LocaleStrings.localize(1153, "di_仅限本国", null),
                LocaleStrings.localize(1154, "di_仅限本团", null),
                LocaleStrings.localize(1155, "di_仅限师门", null),
                LocaleStrings.localize(1156, "di_仅限结拜", null),
                LocaleStrings.localize(1157, "di_满员自动", null)
        };

        int menuX = TipPanel.panelX + 5;

        int menuY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + 10;

        int menuW = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;

        TipPanel.drawWindow(5, menuX, menuY - 5, menuW,
                TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - menuY + 5);
        MenuManager.renderMenu(actionMenuName, true, groupSetIndex <= 4);
        // The 8-pixel lift is applied before rowY is derived, so both the rows and the highlight
        // frame move up together.
        menuY -= 8;
        int rowY = menuY + 2 * rowHeight;
        // highlight frame around the selected option's check box
        if (groupSetIndex <= 3) {
            TipPanel.drawWindow(3, menuX + menuW - GameScreen2.getTileY(1656, 0) - 15 - 6,
                    rowY + groupSetIndex * rowHeight - 6, GameScreen2.getTileY(1656, 0) + 14,
                    GameScreen2.getTileY(1656, 0) + 12);
        } else if (groupSetIndex == 4) {
            // Row 4 sits one rowHeight lower because the loop below leaves a blank row after row
            // 3. Rows land at offsets 0, 1, 2, 3 and 5 times rowHeight, so index 4 uses (4+1).
            TipPanel.drawWindow(3, menuX + menuW - GameScreen2.getTileY(1656, 0) - 15 - 6,
                    rowY + (groupSetIndex + 1) * rowHeight - 6, GameScreen2.getTileY(1656, 0) + 14,
                    GameScreen2.getTileY(1656, 0) + 12);
        }
        // The loop runs entries.length - 2 = 5 times. i == 3 and i == 4 advance by two rows; the
        // others advance by one.
        for (int i = 0; i < entries.length - 2; i++) {

            TipPanel.drawLabelPair(menuX + menuW - GameScreen2.getTileY(1656, 0) - 15, rowY, continueItemState[i]);
            UiDraw.drawText(labels[i], menuX + 5, rowY - 3, 0, colors[0]);
            if (i != entries.length - 3 && i != entries.length - 4) {
                rowY += rowHeight;
            } else {
                rowY += 2 * rowHeight;
            }

        }
    }

    /**
     * Phase 0 opens the option menu with actionMenuType 2. Phase 1 lays out the chests. Any other
     * value changes nothing.
     */
    private static void setPhase2(byte phase) {
        if (phase == 0) {
            cellKind = 1;
            actionMenuType = 2;
            buildActionMenu();
            return;
        }
        if (phase == 1) {
            initChests();
            cellKind = 2;
        }
    }

    private static void initChests() {

        chestPhase = PHASE_CHEST_PICK;
        for (int i = 0; i < 3; i++) {
            chestPicked[i] = false;
        }

        int chestH = GameScreen2.getTileY(3693, 0);
        // The height covers the title line, the chest image and 30 pixels of padding, e.g. fontH
        // 12 and chestH 40 give 82. drawChests uses it as the window height.
        buttonHeight = (short) (fontH + chestH + 30);
        // The 290-pixel panel width must match the width drawChests centres with, or the hit
        // rectangles drift from the drawing.
        int panelX = (screenW - 290) / 2;
        int panelY = (screenH - buttonHeight) / 2;

        cellGrid = new short[3][];
        // Cells are 70 wide with 10-pixel gaps: x offsets 30, 30+70+10 = 110 and 110+70+10 = 190.
        // They start one text line below the panel top.
        cellGrid[0] = new short[]{(short) (panelX + 30), (short) (panelY + fontH + 5), 70, (short) chestH};
        cellGrid[1] = new short[]{(short) (panelX + 40 + 70), (short) (panelY + fontH + 5), 70, (short) chestH};
        cellGrid[2] = new short[]{(short) (panelX + 50 + 140), (short) (panelY + fontH + 5), 70, (short) chestH};
        pickIndex = 0;

        for (int i = 0; i < cellGrid.length; i++) {

            // Removing first keeps a re-layout after a REVEAL timeout from adding a second item
            // under the same name.
            GameScreen2.removeText("baoxiang" + i, false);
            GameScreen2.addTextItem("baoxiang" + i, 3702, cellGrid[i][0] + 35 - 3,
                    cellGrid[i][1] + GameScreen2.getTileY(3702, 0) / 2 + 10);

            GameScreen2.scrollText("baoxiang" + i, 1, -1);
        }

        clearedBg = true;

    }

    /**
     * Runs one frame of the chest sequence and always returns -1. All progress is carried in
     * chestPhase.
     */
    private static int updateChests() {

        if (chestPhase == PHASE_CHEST_PICK) {
            int closeFlag = 0;

            int sr;
            // Input is read only while the action state is 0. A state of 2 confirms the pick
            // directly, as checked below.
            if ((sr = TipPanel.getActionState()) == 0) {
                // A true result from fillRect over a cell's rectangle selects that chest and
                // records the action time.
                if (WindowRegistry.fillRect(1, cellGrid[0][0], cellGrid[0][1], cellGrid[0][2], cellGrid[0][3])) {
                    TipPanel.markActionTime();
                    pickIndex = 0;

                    WindowRegistry.clearInput();
                } else if (WindowRegistry.fillRect(1, cellGrid[1][0], cellGrid[1][1], cellGrid[1][2], cellGrid[1][3])) {
                    TipPanel.markActionTime();
                    pickIndex = 1;

                    WindowRegistry.clearInput();
                } else if (WindowRegistry.fillRect(1, cellGrid[2][0], cellGrid[2][1], cellGrid[2][2], cellGrid[2][3])) {
                    TipPanel.markActionTime();
                    pickIndex = 2;

                    WindowRegistry.clearInput();
                }
                // Keys 4 or 1 move left with wrap from 0 to 2. Keys 8 or 2 move right with wrap
                // from 2 to 0.
                if (WindowRegistry.isKeyPressed(4) || WindowRegistry.isKeyPressed(1)) {

                    if (pickIndex != 0) {
                        --pickIndex;
                    } else {
                        pickIndex = 2;
                    }
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(8) || WindowRegistry.isKeyPressed(2)) {
                    if (pickIndex != 2) {
                        ++pickIndex;
                    } else {
                        pickIndex = 0;
                    }
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(PRESS_CONFIRM)) {
                    closeFlag = 1;
                    WindowRegistry.clearInput();
                }
            }

            // Confirming records startTime for the REVEAL timeout and passes the chosen index to
            // sendResultInfo.
            if (sr == 2 || closeFlag != 0) {
                chestPhase = PHASE_CHEST_REVEAL;

                startTime = GameStateMachine.getElapsed();
                sendResultInfo(pickIndex);
            }
        } else if (chestPhase == PHASE_CHEST_REVEAL) {
            if (GameStateMachine.getElapsed() - startTime >= EXIT_DELAY_MS) {
                chestPhase = PHASE_CHEST_PICK;

                TipPanel.showSureDialog(LocaleStrings.localize(1159, "di_提示宝箱失败", null));
                TipPanel.disableGlass();
                initChests();
            }
            TipPanel.enableGlass();
        } else if (chestPhase == PHASE_CHEST_ANIM) {
            // More than two rewards place chain animations at chest cells 0 and 1. Exactly two
            // place one chain: at cell 0 for the pair 0 and 1, at cell 1 for the pair 1 and 2, and
            // none for other pairs. Fewer than two skip straight to DONE. For example, {2, 1} puts
            // "liansuo0" at cellGrid[1][0] + 35.
            if (rewardChest.length > 2) {
                int y = cellGrid[0][1] + GameScreen2.getTileY(3702, 0) / 2 + 13;

                GameScreen2.addTextItem("liansuo0", 3702, cellGrid[0][0] + 35, y);
                GameScreen2.scrollText("liansuo0", 2, 2);
                GameScreen2.addTextItem("liansuo1", 3702, cellGrid[1][0] + 35, y);
                GameScreen2.scrollText("liansuo1", 2, 2);

                chestPhase = PHASE_CHEST_SHOW_REWARD;
            } else if (rewardChest.length == 2) {
                int y = cellGrid[0][1] + GameScreen2.getTileY(3702, 0) / 2 + 13;

                if (rewardChest[0] == 0 && rewardChest[1] == 1 || rewardChest[0] == 1 && rewardChest[1] == 0) {
                    GameScreen2.addTextItem("liansuo0", 3702, cellGrid[0][0] + 35, y);
                    GameScreen2.scrollText("liansuo0", 2, 2);
                } else if (rewardChest[0] == 1 && rewardChest[1] == 2 || rewardChest[0] == 2 && rewardChest[1] == 1) {
                    GameScreen2.addTextItem("liansuo0", 3702, cellGrid[1][0] + 35, y);
                    GameScreen2.scrollText("liansuo0", 2, 2);
                }
                chestPhase = PHASE_CHEST_SHOW_REWARD;
            } else {
                chestPhase = PHASE_CHEST_DONE;
                for (int i = 0; i < rewardChest.length; i++) {
                    GameScreen2.scrollText("baoxiang" + rewardChest[i], 0, 0);
                }
            }
        } else if (chestPhase == PHASE_CHEST_SHOW_REWARD) {
            // The sequence waits until "liansuo0" reports a nonzero state, then clears the chains
            // and freezes the rewarded chests.
            if (GameScreen2.getTextState("liansuo0") != 0) {
                GameScreen2.removeText("liansuo0", false);
                if (rewardChest.length > 2) {
                    GameScreen2.removeText("liansuo1", false);
                }

                for (int i = 0; i < rewardChest.length; i++) {
                    GameScreen2.scrollText("baoxiang" + rewardChest[i], 0, 0);
                }
                chestPhase = PHASE_CHEST_DONE;
            }
            GameScreen2.resetText("liansuo0");
            GameScreen2.resetText("liansuo1");
        } else if (chestPhase == PHASE_CHEST_DONE) {

            // The sequence finishes when the first rewarded chest reports a nonzero state or its
            // count reaches its last line.
            if (GameScreen2.getTextState("baoxiang" + rewardChest[0]) != 0 // 或动画表演结束 且宝箱表演结束
                    || GameScreen2.getTextCount("baoxiang" + rewardChest[0]) == GameScreen2.getTextLines("baoxiang" + rewardChest[0]) - 1) {
                chestPhase = PHASE_CHEST_PICK;

                for (int i = 0; i < rewardChest.length; i++) {
                    GameScreen2.scrollText("baoxiang" + rewardChest[i], 0, 0); // 停止
                    GameScreen2.setTextScroll("baoxiang" + rewardChest[i], 0, GameScreen2.getTextLines("baoxiang" + rewardChest[i]) - 1, false); // 变成走完的
                }
                // The game state is switched before branching on battleMode. Modes other than 3, 4
                // and 5 leave cellKind unchanged with the phase back at PICK.
                GameStateMachine.setState(69);

                if (battleMode == 3) {
                    lastStage = 4;
                    setPhase2((byte) 0);
                } else if (battleMode == 4 || battleMode == 5) {
                    for (int i = 0; i < rewardChest.length; i++) {
                        chestPicked[rewardChest[i]] = true;
                    }
                    cellKind = 3;
                    initContinueList();
                }

            }
        }
        // resetText runs on every chest each frame, whatever the phase.
        for (int i = 0; i < cellGrid.length; i++) {
            GameScreen2.resetText("baoxiang" + i);
        }
        return -1;

    }

    /**
     * Draws the chest window centred with the same 290 width as initChests. The title changes once
     * the pick is confirmed, and a frame marks the cell at pickIndex.
     */
    private static void drawChests() {
        if (clearedBg) {
            clearedBg = false;
            GameScreen.drawBox(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        int w = 290, h = buttonHeight;
        int x = (screenW - w) / 2;
        int y = (screenH - h) / 2;
        TipPanel.drawWindow(5, x, y, w, h);
        String title = chestPhase != PHASE_CHEST_PICK ? LocaleStrings.localize(1848, "di_提示开启宝箱", null) : LocaleStrings.localize(1160, "di_选择宝箱", null);
        UiDraw.drawText(title, x + (w - UiDraw.stringWidth(title)) / 2, y + 5, 0, colors[0]);

        // The frame is drawn 10 pixels below the cell's hit rectangle.
        TipPanel.drawWindow(3, cellGrid[pickIndex][0], cellGrid[pickIndex][1] + 10, cellGrid[pickIndex][2], cellGrid[pickIndex][3]);

        if (chestPhase == PHASE_CHEST_SHOW_REWARD) {
            GameScreen2.alignText("liansuo0", 0);
            GameScreen2.alignText("liansuo1", 0);
        }
        //绘制每个宝箱
        for (int i = 0; i < 3; i++) {
            GameScreen2.alignText("baoxiang" + i, 0);
        }
    }

    /**
     * Re-lays out the chests above a three-row reward list and adds a centred continue button at
     * the bottom of the panel.
     */
    private static void initContinueList() {

        int imgH = GameScreen2.getTileY(3693, 0);
        // The header is shorter than the chest window, with 10 pixels of padding instead of 30.
        buttonHeight = (short) (fontH + imgH + 10);

        int startX = TipPanel.panelX + 5;
        int startY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + buttonHeight + 10;
        int listW = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX - 3;
        int listH = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - startY;

        MenuManager.removeMenu(chestMenuName, true);
        CommandQueue.addPositionedCommand("winopencontinu", 8, 3523, 3523, "", buttonWidth2);
        // The continue item is placed only when addGroup returns 0, centred as startX + (listW -
        // buttonWidth2) / 2.
        if (MenuManager.addGroup(chestMenuName) == 0) {
            MenuManager.addItemAt(chestMenuName, "winopencontinu", startX + (listW - buttonWidth2) / 2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }

        ListManager.removeList(chestListName);
        short[] listRect = new short[]{(short) startX, (short) startY, (short) listW, (short) listH};
        if (ListManager.addList(chestListName, listRect) == 0) {
            for (int i = 0; i < 3; i++) {
                ListManager.setItemSize(chestListName, 36);
            }
        }

        // Focus starts on the continue button, while the list selection follows the chest that was
        // picked.
        chestSelIdx = 1;
        ListManager.selectItem(chestListName, pickIndex);

        // Chests are centred in three equal columns 40 pixels above the list. For example, listW
        // 297 gives avgW 99 and centres at panelX + 5 + 49, then +99 and +198.
        int avgW = listW / 3;
        int chestRowY = startY - 40;
        int firstX = TipPanel.panelX + 5 + avgW / 2;
        int secendX = firstX + avgW;

        int thirdX = secendX + avgW;
        int[] tregion = new int[]{firstX, secendX, thirdX};
        for (int i = 0; i < tregion.length; i++) {
            GameScreen2.setTextMargin("baoxiang" + i, tregion[i], chestRowY);

            // A chest found in rewardChest is stopped on its last frame and the inner scan ends.
            for (int j = 0; j < rewardChest.length; j++) {
                if (rewardChest[j] == i) {

                    GameScreen2.scrollText("baoxiang" + i, 0, 0);
                    GameScreen2.setTextScroll("baoxiang" + i, 0, GameScreen2.getTextLines("baoxiang" + i) - 1, false);
                    break;
                } else if (i == rewardChest.length - 1) {

                    GameScreen2.scrollText("baoxiang" + i, 1, -1);
                }
            }
        }

    }

    /**
     * Handles focus and selection on the list screen and always returns -1. Key 1 on the button
     * moves focus to the list, and key 2 on the button is swallowed.
     */
    private static int updateContinueList() {
        int sr;
        if ((sr = TipPanel.getActionState()) == 0) {
            if (chestSelIdx == 1 && WindowRegistry.isKeyPressed(2)) {
                WindowRegistry.clearInput();
            } else if (chestSelIdx == 1 && WindowRegistry.isKeyPressed(1)) {
                chestSelIdx = 0;
                WindowRegistry.clearInput();
            }
            // A selection ending in "2" counts as a confirm. One ending in "1" puts focus back on
            // the button and ends the frame early.
            String r = MenuManager.pollSelection(chestMenuName, chestSelIdx == 1 ? 3 : 2);
            if (r.endsWith("2")) {
                sr = 2;
            } else if (r.endsWith("1")) {
                chestSelIdx = 1;
                return -1;
            }
            // An empty list always returns focus to the button. When the list has focus and
            // handleInput returns the item count, focus moves to the button. Results of -100 or
            // below, or 10000 or above, keep focus on the list.
            if (ListManager.getItemCount(chestListName) <= 0 && chestSelIdx == 0) {
                chestSelIdx = 1;
            } else {
                int idx;
                if ((idx = ListManager.handleInput(chestListName, chestSelIdx == 0 ? 3 : 2)) != ListManager.getItemCount(chestListName) || chestSelIdx != 0) {
                    if (idx <= -100) {
                        chestSelIdx = 0;
                    } else if (idx >= 10000) {
                        chestSelIdx = 0;
                        WindowRegistry.clearInput();
                    }
                } else {
                    chestSelIdx = 1;
                }
            }
        }
        // 选中
        if (sr == 2 && chestSelIdx != 0 && chestSelIdx == 1) {
            // Confirming on the button opens the option menu with cellKind 4 and removes the three
            // chest animations.
            actionMenuType = 2;
            cellKind = 4;
            buildActionMenu();
            for (int i = 0; i < 3; i++) {
                GameScreen2.removeText("baoxiang" + i, false);
            }
        }
        return -1;
    }

    /**
     * Draws the chest header, the continue button and the reward rows, clipped to the list area.
     * Rewarded rows are highlighted.
     */
    private static void drawRewardList() {

        int x2 = TipPanel.panelX + 5;
        int y2 = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + buttonHeight + 10;
        int w2 = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
        int h2 = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - y2;

        int headerX = TipPanel.panelX + 5;
        int headerY = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + buttonHeight + 10;
        int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;

        GameScreen.showMessageId((short) 3738);

        TipPanel.drawWindow(5, headerX, headerY - buttonHeight - 3, width, buttonHeight);

        GameScreen2.drawImage(3708, headerX - 5 + (TipPanel.panelWidth - GameScreen2.getTileX(3708, 0)) / 2, headerY - buttonHeight + 5, 0);

        for (int i = 0; i < 3; i++) {
            GameScreen2.resetText("baoxiang" + i);
            GameScreen2.alignText("baoxiang" + i, 0);
        }
        MenuManager.renderMenu(chestMenuName, chestSelIdx == 1, false);

        // An empty list shows only a request message and returns before the footer and clip are
        // set.
        if (ListManager.getItemCount(chestListName) <= 0) {
            TipPanel.drawWindow(5, x2, y2, w2, h2);

            TipPanel.drawOutlinedText(LocaleStrings.localize(53, "di_联网数据请求", null), x2 + 5, y2 + 10, 8321219, 0, 0);
            return;
        }
        GameScreen.drawFooter();
        // Row height is list field 5 divided by the item count, minus 3, e.g. 108 / 3 - 3 = 33.
        // Field 4 is the scroll offset subtracted from each row.
        int selH = ListManager.getList(chestListName)[5] / ListManager.getItemCount(chestListName) - 3;
        short topIdx = ListManager.getList(chestListName)[4];
        int[] otrect = UiDraw.getClip();
        UiDraw.setClip(x2, y2 - 3, w2, h2);
        for (int i = 0; i < ListManager.getItemCount(chestListName); i++) {
            int offsetY;
            // A row is drawn only if some part of it falls inside 0 to h2 after scrolling.
            if ((offsetY = ListManager.getItemOffset(chestListName, i)) + selH - topIdx > 0 && offsetY - topIdx <= h2) {
                boolean picked = chestPicked[i];

                TipPanel.drawWindow(5, x2, y2 + offsetY - topIdx - 3, w2, selH);

                UiDraw.setColor(picked ? 64154 : GameScreen.palette[2]); // 文字

                String extra = "(" + LocaleStrings.localize(1161, "di_提示奖", null) + ")";
                // If the name plus the suffix fits, the name is centred and the suffix is drawn
                // after it in its own colour. Otherwise the whole line scrolls inside the row.
                if (UiDraw.stringWidth(menuEntries2[i] + extra) < w2 - 5) {
                    UiDraw.drawText(menuEntries2[i], x2 + (w2 - UiDraw.stringWidth(menuEntries2[i] + (picked ? extra : ""))) / 2, y2 + offsetY - topIdx + (selH - fontH) / 2, 0, picked ? 64154 : GameScreen.palette[2]);
                    if (picked) {
                        UiDraw.drawText(extra, x2 + (w2 - UiDraw.stringWidth(menuEntries2[i] + extra)) / 2 + UiDraw.stringWidth(menuEntries2[i]), y2 + offsetY - topIdx + (selH - fontH) / 2, 0, picked ? 49151 : GameScreen.palette[2]);
                    }
                } else {
                    ScrollTextManager.showScrollText("copyeraward" + i, menuEntries2[i] + (picked ? extra : ""), x2 + 5, y2 + offsetY - topIdx + (selH - fontH) / 2, w2 - 10, UiDraw.stringWidth(extra + menuEntries2[i]) > w2 - 10, picked ? 64154 : GameScreen.palette[2]);
                }
            }
        }

        // Restores the caller's clip saved before the rows were drawn.
        UiDraw.setClip(otrect[0], otrect[1], otrect[2], otrect[3]);
    }
}
