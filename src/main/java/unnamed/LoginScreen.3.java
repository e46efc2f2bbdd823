/*
 * Holds the whole pre-game front end (login, register, role creation, server and role choice,
 * activation and settings) as static fields, and drawScreen paints one frame of it. Each frame
 * first draws a layered background scene and a version label, then branches on state to pick a
 * page and on that page's own sub-state byte to pick a panel or overlay. Sub-state bytes, focus
 * flags, scroll lists keyed by string and [x, y, width, height] layout arrays are shared through
 * these fields, so whatever changes them decides what the next drawScreen call shows. The layout
 * arrays a branch reads must hold arrays before that branch is drawn, because drawScreen indexes
 * them directly.
 */
package unnamed;

/**
 * 登录屏幕逻辑
 */
public final class LoginScreen {

    /**
     * 登录屏幕状态
     */
    public static byte state;

    /**
     * drawScreen ends by drawing the tip whenever this is zero or more, so the default of -1 keeps
     * that final tip off.
     */
    private static byte promptType = -1;

    /**
     * Only read on the login page: when false, a visible tip showing the network-timeout text
     * (localized id 1129) is swapped for the retry text (id 1619) before it is drawn.
     */
    private static boolean busy = false;

    /**
     * When true and a page is on one of its overlay sub-states, the page's main view is still
     * drawn underneath and then dimmed with a fill of 60, so the overlay sits on the page rather
     * than on the bare background.
     */
    private static boolean contentLoaded;

    /**
     * Sub-state of the login page (state 1); 1 is the main login view, and values 2 to 11 each
     * select one overlay panel in drawScreen.
     */
    private static byte pendingState;

    private static boolean accountRequired = true;
    /**
     * Keys of the help panel's button menu (MenuManager) and its scrolling item list (ListManager),
     * used together when pendingState is 6.
     */
    private static String helpListKey = "comlisthelp";
    private static String itemHelpKey = "itemlisthelp";

    /**
     * 帮助面板[x, y, width, height]
     */
    private static short[] buttonBounds;

    /**
     * 帮助列表区域[x, y, width, height]
     */
    private static short[] chooseBounds;

    /**
     * Decides where help-panel focus sits: 1 highlights the button menu, while 0 gives focus to
     * the item list, where the selected row gets an outline.
     */
    private static int helpSelected;

    /**
     * 帮助信息
     */
    private static String[] helpLabels;

    /**
     * 帮助icon
     */
    private static short[] helpIds;

    /**
     * 行高
     */
    private static int lineHeight;

    private static int extraHeight;

    /**
     * 面板大小
     */
    static int panelWidth = 360;
    /**
     * Together with panelWidth this gives the main panel its 360 by 240 size.
     */
    static int panelHeight2 = 240;

    /**
     * 主面板坐标
     */
    static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
    /**
     * Centres the main panel once, when the class is initialised: on an 800 by 480 device originX
     * = (800 - 360) / 2 = 220 and originY = (480 - 240) / 2 = 120. A later change of device size
     * does not move it.
     */
    static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;

    private static int countryIndex;

    private static int buttonHeight2;
    private static int buttonWidth;

    /**
     * Horizontal inset from originX used by the treaty panel and by the header panel of nextStep
     * 10.
     */
    static int padding;

    /**
     * Frame counter for the password-change cursor blink; it rises every frame that panel is
     * drawn.
     */
    private static int blinkTick;

    private static String accountName = "";
    public static String accountName2 = "";

    private static String hintText = "";

    private static int actionCode;

    private static byte lastSelection;

    private static String activityKey = "activity";

    /**
     * Sub-state of the settings page (state 10), compared against defaultSettingIndex (1) and
     * resourceDownloading (2).
     */
    private static byte resourceState;

    private static byte defaultSettingIndex = 1;

    private static byte resourceDownloading = 2;

    /**
     * Sub-state of the register page (state 2); 1 is the main register view, and 2, 4, 5, 6 and 7
     * select overlays.
     */
    private static byte nextState;

    /**
     * Zero-based page of the treaty text; it indexes tabNames and is shown to the user as
     * selectedTab + 1.
     */
    private static byte selectedTab = 0;

