/*
 * Runs the startup splash as a small state machine on screenState. State 0 shows cLogo.png for
 * three seconds. State 1 shows gLogo.png while client data loads, then hands off to login or the
 * main menu. State 2, reached through routeSplash, shows cLogo.png with enter and exit buttons.
 * startSplash picks the first state, drawSplash paints the current one and starts its timers, and
 * updateSplash checks timers and input to move on.
 */
package unnamed;

import main.MainCanvas;

public final class SplashScreen {
    /**
     * 0 = cLogo timer, 1 = gLogo timer and loading, 2 = cLogo with two buttons.
     */
    private static int screenState = 0;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * -1 means not yet painted. drawSplash stamps it on the first frame, so the three-second wait
     * counts from when the logo is visible.
     */
    private static long logoStartTime;
    private static long gLogoStartTime;
    /**
     * Set on the first gLogo frame so the four loads in drawSplash run once. updateSplash also
     * requires it before handing off.
     */
    private static boolean gLogoShown;

    static {
        ThreadUtil.log("\u591a\u8bed\u8a00\u63d0\u53d6\u5668\u6b63\u5728\u521d\u59cb\u53161111\uff01\uff01\uff01");
        // Reads the whole sentence resource, closes the stream, then passes the bytes to
        // LocaleStrings.init, so later localize calls in this class have their data.
        DataReader.openResource("/script/sentence.txt", "sentence");
        byte sentenceBytes[] = DataReader.readAllBytes("sentence");
        DataReader.closeInput("sentence");
        LocaleStrings.init(sentenceBytes);
        screenWidth = ThreadUtil.getScreenWidth();
        screenHeight = ThreadUtil.getScreenHeight();
        // Both timers start at -1, meaning not started.
        logoStartTime = -1L;
        gLogoStartTime = -1L;
    }

    /**
     * Step 0 is the first launch: it loads config, takes the first passport as the current host,
     * sets keypad and resource modes, then shows cLogo for listed motherId values or goes straight
     * to gLogo. Any other step goes to routeSplash.
     */
    public static void startSplash(int step) {
        screenHeight = ThreadUtil.getScreenHeight();
        if (step == 0) {
            String passports[] = null;
            AppConfig.loadConfig();
            ServerConfig.serverHosts = passports = AppConfig.getPassports();
            // The passport array must have at least one entry.
            ServerConfig.currentHost = passports[0];
            if (AppConfig.getTypeNum().equals("109"))
                MainCanvas.keypadMode = 1;
            else
                MainCanvas.keypadMode = 0;
            if (!AppConfig.getResType().equals("HighFull"))
                CopyerList.setMode((byte) 0);
            else
                CopyerList.setMode((byte) 1);
            GameScreen.updateLayoutType();
            TipPanel.updateLayout();
            // && binds tighter than ||, so the "wjtx" channel check applies only to the motherId
            // it is paired with; every other listed motherId shows cLogo first.
            if (AppConfig.getMotherId().equals("dangle") || AppConfig.getMotherId().equals("jiugame") || AppConfig.getMotherId().equals("UC") || AppConfig.getMotherId().equals("feiliu") || AppConfig.getMotherId().equals("anzhi") || AppConfig.getMotherId().equals("appstoreUCZB") || AppConfig.getMotherId().equals("appstoreTX") || AppConfig.getMotherId().equals("tiantian") || AppConfig.getMotherId().equals("txdt") || AppConfig.getMotherId().equals("gamebox") && AppConfig.getChannelId().equals("wjtx") || AppConfig.getMotherId().equals("aigame") || AppConfig.getMotherId().equals("tianyi")) {
                screenState = 0;
                logoStartTime = -1L;
                UiDraw.loadImage("cLogo.png");
            } else {
                showGLogo();
            }
        } else {
            routeSplash();
        }
    }

