/*
 * Holds screen-wide layout values and static UI helpers. The helpers cover a scrolling two-button
 * dialog in two layouts, an off-screen backup buffer, background and corner-icon placement, and a
 * use-item request/response pair. A dialog starts with showDialog or showPrompt, which build the
 * "illu" scroll entry and menu group. After that, a poll method and its matching draw method run
 * each frame until the poll returns 0 or 1, by which point both entries have been removed. All
 * state is static, and the key "illu" is fixed, so only one such dialog exists at a time. While
 * lockMode is 1, the backup methods and dispatchMenuCommand do nothing and drawBackgroundImage
 * draws.
 */
package unnamed;

public final class GameScreen {

    /**
     * These four values are computed once, when the class initialises. Later calls to ThreadUtil
     * or UiDraw do not update them.
     */
    public static int screenWidth = ThreadUtil.getScreenWidth();
    public static int screenHeight = ThreadUtil.getScreenHeight();
    /**
     * Uses 5 units per 240 pixels of width, with integer division: width 320 gives 1600 / 240 = 6,
     * and width 480 gives 10, which makes buttonWidth 60.
     */
    private static int unitScale = 5 * GameScreen.screenWidth / 240;
    public static int fontHeight = UiDraw.getFontHeight();

    public static boolean skipFrame = false;

    public static int margin = TipPanel.getFrameHeight(8);
    /**
     * The default box size; showDialog recomputes it and showPrompt overwrites it, so the draw
     * methods use whichever dialog set it last.
     */
    public static short boxWidth = (short) (TipPanel.panelWidth - 10);
    public static short boxHeight = (short) (TipPanel.footerY - 15 - GameScreen.margin);
    public static int buttonWidth = 40 + 2 * GameScreen.unitScale;
    public static int panelHeight = 60 + 2 * GameScreen.unitScale;
    public static int[][] paletteGroups = {{0, 50}, {12829635, 15}, {988700, 50}};
    public static int[] palette = {12829635, 16777215, 11382189};

    private static boolean enabled = true;
    /**
     * The enabled value saved by suspendInput, as 0 or 1; -1 means nothing is saved.
     */
    private static byte savedEnabled = -1;
    private static String title;
    /**
     * Switches between 0 and 1 and chooses the modes passed to ImageCache.handleDrag and
     * MenuManager.pollSelection; renderMenu also receives stage == 1.
     */
    private static byte stage;
    private static short fallbackMessageId;
    private static String message;
    /**
     * Only bit 0 is used: finishBackup sets it, clearPendingFlag clears it and isPendingFlag reads
     * it.
     */
    private static int flags = 0;
    /**
     * Set to 1 by enterLockedMode; nothing in this class sets it back.
     */
    private static byte lockMode;
    /**
     * Set once saveScreenBackup(true) has prepared the buffer; backupValid is cleared when
     * restoreScreenBackup redirects drawing, and releaseBackup uses the pair to decide whether to
     * return to base graphics.
     */
    static boolean backupTaken = false;
    private static boolean backupValid = false;
    private static boolean inputEnabled = true;
    private static String backgroundImage = "";
    private static byte layoutType = 1;
    /**
     * Caps that computeViewport applies for layout types 1 to 3.
     */
    private static int designWidth = 480;
    private static int designHeight = 450;
    /**
     * Holds the icon's x, y, width and height; layoutIcon or layoutIconAt must fill it before
     * pollIconClick or drawIcon run with a layoutType other than 0.
     */
    private static short[] bounds;
    private static int iconWidth;
    private static int iconHeight;
    private static int iconId;
    /**
     * Holds server text indexed by requestType and is allocated with 12 slots on the first
     * response.
     */
    public static String[] pendingMessages;
    private static byte requestType;

    public static int getDisplayMode() {
        // Locked mode reports 2 whatever the enabled flag says.
        if (lockMode == 1) {
            return 2;
        }
        return enabled ? 1 : 0;
    }

    public static void initSubsystems() {
        // Resets the shared registries that the dialogs and menus register entries into.
        CommandQueue.clearAll();
        MenuManager.clearAll();
        ListManager.clearAll();
        ImageCache.clearAll();
        TabStrip.reset();
        ScrollTextManager.clearScrollTexts();
    }

    public static void suspendInput(byte i) {
        // A second call before restoreInput saves 0, because enabled is already false by then.
        savedEnabled = (byte) (enabled ? 1 : 0);
        enabled = false;
    }

