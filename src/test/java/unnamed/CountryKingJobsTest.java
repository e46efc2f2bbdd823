package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Job 37 by a king, from the town by keys: the stand-in's own account caocao, whose monarch is
 * 曹操, the king of 魏, above level 30. The sync's office table names the king's office 国王,
 * which opens the appointments, the techs' points and the treasury's distribution, the join
 * requests, the vagrants, the alliances and the abdication; the country's trends list its
 * battles and its news; the king's notice is the country's; a monarch above level 30 donates.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CountryKingJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void login() throws Exception
    {
        server = Session.enterTown("caocao");
        Session.firstSync();
    }

    private static int field(String name)
    {
        return TitleJobsTest.field(CountryScreen.class, name);
    }

    /** The country's rows (key 3), and the row of that index chosen from the buttons below. */
    private static void row(int index)
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
        for (int i = 0; i < 3; i++)
            Midp.press(Session.UP);
        for (int i = 0; i < index; i++)
            Midp.press(Session.DOWN);
        Midp.waitFor("the row", 2000, () -> ListManager.getSelected("situation") == index);
        Midp.press(Session.FIRE);
    }

    /** The techs' row: the king adds one of the country's three free points to its attack (0x1408). */
    @Test
    public void a_theKingAddsATechPoint() throws Exception
    {
        row(6);
        Midp.waitFor("the techs", 2000, () -> field("subScreen") == 10);
        assertEquals(3, SessionConfig.getScoreLimit());
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the confirmation", 2000, () -> String.valueOf(TipPanel.getTipMessage()).startsWith("\u786e\u5b9a"));
        Midp.press(Session.FIRE);
        Midp.waitFor("the point added", 5000, () -> server.received(0x1408) == 1 && SessionConfig.getLivesLeft() == 1);
        assertEquals(2, SessionConfig.getScoreLimit());
        // the page's own return
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        town();
    }

    /** Back to the town by each page's return, the right soft key. */
    private static void town()
    {
        for (int i = 0; i < 8 && GameStateMachine.state != 6; i++)
        {
            Midp.press(Session.SOFT_RIGHT);
            Midp.sleep(500);
        }
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);
    }

    /** The country's rows (key 3), through the treasury (left soft key) and back. */
    private static void rows()
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the treasury", 2000, () -> field("subScreen") == 14 && field("mode3") == 0);
    }

    /** The notice's button: the king's text (0x140E) is the country's notice. */
    @Test
    public void b_theKingsNoticeIsKept() throws Exception
    {
        rows();
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the country's rows again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.UP);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the announcement's editor", 2000, () -> CountryScreen.mode == 1);
        Midp.press(Session.FIRE);
        Session.type("Wei notice");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the notice kept", 5000, () -> server.received(0x140E) == 1 && "Wei notice".equals(SessionConfig.getHeaderText()));
        town();
    }

    /**
     * The treasury: the king applies for copper (0x1422) and, above level 30, donates copper
     * (0x140C), refused past his purse, whose prestige reaches his role; the treasury's copper,
     * all of it, goes to 关羽 (0x141D, 0x141E), whose reply leaves none to distribute.
     */
    @Test
    public void c_theTreasuryGrantsTakesAndDistributes() throws Exception
    {
        rows();
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the application's form", 2000, () -> field("mode3") == 9);
        Midp.press(Session.FIRE);
        Session.type("1000");
        for (int i = 0; i < 3; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the application granted", 5000, () -> server.received(0x1422) == 1 && field("mode3") == 0
                && LocaleStrings.localize(573, "di_\u63d0\u793a\u7533\u8bf7\u63d0\u4ea4", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip closed", 2000, () -> !TipPanel.isTipShowing());

        Midp.press(Session.FIRE);
        Midp.waitFor("the donation's page", 2000, () -> field("mode3") == 4);
        // more copper than the purse holds is refused (-4, 提示捐献超过)
        donate("1000000");
        Midp.waitFor("the refusal", 5000, () -> server.received(0x140C) == 1
                && LocaleStrings.localize(554, "di_\u63d0\u793a\u6350\u732e\u8d85\u8fc7", null).equals(TipPanel.getTipMessage()));
        // fire closes the tip and presses the treasury's donation button again
        Midp.press(Session.FIRE);
        Midp.waitFor("the donation's page again", 2000, () -> !TipPanel.isTipShowing() && field("mode3") == 4);
        donate("10000");
        Midp.waitFor("the donation", 5000, () -> server.received(0x140C) == 2 && "\u6350\u732e\u6210\u529f!".equals(TipPanel.getTipMessage()));
        // its prestige, 100 copper a point, reaches the role with the next sync
        Midp.waitFor("the prestige", 25000, () -> PlayerInfo.getTimer() == 220L);

        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the members to give to", 5000, () -> field("mode3") == 17 && ListManager.getItemCount("memberrank") == 3);
        Midp.press(Session.UP);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("what 关羽 may be given", 5000, () -> server.received(0x141D) == 1 && field("mode3") == 6);
        // the page shows the reply's text (565), his name and amounts, in place of its request's
        assertTrue(((String) MailJobsTest.read(CountryScreen.class, "donateMessage")).contains("\u5173\u7fbd"));
        Midp.press(Session.FIRE);
        Midp.waitFor("the copper's amount", 2000, () -> field("mode3") == 19);
        Midp.press(Session.SOFT_LEFT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the distribution", 5000, () -> server.received(0x141E) == 1 && SessionConfig.getSlotTime7() == 0L
                && TipPanel.getTipMessage().startsWith("\u56fd\u5e93\u5206\u914d\u7ed9\u5173\u7fbd"));
        // the members again: their return leads to the treasury's buttons
        Midp.waitFor("the members again", 2000, () -> field("mode3") == 17);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the treasury's buttons again", 2000, () -> field("mode3") == 0);
        town();
    }

    /** On the donation's page, its copper: the amount typed in its field, then confirmed. */
    private static void donate(String copper)
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the copper's amount", 2000, () -> field("mode3") == 13);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Session.type(copper);
        Midp.press(Session.SOFT_LEFT);
        Midp.press(Session.FIRE);
    }

    /**
     * The members' row lists the members with their offices (0x1406 tab 4); its first button
     * leads to the ranks of officials (0x1416), where the first office, 丞相, is given to the
     * second member of the score list, 关羽 (0x1418).
     */
    @Test
    public void d_theKingAppointsALordToAnOffice() throws Exception
    {
        assertEquals("\u56fd\u738b", SessionConfig.lookupText(PlayerInfo.getIndex()));
        row(5);
        Midp.waitFor("the members to appoint from", 5000, () -> field("manageMode") == 8
                && ListManager.getItemCount("member") == 3 && !TipPanel.isTipShowing());
        short[] offices = (short[]) MailJobsTest.read(CountryScreen.class, "memberIcons");
        assertEquals("\u56fd\u738b", SessionConfig.lookupText(offices[0]));
        assertEquals("\u56fd\u6c11", SessionConfig.lookupText(offices[1]));
        // the king, whose role the account took at its first login, is listed once, male
        assertEquals(1, ((byte[][]) MailJobsTest.read(CountryScreen.class, "memberGenders"))[0][0]);
        Midp.press(Session.FIRE);
        Midp.waitFor("the manage tabs", 2000, () -> field("manageMode") == 0);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the ranks of officials", 5000, () -> ListManager.getItemCount("point") == 3);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the first rank's offices", 2000, () -> field("dutyStep") == 2 && ListManager.getItemCount("dutymana") == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the vacant office's popup", 2000, () -> field("dutyStep") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the members to choose from", 5000, () -> field("dutyStep") == 4 && ListManager.getItemCount("memberrank") == 3);
        Midp.press(Session.UP);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the appointment", 5000, () -> server.received(0x1418) == 1 && !TipPanel.isTipShowing());
        String[][] holders = (String[][]) MailJobsTest.read(CountryScreen.class, "buttonNames");
        assertEquals("\u5173\u7fbd", holders[0][0]);
        // back by the returns: the manage tabs, whose point tab has lost its buttons, the recruit
        // tab, the members, the country's rows
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the manage tabs", 2000, () -> field("manageMode") == 0);
        Midp.press(Session.LEFT);
        Midp.waitFor("the recruit tab's list (0x1410)", 5000, () -> field("manageTab") == 0 && server.received(0x1410) == 2);
        town();
    }

    /**
     * A player on the wire (GameServerWireTest) chooses a country by name: its id from 0x100A,
     * then 0x100B; the reply's result and message.
     */
    private static Object[] choose(GameServerWireTest player, String country) throws IOException
    {
        DataInputStream info = player.ask(0x100A, (byte) 1, country, (byte) 1);
        info.skipBytes(info.available() - 8);
        DataInputStream in = player.ask(0x100B, info.readLong());
        return new Object[] {(int) in.readByte(), in.readUTF()};
    }

    /**
     * The members' row (the members to appoint from), then their first button: the manage tabs;
     * the number of members listed.
     */
    private static int manageTabs()
    {
        row(5);
        Midp.waitFor("the members", 5000, () -> field("manageMode") == 8 && !TipPanel.isTipShowing());
        int members = ListManager.getItemCount("member");
        Midp.press(Session.FIRE);
        Midp.waitFor("the manage tabs", 2000, () -> field("manageMode") == 0 && field("manageTab") == 0);
        return members;
    }

    /** The first manage tab's third button, the join mode's page: the mode of that row (0x1412), and back. */
    private static void joinMode(int mode)
    {
        Midp.waitFor("the requests' buttons", 5000, () -> field("recruitMode") == 1 && !TipPanel.isTipShowing());
        for (int i = 0; i < 7 && MenuManager.getSelected("recruit") != 2; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the join mode's page", 2000, () -> field("manageMode") == 2);
        for (int i = 0; i < 4 && MenuManager.getSelected("recruitSet") != mode; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the mode kept", 5000, () -> field("applyStatus") == mode && !TipPanel.isTipShowing());
        for (int i = 0; i < 4 && MenuManager.getSelected("recruitSet") != 3; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the manage tabs", 2000, () -> field("manageMode") == 0);
    }

    /**
     * A newcomer on the wire: registered at the passport, its first login finds no monarch (0x8000
     * result 1), and it makes one (0x1006) named after the account.
     */
    private static GameServerWireTest newcomer(String user) throws IOException
    {
        new URL("http://127.0.0.1:" + server.port() + "/system/user/register.action?username=" + user + "&password=pw").openStream().close();
        GameServerWireTest player = new GameServerWireTest();
        assertEquals(1, player.account(server, user, "pw"));
        assertEquals(0, player.ask(0x1006, user, (byte) 1, (byte) 0).readByte());
        return player;
    }

    /**
     * The first manage tab: the king asks for approval (0x1412); two newcomers on the wire, whose
     * monarchs are no country's members yet, choose 魏 (0x100B) and are told their requests wait;
     * the tab again lists both (0x1410); the first is approved (0x1414) and joins, the second
     * deleted, and his next login has him choose a country again (0x8000 result 2); the tab's
     * return lists the members (0x1406), the new one with them. Where the king takes no one,
     * choosing 魏 is refused.
     */
    @Test
    public void h_theKingApprovesOneJoinRequestAndDeletesAnother() throws Exception
    {
        GameServerWireTest applicant = newcomer("alpha");
        GameServerWireTest latecomer = newcomer("beta");
        final int members = manageTabs();
        joinMode(1);
        assertEquals(Arrays.asList(1, "\u5df2\u5411\u9b4f\u7533\u8bf7\u52a0\u5165\uff0c\u7b49\u5f85\u5ba1\u6279"),
                Arrays.asList(choose(applicant, "\u9b4f")));
        assertEquals(1, choose(latecomer, "\u9b4f")[0]);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the offices' tab", 5000, () -> field("manageTab") == 1);
        Midp.press(Session.LEFT);
        Midp.waitFor("the two requests", 5000, () -> ListManager.getItemCount("recruit") == 2);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the request's popup", 2000, () -> field("manageMode") == 2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the first approved", 5000, () -> server.received(0x1414) == 1 && ListManager.getItemCount("recruit") == 1
                && !TipPanel.isTipShowing());
        assertEquals("beta", ((String[]) MailJobsTest.read(CountryScreen.class, "recruitNames"))[0]);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the request's popup", 2000, () -> field("manageMode") == 2);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the second deleted", 5000, () -> server.received(0x1414) == 2 && ListManager.getItemCount("recruit") == 0);
        assertEquals(2, latecomer.account(server, "beta", "pw"));
        // the last button: the members, with the one approved
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the members", 5000, () -> field("manageMode") == 8 && ListManager.getItemCount("member") == members + 1);

        Midp.press(Session.FIRE);
        Midp.waitFor("the manage tabs", 2000, () -> field("manageMode") == 0);
        joinMode(2);
        assertEquals(Arrays.asList(1, "\u9b4f\u62d2\u7edd\u52a0\u5165"), Arrays.asList(choose(latecomer, "\u9b4f")));
        town();
    }

    /** In the members' rank list, the row of that name chosen from its buttons. */
    private static void chooseMember(String name)
    {
        Midp.waitFor("the members' ranks", 5000, () -> ListManager.getItemCount("memberrank") > 0 && !TipPanel.isTipShowing());
        final int row = Arrays.asList(((String[][]) MailJobsTest.read(CountryScreen.class, "memberNames2"))[1]).indexOf(name);
        assertTrue(name, row >= 0);
        Midp.press(Session.UP);
        for (int i = 0; i < row; i++)
            Midp.press(Session.DOWN);
        Midp.waitFor("the row of " + name, 2000, () -> ListManager.getSelected("memberrank") == row);
        Midp.press(Session.FIRE);
    }

    /**
     * The third manage tab lists the vagrants (0x141A); its first button sets one from the
     * members (0x141C): the king himself is refused, 关羽 leaves his office (丞相) as a vagrant
     * (游民); restored, none is left.
     */
    @Test
    public void i_theKingSetsAVagrantAndRestoresHim() throws Exception
    {
        manageTabs();
        Midp.press(Session.RIGHT);
        Midp.press(Session.RIGHT);
        Midp.waitFor("no vagrants", 5000, () -> field("manageTab") == 2 && server.received(0x141A) == 1
                && field("walkerMode") == 1 && !TipPanel.isTipShowing());
        Midp.press(Session.FIRE);
        chooseMember("\u66f9\u64cd");
        Midp.waitFor("the confirmation", 2000, () -> field("recruitStep") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the king refused", 5000, () -> server.received(0x141C) == 1
                && LocaleStrings.localize(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip closed", 2000, () -> !TipPanel.isTipShowing() && field("manageMode") == 0);

        Midp.press(Session.FIRE);
        chooseMember("\u5173\u7fbd");
        Midp.waitFor("the confirmation", 2000, () -> field("recruitStep") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("关羽 a vagrant", 5000, () -> server.received(0x141C) == 2 && ListManager.getItemCount("walker") == 1
                && !TipPanel.isTipShowing());
        String[] members = ((String[][]) MailJobsTest.read(CountryScreen.class, "memberNames2"))[0];
        short[] offices = (short[]) MailJobsTest.read(CountryScreen.class, "memberIcons");
        assertEquals("\u6e38\u6c11", SessionConfig.lookupText(offices[Arrays.asList(members).indexOf("\u5173\u7fbd")]));
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the restoring dialog", 2000, () -> field("recruitStep") == 4);
        Midp.press(Session.FIRE);
        Midp.waitFor("关羽 restored", 5000, () -> server.received(0x141C) == 3 && ListManager.getItemCount("walker") == 0);
        town();
    }

    /**
     * The king's own page (the country's second tab): its office button abdicates (0x142F) in
     * favour of 关羽, with the time left; the button again, while it runs, cancels it (0x142D).
     * Abdicating again, the crown passes once the time is up: the sync makes 关羽 the king and
     * 曹操 a citizen.
     */
    @Test
    public void j_theKingHandsTheCrownToAMember() throws Exception
    {
        abdicate();
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the page again", 2000, () -> CountryScreen.mode == 0);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cancel's question", 2000, () -> LocaleStrings.localize(454, "di_\u63d0\u793a\u53d6\u6d88\u7985\u8ba9", null)
                .equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the abdication cancelled", 5000, () -> server.received(0x142D) == 1 && SessionConfig.getExtraValue() == 0L
                && LocaleStrings.localize(593, "di_\u63d0\u793a\u53d6\u6d88\u6210\u529f", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip closed", 2000, () -> !TipPanel.isTipShowing());

        abdicate();
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the crown passed", 90000, () -> "\u5173\u7fbd".equals(SessionConfig.getBonusLabel())
                && "\u56fd\u6c11".equals(SessionConfig.lookupText(PlayerInfo.getIndex())) && SessionConfig.getExtraValue() == 0L);
        town();
    }

    /** From the town, the king's page and its office button: 关羽 chosen, the abdication's panel. */
    private static void abdicate()
    {
        if (GameStateMachine.state == 6)
        {
            Midp.press(Canvas.KEY_NUM3);
            Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
            Midp.press(Session.RIGHT);
            Midp.waitFor("the king's page", 2000, () -> field("currentTab") == 1 && field("rewardFocus") == 1);
            Midp.sleep(300);
        }
        Midp.press(Session.FIRE);
        Midp.waitFor("the question", 2000, () -> field("phaseDetailState") == 7 && field("nextScreen") == 13);
        Midp.press(Session.FIRE);
        Midp.waitFor("the members", 2000, () -> field("phaseDetailState") == 9);
        chooseMember("\u5173\u7fbd");
        Midp.waitFor("the successor's question", 2000, () -> field("phaseDetailState") == 11);
        Midp.press(Session.FIRE);
        // the reply sets the state, then the panel's text (onTitleTimeLeft)
        Midp.waitFor("the abdication's panel", 5000, () -> field("phaseDetailState") == 15 && "\u5173\u7fbd".equals(SessionConfig.getExtraText())
                && MailJobsTest.read(CityInfoPanel.class, "equipNameA") != null);
        String panel = (String) MailJobsTest.read(CityInfoPanel.class, "equipNameA");
        assertTrue(panel, panel.startsWith("\u8ba9\u4f4d\u7ed9\u5173\u7fbd") && panel.endsWith("00:00:30"));
    }

    /** The country's tab of that index: key 3, then the right key (the trends' and the legions' own tabs come between). */
    private static void tab(int index)
    {
        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country's rows", 5000, () -> GameStateMachine.state == 8 && ListManager.getItemCount("situation") == 7);
        for (int i = 0; i < 8 && field("currentTab") != index; i++)
            Midp.press(Session.RIGHT);
        Midp.waitFor("the tab", 2000, () -> field("currentTab") == index);
    }

    /** The alliance tab's focus: 0 the allies, 1 the candidates' button, 2 the requests' button. */
    private static void allyFocus(int focus)
    {
        for (int i = 0; i < 3 && field("allyFocus") != focus; i++)
            Midp.press(field("allyFocus") < focus ? Session.DOWN : Session.UP);
        Midp.waitFor("the alliance tab's focus", 2000, () -> field("allyFocus") == focus);
    }

    private static String tip()
    {
        return String.valueOf(TipPanel.getTipMessage());
    }

    /**
     * The country's trends (key 3, the third tab): a stage the king fights (key 5, 0x1904) is his
     * country's battle (0x142C tab 0); fire on it opens its military page (0x142E), an attack's:
     * the walls of 许昌, where the war news has it fought, and each side's soldiers; its first
     * button asks again, the right soft key's (its return) leads back to the trends.
     */
    @Test
    public void e_theCountrysBattleOpensItsMilitaryPage() throws Exception
    {
        Midp.press(Canvas.KEY_NUM5);
        Midp.waitFor("the stages", 5000, () -> GameStateMachine.state == 60 && ListManager.getItemCount("hurdlelist") > 0);
        Midp.press(Session.FIRE);
        Midp.waitFor("the battle (state 14)", 10000, () -> GameStateMachine.state == 14);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the way back", 2000, () -> tip().equals(LocaleStrings.localize(958, "di_\u63d0\u793a\u8fd4\u56de\u4e16\u754c", null)));
        Midp.press(Session.FIRE);
        Midp.waitFor("the town", 5000, () -> GameStateMachine.state == 6);

        tab(2);
        Midp.waitFor("the battles", 5000, () -> server.received(0x142C) == 1 && ListManager.getItemCount("trends") == 1);
        assertTrue(((String[]) MailJobsTest.read(CountryScreen.class, "militaryLabels"))[0].startsWith("\u66f9\u64cd\u653b\u57ce1\uff1a"));
        // from the page buttons up to the row
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the military page", 5000, () -> CountryScreen.mode == 3 && field("enemyMode") == 1 && server.received(0x142E) == 1);
        assertEquals("\u653b\u57ce1", MailJobsTest.read(CountryScreen.class, "locationName"));
        assertEquals("\u8bb8\u660c", MailJobsTest.read(CountryScreen.class, "countryLeader"));
        assertEquals(1000L, MailJobsTest.read(CountryScreen.class, "cityTroops"));
        assertTrue((Long) MailJobsTest.read(CountryScreen.class, "ownTroops") > 0L);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the page asked again", 5000, () -> server.received(0x142E) == 2 && !(Boolean) MailJobsTest.read(CountryScreen.class, "enemyBusy"));
        Midp.press(Session.SOFT_RIGHT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the trends again", 2000, () -> CountryScreen.mode == 0 && field("currentTab") == 2);
        town();
    }

    private static final String HAN = "\u5b63\u6c49\u56fd";

    /**
     * Another king, on the wire: a player joins 吴 (0x1426, 0x100B), which falls; with the seal
     * (0x1102) he founds 季汉国 at 许昌, his fief's city (0x1300, 0x1440), and asks 魏 for an
     * alliance (0x1428), once his country stands.
     */
    private static GameServerWireTest king() throws IOException
    {
        GameServerWireTest king = new GameServerWireTest();
        king.login(server, "liege");
        DataInputStream list = king.ask(0x1426, (short) 1, (byte) 0);
        list.readByte();
        list.readShort();
        list.readShort();
        long wu = -1L;
        for (int n = list.readByte(); n > 0; n--)
        {
            list.readByte();
            long id = list.readLong();
            wu = "\u5434".equals(list.readUTF()) ? id : wu;
            list.readUTF();
            list.readUTF();
            list.readByte();
            list.readShort();
        }
        assertEquals(0, king.ask(0x100B, wu).readByte());
        server.command("fall \u5434");
        assertEquals(0, king.ask(0x1102, (long) 112, (short) 1, (byte) 0).readByte());
        DataInputStream city = king.ask(0x1300, (byte) 0, (byte) 0, -1L, "\u8bb8\u660c");
        city.readByte();
        city.readByte();
        city.readByte();
        assertEquals(0, king.ask(0x1440, city.readLong(), HAN, "\u6c49", "").readByte());
        // the country stands once its founding's preparation is over (90 s)
        int result = -1;
        for (int i = 0; i < 150 && result != 0; i++)
        {
            Midp.sleep(i == 0 ? 0 : 1000);
            result = king.ask(0x1428, (byte) 1, "\u9b4f", (short) 1).readByte();
        }
        assertEquals(0, result);
        return king;
    }

    /**
     * Job 37's alliances: another king (king()) asks 魏 for an alliance; the king finds the request
     * among those sent to his country (key 3, the alliance tab, its second button, the second tab:
     * 0x142A side 1), and its popup's second button accepts it (0x1428 action 2): the allies
     * (0x8428) hold 季汉国, and the news (the trends' second tab, 0x142C) tell of it, above the
     * appointment of d_.
     */
    @Test
    public void f_anotherKingsRequestForAnAllianceIsAccepted() throws Exception
    {
        king();
        final int asked = server.received(0x1428);
        tab(4);
        Midp.waitFor("the allies (0x1424)", 5000, () -> server.received(0x1424) == 1 && !TipPanel.isTipShowing());
        assertEquals(0, ListManager.getItemCount("ally"));
        allyFocus(2);
        Midp.press(Session.FIRE);
        Midp.waitFor("the requests 魏 sent (0x142A side 0)", 5000, () -> field("mode3") == 2 && server.received(0x142A) == 1
                && field("applyIndex") == 0 && !TipPanel.isTipShowing());
        assertEquals(0, ListManager.getItemCount("allyapply"));
        Midp.press(Session.RIGHT);
        Midp.waitFor("the requests sent to 魏", 5000, () -> server.received(0x142A) == 2 && ListManager.getItemCount("allyapply") == 1);
        assertEquals(HAN, ((String[][]) MailJobsTest.read(CountryScreen.class, "applyNames"))[1][0]);
        // from the return button up to the row, its popup, "agreeally"
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the request's popup", 2000, () -> field("mode3") == 4);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the alliance", 5000, () -> server.received(0x1428) == asked + 1 && CountryScreen.mode == 0
                && ListManager.getItemCount("ally") == 1 && tip().equals(LocaleStrings.localize(574, "di_\u63d0\u793a\u64cd\u4f5c\u6210\u529f", null)));
        assertEquals(HAN, ((String[][]) MailJobsTest.read(CountryScreen.class, "allyNames"))[0][0]);
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip closed", 2000, () -> !TipPanel.isTipShowing());

        // left to the trends, right to their news
        for (int i = 0; i < 4 && field("currentTab") != 2; i++)
            Midp.press(Session.LEFT);
        Midp.waitFor("the trends", 5000, () -> field("currentTab") == 2 && field("activeTab") == 0);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the news", 5000, () -> field("activeTab") == 1 && ListManager.getItemCount("trends") >= 2);
        String[] news = (String[]) MailJobsTest.read(CountryScreen.class, "detailLabels");
        assertEquals("\u4e0e" + HAN + "\u7ed3\u4e3a\u540c\u76df", news[0]);
        assertTrue(Arrays.asList(news).contains("\u5173\u7fbd\u88ab\u4efb\u547d\u4e3a\u4e1e\u76f8"));
        town();
    }

    /**
     * The alliances' rules by keys: the candidate list (the alliance tab's first button, 0x1426)
     * asks 魏 itself (-6, 提示目标国家) and the ally 季汉国 (-7, 提示联盟关系) in vain; the right soft
     * key, its return button, leads back to the tab, whose ally's popup ends the alliance (0x1428
     * action 3): neither king has an ally left (0x1424 on the wire).
     */
    @Test
    public void g_theAlliancesRules() throws Exception
    {
        tab(4);
        Midp.waitFor("the ally", 5000, () -> server.received(0x1424) == 2 && ListManager.getItemCount("ally") == 1 && !TipPanel.isTipShowing());
        final int acts = server.received(0x1428);
        allyFocus(1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the candidates (0x1426)", 5000, () -> field("mode3") == 0 && CountryScreen.mode == 5 && ListManager.getItemCount("allyadd") == 3);
        String[] refusals = {"di_\u63d0\u793a\u76ee\u6807\u56fd\u5bb6", "di_\u63d0\u793a\u8054\u76df\u5173\u7cfb"};
        int[] ids = {577, 578};
        for (int k = 0; k < 2; k++)
        {
            final int done = acts + k + 1;
            final String refusal = LocaleStrings.localize(ids[k], refusals[k], null);
            Midp.sleep(300);
            if (k == 1)
            {
                Midp.press(Session.DOWN);
                Midp.press(Session.DOWN);
            }
            Midp.press(Session.FIRE);
            Midp.waitFor("the candidate's popup", 2000, () -> field("mode3") == 4);
            Midp.press(Session.DOWN);
            Midp.press(Session.FIRE);
            Midp.waitFor("the refusal", 5000, () -> server.received(0x1428) == done && tip().equals(refusal));
            Midp.press(Session.FIRE);
            Midp.waitFor("the tip closed", 2000, () -> !TipPanel.isTipShowing() && field("mode3") == 0);
        }
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the alliance tab again", 2000, () -> CountryScreen.mode == 0 && field("currentTab") == 4);
        // the ally, its popup's "release"
        allyFocus(0);
        Midp.press(Session.FIRE);
        Midp.waitFor("the ally's popup", 2000, () -> field("mode3") == 4 && CountryScreen.mode == 5);
        Midp.press(Session.FIRE);
        Midp.waitFor("the alliance ended", 5000, () -> server.received(0x1428) == acts + 3 && ListManager.getItemCount("ally") == 0
                && tip().equals(LocaleStrings.localize(574, "di_\u63d0\u793a\u64cd\u4f5c\u6210\u529f", null)));
        Midp.press(Session.FIRE);
        GameServerWireTest king = new GameServerWireTest();
        king.login(server, "liege");
        DataInputStream allies = king.ask(0x1424, (byte) 1);
        allies.readShort();
        allies.readShort();
        assertEquals(0, allies.readByte());
        town();
    }
}
