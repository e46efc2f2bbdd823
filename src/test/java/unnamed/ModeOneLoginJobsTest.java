package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Jobs 18 and 19 in UI mode 1 (macros.resType=HighFull), from the program's start by keys against
 * the stand-in: the account login of state 71 leads to the hub, whose "角色切换" lists the
 * account's roles on the server (0x1003 -> 0x8003) and whose "进入游戏" enters the game with the
 * role chosen (0x1016, 0x1003 -> 0x8000, 0x1004) on the fief map of state 9; and a new account's
 * role creation with the finger tutorial that follows it (job 56).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModeOneLoginJobsTest
{
    private static GameServer server;

    /**
     * Starts the stand-in and the MIDlet in UI mode 1, as the splash sets it for resType HighFull
     * (the shipped configuration has High), and waits for the login of state 71.
     */
    static GameServer startInModeOne() throws java.io.IOException
    {
        GameServer server = GameServer.start(0);
        Midp.start("main.MainMIDlet");
        // the splash sets the host before the mode overridden below, then the layout type (1 until then)
        Midp.waitFor("the configuration", 10000, () -> ServerConfig.currentHost != null
                && GameScreen.getLayoutType() == 0);
        Midp.sleep(100);
        CopyerList.setMode((byte) 1);
        GameScreen.updateLayoutType();
        TipPanel.updateLayout();
        ServerConfig.serverHosts = new String[] {"http://127.0.0.1:" + server.port() + "/"};
        ServerConfig.currentHost = ServerConfig.serverHosts[0];
        Midp.waitFor("the mode-1 login (state 71)", 20000, () -> GameStateMachine.state == 71);
        return server;
    }

    /** Types account and password into the login of state 71 and logs in, up to the hub. */
    static void loginToHub(String user)
    {
        Midp.waitFor("the connection check", 10000, () -> LoginScreen.state == 1 && !TipPanel.tipVisible);
        Midp.sleep(3000);
        Midp.press(Session.FIRE);
        Session.type(user);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Session.type("secret");
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the hub with the server's role (LoginScreen state 4)", 15000,
                () -> LoginScreen.state == 4 && !TipPanel.tipVisible);
        Midp.sleep(500);
    }

    /** A field of the mode-1 login screen, as it draws it. */
    static Object field(String name)
    {
        try
        {
            java.lang.reflect.Field field = LoginScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Whether the screen shows more than its background colour (the top-left pixel's). */
    static boolean drawn()
    {
        int[] corner = new int[1];
        Midp.screen().getRGB(corner, 0, 1, 0, 0, 1, 1);
        return Midp.pixelsOtherThan(Midp.screen(), corner[0] & 0xFFFFFF) > 200;
    }

    @Test
    public void chooseRoleListsTheAccountsRoleOnTheServer() throws Exception
    {
        server = startInModeOne();
        loginToHub("rider");
        // "角色切换", above "进入游戏"
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        // nextStep is set before the role list is laid out
        Midp.waitFor("the role list", 5000, () -> ((Number) field("nextStep")).intValue() == 3
                && ListManager.getItemCount("itemlistchooserole") == 1);
        assertEquals("rider", ((String[]) field("itemNames2"))[0]);
        Midp.waitFor("the list drawn", 3000, ModeOneLoginJobsTest::drawn);
        // "选择" takes the role the list has selected back to the hub
        Midp.press(Session.FIRE);
        Midp.waitFor("the hub with the role chosen", 5000, () -> ((Number) field("nextStep")).intValue() == 1);
        assertEquals("rider", field("nickname"));
        Midp.sleep(500);
    }

    @Test
    public void enterTheGameWithTheChosenRole() throws Exception
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief map (state 9)", 20000, () -> GameStateMachine.state == 9);
        assertEquals(1, server.received(0x1016));
        assertEquals(1, server.received(0x1004));
        assertEquals("rider", PlayerInfo.getPlayerName());
        // job 28: a tap on "信件", in the map's top left, opens the mail (state 24), not the chat
        Midp.waitFor("the map's buttons", 10000, () -> !TipPanel.isTipShowing() && MailJobsTest.read(CityMap.class, "menuRects") != null);
        short[][] menu = (short[][]) MailJobsTest.read(CityMap.class, "menuRects");
        Midp.tap(menu[1][0] + menu[1][2] / 2, menu[1][1] + menu[1][3] / 2);
        Midp.waitFor("the mail (state 24)", 5000, () -> GameStateMachine.state == 24);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the fief map again", 5000, () -> GameStateMachine.state == 9);
    }

    /**
     * Jobs 19 and 56 for a new account: the stand-in restarts, and its -1 to the next heartbeat
     * brings the login of state 71 back (job 25). An account registered there has no monarch, so the
     * login's 0x1003 answers code 100 with the country, which opens the role creation (LoginScreen
     * state 3), whose "切换" lists the stand-in's countries; 蜀 chosen there, its "进入游戏" makes the
     * role (0x1007) in 蜀, whose code 0 marks a new role, and the fief map it enters starts the
     * first-fief finger tutorial (state 74). The new account's first sync
     * brings the real-name notice over it, whose "关闭" returns to it; its lines go on by taps and
     * its highlights lead to the farm's build (0x1200), then to the bandits' battle, which plays
     * /script/battle.rp, and back to the fief map, where the tutorial ends.
     */
    @Test
    public void newAccountCreatesItsRoleAndGetsTheFingerTutorial() throws Exception
    {
        // once the fief map's own requests are answered, the heartbeat is the one left to get -1
        Midp.waitFor("the first sync", 10000, () -> server.received(0x1110) > 0 && !PacketPoller.busy[0] && !PacketPoller.busy[1]);
        Midp.sleep(1000);
        restartToTheLoginMenu();
        Midp.sleep(500);
        // "注册", the fifth item (the menu keeps the item the rider's login left selected)
        for (int i = 0; i < 8 && MenuManager.getSelected("comlistbeginnewlogin") != 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the registration (LoginScreen state 2)", 5000, () -> LoginScreen.state == 2);
        Midp.press(Session.FIRE);
        Session.type("rookie");
        for (int i = 0; i < 2; i++)
        {
            Midp.press(Session.DOWN);
            Midp.press(Session.FIRE);
            Session.type("secret");
        }
        // past the agreement's box and link to "注册"
        for (int i = 0; i < 3; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        // the state is set before the reply's country
        Midp.waitFor("the role creation (LoginScreen state 3) in the reply's country", 15000, () -> LoginScreen.state == 3
                && !TipPanel.tipVisible && "\u9b4f".equals(field("countryName")));
        Midp.sleep(500);
        // "切换", the fifth item, lists the stand-in's countries (LoginScreen state 6); Right picks 蜀
        for (int i = 0; i < 8 && MenuManager.getSelected("comlistcreaterole") != 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (LoginScreen state 6)", 10000, () -> LoginScreen.state == 6 && !TipPanel.tipVisible);
        assertEquals("[\u9b4f, \u8700, \u5434]", java.util.Arrays.toString((String[]) field("countryNames2")));
        Midp.press(Session.RIGHT);
        Midp.waitFor("\u8700's king", 10000, () -> field("cityLabels") != null
                && "\u5218\u5907".equals(((String[]) field("serverAddressList"))[1]));
        assertEquals("\u6210\u90fd", ((String[]) field("countryScaleNames"))[1]);
        // "选择"
        Midp.press(Session.FIRE);
        Midp.waitFor("the role creation in \u8700", 5000, () -> LoginScreen.state == 3 && "\u8700".equals(field("countryName")));
        Midp.sleep(500);
        // "进入游戏", the last button
        for (int i = 0; i < 8 && MenuManager.getSelected("comlistcreaterole") != 7; i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the tutorial (state 74)", 20000, () -> GameStateMachine.state == 74
                || GameStateMachine.state == 68 && TitleJobsTest.field(GameStateMachine.class, "savedState") == 74);
        assertEquals(1, server.received(0x1007));
        assertEquals(0, TutorialGuide.stage);
        // the role's first fief stands in 蜀's capital
        assertEquals("\u6210\u90fd", ItemStore.getName(GameStateLoader.getTimeAt(0)));
        // the new account's first sync brings the real-name notice: its "关闭" returns to the tutorial
        Midp.waitFor("the real-name notice", 45000, () -> GameStateMachine.state == 68 && GameStateMachine.subState == 1);
        Midp.sleep(500);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the tutorial again (state 74)", 5000, () -> GameStateMachine.state == 74);

        // its lines go on by taps, its highlights lead to the farm's build, which reaches the
        // server (0x1200)
        for (int line = 1; line <= 4; line++)
        {
            final int next = line;
            Midp.sleep(1500);
            Midp.tap(120, 160);
            Midp.waitFor("line " + next, 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == next);
        }
        Midp.sleep(1500);
        Midp.tap(120, 160);
        tapHighlight();
        Midp.waitFor("the farm task", 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == 5);
        Midp.press(Session.FIRE);
        Midp.waitFor("the farm's place", 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == 6);
        tapHighlight();
        Midp.waitFor("the build button", 2000, () -> TitleJobsTest.field(TutorialGuide.class, "step") == 7);
        tapHighlight();
        Midp.waitFor("the build sent", 5000, () -> server.received(0x1200) == 1);
        assertEquals(8, TitleJobsTest.field(TutorialGuide.class, "step"));

        // the farm is done in ten seconds: its quest box takes the reward, the lines go on to the
        // bandits' task, whose army is sent from the army panel by the highlights
        tapUntil(true, 20000, () -> step() == 9);
        Midp.press(Session.FIRE);
        tapUntil(false, 5000, () -> step() == 11);
        tapUntil(false, 5000, () -> step() == 12);
        tapUntil(false, 5000, () -> TitleJobsTest.field(TutorialGuide.class, "subStep2") == 1);
        tapUntil(true, 5000, () -> step() == 13);
        Midp.press(Session.FIRE);
        for (int step = 15; step <= 20; step++)
        {
            final int next = step;
            tapUntil(true, 5000, () -> step() == next);
        }
        // the battle plays from /script/battle.rp: its four lines come as the battle goes, and its
        // end returns to the fief map, where the tutorial ends
        tapUntil(true, 5000, () -> TitleJobsTest.field(TutorialGuide.class, "mode") == 1);
        assertEquals(102780476L, BattleController.unitIds[0]);
        java.util.Set<Integer> lines = new java.util.TreeSet<Integer>();
        Midp.waitFor("the battle's end", 60000, () -> {
            int step = step();
            if (step >= 2 && step <= 5)
            {
                // a line is tapped away once it has been seen typing
                if (lines.add(step))
                    Midp.sleep(1500);
                else
                    Midp.tap(120, 160);
            }
            return step == 6;
        });
        assertEquals("[2, 3, 4, 5]", lines.toString());
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief map's quest box", 5000, () -> step() == 21);
        tapUntil(true, 5000, () -> step() == 22);
        Midp.press(Session.FIRE);
        tapUntil(false, 5000, () -> GameStateMachine.state != 74);
        assertEquals(1, TutorialGuide.stage);
        assertEquals(9, GameStateMachine.state);
    }

    /** A tutorial line taller than four lines with no full-width punctuation to cut at stays one page. */
    @Test
    public void newAccountsTutorialKeepsALongLineWithoutPunctuationOnOnePage() throws Exception
    {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 40; i++)
            line.append("\u65b0\u624b\u6307\u5f15");
        java.lang.reflect.Method setText = TutorialGuide.class.getDeclaredMethod("setText", String.class);
        setText.setAccessible(true);
        setText.invoke(null, line.toString());
        assertArrayEquals(new String[] {line.toString()}, (String[]) MailJobsTest.read(TutorialGuide.class, "pages"));
    }

    /**
     * Job 13 in UI mode 1: after a restart of the stand-in the rider's hub chooses the second
     * server, newer than the client; its "进入游戏" asks for the update of the script tables, whose
     * prompt (nextStep 6) is drawn, and fire downloads it.
     */
    @Test
    public void movingToTheNewServerDrawsItsUpdatePrompt() throws Exception
    {
        restartToTheLoginMenu();
        for (int i = 0; i < 8 && MenuManager.getSelected("comlistbeginnewlogin") != 0; i++)
            Midp.press(Session.UP);
        loginToHub("rider");
        // "选择服务器", two above "进入游戏", then the list's second server
        for (int i = 0; i < 4 && MenuManager.getSelected("comlistLogin") != 2; i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the server list (state 5)", 5000, () -> LoginScreen.state == 5);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the hub again", 5000, () -> LoginScreen.state == 4);
        long bundled = CopyerList.getScriptDate();
        for (int i = 0; i < 4 && MenuManager.getSelected("comlistLogin") != 4; i++)
            Midp.press(Session.DOWN);
        // the passport takes one request at a time: the list's is answered first
        Midp.waitFor("the passport idle", 10000, () -> !(Boolean) MailJobsTest.read(PassportSession.class, "pending")
                && MailJobsTest.read(PassportSession.class, "pendingData") == null);
        Midp.press(Session.FIRE);
        // downloadStep 1 is set after the prompt, which asks its first drawing
        // (TipPanel.drawTipOverlay) to dim the screen once (tipPending)
        Midp.waitFor("the update's prompt", 10000, () -> ((Number) field("downloadStep")).intValue() == 1
                && LocaleStrings.localize(1482, "di_\u63D0\u793A\u6E38\u620F\u5BB9\u66F4", null).equals(TipPanel.getTipMessage()));
        Midp.waitFor("the prompt drawn", 3000, () -> !TipPanel.tipPending);
        Midp.press(Session.FIRE);
        Midp.waitFor("the update stored", 20000, () -> CopyerList.getScriptDate() > bundled);
    }

    /**
     * Jobs 19 and 26 for a mode-1 player: after a restart of the stand-in the rider's
     * country, 魏, falls before his login (the console's {@code fall}); the login's 0x1003 still
     * lists his role, with no country, and the hub's "进入游戏" enters the game, whose next
     * heartbeat shows the tip of state 50; the country list of state 52 has the two countries
     * left, and joining the first, 蜀 (0x100B), brings him back to the fief map in it.
     */
    @Test
    public void roleWhoseCountryFellLogsInAgainAndJoinsAnother() throws Exception
    {
        Midp.waitFor("a sync", 10000, () -> server.received(0x1110) > 0 && !PacketPoller.busy[0] && !PacketPoller.busy[1]);
        Midp.sleep(1000);
        restartToTheLoginMenu();
        // the rider's player, on the wire, is made in the new world before its country falls
        new GameServerWireTest().login(server, "rider", "secret");
        server.command("fall \u9b4f");
        for (int i = 0; i < 8 && MenuManager.getSelected("comlistbeginnewlogin") != 0; i++)
            Midp.press(Session.UP);
        loginToHub("rider");
        assertEquals("rider", ((String[]) field("itemNames2"))[0]);
        for (int i = 0; i < 4 && MenuManager.getSelected("comlistLogin") != 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip (state 50)", 30000, () -> GameStateMachine.state == 50
                && LocaleStrings.localize(2255, "di_\u63d0\u793a\u706d\u56fd", null).equals(TipPanel.getTipMessage()));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000,
                () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 2);
        assertEquals("[\u8700, \u5434]", java.util.Arrays.toString((String[]) MailJobsTest.read(CountryScreen.class, "countryNames")));
        long chosen = ((long[]) MailJobsTest.read(CountryScreen.class, "countryIds"))[0];
        Midp.sleep(300);
        // up into the list, its first country's details, whose first button is "直接加入" for a
        // login with no country (PlayerInfo.getCap() -1), and yes to the request and to the change
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the details", 10000, () -> !TipPanel.tipVisible && TitleJobsTest.field(CountryScreen.class, "screenState") == 4);
        Midp.sleep(1000);
        Midp.press(Session.FIRE);
        CountryFallJobTest.confirmTheChange();
        Midp.waitFor("the fief map again (state 9) in \u8700", 20000, () -> GameStateMachine.state == 9 && PlayerInfo.getCap() == chosen);
        assertEquals(1, server.received(0x100B));
    }

    /** Restarts the stand-in, whose -1 to the next heartbeat brings the login of state 71 back, and closes its tip. */
    private static void restartToTheLoginMenu() throws java.io.IOException
    {
        server.stop();
        server = GameServer.start(server.port());
        Midp.waitFor("the login again (state 71)", 30000, () -> GameStateMachine.state == 71 && TipPanel.tipVisible);
        Midp.sleep(500);
        Midp.press(Session.FIRE);
        Midp.waitFor("the login's menu", 5000, () -> LoginScreen.state == 1 && !TipPanel.tipVisible);
    }

    private static int step()
    {
        return TitleJobsTest.field(TutorialGuide.class, "step");
    }

    /** Taps the tutorial's highlight, or the screen, until the condition holds. */
    private static void tapUntil(boolean highlight, long millis, Midp.Condition done)
    {
        Midp.waitFor("the tutorial's next step", millis, () -> {
            Midp.sleep(500);
            if (highlight)
                tapHighlight();
            else
                Midp.tap(120, 160);
            Midp.sleep(300);
            return done.holds();
        });
    }

    /** Taps the middle of the rectangle the tutorial highlights. */
    private static void tapHighlight()
    {
        short[] rect = (short[]) MailJobsTest.read(TutorialGuide.class, "rect");
        Midp.sleep(300);
        Midp.tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
    }
}
