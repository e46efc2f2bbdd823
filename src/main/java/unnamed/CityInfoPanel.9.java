/*
 * Draws and handles a city info screen: a role status list, a bag panel with currency, item rows
 * and four buttons, an item info panel, a discard confirmation and a small state popup. All state
 * lives in static fields. The layout methods turn infoBounds, headerBounds and footerBounds into
 * ListManager lists and button rectangles, the draw methods read them on each frame, and
 * handleActionState acts on the control named by actionState. layoutTreasurePanel must run before
 * drawTreasurePanel, because the button rectangles are created only there. Discarding takes two
 * steps: showDiscardPrompt stores the target and opens a dialog, then discardItem polls that
 * dialog and sends the request.
 */
package unnamed;

// Role status list, treasure (bag) panel, item info and discard dialogs, and the state popup.
public final class CityInfoPanel {
    /**
     * Screen size is read once when the class loads, and the layout math here uses these cached
     * values, while showInfoPanel asks ThreadUtil again.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Width of the currency box, copied from infoBounds[2] in layoutTreasurePanel.
     */
    private static int panelX;
    /**
     * Height of the gold and badge box, set in layoutTreasurePanel to twice the badge icon height
     * plus 12.
     */
    private static int expandCount;
    /**
     * Height of the bag item list: the info area height left after the title line, one button row
     * and the currency box.
     */
    private static int counter;
    /**
     * Scales 5 pixels on a 240-pixel-wide screen to the real width with integer division, so a
     * 480-wide screen gives 10 and a 176-wide screen gives 3.
     */
    private static int margin = 5 * CityInfoPanel.screenWidth / 240;
    private static int lineHeight = TipPanel.getFrameHeight(8);
    /**
     * Font height, used as the line step for row text and timed records.
     */
    private static int lineHeight2 = UiDraw.getFontHeight();
    static boolean active = false;
    static int selectedIndex;
    private static short[] headerBounds;
    private static short[] footerBounds;
    private static short[] infoBounds;
    private static short[] contentRect;
    /**
     * Zero means the panel itself has focus, and only then are the list selection and the buttons
     * highlighted.
     */
    private static int panelState;
    private static int focusState;
    private static int[] confirmRect;
    private static int[] confirmRect2;
    static int activeTab;
    private static boolean requesting;
    private static int tickCounter = 0;
    // Set while the role status list is still being requested
    private static boolean fadeActive;
    /**
     * Text block height of the role row being drawn. It is reset to one line for each row and
     * grows by one line for a timed record.
     */
    private static int iconX;
    /**
     * Count of timed records found by updateRoleListSlots.
     */
    private static int iconY;
    /**
     * Total role list row count. The rows before the last cachedTimes.length rows are plain hint
     * entries.
     */
    private static int iconH;
    private static byte popupState;
    private static short[] buttonRectTop;
    private static short[] buttonRectMid;
    private static short[] buttonRectTab;
    /**
     * Focused control of the bag panel. Values 0, 1, 3 and 4 are the four buttons drawn at the end
     * of drawTreasurePanel, and 2 is the item list; handleActionState acts on it.
     */
    private static byte actionState;
    private static short[] buttonRectBag;
    static byte expandStep;
    /**
     * True when the item info came from the bag list. showInfoPanel uses it to pick the item
     * source, and layoutTreasurePanel uses it to restore the selection.
     */
    private static boolean bagMode = false;
    private static boolean pendingIdle = false;
    /**
     * Button of the info panel that starts selected: 1 when the extra button exists and canStart
     * holds, otherwise 0.
     */
    private static int confirmChoice;
    // Text shown in the info panel
    private static String infoText;
    private static boolean hasExtra;
    private static boolean canStart = true;
    private static boolean canTrade;
    private static int[] cancelRect3;
    private static String infoPanelLook = "infopanel_look";
    // Kind of the object to discard (0 = item)
    private static int discardType;
    // Item ID to discard
    private static long discardItemId;
    // Item quantity to discard
    private static int discardCount;
    // Equipment ID to discard
    private static long discardEquipId;
    /**
     * Item IDs behind the treasureList list, indexed by its selection when bagMode is false.
     */
    private static short[] treasureList;
    private static int lookHeight;
    static byte pendingCommand;
    private static boolean busy = false;
    // Null until the record list has arrived
    static long[] cachedTimes;
    // Record IDs
    private static short[] cachedBounds;
    // Record titles
    private static String[] cachedNames;
    // Record validity
    private static boolean[] cachedValid;
    // Record hints
    private static String[] cachedHints;
    private static int branchMode;

