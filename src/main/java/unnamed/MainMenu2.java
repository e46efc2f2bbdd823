/*
 * Drives the title menu. showMainMenu builds a three-entry menu over a background chosen from
 * screen size and configuration, updateMainMenu handles input each frame, and drawTitleScreen
 * paints the matching view. The static state field links them: 0 is the menu, 1 is a two-button
 * message box opened by one key, and 2 is a press-key screen entered through enterPressKeyState.
 * Each menu choice removes the menu from MenuManager and then hands control to GameStateMachine.
 * backgroundImage is shared: chooseBackground picks and loads it, and drawBackground centres it.
 */
package unnamed;

public final class MainMenu2 {
    private static boolean ready;
    private static int state = 0;
    private static int screenWidth;
    /**
     * Animation counter for the press-key prompt. It starts at -1 so that the first draw raises it
     * to 0.
     */
    private static byte pressKeyIndex;
    static String backgroundImage;
    private static String menuId;
    private static int keyResult;
    private static String titleText;

    static {
        // Screen width is read once at class load; showMainMenu, drawBackground and the version
        // text use this cached value.
        screenWidth = ThreadUtil.getScreenWidth();
        UiDraw.getFontHeight();
        pressKeyIndex = -1;
        backgroundImage = "";
        menuId = "menu";
        titleText = LocaleStrings.localize(1953, "di_提示退出游戏", null);
    }