    public static void updateSplash() {
        if (screenState == 0) {
            // Nothing happens until drawSplash has painted once and stamped logoStartTime.
            if (logoStartTime != -1L && GameStateMachine.getElapsed() - logoStartTime >= 3000L)
                showGLogo();
            return;
        }
        if (screenState == 1) {
            // showGLogo resets this to -1, so the clock starts on the first update after the
            // switch.
            if (gLogoStartTime < 0L)
                gLogoStartTime = GameStateMachine.getElapsed();
            // Handoff needs both three seconds and at least one painted gLogo frame, so the data
            // loads have already run.
            if (GameStateMachine.getElapsed() - gLogoStartTime >= 3000L && gLogoShown) {
                UiDraw.removeImage("cLogo.png");
                UiDraw.removeImage("gLogo.png");
                CopyerList.checkScriptUpdate();
                TipPanel.resetFrames(0);
                if (CopyerList.getMode() == 0 && AppConfig.getOs().equals("j2me")) {
                    GameScreen.enterLockedMode((byte) 1);
                    GameScreen.chooseBackgroundImage();
                }
                CopyerList.isJ2meBuild();
                // Mode 1 goes to login through states 0 and 71; any other mode goes to state 2 and
                // the main menu.
                if (CopyerList.getMode() == 1) {
                    GameStateMachine.setState(0);
                    LoginScreen.show();
                    GameStateMachine.setState(71);
                } else {
                    GameStateMachine.setState(2);
                    MainMenu2.showMainMenu();
                }
            }
            return;
        }
        if (screenState == 2) {
            int choice = -1;
            // Touch boxes are the 50x50 squares in the bottom-left and bottom-right corners. Key
            // codes 0x20000 and 0x40000 choose the same two options.
            if (WindowRegistry.fillRect(1, 0, screenHeight - 50, 50, 50))
                choice = 0;
            else if (WindowRegistry.fillRect(1, screenWidth - 50, screenHeight - 50, 50, 50))
                choice = 1;
            else if (WindowRegistry.isKeyPressed(0x20000))
                choice = 0;
            else if (WindowRegistry.isKeyPressed(0x40000))
                choice = 1;
            // Choice 0 opens the exit address and quits, while choice 1 only quits.
            if (choice == 0) {
                String url;
                // Only when the channel equals the fixed base value is a trailing slash ensured
                // and the visit query appended, carrying version, auth key, channel number and
                // user name. Any other value is opened unchanged.
                if ((url = AppConfig.getExitNetChannel()).equals("http://portal.example")) {
                    if (!url.endsWith("/"))
                        url = new StringBuffer().append(url).append("/").toString();
                    url = new StringBuffer().append(url).append("visit.action?ver=").append(ServerConfig.getStoredVersion()).append("&cType=").append(ServerConfig.getAuthKey()).append("&channel=").append(AppConfig.getChannelNum()).append("&userID=").append(LoginScreen2.userName).toString();
                }
                ThreadUtil.openUrl(url);
                ThreadUtil.exitApp();
            } else if (choice == 1) {
                ThreadUtil.exitApp();
            }
        }
    }

