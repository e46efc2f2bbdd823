package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
 * requests, the vagrants and the abdication; the king's notice is the country's; a monarch above
 * level 30 donates.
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
     * (0x140C); the treasury's copper, all of it, goes to 关羽 (0x141D, 0x141E), whose reply
     * leaves none to distribute.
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
        Midp.press(Session.FIRE);
        Midp.waitFor("the copper's amount", 2000, () -> field("mode3") == 13);
        Midp.press(Session.SOFT_LEFT);
        Midp.press(Session.FIRE);
        Midp.waitFor("the donation", 5000, () -> server.received(0x140C) == 1 && "\u6350\u732e\u6210\u529f!".equals(TipPanel.getTipMessage()));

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
        ByteArrayOutputStream ask = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ask);
        out.writeByte(1);
        out.writeUTF(country);
        out.writeByte(1);
        byte[] info = (byte[]) player.post(0, 0x100A, ask.toByteArray()).get(0)[2];
        ByteArrayOutputStream choice = new ByteArrayOutputStream();
        new DataOutputStream(choice).write(info, info.length - 8, 8);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) player.post(0, 0x100B, choice.toByteArray()).get(0)[2]));
        return new Object[] {(int) in.readByte(), in.readUTF()};
    }

    /** The members' row (the members to appoint from), then their first button: the manage tabs. */
    private static void manageTabs()
    {
        row(5);
        Midp.waitFor("the members", 5000, () -> field("manageMode") == 8 && !TipPanel.isTipShowing());
        Midp.press(Session.FIRE);
        Midp.waitFor("the manage tabs", 2000, () -> field("manageMode") == 0 && field("manageTab") == 0);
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
     * The first manage tab: the king asks for approval (0x1412); two players of 蜀 on the wire
     * choose 魏 (0x100B) and are told their requests wait; the tab again lists both (0x1410); the
     * first is approved (0x1414) and joins, the second deleted; the tab's return lists the
     * members (0x1406), the new one with them. Where the king takes no one, choosing 魏 is refused.
     */
    @Test
    public void e_theKingApprovesOneJoinRequestAndDeletesAnother() throws Exception
    {
        GameServerWireTest applicant = new GameServerWireTest();
        applicant.login(server, "applicant");
        GameServerWireTest latecomer = new GameServerWireTest();
        latecomer.login(server, "latecomer");
        assertEquals(0, choose(applicant, "\u8700")[0]);
        assertEquals(0, choose(latecomer, "\u8700")[0]);
        manageTabs();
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
        assertEquals("latecomer", ((String[]) MailJobsTest.read(CountryScreen.class, "recruitNames"))[0]);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the request's popup", 2000, () -> field("manageMode") == 2);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the second deleted", 5000, () -> server.received(0x1414) == 2 && ListManager.getItemCount("recruit") == 0);
        // the last button: the members, with the one approved
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the members", 5000, () -> field("manageMode") == 8 && ListManager.getItemCount("member") == 4);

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
    public void f_theKingSetsAVagrantAndRestoresHim() throws Exception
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
    public void g_theKingHandsTheCrownToAMember() throws Exception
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
        Midp.waitFor("the abdication's panel", 5000, () -> field("phaseDetailState") == 15 && "\u5173\u7fbd".equals(SessionConfig.getExtraText()));
        String panel = (String) MailJobsTest.read(CityInfoPanel.class, "equipNameA");
        assertTrue(panel, panel.startsWith("\u8ba9\u4f4d\u7ed9\u5173\u7fbd") && panel.endsWith("00:00:30"));
    }
}