    /**
     * A value of 1 gives the treaty panel's menu its focused look.
     */
    private static byte checkFlag;

    /**
     * One string per treaty page; its length is the page total shown in the "n/total" counter.
     */
    private static String[] tabNames;
    private static int panelWidth2;
    private static int panelHeight;
    /**
     * Sub-state of the role-creation page (state 3).
     */
    private static byte nextState2;
    /**
     * Only buttonIds[0] is read in drawScreen, and only to measure the icon tile size for laying
     * out the role-choice rows.
     */
    private static short[] buttonIds = {128, 129, 130, 131, 132, 717, 718, 719};
    /**
     * Sub-state of the server-info page (state 4); 1 is the main view and 2 to 10 select panels.
     */
    private static byte nextStep;

    /**
     * On the server-info page it forces one frame of the main view plus dim even when nextStep is
     * 1, and is then cleared. On state 11 it adds the dim. On state 6 it is cleared whenever no
     * tip is showing.
     */
    private static boolean bindingPending;

    public static short[] activationBox;

    /**
     * 选择角色xml中key的字段
     */
    private static String chooseRoleKey = "comlistchooseRole";
    private static String chooseRoleItemKey = "itemlistchooserole";
    /**
     * Focus of the role-choice panel: 1 for its button menu, 0 for the role list.
     */
    private static int chooseRoleMode;
    /**
     * Role-choice panel bounds and the list area inside it, both [x, y, width, height].
     */
    private static short[] chooseRect;
    private static short[] chooseItemRect;

    /**
     * Sub-states of states 5, 6 and 7 respectively.
     */
    private static byte dialogMode;
    private static byte countryState;
    private static byte charPhase;
    /**
     * Vertical offset of the hint line below the top of the password-change panel.
     */
    private static int passwordOffsetY;
    private static String passwordChangeListKey = "comlistpasswordchange";

    /**
     * 密码修改面板[x, y, width, height]
     */
    private static short[] passwordBounds;

    private static String[] changePasswordFields = {"", "", ""};

    /**
     * Sub-state of the server-list page (state 9); 2 is the main list view.
     */
    static byte menuStage;

    private static short[] activationBounds;

    /**
     * Activation-page controls, each [x, y, width, height]: row 0 is the account field, and rows 1
     * and 2 are the two icon buttons.
     */
    private static short[][] activationButtons;
    /**
     * Index into activationButtons of the focused control, 0 to 2; that control gets the focus
     * outline.
     */
    private static byte activationFocus;
    private static String activationAccount;

    /**
     * Sub-state of state 11; each of the values 1 to 4 shows the tip overlay.
     */
    static byte inputMode;

    static String[] groupNames;
    static String[][] serverIds;
    static String[][] detailTable;
    static String[][][] detailTree;

    /**
     * Parallel arrays indexed by role-list row: icon id, name, and a byte printed with a localized
     * suffix on the row's second line.
     */
    private static short[] itemIcons2;
    private static String[] itemNames2;
    private static byte[] itemFlags;

    /**
     * 背景云层
     */
    private static String[] cloudBackgroundNames = {"bak_yun0", "bak_yun1"};
    /**
     * Tile sets passed to drawWrapped: set B for the strip at the scene's top edge, set A for the
     * strip at its bottom edge.
     */
    private static short[] cloudSpriteIdsA = {5524, 7579, 7578};
    private static short[] cloudSpriteIdsB = {5523, 7581, 7580};

    private static String[] soldierSprites = {"Bak_soldier1", "Bak_soldier2", "Bak_soldier3",
            "Bak_soldier4", "Bak_soldier5", "Bak_soldier6", "Bak_soldier7", "Bak_soldier8"};
    private static String horseSprite1 = "Bak_horse1";
    private static String horseSprite2 = "Bak_horse2";
    private static String[] fireSprites = {"Bak_fire1", "Bak_fire2", "Bak_fire3", "Bak_fire4",
            "Bak_fire5", "Bak_fire6"};
    private static String[] fireballSprites = {"Bak_fireball1", "Bak_fireball2"};