    public static void drawSplash() {
        if (screenState == 0) {
            // One motherId gets a fixed fill colour; all others use palette entry 1.
            if (AppConfig.getMotherId().equals("jiugame"))
                UiDraw.setColor(0xF68538);
            else
                UiDraw.setColor(GameScreen.palette[1]);
            UiDraw.fillRect(0, 0, screenWidth, screenHeight);
            // Centres the image by halving the leftover space. For example, a 240-wide screen and
            // a 100-wide image give x = 70.
            UiDraw.drawCachedImage("cLogo.png", (screenWidth - UiDraw.getImageWidth("cLogo.png")) / 2, (screenHeight - UiDraw.getImageHeight("cLogo.png")) / 2, 0, 0);
            if (logoStartTime == -1L)
                logoStartTime = GameStateMachine.getElapsed();
        } else if (screenState == 1) {
            UiDraw.setColor(GameScreen.palette[1]);
            UiDraw.fillRect(0, 0, screenWidth, screenHeight);
            UiDraw.drawCachedImage("gLogo.png", (screenWidth - UiDraw.getImageWidth("gLogo.png")) / 2, (screenHeight - UiDraw.getImageHeight("gLogo.png")) / 2, 0, 0);
            // The first gLogo frame triggers the four loads once; gLogoShown then lets
            // updateSplash hand off.
            if (!gLogoShown) {
                gLogoShown = true;
                CopyerList.loadPassportUrl();
                CopyerList.loadScriptInfo();
                CopyerList.loadSettings();
                CopyerList.loadGameData();
            }
        }  else if (screenState == 2) {
            UiDraw.getFontHeight();
            if (AppConfig.getMotherId().equals("jiugame"))
                UiDraw.setColor(0xF68538);
            else
                UiDraw.setColor(GameScreen.palette[1]);
            UiDraw.fillRect(0, 0, screenWidth, screenHeight);
            UiDraw.drawCachedImage("cLogo.png", (screenWidth - UiDraw.getImageWidth("cLogo.png")) / 2, (screenHeight - UiDraw.getImageHeight("cLogo.png")) / 2, 0, 0);
            // The two 70-wide panels sit in the bottom-left and bottom-right corners, where
            // updateSplash tests for touches.
            int frameHeight = TipPanel.getFrameHeight(12);
            TipPanel.drawTextPanel(0, GameScreen.screenHeight - frameHeight, 8, 70, "\u8FDB\u5165", false);
            String str = LocaleStrings.localize(166, "di_\u6309\u94ae\u9000\u51fa", null);
            TipPanel.drawTextPanel(screenWidth - 70, GameScreen.screenHeight - frameHeight, 8, 70, str, false);
        }

    }

    /**
     * Switches to state 1 and loads gLogo; resetting the timer to -1 makes updateSplash start
     * counting afresh.
     */
    private static void showGLogo() {
        screenState = 1;
        UiDraw.loadImage("gLogo.png");
        gLogoStartTime = -1L;
    }

    /**
     * Follows the same rule as the exit button in updateSplash, but starts from
     * AppConfig.getGwChannel. The channel comes back unchanged unless it equals the fixed base
     * value.
     */
    public static String getVisitUrl() {
        String url;
        if ((url = AppConfig.getGwChannel()).equals("http://portal.example")) {
            if (!url.endsWith("/"))
                url = new StringBuffer().append(url).append("/").toString();
            url = new StringBuffer().append(url).append("visit.action?ver=").append(ServerConfig.getStoredVersion()).append("&cType=").append(ServerConfig.getAuthKey()).append("&channel=").append(AppConfig.getChannelNum()).append("&userID=").append(LoginScreen2.userName).toString();
        }
        return url;
    }

    static void routeSplash() {
        screenHeight = ThreadUtil.getScreenHeight();
        // Exact-match values in this test do not catch longer ids that share their start; those
        // fall through to the prefix tests below. Matching ids show the state 2 button screen.
        if (AppConfig.getMotherId().startsWith("paopao") || AppConfig.getMotherId().startsWith("XUCZB") || AppConfig.getMotherId().equals("jiugame") || AppConfig.getMotherId().equals("dangle") || AppConfig.getMotherId().equals("UC") || AppConfig.getMotherId().equals("feiliu") || AppConfig.getMotherId().equals("YueNan")) {
            GameStateMachine.setState(0);
            screenState = 2;
            UiDraw.loadImage("cLogo.png");
        } else if (AppConfig.getMotherId().startsWith("UCZB")) {
            // Two channel-number prefixes quit at once; all other channels under this prefix get
            // the button screen.
            if (AppConfig.getChannelNum().startsWith("000036") || AppConfig.getChannelNum().startsWith("000041")) {
                ThreadUtil.exitApp();
            } else {
                GameStateMachine.setState(0);
                screenState = 2;
                UiDraw.loadImage("cLogo.png");
            }
        } else if (AppConfig.getMotherId().startsWith("dangleY")) {
            // Only this exact channel number gets the button screen; every other channel quits.
            if (AppConfig.getChannelNum().equals("0000430000")) {
                GameStateMachine.setState(0);
                screenState = 2;
                UiDraw.loadImage("cLogo.png");
            } else {
                ThreadUtil.exitApp();
            }
        } else {
            // Any motherId not matched above quits without showing a screen.
            ThreadUtil.exitApp();
        }
    }
}