    public static void markReady(boolean flag) {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void showMainMenu() {
        GameScreen.saveScreenBackup(true);
        // The background is chosen and loaded before the menu is laid out, and state returns to
        // the menu.
        chooseBackground();
        state = 0;
        // Three parallel tables: entry m uses command ref refTable[m], image imgTable[m] and label
        // txtTable[m].
        short[] refTable = new short[3];
        refTable[0] = (short) 1850;
        refTable[1] = (short) 1851;
        refTable[2] = (short) 1852;
        short[] imgTable = new short[3];
        imgTable[0] = (short) 1846;
        imgTable[1] = (short) 1847;
        imgTable[2] = (short) 1848;
        String[] txtTable = new String[3];
        txtTable[0] = "新手";
        txtTable[1] = "登录";
        txtTable[2] = "退出";
        MenuManager.removeMenu(menuId, true);
        // Entries are half the screen wide, centred, and stacked up from the bottom with a
        // 10-pixel gap. Example: width 480 and frame height 30 give entries 240 wide at left 120,
        // with tops at height-120, height-80 and height-40.
        int i = screenWidth / 2;
        int iHeight = TipPanel.getFrameHeight(1);
        int iLeft = (screenWidth - i) / 2;
        int top = ThreadUtil.getScreenHeight() - (iHeight + 10) * refTable.length;
        MenuManager.addGroup(menuId);
        for (int m = 0; m < refTable.length; m++) {
            CommandQueue.addPositionedCommand(txtTable[m], 1, refTable[m], imgTable[m], txtTable[m], i);
            MenuManager.addItemAt(menuId, txtTable[m], iLeft, top + (iHeight + 10) * m);
        }
        // The middle entry, index 1, starts selected.
        MenuManager.setSelected(menuId, 1);
    }

    public static void enterPressKeyState() {
        state = 2;
    }

    /**
     * Only auth keys 1003 and 1054 get a resolution-specific image, and even then two mother ids
     * use background.png unless the second one comes with one particular channel id. Every other
     * case uses background.png.
     */
    public static void chooseBackground() {
        if (ServerConfig.getAuthKey().equals("1003") || ServerConfig.getAuthKey().equals("1054")) {
            if (!AppConfig.getMotherId().equals("UCZB") && (!AppConfig.getMotherId().equals("XUCZB") || (AppConfig.getMotherId().equals("XUCZB") && AppConfig.getChannelId().equals("ucdwsg")))) {
                // Exact resolutions are tested first, then ranges, and the first matching branch
                // wins. A 480-wide, 320-high screen takes bak_480.png from the exact test,
                // although the range test below would also match it.
                if (ThreadUtil.getScreenHeight() == 320 && ThreadUtil.getScreenWidth() == 480) {
                    backgroundImage = "bak_480.png";
                } else if (ThreadUtil.getScreenHeight() == 360 && ThreadUtil.getScreenWidth() == 640) {
                    backgroundImage = "bak_640.png";
                } else if (ThreadUtil.getScreenHeight() == 320 && ThreadUtil.getScreenWidth() == 240) {
                    backgroundImage = "bak_320.png";
                } else if (ThreadUtil.getScreenHeight() == 240 && ThreadUtil.getScreenWidth() == 320) {
                    backgroundImage = "bak_240.png";
                } else if (ThreadUtil.getScreenHeight() == 480 && (ThreadUtil.getScreenWidth() == 800 || ThreadUtil.getScreenWidth() == 854)) {
                    backgroundImage = "bak_800.png";
                } else if (ThreadUtil.getScreenHeight() == 600 && ThreadUtil.getScreenWidth() == 800) {
                    // Only key 1054 gets the 800x600 and 1024 images; key 1003 falls back to
                    // bak_800.png.
                    if (ServerConfig.getAuthKey().equals("1054")) {
                        backgroundImage = "bak_800x600.png";
                    } else {
                        backgroundImage = "bak_800.png";
                    }
                } else if (ThreadUtil.getScreenHeight() == 768 && ThreadUtil.getScreenWidth() == 1024) {
                    if (ServerConfig.getAuthKey().equals("1054")) {
                        backgroundImage = "bak_1024.png";
                    } else {
                        backgroundImage = "bak_800.png";
                    }
                } else if (ThreadUtil.getScreenHeight() <= 320 && ThreadUtil.getScreenWidth() <= 240) {
                    backgroundImage = "bak_320.png";
                } else if (ThreadUtil.getScreenHeight() >= 240 && ThreadUtil.getScreenHeight() <= 320 && ThreadUtil.getScreenWidth() <= 480) {
                    backgroundImage = "bak_480.png";
                } else if (ThreadUtil.getScreenHeight() >= 320 && ThreadUtil.getScreenHeight() <= 360 && ThreadUtil.getScreenWidth() <= 640) {
                    backgroundImage = "bak_640.png";
                } else if (ThreadUtil.getScreenHeight() >= 360 && ThreadUtil.getScreenHeight() <= 480 && (ThreadUtil.getScreenWidth() <= 800 || ThreadUtil.getScreenWidth() <= 854)) {
                    backgroundImage = "bak_800.png";
                } else if (ThreadUtil.getScreenHeight() >= 480 && ThreadUtil.getScreenHeight() <= 600 && (ThreadUtil.getScreenWidth() <= 800 || ThreadUtil.getScreenWidth() <= 854)) {
                    if (ServerConfig.getAuthKey().equals("1054")) {
                        backgroundImage = "bak_800x600.png";
                    } else {
                        backgroundImage = "bak_800.png";
                    }
                } else if (ThreadUtil.getScreenHeight() >= 600) {
                    if (ServerConfig.getAuthKey().equals("1054")) {
                        backgroundImage = "bak_1024.png";
                    } else {
                        backgroundImage = "bak_800.png";
                    }
                } else if (ServerConfig.getAuthKey().equals("1054") && ThreadUtil.getScreenHeight() > 480) {
                    backgroundImage = "bak_1024.png";
                } else {
                    backgroundImage = "bak_800.png";
                }
                // Only the chosen image is loaded, and drawBackground draws it by the same name.
                UiDraw.loadImage(backgroundImage);
            } else {
                backgroundImage = "background.png";
                UiDraw.loadImage("background.png");
                return;
            }
        } else {
            backgroundImage = "background.png";
            UiDraw.loadImage("background.png");
        }
    }

    public static void drawBackground() {
        // Centres the image using the width cached at class load and the current height. An image
        // larger than the screen gets a negative offset.
        int iLeft = (screenWidth - UiDraw.getImageWidth(backgroundImage)) / 2;
        int top = (ThreadUtil.getScreenHeight() - UiDraw.getImageHeight(backgroundImage)) / 2;
        UiDraw.drawCachedImage(backgroundImage, iLeft, top, 0, 0);
    }

    public static void updateMainMenu() {
        String id;
        // While a tip is visible, the method only polls it and hides it once a result of 0 or more
        // arrives; no menu input is handled in that frame.
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        } else if (state == 0) {
            // In menu state, key mask 262144 opens the two-button message box, and input is
            // cleared afterwards.
            if (WindowRegistry.isKeyPressed(262144)) {
                state = 1;
                // The box is 200 pixels wide, centred horizontally, at y 50 and 120 pixels high.
                short x = (short) ((ThreadUtil.getScreenWidth() - 200) / 2);
                String[] strArr = new String[2];
                strArr[0] = "1729";
                strArr[1] = "1723";
                int x2 = GameScreen2.getTileX(1729, 0) + 40;
                CommandQueue.addPositionedCommand(strArr[0], 0, 1729, 1730, null, x2);
                CommandQueue.addPositionedCommand(strArr[1], 0, 1723, 1724, null, x2);
                TipPanel.setupMessageBox(x, 50, 200, 120, strArr, 0, 0);
                WindowRegistry.clearInput();
            }
            // Only a polled id ending in "2" acts. Entry 0 moves to state 3 and loads newbie
            // resources, entry 1 moves to state 4 with a login reset, and entry 2 does the same as
            // entry 1 and then opens the game menu.
            if ((id = MenuManager.pollSelection(menuId, 3)).endsWith("2")) {
                byte selected;
                if ((selected = MenuManager.getSelected(menuId)) == 0) {
                    MenuManager.removeMenu(menuId, true);
                    GameStateMachine.setState(3);
                    TutorialMenu.loadNewbieResources();
                } else if (selected == 1) {
                    MenuManager.removeMenu(menuId, true);
                    GameStateMachine.setState(4);
                    LoginScreen2.reset();
                } else if (selected == 2) {
                    MenuManager.removeMenu(menuId, true);
                    GameStateMachine.setState(4);
                    LoginScreen2.reset();
                    LoginScreen2.showGameMenu();
                }
            }
        } else if (state == 1) {
            // Only negative results are handled. Adding 100 maps -100 to button 0 (state 0 and the
            // splash screen) and -99 to button 1 (back to the menu); any other value is ignored.
            if ((keyResult = TipPanel.pollTipResult()) < 0) {
                if ((keyResult += 100) == 0) {
                    GameStateMachine.setState(0);
                    SplashScreen.startSplash(1);
                } else if (keyResult == 1) {
                    state = 0;
                }
            }
        } else if (state == 2 && (
                WindowRegistry.isKeyPressed(131072) || WindowRegistry.isKeyPressed(262144) || WindowRegistry.isKeyPressed(8192)
                        || WindowRegistry.isKeyPressed(16) || WindowRegistry.isKeyPressed(32) || WindowRegistry.isKeyPressed(64)
                        || WindowRegistry.isKeyPressed(128) || WindowRegistry.isKeyPressed(256) || WindowRegistry.isKeyPressed(512)
                        || WindowRegistry.isKeyPressed(1024) || WindowRegistry.isKeyPressed(2048) || WindowRegistry.isKeyPressed(4096)
                        || WindowRegistry.isKeyPressed(4096) || WindowRegistry.isKeyPressed(65536) || WindowRegistry.isKeyPressed(32768)
                        || WindowRegistry.isKeyPressed(16384) || WindowRegistry.fillRectSolid(1, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight()))) {
            // Any listed key mask, or a true result from the full-screen fillRectSolid call,
            // flushes the layers, starts map 1 and moves to state 64.
            GameScreen2.flushLayers();
            SceneController.startMap(1);
            GameStateMachine.setState(64);
        }
    }

