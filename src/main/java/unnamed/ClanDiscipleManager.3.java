/*
 * Draws and routes input for a set of member, relation and mail screens, keeping all state in
 * static fields. update() runs once per frame. It releases the palette backup and dispatches
 * pending menu commands. It then uses pendingAction, plus a second-level code (confirmState,
 * actionCode or actionType2), to pick what to paint, and draws any visible tip last. initLayout()
 * fills the bounds arrays that drawMenu() and setupShituButtons() read, so it must run before
 * them. setupShituButtons() registers commands laid out by GameData.getShituRole() and sets mode
 * 2; handleAction() then matches the chosen label against the same names to pick a dispatchAction
 * code.
 */
package unnamed;

public final class ClanDiscipleManager {
    /**
     * Screen size and font height are read once, at class initialisation, so every layout below
     * uses those first values.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int screenHeight = ThreadUtil.getScreenHeight();
    private static int lineHeight = UiDraw.getFontHeight();
    /**
     * Worked numbers: width 240 gives (240*5)/240 = 5 and width 480 gives 10. At width 240,
     * buttonWidth is 2*5+40 = 50 and bannerHeight is 2*5+60 = 70.
     */
    private static int scaleFactor = (screenWidth * 5) / 240;
    private static int panelHeight = 0;
    /**
     * Row height comes from button style 8, the same style passed to drawIconPanel and
     * addPositionedCommand, so buttons and rows line up.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    static int buttonWidth = 2 * scaleFactor + 40;
    private static int bannerHeight = 2 * scaleFactor + 60;
    /**
     * 0 shows the main menu, while 2, 4 and 6 pick a sub-screen family in update(). Any nonzero
     * value also makes update() call GameScreen.dispatchMenuCommand every frame.
     */
    static byte pendingAction;
    /**
     * Each array is {x, y, width, height}, and each stays null until initLayout() runs.
     */
    private static short[] outerBounds, innerBounds, listBounds, backButtonBounds;
    private static int subState;
    /**
     * -1 draws no content. 0 to 2 index the relation header names, 3 draws the master panel and 4
     * draws the brother list.
     */
    private static int currentRoleId;
    private static short[] buttonRect;
    /**
     * setupShituButtons() sets 2, which makes handleAction() match command labels. Values 0 and 1
     * instead request role information.
     */
    private static byte mode;
    private static boolean dirty;
    private static String label;
    private static byte actionCode;
    private static byte levelByte;
    private static int mailCounter;
    private static byte manaMode;
    private static byte actionType2;
    private static byte heightByte;
    /**
     * Ids are indexed in step with the list rows and passed to GameData lookups. When null, the
     * header counts show 0.
     */
    private static long[] brotherIds;
    private static boolean cityListLoaded2;
    private static byte memberSort;
    private static byte confirmState;
    private static byte codeByte;
    private static byte menuId;
    /**
     * These per-screen tables are only released, to null, by clearCaches().
     */
    private static long[][] applyEntries;
    private static String[][] applyNames;
    private static byte[][] applyGenders;
    private static byte[][] applyLevels;
    private static String[][] applyClasses;
    private static long[][] chooseEntries;
    private static String[][] chooseNames;
    private static byte[][] byteGridQ;
    private static byte[][] byteGridR;
    private static String[][] chooseClasses;
    private static long[][] battleIds;
    private static String[][] discipleNames;
    private static byte[][] battleTypes;
    private static String[][] battleNames;
    private static byte actionFlag = 0;
    static byte lastMode;
    static long elapsedMs;
    static String armyName;

    static long deadline;
    static byte bannerStyle;
    static short[] buttonRects;