    public static void restoreInput() {
        // Acts only when a value was saved, and resets the marker so a repeated call changes
        // nothing.
        if (savedEnabled >= 0) {
            enabled = savedEnabled == 1;
            savedEnabled = -1;
        }
    }

    public static void setEnabled(boolean flag) {
        // Both sizes must be small: 480x320 applies the flag, but 640x480 and 800x480 ignore it.
        if (screenWidth < 800 && screenHeight < 480) {
            enabled = flag;
        }
    }

    public static void showMessageId(short msgId) {
        // Draws a frame-9 header, then a style-4 window filling the rest of the panel below that
        // header's height.
        TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, msgId, false);
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
    }

    public static void showMessage(String msg) {
        TipPanel.drawTextPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, msg, false);
        TipPanel.drawWindow(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getFrameHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getFrameHeight(9));
    }

    public static void showDialog(String title, short msgId, String msg, int mode) {
        GameScreen.title = title;
        fallbackMessageId = msgId;
        message = msg;
        boxWidth = (short) (TipPanel.panelWidth - 10);
        boxHeight = (short) (TipPanel.footerY - 15 - margin);
        // The scrollable height is the wrapped title height at boxWidth - 20, plus one font line.
        int contentHeight = TipPanel.measureText(title, boxWidth - 20) + fontHeight;
        // The entry is removed before it is added, so a repeated call replaces the old dialog
        // instead of stacking a second one.
        ImageCache.removeEntry("illu");
        ImageCache.addEntry("illu", new short[] {
            (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), boxWidth, boxHeight});
        ImageCache.setSize("illu", boxWidth, contentHeight);
        MenuManager.removeMenu("illu", true);
        // Mode 1 adds a confirm button; any other mode shows only the return button.
        if (mode == 1) {
            CommandQueue.addPositionedCommand("illusure", 8, 2570, 2570, "", buttonWidth);
        }
        CommandQueue.addPositionedCommand("illureturn", 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when addGroup returns 0.
        if (MenuManager.addGroup("illu") == 0) {
            if (mode == 1) {
                MenuManager.addItemAt("illu", "illusure", TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
            }
            // The return button is right-aligned: with panelWidth 240 and buttonWidth 60, boxWidth
            // is 230 and the button x is panelX + 165.
            MenuManager.addItemAt("illu", "illureturn", (TipPanel.panelX + boxWidth) - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 5 - margin);
        }
        stage = 1;
    }

    /**
     *
     * @return 0 取消， 1 确定， -1继续等待
     */
    public static int pollConfirmDialog() {

        // When handleDrag returns 2, or element 3 of the entry reaches element 7, focus goes back
        // to stage 1. Pending input is cleared only in the drag case.
        int state = ImageCache.handleDrag("illu", stage == 0 ? 3 : 2);
        if (state == 2 || ImageCache.getEntry("illu")[3] >= ImageCache.getEntry("illu")[7]) {
            stage = 1;
            if (state == 2)
                WindowRegistry.clearInput();
        }

        // Pressing key 1 in stage 1 while the first button is selected moves to stage 0 and
        // returns -1 for this frame.
        if (stage == 1 && MenuManager.getSelected("illu") == 0 && WindowRegistry.isKeyPressed(1)) {
            stage = 0;
            WindowRegistry.clearInput();
            return -1;
        } else if (WindowRegistry.isKeyPressed(0x40000)) {
            TipPanel.markActionTime();
            // Selects the last item: with two buttons, firstFreeSlot is 2, so index 1 (return) is
            // chosen; in mode 0 the only item, index 0, is chosen.
            MenuManager.setSelected("illu", MenuManager.firstFreeSlot("illu") - 1);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(0x20000)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("illu", 0);
            WindowRegistry.clearInput();
        }

        String cmd = MenuManager.pollSelection("illu", stage == 1 ? 3 : 2);
        // A command ending in "2" tears the dialog down. If it matches neither prefix, the dialog
        // is still gone and -1 is returned.
        if (cmd.endsWith("2")) {
            title = null;
            MenuManager.removeMenu("illu", true);
            ImageCache.removeEntry("illu");

            if (cmd.startsWith("illureturn")){
                return 0;
            } else if (cmd.startsWith("illusure")) {
                return 1;
            }
        }
        return -1;
    }

    public static void drawMessage() {
        // The message string takes precedence; the id is used only when showDialog was given null.
        if (message != null)
            showMessage(message);
        else
            showMessageId(fallbackMessageId);
        MenuManager.renderMenu("illu", stage == 1, false);
        int bx = TipPanel.panelX + 5;
        int by = TipPanel.contentY + 5;
        // Element 5 of the entry is the scroll offset, which moves the text's starting y upward.
        short scroll = ImageCache.getEntry("illu")[5];
        TipPanel.drawWindow(5, bx, by, boxWidth, boxHeight);
        ImageCache.drawEntry("illu", (bx + boxWidth) - 5, by + 3, boxHeight - 6);
        UiDraw.setColor(6280918);
        // A poll method sets title to null when it closes the dialog, so a draw after that uses
        // the empty string.
        if (title == null) {
            title = "";
        }
        UiDraw.getWrappedTextBottom(title, bx + 5, (by + 5) - scroll, bx + 5, by + 5, boxWidth - 15, boxHeight - 10);
    }

    public static void showPrompt(String msg, int mode) {
        title = msg;
        // Places the dialog inside the LoginScreen panel instead of the TipPanel.
        short x = (short) (LoginScreen.originX + LoginScreen.padding);
        short y = (short) (LoginScreen.originY + 10);
        boxWidth = (short) (LoginScreen.panelWidth - 2 * LoginScreen.padding);
        boxHeight = (short) (LoginScreen.panelHeight2 - 20);
        int contentHeight = TipPanel.measureText(title, boxWidth - 20) + fontHeight;
        // If the text is taller than the area above the footer, the width shrinks by 5 and the
        // text is measured once more; there is no further retry. For example, boxHeight 200 with
        // footer 40 and content 170 triggers it.
        if (contentHeight > boxHeight - LoginScreen.footerHeight) {
            boxWidth -= 5;
            contentHeight = TipPanel.measureText(title, boxWidth - 20) + fontHeight;
        }
        ImageCache.removeEntry("illu");
        ImageCache.addEntry("illu", new short[] {
            (short) (x + 5), (short) (y + 5), boxWidth, (short) (boxHeight - LoginScreen.footerHeight - 12)});
        ImageCache.setSize("illu", boxWidth, contentHeight);
        MenuManager.removeMenu("illu", true);
        // Uses different command numbers and type from showDialog, but the same command names, so
        // the poll methods recognise both.
        if (mode == 1) {
            CommandQueue.addPositionedCommand("illusure", 28, 4407, 4407, "", buttonWidth);
        }
        CommandQueue.addPositionedCommand("illureturn", 28, 4415, 4415, "", buttonWidth);
        if (MenuManager.addGroup("illu") == 0) {
            if (mode == 1) {
                MenuManager.addItemAt("illu", "illusure", x + 5, y + boxHeight - 5 - margin);
            }
            MenuManager.addItemAt("illu", "illureturn", (x + boxWidth) - buttonWidth - 5, y + boxHeight - 5 - margin);
        }
        stage = 1;
    }

    public static int pollInfoDialog() {
        // Same steps and return codes as pollConfirmDialog; it pairs with showPrompt and
        // drawPrompt.
        int state = ImageCache.handleDrag("illu", stage == 0 ? 3 : 2);
        if (state == 2 || ImageCache.getEntry("illu")[3] >= ImageCache.getEntry("illu")[7]) {
            stage = 1;
            if (state == 2)
                WindowRegistry.clearInput();
        }
        if (stage == 1 && MenuManager.getSelected("illu") == 0 && WindowRegistry.isKeyPressed(1)) {
            stage = 0;
            WindowRegistry.clearInput();
            return -1;
        }
        if (WindowRegistry.isKeyPressed(0x40000)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("illu", MenuManager.firstFreeSlot("illu") - 1);
            WindowRegistry.clearInput();
        } else if (WindowRegistry.isKeyPressed(0x20000)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("illu", 0);
            WindowRegistry.clearInput();
        }

        String cmd = MenuManager.pollSelection("illu", stage == 1 ? 3 : 2);
        if (cmd.endsWith("2")) {
            title = null;
            MenuManager.removeMenu("illu", true);
            ImageCache.removeEntry("illu");
            if (cmd.startsWith("illureturn")) {
                return 0;
            } else if (cmd.startsWith("illusure")) {
                return 1;
            }
        }
        return -1;
    }

    public static void drawPrompt() {
        // The frame is redrawn from LoginScreen's current values, while the scroll entry keeps the
        // box size set by showPrompt.
        TipPanel.drawWindow(14, LoginScreen.originX + LoginScreen.padding, LoginScreen.originY + 10, LoginScreen.panelWidth - 2 * LoginScreen.padding, LoginScreen.panelHeight2 - 20);
        MenuManager.renderMenu("illu", stage == 1, false);
        short x = (short) (LoginScreen.originX + LoginScreen.padding);
        short y = (short) (LoginScreen.originY + 10);
        short scroll = ImageCache.getEntry("illu")[5];
        ImageCache.drawEntry("illu", (x + boxWidth) - 5, y + 3, (boxHeight - LoginScreen.footerHeight) - 12);
        UiDraw.setColor(6280918);
        UiDraw.getWrappedTextBottom(title, x + 5, (y + 5) - scroll, x + 5, y + 5, boxWidth - 15, (boxHeight - LoginScreen.footerHeight) - 12);
    }

    public static int pollStateSelection() {
        // The "statecompop" group is built elsewhere; sel is read before the key handling below,
        // so a jump to the last item counts from the next frame.
        String cmd = MenuManager.pollSelection("statecompop", 3);
        byte sel = MenuManager.getSelected("statecompop");
        if (WindowRegistry.isKeyPressed(0x40000)) {
            TipPanel.markActionTime();
            MenuManager.setSelected("statecompop", MenuManager.firstFreeSlot("statecompop") - 1);
            WindowRegistry.clearInput();
        }
        if (cmd.endsWith("2")) {
            // With 4 items, the last one (index 3) returns 0, and index 1 returns 2; otherwise -1
            // means keep waiting.
            if (sel == MenuManager.firstFreeSlot("statecompop") - 1) {
                return 0;
            }
            return sel + 1;
        }
        return -1;
    }

    public static void drawStateSelection() {
        // The window extends 10 pixels beyond the menu bounds on every side.
        TipPanel.drawWindow(4, MenuManager.getBounds("statecompop")[0] - 10,  MenuManager.getBounds("statecompop")[1] - 10, MenuManager.getBounds("statecompop")[2] + 20, MenuManager.getBounds("statecompop")[3] + 20);
        MenuManager.renderMenu("statecompop", true, false);
    }

    public static void clearPendingFlag() {
        // -2 has every bit set except bit 0, so only the pending bit is cleared.
        flags &= -2;
    }

    public static boolean isPendingFlag() {
        if ((flags & 1) == 1) {
            return true;
        }
        return false;
    }

    static void enterLockedMode(byte b) {
        lockMode = 1;
    }

    static byte getLockMode() {
        return lockMode;
    }

    public static void setInputEnabled(boolean flag) {
        inputEnabled = flag;
    }

    public static boolean isInputEnabled() {
        return inputEnabled;
    }

    public static void saveScreenBackup(boolean flag) {
        if (lockMode != 1) {
            // A screen-sized image is created on every call outside locked mode. Only a true flag
            // fills it, switches drawing back to base graphics and marks the backup.
            UiDraw.createBlankImage("UI_bakBufImage", screenWidth, screenHeight);
            if (flag) {
                UiDraw.initCachedImage("UI_bakBufImage");
                UiDraw.setColor(16777215);
                UiDraw.fillRect(0, 0, screenWidth, screenHeight);
                UiDraw.initBaseGraphics();
                backupTaken = true;
                backupValid = true;
            }
        }
    }

    public static void restoreScreenBackup() {
        if (lockMode != 1 && backupTaken) {
            // Redirects drawing into the backup image and records that base graphics are no longer
            // active.
            UiDraw.initCachedImage("UI_bakBufImage");
            backupValid = false;
        }
    }

    public static void cancelBackup() {
        if (lockMode != 1) {
            if (backupTaken) {
                // Returns to base graphics only when a backup exists, then forgets the backup
                // without freeing the image.
                UiDraw.initBaseGraphics();
            }
            backupTaken = false;
        }
    }

    public static void releaseBackup() {
        if (lockMode != 1) {
            // Switches back to base graphics if drawing was redirected, then draws the buffer at
            // the origin; the buffer is drawn even when no backup was taken.
            if (backupTaken && !backupValid) {
                backupTaken = false;
                UiDraw.initBaseGraphics();
            }
            UiDraw.drawCachedImage("UI_bakBufImage", 0, 0, 0, 0);
        }
    }

    public static void discardBackup() {
        if (lockMode != 1) {
            // Frees the image without changing the render target.
            backupTaken = false;
            UiDraw.removeImage("UI_bakBufImage");
        }
    }

    public static void finishBackup(int i) {
        if (lockMode != 1) {
            if (backupTaken) {
                UiDraw.initBaseGraphics();
                // Raises the pending bit so that isPendingFlag reports the finished backup until
                // clearPendingFlag runs.
                flags |= 1;
            }
            backupTaken = false;
        }
    }

    public static void drawBox(int color, int alphaPercent, int x, int y, int w, int h) {
        if (lockMode == 1) {
            // In locked mode, every box drawn clears skipFrame before the fill.
            skipFrame = false;
        }
        UiDraw.fillTiled(color, alphaPercent, x, y, w, h);
    }

    public static void chooseBackgroundImage() {
        // The first test that matches wins. A matching auth key chooses before any screen size is
        // checked; exact resolutions come next, then height/width ranges. For example, 400x300
        // falls through to the 240–320 height range and gets combak_480.png, and 1280x720 reaches
        // the final default.
        if (ServerConfig.getAuthKey().equals("1109")) {
            backgroundImage = "combak_320.png";
        } else if (ServerConfig.getAuthKey().equals("1001")) {
            backgroundImage = "combak_240.png";
        } else if (ServerConfig.getAuthKey().equals("1002")) {
            backgroundImage = "combak_640.png";
        }else if (ThreadUtil.getScreenHeight() == 320 && ThreadUtil.getScreenWidth() == 480){
            backgroundImage = "combak_480.png";
        } else if (ThreadUtil.getScreenHeight() == 360 && ThreadUtil.getScreenWidth() == 640){
            backgroundImage = "combak_640.png";
        } else if (ThreadUtil.getScreenHeight() == 320 && ThreadUtil.getScreenWidth() == 240){
            backgroundImage = "combak_240.png";
        } else if (ThreadUtil.getScreenHeight() == 240 && ThreadUtil.getScreenWidth() == 320){
            backgroundImage = "combak_320.png";
        } else if (ThreadUtil.getScreenHeight() == 480 && (ThreadUtil.getScreenWidth() == 800 || ThreadUtil.getScreenWidth() == 854)){
            backgroundImage = "combak_800.png";
        } else if((ThreadUtil.getScreenHeight() == 600 && ThreadUtil.getScreenWidth() == 800) || (ThreadUtil.getScreenHeight() == 768 && ThreadUtil.getScreenWidth() == 1024)){
            backgroundImage = "combak_800.png";
        }else if (ThreadUtil.getScreenHeight() <= 320 && ThreadUtil.getScreenWidth() <= 240) {
            backgroundImage = "combak_240.png";
        } else if (ThreadUtil.getScreenHeight() >= 240 && ThreadUtil.getScreenHeight() <= 320 && ThreadUtil.getScreenWidth() <= 480) {
            backgroundImage = "combak_480.png";
        } else if (ThreadUtil.getScreenHeight() >= 320 && ThreadUtil.getScreenHeight() <= 360 && ThreadUtil.getScreenWidth() <= 640) {
            backgroundImage = "combak_640.png";
        } else if (ThreadUtil.getScreenHeight() >= 360 && ThreadUtil.getScreenHeight() <= 480 && (ThreadUtil.getScreenWidth() <= 800 || ThreadUtil.getScreenWidth() <= 854)) {
            backgroundImage = "combak_800.png";
        } else if (ThreadUtil.getScreenHeight() >= 480 && ThreadUtil.getScreenHeight() <= 600 && (ThreadUtil.getScreenWidth() <= 800 || ThreadUtil.getScreenWidth() <= 854)) {
            backgroundImage = "combak_800.png";
        }else {
            int height = ThreadUtil.getScreenHeight();
            backgroundImage = "combak_800.png";
        }
        UiDraw.loadImage(backgroundImage);
    }

    public static void drawBackgroundImage() {
        if (lockMode == 1) {
            // Centres the image on the screen: a 320-wide image on a 480-wide screen is drawn at x
            // 80. chooseBackgroundImage must have loaded it first.
            UiDraw.drawCachedImage(backgroundImage, (screenWidth - UiDraw.getImageWidth(backgroundImage)) / 2, (ThreadUtil.getScreenHeight() - UiDraw.getImageHeight(backgroundImage)) / 2, 0, 0);
        }
    }

    public static void dispatchMenuCommand() {
        if (lockMode != 1) {
            // Calls the draw method for the current GameStateMachine state; states not listed draw
            // nothing.
            if (GameStateMachine.getState() == 32) {
                CityMenu.drawMenu();
            } else if (GameStateMachine.getState() == 24) {
                MailScreen.drawMenu();
            } else if (GameStateMachine.getState() == 42) {
                CityInfoPanel.drawMenu();
            } else if (GameStateMachine.getState() == 10) {
                BattleScreen.drawScreen();
            } else if (GameStateMachine.getState() == 8) {
                CountryScreen.drawPanels();
            } else if (GameStateMachine.getState() == 20) {
                ClanDiscipleManager.drawMenu();
            } else if (GameStateMachine.getState() == 28) {
                MallPanel.drawGoodsPanel();
            } else if (GameStateMachine.getState() == 26) {
                TradeMarket.drawMain();
            } else if (GameStateMachine.getState() == 22) {
                AchieveTaskScreen.drawMenu();
            } else if (GameStateMachine.getState() == 12) {
                FiefScreen.drawFiefMain();
            }
            return;
        }
    }

    public static void updateLayoutType() {
        int scaledWidth = screenWidth * 100 / 100;
        int scaledHeight = screenHeight * 100 / 100;
        // 1024x600 gives 3, 854x480 gives 1, 480x800 gives 2, and 800x480 fails the outer test and
        // gives 0; exactly 800 wide with height 600 or more gives 3.
        if (scaledWidth > 800 || scaledHeight >= 600) {
            if (scaledWidth >= 800 && scaledHeight >= 600) {
                layoutType = 3;
            } else if (scaledWidth > 800 && scaledHeight < 600) {
                layoutType = 1;
            } else if (scaledWidth < 800 && scaledHeight >= 600) {
                layoutType = 2;
            } else {
                layoutType = 0;
            }
        } else {
            layoutType = 0;
        }
    }

    public static byte getLayoutType() {
        return layoutType;
    }

    public static int getDesignWidth() {
        return designWidth;
    }

    public static int getDesignHeight() {
        return designHeight;
    }

    public static short[] computeViewport() {
        int vh = screenHeight;
        int width = screenWidth - 20;
        int vw2;
        if (width < 240) {
            vw2 = 240;
        } else {
            vw2 = width;
        }
        // Type 0 uses the full screen width. Type 2 caps the width at 480 and fixes the height at
        // 450. Type 1 fixes the width at 480 and caps the height at 450. Type 3 is 480x450; for
        // example, type 1 on 854x480 yields 480x450.
        if (layoutType == 0) {
            vw2 = screenWidth;
        } else if (layoutType == 2) {
            if (screenWidth > designWidth) {
                vw2 = designWidth;
            } else {
                vw2 = screenWidth;
            }
            vh = designHeight;
        } else if (layoutType == 1) {
            vw2 = designWidth;
            if (screenHeight > designHeight) {
                vh = designHeight;
            } else {
                vh = screenHeight;
            }
        } else if (layoutType == 3) {
            vw2 = designWidth;
            vh = designHeight;
        }
        return new short[] { (short) vw2, (short) vh };
    }

    public static void drawFooter() {
        TipPanel.drawTextPanel(TipPanel.panelX + 2, (TipPanel.panelY + TipPanel.panelHeight) - 2 - margin - margin / 2, 10, TipPanel.panelWidth - 4, "", false);
    }

    public static void layoutIcon() {
        short vw = computeViewport()[0];
        short vh = computeViewport()[1];
        // The viewport is centred; the icon sits half its width past the viewport's right edge
        // minus 8, and 15 pixels below the point one icon-height above the top. For an 854x480
        // screen, a 480x450 viewport and a 40x40 icon, that gives x 639 and y -10.
        int vx = (screenWidth - vw) / 2;
        int vy = (screenHeight - vh) / 2;
        iconId = 1937;
        iconWidth = GameScreen2.getTileX(1937, (byte) 0);
        iconHeight = GameScreen2.getTileY(iconId, (byte) 0);
        bounds = new short[] {(short) (((vx + vw) - iconWidth) + (iconWidth / 2) - 8), (short) (((vy - iconHeight) + 15)), (short) iconWidth, (short) iconHeight};
    }

    public static void layoutIconAt(int vw, int vh) {
        // Same placement as layoutIcon, but for a viewport size supplied by the caller.
        int vx = (screenWidth - vw) / 2;
        int vy = (screenHeight - vh) / 2;
        iconId = 1937;
        iconWidth = GameScreen2.getTileX(iconId, (byte) 0);
        iconHeight = GameScreen2.getTileY(iconId, (byte) 0);
        bounds = new short[] {(short) (((vx + vw) - iconWidth) + (iconWidth / 2) - 8), (short) (((vy - iconHeight) + 15)), (short) iconWidth, (short) iconHeight};
    }

    public static int pollIconClick() {
        // The hit test uses the icon bounds grown by 10 pixels on each side; layout type 0 never
        // reports a click.
        if (layoutType != 0 && WindowRegistry.fillRect(1, bounds[0] - 10, bounds[1] - 10, bounds[2] + 20, bounds[3] + 20)) {
            WindowRegistry.clearInput();
            return 1;
        }
        return -1;
    }

    public static void drawIcon() {
        if (layoutType != 0) {
            GameScreen2.drawImage(iconId, bounds[0], bounds[1], 0);
        }
    }

    public static void sendUseItemRequest(byte b) {
        // Remembered so that handleUseItemResponse knows which screen to update.
        requestType = b;
        String ioName = "reqUseItem";
        DataReader.createOutput("reqUseItem");
        DataReader.writeByte(ioName, b);
        // The bytes are taken before the output is closed, then queued under packet id 4120.
        byte[] buffer = DataReader.toByteArray(ioName);
        DataReader.closeOutput(ioName);
        PacketBatch.addPayload((short) 4120, buffer);
    }

    public static void handleUseItemResponse(String ioName) {
        TipPanel.setTipVisible(false);
        byte result = DataReader.readByte2(ioName);
        // The 12 slots cover request types 0 to 11.
        if (pendingMessages == null) {
            pendingMessages = new String[12];
        }
        // Only result 0 reads and stores the server text; any other result shows the failure tip
        // instead.
        if (result == 0) {
            String serverMsg = DataReader.readUTF2(ioName);
            pendingMessages[requestType] = serverMsg;
            // Types 1 to 5 and 11 show a dialog with their own fallback id and set a screen state;
            // 6 to 8 hand off to ClanDiscipleManager; 0 and 9 only store the text.
            if (requestType == 1) {
                showDialog(pendingMessages[1], (short) 3674, null, 0);
                CityInfoPanel.sceneSubstate = 104;
            } else if (requestType == 2) {
                showDialog(pendingMessages[2], (short) 3675, null, 0);
                CityInfoPanel.sceneSubstate = 104;
            } else if (requestType == 3) {
                FiefScreen.state = 10;
                showDialog(pendingMessages[3], (short) 2592, null, 0);
            } else if (requestType == 4) {
                ArmyPanel.phase2 = 16;
                showDialog(pendingMessages[4], (short) 3503, null, 0);
            } else if (requestType == 5) {
                CountryScreen.mode = 2;
                CountryScreen.nextScreen = 19;
                showDialog(pendingMessages[5], (short) 2822, null, 0);
            } else if (requestType != 6) {
                if (requestType == 7) {
                    ClanDiscipleManager.pendingAction = 6;
                    ClanDiscipleManager.runBrotherAction(13);
                } else if (requestType == 8) {
                    ClanDiscipleManager.pendingAction = 2;
                    ClanDiscipleManager.setPage(8);
                } else if (requestType != 10) {
                    if (requestType == 11) {
                        BattleResultPanel.actionKind = 16;
                        showDialog(pendingMessages[11], (short) 3706, null, 0);
                    }
                    return;
                } else if (ArmyPanel.armed && GameStateMachine.getState() != 69) {
                    ArmyPanel.armed = false;
                    ArmyPanel.message = pendingMessages[10];
                    ArmyPanel.setupHurdle();
                } else {
                    BattleResultPanel.actionKind = 8;
                    showDialog(pendingMessages[10], (short) 3706, null, 0);
                }
            } else {
                ClanDiscipleManager.pendingAction = 4;
                ClanDiscipleManager.dispatchAction(20);
            }
            return;
        }
        TipPanel.showSureDialog(LocaleStrings.localize(703, "di_提示请求失败", null));
    }

}
