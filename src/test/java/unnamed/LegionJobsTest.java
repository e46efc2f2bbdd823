package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * Job 37's legion tab (军团), with players of the stand-in logged in on the wire as the other
 * accounts: the country screen (key 3), its tab 3 lists the country's legions (0x1430); the
 * create button founds one (0x1432), refused for a name in use; two other players apply (0x143A),
 * the leader accepts both in the member management (0x1438, 0x143A), and the members' list
 * (0x1436), fetched again after them, holds all three; the leader's notice (0x143E) is a
 * member's, his legion line (channel 256) reaches the leader with the next sync, and the legion
 * is ranked (0x1176).
 */
public class LegionJobsTest
{
    private static GameServer server;

    @BeforeClass
    public static void town() throws Exception
    {
        server = Session.enterTown("marshal");
        Session.firstSync();
    }

    @Test
    public void aLegionFoundedJoinedAndRanked() throws Exception
    {
        GameServerWireTest founder = new GameServerWireTest();
        founder.login(server, "huwei");
        assertEquals(0, founder.ask(0x1432, "HuweiV").readByte());

        Midp.press(Canvas.KEY_NUM3);
        Midp.waitFor("the country screen (state 8)", 5000, () -> GameStateMachine.state == 8);
        // right moves through the tabs (and the trends tab's pages) to the legions' tab
        for (int i = 0; i < 8 && (Integer) field("currentTab") != 3; i++)
        {
            Midp.press(Session.RIGHT);
            Midp.sleep(300);
        }
        Midp.waitFor("the country's legion", 5000, () -> ListManager.getItemCount("tabarmy") == 1);
        assertEquals("HuweiV", ((String[][]) field("armyNames"))[0][0]);
        if ((Byte) field("armyFocus") == 0)
            Midp.press(Session.DOWN);
        Midp.waitFor("the create button", 2000, () -> (Byte) field("armyFocus") == 1);

        // a name in use is refused (-2); the create form is left
        found("HuweiV");
        Midp.waitFor("the refusal", 5000, () -> TipPanel.isTipShowing()
                && LocaleStrings.localize(582, "di_\u63d0\u793a\u521b\u5efa\u5931\u8d251", null).equals(TipPanel.getTipMessage()));
        Midp.press(Session.FIRE);
        Midp.waitFor("the list again", 2000, () -> !TipPanel.isTipShowing() && CountryScreen.mode == 0);
        found("Marshals");
        Midp.waitFor("the legion's rows", 5000, () -> SessionConfig.getActiveTaskId() != -1L
                && (Long) field("corpId") == SessionConfig.getActiveTaskId() && ListManager.getItemCount("tabarmy") == 7);
        assertEquals("Marshals", SessionConfig.getTaskName());
        assertEquals(PlayerInfo.getPlayerName(), SessionConfig.getTaskNoteC());
        assertEquals(0, SessionConfig.getTaskRewardC());
        long legion = SessionConfig.getActiveTaskId();

        GameServerWireTest recruit = new GameServerWireTest();
        recruit.login(server, "recruit");
        DataInputStream applied = recruit.ask(0x143A, legion, (byte) 0, -1L, -1L, (short) 1, (short) 1, (short) 1);
        assertEquals(0, applied.readByte());
        assertEquals("\u5df2\u7533\u8bf7\u52a0\u5165\u519b\u56e2Marshals", applied.readUTF());
        GameServerWireTest conscript = new GameServerWireTest();
        conscript.login(server, "conscript");
        assertEquals(0, conscript.ask(0x143A, legion, (byte) 0, -1L, -1L, (short) 1, (short) 1, (short) 1).readByte());

        // the members' row (3), then the management button under the members' list
        for (int i = 0; i < 3; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the members' list", 5000, () -> CountryScreen.mode == 4 && (Byte) field("armyState2") == 2
                && field("memberNames3") != null && ((String[][]) field("memberNames3"))[0] != null);
        Midp.press(Session.DOWN);
        Midp.waitFor("the management button", 2000, () -> MenuManager.getSelected("armymember") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the applicants", 5000, () -> (Byte) field("armyState2") == 5 && field("recruitNames2") != null
                && ((String[]) field("recruitNames2")).length == 2);
        assertArrayEquals(new String[] {"recruit", "conscript"}, (String[]) field("recruitNames2"));
        // two accepts, each emptying the members' list: back on it, the list is fetched again
        for (String applicant : new String[] {"recruit", "conscript"})
        {
            Midp.press(Session.UP);
            Midp.press(Session.FIRE);
            Midp.waitFor("the applicant's menu", 2000, () -> (Byte) field("armyState2") == 7);
            Midp.press(Session.DOWN);
            Midp.press(Session.FIRE); // "同意"
            Midp.waitFor("the applicant accepted", 5000, () -> TipPanel.isTipShowing()
                    && (applicant + "\u52a0\u5165\u4e86\u519b\u56e2").equals(TipPanel.getTipMessage()));
            Midp.press(Session.FIRE);
            Midp.waitFor("the dialog closed", 2000, () -> !TipPanel.isTipShowing());
        }
        assertEquals(3, SessionConfig.getTaskProgress());
        assertEquals(0, ((String[]) field("recruitNames2")).length);
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("all members listed", 5000, () -> (Byte) field("armyState2") == 2 && (Byte) field("armyToggle") >= 0
                && members().length == 3 && ListManager.getItemCount("armymember") == 3);
        String[] names = members();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"conscript", "marshal", "recruit"}, names);

        // the 战功 tab: while its reply is held, its rows wait behind the loading text and the
        // screen's clip is let go at each frame's end (the header and buttons drawn); then its rows
        int[] screen = {0, 0, Midp.screen().getWidth(), Midp.screen().getHeight()};
        synchronized (server)
        {
            Midp.press(Session.RIGHT);
            Midp.waitFor("the merit tab loading", 2000, () -> (Byte) field("armyToggle") == 1 && (Boolean) field("armyMemDirty")
                    && ListManager.getItemCount("armymember") == 3 && Arrays.equals(screen, UiDraw.getClip()));
        }
        Midp.waitFor("the merit tab's rows", 5000, () -> !(Boolean) field("armyMemDirty") && members().length == 3);

        // back on the legion's rows, down past them to the notice's button
        Midp.press(Session.SOFT_RIGHT);
        Midp.waitFor("the legion's rows again", 2000, () -> CountryScreen.mode == 0);
        for (int i = 0; i < 8 && (Byte) field("armyFocus") != 1; i++)
            Midp.press(Session.DOWN);
        Midp.press(Session.FIRE);
        Midp.waitFor("the notice", 2000, () -> (Byte) field("armyState2") == 10);
        Midp.press(Session.FIRE);
        Session.type("Muster at dawn");
        for (int i = 0; i < 4 && MenuManager.getSelected("announce_menu") != 1; i++)
            Midp.press(MenuManager.getSelected("announce_menu") == 0 ? Session.DOWN : Session.UP);
        Midp.waitFor("its submit button", 2000, () -> MenuManager.getSelected("announce_menu") == 1);
        Midp.press(Session.FIRE);
        Midp.waitFor("the notice kept", 5000, () -> "Muster at dawn".equals(SessionConfig.getTaskNoteA()) && CountryScreen.mode == 0);
        // the member has it: his legion (0x8434 {byte 0; boolean true; long id; UTF name; short;
        // short; long; short; short; short role; UTF notice})
        DataInputStream info = recruit.ask(0x1434, legion);
        assertEquals(0, info.readByte());
        assertEquals(1, info.readByte());
        assertEquals(legion, info.readLong());
        assertEquals("Marshals", info.readUTF());
        info.skipBytes(2 + 2 + 8 + 2 + 2);
        assertEquals(2, info.readShort());
        assertEquals("Muster at dawn", info.readUTF());

        // the member's legion line reaches the leader with the next sync
        GameServerWireTest.say(server, "recruit", 256, 0L, "Hello legion");
        Midp.waitFor("the legion line", 25000, () -> Arrays.asList((String[]) MailJobsTest.read(ChatPanel.class, "msgSenders"))
                .contains("recruit"));

        // the world's ranking, from the legion's row 5
        for (int i = 0; i < 4 && ((Byte) field("armyFocus") != 0 || ListManager.getSelected("tabarmy") != 5); i++)
            Midp.press(Session.UP);
        Midp.press(Session.FIRE);
        Midp.waitFor("the legions ranked", 5000, () -> field(RankScreen.class, "corpsNames") != null
                && ((String[][]) field(RankScreen.class, "corpsNames"))[0] != null);
        assertArrayEquals(new String[] {"HuweiV", "Marshals"}, ((String[][]) field(RankScreen.class, "corpsNames"))[0]);
    }

    /** From the create button: the form, its name, down to its confirm, which sends 0x1432. */
    private static void found(String name)
    {
        Midp.press(Session.FIRE);
        Midp.waitFor("the create form", 2000, () -> CountryScreen.mode == 4 && (Byte) field("armyState2") == 0);
        Midp.sleep(300);
        Midp.press(Session.FIRE);
        Session.type(name);
        Midp.press(Session.DOWN);
        Midp.waitFor("the form's confirm", 2000, () -> (Byte) field("armyCreateState") == 2 && MenuManager.getSelected("army") == 0);
        Midp.press(Session.FIRE);
    }

    /** The names of the members' list on screen. */
    private static String[] members()
    {
        String[] names = ((String[][]) field("memberNames3"))[(Byte) field("armyToggle")];
        return names == null ? new String[0] : names.clone();
    }

    private static Object field(String name)
    {
        return field(CountryScreen.class, name);
    }

    private static Object field(Class<?> owner, String name)
    {
        return MailJobsTest.read(owner, name);
    }
}