    /**
     * State 2 draws only the background and the prompt, with one character raised 5 pixels at a
     * time. Other states draw the background, the menu, any overlays and the version text.
     */
    public static void drawTitleScreen() {
        if (state == 2) {
            drawBackground();
            // Each character stays raised for three frames: index = counter / 3, and the counter
            // wraps to 0 at length * 3. For a 4-character prompt the counter cycles 0..11.
            pressKeyIndex++;
            String press = LocaleStrings.localize(1641, "di_按任意键", null);
            String spacer = LocaleStrings.localize(2043, "di_标题无", null);
            String pressCopy = press;
            int pressLen = pressCopy.length();
            if (pressKeyIndex == pressLen * 3) {
                pressKeyIndex = 0;
            }
            int index = pressKeyIndex / 3;
            String str1 = pressCopy.substring(0, index);
            String str2 = pressCopy.substring(index, index + 1);
            String str3 = pressCopy.substring(index + 1);
            // The pieces are placed at index times the spacer string's width, not at a measured
            // prefix width, so the layout relies on equal-width characters.
            int pressKeyX = (ThreadUtil.getScreenWidth() - UiDraw.stringWidth(press)) / 2;
            int pressKeyY = ThreadUtil.getScreenHeight() - 2 * UiDraw.getFontHeight();
            int spaceW = UiDraw.stringWidth(spacer);
            TipPanel.drawOutlinedText(str1 != null ? str1 : "", pressKeyX, pressKeyY, 0, GameScreen.palette[0], 0);
            TipPanel.drawOutlinedText(str2 != null ? str2 : "", pressKeyX + index * spaceW, pressKeyY - 5, 0, GameScreen.palette[0], 0);
            TipPanel.drawOutlinedText(str3 != null ? str3 : "", pressKeyX + (index + 1) * spaceW, pressKeyY, 0, GameScreen.palette[0], 0);
            return;
        }
        drawBackground();
        MenuManager.renderMenu(menuId, true, true);
        if (state == 1) {
            // Each overlay dims the screen by drawing a full-screen palette[2] box before drawing
            // its own content.
            GameScreen.drawBox(GameScreen.palette[2], 50, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            TipPanel.drawMessageBox(titleText, 0, 0, 0);
        }
        if (TipPanel.tipVisible) {
            GameScreen.drawBox(GameScreen.palette[2], 50, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
            TipPanel.drawTip();
        }
        // The version text is right-aligned 4 pixels in from the cached width, at y 1.
        TipPanel.drawOutlinedText(AppConfig.getFullVersion(), screenWidth - 4 - UiDraw.stringWidth(AppConfig.getFullVersion()), 1, GameScreen.palette[0], 0, 0);
    }
}