    public static void update() {
        GameScreen.releaseBackup();
        if (pendingAction != 0) {
            // Runs before drawing, so a command chosen last frame can change pendingAction and the
            // sub-state before this frame paints.
            GameScreen.dispatchMenuCommand();
        }
        // skipFrame is cleared only once back on the main menu. The backdrop box is still painted
        // on that final frame.
        if (GameScreen.skipFrame) {
            if (pendingAction == 0) {
                GameScreen.skipFrame = false;
            }
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        if (pendingAction == 0) {
            drawMenu();
        } else if (pendingAction == 2) {
            // confirmState picks the stage within pendingAction 2. Odd values fall through and
            // paint nothing here.
            if (confirmState == 0) {
                GameScreen.showMessageId((short) 2905);
                String listKey = "reldel";
                // The menu gets focus when codeByte is 1. Row highlighting below only happens when
                // codeByte is 0.
                MenuManager.renderMenu(listKey, codeByte == 1, false);
                // The list record is read as {left, top, width, height, scroll offset, total
                // content height}. Indices 4 and 5 are used further down.
                short left = ListManager.getList(listKey)[0];
                short top = ListManager.getList(listKey)[1];
                short width = ListManager.getList(listKey)[2];
                short height = ListManager.getList(listKey)[3];
                // With no items, or while cityListLoaded2 is set, a placeholder window and message
                // replace the rows. cityListLoaded2 chooses which message is shown.
                if (ListManager.getItemCount(listKey) <= 0 || cityListLoaded2) {
                    TipPanel.drawWindow(5, left, top, width, height);
                    TipPanel.drawOutlinedText(cityListLoaded2 ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), left + 5, top + 10, 8321219, 0, 0);
                } else {
                    ListManager.drawList(listKey, left + width, top, height);
                    // The division is reached only when the item count is positive. For example,
                    // total height 330 over 10 items gives 33 - 3 = 30 pixels per row.
                    int rowSpan = (ListManager.getList(listKey)[5] / ListManager.getItemCount(listKey)) - 3;
                    short scrollOffset = ListManager.getList(listKey)[4];
                    // The clip is saved so rows scrolled part-way out get trimmed to the list
                    // window. Restoring it afterwards keeps later drawing from being clipped too.
                    int[] savedClip = UiDraw.getClip();
                    UiDraw.setClip(left, top - 3, width, height);
                    for (int idx = 0; idx < ListManager.getItemCount(listKey); idx++) {
                        int offset;
                        // A row is drawn when its bottom is below the top edge and its top is not
                        // below the bottom edge. Example: offset 40, rowSpan 30, scroll 60 gives
                        // 10 > 0 and -20 <= height, so the row is drawn and partly clipped.
                        if ((offset = ListManager.getItemOffset(listKey, idx)) + rowSpan - scrollOffset > 0 && offset - scrollOffset <= height) {
                            int isSelected = ListManager.getSelected(listKey) == idx && codeByte == 0 ? 1 : 0;
                            TipPanel.drawWindow(5, left, top + offset - scrollOffset, width, rowSpan);
                            int rowY = top - scrollOffset + offset;
                            // Every field is looked up by memberSort as the category and
                            // brotherIds[idx]. brotherIds must therefore have at least as many
                            // entries as the list has items.
                            String name = GameData.getString(memberSort, brotherIds[idx]);
                            String title = GameData.getLabel(memberSort, brotherIds[idx]);
                            int level = GameData.getLevel(memberSort, brotherIds[idx]);
                            String genderText = GameData.getByteField(memberSort, brotherIds[idx]) == 0 ?
                                    LocaleStrings.localize(222, "di_\u5973", null) : LocaleStrings.localize(221, "di_\u7537", null);
                            String fullText = genderText + " (" + title + " " + level + LocaleStrings.localize(1586, "di_\u7ea7", null) + ")";
                            // Category 2 rows use two lines, the second showing
                            // GameData.getIntValue. Other categories centre a single line with
                            // (rowSpan - lineHeight) / 2.
                            if (memberSort == 2) {
                                TipPanel.drawOutlinedText(name, left + 5, rowY, 8321219, 0, 0);
                                // The detail text starts at left + 10 + the name width, just right
                                // of the name.
                                TipPanel.drawOutlinedText(fullText, (left + 15 + UiDraw.stringWidth(name)) - 5, rowY, 3381657, 0, 0);
                                int value = GameData.getIntValue(brotherIds[idx]);
                                String valueText;
                                TipPanel.drawOutlinedText((valueText = LocaleStrings.localize(1079, "di_\u4ec7\u6068\u503c", null) + value), left + 5, rowY + lineHeight, 3328089, 0, 0);
                            } else {
                                TipPanel.drawOutlinedText(name, left + 5, rowY + (rowSpan - lineHeight) / 2, 8321219, 0, 0);
                                TipPanel.drawOutlinedText(fullText, (left + 15 + UiDraw.stringWidth(name)) - 5, rowY + (rowSpan - lineHeight) / 2, 3381657, 0, 0);
                            }
                            if (isSelected != 0) {
                                // The selection frame is drawn after the row content, 2 pixels
                                // wider on each side and 3 pixels taller at top and bottom.
                                TipPanel.drawWindow(3, left - 2, rowY - 3, width + 4, rowSpan + 6);
                            }
                        }
                    }
                    UiDraw.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                    GameScreen.drawFooter();
                }
            } else if (confirmState == 2) {
                TipPanel.drawTip();
            } else if (confirmState == 4) {
                renderView();
            } else if (confirmState == 6) {
                drawFindKingInput();
            } else if (confirmState == 8) {
                GameScreen.drawMessage();
            }
        } else if (pendingAction == 4) {
            if (actionCode == 0) {
                drawMailPage();
            } else if (actionCode == 4) {
                TipPanel.drawTip();
            } else if (actionCode == 2) {
                byte flagValue;
                // This screen draws only when actionFlag is 1. Otherwise the frame shows just the
                // backdrop and any tip.
                if ((flagValue = actionFlag) == 1) {
                    renderView();
                }
            } else if (actionCode == 6) {
                showMasterList();
            } else if (actionCode == 9) {
                drawFindKingInput();
            } else if (actionCode == 8) {
                drawChooseMemberList();
            } else if (actionCode == 10) {
                TipPanel.drawTip();
            } else if (actionCode == 11) {
                drawRelationPage();
            } else if (actionCode == 13) {
                TipPanel.drawTip();
            } else if (actionCode == 15) {
                drawArmyPage();
            } else if (actionCode == 17) {
                // Code 17 draws a fixed 50-pixel header with an icon panel and the "shimenMana"
                // tab strip. manaMode then picks which list goes below it.
                TipPanel.drawWindow(5, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, 50);
                TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3127, false);
                TabStrip.paintTab("shimenMana");
                if (manaMode == 0) {
                    drawApplyList();
                } else if (manaMode == 1) {
                    drawDiscipleList();
                }
            } else if (actionCode == 18) {
                AchieveTaskScreen.render();
            } else if (actionCode == 19) {
                TipPanel.drawTip();
            } else if (actionCode == 20) {
                GameScreen.drawMessage();
            }
        } else if (pendingAction == 6) {
            if (actionType2 == 0) {
                drawRelationPage();
            } else if (actionType2 == 2) {
                drawArmyPage();
            } else if (actionType2 == 4) {
                drawMailPage();
            } else if (actionType2 == 6) {
                TipPanel.drawTip();
            } else if (actionType2 == 8) {
                byte flagValue;
                if ((flagValue = actionFlag) == 1) {
                    renderView();
                }
            } else if (actionType2 == 9) {
                TipPanel.drawTip();
            } else if (actionType2 == 10) {
                drawFindKingInput();
            } else if (actionType2 == 11) {
                renderView();
            } else if (actionType2 == 12) {
                TipPanel.drawTip();
            } else if (actionType2 == 13) {
                GameScreen.drawMessage();
            }
        }
        // Painted last so a visible tip overlays whichever screen was drawn above.
        if (TipPanel.tipVisible) {
            TipPanel.drawTip();
        }
    }

    /**
     * Clears the shared command, menu, image, tab and list managers, then drops the cached tables.
     * brotherIds, the bounds arrays and the mode fields are left as they are.
     */
    public static void clearCaches() {
        CommandQueue.clearAll();
        MenuManager.clearAll();
        ImageCache.clearAll();
        TabStrip.reset();
        ListManager.clearAll();
        applyEntries = null;
        applyNames = null;
        applyGenders = null;
        applyLevels = null;
        applyClasses = null;
        chooseEntries = null;
        chooseNames = null;
        chooseClasses = null;
        byteGridQ = null;
        byteGridR = null;
        battleIds = null;
        discipleNames = null;
        battleTypes = null;
        battleNames = null;
    }

    private static void initLayout() {
        // Five image-id pairs, one pair per tab item of "maimenu".
        short[][] tabItems = {
                {2353, 2352}, {2365, 2364}, {2339, 2338}, {2371, 2370}, {2359, 2358}
        };
        // The height of image 1876 is reserved as a label strip between the inner window top and
        // the list.
        int labelHeight = GameScreen2.getTileY(1876, 0);
        short[] viewport;
        short viewWidth = (viewport = GameScreen.computeViewport())[0];
        short viewHeight = viewport[1];
        // Centres the viewport on screen. Example: a 240x320 screen with a 220x300 viewport gives
        // an origin of (10, 10).
        outerBounds = new short[]{
                (short) ((screenWidth - viewWidth) / 2),
                (short) ((screenHeight - viewHeight) / 2),
                viewWidth, viewHeight
        };
        // The inner window is inset 10 pixels at each side and 35 at the top. Its height loses 70,
        // leaving a band below for the footer buttons.
        innerBounds = new short[]{
                (short) (outerBounds[0] + 10),
                (short) (outerBounds[1] + 35),
                (short) (outerBounds[2] - 20),
                (short) (outerBounds[3] - 70)
        };
        listBounds = new short[]{
                (short) (innerBounds[0] + 5),
                (short) (innerBounds[1] + labelHeight + 5),
                (short) (innerBounds[2] - 10),
                (short) (innerBounds[3] - labelHeight - 10)
        };
        String tabName = "maimenu";
        // Removing the tab first keeps repeated layout calls from registering "maimenu" twice.
        TabStrip.removeTab("maimenu");
        TabStrip.addTab(tabName, innerBounds);
        for (int idx = 0; idx < tabItems.length; idx++) {
            TabStrip.addTabItem(tabName, tabItems[idx], "");
        }
        // The back button is right-aligned inside the inner window with a 2-pixel margin, 3 pixels
        // below its bottom edge.
        backButtonBounds = new short[]{
                (short) (innerBounds[0] + innerBounds[2] - buttonWidth - 2),
                (short) (innerBounds[1] + innerBounds[3] + 3),
                (short) buttonWidth, (short) rowHeight
        };
        // Layout starts with no content selected, and the back button highlighted through subState
        // 1.
        currentRoleId = -1;
        subState = 1;
        GameScreen.layoutIcon();
    }

    public static void showMenu(int selected) {
        // Resetting the role id hides the list content until a role is chosen, while the tab
        // selection moves to the given index.
        currentRoleId = -1;
        TabStrip.setSelectedIndex("maimenu", selected);
    }

    public static void drawMenu() {
        // Drawing order matters: background, outer window, header strip, footer strip, icons,
        // tabs, then content on top. initBaseGraphics resets graphics state after each window.
        GameScreen.drawBackgroundImage();
        TipPanel.drawWindow(1, outerBounds[0], outerBounds[1], outerBounds[2], outerBounds[3]);
        TipPanel.drawWindow(6, innerBounds[0], outerBounds[1] + 6, innerBounds[2], listBounds[1] - outerBounds[1] - 4);
        UiDraw.initBaseGraphics();
        TipPanel.drawWindow(6, innerBounds[0], innerBounds[1] + innerBounds[3] - 3, innerBounds[2], rowHeight + 9);
        UiDraw.initBaseGraphics();
        GameScreen.drawIcon();
        TabStrip.paintTab("maimenu");
        // The header reads "name count/100". For example, 37 ids on the first entry show that name
        // followed by 37/100.
        if (currentRoleId < 3 && currentRoleId >= 0) {
            String[] names = {LocaleStrings.localize(1041, "di_\u597d\u53cb", null), LocaleStrings.localize(1042, "di_\u964c\u751f\u4eba", null), LocaleStrings.localize(1043, "di_\u4ec7\u4eba", null)};
            int count = 0;
            if (brotherIds != null) {
                count = brotherIds.length;
            }
            TipPanel.drawOutlinedText(names[currentRoleId] + count + "/" + 100, innerBounds[0] + 2, outerBounds[1] + 6, 8321219, 0, 0);
            drawRelationList();
        } else if (currentRoleId == 3) {
            drawMasterPanel();
        } else if (currentRoleId == 4) {
            int count = 0;
            if (brotherIds != null) {
                count = brotherIds.length;
            }
            // The member header caps at 7, so 3 ids show (3/7).
            TipPanel.drawOutlinedText(LocaleStrings.localize(1044, "di_\u6210\u5458\u5217\u8868", null) + "(" + count + "/" + 7 + ")", innerBounds[0] + 2, outerBounds[1] + 6, 8321219, 0, 0);
            drawBrotherList();
        }
        // The back button stays highlighted while subState is 1, which initLayout sets.
        TipPanel.drawIconPanel(backButtonBounds[0], backButtonBounds[1], 8, backButtonBounds[2], 2547, subState == 1);
    }

    private static void setupShituButtons() {
        String tabKey = "shitu";
        String[] actionNames = {
                "shitu_baishiReq", "shitu_shoutuReq", "shitu_drenation",
                "shitu_baishi", "shitu_shoutu", "shitu_armyact",
                "shitu_quit", "shitu_mailall", "shitu_mana",
                "shitu_dismiss", "shitu_takeaword"
        };
        String[] labels = {
                "", "", "\u5e08\u5f92\u8bf4\u660e", "\u6211\u8981\u62dc\u5e08", "\u6211\u8981\u6536\u5f92",
                "\u5e08\u95e8\u6218\u62a5", "\u9000\u51fa\u5e08\u95e8", "\u7fa4\u53d1\u90ae\u4ef6", "\u5e08\u95e8\u7ba1\u7406",
                "\u89e3\u6563\u5e08\u95e8", "\u9886\u53d6\u5956\u52b1"
        };
        short[] actionIds = {
                (short) -1, (short) -1, (short) 3679, (short) 2902, (short) 2903,
                (short) 3128, (short) 3273, (short) 3126, (short) 3127, (short) 3116,
                (short) 2639, (short) -1
        };
        int extraHeight = 0;
        // The old menu group and every command name are removed first, so rebuilding does not
        // duplicate entries.
        MenuManager.removeMenu(tabKey, true);
        for (int idx = 0; idx < actionNames.length; idx++) {
            CommandQueue.removeCommand(actionNames[idx]);
        }
        // The first three commands get width bannerHeight + 30. The rest use bannerHeight, which
        // the side-by-side offsets of bannerHeight + 5 rely on.
        CommandQueue.addPositionedCommand(actionNames[0], 8, actionIds[0], actionIds[0], labels[0], bannerHeight + 30);
        CommandQueue.addPositionedCommand(actionNames[1], 8, actionIds[1], actionIds[1], labels[1], bannerHeight + 30);
        CommandQueue.addPositionedCommand(actionNames[2], 8, actionIds[2], actionIds[2], labels[2], bannerHeight + 30);
        for (int idx = 3; idx < actionNames.length; idx++) {
            CommandQueue.addPositionedCommand(actionNames[idx], 8, actionIds[idx], actionIds[idx], labels[idx], bannerHeight);
        }
        short leftX = innerBounds[0];
        int bottomY = innerBounds[1] + innerBounds[3];
        MenuManager.addGroup(tabKey);
        // The layout branches on the role value from GameData. Role 2 stacks three buttons in the
        // list area and puts two at the bottom, with no list.
        if (GameData.getShituRole() == 2) {
            int listX = (screenWidth - bannerHeight - 5) / 2;
            // This is a quarter of the space left in the top half after three rows. List height
            // 200 and rowHeight 20 give (100-60)/4 = 10, placing buttons at list top +10, +40 and
            // +70.
            int rowTop = (listBounds[3] / 2 - 3 * rowHeight) / 4;
            MenuManager.addItemAt(tabKey, actionNames[0], listX, listBounds[1] + rowTop);
            MenuManager.addItemAt(tabKey, actionNames[1], listX, listBounds[1] + rowTop * 2 + rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[2], listX, listBounds[1] + rowTop * 3 + 2 * rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[3], leftX, bottomY + 3);
            MenuManager.addItemAt(tabKey, actionNames[4], leftX + bannerHeight + 5, bottomY + 3);
        } else if (GameData.getShituRole() == 1) {
            MenuManager.addItemAt(tabKey, actionNames[5], leftX, bottomY + 3);
            MenuManager.addItemAt(tabKey, actionNames[6], leftX + bannerHeight + 5, bottomY + 3);
            // In role 1, a 30-pixel strip sits 25 below the list top, and the list starts 80 below
            // the list top with 80 less height.
            buttonRect = new short[]{listBounds[0], (short) (listBounds[1] + 25), listBounds[2], 30};
            panelHeight = listBounds[3] - 50 - 30;
            extraHeight = listBounds[1] + 50 + 30;
        } else if (GameData.getShituRole() == 0) {
            // In role 0, a 2x2 button grid ends 5 pixels above the list bottom. The list starts 25
            // down and ends at L1+L3-10-2*rowHeight, leaving a 5-pixel gap above the grid.
            int listX = (screenWidth - 2 * bannerHeight - 5) / 2;
            int rowTop = listBounds[1] + listBounds[3] - 2 * rowHeight - 5;
            MenuManager.addItemAt(tabKey, actionNames[7], listX, rowTop);
            MenuManager.addItemAt(tabKey, actionNames[8], listX + bannerHeight + 5, rowTop);
            MenuManager.addItemAt(tabKey, actionNames[5], listX, rowTop + 5 + rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[9], listX + bannerHeight + 5, rowTop + 5 + rowHeight);
            MenuManager.addItemAt(tabKey, actionNames[10], leftX, bottomY + 3);
            MenuManager.addItemAt(tabKey, actionNames[4], listX + bannerHeight / 2 + 5, bottomY + 3);
            panelHeight = listBounds[3] - 25 - 10 - 2 * rowHeight;
            extraHeight = listBounds[1] + 25;
        }
        // Only roles other than 2 get a list, rebuilt under the same "shitu" key as the menu
        // group.
        if (GameData.getShituRole() != 2) {
            ListManager.removeList(tabKey);
            if (ListManager.addList(tabKey, new short[]{listBounds[0], (short) extraHeight, (short) (listBounds[2] - 10), (short) panelHeight}) == 0 && brotherIds != null) {
                for (int slot = 0; slot < brotherIds.length; slot++) {
                    ListManager.setItemSize(tabKey, 30);
                }
            }
        }
        // Mode 2 tells handleAction() to treat label as one of the command names registered above.
        mode = 2;
    }

    private static void handleAction() {
        // While dirty is set, every action is replaced by a notice dialog.
        if (dirty) {
            TipPanel.showSureDialog(LocaleStrings.localize(1045, "di_\u8054\u7f51\u5e08\u5f92\u5173\u7cfb", null));
            return;
        }
        if (mode == 2) {
            // These names must stay identical to those in setupShituButtons(), because matching is
            // by string equality.
            String[] actionNames = {
                    "shitu_baishiReq", "shitu_shoutuReq", "shitu_drenation",
                    "shitu_baishi", "shitu_shoutu", "shitu_armyact",
                    "shitu_quit", "shitu_mailall", "shitu_mana",
                    "shitu_dismiss", "shitu_takeaword"
            };
            if (label.equals(actionNames[0])) {
                // The request screen opens only when its header count is positive. heightByte
                // records which of the two request kinds was chosen, 0 or 1.
                if (GameData.getHeaderA() > 0) {
                    heightByte = 0;
                    pendingAction = 4;
                    dispatchAction(0);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1046, "di_\u63d0\u793a\u62dc\u5e08\u8bf7\u6c42", null));
                    TipPanel.setTipPending(false);
                }
            } else if (label.equals(actionNames[1])) {
                if (GameData.getHeaderB() > 0) {
                    heightByte = 1;
                    pendingAction = 4;
                    dispatchAction(0);
                } else {
                    TipPanel.showSureDialog(LocaleStrings.localize(1047, "di_\u63d0\u793a\u6536\u5f92\u8bf7\u6c42", null));
                }
            } else if (label.equals(actionNames[2])) {
                // skipFrame is set in both cases. If page 6 is already loaded it is shown with
                // code 20; otherwise an info dialog shows and the page is requested.
                GameScreen.skipFrame = true;
                if (GameScreen.pendingMessages != null && GameScreen.pendingMessages[6] != null) {
                    pendingAction = 4;
                    dispatchAction(20);
                } else {
                    TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
                    GameScreen.sendUseItemRequest((byte) 6);
                }
            } else if (label.equals(actionNames[3])) {
                dispatchAction(6);
                pendingAction = 4;
            } else if (label.equals(actionNames[4])) {
                dispatchAction(8);
                pendingAction = 4;
            } else if (label.equals(actionNames[5])) {
                TipPanel.showSureDialog(LocaleStrings.localize(68, "di_\u63d0\u793a\u672a\u5f00\u653e", null));
            } else if (label.equals(actionNames[6])) {
                dispatchAction(10);
                pendingAction = 4;
            } else if (label.equals(actionNames[7])) {
                dispatchAction(11);
                pendingAction = 4;
            } else if (label.equals(actionNames[8])) {
                dispatchAction(17);
                pendingAction = 4;
            } else if (!label.equals(actionNames[9])) {
                if (label.equals(actionNames[10])) {
                    dispatchAction(18);
                    pendingAction = 4;
                }
            } else {
                dispatchAction(13);
                pendingAction = 4;
            }
        } else {
            // Mode 0 asks for role information using id -1 with the tag name, and shows a waiting
            // dialog.
            if (mode == 0) {
                levelByte = -1;
                pendingAction = 4;
                dispatchAction(2);
                int extra = 0;
                sendRoleInfoRequest(-1L, GameData.getTagName());
                TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
                menuId = (byte) 0;
                return;
            }
            if (mode == 1) {
                // The selected row indexes brotherIds, so the selection must fall within that
                // array.
                int cityIndex = ListManager.getSelected("shitu");
                // If the selected entry's name is the player's own, state 42 opens with state 6 as
                // the state to return to. Otherwise information is requested for that id.
                if (PlayerInfo.getPlayerName().equals(GameData.getString(3, brotherIds[cityIndex]))) {
                    CityInfoPanel.initLayout();
                    GameStateMachine.setState(42);
                    GameStateMachine.setPrevState(6);
                } else {
                    levelByte = -1;
                    pendingAction = 4;
                    dispatchAction(2);
                    int extra = 0;
                    sendRoleInfoRequest(brotherIds[cityIndex], null);
                    TipPanel.showInfoDialog(LocaleStrings.localize(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", null));
                    menuId = (byte) 0;
                }
            }
        }
    }

}