    // Draws the role status list.
    private static void drawRoleStatusList() {
        // fadeActive only chooses the empty-list message, because updateRoleListSlots adds rows
        // only once cachedTimes is set.
        if (cachedTimes == null) {
            // The record list is still being requested
            fadeActive = true;
        } else {
            fadeActive = false;
        }
        // List X coordinate
        short i = ListManager.getList("roleStatusList")[0];
        // List Y coordinate
        short d = ListManager.getList("roleStatusList")[1];
        // List width
        short tag = ListManager.getList("roleStatusList")[2];
        // List height
        short z = ListManager.getList("roleStatusList")[3];
        // An empty list gets one frame with either the requesting message or the empty message,
        // and nothing else is drawn.
        if (ListManager.getItemCount("roleStatusList") <= 0) {
            // Draw a background frame
            TipPanel.drawWindow(5, i, d, tag, z);
            String str = fadeActive ? LocaleStrings.localize(219, "di_请求中", null) : LocaleStrings.localize(5, "di_列表为空", null);
            TipPanel.drawOutlinedText(str, i + 5, d + 10, 8321219, 0, 0);
            return;
        }
        ListManager.drawList("roleStatusList", i + tag + 5, d, z);
        // The base row text height is one font line plus 6. It is reset on every pass because
        // timed rows enlarge it.
        iconX = lineHeight2 + 6;
        // Scroll offset
        short k = ListManager.getList("roleStatusList")[4];
        // Save the current drawing range
        int[] tmpClip = UiDraw.getClip();
        // Clip to the list
        UiDraw.setClip(i, d - 3, tag, z);
        for (int n = 0; n < ListManager.getItemCount("roleStatusList"); n++) {
            iconX = lineHeight2 + 6;
            // Row Y is relative to the list top, so subtracting the scroll offset k gives the
            // offset from d. Example: with k = 100, z = 80 and a row height of 2 * iconX = 40, a
            // row at tmpY 50 is skipped (50 + 40 - 100 <= 0), and so is a row at tmpY 190 (190 -
            // 100 > 80).
            int tmpY = ListManager.getItemOffset("roleStatusList", n);
            // Check if the item is selected
            int isFocused = (panelState == 0 && ListManager.getSelected("roleStatusList") == n) ? 1 : 0;
            // Skip items outside the visible range
            if (tmpY + 2 * iconX - k <= 0 || tmpY - k > z) {
                continue;
            }
            // Same test as isFocused. It decides whether a selection frame is drawn after the row.
            boolean isModalOpen = ListManager.getSelected("roleStatusList") == n && panelState == 0;
            // Number of plain entries listed before the records
            int diff = iconH - cachedTimes.length;
            // Plain entries are numbered from 1 and show cachedHints, and the record rows continue
            // the numbering after them.
            if (n < diff) {
                // Draw a frame
                TipPanel.drawWindow(5, i, d + tmpY - k, tag, iconX + 6);
                String tip = new StringBuffer().append(n + 1).append("、").append(cachedHints[n]).toString();
                UiDraw.drawText(tip, i + 5, d + tmpY - k + (iconX + 6 - UiDraw.getFontHeight()) / 2, 0,
                        isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                if (!isModalOpen) {
                    continue;
                }
            } else {
                // Index into the record arrays: the rows after the plain entries map one to one
                // onto cachedBounds and cachedNames.
                int i2 = n - diff;
                // Check whether the record still has time left
                if (remainingCooldown((long) cachedBounds[i2]) > 0L) {
                    // A timed record takes a second line
                    iconX += lineHeight2 + 6;
                    // Draw a background box
                    TipPanel.drawWindow(5, i, d + tmpY - k, tag, iconX + 12);
                    // Draw the remaining time
                    UiDraw.drawText(new StringBuffer().append(LocaleStrings.localize(1805, "di_标题剩余时间", null)).append("：")
                                    .append(TipPanel.formatTime(remainingCooldown((long) cachedBounds[i2]) / 1000L))
                                    .toString(),
                            i + 5 + UiDraw.stringWidth(new StringBuffer().append(i2).append("、").toString()),
                            d + tmpY - k + (iconX + 12 - 2 * UiDraw.getFontHeight()) / 2 + UiDraw.getFontHeight(), 0,
                            isFocused != 0 ? GameScreen.palette[0] : GameScreen.palette[2]);
                    // Scroll the name if it does not fit
                    if (isFocused != 0 && UiDraw.stringWidth(new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).toString()) >= tag - 10) {
                        ScrollTextManager.showScrollText(new StringBuffer().append(i2 + diff + 1).append("、").toString(),
                                new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).toString(), i + 5,
                                d + tmpY - k + (iconX + 12 - 2 * UiDraw.getFontHeight()) / 2, tag - 10,
                                UiDraw.stringWidth(new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).append("(未开启)").toString()) > tag - 10,
                                isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    } else {
                        // Draw the name
                        TipPanel.drawClippedText(new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).toString(),
                                i + 5, d + tmpY - k + (iconX + 12 - 2 * UiDraw.getFontHeight()) / 2, tag - 5,
                                isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    }
                } else {
                    // Draw a background box
                    TipPanel.drawWindow(5, i, d + tmpY - k, tag, iconX + 6);
                    // Name with the "not opened" suffix
                    String info2 = new StringBuffer().append(i2 + diff + 1).append("、").append(cachedNames[i2]).append("(")
                            .append(LocaleStrings.localize(1924, "di_标题未开启", null)).append(")").toString();
                    // Scroll the name if it does not fit
                    if (isFocused != 0 && UiDraw.stringWidth(info2) >= tag - 10) {
                        ScrollTextManager.showScrollText(new StringBuffer().append(i2 + diff + 1).append("、").toString(), info2, i + 5,
                                d + tmpY - k + (iconX + 6 - UiDraw.getFontHeight()) / 2, tag - 10,
                                UiDraw.stringWidth(info2) > tag - 10, isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    } else {
                        TipPanel.drawClippedText(info2, i + 5, d + tmpY - k + (iconX + 6 - UiDraw.getFontHeight()) / 2, tag - 5,
                                isFocused != 0 ? 8321219 : GameScreen.palette[2]);
                    }
                }
                // Unselected rows end here, and the selected row falls through to a selection
                // frame.
                if (!isModalOpen) {
                    continue;
                }
                // Selection frame for a timed record
                if (remainingCooldown((long) cachedBounds[i2]) > 0L) {
                    // The frame height 2 * lineHeight2 + 24 equals iconX + 12 once the second line
                    // has been added, so it matches the box drawn above, widened by 2 pixels on
                    // each side.
                    TipPanel.drawWindow(3, i - 2, d + tmpY - 3 - k, tag + 4, 2 * lineHeight2 + 18 + 6);
                    continue;
                }
            }
            // Selection frame
            TipPanel.drawWindow(3, i - 2, d + tmpY - 3 - k, tag + 4, iconX + 6 + 6);
        }
        // Restore the drawing range
        UiDraw.setClip(tmpClip[0], tmpClip[1], tmpClip[2], tmpClip[3]);
    }