    /**
     * Horizontal offsets passed to the top (startX) and bottom (startY) drawWrapped calls.
     * fireballBounds holds the scene's top edge in [0] and its bottom edge in [1].
     */
    private static short startX;
    private static short startY;
    private static short[] fireballBounds;

    /**
     * Draws one complete frame from the current static state. Background layers come first, then
     * the page for state, and the final tip comes last so it stays on top.
     */
    public static void drawScreen() {
        // 清理屏幕
        UiDraw.setColor(GameScreen.palette[0]);
        UiDraw.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // The background is built back to front: the top cloud strip, the named cloud, fire,
        // fireball, horse and soldier layers, and then the bottom strip, lifted by the height of
        // tile 5524 so it ends at fireballBounds[1].
        drawWrapped(startX, fireballBounds[0], cloudSpriteIdsB);
        GameScreen2.alignText(cloudBackgroundNames[0], 0);
        GameScreen2.alignText(cloudBackgroundNames[1], 0);
        GameScreen2.alignText(fireSprites[4], 0);
        GameScreen2.alignText(fireSprites[5], 0);
        int index;
        for (index = 0; index < fireballSprites.length; index++) {
            GameScreen2.alignText(fireballSprites[index], 0);
        }
        GameScreen2.alignText(horseSprite1, 0);
        GameScreen2.alignText(horseSprite2, 0);
        for (index = 0; index < soldierSprites.length; index++) {
            GameScreen2.alignText(soldierSprites[index], 0);
        }
        drawWrapped(startY, fireballBounds[1] - GameScreen2.getTileY(5524, 0), cloudSpriteIdsA);
        // When the scene's top edge is below the screen top, tile 2975 is repeated across the full
        // width, stepping by its own width, so the row ends exactly at that edge. The mirrored
        // block below fills past the bottom edge when it is inside the screen.
        if (fireballBounds[0] > 0) {
            for (index = 0; index < GameScreen.screenWidth; index += GameScreen2.getTileX(2975, 0)) {
                GameScreen2.drawImage(2975, index, fireballBounds[0] - GameScreen2.getTileY(2975, 0), 1);
            }
        }
        if (fireballBounds[1] < GameScreen.screenHeight) {
            for (index = 0; index < GameScreen.screenWidth; index += GameScreen2.getTileX(2975, 0)) {
                GameScreen2.drawImage(2975, index, fireballBounds[1], 0);
            }
        }
        // These four fire layers are drawn after the edge fills so they overlap them.
        GameScreen2.alignText(fireSprites[0], 0);
        GameScreen2.alignText(fireSprites[1], 0);
        GameScreen2.alignText(fireSprites[2], 0);
        GameScreen2.alignText(fireSprites[3], 0);
        // The version label is right-aligned 5 px from the screen edge. It sits at y 0 if the
        // scene's top edge is off-screen, otherwise 2 px below that edge. One channel id skips it.
        if (!AppConfig.getChannelId().equals("FCM")) {
            TipPanel.drawOutlinedText(AppConfig.getFullVersion(),
                    GameScreen.screenWidth - UiDraw.stringWidth(AppConfig.getFullVersion()) - 5,
                    fireballBounds[0] < 0 ? 0 : fireballBounds[0] + 2,
                    GameScreen.palette[0], 0, 0);
        }

        // Login page: the main view may be drawn dimmed beneath, and then exactly one panel is
        // chosen by pendingState.
        if (state == 1) {
            if (contentLoaded && pendingState != 1) {
                // For three mother ids the dimmed backdrop leaves out the login page and keeps
                // only the fill.
                if (!AppConfig.getMotherId().equals("nine1IOS") && !AppConfig.getMotherId().equals("appstore")
                        && !AppConfig.getMotherId().equals("m360")) {
                    drawLoginPage();
                }
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (pendingState == 9) {
                drawLoginSubPage();
            } else if (pendingState == 1) {
                // Which main login view is drawn depends on prefixes of the mother or channel id;
                // any id not matched falls through to drawLoginPage.
                if (AppConfig.getMotherId().startsWith("tencent")
                        || AppConfig.getMotherId().startsWith("XUCZB")
                        || AppConfig.getMotherId().startsWith("Nine1")
                        || AppConfig.getMotherId().startsWith("nine1IOS")
                        || AppConfig.getChannelId().startsWith("appstoreUCZBIOS")
                        || AppConfig.getChannelId().startsWith("appstoreAppFame")
                        || AppConfig.getMotherId().equals("m360")) {
                    drawSdkLogin();
                } else if (AppConfig.getMotherId().startsWith("dangleY")) {
                    drawDangleLogin();
                } else {
                    drawLoginPage();
                }
            } else if (pendingState == 2) {
                GameScreen.drawPrompt();
            } else if (pendingState == 3) {
                GameScreen.drawPrompt();
            } else if (pendingState == 4) {
                drawList(14, 14);
            } else if (pendingState == 5) {
                TipPanel.drawTip();
            } else if (pendingState == 6) {
                // Help panel: a window with the button menu, then either an empty-text line or the
                // clipped, scrolled item list.
                TipPanel.drawWindow(14, buttonBounds[0], buttonBounds[1], buttonBounds[2],
                        buttonBounds[3]);
                MenuManager.drawMenu(helpListKey, helpSelected == 1);
                if (ListManager.getItemCount(itemHelpKey) <= 0) {
                    UiDraw.drawText("", chooseBounds[0] + 5, chooseBounds[1] + 10, 0, GameScreen.palette[0]);
                } else {
                    int[] saveClip = UiDraw.getClip();
                    UiDraw.setClip(chooseBounds[0], chooseBounds[1], chooseBounds[2],
                            chooseBounds[3] - 6);
                    // Field 4 of the list data is subtracted from each row offset, so it acts as
                    // the scroll position. Row height is field 5 divided by the item count, minus
                    // 3: 300 over 5 items gives 57.
                    short scrollTop = ListManager.getList(itemHelpKey)[4];
                    int rowHeight = ListManager.getList(itemHelpKey)[5]
                            / ListManager.getItemCount(itemHelpKey) - 3;
                    int x = chooseBounds[0];
                    int y = chooseBounds[1];
                    int width = chooseBounds[2];
                    int row;

                    for (row = 0; row < ListManager.getItemCount(itemHelpKey); ++row) {
                        int rowY;
                        // A row is drawn only if part of it lies below the clip top and it starts
                        // no lower than the panel's bottom.
                        if ((rowY = ListManager.getItemOffset(itemHelpKey, row) - scrollTop)
                                + rowHeight > 0
                                && rowY <= chooseBounds[1] + chooseBounds[3]) {
                            boolean selected = ListManager.getSelected(itemHelpKey) == row
                                    && helpSelected == 0;
                            TipPanel.drawWindow(5, x, y + rowY, width - 5, rowHeight);

                            // 有图标的行居中画图标，否则画文字
                            if (helpIds[row] >= 0) {
                                // The icon is centred in the row width minus 5: with width 200 and
                                // a 40 px tile it lands at x + (195 - 40) / 2 = x + 77.
                                TipPanel.drawTextPanel(x, y + rowY + 1, 32, width - 5, "", false);
                                GameScreen2.drawImage(helpIds[row],
                                        x + (width - 5 - GameScreen2.getTileX(helpIds[row], 0)) / 2,
                                        y + rowY
                                                + (rowHeight - GameScreen2.getTileY(helpIds[row], 0))
                                                / 2 + 1, 0);
                            } else {
                                TipPanel.drawTextPanel(x, y + rowY + 1, 32, width - 5, helpLabels[row],
                                        false);
                            }

                            // The selection outline is drawn last and 2 px wider on every side, so
                            // it frames the row instead of being covered by it.
                            if (selected) {
                                TipPanel.drawWindow(3, x - 2, y + rowY - 2, width - 5 + 4, rowHeight + 4);
                            }
                        }
                    }
                    // The saved clip is restored so later drawing is not cut to the list area.
                    UiDraw.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
                }
            } else if (pendingState == 8) {
                TipPanel.drawTipOverlay();
            } else if (pendingState == 7) {
                drawSuffixList();
            } else if (pendingState == 10) { // 密码修改
                TipPanel.drawWindow(14, passwordBounds[0], passwordBounds[1], passwordBounds[2],
                        passwordBounds[3]);
                MenuManager.renderMenu(passwordChangeListKey, true, false);
                UiDraw.drawText(LocaleStrings.localize(1596, "di_\u6b63\u786e\u8d26\u5bc6", null),
                        passwordBounds[0] + 10, passwordBounds[1] + passwordOffsetY, 0,
                        GameScreen.palette[0]);

                // Only the first four keys, the input fields, are read here. Their order matches
                // changePasswordFields and the MenuManager selection index.
                String[] inputKeys = {"passwordUpdateInput1", "passwordUpdateInput2",
                        "passwordUpdateInput3", "passwordUpdateInput4", "passwordUpdateSure",
                        "passwordUpdateRetrun"};
                // One image per input field, drawn at the field's left with its height centred on
                // lineHeight; the third is inset 4 px instead of 10.
                short[] imgIds = {4420, 4416, 4417, 4421};
                int i;
                for (i = 0; i < 4; i++) {
                    GameScreen2.drawImage(imgIds[i], passwordBounds[0] + (i == 2 ? 4 : 10),
                            MenuManager.getItemY(passwordChangeListKey, inputKeys[i])
                                    + (lineHeight - GameScreen2.getTileY(imgIds[i], 0)) / 2, 0);
                }
                // 输入光标闪烁
                blinkTick++;
                if (MenuManager.getSelected(passwordChangeListKey) >= 0
                        && MenuManager.getSelected(passwordChangeListKey) < 4) {
                    // The cursor shows for 20 frames out of every 40. The reset happens only in
                    // the visible half once the count passes 300, so the counter keeps rising
                    // through hidden frames until the next visible one.
                    if (blinkTick % 40 < 20) {
                        if (blinkTick > 300) {
                            blinkTick = 0;
                        }
                        byte selIdx = MenuManager.getSelected(passwordChangeListKey);
                        // The cursor is placed after the text as displayed, so for a masked field
                        // it follows the six asterisks whatever the real length is.
                        String displayText = selIdx != 0 && !changePasswordFields[selIdx].equals("") ? "******"
                                : changePasswordFields[selIdx];
                        UiDraw.drawText(
                                "|",
                                MenuManager.getItemX(passwordChangeListKey,
                                        inputKeys[MenuManager.getSelected(passwordChangeListKey)])
                                        + 5
                                        + UiDraw.stringWidth(displayText),
                                MenuManager.getItemY(passwordChangeListKey,
                                        inputKeys[MenuManager.getSelected(passwordChangeListKey)])
                                        + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2,
                                0);
                    }
                }
                for (i = 0; i < 4; i++) {
                    // Field 0 is shown as typed; the other fields show six asterisks once they are
                    // non-empty, and nothing while empty.
                    String displayText = i != 0 && !changePasswordFields[i].equals("") ? "******"
                            : changePasswordFields[i];
                    UiDraw.drawText(
                            displayText,
                            MenuManager.getItemX(passwordChangeListKey, inputKeys[i]) + 5,
                            MenuManager.getItemY(passwordChangeListKey, inputKeys[i])
                                    + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2,
                            0, GameScreen.palette[0]);
                }
            } else if (pendingState == 11) {
                drawPasswordPanel();
                TipPanel.drawTip();
            }
            // Any visible tip on this page gets an extra dim fill of 30 and is drawn above the
            // chosen panel.
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                if (busy == false
                        && TipPanel.getTipMessage().equals(
                        LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null))) {
                    TipPanel.setTipMessage(LocaleStrings.localize(1619,
                            "di_\u63d0\u793a\u670d\u5f02\u91cd\u8bd5", null));
                }
                TipPanel.drawTipOverlay();
            }
        } else if (state == 2) {
            if (contentLoaded && nextState != 1) {
                drawRegisterPage();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (nextState == 1) {
                drawRegisterPage();
            } else if (nextState == 2) {
                GameScreen.drawPrompt();
            } else if (nextState == 4) {
                GameScreen.drawPrompt();
            } else if (nextState == 5) {
                // Treaty panel at originX + padding, 10 px below originY, sized panelWidth2 by
                // panelHeight, with its page counter in the bottom button row.
                TipPanel.drawWindow(14, originX + padding, originY + 10, panelWidth2, panelHeight);
                String treatyText = "treaty";
                MenuManager.renderMenu(treatyText, checkFlag == 1, false);
                int buttonY = originY + 10 + panelHeight - 3 - buttonHeight2;
                int centerX = ThreadUtil.getScreenWidth() / 2;
                // The counter reads "page/total" starting at the screen centre. Each draw call
                // returns the width it used, so the separator glyph (digit 11) and the total
                // follow without overlap.
                int leftWidth = TipPanel.drawNumber(
                        1, (selectedTab + 1), -1, centerX, buttonY + 3, true);
                int rightWidth = TipPanel.drawDigit(11, 1,
                        centerX + leftWidth, buttonY + 3);
                TipPanel.drawNumber(1, tabNames.length, -1, centerX + leftWidth + rightWidth,
                        buttonY + 3, true);
                int textX = originX + padding + 5;
                int textY = originY + 10 + 5;
                // The scroll bar sits 15 px in from the panel's right edge; field 5 of the scroll
                // data is how far the text is pushed up.
                ImageCache.drawEntry(treatyText, textX + panelWidth2 - 15, textY,
                        ImageCache.getEntry(treatyText)[3]);
                short actualRow = ImageCache.getEntry(treatyText)[5];
                UiDraw.setColor(8321219);
                // The page text is drawn actualRow pixels above textY, so scrolling moves it
                // upward. It is kept to a box panelWidth2 - 25 wide and panelHeight -
                // buttonHeight2 - 20 high, above the button row.
                UiDraw.getWrappedTextBottom(tabNames[selectedTab], textX, textY
                        - actualRow, textX, textY, panelWidth2 - 25, panelHeight
                        - buttonHeight2 - 20);
            } else if (nextState == 6) {
                drawSuffixList();
            } else if (nextState == 7) {
                drawRealNameForm();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 3) {
            // Role-creation page: the backdrop is built from buildRoleCreatePage whenever
            // nextState2 is not 1.
            if (contentLoaded && nextState2 != 1) {
                buildRoleCreatePage();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (nextState2 == 1) {
                buildRoleCreatePage();
            } else if (nextState2 == 5) {
                TipPanel.drawTipOverlay();
            }

            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 4) {
            // Server-info page: the dimmed backdrop is drawn for any overlay step, or once when
            // bindingPending is set, and that flag is cleared here.
            if (bindingPending || nextStep != 1) {
                bindingPending = false;
                drawServerInfo();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (nextStep == 1) {
                drawServerInfo();
            } else if (nextStep == 2) {
                drawPasswordPanel();
            } else if (nextStep == 3) {
                ListManager.getList(chooseRoleItemKey);

                TipPanel.drawWindow(14, chooseRect[0], chooseRect[1], chooseRect[2],
                        chooseRect[3]);
                String menuText = chooseRoleKey;
                MenuManager.renderMenu(menuText, chooseRoleMode == 1, false);
                if (ListManager.getItemCount(chooseRoleItemKey) <= 0) {
                    UiDraw.drawText(LocaleStrings.localize(1593, "di_\u6682\u65e0\u6570\u636e", null),
                            chooseItemRect[0] + 5, chooseItemRect[1] + 10, 0, GameScreen.palette[0]);
                } else {
                    ListManager.drawList(chooseRoleItemKey, chooseItemRect[0] + chooseItemRect[2],
                            chooseItemRect[1] + 7, chooseItemRect[3] - 14);
                    int[] clipSaved = UiDraw.getClip();
                    UiDraw.setClip(chooseItemRect[0], chooseItemRect[1] + 3, chooseItemRect[2],
                            chooseItemRect[3]);
                    // Field 4 is subtracted from each row's y at draw time, so it works as the
                    // list's scroll offset even though the visibility test above uses the
                    // unscrolled offset.
                    short selectedIdx = ListManager.getList(chooseRoleItemKey)[4];
                    int itemHeight = ListManager.getList(chooseRoleItemKey)[5]
                            / ListManager.getItemCount(chooseRoleItemKey) - 3;
                    int listWidth = chooseItemRect[2] - 15;
                    int listX = chooseItemRect[0] + 3;
                    int listY = chooseItemRect[1] + 3;
                    int[] colors = {8190976, GameScreen.palette[0], 16711680};

                    for (int i = 0; i < ListManager.getItemCount(chooseRoleItemKey); ++i) {
                        int relY;
                        if ((relY = ListManager.getItemOffset(chooseRoleItemKey, i)) + itemHeight > 0
                                && relY <= chooseItemRect[1] + chooseItemRect[3]) {
                            int isSelected;
                            // The focused row gets highlight frame 16 first, and the ordinary row
                            // frame 15 is drawn over it, so the highlight shows at the edges.
                            if ((isSelected = ListManager.getSelected(chooseRoleItemKey) == i
                                    && chooseRoleMode == 0 ? 1 : 0) != 0) {
                                TipPanel.drawWindow(16, listX, listY + relY - selectedIdx, listWidth,
                                        itemHeight);
                            }

                            TipPanel.drawWindow(15, listX, listY + relY - selectedIdx, listWidth,
                                    itemHeight);
                            GameScreen2.drawImage(itemIcons2[i], chooseItemRect[0] + 5 + 5, listY + relY
                                    - selectedIdx
                                    + (itemHeight - GameScreen2.getTileY(buttonIds[0], 0)) / 2, 0);
                            // Two text lines are centred as a block: with itemHeight 50 and
                            // fontHeight 16 the first starts (50 - 32) / 2 = 9 px down and the
                            // second 16 px lower, at 25.
                            UiDraw.drawText(
                                    itemNames2[i],
                                    listX + GameScreen2.getTileX(buttonIds[0], 0) + 10 + 5,
                                    listY + relY - selectedIdx
                                            + (itemHeight - 2 * GameScreen.fontHeight) / 2, 0,
                                    16753920);
                            String levelText = new StringBuffer().append(itemFlags[i])
                                    .append(LocaleStrings.localize(1586, "di_\u7ea7", null)).toString();
                            UiDraw.drawText(levelText, listX + GameScreen2.getTileX(buttonIds[0], 0) + 10
                                    + 5, listY + relY - selectedIdx
                                    + (itemHeight - 2 * GameScreen.fontHeight) / 2
                                    + GameScreen.fontHeight, 0, 16753920);
                        }
                    }
                    UiDraw.setClip(clipSaved[0], clipSaved[1], clipSaved[2], clipSaved[3]);
                }
            } else if (nextStep == 4) {
                GameScreen.drawPrompt();
            } else if (nextStep == 5) {
                TipPanel.drawTipOverlay();
            } else if (nextStep == 6) {
                endResourceUpdate();
            } else if (nextStep == 7) {
                TipPanel.drawTipOverlay();
            } else if (nextStep == 8) {
                TipPanel.drawTipOverlay();
            } else if (nextStep == 9) {
                drawList(14, 14);
            } else if (nextStep == 10) {
                // The header icon panel is raised by the height of frame 9 so it sits directly on
                // top of the prompt area.
                TipPanel.drawIconPanel(originX + padding, originY + 10 - TipPanel.getFrameHeight(9), 9,
                        panelWidth - 2 * padding, 2788, false);
                GameScreen.drawPrompt();
            }

            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                // Same timeout-to-retry text swap as on the login page, but here it happens
                // whether or not busy is set.
                if (TipPanel.getTipMessage().equals(
                        LocaleStrings.localize(1129, "di_\u8054\u7f51\u8d85\u65f6", null))) {
                    TipPanel.setTipMessage(LocaleStrings.localize(1619,
                            "di_\u63d0\u793a\u670d\u5f02\u91cd\u8bd5", null));
                }
                TipPanel.drawTipOverlay();
            }
        } else if (state == 5) {
            // Dialog page: modes 1 and 2 share one view; mode 3 draws the resource-update end
            // view.
            if (dialogMode == 1) {
                drawDialogMode();
            } else if (dialogMode == 2) {
                drawDialogMode();
            } else if (dialogMode == 3) {
                endResourceUpdate();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 6) {
            // Country page: while no tip is visible, bindingPending is cleared every frame.
            if (countryState == 1) {
                drawCountryPanel();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            } else {
                bindingPending = false;
            }
        } else if (state == 7) {
            if (charPhase == 1) {
                drawPasswordPanel();
            }
        } else if (state == 8) { // 激活码
            int textY;
            // The window starts one frame-9 height below activationBounds' top and is shortened by
            // the same amount, leaving room for a header above it.
            TipPanel.drawWindow(14, activationBounds[0], textY = activationBounds[1] + TipPanel.getFrameHeight(9),
                    activationBounds[2], activationBounds[3] - TipPanel.getFrameHeight(9));
            textY += 5;
            TipPanel.drawShadowedText(
                    LocaleStrings.localize(1444, "di_\u60a8\u7684\u6fc0\u6d3b\u7801", null),
                    activationBounds[0] + 5, textY, activationBounds[0] + 5, textY,
                    activationBounds[2], activationBounds[3], GameScreen.palette[0], 0);

            TipPanel.drawIconPanel(activationButtons[1][0], activationButtons[1][1], 28,
                    activationButtons[1][2], 3818, activationFocus == 1);
            TipPanel.drawIconPanel(activationButtons[2][0], activationButtons[2][1], 28,
                    activationButtons[2][2], 2547, activationFocus == 2);
            TipPanel.drawTextPanel(activationButtons[0][0], activationButtons[0][1], 31,
                    activationButtons[0][2], "", activationFocus == 0);

            TipPanel.drawWindow(5, activationButtons[0][0], activationButtons[0][1],
                    activationButtons[0][2], activationButtons[0][3]);

            int textX = activationButtons[0][0] + 5;
            int activityTextY = activationButtons[0][1]
                    + (activationButtons[0][3] - (GameScreen.fontHeight)) / 2;
            // The account text scrolls as a marquee only when its width reaches the field width
            // minus 10; otherwise it is drawn still.
            ScrollTextManager.showScrollText("activityAcc", activationAccount, textX, activityTextY
                            + 0, activationButtons[0][2],
                    UiDraw.stringWidth(activationAccount) >= activationButtons[0][2] - 10,
                    GameScreen.palette[0]);
            // The focus outline is 2 px larger on every side of whichever control activationFocus
            // selects.
            TipPanel.drawWindow(3, activationButtons[activationFocus][0] - 2,
                    activationButtons[activationFocus][1] - 2,
                    activationButtons[activationFocus][2] + 4,
                    activationButtons[activationFocus][3] + 4);
        } else if (state == 9) {
            // Server-list page: the backdrop rule again, with menuStage 2 as the main view.
            if (contentLoaded && menuStage != 2) {
                drawServerList();
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (menuStage == 2) {
                drawServerList();
            } else if (menuStage == 3) {
                TipPanel.drawTipOverlay();
            } else if (menuStage == 4) {
                GameScreen.drawPrompt();
            } else if (menuStage == 5) {
                drawChallengeList();
            } else if (menuStage == 6) {
                TipPanel.drawTipOverlay();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        } else if (state == 10) {
            // The settings page compares against fields rather than literals, so only 1 and 2 show
            // anything; any other resourceState draws only the background.
            if (resourceState == defaultSettingIndex) {
                drawGameSettings();
            } else if (resourceState == resourceDownloading) {
                GameScreen.drawPrompt();
            }
        } else if (state == 11) {
            // State 11 dims the background only while bindingPending is set; inputModes 1 to 4 all
            // show the tip overlay.
            if (bindingPending) {
                UiDraw.fillTiled(0, 60, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            }
            if (inputMode == 1) {
                TipPanel.drawTipOverlay();
            } else if (inputMode == 2) {
                TipPanel.drawTipOverlay();
            } else if (inputMode == 3) {
                TipPanel.drawTipOverlay();
            } else if (inputMode == 4) {
                TipPanel.drawTipOverlay();
            }
            if (TipPanel.tipVisible) {
                UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
                TipPanel.drawTipOverlay();
            }
        }

        // Drawn last so this tip stays above every page and overlay.
        if (promptType >= 0) {
            TipPanel.drawTip();
        }
    }

}
