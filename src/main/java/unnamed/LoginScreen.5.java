package unnamed;

public final class LoginScreen
{

    public static byte state;
    //Login/Register screen layout fields
    private static int lineHeight;
    /**
     * Width of the account and password input fields, recomputed by both layout methods;
     * drawLoginMenu uses it to place the field labels so they line up with the menu items.
     */
    private static int inputWidth;
    static int panelWidth = 360;
    static int panelHeight2 = 240;
    /**
     * Centres the fixed-size panel on the display once, at class initialisation, e.g. display
     * width 800 gives (800 - 360) / 2 = 220; the login, list, settings and register layouts all
     * measure from originX and originY.
     */
    static int originX = (ThreadUtil.getScreenWidth() - panelWidth) / 2;
    static int originY = (ThreadUtil.getScreenHeight() - panelHeight2) / 2;
    /**
     * Menu group key for the login screen items; layoutLoginMenu2 rebuilds the group under it and
     * drawLoginMenu renders and queries it.
     */
    private static String beginListKey = "comlistbeginnewlogin";
    /**
     * Vertical gap between login rows: the panel height left over after the titles, two input
     * rows, the button, the checkbox and the footer, split into eight parts.
     */
    private static int loginRowGap;
    static int footerHeight;
    private static int buttonHeight, buttonWidth, buttonWidth2, buttonWidth3;
    static int padding;
    /**
     * Caret blink counter, advanced once per drawLoginMenu call; the caret shows for the first 20
     * of every 40 ticks, and layoutRegisterMenu restarts it at 0.
     */
    private static int blinkTick;
    /**
     * Account and password text drive which login item starts selected and what drawLoginMenu
     * prints in the two fields.
     */
    public static String accountName2 = "";
    private static String password = "";

    private static int actionCode;
    /**
     * When true, drawLoginMenu draws the tick image 4465 over the checkbox image 4466.
     */
    private static boolean rememberPassword = true;
    private static byte lastSelection;
    private static String activityListKey = "activity";

    /**
     * Despite its name, this is the focus index on the list screen: 0 is the list itself, 1 the
     * left footer button, 2 the page indicator, 3 the third button and 4 the rightmost button.
     * handleListInput returns it when a choice is confirmed, and drawList highlights the matching
     * button.
     */
    private static int retryCount;
    /**
     * x, y, width and height of the rightmost footer button, despite its name; the focus index 4
     * refers to it.
     */
    private static short[] layoutWidths;
    /**
     * Footer button rectangles as {x, y, width, height}, filled in by initListLayout: the login
     * bounds sit at the left, the server bounds second and the guest bounds third.
     */
    private static int[] loginButtonBounds, guestButtonBounds, serverButtonBounds;
    /**
     * x, y, width and height of the scrolling list area; the width is reduced so the scroll bar
     * drawn at its right edge fits inside the panel.
     */
    private static short[] listBounds;

    private static int listCursor;

    /**
     * Cached length of bulletinLinks; 0 together with null links marks the list as still empty.
     */
    private static int bulletinTotal;
    private static boolean listEmpty;
    /**
     * Number of rows resetListScroll gives the list, each fontHeight + 10 pixels high.
     */
    private static int serverCount;
    /**
     * Text of each list row, indexed by row number in drawList; null means no data yet, and
     * drawList then shows the first of its two placeholder messages.
     */
    private static String[] bulletinLinks;
    /**
     * Page shown and number of pages; a page typed into the "compage" window is accepted only
     * within 1..bulletinPageCount.
     */
    private static int currentPage, bulletinPageCount;
    private static byte resourceState;
    private static byte defaultSettingIndex = 1;
    /**
     * Focus on the settings screen: 0 means the option rows have focus, 1 means the three buttons
     * below them.
     */
    private static byte settingsState;
    /**
     * Working copy of the 13 settings: loaded from CopyerList when the screen opens, changed by
     * row confirmations, and written back only when the first button is confirmed.
     */
    private static int[] settingValues = new int[13];

    private static String regCountdown = "";
    private static int regRowGap;
    private static String regeditKey = "comlistregedit";

    private static int regPhase;

    static String[][] addressTable;
    static String[][] menuKeys;
    static byte[][] serverFlags;
    static int[][] levelTable;
    static int[][] flagTable;
    static String[][] extraTable;
    static byte[][] menuIcons;
    static String[][] hostTable;
    static String[][][] detailTable;
    static int[][] serverLoads;
    /**
     * Only element 1 is read, in layoutLoginMenu2, to shift the three side icons upward; the array
     * must be set before that layout runs.
     */
    private static short[] fireballBounds;

