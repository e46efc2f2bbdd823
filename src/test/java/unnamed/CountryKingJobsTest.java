package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Job 37 by a king, from the town by keys: the stand-in's own account caocao, whose monarch is
 * 曹操, the king of 魏, above level 30. The sync's office table names the king's office 国王,
 * which opens the appointments, the techs' points and the treasury's distribution; the king's
 * notice is the country's; a monarch above level 30 donates.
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
}