    /**
     * Rebuilds the role status list over infoBounds, 10 pixels narrower so the scroll bar drawn to
     * its right fits, and keeps the old selection index.
     */
    private static void updateRoleListSlots() {
        String listName = "roleStatusList";
        int return2 = ListManager.getSelected("roleStatusList");
        ListManager.removeList(listName);
        ListManager.addList(listName, new short[]{infoBounds[0], infoBounds[1], (short) (infoBounds[2] - 10),
                infoBounds[3]});
        if (cachedTimes != null) {
            iconY = 0;
            // Row count is the number of records plus one for each true entry in cachedValid. With
            // 3 records and cachedValid {true, false, true} there are 5 rows, and the first 2 are
            // plain entries.
            int totalCount = cachedTimes.length;
            if (cachedValid != null) {
                for (int i = 0; i < cachedValid.length; i++) {
                    // Count the valid records
                    if (cachedValid[i]) {
                        totalCount++;
                    }
                }
            } else {
                totalCount = cachedTimes.length;
            }
            iconH = totalCount;
            int m = 0;
            while (m < totalCount) {
                // Row height
                int height = UiDraw.getFontHeight();
                // Plain rows get one font line plus 12, which matches the lineHeight2 + 12 box
                // drawRoleStatusList draws for them.
                if (m < totalCount - cachedTimes.length) {
                    height += 12;
                } else {
                    int i2 = m - (totalCount - cachedTimes.length);
                    // Timed records take a second line
                    if (remainingCooldown((long) cachedBounds[i2]) > 0L) {
                        // A timed row grows by a second line plus 18, and iconY counts it.
                        height += lineHeight2 + 18;
                        iconY++;
                    } else {
                        height += 12;
                    }
                }
                // Add the row to the list
                ListManager.setItemSize(listName, height);
                m++;
            }
            // Restore the previous selection
            if (return2 >= 0) {
                ListManager.selectItem(listName, return2);
            }
        }
    }