    /**
     * Rebuilds the login menu group from scratch and places nine items: two input fields, the
     * remember checkbox, a wide button, two buttons sharing one row, and three icons stacked near
     * the lower right of the screen. It reads lineHeight, padding, footerHeight and the button
     * sizes, so those must already hold their values.
     */
    private static void layoutLoginMenu2()
    {
        // Sizes of the checkbox tile 4466, title tile 4464 and field label tile 4420 drive all
        // spacing below.
        int checkHeight = GameScreen2.getTileY(4466, 0);
        int checkWidth = GameScreen2.getTileX(4466, 0);
        int titleHeight = GameScreen2.getTileY(4464, 0);
        int labelWidth = GameScreen2.getTileX(4420, 0);
        String s = LocaleStrings.localize(1554, "di_\u627e\u56de\u5bc6\u7801", null);
        // The input width leaves room for both paddings, the label image, the width of s and 10
        // more pixels; e.g. 360 - 2*20 - 50 - 60 - 10 = 200.
        inputWidth = panelWidth - 2 * padding - labelWidth - UiDraw.stringWidth(s) - 10;
        // With panelHeight2 240, titles of 30, lines of 30, a button of 40, a checkbox of 20 and a
        // footer of 30, the leftover is 240 - 60 - 60 - 40 - 20 - 30 = 30, which gives a gap of 3.
        loginRowGap = (panelHeight2 - titleHeight * 2 - 2 * lineHeight - buttonHeight - checkHeight - footerHeight) / 8;
        // keys, labels and both image arrays are parallel and indexed by menu position;
        // drawLoginMenu repeats keys and imageIds, so the order must match there too.
        String keys[] = {
            "beginAccountInput", "beginpasswordInput", "beginRemenberPassword", "beginlogin", "beginRegedit", "beginGuest", "beginSetting", "beginFindPassword", "beginQuitGame"
        };
        String labels[] = {
            "", "", "\u8BB0\u4F4F\u5BC6\u7801", "\u767B\u9646", "\u6CE8\u518C", "\u6E38\u5BA2\u767B\u5F55", "\u6E38\u620F\u8BBE\u7F6E", "\u627E\u56DE\u5BC6\u7801", "\u9000\u51FA\u6E38\u620F"
        };
        short imageIds[] = {
            -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078
        };
        short pressedImageIds[] = {
            -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078
        };
        // Removing the group before adding it keeps repeated layouts from stacking duplicate
        // items.
        MenuManager.removeMenu(beginListKey, true);
        MenuManager.addGroup(beginListKey);
        // The first row starts three gaps plus one title height below the panel top.
        int y = originY + 3 * loginRowGap + titleHeight;
        for(int i = 0; i < labels.length; i++)
            if(i < 2)
            {
                CommandQueue.addPositionedCommand(keys[i], 31, imageIds[i], pressedImageIds[i], labels[i], inputWidth);
                // Centres the label, a 5-pixel space and the input as one block, then places the
                // input just right of the label.
                MenuManager.addItemAt(beginListKey, keys[i], originX + (panelWidth - inputWidth - labelWidth - 5) / 2 + labelWidth, y);
                y += loginRowGap + lineHeight;
            } else
            if(i == 2)
            {
                // The checkbox hit area covers the box image plus the width of s, so tapping the
                // text beside it also selects it.
                CommandQueue.addSimpleCommand(keys[i], checkWidth + UiDraw.stringWidth(s), checkHeight);
                MenuManager.addItemAt(beginListKey, keys[i], originX + (panelWidth - buttonWidth2) / 2 + 10, y);
                y += loginRowGap + checkHeight;
            } else
            if(i == 3)
            {
                CommandQueue.addPositionedCommand(keys[i], 29, imageIds[i], pressedImageIds[i], labels[i], buttonWidth2);
                MenuManager.addItemAt(beginListKey, keys[i], originX + (panelWidth - buttonWidth2) / 2, y);
                y += loginRowGap + buttonHeight;
            } else
            if(i == 4)
            {
                CommandQueue.addPositionedCommand(keys[i], 28, imageIds[i], pressedImageIds[i], labels[i], buttonWidth);
                // Items 4 and 5 share a row: y is not advanced after item 4, and each button is
                // centred on one edge of the wide button. E.g. originX 220, panelWidth 360,
                // buttonWidth2 200 and buttonWidth 80 put the wide button's left edge at 300, item
                // 4 at 260 and item 5 at 460.
                MenuManager.addItemAt(beginListKey, keys[i], (originX + (panelWidth - buttonWidth2) / 2) - buttonWidth / 2, y);
            } else
            if(i == 5)
            {
                CommandQueue.addPositionedCommand(keys[i], 28, imageIds[i], pressedImageIds[i], labels[i], buttonWidth);
                MenuManager.addItemAt(beginListKey, keys[i], (originX + (panelWidth - buttonWidth2) / 2 + buttonWidth2) - buttonWidth / 2, y);
                // After item 5, y jumps near the bottom of the display so items 6 to 8 stack
                // there, e.g. 480 - 10 - 3 * (6 + 40) = 332.
                y = ThreadUtil.getScreenHeight() - 10 - 3 * (6 + GameScreen2.getTileY(6077, 0));
            } else
            {
                CommandQueue.addSimpleCommand(keys[i], GameScreen2.getTileX(imageIds[i], 0), GameScreen2.getTileY(imageIds[i], 0));
                // The side icons are right-aligned 10 pixels from the display edge and raised by
                // screenHeight - fireballBounds[1].
                MenuManager.addItemAt(beginListKey, keys[i], (ThreadUtil.getScreenWidth() - GameScreen2.getTileX(imageIds[i], 0)) - 10, y - (GameScreen.screenHeight - fireballBounds[1]));
                y += GameScreen2.getTileY(imageIds[i], 0) + 6;
            }
        actionCode = 0;
        // Initial selection: an empty account selects the account field (0); an account without a
        // password selects the password field (1); both filled select the login button (3).
        int j = 0;
        if(accountName2.equals(""))
            j = 0;
        else
        if(password.equals(""))
            j = 1;
        else
            j = 3;
        MenuManager.setSelected(beginListKey, j);
        // Removes any windows registered under the two input keys after the menu is rebuilt.
        WindowRegistry.removeWindow("beginAccountInput");
        WindowRegistry.removeWindow("beginpasswordInput");
    }
    /**
     * Draws the login panel, its fields, caret, checkbox and side icons at the positions
     * layoutLoginMenu2 stored in the menu group, unless the channel id diverts to another screen.
     */
    private static void drawLoginMenu() {
        // some channels draw their own login buttons
        if(AppConfig.getMotherId().startsWith("tencent") || AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().startsWith("Nine1") || AppConfig.getMotherId().startsWith("Xrenren") && AppConfig.getOs().equals("android") || AppConfig.getMotherId().startsWith("appstoreTX") || AppConfig.getMotherId().startsWith("tiantian") || AppConfig.getMotherId().startsWith("txdt") || AppConfig.getMotherId().startsWith("Qzone"))
        {
            drawLoginButtons();
            return;
        }
        if(AppConfig.getMotherId().startsWith("dangleY"))
        {
            drawLoginScreen();
            return;
        }
        GameScreen2.getTileY(4466, 0);
        int checkWidth = GameScreen2.getTileX(4466, 0);
        // Frame first, then menu items, then labels and text, so the text stays on top of the item
        // images.
        TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);

