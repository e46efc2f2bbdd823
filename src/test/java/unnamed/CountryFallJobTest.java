package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Job 26 from the town by keys: the stand-in's console line {@code fall 魏} hands the player's
 * country's cities to another country, and the country falls; the next heartbeat's sync says so
 * (SessionConfig.readUpdate) and shows the tip of state 50; confirming it opens the country list
 * of state 52 (0x1426) with the two countries left, a country's details (0x100A), and joining it
 * (0x100B) logs the role in again, back to the town. When that country falls too, the player
 * proposes a country, which is founded at its deadline with the players it let in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CountryFallJobTest
{
    private static GameServer server;
    /** Other players of the country that falls second, on the wire: one founds, two ask to join. */
    private static GameServerWireTest rival, ally, drifter;

    @Test
    public void a_aFallenCountrysPlayerJoinsAnotherAndIsBackInTown() throws Exception
    {
        server = Session.enterTown("exile");
        Session.firstSync();
        // the console line, as GameServer.main reads it from standard input
        server.command("fall \u9b4f");
        // enterCountrySwitch sets the state before it shows its tip
        Midp.waitFor("the tip (state 50)", 25000, () -> GameStateMachine.state == 50
                && LocaleStrings.localize(2255, "di_\u63d0\u793a\u706d\u56fd", null).equals(TipPanel.getTipMessage()));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000,
                () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 2);
        // each row's flag is drawn from the town's flag ids (0x8010): the flag art, whose width moves the name
        for (String code : (String[]) MailJobsTest.read(CountryScreen.class, "countryCodes"))
            assertEquals(2126, CityMap.getCountryId(code));
        Midp.sleep(300);
        // from the buttons up into the list, and its first country's details
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        // onCountryInfoResult hides the waiting tip before beginChange lays the details out (screenState 4)
        Midp.waitFor("the details", 10000, () -> ListManager.getItemCount("changecountry") == 2 && !TipPanel.tipVisible
                && TitleJobsTest.field(CountryScreen.class, "screenState") == 4);
        Midp.sleep(1000);
        // "更换加入", below "势力地图"; then yes to the request and to the change
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        confirmTheChange();
        Midp.waitFor("the town again (state 6)", 20000, () -> GameStateMachine.state == 6);
        assertEquals(1, server.received(0x100B));
    }

    /** Yes to the request of the country change, then to the change itself. */
    static void confirmTheChange()
    {
        Midp.waitFor("the request", 5000, () -> TipPanel.getTipMessage().equals(LocaleStrings.localize(500, "di_\u63d0\u793a\u7533\u8bf7\u6362\u56fd", null)));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the change", 5000, () -> TipPanel.getTipMessage().equals(LocaleStrings.localize(502, "di_\u786e\u5b9a\u6362\u56fd", null)));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
    }

    /**
     * Founding: 玉玺 (item 112), the mall's fifth goods, is bought (0x1102); 蜀, the player's
     * country now, falls. Another player of 蜀 (on the wire) proposes a country at its fief's city
     * (0x1440): the list's second tab (0x1426 byte 2) lists it, its row shows it (0x1442 by the
     * creator's name) in the preparation menu, whose 参与建国 asks to join it (0x1442 by its id)
     * and 退出建国 quits (0x144F), which leads to the login. Its game login brings the bag with
     * the seal and the cities held (those of the fiefs, for a lord whose country fell). The list's
     * first button opens the founding form (确定建国 with no name shows 提示国名为空 until a key
     * closes it): a name, a title (国号), the fief's city; its two confirmations propose the
     * country (0x1440), and the message's 建国查看 shows the player's own founding (0x1442 by its
     * name) in the preparation menu, with its deadline ahead.
     */
    @Test
    public void b_aFallenLordProposesACountryWithTheSeal() throws Exception
    {
        rival = new GameServerWireTest();
        rival.login(server, "rival");
        ally = new GameServerWireTest();
        ally.login(server, "ally");
        drifter = new GameServerWireTest();
        drifter.login(server, "drifter");
        assertEquals(0, reply(rival, 0x1102, out -> {
            out.writeLong(112L);
            out.writeShort(1);
            out.writeByte(0);
        }).readByte());
        Midp.waitFor("the town's dialogs closed", 10000, () -> !TipPanel.isTipShowing());
        Midp.sleep(500);
        Midp.press(Session.SOFT_LEFT);
        Midp.waitFor("the command menu", 5000, () -> CityMap.state == 1);
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the mall's goods", 5000, () -> ListManager.getItemCount("malllist") == 7);
        for (int i = 0; i < 8 && ListManager.getSelected("malllist") != 6; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the count to buy", 2000, () -> TitleJobsTest.field(FiefScreen.class, "stage") == 2);
        Session.payInGold();
        Midp.waitFor("the order (0x1102)", 5000, () -> server.received(0x1102) == 1);
        for (int i = 0; i < 4 && GameStateMachine.state != 6; i++)
        {
            Midp.sleep(1000);
            Midp.press(i % 2 == 0 ? Session.FIRE : Session.SOFT_RIGHT);
        }
        Midp.waitFor("the town again", 5000, () -> GameStateMachine.state == 6);

        server.command("fall \u8700");
        Midp.waitFor("the tip (state 50)", 25000, () -> GameStateMachine.state == 50);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000, () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 1);
        // the rival founds at its fief's city, 成都, one of 吴's now (0x1012 lists them with their ids)
        DataInputStream cities = reply(rival, 0x1012, out -> out.writeLong(((long[]) MailJobsTest.read(CountryScreen.class, "countryIds"))[0]));
        cities.readByte();
        cities.readUTF();
        cities.readShort();
        long city = -1L;
        for (int n = cities.readShort(); n > 0; n--, cities.readShort(), cities.readShort(), cities.readByte())
        {
            long id = cities.readLong();
            city = cities.readUTF().equals("\u6210\u90fd") ? id : city;
        }
        final long chengdu = city;
        assertEquals(0, reply(rival, 0x1440, out -> {
            out.writeLong(chengdu);
            out.writeUTF("\u8700\u6c49\u56fd");
            out.writeUTF("\u6c49");
            out.writeUTF("");
        }).readByte());
        Midp.sleep(300);
        Midp.press(Session.RIGHT);
        Midp.waitFor("the foundings (0x1426 byte 2)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "countryKind") == 1
                && ListManager.getItemCount("changecountry") == 1
                && "rival".equals(((String[]) MailJobsTest.read(CountryScreen.class, "builderNames"))[0]));
        assertEquals("\u8700\u6c49\u56fd", ((String[]) MailJobsTest.read(CountryScreen.class, "countryNames"))[0]);
        Midp.sleep(300);
        Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the rival's founding (0x1442)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "screenState") == 6
                && "rival".equals(MailJobsTest.read(CountryScreen.class, "creatorName")) && !(Boolean) MailJobsTest.read(CountryScreen.class, "hasOwner"));
        Midp.sleep(300);
        // 参与建国 is selected
        Midp.press(Session.FIRE);
        Midp.waitFor("asked to join", 10000, () -> TitleJobsTest.field(CountryScreen.class, "screenState") == 6
                && (Boolean) MailJobsTest.read(CountryScreen.class, "hasOwner") && TitleJobsTest.field(CountryScreen.class, "applicantCount") == 1);
        Midp.sleep(300);
        // 查看, 退出建国, 返回
        Midp.press(Session.DOWN);
        Midp.waitFor("退出建国", 2000, () -> MenuManager.getSelected("prepare") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the login (state 4), quit (0x144F)", 10000, () -> GameStateMachine.state == 4
                && "\u4f60\u5df2\u9000\u51fa\u5efa\u56fd".equals(TipPanel.getTipMessage()));
        Midp.sleep(300);
        Session.passportLogin("exile", "secret");
        Midp.press(Session.FIRE);
        Midp.waitFor("the tip (state 50)", 30000, () -> GameStateMachine.state == 50);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the country list (state 52)", 10000, () -> GameStateMachine.state == 52 && ListManager.getItemCount("changecountry") == 1);
        Midp.sleep(300);
        assertEquals(1, RecordDatabase.sumCountsForId(112L));

        // the buttons have the focus, unless the list came before an update saw it empty: up into
        // the list and down past its row to the first button
        Midp.press(Session.UP);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the founding form", 2000, () -> TitleJobsTest.field(CountryScreen.class, "screenState") == 2);
        // 确定建国 with no name: its message is drawn over the form, and a key closes it
        for (int i = 0; i < 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("提示国名为空", 2000, () -> TipPanel.isTipShowing()
                && LocaleStrings.localize(514, "di_\u63d0\u793a\u56fd\u540d\u4e3a\u7a7a", null).equals(TipPanel.getTipMessage()));
        Midp.screen().getGraphics().fillRect(0, 0, Midp.screen().getWidth(), Midp.screen().getHeight());
        Midp.waitFor("the message drawn", 5000, () -> Midp.pixelsOtherThan(Midp.screen(), 0x7EF8C3) < Midp.screen().getWidth() * Midp.screen().getHeight());
        closeMessage();
        for (int i = 0; i < 4; i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Session.type("\u65b0\u9b4f\u56fd");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Session.type("\u9b4f");
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cities held", 2000, () -> TitleJobsTest.field(CountryScreen.class, "registStep") == 3);
        Midp.press(Session.FIRE);
        Midp.waitFor("the fief's city chosen", 2000, () -> TitleJobsTest.field(CountryScreen.class, "registStep") == 0
                && "\u8bb8\u660c".equals(MailJobsTest.read(CountryScreen.class, "registCapitalText")));
        Midp.press(Session.DOWN);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the first confirmation", 2000, () -> TitleJobsTest.field(CountryScreen.class, "registStep") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the cost's confirmation", 2000, () -> LocaleStrings.localize(507, "di_\u63d0\u793a\u5efa\u56fd\u6d88\u8017", null)
                .equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the country proposed (0x1440)", 5000, () -> server.received(0x1440) == 2
                && TitleJobsTest.field(CountryScreen.class, "registStep") == 4
                && String.valueOf(TipPanel.getTipMessage()).startsWith("\u65b0\u9b4f\u56fd\u5efa\u56fd\u51c6\u5907\u5f00\u59cb"));
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the player's founding (0x1442)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "screenState") == 6
                && "exile".equals(MailJobsTest.read(CountryScreen.class, "creatorName")));
        assertEquals("\u65b0\u9b4f\u56fd", MailJobsTest.read(CountryScreen.class, "countryName"));
        assertEquals("\u8bb8\u660c", MailJobsTest.read(CountryScreen.class, "leaderName"));
        assertEquals(0, TitleJobsTest.field(CountryScreen.class, "participantCount"));
        long left = (Long) MailJobsTest.read(CountryScreen.class, "deadline") - GameStateMachine.getElapsed();
        assertTrue("the deadline ahead, in ms: " + left, left > 60000L && left <= 90000L);
    }

    /**
     * The preparation (from b_'s menu, by keys): two players ask to join (0x1442 by the founding's
     * id, on the wire); 审核 lists them (0x1448), and of its box 同意 lets the first in and 拒绝
     * turns the second away (0x144D), each reply's message closed by a key. The second asks
     * again and is let in; 管理 lists the members (0x1446), and 剔除 removes the second (0x1450).
     * At the deadline the country is founded: the menu's 返回 leads to the login, whose game
     * login enters the town as the king of a country of two members, the player and the member
     * left.
     */
    @Test
    public void c_theFoundingLetsInWhomItsCreatorApprovesAndIsFoundedAtItsDeadline() throws Exception
    {
        final long founding = (Long) MailJobsTest.read(CountryScreen.class, "cityTime");
        for (GameServerWireTest player : new GameServerWireTest[] {ally, drifter})
            assertEquals(0, reply(player, 0x1442, out -> {
                out.writeByte(0);
                out.writeLong(founding);
            }).readByte());
        // 查看, 管理, 审核, 查看 (the tools), 返回
        for (int i = 0; i < 4 && MenuManager.getSelected("prepare") != 2; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("those who asked (0x1448)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 1
                && ListManager.getItemCount("prepareMem") == 2);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the box", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 4);
        Midp.press(Session.FIRE);
        Midp.waitFor("ally let in (0x144D)", 10000, () -> "ally\u5df2\u53c2\u4e0e\u5efa\u56fd".equals(TipPanel.getTipMessage())
                && ListManager.getItemCount("prepareMem") == 1 && TitleJobsTest.field(CountryScreen.class, "participantCount") == 1);
        closeMessage();
        Midp.press(Session.FIRE);
        Midp.waitFor("the box", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 4);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("drifter turned away (0x144D)", 10000, () -> "\u5df2\u62d2\u7edddrifter".equals(TipPanel.getTipMessage())
                && ListManager.getItemCount("prepareMem") == 0 && TitleJobsTest.field(CountryScreen.class, "applicantCount") == 0);
        closeMessage();
        // turned away, drifter asks again, is let in, and is removed from 管理's list (0x1450)
        assertEquals(0, reply(drifter, 0x1442, out -> {
            out.writeByte(0);
            out.writeLong(founding);
        }).readByte());
        Midp.sleep(300);
        // the right soft key selects the list's 返回, which acts at once
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the menu", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 0);
        Midp.press(Session.FIRE);
        Midp.waitFor("drifter asking again (0x1448)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 1
                && ListManager.getItemCount("prepareMem") == 1);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the box", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 4);
        Midp.press(Session.FIRE);
        Midp.waitFor("drifter let in (0x144D)", 10000, () -> "drifter\u5df2\u53c2\u4e0e\u5efa\u56fd".equals(TipPanel.getTipMessage())
                && TitleJobsTest.field(CountryScreen.class, "participantCount") == 2);
        closeMessage();
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the menu", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 0);
        Midp.press(Session.UP);
        Midp.waitFor("管理", 2000, () -> MenuManager.getSelected("prepare") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the members (0x1446)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 1
                && ListManager.getItemCount("prepareMem") == 2);
        Midp.sleep(300);
        Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("剔除 drifter?", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 2);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("drifter removed (0x1450)", 10000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 1
                && ListManager.getItemCount("prepareMem") == 1 && TitleJobsTest.field(CountryScreen.class, "participantCount") == 1
                && "ally".equals(((String[]) MailJobsTest.read(CountryScreen.class, "memberNames"))[0]));

        final long deadline = (Long) MailJobsTest.read(CountryScreen.class, "deadline");
        Midp.waitFor("the deadline", 100000, () -> GameStateMachine.getElapsed() > deadline + 1000L);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the menu", 2000, () -> TitleJobsTest.field(CountryScreen.class, "prepareMode") == 0);
        for (int i = 0; i < 4 && MenuManager.getSelected("prepare") != 4; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the login (state 4)", 5000, () -> GameStateMachine.state == 4);
        Midp.sleep(300);
        Session.passportLogin("exile", "secret");
        Midp.press(Session.FIRE);
        Midp.waitFor("the town (state 6), a king", 30000, () -> GameStateMachine.state == 6 && "exile".equals(SessionConfig.getBonusLabel()));
        // the sync's country section (its members: the king and the one let in)
        Midp.waitFor("the country's two members", 20000, () -> SessionConfig.getItemCount() == 2);
    }

    /** A key closes the message showing: state 52 takes the keys for it first, as the country screen does. */
    private static void closeMessage()
    {
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Midp.waitFor("the message closed", 2000, () -> !TipPanel.isTipShowing());
    }

    /** A request of another player on the wire, and its reply's payload. */
    private static DataInputStream reply(GameServerWireTest player, int code, Body body) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        return new DataInputStream(new ByteArrayInputStream((byte[]) player.post(0, code, bytes.toByteArray()).get(0)[2]));
    }

    private interface Body
    {
        void write(DataOutputStream out) throws IOException;
    }
}