    /**
     * Builds the centred state popup for popupState 0 to 3. Each state lists its button names and
     * their string IDs, and every set ends with the return button.
     */
    private static void showStatePopup(int i) {
        popupState = (byte) i;
        String listName = "statepop";
        String[] popupTexts = null;
        short[] messages = null;
        short[] messages2 = null;
        if (popupState == 0) {
            popupTexts = new String[]{"stateopen", "statereturn"};
            messages = new short[]{2957, 2938};
            messages2 = new short[]{2957, 2938};
        } else {
            if (popupState == 1) {
                popupTexts = new String[]{"statedelay", "statecancel", "statereturn"};
                messages = new short[]{2959, 2937, 2938};
                messages2 = new short[]{2959, 2937, 2938};
            } else {
                if (popupState == 2) {
                    popupTexts = new String[]{"statedelay", "statereturn"};
                    messages = new short[]{2959, 2938};
                    messages2 = new short[]{2959, 2938};
                } else {
                    if (popupState == 3) {
                        popupTexts = new String[]{"drenation", "statereturn"};
                        messages2 = new short[]{3316, 2938};
                        messages = new short[]{3316, 2938};
                    }
                }
            }
        }
        // Each button gets a style 7 frame plus 10 pixels, so with a frame of 20 and three buttons
        // the popup is 90 tall. The width is 50 plus two margins.
        int popupHeight = (TipPanel.getFrameHeight(7) + 10) * popupTexts.length;
        int popupWidth = 50 + 2 * margin;
        // Create the pop-up list.
        MenuManager.removeMenu(listName, true);
        int j = 0;
        while (j < popupTexts.length) {
            // Buttons under these names are removed before they are created again, so each opening
            // builds fresh buttons.
            CommandQueue.removeCommand(popupTexts[j]);
            j++;
        }
        int j2 = 0;
        while (j2 < popupTexts.length) {
            // Create the buttons for the pop-up list.
            CommandQueue.addPositionedCommand(popupTexts[j2], 7, messages[j2], messages2[j2], "", popupWidth);
            j2++;
        }
        // Buttons are attached to the popup only when layout returns 0.
        if (MenuManager.addMenu(listName, (screenWidth - popupWidth) / 2,
                (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
            int j3 = 0;
            while (j3 < popupTexts.length) {
                MenuManager.addItem(listName, popupTexts[j3]);
                j3++;
            }
        }
    }

    /**
     * Computes the bag panel geometry from infoBounds, headerBounds and footerBounds and rebuilds
     * the treasure list. drawTreasurePanel reads every rectangle set here.
     */
    private static void layoutTreasurePanel() {
        panelX = infoBounds[2];
        // Height of the currency icon.
        int iconHeight = GameScreen2.getTileY(2005, 0);
        int infoHeight = TipPanel.getFrameHeight(8);
        // Height of the currency box.
        expandCount = iconHeight * 2 + 12;
        // Height of the item list.
        counter = infoBounds[3] - lineHeight2 - infoHeight - expandCount;
        // Right edge of the panel.
        int right = infoBounds[0] + infoBounds[2];
        // Narrow buttons are 40 plus two margins wide and wide buttons 60 plus two margins, so
        // with margin 5 they are 50 and 70.
        int iconX = 40 + 2 * margin;
        int iconY = 60 + 2 * margin;
        int i = infoBounds[1] + lineHeight2;
        // The top button sits at the right edge of the currency box, 5 pixels in, and is centred
        // vertically in it: with a box of 52 and a frame of 20 it starts 16 below the box top.
        buttonRectTop = new short[]{(short) (right - iconX - 5), (short) (i + (expandCount - infoHeight) / 2),
                (short) iconX, (short) TipPanel.getFrameHeight(8)};
        // The wide middle button starts one pixel below the currency box, and the item list begins
        // one pixel below that button.
        int iconY2 = i + (expandCount + 1);
        buttonRectMid = new short[]{(short) (right - iconY), (short) iconY2,
                (short) iconY, (short) TipPanel.getFrameHeight(8)};
        // The tab button hangs 3 pixels below the footer and 3 pixels left of the info area. The
        // bag button sits 10 pixels below the header top.
        buttonRectTab = new short[]{(short) (infoBounds[0] - 3), (short) (footerBounds[1] + footerBounds[3] + 3),
                (short) iconY, (short) TipPanel.getFrameHeight(8)};
        buttonRectBag = new short[]{(short) (right - iconX - 5), (short) (headerBounds[1] + 10),
                (short) iconX, (short) TipPanel.getFrameHeight(8)};
        // Remember the selection, then rebuild the bag list.
        int selIndex = ListManager.getSelected("treasure");
        ListManager.removeList("treasure");
        ListManager.addList("treasure", new short[]{infoBounds[0], (short) (iconY2 + infoHeight + 1),
                (short) (infoBounds[2] - 10), (short) counter});
        // One row per bag item.
        for (int l = 0; l < BagData.getItemIds().length; l++) {
            // Each bag item gets a 60-pixel row in the order of BagData.getItemIds, which the draw
            // and action code index by the list selection.
            ListManager.setItemSize("treasure", 60);
        }
        // Focus goes back to the item list after every rebuild.
        actionState = 2;
        // Restore the selection when returning from the bag.
        if (bagMode) {
            // Keep the selection within the list.
            if (selIndex > BagData.getItemIds().length - 1) {
                ListManager.selectItem("treasure", BagData.getItemIds().length - 1);
                return;
            }
            ListManager.selectItem("treasure", selIndex);
        }
    }

    // Execute the selected action.
    private static void handleActionState() {
        // Every branch that opens a view sets selectedIndex to 8 and records the view in
        // expandStep: 10 for the recharge menu, 0 for open, 2 for item info and 5 for the expansion prompt.
        if (actionState == 0) {
            selectedIndex = 8;
            expandStep = 10;
            RechargeMenu.start();
            GameScreen.skipFrame = true;
        } else {
            if (actionState == 1) {
                selectedIndex = 8;
                expandStep = 0;
                if (0 == 0) {
                    GameScreen.skipFrame = true;
                    open();
                }
                // Bag item selected.
            } else if (actionState == 2) {
                selectedIndex = 8;
                bagMode = true;
                expandStep = 2;
                // The info text is the header plus the body for the item ID at the list selection.
                // bagMode is set first because showInfoPanel reads it to pick the item source.
                String info = ItemDatabase.buildItemText(BagData.getItemIds()[ListManager.getSelected("treasure")]);
                // Show the item information.
                showInfoPanel(info += ItemDatabase.getItemDesc(BagData.getItemIds()[ListManager.getSelected("treasure")]), true);
                GameScreen.skipFrame = true;
                // Bag expansion.
            } else if (actionState == 4) {
                // The bag is already at its limit.
                if (BagData.getCapacity() >= 100) {
                    // At a capacity of 100 or more, only a notice is shown and no view changes.
                    TipPanel.showSureDialog(LocaleStrings.localize(1851, "di_提示背包已上限",
                            null));
                } else {
                    selectedIndex = 8;
                    expandStep = 5;
                    String message = LocaleStrings.localize(1852, "di_说明背包扩容", null);
                    // The expansion text goes into an option panel with button string 2887, the
                    // same ID as the expansion button drawn in drawTreasurePanel.
                    setOptionPanel(message, (short) 2887, null, null, (short) 2855, false);
                    GameScreen.skipFrame = true;
                }
            } else if (actionState == 3) {
                // Action 3 only switches to state 28 and refreshes the screen, leaving
                // selectedIndex and expandStep unchanged.
                GameStateMachine.setState(28);
                ScreenRefresher.refresh();
            }
        }
    }

    // Draw the bag panel.
    private static void drawTreasurePanel() {
        // Rebuild the list when the bag has changed.
        if (BagData.isChanged()) {
            // A bag change resets lookHeight and rebuilds the rows and buttons before anything is
            // drawn, so the rows drawn below match the current item IDs.
            lookHeight = 0;
            layoutTreasurePanel();
        }
        // Panel Y coordinate.
        short d2 = infoBounds[1];
        // Panel X coordinate.
        int y2 = infoBounds[0];
        // Currency icon width.
        int y1 = GameScreen2.getTileX(2005, 0);
        // Currency icon height.
        int y6 = GameScreen2.getTileY(2005, 0);
        // Digit height.
        int y7 = TipPanel.getDigitHeight(5);
        GameScreen2.drawImage(2479, y2, d2, 0);
        // The currency box starts one text line below the title image drawn at the panel top.
        int y10 = d2 + lineHeight2;
        // Draw the currency box background.
        TipPanel.drawWindow(5, y2, y10, panelX, expandCount);
        // Space between the rows.
        int x2 = (expandCount - y6 * 2) / 3;
        // The gap x2 splits the box height left over by the two icons into three equal parts: a
        // box of 52 with icons of 20 gives gaps of 4.
        int y4 = y10 + x2;
        // Draw the gold icon.
        GameScreen2.drawImage(2006, y2 + 5, y10 + x2, 0);
        // Draw the gold amount.
        TipPanel.drawNumber(5, (int) PlayerInfo.getGold(), -1, y2 + y1 + 10, y4 + (y6 - y7) / 2, true);
        // Moves down past the gold icon and one more gap to the badge row.
        y4 += x2 + y6;
        // Draw the badge icon.
        GameScreen2.drawImage(2005, y2 + 5, y4, 0);
        // Draw the badge amount.
        TipPanel.drawNumber(6, (int) PlayerInfo.getBonusPoints(), -1, y2 + y1 + 10, y4 + (y6 - y7) / 2, true);
        // Places image 2478 at B + (lineHeight - y6) / 2, where B is the bottom of the currency
        // box; with lineHeight 24 and y6 20 it sits 2 pixels below the box.
        int y5 = (y10 + expandCount + (y10 + expandCount) + lineHeight - y6) / 2;
        GameScreen2.drawImage(2478, y2, y5, 0);
        int n2 = TipPanel.getDigitUnit(5);
        int leftX = GameScreen2.getTileX(2478, 0);
        // x2 is reused as the X where the item count starts, right of image 2478.
        x2 = y2 + 5 + leftX;
        short height = ListManager.getList("treasure")[1];
        short width2 = ListManager.getList("treasure")[2];
        short height2 = ListManager.getList("treasure")[3];
        // topY centres the digit row vertically against image 2478.
        int topY = (y5 + y5 + GameScreen2.getTileY(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
        // The count is drawn as digit frame 14, the tens digit, the units digit and digit frame
        // 15, one digit unit apart, so 23 items draw 2 then 3.
        TipPanel.drawDigit(14, 5, x2, topY);
        // Draw the number of bag items.
        TipPanel.drawNumber(5, BagData.getItemIds().length / 10, -1, x2 + n2, topY, true);
        TipPanel.drawNumber(5, BagData.getItemIds().length % 10, -1, x2 + 2 * n2, topY, true);
        TipPanel.drawDigit(15, 5, x2 + 3 * n2, topY);
        if (ListManager.getItemCount("treasure") <= 0) {
            // Draw a frame.
            TipPanel.drawWindow(5, y2, height, infoBounds[2],
                    height2);
            String message;
            if (requesting) {
                message = LocaleStrings.localize(219, "di_请求中", null);
            } else {
                message = LocaleStrings.localize(5, "di_列表为空", null);
            }
            TipPanel.drawOutlinedText(message, y2 + 5, height + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("treasure", y2 + width2, height,
                    height2);
            // Row height.
            int itemsHeightFromIcon = ListManager.getList("treasure")[5] / ListManager.getItemCount("treasure") - 3;
            // Scroll offset.
            short scrollY = ListManager.getList("treasure")[4];
            // Save the current drawing range.
            int[] prevClip = UiDraw.getClip();
            // Clip to the list.
            UiDraw.setClip(y2, height - 3, width2 - 4 - 1, height2);
            // drawY walks every row index, and the visibility test skips rows outside the clipped
            // window.
            int drawY = 0;
            while (drawY < ListManager.getItemCount("treasure")) {
                int selectY = ListManager.getItemOffset("treasure", drawY);
                // Check whether the row is visible.
                if (selectY + itemsHeightFromIcon - scrollY > 0 && selectY - scrollY <= height2) {
                    // Check if the item is selected.
                    int isFocused = ListManager.getSelected("treasure") == drawY && actionState == 2 && panelState == 0 ? 1 : 0;
                    // Draw the row frame.
                    TipPanel.drawWindow(5, y2, height + selectY - scrollY, width2 - 5,
                            itemsHeightFromIcon);
                    // Icon ID.
                    short iconId = TipPanel.pickFrame(ItemDatabase.getItemIcon(BagData.getItemIds()[drawY]), 0);
                    // Icon width.
                    int x = GameScreen2.getTileX(iconId, 0);
                    // Icon height.
                    int width = GameScreen2.getTileY(iconId, 0);
                    // A missing icon (-1) is laid out as 48 by 48 so the text column keeps its
                    // place.
                    if (iconId == -1) {
                        x = 48;
                        width = 48;
                    }
                    // Draw the icon.
                    GameScreen2.drawImage(iconId, y2 + 5, height + selectY - scrollY + (itemsHeightFromIcon - width) / 2, 0);
                    // The name starts at the icon top, and the quantity line is placed one text
                    // line above the icon height measured from the row top, both 10 pixels right
                    // of the icon.
                    String itemName = ItemDatabase.getItemName(BagData.getItemIds()[drawY]);
                    // Draw the name.
                    UiDraw.drawText(itemName, y2 + 10 + x, height + selectY - scrollY + (itemsHeightFromIcon - width) / 2, 0,
                            15204202);
                    // Item quantity text.
                    itemName = new StringBuffer().append(LocaleStrings.localize(1808, "di_标题个数", null)).append(BagData.getCounts()[drawY]).toString();
                    // Draw the quantity.
                    UiDraw.drawText(itemName, y2 + 10 + x, height + selectY - scrollY - lineHeight2 + width, 0, 15204202);
                    // Selection frame.
                    if (isFocused != 0) {
                        // The selection frame is 2 pixels wider on each side than the row frame,
                        // starts 3 pixels above it and is 6 pixels taller.
                        TipPanel.drawWindow(3, y2 - 2, height + selectY - 3 - scrollY, width2 - 5 + 4,
                                itemsHeightFromIcon + 6);
                    }
                }
                drawY++;
            }
            // Restore the drawing range.
            UiDraw.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
        // Draw the action buttons.
        TipPanel.drawIconPanel(buttonRectTop[0], buttonRectTop[1], 8, buttonRectTop[2], 2557,
                actionState == 0 && panelState == 0);
        // Each button is highlighted only when actionState names it and panelState is 0.
        TipPanel.drawIconPanel(buttonRectMid[0], buttonRectMid[1], 8, buttonRectMid[2], 2648,
                actionState == 1 && panelState == 0);
        TipPanel.drawIconPanel(buttonRectTab[0], buttonRectTab[1], 8, buttonRectTab[2], 2839,
                actionState == 3 && panelState == 0);
        // Draw the expansion button.
        TipPanel.drawIconPanel(buttonRectBag[0], buttonRectBag[1], 8, buttonRectBag[2], 2887,
                actionState == 4 && panelState == 0);
    }

    // Show the item information panel.
    private static void showInfoPanel(String t, boolean trade) {
        // Stores the trade flag and clears hasExtra, which only an item of type 1 sets again
        // below.
        canTrade = trade;
        hasExtra = false;
        // Button widths.
        int xCenterLeft = 40 + 2 * margin;
        int xCenterRight = 40 + 2 * margin;
        // Y coordinate of the button row.
        int yMsg = TipPanel.panelY + GameScreen2.getTileY(2933, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2
                + TipPanel.panelHeight * 3 / 4 - TipPanel.getFrameHeight(9) - GameScreen2.getTileY(2933, 0) - 3;
        // Y coordinate of the text area.
        int yBtn = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + (TipPanel.panelHeight / 4 + TipPanel.getFrameHeight(9)) / 2;
        // Button height.
        int frameHeight = TipPanel.getFrameHeight(8);
        infoText = t;
        // Button rectangles.
        confirmRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - xCenterRight - 5, yMsg - 3, xCenterRight,
                frameHeight};
        // The middle button is centred between the right edge of a left button and the left edge
        // of the right one. With panelX 0, a panel width of 240 and buttons 50 wide, it starts at
        // 95 and is centred at 120.
        cancelRect3 = new int[]{(TipPanel.panelX + xCenterLeft + (TipPanel.panelX + TipPanel.panelWidth - xCenterRight)
                - xCenterRight) / 2, yMsg - 3, xCenterRight, frameHeight};
        int i2 = 0;
        short element;
        // Item ID from the bag or from the treasure list.
        if (bagMode) {
            int listIndex = ListManager.getSelected("treasure");
            element = BagData.getItemIds()[listIndex];
        } else {
            // Outside bag mode, the item comes from treasureList at the treasureList selection.
            element = treasureList[ListManager.getSelected("treasureList")];
        }
        int friendlyType = ItemDatabase.getItemType(element);
        // Type 1 gets an extra button.
        if (friendlyType == 1) {
            hasExtra = true;
            // The extra button mirrors the confirm button on the left edge, 5 pixels in.
            confirmRect2 = new int[]{TipPanel.panelX + 5, yMsg - 3, xCenterRight, frameHeight};
        }
        if (hasExtra && canStart) {
            confirmChoice = 1;
        } else {
            confirmChoice = 0;
        }
        // The previous text area is removed before it is created again, so each opening builds a
        // new one sized to the new text.
        ImageCache.removeEntry(infoPanelLook);
        // Text area.
        short[] anchored = new short[]{(short) (TipPanel.panelX + 5), (short) yBtn,
                (short) (ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX),
                (short) (yMsg - TipPanel.panelY - 10 - frameHeight - 5)};
        ImageCache.addEntry(infoPanelLook, anchored);
        // Measure the text.
        int frameCount = TipPanel.measureText(new StringBuffer().append("\n").append(infoText).toString(),
                ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX + 5);
        // The content size is the area width and the value measureText returns for the text with a
        // leading newline, measured at the area width plus 5.
        ImageCache.setSize(infoPanelLook, anchored[2], frameCount);
    }

    // Ask for confirmation before discarding.
    private static void showDiscardPrompt(int i, long l, int j, long l1) {
        // All four values are stored whatever the kind, so discardItem can send them once the
        // dialog is answered.
        discardType = i;
        discardItemId = l;
        discardCount = j;
        discardEquipId = l1;
        String info;
        // Item or equipment.
        if (i == 0) {
            // Item text fills in the quantity and the item name looked up from the item ID cast to
            // int. Equipment text fills in only the equipment name.
            info = LocaleStrings.localize(1824, "re_提示丢弃道具",
                    new String[][]{{"数量", new StringBuffer().append(j).append("").toString()},
                            {"道具", ItemDatabase.getItemName((int) l)}});
        } else {
            info = LocaleStrings.localize(1825, "re_提示丢弃装备",
                    new String[][]{{"装备", GameDataStore.getEquipName(l)}});
        }
        TipPanel.showDialog(info, 0);
    }

    // Handle the discard confirmation.
    private static int discardItem() {
        // Polls the dialog on each call: 0 confirms, 1 cancels, and any other value leaves all
        // state as it is. It returns 0 when bagMode or busy ends the call early, and -1 otherwise.
        int tipResult;
        if ((tipResult = TipPanel.checkTipResult()) == 0) {
            pendingIdle = true;
            // The stored values are written into the reqUseItem message in this order: byte kind,
            // long item ID, int count, long equipment ID. That order is the layout of message
            // 4355.
            int i = discardType;
            long l = discardItemId;
            int j = discardCount;
            long l1 = discardEquipId;
            branchMode = discardType;
            String msgName = "reqUseItem";
            DataReader.createOutput("reqUseItem");
            DataReader.writeByte(msgName, (byte) i);
            DataReader.writeLong(msgName, l);
            DataReader.writeInt(msgName, j);
            DataReader.writeLong(msgName, l1);
            byte[] tmpMsgBuf = DataReader.toByteArray(msgName);
            // The bytes are taken before the reader entry is released.
            DataReader.closeOutput(msgName);
            // Send the request.
            PacketBatch.addPayload((short) 4355, tmpMsgBuf);
            // The notice is shown right after sending, without waiting for a reply.
            TipPanel.showInfoDialog(LocaleStrings.localize(1850, "di_提示物品丢弃",
                    null));
            if (discardType == 0) {
                // In bag mode an item discard returns here without a relayout. Outside bag mode
                // the treasure view is rebuilt with expandStep 0.
                if (bagMode) {
                    return 0;
                }
                expandStep = 0;
                layoutTreasurePanel();
            } else {
                // For equipment, busy ends the call early; otherwise pendingCommand is cleared.
                if (busy) {
                    return 0;
                }
                pendingCommand = 0;
            }
        } else {
            // Cancel applies the same early returns and resets as confirm, but it sends nothing
            // and does not rebuild the list.
            if (tipResult == 1) {
                // Cancelled.
                if (discardType == 0) {
                    if (bagMode) {
                        return 0;
                    }
                    expandStep = 0;
                } else {
                    if (busy) {
                        return 0;
                    }
                    pendingCommand = 0;
                }
            }
        }
        return -1;
    }
}