        MenuManager.renderMenu(beginListKey, true, false);
        int iID = 4420;
        // One channel id swaps the label image, but the layout measured tile 4420, so the label x
        // here uses this image's own width.
        if(AppConfig.getMotherId().equals("jifengy"))
            iID = 7727;
        int labelWidth = GameScreen2.getTileX(iID, 0);
        GameScreen2.drawImage(iID, originX + (panelWidth - inputWidth - labelWidth - 5) / 2, MenuManager.getItemY(beginListKey, "beginAccountInput") + 3, 0);
        GameScreen2.drawImage(4416, originX + (panelWidth - inputWidth - labelWidth - 5) / 2, MenuManager.getItemY(beginListKey, "beginpasswordInput") + 3, 0);
        UiDraw.setColor(GameScreen.palette[0]);
        blinkTick++;
        // Any non-empty password is shown as the same six asterisks, so the caret position below
        // does not follow the password length.
        String s = password.length() > 0 ? "******" : password;
        // The caret shows only while field 0 or 1 is selected; its x is the field x plus 5 plus
        // the width of the shown text, and the 300-tick reset happens only inside this branch.
        if((MenuManager.getSelected(beginListKey) == 0 || MenuManager.getSelected(beginListKey) == 1) && blinkTick % 40 < 20)
        {
            if(blinkTick > 300)
                blinkTick = 0;
            UiDraw.drawText("|", MenuManager.getItemX(beginListKey, "beginAccountInput") + 5 + UiDraw.stringWidth(MenuManager.getSelected(beginListKey) == 0 ? accountName2 : s), MenuManager.getItemY(beginListKey, MenuManager.getSelected(beginListKey) == 0 ? "beginAccountInput" : "beginpasswordInput") + (GameScreen2.getTileY(4434, 0) - UiDraw.getFontHeight()) / 2, 0);
        }
        GameScreen2.drawImage(4466, MenuManager.getItemX(beginListKey, "beginRemenberPassword"), MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
        UiDraw.drawText(accountName2, MenuManager.getItemX(beginListKey, "beginAccountInput") + 5, MenuManager.getItemY(beginListKey, "beginAccountInput") + (lineHeight - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
        UiDraw.drawText(s, MenuManager.getItemX(beginListKey, "beginpasswordInput") + 5, MenuManager.getItemY(beginListKey, "beginpasswordInput") + (lineHeight - GameScreen.fontHeight) / 2, 0, GameScreen.palette[0]);
        // The remember label is drawn in colour 16711680 instead of palette[0] while item 2 is
        // selected.
        UiDraw.drawText(LocaleStrings.localize(1555, "di_\u8bb0\u4f4f\u5bc6\u7801", null), MenuManager.getItemX(beginListKey, "beginRemenberPassword") + checkWidth + 3, MenuManager.getItemY(beginListKey, "beginRemenberPassword") - 2, 0, MenuManager.getSelected(beginListKey) != 2 ? GameScreen.palette[0] : 16711680);
        if(rememberPassword)
            GameScreen2.drawImage(4465, MenuManager.getItemX(beginListKey, "beginRemenberPassword"), MenuManager.getItemY(beginListKey, "beginRemenberPassword"), 0);
        short imageIds[] = {
            -1, -1, -1, 4398, 4412, 4410, 6077, 6079, 6078
        };
        String keys[] = {
            "beginAccountInput", "beginpasswordInput", "beginRemenberPassword", "beginlogin", "beginRegedit", "beginGuest", "beginSetting", "beginFindPassword", "beginQuitGame"
        };
        // Only items 6 to 8 need their images drawn here, at the positions the menu stored for
        // them.
        for(int i = 6; i < 9; i++)
            GameScreen2.drawImage(imageIds[i], MenuManager.getItemX(beginListKey, keys[i]), MenuManager.getItemY(beginListKey, keys[i]), 0);

    }

    /**
     * Lays out the list screen: the outer rectangle, the list area and four footer buttons of
     * width buttonWidth3 spaced evenly. It then either requests page data or rebuilds the rows
     * from data already held, and finally returns focus to the list.
     */
    private static void initListLayout()
    {
        TipPanel.getFrameHeight(9);
        // Three equal gaps share the width left after four buttons, e.g. (360 - 40 - 10 - 240) / 3
        // = 23; the buttons then fall at x+5, x+88, x+171 and x+255.
        int gap = (panelWidth - 2 * padding - 10 - 4 * buttonWidth3) / 3;
        int x = originX + padding;
        int y = originY + 10;
        int width = panelWidth - 2 * padding;
        int height = panelHeight2 - 2 * 10;
        layoutWidths = (new short[] {
            (short) (x + width - 5 - buttonWidth3), (short) (y + height - 5 - footerHeight), (short) buttonWidth3, (short) footerHeight
        });
        listBounds = (new short[] {
            (short) (x + 5), (short) (y + 5), (short) (width - 23), (short) (height - 10 - footerHeight - 5)
        });
        loginButtonBounds = (new int[] { x + 5, y + height - 5 - footerHeight, buttonWidth3, footerHeight });
        guestButtonBounds = (new int[] { x + 5 + 2 * buttonWidth3 + gap * 2, y + height - 5 - footerHeight, buttonWidth3, footerHeight });
        serverButtonBounds = (new int[] { x + 5 + buttonWidth3 + gap, y + height - 5 - footerHeight, buttonWidth3, footerHeight });
        ListManager.removeList(activityListKey);
        // With no links yet, the current page is requested (page 1 when none is set); otherwise
        // the rows are rebuilt at once.
        if(bulletinLinks == null)
        {
            bulletinTotal = 0;
            if(currentPage == 0)
                requestBulletinPage(1);
            else
                requestBulletinPage(currentPage);
        } else
        {
            resetListScroll();
        }
        retryCount = 0;
    }

    /**
     * Recreates the list and, only when addList returns 0, adds serverCount rows; a font height of
     * 16 gives rows of 26 pixels.
     */
    private static void resetListScroll()
    {
        ListManager.removeList(activityListKey);
        int i = GameScreen.fontHeight + 10;
        int j = ListManager.addList(activityListKey, listBounds);
        if(j == 0)
        {
            for(int k = 0; k < serverCount; k++)
                ListManager.setItemSize(activityListKey, i);

        }
    }

    /**
     * Handles one frame of list screen input. It returns -1 while nothing is chosen, otherwise the
     * focus index 0 to 4, either on an explicit confirm or when the action state is 2. Each tap on
     * a footer button only moves focus and returns -1 for that frame.
     */
    private static int handleListInput()
    {
        // The cached total is refreshed from the array length whenever the links are present.
        if(bulletinLinks == null && bulletinTotal == 0)
        {
            listEmpty = true;
        } else
        {
            listEmpty = false;
            bulletinTotal = bulletinLinks.length;
        }
        if(bulletinLinks != null && bulletinTotal == 0)
            resetListScroll();
        byte result = -1;
        boolean flag = false;
        int i = TipPanel.getActionState();
        // Input is read only while the action state is 0; state 2 alone also counts as a
        // confirmation at the end of the method.
        if(i == 0)
        {
            // fillRect is used as a hit test on the rightmost button, with key 0x40000 as an
            // alternative; the hit sets focus 4, records the action time and clears input, so the
            // next frame does not see the same press.
            flag = WindowRegistry.fillRect(1, layoutWidths[0], layoutWidths[1], layoutWidths[2], layoutWidths[3]) || WindowRegistry.isKeyPressed(0x40000);
            if(flag)
            {
                retryCount = 4;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            // Key 0x20000 or a tap on the left button moves focus to 1; the guest and page buttons
            // below respond only to taps.
            flag = WindowRegistry.fillRect(1, loginButtonBounds[0], loginButtonBounds[1], loginButtonBounds[2], loginButtonBounds[3]) || WindowRegistry.isKeyPressed(0x20000);
            if(flag)
            {
                retryCount = 1;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            flag = WindowRegistry.fillRect(1, guestButtonBounds[0], guestButtonBounds[1], guestButtonBounds[2], guestButtonBounds[3]);
            if(flag)
            {
                retryCount = 3;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            flag = WindowRegistry.fillRect(1, serverButtonBounds[0], serverButtonBounds[1], serverButtonBounds[2], serverButtonBounds[3]);
            if(flag)
            {
                retryCount = 2;
                TipPanel.markActionTime();
                WindowRegistry.clearInput();
                return -1;
            }
            // Keys 1 and 2 step focus down and up among the footer buttons, but only once focus
            // has left the list; stepping down from 1 returns to the list, and key 0x10000
            // confirms.
            if(retryCount != 0)
                if(WindowRegistry.isKeyPressed(1))
                {
                    if(retryCount <= 4)
                        retryCount--;
                    WindowRegistry.clearInput();
                } else
                if(WindowRegistry.isKeyPressed(2))
                {
                    if(retryCount >= 1)
                        retryCount++;
                    WindowRegistry.clearInput();
                } else
                if(WindowRegistry.isKeyPressed(0x10000))
                {
                    result = 1;
                    WindowRegistry.clearInput();
                }
            listCursor = ListManager.getSelected(activityListKey);
            // The list's return value encodes movement: the item count means moving past the last
            // row, so focus goes to button 1; -100 or less returns focus to the list; 10000 or
            // more confirms a row.
            int j = ListManager.handleInput(activityListKey, 3);
            if(ListManager.getItemCount(activityListKey) != 0)
            {
                if(j == ListManager.getItemCount(activityListKey))
                {
                    int k;
                    if((k = ListManager.getItemCount(activityListKey) - 1) == ListManager.getItemCount(activityListKey) - 1)
                        retryCount = 1;
                } else
                if(j <= -100)
                {
                    retryCount = 0;
                } else
                if(j >= 10000)
                {
                    retryCount = 0;
                    result = 1;
                    WindowRegistry.clearInput();
                }
            }
        }
        String s = WindowRegistry.getWindowText("compage");
        // Page jump: the "compage" text must be numeric, differ from the current page and be
        // entered while the list has data. E.g. with 5 pages, typing "3" on page 1 clears the
        // links and re-runs initListLayout to request page 3; typing "9" is ignored and the window
        // stays open.
        if(!s.equals("") && ThreadUtil.isNumeric(s) && currentPage != 0 && !s.equals((new StringBuffer()).append(currentPage).append("").toString()) && !listEmpty)
        {
            int page = ThreadUtil.parseInt(s);
            if(page >= 1 && page <= bulletinPageCount)
            {
                currentPage = page;
                bulletinLinks = null;
                bulletinTotal = 0;
                initListLayout();
                listEmpty = true;
                WindowRegistry.removeWindow("compage");
            }
        }
        if(listEmpty)
            TipPanel.enableGlass();
        // A confirmation returns the focus index, e.g. focus 2 returns 2.
        if(result != -1 || i == 2)
            if(retryCount == 0)
                return 0;
            else
            if(retryCount == 1)
                return 1;
            else
            if(retryCount == 2)
                return 2;
            else
            if(retryCount == 3)
                return 3;
            else
            if(retryCount == 4)
                return 4;
        return -1;
    }

    /**
     * Draws the list screen. i is the frame style of the outer window and j the frame style of the
     * placeholder shown when the list has no rows.
     */
    private static void drawList(int i, int j)
    {
        TipPanel.drawIconPanel(originX + padding, originY + 10 - TipPanel.getFrameHeight(9), 9, panelWidth - 2 * padding, 3499, false);
        TipPanel.drawWindow(i, originX + padding, originY + 10, panelWidth - 2 * padding, panelHeight2 - 20);
        boolean flag = bulletinLinks == null;
        short listX = listBounds[0];
        short listY = listBounds[1];
        short listW = listBounds[2];
        short listH = listBounds[3];
        if(ListManager.getItemCount(activityListKey) <= 0)
        {
            TipPanel.drawWindow(j, listX, listY, listW, listH);
            TipPanel.drawOutlinedText(flag ? LocaleStrings.localize(219, "di_\u8bf7\u6c42\u4e2d", null) :
                LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
                    listX + 5, listY + 10, 8321219, 0, 0);
        } else
        {
            TipPanel.drawTextPanel(listX, (originY + 10 + panelHeight2 - 20 - footerHeight) - footerHeight / 2, 10, panelWidth - 2 * padding - 10, "", false);

            ListManager.drawList(activityListKey, listX + listW, listY, listH);

            // Row height is element 5 of the list record divided by the row count, minus 3, e.g.
            // 130 / 5 - 3 = 23; the branch already guarantees at least one row.
            int rowHeight = ListManager.getList(activityListKey)[5] / ListManager.getItemCount(activityListKey) - 3;
            short scrollY = ListManager.getList(activityListKey)[4];
            int clip[] = UiDraw.getClip();
            // Rows are clipped to the list area, and the saved clip is restored after the loop.
            UiDraw.setClip(listX, listY - 3, listW, listH);
            for(int l = 0; l < ListManager.getItemCount(activityListKey); l++)
            {
                int offset;
                // Skips rows whose span lies entirely above the scroll offset or starts below the
                // visible height.
                if((offset = ListManager.getItemOffset(activityListKey, l)) + rowHeight - scrollY <= 0 || offset - scrollY > listH)
                    continue;
                // The row highlight is drawn only while focus is on the list.
                boolean selected = ListManager.getSelected(activityListKey) == l && retryCount == 0;
                TipPanel.drawWindow(5, listX, listY + offset - scrollY, listW, rowHeight);
                // Rows are numbered from 1 and read bulletinLinks by row index, so the row count
                // must not exceed the array length.
                UiDraw.drawText((new StringBuffer()).append(l + 1).append("\u3001").append(bulletinLinks[l]).toString(), listX + 5, (listY + listY + rowHeight - GameScreen.fontHeight) / 2 + offset - scrollY, 0, 3381657);
                if(selected)
                    TipPanel.drawWindow(3, listX - 2, listY + offset - 3 - scrollY, listW + 4, rowHeight + 6);
            }

            UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // Each footer button is highlighted when the focus index matches it; the page button shows
        // "current/total", e.g. "2/5".
        TipPanel.drawIconPanel(layoutWidths[0], layoutWidths[1], 28, layoutWidths[2], 2547, retryCount == 4);
        TipPanel.drawIconPanel(loginButtonBounds[0], loginButtonBounds[1], 28, loginButtonBounds[2], 2612, retryCount == 1);
        TipPanel.drawIconPanel(guestButtonBounds[0], guestButtonBounds[1], 28, guestButtonBounds[2], 2617, retryCount == 3);
        TipPanel.drawTextPanel(serverButtonBounds[0], serverButtonBounds[1], 28, serverButtonBounds[2], (new StringBuffer()).append(currentPage).append("/").append(bulletinPageCount).toString(), retryCount == 2);
    }

    /**
     * Copies defaultSettingIndex into resourceState before building the settings screen.
     */
    private static void drawGameSettings2()
    {
        resourceState = defaultSettingIndex;
        openGameSettings();
    }

    /**
     * Builds the settings screen: a list of 13 option rows, a menu of three buttons on one row,
     * and a fresh working copy of the settings.
     */
    private static void openGameSettings()
    {
        int frameHeight = TipPanel.getFrameHeight(8);
        // Row size is the space above footerY split into 13 rows minus 3, never below 30; e.g.
        // (400 - 20 - 15) / 13 - 3 = 25, which is raised to 30.
        int itemHeight = TipPanel.footerY - frameHeight - 15;
        itemHeight = itemHeight / 13 - 3;
        if(itemHeight < 30)
            itemHeight = 30;
        String s = "gameset";
        String keys[] = {
            "gameset_sure", "gameset_huifu", "gameset_return"
        };
        ListManager.removeList(s);
        int x = originX + padding;
        int y = originY + 10;
        int width = panelWidth - 2 * padding;
        int height = panelHeight2 - 2 * 10;
        int added = ListManager.addList(s, (new short[] {
            (short) (x), (short) (y), (short) (width - 20), (short) (height - footerHeight - 15)
        }));
        // Rows and button positions are added only when the list or group was newly created, which
        // addList and addGroup signal by returning 0.
        if(added == 0)
        {
            for(int i = 0; i < 13; i++)
                ListManager.setItemSize(s, itemHeight);

        }
        MenuManager.removeMenu(s, true);
        CommandQueue.addPositionedCommand(keys[0], 28, 2570, 2570, "", buttonWidth3);
        CommandQueue.addPositionedCommand(keys[1], 28, 3775, 3775, "\u6062\u590D", buttonWidth3);
        CommandQueue.addPositionedCommand(keys[2], 28, 2547, 2547, "", buttonWidth3);
        int pos = MenuManager.addGroup(s);
        if(pos == 0)
        {
            // All three buttons share one y: left-aligned, centred on the display, and
            // right-aligned.
            pos = y + height - 5 - frameHeight;
            MenuManager.addItemAt(s, keys[0], x + 5, pos);
            MenuManager.addItemAt(s, keys[1], (ThreadUtil.getScreenWidth() - buttonWidth3) / 2, pos);
            MenuManager.addItemAt(s, keys[2], x + width - 5 - buttonWidth3, pos);
        }
        for(int i = 0; i < 13; i++)
            settingValues[i] = CopyerList.getSetting(i);

    }

    /**
     * Handles one frame of settings input. It returns 0 after saving or after the return button
     * (both remove the menu), 1 for the restore button (leaving the menu in place), and -1
     * otherwise.
     */
    private static int handleGameSettingsInput()
    {
        String s = "gameset";
        byte result = -1;
        int i = TipPanel.getActionState();
        if(i == 0)
        {
            // Key 0x20000 jumps to the first button and key 0x40000 to the last filled slot; both
            // put focus on the buttons.
            if(WindowRegistry.isKeyPressed(0x20000))
            {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, 0);
                WindowRegistry.clearInput();
                settingsState = 1;
            } else
            if(WindowRegistry.isKeyPressed(0x40000))
            {
                TipPanel.markActionTime();
                MenuManager.setSelected(s, MenuManager.firstFreeSlot(s) - 1);
                WindowRegistry.clearInput();
                settingsState = 1;
            }
            // Key 1 pressed or held on the first button sends focus back to the option rows.
            if(settingsState == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(s) == 0)
            {
                settingsState = 0;
                WindowRegistry.clearInput();
            }
            // A selection ending in "2" confirms; one ending in "1" moves focus to the buttons and
            // ends the frame early.
            String selection = MenuManager.pollSelection(s, settingsState != 1 ? 2 : 3);
            if(selection.endsWith("2"))
            {
                result = 1;
                WindowRegistry.clearInput();
            } else
            if(selection.endsWith("1"))
            {
                settingsState = 1;
                return -1;
            }
            int listResult;
            // As on the list screen, the row count means moving past the last row, -100 or less
            // means focus back on the rows, and 10000 or more confirms a row.
            if((listResult = ListManager.handleInput(s, settingsState != 0 ? 2 : 3)) == ListManager.getItemCount(s) && settingsState == 0)
            {
                settingsState = 1;
                WindowRegistry.clearInput();
            } else
            if(listResult <= -100)
            {
                settingsState = 0;
            } else
            if(listResult >= 10000)
            {
                settingsState = 0;
                result = 1;
            }
        }
        if(i == 2 || result != -1)
            if(settingsState == 0)
            {
                int row = ListManager.getSelected(s);
                // Confirming a row cycles its option and wraps to 0 after the last label; with 3
                // labels, value 2 becomes 0.
                if(settingValues[row] < menuOptionLabels[row].length - 1)
                    settingValues[row]++;
                else
                    settingValues[row] = 0;
            } else
            if(settingsState == 1)
            {
                byte selected;
                if((selected = MenuManager.getSelected(s)) == 0)
                {
                    // Music is touched only when setting 2 actually changed: value 1 calls reset,
                    // and any other value stops the music.
                    if(CopyerList.getSetting(2) != settingValues[2])
                    {
                        if(settingValues[2] == 1)
                            MusicPlayer.reset();
                        else
                            MusicPlayer.stopMusic();
                    }
                    // All 13 working values are committed together and then saved.
                    for(int k = 0; k < 13; k++)
                        CopyerList.setSetting(k, settingValues[k]);

                    CopyerList.saveSettings();
                    MenuManager.removeMenu(s, true);
                    return 0;
                }
                if(selected == 1)
                {
                    // Restore leaves the working copy and the menu unchanged for the caller to
                    // handle.
                    return 1;
                }
                if(selected == 2)
                {
                    // The return button discards the working copy without saving it.
                    MenuManager.removeMenu(s, true);
                    return 0;
                }
            }
        return -1;
    }

    /**
     * Draws the settings rows with a fixed height of 33, each with its label at the left and the
     * chosen option in brackets right-aligned 10 pixels from the edge, plus the button menu and a
     * scroll bar.
     */
    private static void drawGameSettings()
    {
        TipPanel.drawWindow(14, originX + padding, originY + 10, panelWidth - 2 * padding, panelHeight2 - 20);
        String s = "gameset";
        MenuManager.renderMenu("gameset", settingsState == 1, true);
        short listX = ListManager.getList(s)[0];
        short listY = ListManager.getList(s)[1];
        short listW = ListManager.getList(s)[2];
        short listH = ListManager.getList(s)[3];
        ListManager.drawList(s, listX + listW + 8, listY, listH);
        short scrollY = ListManager.getList(s)[4];
        int clip[] = UiDraw.getClip();
        UiDraw.setClip(listX + 3, listY + 2, listW, listH);
        for(int i = 0; i < ListManager.getItemCount(s); i++)
        {
            int j;
            // Rows are culled with the same fixed 33-pixel height they are drawn with, not the row
            // size set in openGameSettings.
            if((j = ListManager.getItemOffset(s, i)) + 33 - scrollY <= 0 || j - scrollY > listH)
                continue;
            // Highlight colours and the overlay appear only while the option rows have focus.
            boolean flag = ListManager.getSelected(s) == i && settingsState == 0;
            TipPanel.drawWindow(15, listX + 3, (listY + j) - scrollY + 2, listW, 33);
            int rowY = listY - scrollY + j;
            UiDraw.drawText(menuLabelsNetwork[i], listX + 5, rowY + (33 - GameScreen.fontHeight) / 2, 0, flag ? 8321219 : GameScreen.palette[2]);
            UiDraw.drawText((new StringBuffer()).append("[").append(menuOptionLabels[i][settingValues[i]]).append("]").toString(), (listX + listW) - UiDraw.stringWidth((new StringBuffer()).append("[").append(menuOptionLabels[i][settingValues[i]]).append("]").toString()) - 10, rowY + (33 - GameScreen.fontHeight) / 2, 0, flag ? 16383799 : GameScreen.palette[2]);
            if(flag)
                TipPanel.drawWindow(16, listX + 3, (listY + j) - scrollY + 2, listW, 33);

        }

        UiDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawTextPanel(listX + 2, listY + listH + 5, 10, listW + 15, "", false);
    }

    /**
     * Rebuilds the register menu: three input rows, a checkbox and agreement link on one row, the
     * register button and the return button. It also resets the caret and the phase, and sets
     * lineHeight, which the login layout reads as well.
     */
    private static void layoutRegisterMenu()
    {
        blinkTick = 0;
        int titleHeight = GameScreen2.getTileY(4463, 0);
        int checkHeight = GameScreen2.getTileY(4466, 0);
        int checkWidth = GameScreen2.getTileX(4466, 0);
        int labelWidth = GameScreen2.getTileX(4420, 0);
        lineHeight = GameScreen2.getTileY(4434, 0);
        inputWidth = panelWidth - 2 * padding - labelWidth - UiDraw.stringWidth(LocaleStrings.localize(1554, "di_\u627e\u56de\u5bc6\u7801", null)) - 10;
        // The leftover panel height is split into ten gaps, e.g. (240 - 30 - 90 - 20 - 40 - 30) /
        // 10 = 3.
        regRowGap = (panelHeight2 - titleHeight - 3 * lineHeight - checkHeight - buttonHeight - footerHeight) / 10;
        String keys[] = {
            "regeditAccountInput", "regeditpasswordInput", "regeditpasswordagain", "regeditchoosebox", "yonghuxieyi", "regediting", "regeditreturn"
        };
        String labels[] = {
            "", "", "", "", LocaleStrings.localize(1626, "di_\u63d0\u793a\u540c\u610f\u5185\u5bb9", null), "\u6CE8\u518C", "\u8FD4\u56DE"
        };
        short imageIds[] = {
            -1, -1, -1, -1, -1, 4400, 4415
        };
        short pressedImageIds[] = {
            -1, -1, -1, -1, -1, 4400, 4415
        };
        MenuManager.removeMenu(regeditKey, true);
        MenuManager.addGroup(regeditKey);
        int y = originY + 3 * regRowGap + titleHeight;
        int agreementWidth = UiDraw.stringWidth(LocaleStrings.localize(1374, "di_\u7528\u6237\u534f\u8bae", null));
        int agreeWidth = UiDraw.stringWidth(LocaleStrings.localize(1376, "di_\u540c\u610f", null));
        // The combined width of the two localized strings centres the checkbox-plus-text group
        // inside the wide button width.
        int agreeTotal = agreeWidth + agreementWidth;
        for(int i = 0; i < keys.length; i++)
            if(i < 3)
            {
                CommandQueue.addPositionedCommand(keys[i], 31, imageIds[i], pressedImageIds[i], labels[i], inputWidth);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - labelWidth - inputWidth) / 2 + labelWidth, y);
                y += regRowGap + lineHeight;
            } else
            if(i == 3)
            {
                CommandQueue.addSimpleCommand(keys[i], checkWidth, checkHeight);
                // The checkbox offset is (buttonWidth2 - checkWidth - agreeTotal) / 2, e.g. (200 -
                // 20 - 100) / 2 = 40 from the wide button's left edge.
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth2) / 2 + (buttonWidth2 - checkWidth - agreeTotal) / 2, y);
            } else
            if(i == 4)
            {
                // The agreement item's hit area matches its text width and sits after the checkbox
                // and the first text; y advances only after it, so items 3 and 4 share a row.
                CommandQueue.addSimpleCommand(keys[i], agreementWidth, GameScreen.fontHeight + 2);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth2) / 2 + (buttonWidth2 - checkWidth - agreeTotal) / 2 + checkWidth + agreeWidth, y);
                y += regRowGap + checkHeight;
            } else
            if(i == 5)
            {
                CommandQueue.addPositionedCommand(keys[i], 29, imageIds[i], pressedImageIds[i], labels[i], buttonWidth2);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth2) / 2, y);
                y += regRowGap + buttonHeight;
            } else
            {
                CommandQueue.addPositionedCommand(keys[i], 28, imageIds[i], pressedImageIds[i], labels[i], buttonWidth);
                MenuManager.addItemAt(regeditKey, keys[i], originX + (panelWidth - buttonWidth) / 2, y);
            }

        // Every rebuild restarts the register phase at 0 and resets regCountdown to the localized
        // string 1572.
        regPhase = 0;
        regCountdown = LocaleStrings.localize(1572, "di_\u8D26\u53F7\u957F\u5EA6", null);
    }

}
